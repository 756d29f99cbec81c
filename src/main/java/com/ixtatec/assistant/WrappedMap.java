/*
 * Map backed by a HashMap: writes go straight through put, while reads such as get use
 * AbstractMap's default scan over entrySet.
 */
package com.ixtatec.assistant;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class WrappedMap<K, V> extends AbstractMap<K, V>
{
        Map<K, V> delegate = new HashMap();

        @Override
        public final Set<Map.Entry<K, V>> entrySet()
        {
                // Each call builds a new view over the current backing map.
                return new EntrySetView(this);
        }
        
        @Override
        public final V put(K key, V value)
        {
                return delegate.put(key,value);
        }
}

/*
 * Entry-set view over a WrappedMap that reads its backing map live, taking the size directly and
 * iterating through EntryIterator.
 */
package com.ixtatec.assistant;

import java.util.AbstractSet;
import java.util.Iterator;

final class EntrySetView extends AbstractSet
{
  final WrappedMap wrappedMap;

  EntrySetView(WrappedMap wrappedMap)
  {
    this.wrappedMap = wrappedMap;
  }

  @Override
  public final Iterator iterator()
  {
    return new EntryIterator(this);
  }

  @Override
  public final int size()
  {
    return wrappedMap.delegate.size();
  }
}

/*
 * Iterates the entries of a WrappedMap's backing map. Before each call it checks that the backing
 * map object is still the one captured at construction, and throws ConcurrentModificationException
 * if it was replaced. Structural changes inside that map are left to the backing iterator's own
 * checks.
 */
package com.ixtatec.assistant;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;

final class EntryIterator
  implements Iterator
{
  private Iterator delegateIterator;
  private EntrySetView outer;
  private Map expectedMap;
  private Map.Entry lastEntry;

  EntryIterator(EntrySetView entrySetView)
  {
    this.outer = entrySetView;
    this.delegateIterator = this.outer.wrappedMap.delegate.entrySet().iterator();
    this.expectedMap = this.outer.wrappedMap.delegate;
    this.lastEntry = null;
  }

  private void checkModification()
  {
    if (this.outer.wrappedMap.delegate != this.expectedMap)
      throw new ConcurrentModificationException();
  }

  @Override
  public final boolean hasNext()
  {
    checkModification();
    return this.delegateIterator.hasNext();
  }

  @Override
  public final Object next()
  {
    checkModification();
    this.lastEntry = ((Map.Entry)this.delegateIterator.next());
    return this.lastEntry;
  }

  @Override
  public final void remove()
  {
    checkModification();
    // remove needs a preceding next; clearing lastEntry makes a second remove in a row throw
    // IllegalStateException.
    if (this.lastEntry == null)
      throw new IllegalStateException();
    this.delegateIterator.remove();
    this.lastEntry = null;
  }
}

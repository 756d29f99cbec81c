/*
 * Reports through canLoadMore whether more items may be loaded.
 */
package com.ixtatec.assistant;

public interface ScrollCheck {
    boolean canLoadMore();
}

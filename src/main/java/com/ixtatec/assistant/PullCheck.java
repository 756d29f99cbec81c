/*
 * Reports through canPull whether pulling is allowed.
 */
package com.ixtatec.assistant;

public interface PullCheck {
    boolean canPull();
}

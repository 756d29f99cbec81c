/*
 * Callbacks for an action's completion and its integer result.
 */
package com.ixtatec.assistant;

public interface ActionCallback {

    void onComplete();

    void onResult(int result);

}

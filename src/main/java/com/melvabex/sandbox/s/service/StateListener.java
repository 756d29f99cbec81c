package com.melvabex.sandbox.s.service;

/**
 * Told by the activity manager when a sandbox process has stopped.
 */
public interface StateListener {
    /**
     * Carries no details: it says only that some sandbox process has stopped.
     */
    void onStateChanged();
}

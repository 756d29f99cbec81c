package com.melvabex.sandbox.s.service;

import android.util.SparseBooleanArray;

/**
 * Tracks, per sandbox user, whether a Google services package has run there; Google-package
 * PendingIntents of a user are let through only after that.
 */
public final class UidStateManager {
    /**
     * Holds an entry only for users where a Google service has started; an absent user reads
     * false.
     */
    private final SparseBooleanArray googleStarted = new SparseBooleanArray();

    /**
     * The service argument is not kept.
     */
    public UidStateManager(AltActivityManagerService service) {
    }

    public void init() {
        // Every access locks the array, since SparseBooleanArray is not thread-safe.
        synchronized (googleStarted) {
            googleStarted.clear();
        }
    }

    public void onGoogleServiceStarted(int vuid) {
        synchronized (googleStarted) {
            googleStarted.put(vuid, true);
        }
    }

    /**
     * After this, isAllowed is false for the user until a Google service starts there again.
     */
    public void clear(int vuid) {
        synchronized (googleStarted) {
            googleStarted.delete(vuid);
        }
    }

    public boolean isAllowed(int vuid) {
        synchronized (googleStarted) {
            // A user never started reads false, so that user's Google PendingIntents stay blocked.
            return googleStarted.get(vuid);
        }
    }
}

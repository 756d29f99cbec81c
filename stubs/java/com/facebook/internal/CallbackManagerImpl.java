package com.facebook.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's {@code CallbackManagerImpl}: keeps the callback registered for
 * each request code.
 */
public final class CallbackManagerImpl {
    private final Map<Integer, com.facebook.FacebookCallback> callbacks = new HashMap<>();

    /** Registers the callback for a request code. */
    public void registerCallback(int requestCode, com.facebook.FacebookCallback callback) {
        callbacks.put(requestCode, callback);
    }

    /** Request codes of the SDK's own activities, counted from a fixed offset. */
    public enum RequestCodeOffset {
        Login, Share, Message, Like, GameRequest, AppGroupCreate, AppGroupJoin, AppInvite, DeviceShare;

        public int toRequestCode() {
            return 0xface + ordinal();
        }
    }
}

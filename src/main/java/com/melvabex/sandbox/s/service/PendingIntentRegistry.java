package com.melvabex.sandbox.s.service;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * The sandboxed apps' PendingIntents, by intent-sender binder, as the clients report them.
 */
public final class PendingIntentRegistry {
    /**
     * Keyed by binder identity and guarded by its own lock, as clients report from binder threads.
     */
    private final Map<IBinder, PendingIntentData> records = new HashMap<>();

    public void add(IBinder binder, String creator, int type) {
        synchronized (records) {
            // A sender added again replaces its earlier record.
            records.put(binder, new PendingIntentData(creator, type));
        }
    }

    public PendingIntentData get(IBinder binder) {
        synchronized (records) {
            return records.get(binder);
        }
    }

    public void remove(IBinder binder) {
        synchronized (records) {
            records.remove(binder);
        }
    }
}

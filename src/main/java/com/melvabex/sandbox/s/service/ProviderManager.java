package com.melvabex.sandbox.s.service;

import android.util.ArrayMap;

/**
 * The state each sandbox user's provider authorities last reported (updateProvider).
 */
public final class ProviderManager {
    private final ArrayMap<String, Integer> states = new ArrayMap<>();

    public ProviderManager(AltActivityManagerService service) {
    }

    public void update(int vuid, String authority, int type) {
        synchronized (states) {
            // The key joins vuid and authority with '|', e.g. "0|com.example.data" for user 0, so
            // each pair keeps only its latest type.
            states.put(vuid + "|" + authority, type);
        }
    }
}

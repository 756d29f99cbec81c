package com.melvabex.sandbox.s.service;

import android.util.ArrayMap;

/**
 * Remembers the pid of the last process started for each sandbox user and shared package.
 */
public final class ActivityStarter {
    private final ArrayMap<String, Integer> pids = new ArrayMap<>();

    public void onProcessStarted(int vuid, int pid, String sharedPkg) {
        synchronized (pids) {
            // The key is "vuid|sharedPkg", for example "3|com.app", or "3|null" for a null
            // package. A later start replaces the pid.
            pids.put(vuid + "|" + sharedPkg, pid);
        }
    }
}

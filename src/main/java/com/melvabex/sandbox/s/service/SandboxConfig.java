package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which packages have been started for which sandbox user (shared preferences
 * "sandbox_config"). A package started once is allowed to be started again by alarms and
 * PendingIntents.
 */
public final class SandboxConfig {
    private static SandboxConfig instance;
    private final SharedPreferences preferences;

    private SandboxConfig(Context context) {
        preferences = context.getSharedPreferences("sandbox_config", Context.MODE_PRIVATE);
    }

    public static synchronized SandboxConfig getInstance(Context context) {
        if (instance == null) {
            // Holds the application context rather than the caller's, so a long-lived singleton
            // never keeps an activity alive.
            instance = new SandboxConfig(context.getApplicationContext());
        }
        return instance;
    }

    private static String key(int vuid, String pkg) {
        // For vuid 3 and com.example.app the key is "started_3_com.example.app".
        return "started_" + vuid + "_" + pkg;
    }

    public boolean isStarted(int vuid, String pkg) {
        return preferences.getBoolean(key(vuid, pkg), false);
    }

    public void setStarted(int vuid, String pkg) {
        // apply() updates the in-memory map at once, so isStarted sees it immediately; the disk
        // write happens later and can be lost if the process dies first.
        preferences.edit().putBoolean(key(vuid, pkg), true).apply();
    }

    public boolean isPackageAllowed(int vuid, String pkg) {
        return isStarted(vuid, pkg);
    }
}

package com.ixtatec.assistant;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one SharedPreferences per file name.
 */
public final class SharedPreferencesCache {
    /**
     * One shared instance, so every caller of getPreferences sees the same cache.
     */
    private static final SharedPreferencesCache INSTANCE = new SharedPreferencesCache();
    private final Map<String, SharedPreferences> preferences = new HashMap<>();

    public static SharedPreferencesCache getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two threads asking for the same name at once still end up sharing one
     * instance.
     */
    public synchronized SharedPreferences getPreferences(Context context, String name) {
        SharedPreferences prefs = preferences.get(name);
        if (prefs == null) {
            // The application context keeps the cached instance from holding on to an activity.
            prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            preferences.put(name, prefs);
        }
        return prefs;
    }
}

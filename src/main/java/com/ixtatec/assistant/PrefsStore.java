package com.ixtatec.assistant;

import android.content.Context;

import com.melvabex.fusionads.multiprocesspreferences.provider.SpProviderUtil;

/**
 * The ad SDK's settings, kept in the multi-process preferences provider so every process of the
 * app sees the same values. The first getInstance call needs a context; later calls may pass null.
 */
public final class PrefsStore {
    /**
     * The provider file name; changing it leaves every stored setting unread.
     */
    private static final String NAME = "fusionads";
    private static PrefsStore instance;
    private final Context context;

    private PrefsStore(Context context) {
        this.context = context;
    }

    public static synchronized PrefsStore getInstance(Context context) {
        if (instance == null) {
            // Only the first context counts; later calls return the same store whatever they pass.
            instance = new PrefsStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns 0 when the key is not stored.
     */
    public int getInt(String key) {
        Object value = SpProviderUtil.getValue(context, NAME, key);
        // A value stored under another type also reads as 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void putInt(String key, int value) {
        SpProviderUtil.putValue(context, NAME, key, value);
    }

    public String getString(String key, String defaultValue) {
        Object value = SpProviderUtil.getValue(context, NAME, key);
        // Anything but a String, including a missing key, gives defaultValue.
        return value instanceof String ? (String) value : defaultValue;
    }

    public void putString(String key, String value) {
        SpProviderUtil.putValue(context, NAME, key, value);
    }
}

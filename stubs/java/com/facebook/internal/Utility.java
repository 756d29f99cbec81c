package com.facebook.internal;

import android.net.Uri;
import android.os.Bundle;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's {@code Utility}: small bundle, string and URI helpers.
 */
public final class Utility {
    private Utility() {
    }

    /** Whether the string is null or empty. */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Whether the collection is null or empty. */
    public static <T> boolean isNullOrEmpty(Collection<T> c) {
        return c == null || c.isEmpty();
    }

    /** Puts the value unless it is empty. */
    public static void putNonEmptyString(Bundle bundle, String key, String value) {
        if (!isNullOrEmpty(value)) {
            bundle.putString(key, value);
        }
    }

    /** Puts the URI as a string unless it is null. */
    public static void putUri(Bundle bundle, String key, Uri uri) {
        if (uri != null) {
            putNonEmptyString(bundle, key, uri.toString());
        }
    }

    /** Builds an https URI from the authority, the path and the parameters. */
    public static Uri buildUri(String authority, String path, Bundle parameters) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(authority).path(path);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value instanceof String) {
                    builder.appendQueryParameter(key, (String) value);
                }
            }
        }
        return builder.build();
    }
}

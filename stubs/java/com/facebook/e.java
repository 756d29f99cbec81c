package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's {@code FacebookSdk} (obfuscated name {@code com.facebook.e}):
 * keeps the application id and the application context that the app hands it. Nothing is sent.
 */
public final class e {
    private static volatile String applicationId;
    private static volatile Context applicationContext;

    private e() {
    }

    /** Sets the Facebook application id. */
    public static void a(String id) {
        applicationId = id;
    }

    /** Initialises the SDK with the application context. */
    public static void a(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Returns the application context given to {@link #a(Context)}, or null before it. */
    public static Context g() {
        return applicationContext;
    }

    /** Returns the application id given to {@link #a(String)}, or null before it. */
    public static String k() {
        return applicationId;
    }
}

package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's {@code FacebookSdk}: keeps the application id and the
 * application context that the app hands it. Nothing is sent.
 */
public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    /** Sets the Facebook application id. */
    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** Initialises the SDK with the application context. */
    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Returns the application context given to {@link #sdkInitialize(Context)}, or null before it. */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** Returns the application id given to {@link #setApplicationId(String)}, or null before it. */
    public static String getApplicationId() {
        return applicationId;
    }
}

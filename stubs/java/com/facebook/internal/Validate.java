package com.facebook.internal;

import android.content.Context;

import com.facebook.FacebookException;

/**
 * Stand-in for the Facebook SDK's {@code Validate}.
 */
public final class Validate {
    private Validate() {
    }

    /** Throws when the argument is null. */
    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    /**
     * The SDK checks that its activity is declared; the stand-in throws unless the SDK was initialised with a
     * context.
     */
    public static void hasFacebookActivity(Context context) {
        if (context == null) {
            throw new FacebookException("The SDK has not been initialized");
        }
    }

    /** The SDK checks the internet permission; the stand-in only throws when there is no context. */
    public static void hasInternetPermissions(Context context) {
        notNull(context, "context");
    }
}

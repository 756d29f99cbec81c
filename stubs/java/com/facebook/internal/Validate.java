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

    /** Throws unless the SDK was initialised with a context. */
    public static void b(Context context) {
        if (context == null) {
            throw new FacebookException("The SDK has not been initialized");
        }
    }

    /** Throws unless there is a context to start the SDK's activity from. */
    public static void a(Context context) {
        notNull(context, "context");
    }
}

package com.android.volley;

import android.util.Log;

import java.util.Locale;

/**
 * The queue's debug log, on when the "Volley" tag is loggable at VERBOSE.
 */
public final class VolleyLog {
    public static boolean DEBUG = Log.isLoggable("Volley", Log.VERBOSE);

    private VolleyLog() {
    }

    public static void v(String format, Object... args) {
        Log.v("Volley", String.format(Locale.US, format, args));
    }
}

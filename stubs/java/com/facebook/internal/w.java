package com.facebook.internal;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's {@code ServerProtocol} (obfuscated name {@code internal.w}):
 * the web-dialog host and the parameters of a web fallback.
 */
public final class w {
    private w() {
    }

    /** The host of the web dialogs. */
    public static String a() {
        return "m.facebook.com";
    }

    /** The query parameters of a web fallback for the call. */
    public static Bundle a(String callId, int version, Bundle methodArgs) {
        Bundle params = new Bundle();
        params.putString("version", "v" + version);
        params.putString("call_id", callId);
        if (methodArgs != null) {
            // Kept as a Bundle, not as the JSON text the SDK sends.
            params.putBundle("method_args", methodArgs);
        }
        return params;
    }
}

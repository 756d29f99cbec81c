package com.facebook.internal;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's {@code ServerProtocol}: the web-dialog host and the parameters
 * of a web fallback.
 */
public final class ServerProtocol {
    private ServerProtocol() {
    }

    /** The host of the web dialogs. */
    public static String getDialogAuthority() {
        return "m.facebook.com";
    }

    /** The query parameters of a web fallback for the call. */
    public static Bundle getQueryParamsForPlatformActivityIntentWebFallback(String callId, int version,
            Bundle methodArgs) {
        Bundle params = new Bundle();
        params.putString("version", "v" + version);
        params.putString("call_id", callId);
        if (methodArgs != null) {
            params.putBundle("method_args", methodArgs);
        }
        return params;
    }
}

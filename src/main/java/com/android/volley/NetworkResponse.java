package com.android.volley;

import android.content.Context;

import com.facebook.share.model.AppInviteContent;

import java.util.Map;

/**
 * A network response (status, body, headers); and, statically, the ad code's request queue, which is also its
 * ad-policy store.
 */
public final class NetworkResponse {
    private static RequestQueue queue;
    private static Context context;

    /** The body. */
    public final byte[] data;
    /** The headers, one value per name. */
    public final Map<String, String> headers;
    public final int statusCode;
    /** True for a 304 answered from the cache entry. */
    public final boolean notModified;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
    }

    /** Creates and starts the ad code's queue once. */
    public static synchronized void initQueue(Context ctx) {
        if (queue == null) {
            context = ctx.getApplicationContext();
            queue = AppInviteContent.Builder.createRequestQueue(context, null);
        }
    }

    /** The ad code's queue, or null before initQueue(Context). */
    public static RequestQueue getQueue() {
        return queue;
    }

    /** The application context given to initQueue(Context), or null before it. */
    public static Context getContext() {
        return context;
    }
}

package com.getkeepsafe.relinker;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.facebook.share.model.AppInviteContent;

import java.util.Map;

/**
 * A network response (status, body a, headers b); and, statically, the ad code's request queue, which is also its
 * ad-policy store.
 */
public final class a {
    private static RequestQueue queue;
    private static Context context;

    /** The body. */
    public final byte[] a;
    /** The headers, one value per name. */
    public final Map<String, String> b;
    public final int statusCode;
    /** True for a 304 answered from the cache entry. */
    public final boolean notModified;

    public a(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this.statusCode = statusCode;
        this.a = data;
        this.b = headers;
        this.notModified = notModified;
    }

    /** Creates and starts the ad code's queue once. */
    public static synchronized void a(Context ctx) {
        if (queue == null) {
            context = ctx.getApplicationContext();
            queue = AppInviteContent.Builder.createRequestQueue(context, null);
        }
    }

    /** The ad code's queue, or null before a(Context). */
    public static RequestQueue a() {
        return queue;
    }

    /** The application context given to a(Context), or null before it. */
    public static Context getContext() {
        return context;
    }
}

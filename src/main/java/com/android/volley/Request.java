package com.android.volley;

import com.facebook.share.model.AppInviteContent;
import com.melvabex.fusionads.adview.interstitial.AdResult;

import java.util.Collections;
import java.util.Map;

/**
 * One request on the queue (RequestQueue): its URL and method, retry policy, cache entry and listeners. Requests are ordered by
 * the sequence number the queue gives them, so the queue's priority queues serve them first come, first served.
 */
public abstract class Request<T> implements Comparable<Request<T>> {
    public static final int GET = 0;
    public static final int POST = 1;

    private final int method;
    private final String url;
    private final ErrorListener errorListener;
    private Integer sequence;
    private RequestQueue queue;
    private boolean shouldCache = true;
    private volatile boolean canceled;
    private boolean delivered;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    private AppInviteContent.Builder cacheEntry;

    protected Request(int method, String url, ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    /** Sets the queue this request is on. */
    public final void setRequestQueue(RequestQueue requestQueue) {
        this.queue = requestQueue;
    }

    /** Sets the sequence number the queue gave it. */
    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /** Logs a step of the request's life when the debug log is on. */
    public final void addMarker(String marker) {
        if (VolleyLog.DEBUG) {
            VolleyLog.v("%s %s %s", sequence, marker, url);
        }
    }

    public final void setRetryPolicy(DefaultRetryPolicy policy) {
        this.retryPolicy = policy;
    }

    /** Keeps the response out of the cache (such requests skip the cache queue). */
    public final Request<T> doNotCache() {
        this.shouldCache = false;
        return this;
    }

    /** Whether the response is cached. */
    public final boolean shouldCache() {
        return shouldCache;
    }

    /** The cache key: the URL. */
    public final String getCacheKey() {
        return url;
    }

    /** Marks that a response was delivered. */
    public final void markDelivered() {
        this.delivered = true;
    }

    public final boolean hasHadResponseDelivered() {
        return delivered;
    }

    public final int getMethod() {
        return method;
    }

    public final String getUrl() {
        return url;
    }

    public final DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public final AppInviteContent.Builder getCacheEntry() {
        return cacheEntry;
    }

    public final void setCacheEntry(AppInviteContent.Builder entry) {
        this.cacheEntry = entry;
    }

    public final void cancel() {
        this.canceled = true;
    }

    public final boolean isCanceled() {
        return canceled;
    }

    /** Tells the queue this request is done. */
    final void finish(String marker) {
        addMarker(marker);
        if (queue != null) {
            queue.finish(this);
        }
    }

    /** Extra headers; none by default. */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** The body's content type. */
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** The body; none by default. */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    /** Parses a network (or cached) response. Runs on a worker thread. */
    protected abstract AdResult<T> parseNetworkResponse(NetworkResponse response);

    /** Hands a parsed result to the listener, on the main thread. */
    protected abstract void deliverResponse(T response);

    /** Hands an error to the error listener, on the main thread. */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public int compareTo(Request<T> other) {
        return Integer.compare(sequence, other.sequence);
    }
}

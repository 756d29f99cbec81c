package com.android.volley;

/**
 * Retry state: current timeout, attempts so far, retry limit and backoff factor.
 */
public final class DefaultRetryPolicy {
    private int a;
    private int b;
    private final int c;
    private final float d;

    public DefaultRetryPolicy() {
        this(2500, 1, 1.0f);
    }

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.a = timeoutMs;
        this.c = maxRetries;
        this.d = backoffMultiplier;
    }

    public final int getCurrentTimeout() {
        return this.a;
    }

    public final int getCurrentRetryCount() {
        return this.b;
    }

    // Counts the attempt, grows the timeout and rethrows once the retry limit is passed.
    public final void retry(VolleyError volleyError) throws VolleyError {
        this.b++;
        // Each failure grows the timeout by timeout times the factor. With the defaults 2500 and
        // 1.0 it becomes 5000; the int cast truncates any fraction.
        this.a = (int) (((float) this.a) + (((float) this.a) * this.d));
        // With the default limit of 1, the first failure allows a retry and the second one is
        // rethrown.
        boolean canRetry = this.b <= this.c;
        if (!canRetry) {
            throw volleyError;
        }
    }
}

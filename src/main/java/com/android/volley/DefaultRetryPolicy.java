package com.android.volley;

/**
 * Retry state: current timeout, attempts so far, retry limit and backoff factor.
 */
public final class DefaultRetryPolicy {
    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy() {
        this(2500, 1, 1.0f);
    }

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.currentTimeoutMs = timeoutMs;
        this.maxNumRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public final int getCurrentTimeout() {
        return this.currentTimeoutMs;
    }

    public final int getCurrentRetryCount() {
        return this.currentRetryCount;
    }

    // Counts the attempt, grows the timeout and rethrows once the retry limit is passed.
    public final void retry(VolleyError volleyError) throws VolleyError {
        this.currentRetryCount++;
        // Each failure grows the timeout by timeout times the factor. With the defaults 2500 and
        // 1.0 it becomes 5000; the int cast truncates any fraction.
        this.currentTimeoutMs = (int) (((float) this.currentTimeoutMs) + (((float) this.currentTimeoutMs) * this.backoffMultiplier));
        // With the default limit of 1, the first failure allows a retry and the second one is
        // rethrown.
        boolean canRetry = this.currentRetryCount <= this.maxNumRetries;
        if (!canRetry) {
            throw volleyError;
        }
    }
}

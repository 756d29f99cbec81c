package com.android.volley;

/**
 * A failed request: thrown by the network and handed to the error listener.
 */
public class VolleyError extends Exception {
    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }

    /**
     * The network thread wraps any unexpected Exception this way.
     */
    public VolleyError(Throwable cause) {
        super(cause);
    }
}

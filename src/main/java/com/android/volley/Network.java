package com.android.volley;

/**
 * Performs one request; a failure is thrown as VolleyError instead of being returned as a result.
 */
public interface Network {
    com.getkeepsafe.relinker.a performRequest(Request<?> request) throws VolleyError;
}

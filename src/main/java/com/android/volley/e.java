package com.android.volley;

/**
 * Performs one request; a failure is thrown as VolleyError instead of being returned as a result.
 */
public interface e {
    com.getkeepsafe.relinker.a a(Request<?> request) throws VolleyError;
}

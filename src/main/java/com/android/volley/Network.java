package com.android.volley;

/**
 * Performs one request; a failure is thrown as VolleyError instead of being returned as a result.
 */
public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}

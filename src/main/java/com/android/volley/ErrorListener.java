package com.android.volley;

/**
 * Callback for a failed request, receiving its VolleyError (Volley's Response.ErrorListener).
 */
public interface ErrorListener {
    void onErrorResponse(VolleyError volleyError);
}

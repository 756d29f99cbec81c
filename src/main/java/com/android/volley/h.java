package com.android.volley;

/**
 * Callback for a failed request, receiving its VolleyError.
 */
public interface h {
    void a(VolleyError volleyError);
}

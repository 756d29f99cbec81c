package com.android.volley;

/**
 * The request's headers or body could not be made (e.g. missing credentials).
 */
public class AuthFailureError extends VolleyError {
}

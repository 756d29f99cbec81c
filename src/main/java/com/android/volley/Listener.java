package com.android.volley;

/**
 * Callback receiving one successful result of type T (Volley's Response.Listener).
 */
public interface Listener<T> {
    void onResponse(T t);
}

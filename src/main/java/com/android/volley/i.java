package com.android.volley;

/**
 * Callback receiving one successful result of type T.
 */
public interface i<T> {
    void a(T t);
}

package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

/**
 * Sends one HTTP request and returns the raw response, whatever its status.
 */
public interface HttpStack {
    com.android.volley.NetworkResponse performRequest(Request<?> request, Map<String, String> extraHeaders)
            throws IOException, AuthFailureError;
}

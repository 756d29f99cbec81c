package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.share.model.AppInviteContent;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * The network: performs a request on the HTTP stack, revalidates a cached entry (304 answers with its data), retries
 * timeouts as the request's retry policy allows, and throws a VolleyError for a failure or a non-2xx status.
 */
public final class BasicNetwork implements com.android.volley.Network {
    private final HttpStack stack;

    public BasicNetwork(HttpStack stack) {
        this.stack = stack;
    }

    @Override
    public com.android.volley.NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            Map<String, String> headers = new HashMap<>();
            AppInviteContent.Builder entry = request.getCacheEntry();
            if (entry != null && entry.etag != null) {
                headers.put("If-None-Match", entry.etag);
            }
            try {
                com.android.volley.NetworkResponse response = stack.performRequest(request, headers);
                if (response.statusCode == 304 && entry != null) {
                    Map<String, String> merged = new HashMap<>(entry.responseHeaders);
                    merged.putAll(response.headers);
                    return new com.android.volley.NetworkResponse(304, entry.data, merged, true);
                }
                if (response.statusCode < 200 || response.statusCode > 299) {
                    throw new VolleyError("HTTP " + response.statusCode + " for " + request.getUrl());
                }
                return response;
            } catch (SocketTimeoutException e) {
                request.addMarker("socket-timeout-retry");
                request.getRetryPolicy().retry(new VolleyError(e));
            } catch (IOException e) {
                throw new VolleyError(e);
            }
        }
    }
}

package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The HTTP stack over HttpURLConnection: GET, or POST with the request's body; the timeout is the retry policy's.
 * Response header names are looked up case-insensitively, as HTTP has them.
 */
public final class HurlStack implements HttpStack {
    @Override
    public com.android.volley.NetworkResponse performRequest(Request<?> request, Map<String, String> extraHeaders)
            throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            Map<String, String> headers = new HashMap<>(request.getHeaders());
            headers.putAll(extraHeaders);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (request.getMethod() == Request.POST) {
                connection.setRequestMethod("POST");
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
            }
            int status = connection.getResponseCode();
            Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            return new com.android.volley.NetworkResponse(status, data.toByteArray(), responseHeaders, status == 304);
        } finally {
            connection.disconnect();
        }
    }
}

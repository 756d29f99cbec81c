package com.ixtatec.assistant;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.facebook.share.model.AppInviteContent;
import com.melvabex.fusionads.adview.interstitial.AdResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

/**
 * JSON request whose request body and response body are both zlib-compressed and sent as
 * application/octet-stream.
 */
public final class AdJsonRequest extends com.android.volley.toolbox.JsonObjectRequest {
    public AdJsonRequest(String url, JSONObject jsonRequest, com.android.volley.Listener<JSONObject> listener, com.android.volley.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    @Override
    protected final AdResult<JSONObject> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        AdResult<JSONObject> result;
        try {
            byte[] output = response.data;
            if (output == null || output.length == 0) {
                output = null;
            } else {
                // the response body is zlib-compressed
                InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(output));
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    // Reads until read() returns no more bytes. A 1024-byte buffer means a
                    // 3000-byte payload takes three reads of 1024, 1024 and 952 bytes.
                    int len = in.read(buffer);
                    if (len <= 0) {
                        break;
                    }
                    bos.write(buffer, 0, len);
                }
                in.close();
                bos.close();
                output = bos.toByteArray();
            }
            // The text is decoded with the charset derived from the response headers before it is
            // parsed as JSON.
            result = AdResult.success(new JSONObject(new String(output, AppInviteContent.Builder.getContentCharset(response.headers))), AppInviteContent.Builder.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = AdResult.error(new ParseError(e));
        } catch (Exception e2) {
            result = AdResult.error(new ParseError(e2));
        }
        return result;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        params.put("Accept", "application/octet-stream");
        params.put("Content-Type", "application/octet-stream");
        return params;
    }

    @Override
    public final String getBodyContentType() {
        return "application/octet-stream";
    }

    @Override
    public final byte[] getBody() {
        byte[] bArr;
        try {
            byte[] b = super.getBody();
            if (b == null || b.length == 0) {
                bArr = null;
            } else {
                // the request body is sent zlib-compressed
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DeflaterOutputStream dos = new DeflaterOutputStream(bos);
                dos.write(b);
                // dos.close() finishes the deflate stream and flushes the remaining bytes into
                // bos, so toByteArray() must come after it. Closing bos first has no effect on a
                // ByteArrayOutputStream.
                bos.close();
                dos.close();
                bArr = bos.toByteArray();
            }
            return bArr;
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}

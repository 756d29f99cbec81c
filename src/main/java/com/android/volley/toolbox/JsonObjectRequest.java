package com.android.volley.toolbox;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.facebook.share.model.AppInviteContent;
import com.melvabex.fusionads.adview.interstitial.AdResult;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A request whose body (when given, then POSTed) and answer are JSON objects.
 */
public class JsonObjectRequest extends Request<JSONObject> {
    private final JSONObject body;
    private final com.android.volley.Listener<JSONObject> listener;

    public JsonObjectRequest(String url, JSONObject body, com.android.volley.Listener<JSONObject> listener, com.android.volley.ErrorListener errorListener) {
        super(body == null ? GET : POST, url, errorListener);
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected AdResult<JSONObject> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        try {
            return AdResult.success(new JSONObject(new String(response.data,
                    AppInviteContent.Builder.getContentCharset(response.headers, "utf-8"))),
                    AppInviteContent.Builder.parseCacheHeaders(response));
        } catch (Exception e) {
            return AdResult.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }
}

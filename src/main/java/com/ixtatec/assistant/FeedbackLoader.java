/*
 * Submits a feedback message and a contact string on a background thread, starting at construction
 * through forceLoad. It yields the server's raw reply text from ApiClient.postJson, or null when
 * both attempts fail.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈的具体内容
 */
public final class FeedbackLoader extends AsyncTaskLoader {
    private String contacts;
    private String feedbackPath = "/terraria_box/feedback?";
    private String message;

    public FeedbackLoader(Context context, String message, String contacts) {
        super(context);
        this.message = message;
        this.contacts = contacts;
        forceLoad();
    }

    /**
     * If adding a field throws, the exception is only printed, and the request is still sent with
     * whatever fields were added.
     */
    private String submitFeedback() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message", this.message);
            jsonObject.put("contacts", this.contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiClient.postJson(this.feedbackPath, jsonObject.toString());
    }

    @Override
    public final Object loadInBackground() {
        return submitFeedback();
    }
}

package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.ixtatec.assistant.sdk.biz.resource.bean.ResourceTab;

import org.json.JSONObject;

public final class ResourceTabLoader extends AsyncTaskLoader<ResourceTab> {


    private String url;

    public ResourceTabLoader(Context context, String url) {
        super(context);
        this.url = url;
        forceLoad();
    }

    @Override
    public final ResourceTab loadInBackground() {
        return fetchResourceTab();
    }

    /**
     * Returns null on any request or parse failure.
     */
    private ResourceTab fetchResourceTab() {
        ResourceTab resourceTabs = null;
        try {
            JSONObject object = new JSONObject();

            // params starts empty, so the else branch always runs and the request body is the
            // empty JSON object "{}".
            String params = "";
            if (!TextUtils.isEmpty(params)) {
                params = null;
            } else {
                params = object.toString();
            }

            String data = ApiClient.postJson(url, params);
            resourceTabs = JsonUtils.fromJson(data, ResourceTab.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceTabs;
    }
}

/*
 * Fetches the resource tabs in the background by posting to the URL given at construction and
 * parsing the reply with JsonUtils into ResourceTab.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.resource.bean.ResourceTab;

import org.json.JSONObject;

public final class ResourceTabLoader extends AsyncTaskLoader<ResourceTab> {


    private String url;

    public ResourceTabLoader(Context context, String url) {
        super(context);
        // ResourceFragment passes "/box/material/get_tab" here.
        this.url = url;
        forceLoad();
    }

    @Override
    public final ResourceTab loadInBackground() {
        return fetchResourceTab();
    }

    private ResourceTab fetchResourceTab() {
        ResourceTab resourceTabs = null;
        try {
            JSONObject object = new JSONObject();

            // The request body is the empty JSON object "{}".
            String data = ApiClient.postJson(url, object.toString());
            resourceTabs = JsonUtils.fromJson(data, ResourceTab.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceTabs;
    }
}

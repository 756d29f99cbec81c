/*
 * Loads a ModList in the background by posting with no body to the URL passed in and parsing the
 * reply with JsonUtils.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.resource.bean.ModList;

public final class ModLoader extends AsyncTaskLoader<ModList> {

    private String url = "/box/commodity/get_list";

    public ModLoader(Context context, String url) {
        super(context);
        // The caller's url always replaces the "/box/commodity/get_list" default, even when it is
        // null.
        this.url = url;
        forceLoad();
    }

    @Override
    public final ModList loadInBackground() {
        return fetchModList();
    }

    private ModList fetchModList() {
        ModList modList = null;
        try {
            String data = ApiClient.postJson(url, null);
            modList = JsonUtils.fromJson(data, ModList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modList;
    }
}

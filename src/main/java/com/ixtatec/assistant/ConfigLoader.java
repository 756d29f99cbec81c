/*
 * Fetches the app configuration in the background by posting to "/box/app/get_config" with no body
 * and parsing the JSON reply with Gson into ConfigBean.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.ixtatec.assistant.sdk.bean.ConfigBean;

public final class ConfigLoader extends AsyncTaskLoader<ConfigBean> {

    public ConfigLoader(Context context) {
        super(context);
        forceLoad();
    }

    public final ConfigBean loadInBackground() {
        return fetchConfig();
    }

    private static ConfigBean fetchConfig() {
        ConfigBean configBean = null;
        try {
            String url = "/box/app/get_config";
            String data = ApiClient.postJson(url, null);
            configBean = new Gson().fromJson(data, ConfigBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return configBean;
    }
}

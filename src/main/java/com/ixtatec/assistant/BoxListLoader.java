/*
 * Loads the box list in the background by posting to "/box/app/get_list" with no body and parsing
 * the JSON reply with Gson into BoxList.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.ixtatec.assistant.sdk.bean.BoxList;

public final class BoxListLoader extends AsyncTaskLoader<BoxList> {

    public BoxListLoader(Context context) {
        super(context);
        forceLoad();
    }

    public final BoxList loadInBackground() {
        return fetchBoxList();
    }

    private static BoxList fetchBoxList() {
        BoxList boxList = null;
        try {
            String url = "/box/app/get_list";
            String data = ApiClient.postJson(url, null);
            boxList = new Gson().fromJson(data, BoxList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return boxList;
    }

}

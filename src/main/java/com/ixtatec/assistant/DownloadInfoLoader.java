/*
 * Loads a DownloadInfo in the background by posting to "/terraria_box/terraria_games" with no body
 * and parsing the reply with Gson; the constructor starts the load at once.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.ixtatec.assistant.sdk.bean.DownloadInfo;

public final class DownloadInfoLoader extends AsyncTaskLoader<DownloadInfo> {

    public DownloadInfoLoader(Context context) {
        super(context);
        forceLoad();
    }

    public final DownloadInfo loadInBackground() {
        return fetchDownloadInfo();
    }

    private static DownloadInfo fetchDownloadInfo() {
        DownloadInfo downloadInfo = null;
        try {
            String url = "/terraria_box/terraria_games";
            String data = ApiClient.postJson(url, null);
            downloadInfo = new Gson().fromJson(data, DownloadInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadInfo;
    }

}

/*
 * Loads share data in the background by posting to "/terraria_box/app_share" with no body and
 * parsing the reply with Gson into ShareBean; the constructor starts the request.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.ixtatec.assistant.sdk.bean.ShareBean;

public final class ShareLoader extends AsyncTaskLoader<ShareBean> {

    private String shareUrl = "/terraria_box/app_share";

    public ShareLoader(Context context) {
        super(context);
        forceLoad();
    }

    /**
     * Request and parse exceptions are caught here and yield a null result from
     * loadInBackground.
     */
    @Override
    public final ShareBean loadInBackground() {

        try {
            String data = ApiClient.postJson(shareUrl, null);
            // A new Gson is built on each call, and a null or empty reply makes fromJson return
            // null.
            Gson gson = new Gson();
            ShareBean shareBean = gson.fromJson(data, ShareBean.class);
            return shareBean;
        } catch (Exception e) {
            return null;
        }
    }

}

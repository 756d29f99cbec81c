/*
 * Loads one page of articles on a background thread by posting page, page size and lastId to an
 * endpoint and parsing the reply into a Content object. The constructor starts the load at once
 * through forceLoad, and a null path keeps the default endpoint.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.Information.bean.Content;

import org.json.JSONObject;

/**
 * 获取详情列表的解析
 */
public final class ContentListLoader extends AsyncTaskLoader {
    private String lastId;
    private int page;
    private int pageSize;
    private String path = "/box/article/get_list";

    public ContentListLoader(Context context, String path, int page, String lastId) {
        super(context);
        if (path != null) {
            this.path = path;
        }
        this.page = page;
        this.lastId = lastId;
        this.pageSize = 10;
        forceLoad();
    }

    /**
     * Any exception becomes null, and a failed request or an unparsable reply can also give null,
     * so callers must treat null as a failed load.
     */
    private Content fetchContent() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", this.page);
            // The fixed page size of 10 is sent under the key offset.
            jsonObject.put("offset", this.pageSize);
            jsonObject.put("lastId", this.lastId);
            return JsonUtils.fromJson(ApiClient.postJson(this.path, jsonObject.toString()), Content.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final Object loadInBackground() {
        return fetchContent();
    }
}

/*
 * Unlocks one commodity in the background: it posts {"commodityId": id} to "/box/commodity/unlock"
 * and parses the reply with JsonUtils into BuyResultBean.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.resource.bean.BuyResultBean;

import org.json.JSONObject;

public final class BuyLoader extends AsyncTaskLoader<BuyResultBean> {

    private String unlockUrl = "/box/commodity/unlock";

    public BuyLoader(Context context, String commodityId) {
        super(context);
        // Field initializers run before the constructor body, so this id replaces the "" default
        // before forceLoad starts the request.
        this.commodityId = commodityId;
        forceLoad();
    }

    @Override
    public final BuyResultBean loadInBackground() {
        return unlockCommodity();
    }

    private String commodityId = "";

    private BuyResultBean unlockCommodity() {
        BuyResultBean buyResultBean = null;
        try {
            JSONObject object = new JSONObject();
            object.put("commodityId",this.commodityId);
            String data = ApiClient.postJson(unlockUrl, object.toString());
            buyResultBean = JsonUtils.fromJson(data, BuyResultBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buyResultBean;
    }
}

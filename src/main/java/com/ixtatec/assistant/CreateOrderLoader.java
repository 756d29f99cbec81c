/*
 * Background loader that asks the server to create a purchase order for the sku and returns the
 * parsed OrderBean, or null on any failure.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.sdk.business.iab.oversea.pay.Bean.OrderBean;

import org.json.JSONObject;

public final class CreateOrderLoader extends AsyncTaskLoader {

    private String sku;

    public CreateOrderLoader(Context context, String sku) {
        super(context);
        this.sku = sku;
        // Loading starts as soon as the loader is built, so sku must be assigned before this call.
        forceLoad();
    }

    private OrderBean createOrder() {
        OrderBean bean = null;
        try {
            JSONObject outerJson = new JSONObject();
            outerJson.put("sku", sku);
            String str = ApiClient.postJson("/box/iap/order/create", outerJson.toString());
            bean = JsonUtils.fromJson(str, OrderBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public final Object loadInBackground() {
        return createOrder();
    }
}

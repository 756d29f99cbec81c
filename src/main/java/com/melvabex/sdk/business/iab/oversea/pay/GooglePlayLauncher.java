package com.melvabex.sdk.business.iab.oversea.pay;

import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.melvabex.sdk.business.iab.oversea.pay.internal.IabHelper;
import com.melvabex.sdk.business.iab.oversea.pay.internal.IabResult;
import com.melvabex.sdk.business.iab.oversea.pay.internal.Inventory;

import java.util.ArrayList;

public final class GooglePlayLauncher implements FacebookCallback {

    public GooglePlayLauncher() {
        new ArrayList<String>();
        new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public final void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
            }
        };
    }

    public static void start(Context context, String sku, String key, int type, String account) {
        Intent intent = new Intent(context, GooglePlayActivity.class);
        intent.putExtra("sku", sku);
        intent.putExtra("key", key);
        intent.putExtra("type", type);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }
}

/*
 * Starts GooglePlayActivity with the sku, key, type and account extras that its onCreate reads;
 * type 0 picks a consumable in-app purchase and any other value a subscription.
 */
package com.melvabex.sdk.business.iab.oversea.pay;

import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookCallback;

public final class GooglePlayLauncher implements FacebookCallback {

    public GooglePlayLauncher() {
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

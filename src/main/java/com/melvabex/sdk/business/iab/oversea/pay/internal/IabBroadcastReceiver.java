package com.melvabex.sdk.business.iab.oversea.pay.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's "purchases updated" broadcast while a purchase runs. The activity registers it with no
 * listener, so the broadcast needs no handling here.
 */
public final class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * Left empty: with no listener registered there is nothing to forward the broadcast to.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

/*
 * Supplies hookService with a WifiHookHandler for "wifi", built around the binder converted to
 * IWifiManager.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.net.wifi.IWifiManager;

final class WifiHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    WifiHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new WifiHookHandler(context, IWifiManager.Stub.asInterface.invoke(iBinder));
    }
}

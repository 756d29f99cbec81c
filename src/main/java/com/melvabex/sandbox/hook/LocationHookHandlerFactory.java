/*
 * Builds the LocationHookHandler for "location". When hooking succeeds, the returned proxy
 * replaces the LocationManager's own mService reference as well.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.location.ILocationManager;

final class LocationHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    LocationHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new LocationHookHandler(context, ILocationManager.Stub.asInterface.invoke(iBinder));
    }
}

/*
 * Gives hookService a TelephonyRegistryHookHandler for "telephony.registry". The binder is
 * converted through ITelephonyRegistry.Stub.asInterface before the handler receives it.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.com.android.internal.telephony.ITelephonyRegistry;

final class TelephonyRegistryHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    TelephonyRegistryHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new TelephonyRegistryHookHandler(context, ITelephonyRegistry.Stub.asInterface.invoke(iBinder));
    }
}

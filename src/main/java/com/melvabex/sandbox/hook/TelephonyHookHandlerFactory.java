/*
 * Creates the TelephonyHookHandler for the "phone" service. The raw binder is first turned into
 * ITelephony through the reflected Stub.asInterface.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.com.android.internal.telephony.ITelephony;

final class TelephonyHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    TelephonyHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new TelephonyHookHandler(context, ITelephony.Stub.asInterface.invoke(iBinder));
    }
}

/*
 * Creates the SmsHookHandler for the primary "isms" service, built around the binder converted to
 * the ISms interface.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.com.android.internal.telephony.ISms;

final class SmsHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    SmsHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new SmsHookHandler(context, ISms.Stub.asInterface.invoke(iBinder));
    }
}

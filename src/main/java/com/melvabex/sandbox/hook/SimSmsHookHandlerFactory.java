/*
 * Builds an SmsHookHandler for each extra SIM's numbered "isms" service, from "isms2" upward. The
 * raw binder is converted to ISms first.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.com.android.internal.telephony.ISms;

final class SimSmsHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    SimSmsHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new SmsHookHandler(context, ISms.Stub.asInterface.invoke(iBinder));
    }
}

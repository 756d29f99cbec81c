/*
 * Supplies a TelephonyHook for "iphonesubinfo". The handler wraps the binder after it is converted
 * to the IPhoneSubInfo interface.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.com.android.internal.telephony.IPhoneSubInfo;

final class TelephonyHookFactory implements ServiceHooks.ServiceHandlerFactory {
    TelephonyHookFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new TelephonyHook(context, IPhoneSubInfo.Stub.asInterface.invoke(iBinder));
    }
}

/*
 * Supplies hookService with an MmsHookHandler for "imms", a service hooked only from Lollipop,
 * after the raw binder is converted to IMms.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.com.android.internal.telephony.IMms;

final class MmsHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    MmsHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new MmsHookHandler(context, IMms.Stub.asInterface.invoke(iBinder));
    }
}

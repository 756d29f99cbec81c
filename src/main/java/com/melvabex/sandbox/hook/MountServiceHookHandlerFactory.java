package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.melvabex.sandbox.r.android.os.storage.IMountService;

/**
 * Converts the "mount" binder to IMountService and wraps it in a MountServiceHookHandler.
 */
final class MountServiceHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    MountServiceHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new MountServiceHookHandler(context, (IInterface) IMountService.Stub.asInterface.invoke(iBinder));
    }
}

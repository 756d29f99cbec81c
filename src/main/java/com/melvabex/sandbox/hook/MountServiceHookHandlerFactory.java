/*
 * Creates the MountServiceHookHandler for the "mount" service. The binder is converted through
 * IMountService.Stub.asInterface before the handler gets it.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.os.storage.IMountService;

final class MountServiceHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    MountServiceHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new MountServiceHookHandler(context, IMountService.Stub.asInterface.invoke(iBinder));
    }
}

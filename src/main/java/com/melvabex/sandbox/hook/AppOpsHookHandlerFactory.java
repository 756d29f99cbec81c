/*
 * Gives hookService an AppOpsHookHandler for "appops", hooked from Jelly Bean MR2 on. The handler
 * wraps the binder after it is converted to IAppOpsService.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.com.android.internal.app.IAppOpsService;

final class AppOpsHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    AppOpsHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new AppOpsHookHandler(context, IAppOpsService.Stub.asInterface.invoke(iBinder));
    }
}

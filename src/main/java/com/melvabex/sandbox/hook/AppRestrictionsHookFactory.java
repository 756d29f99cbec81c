/*
 * Creates an AppRestrictionsHook for the "restrictions" service, hooked only from Lollipop. The
 * raw binder is converted through IRestrictionsManager.Stub.asInterface before the hook receives
 * it.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.content.IRestrictionsManager;

final class AppRestrictionsHookFactory implements ServiceHooks.ServiceHandlerFactory {
    AppRestrictionsHookFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new AppRestrictionsHook(context, IRestrictionsManager.Stub.asInterface.invoke(iBinder));
    }
}

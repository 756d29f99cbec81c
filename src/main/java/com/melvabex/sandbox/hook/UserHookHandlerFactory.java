/*
 * Builds a UserHookHandler for "user", hooked from Jelly Bean MR1. Its proxy also replaces the
 * UserManager's own mService field.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.os.IUserManager;

final class UserHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    UserHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new UserHookHandler(context, IUserManager.Stub.asInterface.invoke(iBinder));
    }
}

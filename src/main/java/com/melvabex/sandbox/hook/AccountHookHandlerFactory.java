/*
 * Builds the handler for the "account" service when ServiceHooks.hookService asks for it. The raw
 * binder is first turned into the account-manager interface through the reflected
 * Stub.asInterface.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.accounts.IAccountManager;

final class AccountHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    AccountHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new AccountHookHandler(context, IAccountManager.Stub.asInterface.invoke(iBinder));
    }
}

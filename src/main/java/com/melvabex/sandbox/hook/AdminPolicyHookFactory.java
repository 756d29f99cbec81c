/*
 * Supplies ServiceHooks.hookService with an AdminPolicyHook for "device_policy". It converts the
 * raw binder into the device-policy interface before building that handler.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.app.admin.IDevicePolicyManager;

final class AdminPolicyHookFactory implements ServiceHooks.ServiceHandlerFactory {
    AdminPolicyHookFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new AdminPolicyHook(context, IDevicePolicyManager.Stub.asInterface.invoke(iBinder));
    }
}

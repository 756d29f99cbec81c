/*
 * Builds a PowerManagerHook for "power". When hooking succeeds, the proxy also replaces the
 * mService field of the context's PowerManager.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.os.IPowerManager;

final class PowerManagerHookFactory implements ServiceHooks.ServiceHandlerFactory {
    PowerManagerHookFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new PowerManagerHook(context, IPowerManager.Stub.asInterface.invoke(iBinder));
    }
}

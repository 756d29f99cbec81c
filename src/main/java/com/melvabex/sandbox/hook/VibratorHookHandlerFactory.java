/*
 * Creates a VibratorHookHandler for "vibrator", which is hooked only from Jelly Bean MR2. The
 * binder is converted to IVibratorService first.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.os.IVibratorService;

final class VibratorHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    VibratorHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new VibratorHookHandler(context, IVibratorService.Stub.asInterface.invoke(iBinder));
    }
}

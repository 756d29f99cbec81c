/*
 * Gives hookService a CallbackHook for "contexthub_service", which is hooked only from Android N.
 * The raw binder is converted to IContextHubService first.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.hardware.location.IContextHubService;

final class CallbackHookFactory implements ServiceHooks.ServiceHandlerFactory {
    CallbackHookFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new CallbackHook(context, IContextHubService.Stub.asInterface.invoke(iBinder));
    }
}

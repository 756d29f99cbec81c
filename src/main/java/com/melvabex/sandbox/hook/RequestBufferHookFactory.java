/*
 * Creates a RequestBufferHook for "graphicsstats" around the IGraphicsStats interface. Only the
 * ServiceManager cache entry changes for that service.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.view.IGraphicsStats;

final class RequestBufferHookFactory implements ServiceHooks.ServiceHandlerFactory {
    RequestBufferHookFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new RequestBufferHook(context, IGraphicsStats.Stub.asInterface.invoke(iBinder));
    }
}

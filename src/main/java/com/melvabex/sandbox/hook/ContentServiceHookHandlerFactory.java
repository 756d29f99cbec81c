/*
 * Builds the ContentServiceHookHandler for "content". The resulting proxy is also stored in
 * ContentResolver's static service field when hooking succeeds.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.content.IContentService;

final class ContentServiceHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    ContentServiceHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new ContentServiceHookHandler(context, IContentService.Stub.asInterface.invoke(iBinder));
    }
}

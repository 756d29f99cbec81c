/*
 * Builds an AppWidgetHookHandler for "appwidget". The handler wraps the binder converted to
 * IAppWidgetService, and its proxy is later patched into the widget host and manager.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.com.android.internal.appwidget.IAppWidgetService;

final class AppWidgetHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    AppWidgetHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new AppWidgetHookHandler(context, IAppWidgetService.Stub.asInterface.invoke(iBinder));
    }
}

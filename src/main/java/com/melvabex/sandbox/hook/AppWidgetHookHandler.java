package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "appwidget" service (IAppWidgetService): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class AppWidgetHookHandler extends BaseServiceHook {

    AppWidgetHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        // Each listed call has its sandboxed package arguments replaced before it reaches the
        // system.
        hookCallingPackage("startListening", "stopListening", "allocateAppWidgetId",
                "deleteAppWidgetId", "deleteHost", "getAppWidgetViews", "getAppWidgetIdsForHost",
                "setAppWidgetHidden", "createAppWidgetConfigIntentSender", "updateAppWidgetIds",
                "updateAppWidgetOptions", "getAppWidgetOptions", "partiallyUpdateAppWidgetIds",
                "notifyAppWidgetViewDataChanged", "getInstalledProvidersForProfile",
                "getAppWidgetInfo", "hasBindAppWidgetPermission", "bindAppWidgetId",
                "bindRemoteViewsService", "isBoundWidgetPackage", "requestPinAppWidget",
                "noteAppWidgetTapped", "getWidgetPreview");
    }
}

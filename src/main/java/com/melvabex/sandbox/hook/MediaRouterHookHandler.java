package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "media_router" service (IMediaRouterService): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class MediaRouterHookHandler extends BaseServiceHook {

    MediaRouterHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        // Every listed method gets the calling-package hook. Any other router method passes the
        // app's package through.
        hookCallingPackage("registerClientAsUser", "registerRouter2", "registerManager",
                "getSystemRoutes", "getSystemSessionInfoForPackage",
                "showMediaOutputSwitcherWithRouter2", "registerProxyRouter");
    }
}

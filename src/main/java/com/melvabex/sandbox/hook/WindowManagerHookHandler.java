package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "window" service (IWindowManager): overridePendingAppTransition and the other calls that carry the package: a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class WindowManagerHookHandler extends BaseServiceHook {

    WindowManagerHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hookCallingPackage("overridePendingAppTransition", "overridePendingAppTransitionInPlace",
                "setAppStartingWindow", "addAppToken");
    }
}

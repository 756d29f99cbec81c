package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "restrictions" service (IRestrictionsManager): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class AppRestrictionsHook extends BaseServiceHook {

    AppRestrictionsHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        // Calls not listed keep whatever package they name.
        hookCallingPackage("getApplicationRestrictions",
                "getApplicationRestrictionsPerAdminForUser", "requestPermission",
                "notifyPermissionResponse");
    }
}

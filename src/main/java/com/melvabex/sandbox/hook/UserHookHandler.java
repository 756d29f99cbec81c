package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "user" service (IUserManager): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class UserHookHandler extends BaseServiceHook {

    UserHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hookCallingPackage("getApplicationRestrictions", "getApplicationRestrictionsForUser",
                "setApplicationRestrictions", "requestQuietModeEnabled",
                "isSettingRestrictedForUser");
    }
}

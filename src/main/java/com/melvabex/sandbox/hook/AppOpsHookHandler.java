package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "appops" service (IAppOpsService): the (op, uid, package) checks and notes are made for the host package, which holds the uid: a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class AppOpsHookHandler extends BaseServiceHook {

    AppOpsHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        // An entry for a method the running release lacks never matches, so names from several
        // releases can sit side by side.
        hookCallingPackage("checkOperation", "checkOperationRaw", "checkOperationForDevice",
                "checkOperationRawForDevice", "noteOperation", "noteOperationForDevice",
                "startOperation", "startOperationForDevice", "finishOperation",
                "finishOperationForDevice", "checkPackage", "checkAudioOperation",
                "startWatchingMode", "startWatchingModeWithFlags", "isOperationActive",
                "getOpsForPackage", "noteProxyOperation", "startProxyOperation", "extractAsyncOps",
                "startWatchingAsyncNoted", "stopWatchingAsyncNoted",
                "reportRuntimeAppOpAccessMessageAndGetConfig", "collectNoteOpCallsForValidation");
    }
}

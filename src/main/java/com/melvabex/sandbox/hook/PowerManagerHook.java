package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "power" service (IPowerManager): the package of wake locks and wake-ups: a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class PowerManagerHook extends BaseServiceHook {

    PowerManagerHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hookCallingPackage("acquireWakeLock", "acquireWakeLockWithUid", "updateWakeLockWorkSource",
                "wakeUp");
    }
}

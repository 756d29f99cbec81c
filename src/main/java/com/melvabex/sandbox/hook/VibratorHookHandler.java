package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "vibrator" service (IVibratorService): the op package: a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class VibratorHookHandler extends BaseServiceHook {

    VibratorHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hookCallingPackage("vibrate", "vibrateMagnitude", "vibratePattern",
                "vibratePatternMagnitude", "setAlwaysOnEffect");
    }
}

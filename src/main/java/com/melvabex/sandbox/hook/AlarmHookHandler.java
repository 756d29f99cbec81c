package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "alarm" service (IAlarmManager): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class AlarmHookHandler extends BaseServiceHook {

    AlarmHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        // Only these calls are rewritten. Any other alarm call reaches the system with its
        // arguments as given.
        hookCallingPackage("set", "removeAll", "canScheduleExactAlarms", "hasScheduleExactAlarm");
    }
}

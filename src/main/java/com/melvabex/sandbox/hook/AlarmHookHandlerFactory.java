/*
 * Creates the AlarmHookHandler for the "alarm" service, which is hooked only from KitKat. The
 * binder is wrapped through IAlarmManager.Stub.asInterface first.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.app.IAlarmManager;

final class AlarmHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    AlarmHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new AlarmHookHandler(context, IAlarmManager.Stub.asInterface.invoke(iBinder));
    }
}

/*
 * Supplies hookService with a BackupHookHandler for the "backup" service. The handler is built
 * around the binder after it is converted to the IBackupManager interface.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.app.backup.IBackupManager;

final class BackupHookHandlerFactory implements ServiceHooks.ServiceHandlerFactory {
    BackupHookHandlerFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new BackupHookHandler(context, IBackupManager.Stub.asInterface.invoke(iBinder));
    }
}

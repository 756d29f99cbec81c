package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Hooks the "backup" service (IBackupManager): the system does not know sandboxed packages, so
 * their data-changed notices end here.
 */
final class BackupHookHandler extends BaseServiceHook {

    BackupHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        MethodHook hook = new DataChangedHook();
        hooks.put("dataChanged", hook);
        hooks.put("dataChangedForUser", hook);
    }

    static final class DataChangedHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // The first String argument is taken as the package name.
            int index = BaseServiceHook.indexOfArgType(args, String.class, 0);
            if (index >= 0 && isSandboxedPackage((String) args[index])) {
                // A sandboxed package's notice is answered here and never reaches the backup
                // service. Other packages, or calls with no String argument, go on as usual.
                setResult(null);
                return true;
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }
}

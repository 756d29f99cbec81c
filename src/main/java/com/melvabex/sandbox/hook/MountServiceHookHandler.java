package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import com.melvabex.sandbox.NativeUtils;

import java.lang.reflect.Method;

/**
 * Hooks the "mount" service (IMountService, IStorageManager from API 26): mkdirs is made for the
 * host package on the real path the app's path maps to, and the volume list is asked for the host.
 */
final class MountServiceHookHandler extends BaseServiceHook {

    MountServiceHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hooks.put("mkdirs", new MkdirsHook());
        hookCallingPackage("getVolumeList");
    }

    static final class MkdirsHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // mkdirs(String callingPkg, String path)
            if (args != null && args.length > 1 && args[0] instanceof String && args[1] instanceof String) {
                // Both arguments are replaced only when both are Strings. Any other call shape
                // reaches the service unchanged.
                args[0] = context.getPackageName();
                args[1] = NativeUtils.b((String) args[1]);
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }
}

package com.melvabex.sandbox.hook;

import android.content.ContentValues;
import android.content.Context;
import android.os.IInterface;

import com.melvabex.sandbox.NativeUtils;

import java.lang.reflect.Method;

/**
 * Hooks the "media" provider: besides the calling package, a file path a sandboxed app writes
 * into a media row (the "_data" column) becomes the real path it maps to.
 */
final class MediaProviderHookHandler extends ProviderHook {

    MediaProviderHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        // super runs first so the calling-package hooks exist. Insert and update are then replaced
        // by DataPathHook, which extends CallingPackageHook, so they still get the package swap.
        super.registerHooks();
        MethodHook hook = new DataPathHook();
        hooks.put("insert", hook);
        hooks.put("update", hook);
    }

    static final class DataPathHook extends CallingPackageHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            int index = BaseServiceHook.indexOfArgType(args, ContentValues.class, 0);
            if (index >= 0) {
                ContentValues values = (ContentValues) args[index];
                String path = values.getAsString("_data");
                // Only a non-null "_data" is rewritten, and the other columns are left as they
                // are.
                if (path != null) {
                    // The ContentValues is changed in place, so the caller's object holds the new
                    // value after the call.
                    values.put("_data", NativeUtils.b(path));
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }
}

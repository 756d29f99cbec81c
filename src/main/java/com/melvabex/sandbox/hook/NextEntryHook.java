package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Hooks the "dropbox" service (IDropBoxManagerService): getNextEntry is answered here with no
 * entry, since reading the system's drop box needs a permission the host lacks.
 */
final class NextEntryHook extends BaseServiceHook {

    NextEntryHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        MethodHook hook = new NoEntryHook();
        // The attribution variant gets the same answer, so neither form reaches the system's drop
        // box.
        hooks.put("getNextEntry", hook);
        hooks.put("getNextEntryWithAttribution", hook);
    }

    static final class NoEntryHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // null stands for "no entry". Returning true keeps the real service from being asked,
            // so the missing permission never raises an error.
            setResult(null);
            return true;
        }
    }
}

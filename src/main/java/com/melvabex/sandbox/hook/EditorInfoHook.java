package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;
import android.view.inputmethod.EditorInfo;

import java.lang.reflect.Method;

/**
 * Hooks the "input_method" service (IInputMethodManager): the EditorInfo that starts an input
 * names the host package instead of a sandboxed one, so the input method accepts it.
 */
final class EditorInfoHook extends BaseServiceHook {

    EditorInfoHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        // One hook serves all four names because the EditorInfo is found by type, not by position.
        MethodHook hook = new StartInputHook();
        hooks.put("startInput", hook);
        hooks.put("windowGainedFocus", hook);
        hooks.put("startInputOrWindowGainedFocus", hook);
        hooks.put("startInputOrWindowGainedFocusAsync", hook);
    }

    static final class StartInputHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            int index = BaseServiceHook.indexOfArgType(args, EditorInfo.class, 0);
            // Only a sandboxed package is replaced. The EditorInfo is changed in place, so the
            // caller's object also names the host package afterwards.
            if (index >= 0 && isSandboxedPackage(((EditorInfo) args[index]).packageName)) {
                ((EditorInfo) args[index]).packageName = context.getPackageName();
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }
}

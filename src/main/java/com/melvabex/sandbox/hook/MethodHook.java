package com.melvabex.sandbox.hook;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The hook of one service method. BaseServiceHook calls beforeInvoke with the original interface;
 * true answers the call with the value given to setResult, false lets the real method run, whose
 * result then passes through afterInvoke. invoke(4 args) and invoke(5 args) are the same two steps
 * under the names some hooks override.
 */
public class MethodHook {
    /**
     * The result is kept per thread, so concurrent calls through one shared hook instance do not
     * see each other's value. It stays set after the call.
     */
    private final ThreadLocal<Object> result = new ThreadLocal<>();

    public MethodHook() {
    }

    protected void setResult(Object value) {
        result.set(value);
    }

    protected Object getResult() {
        return result.get();
    }

    protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
        return invoke(proxy, method, args, context);
    }

    protected Object afterInvoke(Object proxy, Method method, Object[] args, Object result, Context context) {
        return invoke(proxy, method, args, result, context);
    }

    protected boolean invoke(Object who, Method method, Object[] args, Context context) {
        // The default false lets the real method run.
        return false;
    }

    protected Object invoke(Object who, Method method, Object[] args, Object result, Context context) {
        // The default hands the real result back unchanged.
        return result;
    }

    protected static int indexOfArg(Object[] args, Class<?> type, int start) {
        return BaseServiceHook.indexOfArgType(args, type, start);
    }
}

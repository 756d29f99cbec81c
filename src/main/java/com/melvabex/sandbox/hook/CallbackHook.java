package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import java.lang.reflect.Method;

public final class CallbackHook extends BaseServiceHook {

    protected CallbackHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected final boolean isAvailable() {
        return true;
    }

    @Override
    protected final void registerHandlers() {
        handlers.put("registerCallback", new RegisterCallbackHandler());
    }

    /**
     * Answers the registration with 0 instead of calling the real service.
     */
    final class RegisterCallbackHandler extends MethodHook {
        @Override
        protected final boolean invoke(Object who, Method method, Object[] args, Context context) {
            setResult(0);
            return true;
        }
    }
}

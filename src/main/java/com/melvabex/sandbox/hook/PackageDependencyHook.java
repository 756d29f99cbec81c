package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * The activity manager hook of the host's own process: addPackageDependency is swallowed, so
 * loading a sandboxed APK's code does not tie the host to that package.
 */
final class PackageDependencyHook extends BaseServiceHook {

    PackageDependencyHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hooks.put("addPackageDependency", new SwallowHook());
    }

    static final class SwallowHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            setResult(null);
            return true;
        }
    }
}

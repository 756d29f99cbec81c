package com.melvabex.sandbox.hook;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IInterface;

import com.ixtatec.assistant.BadgeListeners;

import java.lang.reflect.Method;

/**
 * Hooks a launcher's badge provider: a badge a sandboxed app sets for itself is set, through the
 * provider's listener, on the host's launcher icon instead.
 */
final class ProviderAuthorityHookHandler extends ProviderHook {
    private final BadgeListeners.BadgeListener listener;

    ProviderAuthorityHookHandler(Context hostContext, IInterface original, BadgeListeners.BadgeListener listener) {
        super(hostContext, original);
        this.listener = listener;
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        MethodHook hook = new BadgeHook();
        for (String name : new String[]{"insert", "update", "delete", "query", "call"}) {
            hooks.put(name, hook);
        }
    }

    final class BadgeHook extends CallingPackageHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName host = launch != null ? launch.getComponent() : null;
            if (args != null && host != null) {
                listener.onBadgeCall(args, host.getPackageName(), host.getClassName());
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }
}

package com.melvabex.sandbox.hook;

import android.content.AttributionSource;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Hooks a sandboxed app's own provider, reached in a sandbox process of the same uid: calls that
 * name the host package as the caller name the sandboxed app instead, so the provider sees the
 * package that really calls it.
 */
final class AuthorityProviderHook extends BaseServiceHook {
    private final String callerPackage;

    AuthorityProviderHook(Context hostContext, IInterface original, String callerPackage) {
        super(hostContext, original);
        this.callerPackage = callerPackage;
    }

    @Override
    protected void registerHooks() {
        MethodHook hook = new CallerHook();
        for (String name : new String[]{"query", "getType", "insert", "bulkInsert", "delete", "update", "openFile",
                "openAssetFile", "openTypedAssetFile", "applyBatch", "call", "canonicalize", "uncanonicalize",
                "refresh", "checkUriPermission"}) {
            hooks.put(name, hook);
        }
    }

    final class CallerHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            String host = context.getPackageName();
            for (int i = 0; callerPackage != null && args != null && i < args.length; i++) {
                if (host.equals(args[i])) {
                    args[i] = callerPackage;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && args[i] instanceof AttributionSource
                        && host.equals(((AttributionSource) args[i]).getPackageName())) {
                    AttributionSource source = (AttributionSource) args[i];
                    args[i] = new AttributionSource.Builder(source.getUid()).setPackageName(callerPackage)
                            .setAttributionTag(source.getAttributionTag()).build();
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }
}

package com.melvabex.sandbox.hook;

import android.content.ComponentName;
import android.content.Context;
import android.os.IInterface;

import com.facebook.share.model.AppInviteContent;

import java.lang.reflect.Method;

/**
 * Hooks the "search" service (ISearchManager): the searchable info of a sandboxed activity is read
 * from the sandbox's package manager, which the system's search manager cannot see.
 */
final class SearchableInfoHook extends BaseServiceHook {

    SearchableInfoHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hooks.put("getSearchableInfo", new GetSearchableInfoHook());
    }

    static final class GetSearchableInfoHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (args != null && args.length > 0 && args[0] instanceof ComponentName
                    && isSandboxedPackage(((ComponentName) args[0]).getPackageName())) {
                setResult(AppInviteContent.Builder.findSearchableInfo((ComponentName) args[0]));
                return true;
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }
}

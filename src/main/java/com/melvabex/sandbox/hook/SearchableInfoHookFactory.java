/*
 * Supplies a SearchableInfoHook for the "search" service. The handler wraps the binder after it is
 * converted to ISearchManager.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.app.ISearchManager;

final class SearchableInfoHookFactory implements ServiceHooks.ServiceHandlerFactory {
    SearchableInfoHookFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new SearchableInfoHook(context, ISearchManager.Stub.asInterface.invoke(iBinder));
    }
}

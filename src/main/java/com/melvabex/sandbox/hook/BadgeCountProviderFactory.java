/*
 * Builds the proxy for one provider authority that ServiceHooks registers. It is an
 * IContentProvider proxy whose calls go to a ProviderAuthorityHookHandler carrying a
 * BadgeCountListener, and getOrCreateProxy caches it per provider instance.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import com.ixtatec.assistant.BadgeListeners;
import com.melvabex.sandbox.r.android.content.IContentProvider;

import java.lang.reflect.Proxy;

final class BadgeCountProviderFactory extends ServiceHooks.ProxyFactory {
    BadgeCountProviderFactory() {
    }

    @Override
    public final IInterface createProxy(Context context, IInterface iInterface) {
        ProviderAuthorityHookHandler providerAuthorityHookHandler = new ProviderAuthorityHookHandler(context, iInterface, new BadgeListeners.BadgeCountListener());
        Object newProxyInstance = Proxy.newProxyInstance(iInterface.getClass().getClassLoader(), new Class[]{IContentProvider.Class}, providerAuthorityHookHandler);
        // The handler is given its own proxy before that proxy is returned to the caching factory.
        providerAuthorityHookHandler.setProxy((IInterface) newProxyInstance);
        return (IInterface) newProxyInstance;
    }
}

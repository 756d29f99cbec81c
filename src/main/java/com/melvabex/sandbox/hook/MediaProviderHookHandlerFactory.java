/*
 * Builds the proxy for the "media" authority: a MediaProviderHookHandler behind an
 * IContentProvider proxy loaded through the provider's class loader. The handler receives the
 * proxy before it is returned and cached by getOrCreateProxy.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import com.melvabex.sandbox.r.android.content.IContentProvider;

import java.lang.reflect.Proxy;

final class MediaProviderHookHandlerFactory extends ServiceHooks.ProxyFactory {
    MediaProviderHookHandlerFactory() {
    }

    @Override
    public final IInterface createProxy(Context context, IInterface iInterface) {
        MediaProviderHookHandler mediaProviderHookHandler = new MediaProviderHookHandler(context, iInterface);
        Object newProxyInstance = Proxy.newProxyInstance(iInterface.getClass().getClassLoader(), new Class[]{IContentProvider.Class}, mediaProviderHookHandler);
        mediaProviderHookHandler.setProxy((IInterface) newProxyInstance);
        return (IInterface) newProxyInstance;
    }
}

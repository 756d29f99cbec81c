/*
 * Builds the proxy for the "settings" authority: a SettingsProviderHookHandler behind an
 * IContentProvider proxy. The handler receives its proxy before return, and getOrCreateProxy keeps
 * one per provider instance.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import com.melvabex.sandbox.r.android.content.IContentProvider;

import java.lang.reflect.Proxy;

final class SettingsProviderHookHandlerFactory extends ServiceHooks.ProxyFactory {
    SettingsProviderHookHandlerFactory() {
    }

    @Override
    public final IInterface createProxy(Context context, IInterface iInterface) {
        SettingsProviderHookHandler settingsProviderHookHandler = new SettingsProviderHookHandler(context, iInterface);
        Object newProxyInstance = Proxy.newProxyInstance(iInterface.getClass().getClassLoader(), new Class[]{IContentProvider.Class}, settingsProviderHookHandler);
        settingsProviderHookHandler.setProxy((IInterface) newProxyInstance);
        return (IInterface) newProxyInstance;
    }
}

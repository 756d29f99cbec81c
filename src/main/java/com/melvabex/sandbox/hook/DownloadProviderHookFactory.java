/*
 * Supplies the proxy for the "downloads" authority. A DownloadProviderHook sits behind a proxy
 * that implements both IContentProvider and IInterface, receives its own proxy before return, and
 * is cached through ProxyFactory.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import com.melvabex.sandbox.r.android.content.IContentProvider;

import java.lang.reflect.Proxy;

final class DownloadProviderHookFactory extends ServiceHooks.ProxyFactory {
    DownloadProviderHookFactory() {
    }

    @Override
    public final IInterface createProxy(Context context, IInterface iInterface) {
        DownloadProviderHook downloadProviderHook = new DownloadProviderHook(context, iInterface);
        IInterface iInterface2 = (IInterface) Proxy.newProxyInstance(iInterface.getClass().getClassLoader(), new Class[]{IContentProvider.Class, IInterface.class}, downloadProviderHook);
        downloadProviderHook.setProxy(iInterface2);
        return iInterface2;
    }
}

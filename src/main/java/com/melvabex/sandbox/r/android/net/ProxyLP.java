package com.melvabex.sandbox.r.android.net;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.net.Proxy}, reached by reflection. */
public class ProxyLP {

    public static Class<?> Class = RefClass.load(ProxyLP.class, "android.net.Proxy");
    /**
     * This targets the same class and method as ProxyJB and ProxyKK, with a separate holder.
     */
    public static RefStaticMethod<Void> setHttpProxySystemProperty;
}

package com.melvabex.sandbox.r.android.net;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.net.Proxy}, reached by reflection. */
public class ProxyKK {

    public static Class<?> Class = RefClass.load(ProxyKK.class, "android.net.Proxy");
    /**
     * This targets the same class and method as ProxyJB and ProxyLP; only the holder differs.
     */
    public static RefStaticMethod<Void> setHttpProxySystemProperty;
}

package com.melvabex.sandbox.r.java.nio.channels.spi;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code java.nio.channels.spi.SelectorProvider}, reached by reflection. */
public class SelectorProvider {

    public static Class<?> Class = RefClass.load(SelectorProvider.class,
            "java.nio.channels.spi.SelectorProvider");
    /**
     * A static field read without an instance, typed Object, so callers cast the provider
     * themselves.
     */
    public static RefStaticObject<Object> provider;
}

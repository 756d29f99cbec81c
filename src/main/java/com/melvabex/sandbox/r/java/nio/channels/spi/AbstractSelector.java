package com.melvabex.sandbox.r.java.nio.channels.spi;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefMethod;

/** Mirror of {@code java.nio.channels.spi.AbstractSelector}, reached by reflection. */
public class AbstractSelector {

    public static Class<?> Class = RefClass.load(AbstractSelector.class,
            "java.nio.channels.spi.AbstractSelector");
    /**
     * An instance method, so each call needs the selector as its receiver; it returns the new key.
     */
    public static RefMethod<java.nio.channels.SelectionKey> register;
}

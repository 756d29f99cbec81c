package com.melvabex.sandbox.r;

import java.lang.reflect.Field;

/** A handle on one member of a framework class; filled by {@link RefClass#load}. */
public abstract class RefBase {

    /** Resolves the member named like the mirror field in the framework class (null if absent). */
    abstract void init(Class<?> real, Field mirrorField);

    /** Rethrows the framework's own exception unchanged. */
    @SuppressWarnings("unchecked")
    static <E extends Throwable> RuntimeException sneaky(Throwable e) throws E {
        throw (E) e;
    }
}

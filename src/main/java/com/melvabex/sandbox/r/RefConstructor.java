package com.melvabex.sandbox.r;

/** Constructor of a framework class; the mirror field is named {@code ctor}. */
public class RefConstructor<T> extends RefInvokable {

    /** A new instance, or null when this Android has no constructor fitting the arguments. */
    @SuppressWarnings("unchecked")
    public T newInstance(Object... args) {
        return (T) call0(null, args);
    }
}

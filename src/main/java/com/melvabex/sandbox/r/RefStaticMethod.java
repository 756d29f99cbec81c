package com.melvabex.sandbox.r;

/** Static method of a framework class. */
public class RefStaticMethod<T> extends RefInvokable {

    /** Calls the method; null when this Android lacks it. */
    @SuppressWarnings("unchecked")
    public T invoke(Object... args) {
        return (T) call0(null, args);
    }

    /** Same as {@link #invoke}. */
    public T call(Object... args) {
        return invoke(args);
    }
}

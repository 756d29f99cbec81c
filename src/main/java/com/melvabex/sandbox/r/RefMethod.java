package com.melvabex.sandbox.r;

/** Instance method of a framework class. */
public class RefMethod<T> extends RefInvokable {

    /** Calls the method on {@code receiver}; null when this Android lacks it. */
    @SuppressWarnings("unchecked")
    public T invoke(Object receiver, Object... args) {
        return (T) call0(receiver, args);
    }

    /** Same as {@link #invoke}. */
    public T call(Object receiver, Object... args) {
        return invoke(receiver, args);
    }
}

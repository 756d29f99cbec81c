package com.melvabex.sandbox.r;

/** Instance field of a framework class. */
public class RefObject<T> extends RefFieldBase {

    /** The field's value in {@code obj}, or null. */
    @SuppressWarnings("unchecked")
    public T get(Object obj) {
        return (T) read(obj);
    }

    public void set(Object obj, Object value) {
        write(obj, value);
    }
}

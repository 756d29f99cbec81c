package com.melvabex.sandbox.r;

/** Static field of a framework class. */
public class RefStaticObject<T> extends RefFieldBase {

    /** The field's value, or null. */
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) read(null);
    }

    public void set(Object value) {
        write(null, value);
    }
}

package com.melvabex.sandbox.r;

/** Instance long field of a framework class. */
public class RefLong extends RefFieldBase {

    /** The field's value in {@code obj}, or 0. */
    public long get(Object obj) {
        Object v = read(obj);
        return v instanceof Long ? (Long) v : 0L;
    }

    public void set(Object obj, long value) {
        write(obj, value);
    }
}

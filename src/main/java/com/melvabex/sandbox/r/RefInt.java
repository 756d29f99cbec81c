package com.melvabex.sandbox.r;

/** Instance int field of a framework class. */
public class RefInt extends RefFieldBase {

    /** The field's value in {@code obj}, or 0. */
    public int get(Object obj) {
        Object v = read(obj);
        return v instanceof Integer ? (Integer) v : 0;
    }

    public void set(Object obj, int value) {
        write(obj, value);
    }
}

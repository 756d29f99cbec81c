package com.melvabex.sandbox.r;

/** Static int field of a framework class. */
public class RefStaticInt extends RefFieldBase {

    /** The field's value, or 0. */
    public int get() {
        Object v = read(null);
        return v instanceof Integer ? (Integer) v : 0;
    }

    public void set(int value) {
        write(null, value);
    }
}

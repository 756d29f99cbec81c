package com.melvabex.sandbox.r;

/** Instance boolean field of a framework class. */
public class RefBoolean extends RefFieldBase {

    /** The field's value in {@code obj}, or false. */
    public boolean get(Object obj) {
        return Boolean.TRUE.equals(read(obj));
    }

    public void set(Object obj, boolean value) {
        write(obj, value);
    }
}

package com.melvabex.sandbox.r;

import java.lang.reflect.Field;

/** Common part of the field handles: reads and writes that do nothing when the field is absent. */
abstract class RefFieldBase extends RefBase {

    private Field field;

    @Override
    void init(Class<?> real, Field mirrorField) {
        field = real == null ? null : RefClass.findField(real, mirrorField.getName());
    }

    /** True when this Android has the field. */
    public boolean exists() {
        return field != null;
    }

    Object read(Object obj) {
        try {
            return field == null ? null : field.get(obj);
        } catch (Exception e) {
            return null;
        }
    }

    void write(Object obj, Object value) {
        try {
            if (field != null) {
                field.set(obj, value);
            }
        } catch (Exception e) {
            // final static field, wrong or null receiver: nothing is set
        }
    }
}

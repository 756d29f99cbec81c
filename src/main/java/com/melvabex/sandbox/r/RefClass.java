package com.melvabex.sandbox.r;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the reflection mirrors. A mirror class declares static handle fields named after the
 * members of a framework class and calls {@link #load} in the initializer of its {@code Class}
 * field. A class this Android lacks loads as null; a member it lacks gives a handle whose calls do
 * nothing and return null, 0 or false.
 */
public final class RefClass {

    private RefClass() {
    }

    /**
     * Loads the first of the named classes that exists and fills every static handle field of the
     * mirror from it.
     *
     * @return the framework class, or null when none of the names exists
     */
    public static Class<?> load(Class<?> mirror, String... names) {
        Class<?> real = null;
        for (String name : names) {
            try {
                real = Class.forName(name, false, mirror.getClassLoader());
                break;
            } catch (Throwable e) {
                // try the next name
            }
        }
        for (Field f : mirror.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && RefBase.class.isAssignableFrom(f.getType())) {
                try {
                    RefBase handle = (RefBase) f.getType().getDeclaredConstructor().newInstance();
                    handle.init(real, f);
                    f.set(null, handle);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(f.toString(), e);
                }
            }
        }
        return real;
    }

    /** Finds a field declared by the class or one of its superclasses, made accessible. */
    static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (Throwable e) {
                // not here, or not accessible
            }
        }
        return null;
    }
}

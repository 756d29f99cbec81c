package com.melvabex.sandbox.r;

import java.lang.reflect.Constructor;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Common part of the method and constructor handles. It holds every overload of the member (or
 * the one named by {@link MethodParams}) and calls the one whose parameters fit the arguments.
 */
abstract class RefInvokable extends RefBase {

    private final List<AccessibleObject> candidates = new ArrayList<>();

    @Override
    void init(Class<?> real, Field mirrorField) {
        MethodParams params = mirrorField.getAnnotation(MethodParams.class);
        List<AccessibleObject> all = new ArrayList<>();
        if (real != null && "ctor".equals(mirrorField.getName())) {
            all.addAll(Arrays.asList(real.getDeclaredConstructors()));
        } else {
            for (Class<?> c = real; c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(mirrorField.getName())) {
                        all.add(m);
                    }
                }
            }
        }
        for (AccessibleObject e : all) {
            if (params == null || Arrays.equals(params.value(), parameterTypes(e))) {
                try {
                    e.setAccessible(true);
                    candidates.add(e);
                } catch (RuntimeException ex) {
                    // not accessible here: left out
                }
            }
        }
    }

    /** True when this Android has the member. */
    public boolean exists() {
        return !candidates.isEmpty();
    }

    /** Calls the first overload that fits the arguments; null when none fits. */
    Object call0(Object receiver, Object[] args) {
        if (args == null) {
            args = new Object[0];
        }
        for (AccessibleObject e : candidates) {
            if (!fits(parameterTypes(e), args)) {
                continue;
            }
            try {
                return e instanceof Constructor
                        ? ((Constructor<?>) e).newInstance(args) : ((Method) e).invoke(receiver, args);
            } catch (InvocationTargetException ex) {
                throw sneaky(ex.getCause());
            } catch (ReflectiveOperationException | IllegalArgumentException | NullPointerException ex) {
                return null;
            }
        }
        return null;
    }

    private static Class<?>[] parameterTypes(AccessibleObject e) {
        return e instanceof Constructor
                ? ((Constructor<?>) e).getParameterTypes() : ((Method) e).getParameterTypes();
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            Object a = args[i];
            if (t == boolean.class) {
                if (!(a instanceof Boolean)) {
                    return false;
                }
            } else if (t.isPrimitive()) {
                if (!(a instanceof Number || a instanceof Character)) {
                    return false;
                }
            } else if (a != null && !t.isInstance(a)) {
                return false;
            }
        }
        return true;
    }
}

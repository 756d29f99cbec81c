/*
 * Reaches the hidden android.os.SystemProperties class through reflection in a static initializer
 * and offers string and long lookups. The initializer looks up several accessors in sequence but
 * keeps only the one-argument get and getLong in fields. If any lookup throws, the lookups after
 * it are skipped, and later calls fall back to null or -1.
 */
package com.ixtatec.assistant;

import java.lang.reflect.Method;

/**
 * 一些系统服务相关的配置信息
 */
public final class SystemPropertiesHelper {
    private static Class<?> systemPropertiesClass;
    private static Method getLongMethod;
    private static Method getMethod;

    static {
        Class[] clsArr;
        try {
            // Order matters here: getMethod is stored before getLongMethod, so a failure between
            // the two leaves get working while getLong always returns -1.
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method declaredMethod = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class});
            declaredMethod.setAccessible(true);
            getMethod = declaredMethod;
            clsArr = new Class[]{String.class, String.class};
            declaredMethod = systemPropertiesClass.getDeclaredMethod("get", clsArr);
            declaredMethod.setAccessible(true);
            clsArr = new Class[]{String.class, Integer.TYPE};
            declaredMethod = systemPropertiesClass.getDeclaredMethod("getInt", clsArr);
            declaredMethod.setAccessible(true);
            clsArr = new Class[]{String.class, Long.TYPE};
            getLongMethod = systemPropertiesClass.getDeclaredMethod("getLong", clsArr);
            getLongMethod.setAccessible(true);
            clsArr = new Class[]{String.class, Boolean.TYPE};
            declaredMethod = systemPropertiesClass.getDeclaredMethod("getBoolean", clsArr);
            declaredMethod.setAccessible(true);
            clsArr = new Class[]{String.class, String.class};
            Method declaredMethod2 = systemPropertiesClass.getDeclaredMethod("set", clsArr);
            declaredMethod2.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the property's value, or null when the reflective call fails.
     */
    public static String get(String key) {
        try {
            // If getMethod was never set, the NullPointerException is caught as well, so the
            // result is null.
            return (String) getMethod.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    public static long getLong(String key) {
        long def = -1;
        try {
            // Passes -1 as the default value, so an unset key and a failed reflective call both
            // give -1 and cannot be told apart.
            def = ((Long) getLongMethod.invoke(null, new Object[]{key, Long.valueOf(-1)})).longValue();
        } catch (Exception e) {
        }
        return def;
    }
}

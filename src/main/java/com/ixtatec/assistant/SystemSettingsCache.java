/*
 * Answers whether a string is one of the String constant values declared in Settings.System. The
 * constants are loaded by reflection on first use and held behind a soft reference, so the set can
 * be reclaimed under memory pressure and is rebuilt on the next call. A lock is taken only when
 * the cached set is missing.
 */
package com.ixtatec.assistant;

import android.provider.Settings;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public class SystemSettingsCache {
    private static SoftReference<Set<String>> cachedNames;

    // Collects the values of all public static final String fields of Settings.System.
    private static void loadSystemSettingNames(Set<String> set) {
        try {
            Field[] declaredFields = Settings.System.class.getDeclaredFields();
            if (declaredFields != null) {
                for (Field field : declaredFields) {
                    // A field must be final, static and public and have type String; because it is
                    // static, it is read with null as the receiver.
                    if ((field.getModifiers() & Modifier.FINAL) != 0 && (field.getModifiers() & Modifier.STATIC) != 0
                            && (field.getModifiers() & Modifier.PUBLIC) != 0 && field.getType() == String.class) {
                        set.add((String) field.get(null));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first read happens without the lock for speed. The second read inside the lock stops two
     * threads that both miss from loading the set twice. The local variable holds a strong
     * reference, so the set cannot be reclaimed between the check and contains.
     */
    public static boolean isSystemSettingName(String name) {
        Set<String> set = null;
        if (cachedNames != null) {
            set = cachedNames.get();
        }
        if (set == null) {
            synchronized (SystemSettingsCache.class) {
                if (cachedNames != null) {
                    set = cachedNames.get();
                }
                if (set == null) {
                    set = new HashSet<>();
                    loadSystemSettingNames(set);
                    cachedNames = new SoftReference<>(set);
                }
            }
        }
        return set.contains(name);
    }
}

package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.content.pm.ApplicationInfo}, reached by reflection. */
public class ApplicationInfoL {

    public static Class<?> Class = RefClass.load(ApplicationInfoL.class,
            "android.content.pm.ApplicationInfo");
    public static RefObject<String> scanSourceDir;
    public static RefObject<String> scanPublicSourceDir;
    /**
     * These are String arrays, unlike the single-path scan members above.
     */
    public static RefObject<String[]> splitSourceDirs;
    public static RefObject<String[]> splitPublicSourceDirs;
}

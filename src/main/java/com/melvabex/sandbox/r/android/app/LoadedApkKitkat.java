package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.app.LoadedApk}, reached by reflection. */
public class LoadedApkKitkat {

    public static Class<?> Class = RefClass.load(LoadedApkKitkat.class, "android.app.LoadedApk");
    /**
     * The field is typed Object because its real class is not named in this code.
     */
    public static RefObject<Object> mDisplayAdjustments;
}

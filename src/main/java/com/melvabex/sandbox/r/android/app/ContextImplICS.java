package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.app.ContextImpl}, reached by reflection. */
public class ContextImplICS {

    public static Class<?> Class = RefClass.load(ContextImplICS.class, "android.app.ContextImpl");
    public static RefObject<java.io.File> mExternalFilesDir;
    public static RefObject<java.io.File> mExternalCacheDir;
}

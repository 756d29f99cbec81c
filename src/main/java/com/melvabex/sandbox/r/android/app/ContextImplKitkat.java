package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.app.ContextImpl}, reached by reflection. */
public class ContextImplKitkat {

    public static Class<?> Class = RefClass.load(ContextImplKitkat.class, "android.app.ContextImpl");
    public static RefObject<Object> mDisplayAdjustments;
    public static RefObject<String> mOpPackageName;
}

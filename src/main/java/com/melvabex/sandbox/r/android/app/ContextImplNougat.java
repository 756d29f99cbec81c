package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.app.ContextImpl}, reached by reflection. */
public class ContextImplNougat {

    public static Class<?> Class = RefClass.load(ContextImplNougat.class, "android.app.ContextImpl");
    public static RefObject<String> mOpPackageName;
}

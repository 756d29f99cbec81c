package com.melvabex.sandbox.r.android.view;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.view.HardwareRenderer}, reached by reflection. */
public class HardwareRenderer {

    public static Class<?> Class = RefClass.load(HardwareRenderer.class, "android.view.HardwareRenderer");
    /**
     * The same method name exists on ThreadedRenderer and the RenderScript classes, and each is
     * looked up separately.
     */
    public static RefStaticMethod<Void> setupDiskCache;
}

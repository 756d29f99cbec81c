package com.melvabex.sandbox.r.android.view;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.view.ThreadedRenderer}, reached by reflection. */
public class ThreadedRenderer {

    public static Class<?> Class = RefClass.load(ThreadedRenderer.class, "android.view.ThreadedRenderer");
    /**
     * This is the same method name as on HardwareRenderer, looked up on this class instead.
     */
    public static RefStaticMethod<Void> setupDiskCache;
}

package com.melvabex.sandbox.r.android.renderscript;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.renderscript.RenderScriptCacheDir}, reached by reflection. */
public class RenderScriptCacheDir {

    public static Class<?> Class = RefClass.load(RenderScriptCacheDir.class,
            "android.renderscript.RenderScriptCacheDir");
    /**
     * This is the same method name as on RenderScript, but it is looked up on this separate class.
     */
    public static RefStaticMethod<Void> setupDiskCache;
}

package com.melvabex.sandbox.r.android.renderscript;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.renderscript.RenderScript}, reached by reflection. */
public class RenderScript {

    public static Class<?> Class = RefClass.load(RenderScript.class, "android.renderscript.RenderScript");
    /**
     * Static and without a result. RenderScriptCacheDir mirrors a method of the same name.
     */
    public static RefStaticMethod<Void> setupDiskCache;
}

package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefConstructor;

/** Mirror of {@code android.content.pm.ParceledListSlice}, reached by reflection. */
public class ParceledListSliceJellyBeanMR2 {

    /**
     * The target is in android.content.pm even though this holder sits in the content package.
     */
    public static Class<?> Class = RefClass.load(ParceledListSliceJellyBeanMR2.class,
            "android.content.pm.ParceledListSlice");
    public static RefConstructor<Object> ctor;
}

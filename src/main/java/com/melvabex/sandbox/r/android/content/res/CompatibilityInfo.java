package com.melvabex.sandbox.r.android.content.res;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefConstructor;

/** Mirror of {@code android.content.res.CompatibilityInfo}, reached by reflection. */
public class CompatibilityInfo {

    public static Class<?> Class = RefClass.load(CompatibilityInfo.class,
            "android.content.res.CompatibilityInfo");
    /**
     * The type is Parcelable, a public supertype, because CompatibilityInfo itself is hidden.
     */
    public static RefConstructor<android.os.Parcelable> ctor;
}

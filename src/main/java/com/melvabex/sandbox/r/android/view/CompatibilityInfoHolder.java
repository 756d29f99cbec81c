package com.melvabex.sandbox.r.android.view;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefMethod;

/** Mirror of {@code android.view.CompatibilityInfoHolder}, reached by reflection. */
public class CompatibilityInfoHolder {

    public static Class<?> Class = RefClass.load(CompatibilityInfoHolder.class,
            "android.view.CompatibilityInfoHolder");
    /**
     * This is an instance method, so calling it needs a holder object. Void means it has no
     * result.
     */
    public static RefMethod<Void> set;
}

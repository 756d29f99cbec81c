package com.melvabex.sandbox.r.android.view;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefMethod;

/** Mirror of {@code android.view.DisplayAdjustments}, reached by reflection. */
public class DisplayAdjustments {

    public static Class<?> Class = RefClass.load(DisplayAdjustments.class, "android.view.DisplayAdjustments");
    /**
     * This is an instance method, so each DisplayAdjustments object keeps its own compatibility
     * info.
     */
    public static RefMethod<Void> setCompatibilityInfo;
}

package com.melvabex.sandbox.r.com.android.internal.policy;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirrors of the nested classes of {@code com.android.internal.policy.PhoneWindow}, reached by reflection. */
public class PhoneWindow {

    /** Mirror of {@code com.android.internal.policy.PhoneWindow.WindowManagerHolder}. */
    public static class WindowManagerHolder {
        /**
         * Two names are given because the class sits in either package depending on the platform,
         * and one holder covers both.
         */
        public static Class<?> Class = RefClass.load(WindowManagerHolder.class,
                "com.android.internal.policy.PhoneWindow$WindowManagerHolder",
                "com.android.internal.policy.impl.PhoneWindow$WindowManagerHolder");
        /**
         * A static window manager cache shared by every PhoneWindow.
         */
        public static RefStaticObject<Object> sWindowManager;
    }
}

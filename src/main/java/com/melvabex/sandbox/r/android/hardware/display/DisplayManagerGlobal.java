package com.melvabex.sandbox.r.android.hardware.display;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.hardware.display.DisplayManagerGlobal}, reached by reflection. */
public class DisplayManagerGlobal {

    public static Class<?> Class = RefClass.load(DisplayManagerGlobal.class,
            "android.hardware.display.DisplayManagerGlobal");
    public static RefStaticMethod<Object> getInstance;
    /**
     * This is an instance field, so read it from the object that getInstance returns.
     */
    public static RefObject<android.os.IInterface> mDm;
}

package com.melvabex.sandbox.r.android.view;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code android.view.Display}, reached by reflection. */
public class Display {

    public static Class<?> Class = RefClass.load(Display.class, "android.view.Display");
    /**
     * A static cache shared by every Display in the process.
     */
    public static RefStaticObject<Object> sWindowManager;
}

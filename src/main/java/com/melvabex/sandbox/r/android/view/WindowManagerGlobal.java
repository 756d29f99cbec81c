package com.melvabex.sandbox.r.android.view;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code android.view.WindowManagerGlobal}, reached by reflection. */
public class WindowManagerGlobal {

    public static Class<?> Class = RefClass.load(WindowManagerGlobal.class,
            "android.view.WindowManagerGlobal");
    /**
     * A process-wide cached window manager proxy that all windows share.
     */
    public static RefStaticObject<Object> sWindowManagerService;
}

package com.melvabex.sandbox.r.android.widget;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code android.widget.Toast}, reached by reflection. */
public class Toast {

    public static Class<?> Class = RefClass.load(Toast.class, "android.widget.Toast");
    /**
     * Static, so one notification service handle serves every Toast in the process.
     */
    public static RefStaticObject<Object> sService;
}

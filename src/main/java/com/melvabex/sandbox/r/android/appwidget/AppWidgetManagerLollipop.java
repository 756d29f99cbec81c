package com.melvabex.sandbox.r.android.appwidget;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.appwidget.AppWidgetManager}, reached by reflection. */
public class AppWidgetManagerLollipop {

    public static Class<?> Class = RefClass.load(AppWidgetManagerLollipop.class,
            "android.appwidget.AppWidgetManager");
    /**
     * This is an instance field, so each AppWidgetManager object holds its own value.
     */
    public static RefObject<Object> mService;
}

package com.melvabex.sandbox.r.android.appwidget;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code android.appwidget.AppWidgetHost}, reached by reflection. */
public class AppWidgetHost {

    public static Class<?> Class = RefClass.load(AppWidgetHost.class, "android.appwidget.AppWidgetHost");
    /**
     * This is a static field, so it is shared by every AppWidgetHost instance in the process.
     */
    public static RefStaticObject<Object> sService;
}

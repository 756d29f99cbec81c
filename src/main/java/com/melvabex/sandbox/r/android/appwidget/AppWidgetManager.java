package com.melvabex.sandbox.r.android.appwidget;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code android.appwidget.AppWidgetManager}, reached by reflection. */
public class AppWidgetManager {

    public static Class<?> Class = RefClass.load(AppWidgetManager.class,
            "android.appwidget.AppWidgetManager");
    /**
     * This field is static, while AppWidgetManagerLollipop mirrors an instance field mService on
     * the same class.
     */
    public static RefStaticObject<Object> sService;
}

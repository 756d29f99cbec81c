package com.melvabex.sandbox.r.com.android.internal.appwidget;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code com.android.internal.appwidget.IAppWidgetService}, reached by reflection. */
public class IAppWidgetService {

    public static Class<?> Class = RefClass.load(IAppWidgetService.class,
            "com.android.internal.appwidget.IAppWidgetService");

    /** Mirror of {@code com.android.internal.appwidget.IAppWidgetService.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class,
                "com.android.internal.appwidget.IAppWidgetService$Stub");
        /**
         * Wraps a binder as the app widget service interface. It returns the local object when the
         * binder lives in this process.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

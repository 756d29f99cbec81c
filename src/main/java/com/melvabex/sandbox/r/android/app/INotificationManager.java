package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.app.INotificationManager}, reached by reflection. */
public class INotificationManager {

    public static Class<?> Class = RefClass.load(INotificationManager.class,
            "android.app.INotificationManager");

    /** Mirror of {@code android.app.INotificationManager.Stub}. */
    public static class Stub {
        public static Class<?> Class = RefClass.load(Stub.class, "android.app.INotificationManager$Stub");
        /**
         * An AIDL Stub.asInterface returns null for a null binder, and otherwise a local object or
         * a proxy.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

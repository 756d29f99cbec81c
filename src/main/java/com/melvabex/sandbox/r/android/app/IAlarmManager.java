package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.app.IAlarmManager}, reached by reflection. */
public class IAlarmManager {

    public static Class<?> Class = RefClass.load(IAlarmManager.class, "android.app.IAlarmManager");

    /** Mirror of {@code android.app.IAlarmManager.Stub}. */
    public static class Stub {
        /**
         * Stub initialises separately from the outer holder, and its name uses the binary '$' form
         * for a nested class.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "android.app.IAlarmManager$Stub");
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

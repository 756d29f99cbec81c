package com.melvabex.sandbox.r.android.location;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.location.ILocationManager}, reached by reflection. */
public class ILocationManager {

    /**
     * The field named Class does not hide the type java.lang.Class, since Java keeps type and
     * variable names apart. Static fields initialise in textual order, so this one runs first.
     */
    public static Class<?> Class = RefClass.load(ILocationManager.class, "android.location.ILocationManager");

    /** Mirror of {@code android.location.ILocationManager.Stub}. */
    public static class Stub {
        public static Class<?> Class = RefClass.load(Stub.class, "android.location.ILocationManager$Stub");
        /**
         * Wraps a binder as a location service proxy. Generated AIDL stubs return null for a null
         * binder.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

package com.melvabex.sandbox.r.android.bluetooth;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.bluetooth.IBluetooth}, reached by reflection. */
public class IBluetooth {

    public static Class<?> Class = RefClass.load(IBluetooth.class, "android.bluetooth.IBluetooth");

    /** Mirror of {@code android.bluetooth.IBluetooth.Stub}. */
    public static class Stub {
        public static Class<?> Class = RefClass.load(Stub.class, "android.bluetooth.IBluetooth$Stub");
        /**
         * asInterface is static on Stub and takes a binder, and a null binder gives null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

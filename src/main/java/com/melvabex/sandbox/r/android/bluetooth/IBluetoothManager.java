package com.melvabex.sandbox.r.android.bluetooth;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.bluetooth.IBluetoothManager}, reached by reflection. */
public class IBluetoothManager {

    public static Class<?> Class = RefClass.load(IBluetoothManager.class,
            "android.bluetooth.IBluetoothManager");

    /** Mirror of {@code android.bluetooth.IBluetoothManager.Stub}. */
    public static class Stub {
        /**
         * Stub is a separate Java class, so its static initialiser runs independently of
         * IBluetoothManager's.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "android.bluetooth.IBluetoothManager$Stub");
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

package com.melvabex.sandbox.r.android.net.wifi;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.net.wifi.IWifiManager}, reached by reflection. */
public class IWifiManager {

    public static Class<?> Class = RefClass.load(IWifiManager.class, "android.net.wifi.IWifiManager");

    /** Mirror of {@code android.net.wifi.IWifiManager.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "android.net.wifi.IWifiManager$Stub");
        /**
         * Builds the wifi service interface from a binder. Generated stubs map a null binder to
         * null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

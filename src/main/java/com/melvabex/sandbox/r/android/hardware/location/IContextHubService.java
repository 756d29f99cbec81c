package com.melvabex.sandbox.r.android.hardware.location;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.hardware.location.IContextHubService}, reached by reflection. */
public class IContextHubService {

    public static Class<?> Class = RefClass.load(IContextHubService.class,
            "android.hardware.location.IContextHubService");

    /** Mirror of {@code android.hardware.location.IContextHubService.Stub}. */
    public static class Stub {
        public static Class<?> Class = RefClass.load(Stub.class,
                "android.hardware.location.IContextHubService$Stub");
        /**
         * For a null binder an AIDL asInterface returns null, and otherwise it returns a local
         * object or a proxy.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

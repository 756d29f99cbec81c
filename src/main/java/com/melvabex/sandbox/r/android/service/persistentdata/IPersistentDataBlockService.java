package com.melvabex.sandbox.r.android.service.persistentdata;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.service.persistentdata.IPersistentDataBlockService}, reached by reflection. */
public class IPersistentDataBlockService {

    public static Class<?> Class = RefClass.load(IPersistentDataBlockService.class,
            "android.service.persistentdata.IPersistentDataBlockService");

    /** Mirror of {@code android.service.persistentdata.IPersistentDataBlockService.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class,
                "android.service.persistentdata.IPersistentDataBlockService$Stub");
        /**
         * Wraps a binder as the persistent data block service interface. A null binder gives null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code android.os.ServiceManager}, reached by reflection. */
public class ServiceManager {

    public static Class<?> Class = RefClass.load(ServiceManager.class, "android.os.ServiceManager");
    /**
     * Returns null at once when no service of that name is registered.
     */
    public static RefStaticMethod<android.os.IBinder> checkService;
    /**
     * Keyed by service name. Entries found here are returned before the service registry is asked.
     */
    public static RefStaticObject<java.util.Map<String, android.os.IBinder>> sCache;
}

package com.melvabex.sandbox.r.android.location;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.location.LocationManager}, reached by reflection. */
public class LocationManager {

    public static Class<?> Class = RefClass.load(LocationManager.class, "android.location.LocationManager");
    /**
     * This is an instance field, so it must be read from a LocationManager object.
     */
    public static RefObject<Object> mService;
}

package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.os.Bundle}, reached by reflection. */
public class BundleICS {

    public static Class<?> Class = RefClass.load(BundleICS.class, "android.os.Bundle");
    /**
     * This is the same field name as in BaseBundle, but it is looked up on Bundle itself.
     */
    public static RefObject<android.os.Parcel> mParcelledData;
}

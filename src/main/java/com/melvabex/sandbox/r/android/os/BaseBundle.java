package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.os.BaseBundle}, reached by reflection. */
public class BaseBundle {

    public static Class<?> Class = RefClass.load(BaseBundle.class, "android.os.BaseBundle");
    /**
     * This is an instance field. A non-null Parcel means the contents have not yet been
     * unparcelled.
     */
    public static RefObject<android.os.Parcel> mParcelledData;
}

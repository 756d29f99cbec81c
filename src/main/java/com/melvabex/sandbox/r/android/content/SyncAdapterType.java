package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefConstructor;

/** Mirror of {@code android.content.SyncAdapterType}, reached by reflection. */
public class SyncAdapterType {

    public static Class<?> Class = RefClass.load(SyncAdapterType.class, "android.content.SyncAdapterType");
    /**
     * The type is written in full because the simple name SyncAdapterType means this holder class.
     */
    public static RefConstructor<android.content.SyncAdapterType> ctor;
}

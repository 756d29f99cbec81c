package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefConstructor;

/** Mirror of {@code android.content.SyncAdapterType}, reached by reflection. */
public class SyncAdapterTypeNMR1 {

    public static Class<?> Class = RefClass.load(SyncAdapterTypeNMR1.class,
            "android.content.SyncAdapterType");
    /**
     * This is a separate holder for the same constructor mirror, with its own static ctor field.
     */
    public static RefConstructor<android.content.SyncAdapterType> ctor;
}

package com.melvabex.sandbox.r.android.rms.resource;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.rms.resource.ReceiverResource}, reached by reflection. */
public class ReceiverResourceLP {

    public static Class<?> Class = RefClass.load(ReceiverResourceLP.class,
            "android.rms.resource.ReceiverResource");
    /**
     * This targets the same class as ReceiverResourceM and ReceiverResourceN, but this holder
     * reads mResourceConfig.
     */
    public static RefObject<Object> mResourceConfig;
}

package com.melvabex.sandbox.r.android.rms.resource;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.rms.resource.ReceiverResource}, reached by reflection. */
public class ReceiverResourceM {

    public static Class<?> Class = RefClass.load(ReceiverResourceM.class,
            "android.rms.resource.ReceiverResource");
    /**
     * This is the same target class and field as ReceiverResourceN, kept in a separate holder.
     */
    public static RefObject<Object> mWhiteList;
}

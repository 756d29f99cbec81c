package com.melvabex.sandbox.r.com.android.internal.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code com.android.internal.os.BinderInternal}, reached by reflection. */
public class BinderInternal {

    public static Class<?> Class = RefClass.load(BinderInternal.class,
            "com.android.internal.os.BinderInternal");
    /**
     * Blocks the calling thread to serve binder calls, so do not call it on a thread that must
     * return.
     */
    public static RefStaticMethod<Void> joinThreadPool;
}

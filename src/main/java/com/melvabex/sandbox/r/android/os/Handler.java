package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.os.Handler}, reached by reflection. */
public class Handler {

    public static Class<?> Class = RefClass.load(Handler.class, "android.os.Handler");
    /**
     * The callback is consulted before handleMessage. When it returns true, handleMessage is
     * skipped.
     */
    public static RefObject<Object> mCallback;
}

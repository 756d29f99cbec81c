package com.melvabex.sandbox.r.android.view;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.view.IGraphicsStats}, reached by reflection. */
public class IGraphicsStats {

    public static Class<?> Class = RefClass.load(IGraphicsStats.class, "android.view.IGraphicsStats");

    /** Mirror of {@code android.view.IGraphicsStats.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "android.view.IGraphicsStats$Stub");
        /**
         * Wraps a binder as the graphics stats interface. A null binder gives null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

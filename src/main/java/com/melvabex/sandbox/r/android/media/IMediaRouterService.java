package com.melvabex.sandbox.r.android.media;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.media.IMediaRouterService}, reached by reflection. */
public class IMediaRouterService {

    public static Class<?> Class = RefClass.load(IMediaRouterService.class,
            "android.media.IMediaRouterService");

    /** Mirror of {@code android.media.IMediaRouterService.Stub}. */
    public static class Stub {
        /**
         * Binary name of the nested Stub, hence the '$' separator.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "android.media.IMediaRouterService$Stub");
        /**
         * Wraps a binder as the media router service interface. A null binder yields null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

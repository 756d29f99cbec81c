package com.melvabex.sandbox.r.android.media;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code android.media.MediaRouter}, reached by reflection. */
public class MediaRouter {

    public static Class<?> Class = RefClass.load(MediaRouter.class, "android.media.MediaRouter");
    /**
     * This is the shared MediaRouter$Static object, and mMediaRouterService is read from this
     * value.
     */
    public static RefStaticObject<Object> sStatic;

    /** Mirror of {@code android.media.MediaRouter.Static}. */
    public static class StaticLollipop {
        public static Class<?> Class = RefClass.load(StaticLollipop.class,
                "android.media.MediaRouter$Static");
        /**
         * This is an instance field of the Static object, so it needs the object held in sStatic.
         */
        public static RefObject<android.os.IInterface> mMediaRouterService;
    }
}

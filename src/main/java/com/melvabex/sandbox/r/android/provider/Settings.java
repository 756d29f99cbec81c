package com.melvabex.sandbox.r.android.provider;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirrors of the nested classes of {@code android.provider.Settings}, reached by reflection. */
public class Settings {

    /** Mirror of {@code android.provider.Settings.System}. */
    public static class System {
        /**
         * System, Secure and Global each keep their own sNameValueCache, so all three holders are
         * needed to reach every cache.
         */
        public static Class<?> Class = RefClass.load(System.class, "android.provider.Settings$System");
        public static RefStaticObject<Object> sNameValueCache;
    }

    /** Mirror of {@code android.provider.Settings.Secure}. */
    public static class Secure {
        public static Class<?> Class = RefClass.load(Secure.class, "android.provider.Settings$Secure");
        public static RefStaticObject<Object> sNameValueCache;
    }

    /** Mirror of {@code android.provider.Settings.Global}. */
    public static class Global {
        public static Class<?> Class = RefClass.load(Global.class, "android.provider.Settings$Global");
        public static RefStaticObject<Object> sNameValueCache;
    }

    /** Mirror of {@code android.provider.Settings.NameValueCache}. */
    public static class NameValueCache {
        /**
         * The nested NameValueCache class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(NameValueCache.class,
                "android.provider.Settings$NameValueCache");
        /**
         * This is an instance field. Read it from a cache object taken from one of the three
         * sNameValueCache fields above.
         */
        public static RefObject<Object> mContentProvider;
    }
}

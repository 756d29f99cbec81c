package com.melvabex.sandbox.r.com.android.internal;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticInt;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirrors of the nested classes of {@code com.android.internal.R}, reached by reflection. */
public class R_ALT {

    /** Mirror of {@code com.android.internal.R.styleable}. */
    public static class styleable {
        /**
         * The styleable class is nested in R, hence the '$'.
         */
        public static Class<?> Class = RefClass.load(styleable.class, "com.android.internal.R$styleable");
        /**
         * An attribute array. The Window_ ints below are indexes into it, not resource ids.
         */
        public static RefStaticObject<int[]> Window;
        /**
         * This is an index into Window. A value of 3 reads the fourth entry of a TypedArray
         * obtained with that array.
         */
        public static RefStaticInt Window_windowFullscreen;
        public static RefStaticInt Window_windowShowWallpaper;
        /**
         * The SyncAdapter_ ints below index into this array, in the same way the Window_ ints
         * index into Window.
         */
        public static RefStaticObject<int[]> SyncAdapter;
        public static RefStaticInt SyncAdapter_contentAuthority;
        public static RefStaticInt SyncAdapter_accountType;
        public static RefStaticInt SyncAdapter_userVisible;
        public static RefStaticInt SyncAdapter_supportsUploading;
        public static RefStaticInt SyncAdapter_isAlwaysSyncable;
        public static RefStaticInt SyncAdapter_allowParallelSyncs;
        public static RefStaticInt SyncAdapter_settingsActivity;
    }
}

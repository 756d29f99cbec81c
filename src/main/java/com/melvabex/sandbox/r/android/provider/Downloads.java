package com.melvabex.sandbox.r.android.provider;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticInt;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirrors of the nested classes of {@code android.provider.Downloads}, reached by reflection. */
public class Downloads {

    /** Mirror of {@code android.provider.Downloads.Impl}. */
    public static class Impl {
        /**
         * Impl is nested, hence the '$' in its name. The outer Downloads class has no Class field
         * of its own.
         */
        public static Class<?> Class = RefClass.load(Impl.class, "android.provider.Downloads$Impl");
        /**
         * The provider URI that the column names below apply to.
         */
        public static RefStaticObject<android.net.Uri> CONTENT_URI;
        /**
         * Column names are String constants and use RefStaticObject, while the two DESTINATION
         * values are ints.
         */
        public static RefStaticObject<String> COLUMN_URI;
        public static RefStaticObject<String> COLUMN_IS_PUBLIC_API;
        public static RefStaticObject<String> COLUMN_NOTIFICATION_PACKAGE;
        public static RefStaticObject<String> COLUMN_FILE_NAME_HINT;
        public static RefStaticObject<String> COLUMN_DESTINATION;
        public static RefStaticObject<String> COLUMN_MEDIA_SCANNED;
        public static RefStaticObject<String> COLUMN_TITLE;
        public static RefStaticObject<String> COLUMN_DESCRIPTION;
        public static RefStaticObject<String> COLUMN_MIME_TYPE;
        public static RefStaticObject<String> COLUMN_VISIBILITY;
        public static RefStaticObject<String> COLUMN_ALLOWED_NETWORK_TYPES;
        public static RefStaticObject<String> COLUMN_ALLOW_ROAMING;
        public static RefStaticObject<String> COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI;
        /**
         * These are values stored under COLUMN_DESTINATION, not column names.
         */
        public static RefStaticInt DESTINATION_FILE_URI;
        public static RefStaticInt DESTINATION_CACHE_PARTITION_PURGEABLE;

        /** Mirror of {@code android.provider.Downloads.Impl.RequestHeaders}. */
        public static class RequestHeaders {
            /**
             * Two levels of nesting give two '$' separators.
             */
            public static Class<?> Class = RefClass.load(RequestHeaders.class,
                    "android.provider.Downloads$Impl$RequestHeaders");
            /**
             * Insert keys starting with this prefix carry request headers for a download.
             */
            public static RefStaticObject<String> INSERT_KEY_PREFIX;
        }
    }
}

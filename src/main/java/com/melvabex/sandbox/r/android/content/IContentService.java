package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.content.IContentService}, reached by reflection. */
public class IContentService {

    public static Class<?> Class = RefClass.load(IContentService.class, "android.content.IContentService");

    /** Mirror of {@code android.content.IContentService.Stub}. */
    public static class Stub {
        public static Class<?> Class = RefClass.load(Stub.class, "android.content.IContentService$Stub");
        /**
         * The type is IInterface so the mirror compiles without naming the IContentService type.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

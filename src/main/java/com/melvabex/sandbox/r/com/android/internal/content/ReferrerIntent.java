package com.melvabex.sandbox.r.com.android.internal.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefConstructor;

/** Mirror of {@code com.android.internal.content.ReferrerIntent}, reached by reflection. */
public class ReferrerIntent {

    public static Class<?> Class = RefClass.load(ReferrerIntent.class,
            "com.android.internal.content.ReferrerIntent");
    /**
     * Typed as Intent because ReferrerIntent extends Intent, so the new object fits wherever an
     * Intent is expected.
     */
    public static RefConstructor<android.content.Intent> ctor;
}

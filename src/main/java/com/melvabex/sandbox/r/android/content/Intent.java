package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.MethodParams;
import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefMethod;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.content.Intent}, reached by reflection. */
public class Intent {

    public static Class<?> Class = RefClass.load(Intent.class, "android.content.Intent");
    public static RefMethod<android.os.IBinder> getIBinderExtra;
    public static RefObject<android.os.Bundle> mExtras;
    /**
     * Intent declares many putExtra overloads, and these types pick the one taking (String,
     * IBinder).
     */
    @MethodParams({String.class, android.os.IBinder.class})
    public static RefMethod<Object> putExtra;
}

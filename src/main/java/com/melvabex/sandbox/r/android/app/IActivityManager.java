package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefMethod;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.app.IActivityManager}, reached by reflection. */
public class IActivityManager {

    public static Class<?> Class = RefClass.load(IActivityManager.class, "android.app.IActivityManager");
    public static RefMethod<Integer> getTaskForActivity;
    public static RefMethod<Void> setRequestedOrientation;

    /** Mirror of {@code android.app.IActivityManager.ContentProviderHolder}. */
    public static class ContentProviderHolder {
        public static Class<?> Class = RefClass.load(ContentProviderHolder.class,
                "android.app.IActivityManager$ContentProviderHolder",
                "android.app.ContentProviderHolder");
        public static RefObject<android.content.pm.ProviderInfo> info;
        public static RefObject<android.os.IInterface> provider;
    }
}

package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.app.LoadedApk}, reached by reflection. */
public class HWLoadedApk {

    public static Class<?> Class = RefClass.load(HWLoadedApk.class, "android.app.LoadedApk");
    public static RefObject<Object> mReceiverResource;

    static {
        // Only Huawei's LoadedApk has the receiver resource.
        if (!mReceiverResource.exists()) {
            Class = null;
        }
    }
}

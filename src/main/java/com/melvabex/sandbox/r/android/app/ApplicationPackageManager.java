package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.app.ApplicationPackageManager}, reached by reflection. */
public class ApplicationPackageManager {

    public static Class<?> Class = RefClass.load(ApplicationPackageManager.class,
            "android.app.ApplicationPackageManager");
    public static RefObject<android.os.IInterface> mPM;
}

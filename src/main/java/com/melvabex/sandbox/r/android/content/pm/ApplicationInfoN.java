package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.content.pm.ApplicationInfo}, reached by reflection. */
public class ApplicationInfoN {

    public static Class<?> Class = RefClass.load(ApplicationInfoN.class,
            "android.content.pm.ApplicationInfo");
    /**
     * Both members are Strings read from an ApplicationInfo instance, separate from the ones in
     * ApplicationInfoL.
     */
    public static RefObject<String> deviceProtectedDataDir;
    public static RefObject<String> credentialProtectedDataDir;
}

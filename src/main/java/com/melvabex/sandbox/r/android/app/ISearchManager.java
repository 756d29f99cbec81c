package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.app.ISearchManager}, reached by reflection. */
public class ISearchManager {

    /**
     * A field can be named Class because Java keeps type names apart from field names, so Class<?>
     * still means java.lang.Class.
     */
    public static Class<?> Class = RefClass.load(ISearchManager.class, "android.app.ISearchManager");

    /** Mirror of {@code android.app.ISearchManager.Stub}. */
    public static class Stub {
        public static Class<?> Class = RefClass.load(Stub.class, "android.app.ISearchManager$Stub");
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

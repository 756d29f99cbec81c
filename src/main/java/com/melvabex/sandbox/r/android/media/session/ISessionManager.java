package com.melvabex.sandbox.r.android.media.session;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.media.session.ISessionManager}, reached by reflection. */
public class ISessionManager {

    public static Class<?> Class = RefClass.load(ISessionManager.class,
            "android.media.session.ISessionManager");

    /** Mirror of {@code android.media.session.ISessionManager.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class,
                "android.media.session.ISessionManager$Stub");
        /**
         * Converts an IBinder to the session manager interface. It returns the local object when
         * the binder lives in this process.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

package com.melvabex.sandbox.r.android.app.backup;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.app.backup.IBackupManager}, reached by reflection. */
public class IBackupManager {

    public static Class<?> Class = RefClass.load(IBackupManager.class, "android.app.backup.IBackupManager");

    /** Mirror of {@code android.app.backup.IBackupManager.Stub}. */
    public static class Stub {
        public static Class<?> Class = RefClass.load(Stub.class, "android.app.backup.IBackupManager$Stub");
        /**
         * The type is IInterface, the common supertype of AIDL interfaces, so no hidden type has
         * to be named.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

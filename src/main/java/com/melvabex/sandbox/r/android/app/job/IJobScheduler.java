package com.melvabex.sandbox.r.android.app.job;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.app.job.IJobScheduler}, reached by reflection. */
public class IJobScheduler {

    public static Class<?> Class = RefClass.load(IJobScheduler.class, "android.app.job.IJobScheduler");

    /** Mirror of {@code android.app.job.IJobScheduler.Stub}. */
    public static class Stub {
        /**
         * The '$' separates the nested Stub in the binary name, and a dotted name would not
         * resolve.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "android.app.job.IJobScheduler$Stub");
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}

package com.melvabex.sandbox.r.android.app.job;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefInt;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.app.job.JobParameters}, reached by reflection. */
public class JobParameters {

    public static Class<?> Class = RefClass.load(JobParameters.class, "android.app.job.JobParameters");
    public static RefInt jobId;
    /**
     * This is a PersistableBundle, not a Bundle, and the two are not assignable to each other.
     */
    public static RefObject<android.os.PersistableBundle> extras;
}

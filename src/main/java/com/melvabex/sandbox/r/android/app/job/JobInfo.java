package com.melvabex.sandbox.r.android.app.job;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefInt;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.app.job.JobInfo}, reached by reflection. */
public class JobInfo {

    public static Class<?> Class = RefClass.load(JobInfo.class, "android.app.job.JobInfo");
    /**
     * This has the same member name as JobParameters.jobId but is read from a JobInfo object.
     */
    public static RefInt jobId;
    public static RefObject<android.content.ComponentName> service;
}

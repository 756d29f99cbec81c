package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.app.JobSchedulerImpl}, reached by reflection. */
public class JobSchedulerImpl {

    public static Class<?> Class = RefClass.load(JobSchedulerImpl.class, "android.app.JobSchedulerImpl");
    /**
     * This is an instance field, so reading it needs a JobSchedulerImpl object as the receiver.
     */
    public static RefObject<Object> mBinder;
}

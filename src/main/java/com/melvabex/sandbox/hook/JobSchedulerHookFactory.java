/*
 * Creates a JobSchedulerHook for "jobscheduler", used from Lollipop. Its proxy is written into the
 * JobScheduler instance whenever that field still holds something else.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.app.job.IJobScheduler;

final class JobSchedulerHookFactory implements ServiceHooks.ServiceHandlerFactory {
    JobSchedulerHookFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new JobSchedulerHook(context, IJobScheduler.Stub.asInterface.invoke(iBinder));
    }
}

package com.melvabex.sandbox.s.proxy;

import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Pair;
import android.util.SparseArray;

import com.melvabex.sandbox.core.client.IServiceBinder;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.melvabex.sandbox.s.service.AltJobManager;

/**
 * The one JobService every sandbox job is scheduled on (main process). When the system runs a
 * job, the sandboxed app's own JobService is bound in the sandbox and handed the job; its
 * jobFinished answers the system for this proxy.
 */
public class JobProxy extends JobService {
    private final SparseArray<Connection> connections = new SparseArray<>();

    /** A binding to the app's JobService for one running job. */
    private final class Connection implements ServiceConnection {
        private final JobParameters params;
        private final JobParameters appParams;
        private IJobService jobService;

        Connection(JobParameters params, JobParameters appParams) {
            this.params = params;
            this.appParams = appParams;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IServiceBinder wrapper = IServiceBinder.ClientBinderStub.asInterface(binder);
            try {
                jobService = IJobService.Stub.asInterface(wrapper != null ? wrapper.getBinder() : binder);
                jobService.startJob(appParams);
            } catch (RemoteException e) {
                finish(params, false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            finish(params, false);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        AltActivityManagerService service = AltActivityManagerService.getInstance(this);
        Pair<AltJobManager.JobId, AltJobManager.JobConfig> job = service.findPendingJob(params.getJobId());
        if (job == null) {
            return false;
        }
        ComponentName component = new ComponentName(job.first.packageName, job.second.className);
        ServiceInfo info = service.getPackageManager().getServiceInfo(job.first.vuid, null, component, 0);
        if (info == null) {
            return false;
        }
        // the app's JobService gets a copy of the system's parameters with its own job id and extras
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        JobParameters appParams = JobParameters.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        com.melvabex.sandbox.r.android.app.job.JobParameters.jobId.set(appParams, job.first.jobId);
        com.melvabex.sandbox.r.android.app.job.JobParameters.extras.set(appParams, job.second.extras);
        Connection connection = new Connection(params, appParams);
        synchronized (connections) {
            connections.put(params.getJobId(), connection);
        }
        if (!service.bindService(job.first.vuid, info, new Intent().setComponent(component), connection, BIND_AUTO_CREATE)) {
            synchronized (connections) {
                connections.remove(params.getJobId());
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Connection connection;
        synchronized (connections) {
            connection = connections.get(params.getJobId());
            connections.remove(params.getJobId());
        }
        if (connection != null) {
            try {
                if (connection.jobService != null) {
                    connection.jobService.stopJob(connection.appParams);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(connection);
        }
        return false;
    }

    private void finish(JobParameters params, boolean reschedule) {
        Connection connection;
        synchronized (connections) {
            connection = connections.get(params.getJobId());
            connections.remove(params.getJobId());
        }
        if (connection != null) {
            unbindService(connection);
            jobFinished(params, reschedule);
        }
    }
}

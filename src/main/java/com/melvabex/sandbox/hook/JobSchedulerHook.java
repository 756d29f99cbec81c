package com.melvabex.sandbox.hook;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.ixtatec.assistant.BuildFlags;
import com.ixtatec.assistant.SandboxManager;
import com.melvabex.sandbox.core.client.ClientProcess;

import java.lang.reflect.Method;

@TargetApi(21)
public final class JobSchedulerHook extends BaseServiceHook {

	protected JobSchedulerHook(Context hostContext, IInterface original) {
		super(hostContext, original);
	}

	@Override
	protected final boolean isAvailable() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	@Override
	protected final void registerHandlers() {
		handlers.put("schedule", new ScheduleJobHandler());
		handlers.put("cancel", new CancelJobHandler());
		handlers.put("cancelAll", new CancelAllHandler());
		handlers.put("getAllPendingJobs", new PendingJobsHandler());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			handlers.put("scheduleAsPackage", new ScheduleAsPackageHandler());
		}
	}

	final class ScheduleAsPackageHandler extends MethodHook {
		@Override
		protected final boolean invoke(Object who, Method method, Object[] args, Context context) {
			if (args != null) {
				int packagePos = indexOfArg(args, String.class, 0);
				if (packagePos >= 0) {
					args[packagePos] = ClientProcess.getHostedPackage();
				}
			}
			return super.invoke(who, method, args, context);
		}
	}

	static final class ScheduleJobHandler extends MethodHook {
		@Override
		protected final boolean invoke(Object who, Method method, Object[] args, Context context) {
			JobInfo info;
			if (args != null && args.length > 0 && args[0] instanceof JobInfo) {
				info = (JobInfo) args[0];
			} else {
				return super.invoke(who, method, args, context);
			}

			// 代理service
			int newId = SandboxManager.getInstance().scheduleJob(info);
			com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(info, newId);
			com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(info, new ComponentName(
					ClientProcess.getHostedPackage(),
					BuildFlags.jobProxy));
			return false;
		}
	}

	static final class CancelJobHandler extends MethodHook {
		@Override
		protected final boolean invoke(Object who, Method method, Object[] args, Context context) {
			if (args != null && args.length > 0 && args[0] instanceof Integer) {
				int jobId = (Integer) args[0];
				args[0] = SandboxManager.getInstance().cancelJob(jobId);
			}
			return super.invoke(who, method, args, context);
		}
	}

	static final class CancelAllHandler extends MethodHook {
		@Override
		protected final boolean invoke(Object who, Method method, Object[] args, Context context) {
			SandboxManager.getInstance().cancelAllJobs();
			// The sandbox cancelled this app's jobs; the real cancelAll would cancel every job of the host uid.
			setResult(null);
			return true;
		}
	}

	static final class PendingJobsHandler extends MethodHook {

		@Override
		protected final boolean invoke(Object who, Method method, Object[] args, Context context) {
			setResult(SandboxManager.getInstance().getPendingJobs());
			return true;
		}
	}
}

package com.ixtatec.assistant;

import android.app.ActivityThread;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.RemoteException;

import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.melvabex.sandbox.s.service.AltPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The package manager as seen from the host or, built with a sandbox user id, from inside that
 * user of the sandbox: there the sandbox's packages answer first and the host's packages after
 * them. The sandbox's view is available in the main process, where the activity manager runs.
 */
public class HostPackageManager extends ApplicationPackageManager {

    private final Context context;
    private final int userId;

    public HostPackageManager(Context context) {
        // -1 is the host view: sandbox() returns null and every call goes to the host.
        this(context, -1);
    }

    public HostPackageManager(Context context, int userId) {
        // The context type of this constructor is hidden; the process's system context is the one
        // ContextImpl reachable without naming it.
        super(ActivityThread.currentActivityThread().getSystemContext(), ActivityThread.getPackageManager());
        this.context = context;
        this.userId = userId;
    }

    private AltPackageManager sandbox() {
        // Looked up on each call rather than cached.
        return userId >= 0 ? AltActivityManagerService.getInstance(context).getPackageManager() : null;
    }

    /** The applications installed on the host. */
    public List<ApplicationInfo> getHostApplications() {
        return super.getInstalledApplications(0);
    }

    /**
     * The applications installed in the sandbox for that user (all users for a negative id, as in
     * the main process), through the package service there or this process's client of it.
     */
    public static List<ApplicationInfo> getUserApplications(int vuid, int flags) {
        // A non-negative vuid goes through this process's client, which answers only for its own
        // user.
        if (vuid >= 0) {
            return SandboxPackageManager.getInstance().getInstalledApplications(flags);
        }
        AltPackageManager service = AltActivityManagerService.getInstance(ClientProcess.getContext()).getPackageManager();
        try {
            // A negative vuid asks the service, which answers for all users.
            return service.getInstalledApplications(vuid, null, flags);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed call gives an empty list, not an error.
            return new ArrayList<>();
        }
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        AltPackageManager sandbox = sandbox();
        try {
            PackageInfo info = sandbox != null ? sandbox.getPackageInfo(userId, null, packageName, flags) : null;
            // The sandbox's answer wins; a null answer falls back to the host.
            return info != null ? info : super.getPackageInfo(packageName, flags);
        } catch (RemoteException e) {
            // A failed sandbox call is reported as not found, without trying the host.
            throw new NameNotFoundException(packageName);
        }
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
        AltPackageManager sandbox = sandbox();
        try {
            ApplicationInfo info = sandbox != null ? sandbox.getApplicationInfo(userId, null, packageName, flags) : null;
            return info != null ? info : super.getApplicationInfo(packageName, flags);
        } catch (RemoteException e) {
            throw new NameNotFoundException(packageName);
        }
    }

    @Override
    public Resources getResourcesForApplication(String packageName) throws NameNotFoundException {
        // For a sandbox user, resources are built from the ApplicationInfo above, so a sandboxed
        // package resolves to its own files.
        return userId >= 0 ? getResourcesForApplication(getApplicationInfo(packageName, 0))
                : super.getResourcesForApplication(packageName);
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        List<ResolveInfo> result = new ArrayList<>();
        AltPackageManager sandbox = sandbox();
        if (sandbox != null) {
            try {
                // The MIME type is resolved with this manager's context, not the system context.
                List<ResolveInfo> inSandbox = sandbox.queryIntentActivities(userId, null, intent, intent.resolveTypeIfNeeded(context.getContentResolver()), flags);
                if (inSandbox != null) {
                    result.addAll(inSandbox);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Host results follow the sandbox's, so an activity present in both appears twice.
        result.addAll(super.queryIntentActivities(intent, flags));
        return result;
    }
}

package com.melvabex.sandbox.s.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.RemoteException;

import com.melvabex.sandbox.core.client.ClientCallback;

import java.util.List;

/**
 * The sandbox activity manager's binder interface, served by AltActivityManagerService in the
 * core process and called by the stub processes through SandboxManager.
 */
public interface PluginService extends IInterface {
    /**
     * Codes come from BinderBridge's sorted signatures, and declaration order does not matter.
     * Adding, removing or retyping any method here can renumber others, so core and stub processes
     * must load identical copies.
     */
    int killAllProcesses(int vuid) throws RemoteException;
    /**
     * IBinder parameters are not interfaces, so they arrive as plain binders, not wrapped.
     */
    int finishActivity(int vuid, IBinder iBinder, int pid, boolean finishTask) throws RemoteException;
    int cancelJob(int vuid, String pkg, int jobId) throws RemoteException;
    int checkPermission(int vuid, String permName, int pid, int uid) throws RemoteException;
    int scheduleJob(int vuid, String initPackage, int jobId, String processName, PersistableBundle bundle) throws RemoteException;
    int queryServiceState(int vuid, String initPackage, String processName, String str) throws RemoteException;
    int startProcess(int vuid, String initPackage, String targetPkg, boolean create, String intent) throws RemoteException;
    int getPackageFlags(String str) throws RemoteException;
    /**
     * The PendingIntent parcels with its sender binder, so the core receives a live reference to
     * the same sender.
     */
    PendingIntent wrapPendingIntent(int vuid, String str, int requestCode, String str2, PendingIntent pendingIntent) throws RemoteException;
    Intent prepareStartActivity(int vuid, ClientCallback clientCallback, IBinder iBinder, Intent intent, ActivityInfo activityInfo, Bundle bundle, int i) throws RemoteException;
    IBinder acquireProvider(int vuid, ProviderInfo initPkg) throws RemoteException;
    AltNotificationRecord getNotificationRecord(int vuid, String pkg, int id, String tag) throws RemoteException;
    AltNotificationRecord enqueueNotification(int vuid, String pkg, int id, String tag, Notification notification, ComponentName componentName, IBinder iBinder) throws RemoteException;
    /**
     * AltParceledListSlice is only a result here, never a parameter, so no method of this
     * interface copies an out value back.
     */
    AltParceledListSlice getTasks(int userId, int flags) throws RemoteException;
    AltParceledListSlice getRecentTasks(int userId, int flags, int flags1) throws RemoteException;
    AltParceledListSlice getTaskForToken(int userId, IBinder iBinder) throws RemoteException;
    String getSetting(int vuid, int type, String key) throws RemoteException;
    void reportEvent(int vuid, int type, String str, String str2) throws RemoteException;
    void enqueueDownload(int vuid, long id, String str, String str2) throws RemoteException;
    void removeComponentNotifications(int vuid, ComponentName componentName, boolean z) throws RemoteException;
    /**
     * clientCallback crosses as its binder and is rebuilt through ClientCallback's nested static
     * asInterface when it has one.
     */
    void onComponentStarted(int vuid, ClientCallback clientCallback, ComponentName componentName) throws RemoteException;
    void unregisterReceiverFilter(int vuid, ClientCallback clientCallback, IBinder iBinder) throws RemoteException;
    void connectService(int vuid, ClientCallback clientCallback, IBinder iBinder, int targetVpid, ComponentName componentName) throws RemoteException;
    void onActivityCreated(int vuid, ClientCallback clientCallback, IBinder iBinder, ComponentName componentName, int intentFlag, int i, String str, String str2, int i3, Intent intent, int pid, int flag) throws RemoteException;
    void registerReceiverFilter(int vuid, ClientCallback clientCallback, IBinder iBinder, IntentFilter intentFilter) throws RemoteException;
    void finishReceiver(int vuid, ClientCallback clientCallback, PendingResultInfo resultInfo) throws RemoteException;
    void reportActivityEvent(int vuid, String str, String str2, int type) throws RemoteException;
    void setServiceForeground(ComponentName componentName, int id) throws RemoteException;
    void broadcastIntent(Intent intent, String receiverPermission, boolean ordered, boolean sticky) throws RemoteException;
    void onActivityShown(IBinder iBinder) throws RemoteException;
    void notifyPackageEvent(IBinder iBinder, String str) throws RemoteException;
    void addPendingIntent(IBinder iBinder, String str, int type) throws RemoteException;
    /**
     * A long[] reads back as long[]; convert only retypes Object[] arrays.
     */
    void removeDownloads(long[] ja) throws RemoteException;
    boolean hasReceiverFor(int vuid, Intent intent) throws RemoteException;
    boolean stopService(int initialVuid, String preferActivity, ComponentName componentName, int preferIndex) throws RemoteException;
    /**
     * Both arrays arrive as Parcelable[] and are copied into Intent[] and ActivityInfo[]; a null
     * array stays null.
     */
    Intent[] prepareStartActivities(int i, ClientCallback clientCallback, IBinder iBinder, Intent[] intentArr, ActivityInfo[] activityInfoArr, Bundle bundle) throws RemoteException;
    AltParceledListSlice getRunningAppProcesses(int userId) throws RemoteException;
    AltParceledListSlice getRunningServices(int userId, int maxNum) throws RemoteException;
    void onComponentStopped(int vuid, ClientCallback clientCallback, ComponentName componentName) throws RemoteException;
    void disconnectService(int vuid, ClientCallback clientCallback, IBinder iBinder) throws RemoteException;
    void updateProvider(int vuid, String str, String str2, int type) throws RemoteException;
    void putSetting(int vuid, int type, String key, String value) throws RemoteException;
    void onActivityHidden(IBinder iBinder) throws RemoteException;
    int forceStopPackage(int userId, String pkg) throws RemoteException;
    String getPackageForIntentSender(IBinder iBinder) throws RemoteException;
    String[] getPackagesForPid(int pid) throws RemoteException;
    int getIntentSenderType(IBinder iBinder) throws RemoteException;
    void startNotificationRemover(int vuid) throws RemoteException;
    void cancelAllNotifications(int vuid, String pkg) throws RemoteException;
    PendingIntent getNotificationRemoverIntent(int vuid) throws RemoteException;
    void cancelAllJobs(int vuid, String pkg) throws RemoteException;
    void removePendingIntent(IBinder iBinder) throws RemoteException;
    /**
     * The list returns as whatever readValue builds, an ArrayList, not the server's list object.
     */
    List<JobInfo> getAllPendingJobs(int vuid, String pkg) throws RemoteException;
    ComponentName getTopActivity(int i) throws RemoteException;
    /**
     * With no parameters, the proxy receives a null args array, which BinderBridge never indexes.
     */
    int getHookState() throws RemoteException;
    void removeServiceForeground(int i) throws RemoteException;

    /** Binder base of the server; asInterface gives the local object or a marshalling proxy. */
    abstract class AltActivityManagerStub extends Binder implements PluginService {
        public AltActivityManagerStub() {
            // Registers the local object under PluginService's name, so asInterface in this
            // process skips the proxy.
            BinderBridge.attach(this, PluginService.class);
        }

        public static PluginService asInterface(IBinder binder) {
            return BinderBridge.asInterface(binder, PluginService.class);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Unknown codes fall through to Binder. A wrong interface token makes enforceInterface
            // throw before the target runs.
            return BinderBridge.onTransact(this, PluginService.class, code, data, reply) || super.onTransact(code, data, reply, flags);
        }
    }
}

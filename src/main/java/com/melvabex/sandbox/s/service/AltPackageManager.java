package com.melvabex.sandbox.s.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageDeleteObserver2;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melvabex.sandbox.core.client.ClientCallback;
import com.melvabex.sandbox.s.packageinstaller.PackageInstallInfo;

import java.util.List;

/**
 * The sandbox package manager's binder interface, served by SandboxPackageService and called by
 * the stub processes through SandboxPackageManager.
 */
public interface AltPackageManager extends IInterface {
    /**
     * Transaction codes come from BinderBridge's sort of these signatures, not from this order.
     * Adding, removing or retyping any method can renumber others, so the core and stub processes
     * must load identical copies of this interface. The out slice works as an out parameter: the
     * server's value is copied back into the caller's object after the call.
     */
    int getPackageList(int vuid, int version, AltParceledListSlice out) throws RemoteException;

    int checkPermission(int vuid, String permName, String pkgName) throws RemoteException;

    IntentFilter resolveIntentFilter(int vuid, IntentFilter filter) throws RemoteException;

    /**
     * caller crosses as its binder. The server rebuilds it through ClientCallback's nested static
     * asInterface if it has one, and a null caller stays null.
     */
    ActivityInfo getActivityInfo(int vuid, ClientCallback caller, ComponentName name, int flags) throws RemoteException;

    PackageInfo getPackageInfo(int vuid, ClientCallback caller, String packageName, int flags) throws RemoteException;

    List<PackageInfo> getInstalledPackages(int vuid, ClientCallback caller, int flags) throws RemoteException;

    List<ResolveInfo> queryIntentActivities(int vuid, ClientCallback caller, Intent intent, String type, int flags) throws RemoteException;

    /**
     * A String[] reads back as String[], so BinderBridge.convert passes it through without
     * copying.
     */
    List<PackageInfo> getPackageInfos(int vuid, ClientCallback caller, String[] packageNames, int flags) throws RemoteException;

    void setComponentEnabledSetting(int vuid, ComponentName name, int state, int flags) throws RemoteException;

    void installPackage(PackageInstallInfo info) throws RemoteException;

    /**
     * Either observer may be null. Non-null ones travel as binders, so their callbacks run back in
     * the caller's process.
     */
    void deletePackage(int vuid, String packageName, IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) throws RemoteException;

    void getPackageSizeInfo(int vuid, String packageName, IPackageStatsObserver observer) throws RemoteException;

    int getPackageStatus(int vuid, String packageName) throws RemoteException;

    ActivityInfo getReceiverInfo(int vuid, ClientCallback caller, ComponentName name, int flags) throws RemoteException;

    ApplicationInfo getApplicationInfo(int vuid, ClientCallback caller, String packageName, int flags) throws RemoteException;

    List<ApplicationInfo> getInstalledApplications(int vuid, ClientCallback caller, int flags) throws RemoteException;

    List<ResolveInfo> queryBroadcastReceivers(int vuid, ClientCallback caller, Intent intent, String type, int flags) throws RemoteException;

    boolean isSameSignature(String pkgName1, String pkgName2) throws RemoteException;

    ProviderInfo resolveContentProvider(int vuid, ClientCallback caller, String authority, int flags) throws RemoteException;

    ServiceInfo getServiceInfo(int vuid, ClientCallback caller, ComponentName name, int flags) throws RemoteException;

    List<ResolveInfo> queryIntentServices(int vuid, ClientCallback caller, Intent intent, String type, int flags) throws RemoteException;

    boolean isPackageInstalled(int vuid, String packageName) throws RemoteException;

    ProviderInfo getProviderInfo(int vuid, ClientCallback caller, ComponentName name, int flags) throws RemoteException;

    List<PermissionGroupInfo> getAllPermissionGroups(int vuid, ClientCallback caller) throws RemoteException;

    List<ResolveInfo> queryIntentContentProviders(int vuid, ClientCallback caller, Intent intent, String type, int flags) throws RemoteException;

    /**
     * When the result reads back as a wider Object[], BinderBridge.convert copies it into a new
     * AltDexOverride[].
     */
    AltDexOverride[] getDexOverrides() throws RemoteException;

    List<ProviderInfo> queryContentProviders(int vuid, ClientCallback caller, String processName, int flags) throws RemoteException;

    PermissionInfo getPermissionInfo(int vuid, ClientCallback caller, String name) throws RemoteException;

    PermissionGroupInfo getPermissionGroupInfo(int vuid, ClientCallback caller, String name) throws RemoteException;

    List<PermissionInfo> queryPermissionsByGroup(int vuid, ClientCallback caller, String group) throws RemoteException;

    ApplicationInfo getSandboxApplicationInfo(String packageName) throws RemoteException;

    /** Binder base of the server; asInterface gives the local object or a marshalling proxy. */
    abstract class AltPackageManagerStub extends Binder implements AltPackageManager {
        public AltPackageManagerStub() {
            // Registers this object under the interface's fully qualified name, which is the token
            // proxies write and onTransact enforces. Moving or renaming the interface changes it
            // on both sides.
            BinderBridge.attach(this, AltPackageManager.class);
        }

        public static AltPackageManager asInterface(IBinder binder) {
            return BinderBridge.asInterface(binder, AltPackageManager.class);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes past this interface's methods, such as Binder's interface query or dump, fall
            // through to Binder.
            return BinderBridge.onTransact(this, AltPackageManager.class, code, data, reply) || super.onTransact(code, data, reply, flags);
        }
    }
}

/*
 * Acts as a host Service that stands in for services of sandboxed packages. Each bind, rebind,
 * unbind or start intent is unpacked into a PendingIntentData holding a vuid, package, process
 * name, target component and inner intent. onBind and onStartCommand first initialize the shared
 * ClientProcess for that identity and attach this service to the ServiceProxyManager singleton.
 * They then find or create a ServiceRecord for the component, start the hosted service through
 * SandboxManager if none exists yet, and forward the callback to it. Bindings return a
 * BinderWrapper pairing the component with the hosted binder, and configuration and memory
 * callbacks go to the attached ServiceProxyManager.
 */
package com.melvabex.sandbox.c.proxy;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.DebugLog;
import com.ixtatec.assistant.PendingIntentData;
import com.ixtatec.assistant.SandboxManager;
import com.ixtatec.assistant.SandboxPackageManager;
import com.ixtatec.assistant.ServiceProxyManager;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.core.client.IServiceBinder;
import com.melvabex.sandbox.s.proxy.ServiceNotificationRemover;

import java.util.HashMap;
import java.util.Map;

public class ProxyService extends Service {
    /**
     * Stays null until ensureHostAttached runs while ClientProcess reports it is initialized; the
     * null checks in the configuration, memory and destroy callbacks depend on this.
     */
    private ServiceProxyManager serviceHost;
    private SandboxManager componentManager;
    /**
     * Set in onCreate; every later callback dereferences it, which relies on Android running
     * onCreate before any other lifecycle call.
     */
    private ClientProcess environment;

    /**
     * Attaches at most once, because the null check on serviceHost makes repeated calls no-ops.
     * Before ClientProcess is initialized it does nothing, so the callers in onBind and
     * onStartCommand call it again after initProcess succeeds.
     */
    private void ensureHostAttached() {
        if (this.environment.isInitialized() && this.serviceHost == null) {
            this.serviceHost = ServiceProxyManager.getInstance();
            this.componentManager = SandboxManager.getInstance();
            this.serviceHost.setService(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder wrapper = null;
        if (intent != null) {
            // A null result means the intent is not a packed request, and the system gets a null
            // binder.
            PendingIntentData data = AppInviteContent.Builder.parseServiceStartIntent(intent);
            if (data != null) {
                // When the process cannot take on this vuid, package and process, the proxy logs,
                // stops itself and returns no binder; onStartCommand re-dispatches the intent in
                // this case instead.
                if (!this.environment.initProcess(this, data.vuid, data.info.packageName, data.info.processName)) {
                    DebugLog.error();
                    stopSelf();
                } else {
                    IBinder binder;
                    ensureHostAttached();
                    // Serves the bind only if the request targets this very process name and vuid;
                    // any other request is logged and answered with a null binder.
                    if (TextUtils.equals(data.info.processName, ClientProcess.getProcessName()) && data.vuid == ClientProcess.getVuid()) {
                        ServiceProxyManager.ServiceRecord record = this.serviceHost.getOrCreateRecord(data.component, true);
                        // No new service instance is created unless the component has non-zero
                        // bind flags recorded or a service already exists; otherwise the result
                        // stays null.
                        if (this.serviceHost.getBindFlags(data.component) != 0 || record.hasService()) {
                            if (!record.hasService()) {
                                // startService may still yield no service, which is why the next
                                // check repeats hasService.
                                record.setService(this.componentManager.startService(data.component, record));
                            }
                            if (record.hasService()) {
                                // The hosted service's class loader is set so that Parcelable
                                // extras defined in the sandboxed package can be unmarshalled when
                                // onBind reads them.
                                data.intent.setExtrasClassLoader(record.getService().getClassLoader());
                                binder = record.getService().onBind(data.intent);
                                // The record counts each successful bind; onRebind increments the
                                // same counter.
                                record.addBinding();
                                wrapper = new BinderWrapper(data.component, binder).asBinder();
                            }
                        }
                    } else {
                        DebugLog.error();
                    }
                }
            }
        }
        return wrapper;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.serviceHost != null) {
            this.serviceHost.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.environment = ClientProcess.getInstance();
        // Attaching happens under the lock on the shared ClientProcess instance.
        synchronized (this.environment) {
            ensureHostAttached();
        }
        // On Android N and later, the request goes to SandboxManager.setServiceForeground with
        // this proxy's own component in the host package and the current vuid; older versions call
        // ServiceNotificationRemover with the vpid instead.
        if (SandboxPackageManager.getInstance().shouldHideServiceNotification()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SandboxManager.getInstance().setServiceForeground(new ComponentName(getPackageName(), getClass().getName()), ClientProcess.getVuid());
            } else {
                ServiceNotificationRemover.showNotification(this, ClientProcess.getVpid());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.serviceHost != null) {
            // Detaches this instance so ServiceProxyManager no longer refers to a destroyed
            // service.
            this.serviceHost.setService(null);
        }
        // If ClientProcess reports the process is exiting, the whole process ends with status 0
        // once the proxy is destroyed.
        if (ClientProcess.isExiting()) {
            System.exit(0);
        }
    }

    @Override
    public void onLowMemory() {
        if (this.serviceHost != null) {
            this.serviceHost.onLowMemory();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        if (this.environment.isInitialized() && intent != null) {
            PendingIntentData data = AppInviteContent.Builder.parseServiceStartIntent(intent);
            if (data != null) {
                // The false flag makes this a lookup only, so the record may be null, and both
                // null and a record without a service are skipped.
                ServiceProxyManager.ServiceRecord record = this.serviceHost.getOrCreateRecord(data.component, false);
                if (record != null && record.hasService()) {
                    record.addBinding();
                    // restoreExtras attaches the hosted service's class loader to the inner intent
                    // before it is handed over.
                    record.getService().onRebind(AppInviteContent.Builder.restoreExtras(data.intent, record.getService().getClassLoader()));
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 2 is Service.START_NOT_STICKY. It is returned unchanged for a null or unparsable intent,
        // a failed initProcess, a request meant for another process, or a record whose service
        // could not be started.
        int ret = 2;
        if (intent != null) {
            PendingIntentData data = AppInviteContent.Builder.parseServiceCallIntent(intent);
            if (data != null) {
                // If this process cannot take on the requested identity, the inner intent is sent
                // on through ClientProcess.sendStartService for the same vuid and this proxy stops
                // itself.
                if (!this.environment.initProcess(this, data.vuid, data.info.packageName, data.info.processName)) {
                    ClientProcess.sendStartService(this, data.vuid, data.intent);
                    stopSelf();
                } else {
                    ensureHostAttached();
                    if (TextUtils.equals(data.info.processName, ClientProcess.getProcessName()) && data.vuid == ClientProcess.getVuid()) {
                        ServiceProxyManager.ServiceRecord record = this.serviceHost.getOrCreateRecord(data.component, true);
                        if (!record.hasService()) {
                            record.setService(this.componentManager.startService(data.component, record));
                        }
                        if (record.hasService()) {
                            // The hosted service receives the record's own start count as its
                            // startId rather than the host's startId. For example, the third start
                            // of a component reaches it as startId 3.
                            record.markStarted();
                            record.incrementStartCount();
                            ret = record.getService().onStartCommand(AppInviteContent.Builder.restoreExtras(data.intent, record.getService().getClassLoader()), flags, record.getStartCount());
                            // START_STICKY is turned into START_REDELIVER_INTENT
                            if (ret == 1) {
                                ret = 3;
                            }
                        }
                    } else {
                        // A request for another process or vuid is re-dispatched rather than
                        // dropped, unlike the equivalent case in onBind.
                        ClientProcess.sendStartService(this, data.vuid, data.intent);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void onTrimMemory(int level) {
        if (this.serviceHost != null) {
            this.serviceHost.onTrimMemory(level);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (this.environment.isInitialized() && intent != null) {
            PendingIntentData data = AppInviteContent.Builder.parseServiceStartIntent(intent);
            if (data != null) {
                // Unbinding is left to ServiceProxyManager, and its result is returned to the
                // system; a true result asks the system to call onRebind for a later bind.
                return ServiceProxyManager.getInstance().unbindService(data.component, data.intent);
            }
        }
        return false;
    }


    /**
     * Implements ClientBinderStub so a client gets both the hosted component and its binder. Local
     * binders whose interface descriptor is registered below are wrapped in an IdentityBinder
     * first.
     */
    static final class BinderWrapper extends IServiceBinder.ClientBinderStub {
        /**
         * Maps interface descriptors to binders that must run under the substituted calling
         * identity (uid 1000): the account authenticator and the sync adapter interface (from
         * Android 12 a sync adapter answers the system uid only).
         */
        private static Map<String, AuthenticatorHolder> wrapperRegistry = new HashMap();
        private ComponentName component;
        private IBinder binder;

        static {
            // Only the presence of a key is checked; the AuthenticatorHolder values are empty
            // markers.
            wrapperRegistry.put("android.accounts.IAccountAuthenticator", new AuthenticatorHolder());
            wrapperRegistry.put("android.content.ISyncAdapter", new AuthenticatorHolder());
        }

        public BinderWrapper(ComponentName component, IBinder binder) {
            this.component = component;
            // Only local Binder objects are inspected. Any other IBinder, and a Binder whose
            // descriptor is not registered or is null, is stored unchanged.
            if (binder instanceof Binder) {
                Binder bind = (Binder) binder;
                if (wrapperRegistry.get(bind.getInterfaceDescriptor()) != null) {
                    binder = new IdentityBinder(bind);
                }
            }
            this.binder = binder;
        }

        @Override
        public final IBinder getBinder() {
            return this.binder;
        }

        @Override
        public final ComponentName getComponentName() {
            return this.component;
        }
    }

    /**
     * Holds no state; it serves only as a non-null value in wrapperRegistry.
     */
    static final class AuthenticatorHolder {
    }

    /**
     * Wraps a local Binder and forwards every call to it, running each incoming transaction under
     * a fixed calling identity.
     */
    static final class IdentityBinder extends Binder {
        private long callingIdentity;
        private Binder target;

        /**
         * For example, pid 4660 (0x1234) gives 0x3E800001234, a token whose upper half is 0x3E8
         * (1000).
         */
        public IdentityBinder(Binder target) {
            // calling identity with uid 1000 in the upper 32 bits and this process's pid in the lower ones
            this.callingIdentity = (((long) android.os.Process.myPid()) | 0x3e800000000L);
            this.target = target;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The real caller's token is saved first so the finally block can put it back even if
            // transact throws; otherwise the substituted identity would remain on this thread for
            // later calls.
            long ident = clearCallingIdentity();
            try {
                restoreCallingIdentity(this.callingIdentity);
                // For a local Binder, transact runs the target's onTransact on this thread, so
                // Binder.getCallingUid inside it reads the substituted identity.
                boolean transact = this.target.transact(code, data, reply, flags);
                return transact;
            } finally {
                restoreCallingIdentity(ident);
            }
        }

        @Override
        public final IInterface queryLocalInterface(String descriptor) {
            return this.target.queryLocalInterface(descriptor);
        }

        @Override
        public final void attachInterface(IInterface owner, String descriptor) {
            this.target.attachInterface(owner, descriptor);
        }

        /**
         * Returns the target's descriptor, so the wrapper reports the same interface as the binder
         * it wraps.
         */
        @Override
        public final String getInterfaceDescriptor() {
            return this.target.getInterfaceDescriptor();
        }
    }
}

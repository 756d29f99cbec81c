package com.ixtatec.assistant;

import android.app.ActivityManager;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.facebook.share.model.AppInviteContent;
import com.melvabex.sandbox.core.client.ClientCallback;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.core.client.IServiceBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the guest services that run in this client process: one record per guest component,
 * created and driven by the stub service, plus the bind flags, the connections the guest made and
 * the bindings other processes hold.
 */
public final class ServiceProxyManager {

    private static ServiceProxyManager instance;

    private final Map<ComponentName, ServiceRecord> records = new HashMap<>();
    private final Map<ComponentName, Integer> bindFlags = new HashMap<>();
    private final Map<String, Integer> destroyCounts = new HashMap<>();
    private final Map<IBinder, ConnectionWrapper> connections = new HashMap<>();
    private final Map<ComponentName, IBinder> localBinders = new HashMap<>();
    private final Map<IBinder, ComponentName> clientBindings = new HashMap<>();
    private Service host;

    private ServiceProxyManager() {
    }

    /** Starts this process's record of guest services; the context is not kept. */
    public static void init(Context context) {
        instance = new ServiceProxyManager();
    }

    public static ServiceProxyManager getInstance() {
        return instance;
    }

    /** The stub service now hosting this process's guest services (null once it is destroyed). */
    public synchronized void setService(Service service) {
        host = service;
    }

    public synchronized ServiceRecord getOrCreateRecord(ComponentName component, boolean create) {
        ServiceRecord record = records.get(component);
        if (record == null && create) {
            record = new ServiceRecord(component);
            records.put(component, record);
        }
        return record;
    }

    /**
     * The bind flags a hook recorded for the component; a bind none recorded (one from the core or
     * another stub process) creates the service, as BIND_AUTO_CREATE does.
     */
    public synchronized int getBindFlags(ComponentName component) {
        Integer flags = bindFlags.get(component);
        return flags != null ? flags : Context.BIND_AUTO_CREATE;
    }

    public synchronized void setBindFlags(ComponentName component, int flags) {
        bindFlags.put(component, flags);
    }

    /** How often the guest service of that class was destroyed here; start intents carry it. */
    public synchronized int getDestroyCount(String serviceClass) {
        Integer count = destroyCounts.get(serviceClass);
        return count != null ? count : 0;
    }

    public synchronized boolean unbindService(ComponentName component, Intent intent) {
        ServiceRecord record = records.get(component);
        if (record == null || !record.hasService()) {
            return false;
        }
        boolean rebind = record.service.onUnbind(AppInviteContent.Builder.restoreExtras(intent, record.service.getClassLoader()));
        if (record.bindings > 0) {
            record.bindings--;
        }
        destroyIfUnused(record);
        return rebind;
    }

    /** Stops a started guest service for stopSelf(startId); a negative id stops it at once. */
    public synchronized boolean scheduleDestroy(ComponentName component, int startId) {
        ServiceRecord record = records.get(component);
        if (record == null || (startId >= 0 && startId != record.startCount)) {
            return false;
        }
        record.started = false;
        destroyIfUnused(record);
        return true;
    }

    private void destroyIfUnused(ServiceRecord record) {
        if (record.started || record.bindings > 0) {
            return;
        }
        records.remove(record.component);
        localBinders.remove(record.component);
        if (record.service != null) {
            record.service.onDestroy();
            String name = record.component.getClassName();
            destroyCounts.put(name, getDestroyCount(name) + 1);
        }
    }

    /** Destroys every guest service of this process and stops the stub service (process exit). */
    public synchronized void stopSelfService() {
        for (ServiceRecord record : new ArrayList<>(records.values())) {
            record.started = false;
            record.bindings = 0;
            destroyIfUnused(record);
        }
        if (host != null) {
            host.stopSelf();
        }
    }

    public synchronized void addClientBinding(ComponentName component, ClientCallback client, IBinder connection) {
        clientBindings.put(connection, component);
    }

    public synchronized void removeClientBinding(ClientCallback client, IBinder connection) {
        clientBindings.remove(connection);
    }

    public synchronized List<ActivityManager.RunningServiceInfo> getRunningServices() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (ServiceRecord record : records.values()) {
            if (!record.hasService()) {
                continue;
            }
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = record.component;
            info.pid = android.os.Process.myPid();
            info.uid = android.os.Process.myUid();
            info.process = ClientProcess.getProcessName();
            info.started = record.started;
            info.foreground = record.foreground;
            info.activeSince = record.activeSince;
            for (ComponentName bound : clientBindings.values()) {
                if (record.component.equals(bound)) {
                    info.clientCount++;
                }
            }
            list.add(info);
        }
        return list;
    }

    public synchronized void setForeground(ComponentName component, boolean hasNotification, int id,
            Notification notification, boolean removeNotification) {
        ServiceRecord record = records.get(component);
        if (record != null) {
            record.foreground = hasNotification;
        }
        if (host != null) {
            if (hasNotification) {
                host.startForeground(id, notification);
            } else {
                host.stopForeground(removeNotification);
            }
        }
    }

    public synchronized void onConfigurationChanged(Configuration newConfig) {
        for (ServiceRecord record : records.values()) {
            if (record.hasService()) {
                record.service.onConfigurationChanged(newConfig);
            }
        }
    }

    public synchronized void onLowMemory() {
        for (ServiceRecord record : records.values()) {
            if (record.hasService()) {
                record.service.onLowMemory();
            }
        }
    }

    public synchronized void onTrimMemory(int level) {
        for (ServiceRecord record : records.values()) {
            if (record.hasService()) {
                record.service.onTrimMemory(level);
            }
        }
    }

    /** Wraps a guest's connection so the stub's answer reaches it as the guest service's binder. */
    public synchronized IServiceConnection wrapConnection(IServiceConnection connection) {
        ConnectionWrapper wrapper = connections.get(connection.asBinder());
        if (wrapper == null) {
            wrapper = new ConnectionWrapper(connection);
            connections.put(connection.asBinder(), wrapper);
        }
        return wrapper;
    }

    public synchronized IServiceConnection unwrapConnection(IServiceConnection connection) {
        if (connection instanceof ConnectionWrapper) {
            return ((ConnectionWrapper) connection).base;
        }
        ConnectionWrapper wrapper = connections.remove(connection.asBinder());
        return wrapper != null ? wrapper.base : connection;
    }

    /** The binder of a guest service of this process that was already bound, or null. */
    public synchronized IBinder findBinder(Intent intent) {
        ComponentName component = intent.getComponent();
        return component != null ? localBinders.get(component) : null;
    }

    private synchronized void onConnected(ComponentName component, IBinder binder) {
        if (binder instanceof Binder && records.containsKey(component)) {
            localBinders.put(component, binder);
        }
    }

    /** A guest service of this process; its binder is the token the service is attached with. */
    public static final class ServiceRecord extends Binder {
        final ComponentName component;
        Service service;
        boolean started;
        boolean foreground;
        int startCount;
        int bindings;
        long activeSince;

        ServiceRecord(ComponentName component) {
            this.component = component;
        }

        public void setService(Service service) {
            this.service = service;
            if (service != null) {
                activeSince = android.os.SystemClock.uptimeMillis();
            }
        }

        public Service getService() {
            return service;
        }

        public boolean hasService() {
            return service != null;
        }

        public void markStarted() {
            started = true;
        }

        public void incrementStartCount() {
            startCount++;
        }

        public int getStartCount() {
            return startCount;
        }

        public void addBinding() {
            bindings++;
        }
    }

    /**
     * A guest's service connection. The stub service answers a bind with an {@link IServiceBinder};
     * the guest gets the guest service's own binder and component instead.
     */
    public final class ConnectionWrapper extends IServiceConnection.Stub {
        final IServiceConnection base;
        private IBinder binder;

        ConnectionWrapper(IServiceConnection base) {
            this.base = base;
        }

        /** A binder known beforehand, handed to the guest in place of what the system answers. */
        public void setBinder(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public void connected(ComponentName name, IBinder service, boolean dead) throws RemoteException {
            if (binder != null) {
                service = binder;
            } else if (service != null
                    && IServiceBinder.ClientBinderStub.DESCRIPTOR.equals(service.getInterfaceDescriptor())) {
                IServiceBinder stubAnswer = IServiceBinder.ClientBinderStub.asInterface(service);
                name = stubAnswer.getComponentName();
                service = stubAnswer.getBinder();
                onConnected(name, service);
            }
            base.connected(name, service, dead);
        }
    }
}

package com.melvabex.sandbox.core.client;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melvabex.sandbox.s.service.BinderBridge;
import com.melvabex.sandbox.s.service.PendingResultInfo;

import java.util.List;

/**
 * Binder interface of a sandbox client process (one per stub process), through which the
 * activity manager drives it: exit, providers, service bindings, receivers and activity starts.
 */
public interface ClientCallback extends IInterface {

    int scheduleExit() throws RemoteException;

    int queryServiceState(String service) throws RemoteException;

    IBinder acquireProvider(ProviderInfo info) throws RemoteException;

    void scheduleReceiver(ComponentName component, PendingResultInfo result, Intent intent) throws RemoteException;

    void releaseBinder(IBinder token) throws RemoteException;

    void onUnbind(ClientCallback caller, IBinder connection) throws RemoteException;

    void onBind(ClientCallback caller, IBinder connection, ComponentName component) throws RemoteException;

    void bindSandboxService(String packageName, IBinder token, Intent intent) throws RemoteException;

    void setHttpProxy(String host, String port, String exclusionList, Uri pacFileUrl) throws RemoteException;

    boolean stopServiceToken(ComponentName component, int startId) throws RemoteException;

    boolean bindServiceIntent(IBinder token, Intent intent, Bundle options) throws RemoteException;

    boolean bindServiceIntents(IBinder token, Intent[] intents, Bundle options) throws RemoteException;

    void exitProcess() throws RemoteException;

    List getRunningServices() throws RemoteException;

    /** Binder side of {@link ClientCallback}; asInterface gives the local object or a marshalling proxy. */
    abstract class Stub extends Binder implements ClientCallback {
        public Stub() {
            BinderBridge.attach(this, ClientCallback.class);
        }

        public static ClientCallback asInterface(IBinder binder) {
            return BinderBridge.asInterface(binder, ClientCallback.class);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return BinderBridge.onTransact(this, ClientCallback.class, code, data, reply) || super.onTransact(code, data, reply, flags);
        }
    }
}

package com.melvabex.sandbox.s.download;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melvabex.sandbox.s.service.BinderBridge;

import java.util.List;

/**
 * The sandbox download service's binder interface ("download" in AltServiceRegistry), served by
 * DownloadService.
 */
public interface IDownloadService extends IInterface {
    int getRequests(int uid, int version, List<AltDownloadRequest> out) throws RemoteException;

    Intent filterCompletionIntent(int uid, Intent intent, ComponentName component) throws RemoteException;

    void addRequest(int uid, AltDownloadRequest request) throws RemoteException;

    void onPackageDied(String packageName) throws RemoteException;

    /** Binder base of the server; asInterface gives the local object or a marshalling proxy. */
    abstract class DownloadServiceStub extends Binder implements IDownloadService {
        /**
         * Each stub attaches itself to BinderBridge when it is built, and onTransact dispatches
         * through that.
         */
        public DownloadServiceStub() {
            BinderBridge.attach(this, IDownloadService.class);
        }

        public static IDownloadService asInterface(IBinder binder) {
            // Gives the local object or a marshalling proxy, as typed by this interface.
            return BinderBridge.asInterface(binder, IDownloadService.class);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes BinderBridge does not handle fall through to Binder's own handling, such as
            // the interface-descriptor transaction.
            return BinderBridge.onTransact(this, IDownloadService.class, code, data, reply) || super.onTransact(code, data, reply, flags);
        }
    }
}

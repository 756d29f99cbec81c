package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.content.ISyncStatusObserver;
import android.content.PeriodicSync;
import android.content.SyncInfo;
import android.content.SyncRequest;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melvabex.sandbox.s.service.BinderBridge;

import java.util.List;

/**
 * The sandbox content service's sync interface, served by SyncManager and called by the stub
 * processes through ContentSyncProxy.
 */
public interface AltContentService extends IInterface {
    List<SyncInfo> getCurrentSyncs(int uid) throws RemoteException;

    void addStatusChangeListener(int userId, int mask, ISyncStatusObserver observer) throws RemoteException;

    void cancelSync(int userId, Account account, String authority) throws RemoteException;

    /**
     * Takes an int state rather than a boolean. AltSyncRecord keeps such a state in syncable,
     * which starts at -1.
     */
    void setIsSyncable(int userId, Account account, String authority, int enabled) throws RemoteException;

    void requestSync(int userId, Account account, String authority, Bundle extras) throws RemoteException;

    /**
     * PeriodicSyncConfig treats this frequency as seconds.
     */
    void addPeriodicSync(int userId, Account account, String authority, Bundle extras, long frequency) throws RemoteException;

    void setSyncAutomatically(int userId, Account account, String authority, boolean enabled) throws RemoteException;

    void removeStatusChangeListener(int userId, ISyncStatusObserver iSyncStatusObserver) throws RemoteException;

    void sync(int userId, SyncRequest request) throws RemoteException;

    void setMasterSyncAutomatically(int userId, boolean enabled) throws RemoteException;

    void removePeriodicSync(int userId, Account account, String authority, Bundle extras) throws RemoteException;

    void cancelRequest(int userId, SyncRequest request) throws RemoteException;

    boolean getSyncAutomatically(int userId, Account account, String authority) throws RemoteException;

    List<PeriodicSync> getPeriodicSyncs(int userId, Account account, String authority) throws RemoteException;

    boolean getMasterSyncAutomatically(int userId) throws RemoteException;

    String[] getSyncAdapterPackagesForAuthority(int userId, String authority) throws RemoteException;

    int getSyncableState(int userId, Account account, String authority) throws RemoteException;

    boolean isSyncActive(int userId, Account account, String authority) throws RemoteException;

    boolean isSyncPending(int userId, Account account, String authority) throws RemoteException;

    /** Binder base of the server; asInterface gives the local object or a marshalling proxy. */
    abstract class AltContentServiceStub extends Binder implements AltContentService {
        /**
         * Registers under AltContentService.class, the same class asInterface and onTransact pass
         * to BinderBridge.
         */
        public AltContentServiceStub() {
            BinderBridge.attach(this, AltContentService.class);
        }

        public static AltContentService asInterface(IBinder binder) {
            return BinderBridge.asInterface(binder, AltContentService.class);
        }

        @Override
        public IBinder asBinder() {
            // The server is its own binder.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes BinderBridge leaves unhandled fall back to Binder's own onTransact for the
            // standard transactions.
            return BinderBridge.onTransact(this, AltContentService.class, code, data, reply) || super.onTransact(code, data, reply, flags);
        }
    }
}

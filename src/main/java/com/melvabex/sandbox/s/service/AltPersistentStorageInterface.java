package com.melvabex.sandbox.s.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The sandbox's persistent data block service ("persistent" in AltServiceRegistry), served by
 * AltPersistentStorage.
 */
public interface AltPersistentStorageInterface extends IInterface {
    /**
     * The whole block travels in one transaction in each direction; nothing here splits a large
     * block.
     */
    int writeDataBlock(byte[] data) throws RemoteException;

    byte[] getDataBlock() throws RemoteException;

    void clearDataBlock() throws RemoteException;

    int getDataBlockSize() throws RemoteException;

    long getMaxDataBlockSize() throws RemoteException;

    void setOemUnlockEnabled(boolean enabled) throws RemoteException;

    boolean isOemUnlockEnabled() throws RemoteException;

    /** Binder base of the server; asInterface gives the local object or a marshalling proxy. */
    abstract class AltPersistentStorageStub extends Binder implements AltPersistentStorageInterface {
        public AltPersistentStorageStub() {
            // Without this, asInterface in the same process would not find the local object and
            // would marshal every call.
            BinderBridge.attach(this, AltPersistentStorageInterface.class);
        }

        public static AltPersistentStorageInterface asInterface(IBinder binder) {
            return BinderBridge.asInterface(binder, AltPersistentStorageInterface.class);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A call carrying another interface's token fails in enforceInterface before reaching
            // the target.
            return BinderBridge.onTransact(this, AltPersistentStorageInterface.class, code, data, reply) || super.onTransact(code, data, reply, flags);
        }
    }
}

package com.melvabex.sandbox.s.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The sandbox's service directory ("download", "persistent", ...), served by AltServiceRegistry.
 */
public interface AltServiceManager extends IInterface {
    /**
     * Returns null for a name never added. IBinder is not an IInterface, so the proxy returns the
     * raw binder and the caller must wrap it with the matching Stub's asInterface.
     */
    IBinder getService(String name) throws RemoteException;

    /** Binder base of the server; asInterface gives the local object or a marshalling proxy. */
    abstract class AltServiceManagerStub extends Binder implements AltServiceManager {
        public AltServiceManagerStub() {
            BinderBridge.attach(this, AltServiceManager.class);
        }

        public static AltServiceManager asInterface(IBinder binder) {
            return BinderBridge.asInterface(binder, AltServiceManager.class);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return BinderBridge.onTransact(this, AltServiceManager.class, code, data, reply) || super.onTransact(code, data, reply, flags);
        }
    }
}

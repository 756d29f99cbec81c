package com.melvabex.sandbox.core.client;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melvabex.sandbox.s.service.BinderBridge;

/**
 * What a stub service answers to a bind: the guest service's own binder together with the guest
 * component that gave it.
 */
public interface IServiceBinder extends IInterface {

    /**
     * The binder the guest service returned from its own onBind.
     */
    IBinder getBinder() throws RemoteException;

    /**
     * The guest component that gave the binder, not the stub service that carried it.
     */
    ComponentName getComponentName() throws RemoteException;

    /** Binder side of {@link IServiceBinder}; asInterface gives the local object or a marshalling proxy. */
    abstract class ClientBinderStub extends Binder implements IServiceBinder {
        public static final String DESCRIPTOR = IServiceBinder.class.getName();

        public ClientBinderStub() {
            BinderBridge.attach(this, IServiceBinder.class);
        }

        public static IServiceBinder asInterface(IBinder binder) {
            return BinderBridge.asInterface(binder, IServiceBinder.class);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes BinderBridge does not take fall through to Binder's own handling, such as the
            // interface and dump transactions.
            return BinderBridge.onTransact(this, IServiceBinder.class, code, data, reply) || super.onTransact(code, data, reply, flags);
        }
    }
}

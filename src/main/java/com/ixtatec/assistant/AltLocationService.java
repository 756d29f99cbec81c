package com.ixtatec.assistant;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melvabex.sandbox.s.service.BinderBridge;

/**
 * Binder interface of the sandbox's location service, handed to client processes in their
 * configuration; the activity manager has none to hand yet, so it declares no calls.
 */
public interface AltLocationService extends IInterface {

    /** Binder side of {@link AltLocationService}. */
    abstract class AltLocationServiceStub extends Binder implements AltLocationService {
        public AltLocationServiceStub() {
            // Registers this stub with BinderBridge under the interface, so its transactions are
            // dispatched there.
            BinderBridge.attach(this, AltLocationService.class);
        }

        public static AltLocationService asInterface(IBinder binder) {
            return BinderBridge.asInterface(binder, AltLocationService.class);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes BinderBridge does not handle fall through to Binder's own handling, such as
            // interface queries.
            return BinderBridge.onTransact(this, AltLocationService.class, code, data, reply) || super.onTransact(code, data, reply, flags);
        }
    }
}

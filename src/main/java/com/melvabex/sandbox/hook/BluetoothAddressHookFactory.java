/*
 * Creates the BluetoothAddressHook used from Jelly Bean MR1. It wraps the binder found under
 * BluetoothAddressHook.serviceName after converting it to IBluetoothManager.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.bluetooth.IBluetoothManager;

final class BluetoothAddressHookFactory implements ServiceHooks.ServiceHandlerFactory {
    BluetoothAddressHookFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new BluetoothAddressHook(context, IBluetoothManager.Stub.asInterface.invoke(iBinder));
    }
}

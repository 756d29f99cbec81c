/*
 * Creates a BluetoothAddressHook for releases before Jelly Bean MR1. There the same service name
 * is wrapped through the older IBluetooth interface instead of IBluetoothManager.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.bluetooth.IBluetooth;

final class LegacyBluetoothAddressHookFactory implements ServiceHooks.ServiceHandlerFactory {
    LegacyBluetoothAddressHookFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new BluetoothAddressHook(context, IBluetooth.Stub.asInterface.invoke(iBinder));
    }
}

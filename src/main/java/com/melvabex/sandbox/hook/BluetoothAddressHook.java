package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Hooks the Bluetooth manager service (IBluetoothManager, IBluetooth before API 17): the adapter
 * address is hidden behind the placeholder Android gives apps without the local MAC permission,
 * and calls that name the caller carry the host package.
 */
final class BluetoothAddressHook extends BaseServiceHook {
    /**
     * The service's name: "bluetooth_manager" from API 17, "bluetooth" before.
     */
    static final String serviceName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "bluetooth_manager" : "bluetooth";

    BluetoothAddressHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hooks.put("getAddress", new GetAddressHook());
        hookCallingPackage("getName", "enable", "enableNoAutoConnect", "disable", "enableBle", "disableBle", "onFactoryReset");
    }

    static final class GetAddressHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            setResult("02:00:00:00:00:00");
            return true;
        }
    }
}

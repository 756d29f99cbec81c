package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "wifi" service (IWifiManager): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class WifiHookHandler extends BaseServiceHook {

    WifiHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hookCallingPackage("getConnectionInfo", "getScanResults", "startScan",
                "getConfiguredNetworks", "getPrivilegedConfiguredNetworks", "setWifiEnabled",
                "addOrUpdateNetwork", "removeNetwork", "enableNetwork", "disableNetwork",
                "disconnect", "reconnect", "reassociate", "acquireWifiLock",
                "updateWifiLockWorkSource", "acquireMulticastLock", "releaseMulticastLock",
                "getDhcpInfo", "getCountryCode", "startLocalOnlyHotspot", "connect", "save",
                "addNetworkSuggestions", "removeNetworkSuggestions", "getNetworkSuggestions");
    }
}

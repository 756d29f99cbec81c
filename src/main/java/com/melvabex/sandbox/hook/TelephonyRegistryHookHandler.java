package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "telephony.registry" service (ITelephonyRegistry): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class TelephonyRegistryHookHandler extends BaseServiceHook {

    TelephonyRegistryHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hookCallingPackage("listen", "listenForSubscriber", "listenWithEventList",
                "addOnSubscriptionsChangedListener",
                "addOnOpportunisticSubscriptionsChangedListener",
                "removeOnSubscriptionsChangedListener", "addCarrierPrivilegesCallback",
                "removeCarrierPrivilegesCallback", "addCarrierConfigChangeListener",
                "removeCarrierConfigChangeListener");
    }
}

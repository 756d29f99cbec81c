package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "phone" service (ITelephony): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class TelephonyHookHandler extends BaseServiceHook {

    TelephonyHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hookCallingPackage("dial", "call", "isRadioOn", "isRadioOnWithFeature",
                "isRadioOnForSubscriber", "isRadioOnForSubscriberWithFeature",
                "enableDataConnectivity", "disableDataConnectivity", "getCellLocation",
                "getNeighboringCellInfo", "getCallStateForSubscription", "getCdmaEriIconIndex",
                "getCdmaEriIconIndexForSubscriber", "getCdmaEriIconMode",
                "getCdmaEriIconModeForSubscriber", "getCdmaEriText", "getCdmaEriTextForSubscriber",
                "getVoiceMessageCountForSubscriber", "getVisualVoicemailPackageName",
                "getNetworkTypeForSubscriber", "getDataNetworkType",
                "getDataNetworkTypeForSubscriber", "getVoiceNetworkTypeForSubscriber",
                "getLteOnCdmaMode", "getLteOnCdmaModeForSubscriber", "getAllCellInfo",
                "requestCellInfoUpdate", "getLine1NumberForDisplay", "getLine1AlphaTagForDisplay",
                "getDeviceId", "getDeviceIdWithFeature", "getImeiForSlot", "getMeidForSlot",
                "getDeviceSoftwareVersionForSlot", "getServiceStateForSubscriber",
                "getServiceStateForSlot", "getEsn", "getCdmaPrlVersion", "getForbiddenPlmns",
                "getUiccCardsInfo", "getEmergencyNumberList", "isEmergencyNumber",
                "getMmsUserAgent", "getMmsUAProfUrl", "getCardIdForDefaultEuicc",
                "getRadioPowerState");
    }
}

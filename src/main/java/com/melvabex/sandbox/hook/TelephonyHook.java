package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "iphonesubinfo" service (IPhoneSubInfo): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class TelephonyHook extends BaseServiceHook {

    TelephonyHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hookCallingPackage("getDeviceId", "getDeviceIdWithFeature", "getNaiForSubscriber",
                "getDeviceIdForPhone", "getImeiForSubscriber", "getDeviceSvn",
                "getDeviceSvnUsingSubId", "getSubscriberId", "getSubscriberIdWithFeature",
                "getSubscriberIdForSubscriber", "getGroupIdLevel1", "getGroupIdLevel1ForSubscriber",
                "getIccSerialNumber", "getIccSerialNumberWithFeature",
                "getIccSerialNumberForSubscriber", "getLine1Number", "getLine1NumberForSubscriber",
                "getLine1AlphaTag", "getLine1AlphaTagForSubscriber", "getMsisdn",
                "getMsisdnForSubscriber", "getVoiceMailNumber", "getVoiceMailNumberForSubscriber",
                "getCompleteVoiceMailNumber", "getCompleteVoiceMailNumberForSubscriber",
                "getVoiceMailAlphaTag", "getVoiceMailAlphaTagForSubscriber", "getIsimImpi",
                "getIsimDomain", "getIsimImpu", "getIsimIst", "getIsimPcscf",
                "getIccSimChallengeResponse");
    }
}

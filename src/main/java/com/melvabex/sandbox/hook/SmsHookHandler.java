package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "isms" services (ISms): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class SmsHookHandler extends BaseServiceHook {

    SmsHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hookCallingPackage("getAllMessagesFromIccEf", "getAllMessagesFromIccEfForSubscriber",
                "updateMessageOnIccEf", "updateMessageOnIccEfForSubscriber", "copyMessageToIccEf",
                "copyMessageToIccEfForSubscriber", "sendData", "sendDataForSubscriber", "sendText",
                "sendTextForSubscriber", "sendTextForSubscriberWithOptions", "sendMultipartText",
                "sendMultipartTextForSubscriber", "sendMultipartTextForSubscriberWithOptions",
                "sendStoredText", "sendStoredMultipartText", "createAppSpecificSmsToken",
                "createAppSpecificSmsTokenWithPackageInfo", "checkSmsShortCodeDestination",
                "getSmscAddressFromIccEfForSubscriber", "setSmscAddressOnIccEfForSubscriber",
                "getPremiumSmsPermission", "getPremiumSmsPermissionForSubscriber");
    }
}

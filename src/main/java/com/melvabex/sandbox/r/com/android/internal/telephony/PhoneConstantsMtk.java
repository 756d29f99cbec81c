package com.melvabex.sandbox.r.com.android.internal.telephony;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticInt;

/** Mirror of {@code com.android.internal.telephony.PhoneConstants}, reached by reflection. */
public class PhoneConstantsMtk {

    public static Class<?> Class = RefClass.load(PhoneConstantsMtk.class,
            "com.android.internal.telephony.PhoneConstants");
    /**
     * The static block reads this right after the load without a null check, so the load must have
     * set it.
     */
    public static RefStaticInt GEMINI_SIM_NUM;

    static {
        // Only MediaTek's dual-SIM builds have the SIM count; elsewhere the mirror is absent.
        if (!GEMINI_SIM_NUM.exists()) {
            // The Class field is set to null so callers that test it treat the mirror as missing.
            Class = null;
        }
    }
}

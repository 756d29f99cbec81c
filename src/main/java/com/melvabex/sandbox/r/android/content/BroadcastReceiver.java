package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefMethod;

/** Mirror of {@code android.content.BroadcastReceiver}, reached by reflection. */
public class BroadcastReceiver {

    public static Class<?> Class = RefClass.load(BroadcastReceiver.class,
            "android.content.BroadcastReceiver");
    /**
     * PendingResult is written in full because BroadcastReceiver alone refers to this holder.
     */
    public static RefMethod<android.content.BroadcastReceiver.PendingResult> getPendingResult;
    public static RefMethod<Void> setPendingResult;
}

package com.melvabex.sandbox.s.service;

import android.app.PendingIntent;
import android.content.IIntentSender;
import android.os.IBinder;

/**
 * What the activity manager knows of a PendingIntent made by a sandboxed app: the creating
 * package and its type (as Builder.buildRedirectIntent numbers them).
 */
public final class PendingIntentData {
    public String creator;
    public int type;

    public PendingIntentData(String creator, int type) {
        this.creator = creator;
        this.type = type;
    }

    /** The PendingIntent behind an intent-sender binder, or null for null. */
    public static PendingIntent getPendingIntent(IBinder binder) {
        // Builds a new PendingIntent around the sender on each call. Compare results with equals,
        // which compares the sender binder, not with ==.
        return binder == null ? null : new PendingIntent(IIntentSender.Stub.asInterface(binder));
    }
}

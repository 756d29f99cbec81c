package com.facebook.internal;

import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's {@code AppCall}: one dialog call, with its id and the intent that
 * starts it.
 */
public class AppCall {
    private final UUID callId = UUID.randomUUID();
    private Intent requestIntent;

    /** The call id. */
    public UUID getCallId() {
        return callId;
    }

    /** Sets the intent that starts the call. */
    public void setRequestIntent(Intent intent) {
        this.requestIntent = intent;
    }
}

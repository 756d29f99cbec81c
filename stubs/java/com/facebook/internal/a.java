package com.facebook.internal;

import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's {@code AppCall} (obfuscated name {@code internal.a}): one dialog
 * call, with its id and the intent that starts it.
 */
public class a {
    private final UUID callId = UUID.randomUUID();
    private Intent requestIntent;

    /** The call id. */
    public UUID b() {
        return callId;
    }

    /** Sets the intent that starts the call. */
    public void a(Intent intent) {
        this.requestIntent = intent;
    }
}

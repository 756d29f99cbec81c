/*
 * Declares a broadcast receiver whose onReceive ignores every intent, so broadcasts delivered to
 * it have no effect.
 */
package com.ixtatec.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MockReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
    }
}

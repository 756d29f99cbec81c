/*
 * Declares a service that does no work and returns null from onBind, so binding to it yields no
 * binder.
 */
package com.ixtatec.assistant;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

final class MockService extends Service {
    public @Nullable IBinder onBind(Intent intent) {
        return null;
    }
}

package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "location" service (ILocationManager): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class LocationHookHandler extends BaseServiceHook {

    LocationHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        // Names a running release lacks are simply never matched. A location method that names a
        // package but is missing from this list keeps the sandboxed package.
        hookCallingPackage("requestLocationUpdates", "removeUpdates", "getLastLocation",
                "getLastKnownLocation", "getCurrentLocation", "registerLocationListener",
                "registerLocationPendingIntent", "requestGeofence", "removeGeofence",
                "addGpsStatusListener", "registerGnssStatusCallback", "registerGnssNmeaCallback",
                "addGnssMeasurementsListener", "addGnssNavigationMessageListener",
                "addGnssAntennaInfoListener", "startGnssBatch", "isProviderEnabled",
                "sendExtraCommand");
    }
}

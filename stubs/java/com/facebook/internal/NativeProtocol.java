package com.facebook.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;

/**
 * Stand-in for the Facebook SDK's {@code NativeProtocol}: the protocol between the SDK and the
 * Facebook app. The Facebook app is an outside service that is not here, so no protocol version
 * is available from it and no native intent is made.
 */
public final class NativeProtocol {
    private static final int LATEST_VERSION = 20170417;
    private static final int BUCKETED_INTENT_VERSION = 20140701;

    private NativeProtocol() {
    }

    /** The latest protocol version the SDK speaks. */
    public static int getLatestKnownVersion() {
        return LATEST_VERSION;
    }

    /** Whether the version passes its arguments in one bundle. */
    public static boolean isVersionCompatibleWithBucketedIntent(int version) {
        return version >= BUCKETED_INTENT_VERSION;
    }

    /** The newest version of the action the Facebook app supports: none here, so -1. */
    public static ProtocolVersionQueryResult getLatestAvailableProtocolVersionForAction(String action,
            int[] versionSpec) {
        return new ProtocolVersionQueryResult(-1);
    }

    /** Puts the protocol fields of a call into the intent. */
    public static void setupProtocolRequestIntent(Intent intent, String callId, String action, int version,
            Bundle params) {
        intent.putExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", version);
        intent.putExtra("com.facebook.platform.protocol.PROTOCOL_ACTION", action);
        Bundle bridgeArgs = new Bundle();
        bridgeArgs.putString("action_id", callId);
        intent.putExtra("com.facebook.platform.protocol.BRIDGE_ARGS", bridgeArgs);
        intent.putExtra("com.facebook.platform.protocol.METHOD_ARGS", params);
    }

    /** The error bundle of an exception. */
    public static Bundle createBundleForException(FacebookException exception) {
        Bundle bundle = new Bundle();
        bundle.putString("error_description", exception.toString());
        return bundle;
    }

    /** The intent that opens the Facebook app for the call: none, the app is not here. */
    public static Intent createPlatformActivityIntent(Context context, String callId, String action,
            ProtocolVersionQueryResult versionResult, Bundle params) {
        return null;
    }

    /** A protocol version answer. */
    public static final class ProtocolVersionQueryResult {
        private final int protocolVersion;

        ProtocolVersionQueryResult(int protocolVersion) {
            this.protocolVersion = protocolVersion;
        }

        public int getProtocolVersion() {
            return protocolVersion;
        }
    }
}

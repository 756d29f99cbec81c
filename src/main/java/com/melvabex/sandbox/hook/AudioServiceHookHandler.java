package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "audio" service (IAudioService): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class AudioServiceHookHandler extends BaseServiceHook {

    AudioServiceHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        // Calls not listed here, such as plain volume reads, pass through with arguments
        // unchanged.
        hookCallingPackage("adjustVolume", "adjustStreamVolume",
                "adjustStreamVolumeWithAttribution", "adjustSuggestedStreamVolume",
                "adjustMasterVolume", "setStreamVolume", "setStreamVolumeWithAttribution",
                "setMasterVolume", "setMasterMute", "setMicrophoneMute", "setRingerModeExternal",
                "setRingerModeInternal", "setMode", "requestAudioFocus", "abandonAudioFocus",
                "disableSafeMediaVolume", "setWiredDeviceConnectionState", "handleVolumeKey",
                "setDeviceVolume", "getDeviceVolume");
    }
}

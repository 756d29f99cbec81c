package com.facebook.internal;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's {@code FragmentWrapper}: one of the two fragment kinds a dialog
 * can be started from.
 */
public class FragmentWrapper {
    private android.app.Fragment nativeFragment;
    private android.support.v4.app.Fragment supportFragment;

    public FragmentWrapper(android.app.Fragment fragment) {
        this.nativeFragment = fragment;
    }

    public FragmentWrapper(android.support.v4.app.Fragment fragment) {
        this.supportFragment = fragment;
    }

    /** Starts the intent for a result from the wrapped fragment. */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (supportFragment != null) {
            supportFragment.startActivityForResult(intent, requestCode);
        } else {
            nativeFragment.startActivityForResult(intent, requestCode);
        }
    }
}

package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's {@code FacebookDialogBase} (obfuscated name {@code internal.f}):
 * the base of a dialog started from an activity or a fragment with one request code.
 */
public abstract class f<CONTENT, RESULT> {
    private final Activity activity;
    private final l fragmentWrapper;
    private final int requestCode;

    protected f(Activity activity, int requestCode) {
        this.activity = activity;
        this.fragmentWrapper = null;
        this.requestCode = requestCode;
    }

    protected f(l fragmentWrapper, int requestCode) {
        this.activity = null;
        this.fragmentWrapper = fragmentWrapper;
        this.requestCode = requestCode;
    }

    /** The dialog's request code. */
    public int a() {
        return requestCode;
    }

    /** Starts the intent for a result from the activity or fragment the dialog was made with. */
    protected void a(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragmentWrapper.a(intent, requestCode);
        }
    }

    /** Whether the content can be shown in the mode. */
    protected abstract boolean a(CONTENT content, Object mode);

    /** Shows the content in the mode. */
    protected abstract void b(CONTENT content, Object mode);

    /** Creates the call of this dialog. */
    protected abstract com.facebook.internal.a d();

    /** Registers the dialog's result callback with the callback manager. */
    protected abstract void a(CallbackManagerImpl callbackManager, com.android.volley.RequestQueue.a callback);

    /** The mode handlers, in order of preference. */
    protected abstract List<a> c();

    /** One way of showing a dialog's content. */
    public abstract class a {
    }
}

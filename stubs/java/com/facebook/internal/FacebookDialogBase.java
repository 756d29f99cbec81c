package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's {@code FacebookDialogBase}: the base of a dialog started from
 * an activity or a fragment with one request code.
 */
public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final FragmentWrapper fragmentWrapper;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.fragmentWrapper = null;
        this.requestCode = requestCode;
    }

    protected FacebookDialogBase(FragmentWrapper fragmentWrapper, int requestCode) {
        this.activity = null;
        this.fragmentWrapper = fragmentWrapper;
        this.requestCode = requestCode;
    }

    /** The dialog's request code. */
    public int getRequestCode() {
        return requestCode;
    }

    /** Starts the intent for a result from the activity or fragment the dialog was made with. */
    protected void startActivityForResult(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragmentWrapper.startActivityForResult(intent, requestCode);
        }
    }

    /** Whether the content can be shown in the mode. */
    protected abstract boolean canShowImpl(CONTENT content, Object mode);

    /** Shows the content in the mode. */
    protected abstract void showImpl(CONTENT content, Object mode);

    /** Creates the call of this dialog. */
    protected abstract AppCall createBaseAppCall();

    /** Registers the dialog's result callback with the callback manager. */
    protected abstract void registerCallbackImpl(CallbackManagerImpl callbackManager, com.android.volley.RequestQueue.AdSourceListener callback);

    /** The mode handlers, in order of preference. */
    protected abstract List<ModeHandler> getOrderedModeHandlers();

    /** One way of showing a dialog's content. */
    public abstract class ModeHandler {
    }
}

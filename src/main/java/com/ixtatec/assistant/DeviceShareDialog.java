/*
 * Facebook share dialog that accepts only link content and Open Graph content, and shows it by
 * starting FacebookActivity with the DeviceShareDialogFragment action and the content as an extra.
 * Each constructor binds the dialog to an Activity or to either kind of Fragment under the
 * DeviceShare request code. registerCallbackImpl registers a DeviceShareCallback with the callback
 * manager under that same code.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;

import java.util.List;

public final class DeviceShareDialog extends com.facebook.internal.FacebookDialogBase {

    /**
     * Derived from the SDK's DeviceShare offset and used both when starting the activity and when
     * registering the callback.
     */
    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.DeviceShare.toRequestCode();

    static final class DeviceShareCallback implements com.facebook.FacebookCallback {
    }

    public DeviceShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public DeviceShareDialog(Fragment fragment) {
        super(new com.facebook.internal.FragmentWrapper(fragment), REQUEST_CODE);
    }

    public DeviceShareDialog(android.support.v4.app.Fragment fragment) {
        super(new com.facebook.internal.FragmentWrapper(fragment), REQUEST_CODE);
    }

    @Override
    protected final boolean canShowImpl(Object content, Object mode) {
        // No null check is needed here, because instanceof is false for null, so null content
        // returns false.
        ShareContent shareContent = (ShareContent) content;
        if ((shareContent instanceof ShareLinkContent) || (shareContent instanceof ShareOpenGraphContent)) {
            return true;
        }
        return false;
    }

    @Override
    protected final void showImpl(Object content, Object mode) {
        ShareContent shareContent = (ShareContent) content;
        // Null is rejected before the type check so that the caller gets a specific message rather
        // than the unsupported-type one.
        if (shareContent == null) {
            throw new FacebookException("Must provide non-null content to share");
        } else if ((shareContent instanceof ShareLinkContent) || (shareContent instanceof ShareOpenGraphContent)) {
            Intent intent = new Intent();
            intent.setClass(com.facebook.FacebookSdk.getApplicationContext(), FacebookActivity.class);
            intent.setAction("DeviceShareDialogFragment");
            // The content is passed whole as the "content" extra, and the activity is started
            // under getRequestCode(), which is the code registerCallbackImpl uses.
            intent.putExtra("content", shareContent);
            startActivityForResult(intent, getRequestCode());
        } else {
            throw new FacebookException(getClass().getSimpleName() + " only supports ShareLinkContent or ShareOpenGraphContent");
        }
    }

    @Override
    protected final com.facebook.internal.AppCall createBaseAppCall() {
        return null;
    }

    @Override
    protected final List<com.facebook.internal.FacebookDialogBase<ShareContent, Object>.ModeHandler> getOrderedModeHandlers() {
        return null;
    }

    @Override
    protected final void registerCallbackImpl(CallbackManagerImpl callbackManagerImpl, com.android.volley.RequestQueue.AdSourceListener callback) {
        callbackManagerImpl.registerCallback(getRequestCode(), new DeviceShareCallback());
    }
}

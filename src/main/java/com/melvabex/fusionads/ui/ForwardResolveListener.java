package com.melvabex.fusionads.ui;

import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Forwards a resolve result to its GPForwardActivity, held weakly so a pending resolve does not
 * keep a closed activity alive.
 */
final class ForwardResolveListener implements ResolveRequest.ResultListener {
    private final WeakReference<GPForwardActivity> activity;

    ForwardResolveListener(GPForwardActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void onResolved(ResolveRequest request, boolean succeeded, Uri uri, String originUrl, boolean fromCache) {
        GPForwardActivity target = activity.get();
        if (target != null && !target.isFinishing()) {
            target.onResolved(request, succeeded, uri, originUrl, fromCache);
        }
    }
}

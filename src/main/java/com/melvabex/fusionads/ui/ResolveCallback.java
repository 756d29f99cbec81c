/*
 * Base hooks for redirect events that do nothing; rewriteUrl returns the url unchanged.
 */
package com.melvabex.fusionads.ui;

public class ResolveCallback {

    public void onStart(ResolveRequest request) {
    }

    public String rewriteUrl(ResolveRequest request, String url) {
        return url;
    }

    public void onFinish() {
    }

    public void onError() {
    }
}

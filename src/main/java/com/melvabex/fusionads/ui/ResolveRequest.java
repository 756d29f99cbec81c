/*
 * Holds the settings for one resolve: the ordered set of click URLs to follow, and the target url
 * that a resolved link's id must match and that keys the cache. It also carries timeouts in ms,
 * how long a success stays cached, the result listener, and free-form extras.
 */
package com.melvabex.fusionads.ui;

import android.net.Uri;
import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.List;

public final class ResolveRequest {
    private long resolveTimeout;
    private long connectTimeout;
    private long readTimeout;
    private long maxAge;
    private String url;
    private ResultListener listener;
    private LinkedHashSet<String> urls;
    private Bundle extras;

    /**
     * Defaults are 60000 ms for the overall resolve and for each connection's connect and read,
     * and a cache max age of 600000 ms, which is ten minutes.
     */
    public ResolveRequest() {
        this.urls = new LinkedHashSet();
        this.resolveTimeout = 60000L;
        this.connectTimeout = 60000L;
        this.readTimeout = 60000L;
        this.maxAge = 600000L;
        this.extras = new Bundle();
    }

    /**
     * Halves the cache lifetime to 300000 ms.
     */
    public final void setShortMaxAge() {
        this.maxAge = 300000L;
    }

    public final void setResolveTimeout(long resolveTimeout) {
        this.resolveTimeout = resolveTimeout;
    }

    public final ResultListener getListener() {
        return this.listener;
    }

    public final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final LinkedHashSet<String> getUrls() {
        return this.urls;
    }

    /**
     * The list must not be null. Duplicates are dropped and first-seen order is kept, which fixes
     * the order in which tasks are started and awaited.
     */
    public final void addUrls(List<String> list) {
        urls.addAll(list);
    }


    public final void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public final void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public final String getUrl() {
        return this.url;
    }

    public final long getResolveTimeout() {
        return this.resolveTimeout;
    }

    public final long getMaxAge() {
        return this.maxAge;
    }

    public final Bundle getExtras() {
        return this.extras;
    }

    public final long getConnectTimeout() {
        return this.connectTimeout;
    }

    public final long getReadTimeout() {
        return this.readTimeout;
    }

    public interface ResultListener {
        void onResolved(ResolveRequest request, boolean succeeded, Uri uri, String originUrl, boolean fromCache);
    }
}

/*
 * Follows a request's click URLs in parallel and picks the one that ends on a store link for the
 * requested package, caching the outcome per package. resolve, holding the instance lock, either
 * returns a cached ResolveFuture or starts one RedirectTask per URL on a cached thread pool, plus
 * a ResolveFuture that waits on them in the same pool. The ResolveFuture chooses a result with
 * awaitFirstResult. On success it stores the result in the shared cache of up to 50 entries; on
 * failure it removes the entry. Either way it posts the outcome to the request's listener on the
 * main thread.
 */
package com.melvabex.fusionads.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Callback style resolver.
 */
public final class RedirectResolver {

    /**
     * Single process-wide instance, created from the application context so no Activity is held.
     */
    private static @SuppressLint("StaticFieldLeak") RedirectResolver instance;

    private ExecutorService executor = Executors.newCachedThreadPool();
    private Handler handler;
    private Context context;
    private CallbackProvider callbackProvider;

    /**
     * Keyed by the request's url, which is the package name when called from GPForwardActivity.
     * The map keeps insertion order, so adding a 51st key evicts the key inserted first; putting
     * an existing key again keeps its position. Every read and write happens under this resolver's
     * lock.
     */
    private final LinkedHashMap<String, ResolveFuture> cache = new LinkedHashMap<String, ResolveFuture>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ResolveFuture> eldest) {
            return size() > 50;
        }
    };

    private RedirectResolver(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Scores a task. It returns 0 when the task is not done, failed, returned null, or has an id
     * query parameter that differs from url. It returns 1 when the id matches but there is no
     * referrer, and 2 when the id matches and a referrer is present. For url p, a task ending on
     * details?id=p&referrer=r scores 2, and one ending on details?id=p scores 1.
     */
    private static int resolveState(String url, Future<Uri> resolve) {
        if (resolve.isDone()) {
            Uri uri = null;
            try {
                uri = resolve.get();
            } catch (Exception ignore) {
            }

            if (uri != null) {
                String id = uri.getQueryParameter("id");
                String referrer = uri.getQueryParameter("referrer");
                if (TextUtils.equals(url, id)) {
                    return TextUtils.isEmpty(referrer) ? 1 : 2;
                }
            }
        }

        return 0;
    }

    public static synchronized RedirectResolver getInstance(Context context) {
        if (instance == null) {
            instance = new RedirectResolver(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Posts to the main looper so listeners always run on the UI thread; a null listener means
     * nothing is sent.
     */
    private void dispatchResult(final ResolveRequest request, final ResolveRequest.ResultListener listener, final boolean succeeded, final Uri uri, final String ad, final boolean fromCache) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResolved(request, succeeded, uri, ad, fromCache);
                }
            });
        }
    }

    /**
     * Waits on the tasks in list order, splitting what is left of maxDelayMs evenly among the
     * tasks not yet waited on. After each wait it rescans every task waited on so far, since
     * earlier ones may have finished meanwhile. A score of 2 wins at once; a score of 1 wins only
     * on the last task. With three tasks and 15000 ms, it waits up to 5000 ms on the first, half
     * of what remains on the second, and all the rest on the third. It returns null if nothing
     * qualifies, including for an empty list.
     */
    private static Pair<String, Future<Uri>> awaitFirstResult(ResolveRequest request, @NonNull List<Pair<String, Future<Uri>>> resolves, long maxDelayMs) throws TimeoutException {
        List<Pair<String, Future<Uri>>> done = new LinkedList<>();
        long expired = System.currentTimeMillis() + maxDelayMs;
        int size = resolves.size();
        for (int i = 0; i < size; i++) {
            Pair<String, Future<Uri>> current = resolves.get(i);
            try {
                // spread the remaining time over the resolves still to wait for
                long remaining = size - i;
                long wait = expired - System.currentTimeMillis();
                if (remaining > 0L) {
                    wait /= remaining;
                }
                // Failures and timeouts are ignored here; the task is judged by resolveState just
                // below.
                current.second.get(wait, TimeUnit.MILLISECONDS);
            } catch (Exception ignore) {
            }

            done.add(current);
            for (Pair<String, Future<Uri>> next : done) {
                int state = resolveState(request.getUrl(), next.second);
                // Precedence reads as state == 2 || (state == 1 && this is the last task).
                if (state == 2 || state == 1 && i == size - 1) {
                    return next;
                }
            }

            if (System.currentTimeMillis() > expired) {
                throw new TimeoutException();
            }
        }
        return null;
    }

    /**
     * A cached future is reused only when it is finished and unexpired; its result is replayed to
     * this request's listener, marked fromCache. Anything else starts a fresh set of tasks and
     * replaces the cache entry. That includes a finished but unsuccessful future, whose expiresAt
     * was never set, so it counts as expired. An empty url bypasses the cache.
     */
    private ResolveFuture resolveCached(final @NonNull ResolveRequest request) {
        String url = request.getUrl();
        ResolveFuture loader = TextUtils.isEmpty(url) ? null : cache.get(url);
        String lastAd = null;
        if (loader != null) {
            // lastAd is the source URL of the winning task, or null while the future is running or
            // when it chose none.
            lastAd = loader.isDone() ? loader.result == null ? null : loader.result.first : null;
        }
        if (loader == null || !loader.isDone() || loader.isExpired()) {
            loader = startResolves(request);
            if (!TextUtils.isEmpty(url)) {
                cache.put(url, loader);
            }
        } else {

            ResolveRequest.ResultListener listener = request.getListener();
            if (listener != null) {
                dispatchResult(request, listener, loader.succeeded, loader.resolvedUri, lastAd, true);
            }
        }
        return loader;
    }

    /**
     * Each URL in the request's set gets its own task and, if a provider is set, its own callback.
     * The request's long connect and read timeouts are cast to int for the connection.
     */
    private ResolveFuture startResolves(ResolveRequest request) {
        List<Pair<String, Future<Uri>>> actions = new ArrayList<>();
        LinkedHashSet<String> urls = request.getUrls();
        for (String item : urls) {
            ResolveCallback callback = null;
            if (callbackProvider != null) {
                callback = callbackProvider.getCallback();
            }
            RedirectTask task = new RedirectTask(context, item, new ResolverCallbackAdapter(request, callback));
            task.setTimeout(request.getResolveTimeout());
            task.setConnectTimeout((int) request.getConnectTimeout());
            task.setReadTimeout((int) request.getReadTimeout());

            Future<Uri> future = executor.submit(task);
            actions.add(new Pair<>(item, future));
        }


        ResolveFuture future = new ResolveFuture(request, actions);
        // The ResolveFuture runs in the same pool to wait on the tasks, so resolve itself never
        // blocks on the network.
        executor.execute(future);
        return future;
    }

    public final synchronized ResolveFuture resolve(final @NonNull ResolveRequest request) {
        return resolveCached(request);
    }

    /**
     * Looks up by package name without starting anything; returns null when nothing is cached.
     */
    public final synchronized ResolveFuture getCached(String gpUrl) {
        return cache.get(gpUrl);
    }

    /**
     * Combines the per-URL tasks into one outcome. done and the ConditionVariable are set only at
     * the end of run, in a finally block, so waiting callers are released whether run succeeded,
     * failed or threw. cancel does nothing.
     */
    public final class ResolveFuture implements Runnable, Future<Uri> {
        private List<Pair<String, Future<Uri>>> pending;
        private final ConditionVariable ready;
        private ResolveRequest request;
        private boolean done;
        private Uri resolvedUri;
        private Pair<String, Future<Uri>> result;
        private boolean succeeded;
        private RedirectResolver owner;
        /**
         * Stays 0 unless run succeeds, so an unsuccessful future always reports itself as expired.
         */
        private long expiresAt;

        private ResolveFuture(@NonNull ResolveRequest request, List<Pair<String, Future<Uri>>> resolves) {
            owner = RedirectResolver.this;
            pending = new ArrayList<>();
            ready = new ConditionVariable();
            this.request = request;
            pending.addAll(resolves);
        }

        public final boolean isExpired() {
            return System.currentTimeMillis() > expiresAt;
        }

        public final boolean isSucceeded() {
            return succeeded;
        }

        /**
         * A null timeout blocks until run finishes, a positive one waits that many ms, and zero or
         * a negative value does not wait. If run is still not done afterwards, a TimeoutException
         * is thrown.
         */
        private Uri awaitUri(Long timeout) throws InterruptedException, TimeoutException, ExecutionException {
            if (done) {
                return resolvedUri;
            } else {
                if (timeout == null) {
                    ready.block();
                } else if (timeout > 0) {
                    ready.block(timeout);
                }

                if (!done) {
                    throw new TimeoutException();
                } else {
                    return resolvedUri;
                }
            }
        }

        public final Uri getUri() throws InterruptedException, ExecutionException {
            try {
                return awaitUri(null);
            } catch (TimeoutException e) {
                // An untimed wait cannot time out, so reaching this would mean that invariant was
                // broken.
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public Uri get() throws InterruptedException, ExecutionException {
            return getUri();
        }

        @Override
        public Uri get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return awaitUri(TimeUnit.MILLISECONDS.convert(timeout, unit));
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public void run() {
            try {
                // Success needs a winning task whose URI's id equals the request url. The cache
                // entry is then refreshed with expiresAt set to maxAge from now, and the listener
                // gets the URI with its source URL. Any other outcome removes the entry and
                // reports failure. If an exception is thrown, including a timeout from
                // awaitFirstResult, the catch only logs it and no listener call is made.
                result = RedirectResolver.awaitFirstResult(request, pending, request.getResolveTimeout());
                ResolveRequest.ResultListener listener = request.getListener();
                if (result != null && result.second != null) {
                    // This returns promptly because awaitFirstResult only returns a task that is
                    // already done.
                    resolvedUri = result.second.get();
                    if (resolvedUri != null) {
                        String id = resolvedUri.getQueryParameter("id");
                        if (TextUtils.equals(id, request.getUrl())) {
                            // The cache is shared with resolve and getCached, which synchronize on
                            // the same resolver.
                            synchronized (owner) {

                                if (!TextUtils.isEmpty(id)) {
                                    expiresAt = request.getMaxAge() + System.currentTimeMillis();
                                    cache.put(id, this);
                                }
                            }

                            dispatchResult(request, listener, true, resolvedUri, result.first, false);
                            succeeded = true;
                            return;
                        }
                    }
                }

                synchronized (owner) {
                    cache.remove(this.request.getUrl());
                }

                dispatchResult(request, listener, false, null, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                done = true;
                ready.open();
            }
        }
    }

    public final void setCallbackProvider(CallbackProvider callbackProvider) {
        this.callbackProvider = callbackProvider;
    }

    /**
     * Adapts RedirectTask events to a ResolveCallback, adding the request. Codes, messages and
     * URIs are dropped for onError and onFinish. With no callback every event is ignored and URLs
     * pass through unchanged.
     */
    final class ResolverCallbackAdapter implements RedirectTask.RedirectListener {
        private ResolveRequest request;
        private ResolveCallback callback;

        public ResolverCallbackAdapter(ResolveRequest request, ResolveCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public final String rewriteUrl(String url, int statusCode) {
            return callback == null ? url : callback.rewriteUrl(request, url);
        }

        @Override
        public final void onError(final int code, final String message) {
            if (callback != null) {
                callback.onError();
            }

        }

        @Override
        public final void onFinish(final Uri uri) {
            if (callback != null) {
                callback.onFinish();
            }
        }

        @Override
        public final void onUrl(String url) {
            if (callback != null) {
                callback.onStart(request);
            }

        }
    }
}

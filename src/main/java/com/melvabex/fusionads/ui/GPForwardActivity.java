/*
 * Shows a progress screen while an ad's click URLs are followed in the background, then opens the
 * Play Store. launch starts the screen only if the Play Store package is installed. onCreate
 * reuses a finished, successful cached resolution from RedirectResolver, or builds a
 * ResolveRequest keyed by the package name and starts a progress animation lasting as long as the
 * resolve timeout. When isGooglePlayAvailable is false, the plain details page opens at once. A
 * result in onResolved opens the resolved market link or the details page; if the animation ends
 * first without the store having been launched, the screen closes itself.
 */
package com.melvabex.fusionads.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatec.assistant.AdEventHelper;
import com.ixtatec.assistant.minecraft.R;

import java.util.ArrayList;
import java.util.List;

public class GPForwardActivity extends Activity implements Animator.AnimatorListener, ResolveRequest.ResultListener {

    private String packageName;
    private List<String> clickUrls;
    private boolean launchedMarket;
    private ProgressBar progressBar;
    private Animator progressAnimator;
    /**
     * Duration in ms for both the progress bar and the resolve; onCreate raises it to at least
     * 15000.
     */
    private int timeoutMs = 15000;
    private ResolveRequest resolveRequest;
    private String packageLabel;

    /**
     * When no package info is found for the Play Store package, only a short toast is shown. A
     * negative timeout is left out of the intent, so onCreate falls back to its default.
     */
    public static void launch(Context ctx, String packageLabel, String iconUrl, ArrayList<String> clickUrl,
                              int timeout, String packageName, int pageId, int adSource) {
        if (AdEventHelper.getPackageInfo(ctx, "com.android.vending") == null) {
            Toast.makeText(ctx, R.string.fy, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(ctx, GPForwardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // NEW_TASK is needed because ctx may be a non-Activity context, such as the
            // application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_icon_url", iconUrl);
            intent.putExtra("extra_package_label", packageLabel);
            intent.putStringArrayListExtra("extra_click_url", clickUrl);
            intent.putExtra("extra_packagename", packageName);
            intent.putExtra("pageId", pageId);
            intent.putExtra("adSource", adSource);
            if (timeout >= 0) {
                intent.putExtra("extra_time_out", timeout);
            }
            ctx.startActivity(intent);
            // Only an Activity can suppress its transition animation; other contexts skip this
            // step.
            if (ctx instanceof Activity) {
                ((Activity) ctx).overridePendingTransition(0, 0);
            }
        }
    }

    private int pageId;
    private int adSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4);
        progressBar = (ProgressBar) findViewById(R.id.d5);
        TextView tv = (TextView) findViewById(com.facebook.ads.R.id.text);

        Intent intent = getIntent();

        clickUrls = intent.getStringArrayListExtra("extra_click_url");
        packageName = intent.getStringExtra("extra_packagename");
        pageId = intent.getIntExtra("pageId", 0);
        adSource = intent.getIntExtra("adSource", 7);

        packageLabel = getIntent().getStringExtra("extra_package_label");
        // Timeouts below 15000 are raised: an extra of 5000 gives 15000, while 20000 stays 20000.
        timeoutMs = Math.max(15000, intent.getIntExtra("extra_time_out", 15000));
        progressBar.setMax(10000);
        // The bar runs from 0 to 10000 over the full timeout, fast at first and then slowing. Its
        // end, through onAnimationEnd, is the fallback when no result comes back in time.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 10000);
        progressAnimator.setInterpolator(new DecelerateInterpolator(4));
        progressAnimator.addListener(this);
        progressAnimator.setDuration(timeoutMs);
        if (AdEventHelper.isGooglePlayAvailable(getApplicationContext())) {
            // A resolution that already finished with success is used at once, with no progress
            // screen. Expiry is not checked here, and any exception while reading it falls through
            // to a fresh request.
            RedirectResolver.ResolveFuture future = RedirectResolver.getInstance(this).getCached(packageName);
            if (future != null) {
                try {
                    if (future.isDone() && future.isSucceeded()) {
                        handleUri(future.getUri());
                        return;
                    }
                } catch (Exception ignore) {
                }

            }

            resolveRequest = new ResolveRequest();
            resolveRequest.getExtras().putString("pkgName", packageName);
            resolveRequest.getExtras().putString("pageId", String.valueOf(pageId));
            resolveRequest.getExtras().putString("adSource", String.valueOf(adSource));
            // The package name is the cache key, and a resolved link's id parameter must equal it
            // to count as a success.
            resolveRequest.setUrl(packageName);
            // This matches the animator duration, so the resolver and the progress bar give up at
            // about the same time.
            resolveRequest.setResolveTimeout(timeoutMs);
            resolveRequest.addUrls(clickUrls);
            resolveRequest.setListener(new ForwardResolveListener(this));
            resolveRequest.getExtras().putString("pkgName", packageName);
            RedirectResolver.getInstance(this).resolve(resolveRequest);
            progressAnimator.start();
            tv.setText(getString(R.string.g0, packageLabel));
        } else {
            openMarket(Uri.parse("market://details?id=" + packageName));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed first because cancel also fires onAnimationEnd, which would
        // otherwise show the timeout toast and finish again.
        if (progressAnimator.isRunning()) {
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }

        // Clearing the listener means a result dispatched later finds nothing to deliver to.
        if (resolveRequest != null) {
            resolveRequest.setListener(null);
        }

    }

    /**
     * launchedMarket is set before the attempt, so even a failed start counts as launched for
     * onPause and onAnimationEnd. On failure a long toast is shown and the activity stays open.
     */
    private void openMarket(Uri uri) {
        try {
            launchedMarket = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AdEventHelper.isGooglePlayAvailable(getApplicationContext())) {
                // The Play Store package is pinned only when isGooglePlayAvailable is true;
                // otherwise any app that handles the URI may open it.
                intent.setPackage("com.android.vending");
            }
            intent.setData(uri);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Toast.makeText(GPForwardActivity.this, R.string.fy, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The resolved link is opened only when its id equals the package name and it carries a
     * non-empty referrer. A link without a referrer, a link for another id, or one that fails to
     * parse falls back to the plain details page.
     */
    private void handleUri(Uri uri) {
        String referrer = null;
        boolean available = false;
        try {
            String id = uri.getQueryParameter("id");
            referrer = uri.getQueryParameter("referrer");
            available = TextUtils.equals(id, packageName);
        } catch (Exception ignore) {
        }
        try {
            if (!TextUtils.isEmpty(referrer) && available) {
                openMarket(uri);
            } else {
                openMarket(Uri.parse("market://details?id=" + packageName));
            }
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public final void onResolved(ResolveRequest request, boolean success, Uri uri, String originUrl, boolean fromCache) {
        if (success) {
            handleUri(uri);
        } else {
            openMarket(Uri.parse("market://details?id=" + packageName));
        }

        if (resolveRequest != null) {
            resolveRequest.setListener(null);
        }
    }


    @Override
    public void finish() {
        super.finish();

        // Suppresses the exit animation on every finish, matching the zero transition used in
        // launch.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        // Once the store has been opened, the bar jumps to full so it reads as complete when the
        // user returns.
        if (launchedMarket) {
            if (progressAnimator.isRunning()) {
                progressAnimator.end();
            }
            progressBar.setProgress(10000);
        }
        super.onPause();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This is the timeout path: the bar ran out before the store opened. isFinishing avoids
        // starting a second finish once one has already begun.
        if (!launchedMarket && !isFinishing()) {
            Toast.makeText(GPForwardActivity.this, R.string.g1, Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}

package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.stubserver.ReplacementServer;
import com.melvabex.fusionads.AdListener2;
import com.melvabex.fusionads.adview.ui.InterstitialActivity;
import com.melvabex.fusionads.formats.FusionAd;
import com.melvabex.fusionads.formats.VNativeCommAdView;
import com.melvabex.fusionads.loader.AdCache;
import com.melvabex.fusionads.ui.GPForwardActivity;
import com.melvabex.tracker.ext.TrackerClientExt;
import com.melvabex.tracker.ext.TrackerExt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** FusionAds loads ads per page through its waterfall and cache, renders them, and forwards a click to the store. */
@RunWith(RobolectricTestRunner.class)
public class FusionAdsTest {
    private static final String PKG = "com.example.blockcraft";
    private ReplacementServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** What a load delivered: the ads, or CANCELLED. */
    private static final class Result implements AdListener2 {
        volatile List<FusionAd> ads;
        volatile boolean cancelled;

        @Override
        public void onLoadCancelled() {
            cancelled = true;
        }

        @Override
        public void onAdLoaded(List<FusionAd> ads) {
            this.ads = ads;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        savePolicy("{\"pageId\":19,\"enable\":true,\"ads\":[{\"placementId\":\"fb1\",\"adSource\":4,\"adWaitDelay\":10000},"
                + "{\"placementId\":\"\",\"adSource\":8,\"adGetDelay\":5000,\"adWaitDelay\":15000}]},"
                + "{\"pageId\":3,\"enable\":true,\"ads\":[{\"placementId\":\"\",\"adSource\":8,\"adWaitDelay\":10000}]},"
                + "{\"pageId\":5,\"enable\":false,\"ads\":[{\"placementId\":\"\",\"adSource\":8}]}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Stores a policy with these pages and makes it the one in memory. */
    private void savePolicy(String pages) {
        com.android.volley.NetworkResponse.getQueue().savePolicy(com.android.volley.RequestQueue.parsePolicyResponse("{\"data\":{\"adPolicy\":{\"policyId\":1,"
                + "\"cacheTTL\":{\"4\":60,\"8\":60},\"policy\":[" + pages + "]}}}"));
        AdPolicyManager.getInstance(app).loadPolicy();
        AdCache.getInstance().removeAd(AdCache.buildKey(19, "fb1", 4));
        AdCache.getInstance().putPageAds(19, null);
        AdCache.getInstance().putPageAds(3, null);
    }

    private static void runUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.call());
    }

    private FusionAd loadNewsAd() throws Exception {
        final Result result = new Result();
        FusionAds.loadAd(app, 19, result);
        runUntil(() -> result.ads != null || result.cancelled);
        assertNotNull(result.ads);
        return result.ads.get(0);
    }

    @Test
    public void initAndSetConfigSendAdEventsToAnalytics() throws Exception {
        TrackerClientExt tracker = TrackerExt.newTrackerClientExt();
        tracker.events.clear();
        loadNewsAd();
        boolean fbNoFill = false;
        boolean serverLoaded = false;
        for (TrackerClientExt.Event e : tracker.events.toArray(new TrackerClientExt.Event[0])) {
            fbNoFill |= e.name.equals(AdEventNames.fbLoadResultEvent) && "false".equals(e.content.optString("result"));
            serverLoaded |= e.name.equals(AdEventNames.adServerLoadResultEvent) && "true".equals(e.content.optString("result"));
        }
        assertTrue(fbNoFill);
        assertTrue(serverLoaded);
    }

    @Test
    public void newsPageLoadsThroughWaterfallIntoCache() throws Exception {
        FusionAd ad = loadNewsAd();
        // The Facebook source answers no fill, so the own server's offer is taken without waiting its 5 s delay.
        assertEquals(8, ad.getAdSource());
        assertEquals(19, ad.getPageId());
        assertEquals("Block Craft", ad.getPlacementName());
        assertEquals(PKG, ad.getRequestId());
        assertSame(ad, FusionAds.getCachedAds(19).get(0));
    }

    @Test
    public void sourceNotStartedYetIsWaitedForOnADeviceUpLong() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        assertEquals(8, loadNewsAd().getAdSource());
    }

    @Test
    public void sourceThatNeverAnswersIsDroppedAtItsDeadline() throws Exception {
        // the offers server takes the connection and never answers
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ServerUrls.adOffersUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/v1/aff_getad";
        savePolicy("{\"pageId\":19,\"enable\":true,\"ads\":[{\"placementId\":\"fb1\",\"adSource\":4,\"adWaitDelay\":10000},"
                + "{\"placementId\":\"\",\"adSource\":8,\"adWaitDelay\":1000}]}");
        Result result = new Result();
        FusionAds.loadAd(app, 19, result);
        // well before the ad request's own socket timeouts (2.5 s, then 5 s)
        for (long end = System.currentTimeMillis() + 2000; !result.cancelled && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        silent.close();
        assertTrue(result.cancelled);
    }

    @Test
    public void cachedAdIsServedAndPageOffOrMissingCancels() throws Exception {
        FusionAd cached = new FusionAd.FusionAdBuilder().setAdSource(4).setTtlMinutes(60).build();
        AdCache.getInstance().putAd(AdCache.buildKey(19, "fb1", 4), cached);
        assertSame(cached, loadNewsAd());

        Result off = new Result();
        assertNull(FusionAds.loadAd(app, 5, off));
        assertTrue(off.cancelled);
        Result missing = new Result();
        assertNull(FusionAds.loadAd(app, 2, missing));
        assertTrue(missing.cancelled);
    }

    @Test
    public void ownServerOfferIsRenderedWithTextsAndImages() throws Exception {
        FusionAd ad = loadNewsAd();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        VNativeCommAdView view = FusionAds.renderNativeAd(host, container, ad);
        assertEquals("Block Craft", ((TextView) view.findViewById(R.id.e4)).getText().toString());
        assertEquals("A building game", ((TextView) view.findViewById(R.id.e5)).getText().toString());
        assertEquals("Install", ((TextView) view.findViewById(R.id.dl)).getText().toString());
        final ImageView icon = view.findViewById(R.id.e3);
        final ImageView banner = view.getImageView();
        runUntil(() -> icon.getDrawable() != null && banner.getDrawable() != null);
    }

    @Test
    public void clickResolvesToStoreLinkWithReferrer() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(store);
        FusionAd ad = loadNewsAd();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        VNativeCommAdView view = FusionAds.renderNativeAd(host, container, ad);
        // What the view does once the ad is seen (Robolectric's window never counts as visible): the impression is
        // reported, and the click URL is not requested before the click.
        AdEventHelper.instance.reportImpression((AdManager) ad.getAdObject());
        AdEventHelper.instance.resolveClickUrl(host, ad);
        runUntil(() -> server.adTracking().contains("impression:" + PKG));
        assertFalse(server.adTracking().contains("click:" + PKG));

        view.getContainerView().performClick();
        Intent forward = shadowOf(host).getNextStartedActivity();
        assertEquals(GPForwardActivity.class.getName(), forward.getComponent().getClassName());
        final GPForwardActivity activity = Robolectric.buildActivity(GPForwardActivity.class, forward).setup().get();
        runUntil(activity::isFinishing);
        Intent storeIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, storeIntent.getAction());
        assertEquals("com.android.vending", storeIntent.getPackage());
        assertEquals(PKG, storeIntent.getData().getQueryParameter("id"));
        assertEquals("utm_source=assistant", storeIntent.getData().getQueryParameter("referrer"));
        assertTrue(server.adTracking().contains("click:" + PKG));
    }

    @Test
    public void interstitialScreenShowsThePreloadedAdAndClosesOnItsControl() throws Exception {
        FusionAds.loadAd(app);
        runUntil(() -> FusionAds.getCachedAds(3) != null && !FusionAds.getCachedAds(3).isEmpty());
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class,
                new Intent(app, InterstitialActivity.class).putExtra("pageId", 3)).setup().get();
        assertFalse(activity.isFinishing());
        TextView title = activity.findViewById(R.id.e4);
        assertEquals("Block Craft", title.getText().toString());
        activity.findViewById(R.id.dc).performClick();
        assertTrue(activity.isFinishing());

        InterstitialActivity noPage = Robolectric.buildActivity(InterstitialActivity.class,
                new Intent(app, InterstitialActivity.class)).setup().get();
        assertTrue(noPage.isFinishing());
    }
}

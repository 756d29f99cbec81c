package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.stubserver.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The request queue (Volley) loads images and posts JSON, and RequestQueue keeps the ad policy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VolleyQueueTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(Object[] slot) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; slot[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    @Test
    public void imageUrlEndsAsABitmapInItsView() throws Exception {
        AppInviteContent.Builder.initImageLoader(context);
        final ImageView view = new ImageView(context);
        AppInviteContent.Builder.getImageLoader().get(server.url() + "/files/icon.png",
                com.android.volley.toolbox.ImageLoader.getImageListener(view));
        for (long end = System.currentTimeMillis() + 20000; view.getDrawable() == null
                && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(48, bitmap.getWidth());
        assertEquals(0xFF28A03C, bitmap.getPixel(10, 10));
    }

    @Test
    public void adRequestReachesTheServerAndItsOffersTheListener() throws Exception {
        com.android.volley.NetworkResponse.initQueue(context);
        final Object[] result = new Object[1];
        AdRequesterImpl requester = new AdRequesterImpl(context);
        requester.setListener(new AdLoader2.AdLoadListener() {
            public void onLoaded(List<AdManager> managers) {
                result[0] = managers;
            }

            public void onError(String message) {
                result[0] = "error " + message;
            }
        });
        requester.load();
        waitFor(result);
        List<?> managers = (List<?>) result[0];
        assertEquals(2, managers.size());
        assertEquals("com.example.blockcraft", ((AdManager) managers.get(0)).getPackageName());
        assertEquals("\u00cele C\u00e9leste \u2601", ((AdManager) managers.get(1)).getTitle());
        assertTrue(server.adTracking().isEmpty());
    }

    @Test
    public void policySavedThroughTheQueueLoadsBackEqual() {
        com.android.volley.NetworkResponse.initQueue(context);
        AdPolicyManager.getInstance(context);
        com.android.volley.RequestQueue store = com.android.volley.NetworkResponse.getQueue();
        AdPolicy saved = com.android.volley.RequestQueue.parsePolicyResponse("{\"data\":{\"adPolicy\":{\"status\":1,\"ttl\":12,\"policyId\":7,"
                + "\"AdMobAid\":\"ca-app-pub-0~1\",\"adsInterval\":30,\"adsIntervalPageIds\":[1,3],"
                + "\"cacheTTL\":{\"4\":60},\"policy\":[{\"pageId\":1,\"enable\":true,\"ads\":[{\"placementId\":\"p1\","
                + "\"adSource\":8,\"adWaitDelay\":10000}]}],\"ru\":{}}}}");
        store.savePolicy(saved);
        AdPolicy loaded = store.loadPolicy();
        assertEquals(com.android.volley.RequestQueue.policyToJson(saved), com.android.volley.RequestQueue.policyToJson(loaded));
        assertEquals("ca-app-pub-0~1", loaded.getAdMobAppId());
        assertEquals(7, loaded.getPolicyId());

        store.clearPolicy();
        AdPolicy bundled = store.loadPolicy();
        assertNotNull(bundled);
        assertEquals(1, bundled.getPolicyId());
    }
}

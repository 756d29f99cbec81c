package com.melvabex.sdk.business.iab.oversea.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.ixtatec.assistant.ActionCallback;
import com.ixtatec.assistant.TestServer;
import com.ixtatec.stubserver.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/** A Play purchase as the app starts it: order on the server, the store's answer, verify on the server. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;
    private KeyPair storeKeys;
    private final Object[] outcome = new Object[1];

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        storeKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingServiceStandIn(app));
    }

    @After
    public void tearDown() {
        InAppBillingServiceStandIn.payWith(null);
        server.stop();
    }

    /** Starts the purchase as the app does and answers the store's purchase screen. */
    private GooglePlayActivity buyAndAnswer() throws Exception {
        String publicKey = Base64.encodeToString(storeKeys.getPublic().getEncoded(), Base64.NO_WRAP);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.android.volley.RequestQueue.startGooglePlay(host, "coins_100", publicKey, 0, "buyer@example.com", new ActionCallback() {
            public void onComplete() {
                outcome[0] = "complete";
            }

            public void onResult(int result) {
                outcome[0] = result;
            }
        });
        GooglePlayActivity activity = Robolectric.buildActivity(GooglePlayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        for (long end = System.currentTimeMillis() + 20000; shadow.getLastIntentSenderRequest() == null
                && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        Intent answer = new Intent();
        int resultCode = InAppBillingServiceStandIn.answerPurchase(answer);
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, resultCode, answer);
        for (long end = System.currentTimeMillis() + 20000; outcome[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return activity;
    }

    @Test
    public void unpaidPurchaseReportsFailureAndFinishes() throws Exception {
        GooglePlayActivity activity = buyAndAnswer();
        assertEquals(-1005, outcome[0]);
        assertTrue(activity.isFinishing());
        assertEquals(1, server.orders().size());
        assertEquals("created", server.orders().get(0).get("state").getAsString());
    }

    @Test
    public void paidPurchaseIsVerifiedOnTheServer() throws Exception {
        InAppBillingServiceStandIn.payWith(storeKeys.getPrivate());
        GooglePlayActivity activity = buyAndAnswer();
        assertEquals("complete", outcome[0]);
        assertTrue(activity.isFinishing());
        assertEquals("verified", server.orders().get(0).get("state").getAsString());
        assertEquals(130, server.account("buyer@example.com").get("coins").getAsInt());
    }
}

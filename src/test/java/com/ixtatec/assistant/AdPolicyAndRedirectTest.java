package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.melvabex.fusionads.ui.RedirectTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The policy keeps each network's cache lifetime; a script-escaped store link keeps its referrer. */
@RunWith(RobolectricTestRunner.class)
public class AdPolicyAndRedirectTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cacheLifetimesSurviveTheStoredPolicy() {
        com.android.volley.RequestQueue store = com.android.volley.NetworkResponse.getQueue();
        store.savePolicy(com.android.volley.RequestQueue.parsePolicyResponse("{\"data\":{\"adPolicy\":{\"cacheTTL\":{\"4\":1,\"5\":2,\"6\":3,\"7\":4,"
                + "\"8\":5,\"9\":6,\"10\":7,\"12\":8},\"policy\":[{\"pageId\":19,\"enable\":true}]}}}"));
        AdPolicy.TtlConfig ttl = store.loadPolicy().getTtlConfig();
        assertEquals("1 2 3 4 5 6 7 8", ttl.getFacebookTtl() + " " + ttl.getAdxTtl() + " " + ttl.getAdMobTtl() + " "
                + ttl.getMoPubTtl() + " " + ttl.getYhTtl() + " " + ttl.getSource9Ttl() + " " + ttl.getSource10Ttl() + " "
                + ttl.getInMobiTtl());
    }

    @Test
    public void scriptEscapedStoreLinkKeepsItsReferrer() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            byte[] body = ("<script>var u=\"https://play.google.com/store/apps/details?id=com.example.x\\u0026referrer=utm_source%3Dad\";"
                    + "</script>").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            Uri uri = (Uri) new RedirectTask(app, "http://127.0.0.1:" + http.getAddress().getPort() + "/c", null).call();
            assertEquals("com.example.x", uri.getQueryParameter("id"));
            assertEquals("utm_source=ad", uri.getQueryParameter("referrer"));
        } finally {
            http.stop(0);
        }
    }
}

package com.ixtatec.assistant;

import static org.junit.Assert.assertTrue;

import android.support.v4.content.Loader;

import com.ixtatec.stubserver.ReplacementServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;

/**
 * Starts the replacement server (stubs/server) in-process on a free loopback port and points the app at it, for
 * tests; and waits for a loader's result on the main looper.
 */
public final class TestServer {
    private TestServer() {
    }

    /**
     * Starts a server with stubs/server/data.json and sets the "assistant.server" property to its URL. The app has
     * already started in a Robolectric test, so the URLs it took from the property at start are set here too:
     * ServerUrls.baseUrl, ServerUrls.adOffersUrl and the copy in GlobalParams.baseUrl; the config kept from an earlier
     * server is dropped. Stop the server after the test.
     */
    public static ReplacementServer start() throws IOException {
        // Port 0 lets the system pick a free loopback port, so tests never clash over a port.
        ReplacementServer server = ReplacementServer.start(0, new File(ReplacementServer.DEFAULT_DATA));
        System.setProperty("assistant.server", server.url());
        ServerUrls.baseUrl = server.url();
        ServerUrls.adOffersUrl = server.url() + "/v1/aff_getad";
        GlobalParams.baseUrl = ServerUrls.baseUrl;
        // Without this, ConfigLoader could hand back config holding the URLs of a server already
        // stopped.
        ConfigStore.configData = null;
        return server;
    }

    /** Waits (up to 20 s, running the main looper) for the loader's next result, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Loader<T> loader) throws InterruptedException {
        // result[1] marks delivery separately, because a loader may deliver null as its result.
        final Object[] result = new Object[2];
        loader.registerListener(0, new Loader.OnLoadCompleteListener<T>() {
            @Override
            public void onLoadComplete(Loader<T> l, T data) {
                result[0] = data;
                result[1] = Boolean.TRUE;
            }
        });
        // The result is delivered on the main looper, which only runs when idled here. The short
        // sleep gives the loader's background work time.
        for (long end = System.currentTimeMillis() + 20000; result[1] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("loader delivered no result", result[1] != null);
        return (T) result[0];
    }
}

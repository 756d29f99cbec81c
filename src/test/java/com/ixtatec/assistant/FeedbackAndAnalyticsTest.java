package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixtatec.stubserver.ReplacementServer;
import com.melvabex.tracker.ext.TrackerClientExt;
import com.melvabex.tracker.ext.TrackerExt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Feedback sent through its loader, and events reaching the tracker once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndAnalyticsTest {
    private ReplacementServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void feedbackLoaderStartsByItselfAndReachesTheServer() throws Exception {
        // No start call is made here; the loader has to begin loading on its own for await to
        // return.
        String reply = (String) TestServer.await(new FeedbackLoader(app, "Crashes on start", "me@example.com"));
        // An rc of 0 in the reply means the server accepted the feedback.
        assertEquals(0, new org.json.JSONObject(reply).getInt("rc"));
        assertEquals("me@example.com", server.feedback().get(0).get("contacts").getAsString());
    }

    @Test
    public void eventsReachTheTrackerWithTheirParameters() throws Exception {
        TrackerClientExt tracker = TrackerExt.newTrackerClientExt();
        // Checks the configured endpoint before any events are read.
        assertEquals("http://events.tracker.example/events", tracker.url);
        Map<String, String> params = new HashMap<>();
        params.put("page", "MainInformationFragment");
        Analytics.logEvent("action_load_data", params);
        List<TrackerClientExt.Event> events = tracker.events;
        // Only the newest event is checked, since start-up may already have logged others.
        TrackerClientExt.Event last = events.get(events.size() - 1);
        assertEquals("action_load_data", last.name);
        assertEquals("MainInformationFragment", last.content.getString("page"));
    }
}

package com.melvabex.tracker.ext;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the outside analytics tracker SDK's client: it sends nothing and keeps every event it
 * is given (name and JSON content) in {@link #events}, in order.
 */
public final class TrackerClientExt {
    /** One logged event. */
    public static final class Event {
        public final String name;
        public final JSONObject content;

        Event(String name, JSONObject content) {
            this.name = name;
            this.content = content;
        }
    }

    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    public String trackerId;
    public String url;
    public String dbName;

    public void initialize(Context context, String trackerId) {
        this.trackerId = trackerId;
    }

    public void injectUrl(String url) {
        this.url = url;
    }

    public void injectDbHelper(String dbName) {
        this.dbName = dbName;
    }

    public void logEvent(String name, JSONObject content) {
        events.add(new Event(name, content));
    }
}

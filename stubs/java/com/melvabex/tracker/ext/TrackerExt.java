package com.melvabex.tracker.ext;

/**
 * Stand-in for the outside analytics tracker SDK's entry point: hands out one client that keeps the
 * events it is given.
 */
public final class TrackerExt {
    private static final TrackerClientExt CLIENT = new TrackerClientExt();

    private TrackerExt() {
    }

    public static TrackerClientExt newTrackerClientExt() {
        return CLIENT;
    }
}

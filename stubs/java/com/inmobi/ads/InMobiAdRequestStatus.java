/*
 * Stand-in for the InMobi SDK (7.x API), with only the members the app calls. No network SDK is
 * bundled here: every load answers "no fill" on the main thread.
 */
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

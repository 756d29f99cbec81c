/*
 * Stand-in for the Facebook Audience Network SDK (4.x API), with only the members the app calls.
 * No network SDK is bundled here: every load answers "no fill" on the main thread.
 */
package com.facebook.ads;

public interface Ad {
    void destroy();
}

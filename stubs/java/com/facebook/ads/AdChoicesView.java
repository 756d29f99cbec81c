/*
 * Stand-in for the Facebook Audience Network SDK (4.x API), with only the members the app calls.
 * No network SDK is bundled here: every load answers "no fill" on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd) {
        // The ad is ignored and no AdChoices icon is drawn.
        super(context);
    }
}

/*
 * A listener that ignores both load results and cancellations, for callers that need a non-null
 * AdListener2.
 */
package com.melvabex.fusionads;

import java.util.List;

import com.melvabex.fusionads.formats.FusionAd;

public final class EmptyAdListener implements AdListener2 {

    @Override
    public final void onAdLoaded(List<FusionAd> list) {

    }

    @Override
    public final void onLoadCancelled() {
    }

}

package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.fusionads.AdException;

/**
 * Ad loader interface.
 */
public interface AdLoader<T> {

    /**
     * listener1 receives the load result or the failure, and listener2 receives the shown and
     * clicked events.
     */
    void loadAd(Context context, Bundle params,
                AdLoadListener<T> listener1,
                AdEventListener<T> listener2);

    interface AdLoadListener<T> {
        void onAdLoaded(Bundle params, T unifiedAd);

        void onError(AdException e);
    }

    interface AdEventListener<T> {
        void onAdShown();
        void onAdClicked();
    }
}

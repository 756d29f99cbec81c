/*
 * Shows an interstitial by rendering the first cached native ad for the page id passed in the
 * launching intent into a full-screen RelativeLayout. The activity closes as soon as the ad
 * reports an action.
 */
package com.melvabex.fusionads.adview.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtatec.assistant.FusionAds;
import com.melvabex.fusionads.formats.FusionAd;
import com.melvabex.fusionads.formats.VNativeCommAdView;

import java.util.List;

/**
 * Description: 触发插屏广告的显示
 */
public class InterstitialActivity extends Activity{

    private RelativeLayout container;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container = new RelativeLayout(this);
        setContentView(container, layoutParams);
        container.removeAllViews();
        // The value -100 is the default when the extra is absent, so both a missing extra and an
        // explicit -100 close the activity at once.
        int pageId = getIntent().getIntExtra("pageId", -100);
        if (pageId == -100) {
            finish();
        } else {
            // A null or empty list also leads to finish, so the activity never stays open without
            // an ad.
            List<FusionAd> fusionAdList = FusionAds.getCachedAds(pageId);
            if (fusionAdList != null && fusionAdList.size() > 0) {
                // Only the first cached ad is rendered, and any others are ignored.
                FusionAd fusionAd = fusionAdList.get(0);
                VNativeCommAdView localAdView = FusionAds.renderNativeAd(this, container, fusionAd);
                // Any action on the rendered ad ends the activity.
                localAdView.setOnNativeAdListener(new VNativeCommAdView.NativeAdListener() {
                    @Override
                    public void onAdAction() {
                        finish();
                    }
                });
            } else {
                finish();
            }
        }


    }


}

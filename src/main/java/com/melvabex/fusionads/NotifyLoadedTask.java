/*
 * Main-thread task that hands loaded ads to the loader's current listener and, for a non-empty
 * result, records load times and reports an impression.
 */
package com.melvabex.fusionads;

import android.os.SystemClock;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.FusionAds;

import com.melvabex.fusionads.formats.FusionAd;

import java.util.List;

final class NotifyLoadedTask implements Runnable {

	private AdLoader loader;

	private List<FusionAd> ads;

	NotifyLoadedTask(AdLoader loader, List<FusionAd> ads) {
		this.loader = loader;
		this.ads = ads;
	}

	@Override
	public final void run() {
		if (loader.listener != null) {
			loader.listener.onAdLoaded(ads);

			// The listener is told even when the list is null or empty, but nothing is recorded
			// then.
			if(null==ads||ads.size()<=0)
			    return;
            // Two clocks are used: elapsedRealtime for the loader and the impression report,
            // wall-clock time for the stored interval.
            loader.lastLoadTime = SystemClock.elapsedRealtime();
			AdIntervalStore.getInstance(FusionAds.getAppContext())
					.saveInterval(loader.placementId, System.currentTimeMillis());
			//拿到的广告对象回调
			AppInviteContent.Builder.reportAdImpression(ads.get(0), loader.lastLoadTime);
		}

	}
}

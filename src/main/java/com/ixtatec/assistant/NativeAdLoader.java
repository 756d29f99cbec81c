package com.ixtatec.assistant;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.formats.AdType;
import com.melvabex.fusionads.formats.FusionAd;

import java.util.List;

/**
 * Loads one ad through AdManager and hands it to the listener as a FusionAd; the load itself runs
 * on the main thread.
 */
public final class NativeAdLoader implements AdLoader {
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pendingTask;

	// Builds an app-install FusionAd from a loaded record; unparsable URIs are skipped.
	static FusionAd buildAd(AdManager manager) {
		// Each AdManager getter is mapped onto a differently named FusionAd field, such as the
		// short description into the call to action, so both sides must be changed together.
		FusionAd.FusionAdBuilder builder = new FusionAd.FusionAdBuilder()
				.setAdSource(8)
				.setAdObject(manager)
				.setPlacementName(manager.getTitle()).setAdType(AdType.AppInstall).setCallToAction(manager.getShortDescription()).setSocialContext(manager.getCallToAction()).setRequestId(manager.getPackageName()).setSubtitle(manager.getReasonTitle()
				);

		// Each URI is parsed in its own try block, so a failure on the image still lets the icon
		// be set.
		try {
			builder.setImageUri(Uri.parse(manager.getIconUrl()));
		} catch (Exception e) {
		}

		try {
			builder.setIconUri(Uri.parse(manager.getBannerUrl()));
		} catch (Exception e) {
		}

		return builder.build();
	}

	@Override
	public final void loadAd(final Context context, final Bundle item, final AdLoadListener listener, final AdEventListener adEventListener) {
		// The application context is used so the manager holds no reference to the calling
		// Activity.
		final Context appContext = context.getApplicationContext();
		final AdManager manager = new AdManager(appContext);
		manager.setListener(new AdLoader2.AdLoadListener() {

			@Override
			public final void onError(String message) {
				listener.onError(new AdException(message));
			}

			@Override
			public final void onLoaded(List<AdManager> managers) {
				// Only the first record is used; an empty list is reported as a "no fill" error.
				if (managers.size() > 0) {
					listener.onAdLoaded(item, buildAd(managers.get(0)));
				} else {
					listener.onError(new AdException("no fill"));
				}
			}
		});
		// Kept in a field so the posted load stays reachable; each call replaces the previous
		// task.
		this.pendingTask = new Runnable() {
			@Override
			public final void run() {
				manager.load();
			}
		};
		this.handler.post(this.pendingTask);
	}
}

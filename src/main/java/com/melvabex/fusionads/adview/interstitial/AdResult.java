/*
 * Carries either a successful value with its builder or a VolleyError. The two factories pick the
 * constructor, so a success has a null error and a failure has null data and builder. delivered
 * starts false and is left mutable so a consumer can mark the result as handled.
 */
package com.melvabex.fusionads.adview.interstitial;

import com.android.volley.VolleyError;
import com.facebook.share.model.AppInviteContent;

/**
 * 广告请求结果
 */
public final class AdResult<T> {

	public final AppInviteContent.Builder builder;
	public final T data;
	public final VolleyError error;
	/**
	 * 是否已经分发
	 */
	public boolean delivered;

	public static <T> AdResult<T> success(T result, AppInviteContent.Builder builder) {
		return new AdResult<T>(result, builder);
	}

	public static <T> AdResult<T> error(VolleyError error) {
		return new AdResult<T>(error);
	}

	private AdResult(T data, AppInviteContent.Builder builder) {
		this.delivered = false;
		this.data = data;
		this.builder = builder;
		this.error = null;
	}

	private AdResult(VolleyError error) {
		this.delivered = false;
		this.data = null;
		this.builder = null;
		this.error = error;
	}
}

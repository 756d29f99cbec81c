package com.melvabex.fusionads;

import java.util.List;

import com.melvabex.fusionads.formats.FusionAd;

/**
 * 广告加载事件监听回调接口
 */
public interface AdListener2 {
	
	/**
	 * 取消加载回调
	 */
	void onLoadCancelled();
	
	/**
	 * 广告加载成功回调
	 * @param ads 广告数组
	 */
	void onAdLoaded(List<FusionAd> ads);
	
	
}

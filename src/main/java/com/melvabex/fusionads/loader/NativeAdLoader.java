package com.melvabex.fusionads.loader;

import android.content.Context;

import com.ixtatec.assistant.AdConfig;
import com.ixtatec.assistant.AdPolicy;
import com.ixtatec.assistant.AdPolicyManager;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.AdLoader;
import com.melvabex.fusionads.formats.FusionAd;

import java.util.List;

/**
 * 使用 {@link NativeAdLoader} 来获取 Native 广告
 * <p> 功能:
 * - {@link AdCache} 广告缓存功能
 * - 网络不可用提示功能
 * - 自动策略获取
 */
public class NativeAdLoader {

    private BaseAdLoader loader;

    /**
     * @param context   Context 上下文信息
     * @param placement 广告信息
     * @param callback  广告显示监听器
     */
    public NativeAdLoader(Context context, AdConfig placement, AdLoader callback) {
        AdPolicy policy = AdPolicyManager.getInstance(context).getPolicy();
        int policyId = policy != null ? policy.getPolicyId() : -1;
        loader = new NativeSourceLoader(context, policyId, placement, callback, placement, context, callback);
    }


    /**
     * 请求广告接口, 会阻塞当前线程.
     *
     * @param count 需要加载的广告条数
     * @return {@link FusionAd} 集合, 若处理成功且无错误类按照存在请求个数进行返回结果.
     * @throws AdException 请求发生错误
     */
    public final List<FusionAd> loadAds(int count) throws AdException {
        return loader.loadAds(count);
    }

}

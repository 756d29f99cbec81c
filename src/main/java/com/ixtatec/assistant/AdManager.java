package com.ixtatec.assistant;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One offer of the app's own ad server, and the loader that asks the server for offers (through
 * AdRequesterImpl).
 */
public final class AdManager implements AdLoader2 {
    private final Context context;
    private AdLoadListener listener;
    private String title;
    private String reasonTitle;
    private String shortDescription;
    private String iconUrl;
    private String bannerUrl;
    private String packageName;
    private String callToAction;
    private OfferInfo offer;

    public AdManager(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        AdRequesterImpl requester = new AdRequesterImpl(context);
        requester.setListener(listener);
        requester.load();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReasonTitle() {
        return reasonTitle;
    }

    public void setReasonTitle(String reasonTitle) {
        this.reasonTitle = reasonTitle;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public OfferInfo getOffer() {
        return offer;
    }

    public void setOffer(OfferInfo offer) {
        this.offer = offer;
    }

    /**
     * The offer's click URLs; ps selects the second list (clickUrlsPs).
     */
    public Collection<String> getClickUrls(boolean ps) {
        List<String> urls = new ArrayList<>();
        List<UrlInfo> infos = offer == null ? null : (ps ? offer.getClickUrlsPs() : offer.getClickUrls());
        if (infos != null) {
            for (UrlInfo info : infos) {
                if (info != null && info.getClickUrl() != null && info.getClickUrl().length() > 0) {
                    urls.add(info.getClickUrl());
                }
            }
        }
        return urls;
    }

    /**
     * The offer's resolve timeout in ms.
     */
    public int getResolveTimeout() {
        return offer == null ? 0 : offer.getOfferResolveTimeout();
    }

    /**
     * The offer's twoUrlSpan in ms.
     */
    public long getTwoUrlSpan() {
        return offer == null ? 0 : offer.getTwoUrlSpan();
    }
}

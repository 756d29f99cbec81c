package com.ixtatec.assistant;

import java.util.List;

/**
 * One ad offer returned by the server. Plain data holder; no setter checks its input, so any field
 * may be null or zero.
 */
public final class OfferInfo {
    private String appId;
    private String appIdPs;
    private String appShortDesc;
    private String banner;
    private List<UrlInfo> clickUrls;
    private List<UrlInfo> clickUrlsPs;
    private boolean checked;
    private String ctaBtn;
    private String iconUrl;
    private String pkgName;
    private String reasonApp;
    private String reasonDes;
    private String reasonTitle;
    /**
     * rating and psCid are public fields with no accessors, set directly.
     */
    public float rating;
    private long ratingNum;
    /**
     * The resolve timeout is an int, while the connect and read timeouts are longs.
     */
    private int offerResolveTimeout;
    private long offerConnectTimeout;
    private long offerReadTimeout;
    public long psCid;
    private long twoUrlSpan;
    private String title;
    private String tips;

    public final String getPkgName() {
        return this.pkgName;
    }

    public final void setOfferResolveTimeout(int offerResolveTimeout) {
        this.offerResolveTimeout = offerResolveTimeout;
    }

    public final void setOfferConnectTimeout(long offerConnectTimeout) {
        this.offerConnectTimeout = offerConnectTimeout;
    }

    public final void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public final void setClickUrls(List<UrlInfo> clickUrls) {
        this.clickUrls = clickUrls;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final String getBanner() {
        return this.banner;
    }

    public final void setOfferReadTimeout(long offerReadTimeout) {
        this.offerReadTimeout = offerReadTimeout;
    }

    public final void setBanner(String banner) {
        this.banner = banner;
    }

    public final void setClickUrlsPs(List<UrlInfo> clickUrlsPs) {
        this.clickUrlsPs = clickUrlsPs;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final void setTwoUrlSpan(long twoUrlSpan) {
        this.twoUrlSpan = twoUrlSpan;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setRatingNum(long ratingNum) {
        this.ratingNum = ratingNum;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getAppShortDesc() {
        return this.appShortDesc;
    }

    public final void setAppShortDesc(String appShortDesc) {
        this.appShortDesc = appShortDesc;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getAppIdPs() {
        return this.appIdPs;
    }

    public final void setAppIdPs(String appIdPs) {
        this.appIdPs = appIdPs;
    }

    public final int getOfferResolveTimeout() {
        return this.offerResolveTimeout;
    }

    public final void setReasonApp(String reasonApp) {
        this.reasonApp = reasonApp;
    }

    public final long getOfferConnectTimeout() {
        return this.offerConnectTimeout;
    }

    public final void setReasonDes(String reasonDes) {
        this.reasonDes = reasonDes;
    }

    public final long getOfferReadTimeout() {
        return this.offerReadTimeout;
    }

    public final void setReasonTitle(String reasonTitle) {
        this.reasonTitle = reasonTitle;
    }

    public final long getTwoUrlSpan() {
        return this.twoUrlSpan;
    }

    public final void setTips(String tips) {
        this.tips = tips;
    }

    public final List<UrlInfo> getClickUrls() {
        return this.clickUrls;
    }

    public final void setCtaBtn(String ctaBtn) {
        this.ctaBtn = ctaBtn;
    }

    public final List<UrlInfo> getClickUrlsPs() {
        return this.clickUrlsPs;
    }

    public final String getReasonTitle() {
        return this.reasonTitle;
    }

    public final String getCtaBtn() {
        return this.ctaBtn;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OfferInfo{pkgName='").append(this.pkgName);
        sb.append('\'').append(", banner='");
        sb.append(this.banner).append('\'').append(", iconUrl='");
        sb.append(this.iconUrl).append('\'').append(", title='");
        sb.append(this.title).append('\'').append(", appShortDesc='");
        sb.append(this.appShortDesc).append('\'').append(", appId='");
        sb.append(this.appId).append('\'').append(", appIdPs='");
        sb.append(this.appIdPs).append('\'').append(", offerResolveTimeout=");
        sb.append(this.offerResolveTimeout).append(", offerConnectTimeout=");
        sb.append(this.offerConnectTimeout).append(", offerReadTimeout=");
        sb.append(this.offerReadTimeout).append(", twoUrlSpan=");
        sb.append(this.twoUrlSpan).append(", checked=").append(this.checked);
        sb.append(", clickUrls=").append(this.clickUrls);
        sb.append(", clickUrlsPs=").append(this.clickUrlsPs);
        sb.append(", reason_app='").append(this.reasonApp).append('\'');
        sb.append(", reason_des='").append(this.reasonDes).append('\'');
        sb.append(", reason_title='").append(this.reasonTitle).append('\'');
        sb.append(", tips='").append(this.tips).append('\'');
        sb.append(", rating=").append(this.rating);
        sb.append(", psCid=").append(this.psCid);
        sb.append(", ctaBtn='").append(this.ctaBtn).append('\'');
        sb.append(", ratingNum=").append(this.ratingNum).append('}');
        return sb.toString();
    }
}

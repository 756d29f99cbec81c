package com.ixtatec.assistant;

/**
 * Click and impression URLs for an offer. preClickable defaults to false.
 */
public final class UrlInfo {
    private String clickUrl;
    private String impressionUrl;
    private boolean preClickable;

    public UrlInfo() {
    }

    public final String getClickUrl() {
        return this.clickUrl;
    }

    public final void setClickUrl(String clickUrl2) {
        this.clickUrl = clickUrl2;
    }

    public final void setPreClickable(boolean preClickable2) {
        this.preClickable = preClickable2;
    }

    public final String getImpressionUrl() {
        return this.impressionUrl;
    }

    public final void setImpressionUrl(String impression_url) {
        this.impressionUrl = impression_url;
    }

    public final boolean isPreClickable() {
        return this.preClickable;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UrlInfo{clickUrl='").append(this.clickUrl).append('\'');
        sb.append(", impressionUrl='").append(this.impressionUrl).append('\'');
        sb.append(", preClickable=").append(this.preClickable).append('}');
        return sb.toString();
    }
}

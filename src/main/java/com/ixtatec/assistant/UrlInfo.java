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

    public final void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public final void setPreClickable(boolean preClickable) {
        this.preClickable = preClickable;
    }

    public final String getImpressionUrl() {
        return this.impressionUrl;
    }

    public final void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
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

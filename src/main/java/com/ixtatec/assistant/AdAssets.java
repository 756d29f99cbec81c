package com.ixtatec.assistant;

/**
 * Holds an ad's icon, cover, click target and description; any of them may be null.
 */
public final class AdAssets {
    private String iconUrl;
    private String coverUrl;
    private String clickUrl;
    private String description;

    /**
     * Returns the stored string as it is; a URL is not checked here.
     */
    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final String getCoverUrl() {
        return this.coverUrl;
    }

    public final void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public final String getClickUrl() {
        return this.clickUrl;
    }

    public final void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }
}

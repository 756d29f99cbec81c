package com.ixtatec.assistant;

import java.util.ArrayList;
import java.util.List;

/**
 * One placement page config: settings plus an ordered list of sources.
 */
public final class AdConfig {
    private String name;
    private boolean enabled;
    private int type;
    /**
     * Starts as an empty list; setSources replaces it with the list passed in, which may be null.
     */
    private List<AdPlacement> sources = new ArrayList();
    private int priority;
    private long timeoutMillis;
    private boolean preload;
    private boolean autoRefresh;
    private int delaySeconds;
    private int maxRetries;
    private int refreshSeconds;
    private boolean visible;
    private int weight;
    private boolean cacheable;
    private int sortOrder;
    private int limit;
    private int level;
    private int fillRate;
    private int cooldown;
    private int rank;
    private int bidFloor;
    private int width;
    private int height;
    private int density;

    /**
     * Only the type is set; enabled is false and the sources list is empty.
     */
    public static AdConfig createWithType(int type) {
        AdConfig config = new AdConfig();
        config.type = type;
        return config;
    }

    /**
     * Fallback config: enabled, type -1, and five sources in a fixed order.
     */
    public static AdConfig createDefault() {
        AdConfig config = new AdConfig();
        config.enabled = true;
        config.type = -1;
        // A timeout of 0 is passed through as it is; any meaning it has is up to the loader.
        config.timeoutMillis = 0L;
        // Order matters if sources are tried by list position; the start delays rise as 0, 0,
        // 2000, 4000, 6000 ms.
        config.sources.add(AdPlacement.createAdmobRewarded());
        config.sources.add(AdPlacement.createPlaceholder());
        config.sources.add(AdPlacement.createAdmobBanner());
        config.sources.add(AdPlacement.createAdmobInterstitial());
        config.sources.add(AdPlacement.createDefaultSource());
        return config;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSources(List<AdPlacement> sources) {
        // The list is stored by reference, so later changes to it also change this config.
        this.sources = sources;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final int getWeight() {
        return this.weight;
    }

    public final void setWeight(int weight) {
        this.weight = weight;
    }

    public final void setAutoRefresh(boolean refresh) {
        this.autoRefresh = refresh;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setPreload(boolean preload) {
        this.preload = preload;
    }

    public final void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final long getTimeoutMillis() {
        return this.timeoutMillis;
    }

    public final void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final List<AdPlacement> getSources() {
        return this.sources;
    }

    public final void setDelaySeconds(int delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    public final void setRefreshSeconds(int refreshSeconds) {
        this.refreshSeconds = refreshSeconds;
    }

    public final int getMaxRetries() {
        return this.maxRetries;
    }

    public final void setSortOrder(int order) {
        this.sortOrder = order;
    }

    public final int getDelaySeconds() {
        return this.delaySeconds;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getRefreshSeconds() {
        return this.refreshSeconds;
    }

    public final void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public final int getSortOrder() {
        return this.sortOrder;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final String getName() {
        return this.name;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final boolean isAutoRefresh() {
        return this.autoRefresh;
    }

    public final void setFillRate(int fillRate) {
        this.fillRate = fillRate;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setBidFloor(int bidFloor) {
        this.bidFloor = bidFloor;
    }

    public final int getCooldown() {
        return this.cooldown;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getRank() {
        return this.rank;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final void setDensity(int density) {
        this.density = density;
    }

    public final boolean isPreload() {
        return this.preload;
    }

    public final int getFillRate() {
        return this.fillRate;
    }

    public final boolean isCacheable() {
        return this.cacheable;
    }

    public final int getBidFloor() {
        return this.bidFloor;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getDensity() {
        return this.density;
    }

    /**
     * One ad source within a config: a network id, a placement id and a timing window.
     */
    public static final class AdPlacement {
        private String fileMd5;
        private String versionName;
        private int network;
        private String placementId;
        private String label;
        private int height;

        /**
         * The placement id is a literal placeholder and must be replaced before this source can
         * fill.
         */
        public static AdPlacement createPlaceholder() {
            AdPlacement placement = new AdPlacement();
            // Network ids are plain ints; the same value must be used wherever a network is
            // matched.
            placement.network = 3;
            placement.placementId = "YOUR_PLACEMENT_ID";
            placement.startDelayMillis = 0L;
            // With no delay and a 4000 ms expiry, this source has a window from 0 to 4000 ms.
            placement.expireMillis = 4000L;
            return placement;
        }

        public static AdPlacement createAdmobRewarded() {
            AdPlacement placement = new AdPlacement();
            placement.network = 6;
            placement.placementId = "ca-app-pub-3940256099942544/2247696110";
            placement.startDelayMillis = 0L;
            placement.expireMillis = 4000L;
            return placement;
        }

        public static AdPlacement createAdmobBanner() {
            AdPlacement placement = new AdPlacement();
            placement.network = 5;
            placement.placementId = "ca-app-pub-3940256099942544/1033173712";
            // Starts at 2000 ms and expires at 6000 ms, so its window overlaps the one before it.
            placement.startDelayMillis = 2000L;
            placement.expireMillis = 6000L;
            return placement;
        }

        public static AdPlacement createAdmobInterstitial() {
            AdPlacement placement = new AdPlacement();
            placement.network = 7;
            // Same placement id as the banner factory, under a different network id.
            placement.placementId = "ca-app-pub-3940256099942544/1033173712";
            placement.startDelayMillis = 4000L;
            placement.expireMillis = 8000L;
            return placement;
        }

        /**
         * No placement id is set, so getPlacementId returns null for this source.
         */
        public static AdPlacement createDefaultSource() {
            AdPlacement placement = new AdPlacement();
            placement.network = 8;
            // The last window runs from 6000 to 10000 ms, each window 2000 ms after the one
            // before.
            placement.startDelayMillis = 6000L;
            placement.expireMillis = 10000L;
            return placement;
        }

        /**
         * Declared after the factories, but the factories can still set these fields because they
         * are in the same class.
         */
        private long startDelayMillis;
        private long expireMillis;
        private int placementCount;
        private String packageName;
        private int placementIndex;
        private int versionCode;
        private int width;

        public final String getPackageName() {
            return this.packageName;
        }

        public final void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public final void setStartDelayMillis(long delay) {
            this.startDelayMillis = delay;
        }

        public final void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public final String getFileMd5() {
            return this.fileMd5;
        }

        public final void setPlacementIndex(int index) {
            this.placementIndex = index;
        }

        public final void setExpireMillis(long expireMillis) {
            this.expireMillis = expireMillis;
        }

        public final void setFileMd5(String fileMd5) {
            this.fileMd5 = fileMd5;
        }

        public final String getLabel() {
            return this.label;
        }

        public final void setPlacementCount(int count) {
            this.placementCount = count;
        }

        public final void setLabel(String label) {
            this.label = label;
        }

        public final int getVersionCode() {
            return this.versionCode;
        }

        public final void setWidth(int width) {
            this.width = width;
        }

        public final void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public final String getVersionName() {
            return this.versionName;
        }

        public final void setHeight(int height) {
            this.height = height;
        }

        public final void setPlacementId(String placementId) {
            this.placementId = placementId;
        }

        public final int getPlacementIndex() {
            return this.placementIndex;
        }

        public final void setNetwork(int network) {
            this.network = network;
        }

        public final int getPlacementCount() {
            return this.placementCount;
        }

        public final int getWidth() {
            return this.width;
        }

        public final int getHeight() {
            return this.height;
        }

        public final int getNetwork() {
            return this.network;
        }

        public final long getStartDelayMillis() {
            return this.startDelayMillis;
        }

        public final long getExpireMillis() {
            return this.expireMillis;
        }

        public final String getPlacementId() {
            return this.placementId;
        }
    }
}

/*
 * Carries the ad settings for one page: whether it is on, its page id, ranking numbers such as
 * priority and weight, timing and count limits, list positions, display flags, and an ordered list
 * of ad sources. Each source is an AdPlacement holding a network code, a placement id, a start
 * delay and an expiry in milliseconds, plus package, version and size data. Both classes are plain
 * holders with no checks on any value, and their static factories give preset instances that
 * createDefault chains into a five-source fallback.
 */
package com.ixtatec.assistant;

import java.util.ArrayList;
import java.util.List;

public final class AdConfig {
    private String ctaButtonTitle;
    private boolean enabled;
    private int pageId;
    /**
     * Starts as an empty ArrayList, so a new config or one from createWithPageId has no sources
     * but not a null list; setSources replaces the reference and may make it null.
     */
    private List<AdPlacement> sources = new ArrayList();
    private int priority;
    /**
     * Held as a long, unlike the int timing fields below.
     */
    private long interval;
    private boolean adWordsShown;
    private boolean ctaButtonShown;
    private int dailyLimit;
    private int listAdFirstPosition;
    private int listIntervalPosition;
    private boolean clickRefresh;
    private int weight;
    private boolean adSignsShown;
    private int closeOrTimeButton;
    private int intervalCounts;
    private int startAppCountsOpenAd;
    private int adWordsPosition;
    private int startAppTimeOpenAd;
    private int intervalTime;
    private int adSignsPosition;
    private int clickArea;
    private int linkAdOpenType;
    private int returnAppTime;

    /**
     * Only the page id is set; enabled is false and the sources list is empty.
     */
    public static AdConfig createWithPageId(int pageId) {
        AdConfig config = new AdConfig();
        config.pageId = pageId;
        return config;
    }

    /**
     * Fallback config: enabled, page id -1, and five sources in a fixed order.
     */
    public static AdConfig createDefault() {
        AdConfig config = new AdConfig();
        config.enabled = true;
        config.pageId = -1;
        // An interval of 0 is passed through as it is; any meaning it has is up to the loader.
        config.interval = 0L;
        // The list order is rewarded, placeholder, banner, interstitial, default; start delays
        // step up as 0, 0, 2000, 4000, 6000 ms and each expiry is its delay plus 4000 ms, e.g. the
        // banner at 2000 expires at 6000.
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

    /**
     * No range check; negative values are kept as they are.
     */
    public final void setInterval(long interval) {
        this.interval = interval;
    }

    public final void setCtaButtonTitle(String ctaButtonTitle) {
        this.ctaButtonTitle = ctaButtonTitle;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up in
     * this config.
     */
    public final void setSources(List<AdPlacement> sources) {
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

    public final void setCtaButtonShown(boolean ctaButtonShown) {
        this.ctaButtonShown = ctaButtonShown;
    }

    /**
     * -1 for the config from createDefault, otherwise whatever createWithPageId or setPageId
     * stored; 0 on a plain new AdConfig.
     */
    public final int getPageId() {
        return this.pageId;
    }

    public final void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public final void setAdWordsShown(boolean adWordsShown) {
        this.adWordsShown = adWordsShown;
    }

    public final void setAdSignsShown(boolean adSignsShown) {
        this.adSignsShown = adSignsShown;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final long getInterval() {
        return this.interval;
    }

    public final void setListAdFirstPosition(int listAdFirstPosition) {
        this.listAdFirstPosition = listAdFirstPosition;
    }

    public final void setClickRefresh(boolean clickRefresh) {
        this.clickRefresh = clickRefresh;
    }

    /**
     * Returns the live list, not a copy: adding or removing entries through it changes this
     * config's sources, including those built by createDefault.
     */
    public final List<AdPlacement> getSources() {
        return this.sources;
    }

    /**
     * Any int is stored, including zero or negatives; 0 is also the value when this is never
     * called.
     */
    public final void setDailyLimit(int dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public final void setListIntervalPosition(int listIntervalPosition) {
        this.listIntervalPosition = listIntervalPosition;
    }

    public final int getListAdFirstPosition() {
        return this.listAdFirstPosition;
    }

    /**
     * Takes an int code rather than a boolean; the codes' meanings are not defined in this class.
     */
    public final void setCloseOrTimeButton(int closeOrTimeButton) {
        this.closeOrTimeButton = closeOrTimeButton;
    }

    public final int getDailyLimit() {
        return this.dailyLimit;
    }

    public final void setStartAppCountsOpenAd(int startAppCountsOpenAd) {
        this.startAppCountsOpenAd = startAppCountsOpenAd;
    }

    public final int getListIntervalPosition() {
        return this.listIntervalPosition;
    }

    public final void setStartAppTimeOpenAd(int startAppTimeOpenAd) {
        this.startAppTimeOpenAd = startAppTimeOpenAd;
    }

    public final int getCloseOrTimeButton() {
        return this.closeOrTimeButton;
    }

    public final void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public final String getCtaButtonTitle() {
        return this.ctaButtonTitle;
    }

    public final void setIntervalCounts(int intervalCounts) {
        this.intervalCounts = intervalCounts;
    }

    public final boolean isCtaButtonShown() {
        return this.ctaButtonShown;
    }

    public final void setAdWordsPosition(int adWordsPosition) {
        this.adWordsPosition = adWordsPosition;
    }

    public final int getStartAppCountsOpenAd() {
        return this.startAppCountsOpenAd;
    }

    public final void setAdSignsPosition(int adSignsPosition) {
        this.adSignsPosition = adSignsPosition;
    }

    public final int getStartAppTimeOpenAd() {
        return this.startAppTimeOpenAd;
    }

    public final void setClickArea(int clickArea) {
        this.clickArea = clickArea;
    }

    public final int getIntervalTime() {
        return this.intervalTime;
    }

    public final void setLinkAdOpenType(int linkAdOpenType) {
        this.linkAdOpenType = linkAdOpenType;
    }

    public final int getIntervalCounts() {
        return this.intervalCounts;
    }

    public final void setReturnAppTime(int returnAppTime) {
        this.returnAppTime = returnAppTime;
    }

    public final boolean isAdWordsShown() {
        return this.adWordsShown;
    }

    public final int getAdWordsPosition() {
        return this.adWordsPosition;
    }

    public final boolean isAdSignsShown() {
        return this.adSignsShown;
    }

    public final int getAdSignsPosition() {
        return this.adSignsPosition;
    }

    public final boolean isClickRefresh() {
        return this.clickRefresh;
    }

    public final int getClickArea() {
        return this.clickArea;
    }

    public final int getLinkAdOpenType() {
        return this.linkAdOpenType;
    }

    public final int getReturnAppTime() {
        return this.returnAppTime;
    }

    /**
     * Describes one ad source within a config's ordered list. Fields start as Java defaults (null
     * strings, 0 numbers) and are filled either by a factory or by the setters, with no
     * validation.
     */
    public static final class AdPlacement {
        private String fileMd5;
        private String versionName;
        private int network;
        private String placementId;
        private String label;
        private int height;

        /**
         * Network 3 with the literal placement id YOUR_PLACEMENT_ID, start delay 0 and expiry 4000
         * ms; second in createDefault's list.
         */
        public static AdPlacement createPlaceholder() {
            AdPlacement placement = new AdPlacement();
            placement.network = 3;
            placement.placementId = "YOUR_PLACEMENT_ID";
            placement.startDelayMillis = 0L;
            placement.expireMillis = 4000L;
            return placement;
        }

        /**
         * Network 6, with delay 0 and expiry 4000 ms; first in createDefault's list.
         */
        public static AdPlacement createAdmobRewarded() {
            AdPlacement placement = new AdPlacement();
            placement.network = 6;
            placement.placementId = "ca-app-pub-3940256099942544/2247696110";
            placement.startDelayMillis = 0L;
            placement.expireMillis = 4000L;
            return placement;
        }

        /**
         * Network 5 with a 2000 ms delay and 6000 ms expiry, the third source in createDefault.
         */
        public static AdPlacement createAdmobBanner() {
            AdPlacement placement = new AdPlacement();
            placement.network = 5;
            placement.placementId = "ca-app-pub-3940256099942544/1033173712";
            placement.startDelayMillis = 2000L;
            placement.expireMillis = 6000L;
            return placement;
        }

        /**
         * Network 7 with a 4000 ms delay and 8000 ms expiry, fourth in createDefault.
         */
        public static AdPlacement createAdmobInterstitial() {
            AdPlacement placement = new AdPlacement();
            placement.network = 7;
            placement.placementId = "ca-app-pub-3940256099942544/1033173712";
            placement.startDelayMillis = 4000L;
            placement.expireMillis = 8000L;
            return placement;
        }

        /**
         * Network 8 with a 6000 ms delay and 10000 ms expiry; unlike the other factories it leaves
         * placementId null, so getPlacementId returns null for this source.
         */
        public static AdPlacement createDefaultSource() {
            AdPlacement placement = new AdPlacement();
            placement.network = 8;
            placement.startDelayMillis = 6000L;
            placement.expireMillis = 10000L;
            return placement;
        }

        /**
         * Declared after the factories but ordinary instance fields, so the factories above can
         * set them; both are 0 on a plain new AdPlacement.
         */
        private long startDelayMillis;
        private long expireMillis;
        private int placementCount;
        private String packageName;
        /**
         * Set only through setPlacementIndex; nothing here relates it to placementCount or to the
         * entry's position in the list.
         */
        private int placementIndex;
        private int versionCode;
        private int width;

        public final String getPackageName() {
            return this.packageName;
        }

        public final void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        /**
         * The factories keep expiry 4000 ms after the delay, but this setter and setExpireMillis
         * accept any values independently.
         */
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

        /**
         * Width and height are 0 until set; none of the factories sets them.
         */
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

        /**
         * Null for the source from createDefaultSource and for a plain new AdPlacement.
         */
        public final String getPlacementId() {
            return this.placementId;
        }
    }
}

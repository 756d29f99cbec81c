package com.ixtatec.assistant;

import java.util.List;
import java.util.Map;

/**
 * The ad policy: its pages (AdConfig), the cache lifetimes per ad network and the AdMob app id.
 * The setters are named after the JSON keys they are fed from in com.android.volley.RequestQueue.
 */
public final class AdPolicy {
    private int status;
    private long cacheHours;
    private int policyId;
    private String adMobAppId;
    private int adsInterval;
    private long expireTime;
    private List<Integer> intervalPageIds;
    private TtlConfig ttlConfig;
    private List<AdConfig> vPages;
    private Map<String, AdAssets> adSlots;

    /**
     * Minutes an ad of each network stays in the cache (JSON cacheTTL, keyed by network id).
     */
    public static final class TtlConfig {
        private int facebookTtl;
        private int adxTtl;
        private int adMobTtl;
        private int moPubTtl;
        private int yhTtl;
        private int source9Ttl;
        private int source10Ttl;
        private int inMobiTtl;

        /**
         * Used when no policy is stored: one hour for every network.
         */
        public static TtlConfig getDefault() {
            TtlConfig config = new TtlConfig();
            config.facebookTtl = 60;
            config.adxTtl = 60;
            config.adMobTtl = 60;
            config.moPubTtl = 60;
            config.yhTtl = 60;
            config.source9Ttl = 60;
            config.source10Ttl = 60;
            config.inMobiTtl = 60;
            return config;
        }

        public int getFacebookTtl() {
            return facebookTtl;
        }

        public void setFacebookTtl(int ttl) {
            facebookTtl = ttl;
        }

        public int getAdxTtl() {
            return adxTtl;
        }

        public void setAdxTtl(int ttl) {
            adxTtl = ttl;
        }

        public int getAdMobTtl() {
            return adMobTtl;
        }

        public void setAdMobTtl(int ttl) {
            adMobTtl = ttl;
        }

        public int getMoPubTtl() {
            return moPubTtl;
        }

        public void setMoPubTtl(int ttl) {
            moPubTtl = ttl;
        }

        public int getYhTtl() {
            return yhTtl;
        }

        public void setYhTtl(int ttl) {
            yhTtl = ttl;
        }

        public int getSource9Ttl() {
            return source9Ttl;
        }

        public void setSource9Ttl(int ttl) {
            source9Ttl = ttl;
        }

        public int getSource10Ttl() {
            return source10Ttl;
        }

        public void setSource10Ttl(int ttl) {
            source10Ttl = ttl;
        }

        public int getInMobiTtl() {
            return inMobiTtl;
        }

        public void setInMobiTtl(int ttl) {
            inMobiTtl = ttl;
        }
    }

    /** JSON status. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** JSON ttl. */
    public long getCacheHours() {
        return cacheHours;
    }

    public void setCacheHours(long cacheHours) {
        this.cacheHours = cacheHours;
    }

    /** JSON policyId. */
    public int getPolicyId() {
        return policyId;
    }

    public void setPolicyId(int policyId) {
        this.policyId = policyId;
    }

    /** JSON AdMobAid: the AdMob app id. */
    public String getAdMobAppId() {
        return adMobAppId;
    }

    public void setAdMobAppId(String adMobAppId) {
        this.adMobAppId = adMobAppId;
    }

    /** JSON adsInterval. */
    public int getAdsInterval() {
        return adsInterval;
    }

    public void setAdsInterval(int adsInterval) {
        this.adsInterval = adsInterval;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /** JSON adsIntervalPageIds. */
    public List<Integer> getIntervalPageIds() {
        return intervalPageIds;
    }

    public void setIntervalPageIds(List<Integer> intervalPageIds) {
        this.intervalPageIds = intervalPageIds;
    }

    public TtlConfig getTtlConfig() {
        return ttlConfig;
    }

    public void setTtlConfig(TtlConfig ttlConfig) {
        this.ttlConfig = ttlConfig;
    }

    /** JSON policy: one AdConfig per page. */
    public List<AdConfig> getVPages() {
        return vPages;
    }

    public void setVPages(List<AdConfig> vPages) {
        this.vPages = vPages;
    }

    /** JSON ru. */
    public Map<String, AdAssets> getAdSlots() {
        return adSlots;
    }

    public void setAdSlots(Map<String, AdAssets> adSlots) {
        this.adSlots = adSlots;
    }
}

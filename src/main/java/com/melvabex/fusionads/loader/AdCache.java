/*
 * Process-wide store of loaded ads, kept in two forms: by a string key from buildKey for single
 * lookups, and as a list per page id. Every read and write locks on the single instance. Both
 * getters drop expired ads and call destroy2 on them, so callers get only live ads. FusionAd
 * removes itself from both maps when it is shown or clicked.
 */
package com.melvabex.fusionads.loader;

import com.melvabex.fusionads.formats.FusionAd;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存用于缓存广告
 * [缓存规则] 广告缓存由 广告来源 + 广告位 + 广告style, 相同情况会被覆盖;
 */
public class AdCache {
    private static AdCache instance;

    /**
     * Insertion-ordered map capped at 30 entries. The put that would make a 31st entry evicts the
     * oldest inserted one. Overwriting an existing key keeps that key's original position, and
     * evicted ads are not destroyed here.
     */
    private Map<String, FusionAd> adsByKey = new LinkedHashMap<String, FusionAd>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, FusionAd> eldest) {
            return size() > 30;
        }
    };

    private Map<Integer, List<FusionAd>> adsByPage = new LinkedHashMap<Integer, List<FusionAd>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, List<FusionAd>> eldest) {
            // This only delegates to the default, which never evicts, so the by-page map has no
            // size limit.
            return super.removeEldestEntry(eldest);
        }
    };

    private AdCache() {

    }

    /**
     * The inner null check under the class lock ensures that only one instance is constructed when
     * first calls race.
     */
    public static AdCache getInstance() {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache();
                }
            }
        }
        return instance;
    }

    /**
     * The parts are joined with no separator, and a null key counts as "". For example, key "ab"
     * with page 1 and ad source 23 gives "ab123", which is the same as key "ab1" with page 2 and
     * ad source 3.
     */
    public static String buildKey(int pageId, String placementKey, int adSource) {
        return (placementKey == null ? "" : placementKey)
                + String.valueOf(pageId)
                + String.valueOf(adSource);
    }

    /**
     * Returns null when no list was stored for the page. Otherwise expired ads are removed in
     * place and destroyed, and the same stored list is returned, not a copy, so callers see and
     * change the cached list. The list given to putPageAds must therefore support iterator
     * removal.
     */
    public final List<FusionAd> getPageAds(int pageId) {
        List<FusionAd> nativeAds;
        synchronized (this) {
            nativeAds = adsByPage.get(pageId);
            if (nativeAds == null) {
                return null;
            }
            Iterator<FusionAd> ia = nativeAds.iterator();
            while (ia.hasNext()) {
                FusionAd ad = ia.next();
                if (ad.isExpired()) {
                    ia.remove();
                    ad.destroy2();
                }
            }
        }
        return nativeAds;
    }

    public final void putPageAds(int pageId, List<FusionAd> ads) {
        synchronized (this) {
            // Stores the caller's list reference and replaces any earlier list for that page.
            adsByPage.put(pageId, ads);
        }
    }

    public final void removePageAd(FusionAd ad) {
        synchronized (this) {
            if (adsByPage.containsKey(ad.getPageId())) {
                List<FusionAd> nativeAds = adsByPage.get(ad.getPageId());
                if (nativeAds != null) {
                    // FusionAd does not override equals, so this removes the first entry that is
                    // this very instance.
                    nativeAds.remove(ad);
                }
            }
        }
    }

    public final void removeAd(String key) {
        synchronized (this) {
            adsByKey.remove(key);
        }
    }

    public final void putAd(String key, FusionAd ad) {
        synchronized (this) {
            adsByKey.put(key, ad);
        }
    }

    public final FusionAd getAd(String key) {
        FusionAd nativeAd;
        synchronized (this) {
            nativeAd = adsByKey.get(key);
            // An expired hit is evicted, destroyed and returned as a miss.
            if (nativeAd != null && nativeAd.isExpired()) {
                adsByKey.remove(key);
                nativeAd.destroy2();
                nativeAd = null;
            }
        }
        return nativeAd;
    }
}

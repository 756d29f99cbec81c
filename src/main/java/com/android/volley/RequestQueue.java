package com.android.volley;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.ixtatec.assistant.ActionCallback;
import com.ixtatec.assistant.AdAssets;
import com.ixtatec.assistant.AdConfig;
import com.ixtatec.assistant.AdLoader;
import com.ixtatec.assistant.AdPolicy;
import com.ixtatec.assistant.PolicyCache;
import com.ixtatec.assistant.PrefsStore;
import com.melvabex.sdk.business.iab.oversea.pay.GooglePlayLauncher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request queue that also reads and writes the ad policy as JSON in PrefsStore; the queue fields
 * and the policy methods share no state.
 */
public final class RequestQueue implements PolicyCache {
    /**
     * Source of sequence numbers; each added request gets the next one, so earlier adds get
     * smaller numbers.
     */
    private AtomicInteger sequenceGenerator;
    /**
     * Cache keys with a request in flight. A key mapped to null has one in flight and nobody
     * waiting.
     */
    private final Map<String, Queue<Request<?>>> waitingRequests;
    /**
     * Every request added and not yet passed to finish(Request).
     */
    private final Set<Request<?>> currentRequests;
    /**
     * Cacheable requests, handed to the single cache dispatcher started in start().
     */
    private final PriorityBlockingQueue<Request<?>> cacheQueue;
    /**
     * Requests that skip the cache, shared by all four network dispatchers and also handed to the
     * cache dispatcher.
     */
    private final PriorityBlockingQueue<Request<?>> networkQueue;
    private final Cache cache;
    private final Network network;
    private final ExecutorDelivery delivery;
    private NetworkDispatcher[] dispatchers;
    private List<AdSourceListener> finishedListeners;
    private CacheDispatcher cacheDispatcher;
    /**
     * Last non-null callback given to startGooglePlay. It is static, so it outlives any one queue.
     */
    public static ActionCallback a_4;

    /**
     * An ad source registered for a network (AdListenerRegistry): makes its loader, gives extra load parameters
     * and says whether its ads are cached. Other code keeps listeners of this type but never calls them.
     */
    public interface AdSourceListener<RESULT> {
        boolean shouldCache();

        Bundle getLoadParams();

        Format getFormat();

        AdLoader createLoader();
    }

    /**
     * Responses and errors are delivered on the main thread.
     */
    private RequestQueue(Cache cache, Network network) {
        this(cache, network, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    /**
     * The byte argument only selects this public overload; its value is ignored.
     */
    public RequestQueue(Cache cache, Network network, byte unused) {
        this(cache, network);
    }

    private RequestQueue(Cache cache, Network network, ExecutorDelivery responseDelivery) {
        this.sequenceGenerator = new AtomicInteger();
        this.waitingRequests = new HashMap();
        this.currentRequests = new HashSet();
        this.cacheQueue = new PriorityBlockingQueue();
        this.networkQueue = new PriorityBlockingQueue();
        this.finishedListeners = new ArrayList();
        this.cache = cache;
        this.network = network;
        // Always four network dispatchers; start() fills every slot.
        this.dispatchers = new NetworkDispatcher[4];
        this.delivery = responseDelivery;
    }

    /**
     * Registers the request and routes it. Non-cacheable requests go straight to the network
     * queue. Cacheable ones go to the cache queue unless a request with the same key is in flight,
     * in which case they wait until that one finishes.
     */
    public final <T> Request<T> add(Request<T> request) {
        // The request gets this queue before it appears in any set or queue.
        request.setRequestQueue(this);
        synchronized (this.currentRequests) {
            this.currentRequests.add(request);
        }
        request.setSequence(this.sequenceGenerator.incrementAndGet());
        request.addMarker("add-to-queue");
        if (!request.shouldCache()) {
            this.networkQueue.add(request);
        } else {
            synchronized (this.waitingRequests) {
                String cacheKey = request.getCacheKey();
                // containsKey, not get, because a key in flight with no waiters maps to null.
                if (this.waitingRequests.containsKey(cacheKey)) {
                    Queue queue = (Queue) this.waitingRequests.get(cacheKey);
                    // First duplicate for this key, so the wait list does not exist yet.
                    if (queue == null) {
                        queue = new LinkedList();
                    }
                    queue.add(request);
                    this.waitingRequests.put(cacheKey, queue);
                    if (VolleyLog.DEBUG) {
                        VolleyLog.v("Request for cacheKey=%s is in flight, putting on hold.", cacheKey);
                    }
                } else {
                    // Null marks the key as in flight with nobody waiting.
                    this.waitingRequests.put(cacheKey, null);
                    this.cacheQueue.add(request);
                }
            }
        }
        return request;
    }

    /**
     * Stops any running dispatchers, then starts one cache dispatcher and four network
     * dispatchers. Calling it again restarts them all; the queues are kept, so queued requests
     * survive the restart.
     */
    public final void start() {
        int i;
        if (this.cacheDispatcher != null) {
            this.cacheDispatcher.quit();
        }
        for (i = 0; i < this.dispatchers.length; i++) {
            if (this.dispatchers[i] != null) {
                this.dispatchers[i].quit();
            }
        }
        this.cacheDispatcher = new CacheDispatcher(this.cacheQueue, this.networkQueue, this.cache, this.delivery);
        this.cacheDispatcher.start();
        for (i = 0; i < this.dispatchers.length; i++) {
            NetworkDispatcher dispatcher = new NetworkDispatcher(this.networkQueue, this.network, this.cache, this.delivery);
            this.dispatchers[i] = dispatcher;
            dispatcher.start();
        }
    }

    public final Cache getCache() {
        return this.cache;
    }

    /**
     * Called when a request is done. It drops the request from the current set and, for cacheable
     * requests, releases every waiter for its key at once.
     */
    final <T> void finish(Request<T> request) {
        synchronized (this.currentRequests) {
            this.currentRequests.remove(request);
        }
        synchronized (this.finishedListeners) {
            for (AdSourceListener requestInfo : this.finishedListeners) {
            }
        }
        if (request.shouldCache()) {
            synchronized (this.waitingRequests) {
                String cacheKey = request.getCacheKey();
                // Removing the key ends in-flight tracking, so the next add with this key goes
                // straight to the cache queue.
                Queue queue = (Queue) this.waitingRequests.remove(cacheKey);
                if (queue != null) {
                    if (VolleyLog.DEBUG) {
                        VolleyLog.v("Releasing %d waiting requests for cacheKey=%s.", Integer.valueOf(queue.size()), cacheKey);
                    }
                    // Waiters re-enter the cache queue, not the network queue.
                    this.cacheQueue.addAll(queue);
                }
            }
        }
    }

    @Override
    public final void savePolicy(AdPolicy adPolicy) {
        try {
            // Stored in the data.adPolicy wrapper that parsePolicyResponse reads.
            PrefsStore.getInstance((Context) null).putString("ad_policy_json", new JSONObject().put("data",
                    new JSONObject().put("adPolicy", new JSONObject(policyToJson(adPolicy)))).toString());
        } catch (Exception e) {
        }
    }

    @Override
    public final AdPolicy loadPolicy() {
        AdPolicy adPolicy;
        try {
            String json = PrefsStore.getInstance((Context) null).getString("ad_policy_json", "");
            // Text that does not parse yields null and keeps the stored copy. Valid JSON without
            // data or adPolicy throws NullPointerException instead, and that clears the stored
            // copy.
            adPolicy = parsePolicyResponse(json);
        } catch (Exception e) {
            adPolicy = null;
            clearPolicy();
        }
        // An empty page list counts as no policy.
        if (adPolicy == null || adPolicy.getVPages() == null || adPolicy.getVPages().size() <= 0) {
            adPolicy = loadBundledPolicy();
        }
        return adPolicy;
    }

    @Nullable
    public static AdPolicy parsePolicyResponse(String responseString) {
        try {
            // The inner object is turned back into text so that parsePolicy parses it on its own.
            return parsePolicy(new JSONObject(responseString).optJSONObject("data").optJSONObject("adPolicy").toString());
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final void clearPolicy() {
        PrefsStore.getInstance((Context) null).putString("ad_policy_json", "");
    }

    /**
     * Loads the bundled ad_policy_test.json, which must use the same data.adPolicy wrapper, and
     * saves it so the next load finds it stored. Returns null on any failure.
     */
    private AdPolicy loadBundledPolicy() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            InputStream open = NetworkResponse.getContext().getAssets().open("ad_policy_test.json");
            // Lines are joined without line breaks, which JSON does not need.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open, "UTF-8"));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuilder.append(readLine);
            }
            bufferedReader.close();
            AdPolicy adPolicy = parsePolicyResponse(stringBuilder.toString());
            if (adPolicy != null) {
                // The expire time is forced to 0 before saving, whatever the asset holds.
                adPolicy.setExpireTime(0L);
                savePolicy(adPolicy);
                return adPolicy;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a policy from the inner object and never returns null. Absent fields take the optX
     * defaults: 0, false or an empty string. Text that does not parse returns a policy with every
     * field left unset.
     */
    public static AdPolicy parsePolicy(String jsonText) {
        AdPolicy adPolicy = new AdPolicy();
        try {
            JSONObject jSONObject = new JSONObject(jsonText);
            // Each key is read into the field that carries it; the keys are the stored format.
            adPolicy.setStatus(jSONObject.optInt("status"));
            adPolicy.setCacheHours(jSONObject.optLong("ttl"));
            adPolicy.setPolicyId(jSONObject.optInt("policyId"));
            adPolicy.setAdMobAppId(jSONObject.optString("AdMobAid"));
            adPolicy.setAdsInterval(jSONObject.optInt("adsInterval"));
            adPolicy.setExpireTime(jSONObject.optLong("expireTime"));
            adPolicy.setIntervalPageIds(parseIntervalPageIds(jSONObject));
            AdPolicy.TtlConfig ttlConfig = new AdPolicy.TtlConfig();
            // cacheTTL must be present; otherwise optJSONObject returns null and the next line
            // throws NullPointerException. Its keys are the network ids.
            JSONObject optJSONObject = jSONObject.optJSONObject("cacheTTL");
            ttlConfig.setFacebookTtl(optJSONObject.optInt("4"));
            ttlConfig.setAdxTtl(optJSONObject.optInt("5"));
            ttlConfig.setAdMobTtl(optJSONObject.optInt("6"));
            ttlConfig.setMoPubTtl(optJSONObject.optInt("7"));
            ttlConfig.setYhTtl(optJSONObject.optInt("8"));
            ttlConfig.setSource9Ttl(optJSONObject.optInt("9"));
            ttlConfig.setSource10Ttl(optJSONObject.optInt("10"));
            ttlConfig.setInMobiTtl(optJSONObject.optInt("12"));
            adPolicy.setTtlConfig(ttlConfig);
            adPolicy.setVPages(parsePages(jSONObject));
            adPolicy.setAdSlots(parseAdSlots(jSONObject));
        } catch (JSONException e) {
        }
        return adPolicy;
    }

    /**
     * Parses the policy array into page configs, keeping array order. A missing or empty array
     * gives an empty list. An element that is not an object throws NullPointerException.
     */
    private static List<AdConfig> parsePages(JSONObject jSONObject) {
        List arrayList = new ArrayList();
        JSONArray optJSONArray = jSONObject.optJSONArray("policy");
        if (optJSONArray != null && optJSONArray.length() > 0) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                AdConfig adConfig = new AdConfig();
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                adConfig.setPageId(optJSONObject.optInt("pageId"));
                adConfig.setEnabled(optJSONObject.optBoolean("enable"));
                adConfig.setInterval(optJSONObject.optLong("interval"));
                adConfig.setPriority(optJSONObject.optInt("k1"));
                adConfig.setWeight(optJSONObject.optInt("k2"));
                adConfig.setSources(parsePlacements(optJSONObject));
                adConfig.setCloseOrTimeButton(optJSONObject.optInt("closeOrTimeBtn"));
                adConfig.setClickArea(optJSONObject.optInt("closeClickArea"));
                adConfig.setCtaButtonTitle(optJSONObject.optString("ctaButtonTitle"));
                adConfig.setCtaButtonShown(optJSONObject.optBoolean("ctaButtonShow"));
                adConfig.setStartAppCountsOpenAd(optJSONObject.optInt("startAppCountsOpenAd"));
                adConfig.setStartAppTimeOpenAd(optJSONObject.optInt("startAppTimeOpenAd"));
                adConfig.setIntervalTime(optJSONObject.optInt("intervalTime"));
                adConfig.setIntervalCounts(optJSONObject.optInt("intervalCounts"));
                adConfig.setAdWordsShown(optJSONObject.optBoolean("showAdWords"));
                adConfig.setAdWordsPosition(optJSONObject.optInt("showAdWordsPos"));
                adConfig.setAdSignsShown(optJSONObject.optBoolean("showAdSigns"));
                adConfig.setAdSignsPosition(optJSONObject.optInt("showAdSignsPos"));
                adConfig.setClickRefresh(optJSONObject.optBoolean("clickRefresh"));
                adConfig.setClickArea(optJSONObject.optInt("clickArea"));
                adConfig.setLinkAdOpenType(optJSONObject.optInt("linkAdOpenType"));
                adConfig.setReturnAppTime(optJSONObject.optInt("returnAppTime"));
                adConfig.setListAdFirstPosition(optJSONObject.optInt("listAdFirstPosition"));
                adConfig.setListIntervalPosition(optJSONObject.optInt("listIntervalPosition"));
                adConfig.setDailyLimit(optJSONObject.optInt("dailyLimit"));
                arrayList.add(adConfig);
            }
        }
        return arrayList;
    }

    /**
     * Parses one page's ads array into placements, with the same empty-array and non-object rules
     * as the page list.
     */
    private static List<AdConfig.AdPlacement> parsePlacements(JSONObject jSONObject) {
        List arrayList = new ArrayList();
        JSONArray optJSONArray = jSONObject.optJSONArray("ads");
        if (optJSONArray != null && optJSONArray.length() > 0) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                AdConfig.AdPlacement adPlacement = new AdConfig.AdPlacement();
                adPlacement.setPlacementId(optJSONObject.optString("placementId"));
                adPlacement.setNetwork(optJSONObject.optInt("adSource"));
                adPlacement.setStartDelayMillis(optJSONObject.optLong("adGetDelay"));
                adPlacement.setExpireMillis(optJSONObject.optLong("adWaitDelay"));
                adPlacement.setWidth(optJSONObject.optInt("width"));
                adPlacement.setHeight(optJSONObject.optInt("height"));
                adPlacement.setPackageName(optJSONObject.optString("packageName"));
                adPlacement.setLabel(optJSONObject.optString("label"));
                adPlacement.setFileMd5(optJSONObject.optString("fileMd5"));
                adPlacement.setVersionCode(optJSONObject.optInt("versionCode"));
                adPlacement.setVersionName(optJSONObject.optString("versionName"));
                arrayList.add(adPlacement);
            }
        }
        return arrayList;
    }

    /**
     * Reads the ru object into a map keyed by its own keys; a missing ru gives an empty map. Key
     * order is not kept, because the result is a HashMap.
     */
    private static Map<String, AdAssets> parseAdSlots(JSONObject jSONObject) {
        JSONObject optJSONObject = jSONObject.optJSONObject("ru");
        Map<String, AdAssets> hashMap = new HashMap();
        if (optJSONObject != null) {
            Iterator keys = optJSONObject.keys();
            while (keys.hasNext()) {
                String str = (String) keys.next();
                JSONObject optJSONObject2 = optJSONObject.optJSONObject(str);
                AdAssets adAssets = new AdAssets();
                adAssets.setAid(optJSONObject2.optString("aid"));
                adAssets.setGaid(optJSONObject2.optString("gaid"));
                adAssets.setType(optJSONObject2.optString("type"));
                adAssets.setTypeValue(optJSONObject2.optString("typeValue"));
                hashMap.put(str, adAssets);
            }
        }
        return hashMap;
    }

    /**
     * Serializes a policy for storage. Returns an empty string if anything throws, and savePolicy
     * stores that as it is.
     */
    public static String policyToJson(AdPolicy adPolicy) {
        String str = "";
        try {
            JSONObject jSONObject = new JSONObject();
            // putOpt skips null values, so a null string field is left out rather than written as
            // null.
            jSONObject.putOpt("status", Integer.valueOf(adPolicy.getStatus()));
            jSONObject.putOpt("ttl", Long.valueOf(adPolicy.getCacheHours()));
            jSONObject.putOpt("policyId", Integer.valueOf(adPolicy.getPolicyId()));
            jSONObject.putOpt("AdMobAid", adPolicy.getAdMobAppId());
            jSONObject.putOpt("adsInterval", Integer.valueOf(adPolicy.getAdsInterval()));
            jSONObject.putOpt("expireTime", Long.valueOf(adPolicy.getExpireTime()));
            List<Integer> ids = adPolicy.getIntervalPageIds();
            JSONArray jSONArray = new JSONArray();
            if (ids != null && ids.size() > 0) {
                for (Integer id : ids) {
                    jSONArray.put(id);
                }
            }
            // Always written, as an empty array when there are no ids.
            jSONObject.putOpt("adsIntervalPageIds", jSONArray);
            jSONObject.putOpt("cacheTTL", ttlConfigToJson(adPolicy));
            jSONObject.putOpt("policy", pagesToJson(adPolicy));
            jSONObject.putOpt("ru", adSlotsToJson(adPolicy));
            str = jSONObject.toString();
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Writes the cache lifetimes under the network-id keys. A null TtlConfig leaves the result empty,
     * because the exception is caught.
     */
    private static JSONObject ttlConfigToJson(AdPolicy adPolicy) {
        JSONObject jSONObject = new JSONObject();
        try {
            AdPolicy.TtlConfig ttlConfig = adPolicy.getTtlConfig();
            jSONObject.putOpt("4", Integer.valueOf(ttlConfig.getFacebookTtl()));
            jSONObject.putOpt("5", Integer.valueOf(ttlConfig.getAdxTtl()));
            jSONObject.putOpt("6", Integer.valueOf(ttlConfig.getAdMobTtl()));
            jSONObject.putOpt("7", Integer.valueOf(ttlConfig.getMoPubTtl()));
            jSONObject.putOpt("8", Integer.valueOf(ttlConfig.getYhTtl()));
            jSONObject.putOpt("9", Integer.valueOf(ttlConfig.getSource9Ttl()));
            jSONObject.putOpt("10", Integer.valueOf(ttlConfig.getSource10Ttl()));
            jSONObject.putOpt("12", Integer.valueOf(ttlConfig.getInMobiTtl()));
        } catch (Exception e) {
        }
        return jSONObject;
    }

    /**
     * Writes pages in list order. An exception partway through keeps the pages already written.
     */
    private static JSONArray pagesToJson(AdPolicy adPolicy) {
        JSONArray jSONArray = new JSONArray();
        try {
            List<AdConfig> vPages = adPolicy.getVPages();
            if (vPages != null && vPages.size() > 0) {
                for (int i = 0; i < vPages.size(); i++) {
                    AdConfig adConfig = (AdConfig) vPages.get(i);
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.putOpt("pageId", Integer.valueOf(adConfig.getPageId()));
                    jSONObject.putOpt("enable", Boolean.valueOf(adConfig.isEnabled()));
                    jSONObject.putOpt("interval", Long.valueOf(adConfig.getInterval()));
                    jSONObject.putOpt("k1", Integer.valueOf(adConfig.getPriority()));
                    jSONObject.putOpt("k2", Integer.valueOf(adConfig.getWeight()));
                    jSONObject.putOpt("ads", placementsToJson(adConfig));
                    jSONObject.putOpt("closeOrTimeBtn", Integer.valueOf(adConfig.getCloseOrTimeButton()));
                    jSONObject.putOpt("closeClickArea", Integer.valueOf(0));
                    jSONObject.putOpt("ctaButtonTitle", adConfig.getCtaButtonTitle());
                    jSONObject.putOpt("ctaButtonShow", Boolean.valueOf(adConfig.isCtaButtonShown()));
                    jSONObject.putOpt("startAppCountsOpenAd", Integer.valueOf(adConfig.getStartAppCountsOpenAd()));
                    jSONObject.putOpt("startAppTimeOpenAd", Integer.valueOf(adConfig.getStartAppTimeOpenAd()));
                    jSONObject.putOpt("intervalTime", Integer.valueOf(adConfig.getIntervalTime()));
                    jSONObject.putOpt("intervalCounts", Integer.valueOf(adConfig.getIntervalCounts()));
                    jSONObject.putOpt("showAdWords", Boolean.valueOf(adConfig.isAdWordsShown()));
                    jSONObject.putOpt("showAdWordsPos", Integer.valueOf(adConfig.getAdWordsPosition()));
                    jSONObject.putOpt("showAdSigns", Boolean.valueOf(adConfig.isAdSignsShown()));
                    jSONObject.putOpt("showAdSignsPos", Integer.valueOf(adConfig.getAdSignsPosition()));
                    jSONObject.putOpt("clickRefresh", Boolean.valueOf(adConfig.isClickRefresh()));
                    jSONObject.putOpt("clickArea", Integer.valueOf(adConfig.getClickArea()));
                    jSONObject.putOpt("linkAdOpenType", Integer.valueOf(adConfig.getLinkAdOpenType()));
                    jSONObject.putOpt("returnAppTime", Integer.valueOf(adConfig.getReturnAppTime()));
                    jSONObject.putOpt("listAdFirstPosition", Integer.valueOf(adConfig.getListAdFirstPosition()));
                    jSONObject.putOpt("listIntervalPosition", Integer.valueOf(adConfig.getListIntervalPosition()));
                    jSONObject.putOpt("dailyLimit", Integer.valueOf(adConfig.getDailyLimit()));
                    jSONArray.put(jSONObject);
                }
            }
        } catch (Exception e) {
        }
        return jSONArray;
    }

    /**
     * Writes each asset under its map key; a null or empty map gives an empty object.
     */
    private static JSONObject adSlotsToJson(AdPolicy adPolicy) {
        JSONObject jSONObject = new JSONObject();
        try {
            Map<String, AdAssets> adSlots = adPolicy.getAdSlots();
            if (adSlots != null && adSlots.size() > 0) {
                for (String str : adSlots.keySet()) {
                    jSONObject.putOpt(str, adAssetsToJson((AdAssets) adSlots.get(str)));
                }
            }
        } catch (Exception e) {
        }
        return jSONObject;
    }

    /**
     * A null AdAssets yields an empty object, because the exception is caught.
     */
    private static JSONObject adAssetsToJson(AdAssets adAssets) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("aid", adAssets.getAid());
            jSONObject.putOpt("gaid", adAssets.getGaid());
            jSONObject.putOpt("type", adAssets.getType());
            jSONObject.putOpt("typeValue", adAssets.getTypeValue());
        } catch (Exception e) {
        }
        return jSONObject;
    }

    /**
     * Writes placements in list order; a null or empty source list gives an empty array.
     */
    private static JSONArray placementsToJson(AdConfig adConfig) {
        JSONArray jSONArray = new JSONArray();
        try {
            List<AdConfig.AdPlacement> sources = adConfig.getSources();
            if (sources != null && sources.size() > 0) {
                for (int i = 0; i < sources.size(); i++) {
                    JSONObject jSONObject = new JSONObject();
                    AdConfig.AdPlacement adPlacement = (AdConfig.AdPlacement) sources.get(i);
                    jSONObject.putOpt("placementId", adPlacement.getPlacementId());
                    jSONObject.putOpt("adSource", Integer.valueOf(adPlacement.getNetwork()));
                    jSONObject.putOpt("adGetDelay", Long.valueOf(adPlacement.getStartDelayMillis()));
                    jSONObject.putOpt("adWaitDelay", Long.valueOf(adPlacement.getExpireMillis()));
                    jSONObject.putOpt("width", Integer.valueOf(adPlacement.getWidth()));
                    jSONObject.putOpt("height", Integer.valueOf(adPlacement.getHeight()));
                    jSONObject.putOpt("packageName", adPlacement.getPackageName());
                    jSONObject.putOpt("fileMd5", adPlacement.getFileMd5());
                    jSONObject.putOpt("label", adPlacement.getLabel());
                    jSONObject.putOpt("versionCode", Integer.valueOf(adPlacement.getVersionCode()));
                    jSONObject.putOpt("versionName", adPlacement.getVersionName());
                    jSONArray.put(jSONObject);
                }
            }
        } catch (Exception e) {
        }
        return jSONArray;
    }

    /**
     * A missing or empty adsIntervalPageIds gives an empty list. Entries that optInt cannot read
     * as a number become 0.
     */
    private static List<Integer> parseIntervalPageIds(JSONObject jSONObject) {
        JSONArray optJSONArray = jSONObject.optJSONArray("adsIntervalPageIds");
        List arrayList = new ArrayList();
        if (optJSONArray != null && optJSONArray.length() > 0) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                arrayList.add(Integer.valueOf(optJSONArray.optInt(i)));
            }
        }
        return arrayList;
    }

    /**
     * Starts the Google Play launcher. A null callback keeps the one already stored in a_4.
     */
    public static void startGooglePlay(Context context, String str, String str2, int i, String str3, ActionCallback actionCallback) {
        if (actionCallback != null) {
            a_4 = actionCallback;
        }
        if (i == 0) {
            new GooglePlayLauncher();
            GooglePlayLauncher.start(context, str, str2, i, str3);
        } else {
            new GooglePlayLauncher();
            GooglePlayLauncher.start(context, str, str2, i, str3);
        }
    }

    /**
     * Records the first-start time only once; later calls leave it untouched.
     */
    public static void recordFirstStartTime(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        // 0 is the unset default, so a stored time of exactly 0 would be overwritten.
        if (getFirstStartTime(context) == 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("app_first_start_time", currentTimeMillis).apply();
        }
    }

    /**
     * Returns 0 when no first start has been recorded.
     */
    private static long getFirstStartTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("app_first_start_time", 0);
    }

    // True once at least two whole days have passed since the recorded first start.
    public static boolean isTwoDaysSinceFirstStart(Context context) {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        long currentTimeMillis = System.currentTimeMillis();
        long firstStartTime = getFirstStartTime(context);
        // Integer division floors, so 47 hours gives 1 day and 48 hours gives 2. With nothing
        // recorded the start is 0, so days count from the epoch and the result is true.
        long days = (currentTimeMillis - firstStartTime) / 86400000;
        return 2 <= days;
    }
}

package com.ixtatec.assistant;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One offer of the app's own ad server, and the loader that asks the server for offers (through
 * AdRequesterImpl). The getters keep the names the loader code reads them under: appId = title,
 * appKey = reason title, slotId = short description, version = icon URL, model = banner URL,
 * pageName = package, channel = call to action.
 */
public final class AdManager implements AdLoader2 {
    /**
     * Only used to build the requester on each load.
     */
    private final Context context;
    private AdLoadListener listener;
    private String appId;
    private String appKey;
    private String slotId;
    private String version;
    private String model;
    private String pageName;
    private String channel;
    private OfferInfo config;

    public AdManager(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        // Each call builds a new requester, so two loads run independently and each reports to the
        // listener set when it started.
        AdRequesterImpl requester = new AdRequesterImpl(context);
        // The listener is read when the load starts; a listener set later does not reach a request
        // already running.
        requester.setListener(listener);
        requester.load();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public OfferInfo getConfig() {
        return config;
    }

    public void setConfig(OfferInfo config) {
        this.config = config;
    }

    /**
     * The offer's click URLs; ps selects the second list (clickUrlsPs).
     */
    public Collection<String> getPageNames(boolean ps) {
        // Skips entries that are null or have a null or empty click URL. A missing config or list
        // gives an empty list, never null.
        List<String> urls = new ArrayList<>();
        List<UrlInfo> infos = config == null ? null : (ps ? config.getClickUrlsPs() : config.getClickUrls());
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
    public int getMaxCount() {
        // 0 when no config is set.
        return config == null ? 0 : config.getOfferResolveTimeout();
    }

    /**
     * The offer's twoUrlSpan in ms.
     */
    public long getStartTime() {
        // 0 when no config is set.
        return config == null ? 0 : config.getTwoUrlSpan();
    }
}

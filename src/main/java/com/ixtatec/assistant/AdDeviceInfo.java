/*
 * Gathers device, network, locale, location and screen facts through one setter per field and
 * writes them into a JSONObject. No setter checks its input; toJson copies every field under a
 * fixed key, and toString prints the same keys in the same order. Some keys are spelled
 * differently from their fields, such as clientIp under clientIP and isRtl under isRTL, so both
 * methods must be edited together when a field changes.
 */
package com.ixtatec.assistant;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdDeviceInfo {
    private String userAgent;
    private String timezoneId;
    private String mac;
    private String androidAdId;
    private String localLanguage;
    private String imei;
    private int timezoneOffset;
    private String product;
    private String osVersion;
    private String model;
    private String androidId;
    private String networkCountry;
    private String deviceCountry;
    private String fingerprint;
    private String clientIp;
    private String configLanguage;
    private String netCarrier;
    private int networkType;
    private String vendor;
    private int resolutionWidth;
    private int resolutionHeight;
    private int sdkInt;
    /**
     * Latitude and longitude default to 0.0 when never set, and toJson then sends 0.0 for both.
     */
    private double longitude;
    private double latitude;
    /**
     * An int rather than a boolean; whatever number is stored is written as a number under isRTL.
     */
    private int isRtl;

    /**
     * Builds a fresh object on each call. With org.json a null string value drops its key, so
     * unset strings such as imei or mac are missing from the output rather than null. A NaN or
     * infinite double makes put throw JSONException, which is caught: the trace is printed and the
     * whole result becomes null.
     */
    public final JSONObject toJson() {
        JSONObject data = null;

        try {
            data = new JSONObject();
            data.put("androidAdId", this.androidAdId);
            data.put("androidId", this.androidId);
            data.put("clientIP", this.clientIp);
            data.put("configLanguage", this.configLanguage);
            data.put("deviceCountry", this.deviceCountry);
            data.put("fingerprint", this.fingerprint);
            data.put("imei", this.imei);
            // A NaN latitude or longitude fails here and discards every key already put.
            data.put("latitude", this.latitude);
            data.put("longitude", this.longitude);
            data.put("localLanguage", this.localLanguage);
            data.put("mac", this.mac);
            data.put("model", this.model);
            data.put("netCarrier", this.netCarrier);
            data.put("networkCountry", this.networkCountry);
            data.put("networkType", this.networkType);
            data.put("osVersion", this.osVersion);
            data.put("product", this.product);
            data.put("resolutionWidth", this.resolutionWidth);
            data.put("resolutionHeight", this.resolutionHeight);
            data.put("sdkInt", this.sdkInt);
            data.put("timezoneId", this.timezoneId);
            data.put("timezoneOffset", this.timezoneOffset);
            data.put("userAgent", this.userAgent);
            data.put("vendor", this.vendor);
            data.put("isRTL", this.isRtl);
        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }

    /**
     * Stores any double; a NaN or infinite value makes the next toJson return null.
     */
    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Any int is stored and sent as is; 0 when never set.
     */
    public final void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    /**
     * Kept apart from androidId; each is sent under its own key.
     */
    public final void setAndroidAdId(String androidAdId) {
        this.androidAdId = androidAdId;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Width and height are set separately; either one left unset is sent as 0.
     */
    public final void setResolutionWidth(int resolutionWidth) {
        this.resolutionWidth = resolutionWidth;
    }

    public final void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public final void setResolutionHeight(int resolutionHeight) {
        this.resolutionHeight = resolutionHeight;
    }

    public final void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public final void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public final void setConfigLanguage(String configLanguage) {
        this.configLanguage = configLanguage;
    }

    /**
     * An int with no unit fixed here; it is written to JSON as given.
     */
    public final void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public final void setDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
    }

    public final void setIsRtl(int isRtl) {
        this.isRtl = isRtl;
    }

    public final void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public final void setImei(String imei) {
        this.imei = imei;
    }

    public final void setLocalLanguage(String localLanguage) {
        this.localLanguage = localLanguage;
    }

    public final void setMac(String mac) {
        this.mac = mac;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final void setNetCarrier(String netCarrier) {
        this.netCarrier = netCarrier;
    }

    public final void setNetworkCountry(String networkCountry) {
        this.networkCountry = networkCountry;
    }

    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public final void setProduct(String product) {
        this.product = product;
    }

    public final void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public final void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public final void setVendor(String vendor) {
        this.vendor = vendor;
    }

    @Override
    public final String toString() {
        // Does not go through JSON, so it still works when toJson would return null; nulls print
        // as 'null' in quotes and a NaN latitude prints as NaN.
        return "AdDeviceInfo{androidAdId=\'" + this.androidAdId + '\'' + ", androidId=\'" + this.androidId + '\'' + ", clientIP=\'" + this.clientIp + '\'' + ", configLanguage=\'" + this.configLanguage + '\'' + ", deviceCountry=\'" + this.deviceCountry + '\'' + ", fingerprint=\'" + this.fingerprint + '\'' + ", imei=\'" + this.imei + '\'' + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", localLanguage=\'" + this.localLanguage + '\'' + ", mac=\'" + this.mac + '\'' + ", model=\'" + this.model + '\'' + ", netCarrier=\'" + this.netCarrier + '\'' + ", networkCountry=\'" + this.networkCountry + '\'' + ", networkType=" + this.networkType + ", osVersion=\'" + this.osVersion + '\'' + ", product=\'" + this.product + '\'' + ", resolutionWidth=" + this.resolutionWidth + ", resolutionHeight=" + this.resolutionHeight + ", sdkInt=" + this.sdkInt + ", timezoneId=\'" + this.timezoneId + '\'' + ", timezoneOffset=" + this.timezoneOffset + ", userAgent=\'" + this.userAgent + '\'' + ", vendor=\'" + this.vendor + '\'' + ", isRTL=" + this.isRtl + '}';
    }
}

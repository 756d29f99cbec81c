package com.melvabex.sdk.business.iab.oversea.pay.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its signed JSON and the fields read from it.
 */
public final class Purchase {
    private final String itemType;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;

    /**
     * Throws JSONException when json is not an object; a missing key gives an empty string or 0.
     */
    public Purchase(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // The item type comes from the caller; the JSON is not read for it.
        this.itemType = itemType;
        this.orderId = o.optString("orderId");
        this.packageName = o.optString("packageName");
        this.sku = o.optString("productId");
        this.purchaseTime = o.optLong("purchaseTime");
        this.purchaseState = o.optInt("purchaseState");
        this.developerPayload = o.optString("developerPayload");
        // Reads "token", falls back to "purchaseToken", and ends with an empty string when both
        // are missing.
        this.token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }
}

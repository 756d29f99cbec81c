package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Play store's own record of the purchases it made, which a server asks about a purchase token
 * before it credits anything. InAppBillingServiceStandIn adds each purchase it answers paid; the replacement server
 * looks the token up. Plain Java, so that the server also runs outside Android (where nothing is ever paid).
 */
public final class StorePurchases {
    /** Purchase data (the store's JSON) by purchase token. */
    private static final Map<String, String> paid = new HashMap<>();

    private StorePurchases() {
    }

    static synchronized void add(String purchaseToken, String purchaseData) {
        // A consumed purchase stays here; consumePurchase leaves it.
        paid.put(purchaseToken, purchaseData);
    }

    /** The purchase data the store issued paid under this token, or null. */
    public static synchronized String find(String purchaseToken) {
        return paid.get(purchaseToken);
    }
}

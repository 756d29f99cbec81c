package com.melvabex.sdk.business.iab.oversea.pay.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the account owns in the store, by sku.
 */
public final class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        // Keyed by sku alone, so a later purchase with the same sku replaces the earlier one,
        // whatever its type.
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** The owned skus of one item type ("inapp" or "subs"). */
    public List<String> getOwnedSkus(String itemType) {
        // The order follows the HashMap, not the order in which purchases were added.
        List<String> skus = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (purchase.getItemType().equals(itemType)) {
                skus.add(purchase.getSku());
            }
        }
        return skus;
    }
}

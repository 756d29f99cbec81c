package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the Google Play billing service and its purchase screen. Billing is supported; the inventory holds
 * what was bought and not consumed; a purchase answers unpaid (the user cancelled) unless a test's own call to
 * payWith gives the store a signing key, then it answers paid with purchase data signed by that key, and keeps the
 * purchase in StorePurchases for the server's check.
 */
public final class InAppBillingServiceStandIn extends IInAppBillingService.Stub {
    private static PrivateKey payingKey;
    private static InAppBillingServiceStandIn pendingStore;

    private final Context context;
    /** Owned purchases by token: {type, data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private Bundle pendingBuy;
    private int orders;

    public InAppBillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** Test-only: purchases answer paid, signed with this key; null makes them answer unpaid again. */
    public static void payWith(PrivateKey key) {
        payingKey = key;
    }

    /**
     * The purchase screen's answer to the last buy intent: fills data and returns the activity result code.
     */
    public static int answerPurchase(Intent data) throws Exception {
        InAppBillingServiceStandIn store = pendingStore;
        Bundle buy = store.pendingBuy;
        pendingStore = null;
        if (payingKey == null) {
            data.putExtra("RESPONSE_CODE", 1);
            return Activity.RESULT_CANCELED;
        }
        String token = UUID.randomUUID().toString();
        String purchase = new JSONObject().put("orderId", "GPA.0000-" + (++store.orders))
                .put("packageName", buy.getString("packageName")).put("productId", buy.getString("sku"))
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", buy.getString("developerPayload")).put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(payingKey);
        signer.update(purchase.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        synchronized (store) {
            store.owned.put(token, new String[]{buy.getString("type"), purchase, signature});
        }
        StorePurchases.add(token, purchase);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase);
        data.putExtra("INAPP_DATA_SIGNATURE", signature);
        return Activity.RESULT_OK;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        for (String[] purchase : owned.values()) {
            // Ownership is found by productId text in any type; apiVersion and packageName are not
            // checked.
            if (purchase[1].contains("\"productId\":\"" + sku + "\"")) {
                result.putInt("RESPONSE_CODE", 7);
                return result;
            }
        }
        pendingBuy = new Bundle();
        pendingBuy.putString("packageName", packageName);
        pendingBuy.putString("sku", sku);
        pendingBuy.putString("type", type);
        pendingBuy.putString("developerPayload", developerPayload);
        pendingStore = this;
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                new Intent("com.android.vending.billing.PURCHASE").putExtras(pendingBuy), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
            String type, String developerPayload) {
        // Unlike Play, oldSkus is ignored: newSku is bought as a new purchase and nothing is
        // replaced.
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(type)) {
                try {
                    skus.add(new JSONObject(purchase[1]).getString("productId"));
                } catch (Exception e) {
                    continue;
                }
                data.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}

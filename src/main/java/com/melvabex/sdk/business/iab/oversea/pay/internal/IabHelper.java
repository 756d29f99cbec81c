package com.melvabex.sdk.business.iab.oversea.pay.internal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Google Play In-app Billing v3 through the store's billing service: setup (binding), inventory, purchase (the
 * store's purchase screen, answered in handleActivityResult and checked against the app's public key) and consume.
 * Listeners run on the main thread; one asynchronous operation runs at a time.
 */
public final class IabHelper {
    /**
     * Passed to every billing call except the replace-skus buy intent.
     */
    private static final int API_VERSION = 3;
    /** The helper's own response codes. */
    private static final int REMOTE_EXCEPTION = -1001;
    private static final int BAD_RESPONSE = -1002;
    private static final int VERIFICATION_FAILED = -1003;
    private static final int SEND_INTENT_FAILED = -1004;
    private static final int USER_CANCELLED = -1005;
    private static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int MISSING_TOKEN = -1007;
    private static final int UNKNOWN_ERROR = -1008;
    /**
     * The store's own code for an unavailable service, also used when binding fails.
     */
    private static final int BILLING_UNAVAILABLE = 3;

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection connection;
    private boolean subscriptionsSupported;
    /**
     * Only startAsync and endAsync change this, both synchronized on the helper.
     */
    private boolean asyncInProgress;
    /**
     * The request code of the purchase in flight; handleActivityResult matches results against it.
     */
    private int requestCode;
    private String purchasingItemType;
    private PurchaseFinishedListener purchaseListener;

    /** Thrown when an asynchronous operation is started while another runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** Hears the end of startSetup. */
    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    /** Hears the inventory read by queryInventoryAsync. */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /** Hears the end of consumeAsync. */
    public interface ConsumeFinishedListener {
        void onConsumeFinished(IabResult result);
    }

    /** Hears the end of a purchase: the result, and the purchase when there is one. */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    /** Binds to the store's billing service and checks that it supports billing v3. */
    public void startSetup(final SetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // service is set before the checks, so it stays set even when setup reports a
                // failure.
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable."));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
                    if (response != 0) {
                        listener.onSetupFinished(new IabResult(response, "Billing v3 not supported."));
                        return;
                    }
                    // Subscriptions are probed only after in-app billing is supported; a nonzero
                    // answer turns them off without failing setup.
                    subscriptionsSupported =
                            service.isBillingSupported(API_VERSION, context.getPackageName(), "subs") == 0;
                    listener.onSetupFinished(new IabResult(0, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new IabResult(REMOTE_EXCEPTION, "Setup failed: " + e));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Calls after a disconnect find service null until the store connects again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When binding fails nothing is bound, so connection is cleared and dispose will not
        // unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable."));
        }
    }

    /** Unbinds from the service; the helper is unusable after. */
    public void dispose() {
        // Skipped when setup never bound.
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        purchaseListener = null;
    }

    /** Reads what the account owns ("inapp", and "subs" when supported) on a worker thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before any thread starts when another operation is running.
        startAsync("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(0, "Inventory refresh successful.");
                try {
                    int response = queryPurchases(inventory, "inapp");
                    // Subscriptions are read only when the in-app query succeeded and setup found
                    // subscriptions supported.
                    if (response == 0 && subscriptionsSupported) {
                        response = queryPurchases(inventory, "subs");
                    }
                    if (response != 0) {
                        result = new IabResult(response, "Error refreshing inventory.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (Exception e) {
                    result = new IabResult(BAD_RESPONSE, "Error parsing purchase data.");
                }
                final IabResult finalResult = result;
                // Ended before posting, so the listener may start the next operation.
                endAsync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // inventory may still hold purchases read before a failure; check the
                        // result first.
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /** Consumes a bought item on a worker thread, so it can be bought again. */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // A purchase with no token fails without calling the store.
                if (TextUtils.isEmpty(purchase.getToken())) {
                    result = new IabResult(MISSING_TOKEN, "No token for sku " + purchase.getSku());
                } else {
                    try {
                        int response = service.consumePurchase(API_VERSION, context.getPackageName(),
                                purchase.getToken());
                        result = new IabResult(response, response == 0 ? "Successful consume of sku "
                                + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult finalResult = result;
                endAsync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the store's purchase screen for sku (replacing oldSkus for a subscription); the answer comes through the
     * activity's onActivityResult to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
            int requestCode, PurchaseFinishedListener listener, String payload) throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        try {
            // With no old skus this is a plain purchase; otherwise the replace call passes API
            // version 5.
            Bundle buy = oldSkus == null || oldSkus.isEmpty()
                    ? service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, payload)
                    : service.getBuyIntentToReplaceSkus(5, context.getPackageName(), oldSkus, sku, itemType, payload);
            // A nonzero code means no buy intent came back, so the operation ends and the listener
            // gets a null purchase.
            int response = responseCode(buy.get("RESPONSE_CODE"));
            if (response != 0) {
                endAsync();
                listener.onPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // These are stored before the screen opens, because handleActivityResult needs them to
            // match and report the answer.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchasingItemType = itemType;
            // The operation stays open until handleActivityResult takes the answer.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            endAsync();
            listener.onPurchaseFinished(new IabResult(SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            endAsync();
            listener.onPurchaseFinished(new IabResult(REMOTE_EXCEPTION, "Remote exception while buying."), null);
        }
    }

    /**
     * Takes the purchase screen's answer. Returns false when the request code is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // With no purchase pending the result is not handled, even if the code matches.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared first, so a second result with the same code returns false.
        purchaseListener = null;
        // Ended before the listener runs, so the listener may start another operation.
        endAsync();
        if (data == null) {
            listener.onPurchaseFinished(new IabResult(BAD_RESPONSE, "Null data in purchase result."), null);
            return true;
        }
        // Missing extras count as code 0, so the result code alone decides.
        int response = responseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && response == 0) {
            if (purchaseData == null || signature == null) {
                listener.onPurchaseFinished(new IabResult(UNKNOWN_ERROR, "Purchase data missing."), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchasingItemType, purchaseData);
            } catch (Exception e) {
                listener.onPurchaseFinished(new IabResult(BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // On a bad signature the parsed purchase is still passed, together with
            // VERIFICATION_FAILED.
            if (!verify(purchaseData, signature)) {
                listener.onPurchaseFinished(new IabResult(VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onPurchaseFinished(new IabResult(0, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with a nonzero store code passes that code on.
            listener.onPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new IabResult(USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new IabResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    private int queryPurchases(Inventory inventory, String itemType) throws Exception {
        String continuation = null;
        do {
            // Each page may end with a continuation token; the loop asks again until none comes
            // back.
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continuation);
            int response = responseCode(owned.get("RESPONSE_CODE"));
            if (response != 0) {
                return response;
            }
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are paired by index.
            for (int i = 0; i < data.size(); i++) {
                // One bad signature fails the whole query, but purchases added before it stay in
                // the inventory.
                if (!verify(data.get(i), signatures.get(i))) {
                    return VERIFICATION_FAILED;
                }
                inventory.addPurchase(new Purchase(itemType, data.get(i)));
            }
            continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuation));
        return 0;
    }

    /** Checks the store's SHA1withRSA signature of the purchase data against the app's public key. */
    private boolean verify(String purchaseData, String signature) {
        // A missing key or signature counts as unverified and does not throw.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded on every call; any Base64, key or signature error ends as false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The store may send the code as an Integer or a Long, so a Long 7 gives 7. Null or any other
     * type counts as 0, which means OK.
     */
    private static int responseCode(Object code) {
        if (code instanceof Long) {
            return (int) (long) (Long) code;
        }
        return code instanceof Integer ? (Integer) code : 0;
    }

    /**
     * Synchronized, so two threads cannot both find the flag clear and start.
     */
    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + " while another operation runs.");
        }
        asyncInProgress = true;
    }

    private synchronized void endAsync() {
        asyncInProgress = false;
    }
}

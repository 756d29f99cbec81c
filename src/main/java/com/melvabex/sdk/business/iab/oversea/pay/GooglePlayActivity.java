/*
 * Runs one Google Play purchase from start to finish and reports the outcome through
 * RequestQueue.a_4 whenever that is non-null. onCreate reads the intent extras and starts a loader
 * that creates a server order, and that order's id later serves as the developer payload.
 * initBilling sets up IabHelper, registers a purchase-update receiver and launches either a
 * consumable in-app purchase (type 0) or a subscription. A finished purchase whose sku and payload
 * match goes to a second loader for server verification, after which the activity finishes; a
 * failure at any step reports a code and finishes.
 */
package com.melvabex.sdk.business.iab.oversea.pay;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.facebook.FacebookCallback;
import com.ixtatec.assistant.CreateOrderLoader;
import com.ixtatec.assistant.OrderVerifyLoader;
import com.ixtatec.assistant.minecraft.R;
import com.melvabex.sdk.business.iab.oversea.pay.Bean.ChargeVerifyBean;
import com.melvabex.sdk.business.iab.oversea.pay.Bean.OrderBean;
import com.melvabex.sdk.business.iab.oversea.pay.internal.IabBroadcastReceiver;
import com.melvabex.sdk.business.iab.oversea.pay.internal.IabHelper;
import com.melvabex.sdk.business.iab.oversea.pay.internal.IabResult;
import com.melvabex.sdk.business.iab.oversea.pay.internal.Inventory;
import com.melvabex.sdk.business.iab.oversea.pay.internal.Purchase;

import java.util.List;

import org.json.JSONObject;

public class GooglePlayActivity extends AppCompatActivity implements FacebookCallback {
    /**
     * Created in initBilling and set to null in onDestroy; launchPurchase and onActivityResult
     * both depend on it.
     */
    IabHelper iabHelper;
    /**
     * Receives the outcome of launchPurchaseFlow from both the in-app and the subscription path.
     */
    IabHelper.PurchaseFinishedListener purchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public final void onPurchaseFinished(IabResult result, Purchase info) {
            if (result.isFailure()) {
                if (RequestQueue.a_4 != null) {
                    RequestQueue.a_4.onResult(result.getResponse());
                }
                if (!isFinishing()) {
                    finish();
                }
            } else if (!info.getSku().equals(commodityId) || !info.getDeveloperPayload().equals(orderId)) {
                if (RequestQueue.a_4 != null) {
                    getResources().getString(R.string.ey);
                    RequestQueue.a_4.onResult(result.getResponse());
                }
                if (!isFinishing()) {
                    finish();
                }
            } else if (RequestQueue.a_4 != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("payCode", result.getResponse());
                bundle.putString("commodityId", info.getSku());
                bundle.putString("token", info.getToken());
                // gpOrderInfo carries the purchase fields as JSON for OrderVerifyLoader; if a put
                // throws, the error is only printed and the object stays partial.
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("orderId", info.getOrderId());
                    jSONObject.put("packageName", info.getPackageName());
                    jSONObject.put("sku", info.getSku());
                    jSONObject.put("purchaseTime", info.getPurchaseTime());
                    jSONObject.put("purchaseState", info.getPurchaseState());
                    jSONObject.put("developerPayload", info.getDeveloperPayload());
                    jSONObject.put("purchaseToken", info.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString("gpOrderInfo", jSONObject.toString());
                // Type 0 items are consumed at once so they can be bought again. Consumption runs
                // alongside verification, and consumeFinishedListener ignores its result.
                if (billingType == 0) {
                    try {
                        iabHelper.consumeAsync(info, consumeFinishedListener);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // Loader id 0 keeps this apart from the order loader. restartLoader drops any
                // earlier verify loader so the new bundle is used.
                getSupportLoaderManager().restartLoader(0, bundle, verifyCallbacks);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };
    IabBroadcastReceiver broadcast;
    private IabHelper.ConsumeFinishedListener consumeFinishedListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public final void onConsumeFinished(IabResult iabResult) {
        }
    };
    String commodityId = "";
    /**
     * 0 means a consumable in-app item and any other value means a subscription; read from the
     * "type" extra with 0 as the default.
     */
    int billingType;
    /**
     * Read from the "key" extra and handed to IabHelper in initBilling.
     */
    private String publicKey = "";
    private final LoaderManager.LoaderCallbacks<ChargeVerifyBean> verifyCallbacks = new LoaderManager.LoaderCallbacks<ChargeVerifyBean>() {
        @Override
        public final Loader<ChargeVerifyBean> onCreateLoader(int id, Bundle args) {
            args.getInt("payCode");
            // args is the bundle built in purchaseFinishedListener, so this loader must only be
            // started from there; a null bundle would throw here.
            return new OrderVerifyLoader(GooglePlayActivity.this, account, args.getString("commodityId"), args.getString("token"), args.getString("gpOrderInfo"));
        }

        @Override
        public final void onLoadFinished(Loader<ChargeVerifyBean> loader, ChargeVerifyBean chargeVerifyBean) {
            // Success needs rc 0 plus non-null data and user info. Anything else, including a null
            // result from the loader, reports -1.
            if (chargeVerifyBean == null || chargeVerifyBean.getRc() != 0 || chargeVerifyBean.getData() == null || chargeVerifyBean.getData().getUserInfo() == null) {
                if (RequestQueue.a_4 != null) {
                    RequestQueue.a_4.onResult(-1);
                }
            } else {
                chargeVerifyBean.getData().getUserInfo().getAccountName();
                chargeVerifyBean.getData().getUserInfo().getCoins();
                chargeVerifyBean.getData().getUserInfo().getLv();
                if (RequestQueue.a_4 != null) {
                    RequestQueue.a_4.onComplete();
                }
            }
            // Runs on both outcomes, so the activity finishes once verification returns.
            progressBar.setVisibility(View.GONE);
            if (!GooglePlayActivity.this.isFinishing()) {
                GooglePlayActivity.this.finish();
            }
        }

        @Override
        public final void onLoaderReset(Loader loader) {
        }
    };
    /**
     * Set true only after registerReceiver has run, so onDestroy unregisters only a receiver that
     * was registered.
     */
    public boolean receiverRegistered = false;
    private ProgressBar progressBar;
    private final LoaderManager.LoaderCallbacks<OrderBean> orderCallbacks = new LoaderManager.LoaderCallbacks<OrderBean>() {
        @Override
        public final Loader<OrderBean> onCreateLoader(int id, Bundle args) {
            // Only the commodity id is sent; the args bundle is null for this loader.
            return new CreateOrderLoader(GooglePlayActivity.this, commodityId);
        }

        @Override
        public final void onLoaderReset(Loader loader) {
        }

        @Override
        public final void onLoadFinished(Loader<OrderBean> loader, OrderBean orderBean) {
            int i = -1;
            progressBar.setVisibility(View.GONE);
            try {
                // On failure the server rc is reported when there is a result, else -1. Example:
                // rc 3 reports 3, and a null bean reports -1.
                if (orderBean == null || orderBean.getRc() != 0) {
                    if (orderBean != null) {
                        i = orderBean.getRc();
                    }
                    if (RequestQueue.a_4 != null) {
                        RequestQueue.a_4.onResult(i);
                        if (!isFinishing()) {
                            finish();
                            return;
                        }
                        return;
                    }
                    return;
                }
                // The order id becomes the developer payload that purchaseFinishedListener checks
                // later, so it has to be set before initBilling runs.
                orderId = orderBean.getData().getOrderId();
                initBilling();
            } catch (Exception e) {
                if (RequestQueue.a_4 != null) {
                    RequestQueue.a_4.onResult(-1);
                    if (!isFinishing()) {
                        finish();
                    }
                }
                e.printStackTrace();
            }
        }
    };
    private String account = "";
    private String orderId;

    public final void initBilling() {
        this.iabHelper = new IabHelper(this, this.publicKey);
        this.iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public final void onSetupFinished(IabResult billingResponse) {
                // An empty sku ends the flow even when setup succeeded, and the setup response
                // code is what gets reported.
                if (TextUtils.isEmpty(commodityId)) {
                    if (RequestQueue.a_4 != null) {
                        getResources().getString(R.string.ep);
                        RequestQueue.a_4.onResult(billingResponse.getResponse());
                    }
                    if (!isFinishing()) {
                        finish();
                    }
                    return;
                }
                if (billingResponse.isFailure()) {
                    receiverRegistered = false;
                    if (RequestQueue.a_4 != null) {
                        getResources().getString(R.string.ej);
                        RequestQueue.a_4.onResult(billingResponse.getResponse());
                    }
                    if (!isFinishing()) {
                        finish();
                        return;
                    }
                    return;
                }
                // Registered only after a successful setup; receiverRegistered tells onDestroy
                // that it has to be unregistered.
                IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                broadcast = new IabBroadcastReceiver();
                registerReceiver(broadcast, intentFilter);
                receiverRegistered = true;
                if (billingType == 0) {
                    try {
                        // An already owned item is consumed first, then bought again.
                        iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                try {
                                    // A null inventory from a failed query throws here; the catch
                                    // still launches the purchase, passing on the query result.
                                    Purchase info = inventory.getPurchase(commodityId);
                                    if (info != null) {
                                        iabHelper.consumeAsync(info, new IabHelper.ConsumeFinishedListener() {
                                            @Override
                                            public final void onConsumeFinished(IabResult iabResult) {
                                                // The consume result, not the query result, is
                                                // passed on, so its code is the one a launch failure
                                                // would report.
                                                launchPurchase(iabResult, commodityId);
                                            }
                                        });
                                        return;
                                    }
                                    launchPurchase(result, commodityId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    launchPurchase(result, commodityId);
                                }
                            }
                        });
                        // Returning means the direct launch below runs only for subscriptions or
                        // when starting the query throws.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                launchPurchase(billingResponse, commodityId);
            }
        });
    }

    public final void launchPurchase(IabResult iabResult, final String sku) {
        // No helper means setup never ran or onDestroy has already disposed it; the code of the
        // given result is reported.
        if (this.iabHelper == null) {
            if (RequestQueue.a_4 != null) {
                getResources().getString(R.string.es);
                RequestQueue.a_4.onResult(iabResult.getResponse());
            }
            if (!isFinishing()) {
                finish();
            }
        } else {
            try {
                if (this.billingType == 0) {
                    // Request code 10001 marks the in-app flow and 10002 the subscription flow;
                    // orderId travels along as the developer payload.
                    this.iabHelper.launchPurchaseFlow(this, sku, "inapp", null, 10001, purchaseFinishedListener, this.orderId);
                } else {
                    this.iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            // The SKUs of subscriptions already owned are handed to
                            // launchPurchaseFlow together with the new sku.
                            List<String> subscriptions = inventory.getOwnedSkus("subs");
                            try {
                                iabHelper.launchPurchaseFlow(GooglePlayActivity.this, sku, "subs", subscriptions, 10002, purchaseFinishedListener, orderId);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                                if (RequestQueue.a_4 != null) {
                                    e.getMessage();
                                    RequestQueue.a_4.onResult(result.getResponse());
                                }
                                if (!isFinishing()) {
                                    finish();
                                }
                            }
                        }
                    });
                }
            } catch (IabHelper.IabAsyncInProgressException e) {
                // Thrown when another helper operation is still running; the code of the incoming
                // result is reported and the activity finishes.
                e.printStackTrace();
                if (RequestQueue.a_4 != null) {
                    e.getMessage();
                    RequestQueue.a_4.onResult(iabResult.getResponse());
                }
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        // Assumes initBilling has already created iabHelper. Results the helper does not claim
        // fall through to the default handling.
        if (!this.iabHelper.handleActivityResult(i, i2, intent)) {
            super.onActivityResult(i, i2, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bv);
        progressBar = (ProgressBar) findViewById(R.id.y4);
        commodityId = getIntent().getStringExtra("sku");
        this.publicKey = getIntent().getStringExtra("key");
        billingType = getIntent().getIntExtra("type", 0);
        this.account = getIntent().getStringExtra("account");
        this.progressBar.setVisibility(View.VISIBLE);
        // The order loader uses orderCallbacks.hashCode() as its id, which keeps it apart from the
        // verify loader's id 0.
        getSupportLoaderManager().restartLoader(this.orderCallbacks.hashCode(), null, orderCallbacks);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from dispose are only printed, so teardown still goes on to the receiver.
        try {
            if (this.iabHelper != null) {
                this.iabHelper.dispose();
            }
            this.iabHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // unregisterReceiver throws for a receiver that is not registered, hence the flag check
        // and the catch.
        if (this.receiverRegistered && this.broadcast != null) {
            try {
                unregisterReceiver(this.broadcast);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

/*
 * Background loader that sends a store purchase to the server for verification and returns the
 * parsed ChargeVerifyBean, or null. The constructor parses the order JSON and starts loading at
 * once. verifyOrder builds an accountInfo object (account, commodityId, token) next to the
 * gpOrderInfo object, posts it to the verify endpoint and parses the reply.
 */
package com.ixtatec.assistant;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.melvabex.sdk.business.iab.oversea.pay.Bean.ChargeVerifyBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理订单校验的异步任务Loader
 *
 */
public final class OrderVerifyLoader extends AsyncTaskLoader {

    private Context context;
    private String token;
    private String account;
    private String commodityId;
    private JSONObject gpOrderInfo;

    public OrderVerifyLoader(Context context, String account, String commodityId, String token, String gpOrderInfo) {
        super(context);
        this.context = context;
        this.account = account;
        this.commodityId = commodityId;
        this.token = token;
        try {
            this.gpOrderInfo = new JSONObject(gpOrderInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        forceLoad();
    }

    private ChargeVerifyBean verifyOrder() {
        ChargeVerifyBean bean = null;
        JSONObject outerJson = new JSONObject();
        JSONObject accountInfoJson = new JSONObject();
        try {
            // With no account passed in, the device's Google accounts are used; if none has a
            // name, accountInfo carries no account key.
            if (TextUtils.isEmpty(account)) {
                AccountManager accountManager = AccountManager.get(context);
                Account[] accounts = accountManager.getAccountsByType("com.google");
                if (accounts != null && accounts.length > 0) {
                    // 遍历google账号，最后一个非空账号名生效
                    for (Account account : accounts) {
                        String accountName = account.name;
                        if (!TextUtils.isEmpty(accountName)) {
                            accountInfoJson.put("account", accountName);
                        }
                    }
                }
            } else {
                accountInfoJson.put("account", account);
            }
            accountInfoJson.put("commodityId", commodityId);
            accountInfoJson.put("token", token);
            outerJson.put("accountInfo", accountInfoJson);

            outerJson.put("gpOrderInfo", gpOrderInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error returns null before any request is sent.
            return bean;
        }
        String str = ApiClient.postJson("/box/iap/order/verify", outerJson.toString());
        // An empty or null response also gives null, without attempting a parse.
        if (!TextUtils.isEmpty(str)) {
            bean = JsonUtils.fromJson(str, ChargeVerifyBean.class);
        }
        return bean;
    }

    @Override
    public final Object loadInBackground() {
        return verifyOrder();
    }
}

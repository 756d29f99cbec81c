/*
 * Runs an account lookup off the main thread and reports the outcome to the LoginCallback given at
 * construction. The background step posts the account and supplier as JSON to a URL and parses the
 * reply into a ChargeVerifyBean. The main-thread hooks then report start, success or failure.
 * Execute it with three strings in this order: URL, account name, supplier.
 */
package com.ixtatec.assistant;

import android.os.AsyncTask;

import com.melvabex.sdk.business.iab.oversea.pay.Bean.ChargeVerifyBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountInfoTask extends AsyncTask {
    private LoginCallback callback;

    /**
     * Builds the body {"accountInfo":{"account":params[1],"supplier":params[2]}}. A JSON error is
     * only printed, so the post still goes out with whatever had been built by then.
     */
    private static ChargeVerifyBean requestAccountInfo(String ... params) {
        String accessUrl = params[0];
        JSONObject accountInfoJson = null;
        JSONObject accountJsonReq = new JSONObject();
        try {
            accountInfoJson = new JSONObject();
            accountInfoJson.put("account", params[1]);
            accountInfoJson.put("supplier", params[2]);
            accountJsonReq.put("accountInfo", accountInfoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String responseStr = ApiClient.postJson(accessUrl, accountJsonReq.toString());
        ChargeVerifyBean resp = JsonUtils.fromJson(responseStr, ChargeVerifyBean.class);
        return resp;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return requestAccountInfo((String[])params);
    }

    @Override
    protected final void onPostExecute(Object params) {
        ChargeVerifyBean response = (ChargeVerifyBean) params;
        super.onPostExecute(response);
        // Success needs the response, its data and its user info all to be present. The token is
        // passed on as it is, even when null.
        if (response != null && response.getData() != null && response.getData().getUserInfo() != null) {
            this.callback.onLoginSuccess(response.getData().getUserInfo().getAccountName(), response.getData().getUserInfo().getCoins(), response.getData().getToken());
            return;
        }
        this.callback.onLoginFailed("获取账户信息失败");
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.callback.onLoginStart();
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        super.onProgressUpdate((Integer[]) values);
    }

    public AccountInfoTask(final LoginCallback callback) {
        super();
        this.callback = callback;
    }

}

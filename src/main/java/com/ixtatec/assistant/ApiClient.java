/*
 * Sends JSON POST requests to paths appended to GlobalParams.baseUrl, merging the shared device,
 * caller and token values and a millisecond timestamp into every body. postJson builds the body
 * once and then tries the request up to twice, building a new OkHttp client with 15-second
 * connect, read and write timeouts for each attempt. It returns the raw response text, or null
 * when both attempts throw.
 */
package com.ixtatec.assistant;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 访问网络，统一附加了一些公共参数
 */
public final class ApiClient {
    private static MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * 按系统默认规则校验主机名
     */
    public static final class CheckingHostnameVerifier implements HostnameVerifier {
        @Override
        public final boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }

    /**
     * Parses jsonString when it is non-empty and otherwise starts from an empty object, then adds
     * or overwrites the four shared keys. If the input is not valid JSON, the constructor throws
     * before any key is added, the exception is printed, and the empty object's text is returned;
     * for example, input "abc" gives "{}".
     */
    private static String appendCommonParams(String jsonString) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                jsonObject = new JSONObject(jsonString);
            }
            jsonObject.put("device", GlobalParams.device);
            jsonObject.put("caller", GlobalParams.caller);
            jsonObject.put("token", GlobalParams.token);
            jsonObject.put("reqTime", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String postJson(String requestUrl, String jsonString) {
        String responseStr = null;
        // Built before the loop so that both attempts send the same body, including the same
        // reqTime.
        String paramterString = appendCommonParams(jsonString);
        int i = 0;
        // 最多尝试两次
        while (i < 2) {
            try {
                // Any exception, including a timeout, counts as a failed attempt. A reply is read
                // as a string whatever its HTTP status, so an error response is returned like any
                // other text.
                responseStr = new OkHttpClient.Builder().hostnameVerifier(new CheckingHostnameVerifier()).connectTimeout(15000, TimeUnit.MILLISECONDS).readTimeout(15000, TimeUnit.MILLISECONDS).writeTimeout(15000, TimeUnit.MILLISECONDS).build().newCall(new Request.Builder().url(GlobalParams.baseUrl + requestUrl).post(RequestBody.create(mediaType,
                        paramterString)).build()).execute().body().string();
                break;
            } catch (Exception e) {
                e.printStackTrace();
                i++;
            }
        }
        // Still null only when both attempts threw.
        return responseStr;
    }
}

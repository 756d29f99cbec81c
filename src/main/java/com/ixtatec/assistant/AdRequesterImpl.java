package com.ixtatec.assistant;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.volley.VolleyError;
import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Loads ads from the ad server and reports the result to the listener. It holds the Context it was
 * given, and callbacks use whatever listener is set when the response arrives.
 */
public final class AdRequesterImpl implements AdLoader2 {
    private Context context;
    private AdLoadListener listener;

    public AdRequesterImpl(Context context) {
        this.context = context;
    }

    @Override
    public final void load() {
        // Uses the application context so the request does not depend on the lifetime of the
        // caller's context.
        Context appContext = this.context.getApplicationContext();
        ServerAdRequest request = new ServerAdRequest();
        request.setClientInfo(AppInviteContent.Builder.buildClientInfo(appContext));
        AdDeviceInfo deviceInfo = new AdDeviceInfo();
        deviceInfo.setAndroidAdId(DeviceUtils.getAndroidAdId(appContext));
        deviceInfo.setAndroidId(DeviceInfo.getAndroidId(appContext));
        deviceInfo.setClientIp(DeviceUtils.getClientIp());
        Locale appLocale = appContext.getResources().getConfiguration().locale;
        // A null configuration locale falls back to the JVM default, so the language and country
        // fields below are never built from null.
        if (appLocale == null) {
            appLocale = Locale.getDefault();
        }
        deviceInfo.setConfigLanguage(appLocale.toString());
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceCountry = telephonyManager.getSimCountryIso();
        // The SIM country is upper-cased. If no SIM country is reported, the country of the app
        // locale is used instead.
        String deviceCountry2 = TextUtils.isEmpty(deviceCountry) ? appLocale.getCountry() : deviceCountry.toUpperCase();
        deviceInfo.setNetCarrier(telephonyManager.getNetworkOperatorName());
        deviceInfo.setNetworkCountry(telephonyManager.getNetworkCountryIso());
        deviceInfo.setNetworkType(telephonyManager.getNetworkType());
        deviceInfo.setDeviceCountry(deviceCountry2);
        deviceInfo.setFingerprint(Build.FINGERPRINT);
        deviceInfo.setImei(DeviceInfo.getDeviceId(appContext));
        GeoLocation location = DeviceUtils.getLocation(appContext);
        // Coordinates are sent only when a location is available; otherwise the latitude and
        // longitude fields keep their defaults.
        if (location != null) {
            deviceInfo.setLatitude(location.latitude);
            deviceInfo.setLongitude(location.longitude);
        }
        deviceInfo.setUserAgent(DeviceUtils.getUserAgent(appContext));
        deviceInfo.setLocalLanguage(Locale.getDefault().getLanguage());
        deviceInfo.setMac(DeviceInfo.getWifiMacAddress(appContext));
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setOsVersion(Build.VERSION.RELEASE);
        deviceInfo.setProduct(Build.PRODUCT);
        DisplayMetrics display = appContext.getResources().getDisplayMetrics();
        deviceInfo.setResolutionHeight(display.heightPixels);
        deviceInfo.setResolutionWidth(display.widthPixels);
        deviceInfo.setSdkInt(Build.VERSION.SDK_INT);
        deviceInfo.setTimezoneId(Calendar.getInstance().getTimeZone().getID());
        deviceInfo.setTimezoneOffset(Calendar.getInstance().getTimeZone().getRawOffset());
        deviceInfo.setUserAgent(DeviceUtils.getUserAgent(appContext));
        deviceInfo.setVendor(Build.MANUFACTURER);
        deviceInfo.setIsRtl(DeviceUtils.isRtl() ? 1 : 0);
        request.setDeviceInfo(deviceInfo);
        request.setPsDevInfo(new PsDevInfo());
        // Asks the server for a single ad.
        request.setSingleAd();
        // The response listener turns the server's offers into AdManager objects, or reports "no
        // fill".
        AdJsonRequest adJsonRequest = new AdJsonRequest(ServerUrls.adOffersUrl, request.toJson(), new com.android.volley.Listener() {
            @Override
            public final void onResponse(Object obj) {
                ServerAdsInfo serverAdsInfo = AppInviteContent.Builder.parseAdResponse((JSONObject) obj);
                List<OfferInfo> avaliableOffer = new ArrayList<>();
                // A null response, missing offers, an empty list, or a list where no offer passes
                // the filter all end in onError("no fill").
                if (!(serverAdsInfo == null || serverAdsInfo.getOffers() == null)) {
                    if (serverAdsInfo.getOffers().size() > 0) {
                        for (int i = 0; i < serverAdsInfo.getOffers().size(); i++) {
                            OfferInfo offerInfo = serverAdsInfo.getOffers().get(i);
                            // skip offers without package or title, and apps that are already installed
                            if (offerInfo != null && !TextUtils.isEmpty(offerInfo.getPkgName()) && !TextUtils.isEmpty(offerInfo.getTitle()) && !AppInviteContent.Builder.isPackageInstalled(offerInfo.getPkgName())) {
                                avaliableOffer.add(offerInfo);
                            }
                        }
                        // When offers qualify but no listener is set, nothing is reported and "no
                        // fill" is not sent either.
                        if (avaliableOffer.size() > 0) {
                            if (listener != null) {
                                List<AdManager> managerList = new ArrayList<>();
                                for (OfferInfo offerInfo2 : avaliableOffer) {
                                    // Each AdManager takes its fields from the offer, with the
                                    // full OfferInfo kept as its offer.
                                    AdManager manager = new AdManager(context);
                                    manager.setTitle(offerInfo2.getTitle());
                                    manager.setReasonTitle(offerInfo2.getReasonTitle());
                                    manager.setShortDescription(offerInfo2.getAppShortDesc());
                                    manager.setIconUrl(offerInfo2.getIconUrl());
                                    manager.setBannerUrl(offerInfo2.getBanner());
                                    manager.setPackageName(offerInfo2.getPkgName());
                                    manager.setCallToAction(offerInfo2.getCtaBtn());
                                    manager.setOffer(offerInfo2);
                                    managerList.add(manager);
                                }
                                listener.onLoaded(managerList);
                                return;
                            }
                            return;
                        }
                    }
                }
                if (listener != null) {
                    listener.onError("no fill");
                }
            }
        }, new com.android.volley.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                // A null VolleyError is reported as "unknow"; otherwise the error's message is
                // passed on, and that message may itself be null.
                if (volleyError != null) {
                    if (listener != null) {
                        listener.onError(volleyError.getMessage());
                    }
                } else if (listener != null) {
                    listener.onError("unknow");
                }
            }
        });
        // Uses an 8000 ms timeout and 1 retry with a backoff multiplier of 1.0, so a failing
        // request is tried at most twice.
        adJsonRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(8000, 1, 1.0f));
        adJsonRequest.doNotCache();
        com.android.volley.NetworkResponse.getQueue().add(adJsonRequest);
    }

    @Override
    public final void setListener(AdLoadListener adLoaderListener) {
        this.listener = adLoaderListener;
    }
}

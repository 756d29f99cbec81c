package com.ixtatec.assistant;

/**
 * Event names used for ad analytics. The fields are public and not final, so any code can reassign
 * them.
 */
public final class AdEventNames {
    public static String adClickEvent = "event_ad_click";
    public static String adLoadEvent = "event_ad_load";
    public static String adServerLoadResultEvent = "event_adserver_load_result";
    public static String adShowEvent = "event_ad_show";
    public static String adShowForBizEvent = "event_ad_show_for_biz";
    public static String admobLoadResultEvent = "event_admob_load_result";
    public static String fbLoadResultEvent = "event_fb_load_result";
    public static String kikaLoadResultEvent = "event_kika_load_result";
    public static String mvLoadResultEvent = "event_mv_load_result";
}

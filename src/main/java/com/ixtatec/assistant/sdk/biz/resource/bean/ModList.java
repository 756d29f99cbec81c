/*
 * Serializable response bean: an int code rc, a text msg and a data wrapper that holds a list of
 * Mod entries. Each Mod describes one commodity by its title, price, trial and status fields, plus
 * an attached FusionAd. The outer class offers a setter only for rc, so code that builds a ModList
 * by hand cannot change data or msg.
 */
package com.ixtatec.assistant.sdk.biz.resource.bean;

import com.melvabex.fusionads.formats.FusionAd;

import java.io.Serializable;
import java.util.List;

public class ModList  implements Serializable{

    /**
     * Stays null until filled, so callers of getData must check for null before reading the list.
     */
    private Mod_list data;
    private String msg;
    private int rc;

    public Mod_list getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }


    public void setRc(int rc) {
        this.rc = rc;
    }

    /**
     * Wraps the list so that data is an object holding trialInfo rather than a bare list.
     */
    public static class Mod_list implements Serializable{
        private List<Mod> trialInfo;

        /**
         * Returns null if the list was never filled, and an empty list if it was filled with no
         * entries.
         */
        public List<Mod> getTrialInfo() {
            return trialInfo;
        }


    }

    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors.
     */
    public static class Mod implements Serializable{
        /**
         * These three codes are the meanings defined here for status. setStatus does not check for
         * them, so any int can be stored.
         */
        public static final int LOCK = 0;
        public static final int UNLOCKABLE = 1;
        public static final int UNLOCKED = 2;

        String supportTrial;
        String trialTime;
        String commodityId;
        String trialCnt;
        String iconUrl;
        String commodityDesc;
        String priceText;
        String commodityTitle;
        int price;
        String desc;
        String unlockTips;
        String statusText;
        /**
         * Defaults to 0, so a new Mod reads as LOCK until setStatus is called.
         */
        int status;
        boolean hasBuy;
        /**
         * Serializing a Mod also writes this ad, so its runtime type must be serializable or the
         * field must be null.
         */
        FusionAd nativeAd;

        /**
         * This is the only constructor. Every Mod starts with the given ad, and every other field
         * starts at the Java default of null, 0 or false.
         */
        public Mod(FusionAd nativeAd) {
            this.nativeAd = nativeAd;
        }

        public String getCommodityDesc() {
            return commodityDesc;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public String getCommodityTitle() {
            return commodityTitle;
        }

        public String getDesc() {
            return desc;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public FusionAd getNativeAd() {
            return nativeAd;
        }

        public int getPrice() {
            return price;
        }

        public String getPriceText() {
            return priceText;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusText() {
            return statusText;
        }

        public String getSupportTrial() {
            return supportTrial;
        }

        public String getTrialCnt() {
            return trialCnt;
        }

        public String getTrialTime() {
            return trialTime;
        }

        public String getUnlockTips() {
            return unlockTips;
        }

        public boolean isHasBuy() {
            return hasBuy;
        }

        public void setCommodityDesc(String commodityDesc) {
            this.commodityDesc = commodityDesc;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public void setCommodityTitle(String commodityTitle) {
            this.commodityTitle = commodityTitle;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setHasBuy(boolean hasBuy) {
            this.hasBuy = hasBuy;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setNativeAd(FusionAd nativeAd) {
            this.nativeAd = nativeAd;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setPriceText(String priceText) {
            this.priceText = priceText;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }

        public void setSupportTrial(String supportTrial) {
            this.supportTrial = supportTrial;
        }

        public void setTrialCnt(String trialCnt) {
            this.trialCnt = trialCnt;
        }

        public void setTrialTime(String trialTime) {
            this.trialTime = trialTime;
        }

        public void setUnlockTips(String unlockTips) {
            this.unlockTips = unlockTips;
        }
    }
}

package com.ixtatec.assistant.sdk.biz.Information.bean;

import com.melvabex.fusionads.formats.FusionAd;

import java.util.List;

/**
 * One page of the server's article list (/box/article/get_list). Field names are the JSON keys.
 */
public class Content {
    private int rc;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** Holds the page's articles. */
    public static class Data {
        private List<ContentInfo> contentInfos;

        public List<ContentInfo> getContentInfos() {
            return contentInfos;
        }
    }

    /** One article, or a native ad placed in the list (then only nativeAd is set). */
    public static class ContentInfo {
        private String contentId;
        private String contentTitle;
        private String contentDetailUrl;
        private String contentIcon;
        private String updateTime;
        /**
         * Counts and times arrive as strings, not numbers.
         */
        private String viewCount;
        /** Not part of the JSON. */
        private transient FusionAd nativeAd;

        /**
         * For ad rows only. Every article field stays null, so list code tells the two kinds apart
         * by getNativeAd() != null.
         */
        public ContentInfo(FusionAd nativeAd) {
            this.nativeAd = nativeAd;
        }

        public String getContentId() {
            return contentId;
        }

        public String getContentTitle() {
            return contentTitle;
        }

        public String getContentDetailUrl() {
            return contentDetailUrl;
        }

        public String getContentIcon() {
            return contentIcon;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getViewCount() {
            return viewCount;
        }

        public FusionAd getNativeAd() {
            return nativeAd;
        }
    }
}

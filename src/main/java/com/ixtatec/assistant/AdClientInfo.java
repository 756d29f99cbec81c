/*
 * Collects facts about the installed app (package, version, file and signature digests, installer,
 * user group) through setters and turns them into a JSONObject with a fixed set of keys. Fields
 * never set keep Java defaults: null for the strings and 0 for the two ints. toJson and toString
 * list the same keys in the same order, plus constants that no setter can change, so the two must
 * be kept in step by hand.
 */
package com.ixtatec.assistant;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdClientInfo {
    private String fileMd5;
    private String packageName;
    private String signatureMd5;
    private int versionCode;
    private String versionName;
    private String installerPackageName;
    private int userGroupId;

    /**
     * Builds a new object on each call; with org.json, putting a null value removes the key, so
     * gpCountry, channel and the other null constants, and any string field never set, are left
     * out of the result rather than sent as JSON null. On a JSONException the stack trace is
     * printed and null is returned, so callers must check the result.
     */
    public final JSONObject toJson() {
        JSONObject data = null;

        try {
            data = new JSONObject();
            data.put("gpCountry", (Object)null);
            data.put("channel", (Object)null);
            data.put("fileMD5", this.fileMd5);
            data.put("pkgName", this.packageName);
            data.put("signatureMD5", this.signatureMd5);
            data.put("versionCode", this.versionCode);
            data.put("versionName", this.versionName);
            data.put("isLoginFB", false);
            data.put("isLoginGP", false);
            data.put("isLoginFBInPS", false);
            data.put("isLoginGPInPS", false);
            data.put("installerPackageName", this.installerPackageName);
            data.put("psGpCountry", (Object)null);
            data.put("channelNetwork", (Object)null);
            data.put("channelCampaign", (Object)null);
            data.put("channelAdGroup", (Object)null);
            data.put("userGroupId", this.userGroupId);
            data.put("debug", false);
            data.put("isInstallParallel", 0);
            data.put("parallelVersionCode", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }

    public final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public final void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public final void setUserGroupId(int userGroupId) {
        this.userGroupId = userGroupId;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setSignatureMd5(String signatureMd5) {
        this.signatureMd5 = signatureMd5;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public final void setInstallerPackageName(String installerPackageName) {
        this.installerPackageName = installerPackageName;
    }

    @Override
    public final String toString() {
        // Unlike toJson, null values still appear here as the text null in quotes, for example
        // fileMD5='null' before setFileMd5 is called.
        return "AdClientInfo{gpCountry=\'" + null + '\'' + ", channel=\'" + null + '\'' + ", fileMD5=\'" + this.fileMd5 + '\'' + ", pkgName=\'" + this.packageName + '\'' + ", signatureMD5=\'" + this.signatureMd5 + '\'' + ", versionCode=" + this.versionCode + ", versionName=\'" + this.versionName + '\'' + ", isLoginFB=" + false + ", isLoginGP=" + false + ", isLoginFBInPS=" + false + ", isLoginGPInPS=" + false + ", installerPackageName=\'" + this.installerPackageName + '\'' + ", psGpCountry=\'" + null + '\'' + ", channelNetwork=\'" + null + '\'' + ", channelCampaign=\'" + null + '\'' + ", channelAdGroup=\'" + null + '\'' + ", userGroupId=" + this.userGroupId + ", debug=" + false + ", isInstallParallel=" + 0 + ", parallelVersionCode=" + 0 + '}';
    }
}

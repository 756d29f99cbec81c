package com.ixtatec.assistant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-level request body built by AdRequesterImpl.
 */
public final class ServerAdRequest {
    private AdClientInfo clientInfo;
    private AdDeviceInfo deviceInfo;
    private int adCount;
    private PsDevInfo psDevInfo;

    public final void setSingleAd() {
        this.adCount = 1;
    }

    public final void setClientInfo(AdClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public final void setDeviceInfo(AdDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public final void setPsDevInfo(PsDevInfo psDevInfo) {
        this.psDevInfo = psDevInfo;
    }

    /**
     * Requires clientInfo and deviceInfo to be set before this is called, or it throws a
     * NullPointerException. Returns null only on JSONException.
     */
    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // JSONObject.put with a null value removes the key, so these four keys never appear in
            // the output.
            json.put("osNewPkg", (Object) null);
            json.put("psAppQuit", (Object) null);
            json.put("psApps", (Object) null);
            json.put("osRunning", (Object) null);
            json.put("clientInfo", this.clientInfo.toJson());
            json.put("deviceInfo", this.deviceInfo.toJson());
            if (this.psDevInfo != null) {
                json.put("psDevInfo", this.psDevInfo.toJson());
            }
            json.put("adCount", this.adCount);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ServerAdRequest{osNewPkg=").append((Object) null);
        sb.append(", psAppQuit='").append((String) null).append('\'');
        sb.append(", psApps=").append((Object) null);
        sb.append(", osRunning=").append((Object) null);
        sb.append(", clientInfo=").append(this.clientInfo);
        sb.append(", deviceInfo=").append(this.deviceInfo);
        sb.append(", psDevInfo=").append(this.psDevInfo);
        sb.append(", osPkgs=").append((Object) null);
        sb.append(", pageId=").append(0);
        sb.append(", adCount=").append(this.adCount).append('}');
        return sb.toString();
    }
}

package com.ixtatec.assistant;

/**
 * One entry of the ad policy's "ru" object: its aid, gaid, type and typeValue; any of them may be
 * null.
 */
public final class AdAssets {
    private String aid;
    private String gaid;
    private String type;
    private String typeValue;

    public final String getAid() {
        return this.aid;
    }

    public final void setAid(String aid) {
        this.aid = aid;
    }

    public final String getGaid() {
        return this.gaid;
    }

    public final void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getTypeValue() {
        return this.typeValue;
    }

    public final void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }
}

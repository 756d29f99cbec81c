package com.ixtatec.assistant;

import java.util.List;

/**
 * Parsed server response: a status plus a list of offers, which may be null.
 */
public final class ServerAdsInfo {
    private List<OfferInfo> offers;
    private String status;

    public final List<OfferInfo> getOffers() {
        return this.offers;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setOffers(List<OfferInfo> offers) {
        this.offers = offers;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ServerAdsInfo{status='").append(this.status).append('\'');
        sb.append(", offers=").append(this.offers);
        sb.append('}');
        return sb.toString();
    }
}

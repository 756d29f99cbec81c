package com.melvabex.sdk.business.iab.oversea.pay.internal;

/**
 * The outcome of a billing operation: a response code (0 = OK; the store's codes, or the helper's own negative
 * ones) and a message.
 */
public final class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The code is added to the text, so "User canceled." with -1005 becomes "User canceled.
        // (response: -1005)".
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFailure() {
        return response != 0;
    }
}

package com.melvabex.fusionads;

/**
 * Unchecked failure of an ad load or of the SDK's set-up; errorCode tells the kind: 10000 no
 * network, 20000 no usable policy, 30000 a null ad, 0 anything else.
 */
public class AdException extends RuntimeException {
    public final int errorCode;

    public AdException(String message) {
        this(message, 0);
    }

    public AdException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}

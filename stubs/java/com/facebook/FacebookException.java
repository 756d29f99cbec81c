package com.facebook;

/**
 * Stand-in for the Facebook SDK's {@code FacebookException}: the error its sign-in and share
 * calls throw.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

/*
 * Login stages: start, then success with user data, or a failure message.
 */
package com.ixtatec.assistant;

public interface LoginCallback {

    void onLoginStart();

    void onLoginSuccess(final String userId, final int balance, final String userSession);

    void onLoginFailed(final String message);
}

package com.vivo.connect;

/**
 * Stand-in for the phone maker's connection SDK callback: the result of the authorization prompt.
 */
public interface CheckAuthorizationCallback {
    void onResult(boolean authorized);
}

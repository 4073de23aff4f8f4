package com.vivo.connect;

/**
 * Stand-in for the phone maker's connection SDK callback: the result of the account sign-in prompt.
 */
public interface AccountLoginCallback {
    void onAccountLogin(int loginResult);
}

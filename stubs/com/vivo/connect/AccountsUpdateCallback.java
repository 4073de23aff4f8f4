package com.vivo.connect;

import java.util.List;

/**
 * Stand-in for the phone maker's connection SDK callback: changes of the signed-in accounts.
 */
public interface AccountsUpdateCallback {
    void onAccountsUpdated(List<String> accounts, boolean isLogin);
}

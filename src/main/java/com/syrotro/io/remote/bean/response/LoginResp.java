package com.syrotro.io.remote.bean.response;

import java.util.List;

/**
 * The signed-in account as the server describes it; binds names the accounts bound to it.
 */
public class LoginResp extends YozoBaseResponse {
    private List<String> binds;

    public List<String> getBinds() {
        return binds;
    }

    public void setBinds(List<String> binds) {
        this.binds = binds;
    }
}

package com.syrotro.io.remote.bean.response;

/**
 * The frame of every answer of the account and cloud server: a code ("0" on success) and a
 * message.
 */
public class YozoBaseResponse {
    public String code;
    public String msg;

    public boolean apiSuccess() {
        return "0".equals(code);
    }
}

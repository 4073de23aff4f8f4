package com.syrotro.io.remote.bean.response;

/**
 * The error body of a failed server call: its code and message.
 */
public class YozoErrorResponse {
    public String code;
    public String msg;
}

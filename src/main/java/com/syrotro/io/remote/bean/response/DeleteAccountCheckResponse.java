package com.syrotro.io.remote.bean.response;

/**
 * The server's answer whether the account may be deleted.
 */
public class DeleteAccountCheckResponse extends YozoBaseResponse {
}

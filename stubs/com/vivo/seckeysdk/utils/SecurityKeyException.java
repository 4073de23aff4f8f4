package com.vivo.seckeysdk.utils;

/**
 * Stand-in for the phone maker's security-key SDK failure, with the SDK's error code.
 */
public class SecurityKeyException extends Exception {

    private final int errorCode;

    public SecurityKeyException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SecurityKeyException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

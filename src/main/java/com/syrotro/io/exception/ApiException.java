package com.syrotro.io.exception;

/**
 * An error of a server call as the app shows it: the cause, a code (an HTTP status, a server code
 * or one of ExceptionFactory's local codes) and the message for the user.
 */
public class ApiException extends Exception {
    private final int code;
    private final String errorMsg;

    public ApiException(Throwable throwable, int code, String errorMsg) {
        super(errorMsg, throwable);
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

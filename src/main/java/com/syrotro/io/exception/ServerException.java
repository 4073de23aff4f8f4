package com.syrotro.io.exception;

/**
 * A response that the server marks as failed: its code and message, as the error body's JSON
 * carries them ("code", "msg").
 */
public class ServerException extends RuntimeException {
    public String code;
    public String msg;

    public ServerException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}

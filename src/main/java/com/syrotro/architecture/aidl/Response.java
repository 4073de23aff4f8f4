package com.syrotro.architecture.aidl;

/**
 * The answer to a Request: success with its data (a text, JSON where the action returns records),
 * or an error with its message.
 */
public class Response {
    private final boolean success;
    private final String data;

    private Response(boolean success, String data) {
        this.success = success;
        this.data = data;
    }

    public static Response success(String data) {
        return new Response(true, data);
    }

    public static Response error(String message) {
        return new Response(false, message);
    }

    public static Response error(Exception e) {
        return new Response(false, String.valueOf(e.getMessage()));
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The data of a success, or the message of an error.
     */
    public String getData() {
        return data;
    }
}

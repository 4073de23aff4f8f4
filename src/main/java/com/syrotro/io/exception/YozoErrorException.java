/*
 * Wraps a YozoErrorResponse in an unchecked exception, so it can be thrown through lambdas and
 * streams, and reports that response's msg as its message.
 */
package com.syrotro.io.exception;

import androidx.annotation.NonNull;

import com.syrotro.io.remote.bean.response.YozoErrorResponse;

public class YozoErrorException extends RuntimeException {
    private final YozoErrorResponse errorResponse;

    public YozoErrorException(@NonNull YozoErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

    public YozoErrorResponse getErrorResponse() {
        return errorResponse;
    }

    @Override
    public String getMessage() {
        // The message is read from the response on each call rather than stored when the exception
        // is constructed.
        return errorResponse.msg;
    }
}

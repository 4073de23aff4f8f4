package com.syrotro.io.exception;

/**
 * A failure while a downloaded file is written; getException gives the cause.
 */
public class IFileDownLoadException extends RuntimeException {
    private final Throwable exception;

    public IFileDownLoadException(Throwable exception) {
        super(exception);
        this.exception = exception;
    }

    public Throwable getException() {
        return exception;
    }
}

package emo.pg.animatic;

import app.util.ErrorLogger;

/**
 * Reports an exception of the cast service that playback recovers from: it goes to the app's
 * error log with its stack trace.
 */
public final class ExceptionReporter {

    private ExceptionReporter() {
    }

    public static void report(Exception e) {
        if (e != null) {
            ErrorLogger.writeException(e);
        }
    }
}

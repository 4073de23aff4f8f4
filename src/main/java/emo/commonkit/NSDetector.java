package emo.commonkit;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Guesses the character set of a byte stream fed to it in chunks (the HTML preview of a file
 * whose encoding is not declared). The guessing is juniversalchardet's UniversalDetector; the
 * observer given to init is told the charset once it is known.
 */
public class NSDetector {

    private final UniversalDetector detector = new UniversalDetector(null);
    private NSICharsetDetectionObserver observer;
    private boolean reported;

    /** Starts a new detection that reports to observer. */
    public void init(NSICharsetDetectionObserver observer) {
        this.observer = observer;
        this.reported = false;
        detector.reset();
    }

    /** Whether the first len bytes of buf are all 7-bit ASCII. */
    public boolean isAscii(byte[] buf, int len) {
        for (int i = 0; i < len; i++) {
            if ((buf[i] & 0x80) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Feeds the first len bytes of buf; true once the charset is certain (no more data is needed).
     * With dontFeedMe nothing is fed.
     */
    public boolean doIt(byte[] buf, int len, boolean dontFeedMe) {
        if (!dontFeedMe && !detector.isDone()) {
            detector.handleData(buf, 0, len);
        }
        if (detector.isDone()) {
            report();
            return true;
        }
        return false;
    }

    /** Ends the input; the observer is told the charset if one was found. */
    public void dataEnd() {
        detector.dataEnd();
        report();
    }

    /** The charsets the data may be in, most likely first; empty when none was found. */
    public String[] getProbableCharsets() {
        String charset = detector.getDetectedCharset();
        return charset == null ? new String[0] : new String[] {charset};
    }

    private void report() {
        String charset = detector.getDetectedCharset();
        if (!reported && charset != null && observer != null) {
            reported = true;
            observer.notify(charset);
        }
    }
}

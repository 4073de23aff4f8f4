package emo.commonkit;

/**
 * Told the character set an NSDetector has found.
 */
public interface NSICharsetDetectionObserver {

    void notify(String charset);
}

/*
 * Minimal contract for something playback can start and stop.
 */
package emo.pg.animatic;

public interface PlaybackHandler {
    void start();

    void stop();
}

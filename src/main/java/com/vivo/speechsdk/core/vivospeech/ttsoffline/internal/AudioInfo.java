/*
 * Holds progress values copied from a native session and passed with each audio chunk to the
 * synthesis callback.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal;

public final class AudioInfo {

    public int duration;

    public int offset;

    public int totalCount;

    public int progress;

    @Override
    public String toString() {
        return "AudioInfo{mProgress=" + progress + ", mDuration=" + duration + ", mOffset=" + offset
                + ", mTotalCount=" + totalCount + "}";
    }
}

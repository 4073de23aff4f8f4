/*
 * Writes PCM audio as a WAV file by filling in `AbsFileStore`'s hooks around the raw data it
 * writes. `onWriteBegin` writes a 44-byte RIFF header with both size fields set to 0, unless the
 * file already starts with `RIFF`. `onWriteEnd` then fills the sizes at offsets 4 and 40. When the
 * header already existed, the bytes of this session are added to the stored sizes, so appending
 * extends an earlier recording. All multi-byte header fields are little-endian. The format comes
 * from `AudioFormat`; without one, it is 16 kHz, 16-bit, mono.
 */
package com.vivo.speechsdk.core.internal.store;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class WavFileStore extends AbsFileStore {

    public static final int CHANNEL_MOMO = 1;
    public static final int CHANNEL_STEREO = 2;
    private static final String TAG = "WavFileStore";
    private static final int DEF_SAMPLE_RATE = 16000;
    private static final String CHUNK_ID = "RIFF";
    private static final String FORMAT = "WAVE";
    private static final String SUB_CHUNK1_ID = "fmt ";
    private static final int SUB_CHUNK1_SIZE = 16;
    private static final short FORMAT_PCM = 1;
    private static final String SUB_CHUNK2_ID = "data";
    private static final int WAVE_HEADER_SIZE = 44;


    public static final int PCM_8BIT = 8;
    public static final int PCM_16BIT = 16;


    private short mAudioEncoding = PCM_16BIT;
    private short mChannelCount = CHANNEL_MOMO;
    private int mSampleRate = DEF_SAMPLE_RATE;

    /**
     * Set by `writeHead` on the writer thread. `onWriteEnd` uses it to choose between adding to
     * stored sizes and computing them fresh.
     */
    private boolean mWavHeadExists = false;

    public WavFileStore(String filePath, boolean append, AudioFormat audioFormat) {
        this(filePath, append, null, audioFormat);
    }

    public WavFileStore(String filePath, boolean append,
                        IFileStoreListener listener, AudioFormat audioFormat) {
        super(filePath, append, listener);

        // With a null format the defaults stay. A format built without `setSampleRate` carries 0,
        // which replaces the 16000 default.
        if (audioFormat != null) {
            this.mAudioEncoding = (short) audioFormat.mAudioEncoding;
            this.mChannelCount = (short) audioFormat.mChannelCount;
            this.mSampleRate = audioFormat.mSampleRate;
        }
    }

    private int getExistsChunk1Size() throws IOException {
        mAccessFile.seek(4);
        return readInt();
    }

    private int getExistsChunk2Size() throws IOException {
        mAccessFile.seek(40);
        return readInt();
    }

    /**
     * Assembles a little-endian int from four unsigned bytes; for example, 0x24, 0x7D, 0x00, 0x00
     * gives 0x7D24 = 32036.
     */
    private int readInt() throws IOException {
        int byte0 = (mAccessFile.read() << 0);
        int byte1 = (mAccessFile.read() << 8);
        int byte2 = (mAccessFile.read() << 16);
        int byte3 = (mAccessFile.read() << 24);

        return byte0 + byte1 + byte2 + byte3;
    }

    /**
     * Only the file length (at least 44) and the `RIFF` magic are checked; no other header field
     * is examined.
     */
    private boolean wavHeadExists() throws IOException {
        if (mAccessFile.length() < WAVE_HEADER_SIZE) {
            return false;
        }

        mAccessFile.seek(0);

        byte byte0 = mAccessFile.readByte();
        byte byte1 = mAccessFile.readByte();
        byte byte2 = mAccessFile.readByte();
        byte byte3 = mAccessFile.readByte();

        return (byte0 == CHUNK_ID.charAt(0) && byte1 == CHUNK_ID.charAt(1)
            && byte2 == CHUNK_ID.charAt(2) && byte3 == CHUNK_ID.charAt(3));
    }

    /**
     * `write(int)` keeps the low 8 bits, so shifting emits the low byte first; for example, 16000
     * = 0x3E80 is written as 0x80, 0x3E.
     */
    private void write2Byte(short value) throws IOException {
        mAccessFile.write((value >> 0));
        mAccessFile.write((value >> 8));
    }

    private void write4Byte(int value) throws IOException {
        mAccessFile.write((value >> 0));
        mAccessFile.write((value >> 8));
        mAccessFile.write((value >> 16));
        mAccessFile.write((value >> 24));
    }

    /**
     * Each `char` is written as one byte, which matches the ASCII chunk identifiers used here.
     */
    private void writeChars(@NonNull String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            mAccessFile.write(value.charAt(i));
        }
    }

    /**
     * 偏移4字节，一般是[文件大小-8]，这里全部重新获取
     */
    private void writeChunk1Size() throws IOException {
        // `super.getSize()` is used because this class's `getSize()` adds the header. For a new
        // file with 32000 data bytes the value is 44 - 8 + 32000 = 32036; for an existing header
        // it is the stored value plus the new bytes.
        int chunk1Size;
        if (mWavHeadExists) {
            chunk1Size = getExistsChunk1Size();
            mAccessFile.seek(4);
            chunk1Size += super.getSize();

        } else {
            chunk1Size = WAVE_HEADER_SIZE - 8 + super.getSize();
            mAccessFile.seek(4);
        }
        write4Byte(chunk1Size);
    }

    /**
     * 偏移40字节，一般是真实数据的长度
     */
    private void writeChunk2Size() throws IOException {
        int chunk2Size;

        if (mWavHeadExists) {
            chunk2Size = getExistsChunk2Size();
            mAccessFile.seek(40);
            chunk2Size += super.getSize();

        } else {
            // For a new file the data chunk size equals the bytes written in this session, for
            // example 32000.
            chunk2Size = super.getSize();
            mAccessFile.seek(40);
        }
        write4Byte(chunk2Size);
    }

    private void writeHead() throws IOException {
        // Without appending, the file was truncated, so a header is always written. When appending
        // to an existing WAV, the header is left as is and the base class moves to the end.
        mWavHeadExists = wavHeadExists();

        if (mWavHeadExists) {
            return;
        }
        mAccessFile.seek(0);
        // 0~3
        writeChars(CHUNK_ID);
        // 4~7
        write4Byte(0);
        // 8~11
        writeChars(FORMAT);
        // 12~15
        writeChars(SUB_CHUNK1_ID);
        // 16~19
        write4Byte(SUB_CHUNK1_SIZE);
        // 20~21
        write2Byte(FORMAT_PCM);
        // 22~23
        write2Byte(mChannelCount);
        // 24~27
        write4Byte(mSampleRate);

        // 28~31
        write4Byte(mSampleRate * (mAudioEncoding / 8) * mChannelCount);

        // 32~33
        write2Byte((short) (mAudioEncoding * mChannelCount / 8));

        // 34~35
        write2Byte(mAudioEncoding);
        // 36~39
        writeChars(SUB_CHUNK2_ID);
        // 40~43
        write4Byte(0);
    }

    @Override
    public int getSize() {
        // Reports this session's data plus the 44-byte header; for example, 32000 data bytes give
        // 32044.
        return super.getSize() + WAVE_HEADER_SIZE;
    }

    @Override
    protected void onWriteBegin() {
        // `IOException`s are only logged, so a header failure does not stop data writing and
        // raises no `onError`.
        try {
            writeHead();

        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onWriteEnd() {
        // Runs on the writer thread before the base class closes the file, so both size fields are
        // written into the open file.
        try {
            writeChunk1Size();
            writeChunk2Size();

        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Source-only `IntDef`s that let lint restrict arguments to the listed constants.
     */
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PCM_8BIT, PCM_16BIT})
    public @interface FormatType {

    }

    @Target({ElementType.PARAMETER, ElementType.FIELD})
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CHANNEL_MOMO, CHANNEL_STEREO})
    public @interface ChannelType {

    }

    public static class AudioFormat {

        private int mAudioEncoding = PCM_16BIT;
        private int mChannelCount = CHANNEL_MOMO;
        private int mSampleRate;

        public AudioFormat(int sampleRate, @FormatType int audioEncoding,
                           @ChannelType int channelCount) {
            mAudioEncoding = audioEncoding;
            mChannelCount = channelCount;
            mSampleRate = sampleRate;
        }

        /**
         * Encoding and channel count default to 16-bit mono, but the sample rate stays 0 unless
         * `setSampleRate` is called.
         */
        public static class Builder {

            private int mAudioEncoding = PCM_16BIT;
            private int mChannelCount = CHANNEL_MOMO;
            private int mSampleRate;

            public AudioFormat build() {
                return new AudioFormat(
                    mSampleRate, mAudioEncoding, mChannelCount);
            }

            public Builder setAudioEncoding(@FormatType int audioEncoding) {
                mAudioEncoding = audioEncoding;
                return this;
            }

            public Builder setChannelCount(@ChannelType int channelCount) {
                mChannelCount = channelCount;
                return this;
            }

            public Builder setSampleRate(int sampleRate) {
                mSampleRate = sampleRate;
                return this;
            }
        }
    }
}

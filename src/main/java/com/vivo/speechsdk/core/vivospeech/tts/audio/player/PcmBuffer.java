/*
 * Holds synthesized PCM audio in a MemoryFile sized for thirty minutes of sound, appends each
 * chunk at the running total and lets a player read from any offset. Alongside the bytes it keeps
 * an ordered list of AudioInfo entries that map byte spans to text spans, so the chunk under the
 * read offset can be looked up. An optional IFileStore gets a copy of every chunk as it is
 * written. A store attached later through save instead gets the whole buffered content at once,
 * followed by a last marker. The AudioInfo list is guarded by its own monitor, while the counters
 * are atomics.
 */
package com.vivo.speechsdk.core.vivospeech.tts.audio.player;

import android.os.MemoryFile;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.store.ByteInfo;
import com.vivo.speechsdk.core.internal.store.IFileStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class PcmBuffer implements IBuffer {

    /**
     * One entry per written audio chunk: the byte range it fills in the buffer, the text range it
     * voices and the progress percent given with it. In lookups both ranges count as inclusive at
     * both ends.
     */
    public static class AudioInfo {
        public int mStartBufferIndex;
        public int mEndBufferIndex;
        public int mStartTextIndex;
        public int mEndTextIndex;
        public int mPercent;
    }

    private static final String TAG = "PcmBuffer";

    // 最小缓存时长1800s
    private static final int DEFAULT_MIN_BUFFER_SEC = 1800;
    private static final int SAVE_FILE_BUF_SIZE = 4096;

    // 总共写入的buffer
    private AtomicInteger mTotalWriteBufferSize = new AtomicInteger();

    // 读取的位置
    private AtomicInteger mReadOffset = new AtomicInteger();

    // 是否是最后一帧
    private volatile boolean mIsLast;

    // 文字与byte[]的下标映射关系
    private final ArrayList<AudioInfo> mAudioInfos;

    // 上次收到的音频信息
    private AudioInfo mLastBuffer;

    private int mLastIndex;

    // 内存流
    private MemoryFile mBuffer;

    // 存储到文件
    private IFileStore mFileStore;


    /**
     * Opens the buffer with no file store; the audio can still be copied out later through save.
     */
    public PcmBuffer(int sampleRate, int bitsPerSample, int channel) throws IOException {
        this(sampleRate, bitsPerSample, channel, null);
    }

    public PcmBuffer(int sampleRate, int bitsPerSample, int channel, IFileStore fileStore) throws IOException {
        // For 16000 Hz, 16-bit, mono audio this is 16000 * 2 * 1 * 1800 = 57,600,000 bytes, and
        // the MemoryFile cannot grow past it.
        int size = getBufferSize(sampleRate, bitsPerSample, channel);
        LogUtil.d(TAG, "Memory Buffer Size " + size);
        mBuffer = new MemoryFile(null, size);
        mAudioInfos = new ArrayList<>();
        mFileStore = fileStore;
    }

    /**
     * 二分查找AudioInfo
     *
     * @param position 要找的index
     * @return 找到的数据
     */
    private AudioInfo binarySearch(int position) {
        // Relies on mAudioInfos being sorted by byte range, which writeAudioInfo keeps by
        // appending each range right after the previous one. Neighbouring ranges share their
        // boundary, so position 100 between [0,100] and [100,250] returns whichever entry the
        // probe reaches first, here the first. An empty list or a position past the last range
        // gives null.
        int low = 0;
        int high = mAudioInfos.size() - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            AudioInfo midVal = mAudioInfos.get(mid);

            if (midVal.mEndBufferIndex < position) {
                low = mid + 1;
            } else if (midVal.mStartBufferIndex > position) {
                high = mid - 1;
            } else {
                return midVal;
            }
        }
        return null;
    }

    /**
     * 缓存时长为30分钟
     */
    private int getBufferSize(int sampleRate, int bitsPerSample, int channel) {
        return sampleRate * (bitsPerSample / 8) * channel * DEFAULT_MIN_BUFFER_SEC;
    }


    @Override
    public AudioInfo getPlayBufferInfo() {
        // Takes the same lock writeAudioInfo appends under, so the search never sees a half-added
        // entry.
        synchronized (mAudioInfos) {
            return binarySearch(mReadOffset.get());
        }
    }

    @Override
    public int getPosition() {
        return mReadOffset.get();
    }

    @Override
    public int getSize() {
        return mTotalWriteBufferSize.get();
    }

    @Override
    public boolean isBuffering() {
        // Stays true until a chunk flagged last has been written; release sets it back.
        return !mIsLast;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (buffer != null) {
            // Reads from the current read offset into the start of the caller's array, as far as
            // the written data allows.
            return read(buffer, mReadOffset.get(), buffer.length);
        } else {
            return 0;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int bufferSize) throws IOException {
        if (mBuffer == null || buffer == null) {
            return 0;
        }

        // Clamps the request to the bytes written so far: with 5000 bytes written, offset 4000 and
        // a 2048-byte request, only 1000 bytes are read.
        int length = getSize() - offset;
        if (length < bufferSize) {
            bufferSize = length;
        }

        mBuffer.readBytes(buffer, offset, 0, bufferSize);

        // The read offset becomes offset plus the bytes read, so reading from any offset also
        // moves the playback position there.
        mReadOffset.set(offset);
        mReadOffset.addAndGet(bufferSize);

        return bufferSize;

    }

    @Override
    public void release() {
        if (mBuffer != null) {
            mBuffer.close();
        }

        if (mAudioInfos != null) {
            mAudioInfos.clear();
        }

        // The counters and the AudioInfo list go back to empty, and the last flag is cleared.
        mTotalWriteBufferSize.set(0);
        mReadOffset.set(0);
        mIsLast = false;
    }

    @Override
    public void reset() {
        // Only rewinds playback; the written audio, its size and the AudioInfo list stay.
        mReadOffset.set(0);
    }

    @Override
    public void save(IFileStore fileStore) {
        // 外部设置过，不处理
        if (mFileStore != null) {
            return;
        }
        mFileStore = fileStore;
        // The given store is kept even when there is nothing to copy yet, so later writes still
        // reach it.
        if (mBuffer == null || mTotalWriteBufferSize.get() == 0) {
            return;
        }
        if (mFileStore == null) {
            return;
        }
        try {

            int offset = 0;
            int writeBufferSize = SAVE_FILE_BUF_SIZE;
            int totalSize = getSize();

            byte[] tempBuffer = new byte[SAVE_FILE_BUF_SIZE];
            int readByte = 0;
            // Copies in 4096-byte steps, each into a fresh array: 10000 bytes go out as 4096, 4096
            // and 1808.
            while (offset < totalSize) {
                // 最后一次的长度可能不足一个缓冲区
                writeBufferSize = totalSize - offset;

                writeBufferSize = writeBufferSize > SAVE_FILE_BUF_SIZE ? SAVE_FILE_BUF_SIZE : writeBufferSize;
                readByte = mBuffer.readBytes(tempBuffer, offset, 0, writeBufferSize);

                ByteInfo byteInfo = ByteInfo.obtain();
                byteInfo.data = Arrays.copyOf(tempBuffer, readByte);
                byteInfo.length = readByte;
                mFileStore.write(byteInfo);
                offset += readByte;
            }

            // An empty entry flagged last closes the copied stream.
            ByteInfo byteInfo = ByteInfo.obtain();
            byteInfo.isLast = true;
            mFileStore.write(byteInfo);

        } catch (Exception e) {
            // Failures are logged, the store is closed off with a last marker, and the error is
            // passed on to the caller.
            LogUtil.e(TAG, e.getMessage());
            try {
                ByteInfo lastInfo = ByteInfo.obtain();
                lastInfo.isLast = true;
                mFileStore.write(lastInfo);
            } catch (Exception ignored) {
            }
            throw rethrow(e);
        }
    }

    @Override
    public void setPosition(int size) {
        mReadOffset.set(size);
    }

    @Override
    public void write(byte[] buffer, int len, int percent, boolean isLast) {
        IOException ex = null;
        byte[] data;
        int length;
        try {
            // The last flag is recorded before the write, so it is set even if writing the bytes
            // fails.
            this.mIsLast = isLast;

            if (buffer != null && mBuffer != null) {
                data = buffer;

                length = len;
                // Appends at the current total, which doubles as the write position; the total
                // grows only after the bytes are in.
                mBuffer.writeBytes(data, 0, getSize(), length);
                mTotalWriteBufferSize.addAndGet(len);
            }

        } catch (IOException e) {
            ex = e;
        }

        // 最后存入文件
        if (mFileStore != null) {
            // Each chunk is forwarded as its own copy, and a null chunk becomes an entry that
            // carries only the flags. A failed memory write marks the entry last, so the store
            // closes its stream.
            ByteInfo byteInfo = ByteInfo.obtain();
            if (buffer != null) {
                data = buffer;
                length = len;
                byteInfo.data = Arrays.copyOf(data, length);
                byteInfo.length = len;
            }
            byteInfo.isLast = ex != null ? true : isLast;
            byteInfo.percent = percent;

            mFileStore.write(byteInfo);
        }

        // The IOException is thrown unchecked, and only after the store has been updated.
        if (ex != null) {
            throw rethrow(ex);
        }
    }

    @Override
    public void writeAudioInfo(int length, int index, int textIndex, int percent) {

        synchronized (mAudioInfos) {
            // Example: lengths 3200, 1600 and 800 with text indexes 5, 5 and 9 give byte ranges
            // [0,3200], [3200,4800] and [4800,5600], and text ranges [0,5], [0,5] and [5,9].
            AudioInfo audioInfo = new AudioInfo();
            if (mLastBuffer == null) {
                audioInfo.mStartBufferIndex = 0;
                audioInfo.mEndBufferIndex = length;
                audioInfo.mStartTextIndex = 0;
                audioInfo.mEndTextIndex = index;
                audioInfo.mPercent = percent;

            } else {
                audioInfo.mStartBufferIndex = mLastBuffer.mEndBufferIndex;
                audioInfo.mEndBufferIndex = length + mLastBuffer.mEndBufferIndex;
                audioInfo.mPercent = percent;

                // 文字下标未变化时沿用上一段的文字区间
                if (mLastBuffer.mEndTextIndex == index) {
                    audioInfo.mStartTextIndex = mLastBuffer.mStartTextIndex;
                    audioInfo.mEndTextIndex = mLastBuffer.mEndTextIndex;

                } else {
                    audioInfo.mStartTextIndex = mLastBuffer.mEndTextIndex;
                    audioInfo.mEndTextIndex = index;
                }
            }
            mLastBuffer = audioInfo;
            mAudioInfos.add(audioInfo);

        }
    }

    // 不声明受检异常地抛出写入时的IOException
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception reaches the caller unchanged
        // and the method never returns normally. Callers write throw rethrow(e) only to satisfy
        // the compiler's flow analysis.
        throw (T) thrown;
    }
}

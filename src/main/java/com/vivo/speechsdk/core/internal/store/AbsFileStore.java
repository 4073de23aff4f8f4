/*
 * Queues chunks of bytes from any thread and writes them in order to one file on a pool thread.
 * The first `offer()` submits the writer. The writer opens the file, truncates it unless
 * appending, runs the subclass `onWriteBegin` hook, moves to the end when appending, and writes
 * items until the `isLast` marker queued by `stop()`. Then it runs `onWriteEnd`. The listener gets
 * `onProgress` after each item and `onError` if an exception escapes. `onCompleted` comes once
 * when the run finishes. The writer is submitted at most once per instance, so an instance records
 * one session.
 */
package com.vivo.speechsdk.core.internal.store;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.RequiresApi;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.FileUtils;
import com.vivo.speechsdk.base.utils.IoUtil;
import com.vivo.speechsdk.base.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbsFileStore implements IFileStore {

    private static final String TAG = "AbsFileStore";
    private static final String CHARSET = "UTF-8";

    public static final int ERR_WRITE_FAILED = 1000;

    private IFileStoreListener mFileStoreListener;
    private String mFilePath;
    /**
     * When true, existing content is kept and new bytes go after it; when false, the file is
     * emptied before writing.
     */
    private boolean mAppend;
    /**
     * Sum of the `length` of every item taken by the writer in this session, excluding content
     * already in the file; updated on the writer thread and read by `getSize()`.
     */
    private int mAppendSize;
    private volatile boolean mStop = false;
    /**
     * Flips from false to true once and is never reset, which keeps the writer from being
     * submitted twice.
     */
    private final AtomicBoolean mStarted = new AtomicBoolean();


    /**
     * Unbounded FIFO between producer threads and the single writer; items queued behind the
     * `isLast` marker are never written.
     */
    private LinkedBlockingQueue<ByteInfo> mByteInfos;

    /**
     * Protected so subclass hooks can seek, read and write in the same open file; it is open only
     * on the writer thread between opening and the close in `finally`.
     */
    protected RandomAccessFile mAccessFile;

    /**
     * Runs on a pool thread started when the first item is queued, so that a subclass has set its
     * fields before onWriteBegin() reads them. It drains the queue in order until an item
     * marked isLast arrives. take() blocks and never yields null, so stop() is the only normal way
     * out.
     */
    private Runnable mSaveRunnale = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "FileStore start | " + mFilePath);

            // false once writing has failed; reported to the listener on completion
            boolean success = true;
            try {
                createFile(mFilePath);
                mAccessFile = new RandomAccessFile(mFilePath, "rw");
                // Truncating before `onWriteBegin` lets a hook see an empty file and write a
                // header at offset 0.
                if (!mAppend) {
                    mAccessFile.setLength(0);
                }

                onWriteBegin();

                // The seek comes after the hook because the hook may move the file pointer, for
                // example by reading an existing header. Without appending, data continues
                // wherever the hook left the pointer.
                if (mAppend) {
                    mAccessFile.seek(mAccessFile.length());
                }

                ByteInfo byteInfo;

                while ((byteInfo = mByteInfos.take()) != null) {
                    // 写文件
                    if (byteInfo.data != null && byteInfo.length > 0) {

                        mAccessFile.write(byteInfo.data, byteInfo.offset, byteInfo.length);
                    }

                    mAppendSize += byteInfo.length;

                    handleProgress(byteInfo);
                    boolean isLast = byteInfo.isLast;
                    // `isLast` is read before `ByteInfo.recycle` so the loop decision does not
                    // depend on the item's fields after it is handed back.
                    ByteInfo.recycle(byteInfo);

                    if (isLast) {
                        break;
                    }
                }

                // Reached only after the marker is taken; if an exception occurs, `onWriteEnd` is
                // skipped.
                onWriteEnd();

            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());

                if (mFileStoreListener != null) {
                    mFileStoreListener.onError(ERR_WRITE_FAILED, "AbsFileStore write file failed | " + e.getMessage());
                }
                // The `finally` block still runs after this `return`, so an error produces
                // `onError` and then `onCompleted(false)`.
                success = false;
                return;

            } finally {
                // Runs on both the normal and the error path, so the file is closed and
                // `onCompleted` is reported once per run.
                ByteInfo.clear();
                IoUtil.closeQuietly(mAccessFile);
                if (mFileStoreListener != null) {
                    mFileStoreListener.onCompleted(success);
                }

                LogUtil.d(TAG, "FileStore end !!! | " + mFilePath);

            }
        }
    };

    public AbsFileStore(String filePath, boolean append) {
        this(filePath, append, null);
    }

    public AbsFileStore(String filePath, boolean append, IFileStoreListener listener) {
        mFilePath = filePath;
        mAppend = append;
        mFileStoreListener = listener;

        mByteInfos = new LinkedBlockingQueue<>();
    }

    private void offer(ByteInfo byteInfo) {
        mByteInfos.offer(byteInfo);
        // Queueing before submitting means the writer finds the first item. `compareAndSet` lets
        // only one of several concurrent first callers submit the writer.
        if (mStarted.compareAndSet(false, true)) {
            DefaultThreadCachePool.getInstance().execute(mSaveRunnale);
        }
    }

    private void createFile(String filePath) throws IOException {
        int level = Build.VERSION.SDK_INT;
        File file = new File(filePath);

        // Exceptions from creating folders are only printed. A folder that is still missing makes
        // `createNewFile` throw `IOException`, which the writer reports through `onError`.
        if (!file.getParentFile().exists()) {
            try {

                file.getParentFile().mkdirs();

                if (level >= Build.VERSION_CODES.Q) { //10.0手机
                    setFolderPermission(file.getParentFile());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A new file is created unless appending to an existing one. When the file exists and
        // `mAppend` is false, `createNewFile` leaves it, and the writer's `setLength(0)` empties
        // it instead.
        if (!(file.exists() && mAppend)) {
            file.createNewFile();
            if (level >= Build.VERSION_CODES.Q) {
                FileUtils.changeFolderPermission(file);
                LogUtil.d(TAG, " changeFilePermission | " + file.getAbsolutePath());
            }
        }


    }

    private void handleProgress(ByteInfo byteInfo) {

        // When `total` is 0, the caller-supplied percent is forwarded. When it is positive,
        // progress is computed from cumulative bytes. A negative total gives no callback.
        int total = byteInfo.total;

        if (total == 0) {
            if (mFileStoreListener != null) {
                mFileStoreListener.onProgress(byteInfo.percent);
            }

        } else if (mFileStoreListener != null && total > 0) {
            // For example, 3200 bytes written of a total of 16000 gives 20; once `mAppendSize`
            // reaches or passes the total, 100 is reported.
            int progress = (int) (mAppendSize * 100.0 / total);
            progress = mAppendSize >= total ? 100 : progress;
            mFileStoreListener.onProgress(progress);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setFolderPermission(File filePath) {
        if (filePath == null || !filePath.exists()) {
            return;
        }
        // Recursing first applies the change from the outermost existing ancestor down to this
        // folder; recursion stops at a null or missing parent.
        setFolderPermission(filePath.getParentFile());
        FileUtils.changeFolderPermission(filePath);
        LogUtil.d(TAG, " changeFolderPermission | " + filePath.getAbsolutePath());
    }

    /**
     * 写一个byteInfo，开始写之前比如写wav头
     */
    protected abstract void onWriteBegin();

    /**
     * 写完之后，比如修改wav头数据
     */
    protected abstract void onWriteEnd();

    @Override
    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public IFileStoreListener getFileStoreListener() {
        return mFileStoreListener;
    }

    /**
     * 获取文件大小
     */
    @Override
    public int getSize() {
        return mAppendSize;
    }

    @Override
    public String getStoreFolder() {
        File file = new File(mFilePath);
        return file.getParent();
    }

    @Override
    public void setFileStoreListener(IFileStoreListener listener) {
        mFileStoreListener = listener;
    }

    /**
     * 停止写
     *
     * @param clearPending 是否清掉当前待写队列；false：待写队列处理完后再结束
     */
    @Override
    public void stop(boolean clearPending) {
        // The marker carries no data, so it adds nothing to the file or the size. Calling `stop`
        // before any write still submits the writer, which creates the file and runs both hooks.
        ByteInfo byteInfo = ByteInfo.obtain();
        byteInfo.isLast = true;

        // With `clearPending`, items not yet taken by the writer are dropped; without it,
        // everything already queued is written before the marker.
        if (clearPending) {
            mByteInfos.clear();
        }
        // 添加队尾
        offer(byteInfo);
    }

    @CallSuper
    @Override
    public void write(ByteInfo byteInfo) {
        if (byteInfo != null) {
            offer(byteInfo);
        }
    }

    @CallSuper
    @Override
    public void write(String text) {
        write(text, CHARSET);
    }

    @CallSuper
    @Override
    public void write(String data, String charset) {
        // Null or empty text queues nothing.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            LogUtil.d(TAG, "write text | " + data);
            // An unsupported charset throws here; the text is then only logged and dropped.
            byte[] buffers = data.getBytes(charset);
            ByteInfo byteInfo = ByteInfo.obtain();
            byteInfo.data = buffers;
            byteInfo.length = buffers.length;
            byteInfo.offset = 0;

            offer(byteInfo);

        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    @CallSuper
    @Override
    public void write(byte[] data, int dataOffset, int dataLength) {
        ByteInfo byteInfo = ByteInfo.obtain();
        // The caller's array is stored by reference, so it must stay unchanged until the writer
        // has taken this item.
        byteInfo.data = data;
        byteInfo.length = dataLength;
        byteInfo.offset = dataOffset;
        offer(byteInfo);
    }
}

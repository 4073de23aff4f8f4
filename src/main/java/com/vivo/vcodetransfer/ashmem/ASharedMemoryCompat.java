/*
 * Wraps a byte array as a Parcelable that carries its payload in anonymous shared memory instead
 * of the parcel's own buffer. On write, a type tag (0 for MemoryFile, 1 for SharedMemory) is
 * chosen by API level, and the matching AshMemStrategy then writes the size and the memory handle.
 * On read, the tag picks the strategy that copies the memory back into mData. The sender calls
 * setData before parcelling, and the receiver calls getData, which returns a copy; release frees
 * the strategy's memory and drops the data.
 */
package com.vivo.vcodetransfer.ashmem;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.vivo.vcodetransfer.util.Logger;

/**
 * 兼容处理 SharedMemory、MemoryFile 的工具类：
 * 将字节数组写入共享内存（byte[]-->共享内存），并支持共享内存数据读取（共享内存 --> byte[]）
 * <br>
 * 注意：使用完毕后，请务必调用 release 方法来释放共享内存
 */
@Keep
public class ASharedMemoryCompat implements Parcelable {

    private static final String TAG = "VCode/Asm";
    private static final int TYPE_FILE_DESCRIPTOR = 0;
    private static final int TYPE_SHARED_MEMORY = 1;

    /**
     * Strategy made by the latest writeToParcel or by the parcel constructor; null before either
     * runs, or when the parcel's type tag is unknown.
     */
    private AshMemStrategy mAshMem;
    /**
     * Private copy of the payload, set by setData or the parcel constructor and cleared by
     * release.
     */
    private byte[] mData;

    // 支持直接调用进行序列化
    public ASharedMemoryCompat() {
    }

    private ASharedMemoryCompat(@NonNull Parcel source) {
        // The tag comes first because writeToParcel writes it before the strategy's size and
        // handle.
        int type = source.readInt();
        Logger.debug(TAG, "create:" + source + "[type=" + type + "]");
        switch (type) {
            case TYPE_FILE_DESCRIPTOR:
                mAshMem = new MemoryFileAshMem();
                break;
            case TYPE_SHARED_MEMORY:
                mAshMem = new SharedMemoryAshMem();
                break;
            default:
                Logger.warn(TAG, "ASharedMemoryCompat invalid type");
                // With an unknown tag, mAshMem and mData stay null, so getData returns null and
                // the rest of the parcel is left unread.
                return;
        }
        mData = mAshMem.read(source);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees the shared memory even if the owner never called release.
        release();
        Logger.debug(TAG, "finalize");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // SharedMemory exists only from API 27 (O_MR1), so older devices use MemoryFile. A new
        // strategy replaces mAshMem on every write, and the previous one is released first.
        if (mAshMem != null) {
            mAshMem.release();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            dest.writeInt(TYPE_FILE_DESCRIPTOR);
            mAshMem = new MemoryFileAshMem();
        } else {
            dest.writeInt(TYPE_SHARED_MEMORY);
            mAshMem = new SharedMemoryAshMem();
        }
        mAshMem.write(mData, dest, flags);
    }

    public static final Creator<ASharedMemoryCompat> CREATOR = new Creator<ASharedMemoryCompat>() {
        @Override
        public ASharedMemoryCompat createFromParcel(Parcel source) {
            return new ASharedMemoryCompat(source);
        }

        @Override
        public ASharedMemoryCompat[] newArray(int size) {
            return new ASharedMemoryCompat[size];
        }
    };

    /**
     * 如果初始时 new ASharedMemoryCompat() 请先调用本方法，将字节数据赋予 ASharedMemoryCompat
     */
    public void setData(byte[] data) {
        if (data != null) {
            // Cloned so later edits to the caller's array do not change what is written; a null
            // argument keeps the earlier data.
            mData = data.clone();
        }
    }

    /**
     * 获取共享内存中的数据，内部直接获取
     */
    public byte[] getData() {
        return mData == null ? null : mData.clone();
    }

    public void release() {
        if (mAshMem != null) {
            mAshMem.release();
        }
        mData = null;
    }
}

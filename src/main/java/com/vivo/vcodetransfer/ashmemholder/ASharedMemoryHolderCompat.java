/*
 * Parcelable wrapper around an AshMemHolderStrategy that keeps one fixed-size shared memory region
 * open instead of copying a caller's bytes. A sender gets a strategy from createAshMem (MemoryFile
 * below API 27, SharedMemory from 27), wraps it with createAshMemCompat and parcels it.
 * writeToParcel writes the type tag and lets the strategy write size and handle. On the receiving
 * side the constructor reads the tag, builds the matching holder and lets it take the handle;
 * getAshMemData then reads the region through the strategy, and release or finalize frees it.
 */
package com.vivo.vcodetransfer.ashmemholder;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.vivo.vcodetransfer.util.Logger;

/**
 * Hold一块共享内存(MemoryFile/SharedMemory)，对外提供获取共享内存中的数据
 */
@Keep
public class ASharedMemoryHolderCompat implements Parcelable {

    private static final String TAG = "VCode/AsmHolder";
    private static final int TYPE_FILE_DESCRIPTOR = 0;
    private static final int TYPE_SHARED_MEMORY = 1;

    /**
     * Set by createAshMemCompat on the sender or by the parcel constructor on the receiver; stays
     * null if the tag is unknown.
     */
    private AshMemHolderStrategy mAshMem;

    private ASharedMemoryHolderCompat() {
    }

    private ASharedMemoryHolderCompat(@NonNull Parcel source) {
        int type = source.readInt();
        Logger.debug(TAG, "create:" + source + "[type=" + type + "]");
        switch (type) {
            case TYPE_FILE_DESCRIPTOR:
                mAshMem = new MemoryFileAshMemHolder();
                break;
            case TYPE_SHARED_MEMORY:
                mAshMem = new SharedMemoryAshMemHolder();
                break;
            default:
                // With an unknown tag, mAshMem stays null and the strategy's part of the parcel is
                // left unread.
                Logger.warn(TAG, "ASharedMemoryCompat invalid type");
                return;
        }
        mAshMem.readFromParcel(source);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
        Logger.debug(TAG, "finalize");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The tag follows the same API-level test as createAshMem, so it agrees with mAshMem when
        // that came from createAshMem.
        int type = TYPE_FILE_DESCRIPTOR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            type = TYPE_SHARED_MEMORY;
        }
        dest.writeInt(type);
        mAshMem.writeToParcel(dest, flags);
    }

    public static final Creator<ASharedMemoryHolderCompat> CREATOR = new Creator<ASharedMemoryHolderCompat>() {
        @Override
        public ASharedMemoryHolderCompat createFromParcel(Parcel source) {
            return new ASharedMemoryHolderCompat(source);
        }

        @Override
        public ASharedMemoryHolderCompat[] newArray(int size) {
            return new ASharedMemoryHolderCompat[size];
        }
    };

    public static ASharedMemoryHolderCompat createAshMemCompat(final AshMemHolderStrategy ashMem) {
        ASharedMemoryHolderCompat holder = new ASharedMemoryHolderCompat();
        holder.mAshMem = ashMem;
        return holder;
    }

    public byte[] getAshMemData() {
        return mAshMem.getData();
    }

    public void release() {
        if (mAshMem != null) {
            mAshMem.release();
        }
    }

    public static AshMemHolderStrategy createAshMem(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return MemoryFileAshMemHolder.create();
        } else {
            return SharedMemoryAshMemHolder.create();
        }
    }
}

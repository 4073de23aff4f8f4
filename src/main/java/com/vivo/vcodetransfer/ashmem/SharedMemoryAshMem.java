/*
 * Moves a byte array through a Parcel with a SharedMemory region, for API 27 and later;
 * ASharedMemoryCompat picks this class by API level. write creates a region of exactly data.length
 * bytes, maps it read-write, copies the data in, then puts the size and the SharedMemory into the
 * parcel. read takes the size and region, maps it read-only, checks the region's size against the
 * recorded one and copies it byte by byte into a new array. The region and its mapping live in
 * fields until release unmaps and closes them.
 */
package com.vivo.vcodetransfer.ashmem;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.SharedMemory;

import androidx.annotation.NonNull;

import com.vivo.vcodetransfer.util.Logger;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class SharedMemoryAshMem implements AshMemStrategy {
    private static final String TAG = "VCode/asm/sm";
    /**
     * Region and its current mapping; both are cleared together by release.
     */
    private SharedMemory sharedMemory;
    private ByteBuffer buffer;

    @Override
    public byte[] read(@NonNull Parcel source) {
        final int size = source.readInt();
        // A size of 0 means the writer failed and wrote no region, so nothing more is read.
        if (size <= 0) {
            Logger.warn(TAG, "read size is 0");
            return null;
        }
        sharedMemory = source.readParcelable(SharedMemory.class.getClassLoader());
        if (sharedMemory != null) {
            byte[] bytes = null;
            try {
                buffer = sharedMemory.mapReadOnly();
                if (buffer == null) {
                    // Returning here still runs release in finally.
                    return null;
                }
                // 共享内存大小须与写入时记录的大小一致
                final int memorySize = sharedMemory.getSize();
                if (memorySize != size) {
                    Logger.warn(TAG, "read error read:" + memorySize + ", size:" + size);
                    return null;
                }
                bytes = new byte[size];
                // Absolute gets leave the buffer position untouched; for size 5 this copies
                // indexes 0 to 4.
                for (int i = 0; i < size; i++) {
                    bytes[i] = buffer.get(i);
                }
            } catch (Exception e) {
                Logger.error(TAG, "read error", e);
                return null;
            }finally {
                // Release runs on every path, so the receiver keeps only the copied array, not the
                // mapping.
                release();
            }
            return bytes;
        }
        Logger.warn(TAG, "read SharedMemory is null");
        return null;
    }

    @Override
    public void write(@NonNull byte[] data, @NonNull Parcel dest, int flags) {
        int size = data.length;
        if (size <= 0) {
            throw new IllegalArgumentException("data size is 0");
        } else {
            try {
                sharedMemory = SharedMemory.create(TAG, size);
                buffer = sharedMemory.mapReadWrite();
                // put copies all data.length bytes, which fits because the region was created with
                // that exact size.
                buffer.put(data);
                dest.writeInt(size);
                dest.writeParcelable(sharedMemory, flags);
            } catch (Exception e) {
                // If creation or mapping fails, the region is freed and a zero size tells the
                // reader that no handle follows.
                release();
                dest.writeInt(0);
                Logger.warn(TAG, "ErrnoException " + e.getMessage());
            }
        }
    }

    @Override
    public void release() {
        if (sharedMemory != null) {
            // buffer can be null when mapping failed, and then only the region is closed.
            if (buffer != null) {
                SharedMemory.unmap(buffer);
            }
            sharedMemory.close();
            buffer = null;
            sharedMemory = null;
        }
    }
}

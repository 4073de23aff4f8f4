/*
 * Holds a 10000-byte SharedMemory region for API 27 and later. On the sender, create makes the
 * region and maps it read-write, and writeToParcel puts 10000 and the region into the parcel. On
 * the receiver, readFromParcel skips the size, takes the region and maps it read-only. getData
 * copies the whole region, sized by getSize rather than the fixed constant, and release unmaps and
 * closes it.
 */
package com.vivo.vcodetransfer.ashmemholder;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.SharedMemory;
import android.system.ErrnoException;

import androidx.annotation.NonNull;

import com.vivo.vcodetransfer.util.Logger;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class SharedMemoryAshMemHolder implements AshMemHolderStrategy {
    private static final String TAG = "VCode/AsmHolder/sm";
    private SharedMemory sharedMemory;
    private ByteBuffer buffer;

    public static SharedMemoryAshMemHolder create(){
        SharedMemoryAshMemHolder sharedMemoryAshMemHolder = new SharedMemoryAshMemHolder();
        try {
            sharedMemoryAshMemHolder.sharedMemory =
                    SharedMemory.create(TAG, 10000);
            sharedMemoryAshMemHolder.buffer = sharedMemoryAshMemHolder.sharedMemory.mapReadWrite();
        } catch (Exception e) {
            // On failure the holder is still returned, with sharedMemory or buffer left null.
            Logger.warn(TAG, "createHoldSharedMemoryType " + e);
        }
        return sharedMemoryAshMemHolder;
    }

    @Override
    public void readFromParcel(@NonNull Parcel source) {
        // The size is read and discarded; getData uses the region's own size.
        source.readInt();
        sharedMemory = source.readParcelable(SharedMemory.class.getClassLoader());
        if (sharedMemory != null) {
            try {
                buffer = sharedMemory.mapReadOnly();
            } catch (ErrnoException e) {
                Logger.warn(TAG, "read" + e);
            }
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        try {
            dest.writeInt(10000);
            dest.writeParcelable(sharedMemory, flags);
        } catch (Exception e) {
            // If writing throws, the region is released and the error only logged.
            release();
            Logger.warn(TAG, "write" + e);
        }
    }

    @Override
    public byte[] getData() {
        byte[] data = null;
        if (sharedMemory != null && buffer != null) {
            // For a 10000-byte region this allocates and copies 10000 bytes; absolute gets leave
            // the buffer position unchanged.
            int smSize = sharedMemory.getSize();
            data = new byte[smSize];
            for (int i = 0; i < smSize; i++) {
                data[i] = buffer.get(i);
            }
        }

        return data;
    }

    @Override
    public void release() {
        if (sharedMemory != null) {
            if (buffer != null) {
                SharedMemory.unmap(buffer);
            }
            sharedMemory.close();
            buffer = null;
            sharedMemory = null;
        }
    }
}

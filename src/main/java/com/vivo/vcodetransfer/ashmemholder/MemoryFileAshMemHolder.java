/*
 * Holds a 10000-byte MemoryFile region for use below API 27. On the sender, create opens the
 * MemoryFile and writeToParcel puts 10000 and a duplicated descriptor into the parcel. On the
 * receiver, readFromParcel skips the size and keeps the descriptor, and getData opens it through
 * MemoryFileUtils to read 10000 bytes. release closes both the local MemoryFile and the received
 * descriptor.
 */
package com.vivo.vcodetransfer.ashmemholder;

import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.vivo.vcodetransfer.util.IoUtils;
import com.vivo.vcodetransfer.util.Logger;
import com.vivo.vcodetransfer.util.MemoryFileUtils;

import java.io.FileDescriptor;
import java.io.IOException;

public class MemoryFileAshMemHolder implements AshMemHolderStrategy {
    private static final String TAG = "VCode/AsmHolder/mf";
    private MemoryFile memoryFile;
    private ParcelFileDescriptor pfd;

    public static MemoryFileAshMemHolder create() {
        MemoryFileAshMemHolder memoryFileAshMemHolder = new MemoryFileAshMemHolder();
        try {
            // If creation fails the error is only logged, and the holder is returned with
            // memoryFile still null.
            memoryFileAshMemHolder.memoryFile = new MemoryFile(TAG, 10000);
        } catch (Exception e) {
            Logger.warn(TAG, "ErrnoException " + e);
        }
        return memoryFileAshMemHolder;
    }

    @Override
    public void readFromParcel(@NonNull Parcel source) {
        // The size written by the sender is read and discarded; the length is fixed at 10000 on
        // both sides.
        source.readInt();
        pfd = source.readFileDescriptor();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelFileDescriptor pfd = null;
        try {
            // A duplicate of the MemoryFile's descriptor, fetched by reflection, so closing it in
            // finally leaves the MemoryFile open.
            pfd = ParcelFileDescriptor.dup(((FileDescriptor) MemoryFile.class.getDeclaredMethod("getFileDescriptor")
                    .invoke(memoryFile)));
            dest.writeInt(10000);
            dest.writeFileDescriptor(pfd.getFileDescriptor());
        } catch (Exception e) {
            release();
            Logger.error(TAG, "write error", e);
            // Unlike the ashmem strategies, a failure is rethrown after releasing, so parcelling
            // stops instead of writing a zero size.
            throw new IllegalStateException("write error", e);
        } finally {
            IoUtils.closeQuietly(TAG, pfd);
        }
    }

    @Override
    public byte[] getData() {
        // The array is made before opening, so if openMemoryFile returns null, 10000 zero bytes
        // are returned; an IOException yields null instead.
        byte[] bytes = new byte[10000];
        try {
            MemoryFile memoryFile =
                    MemoryFileUtils.openMemoryFile(pfd.getFileDescriptor(), 10000, 1);
            if (memoryFile != null) {
                memoryFile.readBytes(bytes, 0, 0, 10000);
            }
        } catch (IOException e) {
            Logger.warn(TAG, "getAshMemData" + e);
            bytes = null;
        }
        return bytes;
    }

    @Override
    public void release() {
        // The locally created memoryFile and the received pfd are closed here.
        if (memoryFile != null) {
            memoryFile.close();
            memoryFile = null;
        }
        if (pfd != null) {
            IoUtils.closeQuietly(TAG, pfd);
            pfd = null;
        }
    }
}

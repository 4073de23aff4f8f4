/*
 * Moves a byte array through a Parcel with a MemoryFile. write copies the data into a new
 * MemoryFile and puts the size and a duplicated descriptor into the parcel; read takes that size
 * and descriptor and streams exactly that many bytes back. A size of 0 in the parcel marks a
 * failed write, and read returns null for it without reading a descriptor. The writer's MemoryFile
 * stays open in memoryFile until release.
 */
package com.vivo.vcodetransfer.ashmem;

import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.vivo.vcodetransfer.util.IoUtils;
import com.vivo.vcodetransfer.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class MemoryFileAshMem implements AshMemStrategy {
    private static final String TAG = "VCode/asm/mf";
    /**
     * Upper bound for the read buffer; smaller payloads use a buffer of their own size.
     */
    private static final int READ_CHUNK_SIZE = 8192;
    private MemoryFile memoryFile;

    @Override
    public byte[] read(@NonNull Parcel source) {
        final int size = source.readInt();
        if (size <= 0) {
            Logger.warn(TAG, "read size <= 0");
            return null;
        }
        Logger.debug(TAG, "read size:" + size);
        ParcelFileDescriptor pfd = source.readFileDescriptor();
        if (pfd != null) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(pfd.getFileDescriptor());
                // For size 20000 the buffer is 8192 bytes and reads ask for 8192, 8192, then 3616;
                // for size 100 a single 100-byte buffer is used.
                final int chunkSize = Math.min(size, READ_CHUNK_SIZE);
                ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
                byte[] chunk = new byte[chunkSize];
                int remaining = size;
                int read;
                // The loop stops once size bytes are collected or the stream ends early; a short
                // result is logged below but still returned.
                while (remaining > 0
                        && (read = fileInputStream.read(chunk, 0, Math.min(chunkSize, remaining))) != -1) {
                    out.write(chunk, 0, read);
                    remaining -= read;
                }
                byte[] results = out.toByteArray();
                if (results.length != size) {
                    Logger.warn(TAG, "read error[read:" + results.length + ", size:" + size);
                }
                return results;
            } catch (Exception e) {
                // On an exception the bytes are dropped and control falls through to return null.
                Logger.error(TAG, "read error", e);
            } finally {
                // The stream and the received descriptor are both closed, whether or not reading
                // succeeded.
                IoUtils.closeQuietly(TAG, fileInputStream);
                IoUtils.closeQuietly(TAG, pfd);
                release();
            }
        }
        Logger.debug(TAG, "read pfd is null");
        return null;
    }

    @Override
    public void write(@NonNull byte[] data, @NonNull Parcel dest, int flags) {
        final int size = data.length;
        if (size <= 0) {
            // Empty data is rejected because a size of 0 could not be told apart from a failed
            // write.
            throw new IllegalArgumentException("data size is 0");
        }
        ParcelFileDescriptor pfd = null;
        try {
            memoryFile = new MemoryFile(TAG, size);
            memoryFile.writeBytes(data, 0, 0, size);
            // The MemoryFile's descriptor is fetched by reflection and duplicated, so the
            // duplicate can be closed in finally while the MemoryFile stays open.
            pfd = ParcelFileDescriptor.dup(((FileDescriptor) MemoryFile.class.getDeclaredMethod("getFileDescriptor")
                    .invoke(memoryFile)));
            // Size goes before the descriptor because read consumes them in that order.
            dest.writeInt(size);
            dest.writeFileDescriptor(pfd.getFileDescriptor());
        } catch (Exception e) {
            release();
            // A zero size tells the reader that no descriptor follows.
            dest.writeInt(0);
            Logger.error(TAG, "write error", e);
        } finally {
            IoUtils.closeQuietly(TAG, pfd);
        }
    }

    @Override
    public void release() {
        if (memoryFile != null) {
            memoryFile.close();
            memoryFile = null;
        }
    }
}

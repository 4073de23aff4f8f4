package com.vivo.vcodetransfer.util;

import android.os.MemoryFile;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Stand-in for the phone maker's data-transfer SDK helper that opens shared memory received
 * from another process as a MemoryFile. The platform opens a MemoryFile only on memory it
 * creates itself (opening a received descriptor is the maker's system's own extension), so no
 * MemoryFile is opened: null, and the SDK reads no data from it.
 */
public final class MemoryFileUtils {

    private MemoryFileUtils() {
    }

    public static MemoryFile openMemoryFile(FileDescriptor fd, int length, int mode) throws IOException {
        return null;
    }
}

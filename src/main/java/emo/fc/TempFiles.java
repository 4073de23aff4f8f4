package emo.fc;

import app.convert.RandomAccessStream;
import emo.commonkit.BitFlags;
import emo.commonobj.RandomFile;

import java.io.File;
import java.io.IOException;

/**
 * Temporary files of the writers: the folder they go in, and streams over files or memory.
 */
public class TempFiles {

    /** The folder of temporary files; null until initTempDir. */
    public static String tempDir;

    private static int counter;

    /**
     * Sets tempDir to a folder of this process ("fc" and an id) under the system temporary folder and makes it:
     * the writers' fixed names in it (RtfExporter's body.rtf) are not shared with another process.
     */
    public static void initTempDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "fc" + Long.toHexString(BitFlags.generateId()));
        dir.mkdirs();
        tempDir = dir.getPath();
    }


    /** A new path in tempDir ending with suffix; nothing is created there. */
    public static synchronized String createTempPath(String suffix) {
        if (tempDir == null) {
            initTempDir();
        }
        String name = "t" + System.currentTimeMillis() + "_" + (counter++) + suffix;
        return new File(tempDir, name).getPath();
    }

    public static File getFile(String dir, String name) {
        return new File(dir, name);
    }

    /**
     * A stream over file. A mode with "w" starts it empty, so a file is written anew; "r" reads
     * what the file holds. The flag (web or plug-in mode) makes no difference to local files.
     */
    public static RandomAccessStream openStream(File file, String mode, boolean plugin) throws IOException {
        RandomFile stream = new RandomFile(file, mode);
        if (mode.indexOf('w') >= 0) {
            stream.setSize(0);
        }
        return stream;
    }

    public static RandomAccessStream openFile(String path, String mode, boolean plugin) throws IOException {
        return openStream(new File(path), mode, plugin);
    }

    /** A stream in memory; its bytes come back from getData. */
    public static RandomAccessStream newByteStream() {
        return new RandomFile();
    }
}

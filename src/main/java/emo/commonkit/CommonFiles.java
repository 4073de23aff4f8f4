package emo.commonkit;

import app.autosave.BinderFile;
import app.convert.RandomAccessStream;

import emo.commonkit.font.FontUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Files of open documents: paths and names, temporary files, copying between streams, the
 * read-only attribute (1 read-only, 0 writable, -1 for a file that is not there), and the locks
 * the app keeps on the documents it has open (the lock mode, or -1 when the file is not locked).
 */
public final class CommonFiles {

    private static final HashMap<String, Integer> LOCKS = new HashMap<String, Integer>();

    private CommonFiles() {
    }

    // ---------------------------------------------------------------- paths and names

    public static File getFile(String path) {
        return path == null ? null : new File(path);
    }

    public static String getPath(File file) {
        return file == null ? null : file.getAbsolutePath();
    }

    public static String getParentPath(File file) {
        File parent = file == null ? null : file.getAbsoluteFile().getParentFile();
        return parent == null ? "" : parent.getAbsolutePath();
    }

    public static String getFileName(File file) {
        return file == null ? "" : file.getName();
    }

    /** The last part of a path. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return i < 0 ? path : path.substring(i + 1);
    }

    /**
     * A binder to read a document from: a File or a path is opened read-only, a byte[] is read in
     * memory.
     */
    public static BinderFile openBinder(Object source) throws IOException {
        if (source instanceof File) {
            return new BinderFile((File) source, "r");
        }
        if (source instanceof String) {
            return new BinderFile((String) source, "r");
        }
        if (source instanceof byte[]) {
            BinderFile binder = new BinderFile();
            binder.write((byte[]) source);
            binder.seek(0);
            return binder;
        }
        throw new IOException("no binder source: " + source);
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A path that names a file in an existing folder. */
    public static boolean isValidPath(String path) {
        if (isEmpty(path)) {
            return false;
        }
        File parent = new File(path).getAbsoluteFile().getParentFile();
        return parent != null && parent.isDirectory();
    }

    public static boolean isFileValid(String path) {
        return path != null && new File(path).isFile() && new File(path).length() > 0;
    }

    public static boolean canOpen(File file) {
        return file != null && file.isFile() && file.canRead();
    }

    public static boolean canWrite(File file) {
        return file != null && (file.exists() ? file.canWrite() : isWritableDir(file.getAbsoluteFile().getParentFile()));
    }

    public static boolean isWritableDir(File dir) {
        return dir != null && dir.isDirectory() && dir.canWrite();
    }

    public static boolean isFontAvailable(String name) {
        return FontUtil.isAvailableFont(name);
    }

    public static boolean isUsable(String name) {
        return FontUtil.isAvailableFont(name);
    }

    public static boolean isValidFontName(String name) {
        return FontUtil.isValidFontName(name);
    }

    /**
     * The kind of document by its extension, in the reader codes of ConverterFactory: 28 text
     * (docx), 27 sheet (xlsx), 29 slides (pptx), 12 comma-separated values; 0 for the others.
     */
    public static int getFileType(File file) {
        String name = file == null ? "" : file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".docx") || name.endsWith(".dotx")) {
            return 28;
        }
        if (name.endsWith(".xlsx") || name.endsWith(".xltx")) {
            return 27;
        }
        if (name.endsWith(".pptx") || name.endsWith(".ppsx") || name.endsWith(".potx")) {
            return 29;
        }
        if (name.endsWith(".csv")) {
            return 12;
        }
        return 0;
    }

    /** 0 a writable file, 1 a missing file, 2 a read-only file. */
    public static int getFileStatus(File file) {
        if (file == null || !file.exists()) {
            return 1;
        }
        return file.canWrite() ? 0 : 2;
    }

    // ---------------------------------------------------------------- read-only attribute

    public static int getAttributes(File file) {
        if (file == null || !file.exists()) {
            return -1;
        }
        return file.canWrite() ? 0 : 1;
    }

    /** Sets the attribute (bit 1 read-only); returns the attribute the file had, or -1. */
    public static int setAttributes(File file, int attributes) {
        int old = getAttributes(file);
        if (old == -1) {
            return -1;
        }
        file.setWritable((attributes & 1) == 0);
        return old;
    }

    public static void clearAttributes(File file) {
        if (file != null && file.exists()) {
            file.setWritable(true);
        }
    }

    public static void restoreReadOnly(File file, int attributes) {
        if (attributes != -1) {
            setAttributes(file, attributes);
        }
    }

    /** Mode 3 keeps the file readable and writable. */
    public static void setFileMode(File file, int mode) {
        if (file != null && file.exists()) {
            file.setReadable(true);
            file.setWritable((mode & 2) != 0);
        }
    }

    // ---------------------------------------------------------------- locks

    /** Locks the file for this app (mode 1); -1 when the file is missing. */
    public static int lock(File file) {
        if (file == null || !file.exists()) {
            return -1;
        }
        lockFileWithMode(file, 1);
        return 0;
    }

    public static void lockFile(File file) {
        lockFileWithMode(file, 1);
    }

    public static synchronized void lockFileWithMode(File file, int mode) {
        if (file != null) {
            LOCKS.put(file.getAbsolutePath(), mode);
        }
    }

    public static synchronized void unlockFile(File file) {
        if (file != null) {
            LOCKS.remove(file.getAbsolutePath());
        }
    }

    public static synchronized int getLockState(File file) {
        Integer mode = file == null ? null : LOCKS.get(file.getAbsolutePath());
        return mode == null ? -1 : mode;
    }

    // ---------------------------------------------------------------- temporary files and folders

    public static String getTempPath() {
        String dir = BitFlags.getTempPath();
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    public static String createTempName(String ext) {
        return BitFlags.getTempPath(ext);
    }

    public static String createTempPath(String ext) {
        return BitFlags.getTempPath(ext);
    }

    public static void prepareDirectory(String path) {
        if (path != null) {
            new File(path).mkdirs();
        }
    }

    /** Makes the file's folder and the file. */
    public static void prepareFile(File file) {
        if (file == null) {
            return;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            // reported when the file is written
        }
    }

    /** Deletes the files in the folder and, unless keepFolder, the folder itself. */
    public static void deleteFolder(File folder, boolean keepFolder) {
        if (folder == null || !folder.exists()) {
            return;
        }
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f, false);
                } else {
                    f.delete();
                }
            }
        }
        if (!keepFolder) {
            folder.delete();
        }
    }

    public static void deleteFiles(File file, boolean keepFolder) {
        if (file != null && file.isFile()) {
            file.delete();
        } else {
            deleteFolder(file, keepFolder);
        }
    }

    /** Drops the temporary files of an import or export. */
    public static void cleanup() {
        deleteFolder(new File(BitFlags.getTempPath()), true);
    }

    public static void init() {
        prepareDirectory(BitFlags.getTempPath());
    }

    // ---------------------------------------------------------------- content

    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies length bytes from the current position of in to the current position of out. */
    public static void copy(RandomAccessStream in, RandomAccessStream out, int length) throws IOException {
        in.copyTo(out, length);
    }

    public static void copyBytes(RandomAccessStream in, RandomAccessStream out, int length) throws IOException {
        in.copyTo(out, length);
    }

    public static void copyRange(RandomAccessStream in, RandomAccessStream out, int length) throws IOException {
        in.copyTo(out, length);
    }

    public static void copyStream(RandomAccessStream in, RandomAccessStream out, int length) throws IOException {
        in.copyTo(out, length);
    }
}

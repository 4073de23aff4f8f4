package emo.commonkit;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Files of embedded pictures and objects that are kept compressed: compressed metafiles
 * (.emz, .wmz, gzip) and compressed object presentations (.ezf, a zlib stream that may follow a
 * four-byte length). Expanding writes the plain data next to or in place of the compressed file;
 * an object presentation expands to the same name with the extension .eof.
 */
public final class FileCompare {

    private static final String COMPRESSED = ".ezf";
    private static final String EXPANDED = ".eof";

    private FileCompare() {
    }

    /** The data of in, expanded by whichever compression its first bytes show (none: as is). */
    static InputStream expanding(InputStream in) throws IOException {
        BufferedInputStream b = new BufferedInputStream(in);
        b.mark(8);
        byte[] head = new byte[6];
        int n = 0;
        while (n < head.length) {
            int r = b.read(head, n, head.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        b.reset();
        if (n >= 2 && (head[0] & 0xff) == 0x1f && (head[1] & 0xff) == 0x8b) {
            return new GZIPInputStream(b);
        }
        if (n >= 2 && isZlibHeader(head[0], head[1])) {
            return new InflaterInputStream(b);
        }
        if (n >= 6 && isZlibHeader(head[4], head[5])) {
            long skipped = b.skip(4);
            if (skipped == 4) {
                return new InflaterInputStream(b);
            }
        }
        return b;
    }

    private static boolean isZlibHeader(byte cmf, byte flg) {
        int c = cmf & 0xff;
        int f = flg & 0xff;
        return (c & 0x0f) == 8 && (c >> 4) <= 7 && ((c << 8) | f) % 31 == 0;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int r;
        while ((r = in.read(buf)) > 0) {
            out.write(buf, 0, r);
        }
    }

    /**
     * Expands the compressed file source into target; false when there is no source file,
     * IOException (and no target left) when it cannot be read or expanded.
     */
    public static boolean decompress(String source, String target) throws IOException {
        if (source == null || target == null || !new File(source).isFile()) {
            return false;
        }
        File out = new File(target);
        try (InputStream raw = new FileInputStream(source);
             InputStream in = expanding(raw);
             OutputStream os = new FileOutputStream(out)) {
            copy(in, os);
            return true;
        } catch (IOException e) {
            out.delete();
            throw e;
        }
    }

    /**
     * Expands length bytes of source, read from its current position, into target (written from
     * its current position). False when the data cannot be read or expanded.
     */
    public static boolean compareFiles(RandomAccessFile source, RandomAccessFile target, int length) {
        if (source == null || target == null || length <= 0) {
            return false;
        }
        try {
            byte[] data = new byte[length];
            source.readFully(data);
            try (InputStream in = expanding(new ByteArrayInputStream(data))) {
                byte[] buf = new byte[8192];
                int r;
                while ((r = in.read(buf)) > 0) {
                    target.write(buf, 0, r);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies source to target; false when there is no source file, IOException when the copy fails. */
    public static boolean copyFile(String source, String target) throws IOException {
        if (source == null || target == null || !new File(source).isFile()) {
            return false;
        }
        if (new File(source).getAbsoluteFile().equals(new File(target).getAbsoluteFile())) {
            return true;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        }
    }

    /**
     * The plain presentation of a compressed object file: path.ezf is expanded into path.eof, and
     * that name is returned. Any other path, or one that cannot be expanded, is returned as it is.
     */
    public static String companionName(String path) {
        if (path == null || !path.endsWith(COMPRESSED)) {
            return path;
        }
        String expanded = path.substring(0, path.length() - COMPRESSED.length()) + EXPANDED;
        File done = new File(expanded);
        if (done.isFile() && done.length() > 0) {
            return expanded;
        }
        try {
            return decompress(path, expanded) ? expanded : path;
        } catch (IOException e) {
            return path;
        }
    }

}

package emo.commonkit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.util.Base64;

import com.android.java.awt.Color;

import app.convert.RandomAccessStream;
import emo.commonobj.RandomFile;
import emo.doors.DoorsRegistry;
import emo.pg.model.shape.AnimationInfo;

/**
 * Bit fields, the little-endian numbers of binary records, temporary files and streams, the
 * default colour palette of the binary formats, language ids and small text checks used by the
 * file format readers and writers.
 */
public final class BitFlags {

    // ---------------------------------------------------------------- palette

    /** The 64 colours of the binary formats: eight base colours, then the 56 of the palette. */
    public static final Color[] DEFAULT_PALETTE = new Color[64];

    static {
        Color[] base = {ColorUtil.BLACK, ColorUtil.WHITE, ColorUtil.RED, ColorUtil.BRIGHT_GREEN, ColorUtil.BLUE,
                ColorUtil.YELLOW, ColorUtil.PINK, ColorUtil.TURQUOISE};
        System.arraycopy(base, 0, DEFAULT_PALETTE, 0, 8);
        System.arraycopy(ColorUtil.PALETTE, 0, DEFAULT_PALETTE, 8, 56);
    }

    public static final Color[] DEFAULT_COLORS = DEFAULT_PALETTE;
    public static final Color[] colorTable = DEFAULT_PALETTE;
    public static final Color[] colors = DEFAULT_PALETTE;
    public static final Color[] defaultColors = DEFAULT_PALETTE;
    public static final Color[] defaultPalette = DEFAULT_PALETTE;
    public static final Color[] palette = DEFAULT_PALETTE;

    /** A cache the writers share, made by the first one through initCache. */
    public static Hashtable<Object, Object> cache;

    /** The writers' temporary folder, once createTempFolder ran. */
    public static String tempFolder;

    /** The temporary root, with a trailing separator, once resolved. */
    public static String tempRoot;

    private static final Random RANDOM = new Random();

    private BitFlags() {
    }

    // ---------------------------------------------------------------- bits

    /** count bits of value from bit start. */
    public static short bits(int start, int count, long value) {
        return (short) ((value >>> start) & ((1L << count) - 1));
    }

    public static short bits(int start, int count, int value) {
        return bits(start, count, value & 0xffffffffL);
    }

    public static short extract(int start, int count, short value) {
        return bits(start, count, value & 0xffffL);
    }

    public static boolean isBitSet(int value, int bit) {
        return ((value >>> bit) & 1) != 0;
    }

    public static boolean isBitSet(short value, int bit) {
        return isBitSet(value & 0xffff, bit);
    }

    public static int setBit(int value, int bit, boolean on) {
        return on ? value | (1 << bit) : value & ~(1 << bit);
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // ---------------------------------------------------------------- little-endian numbers

    public static short toShort(byte b0, byte b1) {
        return (short) ((b0 & 255) | (b1 & 255) << 8);
    }

    public static char makeChar(byte b0, byte b1) {
        return (char) toShort(b0, b1);
    }

    public static int toInt(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 255) | (b1 & 255) << 8 | (b2 & 255) << 16 | (b3 & 255) << 24;
    }

    public static int indexOf(int[] values, int v) {
        for (int i = 0; values != null && i < values.length; i++) {
            if (values[i] == v) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(String[] names, String name) {
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i] != null && names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** names[index], or null outside the array. */
    public static String getName(String[] names, int index) {
        return names != null && index >= 0 && index < names.length ? names[index] : null;
    }

    /** A new id made of the time and a random part. */
    public static long generateId() {
        return System.currentTimeMillis() << 16 ^ RANDOM.nextInt(0x10000);
    }

    // ---------------------------------------------------------------- colours

    /** colors[index], or fallback outside the array. */
    public static Color getPaletteColor(int index, Color[] colors, Color fallback) {
        return colors != null && index >= 0 && index < colors.length && colors[index] != null ? colors[index]
                : fallback;
    }

    public static void initCache() {
        if (cache == null) {
            cache = new Hashtable<Object, Object>();
        }
    }

    // ---------------------------------------------------------------- passwords

    /** The 16-bit hash the binary formats keep for a sheet or book protection password. */
    public static int hashPassword(String password) {
        if (password == null || password.length() == 0) {
            return 0;
        }
        char[] chars = password.toCharArray();
        int hash = 0;
        for (int i = chars.length - 1; i >= 0; i--) {
            hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
            hash ^= chars[i] & 0xff;
        }
        hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
        hash ^= chars.length;
        hash ^= 0xce4b;
        return hash;
    }

    /**
     * Checks a password against a salted SHA-512 hash: the salt and the UTF-16LE password are
     * hashed, then the hash and the little-endian round number spinCount times. hash and salt are
     * Base64.
     */
    public static boolean verifyPassword(String password, String hash, String salt, int spinCount) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(Base64.decode(salt, Base64.DEFAULT));
            byte[] h = md.digest(password.getBytes(StandardCharsets.UTF_16LE));
            byte[] round = new byte[4];
            for (int i = 0; i < spinCount; i++) {
                round[0] = (byte) i;
                round[1] = (byte) (i >> 8);
                round[2] = (byte) (i >> 16);
                round[3] = (byte) (i >> 24);
                md.update(h);
                h = md.digest(round);
            }
            return MessageDigest.isEqual(h, Base64.decode(hash, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- languages

    private static final HashMap<String, Integer> LCIDS = new java.util.LinkedHashMap<String, Integer>();

    static {
        Object[][] t = {{"ar-sa", 1025}, {"bg-bg", 1026}, {"ca-es", 1027}, {"zh-tw", 1028}, {"cs-cz", 1029},
                {"da-dk", 1030}, {"de-de", 1031}, {"el-gr", 1032}, {"en-us", 1033}, {"fi-fi", 1035},
                {"fr-fr", 1036}, {"he-il", 1037}, {"hu-hu", 1038}, {"it-it", 1040}, {"ja-jp", 1041},
                {"ko-kr", 1042}, {"nl-nl", 1043}, {"nb-no", 1044}, {"pl-pl", 1045}, {"pt-br", 1046},
                {"ro-ro", 1048}, {"ru-ru", 1049}, {"sv-se", 1053}, {"th-th", 1054}, {"tr-tr", 1055},
                {"id-id", 1057}, {"uk-ua", 1058}, {"vi-vn", 1066}, {"hi-in", 1081}, {"ms-my", 1086},
                {"zh-cn", 2052}, {"en-gb", 2057}, {"pt-pt", 2070}, {"es-es", 3082}, {"zh-hk", 3076},
                {"en-au", 3081}, {"zh-sg", 4100}, {"zh-mo", 5124}};
        for (Object[] e : t) {
            LCIDS.put((String) e[0], (Integer) e[1]);
        }
    }

    /** The Windows language id of a language tag such as zh-CN, or -1. */
    public static int getLanguageId(String tag) {
        if (tag == null) {
            return -1;
        }
        String t = tag.trim().replace('_', '-').toLowerCase(Locale.ROOT);
        Integer id = LCIDS.get(t);
        if (id == null && t.indexOf('-') < 0) {
            for (java.util.Map.Entry<String, Integer> e : LCIDS.entrySet()) {
                if (e.getKey().startsWith(t + "-")) {
                    return e.getValue();
                }
            }
        }
        return id == null ? -1 : id;
    }

    // ---------------------------------------------------------------- animations

    /** How long an effect plays, in seconds. */
    public static float getDuration(AnimationInfo info) {
        return info == null ? -1f : info.getPlayTime();
    }

    // ---------------------------------------------------------------- text checks

    /** Whether the text has a character beyond Latin-1. */
    public static boolean isUnicode(String s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) > 0xff) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the text has a character that markup escapes. */
    public static boolean hasSpecialChars(String s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '&' || c == '<' || c == '>' || c == '"' || c == '\'') {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the text's white space would be lost unless kept: at an end, doubled, or tabs and breaks. */
    public static boolean needsPreserve(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        if (Character.isWhitespace(s.charAt(0)) || Character.isWhitespace(s.charAt(s.length() - 1))) {
            return true;
        }
        return s.indexOf("  ") >= 0 || s.indexOf('\t') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0;
    }

    /** Whether the text is white space only. */
    public static boolean isSpecialText(String s) {
        return s != null && s.length() > 0 && s.trim().length() == 0;
    }

    /** Whether a font name must be quoted in a style sheet. */
    public static boolean needsQuoting(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '-' && c != '_') {
                return true;
            }
        }
        return false;
    }

    /** "true", "t", "yes", "on" and "1" are true; "false", "f", "no", "off" and "0" false. */
    public static boolean parseBoolean(String s, boolean def) {
        if (s == null) {
            return def;
        }
        String t = s.trim().toLowerCase(Locale.ROOT);
        if (t.equals("true") || t.equals("t") || t.equals("yes") || t.equals("on") || t.equals("1")) {
            return true;
        }
        if (t.equals("false") || t.equals("f") || t.equals("no") || t.equals("off") || t.equals("0")) {
            return false;
        }
        return def;
    }

    /** A field instruction with its white space trimmed and runs of it made single spaces. */
    public static String normalizeFieldCode(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    // ---------------------------------------------------------------- decoding

    /** Base64 text to bytes; null when it is not Base64. */
    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Base64.decode(s, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A URL with its %-escapes decoded (a "+" stays a plus). */
    public static String decodeUrl(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Text of a binary record: in the given charset, or, without one, UTF-16LE when every second
     * byte is zero and Latin-1 otherwise.
     */
    public static String decodeText(byte[] b, int off, int len, String charset) {
        if (b == null || len <= 0) {
            return "";
        }
        if (charset != null) {
            try {
                return new String(b, off, len, charset);
            } catch (UnsupportedEncodingException e) {
                // fall back to the guess below
            }
        }
        int zeros = 0;
        for (int i = off + 1; i < off + len; i += 2) {
            if (b[i] == 0) {
                zeros++;
            }
        }
        boolean wide = len % 2 == 0 && zeros * 2 >= len / 2;
        return new String(b, off, len, wide ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
    }

    /** The charset of a text file: from its byte order mark, UTF-8 when it decodes as such, else GBK. */
    public static String detectEncoding(File file) {
        byte[] head = new byte[4096];
        int n = 0;
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            n = Math.max(0, in.read(head));
        } catch (IOException e) {
            return "UTF-8";
        } finally {
            close(in);
        }
        if (n >= 3 && (head[0] & 255) == 0xef && (head[1] & 255) == 0xbb && (head[2] & 255) == 0xbf) {
            return "UTF-8";
        }
        if (n >= 2 && (head[0] & 255) == 0xff && (head[1] & 255) == 0xfe) {
            return "UTF-16LE";
        }
        if (n >= 2 && (head[0] & 255) == 0xfe && (head[1] & 255) == 0xff) {
            return "UTF-16BE";
        }
        CharsetDecoder d = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        int len = n;
        // a multi-byte sequence cut at the end of the sample is not an error
        while (len > 0 && len > n - 3 && (head[len - 1] & 0xc0) == 0x80) {
            len--;
        }
        if (len > 0 && (head[len - 1] & 0xc0) == 0xc0) {
            len--;
        }
        try {
            d.decode(java.nio.ByteBuffer.wrap(head, 0, len));
            return "UTF-8";
        } catch (java.nio.charset.CharacterCodingException e) {
            return Charset.isSupported("GBK") ? "GBK" : "ISO-8859-1";
        }
    }

    /** 1 for a Windows metafile, 2 for an enhanced metafile, -1 for anything else. */
    public static int checkFile(File file) {
        byte[] h = new byte[44];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n = in.read(h);
            if (n < 4) {
                return -1;
            }
            int magic = toInt(h[0], h[1], h[2], h[3]);
            if (magic == 0x9ac6cdd7) {
                return 1;
            }
            if (magic == 1 && n >= 44 && toInt(h[40], h[41], h[42], h[43]) == 0x464d4520) {
                return 2;
            }
            int type = toShort(h[0], h[1]);
            int headerSize = toShort(h[2], h[3]);
            return (type == 1 || type == 2) && headerSize == 9 ? 1 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            close(in);
        }
    }

    // ---------------------------------------------------------------- temporary files

    public static String getTempDir() {
        return DoorsRegistry.getTempDir();
    }

    public static String getTempPath() {
        return getTempDir();
    }

    public static String getEioTempPath() {
        File f = new File(getTempDir(), "eio");
        f.mkdirs();
        return f.getAbsolutePath();
    }

    /** The temporary folder, with a trailing separator. */
    public static String getTempRoot() {
        return getTempDir() + File.separator;
    }

    public static String getTempFolder() {
        if (tempFolder == null) {
            createTempFolder();
        }
        return tempFolder;
    }

    /** Makes a fresh folder for one writer's temporary files and keeps it in tempFolder. */
    public static void createTempFolder() {
        File f = new File(getTempDir(), "w" + Long.toHexString(generateId()));
        f.mkdirs();
        tempFolder = f.getAbsolutePath();
    }

    /** A path for a new temporary file with the given extension (or name ending). */
    public static String getTempPath(String ext) {
        String e = ext == null ? "" : ext;
        return new File(getTempDir(), "t" + Long.toHexString(generateId()) + e).getAbsolutePath();
    }


    public static String createTempFile(String ext) {
        return getTempPath(ext);
    }











    /** A new empty temporary file named from prefix and suffix in dir (or its path if it cannot be made). */
    public static File createTempFile(String dir, String prefix, String suffix) {
        File d = new File(dir == null ? getTempDir() : dir);
        d.mkdirs();
        String p = prefix == null ? "tmp" : prefix;
        try {
            return File.createTempFile(p.length() < 3 ? p + "tmp" : p, suffix, d);
        } catch (IOException e) {
            return new File(d, p + Long.toHexString(generateId()) + (suffix == null ? ".tmp" : suffix));
        }
    }

    /** A new empty temporary file: (prefix, suffix) in the temporary folder, or (folder, name). */
    public static File createTempFile(String first, String second) {
        File dir = first == null ? null : new File(first);
        if (dir != null && dir.isDirectory()) {
            return createTempFile(first, second, null);
        }
        return createTempFile(getTempDir(), first == null ? "tmp" : first, second);
    }

    /** name in the temporary folder. */
    public static String getTempFilePath(String name) {
        return new File(getTempDir(), name).getAbsolutePath();
    }

    public static String joinPath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    public static File getFile(String dir, String name) {
        return new File(dir, name);
    }

    /** The name with its extension in lower case. */
    public static String normalizeExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot) + name.substring(dot).toLowerCase(Locale.ROOT);
    }

    /** A local path from a file URL or path: escapes decoded, file: dropped, separators unified. */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String p = decodeUrl(path.trim());
        if (p.startsWith("file:///")) {
            p = p.substring(7);
        } else if (p.startsWith("file:/")) {
            p = p.substring(5);
        }
        return p.replace('\\', '/');
    }

    public static void ensureDirectory(String dir) {
        if (dir != null) {
            new File(dir).mkdirs();
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void delete(File f) {
        if (f == null) {
            return;
        }
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Extracts a zip file into folder. */
    public static void unzip(String zipPath, String folder) throws IOException {
        File root = new File(folder);
        root.mkdirs();
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry e;
            byte[] buf = new byte[8192];
            while ((e = in.getNextEntry()) != null) {
                File out = new File(root, e.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing was written
            }
        }
    }

    // ---------------------------------------------------------------- streams

    public static RandomAccessStream openFile(File file, String mode, boolean web) throws IOException {
        return new RandomFile(file, mode);
    }

    public static RandomAccessStream openFile(String path, String mode, boolean web) throws IOException {
        return new RandomFile(path, mode);
    }

    public static RandomAccessStream open(File file, String mode, boolean web) throws IOException {
        return new RandomFile(file, mode);
    }

    public static RandomAccessStream openFileStream(File file, String mode, boolean web) throws IOException {
        return new RandomFile(file, mode);
    }

    public static RandomAccessStream openRandomFile(File file, String mode, boolean web) throws IOException {
        return new RandomFile(file, mode);
    }

    public static RandomAccessStream openStream(File file, String mode, boolean web) throws IOException {
        return new RandomFile(file, mode);
    }

    public static RandomAccessStream openStreamFile(File file, String mode, boolean web) throws IOException {
        return new RandomFile(file, mode);
    }

    public static RandomAccessStream openStream(String path, String mode, boolean web) throws IOException {
        return new RandomFile(path, mode);
    }

    public static RandomAccessStream openPath(String path, String mode, boolean web) throws IOException {
        return new RandomFile(path, mode);
    }

    public static RandomAccessStream openTempStream(String path, String mode, boolean web) throws IOException {
        return new RandomFile(path, mode);
    }

    public static RandomAccessStream createGrowableStream(String path, String mode, boolean web) throws IOException {
        return new RandomFile(path, mode);
    }

    /** A stream over path with room for size bytes. */
    public static RandomAccessStream openStream(String path, String mode, int size, boolean web) throws IOException {
        RandomFile f = new RandomFile(path, mode);
        if (f.getLength() < size) {
            f.setSize(size);
        }
        return f;
    }

    /** A stream kept in memory only. */
    public static RandomAccessStream createByteArrayStream() {
        return new RandomFile();
    }
}

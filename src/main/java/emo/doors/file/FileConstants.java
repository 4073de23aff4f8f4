package emo.doors.file;

import emo.commonkit.FileCompare;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The store of files embedded in open documents (pictures, media, object presentations, jars).
 * <p>
 * An embedded file is kept in the store folder (getTempDir) under its id, a plain file name. An
 * object holds the id and, while it has one, its source: an outside file, or a segment of a
 * document file written "path|offset|length" (see SEGMENT_SEPARATOR) that is copied into the
 * store when it is first needed. The books that use an id are recorded, so release(book) drops
 * the files only that book used.
 */
public final class FileConstants {

    /** Separates the path, offset and length of a segment of a document file. */
    public static final String SEGMENT_SEPARATOR = "|";
    public static final String SEPARATOR = SEGMENT_SEPARATOR;
    /** A source that is a segment (archived in a document) or names an entry of one. */
    public static final String ARCHIVE_MARK = SEGMENT_SEPARATOR;
    public static final String ENTRY_SEPARATOR = SEGMENT_SEPARATOR;
    public static final String REFERENCE_MARKER = SEGMENT_SEPARATOR;
    public static final String embedMarker = SEGMENT_SEPARATOR;
    /** Name of the store folder. */
    public static final String tempFolder = "emo_embed";

    private static final Map<String, Set<DoorsWorkbook>> users = new HashMap<>();
    private static final Map<String, String> segments = new HashMap<>();
    private static boolean reading;
    private static boolean saving;
    private static boolean busy;
    private static int counter;

    private FileConstants() {
    }

    // ---------------------------------------------------------------- the store

    /** The store folder, ending with the file separator; made when missing. */
    public static String getTempDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), tempFolder);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getPath() + File.separator;
    }

    private static File stored(String id) {
        return id == null || id.isEmpty() ? null : new File(getTempDir() + id);
    }

    private static boolean isStored(String id) {
        File f = stored(id);
        return f != null && f.isFile();
    }

    private static boolean isSegment(String path) {
        return path != null && path.contains(SEGMENT_SEPARATOR);
    }

    private static boolean isFile(String path) {
        return path != null && !path.isEmpty() && !isSegment(path) && new File(path).isFile();
    }

    /** A new id for data named like path (the name's extension is kept). */
    private static synchronized String newId(String path) {
        String name = path == null ? "" : path;
        int seg = name.indexOf(SEGMENT_SEPARATOR);
        if (seg >= 0) {
            name = name.substring(0, seg);
        }
        name = new File(name).getName();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot) : "";
        String id;
        do {
            id = "e" + System.currentTimeMillis() + "_" + (counter++) + ext;
        } while (isStored(id));
        return id;
    }

    /** Copies the data of source (a file or a segment) into the store as id. */
    private static boolean store(String id, String source) {
        File target = stored(id);
        if (target == null || source == null) {
            return false;
        }
        if (isFile(source)) {
            try {
                return FileCompare.copyFile(source, target.getPath());
            } catch (IOException e) {
                return false;
            }
        }
        if (!isSegment(source)) {
            return false;
        }
        String[] p = source.split("\\" + SEGMENT_SEPARATOR);
        if (p.length < 3) {
            return false;
        }
        try {
            long offset = Long.parseLong(p[1].trim());
            int length = Integer.parseInt(p[2].replaceAll("\\D.*$", "").trim());
            byte[] data = new byte[length];
            try (RandomAccessFile in = new RandomAccessFile(p[0], "r")) {
                in.seek(offset);
                in.readFully(data);
            }
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(data);
            }
            return true;
        } catch (IOException | NumberFormatException e) {
            target.delete();
            return false;
        }
    }

    public static synchronized void use(String id, DoorsSheet sheet) {
        if (id == null || sheet == null || sheet.getParent() == null) {
            return;
        }
        users.computeIfAbsent(id, k -> new HashSet<>()).add(sheet.getParent());
    }

    // ---------------------------------------------------------------- ids and paths of objects

    /** The id, or a new one for source when there is none yet. */
    public static String resolveIdPath(String id, String source) {
        return id != null && !id.isEmpty() ? id : source != null ? newId(source) : id;
    }

    /** Where the data is read from: the source while it exists, else the stored copy, else the source. */
    public static String resolveSourcePath(String id, String source) {
        if (isFile(source) || isSegment(source)) {
            return source;
        }
        return isStored(id) ? stored(id).getPath() : source;
    }

    public static String getFilePath(String id, String path) {
        if (isFile(path)) {
            return path;
        }
        if (isStored(id)) {
            return stored(id).getPath();
        }
        String segment;
        synchronized (FileConstants.class) {
            segment = id != null ? segments.get(id) : null;
        }
        return segment != null ? segment : path;
    }

    /** The stored copy of id when there is one, else path. */
    public static String findPicturePath(String id, String path) {
        return isStored(id) ? stored(id).getPath() : path;
    }

    /** The segment recorded for id, else path. */
    public static synchronized String findSegmentPath(String id, String path) {
        String segment = id != null ? segments.get(id) : null;
        return segment != null ? segment : path;
    }

    /** A readable file name for the media: the file itself while it exists, else its stored copy. */
    public static String resolveFileName(String id, String fileName) {
        return isFile(fileName) ? fileName : isStored(id) ? stored(id).getPath() : fileName;
    }

    public static boolean isFileNameValid(String id, String fileName) {
        return isFile(fileName);
    }

    /** The data has no outside file of its own: it lives in the store or in a document file. */
    public static boolean isEmbedded(String id, String source) {
        return source == null || isSegment(source) || source.startsWith(getTempDir());
    }

    /** Before saving: the data of id (a new id when there is none) is in the store; id is returned. */
    public static String prepareIdPath(String id, String source, DoorsSheet sheet) {
        id = resolveIdPath(id, source);
        if (id != null && !isStored(id) && source != null) {
            store(id, source);
        }
        use(id, sheet);
        return id;
    }

    /**
     * Copies the file at path into the store as id (a new id when null) and returns the id;
     * IOException when the data cannot be stored.
     */
    public static String saveFile(String id, String path, boolean keep, DoorsSheet sheet) throws IOException {
        if (path == null) {
            return id;
        }
        if (id == null || id.isEmpty()) {
            id = newId(path);
        }
        if (isSegment(path)) {
            synchronized (FileConstants.class) {
                segments.put(id, path);
            }
        } else if (!isPathMatched(id, path) && !store(id, path)) {
            throw new IOException("Cannot store " + path);
        }
        use(id, sheet);
        return id;
    }

    /** saveFile for a jar; a jar that cannot be stored keeps its id. */
    public static String packJar(String id, String path, boolean keep, DoorsSheet sheet) {
        try {
            return saveFile(id, path, keep, sheet);
        } catch (IOException e) {
            return id;
        }
    }

    /** A segment source is copied into the store; the stored file's path is returned. */
    public static String extractToPath(String id, String source) {
        if (!isSegment(source)) {
            return source;
        }
        id = resolveIdPath(id, source);
        if (isStored(id) || store(id, source)) {
            return stored(id).getPath();
        }
        return source;
    }

    public static void restoreJar(String id, String path) {
        if (id != null && !isStored(id) && path != null) {
            store(id, path);
        }
    }

    public static boolean jarExists(String id, String path) {
        return isFile(path);
    }

    /** path is the stored copy of id. */
    public static boolean isPathMatched(String id, String path) {
        File f = stored(id);
        return f != null && path != null && f.getAbsoluteFile().equals(new File(path).getAbsoluteFile());
    }

    /** path names id (its last name part is id). */
    public static boolean isIdMatched(String id, String path) {
        return id != null && path != null && new File(path).getName().equals(id);
    }

    /** The id of a stored file's path, else id. */
    public static String updateId(String id, String path) {
        if (path != null && path.startsWith(getTempDir()) && new File(path).isFile()) {
            return new File(path).getName();
        }
        return id;
    }

    /** The file name joined to its folder. */
    public static String buildPath(String fileName, String folder) {
        if (fileName == null) {
            return folder;
        }
        if (folder == null || folder.isEmpty() || new File(fileName).isAbsolute()) {
            return fileName;
        }
        return new File(folder, fileName).getPath();
    }

    public static boolean isAbsolutePath(String base, String path) {
        return path != null && new File(path).isAbsolute();
    }

    /** path taken relative to the folder of base. */
    public static String resolvePath(String base, String path) {
        if (path == null || base == null) {
            return path;
        }
        File b = new File(base);
        File folder = b.isDirectory() ? b : b.getParentFile();
        return folder == null ? path : new File(folder, path).getPath();
    }

    // ---------------------------------------------------------------- reading and saving

    public static synchronized void setReading(boolean value) {
        reading = value;
    }

    public static void beginRead() {
        setReading(true);
    }

    /** Whether a document file is being read (setReading / beginRead). */
    public static synchronized boolean isReading() {
        return reading;
    }

    public static synchronized void beginSave() {
        saving = true;
    }

    public static synchronized void endSave() {
        saving = false;
    }

    public static synchronized void setBusy(boolean value) {
        busy = value;
    }

    /** Whether a file operation has marked itself busy (setBusy) and not finished yet. */
    public static synchronized boolean isBusy() {
        return busy;
    }

    /** Forgets the read and save state (a read or save starts or ends). */
    public static synchronized void reset() {
        reading = false;
        saving = false;
        busy = false;
    }

    /** Drops the stored files no open book uses any more. */
    public static synchronized void refresh() {
        List<String> unused = new ArrayList<>();
        for (Map.Entry<String, Set<DoorsWorkbook>> e : users.entrySet()) {
            if (e.getValue().isEmpty()) {
                unused.add(e.getKey());
            }
        }
        for (String id : unused) {
            users.remove(id);
            segments.remove(id);
            File f = stored(id);
            if (f != null) {
                f.delete();
            }
        }
    }

    /** The book is closed: it no longer uses any stored file. */
    public static synchronized void release(DoorsWorkbook book) {
        for (Set<DoorsWorkbook> s : users.values()) {
            s.remove(book);
        }
        refresh();
    }

    /** The paths of the files in the store. */
    public static String[] getTempParts() {
        File[] files = new File(getTempDir()).listFiles();
        if (files == null) {
            return new String[0];
        }
        String[] out = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            out[i] = files[i].getPath();
        }
        java.util.Arrays.sort(out);
        return out;
    }
}

package emo.fc.document;

import app.convert.RandomAccessStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One 128-byte entry of a compound file's directory: the entry's name, its kind (1 storage,
 * 2 stream, 5 root), the links of the directory's red-black tree (left and right sibling, first
 * child, as directory ids, -1 for none), the class id, and where the entry's data starts and how
 * long it is. The reader fills it from the file; the writer fills it by hand and hands it the
 * stream that holds the data to store.
 */
public class DirectoryEntry {

    /** Size of one directory entry in the file. */
    public static final int ENTRY_SIZE = 128;

    public String name = "";
    public int type;
    public int color = 1;
    public int leftId = -1;
    public int rightId = -1;
    public int childId = -1;
    public int flags;
    public int startSector = -2;
    public int size;
    /** Index of the entry in the written directory; -1 until the writer numbers it. */
    public int directoryId = -1;
    /** Order among the entries written: 0 keeps the order of the tree. */
    public int sequence;
    private byte[] classId = new byte[16];
    private RandomAccessStream stream;

    /**
     * Reads the entry that starts at offset in the compound file. The root entry (root true) is
     * read the same way; its start sector and size are those of the mini stream.
     */
    public void read(int offset, CompoundDocumentReader reader, boolean root) throws IOException {
        RandomAccessStream source = reader.source;
        byte[] entry = new byte[ENTRY_SIZE];
        source.seek(offset);
        int n = source.readBytes(entry, 0, ENTRY_SIZE);
        if (n < ENTRY_SIZE) {
            throw new IOException("short directory entry");
        }
        int nameLength = u16(entry, 64);
        if (nameLength > 64) {
            nameLength = 64;
        }
        // the length counts the bytes of the name with its ending zero
        name = nameLength >= 2 ? new String(entry, 0, nameLength - 2, StandardCharsets.UTF_16LE) : "";
        type = entry[66];
        color = entry[67];
        leftId = i32(entry, 68);
        rightId = i32(entry, 72);
        childId = i32(entry, 76);
        System.arraycopy(entry, 80, classId, 0, 16);
        flags = i32(entry, 96);
        startSector = i32(entry, 116);
        size = i32(entry, 120);
    }

    /** Writes the entry as its 128 bytes. */
    public byte[] toBytes() {
        byte[] entry = new byte[ENTRY_SIZE];
        String n = name == null ? "" : name;
        if (n.length() > 31) {
            n = n.substring(0, 31);
        }
        byte[] chars = n.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(chars, 0, entry, 0, chars.length);
        put16(entry, 64, type == 0 ? 0 : chars.length + 2);
        entry[66] = (byte) type;
        entry[67] = (byte) color;
        put32(entry, 68, leftId);
        put32(entry, 72, rightId);
        put32(entry, 76, childId);
        System.arraycopy(classId, 0, entry, 80, 16);
        put32(entry, 96, flags);
        put32(entry, 116, startSector);
        put32(entry, 120, size);
        return entry;
    }

    /** Drops the data stream and the name. */
    public void release() {
        if (stream != null) {
            stream.dispose();
            stream = null;
        }
        name = null;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public int getStartSector() {
        return startSector;
    }

    public void setStartSector(int startSector) {
        this.startSector = startSector;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setDirectoryId(int directoryId) {
        this.directoryId = directoryId;
    }

    public byte[] getClassId() {
        return classId;
    }

    public void setClassId(byte[] classId) {
        this.classId = new byte[16];
        if (classId != null) {
            System.arraycopy(classId, 0, this.classId, 0, Math.min(16, classId.length));
        }
    }

    public RandomAccessStream getStream() {
        return stream;
    }

    public void setStream(RandomAccessStream stream) {
        this.stream = stream;
    }

    static int u16(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    static int i32(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    static void put16(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    static void put32(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}

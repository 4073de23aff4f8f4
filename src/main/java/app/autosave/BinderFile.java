/*
 * Gives the autosave code one reader and writer of binder bytes, backed either by a
 * RandomAccessFile or by a growing byte array, chosen by the constructor. Every byte operation
 * checks whether file is null and, if so, uses buffer, count and pointer in its place. Numbers and
 * strings are built on the raw byte reads and writes, tagged values on those, and records on
 * values, so each write method must be matched field for field, in the same order, by the read
 * side. The document set through any of the four setters is used to resolve sheet ids for
 * self-writing values and to find the sheet that a merged area fills. Reads and writes move the
 * same position, so callers mixing them must seek in between.
 */
package app.autosave;

import emo.commonkit.CellFactory;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The binary store of a document (its binder): a file opened for random access, or a growing
 * buffer in memory (new BinderFile(), toByteArray()). Numbers are big-endian; a string is its
 * UTF-8 byte count (-1 for null) and the bytes. One position serves reading and writing.
 * <p>
 * Records: a type byte, then the record. Cell records (CellRecord; 1 a cell, 13 the same cell as
 * the one to its left, 14 the same as the one above, 125 with a sub type a merged area) and object
 * records (ObjectRecord; 3 a value of a doors sheet). Values are written with a tag of their kind;
 * objects that write themselves (writeContent/readContent) are written with their class name.
 */
public class BinderFile implements Closeable {

    /** Cell record types. */
    public static final byte CELL = 1;
    public static final byte CELL_LEFT = 13;
    public static final byte CELL_ABOVE = 14;
    /**
     * readByte sign-extends, so every record type must stay within 0..127 to compare equal after
     * reading; 125 does.
     */
    public static final byte AREA = 125;
    /** Object record type. */
    public static final byte OBJECT = 3;

    /**
     * writeValue puts one of these tags before each value and readValue switches on it, so
     * renumbering a tag makes binders written earlier unreadable.
     */
    private static final byte V_NULL = 0;
    private static final byte V_INT = 1;
    private static final byte V_LONG = 2;
    private static final byte V_DOUBLE = 3;
    private static final byte V_FLOAT = 4;
    private static final byte V_BOOLEAN = 5;
    private static final byte V_STRING = 6;
    private static final byte V_BYTES = 7;
    private static final byte V_INTS = 8;
    private static final byte V_LONGS = 9;
    private static final byte V_SHORT = 10;
    private static final byte V_SELF = 11;
    private static final byte V_SERIAL = 12;
    private static final byte V_STRINGS = 13;
    private static final byte V_OBJECTS = 14;

    /** Set when the records were moved since the header was written (read from its data offset). */
    public boolean relocated;

    /**
     * A null file means memory mode; count is then the logical size, and pointer is the shared
     * read and write position.
     */
    private RandomAccessFile file;
    private byte[] buffer;
    private int count;
    private long pointer;

    private DoorsWorkbook document;
    private long baseOffset;
    private long dataOffset;
    private long startOffset;
    private long dataLength;
    private int blockCount;

    /**
     * A binder in memory.
     */
    public BinderFile() {
        // ensure grows this array, at least doubling it, so it holds any size a write or setLength
        // asks for.
        buffer = new byte[8192];
    }

    /**
     * @param mode "r" or "rw", as RandomAccessFile takes it
     */
    public BinderFile(File file, String mode) throws IOException {
        // The mode goes to RandomAccessFile unchanged, which rejects modes other than its own and
        // fails in "r" mode when the file does not exist.
        this.file = new RandomAccessFile(file, mode);
    }

    public BinderFile(String path, String mode) throws IOException {
        this(new File(path), mode);
    }

    // ------------------------------------------------------------------ the document

    public void beginDocument(DoorsWorkbook doc) {
        // beginDocument, attach, setDocument and setWorkbook all set this one field, so the last
        // call wins.
        document = doc;
    }

    public void attach(DoorsWorkbook doc) {
        document = doc;
    }

    public void setDocument(DoorsWorkbook doc) {
        document = doc;
    }

    public void setWorkbook(DoorsWorkbook doc) {
        document = doc;
    }

    public DoorsWorkbook getDocument() {
        return document;
    }

    public void setBaseOffset(long offset) {
        baseOffset = offset;
    }

    /**
     * Where the document's data lie: the data start, the first record and the data length.
     */
    public void setBounds(long dataOffset, long startOffset, long dataLength) {
        this.dataOffset = dataOffset;
        this.startOffset = startOffset;
        this.dataLength = dataLength;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    // ------------------------------------------------------------------ position and size

    public long getFilePointer() throws IOException {
        // In memory the position may lie past count after a seek; reads there return -1 until a
        // write reaches it.
        return file != null ? file.getFilePointer() : pointer;
    }

    public void seek(long pos) throws IOException {
        // Negative positions are rejected in both modes, so a skip back past the start fails here
        // rather than in the buffer.
        if (pos < 0) {
            throw new IOException("negative position " + pos);
        }
        if (file != null) {
            file.seek(pos);
        } else {
            pointer = pos;
        }
    }

    public void seek(int pos) throws IOException {
        seek((long) pos);
    }

    public void skip(int n) throws IOException {
        // A negative n moves backwards; the target still goes through seek's check.
        seek(getFilePointer() + n);
    }

    public long length() throws IOException {
        // Memory mode reports the bytes written, not the buffer's capacity.
        return file != null ? file.length() : count;
    }

    public void setLength(long length) throws IOException {
        if (file != null) {
            file.setLength(length);
        } else {
            // Does nothing when shrinking; when growing, the bytes exposed past the old count are
            // zero (see below).
            ensure((int) length);
            if (length < count) {
                // Zeroing the cut tail keeps every byte at or beyond count at zero, so a later
                // growth or a write past a gap exposes zeros rather than old data.
                Arrays.fill(buffer, (int) length, count, (byte) 0);
            }
            count = (int) length;
            // Keeps the position inside the new length after a shrink.
            pointer = Math.min(pointer, count);
        }
    }

    public RandomAccessFile getRandomAccessFile() {
        return file;
    }

    public void flush() throws IOException {
        if (file != null) {
            // Passing false forces the file's content to the device without its metadata.
            file.getChannel().force(false);
        }
    }

    @Override
    public void close() throws IOException {
        // A memory binder has nothing to release, and its bytes stay readable through toByteArray
        // after close.
        if (file != null) {
            file.close();
        }
    }

    /**
     * @return the bytes written to a binder in memory (those of the file for a file binder)
     */
    public byte[] toByteArray() throws IOException {
        if (file == null) {
            // Returns a copy trimmed to count, so later writes do not change the returned array.
            return Arrays.copyOf(buffer, count);
        }
        // The file's whole content is read from offset 0, and the saved position is restored so
        // that this call does not disturb a read or write in progress.
        long keep = file.getFilePointer();
        byte[] bytes = new byte[(int) file.length()];
        file.seek(0);
        file.readFully(bytes);
        file.seek(keep);
        return bytes;
    }

    // ------------------------------------------------------------------ bytes

    private void ensure(int size) {
        if (size > buffer.length) {
            // For example, a write ending at 9000 in an 8192-byte buffer grows it to 16384; a
            // single write needing more than double takes exactly its size.
            buffer = Arrays.copyOf(buffer, Math.max(size, buffer.length * 2));
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        if (file != null) {
            file.write(b, off, len);
            return;
        }
        // The position is cast to int, so a memory binder is limited to the int range; a gap left
        // by a seek past count reads as zeros.
        int end = (int) pointer + len;
        ensure(end);
        System.arraycopy(b, off, buffer, (int) pointer, len);
        pointer = end;
        // Overwriting inside the data keeps count, and writing past it extends count.
        count = Math.max(count, end);
    }

    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * @return the number of bytes read, -1 at the end
     */
    public int read(byte[] b, int off, int len) throws IOException {
        if (file != null) {
            return file.read(b, off, len);
        }
        // Returns -1 at the end, like RandomAccessFile, so readFully can detect truncation.
        if (pointer >= count) {
            return -1;
        }
        // A read near the end is partial: with 3 bytes left and len 10, only 3 are copied and 3 is
        // returned.
        int n = (int) Math.min(len, count - pointer);
        System.arraycopy(buffer, (int) pointer, b, off, n);
        pointer += n;
        return n;
    }

    private void readFully(byte[] b) throws IOException {
        int done = 0;
        // Loops because read may return fewer bytes than asked; a -1 before the array is full
        // becomes an EOFException.
        while (done < b.length) {
            int n = read(b, done, b.length - done);
            if (n < 0) {
                throw new EOFException();
            }
            done += n;
        }
    }

    private void writeByte(int v) throws IOException {
        write(new byte[]{(byte) v}, 0, 1);
    }

    private int readByte() throws IOException {
        byte[] b = new byte[1];
        readFully(b);
        // The byte is returned sign-extended, so 0xFF comes back as -1.
        return b[0];
    }

    // ------------------------------------------------------------------ numbers and text

    public void writeBoolean(boolean v) throws IOException {
        writeByte(v ? 1 : 0);
    }

    public boolean readBoolean() throws IOException {
        return readByte() != 0;
    }

    public void writeShort(short v) throws IOException {
        // Big-endian: the high byte goes first; for example, -2 is written as FF FE.
        write(new byte[]{(byte) (v >> 8), (byte) v}, 0, 2);
    }

    public short readShort() throws IOException {
        byte[] b = new byte[2];
        readFully(b);
        // Masking each byte with 0xff before combining stops sign extension; FF FE rebuilds as
        // 0xFFFE and the short cast gives -2.
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }

    public void writeInt(int v) throws IOException {
        // For example, 0x01020304 is written as the bytes 01 02 03 04.
        write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v}, 0, 4);
    }

    public int readInt() throws IOException {
        byte[] b = new byte[4];
        readFully(b);
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public void writeLong(long v) throws IOException {
        writeInt((int) (v >>> 32));
        writeInt((int) v);
    }

    public long readLong() throws IOException {
        long high = readInt();
        // The high int keeps its sign and the low int is masked to 32 unsigned bits; -1L is
        // FFFFFFFF FFFFFFFF, which rebuilds as 0xFFFFFFFF00000000 | 0x00000000FFFFFFFF = -1.
        long low = readInt() & 0xffffffffL;
        return (high << 32) | low;
    }

    public void writeFloat(float v) throws IOException {
        // The raw bit pattern is stored, so NaN and -0.0 come back bit for bit.
        writeInt(Float.floatToIntBits(v));
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public void writeDouble(double v) throws IOException {
        writeLong(Double.doubleToLongBits(v));
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    public void writeString(String s) throws IOException {
        if (s == null) {
            // A length of -1 marks null, which readString turns back into null; an empty string is
            // written as length 0.
            writeInt(-1);
            return;
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not chars; "é" is written as 2 then two bytes.
        writeInt(bytes.length);
        write(bytes, 0, bytes.length);
    }

    public String readString() throws IOException {
        int len = readInt();
        if (len < 0) {
            return null;
        }
        // A length larger than the bytes remaining is rejected before any allocation, so a corrupt
        // length cannot force a huge array.
        if (len > length() - getFilePointer()) {
            throw new EOFException("string of " + len + " bytes past the end");
        }
        byte[] bytes = new byte[len];
        readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ values

    /**
     * Writes a value with a tag of its kind; objects with writeContent write themselves, other
     * serializable objects are serialized, anything else is written as null.
     */
    public void writeValue(Object value, int sheetId, int row, int col) throws IOException {
        if (value == null) {
            writeByte(V_NULL);
        } else if (value instanceof Integer) {
            writeByte(V_INT);
            writeInt((Integer) value);
        } else if (value instanceof Long) {
            writeByte(V_LONG);
            writeLong((Long) value);
        } else if (value instanceof Double) {
            writeByte(V_DOUBLE);
            writeDouble((Double) value);
        } else if (value instanceof Float) {
            writeByte(V_FLOAT);
            writeFloat((Float) value);
        } else if (value instanceof Boolean) {
            writeByte(V_BOOLEAN);
            writeBoolean((Boolean) value);
        } else if (value instanceof Short) {
            writeByte(V_SHORT);
            writeShort((Short) value);
        } else if (value instanceof String) {
            writeByte(V_STRING);
            writeString((String) value);
        } else if (value instanceof byte[]) {
            byte[] b = (byte[]) value;
            writeByte(V_BYTES);
            writeInt(b.length);
            write(b, 0, b.length);
        } else if (value instanceof int[]) {
            int[] a = (int[]) value;
            writeByte(V_INTS);
            writeInt(a.length);
            for (int v : a) {
                writeInt(v);
            }
        } else if (value instanceof long[]) {
            long[] a = (long[]) value;
            writeByte(V_LONGS);
            writeInt(a.length);
            for (long v : a) {
                writeLong(v);
            }
        } else if (value instanceof String[]) {
            String[] a = (String[]) value;
            writeByte(V_STRINGS);
            writeInt(a.length);
            for (String v : a) {
                writeString(v);
            }
        } else if (value instanceof Object[]) {
            Object[] a = (Object[]) value;
            writeByte(V_OBJECTS);
            writeInt(a.length);
            for (Object v : a) {
                // Elements are written recursively with the same tags, so nested arrays and
                // self-writing objects work inside an Object[].
                writeValue(v, sheetId, row, col);
            }
        } else if (findMethod(value.getClass(), "writeContent", BinderFile.class, DoorsSheet.class, int.class, int.class) != null
                && findMethod(value.getClass(), "readContent", BinderFile.class, long.class, DoorsSheet.class, int.class, int.class) != null) {
            writeByte(V_SELF);
            // The class name lets readValue create the object again; that class needs a
            // no-argument constructor the reader can call.
            writeString(value.getClass().getName());
            try {
                findMethod(value.getClass(), "writeContent", BinderFile.class, DoorsSheet.class, int.class, int.class)
                        .invoke(value, this, sheet(sheetId), row, col);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        } else if (value instanceof Serializable) {
            // The serialized form is length-prefixed, so the reader knows how many bytes belong to
            // the value before deserializing.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            byte[] b = bytes.toByteArray();
            writeByte(V_SERIAL);
            writeInt(b.length);
            write(b, 0, b.length);
        } else {
            // Values that match no kind are written as null and read back as null, so they are
            // lost without an error.
            writeByte(V_NULL);
        }
    }

    public Object readValue(int sheetId, int row, int col) throws IOException {
        int tag = readByte();
        switch (tag) {
            case V_NULL:
                return null;
            case V_INT:
                return readInt();
            case V_LONG:
                return readLong();
            case V_DOUBLE:
                return readDouble();
            case V_FLOAT:
                return readFloat();
            case V_BOOLEAN:
                return readBoolean();
            case V_SHORT:
                return readShort();
            case V_STRING:
                return readString();
            case V_BYTES: {
                // Each count is checked against the bytes remaining, using the smallest encoded
                // size of one item.
                byte[] b = new byte[checkedCount(1)];
                readFully(b);
                return b;
            }
            case V_INTS: {
                int[] a = new int[checkedCount(4)];
                for (int i = 0; i < a.length; i++) {
                    a[i] = readInt();
                }
                return a;
            }
            case V_LONGS: {
                long[] a = new long[checkedCount(8)];
                for (int i = 0; i < a.length; i++) {
                    a[i] = readLong();
                }
                return a;
            }
            case V_STRINGS: {
                // A string takes at least its 4-byte length, so 4 is the minimum size per element.
                String[] a = new String[checkedCount(4)];
                for (int i = 0; i < a.length; i++) {
                    a[i] = readString();
                }
                return a;
            }
            case V_OBJECTS: {
                // Each element takes at least its tag byte, so 1 is the minimum size.
                Object[] a = new Object[checkedCount(1)];
                for (int i = 0; i < a.length; i++) {
                    a[i] = readValue(sheetId, row, col);
                }
                return a;
            }
            case V_SELF: {
                String className = readString();
                try {
                    Class<?> cls = Class.forName(className);
                    Object obj = cls.getDeclaredConstructor().newInstance();
                    // The position passed is the one just after the class name, where
                    // writeContent's bytes begin; readContent reads from the shared position.
                    findMethod(cls, "readContent", BinderFile.class, long.class, DoorsSheet.class, int.class, int.class)
                            .invoke(obj, this, getFilePointer(), sheet(sheetId), row, col);
                    return obj;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // Failures to find, construct or read the class are turned into IOException
                    // naming the class, so callers handle a single exception type.
                    throw new IOException("cannot read a " + className, e);
                }
            }
            case V_SERIAL: {
                byte[] b = new byte[checkedCount(1)];
                readFully(b);
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Each class named in the stream is checked before it is loaded, including
                        // element classes of arrays and classes of nested fields.
                        if (!allowedClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "class not allowed in a binder");
                        }
                        return super.resolveClass(desc);
                    }
                }) {
                    return in.readObject();
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
            }
            default:
                throw new IOException("unknown value tag " + tag);
        }
    }

    private int checkedCount(int itemSize) throws IOException {
        int n = readInt();
        // For example, a count of 3 with itemSize 8 needs 24 bytes left; a negative count, or a
        // count larger than the remaining bytes allow, fails before any allocation.
        if (n < 0 || (long) n * itemSize > length() - getFilePointer()) {
            throw new IOException("bad count " + n);
        }
        return n;
    }

    private DoorsSheet sheet(int sheetId) {
        // With no document set, every sheet id resolves to null.
        return document != null ? document.getSheetByID(sheetId) : null;
    }

    private static boolean allowedClass(String name) {
        String n = name;
        // Array names such as "[[I" lose their brackets first; a single letter left over is a
        // primitive element type and is allowed.
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        if (n.length() == 1) {
            return true;
        }
        // Object array elements appear as "Lname;" and are unwrapped, so "[Ljava.lang.String;" is
        // checked as java.lang.String.
        if (n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        }
        return n.startsWith("java.lang.") || n.startsWith("java.util.") || n.startsWith("java.math.")
                || n.startsWith("emo.") || n.startsWith("app.");
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>... params) {
        try {
            // A missing method gives null instead of an exception, so callers can test for it with
            // a null check.
            return cls.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ records

    /**
     * A cell record: type 1 holds the cell (attribute index and value); 13 and 14 only point at
     * the cell to the left (endColumn) or above (recordType) that the cell repeats.
     */
    public void writeRecord(CellRecord record, byte type) throws IOException {
        // Each field is written in the order readRecord reads it: the type, then sheet, row and
        // start column, then one type-dependent part.
        writeByte(type);
        writeInt(record.sheetIndex);
        writeInt(record.rowIndex);
        writeInt(record.startColumn);
        if (type == CELL_LEFT) {
            // A left-repeat record stores only the column of the cell it copies; readRecord takes
            // that cell from the sheet.
            writeInt(record.endColumn);
        } else if (type == CELL_ABOVE) {
            writeInt(record.recordType);
        } else {
            writeCell(record.cell);
        }
    }

    /**
     * A merged area: one cell over rows rowIndex..recordType and columns startColumn..endColumn.
     */
    public void writeAreaRecord(CellRecord record, byte type, byte subType) throws IOException {
        writeByte(type);
        // The sub type is written, but readRecord reads it only to skip it.
        writeByte(subType);
        writeInt(record.sheetIndex);
        writeInt(record.rowIndex);
        writeInt(record.startColumn);
        writeInt(record.recordType);
        writeInt(record.endColumn);
        writeCell(record.cell);
    }

    public void writeRecord(ObjectRecord record, byte type) throws IOException {
        writeByte(type);
        writeInt(record.sheetId);
        writeInt(record.row);
        writeInt(record.column);
        // The record's sheet id, row and column go to writeValue, which passes them to
        // writeContent of a self-writing value.
        writeValue(record.value, record.sheetId, record.row, record.column);
    }

    private void writeCell(CellModel cell) throws IOException {
        if (cell == null) {
            // A presence flag comes first so that an empty cell costs one byte and reads back as
            // null.
            writeBoolean(false);
            return;
        }
        writeBoolean(true);
        writeInt(cell.getAttrIndex());
        // Cell values are written with sheet id -1 and row and column -1, not with the cell's own
        // position.
        writeValue(cell.getCellValue(), -1, -1, -1);
    }

    private CellModel readCell() throws IOException {
        if (!readBoolean()) {
            return null;
        }
        int attr = readInt();
        Object value = readValue(-1, -1, -1);
        // The cell is rebuilt from its value and attribute index by CellFactory.
        return CellFactory.createCell(value, attr);
    }

    /**
     * Reads the next record. A repeating cell record takes its cell from sheet (the sheet of the
     * records before it); a merged area is also written into its sheet of the document.
     *
     * @return a CellRecord or an ObjectRecord
     */
    public Object readRecord(DoorsWorkbook doc, Worksheet sheet, int row, int col, int sheetIndex) throws IOException {
        int type = readByte();
        if (type == OBJECT) {
            ObjectRecord record = new ObjectRecord();
            int id = readInt();
            int r = readInt();
            int c = readInt();
            // The value is read with the record's own sheet id, row and column, the same ones
            // writeRecord used.
            record.set(id, r, c, readValue(id, r, c));
            return record;
        }
        CellRecord record = new CellRecord();
        if (type == AREA) {
            // The sub type byte is read only to move past it.
            readByte();
            record.sheetIndex = readInt();
            record.rowIndex = readInt();
            record.startColumn = readInt();
            record.recordType = readInt();
            record.endColumn = readInt();
            record.cell = readCell();
            // With a document, the area goes into the document's sheet at record.sheetIndex;
            // otherwise into the sheet that was passed; with neither, it is only returned.
            Worksheet target = doc != null ? doc.getSheet(record.sheetIndex) : sheet;
            if (target != null) {
                for (int r = record.rowIndex; r <= record.recordType; r++) {
                    for (int c = record.startColumn; c <= record.endColumn; c++) {
                        // Bounds are 1-based and inclusive, while setCell takes 0-based indexes;
                        // rows 2..3 and columns 1..2 fill (1,0), (1,1), (2,0) and (2,1), all with
                        // the same CellModel object.
                        target.setCell(r - 1, c - 1, record.cell);
                    }
                }
            }
            return record;
        }
        record.sheetIndex = readInt();
        record.rowIndex = readInt();
        record.startColumn = readInt();
        if (type == CELL_LEFT) {
            record.endColumn = readInt();
            // The copied cell must already be in sheet, so records must be read in the order they
            // were written; without a sheet the cell comes back null.
            record.cell = sheet != null ? sheet.getCell(record.rowIndex - 1, record.endColumn - 1) : null;
        } else if (type == CELL_ABOVE) {
            record.recordType = readInt();
            record.cell = sheet != null ? sheet.getCell(record.recordType - 1, record.startColumn - 1) : null;
        } else if (type == CELL) {
            record.cell = readCell();
        } else {
            // The type is checked only after sheet, row and column are read, so this error leaves
            // the position twelve bytes past the type byte.
            throw new IOException("unknown record type " + type);
        }
        return record;
    }

    public Object readRecord() throws IOException {
        // Passes no sheet, so repeat records read this way carry a null cell.
        return readRecord(document, null, 0, 0, 0);
    }

    public Object readWorkbookRecord(DoorsWorkbook workbook, int mode) throws IOException {
        // Uses the given workbook instead of the stored document, and no sheet.
        return readRecord(workbook, null, 0, 0, 0);
    }

    public Object readSheetRecord(Worksheet sheet, int sheetIndex, int row, int col) throws IOException {
        // Uses the stored document and the given sheet, so left and above repeats resolve against
        // that sheet.
        return readRecord(document, sheet, row, col, sheetIndex);
    }
}

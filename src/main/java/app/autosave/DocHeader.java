package app.autosave;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The header at the start of a binder file (read by RealTimeSaver.readHeader, written before the
 * records by the save).
 * <p>
 * Fixed part: the version string in 30 bytes (zero padded), the header pointer and the distance
 * after it (two ints, filled in by writeFileHeader), the completion flag (an int, 1 once the save
 * finished) and the offset of the body (a long). Body: the scalar fields at fixed places (the
 * document's identity, timestamp, at 109, which a file copy renews), then the tables. A header
 * of the current version ("1.2-0000-100") is read whole; an older one only up to its scalars.
 */
public class DocHeader {

    /** The version string of the current header layout. */
    public static final String VERSION = "1.2-0000-100";

    private static final int VERSION_WIDTH = 30;
    private static final long HEADER_POINTER = VERSION_WIDTH;
    private static final long COMPLETE_FLAG = HEADER_POINTER + 8;
    private static final long BODY_POINTER = COMPLETE_FLAG + 4;
    private static final long FIXED_SIZE = BODY_POINTER + 8;

    /** True when the header was read in the current layout. */
    public boolean current;
    /** True when the header's values are not to be applied to the document. */
    public boolean ignored;
    /** True when the format of the file is one this saver can read. */
    public boolean supported = true;
    /** True when the file keeps its own format on save. */
    public boolean keepFormat;
    /** Bit 1: the file is locked by another save; bit 2: the document is protected. */
    public int flags;
    public long lastChecked;
    public long timestamp;

    private int version;
    private boolean changed;
    private boolean checkedOnce;
    private boolean compactMode;
    private long headerSize = 8201L;
    private long startOffset;
    private long dataOffset = -1;
    private long dataLength = -1;
    private long lastPos;
    private long cursorPos;
    private long checkpoint;
    private long created;
    private long maxOffset;
    private long bodyOffset = 10248L;
    private int lastError;
    private int cols;
    private int formatId;

    private String formatName = "eio";
    private String rootPath;
    private String baseName;
    private String autoMode = "0";
    private String password;
    private byte[] encryptedKey;
    private byte[] data;
    private byte[] checksum;
    private byte[] header;
    private byte[] attachment;
    private int[] columnIds;
    private int[] lockedRows;
    private int[] colIndexes;
    private int[] blockSizes;
    private int[] hiddenRows;
    private long[] lengths;
    private long[] chunkSizes;
    private String[] sheetNames;
    private Object[] values;

    public static long versionOffset() {
        return 0L;
    }

    public static long headerPointerOffset() {
        return HEADER_POINTER;
    }

    public static long completeFlagOffset() {
        return COMPLETE_FLAG;
    }

    /** Where the offset of the body is stored. */
    public static long getHeaderOffset() {
        return BODY_POINTER;
    }

    /**
     * Reads a string of width bytes; the string ends at the first zero byte.
     */
    public static String readString(int width, BinderFile file) throws IOException {
        byte[] bytes = new byte[width];
        int n = 0;
        while (n < width) {
            int r = file.read(bytes, n, width - n);
            if (r < 0) {
                throw new EOFException();
            }
            n += r;
        }
        int len = 0;
        while (len < width && bytes[len] != 0) {
            len++;
        }
        return new String(bytes, 0, len, StandardCharsets.UTF_8);
    }

    private static void writeString(String s, int width, BinderFile file) throws IOException {
        byte[] bytes = new byte[width];
        byte[] text = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, bytes, 0, Math.min(width, text.length));
        file.write(bytes);
    }

    /**
     * Writes the header at the stream's position: the fixed part (pointer and completion flag
     * zero until writeFileHeader fills them in), the body and its tables.
     */
    public void write(BinderFile file) throws IOException {
        long start = file.getFilePointer();
        writeString(VERSION, VERSION_WIDTH, file);
        file.writeInt(0);
        file.writeInt(0);
        file.writeInt(0);
        file.writeLong(start + FIXED_SIZE);
        file.writeInt(version);
        file.writeInt(flags);
        file.writeBoolean(supported);
        file.writeBoolean(keepFormat);
        file.writeBoolean(changed);
        file.writeBoolean(checkedOnce);
        file.writeBoolean(compactMode);
        file.writeLong(headerSize);
        file.writeLong(startOffset);
        file.writeLong(dataOffset);
        file.writeLong(dataLength);
        file.writeLong(lastPos);
        file.writeLong(cursorPos);
        file.writeLong(checkpoint);
        file.writeLong(created);
        file.writeLong(maxOffset);
        file.writeLong(lastChecked);
        file.writeLong(bodyOffset);
        file.writeInt(lastError);
        file.writeInt(cols);
        file.writeLong(timestamp);
        file.writeInt(formatId);
        file.writeBoolean(ignored);
        file.writeString(formatName);
        file.writeString(rootPath);
        file.writeString(baseName);
        file.writeString(autoMode);
        file.writeString(password);
        Object[] tables = {encryptedKey, data, checksum, header, attachment, columnIds, lockedRows, colIndexes,
            blockSizes, hiddenRows, lengths, chunkSizes, sheetNames, values};
        for (Object table : tables) {
            file.writeValue(table, 0, 0, 0);
        }
    }

    /**
     * Reads a header of an older version: the fixed part and the scalars of the body.
     */
    public void readBasic(BinderFile file) throws IOException {
        current = false;
        readScalars(file);
    }

    /**
     * Reads a header of the current version whole.
     */
    public void readExtended(BinderFile file) throws IOException {
        current = true;
        readScalars(file);
        ignored = file.readBoolean();
        formatName = file.readString();
        rootPath = file.readString();
        baseName = file.readString();
        autoMode = file.readString();
        password = file.readString();
        encryptedKey = (byte[]) file.readValue(0, 0, 0);
        data = (byte[]) file.readValue(0, 0, 0);
        checksum = (byte[]) file.readValue(0, 0, 0);
        header = (byte[]) file.readValue(0, 0, 0);
        attachment = (byte[]) file.readValue(0, 0, 0);
        columnIds = (int[]) file.readValue(0, 0, 0);
        lockedRows = (int[]) file.readValue(0, 0, 0);
        colIndexes = (int[]) file.readValue(0, 0, 0);
        blockSizes = (int[]) file.readValue(0, 0, 0);
        hiddenRows = (int[]) file.readValue(0, 0, 0);
        lengths = (long[]) file.readValue(0, 0, 0);
        chunkSizes = (long[]) file.readValue(0, 0, 0);
        sheetNames = (String[]) file.readValue(0, 0, 0);
        values = (Object[]) file.readValue(0, 0, 0);
    }

    private void readScalars(BinderFile file) throws IOException {
        long start = file.getFilePointer();
        file.seek(start + BODY_POINTER);
        file.seek(file.readLong());
        version = file.readInt();
        flags = file.readInt();
        supported = file.readBoolean();
        keepFormat = file.readBoolean();
        changed = file.readBoolean();
        checkedOnce = file.readBoolean();
        compactMode = file.readBoolean();
        headerSize = file.readLong();
        startOffset = file.readLong();
        dataOffset = file.readLong();
        dataLength = file.readLong();
        lastPos = file.readLong();
        cursorPos = file.readLong();
        checkpoint = file.readLong();
        created = file.readLong();
        maxOffset = file.readLong();
        lastChecked = file.readLong();
        bodyOffset = file.readLong();
        lastError = file.readInt();
        cols = file.readInt();
        timestamp = file.readLong();
        formatId = file.readInt();
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getFormatName() {
        return formatName;
    }

    public long getBodyOffset() {
        return bodyOffset;
    }

    /**
     * The header's values, or defaults when it holds none.
     */
    public Object[] getValues(Object[] defaults) {
        return values != null ? values : defaults;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getAutoMode() {
        return autoMode;
    }

    public int[] getColumnIds() {
        return columnIds;
    }

    public int[] getLockedRows() {
        return lockedRows;
    }

    public boolean isChanged() {
        return changed;
    }

    public int[] getColIndexes() {
        return colIndexes;
    }

    public long getHeaderSize() {
        return headerSize;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getDataOffset() {
        return dataOffset;
    }

    public long getDataLength() {
        return dataLength;
    }

    public boolean isCheckedOnce() {
        return checkedOnce;
    }

    public long getLastPos() {
        return lastPos;
    }

    public long[] getLengths() {
        return lengths;
    }

    public long getCursorPos() {
        return cursorPos;
    }

    public long getCheckpoint() {
        return checkpoint;
    }

    public long getCreated() {
        return created;
    }

    public long getMaxOffset() {
        return maxOffset;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getChecksum() {
        return checksum;
    }

    public int getLastError() {
        return lastError;
    }

    public int getCols() {
        return cols;
    }

    public long[] getChunkSizes() {
        return chunkSizes;
    }

    public byte[] getHeader() {
        return header;
    }

    public int getFlags() {
        return flags;
    }

    public int[] getBlockSizes() {
        return blockSizes;
    }

    public String getPassword() {
        return password;
    }

    public int getFormatId() {
        return formatId;
    }

    public int[] getHiddenRows() {
        return hiddenRows;
    }

    public String[] getSheetNames() {
        return sheetNames;
    }

    public byte[] getAttachment() {
        return attachment;
    }

    public boolean isCompactMode() {
        return compactMode;
    }
}

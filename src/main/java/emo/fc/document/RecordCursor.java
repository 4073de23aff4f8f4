package emo.fc.document;

import app.convert.RandomAccessStream;

import java.io.IOException;

/**
 * Walks the records of a binary workbook stream: nextRecord skips what is left of the current
 * record and reads the next record's type and length.
 */
public class RecordCursor {

    private final RandomAccessStream stream;
    private StreamDecryptor decryptor;
    private int recordType;
    private int recordLength;
    /** Bytes of the current record not yet read. */
    public int remaining;

    public RecordCursor(RandomAccessStream stream) {
        this.stream = stream;
    }

    public void setDecryptor(StreamDecryptor decryptor) {
        this.decryptor = decryptor;
    }

    public void nextRecord() throws IOException {
        if (remaining > 0) {
            stream.seekRelative(remaining);
        }
        recordType = stream.readUnsignedShort() & 0xFFFF;
        recordLength = stream.readUnsignedShort() & 0xFFFF;
        remaining = recordLength;
    }

    public int getRecordType() {
        return recordType;
    }

    public int getRecordLength() {
        return recordLength;
    }
}

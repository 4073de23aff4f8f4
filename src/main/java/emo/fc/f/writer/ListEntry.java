package emo.fc.f.writer;

/**
 * One piece of a .doc piece table: a stretch of the text stream, where its bytes start and end
 * in the WordDocument stream, whether it holds 8-bit or UTF-16 characters, and the property
 * modifier that applies to all of its text (a single sprm in data, or, when shared, the index of
 * a property list in the table stream's list of property lists).
 */
public class ListEntry {

    /** Stream offsets of the piece's first byte and of the byte after its last one. */
    public int start;

    public int end;

    /** 8-bit characters (one byte each); else UTF-16, two bytes each. */
    public boolean simple;

    /** The piece holds no paragraph end of its own: only its runs are read. */
    public boolean runsOnly;

    /** The modifier is a shared property list (index); else the sprm bytes in data. */
    public boolean shared;

    public int index;

    public byte[] data;
}

package emo.fc.f.writer;

import java.util.Vector;

/**
 * One open field of a .doc text stream while FieldParser reads it: where its begin (19),
 * separator (20) and end (21) marks stand, which field it is, and the runs of its instruction
 * and result. BookmarkSync keeps the open records on a stack (fieldItems, fieldDepth) and maps
 * each finished Field to its record (fieldMap).
 */
public class FieldRecord {

    /** The field type byte of the begin mark as the file stores it. */
    public int rawCode;

    /** The last mark read for this field: 19 begin, 20 separator, 21 end. */
    public int partKind;

    /** The text engine's field id (BookmarkSupport.toFieldId), valid when typed. */
    public int fieldId;

    /** True when rawCode maps to a field id the text engine knows. */
    public boolean typed;

    /** The field's result is locked (bit 4 of the end mark's flags). */
    public boolean locked;

    /** True for a field read inside another one's result. */
    public boolean nested;

    /** Stream positions of the begin, separator and end marks; -1 until read. */
    public long startPos = -1;

    public long separatorPos = -1;

    public long endPos = -1;

    /** Offset of the field's data (form field data) in the data stream; -1 when it has none. */
    public int dataPos = -1;

    /** Index of the object (picture, shape) the field's result run refers to. */
    public int shapeIndex = -1;

    /** The instruction text read so far. */
    public String instruction = "";

    /** DocWriter: the element the field's text was last taken from (a form field's result is written with it). */
    public doc.model.api.Element2 element;

    /** DocWriter: the field begins at a flagged position (a locked field). */
    public boolean flagged;

    /** DocWriter: the field's result was changed; its end mark says so. */
    public boolean dirty;

    /** The runs of the instruction part. */
    public Vector<RunReader> fieldRuns = new Vector<RunReader>();

    /** The runs of the result part. */
    public Vector<RunReader> resultRuns = new Vector<RunReader>();
}

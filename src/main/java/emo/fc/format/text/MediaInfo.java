package emo.fc.format.text;

import emo.doors.IntObjectMap;

/**
 * The embedded media and OLE objects of a .ppt presentation as the text record reader collects
 * them from the document's object list, for the shape reader (ShapeRecordReader) to attach to
 * the shapes that show them: the media index (the embedded file to extract) by object id, and
 * each OLE shape's {type, object id, display type} by its OLE key. current is the media entry
 * being attached.
 */
public class MediaInfo {
    /** Media index (Integer) by object id; entries in reading order. */
    public IntObjectMap mediaMap = new IntObjectMap();
    /** {type, object id, display type} (int[]) by OLE key; null while the document has none. */
    public IntObjectMap oleMap;
    private int current = -1;

    /** Makes the media entry at index the one being attached. */
    public void setCurrent(int index) {
        this.current = index;
    }
}

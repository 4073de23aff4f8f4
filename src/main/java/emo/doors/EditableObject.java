package emo.doors;

import emo.doors.file.PositionedText;

/**
 * An embedded object (OLE object, text object) whose stored bytes and text box travel through a
 * PositionedText: getData gives the object's raw data, unwrap writes its text and bounds into the
 * positioned text.
 */
public interface EditableObject {

    byte[] getData();

    void unwrap(PositionedText positionedObject);
}

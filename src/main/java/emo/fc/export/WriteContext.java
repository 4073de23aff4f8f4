package emo.fc.export;

import app.editor.ShapeObject;
import java.util.ArrayList;

/**
 * The reader context of a UOF 1 text document (the FieldProcessor of a word-processing import,
 * ShapeXmlLoader's MODE_WORDPROCESS): the text document reader itself is not in the tree; this
 * declares its type with the one member ShapeXmlLoader uses, the text box shapes it loads.
 */
public class WriteContext extends FieldProcessor {

    /** The shapes with text boxes loaded so far, in load order. */
    public ArrayList<ShapeObject> textShapes;

    protected WriteContext(int mode) {
        super(mode);
    }
}

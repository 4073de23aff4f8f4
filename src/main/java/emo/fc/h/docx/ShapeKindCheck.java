package emo.fc.h.docx;

import java.util.ArrayList;
import java.util.List;

/**
 * One HTML division of a .docx (w:div of the web settings part), as FieldImporter reads it: the
 * line style of each of its four borders (w:divBdr, built by PropertyParser.readBorder), the
 * border setting that combines them, and its nested divisions (w:divsChild). The divisions are
 * kept by id in PropertyParser.divisions.
 */
public class ShapeKindCheck {

    public short[] top;
    public short[] left;
    public short[] bottom;
    public short[] right;
    /** The combined border setting of the four sides (spacing and shadow). */
    public short[] borderKey;

    private List<ShapeKindCheck> children;

    public void addChild(ShapeKindCheck child) {
        if (children == null) {
            children = new ArrayList<ShapeKindCheck>();
        }
        children.add(child);
    }
}

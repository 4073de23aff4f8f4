package emo.commonobj.style;

import app.commonobj.style.ArrowStyle;
import app.commonobj.style.BorderModel;
import app.commonobj.style.TextAttribute2;

/**
 * One text style as the style dialog shows it: its name and index in the document's style
 * list, its level (0 character style, 1 paragraph style, -1 other), the names of the style it
 * is based on and of the style that follows it, its kind (0 for types 0/1, 2 for types 2/3,
 * -1 other), its character and paragraph formats, tab stops (kept and deleted), the character
 * border and the paragraph border (each as the border record and its model), and the style's
 * flags.
 */
public class StyleInfo {

    private String name;
    private int index = -1;
    private int level = -1;
    private String basedName;
    private String followName;
    private byte kind = -1;
    private TextAttribute2 charAttrs;
    private ParagraphAttribute paragraphAttributes;
    private short[] tabset;
    private float[] deletedTabset;
    private ArrowStyle borderAttr;
    private BorderModel borderModel;
    private ArrowStyle arrowAttr;
    private BorderModel arrowModel;
    private String styleFlags;

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBasedName(String basedName) {
        this.basedName = basedName;
    }

    public void setFollowName(String followName) {
        this.followName = followName;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public TextAttribute2 getCharAttrs() {
        return charAttrs;
    }

    public void setCharAttrs(TextAttribute2 charAttrs) {
        this.charAttrs = charAttrs;
    }

    public void setParagraphAttributes(ParagraphAttribute paragraphAttributes) {
        this.paragraphAttributes = paragraphAttributes;
    }

    public void setTabset(short[] tabset) {
        this.tabset = tabset;
    }

    public void setDeletedTabset(float[] deletedTabset) {
        this.deletedTabset = deletedTabset;
    }

    public void setBorderAttr(ArrowStyle borderAttr) {
        this.borderAttr = borderAttr;
    }

    public void setBorderModel(BorderModel borderModel) {
        this.borderModel = borderModel;
    }

    public void setArrowAttr(ArrowStyle arrowAttr) {
        this.arrowAttr = arrowAttr;
    }

    public void setArrowModel(BorderModel arrowModel) {
        this.arrowModel = arrowModel;
    }

    public void setStyleFlags(String styleFlags) {
        this.styleFlags = styleFlags;
    }
}

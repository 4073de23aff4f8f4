package emo.fc;

import com.android.java.awt.Color;

import doc.model.api.Document2;
import emo.doors.SharedAttrLib;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;

/**
 * The character attributes of one rich-text run while a reader reads a font record (a cell's
 * rich text of xlsx/xls, a chart label, a shape's text): the reader binds it to the text document
 * the runs go into, resets it for each run, sets what the font record says, and takes the
 * attributes as a set (for a leaf) or as the attribute array (for the shared library).
 */
public class LayoutEngine {

    private ESimpleAttributeSet attrs = new ESimpleAttributeSet();

    private Document2 document;

    private STAttrStyleManager styleManager;

    public LayoutEngine() {
    }

    /** capacity: how many attributes a run usually carries (a hint; the set grows as needed). */
    public LayoutEngine(int capacity) {
        this();
    }

    /**
     * Binds the builder to the document whose style manager makes the attribute values (the
     * manager already works on the document's shared library and sheet); clears it.
     */
    public void bindDocument(Document2 doc, SharedAttrLib lib, int sheetId, int mode) {
        this.document = doc;
        this.styleManager = doc.getAttributeStyleManager();
        reset();
    }

    /** Starts a new run: no attribute set. */
    public void reset() {
        attrs = new ESimpleAttributeSet();
    }

    public void setFontSize(float size) {
        styleManager.setFontSize(attrs, size);
    }

    public void setFontName(String name) {
        styleManager.setLatinName(attrs, name);
    }

    /** The East Asian font of the run. */
    public void setAlternateFontName(String name) {
        styleManager.setAsiaName(attrs, name);
    }

    /** The symbol font (Symbol, Wingdings ...) the run's characters are drawn with. */
    public void setSymbolFontName(String name) {
        styleManager.setReplaceFontName(attrs, name);
    }

    public void setBold(boolean bold) {
        styleManager.setBold(attrs, bold);
    }

    public void setItalic(boolean italic) {
        styleManager.setItalic(attrs, italic);
    }

    public void setStrikeType(int type) {
        styleManager.setStrikeType(attrs, type);
    }

    public void setUnderlineType(int type) {
        styleManager.setUnderlineType(attrs, type);
    }

    public void setUnderlineColor(Color color) {
        styleManager.setUnderlineColor(attrs, color);
    }

    /** 1 superscript, 2 subscript. */
    public void setScriptType(int type) {
        styleManager.setScriptType(attrs, type);
    }

    public void setFontColor(Color color) {
        styleManager.setFontColor(attrs, color);
    }

    // A border line, a shading or a border setting, as the UOF readers build one at a time (the
    // builder then needs no document): the keys are the text engine's border and shading keys.

    /** A border line's type. */
    public void setLineType(int type) {
        AttributeUtil.setAttr(attrs, -205, type);
    }

    /** A border line's width in points (kept in hundredths). */
    public void setLineWidth(float width) {
        AttributeUtil.setAttr(attrs, -203, (int) (width * 100));
    }

    /** A border line's colour; null for none. */
    public void setColor(Color color) {
        AttributeUtil.setAttr(attrs, -204, color == null ? -Integer.MAX_VALUE : color.getRGB());
    }

    /** A shading's pattern colour; null for none. */
    public void setForeColor(Color color) {
        AttributeUtil.setAttr(attrs, -229, color == null ? -Integer.MAX_VALUE : color.getRGB());
    }

    /** A shading's background colour; null for none. */
    public void setBackColor(Color color) {
        AttributeUtil.setAttr(attrs, -212, color == null ? -Integer.MAX_VALUE : color.getRGB());
    }

    /** A shading's pattern (0 solid background). */
    public void setPattern(int pattern) {
        AttributeUtil.setAttr(attrs, -230, pattern);
    }

    /** A border setting's distances of the text from each side, in points (kept in hundredths). */
    public void setLeftSpacing(float distance) {
        AttributeUtil.setAttr(attrs, -26, (int) (distance * 100));
    }

    public void setTopSpacing(float distance) {
        AttributeUtil.setAttr(attrs, -24, (int) (distance * 100));
    }

    public void setRightSpacing(float distance) {
        AttributeUtil.setAttr(attrs, -25, (int) (distance * 100));
    }

    public void setBottomSpacing(float distance) {
        AttributeUtil.setAttr(attrs, -23, (int) (distance * 100));
    }

    /** A border setting's shadow. */
    public void setShadow(boolean shadow) {
        AttributeUtil.setAttr(attrs, -15, shadow ? 1 : 0);
    }

    /** The run's attributes as a set, for a leaf of the bound document. */
    public ESimpleAttributeSet getAttributeSet() {
        return attrs;
    }

    /** The run's attribute array, as the shared library adds it. */
    public short[] getAttrs() {
        return attrs.getAttributes(document);
    }

    /** The position of attribute key among the attributes of set, or -1 when it has none. */
    public int find(LayoutEngine set, int key) {
        short[] values = set.getAttrs();
        if (values != null) {
            for (int i = 0; i + 2 < values.length; i += 3) {
                if (values[i] == key) {
                    return i / 3;
                }
            }
        }
        return -1;
    }

    public void dispose() {
        attrs = null;
        document = null;
        styleManager = null;
    }
}

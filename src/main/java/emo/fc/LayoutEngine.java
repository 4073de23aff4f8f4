package emo.fc;

import com.android.java.awt.Color;

import doc.model.api.Document2;
import emo.doors.SharedAttrLib;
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

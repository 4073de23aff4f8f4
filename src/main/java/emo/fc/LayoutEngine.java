package emo.fc;

import com.android.java.awt.Color;

import doc.model.api.Document2;
import emo.doors.IntObjectMap;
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

    /** The attribute arrays of the styles read so far, by style index (the docx style reader keeps them here). */
    public IntObjectMap styleAttrs = new IntObjectMap();

    // The edit-view switches: a reader that builds into a document without a view turns them off.
    private boolean layoutEnabled = true;
    private boolean paintEnabled = true;
    private boolean undoEnabled = true;
    private boolean eventsEnabled = true;
    private boolean spellCheckEnabled = true;
    private boolean autoFormatEnabled = true;
    private boolean trackChanges;
    private boolean notifyEnabled = true;
    private boolean caretEnabled = true;
    private boolean scrollEnabled = true;
    private boolean selectionEnabled = true;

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

    // A style as the docx style reader builds it: base style, document defaults, built-in index and
    // outline level, then the paragraph properties, all in the same set.

    /** The style the attributes inherit from: its index, null for none. */
    public void setBaseStyle(Integer baseIndex) {
        styleManager.setBasedStyle(attrs, baseIndex == null ? -1 : baseIndex.intValue());
    }

    /** Seeds the set with the document's default attribute array (what is already set wins). */
    public void setDefaults(short[] defaults) {
        attrs.setAttributes(AttributeUtil.mergeAttributes(defaults, AttributeUtil.attrs(attrs)));
    }

    public void setAttribute(int key, int value) {
        AttributeUtil.setAttr(attrs, key, value);
    }

    /** The outline level of a heading style, 1 to 9. */
    public void setOutlineLevel(int level) {
        styleManager.setParaLevel(attrs, level);
    }

    /** Adds a paragraph's attributes to the set (they win on the same key). */
    public void setParagraphAttributes(ESimpleAttributeSet paragraph) {
        AttributeUtil.addAttributes(attrs, paragraph);
    }

    public void setLayoutEnabled(boolean enabled) {
        layoutEnabled = enabled;
    }

    public void setPaintEnabled(boolean enabled) {
        paintEnabled = enabled;
    }

    public void setUndoEnabled(boolean enabled) {
        undoEnabled = enabled;
    }

    public void setEventsEnabled(boolean enabled) {
        eventsEnabled = enabled;
    }

    public void setSpellCheckEnabled(boolean enabled) {
        spellCheckEnabled = enabled;
    }

    public void setAutoFormatEnabled(boolean enabled) {
        autoFormatEnabled = enabled;
    }

    public void setTrackChanges(boolean track) {
        trackChanges = track;
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    public void setCaretEnabled(boolean enabled) {
        caretEnabled = enabled;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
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

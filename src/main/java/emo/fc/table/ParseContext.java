package emo.fc.table;

import android.text.SpannableStringBuilder;
import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.doors.IntObjectMap;
import emo.fc.h.docx.PropertyParser;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import text.chars.CharCodes;

/**
 * The reading state CellParser shares while it reads one WordML document: the pending text
 * values, the segment being built, header/footer parts, table flags and the style lookups.
 */
public class ParseContext {

    /** The reader this context belongs to. */
    protected CellParser parser;

    /** Shared buffer for the text of runs being merged; cleared before each use. */
    public final SpannableStringBuilder mergedText = new SpannableStringBuilder();

    /** Value taken from the top of the parser's text buffer, handed on to the next text run. */
    public int pendingValue;
    /** Index the parser pushes back onto its text buffer. */
    public int pendingIndex;
    /** Handed to the style state once, then cleared. */
    public boolean pendingFlag;
    /** A break ends the next paragraph with a form feed instead of a newline. */
    public boolean pendingBreak;
    /** The based style used when a paragraph names none. */
    public int baseStyle;

    /** Attributes of the segment being built; reset after each segment is stored. */
    public ESimpleAttributeSet segmentAttrs;
    /** Slot of the next segment. */
    public int segmentIndex;

    /** Header and footer parts, one row of elements per kind. */
    public List<Element[]> headerParts;
    public List<Element[]> footerParts;
    /** Most header/footer parts read (the blank case makes three: columns 0 to 2). */
    public int rowLimit;

    /** Attributes of the last paragraph properties read. */
    public ESimpleAttributeSet paragraphAttributes;

    /** A table is open, and it has rows. */
    public boolean inTable;
    public boolean hasRows;
    /** Document-wide attributes are written once the body is read. */
    public boolean hasDocFlag;
    public boolean dirty;
    /** Flags of the lists whose bookmarks are used (BookmarkSupport.applyDirtyFlags). */
    public boolean[] bookmarkEnabled;

    /** When set, each font a symbol character names is recorded once in fontNames. */
    public boolean trackFonts;
    public Vector<String> fontNames;

    /** Style index by the hash of the style's name. */
    protected IntObjectMap styleIndexes;

    public ParseContext(CellParser parser) {
        this.parser = parser;
    }

    /** Starts a document: empty segment, no pending values, no styles. */
    public void init() {
        segmentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
        segmentIndex = 0;
        paragraphAttributes = null;
        styleIndexes = new IntObjectMap();
        headerParts = null;
        footerParts = null;
        rowLimit = 3;
        fontNames = new Vector<String>();
        pendingValue = 0;
        pendingIndex = 0;
        pendingFlag = false;
        pendingBreak = false;
        inTable = false;
        hasRows = false;
        hasDocFlag = false;
        dirty = true;
    }

    /** A twips value kept within [-limit, limit]. */
    public int clamp(int value, int limit) {
        if (value > limit) {
            return limit;
        }
        if (value < -limit) {
            return -limit;
        }
        return value;
    }

    /** The index of the style whose name has this hash, or -1 when none was read. */
    public int getStyleIndex(int nameHash) {
        Object index = styleIndexes == null ? null : styleIndexes.get(nameHash);
        return index instanceof Integer ? ((Integer) index).intValue() : -1;
    }

    /**
     * The cell fill of a w:shd (pattern val, pattern colour, fill colour), as the docx reader
     * makes it: a missing val gives pattern 0, a missing colour stays null.
     */
    public int getFillIndex(Element shd) {
        int pattern = 0;
        String val = shd.attributeValue("val");
        if (HtmlUtils.isNotEmpty(val)) {
            pattern = PropertyParser.getBorderStyle(val);
        }
        Color color = null;
        String colorVal = shd.attributeValue("color");
        if (HtmlUtils.isNotEmpty(colorVal)) {
            color = CellAttrUtil.parseColor(colorVal);
        }
        Color backColor = null;
        String fill = shd.attributeValue("fill");
        if (HtmlUtils.isNotEmpty(fill)) {
            backColor = CellAttrUtil.parseColor(fill);
        }
        return FillPaintKit.setPatternFill(parser.doorsContext, 268435479, -1, pattern, -1, color, -1, backColor, 0);
    }

    /**
     * The revision entry of a Word.Insertion (type 1) or Word.Deletion (type 2) annotation:
     * author index, type and creation time; a missing author is "Unknown", a missing date now.
     * The revisions already on the attributes are merged later, by the parser.
     */
    public int[] readCellSpan(Element annotation, int type, ESimpleAttributeSet attrs) {
        String author = annotation.attributeValue("author");
        if (!HtmlUtils.isNotEmpty(author)) {
            author = "Unknown";
        }
        long time = System.currentTimeMillis();
        String created = annotation.attributeValue("createdate");
        if (HtmlUtils.isNotEmpty(created)) {
            time = BookmarkSupport.parseDate(created);
        }
        int authorIndex = parser.wpDocument.getTracker().getAuthorIndex(author);
        return PropertyParser.revisionEntry(authorIndex, type, time);
    }

    /** Drops everything read. */
    public void release() {
        parser = null;
        mergedText.clear();
        segmentAttrs = null;
        paragraphAttributes = null;
        headerParts = null;
        footerParts = null;
        bookmarkEnabled = null;
        fontNames = null;
        if (styleIndexes != null) {
            styleIndexes.clear();
            styleIndexes = null;
        }
    }
}

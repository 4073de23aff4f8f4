package emo.fc.table;

import android.text.SpannableStringBuilder;
import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.doors.IntObjectMap;
import emo.fc.h.docx.AwManager;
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
    /** Sections whose w:sectPr was read. */
    private int sectionCount;

    /**
     * The w:rPr/w:pPr/w:sectPr/w:docPr reader (the docx reader's, which also takes the WordML 2003
     * spellings); its section attributes are segmentAttrs.
     */
    public PropertyParser properties;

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
        properties = new PropertyParser(parser.wpDocument, parser.doorsContext, parser.cellFormatter.getID(), parser.wpModel);
        properties.contentElement = segmentAttrs;
        styleIndexes = new IntObjectMap();
        headerParts = null;
        footerParts = null;
        rowLimit = 3;
        sectionCount = 0;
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

    /**
     * A w:sectPr: page size, margins, type and alignment into the section's attributes
     * (segmentAttrs, written with the section's segment), and its w:hdr/w:ftr parts, one row a
     * section: {even, odd (the default), first}.
     */
    public void parseSectionProperties(Element sectPr) {
        properties.readNode(sectPr);
        Element[] headers = null;
        Element[] footers = null;
        List<?> children = sectPr.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            boolean header = "hdr".equals(name);
            if (!header && !"ftr".equals(name)) {
                continue;
            }
            String type = child.attributeValue("type");
            int slot = "even".equals(type) ? 0 : "first".equals(type) ? 2 : 1;
            if (header) {
                if (headers == null) {
                    headers = new Element[3];
                }
                headers[slot] = child;
            } else {
                if (footers == null) {
                    footers = new Element[3];
                }
                footers[slot] = child;
            }
        }
        if (headers != null || headerParts != null) {
            if (headerParts == null) {
                headerParts = new Vector<Element[]>();
                // earlier sections had none
                for (int k = 0; k < sectionCount; k++) {
                    headerParts.add(null);
                }
            }
            headerParts.add(headers);
        }
        if (footers != null || footerParts != null) {
            if (footerParts == null) {
                footerParts = new Vector<Element[]>();
                // earlier sections had none
                for (int k = 0; k < sectionCount; k++) {
                    footerParts.add(null);
                }
            }
            footerParts.add(footers);
        }
        sectionCount++;
        if (sectionCount > rowLimit) {
            rowLimit = sectionCount;
        }
    }

    /**
     * The WordML 2003 lists (w:lists): each w:list with its w:listDef becomes a list of the
     * document in the aux sheet (the docx numbering reader, which reads these names too); the
     * paragraphs' w:listPr then find their list column. One flag a list goes to bookmarkEnabled.
     */
    public void readLists(Element lists) {
        new AwManager(properties, parser.auxSheet2, parser.wpDocument, lists).parse();
        bookmarkEnabled = properties.viewOptions;
    }

    /** Drops everything read. */
    public void release() {
        parser = null;
        mergedText.clear();
        segmentAttrs = null;
        properties = null;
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

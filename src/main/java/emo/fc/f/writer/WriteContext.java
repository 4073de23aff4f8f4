package emo.fc.f.writer;

import app.solid.ListLevel;
import app.table.model.Table;
import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

/**
 * The property builder of the .doc writer: DocWriter hands it every run of text it writes (the
 * character runs and the paragraphs, by their byte offsets in the WordDocument stream) and the
 * styles, list levels, table rows and sections of the document; it turns the engine's attributes
 * into Word's property modifiers (sprms), the inverse of what ParagraphReader applies when a .doc
 * is read: character properties (CHPX), paragraph properties (PAPX, with the table row properties
 * of a row end), the style sheet's property groups and the section properties (SEPX). At the end
 * it writes the character and paragraph property pages (FKPs) after the text and gives DocWriter
 * the page bounds for the bin tables, and the font table the runs refer to.
 *
 * Measures: the engine keeps points, Word twips (1/20 pt) and half-points for font sizes.
 */
public class WriteContext {

    /** The largest grpprl of a paragraph, a row end or a style (DocWriter moves longer row properties out). */
    private static final int BUFFER_SIZE = 4096;
    private static final int PAGE = ElementStream.PAGE_SIZE;

    private WPDocument document;
    private ElementStream writer;
    private FieldRecordWriter recordWriter;
    private DocWriter owner;
    private WPStyleManager styles;

    // ---------------------------------------------------------------- property buffers

    /** The character sprms built last (buildCharProperties) and their length. */
    public byte[] charBuffer = new byte[BUFFER_SIZE];
    public int charLength;
    /** True when the last buildCharProperties wrote at least one sprm. */
    public boolean charPropertiesSet;
    /** The paragraph (or row) sprms built last and their length. */
    public byte[] paraBuffer = new byte[BUFFER_SIZE];
    public int paraLength;

    // ---------------------------------------------------------------- the style sheet

    /** Style index -> its attributes (ESimpleAttributeSet), for every style the document uses. */
    public IntObjectMap styleSets = new IntObjectMap();
    /** Style index -> its slot (istd) in the written style sheet. */
    public IntObjectMap styleIndexMap = new IntObjectMap();
    /** Paragraph style index -> the slot of its linked character style ("name Char"). */
    public IntObjectMap linkedStyleMap = new IntObjectMap();
    /**
     * The next free slot for a style whose index is above 10: slots 0..10 keep their index, and
     * the style sheet's slots up to 14 are the fixed ones of the format (Normal, the headings,
     * the default paragraph font, then the table and list defaults).
     */
    public int nextStyleIndex = 15;
    /** The number of styles the document defines (the names of aux row 50). */
    public int styleCount;
    /**
     * The engine's defaults (an empty attribute set): what a style without a base is written
     * against, so that it carries all of its own properties.
     */
    public AttributeSet2 defaultAttributes = new ESimpleAttributeSet();
    /** The attributes of style 0, the document's base style. */
    public AttributeSet2 baseStyleSet;
    /** Paragraph styles met while the style chains are marked; they get a linked character style. */
    public IntList pendingStyles = new IntList();
    /** Styles first used by a paragraph, in order. */
    public Stack<Integer> usedStyles = new Stack<>();
    /** The highest style slot the document's style flags name (DocWriter.loadRowFlags). */
    public int maxSlot;
    /** The styles to write (set by finishParaRuns) and the number of slots of the style sheet. */
    public IntList idList = new IntList();
    public int entryCount;

    // ---------------------------------------------------------------- the paragraph being written

    public ParagraphElement currentParagraph;
    /** The attributes of the paragraph being written. */
    public AttributeSet2 currentAttributes;
    /** The attributes of its style: what its own properties are written against. */
    public AttributeSet2 styleAttributes;
    public int currentStyleIndex;
    /** The element of the last character run. */
    public Element2 currentElement;
    /** The first run element of the paragraph being written. */
    public Element2 firstRun;
    /** The first and last elements of the story the closing paragraph mark belongs to. */
    public Element2 firstElementRef;
    public Element2 lastElementRef;
    public int paraCount;
    public int paraSequence;
    /** Character runs recorded since the paragraph started. */
    public int runIndex;
    public int mode;
    public int index;
    public int specialCharType;
    /** True while the text of a text box is written. */
    public boolean inTextObject;

    // ---------------------------------------------------------------- what the next runs carry

    /** A colour for the next runs instead of their own (the phonetic guide's text). */
    public Color fontColor;
    /** A font size (points) for the next runs instead of their own; 0 for none. */
    public float overrideSize;
    /** A font name for the next runs instead of their own; null for none. */
    public String overrideFontName;
    /** A character scale (percent) for the next runs; 0 for none. */
    public float overrideZoom;
    /** The next runs keep their own fonts in all three slots, the east asian one for all. */
    public boolean forceFallback;
    /** The next run is the enclosing mark of an enclosed character. */
    public boolean circled;
    /** The next runs are right-to-left text. */
    public boolean bidiRun;
    /** A symbol run (kind 6): the character and the font it is taken from. */
    public char currentChar;
    public String fontName;
    /** A picture bullet run (kind 7): the bullet's index. */
    public int bulletIndex;
    /** Where the next special run's data stands in the data stream (form field data, a picture). */
    public int recordOffset;
    public int pictureOffset;
    /** The object the next special run refers to (an embedded or drawn object, a linked file). */
    public int objectRef;
    public int linkType;
    /** The name id a field code's data refers to. */
    public int currentBookmarkId;

    // ---------------------------------------------------------------- tables

    /** The table is wrapped by text, and its wrap settings (the table's frame: distances, wrapping). */
    public boolean wrapText;
    public emo.wp.model.ParagraphModel wrapSettings;
    /**
     * The current table's properties: [0] the sprms of every paragraph in its cells (in table,
     * nesting level), [1] the sprms of every row end (alignment, indent, cell gap, direction);
     * null outside a table.
     */
    public byte[][] rowProperties;
    public Stack<byte[][]> rowPropertiesStack;
    /** The nesting level of the current table (1 a top-level table). */
    public int rowLevel;
    public Stack<Integer> rowLevelStack;

    // ---------------------------------------------------------------- sections

    /** The CP each section starts at (the last slot ends the text) and the size of each SEPX. */
    public int[] sectionStarts;
    public int[] sectionLengths;

    // ---------------------------------------------------------------- runs and fonts

    private final ArrayList<Run> charRuns = new ArrayList<>();
    private final ArrayList<Run> paraRuns = new ArrayList<>();
    private final ArrayList<String> fonts = new ArrayList<>();
    private int[] charPages;
    private int[] paraPages;

    /** One run of properties: the stream offsets [start, end), the style slot (paragraphs), the sprms. */
    private static final class Run {
        int start;
        int end;
        int style;
        byte[] grpprl;

        Run(int start, int end, int style, byte[] grpprl) {
            this.start = start;
            this.end = end;
            this.style = style;
            this.grpprl = grpprl;
        }

        boolean sameProperties(Run other) {
            return style == other.style && Arrays.equals(grpprl, other.grpprl);
        }
    }

    public WriteContext(WPDocument document, ElementStream writer, FieldRecordWriter recordWriter, DocWriter owner) {
        this.document = document;
        this.writer = writer;
        this.recordWriter = recordWriter;
        this.owner = owner;
        this.styles = (WPStyleManager) document.getAttributeStyleManager();
        DoorsSheet aux = document.getAuxSheet();
        Object names = aux == null ? null : aux.getCellObjectForFC(50, 0);
        this.styleCount = names instanceof String[] ? ((String[]) names).length : 0;
        // font 0 is the document's default latin font: the style sheet's default properties name it
        fontIndex(styles.getLatinName(new ESimpleAttributeSet()));
    }

    // ---------------------------------------------------------------- byte helpers (little-endian)

    public int writeByte(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        return offset + 1;
    }

    public int writeShort(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
        return offset + 2;
    }

    public int writeInt(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
        b[offset + 2] = (byte) (value >> 16);
        b[offset + 3] = (byte) (value >> 24);
        return offset + 4;
    }

    /** The whole of data at offset. */
    public int writeBytes(byte[] b, int offset, byte[] data) {
        return copyBytes(b, offset, data, data.length);
    }

    /** The first length bytes of data at offset. */
    public int copyBytes(byte[] b, int offset, byte[] data, int length) {
        System.arraycopy(data, 0, b, offset, length);
        return offset + length;
    }

    /** The characters of s as UTF-16LE. */
    public int writeString(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            offset = writeShort(b, offset, s.charAt(i));
        }
        return offset;
    }

    // ---------------------------------------------------------------- fonts

    /** The index of the font in the font table, added when new. */
    private int fontIndex(String name) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        int i = fonts.indexOf(name);
        if (i < 0) {
            fonts.add(name);
            i = fonts.size() - 1;
        }
        return i;
    }

    /** The font table: every font a run, a style or a list level named (SttbfFfn order). */
    public String[] getFonts() {
        return fonts.toArray(new String[0]);
    }

    // ---------------------------------------------------------------- character properties

    /**
     * Builds into charBuffer the character sprms of attrs where they differ from base (a style
     * against its base style, mode 10; a run against its paragraph's style). A property attrs
     * leaves unset is taken from base, so it is not written.
     */
    public void buildCharProperties(AttributeSet2 attrs, AttributeSet2 base, int mode) {
        charLength = 0;
        if (base == null) {
            base = new ESimpleAttributeSet();
        }
        if (attrs != null) {
            // the two-set getters read the second set's style (as a paragraph's), not the set: attrs over base
            ESimpleAttributeSet own = new ESimpleAttributeSet(base, document);
            emo.simpletext.model.AttributeUtil.mergeAttributes(own, attrs, document);
            attrs = own;
            int p = 0;
            byte[] b = charBuffer;
            p = toggle(b, p, 0x0835, styles.isBold(attrs, base), styles.isBold(base));
            p = toggle(b, p, 0x0836, styles.isItalic(attrs, base), styles.isItalic(base));
            p = toggle(b, p, 0x085C, styles.isBoldComplexText(attrs, base), styles.isBoldComplexText(base));
            p = toggle(b, p, 0x085D, styles.isItalicComplexText(attrs, base), styles.isItalicComplexText(base));
            int strike = styles.getStrikeType(attrs, base);
            int baseStrike = styles.getStrikeType(base);
            if (strike != baseStrike) {
                p = sprmByte(b, p, 0x0837, strike == 1 ? 1 : 0);
                p = sprmByte(b, p, 0x2A53, strike == 2 ? 1 : 0);
            }
            p = toggle(b, p, 0x0838, styles.isHollow(attrs, base), styles.isHollow(base));
            p = toggle(b, p, 0x0839, styles.isShadow(attrs, base), styles.isShadow(base));
            int caps = styles.getCapsType(attrs, base);
            int baseCaps = styles.getCapsType(base);
            if (caps != baseCaps) {
                p = sprmByte(b, p, 0x083A, caps == 1 ? 1 : 0);
                p = sprmByte(b, p, 0x083B, caps == 2 ? 1 : 0);
            }
            p = toggle(b, p, 0x083C, styles.isHidden(attrs, base), styles.isHidden(base));
            p = toggle(b, p, 0x0858, styles.isEmboss(attrs, base), styles.isEmboss(base));
            p = toggle(b, p, 0x0854, styles.isEngrave(attrs, base), styles.isEngrave(base));
            int underline = styles.getUnderlineType(attrs, base);
            if (underline != styles.getUnderlineType(base)) {
                p = sprmByte(b, p, 0x2A3E, toKul(underline));
            }
            Color underlineColor = styles.getUnderlineColor(attrs, base);
            Color baseUnderlineColor = styles.getUnderlineColor(base);
            if (underlineColor != null && (baseUnderlineColor == null || underlineColor.getRGB() != baseUnderlineColor.getRGB())) {
                // sprmCCvUl, a COLORREF as sprmCCv
                p = writeShort(b, p, 0x6877);
                p = writeColor(b, p, underlineColor);
            }
            int script = styles.getScriptType(attrs, base);
            if (script != styles.getScriptType(base)) {
                p = sprmByte(b, p, 0x2A48, script);
            }
            float size = styles.getFontSize(attrs, base);
            if (size != styles.getFontSize(base)) {
                p = sprmShort(b, p, 0x4A43, Math.round(size * 2));
            }
            size = styles.getFontSizeComplexText(attrs, base);
            if (size != styles.getFontSizeComplexText(base)) {
                p = sprmShort(b, p, 0x4A61, Math.round(size * 2));
            }
            Color color = styles.getFontColor(attrs, base);
            Color baseColor = styles.getFontColor(base);
            if (color != null && (baseColor == null || color.getRGB() != baseColor.getRGB())) {
                p = writeShort(b, p, 0x6870);
                p = writeColor(b, p, color);
            }
            Color highlight = styles.getHighlightColor(attrs);
            for (int i = 0; highlight != null && !highlight.equals(styles.getHighlightColor(base)) && i < ParagraphReader.ICO_COLORS.length; i++) {
                // sprmCHighlight: the ico of the colour (the reader's table)
                if (ParagraphReader.ICO_COLORS[i] == (highlight.getRGB() & 0xFFFFFF)) {
                    p = sprmByte(b, p, 0x2A0C, i + 1);
                    break;
                }
            }
            p = font(b, p, 0x4A4F, styles.getLatinName(attrs, base), styles.getLatinName(base));
            p = font(b, p, 0x4A50, styles.getAsiaName(attrs, base), styles.getAsiaName(base));
            p = font(b, p, 0x4A51, styles.getComplexTextName(attrs, base), styles.getComplexTextName(base));
            // getCharSpace gives the size, getCharSpaceType the direction (2 condensed)
            float space = styles.getCharSpaceType(attrs, base) == 2 ? -styles.getCharSpace(attrs, base) : styles.getCharSpace(attrs, base);
            if (space != (styles.getCharSpaceType(base) == 2 ? -styles.getCharSpace(base) : styles.getCharSpace(base))) {
                p = sprmShort(b, p, 0x8840, Math.round(space * 20));
            }
            float zoom = styles.getCharZoom(attrs, base);
            if (zoom != styles.getCharZoom(base)) {
                // sprmCCharScale, in percent (the reader's 0x4852)
                p = sprmShort(b, p, 0x4852, Math.round(zoom * 100));
            }
            // getCharPosition gives the size, getCharPositionType the direction (2 lowered)
            float position = styles.getCharPositionType(attrs, base) == 2 ? -styles.getCharPosition(attrs, base) : styles.getCharPosition(attrs, base);
            if (position != (styles.getCharPositionType(base) == 2 ? -styles.getCharPosition(base) : styles.getCharPosition(base))) {
                p = sprmShort(b, p, 0x4845, Math.round(position * 2));
            }
            charLength = p;
        }
        charPropertiesSet = charLength > 0;
    }

    /** The character sprms of an attribute array (a list level's number format), against no base. */
    public void buildCharProperties(short[] attributes) {
        buildCharProperties(new ESimpleAttributeSet(attributes), null, 0);
    }

    private int toggle(byte[] b, int p, int sprm, boolean value, boolean base) {
        return value == base ? p : sprmByte(b, p, sprm, value ? 1 : 0);
    }

    private int font(byte[] b, int p, int sprm, String name, String base) {
        if (name == null || name.equals(base)) {
            return p;
        }
        return sprmShort(b, p, sprm, fontIndex(name));
    }

    private int sprmByte(byte[] b, int p, int sprm, int value) {
        p = writeShort(b, p, sprm);
        return writeByte(b, p, value);
    }

    private int sprmShort(byte[] b, int p, int sprm, int value) {
        p = writeShort(b, p, sprm);
        return writeShort(b, p, value);
    }

    private int sprmInt(byte[] b, int p, int sprm, int value) {
        p = writeShort(b, p, sprm);
        return writeInt(b, p, value);
    }

    /** A COLORREF: red, green, blue and 0 (not automatic). */
    private int writeColor(byte[] b, int p, Color color) {
        int rgb = color.getRGB();
        p = writeByte(b, p, rgb >> 16);
        p = writeByte(b, p, rgb >> 8);
        p = writeByte(b, p, rgb);
        return writeByte(b, p, 0);
    }

    /** Word's underline code for the engine's underline type (ParagraphReader.underlineType reversed). */
    private static int toKul(int type) {
        final int[] kul = {0, 2, 1, 3, 6, 4, 20, 7, 23, 39, 55, 9, 25, 10, 26, 11, 27, 43};
        return type >= 0 && type < kul.length ? kul[type] : 1;
    }

    // ---------------------------------------------------------------- character runs

    /**
     * Records the character properties of the stream bytes [start, end): the element's own
     * properties against the paragraph's style, what the next runs carry (colour, size, font,
     * scale, direction), and by kind what the special character needs: 1 a field mark or drawn
     * object anchor, 2 a field separator (with the object an embedded or linked field shows),
     * 3 a character whose data stands in the data stream (form field data, a name a field refers
     * to), 5 a picture, 6 a symbol, 7 a picture bullet; other kinds are text.
     */
    public void addCharRun(Element2 element, int start, int end, int kind) {
        if (end <= start) {
            return;
        }
        AttributeSet2 base = styleAttributes != null ? styleAttributes : defaultAttributes;
        if (element != null) {
            currentElement = element;
            buildCharProperties(element.getAttributes(), base, 0);
        } else {
            charLength = 0;
        }
        byte[] b = charBuffer;
        int p = charLength;
        // sprmCIstd: the slot of the run's own character style (an even kind digit), as ParagraphReader reads it
        int own = element == null ? -1 : styles.getBasedStyle(element.getAttributes());
        Integer istd = (Integer) styleIndexMap.get(own);
        if (istd != null && styles.getStyleType(own) % 2 == 0) {
            p = sprmShort(b, p, 0x4A30, istd);
        }
        if (fontColor != null) {
            p = writeShort(b, p, 0x6870);
            p = writeColor(b, p, fontColor);
        }
        if (overrideSize > 0) {
            p = sprmShort(b, p, 0x4A43, Math.round(overrideSize * 2));
        }
        if (overrideFontName != null) {
            int ftc = fontIndex(overrideFontName);
            p = sprmShort(b, p, 0x4A4F, ftc);
            p = sprmShort(b, p, 0x4A50, ftc);
        } else if (forceFallback && element != null) {
            String asia = styles.getAsiaName(element.getAttributes(), base);
            if (asia != null) {
                p = sprmShort(b, p, 0x4A4F, fontIndex(asia));
            }
        }
        if (overrideZoom > 0) {
            p = sprmShort(b, p, 0x4852, Math.round(overrideZoom));
        }
        if (bidiRun) {
            p = sprmByte(b, p, 0x085A, 1);
        }
        switch (kind) {
            case 1:
                p = sprmByte(b, p, 0x0855, 1);
                break;
            case 2:
                p = sprmByte(b, p, 0x0855, 1);
                if (linkType > 0 || objectRef > 0) {
                    p = sprmByte(b, p, 0x080A, 1);
                    p = sprmInt(b, p, 0x6A03, linkType > 0 ? linkType : objectRef);
                }
                break;
            case 3:
                p = sprmByte(b, p, 0x0855, 1);
                if (recordOffset > 0) {
                    p = sprmByte(b, p, 0x0806, 1);
                    p = sprmInt(b, p, 0x6A03, recordOffset);
                } else if (currentBookmarkId > 0) {
                    p = sprmInt(b, p, 0x6A03, currentBookmarkId);
                }
                break;
            case 5:
                p = sprmByte(b, p, 0x0855, 1);
                p = sprmInt(b, p, 0x6A03, pictureOffset > 0 ? pictureOffset : objectRef);
                break;
            case 6:
                p = writeShort(b, p, 0x6A09);
                p = writeShort(b, p, fontIndex(fontName));
                p = writeShort(b, p, currentChar);
                break;
            case 7:
                p = sprmByte(b, p, 0x0855, 1);
                p = sprmInt(b, p, 0x6887, bulletIndex);
                p = sprmShort(b, p, 0x4888, 1);
                break;
            default:
                break;
        }
        charLength = p;
        runIndex++;
        charRuns.add(new Run(start, end, 0, Arrays.copyOf(b, p)));
    }

    /** Ends the character runs: they are put in stream order and the text between them gets empty runs. */
    public void finishCharRuns() {
        normalize(charRuns, true);
    }

    /** Writes the character property pages (CHPX FKPs) at the end of the stream and returns their first FCs and the last end. */
    public int[] getCharPages() throws IOException {
        if (charPages == null) {
            charPages = writePages(charRuns, false);
        }
        return charPages;
    }

    // ---------------------------------------------------------------- paragraph properties

    /**
     * Builds into paraBuffer the paragraph sprms of attrs where they differ from base (a style
     * against its base style, mode 10; a paragraph against its style). baseSlot is the base
     * style's slot.
     */
    public void buildParagraphProperties(AttributeSet2 attrs, AttributeSet2 base, int mode, int baseSlot) {
        paraLength = 0;
        if (attrs == null) {
            return;
        }
        if (base == null) {
            base = new ESimpleAttributeSet();
        }
        short[] a = attrs.getAttributes(document);
        short[] s = base.getAttributes(document);
        if (a == null) {
            a = new short[0];
        }
        if (s == null) {
            s = new short[0];
        }
        byte[] b = paraBuffer;
        int p = 0;
        int align = styles.getParaAlignType(a);
        if (align != styles.getParaAlignType(s)) {
            p = sprmByte(b, p, 0x2403, align);
        }
        p = flag(b, p, 0x2405, styles.isNoNewPageInPara(a), styles.isNoNewPageInPara(s));
        p = flag(b, p, 0x2406, styles.isInSamePageWithNextPara(a), styles.isInSamePageWithNextPara(s));
        p = flag(b, p, 0x2407, styles.isNewPageBeforePara(a), styles.isNewPageBeforePara(s));
        p = flag(b, p, 0x2431, styles.isIsolatedParaControl(a), styles.isIsolatedParaControl(s));
        p = flag(b, p, 0x240C, styles.isNoLinenumber(a), styles.isNoLinenumber(s));
        p = flag(b, p, 0x246D, styles.isNoSpaceBetweenSamePara(a), styles.isNoSpaceBetweenSamePara(s));
        float left = styles.getParaLeftIndent(a);
        if (left != styles.getParaLeftIndent(s)) {
            p = sprmShort(b, p, 0x840F, twips(left));
        }
        float right = styles.getParaRightIndent(attrs);
        if (right != styles.getParaRightIndent(base)) {
            p = sprmShort(b, p, 0x840E, twips(right));
        }
        int specialType = styles.getParaSpecialIndentType(a);
        float special = styles.getParaSpecialIndentValue(a);
        if (specialType != styles.getParaSpecialIndentType(s) || special != styles.getParaSpecialIndentValue(s)) {
            // 1 first line (positive), 2 hanging (negative)
            int first = specialType == 1 ? twips(special) : specialType == 2 ? -twips(special) : 0;
            p = sprmShort(b, p, 0x8411, first);
        }
        float before = styles.getParaBeforeSpace(a);
        if (before != styles.getParaBeforeSpace(s)) {
            p = sprmShort(b, p, 0xA413, twips(before));
        }
        float after = styles.getParaAfterSpace(a);
        if (after != styles.getParaAfterSpace(s)) {
            p = sprmShort(b, p, 0xA414, twips(after));
        }
        int lineType = styles.getParaLineSpaceType(a);
        float lineValue = styles.getParaLineSpaceValue(a);
        if (lineType != styles.getParaLineSpaceType(s) || lineValue != styles.getParaLineSpaceValue(s)) {
            p = writeLineSpacing(b, p, lineType, lineValue);
        }
        // the tab stops (sprmPChgTabsPapx): the base's stops deleted, the paragraph's added with their TBDs (jc the type,
        // tlc the leader: the model's orders are Word's)
        short[] tabs = styles.getTabset(a);
        short[] baseTabs = styles.getTabset(s);
        if (!Arrays.equals(tabs, baseTabs)) {
            int deleted = Math.min(32, AttributeUtil.getTabCount(baseTabs));
            int added = Math.min(32, AttributeUtil.getTabCount(tabs));
            p = writeShort(b, p, 0xC60D);
            p = writeByte(b, p, 1 + deleted * 2 + 1 + added * 3);
            p = writeByte(b, p, deleted);
            for (int i = 0; i < deleted; i++) {
                p = writeShort(b, p, twips(AttributeUtil.getTabPosition(baseTabs, i)));
            }
            p = writeByte(b, p, added);
            for (int i = 0; i < added; i++) {
                p = writeShort(b, p, twips(AttributeUtil.getTabPosition(tabs, i)));
            }
            for (int i = 0; i < added; i++) {
                p = writeByte(b, p, (AttributeUtil.getTabType(tabs, i) & 7) | (AttributeUtil.getTabLeader(tabs, i) & 7) << 3);
            }
        }
        // the list: its instance (LFO) index, as DocWriter numbers the aux sheet's lists, and level
        int list = styles.getBNIndex(a);
        int level = styles.getBNLevel(a);
        if (list != styles.getBNIndex(s) || level != styles.getBNLevel(s)) {
            int[] instances = owner.listIndexes;
            int ilfo = instances != null && list >= 0 && list < instances.length ? instances[list] : 0;
            p = sprmShort(b, p, 0x460B, ilfo);
            if (ilfo > 0) {
                p = sprmByte(b, p, 0x260A, Math.max(0, level));
            }
        }
        paraLength = p;
    }

    /** The paragraph sprms of a list level (its number and text positions, grpprlPapx of the LVL). */
    public void buildParagraphProperties(ListLevel level) {
        byte[] b = paraBuffer;
        int p = sprmShort(b, 0, 0x840F, level.getTextPosition());
        p = sprmShort(b, p, 0x8411, level.getNumberPosition() - level.getTextPosition());
        paraLength = p;
    }

    /** LSPD: 0 single, 1 one and a half, 2 double, 5 multiple (lines), 3 at least, 4 exactly (points). */
    private int writeLineSpacing(byte[] b, int p, int type, float value) {
        int dya;
        int multiple = 1;
        switch (type) {
            case 1: dya = 360; break;
            case 2: dya = 480; break;
            case 3: dya = twips(value); multiple = 0; break;
            case 4: dya = -twips(value); multiple = 0; break;
            case 5: dya = Math.round(value * 240); break;
            default: dya = 240; break;
        }
        p = writeShort(b, p, 0x6412);
        p = writeShort(b, p, dya);
        return writeShort(b, p, multiple);
    }

    private int flag(byte[] b, int p, int sprm, boolean value, boolean base) {
        return value == base ? p : sprmByte(b, p, sprm, value ? 1 : 0);
    }

    private static int twips(float points) {
        return Math.round(points * 20);
    }

    /**
     * Records the paragraph that ends in the stream bytes [start, end) with style slot style: its
     * own properties against its style and, inside a table, the table's cell properties. kind is
     * how DocWriter came to it (0 text, 11 a table's own paragraph, 14 a header or text box).
     */
    public void addParagraph(Element2 element, int style, int start, int end, int kind) {
        if (end <= start) {
            return;
        }
        AttributeSet2 attrs = null;
        if (element != null) {
            attrs = element == currentParagraph && currentAttributes != null ? currentAttributes : element.getAttributes();
        }
        buildParagraphProperties(attrs, styleAttributes != null ? styleAttributes : defaultAttributes, 0, style);
        int p = paraLength;
        if (rowProperties != null && rowProperties[0] != null) {
            p = copyBytes(paraBuffer, p, rowProperties[0], rowProperties[0].length);
        }
        paraLength = p;
        paraRuns.add(new Run(start, end, style, Arrays.copyOf(paraBuffer, p)));
    }

    /** Marks the paragraph recorded last as the end of a nested table's cell (sprmPFInnerTableCell). */
    public void endInnerCell() {
        Run run = paraRuns.get(paraRuns.size() - 1);
        byte[] grpprl = Arrays.copyOf(run.grpprl, run.grpprl.length + 3);
        sprmByte(grpprl, run.grpprl.length, 0x244B, 1);
        run.grpprl = grpprl;
    }

    /** Records a paragraph whose sprms stand ready in paraBuffer (a table row end) with style slot style. */
    public void writeParagraphRun(Element2 element, int style, int start, int end) {
        if (end <= start) {
            return;
        }
        paraRuns.add(new Run(start, end, style, Arrays.copyOf(paraBuffer, paraLength)));
    }

    /**
     * Ends the paragraphs: they are put in stream order. The style sheet is completed here, after
     * every paragraph has named its style: each paragraph style met while the style chains were
     * marked gets a slot for its linked character style, and the styles to write are the ones
     * with a slot.
     */
    public void finishParaRuns() {
        normalize(paraRuns, false);
        for (int i = 0; i < pendingStyles.size(); i++) {
            int id = pendingStyles.get(i);
            if (styleIndexMap.get(id) != null && linkedStyleMap.get(id) == null) {
                linkedStyleMap.put(id, nextStyleIndex++);
            }
        }
        int[] ids = styleIndexMap.keys();
        Arrays.sort(ids);
        idList.clear();
        int slots = 0;
        for (int id : ids) {
            if (styleSets.get(id) == null) {
                continue;
            }
            idList.add(id);
            slots = Math.max(slots, ((Integer) styleIndexMap.get(id)) + 1);
            Object linked = linkedStyleMap.get(id);
            if (linked != null) {
                slots = Math.max(slots, ((Integer) linked) + 1);
            }
        }
        entryCount = slots;
    }

    /** Writes the paragraph property pages (PAPX FKPs) at the end of the stream and returns their first FCs and the last end. */
    public int[] getParaPages() throws IOException {
        if (paraPages == null) {
            paraPages = writePages(paraRuns, true);
        }
        return paraPages;
    }

    // ---------------------------------------------------------------- tables

    /**
     * Starts a table: an inner table keeps the outer one's properties on the stacks (DocWriter
     * takes them back when it ends). Builds the sprms of the table's cell paragraphs (in table,
     * nesting level) and those every row end repeats: the row alignment (0 left, 1 centre,
     * 2 right), the left indent, half the gap between cells and the direction.
     */
    public void prepareTable(short tableLeft, int alignIndex, int[] margins, CellAttrSource cellModel,
            Worksheet sheet, DoorsSheet auxSheet, Table table, boolean rightToLeft, Integer indentWidth,
            boolean wrapped, short gapHalf) {
        if (rowProperties != null) {
            if (rowPropertiesStack == null) {
                rowPropertiesStack = new Stack<>();
            }
            if (rowLevelStack == null) {
                rowLevelStack = new Stack<>();
            }
            rowPropertiesStack.push(rowProperties);
            rowLevelStack.push(rowLevel);
            rowLevel++;
        } else {
            rowLevel = 1;
        }
        byte[] b = new byte[32];
        int p = sprmByte(b, 0, 0x2416, 1);
        if (rowLevel > 1) {
            p = sprmInt(b, p, 0x6649, rowLevel);
        }
        byte[] cell = Arrays.copyOf(b, p);
        p = sprmShort(b, 0, 0x5400, Math.max(0, Math.min(2, alignIndex)));
        p = sprmShort(b, p, 0x9601, tableLeft);
        p = sprmShort(b, p, 0x9602, gapHalf);
        if (rightToLeft) {
            p = sprmShort(b, p, 0x560B, 1);
        }
        rowProperties = new byte[][] {cell, Arrays.copyOf(b, p)};
    }

    /**
     * Builds into paraBuffer the properties of a row end: the in-table marks of its level, the
     * row height (negative: exactly), whether it can't split and repeats as a header row, the
     * cell table (edges in twips, one TC per cell with the
     * vertical merge of mergeFlags (1 the first row of a merged range, 2 the rows under it) and
     * the cell's borders), the table's borders and the table's row properties from prepareTable.
     */
    public void buildRowProperties(int rowHeight, short[] edges, DCellAttr[] cells, int[] columns,
            int[] cellStyles, int alignIndex, int[] margins, int[] mergeFlags, boolean nextPage,
            boolean mergeRow, DCellAttr rowAttr, int row, Worksheet sheet, boolean nextLine,
            boolean rightToLeft, int indent, boolean wrapped) {
        int count = edges.length - 1;
        int size = 64 + 27 + (count + 1) * 2 + count * 20 + 4 + Math.min(count, 22) * 10
                + (rowProperties != null && rowProperties[1] != null ? rowProperties[1].length : 0);
        if (paraBuffer.length < size) {
            paraBuffer = new byte[size];
        }
        byte[] b = paraBuffer;
        int p = sprmByte(b, 0, 0x2416, 1);
        if (rowLevel <= 1) {
            p = sprmByte(b, p, 0x2417, 1);
        } else {
            p = sprmInt(b, p, 0x6649, rowLevel);
            p = sprmByte(b, p, 0x244B, 1);
            p = sprmByte(b, p, 0x244C, 1);
        }
        if (rowHeight != 0) {
            p = sprmShort(b, p, 0x9407, rowHeight);
        }
        // sprmTFCantSplit where the row may not break across pages, sprmTTableHeader where it repeats on each page
        if (!mergeRow) {
            p = sprmByte(b, p, 0x3403, 1);
        }
        if (nextPage) {
            p = sprmByte(b, p, 0x3404, 1);
        }
        if (count > 0) {
            p = writeShort(b, p, 0xD608);
            // the length counts the bytes after it, plus one
            p = writeShort(b, p, 1 + 1 + (count + 1) * 2 + count * 20);
            p = writeByte(b, p, count);
            for (int i = 0; i <= count; i++) {
                p = writeShort(b, p, edges[i]);
            }
            for (int i = 0; i < count; i++) {
                int flags = 0;
                if (mergeFlags != null && i < mergeFlags.length) {
                    flags = mergeFlags[i] == 1 ? 0x60 : mergeFlags[i] == 2 ? 0x20 : 0;
                }
                p = writeShort(b, p, flags);
                p = writeShort(b, p, edges[i + 1] - edges[i]);
                DCellAttr cell = cells != null && i < cells.length ? cells[i] : null;
                if (cell != null) {
                    p = writeBorder(b, p, cell.tbType, cell.tbWidth, cell.tbColor);
                    p = writeBorder(b, p, cell.lbType, cell.lbWidth, cell.lbColor);
                    p = writeBorder(b, p, cell.bbType, cell.bbWidth, cell.bbColor);
                    p = writeBorder(b, p, cell.rbType, cell.rbWidth, cell.rbColor);
                } else {
                    p += 16;
                    Arrays.fill(b, p - 16, p, (byte) 0);
                }
            }
            p = writeShading(b, p, cells, Math.min(count, 22));
        }
        // sprmTTableBorders80: the table's top, left, bottom and right borders, then its inside lines (slots 18-23)
        if (rowAttr != null) {
            p = writeByte(b, writeShort(b, p, 0xD605), 24);
            p = writeBorder(b, p, rowAttr.tbType, rowAttr.tbWidth, rowAttr.tbColor);
            p = writeBorder(b, p, rowAttr.lbType, rowAttr.lbWidth, rowAttr.lbColor);
            p = writeBorder(b, p, rowAttr.bbType, rowAttr.bbWidth, rowAttr.bbColor);
            p = writeBorder(b, p, rowAttr.rbType, rowAttr.rbWidth, rowAttr.rbColor);
            DoorsSheet aux = sheet != null ? sheet.getAuxSheet() : null;
            for (int slot = 18; slot <= 21; slot += 3) {
                Object type = aux != null ? aux.getCellObjectForFC(203, slot) : null;
                Object color = aux != null ? aux.getCellObjectForFC(203, slot + 1) : null;
                Object width = aux != null ? aux.getCellObjectForFC(203, slot + 2) : null;
                p = writeBorder(b, p, type instanceof Integer ? (Integer) type : -1, width instanceof Float ? (Float) width : 0f,
                        color instanceof Integer ? new Color((Integer) color) : null);
            }
        }
        if (rowProperties != null && rowProperties[1] != null) {
            p = copyBytes(b, p, rowProperties[1], rowProperties[1].length);
        }
        paraLength = p;
    }

    /** Word's border types (brcType) of the engine's (BorderTypes.borderNames: 0 single ... 23 inset). */
    static final int[] BORDER_TYPES = {1, 6, 22, 7, 8, 9, 3, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 23, 24, 25, 26, 27};

    /**
     * A BRC80: the width in eighths of a point, the line type and the colour (its ico when it is one of
     * the 16, else automatic) where the cell has a border; brcNil for a named "no line" (-2 with a width),
     * else none.
     */
    private int writeBorder(byte[] b, int p, int type, float width, Color color) {
        if (type < 0) {
            return writeInt(b, p, type == -2 && width > 0 ? -1 : 0);
        }
        p = writeByte(b, p, Math.max(2, Math.min(255, Math.round(width * 8))));
        p = writeByte(b, p, type < BORDER_TYPES.length ? BORDER_TYPES[type] : 1);
        int ico = 0;
        for (int i = 0; color != null && i < ParagraphReader.ICO_COLORS.length; i++) {
            if (ParagraphReader.ICO_COLORS[i] == (color.getRGB() & 0xFFFFFF)) {
                ico = i + 1;
            }
        }
        p = writeByte(b, p, ico);
        return writeByte(b, p, 0);
    }

    /**
     * sprmTDefTableShd for the first count cells when one of them is filled: a SHD each (the fore and
     * back colours as COLORREFs, the pattern), the cell's fill colour as the back colour of a clear
     * pattern; a cell without a fill gets automatic colours.
     */
    private int writeShading(byte[] b, int p, DCellAttr[] cells, int count) {
        emo.doors.SharedAttrLib lib = document.getSysSheet().getParent().getSharedAttrLib();
        Color[] fills = new Color[count];
        boolean filled = false;
        for (int i = 0; i < count && cells != null && i < cells.length; i++) {
            DCellAttr cell = cells[i];
            if (cell != null && cell.hasFillEffect && cell.fillIndex >= 1
                    && emo.commonkit.FillPaintKit.isFillOn(lib, 268435479, cell.fillIndex)) {
                // a pattern fill (type 2: the .docx reader's shading) shows its back colour
                fills[i] = emo.commonkit.FillPaintKit.getFillType(lib, 268435479, cell.fillIndex) == 2
                        ? emo.commonkit.FillPaintKit.getPatternBackColor(lib, 268435479, cell.fillIndex)
                        : emo.commonkit.FillPaintKit.getFillColor(lib, 268435479, cell.fillIndex);
                filled |= fills[i] != null;
            }
        }
        if (!filled) {
            return p;
        }
        p = writeShort(b, p, 0xD612);
        p = writeByte(b, p, count * 10);
        for (int i = 0; i < count; i++) {
            p = writeInt(b, p, 0xFF000000);
            Color fill = fills[i];
            p = fill == null ? writeInt(b, p, 0xFF000000)
                    : writeInt(b, p, fill.getRed() | fill.getGreen() << 8 | fill.getBlue() << 16);
            p = writeShort(b, p, 0);
        }
        return p;
    }

    // ---------------------------------------------------------------- sections

    /**
     * Ends section index at the text written so far: its end CP, and its properties (paper size,
     * margins, header and footer distances, break type, columns: count, spacing, equal widths,
     * the line between; the page alignment; a title page) as a SEPX that the stream puts
     * after the property pages, where the section table points.
     */
    public void writeParagraph(ComposeElement section, int index) throws IOException {
        AttributeSet2 attrs = section.getAttributes();
        byte[] b = new byte[64];
        int p = 2;
        // the engine's section types as Word's break codes (continuous, column, page, even, odd)
        final int[] breaks = {2, 0, 3, 4, 1};
        int type = styles.getSectionType(attrs);
        p = sprmByte(b, p, 0x3009, type >= 0 && type < breaks.length ? breaks[type] : 2);
        // a section without its own paper or margins shows the engine's default page and margins
        // (getPaperWidth's, getHeaderSpace's defaults), not Word's
        short[] paper = styles.getSectionPaper(attrs);
        p = sprmShort(b, p, 0xB01F, twips(styles.getPaperWidth(paper)));
        p = sprmShort(b, p, 0xB020, twips(styles.getPaperHeight(paper)));
        short[] margin = styles.getSectionMargin(attrs);
        p = sprmShort(b, p, 0x9023, twips(styles.getAboveMargin(margin)));
        p = sprmShort(b, p, 0x9024, twips(styles.getBelowMargin(margin)));
        p = sprmShort(b, p, 0xB021, twips(styles.getLeftMargin(margin)));
        p = sprmShort(b, p, 0xB022, twips(styles.getRightMargin(margin)));
        p = sprmShort(b, p, 0xB017, twips(styles.getHeaderSpace(margin)));
        p = sprmShort(b, p, 0xB018, twips(styles.getFooterSpace(margin)));
        int columns = styles.getColumnCount(attrs);
        if (columns > 1) {
            p = sprmShort(b, p, 0x500B, columns - 1);
            float[] space = styles.getColumnSpace(attrs);
            if (space != null && space.length > 0) {
                p = sprmShort(b, p, 0x900C, twips(space[0]));
            }
            p = sprmByte(b, p, 0x3005, styles.getColumnIsSameWidth(attrs) ? 1 : 0);
            if (styles.getColumnHasLines(attrs)) {
                p = sprmByte(b, p, 0x3019, 1);
            }
        }
        // sprmSVjc: Word's page alignment (top, center, both, bottom) of the engine's (top, center, bottom, both)
        int align = styles.getSectionAlignType(attrs);
        if (align > 0 && align <= 3) {
            p = sprmByte(b, p, 0x301A, align == 2 ? 3 : align == 3 ? 2 : 1);
        }
        if (styles.getSectionFirstPage(attrs)) {
            p = sprmByte(b, p, 0x300A, 1); // sprmSFTitlePage: the section's own first-page header and footer
        }
        writeShort(b, 0, p - 2);
        if (sectionStarts != null && index + 1 < sectionStarts.length) {
            sectionStarts[index + 1] = writer.getCharPosition();
        }
        if (sectionLengths != null && index < sectionLengths.length) {
            sectionLengths[index] = p;
        }
        writer.addSectionProperties(Arrays.copyOf(b, p));
    }

    // ---------------------------------------------------------------- property pages

    /**
     * Sorts the runs by start, cuts a run that an earlier one overlaps, fills the gaps between
     * runs with runs of no properties and (join: character runs) joins neighbours with the same
     * properties. Paragraphs stay one entry each: a PAPX FKP's FCs are paragraph boundaries
     * ([MS-DOC] PapxFkp rgfc), and the reader takes each entry as one paragraph.
     */
    private static void normalize(ArrayList<Run> runs, boolean join) {
        java.util.Collections.sort(runs, (x, y) -> Integer.compare(x.start, y.start));
        ArrayList<Run> out = new ArrayList<>(runs.size());
        for (Run run : runs) {
            Run last = out.isEmpty() ? null : out.get(out.size() - 1);
            if (last != null) {
                if (run.start < last.end) {
                    run.start = last.end;
                    if (run.end <= run.start) {
                        continue;
                    }
                } else if (run.start > last.end) {
                    out.add(new Run(last.end, run.start, 0, new byte[0]));
                    last = out.get(out.size() - 1);
                }
                if (join && last.sameProperties(run)) {
                    last.end = run.end;
                    continue;
                }
            } else if (run.start > ElementStream.TEXT_START) {
                out.add(new Run(ElementStream.TEXT_START, run.start, 0, new byte[0]));
            }
            out.add(run);
        }
        runs.clear();
        runs.addAll(out);
    }

    /**
     * Packs the runs into 512-byte pages and appends them to the stream: rgfc (one FC more than
     * runs), then per run a byte (CHPX) or a byte and a 12-byte PHE (PAPX) with the word offset of
     * its properties, the properties from the end of the page at even offsets, the run count in
     * the last byte. A CHPX is cb and the sprms; a PAPX is cb (or 0 and cb'), the style slot and
     * the sprms. Returns the first FC of each page and the end of the last run.
     */
    private int[] writePages(ArrayList<Run> runs, boolean paragraphs) throws IOException {
        if (runs.isEmpty()) {
            return new int[0];
        }
        int entry = paragraphs ? 13 : 1;
        IntList bounds = new IntList();
        int i = 0;
        while (i < runs.size()) {
            byte[] page = new byte[PAGE];
            int first = i;
            int n = 0;
            int top = PAGE - 1;
            while (i < runs.size()) {
                Run run = runs.get(i);
                int fixed = 4 * (n + 2) + entry * (n + 1);
                if (!paragraphs && run.grpprl.length == 0) {
                    // a character run without properties: offset 0, nothing stored
                    if (top < fixed || n == 255) {
                        break;
                    }
                    offsets[n] = 0;
                } else {
                    byte[] props = properties(run, paragraphs);
                    int bottom = (top - props.length) & ~1;
                    if (bottom < fixed || n == 255) {
                        break;
                    }
                    System.arraycopy(props, 0, page, bottom, props.length);
                    // the offset bytes follow rgfc, whose size is known only when the page is full
                    offsets[n] = bottom / 2;
                    top = bottom;
                }
                n++;
                i++;
            }
            if (n == 0) {
                // a property group too big for a page: the run keeps no properties
                offsets[0] = 0;
                n = 1;
                i++;
            }
            for (int k = 0; k < n; k++) {
                writeInt(page, 4 * k, runs.get(first + k).start);
            }
            writeInt(page, 4 * n, runs.get(first + n - 1).end);
            int rgb = 4 * (n + 1);
            for (int k = 0; k < n; k++) {
                page[rgb + entry * k] = (byte) offsets[k];
            }
            page[PAGE - 1] = (byte) n;
            bounds.add(runs.get(first).start);
            writer.writeBytes(page);
        }
        bounds.add(runs.get(runs.size() - 1).end);
        return bounds.toArray();
    }

    private final int[] offsets = new int[256];

    private byte[] properties(Run run, boolean paragraph) {
        if (!paragraph) {
            int length = run.grpprl.length;
            byte[] chpx = new byte[1 + length];
            chpx[0] = (byte) length;
            System.arraycopy(run.grpprl, 0, chpx, 1, length);
            return chpx;
        }
        int length = 2 + run.grpprl.length;
        byte[] papx;
        int p;
        if (length % 2 == 1) {
            papx = new byte[1 + length];
            papx[0] = (byte) ((length + 1) / 2);
            p = 1;
        } else {
            papx = new byte[2 + length];
            papx[0] = 0;
            papx[1] = (byte) (length / 2);
            p = 2;
        }
        p = writeShort(papx, p, run.style);
        System.arraycopy(run.grpprl, 0, papx, p, run.grpprl.length);
        return papx;
    }

    /** Drops what the document's writing kept. */
    public void release() {
        charRuns.clear();
        paraRuns.clear();
        fonts.clear();
        styleSets.clear();
        styleIndexMap.clear();
        linkedStyleMap.clear();
        pendingStyles.clear();
        usedStyles.clear();
        idList.clear();
        rowProperties = null;
        rowPropertiesStack = null;
        rowLevelStack = null;
        currentParagraph = null;
        currentAttributes = null;
        styleAttributes = null;
        defaultAttributes = null;
        baseStyleSet = null;
        currentElement = null;
        firstRun = null;
        firstElementRef = null;
        lastElementRef = null;
        document = null;
        writer = null;
        recordWriter = null;
        owner = null;
        styles = null;
    }
}

package emo.fc.rtf;

import app.convert.RandomAccessStream;
import app.doc.util.ShortTableSearch;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.WPDocument;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Vector;

/**
 * The RTF text writer shared by RtfExporter and ShapeRtfWriter: groups, control words, escaped
 * text, the font and colour tables that the body fills while it is written, and the document,
 * section, paragraph, character and list properties of the text model.
 * <p>
 * Lengths of the model are in points; RTF takes twips (a twentieth of a point) and font sizes in
 * half points.
 */
public class RtfWriter {

    /** The paragraph attributes the current run's attributes resolve against. */
    public AttributeSet2 currentAttributes;
    /** The attributes of style 0. */
    public ESimpleAttributeSet normalStyle;
    /** Table depth of the row and of the paragraphs being written; 1 is a top-level table. */
    public int nestLevel;
    public boolean cellEnd;
    public boolean needRaoPai;
    public Object tableProperty;
    public Element2 firstRun;
    public long runOffset;
    public int lastAttrIndex = -1;
    public Vector<String> listPictures;
    public boolean writingBody;
    public boolean shapeTextMode;
    public int footnoteCount;
    public int endnoteCount;
    // run state that RtfExporter saves and restores around nested stories
    public boolean stateFlag;
    public int stateCount;
    public int stateMode;
    public int stateIndex = -1;
    public Object stateObject;
    public boolean stateActive;

    /** Header and footer destinations by index: odd, even, both and first page. */
    private static final String[] STORY_NAMES = {"headerr", "headerl", "header", "headerf",
            "footerr", "footerl", "footer", "footerf"};
    /** Built-in paragraph style names by style id (0 Normal, 1 to 9 headings). */
    private static final String[] BUILTIN_STYLES = {"Normal", "heading 1", "heading 2", "heading 3",
            "heading 4", "heading 5", "heading 6", "heading 7", "heading 8", "heading 9"};
    /** Underline control words by the model's underline type. */
    static final String[] UNDERLINES = {null, "ulw", "ul", "uldb", "ulth", "uld", "ulthd",
            "uldash", "ulthdash", "ulldash", "ulthldash", "uldashd", "ulthdashd", "uldashdd",
            "ulthdashdd", "ulwave", "ulhwave", "ululdbwave"};
    /** Paragraph alignment by the model's align type. */
    private static final String[] ALIGNS = {"ql", "qc", "qr", "qj", "qd"};
    /** Tab stop kinds by the model's tab type (1 center, 2 right, 3 decimal) and leaders by its leader (1 dot .. 5 middle dot). */
    private static final String[] TAB_KINDS = {null, "tqc", "tqr", "tqdec"};
    private static final String[] TAB_LEADERS = {null, "tldot", "tlhyph", "tlul", "tlth", "tlmdot"};

    private RandomAccessStream out;
    private final WPDocument document;
    private final DoorsWorkbook book;
    private final STAttrStyleManager model;
    private final Vector<String> fonts = new Vector<String>();
    private final Vector<Color> colors = new Vector<Color>();
    private final Vector<Integer> listIds = new Vector<Integer>();
    private int depth;
    /** A control word was written last, so text that starts with a letter, digit or space needs a space first. */
    private boolean delimit;

    public RtfWriter(RandomAccessStream out, WPDocument document, DoorsWorkbook book) {
        this.out = out;
        this.document = document;
        this.book = book;
        this.model = document.getAttributeStyleManager();
        this.footnoteCount = document.getFootNoteCount();
        this.endnoteCount = document.getEndNoteCount();
        // before the first paragraph (the note separators come first) runs resolve against the
        // document's defaults
        this.currentAttributes = new ESimpleAttributeSet();
    }

    public void setOutput(RandomAccessStream out) {
        this.out = out;
        this.delimit = false;
    }

    // ------------------------------------------------------------------ output

    private void put(String s) {
        try {
            out.write(s.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void putText(String s) {
        if (s.length() == 0) {
            return;
        }
        char c = s.charAt(0);
        if (delimit && (Character.isLetterOrDigit(c) || c == '-')) {
            put(" ");
        }
        put(s);
        delimit = false;
    }

    public void openGroup() {
        put("{");
        depth++;
        delimit = false;
    }


    public void closeGroup() {
        put("}");
        depth--;
        delimit = false;
    }


    /** Writes \word; a word with a space ("sn pib") carries its own text. */
    public void writeControlWord(String word) {
        put("\\");
        put(word);
        char last = word.charAt(word.length() - 1);
        delimit = Character.isLetterOrDigit(last);
    }



    public void writeControlWordValue(String word, int value) {
        put("\\");
        put(word);
        put(Integer.toString(value));
        delimit = true;
    }

    public void writeControlWordValue(String word, Integer value) {
        writeControlWordValue(word, value.intValue());
    }

    public void writeControlWordValue(String word, byte value) {
        writeControlWordValue(word, (int) value);
    }



    /** Writes s as it is, after a space when it would run into the last control word. */
    public void writeRawText(String s) {
        if (s != null) {
            putText(s);
        }
    }


    /**
     * Writes text with \, { and } escaped, tabs as \tab, paragraph ends as \par and characters
     * past ASCII as \\uN?. The paragraph end of a cell's last run (cellEnd) closes the cell.
     */
    public void writeText(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (cellEnd && text.charAt(text.length() - 1) == '\n') {
            putEscaped(text.substring(0, text.length() - 1));
            writeControlWord(nestLevel > 1 ? "nestcell" : "cell");
            return;
        }
        putEscaped(text);
    }

    /**
     * Text after a control word: a leading space is text here, so the word gets its own
     * delimiter first (a raw " " written with writeRawText is the delimiter itself).
     */
    private void putEscaped(String text) {
        String s = escape(text);
        if (delimit && s.length() > 0 && s.charAt(0) == ' ') {
            put(" ");
        }
        putText(s);
    }


    static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        boolean control = false;
        for (int i = 0, n = text.length(); i < n; i++) {
            char c = text.charAt(i);
            if (control && (Character.isLetterOrDigit(c) || c == ' ' || c == '-')) {
                sb.append(' ');
            }
            control = false;
            if (c == '\\' || c == '{' || c == '}') {
                sb.append('\\').append(c);
            } else if (c == '\t') {
                sb.append("\\tab");
                control = true;
            } else if (c == '\u000b') {
                sb.append("\\line");
                control = true;
            } else if (c == '\u000e' || c == '\u000f') {
                // the column and page breaks (as the .docx writer's br types)
                sb.append(c == '\u000e' ? "\\column" : "\\page");
                control = true;
            } else if (c == '\n') {
                sb.append("\\par");
                control = true;
            } else if (c < 0x20) {
                // other control characters have no text form
            } else if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append("\\u").append((int) (short) c).append('?');
            }
        }
        if (control) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** Opens the header or footer destination with this index, 0 to 3 headers and 4 to 7 footers. */
    public void writeNumber(int index) {
        if (index >= 0 && index < STORY_NAMES.length) {
            writeControlWord(STORY_NAMES[index]);
        }
    }

    public void writeDelimiter() {
        put(" ");
        delimit = false;
    }


    public void newLine() {
        put("\r\n");
        delimit = false;
    }

    // ------------------------------------------------------------------ information group

    /** {\key value}, left out when value is empty. */
    public void writeNamedString(String key, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        openGroup();
        writeControlWord(key);
        writeText(value);
        closeGroup();
    }


    /** {\key text}, written even when text is empty. */
    public void writeKeywordText(String key, String text) {
        openGroup();
        writeControlWord(key);
        writeText(text == null ? "" : text);
        closeGroup();
    }

    public void writeIntProperty(String key, int value) {
        openGroup();
        writeControlWordValue(key, value);
        closeGroup();
    }

    /** {\key\yr\mo\dy\hr\min} for a time in milliseconds; nothing for a time of 0 or less. */
    public void writeTime(String key, long time) {
        if (time <= 0) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        openGroup();
        writeControlWord(key);
        writeControlWordValue("yr", c.get(Calendar.YEAR));
        writeControlWordValue("mo", c.get(Calendar.MONTH) + 1);
        writeControlWordValue("dy", c.get(Calendar.DAY_OF_MONTH));
        writeControlWordValue("hr", c.get(Calendar.HOUR_OF_DAY));
        writeControlWordValue("min", c.get(Calendar.MINUTE));
        closeGroup();
    }


    // ------------------------------------------------------------------ font and colour tables

    /** The index of name in the font table, adding it when new; a null name gives 0. */
    public int getFontIndex(String name) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        int index = fonts.indexOf(name);
        if (index < 0) {
            fonts.addElement(name);
            index = fonts.size() - 1;
        }
        return index;
    }


    public void writeFontTable() {
        if (fonts.isEmpty()) {
            fonts.addElement("Times New Roman");
        }
        openGroup();
        writeControlWord("fonttbl");
        for (int i = 0, n = fonts.size(); i < n; i++) {
            String name = fonts.elementAt(i);
            openGroup();
            writeControlWordValue("f", i);
            writeControlWord("fnil");
            writeControlWordValue("fcharset", isAsciiName(name) ? 0 : 134);
            writeText(name);
            writeRawText(";");
            closeGroup();
        }
        closeGroup();
        newLine();
    }

    private static boolean isAsciiName(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) > 0x7f) {
                return false;
            }
        }
        return true;
    }

    /** The index of color in the colour table, from 1; 0 (automatic) for null. */
    public int getColorIndex(Color color) {
        if (color == null) {
            return 0;
        }
        for (int i = 0, n = colors.size(); i < n; i++) {
            if (colors.elementAt(i).getRGB() == color.getRGB()) {
                return i + 1;
            }
        }
        colors.addElement(color);
        return colors.size();
    }

    public void writeColorTable() {
        openGroup();
        writeControlWord("colortbl");
        writeRawText(";");
        for (int i = 0, n = colors.size(); i < n; i++) {
            Color c = colors.elementAt(i);
            writeControlWordValue("red", c.getRed());
            writeControlWordValue("green", c.getGreen());
            writeControlWordValue("blue", c.getBlue());
            writeRawText(";");
        }
        closeGroup();
        newLine();
    }

    /** The built-in English name of a built-in style id, else name. */
    public String getStyleName(String name, int styleId) {
        if (styleId >= 0 && styleId < BUILTIN_STYLES.length) {
            return BUILTIN_STYLES[styleId];
        }
        return name;
    }

    // ------------------------------------------------------------------ character properties

    public void writeCharAttributes(short[] attrs) {
        writeCharacterAttributes(new ESimpleAttributeSet(attrs));
    }


    /** Fonts, size, bold, italic, underline, strike, colours, caps, script, hidden and spacing. */
    public void writeCharacterAttributes(AttributeSet2 a) {
        if (a == null) {
            return;
        }
        AttributeSet2 p = currentAttributes;
        String latin = p != null ? model.getLatinNameForFC(a, p) : model.getLatinNameForFC(a);
        String asia = p != null ? model.getAsiaNameForFC(a, p) : model.getAsiaNameForFC(a);
        if (latin != null) {
            writeControlWordValue("f", getFontIndex(latin));
        }
        if (asia != null) {
            writeControlWordValue("af", getFontIndex(asia));
        }
        float size = p != null ? model.getFontSize(a, p) : model.getFontSize(a);
        if (size > 0) {
            writeControlWordValue("fs", Math.round(size * 2));
        }
        if (p != null ? model.isBold(a, p) : model.isBold(a)) {
            writeControlWord("b");
        }
        if (p != null ? model.isItalic(a, p) : model.isItalic(a)) {
            writeControlWord("i");
        }
        int underline = p != null ? model.getUnderlineType(a, p) : model.getUnderlineType(a);
        if (underline > 0 && underline < UNDERLINES.length) {
            writeControlWord(UNDERLINES[underline]);
            Color uc = p != null ? model.getUnderlineColor(a, p) : model.getUnderlineColor(a);
            if (uc != null) {
                writeControlWordValue("ulc", getColorIndex(uc));
            }
        }
        int strike = p != null ? model.getStrikeType(a, p) : model.getStrikeType(a);
        if (strike == 1) {
            writeControlWord("strike");
        } else if (strike == 2) {
            writeControlWord("striked1");
        }
        Color color = p != null ? model.getFontColor(a, p) : model.getFontColor(a);
        if (color != null) {
            writeControlWordValue("cf", getColorIndex(color));
        }
        Color highlight = model.getHighlightColor(a);
        if (highlight != null) {
            writeControlWordValue("highlight", getColorIndex(highlight));
        }
        int caps = p != null ? model.getCapsType(a, p) : model.getCapsType(a);
        if (caps == 1) {
            writeControlWord("scaps");
        } else if (caps == 2) {
            writeControlWord("caps");
        }
        int script = p != null ? model.getScriptType(a, p) : model.getScriptType(a);
        if (script == 1) {
            writeControlWord("super");
        } else if (script == 2) {
            writeControlWord("sub");
        }
        if (p != null ? model.isHidden(a, p) : model.isHidden(a)) {
            writeControlWord("v");
        }
        if (p != null ? model.isShadow(a, p) : model.isShadow(a)) {
            writeControlWord("shad");
        }
        if (p != null ? model.isHollow(a, p) : model.isHollow(a)) {
            writeControlWord("outl");
        }
        if (p != null ? model.isEmboss(a, p) : model.isEmboss(a)) {
            writeControlWord("embo");
        }
        if (p != null ? model.isEngrave(a, p) : model.isEngrave(a)) {
            writeControlWord("impr");
        }
        float space = p != null ? model.getCharSpace(a, p) : model.getCharSpace(a);
        if ((p != null ? model.getCharSpaceType(a, p) : model.getCharSpaceType(a)) == 2) {
            space = -space;
        }
        if (space != 0) {
            writeControlWordValue("expndtw", Math.round(space * 20));
        }
        float zoom = p != null ? model.getCharZoom(a, p) : model.getCharZoom(a);
        if (zoom > 0 && zoom != 1 && zoom != 100) {
            writeControlWordValue("charscalex", Math.round(zoom <= 10 ? zoom * 100 : zoom));
        }
        // the raised (type 1) or lowered (type 2) position, its size in points, in half-points
        float position = p != null ? model.getCharPosition(a, p) : model.getCharPosition(a);
        int positionType = p != null ? model.getCharPositionType(a, p) : model.getCharPositionType(a);
        if (position != 0 && positionType == 1) {
            writeControlWordValue("up", Math.round(position * 2));
        } else if (position != 0 && positionType == 2) {
            writeControlWordValue("dn", Math.round(position * 2));
        }
    }

    // ------------------------------------------------------------------ paragraph properties

    /**
     * Alignment, indents, spacing, line spacing, pagination and list of a paragraph. With
     * ignoreBased the attributes are a style's own (as in the style sheet); res leaves the list
     * out.
     */
    public void writeParagraphAttributes(AttributeSet2 a, boolean ignoreBased, boolean res) {
        if (a == null) {
            return;
        }
        int align = model.getParaAlignType(a);
        if (align > 0 && align < ALIGNS.length) {
            writeControlWord(ALIGNS[align]);
        }
        int left = twips(model.getParaLeftIndent(a));
        int right = twips(model.getParaRightIndent(a));
        if (left != 0) {
            writeControlWordValue("li", left);
            writeControlWordValue("lin", left);
        }
        if (right != 0) {
            writeControlWordValue("ri", right);
            writeControlWordValue("rin", right);
        }
        int special = model.getParaSpecialIndentType(a);
        int specialValue = twips(model.getParaSpecialIndentValue(a));
        if (special == 1 && specialValue != 0) {
            writeControlWordValue("fi", specialValue);
        } else if (special == 2 && specialValue != 0) {
            writeControlWordValue("fi", -specialValue);
        }
        // a space set in lines (the by-char flag) is hundredths of a line: \lisb, \lisa
        boolean beforeLines = model.isParaBeforeSpaceByChar(a);
        boolean afterLines = model.isParaAfterSpaceByChar(a);
        int before = beforeLines ? Math.round(model.getParaBeforeSpace(a) * 100) : twips(model.getParaBeforeSpace(a));
        int after = afterLines ? Math.round(model.getParaAfterSpace(a) * 100) : twips(model.getParaAfterSpace(a));
        if (before != 0) {
            writeControlWordValue(beforeLines ? "lisb" : "sb", before);
        }
        if (after != 0) {
            writeControlWordValue(afterLines ? "lisa" : "sa", after);
        }
        int lineType = model.getParaLineSpaceType(a);
        float lineValue = model.getParaLineSpaceValue(a);
        switch (lineType) {
            case 1:
                writeControlWordValue("sl", 360);
                writeControlWordValue("slmult", 1);
                break;
            case 2:
                writeControlWordValue("sl", 480);
                writeControlWordValue("slmult", 1);
                break;
            case 3:
                writeControlWordValue("sl", twips(lineValue));
                writeControlWordValue("slmult", 0);
                break;
            case 4:
                writeControlWordValue("sl", -twips(lineValue));
                writeControlWordValue("slmult", 0);
                break;
            case 5:
                writeControlWordValue("sl", Math.round(lineValue * 240));
                writeControlWordValue("slmult", 1);
                break;
            default:
                break;
        }
        if (model.isInSamePageWithNextPara(a)) {
            writeControlWord("keepn");
        }
        if (model.isNoNewPageInPara(a)) {
            writeControlWord("keep");
        }
        if (model.isNoSpaceBetweenSamePara(a)) {
            writeControlWord("contextualspace");
        }
        if (model.isNoLinenumber(a)) {
            writeControlWord("noline");
        }
        if (model.isNewPageBeforePara(a)) {
            writeControlWord("pagebb");
        }
        if (model.isIsolatedParaControl(a)) {
            writeControlWord("widctlpar");
        } else {
            writeControlWord("nowidctlpar");
        }
        // the outline level the paragraph or style holds itself (1 to 9: Heading 1 to 9, 0 body text, as the engine's TOC and
        // outline read it); \outlinelevel counts from 0
        int level = model.getParaLevel(a);
        if (level >= 1 && level <= 9 && AttributeUtil.hasAttribute(a, -328, document)) {
            writeControlWordValue("outlinelevel", level - 1);
        }
        // tab stops: the leader and kind words before each \tx (a bar tab is \tb); types 0 left .. 4 bar, leaders 1 dot ..
        // 5 middle dot, as the .docx reader gives them
        short[] tabs = model.getTabset(a);
        for (int i = 0; i < AttributeUtil.getTabCount(tabs); i++) {
            int type = AttributeUtil.getTabType(tabs, i);
            int leader = AttributeUtil.getTabLeader(tabs, i);
            if (type < 0 || type > 4) {
                continue;
            }
            if (leader > 0 && leader < TAB_LEADERS.length) {
                writeControlWord(TAB_LEADERS[leader]);
            }
            if (type > 0 && type < 4) {
                writeControlWord(TAB_KINDS[type]);
            }
            writeControlWordValue(type == 4 ? "tb" : "tx", twips(AttributeUtil.getTabPosition(tabs, i)));
        }
        if (!res) {
            int list = model.getParaBNIndex(a);
            if (list >= 0) {
                writeControlWordValue("ls", list + 1);
                writeControlWordValue("ilvl", Math.max(0, (int) model.getParaBNLevel(a)));
            }
        }
    }

    private static int twips(float points) {
        return Math.round(points * 20);
    }

    // ------------------------------------------------------------------ document and sections

    /** Paper size and margins of the first section, as the document's. */
    public void writeDocumentFormat(Element2 section) {
        short[] paper = model.getSectionPaper(section);
        short[] margin = model.getSectionMargin(section);
        writePage("paperw", "paperh", paper);
        writeMargins("margl", "margr", "margt", "margb", margin);
        newLine();
    }

    /**
     * Starts a section: \sect before every section after the first, then \sectd with its break
     * type, page size, margins, header and footer distances, columns and title page.
     */
    public void beginElement(ComposeElement section, int level) {
        if (level > 0) {
            writeControlWord("sect");
        }
        writeControlWord("sectd");
        // how the section starts (the model's types, HtmlExporter.writeSectionBreak: 0 new page,
        // 1 continuous, 2 even page, 3 odd page, 4 new column)
        int type = model.getSectionType(section.getAttributes());
        writeControlWord(type == 1 ? "sbknone" : type == 2 ? "sbkeven" : type == 3 ? "sbkodd" : type == 4 ? "sbkcol" : "sbkpage");
        short[] paper = model.getSectionPaper(section);
        short[] margin = model.getSectionMargin(section);
        writePage("pgwsxn", "pghsxn", paper);
        writeMargins("marglsxn", "margrsxn", "margtsxn", "margbsxn", margin);
        if (margin != null && margin.length > 0) {
            writeControlWordValue("headery", twips(model.getHeaderSpace(margin)));
            writeControlWordValue("footery", twips(model.getFooterSpace(margin)));
        }
        int columns = model.getColumnCount(section);
        if (columns > 1) {
            writeControlWordValue("cols", columns);
            float[] spaces = model.getColumnSpace(section);
            if (spaces != null && spaces.length > 0) {
                writeControlWordValue("colsx", twips(spaces[0]));
            }
        }
        if (model.getSectionFirstPage(section)) {
            writeControlWord("titlepg");
        }
        if (model.getSectionOddEvenPage(document) && level == 0) {
            writeControlWord("facingp");
        }
        newLine();
    }

    private void writePage(String width, String height, short[] paper) {
        // a section without its own paper shows the engine's default page (getPaperWidth's default)
        int w = twips(model.getPaperWidth(paper));
        int h = twips(model.getPaperHeight(paper));
        if (w > 0 && h > 0) {
            writeControlWordValue(width, w);
            writeControlWordValue(height, h);
            if (w > h && width.startsWith("pgw")) {
                writeControlWord("lndscpsxn");
            }
        }
    }

    private void writeMargins(String left, String right, String top, String bottom, short[] margin) {
        if (margin == null || margin.length == 0) {
            return;
        }
        writeControlWordValue(left, twips(model.getLeftMargin(margin)));
        writeControlWordValue(right, twips(model.getRightMargin(margin)));
        writeControlWordValue(top, twips(model.getAboveMargin(margin)));
        writeControlWordValue(bottom, twips(model.getBelowMargin(margin)));
    }

    // ------------------------------------------------------------------ lists

    /** One {\list} of the list table: its nine levels from rows 53 to 61 of the aux sheet. */
    public void writeList(BulletCellObject bullet, int column) {
        DoorsSheet aux = document.getAuxSheet();
        int id = bullet.getListId() > 0 ? bullet.getListId() : column + 1;
        openGroup();
        writeControlWord("list");
        writeControlWordValue("listtemplateid", id);
        if (bullet.isSingleLevel()) {
            writeControlWord("listsimple");
        }
        for (int level = 0; level < 9; level++) {
            Object value = aux.getCellObjectForFC(level + 53, column);
            if (!(value instanceof ListLevel)) {
                break;
            }
            writeListLevel((ListLevel) value, level);
        }
        writeControlWordValue("listid", id);
        closeGroup();
        newLine();
        while (listIds.size() <= column) {
            listIds.addElement(null);
        }
        listIds.setElementAt(id, column);
    }

    private void writeListLevel(ListLevel level, int index) {
        openGroup();
        writeControlWord("listlevel");
        int format = level.getNumberFormat();
        // the level's number format is the \levelnfc code itself (ValueParser's formats; the .doc
        // reader CellStates and writer take it as the nfc): 23 bullet, 127 none (255)
        boolean bullet = level.hasPicture() || format == 23;
        int nfc = bullet ? 23 : format == 127 ? 255 : Math.max(0, format);
        writeControlWordValue("levelnfc", nfc);
        writeControlWordValue("levelnfcn", nfc);
        writeControlWordValue("leveljc", Math.max(0, (int) level.getAlignType()));
        writeControlWordValue("levelfollow", Math.max(0, level.getFollowKind()));
        writeControlWordValue("levelstartat", level.getStartAt());
        if (level.isLegal()) {
            writeControlWord("levellegal");
        }
        // \leveltext: the length, then the text with each level placeholder as \'0N
        char[] text = level.getLevelText();
        byte[] places = level.getLevelNumbers();
        StringBuilder levelText = new StringBuilder();
        StringBuilder numbers = new StringBuilder();
        int length = 0;
        for (int i = 0; text != null && i < text.length; i++) {
            boolean place = false;
            if (places != null) {
                // the level numbers' places count from 1 (AwManager, the .doc LVL's rgbxchNums)
                for (byte b : places) {
                    if (b == i + 1) {
                        place = true;
                        break;
                    }
                }
            }
            if (place && text[i] < 9) {
                levelText.append("\\'0").append((int) text[i]);
                numbers.append("\\'").append(hex2(length + 1));
            } else {
                levelText.append(escape(String.valueOf(text[i])));
            }
            length++;
        }
        openGroup();
        writeControlWord("leveltext");
        put("\\'" + hex2(length));
        put(levelText.toString());
        put(";");
        closeGroup();
        openGroup();
        writeControlWord("levelnumbers");
        put(numbers.toString());
        put(";");
        closeGroup();
        short[] symbol = level.getFontAttrs();
        String font = symbol != null && ShortTableSearch.findValue(symbol, 106) >= 0 ? model.getLatinName(symbol) : null;
        if (font != null) {
            writeControlWordValue("f", getFontIndex(font));
        }
        // ListLevel gives both positions in twips already (as WriteContext writes them to the .doc)
        int indent = level.getTextPosition();
        int first = level.getNumberPosition() - level.getTextPosition();
        writeControlWordValue("fi", first);
        writeControlWordValue("li", indent);
        writeControlWordValue("lin", indent);
        closeGroup();
    }

    private static String hex2(int value) {
        String h = Integer.toHexString(value & 255);
        return h.length() == 1 ? "0" + h : h;
    }


    /** {\*\listoverridetable} with one override, \ls N, for each list written. */
    public void writeListOverrides(int columns) {
        openGroup();
        writeControlWord("*");
        writeControlWord("listoverridetable");
        for (int i = 0; i < columns && i < listIds.size(); i++) {
            Integer id = listIds.elementAt(i);
            if (id == null) {
                continue;
            }
            openGroup();
            writeControlWord("listoverride");
            writeControlWordValue("listid", id);
            writeControlWordValue("listoverridecount", 0);
            writeControlWordValue("ls", i + 1);
            closeGroup();
        }
        closeGroup();
        newLine();
    }

    // ------------------------------------------------------------------ end

    public void release() {
        fonts.clear();
        colors.clear();
        listIds.clear();
        currentAttributes = null;
        normalStyle = null;
        firstRun = null;
        listPictures = null;
        stateObject = null;
        tableProperty = null;
    }

}

package emo.fc.rtf;

import app.convert.RandomAccessStream;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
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
    /** Table depth of the row being written; 1 is a top-level table. */
    public int nestLevel;
    /** Table depth of the paragraph being written. */
    public int tableLevel;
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
    private static final String[] UNDERLINES = {null, "ulw", "ul", "uldb", "ulth", "uld", "ulthd",
            "uldash", "ulthdash", "ulldash", "ulthldash", "uldashd", "ulthdashd", "uldashdd",
            "ulthdashdd", "ulwave", "ulhwave", "ululdbwave"};
    /** Paragraph alignment by the model's align type. */
    private static final String[] ALIGNS = {"ql", "qc", "qr", "qj", "qd"};
    /** List number formats (\levelnfc) by the level's number format. */
    private static final int[] NUMBER_FORMATS = {0, 1, 2, 3, 4, 23, 255};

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

    public void beginGroup() {
        openGroup();
    }

    public void closeGroup() {
        put("}");
        depth--;
        delimit = false;
    }

    public void endGroup() {
        closeGroup();
    }

    /** Writes \word; a word with a space ("sn pib") carries its own text. */
    public void writeKeyword(String word) {
        put("\\");
        put(word);
        char last = word.charAt(word.length() - 1);
        delimit = Character.isLetterOrDigit(last);
    }

    public void writeControl(String word) {
        writeKeyword(word);
    }

    public void writeControlWord(String word) {
        writeKeyword(word);
    }

    public void writeKeywordValue(String word, int value) {
        put("\\");
        put(word);
        put(Integer.toString(value));
        delimit = true;
    }

    public void writeKeywordValue(String word, Integer value) {
        writeKeywordValue(word, value.intValue());
    }

    public void writeKeywordValue(String word, byte value) {
        writeKeywordValue(word, (int) value);
    }

    public void writeControlValue(String word, int value) {
        writeKeywordValue(word, value);
    }

    public void writeControlWordValue(String word, int value) {
        writeKeywordValue(word, value);
    }

    /** Writes s as it is, after a space when it would run into the last control word. */
    public void writeRaw(String s) {
        if (s != null) {
            putText(s);
        }
    }

    public void writeRawText(String s) {
        writeRaw(s);
    }

    /** Writes text with \, { and } escaped, tabs as \tab and characters past ASCII as \\uN?. */
    public void writeText(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        putText(escape(text));
    }

    public void writeValue(String text) {
        writeText(text);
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
            writeKeyword(STORY_NAMES[index]);
        }
    }

    public void writeSpace() {
        put(" ");
        delimit = false;
    }

    public void writeDelimiter() {
        writeSpace();
    }

    public void newLine() {
        put("\r\n");
        delimit = false;
    }

    // ------------------------------------------------------------------ information group

    /** {\key value}, left out when value is empty. */
    public void writeProperty(String key, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        openGroup();
        writeKeyword(key);
        writeText(value);
        closeGroup();
    }

    public void writeNamedString(String key, String value) {
        writeProperty(key, value);
    }

    /** {\key text}, written even when text is empty. */
    public void writeKeywordText(String key, String text) {
        openGroup();
        writeKeyword(key);
        writeText(text == null ? "" : text);
        closeGroup();
    }

    public void writeIntProperty(String key, int value) {
        openGroup();
        writeKeywordValue(key, value);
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
        writeKeyword(key);
        writeKeywordValue("yr", c.get(Calendar.YEAR));
        writeKeywordValue("mo", c.get(Calendar.MONTH) + 1);
        writeKeywordValue("dy", c.get(Calendar.DAY_OF_MONTH));
        writeKeywordValue("hr", c.get(Calendar.HOUR_OF_DAY));
        writeKeywordValue("min", c.get(Calendar.MINUTE));
        closeGroup();
    }

    public void endInfoBlock() {
        newLine();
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

    /** Puts a font in the font table. */
    public void setFontName(String name) {
        getFontIndex(name);
    }

    public void writeFontTable() {
        if (fonts.isEmpty()) {
            fonts.addElement("Times New Roman");
        }
        openGroup();
        writeKeyword("fonttbl");
        for (int i = 0, n = fonts.size(); i < n; i++) {
            String name = fonts.elementAt(i);
            openGroup();
            writeKeywordValue("f", i);
            writeKeyword("fnil");
            writeKeywordValue("fcharset", isAsciiName(name) ? 0 : 134);
            writeText(name);
            writeRaw(";");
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
        writeKeyword("colortbl");
        writeRaw(";");
        for (int i = 0, n = colors.size(); i < n; i++) {
            Color c = colors.elementAt(i);
            writeKeywordValue("red", c.getRed());
            writeKeywordValue("green", c.getGreen());
            writeKeywordValue("blue", c.getBlue());
            writeRaw(";");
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

    public void writeCharAttributeSet(ESimpleAttributeSet set) {
        writeCharacterAttributes(set);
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
            writeKeywordValue("f", getFontIndex(latin));
        }
        if (asia != null) {
            writeKeywordValue("af", getFontIndex(asia));
        }
        float size = p != null ? model.getFontSize(a, p) : model.getFontSize(a);
        if (size > 0) {
            writeKeywordValue("fs", Math.round(size * 2));
        }
        if (p != null ? model.isBold(a, p) : model.isBold(a)) {
            writeKeyword("b");
        }
        if (p != null ? model.isItalic(a, p) : model.isItalic(a)) {
            writeKeyword("i");
        }
        int underline = p != null ? model.getUnderlineType(a, p) : model.getUnderlineType(a);
        if (underline > 0 && underline < UNDERLINES.length) {
            writeKeyword(UNDERLINES[underline]);
            Color uc = p != null ? model.getUnderlineColor(a, p) : model.getUnderlineColor(a);
            if (uc != null) {
                writeKeywordValue("ulc", getColorIndex(uc));
            }
        }
        int strike = p != null ? model.getStrikeType(a, p) : model.getStrikeType(a);
        if (strike == 1) {
            writeKeyword("strike");
        } else if (strike == 2) {
            writeKeyword("striked1");
        }
        Color color = p != null ? model.getFontColor(a, p) : model.getFontColor(a);
        if (color != null) {
            writeKeywordValue("cf", getColorIndex(color));
        }
        Color highlight = model.getHighlightColor(a);
        if (highlight != null) {
            writeKeywordValue("highlight", getColorIndex(highlight));
        }
        int caps = p != null ? model.getCapsType(a, p) : model.getCapsType(a);
        if (caps == 1) {
            writeKeyword("scaps");
        } else if (caps == 2) {
            writeKeyword("caps");
        }
        int script = p != null ? model.getScriptType(a, p) : model.getScriptType(a);
        if (script == 1) {
            writeKeyword("super");
        } else if (script == 2) {
            writeKeyword("sub");
        }
        if (p != null ? model.isHidden(a, p) : model.isHidden(a)) {
            writeKeyword("v");
        }
        if (p != null ? model.isShadow(a, p) : model.isShadow(a)) {
            writeKeyword("shad");
        }
        if (p != null ? model.isHollow(a, p) : model.isHollow(a)) {
            writeKeyword("outl");
        }
        if (p != null ? model.isEmboss(a, p) : model.isEmboss(a)) {
            writeKeyword("embo");
        }
        if (p != null ? model.isEngrave(a, p) : model.isEngrave(a)) {
            writeKeyword("impr");
        }
        float space = p != null ? model.getCharSpace(a, p) : model.getCharSpace(a);
        if (space != 0) {
            writeKeywordValue("expndtw", Math.round(space * 20));
        }
        float zoom = p != null ? model.getCharZoom(a, p) : model.getCharZoom(a);
        if (zoom > 0 && zoom != 1 && zoom != 100) {
            writeKeywordValue("charscalex", Math.round(zoom <= 10 ? zoom * 100 : zoom));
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
            writeKeyword(ALIGNS[align]);
        }
        int left = twips(model.getParaLeftIndent(a));
        int right = twips(model.getParaRightIndent(a));
        if (left != 0) {
            writeKeywordValue("li", left);
            writeKeywordValue("lin", left);
        }
        if (right != 0) {
            writeKeywordValue("ri", right);
            writeKeywordValue("rin", right);
        }
        int special = model.getParaSpecialIndentType(a);
        int specialValue = twips(model.getParaSpecialIndentValue(a));
        if (special == 1 && specialValue != 0) {
            writeKeywordValue("fi", specialValue);
        } else if (special == 2 && specialValue != 0) {
            writeKeywordValue("fi", -specialValue);
        }
        int before = twips(model.getParaBeforeSpace(a));
        int after = twips(model.getParaAfterSpace(a));
        if (before != 0) {
            writeKeywordValue("sb", before);
        }
        if (after != 0) {
            writeKeywordValue("sa", after);
        }
        int lineType = model.getParaLineSpaceType(a);
        float lineValue = model.getParaLineSpaceValue(a);
        switch (lineType) {
            case 1:
                writeKeywordValue("sl", 360);
                writeKeywordValue("slmult", 1);
                break;
            case 2:
                writeKeywordValue("sl", 480);
                writeKeywordValue("slmult", 1);
                break;
            case 3:
                writeKeywordValue("sl", twips(lineValue));
                writeKeywordValue("slmult", 0);
                break;
            case 4:
                writeKeywordValue("sl", -twips(lineValue));
                writeKeywordValue("slmult", 0);
                break;
            case 5:
                writeKeywordValue("sl", Math.round(lineValue * 240));
                writeKeywordValue("slmult", 1);
                break;
            default:
                break;
        }
        if (model.isInSamePageWithNextPara(a)) {
            writeKeyword("keepn");
        }
        if (model.isNoNewPageInPara(a)) {
            writeKeyword("keep");
        }
        if (model.isNewPageBeforePara(a)) {
            writeKeyword("pagebb");
        }
        if (model.isIsolatedParaControl(a)) {
            writeKeyword("widctlpar");
        } else {
            writeKeyword("nowidctlpar");
        }
        int level = model.getParaLevel(a);
        if (level >= 0 && level < 9) {
            writeKeywordValue("outlinelevel", level);
        }
        if (!res) {
            int list = model.getParaBNIndex(a);
            if (list >= 0) {
                writeKeywordValue("ls", list + 1);
                writeKeywordValue("ilvl", Math.max(0, (int) model.getParaBNLevel(a)));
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
     * Starts a section: \sect before every section after the first, then \sectd with its page
     * size, margins, header and footer distances, columns and title page.
     */
    public void beginElement(ComposeElement section, int level) {
        if (level > 0) {
            writeKeyword("sect");
        }
        writeKeyword("sectd");
        writeKeyword("sbknone");
        short[] paper = model.getSectionPaper(section);
        short[] margin = model.getSectionMargin(section);
        writePage("pgwsxn", "pghsxn", paper);
        writeMargins("marglsxn", "margrsxn", "margtsxn", "margbsxn", margin);
        if (margin != null && margin.length > 0) {
            writeKeywordValue("headery", twips(model.getHeaderSpace(margin)));
            writeKeywordValue("footery", twips(model.getFooterSpace(margin)));
        }
        int columns = model.getColumnCount(section);
        if (columns > 1) {
            writeKeywordValue("cols", columns);
            float[] spaces = model.getColumnSpace(section);
            if (spaces != null && spaces.length > 0) {
                writeKeywordValue("colsx", twips(spaces[0]));
            }
        }
        if (model.getSectionOddEvenPage(section) && level == 0) {
            writeKeyword("facingp");
        }
        newLine();
    }

    private void writePage(String width, String height, short[] paper) {
        if (paper == null || paper.length == 0) {
            return;
        }
        int w = twips(model.getPaperWidth(paper));
        int h = twips(model.getPaperHeight(paper));
        if (w > 0 && h > 0) {
            writeKeywordValue(width, w);
            writeKeywordValue(height, h);
            if (w > h && width.startsWith("pgw")) {
                writeKeyword("lndscpsxn");
            }
        }
    }

    private void writeMargins(String left, String right, String top, String bottom, short[] margin) {
        if (margin == null || margin.length == 0) {
            return;
        }
        writeKeywordValue(left, twips(model.getLeftMargin(margin)));
        writeKeywordValue(right, twips(model.getRightMargin(margin)));
        writeKeywordValue(top, twips(model.getAboveMargin(margin)));
        writeKeywordValue(bottom, twips(model.getBelowMargin(margin)));
    }

    // ------------------------------------------------------------------ lists

    /** One {\list} of the list table: its nine levels from rows 53 to 61 of the aux sheet. */
    public void writeList(BulletCellObject bullet, int column) {
        DoorsSheet aux = document.getAuxSheet();
        int id = bullet.getListId() > 0 ? bullet.getListId() : column + 1;
        openGroup();
        writeKeyword("list");
        writeKeywordValue("listtemplateid", id);
        if (bullet.isSingleLevel()) {
            writeKeyword("listsimple");
        }
        for (int level = 0; level < 9; level++) {
            Object value = aux.getCellObjectForFC(level + 53, column);
            if (!(value instanceof ListLevel)) {
                break;
            }
            writeListLevel((ListLevel) value, level);
        }
        writeKeywordValue("listid", id);
        closeGroup();
        newLine();
        while (listIds.size() <= column) {
            listIds.addElement(null);
        }
        listIds.setElementAt(id, column);
    }

    private void writeListLevel(ListLevel level, int index) {
        openGroup();
        writeKeyword("listlevel");
        int format = level.getNumberFormat();
        boolean bullet = level.getType() == 1 || level.hasPicture();
        int nfc = bullet ? 23 : (format >= 0 && format < NUMBER_FORMATS.length ? NUMBER_FORMATS[format] : 0);
        writeKeywordValue("levelnfc", nfc);
        writeKeywordValue("levelnfcn", nfc);
        writeKeywordValue("leveljc", Math.max(0, (int) level.getAlignType()));
        writeKeywordValue("levelfollow", Math.max(0, level.getFollowKind()));
        writeKeywordValue("levelstartat", level.getStartAt());
        if (level.isLegal()) {
            writeKeyword("levellegal");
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
                for (byte b : places) {
                    if (b == i) {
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
        writeKeyword("leveltext");
        put("\\'" + hex2(length));
        put(levelText.toString());
        put(";");
        closeGroup();
        openGroup();
        writeKeyword("levelnumbers");
        put(numbers.toString());
        put(";");
        closeGroup();
        String font = level.getLatinName();
        if (font != null) {
            writeKeywordValue("f", getFontIndex(font));
        }
        int indent = Math.round(level.getTextPosition() * 20);
        int first = Math.round((level.getNumberPosition() - level.getTextPosition()) * 20);
        writeKeywordValue("fi", first);
        writeKeywordValue("li", indent);
        writeKeywordValue("lin", indent);
        closeGroup();
    }

    private static String hex2(int value) {
        String h = Integer.toHexString(value & 255);
        return h.length() == 1 ? "0" + h : h;
    }

    /** Nothing more is needed once the list table's group is closed. */
    public void finishLists() {
        newLine();
    }

    /** {\*\listoverridetable} with one override, \ls N, for each list written. */
    public void writeListOverrides(int columns) {
        openGroup();
        writeKeyword("*");
        writeKeyword("listoverridetable");
        for (int i = 0; i < columns && i < listIds.size(); i++) {
            Integer id = listIds.elementAt(i);
            if (id == null) {
                continue;
            }
            openGroup();
            writeKeyword("listoverride");
            writeKeywordValue("listid", id);
            writeKeywordValue("listoverridecount", 0);
            writeKeywordValue("ls", i + 1);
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

    public void dispose() {
        release();
    }
}

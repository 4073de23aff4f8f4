package emo.fc.table;

import app.editor.ShapeObject;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.commonobj.DCellAttr;
import emo.dialog.FormatConstants;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.func.field.Field;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPDocument;
import app.doc.util.ShortTableSearch;
import app.table.model.Table;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.WPStyleManager;

import doc.model.api.AttributeSet2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Shared helpers of the document readers and writers: field types (the text engine's field ids,
 * the keywords of field codes and the field types of binary Word files), bookmarks and fields put
 * into a read document, form field formats, table defaults kept in row 203 of a table's sheet,
 * units, dates, and the splitting of text runs at marked positions.
 */
public class BookmarkSupport {

    // ---------------------------------------------------------------- field types

    /**
     * Field keywords by the text engine's field id (the ids FieldHandler computes results for):
     * numbering, equations, links and references, dates, index and tables, document
     * information, automation, user information, mail merge and form fields.
     */
    private static final Object[][] FIELD_IDS = {
            {"AUTONUM", 50}, {"AUTONUMLGL", 51}, {"AUTONUMOUT", 52}, {"BARCODE", 53}, {"LISTNUM", 54},
            {"PAGE", 55}, {"REVNUM", 56}, {"SECTION", 57}, {"SECTIONPAGES", 58}, {"SEQ", 59},
            {"=", 60}, {"ADVANCE", 61}, {"EQ", 62}, {"SYMBOL", 63},
            {"AUTOTEXT", 64}, {"AUTOTEXTLIST", 65}, {"HYPERLINK", 66}, {"INCLUDEPICTURE", 67},
            {"INCLUDETEXT", 68}, {"LINK", 69}, {"NOTEREF", 70}, {"PAGEREF", 71}, {"QUOTE", 72},
            {"REF", 73}, {"STYLEREF", 74},
            {"CREATEDATE", 75}, {"DATE", 76}, {"EDITTIME", 77}, {"PRINTDATE", 78}, {"SAVEDATE", 79},
            {"TIME", 80},
            {"INDEX", 81}, {"RD", 82}, {"TA", 83}, {"TC", 84}, {"TOA", 85}, {"TOC", 86}, {"XE", 87},
            {"AUTHOR", 88}, {"COMMENTS", 89}, {"DOCPROPERTY", 90}, {"FILENAME", 91},
            {"FILENAMEPATH", 92}, {"FILESIZE", 93}, {"INFO", 94}, {"KEYWORDS", 95},
            {"LASTSAVEDBY", 96}, {"NUMCHARS", 97}, {"NUMPAGES", 98}, {"NUMWORDS", 99},
            {"SUBJECT", 100}, {"TEMPLATE", 101}, {"TITLE", 102},
            {"COMPARE", 103}, {"DOCVARIABLE", 104}, {"GOTOBUTTON", 105}, {"IF", 106},
            {"MACROBUTTON", 107}, {"PRINT", 108},
            {"USERADDRESS", 109}, {"USERINITIALS", 110}, {"USERNAME", 111},
            {"ADDRESSBLOCK", 112}, {"ASK", 113}, {"DATABASE", 114}, {"FILLIN", 115},
            {"GREETINGLINE", 116}, {"MERGEFIELD", 117}, {"MERGEREC", 118}, {"MERGESEQ", 119},
            {"NEXT", 120}, {"NEXTIF", 121}, {"SET", 122}, {"SKIPIF", 123},
            {"FORMTEXT", 131}, {"FORMCHECKBOX", 132}, {"FORMDROPDOWN", 133},
    };

    /** Field keywords by the field type of binary Word files (the flt of a field begin mark). */
    private static final Object[][] FILE_FIELD_TYPES = {
            {3, "REF"}, {4, "XE"}, {6, "SET"}, {7, "IF"}, {8, "INDEX"}, {9, "TC"}, {10, "STYLEREF"},
            {11, "RD"}, {12, "SEQ"}, {13, "TOC"}, {14, "INFO"}, {15, "TITLE"}, {16, "SUBJECT"},
            {17, "AUTHOR"}, {18, "KEYWORDS"}, {19, "COMMENTS"}, {20, "LASTSAVEDBY"},
            {21, "CREATEDATE"}, {22, "SAVEDATE"}, {23, "PRINTDATE"}, {24, "REVNUM"},
            {25, "EDITTIME"}, {26, "NUMPAGES"}, {27, "NUMWORDS"}, {28, "NUMCHARS"},
            {29, "FILENAME"}, {30, "TEMPLATE"}, {31, "DATE"}, {32, "TIME"}, {33, "PAGE"}, {34, "="},
            {35, "QUOTE"}, {37, "PAGEREF"}, {38, "ASK"}, {39, "FILLIN"}, {41, "NEXT"},
            {42, "NEXTIF"}, {43, "SKIPIF"}, {44, "MERGEREC"}, {48, "PRINT"}, {49, "EQ"},
            {50, "GOTOBUTTON"}, {51, "MACROBUTTON"}, {52, "AUTONUMOUT"}, {53, "AUTONUMLGL"},
            {54, "AUTONUM"}, {56, "LINK"}, {57, "SYMBOL"}, {59, "MERGEFIELD"}, {60, "USERNAME"},
            {61, "USERINITIALS"}, {62, "USERADDRESS"}, {63, "BARCODE"}, {64, "DOCVARIABLE"},
            {65, "SECTION"}, {66, "SECTIONPAGES"}, {67, "INCLUDEPICTURE"}, {68, "INCLUDETEXT"},
            {69, "FILESIZE"}, {70, "FORMTEXT"}, {71, "FORMCHECKBOX"}, {72, "NOTEREF"}, {73, "TOA"},
            {74, "TA"}, {75, "MERGESEQ"}, {79, "AUTOTEXT"}, {80, "COMPARE"}, {83, "FORMDROPDOWN"},
            {84, "ADVANCE"}, {85, "DOCPROPERTY"}, {88, "HYPERLINK"}, {89, "AUTOTEXTLIST"},
            {90, "LISTNUM"}, {93, "ADDRESSBLOCK"}, {94, "GREETINGLINE"},
    };

    private static final Map<String, Integer> ID_BY_KEYWORD = new HashMap<>();
    private static final Map<Integer, Integer> ID_BY_FILE_TYPE = new HashMap<>();

    static {
        for (Object[] e : FIELD_IDS) {
            ID_BY_KEYWORD.put((String) e[0], (Integer) e[1]);
        }
        for (Object[] e : FILE_FIELD_TYPES) {
            Integer id = ID_BY_KEYWORD.get((String) e[1]);
            if (id != null) {
                ID_BY_FILE_TYPE.put((Integer) e[0], id);
            }
        }
    }

    /**
     * The field id of a field code's keyword (the first word, any case, e.g. "hyperlink"); -1
     * for a keyword the engine has no field for.
     */
    public static int getFieldType(String keyword) {
        if (keyword == null) {
            return -1;
        }
        String k = keyword.trim();
        int space = k.indexOf(' ');
        if (space > 0) {
            k = k.substring(0, space);
        }
        if (k.startsWith("=")) {
            k = "=";
        }
        Integer id = ID_BY_KEYWORD.get(k.toUpperCase(Locale.ROOT));
        return id == null ? -1 : id;
    }

    /** The field id of a binary Word file's field type (flt); -1 for one the engine lacks. */
    public static int toFieldId(int fileType) {
        Integer id = ID_BY_FILE_TYPE.get(fileType);
        return id == null ? -1 : id;
    }

    /**
     * The field type of binary Word files (flt) of a field id, the inverse of toFieldId, as the
     * .doc writer puts it on a field begin mark; 1 (a keyword Word does not know) for an id
     * without one.
     */
    public static int embedKindOf(int id) {
        for (java.util.Map.Entry<Integer, Integer> e : ID_BY_FILE_TYPE.entrySet()) {
            if (e.getValue() == id) {
                return e.getKey();
            }
        }
        return 1;
    }

    /**
     * Fields that have no result, only their code (index entries, table of contents and
     * authorities entries, referenced documents, printer codes): their begin mark is followed by
     * the end mark with no separator.
     */
    public static boolean isResultlessField(int id) {
        return id == 82 || id == 83 || id == 84 || id == 87 || id == 108;
    }

    /** Fields of the word processor that the writers put out as field code and result. */
    public static boolean isFieldCode(int id) {
        return id >= 50 && id <= 123;
    }

    /** Hyperlink fields. */
    public static boolean isHyperlinkField(int id) {
        return id == 66;
    }

    /** Index and table fields (INDEX, RD, TA, TC, TOA, TOC, XE). */
    public static boolean isIndexField(int id) {
        return id >= 81 && id <= 87;
    }

    /** Form fields (text, check box, drop-down), written with their form data. */
    public static boolean isFieldResultCode(int id) {
        return id >= 131 && id <= 133;
    }

    /**
     * Date and time fields (CREATEDATE, DATE, EDITTIME, PRINTDATE, SAVEDATE, TIME): the writers
     * collect their code and write it at the separator with its date-time picture (\@) rebuilt.
     */
    public static boolean isTextField(int id) {
        return id >= 75 && id <= 80;
    }

    // ---------------------------------------------------------------- bookmarks and fields

    /** The paragraph level that a reader's paragraph layout properties give (0 without any). */
    public static int getParaLevel(emo.fc.f.writer.LayoutLimits limits) {
        return limits == null ? 0 : limits.paraLevel;
    }

    /**
     * The paragraph direction properties a reader parsed as attributes: text flow direction,
     * right-to-left (direction 1, as a table's bidiVisual is stored) and the paragraph level.
     * A direction or level of 0 is none (an explicit 0 the reader put in the set itself), so the
     * style's, base style's or defaults' value stays.
     */
    public static emo.simpletext.model.ESimpleAttributeSet toAttributes(emo.fc.f.writer.LayoutLimits limits) {
        emo.simpletext.model.ESimpleAttributeSet set = new emo.simpletext.model.ESimpleAttributeSet();
        if (limits != null) {
            if (limits.textDirection != 0) {
                AttributeUtil.setAttr(set, -362, limits.textDirection);
            }
            if (limits.bidi) {
                AttributeUtil.setAttr(set, -8, 1);
            }
            if (limits.paraLevel != 0) {
                AttributeUtil.setAttr(set, -328, limits.paraLevel);
            }
        }
        return set;
    }

    /**
     * The bookmark type of a name: heading bookmarks ("_Toc...") are 6, other hidden ones
     * (names starting with '_') 1, and the user's bookmarks 0.
     */
    public static int getBookmarkType(String name) {
        if (name == null || !name.startsWith("_")) {
            return 0;
        }
        return name.startsWith("_Toc") ? 6 : 1;
    }

    /**
     * Puts read bookmarks into the document: they follow the ones already in row 63 of the aux
     * sheet, and the whole row is kept in the order of the bookmarks' starts.
     */
    public static void insertBookmarks(Vector<Bookmark> bookmarks, WPDocument doc, DoorsSheet aux) {
        if (bookmarks == null || bookmarks.isEmpty() || aux == null) {
            return;
        }
        List<Bookmark> all = new ArrayList<>();
        int n = aux.getRowDataLength(63);
        for (int i = 0; i < n; i++) {
            Object o = aux.getCellObjectForFC(63, i);
            if (o instanceof Bookmark) {
                all.add((Bookmark) o);
            }
        }
        all.addAll(bookmarks);
        if (doc != null) {
            final Document2 d = doc;
            all.sort(Comparator.comparingLong(b -> b.getStart(d)));
        }
        for (int i = 0; i < all.size(); i++) {
            aux.setCellObjectForFC(63, i, all.get(i));
        }
    }

    /**
     * Links the outermost fields of a read document (in document order, each already stored in
     * row 64 of the aux sheet) into the document's field chain.
     */
    public static void registerFields(Collection<Field> fields, Document2 doc) {
        if (fields == null) {
            return;
        }
        Field previous = null;
        for (Field f : fields) {
            if (f == null) {
                continue;
            }
            f.setPreField(previous);
            f.setNextField(null);
            if (previous != null) {
                previous.setNextField(f);
            }
            previous = f;
        }
    }

    /**
     * The font table entry a writer puts out for a font name: the book's own entry for it, or a
     * new one of the name's font type when the book has none (as FontUtil.collect adds them).
     */
    public static FontInfo createFontInfo(DoorsWorkbook book, String name) {
        FontInfo info = FontUtil.findFontMapping(book, name);
        return info != null ? info : new FontInfo(null, name, FontUtil.getFontType(name), null, null);
    }

    /**
     * After a read, renumbers the lists of the stories whose flag is set (main text, notes,
     * headers, comments, text boxes ...), as the list handler does for file conversion.
     */
    public static void applyFlags(DoorsSheet aux, WPDocument doc, boolean[] used) {
        if (doc != null && used != null) {
            BNUtility.adjustList(doc, used, BNUtility.ADJUST_FC_DOC);
        }
    }

    /**
     * After a full read of a Word file: renumbers the lists of the stories that use them
     * (lists gives the list definitions in use, which the renumbering finds itself).
     */
    public static void applyDirtyFlags(DoorsSheet aux, WPDocument doc, boolean[] lists, boolean[] stories) {
        applyFlags(aux, doc, stories);
    }

    /**
     * A read that does not complete the document yet (more of it follows): the lists read so far
     * (count of them, one column each of aux row 52) lose their modified mark.
     */
    public static void clearDirtyFlags(DoorsSheet aux, WPDocument doc, int count) {
        if (aux == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            Object list = aux.getCellObjectForFC(52, i);
            if (list instanceof BulletCellObject) {
                ((BulletCellObject) list).setModified(false);
            }
        }
    }

    /** Sets the document's saved caret (the dot and mark a file keeps, "_GoBack") to offset; -1 for none. */
    public static void resetCaret(WPDocument doc, long offset) {
        if (doc != null) {
            doc.setOldDocDot(offset);
            doc.setOldDocMark(offset);
        }
    }

    /**
     * The text length of a table that a .doc read keeps as one entry among its lines (the entry
     * BookmarkSync builds for a table: [0] and [3] the table mark's attributes, [3] naming the table
     * (attribute 16048: its column of aux row 89), [1] the table element, [2] the row's line): the
     * lengths of the paragraphs of its rows (aux rows from 251 of the table's sheet, each paragraph
     * keeping its length as its start until the table is laid out), with the tables nested in it
     * when nested is set. Other objects have no text of their own: 0.
     */
    public static long getObjectLength(Object entry, DoorsSheet aux, SpreadsheetBook tables, boolean nested,
            WPDocument doc, int depth) {
        if (!(entry instanceof Object[]) || aux == null || tables == null) {
            return 0;
        }
        Object[] values = (Object[]) entry;
        if (values.length < 4 || !(values[3] instanceof AttributeSet2)) {
            return 0;
        }
        return getTableLength(((AttributeSet2) values[3]).getOtherAttr(), aux, tables, nested, doc, depth);
    }

    private static long getTableLength(short[] tableAttrs, DoorsSheet aux, SpreadsheetBook tables, boolean nested,
            WPDocument doc, int depth) {
        int tableIndex = ShortTableSearch.findValue(tableAttrs, 16048);
        Object table = tableIndex >= 0 ? aux.getCellObjectForFC(89, tableIndex) : null;
        if (!(table instanceof Table) || tables.getSheet(((Table) table).getSheetID()) == null) {
            return 0;
        }
        DoorsSheet rows = tables.getSheet(((Table) table).getSheetID()).getAuxSheet();
        long length = 0;
        Object[] row;
        for (int r = 251; (row = rows.getSingleRowObjectForFC(r)) != null; r++) {
            Element2 first = (Element2) row[0];
            if (TableUtils.isTableElement(first, doc)) {
                if (nested) {
                    length += getTableLength(first.getOtherAttr(), aux, tables, true, doc, depth + 1);
                }
            } else {
                length += ((ParagraphElement) first).getStartOffset(doc);
            }
        }
        return length;
    }

    /** A list level with the engine's defaults, for a level a file leaves undefined. */
    public static ListLevel createDefaultLevel() {
        return new ListLevel();
    }

    // ---------------------------------------------------------------- form fields

    /** Word's names of the text formats of a regular text form field, by format index. */
    private static final String[] TEXT_CASE_FORMATS = {"Uppercase", "Lowercase", "First capital", "Title case"};

    private static String[] formatsOf(int formType) {
        switch (formType) {
            case 0:
                return TEXT_CASE_FORMATS;
            case 2:
            case 3:
                return FormatConstants.DATE_FORMATS;
            case 4:
                return FormatConstants.TIME_FORMATS;
            default:
                return null;
        }
    }

    /**
     * The format index of a text form field's format text as a file stores it, for the form type
     * (0 text, 2 date, 3 current date, 4 current time; others keep no named format); -1 when
     * it is not one of the engine's formats.
     */
    public static int parseTextFormFormat(int formType, String text) {
        String[] formats = formatsOf(formType);
        if (formats == null || text == null) {
            return -1;
        }
        String t = text.trim();
        for (int i = 0; i < formats.length; i++) {
            if (formats[i].equalsIgnoreCase(t)) {
                return i;
            }
        }
        return -1;
    }

    /** The format text of a text form field's format index; "" for none. */
    public static String formatTextFormat(int formType, int index, boolean quoted) {
        String[] formats = formatsOf(formType);
        if (formats == null || index < 0 || index >= formats.length) {
            return "";
        }
        return quoted ? "\"" + formats[index] + "\"" : formats[index];
    }

    /**
     * The field code rebuilt around a date-time picture: the code up to and with its "\@"
     * switch, then the picture in quotes.
     */
    public static String applyPictureFormat(String prefix, String picture) {
        return prefix + "\"" + picture + "\"";
    }

    /**
     * Whether the text is one of the enclosure marks of an enclosed character (circle, square,
     * triangle, diamond), which an EQ field may name before or after the enclosed text.
     */
    public static boolean isEnclosureSymbol(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        return t.equals("\u25cb") || t.equals("\u25a1") || t.equals("\u25b3") || t.equals("\u25c7")
                || t.equals("\u3007");
    }

    // ---------------------------------------------------------------- tables (row 203 of a table's sheet)

    /** Word's default left and right cell padding, 108 twips, in the sheet's units (1/50 twip). */
    private static final int DEFAULT_SIDE_PADDING = 5400;

    private static int intAt(DoorsSheet sheet, int col, int dflt) {
        Object o = sheet == null ? null : sheet.getCellObjectForFC(203, col);
        return o instanceof Integer ? (Integer) o : dflt;
    }

    /** The table's default cell padding: top, left, bottom, right (slots 1, 3, 2, 4). */
    public static int[] getCellPadding(DoorsSheet sheet) {
        return new int[]{intAt(sheet, 1, 0), intAt(sheet, 3, DEFAULT_SIDE_PADDING),
                intAt(sheet, 2, 0), intAt(sheet, 4, DEFAULT_SIDE_PADDING)};
    }

    /**
     * The alignment of a table row on the page: 0 left, 1 centred, 2 right (the index of the RTF
     * \trql/\trqc/\trqr tokens and of the HTML table alignments). It is the alignment of the row's
     * paragraph attributes; a justified or distributed row is left aligned, and a right-to-left
     * row swaps left and right.
     */
    public static int getRowAlignIndex(AttributeSet2 attrs, DoorsSheet sheet, boolean rightToLeft,
                                       WPDocument doc, WPStyleManager styleManager) {
        if (attrs == null || styleManager == null) {
            return 0;
        }
        int align = styleManager.getParaAlignType(attrs);
        if (align != 1 && align != 2) {
            align = 0;
        }
        if (rightToLeft && align != 1) {
            align = 2 - align;
        }
        return align;
    }

    /** The table's left indent (slot 10), in twips. */
    public static short getLeftOffset(DoorsSheet sheet) {
        return (short) Math.round(intAt(sheet, 10, 0) / 50.0F);
    }

    /** The cell attributes a table has when its sheet has none: the default cell padding. */
    public static DCellAttr getDefaultAttr(DoorsSheet sheet) {
        int[] padding = getCellPadding(sheet);
        DCellAttr attr = new DCellAttr();
        attr.hasTopIndent = true;
        attr.topIndent = padding[0];
        attr.hasLeftIndent = true;
        attr.leftIndent = padding[1];
        attr.hasBottomIndent = true;
        attr.bottomIndent = padding[2];
        attr.hasRightIndent = true;
        attr.rightIndent = padding[3];
        return attr;
    }

    /**
     * The table's alignment as 0 left, 1 centre, 2 right: slot 9 when the table has one, else
     * the alignment of its paragraph; right-to-left tables count from the other side.
     */
    public static int getRowAlignIndex(AttributeSet2 attrs, DoorsSheet sheet, boolean rightToLeft, Document2 doc,
                                       WPStyleManager styles) {
        Object o = sheet == null ? null : sheet.getCellObjectForFC(203, 9);
        int align;
        if (o instanceof Integer) {
            align = (Integer) o;
        } else if (attrs != null && styles != null) {
            align = styles.getParaAlignType(attrs);
        } else {
            align = 0;
        }
        if (align < 0 || align > 2) {
            align = 0;
        }
        return rightToLeft && align != 1 ? 2 - align : align;
    }

    /** The number of columns a table row really uses: one past its last cell, at most count. */
    public static int getRowColumnEnd(int row, int count, Worksheet sheet) {
        for (int col = count - 1; col >= 0; col--) {
            if (sheet.getCell(row, col) != null) {
                return col + 1;
            }
        }
        return 0;
    }

    /** The first column of a table row that has a cell; count when the row has none. */
    public static int getRowStartColumn(int row, int count, Worksheet sheet) {
        for (int col = 0; col < count; col++) {
            if (sheet.getCell(row, col) != null) {
                return col;
            }
        }
        return count;
    }

    /**
     * The attributes of a merged cell: those of its first cell, with the right border of the
     * cell at its last column.
     */
    public static DCellAttr getMergedAttr(DCellAttr attr, CellAttrSource source, Worksheet sheet, int row, int endCol) {
        DCellAttr merged = attr == null ? new DCellAttr() : (DCellAttr) attr.clone();
        CellModel end = sheet.getCell(row, endCol);
        if (end != null && source != null) {
            DCellAttr endAttr = source.getCellAttr(end.getAttrIndex());
            if (endAttr != null) {
                merged.addRightBorder(endAttr);
            }
        }
        return merged;
    }

    // ---------------------------------------------------------------- units, dates, numbers

    /**
     * A length of the text tables in millipoints, the unit they are kept in (1/50 twip): the
     * writers divide by 50 for twips and by 1000 for points.
     */
    public static int convertUnit(int value) {
        return value;
    }

    public static float convertUnits(int value) {
        return value;
    }

    /**
     * A time as HTML export writes it: compact ("20200501T1020", comment dates) or full
     * ("2020-05-01T10:20:00", revision marks), in the calendar's zone.
     */
    public static String formatDate(long time, boolean compact, Calendar calendar) {
        SimpleDateFormat f = new SimpleDateFormat(compact ? "yyyyMMdd'T'HHmm" : "yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        if (calendar != null) {
            f.setTimeZone(calendar.getTimeZone());
        }
        return f.format(new java.util.Date(time));
    }

    /** The sheets of paper of a booklet of pageCount pages (four pages a sheet). */
    public static int toSheetCount(int pageCount) {
        return (pageCount + 3) / 4;
    }

    private static final String ISO_TIME = "yyyy-MM-dd'T'HH:mm:ss";

    /** A time in milliseconds as ISO 8601 date-time text in UTC (without the zone letter). */
    public static String formatLong(long time) {
        SimpleDateFormat f = new SimpleDateFormat(ISO_TIME, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(time));
    }

    /** ISO 8601 date-time text in UTC (without the zone letter) as milliseconds; 0 if it is not. */
    public static long parseLong(String text) {
        SimpleDateFormat f = new SimpleDateFormat(ISO_TIME, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(text.trim()).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0L;
        }
    }

    /** A comment's creation date ("2020-05-01T10:20:30Z") as milliseconds; now if it is not one. */
    public static long parseDate(String text) {
        if (text == null) {
            return System.currentTimeMillis();
        }
        String t = text.trim();
        if (t.endsWith("Z")) {
            t = t.substring(0, t.length() - 1);
        }
        long time = parseLong(t);
        return time != 0L ? time : System.currentTimeMillis();
    }

    /**
     * Which note settings a section carries: 1 its footnote numbering (format or start), 2 its
     * endnote numbering, both or none.
     */
    public static int getNoteFlags(Element2 section, Document2 doc) {
        AttributeSet2 set = section == null ? null : section.getAttributes();
        short[] attrs = set == null ? null : set.getAttributes(doc);
        if (attrs == null) {
            return 0;
        }
        int flags = 0;
        if (AttributeUtil.hasAttr(attrs, -332) || AttributeUtil.hasAttr(attrs, -360)) {
            flags |= 1;
        }
        if (AttributeUtil.hasAttr(attrs, -331) || AttributeUtil.hasAttr(attrs, -358)) {
            flags |= 2;
        }
        return flags;
    }

    /**
     * Whether any of the document's sections has a header or footer: the header (row 102) and
     * footer (row 103) parts of the system sheet, three per section for sectionCount sections.
     */
    public static boolean hasSectionData(DoorsSheet sysSheet, int sectionCount, WPDocument doc) {
        if (sysSheet == null) {
            return false;
        }
        for (int row = 102; row <= 103; row++) {
            Object[] parts = sysSheet.getSingleRowObjectForFC(row);
            if (parts == null) {
                continue;
            }
            int n = Math.min(parts.length, sectionCount * 3);
            for (int i = 0; i < n; i++) {
                if (parts[i] != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text width of a section's pages (paper width less the side margins), in points. */
    public static int getSectionMetric(Element2 section, Document2 doc) {
        STAttrStyleManager styles = doc.getAttributeStyleManager();
        AttributeSet2 attrs = section.getAttributes();
        short[] margin = styles.getSectionMargin(attrs);
        short[] paper = styles.getSectionPaper(attrs);
        return Math.round(styles.getPaperWidth(paper) - styles.getLeftMargin(margin) - styles.getRightMargin(margin));
    }

    // ---------------------------------------------------------------- notes and shapes

    /**
     * The length of the run at start, at most total characters: its first character is a note
     * reference and it goes on to the next reference of the same kind (footnotes or endnotes).
     */
    public static int getNoteRunLength(Document2 doc, int noteType, long start, int total, boolean footnote) {
        if (total <= 0) {
            return 0;
        }
        for (int i = 1; i < total; i++) {
            long p = start + i;
            if ((footnote ? doc.getFootNote(p) : doc.getEndNote(p)) != null) {
                return i;
            }
        }
        return total;
    }

    /** The shape object of index in the aux sheet's shape row (49). */
    public static ShapeObject findShapeObject(DoorsSheet aux, WPDocument doc, int index, long offset) {
        Object o = aux == null ? null : aux.getCellObjectForFC(49, index);
        return o instanceof ShapeObject ? (ShapeObject) o : null;
    }

    // ---------------------------------------------------------------- text split at positions

    /**
     * Splits text that lies at start..end of the document at the given positions inside it;
     * null when none falls inside.
     */
    public static Vector<String> splitAtPositions(String text, long start, long end, Collection<Long> positions) {
        TreeSet<Long> cuts = new TreeSet<>();
        if (positions != null) {
            for (Long p : positions) {
                if (p != null && p > start && p < end) {
                    cuts.add(p);
                }
            }
        }
        if (cuts.isEmpty()) {
            return null;
        }
        Vector<String> pieces = new Vector<>();
        long from = start;
        for (long p : cuts) {
            pieces.add(text.substring((int) (from - start), (int) (p - start)));
            from = p;
        }
        pieces.add(text.substring((int) (from - start)));
        return pieces;
    }

    /** splitAtPositions over the positions of two lists. */
    public static Vector<String> splitFieldRanges(String text, long start, long end, Collection<Long> first,
                                                  Collection<Long> second) {
        List<Long> all = new ArrayList<>();
        if (first != null) {
            all.addAll(first);
        }
        if (second != null) {
            all.addAll(second);
        }
        return splitAtPositions(text, start, end, all);
    }

    /** Whether one of the positions lies in start..end, both ends included (text touching it). */
    public static boolean overlapsSet(long start, long end, Collection<Long> positions) {
        if (positions == null || positions.isEmpty()) {
            return false;
        }
        if (positions instanceof TreeSet) {
            Long p = ((TreeSet<Long>) positions).ceiling(start);
            return p != null && p <= end;
        }
        for (Long p : positions) {
            if (p != null && p >= start && p <= end) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- char arrays

    /** chars[from, to). */
    public static char[] copyRange(char[] chars, int from, int to) {
        if (to <= from) {
            return new char[0];
        }
        char[] out = new char[to - from];
        System.arraycopy(chars, from, out, 0, to - from);
        return out;
    }

    /** chars[from, length). */
    public static char[] copyFrom(char[] chars, int from) {
        return copyRange(chars, from, chars.length);
    }

    /** The index of c in chars, or -1. */
    /** The first index at which the chars of sub stand in chars, or -1. */
    public static int indexOf(char[] chars, char[] sub) {
        if (chars != null && sub != null) {
            outer:
            for (int i = 0; i + sub.length <= chars.length; i++) {
                for (int j = 0; j < sub.length; j++) {
                    if (chars[i + j] != sub[j]) {
                        continue outer;
                    }
                }
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(char[] chars, char c) {
        if (chars != null) {
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == c) {
                    return i;
                }
            }
        }
        return -1;
    }
}

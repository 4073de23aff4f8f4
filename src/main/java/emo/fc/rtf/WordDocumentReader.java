package emo.fc.rtf;

import app.convert.DocBuilderAdapter;
import app.editor.ShapeObject;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.table.model.Table;
import app.ui.labels2.DocumentLabels;
import doc.model.api.Element2;
import com.android.java.awt.Color;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.ConvertException;
import emo.commonobj.DCellAttr;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.common.FcKit;
import emo.fc.h.docx.FieldImporter;
import emo.fc.html.ColorUtil;
import emo.fc.html.HtmlFileReader;
import emo.fc.table.BookmarkSupport;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.ParagraphElement;
import emo.table.model.TableRangeEditor;
import emo.wp.control.TextObject;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPAreaDirector;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an RTF file into a new text document: paragraphs, their alignment, indents and spacing,
 * the page (size and margins), and the character formatting of the text (fonts from the font
 * table, size, bold, italic, underline, strike, super- and subscript, colours from the colour
 * table), sections (\sect), tables (\intbl paragraphs, \cell, \row, \cellx), lists (the list
 * table, \ls, \ilvl), foot- and endnotes, comments
 * (\annotation over its \atrfstart and \atrfend marks), and the headers and footers (into their
 * section's slots), the style sheet (its paragraph and character styles into the document's style store, \s and \cs
 * at paragraphs and runs) and outline levels. Text in code pages (\'hh, by \ansicpg
 * and the fonts' \fcharset) and Unicode (\\uN with \\ucN) is decoded. Destinations that hold no
 * body text (info, the other writers' forms of a picture ...) are skipped; a field (in the body, a table cell, a note,
 * header, footer or comment) is read as a field (its code and result), a HYPERLINK field's result as the text of its link. Shape groups are handed to a {@link ShapeGroupReader}, shapes (floating or in a group) and
 * the pictures of the text ({\*\shppict}, or a {\pict} of its own) to a {@link PointListParser}.
 */
public class WordDocumentReader extends DocBuilderAdapter {

    /** The aux sheet of the document, where the shapes are kept (row 49). */
    public DoorsSheet auxSheet2;
    /** The document being read. */
    public WPDocument rootDocument;

    private File file;
    private byte[] bytes;
    private String path;
    private DoorsWorkbook binder;
    private WPStyleManager styles;
    private ShapeFactory shapeHolder;

    /** Destinations whose content is not body text. */
    private static final String[] SKIPPED = {"info", "pict", "object",
            "rsidtbl", "generator",
            "themedata", "colorschememapping", "datastore", "latentstyles", "xmlnstbl", "mmathPr",
            "pgdsctbl", "nonshppict", "shprslt", "shpinst", "revtbl", "levelnumbers",
            "listname", "listpicture",
            "filetbl", "xe", "tc", "pn", "pntext", "listtext", "falt", "panose", "fontemb", "fontfile",
            "defchp", "defpap", "wgrffmtfilter", "template", "userprops", "docvar", "blipuid"};

    /** The formatting state of one group. */
    private static final class State implements Cloneable {
        int font = -1;
        int size = 24;
        boolean bold;
        boolean italic;
        int underline;
        boolean strike;
        int script;
        int color;
        /** \highlight (a colour table index), \caps 2 / \scaps 1, \expndtw (twips), \v: as RtfWriter writes them. */
        int highlight;
        int caps;
        int spacing;
        boolean hidden;
        /**
         * The words striked (double strike), ulc (a colour table index), up and dn (half-points,
         * down negative), charscalex (percent), shad, outl, embo and impr, as RtfWriter writes them.
         */
        boolean doubleStrike;
        int underlineColor;
        int position;
        int scale = 100;
        boolean shadow;
        boolean outline;
        boolean emboss;
        boolean imprint;
        /**
         * The complex-script size (half-points; 0 none), bold and italic, and rtl (after \rtlch, till \ltrch): RtfExporter
         * writes a run's \rtlch\ab\ai\afs\ltrch\b\i\fs, and a right-to-left run's \ltrch\ab\ai\afs\rtlch\b\i\fs, so
         * what follows \rtlch is the complex-script form, what follows \ltrch the Latin one.
         */
        int complexSize;
        boolean complexBold;
        boolean complexItalic;
        boolean rtl;
        /**
         * The Latin and East Asian fonts (-1: the font of \f) as RtfExporter.writeFontRun names them:
         * \f and \af after \loch or \hich the Latin one, after \dbch the East Asian one; fontRange the
         * last of loch 0, hich 1, dbch 2 (-1 none: \af is then another script's font, as after \rtlch).
         */
        int latinFont = -1;
        int asiaFont = -1;
        int fontRange = -1;
        int unicodeSkip = 1;
        boolean skip;
        int align = -1;
        /** Paragraph indents and spacing in twips: \li, \ri, \fi, \sb, \sa. */
        int leftIndent;
        int rightIndent;
        int firstIndent;
        int spaceBefore;
        int spaceAfter;
        /** \lisb, \lisa: the space before and after in hundredths of a line (0 none). */
        int linesBefore;
        int linesAfter;
        /** \sl (twips; 0 none) and \slmult (1: a multiple of single spacing, 240 a line). */
        int lineSpacing;
        int lineMultiple;
        /** The paragraph's list (\ls, its override number; 0 none) and level (\ilvl). */
        int list;
        int listLevel;
        /** The paragraph is in a table (\intbl), and its table's nesting level (\itap: 2 a table in a cell; \pard 0, read as 1 in a table). */
        boolean inTable;
        int itap;
        /** \keepn, \keep, \contextualspace, \noline, \pagebb and \widctlpar, as RtfWriter.writeParagraphAttributes writes them. */
        boolean keepNext;
        boolean keepLines;
        boolean contextualSpace;
        boolean noLine;
        boolean pageBreakBefore;
        boolean widowControl;
        /** The paragraph's tab stops (\tx, \tb), and the kind (\tqc 1, \tqr 2, \tqdec 3) and leader (\tldot 1 ..) of the next. */
        short[] tabs;
        int tabKind;
        int tabLeader;
        /** The paragraph's style (\s; \pard: 0), the run's character style (\cs; -1 none) and \outlinelevel (0 Heading 1 .. 8; -1 none). */
        int paraStyle;
        int charStyle = -1;
        int outlineLevel = -1;
        /** The link of a HYPERLINK field's result (its column in aux row 30; -1 none), for the runs in it. */
        int link = -1;
        /** Text of another field: 1 its result, 2 its marks and code (hidden), as the .docx reader marks them (markField). */
        int field;

        @Override
        protected State clone() {
            try {
                return (State) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class Listener {
        final BaseHandler handler;
        final int depth;

        Listener(BaseHandler handler, int depth) {
            this.handler = handler;
            this.depth = depth;
        }
    }

    private final Deque<State> states = new ArrayDeque<>();
    private final Deque<Listener> listeners = new ArrayDeque<>();
    /**
     * The text for the open handler, handed on whole at the next control word or brace: a
     * handler takes a name ({\sn}) as one piece (ShapeGroupReader hashes the first it gets).
     */
    private final StringBuilder handlerText = new StringBuilder();
    private State state = new State();
    private int depth;
    private int pendingSkip;

    private final Map<Integer, String> fontNames = new HashMap<>();
    private final Map<Integer, Integer> fontCharsets = new HashMap<>();
    private final List<Color> colors = new ArrayList<>();
    private String defaultCharset = "windows-1252";
    private int defaultFont = -1;

    /** Font and colour table parsing. */
    private int tableDepth = -1;
    private boolean inFontTable;
    private boolean inColorTable;
    private int tableFont = -1;
    private final StringBuilder tableText = new StringBuilder();
    private int red;
    private int green;
    private int blue;
    private boolean colorSet;

    /** Text and its formatting not yet put into the document. */
    private final StringBuilder run = new StringBuilder();
    private State runState;
    private final ByteArrayOutputStream pendingBytes = new ByteArrayOutputStream();
    private long offset;
    private long paragraphStart;
    private int paragraphAlign = -1;
    /** The formatting state the paragraph's properties are taken from (at its first text or its \par). */
    private State paragraphState;
    /** The page read, in twips: width, height, top, bottom, left and right margin, header and footer distance (-1: not given). */
    private final int[] page = {-1, -1, -1, -1, -1, -1, -1, -1};
        /** The formatting of a \par mark not yet put into the document (flushMark). */
    private State pendingMark;
    /**
     * Where the section being read starts, and how it starts (\sbk as the model's section types,
     * HtmlExporter.writeSectionBreak: 0 new page, 1 continuous, 2 even page, 3 odd page, 4 new column).
     */
    private long sectionStart;
    private int sectionBreak;
    /** The section being read has a first page of its own (\titlepg). */
    private boolean titlePage;
    /** The section's columns (\cols) and the space between them (\colsx, twips; -1 not given). */
    private int columns = 1;
    private int columnSpace = -1;

    private final TreeMap<Integer, ShapeObject> layers = new TreeMap<>();
    /**
     * The comments and the text boxes' text read ({\*\annotation}, {\shptxt}), each made in turn
     * once the body is read: a text range made while the body is read was moved onto the body's
     * paragraphs by the body text put in after it (as the .docx reader reads comments and its
     * boxes' text after the body, DrawingContext).
     */
    private final List<Runnable> storyTexts = new ArrayList<>();

    /**
     * The style sheet ({\stylesheet}: its depth; -1 outside it) and the style being read (its group's depth, its name,
     * \sbasedon, \snext, \sautoupd; \ds marks a section style, not kept). The styles read by index, and the paragraph and
     * character formatting each states (stateWhole).
     */
    private int styleSheetDepth = -1;
    private int styleDepth = -1;
    private final StringBuilder styleText = new StringBuilder();
    private int styleBased;
    private int styleNext;
    private boolean styleAuto;
    private boolean styleOther;
    private final TreeMap<Integer, StyleRecord> styleRecords = new TreeMap<>();
    private final Map<Integer, short[][]> styleFormats = new HashMap<>();

    /**
     * The list table read: each {\list} becomes a list of the document (BulletCellObject in aux
     * row 52, its levels as ListLevel in rows 53..61, at the list's column), as AwManager stores
     * a .docx's numbering; \listoverride maps an \ls number to the column of its \listid.
     */
    private int listTableDepth = -1;
    private int listDepth = -1;
    private int levelDepth = -1;
    private int levelTextDepth = -1;
    private BulletCellObject currentList;
    private ListLevel currentLevel;
    private final StringBuilder levelText = new StringBuilder();
    private int listColumn = -1;
    private int levelIndex;
    private final Map<Integer, Integer> listColumns = new HashMap<>();
    private final Map<Integer, Integer> overrideColumns = new HashMap<>();
    private int overrideListId = -1;
    /** The {\footnote} group being read (its depth; -1 none), its text, and \ftnalt (an endnote). */
    private int noteDepth = -1;
    private final StringBuilder noteText = new StringBuilder();
    private boolean endnote;
    private State noteState;
    private ESimpleAttributeSet noteMark;
    /** A note in a table cell: its cell's leaves and the index of the leaf it goes before (null in the body). */
    private Object[] noteCell;
    /**
     * The header or footer group being read (its depth; -1 none; its text is collected as a
     * note's), header or footer, and its slot: 0 even pages (\headerl), 1 odd or all pages
     * (\header, \headerr), 2 the first page (\headerf).
     */
    private int storyDepth = -1;
    private boolean storyHeader;
    private int storySlot;
    /**
     * The comments: the offsets of their range marks by id (\atrfstart, \atrfend), the destination
     * being read for them (its depth, word and text: \atrfstart, \atrfend, \atnid, \atnauthor,
     * \atnref, \atndate), the initials, author and date of the next one, the offset of its
     * anchor (\chatn, a hidden bell as the .docx reader puts it) and its {\*\annotation} group
     * (depth and text).
     */
    private final Map<String, Long> commentStarts = new HashMap<>();
    private final Map<String, Long> commentEnds = new HashMap<>();
    /**
     * The bookmarks of the body ({\*\bkmkstart NAME} ... {\*\bkmkend NAME}): the starts by name,
     * and the bookmarks ended, put in with the .docx reader's BookmarkSupport.insertBookmarks.
     */
    private final Map<String, Long> bookmarkStarts = new HashMap<>();
    /** The bookmarks started in a table cell: the cell's leaves and the index of the leaf they start at. */
    private final Map<String, Object[]> cellMarks = new HashMap<>();
    private final Vector<Bookmark> bookmarks = new Vector<>();
    private int fieldDepth = -1;
    private String fieldWord;
    private final StringBuilder fieldText = new StringBuilder();
    /** The state of the text read last in such a destination: a field code's run (RtfExporter writes its attributes there). */
    private State fieldState;
    /**
     * The fields other than links being read (their \field groups' depths, fields and places: storyFields' or cellFields'
     * entry, null in the body; its marks' state; the innermost first), and the outermost
     * fields read, linked into the document's chain at the end as the .docx reader links its fields (BookmarkSupport.registerFields).
     */
    private final Deque<Object[]> openFields = new ArrayDeque<>();
    private final Vector<Field> fieldList = new Vector<>();
    /**
     * The links' and fields' runs of the note, header, footer or comment being read ({state, from, to} in its text) and its
     * fields ({field, start, middle, end} in its text), put on its text with it (putStory); the fields of table cells with
     * the leaves of their marks ({field, "{code|" leaf, "}" leaf}), placed once the body is in (placeCellFields).
     */
    private List<Object[]> storySpans = new ArrayList<>();
    private List<Object[]> storyFields = new ArrayList<>();
    private final List<Object[]> cellFields = new ArrayList<>();
    /**
     * The form field data in the field code being read ({\*\formfield}, as RtfExporter's writeFormField, writeFormCheckBox
     * and writeFormDropDownField write a field's FormFieldHandler data): its group's depth (-1 outside it), its words by name
     * (the value, 1 without one) and texts (\ffname, \ffdeftext, \ffformat, \ffstattext), a list's items (\ffl), and the
     * text destination being read (its depth, word and text).
     */
    private int formDepth = -1;
    private final Map<String, Object> form = new HashMap<>();
    private final List<String> formItems = new ArrayList<>();
    private int formTextDepth = -1;
    private String formWord;
    private final StringBuilder formText = new StringBuilder();
    /** The notes read, made once the body, headers, comments and boxes are in: body paragraphs put in after a note moved it. */
    private final Deque<Runnable> notes = new ArrayDeque<>();
    private final List<Runnable> fieldPlaces = new ArrayList<>();
    private String commentInitials = "";
    private String commentAuthor = "";
    private String commentId = "";
    private long commentAnchor;
    private long commentTime;
    private int commentDepth = -1;
    private final StringBuilder commentText = new StringBuilder();
    /** The headers and footers read: header or footer, slot, text and attributes, put in at the end. */
    private final List<Object[]> stories = new ArrayList<>();
    /**
     * The table being read (null outside one): its rows, each row its cells, each cell its
     * paragraphs, each paragraph its text leaves (the last ending with the mark); the row and the
     * cell being read; the cell's paragraph being read; and the row's cell edges (\cellx, twips).
     */
    private List<List<List<List<Element2>>>> tableRows;
    private List<List<List<Element2>>> rowCells = new ArrayList<>();
    private List<List<Element2>> cellParagraphs = new ArrayList<>();
    private List<Element2> cellLeaves = new ArrayList<>();
    private List<Integer> cellEdges = new ArrayList<>();
    private int rowLeft;
    /**
     * Of each cell of the row being read 1 (\clvmgf: a vertical merge begins) or 2 (\clvmrg: merged into the cell above), else
     * 0, and the word before the cell's \cellx; each row read its edges and these (as RtfExporter's cellProperties writes them).
     */
    private List<Integer> cellMerges = new ArrayList<>();
    private int cellMerge;
    private List<List<Integer>> rowEdges = new ArrayList<>();
    private List<List<Integer>> rowMerges = new ArrayList<>();
    /**
     * The format of the cell being defined (before its \cellx), as RtfExporter's cellProperties writes it: shading (\clcbpat,
     * \clcfpat: colour table indices; \clshdng: ColorUtil.shadings' index), \clvertalt/c/b (-1 none), and of the sides top,
     * left, bottom, right (\clbrdrt ..) the BorderStyles index (-1 none given, -2 \brdrnone), \brdrw (twips) and \brdrcf;
     * \clftsWidth and \clwWidth (its preferred width), its own left padding (\clpadt, twips; -1 none),
     * its text direction (\cltx.., -1 none), \clFitText (1) and its top, bottom and right padding (\clpadl, \clpadb, \clpadr), \clNoWrap (1),
     * the diagonals \cldglu, \cldgll (border 10, 11) as the sides;
     * border the side that \brdr words go to (-1 another's: a row's or a paragraph's). The row's cells' formats, and each row's.
     */
    private int[] cellFormat = newCellFormat();
    private int border = -1;
    private List<int[]> cellFormats = new ArrayList<>();
    private List<List<int[]>> rowFormats = new ArrayList<>();
    /** The fill patterns past ColorUtil.shadings' that RtfExporter's cellProperties writes by name, and their indices. */
    private static final String[] CELL_PATTERNS = {"clbgfdiag", "clbgbdiag", "clbgdkfdiag", "clbgdkbdiag", "clbgvert",
            "clbghoriz", "clbgdkhor", "clbgdkvert", "clbgdkdcross", "clbgcross", "clbgdkcross"};
    private static final int[] CELL_PATTERN_INDICES = {25, 26, 27, 28, 31, 32, 35, 36, 53, 55, 57};
    /**
     * The table's format given in its rows' definitions, as RtfExporter's cellProperties writes it from the table: of the sides
     * top, left, bottom, right, inside horizontal and vertical (\trbrdrt .. \trbrdrv, border 4 to 9) the BorderStyles index
     * (-1 none given, -2 \brdrnone), \brdrw (twips) and \brdrcf; the padding top, left, bottom, right (\trpaddt .., twips; -1
     * none); the alignment (\trql/\trqc/\trqr: 0, 1, 2; -1 none); the cell spacing (\trspdl, twips; -1 none), \trautofit,
     * and \trftsWidth and \trwWidth (the table's preferred width); \rtlrow (1: right to left).
     */
    private int[] rowFormat = newRowFormat();
    /** The row's height (\trrh, twips: negative exact, positive at least; 0 none), and each row's. */
    private int rowHeight;
    private List<Integer> rowHeights = new ArrayList<>();
    /** Whether the row repeats as the table's header on each page (\trhdr), and each row's. */
    private boolean rowHeader;
    private List<Boolean> rowHeaders = new ArrayList<>();
    /** Whether the row is kept from breaking across pages (\trkeep), and each row's. */
    private boolean rowKeep;
    private List<Boolean> rowKeeps = new ArrayList<>();
    /**
     * The tables holding the one being read (\itap 2 and more: a table in a cell), each its reading state (tableState); and
     * the tables read in the cells of the one being read, each its state and its row, cell (as read, then its grid column)
     * and the cell's paragraph that followed it: put there once the table holding it is in (putTable).
     */
    private final Deque<Object[]> outerTables = new ArrayDeque<>();
    private List<Object[]> nestedTables = new ArrayList<>();
    /** The level's \li and \fi (twips), applied at its end: \fi comes first. */
    private int levelLeft;
    private int levelFirst;

    public WordDocumentReader(File file) {
        this.file = file;
        this.path = file.getPath();
    }

    public WordDocumentReader(byte[] bytes, String path) {
        this.bytes = bytes;
        this.path = path;
    }

    @Override
    public void buildPart(int index) throws Exception {
        if (binder != null) {
            return;
        }
        byte[] data = bytes != null ? bytes : readAll(file);
        if (!startsWith(data, "{\\rtf")) {
            throw new ConvertException("not an RTF file", 4);
        }
        DoorsSheet sheet = DoorsRegistry.createSheet(path);
        rootDocument = new WPDocument(sheet);
        // the document of the sheet from now on, as the .doc and .docx readers register theirs
        TextControl.getInstance().registerdocSheetForWP(rootDocument, sheet);
        auxSheet2 = rootDocument.getAuxSheet();
        styles = (WPStyleManager) rootDocument.getAttributeStyleManager();
        parse(data);
        putTable();
        flushRun();
        finishParagraph();
        applyPage(sectionStart, rootDocument.getAreaEndOffset(0L));
        putStories();
        for (Runnable story : storyTexts) {
            story.run();
        }
        // the last first: a note's mark moves the offsets after it, not those of the notes before it
        for (Runnable note : notes) {
            note.run();
        }
        placeCellFields();
        for (Runnable place : fieldPlaces) {
            place.run();
        }
        BookmarkSupport.insertBookmarks(bookmarks, rootDocument, auxSheet2);
        // the headers' fields were read first: the chain in document order
        fieldList.sort(java.util.Comparator.comparingLong(f -> f.getStartOffset(rootDocument)));
        BookmarkSupport.registerFields(fieldList, rootDocument);
        // the lists numbered over the whole text, as the .doc and .docx readers do at the end of a read (applyDirtyFlags)
        emo.wp.funcs.list.BNUtility.adjustList(rootDocument, null, emo.wp.funcs.list.BNUtility.ADJUST_FC_DOC);
        for (Map.Entry<Integer, ShapeObject> e : layers.entrySet()) {
            ((WPShapeMediator) rootDocument.getHandler(2)).addLayer(e.getValue().getColumnNumber());
        }
        binder = sheet.getParent();
        DoorsRegistry.updateBinder(binder, -1, null, false, 3);
    }

    private static byte[] readAll(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static boolean startsWith(byte[] data, String prefix) {
        int i = 0;
        while (i < data.length && (data[i] == ' ' || data[i] == '\r' || data[i] == '\n' || data[i] == '\t')) {
            i++;
        }
        if (data.length - i < prefix.length()) {
            return false;
        }
        for (int k = 0; k < prefix.length(); k++) {
            if (data[i + k] != prefix.charAt(k)) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ tokens

    private void parse(byte[] data) {
        int i = 0;
        int n = data.length;
        while (i < n) {
            int c = data[i] & 0xff;
            if (c == '{') {
                flushBytes();
                flushHandlerText();
                states.push(state);
                state = state.clone();
                depth++;
                if (styleSheetDepth >= 0 && depth == styleSheetDepth + 1) {
                    // a style of the style sheet
                    styleDepth = depth;
                    styleText.setLength(0);
                    styleBased = styleNext = -1;
                    styleAuto = styleOther = false;
                }
                i++;
            } else if (c == '}') {
                flushBytes();
                endGroup();
                i++;
            } else if (c == '\\') {
                i = controlWord(data, i + 1);
            } else if (c == '\r' || c == '\n') {
                i++;
            } else if (c >= 0x80) {
                // a byte of the code page, as \'hh
                if (pendingSkip > 0) {
                    pendingSkip--;
                } else {
                    pendingBytes.write(c);
                }
                i++;
            } else {
                flushBytes();
                if (pendingSkip > 0) {
                    pendingSkip--;
                } else {
                    text(String.valueOf((char) c));
                }
                i++;
            }
        }
    }

    private int controlWord(byte[] data, int i) {
        int n = data.length;
        if (i >= n) {
            return i;
        }
        char c = (char) (data[i] & 0xff);
        if (!Character.isLetter(c)) {
            // control symbols
            if (c == '\'') {
                if (i + 2 < n) {
                    int hi = Character.digit((char) data[i + 1], 16);
                    int lo = Character.digit((char) data[i + 2], 16);
                    if (pendingSkip > 0) {
                        pendingSkip--;
                    } else if (hi >= 0 && lo >= 0) {
                        pendingBytes.write(hi * 16 + lo);
                    }
                }
                return i + 3;
            }
            flushBytes();
            if (c == '*') {
                // an ignorable destination: skipped unless a handler or the reader knows its word
                int j = i + 1;
                while (j < n && (data[j] == ' ' || data[j] == '\r' || data[j] == '\n')) {
                    j++;
                }
                if (j + 1 < n && data[j] == '\\') {
                    int k = j + 1;
                    StringBuilder w = new StringBuilder();
                    while (k < n && Character.isLetter((char) data[k])) {
                        w.append((char) data[k]);
                        k++;
                    }
                    if (!isKnownDestination(w.toString())) {
                        state.skip = true;
                    }
                }
                return i + 1;
            }
            if (c == '~') {
                text("\u00a0");
            } else if (c == '_') {
                text("\u2011");
            } else if (c == '\\' || c == '{' || c == '}') {
                text(String.valueOf(c));
            } else if (c == '\n' || c == '\r') {
                paragraph();
            }
            // other symbols (optional hyphen, index marks) add nothing
            return i + 1;
        }
        int start = i;
        while (i < n && Character.isLetter((char) (data[i] & 0xff))) {
            i++;
        }
        String word = new String(data, start, i - start, java.nio.charset.StandardCharsets.US_ASCII);
        boolean hasParam = false;
        int param = 0;
        boolean negative = false;
        if (i < n && data[i] == '-') {
            negative = true;
            i++;
        }
        int digitsStart = i;
        while (i < n && Character.isDigit((char) data[i])) {
            param = param * 10 + (data[i] - '0');
            i++;
        }
        if (i > digitsStart) {
            hasParam = true;
            if (negative) {
                param = -param;
            }
        }
        if (i < n && data[i] == ' ') {
            i++;
        }
        if (!word.equals("u")) {
            flushBytes();
        }
        keyword(word, hasParam, param);
        return i;
    }

    private boolean isKnownDestination(String word) {
        if (word.equals("shpinst") || word.equals("shpgrp") || word.equals("shp") || word.equals("shppict") || word.equals("fldrslt") || word.equals("fldinst")
                || word.equals("listtable") || word.equals("listoverridetable") || word.equals("atrfstart")
                || word.equals("atrfend") || word.equals("atnid") || word.equals("atnauthor") || word.equals("atnref")
                || word.equals("atndate") || word.equals("annotation") || word.equals("bkmkstart") || word.equals("bkmkend")
                || word.equals("nesttableprops")
                || (word.equals("cs") && styleSheetDepth >= 0) || (word.equals("formfield") && "fldinst".equals(fieldWord) && fieldDepth >= 0)
                || (formDepth >= 0 && (word.equals("ffname") || word.equals("ffdeftext") || word.equals("ffformat")
                        || word.equals("ffstattext") || word.equals("ffl")))) {
            return true;
        }
        Listener top = listeners.peek();
        return top != null && (word.equals("sn") || word.equals("sv") || word.equals("sp"));
    }

    private void flushBytes() {
        if (pendingBytes.size() == 0) {
            return;
        }
        byte[] b = pendingBytes.toByteArray();
        pendingBytes.reset();
        text(new String(b, charsetOf(state.font)));
    }

    private Charset charsetOf(int font) {
        Integer cs = fontCharsets.get(font);
        String name = cs == null ? defaultCharset : codePageOf(cs);
        try {
            return Charset.forName(name);
        } catch (RuntimeException e) {
            return Charset.forName("windows-1252");
        }
    }

    /** The code page of a font's \fcharset. */
    private String codePageOf(int charset) {
        switch (charset) {
            case 128:
                return "Shift_JIS";
            case 129:
                return "x-windows-949";
            case 134:
                return "GBK";
            case 136:
                return "Big5";
            case 161:
                return "windows-1253";
            case 162:
                return "windows-1254";
            case 177:
                return "windows-1255";
            case 178:
                return "windows-1256";
            case 186:
                return "windows-1257";
            case 204:
                return "windows-1251";
            case 222:
                return "x-windows-874";
            case 238:
                return "windows-1250";
            default:
                return defaultCharset;
        }
    }

    // ------------------------------------------------------------------ groups and words

    private void endGroup() {
        flushHandlerText();
        if (depth == styleDepth) {
            endStyle();
        }
        if (depth == styleSheetDepth) {
            endStyleSheet();
        }
        if (depth == formTextDepth) {
            formTextDepth = -1;
            if (formWord.equals("ffl")) {
                formItems.add(formText.toString());
            } else {
                form.put(formWord, formText.toString());
            }
        }
        if (depth == formDepth) {
            formDepth = -1;
        }
        if (depth == fieldDepth) {
            endCommentField();
        }
        if (!openFields.isEmpty() && depth == (Integer) openFields.peek()[0]) {
            endField();
        }
        if (depth == commentDepth) {
            endComment();
        }
        if (depth == storyDepth) {
            endStory();
        }
        if (depth == noteDepth) {
            endNote();
        }
        if (depth == levelTextDepth) {
            levelTextDepth = -1;
        }
        if (depth == levelDepth) {
            endListLevel();
        }
        if (depth == listDepth) {
            listDepth = -1;
            currentList = null;
        }
        if (depth == listTableDepth) {
            listTableDepth = -1;
        }
        Listener top = listeners.peek();
        if (top != null) {
            if (depth <= top.depth) {
                listeners.pop();
                top.handler.close();
                top.handler.dispose();
            } else {
                top.handler.endElement();
            }
        }
        if (tableDepth >= 0 && depth == tableDepth + 1 && inFontTable && tableFont >= 0) {
            storeFontName();
        }
        if (depth == tableDepth) {
            if (inFontTable && tableFont >= 0) {
                storeFontName();
            }
            inFontTable = false;
            inColorTable = false;
            tableDepth = -1;
        }
        depth--;
        state = states.isEmpty() ? new State() : states.pop();
    }

    private void flushHandlerText() {
        Listener top = listeners.peek();
        if (top != null && handlerText.length() > 0) {
            top.handler.characters(handlerText.toString());
        }
        handlerText.setLength(0);
    }

    /** Makes a handler receive the events of the group that is open, until it ends. */
    public void pushListener(BaseHandler handler) {
        listeners.push(new Listener(handler, depth));
        handler.beginContent();
    }

    private void keyword(String word, boolean hasParam, int param) {
        if (word.equals("u") && hasParam) {
            flushBytes();
            int code = param < 0 ? param + 65536 : param;
            if (!state.skip) {
                text(String.valueOf((char) code));
            }
            pendingSkip = state.unicodeSkip;
            return;
        }
        flushHandlerText();
        Listener top = listeners.peek();
        if (top != null) {
            int key = word.hashCode();
            if (hasParam) {
                top.handler.intAttribute(key, param);
            } else {
                top.handler.startElement(key);
            }
            return;
        }
        if (state.skip) {
            return;
        }
        if (formDepth >= 0) {
            if (isKnownDestination(word)) {
                formTextDepth = depth;
                formWord = word;
                formText.setLength(0);
            } else {
                form.put(word, hasParam ? param : 1);
            }
            return;
        }
        switch (word) {
            case "formfield":
                formDepth = depth;
                return;
            case "ansicpg":
                defaultCharset = "windows-" + param;
                if (param == 936) {
                    defaultCharset = "GBK";
                } else if (param == 932) {
                    defaultCharset = "Shift_JIS";
                } else if (param == 950) {
                    defaultCharset = "Big5";
                } else if (param == 949) {
                    defaultCharset = "x-windows-949";
                }
                return;
            case "deff":
                defaultFont = param;
                return;
            case "fonttbl":
                inFontTable = true;
                tableDepth = depth;
                return;
            case "stylesheet":
                styleSheetDepth = depth;
                return;
            case "colortbl":
                inColorTable = true;
                tableDepth = depth;
                red = green = blue = 0;
                colorSet = false;
                return;
            case "uc":
                state.unicodeSkip = param;
                return;
            case "listtable":
            case "listoverridetable":
                listTableDepth = depth;
                return;
            case "footnote":
                flushMark();
                flushRun();
                noteDepth = depth;
                noteText.setLength(0);
                endnote = false;
                noteState = null;
                noteMark = characterAttributes(state);
                noteCell = null;
                if (state.inTable && commentDepth < 0) {
                    // in a table cell: before the leaf put next in the cell (endNote)
                    startTable();
                    noteCell = new Object[] {cellLeaves, cellLeaves.size()};
                }
                return;
            case "ftnalt":
                endnote = true;
                return;
            case "header":
            case "headerr":
            case "headerl":
            case "headerf":
            case "footer":
            case "footerr":
            case "footerl":
            case "footerf":
                flushMark();
                flushRun();
                storyDepth = noteDepth = depth;
                storyHeader = word.startsWith("header");
                storySlot = word.endsWith("l") ? 0 : word.endsWith("f") ? 2 : 1;
                noteText.setLength(0);
                noteState = null;
                return;
            case "bkmkstart":
            case "bkmkend":
            case "fldinst":
                // fall through: its name is read as a comment's mark is
            case "atrfstart":
            case "atrfend":
            case "atnid":
            case "atnauthor":
            case "atnref":
            case "atndate":
                flushMark();
                flushRun();
                fieldDepth = depth;
                fieldWord = word;
                fieldText.setLength(0);
                return;
            case "chatn":
                if (commentDepth < 0) {
                    // the anchor: a hidden bell, as the .docx reader marks a comment's reference
                    flushMark();
                    flushRun();
                    ESimpleAttributeSet attrs = characterAttributes(state);
                    styles.setCommentHidden(attrs, true);
                    TextUtils2.insertText(rootDocument, offset, new char[] {7}, attrs);
                    commentAnchor = offset++;
                }
                return;
            case "annotation":
                commentDepth = depth;
                commentText.setLength(0);
                return;
            case "shpgrp":
                flushRun();
                pushListener(inBodyText() ? new ShapeGroupReader(this, false, null) : new BaseHandler(this));
                return;
            case "shp":
            case "shppict":
            case "pict":
                flushRun();
                pushListener(inBodyText() ? new PointListParser(this, word.hashCode(), null) : new BaseHandler(this));
                return;
            default:
                break;
        }
        if (inFontTable) {
            if (word.equals("f") && hasParam) {
                if (tableFont >= 0 && tableText.length() > 0) {
                    storeFontName();
                }
                tableFont = param;
                tableText.setLength(0);
            } else if (word.equals("fcharset") && tableFont >= 0) {
                fontCharsets.put(tableFont, param);
            } else if (isSkipped(word)) {
                state.skip = true;
            }
            return;
        }
        if (listTableDepth >= 0 && !state.skip) {
            listKeyword(word, hasParam, param);
            return;
        }
        if (inColorTable) {
            if (word.equals("red")) {
                red = param;
                colorSet = true;
            } else if (word.equals("green")) {
                green = param;
                colorSet = true;
            } else if (word.equals("blue")) {
                blue = param;
                colorSet = true;
            }
            return;
        }
        if (isSkipped(word)) {
            state.skip = true;
            return;
        }
        character(word, hasParam, param);
    }

    /** A keyword of the list table or the list override table. */
    private void listKeyword(String word, boolean hasParam, int param) {
        switch (word) {
            case "list":
                currentList = new BulletCellObject();
                currentList.setKind((byte) 0);
                listDepth = depth;
                listColumn = 0;
                while (auxSheet2.getCellObjectForFC(52, listColumn) != null) {
                    listColumn++;
                }
                auxSheet2.setCellObjectForFC(52, listColumn, currentList);
                levelIndex = 0;
                break;
            case "listsimple":
                if (currentList != null) {
                    currentList.setSingleLevel(true);
                }
                break;
            case "listid":
                if (currentList != null) {
                    currentList.setListId(param);
                    listColumns.put(param, listColumn);
                } else {
                    overrideListId = param;
                }
                break;
            case "ls":
                if (listColumns.get(overrideListId) != null) {
                    overrideColumns.put(param, listColumns.get(overrideListId));
                }
                break;
            case "listlevel":
                currentLevel = new ListLevel();
                currentLevel.setUseDefaultTab(true);
                currentLevel.setLevelData(new byte[9]);
                levelDepth = depth;
                levelLeft = levelFirst = 0;
                break;
            case "levelnfc":
                if (currentLevel != null) {
                    currentLevel.setNumberFormat((byte) (param == 255 ? 127 : param));
                }
                break;
            case "levelstartat":
                if (currentLevel != null) {
                    currentLevel.setStartNumber(param);
                }
                break;
            case "leveljc":
                if (currentLevel != null && param >= 0 && param < 3) {
                    currentLevel.setNumberAlignment((byte) param);
                }
                break;
            case "levelfollow":
                // tab 0, space 1, nothing 2, as the .docx reader's w:suff
                if (currentLevel != null && param >= 0 && param < 3) {
                    currentLevel.setTrailingChar((byte) param);
                }
                break;
            case "levellegal":
                if (currentLevel != null) {
                    currentLevel.setLegalFormat(!hasParam || param != 0);
                }
                break;
            case "leveltext":
                levelTextDepth = depth;
                levelText.setLength(0);
                break;
            case "li":
                levelLeft = param;
                break;
            case "fi":
                levelFirst = param;
                break;
            case "f":
                // the level's font (a bullet's symbol font), in its font attributes as AwManager puts a level's w:rPr
                if (currentLevel != null && fontNames.get(param) != null) {
                    ESimpleAttributeSet symbol = new ESimpleAttributeSet();
                    styles.setLatinName(symbol, fontNames.get(param));
                    currentLevel.setFontAttrs(symbol.getAttributes(rootDocument));
                }
                break;
            default:
                if (isSkipped(word)) {
                    state.skip = true;
                }
                break;
        }
    }

    /**
     * Ends a {\listlevel}: its text (\leveltext: a length, then the text with each level's number as
     * the level char 0..8) with the positions of those chars, as AwManager stores a level, at its
     * row of the list's column.
     */
    private void endListLevel() {
        levelDepth = -1;
        if (currentLevel == null || currentList == null || levelIndex > 8) {
            currentLevel = null;
            return;
        }
        String t = levelText.toString();
        int semi = t.indexOf(';');
        if (semi >= 0) {
            t = t.substring(0, semi);
        }
        if (t.length() > 0) {
            t = t.substring(1, Math.min(t.length(), 1 + t.charAt(0)));
        }
        byte[] offsets = new byte[9];
        int count = 0;
        for (int i = 0; i < t.length() && currentLevel.getNumberFormat() != 23; i++) {
            if (t.charAt(i) < 9 && count < offsets.length) {
                offsets[count++] = (byte) (i + 1);
            }
        }
        currentLevel.setNumberText(t.toCharArray());
        currentLevel.setLevelOffsets(offsets);
        // the text at \li, the number \fi from it (negative: hanging)
        currentLevel.setLeftIndent(levelLeft / 20.0F);
        currentLevel.setFirstLineIndent(-levelFirst / 20.0F);
        currentLevel.setLevel((byte) levelIndex);
        currentLevel.setLevelSpecified(levelIndex > 0);
        auxSheet2.setCellObjectForFC(53 + levelIndex, listColumn, currentLevel);
        levelIndex++;
        currentLevel = null;
    }

    private static boolean isSkipped(String word) {
        for (String s : SKIPPED) {
            if (s.equals(word)) {
                return true;
            }
        }
        return false;
    }

    private void character(String word, boolean hasParam, int param) {
        boolean on = !hasParam || param != 0;
        switch (word) {
            case "par":
                paragraph();
                break;
            case "sect":
                section();
                break;
            case "sectd":
                titlePage = false;
                columns = 1;
                columnSpace = -1;
                // fall through: the section's defaults
            case "sbkpage":
                sectionBreak = 0;
                break;
            case "titlepg":
                titlePage = on;
                break;
            case "facingp": {
                // a flag of the document (the layout and the writers read getSectionOddEvenPage of the document)
                ESimpleAttributeSet attrs = new ESimpleAttributeSet();
                styles.setSectionOddEvenPage(attrs, on);
                rootDocument.setDocAttributes(attrs);
                break;
            }
            case "sbknone":
                sectionBreak = 1;
                break;
            case "sbkeven":
                sectionBreak = 2;
                break;
            case "sbkodd":
                sectionBreak = 3;
                break;
            case "sbkcol":
                sectionBreak = 4;
                break;
            case "paperw":
            case "pgwsxn":
                page[0] = param;
                break;
            case "paperh":
            case "pghsxn":
                page[1] = param;
                break;
            case "margt":
            case "margtsxn":
                page[2] = param;
                break;
            case "margb":
            case "margbsxn":
                page[3] = param;
                break;
            case "margl":
            case "marglsxn":
                page[4] = param;
                break;
            case "margr":
            case "margrsxn":
                page[5] = param;
                break;
            case "headery":
                page[6] = param;
                break;
            case "footery":
                page[7] = param;
                break;
            case "cols":
                columns = param;
                break;
            case "colsx":
                columnSpace = param;
                break;
            case "line":
                text("\u000b");
                break;
            case "column":
                text("\u000e");
                break;
            case "page":
                text("\u000f");
                break;
            case "tab":
                text("\t");
                break;
            case "intbl":
                state.inTable = true;
                break;
            case "itap":
                state.itap = param;
                state.inTable = param > 0;
                break;
            case "nonesttables":
                // the text for readers without nested tables (RtfExporter's {\nonesttables \par} after a \nestrow)
                state.skip = true;
                break;
            case "trowd":
                cellEdges.clear();
                cellMerges.clear();
                cellFormats.clear();
                cellFormat = newCellFormat();
                rowHeight = 0;
                rowHeader = false;
                rowKeep = false;
                rowFormat = newRowFormat();
                break;
            case "trql":
            case "trqc":
            case "trqr":
                rowFormat[22] = "lcr".indexOf(word.charAt(3));
                break;
            case "rtlrow":
                rowFormat[27] = 1;
                break;
            case "trpaddt":
            case "trpaddl":
            case "trpaddb":
            case "trpaddr":
                rowFormat[18 + "tlbr".indexOf(word.charAt(6))] = param;
                break;
            case "trrh":
                rowHeight = param;
                break;
            case "trhdr":
                rowHeader = true;
                break;
            case "trkeep":
                rowKeep = true;
                break;
            case "trftsWidth":
            case "trwWidth":
                rowFormat[word.equals("trftsWidth") ? 25 : 26] = param;
                break;
            case "clftsWidth":
            case "clwWidth":
                cellFormat[word.equals("clftsWidth") ? 16 : 17] = param;
                break;
            case "clpadt":
                // the cell's own left padding: RtfExporter writes it as \clpadt (and the top one as \clpadl)
                cellFormat[18] = param;
                break;
            case "clpadl":
            case "clpadb":
            case "clpadr":
                cellFormat[21 + "lbr".indexOf(word.charAt(5))] = param;
                break;
            case "trspdl":
                rowFormat[23] = param;
                break;
            case "trautofit":
                rowFormat[24] = param;
                break;
            case "trleft":
                rowLeft = param;
                break;
            case "cellx":
                cellEdges.add(param);
                cellMerges.add(cellMerge);
                cellMerge = 0;
                cellFormats.add(cellFormat);
                cellFormat = newCellFormat();
                border = -1;
                break;
            case "clcbpat":
            case "clcfpat":
                cellFormat[word.equals("clcbpat") ? 0 : 1] = param;
                break;
            case "clshdng":
                for (int k = 1; k <= 24; k++) {
                    if (ColorUtil.shadings[k] == param) {
                        cellFormat[2] = k;
                    }
                }
                break;
            case "clvertalt":
            case "clvertalc":
            case "clvertalb":
                cellFormat[3] = "tcb".indexOf(word.charAt(8));
                break;
            case "cltxlrtb":
            case "cltxtbrlv":
            case "cltxbtlr":
            case "cltxtbrl":
            case "cltxlrtbv":
                // RtfExporter's cell text directions 0 to 4
                cellFormat[19] = Arrays.asList("cltxlrtb", "cltxtbrlv", "cltxbtlr", "cltxtbrl", "cltxlrtbv").indexOf(word);
                break;
            case "clFitText":
                cellFormat[20] = 1;
                break;
            case "clNoWrap":
                cellFormat[24] = 1;
                break;
            case "clbrdrt":
            case "clbrdrl":
            case "clbrdrb":
            case "clbrdrr":
                border = "tlbr".indexOf(word.charAt(6));
                break;
            case "cldglu":
            case "cldgll":
                border = word.charAt(5) == 'u' ? 10 : 11;
                break;
            case "trbrdrt":
            case "trbrdrl":
            case "trbrdrb":
            case "trbrdrr":
            case "trbrdrh":
            case "trbrdrv":
                border = 4 + "tlbrhv".indexOf(word.charAt(6));
                break;
            case "brdrt":
            case "brdrl":
            case "brdrb":
            case "brdrr":
                border = -1;
                break;
            case "brdrnone":
                if (border >= 0) {
                    sides()[side()] = -2;
                }
                break;
            case "brdrw":
                if (border >= 0) {
                    sides()[side() + 1] = param;
                }
                break;
            case "brdrcf":
                if (border >= 0) {
                    sides()[side() + 2] = param;
                }
                break;
            case "clvmgf":
            case "clvmrg":
                cellMerge = word.equals("clvmgf") ? 1 : 2;
                break;
            case "cell":
            case "nestcell":
                if (commentDepth < 0 && noteDepth < 0) {
                    startTable();
                    endCellParagraph();
                    rowCells.add(cellParagraphs);
                    cellParagraphs = new ArrayList<>();
                } else {
                    text("\t");
                }
                break;
            case "row":
            case "nestrow":
                if (tableRows != null && !rowCells.isEmpty()) {
                    tableRows.add(rowCells);
                    rowEdges.add(new ArrayList<>(cellEdges));
                    rowMerges.add(new ArrayList<>(cellMerges));
                    rowFormats.add(new ArrayList<>(cellFormats));
                    rowHeights.add(rowHeight);
                    rowHeaders.add(rowHeader);
                    rowKeeps.add(rowKeep);
                    rowCells = new ArrayList<>();
                } else if (commentDepth >= 0 || noteDepth >= 0) {
                    paragraph();
                }
                break;
            case "emdash":
                text("\u2014");
                break;
            case "endash":
                text("\u2013");
                break;
            case "bullet":
                text("\u2022");
                break;
            case "lquote":
                text("\u2018");
                break;
            case "rquote":
                text("\u2019");
                break;
            case "ldblquote":
                text("\u201c");
                break;
            case "rdblquote":
                text("\u201d");
                break;
            case "emspace":
            case "enspace":
            case "qmspace":
                text(" ");
                break;
            case "ls":
                state.list = param;
                break;
            case "ilvl":
                state.listLevel = param;
                break;
            case "pard":
                state.align = -1;
                state.leftIndent = state.rightIndent = state.firstIndent = 0;
                state.spaceBefore = state.spaceAfter = state.linesBefore = state.linesAfter = 0;
                state.lineSpacing = state.lineMultiple = 0;
                state.list = state.listLevel = 0;
                state.inTable = false;
                state.itap = 0;
                state.keepNext = state.keepLines = state.contextualSpace = state.noLine = state.pageBreakBefore = state.widowControl = false;
                state.tabs = null;
                state.tabKind = state.tabLeader = 0;
                state.paraStyle = 0;
                state.outlineLevel = -1;
                break;
            case "s":
                state.paraStyle = param;
                break;
            case "cs":
                state.charStyle = param;
                break;
            case "ds":
                styleOther = true;
                break;
            case "sbasedon":
                styleBased = param;
                break;
            case "snext":
                styleNext = param;
                break;
            case "sautoupd":
                styleAuto = true;
                break;
            case "outlinelevel":
                state.outlineLevel = param;
                break;
            case "keepn":
                state.keepNext = on;
                break;
            case "keep":
                state.keepLines = on;
                break;
            case "contextualspace":
                state.contextualSpace = on;
                break;
            case "noline":
                state.noLine = on;
                break;
            case "pagebb":
                state.pageBreakBefore = on;
                break;
            case "widctlpar":
                state.widowControl = true;
                break;
            case "nowidctlpar":
                state.widowControl = false;
                break;
            case "tqc":
                state.tabKind = 1;
                break;
            case "tqr":
                state.tabKind = 2;
                break;
            case "tqdec":
                state.tabKind = 3;
                break;
            case "tldot":
                state.tabLeader = 1;
                break;
            case "tlhyph":
                state.tabLeader = 2;
                break;
            case "tlul":
                state.tabLeader = 3;
                break;
            case "tlth":
                state.tabLeader = 4;
                break;
            case "tlmdot":
                state.tabLeader = 5;
                break;
            case "tx":
            case "tb":
                state.tabs = WPAttributeUtil.addTab(state.tabs, param / 20.0F, "tb".equals(word) ? 4 : state.tabKind, state.tabLeader);
                state.tabKind = state.tabLeader = 0;
                break;
            case "sl":
                state.lineSpacing = param;
                break;
            case "slmult":
                state.lineMultiple = param;
                break;
            case "li":
                state.leftIndent = param;
                break;
            case "ri":
                state.rightIndent = param;
                break;
            case "fi":
                state.firstIndent = param;
                break;
            case "sb":
                state.spaceBefore = param;
                break;
            case "sa":
                state.spaceAfter = param;
                break;
            case "lisb":
                state.linesBefore = param;
                break;
            case "lisa":
                state.linesAfter = param;
                break;
            case "ql":
                state.align = 0;
                break;
            case "qc":
                state.align = 1;
                break;
            case "qr":
                state.align = 2;
                break;
            case "qj":
                state.align = 3;
                break;
            case "qd":
                state.align = 4;
                break;
            case "plain":
                state.font = defaultFont;
                state.size = 24;
                state.bold = false;
                state.italic = false;
                state.underline = 0;
                state.strike = false;
                state.script = 0;
                state.color = 0;
                state.highlight = 0;
                state.caps = 0;
                state.spacing = 0;
                state.hidden = false;
                state.doubleStrike = false;
                state.underlineColor = 0;
                state.position = 0;
                state.scale = 100;
                state.shadow = false;
                state.outline = false;
                state.emboss = false;
                state.imprint = false;
                state.complexSize = 0;
                state.complexBold = false;
                state.complexItalic = false;
                state.rtl = false;
                state.latinFont = -1;
                state.asiaFont = -1;
                state.fontRange = -1;
                state.charStyle = -1;
                break;
            case "f":
                state.font = param;
                if (state.fontRange == 2) {
                    state.asiaFont = param;
                } else {
                    state.latinFont = param;
                }
                break;
            case "af":
                if (state.fontRange == 0 || state.fontRange == 1) {
                    state.latinFont = param;
                } else if (state.fontRange == 2) {
                    state.asiaFont = param;
                }
                break;
            case "loch":
                state.fontRange = 0;
                break;
            case "hich":
                state.fontRange = 1;
                break;
            case "dbch":
                state.fontRange = 2;
                break;
            case "rtlch":
            case "ltrch":
                state.rtl = word.equals("rtlch");
                break;
            case "fs":
            case "afs":
                if (state.rtl) {
                    state.complexSize = param;
                } else {
                    state.size = param;
                }
                break;
            case "b":
            case "ab":
                if (state.rtl) {
                    state.complexBold = on;
                } else {
                    state.bold = on;
                }
                break;
            case "i":
            case "ai":
                if (state.rtl) {
                    state.complexItalic = on;
                } else {
                    state.italic = on;
                }
                break;
            case "strike":
                state.strike = on;
                break;
            case "striked":
                state.doubleStrike = on;
                break;
            case "ul":
                state.underline = on ? 2 : 0;
                break;
            case "ulw":
                state.underline = on ? 1 : 0;
                break;
            case "uldb":
                state.underline = on ? 3 : 0;
                break;
            case "ulth":
                state.underline = on ? 4 : 0;
                break;
            case "uld":
                state.underline = on ? 5 : 0;
                break;
            case "uldash":
                state.underline = on ? 7 : 0;
                break;
            case "ulwave":
                state.underline = on ? 15 : 0;
                break;
            case "ulnone":
                state.underline = 0;
                break;
            case "super":
                state.script = on ? 1 : 0;
                break;
            case "sub":
                state.script = on ? 2 : 0;
                break;
            case "nosupersub":
                state.script = 0;
                break;
            case "cf":
                state.color = param;
                break;
            case "highlight":
                state.highlight = param;
                break;
            case "caps":
            case "scaps":
                state.caps = on ? ("caps".equals(word) ? 2 : 1) : 0;
                break;
            case "expndtw":
                state.spacing = param;
                break;
            case "v":
                state.hidden = on;
                break;
            case "ulc":
                state.underlineColor = param;
                break;
            case "up":
                state.position = hasParam ? param : 6;
                break;
            case "dn":
                state.position = -(hasParam ? param : 6);
                break;
            case "charscalex":
                state.scale = param;
                break;
            case "shad":
                state.shadow = on;
                break;
            case "outl":
                state.outline = on;
                break;
            case "embo":
                state.emboss = on;
                break;
            case "impr":
                state.imprint = on;
                break;
            default:
                // the other underlines by the writer's names (RtfWriter.UNDERLINES, the model's types)
                int underline = java.util.Arrays.asList(RtfWriter.UNDERLINES).indexOf(word);
                if (underline > 0) {
                    state.underline = on ? underline : 0;
                }
                // a cell side's line by the writer's names (BorderStyles, the model's types)
                int line = java.util.Arrays.asList(BorderStyles.names).indexOf(word);
                if (border >= 0 && line >= 0) {
                    sides()[side()] = line;
                }
                // a cell's fill pattern by the writer's names (CELL_PATTERNS)
                int pattern = java.util.Arrays.asList(CELL_PATTERNS).indexOf(word);
                if (pattern >= 0) {
                    cellFormat[2] = CELL_PATTERN_INDICES[pattern];
                }
                break;
        }
    }

    // ------------------------------------------------------------------ content

    private void text(String s) {
        Listener top = listeners.peek();
        if (top != null) {
            handlerText.append(s);
            return;
        }
        if (state.skip) {
            return;
        }
        if (styleSheetDepth >= 0) {
            if (styleDepth >= 0) {
                styleText.append(s);
            }
            return;
        }
        if (inFontTable) {
            tableText.append(s);
            return;
        }
        if (listTableDepth >= 0) {
            if (levelTextDepth >= 0) {
                levelText.append(s);
            }
            return;
        }
        if (inColorTable) {
            if (s.indexOf(';') >= 0) {
                colors.add(colorSet ? new Color(red, green, blue) : null);
                red = green = blue = 0;
                colorSet = false;
            }
            return;
        }
        if (formDepth >= 0) {
            if (formTextDepth >= 0) {
                formText.append(s);
            }
            return;
        }
        if (fieldDepth >= 0) {
            fieldText.append(s);
            fieldState = state.clone();
            return;
        }
        if (commentDepth >= 0) {
            storyText(commentText, s, state);
            return;
        }
        if (noteDepth >= 0) {
            if (noteState == null) {
                noteState = state.clone();
            }
            storyText(noteText, s, state);
            return;
        }
        tableStep(state.inTable);
        flushMark();
        if (runState != null && !sameFormat(runState, state)) {
            flushRun();
        }
        if (runState == null) {
            runState = state.clone();
        }
        if (state.align >= 0 || paragraphAlign < 0) {
            paragraphAlign = state.align;
        }
        if (paragraphState == null) {
            paragraphState = state.clone();
        }
        run.append(s);
    }

    private void storeFontName() {
        String name = tableText.toString().trim();
        int semi = name.indexOf(';');
        if (semi >= 0) {
            name = name.substring(0, semi).trim();
        }
        if (name.length() > 0) {
            fontNames.put(tableFont, name);
        }
        tableText.setLength(0);
        tableFont = -1;
    }

    private static boolean sameFormat(State a, State b) {
        return a.font == b.font && a.size == b.size && a.bold == b.bold && a.italic == b.italic
                && a.underline == b.underline && a.strike == b.strike && a.script == b.script && a.color == b.color
                && a.highlight == b.highlight && a.caps == b.caps && a.spacing == b.spacing && a.hidden == b.hidden
                && a.doubleStrike == b.doubleStrike && a.underlineColor == b.underlineColor && a.position == b.position
                && a.scale == b.scale && a.shadow == b.shadow && a.outline == b.outline && a.emboss == b.emboss
                && a.imprint == b.imprint && a.latinFont == b.latinFont && a.asiaFont == b.asiaFont && a.charStyle == b.charStyle && a.link == b.link && a.field == b.field
                && a.complexSize == b.complexSize && a.complexBold == b.complexBold && a.complexItalic == b.complexItalic;
    }

    private void paragraph() {
        if (state.skip || listeners.peek() != null) {
            return;
        }
        if (commentDepth >= 0) {
            commentText.append('\n');
            return;
        }
        if (noteDepth >= 0) {
            noteText.append('\n');
            return;
        }
        if (state.inTable) {
            startTable();
            endCellParagraph();
            return;
        }
        putTable();
        pendingMark = endRuns();
    }

    /** Ends the paragraph's runs; returns the state its mark takes: the formatting at the \par (or \sect), not the last run's. */
    private State endRuns() {
        flushMark();
        if (state.align >= 0) {
            paragraphAlign = state.align;
        }
        paragraphState = state.clone();
        State markState = state.clone();
        flushRun();
        return markState;
    }

    /**
     * \sect: the paragraph ends with a section break (the model's '\f', as the editor inserts one),
     * and the section read so far gets its page and break type.
     */
    private void section() {
        if (state.skip || listeners.peek() != null) {
            return;
        }
        putTable();
        State markState = endRuns();
        rootDocument.insertBreak(offset, characterAttributes(markState), 3, sectionBreak);
        offset++;
        finishParagraph();
        applyPage(sectionStart, offset);
        sectionStart = offset;
    }

    /**
     * Ends a {\footnote}: the note is inserted as the editor inserts one (WPDocument.minsertNote: its
     * mark, automatically numbered, at the text position, and the note text holding the mark),
     * and the text read goes into the note after its mark, once the rest is read (notes).
     */
    private void endNote() {
        noteDepth = -1;
        String read = noteText.toString();
        while (read.endsWith("\n")) {
            read = read.substring(0, read.length() - 1);
        }
        String text = read;
        long at = offset;
        Object[] cell = noteCell;
        boolean endnote = this.endnote;
        ESimpleAttributeSet mark = noteMark;
        ESimpleAttributeSet attrs = characterAttributes(noteState != null ? noteState : state);
        List<Object[]> spans = storySpans;
        List<Object[]> fields = storyFields;
        storySpans = new ArrayList<>();
        storyFields = new ArrayList<>();
        notes.push(() -> {
            long where = cell != null ? leafStart(cell, at) : at;
            rootDocument.minsertNote(where, mark, endnote ? 1 : 0, String.valueOf((char) 2), 0);
            Element2 note = endnote ? rootDocument.getEndNote(where) : rootDocument.getFootNote(where);
            if (text.length() > 0) {
                putStory(note, 1, text, attrs, spans, fields);
            }
        });
    }

    /** The start of a leaf of a table cell put in with its table (its cell's leaves and its index), else the given offset. */
    @SuppressWarnings("unchecked")
    private long leafStart(Object[] cell, long otherwise) {
        List<Element2> leaves = (List<Element2>) cell[0];
        if ((Integer) cell[1] >= leaves.size()) {
            return otherwise;
        }
        Element2 target = leaves.get((Integer) cell[1]);
        for (long o = 0, end = rootDocument.getAreaEndOffset(0L); o < end; ) {
            Element2 leaf = rootDocument.getLeaf(o);
            long start = rootDocument.getLeafStartOffset(o);
            if (leaf == target) {
                return start;
            }
            o = start + Math.max(1L, leaf.getLength(rootDocument));
        }
        return otherwise;
    }

    /** The text of the note, header, footer or comment being read (null in the body). */
    private StringBuilder story() {
        return commentDepth >= 0 ? commentText : noteDepth >= 0 ? noteText : null;
    }

    /** Text of a note, header, footer or comment: the runs of a link or a field in it are kept as spans (storySpans). */
    private void storyText(StringBuilder text, String s, State run) {
        if (run.link >= 0 || run.field > 0) {
            Object[] last = storySpans.isEmpty() ? null : storySpans.get(storySpans.size() - 1);
            if (last != null && (Integer) last[2] == text.length() && sameFormat((State) last[0], run)) {
                last[2] = text.length() + s.length();
            } else {
                storySpans.add(new Object[] {run.clone(), text.length(), text.length() + s.length()});
            }
        }
        text.append(s);
    }

    /**
     * Puts the text of a note, header, footer or comment at its place (delta into its area) with the formatting of its first
     * run, the runs of its links and fields with theirs (as flushRun sets a run's), and its fields at their marks (as
     * startField places them) once every text is in: a mark moves with text put in before it in any area.
     */
    private void putStory(Element2 area, int delta, String text, ESimpleAttributeSet attrs, List<Object[]> spans, List<Object[]> fields) {
        long at = area.getStartOffset(rootDocument) + delta;
        TextUtils2.insertText(rootDocument, at, text.toCharArray(), attrs);
        for (Object[] span : spans) {
            int from = (Integer) span[1];
            int to = Math.min((Integer) span[2], text.length());
            if (to > from) {
                rootDocument.setLeafAttributes(at + from, to - from, runAttributes((State) span[0]));
            }
        }
        fieldPlaces.add(() -> {
            long start = area.getStartOffset(rootDocument) + delta;
            for (Object[] f : fields) {
                if (f[0] instanceof String) {
                    // a bookmark: its name, start and end (endCommentField)
                    bookmarks.add(new Bookmark(start + (Integer) f[1], start + (Integer) f[2], (String) f[0],
                            BookmarkSupport.getBookmarkType((String) f[0]), rootDocument));
                    continue;
                }
                Field field = (Field) f[0];
                field.setStartID(rootDocument.createPosition(start + (Integer) f[1], true));
                field.setMiddleID(rootDocument.createPosition(start + (Integer) f[2], false));
                field.setEndID(rootDocument.createPosition(start + (Integer) f[3], false));
            }
        });
    }

    /** Places the fields of table cells at the leaves of their marks, put in with the table (cellFields). */
    @SuppressWarnings("unchecked")
    private void placeCellFields() {
        if (cellFields.isEmpty()) {
            return;
        }
        Map<Element2, Long> starts = new java.util.IdentityHashMap<>();
        for (long o = 0, end = rootDocument.getAreaEndOffset(0L); o < end; ) {
            Element2 leaf = rootDocument.getLeaf(o);
            long start = rootDocument.getLeafStartOffset(o);
            starts.put(leaf, start);
            o = start + Math.max(1L, leaf.getLength(rootDocument));
        }
        for (Object[] f : cellFields) {
            if (f[1] instanceof List) {
                // an empty bookmark at the start of the leaf put next in its cell, if one was (endCommentField)
                List<Element2> leaves = (List<Element2>) f[1];
                if ((Integer) f[2] < leaves.size()) {
                    long at = starts.get(leaves.get((Integer) f[2]));
                    bookmarks.add(new Bookmark(at, at, (String) f[0], BookmarkSupport.getBookmarkType((String) f[0]), rootDocument));
                }
                continue;
            }
            Element2 open = (Element2) f[1];
            Element2 close = (Element2) f[2];
            if (f[0] instanceof String) {
                // a bookmark from the start of its first leaf to the end of its last (endCommentField)
                bookmarks.add(new Bookmark(starts.get(open), starts.get(close) + close.getLength(rootDocument), (String) f[0],
                        BookmarkSupport.getBookmarkType((String) f[0]), rootDocument));
                continue;
            }
            Field field = (Field) f[0];
            field.setStartID(rootDocument.createPosition(starts.get(open), true));
            field.setMiddleID(rootDocument.createPosition(starts.get(open) + open.getLength(rootDocument), false));
            field.setEndID(rootDocument.createPosition(starts.get(close) + close.getLength(rootDocument), false));
        }
    }

    /**
     * The link of a field's code as RtfExporter writes one (HYPERLINK "address", HYPERLINK  \l "bookmark", then \o "tip";
     * backslashes doubled in an address, escaped in a tip), made as the .docx reader makes its links (FieldImporter.
     * setHyperlink): the next column of aux row 30. -1 for other fields (read by startField).
     */
    private int hyperlink(String code) {
        Matcher m = Pattern.compile("^HYPERLINK\\s+(\\\\l\\s+)?\"([^\"]*)\"(?:\\s+\\\\o\\s+\"((?:\\\\.|[^\"\\\\])*)\")?",
                Pattern.CASE_INSENSITIVE).matcher(code);
        if (!m.find()) {
            return -1;
        }
        String path = m.group(2).replace("\\\\", "\\");
        int type = m.group(1) != null ? 1 : path.toLowerCase().startsWith("mailto:") ? 3 : 0;
        DoorsSheet sheet = rootDocument.getIterator(0).getRangeSheet(0);
        String tip = m.group(3) == null ? null : m.group(3).replaceAll("\\\\(.)", "$1");
        HyperLink link = FieldImporter.newHyperlink(sheet, type, path, tip);
        int column = auxSheet2.getColumnCount(30);
        auxSheet2.setCellObjectForFC(30, column, link);
        return column;
    }

    /**
     * A field other than a link ({\field{\*\fldinst CODE}{\fldrslt RESULT}}, as RtfExporter writes one): its marks and code go
     * in as the .docx reader puts them (FieldImporter.handleFieldBoundary: "{" code "|" hidden, result, "}"; the marks in the code's run's format), the Field with its
     * type, start and middle, the next column of aux row 64, the child of the field it is in or one of the outermost.
     */
    private void startField(int group, String code) {
        State marks = fieldState.clone();
        marks.field = 2;
        marks.link = -1;
        StringBuilder story = story();
        if (story == null) {
            // in a table cell or after one, as text() puts a run
            tableStep(marks.inTable);
        }
        long start = story != null ? story.length() : offset;
        if (story != null) {
            storyText(story, "{" + code + "|", marks);
        } else {
            run.append('{').append(code).append('|');
            runState = marks;
            flushRun();
        }
        Field field = new Field();
        field.setLocked(false);
        field.setShowCode(false);
        field.setFieldID(BookmarkSupport.getFieldType(code));
        int column = auxSheet2.getColumnCount(64);
        field.setOwnCol(column);
        auxSheet2.setCellObjectForFC(64, column, field);
        if (!form.isEmpty()) {
            formField(field);
        }
        Object[] place = null;
        if (story != null) {
            storyFields.add(place = new Object[] {field, (int) start, story.length(), 0});
        } else if (tableRows != null) {
            cellFields.add(place = new Object[] {field, cellLeaves.get(cellLeaves.size() - 1), null});
        } else {
            field.setStartID(rootDocument.createPosition(start, true));
            field.setMiddleID(rootDocument.createPosition(offset, false));
        }
        if (openFields.isEmpty()) {
            fieldList.addElement(field);
        } else {
            // as FieldImporter.linkChildFields: the last child of the field it is in
            Field parent = (Field) openFields.peek()[1];
            Field child = parent.getChild(rootDocument);
            if (child == null) {
                parent.setChild(field);
                field.setParent(parent);
            } else {
                while (child.getNextField(rootDocument) != null) {
                    child = child.getNextField(rootDocument);
                }
                child.setNextField(field);
                field.setPreField(child);
            }
        }
        openFields.push(new Object[] {group, field, place, marks});
        states.peek().field = 1;
    }

    /**
     * Gives a form field the data of its {\*\formfield} as the .docx reader gives it w:ffData's (FieldImporter.applyFormField,
     * parseTextField, parseDropDownField): name, enabled (no \ffprot), calculate on exit (\ffrecalc), help text; a check box's
     * (\fftype1) automatic size (no \ffsize1), size (\ffhps, half-points) and check (\ffdefres1); a list's (\fftype2) chosen
     * item (\ffres) and items; a text's type (\fftypetxt), default, length (\ffmaxlen) and format.
     */
    private void formField(Field field) {
        FormFieldHandler handler = (FormFieldHandler) rootDocument.getHandler(25);
        handler.setFormBookmark(field, (String) form.get("ffname"));
        handler.setEnabled(field, !form.containsKey("ffprot"));
        handler.setCalculateOnExit(field, form.containsKey("ffrecalc"));
        handler.setHelpText(field, (String) form.get("ffstattext"));
        int type = (Integer) form.getOrDefault("fftype", 0);
        if (type == 1) {
            handler.setAuto(field, !form.containsKey("ffsize"));
            handler.setExactlyValue(field, (Integer) form.getOrDefault("ffhps", 20) / 2);
            handler.setChecked(field, Integer.valueOf(1).equals(form.get("ffdefres")));
        } else if (type == 2) {
            int chosen = (Integer) form.getOrDefault("ffres", 0);
            handler.setDropDownFormFillingVal(field, chosen < formItems.size() ? chosen : 0);
            handler.setDropDownItems(field, formItems.toArray(new String[0]));
        } else {
            int textType = (Integer) form.getOrDefault("fftypetxt", 0);
            handler.setDefaultText(field, (String) form.get("ffdeftext"));
            handler.setTextFormFormat(field, BookmarkSupport.parseTextFormFormat(textType, (String) form.get("ffformat")));
            handler.setFormType(field, textType);
            handler.setMaxLen(field, (Integer) form.getOrDefault("ffmaxlen", Integer.MAX_VALUE));
        }
    }

    /** The \field group of a field ends: its end mark "}" (hidden) and its end. */
    private void endField() {
        Object[] open = openFields.pop();
        Field field = (Field) open[1];
        Object[] place = (Object[]) open[2];
        State marks = (State) open[3];
        StringBuilder story = story();
        if (story != null) {
            storyText(story, "}", marks);
            place[3] = story.length();
            return;
        }
        flushMark();
        flushRun();
        run.append('}');
        runState = marks;
        flushRun();
        if (place != null) {
            place[2] = cellLeaves.get(cellLeaves.size() - 1);
        } else {
            field.setEndID(rootDocument.createPosition(offset, false));
        }
    }

    /** Ends a destination of a comment: a range mark at the text position, or the comment's initials, author or id. */
    @SuppressWarnings("unchecked")
    private void endCommentField() {
        int fieldGroup = fieldDepth - 1;
        fieldDepth = -1;
        String text = fieldText.toString().trim();
        if (fieldWord.equals("atrfstart")) {
            commentStarts.put(text, offset);
        } else if (fieldWord.equals("atrfend")) {
            commentEnds.put(text, offset);
        } else if (fieldWord.equals("atnid")) {
            commentInitials = text;
        } else if (fieldWord.equals("atnauthor")) {
            commentAuthor = text;
        } else if (fieldWord.equals("atnref")) {
            commentId = text;
        } else if (fieldWord.equals("atndate") && text.matches("-?\\d{1,10}")) {
            // the packed date RtfExporter writes (FcKit.toRtfDate), in this zone
            commentTime = FcKit.fromRtfDate((int) Long.parseLong(text));
        } else if (fieldWord.equals("bkmkstart") && story() == null && state.inTable) {
            // in a table cell: at the leaf put next in the cell (placeCellFields)
            startTable();
            cellMarks.put(text, new Object[] {cellLeaves, cellLeaves.size()});
        } else if (fieldWord.equals("bkmkend") && cellMarks.containsKey(text)) {
            Object[] mark = cellMarks.remove(text);
            List<Element2> leaves = (List<Element2>) mark[0];
            if ((Integer) mark[1] < leaves.size() && !cellLeaves.isEmpty()) {
                cellFields.add(new Object[] {text, leaves.get((Integer) mark[1]), cellLeaves.get(cellLeaves.size() - 1)});
            } else if (leaves == cellLeaves) {
                // nothing put in since its start (as in an empty cell): at the start of the leaf put next
                cellFields.add(new Object[] {text, leaves, mark[1]});
            }
        } else if (fieldWord.equals("bkmkstart")) {
            if (story() == null) {
                // right after a table: the table goes in first, as text() puts it
                putTable();
            }
            bookmarkStarts.put(text, story() != null ? story().length() : offset);
        } else if (fieldWord.equals("bkmkend") && bookmarkStarts.containsKey(text) && story() != null) {
            // in a note, comment, header or footer: put in at its place with the story's fields (putStory)
            storyFields.add(new Object[] {text, bookmarkStarts.remove(text).intValue(), story().length()});
        } else if (fieldWord.equals("bkmkend") && bookmarkStarts.containsKey(text)) {
            if (!state.inTable) {
                putTable();
            }
            bookmarks.add(new Bookmark(bookmarkStarts.remove(text), offset, text, BookmarkSupport.getBookmarkType(text), rootDocument));
        } else if (fieldWord.equals("fldinst")) {
            // the result ({\fldrslt}, in the field's group whose state comes back next) is the link's text
            states.peek().link = hyperlink(text);
            if (states.peek().link < 0 && BookmarkSupport.getFieldType(text) != -1) {
                startField(fieldGroup, fieldText.toString());
            }
            form.clear();
            formItems.clear();
        }
    }

    /**
     * Ends a {\*\annotation}: the comment is made as the editor makes one (CommentHandler.
     * createCommentShape, the next column of aux row 65) over its range marks and its anchor (its
     * anchor alone when it has none), with its author and initials, and its text goes into the comment's text.
     * It is made once the body is read (storyTexts); the body's offsets before it stay as they are.
     */
    private void endComment() {
        commentDepth = -1;
        String read = commentText.toString();
        while (read.endsWith("\n")) {
            read = read.substring(0, read.length() - 1);
        }
        String text = read;
        Long start = commentStarts.get(commentId);
        Long end = commentEnds.get(commentId);
        long commentAnchor = this.commentAnchor;
        String commentAuthor = this.commentAuthor;
        String commentInitials = this.commentInitials;
        long commentTime = this.commentTime;
        ESimpleAttributeSet attrs = characterAttributes(state);
        List<Object[]> spans = storySpans;
        List<Object[]> fields = storyFields;
        storySpans = new ArrayList<>();
        storyFields = new ArrayList<>();
        storyTexts.add(() -> {
            SolidObject comment = ((CommentHandler) rootDocument.getHandler(3)).createCommentShape(rootDocument, commentAnchor);
            comment.setWpCommentStart(rootDocument.createPosition(start != null ? start : commentAnchor, true));
            // it ends after its anchor, as the editor ends one
            comment.setWpCommentEnd(rootDocument.createPosition(end != null && end != commentAnchor ? end : commentAnchor + 1, false));
            comment.setWpCommentTimeByPointer(commentTime > 0 ? commentTime : System.currentTimeMillis());
            comment.setWpCommentAuthor(rootDocument.getTracker().getAuthorIndex(commentAuthor.length() > 0 ? commentAuthor : "Unknown"));
            comment.setWpCommentAuthorAbb(commentInitials);
            int column = ElementUtil.getColumnCount(auxSheet2, 65);
            comment.setColumnNumber(column);
            ElementUtil2.insertObject(rootDocument, start != null ? start : commentAnchor, auxSheet2, 65, column, comment);
            ComposeElement range = ((TextObject) comment.getDataByPointer()).getRange();
            // headed by its label (style 106) and a hidden mark, as the .docx reader heads one (FieldImporter, phase 3)
            ESimpleAttributeSet label = new ESimpleAttributeSet(), mark = new ESimpleAttributeSet();
            if (styles.getStyleIndexByID(106) > -1) {
                styles.setBasedStyle(label, styles.getStyleIndexByID(106));
            }
            styles.setCommentHidden(mark, true);
            String head = "\u6279\u6ce8[" + commentInitials + (column + 1) + "]\uff1a";
            TextUtils2.insertText(rootDocument, range.getStartOffset(rootDocument), new char[] {7}, mark);
            TextUtils2.insertText(rootDocument, range.getStartOffset(rootDocument), head.toCharArray(), label);
            if (text.length() > 0) {
                putStory(range, head.length() + 1, text, attrs, spans, fields);
            }
        });
        this.commentInitials = this.commentAuthor = commentId = "";
        this.commentTime = 0;
    }

    /**
     * Ends a header or footer group: its text is kept for its slot of the section being read (rows
     * 102 headers, 103 footers, three slots a section), and goes in once the body is read
     * (putStories): a section break read after it would move the slots made before.
     */
    private void endStory() {
        storyDepth = noteDepth = -1;
        String text = noteText.toString();
        while (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        int slot = rootDocument.getSectionIndex(offset) * 3 + storySlot;
        stories.add(new Object[] {storyHeader, slot, text, characterAttributes(noteState != null ? noteState : state), storySpans, storyFields});
        storySpans = new ArrayList<>();
        storyFields = new ArrayList<>();
    }

    /**
     * Puts the headers and footers read into their slots, made empty first as the .doc reader
     * makes them (TextUtils2.initHeaderSheet: for each kind its slots' rows in order, one empty
     * paragraph of the header or footer style each), three for every section of the document; a
     * later section's slot that none was read for is emptied as the .doc reader leaves it, so the
     * section takes the one before it (WPAreaDirector.findAreaIndex).
     */
    private void putStories() {
        if (stories.isEmpty()) {
            return;
        }
        DoorsSheet sheet = rootDocument.getIterator(0).getRangeSheet(0);
        ((WPAreaDirector) rootDocument.getAreaDirector((short) 102)).initSheet(rootDocument, sheet, sheet.getRowCount(),
                rootDocument.getSectionCount() * 3);
        List<Object> read = new ArrayList<>();
        for (Object[] story : stories) {
            String text = (String) story[2];
            Element2 area = (Element2) sheet.getCellObjectForFC((Boolean) story[0] ? 102 : 103, (Integer) story[1]);
            read.add(area);
            if (text.length() > 0) {
                putStory(area, 0, text, (ESimpleAttributeSet) story[3], (List<Object[]>) story[4],
                        (List<Object[]>) story[5]);
            }
        }
        for (int i = 6; i < rootDocument.getSectionCount() * 6; i++) {
            if (!read.contains(sheet.getCellObjectForFC(102 + i % 2, i / 2))) {
                sheet.setCellObjectForFC(102 + i % 2, i / 2, null);
            }
        }
    }

    /**
     * Puts the paragraph mark of the last \par into the document once something follows it. The
     * mark of the document's last paragraph is the new document's own last mark, so a \par that
     * ends the text (as every RTF writer ends it) adds no empty paragraph.
     */
    private void flushMark() {
        if (pendingMark == null) {
            return;
        }
        run.append('\n');
        runState = pendingMark;
        pendingMark = null;
        flushRun();
        finishParagraph();
    }

    /** Puts the collected run into the document with its character formatting. */
    private void flushRun() {
        if (run.length() == 0) {
            runState = null;
            return;
        }
        char[] chars = new char[run.length()];
        run.getChars(0, run.length(), chars, 0);
        run.setLength(0);
        ESimpleAttributeSet attrs = runAttributes(runState);
        runState = null;
        if (tableRows != null) {
            Element2 leaf = ElementFactory.newText(rootDocument, attrs, chars);
            if (AttributeUtil.hasAttribute(attrs, 16043)) {
                // a field's flags are read from the leaf's other attributes, as a leaf keeps them (WPDocument.minsertShapeLeaf)
                leaf.setOtherAttr(attrs.getAttributes(rootDocument).clone());
            }
            cellLeaves.add(leaf);
            return;
        }
        // the run's own formatting: text inserted without attributes takes its neighbour's
        // (italic before "}" went on into the next run); under a style sheet kept as stated (stateWhole: isFc, as the
        // slide readers keep their text's)
        styles.isFc = !styleRecords.isEmpty();
        TextUtils2.insertText(rootDocument, offset, chars, attrs);
        rootDocument.setLeafAttributes(offset, chars.length, attrs);
        styles.isFc = false;
        offset += chars.length;
    }

    /** Text in a table cell goes to the table being read (begun if it is the first); text after a table puts the table in first. */
    private void tableStep(boolean inTable) {
        if (inTable) {
            startTable();
        } else {
            putTable();
        }
    }

    /** A table begins: what was read before it goes into the document first. */
    private void startTable() {
        if (tableRows == null) {
            flushMark();
            flushRun();
            tableRows = new ArrayList<>();
        }
        nest(Math.max(state.itap, 1));
    }

    /**
     * A paragraph of a table of the nesting level: a table in a cell is read as one of its own, the state of the tables
     * holding it kept (outerTables); at a lower level it ends, kept for its cell (nestedTables).
     */
    private void nest(int level) {
        while (tableRows != null && level != outerTables.size() + 1) {
            flushMark();
            flushRun();
            if (level > outerTables.size() + 1) {
                outerTables.push(tableState(null));
            } else {
                Object[] inner = tableState(outerTables.pop());
                nestedTables.add(new Object[] {inner, tableRows.size(), rowCells.size(), cellParagraphs.size(), 0});
            }
        }
    }

    /** Gives the reader the reading state of a table (a new table's when null); returns the one it had. */
    @SuppressWarnings("unchecked")
    private Object[] tableState(Object[] next) {
        Object[] was = {tableRows, rowCells, cellParagraphs, cellLeaves, cellEdges, rowLeft, cellMerges, cellMerge, rowEdges,
                rowMerges, cellFormat, border, cellFormats, rowFormats, rowFormat, rowHeight, rowHeights, rowHeader, rowHeaders,
                nestedTables, rowKeep, rowKeeps};
        Object[] s = next != null ? next : new Object[] {new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), 0, new ArrayList<>(), 0, new ArrayList<>(), new ArrayList<>(),
                newCellFormat(), -1, new ArrayList<>(), new ArrayList<>(), newRowFormat(), 0, new ArrayList<>(), false,
                new ArrayList<>(), new ArrayList<>(), false, new ArrayList<>()};
        tableRows = (List<List<List<List<Element2>>>>) s[0];
        rowCells = (List<List<List<Element2>>>) s[1];
        cellParagraphs = (List<List<Element2>>) s[2];
        cellLeaves = (List<Element2>) s[3];
        cellEdges = (List<Integer>) s[4];
        rowLeft = (Integer) s[5];
        cellMerges = (List<Integer>) s[6];
        cellMerge = (Integer) s[7];
        rowEdges = (List<List<Integer>>) s[8];
        rowMerges = (List<List<Integer>>) s[9];
        cellFormat = (int[]) s[10];
        border = (Integer) s[11];
        cellFormats = (List<int[]>) s[12];
        rowFormats = (List<List<int[]>>) s[13];
        rowFormat = (int[]) s[14];
        rowHeight = (Integer) s[15];
        rowHeights = (List<Integer>) s[16];
        rowHeader = (Boolean) s[17];
        rowHeaders = (List<Boolean>) s[18];
        nestedTables = (List<Object[]>) s[19];
        rowKeep = (Boolean) s[20];
        rowKeeps = (List<Boolean>) s[21];
        return was;
    }

    /** The table put at start: in a cell of a table, the one put there. */
    private Table tableAt(long start) {
        Table table = TableUtils.getTableOfElement(rootDocument.getParagraph(start), rootDocument);
        for (Table inner = table; inner != null; ) {
            table = inner;
            inner = null;
            List<Table> subs = table.getCell(start, rootDocument).getSubTables();
            for (int i = 0; subs != null && i < subs.size(); i++) {
                if (subs.get(i).getStartOffset() <= start && start < subs.get(i).getEndOffset()) {
                    inner = subs.get(i);
                }
            }
        }
        return table;
    }

    /** Ends a paragraph of a table cell (\par or \cell): its runs and its mark go to the cell being read. */
    private void endCellParagraph() {
        flushRun();
        runState = state.clone();
        run.append('\n');
        flushRun();
        cellParagraphs.add(cellLeaves);
        cellLeaves = new ArrayList<>();
        paragraphAlign = -1;
        paragraphState = null;
    }

    private static int[] newRowFormat() {
        return new int[] {-1, 0, 0, -1, 0, 0, -1, 0, 0, -1, 0, 0, -1, 0, 0, -1, 0, 0, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0};
    }

    /** The format that the side's \brdr words go to (border: 0 to 3 a cell's, 4 to 9 the row's, 10, 11 the cell's diagonals), and the slot of its line. */
    private int[] sides() {
        return border < 4 || border > 9 ? cellFormat : rowFormat;
    }

    private int side() {
        return border < 4 ? 4 + border * 3 : border > 9 ? border * 3 - 5 : (border - 4) * 3;
    }

    /**
     * Gives the table put in its format read (rowFormat) as the .docx reader keeps w:tblPr (FieldImporter): the alignment
     * (w:jc) in the table's row 203 slot 9, the padding (w:tblCellMar) in slots 1 top, 3 left, 2 bottom, 4 right (x 50), the
     * inside borders (w:insideH, w:insideV) in slots 18 to 20 and 21 to 23 (type, colour, width), the outer sides in the
     * attributes of the table's sheet; the cell spacing (w:tblCellSpacing) in slot 0 (x 100, -1 none), a table without
     * \trautofit1 (w:tblLayout fixed) slot 6 0, and the indent (w:tblInd) in slot 10 (x 50) from the row's left edge.
     */
    private void tableFormat(Table table, int[] format, int[] first) {
        Worksheet sheet = TableUtils.getSheetByID(rootDocument, table.getSheetID());
        DoorsSheet aux = sheet.getAuxSheet();
        if (format[22] >= 0) {
            // a right-to-left row's \trql/\trqr count from the other side, as RtfExporter writes them (BookmarkSupport.getRowAlignIndex)
            int side = format[27] == 1 && format[22] != 1 ? 2 - format[22] : format[22];
            aux.setCellObjectForFC(203, 9, Integer.valueOf(side));
            // the table paragraph's alignment places the table, set with slot 9 as the .docx reader does
            ESimpleAttributeSet align = new ESimpleAttributeSet();
            styles.setParaAlignType(align, side);
            ParagraphElement pe = (ParagraphElement) table.getElement();
            pe.setAttrsID(styles.addAttrToElement(pe, null, align), rootDocument);
            styles.resetAttrMemory();
        }
        // right to left on the table's element, where the .docx reader keeps w:bidiVisual and the table's attribute reads it
        if (format[27] == 1) {
            ESimpleAttributeSet rtl = new ESimpleAttributeSet();
            styles.setDirection(rtl, 1);
            ParagraphElement pe = (ParagraphElement) table.getElement();
            pe.setAttrsID(styles.addAttrToElement(pe, null, rtl), rootDocument);
            styles.resetAttrMemory();
            table.getTableAttr().setDirection(1);
        }
        for (int i = 0; i < 4; i++) {
            if (format[18 + i] >= 0) {
                aux.setCellObjectForFC(203, new int[] {1, 3, 2, 4}[i], Integer.valueOf(format[18 + i] * 50));
            }
        }
        DCellAttr attr = sheet.getBook().getLibSet().getCellAttr(sheet.getAttrIndex());
        attr = attr == null ? new DCellAttr() : (DCellAttr) attr.clone();
        for (int side = 0; side < 6; side++) {
            int type = format[side * 3];
            if (type == -1) {
                continue;
            }
            int c = format[2 + side * 3];
            Color color = c > 0 && c < colors.size() && colors.get(c) != null ? colors.get(c) : null;
            // a named \brdrnone is no line: a width, as the .docx reader gives w:val="nil" (sz 2, 5 twips); unset -2 has none
            float width = (type == -2 ? Math.max(format[1 + side * 3], 5) : format[1 + side * 3]) / 20.0F;
            if (side < 4) {
                attr.setBorder(side, type, color, width);
            } else {
                int slot = side == 4 ? 18 : 21;
                aux.setCellObjectForFC(203, slot, Integer.valueOf(type));
                aux.setCellObjectForFC(203, slot + 2, Float.valueOf(width));
                if (color != null) {
                    aux.setCellObjectForFC(203, slot + 1, Integer.valueOf(color.getRGB()));
                }
            }
        }
        sheet.setAttrIndex(sheet.getBook().getLibSet().getAttrIndex(attr));
        if (format[23] >= 0) {
            aux.setCellObjectForFC(203, 0, Integer.valueOf(format[23] > 0 ? format[23] * 100 : -1));
        }
        if (format[24] != 1) {
            aux.setCellObjectForFC(203, 6, Integer.valueOf(0));
        }
        // the preferred width as the .docx reader keeps w:tblW: slot 5 the twips x 50 (\trftsWidth3), or the fiftieths of a
        // percent x 20 with slot 8 1 (\trftsWidth2)
        if (format[25] == 2 || format[25] == 3) {
            aux.setCellObjectForFC(203, 5, Integer.valueOf(format[26] * (format[25] == 2 ? 20 : 50)));
            if (format[25] == 2) {
                aux.setCellObjectForFC(203, 8, Integer.valueOf(1));
            }
        }
        // RtfExporter writes \trleft as the indent less the left padding (the first cell's own, else the row's); with cell
        // spacing less twice the spacing, the padding and the first cell's (else the table's) left line; with a line wider
        // than twice the padding less half of it
        int pad = first != null && first[18] >= 0 ? first[18] : Math.max(format[19], 0);
        int line = first != null && first[7] != -1 ? first[8] : format[3] != -1 ? format[4] : 0;
        int indent = rowLeft + (format[23] > 0 ? format[23] * 2 + pad + line : line > pad * 2 ? line / 2 : pad);
        if (indent != 0) {
            aux.setCellObjectForFC(203, 10, Integer.valueOf(indent * 50));
        }
    }

    private static int[] newCellFormat() {
        return new int[] {0, 0, 0, -1, -1, 0, 0, -1, 0, 0, -1, 0, 0, -1, 0, 0, 0, 0, -1, -1, 0, -1, -1, -1, 0, -1, 0, 0, -1, 0, 0};
    }

    /**
     * Gives a cell of the table put in its format read (cellFormat) as HtmlFileReader.cellFormat gives a cell its own: shading,
     * vertical alignment and the sides given, into a copy of its attributes set with TableRangeEditor.setCellAttr.
     */
    private void cellFormat(Table table, int row, int column, int[] format) {
        int[] types = new int[4];
        Color[] lines = new Color[4];
        float[] widths = new float[4];
        for (int side = 0; side < 4; side++) {
            types[side] = format[4 + side * 3];
            int c = format[6 + side * 3];
            lines[side] = c > 0 && c < colors.size() && colors.get(c) != null ? colors.get(c) : Color.BLACK;
            widths[side] = format[5 + side * 3] / 20.0F;
        }
        Color back = format[0] > 0 && format[0] < colors.size() ? colors.get(format[0]) : null;
        Color fore = format[1] > 0 && format[1] < colors.size() && colors.get(format[1]) != null ? colors.get(format[1]) : back;
        HtmlFileReader.cellFormat(rootDocument, table, row, column, types, lines, widths, fore, back, format[2], format[3]);
        if (format[24] == 0 || format[18] >= 0 || format[19] >= 0 || format[20] > 0 || format[21] >= 0 || format[22] >= 0 || format[23] >= 0 || format[25] != -1 || format[28] != -1) {
            DCellAttr attr = TableUtils.copyCellAttr(rootDocument, table.getSheetID(), table.getStartRow() + row, column);
            // wrapped unless \clNoWrap, as the .docx reader gives a cell without w:noWrap
            attr.setWrap = attr.isWrap = format[24] == 0;
            attr.hasTextDirection = format[19] >= 0;
            attr.textDirection = Math.max(format[19], 0);
            attr.setFit = attr.isFit = format[20] > 0;
            // the padding in twips as the .docx reader keeps w:tcMar: the twips x 50, and 16267 0 (the cell's own, not the table's)
            attr.hasTopIndent = format[21] >= 0;
            attr.topIndent = Math.max(format[21], 0) * 50;
            attr.hasLeftIndent = format[18] >= 0;
            attr.leftIndent = Math.max(format[18], 0) * 50;
            attr.hasBottomIndent = format[22] >= 0;
            attr.bottomIndent = Math.max(format[22], 0) * 50;
            attr.hasRightIndent = format[23] >= 0;
            attr.rightIndent = Math.max(format[23], 0) * 50;
            // the diagonals as the .docx reader keeps w:tl2br, w:tr2bl
            if (format[25] != -1) {
                attr.hasLTopB = true;
                attr.ltbType = format[25];
                attr.ltbWidth = format[26] / 20.0F;
                attr.ltbColor = format[27] > 0 && format[27] < colors.size() ? colors.get(format[27]) : null;
            }
            if (format[28] != -1) {
                attr.hasRTopB = true;
                attr.rtbType = format[28];
                attr.rtbWidth = format[29] / 20.0F;
                attr.rtbColor = format[30] > 0 && format[30] < colors.size() ? colors.get(format[30]) : null;
            }
            if (attr.hasTopIndent || attr.hasLeftIndent || attr.hasBottomIndent || attr.hasRightIndent) {
                TableUtils.getSheetByID(rootDocument, table.getSheetID()).setExtAttrIndex(table.getStartRow() + row, column, 16267, 0);
            }
            TableRangeEditor.setCellAttr(rootDocument, table.getSheetID(), table.getStartRow() + row, column, attr);
        }
        // the preferred width in twips (\clftsWidth3 \clwWidth) as the .docx reader keeps w:tcW: 16265 the twips x 50; RtfExporter
        // writes a width less the cell spacing (twice \trspdl)
        if (format[16] == 3) {
            int spacing = format[17] > 0 && rowFormat[23] > 0 ? rowFormat[23] * 2 : 0;
            TableUtils.getSheetByID(rootDocument, table.getSheetID()).setExtAttrIndex(table.getStartRow() + row, column, 16265, (format[17] + spacing) * 50);
        }
    }

    /**
     * Puts the table read into the document at the text position, its columns at the rows' \cellx edges together. A cell
     * over several columns and a cell with the cells under it (\clvmrg) cover cells that are put in empty and merged into
     * it, as HtmlFileReader merges a colspan or rowspan.
     */
    private void putTable() {
        nest(1);
        List<List<List<List<Element2>>>> rows = tableRows;
        if (rows == null) {
            return;
        }
        tableRows = null;
        if (!rowCells.isEmpty()) {
            rows.add(rowCells);
            rowEdges.add(new ArrayList<>(cellEdges));
            rowMerges.add(new ArrayList<>(cellMerges));
            rowFormats.add(new ArrayList<>(cellFormats));
            rowHeights.add(rowHeight);
            rowHeaders.add(rowHeader);
            rowKeeps.add(rowKeep);
        }
        rowCells = new ArrayList<>();
        cellParagraphs = new ArrayList<>();
        cellLeaves = new ArrayList<>();
        TreeSet<Integer> grid = new TreeSet<>(cellEdges);
        for (List<Integer> edges : rowEdges) {
            grid.addAll(edges);
        }
        List<Integer> columns = new ArrayList<>(grid);
        // each span {first row, first column, last row, last column}; a vertical one stays open by its first column
        List<int[]> spans = new ArrayList<>();
        List<int[]> formats = new ArrayList<>();
        Map<Integer, int[]> open = new HashMap<>();
        for (int r = 0; r < rows.size() && r < rowEdges.size(); r++) {
            List<List<List<Element2>>> row = rows.get(r);
            List<List<List<Element2>>> cells = new ArrayList<>();
            List<Integer> edges = rowEdges.get(r);
            int start = 0;
            for (int i = 0; i < row.size(); i++) {
                int end = i < edges.size() ? Math.max(start, columns.indexOf(edges.get(i))) : start;
                int merge = i < edges.size() ? rowMerges.get(r).get(i) : 0;
                for (Object[] inner : nestedTables) {
                    if ((int) inner[1] == r && (int) inner[2] == i) {
                        inner[4] = start;
                    }
                }
                // the columns a cell over several covers take its format too, as the .docx reader gives them its w:tcPr
                for (int c = start; c <= end && i < edges.size(); c++) {
                    formats.add(new int[] {r, c});
                    formats.add(rowFormats.get(r).get(i));
                }
                int[] span = open.get(start);
                if (merge == 2 && span != null && span[3] == end) {
                    span[2] = r;
                    cells.add(new ArrayList<>());
                } else {
                    span = new int[] {r, start, r, end};
                    spans.add(span);
                    if (merge == 1) {
                        open.put(start, span);
                    } else {
                        open.remove(start);
                    }
                    cells.add(row.get(i));
                }
                for (int c = start; c < end; c++) {
                    cells.add(new ArrayList<>());
                }
                start = end + 1;
            }
            rows.set(r, cells);
        }
        rowEdges.clear();
        rowMerges.clear();
        rowFormats.clear();
        List<Integer> heights = new ArrayList<>(rowHeights);
        rowHeights.clear();
        List<Boolean> headers = new ArrayList<>(rowHeaders);
        rowHeaders.clear();
        List<Boolean> keeps = new ArrayList<>(rowKeeps);
        rowKeeps.clear();
        float[] widths = new float[columns.size()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = (columns.get(i) - (i == 0 ? rowLeft : columns.get(i - 1))) / 20.0F;
        }
        long tableStart = offset;
        offset = TableRangeEditor.insertTable(rootDocument, offset, rows, widths);
        if (!rows.isEmpty()) {
            Table table = tableAt(tableStart);
            tableFormat(table, rowFormat, formats.isEmpty() ? null : formats.get(1));
            // the table's attribute, made as the table was put, takes the lines now on its sheet (as a .docx table's)
            table.getTableAttr().setBorderColor(table.createTableAttr().getBorderColor());
            for (int f = 0; f < formats.size(); f += 2) {
                cellFormat(table, formats.get(f)[0], formats.get(f)[1], formats.get(f + 1));
            }
            // the rows' heights as the .docx reader keeps w:trHeight: 16260 the height x 50, 16269 1 exact
            Worksheet sheet = TableUtils.getSheetByID(rootDocument, table.getSheetID());
            for (int r = 0; r < heights.size() && r < rows.size(); r++) {
                if (heights.get(r) < 0) {
                    sheet.setRowExtAttrIndex(table.getStartRow() + r, 16269, 1);
                }
                if (heights.get(r) != 0) {
                    sheet.setRowExtAttrIndex(table.getStartRow() + r, 16260, Math.abs(heights.get(r)) * 50);
                }
                // a header row (w:tblHeader) 16262 1
                if (headers.get(r)) {
                    sheet.setRowExtAttrIndex(table.getStartRow() + r, 16262, 1);
                }
                // kept from breaking across pages (w:cantSplit) 16261 0, else 1
                sheet.setRowExtAttrIndex(table.getStartRow() + r, 16261, keeps.get(r) ? 0 : 1);
            }
        }
        for (int[] span : spans) {
            if (span[2] > span[0] || span[3] > span[1]) {
                Table table = tableAt(tableStart);
                TableRangeEditor.mergeCellRange(rootDocument, table, span[0], span[1], span[2], span[3], false, false);
                offset = table.getEndOffset();
            }
        }
        // the tables read in its cells, the last first: each before the paragraph of its cell that followed it
        List<Object[]> nested = nestedTables;
        nestedTables = new ArrayList<>();
        for (int k = nested.size() - 1; k >= 0 && !rows.isEmpty(); k--) {
            Object[] inner = nested.get(k);
            ComposeElement cell = (ComposeElement) tableAt(tableStart).getCell((int) inner[1], (int) inner[4]).getCellValue();
            int row = Math.min(cell.getStartParaRow(rootDocument) + (int) inner[3], cell.getEndParaRow(rootDocument) - 1);
            long at = ((Element2) cell.getSheet().getCellObject(row, 0)).getStartOffset(rootDocument);
            long end = offset;
            Object[] outer = tableState((Object[]) inner[0]);
            offset = at;
            putTable();
            offset = end + offset - at;
            tableState(outer);
        }
        paragraphStart = offset;
    }


    /**
     * Gives the document's section the page read (\paperw/\pgwsxn, \paperh/\pghsxn and the
     * margins \margt, \margb, \margl, \margr with their section forms, in twips): the paper
     * block and the margin block, as the .docx reader sets them (PropertyParser, w:pgSz/w:pgMar).
     * What the file does not give takes the RTF defaults (a 12240 x 15840 page, margins 1440 top
     * and bottom, 1800 left and right), so the section always has its page. The section of
     * [start, end) gets it, with its break type, its own first page (\titlepg), its header and footer distances
     * (\headery, \footery) and its columns (\cols, \colsx).
     */
    private void applyPage(long start, long end) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        short[] paper = styles.setPaperWidth(null, (page[0] > 0 ? page[0] : 12240) / 20.0F);
        paper = styles.setPaperHeight(paper, (page[1] > 0 ? page[1] : 15840) / 20.0F);
        styles.setSectionPaper(attrs, paper);
        short[] margin = styles.setAboveMargin(null, (page[2] >= 0 ? page[2] : 1440) / 20.0F);
        margin = styles.setBelowMargin(margin, (page[3] >= 0 ? page[3] : 1440) / 20.0F);
        margin = styles.setLeftMargin(margin, (page[4] >= 0 ? page[4] : 1800) / 20.0F);
        margin = styles.setRightMargin(margin, (page[5] >= 0 ? page[5] : 1800) / 20.0F);
        // the header and footer distances and the columns as the .doc reader sets them (ParagraphReader.applySectionSprms)
        if (page[6] >= 0) {
            margin = styles.setHeaderSpace(margin, page[6] / 20.0F);
        }
        if (page[7] >= 0) {
            margin = styles.setFooterSpace(margin, page[7] / 20.0F);
        }
        if (columns > 1) {
            styles.setColumnCount(attrs, columns);
            if (columnSpace >= 0) {
                styles.setColumnSpace(attrs, new float[] {columnSpace / 20.0F});
            }
        }
        styles.setSectionMargin(attrs, margin);
        styles.setSectionType(attrs, sectionBreak);
        styles.setSectionFirstPage(attrs, titlePage);
        rootDocument.setSectionAttributes(start, end - start, attrs);
    }

    /**
     * Gives the paragraph just ended its alignment, indents and spacing (the writer's \li \ri \fi \sb \sa \sl) and the
     * rest of its formatting (paragraphAttributes), and its style (\s) as the .doc and .docx readers give a paragraph its
     * registered style (-307).
     */
    private void finishParagraph() {
        State p = paragraphState;
        ESimpleAttributeSet attrs = p != null ? paragraphAttributes(p, paragraphAlign) : null;
        StyleRecord style = p != null ? styleRecords.get(p.paraStyle) : null;
        boolean styled = style != null && !style.character;
        if (styled) {
            styles.setBasedStyle(attrs, p.paraStyle);
            styles.addStyleInUse(p.paraStyle);
            stateWhole(attrs, styleFormats.get(p.paraStyle)[0]);
        }
        if (offset > paragraphStart && attrs != null && AttributeUtil.attrs(attrs).length > 0) {
            // under its style kept as stated (stateWhole)
            styles.isFc = styled;
            rootDocument.setParagraphAttributes(paragraphStart, offset - paragraphStart, attrs);
            styles.isFc = false;
        }
        paragraphStart = offset;
        paragraphAlign = -1;
        paragraphState = null;
    }

    /** The paragraph formatting of a state (a paragraph's, or a style's): align (-1 none), tabs, pagination, list, indents, spacing, outline level. */
    private ESimpleAttributeSet paragraphAttributes(State p, int align) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        boolean spaced = p.leftIndent != 0 || p.rightIndent != 0 || p.firstIndent != 0
                || p.spaceBefore != 0 || p.spaceAfter != 0 || p.lineSpacing != 0 || p.linesBefore != 0 || p.linesAfter != 0;
        Integer list = overrideColumns.get(p.list);
        if (p.tabs != null) {
            styles.setTabset(attrs, p.tabs);
        }
        // as the .docx reader sets w:keepNext, w:keepLines, w:contextualSpacing, w:suppressLineNumbers, w:pageBreakBefore, w:widowControl
        if (p.keepNext) {
            styles.setInSamePageWithNextPara(attrs, true);
        }
        if (p.keepLines) {
            styles.setNoNewPageInPara(attrs, true);
        }
        if (p.contextualSpace) {
            styles.setNoSpaceBetweenSamePara(attrs, true);
        }
        if (p.noLine) {
            styles.setNoLinenumber(attrs, true);
        }
        if (p.pageBreakBefore) {
            styles.setNewPageBeforePara(attrs, true);
        }
        if (p.widowControl) {
            styles.setIsolatedParaControl(attrs, true);
        }
        if (list != null) {
            // the list (its column, \ls through the override table) and level (\ilvl)
            styles.setBNIndex(attrs, list);
            styles.setBNLevel(attrs, (byte) Math.max(0, Math.min(8, p.listLevel)));
        }
        if (align >= 0) {
            styles.setParaAlignType(attrs, align);
        }
        if (spaced) {
            if (p.leftIndent != 0) {
                styles.setParaLeftIndent(attrs, p.leftIndent / 20.0F);
            }
            if (p.rightIndent != 0) {
                styles.setParaRightIndent(attrs, p.rightIndent / 20.0F);
            }
            if (p.firstIndent != 0) {
                // special indent type 1 first line, 2 hanging (as the .docx reader sets them)
                styles.setParaSpecialIndentType(attrs, p.firstIndent > 0 ? 1 : 2);
                styles.setParaSpecialIndentValue(attrs, Math.abs(p.firstIndent) / 20.0F);
            }
            if (p.spaceBefore != 0) {
                styles.setParaBeforeSpace(attrs, p.spaceBefore / 20.0F);
            }
            if (p.spaceAfter != 0) {
                styles.setParaAfterSpace(attrs, p.spaceAfter / 20.0F);
            }
            // as the .docx reader sets w:beforeLines, w:afterLines
            if (p.linesBefore != 0) {
                styles.setParaBeforeSpaceByChar(attrs, p.linesBefore / 100.0F);
            }
            if (p.linesAfter != 0) {
                styles.setParaAfterSpaceByChar(attrs, p.linesAfter / 100.0F);
            }
            if (p.lineSpacing != 0) {
                setLineSpacing(attrs, p.lineSpacing, p.lineMultiple == 1);
            }
        }
        if (p.outlineLevel >= 0 && p.outlineLevel < 9) {
            // \outlinelevel 0 is Heading 1: the model's level 1 (0 body text), as the .docx reader reads w:outlineLvl
            styles.setParaLevel(attrs, p.outlineLevel + 1);
        }
        return attrs;
    }

    /**
     * Line spacing types as the .docx reader sets them (PropertyParser, w:spacing line/lineRule):
     * a multiple of 240 is single (0), 1.5 (1), double (2) or multiple (5); otherwise at least (3)
     * for a positive \sl, exactly (4) for a negative one.
     */
    private void setLineSpacing(ESimpleAttributeSet attrs, int sl, boolean multiple) {
        if (multiple) {
            if (sl == 360) {
                styles.setParaLineSpaceType(attrs, 1);
            } else if (sl == 480) {
                styles.setParaLineSpaceType(attrs, 2);
            } else if (sl != 240) {
                styles.setParaLineSpaceType(attrs, 5);
                styles.setParaLineSpaceValue(attrs, sl / 240.0F);
            }
        } else {
            styles.setParaLineSpaceType(attrs, sl > 0 ? 3 : 4);
            styles.setParaLineSpaceValue(attrs, Math.abs(sl) / 20.0F);
        }
    }

    private ESimpleAttributeSet characterAttributes(State s) {
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        String font = fontNames.get(s.latinFont >= 0 ? s.latinFont : s.font >= 0 ? s.font : defaultFont);
        String asiaFont = s.asiaFont >= 0 ? fontNames.get(s.asiaFont) : null;
        if (font != null) {
            styles.setLatinName(attrs, font);
            styles.setAsiaName(attrs, asiaFont != null ? asiaFont : font);
        } else if (asiaFont != null) {
            styles.setAsiaName(attrs, asiaFont);
        }
        styles.setFontSize(attrs, s.size / 2.0F);
        if (s.bold) {
            styles.setBold(attrs, true);
        }
        if (s.italic) {
            styles.setItalic(attrs, true);
        }
        if (s.underline > 0) {
            styles.setUnderlineType(attrs, s.underline);
        }
        if (s.strike) {
            styles.setStrikeType(attrs, 1);
        }
        if (s.script > 0) {
            styles.setScriptType(attrs, s.script);
        }
        if (s.color > 0 && s.color < colors.size() && colors.get(s.color) != null) {
            styles.setFontColor(attrs, colors.get(s.color));
        }
        if (s.highlight > 0 && s.highlight < colors.size() && colors.get(s.highlight) != null) {
            styles.setHighlightColor(attrs, colors.get(s.highlight));
        }
        if (s.caps > 0) {
            styles.setCapsType(attrs, s.caps);
        }
        if (s.spacing != 0) {
            styles.setCharSpace(attrs, s.spacing / 20.0F);
            styles.setCharSpaceType(attrs, s.spacing > 0 ? 1 : 2);
        }
        if (s.hidden) {
            styles.setHidden(attrs, true);
        }
        if (s.doubleStrike) {
            styles.setStrikeType(attrs, 2);
        }
        if (s.underline > 0 && s.underlineColor > 0 && s.underlineColor < colors.size() && colors.get(s.underlineColor) != null) {
            styles.setUnderlineColor(attrs, colors.get(s.underlineColor));
        }
        if (s.position != 0) {
            // the model keeps the size and its direction (1 raised, 2 lowered), as BaseExporter sets a lowered one
            styles.setCharPositionType(attrs, s.position > 0 ? 1 : 2);
            styles.setCharPosition(attrs, Math.abs(s.position) / 2.0F);
        }
        if (s.scale > 0 && s.scale != 100) {
            styles.setCharZoom(attrs, s.scale / 100.0F);
        }
        if (s.shadow) {
            styles.setShadow(attrs, true);
        }
        if (s.outline) {
            styles.setHollow(attrs, true);
        }
        if (s.emboss) {
            styles.setEmboss(attrs, true);
        }
        if (s.imprint) {
            styles.setEngrave(attrs, true);
        }
        // as the .docx reader sets w:szCs, w:bCs, w:iCs
        if (s.complexSize > 0) {
            styles.setFontSizeComplexText(attrs, s.complexSize / 2.0F);
        }
        if (s.complexBold) {
            styles.setBoldComplexText(attrs, true);
        }
        if (s.complexItalic) {
            styles.setItalicComplexText(attrs, true);
        }
        return attrs;
    }

    /** A run's formatting and its character style (\cs), as the .doc and .docx readers give a run its registered style (-307). */
    private ESimpleAttributeSet runAttributes(State s) {
        ESimpleAttributeSet attrs = characterAttributes(s);
        if (s.link >= 0) {
            // the run of a link, as the .docx reader marks one (FieldImporter.applyAutoshape)
            AttributeUtil.setAttr(attrs, 32728, s.link);
        }
        if (s.field > 0) {
            styles.setIsField(attrs, true);
            if (s.field == 2) {
                styles.setFieldHidden(attrs, true);
            }
        }
        StyleRecord style = styleRecords.get(s.charStyle);
        if (style != null && style.character) {
            styles.setBasedStyle(attrs, s.charStyle);
            styles.addStyleInUse(s.charStyle);
            stateWhole(attrs, styleFormats.get(s.charStyle)[1]);
        }
        if (styleRecords.containsKey(s.paraStyle)) {
            stateWhole(attrs, styleFormats.get(s.paraStyle)[1]);
        }
        return attrs;
    }

    /**
     * RTF states a paragraph's and a run's whole formatting after its style word (the style is a tag): what the style states
     * (stated: its paragraph or character formatting) and the text does not, the text has as the engine's default, as
     * setTabset(null) gives the default - else the model would take it from the style.
     */
    private static void stateWhole(ESimpleAttributeSet attrs, short[] stated) {
        for (int i = 0; i + 2 < stated.length; i += 3) {
            if (!AttributeUtil.hasAttribute(attrs, stated[i])) {
                AttributeUtil.setAttr(attrs, stated[i], AttributeUtil.getDefaultValue(stated[i], 0));
            }
        }
    }

    /**
     * Ends a style of the style sheet ({\sN ...}, {\*\csN ...}, style 0 without a number; its name ends at ';'): its
     * paragraph formatting (a paragraph style's) and character formatting as the text's are read, its Word style number
     * (-271) by its name as the .docx reader gives it (FieldImporter.mapTokenCode), and the style it is based on (one read
     * before it).
     */
    private void endStyle() {
        styleDepth = -1;
        String name = styleText.toString();
        int semi = name.indexOf(';');
        name = (semi >= 0 ? name.substring(0, semi) : name).trim();
        if (state.skip || styleOther || name.length() == 0) {
            return;
        }
        boolean character = state.charStyle >= 0;
        int index = character ? state.charStyle : state.paraStyle;
        ESimpleAttributeSet paragraph = character ? new ESimpleAttributeSet() : paragraphAttributes(state, state.align);
        ESimpleAttributeSet run = characterAttributes(state);
        StyleRecord record = new StyleRecord();
        record.name = name;
        record.character = character;
        record.autoRedefine = styleAuto;
        record.followIndex = styleNext;
        record.attributes = new ESimpleAttributeSet(AttributeUtil.mergeAttributes(AttributeUtil.attrs(paragraph), AttributeUtil.attrs(run)));
        int id = FieldImporter.mapTokenCode(name.hashCode());
        if (id >= 0 && id < 4094) {
            AttributeUtil.setAttr(record.attributes, -271, id);
        }
        if (styleBased != index && styleRecords.containsKey(styleBased)) {
            styles.setBasedStyle(record.attributes, styleBased);
        }
        styleRecords.put(index, record);
        // a paragraph without \outlinelevel has its style's (the writer writes the level a paragraph holds itself)
        styleFormats.put(index, new short[][] {AttributeUtil.removeAttr(AttributeUtil.attrs(paragraph), -328), AttributeUtil.attrs(run)});
    }

    /**
     * Ends the style sheet: its styles go into the document's style store as the .doc and .docx readers put theirs - the
     * names with the kind digit in front (1 paragraph, 0 character, 2 more for \sautoupd) in column 0 of the aux sheet's
     * row 50, each style's attributes (with its next style, \snext, else itself) in column index + 2, and the styles among
     * the valid ones of the sys sheet (19, 4); the document's own styles the sheet does not redefine stay.
     */
    private void endStyleSheet() {
        styleSheetDepth = -1;
        if (styleRecords.isEmpty()) {
            return;
        }
        String[] names = (String[]) auxSheet2.getCellObjectForFC(50, 0);
        names = java.util.Arrays.copyOf(names != null ? names : new String[0],
                Math.max(names != null ? names.length : 0, styleRecords.lastKey() + 1));
        int[] valid = (int[]) rootDocument.getSysSheet().getCellObjectForFC(19, 4);
        List<Integer> listed = new ArrayList<>();
        for (int i : valid != null ? valid : new int[0]) {
            listed.add(i);
        }
        for (Map.Entry<Integer, StyleRecord> e : styleRecords.entrySet()) {
            int i = e.getKey();
            StyleRecord record = e.getValue();
            names[i] = ((record.autoRedefine ? 2 : 0) + (record.character ? 0 : 1)) + record.name;
            styles.setFollowStyle(record.attributes, styleRecords.containsKey(record.followIndex) ? record.followIndex : i);
            auxSheet2.setCellObjectForFC(50, i + 2, record.attributes.getAttributes(rootDocument));
            if (!listed.contains(i)) {
                listed.add(i);
            }
        }
        auxSheet2.setCellObjectForFC(50, 0, names);
        int[] ids = new int[listed.size()];
        for (int k = 0; k < ids.length; k++) {
            ids[k] = listed.get(k);
        }
        rootDocument.getSysSheet().setCellObjectForFC(19, 4, ids);
    }

    // ------------------------------------------------------------------ shapes

    /** The attribute libraries of the document's shapes. */
    public ShapeFactory getShapeHolder() {
        if (shapeHolder == null) {
            shapeHolder = new ShapeFactory();
        }
        return shapeHolder;
    }

    /**
     * Sets how text flows around a floating shape from the RTF wrap type (\shpwr: 1 top and
     * bottom, 2 square, 3 none, 4 tight, 5 through); a shape without wrapping lies behind the
     * text when \shpfblwtxt or fBehindDocument says so, else in front of it.
     */
    public void setItemLayout(ShapeObject object, int wrap, int belowText, boolean behindDocument,
                              boolean lockPosition, boolean flag) {
        byte layout;
        switch (wrap) {
            case 1:
                layout = 3;
                break;
            case 2:
                layout = 0;
                break;
            case 4:
                layout = 1;
                break;
            case 5:
                layout = 2;
                break;
            default:
                layout = (byte) (belowText == 1 || behindDocument ? 4 : 5);
                break;
        }
        object.setLayoutType(layout);
    }

    /**
     * Floating shapes are anchored in the body text (addFloatingFrame); one in a header, footer,
     * note, comment or table cell is read past (the handler base consumes its group).
     */
    private boolean inBodyText() {
        return noteDepth < 0 && commentDepth < 0 && tableRows == null && !state.inTable;
    }

    /** A floating shape with its z order (\shpz): layers are added in z order at the end. */
    public void registerItem(int z, ShapeObject object) {
        layers.put(z, object);
    }

    /**
     * Puts a text box's text into the box's own range (made then), whose last paragraph has its
     * mark, once the body is read (storyTexts).
     */
    public void addBoxText(ShapeObject box, String text) {
        storyTexts.add(() -> {
            ComposeElement range = ((TextObject) box.getDataByPointer()).getRange();
            if (text.length() > 0) {
                TextUtils2.insertText(rootDocument, range.getStartOffset(rootDocument), text.toCharArray(), null);
            }
        });
    }

    /** Anchors a floating shape at the current text position (a '\b' mark that names it). */
    public void addFloatingFrame(ShapeObject object) {
        flushMark();
        flushRun();
        ESimpleAttributeSet attrs = characterAttributes(state);
        styles.setAutoshape(attrs, object.getColumnNumber());
        TextUtils2.insertText(rootDocument, offset, new char[]{'\b'}, null);
        rootDocument.setLeafAttributes(offset, 1, attrs);
        offset++;
    }

    // ------------------------------------------------------------------ DocBuilder

    @Override
    public DoorsWorkbook getBinder() {
        return binder;
    }

    @Override
    public void prepareBuild() {
    }

    @Override
    public void finishBuild() {
    }

    @Override
    public int getPartCount() {
        return 0;
    }

    @Override
    public void dispose() {
        file = null;
        bytes = null;
        rootDocument = null;
        auxSheet2 = null;
    }
}

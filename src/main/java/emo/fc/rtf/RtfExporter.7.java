package emo.fc.rtf;

import com.android.java.awt.Color;

import app.solid.PinYinInfo;
import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.editor.ShapeObject;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.fc.f.writer.FieldChars;
import emo.frame.shape.FcShapeLayout;
import emo.fc.util.HexUtil;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkHandler;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.Vector;

public class RtfExporter implements FileDataWriter {
    private IntList fieldMarks;
    private IntList fieldTypes;
    protected boolean isFilterTable;
    private int fieldIndex;
    private int fieldDepth;
    private ElementState currentField;
    private Vector<ElementState> fieldStack;
    private Vector<Long> allFieldPositions;
    private IntList allFieldMarks;
    private IntList allFieldTypes;
    private Hashtable<Long, Field> fieldMap;
    private boolean hasOleLinks;
    private Vector<Long> oleLinkStarts;
    private Vector<Long> oleLinkEnds;
    private Vector<String> oleLinkNames;
    private IntList oleLinkTypes;
    private boolean hasBookmarksInRange;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds;
    private Vector<String> bookmarkNames;
    private Vector<Long> rangeBookmarkStarts;
    private String linkSourcePath;
    private Vector<Long> rangeBookmarkEnds;
    private WPDocument docImpl;
    private Vector<Long> openBookmarkStarts;
    private DoorsSheet bodySheet;
    private Vector<Long> openBookmarkEnds;
    private DoorsSheet auxSheet;
    private Vector<String> rangeBookmarkNames;
    private WPStyleManager styleManager;
    private Vector<String> openBookmarkNames;
    private DoorsWorkbook book;
    private SpreadsheetBook bookAttrs;
    private boolean hyperlinkOpen;
    private HyperLink hyperLinkText;
    private boolean inComment;
    private RandomAccessStream stream;
    private boolean inTextBox;
    private RtfWriter rtfWriter;
    private int commentCount;
    private ShapeObject[] comments;
    private boolean hasComments;
    private ShapeRtfWriter backgroundShapeWriter;
    private long[] commentStarts;
    private boolean inFootnote;
    private boolean[] commentStartWritten;
    private boolean isLastParagraph;
    private long[] commentEnds;
    private boolean[] commentEndWritten;
    private Element2 previousParagraph;
    private TreeSet<Long> commentPositions;
    private Vector<String> styleNames;
    private boolean hasFootnotes;
    private int listIndex;
    private boolean inField;
    private int listLevel;
    private boolean hasFields;
    private boolean inList;
    private Vector<Long> fieldPositions;
    private boolean listRestart;
    private CharBuffer charBuffer = new CharBuffer();
    private int tempCellIndex = -1;
    private IntList pendingMarks = new IntList();
    private Vector<CellEntry> cellEntries = new Vector<>();

    private void writeRow(Object[] row, int i, boolean n) {
        if (row[0] == null) {
            return;
        }
        if (TableUtils.isTableElement((Element2) row[0], docImpl)) {
            // The table writes its own rows, so the next paragraph must not inherit the cached
            // paragraph.
            previousParagraph = null;
            writeTableRows(row);
            return;
        }
        ParagraphElement pe = (ParagraphElement) row[0];
        rtfWriter.firstRun = (Element2) row[1];
        rtfWriter.runOffset = 0;
        rtfWriter.lastAttrIndex = -1;
        // A hyperlink or field that is still open carries into this paragraph, so its runs are
        // written as field content. The flag is cleared again for each row.
        if(hyperlinkOpen||fieldDepth>0){inField=true;}

        Element2 lastPara = previousParagraph;
        // Paragraph properties are written only when they differ from the previous paragraph.
        // Clearing previousParagraph forces them to be written again.
        if (lastPara == null
                || !sameAttributes(lastPara, pe)) {
            writeParagraphProps(pe.getAttributes(), false, n);
        }

        previousParagraph = pe;
        long offset = pe.getStartOffset(docImpl);

        // The cell-end flag belongs to the row as a whole. It is taken off here so that only the
        // last run of the row gets it.
        boolean w = rtfWriter.cellEnd;
        rtfWriter.cellEnd = false;

        // The runs start at index 1 and stop at i or at the first null entry. The offset advances
        // by each run's text length so that every run receives its own start position.
        for (int j = 1; j < i && row[j] != null; j++) {
            // the saved flag applies only to the last run of the row
            if(j == i - 1 || (row[j+1]) == null)
                rtfWriter.cellEnd = w;

            Text text = (Text) row[j];
            String content = text.getText();
            writeTextRun(text, offset, content);
            offset += content.length();
        }
        inField = false;
    }

    private void collectBookmarksInRange(long start, long end) {
        try{
            hasBookmarksInRange = false;
            int t = bookmarkNames.size();
            // With no bookmarks, the range lists are not cleared, but the flag is false, so their
            // contents are never read.
            if (t < 1)
                return;
            rangeBookmarkStarts.clear();
            rangeBookmarkEnds.clear();
            rangeBookmarkNames.clear();
            openBookmarkNames.clear();
            openBookmarkStarts.clear();
            openBookmarkEnds.clear();
            for (int i = 0; i < t; ++i) {
                long value = bookmarkStarts.elementAt(i).longValue();
                long value2 = bookmarkEnds.elementAt(i).longValue();
                // A bookmark is kept only when start <= value <= value2 < end, or when start <=
                // value < value2 == end. For the range [10, 20), 12..20 is kept while 20..20 and
                // 12..25 are skipped.
                if(value > value2||value < start ||value2 >= end){
                    if(value2 != end ||value >= value2 ||value < start )
                        continue;}
                String value3 = bookmarkNames.elementAt(i);
                rangeBookmarkStarts.addElement(value);
                openBookmarkStarts.addElement(value);
                rangeBookmarkEnds.addElement(value2);
                openBookmarkEnds.addElement(value2);
                rangeBookmarkNames.addElement(value3);
                openBookmarkNames.addElement(value3);
            }

            if (rangeBookmarkStarts.size() > 0)
                hasBookmarksInRange = true;
        }catch (Exception e){
            hasBookmarksInRange = false;
            FcShapeLayout.logException(e);
        }
    }

    private void writeElementRows(ComposeElement compose, boolean isSheet) {
        int start = compose.getStartParaRow(docImpl);
        int end = compose.getEndParaRow(docImpl);

        for (int r = start; r < end; r++) {
            if (inFootnote || inComment) {
                // Inside a footnote or comment, the last row is flagged so that it can be written
                // differently. The flag is reset after the loop.
                if (r == end - 1)
                    isLastParagraph = true;
            }
            if ( isSheet) {
                writeRow(bodySheet.getSingleRowObjectForFC(r), bodySheet.getColumnCount(r), false);
            } else {
                writeRow(auxSheet.getSingleRowObjectForFC(r), auxSheet.getColumnCount(r), false);
            }
        }
        if (inFootnote || inComment) {
            isLastParagraph = false;
        }
        previousParagraph = null;
    }

    private void collectFieldsInRange(long start, long end) {
        try {
            hasFields = false;
            int t = allFieldPositions.size();
            // Fields are reported only when at least two positions fall in the range. The cursor,
            // depth and stack are reset for every range.
            if (t < 2)
                return;
            fieldPositions.clear();
            fieldMarks.clear();
            fieldTypes.clear();
            fieldIndex = 0;
            fieldDepth = 0;
            fieldStack.clear();
            for (int i = 0; i < t; ++i) {
                long value = allFieldPositions.elementAt(i).longValue();
                // The range is half open, [start, end), and positions, marks and types stay index
                // aligned.
                if (value < start || value >= end)
                    continue;
                fieldPositions.addElement(value);
                fieldMarks.add(allFieldMarks.get(i));
                fieldTypes.add(allFieldTypes.get(i));
            }

            if (fieldPositions.size() >= 2)
                hasFields = true;
        }catch (Exception e){
            hasFields = false;
            FcShapeLayout.logException(e);
        }
    }

    private void writeElements(DoorsSheet doorsSheet, Vector data) {
        int length = data.size();
        Object [] rowObject = null;
        for (int i = 0; i < length; i++) {
            Object element = data.elementAt(i);
            if(element instanceof ComposeElement) {
                ComposeElement compose = (ComposeElement) element;
                int start = compose.getStartRow();
                int end = start + compose.getRowCount();

                for (int r = start; r < end; r++) {
                    Object[] row = doorsSheet.getSingleRowObjectForFC(r);
                    // Only the last row of the compose element is marked as a cell end, and
                    // writeRow passes the mark on to that row's last run.
                    if (r == end - 1) {
                        rtfWriter.cellEnd = true;
                        rowObject = row;
                    }
                    writeRow(row, doorsSheet.getColumnCount(r), true);
                }

                rtfWriter.cellEnd = false;
                previousParagraph = null;

                Object[] t = doorsSheet.getSingleRowObjectForFC(compose.getEndRow());
                if (t != null) {
                    boolean flag = TableUtils.isTableElement((Element2) t[0], docImpl);
                }
                int level = rtfWriter.tableLevel;
            } else {
                rtfWriter.writeControlWord("pard");
                rtfWriter.writeControlWord("intbl");

                int level = rtfWriter.tableLevel;
                // Both branches open exactly one more group than they close before the shared
                // closeGroup below, so the output stays balanced.
                if (level > 1) {
                    rtfWriter.writeControlValue("itap", level);
                    rtfWriter.openGroup();
                    rtfWriter.writeControlWord("nestcell");
                    rtfWriter.openGroup();
                    rtfWriter.writeControlWord("nonesttables");
                    rtfWriter.writeDelimiter();
                    rtfWriter.writeControlWord("par");
                    rtfWriter.closeGroup();
                } else {
                    rtfWriter.openGroup();
                    rtfWriter.writeControlWord("cell");
                }
                rtfWriter.closeGroup();
            }
        }

        // The offset is the end of the last row of the last compose element, and bookmarks ending
        // there are closed after the cell content.
        if (rowObject != null) {
            long offset = ((ParagraphElement) rowObject[0]).getStartOffset(docImpl);
            for (int i = 1, size = rowObject.length; i < size; ++i) {
                Text text = (Text) rowObject[i];
                if (text != null) {
                    offset += text.length();
                }
            }

            if (hasBookmarksInRange) {
                closeBookmarkAt(offset);
            }
        }
    }

    private void initBookmarks() {
        bookmarkStarts = new Vector<>();
        bookmarkEnds = new Vector<>();
        bookmarkNames = new Vector<>();
        rangeBookmarkStarts = new Vector<>();
        openBookmarkStarts = new Vector<>();
        rangeBookmarkEnds = new Vector<>();
        openBookmarkEnds = new Vector<>();
        rangeBookmarkNames = new Vector<>();
        openBookmarkNames = new Vector<>();

        collectBookmarks(63, bookmarkStarts, bookmarkEnds, bookmarkNames);
    }

    /**
     * A t of 0 opens the object group and leaves its result group open, and a t of 1 closes both.
     * Every 0 call therefore needs a later 1 call to keep the groups balanced.
     */
    private void writeOleObject(int index, int t) {
        if (t == 0) {
            String bookMark = oleLinkNames.elementAt(index);
            int offsets = oleLinkTypes.get(index);
            // Removing at the index shifts the later names and types down, so the next link to
            // open is read from the same index.
            oleLinkNames.removeElementAt(index);
            oleLinkTypes.remove(index);
                rtfWriter.openGroup();
                rtfWriter.writeControlWord("object");
                rtfWriter.writeControlWord("objautlink");
                rtfWriter.writeControlWord(offsets == 1 ? "rsltrtf" : "rslttxt");
                rtfWriter.openGroup();
                rtfWriter.writeControlWord("*");
                rtfWriter.writeControlWord("objclass");
                rtfWriter.writeRaw(" ");
                rtfWriter.writeRaw("Word.Document.8");
                rtfWriter.closeGroup();
                rtfWriter.openGroup();
                rtfWriter.writeControlWord("*");
                rtfWriter.writeControlWord("objdata");
                rtfWriter.writeRaw(" ");
                rtfWriter.writeRaw("0105000001000000");
                rtfWriter.writeRaw("10000000576f72642e446f63756d656e742e3800");
                byte[] bytes = linkSourcePath.getBytes();
                // The length prefix counts one extra byte for the "00" terminator written after
                // the data. getBytes uses the platform default charset, so the length and the
                // bytes always agree.
                rtfWriter.writeRaw(HexUtil.intToHex(bytes.length + 1));
                rtfWriter.writeRaw(HexUtil.bytesToHex(bytes));
                rtfWriter.writeRaw("00");
                bytes = bookMark.getBytes();
                rtfWriter.writeRaw(HexUtil.intToHex(bytes.length + 1));
                rtfWriter.writeRaw(HexUtil.bytesToHex(bytes));
                rtfWriter.writeRaw("000000000000000000000000000105000000000000");
                rtfWriter.closeGroup();
                rtfWriter.openGroup();
                rtfWriter.writeControlWord("result");
                rtfWriter.writeRaw(" ");

        }else if(t == 1){
                rtfWriter.closeGroup();
                rtfWriter.closeGroup();
                writeParagraphProps(rtfWriter.currentAttrs, false, false);
                if (oleLinkEnds.size() == 0)
                    hasOleLinks = false;
        }
    }

    private void initComments() {
        Object[] rowObjects3 = auxSheet.getSingleRowObjectForFC(65);

        if(rowObjects3 != null){
            LinkedList shape_objs = new LinkedList<>();
            for(int t = 0, j = rowObjects3.length; t < j ; t++){
                if(rowObjects3[t] != null && rowObjects3[t] instanceof ShapeObject)
                    shape_objs.addLast((ShapeObject)rowObjects3[t]);
            }
            // With no shape objects, comments becomes an empty array, hasComments stays false and
            // the position arrays stay unallocated.
            comments = new ShapeObject[commentCount = shape_objs.size()];
            shape_objs.toArray(comments);
            if(comments != null && commentCount > 0){
                hasComments = true;
                long cps = docImpl.getAreaEndOffset(0L);
                int len = comments.length;
                this.commentStarts = new long[len];
                this.commentStartWritten = new boolean[len];
                this.commentEnds = new long[len];
                this.commentEndWritten = new boolean[len];
                this.commentPositions = new TreeSet<>();
                for(int i = 0; i < len; i++){
                    long start = docImpl.getPosition(comments[i].getWpCommentStart());
                    long end = docImpl.getPosition(comments[i].getWpCommentEnd());
                    // Both ends are clamped to [0, cps - 1] and then ordered. With cps = 100, a
                    // start of 120 becomes 99 and an end of -5 becomes 0, and the swap then gives
                    // 0..99.
                    start = start >= cps ? cps -1 : start < 0 ? 0 : start;
                    end = end >= cps? cps -1 : end< 0 ? 0 : end;
                    if(start > end){
                        long temp = start;
                        start = end;
                        end = temp;
                    }

                    commentStarts[i] = start;
                    commentEnds[i] = end;
                    commentPositions.add(start);
                    commentPositions.add(end);
                }
            }
        }
    }

    private void writeEqField(AttributeSet2 attr, String txt) {
        SharedAttrLib sharedAttrLib = ElementUtil.getSharedAttrLib(docImpl);
        PinYinInfo info = ElementState.getPinYin(attr);
        String text = info.getText();
        int type = info.getAlignment();
        float pos = info.getOffset();
        Color color = info.getColor(sharedAttrLib);
        // When the ruby has no color of its own, the run's font color is used, resolved against
        // the current attributes when they are set.
        if (color == null) {
            AttributeSet2 a = rtfWriter.currentAttrs;
            if (a != null)
                color = ElementState.getFontColor(attr, a);
            else
                color = ElementState.getFontColor(attr);
        }
        String font = info.getFontName(sharedAttrLib);
        float size = info.getFontSize(sharedAttrLib);

        StringBuffer effect = new StringBuffer("EQ \\* jc");
        // An alignment of 0 stays 0 and any other value is shifted by 2, so 1 is written as jc3.
        effect.append(type != 0 ? type + 2 : type);
        StringBuffer f = effect;
        f.append(" \\* \"Font:");
        f.append(font);
        f.append("\" \\* hps");
        // The size is written in half points and truncated, so 10.5 becomes hps21.
        f.append((int) (size * 2));
        f.append(" \\o\\ad(\\s\\up ");
        f.append((int) (ElementState.getFontSize(attr, rtfWriter.currentAttrs)+pos - 1));
        f.append("(");

        writeFieldBegin();
        rtfWriter.openGroup();
        writeRunAttributes(attr);
        rtfWriter.writeText(effect.toString());
        rtfWriter.openGroup();
        rtfWriter.writeControlValue("cf", rtfWriter.getColorIndex(color));
        writeRunProperties(text, attr);
        rtfWriter.closeGroup();

        rtfWriter.writeText(")," + txt + ")");
        rtfWriter.closeGroup();

        endFieldResult();
        closeFieldGroup();
    }

    /**
     * All field lists are allocated here. Only the document-wide lists are filled now, and the
     * per-range lists are filled by collectFieldsInRange.
     */
    private void initFields() {
        fieldMap = new Hashtable<>();
        fieldPositions = new Vector<>();
        fieldMarks = new IntList();
        fieldTypes = new IntList();
        allFieldPositions = new Vector<>();
        allFieldMarks = new IntList();
        allFieldTypes = new IntList();
        fieldStack = new Vector<>();
        insertFieldRanges(allFieldPositions, allFieldMarks, allFieldTypes, 64);
    }

    private void writeBody() {
        writeStylesheet();
        writePictures();
        writeRevisionTable();

        writeDocInfo();
        writeUserProperties();

        // Bookmarks must be set up before OLE links, because initOleLinks reads and appends to the
        // bookmark lists.
        initBookmarks();
        initOleLinks();
        initFields();
        initComments();
        checkFootnotes();
        rtfWriter.writingBody = true;

        Object[] body = bodySheet.getSingleRowObjectForFC(101);
        // The upper bound is 2^60, which is far beyond any document offset, so every field in the
        // document is collected.
        collectFieldsInRange(0L, 1152921504606846976L);

        int t = docImpl.getSectionCount();
        for (int i = 0; i < t; i++) {
            Object o = body[i];
            if (o == null)
                break;

            // The document format, background and note separators are written once, before the
            // first section. The loop stops at the first null section.
            if (i == 0) {
                rtfWriter.writeDocumentFormat((Element2) o);

                int fill = docImpl.getAttributeStyleManager().getDocFill(docImpl);
                if(fill > 0)
                    backgroundShapeWriter.writeBackgroundShape(auxSheet, fill);

                if (rtfWriter.footnoteCount > 0 || (rtfWriter.endnoteCount > 0)) {
                    writeNoteSeparators();
                }
            }

            writeComposeElement(i,(ComposeElement) o);
        }

        // A hyperlink still open at the end of the body is closed here so that its field group is
        // not left unbalanced.
        if (hyperlinkOpen) {
            hyperlinkOpen = false;
            hyperLinkText = null;
            closeFieldGroup();
        }

        rtfWriter.closeGroup();
        rtfWriter.writingBody = false;
    }

    private void initOleLinks() {
        try {
            PasteLinkHandler handler = (PasteLinkHandler) docImpl.getHandler(1);
            Vector v = handler.getLinkRanges();
            int len = v.size();
            if (len <= 0)
                return;
            oleLinkStarts = new Vector<>(len);
            oleLinkEnds = new Vector<>(len);
            oleLinkNames = new Vector<>(len);
            oleLinkTypes = new IntList(len);

            int linkID = 1, sum = bookmarkNames.size();
            for (int i = 0; i < len; ++i) {
                long[] linkRange = (long[]) v.elementAt(i);
                if(linkRange == null)
                    return;

                // Each link range holds five values: [0] and [1] are the bookmark span, [2] and
                // [3] the link span, and [4] the type that is later read as 1 for rsltrtf. An
                // entry is skipped when either span is empty or reversed, or when either start is
                // negative.
                if (linkRange.length != 5
                    || linkRange[1] <= linkRange[0]
                    || linkRange[3] <= linkRange[2]
                    ||	linkRange[0] <= -1
                    || linkRange[2] <= -1) {
                    continue;
                }
                String bookmark = "OLE_LINK" + linkID;
                linkID++;
                // The sum is read once, before the loop. When no bookmarks existed beforehand,
                // names are appended without any check, because the increasing linkID already
                // keeps them distinct from each other.
                if(sum == 0){
                    bookmarkStarts.addElement(linkRange[0]);
                    bookmarkEnds.addElement(linkRange[1]);
                    bookmarkNames.addElement(bookmark);
                }else{
                    // pick a name not yet used by an existing bookmark
                    for(int j = 0 ,k = bookmarkNames.size(); j < k; j++){
                        // Matching ignores case, and j = -1 restarts the scan with the next name.
                        // For example, an existing "ole_link1" makes the first link take
                        // OLE_LINK2. The entry is appended only after a full pass finds no match.
                        if(bookmark.equalsIgnoreCase(bookmarkNames.elementAt(j))){
                            bookmark = "OLE_LINK" + linkID;
                            linkID++;
                            j = -1;
                        }else if(j == k-1){
                            bookmarkStarts.addElement(linkRange[0]);
                            bookmarkEnds.addElement(linkRange[1]);
                            bookmarkNames.addElement(bookmark);
                        }
                    }
                }
                oleLinkStarts.addElement(linkRange[2]);
                oleLinkEnds.addElement(linkRange[3]);
                oleLinkTypes.add((int) linkRange[4]);
                oleLinkNames.addElement(bookmark);
            }
            if (oleLinkStarts.size() > 0)
                hasOleLinks = true;
        }catch (Exception e){
            hasOleLinks = false;
            FcShapeLayout.logException(e);
        }
    }

    private void writeDocument() {
        writeHeader();
        rtfWriter.writeFontTable();
        rtfWriter.writeColorTable();
    }

    private void checkFootnotes() {
        int fts = auxSheet.getColumnCount(86);
        if (fts > 0)
            hasFootnotes = true;
    }

    private void writeHeader() {
        rtfWriter.openGroup();
        rtfWriter.writeControlValue("rtf", 1);
        rtfWriter.writeControlValue("eiortf", 1);

        rtfWriter.writeControlWord("ansi");
        rtfWriter.writeControlValue("ansicpg", 936);

        rtfWriter.writeControlValue("uc", 1);
        rtfWriter.writeControlValue("deff", 0);

        // The entries are read in this order: [0] as dbch, [1] as loch, [2] as hich and [3] as bi.
        // They are used only when all four slots exist, and null entries are skipped.
        String [] defFonts = (String[]) book.getDoorsSheet(600001).getDoorsUnit(17, 1);
        if(defFonts != null && defFonts.length >= 4){
            if(defFonts[0] != null)
                rtfWriter.writeControlValue("stshfdbch", rtfWriter.getFontIndex(defFonts[0]));
            if(defFonts[1] != null)
                rtfWriter.writeControlValue("stshfloch", rtfWriter.getFontIndex(defFonts[1]));
            if(defFonts[2] != null)
                rtfWriter.writeControlValue("stshfhich", rtfWriter.getFontIndex(defFonts[2]));
            if(defFonts[3] != null)
                rtfWriter.writeControlValue("stshfbi", rtfWriter.getFontIndex(defFonts[3]));
        }

        rtfWriter.writeControlValue("deflang", 1033);
        rtfWriter.writeControlValue("deflangfe", 2052);
    }

    /**
     * Two paragraphs match only when both the attribute ID and the other attributes are equal.
     */
    private boolean sameAttributes(Element2 e1, Element2 e2) {
        return e1.getAttrsID() == e2.getAttrsID() && AttributeUtil.isEqual(e1.getOtherAttr(), e2.getOtherAttr());
    }

    private void writeDataField() {
        try {
            String fieldText = currentField.instruction.trim();
            String fieldText2 = fieldText.toUpperCase();
            boolean isRef = false;
            // The test runs on an upper-case copy, while the original text keeps its case. The
            // substring lengths match the keyword lengths of 7, 3 and 7.
            if (fieldText2.startsWith("PAGEREF")) {
                isRef = true;
                fieldText = fieldText.substring(7);
            } else if (fieldText2.startsWith("REF")) {
                isRef = true;
                fieldText = fieldText.substring(3);
            } else if (fieldText2.startsWith("NOTEREF")) {
                isRef = true;
                fieldText = fieldText.substring(7);
            }

            if (!isRef) {
                return;
            }

            // The name is the text before the first backslash. Without a switch after the name, no
            // datafield is written.
            int end = fieldText.indexOf("\\");
            if (end > 0) {
                String linkName = fieldText.substring(0, end).trim();
                if (linkName.startsWith("\"")) {
                    linkName = linkName.substring(1);
                }
                if (linkName.endsWith("\"")) {
                    linkName = linkName.substring(0, linkName.length() - 1);
                }

                if (linkName.length() <= 0) {
                    return;
                }

                StringBuffer bytes = new StringBuffer();
                int length;
                for (int i = 0, size = FieldChars.DATAFIELD_HEADER.length; i < size; ++i) {
                    String str = Integer.toHexString(FieldChars.DATAFIELD_HEADER[i]);
                    str = formatTwoDigits(str);
                    bytes.append(str);
                }

                // The character count is written with one added, then "000000", and each character
                // is followed by "00". The data ends with "0000".
                char c;
                length = linkName.length();
                String str = Integer.toHexString(length + 1);
                str = formatTwoDigits(str);
                bytes.append(str);
                bytes.append("000000");
                for (int i = 0; i < length; ++i) {
                    c = linkName.charAt(i);
                    str = Integer.toHexString(c);
                    str = formatTwoDigits(str);
                    bytes.append(str);
                    bytes.append("00");
                }

                bytes.append("0000");

                rtfWriter.openGroup();
                rtfWriter.writeControlWord("*");
                rtfWriter.writeControlWord("datafield");
                rtfWriter.writeRaw(" ");
                rtfWriter.writeRaw(bytes.toString());

                rtfWriter.closeGroup();
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }
}

package emo.fc.html;

import app.editor.ShapeObject;
import app.table.model.Table;
import emo.commonkit.number.NumberUtil;
import doc.model.api.Element2;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.rtf.CharBuffer;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlTableWriter {
    private boolean exportFlag;
    private Vector<Long> commentStarts;
    private int nestingLevel;
    private Vector<Long> commentEnds;
    private Vector<Long> pendingStarts;
    private Vector<Long> anchorEnds;
    private IntList anchorSlots;
    private Vector<Long> bookmarkStarts;
    private IntList commentIndexes;
    private Vector<Long> bookmarkEnds;
    private IntList commentIds;
    private Vector<String> bookmarkNames;
    private Vector<ShapeObject> commentFields;
    private boolean hasSavedState;
    private TreeSet<Long> pendingPositions;
    private Vector<Long> bookmarkStarts2;
    private ArrayList<Long> bookmarkOffsets;
    private Vector<Long> bookmarkEnds2;
    private HashMap<Integer, String> commentInitials;
    private Vector<Long> colStartOffsets;
    private Vector<String> extraNames;
    private Vector<Long> colEndOffsets;
    private int footnoteCounter;
    private Vector<String> bookmarkNames2;
    private int endnoteCounter;
    private Vector<String> classNames;
    private int baseCellCount48;
    private int baseCellCount26;
    private boolean inFormField;
    private Calendar calendar;
    private boolean flagR0;
    private HyperLink currentLink;
    private Element rootElement;
    private Vector<Field> fields;
    private boolean dirty;
    private Vector<Long> fieldPositions;
    private IntList anchorIds;
    private IntList attrBuffer;
    private int commentCount;
    private int currentColSpan;
    private Element rootElement2;
    private ElementRecord currentField;
    private WPDocument document;
    private Hashtable<Long, Field> fieldsByPosition;
    private DoorsSheet rowLayout;
    private Vector<ElementRecord> fieldStack;
    private int footnoteTotal;
    private DoorsSheet auxSheet;
    private boolean inTable;
    private int endnoteTotal;
    private DoorsWorkbook book;
    private boolean inFootnotes;
    private SpreadsheetBook workbook;
    private WPStyleManager styleManager;
    private int fieldKind;
    protected SharedAttrLib dataSource;
    private int endnoteIndex;
    private WriterContext context;
    private boolean inEndnotes;
    private String filePath;
    private Vector<String> classNames2;
    private Table fieldSource;
    private FileOutputStream output;
    private CellAttrSource attrLibrary;
    private OutputFormat outputFormat;
    private HyperLink pendingLink;
    private MarkupHelper markupHelper;
    private boolean inListMode;
    private BasicRange[] ranges;
    private boolean savedFormFieldClosed;
    private Element currentElement;
    private long rangeStart;
    private boolean hasSavedRows;
    private Element savedElement;
    private long rangeEnd;
    private short[] fontIds;
    private long lastPosition;
    private byte fontFamily;
    private long currentStart;
    private boolean pendingFlag;
    private int sectionType;
    private int fieldIndex;
    private int stateA;
    private int savedColSpan;
    private ExportContext state;
    private ElementRecord entryCursor;
    private boolean abort;
    private boolean firstRow;
    private boolean pageBreakPending;
    private ParagraphElement currentParagraph;
    private ParagraphElement endPara;
    private Element bodyElement;
    private boolean hasOpenRanges;
    private int topRowOffset = -1;
    private int bottomBodyOffset = -1;
    private Vector<String> bookmarks = new Vector<>();
    private Vector<Long> pendingStarts2 = new Vector<>();
    private Vector<Long> bookmarkPositions = new Vector<>();
    private Vector<Long> savedColStarts = new Vector<>();
    private Vector<Long> longIdsB = new Vector<>();
    private Vector<String> classAttributes = new Vector<>();
    private Vector<String> savedStyleNames = new Vector<>();
    private Vector<Long> completedStarts = new Vector<>();
    private IntList listIds = new IntList();
    private IntList helperBuffer = new IntList();
    private Vector<ElementRecord> entryList = new Vector<>();
    private IntObjectMap charBuffer = new IntObjectMap(24);
    private CharBuffer charStack = new CharBuffer();
    private Vector<Element2> listWriters = new Vector<>();
    private Vector<Element2> endnotes = new Vector<>();
    private long pendingFirstSeed = -1L;

    // Drops the cell objects added during export and releases all held state.
    private void reset() {
        // Rows 48 and 26 of the aux sheet are trimmed from the highest column down to
        // baseCellCount48 and baseCellCount26; objects below those counts stay. Afterwards the
        // lists are null rather than empty, so methods that use them, such as pushState, need a
        // new instance.
        try {
            DoorsSheet doorsSheet = this.auxSheet;
            if (doorsSheet != null) {
                int columnCount = doorsSheet.getColumnCount(48);
                if (columnCount > this.baseCellCount48) {
                    while (true) {
                        columnCount--;
                        if (columnCount < this.baseCellCount48) {
                            break;
                        }
                        this.auxSheet.delCellObject(48, columnCount);
                    }
                }
                int columnCount26 = this.auxSheet.getColumnCount(26);
                if (columnCount26 > this.baseCellCount26) {
                    while (true) {
                        columnCount26--;
                        if (columnCount26 < this.baseCellCount26) {
                            break;
                        }
                        this.auxSheet.delCellObject(26, columnCount26);
                    }
                }
            }
            this.rootElement2 = null;
            this.document = null;
            this.rowLayout = null;
            this.auxSheet = null;
            this.book = null;
            this.workbook = null;
            this.styleManager = null;
            this.dataSource = null;
            this.context = null;
            this.filePath = null;
            FileOutputStream fileOutputStream = this.output;
            if (fileOutputStream != null) {
                fileOutputStream.close();
                this.output = null;
            }
            this.outputFormat = null;
            this.state = null;
            this.abort = false;
            this.ranges = null;
            this.currentParagraph = null;
            this.endPara = null;
            this.currentLink = null;
            this.bodyElement = null;
            this.exportFlag = false;
            this.rootElement = null;
            this.hasSavedState = false;
            Vector<Long> bookmarkStarts = this.bookmarkStarts;
            if (bookmarkStarts != null) {
                bookmarkStarts.clear();
                this.bookmarkStarts = null;
            }
            Vector<Long> bookmarkEnds = this.bookmarkEnds;
            if (bookmarkEnds != null) {
                bookmarkEnds.clear();
                this.bookmarkEnds = null;
            }
            Vector<String> bookmarkNames = this.bookmarkNames;
            if (bookmarkNames != null) {
                bookmarkNames.clear();
                this.bookmarkNames = null;
            }
            Vector<Long> bookmarkStarts2 = this.bookmarkStarts2;
            if (bookmarkStarts2 != null) {
                bookmarkStarts2.clear();
                this.bookmarkStarts2 = null;
            }
            Vector<Long> bookmarkEnds2 = this.bookmarkEnds2;
            if (bookmarkEnds2 != null) {
                bookmarkEnds2.clear();
                this.bookmarkEnds2 = null;
            }
            Vector<Long> colStartOffsets = this.colStartOffsets;
            if (colStartOffsets != null) {
                colStartOffsets.clear();
                this.colStartOffsets = null;
            }
            Vector<Long> colEndOffsets = this.colEndOffsets;
            if (colEndOffsets != null) {
                colEndOffsets.clear();
                this.colEndOffsets = null;
            }
            Vector<String> bookmarkNames2 = this.bookmarkNames2;
            if (bookmarkNames2 != null) {
                bookmarkNames2.clear();
                this.bookmarkNames2 = null;
            }
            Vector<String> classNames = this.classNames;
            if (classNames != null) {
                classNames.clear();
                this.classNames = null;
            }
            Vector<String> bookmarks = this.bookmarks;
            if (bookmarks != null) {
                bookmarks.clear();
                this.bookmarks = null;
            }
            this.inTable = false;
            Vector<Long> pendingStarts2 = this.pendingStarts2;
            if (pendingStarts2 != null) {
                pendingStarts2.clear();
                this.pendingStarts2 = null;
            }
            Vector<Long> bookmarkPositions = this.bookmarkPositions;
            if (bookmarkPositions != null) {
                bookmarkPositions.clear();
                this.bookmarkPositions = null;
            }
            Vector<Long> savedColStarts = this.savedColStarts;
            if (savedColStarts != null) {
                savedColStarts.clear();
                this.savedColStarts = null;
            }
            Vector<Long> longIdsB = this.longIdsB;
            if (longIdsB != null) {
                longIdsB.clear();
                this.longIdsB = null;
            }
            Vector<String> classAttributes = this.classAttributes;
            if (classAttributes != null) {
                classAttributes.clear();
                this.classAttributes = null;
            }
            Vector<String> classNames2 = this.classNames2;
            if (classNames2 != null) {
                classNames2.clear();
                this.classNames2 = null;
            }
            Vector<String> savedStyleNames = this.savedStyleNames;
            if (savedStyleNames != null) {
                savedStyleNames.clear();
                this.savedStyleNames = null;
            }
            this.pendingLink = null;
            this.inListMode = false;
            this.savedFormFieldClosed = false;
            this.dirty = false;
            Hashtable<Long, Field> fieldsByPosition = this.fieldsByPosition;
            if (fieldsByPosition != null) {
                fieldsByPosition.clear();
                this.fieldsByPosition = null;
            }
            Vector<Long> fieldPositions = this.fieldPositions;
            if (fieldPositions != null) {
                fieldPositions.clear();
                this.fieldPositions = null;
            }
            IntList anchorIds = this.anchorIds;
            if (anchorIds != null) {
                anchorIds.clear();
                this.anchorIds = null;
            }
            IntList attrBuffer = this.attrBuffer;
            if (attrBuffer != null) {
                attrBuffer.clear();
                this.attrBuffer = null;
            }
            this.currentField = null;
            Vector<ElementRecord> fieldStack = this.fieldStack;
            if (fieldStack != null) {
                fieldStack.clear();
                this.fieldStack = null;
            }
            Vector<Field> fields = this.fields;
            if (fields != null) {
                fields.clear();
                this.fields = null;
            }
            this.hasSavedRows = false;
            Vector<Long> completedStarts = this.completedStarts;
            if (completedStarts != null) {
                completedStarts.clear();
                this.completedStarts = null;
            }
            IntList listIds = this.listIds;
            if (listIds != null) {
                listIds.clear();
                this.listIds = null;
            }
            IntList helperBuffer = this.helperBuffer;
            if (helperBuffer != null) {
                helperBuffer.clear();
                this.helperBuffer = null;
            }
            this.entryCursor = null;
            Vector<ElementRecord> entryList = this.entryList;
            if (entryList != null) {
                entryList.clear();
                this.entryList = null;
            }
            IntObjectMap intObjectMap = this.charBuffer;
            if (intObjectMap != null) {
                intObjectMap.clear();
                this.charBuffer = null;
            }
            Vector<Element2> listWriters = this.listWriters;
            if (listWriters != null) {
                listWriters.clear();
                this.listWriters = null;
            }
            Vector<Element2> endnotes = this.endnotes;
            if (endnotes != null) {
                endnotes.clear();
                this.endnotes = null;
            }
            ExportContext exportContext = this.state;
            if (exportContext != null) {
                exportContext.dispose();
                this.state = null;
            }
            this.charStack = null;
            this.attrLibrary = null;
            this.fieldSource = null;
            Vector<Long> commentStarts = this.commentStarts;
            if (commentStarts != null) {
                commentStarts.clear();
                this.commentStarts = null;
            }
            Vector<Long> commentEnds = this.commentEnds;
            if (commentEnds != null) {
                commentEnds.clear();
                this.commentEnds = null;
            }
            Vector<Long> pendingStarts = this.pendingStarts;
            if (pendingStarts != null) {
                pendingStarts.clear();
                this.pendingStarts = null;
            }
            Vector<Long> anchorEnds = this.anchorEnds;
            if (anchorEnds != null) {
                anchorEnds.clear();
                this.anchorEnds = null;
            }
            IntList anchorSlots = this.anchorSlots;
            if (anchorSlots != null) {
                anchorSlots.clear();
                this.anchorSlots = null;
            }
            IntList commentIndexes = this.commentIndexes;
            if (commentIndexes != null) {
                commentIndexes.clear();
                this.commentIndexes = null;
            }
            IntList commentIds = this.commentIds;
            if (commentIds != null) {
                commentIds.clear();
                this.commentIds = null;
            }
            Vector<ShapeObject> commentFields = this.commentFields;
            if (commentFields != null) {
                commentFields.clear();
                this.commentFields = null;
            }
            TreeSet<Long> treeSet = this.pendingPositions;
            if (treeSet != null) {
                treeSet.clear();
                this.pendingPositions = null;
            }
            ArrayList<Long> arrayList = this.bookmarkOffsets;
            if (arrayList != null) {
                arrayList.clear();
                this.bookmarkOffsets = null;
            }
            HashMap<Integer, String> hashMap = this.commentInitials;
            if (hashMap != null) {
                hashMap.clear();
                this.commentInitials = null;
            }
            Vector<String> extraNames = this.extraNames;
            if (extraNames != null) {
                extraNames.clear();
                this.extraNames = null;
            }
            this.calendar = null;
            this.currentElement = null;
            this.savedElement = null;
            this.fontIds = null;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Adds a zero-width, borderless td inside a "[if !supportMisalignedRows]" block, so only
     * readers without that support see the extra cell.
     */
    private void addMisalignedRowCell(Element element) {
        try {
            Element addElement = element.addIFElement("[if !supportMisalignedRows]", (short) 15).addElement("td");
            DefaultIValue defaultIValue = new DefaultIValue();
            defaultIValue.setQuoteStrategy(2);
            defaultIValue.addAttribute("border", "none");
            addElement.add(new CompoundAttribute("style", defaultIValue));
            addElement.addAttribute("width", "0");
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    // Saves the state of the current range and enters a new section over [start, end).
    private void pushState(int newSectionType, long start, long end) {
        // Only one level is kept. The saved fields are overwritten, so a second push discards what
        // the first one saved. The old start goes to lastPosition and the old end to currentStart.
        this.stateA = this.sectionType;
        this.sectionType = newSectionType;
        this.lastPosition = this.rangeStart;
        this.currentStart = this.rangeEnd;
        this.rangeStart = start;
        this.rangeEnd = end;
        this.endPara = this.currentParagraph;
        // The saved lists are always emptied first. A section with no pending marks or bookmarks
        // therefore leaves nothing saved from an earlier push.
        this.hasSavedRows = false;
        // Needs state to be set and these lists to be allocated; after reset they are null.
        this.completedStarts.clear();
        this.listIds.clear();
        this.helperBuffer.clear();
        this.fieldIndex = 0;
        this.savedColSpan = 0;
        this.entryCursor = null;
        this.entryList.clear();
        this.inTable = false;
        this.pendingStarts2.clear();
        this.bookmarkPositions.clear();
        this.savedColStarts.clear();
        this.longIdsB.clear();
        this.classAttributes.clear();
        this.classNames2 = null;
        this.savedStyleNames.clear();
        // Pending field marks of the outer range move to the saved lists and the live ones are
        // cleared, so the new section starts at field depth 0. The copy goes index by index, so
        // anchorIds and attrBuffer must be at least as long as fieldPositions.
        if (this.dirty) {
            this.hasSavedRows = true;
            int size = this.fieldPositions.size();
            for (int index = 0; index < size; index++) {
                this.completedStarts.add(this.fieldPositions.elementAt(index));
                this.listIds.add(this.anchorIds.get(index));
                this.helperBuffer.add(this.attrBuffer.get(index));
            }
            this.fieldIndex = this.commentCount;
            this.savedColSpan = this.currentColSpan;
            this.entryCursor = this.currentField;
            this.entryList.addAll(this.fieldStack);
            this.dirty = false;
            this.fieldPositions.clear();
            this.anchorIds.clear();
            this.attrBuffer.clear();
            this.commentCount = 0;
            this.currentColSpan = 0;
            this.currentField = null;
            this.fieldStack.clear();
        }
        // The bookmark and column offset lists are handed over the same way. classNames is copied
        // into a new Vector, and the live field is then set to null rather than cleared.
        if (this.hasSavedState) {
            this.inTable = true;
            this.pendingStarts2.addAll(this.bookmarkStarts2);
            this.bookmarkPositions.addAll(this.bookmarkEnds2);
            this.savedColStarts.addAll(this.colStartOffsets);
            this.longIdsB.addAll(this.colEndOffsets);
            this.classAttributes.addAll(this.bookmarkNames2);
            Vector<String> names = this.classNames;
            if (names != null) {
                Vector<String> copy = new Vector<>();
                this.classNames2 = copy;
                copy.addAll(names);
            }
            this.savedStyleNames.addAll(this.bookmarks);
            this.hasSavedState = false;
            this.bookmarkStarts2.clear();
            this.bookmarkEnds2.clear();
            this.bookmarkNames2.clear();
            this.colStartOffsets.clear();
            this.colEndOffsets.clear();
            this.classNames = null;
            this.bookmarks.clear();
        }
        this.pendingLink = this.currentLink;
        this.inListMode = this.inFormField;
        this.savedFormFieldClosed = this.flagR0;
        this.firstRow = this.abort;
        this.savedElement = this.currentElement;
        // Font state is saved before resetParagraphState runs.
        this.fontIds = this.state.fontIds;
        this.fontFamily = this.state.fontFamily;
        resetParagraphState();
        // The previous inlineFlag is kept in pendingFlag, and the nested section always runs with
        // it set to true.
        this.pendingFlag = this.state.inlineFlag;
        this.state.inlineFlag = true;
    }

    /**
     * Adds an empty placeholder td of the given width, with a colspan only when it is above 1, and
     * records the width in points in rowStyle under styleName. The finally block attaches the
     * returned style to the cell even when writing failed.
     */
    private DefaultIValue addPlaceholderCell(Element element, int width, int colSpan, String styleName, DefaultIValue rowStyle) {
        Element cell = element.addElement("td");
        DefaultIValue cellStyle = new DefaultIValue();
        cellStyle.setQuoteStrategy(2);
        try {
            try {
                cell.addAttribute("width", Integer.toString(width));
                if (colSpan > 1) {
                    cell.addAttribute("colspan", Integer.toString(colSpan));
                }
                cellStyle.addAttribute("mso-cell-special", "placeholder");
                cellStyle.addAttribute("border", "none");
                cellStyle.addAttribute("padding", "0pt 0pt 0pt 0pt");
                Element paragraph = cell.addElement("p");
                paragraph.addAttribute("class", "MsoNormal");
                // A single space keeps the paragraph from being empty.
                paragraph.addText(" ");
                // The width in points is scaled by 1000, rounded and divided back, so it keeps
                // three decimals. For example, 12.3456 points is passed to round as 12345.6.
                rowStyle.addAttribute(styleName, BookmarkSupport.round((int) (width / Units.unitsPerPoint * 1000.0f)) / 1000.0f + "pt");
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }
            return cellStyle;
        } finally {
            cell.add(new CompoundAttribute("style", cellStyle));
        }
    }

    /**
     * Returns true for the outermost field (depth 1), or when no enclosing record below the top
     * one is at level 19. Returns false at depth 0. Decides whether a field begin gets its own
     * conditional comment.
     */
    private boolean isOutsideTable() {
        int i = this.currentColSpan;
        if (i == 1) {
            return true;
        }
        if (i > 1) {
            for (int i2 = 0; i2 < this.currentColSpan - 1; i2++) {
                if (this.fieldStack.elementAt(i2).level == 19) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sets section type 3 so that nextNumber takes numbers from fieldKind. The break and the short
     * rule sit in a "[if !supportFootnotes]" block, so only readers without footnote support show
     * them.
     */
    private void writeFootnoteList(Element element) throws Exception {
        this.sectionType = 3;
        this.footnoteCounter = 0;
        Element addElement = element.addElement("DIV");
        DefaultIValue defaultIValue = new DefaultIValue();
        defaultIValue.addAttribute("mso-element", "footnote-list");
        addElement.add(new CompoundAttribute("style", defaultIValue));
        Branch addIFElement = addElement.addIFElement("[if !supportFootnotes]", (short) 15);
        addIFElement.addElement("BR").addAttribute("clear", "all");
        Element addElement2 = addIFElement.addElement("hr");
        addElement2.addAttribute("align", "left");
        addElement2.addAttribute("size", "1");
        addElement2.addAttribute("width", "33%");
        this.fieldKind = 0;
        // fieldKind is raised before the body is written, so the first footnote is numbered 1.
        // Entries of listWriters up to footnoteTotal must be ComposeElement. The field ranges of
        // each note's span are indexed before its body is written.
        while (true) {
            int index = this.fieldKind;
            if (index >= this.footnoteTotal) {
                return;
            }
            this.inFootnotes = true;
            this.fieldKind = index + 1;
            ComposeElement composeElement = (ComposeElement) this.listWriters.get(index);
            this.rangeStart = composeElement.getStartOffset(this.document);
            this.rangeEnd = composeElement.getEndOffset(this.document);
            indexFieldRanges(this.rangeStart, this.rangeEnd);
            collectFieldsInRange(this.rangeStart, this.rangeEnd);
            writeNoteBody(addElement, composeElement, this.fieldKind);
        }
    }

    /**
     * Walks each row of the table's sheet and writes only cells that are merged or hold a
     * ComposeElement; null cells are passed over. Needs both fieldSource and book. The workbook is
     * fetched from book once and then kept.
     */
    private void writeMergedCells(Element element) {
        boolean found;
        try {
            if (this.fieldSource == null || this.book == null) {
                return;
            }
            if (this.workbook == null && (this.workbook = this.book.getDocumentInfo()) == null) {
                return;
            }
            Worksheet sheet = this.workbook.getSheet(this.fieldSource.getSheetID());
            if (sheet == null) {
                return;
            }
            DoorsSheet auxSheet = sheet.getAuxSheet();
            if (auxSheet == null) {
                return;
            }
            if (this.attrLibrary == null) {
                this.attrLibrary = this.workbook.getLibSet();
            }
            // This is a clone because used ranges are removed from it below, and the sheet's own
            // merge list must not change.
            Vector mergeVector = sheet.getMergeVector() != null ? (Vector) sheet.getMergeVector().clone() : null;
            int rowCount = this.fieldSource.getRowCount();
            int lastColumn = this.fieldSource.getColCount() - 1;
            for (int row = 0; row < rowCount; row++) {
                int columnLimit = BookmarkSupport.getColumnLimit(row, lastColumn, sheet);
                int column = 0;
                columns:
                while (column < columnLimit) {
                    CellModel cell = sheet.getCell(row, column);
                    if (cell != null) {
                        DCellAttr cellAttr = this.attrLibrary.getCellAttr(cell.getAttrIndex());
                        if ((cellAttr != null && cellAttr.isMerge) || (TableUtils.getCellObject(sheet, row, column) instanceof ComposeElement)) {
                            if (cellAttr == null) {
                                cellAttr = new DCellAttr();
                            }
                            // Without merge ranges, or when the attribute does not mark the cell
                            // as both set and merged, the cell is written on its own.
                            if (mergeVector == null || !cellAttr.setMerge || !cellAttr.isMerge) {
                                writeRangeRows(element, TableUtils.getCellObject(sheet, row, column), auxSheet);
                            } else {
                                int size = mergeVector.size();
                                int index = 0;
                                while (true) {
                                    if (index >= size) {
                                        found = false;
                                        break;
                                    }
                                    BasicRange basicRange = (BasicRange) mergeVector.get(index);
                                    // Only ranges starting at this column match. On the start row
                                    // the cell is written once and the column jumps past the
                                    // range. For example, a range at column 2 spanning 3 columns
                                    // moves the walk on to column 5.
                                    if (basicRange != null && column == basicRange.getStartColumn()) {
                                        int startRow = basicRange.getStartRow();
                                        if (row == startRow) {
                                            writeRangeRows(element, TableUtils.getCellObject(sheet, row, column), auxSheet);
                                            column += basicRange.getColumnCount();
                                            // A one-row range is dropped at once, as no later row
                                            // can fall inside it.
                                            if (startRow == basicRange.getEndRow()) {
                                                mergeVector.remove(index);
                                            }
                                            found = true;
                                            break;
                                        }
                                        // Rows inside the range or on its bottom row write nothing
                                        // and skip its columns; the bottom row also removes the
                                        // range.
                                        if (row > startRow && row < basicRange.getEndRow()) {
                                            column += basicRange.getColumnCount();
                                            found = true;
                                            break;
                                        } else if (row == basicRange.getEndRow()) {
                                            column += basicRange.getColumnCount();
                                            mergeVector.remove(index);
                                            found = true;
                                            break;
                                        }
                                    }
                                    index++;
                                }
                                // the column was already moved past the merged range
                                if (found) {
                                    continue columns;
                                }
                                // A merged cell that matches no range is written as a single cell.
                                writeRangeRows(element, TableUtils.getCellObject(sheet, row, column), auxSheet);
                            }
                        }
                    }
                    column++;
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    // Writes text from offset on, splitting it at the recorded field marks (19 begin, 20 separator, 21 end).
    private Element writeRangeContent(Element element, Element parent, Element2 source, long offset, String text) throws Exception {
        // Each call handles at most one field mark and then recurses on the rest of the text, so
        // the call depth grows with the number of marks in one run. fieldPositions, anchorIds and
        // attrBuffer are parallel lists read at index commentCount. Example: offset 10, text
        // "abcde" and a mark at 12. Then "ab" is written as field text, the call recurses at
        // offset 12 on "cde", the mark uses up "c", and "de" follows at offset 13.
        Element current = element;
        String rest = text;
        // Once every mark is used, the text goes to parent as a plain run and dirty is cleared, so
        // pushState finds no pending field marks to carry over.
        if (this.commentCount >= this.fieldPositions.size()) {
            this.dirty = false;
            writeTextRun(parent, source, offset, text);
            return element;
        }
        long longValue = this.fieldPositions.elementAt(this.commentCount).longValue();
        // A mark takes exactly one character, so the text must be non-empty here; that character
        // is dropped after the branch below.
        if (offset == longValue) {
            int kind = this.anchorIds.get(this.commentCount);
            int fieldType = this.attrBuffer.get(this.commentCount);
            // Kind 19 raises the nesting depth in currentColSpan and pushes the record before the
            // begin is written, because handleFieldBegin and isOutsideTable read currentField and
            // fieldStack.
            if (kind == 19) {
                this.currentColSpan++;
                ElementRecord elementRecord = new ElementRecord(true);
                this.currentField = elementRecord;
                elementRecord.index = fieldType;
                elementRecord.level = 19;
                elementRecord.startTime = offset;
                this.fieldStack.addElement(elementRecord);
                current = handleFieldBegin(element, source, offset);
            } else if (kind == 20) {
                // Text held for the field is written before the separator closes the segment, so
                // it stays ahead of the result part.
                emitPendingFieldText(element, source, offset);
                current = closeFieldSegmentAndParent(element, parent, source, offset);
            } else if (kind == 21) {
                // Inside a field the end goes to parent rather than to the field's own element.
                if (isInsideField()) {
                    current = parent;
                }
                writeFormField(current);
                current = closeFieldSegment(current, parent, source, offset);
            }
            this.commentCount++;
            offset = 1L + offset;
            rest = text.substring(1);
            // Using up the last mark clears dirty, so a nested section is not handed an exhausted
            // mark list.
            if (this.commentCount == this.fieldPositions.size()) {
                this.dirty = false;
            }
        } else if (offset < longValue) {
            // Text that ends at or before the mark is written whole; otherwise it is split so the
            // mark falls on the first character of the rest.
            long length = text.length() + offset;
            if (length <= longValue) {
                writeFieldText(element, source, offset, text);
                return element;
            }
            if (length > longValue) {
                int splitAt = (int) (longValue - offset);
                writeFieldText(element, source, offset, text.substring(0, splitAt));
                rest = text.substring(splitAt);
                offset = splitAt + offset;
            }
        } else if (offset > longValue) {
            // Text that starts past the mark is written whole to parent and only one mark is
            // skipped, without recursing; when that was the last mark, dirty is cleared.
            if (this.commentCount >= this.fieldPositions.size() - 1) {
                writeTextRun(parent, source, offset, text);
                this.dirty = false;
                return parent;
            }
            writeTextRun(parent, source, offset, text);
            this.commentCount++;
            return parent;
        }
        return rest.length() > 0 ? writeRangeContent(current, parent, source, offset, rest) : current;
    }

    /**
     * Counters advance only in section type 0, each kind separately: the third numbered footnote
     * there gives 3 in the footnote format. In the footnote list (type 3) the number is fieldKind,
     * which writeFootnoteList sets to the 1-based position. Type 4 uses endnoteIndex. Unnumbered
     * notes and all other sections give "1".
     */
    private String nextNumber(boolean isFootnote, boolean numbered) {
        int sectionType = this.sectionType;
        int number;
        int format;
        if (sectionType == 0) {
            if (!numbered) {
                return "1";
            }
            if (!isFootnote) {
                number = this.endnoteCounter + 1;
                this.endnoteCounter = number;
                format = this.state.endnoteNumberFormat;
            } else {
                number = this.footnoteCounter + 1;
                this.footnoteCounter = number;
                format = this.state.footnoteNumberFormat;
            }
        } else if (sectionType != 3) {
            if (sectionType != 4) {
                return "1";
            }
            number = this.endnoteIndex;
            format = this.state.endnoteNumberFormat;
        } else {
            number = this.fieldKind;
            format = this.state.footnoteNumberFormat;
        }
        return NumberUtil.formatNumber(number, (byte) format);
    }

    /**
     * Runs after writeRangeContent has pushed the record, so currentField is the field being
     * opened. Returns the element that later output goes into. This is a new "[if supportFields]"
     * comment only for an outermost field.
     */
    private Element handleFieldBegin(Element element, Element2 source, long offset) {
        // Bookmarks ending at this offset are closed before those starting here are opened, so the
        // tags nest.
        if (this.hasSavedState) {
            writeBookmarksEnding(element, offset);
            writeBookmarksStarting(element, offset);
        }
        // This applies only in section type 0. The smallest pending position is removed, and it is
        // taken to be the one at this offset.
        if (this.hasOpenRanges && this.sectionType == 0 && BookmarkSupport.hasPositionInRange(offset, offset, this.pendingPositions)) {
            TreeSet<Long> treeSet = this.pendingPositions;
            treeSet.remove(treeSet.first());
            writeParagraph(element, source, offset);
        }
        if (BookmarkSupport.isExportedFieldType(this.currentField.index) || BookmarkSupport.isExportedFormFieldType(this.currentField.index)) {
            // Type 66 inside a form field only sets flagR0 and writes no begin.
            if (this.inFormField && this.currentField.index == 66) {
                this.flagR0 = true;
            } else {
                if (this.currentField.index == 86) {
                    this.inFormField = true;
                } else if (this.inFormField && this.currentField.index == 71 && this.currentColSpan == 3) {
                    this.state.specialMarks = true;
                }
                if (isOutsideTable()) {
                    element = element.addIFComment("[if supportFields]");
                }
                addFieldBegin(createStyledElement(element, source.getAttributes(), false));
            }
        }
        return element;
    }

    /**
     * Reads one row of the aux sheet, whose entries must each be a Bookmark or null. Each start,
     * end and name is added to three lists at the same index. Types 7 and 8 are left out, and a
     * row with no columns adds nothing.
     */
    private void collectBookmarks(int row) {
        try {
            int columnCount = this.auxSheet.getColumnCount(row);
            if (columnCount < 1) {
                return;
            }
            Object[] singleRowObjectForFC = this.auxSheet.getSingleRowObjectForFC(row);
            for (int i2 = 0; i2 < columnCount; i2++) {
                Bookmark bookmark = (Bookmark) singleRowObjectForFC[i2];
                if (bookmark != null) {
                    int type = bookmark.getType();
                    if (type != 7 && type != 8) {
                        long position = this.document.getPosition(bookmark.getStart());
                        long position2 = this.document.getPosition(bookmark.getEnd());
                        this.bookmarkStarts.addElement(position);
                        this.bookmarkEnds.addElement(position2);
                        this.bookmarkNames.addElement(bookmark.getName());
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }
}

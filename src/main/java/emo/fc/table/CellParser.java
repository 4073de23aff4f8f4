/*
 * Converts a word-processing XML tree (p, r, t, tbl, fldChar, annotation and similar elements)
 * into a DoorsWorkbook with its WPDocument. importDocument creates the sheets and models, reads
 * fonts, lists, styles, document properties and the body, and processElement dispatches each
 * element by tag name. Text is collected run by run through appendText into fcState; at each
 * paragraph end flushTextRun and writeRowObjects write those runs as one row object, in a sheet
 * chosen by the current section and table depth, and advance a long offset chain. The high bits of
 * an offset mark a section band (setSectionState, inSameSegment), so fields, bookmarks, notes,
 * comments and hyperlinks record offsets that fieldWriter later turns into positions. After the
 * body, headers, footers, footnotes, endnotes, comments and shape texts are read in that order,
 * then bookmarks, fields and OLE links are applied and releaseResources drops the state.
 */
package emo.fc.table;

import text.chars.CharCodes;
import doc.model.api.Element2;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.fc.f.writer.LayoutLimits;
import emo.fc.rtf.StyleState;
import emo.fc.html.ElementRecord;
import emo.fc.html.SlideConstants;
import emo.fc.h.docx.CellBorderSet;
import emo.fc.h.docx.TextRunAttr;
import emo.fc.h.effect.DrawingConverter;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.graphics.objects.SolidObject;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.table.model.FTModel;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import com.android.java.awt.Color;
import emo.commonkit.number.NumberUtil2;
import emo.fc.f.writer.FieldChars;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.BorderTypes;
import emo.fc.h.docx.CellAttrHolder;
import emo.fc.export.ValueParser;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.TextObject;
import app.editor.ShapeObject;
import app.editor.ShapeEditor;
import text.chars.TextConstants;
import emo.spreadsheet.Cell;
import app.editor.ShapeEditor;
import emo.commonkit.ColorUtil;
import emo.commonkit.TextAttrUtil;
import emo.doors.WorkBookDocument;
import emo.doors.info.DoorsInfoAccessor;
import emo.resource.object.PropertiesConstantsObj;
import java.text.SimpleDateFormat;
import java.util.Date;
import emo.commonkit.font.FontUtil;
import emo.doors.IntObjectMap;
import emo.commonkit.BitFlags;
import emo.simpletext.model.ElementFactory;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import java.util.ArrayList;
import emo.simpletext.model.STAttrStyleManager;
import app.ui.labels2.DocumentLabels;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.pastelink.PasteLinkHandler;
import app.solid.PinYinInfo;
import emo.doors.DoorsRegistry;
import emo.dialog.FormatState;
import emo.simpletext.control.TextControl;
import emo.spreadsheet.SheetFormat;
import emo.wp.model.WPAttributeUtil;

/**
 * Holds all parse state for one import. releaseResources, which runs in importDocument's finally
 * block, nulls fcState, context and most collections, and importDocument never re-creates fcState,
 * so an instance is not set up for a second import.
 */
public class CellParser
{
    /**
     * Innermost open field record, taken from fieldStates, or null when no field is open.
     * finishRecord, popRecord, popFieldState and fldData handling re-read it from the stack. Its
     * level is 19 while the instruction is being read and 20 once the separator has been seen.
     */
    private ElementRecord currentField;
    /**
     * Field object most recently created by handleFieldPart(0) or looked up through popField. The
     * form-field, drop-down, text-form and add-in readers fill it from the record's fldData.
     */
    private Field currentField2;

    private WorkBook workBook;

    private int cellCount;

    /**
     * Taken lazily from the workbook's lib set on the first table. It turns a DCellAttr into the
     * shared attribute index that is given to sheets and cells.
     */
    private EditDispatcher attrPool;

    /**
     * Table nesting depth. importTable raises it on entry and lowers it on exit, so 0 means text
     * outside any table. flushTextRun writes into the current table's aux sheet whenever it is
     * above 0.
     */
    private int colIndex;

    /**
     * FT sheet of the innermost table being read. Its aux sheet (auxSheet) holds that table's cell
     * paragraphs, one row each, starting at defaultIndex.
     */
    private Sheet sheet;

    /**
     * Ruby being read, or null. While its type is 1 (after rt) or 2 (after rubyBase), appendText
     * sends text to appendFieldText instead of fcState. emitSymbol sets the type to -1 so that its
     * own output reaches the document.
     */
    private TextRunAttr activeEntry;

    private DoorsSheet auxSheet;

    private int alignmentIndex;

    /**
     * Merge ranges of the current table. Cells add ranges here, and sheet.setMergeVector receives
     * the list when the table ends.
     */
    private Vector<BasicRange> ranges;

    /**
     * Indexes into ranges of the merges opened by a vMerge or hMerge restart. Continuation cells
     * search only these entries.
     */
    private IntList pageProps;

    /**
     * Drawing converter, created for the first shape. After the body, addLayers reads its id list.
     */
    private DrawingConverter fieldInfo;

    /**
     * Scratch cell attribute, reused first for the table and then for each cell. It is cleared or
     * replaced before each use and turned into an index through attrPool.
     */
    private DCellAttr cellAttr;

    private boolean pendingFlag;

    /**
     * Paragraph layout of the first paragraph read inside the outermost table. It is merged into
     * that table's end element unless the table floats.
     */
    private LayoutLimits tableType;

    /**
     * True from entering the outermost table until the first paragraph inside it ends. Only during
     * that span does a pPr inside a table set tableType.
     */
    private boolean hasDocAttrs;

    /**
     * Number of footnotes seen. It indexes offsetList and elementStack, and buildCellObjects loops
     * up to it.
     */
    private int count;

    /**
     * Number of endnotes seen. It indexes cellPositions and commentElements, and writeCellObjects
     * loops up to it.
     */
    private int cellCount2;

    protected DoorsWorkbook docModel;

    /**
     * Main document sheet. Body, header, footer and note paragraphs go to its rows starting at
     * maxIndex. Its objects hold section ranges (101), headers (102), footers (103), footnotes
     * (104) and endnotes (105).
     */
    protected DoorsSheet cellFormatter;

    /**
     * Aux sheet of cellFormatter. Its rows, starting at columnNo, hold comment and shape text. Its
     * objects hold hyperlinks (30), text ranges (23), ruby data (33), fields (64), comments (65)
     * and table models (89).
     */
    public DoorsSheet auxSheet2;

    public WPDocument wpDocument;

    private boolean inComment = false;

    protected WPStyleManager wpModel;

    /**
     * Number of comments written so far. writeComments uses it as the column where each comment
     * object is stored and, plus one, as the number in the comment's header.
     */
    private int cellOffset;

    protected SharedAttrLib doorsContext;

    /**
     * Header text that flushTextRun places before the first paragraph of the comment being
     * written.
     */
    private String baseName;

    protected ParseContext context;

    /**
     * Number of comment annotations recorded in nameList and elementByName. writeComments loops up
     * to it.
     */
    private int commentCount;

    private ShapeFactory shapeLibs;

    /**
     * Number of shapes registered through addShapeObject. It bounds the loop in flushComments.
     */
    private int endOffset;

    /**
     * Offset of the next character. appendText adds each run's length to it, flushTextRun resets
     * it to the end of the row just written, and setSectionState sets it to a section's start.
     */
    protected long baseOffset;

    /**
     * Offset chain for the sections that have a band id (hasSecondaryId). Comments and shape text
     * chain defaultOffset instead.
     */
    protected long baseOffsetAlt;

    /**
     * Current section number as passed to setSectionState. It picks the target sheet in
     * flushTextRun, the usedFlags slot in writeRowObjects and which shapes importShape places.
     */
    protected int fieldType;

    /**
     * True after setSectionState for sections 0, 1, 2, 4 and 7. False for sections 3 and 5, whose
     * text chains defaultOffset.
     */
    private boolean hasSecondaryId;

    /**
     * Innermost open hyperlink. While it is set, applyFrameAttr tags qualifying runs with
     * cellCount3, and inline shapes get the link pointer.
     */
    private HyperLink currentLink;

    /**
     * Table style found through tblStyle, or null. It supplies the main cell holder and the row
     * and cell holders that cnfStyle values select.
     */
    private CellBorderSet conditionalStyles;

    /**
     * auxSheet2 column of currentLink within object 30. popHyperlink restores it from linkBuffer.
     */
    private int cellCount3;

    /**
     * Set when the buffered instruction of a visible field with index 86 is flushed, and cleared
     * when that field ends. While it is set, index 66 fields and bookmark hlinks are written as
     * full fields with markers.
     */
    private boolean breakFlag;

    /**
     * Number of open fields. It equals fieldStates.size() as long as pushRecord and popRecord stay
     * paired.
     */
    private int depth;

    // Joins neighbouring runs whose attributes are equal into a single run.
    private void mergeSimilarRuns() {
        StyleState fcState = this.fcState;
        // Fewer than two runs leave nothing to join. previous is the last run kept. The text of
        // runs joined to it collects in context.mergedText and is appended to that run when a
        // differing run or the end is reached.
        if (fcState.index > 1) {
            context.mergedText.clear();
            ESimpleAttributeSet previous = fcState.attributeHistory.elementAt(0);
            int i = 1;
            ESimpleAttributeSet next;
            boolean worked = false;
            while (true) {
                fcState = this.fcState;
                if (i < fcState.index) {
                    next = fcState.attributeHistory.elementAt(i);
                    // Runs that carry united or circled characters, autoshapes, notes, adjusted
                    // widths or page fields are never joined, nor are runs whose attributes or
                    // other attributes differ. Example: names ab, cd and ef with equal plain
                    // attributes. cd and then ef are removed, index falls from 3 to 1, and
                    // names[0] becomes abcdef.
                    if (wpModel.isUnitedChar(previous) || wpModel.getCircledCharStyle(previous) > 0 || wpModel.isUnitedChar(next) || wpModel.getCircledCharStyle(next) > 0
                            || wpModel.getAutoshape(previous) >= 0 || wpModel.getAutoshape(next) >= 0
                            || wpModel.getNoteType(previous) != 0 || wpModel.getNoteType(next) != 0
                            || wpModel.getTextAdjustWidth(previous) > 0 || wpModel.getTextAdjustWidth(next) > 0
                            || wpModel.getPGFieldType(previous) > 0 || wpModel.getPGFieldType(next) > 0
                            || !AttributeUtil.attrsMatch(previous.getAttributes(wpDocument), next.getAttributes(wpDocument))
                            || !AttributeUtil.attrsMatch(previous.getOtherAttr(), next.getOtherAttr())) {
                        if (worked) {
                            fcState.names.setElementAt(fcState.names.elementAt(i - 1) + context.mergedText.toString(), i - 1);
                            context.mergedText.clear();
                            worked = false;
                        }
                        previous = next;
                    } else {
                        // Removing run i shifts the next run into slot i. The i-- cancels the i++
                        // below, so the same slot is compared again against previous.
                        context.mergedText.append(fcState.names.remove(i));
                        this.fcState.attributeHistory.remove(i);
                        this.fcState.index--;
                        i--;
                        worked = true;
                    }
                    i++;
                }else {
                    break;
                }
            }
                // Flushes the text collected after the last kept run into that run. Without this
                // the tail of a joined sequence would be lost.
                if (worked) {
                    fcState.names.setElementAt(
                            fcState.names.elementAt(fcState.index - 1) + context.mergedText.toString(), fcState.index - 1);
                }

        }
    }

    /**
     * Next free row of cellFormatter, starting at 111. importDocument compares it with 111 to find
     * out whether the body wrote no paragraph at all.
     */
    protected int maxIndex = 111;

    /**
     * First cellFormatter row not yet wrapped in a range element. The rows from it up to maxIndex
     * form the next body segment, header, footer or note.
     */
    protected int curPosition = 111;

    /**
     * Offset chain for comment and shape text. 5764607523034234880 equals 0x5000000000000000, the
     * lower bound of the last band tested in inSameSegment. writeComments and flushComments clear
     * its low 32 bits before each item and add 2^32 after it.
     */
    protected long defaultOffset = 5764607523034234880L;

    /**
     * First auxSheet2 row of the comment or shape text being built. The rows from here up to
     * columnNo become that text's range.
     */
    protected int commentStart = 251;

    /**
     * Next free auxSheet2 row. It receives comment and shape paragraphs, and top-level tables read
     * in those sections.
     */
    protected int columnNo = 251;

    /**
     * Runs of the paragraph being built. names, attributeHistory and cache stay parallel, and
     * index counts them. flushTextRun writes the runs and resets the state.
     */
    protected StyleState fcState = new StyleState();

    /**
     * Saved currentAttrs objects, pushed by pushAttributes and restored by popAttrSet.
     */
    private Vector<ESimpleAttributeSet> attrStack2 = new Vector<>();

    /**
     * Run attributes for the text being read. appendText stores the set by reference, so code that
     * must not alter a run already stored swaps in a copy first.
     */
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(
			CharCodes.emptyShorts);

    /**
     * Stack of context.pendingIndex values, one entry for each r element still open.
     */
    private IntList textBuffer = new IntList();

    /**
     * Saves the conditionalStyles of each enclosing table while a nested table is read.
     */
    private Vector<CellBorderSet> rowStack = new Vector<>();

    /**
     * Set from tblLook bit 0x20. When set, rows whose trPr selects the style's topCell count as
     * header rows.
     */
    private boolean firstRow = false;

    private Vector<Boolean> flagStack2 = new Vector<>();

    /**
     * Set from tblLook bit 0x40. When set, rows whose trPr selects the style's bottomCell count as
     * header rows.
     */
    private boolean inCell = false;

    private Vector<Boolean> boolStack = new Vector<>();

    /**
     * One entry per open table. The top entry is the column where the next cell of the current row
     * starts; each cell advances it, gridBefore moves it, and it is reset to 0 after each row.
     */
    private IntList gridProps = new IntList();

    /**
     * One entry per open table, starting at 1. The top entry is the furthest row-end column seen
     * so far, and it becomes the table's end column.
     */
    private IntList colMarkers = new IntList();

    /**
     * Sheets of the enclosing tables, restored when a nested table ends. altBuffer holds their
     * defaultIndex values in the same order.
     */
    private Vector<Sheet> sheetList = new Vector<>();

    /**
     * Next free row in the current table's aux sheet. Each table starts at 251, and the enclosing
     * table's value waits in altBuffer.
     */
    private int defaultIndex = 251;

    private IntList altBuffer = new IntList();

    /**
     * Saved ranges of the enclosing tables. attrStack and flagStack hold their pageProps and
     * pendingFlag at the same depth.
     */
    private Vector<Vector<BasicRange>> rangeGroups = new Vector<>();

    private Vector<IntList> attrStack = new Vector<>();

    private Vector<Boolean> flagStack = new Vector<>();

    /**
     * Footnote elements, read after the body. offsetList holds the offsets of their reference
     * marks at the same index.
     */
    private Vector<Element> elementStack = new Vector<>();

    /**
     * Endnote elements, read after the body. cellPositions holds the offsets of their reference
     * marks at the same index.
     */
    private Vector<Element> commentElements = new Vector<>();

    private Vector<Long> offsetList = new Vector<>();

    private Vector<Long> cellPositions = new Vector<>();

    /**
     * Comment annotation elements by id. commentStarts and commentEnds map the same ids to the
     * offsets of the commented range.
     */
    private Hashtable<String, Element> elementByName = new Hashtable<>();

    private Hashtable<String, Long> commentStarts = new Hashtable<>();

    private Hashtable<String, Long> commentEnds = new Hashtable<>();

    /**
     * Comment ids in the order they appeared; writeComments reads them in this order.
     */
    private Vector<String> nameList = new Vector<>();

    public Vector<SolidObject> solidObjects = new Vector<>();

    private Vector<Element> childElements = new Vector();

    /**
     * Stack of revision spans for the insertions and deletions that are open. mergeRanges adds all
     * of them to every run written meanwhile.
     */
    private Vector<int[]> cellSpans = new Vector<>();

    /**
     * Bookmark ids. bookmarkKeys holds their names at the same index, and bookmarkOffsets and
     * bookmarkEnds map the ids to offsets.
     */
    private Vector<String> bookmarkNames = new Vector<>();

    private Vector<String> bookmarkKeys = new Vector<>();

    private Hashtable<String, Long> bookmarkOffsets = new Hashtable<>();

    private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();

    /**
     * Collects offsets and hands back position ids for fields, bookmarks, comments and floating
     * tables. importDocument applies it to auxSheet2 after the offsets are registered.
     */
    protected CellState fieldWriter = new CellState();

    /**
     * Stack of open hyperlinks. linkBuffer holds their auxSheet2 columns at the same depth.
     */
    private Vector<HyperLink> hyperLinks = new Vector<>();

    private IntList linkBuffer = new IntList();

    /**
     * OLE_LINK bookmark names that hyperlinks referred to. buildBookmarks keeps an OLE_LINK
     * bookmark only when its name appears here.
     */
    private Vector<String> fieldNames = new Vector<>();

    /**
     * Stack of open field records. depth is its size.
     */
    private Vector<ElementRecord> fieldStates = new Vector<>();

    /**
     * Stack of the Field objects opened by handleFieldPart(0). popField reads the top, and
     * popField2 removes it.
     */
    private Vector<Field> fieldList = new Vector<>();

    /**
     * Top-level fields only. importDocument registers them with the document at the end.
     */
    private Vector<Field> fieldListB = new Vector<>();

    /**
     * Record for each Field. linkFieldChild uses it to read a parent's start offset and whether
     * the parent has ended.
     */
    private Hashtable<Field, ElementRecord> fieldHandlers = new Hashtable<>();

    /**
     * OLE_LINK names taken from fields. Together with tText, tText2, cellProps and linkTypes these
     * form parallel lists that applyOleLinks reads.
     */
    private Vector<String> linkTexts = new Vector<>();

    private Vector<Long> fieldOffsets = new Vector<>();

    private Vector<Long> linkEnds = new Vector<>();

    /**
     * Optional link index for each OLE_LINK name, passed to createLinkPair. -1 is used when a name
     * has no entry.
     */
    private Hashtable<String, Integer> idIndex = new Hashtable<>();

    private IntList cellProps = new IntList();

    private IntList linkTypes = new IntList();

    /**
     * One flag per section slot, set when a written paragraph has a getBNIndex of 0 or more. It is
     * passed to BookmarkSupport.applyDirtyFlags.
     */
    private boolean[] usedFlags = new boolean[7];

    /**
     * Host that parses border color strings for parseBorder.
     */
    protected DocumentHost colorParser;

    {
        this.maxIndex = 111;
        this.curPosition = 111;
        this.defaultOffset = 5764607523034234880L;
        this.commentStart = 251;
        this.columnNo = 251;
        this.fcState = new StyleState();
        this.attrStack2 = new Vector<ESimpleAttributeSet>();
        this.currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
        this.textBuffer = new IntList();
        this.rowStack = new Vector<CellBorderSet>();
        this.flagStack2 = new Vector<Boolean>();
        this.boolStack = new Vector<Boolean>();
        this.gridProps = new IntList();
        this.colMarkers = new IntList();
        this.sheetList = new Vector<Sheet>();
        this.defaultIndex = 251;
        this.altBuffer = new IntList();
        this.rangeGroups = new Vector<Vector<BasicRange>>();
        this.attrStack = new Vector<IntList>();
        this.flagStack = new Vector<Boolean>();
        this.elementStack = new Vector<Element>();
        this.commentElements = new Vector<Element>();
        this.offsetList = new Vector<Long>();
        this.cellPositions = new Vector<Long>();
        this.elementByName = new Hashtable<String, Element>();
        this.commentStarts = new Hashtable<String, Long>();
        this.commentEnds = new Hashtable<String, Long>();
        this.nameList = new Vector<String>();
        this.solidObjects = new Vector<SolidObject>();
        this.childElements = new Vector<Element>();
        this.cellSpans = new Vector<int[]>();
        this.bookmarkNames = new Vector<String>();
        this.bookmarkKeys = new Vector<String>();
        this.bookmarkOffsets = new Hashtable<String, Long>();
        this.bookmarkEnds = new Hashtable<String, Long>();
        this.fieldWriter = new CellState();
        this.hyperLinks = new Vector<HyperLink>();
        this.linkBuffer = new IntList();
        this.fieldNames = new Vector<String>();
        this.fieldStates = new Vector<ElementRecord>();
        this.fieldList = new Vector<Field>();
        this.fieldListB = new Vector<Field>();
        this.fieldHandlers = new Hashtable<Field, ElementRecord>();
        this.linkTexts = new Vector<String>();
        this.fieldOffsets = new Vector<Long>();
        this.linkEnds = new Vector<Long>();
        this.idIndex = new Hashtable<String, Integer>();
        this.cellProps = new IntList();
        this.linkTypes = new IntList();
        this.usedFlags = new boolean[7];
    }

    private String docPath;

    /**
     * Only stores the host and the path. importDocument creates all sheets, models and the parse
     * context.
     */
    public CellParser(DocumentHost colorParser, String docPath) {
        this.colorParser = colorParser;
        this.docPath = docPath;
    }

    private void importTable(Element element) {
        try {
            // The table's block element starts at the current end of whichever offset chain is
            // active: baseOffsetAlt in band sections, defaultOffset otherwise.
            long startOffset = this.hasSecondaryId ? this.baseOffsetAlt : this.defaultOffset;
            this.colIndex++;
            // The workbook comes from the document info. When absent, it is created and stored
            // there, so later tables reuse it.
            if ((this.workBook == null) && ((this.workBook = (WorkBook) this.docModel.getDocumentInfo()) == null)) {
                this.workBook = new WorkBook(this.docModel);
                this.docModel.setDocumentInfo(this.workBook);
            }

            // Save the state of the enclosing table so nested tables can restore it.
            this.sheetList.add(this.sheet);
            this.altBuffer.add(this.defaultIndex);
            this.rangeGroups.addElement(this.ranges);
            this.attrStack.addElement(this.pageProps);
            this.flagStack.addElement(pendingFlag);
            this.pendingFlag = false;
            this.rowStack.addElement(this.conditionalStyles);
            this.conditionalStyles = null;
            this.flagStack2.addElement(this.firstRow);
            this.firstRow = false;
            this.boolStack.addElement(false);
            this.inCell = false;
            // hasDocAttrs is set only for the outermost table, so tableType comes from that
            // table's first paragraph, even when that paragraph sits in a nested table.
            if (this.colIndex == 1) {
                this.hasDocAttrs = true;
            }

            // Each table gets its own FT sheet. Saving is turned off on both the sheet and its aux
            // sheet until the table is complete.
            this.ranges = new Vector<BasicRange>();
            this.pageProps = new IntList();
            this.sheet = (Sheet) this.workBook.addFTSheet();
            this.auxSheet = this.sheet.getAuxSheet();
            this.defaultIndex = 251;
            this.sheet.setSaveFlag(false);
            this.auxSheet.setSaveFlag(false);
            if (this.attrPool == null) {
                this.attrPool = (EditDispatcher) this.workBook.getLibSet();
            }

            // Starts this table's column cursor at 0 and its widest-row marker at 1. Nested tables
            // push their own entries, so the enclosing table's values survive.
            this.gridProps.add(0);
            this.colMarkers.add(1);
            FTModel model = null;
            ESimpleAttributeSet tableAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            Vector<Vector<Long>> rowOffsets = new Vector<Vector<Long>>();
            List<Element> children = element.elements();
            int rowCount = 0;
            if (children != null) {
                int size = children.size();
                int i = 0;
                // Children are handled in document order. tblPr must come before the rows for its
                // style, look flags and borders to apply to them.
                while (i < size) {
                    element = children.get(i);
                    if (element != null) {
                        String name = element.getName();
                        if ("tblPr".equalsIgnoreCase(name)) {
                            model = this.parseTableProperties(element, tableAttrs);
                        } else if ("tblGrid".equalsIgnoreCase(name)) {
                            this.parseGridColumns(element);
                        } else if ("tr".equalsIgnoreCase(name)) {
                            this.parseTableRow(element, rowCount, rowOffsets);
                            rowCount++;
                        } else {
                            this.processElement(element);
                        }
                    }
                    i++;
                }
            }

            // colCount is the row-end column of the widest row, one past its last cell. An empty
            // cell is written at (rowCount, colCount), one row and one column beyond the content.
            int colCount = this.colMarkers.peek();
            this.sheet.setCell(rowCount, colCount, null, 1024);
            int sheetId = this.sheet.getID();

            if (model == null) {
                model = new FTModel();
            }

            // A floating table (tblpPr set NeedRaoPai on tableAttrs) gets a position id for its
            // start offset. The end attributes then skip tableType.
            boolean needRaoPai = wpModel.isNeedRaoPai(tableAttrs);
            if (needRaoPai) {
                model.setPositionID(this.fieldWriter.addPosition(startOffset, true));
            }

            model.setStartOffset(startOffset);
            model.setSheetID(sheetId);
            model.setStartRow(0);
            model.setEndRow(rowCount - 1);
            model.setStartCol(0);
            model.setEndCol(colCount);
            // The model is stored as an auxSheet2 object. Its index is placed under 16048 in the
            // other attributes of the end element, linking the end mark to the table.
            int cellObjectId = this.auxSheet2.setCellObject(89, model);
            Element2 endElement = TextUtils2.newText(this.wpDocument, null, SlideConstants.newlineChars);
            short[] otherAttr = AttributeUtil.setAttr(endElement.getOtherAttr(), 16048, cellObjectId);
            endElement.setOtherAttr(otherAttr);
            // Hands this table's merges to its sheet, then pops the enclosing table's saved values
            // in the reverse of the pushes made on entry.
            this.sheet.setMergeVector(this.ranges);
            Vector<Vector<BasicRange>> savedRanges = this.rangeGroups;
            this.ranges = savedRanges.remove(savedRanges.size() - 1);
            Vector<IntList> savedProps = this.attrStack;
            this.pageProps = savedProps.remove(savedProps.size() - 1);
            Vector<Boolean> savedPending = this.flagStack;
            this.pendingFlag = savedPending.remove(savedPending.size() - 1).booleanValue();
            Vector<CellBorderSet> savedStyles = this.rowStack;
            this.conditionalStyles = savedStyles.remove(savedStyles.size() - 1);
            Vector<Boolean> savedFirstRow = this.flagStack2;
            this.firstRow = savedFirstRow.remove(savedFirstRow.size() - 1).booleanValue();
            Vector<Boolean> savedInCell = this.boolStack;
            this.inCell = savedInCell.remove(savedInCell.size() - 1).booleanValue();
            ESimpleAttributeSet endAttrs = new ESimpleAttributeSet(otherAttr);
            // Only the outermost table merges the first paragraph's layout into its end
            // attributes, and only when it does not float. tableType and hasDocAttrs are then
            // reset for the next table.
            if (this.colIndex == 1) {
                if ((!needRaoPai) && (this.tableType != null)) {
                    AttributeUtil.mergeAttributes(endAttrs, BookmarkSupport.toAttributes(this.tableType), this.wpDocument);
                }

                this.tableType = null;
                this.hasDocAttrs = false;
            }

            // Drops this table's column cursor and width marker, so the top entries belong to the
            // enclosing table again.
            this.colIndex--;
            if (!this.gridProps.isEmpty()) {
                this.gridProps.removeLast();
            }

            if (!this.colMarkers.isEmpty()) {
                this.colMarkers.removeLast();
            }

            this.sheet.setSaveFlag(true);
            this.auxSheet.setSaveFlag(true);
            // elements[0] spans from startOffset to the current end of the active chain, which by
            // now includes every cell paragraph and row-end mark. elements[1] is the end mark.
            Element2[] elements = new Element2[]{
                    TextUtils2.createElementWithAttrs(this.wpDocument, tableAttrs, startOffset, this.hasSecondaryId ? this.baseOffsetAlt : this.defaultOffset, endAttrs.getOtherAttr()),
                    endElement
            };

            model.setElement(elements[0]);
            // A top-level table becomes one row object: in cellFormatter at maxIndex for band
            // sections, or in auxSheet2 at columnNo for comment and shape text. The saved-sheet
            // stacks are emptied.
            if (this.colIndex == 0) {
                if (this.hasSecondaryId) {
                    this.cellFormatter.setSingleRowObjectForFC(this.maxIndex, elements);
                    this.maxIndex++;
                } else {
                    this.auxSheet2.setSingleRowObjectForFC(this.columnNo, elements);
                    this.columnNo++;
                }

                this.sheetList.clear();
                this.altBuffer.clear();
            } else if (this.colIndex > 0) {
                // A nested table is stored as a row object of the enclosing table's sheet.
                Vector<Sheet> savedSheets = this.sheetList;
                this.sheet = savedSheets.remove(savedSheets.size() - 1);
                this.auxSheet = this.sheet.getAuxSheet();
                IntList savedIndexes = this.altBuffer;
                this.defaultIndex = savedIndexes.remove(savedIndexes.size() - 1);
                this.auxSheet.setSingleRowObjectForFC(this.defaultIndex, elements);
                this.defaultIndex++;
            }

            TableUtils.registerTable(this.wpDocument, model);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Pushes the revision span for an insertion (index 1) or a deletion (index 2), read from the
     * element with the current attributes. popIntArray removes it after the element's children.
     */
    private void collectRow(Element element, int index) {
        int[] span = this.context.readCellSpan(element, index, this.currentAttrs);
        this.cellSpans.add(span);
    }

	private int wCells;

	private int rowCount;

	private boolean cellOpen;

	private CellBorderSet tableStyle;

	
	private FTModel parseTableProperties(Element p_elem,
			ESimpleAttributeSet attrs) {

		AttributeUtil.setAttr(attrs, -311,
				0);
		
		// All four outer borders, and the two auxSheet slots 18 and 21, start at type -2.
		// tblBorders and the table style overwrite them as they are read.
		if (cellAttr == null) {
			cellAttr = new DCellAttr();
		} else {
			cellAttr.clear();
		}
		cellAttr.hasTopB = true;
		cellAttr.tbType = -2;
		
		cellAttr.hasLeftB = true;
		cellAttr.lbType = -2;
		
		cellAttr.hasBottomB = true;
		cellAttr.bbType = -2;
		
		cellAttr.hasRightB = true;
		cellAttr.rbType = -2;
		
		auxSheet.setCellObjectForFC(203, 18,
				-2);
		auxSheet.setCellObjectForFC(203, 21,
				-2);
		
		FTModel fpos = null;

		try {
			List elements = p_elem.elements();

			if (elements == null) {
				return null;
			}

			int j = elements.size();

			Element elem;

			boolean isOverlap = true;

			String val, typ, val_byte;

			int minX = 0, minY = 0;

			int inum = 0;

			int styleId = -1;

			for (int i = 0; i < j; i++) {
				elem = (Element) elements.get(i);

				if (elem == null) {
					continue;
				}
				String name = elem.getName();

				// Styles are keyed by the hash of the style name, and getStyleIndex and styleTable
				// use the same key. The style's main holder is applied at once, before any later
				// property can override it.
				if ("tblStyle".equalsIgnoreCase(name)) {
					val = elem.attributeValue("val");
					if (HtmlUtils.isNotEmpty(val)) {
						int hashCode = val.hashCode();

						styleId = context.getStyleIndex(hashCode);

						conditionalStyles = (CellBorderSet) context.styleTable
								.get(hashCode);
						if (conditionalStyles != null) {
							applyCellStyle(conditionalStyles.mainCell, attrs);
						}

					}
					continue;
				}

				if ("tblLook".equalsIgnoreCase(name)) {
					val = elem.attributeValue("val");
					if (HtmlUtils.isNotEmpty(val)) {
						// The value is read as hex. For 04A0 the number is 0x4A0, which has bits
						// 0x20 and 0x80 set, so firstRow is true, inCell is false, minX is 1 and
						// minY is 0.
						int value = CellAttrUtil.parseNumber("0x" + val, 0);
						firstRow = (value & 0x20) != 0;
						inCell = (value & 0x40) != 0;
						minX = (value & 0x80) != 0 ? 1 : 0;
						minY = (value & 0x100) != 0 ? 1 : 0;
					}
					continue;
				}

				if ("tblW".equalsIgnoreCase(name)) {
					typ = elem.attributeValue("type");
					if (HtmlUtils.isNotEmpty(typ)) {
						// A dxa width is clamped to 0..31680 and multiplied by 50 into slot 5.
						// w=9000 stores 450000.
						if ("dxa".equalsIgnoreCase(typ)) {
							val = elem.attributeValue("w");

							if (HtmlUtils.isNotEmpty(val)) {
								inum = NumberUtil2.parseInt(val, 0);
								if (inum > 31680) {
									inum = 31680;
								} else if (inum < 0) {
									inum = 0;
								}
								auxSheet.setCellObjectForFC(
										203, 5,
										inum * 50);
							}
						} else if ("pct"
								.equalsIgnoreCase(typ)) {
							// Slot 8 marks a percentage width. The value is clamped to 0..30000
							// and multiplied by 20, so w=5000 stores 100000.
							auxSheet.setCellObjectForFC(
									203, 8, 1);
							val = elem.attributeValue("w");

							if (HtmlUtils.isNotEmpty(val)) {
								inum = NumberUtil2.parseInt(val, 0);
								if (inum > 30000) {
									inum = 30000;
								} else if (inum < 0) {
									inum = 0;
								}
								auxSheet.setCellObjectForFC(
										203, 5,
										inum * 20);
							}
						}
					}
					continue;
				}
				// Alignment goes both to table slot 9 and to the paragraph attributes: 0 for left,
				// 1 for center, 2 for right. Any other value changes nothing.
				if ("jc".equalsIgnoreCase(name)) {
					val = elem.attributeValue("val");
					if (HtmlUtils.isNotEmpty(val)) {
						if ("left".equalsIgnoreCase(val)) {
							auxSheet.setCellObjectForFC(
									203, 9,
									0);
							wpModel.setParaAlignType(
									attrs, 0);
						} else if ("center"
								.equalsIgnoreCase(val)) {
							auxSheet.setCellObjectForFC(
									203, 9,
									1);
							wpModel.setParaAlignType(
									attrs, 1);
						} else if ("right".equalsIgnoreCase(val)) {
							auxSheet.setCellObjectForFC(
									203, 9,
									2);
							wpModel.setParaAlignType(
									attrs, 2);
						}
					}
					continue;
				}
				if ("tblInd".equalsIgnoreCase(name)) {
					typ = elem.attributeValue("type");
					if (HtmlUtils.isNotEmpty(typ)
							&& "dxa".equalsIgnoreCase(typ)) {
						val = elem.attributeValue("w");

						if (HtmlUtils.isNotEmpty(val)) {
							inum = NumberUtil2.parseInt(val, 0);
							// The result of context.clamp is multiplied by 50 into slot 10.
							inum = context.clamp(inum, 21600);
							auxSheet.setCellObjectForFC(
									203, 10,
									inum * 50);
						}
					}
					continue;
				}

				if ("tblBorders"
						.equalsIgnoreCase(name)) {
					parseBorders(elem, false);
					continue;
				}

				if ("tblCellSpacing"
						.equalsIgnoreCase(name)) {
					typ = elem.attributeValue("type");
					if (HtmlUtils.isNotEmpty(typ)
							&& "dxa".equalsIgnoreCase(typ)) {
						val = elem.attributeValue("w");

						if (HtmlUtils.isNotEmpty(val)) {
							inum = NumberUtil2.parseInt(val, 0);
							// Positive spacing is capped at 31680 and multiplied by 100 into slot
							// 0. Exactly 0 stores -1. Negative values store nothing.
							if (inum > 0) {
								if (inum > 31680) {
									inum = 31680;
								}
								auxSheet.setCellObjectForFC(
										203, 0,
										inum * 100);
							} else if (inum == 0) {
								auxSheet.setCellObjectForFC(
										203, 0, -1);
							}
						}
					}
					continue;
				}
				if ("tblCellMar"
						.equalsIgnoreCase(name)) {
					// Default cell margins: one slot per side, 1 to 4, filled by applyCellWidth.
					parseCellBorders(elem);
					continue;
				}
				if ("tblLayout"
						.equalsIgnoreCase(name)) {
					typ = elem.attributeValue("type");
					if (HtmlUtils.isNotEmpty(typ)
							&& "fixed".equalsIgnoreCase(typ)) {
						auxSheet.setCellObjectForFC(
								203, 6, 0);
					}
					continue;
				}
				if ("bidiVisual"
						.equalsIgnoreCase(name)) {
					wpModel.setDirection(attrs, 1);
					continue;
				}
				if ("tblpPr".equalsIgnoreCase(name)) {
					// A floating table. Slot 11 and NeedRaoPai mark it, and the FTModel returned
					// here carries its position. The FTModel starts with fixed defaults that the
					// attributes below override.
					fpos = new FTModel();

					auxSheet.setCellObjectForFC(
							203, 11, 1);
					wpModel.setNeedRaoPai(attrs, true);

					fpos.setLayoutType((byte) 0);
					fpos.setHorAlignTo((byte) 2);
					fpos.setMovedByText(false);
					fpos.setHorAlignType((byte) 0);
					fpos.setVerAlignTo((byte) 0);

					val = elem.attributeValue("leftFromText");
					if (HtmlUtils.isNotEmpty(val)) {
						inum = NumberUtil2.parseInt(val, 0);

						if (inum > 31680) {
							inum = 31680;
						} else if (inum < 0) {
							inum = 0;
						}
						// Distances from text are clamped to 0..31680 and multiplied by
						// FieldChars.twipUnit.
						fpos.setLevelLeft(inum * FieldChars.twipUnit);
					}
					val = elem.attributeValue("rightFromText");
					if (HtmlUtils.isNotEmpty(val)) {
						inum = NumberUtil2.parseInt(val, 0);

						if (inum > 31680) {
							inum = 31680;
						} else if (inum < 0) {
							inum = 0;
						}
						fpos.setLevelRight(inum * FieldChars.twipUnit);
					}

					val = elem.attributeValue("topFromText");
					if (HtmlUtils.isNotEmpty(val)) {
						inum = NumberUtil2.parseInt(val, 0);

						if (inum > 31680) {
							inum = 31680;
						} else if (inum < 0) {
							inum = 0;
						}
						fpos.setLevelUp(inum * FieldChars.twipUnit);
					}
					val = elem.attributeValue("bottomFromText");
					if (HtmlUtils.isNotEmpty(val)) {
						inum = NumberUtil2.parseInt(val, 0);

						if (inum > 31680) {
							inum = 31680;
						} else if (inum < 0) {
							inum = 0;
						}
						fpos.setLevelDown(inum * FieldChars.twipUnit);
					}

					val = elem.attributeValue("horzAnchor");
					if (HtmlUtils.isNotEmpty(val)) {
						if ("margin".equalsIgnoreCase(val)) {
							fpos.setHorAlignTo((byte) 0);
						} else if ("page".equalsIgnoreCase(val)) {
							fpos.setHorAlignTo((byte) 1);
						}
					}

					val = elem.attributeValue("tblpX");
					if (HtmlUtils.isNotEmpty(val)) {
						inum = NumberUtil2.parseInt(val, 0);
						inum = context.clamp(inum, 31680);
						// tblpX is stored as (x - 1) × twipUnit, with horizontal align type -1. A
						// tblpXSpec read afterwards replaces that align type and also sets the
						// table alignment.
						fpos.setX((inum - 1) * FieldChars.twipUnit);
						fpos.setHorAlignType((byte) -1);
					}
					val = elem.attributeValue("tblpXSpec");
					val_byte = HtmlUtils.isNotEmpty(val) ? val
							: null;
					if (val_byte != null) {
						if ("left".equalsIgnoreCase(val)) {
							fpos.setHorAlignType((byte) 0);
							auxSheet
									.setCellObjectForFC(
											203,
											9,
											0);
							wpModel.setParaAlignType(
									attrs, 0);
						} else if ("right"
								.equalsIgnoreCase(val)) {
							fpos.setHorAlignType((byte) 2);
							auxSheet.setCellObjectForFC(
									203, 9, 2);
							wpModel.setParaAlignType(
									attrs, 2);
						} else if ("center"
								.equalsIgnoreCase(val)) {
							fpos.setHorAlignType((byte) 1);
							auxSheet
									.setCellObjectForFC(
											203,
											9,
											1);
							wpModel.setParaAlignType(
									attrs, 1);
						} else if ("inside"
								.equalsIgnoreCase(val)) {
							fpos.setHorAlignType((byte) 3);
						} else if ("outside"
								.equalsIgnoreCase(val)) {
							fpos.setHorAlignType((byte) 4);
						}
					}

					val = elem.attributeValue("vertAnchor");
					if (HtmlUtils.isNotEmpty(val)) {
						if ("page".equalsIgnoreCase(val)) {
							fpos.setVerAlignTo((byte) 1);
						} else if ("text".equalsIgnoreCase(val)) {
							fpos.setVerAlignTo((byte) 2);
							fpos.setMovedByText(true);
						}
					}
					// tblpY works like tblpX: (y - 1) × twipUnit and vertical align type -1,
					// replaced by any tblpYSpec.
					val = elem.attributeValue("tblpY");
					if (HtmlUtils.isNotEmpty(val)) {
						inum = NumberUtil2.parseInt(val, 0);
						inum = context.clamp(inum, 31680);
						fpos.setY((inum - 1) * FieldChars.twipUnit);
						fpos.setVerAlignType((byte) -1);
					}
					val = elem.attributeValue("tblpYSpec");
					if (HtmlUtils.isNotEmpty(val)) {
						if ("top".equalsIgnoreCase(val)) {
							fpos.setVerAlignType((byte) 0);
						} else if ("bottom"
								.equalsIgnoreCase(val)) {
							fpos.setVerAlignType((byte) 2);
						} else if ("center"
								.equalsIgnoreCase(val)) {
							fpos.setVerAlignType((byte) 1);
						} else if ("inside"
								.equalsIgnoreCase(val)) {
							fpos.setVerAlignType((byte) 3);
						} else if ("outside"
								.equalsIgnoreCase(val)) {
							fpos.setVerAlignType((byte) 4);
						}
					}
					continue;
				}
				if ("tblOverlap"
						.equalsIgnoreCase(name)) {
					// Overlap stays allowed unless the value is never. The flag is applied after
					// the loop because tblOverlap may come before tblpPr creates the model.
					val = elem.attributeValue("val");
					if (HtmlUtils.isNotEmpty(val)
							&& "never".equalsIgnoreCase(val)) {
						isOverlap = false;
					}
					continue;
				}
			}

			if (fpos != null) {
				fpos.setAllowOverlap(isOverlap);
			}

			if (styleId >= 0) {
				// style index followed by the four look flags
				int[] override = new int[5];
				override[0] = styleId;
				// Each look flag that is set puts 2 in its slot and leaves 0 otherwise. For look
				// 04A0 the array is [styleId, 2, 0, 2, 0].
				if (firstRow) {
					override[1] = 2;
				}
				if (inCell) {
					override[2] = 2;
				}
				if (minX != 0) {
					override[3] = 2;
				}
				if (minY != 0) {
					override[4] = 2;
				}
				auxSheet.setCellObjectForFC(
						203, 7, override);
			}
			return fpos;
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		} finally {
			// Runs on every exit, including the early return for a tblPr without children, so the
			// table always gets the border attribute built above.
			int id = attrPool.getAttrIndex2(cellAttr);
			sheet.setAttrIndex(id);
		}
		return fpos;
	}

	
	/**
	 * Each gridCol width is clamped to 0..31680, multiplied by 50 and stored as column attribute
	 * 16263. The column is the child's position i, which counts every child, so a non-gridCol
	 * child shifts the columns after it.
	 */
	private void parseGridColumns(Element p_elem) {
		try {
			List elements = p_elem.elements();

			if (elements == null) {
				return;
			}

			int j = elements.size();
			Element elem;
			String val;

			for (int i = 0; i < j; i++) {
				elem = (Element) elements.get(i);

				if (elem == null) {
					continue;
				}

				String name = elem.getName();

				if ("gridCol".equalsIgnoreCase(name)) {
					val = elem.attributeValue("w");

					if (HtmlUtils.isNotEmpty(val)) {
						int inum = NumberUtil2.parseInt(val, 0);

						if (inum > 31680) {
							inum = 31680;
						} else if (inum < 0) {
							inum = 0;
						}
						sheet.setColExtAttrIndex(i,
								16263, inum * 50);
					}
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	

	
	private void parseBorder(Element p_elem, int index,
			boolean p_default) {
		// val stays -2 for nil. It becomes 0 when the val attribute is absent, -1 for none on cell
		// borders only, and otherwise the position of the name in BorderTypes.borderNames.
		int val = -2;

		String val_str = p_elem.attributeValue("val");

		if (HtmlUtils.isNotEmpty(val_str)) {
			if ("none"
					.equalsIgnoreCase(val_str)) {
				if (p_default) {
					val = -1;
				}
			} else if (!"nil"
					.equalsIgnoreCase(val_str)) {
				val = ValueParser.indexOf(
						BorderTypes.borderNames, val_str);
			}
		} else {
			val = 0;
		}

		// The width is sz/8 for sz in 1..48, and 0.25 otherwise. sz=4 gives 0.5, while sz=0 or 60
		// keeps 0.25.
		float width = 2 / 8f;

		val_str = p_elem.attributeValue("sz");

		if (HtmlUtils.isNotEmpty(val_str)) {
			int inum = NumberUtil2.parseInt(val_str, 0);
			if (inum >= 1 && inum <= 48) {
				width = ((float) inum) / 8f;
			}
		}

		Color color = null;

		val_str = p_elem.attributeValue("color");

		if (HtmlUtils.isNotEmpty(val_str)) {
			color = colorParser.parseColor(val_str);
		}

		// A cell-level none returns before anything is stored, so that side keeps the value from
		// the table or style.
		if (val == -1) {
			return;
		}

		// Indexes 0-3 are the outer sides and 6-7 the diagonals, all stored on cellAttr. Index 4
		// (insideH) goes to table slots 18-20 and index 5 (insideV) to slots 21-23.
		if (index == 0) {
			cellAttr.hasTopB = true;
			cellAttr.tbType = val;
			cellAttr.tbWidth = width;
			cellAttr.tbColor = color;
		} else if (index == 1) {
			cellAttr.hasLeftB = true;
			cellAttr.lbType = val;
			cellAttr.lbWidth = width;
			cellAttr.lbColor = color;
		} else if (index == 2) {
			cellAttr.hasBottomB = true;
			cellAttr.bbType = val;
			cellAttr.bbWidth = width;
			cellAttr.bbColor = color;
		} else if (index == 3) {
			cellAttr.hasRightB = true;
			cellAttr.rbType = val;
			cellAttr.rbWidth = width;
			cellAttr.rbColor = color;
		} else if (index == 4) {
			auxSheet.setCellObjectForFC(
					203, 18, val);
			auxSheet.setCellObjectForFC(
					203, 20, Float.valueOf(width));

			// Without a color, slot 19 keeps its earlier value; the same holds for slot 22 below.
			if (color == null) {
				return;
			}

			auxSheet.setCellObjectForFC(
					203, 19, color.getRGB());
		} else if (index == 5) {
			auxSheet.setCellObjectForFC(
					203, 21, val);
			auxSheet.setCellObjectForFC(
					203, 23, Float.valueOf(width));

			if (color == null) {
				return;
			}

			auxSheet.setCellObjectForFC(
					203, 22, color.getRGB());
		} else if (index == 6) {
			cellAttr.hasLTopB = true;
			cellAttr.ltbType = val;
			cellAttr.ltbWidth = width;
			cellAttr.ltbColor = color;
		} else if (index == 7) {
			cellAttr.hasRTopB = true;
			cellAttr.rtbType = val;
			cellAttr.rtbWidth = width;
			cellAttr.rtbColor = color;
		}
	}

	/**
	 * Restores the currentAttrs saved by pushAttributes. On an empty stack currentAttrs is left as
	 * it is.
	 */
	private void popAttrSet() {
		int j = attrStack2.size();
		if (j > 0) {
			ESimpleAttributeSet attrs = attrStack2
					.remove(j - 1);
			currentAttrs = attrs;
		}
	}

	
	/**
	 * Maps each border child to a side index for parseBorder. p_default is true for tcBorders,
	 * where none means keep the inherited side, and false for tblBorders.
	 */
	private void parseBorders(Element p_elem, boolean p_default) {
		List elements = p_elem.elements();

		if (elements == null) {
			return;
		}

		int j = elements.size();
		Element elem;

		for (int i = 0; i < j; i++) {
			elem = (Element) elements.get(i);

			if (elem == null) {
				continue;
			}

			String name = elem.getName();

			if ("top".equalsIgnoreCase(name)) {
				parseBorder(elem, 0, p_default);
			} else if ("left"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 1, p_default);
			} else if ("bottom"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 2, p_default);
			} else if ("right"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 3, p_default);
			} else if ("insideH"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 4, p_default);
			} else if ("insideV"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 5, p_default);
			} else if ("tl2br"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 6, p_default);
			} else if ("tr2bl"
					.equalsIgnoreCase(name)) {
				parseBorder(elem, 7, p_default);
			}
		}
	}

	/**
	 * Drops the innermost revision span pushed by collectRow. Does nothing when no span is open.
	 */
	private void popIntArray() {
		int j = cellSpans.size();
		if (j > 0) {
			cellSpans.remove(j - 1);
		}
	}

	/**
	 * Reads one tc. parseTableRow and select pass the row index as p_width, the row's style holder
	 * as p_cell, and whether the row counts as a header row as p_height.
	 */
	private void parseCell(Element p_elem, int p_width, CellAttrHolder p_cell,
			boolean p_height) {
		try {
			// ofs is the first aux-sheet row that this cell's paragraphs will use. Comparing it
			// with defaultIndex afterwards tells whether the cell wrote any paragraph.
			int ofs = defaultIndex;
			int rownumAttr = gridProps.peek();
			// a cell takes one column; its tcPr (a gridSpan) may take more
			gridProps.setLast(rownumAttr + 1);

			// Each cell starts from a wrapped attribute. A table style replaces it with the
			// style's main cell attributes, merged with the row holder's when there is one.
			if (cellAttr == null) {
				cellAttr = new DCellAttr();
			} else {
				cellAttr.clear();
			}
			cellAttr.isWrap = true;
			cellAttr.setWrap = true;

			if (conditionalStyles != null) {
				cellAttr = p_cell != null ? CellAttrUtil.merge(
						conditionalStyles.mainCell.wrapAttr, p_cell.wrapAttr)
						: (DCellAttr) conditionalStyles.mainCell.wrapAttr.clone();
			}

			List elements = p_elem.elements();
			if (elements != null) {
				int count = elements.size();
				for (int i = 0; i < count; i++) {
					Element elem = (Element) elements.get(i);

					if (elem == null) {
						continue;
					}
					// tcPr returns the cell's start column. A vMerge continuation can move it left
					// to the start of the merge it joins.
					if ("tcPr".equalsIgnoreCase(elem.getName())) {
						rownumAttr = parseCell(elem, p_width, rownumAttr,
								p_height);
					} else {
						processElement(elem);
					}
				}
			}

			// When paragraphs were written, aux-sheet rows ofs..defaultIndex-1 become a compose
			// element at (row, column), the cell's content.
			if (ofs < defaultIndex) {
				int attrId = wpModel.createElementAttrs(-1,
						268435468);
				ComposeElement img = new ComposeElement(auxSheet, ofs,
						defaultIndex, attrId,
						(short) 10000);
				TableUtils.setCellElement(sheet, p_width, rownumAttr, img);
			}

			// If an exception is thrown before this point, it is logged and merged keeps its
			// earlier value.
			merged = false;

		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	private LayoutLimits defaultStyle;

	private String textValue;

	/**
	 * Called after each r. The pendingIndex value pushed when the run began moves into
	 * context.pendingValue. An empty stack leaves pendingValue unchanged.
	 */
	private void flushPendingValue() {
		if (this.textBuffer.size() > 0) {
			context.pendingValue = this.textBuffer.peek();
			this.textBuffer.removeLast();
		}
	}

	/**
	 * Stores one default cell margin. Only dxa values count; they are clamped to 0..31680 and
	 * multiplied by 50. Side 0 (top) goes to slot 1, side 1 (left) to slot 3, side 2 (bottom) to
	 * slot 2, side 3 (right) to slot 4. w=108 stores 5400.
	 */
	private void applyCellWidth(Element element, int i) {
		String attrW = element.attributeValue("type");
		String value = null;
		if (HtmlUtils.isNotEmpty(attrW) && "dxa".equalsIgnoreCase(attrW)) {
			value = element.attributeValue("w");
			if (HtmlUtils.isNotEmpty(value)) {
				int num = NumberUtil2.toInt(value, 0);
				if (num > 31680) {
					num = 31680;
				} else if (num < 0) {
					num = 0;
				}
				num *= 50;
				switch(i) {
					case 0: {
						this.auxSheet.setCellObjectForFC(203, 1, num);
						break;
					}
					case 1: {
						this.auxSheet.setCellObjectForFC(203, 3, num);
						break;
					}
					case 2: {
						this.auxSheet.setCellObjectForFC(203, 2, num);
						break;
					}
					case 3: {
						this.auxSheet.setCellObjectForFC(203, 4, num);
						break;
					}
				}
			}
		}
	}

	private void handleBookmarkOrComment(Element element) {
		String attrValue;
		attrValue = element.attributeValue("id");
		// Annotations without an id are ignored whatever their type.
		if (HtmlUtils.isNotEmpty(attrValue)) {
			String type;
			type = element.attributeValue("type");
			Hashtable<String,Long> targetTable = null;
			if ("Word.Bookmark.Start".equals(type)) {
				String name = element.attributeValue("name");
				// A bookmark start without a name is dropped. Its id never enters bookmarkNames,
				// so buildBookmarks builds nothing for it even when an end arrives.
				if (HtmlUtils.isNotEmpty(name)) {
					this.bookmarkNames.add(attrValue);
					this.bookmarkKeys.add(name);
					targetTable = this.bookmarkOffsets;
				} else {
					return;
				}
			} else if ("Word.Bookmark.End".equals(type)) {
				targetTable = this.bookmarkEnds;
			} else if ("Word.Comment.Start".equals(type)){
				targetTable = this.commentStarts;
			} else if ("Word.Comment.End".equals(type)){
				targetTable = this.commentEnds;
			} else if ("Word.Comment".equals(type)) {
				// The comment body is read later by writeComments. When no start or end annotation
				// was seen for this id, that side of the range falls back to the current offset.
				if (!this.commentStarts.containsKey(attrValue)) {
					this.commentStarts.put(attrValue, this.baseOffset);
				}

				if (!this.commentEnds.containsKey(attrValue)) {
					this.commentEnds.put(attrValue, this.baseOffset);
				}

				this.nameList.addElement(attrValue);
				this.elementByName.put(attrValue, element);
				++this.commentCount;
				// The bell is stored with the comment-hidden set, because appendText keeps the set
				// by reference. currentAttrs then returns to a copy taken before the flag was set.
				ESimpleAttributeSet attrs = this.currentAttrs.copyAttributes();
				this.wpModel.setCommentHidden(this.currentAttrs, true);
				this.appendText(TextConstants.bellString);
				this.currentAttrs = attrs;
				return;
			} else if ("Word.Insertion".equals(type)) {
				// Children of an insertion get a revision span of kind 1 on every run, and
				// children of a deletion kind 2. The span is removed once the children are read.
				this.collectRow(element, 1);
				this.processChildren(element);
				this.popIntArray();
				return;
			} else if (!"Word.Deletion".equals(type)) {
				return;
			} else {
				this.collectRow(element, 2);
				this.processChildren(element);
				this.popIntArray();
				return;
			}
			// Bookmark ends and comment starts and ends record the current offset under the id. A
			// repeated id overwrites the earlier offset.
			targetTable.put(attrValue, this.baseOffset);
		}
	}

	/**
	 * Reads tblCellMar. top, left, bottom and right go to applyCellWidth as sides 0 to 3, and any
	 * other child is skipped.
	 */
	private void parseCellBorders(Element trHeader) {
		List<Element> children = trHeader.elements();
		if (children == null) {
			return;
		}

		int length = children.size();

		for (int i = 0; i < length; ++i) {
			Element child = children.get(i);
			if (child != null) {
				String name = child.getName();
				if ("top".equalsIgnoreCase(name)) {
					this.applyCellWidth(child, 0);
				} else {
					int offset = 0;
					if ("left".equalsIgnoreCase(name)) {
						offset = 1;
					} else if ("bottom".equalsIgnoreCase(name)) {
						offset = 2;
					} else {
						if (!"right".equalsIgnoreCase(name)) {
							continue;
						}
						offset = 3;
					}
					this.applyCellWidth(child, offset);
				}
			}
		}
	}

	/**
	 * Stamps the paragraph with the table depth and the pending flag, clears the flag so it
	 * applies to this paragraph only, then flushes the runs.
	 */
	private void syncLayoutState() {
		StyleState s = this.fcState;
		s.count = this.colIndex;
		s.changed = this.context.pendingFlag;

		this.context.pendingFlag = false;
		this.flushTextRun();
	}

	private void parseTableRow(Element trElement, int rowIndex, Vector<Vector<Long>> rowOffsetList) {
		try {
			List<Element> children = trElement.elements();
			if (children != null) {
				Vector<Long> cellOffsetList = new Vector<>();
				// Row defaults: 16260 and 16269 at 0, and 16261 at 1. A table style's main holder
				// then overrides 16262 and 16261.
				this.sheet.setRowExtAttrIndex(rowIndex, 16260, 0);
				this.sheet.setRowExtAttrIndex(rowIndex, 16269, 0);
				this.sheet.setRowExtAttrIndex(rowIndex, 16261, 1);
				if (this.conditionalStyles != null) {
					CellAttrHolder mainCell = this.conditionalStyles.mainCell;
					this.setRowExtAttrs(mainCell, rowIndex);
				}

				ESimpleAttributeSet rowAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
				int length = children.size();

				CellAttrHolder rowProps = null;
				boolean isTableHeader = false;

				for (int i = 0; i < length; ++i) {
					Element child = children.get(i);
					if (child != null) {
						String tagName = child.getName();
						if ("trPr".equalsIgnoreCase(tagName)) {
							// rowProps is non-null only when a table style exists, because
							// readRowProperties returns a style holder only then.
							rowProps = this.readRowProperties(child, rowIndex, rowAttrs);
							if (rowProps != null) {
								// The row counts as a header row when firstRow is set and rowProps
								// is the style's topCell, or when inCell is set and rowProps is
								// the style's bottomCell.
								if (!this.firstRow || !rowProps.equals(this.conditionalStyles.topCell)) {
									if (this.inCell && rowProps.equals(this.conditionalStyles.bottomCell)) {
										isTableHeader = true;
									} else {
										isTableHeader = false;
									}
								} else {
									isTableHeader = true;
								}
							}
						} else if ("TC".equalsIgnoreCase(tagName)) {
							// Each cell's start offset is recorded before the cell is read.
							// Annotations between cells are handled, and any other child is
							// searched for nested tc elements by select.
							long cellOffset = this.hasSecondaryId ? this.baseOffsetAlt : this.defaultOffset;
							cellOffsetList.addElement(cellOffset);
							this.parseCell(child, rowIndex, rowProps, isTableHeader);
						} else if ("annotation".equals(tagName)) {
							this.handleBookmarkOrComment(child);
						} else {
							this.select(child, rowIndex, rowProps, isTableHeader, cellOffsetList);
						}
					}
				}

				// the row ends with its own offset and the one after it
				long endOffset = this.hasSecondaryId ? this.baseOffsetAlt : this.defaultOffset;
				cellOffsetList.addElement(endOffset);
				cellOffsetList.addElement(endOffset + 1L);
				rowOffsetList.addElement(cellOffsetList);
				// The row end is a one-run paragraph holding a newline with rowAttrs. Flushing it
				// writes one aux-sheet row, which becomes the cell at the row-end column.
				this.fcState = this.createStyleSegment(rowAttrs);
				this.fcState.count = this.colIndex;
				++this.baseOffset;
				this.syncLayoutState();
				// column is one past the last cell read, so the row-end mark sits to the right of
				// the row's cells.
				int column = this.gridProps.peek();
				int idx = this.wpModel.createElementAttrs(-1, 268435468);
				int docIndex = this.defaultIndex;
				ComposeElement cellDoc = new ComposeElement(this.auxSheet, docIndex - 1, docIndex, idx, (short) '\u2710');
				TableUtils.setCellElement(this.sheet, rowIndex, column, cellDoc);
				// Widens the table's column count if this row reached further, then restarts the
				// column cursor for the next row.
				this.colMarkers.setLast(Math.max(this.colMarkers.peek(), this.gridProps.peek()));
				this.gridProps.setLast(0);
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}

	}

	/**
	 * Chooses between the ruby form of an EQ instruction (emitTextField) and the general EQ
	 * parsing (parseFieldResult).
	 */
	private void parseFieldCode() {
		String fldText = this.currentField.text;
		if (fldText.trim().toUpperCase().startsWith("EQ \\*")) {
			this.emitTextField();
		} else {
			this.parseFieldResult();
		}
	}

	private void appendText(String s) {
		try {
			if (HtmlUtils.isNotEmpty(s)) {
				ESimpleAttributeSet set = null;
				// Level 19 is a field's instruction. The text extends field.text, and until a
				// field type is recognized it is held with its attributes instead of being
				// written.
				if (this.currentField != null && this.currentField.enabled && this.currentField.level == 19) {
					currentField.text = currentField.text.concat(s);
					ElementRecord field = this.currentField;
					// matchFieldKeyword may set the type, make the field visible and write its
					// begin marker.
					if (!field.visible) {
						this.matchFieldKeyword(field.text);
					}

					// A visible field written with markers first writes, hidden, the instruction
					// runs held so far, then the new text below.
					if (this.currentField.visible && this.needsParagraphBreak()) {
						int fieldStart = this.currentField.names.size();
						if (fieldStart > 0) {
							for (int i = 0; i < fieldStart; i++) {
								ESimpleAttributeSet fieldSet = this.currentField.attributeSets.elementAt(i);
								this.markFieldHidden(fieldSet, 0);
								this.appendText(fieldSet, this.currentField.names.elementAt(i));
							}
							this.currentField.names.removeAllElements();
							this.currentField.attributeSets.removeAllElements();
						}

						// Flushing the instruction of a field with index 86 sets breakFlag until
						// that field ends.
						if (this.currentField.index == 86) {
							this.breakFlag = true;
						}

						this.markFieldHidden(this.currentAttrs, 0);
						set = this.currentAttrs;
					} else {
						// keep the text until the field code can be written
						this.currentField.names.add(s);
						this.currentField.attributeSets.add(this.currentAttrs);
						return;
					}
				} else if (this.currentField != null && this.currentField.level == 20) {
					if (this.currentField.visible && this.needsParagraphBreak()) {
						this.markFieldHidden(this.currentAttrs, 1);
						if (this.breakFlag) {
							int fieldIndex = this.currentField.index;
							// While breakFlag is set, results of fields 66, 71 and 73 lose style
							// attribute -307 when their based style has id 85.
							if ((fieldIndex == 66 || fieldIndex == 71 || fieldIndex == 73) && AttributeUtil.hasAttribute(this.currentAttrs, -307, this.wpDocument)) {
								int styleId = this.wpModel.getBasedStyle(this.currentAttrs);
								short[] style = this.wpModel.getStyle(styleId);
								if (style != null && this.wpModel.getStyleID(style) == 85) {
									this.currentAttrs.removeAttribute(-307);
								}
							}
						}
					}

					int fieldIndex = this.currentField.index;
					// Results of fields 107, 62, 132 and 133 are not written here. Those fields
					// produce their visible text elsewhere.
					if (fieldIndex == 107 || fieldIndex == 62 || fieldIndex == 132 || fieldIndex == 133) {
						return;
					}

					set = this.currentAttrs;
				} else {
					set = this.currentAttrs;
				}

				this.appendText(set, s);
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}

	}

	/**
	 * sect children are read as nested content. Any other child is read inside its own attribute
	 * scope, so its run attributes do not leak into the next one.
	 */
	private void parseSections(Element bodyElement) {
		List<Element> children = bodyElement.elements();
		if (children == null) {
			return;
		}

		int i = 0;

		for (int count = children.size(); i < count; ++i) {
			Element child = children.get(i);
			if (child != null) {
				if ("sect".equals(child.getName())) {
					this.processChildren(child);
				} else {
					this.pushAttributes();
					this.processElement(child);
					this.popAttrSet();
				}
			}
		}
	}

	private void flushComments() {
		// shapeElements and shapeObjects (filled by addShapeObject) are read in step by index, so both must hold at least
		// endOffset entries.
		for (int idx = 0; idx < this.endOffset; ++idx) {
			Element child = this.shapeElements.get(idx);
			ShapeObject ppd = this.shapeObjects.get(idx);
			// Only shapes with both a text element and an object are read. The text goes into
			// auxSheet2 rows as section 5.
			if (child != null && ppd != null) {
				// clear the low word of the offset, the high word stays
				this.defaultOffset &= ~0xffffffffL;
				this.setSectionState(5);
				this.processChildren(child);
				// Rows commentStart..columnNo-1 hold the shape's text. They become range object
				// 23, which a TextObject of editor type 13 edits; an existing TextObject is
				// reused.
				if (this.commentStart < this.columnNo) {
					ComposeElement docElement = new ComposeElement(this.auxSheet2, this.commentStart, this.columnNo, 0, (short) 350);
					this.auxSheet2.setCellObject(23, docElement);
					ShapeEditor object = ppd.getDataByPointer();
					if (object != null && object instanceof TextObject) {
						TextObject to = (TextObject) object;
						to.setEditorType(13);
						to.setEditingRange(docElement, null);
					} else {
						ppd.setDataByPointer(new TextObject(docElement, null, this.doorsContext, this.auxSheet2, 13));
					}
					ppd.setRecalcText(true);
					this.commentStart = this.columnNo;
					// move on to the next high word
					this.defaultOffset += 4294967296L;
				}
			}
		}
	}

	private Vector<Boolean> flagStackB = new Vector<Boolean>();

	private boolean merged;

	/**
	 * 解释某个单元格元素
	 * @param el - 单元格元素
	 * @param row - 行号
	 * @param col - 列号
	 * @param wholeBorder - 为true时只按cnfStyle的后四位设置属性
	 * @return 单元格的起始列号
	 */
	private int parseCell(Element el, int row, int col, boolean wholeBorder) {
		// endRow and endIndex are exclusive bounds. The cell covers one column until gridSpan or a
		// merge widens it.
		int endRow = row + 1;
		int endIndex = col + 1;
		boolean newRangeFlag = false;
		BasicRange mergeRange = null;
		try {
			List<Element> vl = el.elements();
			if (vl != null) {
				int len = vl.size();
				for(int i = 0; i < len; i ++) {
					Element temp = vl.get(i);
					if(temp == null) continue;
					String name = temp.getName();
					if(this.conditionalStyles != null && "cnfStyle".equalsIgnoreCase(name)) {
						String cnfStyle = temp.attributeValue("val");
						if(HtmlUtils.isNotEmpty(cnfStyle)) {
							try {
								long cnf = Long.parseLong(cnfStyle);
								// A leading flag counts only if the value divided by a power of
								// ten is exactly 1. For cnfStyle 000100000000 the value is
								// 100000000, so /1000000000 gives 0 and /100000000 gives 1,
								// merging rightCell. wholeBorder skips this group.
								if(!wholeBorder) {
									if(cnf / 1000000000L == 1) {
										if(conditionalStyles.leftCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, conditionalStyles.leftCell.cellAttr);
									} else if(cnf / 100000000L == 1) {
										if(conditionalStyles.rightCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, conditionalStyles.rightCell.cellAttr);
									} else if(cnf / 10000000L == 1) {
										if(conditionalStyles.diagDownCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, conditionalStyles.diagDownCell.cellAttr);
									} else if(cnf / 1000000L == 1) {
										if(conditionalStyles.diagUpCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, conditionalStyles.diagUpCell.cellAttr);
									}
								}
								// The last four digits select one more holder when they are
								// exactly 1000, 100, 10 or 1. For example 1000 merges insideVCell.
								// A malformed value is ignored by the catch.
								cnf = cnf % 10000;
								if(cnf > 0) {
									if(cnf == 1000) {
										if(conditionalStyles.insideVCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, conditionalStyles.insideVCell.cellAttr);
									} else if(cnf == 100) {
										if(conditionalStyles.cornerTlCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, conditionalStyles.cornerTlCell.cellAttr);
									} else if(cnf == 10) {
										if(conditionalStyles.cornerTrCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, conditionalStyles.cornerTrCell.cellAttr);
									} else if(cnf == 1) {
										if(conditionalStyles.cornerBlCell != null)
											cellAttr = CellAttrUtil.merge(cellAttr, conditionalStyles.cornerBlCell.cellAttr);
									}
								}
							} catch (Exception e) {
								// 无效的cnfStyle值不处理
							}
						}
					} else if("tcW".equalsIgnoreCase(name)) {
						// dxa widths are clamped to 0..31680 and multiplied by 50. pct widths are
						// clamped to 0..30000 and multiplied by 20, and they mark the cell (16266)
						// and, once, the table (slot 12) as percentage widths.
						String type = temp.attributeValue("type");
						if(HtmlUtils.isNotEmpty(type)) {
							if ("dxa".equalsIgnoreCase(type)) {
								String w = temp.attributeValue("w");
								if (HtmlUtils.isNotEmpty(w)) {
									int width = NumberUtil2.parseInt(w, 0);
									if (width > 31680) {
										width = 31680;
									} else if (width < 0) {
										width = 0;
									}
									sheet.setExtAttrIndex(row, col, 16265, width * 50);
								}
							} else if ("pct".equalsIgnoreCase(type)) {
								if (auxSheet.getCellObjectForFC(203, 12) == null) {
									auxSheet.setCellObjectForFC(203, 12, 1);
								}
								sheet.setExtAttrIndex(row, col, 16266, 1);
								String w = temp.attributeValue("w");
								if (HtmlUtils.isNotEmpty(w)) {
									int width = NumberUtil2.parseInt(w, 0);
									if (width > 30000) {
										width = 30000;
									} else if (width < 0) {
										width = 0;
									}
									sheet.setExtAttrIndex(row, col, 16265, width * 20);
								}
							}
						}
					} else if("vAlign".equalsIgnoreCase(name)) {
						String valign = temp.attributeValue("val");
						if(HtmlUtils.isNotEmpty(valign)) {
							if("center".equalsIgnoreCase(valign)) {
								cellAttr.hasVerAlign = true;
								cellAttr.verAlign = 1;
							} else if("top".equalsIgnoreCase(valign)) {
								cellAttr.hasVerAlign = true;
								cellAttr.verAlign = 0;
							} else if ("bottom".equalsIgnoreCase(valign)) {
								cellAttr.hasVerAlign = true;
								cellAttr.verAlign = 2;
							}
						}
					} else if ("gridSpan".equalsIgnoreCase(name)) {
						String gridspan = temp.attributeValue("val");
						if(HtmlUtils.isNotEmpty(gridspan)) {
							// gridSpan 3 at column 2 gives endIndex 5 and a range over columns
							// 2-4. The row's column cursor moves to 5 at once.
							int cc = NumberUtil2.parseInt(gridspan, 1);
							if(cc > 1) {
								if(mergeRange == null) {
									mergeRange = new BasicRange();
									mergeRange.setStartRow(row);
									mergeRange.setEndRow(endRow - 1);
								}
								mergeRange.setStartColumn(col);
								endIndex = cc + col;
								mergeRange.setEndColumn(endIndex - 1);
								gridProps.setLast(endIndex);
							}
						}
					} else if("vMerge".equalsIgnoreCase(name)) {
						String value = temp.attributeValue("val");
						// A restart opens a range at this cell, reusing the gridSpan range when
						// one was made, and lists it in pageProps so later rows can extend it.
						if(HtmlUtils.isNotEmpty(value) && "restart".equalsIgnoreCase(value)) {
							newRangeFlag = true;
							if(mergeRange == null) {
								mergeRange = new BasicRange();
								mergeRange.setStartColumn(col);
								mergeRange.setEndColumn(endIndex - 1);
							}
							mergeRange.setStartRow(row);
							mergeRange.setEndRow(endRow - 1);
						} else {
							BasicRange spanRange = mergeRange;
							// A continuation looks, newest first, for an open range that ended on
							// the row above and starts in this column, and extends it down one
							// row. Example: a restart at (0,1) gives rows 0-0; the tc at (1,1)
							// finds it and sets endRow to 1.
							int start = pageProps.size() - 1;
							for(int j = start; j >= 0; j --) {
								int pos = pageProps.get(j);
								mergeRange = ranges.get(pos);
								if(mergeRange.getEndRow() == row - 1 && col == mergeRange.getStartColumn()) {
									endIndex = mergeRange.getEndColumn() + 1;
									merged = true;
									mergeRange.setEndRow(row);
									break;
								}
							}
							// 没有起始列相同的上方合并区域时，找与本单元格列范围相交的区域
							if(!merged) {
								int count = pageProps.size();
								for(int j = 0; j < count; j ++) {
									int pos = pageProps.get(j);
									mergeRange = ranges.get(pos);
									if(mergeRange.getEndRow() == row - 1) {
										int startCol = mergeRange.getStartColumn();
										int endCol = mergeRange.getEndColumn();
										if((col > startCol && col <= endCol)
												|| (endIndex > startCol && endIndex <= endCol)) {
											// The cell snaps to the found range's columns, so the
											// returned col can lie left of the one passed in.
											col = startCol;
											endIndex = endCol + 1;
											merged = true;
											mergeRange.setEndRow(row);
											break;
										}
									}
								}
							}
							// With no range to extend, the gridSpan range, or null, is kept.
							if(!merged) mergeRange = spanRange;
						}
					} else if("hMerge".equalsIgnoreCase(name)) {
						String value = temp.attributeValue("val");
						// A horizontal restart opens a range over this cell's columns in this row
						// and lists it in pageProps.
						if(HtmlUtils.isNotEmpty(value) && "restart".equalsIgnoreCase(value)) {
							newRangeFlag = true;
							if(mergeRange == null) {
								mergeRange = new BasicRange();
								mergeRange.setStartRow(row);
								mergeRange.setEndRow(endRow - 1);
							}
							mergeRange.setStartColumn(col);
							mergeRange.setEndColumn(endIndex - 1);
						} else {
							// A horizontal continuation extends a range in the same row that ends
							// just left of this cell, up to this cell's last column.
							int start = pageProps.size() - 1;
							for(int j = start; j >= 0; j --) {
								int pos = pageProps.get(j);
								mergeRange = ranges.get(pos);
								if(mergeRange.getEndColumn() == col - 1 && row == mergeRange.getStartRow()) {
									merged = true;
									mergeRange.setEndColumn(endIndex - 1);
									break;
								}
							}
						}
					} else if ("tcBorders".equalsIgnoreCase(name)) {
						parseBorders(temp, true);
					} else if ("shd".equalsIgnoreCase(name)) {
						cellAttr.fillIndex = context.getFillIndex(temp);
						if(cellAttr.fillIndex > -1) {
							cellAttr.hasFillEffect = true;
						}
					} else if("tcMar".equalsIgnoreCase(name)) {
						// 16267 is 1 when every dxa margin given equals the table's default margin
						// for that side.
						boolean marginFlag = readCellMargins(temp);
						sheet.setExtAttrIndex(row, col, 16267, marginFlag ? 1 : 0);
					} else if ("nowrap".equalsIgnoreCase(name)) {
						cellAttr.isWrap = false;
						cellAttr.setWrap = false;
					} else if ("tcFitText".equalsIgnoreCase(name)) {
						cellAttr.isFit = true;
						cellAttr.setFit = true;
					} else if ("textFlow".equalsIgnoreCase(name)) {
						// bt-lr gives 2, tb-rl-v 1, tb-rl 3 and lr-tb-v 4. Any other value keeps
						// the direction.
						String textFlow = temp.attributeValue("val");
						if(HtmlUtils.isNotEmpty(textFlow)) {
							if("bt-lr".equalsIgnoreCase(textFlow)) {
								cellAttr.hasTextDirection = true;
								cellAttr.textDirection = 2;
							} else if("tb-rl-v".equalsIgnoreCase(textFlow)) {
								cellAttr.hasTextDirection = true;
								cellAttr.textDirection = 1;
							} else if("tb-rl".equalsIgnoreCase(textFlow)) {
								cellAttr.hasTextDirection = true;
								cellAttr.textDirection = 3;
							} else if("lr-tb-v".equalsIgnoreCase(textFlow)) {
								cellAttr.hasTextDirection = true;
								cellAttr.textDirection = 4;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		} finally {
			// A merged cell is flagged. A new range is stored and listed in pageProps only for
			// restarts; a range that was extended is already stored.
			if(mergeRange != null) {
				cellAttr.setMerge = true;
				cellAttr.isMerge = true;
				if(!merged) {
					if(newRangeFlag) pageProps.add(ranges.size());
					ranges.add(mergeRange);
				}
			}
			// The cell attribute is written to every column the cell covers, creating cells as
			// needed, and the column cursor then moves past the cell.
			int index = attrPool.getAttrIndex2(cellAttr);
			for (int i = col; i < endIndex; i ++) {
				Cell cell = (Cell)sheet.getCell(row, i);
				if (cell == null) {
					cell = new Cell();
				}
				sheet.setCell(row, i, cell.setAttrIndex(index), 1024);
			}
			gridProps.setLast(endIndex);
		}
		return col;
	}

	private CellBorderSet borderSet;

    private Vector<BasicRange> currentRanges;

    private Vector<IntList> listStack = new Vector<>();

    private void applyFieldTab() {
        try {
            // Runs at a field separator, and only for a field with index 86.
            if (this.depth <= 0) {
                return;
            }
            if ((this.currentField = this.fieldStates.elementAt(this.depth - 1)).index != 86) {
                return;
            }
            String prefix = "\\l \"";
            // pos is the type of the rightmost tab stop in the paragraph's tab set, or 1 when
            // there is none. Type 0 adds nothing.
            short[] tab = wpModel.getTabset(fcState.baseAttributes);
            int pos = 1;
            float maxWidth = -1.0f;
            if (tab != null) {
                int typicalDataBytes = AttributeUtil.getTabCount(tab);
                // take the type of the tab stop that lies furthest right
                for (int i = 0; i < typicalDataBytes; ++i) {
                    float width = AttributeUtil.getTabPosition(tab, i);
                    if (width > maxWidth) {
                        pos = AttributeUtil.getTabType(tab, i);
                        maxWidth = width;
                    }
                }
            }
            if (pos == 0) {
                return;
            }
            String text = this.currentField.text;
            // The switch gets a leading space unless the instruction already ends with one. With
            // tab type 3 and an instruction ending in a letter, the hidden text added is a space,
            // \l and a quoted 3.
            if (!text.endsWith(" ")) {
                prefix = " \\l \"";
            }
            text = String.valueOf(pos);
            text = prefix + text + "\"";
            this.markFieldHidden(this.currentAttrs, 0);
            this.appendText(this.currentAttrs, text);
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * begin opens a record that collects instruction text. separate may add a tab switch and moves
     * the field to its result. end closes the field.
     */
    private void handleFieldChar(Element el) {
        try {
            String text = el.attributeValue("fldCharType");
            if ("begin".equalsIgnoreCase(text)) {
                this.pushRecord(true);
            }
            else if ("separate".equalsIgnoreCase(text)) {
                this.applyFieldTab();
                this.finishRecord();
            }
            else if ("end".equalsIgnoreCase(text)) {
                this.popRecord();
            }
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Writes a complete field with index 66 around the element: begin marker, the given
     * instruction hidden, separator, the children as the result, and the end. Each step starts
     * from a copy of the attributes, so the stored marker and instruction runs keep their hidden
     * flags.
     */
    private void writeComment(String text, Element el) {
        ESimpleAttributeSet baseAttrs = this.currentAttrs.copyAttributes();
        this.pushRecord(false);
        this.currentField.startTime = this.baseOffset;
        this.currentField.index = 66;
        this.currentField.visible = true;
        this.handleFieldPart(0);
        this.markFieldHidden(this.currentAttrs = baseAttrs.copyAttributes(), 0);
        this.appendText(this.currentAttrs, text);
        this.currentField.level = 20;
        this.currentField.endTime = this.baseOffset;
        this.currentAttrs = baseAttrs.copyAttributes();
        this.handleFieldPart(1);
        this.currentAttrs = baseAttrs.copyAttributes();
        this.processChildren(el);
        this.currentAttrs = baseAttrs;
        this.popRecord();
    }

    /**
     * Reads the tcMar sides into cellAttr. Returns true only if every dxa side read matches the
     * table default in the matching slot; a tcMar with no dxa side returns true.
     */
    private boolean readCellMargins(Element parent) {
        boolean allowNone = true;
        List children = parent.elements();
        if (children != null) {
            int childCount = children.size();
            for (int i = 0; i < childCount; ++i) {
                Element child = (Element)children.get(i);
                if (child == null) continue;
                String name = child.getName();
                if ("top".equalsIgnoreCase(name)) {
                    allowNone = this.readCellIndent(child, 0, allowNone);
                    continue;
                }
                if ("left".equalsIgnoreCase(name)) {
                    allowNone = this.readCellIndent(child, 1, allowNone);
                    continue;
                }
                if ("bottom".equalsIgnoreCase(name)) {
                    allowNone = this.readCellIndent(child, 2, allowNone);
                    continue;
                }
                if (!"right".equalsIgnoreCase(name)) continue;
                allowNone = this.readCellIndent(child, 3, allowNone);
            }
        }
        return allowNone;
    }

    /**
     * Clamps to 0..31680 and multiplies by 50, like the table defaults, so the comparison uses the
     * same units. uniform stays false once any side differs.
     */
    private boolean readCellIndent(Element child, int side, boolean uniform) {
        String type = child.attributeValue("type");
        if (HtmlUtils.isNotEmpty(type) && "dxa".equalsIgnoreCase(type)) {
            String w = child.attributeValue("w");
            if (HtmlUtils.isNotEmpty(w)) {
                int twips = NumberUtil2.parseInt(w, 0);
                if (twips > 31680) {
                    twips = 31680;
                } else if (twips < 0) {
                    twips = 0;
                }
                twips *= 50;
                if (side == 0) {
                    this.cellAttr.hasTopIndent = true;
                    this.cellAttr.topIndent = twips;
                    uniform = uniform && ColorUtil.valueOf(twips).equals(this.auxSheet.getCellObjectForFC(203, 1));
                } else if (side == 1) {
                    this.cellAttr.hasLeftIndent = true;
                    this.cellAttr.leftIndent = twips;
                    uniform = uniform && ColorUtil.valueOf(twips).equals(this.auxSheet.getCellObjectForFC(203, 3));
                } else if (side == 2) {
                    this.cellAttr.hasBottomIndent = true;
                    this.cellAttr.bottomIndent = twips;
                    uniform = uniform && ColorUtil.valueOf(twips).equals(this.auxSheet.getCellObjectForFC(203, 2));
                } else if (side == 3) {
                    this.cellAttr.hasRightIndent = true;
                    this.cellAttr.rightIndent = twips;
                    uniform = uniform && ColorUtil.valueOf(twips).equals(this.auxSheet.getCellObjectForFC(203, 4));
                }
            }
        }
        return uniform;
    }

    /**
     * Writes the instruction of an index field (isIndexField) as hidden text wrapped in braces,
     * which use the first run's attributes. The held sets are flagged hidden in place.
     */
    private void writeHiddenGroup() {
        int n = this.currentField.names.size();
        if (n > 0) {
            ESimpleAttributeSet set = this.currentField.attributeSets.elementAt(0).copyAttributes();
            wpModel.setHidden(set, true);
            this.appendText(set, "{");
            for (int i = 0; i < n; ++i) {
                set = this.currentField.attributeSets.elementAt(i);
                wpModel.setHidden(set, true);
                this.appendText(set, this.currentField.names.elementAt(i));
            }
            set = this.currentField.attributeSets.elementAt(0).copyAttributes();
            wpModel.setHidden(set, true);
            this.appendText(set, "}");
        }
    }

    private void writeComments() {
        for (int i = 0; i < this.commentCount; ++i) {
            Element annEl;
            String author;
            String name = this.nameList.get(i);
            // Ids recorded without an element are skipped.
            if ((annEl = this.elementByName.get(name)) == null) continue;
            // The time defaults to the current time, the author to Unknown and the initials to an
            // empty string.
            long time = System.currentTimeMillis();
            String created = annEl.attributeValue("createdate");
            if (HtmlUtils.isNotEmpty(created)) {
                time = BookmarkSupport.parseDate(created);
            }
            if (!HtmlUtils.isNotEmpty(author = annEl.attributeValue("author"))) {
                author = "Unknown";
            }
            String short1 = annEl.attributeValue("initials");
            if (!HtmlUtils.isNotEmpty(short1)) {
                short1 = "";
            }
            // keep the high word, reset the low word
            this.defaultOffset &= ~0xFFFFFFFFL;
            this.setSectionState(3);
            // The header uses the initials and cellOffset + 1. baseOffset moves past it plus one,
            // so offsets taken in the first paragraph account for the header and separator that
            // flushTextRun inserts ahead of it.
            this.baseName = "\u6279\u6ce8[" + short1 + Integer.toString(this.cellOffset + 1) + "]\uff1a";
            this.baseOffset += (long)(this.baseName.length() + 1);
            // commentHeaderPending lasts for the first flushed paragraph only, since flushTextRun
            // clears it. The false below covers a comment whose content flushed nothing.
            this.commentHeaderPending = true;
            Element content = annEl.element("content");
            if (content != null) {
                this.processChildren(content);
            }
            this.commentHeaderPending = false;
            // A comment whose content wrote no paragraph gets no object.
            if (this.commentStart >= this.columnNo) continue;
            ComposeElement range = new ComposeElement(this.auxSheet2, this.commentStart, this.columnNo, 0, (short)350);
            this.auxSheet2.setCellObject(23, range);
            ShapeObject comment = new SolidObject(this.auxSheet2, 23, 1, null, null);
            comment.setFCReadFlag(true);
            comment.setFirstPaint(true);
            comment.setFcNeedBool(true);
            TextObject textObj = null;
            ShapeEditor oldTextObj = comment.getDataByPointer();
            if (oldTextObj != null && oldTextObj instanceof TextObject) {
                textObj = (TextObject)oldTextObj;
                textObj.setEditorType(13);
                textObj.setEditingRange(range, null);
            } else {
                comment.setDataByPointer(new TextObject(range, null, this.doorsContext, this.auxSheet2, 13));
            }
            // Both maps hold this id, because the comment-annotation branch of
            // handleBookmarkOrComment fills any missing entry.
            long start = this.commentStarts.get(name);
            long end = this.commentEnds.get(name);
            comment.setWpCommentStart(this.fieldWriter.addPosition(start, false));
            comment.setWpCommentEnd(this.fieldWriter.addPosition(end, false));
            comment.setApplicationType(1);
            this.applyShapeLibs(comment);
            comment.setWpCommentTimeByPointer(time);
            int authorIndex = this.wpDocument.getTracker().getAuthorIndex(author);
            comment.setWpCommentResvionType(-1);
            comment.setWpCommentAuthor(authorIndex);
            comment.setWpCommentAuthorAbb(short1);
            comment.setSize(10.0f, 10.0f);
            int attLib = comment.getTextAttLib();
            int attRow = comment.getTextAttRow();
            // The text attribute library is looked up for the comment's attribute row and
            // converted before it is stored back.
            attLib = TextAttrUtil.lookupAttLib(this.doorsContext, attRow, attLib, true);
            comment.setTextAttLib(TextAttrUtil.convertAttLib(this.doorsContext, attRow, attLib, true));
            comment.setColumnNumber(this.cellOffset);
            comment.setRecalcText(true);
            comment.setFCReadFlag(false);
            comment.resetContentSize(null);
            comment.setFCReadFlag(true);
            // Comments are stored in auxSheet2 object 65 in order of appearance. commentStart
            // moves past this comment's rows.
            this.auxSheet2.setCellObjectForFC(65, this.cellOffset++, comment);
            this.commentStart = this.columnNo;
            // advance the high word by one
            this.defaultOffset += 4294967296L;
        }
    }

    /**
     * Reads endnote content as section 4. Each note that wrote paragraphs becomes an endnote
     * element over rows curPosition..maxIndex-1, tied to a position for its reference offset, at
     * index i of object 105.
     */
    private void writeCellObjects() {
        this.setSectionState(4);
        for (int i = 0; i < this.cellCount2; ++i) {
            this.processChildren(this.commentElements.get(i));
            if (this.curPosition >= this.maxIndex) continue;
            int callerStart = this.fieldWriter.addPosition(this.cellPositions.get(i).longValue(), true);
            Element2 endnote = TextUtils2.newEndNote(this.wpDocument, this.curPosition, this.maxIndex, callerStart);
            this.cellFormatter.setCellObjectForFC(105, i, endnote);
            this.curPosition = this.maxIndex;
        }
    }

    /**
     * Saves the current set object and continues with a copy. Attribute changes inside the scope
     * disappear at popAttrSet, while runs already stored keep their sets.
     */
    private void pushAttributes() {
        this.attrStack2.addElement(this.currentAttrs);
        this.currentAttrs = this.currentAttrs.copyAttributes();
    }

    private void readCustomProperties(Element parent) {
        List children = parent.elements();
        if (children == null) {
            return;
        }
        int n = children.size();
        for (int i = 0; i < n; ++i) {
            Element child = (Element)children.get(i);
            if (child == null) continue;
            String key = child.getName();
            if (!HtmlUtils.isNotEmpty(key)) continue;
            String value = child.getText();
            // dt selects the property type: 1 date, 2 number, 3 yes/no. A date or number that
            // fails to parse is stored as type 0 text.
            int dt = HtmlUtils.getTypeIndex(child.attributeValue("dt"));
            if (dt == 1) {
                long time = HtmlUtils.parseSuffixedLong(value);
                if (time > 0L) {
                    // shift by 8 hours
                    value = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time + 28800000L));
                } else {
                    dt = 0;
                }
            } else if (dt == 2) {
                try {
                    Float.parseFloat(value);
                }
                catch (NumberFormatException ex) {
                    dt = 0;
                }
            } else if (dt == 3) {
                value = ValueParser.parseBoolean(value) ? PropertiesConstantsObj.YES_OR_NO[0] : PropertiesConstantsObj.YES_OR_NO[1];
            }
            DoorsInfoAccessor.addCustomProperty(this.docModel, key, null, PropertiesConstantsObj.TYPE_ARRAY[dt], value);
            // A link attribute is also stored as a separate document property named key.link.
            String linkToContent = child.attributeValue("link");
            if (!HtmlUtils.isNotEmpty(linkToContent)) continue;
            ((WorkBookDocument)this.docModel).setProperty(key.concat(".link"), linkToContent);
        }
    }

    /**
     * Copies each known summary key to a document-info setter. Children with an empty name or text
     * are skipped, and counts, minutes and times that are not positive are ignored. TotalTime is
     * read as minutes and stored as seconds, so 5 gives 300. Times get the same 28800000 ms shift
     * as custom date properties.
     */
    private void readDocProperties(Element parent) {
        List children = parent.elements();
        if (children == null) {
            return;
        }
        int n = children.size();
        for (int i = 0; i < n; ++i) {
            Element child = (Element)children.get(i);
            if (child == null) continue;
            String key = child.getName();
            String val = child.getText();
            if (!HtmlUtils.isNotEmpty(key) || !HtmlUtils.isNotEmpty(val)) continue;
            if ("title".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setTitle(this.docModel, val);
                continue;
            }
            if ("subject".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setSubject(this.docModel, val);
                continue;
            }
            if ("author".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setAuthor(this.docModel, val);
                continue;
            }
            if ("keywords".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setKeywords(this.docModel, val);
                continue;
            }
            if ("description".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setKeywords(this.docModel, val);
                continue;
            }
            if ("LastAuthor".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setLastAuthor(this.docModel, val);
                continue;
            }
            if ("revision".equalsIgnoreCase(key)) {
                int t = NumberUtil2.parseInt(val, 0);
                if (t <= 0) continue;
                DoorsInfoAccessor.setPages(this.docModel, t);
                continue;
            }
            if ("TotalTime".equalsIgnoreCase(key)) {
                long t = NumberUtil2.parseInt(val, 0);
                if (t <= 0L) continue;
                DoorsInfoAccessor.setUsedSeconds(this.docModel, t * 60L);
                continue;
            }
            if ("lastPrinted".equalsIgnoreCase(key)) {
                long time = HtmlUtils.parseSuffixedLong(val);
                if (time <= 0L) continue;
                this.docModel.setDoorsUnitValue(600001, 1, 7, time + 28800000L);
                continue;
            }
            if ("created".equalsIgnoreCase(key)) {
                long time = HtmlUtils.parseSuffixedLong(val);
                if (time <= 0L) continue;
                DoorsInfoAccessor.setCreateTime(this.docModel, time + 28800000L);
                continue;
            }
            if ("LastSaved".equalsIgnoreCase(key)) {
                long time = HtmlUtils.parseSuffixedLong(val);
                if (time <= 0L) continue;
                DoorsInfoAccessor.setModifiedTime(this.docModel, time + 28800000L);
                continue;
            }
            if ("category".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setComment(this.docModel, val);
                continue;
            }
            if ("Manager".equalsIgnoreCase(key)) {
                DoorsInfoAccessor.setAuthor(this.docModel, val);
                continue;
            }
            if (!"Company".equalsIgnoreCase(key)) continue;
            DoorsInfoAccessor.setSubject(this.docModel, val);
        }
    }

    private void resetPending() {
        this.textBuffer.add(this.context.pendingIndex);
    }

   private DrawingConverter drawingConverter;

   private boolean stylesApplied;

   private boolean styleChanged;

   private int textLen;

   private int runStart;

   private int runEnd;

   private HyperLink hyperlink;

   private boolean hyperlinkOpen;

   private boolean fieldActive = false;

   protected CellState cellState = new CellState();

   protected ImportHandler handler;

   private String cellStr;

   private void parseFieldResult() {
      try {
         String fieldStr = this.currentField.text;
         String joined = "";
         int open = fieldStr.indexOf("(");
         int comma = fieldStr.indexOf(",");
         int tail = fieldStr.lastIndexOf(")");
         int runIndex = 0;
         ESimpleAttributeSet attrs;
         String result;
         // The (a,b) form needs a (, then a comma, then a ), in that order. str is the text
         // between ( and the first comma, and extraStr the rest up to the last ).
         if (open > 0 && comma > open && tail > comma) {
            int strStart = open + 1;
            String str = fieldStr.substring(strStart, comma);
            int extraStart = comma + 1;
            String extraStr = fieldStr.substring(extraStart, tail);
            // With two or more commas, each part is written with the held run that contains its
            // offset. For EQ \o(a,b,c): open is 5, comma 7 and tail 11, so a is written from
            // offset 6, then b from 8 and c from 10.
            if (countChar(',', fieldStr) != 1) {
               applyFieldResult(str, strStart);

               while (true) {
                  int next = extraStr.indexOf(",");
                  if (next < 0) {
                     break;
                  }

                  applyFieldResult(extraStr.substring(0, next), extraStart);
                  next++;
                  extraStr = extraStr.substring(next);
                  extraStart += next;
               }

               applyFieldResult(extraStr, extraStart);
               return;
            }

            int acIndex = fieldStr.indexOf("\\ac");
            float fontSize = 10.5F;
            // enclosed character: one part is the text, the other the enclosing mark
            if (acIndex > 0 || fieldStr.indexOf("\\ad") > 0) {
               // When the first part is the enclosing mark, the parts swap so str is the enclosed
               // text.
               if (BookmarkSupport.isEnclosureSymbol(str)) {
                  int tempStart = strStart;
                  strStart = extraStart;
                  extraStart = tempStart;
                  String tempStr = str;
                  str = extraStr;
                  extraStr = tempStr;
               }

               ESimpleAttributeSet mSet = this.currentAttrs;
               int size = this.currentField.names.size();
               int style;
               // mSet is the held run containing the text's offset. The run containing the mark's
               // offset gives the font size, and style 2 when its position type is 2, else style
               // 1. With no such run, style 1 and size 10.5 remain.
               found: {
                  if (size > 0) {
                     int offset = 0;

                     for (int i = 0; i < size; i++) {
                        String name = this.currentField.names.elementAt(i);
                        if (strStart >= offset && strStart < name.length() + offset) {
                           mSet = this.currentField.attributeSets.elementAt(i);
                           break;
                        }

                        offset += name.length();
                     }

                     int extraOffset = 0;

                     for (; runIndex < size; runIndex++) {
                        String name = this.currentField.names.elementAt(runIndex);
                        if (extraStart >= extraOffset && extraStart < name.length() + extraOffset) {
                           ESimpleAttributeSet extraSet = this.currentField.attributeSets.elementAt(runIndex);
                           boolean hasPosition = AttributeUtil.hasAttribute(extraSet, -292, this.wpDocument);
                           style = 2;
                           if (!hasPosition || this.wpModel.getCharPositionType(extraSet) != 2) {
                              style = 1;
                           }

                           fontSize = this.wpModel.getFontSize(extraSet, this.fcState.baseAttributes);
                           break found;
                        }

                        extraOffset += name.length();
                     }
                  }

                  style = 1;
               }

               this.wpModel.setFarEastScript(mSet, true);
               if (str.length() <= 0) {
                  return;
               }

               // Attributes set after appendText still apply, because the run keeps mSet by
               // reference. The circle size is the mark's size divided by the text's size.
               appendText(mSet, str);
               float baseSize = this.wpModel.getFontSize(mSet, this.fcState.baseAttributes);
               if (style == 1) {
                  this.wpModel.setFontSize(mSet, fontSize);
               }

               this.wpModel.setCircledCharStyle(mSet, style);
               this.wpModel.setCircle(mSet, extraStr);
               this.wpModel.setCircleSize(mSet, fontSize / baseSize);
               return;
            }

            // combined characters
            if (fieldStr.indexOf("\\up") > 0) {
               ESimpleAttributeSet mSet = this.currentAttrs;
               int strOpen = str.indexOf(40);
               int strClose = str.indexOf(41);
               int extraOpen = extraStr.indexOf(40);
               int extraClose = extraStr.indexOf(41);
               int aboveLength;
               if (strOpen > 0 && strClose > strOpen) {
                  int upEnd = str.indexOf("\\up") + 3;
                  if (upEnd < strOpen) {
                     fontSize = NumberUtil2.parseNumber(str.substring(upEnd, strOpen).trim(), 10);
                  }

                  int innerStart = strOpen + 1;
                  joined = "" + str.substring(innerStart, strClose);
                  aboveLength = strClose - strOpen - 1;
                  int size = this.currentField.names.size();
                  if (size > 0) {
                     // position maps the start of the upper text back to an offset in the field
                     // text, to find the run that holds it.
                     int position = innerStart + open + 1;
                     int offset = 0;

                     for (int i = 0; i < size; i++) {
                        String name = this.currentField.names.elementAt(i);
                        if (position >= offset && position < name.length() + offset) {
                           mSet = this.currentField.attributeSets.elementAt(i);
                           break;
                        }

                        offset += name.length();
                     }
                  }
               } else {
                  aboveLength = 0;
               }

               if (extraOpen > 0 && extraClose > extraOpen) {
                  joined = joined + extraStr.substring(extraOpen + 1, extraClose);
               } else if (extraStr.length() > 0) {
                  joined = joined + extraStr;
               }

               if (aboveLength == 0) {
                  aboveLength = joined.length();
               }

               if (mSet != null) {
                  fontSize = this.wpModel.getFontSize(mSet, this.fcState.baseAttributes);
               } else {
                  mSet = this.currentAttrs;
                  this.wpModel.setFontSize(mSet, fontSize);
               }

               if (joined.length() <= 0) {
                  return;
               }

               appendText(mSet, joined);
               this.wpModel.setIsUnitedChar(mSet, true);
               String fontName;
               // A far-east font is chosen when the set says far-east script or the first
               // character is far-east. The same name goes to both united font slots.
               if (AttributeUtil.hasAttribute(mSet, -58, this.wpDocument) && this.wpModel.isFarEastScript(mSet) || FontUtil.isFarEastChar(joined.charAt(0), false)) {
                  fontName = this.wpModel.getAsiaNameForFC(mSet, this.fcState.baseAttributes);
               } else {
                  fontName = this.wpModel.getLatinNameForFC(mSet, this.fcState.baseAttributes);
               }

               this.wpModel.setUnitedAsiaFontName(mSet, fontName);
               this.wpModel.setUnitedLatinFontName(mSet, fontName);
               this.wpModel.setUnitedCharFontSize(mSet, fontSize);
               this.wpModel.setUnitedCharAboveLength(mSet, aboveLength);
               this.wpModel.setUnitedCharZoom(mSet, this.wpModel.getCharZoom(mSet, this.fcState.baseAttributes));
               return;
            }

            // Other two-part fields are written in the first held run's attributes. A \x( prefix
            // is stripped, and a nested switch in the second part stops any output.
            attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            if (this.currentField.attributeSets.size() > 0) {
               attrs = this.currentField.attributeSets.elementAt(0);
            }

            int slash = str.indexOf("\\");
            int paren = str.indexOf("(");
            if (slash >= 0 && paren > slash) {
               str = str.substring(paren + 1);
            }

            if (str.endsWith(")") && extraStr.indexOf("(") >= 0 && extraStr.indexOf(")") > 0 && extraStr.indexOf("\\") >= 0) {
               return;
            }

            result = str + extraStr;
         } else {
            // Without a comma, the text between the first ( and the last ) is written, if there is
            // any.
            if (open <= 0 || tail <= open) {
               return;
            }

            result = fieldStr.substring(open + 1, tail);
            if (result.length() <= 0) {
               return;
            }

            attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            if (this.currentField.attributeSets.size() > 0) {
               attrs = this.currentField.attributeSets.elementAt(0);
            }
         }

         appendText(attrs, result);
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }

   private void applyBaseStyle() {
      // Paragraph ends inside a merge continuation cell write nothing, matching appendText.
      if (this.merged) {
         return;
      } else {
         // A paragraph without based style -307 gets the context's default style.
         if (!AttributeUtil.hasAttribute(this.fcState.baseAttributes, -307, this.wpDocument)) {
            this.wpModel.setBasedStyle(this.fcState.baseAttributes, this.context.baseStyle);
         }

         // A pending break ends the paragraph with a form feed instead of a newline. After the row
         // is written, flushSegment closes the rows read so far into a range.
         if (this.context.pendingBreak) {
            this.appendText(this.fcState.currentAttributes, TextConstants.formFeedString);
         } else {
            this.appendText(this.fcState.currentAttributes, TextConstants.newlineString);
         }

         this.syncLayoutState();
         if (this.context.pendingBreak) {
            this.context.pendingBreak = false;
            this.flushSegment();
         }

      }
   }

   /**
    * Reads footnote content as section 1. Each note that wrote paragraphs becomes a footnote
    * element over its rows, tied to a cellState position for its reference offset, at index i of
    * object 104.
    */
   private void buildCellObjects() {
      this.setSectionState(1);

      for (int i = 0; i < this.count; ++i) {
         this.processChildren(this.elementStack.get(i));
         if (this.curPosition < this.maxIndex) {
            int cursor = this.cellState.addPosition(this.offsetList.get(i).longValue(), true);
            Element2 tmpElement2 = TextUtils2.newFootNote(this.wpDocument, this.curPosition, this.maxIndex, cursor);
            this.cellFormatter.setCellObjectForFC(104, i, tmpElement2);
            this.curPosition = this.maxIndex;
         }
      }
   }

   /**
    * Collects ruby text. Type 1 (after rt) gathers the ruby text and keeps the first run's
    * attributes; type 2 (after rubyBase) gathers the base text and its attributes. Other types
    * drop the text.
    */
   private void appendFieldText(ESimpleAttributeSet attrs, String content) {
      TextRunAttr entry = this.activeEntry;
      int type = entry.type;
      if (type == 1) {
         String value = entry.value;
         if (value == null) {
            entry.value = content;
            entry.attrs = attrs;
         } else {
            entry.value = value.concat(content);
         }
      } else if (type == 2) {
         String hint = entry.hint;
         if (hint == null) {
            entry.hint = content;
            entry.paraAttrs = attrs;
         } else {
            entry.hint = hint.concat(content);
         }
      }

   }

   /**
    * The first word of the instruction, lowercased, is looked up. A known type makes the field
    * visible at the current offset and writes its begin marker when the field is written with
    * markers. Returns whether the field is visible, so unknown words return the earlier state.
    */
   private boolean matchFieldKeyword(String instructionText) {
      try {
         if (instructionText != null) {
            if (instructionText.length() < 1) {
               return false;
            }

            instructionText = instructionText.toLowerCase().trim();
            int idx = instructionText.indexOf(" ");
            if (idx > -1) {
               instructionText = instructionText.substring(0, idx);
            }

            if (instructionText.length() < 1) {
               return false;
            }

            int index = BookmarkSupport.getFieldType(instructionText);
            if (index != -1) {
               ElementRecord record = this.currentField;
               record.index = index;
               record.visible = true;
               record.startTime = this.baseOffset;
               if (this.needsParagraphBreak()) {
                  this.handleFieldPart(0);
               }
            }

            return this.currentField.visible;
         }
      } catch (Exception e) {
         FcShapeLayout.logException(e);
         return this.currentField.visible;
      }

      return false;
   }

   /**
    * Opens a field at level 19. flag becomes the record's enabled state, which lets appendText
    * collect instruction text; fldChar passes true, fldSimple and synthesized fields pass false.
    */
   private void pushRecord(boolean flag) {
      ++this.depth;
      this.currentField = new ElementRecord(flag);
      this.currentField.level = 19;
      this.fieldStates.addElement(this.currentField);
   }

   private void popRecord() {
      if (this.depth > 0) {
         this.currentField = this.fieldStates.elementAt(--this.depth);
         int type;
         // A field written with markers that is still in its instruction gets a separator now,
         // after form fields read their data. Then its end offset is recorded and the end marker
         // written.
         if (this.currentField.visible && this.needsParagraphBreak()) {
            if (this.currentField.level == 19 && !BookmarkSupport.isResultlessField(this.currentField.index)) {
               type = this.currentField.index;
               if (type == 132) {
                  this.readFormFieldData();
               } else if (type == 133) {
                  this.readDropDownField();
               } else {
                  this.beginParagraph();
               }
            }

            ElementRecord record = this.currentField;
            record.duration = this.baseOffset;
            type = record.index;
            // Type-specific data is read before the end marker is written.
            if (type == 86) {
               this.breakFlag = false;
            } else if (type == 131) {
               this.readTextFormField();
            } else if (type == 134) {
               this.applyAddinData();
            }

            this.handleFieldPart(2);
            this.popField2();
         } else if (!this.breakFlag && this.currentField.index == 66) {
            this.popHyperlink();
         } else {
            type = this.currentField.index;
            if (type == 69) {
               this.parseOleLink();
            } else if (type == 62) {
               this.parseFieldCode();
            } else if (type == 107) {
               this.handleMacroButtonField();
            } else if (this.isIndexField()) {
               this.writeHiddenGroup();
            }
         }

         // The record is removed only after handling. popFieldState then makes the enclosing
         // record current.
         this.fieldStates.removeElementAt(this.depth);
      }

      this.popFieldState();
   }

   /**
    * Marks a run as field text. Instruction runs (level 0) are always hidden; result runs only
    * inside a field that hasPrecedingTabField finds.
    */
   private void markFieldHidden(ESimpleAttributeSet attrs, int level) {
      this.wpModel.setIsField(attrs, true);
      if (level == 0 || this.hasPrecedingTabField()) {
         this.wpModel.setFieldHidden(attrs, true);
      }

   }

   /**
    * Attaches the newest field below the one before it on the stack, when it starts after the
    * parent and the parent has not ended (duration -1). It becomes the parent's last child.
    */
   private void linkFieldChild() {
      try {
         if (this.fieldList.size() > 1) {
            Vector<Field> fields = this.fieldList;
            Field parent = fields.elementAt(fields.size() - 2);
            ElementRecord parentRecord = this.fieldHandlers.get(parent);
            if (parent != null && parentRecord != null && this.currentField.startTime > parentRecord.startTime && parentRecord.duration == -1L) {
               if (parent.getChild(this.wpDocument) != null) {
                  Field child;
                  for (child = parent.getChild(this.wpDocument); child.getNextField(this.wpDocument) != null; child = child.getNextField(this.wpDocument)) {
                  }

                  child.setNextField(this.currentField2);
                  this.currentField2.setPreField(child);
               } else {
                  parent.setChild(this.currentField2);
                  this.currentField2.setParent(parent);
               }
            }
         }
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }

   /**
    * At a separator the field moves to its result and records the offset. A field with markers
    * gets a separator; an index 66 field kept as text is parsed as a hyperlink now, so its result
    * runs are tagged with the link.
    */
   private void finishRecord() {
      if (this.depth > 0) {
         this.currentField = this.fieldStates.elementAt(this.depth - 1);
         this.currentField.level = 20;
         this.currentField.endTime = this.baseOffset;
         if (this.currentField.visible && this.needsParagraphBreak()) {
            this.handleFieldPart(1);
         } else if (!this.breakFlag && this.currentField.index == 66) {
            this.parseHyperlink();
         }
      }

   }

   private long writeRowObjects(DoorsSheet targetSheet, int row, long startIdx) {
      LayoutLimits limits = this.fcState.paragraphStyle;
      if (limits != null) {
         // a direction of 0 is none in w:pPr: the paragraph keeps its style's
         if (limits.textDirection != 0) {
            this.wpModel.setTextDirection(this.fcState.baseAttributes, limits.textDirection);
         }
      }

      // Section 7 shares slot 2 with section 2, and section 5 also sets slot 6.
      int flagIndex = this.fieldType == 7 ? 2 : this.fieldType;
      if (!this.usedFlags[flagIndex] && this.wpModel.getBNIndex(this.fcState.baseAttributes) >= 0) {
         this.usedFlags[flagIndex] = true;
         if (this.fieldType == 5) {
            this.usedFlags[6] = true;
         }
      }

      // Width adjustment reads fcState.cache by run index, so it runs before joining changes the
      // run indexes.
      this.adjustCellWidths();
      this.mergeSimilarRuns();
      // Slot 0 is the paragraph element from startIdx to the end of its text, and slots 1 onward
      // are the runs. Runs ab and c starting at 100 give a paragraph over 100-103, and 103 is
      // returned as the next start.
      Object[] rowObjects = new Object[this.fcState.index + 1];
      long endIdx = startIdx;
      StyleState state;

      for (int i = 0; i < (state = this.fcState).index; ++i) {
         String text = state.names.elementAt(i);
         endIdx += (long) text.length();
         Element2 textElement = TextUtils2.newText(this.wpDocument, this.fcState.attributeHistory.elementAt(i), text.toCharArray());
         rowObjects[i + 1] = textElement;
      }

      rowObjects[0] = TextUtils2.createBlockElement(this.wpDocument, state.baseAttributes, startIdx, endIdx);
      targetSheet.setSingleRowObjectForFC(row, rowObjects);
      return endIdx;
   }

   /**
    * Reads a fldSimple: the instr attribute is the instruction and the children are the result.
    */
   private void handleInstrElement(Element element) {
      try {
         String instr = element.attributeValue("instr");
         if (instr == null || instr.length() == 0) {
            return;
         }

         ESimpleAttributeSet saved = this.currentAttrs.copyAttributes();
         this.pushRecord(false);
         this.currentField.startTime = this.baseOffset;
         // A recognized field written with markers gets its begin marker (from matchFieldKeyword),
         // the hidden instruction and a separator. Otherwise the instruction is kept in the record
         // for popRecord to handle.
         if (this.matchFieldKeyword(instr) && this.needsParagraphBreak()) {
            this.currentAttrs = saved.copyAttributes();
            this.markFieldHidden(this.currentAttrs, 0);
            this.appendText(this.currentAttrs, instr);
            this.currentField.level = 20;
            this.currentField.endTime = this.baseOffset;
            this.currentAttrs = saved.copyAttributes();
            this.handleFieldPart(1);
         } else {
            this.currentField.text = instr;
            this.currentField.level = 20;
            this.currentField.endTime = this.baseOffset;
         }

         this.currentAttrs = saved.copyAttributes();
         this.processChildren(element);
         this.currentAttrs = saved;
         this.popRecord();
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }

   /**
    * Copies a style holder's visible and locked flags to row attributes 16262 and 16261.
    */
   private void setRowExtAttrs(CellAttrHolder cellAttr, int row) {
      this.sheet.setRowExtAttrIndex(row, 16262, cellAttr.visible ? 1 : 0);
      this.sheet.setRowExtAttrIndex(row, 16261, cellAttr.locked ? 1 : 0);
   }

   private void parseHyperlink() {
      try {
         String instructionText = this.currentField.text.trim();
         // Runs at the separator of an index 66 field kept as text. Switches are cut off before
         // the target is read.
         if (instructionText.toUpperCase().indexOf("HYPERLINK ") < 0) {
            return;
         }

         instructionText = instructionText.substring(10);
         instructionText = instructionText.trim();
         if (instructionText.toUpperCase().endsWith("\\* MERGEFORMAT")) {
            // A MERGEFORMAT switch with two or fewer characters before it leaves no target.
            if (instructionText.length() <= "\\* MERGEFORMAT".length() + 2) {
               return;
            }

            instructionText = instructionText.substring(0, instructionText.length() - "\\* MERGEFORMAT".length());
            instructionText = instructionText.trim();
         }

         if (instructionText.length() < 3) {
            return;
         }

         String tooltipText = "";
         boolean isLocal = false;
         int hLinkType = 0;
         int tooltipIndex = instructionText.indexOf("\\o");
         // \o is taken as the tooltip only when a space precedes it. The text after it is kept as
         // given, quotes included.
         if (tooltipIndex > 0 && instructionText.charAt(tooltipIndex - 1) == ' ') {
            tooltipText = instructionText.substring(tooltipIndex + 2, instructionText.length()).trim();
            instructionText = instructionText.substring(0, tooltipIndex).trim();
         }

         tooltipIndex = instructionText.indexOf("\\t");
         if (tooltipIndex >= 0) {
            instructionText = instructionText.substring(0, tooltipIndex).trim();
         }

         tooltipIndex = instructionText.indexOf("\\s");
         if (tooltipIndex >= 0) {
            instructionText = instructionText.substring(0, tooltipIndex).trim();
         }

         // Example: HYPERLINK \l "_Top" leaves \l "_Top", then _Top once the quotes are removed,
         // which gives a local link of type 1.
         if (instructionText.startsWith("\\l")) {
            instructionText = instructionText.substring(2).trim();
            isLocal = true;
         }

         if (instructionText.startsWith("\"")) {
            instructionText = instructionText.substring(1).trim();
         }

         if (instructionText.endsWith("\"")) {
            instructionText = instructionText.substring(0, instructionText.length() - 1).trim();
         }

         if (isLocal) {
            int tailIndex = instructionText.indexOf("\"");
            if (tailIndex > 0) {
               instructionText = instructionText.substring(0, tailIndex).trim();
            }

            int spaceIndex = instructionText.indexOf(" ");
            if (spaceIndex > 0) {
               instructionText = instructionText.substring(0, spaceIndex).trim();
            }

            if (instructionText.toUpperCase().startsWith("OLE_LINK")) {
               this.fieldNames.addElement(instructionText);
            }

            // Link types: 1 for local targets, 3 for mail targets, and 0 for anything else, with a
            // leading file: prefix removed.
            hLinkType = 1;
         } else if (instructionText.indexOf("mailto:") >= 0) {
            hLinkType = 3;
         } else {
            if (instructionText.endsWith("\"")) {
               instructionText = instructionText.substring(0, instructionText.length() - 1).trim();
            }

            String lowerText = instructionText.toLowerCase();
            if (lowerText.startsWith("file:/") || lowerText.startsWith("file:\\")) {
               instructionText = instructionText.substring("file:/".length());
            }
         }

         this.createHyperlink(hLinkType, instructionText, tooltipText);
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }

    private DoorsSheet doorsSheet;

    private Vector<ESimpleAttributeSet> savedAttrs = new Vector<>();

    private Vector<Boolean> flagList = new Vector<>();

    private Hashtable<String, Element> elementsByName = new Hashtable<>();

    private Hashtable<String, Long> idsByName = new Hashtable<>();

    private Hashtable<String, Long> valuesByName = new Hashtable<>();

    private Vector<String> stringList = new Vector<>();

    private boolean[] stateFlags = new boolean[7];

    private void applyCellStyle(CellAttrHolder holder, ESimpleAttributeSet set) {
        // Applies a table style's main holder: its row value is the alignment, its col value times
        // 50 the indent, and its borders overwrite cellAttr's outer sides. Diagonals go to slots
        // 18-23 only when present.
        this.auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(holder.row));
        this.wpModel.setParaAlignType(set, holder.row);
        this.auxSheet.setCellObjectForFC(203, 10, Integer.valueOf(holder.col * 50));
        this.cellAttr.hasTopB = holder.cellAttr.hasTopB;
        this.cellAttr.tbType = holder.cellAttr.tbType;
        this.cellAttr.tbWidth = holder.cellAttr.tbWidth;
        this.cellAttr.tbColor = holder.cellAttr.tbColor;
        this.cellAttr.hasLeftB = holder.cellAttr.hasLeftB;
        this.cellAttr.lbType = holder.cellAttr.lbType;
        this.cellAttr.lbWidth = holder.cellAttr.lbWidth;
        this.cellAttr.lbColor = holder.cellAttr.lbColor;
        this.cellAttr.hasBottomB = holder.cellAttr.hasBottomB;
        this.cellAttr.bbType = holder.cellAttr.bbType;
        this.cellAttr.bbWidth = holder.cellAttr.bbWidth;
        this.cellAttr.bbColor = holder.cellAttr.bbColor;
        this.cellAttr.hasRightB = holder.cellAttr.hasRightB;
        this.cellAttr.rbType = holder.cellAttr.rbType;
        this.cellAttr.rbWidth = holder.cellAttr.rbWidth;
        this.cellAttr.rbColor = holder.cellAttr.rbColor;
        if (holder.cellAttr.hasLTopB) {
            this.auxSheet.setCellObjectForFC(203, 18, Integer.valueOf(holder.cellAttr.ltbType));
            this.auxSheet.setCellObjectForFC(203, 20, Float.valueOf(holder.cellAttr.ltbWidth));
            if (holder.cellAttr.ltbColor != null) {
                this.auxSheet.setCellObjectForFC(203, 19, Integer.valueOf(holder.cellAttr.ltbColor.getRGB()));
            }
        }
        if (holder.cellAttr.hasRTopB) {
            this.auxSheet.setCellObjectForFC(203, 21, Integer.valueOf(holder.cellAttr.rtbType));
            this.auxSheet.setCellObjectForFC(203, 23, Float.valueOf(holder.cellAttr.rtbWidth));
            if (holder.cellAttr.rtbColor != null) {
                this.auxSheet.setCellObjectForFC(203, 22, Integer.valueOf(holder.cellAttr.rtbColor.getRGB()));
            }
        }
        this.cellAttr.fillIndex = holder.cellAttr.fillIndex;
        this.cellAttr.hasFillEffect = holder.cellAttr.hasFillEffect;
        // Spacing follows tblCellSpacing: index × 100 when positive, -1 for 0, nothing when
        // negative.
        if (holder.index > 0) {
            this.auxSheet.setCellObjectForFC(203, 0, Integer.valueOf(holder.index * 100));
        } else if (holder.index == 0) {
            this.auxSheet.setCellObjectForFC(203, 0, -1);
        }
        // only the cell margins the style gives
        if (holder.rowSpan >= 0) this.auxSheet.setCellObjectForFC(203, 1, holder.rowSpan);
        if (holder.colSpan >= 0) this.auxSheet.setCellObjectForFC(203, 3, holder.colSpan);
        if (holder.width >= 0) this.auxSheet.setCellObjectForFC(203, 2, holder.width);
        if (holder.height >= 0) this.auxSheet.setCellObjectForFC(203, 4, holder.height);
        this.auxSheet.setCellObjectForFC(203, 6, holder.enabled ? 1 : 0);
    }

    private void applyAddinData() {
        try {
            // The fldData text is decoded by BitFlags and read as UTF-16LE add-in data for the
            // innermost Field. The element is then cleared so it is used once.
            FieldHandler addinHandler = (FieldHandler) this.wpDocument.getHandler(4);
            this.currentField2 = this.popField();
            Element parameterizedString = this.currentField.element;
            if (parameterizedString == null || addinHandler == null || this.currentField2 == null) {
                return;
            }
            String parameterizedStr = parameterizedString.getText();
            if (!HtmlUtils.isNotEmpty(parameterizedStr)) {
                return;
            }
            byte[] extractedText = BitFlags.decode(parameterizedStr);
            if (extractedText == null) {
                return;
            }
            addinHandler.setAddinData(this.currentField2, new String(extractedText, "utf-16le"));
            this.currentField.element = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a field separator at the current offset and moves the record to its result.
     */
    private void beginParagraph() {
        this.currentField.endTime = this.baseOffset;
        this.currentField.level = 20;
        this.handleFieldPart(1);
    }

    private void readFormFieldData() {
        try {
            FormFieldHandler formFieldHandler = (FormFieldHandler) this.wpDocument.getHandler(25);
            this.currentField2 = this.popField();
            Element formFieldDataElement = this.currentField.element;
            if (formFieldDataElement == null || formFieldHandler == null || this.currentField2 == null) {
                return;
            }
            String fieldDataStr = formFieldDataElement.getText();
            if (!HtmlUtils.isNotEmpty(fieldDataStr)) {
                return;
            }
            byte[] fieldDataBytes = BitFlags.decode(fieldDataStr);
            if (fieldDataBytes == null) {
                return;
            }
            // Data shorter than 36 bytes, or whose first int is not -1, is ignored.
            if (fieldDataBytes.length < 36) {
                return;
            }
            int cursor = 0;
            int headerLength = BitFlags.toInt(fieldDataBytes[0], fieldDataBytes[1], fieldDataBytes[2], fieldDataBytes[3]);
            if (headerLength != -1) {
                return;
            }
            cursor += 4;
            // Flag bits: bit 10 clear sets auto, a low byte of 5 marks a check box, bit 9 clear
            // means enabled, and bit 14 set means calculate on exit.
            short fieldFlags = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]);
            boolean showOnly = (fieldFlags >>> 10 & 1) == 0;
            formFieldHandler.setAuto(this.currentField2, showOnly);
            boolean checkBoxForm = (fieldFlags & 255) == 5;
            boolean enabled = (fieldFlags >>> 9 & 1) != 1;
            formFieldHandler.setEnabled(this.currentField2, enabled);
            boolean calculateOnExit = (fieldFlags >>> 14 & 1) == 1;
            formFieldHandler.setCalculateOnExit(this.currentField2, calculateOnExit);
            cursor += 2;
            // The stored size is halved before it is set.
            int exactlySize = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]) / 2;
            formFieldHandler.setExactlyValue(this.currentField2, exactlySize);
            // The rest is a sequence of length-prefixed UTF-16LE strings; unused ones are skipped.
            short bookmarkLen = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]);
            String bookmark;
            if (bookmarkLen > 0) {
                byte[] bookmarkBytes = new byte[bookmarkLen * 2];
                System.arraycopy(fieldDataBytes, cursor, bookmarkBytes, 0, bookmarkLen * 2);
                cursor += bookmarkBytes.length;
                bookmark = new String(bookmarkBytes, "utf-16le");
                formFieldHandler.setFormBookmark(this.currentField2, bookmark);
            }
            cursor += 2;
            int checkboxChecked = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]);
            // checked is true when the stored value is 1 or when the low flag byte is 5.
            boolean checked = checkboxChecked == 1 || checkBoxForm;
            formFieldHandler.setChecked(this.currentField2, checked);
            int defaultTextLen = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]);
            if (defaultTextLen > 0) {
                cursor += defaultTextLen * 2;
            }
            cursor += 2;
            int skippedTextLen = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]);
            if (skippedTextLen > 0) {
                cursor += skippedTextLen * 2;
            }
            cursor += 2;
            int helpTextLen = BitFlags.toShort(fieldDataBytes[cursor++], fieldDataBytes[cursor++]);
            if (helpTextLen > 0) {
                byte[] helpTextBytes = new byte[helpTextLen * 2];
                System.arraycopy(fieldDataBytes, cursor, helpTextBytes, 0, helpTextLen * 2);
                bookmark = new String(helpTextBytes, "utf-16le");
                formFieldHandler.setHelpText(this.currentField2, bookmark);
            }
            // A separator and a hidden single space are then written as the field's result.
            ESimpleAttributeSet attrs = this.currentAttrs.copyAttributes();
            this.currentField.level = 20;
            this.currentField.endTime = this.baseOffset;
            this.currentAttrs = attrs.copyAttributes();
            this.handleFieldPart(1);
            ESimpleAttributeSet lastAttrs = attrs.copyAttributes();
            this.markFieldHidden(lastAttrs, 1);
            this.appendText(lastAttrs, " ");
            this.currentAttrs = attrs.copyAttributes();
            this.currentField.element = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates the four ints of every open revision span and places them after any revision
     * data the run already has. With one insertion span open, a run gains 4 ints.
     */
    private void mergeRanges(ESimpleAttributeSet attrs) {
        int styleCount = this.cellSpans.size();
        if (styleCount > 0) {
            int[] newStyle = new int[styleCount * 4];
            for (int i = 0; i < styleCount; i++) {
                System.arraycopy(this.cellSpans.get(i), 0, newStyle, i * 4, 4);
            }
            int[] pentameter = this.wpModel.getRevision(attrs);
            if (pentameter != null) {
                int[] hexameter = newStyle.clone();
                newStyle = new int[hexameter.length + pentameter.length];
                System.arraycopy(pentameter, 0, newStyle, 0, pentameter.length);
                System.arraycopy(hexameter, 0, newStyle, pentameter.length, hexameter.length);
            }
            this.wpModel.setRevision(attrs, newStyle);
        }
    }

    private void readDropDownField() {
        try {
            FormFieldHandler dropDownFormFieldHandler = (FormFieldHandler) this.wpDocument.getHandler(25);
            this.currentField2 = this.popField();
            Element dropDownFieldElement = this.currentField.element;
            if (dropDownFieldElement == null || dropDownFormFieldHandler == null || this.currentField2 == null) {
                return;
            }
            String dropDownFieldStr = dropDownFieldElement.getText();
            if (!HtmlUtils.isNotEmpty(dropDownFieldStr)) {
                return;
            }
            byte[] dropDownFieldBytes = BitFlags.decode(dropDownFieldStr);
            if (dropDownFieldBytes == null) {
                return;
            }
            // Needs at least 42 bytes and a first int of -1.
            if (dropDownFieldBytes.length < 42) {
                return;
            }
            int cursor = 0;
            int headerLength = BitFlags.toInt(dropDownFieldBytes[0], dropDownFieldBytes[1], dropDownFieldBytes[2], dropDownFieldBytes[3]);
            if (headerLength != -1) {
                return;
            }
            cursor += 4;
            short flags = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            boolean enabled = (flags >>> 9 & 1) != 1;
            dropDownFormFieldHandler.setEnabled(this.currentField2, enabled);
            boolean calculateOnExit = (flags >>> 14 & 1) == 1;
            dropDownFormFieldHandler.setCalculateOnExit(this.currentField2, calculateOnExit);
            // The rest is a sequence of length-prefixed UTF-16LE strings; unused ones are skipped.
            int textLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            if (textLen > 0) {
                cursor += textLen * 2;
            }
            cursor += 2;
            int bookmarkLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            String bookmark;
            if (bookmarkLen > 0) {
                byte[] bookmarkBytes = new byte[bookmarkLen * 2];
                System.arraycopy(dropDownFieldBytes, cursor, bookmarkBytes, 0, bookmarkLen * 2);
                cursor += bookmarkBytes.length;
                bookmark = new String(bookmarkBytes, "utf-16le");
                dropDownFormFieldHandler.setFormBookmark(this.currentField2, bookmark);
            }
            cursor += 2;
            cursor += 2;
            int helpLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            if (helpLen > 0) {
                cursor += helpLen * 2;
            }
            cursor += 2;
            int skippedTextLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            if (skippedTextLen > 0) {
                cursor += skippedTextLen * 2;
            }
            cursor += 2;
            int statusTextLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            if (statusTextLen > 0) {
                byte[] statusTextBytes = new byte[statusTextLen * 2];
                System.arraycopy(dropDownFieldBytes, cursor, statusTextBytes, 0, statusTextLen * 2);
                cursor += statusTextBytes.length;
                bookmark = new String(statusTextBytes, "utf-16le");
                dropDownFormFieldHandler.setHelpText(this.currentField2, bookmark);
            }
            cursor += 2;
            int contentTextLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            if (contentTextLen > 0) {
                cursor += contentTextLen * 2;
            }
            cursor += 2;
            int lastTextLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            if (lastTextLen > 0) {
                cursor += lastTextLen * 2;
            }
            cursor += 2;
            cursor += 2;
            int itemCount = BitFlags.toInt(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++],
                    dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
            int dataLen = dropDownFieldBytes.length;
            // itemCount is rejected when negative or larger than the remaining bytes could hold at
            // two bytes per item.
            if (itemCount < 0 || itemCount > (dataLen - cursor) / 2) {
                return;
            }
            String[] itemTexts = new String[itemCount];
            String itemText;
            // Each item is a length followed by that many UTF-16LE characters. A zero length gives
            // a single space.
            for (int i = 0; i < itemCount && cursor + 2 < dataLen; i++) {
                int curItemLen = BitFlags.toShort(dropDownFieldBytes[cursor++], dropDownFieldBytes[cursor++]);
                cursor += curItemLen * 2;
                if (cursor > dataLen) {
                    return;
                }
                if (curItemLen > 0) {
                    byte[] itemBytes = new byte[curItemLen * 2];
                    System.arraycopy(dropDownFieldBytes, cursor - curItemLen * 2, itemBytes, 0, itemBytes.length);
                    itemText = new String(itemBytes, "utf-16le");
                } else {
                    itemText = " ";
                    cursor -= curItemLen * 2;
                }
                itemTexts[i] = itemText;
            }
            // The selected index comes from the low flag byte when that byte is 2 more than a
            // multiple of 4. 2 gives 0 and 6 gives 1; values above 130 subtract 130 first, so 134
            // gives 1. Out-of-range results fall back to 0.
            int selectedIndex = flags & 255;
            if ((selectedIndex - 2) % 4 != 0) {
                selectedIndex = 0;
            } else {
                selectedIndex = selectedIndex > 130 ? (selectedIndex - 130) / 4 : (selectedIndex - 2) / 4;
            }
            if (selectedIndex < 0 || selectedIndex >= itemCount) {
                selectedIndex = 0;
            }
            dropDownFormFieldHandler.setDropDownItems(this.currentField2, itemTexts);
            dropDownFormFieldHandler.setDropDownFormFillingVal(this.currentField2, selectedIndex);
            ESimpleAttributeSet attrs = this.currentAttrs.copyAttributes();
            this.currentField.level = 20;
            this.currentField.endTime = this.baseOffset;
            this.currentAttrs = attrs.copyAttributes();
            this.handleFieldPart(1);
            ESimpleAttributeSet lastAttrs = attrs.copyAttributes();
            this.markFieldHidden(lastAttrs, 1);
            this.appendText(lastAttrs, " ");
            this.currentAttrs = attrs.copyAttributes();
            this.currentField.element = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps rows curPosition..maxIndex-1 in a range element carrying the segment attributes, at
     * the next index of object 101, then clears those attributes. Does nothing when no row was
     * written.
     */
    private void flushSegment() {
        if (this.curPosition < this.maxIndex) {
            Element2 segment = ElementFactory.createRangeElement(this.wpDocument, this.context.segmentAttrs, this.curPosition, this.maxIndex);
            this.cellFormatter.setCellObjectForFC(101, this.context.segmentIndex++, segment);
            this.curPosition = this.maxIndex;
            this.context.segmentAttrs.setAttributes(CharCodes.emptyShorts);
        }
    }

    private void readTextFormField() {
        try {
            FormFieldHandler textFormFieldHandler = (FormFieldHandler) this.wpDocument.getHandler(25);
            this.currentField2 = this.popField();
            Element textFormFieldElement = this.currentField.element;
            if (textFormFieldElement == null || textFormFieldHandler == null || this.currentField2 == null) {
                return;
            }
            String textFormFieldStr = textFormFieldElement.getText();
            if (!HtmlUtils.isNotEmpty(textFormFieldStr)) {
                return;
            }
            byte[] textFormFieldBytes = BitFlags.decode(textFormFieldStr);
            if (textFormFieldBytes == null) {
                return;
            }
            // Needs at least 38 bytes and a first int of -1.
            if (textFormFieldBytes.length < 38) {
                return;
            }
            int cursor = 0;
            int headerLength = BitFlags.toInt(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++],
                    textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            if (headerLength != -1) {
                return;
            }
            short flags = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            boolean enabled = (flags >>> 9 & 1) != 1;
            textFormFieldHandler.setEnabled(this.currentField2, enabled);
            boolean calculateOnExit = (flags >>> 14 & 1) == 1;
            textFormFieldHandler.setCalculateOnExit(this.currentField2, calculateOnExit);
            int flag = 1;
            // The form type comes from the flag bit groups, tested from the widest mask down:
            // 10752 gives 5, 8704 gives 4, 6656 gives 3, bit 4096 gives 2, bit 2048 gives 1, and
            // none of them gives 0.
            if ((flags & 10752) == 10752) {
                flag = 5;
            } else if ((flags & 8704) == 8704) {
                flag = 4;
            } else if ((flags & 6656) == 6656) {
                flag = 3;
            } else if ((flags & 4096) == 4096) {
                flag = 2;
            } else if ((flags & 2048) == 2048) {
                flag = 1;
            } else {
                flag = 0;
            }
            textFormFieldHandler.setFormType(this.currentField2, flag);
            int stringLength = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            // A maximum length of 0 is stored as Integer.MAX_VALUE.
            stringLength = stringLength == 0 ? Integer.MAX_VALUE : stringLength;
            textFormFieldHandler.setMaxLen(this.currentField2, stringLength);
            cursor += 2;
            // The rest is a sequence of length-prefixed UTF-16LE strings; unused ones are skipped.
            int bookmarkLen = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            String bookmark;
            if (bookmarkLen > 0) {
                byte[] bookmarkBytes = new byte[bookmarkLen * 2];
                System.arraycopy(textFormFieldBytes, cursor, bookmarkBytes, 0, bookmarkLen * 2);
                cursor += bookmarkBytes.length;
                bookmark = new String(bookmarkBytes, "utf-16le");
                textFormFieldHandler.setFormBookmark(this.currentField2, bookmark);
            }
            cursor += 2;
            int defaultTextLen = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            String defaultText;
            if (defaultTextLen > 0) {
                byte[] defaultTextBytes = new byte[defaultTextLen * 2];
                System.arraycopy(textFormFieldBytes, cursor, defaultTextBytes, 0, defaultTextLen * 2);
                cursor += defaultTextBytes.length;
                defaultText = new String(defaultTextBytes, "utf-16le");
                textFormFieldHandler.setDefaultText(this.currentField2, defaultText);
            }
            cursor += 2;
            int formatLen = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            // A format string is parsed according to the form type. Without one, -1 is stored.
            if (formatLen > 0) {
                byte[] formatBytes = new byte[formatLen * 2];
                System.arraycopy(textFormFieldBytes, cursor, formatBytes, 0, formatLen * 2);
                cursor += formatBytes.length;
                defaultText = new String(formatBytes, "utf-16le");
                textFormFieldHandler.setTextFormFormat(this.currentField2,
                        BookmarkSupport.parseTextFormFormat(flag, defaultText));
            } else {
                textFormFieldHandler.setTextFormFormat(this.currentField2, -1);
            }
            cursor += 2;
            int skippedTextLen = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            if (skippedTextLen > 0) {
                cursor += skippedTextLen * 2;
            }
            cursor += 2;
            int helpTextLen = BitFlags.toShort(textFormFieldBytes[cursor++], textFormFieldBytes[cursor++]);
            if (helpTextLen > 0) {
                byte[] helpTextBytes = new byte[helpTextLen * 2];
                System.arraycopy(textFormFieldBytes, cursor, helpTextBytes, 0, helpTextLen * 2);
                defaultText = new String(helpTextBytes, "utf-16le");
                textFormFieldHandler.setHelpText(this.currentField2, defaultText);
            }
            this.currentField.element = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the column of each converted shape to the shape mediator's layers, then clears the
     * converter's id list and table.
     */
    private void addLayers() {
        if (this.fieldInfo != null) {
            ArrayList<Integer> shapeIds = this.fieldInfo.getIdList();
            IntObjectMap context = this.fieldInfo.getTable();
            if (shapeIds == null) {
                return;
            }
            int shapeCount = shapeIds.size();
            if (shapeCount > 0) {
                for (int i = 0; i < shapeCount; i++) {
                    Object shapeData = context.get(shapeIds.get(i).intValue());
                    SolidObject shape = null;
                    if (shapeData != null) {
                        shape = (SolidObject) this.fieldInfo.resourceManager.getShapeFactory().findObject((Integer) shapeData);
                    }
                    if (shape != null) {
                        ((WPShapeMediator) this.wpDocument.getHandler(2)).addLayer(shape.getColumnNumber());
                    }
                }
                shapeIds.clear();
                context.clear();
            }
        }
    }

    /**
     * Reads one footer part. The text it writes becomes a footer element at index row × 3 + col of
     * object 103. A missing part adds a blank footer only in the first row.
     */
    private void appendElement(Element el, int col, int row, ESimpleAttributeSet attrs) {
        if (el != null) {
            processChildren(el);
            if (this.curPosition < this.maxIndex) {
                Element2 footerElement = TextUtils2.newFooter(this.wpDocument, this.curPosition, this.maxIndex);
                this.cellFormatter.setCellObjectForFC(103, row * 3 + col, footerElement);
                this.curPosition = this.maxIndex;
            }
        } else if (row == 0) {
            this.addBlankCellAlt(col, attrs);
        }
    }

    private static final int FLAG_GROUPS_COUNT = 7;

    private static final int MAX_BLOCK_BORDER = 111;

    private int outlineLevel;

    /**
     * Builds footers as section 7 with style id 32. Each entry of footerParts, up to rowLimit, has
     * three parts; with no parts, three blank footers are made.
     */
    private void buildTableCells() {
        setSectionState(7);

        ESimpleAttributeSet set = new ESimpleAttributeSet(CharCodes.emptyShorts);
        STAttrStyleManager styleMgr = this.wpModel;
        styleMgr.setBasedStyle(set, styleMgr.getStyleIndexByID(32));

        int requested;
        int columnCount;
        if (this.context.footerParts == null) {
            addBlankCellAlt(0, set);
            addBlankCellAlt(1, set);
            addBlankCellAlt(2, set);
            return;
        }

        columnCount = this.context.footerParts.size();
        requested = this.context.rowLimit;

        if (columnCount > requested) {
            columnCount = requested;
        }

        for (int i = 0; i < columnCount; i++) {
            Element[] row = this.context.footerParts.get(i);
            if (row != null) {
                appendElement(row[0], 0, i, set);
                appendElement(row[1], 1, i, set);
                appendElement(row[2], 2, i, set);
            } else if (i == 0) {
                addBlankCellAlt(0, set);
                addBlankCellAlt(1, set);
                addBlankCellAlt(2, set);
            }
        }
    }

    // Consecutive entries of one group that share the same adjust width get that width multiplied by the run length.
    private void adjustCellWidths() {
        // Runs only when fcState.active is set. Group 0 ends any streak.
        if (!this.fcState.active) {
            return;
        }

        int streak = 0;
        int run = 0;
        int currentGroup = 0;
        short refWidth = 0;
        int startIndex = 0;

        for (int i = 0; i < fcState.index; i++) {
            int group = fcState.cache.get(i);
            if (group == 0) {
                if (streak > 1 && run > 1) {
                    for (int idx = startIndex; idx < startIndex + streak; idx++) {
                        ESimpleAttributeSet attrs = fcState.attributeHistory.elementAt(idx);
                        wpModel.setTextAdjustWidth(attrs, (short) (refWidth * run));
                    }
                }
                streak = 0;
                run = 0;
                currentGroup = 0;
                startIndex = 0;
                refWidth = 0;
                continue;
            }

            // An entry in the same group as the one before it just extends the streak.
            if (currentGroup == group) {
                streak++;
                continue;
            }

            // A new group with the same width as the streak's first entry extends both counts; a
            // different width closes the streak. Example: groups 1, 2 and 3, all of width 10, give
            // streak 3 and run 3, so each entry gets width 30.
            ESimpleAttributeSet current = fcState.attributeHistory.elementAt(i);
            if (streak == 0) {
                refWidth = wpModel.getTextAdjustWidth(current);
                startIndex = i;
                currentGroup = group;
                streak = 1;
                run = 1;
            } else {
                short width = wpModel.getTextAdjustWidth(current);
                if (refWidth == width) {
                    streak++;
                    run++;
                } else {
                    if (streak > 1 && run > 1) {
                        for (int idx = startIndex; idx < startIndex + streak; idx++) {
                            ESimpleAttributeSet attrs = fcState.attributeHistory.elementAt(idx);
                            wpModel.setTextAdjustWidth(attrs, (short) (refWidth * run));
                        }
                    }
                    startIndex = i;
                    refWidth = width;
                    run = 1;
                    streak = 1;
                }
                currentGroup = group;
            }
        }

        if (streak > 1 && run > 1) {
            for (int idx = startIndex; idx < startIndex + streak; idx++) {
                ESimpleAttributeSet attrs = fcState.attributeHistory.elementAt(idx);
                wpModel.setTextAdjustWidth(attrs, (short) (refWidth * run));
            }
        }
    }

    /**
     * Builds headers as section 2 with style id 31, the same way buildTableCells builds footers.
     */
    private void buildAltCells() {
        setSectionState(2);

        ESimpleAttributeSet set = new ESimpleAttributeSet(CharCodes.emptyShorts);
        STAttrStyleManager styleMgr = this.wpModel;
        styleMgr.setBasedStyle(set, styleMgr.getStyleIndexByID(31));

        int requested;
        int columnCount;
        if (this.context.headerParts == null) {
            addBlankCell(0, set);
            addBlankCell(1, set);
            addBlankCell(2, set);
            return;
        }

        columnCount = this.context.headerParts.size();
        requested = this.context.rowLimit;

        if (columnCount > requested) {
            columnCount = requested;
        }

        for (int i = 0; i < columnCount; i++) {
            Element[] row = this.context.headerParts.get(i);
            if (row != null) {
                buildCellFromElement(row[0], 0, i, set);
                buildCellFromElement(row[1], 1, i, set);
                buildCellFromElement(row[2], 2, i, set);
            } else if (i == 0) {
                addBlankCell(0, set);
                addBlankCell(1, set);
                addBlankCell(2, set);
            }
        }
    }

    /**
     * Writes an empty paragraph (one newline) at cellFormatter row maxIndex, advancing
     * baseOffsetAlt by one, and wraps that single row as the header for this column.
     */
    private void addBlankCell(int column, ESimpleAttributeSet attrs) {
        Object[] rowElements = new Object[2];
        long start = this.baseOffsetAlt;
        rowElements[0] = TextUtils2.createBlockElement(this.wpDocument, attrs, start, this.baseOffsetAlt = start + 1L);
        baseOffset = baseOffsetAlt;
        rowElements[1] = TextUtils2.newText(this.wpDocument, null, CharCodes.newlineChar);
        cellFormatter.setSingleRowObjectForFC(maxIndex, rowElements);

        int endIndex = ++maxIndex;
        Element2 header = TextUtils2.newHeader(this.wpDocument, curPosition, endIndex);
        cellFormatter.setCellObjectForFC(102, column, header);
        curPosition = maxIndex;
    }

    /**
     * Same as addBlankCell, but the row becomes a footer in object 103.
     */
    private void addBlankCellAlt(int column, ESimpleAttributeSet attrs) {
        Object[] rowElements = new Object[2];
        long start = this.baseOffsetAlt;
        rowElements[0] = TextUtils2.createBlockElement(this.wpDocument, attrs, start, this.baseOffsetAlt = start + 1L);
        baseOffset = baseOffsetAlt;
        rowElements[1] = TextUtils2.newText(this.wpDocument, null, CharCodes.newlineChar);
        cellFormatter.setSingleRowObjectForFC(maxIndex, rowElements);

        int endIndex = ++maxIndex;
        Element2 footer = TextUtils2.newFooter(this.wpDocument, curPosition, endIndex);
        cellFormatter.setCellObjectForFC(103, column, footer);
        curPosition = maxIndex;
    }

    /**
     * Writes {, | or } as hidden field text at the current offset: 0 begin, 1 separator, anything
     * else end.
     */
    private void writeFieldMarker(int markerType) {
        String marker;
        if (markerType == 0) {
            marker = "{";
        } else if (markerType == 1) {
            marker = "|";
        } else {
            marker = "}";
        }
        markFieldHidden(currentAttrs, 0);
        appendText(currentAttrs, marker);
    }

    /**
     * Reads the children in order inside an attribute scope, so rPr changes stay within the
     * element.
     */
    private void processChildren(Element element) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        pushAttributes();
        int count = children.size();
        for (int i = 0; i < count; ++i) {
            processElement((Element) children.get(i));
        }
        popAttrSet();
    }

    private void processElement(Element element) {
        if (element == null) {
            return;
        }
        // Dispatches on tag length first, then on the name. Unmatched tags, fldChar, and rt and
        // rubyBase after setting the ruby mode fall through to reading their children.
        String tag = element.getName();
        int length = tag.length();
        String text;
        if (length == 1) {
            if ("t".equals(tag)) {
                // Newlines inside t are removed rather than turned into breaks.
                text = element.getText().replaceAll("\n", "");
                appendText(text);
                return;
            }
            if ("r".equals(tag)) {
                // Each r saves context.pendingIndex around its children.
                resetPending();
                processChildren(element);
                flushPendingValue();
                return;
            }
            if ("p".equals(tag)) {
                processChildren(element);
                // The first paragraph that ends in a table stops later pPr elements from setting
                // tableType.
                if (hasDocAttrs && colIndex > 0) {
                    hasDocAttrs = false;
                }
                applyBaseStyle();
                return;
            }
        } else if (length == 2) {
            if ("br".equals(tag)) {
                readBreakType(element);
                return;
            }
            if ("rt".equals(tag)) {
                TextRunAttr listener = activeEntry;
                if (listener != null) {
                    listener.type = 1;
                }
            }
        } else if (length != 3) {
            if (length == 4) {
                if ("pict".equals(tag)) {
                    importShape(element);
                    return;
                }
                if ("ruby".equals(tag)) {
                    // A ruby collects its rt and rubyBase text into a fresh entry, then writes it
                    // once through emitSymbol.
                    activeEntry = new TextRunAttr();
                    processChildren(element);
                    emitSymbol();
                    activeEntry = null;
                    return;
                }
            } else if (length == 5) {
                if ("hlink".equals(tag)) {
                    // A hlink written as a full field (handleHyperlink returns false) has already
                    // read its children and pushed no link.
                    if (handleHyperlink(element)) {
                        processChildren(element);
                        popHyperlink();
                    }
                    return;
                }
            } else if (length != 6) {
                if (length == 7) {
                    if ("fldChar".equals(tag)) {
                        handleFieldChar(element);
                    } else {
                        if ("endnote".equals(tag)) {
                            processNote(element, false);
                            return;
                        }
                        if ("drawing".equals(tag)) {
                            importShape(element);
                            return;
                        }
                        if ("delText".equals(tag)) {
                            text = element.getText();
                            appendText(text);
                            return;
                        }
                        if ("fldData".equals(tag)) {
                            // fldData belongs to the innermost open field and is read when that
                            // field ends.
                            if (depth > 0) {
                                currentField = fieldStates.elementAt(depth - 1);
                                ElementRecord record = currentField;
                                record.element = element;
                            }
                            return;
                        }
                    }
                } else if (length == 8) {
                    if ("rubyBase".equals(tag)) {
                        TextRunAttr listener = activeEntry;
                        if (listener != null) {
                            listener.type = 2;
                        }
                    } else if ("footnote".equals(tag)) {
                        processNote(element, true);
                        return;
                    }
                } else if (length == 9) {
                    if ("fldSimple".equals(tag)) {
                        pushAttributes();
                        handleInstrElement(element);
                        popAttrSet();
                        return;
                    }
                    if ("instrText".equals(tag)) {
                        text = element.getText();
                        appendText(text);
                        return;
                    }
                } else if (length == 10) {
                    if ("annotation".equals(tag)) {
                        handleBookmarkOrComment(element);
                        return;
                    }
                    if ("endnoteRef".equals(tag)) {
                        setNoteDefaults(false);
                        return;
                    }
                    if ("softHyphen".equals(tag)) {
                        text = "\u001f";
                        appendText(text);
                        return;
                    }
                } else if (length != 11) {
                    if ("delInstrText".equals(tag)) {
                        text = element.getText();
                        appendText(text);
                        return;
                    }
                    if ("noBreakHyphen".equals(tag)) {
                        text = "\u001e";
                        appendText(text);
                        return;
                    }
                } else if ("footnoteRef".equals(tag)) {
                    setNoteDefaults(true);
                    return;
                }
            } else {
                if ("object".equals(tag)) {
                    importShape(element);
                    return;
                }
                if ("sectPr".equals(tag)) {
                    context.parseSectionProperties(element);
                    return;
                }
                if ("rubyPr".equals(tag)) {
                    if (activeEntry != null) {
                        readRubyProperties(element);
                    }
                    return;
                }
            }
        } else {
            if ("tbl".equals(tag)) {
                importTable(element);
                return;
            }
            if ("pPr".equals(tag)) {
                StyleState state = fcState;
                // pPr fills the paragraph's base attributes. Inside a table, before the first
                // paragraph end, it also sets tableType.
                state.paragraphStyle = context.properties.parseParagraphProperties(element, state.baseAttributes, null, false, colIndex > 0);
                StyleState state2 = fcState;
                state2.currentAttributes = context.properties.paragraphData;
                if (hasDocAttrs && colIndex > 0) {
                    LayoutLimits layout = state2.paragraphStyle;
                    tableType = layout;
                }
                return;
            }
            if ("rPr".equals(tag)) {
                context.properties.parseRunProperties(element, currentAttrs, false);
                return;
            }
            if ("tab".equals(tag)) {
                text = "\t";
                appendText(text);
                return;
            }
            if ("sym".equals(tag)) {
                readSymbolChar(element);
                return;
            }
        }
        processChildren(element);
    }

    /**
     * Reads one header part into object 102 at index row × 3 + column. A missing part makes a
     * blank header only for row 0.
     */
    private void buildCellFromElement(Element element, int column, int row, ESimpleAttributeSet attrs) {
        if (element != null) {
            processChildren(element);
            if (curPosition < maxIndex) {
                Element2 header = TextUtils2.newHeader(wpDocument, curPosition, maxIndex);
                cellFormatter.setCellObjectForFC(102, row * 3 + column, header);
                curPosition = maxIndex;
            }
        } else if (row == 0) {
            addBlankCell(column, attrs);
        }
    }

    private void popField2() {
        int length = fieldList.size();
        if (length > 0) {
            fieldList.removeElementAt(length - 1);
        }
    }

    /**
     * Makes the innermost remaining record current, or null when no field is open.
     */
    private void popFieldState() {
        ElementRecord record = null;
        if (depth > 0) {
            record = fieldStates.elementAt(depth - 1);
        }
        currentField = record;
    }

    /**
     * Local links (type 1): _Top targets the top of the document, other names starting with _ drop
     * the underscore, and the rest keep the name. The link is stored at the next auxSheet2 column
     * of object 30 and pushed on the link stack.
     */
    private void createHyperlink(int type, String target, String tip) {
        currentLink = new HyperLink();
        currentLink.setSheet(this.cellFormatter);
        currentLink.setWPSheetID(this.cellFormatter.getID());
        if (type == 1) {
            if (target.equalsIgnoreCase("_Top")) {
                currentLink.setWPTarget(0);
                currentLink.setWPType(0);
                currentLink.setWPBookmarkName(target);
                target = DocumentLabels.topDocument;
            } else if (target.startsWith("_")) {
                currentLink.setWPTarget(1);
                currentLink.setWPType(1);
                currentLink.setWPBookmarkName(target);
                target = target.substring(1);
            } else {
                currentLink.setWPTarget(2);
                currentLink.setWPType(2);
                currentLink.setWPBookmarkName(target);
            }
            currentLink.setHyperlinkType(1);
        }
        currentLink.setHyperlink(type, target);
        if (tip != null && tip.length() > 0) {
            currentLink.setTipText(tip);
        }
        if (type != 1) {
            currentLink.setIsEditable(true);
        }
        currentLink.setIsTextFieldEditable(true);
        cellCount3 = auxSheet2.getColumnCount(30);
        auxSheet2.setCellObjectForFC(30, cellCount3, currentLink);
        hyperLinks.add(currentLink);
        linkBuffer.add(cellCount3);
    }

    private boolean handleHyperlink(Element element) {
        String target;
        try {
            target = element.attributeValue("dest");
            if (HtmlUtils.isNotEmpty(target)) {
                String tip = element.attributeValue("screenTip");
                int type = 0;
                // Mail targets get type 3. Otherwise file: prefixes with three, two or one slashes
                // are cut, and %20 becomes a space.
                if (target.indexOf("mailto:") >= 0) {
                    type = 3;
                } else {
                    if (target.startsWith("file:///")) {
                        target = target.substring(8);
                    } else if (target.startsWith("file://")) {
                        target = target.substring(7);
                    } else if (target.startsWith("file:/")) {
                        target = target.substring(6);
                    }
                    target = target.replaceAll("%20", " ");
                }
                createHyperlink(type, target, tip);
            }
            target = element.attributeValue("bookmark");
            if (HtmlUtils.isNotEmpty(target)) {
                String tip = element.attributeValue("screenTip");
                // While breakFlag is set, a bookmark link is written as a full field, which reads
                // the children itself. false tells processElement not to read them again or pop a
                // link.
                if (breakFlag) {
                    String field = "Hyperlink \\l \"" + target + "\"";
                    if (HtmlUtils.isNotEmpty(tip)) {
                        field = field + " \\o \"" + tip + "\"";
                    }
                    writeComment(field, element);
                    return false;
                }
                if (target.toUpperCase().startsWith("OLE_LINK")) {
                    fieldNames.addElement(target);
                }
                createHyperlink(1, target, tip);
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Pops the innermost link and makes the enclosing link and its column current.
     */
    private void popHyperlink() {
        int len;
        currentLink = null;
        int size = hyperLinks.size();
        if (size > 0) {
            len = size - 1;
            hyperLinks.removeElementAt(len);
            linkBuffer.remove(len);
            if (len > 0) {
                currentLink = hyperLinks.elementAt(len - 1);
                cellCount3 = linkBuffer.get(len - 1);
            }
        }
    }

    // Turns a MACROBUTTON field into a CUSTOM field that shows the button text.
    private void handleMacroButtonField() {
        try {
            // Only held instruction runs are used; a field without any writes nothing.
            int fieldCount = currentField.names.size();
            if (fieldCount <= 0) {
                return;
            }
            String instr = "";
            int idx = 0;
            while (idx < fieldCount) {
                instr = instr + currentField.names.elementAt(idx);
                ++idx;
            }
            int macroIndex = instr.toUpperCase().indexOf("MACROBUTTON");
            if (macroIndex < 0) {
                return;
            }
            String substring = instr.substring(macroIndex + 11);
            int spaces = 0;
            if (substring.length() > 0) {
                do {
                    int c = substring.charAt(spaces);
                    if (c != 32) {
                        break;
                    }
                    ++spaces;
                } while (spaces < substring.length());
            }
            // end is the offset just past the macro name. For MACROBUTTON Foo Click here, end is
            // 15.
            int start = macroIndex + 11 + spaces;
            int trimmed = (substring = substring.trim()).indexOf(" ");
            int end = trimmed < 0 ? start + substring.length() : start + trimmed;

            ESimpleAttributeSet displayStyle = null;
            StringBuffer command = new StringBuffer();
            int pos = 0;
            boolean first = true;
            idx = 0;
            while (idx < fieldCount) {
                int l;
                String segment = currentField.names.elementAt(idx);
                pos += segment.length();
                // Text after end becomes the display text: the tail of the run crossing end,
                // without leading spaces, then every later run whole. For the example this gives
                // Click here. A leading \* MERGEFORMAT is dropped.
                if (pos > end) {
                    if (first) {
                        l = segment.length();
                        int take = pos - end;
                        substring = segment.substring(l - take);
                        l = 0;
                        while (substring.charAt(l) == 32) {
                            ++l;
                            if (l >= take) break;
                        }
                        substring = substring.substring(l).trim();
                        if (substring.toUpperCase().startsWith("\\* MERGEFORMAT")) {
                            substring = substring.substring(14).trim();
                        }
                        if (substring.length() > 0) {
                            displayStyle = currentField.attributeSets.elementAt(idx);
                            command.append(substring);
                        }
                        first = false;
                    } else {
                        substring = segment;
                        if (substring.toUpperCase().startsWith("\\* MERGEFORMAT")) {
                            substring = substring.substring(14).trim();
                        }
                        if (substring.length() > 0) {
                            displayStyle = currentField.attributeSets.elementAt(idx);
                            command.append(substring);
                        }
                    }
                }
                ++idx;
            }
            if (command.length() <= 0 || displayStyle == null) {
                return;
            }
            // Writes a new field with index 126 at the current offset: a hidden CUSTOM
            // instruction, a separator, then the display text in the attributes of the last run
            // that contributed to it.
            ESimpleAttributeSet stored = this.currentAttrs.copyAttributes();
            ElementRecord begin = currentField;
            begin.level = 19;
            begin.startTime = baseOffset;
            begin.index = 126;
            handleFieldPart(0);
            this.currentAttrs = stored.copyAttributes();
            markFieldHidden(currentAttrs, 0);
            String instrText = "CUSTOM \"" + command.toString() + "\" " + "\\* MERGEFORMAT";
            appendText(currentAttrs, instrText);
            ElementRecord separator = currentField;
            separator.level = 20;
            separator.endTime = baseOffset;
            currentAttrs = stored.copyAttributes();
            handleFieldPart(1);
            markFieldHidden(displayStyle, 1);
            appendText(displayStyle, command.toString());
            ElementRecord endRecord = currentField;
            endRecord.duration = baseOffset;
            currentAttrs = stored.copyAttributes();
            handleFieldPart(2);
            popField2();
            this.currentAttrs = stored;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Records the note to be read after the body. The reference mark is written unless suppressRef
     * is on.
     */
    private void processNote(Element element, boolean isFootnote) {
        if (isFootnote) {
            wpModel.setNoteType(currentAttrs, 2);
            offsetList.addElement(baseOffset);
            elementStack.addElement(element);
            ++count;
        } else {
            wpModel.setNoteType(currentAttrs, 1);
            cellPositions.addElement(baseOffset);
            commentElements.addElement(element);
            ++cellCount2;
        }

        String suppress = element.attributeValue("suppressRef");
        if ("on".equals(suppress)) {
            wpModel.setNoteTextType(currentAttrs, 2);
        } else {
            wpModel.setNoteTextType(currentAttrs, 1);
            appendText(TextConstants.startTextString);
        }
    }

    // Releases the references held while importing.
    private void clearState() {
        workBook = null;
        attrPool = null;
        cellAttr = null;
        sheet = null;
        auxSheet = null;
        if (fieldInfo != null) {
            fieldInfo.reset();
            fieldInfo = null;
        }
        if (gridProps != null) {
            gridProps.clear();
            gridProps = null;
        }
        if (colMarkers != null) {
            colMarkers.clear();
            colMarkers = null;
        }
        if (sheetList != null) {
            sheetList.clear();
            sheetList = null;
        }
        if (altBuffer != null) {
            altBuffer.clear();
            altBuffer = null;
        }
        if (rangeGroups != null) {
            rangeGroups.clear();
            rangeGroups = null;
        }
        if (ranges != null) {
            ranges.clear();
            ranges = null;
        }
        if (pageProps != null) {
            pageProps.clear();
            pageProps = null;
        }
        if (attrStack != null) {
            attrStack.clear();
            attrStack = null;
        }
        if (flagStack != null) {
            flagStack.clear();
            flagStack = null;
        }
        if (rowStack != null) {
            rowStack.clear();
            rowStack = null;
        }
        if (conditionalStyles != null) {
            conditionalStyles.clear();
            conditionalStyles = null;
        }
        if (flagStack2 != null) {
            flagStack2.clear();
            flagStack2 = null;
        }
        if (boolStack != null) {
            boolStack.clear();
            boolStack = null;
        }

        usedFlags = null;
    }

	private int pinyinIndex;

	private TextRunAttr TextAttr;

	
	
	private int ct;

	private DrawingConverter es;

		

	private String tempName;

	private int tempIndex;

	private boolean hasAltOffset;

	private int fieldStateCount;

	/** OLE_LINK域的起始偏移量 */
	private Vector<Long> tText = new Vector<>();

	/** OLE_LINK域的结束偏移量 */
	private Vector<Long> tText2 = new Vector<>();

	private boolean[] se = new boolean[7];

  
	/**递归查找单元格标签并解析
	 *
	 * @param path 要查找的标签
	 */
	private void select(Element path, int document, CellAttrHolder row, boolean div, Vector<Long> offsets){

		// Searches wrappers between tr and tc at any depth. Each tc found records its start offset
		// and is read as a cell.
		List list = path.elements();

		if(list == null){
			return;
		}

		int size = list.size();

		for(int i = 0; i < size; i++){

			Element log = (Element) list.get(i);

			if(log == null){
				continue;
			}

			if("TC".equalsIgnoreCase(log.getName())){//如果是单元格标签

				offsets.addElement(hasSecondaryId ? baseOffsetAlt : defaultOffset);

				parseCell(log, document, row, div);

			}else{
				select(log, document, row, div, offsets);
			}
		}
	}

    /**
	 * 设置注释类型并输出起始字符
	 * @param tag
	 */
	private void setNoteDefaults(boolean tag){
		// Used for footnoteRef and endnoteRef inside note text, where the mark is always written.
		wpModel.setNoteType(currentAttrs, tag ? 2 : 1);
		wpModel.setNoteTextType(currentAttrs, 1);
		appendText(TextConstants.startTextString);
	}

	/**
	 * 将解析的书签放在vector内
	 */
	private Vector<Bookmark> buildBookmarks(){


		try{
			int size = bookmarkNames.size();
			if(size > 0){

				Vector<Bookmark> vector = new Vector<Bookmark>(size);
				for(int i=0; i<size; i++){
					String key = bookmarkNames.elementAt(i);
					String key2 = bookmarkKeys.elementAt(i);
					// An OLE_LINK bookmark is kept only when a hyperlink named it. Every matching
					// name is removed from fieldNames.
					if(key2.startsWith("OLE_LINK")){
						int j=0;
						boolean b = false;
						while(j<fieldNames.size()){
							if((key2.equals(fieldNames.elementAt(j)))){
								fieldNames.removeElementAt(j);
								b = true;
							}else{
								j=j+1;
							}
						}
						if(!b){
							continue;
						}

					}
					if (HtmlUtils.isNotEmpty(key2)&&bookmarkOffsets.containsKey(key) && bookmarkEnds.containsKey(key)) {


						long offset =  bookmarkOffsets.get(key);
						long offset2 =  bookmarkEnds.get(key);
						// An end before the start, or in another offset band, collapses the
						// bookmark to its start.
						if (offset > offset2 || !inSameSegment(offset, offset2)) {
							offset2 = offset;
						}
						Bookmark bookmark = new Bookmark();
						bookmark.setName(key2);
						bookmark.setType(BookmarkSupport.getBookmarkType(key2));
						bookmark.setStart(fieldWriter.addPosition(offset, false));
						bookmark.setEnd(fieldWriter.addPosition(offset2, false));
						vector.add(bookmark);

					}
				}

				return vector;
			}
		}catch(Exception e){}

		return null;
	}

	/**
	 * 解析图形标签并插入对象占位符
	 * @param log
	 */
	private void importShape(Element log){
		String path = docPath;


		if(fieldInfo == null){
			fieldInfo = new DrawingConverter(path, auxSheet2, wpDocument, doorsContext,this);
		}

		//保存当前的属性，用于恢复
		ESimpleAttributeSet localParaAttrSet = currentAttrs.copyAttributes();

		//把解析好的drawing标签传递给DrawingConverter
		SolidObject s = fieldInfo.convertDrawing(log);

		//如果类型符合，插入对象的占位符并设置位置
		if(s != null && s.getParentObject() == null){
			int borderType = s.getObjectType();
			int po = this.fieldType;
			// Outside sections 0, 2 and 7, only inline shapes (layout 6) that are not of type 1 or
			// 7 are placed.
			if(po != 0 && po != 2 && po != 7 && (borderType == 1 || borderType == 7 || s.getLayoutType() != 6)){
				return;
			}
			int number = s.getColumnNumber();
			if(number > -1){
				wpModel.setAutoshape(currentAttrs, number);
				// The placeholder is a backspace carrying the autoshape number. Its offset is
				// baseOffset - 1, because appendText has already moved past it.
				appendText(currentAttrs, String.valueOf('\b'));
				int positionId = fieldWriter.addPosition(baseOffset - 1, true);
				s.setPositionID(positionId);
				// Types 22 and 21 pass the position id on to their children.
				if(borderType == 22 || borderType == 21){
					FcShapeLayout.setPositionIdRecursive(s, positionId);
				}
				if(s.getLayoutType() == 6 && this.currentLink != null){
					s.setHyperLinkPointer(this.cellCount3);
				}

			}

		}
		// The placeholder run keeps the autoshape attribute in its stored set, while later text
		// continues with the saved copy.
		currentAttrs = localParaAttrSet;

	}

	/**
	 * 根据书签位置应用OLE_LINK链接
	 */
	private void applyOleLinks(){
		try{
			String key = null;
			int size = linkTexts.size();
			// The five parallel lists must have equal sizes.
			if(size != tText.size() || size != tText2.size() || size != linkTypes.size()){
				return;
			}
			PasteLinkHandler pm = (PasteLinkHandler)wpDocument.getHandler(1);
			for(int i=0; i<size; i++){
				key = null;
				String keya = linkTexts.elementAt(i);
				int sizea = bookmarkKeys.size();
				// Finds the bookmark id by name, ignoring case. The last match wins.
				for(int j=0; j<sizea; j++){
					String keyb = bookmarkKeys.elementAt(j);
					if(keyb.equalsIgnoreCase(keya)){
						key = bookmarkNames.elementAt(j);
					}
				}
				if(key == null)
					continue;

				long x = 0;
				long y = 0;

				if(bookmarkOffsets.get(key) != null){
					x = bookmarkOffsets.get(key);
				}else{
					x = -1;
				}
				if(bookmarkEnds.get(key) != null){
					y = bookmarkEnds.get(key);
				}else{
					y = -1;
				}
				// Requires a bookmark whose start lies before its end, and a field range that
				// starts at 0 or more and is not empty.
				if(x > -1 && x < y){
					long offset = tText.elementAt(i);
					long offset2 = tText2.elementAt(i);
					int linkType = cellProps.get(i);
					int linkTypea = linkTypes.get(i);
					if(offset < offset2 && offset >= 0){
						int index = -1;
						if(idIndex != null && idIndex.get(keya) != null){
							index = idIndex.get(keya);
						}
						pm.createLinkPair(index, x, y,linkType , linkTypea , offset, offset2);
					}
				}
			}
		}catch(Exception e){
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * 取出括号内的文本，按偏移量找到对应的属性后输出
	 * @param str
	 * @param offset
	 */
	private void applyFieldResult(String str, int offset){
		// Strips the text up to ( and after the last ), moving offset by the characters cut, and
		// writes the rest with the held run at that offset, or empty attributes. For \s(x) at
		// offset 8 the text is x and the offset 11.
		try{
			int j = str.indexOf("(");
			if(j >= 0){
				str = str.substring(j+1);
				offset = offset + j + 1;
			}
			j = str.lastIndexOf(")");
			if(j > 0){
				str = str.substring(0, j);
			}
			if(str.length() < 1){
				return;
			}
			ESimpleAttributeSet a = new ESimpleAttributeSet(CharCodes.emptyShorts);
			int sizea = currentField.names.size();
			int p = 0;
			for(int i = 0; i < sizea; i++){
				String keya = currentField.names.elementAt(i);
				if(offset >= p && offset < p + keya.length()){
					a = currentField.attributeSets.elementAt(i);
					break;
				}
				p += keya.length();
			}
			appendText(a, str);

		}catch(Exception e){
			FcShapeLayout.logException(e);
		}
	}

	private int countChar(char k, String str){
		if(str == null || str.length() == 0){
			return 0;
		}
		int len = str.length();
		int count = 0;
		for(int i = 0; i < len; i++){
			if(k == str.charAt(i)){
				count = count + 1;
			}
		}
		return count;
	}

	/**
	 * 取最后一个正在解析的字段
	 */
	private Field popField(){
		// Returns the innermost Field without removing it; popField2 removes it.
		int size = fieldList.size();
		if(size > 0){
			return fieldList.elementAt(size - 1);
		}
		return null;
	}

	
	/**
	 * 获取OLE_LINK的字段，再从书签里锁定相应位置进行定位
	 */
	private void parseOleLink(){
		try{
			// The instruction must contain word.document and an \a switch. \r gives type 1, \t or
			// \h type 0, and none of them no link.
			if(currentField.text.toLowerCase().indexOf("word.document") < 0){
				return;
			}
			int i = currentField.text.lastIndexOf("\\a");
			if(i < 0){
				return;
			}
			String key = currentField.text.substring(0, i).trim();
			String targetA = currentField.text.substring(i).trim().toLowerCase();
			int type = 0;
			if(targetA.indexOf("\\r") >= 0){
				type = 1;
			}else if(targetA.indexOf("\\t") >= 0 || targetA.indexOf("\\h") >= 0){
				type = 0;
			}else{
				return;
			}
			// The name starts at the last OLE_LINK and loses a trailing quote. The field's start
			// and the current offset bound the link.
			i = key.toUpperCase().lastIndexOf("OLE_LINK");
			if(i <= -1){
				return;
			}
			String targetB = key.substring(i);
			if(targetB.endsWith("\"")){
				targetB = targetB.substring(0, targetB.length() - 1);
			}
			tText.add(Long.valueOf(this.currentField.startTime));
			tText2.add(Long.valueOf(baseOffset));
			linkTexts.add(targetB);
			cellProps.add(-1);
			linkTypes.add(type);
		}catch(Exception e){
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * 0:开始、1:分隔、2:结束
	 */
	private void handleFieldPart(int state){
		try{
			// Begin: a new unlocked Field with the record's index is stored in auxSheet2 object 64
			// at column ct and gets a position for the start offset. A top-level field goes to
			// fieldListB; a nested one is linked below its parent.
			if(state == 0){
				this.writeFieldMarker(0);
				currentField2 = new Field();
				currentField2.setLocked(false);
				currentField2.setShowCode(false);
				currentField2.setFieldID(currentField.index);
				fieldList.add(currentField2);
				fieldHandlers.put(currentField2, currentField);
				currentField2.setOwnCol(ct);
				auxSheet2.setCellObjectForFC(64, ct++, currentField2);
				currentField2.setStartID(fieldWriter.addPosition(currentField.startTime, true));
				if(fieldList.size() == 1){
					fieldListB.addElement(currentField2);
				}else{
					linkFieldChild();
				}
			}else if(state == 1){
				this.writeFieldMarker(1);
				currentField2 = popField();
				if(currentField2 != null){
					// The separator was written at endTime, so endTime + 1 is just past it.
					currentField2.setMiddleID(fieldWriter.addPosition(currentField.endTime + 1, false));
				}
			}else if(state == 2){
				this.writeFieldMarker(2);
				currentField2 = popField();
				if(currentField2 != null){
					// duration + 1 is just past the end marker written at duration.
					currentField2.setEndID(fieldWriter.addPosition(currentField.duration + 1, false));
				}
			}
		}catch(Exception e){
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * 输出拼音标注
	 */
	private void emitSymbol(){
		try{
			TextRunAttr tra = activeEntry;
			// Both ruby text and base text are needed.
			if(tra == null || !HtmlUtils.isNotEmpty(tra.value) || !HtmlUtils.isNotEmpty(tra.hint)){
				return;
			}
			// type -1 lets the appendText below write to the document instead of the entry.
			tra.type = -1;
			int justify = 0;
			if(HtmlUtils.isNotEmpty(tra.name)){
				if("left".equalsIgnoreCase(activeEntry.name)){
					justify = 1;
				}else if("right".equalsIgnoreCase(activeEntry.name)){
					justify = 2;
				}else{
					justify = 0;
				}
			}
			// Sizes are half-points. hps 10 gives 5, hpsBaseText 21 gives 10.5, and hpsRaise 20
			// then gives space 10 + 1 - 10 = 1.
			float size = wpModel.getFontSize(activeEntry.attrs, fcState.baseAttributes);
			if(HtmlUtils.isNotEmpty(activeEntry.text)){
				size = NumberUtil2.parseFloat(activeEntry.text) / 2;
			}
			float size2 = wpModel.getFontSize(activeEntry.paraAttrs, fcState.baseAttributes);
			if(HtmlUtils.isNotEmpty(activeEntry.alias)){
				size2 = NumberUtil2.parseFloat(activeEntry.alias) / 2;
			}
			float space = 0;
			if(HtmlUtils.isNotEmpty(activeEntry.title)){
				space = NumberUtil2.parseFloat(activeEntry.title) / 2 + 1 - (int)size2;
			}
			// A missing font color becomes Integer.MIN_VALUE.
			int color = wpModel.getFontColorRGB(activeEntry.attrs);
			if(wpModel.getFontColor(activeEntry.attrs)== null){
				color = Integer.MIN_VALUE;
			}
			String fontName;
			
			if(AttributeUtil.hasAttribute(activeEntry.attrs, -58, wpDocument)){
				if(wpModel.isFarEastScript(activeEntry.attrs)){
					fontName = wpModel.getAsiaNameForFC(activeEntry.attrs);
				}else{
					fontName = wpModel.getLatinNameForFC(activeEntry.attrs);
				}
			}else{
				fontName = wpModel.getLatinNameForFC(activeEntry.attrs);
			}
			
			
			appendText(activeEntry.paraAttrs, activeEntry.hint);
			
			char[] cs = activeEntry.value.toCharArray();
			int l = cs.length;
			int radiocate = 0;
			boolean num = false;
			// A trailing digit 0-4 is the tone. Otherwise a character found at index j of
			// FieldChars.toneMarks gives j % 4 + 1, so j = 5 gives 2, and a later match overrides
			// an earlier one.
			if(Character.isDigit(cs[l-1])){
				radiocate = cs[l-1] - '0';
				if(radiocate < 0 || radiocate > 4){
					radiocate = 0;
				}
				num = true;
			}
			if(!num){
				int lc = FieldChars.toneMarks.length;
				for(int i=0; i<l; i++){
					for(int j=0; j<lc; j++){
						if(cs[i] == FieldChars.toneMarks[j]){
							radiocate = j % 4 + 1;
							break;
						}
					}
				}
			}
			PinYinInfo pinyin = new PinYinInfo();
			pinyin.setAlignment(justify);
			pinyin.setOffset(space);
			pinyin.setText(activeEntry.value);
			pinyin.setTone(radiocate);
			pinyin.init(wpDocument, fontName, size, color);
			// The info is stored in auxSheet2 object 33. The base run, kept by reference, gets its
			// index under 32733.
			auxSheet2.setCellObjectForFC(33, pinyinIndex++, pinyin);
			AttributeUtil.setAttr(activeEntry.paraAttrs, 32733, pinyinIndex - 1);			
			
		}catch(Exception e){
			FcShapeLayout.logException(e);
		}
	}

	/***
	 * 检查之前的域记录中是否有指定类型的域
	 * @return
	 */
	private boolean hasPrecedingTabField(){
		// Checks the enclosing records, not the innermost, for one still in its instruction with
		// index 131 or 60.
		if(depth > 1){
			for(int i=0; i<depth - 1; i++){
				ElementRecord temp = fieldStates.elementAt(i);
				if(temp.level == 19){
					if(temp.index == 131 || temp.index == 60)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * 解析域代码中的拼音标注并输出
	 */
	private void emitTextField(){
		try{
			String a = currentField.text;
			// Reads jc, Font:, hps and up in turn from the remaining text. jc 3 gives 1, jc 4
			// gives 2, other values 0, and no jc leaves 1.
			int justify = 1;
			int i = a.indexOf("jc");
			if(i > 0){
				a = a.substring(i + 2);
				int j = a.indexOf(" ");
				if(j > 0){
					justify = NumberUtil2.parseInt(a.substring(0, j).trim());
					a = a.substring(j + 1);
				}else{
					j = a.indexOf("\\");
					if(j > 0){
						justify = NumberUtil2.parseInt(a.substring(0, j).trim());
						a = a.substring(j + 1);
					}
				}
				if(justify == 3 || justify == 4){
					justify = justify - 2;
				}else{
					justify = 0;
				}
			}
			float size = 10;
			String name = "";
			i = a.indexOf("Font:");
			if(i > 0){
				a = a.substring(i + "Font:".length());
				int j = a.indexOf("\"");
				if(j > 0){
					name = a.substring(0, j);
					a = a.substring(j + 1);
				}else{
					j = a.indexOf("\\");
					if(j > 0){
						name = a.substring(0, j).trim();
						a = a.substring(j + 1);
					}
				}
			}
			i = a.indexOf("hps");
			if(i > 0){
				a = a.substring(i + 3);
				int j = a.indexOf(" ");
				if(j > 0){
					float t = NumberUtil2.parseFloat(a.substring(0, j).trim());
					// hps is in half-points, so 20 gives size 10.
					size = t / 2;
					a = a.substring(j + 1);
				}else{
					j = a.indexOf("\\");
					if(j > 0){
						float t = NumberUtil2.parseFloat(a.substring(0, j).trim());
						size = t / 2;
						a = a.substring(j + 1);
					}
				}
			}
			float space = 1;//1磅偏移量
			i = a.indexOf("up");
			if(i > 0){
				a = a.substring(i + 2);
				int j = a.indexOf("(");
				if(j > 0){
					space = NumberUtil2.parseFloat(a.substring(0, j).trim());
				}
			}
			String key = "";
			//拿最后一个括号
			i = a.lastIndexOf("(");
			if(i > 0){
				a = a.substring(i + 1);
				int j = a.indexOf(")");
				if(j > 0){
					key = a.substring(0, j).trim();
				}
			}
			//逗号分隔的第一个
			String value = "";
			i = a.indexOf(",");
			if(i > 0){
				a = a.substring(i + 1);
				int j = a.indexOf(")");
				if(j > 0){
					value = a.substring(0, j);
				}
			}else{
				i = a.indexOf(";");
				if(i > 0){
					a = a.substring(i + 1);
					int j = a.indexOf(")");
					if(j > 0){
						value = a.substring(0, j);
					}
				}
			}
			if(value.length() < 1){
				return;
			}
			int radiocate = 0;
			if(key.length() > 0){
				char c = key.charAt(key.length() - 1);
				if(Character.isDigit(c)){
					radiocate = c - '0';
					if(radiocate < 0 || radiocate > 4){
						radiocate = 0;
					}
				}else{
					int lc = FieldChars.toneMarks.length;
					int len = key.length();
					for(int k=0; k<len; k++){
						for(int v=0; v<lc; v++){
							if(key.charAt(k) == FieldChars.toneMarks[v]){
								radiocate = v % 4 + 1;
							}
						}
					}
				}
			}
			ESimpleAttributeSet c = currentAttrs;
			// The base text uses the held run that contains its first occurrence in the field
			// text. The ruby color comes from the run that contains the key.
			i = currentField.text.indexOf(value);
			if(i > 0){
				int sizea = currentField.names.size();
				if(sizea > 0){
					int p = 0;
					for(int k=0; k<sizea; k++){
						String keya = currentField.names.elementAt(k);
						if(i >= p && i < p + keya.length()){
							c = currentField.attributeSets.elementAt(k);
							break;
						}
						p += keya.length();
					}
				}
			}
			int color = 0;
			i = currentField.text.indexOf(key);
			if(i > 0){
				int sizec = currentField.names.size();
				if(sizec > 0){
					int p = 0;
					for(int k=0; k<sizec; k++){
						String keyd = currentField.names.elementAt(k);
						if(i >= p && i < p + keyd.length()){
							color = wpModel.getFontColorRGB(currentField.attributeSets.elementAt(k));
							if(wpModel.getFontColor(currentField.attributeSets.elementAt(k)) == null){
								color = Integer.MIN_VALUE;
							}
							break;
						}
						p += keyd.length();
					}
				}
			}
			appendText(c, value);
			if(key.length() < 1){
				return;
			}
			float offset = space - wpModel.getFontSize(c, fcState.baseAttributes) + 1;//把已知的基线提高1
			PinYinInfo pinyin = new PinYinInfo();
			pinyin.setAlignment(justify);
			pinyin.setOffset(offset);
			pinyin.setText(key);
			pinyin.setTone(radiocate);
			pinyin.init(wpDocument, name, size, color);
			auxSheet2.setCellObjectForFC(33, pinyinIndex++, pinyin);
			AttributeUtil.setAttr(c, 32733, pinyinIndex - 1);
		}catch(Exception e){
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * 判断两个偏移量是否在同一个区段内
	 */
	private boolean inSameSegment(long n1, long n2){
		// Bands are 0x1000000000000000 wide from 0 up to 0x5000000000000000, and everything from
		// 0x5000000000000000 upward is one band. Negative offsets are in no band.
		if(n1 >= 0 && n1 < 0x1000000000000000L && n2 >= 0 && n2 < 0x1000000000000000L){
			return true;
		}else if(n1 >= 0x1000000000000000L && n1 < 0x2000000000000000L && n2 >= 0x1000000000000000L && n2 < 0x2000000000000000L){
			return true;
		}else if(n1 >= 0x2000000000000000L && n1 < 0x3000000000000000L && n2 >= 0x2000000000000000L && n2 < 0x3000000000000000L){
			return true;
		}else if(n1 >= 0x3000000000000000L && n1 < 0x4000000000000000L && n2 >= 0x3000000000000000L && n2 < 0x4000000000000000L){
			return true;
		}else if(n1 >= 0x4000000000000000L && n1 < 0x5000000000000000L && n2 >= 0x4000000000000000L && n2 < 0x5000000000000000L){
			return true;
		}
		if(n1 >= 0x5000000000000000L && n2 >= 0x5000000000000000L){
			return true;
		}
		return false;
	}

	protected ImportTask task;

	private SheetFormat sheetFormat;

	private DoorsSheet innerSheet;

	private int innerIndex;

	private boolean suppressed;

	private FormatState formatState;

	private boolean tableOpen;

	private boolean commentHeaderPending;

	private int fieldLevel;

	private Vector<ESimpleAttributeSet> pendingAttrs = new Vector<>();

	private Vector<Sheet> sheetStack = new Vector<>();

	private int nestedIndex = 251;

	private Vector<Vector<BasicRange>> rangeStack = new Vector<>();

	private Vector<IntList> intListStack = new Vector<>();

	private Vector<Element> pendingElements = new Vector<>();

	private Vector<Element> deferredElements = new Vector<>();

	private Vector<Long> startOffsets = new Vector<>();

	private Vector<Long> endOffsets = new Vector<>();

	private Hashtable<String, Element> elementMap = new Hashtable<>();

	private Hashtable<String, Long> startOffsetMap = new Hashtable<>();

	private Hashtable<String, Long> endOffsetMap = new Hashtable<>();

	private Vector<String> names = new Vector<>();

	public Vector<SolidObject> shapeObjects = new Vector<>();

	private Vector<Element> shapeElements = new Vector<>();

	private Vector<String> openNames = new Vector<>();

	private Vector<String> closeNames = new Vector<>();

	private Hashtable<String, Long> openOffsets = new Hashtable<>();

	private Hashtable<String, Long> closeOffsets = new Hashtable<>();

	private IntList linkIndexes = new IntList();

	private Vector<String> linkTargets = new Vector<>();

	private Vector<ElementRecord> fieldStack = new Vector<>();

	private Vector<Field> fieldListA = new Vector<>();

	private Hashtable<Field, ElementRecord> fieldRecords = new Hashtable<>();

	private Vector<String> styleNames = new Vector<>();

	private Vector<Long> rangeStarts = new Vector<>();

	private Vector<Long> rangeEnds = new Vector<>();

	private Hashtable<String, Integer> nameIndexes = new Hashtable<>();

	private IntList pendingStarts = new IntList();

	private IntList pendingEnds = new IntList();

	/**
	 * 添加文本。
	 * 
	 * @param attr
	 *            文本属性
	 * @param str
	 *            文本内容
	 */
	protected void appendText(ESimpleAttributeSet attr, String str) {
		// Text in merge continuation cells is dropped.
		if (merged) {
			return;
		}
		applyFrameAttr(attr);
		mergeRanges(attr);
		// 0xFFFFFFFF is -1, the type that emitSymbol sets so ruby output is written.
		if (activeEntry == null || activeEntry.type == 0xFFFFFFFF) {
			// The set is stored by reference. cache records context.properties.currentIndex, which
			// adjustCellWidths uses to group runs.
			fcState.attributeHistory.addElement(attr);
			fcState.names.addElement(str);
			fcState.index++;

			baseOffset += str.length();
			fcState.cache.add(context.properties.currentIndex);
		} else {
			appendFieldText(attr, str);
		}
	}


	/**
	 * Inside a hyperlink, runs whose autoshape value is -2 and whose special type is not -48 get
	 * the link's column under 32728.
	 */
	private void applyFrameAttr(ESimpleAttributeSet attr) {
		if (currentLink != null) {
			if (wpModel.getAutoshape(attr) == -2
					&& wpModel.getParaSpecialType(attr) != -48) {
				AttributeUtil.setAttr(attr, 32728, cellCount3);
			}
		}
	}

	/**
	 * 设置节状态， 对每节内容的偏移值作一些修改和设定。
	 * 
	 * @param num
	 */
	protected void setSectionState(int num) {
		long id;
		// Band ids: 0 for the body, 0x1000000000000000 for headers (2), 0x2000000000000000 for
		// footers (7), 0x3000000000000000 for footnotes (1) and 0x4000000000000000 for endnotes
		// (4). Other numbers change nothing.
		switch (num) {
		case 0:
			id = 0L;
			break;
		case 1:
			id = 3458764513820540928L;
			break;
		case 2:
			id = 1152921504606846976L;
			break;
		case 4:
			id = 4611686018427387904L;
			break;
		case 7:
			id = 2305843009213693952L;
			break;
		case 3:
		case 5:
			// 这两类内容沿用默认偏移，不使用主键
			hasSecondaryId = false;
			fieldType = num;
			baseOffset = defaultOffset;
			baseOffsetAlt = defaultOffset;
			return;
		default:
			return;
		}
		hasSecondaryId = true;
		fieldType = num;
		baseOffset = id;
		baseOffsetAlt = id;
		// Notes start a new group of rows at maxIndex.
		if (num == 1 || num == 4) {
			curPosition = maxIndex;
		}
	}


	/**
	 * 把形状属性库应用到对象。
	 * 
	 * @param spreadBlock
	 */
	public void applyShapeLibs(ShapeObject spreadBlock) {
		// Copies the loaded libraries only when the fill library index is above 0.
		int hyperlinkLib = shapeLibs.getFillAttLib();
		if (hyperlinkLib > 0) {
			spreadBlock.setFillAttLib(hyperlinkLib);
			spreadBlock.setLineAttLib(shapeLibs.getLineAttLib());
			spreadBlock.setLineOtherLib(shapeLibs.getLineOtherLib());
			spreadBlock.setShadowAttLib(shapeLibs.getShadowAttLib());
			spreadBlock.setThreeDAttLib(shapeLibs.getThreeDAttLib());
			spreadBlock.setTextAttLib(shapeLibs.getTextAttLib());
			spreadBlock.setShareAttLib(shapeLibs.getShareAttLib());
		}
	}

	/**
	 * Registers a shape and its text element. flushComments reads both lists by index up to
	 * endOffset.
	 */
	public void addShapeObject(SolidObject object, Element element) {
		shapeObjects.addElement(object);
		shapeElements.addElement(element);
		endOffset++;
	}

	/**
	 * Writes an empty paragraph with based style 0. Used when the body produced no row.
	 */
	protected void appendParagraphMark() {
		wpModel.setBasedStyle(fcState.baseAttributes, 0);
		appendText(currentAttrs.copyAttributes(), TextConstants.newlineString);
		flushTextRun();
	}

	/**
	 * 创建一段对接 段落样式属性 和 插入的段落标记 的内容。
	 * 
	 * @param attrs
	 *            段落样式属性
	 * @return
	 */
	protected StyleState createStyleSegment(ESimpleAttributeSet attrs) {
		// Returns a one-run paragraph holding a newline with attrs, used as a table row's end
		// mark.
		StyleState fc = new StyleState();
		wpModel.setBasedStyle(fc.baseAttributes, 0);
		fc.names.add(String.valueOf('\n'));
		fc.attributeHistory.add(attrs);
		fc.index = 1;
		return fc;
	}

	public DoorsWorkbook importDocument(int mode, Element body) {
		try {
			// 初始化读取上下文
			if (mode == 1) {
				cellFormatter = DoorsRegistry
						.createSheet(docPath);
			} else {
				cellFormatter = DoorsRegistry
						.createSheet(docPath);
			}
			// Saving is turned off on both sheets for the import.
			auxSheet2 = cellFormatter.getAuxSheet();
			cellFormatter.setSaveFlag(false);
			auxSheet2.setSaveFlag(false);

			docModel = cellFormatter.getParent();
			doorsContext = docModel.getSharedAttrLib();
			wpDocument = (WPDocument) TextControl.getInstance().getDocument(cellFormatter);
			TextControl.getInstance().registerdocSheetForWP(wpDocument, cellFormatter);
			wpModel = (WPStyleManager) wpDocument.getAttributeStyleManager();

			// The context, style manager and shape libraries must exist before any element is
			// read.
			context = new ParseContext(this);
			context.init();
			shapeLibs = new ShapeFactory();
			shapeLibs.load(doorsContext);

			// 初始化读取上下文结束

			setSectionState(0);

			int i, length;
			Element element;

			// Fonts, lists and styles are read first, then the document's children in order.
			element = body.element("fonts");
			if (element != null) {
				context.readFonts(element);
			}

			element = body.element("lists");
			if (element != null) {
				context.readLists(element);
			}

			element = body.element("styles");
			if (element != null) {
				context.readStyles(element);
			}
			WPAttributeUtil.initDocument(wpDocument);

			List<?> children = body.elements();
			if (children != null) {
				length = children.size();
				for (i = 0; i < length; i++) {
					element = (Element) children.get(i);
					if (element != null) {
						String name = element.getName();
						if ("DocumentProperties".equals(name)) {
							readDocProperties(element);
						} else if ("CustomDocumentProperties".equals(name)) {
							readCustomProperties(element);
						} else if ("docPr".equals(name)) {
							context.properties.readSettings(element, context.tableBuilder);
						} else if ("body".equals(name)) {
							parseSections(element);
						}
					}
				}
			}

			// Protection mode 4 is set only when docPr holds a document protection that is enforced
			// (FieldImporter.applyDocProtection does the same for settings.xml).
			if (context.properties.hasProtection) {
				if (context.properties.protectionEnforced) {
					wpModel.setDocProtectMode(context.tableBuilder.getAttributeSet(), 4);
				}
			}

			// Document-level attributes are pooled, and the index is stored at cellFormatter
			// object 1 and on the document.
			short[] documentAttrs = context.tableBuilder.getAttrs();
			int tableAtts = wpModel.addAttrToPool(documentAttrs, 268435467);

			cellFormatter.setCellObjectForFC(
					1, 0,
					ColorUtil.valueOf(tableAtts));
			wpDocument.setAttrsID(
					tableAtts);
			if (context.properties.docFC) {
				ESimpleAttributeSet docAttributes = new ESimpleAttributeSet(CharCodes.emptyShorts);
				wpModel.setDocFC(docAttributes, true);
				wpDocument.setDocAttributes(docAttributes);
			}

			// 主体没有写入任何段落时补一个段落标记
			if (maxIndex == 111) {
				appendParagraphMark();

			}
			// Closes the body's last rows into a range before other sections start.
			flushSegment();

			context.dirty = false;

			addLayers();

			// Headers and footers are always built. Notes, comments and shape texts are read only
			// when any were recorded.
			buildAltCells();
			buildTableCells();
			if (count > 0) {
				buildCellObjects();
			}
			if (cellCount2 > 0) {
				writeCellObjects();
			}
			if (commentCount > 0) {
				writeComments();
			}
			if (endOffset > 0) {
				flushComments();
			}

			// Bookmarks are built before fieldWriter.apply because building them registers their
			// positions. OLE links come last, since they read bookmark offsets.
			context.flushStyles();
			context.finishStyles();
			BookmarkSupport.applyDirtyFlags(auxSheet2, wpDocument, context.bookmarkEnabled, usedFlags);
			Vector<Bookmark> buildBookmarks = buildBookmarks();
			fieldWriter.apply(auxSheet2);
			BookmarkSupport.registerFields(fieldListB, wpDocument);
			if (buildBookmarks != null && buildBookmarks.size() > 0) {
				BookmarkSupport.insertBookmarks(buildBookmarks, wpDocument, auxSheet2);
			}

			applyOleLinks();
			FcShapeLayout.resetReadFlags(auxSheet2);
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		} finally {
			releaseResources();
		}
		return docModel;
	}

	/**
	 * 释放读取过程中使用的资源。
	 */
	public void releaseResources() {
		// Runs from importDocument's finally block, clearing table state first and then the rest.
		clearState();
		task = null;
		docPath = null;
		cellFormatter = null;
		auxSheet2 = null;
		wpDocument = null;
		wpModel = null;
		doorsContext = null;
		currentAttrs = null;
		baseName = null;
		formatState = null;
		if (fcState != null) {
			fcState.release();
			fcState = null;
		}
		if (pendingAttrs != null) {
			pendingAttrs.clear();
			pendingAttrs = null;
		}
		if (context != null) {
			context.release();
			context = null;
		}
		if (cellProps != null) {
			cellProps.clear();
			cellProps = null;
		}
		if (startOffsets != null) {
			startOffsets.clear();
			startOffsets = null;
		}
		if (endOffsets != null) {
			endOffsets.clear();
			endOffsets = null;
		}
		if (pendingElements != null) {
			pendingElements.clear();
			pendingElements = null;
		}
		if (deferredElements != null) {
			deferredElements.clear();
			deferredElements = null;
		}
		if (openNames != null) {
			openNames.clear();
			openNames = null;
		}
		if (closeNames != null) {
			closeNames.clear();
			closeNames = null;
		}
		if (openOffsets != null) {
			openOffsets.clear();
			openOffsets = null;
		}
		if (closeOffsets != null) {
			closeOffsets.clear();
			closeOffsets = null;
		}
		if (fieldWriter != null) {
			fieldWriter.clear();
			fieldWriter = null;
		}
		currentLink = null;
		if (hyperLinks != null) {
			hyperLinks.clear();
			hyperLinks = null;
		}
		if (linkIndexes != null) {
			linkIndexes.clear();
			linkIndexes = null;
		}
		if (linkTargets != null) {
			linkTargets.clear();
			linkTargets = null;
		}
		currentField = null;
		currentField2 = null;
		if (fieldStack != null) {
			fieldStack.clear();
			fieldStack = null;
		}
		if (fieldListA != null) {
			fieldListA.clear();
			fieldListA = null;
		}
		if (fieldListB != null) {
			fieldListB.clear();
			fieldListB = null;
		}
		if (fieldRecords != null) {
			fieldRecords.clear();
			fieldRecords = null;
		}
		activeEntry = null;
		if (styleNames != null) {
			styleNames.clear();
			styleNames = null;
		}
		if (rangeStarts != null) {
			rangeStarts.clear();
			rangeStarts = null;
		}
		if (rangeEnds != null) {
			rangeEnds.clear();
			rangeEnds = null;
		}
		if (nameIndexes != null) {
			nameIndexes.clear();
			nameIndexes = null;
		}
		if (pendingStarts != null) {
			pendingStarts.clear();
			pendingStarts = null;
		}
		if (pendingEnds != null) {
			pendingEnds.clear();
			pendingEnds = null;
		}
		if (elementMap != null) {
			elementMap.clear();
			elementMap = null;
		}
		if (startOffsetMap != null) {
			startOffsetMap.clear();
			startOffsetMap = null;
		}
		if (endOffsetMap != null) {
			endOffsetMap.clear();
			endOffsetMap = null;
		}
		if (names != null) {
			names.clear();
			names = null;
		}
		if (shapeLibs != null) {
			shapeLibs.release();
			shapeLibs = null;
		}
		if (shapeObjects != null) {
			shapeObjects.clear();
			shapeObjects = null;
		}
		if (shapeElements != null) {
			shapeElements.clear();
			shapeElements = null;
		}
		if (cellSpans != null) {
			cellSpans.clear();
			cellSpans = null;
		}
	}

	/**
	 * 为当前积累的文本分配偏移并结束本段。
	 */
	protected void flushTextRun() {
		// Table-cell content takes its offsets from auxSheet and defaultIndex, never from
		// cellFormatter or auxSheet2. hasSecondaryId decides which running offset is chained.
		if (colIndex > 0) {
			long offset;
			// The end offset that writeRowObjects returns becomes the next start of the chain and
			// of baseOffset.
			if (hasSecondaryId) {
				offset = writeRowObjects(auxSheet, defaultIndex, baseOffsetAlt);
				baseOffsetAlt = offset;
			} else {
				offset = writeRowObjects(auxSheet, defaultIndex, defaultOffset);
				defaultOffset = offset;
			}
			baseOffset = offset;
			defaultIndex++;
		} else {
			// Outside tables, band sections write to cellFormatter at maxIndex, and sections 3 and
			// 5 write to auxSheet2 at columnNo.
			switch (fieldType) {
			case 0:
			case 1:
			case 2:
			case 4:
			case 7:
				baseOffset = baseOffsetAlt = writeRowObjects(cellFormatter, maxIndex, baseOffsetAlt);
				maxIndex++;
				break;
			case 3:
				// 批注开头插入标题及隐藏的分隔内容
				if (commentHeaderPending) {
					commentHeaderPending = false;
					// Inserting at index 0 twice leaves the header first and the bell second. The
					// header gets style id 106, and the bell the comment-hidden flag.
					fcState.names.insertElementAt(TextConstants.bellString, 0);
					fcState.index++;
					ESimpleAttributeSet hiddenAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
					wpModel.setCommentHidden(hiddenAttrs, true);
					fcState.attributeHistory.insertElementAt(hiddenAttrs, 0);
					fcState.names.insertElementAt(baseName, 0);
					fcState.index++;
					ESimpleAttributeSet styleAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
					STAttrStyleManager manager = wpModel;
					manager.setBasedStyle(styleAttrs, manager.getStyleIndexByID(106));
					fcState.attributeHistory.insertElementAt(styleAttrs, 0);
				}
				baseOffset = defaultOffset = writeRowObjects(auxSheet2, columnNo, defaultOffset);
				columnNo++;
				break;
			case 5:
				baseOffset = defaultOffset = writeRowObjects(auxSheet2, columnNo, defaultOffset);
				columnNo++;
				break;
			default:
				break;
			}
		}
		// The runs are cleared after every flush.
		fcState.reset();
	}

	/**
	 * Stores the rubyAlign, hps, hpsRaise and hpsBaseText values as strings on the entry;
	 * emitSymbol parses them.
	 */
	private void readRubyProperties(Element element) {
		try {
			List<?> children = element.elements();
			if (children == null) {
				return;
			}
			String name;
			int length = children.size();
			for (int i = 0; i < length; i++) {
				Element el = (Element) children.get(i);
				if (el != null) {
					name = el.getName();
					if ("rubyAlign".equalsIgnoreCase(name)) {
						String val = el.attributeValue("val");
						if (HtmlUtils.isNotEmpty(val)) {
							activeEntry.name = val;
						}
					} else if ("hps".equalsIgnoreCase(name)) {
						String val = el.attributeValue("val");
						if (HtmlUtils.isNotEmpty(val)) {
							activeEntry.text = val;
						}
					} else if ("hpsRaise".equalsIgnoreCase(name)) {
						String val = el.attributeValue("val");
						if (HtmlUtils.isNotEmpty(val)) {
							activeEntry.title = val;
						}
					} else if ("hpsBaseText".equalsIgnoreCase(name)) {
						String val = el.attributeValue("val");
						if (HtmlUtils.isNotEmpty(val)) {
							activeEntry.alias = val;
						}
					}
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * True for instructions starting with PRIVATE, RD, TA, TC or XE, ignoring case and leading
	 * spaces.
	 */
	private boolean isIndexField() {
		String text = currentField.text.trim().toUpperCase();
		return text.startsWith("PRIVATE") || text.startsWith("RD")
				|| text.startsWith("TA") || text.startsWith("TC")
				|| text.startsWith("XE");
	}

	private CellAttrHolder readRowProperties(Element el, int itemY,
			ESimpleAttributeSet attrs) {
		try {
			String name, val;
			List<?> children = el.elements();
			CellAttrHolder cell = null;
			if (children != null) {
				int count = children.size();
				long temp;
				for (int i = 0; i < count; i++) {
					el = (Element) children.get(i);
					if (el != null) {
						name = el.getName();
						if (conditionalStyles != null && "cnfStyle".equalsIgnoreCase(name)) {
							val = el.attributeValue("val");
							if (HtmlUtils.isNotEmpty(val)) {
								try {
									// Only four exact cnfStyle values select a holder, whose
									// visible and locked flags then go to the row.
									temp = Long.parseLong(val);
									if (temp == 100000000000L) {
										if (conditionalStyles.topCell != null) {
											setRowExtAttrs(conditionalStyles.topCell, itemY);
											cell = conditionalStyles.topCell;
										}
									} else if (temp == 10000000000L) {
										if (conditionalStyles.bottomCell != null) {
											setRowExtAttrs(conditionalStyles.bottomCell, itemY);
											cell = conditionalStyles.bottomCell;
										}
									} else if (temp == 100000L) {
										if (conditionalStyles.fillCell != null) {
											setRowExtAttrs(conditionalStyles.fillCell, itemY);
											cell = conditionalStyles.fillCell;
										}
									} else if (temp == 10000L) {
										if (conditionalStyles.insideHCell != null) {
											setRowExtAttrs(conditionalStyles.insideHCell, itemY);
											cell = conditionalStyles.insideHCell;
										}
									}
								} catch (Exception e) {

								}
							}
						} else if ("trHeight".equalsIgnoreCase(name)) {// 记录高度与是否固定
							// A height still negative after context.clamp flips the exact flag.
							// The height is multiplied by 50, so 300 stores 15000.
							val = el.attributeValue("h-rule");
							boolean fixed = false;
							if (HtmlUtils.isNotEmpty(val)) {
								fixed = "exact".equalsIgnoreCase(val);
							}

							val = el.attributeValue("val");
							if (HtmlUtils.isNotEmpty(val)) {
								int height = NumberUtil2.parseInt(val, 0);
								height = context.clamp(height, 31680);
								if (height < 0) {// 负值时翻转固定标记
									height = -height;
									fixed = !fixed;
								}
								if (fixed) {// 行高固定
									sheet.setRowExtAttrIndex(itemY, 16269, 1);
								}
								sheet.setRowExtAttrIndex(itemY, 16260, height * 50);
							}
						} else if ("tblHeader".equalsIgnoreCase(name)) {
							// 标题行
							sheet.setRowExtAttrIndex(itemY, 16262, 1);
						} else if ("cantSplit".equalsIgnoreCase(name)) {
							sheet.setRowExtAttrIndex(itemY, 16261, 0);
						} else if ("gridBefore".equalsIgnoreCase(name)) {
							val = el.attributeValue("val");
							if (HtmlUtils.isNotEmpty(val)) {
								int num = NumberUtil2.parseInt(val, 0);
								if (num > 0) {
									// gridBefore moves the column where the first cell starts.
									gridProps.setLast(num);
								}
							}
						} else if ("hidden".equalsIgnoreCase(name)) {
							wpModel.setHidden(attrs,
									true);
						}
					}
				}
			}
			return cell;
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
		return null;
	}

	/**
	 * True when the field is written with markers and a Field object. False for 62, 69 and 107,
	 * and for 66 unless breakFlag is set; popRecord handles those instructions instead.
	 */
	private boolean needsParagraphBreak() {
		switch (currentField.index) {
		case 62:
			return false;
		case 69:
		case 107:
			return false;
		case 66:
			if (!breakFlag) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Page and column breaks map to their own control strings. Any other type, including none,
	 * becomes a vertical tab.
	 */
	private void readBreakType(Element el) {
		String val = el.attributeValue("type");
		if ("page".equalsIgnoreCase(val)) {
			appendText(TextConstants.shiftInString);
		} else if ("column".equalsIgnoreCase(val)) {
			appendText(TextConstants.shiftOutString);
		} else {
			appendText(TextConstants.verticalTabString);
		}
	}

	/**
	 * The char attribute is hex. The font replaces the run's font name and is registered for
	 * embedding when embedding is on.
	 */
	private void readSymbolChar(Element el) {
		String charCode = el.attributeValue("char");
		if (HtmlUtils.isNotEmpty(charCode)) {
			String fontName = el.attributeValue("font");
			if (HtmlUtils.isNotEmpty(fontName)) {
				wpModel.setReplaceFontName(currentAttrs,
						fontName);
				if (context.properties.embedFonts && !context.properties.embeddedFontNames.contains(fontName)) {
					context.properties.embeddedFontNames.addElement(fontName);
				}
			}
			appendText(
					String.valueOf((char) CellAttrUtil.parseNumber("0x".concat(charCode), 32)));
		}
	}
}

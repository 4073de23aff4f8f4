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
import emo.interfacekit.table.TableModelHelper;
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

public class CellParser
{
    private ElementRecord currentField;
    private Field currentField2;

    private WorkBook workBook;

    private int cellCount;

    private EditDispatcher attrPool;

    private int colIndex;

    private Sheet sheet;

    private TextRunAttr activeEntry;

    private DoorsSheet auxSheet;

    private int alignmentIndex;

    private Vector<BasicRange> ranges;

    private IntList pageProps;

    private DrawingConverter fieldInfo;

    private DCellAttr cellAttr;

    private boolean pendingFlag;

    private LayoutLimits tableType;

    private boolean hasDocAttrs;

    private int count;

    private int cellCount2;

    protected DoorsWorkbook docModel;

    protected DoorsSheet cellFormatter;

    public DoorsSheet auxSheet2;

    public WPDocument wpDocument;

    private boolean inComment;

    protected WPStyleManager wpModel;

    private int cellOffset;

    protected SharedAttrLib doorsContext;

    private String baseName;

    protected ParseContext context;

    private int commentCount;

    private ShapeFactory shapeLibs;

    private int endOffset;

    protected long baseOffset;

    protected long baseOffsetAlt;

    protected int fieldType;

    private boolean hasSecondaryId;

    private HyperLink currentLink;

    private CellBorderSet conditionalStyles;

    private int cellCount3;

    private boolean breakFlag;

    private int depth;

    // Joins neighbouring runs whose attributes are equal into a single run.
    private void mergeSimilarRuns() {
        StyleState fcState = this.fcState;
        if (fcState.runCount > 1) {
            // mergedText is a shared buffer in the context, so leftovers from an earlier use are
            // dropped first. With zero or one run nothing is touched.
            context.mergedText.clear();
            ESimpleAttributeSet previous = fcState.runAttrs.elementAt(0);
            int i = 1;
            ESimpleAttributeSet next;
            boolean worked = false;
            while (true) {
                // this.fcState is read again on every pass rather than relying on the local copy.
                fcState = this.fcState;
                if (i < fcState.runCount) {
                    next = fcState.runAttrs.elementAt(i);
                    // Runs carrying united or circled characters, an autoshape, a note, adjusted
                    // text width or a PG field type never merge, even when their attributes match.
                    // Both getAttributes and getOtherAttr must be equal for a merge.
                    if (isUnitedChar(previous) || getCircledCharStyle(previous) > 0 || isUnitedChar(next) || getCircledCharStyle(next) > 0
                            || getAutoshape(previous) >= 0 || getAutoshape(next) >= 0
                            || getNoteType(previous) != 0 || getNoteType(next) != 0
                            || getTextAdjustWidth(previous) > 0 || getTextAdjustWidth(next) > 0
                            || getPGFieldType(previous) > 0 || getPGFieldType(next) > 0
                            || !AttributeUtil.attrsEqual(previous.getAttributes(wpDocument), next.getAttributes(wpDocument))
                            || !AttributeUtil.attrsEqual(previous.getOtherAttr(), next.getOtherAttr())) {
                        if (worked) {
                            // At a boundary the buffered text goes onto the surviving run at i - 1
                            // before previous moves on. With A, B, C above this yields the texts
                            // "A"+"B" and "C".
                            fcState.runTexts.setElementAt(fcState.runTexts.elementAt(i - 1) + context.mergedText.toString(), i - 1);
                            context.mergedText.clear();
                            worked = false;
                        }
                        previous = next;
                    } else {
                        // The matching run is removed and its text is buffered. The survivor stays
                        // at i - 1, and i-- cancels the i++ below so the next run slides into slot
                        // i. For example, with runs A, B, C where B equals A and C differs, B is
                        // buffered, runCount drops to 2, and C is then compared against A.
                        context.mergedText.append(fcState.runTexts.remove(i));
                        this.fcState.runAttrs.remove(i);
                        this.fcState.runCount--;
                        i--;
                        worked = true;
                    }
                    i++;
                }else {
                    break;
                }
            }
                // Text still buffered at the end belongs to the last run, because every run after
                // the survivor was removed.
                if (worked) {
                    fcState.runTexts.setElementAt(
                            fcState.runTexts.elementAt(fcState.runCount - 1) + context.mergedText.toString(), fcState.runCount - 1);
                }

        }
    }

    protected int maxIndex;

    protected int curPosition;

    protected long defaultOffset;

    protected int commentStart;

    protected int columnNo;

    protected StyleState fcState;

    private Vector<ESimpleAttributeSet> attrStack2;

    protected ESimpleAttributeSet currentAttrs;

    private IntList textBuffer;

    private Vector<CellBorderSet> rowStack;

    private boolean firstRow = false;

    private Vector<Boolean> flagStack2;

    private boolean inCell = false;

    private Vector<Boolean> boolStack;

    private IntList gridProps;

    private IntList colMarkers;

    private Vector<Sheet> sheetList;

    private int defaultIndex;

    private IntList altBuffer;

    private Vector<Vector<BasicRange>> rangeGroups;

    private Vector<IntList> attrStack;

    private Vector<Boolean> flagStack;

    private Vector<Element> elementStack;

    private Vector<Element> commentElements;

    private Vector<Long> offsetList;

    private Vector<Long> cellPositions;

    private Hashtable<String, Element> elementByName;

    private Hashtable<String, Long> commentStarts;

    private Hashtable<String, Long> commentEnds;

    private Vector<String> nameList;

    public Vector<SolidObject> solidObjects;

    private Vector<Element> childElements;

    private Vector<int[]> cellSpans;

    private Vector<String> bookmarkNames;

    private Vector<String> bookmarkKeys;

    private Hashtable<String, Long> bookmarkOffsets;

    private Hashtable<String, Long> bookmarkEnds;

    protected CellState fieldWriter;

    private Vector<HyperLink> hyperLinks;

    private IntList linkBuffer;

    private Vector<String> fieldNames;

    private Vector<ElementRecord> fieldStates;

    private Vector<Field> fieldList;

    private Vector<Field> fieldListB;

    private Hashtable<Field, ElementRecord> fieldHandlers;

    private Vector<String> linkTexts;

    private Vector<Long> fieldOffsets;

    private Vector<Long> linkEnds;

    private Hashtable<String, Integer> idIndex;

    private IntList cellProps;

    private IntList linkTypes;

    private boolean[] usedFlags;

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

    public CellParser(DocumentHost colorParser, String docPath) {
        this.colorParser = colorParser;
        this.docPath = docPath;
    }

    private void importTable(Element element) {
        try {
            // The start offset is chosen once, before any children are parsed, and is reused for
            // the position and the model.
            long startOffset = this.hasSecondaryId ? this.baseOffsetAlt : this.defaultOffset;
            // colIndex is the table nesting depth. It is 1 for an outermost table and is
            // decremented at 448, so it must stay balanced.
            this.colIndex++;
            // The workbook is fetched once from docModel. If none is set there, a new one is
            // created and registered so later tables share it.
            if ((this.workBook == null) && ((this.workBook = (WorkBook) this.docModel.getDocumentInfo()) == null)) {
                this.workBook = new WorkBook(this.docModel);
                this.docModel.setDocumentInfo(this.workBook);
            }

            // Save the state of the enclosing table so nested tables can restore it.
            this.sheetList.add(this.sheet);
            // sheetList and altBuffer are popped only for nested tables at 479-482. After an
            // outermost table they are cleared instead.
            this.altBuffer.add(this.defaultIndex);
            // These pushes are popped in the same set at 427-437. Each enclosing table gets back
            // its own ranges, page props, flags and styles.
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
            if (this.colIndex == 1) {
                this.hasDocAttrs = true;
            }

            this.ranges = new Vector<BasicRange>();
            this.pageProps = new IntList();
            this.sheet = (Sheet) this.workBook.addFTSheet();
            this.auxSheet = this.sheet.getAuxSheet();
            // The new sheet numbers its nested-table row objects from the same start value as the
            // field initializer.
            this.defaultIndex = 251;
            // Saving stays off on both sheets while the table is built and is turned back on at
            // 457.
            this.sheet.setSaveFlag(false);
            this.auxSheet.setSaveFlag(false);
            if (this.attrPool == null) {
                this.attrPool = (EditDispatcher) this.workBook.getLibSet();
            }

            this.gridProps.add(0);
            // The column count is read from the top of colMarkers at 402. The entries pushed here
            // are popped again at 450 and 453.
            this.colMarkers.add(1);
            FTModel model = null;
            ESimpleAttributeSet tableAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            Vector<Vector<Long>> rowOffsets = new Vector<Vector<Long>>();
            List<Element> children = element.elements();
            int rowCount = 0;
            if (children != null) {
                int size = children.size();
                int i = 0;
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

            int colCount = this.colMarkers.peek();
            this.sheet.setCell(rowCount, colCount, null, 1024);
            int sheetId = this.sheet.getID();

            if (model == null) {
                model = new FTModel();
            }

            boolean needRaoPai = isNeedRaoPai(tableAttrs);
            if (needRaoPai) {
                // A position is added only when the table attributes call for it. This also
                // decides whether tableType is applied at 440.
                model.setPositionID(this.fieldWriter.addPosition(startOffset, true));
            }

            model.setStartOffset(startOffset);
            model.setSheetID(sheetId);
            model.setStartRow(0);
            // With no tr children, rowCount is 0 and the end row becomes -1.
            model.setEndRow(rowCount - 1);
            model.setStartCol(0);
            model.setEndCol(colCount);
            int cellObjectId = this.auxSheet2.setCellObject(89, model);
            Element2 endElement = TextUtils2.createTextElement(this.wpDocument, null, SlideConstants.newlineChars);
            // The id returned for the model is stored in the end element's other attributes under
            // 16048. This is what links that element to the model.
            short[] otherAttr = AttributeUtil.putAttr(endElement.getOtherAttr(), 16048, cellObjectId);
            endElement.setOtherAttr(otherAttr);
            // The merge ranges must be handed to the sheet before 427 replaces this.ranges with
            // the enclosing table's vector.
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
            // Only the outermost table applies and then clears tableType and hasDocAttrs.
            if (this.colIndex == 1) {
                if ((!needRaoPai) && (this.tableType != null)) {
                    applyTableAttr(endAttrs, BookmarkSupport.toAttrValue(this.tableType));
                }

                this.tableType = null;
                this.hasDocAttrs = false;
            }

            this.colIndex--;
            if (!this.gridProps.isEmpty()) {
                this.gridProps.pop();
            }

            if (!this.colMarkers.isEmpty()) {
                this.colMarkers.pop();
            }

            this.sheet.setSaveFlag(true);
            this.auxSheet.setSaveFlag(true);
            Element2[] elements = new Element2[]{
                    TextUtils2.createElementWithAttrs(this.wpDocument, tableAttrs, startOffset, this.hasSecondaryId ? this.baseOffsetAlt : this.defaultOffset, endAttrs.getOtherAttr()),
                    endElement
            };

            model.setElement(elements[0]);
            // A top-level table goes to cellFormatter or auxSheet2, depending on hasSecondaryId.
            // Each has its own slot counter, maxIndex or columnNo.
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
                // defaultIndex is restored for the enclosing sheet and then advanced. This gives
                // the next nested table in the same cell range the following slot.
                this.auxSheet.setSingleRowObjectForFC(this.defaultIndex, elements);
                this.defaultIndex++;
            }

            TableModelHelper.register(this.wpDocument, model);
        } catch (Exception e) {
            FcShapeLayout.handleException(e);
        }
    }

    private void collectRow(Element element, int index) {
        // Spans are appended in call order, so cellSpans follows the order in which cells were
        // read.
        int[] span = this.context.readCellSpan(element, index, this.currentAttrs);
        this.cellSpans.add(span);
    }
}

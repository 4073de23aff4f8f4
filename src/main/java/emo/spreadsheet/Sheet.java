/*
 * Implements one worksheet of a spreadsheet book. Cell contents live in a CellTable addressed
 * one-based, so sheet cell (r, c) is table slot (r + 1, c + 1). Sheet-level properties such as
 * name, hide bits, zoom, page breaks, protection and validation are mirrored into an auxiliary
 * DoorsSheet through getDoorsObject and setDoorsObject. Editing methods (insert, delete, clear,
 * format, hide, resize) change the table, then adjust merges, validation, pivots, filters, page
 * breaks, links and shapes through helper classes; when bit 4 of their flag argument is set they
 * also gather each step's undo record into an ECompoundEdit, which they return. Changes are
 * reported by OR-ing bits into the events field through fireEvents, and processEvents later turns
 * those bits into recalculation and link updates. recoverData rebuilds the in-memory fields from
 * the auxiliary sheet once per load, guarded by recoverFlag.
 */
package emo.spreadsheet;

import com.android.java.awt.Image;
import com.cydetia.swing.event.EventListenerList;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.common.strings.DocumentTypeStrings;
import app.calc.function.FormulaEvaluator.LongStack;
import app.calc.function.FunctionUtil;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import app.commonobj.style.FontColorUtil;
import emo.doors.AttributedObject;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.AdvancedFilterSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.Text;
import emo.ss.model.TrackOperate;
import emo.ss.model.funcs.PageBreakHelper;
import emo.ss1.rowview.PositionIterator;
import emo.ss1.undo.UndoEdit;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import sheet.shift.SheetShifter;
import emo.doors.FontDefaults;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.kit.EditRangeGuard;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.MergeRangeFunction;
import emo.ss.model.SheetRangeHelper;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.model.state.SheetView;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.pastelink.LinkShifter;
import emo.ss1.undo.UndoRange;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;
import com.android.java.awt.Color;
import app.calc.function.FormulaCalculator;
import app.editor.ObjectManager;
import emo.commonkit.SheetUtils;
import emo.commonobj.AttrHelper;
import emo.commonobj.CellReference;
import emo.doors.DelegatingSheet;
import emo.interfaces.ss.MSheetEventListener;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetObjects;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.DataValidation;
import emo.ss.model.ValidationRange;
import emo.ss.model.ValidationUtils;
import emo.ss.model.pivot.model.PivotFunction;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.filter.AutoFitter;
import emo.ss.filter.CalcServices;
import emo.ss.filter.CellAttrUtil;
import app.doc.DoorsUnitUtil;
import app.selection2.RegionSelection;
import app.editor.ShapeObject;
import emo.commonkit.ShapeHelper;
import emo.doors.SharedAttrLib;
import emo.graphics.function.ShapeHandleUtil;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.filter.CellAttrUtils;
import java.util.ArrayList;
import emo.interfaces.ss.MSheetEvent;
import emo.ss.model.copy.SheetCopier;
import emo.ss.model.undo.ExtendEdit.FreezeRowColumnEdit;
import emo.ss.model.undo.ExtendEdit.RangeEdit;
import emo.ss.model.undo.ExtendEdit.SheetEdit;
import emo.ss.model.undo.ExtendEdit.ValidationEdit;
import emo.ss.plugins.shape.SSAutoShapeUtil;
import emo.ss1.rowview.GridBase;
import emo.ss1.undo.UndoEdit.RowColumnHideEdit;
import emo.ss1.undo.UndoRange.CellRangeSnapshot;
import emo.ss1.undo.UndoRange.ColumnsSnapshot;
import emo.ss1.undo.UndoRange.RowsSnapshot;
import emo.ss1.undo.UndoRange.RowColumnSnapshot;
import emo.chart.model.ApplicationChart;
import emo.commonkit.CellFactory;
import emo.doors.DoorsAttribute;
import emo.doors.file.FileConstants;
import emo.doors.file.FilePathObject;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.RowColumnFormat;
import emo.ss.autofilter.AutoFilterFunction;
import emo.ss.model.ConditionalFormat;
import emo.ss.model.ConditionalFormatManager;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.state.SelectionState;
import app.selection2.RegionBuffer;
import com.android.java.awt.Rectangle;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.isf.InkPathBuilder;
import emo.interfaces.ss.CellAttrSource;
import app.chart.ChartObject;
import doc.model.api.Element2;
import app.calc.function.FormulaUtil;
import app.formula.parser.FormulaParser2;
import emo.commonkit.ColorUtil;
import emo.commonkit.image.PictureUtil;
import emo.doors.SheetDataBlock;
import emo.interfaces.ss.CellEditorController;
import emo.main.MainApp;
import emo.ss.model.data.SharedData;
import emo.ss1.data.Formula;
import java.io.File;
import app.formula.parser.CopyRange2;
import app.util.AwManager;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.edit.FillOperation;
import emo.commonkit.number.FormulaParsingException;
import emo.fc.html.HtmlCellHandler;
import emo.main.YozoApplication;
import emo.ss.list.ListFunction;
import emo.ss.model.data.CellWatchDataModel;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import app.calc.function.FormulaText;
import emo.doors.DoorsRegistry;
import emo.doors.object.CellAddress;
import emo.interfaces.ss.LinkRangeModel;
import app.error.strings.SelectionStrings;
import emo.commonkit.BitFlags;
import emo.ss.style.StylesManager;
import emo.ss1.rowview.RangeBlock;

/**
 * Most sheet-level state is kept twice: in the fields below for fast access, and in the auxiliary
 * DoorsSheet for saving. Setters write both copies, and recoverData and resetData copy the stored
 * values back into the fields, dropping any stored value of the wrong type.
 */
public class Sheet extends BaseSheet implements CellAttributeSet, AttributedObject, Worksheet
{
    /**
     * Static, so one call to setNewShape affects every Sheet: once it is true, getShapeModel
     * replaces an existing shape manager with a new SSShapeObjectManager on every call.
     */
    private static boolean newShape;
    /**
     * Cell store addressed one-based: sheet cell (r, c) is table slot (r + 1, c + 1). Passing -1
     * for the row reaches slot 0, where this class keeps column attributes, and -1 for the column
     * reaches the slot used for row attributes. Many wrappers below add or subtract this 1, and a
     * few pass coordinates through unchanged, so check the convention when adding a new wrapper.
     */
    public CellTable sheetData;
    /**
     * Auxiliary store that persists sheet properties. It is set only through setAuxSheet, which
     * also points it back at this sheet. getDoorsObject and setDoorsObject route unit numbers 201
     * to 250 to its doors units and numbers above 250 to its row objects.
     */
    private DoorsSheet auxSheet;
    /**
     * Page-setup helper built lazily by getReportInfo from the auxiliary sheet. clone leaves the
     * copy's value null, so it is rebuilt on demand.
     */
    private DoorsUnitUtil reportInfo;

    /**
     * When true, mustSave marks only this sheet as dirty and does not forward the flag to the
     * book.
     */
    public boolean notMustBook;

    /**
     * Shared formula ranges indexed by slot. getSharedDataArray loads them lazily from the
     * row-object keys stored at unit 210 key 15, one key per slot. getSharedFormulaIndex,
     * setSharedData and sharedDataCopy keep the array and the keys in step.
     */
    private FormulaRange[] sharedData;

    /**
     * Raw stored default column width. Zero or below means none is set, and getGlobalColumnWidth
     * then falls back to the book's column width; use the getter for the effective value.
     */
    private int globalColumnWidth = -1;  // 全局列宽

    /**
     * Raw stored default row height with the same fallback rule, applied by getGlobalRowHeight to
     * the book's row height.
     */
    private int globalRowHeight = -1;    // 全局行高

    /**
     * Cached sum of all 65536 row heights; -1 marks it stale. Every change to a row height, a hide
     * state or the default height resets it, and getTotalRowHeight recomputes it through
     * resetTotalRowHeight.
     */
    public int totalRowHeight = -1;

    /**
     * Cached sum of all 16384 column widths; -1 marks it stale. It is recomputed by
     * getTotalColumnWidth through resetTotalColumnWidth.
     */
    public int totalColumnWidth = -1;

    /**
     * Sheet-wide attribute index, -1 when unset, persisted at unit 201 key 18. A value of 1 or
     * more also makes getViewMaxRow and getViewMaxColumn report the whole grid as used.
     */
    public int sheetAttrIndex = -1;   // 工作表的属性

    /**
     * Set by setPageBreak. While it or page-break preview is on, the insert and delete operations
     * also shift page breaks through PageBreakHelper.
     */
    private boolean isPageBreak;

    /**
     * Extra row and column scale factors, persisted at unit 202 keys 16 and 17. View-size methods
     * use them when they are passed a zoom of 0, and getViewColumnWidth(int, int) uses the smaller
     * of the two.
     */
    private float rowZoom = 1, columnZoom = 1;  // 行列可分别设置缩放

    /**
     * The constructor sets this to 0 for sheets of a background book. getValueForFormula then only
     * unwraps stored values instead of asking a formula for its calculated value.
     */
    public int calcIndex = -1;

    /**
     * Once this is true, recoverData returns at once, so stored data is read back only once per
     * load; setRecoverFlag(false) allows another pass.
     */
    public boolean recoverFlag = false;

    /**
     * Sheet ID, persisted at unit 201 key 1. IDs 1 to 65536 count as spreadsheet-application
     * sheets in isSpreadSheetApp, and getAppType returns 4 for IDs above 0x10000.
     */
    public int id;

    /**
     * Cached tab name. getName falls back to unit 201 key 2 when it is null.
     */
    private String name;

    /**
     * Calculation state bits: 1 calculated, 2 instant function present, 4 circular reference
     * found, 8 formula changed. Bits 1, 2 and 4 are persisted at unit 202 key 21 by their setters;
     * setFormulaChanged does not persist bit 8.
     */
    private byte computeFlag;

    /**
     * Hide bits: 1 means every row without its own header is hidden, 2 the same for columns, and 4
     * hides the sheet itself. The byte is persisted at unit 201 key 4.
     */
    private byte hide;

    /**
     * Sheet kind: 1 chart, 10 embedded, 20 FT, 30 form, and 0 to 4 count as spreadsheet sheets.
     * Type 20 skips shape setup in the constructor and several layout steps elsewhere.
     */
    private byte sheetType;

    /**
     * Manual-size bits persisted at unit 201 key 5: bit 1 for row heights, bit 2 for column
     * widths. With bit 1 set, configRowHeightNoUndo does nothing and a whole-sheet configRowHeight
     * keeps the default height.
     */
    private byte manModify;

    /**
     * ValidationRange entries. Their stored form is the int[] of keys written by
     * setValidationVector at unit 210 key 10, so code that changes this list should end with
     * setValidationVector or saveValidation to keep the stored keys in step.
     */
    public Vector validationVector;

    public boolean hasAppChart;

    /**
     * Owning book. Most operations reach recalculation, undo flags and attribute libraries through
     * it; dispose sets it to null.
     */
    public SpreadsheetBook parent;

    /**
     * Right-to-left display flag, persisted at unit 201 key 19.
     */
    private boolean rightToLeftView; // 表从右往左显示

    private app.selection2.RegionBuffer validateAddress;

    public LongStack circleCellList;

    public emo.ss.calc.recalc.RangeIndex dt;

    /**
     * Defined names whose edit-range passwords were cleared, each stored with the value -1. Only
     * the key matters to isClearPasswordEditRange, and protecting or unprotecting the sheet
     * empties the map.
     */
    private HashMap<DefinedName, Integer> editName;

    /**
     * Event bits accumulated by fireEvents. processEvents reads them and clearEvents resets them
     * to 0.
     */
    private long events; //表触发的事件

    /**
     * Shape manager created by initSheet and cast to SSShapeObjectManager throughout this class.
     * The constructor does not create it for FT sheets (type 20).
     */
    private app.editor.ObjectManager shapeModel;

    /**
     * Registered function handlers, kept sorted by ascending function ID. registerFunListener
     * preserves the order and getFunction scans from the end. fireFunChanged and checkViewStatus
     * notify from the highest ID down, while canOperate and fireSave go upward.
     */
    private Vector<FunctionHandler> funVec;

    /**
     * Formula tracing regions. getFormulaTrace replaces null with an empty array, and
     * getMaxTraceRC scans them for their largest row and column.
     */
    private app.selection2.RegionSelection[] formulaTrace;
    private Image sheetImage;//表格的图片

    public boolean isShow;

    /**
     * Cached attachment paths, read by getAccessories from the row object whose key is stored at
     * unit 210 key 17.
     */
    private Vector accessories;
    /**
     * Ink objects gathered by getList from the current shapes. The list is built on the first call
     * and cleared by clearList.
     */
    private List<emo.commonkit.isf.IsfDataObject> list;
    /**
     * Snapshot of the merge ranges. isContains reads it instead of the live merge manager while
     * useMergeClone is true.
     */
    private Vector mergeVectorCloneFC;

    /**
     * Forced page breaks, persisted as int arrays at unit 201 keys 31 (vertical) and 30
     * (horizontal). The insert-break vectors below use keys 33 and 32.
     */
    private Vector vPageBreak;  // 强制分页符
    private Vector hPageBreak;  // 强制分页符
    /**
     * Sorted page break positions supplied through setSortedVPB and setSortedHPB. Nothing in this
     * class keeps them in step with the vectors above.
     */
    private int[] sortedVPB;     // 排序后的页中断
    private int[] sortedHPB;     // 排序后的页中断
    /**
     * Print page count, set by setPrintPages.
     */
    private int pages;          // 分页数
    private Vector vInsertBreak;
    private Vector hInsertBreak;
    /**
     * Upper limit applied by setRowHeight; larger heights are clamped to it, not rejected.
     */
    private static int MAX_ROW_HEIGHT = (int) Units.toPixels(409);    // 最大允许行高
    /**
     * Upper limit applied by setColumnWidth, with the same clamping.
     */
    private static int MAX_COL_WIDTH = (int) Units.toPixels(30 * 51);   // 最大允许列宽
    public int inputMessageLocation;
    private boolean showCircleCell;
    /**
     * One SheetView per view, found by matching its view scale against the requested view ID.
     * saveViewModel persists the views as row keys at unit 210 key 1.
     */
    private emo.ss.model.state.SheetView[] sheetViewModel;
    /**
     * Ranges queued by fireEvents(int, int, int, int, long) for processEvents, which merges them
     * with the selection. clearEvents empties the list.
     */
    private Vector<BasicRange> rangeVec; // 表选择框

    /**
     * Created on the first addSheetListener call. fireSheetChanged returns true while it is null.
     */
    private EventListenerList sheetListenerList;
    private AdvancedFilterSource adfd;
    /**
     * Cache for hasRowColumnHide: 0 unknown, 1 some column hidden, -1 none. Structural changes
     * reset it to 0, so the next query rescans.
     */
    public byte hasColumnHidden;   // 是否有隐藏列

    /**
     * Same tri-state cache for rows.
     */
    public byte hasRowHidden;      // 是否有隐藏行

    /**
     * Cached hidden counts used by getHiddenCount: 0 means not yet counted, and -1 means counted
     * and found none.
     */
    public int hiddenColumns;                   //隐藏列的个数
    public int hiddenRows;                   //隐藏行的个数

    /**
     * True only while configRowHeightNoUndo runs its loop. It routes isContains to
     * mergeVectorCloneFC.
     */
    private boolean useMergeClone;


    /**
     * Builds a sheet with a new auxiliary sheet of default size (-1 width and height). It applies
     * the paste-mode right-to-left default, because noChange is false.
     */
    public Sheet(SpreadsheetBook book, int nsheet) {
        this(book, nsheet, false);
    }

    /**
     * Creates the auxiliary sheet with ID 100000 + nsheet. The sheet name is the sheet text prefix
     * followed by the number, so number 3 gives the prefix followed by "3".
     */
    Sheet(SpreadsheetBook book, int nsheet, int width, int height, byte type)
    {
        this(book, DocumentTypeStrings.sheetText + nsheet, nsheet, book.getParent().createAuxSheet(100000 + nsheet, width, height), true, false, type);
    }
    Sheet(SpreadsheetBook book, int nsheet, int width, int height, boolean noChange)
    {
        this(book, DocumentTypeStrings.sheetText + nsheet, nsheet, width, height, noChange);
    }
    /**
     * Uses a supplied auxiliary sheet instead of creating one.
     */
    Sheet(SpreadsheetBook book, int nsheet, DoorsSheet auxSheet, byte type)
    {
        this(book, DocumentTypeStrings.sheetText + nsheet, nsheet, auxSheet, true, false, type);
    }
    Sheet(SpreadsheetBook book, int nsheet, boolean noChange)
    {
        this(book, nsheet, -1, -1, noChange);
    }

    /**
     * Shared path for the size-based constructors: the auxiliary sheet gets ID 100000 + nsheet and
     * the sheet type is 0.
     */
    private Sheet(SpreadsheetBook book, String name, int nsheet, int width, int height, boolean noChange)
    {
        this(book, name, nsheet, book.getParent().createAuxSheet(100000 + nsheet, width, height), true, noChange, (byte)0);
    }

    /**
     * The order matters: the auxiliary sheet must be set before setID and setName, because both
     * write their values into it. When isRecovering is false no CellTable is created, so the
     * caller must supply sheetData, as clone(SpreadsheetBook, int) does with copyTable.
     */
    public Sheet(SpreadsheetBook book, String name, int nsheet, DoorsSheet auxSheet, boolean isRecovering, boolean noChange, byte type)
    {
        super(book.getParent(), 0, nsheet);
        super.mustSave(true);

        sheetType = type;
        parent = book;
        setAuxSheet(auxSheet);

        if (isRecovering) {
            sheetData = new CellTable(this);
        }

        setID(nsheet);
        setName(name);
        // Unless noChange is set, right-to-left display follows the paste mode option: any value
        // above 0 turns it on.
        if (!noChange) {
            setRightToLeftForTable(SheetOptions.getPasteMode() > 0);
        }
        // FT sheets (type 20) get no shape manager.
        if (sheetType != 20) {
            initSheet();
        }
        // Sheets of a background book read values through calcIndex 0; see getValueForFormula.
        if (book.isBackground()) {
            calcIndex = 0;
        }
    }

    private void adjSelVec() {
        // Runs after protection changes. When option bit 1 is clear, bit 2 is set and the
        // selection touches locked cells, the selection moves to the first cell, in the row
        // iterator's order, whose view attribute is unlocked.
        if ((getProtectOption() & 1) == 0
                && (getProtectOption() & 2) != 0
                && emo.ss.kit.EditRangeGuard.hasLockedSelection(this)) {
            PositionIterator<CellModel> it = iteratorRow();
            int r, c;
            // 找到第一个未锁定的单元格，没有则不改变选择
            do {
                if (!it.hasNext()) {
                    return;
                }
                r = it.getRow();
                c = it.getCol();
            } while (getViewAttribute(r, c).isLocked);
            Vector<BasicRange> newVec = new Vector<BasicRange>();
            newVec.add(new BasicRange(r, c, r, c));
            // Passing true fires the selection event, so listeners see the new selection.
            setSelectVector(newVec, true);
        }
    }


    /**
     * 转换页面设置的横纵向
     */
    private void changeOrient(DoorsUnitUtil pageinfo) {
        // Rotates the four margins by one side: the new top is the old left, right is the old top,
        // bottom is the old right and left is the old bottom. With top 1, right 2, bottom 3 and
        // left 4, the result is top 4, right 1, bottom 2, left 3. Top, bottom and left are read
        // first because their setters run before they would otherwise be read; right is read while
        // it is still unchanged.
        double top = pageinfo.getTopMargin();
        double bottom = pageinfo.getBottomMargin();
        double left = pageinfo.getLeftMargin();
        pageinfo.setBottomMargin(pageinfo.getRightMargin());
        pageinfo.setTopMargin(left);
        pageinfo.setRightMargin(top);
        pageinfo.setLeftMargin(bottom);
    }


    /**
     * 改变单元格区域的的字体属性
     */
    private emo.simpletext.model.undo.UndoEdit2 changeRangeFont(int r1, int c1, int r2, int c2, DCellAttr da, int index, ECompoundEdit ecmp, int opt) {
        // Applies a font attribute to rich-text and plain-text cells one by one, then to the whole
        // range. The content snapshot is recorded before anything changes, so undo restores both
        // values and attributes. For range types 2 and 3 from SheetUtils.getRangeType, undo bit 4
        // is cleared from opt before the final attribute call.
        if (ecmp != null) {
            ecmp.addEdit(new UndoEdit.RangeContentEdit(this, r1, c1, r2, c2, false, true));
            int type = emo.commonkit.SheetUtils.getRangeType(r1, c1, r2, c2);
            if (type == 2 || type == 3) {
                opt &= ~4;
            }
        }

        // Only rows up to the last data row can hold values, so the scan starts there and walks
        // upward. Rows reported hidden by RangeOps.isRowHidden are skipped.
        int max = Math.min(getMaxDataRow(), r2);
        Document2 doc = emo.commonkit.SheetUtils.getAuxDocument(this);
        // 上一个处理过的单元格及其新值
        CellModel tmpCm = null, newCell = null;
        for (; max >= r1; --max) {
            if (!emo.ss.filter.RangeOps.isRowHidden(this, max)) {
                // getRowEnd returns one past the last stored column of the row, so colEnd starts
                // at the last stored column, clipped to c2.
                int colEnd = getRowEnd(max) - 1;
                if (colEnd > c2)
                    colEnd = c2;
                for (; colEnd >= c1; --colEnd) {
                    CellModel cm = getCell(max, colEnd);
                    Object obj = null;
                    if (cm != null) {
                        obj = cm.getCellValue();
                    }
                    if (obj instanceof ComposeElement) {
                        // tmpCm and newCell remember the last cell rebuilt. A cell that holds the
                        // same element object with the same attribute index reuses newCell instead
                        // of cloning again.
                        if (cm != tmpCm && (tmpCm == null || cm == null || tmpCm.getCellValue() != obj
                                || cm.getAttrIndex() != tmpCm.getAttrIndex())) {
                            // 改变ccomposeElement的范围属性
                            if(checkCellComposeElement(doc, ((ComposeElement) obj), da, max, colEnd)){
                                // A true result means the cell was turned into plain text, so the
                                // rich-text copy below is skipped.
                                continue;
                            }
                            // Reread the cell, because checkCellComposeElement may have replaced
                            // its value.
                            tmpCm = getCell(max, colEnd);
                            obj = null;
                            if (tmpCm != null) {
                                obj = tmpCm.getCellValue();
                            }
                            if (obj instanceof ComposeElement) {
                                ComposeElement ecm = (ComposeElement) obj;
                                // The element is cloned into the same auxiliary sheet, and the
                                // font attributes are applied to the clone across its full text
                                // range before it becomes the cell's new value.
                                ComposeElement newcm = (ComposeElement) ecm.clone(auxSheet, -1, auxSheet, -1, 0);
                                AttributeSet2 attSet = transAttribute(this, da, index, new ESimpleAttributeSet());
                                emo.ss.kit.ComposeElementKit.setRangeAttributes(this, newcm.getStartOffset(doc), newcm.getEndOffset(doc), attSet);
                                newCell = tmpCm.setCellValue(newcm);
                                // Flag 1026 contains 0x400, so setCell writes straight to the
                                // table without refitting the row height.
                                setCell(max, colEnd, newCell, 1026);
                            }
                        } else {
                            setCell(max, colEnd, newCell, 1026);
                        }
                    } else if (obj instanceof String) {
                        checkCellString(doc, ((String) obj), da, index, max, colEnd);
                    }
                }
            }
        }
        // The cell attribute itself is then changed for the whole range, including empty and
        // hidden cells.
        UndoEdit2 ue = emo.ss.filter.CellAttrUtil.applyRangeAttrWithFit(parent, this, r1, c1, r2, c2, da, opt);
        if (ecmp != null) {
            ecmp.addEdit(ue);
        }
        return ecmp;
    }

    // 增加对ComposeElement类型单元格的判断
    private boolean checkCellComposeElement(Document2 doc, ComposeElement ele, DCellAttr da, int row, int col) {
        // Returns true only when it replaced the rich text with plain text. Nothing happens when
        // the attribute carries no English font name (hasEnName) or the name equals the cell's
        // current one. A name accepted by FontColorUtil.isFontNameValid on a single-paragraph
        // element flattens the cell to text. Otherwise every text run is split by character class
        // through splitStringForFontName, and a rebuilt element is stored and false returned.
        boolean r=false;
        DCellAttr oldDa= getCellAttr(row, col);
        if(da.hasEnName&&da.enname.equals(oldDa==null?"":oldDa.enname)){
            return r;
        }
        if(!da.hasEnName){
            return r;
        }
        int sp = ele.getStartParaRow(doc);
        int ep = ele.getEndParaRow(doc);
        if(da.hasEnName&& FontColorUtil.isFontNameValid(da.enname)&&ep-sp==1){
            setCell(row,col,getCell(row,col).setCellValue(ele.getText()));
            return true;
        }
        DoorsSheet sheet = ele.getSheet();
        Vector vec=new Vector();
        // Each paragraph's row object holds its text runs from index 1 on; a null entry ends the
        // row.
        for(int i=sp ;i<ep ; i++){
            int m = sheet.getColumnCount(i);
            if(m>1){
                Object[] oc = sheet.getSingleRowObjectForFC(i);
                for(int j=1; j<m ;j++){
                    if(oc[j]==null){
                        break;
                    }
                    Text text= (Text) oc[j];
                    // A run that splitStringForFontName cannot split (null result) is kept as it
                    // is.
                    Vector<Text> splitTexts = splitStringForFontName(doc,text.getText(),da,oldDa,text.getAttributes());
                    if(splitTexts!=null){
                        vec.addAll(splitTexts);
                    }else{
                        vec.add(text);
                    }
                }
            }
        }
     Text[] strs= new Text[vec.size()];
        vec.toArray(strs);
        ele= emo.ss.kit.ComposeElementKit.createElementIn(doc,strs);
        setCell(row,col,getCell(row,col).setCellValue(ele));
        return r;
    }

    // 检查文本类型的单元格
    private void checkCellString(Document2 doc, String text, DCellAttr da, int index, int row, int col) {
        // Acts only when a new English font name differs from the cell's current one; a name
        // accepted by isFontNameValid leaves the string unchanged. Otherwise the text is split
        // into runs with per-run fonts, based on the cell's current attribute, and stored as a
        // rich-text element.
        DCellAttr oldDa = this.getAttribute(row, col);
        if (da.hasEnName && !da.enname.equals((oldDa == null ? "" : oldDa.enname))) {
            if(FontColorUtil.isFontNameValid(da.enname)){
                return;
            }
            AttributeSet2 att = transAttribute(this, oldDa, index, new ESimpleAttributeSet());
            Vector sv = this.splitStringForFontName(doc, text, da, oldDa, att);
            if (sv != null) {
                Text[] strs = new Text[sv.size()];
                sv.toArray(strs);
                ComposeElement ele = emo.ss.kit.ComposeElementKit.createElementIn(doc, strs);
                setCell(row, col, getCell(row, col).setCellValue(ele));
            }
        }

    }

    /**
     * Clears values, formats and extras of one range. Each undo record is added before the change
     * it covers.
     */
    private void clearRangeAll(int r1, int c1, int r2, int c2, ECompoundEdit ce, int opt)
    {
        if (ce != null) {
            ce.addEdit(new UndoEdit.RangeContentEdit(this, r1, c1, r2, c2));
        }
        // Type 3 from getRangeType drops every merge at once. Other types only unmerge the merges
        // overlapping the range, without a protection check (the last argument is false).
        int type = emo.commonkit.SheetUtils.getRangeType(r1, c1, r2, c2);

        if (type == 3)
        {
            if (ce != null) {
                ce.addEdit(new UndoEdit.MergeEdit(this, getMergeVector()));
            }
            setMergeVector(null);
        }
        else
        {
            UndoEdit2 ue = unmergeCells(r1, c1, r2, c2, false, false);
            if (ce != null)
            {
                ce.addEdit(ue);
            }
        }
        // With sharing active, the deletion is recorded for change tracking and the shared counter
        // is reset, so the next operation counts from 0. This is skipped while the book is
        // recovering.
        if (!parent.isRecovering() && emo.ss.filter.RangeOps.isSharingActive(parent))
        {
            // 记录删除内容
            TrackOperate.recordSheetRange(this, r1, c1, r2, c2);
            if (ce != null)
            {
                ce.addEdit(new TrackOperate.MultiTrackEdit(parent, TrackOperate.trackCount));
            }
            TrackOperate.trackCount = 0;		//	每次清零一次
            TrackOperate.warnedTooMany = false;
        }
        // Extended cell attributes are removed only when the shape manager returns objects from
        // call(1, null).
        if (shapeModel.call(1, null) != null)
        {

            UndoEdit2 ueShape = emo.ss.model.ExtendCellUtil.removeExtendedCellAttrs(this, r1, c1, r2, c2, opt);
            if (ce != null)
            {
                ce.addEdit(ueShape);
            }
        }
        // Table coordinates are one-based, hence the + 1 on every bound.
        sheetData.clearAll(r1 + 1, c1 + 1, r2 + 1, c2 + 1, opt);
        // Validation is erased with the row and column counts, the same form clearValidation
        // passes.
        UndoEdit2 ue = clearRangeValidation(r1, c1, r2 - r1 + 1, c2 - c1 + 1);
        if (ce != null) {
            ce.addEdit(ue);
        }
        emo.ss.filter.RangeOps.resetAutoFilterInRange(this, r1, c1, r2, c2);
    }

    /**
     * Clears formatting by applying style index 255 to the range, then removes merges, notifies
     * function handlers with change code 11 and refreshes filters and links.
     */
    private void clearRangeFormat(int r1, int c1, int r2, int c2, ECompoundEdit ce,
                                  int opt)
    {
        short sett = 255;
        int row = r2 - r1 + 1;
        int col = c2 - c1 + 1;
        UndoEdit2 ue = emo.ss.filter.CellAttrUtil.applyStyleToRange(this, sett, r1, c1, r2, c2, opt);

        if (ce != null) {
            ce.addEdit(ue);
        }

        int type = emo.commonkit.SheetUtils.getRangeType(r1, c1, r2, c2);
        if (type == 3) {
        	if (ce != null) {
        		ce.addEdit(new UndoEdit.MergeEdit(this, getMergeVector()));
        	}
            setMergeVector(null);
        } else {
        	UndoEdit2 edit = unmergeCells(r1, c1, r2, c2, false, false);
        	if (ce != null) {
        		ce.addEdit(edit);
        	}
        }
        // Handlers see the change only after the merges are gone.
        parent.fireFunChanged(new Worksheet[]{this}, new BasicRange[]{new BasicRange(r1,c1,r2,c2)}, 11, ce);
        emo.ss.filter.RangeOps.resetAutoFilterInRange(this, r1, c1, r2, c2);
        emo.ss.pastelink.PasteLinkHelper.updateLinksInRange(r1, c1, row, col, this);
    }


    private void clearRangeValue(int r1, int c1, int r2, int c2, ECompoundEdit ce,
                                 int opt)
    {
        // Clears only values. The content snapshot is taken first; the links are then refreshed
        // using the row and column counts computed below.
        if (ce != null) {
            ce.addEdit(new UndoEdit.RangeContentEdit(this, r1, c1, r2, c2, opt));
        }

        if (emo.ss.filter.RangeOps.isSharingActive(parent))
        {
            // 记录删除内容
            TrackOperate.recordSheetRange(this, r1, c1, r2, c2);
            TrackOperate.MultiTrackEdit te = new TrackOperate.MultiTrackEdit(parent, TrackOperate.trackCount);
            if (ce != null)
            {
                ce.addEdit(te);
            }
            TrackOperate.trackCount = 0;		//	每次清零一次
            TrackOperate.warnedTooMany = false;
        }
        // One-based table bounds.
        sheetData.clearValues(r1 + 1, c1 + 1, r2 + 1, c2 + 1, opt);
        int row = r2 - r1 + 1;
        int col = c2 - c1 + 1;
        emo.ss.pastelink.PasteLinkHelper.updateLinksInRange(r1, c1, row, col, this);

        emo.ss.pastelink.PasteLinkHelper.updateLinkRange(parent,this, r1, c1, row, col, false);
        emo.ss.filter.RangeOps.resetAutoFilterInRange(this, r1, c1, r2, c2);
    }

    /**
     * Deletes a cell block and shifts the cells to its right leftward. Undo records are collected
     * only when opt has bit 4, and the result is null otherwise. The step order is fixed: copy
     * values for links, shift comments, notify handlers before (code 9, with the extra true
     * argument) and after the table change, then fix page breaks, pivots and the used-column end.
     */
    private emo.simpletext.model.undo.UndoEdit2 delToLeft(int r1, int c1, int r2, int c2, int opt) {
        int rows = r2 - r1 + 1;
        int cols = c2 - c1 + 1;
        ECompoundEdit ce = null;
        if ((opt & 4) != 0) {
            ce = new ECompoundEdit();
        }
        // 拷贝区域复制单元格
        emo.ss.filter.RangeOps.copyCellValues(parent, this, r1, c1, r2, c2);
                
        UndoEdit2 ue = emo.ss.model.ExtendCellUtil.deleteColumnBlockShiftComments(this, r1, c1, rows, cols);
        if (ce != null) {
            ce.addEdit(ue);
        }
        Worksheet[] sheets = new Worksheet[]{this};
        BasicRange[] brs = new BasicRange[]{new BasicRange(r1, c1, r2, c2)};
        parent.fireFunChanged(sheets, brs, null, 9, true, ce);
        // deleteRange receives shiftType false, which selects the left shift, and 0x10 is added to
        // opt for this call only.
        ue = deleteRange(UndoEdit.createEdit(this, r1, c1, rows, cols, false), false, opt | 0x10);
        if (ce != null)
        {
            ce.addEdit(ue);
 		}
      parent.fireFunChanged(sheets, brs, 9, ce);
        //页中断变更删除列
    	if (isPageBreak() || isPageBreakPreview()) {
			PageBreakHelper op = PageBreakHelper.createForActiveCell(this);
			ue = op.deleteColumnsEdit(r1, c1, rows, cols);
			if (ce != null) {
				ce.addEdit(ue);
			}
		}
        ue = emo.ss.model.pivot.model.PivotTableUtils.shiftCells(this, r1, c1, rows, cols, false, 2);
        if (ce != null){
            ce.addEdit(ue);
        }
        ue = emo.ss.model.SheetRangeHelper.shrinkEndColumnInRows(parent, this, r1, c1, rows, cols);
        if (ce != null)
        {
            ce.addEdit(ue);
            ce.end();
        }

        return ce;
    }

    /**
     * Same sequence as delToLeft for an upward shift, using change code 7 and pivot mode 3, plus a
     * step that removes filter rows overlapping the block.
     */
    private emo.simpletext.model.undo.UndoEdit2 delToUp(int r1, int c1, int r2, int c2, int opt) {
        int rows = r2 - r1 + 1;
        int cols = c2 - c1 + 1;
        ECompoundEdit ce = null;
        if ((opt & 4) != 0) {
            ce = new ECompoundEdit();
        }
        // 拷贝区域复制单元格
        emo.ss.filter.RangeOps.copyCellValues(parent, this, r1, c1, r2, c2);
        UndoEdit2 ue = emo.ss.model.ExtendCellUtil.deleteRowBlockShiftComments(this, r1, c1, rows, cols);
        if (ce != null) {
            ce.addEdit(ue);
        }
        Worksheet[] sheets = new Worksheet[]{this};
        BasicRange[] brs = new BasicRange[]{new BasicRange(r1, c1, r2, c2)};
        parent.fireFunChanged(sheets, brs, null, 7, true, ce);
        // shiftType true selects the upward shift in deleteRange.
        ue = deleteRange(r1, c1, rows, cols, true, opt);
        if (ce != null)
        {
            ce.addEdit(ue);
        }
       parent.fireFunChanged(sheets, brs, 7, ce);

      //页中断变更删除行
    	if (isPageBreak() || isPageBreakPreview()) {
			PageBreakHelper op = PageBreakHelper.createForActiveCell(this);
			ue = op.deleteRowsEdit(r1, c1, rows, cols);
			if (ce != null) {
				ce.addEdit(ue);
			}
		}
        ue = emo.ss.model.pivot.model.PivotTableUtils.shiftCells(this, r1, c1, rows, cols, false,
                3);
        if (ce != null){
            ce.addEdit(ue);
        }

        ue = emo.ss.model.SheetRangeHelper.deleteFilterRowsIfOverlap(this, r1, c1, rows, cols);
        if (ce != null)
        {
            ce.addEdit(ue);
        }

        ue = emo.ss.model.SheetRangeHelper.shrinkEndRowInColumns(parent, this, r1, c1, rows, cols);
        if (ce != null)
        {
            ce.addEdit(ue);
            ce.end();
        }

        return ce;
    }

    /**
     * 删除列
     *
     * @param r      起始行
     * @param c      起始列
     * @param rows   选择区域行数
     * @param cols   选择区域列数
     * @param opt
     * @return
     */
    private UndoEdit2 deleteColumns(int r, int c, int rows, int cols, int opt)
    {
        // Deletes whole columns c to c + cols - 1. Their values are copied over all rows first for
        // paste links, comments and links shift, and handlers are told before and after (code 5).
        // The range delete spans all 65536 rows; r and rows only shape the range reported to
        // handlers.
        ECompoundEdit ce = null;
        if ((opt & 4) != 0) {
            ce = new ECompoundEdit();
        }
        int c2 = c + cols - 1;
        // 设置拷贝区域
        emo.ss.filter.RangeOps.copyCellValues(parent, this, 0, c, 65535, c2);
        UndoEdit2 ue = emo.ss.model.ExtendCellUtil.deleteColumnsShiftComments(this, c, cols);
        if (ce != null) {
            ce.addEdit(ue);
        }
        ue = emo.ss.pastelink.LinkShifter.deleteColumns(parent, this, c, cols);
        if (ce != null) {
            ce.addEdit(ue);
        }
        Worksheet[] sheets = new Worksheet[]{this};
        BasicRange[] changedRanges = new BasicRange[]{new BasicRange(r, c, r + rows - 1, c2)};
        parent.fireFunChanged(sheets, changedRanges, null, 5, true, ce);
        ue = deleteRange(0, c, 65536, cols, false, opt);
        //页中断变更删除列
        if (isPageBreak() || isPageBreakPreview()) {
        	PageBreakHelper op = PageBreakHelper.createForActiveCell(this);
    		UndoEdit2 pageEdit = op.deleteColumnsEdit(0, c, 65536, cols);
    		if (ce != null) {
    			ce.addEdit(pageEdit);
    		}
        }
        // Column flags in the book shift by cols; the two false arguments mark columns and a
        // deletion, where deleteRows passes true, false.
        sheet.shift.SheetShifter.shiftFlags(parent, id, c, cols, false, false);
        // The edit from deleteRange is queued here, after the page-break edit, not right after the
        // call that produced it.
        if (ce != null){
            ce.addEdit(ue);
        }
        parent.fireFunChanged(sheets, changedRanges, 5, ce);
        ue = emo.ss.model.SheetRangeHelper.shrinkEndColumn(parent, this, c, cols);
        if (ce != null){
            ce.addEdit(ue);
            ce.end();
        }
        return ce;
    }


   private UndoEdit2 deleteRows(int beginRow, int beginCol, int count, int colCount, int editFlag) {
      // Undo edits are only collected when bit 4 of the edit flag is set.
      ECompoundEdit compoundEdit = null;
      if ((editFlag & 4) != 0) {
         compoundEdit = new ECompoundEdit();
      }

      // Rows beginRow to beginRow + count - 1 are removed across all 16384 columns. The column
      // arguments only shape the range handed to handlers (code 3) and to pivots.
      SpreadsheetBook book = this.parent;
      int beginRow_new = beginRow;
      int endRow = beginRow_new + count - 1;
      RangeOps.copyCellValues(book, this, beginRow_new, 0, endRow, 16383);
      UndoEdit2 undoEdit = ExtendCellUtil.deleteRowsShiftComments(this, beginRow_new, count);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = LinkShifter.deleteRows(this.parent, this, beginRow_new, count);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      Worksheet[] sheets = new Worksheet[]{this};
      BasicRange[] ranges = new BasicRange[]{new BasicRange(beginRow_new, beginCol, endRow, beginCol + colCount - 1)};
      this.parent.fireFunChanged(sheets, ranges, null, 3, true, compoundEdit);
      undoEdit = this.deleteRange(beginRow_new, 0, count, 16384, true, editFlag);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      if (this.isPageBreak() || this.isPageBreakPreview()) {
         PageBreakHelper recalculator = PageBreakHelper.createForActiveCell(this);
         undoEdit = recalculator.deleteRowsEdit(beginRow_new, 0, count, 16384);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }
      }

      // true, false marks rows and a deletion.
      SheetShifter.shiftFlags(this.parent, this.id, beginRow_new, count, true, false);
      undoEdit = PivotTableUtils.shiftCells(this, beginRow_new, beginCol, count, colCount, false, 1);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      // Filter rows inside the deleted rows are dropped.
      undoEdit = SheetRangeHelper.deleteFilterRows(this, beginRow_new, count);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      this.parent.fireFunChanged(sheets, ranges, 3, compoundEdit);
      // Finally, the book's used-row end shrinks by count.
      undoEdit = SheetRangeHelper.shrinkEndRow(this.parent, this, beginRow_new, count);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
         compoundEdit.end();
      }

      return compoundEdit;
   }

   /**
    * Returns the merge spans from MergeOps.collectRowSpans. deleteRange passes the start row,
    * start column and the row and column counts here, then hands the result to
    * mergeCellsForInsertDeleteBefore and mergeCellsForInsertDelete.
    */
   private Vector deleteVRangeAdjustMerge(int beginRow, int beginCol, int endRow, int endCol) {
      Vector mergeIndexs = new Vector();
      MergeOps ops = new MergeOps();
      return ops.collectRowSpans(this, beginRow, beginCol, endRow, endCol);
   }

   /**
    * Unit 201 key 26 holds either a FilePathObject or a plain path string. A string is converted
    * by setBackground, which stores a FilePathObject, and the recursive call then returns it; any
    * other type gives null.
    */
   private FilePathObject getBackgroundData() {
      Object obj = this.getDoorsObject(201, 26);
      if (obj instanceof FilePathObject) {
         return (FilePathObject)obj;
      } else if (obj instanceof String) {
         // The background is still a path; load it and read it again.
         this.setBackground((String)obj);
         return this.getBackgroundData();
      } else {
         return null;
      }
   }

   /**
    * Returns the registered handler with function ID 2, or a new MergeRangeFunction when none is
    * registered, so the result is never null. The add argument does not change the result.
    */
   private MergeRangeFunction getMergeCellsManager(boolean add) {
      MergeRangeFunction result = (MergeRangeFunction)this.getFunction(2);
      if (result == null) {
         result = new MergeRangeFunction(this);
      }

      return result;
   }

   /**
    * Builds a protection mask from flags: each set entry i ORs in EditRangeGuard.FLAG_BITS[i]. For
    * {true, false, true} the result is FLAG_BITS[0] | FLAG_BITS[2]. The array must not be longer
    * than FLAG_BITS.
    */
   private int getOption(boolean[] args) {
      int result = 0;
      int len = args.length;

      for(int i = 0; i < len; ++i) {
         if (args[i]) {
            result |= EditRangeGuard.FLAG_BITS[i];
         }
      }

      return result;
   }

   /**
    * Returns the summed height of rows 0 to row at the given zoom, with each row scaled and
    * rounded on its own, or 0 for a negative row. The table cache gives the nearest stored pair
    * [row, height]; the method walks forward adding or backward subtracting, then stores the
    * result. With cache [10, 200], 20-pixel rows and zoom 1, row 12 gives 240; from [12, 240], row
    * 10 gives 200.
    */
   private int getTotalViewRowHeigth(int row, float zoom) {
      if (row < 0) {
         return 0;
      } else {
         // Start from the nearest cached row offset and walk to the requested row.
         int[] s = this.sheetData.lookupCacheValue(row, zoom);
         int y;
         int step;
         if (s != null) {
            if (s[0] == row) {
               return s[1];
            } else {
               y = s[1];
               step = s[0];
               if (step - row < 0) {
                  for(int i = step + 1; i <= row; ++i) {
                     y += (int)((double)((float)this.getRowHeight(i) * zoom) + 0.5D);
                  }
               } else {
                  for(int i = step; i > row; --i) {
                     y -= (int)((double)((float)this.getRowHeight(i) * zoom) + 0.5D);
                  }
               }

               this.sheetData.putCacheValue(row, y);
               return y;
            }
         } else {
            y = 0;

            for(step = 0; step <= row; ++step) {
               y += (int)((double)((float)this.getRowHeight(step) * zoom) + 0.5D);
            }

            this.sheetData.putCacheValue(row, y);
            return y;
         }
      }
   }

   /**
    * Adds the view widths of columns 0 to the last data column minus one, plus every remaining
    * column up to 16383 counted at the last data column's width. With last data column 2 this is
    * 16382 times width(2), plus width(1) and width(0). scale is passed as the view ID.
    */
   private int getViewTotalColumnWidth(int scale) {
      int dnwMax = this.getMaxDataColumn();
      if (dnwMax < 0) {
         dnwMax = 0;
      }

      int total = (16383 - dnwMax + 1) * this.getViewColumnWidth(dnwMax, scale);

      for(int i = dnwMax - 1; i >= 0; --i) {
         total += this.getViewColumnWidth(i, scale);
      }

      return total;
   }

   /**
    * Row counterpart: rows past the last data row, up to 65535, all count at that row's view
    * height.
    */
   private int getViewTotalRowHeight(int scale) {
      int dnwMax = this.getMaxDataRow();
      if (dnwMax < 0) {
         dnwMax = 0;
      }

      int total = (65535 - dnwMax + 1) * this.getViewRowHeight(dnwMax, scale);

      for(int i = dnwMax - 1; i >= 0; --i) {
         total += this.getViewRowHeight(i, scale);
      }

      return total;
   }

   /**
    * Inserts whole columns beginCol to endCol. The row bounds only reach pivots and the range
    * reported to handlers (code 4). The table insert spans all 65536 rows; its edit is queued
    * after the filter-column edit, and links are shifted last, after handlers have seen the
    * change.
    */
   private UndoEdit2 insertColumns(int beginRow, int beginCol, int endRow, int endCol, int editFlag) {
      int rowCount = endRow - beginRow + 1;
      int colCount = endCol - beginCol + 1;
      ECompoundEdit compoundEdit = null;
      if ((editFlag & 4) != 0) {
         compoundEdit = new ECompoundEdit();
      }

      UndoEdit2 undoEdit = ExtendCellUtil.insertColumnsShiftComments(this, beginCol, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      UndoEdit2 rangeEdit = this.insertRange(0, beginCol, 65536, colCount, false, editFlag);
      if (this.isPageBreak() || this.isPageBreakPreview()) {
         PageBreakHelper recalculator = PageBreakHelper.createForActiveCell(this);
         undoEdit = recalculator.insertColumnsEdit(0, beginCol, 65536, colCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }
      }

      // Column flags shift right: false marks columns, true an insertion.
      SheetShifter.shiftFlags(this.parent, this.id, beginCol, colCount, false, true);
      undoEdit = PivotTableUtils.shiftCells(this, beginRow, beginCol, rowCount, colCount, true, 0);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = SheetRangeHelper.insertFilterColumns(this, beginCol, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
         compoundEdit.addEdit(rangeEdit);
      }

      undoEdit = SheetRangeHelper.growEndColumn(this.parent, this, beginCol, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      this.parent.fireFunChanged(new Worksheet[]{this}, new BasicRange[]{new BasicRange(beginRow, beginCol, endRow, endCol)}, 4, compoundEdit);
      undoEdit = LinkShifter.insertColumns(this.parent, this, beginCol, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
         compoundEdit.end();
      }

      return compoundEdit;
   }

   /**
    * Applies an insertion described by an UndoRange. Type 10 covers whole columns; type 30 covers
    * whole rows and falls through into the row code of type 50, which also clears the sheet-wide
    * hide flags. Any other type is a cell block, shifted down when rowInsert is true and right
    * otherwise. A validation snapshot is queued before the list changes so undo can restore it.
    */
   private UndoEdit2 insertRange(UndoRange range, boolean rowInsert, boolean insertRowOrCol, int editFlag) {
      ECompoundEdit compoundEdit = null;
      if ((editFlag & 4) != 0) {
         compoundEdit = new ECompoundEdit();
      }

      int scope = range.getType();
      int beginRow = range.getStartRow();
      int rowCount = range.getRowSpan();
      int beginCol = range.getStartColumn();
      int colCount = range.getColumnSpan();
      UndoEdit2 undoEdit;
      UndoRange.CellRangeSnapshot snapshot;
      UndoRange.RowsSnapshot rRange;
      UndoRange.ColumnsSnapshot cRange;
      switch(scope) {
      case 10:
         // Whole columns: frozen panes right of the insertion move along.
         if (this.sheetViewModel != null) {
            int length = this.sheetViewModel.length;

            for(int i = 0; i < length; ++i) {
               // 3 << 2 equals 0xc, the split/freeze bits tested elsewhere in this class. A split
               // right of the insertion point moves right by colCount, capped at
               // FontDefaults.maxCharIndex: split 3 with 2 columns inserted at column 1 becomes 5,
               // while an insert at column 3 leaves it at 3.
               if ((this.sheetViewModel[i].getSplitFreezeType() & 3 << 2) != 0) {
                  int vcount = this.sheetViewModel[i].getSplitX();
                  if (vcount > beginCol) {
                     vcount += colCount;
                     if (vcount > FontDefaults.maxCharIndex) {
                        vcount = FontDefaults.maxCharIndex;
                     }

                     this.sheetViewModel[i].setSplitX(vcount);
                  }
               }
            }

            if (compoundEdit != null) {
               compoundEdit.addEdit(new ExtendEdit.FreezeRowColumnEdit(this, true, range));
            }
         }

         if (compoundEdit != null) {
            if (this.validationVector != null && this.validationVector.size() > 0) {
               compoundEdit.addEdit(new ExtendEdit.ValidationEdit(this, this.validationVector, 0));
            }
         }

         this.insertColumns(beginCol, colCount);
         undoEdit = MergeOps.shiftMergesRight(this, 0, 65535, beginCol, colCount, editFlag);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         undoEdit = GroupEditFactory.insertColumnGroups(this.parent, beginCol, colCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
            cRange = new UndoRange.ColumnsSnapshot(this, beginCol, colCount, false);
            compoundEdit.addEdit(new ExtendEdit.RangeEdit(null, cRange, true, editFlag | 1024));
         }
         break;
      case 30:
         // Whole rows: frozen panes below the insertion move along.
         if (this.sheetViewModel != null) {
            int length = this.sheetViewModel.length;

            for(int i = 0; i < length; ++i) {
               // Same rule for a horizontal split below the inserted rows, capped at
               // FontDefaults.maxRowIndex.
               if ((this.sheetViewModel[i].getSplitFreezeType() & 3 << 2) != 0) {
                  int vcount = this.sheetViewModel[i].getSplitY();
                  if (vcount > beginRow) {
                     vcount += rowCount;
                     if (vcount > FontDefaults.maxRowIndex) {
                        vcount = FontDefaults.maxRowIndex;
                     }

                     this.sheetViewModel[i].setSplitY(vcount);
                  }
               }
            }

            if (compoundEdit != null) {
               compoundEdit.addEdit(new ExtendEdit.FreezeRowColumnEdit(this, true, range));
            }
         }
         // fall through
      case 50:
         if (compoundEdit != null) {
            if (this.validationVector != null && this.validationVector.size() > 0) {
               compoundEdit.addEdit(new ExtendEdit.ValidationEdit(this, this.validationVector, 0));
            }
         }

         this.insertRows(beginRow, rowCount);
         undoEdit = MergeOps.shiftMergesDown(this, beginRow, rowCount, 0, 16383, editFlag);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         undoEdit = GroupEditFactory.insertRowGroups(this.parent, beginRow, rowCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
            rRange = new UndoRange.RowsSnapshot(this, beginRow, rowCount, true);
            compoundEdit.addEdit(new ExtendEdit.RangeEdit(null, rRange, true, editFlag | 1024));
         }

         // Only the whole-sheet case clears the sheet-wide hide bits, each with its own undo
         // record captured before the change.
         if (scope == 50) {
            if (this.isRowHide()) {
               if (compoundEdit != null) {
                  compoundEdit.addEdit(new UndoEdit.RowColumnHideEdit(this, this.hide, true));
               }

               this.setRowHide(false);
            }

            if (this.isColumnHide()) {
               if (compoundEdit != null) {
                  compoundEdit.addEdit(new UndoEdit.RowColumnHideEdit(this, this.hide, false));
               }

               this.setColumnHide(false);
            }
         }
         break;
      default:
         // A cell block: shift cells down or to the right.
         if (this.validationVector != null && compoundEdit != null) {
            compoundEdit.addEdit(new ExtendEdit.ValidationEdit(this, this.validationVector, 0));
         }

         // Merges crossing the block's edge are undone before the shift; the shifted merges then
         // move with the cells.
         if (rowInsert) {
            int endCol = beginCol + colCount - 1;
            undoEdit = MergeOps.unmergeOverlappingRows(this, beginRow, beginCol, endCol);
            if (compoundEdit != null) {
               compoundEdit.addEdit(undoEdit);
            }

            this.insertRangeShiftToDown(beginRow, beginCol, rowCount, colCount, insertRowOrCol);
            undoEdit = MergeOps.shiftMergesDown(this, beginRow, rowCount, beginCol, endCol, editFlag);
            if (compoundEdit != null) {
               compoundEdit.addEdit(undoEdit);
            }
         } else {
            int endRow = beginRow + rowCount - 1;
            undoEdit = MergeOps.unmergeOverlappingColumns(this, beginRow, beginCol, endRow);
            if (compoundEdit != null) {
               compoundEdit.addEdit(undoEdit);
            }

            this.insertRangeShiftToRight(beginRow, beginCol, rowCount, colCount);
            undoEdit = MergeOps.shiftMergesRight(this, beginRow, endRow, beginCol, colCount, editFlag);
            if (compoundEdit != null) {
               compoundEdit.addEdit(undoEdit);
            }
         }

         if (compoundEdit != null) {
            snapshot = new UndoRange.CellRangeSnapshot(this, beginRow, beginCol, rowCount, colCount, false);
            compoundEdit.addEdit(new ExtendEdit.RangeEdit(null, snapshot, rowInsert, editFlag | 1024));
         }

         // After a downward shift, rows from beginRow to the block's data end are refit.
         if (rowInsert) {
            undoEdit = this.configRowHeight(beginRow, this.getMaxRow(beginCol, colCount + beginCol - 1), true, editFlag);
            if (compoundEdit != null) {
               compoundEdit.addEdit(undoEdit);
            }
         }
         break;
      }

      if (compoundEdit != null) {
         compoundEdit.end();
      }

      return compoundEdit;
   }

   /**
    * Inserts rowCount whole rows at beginRow. When count is false, rows in the range reported
    * hidden by RangeOps.isRowHidden are not counted: inserting over rows 5 to 9 with rows 7 and 8
    * hidden adds 3 rows. If no rows are left, the method returns null without touching the sheet.
    */
   private UndoEdit2 insertRows(int beginRow, int beginCol, int endRow, int endCol, boolean count, int editFlag) {
      int rowCount = endRow - beginRow + 1;
      int colCount = endCol - beginCol + 1;
      ECompoundEdit compoundEdit = null;
      if ((editFlag & 4) != 0) {
         compoundEdit = new ECompoundEdit();
      }

      if (!count) {
         for(int i = beginRow; i <= endRow; ++i) {
            if (RangeOps.isRowHidden(this, i)) {
               --rowCount;
            }
         }
      }

      if (rowCount <= 0) {
         return null;
      } else {
         UndoEdit2 undoEdit = ExtendCellUtil.insertRowsShiftComments(this, beginRow, rowCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         // The table insert spans all 16384 columns.
         undoEdit = this.insertRange(beginRow, 0, rowCount, 16384, true, editFlag);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         if (this.isPageBreak() || this.isPageBreakPreview()) {
            PageBreakHelper recalculator = PageBreakHelper.createForActiveCell(this);
            undoEdit = recalculator.insertRowsEdit(beginRow, 0, rowCount, 16384);
            if (compoundEdit != null) {
               compoundEdit.addEdit(undoEdit);
            }
         }

         SheetShifter.shiftFlags(this.parent, this.id, beginRow, rowCount, true, true);
         undoEdit = PivotTableUtils.shiftCells(this, beginRow, beginCol, rowCount, colCount, true, 1);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         undoEdit = SheetRangeHelper.insertFilterRows(this, beginRow, rowCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         undoEdit = SheetRangeHelper.growEndRow(this.parent, this, beginRow, rowCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }

         this.parent.fireFunChanged(new Worksheet[]{this}, new BasicRange[]{new BasicRange(beginRow, beginCol, endRow, endCol)}, 2, compoundEdit);
         undoEdit = LinkShifter.insertRows(this.parent, this, beginRow, rowCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
            compoundEdit.end();
         }

         return compoundEdit;
      }
   }

   /**
    * Inserts a blank block and shifts the cells below it down, limiting comments, filters, page
    * breaks, pivots (mode 3) and links to the block's columns; handlers get code 6. hasText is
    * passed to insertRange as its selectRange argument.
    */
   private UndoEdit2 insertToDown(int beginRow, int beginCol, int endRow, int endCol, boolean hasText, int editFlag) {
      int rowCount = endRow - beginRow + 1;
      int colCount = endCol - beginCol + 1;
      ECompoundEdit compoundEdit = null;
      if ((editFlag & 4) != 0) {
         compoundEdit = new ECompoundEdit();
      }

      UndoEdit2 undoEdit = ExtendCellUtil.insertRowBlockShiftComments(this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = this.insertRange(beginRow, beginCol, rowCount, colCount, true, hasText, editFlag);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      if (this.isPageBreak() || this.isPageBreakPreview()) {
         PageBreakHelper recalculator = PageBreakHelper.createForActiveCell(this);
         undoEdit = recalculator.insertRowsEdit(beginRow, beginCol, rowCount, colCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }
      }

      undoEdit = PivotTableUtils.shiftCells(this, beginRow, beginCol, rowCount, colCount, true, 3);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = SheetRangeHelper.insertFilterRowsIfOverlap(this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = SheetRangeHelper.growEndRowInColumns(this.parent, this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      this.parent.fireFunChanged(new Worksheet[]{this}, new BasicRange[]{new BasicRange(beginRow, beginCol, endRow, endCol)}, 6, compoundEdit);
      undoEdit = LinkShifter.insertRowRange(this.parent, this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
         compoundEdit.end();
      }

      return compoundEdit;
   }

   /**
    * Column counterpart of insertToDown: cells right of the block shift right, pivots use mode 2
    * and handlers get code 8.
    */
   private UndoEdit2 insertToRight(int beginRow, int beginCol, int endRow, int endCol, int editFlag) {
      int rowCount = endRow - beginRow + 1;
      int colCount = endCol - beginCol + 1;
      ECompoundEdit compoundEdit = null;
      if ((editFlag & 4) != 0) {
         compoundEdit = new ECompoundEdit();
      }

      UndoEdit2 undoEdit = ExtendCellUtil.insertColumnBlockShiftComments(this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = this.insertRange(beginRow, beginCol, rowCount, colCount, false, editFlag);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      if (this.isPageBreak() || this.isPageBreakPreview()) {
         PageBreakHelper recalculator = PageBreakHelper.createForActiveCell(this);
         undoEdit = recalculator.insertColumnsEdit(beginRow, beginCol, rowCount, colCount);
         if (compoundEdit != null) {
            compoundEdit.addEdit(undoEdit);
         }
      }

      undoEdit = PivotTableUtils.shiftCells(this, beginRow, beginCol, rowCount, colCount, true, 2);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = SheetRangeHelper.shiftFilterColumns(this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      undoEdit = SheetRangeHelper.growEndColumnInRows(this.parent, this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
      }

      this.parent.fireFunChanged(new Worksheet[]{this}, new BasicRange[]{new BasicRange(beginRow, beginCol, endRow, endCol)}, 8, compoundEdit);
      undoEdit = LinkShifter.insertColumnRange(this.parent, this, beginRow, beginCol, rowCount, colCount);
      if (compoundEdit != null) {
         compoundEdit.addEdit(undoEdit);
         compoundEdit.end();
      }

      return compoundEdit;
   }

   private boolean isProtectedXlsx() {
      // True when unit 201 keys 11, 12 and 13 are all set. setProtectForFc(String, String, int)
      // writes them, and a successful hash check in unProtect clears them.
      Object obj = this.getDoorsObject(201, 11);
      if (obj != null) {
         obj = this.getDoorsObject(201, 12);
         if (obj != null) {
            obj = this.getDoorsObject(201, 13);
            if (obj != null) {
               return true;
            }
         }
      }

      return false;
   }

	/**
	 * Replays merges after a shifting delete. The vector holds pairs laid out as [range, type,
	 * range, type, ...]; the loop reads each type from the end, steps back to its range and skips
	 * pairs typed -1. A stored type of 2 merges with the sixth MergeOps.mergeCells argument true,
	 * and any other type with it false. A single-cell range instead gets its merge attribute reset
	 * through changeRangeFormat.
	 */
	private UndoEdit2 mergeCellsForInsertDelete(Vector pair, int area) {
		if (pair == null || pair.size() == 0)
			return null;
		ECompoundEdit edits = new ECompoundEdit();
		for (int i = pair.size() - 1; i > 0; i--) {
			int type = ((Number) pair.get(i)).intValue();
			if (type == -1) // for split,do nothing
				i--;
			else {
				i--;
				BasicRange mr = (BasicRange) pair.get(i);
				if (type == 2)
					type = -1;
				else
					type = 2;
				int s_r = mr.getStartRow();
				int s_c = mr.getStartColumn();
				int e_r = mr.getEndRow();
				int e_c = mr.getEndColumn();
				UndoEdit2 pend = null;
				if (s_r == e_r && s_c == e_c) { // 合并前就是单元格就由合并换成不合并
					DCellAttr attr = new DCellAttr();
					attr.setMerge = true;
					attr.isMerge = false;
					pend = changeRangeFormat(s_r, s_c, e_r, e_c, attr, area);
				} else { // 合并前的合并单元格执行相应操作
					pend = MergeOps.mergeCells(this, s_r, s_c, e_r, e_c, type == -1, true, false, area);
				}
				edits.addEdit(pend);
			}
		}
		edits.end();
		return edits;
	}

	/**
	 * Counterpart that runs before the shift: only pairs typed -1 are unmerged, through
	 * MergeOps.unmergeRange.
	 */
	private UndoEdit2 mergeCellsForInsertDeleteBefore(Vector pair) {
		if (pair == null || pair.size() == 0)
			return null;
		ECompoundEdit edits = new ECompoundEdit();
		for (int i = pair.size() - 1; i > 0; i--) {
			int type = ((Number) pair.get(i)).intValue();
			if (type != -1)
				i--;
			else {
				i--;
				BasicRange mr = (BasicRange) pair.get(i);
				UndoEdit2 pend = null;
				pend = MergeOps.unmergeRange(this, mr);
				edits.addEdit(pend);
			}
		}
		edits.end();
		return edits;
	}

	private void resetTotalColumnWidth() {
		// Total width: columns past the last data column, up to 16383, count at the default width
		// (or 0 when all columns are hidden), and earlier columns at their own width. With last
		// data column 3, default 64 and widths 70, 64 and 0 for columns 0 to 2, the total is 16381
		// * 64 + 134.
		int max_col = this.getMaxDataColumn();
		if (max_col < 0)
			max_col = 0;
		totalColumnWidth = 0;
		if (!isColumnHide())
			totalColumnWidth = ((16383 - max_col + 1) * getGlobalColumnWidth());
		max_col--;
		for (; max_col >= 0; max_col--)
			totalColumnWidth = totalColumnWidth + getColumnWidth(max_col);
	}

	private void resetTotalRowHeight() {
		// Row counterpart, counting rows past the last data row up to 65535 at the default height.
		int max_row = this.getMaxDataRow();
		if (max_row < 0)
			max_row = 0;
		totalRowHeight = 0;
		if (!isRowHide())
			totalRowHeight = (65535 - max_row + 1) * getGlobalRowHeight();
		max_row--;
		for (; max_row >= 0; max_row--) {
			totalRowHeight = totalRowHeight + getRowHeight(max_row);
		}
	}

	/**
	 * set auxsheet.
	 */
	private void setAuxSheet(DoorsSheet auxsheet) {
		// The auxiliary sheet must be a DelegatingSheet, because it is cast and pointed back at
		// this sheet.
		auxSheet = auxsheet;
		((DelegatingSheet) auxSheet).setMainSheet(this);
	}

	private void setColumnManModify(boolean set) {
		// Bit 2 of manModify is the column flag; the whole byte is persisted at unit 201 key 5.
		manModify = set ? (byte) (manModify | 2) : (byte) (manModify & ~2);
		setDoorsObject(201, 5, (byte) manModify);
	}

	private UndoEdit2 setHyperlinkAttribute(int s_r, int s_c, int e_r, int e_c, boolean isAdd, int operation) {
		// Adding builds a blue font with underline type 2 in the same color, registers it in the
		// attribute library to get its index, and applies it to the region as style type 4. With
		// isAdd false nothing changes and null is returned.
		if (isAdd) {
			DCellAttr attr = new DCellAttr();
			attr.hasFGround = true;
			attr.hasUColor = true;
			attr.hasUType = true;
			Color old_clr = attr.fontColor = Color.blue;
			attr.underLineType = (byte) 2;
			attr.underLineColor = old_clr;
			int attrIndex = parent.getLibSet().getAttrIndex(attr);
			return CellAttrUtil.applyStyleByRegion(Sheet.this, attrIndex, (short) 4, s_r, s_c, e_r, e_c, operation);
		}
		return null;
	}

	private void setName(String sheetname, int operation) {
		// operation is passed through as the doors write action; setName(String) uses 1.
		name = sheetname;
		setDoorsObject(201, 2, name, operation);
	}

	private static Vector<Text> splitStringForFontName(Document2 doc, String sValue, DCellAttr attr, DCellAttr defaultAttr_bak, AttributeSet2 defaultAttr) {
		// Splits text into runs wherever SheetUtils.isRenderableChar changes, and turns each run
		// into a Text whose attributes copy defaultAttr and set font names. For characters classed
		// R, R, N, N the result is the runs RR and NN. A run that ends before a renderable
		// character takes the new English name, plus the old name as Asian font when valid; other
		// runs prefer the new name, else the old one. The text must not be empty, because its
		// first character is read at once.
		STAttrStyleManager atrs = doc.getAttributeStyleManager();
		boolean isLatin_LatinFont = FontColorUtil.isFontNameValid(attr.enname);
		boolean isAsian_LatinFont = FontColorUtil.isFontNameValid(defaultAttr_bak == null ? "" : defaultAttr_bak.enname);
		boolean isLatin_ComplexFont = FontColorUtil.isFontFileValid(attr.enname);
		boolean isAsian_ComplexFont = FontColorUtil.isFontFileValid(defaultAttr_bak != null ? defaultAttr_bak.enname : "");
		int nPos = 0;
		char c = sValue.charAt(nPos);
		boolean isRenderable = SheetUtils.isRenderableChar(c);
		String oldStr;
		Vector<Text> nodes = new Vector<Text>();
		ESimpleAttributeSet attrSetTemp = null;
		int nLen = sValue.length();
		for (int i = 1; i < nLen; i++) {
			c = sValue.charAt(i);
			boolean select = SheetUtils.isRenderableChar(c);
			if (select) {
				if (!isRenderable) {
					oldStr = sValue.substring(nPos, i);
					if (oldStr.length() == nLen) {
						return null;
					}
					attrSetTemp = defaultAttr != null ? new ESimpleAttributeSet(defaultAttr, doc) : new ESimpleAttributeSet();
					atrs.setLatinName(attrSetTemp, attr.enname);
					if (isLatin_ComplexFont) {
						atrs.setComplexTextName(attrSetTemp, attr.enname);
					}
					if (isAsian_LatinFont) {
						atrs.setAsiaName(attrSetTemp, defaultAttr_bak.enname);
					}
					int id = 268435470;
					id = doc.getAttributeStyleManager().addAttrToPool(attrSetTemp.getAttributes(doc), id);
					nodes.add(new Text(id, oldStr, null, doc));
					isRenderable = true;
					nPos = i;
				}
			} else {
				if (isRenderable) {
					oldStr = sValue.substring(nPos, i);
					if (oldStr.length() == nLen) {
						return null;
					}
					attrSetTemp = defaultAttr != null ? new ESimpleAttributeSet(defaultAttr, doc) : new ESimpleAttributeSet();
					if (isLatin_LatinFont) {
						atrs.setLatinName(attrSetTemp, attr.enname);
						atrs.setAsiaName(attrSetTemp, attr.enname);
						if (isLatin_ComplexFont) {
							atrs.setComplexTextName(attrSetTemp, attr.enname);
						}
					} else if (isAsian_LatinFont) {
						atrs.setLatinName(attrSetTemp, defaultAttr_bak.enname);
						atrs.setAsiaName(attrSetTemp, defaultAttr_bak.enname);
						if (isAsian_ComplexFont) {
							atrs.setComplexTextName(attrSetTemp, defaultAttr_bak.enname);
						}
					}
					int id = 268435470;
					id = doc.getAttributeStyleManager().addAttrToPool(attrSetTemp.getAttributes(doc), id);
					nodes.add(new Text(id, oldStr, null, doc));
					isRenderable = false;
					nPos = i;
				}
			}
		}
		oldStr = sValue.substring(nPos); // Last segment
		// The final run always gets the new name as Latin font; a renderable final run also gets
		// it as Asian font.
		if (oldStr.length() > 0) {
			attrSetTemp = defaultAttr != null ? new ESimpleAttributeSet(defaultAttr, doc) : new ESimpleAttributeSet();
			atrs.setLatinName(attrSetTemp, attr.enname);
			if (isRenderable) {
				atrs.setAsiaName(attrSetTemp, attr.enname);
				if (isLatin_ComplexFont) {
					atrs.setComplexTextName(attrSetTemp, attr.enname);
				}
			} else if (isLatin_ComplexFont) {
				atrs.setComplexTextName(attrSetTemp, attr.enname);
			}
			int id = 268435470;
			id = doc.getAttributeStyleManager().addAttrToPool(attrSetTemp.getAttributes(doc), id);
			nodes.add(new Text(id, oldStr, null, doc));
		}
		return nodes;
	}

	private AttributeSet2 transAttribute(Worksheet sheet, DCellAttr attr, int type, AttributeSet2 defaultAttr) {
		// Converts the flags of a DCellAttr into a text attribute set, copying only the properties
		// whose has-flag is set. type picks how style is copied: 0 sets the combined bold/italic
		// style, 1 only bold, 2 only italic. A null attribute gives null.
		if (attr == null) {
			return null;
		}
		Document2 auxDoc = SheetUtils.getAuxDocument(sheet);
		STAttrStyleManager atrs = auxDoc.getAttributeStyleManager();
		ESimpleAttributeSet attrSet = new ESimpleAttributeSet();
		if (attr.hasStyle) {
			if (type == 0) {
				atrs.setBoldItalicType(attrSet, attr.style);
			} else if (type == 1) {
				atrs.setBold(attrSet, attr.isBold);
			} else if (type == 2) {
				atrs.setItalic(attrSet, attr.isItalic);
			}
		}
		if (attr.hasSize) {
			atrs.setFontSize(attrSet, attr.size);
		}
		if (attr.hasFGround) {
			atrs.setFontColor(attrSet, attr.fontColor);
		}
		if (attr.hasUType) {
			atrs.setUnderlineType(attrSet, attr.underLineType);
		}
		if (attr.hasUColor) {
			atrs.setUnderlineColor(attrSet, attr.underLineColor);
		}
		if (attr.hasDelLine) {
			atrs.setStrikeType(attrSet, attr.delLineType);
		}
		if (attr.hasSupSub) {
			atrs.setScriptType(attrSet, attr.supSub);
		}
		if (attr.hasFontEffect) {
			atrs.setDecorateType(attrSet, attr.fontEffect);
		}
		if (attr.hasCaps) {
			atrs.setCapsType(attrSet, attr.caps);
		}
		return attrSet;
	}

	private BasicRange[] vectorToRangeArray(Vector<BasicRange> v) {
		// A null vector gives null.
		if (v == null)
			return null;
		BasicRange[] bs = new BasicRange[v.size()];
		v.toArray(bs);
		return bs;
	}

	@Override
	public UndoEdit2 addCellFormat(int nrow, int ncol, DCellAttr attributes) {
		// Applies to the single cell with option 4, so an undo record is produced.
		return CellAttrUtil.applyRangeAttrWithFit(parent, this, nrow, ncol, nrow, ncol, attributes, 4);
	}

	/** 重载单元格补齐方法 */
	@Override
	public UndoEdit2 addCellFormat(int start_row, int start_col, DCellAttr attr, int areas) {
		// areas is passed through as the option flags.
		return CellAttrUtil.applyRangeAttrWithFit(parent, this, start_row, start_col, start_row, start_col, attr, areas);
	}

	public void addPivot(SheetObjects drawObj) {
		// Pivots are kept by the book's function 14; without that function the object is dropped.
		PivotFunction pf_ = (PivotFunction) getBook().getFunction(14);
		if (pf_ != null)
			pf_.addPivot(drawObj);
	}

	public void addRangeValidation(int sr, int sc, int er, int ec, DataValidation valid) {
		// Adds a rule without an undo record; ValidationUtils.addWithSubtraction first takes the
		// new range out of the existing rules. setRangeValidation is the variant that also records
		// undo and rewrites the stored keys.
		if (validationVector == null)
			validationVector = new Vector();

		ValidationRange range = new ValidationRange(sr, sc, er, ec, valid);
		ValidationUtils.addWithSubtraction(validationVector, this, range);
	}

	@Override
	public UndoEdit2 addRowFormat(int row, DCellAttr attr) {
		// Option 4 requests undo.
		return setRowAttribute(row, attr, 4);
	}

	/**
	 * 添加监听器
	 * 
	 * @param l
	 *            事件监听器
	 */
	public synchronized void addSheetListener(MSheetEventListener l) {
		// Null listeners are ignored; the list is created lazily.
		if (sheetListenerList == null) {
			sheetListenerList = new EventListenerList();
		}
		if (l != null) {
			sheetListenerList.add(MSheetEventListener.class, l);
		}
	}

	/**
	 * 添加一个视窗模型,这里相当于添加视窗. 如果要求添加的视窗与当前的视窗不是统一比例,则添加新视窗
	 * 否则,不添加.
	 */
	@Override
	public void addSheetViewModel(int scale) {
		// Keeps at most one view per scale: an existing scale returns at once. A new view copies
		// the header visibility of the active view, and on chart sheets every view has its headers
		// and gridlines turned off. The enlarged array is then saved to the auxiliary sheet.
		SheetView[] views = sheetViewModel;
		int index = 0;
		if (views == null){
			views = new SheetView[1];
		}
		else {
			index = views.length;
			while(--index >= 0){
				if (sheetViewModel[index].getViewScale() == scale){
					return;
				}
			}
			views = new SheetView[sheetViewModel.length + 1];
			index = sheetViewModel.length;
			System.arraycopy(sheetViewModel, 0, views, 0, index);
		}
		views[index] = new SheetView(this);
		views[index].setViewScale(scale);
		views[index].setHeaderVisible(hasHeader());
		// 如果包含图表
		if (getSheetChartFlag()) {
			for (int i = views.length - 1; i >= 0; --i) {
				views[i].setHeaderVisible(false);
				views[i].setGridlineVisible(false);
			}
		}
		sheetViewModel = views;
		saveViewModel();
	}

	/**
	 * 重载计算公式的方法,加入了坐标参数.
	 */
	public void calculateFormula(SheetFormula sf, int row, int column) {
		FormulaCalculator.calcCell(sf, this, row, column);
	}

	public void calculateFormulaOfInterface(SheetFormula sf, int row, int column) {
		FormulaCalculator.evaluateCellValue(sf, this, row, column);
	}

	@Override
	public int calculateWidth(int row, int column, boolean isMin) {
		return SheetLayoutUtil.getTextWidth(this, row, column, isMin);
	}

	/**
	 * 通过名称获取引用地址
	 * 
	 * @param sf
	 *            SheetFormula 对应的公式
	 * @param row
	 *            int 该公式所在的行
	 * @param col
	 *            int 该公式所在的列
	 * @return CellReference[] 引用地址
	 */
	@Override
	public CellReference[] caluateNameToAddress(SheetFormula sf, int row, int col) {
		CalcServices.getCalcEngine();
		return FormulaCalculator.evaluateArrayFormula(sf, this, row, col);
	}

	public boolean canModify(int row, int col, boolean isCanResident) {
		return LinkShifter.tryOpenLinkAt(this, row, col, isCanResident);
	}

	/** 校验其他动作是否允许 */
	@Override
	public Object canOperate(FunctionChange operArray, boolean isDrag, int type) {
		// Asks handlers in ascending ID order and returns the first non-null answer; null means no
		// handler objected.
		if (funVec != null) {
			int funsize = funVec.size();
			for (int i = 0; i < funsize; i++) {
				Object o = funVec.get(i).canOperate(operArray, isDrag, type);
				if (o != null) {
					return o;
				}
			}
		}
		return null;
	}

	@Override
	public void changeOtherAppID(int[] oldNewIDs) {
		// oldNewIDs lists pairs [old0, new0, old1, new1, ...]. Each AttrHelper value whose app ID
		// matches an old ID takes the paired new ID, using the first match only. With {5, 9, 7,
		// 3}, ID 5 becomes 9 and ID 7 becomes 3. Only rows before getMaxDataRow() are scanned.
		if (oldNewIDs == null)
			return;
		int oldNewLen = oldNewIDs.length;
		int countRow = getMaxDataRow() - 1;
		for (int row = 0; row <= countRow; row++) {
			int countCol = getRowEnd(row);
			for (int col = 0; col < countCol; col++) {
				Object val = getCellValue(row, col);
				if (val instanceof AttrHelper) {
					AttrHelper othersvr = (AttrHelper) val;
					int oldID = othersvr.getAppID();
					for (int i = 0; i < oldNewLen; i = i + 2) {
						if (oldID == oldNewIDs[i]) {
							oldID = oldNewIDs[i + 1];
							othersvr.setAppID(oldID);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public UndoEdit2 changeRangeFont(int s_r, int s_c, int e_r, int e_c, DCellAttr attributes, int operAreas, int operation) {
		// Null attributes do nothing. Option bit 4 makes the per-range method collect undo into
		// edits.
		if (attributes == null) {
			return null;
		}
		ECompoundEdit edits = null;
		if ((operation & 4) != 0)
			edits = new ECompoundEdit();
		changeRangeFont(s_r, s_c, e_r, e_c, attributes, operAreas, edits, operation);
		if (edits != null)
			edits.end();

		return edits;
	}

	/** 改变多个区域的各种属性 */
	@Override
	public UndoEdit2 changeRangeFont(Vector<BasicRange> v, DCellAttr attributes, int operAreas, int operation) {
		// 0x400 is added for the per-range calls, and the single autofit pass over all ranges
		// below runs only when the caller's own operation lacks it. Shapes are then refreshed
		// through hideAll and recorded.
		ECompoundEdit edits = null;
		if ((operation & 4) != 0)
			edits = new ECompoundEdit();

		for (int i = 0, len = v.size(); i < len; i++) {
			BasicRange r = v.get(i);
			changeRangeFont(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn(), attributes, operAreas, edits, operation | 0x400);
		}

		if ((operation & 0x400) == 0) {
			UndoEdit2 autoFit = AutoFitter.autoFitRangesFull(this, v, false, RangeOps.hasActiveFilter(this), operation);
			if (edits != null)
				edits.addEdit(autoFit);
		}

		// 图表自适应
		UndoEdit2 sse = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil().hideAll();
		if (edits != null) {
			edits.addEdit(sse);
		}

		if (edits != null)
			edits.end();
		return edits;
	}

	/**
	 * Chart sheets ignore format changes. When protect option bit 4 is clear and the range is
	 * protected, nothing changes; isProtected is called with true, so the user sees the protection
	 * message. Success fires event bit 16777216.
	 */
	@Override
	public UndoEdit2 changeRangeFormat(int s_r, int s_c, int e_r, int e_c, DCellAttr attr, int operAreas) {
		// 图表模式下format不启动
		if (isChartSheet()) {
			return null;
		}
		// 区域受保护且不允许设置格式时不处理
		if ((getProtectOption() & 4) == 0 && isProtected(s_r, s_c, e_r, e_c, true)) {
			return null;
		}

		UndoEdit2 cae = CellAttrUtil.applyRangeAttrWithFit(parent, this, s_r, s_c, e_r, e_c, attr, operAreas);
		fireEvents(16777216L);
		return cae;
	}

	/**
	 * 整个区域改变宽度,做出是否需要改变区域高度的确定
	 */
	public UndoEdit2 checkRangeHeightChanged(int c, int width, int nStart, int nEnd, boolean isReset) {
		// Refits rows nStart to nEnd after the columns from c on changed width. width arrives as a
		// column count and becomes the last column: c = 2 and width = 3 give columns 2 to 4. The
		// book's reset flag is off for the duration and restored in finally. The header edit is
		// recorded before the loop and each row is set with flag 0, so the returned edit, which is
		// built regardless of any flag, is the only undo record.
		boolean isResetBack = parent.getResetFlag();
		parent.resetFlag(false);
		try {
			int rowcount = getMaxRow();
			int h;
			ECompoundEdit edit = new ECompoundEdit();
			width += c;
			width--;
			edit.addEdit(new ExtendEdit.HeadersChangeEdit(Sheet.this, nStart, nEnd, (byte) 4));
			for (int i = nStart; i <= nEnd; i++) {
				if (i < rowcount) {
					h = AutoFitter.getRowAutoHeightSingle(this, i, c, width);
					// -1 means no auto height applies. Without isReset a hidden row is shown
					// before it is resized; with isReset, manually sized rows keep their height.
					if (h != -1) {
						if (!isReset) {
							if (isRowHide(i)) {
								setRowHide(i, false, 0);
							}
						} else {
							// 如果该行手动调整过行高就不自适应
							if (isRowManualModify(i))
								continue;
						}
						setRowHeight(i, h, false, 0);
					}
				}
			}
			edit.end();
			return edit;
		} finally {
			parent.resetFlag(isResetBack);
		}
	}

	/** 校验图表的多个样式 */
	@Override
	public void checkViewStatus(Worksheet sheet, BasicRange[] range, int type, int operation) {
		// Handlers are visited from the highest function ID down.
		if (funVec != null) {
			for (int i = funVec.size() - 1; i >= 0; i--) {
				FunctionHandler sf = funVec.get(i);
				sf.checkViewStatus(sheet, range, type, operation);
			}
		}
	}

	/** 清除某个区域的内容 */
	@Override
	public UndoEdit2 clearCells(int start_row, int start_col, int end_row, int end_col, int operation) {
		// Clears values only, after unmerging the range without a protection check. No events are
		// fired and no recalculation is requested here.
		ECompoundEdit edits = null;
		if ((operation & 4) != 0)
			edits = new ECompoundEdit();

		if (edits != null)
			edits.addEdit(new UndoEdit.RangeContentEdit(this, start_row, start_col, end_row, end_col));
		// 如果清除内容后还有合并单元格,取消合并单元格
		UndoEdit2 unmerge = unmergeCells(start_row, start_col, end_row, end_col, false, false);
		if (edits != null)
			edits.addEdit(unmerge);
		sheetData.clearValues(start_row + 1, start_col + 1, end_row + 1, end_col + 1, operation);
		if (edits != null)
			edits.end();
		return edits;
	}

	/**
	 * clear all event.
	 */
	@Override
	public void clearEvents() {
		// Resets what fireEvents accumulated, including the queued ranges that processEvents
		// reads.
		events = 0L;
		if (rangeVec != null) {
			rangeVec.clear();
		}
	}

	public void clearList() {
		if (list != null) {
			list.clear();
			list = null;
		}
	}

	/** 清除一系列区域 */
	@Override
	public UndoEdit2 clearRangeAll(Vector<BasicRange> sels, int operation) {
		// Null or empty lists return null. Option 0x400 skips the row autofit and shape refresh,
		// and 0x10 skips the recalculation of each cleared range; event bit 2 fires in every
		// non-empty case.
		int selsize = sels != null ? sels.size() : 0;
		ECompoundEdit edits = null;
		if (selsize == 0)
			return null;

		if ((operation & 4) != 0)
			edits = new ECompoundEdit();

		for (int i = 0; i < selsize; i++) {
			BasicRange sel = sels.get(i);
			clearRangeAll(sel.getStartRow(), sel.getStartColumn(), sel.getEndRow(), sel.getEndColumn(), edits, operation);
		}
		// 图表自适应
		if ((operation & 0x400) == 0) {
			UndoEdit2 autoFit = AutoFitter.autoFitRowRanges(this, sels, operation);
			if (edits != null)
				edits.addEdit(autoFit);

			UndoEdit2 sse = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil().hideAll();
			if (edits != null) {
				edits.addEdit(sse);
			}
		}

		// 更新指定区域公式,确保公式更新..
		if ((operation & 0x10) == 0) {
			for (int i = sels.size() - 1; i >= 0; i--) {
				BasicRange range = sels.get(i);
				Recalculator.onRangeChanged(parent, this, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
			}

		}
		if (edits != null)
			edits.end();
		fireEvents(2L);
		return edits;
	}

	@Override
	public emo.simpletext.model.undo.UndoEdit2 clearRangeFormat(int row0, int col0, int row1, int col1,
			int options) {
		// Clears the format, then refits rows row0 to row1 with the same options.
		ECompoundEdit edit = null;
		if ((options & 4) != 0) {
			edit = new ECompoundEdit();
		}
		clearRangeFormat(row0, col0, row1, col1, edit, options);
		emo.simpletext.model.undo.UndoEdit2 undo = configRowHeight(row0, row1, options);
		if (edit != null) {
			edit.addEdit(undo);
			edit.end();
		}
		return edit;
	}

	@Override
	public emo.simpletext.model.undo.UndoEdit2 clearRangeFormat(Vector<BasicRange> list, int options) {
		// Each range is first cut into the pieces returned by RangeOps.splitRangeByFilter, and
		// each piece is cleared; the autofit then runs once over all pieces.
		int count = list != null ? list.size() : 0;
		if (count == 0) {
			return null;
		}
		ECompoundEdit edit = null;
		if ((options & 4) != 0) {
			edit = new ECompoundEdit();
		}

		Vector<BasicRange> mergeRanges = new Vector<>(count);

		for (int i = 0; i < count; i++) {
			BasicRange range = list.get(i);
			BasicRange[] ranges = RangeOps.splitRangeByFilter(this, range);
			for (int j = 0; j < ranges.length; j++) {
				range = ranges[j];
				clearRangeFormat(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), edit,
						options);
				mergeRanges.add(range);
			}
		}

		emo.simpletext.model.undo.UndoEdit2 e = AutoFitter.autoFitRanges(this, mergeRanges, false, options);
		if (edit != null) {
			edit.addEdit(e);
		}

		e = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil().hideAll();
		if (edit != null) {
			edit.addEdit(e);
			edit.end();
		}
		return edit;
	}

	/**
	 * 删除所选区域的超链接
	 */
	@Override
	public emo.simpletext.model.undo.UndoEdit2 clearRangeHyperlink(int row1, int col1, int row2, int col2,
			int options) {
		ECompoundEdit edit = null;
		if ((options & 4) != 0) {
			edit = new ECompoundEdit();
		}
		if (edit != null) {
			edit.addEdit(new UndoEdit.RangeContentEdit(this, row1, col1, row2,
					col2));
		}
		for (int i = row2; i >= row1; i--) {
			for (int j = col2; j >= col1; j--) {
				int id = getExtAttrIndex(i, j, 32715);
				if (SheetUtils.checkFlag(id)) {
					deleteHyperLink(i, j, options);
					DCellAttr attr = getAttribute(i, j), attr1 = null;
					if (attr != null) {
						attr1 = new DCellAttr();
						attr1.setMerge = attr.setMerge;
						attr1.isMerge = attr.isMerge;
						attr1.setApostrophe = attr.setApostrophe;
						attr1.isApostrophe = attr.isApostrophe;
						if (isProtected()) {
							attr1.hasLocked = attr.hasLocked;
							attr1.isLocked = attr.isLocked;
							attr1.hasHidden = attr.hasHidden;
							attr1.isHidden = attr.isHidden;
						}
						if (attr1.attrChanged()) {
							id = parent.getLibSet().getAttrIndex(attr1);
						} else {
							id = -2;
						}
					} else {
						id = -2;
					}
					setAttrIndex(i, j, id, options);
				}
			}
		}
		emo.simpletext.model.undo.UndoEdit2 e = configRowHeight(row1, row2, options);
		if (edit != null) {
			edit.addEdit(e);
			edit.end();
		}

		fireEvents(16777216L);
		return edit;
	}

	@Override
	public emo.simpletext.model.undo.UndoEdit2 clearRangeValidation(int y, int x, int y1, int x1) {
		return clearRangeValidation(y, x, y1, x1, true);
	}

	public emo.simpletext.model.undo.UndoEdit2 clearRangeValidation(int y, int x, int y1, int x1,
			boolean edits) {
		emo.simpletext.model.undo.UndoEdit2 undo = null;
		if (validationVector == null) {
			return undo;
		}
		if (edits) {
			undo = new ExtendEdit.ValidationEdit(this, validationVector, 0);
		}
		ValidationUtils.eraseRangeForRows(this.validationVector, this, y, x, y1, x1);

		setValidationVector(validationVector);
		return undo;
	}

	@Override
	public emo.simpletext.model.undo.UndoEdit2 clearRangeValue(int row, int col, int endRow, int endCol,
			int options) {
		ECompoundEdit edit = null;

		if ((options & 4) != 0) {
			edit = new ECompoundEdit();
		}

		if (parent.clearRangeValue(this, row, col, endRow, endCol, edit,
				options)) {
			if (edit != null) {
				edit.end();
			}
			return edit;
		}
		return null;
	}

	@Override
	public emo.simpletext.model.undo.UndoEdit2 clearRangeValue(Vector<BasicRange> list, int options) {
		if (list == null || list.size() == 0) {
			return null;
		}
		ECompoundEdit edit = null;

		if ((options & 4) != 0) {
			edit = new ECompoundEdit();
		}
		emo.simpletext.model.undo.UndoEdit2 e;
		int count = list.size();
		for (int i = 0; i < count; i++) {
			BasicRange range = (BasicRange) list.get(i);
			clearRangeValue(range.r0(), range.c0(), range.r1(), range.c1(),
					edit, options);
		}

		if ((options & 0x400) == 0) {
			e = AutoFitter.autoFitRowRanges(this, list, options);
			if (edit != null) {
				edit.addEdit(e);
			}

			e = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil()
					.hideAll();
			if (edit != null) {
				edit.addEdit(e);
			}
		}

		if ((options & 0x10) == 0) {
			for (int i = list.size() - 1; i >= 0; i--) {
				BasicRange range = list.get(i);
				Recalculator.onRangeChanged(parent, this,
						range.getStartRow(), range.getStartColumn(),
						range.getEndRow(), range.getEndColumn());
			}
		}
		if (edit != null) {
			edit.end();
		}
		fireEvents(2L);
		return edit;
	}

	@Override
	public void clearValidation(int startRow, int startCol, int endRow,
			int endCol) {
		if (validationVector != null) {
			ValidationUtils.eraseRangeForRows(validationVector, this, startRow,
					startCol, endRow - startRow + 1, endCol - startCol + 1);
		}

	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public Object clone(SpreadsheetBook book, int index) {
		DoorsSheet doorsSheet = auxSheet.clone(
				100000 + index,
				book.getParent());
		Sheet sheet = new Sheet(book, getName(), index, doorsSheet, false,
				false, sheetType);
		sheet.sheetData = (CellTable) sheetData.copyTable(sheet);
		sheet.sheetType = sheetType;
		sheet.rightToLeftView = rightToLeftView;

		sheet.hide = hide;
		sheet.manModify = manModify;
		sheet.recoverFlag = recoverFlag;
		if (book.getDefaultRowHeight() != getGlobalRowHeight()) {
			sheet.setGlobalRowHeight(getGlobalRowHeight());
		} else {
			sheet.globalRowHeight = globalRowHeight;
			sheet.totalRowHeight = totalRowHeight;
		}

		if (book.getDefaultColumnWidth() != getGlobalColumnWidth()) {
			sheet.setGlobalColumnWidth(getGlobalColumnWidth());
		} else {
			sheet.globalColumnWidth = globalColumnWidth;
			sheet.totalColumnWidth = totalColumnWidth;
		}
		sheet.sheetImage = (Image) SheetUtils.deepCopy(sheetImage);
		sheet.isPageBreak = isPageBreak;
		sheet.hPageBreak = (Vector) SheetUtils.deepCopy(hPageBreak);
		sheet.vPageBreak = (Vector) SheetUtils.deepCopy(vPageBreak);
		sheet.hInsertBreak = (Vector) SheetUtils.deepCopy(hInsertBreak);
		sheet.vInsertBreak = (Vector) SheetUtils.deepCopy(vInsertBreak);
		sheet.rowZoom = rowZoom;
		sheet.columnZoom = columnZoom;
		sheet.computeFlag = computeFlag;
		sheet.setValidationVector((Vector) SheetUtils
				.deepCopy(validationVector));
		sheet.adfd = (AdvancedFilterSource) SheetUtils.deepCopy(adfd);
		sheet.showCircleCell = showCircleCell;
		sheet.formulaTrace = (RegionSelection[]) SheetUtils
				.deepCopy(formulaTrace);
		if (shapeModel != null) {
			sheet.shapeModel = (SSShapeObjectManager) SheetUtils
					.deepCopy(shapeModel);
			((SSShapeObjectManager) sheet.shapeModel).setSheet(book, sheet);
		}

		ShapeObject[] shape = null;
		ShapeObject[] newshape = null;

		ArrayList<ShapeObject> removeList = null;

		sheet.reportInfo = null;

		sharedDataCopy(sheet);
		if (sheetAttrIndex >= 1) { // 样式
			if (parent != book) {
				int tattr = sheetAttrIndex;
				int styleIndex = getBook().getLibSet().getStyleIndex(tattr);

				tattr = SharedAttrLib.copyAttrIndex(parent.getSharedAttrLib(), book
						.getSharedAttrLib(), 268435484,
						tattr, 0);
				if (styleIndex >= 0) {
					tattr = parent.getLibSet().getCellIndex(tattr, styleIndex);
				}
				sheet.setAttrIndex(tattr);
			} else {
				sheet.sheetAttrIndex = sheetAttrIndex;
			}
		}
		RangeOps.remapCellAttrs(parent, book, sheet);
		if (isProtected()) {
			Object doorsObject = getDoorsObject(201, 0x0a);
			if (doorsObject instanceof Long) {
				long longCode = (Long) doorsObject;
				int code = (int) (longCode);
				code = book.getMainSave().copyCell(parent.getParent(), code);
				sheet.setDoorsObject(201, 0x0a, new Long(code | (long) (int) (longCode >> 32) << 32));
			}
		}
		sheet.sheetData.rebaseFormulas(parent, book, id, index);

		if (!book.isRecovering()) {
			if (sheetViewModel != null) {
				for (int i = sheetViewModel.length - 1; i >= 0; i--) {
					if (sheetViewModel[i] != null) {
						sheetViewModel[i].saveDoorsRow();
					}
				}
			}
			sheet.sheetViewModel = RangeOps.buildSheetViewModels(this,
					book, sheet);
			sheet.saveViewModel();
		}
		ShapeHelper.adjustSheet(doorsSheet);

		ShapeHelper.initShapes(doorsSheet);
		shape = (ShapeObject[]) shapeModel.call(
				1, null);
		newshape = (ShapeObject[]) sheet.getShapeModel().call(
				1, null);
		ShapeHandleUtil.rebindConnectors(shape, newshape);
		// Drop objects of type 1001 from the copy
		if (newshape != null) {

			for (int i = 0, len = newshape.length; i < len; i++) {
				if (newshape[i].getObjectType() == 1001) {
					if (removeList == null) {
						removeList = new ArrayList<>();
					}
					removeList.add(newshape[i]);
				}
			}

			if (removeList != null) {
				ShapeObject[] removeShape = removeList
						.toArray(new ShapeObject[removeList.size()]);
				((SSShapeObjectManager) (sheet.shapeModel)).removeObjects(
						removeShape, 0);
			}
		}
		((SSShapeObjectManager) (sheet.shapeModel)).updateDeferred(
				true, true);
		parent.fireFunChanged(new Worksheet[] { this }, null,
				new Worksheet[] { sheet }, null, 34, false, null);
		return sheet;
	}

	@Override
	public int cloneDoorsRowObject(int rowIndex) {
		return setDoorsRowObject(getDoorsRowObject(rowIndex));
	}

	@Override
	public void close() {}

	public emo.simpletext.model.undo.UndoEdit2 configColumn(Vector ranges) {
		return configColumn(ranges, 4);
	}

	@Override
	public emo.simpletext.model.undo.UndoEdit2 configColumn(Vector ranges, int options) {
		emo.simpletext.model.undo.UndoEdit2 result = null;
		boolean resetFlag = parent.getResetFlag();
		parent.resetFlag(false);
		ECompoundEdit edit = null;
		try {
			if ((options & 4) != 0) {
				edit = new ECompoundEdit();
			}
			for (int i = ranges.size() - 1; i >= 0; i--) {
				BasicRange range = (BasicRange) ranges.elementAt(i);
				int format = CellAttrUtils.getBorderIndex(
						range.getRowCount(), range.getColumnCount());
				if ((format == 50 || format == 30) && isColumnHide()) {
					if (edit != null) {
						edit.addEdit(new UndoEdit.RowColumnHideEdit(this,
								hide, false));
					}
					setColumnHide(false);
				}
				result = configColumnWidth(range.getStartColumn(), range
						.getStartRow(), range.getEndColumn(),
						getMaxRow() - 1, options);
				if (edit != null) {
					edit.addEdit(result);
				}

				((SSShapeObjectManager) shapeModel).getAutoShapeUtil()
						.saveRange(null);
				result = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil()
						.hideRanges(ranges, false);
				if (edit != null) {
					edit.addEdit(result);
				}
			}
			if (edit != null) {
				edit.end();
			}
			PasteLinkHelper.unlinkRanges(ranges, this);
		} finally {
			parent.resetFlag(resetFlag);
		}
		return edit;
	}

	@Override
	public emo.simpletext.model.undo.UndoEdit2 configColumnWidth(int row0, int col0, int row1, int col1) {
		return configColumnWidth(row0, col0, row1, col1, 4);
	}

	@Override
	public emo.simpletext.model.undo.UndoEdit2 configColumnWidth(int row0, int col0, int row1, int col1,
			int ret) {
		ECompoundEdit edit = null;
		if ((ret & 4) != 0) {
			edit = new ECompoundEdit();
		}
		int count = getMaxColumn();
		for (int col = row0; col <= row1; col++) {
			if (col < count) {
				int oldWidth = getColumnWidth(col, true);
				int newWidth = AutoFitter.getColumnAutoWidth(this, col0, col1, col);
				emo.simpletext.model.undo.UndoEdit2 undo;
				if (isColumnHide(col) || oldWidth == newWidth) {
					if (oldWidth != newWidth) {
						undo = setColumnWidth(col, newWidth, false, ret);
						if (edit != null) {
							edit.addEdit(undo);
						}
					}
					if (isColumnHide(col)) {
						undo = setColumnHide(col, false, ret);
						if (edit != null) {
							edit.addEdit(undo);
						}
					}
				} else {
					undo = setColumnWidth(col, newWidth, false, ret);
					if (edit != null) {
						edit.addEdit(undo);
					}
				}
			}
		}
		if (edit != null) {
			edit.end();
		}
		return edit;
	}

	@Override
	public emo.simpletext.model.undo.UndoEdit2 configRow(Vector ranges) {
		return configRow(ranges, 4);
	}

	public emo.simpletext.model.undo.UndoEdit2 configRow(Vector ranges, int options) {
		emo.simpletext.model.undo.UndoEdit2 result = null;
		boolean resetFlag = parent.getResetFlag();
		parent.resetFlag(false);
		ECompoundEdit edit = null;

		try {
			if ((options & 4) != 0) {
				edit = new ECompoundEdit();
			}
			for (int i = ranges.size() - 1; i >= 0; i--) {
				BasicRange range = (BasicRange) ranges.elementAt(i);
				int format = CellAttrUtils.getBorderIndex(
						range.getRowCount(), range.getColumnCount());
				// 全行
				if (format == 50 || format == 10) {
					if (isRowHide()) {
						if (edit != null) {
							edit.addEdit(new UndoEdit.RowColumnHideEdit(
									this, hide, true));
						}
						setRowHide(false);
					}
					int style = sheetAttrIndex;
					setGlobalRowHeight(style > -1 ? AutoFitter
							.getAttrHeight(((WorkBook) parent).libSet.getCellAttrByIndex(style)) : parent
							.getDefaultRowHeight());
				}
				result = configRowHeight(range.getStartRow(), Math.min(
						range.getEndRow(), getMaxRow()), false, options);
				if (edit != null) {
					edit.addEdit(result);
				}

				((SSShapeObjectManager) shapeModel).getAutoShapeUtil()
						.saveRange(null);
			}
			if (edit != null) {
				edit.end();
			}
			PasteLinkHelper.unlinkIntersecting(ranges, this);
		} finally {
			parent.resetFlag(resetFlag);
		}
		return edit;
	}

	@Override
	public emo.simpletext.model.undo.UndoEdit2 configRowHeight(int startRow, int endRow) {
		return configRowHeight(startRow, endRow, 4);
	}

	@Override
	public emo.simpletext.model.undo.UndoEdit2 configRowHeight(int startRow, int endRow, int ret) {
		return configRowHeight(startRow, endRow, true, ret);
	}

	@Override
	public emo.simpletext.model.undo.UndoEdit2 configRowHeight(int startRow, int endRow, boolean change) {
		return configRowHeight(startRow, endRow, change, false);
	}

	@Override
	public emo.simpletext.model.undo.UndoEdit2 configRowHeight(int startRow, int endRow, boolean change, int ret) {
		return configRowHeight(startRow, endRow, change, ret, false);
	}

    public UndoEdit2 configRowHeight(int from, int to, boolean ignoreManModify, int ext, boolean rowAutoFit){
        boolean resetFlag = parent.getResetFlag();
        parent.resetFlag(false);
        boolean undo = (ext & 4) != 0;
        try{
            ECompoundEdit edit = undo ? new ECompoundEdit() : null;

            // 整表行范围时, 按表及列的默认属性重设全局行高
            if(to - from + 1 == 65536 && !isRowManModify()){
                int defaultHeight = parent.getDefaultRowHeight();
                if (sheetAttrIndex >= 1) {
                    defaultHeight = AutoFitter.getAttrHeight(((WorkBook) parent).libSet.getCellAttrByIndex(sheetAttrIndex));
                }
                for(int i = getRowEnd(-1) - 1; i >= 0; i--){
                    int height = AutoFitter.getAttrHeight(((WorkBook) parent).libSet.getCellAttrByIndex(getColAttrIndex(i)));
                    if(height > defaultHeight){
                        defaultHeight = height;
                    }
                }

                if(defaultHeight != getGlobalRowHeight()){
                    UndoEdit2 globalHeightEdit = setGlobalRowHeight(defaultHeight, ext);
                    if(edit != null){
                        edit.addEdit(globalHeightEdit);
                    }
                }
            }

            int end = Math.min(getMaxRow() - 1, to);
            int[] heights;
            Vector<BasicRange> vector = new Vector<>();
            BasicRange range = new BasicRange(from, 0, to, 16383);
            vector.add(range);

            if(end < from){
                UndoEdit2 undoEdit = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil().hideRanges(vector, true);
                if(edit != null){
                    edit.addEdit(undoEdit);
                    edit.end();
                }

                return edit;
            }else{
                heights = AutoFitter.getRowHeightsWithFlag(this, from, end, rowAutoFit);
            }


            for(int i = heights.length -1; i >= 0; i--){
                int row = i + from;
                UndoEdit2 rowAuto = null;

                if(!ignoreManModify){
                    if(isRowHide(row)){
                        rowAuto = setRowHide(row, false, ext);
                        if(edit != null) edit.addEdit(rowAuto);
                    }

                    int rowHeight = getRowHeight(row);

                    if(rowHeight != heights[i]){
                        rowAuto = setRowHeight(row, heights[i], false, ext);
                        if(edit != null) edit.addEdit(rowAuto);
                    }else if(isRowManualModify(row)){
                        rowAuto = setRowManModify(row, false, ext);
                        if(edit != null) edit.addEdit(rowAuto);
                    }
                }else{
                    if(!isRowManualModify(row) && getRowHeight(row, true) != heights[i]){
                        rowAuto = setRowHeight(row, heights[i], false, ext);
                        if(edit != null) edit.addEdit(rowAuto);
                    }
                }
            }

            UndoEdit2 undoEdit = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil().hideRanges(vector, true);
            if(edit != null){
                edit.addEdit(undoEdit);
                edit.end();
            }

            return edit;
        } finally{
            parent.resetFlag(resetFlag);
        }
    }

    @Override
    public UndoEdit2 configRowHeight(int from, int to, boolean ignoreManModify, boolean rowAutoFit){
        return configRowHeight(from, to, ignoreManModify, 4,
                rowAutoFit);
    }

    @Override
    public void configRowHeightNoUndo(int from, int to){

        if((manModify & 1) == 1){
            return;
        }

        boolean resetFlag = parent.getResetFlag();
        try{
            parent.resetFlag(false);
            useMergeClone = true;
            MergeRangeFunction mr = getMergeCellsManager(false);
            Vector<BasicRange> vector = mr != null ? mr.getRanges() : null;
            mergeVectorCloneFC = vector;
            mergeVectorCloneFC = vector == null ? null : (Vector) vector.clone();

            int end = getMaxRow() - 1;
            end = end <= to ? end : to;

            int i = from;
            int j = 0;

            boolean correct = true;

            for(; i <= end; i++){
                if(!isRowManualModify(i)){
                    int rowHeight = getRowHeight(i);

                    int autoHeight = AutoFitter.getRowAutoHeight(this, i);

                    if(rowHeight != autoHeight){
                        if(Math.abs(rowHeight - autoHeight) <= 2){
                            setRowManModify(i, true, 0);
                        }else{
                            setRowHeight(i, autoHeight, false, 0);
                        }
                    }

                    correct = correct & (Math.abs(rowHeight - autoHeight) <= 2);

                    j++;
                    if(j > 128 && correct){
                        break;
                    }
                }
            }
            useMergeClone = false;
            mergeVectorCloneFC = null;
        } finally{
            parent.resetFlag(resetFlag);
        }
    }

    public MSheetEvent createEvent(int eventID, Object arg){
        switch(eventID){
            case 1:
                return new MSheetEvent(this, this.getBook(), null, 1);

            case 2:
                return new MSheetEvent(this, this.getBook(), null, 2);

            case 4:
                return new MSheetEvent(this, this.getBook(), arg, 4);

            case 8:
                return new MSheetEvent(this, this.getBook(), null, 8);

            case 16:
                return new MSheetEvent(this, this.getBook(), arg, 16);

            case 32:
                return new MSheetEvent(this, this.getBook(), arg, 32);

            case 64:
                return new MSheetEvent(this, this.getBook(), arg, 64);

            case 128:
                return new MSheetEvent(this, this.getBook(), arg, 128);
        }
        return null;
    }

    public UndoEdit2 cutSheet(Worksheet targetSheet){
        return SheetCopier.buildCopyEdit(this, targetSheet);
    }

    @Override
    public void deleteColumns(int col, int num){
        sheetData.deleteColumns(col, num);
        Vector getDelRngs = null;
        if(validationVector != null){
            getDelRngs = ValidationUtils.collectAfterColumnDelete(this, col, num);
            setValidationVector(getDelRngs);
        }
        hasColumnHidden = 0;
        hiddenColumns = 0;
        totalColumnWidth = -1;
        this.fireEvents(1024L);
    }


    public void deleteExtAttrIndex(int row, int col, int attrIndex){
        this.deleteExtAttrIndex(row, col, attrIndex, 0);
    }

    @Override
    public void deleteExtAttrIndex(int row, int col, int attrIndex, int ext){
        CellModel cell = getCell(row, col);
        if(cell != null){
            setCell(row, col, cell.delExtAttrValue(attrIndex), ext | 0x400);
        }

        refreshCommentData(attrIndex);
    }

    public Vector deleteHRangeAdjustMerge(int startRow, int startCol, int rowNum, int colNum){
        Vector vec = new Vector();
        MergeOps opt = new MergeOps();
        vec = opt.collectColumnSpans(this, startRow, startCol, rowNum, colNum);
        return vec;
    }

    @Override
    public void deleteHyperLink(int row, int col){
        this.deleteHyperLink(row, col, 0);
    }

    public void deleteHyperLink(int row, int col, int ext){
        deleteExtAttrIndex(row, col, 32715, ext);
    }

    public UndoEdit2 deleteRange(int startRow, int startCol, int rowNum, int colNum, boolean shiftType, int ext){
        return this.deleteRange(UndoEdit.createEdit(this, startRow, startCol, rowNum, colNum, false), shiftType, ext);
    }

    public UndoEdit2 deleteRange(UndoRange undoRange, boolean shiftType, int ext){

        UndoEdit2 undo = null;
        int type = undoRange.getType();
        int startRow = undoRange.getStartRow();
        int rowNum = undoRange.getRowSpan();
        int startCol = undoRange.getStartColumn();
        int colNum = undoRange.getColumnSpan();

        ECompoundEdit cedit = (ext & 4) != 0 ? new ECompoundEdit() : null;

        // 如果是删除行
        switch(type){
            case 30:

                SheetView[] views = sheetViewModel;
                if(views != null){
                    int count = views.length;
                    for(int i = 0; i < count; i++){
                        if((sheetViewModel[i].getSplitFreezeType() & 0xc) != 0){
                            int splitY = sheetViewModel[i].getSplitY();
                            if(splitY > startRow){
                                int temp = splitY > startRow + rowNum - 1 ? splitY - rowNum : startRow;
                                int old = sheetViewModel[i].getPaneStartRow(0);
                                if(temp <= old){
                                    temp = old + 1;
                                }
                                sheetViewModel[i].setSplitY(temp);
                            }
                        }
                    }

                    if(cedit != null){
                        cedit.addEdit(new FreezeRowColumnEdit(this, false, undoRange));
                    }

                }

                // 删除行时，处理数据有效性
                Vector delRows = null;
                if(validationVector != null && cedit != null){
                    delRows = validationVector;
                    ValidationEdit vEdit = new ValidationEdit(this, delRows, 0);
                    cedit.addEdit(vEdit);
                }

                UndoEdit2 rowGroup = GroupEditFactory.deleteRowsGroupEdit(parent, startRow, rowNum);

                if(cedit != null){
                    cedit.addEdit(rowGroup);
                }
                if(cedit != null){
                    UndoEdit2 rowRange = new UndoEdit.RangeContentEdit(this, startRow, -1, startRow + rowNum - 1, 16383);
                    cedit.addEdit(rowRange);

                    RowsSnapshot rowSnapshot = new RowsSnapshot(this, startRow, rowNum, false);

                    undo = new RangeEdit(rowSnapshot, null, shiftType, ext | 0x400);
                    cedit.addEdit(undo);
                }

                GridBase sheetData = this.sheetData;
                sheetData.setRowRange(65537, Math.min(sheetData.getMaxDataRow(),
                        rowNum + 65535) + 1);

                deleteRows(startRow, rowNum);

                UndoEdit2 mergeEdits = MergeOps.deleteRowMerges(this, startRow, rowNum, ext);
                if(cedit != null){
                    cedit.addEdit(mergeEdits);
                }
                break;

            // 删除整个工作表的内容
            case 50:
                Vector sheetRegions = null;
                if(validationVector != null && cedit != null){
                    sheetRegions = validationVector;
                    ValidationEdit vEdit = new ValidationEdit(this, sheetRegions, 0);
                    cedit.addEdit(vEdit);
                }

                if(cedit != null){
                    UndoEdit2 sheetRange = new UndoEdit.RangeContentEdit(this, 0, 0, 65535, 16383, ext);
                    cedit.addEdit(sheetRange);

                    RowColumnSnapshot sheetSnapshot = new RowColumnSnapshot(this, false);

                    undo = new RangeEdit(sheetSnapshot, null, shiftType, ext | 0x400);
                    cedit.addEdit(undo);
                }

                sheetData = this.sheetData;
                sheetData.setRowRange(65537, Math.min(sheetData.getMaxDataRow(),
                        rowNum + 65535) + 1);

                deleteRows(-1, rowNum);

                UndoEdit2 sheetMerges = MergeOps.deleteRowMerges(this, startRow, rowNum, ext);
                if(cedit != null){
                    cedit.addEdit(sheetMerges);
                }


                UndoEdit2 group = GroupEditFactory.deleteRowsGroupEdit(parent, startRow, rowNum);
                if(cedit != null){
                    cedit.addEdit(group);
                }

                deleteColumns(-1, colNum);

                if(isRowHide()){
                    if(cedit != null){
                        UndoEdit2 rhid = new RowColumnHideEdit(this, hide, true);
                        cedit.addEdit(rhid);
                    }
                    setRowHide(false);

                }
                if(isColumnHide()){
                    if(cedit != null){
                        UndoEdit2 chid = new RowColumnHideEdit(this, hide, false);
                        cedit.addEdit(chid);
                    }
                    setColumnHide(false);
                }
                break;

            // 删除列
            case 10:
                views = sheetViewModel;
                if(views != null){
                    int count = views.length;
                    for(int i = 0; i < count; i++){
                        if((sheetViewModel[i].getSplitFreezeType() & 0xc) != 0){
                            int splitX = sheetViewModel[i].getSplitX();
                            if(splitX > startCol){
                                int temp = splitX > startCol + colNum - 1 ? splitX - colNum : startCol;
                                int old = sheetViewModel[i].getPaneColumnCount(0);
                                if(temp <= old){
                                    temp = old + 1;
                                }
                                sheetViewModel[i].setSplitX(temp);
                            }
                        }
                    }
                    if(cedit != null){
                        cedit.addEdit(new FreezeRowColumnEdit(this, false, undoRange));
                    }

                }

                // 删除列时，处理数据有效性
                Vector delColumns = null;
                if(validationVector != null && cedit != null){
                    delColumns = validationVector;
                    ValidationEdit vEdit = new ValidationEdit(this, delColumns, 0);
                    cedit.addEdit(vEdit);
                }


                UndoEdit2 colGroup = GroupEditFactory.deleteColumnsGroupEdit(parent, startCol, colNum);

                if(cedit != null){
                    cedit.addEdit(colGroup);
                }

                if(cedit != null){
                    ColumnsSnapshot colSnapshot = new ColumnsSnapshot(this, startCol, colNum, true);
                    undo = new RangeEdit(colSnapshot, null, shiftType, ext | 0x400);
                    cedit.addEdit(undo);
                }

                deleteColumns(startCol, colNum);

                UndoEdit2 columnsEdits = MergeOps.deleteColumnMerges(this, startCol, colNum, ext);
                if(cedit != null){
                    cedit.addEdit(columnsEdits);
                }

                break;


            // 删除范围, 上移或左移
            default:
                int maxRow = getMaxRow(startCol, startCol + colNum - 1);
                if(shiftType){
                    Vector vec = deleteVRangeAdjustMerge(startRow, startCol, rowNum, colNum);

                    // 删除数据有效性
                    Vector regions = null;
                    if(validationVector != null && cedit != null){
                        regions = validationVector;
                        ValidationEdit vEdit = new ValidationEdit(this, regions, 0);
                        cedit.addEdit(vEdit);
                    }

                    UndoEdit2 mergeEdit = this.mergeCellsForInsertDeleteBefore(vec);
                    if(cedit != null){
                        cedit.addEdit(mergeEdit);
                    }

                    if(cedit != null){
                        CellRangeSnapshot snapshot = new CellRangeSnapshot(this, startRow, startCol, rowNum, colNum, true);
                        undo = new RangeEdit(snapshot, null, shiftType, ext | 0x400);
                        cedit.addEdit(undo);
                    }

                    undo = LinkShifter.deleteRowRange(getBook(), this, startRow, startCol, rowNum, colNum);
                    if(cedit != null){
                        cedit.addEdit(undo);
                    }


                    deleteRangeShiftToUp(startRow, startCol, rowNum, colNum);
                    mergeEdit = this.mergeCellsForInsertDelete(vec, ext | 0x10);
                    if(cedit != null){
                        cedit.addEdit(mergeEdit);
                    }


                }else{
                    Vector vec = deleteHRangeAdjustMerge(startRow, startCol, rowNum, colNum);

                    // 删除数据有效性
                    Vector regions = null;
                    if(validationVector != null && cedit != null){
                        regions = validationVector;
                        ValidationEdit vEdit = new ValidationEdit(this, regions, 0);
                        cedit.addEdit(vEdit);
                    }

                    UndoEdit2 mergeEdit = this.mergeCellsForInsertDeleteBefore(vec);
                    if(cedit != null){
                        cedit.addEdit(mergeEdit);
                    }

                    if(cedit != null){
                        CellRangeSnapshot snapshot = new CellRangeSnapshot(this, startRow, startCol, rowNum, colNum, true);
                        undo = new RangeEdit(snapshot, null, shiftType, ext | 0x400);
                        cedit.addEdit(undo);
                    }

                    undo = LinkShifter.deleteColumnRange(getBook(), this, startRow, startCol, rowNum, colNum);
                    if(cedit != null){
                        cedit.addEdit(undo);
                    }

                    deleteRangeShiftToLeft(startRow, startCol, rowNum, colNum);
                    mergeEdit = this.mergeCellsForInsertDelete(vec, ext);
                    if(cedit != null){
                        cedit.addEdit(mergeEdit);
                    }
                }

                if(!isFTSheet()){
                    UndoEdit2 rows = configRowHeight(startRow, maxRow, true);
                    if(cedit != null){
                        cedit.addEdit(rows);
                    }
                }

                break;

        }
        if(cedit != null){
            cedit.end();
        }

        return cedit;
    }

    @Override
    public UndoEdit2 deleteRange(Vector<BasicRange> vector, int shiftType, int ext){
        ECompoundEdit compound = null;
        if((ext & 4) != 0){
            compound = new ECompoundEdit();
        }

        int rangeCount = vector.size();
        SSAutoShapeUtil optimize = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil();
        optimize.setMode(shiftType);

        if(compound != null){
            UndoEdit2 bbbEdit = new SheetEdit(this, 1);
            compound.addEdit(bbbEdit);
        }

        for(int i = 0; i < rangeCount; i++){
            BasicRange r = vector.get(i);
            int startRow = r.getStartRow();
            int startCol = r.getStartColumn();
            int endRow = r.getEndRow();
            int rowNum = r.getRowCount();
            int colNum = r.getColumnCount();

            optimize.saveRange(r);

            // 删除选区内的数据透视表
            int endCol = startCol + colNum - 1;
            UndoEdit2 removeEdit = PivotTableUtils.removePivotsInRange(this,
                    startRow, startCol, endRow, endCol);
            if(compound != null){
                compound.addEdit(removeEdit);
            }

            UndoEdit2 currentEdit = null;
            switch(shiftType){
                case 2:// 左移
                    endRow = rowNum + startRow - 1;
                    currentEdit = delToLeft(startRow, startCol, endRow, endCol, ext);
                    break;
                case 3:// 上移
                    endRow = rowNum + startRow - 1;
                    currentEdit = delToUp(startRow, startCol, endRow, endCol, ext);
                    break;
                case 1:
                    currentEdit = deleteRows(startRow, startCol, rowNum, colNum, ext);
                    break;
                case 0:
                    currentEdit = deleteColumns(startRow, startCol, rowNum, colNum, ext);
                    break;
            }

            if(compound != null){
                compound.addEdit(currentEdit);
            }

            // 自动形状处理
            UndoEdit2 replaceEdit = optimize.hideShapesInRange(r);
            if(compound != null){
                compound.addEdit(replaceEdit);
            }
        }

        if(shiftType == 0){
            // 自动形状处理
            UndoEdit2 rowEdit = AutoFitter.autoFitSheetRows(this, 4);
            if(compound != null){
                compound.addEdit(rowEdit);
            }

            UndoEdit2 replaceEdit = optimize.hideAll();
            if(compound != null){
                compound.addEdit(replaceEdit);
            }
        }

        if(compound != null){
            UndoEdit2 aaaEdit = new SheetEdit(this, -1);
            compound.addEdit(aaaEdit);
            compound.end();
        }

        return compound;
    }

    @Override
    public void deleteRangeShiftToLeft(int startRow, int startCol, int rowNum, int colNum){
        sheetData.deleteRangeShiftToLeft(startRow, startCol, rowNum, colNum);
        if(validationVector != null){
            Vector delRegions = ValidationUtils.collectColumnDeleteInRows(this, startRow, startCol, rowNum, colNum);
            setValidationVector(delRegions);
        }
        this.fireEvents(2048L);
    }

    @Override
    public void deleteRangeShiftToUp(int startRow, int startCol, int rowNum, int colNum){
        int sheetMaxRow = getMaxRow();

        sheetData.deleteRangeShiftToUp(startRow + 1, startCol + 1, startRow + rowNum, startCol
                + colNum);

        // 上移后末尾空出的行: 有行属性时, 按列属性索引(无列属性则用表属性索引)重设单元格属性
        int noAttr = sheetAttrIndex == -1 ? -2 : sheetAttrIndex;
        int endCol = startCol + colNum - 1;
        int startRowShift = Math.max(sheetMaxRow - rowNum, startRow);
        for(int row = sheetMaxRow - 1; row >= startRowShift; row--){
            if(getRowAttrIndex(row) != -1){
                for(int col = startCol; col <= endCol; col++){
                    int colAttr = getColAttrIndex(col);
                    if(colAttr != -1){
                        setAttrIndex(row, col, colAttr, 0);
                    }else{
                        setAttrIndex(row, col, noAttr, 0);
                    }
                }
            }
        }

        if(validationVector != null){
            Vector delRegions = ValidationUtils.collectRowDeleteRange(this, startRow, startCol, rowNum, colNum);
            setValidationVector(delRegions);
        }
        this.fireEvents(2048L);
    }

    @Override
    public void deleteRows(int startRow, int count) {
        sheetData.deleteRows(startRow, count);
        if (validationVector != null) {
            setValidationVector(ValidationUtils.collectAfterRowDelete(this, startRow, count));
        }
        hiddenRows = 0;
        hasRowHidden = 0;
        totalRowHeight = -1;
        fireEvents(512L);
    }

    @Override
    public void dispose() {
        if (parent != null) {
            parent.fireFunChanged(new Sheet[]{this}, null, 35, null);
        }
        super.dispose();
        SheetUtils.disposeObject(sheetData);
        sheetData = null;
        if (auxSheet != null) {
            auxSheet.dispose();
            if (this.parent.getParent() != null) {
                this.parent.getParent().removeDoorsSheet(this.auxSheet);
            }
            this.auxSheet = null;
        }
        this.parent = null;
        SheetUtils.disposeObject(this.sheetImage);
        this.sheetImage = null;
        SheetUtils.disposeObject(this.hPageBreak);
        this.hPageBreak = null;
        SheetUtils.disposeObject(this.vPageBreak);
        this.vPageBreak = null;
        SheetUtils.disposeObject(this.hInsertBreak);
        this.hInsertBreak = null;
        SheetUtils.disposeObject(this.vInsertBreak);
        this.vInsertBreak = null;
        SheetUtils.disposeObject(this.validationVector);
        this.validationVector = null;
        SheetUtils.disposeObject(this.adfd);
        this.adfd = null;
        SheetUtils.disposeObject(this.formulaTrace);
        this.formulaTrace = null;
        SheetUtils.disposeObject(this.shapeModel);
        this.shapeModel = null;
        SheetUtils.disposeObject(this.reportInfo);
        this.reportInfo = null;
        SheetUtils.disposeObject(this.sharedData);
        this.sharedData = null;
        SheetUtils.disposeObject(this.sheetViewModel);
        this.sheetViewModel = null;
        SheetUtils.disposeObject(this.validateAddress);
        this.validateAddress = null;
        SheetUtils.disposeObject(this.sheetListenerList);
        this.sheetListenerList = null;
        this.mergeVectorCloneFC = null;
        this.rangeVec = null;
        this.editName = null;
        if (!isFTSheet()) {
            this.dt = null;
        }
        this.funVec = null;
    }

    @Override
    public void disposeDoorsRowObject(int rowIndex) {
        if (rowIndex > 250) {
            this.auxSheet.disposeRowObject(rowIndex);
        }
    }

    @Override
    public void ensureCapacity(int startRow, int startCol, int endRow, int endCol) {
        sheetData.ensureCapacity(startRow + 1, startCol + 1, endRow + 1, endCol + 1);
    }

    public void ensureCapacityBlock(int startRow, int startCol, int endRow, int endCol) {
        sheetData.ensureCapacity(startRow + 1, startCol + 1, endRow + 1, endCol + 1);
    }

    public void ensureCapacityBlocks(int startRow, int startCol, int endRow, int endCol) {
        sheetData.ensureCapacity(startRow + 1, startCol + 1, endRow + 1, endCol + 1);
    }

    @Override
    public UndoEdit2 fillRange(int startRow, int startCol, int endRow, int endCol, Object value) {
        return fillRange(startRow, startCol, endRow, endCol, value, 4);
    }

    @Override
    public UndoEdit2 fillRange(final int startRow, final int startCol, final int endRow, final int endCol, Object value, int flag) {
        ECompoundEdit edit = null;

        if ((flag & 4) != 0) {
            edit = new ECompoundEdit();
        }
        if (RangeOps.isSharingActive(this.parent)) {
            TrackOperate.trackCount = 0;
            if (edit != null) {
                edit.addEdit(new ExtendEdit.OthersAttrEdit(this, startRow, startCol, (startRow + endRow) - 1, (startCol + endCol) - 1, 0x3F89));//16249
            }
            TrackOperate.recordCellRange(this, startRow, startCol, endRow, endCol, value);
            if (edit != null) {
                edit.addEdit(new TrackOperate.MultiTrackEdit(parent, TrackOperate.trackCount));
            }
            TrackOperate.trackCount = 0;
        }
        if (edit != null) {
            edit.addEdit(new UndoEdit.RangeContentEdit(this, startRow, startCol, (startRow + endRow) - 1, (startCol + endCol) - 1, flag));
        }
        CellModel newCell = CellFactory.createCell(value);
        int setFlag = flag | 1024;
        for (int row = startRow + endRow - 1; row >= 0 + startRow; row += -1) {
            for (int col = startCol + endCol - 1; col >= 0 + startCol; col += -1) {
                CellModel cell = this.getCell(row, col);
                // Cells of this doors type are replaced instead of having their value set
                if (cell == null || ((DoorsAttribute) cell).getDoorsObjectType() == 2818048) {
                    this.setCell(row, col, newCell, setFlag);
                } else {
                    this.setCell(row, col, cell.setCellValue(value), setFlag);
                }
            }
        }
        if (edit != null) {
            edit.end();
        }
        this.fireEvents(2L);
        return edit;
    }

    @Override
    public void fireEvents(int startRow, int startCol, int endRow, int endCol, long type) {
        if (rangeVec == null) {
            rangeVec = new Vector();
        }
        rangeVec.add(new BasicRange(startRow, startCol, endRow, endCol));
        fireEvents(type);
    }

    @Override
    public void fireEvents(long type) {
        events |= type;
        parent.fireSSChanged();
    }

    @Override
    public void fireFunChanged(FunctionChange funChange, ECompoundEdit compoundChange) {
        if (funVec != null) {
            for (int i = funVec.size() - 1; i >= 0; i -= 1) {
                funVec.get(i).funChanged(funChange, compoundChange);
            }
        }
    }

    @Override
    public void fireSave() {
        if (isSpreadSheet() || isChartSheet() || isEmbedSheet() || isFormSheet()) {
            saveHeightWidth();
            saveViewModel();
            ((SSShapeObjectManager) getShapeModel()).saveObjectIds();
        }
        if (funVec != null) {
            int size = funVec.size();
            int i;
            for (i = 0; i < size; i += 1) {
                funVec.get(i).save();
            }
        }
    }

    @Override
    public boolean fireSheetChanged(int eventId) {
        Vector<BasicRange> rangeVector = getSelectVector();
        return fireSheetChanged(eventId, (rangeVector != null && rangeVector.size() > 0) ? rangeVector.get(0) : null);
    }

    public boolean fireSheetChanged(int eventId, Object arg1) {
        if (sheetListenerList == null) {
            return true;
        }
        Object[] listeners = sheetListenerList.getListenerList();
        int i = listeners.length - 2;
        for (; i >= 0; i -= 2) {
            if (listeners[i] == MSheetEventListener.class) {
                try {
                    if (!((MSheetEventListener) listeners[i + 1]).onMSheetEvent(createEvent(eventId, arg1))) {
                        return false;
                    }
                    continue;
                } catch (Exception e) {
                }
                return true;
            }
        }
        return true;
    }

    @Override
    public UndoEdit2 formatColumnWidth(int startRow, int col) {
        if (isColumnManualModify(col)) {
            return null;
        }
        int width = AutoFitter.getCellWidth(this, startRow, col);
        if (width > this.getColumnWidth(col, true)) {
            ECompoundEdit edit = new ECompoundEdit();
            edit.addEdit(this.setColumnWidth(col, width, false));
            ((SSShapeObjectManager) this.shapeModel).getAutoShapeUtil().saveRange(null);
            edit.addEdit(((SSShapeObjectManager) this.shapeModel).getAutoShapeUtil().hideAll());
            edit.end();
            PasteLinkHelper.unlinkColumn(col, this);
            return edit;
        }
        return null;
    }

    public UndoEdit2 formatColumnWidth(int startRow, int endRow, int col) {
        if (this.isColumnManualModify(col)) {
            return null;
        }
        int row = this.getMaxRow();
        int width = AutoFitter.getColumnAutoWidth(this, startRow, row < endRow ? row : endRow, col);
        if (width > this.getColumnWidth(col, true)) {
            ECompoundEdit edit = new ECompoundEdit();
            edit.addEdit(this.setColumnWidth(col, width, false));
            ((SSShapeObjectManager) this.shapeModel).getAutoShapeUtil().saveRange(null);
            edit.addEdit(((SSShapeObjectManager) this.shapeModel).getAutoShapeUtil().hideAll());
            edit.end();
            PasteLinkHelper.unlinkColumn(col, this);
            return edit;
        }
        return null;
    }

    public FilePathObject getAccesFile(int index) {
        Object[] objs;
        Object doorsObject = this.getDoorsObject(210, 17);
        if (doorsObject instanceof Integer && (objs = this.getDoorsRowObject(((Integer) doorsObject).intValue())) != null && objs.length > 0) {
            return (FilePathObject) objs[index];
        }
        return null;
    }

    public Vector getAccessories() {
        if (accessories != null) {
            return accessories;
        }
        Object doorsObject = this.getDoorsObject(210, 17);
        if (doorsObject instanceof Integer) {
            int length;
            Object[] objs = this.getDoorsRowObject(((Integer) doorsObject).intValue());
            if (objs != null && (length = objs.length) > 0) {
                this.accessories = new Vector();
                for (int i = 0; i < length; i += 1) {
                    if (objs[i] instanceof FilePathObject) {
                        this.accessories.add(((FilePathObject) objs[i]).getPath());
                    }
                }
            }
        }
        return accessories;
    }

    @Override
    public int getActiveColumn() {
        return this.getActiveColumn(-1);
    }

    @Override
    public int getActiveColumn(int sheetIndex) {
        SheetView viewModel = this.getSheetViewModel(sheetIndex);
        if (viewModel == null) {
            return 0;
        }
        SelectionState regionModel = (SelectionState) viewModel.getPane(viewModel.getActivePane());
        return regionModel != null ? regionModel.getActiveColumn() : 0;
    }

    public SelectionState getActiveRegionViewModel(int sheetIndex) {
        SheetView viewModel = this.getSheetViewModel(sheetIndex);
        if (viewModel != null) {
            return (SelectionState) viewModel.getPane(viewModel.getActivePane());
        }
        return null;
    }

    @Override
    public int getActiveRow() {
        return this.getActiveRow(-1);
    }

    @Override
    public int getActiveRow(int sheetIndex) {
        SheetView viewModel = this.getSheetViewModel(sheetIndex);
        if (viewModel == null) {
            return 0;
        }
        SelectionState regionModel = (SelectionState) viewModel.getPane(viewModel.getActivePane());
        return regionModel != null ? regionModel.getActiveRow() : 0;
    }

    @Override
    public String getAddress(int startRow, int startCol, int endRow, int endCol) {
        return PasteLinkHelper.buildSheetReference(this, startRow, startCol, endRow, endCol);
    }

    @Override
    public AdvancedFilterSource getAdvancedFilter() {
        return adfd;
    }

    @Override
    public SheetView[] getAllSheetViewModel() {
        return sheetViewModel;
    }

    @Override
    public int getAppType() {
        return id <= 0x10000 ? 0 : 4;
    }

    public ApplicationChart getApplicationChart() {
        Object result = this.getDoorsObject(202, 1);
        if (result instanceof ApplicationChart && isChartSheet()) {
            return (ApplicationChart) result;
        }
        if (result != null) {
            this.setDoorsObject(202, 1, null);
        }
        return null;
    }

    @Override
    public int getAttrIndex() {
        if (parent.isRecovering()) {
            Object doorsObject = this.getDoorsObject(201, 18);
            if (doorsObject instanceof Integer) {
                sheetAttrIndex = ((Integer) doorsObject).intValue();
            }
        }
        return sheetAttrIndex;
    }

    @Override
    public int getAttrIndex(int row, int col) {
        GridBase data = this.sheetData;
        if (data == null) {
            return -1;
        }
        CellModel cell = (CellModel) data.getCellAt(row + 1, col + 1);
        return cell != null ? cell.getAttrIndex() : -1;
    }

    @Override
    public DCellAttr getAttribute(int row, int col) {
        return CellAttrUtil.getEntireCellAttr(this.parent, this, row, col);
    }

    @Override
    public DCellAttr getAttribute(int row, int col, int attrFlag) {
        if ((0x200000 & attrFlag) != 0) {
            return this.getViewAttribute(row, col);
        }

        if ((attrFlag & 1048576) != 0) {
            return this.getAttribute(row, col);
        }
        return this.getCellAttr(row, col);
    }

    @Override
    public FilterState getAutoFilterData() {
        AutoFilterFunction autoFilter = (AutoFilterFunction) this.getFunction(5);//自动过滤筛选
        return autoFilter != null ? autoFilter.getAfd() : null;
    }

    @Override
    public DoorsSheet getAuxSheet() {
        return auxSheet;
    }

    @Override
    public String getBackground() {
        FilePathObject background = getBackgroundData();
        return background != null ? FileConstants.buildPath(background.getFileName(), background.getPath()) : null;
    }

    @Override
    public SpreadsheetBook getBook() {
        return parent;
    }

    @Override
    public CellModel getCell(int row, int col) {
        return sheetData.getCellAt(row + 1, col + 1);
    }

    @Override
    public DCellAttr getCellAttr(int row, int col) {
        return CellAttrUtil.getCellAttr(this.parent, this, row, col);
    }

    @Override
    public Object getCellForWP(int currentRow, int currentCol) {
        return this.getElement(currentRow, currentCol);
    }

    @Override
    public Object getCellValue(int row, int col) {
        if (sheetData != null) {
            return sheetData.getCellValue(row, col);
        }
        return null;
    }

    @Override
    public Object getCellValueForFormula(int row, int col) {
        return this.getValueForFormula(sheetData.getCellValue(row, col), CalcServices.getCalcEngine());
    }

    @Override
    public Object getCellValueForFormula(int row, int col, FormulaCalculator calculator) {
        return this.getValueForFormula(sheetData.getCellValue(row, col), calculator);
    }

    @Override
    public int getColAttrIndex(int col) {
        return this.getAttrIndex(-1, col);
    }

    @Override
    public DCellAttr getColAttribute(int col) {
        return this.parent.getLibSet().getCellAttrByIndex(this.getColAttrIndex(col));
    }

    @Override
    public int getColExtAttrIndex(int col, int codeType) {
        return this.getExtAttrIndex(-1, col, codeType);
    }

    @Override
    public RowColumnFormat getColumnHeader(int col) {
        return this.sheetData.getColumnHeader(col);
    }

    @Override
    public Color getColumnHeaderForeGround(int col) {
        return sheetData.getColumnHeaderForeGround(col);
    }

    @Override
    public int getColumnWidth(int col) {
        return this.getColumnWidth(col, false);
    }

    @Override
    public int getColumnWidth(int col, boolean ignoreHide) {
        if (this.sheetData == null) {
            return this.getGlobalColumnWidth();
        }
        RowColumnFormat colHeader = this.sheetData.getColumnHeader(col);
        if (colHeader == null) {
            return !ignoreHide && this.isColumnHide() ? 0 : this.getGlobalColumnWidth();
        }

        if (colHeader.getColumnWidth(ignoreHide) == -1) {
            return this.getGlobalColumnWidth();
        }
        return colHeader.getColumnWidth(ignoreHide);
    }

    @Override
    public float getColumnZoom() {
        return columnZoom;
    }

    @Override
    public ShapeObject getComment(int index) {
        Object diathesis = this.auxSheet.getCellObject(49, index);
        if (diathesis instanceof ShapeObject) {
            ShapeObject mark = (ShapeObject) diathesis;
            if (mark.getObjectType() == 10) {//形状类型需要10 批注
                return mark;
            }
        }
        return null;
    }

    @Override
    public ShapeObject getComment(int row, int col) {
        int markIndex = this.getExtAttrIndex(row, col, 32709);
        if (!SheetUtils.checkFlag(markIndex)) {
            markIndex = this.getExtAttrIndex(row, col, 32716);
        }
        return SheetUtils.checkFlag(markIndex) ? this.getComment(markIndex) : null;
    }

    @Override
    public DCellAttr getConditionalFormat(int row, int col) {
        return ConditionalFormatUtil.getCellAttr(this, row, col);
    }

    @Override
    public Vector<ConditionalFormat> getConditionalFormatVector() {
        ConditionalFormatManager ruleFormat = (ConditionalFormatManager) this.getFunction(4);
        if (ruleFormat != null) {
            return ruleFormat.getFormats();
        }
        return null;
    }

    @Override
    public int[] getCopyMinRowCol() {
        return sheetData.getCopyMinRowCol();
    }

    @Override
    public int getDataMaxRow(int row, int col) {
        return this.sheetData.getDataMaxRow(row + 1, col + 1);
    }

    @Override
    public boolean getDisplayFormulas() {
        return this.getDisplayFormulas(-1);
    }

    @Override
    public boolean getDisplayFormulas(int sheetIndex) {
        SheetView viewModel = this.getSheetViewModel(sheetIndex);
        if (viewModel == null) {
            return false;
        }
        return viewModel.isPrintMode();
    }

    @Override
    public boolean getDisplayZero(int sheetIndex) {
        SheetView viewModel = this.getSheetViewModel(sheetIndex);
        if (viewModel == null) {
            return true;
        }

        return viewModel.isAutoFitEnabled();
    }

    // Units 201..250 are kept as doors units, higher ones as row objects of the aux sheet
    @Override
    public Object getDoorsObject(int unit, int row) {
        if (unit >= 201 && unit <= 250) {
            return this.auxSheet.getDoorsUnit(unit, row);
        } else if (unit > 250) {
            return this.auxSheet.getRowObjectOneValue(unit, row);
        }
        return null;
    }

    @Override
    public Object[] getDoorsRowObject(int doorsNum) {
        if (doorsNum >= 201 && doorsNum <= 250) {
            int length = this.auxSheet.getRowDataLength(doorsNum);
            if (length <= 0) {
                return null;
            }
            Object[] result = new Object[length];
            for (int i = 0; i < length; i += 1) {
                result[i] = this.auxSheet.getDoorsUnit(doorsNum, i);
            }
            return result;
        } else if (doorsNum > 250) {
            return this.auxSheet.getRowObject(doorsNum);
        }
        return null;
    }

    @Override
    public Object getDoorsUnit(int row, int col) {
        return this.getCell(row, col);
    }

    @Override
    public DefinedName[] getEditRange() {
        EditRangeGuard editRange = (EditRangeGuard) this.getFunction(0);
        if (editRange != null) {
            return editRange.getEditRanges();
        }
        return null;
    }

	@Override
	public Object getElement(int row,int col){
		int idx=getExtAttrIndex(row, col, 32708);
		if(idx==-1){
			return null;
		}
		DoorsSheet s = getAuxSheet();
		Object ob = s.getCellObject(23,idx);
		if (ob == null) {
			Object v = getCellValue(row, col);
			if (v instanceof ComposeElement) {
				return v;
			}
			return null;
		}
		return ob;
	}

	@Override
	public int getEntireAttrIndex(int row, int col) {
		int attr = getAttrIndex(row, col);
		if (attr != -1) {
			return attr;
		} else {
			attr = getAttrIndex(row, -1);
			if (attr != -1) {
				return attr;
			} else {
				attr = getAttrIndex(-1, col);
				if (attr != -1) {
					return attr;
				} else {
					return sheetAttrIndex;
				}
			}
		}
	}

	/**
	 * 获取单元格在表格的完整属性
	 * 
	 * @param row
	 *            行
	 * @param col
	 *            列
	 */
	@Override
	public CellModel getEntireCell(int row, int col) {
		CellModel cell = getCell(row, col);
		if (cell != null) {
			if (cell.getAttrIndex() != -1) {
				return cell;
			}
			int atr = getRowAttrIndex(row);
			if (atr == -1) {
				atr = getColAttrIndex(col);
			}
			if (atr == -1) {
				atr = getAttrIndex();
			}
			if (atr != -1) {
				if (cell instanceof ExtendedCell) {
					ExtendedCell ness = new ExtendedCell(cell.getCellValue(), atr);
					short extOthers[] = cell.getOthersArray();
					ness.setOthersArray(extOthers);
					return ness;
				}
				return CellFactory.createCell(cell.getCellValue(), atr);
			}
			return cell;
		} else {
			int atr = getRowAttrIndex(row);
			if (atr == -1) {
				atr = getColAttrIndex(col);
			}
			if (atr == -1) {
				atr = getAttrIndex();
			}
			if (atr != -1) {
				return CellFactory.createCell(null, atr);
			}
			return null;
		}
	}

	public Vector getEventRange() {
		return rangeVec;
	}

	/**
	 * 获得工作表事件属性
	 * 
	 * @return long
	 */
	@Override
	public long getEvents() {
		return events;
	}

	/**
	 * 获得距离row行之后的第一个有实际数据的行，不包括row
	 * 
	 * @param row
	 *            指定的行号
	 * @return int
	 */
	@Override
	public int getExactDataNextRow(int row) {
		return sheetData.getExactDataNextRow(row + 1) - 1;
	}

	/**
	 * 获得指定单元格对应的额外属性值
	 * 
	 * @param extAttribute
	 *            额外属性的唯一编号
	 * @param row
	 *            row
	 * @param col
	 *            col
	 * @return int
	 */
	@Override
	public int getExtAttrIndex(int row, int col, int extAttribute) {
		CellModel cm = getCell(row, col);
		return cm != null ? cm.getExtAttrValue(extAttribute) : Integer.MAX_VALUE;
	}

	@Override
	public int getFormatColumnWidth() {
		Vector<BasicRange> v = getSelectVector();
		int[] firstWidths = new int[v.size()];
		boolean ok = true;
		int sum = 0; // 当前选定区域的列宽
		boolean hide = false;
		for (int n = 0, size = v.size(); n < size; n++) { // 分别取得每个区域的列宽和隐藏信息，该信息包括每个选择区域的第一列的列宽、和隐藏信息
			BasicRange r = (BasicRange) v.elementAt(n);
			int startCol = r.getStartColumn(); // 区域内第一列的列号
			int cols = r.getRowCount();
			int rows = r.getColumnCount();
			int borderIndex = CellAttrUtils.getBorderIndex(cols, rows); // 得到当前选择区域的标识
			switch (borderIndex) {
			case 30:
			case 50:
				if (!isColumnHide()) { // 比较所有列的列宽
					sum = getColumnWidth(0);
					for (int i = 1; i <= 16383; i++) {
						if (getColumnWidth(i) != sum) {
							ok = false;
							break;
						}
					}
				}
				break;
			case 10:
			case 20:
			case 40:
				if (sheetData.getColumnHeader(startCol) != null) { // 该列有列标记
					hide = isColumnHide(startCol);
					if (hide) { // 如果列隐藏
						sum = 0;
					} else {
						sum = getColumnWidth(startCol, true);
					}
				} else {
					sum = getGlobalColumnWidth();
				}
				for (int m = startCol + 1; m < startCol + rows; m++) { // 循环区域内的其它列，看看其它列是否有异常
					if (sheetData.getColumnHeader(m) != null) { // 如果当前列有列标记
						boolean h = isColumnHide(m); // 当前列是否隐藏
						// 隐藏标记或列宽不同，说明有异常
						if (h != hide || (h ? 0 : getColumnWidth(m, true)) != sum) {
							ok = false;
							break;
						}
					} else if (getGlobalColumnWidth() != sum) { // 列宽不同时，说明有异常
						ok = false;
						break;
					}
				}
				break;
			default:
				break;
			}
			if (!ok) {
				return -1;
			}
			for (int i = 0; i < n; i++) { // 检测选择区域的列宽是否相同
				if (sum != firstWidths[i]) { // 列宽不同，说明有异常
					return -1;
				}
			}
			firstWidths[n] = sum; // 记录每个选择区域中的列宽
		}
		return sum;
	}

	/**
	 * 判断选择区域中所有的行高和隐藏状态是否相同
	 * 
	 * @return int 相同时返回行高，否则返回-1
	 */
	@Override
	public int getFormatRowHeight() {
		Vector<BasicRange> v = getSelectVector();
		int[] firstHeights = new int[v.size()];
		boolean isSame = true;
		int curHeight = 0; // 当前行高
		boolean isHide = false; // 当前行是否被隐藏
		for (int n = 0, size = v.size(); n < size; n++) { // 分别取得每个区域的行高和隐藏信息，该信息包括第一行的行高、和隐藏信息
			BasicRange r = (BasicRange) v.elementAt(n);
			int startRow = r.getStartRow(); // 区域内第一行的行号
			int cols = r.getRowCount();
			int rows = r.getColumnCount();
			int borderIndex = CellAttrUtils.getBorderIndex(cols, rows); // 得到当前选择区域的标识
			switch (borderIndex) {
			case 50:
			case 10:
				if (!isRowHide()) {
					curHeight = getRowHeight(0);
					int toRow = Math.min(sheetData.getMaxRow(), 65535);
					for (int i = 1; i <= toRow; i++) {
						if (getRowHeight(i) != curHeight) {
							isSame = false;
							break;
						}
					}
				}
				break;
			case 20:
			case 30:
			case 40:
				if (sheetData.getRowHeader(startRow) != null) { // 该行有行标记
					isHide = isRowHide(startRow);
					if (isHide) { // 如果行隐藏，那么当前行行高为0
						curHeight = 0;
					} else {
						curHeight = getRowHeight(startRow);
					}
				} else {
					curHeight = getGlobalRowHeight();
				}
				for (int m = startRow + 1; m < startRow + cols; m++) {
					// 循环区域内的其它行，看看其它行是否有异常
					if (sheetData.getRowHeader(m) != null) { // 如果当前行有行标记
						boolean h = isRowHide(m); // 当前行是否隐藏
						int height = getRowHeight(m); // 当前行的高度
						if (h != isHide) { // 隐藏标记不同，说明有异常
							isSame = false;
							break;
						}
						if (h) { // 如果当前行被隐藏，那么其行高为0
							height = 0;
						}
						if (height != curHeight) { // 行高不同时，说明有异常
							isSame = false;
							break;
						}
					} else if (getGlobalRowHeight() != curHeight) {
						isSame = false;
						break;
					}
				}
				break;
			default:
				break;
			}
			if (!isSame) {
				return -1;
			}
			for (int i = 0; i < n; i++) { // 检测选择区域的行高是否相同
				if (curHeight != firstHeights[i]) { // 行高不同，说明有异常
					return -1;
				}
			}
			firstHeights[n] = curHeight; // 记录每个选择区域中的行高
		}
		return curHeight;
	}

	/**
	 * 获取公式追踪信息
	 */
	public RegionSelection[] getFormulaTrace() {
		if (formulaTrace == null) {
			formulaTrace = new RegionSelection[0];
		}
		return formulaTrace;
	}

	/**
	 * 获得该sheet的指定id的一个函数节点的funInfo对象
	 */
	@Override
	public FunctionHandler getFunction(int id) {
		if (funVec != null) {
			for (int i = funVec.size() - 1; i >= 0; i--) {
				if (id == funVec.get(i).getFunID()) {
					return funVec.get(i);
				}
			}
		}
		return null;
	}

	@Override
	public int getGlobalColumnWidth() {
		return globalColumnWidth <= 0 ? ((WorkBook)parent).columnWidth : globalColumnWidth;
	}

	@Override
	public int getGlobalRowHeight() {
		return globalRowHeight <= 0 ? ((WorkBook)parent).rowHeight : globalRowHeight;
	}

	/**
	 * 得到工作表的网格线颜色的设置。
	 * @return java.awt.Color 网格线颜色
	 */
	@Override
	public Color getGridlineColor(){
		return getGridlineColor(-1);
	}

	/**
     *得到指定视图的工作表的网格线颜色的设置。
     * @return java.awt.Color 网格线颜色
     */
	@Override
    public Color getGridlineColor(int view) {
    	emo.ss.model.state.SheetView sh = getSheetViewModel(view);
		return sh == null ? null : sh.getGridlineColor();
    }

	
	@Override
    public Vector getHInsertBreak() {
        return hInsertBreak;
    }

	
	@Override
    public Vector getHPageBreak() {
        return hPageBreak;
    }

	/**
	 * 在指定行列之前，共有多少行或列处于隐藏状态
	 */
	public int getHiddenCount(boolean isRow, int rowOrCol) {
		int hidden = 0;
		if (rowOrCol >= 0) {
			if (getHiddenCount(isRow, -1) <= 0) {
				return 0;
			}
			int max = isRow ? getMaxDataRow() : getMaxDataColumn();
			hidden = isRow ? hiddenRows : hiddenColumns;
			hidden = hidden < 0 ? 0 : hidden;
			if (rowOrCol < max) {
				if (hidden == 0) {
					return 0;
				}
				if (rowOrCol < max / 2) {
					int h = 0;
					for (int i = rowOrCol - 1; i >= 0; i--) {
						if (hasRowColumnHide(isRow, i)) {
							h++;
						}
						if (h >= hidden) {
							return hidden;
						}
					}
					return h;
				}
				int id = rowOrCol;
				for (int i = id; i < max; i++) {
					if (hasRowColumnHide(isRow, i)) {
						hidden--;
					}
					if (hidden == 0) {
						return 0;
					}
				}
				return hidden;
			} else {
				if (isRow ? isRowHide() : isColumnHide()) {
					hidden += rowOrCol - max;
				}
				return hidden;
			}
		} else {
			if (!hasRowColumnHide(isRow, -1)) {
				if (isRow)
					hiddenRows = 0;
				else
					hiddenColumns = 0;
				return 0;
			}
			int max = isRow ? getMaxDataRow() : getMaxDataColumn();
			hidden = isRow ? hiddenRows : hiddenColumns;
			if (hidden < 0) {
				// 已记录为没有隐藏的行列
				hidden = 0;
			} else if (hidden == 0) {
				for (int i = max; i > 0; i--) {
					if (isRow ? isRowHide(i - 1) : isColumnHide(i - 1)) {
						hidden++;
					}
				}
				if (isRow)
					hiddenRows = hidden == 0 ? -1 : hidden;
				else
					hiddenColumns = hidden == 0 ? -1 : hidden;
			}
			if (isRow ? (isRowHide() && max <= 65535) : (isColumnHide() && max <= 16383)) {
				hidden += isRow ? 65536 : 16384;
				hidden -= max;
			}
			return hidden;
		}
	}

	@Override
	public byte getHide() {
		return hide;
	}

	/**
	 * 获取指定索引的超连接。
	 * @param linkindex 索引。
	 * @return HyperLink 超链接对象。
	 */
	@Override
	public HyperLink getHyperLink(int linkindex) {
		return (HyperLink) auxSheet.getCellObject(30, linkindex);
	}

	/**
	 *
	 * @param row 指定的行。
	 * @param col 指定的列。
	 * @return HyperLink 超链接对象。
	 */
	@Override
	public HyperLink getHyperLink(int row, int col) {
		int hLinkIndex = getExtAttrIndex(row, col, 32715);
		if (SheetUtils.checkFlag(hLinkIndex)) {
			return getHyperLink(hLinkIndex);
		}

		return null;
	}

	/**
	 * 取应用图表
	 */
	@Override
	public ChartObject getIApplicationChart() {
		return this.getApplicationChart();
	}

	@Override
	public int getID() {
		return id;
	}

	/**
	 * 从单元格到表格进行搜索，获得单元格的可以插入属性的属性索引
	 * 
	 * @param row
	 *            单元格所在的行
	 * @param col
	 *            单元格所在的列
	 * @return 属性索引（当前单元格-列-行-表格中第一个有效索引），若单元格、行、列和表格的属性都是无效索引， 返回-2。
	 */
	public int getInsertAttrIndex(int row, int col) {
		int attrIndex = getAttrIndex(row, col);
		attrIndex = (attrIndex == -1) ? getColAttrIndex(col) : attrIndex;
		attrIndex = (attrIndex == -1) ? getRowAttrIndex(row) : attrIndex;
		attrIndex = (attrIndex == -1) ? this.sheetAttrIndex : attrIndex;
		return attrIndex == -1 ? -2 : attrIndex;
	}

	/**
	 * 获取指定范围内的合并单元格
	 * @param row0 最小的行索引
	 * @param col0 最小的列索引
	 * @param row1 最大的行索引
	 * @param col1 最大的列索引
	 * @return 与指定范围相交的合并单元格，若不存在则返回null
	 */
	@Override
	public BasicRange getIntersectMerge(int row0, int col0,int row1, int col1) {
		MergeRangeFunction mr = getMergeCellsManager(false);
		return mr!=null?mr.findContainingRange(row0, col0, row1, col1):null;
	}

	/**
	 * 取库设置
	 */
	@Override
	public CellAttrSource getLibSet() {
		return ((WorkBook)parent).libSet;
	}

	/**
	 * 获取当前图形中的墨迹对象列表
	 */
	public List getList() {
		if (list == null) {
			list = new ArrayList();
		} else {

			return list;
		}

		ShapeObject[] shapes = shapeModel.getCurrentObjects();
		int size = shapes == null ? 0 : shapes.length;
		for (int i = 0; i < size; i++) {
			if (InkPathBuilder.isIsfObject(shapes[i])) {
				InkPathBuilder.collectTarget(list, shapes[i]);
			}
		}
		return list;
	}

	@Override
	public byte getManModify() {
		return manModify;
	}

	/**
	 * 返回有数据的最大列
	 */
	@Override
	public int getMaxCellDataColumn() {
		return sheetData.getMaxCellDataColumn();
	}

	@Override
	public int getMaxCellDataColumn(int row) {
		return sheetData.findLastColumnWithValue(row + 1);
	}

	/**
	 * 返回单元格最大的数据行。
	 */
	@Override
	public int getMaxCellDataRow() {
		return sheetData.getMaxCellDataRow() - 1;
	}

	public int getMaxCellDataRow(int col) {
		return sheetData.findLastRowWithValue(col + 1);
	}

	
	@Override
	public int[] getMaxCellValueRowCol() {
		return sheetData.getMaxCellValueRowCol();
	}

	
	/**
	 * 返回有列实体的最大列
	 */
	@Override
	public int getMaxColumn() {
		return sheetData.getMaxColumnIndex();
	}

	@Override
	public int getMaxColumn(int row, int col) {
		return sheetData.getMaxColumn(row + 1, col + 1);
	}

		
	@Override
	public int getMaxColumn(int row, int col, int row1, int col1) {
		return sheetData.getMaxColumn(row + 1, col + 1, row1 + 1, col1 + 1);
	}

	
	/**
	 * 获取某行有数据的最大列
	 */
	@Override
	public int getMaxDataCol(int row) {
		return sheetData.getMaxDataCol(row + 1);
	}

	/**
	 * 获取当前行、列最大数据列
	 */
	public int getMaxDataCol(int row, int col) {
		return sheetData.getMaxColumnInRange(row + 1, col + 1);
	}

	/**
	 * 返回工作表中包含数据的最大（最后一个）列。
	 * 
	 * @return int
	 */
	@Override
	public int getMaxDataColumn() {
		return sheetData.getMaxDataColumn();
	}

	/**
	 * 返回有数据的最大行
	 */
	@Override
	public int getMaxDataRow() {
		return sheetData.getMaxDataRow();
	}

	@Override
	public int getMaxDataRow(int col) {
		return sheetData.getMaxDataRow(col + 1);
	}

	@Override
	public int getMaxDataRow(int row, int col) {
		return sheetData.getMaxDataRow(row + 1, col + 1);
	}

	/**
	 * 获取当前表格中所有行实体的最大行
	 */
	@Override
	public int getMaxRow() {
		return sheetData.getMaxRow();
	}

	@Override
	public int getMaxRow(int row, int col) {
		return sheetData.getMaxDataRow(row + 1, col + 1);
	}

	@Override
	public int getMaxRow(int row, int col, int row1, int col1) {
		return sheetData.getMaxRow(row + 1, col + 1, row1 + 1, col1 + 1);
	}

	/**
	 * 获取函数公式操作时显示功能单元格范围（功能单元格、前驱/后承单元格、引用单元格）的最大行列
	 */
	public int[] getMaxTraceRC() {
		if (formulaTrace == null) {
			return null;
		}
		int[] maxRC = new int[] { 0, 0 };
		for (int i = 0, j = formulaTrace.length; i < j; i++) {
			int row = formulaTrace[i].getAnchorRow();
			if (maxRC[0] < row) {
				maxRC[0] = row;
			}
			int col = formulaTrace[i].getAnchorCol();
			if (maxRC[1] < col) {
				maxRC[1] = col;
			}
			int[] otherRows = formulaTrace[i].getXs();
			int[] otherCols = formulaTrace[i].getYs();
			if (otherRows != null && otherRows.length > 0) {
				for (int k = otherRows.length - 1; k >= 0; k--) {
					if (otherRows[k] > maxRC[0]) {
						maxRC[0] = otherRows[k];
					}
					if (otherCols[k] > maxRC[1]) {
						maxRC[1] = otherCols[k];
					}
				}
			}
			Rectangle[] otherRectangles = formulaTrace[i].getBounds();
			if (otherRectangles != null && otherRectangles.length > 0) {
				for (int k = otherRectangles.length - 1; k >= 0; k--) {
					if (otherRectangles[k].width > maxRC[0]) {
						maxRC[0] = otherRectangles[k].width;
					}
					if (otherRectangles[k].height > maxRC[1]) {
						maxRC[1] = otherRectangles[k].height;
					}
				}
			}
		}
		return maxRC;
	}

	@Override
	public int getMaxViewDataColumn() {
		return sheetData.getMaxViewDataColumn();
	}

	@Override
	public int getMaxViewDataColumn(int row) {
		return getMaxViewDataColumn(row, row);
	}

	public int getMaxViewDataColumn(int row, int col) {
		return getMaxViewDataColumn(row, col, true);
	}

	@Override
	public int getMaxViewDataColumn(int row, int col, boolean containHidden) {
		return sheetData.getMaxViewDataColumn(row + 1, col + 1,	containHidden);
	}

	@Override
	public int getMaxViewDataRow() {
		return sheetData.getMaxViewDataRow();
	}

	public int getMaxViewDataRow(int col) {
		return getMaxViewDataRow(col, col);
	}

	public int getMaxViewDataRow(int row, int col) {
		return getMaxViewDataRow(row, col, true);
	}

	@Override
	public int getMaxViewDataRow(int row, int col, boolean contain) {
		return sheetData.getMaxViewDataRow(row + 1, col + 1, contain);
	}

	/**
	 * 获取指定位置的合并单元格
	 * 
	 * @param row
	 *            指定的行，行索引从0开始
	 * @param col
	 *            指定的列，列索引从0开始
	 * @return BasicRange 第一个包含指定单元格的合并单元格；若无返回null
	 */
	@Override
	public BasicRange getMergeCell(int row, int col) {

		Vector<BasicRange> vec = getMergeVector();
		int size = vec != null ? vec.size() : 0;
		if (size == 0) {
			return null;
		}
		for (int i = 0; i < size; i++) {
			BasicRange r = (BasicRange) vec.get(i);
			if (r != null && r.contains(row, col))
				return r;
		}

		return null;
	}

	/**
	 * 返回合并单元格的向量容器，向量容器中元素的类型为BasicRange
	 * 
	 * @return Vector
	 */
	@Override
	public Vector<BasicRange> getMergeVector() {
		MergeRangeFunction mr = getMergeCellsManager(false);
		return mr != null ? mr.getRanges() : null;
	}

	/**
	 * 获取有数据的最小行列 0:最小行 1:最小列
	 * 
	 */
	@Override
	public int[] getMinCellDataRowCol() {
		return sheetData.getMinCellDataRowCol();
	}

	@Override
	public int[] getMinCellValueRowCol() {
		return sheetData.getMinCellValueRowCol();
	}

	/**
	 * 获取工作表的名称，表格页签上的名称
	 * 
	 * @return 工作表的名称为一个字符串
	 */
	@Override
	public String getName() {
		if (name != null) {
			return name;
		}
		Object nameObj = getDoorsObject(201, 2);
		if (nameObj instanceof String) {
			name = (String) nameObj;
			return name;
		}
		if (nameObj != null) {
			setDoorsObject(201, 2, null);
		}
		return null;
	}

	private static final byte IS_COL_HIDE = 0x2;

	@Override
	public int getNextCol(int r, int c) {
		return sheetData.getNextCol(r + 1, c + 1) - 1;
	}

	@Override
	public Object getValueForFormula(Object obj, FormulaCalculator fc) {
		if (calcIndex == 0) {
			return FunctionUtil.unwrapValue(obj);
		} else {
			if (obj instanceof Formula) {
				return ((Formula) obj).getValueForCalc(fc);
			} else if (obj instanceof Element2) {
				return SheetUtils.getPlainText((Element2) obj);
			} else {
				return obj;
			}
		}
	}

	@Override
	public float getViewColumnWidth(int col, float vzoom) {
		int w = -1;
		if (sheetData != null) {
			RowColumnFormat rc = sheetData.getColumnHeader(col);
			if (rc != null) {
				w = rc.getColumnWidth();
				if (w == 0)
					return 0;
			} else {
				if ((hide & IS_COL_HIDE) != 0)
					return 0;
			}
		}
		if (w < 0)
			w = getGlobalColumnWidth();
		float nz = vzoom == 0 ? columnZoom : vzoom;
		return w*nz;
	}

	public String getOnlyName() {
		String name = getName();
		String result = "";
		int len = name.length();
		for (int i = len - 1; i >= 0; i--) {
			char c = name.charAt(i);
			if (c == '/' || c == File.separatorChar) {
				return result;
			} else
				result = c + result;
		}
		return result;
	}

	public float getNormalZoom() {
		return getNormalZoom(-1);
	}

	@Override
	public float getNormalZoom(int vid) {
		emo.ss.model.state.SheetView sv = getSheetViewModel(vid);
		return sv == null ? 1 : sv.getNormalZoomPercent();
	}

	public float getPreviewZoom() {
		return getPreviewZoom(-1);
	}

	@Override
	public float getPreviewZoom(int vid) {
		emo.ss.model.state.SheetView sv = getSheetViewModel(vid);
		return sv == null ? 1 : sv.getPageBreakZoomPercent();
	}

	@Override
	public int getPBMaxCol() {
		Object obj = getDoorsObject(201, 39);
		if (obj instanceof Integer)
			return (Integer) obj;
		if (obj != null)
			setDoorsObject(201, 39, null);
		return -1;
	}

	@Override
	public int getPBMaxRow() {
		Object obj = getDoorsObject(201, 37);
		if (obj instanceof Integer)
			return (Integer) obj;
		if (obj != null)
			setDoorsObject(201, 37, null);
		return -1;
	}

	@Override
	public int getPBMinCol() {
		Object obj = getDoorsObject(201, 38);
		if (obj instanceof Integer)
			return (Integer) obj;
		if (obj != null) {
			setDoorsObject(201, 38, null);
		}
		return -1;
	}

	@Override
	public int getPBMinRow() {
		Object obj = getDoorsObject(201, 36);
		if (obj instanceof Integer)
			return (Integer) obj;
		if (obj != null)
			setDoorsObject(201, 36, null);
		return -1;
	}

	@Override
	public SheetDataBlock getParentDoorsData() {
		return auxSheet.getParentDoorsData();
	}

	@Override
	public DCellAttr getParseCellFormat() {
		return FormulaParser2.getParseCellFormat(this);
	}

	@Override
	public SheetObjects[] getPivot() {
		PivotFunction pf = (PivotFunction) getBook().getFunction(14);
		return pf != null ? pf.getPivots(this) : null;
	}

	@Override
	public int getPreCol(int r, int c) {
		return sheetData.getPreCol(r + 1, c + 1) - 1;
	}

	public int getPrintPages() {
		return pages;
	}

	@Override
	public int getProtectOption() {
		Object obj = getDoorsObject(201, 10);
		if (obj instanceof Long)
			return (int)((Long)obj >> 32);
		return obj == null ? 3 : (Integer)obj;
	}

	@Override
	public boolean[] getProtectOptions() {
		int options = getProtectOption();
		if (options == 3)
			return null;
		int size = emo.ss.kit.EditRangeGuard.FLAG_BITS.length;
		boolean[] bs = new boolean[size];
		while (--size >= 0) {
			boolean value = false;
			switch (size) {
			case 0:
				value = (options & 0x1) != 0;
				break;
			case 1:
				value = (options & 0x2) != 0;
				break;
			case 2:
				value = (options & 0x4) != 0;
				break;
			case 3:
				value = (options & 0x8) != 0;
				break;
			case 4:
				value = (options & 0x10) != 0;
				break;
			case 5:
				value = (options & 0x20) != 0;
				break;
			case 6:
				value = (options & 0x40) != 0;
				break;
			case 7:
				value = (options & 0x80) != 0;
				break;
			case 8:
				value = (options & 0x100) != 0;
				break;
			case 9:
				value = (options & 0x200) != 0;
				break;
			case 10:
				value = (options & 0x400) != 0;
				break;
			case 11:
				value = (options & 0x800) != 0;
				break;
			case 12:
				value = (options & 0x1000) != 0;
				break;
			case 13:
				value = (options & 0x2000) != 0;
				break;
			case 14:
				value = (options & 0x4000) != 0;
				break;
			case 15:
				value = (options & 0x8000) != 0;
				break;
			}
			bs[size] = value;
		}
		return bs;
	}

	@Override
	public Object getProtectPass() {
		Object obj = getDoorsObject(201, 10);
		if (obj instanceof Long) {
			int r = (int)((Long)obj & 0xffffffff);
			DoorsSheet lp = parent.getParent().getDoorsSheet(600001);
			return lp.getDoorsUnit(16, r);
		}
		return null;
	}

	@Override
	public FormulaRange getSharedData(int ind) {
		if (sharedData == null)
			getSharedDataArray();
		return sharedData == null || ind >= sharedData.length ? null : sharedData[ind];
	}

	@Override
	public FormulaRange[] getSharedDataArray(){
		if (sharedData == null || parent.isRecovering()) {
			int[] rowinds = (int[]) getDoorsObject(210, 15);
			if (rowinds == null)
				return sharedData;
			int size = rowinds.length;
			if (size > 0) {
				sharedData = new FormulaRange[size];
				for (int i = 0; i < size; i++) {
					if (rowinds[i] > 250) {
						Object[] objs = getDoorsRowObject(rowinds[i]);
						SharedData shareData = new SharedData(this);
						shareData.setIndex(i);
						shareData.setFormulaRow(((Integer) objs[0]).intValue());
						shareData.setFormulaCol(((Integer) objs[1]).intValue());
						BasicRange area = (BasicRange) objs[2];
						shareData.setStartRow(area.getStartRow());
						shareData.setStartColumn(area.getStartColumn());
						shareData.setEndRow(area.getEndRow());
						shareData.setEndColumn(area.getEndColumn());
						shareData.setFormula((Formula) objs[3]);
						shareData.reCompute();
						sharedData[i] = shareData;
					}
				}
			}
		}
		return sharedData;
	}

	@Override
	public int getSharedFormulaIndex(FormulaRange data) {
		getSharedDataArray();
		if (sharedData == null) {
			sharedData = new FormulaRange[1];
			sharedData[0] = data;
			setDoorsObject(210, 15,
					new int[] {
							setDoorsRowObject(new Object[] { new Integer(data.getFormulaRow()),
									new Integer(data.getFormulaCol()),
									new BasicRange(data.getStartRow(),
											data.getStartColumn(),
											data.getEndRow(),
											data.getEndColumn()),
									data.getFormula()}) });
			data.setIndex(0);
			return 0;
		}
		int unUsedIndex = -1;
		int i = 0;
		for (; i < sharedData.length; i++) {
			if (sharedData[i] == null) {
				if (unUsedIndex == -1) {// 记录第一个可用索引
					unUsedIndex = i;
				}
			} else if (sharedData[i].equals(data)) {
				data.setIndex(i);
				return i;
			}
		}
		if (unUsedIndex != -1) {// 利用旧索引空位置
			// Fills the first null slot and rewrites the row object under that slot's existing
			// key, or stores a new row object when that key is not a row object key.
			sharedData[unUsedIndex] = data;
			Object[] objs = new Object[] { new Integer(data.getFormulaRow()),
					new Integer(data.getFormulaCol()),
					new BasicRange(data.getStartRow(), data.getStartColumn(),
							data.getEndRow(), data.getEndColumn()),
					data.getFormula() };
			int[] rowinds = (int[]) getDoorsObject(210, 15);
			if (rowinds[unUsedIndex] > 250) {
				modifyDoorsRowObject(rowinds[unUsedIndex], objs);
			} else {
				rowinds[unUsedIndex] = setDoorsRowObject(objs);
				setDoorsObject(210, 15, rowinds);
			}
			data.setIndex(unUsedIndex);
			return unUsedIndex;
		} else {
			FormulaRange[] temp = new FormulaRange[sharedData.length + 1];
			System.arraycopy(sharedData, 0, temp, 0, sharedData.length);
			temp[sharedData.length] = data;
			sharedData = temp;
			data.setIndex(sharedData.length - 1);
			int key = setDoorsRowObject(new Object[] {
					new Integer(data.getFormulaRow()),
					new Integer(data.getFormulaCol()),
					new BasicRange(data.getStartRow(), data.getStartColumn(),
							data.getEndRow(), data.getEndColumn()),
					data.getFormula() });
			int[] array = (int[]) getDoorsObject(210, 15);
			int[] sizeArray = java.util.Arrays.copyOf(array, array.length + 1);
			sizeArray[sizeArray.length - 1] = key;
			setDoorsObject(210, 15, sizeArray);
			return sharedData.length - 1;
		}
	}

	@Override
	public boolean getSheetChartFlag() {
		return isChartSheet();
	}

	/** 返回表格对应的数据单元表 */
	@Override
	public CellTable getSheetData() {
		return sheetData;
	}

	@Override
	public Image getSheetPicture() {
		if (sheetImage != null)
			return sheetImage;
		FilePathObject image = getBackgroundData();
		com.android.java.awt.image.BufferedImage raster;
		if (image == null)
			raster = null;
		else {
			// wmf 背景图通过图片服务加载
			String fileName = image.getPath();
			if(fileName != null && fileName.toLowerCase().endsWith(".wmf")){
				raster = PictureUtil.getPictureService().getImage(fileName, -1, -1, 0);
			}else{
				raster = image.loadImage(getParent());
			}
		}
		return sheetImage = raster;
	}

	@Override
	public SheetView getSheetViewModel(int vid) {
		if (vid == -1)
			vid = parent.getActiveViewID();
		if (sheetViewModel != null) {
			int len = sheetViewModel.length;
			for(int i = 0; i < len; i++){
				if (sheetViewModel[i] != null && sheetViewModel[i].getViewScale() == vid) {
					return sheetViewModel[i];
				}
			}
		}
		return null;
	}

	@Override
	public boolean getShowCircleCell() {
		return showCircleCell;
	}

	@Override
	public Vector getSortRange(boolean isToEf, boolean isReturnFalse) {
		return emo.ss.filter.CellAttrUtils.getMergedSelectRanges(this, isToEf, isReturnFalse);
	}

	public int[] getSortedHPB() {
		return sortedHPB;
	}

	public int[] getSortedVPB() {
		return sortedVPB;
	}

	@Override
	public int getSplitFreezeType() {
		return getSplitFreezeType(-1);
	}

	@Override
	public int getSplitFreezeType(int vid) {
		SheetView v = getSheetViewModel(vid);
		return v == null ? 0 : v.getSplitFreezeType();
	}

	@Override
	public int getSplitX() {
		return getSplitX(-1);
	}

	public int getSplitX(int vid) {
		SheetView v = getSheetViewModel(vid);
		return v == null ? 0 : v.getSplitX();
	}

	@Override
	public int getSplitY() {
		return getSplitY(-1);
	}

	public int getSplitY(int vid) {
		SheetView v = getSheetViewModel(vid);
		return v == null ? 0 : v.getSplitY();
	}

	public CellEditorController getSsMainControl() {
		return MainApp.getInstance().getMainControl().getSsMainControl();
	}

	@Override
	public Color getTabColor() {
		Object obj = getDoorsObject(201, 27);
		if (obj instanceof Integer) {
			return ColorUtil.toColor((Integer)obj);
		} else if (obj != null)
			setDoorsObject(201, 27, null);
		return null;
	}

	@Override
	public Color getTabFontColor() {
		Object obj = getDoorsObject(201, 28);
		if (obj instanceof Integer) {
			return ColorUtil.toColor((Integer)obj);
		} else if (obj != null)
			setDoorsObject(201, 28, null);
		return null;
	}

	@Override
	public int getTokenLength(byte[] bs, int start) {
		return FormulaUtil.readByteOperand(bs, start);
	}

	@Override
	public short getTokenType(byte[] bs, int start) {
		return (short) FormulaUtil.readShortOperand(bs, start);
	}

	@Override
	public int getTotalColumnWidth() {
		if (totalColumnWidth < 0)
			resetTotalColumnWidth();
		return totalColumnWidth;
	}

	@Override
	public int getTotalRowHeight(){
		if (totalRowHeight < 0)
			resetTotalRowHeight();
		return totalRowHeight;
	}

	@Override
	public Vector getVInsertBreak() {
		return vInsertBreak;
	}

	@Override
	public Vector getVPageBreak() {
		return vPageBreak;
	}

	public RegionBuffer getValidateAddress() {
		return validateAddress;
	}

	@Override
	public Vector getValidationVector() {
		return validationVector;
	}

	@Override
	public DCellAttr getViewAttribute(int row, int col) {
		return CellAttrUtil.getEntireCellAttr(parent, this, row, col);
	}

	@Override
	public int getSSType() {
		return sheetType;
	}

	/**
	 * 返回表格的保护状态
	 */
	@Override
	public byte getProtectedStatus() {
		if (parent.isOwer())
			return 0;
		Object obj = getDoorsObject(201, 10);
		if (obj == null)
			return 0;
		if (obj instanceof Long) {
			return (byte) ((int)((Long)obj & 0xffffffff) > 0 ? 1 : 2);
		} else if (isProtectedXlsx()) {
			return 1;
		} else if (obj instanceof Integer) {
			return 3;
		}
		return 0;
	}

	@Override
	public List<RangeBlock> getRangeContent(int minRow, int minCol, int maxRow, int maxCol) {
		return sheetData.getRangeContent(minRow + 1, minCol + 1, maxRow + 1, maxCol + 1);
	}

	@Override
	public DoorsUnitUtil getReportInfo() {
		if (reportInfo == null) {
			auxSheet.getDoorsUnit(201, 42);
			reportInfo = DoorsUnitUtil.create(parent.getParent(), auxSheet, 0);
		}
		return reportInfo;
	}

	@Override
	public Vector<BasicRange> getSelectVector(){
		return getSelectVector(-1);
	}

	@Override
	public Vector<BasicRange> getSelectVector(int vid) {
		SheetView v = getSheetViewModel(vid);
		Vector<BasicRange> vectors = null;
		if (v != null){
			SelectionState ss = (SelectionState) v.getPane(v.getActivePane());
			if (ss != null)
				vectors = ss.getSelectVector();
		}
		return vectors;
	}

	/**
	 * 是否从右到左显示表格
	 */
	@Override
	public boolean getRightToLeftForTable() {
		return rightToLeftView;
	}

	/**
	 * 返回指定行的属性索引
	 */
	@Override
	public int getRowAttrIndex(int row) {
		return getAttrIndex(row, -1);
	}

	@Override
	public DCellAttr getRowAttribute(int row) {
		return parent.getLibSet().getCellAttr(getRowAttrIndex(row));
	}

	@Override
	public int getRowDataLength(int row) {
		return getRowDataSize(row);
	}

	@Override
	public int getRowDataSize(int row){
		return sheetData.getRowEnd(row + 1);
	}

	@Override
	public int getRowEnd(int row) {
		return sheetData.getRowEnd(row + 1);
	}

	@Override
	public int getRowExtAttrIndex(int row, int type) {
		return getExtAttrIndex(row, -1, type);
	}

	@Override
	public RowColumnFormat getRowHeader(int row) {
		return sheetData.getRowHeader(row);
	}

	@Override
	public Color getRowHeaderForeGround(int row) {
		return sheetData.getRowHeaderForeGround(row);
	}

	/**
	 * 返回指定行的行高
	 */
	@Override
	public int getRowHeight(int row) {
		return getRowHeight(row, false);
	}

	@Override
	public int getRowHeight(int row, boolean b) {
		RowColumnFormat rowHeader = sheetData.getRowHeader(row);
		if (rowHeader == null) {
			return !b && isRowHide() ? 0 : getGlobalRowHeight();
		}
		int rowHeight = rowHeader.getRowHeight(b);
		return rowHeight == -1 ? getGlobalRowHeight() : rowHeight;
	}

	@Override
	public int getRowStart(int row) {
		return sheetData.getRowStart(row + 1);
	}

	@Override
	public float getRowZoom(){
		return rowZoom;
	}

	@Override
	public ObjectManager getShapeModel() {
		if (newShape && shapeModel != null)
			shapeModel = new SSShapeObjectManager(this);
		return shapeModel;
	}

	public void initSheet() {
		shapeModel = new SSShapeObjectManager(this);
	}

	@Override
	public int getViewColumnWidth(int c, int id) {
		return (int) (getColumnWidth(c) * Math.min(rowZoom, columnZoom)
				* getZoomPercent(id) + 0.5);
	}

	
	@Override
	public int getViewColumnWidth(int i, int j, float zoom) {
		if (zoom == 0) {
			zoom = columnZoom;
		}
		if (zoom == 1 && j - i == (1 << 14) - 1) {
			return getTotalColumnWidth(); 
		}
		int lastc = getMaxDataCol(-1);
		if (lastc < i) {
			return (j - i + 1) * (int) (getColumnWidth(i) * zoom + 0.5);
		}
		int w = 0;
		if (lastc < j) {
			w = (j - lastc) * (int) (getColumnWidth(j) * zoom + 0.5);
			j = lastc;
		}
		for (int k = i; k <= j; k++) {
			w += (int) (getColumnWidth(k) * zoom + 0.5);
		}
		return w; 
	}

	public int getViewHeight(int id) {
		return getSheetViewModel(id).getExtentY();
	}

	@Override
	public int getViewMaxColumn() {
		return sheetAttrIndex >= 1 ? 0x3FFF : sheetData.getViewMaxColumn();
	}

	@Override
	public int getViewMaxRow() {
		return sheetAttrIndex >= 1 ? 0xffff : sheetData.getViewMaxRow();
	}

	@Override
	public int getViewNextRow(int row) {
		return sheetData.getViewNextRow(row + 1) - 1;
	}

	@Override
	public int getViewPreRow(int row) {
		return sheetData.getViewPreRow(row + 1) - 1;
	}

	@Override
	public int getViewRowHeight(int j, float zoom) {
		int height = -1;
		if (sheetData != null) {
			RowColumnFormat rhea = sheetData.getRowHeader(j);
			if (rhea != null) {
				height = rhea.getRowHeight();
				if (height == 0) {
					return 0;
				}
			} else if ((hide & 1) != 0) {
				return 0;
			}
		} 
		if (height < 0) {
			height = getGlobalRowHeight();
		}
		return (int) (height * (zoom == 0 ? rowZoom : zoom) + 0.5);
	}

	@Override
	public int getViewRowHeight(int j, int id) {
		return (int) (getRowHeight(j) * Math.min(rowZoom, columnZoom)
				* getZoomPercent(id) + 0.5);
	}

	
	@Override
	public int getViewRowHeigth(int i, int j, float zoom) {
		if (zoom == 0) {
			zoom = rowZoom;
		}
		int grh = (int) (getGlobalRowHeight() * zoom + 0.5);
		int lastr = getMaxDataRow(-1) - 1;
		if (lastr < i) {
			if (isRowHide() ) {
				return 0;
			}
			return (j - i + 1) * grh;
		}
		int h = 0;
		if (lastr < j && !isRowHide()) {
			h = (j - lastr) * grh;
			j = lastr;
		}
		h += getTotalViewRowHeigth(j, zoom) - getTotalViewRowHeigth(i - 1, zoom);
		return h;
	}

	@Override
	public int getViewStartColumn(int id, int type) {
		SheetView sv = getSheetViewModel(id);
		int startColumn = 0;
		if (sv != null) {
			SelectionState state = (SelectionState) sv.getPane(type);
			if (state != null) {
				startColumn = state.getStartColumn();
			}
		}
		return startColumn;
	}

	/**
	 * 表格的顶部行号
	 */
	@Override
	public int getViewStartRow(int id, int type) {
		SheetView sv = getSheetViewModel(id);
		int startRow = 0;
		if (sv != null) {
			SelectionState state = (SelectionState) sv.getPane(type);
			if (state != null) {
				startRow = state.getStartRow();
			}
		}
		return startRow;
	}

	
	public int getViewStartX(int id, int type) {
		SheetView sv = getSheetViewModel(id);
		int startX = 0;
		if (sv != null) {
			SelectionState state = (SelectionState) sv.getPane(type);
			if (state != null) {
				startX = state.getFocusRow();
			}
		}
		return startX;
	}

	
	public int getViewStartY(int id, int type) {
		SheetView sv = getSheetViewModel(id);
		int startY = 0;
		if (sv != null) {
			SelectionState state = (SelectionState) sv.getPane(type);
			if (state != null) {
				startY = state.getFocusColumn();
			}
		}
		return startY;
	}

	@Override
	public int getViewTotalColumnWidth() {
		return getViewTotalColumnWidth(parent.getActiveViewID());
	}

	@Override
	public int getViewTotalRowHeight() {
		return getViewTotalRowHeight(parent.getActiveViewID());
	}

	@Override
	public int getViewWidth(int id) {
		SheetView sv = getSheetViewModel(id);
		return sv != null ? sv.getExtentX() : 0;
	}

	@Override
	public int getViewX(int id) {
		return getSheetViewModel(id).getOriginX();
	}

	@Override
	public int getViewY(int id) {
		return getSheetViewModel(id).getOriginY();
	}

	/**
	 * 获取工作表缩放比例
	 * @return 工作表缩放比例
	 */
	@Override
	public float getZoomPercent() {
		return getZoomPercent(-1);
	}

	/**
	 * 获取工作表指定视图缩放比例
	 * @param id 视图ID
	 * @return 指定视图缩放比例
	 */
	@Override
	public float getZoomPercent(int id) {
		SheetView sv = getSheetViewModel(id);
		return sv == null ? 1 : sv.getZoomPercent();
	}

	/**
	 * 判断 (row, col) 单元格是否存在阵列公式
	 */
	@Override
	public boolean hasArrayTable(int row, int col) {
		return MultiCalculationSupport.findRangeType(parent.getBookName(), new int[] {getID()}, row, col) != 0;
	}

	/**
	 * 判断工作表有AutoFilter
	 */
	public boolean hasAutoFilter() {
		AutoFilterFunction autoFilter = (AutoFilterFunction) getFunction(5);
		return autoFilter != null ? autoFilter.getAfd() != null : false;
	}

	/**
	 * 判断当前工作表是否有循环引用
	 */
	@Override
	public boolean hasCircularFlag() {
		return (computeFlag & 4) != 0;
	}

	@Override
	public boolean hasGridline() {
		return hasGridline(-1);
	}

	@Override
	public boolean hasGridline(int id) {
		SheetView sv = getSheetViewModel(id);
		return (sv == null) ? true : sv.hasGridline();
	}

	@Override
	public boolean hasGroup() {
		return GroupEditFactory.hasGroup(this.getAuxSheet());
	}

	/**
	 * 判断工作表是否有行头列头
	 */
	@Override
	public boolean hasHeader() {
		return hasHeader(-1);
	}

	/**
	 * 判断指定视图类型是否有行头列头
	 * @return true-有，false-没有
	 */
	@Override
	public boolean hasHeader(int id) {
		SheetView sv = getSheetViewModel(id);
		return (sv == null) ? true : sv.hasHeader();
	}

	/**
	 * 当前工作表中是否有即时函数
	 */
	public boolean hasInstantFuntion() {
		return (computeFlag & 2) != 0;
	}

	/**
	 * 检查工作表是否有密码，0为不设置
	 */
	public boolean hasPassword() {
		Object level = getDoorsObject(201, 10);
		return level instanceof Long ? ((Long) level).intValue() != 0 : false;
	}

	/**
	 * 判断工作表中是否有报表对象
	 * @return 返回true-有报表对象，否则为false
	 */
	public boolean hasReportInfo() {
		return getDoorsObject(201, 42) != null;
	}

	/**
	 * 判断行或列是否被隐藏
	 * @param isRow 判断类型，行或者列
	 * @param row 要判断的行或者列序号，序号<0则用来判断表中是否有隐藏的行或列
	 * @return true表示指定行或列隐藏，否则没有隐藏
	 */
	@Override
	public boolean hasRowColumnHide(boolean isRow, int row) {
		if (row >= 0) {
			return isRow ? isRowHide(row) : isColumnHide(row);
		} else {
			boolean result = false;
			if (isRow) {
				if (hasRowHidden == 0) {
					int j = getMaxDataRow();
					if (isRowHide() && j <= 0xffff) {
						hasRowHidden = 1;
						return true;
					}
					hasRowHidden = -1;
					while (j-- > 0) {
						if (isRowHide(j)) {
							hasRowHidden = 1;
							break;
						}
					}
				}
				result = hasRowHidden > 0;
			} else {
				if (hasColumnHidden == 0) {
					int i = getMaxDataColumn();
					if (isColumnHide() && i <= 0x3FFF) {
						hasColumnHidden = 1;
						return true;
					}
					hasColumnHidden = -1;
					i = getMaxDataColumn();
					while (i-- > 0) {
						if (isColumnHide(i)) {
							hasColumnHidden = 1;
							break;
						}
					}
				}
				result = hasColumnHidden > 0;
			}
			return result;
		}
	}

	@Override
	public void insertColumns(int i, int count) {
		sheetData.insertColumns(i, count);
		if (validationVector != null) {
			setValidationVector(ValidationUtils.shiftColumnsInRange(this, i, count));
		}
		hasColumnHidden = 0;
		hiddenColumns = 0;
		totalColumnWidth = -1;
		fireEvents(128L);
	}

	public UndoEdit2 insertRange(int row, int col, int count, int block,
			boolean isRow) {
		return insertRange(row, col, count, block, isRow, 4);
	}

	public UndoEdit2 insertRange(int row, int col, int count, int block,
			boolean isRow, int flags) {
		return insertRange(row, col, count, block, isRow, true, flags);
	}

	public UndoEdit2 insertRange(int row, int col, int count, int block,
			boolean isRow, boolean selectRange, int flags) {

		UndoRange edit = UndoEdit.createEdit(this, row, col, count, block, false);
		return insertRange(edit, isRow, selectRange, flags);
	}

	public UndoEdit2 insertRange(Vector temp, int row, boolean isRow, int flags) {
		return insertRange(temp, row, isRow, true, flags);
	}

	@Override
	public UndoEdit2 insertRange(Vector temp, int type, boolean isRow,
			boolean selectRange, int flags) {
		ECompoundEdit compundEdit = null;
		UndoEdit2 undo;
		if ((flags & 4) != 0) {
			compundEdit = new ECompoundEdit();
		}
		int rn, i, j, k, block;
		SSAutoShapeUtil shapeModel = ((SSShapeObjectManager) this.shapeModel)
				.getAutoShapeUtil();
		shapeModel.setMode(type);
		if (compundEdit != null) {
			compundEdit.addEdit(new ExtendEdit.SheetEdit(this, 1));
		}
		rn = temp.size();
		BasicRange range = null;
		for (int index = 0; index < rn; index++) {
			range = (BasicRange) temp.get(index);
			i = range.getStartRow();
			j = range.getStartColumn();
			k = range.getEndRow();
			block = range.getEndColumn();
			undo = null;
			switch (type) {
			case 0:
				undo = insertColumns(i, j, k, block, flags);
				break;
			case 1:
				undo = insertRows(i, j, k, block, isRow, flags);
				break;
			case 2:
				undo = insertToRight(i, j, k, block, flags);
				break;
			case 3:
				undo = insertToDown(i, j, k, block, selectRange, flags);
				break;
			}

			if (compundEdit != null) {
				compundEdit.addEdit(undo);
			}
			shapeModel.saveRange(range);
			undo = shapeModel.showShapesInRange(range);
			if (compundEdit != null) {
				compundEdit.addEdit(undo);
			}
		}
		if (compundEdit != null) {
			compundEdit.addEdit(new ExtendEdit.SheetEdit(this, -1));
			compundEdit.end();
		}
		return compundEdit;
	}

	
	@Override
	public void insertRangeShiftToDown(int row, int col, int rows, int cols) {
		insertRangeShiftToDown(row, col, rows, cols, true);
	}

	@Override
	public void insertRangeShiftToDown(int row, int col, int rows, int cols,
			boolean selectRange) {
		sheetData.insertRangeShiftToDown(row, col, rows, cols, selectRange);
		if (validationVector != null) {
			setValidationVector(ValidationUtils.shiftRowsInBlock(this, row, col, rows, cols));
		}
		fireEvents(256L);
	}

	@Override
	public void insertRangeShiftToRight(int row, int col, int block, int blocks) {
		sheetData.insertRangeShiftToRight(row + 1, col + 1, row + block - 1 + 1,
				col + blocks - 1 + 1);
		if (validationVector != null) {
			setValidationVector(ValidationUtils.shiftColumnsInBlock(this, row, col, block, blocks));
		}
		fireEvents(256L);
	}

	@Override
	public void insertRows(int row, int count) {
		sheetData.insertRows(row, count);
		if (validationVector != null) {
			setValidationVector(ValidationUtils.shiftRowsInRange(this, row, count));
		}
		hasRowHidden = 0;
		hiddenRows = 0;
		totalRowHeight = -1;
		fireEvents(64L);
	}

	@Override
	public boolean intersectMerge(int i, int j, int k, int block) {
		BasicRange range = getIntersectMerge(i, j, k, block);
		return range != null;
	}

	/**
	 * 判断工作表是否已经重算
	 */
	@Override
	public boolean isCalculated() {
		return (computeFlag & 1) != 0;
	}

	@Override
	public boolean isChartSheet() {
		return sheetType == 1;
	}

	/**
	 * 判断是否可以清除指定区域密码设置
	 * 
	 * @param name
	 *            DefinedName对象
	 * @return true可以，false不可以
	 */
	public boolean isClearPasswordEditRange(DefinedName name) {
		int i = name.getSheetID();
		if (i == -1) {
			return true;
		}
		return editName == null ? false : editName.get(name) != null;
	}

	public boolean isColManModify() {
		return (manModify & 2) != 0;
	}

	/**
	 * 判断当前工作表中所有列是否都被隐藏
	 * @return true--全部列隐藏，false--有显示的列
	 */
	@Override
	public boolean isColumnHide() {
		return (hide & 2) != 0;
	}

	/**
	 * 判断指定列是否隐藏
	 * @param row 列号
	 * @return true--隐藏，false--没有隐藏
	 */
	@Override
	public boolean isColumnHide(int row) {
		if (sheetData == null || row < 0 || row > 0x3FFF) {
			return false;
		}
		RowColumnFormat rcfc = sheetData.getColumnHeader(row);
		return rcfc != null ? rcfc.isHide() : isColumnHide();
	}

	@Override
	public boolean isColumnManualModify(int column) {
		return sheetData.isColumnManualModify(column);
	}

	@Override
	public int isContains(int row, int column) {
		if (useMergeClone) {
			return MergeOps.mergeStateAtPoint(mergeVectorCloneFC, row, column, true);
		}
		MergeRangeFunction mergeFunction = getMergeCellsManager(false);
		return mergeFunction != null ? mergeFunction.locateRange(row, column)
				: 3;
	}

	@Override
	public boolean isEmbedSheet() {
		return sheetType == 10;
	}

	public boolean isExpandChars() {
		return parent.isExpandChars();
	}

	@Override
	public boolean isFTSheet() {
		return sheetType == 20;
	}

	@Override
	public boolean isFormSheet() {
		return sheetType == 30;
	}

	@Override
	public boolean isFormulaChanged() {
		return (computeFlag & 8) != 0;
	}

	@Override
	public boolean isHide() {
		return (hide & 4) != 0;
	}

	@Override
	public boolean isInTable(int r, int c) {
		CopyRange2[] ranges = MultiCalculationSupport.getAllRanges(parent.getBookName(),
				id);
		if (ranges == null) {
			return false;
		}
		for (CopyRange2 range : ranges) {
			if (range != null) {
				int sRow = range.getStartRow();
				int eRow = range.getEndRow();
				int sCol = range.getStartColumn();
				int eCol = range.getEndColumn();
				if (range.getType() == 2
						     && r >= sRow && r <= eRow && c >= sCol
						     && c <= eCol) {
					return true;
				} else if (range.getType() == 1
						  && r > sRow && r <= eRow && c > sCol
						  && c <= eCol) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isMergeCell(int i, int j) {
		CellModel cd = getCell(i, j);
		DCellAttr aend = null;
		CellAttrSource cas = getLibSet();
		if (cas != null && cd != null) {
			aend = cas.getCellAttr(cd.getAttrIndex());
		}
		return aend != null ? aend.isMerge : false;
	}

	@Override
	public boolean isPageBorderDrag() {
		Object b = getDoorsObject(201, 35);
		if (b instanceof Boolean) {
			return ((Boolean) b).booleanValue();
		}
		if (b != null) {
			setDoorsObject(201, 35, null);
		}
		return false;
	}

	@Override
	public boolean isPageBreak() {
		return isPageBreak;
	}

	@Override
	public boolean isPageBreakPreview() {
		return isPageBreakPreview(-1);
	}

	@Override
	public boolean isPageBreakPreview(int id) {
		SheetView sv = getSheetViewModel(id);
		return (sv == null) ? false : sv.isPageBreakPreview();
	}

	@Override
	public boolean isProtected() {
		if (parent.isOwer()) {
			return false;
		}
		Object level = getDoorsObject(201, 10);
		if (level instanceof Long) {
			return true;
		}
		return isProtectedXlsx();
	}

	/**
	 * 判断工作表受保护时是否禁止指定的动作.
	 * @param i 标识该动作的种类
	 * @return true表示不能进行该动作，false反之
	 */
	public boolean isProtected(int i) {
		if (!isProtected()) {
			return false;
		}
		i = i & getProtectOption();
		if (i == 0) {
			return EditRangeGuard.hasLockedSelectionOf(parent);
		}
		return false;
	}

	@Override
	public boolean isProtected(int i, int j, int k, int block,
			boolean selectRange) {
		if (parent.isOwer()) {
			return false;
		}
		if (RangeOps.checkRangeProtected(this, i, j, k, block, 0, false, false)) {
			if (selectRange) {
				AwManager.showErrorKey("w11392");
			}
			return true;
		}
		return false;
	}

	@Override
	public int[] isProtectedCell(int i, int j, int type) {
		return RangeOps.checkRangeProtected(this, i, j, i, j, type, false, false) ? new int[] {i, j} : null;
	}

	public boolean isRangeEditable(int r, int c, int nr, int nc) {
		return !isProtected(r, c, r + nr - 1, c + nc - 1, false);
	}

	/**
	 * 选中区域是否受保护
	 */
	public boolean isRangeProtect(int r, int c, int eRow, int eCol, boolean i) {
		return RangeOps.canEditRangeSilently(this, r, c, eRow, eCol, i);
	}

	/**
	 * 判断当前工作表中所有行是否都被隐藏
	 * @return true--全部行隐藏，false--有显示的行
	 */
	@Override
	public boolean isRowHide() {
		return (hide & 1) != 0;
	}

	/**
	 * 检查指定行是否隐藏
	 * @param row 行号
	 * @return true--隐藏，false--没有隐藏
	 */
	@Override
	public boolean isRowHide(int row) {
		if (sheetData == null || row < 0 || row > 0x0000ffff) {
			return false;
		}
		RowColumnFormat rcfc = sheetData.getRowHeader(row);
		return rcfc != null ? rcfc.isHide() : isRowHide();
	}

	@Override
	public boolean isRowManModify() {
		return (manModify & 1) != 0;
	}

	@Override
	public boolean isRowManualModify(int row) {
		return sheetData.isRowManualModify(row);
	}

	@Override
	public boolean isSpreadSheet() {
		boolean flag = sheetType == 0
				|| sheetType == 1
				|| sheetType == 2
				|| sheetType == 3
				|| sheetType == 4;
		return flag;
	}

	@Override
	public boolean isSpreadSheetApp() {
		return id > 0 && id <= 65536; 
	}

	public boolean isSyllabelBreakLines() {
		return parent.isSyllabelBreakLines();
	}

	
	@Override
	public PositionIterator<CellModel> iterator() {
		return sheetData.iterator();
	}

	
	@Override
	public PositionIterator<CellModel> iterator(int row0, int col0, int row1, int col1) {
		return sheetData.iterator(row0 + 1, col0 + 1, row1 + 1, col1 + 1);
	}

	
	@Override
	public PositionIterator<CellModel> iterator(int row0, int col0, int row1, int col1, boolean b) {
		return sheetData.iterator(row0 + 1, col0 + 1, row1 + 1, col1 + 1, b);
	}

	
	@Override
	public PositionIterator<CellModel> iteratorRow() {
		return sheetData.iteratorRow();
	}

	
	@Override
	public GridBase.RowsIterator iteratorRows(int row0, int col0, int row1, int col1) {
		return sheetData.iteratorRows(row0 + 1, col0 + 1, row1 + 1, col1 + 1);
	}

	
	/**
	 * Reads every cell of the auxiliary sheet and every data cell.
	 */
	@Override
	public void justSave() {
		parent.getMainSave();
		int i = auxSheet.getMaxRow();
		int j = auxSheet.getMaxColumn();
		int id = auxSheet.getID();
		for (int r = 0; r < i; r += 1) {
			for (int c = 0; c < j; c += 1) {
				Object ret = auxSheet.getCellObject(r, c);
			}
		}
		int maxR = getMaxDataRow();
		for(int r=0; r<=maxR; ++r) {
			int maxC = getMaxDataCol(r);
			for(int c=0; c<=maxC; ++c) {
				CellModel cellModel = getCell(r-1, c-1);
			}
		}
	}

	/**
	 * Merges cells in the range (startRow, startCol) and (endRow, endCol).
	 * @param startRow  starting row index
	 * @param startCol  starting column index
	 * @param endRow  ending row index
	 * @param endCol  ending column index
	 */
    public UndoEdit2 mergeCells(int startRow, int startCol, int endRow, int endCol, boolean manual, boolean select) {
		return mergeCells(startRow, startCol, endRow, endCol, manual, select, 4);
	}

	
	/**
	 * Merges cells in the range (startRow, startCol) and (endRow, endCol).
	 */
	@Override
	public UndoEdit2 mergeCells(int startRow, int startCol, int endRow, int endCol,
			boolean manual, boolean select, int act) {
		return MergeOps.mergeCells(this, startRow, startCol, endRow, endCol, manual, select, true, act);
	}

    /**
     * Adds a merge range to the merge manager.
     */
	public void mergeCells(int startRow, int startCol, int endRow, int endCol) {
        getMergeCellsManager(true).addRange(startRow, startCol, endRow, endCol);
	}

	
	/**
	 * Adds the merge range unless an identical one is already present.
	 */
	@Override
	public void mergeCellsForCopy(int startRow, int startCol, int count, int columnCount) {
		Vector<BasicRange> mergeVector = this.getMergeVector();
		if (mergeVector == null) {
			mergeVector = new Vector<BasicRange>();
			this.setMergeVector(mergeVector);
		}
		boolean have = false;
		int size = mergeVector.size();
		while (size-- > 0) {
			BasicRange range = mergeVector.get(size);
			if (range == null) {
				continue;
			}
			if (startRow == range.getStartRow() && startCol == range.getStartColumn()
					&& count == range.getRowCount()
					&& columnCount == range.getColumnCount()) {
				have = true;
				break;
			}
		}
		if (!have) {
			mergeVector.add(new BasicRange(startRow, startCol, startRow + count - 1,
					columnCount + startCol - 1));
		}
	}

	
	public UndoEdit2 mergeCellsForFill(int fromRow, int fromColumn,
			int rows, int columns, int horiFlag) {
		return mergeCellsForFill(fromRow,fromColumn,rows,columns,horiFlag,true);
	}

	
	@Override
	public UndoEdit2 mergeCellsForFill(int fromRow, int fromColumn,
			int rows, int columns, int horiFlag, boolean fillWithFormat) {
		ECompoundEdit edit = null;
		UndoEdit2 mergeEdit = null;
		if (fillWithFormat) {
			edit = new ECompoundEdit();
			edit.addEdit(new UndoEdit.RangeContentEdit(Sheet.this, fromRow, fromColumn, fromRow + rows - 1, fromColumn + columns - 1, horiFlag));
			edit.addEdit(new UndoEdit.MergeEdit(Sheet.this));
		}
		mergeEdit = MergeOps.mergeCells(this, fromRow, fromColumn, fromRow + rows - 1, fromColumn + columns - 1,
				false, false, false, horiFlag);
		
		if (fillWithFormat) {
			edit.addEdit(mergeEdit);
			if (edit.isEmpty()) {
				return null;
			}
			edit.end();
			return edit;
		} else {
			return mergeEdit;
		}
	}

	@Override
	public void modifyDoorsRowObject(int rowID, Object[] values) {
		if (rowID > 250) {
			auxSheet.modifyRowObject(rowID, values);
		}
	}

	@Override
	public synchronized void mustSave(boolean must) {
		super.mustSave(must);
		if (!notMustBook) {
			this.getBook().mustSave(must);
		}
	}

	@Override
	public boolean needCalculation() {
		if (sheetData == null) {
			return false;
		}

		Iterator iterator = iterator();
		while (iterator.hasNext()) {
			if (((CellModel) iterator.next()).getCellValue() instanceof SheetFormula) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object parse(String text, int row, int col) {
		return FormulaParser2.parse(text, this, row, col);
	}

	@Override
	public CellReference[] parseAddressForChart(String text) {
		return FormulaParser2.parseAddressForChart(text, this);
	}

	public Object parseAfterEdit(String text) throws FormulaParsingException {
		return FormulaParser2.parse(text, this);
	}

	@Override
	public Object parseAfterInsert(String text, int row, int col) {
		return FormulaParser2.parseAfterInsert(text, this, row, col);
	}

	@Override
	public Object parseForConditionFormat(String text, int row, int col) {
		return FormulaParser2.parseForConditionFormat(text, this, row, col);
	}

	@Override
	public SheetFormula parseFormula(String text, int row, int col) {
		return FormulaParser2.parseFormula(text, this, row, col);
	}

	@Override
	public double parseNumber(String text, Worksheet sheet, int flag) {
		return FormulaParser2.parseNumber(text, sheet, flag);
	}

	@Override
	public double parseTime(String text) {
		return FormulaParser2.parseTime(text, this);
	}

	
	/**
	 * Processes the pending sheet events.
	 */
	@Override
	public void processEvents() {
		int i = 0, j = 0, k = 0, len = 0;
		long e = this.events;
		boolean toRecalc = (e & 0x80000000000L) != 0;
		boolean toUpDateRQ = (e & 0x10L) != 0;
		boolean toAdjustChart = (e & 0x14L) != 0;
		boolean toAdjustMerge = (e & 0x28L) != 0;
		
		boolean needRLink = (e & 0xc000142f003L) != 0L;

		boolean needRLinkall = (e & 0xfc0L) != 0L;
		boolean inhibitC1 = (e & 0x10000L) != 0L;
		int r0 = -1, c0 = -1, r1 = -1, c1 = -1;

		if (toAdjustChart) {
			this.totalRowHeight = -1;
		}

		if (toAdjustMerge) {
			this.totalColumnWidth = -1;
		}
		Vector<BasicRange> mrv = parent.getSelectVector();
		int mrvsize = mrv!= null ? mrv.size() : 0;
		if(mrvsize>0) {
			BasicRange topRange = mrv.get(0);
			r0 = topRange.r0();
			c0 = topRange.c0();
			r1 = topRange.r1();
			c1 = topRange.c1();
		}
		for (int sel = mrvsize - 1; sel >= 0; --sel) {
			BasicRange tempr = mrv.get(sel);
			for (int idx = (rangeVec != null ? rangeVec.size() : 0) - 1; idx >= 0; --idx) {
				BasicRange stored = rangeVec.get(idx);
				if (tempr.contains(stored)) {
					rangeVec.remove(stored);
					continue;
				} else if (stored.contains(tempr)) {
					rangeVec.remove(stored);
					tempr = stored;
				}
			}
			i = tempr.getStartRow();
			j = tempr.getStartColumn();
			k = tempr.getEndRow();
			int u = tempr.getEndColumn();

			if (i < r0)
				r0 = i;
			if (j < c0)
				c0 = j;
			if (r1 < k)
				r1 = k;
			if (c1 < u)
				c1 = u;
			if ((rangeVec == null || rangeVec.size() == 0) && needRLink) {
				PasteLinkHelper.updateLinksInRange(i, j, k - i + 1, u - j + 1, this);
			}
			if (toAdjustChart || toAdjustMerge) {
				PasteLinkHelper.unlinkInRange(this, i, j, k, u);
			}
		}
		i = 0;
		len = rangeVec != null ? rangeVec.size() : 0;
		for (; i < len; i++) {
			BasicRange temp = rangeVec.get(i);
			j = temp.getStartRow();
			k = temp.getStartColumn();
			int u = temp.getEndRow();
			int vv = temp.getEndColumn();
			if (j < r0)
				r0 = j;
			if (k < c0)
				c0 = k;
			if (r1 < u)
				r1 = u;
			if (c1 < vv)
				c1 = vv;
			if (needRLink) {
				PasteLinkHelper.updateLinksInRange(j, k, u - j + 1, vv - k + 1, this);
			}
		}

		if (!inhibitC1 && toRecalc) {
			Recalculator.onRangeChanged(parent, this, r0, c0, r1, c1);
		}

		if (toUpDateRQ) {
			Recalculator.onFilterChanged(parent, this, r0, c0, r1, c1);
		}

		if (needRLinkall) {
			PasteLinkHelper.updateLinksInRange(r0, c0, this.getMaxDataRow()-1, this.getMaxDataColumn()-1, this);
		}
	}

	/**
	 * Recovers the spreadsheet data.
	 */
	@Override
	public void recoverData() {
		recoverData(null);
	}

	
	/**
	 * Recovers the spreadsheet data and lets the handler adjust it afterwards.
	 * @param cellHandler  handler to adjust the data, may be null
	 */
	@Override
	public void recoverData(HtmlCellHandler cellHandler) {
		if (recoverFlag) {
			return;
		}
		try {
		Object t;
		t = this.getDoorsObject(201, 1);
		if(t instanceof Number) {
			// Sheet Atrribute ID
			this.id = ((Number) t).intValue();
		} else if(t != null) {
			this.setDoorsObject(201, 1, null);
		}
		t = this.getDoorsObject(201, 3);
		if(t instanceof Number) {
			// Sheet Attribute Type
			this.sheetType = ((Number) t).byteValue();
		} else if(t != null) {
			this.setDoorsObject(201, 3, null);
		}
		t = this.getDoorsObject(201, 4);
		if(t instanceof Integer) {
			// Sheet Hide Attribute
			this.hide = ((Integer) t).byteValue();
		} else if(t != null) {
			this.setDoorsObject(201, 4, null);
		}
		t = this.getDoorsObject(201, 5);
		if(t instanceof Number) {
			// Sheet Manual Modify
			this.manModify = ((Number) t).byteValue();
		} else if(t != null) {
			this.setDoorsObject(201, 5, null);
		}
		t = this.getDoorsObject(201, 6);
		if(t instanceof Number) {
			// Global Row height
			this.globalRowHeight = (int) (((Number) t).floatValue()
					* Units.pixelScale + 0.5d);
		} else if(t != null) {
			this.setDoorsObject(201, 6, null);
		}
		t = this.getDoorsObject(201, 7);
		if(t instanceof Number) {
			// Global Column width
			this.globalColumnWidth = (int) (((Number) t).floatValue()
					* Units.pixelScale + 0.5d);
		} else if(t != null) {
			this.setDoorsObject(201, 7, null);
		}
		t = this.getDoorsObject(201, 17);
		if(t instanceof BasicRange[]) {
			// Merge Cells Manager
            new MergeRangeFunction(this, t);
		} else if(t != null) {
			this.setDoorsObject(201, 17, null);
		}
		t = this.getDoorsObject(201, 19);
		if(t instanceof Boolean) {
			// Right To Left View
			this.rightToLeftView = ((Boolean) t).booleanValue();
		} else if(t != null) {
			this.setDoorsObject(201, 19, null);
		}
		t = this.getDoorsObject(201, 18);
		if(t instanceof Integer) {
			this.sheetAttrIndex = (int) ((Integer) t).intValue();
		} else if(t != null) {
			this.setDoorsObject(201, 18, null);
		}
		// Cell Manual Break h
		t = this.getDoorsObject(201, 30);
		if(t instanceof int[]) {
			this.hPageBreak = RangeOps.toVector((int[]) t);
		} else if(t != null) {
			this.setDoorsObject(201, 30, null);
		}
		// Cell Manual Break v
		t = this.getDoorsObject(201, 31);
		if(t instanceof int[]) {
			this.vPageBreak = RangeOps.toVector((int[]) t);
		} else if(t != null) {
			this.setDoorsObject(201, 31, null);
		}
		// Cell Insert Break h
		t = this.getDoorsObject(201, 32);
		if(t instanceof int[]) {
			this.hInsertBreak = RangeOps.toVector((int[]) t);
		} else if(t != null) {
			this.setDoorsObject(201, 32, null);
		}
		// Cell Insert Break v
		t = this.getDoorsObject(201, 33);
		if(t instanceof int[]) {
			this.vInsertBreak = RangeOps.toVector((int[]) t);
		} else if(t != null) {
			this.setDoorsObject(201, 33, null);
		}
		// Watch data model
		t = this.getDoorsObject(202, 11);
		if(t instanceof long[]) {
			new CellWatchDataModel(this, t);
		} else if(t != null) {
			this.setDoorsObject(202, 11, null);
		}
				
		t = this.getDoorsObject(202, 16);
		if(t instanceof Float) {
			this.rowZoom = (Float) t;
		} else if(t != null) {
			this.setDoorsObject(202, 16, null);
		}
				
		t = this.getDoorsObject(202, 17);
		if(t instanceof Float) {
			this.columnZoom = (Float) t;
		} else if(t != null) {
			this.setDoorsObject(202, 17, null);
		}
		
		t = this.getDoorsObject(202, 21);
		if(t instanceof Integer) {
			this.computeFlag |= (byte)((Integer)t).byteValue();
		} else if(t != null) {
			this.setDoorsObject(202, 21, null);
		}

		// Sheet View
		t = this.getDoorsObject(210, 1);
		if(t instanceof int[]) {
			int[] rows = (int[]) t;
			int len = rows.length;
			sheetViewModel = new SheetView[len];
			for(int k = 0; k < len; k++) {
				sheetViewModel[k] = new SheetView(this);
				sheetViewModel[k].setDoorsRow((int) rows[k]);
				sheetViewModel[k].recoverData();
			}
		} else if(t != null) {
			this.setDoorsObject(210, 1, null);
		}
		// ECondition Format
		t = this.getDoorsObject(210, 7);
		if(t instanceof int[]) {
			new ConditionalFormatManager(this, t);
		}

		// Auto Filter
		t = this.getDoorsObject(210, 9);
        if (t instanceof int[]) {
            new AutoFilterFunction(this, t);
        } else if (t != null) {
            this.setDoorsObject(210, 9, null);
        }
		// Validation
		t = this.getDoorsObject(210, 10);
		if(t instanceof int[]) {
			int[] vrange = (int[]) t;
			validationVector = new Vector(vrange.length);
			for(int k = 0; k < vrange.length; k++) {
				ValidationRange vvr = new ValidationRange(
						this.auxSheet, vrange[k]);
				validationVector.add(vvr);
			}
		} else {
			if(t != null) {
				this.setDoorsObject(210, 10, null);
			}
		}
		// list function
		t = this.getDoorsObject(210, 16);
		if(t instanceof int[]) {
			new ListFunction(this);
		}

		// web imports, created by reflection
		t = this.getDoorsObject(210, 18);
		if(t instanceof int[]) {
			int[] ids = (int[]) t;
			for(int i = 0; i < ids.length; i++) {
				Class clazz = Class.forName("emo.ss.model.importdata.ImportWeb");
				Class[] classtype = new Class[] { Worksheet.class, int.class };
				Constructor cons = clazz.getConstructor(classtype);
				Object[] objarr = new Object[] { this, ids[i] };
				Object importweb = cons.newInstance(objarr);
			}
		} else if(t != null) {
			this.setDoorsObject(210, 18, null);
		}

		// edit range
		Object[] rows = this.getDoorsRowObject(214);
		if(rows != null) {
			new EditRangeGuard(this, rows);
		}
		// group edit
		t = this.getDoorsObject(217, 2);
		if(t == null) {
			t = this.getDoorsObject(218, 2);
		}
		if(t != null) {
			new GroupEditFactory(this);
		}

		int fcFlag = parent.getFCFlag();
		if(fcFlag == 24
				|| fcFlag == 5
		        || fcFlag == 27) {
			configRowHeightNoUndo(0, getMaxDataRow());
		}
	
		if(!isFTSheet()) {
			SSShapeObjectManager drawManager = (SSShapeObjectManager) shapeModel;
			drawManager.loadFromAuxSheet();
		}

		if(cellHandler != null) {
			cellHandler.adjustDataToSS(this);
		}
		} catch(Exception e) {
			e.printStackTrace();
		}
		recoverFlag = true;
	}

	@Override
	public void recoverFunData() {
		Object t = this.getDoorsObject(210, 6);
		if (t instanceof int[]) {
			if (isSpreadSheetApp()){
				try {
					new PivotFunction(this);
				} catch (Exception e) {
				}
			}
		}
	}

	public void refreshCommentData(int redoId) {
		if (redoId == 32716) {
			YozoApplication.getInstance().performActionFromApplication(845, null);
		}

	}

	@Override
	public void registerFunListener(FunctionHandler referObj) {
		if(this.funVec != null) {
			int referObjID = referObj.getFunID();
			for(int i = this.funVec.size() - 1; i >= 0; i -= 1) {
				FunctionHandler currObj = (FunctionHandler) this.funVec.get(i);
				if(referObjID >= currObj.getFunID()) {
					this.funVec.insertElementAt(referObj, i + 1);
					return;
				}
			}
			this.funVec.insertElementAt(referObj, 0);
			return;
		}
		this.funVec = new Vector<FunctionHandler>();
		this.funVec.add(referObj);
	}

	@Override
	public UndoEdit2 removeAttribute(int r, int c) {
		return CellAttrUtil.dispatchAttrRange(this, r, c, r, c, 4);
	}

	public synchronized void removeSheetListener(MSheetEventListener listener) {
		if(this.sheetListenerList != null) {
			this.sheetListenerList.remove(MSheetEventListener.class, listener);
		}
	}

	@Override
	public void removeSheetViewModel(int viewScale) {
		if(sheetViewModel == null || sheetViewModel.length == 0) {
			return;
		}

		int vlen = sheetViewModel.length;
		for(int i = 0; i < vlen; i++) {
			if(sheetViewModel[i].getViewScale() == viewScale) {
				sheetViewModel[i].releaseDoorsObjects(this);
				SheetView[] svt = new SheetView[vlen - 1];
				System.arraycopy(sheetViewModel, 0, svt, 0, i);
				System.arraycopy(sheetViewModel, i + 1, svt, i, vlen - i - 1);
				sheetViewModel = svt;
				break;
			}
		}

	}

    public void resetData() {
        try {
            Object hideObj = this.getDoorsObject(201, 4);
            if (hideObj instanceof Integer) {
                hide = ((Integer)hideObj).byteValue();
            } else if (hideObj != null) {
                this.setDoorsObject(201, 4, null);
            }

            Object mergeObj = this.getDoorsObject(201, 17);
            if (mergeObj instanceof BasicRange[]) {
                new MergeRangeFunction(this, mergeObj);
            } else if (mergeObj != null) {
                this.setDoorsObject(201, 17, null);
            }
            Object rightToLeftObj = this.getDoorsObject(201, 19);
            if (rightToLeftObj instanceof Boolean) {
            	rightToLeftView = (boolean)rightToLeftObj;
			} else if (rightToLeftObj != null) {
				this.setDoorsObject(201, 19, null);
			}
			Object attrObj = this.getDoorsObject(201, 18);
			if (attrObj instanceof Integer) {
				sheetAttrIndex = (int)attrObj;
			} else if (attrObj != null) {
				this.setDoorsObject(201, 18, null);
			}
            Object rowZoomObj = this.getDoorsObject(202, 16);
            if (rowZoomObj instanceof Float) {
                rowZoom = (float)rowZoomObj;
            } else if (rowZoomObj != null) {
                this.setDoorsObject(202, 16, null);
            }
            Object columnZoomObj = this.getDoorsObject(202, 17);
            if (columnZoomObj instanceof Float) {
                columnZoom = (float)columnZoomObj;
            }
            Object viewsObj = this.getDoorsObject(210, 1);
            if (viewsObj instanceof int[]) {
                int[] arr = (int[])viewsObj;
                int len = arr.length;
                sheetViewModel = new SheetView[len];
                for (int i = 0; i < len; i++) {
                    sheetViewModel[i] = new SheetView(this);
                    sheetViewModel[i].setDoorsRow(arr[i]);
                    sheetViewModel[i].recoverData();
                }
            } else if (viewsObj != null) {
                this.setDoorsObject(210, 1, null);
            }
            Object conditionalObj = this.getDoorsObject(210, 7);
            if (conditionalObj instanceof int[]) {
                new ConditionalFormatManager(this, conditionalObj);
            }
            Object filterObj = this.getDoorsObject(210, 9);
            if (filterObj instanceof int[]) {
                new AutoFilterFunction(this, filterObj);
            } else if (filterObj != null) {
                this.setDoorsObject(210, 9, null);
            }
            Object validationObj = this.getDoorsObject(210, 10);
            if (validationObj instanceof int[]) {
                int[] ints = (int[])validationObj;
                validationVector = new Vector();
                for (int i = 0; i < ints.length; i++) {
                    ValidationRange validationRange = new ValidationRange(auxSheet, ints[i]);
                    validationVector.add(validationRange);
                }
            } else if (validationObj != null) {
                this.setDoorsObject(210, 10, null);
            }
        } catch (Exception e) {
			//ignore
        }
        ((SSShapeObjectManager)shapeModel).loadFromAuxSheet();
        ((SSShapeObjectManager)shapeModel).clearCompositeData();
        sheetData.refreshComposeCells();
    }

    @Override
    public String revert(SheetFormula sheetFormulas, int row, int col) {
        return FormulaText.formulaToText(sheetFormulas, this, row, col);
    }

    @Override
    public String revert(SheetFormula sheetFormulas, int row, int col, boolean xlsndMustInFormula) {
        return FormulaText.formulaToXlfnText(sheetFormulas, this, row, col, xlsndMustInFormula);
    }

    @Override
    public String revertAddress(CellReference cellRef, int row, int col) {
        return FormulaText.addressToText(cellRef, this, row, col);
    }

    @Override
    public String revertAddress(CellReference address, Worksheet dependencySheet, int formulaRow, int formulaCol) {

        return FormulaText.addressToText(address, dependencySheet, formulaRow, formulaCol);
    }

    public String revertAddress(CellAddress cellAddr, int row, int col) {
        return FormulaText.cellAddressToText(cellAddr, row, col);
    }

    @Override
    public String revertColumn(int col) {
        return FormulaText.columnLabel(col);
    }

    protected void saveHeightWidth() {
        setGlobalRowHeight(globalRowHeight);
        setGlobalColumnWidth(globalColumnWidth);
    }

    @Override
    public void saveValidation() {
        setValidationVector(validationVector);
    }

    @Override
    public void saveViewModel() {
        if (sheetViewModel == null) {
            return;
        }
        int len = sheetViewModel.length;
        int[] rows = new int[len];
        for (int i = 0; i < len; i++) {
            rows[i] = sheetViewModel[i].saveDoorsRow();
        }
        auxSheet.setDoorsUnit(210, 1, rows);
    }

    public void setAccessories(Vector file) {
        accessories = file;
        Object doorsObject = getDoorsObject(210, 17);
        if (doorsObject == null) {
            if(file != null) {
                int size = file.size();
                if (size > 0) {
                    FilePathObject[] filePathObject = new FilePathObject[size];
                    for (int k = 0; k < size; k++) {
                        filePathObject[k] = new FilePathObject((String)file.get(k));
                    }
                    setDoorsObject(210, 17, setDoorsRowObject(filePathObject));
                }
            }

        } else if (doorsObject instanceof Integer) {
            int row = ((Integer) doorsObject).intValue();
            if(file == null || file.size() == 0){
                disposeDoorsRowObject(row);
                setDoorsObject(210, 17, null);
            }else {
                int j = file.size();
                FilePathObject[] filePathObject = new FilePathObject[j];
                for (int i = 0; i < j; i++) {
                    filePathObject[i] = new FilePathObject((String)file.get(i));
                }
                modifyDoorsRowObject(row, filePathObject);
            }
        }
    }

    @Override
    public void setActiveCell(int row, int col) {
        setActiveCell(-1, row, col);
    }

    @Override
    public void setActiveCell(int viewID, int row, int col) {
        SheetView sheetView = getSheetViewModel(viewID == -1 ? parent.getActiveViewID() : viewID);
        if (sheetView == null) {
            return;
        }
        int pane = 0;
        // 拆分或冻结时，各窗格同步设置活动单元格
        if ((sheetView.getSplitFreezeType() & 0xc) != 0) {
            sheetView.setActiveCell(0, row, col);
            sheetView.setActiveCell(1, row, col);
            sheetView.setActiveCell(2, row, col);
            pane = 3;
        } else {
            pane = sheetView.getActivePane();
        }
        sheetView.setActiveCell(pane, row, col);
    }

    @Override
    public void setAdvancedFilter(AdvancedFilterSource afd) {
        this.adfd = afd;
    }

    public void setApplicationChart(ApplicationChart appChart) {
        if(isChartSheet()){
            setDoorsObject(202, 1, appChart);
        }
    }

    @Override
	public void setAttrIndex(int attrIndex) {
        if(sheetAttrIndex != attrIndex){
        	if(isSpreadSheetApp() && parent.getBookAttrIndex() == attrIndex){
        		attrIndex = -1;
			}
            sheetAttrIndex = attrIndex;
            setDoorsObject(201, 18, attrIndex);
        }
	}

	@Override
	public void setAttrIndex(int row, int col, int attrIndex, int flag) {
	    CellModel cell = getCell(row, col);
	    cell = cell == null ? CellFactory.createCell(null,attrIndex) : cell.setAttrIndex(attrIndex);
		sheetData.setCell(row + 1, col + 1, cell, flag);
	}

	/**
     * 设置单元格属性
     */
    @Override
    public UndoEdit2 setAttribute(int row, int col, DCellAttr cellAttr, int editFlag) {
        return CellAttrUtil.setCellAttrAndFitRow(parent, this, row, col, cellAttr, editFlag);
    }

    @Override
    public void setAutoFilterData(FilterState fd) {
        AutoFilterFunction afu = (AutoFilterFunction) this.getFunction(5);
        afu = afu!=null?afu:new AutoFilterFunction(this);
        afu.setAfd(fd);
    }

    @Override
    public void setBackground(String background) {
        parent.mustSave();
        sheetImage = null;
        if (background == null) {
            setDoorsObject(201, 26, null);
            return;
        }
        FilePathObject path = new FilePathObject(background);
        setDoorsObject(201, 26, path);
    }

    @Override
    public void setCalculated(boolean calculated) {
        computeFlag = (byte) (calculated ? computeFlag | 0x1 : computeFlag &0xfe);
        setDoorsObject(202, 21, computeFlag);
    }

    @Override
    public void setCell(int row, int col, CellModel cell) {
        setCell(row, col, cell, 0x402);
    }

    @Override
    public void setCell(int row, int col, CellModel cell, int flag) {
        boolean isNeedAdjust = true;
        if((flag & 0x400) != 0 || isFTSheet()){
            sheetData.setCell(row + 1, col + 1, cell, flag);
            return;
        }
        int attIndex = getEntireAttrIndex(row, col); // 先取出单元格属性
		Object oldCell = getCellValue(row, col);
		sheetData.setCell(row + 1, col + 1, cell, flag); // 接下来的计算需要用到修改后的值
		int type = isContains(row, col);
		if( isRowManualModify(row) || type == 1
				|| type == 2){
			return;
		}
		boolean updateFormula = false;
		if(cell != null){
			Object value = cell.getCellValue();
			if(value instanceof ComposeElement){
				updateFormula = true;
			}else if(value instanceof SheetFormula && ((SheetFormula)value).getValue() instanceof LinkRangeModel){
				updateFormula = true;
			}else if(value instanceof SheetFormula && ((SheetFormula)value).getValue() instanceof LinkRangeModel && ((SheetFormula)value).getFormulaType() == 1){
				updateFormula = true;
			}
		}
		if(!updateFormula){
			if(oldCell instanceof ComposeElement){
				updateFormula = true;
			}else if(oldCell instanceof SheetFormula && ((SheetFormula)oldCell).getValue() instanceof LinkRangeModel){
				updateFormula = true;
			}else if(oldCell instanceof SheetFormula && ((SheetFormula)oldCell).getValue() instanceof LinkRangeModel && ((SheetFormula)oldCell).getFormulaType() == 1){
				updateFormula = true;
			}else {
				// 只有当属性不影响行高时才不调整
				updateFormula = true;
				int oldAttIndex = getEntireAttrIndex(row, col);
				DCellAttr outAttr = parent.getLibSet().getCellAttr(oldAttIndex);
				if(outAttr == null || (!outAttr.effectHeight())){
					outAttr = parent.getLibSet().getCellAttr(attIndex);
					if (outAttr == null || (!outAttr.effectHeight())) {
						if(parent.getDefAttr() != null){
							DCellAttr defAttr = (DCellAttr) ((WorkBook) parent).defAttr.clone();
				        	defAttr.add( outAttr );
							if (!defAttr.effectHeight()) { // 与库内属性和默认属性进行组合
								updateFormula = false;
							}
						}else {
							updateFormula = false;
						}
					}
				}
			}
		}
		isNeedAdjust = updateFormula;

		if(!isNeedAdjust){
			return;
		}

		int contains = AutoFitter.getRowAutoHeightSingle(this, row,col,  col); // 行高自适应
		if (contains != -1) {
			setRowHeight(row, contains, false, flag);
			PasteLinkHelper.unlinkInRange(this, row, 0, row, 16383);
		}
	}

 	@Override
	public void setCellForRead(int row, int col, CellModel cell) {
		sheetData.putNonEmptyCell(row+1, col+1, cell);
	}

	@Override
	public void setCellForWP(int row, int col, Object value) {
		setCellValue(row, col, value);
	}

	@Override
	public void setCellFormat(int row, int col, DCellAttr attribute, boolean match) {
		this.setAttribute(row, col, attribute, 1 | (match ? 524288 : 0));
	}

    /**
     * 设置单元格数据
     */
    @Override
    public void setCellValue(int row, int col, Object cellValue) {
        setCellValue(row, col, cellValue, 0);
    }

    @Override
	public void setCellValue(int row, int col, Object aValue, int flag) {
        sheetData.setCellValue(row, col, aValue, flag);
    }

    @Override
    public void setCellValue(int row, int col, Object aValue, ECompoundEdit cEdit) {
        if (cEdit != null) {
            cEdit.addEdit(new UndoEdit.RangeContentEdit(this, row, col, row, col));
        }
        setCellValue(row, col, aValue);
    }

    public void setChartSheetShow() {
        if(DoorsRegistry.getActive().getBookIndex() == getParent().getBookIndex()){
            SpreadsheetBook workbook = getBook();
            if(workbook.getSheet().getID() != getID() || workbook.getSelectSheetsIndex().length>1){
                // 结束公式选择状态
                getSsMainControl().setFormulaSelectFlag(false, false);
                getSsMainControl().stoppedFormulaSelect(MainApp.getInstance().getActiveTable(), 0);
            }
        }
    }

    @Override
    public void setCircularFlag(boolean found) {
        boolean hasCircularFlag = (computeFlag & 0x4) != 0;
        if(hasCircularFlag ^ found) {
            computeFlag = (byte) (found ? computeFlag | 0x4 : computeFlag &0xfb);
            setDoorsObject(202, 21, computeFlag);
        }
    }

	public void setClearPasswordEditRange(DefinedName name) { // 去除暗码保护后可编辑区域
		if(editName == null){
			editName = new HashMap<>();
		}
		editName.put(name, -1);
	}

	@Override
	public void setColAttrIndex(int col, int attrIndex, int flag) {
		setAttrIndex(-1, col, attrIndex, flag);
	}

	public UndoEdit2 setColAttribute(int col, DCellAttr cellAttr, int editFlag) {
    	return CellAttrUtil.setColumnAttr(parent, this, col, cellAttr, editFlag);
	}

	@Override
	public void setColExtAttrIndex(int col, int attrIndex, int flag) {
		setExtAttrIndex(-1, col, attrIndex, flag);
	}

    public void setColumnHeader(int index, RowColumnFormat format) {
        sheetData.setColumnHeader(index, format, 1);
    }

    public void setColumnHeader(int index, RowColumnFormat format, int select) {
        sheetData.setColumnHeader(index, format, select);
    }

    @Override
    public void setColumnHeaderForeGround(int index, Color c) {
        setColumnHeaderForeGround(index, c, 0);
    }

    public void setColumnHeaderForeGround(int index, Color c, int select) {
        sheetData.setColumnHeaderForeGround(index, c, select);
    }

    @Override
    public UndoEdit2 setColumnHide(int col, boolean hide) {
        return setColumnHide(col, hide, 4);
    }

    @Override
    public UndoEdit2 setColumnHide(int col, boolean hide, int flag) {
        boolean hided = isColumnHide(col);
        if (hided == hide) {
            return null;
        }
        hasColumnHidden = (byte) (hide ? 1 : 0);
        hiddenColumns = 0;
        sheetData.setColumnHidden(col, hide, flag);
        totalColumnWidth = -1;
        PasteLinkHelper.unlinkColumn(col, this);
        fireEvents(32L);

        ExtendEdit.HeaderChangeEdit cEdit = null;
        if ((flag & 4) != 0) {
        	cEdit = new ExtendEdit.HeaderChangeEdit(this, -col - 1, hided, 0, false, true);
        }
        return cEdit;
    }

    @Override
    public UndoEdit2 setColumnHide(Vector range, boolean hide) {
        return setColumnHide(range, hide, 4);
    }

    @Override
    public UndoEdit2 setColumnHide(Vector range, boolean hide, int flag) {
        ECompoundEdit cEdit = null;
        if ((flag & 4) != 0) {
            cEdit = new ECompoundEdit();
        }
        for (int k = range.size() - 1; k >= 0; k--) {
            BasicRange cellRange = (BasicRange) range.elementAt(k);
            if (cellRange.getStartColumn() != 0
                    || cellRange.getEndColumn() != 16383) {
                int tempMax = cellRange.getEndColumn();
                int start;
                if (hide) {
                    start = tempMax;
                    UndoEdit2 hideEdit;
                    while (start >= cellRange.getStartColumn()) {
                        hideEdit = setColumnHide(start, hide, flag);
                        if (cEdit != null) {
                            cEdit.addEdit(hideEdit);
                        }
                        start --;
                    }
                } else {
                	int oldEndColumn = Math.min(tempMax, getMaxColumn()); //限制最大值
                    for (start = oldEndColumn; start >= cellRange.getStartColumn(); start--) {
                        UndoEdit2 edit = setColumnHide(start, hide, flag);
                        if (cEdit != null) {
                            cEdit.addEdit(edit);
                        }
                    }
                }
                continue;
            }
            // 整列范围：先记录整体隐藏状态以便撤销
            if (cEdit != null) {
            	cEdit.addEdit(new UndoEdit.RowColumnHideEdit(this, this.hide, false));
            }
            setColumnHide(hide);

            UndoEdit2 hideEdit;
            for(int i = sheetData.getMaxDataColumn() - 1; i >= 0; i--){
                if( sheetData.getColumnHeader(i) != null){
                    hideEdit = setColumnHide(i, hide, flag);
                    if (cEdit != null) {
                        cEdit.addEdit(hideEdit);
                    }
                }
            }

            if (!hide) {
	            // 全选列显示时，空列也显示
            	int end = cellRange.getEndColumn();
            	int maxCol = getMaxColumn();
            	int oldEndColumn = Math.min(end, maxCol - 1); //限制最大值
            	for (int i = oldEndColumn; i >= cellRange.getStartColumn(); i--) {
            		UndoEdit2 edit = setColumnHide(i, hide, flag);
	            	if (cEdit != null) {
	                	cEdit.addEdit(edit);
	            	}
	            }
            }

            break;
        }
        PasteLinkHelper.unlinkRanges(range, this);
        if (cEdit != null) {
            cEdit.end();
        }
        return cEdit;
    }

    @Override
    public void setColumnHide(boolean hide) {
        this.hide = (byte) (hide ? this.hide | 0x2 : this.hide & 0xfd);
        hasColumnHidden = 0;
        hiddenColumns = 0;
        setDoorsObject(201, 4, this.hide);
        totalColumnWidth = -1;
        fireEvents(32L);
    }

    @Override
    public UndoEdit2 setColumnWidth(int col, int width, boolean data) {
        return setColumnWidth(col, width, data, 261);
    }

	@Override
	public UndoEdit2 setColumnWidth(int column, int width, boolean managed, int action) {
		if (width > MAX_COL_WIDTH)
			width = MAX_COL_WIDTH;

		int oldValue = getColumnWidth(column, true);
		if(oldValue == width){
			return null;
		}
		boolean preManModify = isColumnManualModify(column);
		sheetData.setColumnWidth(column, width, managed, action);
		totalColumnWidth = -1;
		fireEvents(8L);
		// bit 4 of action requests an undo record
		if ((action & 4) != 0) {
			return new ExtendEdit.HeaderChangeEdit(this, -column - 1, false, oldValue,
					preManModify, false);
		}
		return null;
	}

	@Override
	public UndoEdit2 setColumnWidth(Vector vector, int width, boolean managed, int action) {
		ECompoundEdit ece = null;
		if ((action & 4) != 0)
			ece = new ECompoundEdit();
		for (int index = vector.size() - 1; index >= 0; index--) {
			BasicRange range = (BasicRange) vector.get(index);
			if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
				UndoEdit2 defaultEdit = setDefaultColumnWidth(width);
				if (ece != null)
					ece.addEdit(defaultEdit);
				for (int column = getMaxColumn() - 1; column >= 0; column--) {
					UndoEdit2 ee = setColumnWidth(column, width, managed, action);
					if (ece != null)
						ece.addEdit(ee);
				}
				break;
			}
			for (int column = range.getEndColumn(); column >= range.getStartColumn(); column--) {
				UndoEdit2 ee = setColumnWidth(column, width, managed, action);
				if (ece != null)
					ece.addEdit(ee);
			}
		}
		PasteLinkHelper.unlinkRanges(vector, this);
		if (ece != null)
			ece.end();
		fireEvents(8L);
		return ece;
	}


	@Override
	public void setColumnZoom(float zoom) {
		columnZoom = zoom;
		setDoorsObject(202, 17, zoom);
	}

	@Override
	public UndoEdit2 setDefaultColumnWidth() {
		ECompoundEdit ece = new ECompoundEdit();
		Vector<BasicRange> ranges = getSelectVector();
		for (int k = ranges.size() - 1; k >= 0; k--) {
			BasicRange range = ranges.elementAt(k);
			if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
				if (isColumnHide()) {
					ece.addEdit(new UndoEdit.RowColumnHideEdit(this, hide, false));
					setColumnHide(false);
				}
			}
			for (int j = range.getEndColumn(); j >= range.getStartColumn(); j--) {
				int columnWidth = getColumnWidth(j, true);
				if (columnWidth != getGlobalColumnWidth()) {
					ece.addEdit(setColumnWidth(j, getGlobalColumnWidth(), true));
				}
			}
		}
		PasteLinkHelper.unlinkRanges(ranges, this);
		ece.end();
		return ece;
	}

	@Override
	public UndoEdit2 setDefaultColumnWidth(int width) {
		if (width != getGlobalColumnWidth()) {
			ECompoundEdit ece = new ECompoundEdit();
			int preValue = globalColumnWidth;
			setGlobalColumnWidth(width);
			UndoEdit.GlobalEdit undoGE = new UndoEdit.GlobalEdit(this, preValue,
					manModify, false);
			ece.addEdit(undoGE);
			ece.end();
			return ece;
		}
		return null;
	}

	@Override
	public UndoEdit2 setDefaultRowHeight() {
		ECompoundEdit ece = new ECompoundEdit();
		Vector<BasicRange> vector = getSelectVector();
		for (int k = vector.size() - 1; k >= 0; k--) {
			BasicRange range = vector.elementAt(k);
			if (range.getStartRow() == 0 && range.getEndRow() == 65535) {
				if (isRowHide()) {
					ece.addEdit(new UndoEdit.RowColumnHideEdit(this, hide, true));
					setRowHide(false);
				}
			}
			for (int i = range.getEndRow(); i >= range.getStartRow(); i--) {
				if (sheetData.getRowHeader(i) != null) {
					ece.addEdit(setRowHeight(i, getGlobalRowHeight(), true));
				}
			}
		}
		PasteLinkHelper.unlinkIntersecting(vector, this);
		ece.end();
		return ece;
	}

	public void setDisplayFormulas(boolean flag) {
		setDisplayFormulas(flag, -1);
	}

	@Override
	public void setDisplayFormulas(boolean flag, int prop) {
		SheetView sheetViewModel = getSheetViewModel(prop);
		if (sheetViewModel != null) {
			sheetViewModel.setPrintMode(flag);
		}
	}

	@Override
	public void setDisplayZero(boolean displayZero, int prop) {
		SheetView sheetViewModel = getSheetViewModel(prop);
		if (sheetViewModel != null) {
			sheetViewModel.setAutoFitEnabled(displayZero);
		}
	}

	@Override
	public void setDoorsObject(int attrId, int key, float value) {
		setDoorsObject(attrId, key, Float.valueOf(value));
	}

	@Override
	public void setDoorsObject(int attrId, int key, int value) {
		setDoorsObject(attrId, key, ColorUtil.valueOf(value));
	}

	@Override
	public void setDoorsObject(int attrId, int key, Object value) {
		setDoorsObject(attrId, key, value, 1);
	}

	@Override
	public void setDoorsObject(int attrId, int key, Object value, int action) {
		if (attrId >= 201 && attrId <= 250) {
			auxSheet.setDoorsUnit(attrId, key, value, action);
		} else if (attrId > 250) {
			auxSheet.modifyRowObjectOneValue(attrId, key, value);
		}
	}

	@Override
	public void setDoorsObject(int attrId, int key, boolean value) {
		setDoorsObject(attrId, key, Boolean.valueOf(value));
	}

	@Override
	public int setDoorsRowObject(Object[] value) {
		return auxSheet.setSingleRowObject(value);
	}

	@Override
	public void setDoorsUnit(int row, int column, Object value) {
		setDoorsUnit(row, column, value, 0);
	}

	@Override
	public void setDoorsUnit(int row, int column, Object value, int flag) {
		CellModel cell = (CellModel) value;
		setCell(row, column, cell, flag | 0x400);
	}

	@Override
	public void setEditRange(DefinedName[] names) {
		FunctionHandler active = getFunction(0);
		EditRangeGuard guard =
				active == null ? new EditRangeGuard(this) : (EditRangeGuard) active;
		guard.setEditRanges(names);
	}

	public void setExpandChars(boolean b) {
		parent.setExpandChars(b);
	}

	@Override
	public void setExtAttrIndex(int row, int column, int type, int attrIndex) {
		setExtAttrIndex(row, column, type, attrIndex, 0);
	}

	@Override
	public void setExtAttrIndex(int row, int column, int type, int attrIndex, int action) {
		CellModel cell = getCell(row, column);
		if (cell == null)
			cell = new ExtendedCell(null, -1);
		cell = cell.setExtAttrValue(type, attrIndex);
		setCell(row, column, cell, action | 0x400);
		refreshCommentData(type);
	}

	@Override
	public UndoEdit2 setFormatColumnWidth(int width) {
		return setFormatColumnWidth(width, 261);
	}

	public UndoEdit2 setFormatColumnWidth(int width, int action) {
		ECompoundEdit ece = null;
		if ((action & 4) != 0)
			ece = new ECompoundEdit();
		Vector<BasicRange> vector = getSelectVector();
		for (int m = 0, size = vector.size(); m < size; m++) {
			BasicRange range = vector.elementAt(m);
			int startC = range.getStartColumn();
			int rowCount = range.getRowCount(), columnCount = range.getColumnCount();
			int index = CellAttrUtils.getBorderIndex(rowCount, columnCount);
			switch (index) {
			case 10:
				for (int i = startC; i < startC + columnCount; i++) {
					UndoEdit2 undoForHide = null, undoForColumnWidth = null;
					if (width == 0) {
						undoForHide = setColumnHide(i, true);
						if (ece != null)
							ece.addEdit(undoForHide);
					} else {
						if (isColumnHide(i)) {
							undoForHide = setColumnHide(i, false);
							if (ece != null) {
								ece.addEdit(undoForHide);
							}
						}
						undoForColumnWidth = setColumnWidth(i, width, false, action);
						if (ece != null) {
							ece.addEdit(undoForColumnWidth);
						}
					}
				}
				break;
			case 20:
				for (int i = startC; i < startC + columnCount; i++) {
					UndoEdit2 undoForHide = null, undoForColumnWidth = null;
					if (width == 0) {
						undoForHide = setColumnHide(i, true, action);
						if (ece != null)
							ece.addEdit(undoForHide);
					} else {
						if (isColumnHide(i)) {
							undoForHide = setColumnHide(i, false);
							if (ece != null) {
								ece.addEdit(undoForHide);
							}
						}
						undoForColumnWidth = setColumnWidth(i, width, true, action);
						if (ece != null) {
							ece.addEdit(undoForColumnWidth);
						}
					}
				}
				break;
			case 40: {
				UndoEdit2 undoForHide = null, undoForColumnWidth = null;
				if (width == 0) {
					undoForHide = setColumnHide(startC, true, action);
					if (ece != null)
						ece.addEdit(undoForHide);
				} else {
					if (isColumnHide(startC)) {
						undoForHide = setColumnHide(startC, false, action);
						if (ece != null) {
							ece.addEdit(undoForHide);
						}
					}
					undoForColumnWidth = setColumnWidth(startC, width, true, action);
					if (ece != null) {
						ece.addEdit(undoForColumnWidth);
					}
				}
				break;
			}
			case 30:
			case 50:
				if (width > 0) {
					if (isColumnHide()) {
						if (ece != null)
							ece.addEdit(new UndoEdit.RowColumnHideEdit(this, hide, false));
						setColumnHide(false);
					}
					if (ece != null)
						ece.addEdit(new UndoEdit.GlobalEdit(this, globalColumnWidth,
								manModify, false));
					setColumnManModify(true);
					setGlobalColumnWidth(width);
					for (int column = 0; column < sheetData.getColumnCount(); column++) {
						if (sheetData.getColumnHeader(column) != null) {
							if (isColumnHide(column)) {
								UndoEdit2 undoForHide = setColumnHide(column, false);
								if (ece != null)
									ece.addEdit(undoForHide);
							}
							UndoEdit2 undoEdit = setColumnWidth(column, width, true,
									action);
							if (ece != null)
								ece.addEdit(undoEdit);
						}
					}
				} else {
					if (ece != null) {
						ece.addEdit(new UndoEdit.RowColumnHideEdit(this, hide, false));
					}
					setColumnHide(true);
				}
				break;
			default:
				break;
			}
		}
		PasteLinkHelper.unlinkRanges(vector, this);
		if (ece != null)
			ece.end();
		fireEvents(8L);
		return ece;
	}

	@Override
	public UndoEdit2 setFormatRowHeight(int height, int action) {
		ECompoundEdit ece = null;
		boolean b = parent.getResetFlag();
		parent.resetFlag(false);
		try {
			if ((action & 4) != 0)
				ece = new ECompoundEdit();
			Vector<BasicRange> vector = getSelectVector();
			for (int m = 0, size = vector.size(); m < size; m++) {
				BasicRange range = vector.elementAt(m);
				int startR = range.getStartRow();
				int rowCount = range.getRowCount(), columnCount = range.getColumnCount();
				int index = CellAttrUtils.getBorderIndex(rowCount, columnCount);
				switch (index) {
				case 20:
					for (int i = startR, m1 = startR + rowCount; i < m1; i++) {
						UndoEdit2 undoForHide = null, undoForRowHeight = null;
						if (height == 0) {
							undoForHide = setRowHide(i, true, action);
							if (ece != null)
								ece.addEdit(undoForHide);
						} else {
							if (isRowHide(i)) {
								undoForHide = setRowHide(i, false, action);
								if (ece != null) {
									ece.addEdit(undoForHide);
								}
							}
							undoForRowHeight = setRowHeight(i, height, true, action);
							if (ece != null) {
								ece.addEdit(undoForRowHeight);
							}
						}
					}
					break;
				case 30:
					if (height == 0) {
						for (int i = startR, m1 = startR + rowCount; i < m1; i++) {
							if (isRowHide(i)) {
								continue;
							}
							UndoEdit2 undoForHide = setRowHide(i, true, action);
							if (ece != null)
								ece.addEdit(undoForHide);
						}
					} else {
						for (int i = startR, m1 = startR + rowCount; i < m1; i++) {
							if(RangeOps.isRowHidden(this,i)){
								continue;
							}
							UndoEdit2 undoForHide = null, undoForRowHeight = null;
							if (isRowHide(i)) {
								undoForHide = setRowHide(i, false, action);
								if (ece != null) {
									ece.addEdit(undoForHide);
								}
							}
							undoForRowHeight = setRowHeight(i, height, true);
							if (ece != null) {
								ece.addEdit(undoForRowHeight);
							}
						}
					}
					break;
				case 40: {
					UndoEdit2 undoForHide = null, undoForRowHeight = null;
					if (height == 0) {
						undoForHide = setRowHide(startR, true, action);
						if (ece != null)
							ece.addEdit(undoForHide);
					} else {
						if (isRowHide(startR)) {
							undoForHide = setRowHide(startR, false, action);
							if (ece != null) {
								ece.addEdit(undoForHide);
							}
						}
						undoForRowHeight = setRowHeight(startR, height, true, action);
						if (ece != null) {
							ece.addEdit(undoForRowHeight);
						}
					}
					break;
				}
				case 10:
				case 50:
					if (height > 0) {
						if (isRowHide()) {
							if (ece != null)
								ece.addEdit(new UndoEdit.RowColumnHideEdit(this, hide,
										true));
							setRowHide(false);
						}
						if (ece != null)
							ece.addEdit(new UndoEdit.GlobalEdit(this, globalRowHeight,
									manModify, true));
						setRowManModify(true);
						setGlobalRowHeight(height);
						int maxRow = sheetData.getMaxRow();
						for (int row = 0; row < maxRow; row++) {
							if (sheetData.getRowHeader(row) != null) {
								if (isRowHide(row)) {
									UndoEdit2 undoForHide = setRowHide(row, false);
									if (ece != null) {
										ece.addEdit(undoForHide);
									}
								}
								UndoEdit2 undoEdit = setRowHeight(row, height, true,
										action);
								if (ece != null)
									ece.addEdit(undoEdit);
							}
						}
					} else {
						if (ece != null) {
							ece.addEdit(new UndoEdit.RowColumnHideEdit(this, hide, true));
						}
						setRowHide(true);
					}
					break;
				default:
					break;
				}
			}
			PasteLinkHelper.unlinkIntersecting(vector, this);
			fireEvents(4L);
			if (ece != null)
				ece.end();
		} finally {
			parent.resetFlag(b);
		}
		return ece;
	}

	@Override
	public void setFormulaChanged(boolean changed) {
		computeFlag = (byte) (changed ? computeFlag | 8 : computeFlag & ~8);
	}

	public void setFormulaTrace(RegionSelection[] trace) {
		formulaTrace = trace;
		parent.fireChangeAuditing();
	}

	public UndoEdit2 setGlobalColumnWidth(int width, int action) {

		if (globalColumnWidth == width) {
			return null;
		}
		UndoEdit.GlobalEdit ge = null;
		if ((action & 4) != 0) {
			ge = new UndoEdit.GlobalEdit(this, globalColumnWidth, manModify, false);
		}
		globalColumnWidth = width;
		if (width == -1)
			setDoorsObject(201, 7, null);
		else
			setDoorsObject(201, 7, width
					/ Units.PIXCOEF);
		// globalColumnWidth 的改变会导致 totalColumnWidth 改变
		totalColumnWidth = -1;
		fireEvents(8L);
		return ge;
	}

	@Override
	public void setGlobalColumnWidth(int width) {
		setGlobalColumnWidth(width, 0);
	}

	@Override
	public UndoEdit2 setGlobalRowHeight(int height, int action) {
		if (globalRowHeight == height) {
			return null;
		}
		UndoEdit.GlobalEdit ge = null;
		if ((action & 4) != 0) {
			ge = new UndoEdit.GlobalEdit(this, globalRowHeight, manModify, true);
		}
		globalRowHeight = height;
		if (height == -1)
			setDoorsObject(201, 6, null);
		else
			setDoorsObject(201, 6, height
					/ Units.PIXCOEF);
		// globalRowHeight 的改变会导致 totalRowHeight 改变
		totalRowHeight = -1;
		sheetData.clearCache();
		fireEvents(4L);
		return ge;
	}

	@Override
	public void setGlobalRowHeight(int height) {
		setGlobalRowHeight(height, 0);
	}

	@Override
	public void setGlobalRowHeightForFC(int height) {
		globalRowHeight = height;
	}

	@Override
	public void setGridlineColor(Color color) {
		setGridlineColor(color, -1);
	}

	@Override
	public void setGridlineColor(Color color, int prop) {
		SheetView sheetViewModel = getSheetViewModel(prop);
		if (sheetViewModel != null) {
			sheetViewModel.setGridlineColor(color);
		}
	}

	@Override
	public void setGridlineFlag(boolean flag) {
		setGridlineFlag(flag, -1);
	}

	@Override
	public void setGridlineFlag(boolean flag, int prop) {
		SheetView sheetViewModel = getSheetViewModel(prop);
		if (sheetViewModel != null) {
			sheetViewModel.setGridlineVisible(flag);
			parent.mustSave();
		}
	}

	@Override
	public void setHInsertBreak(Vector vector) {
		hInsertBreak = vector;
		setDoorsObject(201, 32,
				RangeOps.toIntArray(vector));
	}

	@Override
	public void setHPageBreak(Vector vector) {
		hPageBreak = vector;
		setDoorsObject(201, 30,
				RangeOps.toIntArray(vector));
	}

	@Override
	public void setHeaderFlag(boolean flag) {
		setHeaderFlag(flag, -1);
	}

	public void setHeaderFlag(boolean flag, int prop) {
		SheetView sheetViewModel = getSheetViewModel(prop);
		if (sheetViewModel != null) {
			sheetViewModel.setHeaderVisible(flag);
			parent.mustSave();
		}
	}

    @Override
    public void setHide(byte hide) {
        if (this.hide != hide) {
            this.hide = hide;
            setDoorsObject(201, 4, hide);
        }
    }

    @Override
    public void setHide(boolean isHide) {
        hide = (byte) (isHide ? (hide | 4) : (hide & -5));
        setDoorsObject(201, 4, hide);
    }

    public int setHyperLink(HyperLink hl) {
        return this.auxSheet.setCellObject(30, hl);
    }

    public void setHyperLink(int row, int col, int v, int flag) {
        // 32715 is the extended attribute that holds the hyperlink index
        setExtAttrIndex(row, col, 32715, v, flag);
    }

    @Override
    public void setHyperLink(int row, int col, HyperLink h) {
        setHyperLink(row, col, h, 0);
    }

    @Override
    public void setHyperLink(int row, int col, HyperLink h, int flag) {
        if (h == null) {
            deleteHyperLink(row, col);
            return;
        }
        int index = setHyperLink(h);
        setHyperLink(row, col, index, flag);
    }

    @Override
    public void setIApplicationChart(ChartObject chart) {
        setApplicationChart((ApplicationChart) chart);
    }

    @Override
    public void setID(int id) {
        this.id = id;
        setDoorsObject(201, 1, id);
    }

    public void setInstantFuntionFlag(boolean value) {
        this.computeFlag = (byte) (value ? (this.computeFlag | 2) : (this.computeFlag & -3));
        setDoorsObject(202, 21, this.computeFlag);
    }

    @Override
    public void setManModify(byte manModify) {
        this.manModify = manModify;
        setDoorsObject(201, 5, manModify);
    }

    @Override
    public void setMergeVector(Vector<BasicRange> v) {
        getMergeCellsManager(true).setRanges(v);
    }

    @Override
    public void setName(String name) {
        setName(name, 1);
    }

    public void setNewShape() {
        newShape = true;
    }

    @Override
    public void setPageBreak(boolean pb) {
        this.isPageBreak = pb;
        fireEvents(536870912);
    }

    @Override
    public void setPageBreakPreview(boolean value, int index) {
        SheetView bookView = getSheetViewModel(index);
        if (bookView != null) {
            bookView.setPageBreakPreview(value);
        }
        fireEvents(1073741824);
    }

    @Override
    public void setPBMaxCol(int column) {
        setDoorsObject(201, 39, column);
    }

    @Override
    public void setPBMaxRow(int row) {
        setDoorsObject(201, 37, row);
    }

    @Override
    public void setPBMinCol(int column) {
        setDoorsObject(201, 38, column);
    }

    @Override
    public void setPBMinRow(int row) {
        setDoorsObject(201, 36, row);
    }

    public void setPivot(SheetObjects[] s) {
        PivotFunction pf = (PivotFunction) getBook().getFunction(14);
        if (pf != null) {
            pf.setPivots(s, this);
        }
    }

    @Override
    public void setPageBorderDrag(boolean value) {
        setDoorsObject(201, 35, value);
    }

    public void setPrintPages(int pages) {
        this.pages = pages;
    }

    @Override
    public boolean setProtect(String password, int options) {
        if (isProtected()) {
            return false;
        }
        long pa = this.parent.getMainSave().addToSheetColumn(password);
        int size = BitFlags.hashPassword(password);
        getParent().getDoorsSheet(600001).setDoorsUnit(16, (int) pa, size);
        setDoorsObject(201, 10, Long.valueOf(pa | (long) (options | 32768) << 32));
        adjSelVec();
        if (this.editName != null) {
            this.editName.clear();
        }
        fireEvents(4194304);
        return true;
    }

    public boolean setProtect(String password, boolean[] options) {
        return setProtect(password, getOption(options));
    }

    @Override
    public void setProtectForFc(int index, boolean[] options) {
        int k;
        emo.doors.DoorsSheet hs = this.parent.getParent().getDoorsSheet(600001);
        int s = hs.getColumnCount(16);
        for (k = 1; k < s && hs.getDoorsUnit(16, k) != null; k++) {
        }
        long data = ((long) getOption(options)) << 32;
        if (index != -1) {
            hs.setDoorsUnit(16, k, index);
            data |= k;
        }
        setDoorsObject(201, 10, Long.valueOf(data));
        adjSelVec();
        fireEvents(4194304);
    }

    public void setProtectForFc(String node, String address, int style) {
        setDoorsObject(201, 11, node);
        setDoorsObject(201, 12, address);
        setDoorsObject(201, 13, style);
    }

    @Override
    public synchronized void setProtectMustSave(boolean b) {
        super.setProtectMustSave(b);
        if (this.parent != null) {
            this.parent.setProtectMustSave(b);
        }
    }

    @Override
    public void setProtectPassOption(boolean[] options) {
        setDoorsObject(201, 10, getOption(options));
        adjSelVec();
        fireEvents(4194304);
    }

    @Override
    public void setRangeContent(List<RangeBlock> l) {
        this.sheetData.setRangeContent(l);
        this.parent.mustSave();
    }

    @Override
    public UndoEdit2 setRangeHyperlink(int startRow, int startColumn, int endRow, int endColumn, HyperLink h) {
        return setRangeHyperlink(startRow, startColumn, endRow, endColumn, h, 4);
    }

    public UndoEdit2 setRangeHyperlink(int startRow, int startColumn, int endRow, int endColumn, HyperLink h, int options) {
        CellModel cel;
        if (isProtected(startRow, startColumn, endRow, endColumn, false) || h == null) {
            return null;
        }
        if ((endRow - startRow + 1) * (endColumn - startColumn + 1) > 256 && AwManager.showErrorKey("w20493") != 0) {
            return null;
        }
        ECompoundEdit edit = null;
        if ((options & 4) != 0) {
            edit = new ECompoundEdit();
        }
        if (edit != null) {
            edit.addEdit(new UndoEdit.RangeContentEdit(this, startRow, startColumn, endRow, endColumn));
        }
        Object obj = h.getShowText();
        String s = (String) obj;
        if (!(s == null || s.length() == 0 || s.equals(SelectionStrings.selectedText) || s.equals(getCellValue(startRow, startColumn)))) {
            try {
                if (!this.parent.isTextFormat(this, startRow, startColumn)) {
                    obj = FormulaParser2.parse(s, this, startRow, startColumn);
                }
                if (obj instanceof String) {
                    String text = (String) obj;
                    if (SheetUtils.startsWithQuote(text)) {
                        DCellAttr attr = new DCellAttr();
                        attr.setApostrophe = true;
                        attr.isApostrophe = true;
                        CellAttrUtil.applyRangeAttrWithFit(this.parent, this, startRow, startColumn, endRow, endColumn, attr, 0);
                        obj = text.substring(1);
                    }
                }
                if (obj instanceof SheetFormula) {
                    SheetFormula sf = (SheetFormula) obj;
                    CalcServices.getCalcEngine();
                    FormulaCalculator.calcCell(sf, this, startRow, startColumn);
                }
                fillRange(startRow, startColumn, 1, 1, obj, 1);
            } catch (Exception e) {
                // the link is still applied when the shown text cannot be written
            }
        }
        int flag = setHyperLink(h);
        int i = endRow;
        while (i >= startRow) {
            int j = endColumn;
            while (j >= startColumn) {
                CellModel current = getCell(i, j);
                if (current == null) {
                    cel = new ExtendedCell(null, -1);
                } else {
                    obj = current.getCellValue();
                    if (obj instanceof ComposeElement) {
                        cel = current.setCellValue(SheetUtils.getPlainText((ComposeElement) obj));
                    } else {
                        cel = current;
                    }
                }
                setCell(i, j, cel.setExtAttrValue(32715, flag), 1024);
                j--;
            }
            i--;
        }
        ((StylesManager) this.parent.getFunction(1)).setHyperlinkStyle(this, startRow, startColumn, endRow, endColumn);
        UndoEdit2 heightEdit = configRowHeight(startRow, endRow, options);
        if (edit != null) {
            edit.addEdit(heightEdit);
            edit.end();
        }
        Recalculator.onRangeChanged(this.parent, this, startRow, startColumn, endRow, endColumn);
        fireEvents(2);
        return edit;
    }

    public UndoEdit2 setRangeValidation(int startRow, int startColumn, int endRow, int endColumn, DataValidation v) {
        return setRangeValidation(startRow, startColumn, endRow, endColumn, v, true);
    }

    public UndoEdit2 setRangeValidation(int startRow, int startColumn, int endRow, int endColumn, DataValidation v, boolean hasUndo) {
        ExtendEdit.ValidationEdit edit = null;
        if (this.validationVector == null) {
            this.validationVector = new Vector();
        }
        if (hasUndo) {
            edit = new ExtendEdit.ValidationEdit(this, this.validationVector, 0);
        }
        ValidationRange rang = new ValidationRange(startRow, startColumn, endRow, endColumn, v);
        ValidationUtils.addWithSubtraction(this.validationVector, this, rang);
        setValidationVector(this.validationVector);
        return edit;
    }

    @Override
    public void setRecoverFlag(boolean f) {
        this.recoverFlag = f;
    }

    public void setReportInfo(DoorsUnitUtil reportInfo) {
        this.reportInfo = reportInfo;
    }

    @Override
    public void setRightToLeftForTable(boolean r) {
        if (r != this.rightToLeftView) {
            this.rightToLeftView = r;
            setDoorsObject(201, 19, this.rightToLeftView);
            fireEvents(4398046511104L);
        }
    }

    @Override
    public void setRowAttrIndex(int row, int type, int value) {
        setAttrIndex(row, -1, type, value);
    }

    public UndoEdit2 setRowAttribute(int row, DCellAttr attribute, int options) {
        return CellAttrUtil.setRowAttr(this.parent, this, row, attribute, options);
    }

    @Override
    public void setRowExtAttrIndex(int row, int type, int value) {
        setExtAttrIndex(row, -1, type, value);
    }

    public void setRowHeader(int index, RowColumnFormat rcf) {
        this.sheetData.setRowHeader(index, rcf, 0);
    }

    @Override
    public void setRowHeader(int index, RowColumnFormat rcf, int options) {
        this.sheetData.setRowHeader(index, rcf, options);
    }

    @Override
    public void setRowHeaderForeGround(int index, Color color) {
        setRowHeaderForeGround(index, color, 0);
    }

    @Override
    public void setRowHeaderForeGround(int index, Color color, int options) {
        this.sheetData.setRowHeaderForeGround(index, color, options);
    }

    @Override
    public UndoEdit2 setRowHeight(int row, int height, boolean manModify) {
        return setRowHeight(row, height, manModify, 261);
    }

    @Override
    public UndoEdit2 setRowHeight(int row, int height, boolean manModify, int flag) {
        int max = MAX_ROW_HEIGHT;
        if (height > max) {
            height = max;
        }
        int myheight = getRowHeight(row, true);
        ExtendEdit.HeadersChangeEdit edit = null;
        if (myheight == height && manModify == isRowManualModify(row)) {
            return null;
        }
        if ((flag & 4) != 0) {
            edit = new ExtendEdit.HeadersChangeEdit(this, row, row, (byte) 4, flag);
        }
        this.sheetData.setRowHeight(row, height, manModify, flag);
        this.totalRowHeight = -1;
        fireEvents(4);
        return edit;
    }

    @Override
    public UndoEdit2 setRowHeight(Vector v, int height, boolean manModify, int flag) {
        BasicRange range;
        boolean autofc = this.parent.getResetFlag();
        this.parent.resetFlag(false);
        try {
            ECompoundEdit edits = new ECompoundEdit();
            for (int k = v.size() - 1; k >= 0; k--) {
                range = (BasicRange) v.elementAt(k);
                int startRow = range.getStartRow();
                int endRow = range.getEndRow();
                // rows 0..65535 mean the whole sheet
                if (startRow == 0 && endRow == 65535) {
                    edits.addEdit(new UndoEdit.GlobalEdit(this, this.globalRowHeight, this.manModify, true));
                    setRowManModify(manModify);
                    for (int i = getMaxRow() - 1; i >= 0; i--) {
                        if (this.sheetData.getRowHeader(i) != null) {
                            edits.addEdit(setRowHeight(i, height, manModify, flag));
                        }
                    }
                    setGlobalRowHeight(height);
                    break;
                }
                for (int i2 = range.getEndRow(); i2 >= range.getStartRow(); i2--) {
                    edits.addEdit(setRowHeight(i2, height, manModify, flag));
                }
            }
            PasteLinkHelper.unlinkIntersecting(v, this);
            edits.end();
            fireEvents(4);
            return edits;
        } finally {
            this.parent.resetFlag(autofc);
        }
    }

    @Override
    public UndoEdit2 setRowHide(int first, boolean hide) {
        return setRowHide(first, hide, 4);
    }

    @Override
    public UndoEdit2 setRowHide(int first, boolean hide, int flag) {
        ECompoundEdit edits = null;
        if ((flag & 4) != 0) {
            edits = new ECompoundEdit();
        }
        setRowHide(first, hide, edits, flag);
        if (edits != null) {
            edits.end();
        }
        return edits;
    }

    @Override
    public UndoEdit2 setRowHide(Vector v, boolean hide) {
        return setRowHide(v, hide, 260);
    }

    @Override
    public UndoEdit2 setRowHide(Vector v, boolean hide, int flag) {
        BasicRange range;
        boolean autofc = this.parent.getResetFlag();
        this.parent.resetFlag(false);
        try {
            ECompoundEdit edits = null;
            int cache = flag & 4;
            if (cache != 0) {
                edits = new ECompoundEdit();
            }
            for (int i = v.size() - 1; i >= 0; i--) {
                int startRow;
                range = (BasicRange) v.get(i);
                startRow = range.getStartRow();
                int endRow = range.getEndRow();
                if (startRow == 0 && endRow == 65535) {
                    if (isRowHide() != hide) {
                        if (edits != null) {
                            edits.addEdit(new UndoEdit.RowColumnHideEdit(this, this.hide, true));
                        }
                        setRowHide(hide);
                    }
                    for (int i2 = this.sheetData.getMaxDataRow() - 1; i2 >= 0; i2--) {
                        if (this.sheetData.getRowHeader(i2) != null) {
                            UndoEdit2 undo = setRowHide(i2, hide, flag);
                            if (edits != null) {
                                edits.addEdit(undo);
                            }
                        }
                    }
                    if (!hide) {
                        int k = Math.min(range.getEndRow(), getMaxRow());
                        while (k >= range.getStartRow()) {
                            if (isRowHide(k) != hide) {
                                UndoEdit2 undo2 = setRowHide(k, hide, flag);
                                if (edits != null) {
                                    edits.addEdit(undo2);
                                }
                            }
                            k--;
                        }
                    }
                    break;
                } else if (!hide || range.getRowCount() < 64535) {
                    if (edits != null) {
                        edits.addEdit(new ExtendEdit.HeadersChangeEdit(this, range.getStartRow(), range.getEndRow(), (byte) 1));
                    }
                    int j = range.getEndRow();
                    while (j >= range.getStartRow()) {
                        if (isRowHide(j) != hide) {
                            setRowHide(j, hide, flag);
                        }
                        j--;
                    }
                } else {
                    // hiding nearly all rows: hide the sheet's rows globally and show the rows outside the range
                    int k2;
                    if (isRowHide() != hide) {
                        if (edits != null) {
                            edits.addEdit(new UndoEdit.RowColumnHideEdit(this, this.hide, true));
                        }
                        setRowHide(hide);
                    }
                    int startrow = range.getStartRow();
                    int endrow = range.getEndRow();
                    k2 = Math.min(endrow, this.sheetData.getMaxDataRow() - 1);
                    while (k2 >= startrow) {
                        if (this.sheetData.getRowHeader(k2) != null) {
                            UndoEdit2 df = setRowHide(k2, hide, flag);
                            if (!(edits == null || df == null)) {
                                edits.addEdit(df);
                            }
                        }
                        k2--;
                    }
                    for (k2 = 65535; k2 > endrow; k2--) {
                        if (this.sheetData.getRowHeader(k2) == null) {
                            UndoEdit2 uu2 = setRowHide(k2, !hide, flag);
                            if (!(edits == null || uu2 == null)) {
                                edits.addEdit(uu2);
                            }
                        }
                    }
                    for (k2 = startRow - 1; k2 >= 0; k2--) {
                        if (this.sheetData.getRowHeader(k2) == null) {
                            UndoEdit2 uu = setRowHide(k2, !hide, flag);
                            if (!(edits == null || uu == null)) {
                                edits.addEdit(uu);
                            }
                        }
                    }
                    break;
                }
            }
            PasteLinkHelper.unlinkIntersecting(v, this);
            if (edits != null) {
                edits.end();
            }
            fireEvents(16);
            return edits;
        } finally {
            this.parent.resetFlag(autofc);
        }
    }

    @Override
    public void setRowHide(int row, boolean hide, ECompoundEdit edits, int flag) {
        boolean oldHide = isRowHide(row);
        if (oldHide != hide) {
            this.hasRowHidden = hide ? (byte) 1 : (byte) 0;
            this.hiddenRows = 0;
            this.sheetData.setRowHidden(row, hide, flag);
            this.totalRowHeight = -1;
            long flags = 16;
            if ((67108864 & flag) != 0) {
                flags = 35184372088848L;
            }
            fireEvents(flags);
            if (edits != null) {
                edits.addEdit(new ExtendEdit.HeaderChangeEdit(this, row + 1, oldHide, 0, false, true, flag));
            }
        }
    }

    @Override
    public void setRowHide(boolean hide) {
        this.hide = (byte) (hide ? (this.hide | 1) : (this.hide & -2));
        this.hiddenRows = 0;
        this.hasRowHidden = (byte) 0;
        setDoorsObject(201, 4, this.hide);
        this.totalRowHeight = -1;
        this.sheetData.clearCache();
        fireEvents(16);
    }

    @Override
    public UndoEdit2 setRowManModify(int row, boolean data, int flag) {
        ExtendEdit.HeadersChangeEdit edits = null;
        if ((flag & 4) != 0) {
            edits = new ExtendEdit.HeadersChangeEdit(this, row, row, (byte) 16, flag);
        }
        this.sheetData.setRowManualModify(row, data, flag);
        return edits;
    }

    protected void setRowManModify(boolean data) {
        this.manModify = (byte) (data ? (this.manModify | 1) : (this.manModify & -2));
        setDoorsObject(201, 5, this.manModify);
    }

	
	@Override
	public void setRowZoom(float rowZoom) {
		this.rowZoom = rowZoom;
		
		setDoorsObject(202, 16, rowZoom);
	}

	@Override
	public void setSSType(byte type) {
		this.sheetType = type;
		
		setDoorsObject(201, 3, type);
	}

	
	/**
	* 设置Sheet中的选在项。
	*/
	@Override
	public void setSelectVector(Vector<BasicRange> selectData) {
		setSelectVector(selectData, false);
	}

	
	/**
	* 设置Sheet中的选在项 PANE 为-1时，获得当前窗口对应的选在项 ,获得指定窗口的选在项。
	*/
	@Override
	public void setSelectVector(Vector<BasicRange> selectData, int rowIndex, int colIndex, int paneIndex, boolean isFired) {
		SheetView sv = getSheetViewModel(paneIndex);
		if (sv != null) {
			if ((sv.getSplitFreezeType() & 0xc) != 0) {
				sv.setSelectVector(0, selectData);
				sv.setSelectVector(1, selectData);
				sv.setSelectVector(2, selectData);
				sv.setSelectVector(3, selectData);
				sv.setActiveCell(0, rowIndex, colIndex);
				sv.setActiveCell(1, rowIndex, colIndex);
				sv.setActiveCell(2, rowIndex, colIndex);
				sv.setActiveCell(3, rowIndex, colIndex);
			} else {
				int p = sv.getActivePane();
				sv.setSelectVector(p, selectData);
				sv.setActiveCell(p, rowIndex, colIndex);
			}
		}
		if (isFired)
			parent.fireEvents(this, paneIndex, 262144L);
	}

	
	/**
	 * 设置Sheet中的选在项 PANE 为-1时，获得当前窗口对应的选在项 ,获得指定窗口的选在项。
	 */
	@Override
	public void setSelectVector(Vector<BasicRange> selectData, int rowIndex, int colIndex, boolean isFired) {
		setSelectVector(selectData, rowIndex, colIndex, -1, isFired);
	}

	
	
	/**
	 * 设置Sheet中的选在项，获得指定窗口的选在项
	 * **/	
	@Override
	public void setSelectVector(Vector<BasicRange> selectData, int paneIndex, boolean isFired) {
		SheetView sv = getSheetViewModel(paneIndex);
		if (sv != null) {
			int p;
			if ((sv.getSplitFreezeType() & 0xc) != 0) {
				sv.setSelectVector(0, selectData);
				sv.setSelectVector(1, selectData);
				sv.setSelectVector(2, selectData);
				p = 3;
			} else
				p = sv.getActivePane();
			sv.setSelectVector(p, selectData);
		}
		if (isFired)
			parent.fireEvents(this, paneIndex, 262144L);
	}

	
	/**
	* 设置Sheet中的选在项，当前使用当前活动视图。
	*/
	@Override
	public void setSelectVector(Vector<BasicRange> selectData, boolean isFired) {
		setSelectVector(selectData, parent.getActiveViewID(), isFired);
	}

	
	/**
	 * Initialize support for sharing formulas.
	 * @param sharedData the list of formulas.
	 */
	@Override
	public void setShareDataArray(FormulaRange[] sharedData) {
		this.sharedData = sharedData;
	}

	
	/**
	 * Set a shared data.
	 * @param sharedIndex The index of shared data. In other words, the index of this shared data in the list.
	 * @param shared The shared data.
	 */
	@Override
	public void setSharedData(int sharedIndex, FormulaRange shared) {
		// An out-of-range index, a null value or an unloaded array first triggers
		// getSharedDataArray, then the check runs again. If it still fails, nothing is written.
		if (shared == null || this.sharedData == null || sharedIndex >= this.sharedData.length) {
			getSharedDataArray();
			if (shared == null || this.sharedData == null || sharedIndex >= this.sharedData.length) {
				return;
			}
		}
		this.sharedData[sharedIndex] = shared;
		
		int[] sharedRows = (int[]) getDoorsObject(210, 15);
		
		Object[] attr = new Object[4];
		attr[0] = new Integer(shared.getFormulaRow());
		attr[1] = new Integer(shared.getFormulaCol());
		attr[2] = new BasicRange(shared.getStartRow(), shared.getStartColumn(), shared.getEndRow(), shared.getEndColumn());
		attr[3] = shared.getFormula();
		modifyDoorsRowObject(sharedRows[sharedIndex], attr);
	}

	
	/**
	 * 设置当前工作表是图表工作表
	 */
	@Override
	public void setSheetChartFlag(boolean flag) {
		setSSType(flag ? (byte) 1 : (byte) 0);
	}

	
	/** 设置该工作表的数据 **/
	public void setSheetData(CellTable sheetData) {
		this.sheetData = sheetData;
		sheetData.setSheetRef(this);
	}

	
	@Override
	public void setSheetPicture(Image pic) {
		this.sheetImage = pic;
	
	}

	
	/**
	* 设置背景图片的文件路径
	*/
	@Override
	public void setSheetPicture(File filePath) {
		setBackground(filePath != null ? filePath.getAbsolutePath() : null);
	}

	
	
	/**
	* 设置当前Sheet中的View模型
	*/
	@Override
	public void setSheetViewModel(Object[] data, int paneIndex) {
		SheetView sheetView = getSheetViewModel(paneIndex);
		if (sheetView != null) {
			sheetView.restoreFromDoors(data, true);
			sheetView.setViewScale(paneIndex);
			modifyDoorsRowObject(sheetView.getDoorsRow(), data);
		}
	}

	
	/**
	 * 设置环形的标识
	 */
	@Override
	public void setShowCircleCell(boolean showCircleCell) {
		this.showCircleCell = showCircleCell;
	}

	
	public void setSortedHPB(int[] hpb) {
		this.sortedHPB = hpb;
	}

	
	
	public void setSortedVPB(int[] vpb) {
		this.sortedVPB = vpb;
	}

	
	/**
	 * 设置拆分线
	 * @param splitX
	 * @param splitY
	 * @param viewIndex
	 */
	public void setSplitXY(int splitX, int splitY, int viewIndex) {
		SheetView sheetView = getSheetViewModel(viewIndex);
		if (sheetView != null) {
			sheetView.setSplit(splitX, splitY);
			this.parent.mustSave();
		}

	}

	
	/**
	 * 设置标准列宽 ，并返回撤销对象
	 * @param width 设置列宽
	 * @param type 是否产生撤消对象
	 * @return UndoEdit2 撤销对象
	 * */
	@Override
	public UndoEdit2 setStandardColumnWidth(int width, int type) {
		if(width == this.getGlobalColumnWidth()) {
			return null;
		}
		return setGlobalColumnWidth(width, type);
	}

	
	@Override
	public void setStandardColumnWidth(int width) {
		setStandardColumnWidth(width, 0);
	}

	
	/**
	 * 设置标准行高 ， 并返回撤销操作对象
	 * @param height 行高
	 * @param opera 撤销操作
	 * @return UndoEdit2 撤销操作对象
	 * */
	@Override
	public UndoEdit2 setStandardRowHeight(int height, int opera) {		
		if(height == this.getGlobalRowHeight()) {
			return null;
		}
		return setGlobalRowHeight(height, opera);
	}

	
	@Override
	public void setStandardRowHeight(int height) {
		setStandardRowHeight(height, 0);
	}

	
	public void setSyllabelBreakLines(boolean draw) {
		parent.setSyllabelBreakLines(draw);
	}


	@Override
	public UndoEdit2 setTabColor(Color c, int operateID) {
		UndoEdit2 undo = null;
		if ((operateID & 4) != 0)
			undo = new UndoEdit.TabColorEdit(this, operateID);
		setDoorsObject(201, 27, c != null ? c.getRGB() : null);
		parent.fireChangeSheet(11, this.parent.getActiveViewID());
		return undo;
	}

	
	/**
     * 设置新的工作表标签的文字颜色
     *
     * @param c
	 * @param operateID 撤销，重做标志
	 * @return
     */
	@Override
	public UndoEdit2 setTabFontColor(Color c, int operateID) {
		UndoEdit2 undo = null;
		if ((operateID & 4) != 0)
			undo = new UndoEdit.TabFontColorEdit(this, operateID);
		setDoorsObject(201, 28, c != null ? c.getRGB() : null);
		parent.fireChangeSheet(11, this.parent.getActiveViewID());
		return undo;
	}


	
	/**
	 * 设置插入分页符
	 * @param vInsertBreak 
	 */
	@Override
	public void setVInsertBreak(Vector vInsertBreak) {
		this.vInsertBreak = vInsertBreak;
		setDoorsObject(201, 33, RangeOps.toIntArray(vInsertBreak));
	}

	
	/**
	 * 设置分页符
	 * @param vPageBreak 
	 */
	@Override
	public void setVPageBreak(Vector vPageBreak) {
		this.vPageBreak = vPageBreak;
		setDoorsObject(201, 31, RangeOps.toIntArray(vPageBreak));
	}

	
	public void setValidateAddress(RegionBuffer validateAddress) {
		this.validateAddress = validateAddress;
		parent.fireChangeAuditing();
	}

	
	/**
	 * 设置有效性范围列表.
	 * @param validationVector 
	 */
	@Override
	public void setValidationVector(Vector validationVector) {
		if (validationVector == null)
		{
			if(this.validationVector != null)
			{
				for (int i = this.validationVector.size(); --i >= 0; )
				{
					((ValidationRange) this.validationVector.get(i)).releaseRowObject(auxSheet);
				}
				this.validationVector = null;
				// 数据校验
				setDoorsObject(210, 10, null);
			}
			else
			{
				return;
			}
		}
		else
		{
			if (this.validationVector != null)
			{
				for (int i = this.validationVector.size(); --i >= 0; )
				{
					Object objecti = this.validationVector.get(i);
					if (!validationVector.contains(objecti))
						((ValidationRange) objecti).releaseRowObject(auxSheet);
				}
			}
			int[] ia = new int[validationVector.size()];
			for (int i = ia.length; --i >= 0; )
			{
				ia[i] = ((ValidationRange) validationVector.get(i)).save(auxSheet);
			}
			this.validationVector = validationVector;
			setDoorsObject(210, 10, ia);
		}
		
		fireEvents(262144L);
	}

	
	
	/**
     * 设置视图起始列。
     *
     * @param paneIndex
     * @param pos
     * @param sectionIdx
     */
	@Override
	public void setViewStartColumn(int paneIndex, int pos, int sectionIdx) {
		SheetView sheetView = getSheetViewModel(paneIndex);
		sheetView.setPaneColumnStart(sectionIdx, pos);
	}

	
	/**
     * 设置视图起始行。
     *
     * @param paneIndex
     * @param pos
     * @param sectionIdx
     */
	@Override
	public void setViewStartRow(int paneIndex, int pos, int sectionIdx) {
		SheetView sheetView = getSheetViewModel(paneIndex);
		sheetView.setPaneStartRow(pos, sectionIdx);
	}

	
	
	@Override
	public UndoEdit2 setZoomPercent(float zoomPercent, int viewID) {
		return setZoomPercent(zoomPercent, viewID, 324);
	}

	
	/**
	 * 设置缩放比例
	 * @param zoomPercent
	 * @param viewID
	 * @param operateID
	 */
	@Override
	public UndoEdit2 setZoomPercent(float zoomPercent, int viewID, int operateID) {
		if (viewID == -1) {
			viewID = parent.getActiveViewID();
		}
		SheetView sv = getSheetViewModel(viewID);
		if (sv == null) {
			return null;
		}
		UndoEdit2 ze = null;
		if ((operateID & 4) != 0) {
				ze = new UndoEdit.ZoomEdit(this, sv.getZoomPercent(),viewID);
		}
		sv.setZoomPercent(zoomPercent);
		parent.getParent().setViewChanged(true);
		parent.fireZoomChanged(this, viewID);
		return ze;
	}

	
	
	
	@Override
	public void setZoomPercent(float zoomPercent) {
		setZoomPercent(zoomPercent, -1, 0);
	}

	
	
	/**
	 * Copies the shared formulas of this sheet to the given sheet.
	 */
	@Override
	public void sharedDataCopy(Worksheet newSheet) {
		FormulaRange[] sharedArray = sharedData;	
		if (sharedArray == null || sharedArray.length == 0) {
			getSharedDataArray();
			sharedArray = sharedData;
			if (sharedArray == null || sharedArray.length == 0) {
				return;
			}
		}
		int length = sharedArray.length;
		FormulaRange[] newShareData = new FormulaRange[length];
		int[] sharedRows = new int[length];
		for (int i = 0; i < length; i++) {
			if (sharedArray[i] == null) {
				continue;
			}
			FormulaRange shared = (FormulaRange) sharedArray[i].copy();
			shared.setSheet(newSheet);
			shared.setChanged(true);
			shared.reCompute();
			newShareData[i] = shared;
			Object[] attr = new Object[4];
			attr[0] = new Integer(shared.getFormulaRow());
			attr[1] = new Integer(shared.getFormulaCol());
			attr[2] = new BasicRange(shared.getStartRow(), shared.getStartColumn(), shared.getEndRow(),  shared.getEndColumn());
			attr[3] = shared.getFormula();
			sharedRows[i] = newSheet.setDoorsRowObject(attr);
		}
		newSheet.setShareDataArray(newShareData);
		newSheet.setDoorsObject(210, 15, sharedRows);
	}

	
	/**
	 * Return the string representation of this sheet.
	 */
	@Override
	public String toString() {
		return getName();
	}

	@Override
	public void transitionFTToSS(Document2 doc, int startRow, int startCol, int endRow, int endCol) {
		RangeOps.processComposeCells(doc, this, startRow, startCol, endRow, endCol);
	}

	
	/**
	 * 撤消工作表保护
	 * @param psw 密码
	 * @return 撤销是否成功
	 */
	@Override
	public boolean unProtect(String psw) {
		Object o = this.getDoorsObject(201, 10);
		if (o instanceof Long) {
			
			boolean bPass = false;
			
			long pp = (long) o;
			int prt = (int)(pp >> 32);
			if ((prt & 0x8000) != 0) {
				// 密钥
				int key = (int)(pp & 0xffffffff); 
				
				Object unit = parent.getParent().getDoorsSheet(600001).getDoorsUnit(16, key);
				if ("".equals(psw) && (key == 0 || unit == null)) {
					// 未设置密码时，空密码即可撤销保护
					bPass = true;
				} else if (unit != null && BitFlags.hashPassword(psw) - (Integer) unit == 0) {
					bPass = true;
				} else {
					return false;
				}
			} else {
				bPass = parent.getMainSave().checkPassword(psw, (int)(pp & 0xffffffff));
			}
			
			if (bPass) {
				parent.mustSave();
				setDoorsObject(201, 10, prt);
				// 使保护密码的密钥失效
				parent.getMainSave().removeEntry((int)(pp & 0xffffffff));
				if(editName != null) {
					// 清除编辑自定义名字的次数
					editName.clear();
				}
				fireEvents(4194304L);

				return true;
			}
		}
		
		// 使用保存的散列信息校验密码
		// 默认
		int iterator = -1;
		Object name = getDoorsObject(201, 11);
		String sName = null;
		if(name instanceof String)
			sName = (String)name;
		Object md5 = getDoorsObject(201, 12);
		String sMd5 = null;
		if(md5 instanceof String)
			sMd5 = (String)md5;
		Object iterat = getDoorsObject(201, 13);
		if(iterat instanceof Integer)
			iterator = (Integer)iterat;
		
		if (sName != null && sMd5 != null && iterator > 0 && psw != null && psw.length() != 0
				&& BitFlags.verifyPassword(psw, sName, sMd5, iterator)) {
			setDoorsObject(201, 11, null);
			setDoorsObject(201, 12, null);
			setDoorsObject(201, 13, null);
			parent.mustSave();
			return true;
		}
		return false;
	}

	
	/**
	 * 注销自定义函数执行接口 .
	 * @param id
	 */
	public void unRegisterFunListener(int id) {
		if (funVec == null)
			return;
		for (int i = funVec.size() - 1; i >= 0; i--) {
			if (id == funVec.get(i).getFunID()) {
				funVec.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * 注销自定义函数执行接口 .
	 * @param fl
	 */
	@Override
	public void unRegisterFunListener(FunctionHandler fl) {
		if (funVec == null)
			return;
		funVec.remove(fl);
	}

	
	/** 
	 * Unmerge cells in the region. 
	 * 
	 * @param startRow start row of the range. 
	 * @param startCol start column of the range. 
	 * @param rows the number of continuous rows of the range.
	 * @param cols the number of continuous columns of the range. 
	 * @return UndoEdit2 the edit object which records this operation. 
	 */ 
	public UndoEdit2 unmergeCells(int startRow, int startCol, int rows, int cols) {
		return unmergeCells(startRow, startCol, rows + startRow -1, cols + startCol -1, false);
	}

	
	/**
	 * 取消合并单元格.
	 */
	@Override
	public UndoEdit2 unmergeCells(int startRow, int startCol, int endRow, int endCol, boolean isRemoveAttribute) {
		return unmergeCells(startRow, startCol, endRow, endCol, isRemoveAttribute, true);
	}

	
	public UndoEdit2 unmergeCells(int startRow, int startCol, int endRow, int endCol, boolean isRemoveAttrs, boolean isWriteProtect) {
		if(isWriteProtect && isProtected(startRow, startCol, endRow, endCol, true))
			return null;
		else{
			return MergeOps.removeMergeDefault(this, startRow, startCol, endRow, endCol, isRemoveAttrs);
		}
	}

	
	
	@Override
	public void valueIsChanged(int startRow, int startCol, int endRow, int endCol){
		PasteLinkHelper.updateLinksInRange(startRow, startCol, endRow, endCol, this);
	}
}

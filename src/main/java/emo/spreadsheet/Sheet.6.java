package emo.spreadsheet;

import com.android.java.awt.Color;
import com.android.java.awt.ImageSource2;
import com.cydetia.swing.event.EventListenerList;

import emo.chart.model.ApplicationChart;
import emo.commonkit.CellFactory;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BackgroundData;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsItem;
import emo.doors.DoorsSheet;
import emo.doors.file.FileConstants;
import emo.doors.file.FilePathObject;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.AdvancedFilterSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.MSheetEventListener;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.Workbook;
import emo.interfaces.ss.Worksheet;
import emo.ss.autofilter.AutoFilterFunction;
import emo.ss.calc.recalc.RangeIndex;
import emo.ss.kit.EditRangeGuard;
import emo.ss.model.ConditionalFormat;
import emo.ss.model.ConditionalFormatManager;
import emo.ss.model.TrackOperate;
import emo.ss.model.ValidationUtils;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetView;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss1.rowview.GridBase;
import emo.ss1.undo.UndoEdit;
import emo.ss.filter.AutoFitter;
import emo.ss.filter.CalcServices;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.RangeOps;
import app.calc.function.FormulaCalculator;
import app.selection2.RegionBuffer;
import app.selection2.RegionSelection;
import app.doc.DoorsUnitUtil;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import java.util.HashMap;
import java.util.Vector;

public class Sheet extends BaseSheet implements CellAttributeSet, AttributedObject, Worksheet {
    
    private Vector accessories;
    private AdvancedFilterSource adfd;
    private DoorsSheet auxSheet;
    public RangeIndex dt;
    private HashMap<DefinedName, Integer> editName;
    private long events;
    private RegionSelection[] formulaTrace;
    private Vector<FunctionHandler> funVec;
    private Vector hInsertBreak;
    private Vector hPageBreak;
    public byte hasRowHidden;
    public int hiddenRows;
    public int id;
    private Vector mergeVectorCloneFC;
    private Vector<BasicRange> rangeVec;
    private DoorsUnitUtil reportInfo;
    private ObjectManager shapeModel;
    private FormulaRange[] sharedData;
    private ImageSource2 sheetImage;
    private EventListenerList sheetListenerList;
    private SheetView[] sheetViewModel;
    private Vector vInsertBreak;
    private Vector vPageBreak;
    private RegionBuffer validateAddress;
    public Vector validationVector;
    public int totalRowHeight = -1;
    public int sheetAttrIndex = -1;
    private float columnZoom = 1.0F;
    public Workbook parent;
    public PivotAxis sheetData;

    @Override
    public void deleteRows(int startRow, int count) {
        // Hidden-row counters are reset and totalRowHeight goes back to -1 after rows are deleted.
        // Validations are rebuilt only when the sheet has some.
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
            // The aux sheet is removed through parent.getParent() before parent is cleared below.
            // Reordering these steps would dereference null.
            if (this.parent.getParent() != null) {
                this.parent.getParent().removeAuxSheet(this.auxSheet);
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
        // dt is kept for FT sheets.
        if (!isFTSheet()) {
            this.dt = null;
        }
        this.funVec = null;
    }

    @Override
    public void disposeDoorsRowObject(int rowIndex) {
        // Only units above 250 are aux-sheet row objects. Units 201 to 250 are doors units and are
        // not disposed here.
        if (rowIndex > 250) {
            this.auxSheet.disposeRowObject(rowIndex);
        }
    }

    @Override
    public void ensureCapacity(int startRow, int startCol, int endRow, int endCol) {
        sheetData.ensureCapacity(startRow + 1, startCol + 1, endRow + 1, endCol + 1);
    }

    public void ensureCapacityBlock(int startRow, int startCol, int endRow, int endCol) {
        sheetData.ensureBlock(startRow + 1, startCol + 1, endRow + 1, endCol + 1);
    }

    public void ensureCapacityBlocks(int startRow, int startCol, int endRow, int endCol) {
        sheetData.ensureBlocks(startRow + 1, startCol + 1, endRow + 1, endCol + 1);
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
        // trackCount is zeroed before recording so that MultiTrackEdit gets only the entries this
        // call adds. It is zeroed again afterwards so the next caller starts from 0.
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
        // The content edit joins the compound edit before any cell below is changed.
        if (edit != null) {
            edit.addEdit(new UndoEdit.RangeContentEdit(this, startRow, startCol, (startRow + endRow) - 1, (startCol + endCol) - 1, flag));
        }
        // One cell is created before the loop and is passed to setCell for every empty or replaced
        // cell in the range.
        CellModel newCell = CellFactory.createCell(value);
        // Every write adds bit 1024 to the caller's flag.
        int setFlag = flag | 1024;
        for (int row = startRow + endRow - 1; row >= 0 + startRow; row += -1) {
            for (int col = startCol + endCol - 1; col >= 0 + startCol; col += -1) {
                CellModel cell = this.getCell(row, col);
                // Cells of this doors type are replaced instead of having their value set
                if (cell == null || ((DoorsItem) cell).getDoorsObjectType() == 2818048) {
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
        // Each ranged event appends its range to rangeVec before the type is fired.
        rangeVec.add(new BasicRange(startRow, startCol, endRow, endCol));
        fireEvents(type);
    }

    /**
     * Event types are ORed into one accumulated mask. parent must be non-null, so this cannot run
     * after dispose.
     */
    @Override
    public void fireEvents(long type) {
        events |= type;
        parent.fireSSChanged();
    }

    @Override
    public void fireFunChanged(FunctionChange funChange, ECompoundEdit compoundChange) {
        if (funVec != null) {
            // Handlers are notified in reverse order, last added first.
            for (int i = funVec.size() - 1; i >= 0; i -= 1) {
                funVec.get(i).funChanged(funChange, compoundChange);
            }
        }
    }

    @Override
    public void fireSave() {
        // Sizes, views and shapes are saved only for these four sheet kinds. Function handlers are
        // saved for every sheet.
        if (isSpreadSheet() || isChartSheet() || isEmbedSheet() || isFormSheet()) {
            saveHeightWidth();
            saveViewModel();
            ((SSShapeObjectManager) getShapeModel()).saveShapes();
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
        // The first selected range is passed as the event argument, or null when nothing is
        // selected.
        Vector<BasicRange> rangeVector = getSelectVector();
        return fireSheetChanged(eventId, (rangeVector != null && rangeVector.size() > 0) ? rangeVector.get(0) : null);
    }

    /**
     * With no listener list the event always counts as accepted. A new event object is created for
     * each matching listener.
     */
    public boolean fireSheetChanged(int eventId, Object arg1) {
        if (sheetListenerList == null) {
            return true;
        }
        // EventListenerList stores class and listener pairs, so the walk steps by 2 from the last
        // pair. Any listener returning false vetoes the event, and the method returns false at
        // once.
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
                // A listener that throws ends the walk and reports true, so the listeners before
                // it in the array are not called.
                return true;
            }
        }
        return true;
    }

    @Override
    public UndoEdit2 formatColumnWidth(int startRow, int col) {
        // Columns whose width was set by hand are never auto-fitted. The width only grows, never
        // shrinks.
        if (isColumnManualModify(col)) {
            return null;
        }
        int width = AutoFitter.getCellWidth(this, startRow, col);
        if (width > this.getColumnWidth(col, true)) {
            // The shape position update goes into the same compound edit as the width change, so
            // one undo reverts both.
            ECompoundEdit edit = new ECompoundEdit();
            edit.addEdit(this.setColumnWidth(col, width, false));
            ((SSShapeObjectManager) this.shapeModel).getPositionUpdater().setRange(null);
            edit.addEdit(((SSShapeObjectManager) this.shapeModel).getPositionUpdater().updatePositions());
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
        // The end row is clamped to the sheet's max row: with max row 100 and endRow 1000, rows up
        // to 100 are measured.
        int width = AutoFitter.getColumnAutoWidth(this, startRow, row < endRow ? row : endRow, col);
        if (width > this.getColumnWidth(col, true)) {
            ECompoundEdit edit = new ECompoundEdit();
            edit.addEdit(this.setColumnWidth(col, width, false));
            ((SSShapeObjectManager) this.shapeModel).getPositionUpdater().setRange(null);
            edit.addEdit(((SSShapeObjectManager) this.shapeModel).getPositionUpdater().updatePositions());
            edit.end();
            PasteLinkHelper.unlinkColumn(col, this);
            return edit;
        }
        return null;
    }

    public FilePathObject getAccesFile(int index) {
        Object[] objs;
        Object doorsObject = this.getDoorsObject(210, 17);
        // index is not range-checked here. It must lie inside the row object array, and that slot
        // must hold a FilePathObject.
        if (doorsObject instanceof Integer && (objs = this.getDoorsRowObject(((Integer) doorsObject).intValue())) != null && objs.length > 0) {
            return (FilePathObject) objs[index];
        }
        return null;
    }

    public Vector getAccessories() {
        // The list is built once and cached. If nothing is found it stays null and is looked up
        // again on the next call. Entries that are not FilePathObject are skipped, so the cached
        // list may be empty.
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
        // With no view model or no active pane, the active column is 0.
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
        // With no view model or no active pane, the active row is 0.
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
        // Ids up to 0x10000 (65536) give type 0. Larger ids give type 4.
        return id <= 0x10000 ? 0 : 4;
    }

    public ApplicationChart getApplicationChart() {
        // This getter has a side effect: slot (202,1) is cleared whenever it holds anything that
        // is not returned, including a chart on a non-chart sheet.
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
        // During recovery the index is re-read from doors unit (201,18) and cached. Otherwise the
        // cached value is returned, -1 until one is set.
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
        // Returns -1 when there is no grid or no cell at that position.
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
        // Bit 0x200000 takes precedence over bit 0x100000 (1048576). With neither bit set, the
        // plain cell attribute is returned.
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
        // Returns null when the sheet has no background data.
        BackgroundData background = getBackgroundData();
        return background != null ? FileConstants.buildPath(background.getFileName(), background.getPath()) : null;
    }

    @Override
    public Workbook getBook() {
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

    public DCellAttr getCellFormat(int row, int col) {
        return this.getAttribute(row, col);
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
        // This overload uses the shared calc engine from CalcServices.
        return this.getValueForFormula(sheetData.getCellValue(row, col), CalcServices.getCalcEngine());
    }

    @Override
    public Object getCellValueForFormula(int row, int col, FormulaCalculator calculator) {
        return this.getValueForFormula(sheetData.getCellValue(row, col), calculator);
    }

    @Override
    public int getColAttrIndex(int col) {
        // Row -1 maps to grid row 0, which holds the column-level attribute.
        return this.getAttrIndex(-1, col);
    }

    @Override
    public DCellAttr getColAttribute(int col) {
        return this.parent.getLibSet().getAttr(this.getColAttrIndex(col));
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
        // A column with no header is 0 wide when columns are hidden, unless ignoreHide is set. A
        // header width of -1 falls back to the sheet's global width.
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
        // Only shapes of object type 10 count as comments. Anything else at that index gives null.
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
        // Ext attr code 32709 is tried first, then 32716. The index is used only if checkFlag
        // accepts it.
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
        // Conditional formats live in function slot 4. Returns null when that function is absent.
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
        // Without a view model this defaults to false.
        if (viewModel == null) {
            return false;
        }
        return viewModel.isPrintMode();
    }

    @Override
    public boolean getDisplayZero(int sheetIndex) {
        SheetView viewModel = this.getSheetViewModel(sheetIndex);
        // Without a view model this defaults to true.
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
        // For units 201 to 250 the array is built from doors unit slots 0 to length-1. A length of
        // 0 or less gives null. Units below 201 always give null.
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
        // Edit ranges live in function slot 0. Returns null when that function is absent.
        EditRangeGuard editRange = (EditRangeGuard) this.getFunction(0);
        if (editRange != null) {
            return editRange.getEditRanges();
        }
        return null;
    }

}

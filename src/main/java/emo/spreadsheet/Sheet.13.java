package emo.spreadsheet;

import com.android.java.awt.Color;

import app.calc.function.FormulaCalculator;
import app.formula.parser.FormulaParser2;
import app.chart.ChartObject;
import app.doc.DoorsUnitUtil;
import app.error.strings.SelectionStrings;
import app.util.ErrorDialog;
import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.isf.EncodeInput;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.DataValidation;
import emo.ss.model.ValidationRange;
import emo.ss.model.ValidationUtils;
import emo.ss.model.pivot.model.PivotFunction;
import emo.ss.model.state.SheetView;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.style.StylesManager;
import emo.ss1.rowview.RangeBlock;
import emo.ss1.undo.UndoEdit;
import emo.ss.filter.CalcServices;
import emo.ss.filter.CellAttrUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Sheet extends BaseSheet
        implements CellAttributeSet, AttributedObject, Worksheet {
    private int globalRowHeight = -1;
    public SpreadsheetBook parent;
    private byte hide;
    private byte manModify;
    public CellTable sheetData;
    private boolean isPageBreak;
    private DoorsUnitUtil reportInfo;
    private byte computeFlag;
    private int pages;
    private List<EncodeInput> list;
    /**
     * Static, so setNewShape affects every Sheet instance.
     */
    private static boolean newShape;
    private boolean rightToLeftView;
    private HashMap<DefinedName, Integer> editName;
    private emo.doors.DoorsSheet auxSheet;
    public Vector validationVector;
    /**
     * 409 points converted to internal units, the upper bound applied to every row height.
     */
    private static int MAX_ROW_HEIGHT = Units.fromPoints(409f);
    public int id;
    public boolean recoverFlag = false;
    public int totalRowHeight = -1;
    public byte hasRowHidden;
    public int hiddenRows;

    @Override
    public void setHide(byte hide) {
        // Writes only on a change. The boolean overload below always writes.
        if (this.hide != hide) {
            this.hide = hide;
            setDoorsObject(201, 4, hide);
        }
    }

    @Override
    public void setHide(boolean isHide) {
        // Bit 4 of hide marks the sheet hidden. -5 clears only that bit, so the row-hide bit 1
        // stored in the same slot is kept.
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
        // A null link removes the cell's hyperlink instead of storing one.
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
        // Bit 2 of computeFlag. -3 clears just that bit.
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
            pf.applyPivots(s, this);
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
        // An already protected sheet is left untouched and the call reports false.
        if (isProtected()) {
            return false;
        }
        long pa = this.parent.getMainSave().addPassword(password);
        int size = BitFlags.fromPassword(password);
        getParent().getDoorsSheet(600001).setDoorsUnit(16, (int) pa, size);
        // Packs the password handle into the low 32 bits and options|32768 into the high 32 bits.
        // For example, options 5 gives a high word of 0x8005.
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
        // Finds the first empty column of unit 16, starting at 1. If every column is taken, k ends
        // equal to the column count.
        for (k = 1; k < s && hs.getDoorsUnit(16, k) != null; k++) {
        }
        // Option bits go in the high word. The low word holds the chosen unit column k, or stays 0
        // when index is -1. Unlike setProtect, 32768 is not added here.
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
        // The stored value is the option bits alone, so any password handle packed into this slot
        // is replaced.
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
        // Option 4 requests an undo edit.
        return setRangeHyperlink(startRow, startColumn, endRow, endColumn, h, 4);
    }

    public UndoEdit2 setRangeHyperlink(int startRow, int startColumn, int endRow, int endColumn, HyperLink h, int options) {
        CellModel cel;
        if (isProtected(startRow, startColumn, endRow, endColumn, false) || h == null) {
            return null;
        }
        // More than 256 cells asks for confirmation first, for example 20 rows by 13 columns is
        // 260 cells. A nonzero answer cancels the call before anything changes.
        if ((endRow - startRow + 1) * (endColumn - startColumn + 1) > 256 && ErrorDialog.showErrorKey("w20493") != 0) {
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
        // Shown text is written only when it is non-empty, is not the selected-text placeholder
        // and differs from the start cell's value. It goes only into the top-left cell.
        if (!(s == null || s.length() == 0 || s.equals(SelectionStrings.selectedText) || s.equals(getCellValue(startRow, startColumn)))) {
            try {
                // Cells formatted as text keep the string literally, without parsing.
                if (!this.parent.isTextFormat(this, startRow, startColumn)) {
                    obj = FormulaParser2.parse(s, this, startRow, startColumn);
                }
                if (obj instanceof String) {
                    String text = (String) obj;
                    // A leading quote sets the apostrophe attribute over the whole range, and the
                    // quote itself is not stored.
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
        // The link is stored once, and every cell in the range shares its index.
        int flag = setHyperLink(h);
        int i = endRow;
        while (i >= startRow) {
            int j = endColumn;
            while (j >= startColumn) {
                CellModel cel2 = getCell(i, j);
                // Empty cells get a new cell so they can carry the link attribute.
                if (cel2 == null) {
                    cel = new ExtendedCell(null, -1);
                } else {
                    obj = cel2.getCellValue();
                    // Rich text is flattened to plain text in linked cells.
                    if (obj instanceof ComposeElement) {
                        cel = cel2.setCellValue(SheetUtils.getPlainText((ComposeElement) obj));
                    } else {
                        cel = cel2;
                    }
                }
                // The cell returned by setExtAttrValue is stored, not the original one.
                setCell(i, j, cel.setExtAttrValue(32715, flag), 1024);
                j--;
            }
            i--;
        }
        ((StylesManager) this.parent.getFunction(1)).setHyperlinkStyle(this, startRow, startColumn, endRow, endColumn);
        // Row heights are fitted after the hyperlink style is applied. Their edit joins the
        // compound edit before it is closed.
        UndoEdit2 edit2 = configRowHeight(startRow, endRow, options);
        if (edit != null) {
            edit.addEdit(edit2);
            edit.end();
        }
        Recalculator.onRangeChanged(this.parent, this, startRow, startColumn, endRow, endColumn);
        fireEvents(2);
        // Without option bit 4 this returns null even though the range was changed.
        return edit;
    }

    public UndoEdit2 setRangeValidation(int startRow, int startColumn, int endRow, int endColumn, DataValidation v) {
        return setRangeValidation(startRow, startColumn, endRow, endColumn, v, true);
    }

    public UndoEdit2 setRangeValidation(int startRow, int startColumn, int endRow, int endColumn, DataValidation v, boolean hasUndo) {
        ExtendEdit.ValidationEdit edit = null;
        // The vector is created on first use, so it stays null until a validation is added.
        if (this.validationVector == null) {
            this.validationVector = new Vector();
        }
        if (hasUndo) {
            // The undo edit is created before the validation ranges are modified.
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
        // 261 is 256|4|1. Bit 4 requests an undo edit.
        return setRowHeight(row, height, manModify, 261);
    }

    @Override
    public UndoEdit2 setRowHeight(int row, int height, boolean manModify, int flag) {
        // Heights are clamped to MAX_ROW_HEIGHT before comparing, so an oversized request that
        // equals the current clamped height does nothing.
        int max = MAX_ROW_HEIGHT;
        if (height > max) {
            height = max;
        }
        int myheight = getRowHeight(row, true);
        ExtendEdit.HeadersChangeEdit edit = null;
        // Returns null when neither the height nor the manual flag would change.
        if (myheight == height && manModify == isRowManualModify(row)) {
            return null;
        }
        if ((flag & 4) != 0) {
            edit = new ExtendEdit.HeadersChangeEdit(this, row, row, (byte) 4, flag);
        }
        this.sheetData.setRowHeight(row, height, manModify, flag);
        // -1 makes the cached total row height be recomputed.
        this.totalRowHeight = -1;
        fireEvents(4);
        return edit;
    }

    @Override
    public UndoEdit2 setRowHeight(Vector v, int height, boolean manModify, int flag) {
        BasicRange range;
        // The book's reset flag is off during the batch. The finally block restores it even if a
        // row update throws.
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
            // Links overlapping the changed ranges are dropped once all heights are set.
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
        // 260 is 256|4, which includes the undo bit.
        return setRowHide(v, hide, 260);
    }

    @Override
    public UndoEdit2 setRowHide(Vector v, boolean hide, int flag) {
        BasicRange range;
        boolean autofc = this.parent.getResetFlag();
        this.parent.resetFlag(false);
        try {
            ECompoundEdit edits = null;
            // Bit 4 of flag decides whether undo edits are collected.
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
                    // The sheet-wide row-hide bit is written only when it differs from the
                    // request.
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
                    // Unhiding the whole sheet also clears any per-row hidden state up to and
                    // including getMaxRow().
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
                        // A single header edit covers the whole range. The edits returned by the
                        // per-row calls below are discarded.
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
                    // Rows past the last data row have no headers, so the scan starts no higher
                    // than that.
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
                    // Rows after the range that have no header of their own follow the global hide
                    // bit, so they get the opposite state to stay visible. Rows that have a header
                    // keep their own state.
                    for (k2 = 65535; k2 > endrow; k2--) {
                        if (this.sheetData.getRowHeader(k2) == null) {
                            UndoEdit2 uu2 = setRowHide(k2, !hide, flag);
                            if (!(edits == null || uu2 == null)) {
                                edits.addEdit(uu2);
                            }
                        }
                    }
                    // Rows before the range are shown by the same rule.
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
            // Whenever any single row's hidden state changes, this keeps only the direction of the
            // latest change and zeroes hiddenRows.
            this.hasRowHidden = hide ? (byte) 1 : (byte) 0;
            this.hiddenRows = 0;
            this.sheetData.setRowHidden(row, hide, flag);
            this.totalRowHeight = -1;
            long flags = 16;
            // Flag bit 67108864 widens the event mask. The value is bit 45 plus 16, so row
            // listeners are still notified.
            if ((67108864 & flag) != 0) {
                flags = 35184372088848L;
            }
            fireEvents(flags);
            if (edits != null) {
                // An undo entry is added only when the row's state actually changed.
                edits.addEdit(new ExtendEdit.HeaderChangeEdit(this, row + 1, oldHide, 0, false, true, flag));
            }
        }
    }

    @Override
    public void setRowHide(boolean hide) {
        // Bit 1 of hide means every row is hidden. It shares the stored slot with the sheet-hidden
        // bit 4.
        this.hide = (byte) (hide ? (this.hide | 1) : (this.hide & -2));
        this.hiddenRows = 0;
        this.hasRowHidden = (byte) 0;
        setDoorsObject(201, 4, this.hide);
        this.totalRowHeight = -1;
        // Row caches are cleared because every row's visibility may have changed at once.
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
        // Bit 1 of manModify. -2 clears only that bit.
        this.manModify = (byte) (data ? (this.manModify | 1) : (this.manModify & -2));
        setDoorsObject(201, 5, this.manModify);
    }

}

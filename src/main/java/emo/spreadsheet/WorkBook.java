/*
 * Holds the spreadsheet model of one document: ordinary sheets in sheetVec, embedded table sheets
 * in tableSheetVec, format-table sheets in ftSheetVec keyed by sheet ID, and one SheetSetting per
 * view in bookViewModel, while book-wide settings live as units in the book's own DoorsSheet,
 * addressed as sheet ID 0. Editing commands read the selected sheets and ranges through the active
 * view, collect each sheet's change in an ECompoundEdit, record it with UndoHelper and call
 * mustSave. Most commands clear resetFlag for their duration and restore it in finally, so events
 * gathered meanwhile are sent in one pass by fireSSChanged and run. Opening goes through
 * recoverData, whose stages are guarded by bits of initOpenFlag so each runs once.
 */
package emo.spreadsheet;
import android.os.Handler;
import android.os.Message;
import com.syrotro.ui.dialog.SheetProtectCancelPadDialog;
import com.syrotro.ui.dialog.SheetProtectCancelPhoneVDialog;

import app.calc.function.FormulaUtil;
import app.common.strings.DocumentTypeStrings;
import emo.chart.model.AdjustChartAddrEdit;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.PasteLinkFactory;
import emo.interfaces.ss.SheetControlListener;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetPanel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.model.FormulaAdjusting;
import emo.ss.model.format.SheetRefTable;
import emo.ss.model.groupcache.GroupedDataCache;
import emo.ss.model.state.SheetSetting;
import emo.ss.model.state.SheetView;
import emo.system.link.pastelink.LinkUpdater;
import java.lang.reflect.Constructor;
import java.util.Vector;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.base.R;
import app.util.AwManager;
import emo.commonkit.ColorUtil;
import emo.commonkit.UndoHelper;
import emo.simpletext.model.undo.UndoEdit2;
import emo.fc.FCMethods;
import emo.fc.html.HtmlCellHandler;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.funcs.NameFunction;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.RangeOps;
import android.content.DialogInterface;
import android.os.Looper;
import app.ui.labels.HistoryLabels;
import emo.commonobj.AttrHelper;
import emo.doors.AttrUtil;
import emo.doors.FontDefaults;
import emo.interfaces.ss.PivotCellProvider;
import emo.main.ProgressDialogUtil;
import emo.ss.model.ArrayFormula;
import emo.ss.model.TrackOperate;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.edit.FillOperation;
import emo.ss.model.format.NotAttribute;
import emo.ss.filter.AutoFitter;
import emo.commonkit.SSUndoManager;
import emo.doors.DoorsRegistry;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.filter.MergeOps;
import java.io.File;
import emo.chart.model.ChartSeriesData;
import emo.commonkit.CellFactory;
import emo.commonkit.media.MediaFormats;
import emo.commonobj.IntList;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SheetViewInfo;
import emo.ss.dialog.edit.SheetNameRegistry;
import emo.ss.model.SharedFormulaAdjust;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.model.undo.MultiSupportEdit;
import emo.ss.filter.CalcServices;
import emo.ss.filter.CellAttrUtils;
import emo.system.link.ClipItem;
import com.android.java.awt.Color;
import com.android.java.awt.Font;
import emo.commonkit.ClassFactory;
import emo.commonkit.font.FontCache;
import emo.commonkit.number.NumberFormatter;
import emo.interfaces.ss.ActionHandler;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.ReferenceManager;
import emo.interfaces.ss.SheetTableView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.copy.CopyHelper;
import emo.ss.filter.PasteValidator;
import app.autosave.RealTimeSaver;
import app.chart.ChartObject;
import app.sheet.autofilter.CellValidator;
import app.editor.ShapeObject;
import com.android.java.awt.Image;
import emo.commonobj.StyledItem;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.doors.object.CellAddress;
import emo.interfaces.ss.CellEditorController;
import emo.simpletext.model.ElementUtil;
import emo.ss.calc.parser.token.CToken;
import emo.ss.dialog.edit.RangeEditHelper;
import emo.ss.model.DataTable;
import emo.ss.model.data.Name;
import emo.ss.pastelink.SSLinkManager;
import emo.ss1.ReferValues;
import emo.ss1.rowview.PositionIterator;
import android.content.Context;
import app.calc.function.FunctionUtil;
import app.range.BookProtection;
import app.range.store.RangeSelection;
import emo.chart.model.ApplicationChart;
import emo.commonkit.number.NumberFormatParser;
import emo.doors.WorkBookDocument;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.LinkRangeModel;
import emo.ss.list.ListFunction;
import emo.ss.model.data.CellItem;
import emo.ss.model.format.ConditionalFormatUtil;
import java.util.Iterator;
import app.util.DoorSheetUtils;
import emo.ss.model.SheetFormulaUtil;
import java.util.Arrays;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.content.ContentHolder;
import emo.commonkit.media.Media;
import emo.commonobj.Picture;
import emo.ss.pastelink.PasteLinkHelper;
import emo.graphics.function.GraphicsMediator;
import emo.ss.model.undo.ExtendEdit;
import emo.ss1.undo.UndoEdit;
import app.chart.view.ChartController;
import app.formula.parser.FormulaParser2;
import emo.commonkit.number.FormulaParsingException;
import emo.commonkit.number.NumberFormatClassifier;
import emo.doors.DoorsAttribute;
import emo.interfaces.ss.CellEditorHost;
import emo.simpletext.control.SimpleTextView;
import emo.ss.model.copy.RangePasteOperations;
import emo.ss.kit.ComposeElementKit;
import emo.commonkit.BitFlags;
import emo.ss1.EditDispatcher;

public class WorkBook extends AbstractETableModel implements AttributedObject, SpreadsheetBook, Runnable {

    /**
     * Cached active sheet. getSheet recomputes it from the active view on every call, and
     * setActiveSheet and setActiveViewID overwrite it, so code that reads the field directly sees
     * whatever the last of those calls stored.
     */
    private Worksheet actSheet;
    /**
     * Sheet ID of the bookViewModel entry in use. setActiveViewID writes it to book unit (1, 8)
     * and recoverBookData reads it back; most per-view lookups default to it when given -1.
     */
    private int activeViewID = 0;
    private STAttrStyleManager asm;
    /**
     * Mirrors book unit (1, 10); setAutoShapeHide writes both and recoverBookData restores the
     * field from the unit.
     */
    private boolean autoShapeHide;

    private SheetProtectCancelPadDialog sheetProtectCancelPadDialog;

    private DoorsSheet doorsSheet;
    /**
     * Nesting counter raised and lowered by setProtectMustSave. While it is above zero, mustSave,
     * msMustSave and mustSaveTimingly return at once; resetMustSave sets it back to zero.
     */
    private int protectMustSave;
    /**
     * When true, recoverSSData skips initOpen1 and the closing mustSave(false), so the external
     * reference refresh after open does not run.
     */
    private boolean cancelOpen = false;

    /**
     * Index of defAttr in libSet, kept in book unit (1, 2); -1 until initBookAttr, recoverBookAttr
     * or setBookAttr stores one.
     */
    public int bookAttrIndex = -1;
    /**
     * Bit set read and written by the flag methods: 1 by isHistoryFlag, 2 by isRefresh, 4 by
     * isNeedRecalc, 8 by isScrap, 0x20 by isMustSave, 0x40 by isMSMustSave, 0x80 by hasMSPassword
     * and 0x100 by isMustSaveTimingly.
     */
    private short bookFlagMask;
    /**
     * One entry per view. getSheetId is the view ID, getMode the ID of the sheet the view shows
     * and getWidths the selected sheet indexes; recoverBookViewModel may leave it null when no
     * view record is stored.
     */
    private SheetSetting[] bookViewModel;
    /**
     * Numbering arrays for new chart sheet names; element 0 holds the number last handed out and
     * the rest the numbers in use, sorted (see getSheetNameID and registerSheetNameID).
     */
    private int[] chartSheetID;
    /**
     * Handler and argument of the last repeatable command; setECtrlY stores them and processCtrlY
     * calls ctrlY.action(ctrlY_Obj), which for this book is the switch in action.
     */
    private ActionHandler ctrlY;

    /**
     * Default row height and column width in the book's units, computed by calculateDefaultWH;
     * both stay -1 for a book built with the non flag or before recovery computes them.
     */
    public int rowHeight = -1;
    public int columnWidth = -1;
    /**
     * -1 makes isMS false; any other value, such as the 1 set by the constructor with non true,
     * makes isMS true.
     */
    private int fcFlag = -1;
    private int[] spreadSheetID;
    public DCellAttr defAttr;

    public CellAttrSource libSet;
    /**
     * close waits on the monitor of the first element until the vector is empty, so each object
     * placed here must be removed and notified by its owner for close to return.
     */
    public Vector threadVec = new Vector();
    private DCellAttr standardAttr;

    private SheetPanel pasteManager;
    private IntObjectMap ftSheetVec;
    private SheetControlListener errorManager;
    /**
     * Progress bits of opening: 1 set by recoverBookData, 2 by recoverSSData, 4 by
     * recoverOthersData and 8 by initExternData; each method returns early when its bit is already
     * set.
     */
    private byte initOpenFlag;
    private boolean isCellPrecision;
    private String lastSavePath;
    private int lastTimeActiveViewID;

    /**
     * Table of references to other books. Several methods create it on demand (getNamesIndex,
     * getExternDataManagerFC, registReferData), others treat null as no references.
     */
    private SheetRefTable edm;
    private PasteLinkFactory linkManager;
    private RealTimeSaver mainSave;
    private Vector<DefinedName> nameVector;
    private DoorsWorkbook parent;
    private Vector<GroupedDataCache> pivotDataVector;
    private Object ctrlY_Obj;

    private Handler mHandler;
    private SheetProtectCancelPhoneVDialog sheetProtectCancelPhoneVDialog;
    /**
     * Result of the confirmation dialog in sureRemoveSheet, written by the dialog listener before
     * the nested message loop ends.
     */
    private boolean isContinue = false;
    /**
     * Ordinary sheets in tab order; indexes into this vector are the sheet indexes stored as
     * selections in bookViewModel.
     */
    private Vector<Worksheet> sheetVec = new Vector<>(0, 1);
    private Vector<Worksheet> tableSheetVec;

    /**
     * The second constructor argument reaches addSpreadSheet(int) as a sheet count, so this form
     * adds no sheets.
     */
    public WorkBook(DoorsWorkbook parent) {
        this(parent, 0);
    }

    public WorkBook(DoorsWorkbook parent, int sheetID) {

        this(parent, sheetID, false);
    }

    /**
     * With non true the book is marked through setFCFlag(1) so isMS is true, and defAttr,
     * rowHeight and columnWidth are left unset; otherwise the default attribute and sizes are
     * built first. The two flag setters fill bits 1 and 2 of book unit (2, 6), and sheetID is then
     * used as a count: 3 creates sheets with IDs 1, 2 and 3.
     */
    public WorkBook(DoorsWorkbook parent, int sheetID, boolean non) {
        initBook(parent);

        if (non) {
            setFCFlag(1);
        } else {
            initBookAttr();
            calculateDefaultWH();
        }
        setExpandChars(true);
        setSyllabelBreakLines(true);

        addSpreadSheet(sheetID);
    }

    /**
     * Builds a sheet for each ID, each with its own auxiliary DoorsSheet created under ID +
     * 100000, and files it by the type SheetUtils.getNumberType returns: 0 into sheetVec, 20 into
     * ftSheetVec, 10 into tableSheetVec; a sheet of any other type is built but not kept. No
     * default attribute is created here.
     */
    public WorkBook(DoorsWorkbook parent, int[] sheetIDs) {

        initBook(parent);
        Sheet v;
        int id;
        Vector<Worksheet> vector;
        for (int i = 0; i < sheetIDs.length; i++) {
            id = SheetUtils.getNumberType(sheetIDs[i]);
            v = new Sheet(
                    this,
                    DocumentTypeStrings.sheetText + sheetIDs[i], sheetIDs[i],
                    getParent().createAuxSheet(sheetIDs[i] + 100000, -1, -1),
                    true,
                    true, (byte) id);
            if (id == 0) {
                if (sheetVec == null) {
                    sheetVec = new Vector<>();
                }
                vector = sheetVec;
            } else if (id == 20) {
                if (ftSheetVec == null) {
                    ftSheetVec = new IntObjectMap();
                }
                ftSheetVec.put(sheetIDs[i], v);
                continue;
            } else if (id == 10) {
                if (tableSheetVec == null) {
                    tableSheetVec = new Vector<>();
                }
                vector = tableSheetVec;
            } else {
                continue;
            }
            vector.add(v);
        }
    }

    /**
     * Rounds up to the next multiple of 8: 70 has remainder 6 and becomes 72, 64 stays 64. A
     * negative input has a non-positive remainder and comes back unchanged.
     */
    private int adapt8Times(int i) {
        int surplus = i % 8;
        if (surplus > 0) {
            i += 8 - surplus;
        }
        return i;
    }

    /**
     * A null sheet passes -1 as the position, which makes addSheet(int, int[]) append one sheet at
     * the end; otherwise the new sheet is inserted at the index of the given sheet.
     */
    private Worksheet addSheetBefore1(Worksheet sheet) {
        return this.addSheet(sheet == null ? -1 : sheet.getID(), new int[]{sheet == null ? -1 : this.getSheetIndex(sheet.getID())});
    }

    /**
     * True when every visible sheet index is part of the current selection; removeSheet uses it to
     * refuse deleting all visible sheets.
     */
    private boolean allVisiableSelected() {
        int size = sheetVec.size();
        for (int i = 0; i < size; i++) {
            if (!sheetVec.get(i).isHide() && !isSelected(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test as allVisiableSelected but against an explicit array, matched by identity;
     * notFound is reset to 1 for every visible sheet and cleared when the sheet is found.
     */
    private boolean allVisibleSelected(Worksheet[] sheets) {
        int size = sheetVec.size();
        int i = 0;
        while (true) {
            int notFound = 1;
            if (i >= size) {
                return true;
            }
            Worksheet sheet = sheetVec.get(i);
            if (!sheet.isHide()) {
                for (int j = sheets.length - 1; j >= 0; j--) {
                    if (sheet == sheets[j]) {
                        notFound = 0;
                        break;
                    }
                }
                if (notFound != 0) {
                    return false;
                }
            }
            i++;
        }
    }

    /**
     * Recalculates through the given adjustment and then posts an empty message to mHandler, which
     * is assigned only in sureRemoveSheet.
     */
    private void recalculateAndNotify(FormulaAdjusting adjusting) {
        adjusting.recalculate(this);
        Message message = mHandler.obtainMessage();
        mHandler.sendMessage(message);
    }

    /**
     * Chooses between a batch recalculation and a full book recalculation. For a book with isMS
     * true, a book without the refresh flag gets the batch; for others the batch needs a file type
     * of at least 3, no import in progress and either recalc type 1 or no refresh flag. For
     * example a non-MS book of file type 2 always takes DepUtil.recalcBook. Ordinary and table
     * sheets are handled together.
     */
    private void buildDependencyTree() {
        if (this.sheetVec == null && this.tableSheetVec == null) {
            return;
        }
        int rebuild = (isMS() ? !isRefresh() : mainSave.getFileType() >= 3 && !mainSave.isImporting() && (getRecalcType() == 1 || !isRefresh()))
                ? 0 : 1;
        Vector vector = new Vector<>();
        Vector<Worksheet> sheetVec = this.sheetVec;
        if (sheetVec != null) {
            vector.addAll(sheetVec);
        }
        Vector<Worksheet> tableSheetVec = this.tableSheetVec;
        if (tableSheetVec != null) {
            vector.addAll(tableSheetVec);
        }
        // Sheets are announced to the recalculator before either recalculation, so dependency data
        // exists for both paths.
        Recalculator.onSheetsChanged(this, (Worksheet[]) vector.toArray(new Worksheet[vector.size()]), true);
        if (rebuild != 0) {
            DepUtil.recalcBook(this, vector);
        } else {
            DepUtil.recalcBatch(this, vector, false, true);
        }
    }

    /**
     * The column width is first value times 8 plus second value from
     * SheetUtils.getDefaultCellSize, rounded up by adapt8Times: values 7 and 5 give 61, stored as
     * 64. The row height comes from the default attribute, so defAttr must be set before this
     * runs.
     */
    private void calculateDefaultWH() {
        rowHeight = AutoFitter.getAttrHeight(defAttr);
        int[] charSize = SheetUtils.getDefaultCellSize(this);
        columnWidth = adapt8Times(charSize[0] * 8 + charSize[1]);
    }

    /**
     * True only if some sheet outside the given set is visible and is not named
     * HistoryLabels.history, so at least one such sheet stays shown.
     */
    private boolean canHideSheets(Worksheet[] sheets) {
        // Walks from the last sheet and stops at the first qualifying one, so the cost depends on
        // where a visible sheet sits.
        for (int i = sheetVec.size() - 1; i >= 0; i--) {
            Worksheet sheet = sheetVec.get(i);
            if (!inSheets(sheets, sheet) && !sheet.isHide() && !sheet.getName().equals(HistoryLabels.history)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A sheet can have rows unhidden only while its unit (216, 0) is absent; setRowHide and
     * setRowHide1 skip sheets failing this test when unhiding.
     */
    public static boolean canUnhide(SpreadsheetBook book, Worksheet sheet) {
        return book.getDoorsUnit(sheet.getID(), 216, 0) == null;
    }

    /**
     * Every view whose shown sheet is one of sheetIDs is switched to newID; deleteSheets(int[])
     * and removeHistorySheet call it so no view keeps pointing at a removed sheet.
     */
    private void changeBookViewSheetID(int[] sheetIDs, int newID) {
        SheetSetting[] bookViewModel = this.bookViewModel;
        if (bookViewModel == null) {
            return;
        }
        for (int i = bookViewModel.length - 1; i >= 0; i--) {
            int sheetID = this.bookViewModel[i].getMode();
            for (int j = sheetIDs.length - 1; j >= 0; j--) {
                if (sheetID == sheetIDs[j]) {
                    this.bookViewModel[i].setMode(newID);
                    break;
                }
            }
        }
    }

    private void changeRangeAttribute(DCellAttr attr, ECompoundEdit edit, int type) {
        changeRangeAttribute(getSelectSheets(), getSelectVector(), attr, edit, type);
    }

    /**
     * Returns false when any view entry is null, or when book unit (1, 8) is set and some sheet
     * with a positive ID has no view model for the active view; otherwise true. Both loops run
     * from the end of their arrays.
     */
    private boolean checkAllStatus() {
        int length = bookViewModel.length;
        while (true) {
            int i = length - 1;
            if (length <= 0) {
                break;
            }
            if (bookViewModel[i] == null) {
                return false;
            }
            length = i;
        }
        int size = sheetVec.size();
        while (true) {
            int i = size - 1;
            if (size <= 0) {
                return true;
            }
            Worksheet sheet = sheetVec.get(i);
            if (sheet != null && sheet.getID() > 0 && getDoorsUnit(0, 1, 8) != null
                    && (emo.ss.model.state.SheetView) sheet.getSheetViewModel(activeViewID) == null) {
                return false;
            }
            size = i;
        }
    }

    /**
     * Closes the sheets from last to first; a null vector is ignored.
     */
    private void closeSheet(Vector<Worksheet> vector) {
        if (vector != null) {
            for (int i = vector.size() - 1; i >= 0; i--) {
                vector.get(i).close();
            }
        }
    }

    /**
     * Listeners hear of the deletion (type 3) before anything is removed. For books with isMS
     * false it also detaches links, named ranges and chart references of the sheets and discards
     * all undo history, so a deletion cannot be undone. The returned index is where the last sheet
     * of the array sat at the moment it was removed, or -1 when it was not in sheetVec; removing
     * indexes 2 and 4 in that order returns 3, because the first removal shifts the second sheet
     * down.
     */
    private int deleteSheets(Worksheet[] sheets) {
        fireBookChanged(sheets, 3, null);
        Vector<Worksheet> vector = new Vector<>();
        int length = sheets.length;
        int[] ids = new int[length];
        for (int i = 0; i < length; i++) {
            ids[i] = sheets[i].getID();
            vector.add(sheets[i]);
        }
        DepUtil.refreshSheetsFlag(this, vector, true);
        if (!isMS()) {
            parent.getLinkManager().clearAuxSheetLinks(sheets);
            NameFunction nameFunction = NameFunction.getFunction(this);
            if (nameFunction != null) {
                nameFunction.removeSheets(sheets);
            }
            CopyHelper2.clearCopyState();
            CopyHelper2.clearCopyState();
            LinkUpdater.refresh(parent);
            NameFunction functionCache = NameFunction.getFunction(this);
            if (functionCache != null) {
                functionCache.removeSheets(sheets);
            }
            new AdjustChartAddrEdit(getBookName(), ids).removeSheet();
            if (UndoHelper.getUndoManager() != null) {
                UndoHelper.getUndoManager().discardAllEdits();
            }
        }
        String[] names = new String[length];
        int index = 0;
        for (int i = 0; i < length; i++) {
            index = sheetVec.indexOf(sheets[i]);
            if (index != -1) {
                // View selections are adjusted while the sheet is still in sheetVec, so its index
                // is valid for the adjustment.
                RangeOps.adjustSheetReferences(this, bookViewModel, sheetVec, index, activeViewID, 1);
                DataTable.clearDoorsUnit(this, sheets[i].getID());
                boolean hasUnit = getDoorsUnit(sheets[i].getID(), 201, 42) instanceof Integer;
                sheetVec.remove(sheets[i]);
                names[i] = sheets[i].getName();
            }
        }
        // Sheet names are collected during removal so references to other books that use those
        // names can be refreshed afterwards.
        SheetTransfer.refreshExternNames(this, names);
        SheetTransfer.doNothing();
        Recalculator.onSheetsChanged(this, sheets, false);
        Recalculator.onSheetOperation(this);
        return index;
    }

    /**
     * A null vector is ignored; all is passed on to DepUtil.refreshSheetsFlag unchanged.
     */
    private void disposeDependencyTree(Vector<Worksheet> vector, boolean all) {
        if (vector == null) {
            return;
        }
        DepUtil.refreshSheetsFlag(this, vector, all);
    }

    /**
     * Removes every ordinary sheet, then the auxiliary DoorsSheets with the fixed IDs 600009,
     * 600010 and 265537, and 600007 only when a reference table exists. A book with no
     * format-table or table sheets left is disposed entirely; a book that keeps table sheets drops
     * only the views of type 0, and one with format-table sheets only drops all views.
     */
    private void disposeSS() {
        parent.mustSave();
        if (parent == null) {
            return;
        }
        Vector<Worksheet> sheetVec = this.sheetVec;
        if (sheetVec != null && sheetVec.size() > 0) {
            Worksheet[] sheets = new Worksheet[this.sheetVec.size()];
            this.sheetVec.toArray(sheets);
            deleteSheets(sheets);
            disposeSheet(sheets);
        }
        DoorsSheet doorsSheet = parent.getDoorsSheet(600009);
        if (doorsSheet != null) {
            parent.removeDoorsSheet(doorsSheet);
        }
        DoorsSheet doorsSheet1 = parent.getDoorsSheet(600010);
        if (doorsSheet1 != null) {
            parent.removeDoorsSheet(doorsSheet1);
        }
        DoorsSheet doorsSheet2 = parent.getDoorsSheet(265537);
        if (doorsSheet2 != null) {
            parent.removeDoorsSheet(doorsSheet2);
        }
        if (edm != null) {
            DoorsSheet doorsSheet3 = parent.getDoorsSheet(600007);
            if (doorsSheet3 != null) {
                parent.removeDoorsSheet(doorsSheet3);
            }
        }
        IntObjectMap ftSheetVec = this.ftSheetVec;
        if (ftSheetVec == null || ftSheetVec.size() <= 0) {
            Vector<Worksheet> tableSheetVec = this.tableSheetVec;
            if (tableSheetVec == null || tableSheetVec.size() <= 0) {
                ((EditDispatcher) libSet).release();
                parent.setDocumentInfo(null);
                dispose();
                return;
            }
        }
        Vector<Worksheet> tableSheetVec = this.tableSheetVec;
        if (tableSheetVec != null && tableSheetVec.size() > 0) {
            for (int i = bookViewModel.length - 1; i >= 0; i--) {
                int viewID = bookViewModel[i].getSheetId();
                if (SheetUtils.getNumberType(viewID) == 0) {
                    removeBookViewModel(viewID);
                }
            }
        } else {
            SheetUtils.disposeObject(bookViewModel);
            bookViewModel = null;
        }
    }

    /**
     * Disposes in reverse order and nulls each slot, so the caller's array holds only nulls
     * afterwards.
     */
    private void disposeSheet(Worksheet[] sheets) {
        if (sheets == null) {
            return;
        }
        for (int i = sheets.length - 1; i >= 0; i--) {
            sheets[i].dispose();
            sheets[i] = null;
        }
    }

    /**
     * Writes one value through fillRange and may give a new cell a derived attribute: only when a
     * non-null value goes into a cell with no value and an entire attribute index below 1, and
     * both automatic and extended formatting are enabled, is the index from
     * RangeOps.getBorderIndex applied. For a ComposeElement a copy is made in the sheet's
     * auxiliary sheet, the attribute is applied to the copy and the copy stored, after which the
     * original element is released.
     */
    private ECompoundEdit fillSingleCell(Worksheet sheet, int row, int col, Object value) {
        ECompoundEdit edit = new ECompoundEdit();
        int newCell = value != null && sheet.getCellValue(row, col) == null && sheet.getEntireAttrIndex(row, col) < 1 ? 1 : 0;
        edit.addEdit(sheet.fillRange(row, col, 1, 1, value, 5));
        if (newCell != 0 && SheetOptions.isAutoFormatEnabled() && SheetOptions.isExtendFormatEnabled()) {
            int attrIndex = RangeOps.getBorderIndex(this, sheet, row, col, value);
            if (attrIndex != -1) {
                sheet.setAttrIndex(row, col, attrIndex, 1);
                DCellAttr attr = libSet.getCellAttrByIndex(attrIndex);
                if (value instanceof Number) {
                    // number format 6 stores the typed value scaled by 1/100
                    if (attr.hasNumber && attr.numberIndex == 6) {
                        sheet.setCellValue(row, col, new Double(((Number) value).doubleValue() / 100.0));
                    }
                } else if (value instanceof ComposeElement) {
                    ComposeElement element = (ComposeElement) value;
                    DoorsSheet auxSheet = sheet.getAuxSheet();
                    ComposeElement copy = (ComposeElement) element.clone(auxSheet, -1, auxSheet, -1, 0);
                    ComposeElementKit.applyCellAttr(sheet, copy, attr);
                    sheet.setCellValue(row, col, copy);
                }
            }
        }
        sheet.getAttribute(row, col);
        if (value instanceof ComposeElement) {
            SheetUtils.releaseElement((ComposeElement) value);
        } else if (value instanceof SheetFormula) {
            ((SheetFormula) value).getTokenArray();
        }
        new Vector<>().add(new BasicRange(row, col, row, col));
        edit.end();
        return edit;
    }

    /**
     * Shorthand that passes no data with the change.
     */
    private void fireBookChanged(Worksheet[] sheets, int type, ECompoundEdit edit) {
        fireBookChanged(sheets, type, null, edit);
    }

    /**
     * Gives each function handler in funVec a dispose call; a null vector means nothing is
     * registered.
     */
    private void fireDispose() {
        Vector<FunctionHandler> funVec = this.funVec;
        if (funVec == null) {
            return;
        }
        int size = funVec.size();
        for (int i = 0; i < size; i++) {
            this.funVec.get(i).dispose();
        }
    }

    /**
     * Handlers are told before the sheets, so a handler's edits come first in the shared
     * ECompoundEdit.
     */
    private void fireFunChanged(Worksheet[] sheets, FunctionChange change, ECompoundEdit edit) {
        Vector<FunctionHandler> funVec = this.funVec;
        int i = 0;
        if (funVec != null) {
            int size = funVec.size();
            for (int j = 0; j < size; j++) {
                this.funVec.get(j).funChanged(change, edit);
            }
        }
        for (; i < sheets.length; i++) {
            sheets[i].fireFunChanged(change, edit);
        }
    }

    /**
     * Tells every other registered book that this one exists, as change type 5 with this book as
     * the data; books without a spreadsheet model are skipped.
     */
    private void fireNewBook() {
        Vector<DoorsWorkbook> documents = DoorsRegistry.getBooks();
        if (documents != null && documents.size() > 0) {
            int size = documents.size();
            while (true) {
                int i = size - 1;
                if (size <= 0) {
                    return;
                }
                SpreadsheetBook book = documents.get(i).getSpreadsheetBook();
                if (book != null && book != this) {
                    book.fireBookChanged(null, 5, this, null);
                }
                size = i;
            }
        }
    }

    /**
     * Saves in a fixed order: ordinary sheets, table sheets, format-table sheets, then the
     * function handlers.
     */
    private void fireSave() {
        int size = sheetVec.size();
        int i = 0;
        for (int j = 0; j < size; j++) {
            sheetVec.get(j).fireSave();
        }
        Vector<Worksheet> tableSheetVec = this.tableSheetVec;
        int tableCount = tableSheetVec != null ? tableSheetVec.size() : 0;
        for (int j = 0; j < tableCount; j++) {
            this.tableSheetVec.get(j).fireSave();
        }
        IntObjectMap ftSheetVec = this.ftSheetVec;
        if (ftSheetVec != null) {
            Object[] values = ftSheetVec.values();
            for (Object value : values) {
                ((Worksheet) value).fireSave();
            }
        }
        Vector<FunctionHandler> funVec = this.funVec;
        if (funVec == null) {
            return;
        }
        int funCount = funVec.size();
        for (; i < funCount; i++) {
            this.funVec.get(i).save();
        }
    }

    /**
     * Finds the entry whose view ID equals activeViewID; unlike getBookViewModel(int) it does not
     * skip null entries.
     */
    private SheetSetting getActiveBookViewModel() {
        SheetSetting[] bookViewModel = this.bookViewModel;
        if (bookViewModel == null) {
            return null;
        }
        int length = bookViewModel.length;
        for (int i = 0; i < length; i++) {
            if (this.bookViewModel[i].getSheetId() == activeViewID) {
                return this.bookViewModel[i];
            }
        }
        return null;
    }

    /**
     * Returns the index of the last character that is not a digit, or 0 when every character is a
     * digit or the text is empty. For "Sheet12" that is 4, the 't'; for "Chart" it is 4, the last
     * index, which tells the caller the name has no trailing digits.
     */
    private int getDigitPoint(String text) {
        for (int i = text.length() - 1; i >= 0; i--) {
            if (!Character.isDigit(text.charAt(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Linear search from the end; null entries are skipped and a null vector gives null.
     */
    private Worksheet getSheet(Vector<Worksheet> vector, int id) {
        if (vector == null) {
            return null;
        }
        int size = vector.size();
        while (true) {
            int i = size - 1;
            if (size <= 0) {
                return null;
            }
            Worksheet sheet = vector.get(i);
            if (sheet != null && sheet.getID() == id) {
                return sheet;
            }
            size = i;
        }
    }

    /**
     * Names are compared with SheetUtils.equalsSheetName, not equals; a null or empty name gives
     * null without searching.
     */
    private Worksheet getSheet(Vector<Worksheet> vector, String name) {
        if (vector != null && name != null && name.length() != 0) {
            int size = vector.size();
            while (true) {
                int i = size - 1;
                if (size <= 0) {
                    return null;
                }
                Worksheet sheet = vector.get(i);
                if (SheetUtils.equalsSheetName(name, sheet.getName())) {
                    return sheet;
                }
                size = i;
            }
        }
        return null;
    }

    /**
     * Returns null instead of throwing for a null vector or an index out of range.
     */
    private Worksheet getSheetFromIndex(Vector<Worksheet> vector, int index) {
        if (vector != null && index >= 0 && index < vector.size()) {
            return vector.get(index);
        }
        return null;
    }

    /**
     * Returns the position of the sheet with the given ID, or -1; entries must not be null here.
     */
    private int getSheetIndex(Vector<Worksheet> vector, int id) {
        if (vector != null) {
            int size = vector.size();
            while (true) {
                int i = size - 1;
                if (size <= 0) {
                    return -1;
                }
                if (vector.get(i).getID() == id) {
                    return i;
                }
                size = i;
            }
        }
        return -1;
    }

    /**
     * Matches by identity, not by ID.
     */
    private int getSheetIndex(Vector<Worksheet> vector, Worksheet sheet) {
        if (vector != null) {
            int size = vector.size();
            while (true) {
                int i = size - 1;
                if (size <= 0) {
                    return -1;
                }
                if (vector.get(i) == sheet) {
                    return i;
                }
                size = i;
            }
        }
        return -1;
    }

    /**
     * Element 0 holds the next free number, the rest the sorted numbers in use;
     * returns a new array with the next free number inserted and stored in element 0.
     */
    private int[] getSheetNameID(int[] ids) {
        // A null array starts numbering with {1, 1}. Because the search begins at element 0 plus
        // one, numbers below the last one handed out are not reused: {2, 1, 2, 4} gives next 3,
        // finds 4 above it and returns {3, 1, 2, 3, 4}; {1, 1} returns {2, 1, 2}.
        if (ids == null) {
            return new int[]{1, 1};
        }
        int next = ids[0] + 1;
        int length = ids.length;
        for (int i = 1; i < length; i++) {
            if (ids[i] == next) {
                next++;
            } else if (ids[i] > next) {
                int[] result = new int[length + 1];
                System.arraycopy(ids, 1, result, 1, i - 1);
                result[i] = next;
                result[0] = next;
                System.arraycopy(ids, i, result, i + 1, length - i);
                return result;
            }
        }
        int[] result = new int[length + 1];
        System.arraycopy(ids, 1, result, 1, length - 1);
        result[length] = next;
        result[0] = next;
        return result;
    }

    /**
     * Identity test used by canHideSheets.
     */
    private boolean inSheets(Worksheet[] sheets, Worksheet sheet) {
        for (int i = sheets.length - 1; i >= 0; i--) {
            if (sheet == sheets[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order is needed: the document info is set before libSet, which depends on the book
     * DoorsSheet with ID 0, and fireNewBook runs last so other books see a fully linked model.
     */
    private void initBook(DoorsWorkbook parent) {
        this.parent = parent;
        parent.setDocumentInfo(this);
        mainSave = this.parent.getMainSave();
        doorsSheet = this.parent.getDoorsSheet(0);

        libSet = new EditDispatcher(this, doorsSheet);

        FormulaUtil.setLargeFormatFlag(parent);

        fireNewBook();
    }

    /**
     * defAttr is interned in libSet and its index stored in book unit (1, 2), the same unit
     * recoverBookAttr reads back; libSet must already exist.
     */
    private void initBookAttr() {

        defAttr = new DCellAttr();
        defAttr.hasEnName = true;
        defAttr.isLocked = true;
        defAttr.hasLocked = true;
        defAttr.hasComplexTextName = true;
        defAttr.hasSize = true;
        bookAttrIndex = libSet.getAttrIndex2(defAttr);
        setDoorsUnit(0, 1, 2, bookAttrIndex);

        // the styles module is optional and loaded by name
        try {
            Class cls = Class.forName("emo.ss.style.StylesManager");
            Constructor constructor = cls.getConstructor(new Class[]{SpreadsheetBook.class});
            constructor.newInstance(new Object[]{this});
        } catch (Exception ignored) {

        }
    }

    /**
     * Runs once, guarded by bit 8. When mainSave.mapIndex(0) is below 39 and row 16 of the book
     * store has no units, no table is created; otherwise the table needs at least 2 rows in
     * DoorsSheet 600007. A value below 40 loads the table from units before the index is rebuilt.
     */
    private void initExternData() {
        if ((initOpenFlag & 0x8) != 0) {
            return;
        }
        initOpenFlag = ((byte) (initOpenFlag | 0x8));
        SheetTransfer.doNothing();

        int fileVersion = mainSave.mapIndex(0);
        if (fileVersion < 39) {
            if (SheetUtils.getUnitCount(doorsSheet, 16) <= 0) {
                return;
            }
            edm = new SheetRefTable(this);
            edm.loadRefTable();
        }

        if (SheetUtils.getRowCount(getDoorsSheet(600007)) < 2) {
            return;
        }
        edm = (edm == null ? new SheetRefTable(this) : edm);

        if (fileVersion < 40) {
            edm.loadRefTable();
        }
        edm.rebuildIndex();
    }


    // ============================================
    // 初始化方法
    // ============================================

    private void initOpen() {
        // The open status is reset only for a document opened in the foreground; a background book
        // stops after loading the table, and a foreground one refreshes it and leaves it suspended
        // until ptgTabSheet resumes it.
        if (!isBackground()) {
            FCMethods.open_status = -1;
        }
        initExternData();
        if (isBackground()) {
            return;
        }
        if (edm != null) {
            edm.refreshAll();
            edm.setSuspended(true);
        }
    }

    /**
     * Synchronises the recalculation state first, then refreshes every reference to other books.
     */
    private void initOpen1() {
        SheetTransfer.syncRecalcState(this);
        SheetTransfer.refreshAllReferData(this, true);
    }

    /** 判断选择的单元格式是否文本格式
     */
    private boolean isTextFormat1(Worksheet sheet, int row, int col) {
        // A null sheet counts as not text; the check is delegated to SheetUtils, unlike the public
        // isTextFormat.
        if (sheet != null) {
            return SheetUtils.isTextFormat(CellAttrUtil.getEntireCellAttrFromLib(libSet, sheet, row, col));
        }
        return false;
    }

    private boolean isValidUnit(int rowIndex, int colIndex) {
        return (colIndex >= 201 && colIndex < 101) || rowIndex == 0;
    }

    // ============================================
    // 事件处理
    // ============================================

    /** 处理所有表及选中表的事件, 并派送事件, 必要时重算.
     */
    private void processEvetns() {

        // resetFlag is cleared so fireSSChanged calls made while sheets process their events do
        // not re-enter run; it is set again at the end.
        resetFlag = false;

        Vector<Worksheet> sheet_vec = getSheetVector();
        int size = sheet_vec != null ? sheet_vec.size() : 0;
        Worksheet s;
        long events;
        boolean needRecal = false;

        // Events are handled for every sheet and then for the selected sheets; a sheet processed
        // in the first pass has cleared its events and is skipped in the second. Any event with
        // bit 0x10000 asks for the book recalculation after both passes.
        for (int i = size - 1; i >= 0; i--) {
            s = sheet_vec.get(i);
            events = s.getEvents();
            if (events != 0) {
                needRecal |= (events & 0x10000L) != 0;
                s.processEvents();
                event.setEvent(getActiveSheetID(), events);
                s.clearEvents();
            }
        }

        Worksheet s1[] = getSelectSheets();
        size = s1 != null ? s1.length : 0;
        for (int i = size - 1; i >= 0; i--) {
            s = s1[i];
            events = s.getEvents();
            if (events != 0) {
                needRecal |= (events & 0x10000L) != 0;
                s.processEvents();
                event.setEvent(getActiveSheetID(), events);
                s.clearEvents();
            }
        }
        if (needRecal) {
            Recalculator.recalcBookEntry(this);
        }
        resetFlag = true;
    }

    /**
     * Used by recoverSSData when no ordinary sheets need recovery: table sheets still need the
     * reference table loaded and resumed.
     */
    private void ptgTabSheet() {
        if (tableSheetVec != null && tableSheetVec.size() != 0) {
            initOpen();
            if (edm != null) {
                edm.setSuspended(false);
            }
        }
    }

    // ============================================
    // 书属性操作
    // ============================================

    /** 恢复书属性.
     */
    private void recoverBookAttr() {
        // The stored index is read first; a missing or wrong-typed unit keeps the current
        // bookAttrIndex. The styles manager is created here as in initBookAttr, but a failure is
        // printed.
        Object obj = getDoorsUnit(0, 1, 2);
        if (obj instanceof Integer) {
            bookAttrIndex = (Integer)obj;
        }
        try {
            Class handlerClass = Class.forName("emo.ss.style.StylesManager");
            Constructor style = handlerClass.getConstructor(new Class[]{SpreadsheetBook.class});
            style.newInstance(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // With no stored attribute a new default is built. An attribute without a lock setting is
        // cloned before it is changed, so the shared attribute in libSet stays untouched, and the
        // locked copy gets a new index.
        defAttr = libSet.getCellAttr(bookAttrIndex);
        if (defAttr == null) {
            initBookAttr();
        } else if (!defAttr.hasLocked) {
            defAttr = (DCellAttr)defAttr.clone();
            defAttr.isLocked = true;
            defAttr.hasLocked = true;
            bookAttrIndex = libSet.getAttrIndex2(defAttr);
            setDoorsUnit(0, 1, 2, bookAttrIndex);
            ((EditDispatcher)libSet).clearStyleCache();
        }
    }

    /**
     * Runs once, guarded by bit 1. A unit of the wrong type is cleared rather than kept, so a bad
     * stored value falls back to the default next time. The precision flag comes from unit (10, 2)
     * of DoorsSheet 600001.
     */
    private void recoverBookData() {
        if ((initOpenFlag & 1) != 0) return;

        recoverBookAttr();
        calculateDefaultWH();
        Object obj = getDoorsUnit(0, 1, 8);
        if (obj instanceof Integer) {
            activeViewID = (Integer)obj;
        } else if (obj != null) {
            setDoorsUnit(0, 1, 8, null);
        }
        obj = getDoorsUnit(0, 1, 10);
        if (obj instanceof Boolean) {
            autoShapeHide = (Boolean)obj;
        } else if (obj != null) {
            setDoorsUnit(0, 1, 10, null);
        }
        isCellPrecision = getDoorsUnit(600001, 10, 2) == Boolean.TRUE;

        // Names and views are restored before libSet.reset, and the guard bit is set last.
        recoverName();
        recoverBookViewModel();
        libSet.reset();
        initOpenFlag |= 1;
    }

    private void recoverBookViewModel() {
        // Book unit (11, 1) holds the rows of the book store that carry one view record each. A
        // view whose shown sheet no longer exists is dropped and the array compacted; negative
        // selection indexes are raised to 0.
        Object obj = getDoorsUnit(0, 11, 1);
        if (obj instanceof int[]) {
            int rows[] = (int[])obj;
            int lens = rows.length;
            bookViewModel = new SheetSetting[rows.length];
            int err = 0;
            for (int i = 0; i < lens; i++) {
                bookViewModel[i] = new SheetSetting(this);
                bookViewModel[i].setRow(rows[i]);
                bookViewModel[i].recoverData();
                if (getSheet(bookViewModel[i].getMode()) == null) {
                    bookViewModel[i] = null;
                    err++;
                } else {
                    int[] indxs = bookViewModel[i].getWidths();
                    for (int k = 0; k < indxs.length; k++) {
                        if (indxs[k] < 0) indxs[k] = 0;
                    }
                }
            }
            if (err > 0) {
                SheetSetting[] tmp = new SheetSetting[lens - err];
                int k = 0;
                for (int i = 0; i < lens; i++) {
                    if (bookViewModel[i] != null) {
                        tmp[k++] = bookViewModel[i];
                    }
                }
                bookViewModel = tmp;
                lens = bookViewModel.length;
            }

            // A view whose shown sheet is of a different type is repaired: an ordinary view gets
            // the first ordinary sheet, a table view shows its own sheet. A table view's selection
            // is always the single index of its sheet.
            for (int i = 0; i < lens; i++) {
                byte type = SheetUtils.getNumberType(bookViewModel[i].getSheetId());
                if (type != SheetUtils.getNumberType(bookViewModel[i].getMode())) {
                    if (type == 0) {
                        Worksheet sheet = getSheetFromIndex(type, 0);
                        if (sheet != null) {
                            bookViewModel[i].setMode(sheet.getID());
                        }
                    } else if (type == 10) {
                        bookViewModel[i].setMode(bookViewModel[i].getSheetId());
                    }
                }
                if (type == 10) {
                    int sheetIndex = getSheetIndex(bookViewModel[i].getMode());
                    int indexs[] = bookViewModel[i].getWidths();
                    if (indexs == null || indexs.length > 1) {
                        indexs = new int[] {sheetIndex};
                    } else {
                        indexs[0] = sheetIndex;
                    }
                    bookViewModel[i].setWidths(indexs);
                }

                // The first view matching activeViewID sets actSheet, and lastTimeActiveViewID
                // becomes the next view's ID, or the previous one's for the last view. With views
                // A, B, C and B active it is C; with C active it is B; with only A it is A.
                if (actSheet != null || bookViewModel[i].getSheetId() != activeViewID) {
                    continue;
                }
                actSheet = getSheet(bookViewModel[i].getMode());
                if (i + 1 < lens) {
                    lastTimeActiveViewID = bookViewModel[i + 1].getSheetId();
                } else {
                    lastTimeActiveViewID = i - 1 >= 0 ? bookViewModel[i - 1].getSheetId() : bookViewModel[0].getSheetId();
                }
            }
        } else if (obj != null) {
            setDoorsUnit(0, 11, 1, null);
        }
    }

    /** 恢复已命名的名称对象*/
    private void recoverName() {
        // A NameFunction is built only when book row 21, where setNamedVector stores the names,
        // holds data.
        Object obj = getDoorsRowObject(0, 21);
        if (obj != null) {
            new NameFunction(this, true);
        }
    }

    /** 注册各表的表名序号 */
    private void registerSheetNameID(Vector<Worksheet> sheets) {
        // Registers the numbering of every sheet name, last to first; null is ignored.
        if (sheets == null) {
            return;
        }
        for (int i = sheets.size() - 1; i >= 0; i--) {
            registerSheetNameID(sheets.get(i));
        }
    }

    /** 将表名中前缀之后的序号按顺序插入序号集 */
    private int[] registerSheetNameID(String matchString, String value, int nameID[]) {
        // Element 0 is never changed here; only the sorted part after it grows. With prefix
        // "sheet", value "sheet3" and {2, 1, 4} the result is {2, 1, 3, 4}; a null array becomes
        // {0, 3}; a number already present, a number of 0 or less, a value without the prefix and
        // a suffix that ColorUtil.parseInteger rejects or throws on all return the array as it
        // was.
        int ret[] = nameID;
        int strLen = matchString.length();
        try {
            if (value.startsWith(matchString)) {
                Integer id = ColorUtil.parseInteger(value.substring(strLen));
                if (id != null) {
                    int number = id;
                    if (number <= 0) {
                        return ret;
                    }
                    if (nameID == null) {
                        nameID = ret = new int[] {0, number};
                    } else {
                        int len = nameID.length;
                        for (int i = 1; i < len; i++) {
                            if (number == nameID[i]) {
                                return ret;
                            }
                            if (number < nameID[i]) {
                                int iv[] = new int[len + 1];
                                System.arraycopy(nameID, 0, iv, 0, i);
                                iv[i] = number;
                                System.arraycopy(nameID, i, iv, i + 1, len - i);
                                return iv;
                            }
                        }
                        // Reached only when number is larger than every stored number, so it is
                        // appended at the end.
                        if (ret == nameID) {
                            int iv[] = new int[len + 1];
                            System.arraycopy(nameID, 0, iv, 0, len);
                            iv[len] = number;
                            nameID = ret = iv;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return ret;
        }
        return ret;
    }

    /**
     * Only a changed name updates external names, notifies handlers (type 33) and registers the
     * numbering; the book is marked changed and tab listeners told (type 2) in every case, and the
     * result is always true.
     */
    private boolean renameSheet(Worksheet sheet, String newName) {
        String oldName = sheet.getName();
        if (!newName.equals(oldName)) {
            SheetTransfer.updateExternNames(this, oldName, newName);
            sheet.setName(newName);
            fireFunChanged(new Worksheet[] {sheet}, null, 33, null);
            registerSheetNameID(sheet);
        }
        mustSave();
        fireChangeSheet(2, getActiveViewID());
        return true;
    }

    /**
     * Each view is written back as a row of the book store. Rows from 101 up already exist and are
     * overwritten; a view without a stored row gets a new row from setDoorsRowObject, which starts
     * searching at 101. A view whose sheet is gone has its row disposed, and its slot in rows
     * stays 0, which the filter below uses to drop it from the list stored in unit (11, 1).
     */
    private void saveViewModel() {
        if (bookViewModel == null) return;
        int lens = bookViewModel.length;
        int rows[] = new int[lens];
        int err = 0;
        for (int i = 0; i < lens; i++) {
            int row = bookViewModel[i].getRow();
            if (getSheet(bookViewModel[i].getMode()) == null) {
                doorsSheet.disposeRowObject(row);
                err++;
            } else if (row >= 101) {
                rows[i] = row;
                modifyRowObject(0, row, bookViewModel[i].toValues());
            } else {
                int dr = setDoorsRowObject(0, bookViewModel[i].toValues());
                rows[i] = dr;
                bookViewModel[i].setRow(dr);
            }
        }
        if (err > 0) {
            int[] tmp = new int[lens - err];
            int k = 0;
            for (int i = 0; i < lens; i++) {
                if (rows[i] > 0) {
                    tmp[k++] = rows[i];
                }
            }
            rows = tmp;
        }
        setDoorsUnit(0, 11, 1, rows);
    }

    /** 设置活动表. 该操作不会产生撤消.
     * @param viewId 视图ID
     * @param sheet 要激活的表
     */
    private boolean setActiveSheet(int viewId, Worksheet sheet) {
        // Only sheets of sheetVec are handled. For a hidden sheet the loop first looks at the
        // sheets after it and, once it reaches the end, at those before it, and activates the
        // first visible one; with sheets A, B hidden, C, asking for B activates C.
        if (sheet != null && sheet.isSpreadSheetApp()) {
            int max = -1;
            if (sheet.isHide()) {
                max = getSheetIndex(sheet);
            }
            int tag = 0;
            int time = 0;
            int min = max;
            for ( ; min >= 0; ) {
                if (tag == 0) {
                    min++;
                } else {
                    min--;
                }
                if (min == sheetVec.size()) {
                    min = max - 1;
                    if (time == 2) {
                        sheet = sheetVec.get(0);
                        sheet.setHide(false);
                        break;
                    }
                    time++;
                    tag = 1;
                }
                sheet = sheetVec.get(min);
                if (sheet.isHide()) continue;
                min = -1;
            }
            // Only an ordinary view takes the sheet as its shown sheet and its single selected
            // index; the method reports true only in that case, and actSheet is set even when it
            // returns false.
            actSheet = sheet;
            SheetSetting sheetConfig = getBookViewModel(viewId);
            if (sheetConfig != null && SheetUtils.getNumberType(sheetConfig.getMode()) == 0) {
                // 仅限于表格
                sheetConfig.setMode(sheet.getID());
                int[] lastTime = new int[] {getSheetIndex(sheet)};
                sheetConfig.setWidths(lastTime);
                return true;
            }
        }
        return false;
    }

    /** 标记是否隐藏所有自动浮动图形 */
    private void setAutoShapeHide(boolean hide) {
        // The flag and book unit (1, 10) are kept in step so recoverBookData restores the same
        // value.
        autoShapeHide = hide;
        setDoorsUnit(0, 1, 10, hide);
    }

    /** 设置每一张表的列宽, 允许产生撤消.
     * 
     */
    private UndoEdit2 setColumnWidth(int[] sheetIndexes, int col, int width, boolean isDefWidth) {
        // The requested width is in view units and is divided by the zoom percent times the
        // smaller of row and column zoom: 100 at zoom 1.25 with both zooms 1 becomes 80. Shapes
        // are saved before and hidden after, and both steps join the same edit so undo restores
        // them together.
        boolean isFlag = getResetFlag();
        resetFlag(false);
        try {
            ECompoundEdit edits = new ECompoundEdit();
            for (int i = 0; i < sheetIndexes.length; i++) {
                Worksheet sheet = getSheetFromIndex(sheetIndexes[i]);
                ((SSShapeObjectManager)sheet.getShapeModel()).getAutoShapeUtil().saveRange(null);
                edits.addEdit(sheet.setColumnWidth(col, Math.round(width / (sheet.getZoomPercent() * Math.min(sheet.getRowZoom(), sheet.getColumnZoom()))), isDefWidth, 260));
                edits.addEdit(((SSShapeObjectManager)sheet.getShapeModel()).getAutoShapeUtil().hideAll());
            }
            this.mustSave();
            edits.end();
            return edits;
        } finally {
            resetFlag(isFlag);
        }
    }

    /** 设置新建表格名, 不触发事件.*/
    private void setNewSheetName(Worksheet sheet) {
        // Chart sheets are named from chartSheetID and other sheets from spreadSheetID; with
        // spreadSheetID {3, 1, 2, 3} the array becomes {4, 1, 2, 3, 4} and the name is sheetText
        // followed by 4. No event is fired.
        String sheetName;
        boolean isChart = sheet.getSheetChartFlag();
        if (isChart) {
            chartSheetID = getSheetNameID(chartSheetID);
            sheetName = ChartWizardConstantsObj.STEP_FOUR[5] + chartSheetID[0];
        } else {
            spreadSheetID = getSheetNameID(spreadSheetID);
            sheetName = DocumentTypeStrings.sheetText + spreadSheetID[0];
        }
        sheet.setName(sheetName);
    }

    /** 指定行高，与列宽方式一致. 允许产生撤消.
     * @param sheetIndexes 表序号集
     * @param row 行号
     * @param height 新的行高
     * @param isDefHeight 是否为默认行高
     * @param op 操作意图
     */
    private UndoEdit2 setRowHeight(final int[] sheetIndexes, final int row, final int height, final boolean isDefHeight, final int op) {
        // Same scaling as the private setColumnWidth: the height is divided by zoom percent times
        // the smaller zoom before it reaches the sheet.
        boolean isFlag = getResetFlag();
        resetFlag(false);
        try {
            final ECompoundEdit edits = new ECompoundEdit();
            for (int i = 0; i < sheetIndexes.length; i++) {
                Worksheet sheet = getSheetFromIndex(sheetIndexes[i]);
                ((SSShapeObjectManager)sheet.getShapeModel()).getAutoShapeUtil().saveRange(null);
                edits.addEdit(sheet.setRowHeight(row, Math.round(height / (sheet.getZoomPercent() * Math.min(sheet.getRowZoom(), sheet.getColumnZoom()))), isDefHeight, op));
                edits.addEdit(((SSShapeObjectManager)sheet.getShapeModel()).getAutoShapeUtil().hideAll());
            }
            edits.end();
            mustSave();
            return edits;
        } finally {
            resetFlag(isFlag);
        }
    }

    /** 设置列表选中的多个表的隐藏属性. 不能全部隐藏，必须保证最少有一张表可见.
     */
    private boolean setSheetHide(Worksheet sheets[], int viewID, boolean hide) {
        // Hiding is refused with an error when no visible sheet outside the set, other than one
        // named HistoryLabels.history, would remain.
        if (hide && !canHideSheets(sheets)) {
            AwManager.showErrorKey("w10149");
            return false;
        }
        Worksheet s;
        int i = sheets.length;
        // Hiding adjusts view selections in mode 0 and drops the undo history of that sheet for
        // the book; unhiding adjusts them in mode 1.
        while (--i >= 0) {
            s = sheets[i];
            s.setHide(hide);
            if (hide) {
                RangeOps.adjustSheetReferences(this, bookViewModel,
                                                sheetVec, getSheetIndex(s), activeViewID, 0);
                UndoHelper.getCurrentUndoManager().discardAllEditsInCertainSheet(parent.getAuthor(), s.getID());
            } else {
                RangeOps.adjustSheetReferences(this, bookViewModel,
                                                sheetVec, getSheetIndex(s), activeViewID, 1);
            }
        }

        mustSave();

        // After unhiding, the first given sheet becomes active. After hiding, the search starts at
        // the active index, goes up to the end, then restarts and goes down; if it runs below
        // index 0 the method gives up with false after the hide is done.
        int indx;
        if (!hide) {
            indx = getSheetIndex(sheets[0]);
        } else {
            indx = getAnchorIndex();
            int min = indx;
            int time = 0;
            for( ; getSheetFromIndex(min).isHide(); ) {
                if (time == 0) {
                    if (++min >= sheetVec.size()) {
                        min = indx;
                        time = 1;
                    }
                    continue;
                }
                if (--min < 0) return false;
            }
            indx = min;
        }
        // 2097152 is 0x200000, which makes setSelectSheetsIndex give every level-0 view the same
        // single selection.
        setSelectSheetsIndex(new int[] {indx}, viewID, 2097152L);
        setActiveSheet(viewID, getSheetFromIndex(indx));
        fireChangeSheet(9, viewID);
        MainApp.getInstance().updateUndo(true);
        return true;
    }

    /** 恢复表的数据.*/
    private void sheetRecoverData(Vector<Worksheet> sheets) {
        sheetRecoverData(sheets, null);
    }

    /** 恢复表的数据.*/
    private void sheetRecoverData(Vector<Worksheet> sheets, HtmlCellHandler ths) {
        // Each sheet restores its cell data before its function data; ths is passed to the cell
        // data step only.
        if (sheets == null) {
            return;
        }
        int size = sheets.size();
        Worksheet s;
        for (int i = 0; i < size; i++) {
            s = sheets.get(i);
            s.recoverData(ths);
            s.recoverFunData();
        }
    }

    /** 重置表的数据.
     */
    private void sheetResetData(Vector<Worksheet> sheets) {
        // Entries must be Sheet instances, because resetData is called on the concrete class.
        if (sheets == null) {
            return;
        }
        int size = sheets.size();
        Sheet s;
        for (int i = 0; i < size; i++) {
            s = (Sheet)sheets.get(i);
            s.resetData();
        }
    }

    private void showBookProtectCancelDialog() {
        // The protection unit (1, 11) is read from the book of the active binder, not necessarily
        // this one. A null unit does nothing; element 1 equal to 0 removes protection at once with
        // a short message.
        SpreadsheetBook book = MainApp.getInstance().getActiveBinder().getBook();
        int[] ownership = (int[]) book.getDoorsUnit(0, 1, 11);
        if (ownership != null) {
            if (ownership[1] != 0) {// 执行密码校验
                if (SystemConfig.PHONE) {
                    // An open phone dialog is dismissed before a new one is created, so only one
                    // password dialog is shown.
                    if (sheetProtectCancelPhoneVDialog != null && sheetProtectCancelPhoneVDialog.getDialog() != null && sheetProtectCancelPhoneVDialog.getDialog().isShowing()) {
                        sheetProtectCancelPhoneVDialog.setDialogDismissible(true);
                        sheetProtectCancelPhoneVDialog.dismiss();
                    }
                    sheetProtectCancelPhoneVDialog = new SheetProtectCancelPhoneVDialog(MainApp.getInstance().getActivity(), new SheetProtectCancelPhoneVDialog.Callback() {
                        @Override
                        public void passwordCancel() {
                            sheetProtectCancelPhoneVDialog.setDialogDismissible(true);
                        }

                        @Override
                        public boolean passwordSure(final String passward) {
                            // A correct password clears the protection unit and marks the book
                            // changed; the boolean returned tells the dialog whether the password
                            // was accepted.
                            boolean isProtected = book.unProtectedBook(passward);
                            if (isProtected) {
                                book.setDoorsUnit(0, 1, 11, null);
                                book.mustSave();
                            }
                            return isProtected;
                        }
                    });
                    sheetProtectCancelPhoneVDialog.setTitleId(R.string.yozo_ui_cancel_workbook_protect);
                    sheetProtectCancelPhoneVDialog.showOpenPDFPasswordVDialog();
                } else {
                    if (sheetProtectCancelPadDialog != null && sheetProtectCancelPadDialog.getDialog() != null && sheetProtectCancelPadDialog.getDialog().isShowing()) {
                        sheetProtectCancelPadDialog.dismiss();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", MainTool.getContext().getString(R.string.yozo_ui_cancel_workbook_protect));
                    sheetProtectCancelPadDialog = new SheetProtectCancelPadDialog(MainApp.getInstance().getActivity(), new SheetProtectCancelPadDialog.Callback() {
                        @Override
                        public void passwordCancel() {
                        }

                        @Override
                        public boolean passwordSure(final String passward) {
                            boolean isProtected = book.unProtectedBook(passward);
                            if (isProtected) {
                                book.setDoorsUnit(0, 1, 11, null);
                                book.mustSave();
                            }
                            return isProtected;
                        }
                    });
                    sheetProtectCancelPadDialog.setArguments(bundle);
                    sheetProtectCancelPadDialog.show(((AppCompatActivity)MainApp.getInstance().getActivity()).getSupportFragmentManager(), "");
                }
            } else {
                book.setDoorsUnit(0, 1, 11, null);
                book.mustSave();
                ToastUtil.showShort(R.string.yozo_ui_book_protect_canceled);
            }
        }
    }

    private boolean sureRemoveSheet() {
        // The handler's handleMessage throws, which is what ends the nested Looper.loop below once
        // the dialog listener posts its message.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                throw new RuntimeException();
            }
        };
        AwManager.showErrorWithListener(MainTool.getContext(), "wd0176", new AwManager.OnChooseListener() {
            @Override
            public void onChoose(int which) {
                // The choice is stored before the message is posted, so isContinue is set when the
                // loop ends.
                isContinue = which == DialogInterface.BUTTON_POSITIVE;
                Message message = mHandler.obtainMessage();
                mHandler.sendMessage(message);
            }
        });
        // 阻塞等待对话框选择，由handleMessage抛出异常结束消息循环
        try {
            Looper.getMainLooper();
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A progress dialog is shown only when deletion was confirmed; the caller then proceeds
        // with the deletion.
        if (isContinue) {
            ProgressDialogUtil.Instance().showDialog(MainTool.getContext(),MainTool.getContext().getString(R.string.a0000_waitingfordeletesheettable));
        }
        return isContinue;
    }

    /**
     * 取消合并单元格操作，并添加Undo控制
     */
    private void unmergeCells(Worksheet[] sheets, Vector<BasicRange> vector, boolean isRefresh, ECompoundEdit edit) {
        // Every range is unmerged on every sheet, and each step joins edit when one is given; the
        // copy state is cleared afterwards.
        if (sheets == null) {
            return;
        }

        String changeSheet = "";
        for (int k = 0; k < sheets.length; k++) {
            Worksheet sheet = sheets[k];
            int size = vector.size();
            for (int r = 0; r < size; r++) {
                BasicRange bRange = vector.elementAt(r);
                int startRow = bRange.getStartRow();
                int startColumn = bRange.getStartColumn();
                int endRow = bRange.getEndRow();
                int endColumn = bRange.getEndColumn();
                UndoEdit2 undo = sheet.unmergeCells(startRow, startColumn, endRow, endColumn, isRefresh);
                if (edit != null) {
                    edit.addEdit(undo);
                }
                changeSheet += (char) sheet.getID();
            }
        }
        CopyHelper2.clearCopyState();
    }

    /**
     * Replays commands recorded by setECtrlY; the first array element selects the case. The codes
     * match those callers: 2 from setFormatRowHeight, 3 from setFormatColumnWidth, 4 and 5 from
     * the standard height and width setters, 6 and 7 from row and column hiding, 8, 9 and 10 from
     * clearing all, formats and values, 11 from setFormatRowHeightColumnWidth. Other codes do
     * nothing.
     */
    @Override
    public void action(Object param) {
        Object[] ps = (Object[]) param;
        int id = (int) ps[0];
        switch (id) {
            case 0:
            case 1: {
                // For codes 0 and 1 the first flag passed on is whether the first selected range
                // is a single cell, and the second is the third array element.
                BasicRange range = (BasicRange) getSelectVector().get(0);
                boolean isSingleCell = SheetUtils.getRangeType(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn()) == 0;
                boolean isAscended = (boolean) ps[2];
                if (id == 0) {
                    insertRange(isSingleCell, isAscended);
                }
                else {
                    deleteRange(isSingleCell, isAscended);
                }
                break;
            }
            case 2:
                setFormatRowHeight((int) ps[1]);
                break;
            case 3:
                setFormatColumnWidth((int) ps[1]);
                break;
            case 4:
                setFormatRowStandardHeight((int) ps[1]);
                break;
            case 5:
                setFormatColumnStandardWidth((int) ps[1]);
                break;
            case 6:
                setRowHide(null, (boolean) ps[1]);
                break;
            case 7:
                setColumnHide(null, (boolean) ps[1]);
                break;
            case 8:
                clearRangeAll(getSelectSheets(), getSelectVector());
                break;
            case 9:
                clearRangeFormat();
                break;
            case 10:
                clearRangeValue();
                break;
            case 11:
                setFormatRowHeightColumnWidth((int) ps[1], (int) ps[2]);
                break;
            default:
                break;
        }
    }

    @Override
    public void addApplication(int appVersion, int appID, String enname) {
        // getSheet stores its result in actSheet, so the sheet and actSheet used below are the
        // same object.
        Worksheet sheet = getSheet();
        int row = sheet.getActiveRow(), col = sheet.getActiveColumn();
        // The value is written only when FillOperation.getFillStart finds a start at the active
        // cell and canOperate type 27 raises no objection.
        if (FillOperation.getFillStart(sheet, row, col, 16) == null) {
            return;
        }

        Vector<BasicRange> uv = getSelectVector();
        if (uv == null) {
            return;
        }
        BasicRange[] ranges = new BasicRange[uv.size()];
        uv.toArray(ranges);
        if (canOperate(getSelectSheets(), ranges, 27, 0) != null) {
            return;
        }
        AttrHelper attr = new AttrHelper(appVersion, appID);
        Object oldvalue = sheet.getCellValue(row, col);
        // The write is not recorded as an undo step; the recalculator is told of the old and new
        // values, then the row height is refitted.
        actSheet.setCellValue(row, col, attr, 1);

        // 通知重算事件
        Recalculator.onValueChanged(oldvalue, parent.getAuthor(),
                sheet.getID(), row, col, attr);
        sheet.configRowHeight(row, row);
        sheet.fireEvents(2L);

        CopyHelper2.clearCopyState();
        mustSave();
    }

    @Override
    public UndoEdit2 addAttributes(Worksheet sheet, int startRow, int startColumn, int endRow, int endColumn, DCellAttr cellAttr, int action) {
        // Fully delegated; the result is the undo edit from CellAttrUtil.
        return CellAttrUtil.applyRangeAttrWithFit(this, sheet, startRow, startColumn, endRow, endColumn, cellAttr, action);
    }

    /**
     * An existing view ID is only activated: ordinary sheets get a view model for it and the
     * existing entry is returned without saving. A new entry is appended with ratio 0.618 and a
     * selection of the shown sheet's index, then activated and saved.
     */
    public SheetSetting addBookViewModel(int id) {
        byte type = SheetUtils.getNumberType(id);
        int index = 0, modeID;
        if (bookViewModel == null) {
            bookViewModel = new SheetSetting[1];
            // The first view of an ordinary type shows sheet ID 1; a view of any other type shows
            // itself.
            if (type == 0) {
                modeID = 1;
            } else {
                modeID = id;
            }
        } else {
            index = bookViewModel.length;
            for (int i = 0; i < index; i++) {
                if (id == bookViewModel[i].getSheetId()) // 查找一致，就不添加了
                {
                    activeViewID = id;
                    if (type == 0) {
                        for (int j = sheetVec.size(); --j >= 0; ) {
                            sheetVec.get(j).addSheetViewModel(id);
                        }
                    }
                    return bookViewModel[i];
                }
            }
            int length = index;
            SheetSetting[] vms = new SheetSetting[length + 1]; // 一定需要添加一个
            System.arraycopy(bookViewModel, 0, vms, 0, length);
            bookViewModel = vms;
            if (type == 0) {
                // A new ordinary view shows the sheet that view ID already maps to, or the active
                // sheet. An ID of at least 465537, the first ID getCtrlEmbedSheetID hands out, is
                // replaced by the first ordinary sheet's ID.
                Worksheet sheet = getViewSheet(id);
                modeID = sheet == null ? getActiveSheetID() : sheet.getID();
                if (modeID >= 465537) {
                    Vector<Worksheet> vector = sheetVec;
                    sheet = vector != null ? vector.get(0) : null;
                    if (sheet != null) {
                        modeID = sheet.getID();
                    }
                }
            } else {
                modeID = id;
            }
        }
        bookViewModel[index] = new SheetSetting(this);
        bookViewModel[index].setSheetId(id);
        bookViewModel[index].setMode(modeID);
        bookViewModel[index].setWidths(new int[]{getSheetIndex(modeID)});
        bookViewModel[index].setRatio(.618);
        // Every ordinary sheet gets a model for an ordinary view, while for a table view only the
        // table sheet with that ID does.
        if (type == 0) {
            for (int i = sheetVec.size(); --i >= 0; ) {
                sheetVec.get(i).addSheetViewModel(id);
            }
        } else if (type == 10) {
            if (tableSheetVec != null) {
                for (int i = tableSheetVec.size(); --i >= 0; ) {
                    Worksheet tsheet = tableSheetVec.get(i);
                    if (tsheet.getID() == id) {
                        tsheet.addSheetViewModel(id);
                        break;
                    }
                }
            }
        }
        setActiveViewID(id);
        saveViewModel();
        return bookViewModel[index];
    }

    @Override
    public Worksheet addChartSheet(Worksheet sheet) {
        if (isProtectBookStructure()) {  // 有保护禁止添加图表表
            AwManager.showErrorKey("w11414");
            return null;
        }
        if (sheetVec.size() > 65536) {
            return null;
        }
        int id = getSheetIndex(sheet);
        Worksheet ws = addSheet(id, getCtrlSheetID(), (byte) 1);
        SheetView[] models = (SheetView[]) ws.getAllSheetViewModel();
        for (int i = 0; i < models.length; i++) {
            models[i].setGridlineVisible(false);
            models[i].setHeaderVisible(false);
        }
        ws.setSheetChartFlag(true);
        SheetTransfer.collectExternData(this, false, false);
        SheetTransfer.refreshExternData();
        return ws;
    }

    @Override
    public Worksheet addDefSheet() {
        return addDefSheet(-1);
    }

    public Worksheet addDefSheet(byte ss_type) {
        return addDefSheet(-1, ss_type);
    }

    public Worksheet addDefSheet(int id) {
        return addDefSheet(id, (byte) 0);
    }

    /**
     * The new sheet is appended when id is -1; otherwise id is the insert position. External data
     * is collected before listeners get change type 3.
     */
    public Worksheet addDefSheet(int id, byte ss_type) {
        Worksheet sheet = addSheet(id, getCtrlSheetID(), ss_type);
        SheetTransfer.collectExternData(this, false, false);
        SheetTransfer.refreshExternData();
        fireChangeSheet(3, getActiveViewID()); // 当Sheet被添加时，发送事件。
        String data = String.valueOf('2') + '\0' + AttrUtil.intToChars(-1) + AttrUtil.intToChars(sheet.getID());
        return sheet;
    }

    @Override
    public Worksheet addFTSheet() {
        // The two -1 values reach addFTSheet(int rows, int columns), which picks the ID from
        // getCtrlFTSheetID.
        return addFTSheet(-1, -1);
    }

    public Worksheet addFTSheet(int sheetID) {
        return addFTSheet(sheetID, -1, -1);
    }

    public Worksheet addFTSheet(int rows, int columns) {
        return addFTSheet(getCtrlFTSheetID(), rows, columns);
    }

    /**
     * During recovery an existing sheet with the ID is returned, so a redo reuses it. Otherwise a
     * sheet of type 20 is created, filed in ftSheetVec under its ID and registered with the
     * parent.
     */
    @Override
    public Worksheet addFTSheet(int sheetID, int rows, int columns) {
        if (isRecovering()) {
            Worksheet sheet = getSheet(sheetID);
            if (sheet != null) {
                return sheet;
            }
        }
        Worksheet sheet = new Sheet(this, sheetID, rows, columns, (byte) 20);

        sheet.setSSType((byte) 20);
        if (ftSheetVec == null) {
            ftSheetVec = new IntObjectMap();
        }
        ftSheetVec.put(sheetID, sheet);
        // the document's cells are found by the table's sheet id (WPClipHelper.applyStyleToRange)
        parent.registerSheet((DoorsSheet) sheet);
        return sheet;
    }

    @Override
    public Worksheet addHistorySheet() {
        // Only one history sheet is added while the history flag is set.
        if (isHistoryFlag()) {
            return null;
        }
        Worksheet sheet = addSheetBefore1(null);
        if (sheet != null) {
            // Sheets already named HistoryLabels.history are renamed with a counter starting at 2,
            // so two of them become history2 and history3 before the new sheet takes the plain
            // name. The new sheet is in sheetVec during this loop but still has its default name.
            int n = 2;
            for (int i = 0, len = sheetVec.size(); i < len; i += 1) {
                Worksheet ws = sheetVec.get(i);
                String name = ws.getName();
                String historyString = HistoryLabels.history;
                if (name.equals(historyString)) {
                    renameSheet(ws, historyString + n);
                    n++;
                }
            }
            renameSheet(sheet, HistoryLabels.history);
            setHistoryFlag(true);
        }
        return sheet;
    }

    @Override
    public int addKey(String appID, int appVersion, int opID, int dlgName, int panelID, int type) {
        return ArrayFormula.addRangeToEndByName(appID, appVersion, opID, dlgName, panelID, type);
    }

    @Override
    public Worksheet addSheet() {
        // One sheet per selected sheet is inserted before the active sheet; the active sheet's ID
        // tells addSheet(int, int[]) where to insert.
        if (!RangeOps.isSheetCountValid(this)) {
            AwManager.showErrorKey("w10714");
            return null;
        }
        return actSheet == null ? null : addSheet(actSheet.getID(), getSelectSheetsIndex());
    }

    /**
     * sID is the insert position (-1 appends) and sheetIndex is the ID of the new sheet. A book
     * with more than 65536 sheets gets no new one.
     */
    public Worksheet addSheet(int sID, int sheetIndex, byte ssType) {
        if (sheetVec.size() > 65536) { // 超过65536表禁止添加表
            return null;
        }
        Worksheet sheet = new Sheet(this, sheetIndex);
        sheet.setSSType(ssType);
        setNewSheetName(sheet);
        if (sID == -1) {
            sheetVec.add(sheet);
        } else {
            sheetVec.add(sID, sheet);
        }

        // During recovery no view models are added here; otherwise each ordinary view gets one.
        // Selections are adjusted in mode 0 for the new position.
        if (bookViewModel != null) {
            if (!isRecovering()) {
                int size = bookViewModel.length;
                for (int i = 0; i < size; i++) {
                    if (SheetUtils.getNumberType(bookViewModel[i].getMode()) == 0) {
                        sheet.addSheetViewModel(bookViewModel[i].getSheetId());
                    }
                }
            }
        }
        RangeOps.adjustSheetReferences(this, bookViewModel, sheetVec, sID, activeViewID, 0);
        parent.setOptionValue(32, sheet);
        return sheet;
    }

    /**
     * sheet is the ID of the sheet to insert before, or -1 to append a single sheet. Each new
     * sheet gets an ID counting down from getCtrlSheetID plus the count: with 5 as the next free
     * ID and three values the IDs 7, 6 and 5 are placed left to right. During recovery the values
     * given are used as the IDs instead.
     */
    public Worksheet addSheet(int sheet, int[] vals) {
        if (isProtectBookStructure()) {
            AwManager.showErrorKey("w11414");
            return null;
        }
        final boolean isRecover = isRecovering();
        // 默认，sheet = -1, 在尾端恢复，就相当于，等同，sID=缺省，size()
        int id = getCtrlSheetID();
        if (sheet == -1) {
            Worksheet newSheet = addSheet(sheet, isRecover ? vals[0] : id, (byte) 0);
            SheetTransfer.collectExternData(this, false, false);
            SheetTransfer.refreshExternData();
            setActiveSheet(getActiveViewID(), newSheet);
            fireEvents(2097152L);
            fireChangeSheet(3, getActiveViewID()); // 当Sheet被添加时，发送事件。
            mustSave();
            return newSheet;
        }
        // sheet 找到这个表的索引
        int index = getSheetIndex(sheet);
        int sID2 = id + vals.length;

        Worksheet[] sheetsNew = new Worksheet[vals.length];

        Worksheet first = null;
        for (int i = 0; i < vals.length; i++) {
            // 变成，按实际值恢复，重做
            if (isRecover) {
                sID2 = vals[i];
            } else {
                sID2 = sID2 - 1;
            }
            sheetsNew[i] = addSheet(index++, sID2, (byte) 0);
            if (first == null) {
                first = sheetsNew[i];
            }
        }
        SheetTransfer.collectExternData(this, false, false);
        SheetTransfer.refreshExternData();
        setActiveSheet(getActiveViewID(), first);
        fireEvents(2097152L);
        mustSave();
        return first;
    }

    /**
     * sheet is a position here and num the count; IDs count down from getCtrlSheetID plus num as
     * in addSheet(int, int[]), and each sheet goes one position further unless sheet is -1, in
     * which case all are appended.
     */
    public Worksheet[] addSheet(int sheet, int num) {
        if (num <= 0) {
            return null;
        }
        String data = String.valueOf('2') + '\0' + AttrUtil.intToChars(getSheetID(sheet));
        int id = getCtrlSheetID() + num;
        Worksheet sheets[] = new Worksheet[num];
        for (int i = 0; i < sheets.length; i++) {
            // 需要使用实际表ID
            int sID = --id;
            data += AttrUtil.intToChars(sID);

            int tID = -1;
            if (sheet != -1) {
                tID = sheet++;
            } else {
                tID = sheet;
            }
            sheets[i] = addSheet(tID, sID, (byte) 0);
        }
        setActiveSheet(getActiveViewID(), sheets[0]);
        fireEvents(2097152L);
        SheetTransfer.collectExternData(this, false, false);
        SheetTransfer.refreshExternData();
        mustSave();
        return sheets;
    }

    /**
     * 添加sheet到book的最前面
     */
    @Override
    public void addSheetBefore(Worksheet sheetBefer) {
        // Under structure protection a dialog offers to remove it; a positive choice opens
        // showBookProtectCancelDialog and nothing is added.
        if (isProtectBookStructure()) {  // 有保护禁止添加表
            AwManager.showTitledError(MainTool.getContext(), "w21414",
                    MainTool.getContext().getResources().getString(R.string.yozo_ui_cancel_workbook_protect),
                    new AwManager.OnChooseListener() {
                        @Override
                        public void onChoose(int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE) {
                                WorkBook.this.showBookProtectCancelDialog();
                            }
                        }
                    });
            return;
        }
        if (sheetVec.size() > 65536) { // 超过65536表禁止添加表
            AwManager.showErrorKey("w10714");
            return;
        }

        addSheetBefore1(sheetBefer);
    }


    @Override
    public Worksheet addSheetForFC() {
        return addDefSheet();
    }

    /**
     * 添加num个表到工作簿
     */
    public void addSpreadSheet(int num) {
        // IDs run from 1 to num, so this is meant for a book that has no sheets yet.
        if (num == 0) {
            return;
        }
        int[] sIndexes = new int[num];
        for (int i = 0; i < sIndexes.length; i++) {
            sIndexes[i] = i + 1;
        }
        addSpreadSheet(sIndexes);
    }

    /**
     * 按给定的表ID添加表到工作簿
     */
    public void addSpreadSheet(int sheetCountCurrent[]) {
        // sheetVec is replaced only when it is null or empty; otherwise the new sheets are
        // appended. External data is collected only for a book shown in the foreground with isMS
        // false.
        if (isProtectBookStructure()) {  // 有保护禁止添加表
            AwManager.showErrorKey("w11414");
            return;
        }
        int length = sheetCountCurrent.length;
        if ((sheetVec == null) || (sheetVec.size() == 0)) {
            sheetVec = new Vector<Worksheet>(length);
        }
        for (int i = 0; i < length; i++) {
            int id = sheetCountCurrent[i];
            sheetVec.add(new Sheet(this, id));
        }
        if (!isBackground() && !isMS()) {
            SheetTransfer.collectExternData(this, false, false);
            SheetTransfer.refreshExternData();
        }
    }

    @Override
    public Worksheet addTableSheet() {
        return addTableSheet(getCtrlEmbedSheetID());
    }

    @Override
    public Worksheet addTableSheet(int sheetID) {
        // During recovery an existing table sheet with the ID is returned.
        if (isRecovering()) {
            Worksheet sheet = getSheet(sheetID);
            if (sheet != null) {
                return sheet;
            }
        }
        Worksheet sheet = new Sheet(this, sheetID);
        sheet.setSSType((byte) 10);
        // The table sheet gets an attribute carrying only the default font name and size. When
        // that interns to a different index than the book attribute, the row height is computed
        // from it and the width from the book rowHeight times FontDefaults.scaleFactor, rounded up
        // to a multiple of 8, so a product of 70 gives 72.
        DCellAttr ca = new DCellAttr();
        ca.hasEnName = true;
        ca.hasSize = true;
        if (defAttr != null) {
            ca.enname = defAttr.enname;
            ca.size = defAttr.size;
        }
        int index = libSet.getAttrIndex2(ca);
        sheet.setAttrIndex(index);
        int height = rowHeight;
        int width = columnWidth;
        if (index != bookAttrIndex) {
            height = AutoFitter.getAttrHeight(ca);
            width = (int) (rowHeight * FontDefaults.scaleFactor);
            width = adapt8Times(width);
        }
        sheet.setGlobalRowHeight(height);
        sheet.setGlobalColumnWidth(width);

        if (tableSheetVec == null) {
            tableSheetVec = new Vector<Worksheet>();
        }
        tableSheetVec.add(sheet);
        return sheet;
    }

    @Override
    public UndoEdit2 adjustFTFormula(Worksheet sheet, int upRow, int upColumn, int downRow, int downColumn, boolean deleteFT, boolean insert, boolean reserve) {
        return FormulaAdjusting.adjustFTFormula(this, sheet, upRow, upColumn, downRow, downColumn, deleteFT, insert, reserve);
    }

    public void adjustHeaderColor() {
        TrackOperate.refreshAllHeaders(this);
    }


    /**
     * 允许手操作公式等切换参考值或实际值时，统一改变所有值的显示
     */
    @Override
    public void asDisplay(PivotCellProvider provider, boolean isCellPrecision) {
        // Nothing is reformatted when the flag does not change.
        if (this.isCellPrecision == isCellPrecision) {
            return;
        }
        this.isCellPrecision = isCellPrecision;
        NotAttribute.reformatNumbers(provider);
    }

    @Override
    public void autoRecalculation() {
        Recalculator.recalcBookEntry(this);
    }

    /**
     * 1.粘贴（公式自填充）,2.填充表通知重算公式
     */
    @Override
    public void batchRecalculation(SpreadsheetBook book, Worksheet sheet, int sRow, int sColumn, int eRow, int eColumn) {
        Recalculator.onRangeChanged(book, sheet, sRow, sColumn, eRow, eColumn);
    }

    @Override
    public boolean canAddSheet() {
        return RangeOps.isSheetCountValid(this);
    }

    /**
     * Returns 1 when every sheet is marked and 0 otherwise; when the marked sheets include all
     * visible ones, an error is also shown.
     */
    public int canDelSheets(Worksheet[] actSheets) {
        if (actSheets == null) {
            return 0;
        }
        boolean mAllSheetsMarked = actSheets.length == getSheetCount(); // 是否标记是所有表
        if (mAllSheetsMarked) {
            return 1;
        }

        // 选中了所有可见表时给出提示
        boolean mAllSheetsHided = allVisibleSelected(actSheets);
        if (mAllSheetsHided) {
            AwManager.showErrorKey("w10149");
        }
        return 0;
    }

    @Override
    public boolean canHideSheet() {
        // Selected indexes are turned into sheets of the active sheet's collection before the
        // test.
        int[] selectedIndexes = getSelectSheetsIndex();
        Worksheet[] actSheets = new Worksheet[selectedIndexes.length];
        for (int i = 0; i < selectedIndexes.length; i++) {
            actSheets[i] = getSheetFromIndex(selectedIndexes[i]);
        }
        return canHideSheets(actSheets);
    }

    public boolean canInsertCells() {
        boolean ccc = true;
        // The four sort ranges are the combinations of the two flags: (true, true), (false, true),
        // (true, false), (false, false); the first one outside the sheet limits stops the check
        // with an error.
        for (int i = 0; i < 4; i++) {
            ccc = RangeOps.fitsSheetLimits(this, getSheet().getSortRange((i & 1) == 0, (i & 2) == 0));
            if (!ccc) {
                break;
            }
        }
        if (!ccc) {
            AwManager.showErrorKey("w10004");
            return false;
        }
        return true;
    }

    @Override
    public Object canOperate(Worksheet sheet, BasicRange range, int type, int permCode) {
        return canOperate(sheet, range, null, type, permCode);
    }

    public Object canOperate(Worksheet sheet, BasicRange range, Object content, int type, int permCode) {
        return canOperate(new Worksheet[]{sheet}, new BasicRange[]{range}, content, type, permCode);
    }

    @Override
    public Object canOperate(Worksheet[] sheets, BasicRange[] ranges, int type, int permCode) {
        return canOperate(sheets, ranges, null, type, permCode);
    }

    @Override
    public Object canOperate(Worksheet[] sheets, BasicRange[] ranges, Object content, int type, int permCode) {
        return canOperate(sheets, ranges, null, null, content, type, true,
                permCode);
    }

	/**
	 * Types 2, 4, 6 and 8 are the insertions chosen by insertRange and also reject conflicting
	 * ranges; 3, 5, 7 and 9 are the deletions chosen by deleteRange; 10 is clearing values and 12
	 * clearing everything, which also checks merged-cell overlap. A failed check returns
	 * Boolean.FALSE.
	 */
	public Object canOperate(Worksheet[] sheets, BasicRange[] ranges, Worksheet[] target_sheets, BasicRange[] target_ranges, Object data, int type, boolean sign, int mode){
		boolean enabled = false;
		switch (type) {
            case 2:
                enabled = RangeOps.canInsertCells(this, sheets, 1, ranges);
                if (!enabled || RangeOps.hasConflictingRanges(ranges)) {
                    return Boolean.FALSE;
                }
                break;
            case 3:
                enabled = RangeOps.canOperateWithMode(this, sheets, 1, ranges);
                if (!enabled) {
                    return Boolean.FALSE;
                }
                break;
            case 4:
                enabled = RangeOps.canInsertCells(this, sheets, 0, ranges);
                if (!enabled || RangeOps.hasConflictingRanges(ranges)) {
                    return Boolean.FALSE;
                }
                break;
            case 5:
                enabled = RangeOps.canOperateWithMode(this, sheets, 0, ranges);
                if (!enabled) {
                    return Boolean.FALSE;
                }
                break;
            case 6:
                enabled = RangeOps.checkInsertLimits(this, sheets, 3, ranges, mode);
                if (!enabled || RangeOps.hasConflictingRanges(ranges)) {
                    return Boolean.FALSE;
                }
                break;
            case 7:
                enabled = RangeOps.canOperateWithMode(this, sheets, 3, ranges);
                if (!enabled) {
                    return Boolean.FALSE;
                }
                break;
            case 8:
                enabled = RangeOps.canInsertCells(this, sheets, 2, ranges);
                if (!enabled || RangeOps.hasConflictingRanges(ranges)) {
                    return Boolean.FALSE;
                }
                break;
            case 9:
                enabled = RangeOps.canOperateWithMode(this, sheets, 2, ranges);
                if (!enabled) {
                    return Boolean.FALSE;
                }
                break;
            case 10:
                Vector<BasicRange> vector = new Vector<>();
                for (BasicRange range : ranges) {
                    vector.add(range);
                }
                enabled = RangeOps.canOperateAll(this, sheets, vector);
                if (!enabled) {
                    return Boolean.FALSE;
                }
                break;
            case 12:
                Vector<BasicRange> bookRanges = new Vector<BasicRange>();
                for (BasicRange range : ranges) {
                    bookRanges.add(range);
                }
                enabled = RangeOps.canOperateRangesOnBook(this, sheets, bookRanges);
                if (!enabled || !RangeOps.checkMergeOverlap(this, sheets, bookRanges, null)) {
                    return Boolean.FALSE;
                }
                break;
            default:
                break;
        }
		// Without handlers the range checks are the whole answer. Otherwise the first non-null
		// reason from a handler, then from a sheet, is returned; the change object is reset on
		// every exit.
		if(funVec == null) return null;
		FunctionChange change = new FunctionChange();
		change.setSourceSheets(sheets);
		change.setSourceRanges(ranges);
		change.setTargetSheets(target_sheets);
		change.setTargetRanges(target_ranges);
		change.setType(type);
		change.setData(data);
		int i = 0, count = funVec.size();
		for(; i<count;i++ ){
			Object reason = funVec.get(i).canOperate(change, sign, mode);
			if(reason != null){
				change.reset();
				return reason;
			}
		}
		i = 0;count = sheets.length;
		for(; i<count;i++ ){
			Object reason = sheets[i].canOperate(change, sign, mode);
			if(reason != null){
				change.reset();
				return reason;
			}

		}
		change.reset();
				return null;

	}

	@Override
	public boolean cannotInsert(Worksheet sheet, int row, int col){
		return NotAttribute.isEditBlocked(sheet, row, col);
	}

	@Override
	public void changeAutoShapeStatus(boolean autoShapeHide){
		setAutoShapeHide(autoShapeHide);
	}

	@Override
	public void changeBookName(String oldName, String newName){
		// The old name is split at its last '/' or separator: "/a/b.xls" gives the directory "/a/"
		// and the file "b.xls". Every registered book updates its reference table with them.
		if(oldName == null || newName == null) return;
		int separatorIndex = Math.max(oldName.lastIndexOf("/"), oldName.lastIndexOf(File.separator));
		String dirPath = separatorIndex < 0?"":oldName.substring(0, separatorIndex+1);
		String fileName = oldName.substring(separatorIndex+1, oldName.length());
		String namePath = parent.getNamePath();
		String onlyName = parent.getOnlyName();
		Vector<DoorsWorkbook> books = DoorsRegistry.getBooks();

		for(int i = books.size()-1; i>=0; i--){
			DoorsWorkbook docObj = books.get(i);
			SpreadsheetBook doc = docObj!= null?docObj.getDocumentInfo():null;
			if(doc == null) continue;
			SheetRefTable usr = (SheetRefTable)doc.getExternDataManager();
			if(usr != null){
				usr.updateRefNames(dirPath, fileName, namePath, onlyName);
			}
			// Shapes are refreshed only for this book, and chart references are replaced in every
			// book's sheets while this book holds sheets.
			if(doc == this){
				int c = sheetVec != null?sheetVec.size():0;
				if(c>0){
					Worksheet[] sheets = new Worksheet[c];
					sheetVec.toArray(sheets);
					SheetTransfer.refreshShapes(this, false, sheets, this.activeViewID);
				}
				c = tableSheetVec != null?tableSheetVec.size():0;
				if( c>0){
					Worksheet[] sheets = new Worksheet[c];
					tableSheetVec.toArray(sheets);
					SheetTransfer.refreshShapes(this, false, sheets, this.activeViewID);
				}
			}
			if(isSSWorkBook()) {
				RangeOps.replaceChartRefsAll(doc.getSheetVector(),oldName, newName);
                RangeOps.replaceChartRefsAll(doc.getTableSheetVector(),oldName, newName);
			}
		}
		// Both undo managers rename their entries, then listeners get change type 1.
		SSUndoManager undoManager = UndoHelper.getUndoManager();
		if(undoManager != null){
			undoManager.changeBookName(oldName, newName);
		}
		undoManager = (SSUndoManager)MainApp.getInstance().getService("EmbedSSUndoManager");
		if(undoManager != null){
			undoManager.changeBookName(oldName, newName);
		}
		fireBookChanged(null, 1, null);
	}

	@Override
	public void changeBookViewID(int oldViewID, int newViewID){
		if(bookViewModel == null) return;
		for(int i = 0, count = bookViewModel.length; i<count;i++){
			if(bookViewModel[i].getSheetId() == oldViewID){
				bookViewModel[i].setSheetId(newViewID);
				if(this.activeViewID == oldViewID){
					setActiveViewID(newViewID);
				}
				break;
			}
		}
		for(int i = sheetVec.size()-1; i>=0; i--){
			SheetView[] vs = (SheetView[])sheetVec.get(i).getAllSheetViewModel();
			for(int j = 0; j<vs.length; j++){
				if(vs[j].getViewScale() == oldViewID){
					vs[j].setViewScale(newViewID);
					break;
				}
			}
		}
	}

	@Override
	public void changeOtherAppID(int[] oldIDs, int[] newIDs){
		// Only odd positions of oldIDs are read as sheet IDs (1, 3, 5 and so on), and each such
		// sheet receives the whole newIDs array.
		if(oldIDs == null || newIDs == null) return;
		for(int i = 1, count = oldIDs.length; i<count; i+=2){
			getSheet(oldIDs[i]).changeOtherAppID(newIDs);
		}
	}

	/**
	 * Type bit 4 asks for a compound edit; without it the result is null even though the sheets
	 * change.
	 */
	@Override
	public UndoEdit2 changeRangeAttribute(Worksheet[] sheets, int r1, int c1, int r2, int c2, DCellAttr attr, int type){
		ECompoundEdit undoEdit = null;
		if (sheets == null) return null;
		if(pasteManager != null) pasteManager.clearSelection();
		if((type & 4) != 0){
			undoEdit = new ECompoundEdit();
		}

		for(int i = 0; i < sheets.length; i++){
			UndoEdit2 edit = sheets[i].changeRangeFormat(r1, c1, r2, c2, attr, type);
			if(undoEdit!= null){
				undoEdit.addEdit(edit);
			}
		}
		if(undoEdit != null) undoEdit.end();
		return undoEdit;
	}

	/**
	 * Returns without change when the active sheet is protected and its protection option is a
	 * multiple of 4. Unless type has bit 0x400000, bit 1 is cleared before the ranges are passed
	 * on.
	 */
	@Override
	public void changeRangeAttribute(Worksheet[] sheets, Vector<BasicRange> ranges, DCellAttr attr, ECompoundEdit undoEdit,int type){
		if(sheets == null || ranges == null) return;
		if(getSheet().isProtected() && (getSheet().getProtectOption() % 4) == 0) return;
		if((type & 0x400000) == 0){
			type &= ~1;
		}
		int c = ranges.size();
		for(int i = 0; i<c ; i++){
			BasicRange range = ranges.get(i);
			if(range != null){
				UndoEdit2 thisTypeEdit = changeRangeAttribute(sheets, range.getStartRow(), range.getStartColumn(), range.getEndRow(),range.getEndColumn(), attr, type);
				if(undoEdit!= null){
					undoEdit.addEdit(thisTypeEdit);
				}
			}
		}
		CopyHelper2.clearClipboard();
	}

	/**
	 * fontKey is built from the font bits and option only when bit 0x4000000 of record is clear;
	 * sheets are processed last to first.
	 */
	@Override
	public UndoEdit2 changeRangeFont(Worksheet[] sheets, Vector ranges, DCellAttr attr, int option, int record){
		ECompoundEdit undoEdit = null;
		if((record & 4) != 0){
			undoEdit = new ECompoundEdit();
		}
		CopyHelper2.clearClipboard();
		String fontKey = "";
		if((record & 0x4000000) == 0){
            fontKey = AttrUtil.intToChars(attr.singleBoldItalic) + AttrUtil.intToChars(option);
		}
		if(pasteManager != null) pasteManager.clearSelection();
		for(int i = sheets.length-1; i>=0; i--){
			UndoEdit2 ue = sheets[i].changeRangeFont(ranges, attr, option, record);
			if(undoEdit != null){
				undoEdit.addEdit(ue);
			}
		}
		if(undoEdit!= null){
			undoEdit.end();
		}
		return undoEdit;
	}

	@Override
	public void changeRangeFont(DCellAttr attr){
		changeRangeFont(attr, 0,null);
	}

	public void changeRangeFont(DCellAttr attr, int option, String undoText){
		changeRangeFont( attr,  option, undoText,4);

	}

	/**
	 * A null undo text falls back to the default label.
	 */
	public void changeRangeFont(DCellAttr attr, int option, String undoText, int record){
		boolean oldValue = getResetFlag();
		resetFlag(false);
		try{
			Vector<BasicRange> ranges = getSelectVector();
			if(ranges == null) return;
			Worksheet[] sheets = getSelectSheets();
			String fontKey = "";

            fontKey = AttrUtil.intToChars(attr.singleBoldItalic) + AttrUtil.intToChars(option);

			ECompoundEdit undoEdit = new ECompoundEdit();
			undoEdit.addEdit(changeRangeFont(sheets, ranges, attr, option, record));
			undoEdit.end();

			UndoHelper.recordEdit(undoEdit, this, undoText==null? "字体":undoText);

		}finally{
			resetFlag(oldValue);
		}
	}

	public UndoEdit2 changeRangeFormat( int r1, int c1, int r2, int c2, DCellAttr attr, int type){
		return changeRangeFormat(getSelectSheets(), r1, c1, r2, c2, attr, type);
	}

	/**
	 * Returns null both for a null attribute and when no sheet produced an edit.
	 */
	@Override
	public UndoEdit2 changeRangeFormat(DCellAttr attr, int mode){
		boolean oldMode = getResetFlag();
		resetFlag(false);
		try{
			if(attr == null) return null;
			ECompoundEdit undoEdit = new ECompoundEdit();
			changeRangeAttribute(attr, undoEdit, mode);
			if(undoEdit.isEmpty()) return null;
			undoEdit.end();
			mustSave();
			return undoEdit;
		}finally{
			resetFlag(oldMode);
		}
	}

	/**
	 * Type bit 4 asks for a compound edit. In mode 0 bit 4 is kept and 0x100 is added, so the
	 * compound edit of the inner changeRangeAttribute is nested in the single undo step this
	 * method owns. For example, 260 (0x104) gives mode 0 and is passed on as 0x104.
	 */
	public UndoEdit2 changeRangeFormat(Worksheet[] sheets, int r1, int c1, int r2, int c2, DCellAttr attr, int type){
		boolean oldMode = getResetFlag();
		resetFlag(false);
		ECompoundEdit undoEdit = null;
		if( attr == null){
			resetFlag(oldMode);
			return null;
		}
		// 0: record an undo step here, 1: caller records it, 2: no compound edit at all
		int mode = 0;
		if((type & 4) == 0){
			mode = (type & 0x100) == 0? 2:1;
		}
		if(mode == 0){
			type |= 0x100;
		}

		try{
			UndoEdit2 edit;
			if(mode!= 2){
				undoEdit = new ECompoundEdit();
			}
			edit = changeRangeAttribute(sheets, r1, c1, r2, c2, attr, type);
			if(undoEdit != null){
				undoEdit.addEdit(edit);
				undoEdit.end();
			}
			if(mode == 0){
				UndoHelper.recordEdit(undoEdit, this, "设置单元格格式");
			}
			UndoHelper.resetState();
			mustSave();
			CopyHelper2.clearClipboard();

			return undoEdit;
		}finally{
			resetFlag(oldMode);
		}

	}

	public void changeRangeFormat(DCellAttr attr){
		changeRangeFormat(attr, 0x25);
	}

	/**
	 * The attribute change is reported to handlers as type 22 before the edit is ended and
	 * recorded.
	 */
	public void changeRangeFormat(DCellAttr attr, int command, boolean sign, int mode){
		Worksheet[] sheets = getSelectSheets();
		Vector<BasicRange> ranges = getSelectVector();
		String undoString = AttrUtil.intToChars(command) + (sign ? '1':'0');
		ECompoundEdit undoEdit = new ECompoundEdit();
		changeRangeFormat(sheets, ranges,attr,command,sign,undoEdit, mode);
		BasicRange[] nranges = new BasicRange[ranges.size()];
		ranges.toArray(nranges);
		fireFunChanged(sheets, nranges, attr, 22, false, undoEdit);
		undoEdit.end();
        UndoHelper.recordEdit(undoEdit, this, "设置单元格格式");
	}

	/**
	 * Merging happens only when MergeOps.canMergeAll accepts every range; the attribute is applied
	 * afterwards, so it also reaches the merged cells.
	 */
	public void changeRangeFormat( Worksheet[] sheets, Vector<BasicRange> ranges, DCellAttr attr, int command, boolean sign, ECompoundEdit undoEdit, int mode){
		boolean oldMode = getResetFlag();
		resetFlag(false);
		try{
			// 2 merges the ranges, 0 unmerges them
			if(command == 2){
				if(MergeOps.canMergeAll(sheets, ranges)){
					mergeRanges(sheets, ranges, sign, undoEdit, mode);
				}
			}else if(command == 0){
				unmergeCells(sheets, ranges, sign, undoEdit);
			}
			if(attr!= null){
				changeRangeAttribute(sheets, ranges, attr, undoEdit, mode);
			}
			mustSave();
		}finally{
			resetFlag(oldMode);
		}
	}

	/**
	 * Counts become end positions: row 3 with 2 rows covers rows 3 and 4. Type 260 makes
	 * changeRangeFormat record the step itself.
	 */
	public UndoEdit2 changeRangeFormat1(int row, int col, int rowCount, int colCount, DCellAttr attr){
		return changeRangeFormat(row,col,row+rowCount - 1,col+colCount - 1, attr, 260);
	}

	@Override
	public boolean checkReferedBookSaved(){
		// Without a reference table there is nothing to check.
		if(edm == null) return true;
		return edm.hasFormulaRefs();
	}

	/**
	 * Handlers are asked before the sheet itself.
	 */
	public void checkViewStatus(Worksheet sheet, BasicRange[] ranges, int type, int mode){
		if(funVec!= null){
			for(int i = 0, count = funVec.size(); i<count; i++){
				FunctionHandler handler = funVec.get(i);
				handler.checkViewStatus(sheet, ranges, type, mode);
			}
		}
		sheet.checkViewStatus(sheet, ranges, type, mode);
	}

	@Override
	public void clearClipboard(){
		CopyHelper2.clearClipboard();
	}

	@Override
	public void clearLevelArray(){
		GroupEditFactory.clearLevelArray();
	}

	@Override
	public void clearPainter(){
		CopyHelper2.clearFormatPainter();
	}

	public void clearRangeAll(){
		clearRangeAll(getSelectSheets(), getSelectVector());
	}

	/**
	 * The edit is recorded and repeat code 8 stored only when clearing succeeded; a refusal leaves
	 * no undo entry.
	 */
	public void clearRangeAll(Worksheet[] sheets, Vector<BasicRange> ranges){
		boolean oldValue = getResetFlag();
		resetFlag(false);
		if(sheets == null || ranges == null){
			resetFlag(oldValue);
			return;
		}
		try{

			ECompoundEdit undoEdit = new ECompoundEdit();
			BasicRange[] nranges = new BasicRange[ranges.size()];
			ranges.toArray(nranges);
			boolean isClear = clearRangeAll(sheets, nranges, undoEdit, 4);
			if(!isClear) return;
			undoEdit.end();
			UndoHelper.recordEdit(undoEdit, this, "清除单元格");
			CopyHelper2.clearClipboard();
			Object[] msg = new Object[1];
			msg[0] = 8;
			setECtrlY(this, msg);
		}finally{
			resetFlag(oldValue);
		}
	}

	@Override
	public boolean clearRangeAll(Worksheet sheet, int r1, int c1, int r2, int c2, ECompoundEdit edit, int type){
		return clearRangeAll(new Worksheet[]{sheet}, new BasicRange[]{new BasicRange(r1, c1, r2, c2)}, edit, type);
	}

	/**
	 * All sheets are checked with canOperate type 12 before any is changed, so one refusal aborts
	 * the whole operation. The ranges cleared are those RangeOps.excludeHiddenRows keeps for each
	 * sheet.
	 */
	public boolean clearRangeAll(Worksheet[] sheets, BasicRange[] ranges, ECompoundEdit undoEdit, int modifyType){
		Vector allRanges = new Vector();
		for(int i = 0, count = sheets.length; i<count; i++){
			Vector<BasicRange> rangeVec = new Vector<BasicRange>();
			Object reason = canOperate(new Worksheet[]{sheets[i]}, ranges, rangeVec, 12, modifyType);
			if(reason != null) return false;
			BasicRange[] rs = RangeOps.excludeHiddenRows(sheets[i], ranges);
			for(BasicRange r:rs){
				rangeVec.add(r);
			}
			allRanges.add(rangeVec);
		}

		// The multi-calculation edit goes first, and bit 4 is added when recording so sheets
		// produce undoable edits.
		UndoEdit2 edit = MultiCalculationSupport.createUndoOfType( this, 0);
		if(undoEdit!= null){
			undoEdit.addEdit(edit);
			modifyType |= 4;
		}
		for(int i = 0, count = sheets.length; i<count; i++){
			Vector val = (Vector)allRanges.get(i);
			UndoEdit2 ue = sheets[i].clearRangeAll(val, modifyType);
			if(undoEdit != null){
				undoEdit.addEdit( ue);
			}
			BasicRange[] nranges = new BasicRange[val.size()];
			val.toArray(nranges);

			// Handlers get the visible ranges as source and the original ranges as data, under
			// type 12.
			fireFunChanged(new Worksheet[]{sheets[i]}, nranges, ranges, 12, false, undoEdit);
		}
		getSheet().fireEvents( 32768L);
		return true;
	}

	/**
	 * Option bit 4 asks for a compound edit; sheets are processed last to first.
	 */
	public UndoEdit2 clearRangeFormat( Worksheet[] sheets, Vector ranges, int option){
		ECompoundEdit undoEdit = null;
		if((option & 4) != 0){
			undoEdit = new ECompoundEdit();
		}
		for(int i = sheets.length-1; i>=0; i--){
			UndoEdit2 ue = sheets[i].clearRangeFormat(ranges, option);
			if(undoEdit != null){
				undoEdit.addEdit(ue);
			}
		}
		if(undoEdit != null) undoEdit.end();
		return undoEdit;
	}

	public void clearRangeFormat(){
		boolean oldMode = getResetFlag();
		resetFlag(false);
		try{
			Worksheet[] sheets = getSelectSheets();
			Vector<BasicRange> ranges = getSelectVector();
			// Returns when RangeOps.checkRangesEditable reports true. When the merge-overlap check
			// fails, the edit is ended but not recorded.
			if(sheets == null || ranges == null ||
					RangeOps.checkRangesEditable(this, sheets, ranges, 4, true, false)) return;
			ECompoundEdit undoEdit = new ECompoundEdit();
			if(!RangeOps.checkMergeOverlap(this, sheets, ranges, undoEdit)){
				undoEdit.end();
				return;
			}
			undoEdit.addEdit(clearRangeFormat(sheets, ranges, 4));
			undoEdit.end();
			UndoHelper.recordEdit(undoEdit, this, "清除单元格格式");
            final Worksheet sheet = getSheet();
            if (sheet != null) {
                sheet.fireEvents(32768L);
            }
			SheetTransfer.resetChartModel();
			CopyHelper2.clearClipboard();
			mustSave();
			setECtrlY(this, new Object[]{9});
		}finally{
			resetFlag(oldMode);
		}
	}

	@Override
	public void clearRangeHyperlink() {
		// Works on the active sheet only, for every selected range.
		ECompoundEdit edit=new ECompoundEdit();
		Worksheet sheet=getSheet();
		Vector v=getSelectVector();
		int count=v.size();
		BasicRange r;
		for(int i=0;i<count;i++){
			r=(BasicRange)v.get(i);
			edit.addEdit(sheet.clearRangeHyperlink(r.getStartRow(), r.getStartColumn(), r.getEndRow(),  r.getEndColumn(), 5));
		}
		edit.end();
		UndoHelper.recordEdit(edit, this, "删除超链接");
	}

	@Override
	public void clearRangeValue() {
		boolean reset = this.getResetFlag();
		this.resetFlag(false);
		try {
			CopyHelper2.clearCopyState();
			Worksheet[] sheets = this.getSelectSheets();
			Vector<BasicRange> vector = this.getSelectVector();
			if (sheets == null || vector == null) {
				return;
			}
			ECompoundEdit edit = new ECompoundEdit();
			BasicRange[] rangeArrays = new BasicRange[vector.size()];
			vector.toArray(rangeArrays);
			if (clearRangeValue(sheets, rangeArrays, edit, 4) == false) {
				return;
			}
			edit.end();
			// A table embedded in a document reports the edit to the active mediator and refreshes
			// its host instead of recording it with the book's undo manager.
			if (((MainApp.getInstance().getAppType() == 1) || (MainApp
					.getInstance().getAppType() == 2))
					&& MainApp.getInstance().getActiveTable() != null
					&& MainApp.getInstance().getActiveTable().isEmbedded()) {
				MainApp.getInstance().getActiveMediator()
						.fireUndoableEditUpdate(edit, "刻度");
				if (MainApp.getInstance().getAppType() == 2) {
					MainApp.getInstance().actionEvent(663, Boolean.TRUE);
				} else if (MainApp.getInstance().getAppType() == 1
						&& MainApp.getInstance().getEWord() != null) {
					MainApp.getInstance().getEWord().postInvalidate();
				}
			} else {
				UndoHelper.recordEdit(edit, this, "清除单元格内容");
			}

			this.mustSave();

			this.setECtrlY(this, new Object[] { 10 });
		} finally {
			this.resetFlag(reset);
		}
	}

	/**
	 * The range runs from (x, y) to (x + width - 1, y + height - 1) in BasicRange argument order:
	 * (2, 3, 4, 5) covers 2 to 5 and 3 to 7.
	 */
	public void clearRangeValue(int x, int y, int width, int height) {
		boolean reset = this.getResetFlag();
		this.resetFlag(false);
		try {
			Vector<BasicRange> vector = new Vector();
			vector.add(new BasicRange(x, y, x + width - 1, y + height - 1));
			ECompoundEdit edit = new ECompoundEdit();
			BasicRange[] rangeArrays = new BasicRange[vector.size()];
			vector.toArray(rangeArrays);
			if (clearRangeValue(this.getSelectSheets(), rangeArrays, edit, 4) == false) {
				return;
			}
			edit.end();
			UndoHelper.recordEdit(edit, this, "清除单元格内容");
			CopyHelper2.clearCopyState();
		} finally {
			this.resetFlag(reset);
		}
	}

	@Override
	public boolean clearRangeValue(Worksheet sheet, int col1, int row1,
			int col2, int row2, ECompoundEdit edit, int flag) {
		// The four coordinates go to BasicRange in the order received.
		return clearRangeValue(new Worksheet[] { sheet }, new BasicRange[] { new BasicRange(
				col1, row1, col2, row2) }, edit, flag);
	}

	public boolean clearRangeValue(Worksheet[] sheets,
			BasicRange[] rangeArrays, ECompoundEdit edit, int flag) {
		Vector<BasicRange> vector = new Vector();
		for (BasicRange rng : rangeArrays) {
			vector.add(rng);
		}
		Vector rangesBySheet = new Vector();
		// Every sheet is checked with canOperate type 10 before any value is cleared, so a refusal
		// leaves all sheets unchanged.
		for (int i = 0, size = sheets.length; i < size; i++) {
			Vector sheetRangeList = new Vector();
			if (this.canOperate(new Worksheet[] { sheets[i] }, rangeArrays,
					sheetRangeList, 10, flag) != null) {
				return false;
			}
			BasicRange[] sheetRanges = RangeOps.excludeHiddenRows(sheets[i],
					rangeArrays);
			for (BasicRange rng : sheetRanges) {
				sheetRangeList.add(rng);
			}
			rangesBySheet.add(sheetRangeList);
		}
		UndoEdit2 undoMultiEdit = MultiCalculationSupport.createUndoOfType(this, 0);
		if (edit != null) {
			flag |= 4;
			edit.addEdit(undoMultiEdit);
		}
		// Sheets are walked in reverse. rangesBySheet.get(i) still holds the ranges built for sheets[i].
		for (int i = sheets.length; --i >= 0;) {
			Vector sheetRangeList = (Vector) rangesBySheet.get(i);
			UndoEdit2 undoable = sheets[i].clearRangeValue(sheetRangeList, flag);
			if (edit != null) {
				edit.addEdit(undoable);
			}
			rangeArrays = new BasicRange[sheetRangeList.size()];
			sheetRangeList.toArray(rangeArrays);
			this.fireFunChanged(new Worksheet[] { sheets[i] }, rangeArrays, 10,
					edit);
		}
		return true;
	}

	public void clearTrackSheet() {
		TrackOperate.clearTracks(this);
	}

	public void clearUnsedFTSheet() {
		// Without table IDs in the parent, every format-table sheet is disposed and the map
		// dropped. Otherwise, when the counts differ, each format-table sheet whose ID is not
		// among the table IDs is disposed and removed; equal counts leave the map as it is.
		int[] tableIds = TableUtils.getTableSheetIds(this.parent);
		if (tableIds == null) {
			if (ftSheetVec != null) {

				Object[] values = ftSheetVec.values();

				Worksheet s;
				for (Object obj : values) {
					s = (Worksheet) obj;

					if (s != null) {
						s.dispose();
					}
				}
				ftSheetVec.clear();

				ftSheetVec = null;
			}
		} else {
			Vector<Worksheet> vec = this.getFTSheetVector();
			if (vec == null || tableIds.length == vec.size()) {
				return;
			}
			for (int i = vec.size() - 1; i >= 0; i--) {
				Worksheet s = vec.get(i);
				int id = s.getID();
				boolean delete = true;
				for (int j = tableIds.length - 1; j >= 0; j--) {
					if (tableIds[j] == id) {
						delete = false;
						break;
					}
				}
				if (delete) {
					s = getSheet(id);
					if (s != null) {
						s.dispose();
					}
					ftSheetVec.remove(id);
				}
			}
		}
	}

	@Override
	public void clearUnusedAttrs() {
		((EditDispatcher) this.libSet).compactWorkBook(this);
		if (isSSWorkBook()) {
			PivotCellLayout.handleBook(this);
		}
	}

	@Override
	public void clearUnusedData() {
		// A new document only saves its sheets and handlers; clean-up runs only for documents that
		// were opened.
		if (parent.isNewDocument()) {
			fireSave();
			return;
		}
		removeHistorySheet();
		saveViewModel();
		if (isSSWorkBook()) {
			PivotTableUtils.removeUnusedCaches(this);
		}
		refreshAllReferData();
		clearUnsedFTSheet();
		clearUnusedAttrs();
		clearUnsedFTSheet();
		fireSave();
	}

	public void clearUserName() {
		TrackOperate.clearAuthors(this);
	}

	/**
	 * The clone gets the next free format-table ID and the name sheetText followed by that ID.
	 */
	public Worksheet cloneFTSheet(Worksheet sh) {
		int newId = this.getCtrlFTSheetID();
		Worksheet cloneSheet = (Worksheet) sh.clone(this, newId);
		cloneSheet.setName(DocumentTypeStrings.sheetText.concat(String.valueOf(newId)));
		if (this.ftSheetVec == null) {
			this.ftSheetVec = new IntObjectMap();
		}
		this.ftSheetVec.put(newId, cloneSheet);

		return cloneSheet;
	}

	public int cloneRowObject(int sheetId, int id) {
		// Sheet ID 0 copies a row of the book store into its first free row from 101 on and
		// returns that row; for a missing sheet the result is -1.
		if (sheetId == 0) {
			return this.setDoorsRowObject(sheetId, this.getDoorsRowObject(
					this.doorsSheet.getID(), id));
		} else {
			Worksheet s = this.getSheet(sheetId);
			if (s != null) {
				return s.cloneDoorsRowObject(id);
			}
		}
		return -1;
	}

	@Override
	public Worksheet cloneTableSheet(Worksheet sht, int newId) {

		// During recovery with no source the table sheet is rebuilt by ID. Outside recovery the
		// given ID is ignored and a fresh one taken.
		if (sht == null && isRecovering()) {
			return this.addTableSheet(newId);
		}
		if (!isRecovering()) {
			newId = getCtrlEmbedSheetID();
		}
		Worksheet cloneSheet = (Worksheet) sht.clone(this, newId);
		cloneSheet.setName(DocumentTypeStrings.sheetText.concat(String.valueOf(newId)));
		if (this.tableSheetVec == null) {
			this.tableSheetVec = new Vector<Worksheet>();
		}
		// A sheet from another book has its shapes moved to this book before it is added.
		if (this != sht.getBook()) {
			SSShapeObjectManager manager = (SSShapeObjectManager) cloneSheet
					.getShapeModel();
			manager.updateObjectBook(this, true, cloneSheet,
					this.getActiveViewID());
		}
		this.tableSheetVec.add(cloneSheet);
		// An opened document recalculates the clone, copies chart references and saves it; a new
		// document skips this.
		if (!this.parent.isNewDocument()) {
			Recalculator.onLocalRecalc(this, cloneSheet);
			RangeOps.copyChartRefs(cloneSheet, sht);
			cloneSheet.justSave();
		}
		return cloneSheet;
	}

	@Override
	public void close() {
		// Blocks until worker threads in threadVec have removed themselves; exceptions while
		// waiting are swallowed and the loop goes on.
		while (threadVec.size() > 0) {
			Object obj = threadVec.get(0);
			try {
				synchronized (obj) {

					obj.wait();
				}
			} catch (Exception ex) {
			}
		}
		SheetTransfer.refreshAllReferData(this, false);
		// Book-level clean-up runs only for a book holding sheets; CellFactory is cleared in every
		// case.
		if (isSSWorkBook()) {
			SSUndoManager umanager = UndoHelper.getUndoManager();
			if (umanager != null) {
				umanager.discardAllEditsInCertainBook(this.getBookName());
			}
			disposeDependencyTree(sheetVec, true);
			disposeDependencyTree(tableSheetVec, true);
			CalcServices.reset();
			closeSheet(sheetVec);
			closeSheet(tableSheetVec);
			SheetNameRegistry.removeSheetName(this);
			SheetTransfer.refreshExternData();
			Recalculator.clearCircularStatus(this);
			ChartSeriesData.refreshCharts(false);
			CopyHelper2.clearCopyState();
			MediaFormats.prepare(this);
		}
		CellFactory.clear();

	}

	@Override
	public void closeRecalculation(Vector<SpreadsheetBook> books) {
		Recalculator.onBooksRecalc(books);
	}

	/**
	 * 设置列宽
	 */
	@Override
	public void configColumn(Vector vec) {
		configColumn(vec, 5);
	}

	/**
	 * Flag bit 4 decides whether the edit is recorded; the one-argument form passes 5, which
	 * includes it.
	 */
	public void configColumn(Vector vec, int flag) {
		boolean reset = this.getResetFlag();
		this.resetFlag(false);
		try {
			ECompoundEdit edit = new ECompoundEdit();
			int[] index = this.getSelectSheetsIndex();
			for (int i = 0; i < index.length; i++) {
				edit.addEdit(this.getSheetFromIndex(index[i]).configColumn(vec,
						flag));
			}
			edit.end();
			if ((flag & 4) != 0) {
				UndoHelper.recordEdit(edit, this, "设置列宽");
			}
		} finally {
			this.resetFlag(reset);
		}
	}

	/**
	 * 设置行高
	 */
	@Override
	public void configRow(Vector vec) {
		configRow(vec, true);
	}

	/**
	 * The edit is built either way; undo only decides whether it is recorded.
	 */
	public void configRow(Vector vec, boolean undo) {
		boolean reset = this.getResetFlag();
		this.resetFlag(false);
		try {
			ECompoundEdit edit = new ECompoundEdit();
			int[] index = this.getSelectSheetsIndex();
			for (int i = 0; i < index.length; i++) {
				edit.addEdit(this.getSheetFromIndex(index[i]).configRow(vec));
			}
			edit.end();
			if (undo) {
				UndoHelper.recordEdit(edit, this, "设置行高");
			}
		} finally {
			this.resetFlag(reset);
		}
	}

	/**
	 * 剪切板转换,用于粘贴
	 * 
	 * @return 剪切板
	 */
	public ClipItem convertClip(String ctrl, int row, int col, int shist,
			int index, int transpose) {
		return CopyHelper2.createClipItem(ctrl, row, col, shist, index, transpose);
	}

	public SheetViewInfo convertCopyRange(String cutName, int row, int col,
			int shift, int index, int transpose) {
		return CopyHelper2.createRange(cutName, row, col, shift, index, transpose);
	}

	/**
	 * 复制或移动表
	 */
	public void copyMoveSheets(Worksheet sht, SpreadsheetBook dstBook,
			Worksheet afterSheet, boolean isDrag) {
		SheetTransfer.moveSheet(this, sht, dstBook, afterSheet, isDrag);
	}

	/**
	 * 复制或移动多个表
	 */
	public int[] copyMoveSheets(Vector src, SpreadsheetBook dest, String scIndex,
			int slIndex, boolean isCollect) {

		return SheetTransfer.copySheets2(this, src, dest, scIndex, slIndex, isCollect);
	}

	/**
	 * -1 passes no target name, leaving the position to SheetTransfer.
	 */
	public void copySheets(int destIndex) {

		String name = null;

		if (destIndex != -1) {
			Worksheet wk = getSheetFromIndex(destIndex);
			if (wk != null) {
				name = wk.getName();
			}
		}

		SheetTransfer.copySelectedSheetsByName(this, this, name);
	}

	/**
	 * pos -1 means the end. Source sheets are walked last to first and each clone is inserted at
	 * the same position, so the clones keep the source order: A and B at position 2 end as A', B'.
	 * IDs come from getCtrlSheetID unless recovering, and the returned array holds the first
	 * source's clone and old/new ID pairs.
	 */
	public Object[] copySheets(int pos, Worksheet[] shs, int index,
			boolean isCollect) {
		Worksheet sht = null;
		if (pos == -1) {
			if (sheetVec != null) {
				pos = sheetVec.size();
			} else {
				pos = 0;
			}
		}
		IntList tmpList = new IntList();
		if (!isRecovering()) {
			index = getCtrlSheetID();
		}
		boolean isTrue = false;
		for (int i = shs.length - 1; i >= 0; i--) {
			sht = shs[i];
			tmpList.add(sht.getID());
			tmpList.add(index);
			sht = (Worksheet) sht.clone(this, index++);

			// The clone may carry a name already in use, so renameSheet gives it a unique one.
			sht = renameSheet((Sheet) sht);

			if (sheetVec == null) {
				sheetVec = new Vector<Worksheet>();
			}
			sheetVec.add(pos, sht);
			isTrue = true;
		}
		if (isTrue) {
			if (isCollect) {
				SheetTransfer.detachExternData(this);
			}
			SheetTransfer.collectExternData(this, false, false);
		}
		fireEvents(2097152L);
		this.mustSave();
		return new Object[] { sht, tmpList.toArray() };
	}

	/**
	 * Same insertion scheme as copySheets, for table sheets; each clone is named sheetText
	 * followed by its new ID and marked type 10.
	 */
	public Object[] copyTableSheets(int pos, Worksheet[] shs, int index,
			boolean isCollect) {
		Worksheet sht = null;
		if (pos == -1) {
			if (this.tableSheetVec != null) {
				pos = this.tableSheetVec.size();
			} else {
				pos = 0;
			}
		}
		IntList tmpList = new IntList();
		if (!isRecovering()) {
			index = getCtrlEmbedSheetID();
		}
		boolean isTrue = false;
		for (int i = shs.length - 1; i >= 0; i--) {
			sht = shs[i];
			tmpList.add(sht.getID());
			tmpList.add(index);
			sht = (Worksheet) sht.clone(this, index);

			sht.setName(DocumentTypeStrings.sheetText.concat(String.valueOf(index)));
			sht.setSSType((byte) 10);
			if (tableSheetVec == null) {
				tableSheetVec = new Vector<Worksheet>();
			}
			tableSheetVec.add(pos, sht);
			index++;
			isTrue = true;
		}
		if (isTrue) {
			if (isCollect) {
				SheetTransfer.detachExternData(this);
			}
			SheetTransfer.collectExternData(this, false, false);
		}

		fireEvents(2097152L);
		this.mustSave();
		return new Object[] { sht, tmpList.toArray() };
	}

	@Override
	public void dealLevelArray(Worksheet sh, boolean est) {
		GroupEditFactory.dealLevelArray(this, sh, est);
	}

	/**
	 * 删除表
	 * 
	 * @param shs
	 *            表数组
	 */
	public void delSheets(Worksheet[] shs) {
		// IDs are collected so deleteSheets(int[]) can check and remove them.
		if (shs == null) {

			return;
		}
		int length = shs.length;
		int[] ids = new int[length];
		for (int i = 0; i < length; i++) {
			ids[i] = shs[i].getID();
		}

		deleteSheets(ids);
	}

	@Override
	public UndoEdit2 deleteRange(Worksheet[] src, Vector<BasicRange> range,
			boolean column, boolean row, int flag) {
		// The type packs the flags: column gives 2, row gives 1. With a single sheet and type 1
		// the ranges are reduced to their visible parts first.
		if (src == null || range == null) {
			return null;
		}
		ECompoundEdit edit = (flag & 4) != 0 ? new ECompoundEdit() : null;
		boolean reset = this.getResetFlag();
		this.resetFlag(false);
		try {
			int type = column ? 1 : 0;
			type = (type << 1) | (row ? 1 : 0);
			if ((flag & 0x4000000) == 0) {
				char col = (char) (column ? 1 : 0);
				char rowChar = (char) (row ? 1 : 0);
				col = (char) (col + 48);
				rowChar = (char) (rowChar + 48);
			}
			if (src.length == 1 && type == 1) {
				range = RangeOps.visibleRanges(src[0], (Vector) range);
			}
			// The order matters: ranges are merged, shared formulas and formula references
			// prepared, the recalculation edit created, then array and table dependencies, then
			// the sheets' own deletion, then remaining ranges and chart addresses. The
			// recalculation edit is added both first and last.
			range = CellAttrUtils.mergeSelectRanges(range, column, row);
			SharedFormulaAdjust sfa = new SharedFormulaAdjust(this,
					src, range);
			FormulaAdjusting fa = new FormulaAdjusting(this, src,
					range);
			UndoEdit2 recalcUndo = fa.recalculateRange(this);
			if (edit != null) {
				edit.addEdit(recalcUndo);
			}
			int[] sheetIds = this.getSheetID(src);
			MultiSupportEdit mse = new MultiSupportEdit(this, sheetIds,
					range, column, false, row, 0, fa);
			if (edit != null) {
				edit.addEdit(mse.getAddRemoveArraysDep());
			}
			UndoEdit2 undo = column ? sfa.createColumnEdit(false, row) : sfa.createRowEdit(
					false, row);
			if (edit != null) {
				edit.addEdit(undo);
			}
			undo = column ? fa.adjustCellRangeFormula(false, row) : fa
					.adjustLineRangeFormula(false, row);
			if (edit != null) {
				edit.addEdit(undo);
			}
			for (int i = 0; i < src.length; i++) {
				undo = src[i].deleteRange((Vector) range, type, flag);
				if (edit != null) {
					edit.addEdit(undo);
				}
			}
			mse.changeTableAndArray();
			if (edit != null) {
				edit.addEdit(mse);
			}
			undo = fa.adjustAnotherRange(column, false, row);
			if (edit != null) {
				edit.addEdit(undo);
			}
			String bookName = this.getBookName();
			sheetIds = this.getSheetID(src);
			AdjustChartAddrEdit chartEdit = new AdjustChartAddrEdit(bookName, sheetIds, range, column,
					false, row);
			if (edit != null) {
				edit.addEdit(chartEdit);
				edit.addEdit(recalcUndo);
				edit.end();
			}
			fa.recalculate(this);

			this.mustSave();

		} finally {
			this.resetFlag(reset);
		}
		return edit;
	}

	@Override
	public void deleteRange(boolean column, boolean row) {

		// With several filtered sheets selected only the active sheet is changed. The repeat
		// command is stored before the permission check.
		MultiCalculationSupport.setModified(this, false);

		Worksheet[] sheets = this.getSelectSheets();
		if (RangeOps.hasMultipleFilteredSheets(sheets)) {
			sheets = new Worksheet[] { getSheet() };
		}
		this.getSheetID(sheets);
		Vector<BasicRange> ranges = this.getSelectVector();

		if (sheets == null || ranges == null) {
			return;
		}
		this.setECtrlY(this, new Object[] { 1, column, row });
		// Flags map to canOperate deletion types: neither gives 5, row only 3, column only 9, both
		// 7.
		int operate = column ? 1 : 0;
		operate = (operate << 1) | (row ? 1 : 0);
		BasicRange[] rangeArrays = new BasicRange[ranges.size()];
		ranges.toArray(rangeArrays);
		operate = (operate == 0) ? 5
				: operate == 1 ? 3
						: operate == 2 ? 9 : operate == 3 ? 7
								: operate;
		Object obj = this.canOperate(this.getSelectSheets(), rangeArrays,
				operate, 0);
		if (obj != null) {
			return;
		}
		char col = (char) (column ? 1 : 0);
		char rowChar = (char) (row ? 1 : 0);
		col = (char) (col + 48);
		rowChar = (char) (rowChar + 48);

		UndoEdit2 undo = this.deleteRange(sheets, ranges, column, row, 4);
		if (undo != null) {
			CopyHelper2.clearCopyState();
			UndoHelper.recordChartEdit(undo, "删除单元格",
					this.getBookName(), this.getSheetID(sheets), true, false);
		}
	}

	@Override
	public UndoEdit2 deleteRange1(boolean column, boolean row,
			Vector<BasicRange> ranges) {

		// Same permission mapping as deleteRange(boolean, boolean); flag 260 gives a compound edit
		// that the caller records.
		Worksheet[] sh = this.getSelectSheets();

		if (sh == null || ranges == null) {
			return null;
		}

		int operate = column ? 1 : 0;
		operate = (operate << 1) | (row ? 1 : 0);

		BasicRange[] rangeArrays = new BasicRange[ranges.size()];

		ranges.toArray(rangeArrays);

		operate = (operate == 0) ? 5
				: operate == 1 ? 3
						: operate == 2 ? 9 : operate == 3 ? 7
								: operate;

		Object obj = this.canOperate(this.getSelectSheets(), rangeArrays,
				operate, 0);
		if (obj != null) {
			return null;
		}

		CopyHelper2.clearCopyState();
		int style = 260;

		return this.deleteRange(sh, ranges, column, row, style);

	}

	public UndoEdit2 deleteRangeForSub(Vector<BasicRange> ranges, boolean column,
			boolean row) {
		// Ranges are merged before the check, so the permission test sees the same ranges the
		// deletion uses.
		if (ranges == null) {
			return null;
		}
		int type = column ? 1 : 0;
		type = (type << 1) | (row ? 1 : 0);

		ranges = CellAttrUtils.mergeSelectRanges(ranges, column, row);

		MultiCalculationSupport.setModified(this, false);
		BasicRange[] rangeArrays = new BasicRange[ranges.size()];

		ranges.toArray(rangeArrays);
		int operate = type;
		operate = (operate == 0) ? 5
				: operate == 1 ? 3
						: operate == 2 ? 9 : operate == 3 ? 7
								: operate;
		Object obj = this.canOperate(this.getSelectSheets(), rangeArrays,
				operate, 0);
		if (obj != null) {
			return null;
		}

		char col = column ? '0' : '1';
		char rowChar = row ? '0' : '1';

		StringBuffer sb = new StringBuffer();
		sb.append(col).append(rowChar).append((char) this.actSheet.getID());

		return this.deleteRange1(column, row, ranges);
	}

	public UndoEdit2 deleteRangeForSub(boolean isRowHead, boolean isColumnHead) {
		return deleteRangeForSub(getSelectVector(), isRowHead, isColumnHead);
	}

	@Override
	public boolean deleteSheets(int[] sheetID) {
		// Every ID must name an ordinary sheet, or nothing is deleted. Deleting every sheet
		// disposes the sheet model through disposeSS and returns false.
		int maxSheet;
		if (sheetID == null || sheetID.length <= 0) {
			return false;
		}

		maxSheet = sheetID.length;
		Worksheet[] sheet = new Worksheet[maxSheet];

		int chartID;
		for (int r = 0; r < maxSheet; r++) {
			sheet[r] = getSheet(sheetID[r]);
			if (!sheet[r].isSpreadSheet()) {
				return false;
			}
		}

		if (sheetVec.size() == maxSheet) {
			DepUtil.refreshSheets(this, sheetVec);
			Recalculator.onActiveRecalc(this);
			disposeSS();
			return false;
		}

		boolean cachableFlag = getResetFlag();
		resetFlag(false);

		try {
			int beBoundSheetIndex = deleteSheets(sheet);
			if (beBoundSheetIndex == -1) {
				return false;
			}

			// The sheet at the removed index takes over, or the one before it when the index is
			// past the end: deleting the last of five sheets activates index 3. A non-ordinary
			// active view is switched to view 0 first.
			int l = sheetVec.size();
			if (beBoundSheetIndex >= l) {
				beBoundSheetIndex--;
			}

			//删除后保证视图是选中了的表格
			if(SheetUtils.getNumberType(getActiveViewID()) != 0)
				setActiveViewID(0);

			setActiveSheet(getActiveViewID(), sheetVec.get(beBoundSheetIndex));
			
			chartID = getActiveSheetID();
			
			// Views that showed deleted sheets now show the active sheet, or the first sheet when
			// the active one is not ordinary.
			if (SheetUtils.getNumberType(chartID) != 0) {
				chartID = (sheetVec.get(0)).getID();
			}

			changeBookViewSheetID(sheetID, chartID);

			fireEvents(2097152L);
			UndoHelper.resetState();
			fireChangeSheet(4, getActiveViewID());
		} finally {
			resetFlag(cachableFlag);
		}

		// Sheets are disposed only after events are sent and resetFlag restored.
		disposeSheet(sheet);

		return true;
	}

	@Override
	public void dispose() {
		// Handlers are disposed before the base class and the sheet collections.
		fireDispose();
		super.dispose();

		boolean isSSWorkBook = isSSWorkBook();

		if (sheetVec != null) {
			SheetUtils.disposeObject(sheetVec);
			sheetVec.removeAllElements();
			sheetVec = null;
		}

		if (ftSheetVec != null) {
			SheetUtils.disposeObject(ftSheetVec);
			ftSheetVec.clear();
			ftSheetVec = null;
		}
		
		if(tableSheetVec != null) {
			SheetUtils.disposeObject(tableSheetVec);
			tableSheetVec.removeAllElements();
			tableSheetVec = null;
		}

		actSheet = null;

		SheetUtils.disposeObject(bookViewModel);
		bookViewModel = null;
		defAttr = null;
		standardAttr = null;
		linkManager = null;
		mainSave = null;
		
		if (doorsSheet != null) {
			doorsSheet.dispose();
			doorsSheet = null;
		}

		if (libSet != null) {
			((EditDispatcher) libSet).dispose();
		}
		libSet = null;

		if (edm != null) {
			edm.releaseAll();
		}

		if (isSSWorkBook) {
			CellValidator.clearCachedValues();
		}

		asm = null;
		parent = null;

		// Font shaders and the number formatter are reset only when no other registered book has a
		// spreadsheet model.
		Vector<DoorsWorkbook> books = DoorsRegistry.getBooks();
		boolean flag = true;

		for (int i = books == null ? -1 : books.size() - 1; i >= 0; i--) {
			DoorsWorkbook mynote = books.get(i);
			SpreadsheetBook wb = mynote == null ? null : mynote.getDocumentInfo();
			if (wb != null && wb != this) {
				flag = false;
				break;
			}
		}

		if (flag) {
			FontCache.recycleBitmapShaders();
			NumberFormatter.reset();
		}

		SheetTransfer.refreshExternData();
		ctrlY = null;
		ctrlY_Obj = null;
		SheetLayoutUtil.clearRenderer();
	}

	@Override

	public void disposeRowObject(int sheetID, int rowIndex) {
		// Sheet ID 0 uses the book store; a known sheet disposes the row itself; any other ID goes
		// to the DoorsSheet registered under it.
		DoorsSheet ds = null;

		if (sheetID == 0) {
			ds = doorsSheet;
		} else {
			Worksheet sheet = getSheet(sheetID);
			if (sheet != null) {
				sheet.disposeDoorsRowObject(rowIndex);
				return;
			}

			ds = getDoorsSheet(sheetID);
		}

		ds.disposeDoorsRow(rowIndex);
	}

	@Override
	public void fireBookChanged(Worksheet[] sheet, int type, Object data, ECompoundEdit edit) {
		// Only handlers implementing BookChangeListener are told.
		if (funVec == null)
			return;

		BookChange bookChange = new BookChange();
		bookChange.setSheets(sheet);
		bookChange.setIndex(type);
		bookChange.setValue(data);

		for (int i = 0, l = funVec.size(); i < l; i++) {
			Object obj = funVec.get(i);
			if (obj instanceof BookChangeListener) {
				((BookChangeListener) obj).bookChanged(bookChange, edit);
			}
		}
	}

	@Override

	public void fireEvents(int sheetID, long types) {
		// -1 keeps the view of the pending event. Nothing is dispatched while resetFlag is false;
		// events accumulate until it is set again.
		if (sheetID != -1) {
			event.setSheetViewID(sheetID);
		}

		event.setEvent(types);

		fireSSChanged();
	}

	@Override

	public void fireEvents(long types) 
	{
		fireEvents(-1, types);
	}

	@Override

	public void fireFunChanged(Worksheet[] sourceSheet, BasicRange[] sourceRange,
			int type, ECompoundEdit edit) {
		fireFunChanged(sourceSheet, sourceRange, null, type, false, edit);
	}

	@Override

	public void fireFunChanged(Worksheet[] sourceSheet, BasicRange[] sourceRange,
			int type, boolean isRefresh, ECompoundEdit edit) {

		fireFunChanged(sourceSheet, sourceRange, null, type, isRefresh,
				edit);
	}

	@Override

	public void fireFunChanged(Worksheet[] sourceSheet, BasicRange[] sourceRange,
			Object data, int type, boolean isRefresh, ECompoundEdit edit) {
		fireFunChanged(sourceSheet, sourceRange, null, null, data, type, isRefresh,
				edit);
	}

	@Override

	public void fireFunChanged(Worksheet[] sourceSheet, BasicRange[] sourceRange,
			Worksheet[] destSheet, BasicRange[] destRange, int type,
			boolean isRefresh, ECompoundEdit edit) {
		fireFunChanged(sourceSheet, sourceRange, destSheet, destRange, null, type, isRefresh,
				edit);
	}

	@Override

	public void fireFunChanged(Worksheet[] sourceSheet, BasicRange[] sourceRange,
			Worksheet[] destSheet, BasicRange[] destRange, Object data,
			int type, boolean isRefresh, ECompoundEdit edit) {

		// All overloads end here; the built change goes first to handlers, then to each source
		// sheet.
		FunctionChange fc = new FunctionChange();
		fc.setSourceSheets(sourceSheet);
		fc.setSourceRanges(sourceRange);
		fc.setTargetSheets(destSheet);
		fc.setTargetRanges(destRange);
		fc.setData(data);
		fc.setType(type);
		fc.setChanged(isRefresh);
		fireFunChanged(sourceSheet, fc, edit);
	}

	@Override
	public void fireSSChanged() {
		// Runs synchronously on the calling thread.
		if (!resetFlag)
			return;

		run();
	}

    @Override
	public int getActiveColumn() {
        return getSheet().getActiveColumn();
    }

    @Override
	public int getActiveRow() {
        return getSheet().getActiveRow();
    }

	@Override
	public int getActiveSheetID() {
		// -1 when the book has no active sheet.
		Worksheet sheet = getSheet();
		if (sheet != null) {
			return sheet.getID();
		} else {
			return -1;
		}
	}

	@Override
	public int getActiveViewID() {
		return activeViewID;
	}

	@Override
	public Vector<SpreadsheetBook> getAllDependBooks(SpreadsheetBook book,
			boolean deep) {
		// Only a book holding sheets has dependent books.
		if (isSSWorkBook()) {
			return Recalculator.getDependentBooks(book, deep);
		}

		return null;

	}

	@Override
	public String[] getAllHideSheetName() {
		// Counts hidden sheets first so the array has the exact size.
		int len = sheetVec.size();

		int count = 0;
		for (int i = 0; i < len; i++) {
			if ((sheetVec.get(i)).isHide()) {
				++count;
			}
		}

		String[] names = new String[count];
		count = 0;
		for (int i = 0; i < len; i++) {
			if ((sheetVec.get(i)).isHide()) {
				names[count] = (sheetVec.get(i)).getName();
				++count;
			}
		}

		return names;
	}

	@Override
	public String[] getAllSheetName() {
		int len = sheetVec.size();
		String[] names = new String[len];

		for (int i = 0; i < len; i++) {
			names[i] = (sheetVec.get(i)).getName();
		}

		return names;
	}

	@Override
	public String[] getAllVisibleSheetName() {
		int len = sheetVec.size();

		int count = 0;
		for (int i = 0; i < len; i++) {
			if (!(sheetVec.get(i)).isHide()) {
				++count;
			}
		}

		String[] names = new String[count];
		count = 0;
		for (int i = 0; i < len; i++) {
			if (!(sheetVec.get(i)).isHide()) {
				names[count] = (sheetVec.get(i)).getName();
				++count;
			}
		}

		return names;
	}

	public int getAnchorIndex() {
		Worksheet sheet = getSheet();
		return getSheetIndex(sheet);
	}

	public ChartObject getApplicationChart(int sheetID) {
		Worksheet sheet = getSheet(sheetID);
		if (sheet != null) {
			return sheet.getIApplicationChart();
		}

		return null;
	}

	@Override
	public STAttrStyleManager getAttrStyleManager() {
		// Created on first use by class name and bound to the parent's shared attribute library.
		if (asm == null) {
			asm = (STAttrStyleManager) ClassFactory.newInstance("emo.simpletext.model.STAttrStyleManager", null, 0);
			asm.setLib(parent.getSharedAttrLib());
		}

		return asm;
	}

	@Override
	public Worksheet getAuxBinderSheet(int sheetID, DoorsSheet doorsSheet) {
		// A missing sheet is created over the given DoorsSheet and filed by its type; a sheet of
		// another type is returned without being kept.
		Worksheet sheet = getSheet(sheetID);

		if (sheet == null) {
			byte type = SheetUtils.getNumberType(sheetID);

			sheet = new Sheet(this, sheetID, doorsSheet, type);

			if (type == 0) {
				if (sheetVec == null) {
					sheetVec = new Vector<Worksheet>();
				}

				sheetVec.add(sheet);
			} else if (type == 20) {
				if (ftSheetVec == null) {
					ftSheetVec = new IntObjectMap();
				}

				ftSheetVec.put(sheetID, sheet);
			} else if (type == 10) {
				if (tableSheetVec == null) {
					tableSheetVec = new Vector<Worksheet>();
				}

				tableSheetVec.add(sheet);
			}
		}

		return sheet;
	}

	@Override
	public int getBookAttrIndex() {
		return bookAttrIndex;
	}

	@Override
	public int getBookID() {
		return parent.getSaveVersion();
	}

	@Override
	public String getBookName() {
		return parent != null ? parent.getAuthor()
				: null;
	}

	/**
	 * -1 means the active view; null entries are skipped.
	 */
	public SheetSetting getBookViewModel(int sheetViewID) {
		SheetSetting setting = null;

		if (sheetViewID == -1) {
			sheetViewID = activeViewID;
		}

		if (bookViewModel == null) {
			return null;
		}

		for (int i = 0, row = bookViewModel.length; i < row; i++) {
			if (bookViewModel[i] == null || bookViewModel[i].getSheetId() != sheetViewID) {
				continue;
			}

			setting = bookViewModel[i];
			break;
		}

		return setting;
	}

	@Override
	public SheetSetting[] getBookViewModel() {
		return bookViewModel;
	}

	/**
	 * For IDs below 100000 the status is checked, but the array is returned whatever the check
	 * finds.
	 */
	public SheetSetting[] getBookViewModel(Worksheet sheet) {
		if (bookViewModel != null 
				&& sheet.getID() < 100000) {
			checkAllStatus();
		}

		return bookViewModel;
	}

	@Override
	public DCellAttr getCellNumberFormat(int sheetID, int row, int col) {
		// A copy with only the number settings is returned, so the shared attribute in libSet is
		// never changed by callers; an attribute without a number format gives null.
		Worksheet sheet = getSheet(sheetID);

		DCellAttr attr = null;
		if (sheet != null) {
			attr = libSet.getAttrOrDefault(sheet.getEntireAttrIndex(row, col), true);
			if (attr != null && attr.hasNumber) {
				DCellAttr temp = new DCellAttr();
				temp.hasNumber = true;
				temp.numberIndex = attr.numberIndex;
				temp.numberFormat = attr.numberFormat;
				attr = temp;
			} else {
				attr = null;
			}
		}

		return attr;
	}

	@Override
	public Object getCellValue(int sheetID, int row, int col) {
		Worksheet sheet = getSheet(sheetID);
		return sheet != null ? sheet.getCellValue(row, col) : null;
	}

	/**
	 * Computes the next chart number without storing it: {2, 1, 2} gives 3.
	 */
	@Override
	public String getChartSheetName() {
		return ChartWizardConstantsObj.STEP_FOUR[5]
				+ getSheetNameID(chartSheetID)[0]; // 该工作表索引
	}

	@Override
	public String getChartSheetName(String sheetName) {
		if (sheetName == null || sheetName.length() == 0)
			return sheetName;

		String newSheetName = null;

		// A name ending in a non-digit counts existing names made of it plus digits and appends
		// the next number: "Chart" with "Chart1" and "Chart3" present gives "Chart4". A name
		// ending in digits comes back unchanged unless a sheet has it, in which case the part from
		// the last non-digit onward is appended in parentheses.
		int idx = getDigitPoint(sheetName);

		String suffix = null;

		if ((idx + 1) == sheetName.length()) {
			newSheetName = sheetName;
		} else {
			newSheetName = sheetName.substring(0, idx);
			suffix = sheetName.substring(idx);
		}

		int len = sheetVec.size();
		int max = 1;
		for (int i = 0; i < len; i++) {
			Worksheet sheet = sheetVec.get(i);
			String name = sheet.getName();

			if (suffix != null) {
				if (sheetName.equals(name))
					return sheetName + "(" + suffix + ")";
			} else {
				idx = getDigitPoint(name);
				idx++;
				if (idx < name.length()) {
					if (newSheetName.equals(name.substring(0, idx))) {
						try {
							idx = Integer.parseInt(name.substring(idx));
						} catch (NumberFormatException ex) {
						}
						if (idx >= max) {
							max = idx + 1;
						}
					}
				}
			}
		}

		return suffix == null ? newSheetName + Integer.toString(max) : sheetName;
	}

	@Override
	public int getColumnCount() {
		return 16384;
	}

	@Override
	public boolean getColumnSelectedFlag(DoorsSheet sheet) {
		return GroupEditFactory.isColumnSelected(sheet);
	}

	/**
	 * 功能：获得与指定的变化数据关联的轨迹列表
	 */
	public Vector getConnectTrack(ChangeRecord dataFrom) {
		return TrackOperate.collectRelatedTracks(this, dataFrom);
	}

	public int getCtrlEmbedSheetID() {
		// One more than the highest table sheet ID, and at least 465537: IDs 465537 and 465540
		// give 465541.
		int count = 0;
		if (tableSheetVec != null) {
			count = tableSheetVec.size();
		}
		count--;
		/** 以下代码块的作用是 找一个大于Sheet ID的号码 */
		int id = 465537;
		for (; count >= 0; count--) {
			int m = (tableSheetVec.get(count)).getID() + 1;
			if (id <= m) {
				id = m;
			}
		}

		return id;
	}

	/**
	 * 获得一个空闲的 FT工作表Id
	 */
	@Override
	public int getCtrlFTSheetID() {
		// Same rule from 65537 for format-table sheets, whose IDs are the map's keys.
		int id = ftSheetVec == null ? 0 : ftSheetVec.size();
		if (id == 0) {
			return 65537;
		}

		int[] keys = ftSheetVec.keys();

		id = 65537;
		for (int i = keys.length - 1; i >= 0; i--) {
			int k = keys[i] + 1;
			if (id <= k) {
				id = k;
			}
		}

		return id;
	}

	/*
	 * 功能：(表格自用方法)获得一个可用的工作表ID
	 */
	@Override
	public int getCtrlSheetID() {
		// One more than the highest ordinary sheet ID, at least 1: IDs 1, 2 and 5 give 6, so freed
		// lower IDs are not reused.
		int count = sheetVec != null ? sheetVec.size() : 0;
		/** 以下代码块的作用是 找一个大于Sheet ID的号码 */
		int id = 1;
		for (int i = count - 1; i >= 0; i--) {
			int m = (sheetVec.get(i)).getID() + 1;
			if (id <= m) {
				id = m;
			}
		}

		return id;
	}

	@Override
	public DCellAttr getDefAttr() {
		return defAttr;
	}

	/** FontDefaults keeps only the name; the font is built at the default style and size. */
	public Font getDefaultAsiaFont() {
		return emo.commonkit.font.FontUtil.getFont(FontDefaults.defaultAsiaFont, FontDefaults.fontStyle, FontDefaults.fontSize);
	}

	public String getDefaultAsiaName() {
		return FontDefaults.defaultAsiaName;
	}

	@Override
	public int getDefaultColumnWidth() {
		return columnWidth;
	}

	public String getDefaultEnName() {
		return FontDefaults.defaultEnName;
	}

	public Font getDefaultFont() {
		return FontDefaults.defaultFont;
	}

	public String getDefaultFontName() {
		return FontDefaults.defaultFontName;
	}

	public float getDefaultFontSize() {
		return FontDefaults.defaultFontSize;
	}

	@Override
	public int getDefaultRowHeight() {
		return rowHeight;
	}

	@Override
	public int getDisplayFormulas() {
		// 0 when all selected sheets show formulas, 1 when none or there is no selection; -1 as
		// soon as a sheet without the setting follows one with it.
		int[] selIndexs = getSelectSheetsIndex();
		Worksheet sheet = null;
		boolean flag = false;

		for (int i = 0; i < selIndexs.length; i++) {
			sheet = getSheetFromIndex(selIndexs[i]);
			if (sheet != null && sheet.getDisplayFormulas(activeViewID)) {
				flag = true;
			} else {
				if (flag)
					return -1;
			}
		}

		return flag ? 0 : 1;
	}

	@Override
	public int getDisplayZero() {
		// Same rule as getDisplayFormulas for showing zeros.
		Worksheet[] sheetS = getSelectSheets();
		if (sheetS == null)
			return 1;
		boolean flag = false;

		for (int i = 0; i < sheetS.length; i++) {
			if (sheetS[i] != null && sheetS[i].getDisplayZero(activeViewID)) {
				flag = true;
			} else {
				if (flag)
					return -1;
			}
		}

		return flag ? 0 : 1;
	}

	@Override
	public Object[] getDoorsRowObject(int sheetID, int row) {
		// For the book store (sheet ID 0) the row is read unit by unit, giving null for an empty
		// row; other stores return their row object.
		DoorsSheet ds = getDoorsSheet(sheetID);
		int count;
		Object obj[];

		if (ds == null) {
			return null;
		}

		//特殊处理单元表格上对象的情况
		if (isValidUnit(sheetID, row)) {
			count = ds.getRowDataLength(row);
			if (count <= 0) {
				return null;
			}

			obj = new Object[count];
			for (int i = 0; i < count; i++) {
				obj[i] = ds.getDoorsUnit(row, i);
			}

			return obj;
		}

		return ds.getRowObject(row);
	}

	@Override
	public DoorsSheet getDoorsSheet(int sheetID) {
		// ID 0 is the book store; a known sheet gives its auxiliary sheet; any other ID, such as
		// 600007, is looked up in the parent.
		if (sheetID == 0) {
			return doorsSheet;
		}

		Worksheet sheet = getSheet(sheetID);

		if (sheet != null) {
			return sheet.getAuxSheet();
		} else {
			return parent.getDoorsSheet(sheetID);
		}
	}

	@Override
	public DoorsSheet getDoorsSheet(Worksheet sheet) {
		return sheet != null ? sheet.getAuxSheet() : null;
	}

	@Override
	public Object getDoorsUnit(int sheetID, int row, int col) {
		// Routed the same way as getDoorsSheet; a missing store gives null.
		if (sheetID == 0) {
			return doorsSheet.getDoorsUnit(row, col);
		}

		Worksheet sheet = getSheet(sheetID);
		if (sheet != null) {
			return sheet.getDoorsObject(row, col);
		}

		DoorsSheet ds = getDoorsSheet(sheetID);
		if (ds == null) {
			return null;
		}

		return ds.getDoorsUnit(row, col);
	}

	public SheetTableView getEmbedTable(DoorsWorkbook book, ClipItem data,
			float scale) {
		return CopyHelper.createEmbedTableFromClip(book, data, scale);
	}

	@Override
	public SheetControlListener getErrorCheckManager() {
		// Created on first use.
		if (errorManager == null) {
			errorManager = new PasteValidator();
		}

		return errorManager;
	}

	/**
	 * 如果对方为空，不允许生成
	 */
	@Override
	public ReferenceManager getExternDataManager() {
		// May be null; getExternDataManagerFC creates the table when missing.
		return edm;
	}

	@Override
	public ReferenceManager getExternDataManagerFC() {
		if (edm == null) {
			edm = new SheetRefTable(this);
		}

		return edm;
	}

	@Override
	public int getFCFlag() {
		return fcFlag;
	}

	@Override
	public Vector<Worksheet> getFTSheetVector() {
		// A new vector is built on each call, so adding to or removing from it does not change
		// ftSheetVec.
		if (ftSheetVec != null) {
			Object[] arr = ftSheetVec.values();
			int len = arr.length;
			Vector<Worksheet> ftVec = new Vector<Worksheet>(len);

			for (int i = 0; i < len; i++) {
				ftVec.add((Worksheet) arr[i]);
			}

			return ftVec;
		}

		return null;
	}

	public Color getGridlineColor() {
		// White is returned when a selected sheet without gridlines follows one with them;
		// otherwise the active sheet's colour.
		Worksheet[] sheets = getSelectSheets();
		int length = sheets == null ? 0 : sheets.length;

		boolean flag = false;
		for (int i = 0; i < length; i++) {
			if (sheets[i].hasGridline(activeViewID)) {
				flag = true;
			} else if (flag) {
				return Color.white;
			}
		}

		Worksheet sheet = getSheet();
		return sheet != null ? sheet.getGridlineColor(activeViewID) : null;
	}


    /**
     * return a flag telling whether the gridline is shown on the selected
     * sheets
     * 
     * @return 0 if all selected sheets display gridline; 1 if none of them
     *         displays gridline or no sheet can be got; -1 if some sheets
     *         display gridline and some not
     */
    public int getGridlineFlag() {
        // A null first sheet counts as having no gridline.
        Worksheet[] sheets = getSelectSheets();
        if (sheets == null) {
            return 1;
        }
        int flag = 0;
        if ((sheets[0] != null) && sheets[0].hasGridline(activeViewID)) {
            flag = 1;
        }
        for (int i = 1; i < sheets.length; i++) {
            if (flag != (sheets[i].hasGridline(activeViewID) ? 1 : 0)) {
                return -1;
            }
        }
        return flag == 0 ? 1 : 0;
    }

    /**
     * return a flag which can judge whether display horizontal bar in doors
     * 
     * @return true if displays horizontal bar, otherwise false
     */
    @Override
    public boolean getHorizontalBarFlag() {
        return getHorizontalBarFlag(-1);
    }

    /**
     * return a flag which can judge whether display horizontal bar in doors
     * 
     * @param viewID
     *            the view ID
     * @return true if displays horizontal bar, otherwise false
     */
    @Override
    public boolean getHorizontalBarFlag(int viewID) {
        // A chart sheet whose chart resizes with the window hides the bar; with no view or no
        // active sheet the bar shows.
        SheetSetting viewSet = getBookViewModel(viewID);
        Worksheet activeSheet = getSheet();
        if (viewSet != null && activeSheet != null) {
            boolean free = true;
            if (activeSheet.getSheetChartFlag()) {
                ChartObject e = getIApplicationChart(activeSheet.getID());
                if (e != null) {
                    DoorsSheet doorsSheet = activeSheet.getBook().getDoorsSheet(
                            activeSheet.getID());
                    free = !(e.isResizingByWindow(doorsSheet));
                }
            }
            return viewSet.isEnabled() && free;
        } else {
            return true;
        }
    }

    @Override
    public ChartObject getIApplicationChart(int sheetId) {
        return getApplicationChart(sheetId);
    }

    @Override
    public String getLastSavePath() {
        return lastSavePath;
    }

    @Override
    public CellAttrSource getLibSet() {
        return libSet;
    }

    /**
     * get link manger.
     */
    @Override
    public PasteLinkFactory getLinkManager() {
        // Created on first use.
        if (linkManager == null) {
            linkManager = new SSLinkManager(this);
        }
        return linkManager;
    }

    @Override
    public RealTimeSaver getMainSave() {
        return mainSave;
    }

    public int getMultiCalculationType(int row, int col) {
        return MultiCalculationSupport.getRangeType(this, row, col);
    }

    @Override
    public SheetFormula getNameFormula(Worksheet sheet, String name) {
        NameFunction func = NameFunction.getFunction(this);
        Name n = null;
        if (func != null) {
            n = func.getName2(sheet, name);
        }
        return (n != null) ? n.getFormula() : null;
    }

    @Override
    public String[] getNameList() {
        return NameFunction.getNameList(this);
    }

    @Override
    public String getNamePath() {
        return parent.getNamePath();
    }

    public byte[] getNameStack(Worksheet sheet, int fx, int fy, String name, byte flag) {
        NameFunction func = NameFunction.getFunction(this);
        Name n = null;
        if (func != null) {
            n = func.getName2(sheet, name);
        }
        return (n != null) ? n.getStack() : null;
    }

    /**
     * get name stack of a name.
     * 
     * <pre>
     * </pre>
     * 
     * @param sheet
     *            the sheet.
     * @param name
     *            the name string.
     * @return see above.
     */
    @Override
    public byte[] getNameStack(Worksheet sheet, String name) {
        NameFunction func = NameFunction.getFunction(this);
        Name n = null;
        if (func != null) {
            n = func.getName2(sheet, name);
        }
        return (n != null) ? n.getStack() : null;
    }

    @Override
    public DefinedName getNamedRange(int sheetIndex, String name) {
        return NameFunction.findName(this, sheetIndex, name);
    }

    @Override
    public Vector<DefinedName> getNamedVector() {
        // Named ranges are read from function 3.
        NameFunction func = (NameFunction) getFunction(3);
        Vector<DefinedName> v = null;
        if (func != null) {
            v = func.getAllNames();
        }
        return v;
    }

    @Override
    public int getNamesIndex(String name1, String name2, String sheetName,
            String postFix) {
        // Creates the reference table when missing, so later getRef calls find the index.
        if (edm == null) {
            edm = new SheetRefTable(this);
        }
        return edm.findNameIndex(name1, name2, sheetName,
                postFix);
    }

    @Override
    public String getOnlyName() {
        return parent.getOnlyName();
    }

    @Override
    public DoorsWorkbook getParent() {
        return parent;
    }

    @Override
    public SheetPanel getPasteManager() {
        // Created on first use.
        if (pasteManager == null) {
            pasteManager = new HighlightFunction(this);
        }
        return pasteManager;
    }

    /**
     * get active sheet picture.
     * 
     * @return active sheet picture.
     */
    @Override
    public Image getPicture() {
        Worksheet sheet = getSheet();
        return sheet != null ? sheet.getSheetPicture() : null;
    }

    public Vector<GroupedDataCache> getPivotData() {
        return pivotDataVector;
    }

    public CellAddress getPrintAreaAddress(Worksheet sheet) {
        return NameFunction.getPrintAreaAddress(this, sheet);
    }

    public String getPrintAreaString(Worksheet sheet) {
        return NameFunction.getPrintArea(this, sheet);
    }

    public CellAddress getPrintColumnTitleAddress(Worksheet sheet) {
        return NameFunction.getPrintTitleRowsAddress(this, sheet);
    }

    public String getPrintColumnTitleString(Worksheet sheet) {
        return NameFunction.getPrintTitleRows(this, sheet);
    }

    public CellAddress getPrintRowTitleAddress(Worksheet sheet) {
        return NameFunction.getPrintTitleColumnsAddress(this, sheet);
    }

    public String getPrintRowTitleString(Worksheet sheet) {
        return NameFunction.getPrintTitleColumns(this, sheet);
    }

    /**
     * get range address, used for range name.
     * 
     * @param area
     *            the range
     * @return the range address.
     */
    public CellAddress getRangeAddress(String area) {
        return NameFunction.parseRange(this, area);
    }

    @Override
    public String getRangeName(int index) {
        if (libSet != null) {
            return ((EditDispatcher) libSet).getNameAt(index);
        }
        return null;
    }

    @Override
    public int getRangeNameIndex(SpreadsheetBook book, Worksheet sheet, String name) {
        // A defined name is replaced by its range name before it is added to the name table of
        // libSet; an unknown name is added as given, and the index is returned.
        NameFunction func = NameFunction.getFunction(book != null ? book : this);
        Name n = null;
        if (func != null) {
            n = func.getName2(sheet, name);
        }
        String str = (n != null) ? n.getRangeName() : name;
        return ((EditDispatcher) libSet).addName(str);
    }

    @Override
    public int getRangeNameIndex(String name) {
        return getRangeNameIndex(this, null, name);
    }

    public Vector getRangeVectors(String rangeAddress, boolean fromUI) {
        return RangeEditHelper.parseRangesSimple(this, rangeAddress, fromUI);
    }

    @Override
    public int getRecalcType() {
        // A stored value of another type is cleared; 0 is the default.
        Object value = this.getDoorsUnit(0, 1, 7);
        if (value instanceof Integer) {
            return (Integer) value;
        } else if (value != null) {
            this.setDoorsUnit(0, 1, 7, null);
        }
        return 0;
    }

    // The reference methods below read from the table built by getNamesIndex.
    @Override
    public int getRefSheetMaxDataRow(int index, int sheetIndex) {
        // Without a table every reader returns a neutral value: -1 here, four empty strings for
        // text, ReferValues.NO_DATA for single data, null for arrays and iterators.
        SheetRefTable edm = this.edm;
        if (edm == null) {
            return -1;
        }
        return edm.getMaxDataRow(index, sheetIndex);
    }

    @Override
    public String[] getRefText(int index) {
        SheetRefTable edm = this.edm;
        if (edm == null) {
            return new String[] { "", "", "", "" };
        }
        return edm.getRefText(index);
    }

    @Override
    public Object getReferData(int index, int row, int col) {
        // -1 as the sheet index leaves the choice of sheet to the table.
        return getReferData(index, -1, row, col);
    }

    public Object getReferData(int index, int sheetIndex, int row, int col) {
        SheetRefTable edm = this.edm;
        if (edm == null) {
            return ReferValues.NO_DATA;
        }
        return edm.getReferData(index, sheetIndex, row, col);
    }

    @Override
    public Object[][] getReferData(int index, int startRow, int startCol, int endRow, int endCol) {
        SheetRefTable edm = this.edm;
        if (edm == null) {
            return null;
        }
        return edm.getReferDataArray(index, startRow, startCol, endRow, endCol);
    }

    public PositionIterator<Object> getReferIterator(int index, int startRow, int startCol, int endRow, int endCol) {
        return getReferIterator(index, -1, -1, startRow, startCol, endRow, endCol);
    }

    public PositionIterator<Object> getReferIterator(int index, int sheetIndex, int endSheetIndex, int startRow,
            int startCol, int endRow, int endCol) {
        SheetRefTable edm = this.edm;
        if (edm == null) {
            return null;
        }
        return edm.getReferIterator(index, sheetIndex, endSheetIndex, startRow, startCol, endRow, endCol);
    }

    @Override
    public Object[] getReference(int index) {
        SheetRefTable edm = this.edm;
        return edm != null ? edm.getReference(index) : null;
    }

    /**
     * whether the active sheet is laid out right to left
     * 
     * @return false if there is no active sheet
     */
    @Override
    public boolean getRightToLeftForTable() {
        Worksheet sheet = getSheet();
        if (sheet != null) {
            return sheet.getRightToLeftForTable();
        } else
            return false;
    }

    public int getRowColumnHeaderFlag() {
        // 0 when all selected sheets show headers, 1 when none do or there is no selection, -1
        // when one without follows one with.
        Worksheet[] sheets = getSelectSheets();
        if (sheets == null) {
            return 1;
        }
        int flag = 0;
        for (int i = 0; i < sheets.length; i++) {
            if ((sheets[i] != null) && sheets[i].hasHeader()) {
                flag = 1;
            } else if (flag != 0) {
                return -1;
            }
        }
        return (flag == 0) ? 1 : 0;
    }

    public int getRowCount() {
        return 65536;
    }

    @Override
    public boolean getRowSelectedFlag(DoorsSheet e) {
        return GroupEditFactory.isRowSelected(e);
    }

    /**
     * get second comment of an track oprate.
     * 
     * @param record
     *            the change record.
     * @return the second comment.
     */
    public String getSecondComment(ChangeRecord record) {
        return TrackOperate.describeChange(this, record);
    }

    /**
     * get IDs of selected sheets.
     * 
     * @return IDs of the sheets.
     */
    @Override
    public int[] getSelectID() {
        return getSheetID(getSelectSheets());
    }

    @Override
    public Vector<Integer> getSelectSheetID() {
        // The indexes are sorted ascending on a copy before mapping, so {3, 1} yields the IDs of
        // sheets 1 and 3 in that order.
        Vector<Integer> ids = new Vector<Integer>();
        int[] indexs = getSelectSheetsIndex();
        int len = indexs.length;
        int[] clone = new int[len];
        for (int i = 0; i < len; i++) {
            clone[i] = indexs[i];
        }
        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                if (clone[i] > clone[j]) {
                    int tmp = clone[i];
                    clone[i] = clone[j];
                    clone[j] = tmp;
                }
            }
            ids.add(ColorUtil.valueOf(getSheetID(clone[i])));
        }
        return ids;
    }

    @Override
    public Worksheet[] getSelectSheets() {
        // Any index without a sheet makes the whole result null.
        int[] indexs = getSelectSheetsIndex();
        int length = indexs.length;
        Worksheet[] sheets = new Worksheet[length];
        for (int i = 0; i < length; i++) {
            sheets[i] = getSheetFromIndex(indexs[i]);
            if (sheets[i] == null) {
                return null;
            }
        }
        return sheets;
    }

    @Override
    public int[] getSelectSheetsIndex() {
        return getSelectSheetsIndex(activeViewID);
    }

    @Override
    public int[] getSelectSheetsIndex(int viewID) {
        // Without a view entry the first sheet, index 0, counts as selected.
        SheetSetting model = getBookViewModel(viewID);
        return (model == null) ? new int[] { 0 } : model.getWidths();
    }

    @Override
    public Vector<BasicRange> getSelectVector() {
        Worksheet sheet = getSheet();
        return (sheet != null) ? sheet.getSelectVector() : null;
    }

    @Override
    public SharedAttrLib getSharedAttrLib() {
        return parent.getSharedAttrLib();
    }

    /**
     * get active sheet in spreadsheet
     * 
     * @return the sheet is being displayed.
     */
    @Override
    public Worksheet getSheet() {
    	// Recomputed from the active view on every call, falling back to the first ordinary sheet;
    	// the result is stored in actSheet as a side effect.
    	actSheet = getViewSheet(getActiveViewID());
        if (actSheet == null && sheetVec != null && sheetVec.size() > 0) {
            actSheet = sheetVec.get(0);
        }
        return actSheet;
    }

    @Override
    public Worksheet getSheet(int id) {
        // The ID's type decides which collection is searched; other types give null.
        byte type = SheetUtils.getNumberType(id);
        // 0: sheets, 20: format table sheets, 10: sub table sheets
        if (type == 0) {
            return getSheet(sheetVec, id);
        } else if (type == 20) {
            return ftSheetVec != null ? (Worksheet) ftSheetVec.get(id) : null;
        } else if (type == 10) {
            return getSheet(tableSheetVec, id);
        } else {
            return null;
        }
    }

    /**
     * get sheet by searching sheet name.
     * 
     * @param sheetName
     *            the sheet name.
     * @return sheet object.
     */
    @Override
    public Worksheet getSheet(String sheetName) {
        // Only ordinary sheets are searched by name; getTableSheet searches table sheets.
        return getSheet(sheetVec, sheetName);
    }

    /**
     * get the sheet count of spreadsheet
     * 
     * @return the sheet count
     */
    @Override
    public int getSheetCount() {
        return (sheetVec != null) ? sheetVec.size() : 0;
    }

    @Override
    public Worksheet getSheetFromIndex(byte type, int index) {
        // Only types 0 and 10 have indexed collections; other types give null.
        Vector<Worksheet> sheetV = null;
        if (type==0) {
            sheetV = sheetVec;
        } else if (type==10) {
            sheetV = tableSheetVec;
        } else {
            return null;
        }

        return getSheetFromIndex(sheetV, index);
    }

    @Override
    public Worksheet getSheetFromIndex(int sheetIdx) {
        // The index is read in the collection of the active sheet's type, so with a table sheet
        // active it refers to tableSheetVec.
        Worksheet sheet = this.getSheet();
        if (sheet != null) {
            return getSheetFromIndex(SheetUtils.getNumberType(sheet.getID()), sheetIdx);
        }

        return null;
    }

    @Override
    public int getSheetID(byte type, int index) {
        Worksheet sheet = getSheetFromIndex(type, index);
        return (sheet != null) ? sheet.getID() : -1;
    }

    @Override
    public int getSheetID(int index) {
        Worksheet activeSheet = getSheet();
        if (getSheet() == null) {
            return -1;
        }
        return getSheetID(SheetUtils.getNumberType(activeSheet.getID()), index);
    }

    /**
     * get sheet id by searching the sheet name.
     * 
     * @param sheetName
     *            the sheet name.
     * @return sheet id.
     */
    @Override
    public int getSheetID(String sheetName) {
        // -100 marks a missing name.
        Worksheet sheet = getSheet(sheetName);
        return (sheet == null) ? -100 : sheet.getID();
    }

    /**
     * get the sheet IDs by sheets
     * 
     * @param sheets
     *            the vector of the sheet objects
     * @return the sheet id array
     */
    public int[] getSheetID(Worksheet[] sheets) {
        // Entries must not be null.
        if (sheets == null) {
            return null;
        }
        int count = sheets.length;
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = sheets[i].getID();
        }

        return ids;
    }

    @Override
    public int[] getSheetIDArray() {
        int len = sheetVec.size();
        int[] idx = new int[len];
        for (int i = 0; i < len; i++) {
            idx[i] = sheetVec.get(i).getID();
        }
        return idx;
    }

    /**
     * get sheet index by id.
     * 
     * @param sheetId
     *            the sheet id.
     * @return index, -1 if not exists.
     */
    @Override
    public int getSheetIndex(int sheetId) {
        // Format-table sheets have no index and give -1.
        byte type = SheetUtils.getNumberType(sheetId);
        if (type == 0) {
            return getSheetIndex(sheetVec, sheetId);
        } else if (type == 10) {
            return getSheetIndex(tableSheetVec, sheetId);
        } else {
            return -1;
        }
    }

    @Override
    public int getSheetIndex(Worksheet sheet) {
        // Decided by the sheet's own kind, not its ID.
        if (sheet == null) {
            return -1;
        }

        Vector<Worksheet> sheetV = null;
        if (sheet.isSpreadSheetApp()) {
            sheetV = sheetVec;
        } else if (sheet.isEmbedSheet()) {
            sheetV = tableSheetVec;
        } else {
            return -1;
        }

        return getSheetIndex(sheetV, sheet);
    }

    /**
     * get sheet index by searching sheet name.
     * 
     * @param sheetName
     *            the sheet name.
     * @return index, -1 if not exists.
     */
    @Override
    public int getSheetIndex(String sheetName) {
        // Compared with SheetUtils.equalsSheetName, searching from the end.
        if (sheetName == null || sheetName.length() == 0) {
            return -1;
        }

        int rank = sheetVec.size();
        while (--rank >= 0) {
            String sn = sheetVec.get(rank).getName();
            if (SheetUtils.equalsSheetName(sheetName, sn)) {
                return rank;
            }
        }
        return -1;
    }

    @Override
    public String getSheetName(int id) {
        Worksheet _obj = getSheet(id);
        return (_obj != null) ? _obj.getName() : null;
    }

    @Override
    public boolean getSheetTabFlag() {
        return (bookViewModel == null) ? true : getSheetTabFlag(activeViewID);
    }

    @Override
    public boolean getSheetTabFlag(int viewID) {
        SheetSetting model = getBookViewModel(viewID);
        return (model == null) ? true : model.isAutoFit();
    }

    /**
     * get all the sheet objects of spreadsheet
     * 
     * @return the Vector of sheet objects
     */
    @Override
    public Vector<Worksheet> getSheetVector() {
        return sheetVec;
    }

    /**
     * get sheet ID of sheets between the specified sheets
     * 
     * @param start
     *            the start sheet id
     * @param end
     *            the end sheet id
     * @return the sub sheetid array
     */
    public int[] getSheetsID(int start, int end) {
        // IDs of 0 or below give an empty array. The two indexes are swapped when reversed, so IDs
        // of sheets at indexes 4 and 2 give the IDs at 2, 3 and 4.
        if (start <= 0 || end <= 0) {
            return new int[0];
        }

        int i = this.getSheetIndex(start);
        int l = this.getSheetIndex(end);

        if (i > l) {
            int temp = i;
            i = l;
            l = temp;
        }

        int[] ret = new int[l - i + 1];
        int index = 0;
        for (; i <= l; i++) {
            ret[index++] = getSheetID(i);
        }

        return ret;
    }

    /**
     * get the property of all sheet, including color.
     * 
     * <pre>
     * </pre>
     * 
     * @return an array of sheet's above mentioned property
     */
    @Override
    public StyledItem[] getSheetsProperty() {
        // The hidden state is stored as the locked property of each item.
        int size = sheetVec.size();
        StyledItem[] property = new StyledItem[size];
        for (int i = 0; i < size; i++) {
            Worksheet sheet = sheetVec.get(i);
            property[i] = new StyledItem(sheet.getID(), sheet.getName());
            property[i].setLocked(sheet.isHide());
            property[i].setFillColor(sheet.getTabColor());
            property[i].setTextColor(sheet.getTabFontColor());
        }
        return property;
    }

    /**
     * get spreadsheet manage panel.
     * 
     * @return ss main control.
     */
    @Override
    public CellEditorController getSsMainControl() {
        return MainApp.getInstance().getMainControl().getSsMainControl();
    }

    @Override
    public DCellAttr getStandardAttribute() {
        // Created empty on first use.
        if (standardAttr == null) {
            standardAttr = new DCellAttr();
        }
        return standardAttr;
    }

    @Override
    public SheetFormula getTableCellValue(Object value, CToken[] tokens) {
        return DataTable.createFormulaCell(value, tokens);
    }

    @Override
    public Worksheet getTableSheet(String sheetName) {
        return getSheet(tableSheetVec, sheetName);
    }

    @Override
    public Vector<Worksheet> getTableSheetVector() {
        return tableSheetVec;
    }

    @Override
    public int getUnCompatibleAttributeWithMSOffice() {
        // Bit 2 is set when SheetOptions.hasDoorsUnit holds for the parent. For each sheet, shape
        // order comes from unit (77, 1) and the count from unit (78, 1); a shape of type 24 adds
        // bit 1 and types 25 to 27 add bit 0x10.
        int state = 0;
        if (SheetOptions.hasDoorsUnit(parent, 0)) {
            state = 2;
        }
        int count = sheetVec.size();
        while (--count >= 0) {
            Worksheet s = sheetVec.elementAt(count);
            if (s == null) {
                continue;
            }
            DoorsSheet sheet = s.getAuxSheet();
            int[] pOrder = (int[]) ElementUtil.getObject(sheet, 77, 1);
            if (pOrder == null) {
                continue;
            }
            Object cnt = ElementUtil.getObject(sheet, 78, 1);
            int num = (cnt == null) ? 0 : ((Integer) cnt).intValue();
            for (int i = 0; i < num; i++) {
                ShapeObject shape = (ShapeObject) ElementUtil.getObject(sheet,
                        49, pOrder[i]);
                if ((shape!=null) && (shape.getObjectType() == 24)){
                	state = state | 1;
                } else if ((shape!=null) && (shape.getObjectType() == 26 ||
                		shape.getObjectType() == 25 ||
                		shape.getObjectType() == 27)){
                	state = state | 0x10;
                }
            }
        }
        return state;
    }

    /**
     * return a flag which can judge whether display vertical bar in doors
     * 
     * @return true if displays vertical bar, otherwise false
     */
    @Override
    public boolean getVerticalBarFlag() {
        return getVerticalBarFlag(-1);
    }

    /**
     * return a flag which can judge whether display vertical bar in doors
     * 
     * @param viewID
     *            the view ID
     * @return true if displays vertical bar, otherwise false
     */
    @Override
    public boolean getVerticalBarFlag(int viewID) {
        SheetSetting viewSet = getBookViewModel(viewID);
        Worksheet activeSheet = getSheet();
        if (viewSet != null && activeSheet != null) {
            boolean free = true;
            if (activeSheet.getSheetChartFlag()) {
                ChartObject e = getIApplicationChart(activeSheet.getID());
                if (e != null) {
                    DoorsSheet doorsSheet = activeSheet.getBook().getDoorsSheet(activeSheet.getID());
                    free = !(e.isResizingByWindow(doorsSheet));
                }
            }
            return viewSet.isShowHeader() && free;
        } else {
            return true;
        }
    }

    /**
     * view column width
     * 
     * @param iColumn
     *            the column index
     * @param viewID
     *            the view ID
     * @param sheet
     *            the workbook to refer the column width
     * 
     * @return the width of the column
     */
    public int getViewColumnWidth(Worksheet sheet, int iColumn, int viewID) {
        return (sheet != null) ? sheet.getViewColumnWidth(iColumn, viewID) : 0;
    }

	/**
	 * Rules whose owner has an order of 1 or more add the attribute stored at that index; rules of
	 * type 0 or 1 set the background to the colour computed for the cell. result is created only
	 * when something applies, so null means no rule matched.
	 */
	@Override
	public DCellAttr getViewConditionalAttribtue(Worksheet comp, int nRow, int nCol, DCellAttr result) {
		Vector<RangeSelection> ruleEntries = ConditionalFormatUtil.getRuleEntries(comp, nRow, nCol, 0);
		if (ruleEntries == null) return null;
		Iterator<RangeSelection> iter = ruleEntries.iterator();
		while(iter.hasNext()){
			RangeSelection range = iter.next();
			CellItem item = range.getOwner();
			int order = item.getOrder();
			if(order >= 1){
				if(result == null){
					result = new DCellAttr();
				}
				result.add(getLibSet().getCellAttr(order));
				continue;
			}
			if(item.getType() == 0 || item.getType() == 1){
				Color color = ConditionalFormatUtil.resolveColorScale(comp, nRow, nCol, range);
				if(color != null){
					if(result == null){
						result = new DCellAttr();
					}
					result.setBackground(this, color);
				}
			}
        }
        return result;
    }



    /**
     * Attributes are layered default first, then any table style, then the cell's own; a cell with
     * a fill effect but no fill keeps the table's fill effect.
     */
    @Override
    public DCellAttr getViewPaintAttribtue(Worksheet comp, int nRow, int nCol,
            DCellAttr result) {
        if (result == null) {
            result = new DCellAttr();
        }
        result.add(defAttr);
        // 从单元格上取原始属性
		DCellAttr cellAttr = libSet.getCellAttr(comp.getEntireAttrIndex(nRow, nCol));
        // 取得单元格表格属性, 由于有可能会有表格style的原因, 所以把3个不同的属性合并在一起
		ListFunction af = (ListFunction) comp.getBook().getFunction(10);
        DCellAttr tableAttr = null;
        if (af != null) {
            tableAttr = af.getCellAttr(comp, nRow, nCol);
        }
        if(tableAttr != null){
            result.add(tableAttr);
        if (cellAttr != null) {
                result.add(cellAttr);
                if (cellAttr.hasFillEffect && !cellAttr.hasFill) {
                    result.addFillEffectAttribute(tableAttr);
                }
            }
        } else {
            result.add(cellAttr);
        }
        return result;
    }

    /**
     * Without a table style the shared attribute from libSet is returned, so updateChanged makes
     * each conditional change work on a clone and never alters the shared object.
     */
    @Override
    public DCellAttr getViewPaintAttribtue(Worksheet comp, int nRow, int nCol,
            boolean flag) {
		ListFunction af = (ListFunction) comp.getBook().getFunction(10);
        DCellAttr tableAttr = null;
        if (af != null) {
            tableAttr = af.getCellAttr(comp, nRow, nCol);
        }
        DCellAttr result = null;
        boolean updateChanged = false;
    	if(tableAttr != null){
    		result = (DCellAttr) defAttr.clone();
    		result.add(tableAttr);
			DCellAttr cellAttr = libSet.getCellAttr(comp.getEntireAttrIndex(nRow, nCol));
    		if (cellAttr != null) {
    			result.add(cellAttr);
    			if (cellAttr.hasFillEffect && !cellAttr.hasFill) {
    				result.addFillEffectAttribute(tableAttr);
    			}
    		}
    	} else {
			result = libSet.getCellAttrByIndex(comp.getEntireAttrIndex(nRow, nCol));
    		updateChanged = true;
    	}
		Vector<RangeSelection> ruleEntries = ConditionalFormatUtil.getRuleEntries(comp, nRow, nCol, 0);
		if(ruleEntries != null){
			Iterator<RangeSelection> iter = ruleEntries.iterator();
			while(iter.hasNext()){
				RangeSelection range = iter.next();
				CellItem item = range.getOwner();
				int order = item.getOrder();
				if(order >= 1){
					if(updateChanged){
						result = (DCellAttr) result.clone();
					}
					result.add(getLibSet().getCellAttr(order));
					continue;
				}
				if(item.getType() == 0 || item.getType() == 1){
					Color color = ConditionalFormatUtil.resolveColorScale(comp, nRow, nCol, range);
					if(color != null){
						if(updateChanged){
							result = (DCellAttr) result.clone();
						}
						result.setBackground(this, color);
					}
				}
			}
		}
        return result;
    }

    public int getViewRowHeight(Worksheet comp, int nRow, int nCol) {
        if (comp != null) {
            return comp.getViewRowHeight(nRow, nCol);
        }
        return 0;
    }

	/**
	 * Resolves the view's shown sheet; an unknown view gives null.
	 */
	@Override
	public Worksheet getViewSheet(int nSheetID) {
		SheetSetting controlSheet = getBookViewModel(nSheetID);
		if (controlSheet != null) {
			int mode = controlSheet.getMode();
			return getSheet(mode);
		}
		return null;
	}

	@Override
	public boolean gotoHyperlinkRange(String location, Context context) {
		// Only validates the location text; no navigation happens here.
		RangeEditHelper helper = new RangeEditHelper(this);
		return helper.isValidInput(location);
	}

	
	public void gotoRange(String location, int startRow, int startColumn, int endRow, int endColumn, int mode){
		RangeEditHelper.selectInDocument(location, startRow, startColumn, endRow, endColumn, mode);
	}

	public boolean hasMSPassword() {
		return (this.bookFlagMask & 0x80) != 0;
	}

	/**
	 * The name is trimmed and compared ignoring case with the names set through setNamedVector; a
	 * name matches when it is not special or belongs to the given sheet.
	 */
	public boolean hasNamedRange(int sheetID, String sName) {
		if (sName == null || nameVector == null || nameVector.size() == 0) {
			return false;
		}
		sName = sName.trim();
		for (int i = nameVector.size(); i > 0; i--) {
			DefinedName dName = nameVector.get(i - 1);
			String sname = dName.getRangeName();
			if (sname.equalsIgnoreCase(sName) && !dName.isSpecial() || 
					sname.equalsIgnoreCase(sName) && dName.getSheetID() == sheetID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any ordinary sheet is protected.
	 */
	public boolean hasPassword() {
		if (sheetVec == null) {
			return false;
		}
		for (int i = sheetVec.size() - 1; i >= 0; i--) {
			Worksheet sheet = sheetVec.get(i);
			if (sheet.isProtected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Element 1 of unit (1, 11) above 0 means a password is stored.
	 */
	public boolean hasProtectBookPassWord() {
		int[] protection = (int[]) getDoorsUnit(0, 1, 11);
		if (protection != null && protection[1] > 0) {
			return true;
		}
		return false;
	}

	public void hideHistorySheet() {
		TrackOperate.removeHistory(this);
	}

	@Override
	public void htmlToSS(DoorsWorkbook srcbook, ClipItem clipitem) {
		CopyHelper.pasteSheetRangeToClip(srcbook, clipitem);
    }

	@Override
	public int[] importBook(Vector<Worksheet> v, SpreadsheetBook appBook,
			int mode) {
		return SheetTransfer.copySheetVector(this, v, appBook, mode);
    }

	public boolean inPivotArea(int b, int e, int r,
			int c) {
		return PivotTableUtils.overlapsSelectedSheets(this, b, e, r, c);
	}

	/**
	 * The dependency tree must exist before openCalc recalculates; a book with isMS true is marked
	 * ordinary afterwards.
	 */
	public void initAndOpenCalc() {
		buildDependencyTree();
		openCalc();
		if (isMS()) {
			setFCFlag(-1);
		}
	}

	@Override
	public void insertColumns(boolean byRow, boolean record) {
		// The repeat entry is stored even when insertion was refused.
		insertRange(getSelectVector(), byRow, record, "\u63d2\u5165\u5217", false);
		setECtrlY(this, new Object[] { 0, byRow, record });
	}

    public UndoEdit2 insertObjectInCell(Worksheet srcSheet,
                                       Worksheet targetSheet, int s, int i,
                                       ShapeObject[] cellAttr) {
        return insertObjectInCell(srcSheet, targetSheet, s, i, cellAttr, 0);
    }

    public UndoEdit2 insertObjectInCell(Worksheet srcSheet,
                                        Worksheet targetSheet, int s, int i,
                                        ShapeObject[] cellAttr, int extend) {
        return NotAttribute.pastePicture(this, srcSheet, targetSheet, s, i, cellAttr, extend);
    }

    public UndoEdit2 insertPicture(PivotCellProvider provider, String picName, Worksheet comp, int nRow,
            int nCol, boolean textOnly, boolean needUndo) {
        return NotAttribute.insertImage(provider, picName, comp, nRow, nCol, textOnly, needUndo);
    }

    /**
     * The flags map to canOperate insertion types: neither gives 4, record only 2, byRow only 8,
     * both 6. A null opName, as used by the subtotal callers, leaves recording to them.
     */
    public UndoEdit2 insertRange(Vector<BasicRange> v, boolean byRow,
			boolean record, String opName, boolean syncSheet) {
		if(v==null){
			return null;
		}
		BasicRange[] selectRange = new BasicRange[v.size()];
		v.toArray(selectRange);
		int type = (byRow ? 1 : 0) << 1 | (record ? 1 : 0);
		if (type == 0) {
			type = 0x04;
		} else if (type == 1) {
			type = 0x02;
		} else if (type == 2) {
			type = 0x08;
		} else if (type == 3) {
			type = 0x06;
		}
		Object msg = canOperate(getSelectSheets(), selectRange, type, 0);
		if (msg != null) {
			return null;
		}
		String content;
		if (byRow) {
			content = "1";
		} else {
			content = "0";
		}
		if (record) {
			content += "1";
		} else {
			content += "0";
		}
		if (!syncSheet) {
			content += "0";
		} else {
			content += "1";
		}
		UndoEdit2 ue = insertRange(getSelectSheets(), v, byRow, record,
				syncSheet, 4);
		if (opName != null) {
			UndoHelper.recordChartEdit(ue, opName, getBookName(), getSelectID(), true, false);
			CopyHelper2.clearCopyState();
		}
		return ue;
	}

	@Override
	public UndoEdit2 insertRange(Worksheet[] sheets,
			Vector range, boolean exchange, boolean arrange, boolean syncCond) {
		return insertRange(sheets, range, exchange, arrange, syncCond, true);
	}

	@Override
	public UndoEdit2 insertRange(Worksheet[] sheets, Vector range,
			boolean exchange, boolean arrange, boolean syncCond, int type) {
		return insertRange(sheets, range, exchange, arrange, syncCond, true, type);
	}

	@Override
	public UndoEdit2 insertRange(Worksheet[] sheets, Vector range,
			boolean exchange, boolean arrange, boolean syncCond,
			boolean canExchangeRange) {
		return insertRange(sheets, range, exchange, arrange, syncCond, canExchangeRange, 0x04);
	}

	/**
	 * mode packs exchangeRange as 2 and arrange as 1. A compound edit exists only when type has
	 * bit 4; without it the work is done but null is returned.
	 */
	public UndoEdit2 insertRange(Worksheet[] sheets, Vector range,
			boolean exchangeRange, boolean arrange, boolean syncCond,
			boolean canExchangeRange, int type) {
		ECompoundEdit ue = null;
		int mode = (exchangeRange ? 1 : 0) << 1 | (arrange ? 1 : 0);
		if (sheets == null || range == null) {
			return null;
		}
		boolean oldflag = getResetFlag();
		resetFlag(false);
		try {
			Vector<BasicRange> v = CellAttrUtils.mergeSelectRanges(range, exchangeRange, arrange);
			SharedFormulaAdjust sfa = new SharedFormulaAdjust(this, sheets, v);
			if ((type & 0x04) > 0) {
				ue = new ECompoundEdit();
			}
			FormulaAdjusting formulaAdjust = new FormulaAdjusting(this, sheets, v);
			UndoEdit2 recalcEdit = formulaAdjust.recalculateRange(this);

			if (ue != null) {
				ue.addEdit(recalcEdit);
			}

			MultiSupportEdit mse = new MultiSupportEdit(this, getSelectID(), v, exchangeRange, true, arrange, 0, formulaAdjust);
			if (ue != null) {
				ue.addEdit(mse.getAddRemoveArraysDep());
			}

			UndoEdit2 u_e;
			// Row insertion adjusts shared formulas and line-range formulas; column insertion uses
			// the column forms.
			if (!exchangeRange)// 行
			{
				u_e = sfa.createRowEdit(true, arrange);
				if (ue != null) {
					ue.addEdit(u_e);
				}
				u_e = formulaAdjust.adjustLineRangeFormula(true, arrange);
				if (ue != null) {
					ue.addEdit(u_e);
				}
			} else {
				u_e = sfa.createColumnEdit(true, arrange);
				if (ue != null) {
					ue.addEdit(u_e);
				}
				u_e = formulaAdjust.adjustCellRangeFormula(true, arrange);
				if (ue != null) {
					ue.addEdit(u_e);
				}
			}

			for (int i = 0; i < sheets.length; i++) {
				u_e = sheets[i].insertRange(v, mode, syncCond, canExchangeRange, type);// 处理选区内的
				if (ue != null) {
					ue.addEdit(u_e);
				}
			}
			mse.changeTableAndArray();
			if (ue != null) {
				ue.addEdit(mse);
			}
			u_e = formulaAdjust.adjustAnotherRange(exchangeRange, true, arrange);
			if (ue != null) {
				ue.addEdit(u_e);
			}
			AdjustChartAddrEdit chartEdit = new AdjustChartAddrEdit(this.getBookName(), this.getSheetID(sheets), v,
					exchangeRange, true, arrange);
			if (ue != null) {
				ue.addEdit(chartEdit);
			}

			// The recalculation runs on this thread before the undo record is finished.
			formulaAdjust.recalculate(this);

			if (ue != null) {
				ue.addEdit(recalcEdit);
				ue.end();
			}
			mustSave();
			if ((type & 0x4000000) == 0) {
				String content;
				if (exchangeRange) {
					content = "1";
				} else {
					content = "0";
				}
				if (arrange) {
					content += "1";
				} else {
					content += "0";
				}
				if (!syncCond) {
					content += "0";
				} else {
					content += "1";
				}
			}
		} finally {
			resetFlag(oldflag);
		}
		return ue;
	}

	@Override
	public void insertRange(boolean byRow, boolean record) {
		insertRange(getSelectVector(), byRow, record, "\u63d2\u5165\u5355\u5143\u683c", false);
		setECtrlY(this, new Object[] { 0, byRow, record });
	}

	public void insertRangeForSubtotal(Vector v, boolean exchange, boolean arrange) {
		insertRange(v, exchange, arrange, null, true);
	}

	public void insertRangeForSubtotal(boolean exchange, boolean arrange) {
		insertRange(getSelectVector(), exchange, arrange, null, true);
	}

	/** 插入整行或整列，或者插入数据 */
	@Override
	public UndoEdit2 insertRangeWithUndo(boolean insertRowOrColumn, boolean bforward,
			Vector selectRanges) {
		return insertRange(getSelectSheets(), selectRanges, insertRowOrColumn,
				bforward, false);
	}

	public UndoEdit2 insertRangeWithUndo(boolean insertRowOrColumn, boolean bforward,
			Vector selectRanges, boolean syncSync) {
		return insertRange(getSelectSheets(), selectRanges, insertRowOrColumn,
				bforward, syncSync);
	}

	@Override
	public void insertRows(boolean byRow, boolean record) {
		insertRange(getSelectVector(), byRow, record, "\u63d2\u5165\u884c", false);
		setECtrlY(this, new Object[] { 0, byRow, record });
	}

	@Override
	public boolean is1904DateSystem() {
		// Decided by SheetOptions for the parent.
		return SheetOptions.isDoorsUnitSet(parent);
	}

	@Override
	public boolean isAutoShapeHide() {
		return autoShapeHide;
	}

	@Override
	public boolean isBackground() {
		// Delegates to the parent's isSheetModified.
		return parent.isSheetModified();
	}

	@Override
	public boolean isBookProtect() {
		return false;
	}

	public boolean isCanReview(ChangeRecord record, int recordAction, int strategy, int target, BasicRange[] ranges) {
		return TrackOperate.matchesSheetRanges(this, record, recordAction, strategy, target, ranges);
	}

	@Override
	public int isCellLockOrHidden(Worksheet comp, int startRow, int endRow, int startCol, int endCol) {
		return RangeOps.getProtectionState(comp, startRow, endRow, startCol, endCol);
	}

	@Override
	public boolean isCellPrecision() {
		return isCellPrecision;
	}

	/**
	 * A formula is judged by its value: charts, numbers, formula errors and link ranges ask for a
	 * column-width change, null and other values do not.
	 */
	public boolean isChangedColumnWidth(Object obj) {
		if (obj instanceof SheetFormula)
			obj = ((SheetFormula) obj).getValue();
		if (obj instanceof ApplicationChart)
			return true;
		if (obj instanceof Number)
			return true;
		if (obj == null) {
			return false;
		}
		obj = FunctionUtil.unwrapValue(obj);
		if (obj instanceof FormulaCommonError || obj instanceof LinkRangeModel)
			return true;
		return false;
	}

	@Override
	public boolean isDateTimeFormate(DCellAttr dcellattr) {
		// Number indexes 1, 4 and 5 count directly; a custom format, index 11, counts when its
		// parsed type is 4 or 5.
		if (dcellattr != null && dcellattr.hasNumber) {
			int index = dcellattr.numberIndex;
			if (index == 1
				|| index == 4
				|| index == 5) {
				return true;
			} else if (index == 11) {
				index = NumberFormatParser.getFormatType(dcellattr.numberFormat);
				if (index == 4 || index == 5) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isExpandChars() {
		Object obj = getDoorsUnit(0, 2, 6);
		// Bit 1 of the byte in book unit (2, 6); isSyllabelBreakLines reads bit 2 of the same
		// byte.
		int v = obj instanceof Number ? ((Number) obj).byteValue() : 0;
		return (v & 1) != 0;
	}

	public boolean isHistoryFlag() {
		return (this.bookFlagMask & 1) != 0;
	}

	@Override
	public boolean isMS() {
		return fcFlag != -1;
	}

	@Override
	public boolean isMSMustSave() {
		return (this.bookFlagMask & 0x40) != 0;
	}

	@Override
	public boolean isMustSave() {
		return (this.bookFlagMask & 0x20) != 0;
	}

	public boolean isMustSaveTimingly() {
		return (this.bookFlagMask & 0x100) != 0;
	}

	@Override
	public boolean isNeedRecalc() {
		return (bookFlagMask & 4) != 0;
	}

	@Override
	public boolean isOwer() {
		return ((WorkBookDocument)parent).marked;
	}

	/** 0 once a selected sheet has a page break, -1 if a sheet without one follows it, otherwise 1 */
	public int isPageBreak() {
		// For example two selected sheets, the first with a break and the second without, give -1.
		Worksheet[] sheets = getSelectSheets();
		int j = 0;
		if (sheets != null) {
			for (int i = 0; i < sheets.length; i++) {
				if (sheets[i] != null && sheets[i].isPageBreak()) {
					j = 1;
				} else if (j != 0) {
					return -1;
				}
			}
		}
		return j ^ 1;
	}

	@Override
	public boolean isProtectBookStructure() {
		// Tests the structure bit of element 0 in unit (1, 11); isProtectBookWindow tests the
		// window bit.
		int[] protection = (int[]) getDoorsUnit(0, 1, 11);
		return (protection != null && (protection[0] & BookProtection.STRUCTURE) != 0);
	}

	public boolean isProtectBookWindow() {
		int[] protection = (int[]) getDoorsUnit(0, 1, 11);
		return (protection != null && (protection[0] & BookProtection.WINDOW) != 0);
	}

	/**
	 * 任一选中的表中任一选区被保护时返回 true
	 */
	@Override
	public boolean isProtected() {
		// Only a book not marked in its WorkBookDocument is checked; every selected sheet is
		// tested against every selected range.
		if(!((WorkBookDocument)parent).marked){
			Worksheet sheet = getSheet();
			if (sheet == null) {
				return false;
			}
			Vector<BasicRange> v = getSelectVector();
			int length = v != null ? v.size() : 0;
			Worksheet[] sheets = getSelectSheets();
			int sheetCount = sheets != null ? sheets.length : 0;
			for (int selectIndex = 0; selectIndex < sheetCount; selectIndex++) {
				for (int rangeIndex = 0; rangeIndex < length; rangeIndex++) {
					BasicRange range = v.get(rangeIndex);
					if (RangeOps.canEditRangeNoDialog(sheets[selectIndex], range.getStartRow(),
							range.getStartColumn(), range.getEndRow(), range.getEndColumn())) {
						return true;
					}
				}
			}
		}
		return false;
	}

    @Override
    public boolean isProtected(Worksheet sheet, int nRow, int nCol, int rowNumber, int colNumber) {
        boolean result = false;
        if(sheet != null && !((WorkBookDocument)parent).marked){
			result = RangeOps.canEditRangeNoDialog(sheet, nRow, nCol, nRow + rowNumber - 1, nCol + colNumber - 1);
        }else {
            result = false;
        }
        return result;
    }

    public boolean isProtected(Worksheet comp, int nRow, int nCol, int rowNumber, int colNumber, boolean inTab) {
        boolean result = false;
        if(comp != null && !((WorkBookDocument)parent).marked){
            result = comp.isProtected(nRow, nCol, nRow + rowNumber - 1, nCol + colNumber - 1, inTab);
        }
        return result;
    }

	/**
	 * 当前的公式模式
	 */
	@Override
	public boolean isRCFlag() {
		// A stored value of another type is cleared and false returned.
		Object r1c1 = getDoorsUnit(0, 1, 6);
		if (r1c1 instanceof Boolean) {
			return ((Boolean) r1c1).booleanValue();
		} else {
			if (r1c1 != null) {
				setDoorsUnit(0, 1, 6, null);
			}
			return false;
		}
	}

	public boolean isRangeProtect() {
		return RangeOps.canOperateSelection(this);
	}

	@Override
	public boolean isRecovering() {
		return parent != null?parent.isRecovering():false;
	}

	@Override
	public boolean isRefTo(SpreadsheetBook srcBook, Worksheet destSheet) {
		return edm != null ? edm.isRefInSheet(srcBook, destSheet) : false;
	}

	public boolean isRefresh() {
		return (this.bookFlagMask & 2) != 0;
	}

	@Override
	public boolean isSSWorkBook() {
		// True when either ordinary or table sheets exist; format-table sheets do not count.
		return (sheetVec != null && sheetVec.size() > 0)
				|| (tableSheetVec != null && tableSheetVec.size() > 0);
	}

	/** 是否有重名*/
	public boolean isSameName(String name) {
		// libSet must be a EditDispatcher, or the cast throws ClassCastException.
		EditDispatcher otherCellManager = (EditDispatcher) libSet;
		return otherCellManager.hasName(name);
	}

    public boolean isScrap() {
		return (bookFlagMask & 8) != 0;
    }

    public boolean isSelected(int i) {
        // Compares against the active view's selection.
        int[] sel = this.getSelectSheetsIndex();
        for (int j = 0; j < sel.length; ++j) {
            if (i == sel[j])
                return true;
        }
        return false;
    }

    @Override
    public boolean isTextFormat(Worksheet sheet, int rowIndex, int columnIndex) {
        boolean r = false;
        if (sheet != null) {
            DCellAttr attr = CellAttrUtil.getEntireCellAttrFromLib(libSet, sheet, rowIndex, columnIndex);
            if (attr != null) {
                int index = attr.numberIndex;
                r = (index == 9 || attr.isApostrophe || (index == 11 && attr.numberFormat.equals("@")));
            }
        }
        return r;
    }

    @Override
    public boolean isSyllabelBreakLines() {
        Object isB = getDoorsUnit(0, 2, 6);
        int b = ((Number) (isB instanceof Number ? isB : 0)).byteValue();
        return (b & 2) != 0;
    }

    @Override
    public boolean isTrackChangeFlag() {
        return RangeOps.isSharingActive(this);
    }

    /**
     * Returns true if tracking is enabled in the document.
     */
    public boolean isTrackChanges() {
        // Tracking is on when unit (1, 1) of DoorsSheet 600010 is true and
        // UndoHelper.skipRangeEdits is false.
        Object obj = getDoorsUnit(600010, 1, 1);
        return (obj instanceof Boolean) ? ((Boolean) obj && !UndoHelper.skipRangeEdits) : false;
    }

    public boolean judgeRangeCrossed() {
        Vector<BasicRange> selVector = this.getSelectVector();
        return RangeOps.hasRangeOverlap(selVector);
    }

    /**
     * Permission uses canOperate type 28 and RangeOps.canEditRangeList; the merge itself is done
     * by MergeOps.clearMergeRanges and recorded as one step.
     */
    @Override
    public boolean mergeAcross() {
        Vector<BasicRange> vec = getSelectVector();
        Worksheet[] sheet = getSelectSheets();
        BasicRange[] r = new BasicRange[vec.size()];
        vec.toArray(r);
        if (canOperate(sheet, r, Boolean.TRUE, 28, 0) != null)
            return false;
        if (RangeOps.canEditRangeList(this, r) == false)
            return false;

        ECompoundEdit undo = new ECompoundEdit();
        MergeOps.clearMergeRanges(getSelectSheets(), r, undo, 4);
        undo.end();

        CopyHelper2.clearCopyState();
        UndoHelper.recordEdit(undo, this, "\u5408\u5e76\u5355\u5143\u683c");
        return true;
    }

    public boolean mergeCells(Vector<BasicRange> vRanges, boolean isCenter) {
        Worksheet[] sheet = getSelectSheets();
        return mergeCells(sheet, vRanges, isCenter);
    }

    /**
     * The paste highlight is cleared first; the merge type is 4 and the result is always true.
     */
    @Override
    public boolean mergeCells(Worksheet[] sheet, Vector<BasicRange> vRanges, boolean isCenter) {
        boolean old = getResetFlag();
        resetFlag(false);
        try {
            if (pasteManager != null) {
                pasteManager.clearSelection();
            }
            ECompoundEdit undo = new ECompoundEdit();
            mergeRanges(sheet, vRanges, isCenter, undo, 4);
            undo.end();
            UndoHelper.recordEdit(undo, this, "\u5408\u5e76\u5355\u5143\u683c");
            CopyHelper2.clearCopyState();
        } finally {
            resetFlag(old);
        }
        return true;
    }

    /**
     * The multi-calculation edit comes first; sheets are processed last to first with every range.
     */
    public void mergeRanges(Worksheet[] sheets, Vector<BasicRange> vRanges, boolean isCetner, ECompoundEdit undo, int mergeType) {
        if (sheets == null) {
            return;
        }

        int size;
        UndoEdit2 edit;
        BasicRange range;
        int i, j;
        UndoEdit2 e;
        int startRow, startCol, endRow, endCol;

        edit = MultiCalculationSupport.createUndoOfType(this, 0);
        if (undo != null) undo.addEdit(edit);

        size = vRanges.size();

        for (i = sheets.length - 1; i >= 0; i--) {
            for (j = 0; j < size; j++) {
                range = vRanges.elementAt(j);
                startRow = range.getStartRow();
                startCol = range.getStartColumn();
                endRow = range.getEndRow();
                endCol = range.getEndColumn();

                e = sheets[i].mergeCells(startRow, startCol, endRow, endCol, isCetner, false, mergeType);
                if (undo != null) undo.addEdit(e);
            }
        }
    }

    /**
     * bookIndex is a sheet ID (0 for the book store) and sheetIndex the row; a sheet not in the
     * model is served by its DoorsSheet.
     */
    @Override
    public void modifyRowObject(int bookIndex, int sheetIndex, Object[] objs) {
        if (bookIndex == 0) {
            setDoorsRowArray(bookIndex, sheetIndex, objs);
        } else {
            Worksheet sheet = getSheet(bookIndex);
            if (sheet != null) {
                sheet.modifyDoorsRowObject(sheetIndex, objs);
            } else {
                getDoorsSheet(bookIndex).modifyRowObject(sheetIndex, objs);
            }
        }
    }

    /**
     * Activates the given sheet, then moves the selected sheets to the target index.
     * The result starts with the target index as a char, followed by the moved indices.
     */
    public String moveSheet(int noSheetIndex, int index, int[] ids) {
        // noSheetIndex is a sheet ID; it is activated before the move.
        String str = "";
        str += ((char)index);
        Worksheet sheet = getSheet(noSheetIndex);
        setActiveSheet(getActiveViewID(), sheet);
        str += moveSheet(index, ids);
        return str;
    }

    /**
     * IDs are sorted and walked from the highest, each prepended, so the moved sheets keep their
     * order. p counts those before the target, which shift the target left once removed: moving 1
     * and 3 before index 4 of six sheets gives 0, 2, 1, 3, 4, 5. The returned string holds the
     * indexes as characters, highest first.
     */
    @Override
    public String moveSheet(int index, int[] ids) {
        Vector vector = new Vector();
        Arrays.sort(ids);
        String strIndex = "";
        boolean up = false;
        int p = 0;
        for (int n = ids.length - 1; n >= 0; n--) {
            int id = ids[n];
            if (id > index) {
                up = true;
            }
            strIndex += (char) id;
            vector.add(0, getSheetFromIndex((byte) 0, id));
            if (id < index) {
                p++;
            }
        }

        Vector old = (Vector) sheetVec.clone();
        //调整顺序
        sheetVec.removeAll(vector);
        int shiftedIndex = index - p;
        if (shiftedIndex >= sheetVec.size()) {
            sheetVec.addAll(vector);
        } else {
            sheetVec.addAll(index - p, vector);
        }
        Object[] externDatas = SheetTransfer.collectExternData(this, up, true);

        SheetTransfer.refreshExternData();

        SheetFormulaUtil.recalcPairs(this, externDatas);
        Recalculator.onSheetsChanged(this, null, false);
        Recalculator.onSheetOperation(this);
        // Selections are adjusted against the order before the move.
        RangeOps.adjustSheetReferences(this, bookViewModel, old, this.getSheetIndex((Worksheet) vector.get(0)), activeViewID, 2);

        fireEvents(2097152L);
        mustSave();
        CopyHelper2.refresh();
        return strIndex;
    }

    @Override
    public void moveSheet(int index) {
        if (isProtectBookStructure() == true) {
            AwManager.showErrorKey("w11414");
            return;
        }
        // The move runs only when mainSave exists.
        int sourceIndex = getSheet().getID();
        mustSave();
        if (mainSave != null)
            moveSheet(sourceIndex, index, getSelectSheetsIndex());

    }

    public void moveTrackObject(int sheetid, int beginColumn, int beginRow, int endColumn, int endRow, int style) {
        TrackOperate.moveTrackArea(this, sheetid, beginColumn, beginRow, endColumn, endRow, style);
    }

    /**
     * End positions become counts and the target an offset: rows 2 to 4 moved to row 10 give 3
     * rows and an offset of 8.
     */
    public void moveTrackObject(int sheetid, int fromStartrow, int fromEndRow, int fromStartColumn, int fromEndColumn, int toRow, int toColumn, int week) {
        TrackOperate.moveTrackRanges(this, sheetid, sheetid, fromStartrow, fromStartColumn, fromEndRow - fromStartrow + 1,
                fromEndColumn - fromStartColumn + 1, toRow - fromStartrow, toColumn - fromStartColumn);
    }

    @Override
    public void msMustSave(boolean flag) {
        // Only an exported parent tracks the flag.
        if (protectMustSave>0) {
            return;
        }
        if (this.parent == null)
            return;
        if (this.parent.isExported())
            bookFlagMask = (short) (flag ? (bookFlagMask | 0x40) : (bookFlagMask & ~0x40));
    }

    @Override
    public void mustSave() {
        mustSave(true);
    }

    @Override
    public synchronized void mustSave(boolean isSet) {
        // Bits 0x20 and 0x100 are set or cleared together. When setting, the MS flag is set too;
        // parent.closeAll runs only when bit 0x20 was clear, so only the first change does it.
        if (protectMustSave>0) {
            return;
        }
        if (this.parent == null) {
            return;
        }
        if (this.parent.isExported()) {
            short flag = bookFlagMask;
            if (isSet) bookFlagMask |= 0x120;
            else bookFlagMask &= ~0x120;

            if (isSet) {
                msMustSave(true);
                if ((flag & 0x20) == 0) {
                    this.parent.closeAll();
                }
                this.parent.setModified(true);
            }
        }
    }

    /**
     * Only bit 0x100 is changed.
     */
    public void mustSaveTimingly(boolean isSet) {
        if (protectMustSave>0) {
            return;
        }
        if (this.parent == null)
            return;
        if (this.parent.isExported())
            bookFlagMask = (short) (isSet ? (bookFlagMask | 0x100) : (bookFlagMask & ~0x100));
    }

    @Override
    public boolean needCalculation() {

        // Ordinary sheets are checked before table sheets; the first sheet needing calculation
        // answers.
        int n = sheetVec.size();
        while (--n >= 0) {
            Worksheet ws = sheetVec.elementAt(n);
            if (ws != null) {
                if (ws.needCalculation()) {
                    return true;
                }
            }
        }

        if (tableSheetVec == null) {
            return false;
        }

        n = tableSheetVec.size();
        while (--n >= 0) {
            Worksheet ws = tableSheetVec.elementAt(n);
            if (ws != null) {
                if (ws.needCalculation()) {
                    return true;
                }
            }
        }

        return false;
    }

    /** Recalculates the book after it is opened. */
    public void openCalc() {

        // A book with isMS true recalculates fully when refresh is set, otherwise only the active
        // sheet. Others recalculate fully when mainSave has a page count below 3 or was modified
        // since opening. Then recalc type 1 resets, refresh recalculates fully, and anything else
        // gets the minimal open recalculation.
        if (this.isMS()) {
            if (this.isRefresh()) {
                Recalculator.openNaturalBook(this, true);
            } else {
                Recalculator.onActiveRecalc(this);
            }
            return;
        } else if (this.mainSave.getPageCount() < 3 || this.mainSave.isModifiedSinceOpen()) {
            Recalculator.openNaturalBook(this, false);
            return;
        }

        int id = this.getRecalcType();
        if (id == 1) {
            Recalculator.reset(this);
        } else {
            if (this.isRefresh()) //是否刷新
            {
                Recalculator.openNaturalBook(this, false);
            } else if (id == 1) {
                Recalculator.onNaturalRecalc(this);
            } else {
                Recalculator.onOpenMin(this);
            }
        }

    }

    @Override
    public void openChangeRC() {
        SheetTransfer.syncRecalcState(this);
    }

    @Override
    public void openRefreshQuery(SpreadsheetBook model,
            int idx) {
    }

    /** Parses the given cell address text against this book. */
    public void parseCellAddress(String address) {
        NameFunction.parseRange(this, address);
    }

    public void previewPicture(PivotCellProvider source, DoorsWorkbook doorsBook) {
        NotAttribute.updatePrintImage(source, doorsBook);
    }

    public void processConnectVector(Vector v) {
        TrackOperate.markVectorAccepted(v, this);
    }

    public void processCtrlY() {
        if (ctrlY != null) {
            ctrlY.action(ctrlY_Obj);
        }
    }

    public void recalculate(Object range, String bookName, int sheetIndex,
                            int row, int column, Object cellValue) {
        Recalculator.onValueChanged(range, bookName, sheetIndex, row, column, cellValue);
    }

    @Override
    public void recalculateWholeBook(SpreadsheetBook book) {
        Recalculator.onNaturalRecalc(book);
    }

    public void recalculateWholeSheet(SpreadsheetBook book) {
        Recalculator.onSelectRecalc(book);
    }

    @Override
    public void recoverData() {
        recoverData(false);
    }

    /**
     * An import first looks for the first ordinary sheet with row 0xd4; answer 0 to the dialog
     * clears that row, any other answer stops with false. Book, other and ordinary sheet data are
     * then restored in that order before saving.
     */
    @Override
    public boolean recoverData(boolean impExcel) {
        if (impExcel) {
            Vector<Worksheet> sheets = sheetVec;
            int sheetCount = sheets != null ? sheets.size() : 0;
            for (int i = 0; i < sheetCount; i++) {
                Worksheet sheet = sheets.get(i);
                Object tmp = sheet.getDoorsRowObject(0xd4);
                if (tmp != null) {
                    if (AwManager.showTitledDialog("q51400", getOnlyName(), "") == 0) {
                        setDoorsRowArray(sheet.getID(), 0xd4, null);
                    } else {
                        return false;
                    }
                    break;
                }
            }
        }
        recoverBookData();
        recoverOthersData();
        recoverSSData();

        fireSave();
        return true;
    }

    public void recoverOthersData() {
        // Runs once, guarded by bit 4; book data is restored first because sheet recovery reads
        // it.
        if ((initOpenFlag & 4) != 0) {
            return;
        }

        recoverBookData();
        sheetRecoverData(getFTSheetVector());
        sheetRecoverData(tableSheetVec);
        initOpenFlag |= 4;
    }

    @Override
    public void recoverSSData() {
        recoverSSData(null);
    }

    @Override
    public void recoverSSData(HtmlCellHandler imageManager) {
        // Without ordinary sheets, or once done, only table sheet setup runs. The guard bit 2 is
        // set only after handlers receive change type 36.
        if ((sheetVec == null) || (sheetVec.size() == 0)
                || ((initOpenFlag & 2) != 0)) {
            ptgTabSheet();
            return;
        }

        Worksheet[] found;
        recoverBookData();
        sheetRecoverData(sheetVec, imageManager);

        registerSheetNameID(sheetVec);

        initOpen();

        if (edm != null) {
            edm.setDirty(false);
        }

        found = new Worksheet[sheetVec.size()];
        sheetVec.toArray(found);
        fireFunChanged(found, null, 36, null);

        initOpenFlag |= 2;
        // A background book stops here. Otherwise event 33554432 is queued and resetFlag(true)
        // dispatches it.
        if (isBackground()) {
            return;
        }

        fireEvents(33554432L);
        resetFlag(true);
        if (parent == null) {
            return;
        }

        // Unless the open was cancelled, external references are refreshed, the MS flag cleared
        // and the changed flag reset, since recovery itself marked the book changed.
        if (cancelOpen == false) {
            initOpen1();
            if (isMS()) {
                setFCFlag(-1);
            }
            mustSave(false);
        }
    }

    @Override
    public void recoverViewData() {
        // Book data and the reference table are enough to show views.
        recoverBookData();
        initExternData();
    }

    @Override
    public void refershReferData(SpreadsheetBook book, boolean isCopyBook) {
        if (edm != null) {
            edm.renameSheetValues(book, isCopyBook);
        }

    }

    public void refreshAllReferData() {
        if (edm != null) {
            edm.refreshAll();
            edm.clearCaches();
        }
    }

    /**
     * Registers one external reference area.
     * 
     * @param sheetID
     * @param beginRow
     * @param beginColumn
     * @param endRow
     * @param endColumn
     */
    public void registArea(int sheetID, int beginRow, int beginColumn, int endRow, int endColumn) {
        if (edm != null) {
            edm.updateRefCells(sheetID, beginRow, beginColumn, endRow, endColumn);
        }
    }

    @Override
    public int registReferData(SpreadsheetBook srcBook, int index) {
        if (edm == null) {
            this.edm = new SheetRefTable(this);
        }
        SheetRefTable otables =
                (SheetRefTable) srcBook.getExternDataManager();
        return edm.findRefIndex(otables, index);
    }

    /**
     * Remember an external reference (limited to one area).
     */
    @Override
    public void registReferData(int sheetID, int beginRow, int beginColumn, int endRow, int endColumn) {
        // A book with isMS true records the range itself; others record the referring cells.
        if (edm != null) {
            if (isMS())
            {
                edm.updateRange(sheetID, beginRow, beginColumn, endRow, endColumn);
            } else {
                edm.updateRefCells(sheetID, beginRow, beginColumn, endRow, endColumn);
            }
        }
    }

    /**
     * Registers the sheet name for chart or spreadsheet ID numbering.
     * @param sheet Worksheet
     */
    @Override
    public void registerSheetNameID(Worksheet sheet) {
        // The name is compared in half-width lower case; only the chart prefix followed by a
        // number registers as a chart number, and every other name goes through the ordinary
        // prefix, which ignores names without it.
        int type = 0;
        String sheetName = sheet.getName();
        if (sheetName != null) {
            sheetName = SheetUtils.toHalfWidthString(sheetName).toLowerCase();
            if (sheetName.startsWith(ChartWizardConstantsObj.STEP_FOUR[5].toLowerCase())) {
                try {
                    if (ColorUtil.parseInteger(sheetName.substring(ChartWizardConstantsObj.STEP_FOUR[5].length())) != null) {
                        type = 1;
                    }
                } catch (Exception e) {
                }

            }

            if (type != 0) {
                chartSheetID = registerSheetNameID(ChartWizardConstantsObj.STEP_FOUR[5].toLowerCase(), sheetName, chartSheetID);
            } else {
                spreadSheetID = registerSheetNameID(DocumentTypeStrings.sheetText.toLowerCase(), sheetName, spreadSheetID);
            }
        }
    }

    /**
     * 根據指定的位置清除對應格的公式應用。
     */
    public boolean removeApplication(Worksheet sheet, int row, int column) {
        // A protected cell is left unchanged with false.
        if (isProtected(sheet, row, column, 1, 1, true))
            return false;

        Object val = sheet.getCellValue(row, column);
        RangeOps.releaseCellValue(this, sheet, row, column, val, 1);
        Recalculator.onRangeChanged(this, sheet, row, column, row, column);
        sheet.fireEvents(16777218L);
        return true;
    }

    @Override
    public void removeBookViewModel(int sheetId) {
        // The view's stored row is disposed, the array shrunk by one and every ordinary sheet
        // drops its model; removing index 1 of three views keeps 0 and 2.
        SheetSetting[] vis = bookViewModel;
        if (vis == null) {
            return;
        }
        int length = vis.length;
        if (length == 0) {
            return;
        }
        for (int i = 0; i < length; i++) {
            if (bookViewModel[i].getSheetId() == sheetId) {
                disposeRowObject(0, bookViewModel[i].getRow());
                SheetSetting[] news = new SheetSetting[length - 1];
                System.arraycopy(bookViewModel, 0, news, 0, i);
                System.arraycopy(bookViewModel, i + 1, news, i, length - i - 1);
                bookViewModel = news;

                Vector<Worksheet> sheetvec = sheetVec;

                // 通知其他頁簽,刪除略縮視圖
                if (sheetvec != null) {
                    for (int k = sheetvec.size(); --k >= 0;) {
                        Worksheet ws = sheetvec.get(k);
                        ws.removeSheetViewModel(sheetId);
                    }
                }
                break;
            }
        }
    }

    // 删除历史信息表
    @Override
    public void removeHistorySheet() {
        // Only the first sheet named HistoryLabels.history is removed, then the flag is cleared.
        if (!isHistoryFlag())
            return;
        Worksheet sheet;
        int size = this.sheetVec.size();
        int index;
        int[] sels = new int[1];
        for (index = 0; index < size; index++) {
            sheet = (Worksheet) this.sheetVec.get(index);
            if (!sheet.getName().equals(HistoryLabels.history))
                continue;
            deleteSheets(new Worksheet[] { sheet });
            // The new selection is computed from the active index after removal: the removed index
            // equal to it gives 0, smaller gives one less, larger keeps it.
            if (SheetUtils.getNumberType(getSheet().getID()) == 0) {
                int anchor = getAnchorIndex();
                if (index == anchor) {
                    sels[0] = 0;
                } else if (index < anchor) {
                    sels[0] = anchor - 1;
                } else {
                  sels[0] = anchor;
                }
                setAnchorSheet(getActiveViewID(), sels[0]);
                changeBookViewSheetID(new int[] { sheet.getID() }, getActiveSheetID());
                setSelectSheetsIndex(sels);
            } else {
                changeBookViewSheetID(new int[] { sheet.getID() }, ((Worksheet) this.sheetVec.get(0)).getID());
            }
            fireChangeSheet(4, getActiveViewID());
            sheet.dispose();
            setHistoryFlag(false);
            return;
        }
    }

    /**
     * Default to true.
     * @see #removeSheet(int, boolean)
     */
    public void removeSheet(int sheetIndex) {
        // sheetIndex is a sheet ID.
        removeSheet(sheetIndex, true);
    }

    @Override
    public void removeSheet(int sheetIndex, boolean isInMove) {
        Worksheet curSheet = this.getSheet(sheetIndex);
        if (curSheet == null) {
            return;
        }
        // Format-table sheets are simply disposed. For a table sheet the undo history and its view
        // go first; when moving, the active view becomes the last remaining view (0 if none) when
        // the removed sheet was the previously active view, otherwise that previous view. Ordinary
        // sheets are not handled here.
        byte type = SheetUtils.getNumberType(sheetIndex);
        if (type == 20) {
            if (ftSheetVec != null) {
                ftSheetVec.remove(sheetIndex);
            }
            curSheet.dispose();
        } else if (type == 10 && tableSheetVec != null) {
            UndoHelper.getCurrentUndoManager().discardAllEditsInCertainSheet(getBookName(), sheetIndex);
            removeBookViewModel(sheetIndex);
            if (isInMove) {
                if (sheetIndex == lastTimeActiveViewID) {
                    SheetSetting[] vs = bookViewModel;
                    int len = vs.length;
                    int new_vid = len - 1;
                    if (new_vid < 0) {
                        new_vid = 0;
                    } else {
                        new_vid = vs[len - 1].getSheetId();
                    }
                    this.activeViewID = new_vid;
                } else {
                    this.activeViewID = lastTimeActiveViewID;
                }
            }
            RangeOps.adjustSheetReferences(this, bookViewModel, null, this.getSheetIndex(curSheet), sheetIndex, 1);
            Vector<Worksheet> trk = new Vector<>();
            trk.add(curSheet);
            disposeDependencyTree(trk, false);
            tableSheetVec.remove(curSheet);
        }
    }

    @Override
    public boolean removeSheet() {
        return removeSheet(null);
    }

    @Override
    public boolean removeSheet(int lastSheetId, int[] ids) {
        // lastSheetId is not used by the deletion; only the IDs decide.
        if (!deleteSheets(ids)) {
            return false;
        }
        return true;
    }

    /**
     * 删除选中的sheet；
     */
    public boolean removeSheet(int[] sheetids) {
        // Deleting every selected sheet or every visible one is refused; the user must confirm
        // before the book is marked changed and sheets deleted.
        if (sheetVec.size() == getSelectSheetsIndex().length) {
            AwManager.showErrorKey("w10149");
            return false;
        }
        // 这种情况是删除普通sheet后，剩下的sheet全是隐藏的
        if (allVisiableSelected()) {
            AwManager.showErrorKey("w10149");
            return false;
        }
        if (sheetids == null) {
            sheetids = getSelectID();
        }
        if (!sureRemoveSheet()) {
            return false;
        }
        mustSave(true);
        return removeSheet(getSheet().getID(), sheetids);
    }

    /**
     * 名稱不和法的情況，重命名頁簽名稱。
     * 
     * @param sheet
     */
    public Worksheet renameSheet(Worksheet sheet) {
        // DoorSheetUtils.makeUniqueName produces a name not in use; the numbering is registered
        // either way.
        String oldName = sheet.getName();
        //获取名称框
        MainApp.getInstance().getMainControl().getNavigation();
        String sn = DoorSheetUtils.makeUniqueName(this.getParent(), 0, oldName, sheet);
        if (oldName != sn) {
            sheet.setName(sn);
        }
        registerSheetNameID(sheet);
        return sheet;
    }

    public void replaceRangeName(String rgname, String newrgname) {
        ((EditDispatcher) libSet).replaceName(rgname, newrgname);
    }

    @Override
    public void resetData() {
        // Order matters: attributes, reference table, names and views are restored before sheets
        // reset, and the book is recalculated fully at the end.
        recoverBookAttr();
        if (edm == null) {
            this.initExternData();
        }
        recoverName();
        recoverBookViewModel();

        sheetResetData(sheetVec);
        sheetResetData(tableSheetVec);
        sheetResetData(getFTSheetVector());

        SheetTransfer.syncRecalcState(this);
        Recalculator.openNaturalBook(this, false);
    }

    @Override
    public void resetFlag(boolean b) {
        this.resetFlag = b;
        fireSSChanged();
    }

	@Override
	public void resetNeedSave() {

	}

	/**
	 * 重置保存状态
	 */
	@Override
	public synchronized void resetMustSave(int resetFlag) {
		// The counter is zeroed even for a book not exported. Bit 1 clears 0x20 and 0x100, bit 4
		// only 0x100 and bit 0x10 clears the MS flag.
		protectMustSave = 0;
		if (parent != null && parent.isExported()) {
			if ((resetFlag & 1) != 0)
				bookFlagMask &= ~0x120;

			else if ((resetFlag & 4) != 0) {
				bookFlagMask &= ~0x100;
			}

			if ((resetFlag & 0x10) != 0) {
				bookFlagMask &= ~0x40;
			}
		}
	}

	@Override
	public void resetShowFlag() {

	}

	public void restoreAllHeadColor() {
		TrackOperate.refreshHeaderColors(this);
	}

	public boolean restoreCell(ChangeRecord record){
		return TrackOperate.revertCellValue(this, record);
	}

	public boolean restoreRange(ChangeRecord record){
		return TrackOperate.copyRangeTracked(this, record);
	}

	public boolean restoreSheet(ChangeRecord record){
		return TrackOperate.copySheetTracked(this, record);
	}

	public void resetIElementAttr(Element2[] elements, Document2 doc, ContentHolder content){
        CopyHelper.pasteLinkList(elements, doc, content);
    }

	public void resetSheetName(Object att) {
		// Lines end in a newline; the first character of each line is a sheet ID as a char and the
		// rest the new name. A line starting with a newline or text without one ends the loop.
		if (att instanceof String) {
			String src = (String) att;
			if (src.length() > 0) {
				int i;
				while (src.length() > 0) {
					i = src.indexOf("\n");
					if (i > 0) {
						String sname = src.substring(0, i);
						Worksheet wst = getSheet(sname.charAt(0));
						if (wst != null) {
							wst.setName(sname.substring(1, i));
						}
						src = src.substring(i + 1, src.length());
					} else
						break;
				}
			}
		}
	}

	/**
	 * 根据事件类型刷新界面
	 */
	@Override
	public void run() {
		// Pending sheet events are processed before the book's event is read; nothing is sent when
		// it is 0.
		this.processEvetns();
		long tfe = event.getEvents();
		if (tfe == 0)
			return;
		// Event bits 0x10 or 0x20 clear the conditional-format value cache before the refresh.
		if ((tfe & 0x10L) != 0 || (tfe & 0x20L) != 0) {
			ConditionalFormatUtil.clearCaches();
		}

		ConditionalFormatUtil.checkSheets();
		fireTableChanged(event);
		event.resetEvent();
	}

	@Override
	public void saveData() {
		// View records are written only for opened documents.
		if (!parent.isNewDocument())
			saveViewModel();
		fireSave();
	}

	@Override
	public void setActiveSheet(int sheetID) {
		Worksheet sheet = this.actSheet;
		int activated = setActiveSheet(getActiveViewID(), getSheet(sheetID)) ? 1 : 0;
		if (activated == 1 && sheet != this.actSheet) {
			sheet.fireSheetChanged(2);
			this.actSheet.fireSheetChanged(1);
		}
	}

	@Override
	public void setActiveViewID(int viewID) {
		// The previous view ID is kept in lastTimeActiveViewID, the new one stored in unit (1, 8),
		// and actSheet follows the view's shown sheet.
		if (this.activeViewID == viewID)
			return;

		this.lastTimeActiveViewID = this.activeViewID;
		this.activeViewID = viewID;
		this.setDoorsUnit(0, 1, 8, activeViewID);
		SheetSetting vm = getActiveBookViewModel();
		if (vm != null)
			this.actSheet = getSheet(vm.getMode());

	}

	/**
	 * 设置锚定窗口
	 * 
	 * @param sheetID
	 */
	public void setAnchorSheet(int sheetID) {
		setAnchorSheet(getActiveViewID(), sheetID);
	}

	/**
	 * sheetID is an index; an invalid one picks the last visible sheet, searching from the end.
	 */
	@Override
	public void setAnchorSheet(int viewID, int sheetID) {
		// 索引无效时，取最后一个未隐藏的工作表
		Worksheet sheet;
		if (sheetID < 0 || sheetID >= sheetVec.size()) {
			int size = sheetVec.size();
			sheet = null;
			while (size-- > 0) {
				sheet = sheetVec.get(size);
				if (sheet != null && sheet.isHide() == false)
					break;
			}
		} else
			sheet = sheetVec.get(sheetID);

		if (sheet != null) {
			setActiveSheet(viewID, sheet);
		}
	}

	public void setApplicationChart(int sheetID, ApplicationChart chart) {
		this.getSheet(sheetID).setIApplicationChart(chart);
	}

	@Override
	public void setBookAttr(DCellAttr defAttr) {
		setBookAttr(defAttr, null);
	}

	/**
	 * 设置全部的默认属性
	 * 
	 * @param defAttr
	 * @param edit
	 *            把相关的undoEdit 加入到此edit中； 为null时不加入
	 */
	@Override
	public void setBookAttr(DCellAttr defAttr, ECompoundEdit edit) {
		// The attribute is interned and stored in unit (1, 2), and the style cache cleared. Only
		// when it affects height or width are cell caches cleared, defaults recomputed and rows 0
		// to 65535 of every ordinary sheet refitted, recorded when edit is given.
		this.defAttr = defAttr;
		bookAttrIndex = libSet.getAttrIndex2(defAttr);// get AttrID;
		setDoorsUnit(0, 1, 2, bookAttrIndex);
		boolean tbm = this.getResetFlag();
		resetFlag(false);
		try {
			// 默认属性改变的话，[CellAttribute]缓存也应该清除
			((EditDispatcher) libSet).clearStyleCache();

			// 大小不同时，才刷新所有行
			if (this.defAttr.effectHeight() || this.defAttr.effectWidth()) {
				((EditDispatcher) libSet).clearCellCache();// 单元格的缓存清掉
				calculateDefaultWH();
				int sheetCount = sheetVec != null ? sheetVec.size() : 0;

				// 全部行高重算
				for (int i = 0; i < sheetCount; i++) {
					Worksheet sheet = sheetVec.get(i);
					UndoEdit2 undoEdit2 = sheet.configRowHeight(0, 65535, edit != null ? 4 : 0);
					if (edit != null)
						edit.addEdit(undoEdit2);
				}
			}
			fireEvents(1L);
			if (defAttr.hasNumber) {
				ConditionalFormatUtil.clearCaches();
			}
			mustSave();
		} finally {
			resetFlag(tbm);
		}
	}

	/**
	 * The new model keeps the stored row of the one it replaces. The event is fired only when no
	 * view matched.
	 */
	public void setBookViewModel(SheetSetting viewModel) {
		for (int i = bookViewModel.length - 1; i >= 0; i--) {
			if (bookViewModel[i].getSheetId() == viewModel.getSheetId()) {
				viewModel.setRow(bookViewModel[i].getRow());
				bookViewModel[i] = viewModel;
				return;
			}
		}
		Worksheet sheet = getSheet();
		if (sheet != null)
			sheet.fireEvents(285212672L);
	}

	public void setCancelOpen(boolean cancelOpen) {
		this.cancelOpen = cancelOpen;
	}

	/**
	 * 是否检查数据的精度
	 * 
	 * @param boo
	 */
	public void setCellPrecision(boolean boo) {
		this.isCellPrecision = boo;
	}

    public void setCellValue(int sheetID, int doc, int content, Object val, int evt) {
        this.setCellValue(sheetID, doc, content, val, evt, null);
    }

    public void setCellValue(int sheetID, int doc, int content, Object val, int evt, String desc) {
        this.setCellValue(new Worksheet[]{this.getSheet(sheetID)}, doc, content, val, desc, evt);
    }

    public void setCellValue(Worksheet sheet, int row, int col, Object val) {
        TrackOperate.restoreCell(sheet, row, col, val);
    }

    /**
     * The undo label depends on the value: media, picture, or its text.
     */
    public void setCellValue(Worksheet[] sheets, int row, int col, Object val, String desc, int flags) {
        if (sheets == null)
            return;

        String cellRef = null;
        int type = 0;
        String undoText;
        //判断图片还是数值
        if (val instanceof Media) {
            type = 2;
            undoText = SSUndoManager.getUndoRedoText(cellRef, row, col, type);
        } else if (val instanceof Picture) {
            type = 1;
            undoText = SSUndoManager.getUndoRedoText(cellRef, row, col, type);
        } else {
            cellRef = "" + val;
            type = 3;
            undoText = SSUndoManager.getUndoRedoText(cellRef, row, col, type);
        }
        String description = desc != null ? desc : undoText;
        boolean reset = getResetFlag();
        resetFlag(false);
        Object media = val;
        ECompoundEdit edit = new ECompoundEdit();
        // Pictures and charts are cloned for each sheet and media reset after each, so every sheet
        // gets its own copy.
        for (int ri = sheets.length - 1; ri >= 0; ri--) {
            if (val instanceof Picture) {
                Picture picture = (Picture) val;
                media = picture.clone(picture.getISheet(), -1, sheets[ri], -1, 0);
            } else if (val instanceof ApplicationChart) {
                ApplicationChart chart = (ApplicationChart) val;
                media = chart.clone(chart.getSheet(), chart.getIndex(), sheets[ri].getAuxSheet(), -1, 0);
            }

            sheets[ri].getCellValue(row, col);
            edit.addEdit(sheets[ri].fillRange(row, col, 1, 1, media, flags | 4));
            // 更新公式
            Recalculator.onRangeChanged(this, sheets[ri], row, col, row, col);
            edit.addEdit(sheets[ri].configRowHeight(row, row, flags));
            media = val;
        }
        resetFlag(reset);
        edit.end();
        UndoHelper.recordEdit(edit, this, description);
    }


	/**
	 * 隐藏某些列
	 * 
	 * @param sheetNum
	 * @param c
	 * @param checked
	 * @param flag
	 * @return
	 */
	public UndoEdit2 setColumnHide(Worksheet[] sheetNum, Vector c, boolean checked, int flag) {
		// Hiding is refused when RangeOps.checkVisibleCount finds too few visible columns would
		// remain.
		if (sheetNum == null || c == null)
			return null;
		//判断是不是有足够的可显列
		if (checked && !RangeOps.checkVisibleCount(sheetNum, c, false))
			return null;

		boolean reset = getResetFlag();
		resetFlag(false);
		try {
			ECompoundEdit undoEdit = (flag & 4) != 0 ? new ECompoundEdit() : null;
			StringBuilder wsName = new StringBuilder();
			for (int si = 0; si < sheetNum.length; si++) {
				Worksheet sub = sheetNum[si];
				wsName.append((char) sub.getID());
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().saveRange(null);
				UndoEdit2 edit = sub.setColumnHide(c, checked, flag);
				if (undoEdit != null)
					undoEdit.addEdit(edit);
				// 进行隐藏操作，有可能会切断图形对象，需要重新计算
				edit = ((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().hideAll();
				if (undoEdit != null)
					undoEdit.addEdit(edit);
			}
			if (undoEdit != null)
				undoEdit.end();
			mustSave();
			return undoEdit;
		} finally {
			resetFlag(reset);
		}
	}

	/**
	 * 隐藏或取消隐藏列
	 * 
	 * @param index
	 * @param checked
	 */
	@Override
	public void setColumnHide(Vector index, boolean checked) {

		// A null vector means the current selection; the repeat entry is stored afterwards.
		Vector v = index == null ? getSelectVector() : index;
		UndoEdit2 edit = setColumnHide(getSelectSheets(), v, checked, 4);
		UndoHelper.recordEdit(edit, this, checked ? "设置列隐藏" : "取消列隐藏");
		Object args[] = { 7, checked };
		setECtrlY(this, args);

		return;
	}

	@Override
	public UndoEdit2 setColumnHide1(Vector index, boolean checked) {
		if (index == null)
			return null;
		boolean reset = getResetFlag();
		resetFlag(false);
		try {
			int[] si = getSelectSheetsIndex();
			ECompoundEdit edit = new ECompoundEdit();
			Worksheet sub = null;
			for (int i = 0; i < si.length; i++) {
				sub = getSheetFromIndex(si[i]);
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().saveRange(null);
				edit.addEdit(sub.setColumnHide(index, checked));
				// 进行隐藏操作，有可能会切断图形对象，需要重新计算
				edit.addEdit(((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().hideRanges(index, false));
			}
			edit.end();
			mustSave();
			return edit;
		} finally {
			resetFlag(reset);
		}
	}

	/**
	 * 设置“列的层级”
	 * 
	 * @param iFlag
	 * @param iCmd
	 */
	@Override
	public void setColumnLevel(int iFlag, int iCmd) {
		GroupEditFactory.setColumnLevel(iFlag, iCmd);
	}

	/**
	 * 设置列宽
	 * 
	 * @param width
	 * @param flag
	 * @param isSelect
	 */
	@Override
	public void setColumnWidth(int width, int flag, boolean isSelect) {
		setColumnWidth(getSelectSheetsIndex(), width, flag, isSelect);
	}

	@Override
	public UndoEdit2 setColumnWidth1(Vector index, int flag, boolean isSelect) {
		boolean boo = this.getResetFlag();
		this.resetFlag(false);
		try {
			int[] si = getSelectSheetsIndex();
			ECompoundEdit edit = new ECompoundEdit();
			Worksheet sub = null;
			for (int i = 0; i < si.length; i++) {
				sub = getSheetFromIndex(si[i]);
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().saveRange(null);
				// flag carries the width in view units, scaled by zoom as in the private
				// setColumnWidth.
				int width = Math.round(flag / (sub.getZoomPercent() * Math.min(sub.getRowZoom(), sub.getColumnZoom())));
				edit.addEdit(sub.setColumnWidth(index, width, isSelect, 261));
				// 列宽改变有可能会切断图形对象，需要重新计算
				edit.addEdit(((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().hideRanges(index, false));
			}
			edit.end();
			mustSave();
			return edit;
		} finally {
			this.resetFlag(boo);
		}
	}

	@Override
	public void setDataTableRC(boolean setNull) {
		DataTable.clearTracking(setNull);
	}

	public void setDefaultColumnWidth() {
		boolean reset = getResetFlag();
		resetFlag(false);
		try {
			ECompoundEdit undoEdit = new ECompoundEdit();
			int[] si = this.getSelectSheetsIndex();
			Worksheet sub = null;
			for (int i = 0; i < si.length; i++) {
				sub = getSheetFromIndex(si[i]);
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().saveRange(null);
				UndoEdit2 edit = sub.setDefaultColumnWidth();
				undoEdit.addEdit(edit);
				edit = ((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().hideAll();
				undoEdit.addEdit(edit);
			}
			undoEdit.end();
			UndoHelper.recordEdit(undoEdit, this, "设置列宽");
		} finally {
			resetFlag(reset);
		}
	}

	public UndoEdit2 setDefaultRowHeight(Worksheet sub) {
		return sub.setDefaultRowHeight();
	}

	public void setDefaultRowHeight() {

		boolean reset = getResetFlag();
		resetFlag(false);
		try {
			ECompoundEdit undoEdit = new ECompoundEdit();
			int[] si = this.getSelectSheetsIndex();
			Worksheet sub = null;
			for (int i = 0; i < si.length; i++) {
				sub = getSheetFromIndex(si[i]);
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().saveRange(null);
				UndoEdit2 edit = setDefaultRowHeight(sub);
				undoEdit.addEdit(edit);
				edit = ((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().hideAll();
				undoEdit.addEdit(edit);
			}
			undoEdit.end();
			UndoHelper.recordEdit(undoEdit, this, "设置行高");
		} finally {
			resetFlag(reset);
		}

	}

	@Override
	public void setDisplayFormulas(boolean showFormula) {
		int[] cn = getSelectSheetsIndex();
		for (int i = 0; i < cn.length; i++)
			getSheetFromIndex(cn[i]).setDisplayFormulas(showFormula, activeViewID);
	}

	@Override
	public void setDisplayZero(boolean showZero) {
		int[] cn = getSelectSheetsIndex();
		Worksheet sheet = null;
		for (int i = 0; i < cn.length; i++) {
			sheet = getSheetFromIndex(cn[i]);
			if (sheet != null) {
				sheet.setDisplayZero(showZero, activeViewID);
				// Paste links over the full grid of 65536 rows and 16384 columns are refreshed.
				PasteLinkHelper.updateLinksInRange(0, 0, 65536, 16384, sheet);

			}
		}
	}

	@Override
	public void setDoorsRowArray(int bookID, int row, Object[] objAry) {
		this.setDoorsRowArray(bookID, row, objAry, 1);
		return;
	}

	/**
	 * Units beyond the new array length are cleared so no old values remain: a row of five units
	 * written with three clears units 3 and 4.
	 */
	public void setDoorsRowArray(int bookID, int row, Object[] objAry, int type) {
		DoorsSheet doors = this.getDoorsSheet(bookID);
		int aryLen = objAry == null ? 0 : objAry.length;
		int rowLen = doors.getRowDataLength(row);
		if (aryLen < rowLen) {
			for (int i = aryLen; i < rowLen; i++)
				doors.setDoorsUnit(row, i, null, type);
		}
		for (int i = aryLen - 1; i >= 0; i--)
			doors.setDoorsUnit(row, i, objAry[i], type);
	}

	/**
	 * 零基
	 * 
	 * @param bookId
	 * @param objAry
	 */
	@Override
	public int setDoorsRowObject(int bookId, Object[] objAry) {
		// The book store searches for the first empty row from 101, the first row saveViewModel
		// treats as stored.
		if (bookId == 0) {
			int row = 101;
			while (doorsSheet.getRowDataLength(row) != 0)
				row++; // 找到第一个空行
			this.setDoorsRowArray(bookId, row, objAry);
			return row;
		}
		Worksheet sheet = this.getSheet(bookId);
		int row;
		if (sheet != null) {
			row = sheet.setDoorsRowObject(objAry);
		} else {
			DoorsSheet doors = this.getDoorsSheet(bookId);
			row = doors.setSingleRowObject(objAry);
		}
		return row;
	}

	@Override
	public void setDoorsUnit(int sheetIndex, int doorsType, int infoType, int flag) {
		this.setDoorsUnit(sheetIndex, doorsType, infoType, Integer.valueOf(flag));
	}

	@Override
	public void setDoorsUnit(int sheetIndex, int doorsType, int infoType, Object flag) {
		this.setDoorsUnit(sheetIndex, doorsType, infoType, flag, 1);
	}

	/**
	 * ID 0 writes the book store; a known sheet stores the unit itself; other IDs go to their
	 * DoorsSheet.
	 */
	@Override
	public void setDoorsUnit(int sheetIndex, int doorsType, int infoType, Object flag, int docFlag) {
		DoorsSheet sheet;

		if (sheetIndex == 0) {
			sheet = this.doorsSheet;
		} else {
			Worksheet sys = this.getSheet(sheetIndex);
			if (sys != null) {
				sys.setDoorsObject(doorsType, infoType, flag, docFlag);
				return;
			} else {
				sheet = this.getDoorsSheet(sheetIndex);
			}
		}
		sheet.setDoorsUnit(doorsType, infoType, flag, docFlag);
	}

	public void setDoorsUnit(int sheetIndex, int doorsType, int infoType, boolean flag) {
		this.setDoorsUnit(sheetIndex, doorsType, infoType, Boolean.valueOf(flag));
	}

	/**
	 * 设置执行ctrl+y的对象
	 */
	@Override
	public void setECtrlY(ActionHandler AHDefine, Object obj) {
		// Overwrites the previous repeatable command.
		this.ctrlY = AHDefine;
		this.ctrlY_Obj = obj;
	}

	/**
	 * 对于允许的文本，是否显示文本折叠标志
	 * 
	 * @param flag
	 */
	@Override
	public void setExpandChars(boolean flag) {
		// Only bit 1 changes: a stored 2 with flag true becomes 3.
		Object vdf = this.getDoorsUnit(0, 2, 6);
		short plasm = vdf instanceof Number ? ((Number) vdf).byteValue() : 0;
		if (flag)
			plasm |= 1;
		else
			plasm &= (~1);
		this.setDoorsUnit(0, 2, 6, (byte) plasm);
	}

	@Override
	public void setFCFlag(int flag) {
		fcFlag = flag;
	}

	/**
	 * 设置标准列宽
	 */
	public void setFormatColumnStandardWidth(int index) {
		// Repeat code 5, matching case 5 of action.
		boolean reset = getResetFlag();
		resetFlag(false);
		try {
			ECompoundEdit undoEdit = new ECompoundEdit();
			int[] si = this.getSelectSheetsIndex();
			Worksheet sub = null;
			for (int i = 0; i < si.length; i++) {
				sub = getSheetFromIndex(si[i]);
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().saveRange(null);
				UndoEdit2 edit = sub.setStandardColumnWidth(index, 4);
				undoEdit.addEdit(edit);
				edit = ((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().hideAll();
				undoEdit.addEdit(edit);
			}
			undoEdit.end();
			UndoHelper.recordEdit(undoEdit, this, "设置列宽");

			Object args[] = { 5, index };
			setECtrlY(this, args);
		} finally {
			resetFlag(reset);
		}
		return;
	}

	@Override
	public void setFormatColumnWidth(int a) {
		boolean reset = getResetFlag();
		resetFlag(false);
		try {
			ECompoundEdit undoEdit = new ECompoundEdit();
			int[] si = this.getSelectSheetsIndex();
			Worksheet sub = null;
			for (int i = 0; i < si.length; i++) {
				sub = getSheetFromIndex(si[i]);
				((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().saveRange(null);
				UndoEdit2 edit = sub.setFormatColumnWidth(a);
				undoEdit.addEdit(edit);
				edit = ((SSShapeObjectManager) sub.getShapeModel()).getAutoShapeUtil().hideAll();
				undoEdit.addEdit(edit);
			}
			undoEdit.end();
			UndoHelper.recordEdit(undoEdit, this, "设置列宽");
			mustSave();
			Object args[] = { 3, a };
			setECtrlY(this, args);
		} finally {
			resetFlag(reset);
		}
	}

    @Override
	public void setFormatRowHeight(int rowHeightInPoints) {
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            ECompoundEdit[] edits2 = new ECompoundEdit[1];
            (edits2)[0] = new ECompoundEdit();
            int[] selections = getSelectSheetsIndex();
            Worksheet sheet;
            for (int i = 0; i < selections.length; i++) {
                sheet = getSheetFromIndex(selections[i]);
                ((SSShapeObjectManager) sheet.getShapeModel()).getAutoShapeUtil().saveRange(null);
                edits2[0].addEdit(sheet.setFormatRowHeight(rowHeightInPoints,
                        260));
                edits2[0].addEdit(((SSShapeObjectManager) sheet.getShapeModel()).
                        getAutoShapeUtil().hideAll());
            }
            edits2[0].end();
            UndoHelper.recordEdit(edits2[0], this,
                    "\u8bbe\u7f6e\u884c\u9ad8");
            mustSave();
            setECtrlY(this, new Object[] {Integer.valueOf(2),
                    Integer.valueOf(rowHeightInPoints)});
        } finally {
            resetFlag(b);
        }
    }

    @Override
	public void setFormatRowHeightColumnWidth(int rowHeightInPoints,
            int columnWidthInPoints) {
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            ECompoundEdit[] edits2 = new ECompoundEdit[1];
            (edits2)[0] = new ECompoundEdit();
            int[] selections = getSelectSheetsIndex();
            Worksheet sheet;
            for (int i = 0; i < selections.length; i++) {
                sheet = getSheetFromIndex(selections[i]);
                ((SSShapeObjectManager) sheet.getShapeModel()).getAutoShapeUtil().saveRange(null);
                edits2[0].addEdit(sheet.setFormatRowHeight(rowHeightInPoints,
                        260));
                edits2[0].addEdit(sheet.setFormatColumnWidth(columnWidthInPoints));
                edits2[0].addEdit(((SSShapeObjectManager) sheet.getShapeModel()).
                        getAutoShapeUtil().hideAll());
            }
            edits2[0].end();
            UndoHelper.recordEdit(edits2[0], this,
                    "\u8bbe\u7f6e\u884c\u9ad8");
            mustSave();
            setECtrlY(this, new Object[] {Integer.valueOf(11),
                    Integer.valueOf(rowHeightInPoints), Integer.valueOf(columnWidthInPoints)});
        } finally {
            resetFlag(b);
        }
    }

	/**
	 * Each sheet's edit comes from setStandardRowHeight; repeat code 4.
	 */
	public void setFormatRowStandardHeight(int standardHeightInPoints) {
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            ECompoundEdit[] edits2 = new ECompoundEdit[1];
            (edits2)[0] = new ECompoundEdit();
            int[] selections = getSelectSheetsIndex();
            for (int i = 0; i < selections.length; i++) {
                edits2[0].addEdit(setStandardRowHeight(getSheetFromIndex(selections[i]),
                        standardHeightInPoints));
            }
            edits2[0].end();
            UndoHelper.recordEdit(edits2[0], this,
                    "\u8bbe\u7f6e\u884c\u9ad8");
            setECtrlY(this, new Object[] {Integer.valueOf(4),
                    Integer.valueOf(standardHeightInPoints)});
        } finally {
            resetFlag(b);
        }
    }

    @Override
	public void setGridlineColor(Color color) {
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            Worksheet[] sheet = getSelectSheets();
            for (int i = 0,count = (sheet != null) ? sheet.length : 0; i < count;
                    i++) {
                sheet[i].setGridlineColor(color, activeViewID);
                sheet[i].fireEvents(16777216L);
            }
        } finally {
            resetFlag(b);
        }
    }

    @Override
	public void setGridlineFlag(boolean flag) {
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            Worksheet[] sheet = getSelectSheets();
            for (int i = 0,count = (sheet != null) ? sheet.length : 0; i < count;
                    i++) {
                sheet[i].setGridlineFlag(flag, activeViewID);
                sheet[i].fireEvents(16777216L);
            }
        } finally {
            resetFlag(b);
        }
    }

	public void setHeadColor(ChangeRecord record) {
        TrackOperate.applyHeaderColors(this, record);
    }

	public void setHistoryFlag(boolean flag) {
        bookFlagMask = (short) (flag ? bookFlagMask | 1 :
            bookFlagMask & ~1);
    }

	public void setHorizontalBarFlag(boolean isShow) {
        setHorizontalBarFlag(isShow, -1);
    }

    /**
     * -1 means the active view.
     */
    public void setHorizontalBarFlag(boolean isShow, int viewId) {
        SheetSetting model=getBookViewModel(viewId);
        if (model!=null){
        	model.setEnabled(isShow);
        }
        getSheet().fireEvents(134217728L);
    }

    @Override
	public void setIApplicationChart(int index, ChartObject chart) {
        setApplicationChart(index, (ApplicationChart) chart);
    }

    @Override
	public void setLastSavePath(String path) {
        this.lastSavePath = path;
    }

    @Override
	public void setMSPassword(boolean isRW) {
        bookFlagMask = (short) (isRW ? (bookFlagMask | 0x80) :
            (bookFlagMask & ~0x80));
    }

 
    /**
     * The old names are copied only when a name edit is in progress, so undo can restore them.
     */
    public UndoEdit2 setNamedVector(Vector vector, int type, String oldName,
            DefinedName name) {
        ECompoundEdit edits = NameFunction.getCurrentEdit();
        Vector oldVector = edits != null ? (Vector) SheetUtils.deepCopy(getNamedVector()) :
            null;
        setNamedVector(vector);
        UndoEdit2 edit = NameFunction.updateAllReferences(oldName, name, type);
        if (edits != null) {
            edits.addEdit(new ExtendEdit.SheetEdit(this, oldVector, 2));
        }
        mustSave();
        return edit;
    }

	/**
	 * Names are stored in book row 21, the row recoverName checks.
	 */
	public void setNamedVector(Vector namedVector) {
        this.nameVector = namedVector;
        setDoorsRowArray(0, 21, namedVector != null ? namedVector.toArray() : null);
        mustSave();
    }

    @Override
	public void setNeedRecalc(boolean recalc) {
        bookFlagMask = (short) (recalc ? (bookFlagMask | 4) :
            (bookFlagMask & ~4));
    }

	public void setPageBreak(boolean isLand) {
        int[] selectSheetsIndex = getSelectSheetsIndex();
        for (int i = 0; i < getSelectSheetsIndex().length; i++) {
            getSheetFromIndex(selectSheetsIndex[i]).setPageBreak(isLand);
        }
    }

    public void setPivotData(Vector<GroupedDataCache> v) {
        pivotDataVector = v;
    }

    public void setPrintArea(Worksheet sheet, String name, boolean landscape) {
        NameFunction.setPrintArea(this, sheet, name, landscape);
    }

    public void setPrintTitles(Worksheet sheet, String[] printTitles) {
        NameFunction.setPrintTitles(this, sheet, printTitles);
    }

    @Override
	public synchronized void setProtectMustSave(boolean inc) {
        if (inc) {
            protectMustSave++;
        } else {
            if (protectMustSave > 0) {
                protectMustSave--;
            }
        }
    }

    @Override
	public void setRCFlag(boolean flag) {
        setDoorsUnit(0, 1, 6, flag);
        Worksheet sheet = getSheet();
        if (sheet != null) {
            sheet.fireEvents(16777216L);
        }
    }

    @Override
	public void setRatio(double ratio) {
        SheetSetting active=getActiveBookViewModel();
        if (active!=null){
            active.setRatio(ratio);
        }
    }

    @Override
	public void setRecalcType(int type) {
        setDoorsUnit(0, 1, 7, type);
    }

    public void setRecalcType(int recalcType, boolean dissatisfy) {
        SheetTransfer.setRecalcType(this, recalcType, dissatisfy);
    }

    @Override
	public void setRefresh(boolean refresh) {
        bookFlagMask = (short) (refresh ? (bookFlagMask | 2) :
            (bookFlagMask & ~2));
    }

    /**
     * The undo edit is created before the direction changes, and shapes are flipped with the table
     * view's mediator when a chart controller is active.
     */
    public void setRightToLeftForTable(boolean isToRight) {
    	Worksheet sheet = getSheet();
        if (sheet == null) return;
        ECompoundEdit edits = new ECompoundEdit();
        edits.addEdit(new UndoEdit.RightToLeftEdit(sheet));
        sheet.setRightToLeftForTable(isToRight);
        GraphicsMediator mediator = MainApp.getInstance().getActiveMediator();
        if (mediator instanceof ChartController) {
            emo.ss.ctrl.SheetView view = MainApp.getInstance().getActiveTable();
            if (view != null) {
                mediator = view.getMediator();
            }
        }
        edits.addEdit(((SSShapeObjectManager) sheet.getShapeModel()).flipObjectsHorizontally(mediator));
        edits.end();
        UndoHelper.recordEdit(edits, this, isToRight ?
                "\u4ece\u53f3\u5411\u5de6\u67e5\u770b\u5de5\u4f5c\u8868" :
                "\u4ece\u5de6\u5411\u53f3\u67e5\u770b\u5de5\u4f5c\u8868");
    }

    @Override
	public void setRowColumnHeaderFlag(boolean isShow) {
        Worksheet[] sheet = getSelectSheets();
        if (sheet == null) return;
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            for (int i = sheet.length - 1; i >= 0; i--) {
                sheet[i].setHeaderFlag(isShow);
                sheet[i].fireEvents(67108864L);
            }
        } finally {
            resetFlag(b);
        }
    }

    /**
     * 0x105 includes bit 4, so the change is recorded by sheet.
     */
    @Override
	public UndoEdit2 setRowHeight(Vector v, int rowHeightInPoints, boolean isCtr2y) {
        return setRowHeight(getSelectSheets(), v, rowHeightInPoints, isCtr2y, 0x105);
    }

    @SuppressWarnings("unchecked")
	public UndoEdit2 setRowHeight(Worksheet[] sheet, Vector v, int rowHeightInPoints, boolean isCtr2y, int options) {
        if (sheet == null) return null;
        Worksheet sh;
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            UndoEdit2 edit;
            ECompoundEdit edits = null;
            if ((options & 4) != 0) {
                edits = new ECompoundEdit();
            }
            String sheetIds = "";
            for (int i = 0; i < sheet.length; i++) {
                sh = sheet[i];
                ((SSShapeObjectManager) sh.getShapeModel()).getAutoShapeUtil().saveRange(null);
                sheetIds += (char) sh.getID();
                edit = sh.setRowHeight(v, Math.round(rowHeightInPoints / (sh.getZoomPercent() *
                        Math.min(sh.getRowZoom(), sh.getColumnZoom()))),
                        isCtr2y, options);
                if (edits != null) {
                    edits.addEdit(edit);
                }
                edit = ((SSShapeObjectManager) sh.getShapeModel()).getAutoShapeUtil().hideRanges(v,
                        true);
                if (edits != null) {
                    edits.addEdit(edit);
                }
            }
            if (edits != null) {
                edits.end();
            }
            if ((options & 4) != 0) {
                UndoHelper.recordSheetEdit(edits, "\u8bbe\u7f6e\u884c\u9ad8",
                        parent.getAuthor(), sheetIds);
            }
            mustSave();
            return edits;
        } finally {
            resetFlag(b);
        }
    }

	public void setRowHeight(int rowHeightInPoints, int option, boolean isCtr2y) {
        setRowHeight(getSelectSheetsIndex(), rowHeightInPoints, option,
                isCtr2y, 0);
    }

    @SuppressWarnings("unchecked")
	public UndoEdit2 setRowHide(Worksheet[] sheet, Vector v,
            boolean hide, int options) {
        // Hiding is refused when too few visible rows would remain. Bit 4 adds 0x100; unhiding
        // skips sheets failing canUnhide.
        if (sheet == null || v == null) {
            return null;
        }
        if (hide) {
            if (!RangeOps.checkVisibleCount(sheet, v, true)) {
                return null;
            }
        }
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            UndoEdit2 edit;
            ECompoundEdit edits = null;
            if ((options & 4) != 0) {
                edits = new ECompoundEdit();
                options |= 0x100;
            }
            String sheetIds = "";
            for (int i = 0; i < sheet.length; i++) {
                Worksheet sh = sheet[i];
                sheetIds += (char) sh.getID();
                if (hide || canUnhide(this, sh)) {
                    ((SSShapeObjectManager) sh.getShapeModel()).getAutoShapeUtil().saveRange(null);
                    edit = sh.setRowHide(v, hide, options);
                    if (edits != null) {
                        edits.addEdit(edit);
                    }
                    if (edits != null) {
                        edits.addEdit(((SSShapeObjectManager) sh.getShapeModel()).
                                            getAutoShapeUtil().hideAll());
                    }
                }
            }
            if (edits != null) {
                edits.end();
            }
            mustSave();
            return edits;
        } finally {
            resetFlag(b);
        }
    }

    @Override
	public void setRowHide(Vector v, boolean hide) {
        UndoHelper.recordEdit(setRowHide(getSelectSheets(), v, hide, 0x4), this,
                hide ? "\u8bbe\u7f6e\u884c\u9690\u85cf" :
                "\u53d6\u6d88\u884c\u9690\u85cf");
        setECtrlY(this, new Object[] {Integer.valueOf(6),Boolean.valueOf(hide)});
    }

    /**
     * <p>
     * 此方法允许行隐藏.
     * </p>
     */
    @SuppressWarnings("unchecked")
	public  UndoEdit2 setRowHide1(Worksheet sheet, Vector v, boolean hide) {
        // 0x104 creates a compound edit without recording it.
        return setRowHide(new Worksheet[] {sheet},v,hide, 0x104);
    }

	public UndoEdit2 setRowHide1(Vector v, boolean hide) {
        return setRowHide1(v, hide, false);
    }

    /**
     * <p>
     * 此方法允许行隐藏.
     * </p>
     */
    @Override
	public UndoEdit2 setRowHide1(Vector v, boolean hide, boolean isUndo) {
        // isUndo lets an unhide pass sheets that canUnhide rejects.
        if (v==null){
            return null;
        }
    	boolean b = getResetFlag();
        resetFlag(false);
        try {
            ECompoundEdit edits = new ECompoundEdit();
            int[] selectSheetsIndex = getSelectSheetsIndex();
            for (int i = 0; i < selectSheetsIndex.length ; i++) {
            	Worksheet sh = getSheetFromIndex(selectSheetsIndex[i]);
                if (hide || isUndo || canUnhide(this, sh)) {
                    ((SSShapeObjectManager) sh.getShapeModel()).getAutoShapeUtil().saveRange(null);
                    edits.addEdit(sh.setRowHide(v, hide));
                    edits.addEdit(((SSShapeObjectManager) sh.getShapeModel()).
                                        getAutoShapeUtil().hideRanges(v,true));
                }
            }
            edits.end();
            mustSave();
            return edits;
        } finally {
            resetFlag(b);
        }
    }

    @Override
	public void setRowLevel(int index, int level) {
        GroupEditFactory.setRowLevel(index, level);
    }

    @Override
	public void setScrap(boolean scrap) {
        bookFlagMask = (short) (scrap ? (bookFlagMask | 8) :
            (bookFlagMask & ~8));
    }

    @Override
	public void setSelectSheetsIndex(int[] SheetsIndex) {
        setSelectSheetsIndex(SheetsIndex, 0L);
    }

    @Override
	public void setSelectSheetsIndex(int[] SheetsIndex, int viewId, long flag) {
        // Bit 0x200000 applies the selection to every view of level 0; otherwise only the given
        // view changes. A positive flag fires events for that view.
        if((0x200000L & flag)!=0){
            //保证每个都同步 从右向左 现在sheet为非激活为0
            for (int k=bookViewModel.length-1; k>= 0; k--){
                if (bookViewModel[k]!=null){
                    if (bookViewModel[k].getLevel()==0){
                        bookViewModel[k].setWidths(SheetsIndex);
                    }
                }
            }
        }else {
            SheetSetting model=getBookViewModel(viewId);
            if (model!=null){
                model.setWidths(SheetsIndex);
            }
        }
        if (flag>0){
            fireEvents(viewId, flag);
        }
    }

    @Override
	public void setSelectSheetsIndex(int[] SheetsIndex, long Options) {
        setSelectSheetsIndex(SheetsIndex, activeViewID, Options);
    }

    @Override
	public void setSelectVector(Vector<BasicRange> v) {
        setSelectVector(v, false);
    }

    @Override
	public void setSelectVector(Vector<BasicRange> v, boolean isAdd) {
        Worksheet sh;
        int[] selectSheetsIndex = getSelectSheetsIndex();
        for (int i = 0; i < selectSheetsIndex.length; i++) {
            sh = getSheetFromIndex(selectSheetsIndex[i]);
            if (sh != null) {
                sh.setSelectVector(v, isAdd);
            }
        }
    }

    @Override
	public void setSettingInfo(DoorsSheet aSheet, boolean auto,boolean isDelZero) {
        GroupEditFactory.setSettingInfo(aSheet, auto, isDelZero);
    }

    @Override
	public void setSheetHide() {
        int[] selectSheetsIndex = getSelectSheetsIndex();
        Worksheet[] sheet = new Worksheet[selectSheetsIndex.length];
        for (int i = 0; i < selectSheetsIndex.length; i++) {
            sheet[i] = getSheetFromIndex(selectSheetsIndex[i]);
        }
        setSheetHide(sheet, getActiveViewID(), true);
    }

    @Override
	public boolean setSheetHide(Worksheet ws, int viewId, boolean hideTab) {
        if (ws != null) {
            return setSheetHide(new Worksheet[]{ws}, viewId,hideTab);
        }
        return false;
    }

    @Override
	public boolean setSheetName(Worksheet sh, String newName) {
        if (sh != null && newName != null) {
            Worksheet wks;
            if (!SheetUtils.isValidSheetName(newName)){
               return false;
            }
            for (int i = 0,count = sheetVec.size(); i < count; i++) {
                wks = sheetVec.get(i);
                if (sh != wks && SheetUtils.equalsSheetName(newName, wks.getName())){
                        return false;
                }
            }
            if (renameSheet(sh, newName)) {
                return true;
            }
        }
        return false;
    }

    public void setSheetTabColor(Color color) {
        // Hidden sheets keep their tab colour.
        Worksheet[] sheet = getSelectSheets();
        if (sheet == null) return;
        ECompoundEdit edits = new ECompoundEdit();
        for (int i = sheet.length - 1; i >= 0; i--) {
            if (!sheet[i].isHide()) {
                edits.addEdit(sheet[i].setTabColor(color, 4));
            }
        }
        edits.end();
        UndoHelper.recordEdit(edits, this,
                "\u5de5\u4f5c\u8868\u6807\u7b7e\u80cc\u666f\u989c\u8272");
        mustSave();
    }

    public void setSheetTabFlag(boolean isShow) {
        setSheetTabFlag(isShow, -1);
    }

    public void setSheetTabFlag(boolean isShow, int viewId) {
        SheetSetting model=getBookViewModel(viewId);
        if (model!=null){
            model.setAutoFit(isShow);
        }
        getSheet().fireEvents(268435456L);
    }

    public void setSheetTabFontColor(Color color) {
        Worksheet[] sh = getSelectSheets();
        if (sh == null) return;
        ECompoundEdit edits = new ECompoundEdit();
        for (int i = sh.length - 1; i >= 0; i--) {
            if (!sh[i].isHide()) {
                edits.addEdit(sh[i].setTabFontColor(color, 4));
            }
        }
        edits.end();
        UndoHelper.recordEdit(edits, this,
                "\u5de5\u4f5c\u8868\u6807\u7b7e\u5b57\u4f53\u989c\u8272");
        mustSave();
    }

    @Override
	public void setSheetUnhide(String sheetName) {
        setSheetHide(getSheetFromIndex(getSheetIndex(sheetName)), getActiveViewID(),false);
    }

    public UndoEdit2 setStandardRowHeight(Worksheet sh, int height) {
        boolean b = getResetFlag();
        resetFlag(false);
        try {
            ECompoundEdit edits = new ECompoundEdit();
            ((SSShapeObjectManager) sh.getShapeModel()).getAutoShapeUtil().saveRange(null);
            UndoEdit2 edit = sh.setStandardRowHeight(height, 0x4);
            edits.addEdit(edit);
            edits.addEdit(((SSShapeObjectManager) sh.getShapeModel()).getAutoShapeUtil().hideAll());
            edits.end();
            return edits;
        } finally {
            resetFlag(b);
        }
    }

    @Override
	public void setSyllabelBreakLines(boolean auto) {
        byte value = 0;
        Object obj = getDoorsUnit(0, 2, 6);
        if (obj instanceof Number) {
            value = ((Number) obj).byteValue();
        }
        value = (byte) (auto ? (value | 0x2) : (value & ~0x2));
        setDoorsUnit(0, 2, 6, value);
    }

    /**
     * Sets a cell's value in the selected sheets: converts the input, applies the cell
     * attributes, records the undo edits and refreshes the sheets.
     */
    @Override
    public Object setValueAt(Object value, int row, int column, int inputType, DCellAttr attr,
            boolean showWarning) {
        // Pivot editing decides first: -1 refuses, 1 means handled. A null value only recalculates
        // the active sheet.
        Object originalValue = value;
        boolean resetFlag0 = getResetFlag ();
        Worksheet[] selSheet0;
        try{
            selSheet0 = getSelectSheets();
            Vector<BasicRange> selRanges = getSelectVector ();
            int pivotResult = PivotTableUtils.editCell(selSheet0[0], row, column, value);
            if (pivotResult == -1) {
                return Boolean.FALSE;
            }
            if (pivotResult == 1) {
                return null;
            }
            if (value==null){
                Recalculator.onActiveRecalc(this);
                return null;
            }
            resetFlag(false);
            boolean isArrayAction = false;
            // Typing into an array range is refused with error key w10203, returned as a string.
            if(inputType==0&&MultiCalculationSupport.isInArrayRange(this)){
                if(!MultiCalculationSupport.canPasteRanges(getBookName(), selSheet0, selRanges)){
                    if(showWarning){
                        AwManager.showErrorKey("w10203");
                    }
                    return "w10203";
                }
                isArrayAction = true;
            }
            if (RangeOps.isSharingActive(this)&&inputType==2){
                inputType=1;
            }
            mustSave();
            ECompoundEdit edits = new ECompoundEdit();
            boolean isDynFmla;
            String text;
            String primitiveText = "";
            Object newValue;
            if(originalValue instanceof Element2){
                text = SheetUtils.getPlainText((Element2)originalValue);
                newValue = text;
                isDynFmla=true;

            } else{
                text = originalValue.toString();
                newValue = text;
                isDynFmla=false;
            }
            // The undo label is cut to 29 characters plus "..." when the text exceeds 32
            // characters.
            if(newValue!=null&&text.length()>0){
                try{
                    if(text.length()>32){
                        primitiveText = text.substring(0, 29)+"...";
                    } else{
                        primitiveText = text;
                    }
                    Worksheet sh = getSheet ();
                    boolean isStartQuote = SheetUtils.startsWithQuote(text);
                    boolean textFormat=false;
                    if(!isStartQuote){
                        textFormat = isTextFormat1(sh, row, column);
                        if (!textFormat){
                            Object oldV = newValue;
                            Object parsedValue = FormulaParser2.parseValue(text, sh,
                                    inputType==2 ? (short) 2 : (short) 0);
                            // A number gets a fresh attribute, replacing the caller's. A string
                            // unchanged by parsing keeps the original object; an empty one becomes
                            // null.
                            if (parsedValue instanceof Number){
                                attr = new DCellAttr();
                                attr.setApostrophe= true;
                            }else{
                                if(attr==null){
                                    attr = new DCellAttr();
                                }
                                attr.setApostrophe = true;
                                if(parsedValue instanceof String){
                                    if (((String)parsedValue).length()!=0){
                                        attr.isApostrophe = SheetUtils.startsWithQuote((String)parsedValue);
                                        if (parsedValue.equals(oldV)){
                                            parsedValue=originalValue;
                                        }
                                    }else{
                                        parsedValue=null;
                                    }
                                }
                            }
                            attr.add(FormulaParser2.getParsedAttr());
                            originalValue = parsedValue;
                        }
                    }
                    if (textFormat||isStartQuote){
                        if(attr==null){
                            attr = new DCellAttr();
                        }
                        attr.setApostrophe = true;
                        attr.isApostrophe = isStartQuote;
                        if (textFormat&&isDynFmla
                                && FormulaParser2.parseTextValue(text, sh) instanceof SheetFormula){
                            originalValue=text;
                        }

                    }
                    if (isDynFmla&&(text.indexOf (10)!=-1||text.indexOf (13)!=-1)){
                        attr.setWrap = true;
                        attr.isWrap = true;
                    }
                    // An apostrophe prefix is stripped from the stored value.
                    if(attr.isApostrophe){
                        if(originalValue instanceof String){
                            originalValue = ((String)originalValue).substring(1);
                        }else if(originalValue instanceof ComposeElement){
                            ComposeElementKit.removeElement(sh, ((ComposeElement)originalValue));
                        }
                    }

                    // A number keeps the cell's custom format when the indexes match; a cell of
                    // index 1 drops a parsed index 8 format.
                    if (originalValue instanceof Number){
                        DCellAttr cellAttr = CellAttrUtil.getEntireCellAttrFromLib(libSet, getSheet(), row, column);
                        if (cellAttr != null && cellAttr.hasNumber){
                            int index = cellAttr.numberIndex;
                            if (index==11){
                                index = NumberFormatClassifier.detectNumberType(cellAttr.numberFormat);
                            }
                            // Number index 9 leaves the typed text as the value
                            if (index!=9){
                                if (index==attr.numberIndex){
                                    attr.numberFormat = cellAttr.numberFormat;
                                }else if (index==1&&attr.numberIndex==8){
                                    attr.hasNumber = false;
                                }
                                newValue = originalValue;
                            }
                        } else {
                            newValue = originalValue;
                        }
                    } else {
                        newValue = originalValue;
                    }
                }catch (FormulaParsingException ex) {
                    // Formula error
                    CellEditorHost host = this.getSsMainControl().getCellEditor();
                    if (host != null && host.getEditorView() instanceof SimpleTextView) {
                        this.getSsMainControl().setStatus(this.getSheet(), 1);
                    }
                    return Boolean.FALSE;
                }
            } else{
                newValue = null;
            }
            BasicRange[] ranges = new BasicRange[selRanges.size()];
            selRanges.toArray(ranges);

            // Array input requires canOperate type 21.
            if (inputType==2&&canOperate(selSheet0, ranges, 21, 0)!=null){
                return Boolean.FALSE;
            }
            boolean flag = true;
            if(inputType==2&&(newValue instanceof SheetFormula||newValue instanceof SheetFormula[])){
                if (RangeOps.checkRangesEditableFlag(this, selSheet0, selRanges, true)){
                    return null;
                }
                if(!RangeOps.canPasteRanges(selSheet0, selRanges)
                        || !PivotTableUtils.canModifyRanges(selSheet0, selRanges, true)){
                    return Boolean.FALSE;
                }

                CopyHelper2.clearCopyState();
                RangeOps.copyRangesValues(selSheet0, selRanges);

                if(newValue==null){
                    if (!MultiCalculationSupport.canPasteRanges(getBookName(), selSheet0, selRanges)){
                        return Boolean.FALSE;
                    }
                    edits.addEdit(MultiCalculationSupport.createUndoOfType(this, 0));
                    clearRangeValue(selSheet0, ranges, edits, 4);
                    edits.end();
                    UndoHelper.recordEdit(edits, this, SSUndoManager.getUndoRedoText(primitiveText, row, column, 0));
                    return null;
                }else{
                    flag = ArrayFormula.applyArrayFormulaChecked(this, selSheet0, selRanges, newValue, row, column,
                            primitiveText, edits);
                    if (flag){
                        RangeOps.updateLinks(selSheet0, selRanges);
                    }
                }
            }else if(inputType!=1&&inputType!=2){
                // Single-cell input: protection, paste permission and canOperate type 19 are
                // checked before anything changes.
                for (int i = selSheet0.length-1; i >=0; i--) {
                    if (!selSheet0[i].isChartSheet ()&&
                            RangeOps.checkRangeProtected(selSheet0[i],
                                                        row, column, row, column, 0, true, false)){
                        return null;
                    }
                }
                if (!RangeOps.canPasteRange(selSheet0, row, column, 1, 1)){
                    return Boolean.FALSE;
                }
                if (canOperate(selSheet0, ranges, 19, 0)!=null){
                    return null;
                }

                RangeOps.copyValuesInRange(selSheet0, row, column, row, column);
                if(isArrayAction) {
                    if (!MultiCalculationSupport.canPasteToSheets(getBookName(),
                            getSelectSheetID(), row, column, row, column)) {
                        return Boolean.FALSE;
                    }
                    edits.addEdit(MultiCalculationSupport.createUndo(this));
                }
                String id = "";
                Object valuePut = newValue;
                for (int i = 0; i < selSheet0.length; i++) {
                    Worksheet wc = selSheet0[i];
                    if(wc.getSheetChartFlag()){
                        continue;
                    }
                    if (newValue instanceof SheetFormula[]){
                        valuePut = ((SheetFormula[])newValue)[i];
                    }
                    // The attribute edit is recorded before the attribute changes. A lookup result
                    // of -1 becomes -2 unless row, column and sheet indexes are all -1.
                    edits.addEdit(new UndoEdit.RangeAttrEdit(wc, row, column, row, column, 0));
                    DCellAttr cellAtts = wc.getAttribute(row, column);

                    boolean isDate = isDateTimeFormate(attr);
                    boolean isDateEntireAtt = false;
                    if (isDate){
                        isDateEntireAtt = isDateTimeFormate(cellAtts);
                        if (isDateEntireAtt){
                            attr.clearNumberFormat();
                        }
                    }
                    if (attr != null) {
                        if (cellAtts == null) {
                            int index = libSet.getAttrIndex2(attr);
                            if (index != -1) {
                                wc.setAttrIndex(row, column, index, 0);
                            }
                        } else {
                            cellAtts = (DCellAttr) cellAtts.clone ();
                            cellAtts.add(attr);
                            int index = libSet.getAttrIndex2(cellAtts);
                            if(index == -1 && (index != wc.getRowAttrIndex(row)
                                    || index != wc.getColAttrIndex(column)
                                    || index != ((Sheet) wc).sheetAttrIndex)) {
                                index = -2;
                            }
                            int oldIndex = wc.getEntireAttrIndex(row, column);
                            if (index != oldIndex) {
                                wc.setAttrIndex(row, column, index, 0);
                            }
                        }
                    }
                    Object olv = wc.getCellValue(row, column);
                    UndoEdit2 edit = null;
                    if (valuePut == null && wc.getCell(row, column)==null){
                        edit = fillSingleCell(wc, row, column, valuePut);
                        if (edit==null){
                            edits.end();
                            return Boolean.FALSE;
                        }
                        edits.addEdit(edit);
                    } else {
                        if (valuePut instanceof SheetFormula)
                            valuePut = ((DoorsAttribute)valuePut).clone();
                        else if(valuePut instanceof ComposeElement) {
                            ComposeElement ele = (ComposeElement)valuePut;
                            if (ele.getSheet() != wc.getAuxSheet()) {
                                valuePut = ele.clone(ele.getSheet(), -1, wc.getAuxSheet(), -1, 0);
                            }
                        }
                        edit = fillSingleCell(wc, row, column, valuePut);

                        if (valuePut instanceof SheetFormula) {
                            SheetFormula sfla = (SheetFormula)valuePut;
                            sfla.setRecalculated(wc.isCalculated());
                        } else if(valuePut == null) {
                            wc.deleteHyperLink(row, column);
                        }
                        if(edit == null) {
                            edits.end();
                            return Boolean.FALSE;
                        }

                        edits.addEdit(edit);
                    }

                    id += (char) wc.getID();
                    Recalculator.onValueChangedFlag(olv, parent.getAuthor(), ((Sheet) wc).id, row, column, valuePut,
                            valuePut instanceof SheetFormula);

                    edits.addEdit(wc.configRowHeight(row, row, true, 5));
                    if (isChangedColumnWidth(valuePut)){
                        if (cellAtts == null || (cellAtts!=null&&!cellAtts.isFit)) {
                            edits.addEdit(wc.formatColumnWidth(row, column));
                        }
                    }
                    wc.fireEvents(2L);
                }

                // Handlers get type 19 for the cell before the edit is ended and recorded.
                fireFunChanged (selSheet0, new BasicRange[]{new BasicRange (row,column,row,column)}, 19, edits);
                edits.end();

                if (MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) {
                    // An embedded table in edit mode reports the edit to the active mediator
                    if (MainApp.getInstance().getActiveTable() != null && MainApp.getInstance().getActiveTable().isEditing()) {
                        MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(edits, SSUndoManager.getUndoRedoText(primitiveText, selRanges, 0));
                        if (MainApp.getInstance().getAppType() == 2)
                            MainApp.getInstance().actionEvent(663, Boolean.TRUE);
                        else if (MainApp.getInstance().getAppType() == 1 && MainApp.getInstance().getEWord() != null) {
                            MainApp.getInstance().getEWord().postInvalidate();
                        }
                    } else {
                        UndoHelper.recordSheetEdit(edits, SSUndoManager.getUndoRedoText(primitiveText, selRanges, 0), parent.getAuthor(), id);
                    }
                } else {
                    UndoHelper.recordSheetEdit(edits, SSUndoManager.getUndoRedoText(primitiveText, selRanges, 0), parent.getAuthor(), id);
                }

                CopyHelper2.clearCopyState();
                flag = true;

            }else{
                if (RangeOps.checkRangesEditableFlag(this, selSheet0, selRanges, true)){
                    return null;
                }

                if(!RangeOps.canPasteRanges(selSheet0, selRanges)
                        || !PivotTableUtils.canModifyRanges(selSheet0, selRanges, true)){
                    return Boolean.FALSE;
                }

                RangeOps.copyRangesValues(selSheet0, selRanges);

                RangeOps.updateLinks(selSheet0, selRanges);

                flag = RangePasteOperations.pasteToSelection(this, row, column, newValue, attr, primitiveText, edits);
            }
            if(!flag) {
                return Boolean.FALSE;
            }
        }finally{
            // Selected sheets get change 4 and a pending book is disposed on every exit, including
            // refusals.
            resetFlag(resetFlag0);
            selSheet0 = getSelectSheets();
            if (selSheet0!=null){
                for (int i = selSheet0.length-1; i >=0; i--) {
                    selSheet0[ i].fireSheetChanged(4);
                }
            }
            final DoorsWorkbook doors = DoorsRegistry.getPendingBook();
            if (doors != null) {
                doors.dispose();
                DoorsRegistry.clearPendingBook();
                if (edm != null) {
                    edm.clearCaches();
                }
            }
        }
        return null;
    }

    public void setVerticalBarFlag(boolean newValue) {
        setVerticalBarFlag(newValue, -1);
    }

    public void setVerticalBarFlag(boolean newValue, int ID) {
        SheetSetting bookView = this.getBookViewModel(ID);
        if (bookView != null) {
            bookView.setShowHeader(newValue);
        }
        this.getSheet().fireEvents(134217728L);
    }

    public UndoEdit2 setZoomPercent(Worksheet sheet, float percent, int xr) {
        // Flag 260 gives a compound edit.
        return sheet.setZoomPercent(percent, xr, 260);
    }

    public void showHistorySheet() {
        TrackOperate.createHistorySheet(this);
    }

    public void totalRecalculation(SpreadsheetBook doc) {
        Recalculator.recalcBookEntry(doc);
    }

    public String transCellAddress1(String address) {
        return NameFunction.resolveReference(this, address);
    }

    @Override
    public StringBuffer transSSCellToString(Object address, DCellAttr attr) {
        return CopyHelper.toStringBuffer(address, attr);
    }

    @Override
    public boolean unProtectedBook(String password) {
        // legacy protection: a plain hash of the password
        int[] encrypt = (int[])this.getDoorsUnit(0, 1, 11);
        // A stored hash is compared first; failing that mainSave may check and remove the entry.
        // Both failing returns false without the salted check.
        if (encrypt != null && encrypt[1] > 0) {
            int modfiyPswd = encrypt[1];
            if (modfiyPswd > 0) {
                if (BitFlags.hashPassword(password) - modfiyPswd == 0) {
                    return true;
                }
                if (this.getMainSave().checkPassword(password, encrypt[1])) {
                    this.getMainSave().removeEntry(encrypt[1]);
                    return true;
                }
                return false;
            }
        }
        // salted protection: two keys and a spin count
        String key1 = null;
        String key2 = null;
        int spinCount = -1;
        // Unit (1, 16) holds two keys and a spin count; a successful check clears it. Empty
        // passwords are rejected.
        Object passwordDetail = this.getDoorsUnit(0, 1, 16);
        if (passwordDetail instanceof String[]) {
            String[] detail = (String[])passwordDetail;
            key1 = detail[0];
            key2 = detail[1];
            spinCount = Integer.parseInt(detail[2]);
        }
        if (key1 != null && key2 != null && (spinCount > 0 && password != null && password.length() != 0) && BitFlags.verifyPassword(password, key1, key2, spinCount)) {
            this.setDoorsUnit(0, 1, 16, null);
            return true;
        }
        return false;
    }

    @Override
    public boolean unmergeCells(Vector range, boolean cut) {
        // Each range is recalculated after unmerging; an empty edit returns false and is not
        // recorded.
        boolean flag = this.getResetFlag();
        this.resetFlag(false);
        try {
            Worksheet[] sheets = this.getSelectSheets();
            if (sheets == null) {
                return false;
            }
            String id = "";
            ECompoundEdit editList = new ECompoundEdit();
            for (int k = 0; k < sheets.length; ++k) {
                Worksheet sheet = sheets[k];
                int len = range.size();
                for (int i = 0; i < len; ++i) {
                    BasicRange rg = (BasicRange)range.elementAt(i);
                    int row1 = rg.getStartRow();
                    int col1 = rg.getStartColumn();
                    int row2 = rg.getEndRow();
                    int col2 = rg.getEndColumn();
                    editList.addEdit(sheet.unmergeCells(row1, col1, row2, col2, cut));
                    Recalculator.onRangeChanged(this, sheet, row1, col1, row2, col2);
                    id = id + (char)sheet.getID();
                }
            }
            editList.end();
            if (editList.isEmpty()) {
                return false;
            }
            UndoHelper.recordSheetEdit(editList, "\u53d6\u6d88\u5355\u5143\u683c\u5408\u5e76", getBookName(), id);
            CopyHelper2.clearCopyState();
        }
        finally {
            this.resetFlag(flag);
        }
        return true;
    }

    @Override
    public boolean validateName(boolean isDeep) {
        // Each name is validated; null stops with false, otherwise both tables take the new name
        // before names are resolved.
        Vector<DefinedName> namedVector = this.getNamedVector();
        if (namedVector != null) {
            DefinedName rangeName;
            int len = namedVector.size();
            if (len == 0) {
                return true;
            }
            for (int i = 0; i < len; ++i) {
                rangeName = namedVector.get(i);
                if (rangeName == null) continue;
                String newName = NameFunction.validateName(this, this.getSheet(rangeName.getSheetID()), rangeName.getRangeName(), isDeep);
                if (newName == null) {
                    return false;
                }
                ((EditDispatcher) this.libSet).replaceName(rangeName.getRangeName(), newName);
                rangeName.setNameOnly(newName);
            }
            return ((EditDispatcher) this.libSet).resolveNames(isDeep);
        }
        return true;
    }
}

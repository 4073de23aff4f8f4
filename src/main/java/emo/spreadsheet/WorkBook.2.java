package emo.spreadsheet;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.SheetProtectCancelPadDialog;
import com.syrotro.ui.dialog.SheetProtectCancelPhoneVDialog;
import app.common.strings.DocumentTypeStrings;
import app.util.ErrorDialog;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.fc.FCMethods;
import emo.fc.html.HtmlCellHandler;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.format.SheetRefTable;
import emo.ss.model.funcs.NameFunction;
import emo.ss.model.state.SheetSetting;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.RangeOps;
import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * 文档模型类
 * 包含工作表和全局设置
 */
public class WorkBook extends AbstractETableModel implements AttributedObject, SpreadsheetBook, Runnable {
    
    // ============================================
    // 核心字段
    // ============================================
    
    // 库引用
    public CellAttrSource libSet;
    
    // 文档父对象
    private DoorsWorkbook parent;
    
    // 当前活动表
    private Worksheet actSheet;
    // 所有表的向量
    private Vector<Worksheet> sheetVec;
    private Vector<Worksheet> tableSheetVec;
    
    // 引用管理
    private SheetRefTable edm;
    
    // DOORS文档对象
    private DoorsSheet doorsSheet;
    
    // 书属性索引
    public int bookAttrIndex;
    
    // 默认单元格属性
    public DCellAttr defAttr;
    
    // ID集合
    private int[] spreadSheetID;
    private int[] chartSheetID;
    
    // 标志位
    private byte initOpenFlag;
    private boolean isCellPrecision;
    private int activeViewID;
    private int lastTimeActiveViewID;
    private boolean autoShapeHide;
    
    // 模型数组
    private SheetSetting bookViewModel[];
    
    // 对话框
    private SheetProtectCancelPadDialog sheetProtectCancelPadDialog;
    private SheetProtectCancelPhoneVDialog sheetProtectCancelPhoneVDialog;

    // ============================================
    // 初始化方法
    // ============================================

    private void initOpen() {
        // open_status changes only in the foreground. In the background the method returns before
        // edm is refreshed or suspended.
        if (!isBackground()) {
            FCMethods.open_status = -1;
        }
        initExternData();
        if (isBackground()) {
            return;
        }
        if (edm != null) {
            edm.refreshAllTables();
            edm.setSuspended(true);
        }
    }

    private void initOpen1() {
        SheetTransfer.syncRecalcState(this);
        SheetTransfer.refreshAllReferData(this, true);
    }

    /** 判断选择的单元格式是否文本格式
     */
    private boolean isTextFormat1(Worksheet sheet, int row, int col) {
        // A null sheet is treated as not text.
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

        // resetFlag stays false while events are dispatched and is set to true afterwards, not to
        // its earlier value.
        resetFlag = false;

        Vector<Worksheet> sheet_vec = getSheetVector();
        int size = sheet_vec != null ? sheet_vec.size() : 0;
        Worksheet s;
        long events;
        boolean needRecal = false;

        // Events of every sheet, then of the selected sheets, are reported under the active
        // sheet's ID. A book recalculation runs at most once, after both loops, if any event had
        // bit 0x10000 set.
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
            Recalculator.onRecalcBook(this);
        }
        resetFlag = true;
    }

    private void ptgTabSheet() {
        if (tableSheetVec != null && tableSheetVec.size() != 0) {
            initOpen();
            // initOpen leaves edm suspended, so it is resumed here.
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
        Object obj = getDoorsUnit(0, 1, 2);
        if (obj instanceof Integer) {
            bookAttrIndex = (Integer)obj;
        }
        try {
            // The styles manager is built by reflection with this book. A failure is printed and
            // ignored.
            Class handlerClass = Class.forName("emo.ss.style.StylesManager");
            Constructor style = handlerClass.getConstructor(new Class[]{SpreadsheetBook.class});
            style.newInstance(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A missing default attribute is rebuilt. One without a locked setting is cloned, so the
        // shared library entry stays unchanged. The clone is marked locked, registered under a new
        // index, that index is stored, and the style cache is cleared.
        defAttr = libSet.getCellAttr(bookAttrIndex);
        if (defAttr == null) {
            initBookAttr();
        } else if (!defAttr.hasLocked) {
            defAttr = (DCellAttr)defAttr.clone();
            defAttr.isLocked = true;
            defAttr.hasLocked = true;
            bookAttrIndex = libSet.getAttrIndex2(defAttr);
            setDoorsUnit(0, 1, 2, bookAttrIndex);
            ((CellAttrManager)libSet).clearStyleCache();
        }
    }

    private void recoverBookData() {
        // Bit 1 makes this run once. It is set only at the end, so a failure part way allows a
        // rerun.
        if ((initOpenFlag & 1) != 0) return;

        recoverBookAttr();
        calculateDefaultWH();
        // A stored unit of the wrong type is cleared rather than used.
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
        // This is an identity test, so only the Boolean.TRUE instance sets precision.
        isCellPrecision = getDoorsUnit(600001, 10, 2) == Boolean.TRUE;

        recoverName();
        recoverBookViewModel();
        libSet.reset();
        initOpenFlag |= 1;
    }

    private void recoverBookViewModel() {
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
                // Views whose sheet no longer exists are dropped, and the array is compacted
                // below. Negative widths of kept views are clamped to 0.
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

            for (int i = 0; i < lens; i++) {
                // When the number types of view ID and mode disagree, a type 0 view is pointed at
                // the first type 0 sheet and a type 10 view at its own ID.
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
                    // A type 10 view always ends with exactly one width entry holding its sheet's
                    // index.
                    if (indexs == null || indexs.length > 1) {
                        indexs = new int[] {sheetIndex};
                    } else {
                        indexs[0] = sheetIndex;
                    }
                    bookViewModel[i].setWidths(indexs);
                }

                // The first view whose ID equals activeViewID picks the active sheet. The
                // previous-view ID is the next entry, else the one before it. With a single entry
                // it is that entry's own ID. activeViewID must already be read, as recoverBookData
                // does.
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
        Object obj = getDoorsRowObject(0, 21);
        if (obj != null) {
            new NameFunction(this, true);
        }
    }

    /** 注册各表的表名序号 */
    private void registerSheetNameID(Vector<Worksheet> sheets) {
        if (sheets == null) {
            return;
        }
        for (int i = sheets.size() - 1; i >= 0; i--) {
            registerSheetNameID(sheets.get(i));
        }
    }

    /** 将表名中前缀之后的序号按顺序插入序号集 */
    private int[] registerSheetNameID(String matchString, String value, int nameID[]) {
        int ret[] = nameID;
        int strLen = matchString.length();
        try {
            if (value.startsWith(matchString)) {
                Integer id = ColorUtil.parseInteger(value.substring(strLen));
                if (id != null) {
                    int value1 = id;
                    if (value1 <= 0) {
                        return ret;
                    }
                    if (nameID == null) {
                        nameID = ret = new int[] {0, value1};
                    } else {
                        int len = nameID.length;
                        for (int i = 1; i < len; i++) {
                            if (value1 == nameID[i]) {
                                return ret;
                            }
                            if (value1 < nameID[i]) {
                                int iv[] = new int[len + 1];
                                System.arraycopy(nameID, 0, iv, 0, i);
                                iv[i] = value1;
                                System.arraycopy(nameID, i, iv, i + 1, len - i);
                                return iv;
                            }
                        }
                        // Reached only when value1 is larger than every stored number, so it is
                        // appended at the end.
                        if (ret == nameID) {
                            int iv[] = new int[len + 1];
                            System.arraycopy(nameID, 0, iv, 0, len);
                            iv[len] = value1;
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

    private boolean renameSheet(Worksheet sheet, String newName) {
        String oldName = sheet.getName();
        // External names are updated only on a real change. Saving and the change event happen
        // even when the name is the same, and the result is always true.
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
        // Slots of dropped views stay 0 and are filtered out, which relies on every kept row
        // number being positive. The bookViewModel array itself is not compacted here.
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
        // A hidden sheet is replaced by the nearest visible sheet after it, else one before it.
        // actSheet is always updated. The result is true only when the view's mode is a type 0
        // sheet, whose mode and widths then follow the new sheet.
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
        autoShapeHide = hide;
        setDoorsUnit(0, 1, 10, hide);
    }

    /** 设置每一张表的列宽, 允许产生撤消.
     * 
     */
    private UndoEdit2 setColumnWidth(int[] sheetIndexes, int col, int width, boolean isDefWidth) {
        // The caller's reset flag is saved and restored in finally, so a nested call leaves it as
        // it was, even on an exception.
        boolean isFlag = getResetFlag();
        resetFlag(false);
        try {
            ECompoundEdit edits = new ECompoundEdit();
            for (int i = 0; i < sheetIndexes.length; i++) {
                Worksheet sheet = getSheetFromIndex(sheetIndexes[i]);
                ((SSShapeObjectManager)sheet.getShapeModel()).getAutoShapeUtil().startEdit(null);
                // Converts the displayed width to the unzoomed stored width. Example: 150 with a
                // zoom product of 1.5 stores 100. The auto shape edit wrapped around each sheet
                // puts shape changes in the same compound undo.
                edits.addEdit(sheet.setColumnWidth(col, Math.round(width / (sheet.getZoomPercent() * Math.min(sheet.getRowZoom(), sheet.getColumnZoom()))), isDefWidth, 260));
                edits.addEdit(((SSShapeObjectManager)sheet.getShapeModel()).getAutoShapeUtil().endEdit());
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
        String sheetName;
        boolean isChart = sheet.getSheetChartFlag();
        if (isChart) {
            // Chart and spreadsheet sheets keep separate number sets. The new name is a prefix
            // plus slot 0 of the updated set.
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
        // The caller's reset flag is saved and restored in finally, so a nested call leaves it as
        // it was, even on an exception.
        boolean isFlag = getResetFlag();
        resetFlag(false);
        try {
            final ECompoundEdit edits = new ECompoundEdit();
            for (int i = 0; i < sheetIndexes.length; i++) {
                Worksheet sheet = getSheetFromIndex(sheetIndexes[i]);
                ((SSShapeObjectManager)sheet.getShapeModel()).getAutoShapeUtil().startEdit(null);
                // Same conversion as for column widths. Example: height 40 with a zoom product of
                // 2 stores 20.
                edits.addEdit(sheet.setRowHeight(row, Math.round(height / (sheet.getZoomPercent() * Math.min(sheet.getRowZoom(), sheet.getColumnZoom()))), isDefHeight, op));
                edits.addEdit(((SSShapeObjectManager)sheet.getShapeModel()).getAutoShapeUtil().endEdit());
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
        // At least one sheet must stay visible, so hiding all of them is refused with an error.
        if (hide && !canHideSheets(sheets)) {
            ErrorDialog.showErrorKey("w10149");
            return false;
        }
        Worksheet s;
        int i = sheets.length;
        while (--i >= 0) {
            s = sheets[i];
            s.setHide(hide);
            if (hide) {
                // Hiding also drops all undo edits recorded for that sheet.
                RangeOps.adjustSheetReferences(this, bookViewModel,
                                                sheetVec, getSheetIndex(s), activeViewID, 0);
                UndoHelper.getCurrentUndoManager().discardAllEditsInCertainSheet(parent.getAuthor(), s.getID());
            } else {
                RangeOps.adjustSheetReferences(this, bookViewModel,
                                                sheetVec, getSheetIndex(s), activeViewID, 1);
            }
        }

        mustSave();

        int indx;
        if (!hide) {
            // After showing, the first of the given sheets becomes the only selected and active
            // sheet.
            indx = getSheetIndex(sheets[0]);
        } else {
            // After hiding, the selection moves to the first visible sheet at or after the anchor,
            // then searches backward. If none is found, the sheets stay hidden but selection and
            // active sheet are left as they were.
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
        if (sheets == null) {
            return;
        }
        int size = sheets.size();
        Worksheet s;
        for (int i = 0; i < size; i++) {
            s = sheets.get(i);
            // Each sheet's data is recovered before its function data.
            s.recoverData(ths);
            s.recoverFunData();
        }
    }

    /** 重置表的数据.
     */
    private void sheetResetData(Vector<Worksheet> sheets) {
        if (sheets == null) {
            return;
        }
        int size = sheets.size();
        Sheet s;
        for (int i = 0; i < size; i++) {
            // Every entry must be a Sheet, or the cast throws.
            s = (Sheet)sheets.get(i);
            s.resetData();
        }
    }

    private void showBookProtectCancelDialog() {
        // Works on the active binder's book, which may not be this one.
        SpreadsheetBook book = MainApp.getInstance().getActiveBinder().getBook();
        int[] ownership = (int[]) book.getDoorsUnit(0, 1, 11);
        if (ownership != null) {
            // The ownership array needs at least two entries. A non-zero second entry requires a
            // password. Otherwise protection is removed at once.
            if (ownership[1] != 0) {// 执行密码校验
                if (SystemConfig.PHONE) {
                    // A dialog still showing is dismissed before a new one replaces it.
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
                            // Protection is cleared and saved only when the password is accepted.
                            // The return value reports that result to the dialog.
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
}

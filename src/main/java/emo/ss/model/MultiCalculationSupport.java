package emo.ss.model;

import emo.commonkit.SheetUtils;
import emo.commonkit.media.Media;
import emo.commonobj.AttrHelper;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.filter.CalcServices;
import emo.ss.filter.RangeOps;
import emo.ss.model.pivot.model.PivotTableUtils;
import app.formula.parser.CopyRange2;
import app.calc.TableEntry;
import app.util.AwManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 数据表、多重运算不应进行的操作
 */
public class MultiCalculationSupport {
    private boolean modified;

    private Vector<SheetEditRecord> undoEntries = new Vector(3);

    private boolean inArrayRange;


    public static boolean overlapsCalcRange(Worksheet sheet, int r1, int c1, int r2, int c2) {
        return overlapsCalcRangeFlags(sheet, r1, c1, r2, c2, 0);
    }

    public static boolean overlapsCalcRangeFlags(Worksheet sheet, int firstRow, int firstCol, int lastRow, int lastCol, int msgTag) {
        if (sheet == null) {
            return false;
        } else {
            String bookName = sheet.getBook().getBookName();
            int sheetId = sheet.getID();
            CopyRange2[] ranges = getAllRanges(bookName, sheetId);
            for (int i = 0, imax = ranges.length; i < imax; i++) {
                if (ranges[i] != null) {
                    if (firstRow <= ranges[i].getEndRow() && firstCol <= ranges[i].getEndColumn()
                            && lastRow >= ranges[i].getStartRow() && lastCol >= ranges[i].getStartColumn()) {
                        if (ranges[i].getType() == 1) {// 数据表区域不能被编辑
                            if ((msgTag & 8) == 0) {
                                AwManager.showErrorKey("w10013");
                            }
                            return true;
                        } else {// 多重运算区域不能被编辑
                            if ((msgTag & 8) == 0) {
                                AwManager.showErrorKey("w10203");
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean overlapsPivot(String bookName, int sheetID, int r1, int c1, int r2, int c2) {
        return PivotTableUtils.overlapsAnyPivot(DoorsRegistry.getDocument(bookName).getWorkbook().getSheet(sheetID), r1, c1, r2, c2);
    }


    public static boolean canShiftCells(boolean isHorz, boolean isInsert, String bookName, int sheetID, int r1, int c1, int r2, int c2) {

        MultiCalculationSupport support = CalcServices.getMultiCalc();
        String key = null;

        if (!canShiftDataTables(isHorz, isInsert, bookName, sheetID, r1, c1, r2, c2)) {
            key = "w10013";
        } else if (canShiftArrays(isHorz, isInsert, bookName, sheetID, r1, c1, r2, c2)) {
            support.modified = true;
            return true;
        } else {
            key = "w10203";
        }
        AwManager.showErrorKey(key);
        support.modified = false;
        return false;
    }

    // 起始单元格是否位于多行多列的多重运算区域内
    public static boolean isOutsideArrayInterior(String b, Worksheet[] sheet, Vector ranges) {
        if (sheet == null || ranges == null || ranges.size() != 1) {
            return false;
        }
        BasicRange range = (BasicRange) ranges.elementAt(0);
        int row = range.getStartRow();
        int col = range.getStartColumn();
        for (int i = 0; i < sheet.length; i++) {
            CopyRange2[] rectangles = ArrayFormula.getRectanglesByName(b, sheet[i].getID());
            if (rectangles != null) {
                for (int j = 0; j < rectangles.length; j++) {
                    if (rectangles[j] != null) {
                        int r1 = rectangles[j].getStartRow();
                        int c1 = rectangles[j].getStartColumn();
                        int r2 = rectangles[j].getEndRow();
                        int c2 = rectangles[j].getEndColumn();
                        if (row >= r1 && row <= r2 && col >= c1 && col <= c2) {
                            if (r1 == r2 || c1 == c2) {
                                continue;
                            }
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 检测移动的区域是否可以移动
     *
     * @param bookName 移动源的book
     * @param sheets   移动源的sheet的id数组
     * @param range    移动目标区域
     * @return 是否可以进行移动
     */
    public static boolean canMoveTo(String bookName, int[] sheets, BasicRange range) {
        MultiCalculationSupport support = CalcServices.getMultiCalc();
        support.undoEntries.clear();
        return support.checkMoveTarget(2, bookName, sheets, range);
    }

    public static boolean isInArrayRange(SpreadsheetBook book) {
        MultiCalculationSupport support = CalcServices.getMultiCalc();
        return support.inArrayRange;
    }

    private static boolean hasObjectCells(String bookName, int sheetID, int r1, int c1, int r2, int c2) {
        SpreadsheetBook book = DoorsRegistry.getDocument(bookName).getWorkbook();
        Worksheet sheet = book.getSheet(sheetID);
        if (sheet == null) {
            return true;
        }
        int maxRow = Math.min(r2, sheet.getMaxDataRow());
        int maxCol = Math.min(c2, sheet.getMaxDataColumn());
        while (r1 <= maxRow) {
            for (int c = c1; c <= maxCol; c++) {
                Object value = sheet.getCellValue(r1, c);
                if (value instanceof AttrHelper || value instanceof Media) {
                    return true;
                }
            }
            r1 += 1;
        }
        return false;
    }

    private static boolean hasMergedCells(String bookName, int sheetID, int r1, int c1, int r2, int c2) {
        SpreadsheetBook book = DoorsRegistry.getDocument(bookName).getWorkbook();
        Worksheet sheet = book.getSheet(sheetID);
        Vector<BasicRange> vMergeRanges = sheet.getMergeVector();
        if (vMergeRanges == null) {
            return false;
        }
        int size = vMergeRanges.size();
        for (int i = 0; i < size; i++) {
            BasicRange mergeRange = vMergeRanges.elementAt(i);
            if (mergeRange.getStartRow() >= r1 && mergeRange.getStartRow() <= r2
                    && mergeRange.getStartColumn() >= c1 && mergeRange.getStartColumn() <= c2) {
                return true;
            }
        }
        return false;
    }

    private static boolean intersects(int aTop, int aLeft, int aBottom, int aRight,
                             int bTop, int bLeft, int bBottom, int bRight) {
        int top = Math.max(aTop, bTop);
        int left = Math.max(aLeft, bLeft);
        int bottom = Math.min(aBottom, bBottom);
        int right = Math.min(aRight, bRight);
        return bottom - top >= 0 && right - left >= 0;
    }

    private static boolean isRangeProtected(String bookName, int sheetID, int r1, int c1, int r2, int c2) {
        SpreadsheetBook wb = DoorsRegistry.getDocument(bookName).getWorkbook();
        Worksheet sheet = wb.getSheet(sheetID);
        return wb.isProtected(sheet, r1, c1, r2 - r1 + 1, c2 - c1 + 1);
    }

    private boolean checkMoveTarget(int msgType, String b, int[] sheets, BasicRange range) {
        if (msgType != 1 && msgType != 2) {
            modified = false;
            return false;
        }
        int r1 = range.getStartRow();
        int c1 = range.getStartColumn();
        int r2 = range.getEndRow();
        int c2 = range.getEndColumn();
        for (int sheetID : sheets) {
            String msg = null;
            String title = null;
            if (isRangeProtected(b, sheetID, r1, c1, r2, c2)) {
                msg = "w11392";
                title = "w10537";
            } else if (overlapsPivot(b, sheetID, r1, c1, r2, c2)) {
                msg = "w10941";
                title = "w11131";
            } else if (hasMergedCells(b, sheetID, r1, c1, r2, c2)) {
                if (msgType == 2) {
                    msg = "w11065";
                    title = "w11066";
                } else {
                    msg = "w10412";
                    title = "w10428";
                }
                showRangeMessage(msg, title, b, sheetID);
                modified = false;
                return false;
            } else if (msgType == 1 && hasObjectCells(b, sheetID, r1, c1, r2, c2)) {
                msg = "w10505";
                title = "w10522";
            } else {
                // 数据表区域
                CopyRange2[] tables = DataTable.getTableRanges(b, sheetID);
                if (tables != null) {
                    for (int i = 0, size = tables.length; i < size; i++) {
                        int tr1 = tables[i].getStartRow();
                        int tc1 = tables[i].getStartColumn();
                        int tr2 = tables[i].getEndRow();
                        int tc2 = tables[i].getEndColumn();
                        String cell = DataTable.buildKey(b, sheetID, tr1, tc1);
                        if (msgType == 2) {
                            tr1++;
                            tc1++;
                        }
                        if (r1 <= tr1 && r2 >= tr2 && c1 <= tc1 && c2 >= tc2) {
                            recordEdit(b, sheetID, 0, cell, i);
                        } else if (r1 <= tr2 && r2 >= tr1 && c1 <= tc2 && c2 >= tc1) {
                            if (msgType == 1) {
                                if (r1 == tr2 || c1 == tc2 || r2 == tr1 || c2 == tc1) {// 选区只与数据表的边缘行列相接
                                    continue;
                                }
                            }
                            msg = "w10013";
                            title = "w10251";
                            showRangeMessage(msg, title, b, sheetID);
                            modified = false;
                            return false;
                        }
                    }
                }
                // 多重运算区域
                CopyRange2[] ranges = ArrayFormula.getRectanglesByName(b, sheetID);
                for (int i = 0, size = ranges.length; i < size; i++) {
                    if (ranges[i] == null) {
                        continue;
                    }
                    int ar1 = ranges[i].getStartRow();
                    int ac1 = ranges[i].getStartColumn();
                    int ar2 = ranges[i].getEndRow();
                    int ac2 = ranges[i].getEndColumn();
                    if (msgType == 1) {
                        ar1--;
                        ac1--;
                    }
                    if (r1 <= ar1 && r2 >= ar2 && c1 <= ac1 && c2 >= ac2) {
                        recordEdit(b, sheetID, 1, null, i);
                    } else if (r1 <= ar2 && r2 >= ar1 && c1 <= ac2 && c2 >= ac1) {
                        if (msgType == 1) {
                            if (r1 == ar2 || c1 == ac2 || r2 == ar1 || c2 == ac1) {// 选区只与多重运算的边缘行列相接
                                continue;
                            }
                        }
                        msg = "w10203";
                        title = "w10253";
                        showRangeMessage(msg, title, b, sheetID);
                        modified = false;
                        return false;
                    }
                }
                continue;
            }
            showRangeMessage(msg, title, b, sheetID);
            modified = false;
            return false;
        }
        modified = true;
        return true;
    }

    /**
     * 检测移动的区域是否可以移动
     *
     * @param b    移动源的book
     * @param sel  所在的sheet
     * @param r1   移动目标区域
     * @param c1   移动目标区域
     * @param r2   移动目标区域
     * @param c2   移动目标区域
     * @return 是否可以进行移动
     */
    public static boolean canMoveRange(String b, Worksheet sel, int r1, int c1, int r2, int c2) {
        MultiCalculationSupport support = CalcServices.getMultiCalc();
        return support.checkMoveRange(b, sel, r1, c1, r2, c2);
    }

    private boolean checkMoveRange(String b, Worksheet sheet, int r1, int c1, int r2, int c2) {
        String key = null;

        if (!prepareDataTableMove(b, sheet.getID(), r1, c1, r2, c2)) {
            key = "w10013";
        } else if (prepareArrayMove(b, sheet, r1, c1, r2, c2)) {
            modified = true;
            return true;
        } else {
            key = "w10203";
        }
        AwManager.showErrorKey(key);
        modified = false;
        return false;
    }

    public static UndoEdit2 createPasteEdit(String bookName, int sheetID, int rowOffset, int columnOffset, String cellCodes,
            String targetBookName, int targetSheetID) {

        ECompoundEdit ce = new ECompoundEdit();
        Vector vArr = new Vector();
        Vector vData = new Vector();
        // 每5个字符为一组，依次为类型标记、行号、列号
        for (int i = 0; i < cellCodes.length() / 5; i++) {
            int j = i * 5;
            char flag = cellCodes.charAt(j);
            char row = cellCodes.charAt(j + 1);
            char col = cellCodes.charAt(j + 2);
            if (flag == '\u0002') {
                vArr.add(new int[]{row, col});
            } else {
                vData.add(new int[]{row, col});
            }
        }

        UndoEdit2 array = ArrayFormula.moveRangesByCells(bookName, sheetID, rowOffset, columnOffset,
                vArr.toArray(new Object[vArr.size()]), targetBookName, targetSheetID);
        ce.addEdit(array);

        if (bookName.equals(targetBookName) && sheetID == targetSheetID) {
            UndoEdit2 table = DataTable.moveTables(bookName, sheetID, rowOffset, columnOffset, vData);
            ce.addEdit(table);
        } else {
            for (int i = 0, s = vData.size(); i < s; i++) {
                int[] cell = (int[]) vData.get(i);
                UndoEdit2 edit = createTargetEdit(1, bookName, sheetID, cell[0], cell[1]);
                ce.addEdit(edit);
            }
        }

        ce.end();
        return ce;
    }

    public static UndoEdit2 createSheetCopyEdit(Worksheet sel, Worksheet desSel) {
        ECompoundEdit ce = new ECompoundEdit();
        UndoEdit2 arrayEdit = ArrayFormula.copyRangesEdit(sel, desSel);
        ce.addEdit(arrayEdit);
        UndoEdit2 tableEdit = DataTable.copyTables(sel.getBook().getBookName(), sel.getID(), desSel.getBook().getBookName(), desSel.getID());
        ce.addEdit(tableEdit);
        ce.end();
        return ce;
    }


    public static void setModified(SpreadsheetBook book, boolean b) {
        MultiCalculationSupport support = CalcServices.getMultiCalc();
        support.modified = b;
    }

    public static void setDataTableState(SpreadsheetBook w, boolean b) {
        DataTable.setTracking(w, b);
    }

    private static void showRangeMessage(String msg, String title, String b, int sheet) {
        SpreadsheetBook wb = DoorsRegistry.getDocument(b).getWorkbook();
        if (wb.getActiveSheetID() == sheet) {
            AwManager.showErrorKey(msg);
        } else {
            AwManager.showTitledDialog(title, "[".concat(wb.getOnlyName()).concat("]").concat(
                    wb.getSheetName(sheet)).concat(":"), "");
        }
    }

    public static boolean checkDataTableTarget(String b, int sheet, int r1, int c1, int r2, int c2) {
        return checkDataTableTargetEx(b, sheet, r1, c1, r2, c2, true);
    }

    public static boolean checkDataTableTargetEx(String b, int sheet, int r1, int c1, int r2,
                            int c2, boolean ignoreTopLeftCorner) {
        MultiCalculationSupport support = CalcServices.getMultiCalc();
        HashMap<String, TableEntry> ranges = DataTable.loadTables(b, sheet);
        if (ranges.size() == 0) {
            return true;
        }

        SpreadsheetBook workbook = DoorsRegistry.getDocument(b).getWorkbook();
        boolean isSharing = RangeOps.isSharingActive(workbook);

        for (Map.Entry<String, TableEntry> entry : ranges.entrySet()) {
            TableEntry range = entry.getValue();
            int tr1 = range.getStartRow();
            int tc1 = range.getStartColumn();
            int tr2 = range.getEndRow();
            int tc2 = range.getEndColumn();
            if (ignoreTopLeftCorner) {
                tr1++;
                tc1++;
            }
            if (intersects(tr1, tc1, tr2, tc2, r1, c1, r2, c2)) {
                // 选区完全覆盖表
                if (tr1 >= r1 && tr2 <= r2 && tc1 >= c1 && tc2 <= c2) {
                    // 如果是共享工作簿，则不能移动表
                    if (isSharing) {
                        return false;
                    }
                    if (ignoreTopLeftCorner) {
                        support.recordEdit(b, sheet, 0, DataTable.buildKey(b, sheet, tr1 - 1, tc1 - 1), -1);
                    } else {
                        support.recordEdit(b, sheet, 0, DataTable.buildKey(b, sheet, tr1, tc1), -1);
                    }
                    continue;
                } else if (!ignoreTopLeftCorner && r2 <= tr1 && c2 <= tc1) {
                    // 在表左上角之前的选区可以进行粘贴
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    private boolean prepareDataTableShift(boolean isHorz, boolean isInsert, String bookName, int sheetID, int r1, int c1, int r2, int c2) {
        HashMap<String, TableEntry> dataTables = DataTable.loadTables(bookName, sheetID);
        if (dataTables.size() == 0) {
            return true;
        }
        SpreadsheetBook workbook = DoorsRegistry.getDocument(bookName).getWorkbook();
        boolean isSharing = RangeOps.isSharingActive(workbook);
        for (Map.Entry<String, TableEntry> entry : dataTables.entrySet()) {
            TableEntry item = entry.getValue();
            int tTopRow = item.getStartRow();
            int tLeft = item.getStartColumn();
            int tBottomRow = item.getEndRow();
            int tRight = item.getEndColumn();
            boolean isStart = false;
            if (isHorz) {
                if (isInsert) {
                    if ((c1 > tLeft && c1 <= tRight || c2 >= tLeft && c2 < tRight) && r1 <= tBottomRow) {// 选区与表的列部分相交
                        if (c1 == tLeft + 1 && c2 >= tRight && r1 <= tTopRow + 1 && r2 >= tBottomRow) {
                            isStart = true;
                        } else if (c2 == tLeft && r2 >= tBottomRow) {
                            isStart = false;
                        } else {
                            return false;
                        }
                    } else {
                        if (c1 <= tLeft && c2 >= tRight && (r1 >= tTopRow && r1 <= tBottomRow || r2 >= tTopRow && r2 <= tBottomRow)) {
                            if (r1 <= tTopRow + 1 && r2 >= tBottomRow) {
                                isStart = true;
                            } else {
                                return false;
                            }
                        } else {
                            if (r1 <= tTopRow + 1 && r2 >= tBottomRow && c1 <= tLeft + 1 && c2 >= tRight) {
                                isStart = true;
                            } else {
                                isStart = false;
                            }
                        }
                    }
                } else {
                    if ((r1 > tTopRow && r1 <= tBottomRow || r2 >= tTopRow && r2 < tBottomRow) && c1 <= tRight) {// 选区与表的行部分相交
                        if (r1 == tTopRow + 1 && r2 >= tBottomRow && c1 <= tLeft + 1 && c2 >= tRight) {
                            isStart = true;
                        } else if (r2 == tTopRow && c2 >= tRight) {
                            isStart = false;
                        } else {
                            return false;
                        }
                    } else {
                        if (r1 <= tTopRow && r2 >= tBottomRow && (c1 >= tLeft && c1 <= tRight || c2 >= tLeft && c2 <= tRight)) {
                            if (c1 <= tLeft + 1 && c2 >= tRight) {
                                isStart = true;
                            } else {
                                return false;
                            }
                        } else {
                            if (r1 <= tTopRow + 1 && r2 >= tBottomRow && c1 <= tLeft + 1 && c2 >= tRight) {
                                isStart = true;
                            } else {
                                isStart = false;
                            }
                        }
                    }
                }
            } else {
                if (isInsert) {
                    if (r1 > tTopRow + 1 && r1 <= tBottomRow) {
                        return false;
                    } else {
                        if (r2 >= tTopRow && r2 < tBottomRow) {
                            return false;
                        } else {
                            if (r1 <= tTopRow + 1 && r2 >= tBottomRow) {
                                isStart = true;
                            } else {
                                isStart = false;
                            }
                        }
                    }
                } else {
                    if (c1 > tLeft + 1 && c1 <= tRight) {
                        return false;
                    } else {
                        if (c2 >= tLeft && c2 < tRight) {
                            return false;
                        } else {
                            if (c1 <= tLeft + 1 && c2 >= tRight) {
                                isStart = true;
                            } else {
                                isStart = false;
                            }
                        }
                    }
                }
            }
            if (isStart) {
                if (isSharing) {
                    return false;
                } else {
                    recordEdit(bookName, sheetID, 0, DataTable.buildKey(bookName, sheetID, tTopRow, tLeft), -1);
                }
            }
        }
        return true;
    }

    private static boolean canShiftDataTables(boolean isHorz, boolean isInsert, String bookName, int sheetID, int r1, int c1, int r2, int c2) {
        HashMap<String, TableEntry> dataTables = DataTable.loadTables(bookName, sheetID);
        if (dataTables.size() == 0) {
            return true;
        }
        for (Map.Entry<String, TableEntry> entry : dataTables.entrySet()) {
            TableEntry item = entry.getValue();
            int tTopRow = item.getStartRow();
            int tLeft = item.getStartColumn();
            int tBottomRow = item.getEndRow();
            int tRight = item.getEndColumn();
            if (isHorz) {
                if (isInsert) {
                    if ((c1 > tLeft && c1 <= tRight || c2 >= tLeft && c2 < tRight) && r1 <= tBottomRow) {// 选区与表的列部分相交
                        return false;
                    } else {
                        if ((c1 <= tLeft && c2 >= tRight) && (r1 > tTopRow && r1 <= tBottomRow)) {
                            return false;
                        }
                    }
                } else {
                    if ((r1 > tTopRow && r1 <= tBottomRow || r2 >= tTopRow && r2 < tBottomRow) && c1 <= tRight) {// 选区与表的行部分相交
                        return false;
                    } else {
                        if ((r1 <= tTopRow && r2 >= tBottomRow) && (c1 > tLeft && c1 <= tRight)) {
                            return false;
                        }
                    }
                }
            } else {
                if (isInsert) {
                    if (r1 > tTopRow) {
                        if (r1 <= tBottomRow) {
                            return false;
                        }
                    }
                } else {
                    if (c1 > tLeft) {
                        if (c1 <= tRight) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private boolean prepareDataTableMove(String bookName, int sheetID, int r1, int c1, int r2, int c2) {
        if (r1 == r2 && c1 == c2) {
            return true;
        }
        HashMap<String, TableEntry> ranges = DataTable.loadTables(bookName, sheetID);
        if (ranges.size() == 0) {
            return true;
        }
        for (Map.Entry<String, TableEntry> entry : ranges.entrySet()) {
            TableEntry range = entry.getValue();
            int tr1 = range.getStartRow();
            int tc1 = range.getStartColumn();
            int tr2 = range.getEndRow();
            int tc2 = range.getEndColumn();
            if (intersects(tr1, tc1, tr2, tc2, r1, c1, r2, c2)) {
                if (tr1 < r1 || tr2 > r2 || tc1 < c1 || tc2 > c2) {
                    return false;
                }
                recordEdit(bookName, sheetID, 0, DataTable.buildKey(bookName, sheetID, tr1, tc1), -1);
            }
        }
        return true;
    }

    public static UndoEdit2 createArrayFormulaEdit(int begin, int begin1, int begin2, int begin3, int begin4, int begin5, int begin6, int begin7, String b, Worksheet sel, boolean isUnicode) {
        return ArrayFormula.tileRanges(begin, begin1, begin2, begin3, begin4, begin5, begin6, begin7, b, sel, isUnicode);
    }

    private void recordEdit(String bookName, int sheetID, int type, String cell, int index) {
        SheetEditRecord entry;
        boolean newEntry = true;
        for (int i = 0, size = undoEntries.size(); i < size; i++) {
            entry = (SheetEditRecord) undoEntries.get(i);
            if (bookName.equals(entry.bookName) && sheetID == entry.sheetId) {
                if (type == 0) {// 数据表
                    entry.remainingCells.remove(cell);
                } else {// 区域公式、多重运算
                    entry.attributes.add(index);
                }
                newEntry = false;
            }
        }
        if (newEntry) {// 初次记录时记录原始内容
            undoEntries.addElement(new SheetEditRecord(bookName, sheetID, type, cell, index));
        }
    }

    /**
     * 判断区域是否可移动
     *
     * @param b     book命名
     * @param sheet 对应的sheet id
     * @param r1    目的区域
     * @param c1    目的区域
     * @param r2    目的区域
     * @param c2    目的区域
     * @return 是否可编辑 移动，粘贴
     */
    public static boolean checkArrayTarget(String b, int sheet, int r1, int c1, int r2, int c2) {
        MultiCalculationSupport support = CalcServices.getMultiCalc();
        int sheetType = SheetUtils.getNumberType(sheet);
        boolean sheetIsGrid = (sheetType == 0);
        boolean isSharing = DoorsRegistry.getDocument(b) != null
                && RangeOps.isSharingActive(DoorsRegistry.getDocument(b).getWorkbook());
        // 整个工作表
        if (r1 == 0 && c1 == 0 && r2 == 65535 && c2 == 16383) {
            Object[] txts = ArrayFormula.getRowObjectsByName(b, sheet);

            if (txts != null && txts.length > 0 && sheetIsGrid && isSharing) {//共享工作簿禁止编辑目标区域
                return false;
            }
            support.recordEdit(b, sheet, 1, null, -1);
            return true;
        }

        BasicRange[] ranges = ArrayFormula.getRangesByName(b, sheet);
        for (int i = 0, size = ranges.length; i < size; i++) {
            BasicRange range = ranges[i];
            if (range != null) {
                int ar1 = range.getStartRow();
                int ac1 = range.getStartColumn();
                int ar2 = range.getEndRow();
                int ac2 = range.getEndColumn();
                if (intersects(ar1, ac1, ar2, ac2, r1, c1, r2, c2)) {
                    if (ar1 < r1 || ar2 > r2 || ac1 < c1 || ac2 > c2) {
                        return false;
                    }
                    if (sheetIsGrid && isSharing) {//共享工作簿禁止编辑目标区域
                        return false;
                    }
                    support.recordEdit(b, sheet, 1, null, i);
                }
            }
        }
        return true;
    }


    private boolean prepareArrayShift(boolean isHorz, boolean isInsert, String bookName, int sheetID, int r1, int c1, int r2, int c2) {
        BasicRange[] ranges = ArrayFormula.getRangesByName(bookName, sheetID);
        int sheetType = SheetUtils.getNumberType(sheetID);
        boolean isGrid = sheetType == 0;
        boolean isSharing = RangeOps.isSharingActive(DoorsRegistry.getDocument(bookName).getWorkbook());
        for (int i = 0, size = ranges.length; i < size; i++) {
            BasicRange range = ranges[i];
            if (range != null) {
                int ar1 = range.getStartRow();
                int ac1 = range.getStartColumn();
                int ar2 = range.getEndRow();
                int ac2 = range.getEndColumn();
                boolean isStart = false;
                if (isHorz) {
                    if (isInsert) {
                        if ((c1 > ac1 && c1 <= ac2 || c2 >= ac1 && c2 < ac2) && r1 <= ar2) {// 选区与区域的列部分相交
                            if (c1 == ac1 && c2 >= ac2 && r1 <= ar1 && r2 >= ar2) {
                                isStart = true;
                            } else {
                                return false;
                            }
                        } else {
                            if (c1 <= ac1 && c2 >= ac2 && (r1 >= ar1 && r1 <= ar2 || r2 >= ar1 && r2 <= ar2)) {
                                if (r1 <= ar1 && r2 >= ar2 && c1 <= ac1 && c2 >= ac2) {
                                    isStart = true;
                                } else {
                                    return false;
                                }
                            } else {
                                if (r1 <= ar1 && r2 >= ar2 && c1 <= ac1 && c2 >= ac2) {
                                    isStart = true;
                                } else {
                                    isStart = false;
                                }
                            }
                        }
                    } else {
                        if ((r1 > ar1 && r1 <= ar2 || r2 >= ar1 && r2 < ar2) && c1 <= ac2) {// 选区与区域的行部分相交
                            if (r1 == ar1 && r2 >= ar2 && c1 <= ac1 && c2 >= ac2) {
                                isStart = true;
                            } else {
                                return false;
                            }
                        } else {
                            if ((r1 <= ar1 && r2 >= ar2) && (c1 >= ac1 && c1 <= ac2 || c2 >= ac1 && c2 <= ac2)) {
                                if (c1 <= ac1 && c2 >= ac2) {
                                    isStart = true;
                                } else {
                                    return false;
                                }
                            } else {
                                if (r1 <= ar1 && r2 >= ar2 && c1 <= ac1 && c2 >= ac2) {
                                    isStart = true;
                                } else {
                                    isStart = false;
                                }
                            }
                        }
                    }
                } else {
                    if (isInsert) {
                        if (r1 > ar1 && r1 <= ar2) {
                            return false;
                        } else if (r2 >= ar1 && r2 < ar2) {
                            return false;
                        } else {
                            if (r1 <= ar1 && r2 >= ar2) {
                                isStart = true;
                            } else {
                                isStart = false;
                            }
                        }
                    } else {
                        if (c1 > ac1 && c1 <= ac2) {
                            return false;
                        } else if (c2 >= ac1 && c2 < ac2) {
                            return false;
                        } else {
                            if (c1 <= ac1 && c2 >= ac2) {
                                isStart = true;
                            } else {
                                isStart = false;
                            }
                        }
                    }
                }
                if (isStart) {
                    if (isGrid && isSharing) {//共享工作簿禁止移动
                        return false;
                    }
                    recordEdit(bookName, sheetID, 1, null, i);
                }
            }
        }
        return true;
    }

    private static boolean canShiftArrays(boolean isHorz, boolean isInsert, String bookName, int sheetID, int r1, int c1, int r2, int c2) {
        BasicRange[] ranges = ArrayFormula.getRangesByName(bookName, sheetID);
        for (BasicRange range : ranges) {
            if (range != null) {
                int ar1 = range.getStartRow();
                int ac1 = range.getStartColumn();
                int ar2 = range.getEndRow();
                int ac2 = range.getEndColumn();
                if (isHorz) {
                    if (isInsert) {
                        if ((c1 > ac1 && c1 <= ac2 || c2 >= ac1 && c2 < ac2) && r1 <= ar2) {// 选区与区域的列部分相交
                            return false;
                        } else {
                            if (c1 <= ac1 && c2 >= ac2 && r1 > ar1 && r1 <= ar2) {
                                return false;
                            }
                        }
                    } else {
                        if ((r1 > ar1 && r1 <= ar2 || r2 >= ar1 && r2 < ar2) && (c1 <= ac2)) {// 选区与区域的行部分相交
                            return false;
                        } else if ((r1 <= ar1 && r2 >= ar2) && (c1 > ac1 && c1 <= ac2)) {
                            return false;
                        }
                    }
                } else {
                    if (isInsert) {
                        if (r1 > ar1 && r1 <= ar2) {
                            return false;
                        }
                    } else {
                        if (c1 > ac1 && c1 <= ac2) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private boolean prepareArrayMove(String bookName, Worksheet sheet, int r1, int c1, int r2, int c2) {
        int sheetID = sheet.getID();

        BasicRange[] ranges = ArrayFormula.getRanges(sheet);
        for (int i = 0, size = ranges.length; i < size; i++) {
            BasicRange range = ranges[i];
            if (range != null) {
                int ar1 = range.getStartRow();
                int ac1 = range.getStartColumn();
                int ar2 = range.getEndRow();
                int ac2 = range.getEndColumn();
                if (intersects(ar1, ac1, ar2, ac2, r1, c1, r2, c2)) {
                    if (ar1 < r1 || ar2 > r2 || ac1 < c1 || ac2 > c2) {
                        return false;
                    }
                    if (ar1 > r1 || ac1 > c1) {// 目的区域未从区域左上角开始选择
                        boolean isStart = true;
                        for (int row = ar1, rowMin = r1; row >= rowMin; row--) {
                            for (int col = ac1, colMin = c1; col >= colMin; col--) {
                                if (sheet.getCell(row - 1, col - 1) != null) {// 左上方有单元格
                                    isStart = false;
                                    break;
                                }
                            }
                            if (!isStart) {
                                break;
                            }
                        }
                        if (isStart) {
                            if (ar1 == ar2 && ac1 == ac2) {
                                recordEdit(bookName, sheetID, 1, null, i);
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            recordEdit(bookName, sheetID, 1, null, i);
                        }
                    } else {// 目的区域从区域左上角开始选择
                        if (ar1 == ar2 && ac1 == ac2) {
                            continue;
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static void clearRecords(SpreadsheetBook book) {
        MultiCalculationSupport support = CalcServices.getMultiCalc();
        support.undoEntries.clear();
    }

    public static boolean canPaste(String b, int sheet, int r1, int c1, int r2, int c2) {
        MultiCalculationSupport support = CalcServices.getMultiCalc();
        return support.checkPaste(b, sheet, r1, c1, r2, c2);
    }

    public static boolean canPasteToSheets(String b, Vector sel, int r1, int c1, int r2, int c2) {
        MultiCalculationSupport support = CalcServices.getMultiCalc();
        return support.checkPasteToSheets(b, sel, r1, c1, r2, c2);
    }

    public static boolean canPasteRanges(String b, Worksheet[] sel, Vector ranges) {
        MultiCalculationSupport support = CalcServices.getMultiCalc();
        return support.checkPasteRanges(b, sel, ranges);
    }

    private boolean checkPaste(String b, int sheet, int r1, int c1, int r2, int c2) {
        undoEntries.clear();
        String key = null;

        if (!checkDataTableTarget(b, sheet, r1, c1, r2, c2)) {
            key = "w10013";
        } else if (checkArrayTarget(b, sheet, r1, c1, r2, c2)) {
            modified = true;
            return true;
        } else {
            key = "w10203";
        }
        AwManager.showErrorKey(key);
        modified = false;
        return false;
    }

    private boolean checkPasteToSheets(String b, Vector sel, int r1, int c1, int r2, int c2) {
        int[] sheetArr = new int[sel.size()];
        for (int i = 0, size = sheetArr.length; i < size; i++) {
            sheetArr[i] = (Integer) sel.elementAt(i);
        }
        undoEntries.clear();
        for (int sheetID : sheetArr) {
            String key = null;
            if (!checkDataTableTarget(b, sheetID, r1, c1, r2, c2)) {
                key = "w10013";
            } else if (checkArrayTarget(b, sheetID, r1, c1, r2, c2)) {
                continue;
            } else {
                key = "w10203";
            }
            AwManager.showErrorKey(key);
            modified = false;
            return false;
        }
        modified = true;
        return true;
    }

    private boolean checkPasteRanges(String b, Worksheet[] sel, Vector ranges) {
        int[] sheetID = new int[sel.length];
        for (int i = 0, size = sheetID.length; i < size; i++) {
            sheetID[i] = sel[i].getID();
        }
        undoEntries.clear();
        for (int t = 0, size = ranges.size(); t < size; t++) {
            BasicRange range = (BasicRange) ranges.elementAt(t);
            int r1 = range.getStartRow();
            int r2 = range.getEndRow();
            int c1 = range.getStartColumn();
            int c2 = range.getEndColumn();
            for (int id : sheetID) {
                String key = null;
                if (!checkDataTableTarget(b, id, r1, c1, r2, c2)) {
                    key = "w10013";
                } else if (checkArrayTarget(b, id, r1, c1, r2, c2)) {
                    continue;
                } else {
                    key = "w10203";
                }
                AwManager.showErrorKey(key);
                modified = false;
                return false;
            }
        }
        modified = true;
        return true;
    }

    public static UndoEdit2 createCopyEdit(Worksheet sel, Worksheet desSel) {
        return ArrayFormula.transferRanges(sel, desSel);
    }

    /**
     * 取粘贴目标区域undo
     *
     * @param type  1 数据表，2 区域公式
     * @param book  book命名
     * @param sheet 对应的sheet id
     * @param r1    目标区域左上行号
     * @param c1    目标区域左上列号
     * @return undo
     */
    public static UndoEdit2 createTargetEdit(int type, String book, int sheet, int r1, int c1) {
        UndoEdit2 tableEdit = null, arrayEdit = null;
        if (type == 1) {
            tableEdit = DataTable.removeTableKey(book, sheet, r1, c1);
            return tableEdit;
        } else if (type == 2) {
            arrayEdit = ArrayFormula.removeCellFormula(book, sheet, r1, c1);
            return arrayEdit;
        }
        return null;
    }

    /*
     * 取已记录内容的undo
     */
    public static UndoEdit2 createUndo(SpreadsheetBook wb) {
        return MultiCalculationSupport.createUndoOfType(wb, 1);
    }


    public static UndoEdit2 createUndoOfType(SpreadsheetBook wb, int type) {
        MultiCalculationSupport support = CalcServices.getMultiCalc();
        return support.buildUndo(wb, type);
    }

    private UndoEdit2 buildUndo(SpreadsheetBook wb, int type) {
        if (!modified) {
            return null;
        }
        modified = false;
        if (undoEntries.size() == 0) {
            return null;
        }
        KeyListEdit edit = new KeyListEdit(wb, undoEntries, type);
        undoEntries.clear();
        return edit.createCompoundEdit();
    }

    public static boolean prepareShift(boolean isHorz, boolean isInsert, String bookName, int sheetID, int r1, int c1, int r2, int c2) {

        MultiCalculationSupport support = CalcServices.getMultiCalc();
        return support.checkShift(isHorz, isInsert, bookName, sheetID, r1, c1, r2, c2);
    }

    private boolean checkShift(boolean isHorz, boolean isInsert, String bookName, int sheetID, int r1, int c1, int r2, int c2) {
        String key = null;

        if (!prepareDataTableShift(isHorz, isInsert, bookName, sheetID, r1, c1, r2, c2)) {
            key = "w10013";
        } else if (prepareArrayShift(isHorz, isInsert, bookName, sheetID, r1, c1, r2, c2)) {
            modified = true;
            return true;
        } else {
            key = "w10203";
        }
        AwManager.showErrorKey(key);
        modified = false;
        return false;
    }


    protected static BasicRange getEditRange(String bookName, int sheetID, Vector ranges, int row, int col) {
        MultiCalculationSupport support = CalcServices.getMultiCalc();
        int size = ranges.size();
        BasicRange range = null;
        for (int i = size - 1; i >= 0; i--) {
            range = (BasicRange) ranges.get(i);
            if (range.contains(row, col)) {
                break;
            }
        }
        int r1 = range.getStartRow();
        int c1 = range.getStartColumn();
        int r2 = range.getEndRow();
        int c2 = range.getEndColumn();
        BasicRange arrayRange = null;
        if (support.inArrayRange && ranges.size() == 1 && r1 == r2 && c1 == c2) {
            arrayRange = findArrayRange(bookName, sheetID, r1, c1);
        }
        return arrayRange == null ? new BasicRange(r1, c1, r2, c2) : arrayRange;
    }

    private static BasicRange findArrayRange(String b, int sheetID, int r, int c) {
        BasicRange[] ranges = ArrayFormula.getRangesByName(b, sheetID);
        for (BasicRange range : ranges) {
            if (range != null) {
                if (range.contains(r, c)) {
                    return range;
                }
            }
        }
        return null;
    }

    public static int getRangeType(SpreadsheetBook wb, int r, int c) {
        MultiCalculationSupport support = CalcServices.getMultiCalc();
        int rangeType = findRangeType(wb == null ? null : wb.getBookName(), wb != null ? wb.getSelectID() : null, r, c);
        support.inArrayRange = rangeType == 2;
        return rangeType;
    }

    public static int findRangeType(String b, int[] sheetIDs, int r, int c) {
        if (sheetIDs == null) {
            return 0;
        }
        for (int i = 0; i < sheetIDs.length; i++) {
            int sheetID = sheetIDs[i];
            HashMap<String, TableEntry> ranges = DataTable.loadTables(b, sheetID);
            if (ranges.size() > 0) {
                for (Map.Entry<String, TableEntry> entry : ranges.entrySet()) {
                    TableEntry range = entry.getValue();
                    if (r > range.getStartRow() && r <= range.getEndRow() && c > range.getStartColumn()
                            && c <= range.getEndColumn()) {
                        return 1;
                    }
                }
            }
            BasicRange[] rectangles = ArrayFormula.getRangesByName(b, sheetID);
            for (BasicRange rectangle : rectangles) {
                if (rectangle != null) {
                    int r1 = rectangle.getStartRow();
                    int r2 = rectangle.getEndRow();
                    int c1 = rectangle.getStartColumn();
                    int c2 = rectangle.getEndColumn();
                    if (r >= r1 && r <= r2 && c >= c1 && c <= c2) {
                        return 2;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 合并数据表区域与多重运算区域
     */
    public static CopyRange2[] getAllRanges(String b, int sheetID) {
        CopyRange2[] tables = DataTable.getTableRanges(b, sheetID);
        CopyRange2[] arrays = ArrayFormula.getRectanglesByName(b, sheetID);
        int tableSize = tables == null ? 0 : tables.length;
        int arraySize = arrays == null ? 0 : arrays.length;

        CopyRange2[] arrs = new CopyRange2[tableSize + arraySize];
        if (tableSize != 0) {
            System.arraycopy(tables, 0, arrs, 0, tableSize);
        }
        if (arraySize != 0) {
            System.arraycopy(arrays, 0, arrs, tableSize, arraySize);
        }
        return arrs;
    }

    public static boolean checkCellInRange(Worksheet sel, int row, int col) {
        if (sel == null) {
            return false;
        } else {
            String bookName = sel.getBook().getBookName();
            int sheetID = sel.getID();
            CopyRange2[] ranges = getAllRanges(bookName, sheetID);
            for (int i = 0, imax = ranges.length; i < imax; i++) {
                if (ranges[i] != null) {
                    if (row >= ranges[i].getStartRow() && row <= ranges[i].getEndRow()
                            && col >= ranges[i].getStartColumn() && col <= ranges[i].getEndColumn()) {
                        if (ranges[i].getType() == 1) {// 数据表区域不能被编辑
                            AwManager.showErrorKey("w10013");
                            return true;
                        } else {// 多重运算区域不能被编辑
                            AwManager.showErrorKey("w10203");
                            return true;
                        }
                    }
                }
            }
        }
        return false;


    }


    static class KeyListEdit extends EAbstractUndoableEdit {
        SheetEditRecord mapData;
        private Vector<SheetEditRecord> listVector = new Vector();
        private SpreadsheetBook book;
        int params;

        KeyListEdit(SpreadsheetBook book, Vector listVector) {
            this(book, listVector, 1);
        }

        KeyListEdit(SpreadsheetBook book, Vector listVector, int params) {
            this.book = book;
            this.params = params;
            this.listVector.addAll(listVector);
            addRemove(false);
        }

        private void addRemove(boolean isUndo) {
            if (this.book == null) {
                return;
            }
            for (int i = 0, size = listVector.size(); i < size; i++) {
                mapData = this.listVector.get(i);
                DataTable.writeTableMap(mapData.bookName, mapData.sheetId, (isUndo ? mapData.originalCells : mapData.remainingCells), params);
                final String bookName = mapData.bookName;
                final int sheetID = mapData.sheetId;
                final int[] headers = mapData.attributes.toArray();
                if (isUndo) {
                    ArrayFormula.attachRangesByName(bookName, sheetID, headers, (BasicRange[]) mapData.cellValues,
                            true);
                } else {
                    BasicRange[] cellValues = ArrayFormula.detachRangesByName(bookName, sheetID, headers, true);
                    if (mapData.cellValues == null) {
                        mapData.cellValues = cellValues;
                    }
                }
            }

        }

        public UndoEdit2 createCompoundEdit() {
            ECompoundEdit ce = new ECompoundEdit();
            ce.addEdit(this);
            boolean isOK = false;
            for (int i = listVector.size() - 1; i >= 0; i--) {
                mapData = this.listVector.get(i);

                if (mapData.attributes.size() == 0 && mapData.cellValues != null) {
                    ArrayFormula.SheetRangesEdit edit = new ArrayFormula.SheetRangesEdit(book.getSheet(mapData.sheetId), mapData.cellValues, false);
                    ce.addEdit(edit);
                    listVector.remove(i);
                    isOK = true;
                }
            }
            if (isOK) {
                ce.end();
                return ce;
            } else {
                return this;
            }
        }

        @Override
        public boolean redo() {
            super.redo();
            addRemove(false);
            return true;
        }

        @Override
        public boolean undo() {
            super.undo();
            addRemove(true);
            return true;
        }

    }

    /**
     * 记录一个sheet的变动：
     * 数据表要存储原有数据表及剩余数据表，区域公式要存储区域序号以及原始数据
     */
    static class SheetEditRecord {
        String bookName;
        int sheetId;

        /**
         * 原有的数据表
         */
        HashMap originalCells;
        /**
         * 移除被移动的数据表后剩余的数据表
         */
        HashMap remainingCells;

        /**
         * 区域公式的序号
         */
        IntList attributes;
        /**
         * 原始数据
         */
        Object[] cellValues;

        /**
         * @param bookName       book命名
         * @param sheetId        目标区域对应sheetID
         */
        SheetEditRecord(String bookName, int sheetId, int isCell, String tableKey, int arrayIndex) {
            this.bookName = bookName;
            this.sheetId = sheetId;
            init(isCell, tableKey, arrayIndex);
        }

        /**
         * @param isCell 0 数据表，其他 区域公式
         * @param tableKey   数据表的键
         * @param arrayIndex 区域公式的序号，-1 表示整个sheet
         */
        private void init(int isCell, String tableKey, int arrayIndex) {
            HashMap curTableEntries = DataTable.loadTables(bookName, sheetId);
            originalCells = new HashMap<String, TableEntry>(curTableEntries);
            remainingCells = new HashMap<String, TableEntry>(curTableEntries);
            attributes = new IntList();

            if (isCell == 0) {
                remainingCells.remove(tableKey);
            } else {
                if (arrayIndex == -1) {// 整个sheet
                    cellValues = ArrayFormula.getRowObjectsByName(bookName, this.sheetId);
                } else {
                    attributes.add(arrayIndex);
                }
            }
        }
    }


}

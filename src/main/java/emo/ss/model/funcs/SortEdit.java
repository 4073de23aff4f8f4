/*
 * Undoable edit for a sort that moved rows or columns inside the block sr..er by sc..ec. cellRC
 * gives, for each visible sorted unit, a packed pair of indices that redo and undo read to decide
 * which unit moves where, and hash holds formulas to put back, keyed by packed cell coordinates.
 * Each pass first snapshots the cells of every moved unit, then writes them through setCellValue,
 * which swaps formulas in from hash and collects the displaced ones into a new map that replaces
 * hash for the opposite pass. Both passes end by firing a sheet event, recalculating the block and
 * marking the workbook as needing save.
 */
package emo.ss.model.funcs;

import app.editor.ShapeObject;
import emo.commonkit.CellFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.caption.CaptionValue;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.recalc.Recalculator;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.ExtendedCell;
import emo.ss.filter.AutoFitter;

import java.util.HashMap;

/**
 * 特殊排序的撤销类
 * 由于排序是按行或按列调换，因此需改变转存的图形信息及公式信息
 * 保存相应的方向及区域支持撤消功能
 */

public class SortEdit extends EAbstractUndoableEdit {

    /**
     * The sheet is found again by book name and sheet ID on each undo and redo, so no worksheet
     * object is held.
     */
    String bookName;
    int sheetID;
    int sr, sc, er, ec;
    /**
     * These are the step sizes of the row and column loops, so each step is one sorted unit and
     * units are counted by j, not by sheet index.
     */
    int mergeR, mergeC; //记录重排的最大范围
    /**
     * One int per visible unit: the high 16 bits are read as an old slot and the low 16 bits as a
     * sheet row or column; an entry whose high part equals its own index is treated as unmoved,
     * e.g. 0x00020007 at index 0 means slot 2 and row 7.
     */
    int[] cellRC;
    /**
     * Formulas keyed by Long values of column << 16 | row; replaced after each pass by the
     * formulas displaced during it.
     */
    HashMap hash;
    boolean orientation;  //方向  ，true为按行 false为按列

    public SortEdit(Worksheet sheet, int r1, int c1, int r2, int c2, int mergeR, int mergeC, int[] cellRC, boolean ver, HashMap hash) {
        super();
        this.bookName = sheet.getBook().getBookName();
        this.sheetID = sheet.getID();
        sr = r1;
        sc = c1;
        er = r2;
        ec = c2;
        this.mergeR = mergeR;
        this.mergeC = mergeC;
        this.cellRC = cellRC;
        this.hash = hash;
        orientation = ver;
    }

    /**
     * Writes the cell's coordinates into the comment anchored there, keeping the comment's stored
     * position in step with the moved cell.
     */
    private static void changeCommand(Worksheet sheet, int row, int col) {
        ShapeObject com = sheet.getComment(row, col);
        if (com != null) {
            com.setCommentRow(row);
            com.setCommentColumn(col);
        }
    }

    /**
     * 保存单元格值
     *
     * @param sheet     当前sheet
     * @param v         要设置的值
     * @param r         重排后存放该值的行
     * @param c         重排后存放该值的列
     * @param toR       重排前值所在的行
     * @param toC       重排前值所在的列
     * @param h         当前的保存该值的hash表
     * @return Object   返回值
     */
    private Object setCellData(Worksheet sheet, Object v, int r, int c, int toR, int toC, HashMap h) {
        // Formulas, bare or wrapped in CaptionValue, are swapped: the one stored in hash for (r, c)
        // takes their place, and the current one is saved into h under (toR, toC) for the reverse
        // pass. Other values pass through unchanged.
        if (v instanceof CaptionValue) {
            CaptionValue af = (CaptionValue) v;
            Object attr = af.getValue();  //取得样式和值
            if (attr instanceof SheetFormula) {
                //依据新的行和列索引获取公式
                Long location = ColorUtil.toLong(r | c << 16);
                // The key r | c << 16 equals the c << 16 | r form used for bare formulas; e.g. r 5
                // and c 2 give 2 * 65536 + 5 = 131077, and keys stay distinct only while rows fit
                // in 16 bits.
                af.setValue(hash.get(location));
                //将新公式存放于原（要设置的）值所在的位置
                h.put(ColorUtil.toLong(toC << 16 | toR), attr);
                // The same CaptionValue object comes back with its inner value replaced, so
                // setCellValue still sees v == cmv1.
                return af;
            }
        } else if (v instanceof SheetFormula) {
            Long location = ColorUtil.toLong(c << 16 | r);
            //将新公式存放于原（要设置的）值所在的位置
            h.put(ColorUtil.toLong(toC << 16 | toR), v);
            // With no formula stored for this cell the HashMap returns null and the cell is left
            // without a value.
            return hash.get(location);   //依据新的行和列索引获取公式
        }

        // Plain values and captions without a formula pass unchanged and nothing is added to h.
        return v;
    }

    /**
     * 设置单元格值
     * @param r   新的单元格所在的行
     * @param c   新的单元格所在的列
     * @param toR   源单元格所在的行
     * @param toC   源单元格所在的列
     */
    private void setCellValue(Worksheet sheet, CellModel cm, int r, int c, int toR, int toC, int attrIndex, CellAttrSource cas, HashMap hash) {
        Object v, cmv1;
        // A null cell gives a null value and falls back to the passed row or column style.
        v = cm == null ? null : cm.getCellValue(); //保存原单元格的值
        cmv1 = v;
        v = setCellData(sheet, v, r, c, toR, toC, hash);
        //获取单元格的样式索引号
        int attrIndex2 = cm != null && cm.getAttrIndex() != -1 ? cm.getAttrIndex() : attrIndex;

        int entireAttr = sheet.getEntireAttrIndex(r, c);  //在该单元格新在位置上整行整列的样式
        EditDispatcher cam = (EditDispatcher) cas;
        // The style of the new position's whole row/column is the base; every category the cell's
        // own style sets wins over it.
        int newellAttr = cam.appendMerge(entireAttr, attrIndex2, (short) 0xFF);  //获得在新单元格上最有效的样式

        // Extended cells receive the value and style on the object returned by clone, which is
        // what gets stored.
        if (cm instanceof ExtendedCell) {
            cm = (ExtendedCell) ((DoorsAttribute) cm).clone();  //克隆
            cm.setCell(v, newellAttr);    //设置值和样式
            sheet.setCell(r, c, cm);  //设置单元格
        } else {
            // The same cell object is reused only when the merged style and the value identity are
            // both unchanged; with cm null this stores null at (r, c).
            if (newellAttr == attrIndex2 && v == cmv1) {
                sheet.setCell(r, c, cm);  //设置单元格
            } else {
                cm = CellFactory.createCell(v, newellAttr);  //创建单元格
                sheet.setCell(r, c, cm);  //设置单元格
            }
        }

        // Runs for every written cell, whichever branch stored it.
        changeCommand(sheet, r, c);   //改变批注
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean redo() {
        // The base class decides whether redo may run; on false the sheet is left untouched.
        if (!super.redo()) return false;
        DoorsWorkbook workbook = DoorsRegistry.findBook(bookName);
        SpreadsheetBook dp = workbook.getDocumentInfo();
        Worksheet sheet = dp.getSheet(sheetID);

        int cellSizeR, cellSizeC;  //重新排序的单元格数据的大小
        //如果为按行排序，则行数为排序前的范围，列数为整个列数
        if (orientation) {
            cellSizeR = ec;
            cellSizeC = sc;
        }
        //如果为按列排序，则列数为排序前的范围，行数为整个行数
        else {
            cellSizeR = er;
            cellSizeC = sr;
        }
        // The first index is the unit slot j, so there is one snapshot row per cellRC entry.
        CellModel[][] cm = new CellModel[cellRC.length][cellSizeR - cellSizeC + 1];  //存放排序后的单元格数据
        //记录原始的单元格属性
        HashMap tmp = new HashMap(hash.size());
        int r, c, j, k;
        //如果是按行排序，记录行上的数据
        if (orientation) {
            // Hidden rows are skipped without advancing j, so cellRC entries match visible units
            // only; all moved rows are read before any write, since writes land on rows still to
            // be read.
            for (r = sr, j = 0; r <= er; r += mergeR) {
                if (sheet.isRowHide(r)) continue;
                if (j != cellRC[j] >>> 16) {      //如果排序的顺序与原有的顺序不相同，
                    for (c = sc, k = 0; c <= ec; c++, k++) {
                        cm[j][k] = sheet.getCell(r, c);
                    }
                }
                j++;
            }
        }
        //如果是按列来排序，记录列上的数据
        else {
            for (c = sc, j = 0; c <= ec; c += mergeC) {
                if (sheet.isColumnHide(c)) continue;
                if (j != cellRC[j] >>> 16)   //如果排序的顺序与原有的顺序不相同，
                {
                    for (r = sr, k = 0; r <= er; r++, k++) {
                        cm[j][k] = sheet.getCell(r, c);
                    }
                }
                j++;
            }
        }

        CellAttrSource cas = sheet.getBook().getLibSet();
        int attrIndex;
        //如果是按行排序
        if (orientation) {
            for (r = sr, j = 0; r <= er; r += mergeR) {
                if (sheet.isRowHide(r)) continue;
                // The high part picks which snapshot row is copied here; the low part is the row
                // whose style fills unset cell styles and whose height is compared.
                int oldRow = cellRC[j] >>> 16;
                int newRow = cellRC[j] & 0xffff;
                if (j == oldRow)   //没有改变
                {
                    j++;
                    continue;
                }
                attrIndex = sheet.getRowAttrIndex(newRow);
                for (c = sc, k = 0; c <= ec; c++, k++) {
                    // Formulas for (r, c) come from hash and the displaced ones are filed under
                    // (newRow, c).
                    setCellValue(sheet, cm[oldRow][k], r, c, cellRC[j] & 0xffff, c, attrIndex, cas, tmp);
                }
                // Rows sized by hand keep their height; others are auto-fitted when their height
                // differs from newRow's.
                boolean rowHeightEdit = sheet.isRowManualModify(r);
                if (!rowHeightEdit) {
                    int old_height = sheet.getRowHeight(r);
                    int new_height = sheet.getRowHeight(newRow);
                    if (old_height != new_height) {
                        sheet.setRowHeight(r, AutoFitter.getRowAutoHeight(sheet, r), false);   //更改行高
                    }
                }
                j++;
            }
        }
        //如果是按列排序
        else {
            for (c = sc, j = 0; c <= ec; c += mergeC) {
                if (sheet.isColumnHide(c)) continue;
                // Column sort mirrors the row case with columns in place of rows, but no column
                // widths are adjusted.
                int oldCol = cellRC[j] >>> 16;
                int newCol = cellRC[j] & 0xffff;
                if (j == oldCol)   //没有改变
                {
                    j++;
                    continue;
                }
                attrIndex = sheet.getColAttrIndex(newCol);
                for (r = sr, k = 0; r <= er; r++, k++) {
                    setCellValue(sheet, cm[cellRC[j] >>> 16][k], r, c, r, cellRC[j] & 0xffff, attrIndex, cas, tmp);
                    changeCommand(sheet, r, c);
                }
                j++;
            }
        }

        hash = tmp;   //现在的hash为原来的hash
        // Only after every cell is in place are listeners notified, the block handed to
        // Recalculator and the workbook flagged as changed.
        sheet.fireEvents(16777216L);
        Recalculator.onRangeChanged(dp, sheet, sr, sc, er, ec);
        workbook.mustSave();

        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) return false;
        DoorsWorkbook workbook = DoorsRegistry.findBook(bookName);
        SpreadsheetBook dp = workbook.getDocumentInfo();
        Worksheet sheet = dp.getSheet(sheetID);

        // Same snapshot width as in redo: columns per row for a row sort, rows per column for a
        // column sort.
        int ma = orientation ? ec : er;  //如果为按行排序，则行数为排序前的范围，如果为按列排序，则列数为整个行数
        int ma2 = orientation ? sc : sr;  //如果为按行排序，则列数为整个列数，如果为按列排序，则行数为排序前的范围
        CellModel[][] cm = new CellModel[cellRC.length][ma - ma2 + 1]; //存放排序后的单元格数据
        CellAttrSource cas = sheet.getBook().getLibSet();
        int attrIndex;
        int r, c, j, k;
        //如果是按行排序，记录行上的数据
        if (orientation) {
            // Moved rows are read first, as in redo, so later writes cannot overwrite a row not
            // yet read.
            for (r = sr, j = 0; r <= er; r += mergeR) {
                if (sheet.isRowHide(r)) continue;
                if (j != cellRC[j] >>> 16) {    //如果排序的顺序与原有的顺序不相同，
                    for (c = sc, k = 0; c <= ec; c++, k++) {
                        cm[j][k] = sheet.getCell(r, c);
                    }
                }
                j++;
            }
        }
        //如果是按列排序，记录列上的数据
        else {
            for (c = sc, j = 0; c <= ec; c += mergeC) {
                if (sheet.isColumnHide(c)) continue;
                if (j != cellRC[j] >>> 16) {    //如果排序的顺序与原有的顺序不相同，
                    for (r = sr, k = 0; r <= er; r++, k++) {
                        cm[j][k] = sheet.getCell(r, c);
                    }
                }
                j++;
            }
        }
        HashMap tmp = new HashMap(hash.size());
        if (orientation) {
            for (r = sr, j = 0; r <= er; r += mergeR) {
                if (sheet.isRowHide(r)) continue;
                if (j == cellRC[j] >>> 16) //当原来的位置与当前位置一致时，位置更新
                {
                    j++;
                    continue;
                }
                // Unlike redo, the style fallback comes from the current row r, and no row heights
                // are changed.
                attrIndex = sheet.getRowAttrIndex(r);
                //交换原始数据位置
                for (c = sc, k = 0; c <= ec; c++, k++) {
                    // Row j moves from its current row r to the low-part row of its entry; that
                    // target's formula comes from hash and the displaced one is filed under (r,
                    // c).
                    setCellValue(sheet, cm[j][k], cellRC[j] & 0xffff, c, r, c, attrIndex, cas, tmp);
                }
                j++;
            }
        }
        //按列重排
        else {
            for (c = sc, j = 0; c <= ec; c += mergeC) {
                if (sheet.isColumnHide(c)) continue;
                if (j == cellRC[j] >>> 16) //当原来的位置与当前位置一致时，位置更新
                {
                    j++;
                    continue;
                }
                attrIndex = sheet.getColAttrIndex(c);
                //交换原始数据位置
                for (r = sr, k = 0; r <= er; r++, k++) {
                    // Column j moves back to the low-part column in the same way, with displaced
                    // formulas filed under (r, c).
                    setCellValue(sheet, cm[j][k], r, cellRC[j] & 0xffff, r, c, attrIndex, cas, tmp);
                }
                j++;
            }
        }

        hash = tmp;   //现在的hash为原来的hash
        sheet.fireEvents(16777216L);
        Recalculator.onRangeChanged(dp, sheet, sr, sc, er, ec);
        workbook.mustSave();

        return true;
    }
}

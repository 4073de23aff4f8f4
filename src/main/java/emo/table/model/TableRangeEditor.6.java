package emo.table.model;

import app.doc.util.ShortTableSearch;
import app.table.model.Table;
import app.table.model.TableAttr;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.TextModelUtil;
import emo.system.link.ClipItem;
import emo.table.model.copy.TableCopyHelper;
import emo.table.model.undo.CellRangeUndoEdit;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.TableAttrUndo;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Arrays;

public class TableRangeEditor {

	
	/**
	 * Merges the grid rectangle from (startRow, startCol) to (endRow, endCol). It returns null
	 * when both corners resolve to the same leftmost cell, since the range is then already a
	 * single cell.
	 */
	public static TableCell mergeCellRange(Document2 doc, Table table, int startRow, int startCol, int endRow, int endCol, boolean mbs, boolean merge)
    {
	    if (table.getCellForGrid(startRow, startCol).getLeftCell() == table.getCellForGrid(endRow, endCol).getLeftCell())
	    {
	        return null;
	    }
	    // One entry per grid row: {start row of the covering cell, index of the first cell, index
	    // of the last cell}. These are cell indices within the row, not grid columns.
	    int[][] cells = new int[endRow - startRow + 1][3];
	    for (int i = startRow; i <= endRow; i++)
	    {
	        TableCell beginCell = table.getCellForGrid(i, startCol);
	        TableCell lastCell = table.getCellForGrid(i, endCol);
	        // Formula cells resolve to their left cell, so a merged cell is counted by its owning
	        // cell.
	        if (beginCell.isFormula()) beginCell = beginCell.getLeftCell();
	        if (lastCell.isFormula()) lastCell = lastCell.getLeftCell();
	        int beginColumn = beginCell.getIndex();
	        int endColumn = lastCell.getIndex();
	        int beginRow = beginCell.getRange().getStartRow();
	        cells[i - startRow][0] = beginRow;
	        cells[i - startRow][1] = beginColumn;
	        cells[i - startRow][2] = endColumn;
	    }
	    TableCell newCell = moveCells(doc, table, cells, merge, true);
	    return newCell;
    }
	
	
	 /**
	  * Snaps the cell's new left and right x positions to column edges, allowing 2 units of slack
	  * each way. Only the first edge match is applied. If no edge lies within 2 of beginX, or none
	  * at or after it lies within 2 of endX, the cell is left unchanged.
	  */
	 private static void resizeCellToColumns(Document2 doc, Table table, TableCell beginCell, float beginX, float endX, float[] colEdges)
	    {
	        int j = -1;
	        int size = colEdges.length;
	        int beginCol = -1;
	        int endCol = -1;
	        for (int i = 0; i < size; i++)
	        {
	            if (j < 0)
	            {
	                if (Math.abs(colEdges[i] - beginX) <= 2)
	                {
	                    j = i;
	                }
	            }
	            if (j >= 0)
	            {
	                if (Math.abs(colEdges[i] - endX) <= 2)
	                {
	                    beginCol = j;
	                    endCol = i;
	                    // This is the number of columns between the two matched edges. With edges
	                    // {0, 50, 100, 150}, beginX 49 and endX 151 give j = 1 and i = 3, so value
	                    // is 2 and the unselected cell spans grid columns 1..2.
	                    int value = endCol - beginCol;
	                    if (value == 0)
	                    {
	                        BasicRange oldRange = beginCell.getRange();
	                        BasicRange newRange = new BasicRange(oldRange.getStartRow(), beginCol, oldRange.getEndRow(), beginCol);
	                        if (doc.getUndoFlag())
	                        {
	                            ElementEdit ue = new ElementEdit(table, beginCell.getParent().getIndex(), beginCell.getIndex(), (BasicRange)beginCell.getRange().clone(), 1);
	                            doc.fireUndoableEditUpdate(ue);
	                        }
	                        beginCell.setRange(newRange);
	                        insertCellBlock(doc, table.getSheetID(), newRange.getStartRow(), newRange.getStartColumn(), newRange.getRowCount(), newRange.getColumnCount());
	                    }
	                    else if (value > 0)
	                    {
	                        if (beginCell.isSelected())
	                        {
	                            BasicRange oldRange = beginCell.getRange();
	                            BasicRange newRange = new BasicRange(oldRange.getStartRow(), beginCol, oldRange.getEndRow(), beginCol);
	                            if (doc.getUndoFlag())
	                            {
	                                ElementEdit ue = new ElementEdit(table, beginCell.getParent().getIndex(), beginCell.getIndex(), (BasicRange)beginCell.getRange().clone(), 1);
	                                doc.fireUndoableEditUpdate(ue);
	                            }
	                            beginCell.setRange(newRange);
	                            insertCellBlock(doc, table.getSheetID(), newRange.getStartRow(), newRange.getStartColumn(), newRange.getRowCount(), newRange.getColumnCount());
	                        }
	                        else
	                        {
	                            BasicRange oldRange = beginCell.getRange();
	                            // Edge i is the right border of column i - 1, so the last covered
	                            // column is endCol - 1.
	                            BasicRange newRange = new BasicRange(oldRange.getStartRow(), beginCol, oldRange.getEndRow(), --endCol);
	                            if (doc.getUndoFlag())
	                            {
	                                ElementEdit ue = new ElementEdit(table, beginCell.getParent().getIndex(), beginCell.getIndex(), (BasicRange)beginCell.getRange().clone(), 1);
	                                doc.fireUndoableEditUpdate(ue);
	                            }
	                            beginCell.setRange(newRange);
	                            insertCellBlock(doc, table.getSheetID(), newRange.getStartRow(), newRange.getStartColumn(), newRange.getRowCount(), newRange.getColumnCount());
	                        }
	                    }
	                    else if (value < 0)
	                    {
	                        return;
	                    }
	                    break;
	                }
	            }
	        }
	    }
	
	/**
	 * Replaces the table's whole offset span with the paragraphs collected from its cells, fires
	 * an insert update, and drops the table from the document's table list. All of this runs under
	 * the write lock.
	 */
	public static void deleteTableRow(Table table, boolean mbs)
    {
	    long begin = table.getStartOffset();
	    long end = table.getEndOffset();
	    Document2 doc = table.getDocument();
	    Element2[][] subCellParas;
	    int groupID = ShortTableSearch.findValue(table.getElement().getOtherAttr(), 16048);
	    try
	    {
	        doc.writeLock();
	        Table parentTable = (Table)table.getParent();
	        Element2 tempCell;
	        // A top-level table sits in the document's compose element at begin. A nested table
	        // sits in the parent table's cell that holds begin.
	        if (parentTable == null)
	        {
	            tempCell = ElementFactory.getComposeElement(doc, begin);
	        }
	        else
	        {
	            tempCell = (ComposeElement)(parentTable.getCell(begin, doc).getCellValue());
	        }
	        int index = ParagraphUtil.getParagraphIndex(doc, ((ComposeElement)tempCell).getSheet(), ((ComposeElement)tempCell).getStartParaRow(doc), ((ComposeElement)tempCell).getEndParaRow(doc), begin);
	        DoorsSheet paraDoc = TableUtils.getParagraphSheet(table.getSheetID(), doc);
	        int rowNum = table.getChildrenCount();
	        // 保存表格中所有的段落(包括单元格内嵌套的段落)
	        ArrayList subParas = new ArrayList();
	        // Per row and cell index, this holds the cell's paragraph row span. -1 marks a cell
	        // with no value. It is handed to the undo edit so the cells can be rebuilt.
	        int[][][] cells = new int[rowNum][table.getEndCol() + 1][2];
	        for (int i = 0; i < rowNum; i++)
	        {
	            for (int j = 0; j < table.getEndCol() + 1; j++)
	            {
	                cells[i][j][0] = -1;
	                cells[i][j][1] = -1;
	            }
	        }
	        ArrayList<Table> subTable = new ArrayList<Table>();
	        for (int i = 0; i < rowNum; i++)
	        {
	            TableRow tr = table.getRow(i);
	            int cellNum = tr.getChildrenCount();
	            for (int j = 0; j < cellNum; j++)
	            {
	                Object cellValue = tr.getCell(j).getCellValue();
	                if (cellValue == null) continue;
	                ComposeElement oldCell = (ComposeElement)cellValue;
	                int scell = oldCell.getStartParaRow(doc);
	                int ecell = oldCell.getEndParaRow(doc);
	                cells[i][j][0] = scell;
	                cells[i][j][1] = ecell;
	                // The paragraph rows [scell, ecell) are read before replaceParagraphs, since
	                // the paragraph sheet changes once the table is removed.
	                for (int k = scell; k < ecell; k++)
	                {
	                    Table nested = TableUtils.getTable((ParagraphElement)(ElementUtil.getElement(paraDoc, k, 0)), doc);
	                    if (table != null)
	                    {
	                        subTable.add(nested);
	                    }
	                    int childCount = ElementUtil.getElementCount(paraDoc, k);
	                    Element2[] paras = new Element2[childCount];
	                    for (int p = 0; p < childCount; p++)
	                    {
	                        paras[p] = (Element2)(ElementUtil.getElement(paraDoc, k, p));
	                    }
	                    subParas.add(paras);
	                }
	            }
	        }
	        subCellParas = new Element2[subParas.size()][];
	        for (int i = 0, pNum = subCellParas.length; i < pNum; i++)
	        {
	            subCellParas[i] = (Element2[])(subParas.get(i));
	        }
	        ChangeEvent e = new ChangeEvent(doc, begin, end - begin, 1, 0);
	        e.setElements(new Element2[]{tempCell});
	        // The undo edit is fired before the replace, while the table and its cell layout are
	        // still intact.
	        if (doc.getUndoFlag())
	        {
	            doc.fireUndoableEditUpdate(new CellRangeUndoEdit(doc, 
	                tempCell, table, begin, end, index, 1, subParas.size(), cells, groupID, 2));
	        }
	        TextModelUtil.INSTANCE.replaceParagraphs(begin, tempCell, index, subCellParas, 1, e);
	        ((WPDocument)doc).fireInsertUpdate(e);
	        TableUtils.getTables(doc).remove(table);
	        // 删除组ID的附表中的记录
	        if (ElementUtil.getElement(doc.getAuxSheet(), 89, groupID) != null)
	            ElementUtil.setElement(doc, doc.getAuxSheet(), 89, groupID, null);
	        // 若是级联删除标志为true, 则进行级联删除
	        if (mbs)
	        {
	            int n = subTable.size();
	            for (int i = 0; i < n; i++)
	            {
	                if (subTable.get(i) != null)
	                {
	                    deleteTableRow(subTable.get(i), true);
	                }
	            }
	            subTable.clear();
	        }
	    }
	    finally 
	    {
	        doc.writeUnlock();
	    }
    }
	
	private static Table insertPastedRow(Document2 doc, long start, Table table, boolean mab, long[] secondStrLens, float topOff)
    {
	    boolean isCells = false;
	    if (TableUtils.findTableCell(start, doc) != null)
	    {
	        isCells = true;
	    }
	    // With mab set, a paragraph break is inserted first, and the table is pasted after it at
	    // start + 1.
	    if (mab)
	    {
	        String retstr = "\r";
	        doc.insertString(start, retstr, null, false);
	        ESimpleAttributeSet newattr = new ESimpleAttributeSet(new short[] { -9, 0, 0 });
	        ((WPDocument)doc).msetParagraphAttributes(start, 1, newattr);
	        start = start + 1;
	    }
	    // Revision tracking is turned off for the paste and restored just before returning.
	    boolean oldUndoFlag = doc.isTrackRevisions();
	    if (oldUndoFlag)
	    {
	        doc.setTrackRevisions(false);
	    }
	    // 拷贝的剪切板对象
	    ClipItem ci = TableCopyHelper.createClipItem(secondStrLens, doc, null);
	
	    Element2 tempEle;
	    long begin;
	    if (isCells) //如果插入点在表格中需要重新获得正确的信息
	    {
	        tempEle = doc.getParagraph(start);
	    }
	    else
	    {
	        tempEle = doc.getParagraph0(start);
	    }
	    begin = tempEle.getStartOffset(doc);
	    // The paste goes to the start of the paragraph holding start, as an empty range {begin,
	    // begin}.
	    Table newTable = TableCopyHelper.createPasteStrategy(ci).pasteTable(tempEle.getAttributes(), new long[]{begin, begin}, doc, null);
	
	    TableAttr tRa = newTable.getTableAttr();
	    if (tRa.isLocked())
	    {
	        float olx = newTable.getX();
	        float oly = table.getY();
	        // The undo entries keep the old position values before X is changed.
	        if (doc.getUndoFlag())
	        {
	            doc.fireUndoableEditUpdate(
	                new TableAttrUndo(newTable, Float.valueOf(olx), 16295));
	            doc.fireUndoableEditUpdate(
	                new TableAttrUndo(newTable, Float.valueOf(oly), 16296));
	        }
	        newTable.setX(olx + topOff);
	    }
	    else
	    {
	        int tempAlignment = tRa.getMode();
	        float value = tRa.getLeftPad();
	        tRa.setAlignment(tempAlignment);
	        tRa.setTop(value + topOff);
	    }
	
	    TableUtils.setTableWidth(newTable, newTable.getWidth());
	    deleteEmptyColumns(doc, newTable); //去除全空列
	    doc.setTrackRevisions(oldUndoFlag);
	    return newTable;
    }

	protected static Object getCellValueAt2(Document2 doc, int sheetID, int row, int col)
    {
	    Object cellValue = TableUtils.getCellSheet(doc, sheetID).getCellValue(row, col);
	    return cellValue;
    }
	
	/**
	 * Each cellRanges entry is {row, first cell index, last cell index}. edges receives the
	 * matching grid columns. flags[i][0] is true when the range starts at the row's first cell and
	 * ends at its last or second-to-last cell. flags[i][1] is true when the range has the same
	 * grid width as the previous row that was counted.
	 */
	private static boolean [][] computeEdgeFlags(Table table, int[][] cellRanges, int[][] edges)
    {
	    int num = cellRanges.length;
	    boolean[][] flags = new boolean[cellRanges.length][2];
	    int lastRow = cellRanges[0][0];
	    int lastStart = -1, lastEnd = -1;
	    for (int i = 0; i < num; i++)
	    {
	        int row = cellRanges[i][0];
	        TableRow tr = table.getRow(row);
	        int cellNum = tr.getChildrenCount();
	        // Rows whose index range falls wholly outside the row's cells are skipped. Their edges
	        // entry stays zeroed and both of their flags stay false.
	        if (cellRanges[i][2] < 0 || cellRanges[i][1] > cellNum - 1) continue;
	        int start = Math.max(0, cellRanges[i][1]);
	        int end = Math.min(cellNum - 1, cellRanges[i][2]);
	        if (start < 0 || end < 0) // 选择列为不连续的
	        {
	            edges[i][0] = row;
	            edges[i][1] = -1;
	            edges[i][2] = -1;
	            flags[i][0] = false;
	            flags[i][1] = true;
	            lastStart = -1;
	            lastEnd = -1;
	            continue;
	        }
	        int cellStart = tr.getCell(start).getRange().getStartColumn();
	        int cellEnd = tr.getCell(end).getRange().getEndColumn();
	        edges[i][0] = row;
	        edges[i][1] = cellStart;
	        edges[i][2] = cellEnd;
	        int cellCount = table.getRow(row).getChildrenCount();
	        flags[i][0] = (start == 0 && (end == cellCount - 2 || end == cellCount - 1));
	        flags[i][1] = (lastEnd < 0 || cellEnd - cellStart == lastEnd - lastStart);
	        if (i == 0 && row != 0) //若合并行之上的行中有合并单元格，认为没一样
	        {
	            flags[i][1] = false;
	        }
	        lastEnd = cellEnd;
	        lastStart = cellStart;
	    }
	    return flags;
    }
	
	private static TableCell mergeCellRangeShallow(Document2 doc, Table table, int startRow, int startCol, int endRow, int endCol, boolean mbs, boolean merge)
    {
	    if (table.getCellForGrid(startRow, startCol).getLeftCell() == table.getCellForGrid(endRow, endCol).getLeftCell())
	    {
	        return null;
	    }
	    int[][] cells = new int[endRow - startRow + 1][3];
	    for (int i = startRow; i <= endRow; i++)
	    {
	        TableCell beginCell = table.getCellForGrid(i, startCol);
	        TableCell lastCell = table.getCellForGrid(i, endCol);
	        if (beginCell.isFormula()) beginCell = beginCell.getLeftCell();
	        if (lastCell.isFormula()) lastCell = lastCell.getLeftCell();
	        int beginColumn = beginCell.getIndex();
	        int endColumn = lastCell.getIndex();
	        int beginRow = beginCell.getRange().getStartRow();
	        cells[i - startRow][0] = beginRow;
	        cells[i - startRow][1] = beginColumn;
	        cells[i - startRow][2] = endColumn;
	    }
	    TableCell newCell = moveCells(doc, table, cells, merge, false);
	    return newCell;
    }
	
	public static void updateRowHeight(Table table, float y)
    {
	    TableUtils.fitRowHeights(table);
    }
	
	/**
	 * Walks the columns of the range from its start, subtracting each column width from curOffset.
	 * An offset within 1 of a column's right border returns the next column. Otherwise it returns
	 * the column containing the offset. With widths 30 and 40, an offset of 30.5 returns
	 * startColumn + 1, and 31 also returns startColumn + 1. It returns -1 when the offset lies
	 * beyond the range's last column.
	 */
	private static int findColumnAtOffset(Table table, BasicRange oldRange, float curOffset)
    {
	    int start = oldRange.getColumnCount();
	    int beginCol = oldRange.getStartColumn();
	    int nextCol = oldRange.getEndColumn();
	    if (start == 1)
	    {
	        return beginCol;
	    }
	    for (int k = beginCol; k <= nextCol; k++)
	    {
	        float cw = table.getColumnWidthForGrid(k);
	        float colw = curOffset - cw;
	        if (Math.abs(colw) < 1)
	        {
	            return k + 1;
	        }
	        else if (curOffset > cw)
	        {
	            curOffset = colw;
	        }
	        else
	        {
	            return k;
	        }
	    }
	    return -1;
    }
	
	private static Table insertRowCopy(Document2 doc, long offset, Table oldtab, int row, boolean split)
    {
	    Table table = null;
	    int rowNum = oldtab.getEndRow() - oldtab.getStartRow() + 1;
	    // The layout is {rowNum, 0, then a start and end offset per row}. A row with no cell at
	    // the given grid column starts one character before the row end. The header pair is
	    // removed before resetRangeAttr.
	    long[] secondStrLens = new long[(rowNum + 1) * 2];
	    secondStrLens[0] = rowNum;
	    secondStrLens[1] = 0l;
	    for (int i = 0; i < rowNum; i++)
	    {
	        TableElement cell = oldtab.getCellForGrid(i, row);
	        secondStrLens[(i + 1) * 2] = (cell != null ? cell.getStartOffset() : (oldtab.getRow(i).getEndOffset() - 1l));
	        secondStrLens[(i + 1) * 2 + 1] = oldtab.getRow(i).getEndOffset();
	    }
	    table = insertPastedRow(doc, offset, oldtab, split, secondStrLens, 0);
	    long[] realStrLens = new long[secondStrLens.length - 2];
	    System.arraycopy(secondStrLens, 2, realStrLens, 0, realStrLens.length);
	    resetRangeAttr(doc, realStrLens);
	    return table;
    }

	/**
	 * Merges two edge lists into one sorted list. Any value within 2 of the first value of its run
	 * collapses into that first value. For example, {0, 50, 51, 100} and {49, 101} give {0, 49,
	 * 100}.
	 */
	private static float[] mergeSortedUnique(float[] one, float[] two)
    {
	    int length = one.length + two.length;
	    float[] all = new float[length];
	    System.arraycopy(one, 0, all, 0, one.length);
	    System.arraycopy(two, 0, all, one.length, two.length);
	    Arrays.sort(all);
	    int end = length, begin = 0;
	    int rs = 1;
	    for (int i = 1; i < end; i++)
	    {
	        while (i < end && (Math.abs(all[i] - all[begin]) <= 2))
	        {
	            // -1 marks a dropped entry, so all inputs must be at least 0 for the filter below
	            // to keep exactly rs values.
	            all[i] = -1;
	            i++;
	        }
	        if (i < end)
	        {
	            rs++;
	            begin = i;
	        }
	    }
	    //去除重复的项
	    float[] result = new float[rs];
	    int index = 0;
	    for (int i = 0; i < length; i++)
	    {
	        if (all[i] > -1)
	        {
	            result[index++] = all[i];
	        }
	    }
	    return result;
    }
	
	/**
	 * Returns {start grid column, end grid column} taken from the first row. Later rows narrow it:
	 * an unselected end cell with a right neighbour, or one starting at column 0, pulls the start
	 * up and the end down.
	 */
	private static int[] computeSpanColumns(Table table, int[][] mergeCells)
    {
	    int[] result = new int[2];
	    TableCell firstCell = table.getRow(mergeCells[0][0]).getCell(mergeCells[0][1]);
	    TableElement lastCell = (TableElement)table.getRow(mergeCells[0][0]).getCell(mergeCells[0][2]);
	    int m = mergeCells.length;
	    // Leading rows whose first cell is selected are dropped one at a time by recursion. The
	    // last row is always kept.
	    if (firstCell.isSelected() && m > 1)
	    {
	        int[][] newMergeCells = new int[m - 1][3];
	        System.arraycopy(mergeCells, 1, newMergeCells, 0, m - 1);
	        return computeSpanColumns(table, newMergeCells);
	    }
	
	    result[0] = firstCell.getRange().getStartColumn();
	    result[1] = lastCell.getRange().getEndColumn();
	    for (int i = 1; i < m; i++)
	    {
	        TableCell cell = table.getRow(mergeCells[i][0]).getCell(mergeCells[i][1]);
	
	        if (cell != null)
	        {
	            if ((cell.getRightCell() != null || cell.getRange().getStartColumn() == 0) && !cell.isSelected()) result[0] = Math.max(result[0],
	                cell.getRange().getStartColumn());
	            TableCell cell1 = table.getRow(mergeCells[i][0]).getCell(mergeCells[i][2]);
	            if (cell1 != null
	                && (cell1.getRightCell() != null || cell1.getRange().getStartColumn() == 0) && !cell1.isSelected())
	                result[1] = Math.min(result[1], cell1.getRange().getEndColumn());
	        }
	    }
	    return result;
    }
	
	private static TableCell mergeCellRangeWithAttr(Document2 doc, Table table, int startRow, int startCol, int endRow, int endCol, boolean mbs, boolean merge,
            DocumentEvent event, DocumentEvent te)
    {
    if (table.getCellForGrid(startRow, startCol).getLeftCell() == table.getCellForGrid(endRow, endCol).getLeftCell())
    {
        return null;
    }
    int[][] cells = new int[endRow - startRow + 1][3];
    // The attribute at the top-left grid position is read before mergeCells changes the cells.
    DCellAttr cellAttr = TableUtils.getCellAttr(doc, table.getSheetID(), startRow, startCol);
    for (int i = startRow; i <= endRow; i++)
    {
        TableCell beginCell = table.getCellForGrid(i, startCol);
        TableCell lastCell = table.getCellForGrid(i, endCol);
        if (beginCell.isFormula()) beginCell = beginCell.getLeftCell();
        if (lastCell.isFormula()) lastCell = lastCell.getLeftCell();
        int beginColumn = beginCell.getIndex();
        int endColumn = lastCell.getIndex();
        int beginRow = beginCell.getRange().getStartRow();
        cells[i - startRow][0] = beginRow;
        cells[i - startRow][1] = beginColumn;
        cells[i - startRow][2] = endColumn;
    }
    TableCell newCell = mergeCells(table, doc, cells, event, te, cellAttr, merge, false);
    return newCell;
    
    }
	
	/**
	 * Shifts every cell at or right of grid column beginColumn by j columns, row by row. An undo
	 * edit holding a clone of the old range is fired before each setRange so the shift can be
	 * reversed.
	 */
	private static void shiftCellRanges(Document2 doc, Table table, int beginColumn, int j, DocumentEvent edit, DocumentEvent te)
    {
    int beginRow = table.getStartRow();
    int endRow = table.getEndRow();
    for (int row = beginRow; row <= endRow; row++)
    {
        TableRow tr = table.getRow(row);
        TableCell cell = table.getCellForGrid(row, beginColumn);
        if (cell == null)
        {
            // When no cell covers beginColumn and the column lies left of the row's first cell,
            // the whole row moves. Any other row without a cell there is left as is.
            if (beginColumn < table.getRow(row).getCell(0).getRange().getStartColumn())
            {
                int cellNum = tr.getChildrenCount();
                for (int k = 0; k < cellNum; k++)
                {
                    TableCell tc = tr.getCell(k);
                    BasicRange br = tc.getRange();
                    BasicRange trr = new BasicRange(br.getStartRow(), br.getStartColumn() + j, br.getEndRow(),
                        br.getEndColumn() + j);
                    if (doc.getUndoFlag())
                    {
                        ElementEdit ue = new ElementEdit(table, tc.getParent().getIndex(), tc.getIndex(),
                            (BasicRange)br.clone(), 1);
                        doc.fireUndoableEditUpdate(ue);
                    }
                    tc.setRange(trr);
                }
            }
        }
        else
        {
            int index = cell.getIndex();
            int cellNum = tr.getChildrenCount();
            for (int l = index; l < cellNum; l++)
            {
                if (l == index)
                {
                    BasicRange br = cell.getRange();
                    // A cell that straddles beginColumn keeps its start and only grows at the end.
                    // Cells starting exactly at beginColumn move as a whole.
                    if (br.getStartColumn() != beginColumn)
                    {
                        BasicRange trr = new BasicRange(br.getStartRow(), br.getStartColumn(), br.getEndRow(),
                            br.getEndColumn() + j);
                        if (doc.getUndoFlag())
                        {
                            ElementEdit ue = new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(),
                                (BasicRange)cell.getRange().clone(), 1);
                            doc.fireUndoableEditUpdate(ue);
                        }
                        cell.setRange(trr);
                        edit.setTableRange(deleteCellUndoable(table, cell, te));
                    }
                    else
                    {
                        BasicRange trr = new BasicRange(br.getStartRow(), br.getStartColumn() + j, br.getEndRow(),
                            br.getEndColumn() + j);
                        if (doc.getUndoFlag())
                        {
                            ElementEdit ue = new ElementEdit(table, cell.getParent().getIndex(), cell.getIndex(),
                                (BasicRange)cell.getRange().clone(), 1);
                            doc.fireUndoableEditUpdate(ue);
                        }
                        cell.setRange(trr);
                    }
                }
                else 
                {
                    TableCell tc = tr.getCell(l);
                    BasicRange br = tc.getRange();
                    BasicRange trr = new BasicRange(br.getStartRow(), br.getStartColumn() + j, br.getEndRow(),
                        br.getEndColumn() + j);
                    if (doc.getUndoFlag())
                    {
                        ElementEdit ue = new ElementEdit(table, tc.getParent().getIndex(), tc.getIndex(), 
                            (BasicRange)tc.getRange().clone(), 1);
                        doc.fireUndoableEditUpdate(ue);
                    }
                    tc.setRange(trr);
                }
            }
        }
    }
    }	
}

/*
 * Records a change that turns a table into body paragraphs or back, and replays it on undo and
 * redo. editKind picks the direction: for kind 2, redo flattens the cell paragraphs into the body
 * and undo rebuilds the table; kind 1 does the reverse, with undo flattening and redo rebuilding.
 * Each branch locks the document for writing, finds the containing element again from startOffset,
 * swaps rows through TextModelUtil.replaceRows, updates the table registry and the aux sheet slot
 * at row 89, and fires one insert update. Kind 1 redo depends on a prior kind 1 undo, since only
 * that undo fills elementRows and may widen startOffset and set extendRange.
 */
package emo.table.model.undo;

import app.doc.util.ShortTableSearch;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.table.model.Table;
import app.table.model.TableRow;
import emo.doors.DoorsSheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.simpletext.model.TextModelUtil;
import emo.simpletext.model.undo.UndoEdit2;
import emo.table.model.TableRangeEditor;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;

/**
 * undo and redo return false and change nothing when canUndo or canRedo refuse; an editKind other
 * than 1 or 2 matches no case, so nothing changes yet true is still returned.
 */
public class CellRangeUndoEdit
    extends UndoEdit2
{
    private Document2 document;
    /**
     * Offset of the table's body row; kind 1 undo may move it back to the table's start offset,
     * and every later call uses the moved value.
     */
    private long startOffset;
    /**
     * Kind 1 undo overwrites this with the table's end offset, so kind 1 redo measures its row
     * span up to that end.
     */
    private long endOffset;
    /**
     * The section or enclosing cell content that holds the body rows; every branch looks it up
     * again from startOffset before using it.
     */
    private ComposeElement element;
    /**
     * The body row that held the table, with all its columns, captured by kind 1 undo and written
     * back by kind 1 redo; it stays null until that undo has run.
     */
    private Element2[][] elementRows;
    private Table table;
    /**
     * Non-null when the table sits inside another table's cell, in which case rows are looked up
     * in that cell instead of the section.
     */
    private Table parentTable;
    /**
     * Column of aux sheet row 89 where this table is registered; kind 1 undo recomputes it from
     * the table's attributes.
     */
    private int auxIndex;
    /**
     * Per table row and column, a pair of start and end paragraph rows; kind 2 undo takes end
     * minus start rows for that cell, and a -1 in either slot skips the cell.
     */
    private int[][][] cellRanges;
    private int editKind;
    /**
     * When true, a special paragraph placed into a cell gets an extra one-character paragraph
     * after it on redo, and undo drops that paragraph again.
     */
    private boolean keepTrailingBreak;
    /**
     * Set by kind 1 undo when startOffset lay strictly inside the table, so that kind 1 redo takes
     * one more body row.
     */
    private boolean extendRange;
    
    /**
     * One row of two columns; only columns 0 and 1 of the table's body row are kept here, and kind
     * 2 undo writes this row back in place of the flattened paragraphs.
     */
    private Element2 [][] savedElements = new Element2 [1] [2];  
    
    public CellRangeUndoEdit(Document2 document, Element2 cellValue,
			Table table, long startOffset, long endOffset, int rowIndex,
            int formatTypeIndex, int formatIndexInAux, int[][][] cellRanges,
			int auxIndex, int editKind)
	{
		ComposeElement element = (ComposeElement) cellValue;
		DoorsSheet sheet = element.getSheet();
        // Captures columns 0 and 1 of rowIndex in the cell's sheet before anything changes, so
        // kind 2 undo has the row even if redo never ran.
        savedElements[0][0] = ElementUtil.getElement(sheet, rowIndex, 0);
        savedElements[0][1] = ElementUtil.getElement(sheet, rowIndex, 1);
		
		this.document = document;
		this.element = element;
		this.table = table;
		// getParent is cast straight to Table, so a null parent means a top-level table and any
		// other parent must be a Table.
		this.parentTable = (Table) table.getParent();
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.cellRanges = cellRanges;
		this.auxIndex = auxIndex;
		this.editKind = editKind;
	}

	/**
	 * Does nothing when the edit is discarded; the captured rows stay referenced by this object.
	 */
	@Override
	public void die()
	{
	}

	@Override
	public boolean redo()
	{
		if (canRedo())
		{
			switch (editKind)
			{
			// Flattens the table: every cell's paragraph rows replace the single body row that
			// held the table.
			case 2:
			{
				this.document.writeLock();
				try
				{
					// Top-level tables live in the section found at startOffset; nested ones live
					// in the parent table's cell at that offset.
					if (parentTable == null)
					{
						element = (ComposeElement) ElementFactory.findSection(this.document, startOffset);
					} else
					{
						element = (ComposeElement) parentTable.getCell(startOffset, document).getCellValue();
					}
					int startRow = (int) element.getChildIndex(this.document, this.startOffset);
					element.getChildIndex(this.document, this.endOffset);
					element.getSheet();
					DoorsSheet auxSheet = TableUtils.getAuxSheetByID(table.getSheetID(),
							this.document);
					// Walks rows, then cells, in order, so the flattened paragraphs come out in
					// reading order; cells with no value add nothing.
					int rows = table.getChildrenCount();
					ArrayList rowList = new ArrayList();
					for (int i = 0; i < rows; i++)
					{
						TableRow row = table.getRow(i);
						int cols = row.getChildrenCount();
						for (int j = 0; j < cols; j++)
						{
							Object obj = row.getCell(j).getCellValue();
							if (obj == null)
								continue;
							ComposeElement tempElement = (ComposeElement)obj;
							int sRow = tempElement.getStartParaRow(document);
							int eRow = tempElement.getEndParaRow(document);
							// The end paragraph row is exclusive; a cell spanning rows 4 to 7
							// contributes rows 4, 5 and 6 of the aux sheet, each with all its
							// columns.
							for (int r = sRow; r < eRow; r++)
							{
								ParagraphElement tempPe = ((ParagraphElement) ElementUtil
										.getObject(auxSheet, r, 0));
								int len = ElementUtil.getColumnCount(auxSheet, r);
								Element2[] elems = new Element2[len];
								for (int k = 0; k < len; k++)
									elems[k] = (Element2) ElementUtil.getObject(auxSheet, r, k);
								rowList.add(elems);
							}
						}
					}

					int len = rowList.size();
					Element2[][] elements = new Element2[len][];
					for (int i = 0; i < len; i++)
					{
						Object obj = rowList.get(i);
						elements[i] = (Element2[]) obj;
					}
					// The event covers from startOffset to the table's end; for a table ending at
					// 180 with startOffset 100, its length is 80.
					ChangeEvent event = new ChangeEvent(document,
							startOffset, table.getEndOffset() - startOffset, 1, 0);
					event.setElements(new Element2[] {element});
                    // Refreshes the saved body row from startRow just before it is overwritten, so
                    // a later undo restores the row as it was at this redo.
                    savedElements[0][0] = ElementUtil.getElement(element.getSheet(), startRow,
                            0);
                    savedElements[0][1] = ElementUtil.getElement(element.getSheet(), startRow,
                            1);
                    
					// Exactly one body row, the one holding the table, is replaced by all the
					// collected paragraph rows.
					TextModelUtil.INSTANCE.replaceRows(startOffset, element, startRow, elements, 1, event);
					
					// The table leaves the document's table list and its aux slot is cleared, so
					// it is no longer reachable as a live table after flattening.
					TableUtils.getTables(this.document).remove(table);
                    // 将auxSheet中的table对象置空
                    if (ElementUtil.getObject(document.getAuxSheet(), 89,
                            auxIndex) != null)
                    {
                        ElementUtil.setObject(document, document.getAuxSheet(),
                                89, auxIndex, null);
                    }

                    ((WPDocument) this.document).fireInsertUpdate(event);
				}
				finally
				{
					// The unlock sits in finally so that an exception during the swap still
					// releases the write lock.
					this.document.writeUnlock();
				}
				break;
			}
			// Rebuilds the table: the body paragraphs between startRow and endRow go back into the
			// cells and the saved table row takes their place.
			case 1:
			{
				this.document.writeLock();
				try
				{
					if (parentTable == null)
					{
						element = (ComposeElement) ElementFactory.findSection(this.document, startOffset);
					} else
					{
						element = (ComposeElement) parentTable.getCell(startOffset, document).getCellValue();
					}
					int startRow = (int) element.getChildIndex(this.document, this.startOffset);
					int endRow = (int) element.getChildIndex(this.document, this.endOffset);
					DoorsSheet sheet = element.getSheet(this.document);
					// For example, if startRow is 5 and endRow is 8, count is 3, and with
					// extendRange set, rows 5 to 8 (four rows) are taken.
					int count = endRow - startRow;
					// 撤销时范围已扩展到表格起点, 多取一行
					int rowsCount = extendRange ? count + 1 : count;
					// Copies each body row with all its columns before the rows are replaced, so
					// the paragraphs survive the swap.
					Element2[][] elems = new Element2[rowsCount][];
					for (int i = 0; i < rowsCount; i++)
					{
						int row = startRow + i;
						int colCount = ElementUtil.getColumnCount(sheet, row);
						elems[i] = new Element2[colCount];
						for (int j = 0; j < colCount; j++)
						{
							elems[i][j] = (Element2) ElementUtil.getObject(sheet, row, j);
						}
					}
					ChangeEvent event = new ChangeEvent(this.document,
							this.startOffset, 1, 1, 0);
                    DoorsSheet auxSheet = TableUtils.getAuxSheetByID(table.getSheetID(),
                            this.document);

                    // Fills the cells' aux rows in reading order; item counts the body rows
                    // consumed and stops the fill once all rowsCount of them are placed.
                    int rowCount = table.getChildrenCount();
                    int item = 0;
                    for (int i = 0; i < rowCount; i++)
                    {
                        TableRow row = table.getRow(i);
                        int columns = row.getChildrenCount();
                        for (int j = 0; j < columns; j++)
                        {
                            Object obj = row.getCell(j).getCellValue();
                            if (obj == null)
                                continue;
                            ComposeElement tempElement = (ComposeElement) obj;
                            tempElement.getStartParaRow(document);
                            tempElement.getEndParaRow(document);
                            // 获取该表格在辅助层中的段落行区域
                            int sParaRow = tempElement.getStartParaRow(document);
                            int eParaRow = tempElement.getEndParaRow(document);
                            // A cell takes as many body rows as its paragraph row range holds, so
                            // the distribution depends on the cells' current ranges in the aux
                            // sheet.
                            for (int r = sParaRow; r < eParaRow && item < rowsCount; r++, item++)
                            {
                                // 将正文中的段落放回单元格
                                Element2[] rowElems = elems[item];
                                ParagraphElement pe = (ParagraphElement) rowElems[0];
                                int colCount = ElementUtil.getColumnCount(auxSheet, r);
                                // Overwrites columns 0 to colCount of aux row r with the body row,
                                // which may have a different column count.
                                ElementUtil.replaceRowElements(document, auxSheet, r, 0, colCount, rowElems);
                                Text text = (Text) ElementUtil.getObject(auxSheet, r,
                                        ElementUtil.getColumnCount(auxSheet, r) - 1);
                                // Only when keepTrailingBreak is set and the paragraph just placed
                                // is a special one (its last text a target, or a special type).
                                if (keepTrailingBreak && TableRangeEditor.isSpecialParagraph(document, pe, text))
                                {
                                    // 在其后插入一个只含\r的空段落
                                    char[] chars = new char[]{'\r'};
                                    // Builds a text of a single carriage return and a paragraph
                                    // spanning exactly one offset after pe, matching the
                                    // one-character length that undo checks for.
                                    Element2 orphanElement = ElementFactory.newText(document,
                                            null,
                                            chars);
                                    
                                    long offset = pe.getEndOffset(document);
                                    Element2 paraElement = ElementFactory.createParagraph(document, null, offset, offset + 1);
                                    // 设置段落属性
                                    AttributeSet2 attributes = pe.getAttributes();
                                    ESimpleAttributeSet attrs = null;
                                    // The style manager is cast to WPStyleManager, so this path
                                    // requires the document to use that manager.
                                    STAttrStyleManager attrStyleManager = (WPStyleManager) this.document.getAttributeStyleManager();
                                    if (attributes != null)
                                    {
                                        // The new paragraph keeps pe's based style unless that
                                        // style is 1; when pe has no attributes, attrs stays null
                                        // and no style is copied.
                                        int listId = attrStyleManager.getBasedStyle(attributes);
                                        attrs = new ESimpleAttributeSet();
                                        if (listId != 1) {
                                        	attrStyleManager.setBasedStyle(attrs, listId);
                                        }

                                        // Work-table, special-type and all border settings are
                                        // reset, so the added paragraph carries none of pe's table
                                        // or border look.
                                        attrStyleManager.setParaWorkTable(attrs, Integer.MIN_VALUE);
                                        attrStyleManager.setParaSpecialType(attrs, Integer.MIN_VALUE);
                                        
                                        // remove border styles
                                        attrStyleManager.setBorderSetting(attrs, null);
                                        attrStyleManager.setParaAboveBorder(attrs, null);
                                        attrStyleManager.setParaBelowBorder(attrs, null);
                                        attrStyleManager.setParaLeftBorder(attrs, null);
                                        attrStyleManager.setParaRightBorder(attrs, null);
                                        attrStyleManager.setParaCentreBorder(attrs, null);
                                    }
                                    
                                    // addAttrToElement registers the attribute set and yields the
                                    // id stored on the paragraph; resetAttrMemory then clears the
                                    // manager's cached attributes.
                                    paraElement.setAttrsID(attrStyleManager.addAttrToElement(paraElement,null, attrs), this.document);
                                    attrStyleManager.resetAttrMemory();
                                    // The added paragraph goes into the next aux row; with the
                                    // loop's own increment, the next body row lands two rows
                                    // further down while item moves by only one.
                                    r++;
                                    ElementUtil.setObject(document, auxSheet, r,
                                            0, paraElement);
                                    ElementUtil.setObject(document, auxSheet, r,
                                            1, orphanElement);
                                }
                            }
                        }
                    }

					// 将当前修改的表格信息存于auxSheet中
					int auxIndex = ShortTableSearch.findValue(table.getElement().getOtherAttr(),
                        16048);
                    // Registers the table in aux sheet row 89 at the column found from its
                    // attributes, undoing the clearing done by kind 1 undo.
                    ElementUtil.setObject(document, document.getAuxSheet(),
                            89, auxIndex, table);

                    // Replaces rowsCount body rows with elementRows, the table's row saved by kind
                    // 1 undo; with a null elementRows this step has nothing to write back.
                    TextModelUtil.INSTANCE.replaceRows(this.startOffset, element, startRow, elementRows, rowsCount, event);
					// Offsets are recomputed from startOffset after the swap, because the body
					// rows before and after the table changed length.
					TableUtils.relayoutOffsets(table, startOffset);
					TableUtils.registerTable(document, table);

                    ((WPDocument) this.document).fireInsertUpdate(event);
                    // Clears cached attributes left over from the style work above, so later
                    // attribute lookups start fresh.
                    this.document.getAttributeStyleManager().resetAttrMemory();
				}
				finally
				{
					this.document.writeUnlock();
				}
				break;
			}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean undo()
	{
		if (canUndo())
		{
			switch (editKind)
			{
			// Rebuilds the table from the flattened paragraphs and puts the saved table row back.
			case 2:
			{
				this.document.writeLock();
				try
				{
					if (parentTable == null)
					{
						element = (ComposeElement) ElementFactory.findSection(this.document, startOffset);
					} else
					{
						element = (ComposeElement) parentTable.getCell(startOffset, document).getCellValue();
					}
					int startRow = (int) element.getChildIndex(this.document, this.startOffset);
					int endRow = (int) element.getChildIndex(this.document, this.endOffset);
					DoorsSheet sheet = element.getSheet();
					// count covers the flattened rows; they are copied out first, because
					// replaceRows removes them from the body.
					int count = endRow - startRow;
					Element2[][] elems = new Element2[count][];
					for (int i = 0; i < elems.length; i++)
					{
						int row = startRow + i;
						int rowCount = ElementUtil.getColumnCount(sheet, row);
						elems[i] = new Element2[rowCount];
						for (int j = 0; j < rowCount; j++)
						{
							elems[i][j] = ElementUtil.getElement(sheet, row, j);
						}
					}
					
					// The event length is endOffset minus startOffset, the span the flattened
					// paragraphs occupied.
					ChangeEvent event = new ChangeEvent(this.document,
							startOffset, endOffset - startOffset, 1, 0);
                    // The count flattened rows collapse into the one saved row of savedElements.
                    TextModelUtil.INSTANCE.replaceRows(startOffset, element, startRow, savedElements, count, event);
                    TableUtils.getAuxSheetByID(table.getSheetID(),
                            this.document);
                    // item walks the copied rows in order; cellRanges must list the cells in the
                    // same row then column order that redo used to flatten them.
                    int item = 0;
                    for (int i = 0; i < cellRanges.length; i++) {
						int columnCount = cellRanges[i].length;
						for (int j = 0; j < columnCount; j++) {
							// With a pair such as 3 and 6, three copied rows go into this cell;
							// the rows are consumed even when the cell's value is null.
							int len = cellRanges[i][j][0];
							int len1 = cellRanges[i][j][1];
							if (len == -1 || len1 == -1) {
								continue;
							}
                            Element2[][] cellElems = new Element2[len1 - len][];
                            for (int k = len; k < len1; k++)
                            {
                                cellElems[k - len] = elems[item];
                                item++;
                            }
                            // The cell's current paragraphs from its start row to its end
                            // paragraph row are replaced by its share of the copied rows.
                            Object obj = table.getCell(i, j).getCellValue();
                            if(obj != null) {
                                ComposeElement tempElem = (ComposeElement)obj;
    							ParagraphUtil.replaceParagraphs(tempElem, document, tempElem.getStartRow(), 
    									cellElems, tempElem.getEndParaRow(document) - tempElem.getStartRow());
                            }
						}
					}
                    // Offsets inside the table shift once cell contents change, so they are
                    // recomputed from startOffset before the table is registered again.
                    TableUtils.relayoutOffsets(table, startOffset);

                    // Puts the table back into its aux slot and the table list, reversing the
                    // removal done by kind 2 redo.
                    ElementUtil.setObject(document, document.getAuxSheet(),
                            89, auxIndex, table);
                    TableUtils.registerTable(document, table);
					((WPDocument) this.document).fireInsertUpdate(event);
                    this.document.getAttributeStyleManager().resetAttrMemory();
				}
				finally
				{
					this.document.writeUnlock();
				}
				break;
			}
			// Flattens the table, which reverses a table built from body paragraphs.
			case 1:
			{
				this.document.writeLock();
				try
				{
					long oldOffset1 = table.getStartOffset();
					long oldOffset2 = table.getEndOffset();
                    // If startOffset falls strictly inside the table, for example 120 in a table
                    // spanning 100 to 180, it moves to 100 and extendRange is set for the next
                    // redo.
                    if (startOffset > oldOffset1 && startOffset < oldOffset2) {
						startOffset = oldOffset1;
						extendRange = true;
					}
					// The end is always moved to the table's end offset, so the following redo
					// spans the whole table.
					endOffset = oldOffset2;
					if (parentTable == null)
					{
						element = (ComposeElement) ElementFactory.findSection(this.document, startOffset);
					} else
					{
						element = (ComposeElement) parentTable.getCell(startOffset, document).getCellValue();
					}
					int startRow = (int) element.getChildIndex(this.document, this.startOffset);
					element.getChildIndex(this.document, this.endOffset);
					
					// The event claims a length of 1 at startOffset, the same as kind 1 redo uses.
					ChangeEvent event = new ChangeEvent(this.document, this.startOffset, 1, 1, 0);
                    // Looks up the table's slot again and clears it, then removes the table from
                    // the list, so the table is detached before its cells are read.
                    auxIndex = ShortTableSearch.findValue(table.getElement().getOtherAttr(),
                            16048);
                    ElementUtil.setObject(document, document.getAuxSheet(),
                            89, auxIndex, null);
                    TableUtils.getTables(
                            this.document).remove(table);
                    DoorsSheet auxSheet = TableUtils.getAuxSheetByID(table.getSheetID(),
                            this.document);

                    // Collects cell paragraph rows in reading order, the same order redo used to
                    // fill them.
                    int rowCount = table.getChildrenCount();
                    ArrayList rowList = new ArrayList();
                    ArrayList<Integer> pElemList = new ArrayList<Integer>();
                    for (int i = 0; i < rowCount; i++)
                    {
                        TableRow row = table.getRow(i);
                        int columns = row.getChildrenCount();
                        for (int j = 0; j < columns; j++)
                        {
                            Object obj = row.getCell(j).getCellValue();
                            if (obj == null)
                                continue;
                            ComposeElement tempElement = (ComposeElement) obj;
                            // 获取该表格在辅助层中的段落行区域
                            int sParaRow = tempElement.getStartParaRow(document);
                            int eParaRow = tempElement.getEndParaRow(document);
                            // Only cells with at least two paragraph rows can end with a paragraph
                            // added by redo, so smaller cells are copied whole.
                            if (eParaRow - sParaRow >= 2) {
                                // 最后一个段落元素是否为空,前一个是否为自动生成的和\r组成的
                                ParagraphElement pElem1 = (ParagraphElement) ElementUtil.getObject(auxSheet,
                                        eParaRow - 2, 0);
                                ParagraphElement pElem2 = (ParagraphElement) ElementUtil.getObject(auxSheet,
                                        eParaRow - 1, 0);
                                Text text = (Text) ElementUtil.getObject(auxSheet,
                                        eParaRow - 2, ElementUtil
                                                .getColumnCount(auxSheet, eParaRow
                                                        - 2) - 1);

                                // The last paragraph is left out only when keepTrailingBreak is
                                // set, the one before it is a special paragraph, and it is
                                // exactly one character long. This mirrors the insertion done by
                                // redo.
                                if (keepTrailingBreak && TableRangeEditor.isSpecialParagraph(document, pElem1, text)
                                        && (pElem2.getEndOffset() - pElem2
                                                .getStartOffset() == 1)) {
                                    // Dropping the last row keeps the added carriage-return
                                    // paragraph out of the body, so an undo then redo does not add
                                    // a second one.
                                    eParaRow--;
                                }
                            }

                            // Copies every remaining aux row of the cell, with all its columns, as
                            // a body row.
                            for (int r = sParaRow; r < eParaRow; r++)
                            {
                                int len = ElementUtil.getColumnCount(auxSheet, r);
                                Element2[] elems = new Element2[len];
                                for (int m = 0; m < len; m++)
                                    elems[m] = (Element2) ElementUtil.getObject(auxSheet,
                                            r, m);
                                rowList.add(elems);
                            }
                        }
                    }

                    int len = rowList.size();
                    Element2[][] elements = new Element2[len][];
                    for (int i = 0; i < len; i++)
                    {
                        Object obj = rowList.get(i);
                        elements[i] = (Element2[]) obj;
                    }

                    // The table's body row at startRow is kept so the next redo can put it back.
                    DoorsSheet bodySheet = element.getSheet();
                    // Saves the table's body row with all its columns before it is replaced,
                    // because kind 1 redo reads elementRows to rebuild it.
                    int tableCols = ElementUtil.getColumnCount(bodySheet, startRow);
                    elementRows = new Element2[1][tableCols];
                    for (int k = 0; k < tableCols; k++)
                        elementRows[0][k] = ElementUtil.getElement(bodySheet, startRow, k);
                    // elementRows.length is 1, so only the table's row is replaced by the
                    // collected paragraphs.
                    TextModelUtil.INSTANCE.replaceRows(startOffset, element, startRow, elements, elementRows.length, event);
                    // Offsets are recomputed after the swap, before listeners hear of the change
                    // through the insert update.
                    TableUtils.relayoutOffsets(table, startOffset);
					((WPDocument) this.document).fireInsertUpdate(event);
                    this.document.getAttributeStyleManager().resetAttrMemory();
				}
				finally
				{
					this.document.writeUnlock();
				}
				break;
			}
			}
			return true;
		}
		return false;
	}

}

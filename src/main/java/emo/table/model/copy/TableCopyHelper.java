/*
 * Copies a table selection into a clipboard item, and pastes or deletes table selections.
 * copyToClipboard reads a selection array whose element 0 gives the range count and whose offset
 * pairs start at index 2. It finds the table and adds a new auxiliary worksheet to the clip's data
 * binder. It copies cell, row, column and table attributes into that sheet, shifted so the
 * selection's top-left corner becomes row 0, column 0, and attaches an FTClipInfo plus tab- and
 * newline-separated text. paste picks a strategy from the clip's source object type.
 * removeSelection deletes content according to the clip's caret state, then places the caret.
 */
package emo.table.model.copy;

import app.table.model.Table;
import app.table.model.TableCell;
import app.layout.table.view.TableView;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.util.AwManager;

import emo.commonobj.DCellAttr;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.spreadsheet.WorkBook;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.table.model.FTModel;
import emo.table.model.TableRangeEditor;
import emo.wp.control.CommentEditor;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.FUtilities;
import emo.wp.model.WPClipHelper;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Vector;

/**
 * TableCopyHelper：表格复制与粘贴的入口类。
 *
 * copyToClipboard 将选区内容打包为 ClipItem 返回，包含：
 * - 按范围收集单元格，处理合并/越选
 * - 新建辅助表并复制单元格属性
 * - 通过 WPClipHelper 为有内容的单元格生成 WPClipItemInfo
 * - 附加 FTClipInfo（包含单元格信息、选择位置、表属性）
 *
 * paste 将 ClipItem 委托给对应的 FTPasteStrategy（FTCopyPasteStrategy / TablePasteStrategy）。
 * removeSelection 按剪切板项目的光标状态删除选区内容。
 */
public class TableCopyHelper {

	/** 将选区内容包装为 ClipItem。 */
	public static ClipItem copyToClipboard(long[] selection,
                                           Document2 doc,
                                           SimpleTextView view) {
		// Batch mode opens here, and each return below closes it with batchCopyPasteEnd.
		FUtilities.batchCopyPasteStart(doc);

		// Index one past the last range end. For example, selection[0] = 2 gives (3 << 1) = 6, so
		// the loop below reads the pairs (2,3) and (4,5).
		int selectionCount = ((int) selection[0] + 1) << 1;
		// The last offset inside the final range. It locates the table here and gives the caret
		// cell offset later.
		final long referenceOffset = selection[selectionCount - 1] - 1;
		Table selectedTable = TableUtils.findTableAt(referenceOffset, doc);
		if (selectedTable == null) {
			FUtilities.batchCopyPasteEnd(doc, true);
			return null;
		}
		// If the cell at the first range start reports isSelected, nothing is copied; the loop
		// below skips cells flagged the same way.
		if (selectedTable.getCell(selection[2], doc).isSelected()) {
			FUtilities.batchCopyPasteEnd(doc, true);
			return null;
		}

		ClipItem clip = ClipboardHelper.newItem();
		Worksheet sourceSheet;
		sourceSheet = TableUtils.getSheetByID(doc, selectedTable.getSheetID());
		clip.setSourceBinderName(sourceSheet.getParent().getBookName());
		clip.setSourceSheetID(doc.getSheet(selection[2]).getID());
		clip.setSourceApplicationType(MainApp.getInstance().getAppType());
		// Type 5 is the value createPasteStrategy maps to TablePasteStrategy.
		clip.setSourceObjectType(5);

		DoorsWorkbook dbook = clip.getDataBinder();
		//把另外一个文档的辅助表加到当前的数据绑定里面来,以便是粘贴的时候同一次绑定.
		SpreadsheetBook spreadsheetType = dbook.getDocumentInfo();
		if (spreadsheetType == null) {
			// The binder may have no document info yet, so a WorkBook is created on it before
			// addFTSheet is called.
			spreadsheetType = new WorkBook(dbook, 0, false);
		}
		Worksheet worksheet = spreadsheetType.addFTSheet();
		DoorsSheet auxSheet = worksheet.getAuxSheet();
		DoorsSheet sourceAuxSheet = auxSheet.getParent().getSheetByType(doc.getAuxSheet().getID());
		// Ties the new auxiliary sheet's data to the source document's auxiliary sheet ID.
		auxSheet.getParentDoorsData().setOwnerID(sourceAuxSheet.getID());
		// 复制源辅助表的单行对象(203)
		{
			Object[] attrArr = sourceSheet.getAuxSheet().getSingleRowObjectForFC(203);
			if (attrArr != null)
				auxSheet.setSingleRowObjectForFC(203, attrArr.clone());
		}

		// 复制源表的表属性
		if (AttrUtil.isValidIndex(sourceSheet.getAttrIndex()))
			worksheet.setAttrIndex(SharedAttrLib.copyAttr(sourceSheet.getParent().getSharedAttrLib(), worksheet.getBook().getSharedAttrLib(), 268435484, sourceSheet.getAttrIndex(), 0));

		ArrayList<TableCell> cells = new ArrayList<TableCell>();
		ArrayList<BasicRange> ranges = new ArrayList<BasicRange>();
		StringBuffer text = new StringBuffer();
		// The bounds start inverted, so the first kept cell sets all four through min/max.
		int top = Integer.MAX_VALUE, left = Integer.MAX_VALUE;
		int right = 0, bottom = 0;
		// Holds the lowest row of a one-row merged cell seen so far; -1 means the bottom is not
		// limited.
		int trimRow = -1;

		for (int i = 2; i < selectionCount; i += 2) {
			ArrayList<TableCell> currentCells = TableCopyUtils.collectCellsInRange(
                    selection[i], selection[i + 1], ranges, selectedTable, doc);

			int cellCount = currentCells.size();
			TableCell currentCell;
			for (int j = 0; j < cellCount; j++) {
				currentCell = currentCells.get(j);
				// 跳过此类单元格,末尾分隔符改为换行
				if (currentCell.isSelected()) {
					int len = text.length();
					if (len > 0)
						text.replace(len - 1, len, "\n");
					// Drops the skipped cell and steps j back, so the element that shifts into
					// slot j is still visited.
					currentCells.remove(j--);
					cellCount--;
					continue;
				}
				final BasicRange range = currentCell.getRange();
				final int startRow = range.getStartRow();
				final int startCol = range.getStartColumn();
				final int endRow = range.getEndRow();
				final int endCol = range.getEndColumn();
				// A merged cell on a single row raises trimRow. Any later cell starting below it
				// resets trimRow: a merged cell on row 3 sets 3, then a cell starting on row 4
				// clears it to -1.
				if (currentCell.isMerged() && startRow == endRow)
					trimRow = Math.max(startRow, trimRow);
				if (startRow > trimRow)
					trimRow = -1;

				top = Math.min(startRow, top);
				left = Math.min(startCol, left);
				right = Math.max(endCol, right);
				bottom = Math.max(endRow, bottom);

				// Merged cells contribute their text; other cells add only a separator.
				if (currentCell.isMerged()) {
					// 合并单元格里面的文本
					TableCopyUtils.appendCellText(doc, sourceSheet, startRow, startCol, text);
				} else {
					// 当前行为非合并状态,只需要填充一个分隔符,与前一非合并列分开.
					text.append(" ");
					text.append("\t");
				}
			}
			cells.addAll(currentCells);
			// Turns the last character of this range's text into a newline, which ends the row.
			int len = text.length();
			if (len > 0)
				text.replace(len - 1, len, "\n");
		}

		// 单行合并单元格限制底边
		if (trimRow != -1) {
			// Keeps the copied area from reaching past the surviving single-row merged cell.
			bottom = Math.min(trimRow, bottom);
		}

		// 去掉末尾的分隔符
		int length = text.length();
		// Removes the trailing newline left by the last range.
		if (length > 0)
			text.delete(length - 1, length);

		// 创建剪切板的根信息
		final int[][][] roots = new int[1][1][7];
		// Root record: slot 2 is the new worksheet ID, slots 3 and 4 are the zero start, and slots
		// 5 and 6 are the extents. With top 2 and bottom 4, slot 5 is 2, meaning three rows.
		roots[0][0][0] = 0;
		roots[0][0][1] = 2818048;
		roots[0][0][2] = worksheet.getID();
		roots[0][0][3] = 0;
		roots[0][0][4] = 0;
		roots[0][0][5] = (bottom - top);// 当前行范围,减去起始位置
		roots[0][0][6] = (right - left);// 当前列范围,减去起始位置 // End- Start

		clip.setRoots(roots);

		// Sized extent plus one on each axis and indexed relative to top/left, so the first copied
		// cell lands at [0][0].
		WPClipItemInfo[][] datas = new WPClipItemInfo[roots[0][0][5] + 1][roots[0][0][6] + 1];
		WPClipItemInfo data;//单元格的书签信息
		int rangeCount = cells.size(); // 单元格个数
		BasicRange range = null;
		Vector<BasicRange> mergeRanges = new Vector<BasicRange>();
		for (int i = 0; i < rangeCount; i++) {
			TableCell cell = cells.get(i);
			BasicRange sourceRange = cell.getRange();
			int startRow = sourceRange.getStartRow();
			int startCol = sourceRange.getStartColumn();
			int endRow = sourceRange.getEndRow();
			int endCol = sourceRange.getEndColumn();

			// 不超过选区底边
			if (endRow > bottom)
				endRow = bottom;

			// A null element means the cell has no content element. Only in that case is it
			// checked against the collected ranges as a blank merged block.
			ComposeElement fc = (ComposeElement) TableUtils.getCellElement(sourceSheet, startRow, startCol);
			boolean isBlankMergedCell = false;
			if (fc == null) {
				int size = ranges.size();
				BasicRange block;
				for (int index = 0; index < size; index++) {
					block = ranges.get(index);
					// Only cells on the top row can anchor a blank merged block; the block
					// containing the cell supplies the end row.
					if (startRow == top && block.contains(sourceRange)) {
						isBlankMergedCell = true;
						range = block;
						// 合并块的结束行,不超过选区底边
						endRow = Math.min(range.getEndRow(), bottom);
						break;
					}
				}
			} else {//如果不是空列
				data = WPClipHelper.createClipInfo(doc, cell.getStartOffset(),
						cell.getEndOffset() - cell.getStartOffset(), dbook);
				datas[startRow - top][startCol - left] = data;
			}
			// 当前是合并单元格
			if ((endRow != startRow || endCol != startCol)
					&&
					(cell.isMerged() || isBlankMergedCell))
				mergeRanges.add(new BasicRange(startRow - top, startCol - left, endRow - top, endCol - left));

			// Copies attributes for every position the cell covers. A blank merged anchor instead
			// takes its attributes from the block's start row, gets two extended attributes zeroed
			// when the first is set, and receives a break element.
			for (int row = startRow; row <= endRow; row++) {
				for (int col = startCol; col <= endCol; col++) {
					if (isBlankMergedCell && row == startRow && col == startCol) {
						int r = row - top;
						int c = col - left;
						AttrUtil.copyCellAttrs(sourceSheet, range.getStartRow(), col, worksheet, r, c, 268435456);
						if (AttrUtil.isValidIndex(
								worksheet.getExtAttrIndex(r, c, 16270))) {
							worksheet.setExtAttrIndex(r, c, 16268, 0);
							worksheet.setExtAttrIndex(r, c, 16270, 0);
						}
						fillCellWithBreak(spreadsheetType, worksheet, startRow, startCol, endRow, endCol, top, left);
					} else {
						AttrUtil.copyCellAttrs(sourceSheet, row, col, worksheet, row - top, col - left, 268435456);
					}
				}
			}
		}

		// 整行式的选类型
		for (int i = top; i <= bottom; i++) {
			// Column -1 copies row-level attributes for each row in the bounds.
			AttrUtil.copyCellAttrs(sourceSheet, i, -1, worksheet, i - top, -1, 268435456);
		}
		// 整列式的选类型
		for (int i = left; i <= right; i++) {
			// Row -1 copies column-level attributes for each column in the bounds.
			AttrUtil.copyCellAttrs(sourceSheet, -1, i, worksheet, -1, i - left, 268435456);
		}

		// 填充每行首尾非空单元格之间的空单元格
		int startRow = roots[0][0][3];
		int endRow = roots[0][0][5];
		int endCol = roots[0][0][6];
		int fisrtContentCol, lastContentCol;
		for (int i = 0; i <= (endRow - startRow); i++) {
			// 这是左边的空列
			for (fisrtContentCol = 0; fisrtContentCol <= endCol; fisrtContentCol++)
				if (worksheet.getCell(i, fisrtContentCol) != null)
					break;
			// A row with no cells gets -1 here and is skipped by the check below.
			if (fisrtContentCol > endCol)
				fisrtContentCol = -1;
			// 这是右边的空列
			for (lastContentCol = endCol; lastContentCol >= 0; lastContentCol--)
				if (worksheet.getCell(i, lastContentCol) != null)
					break;
			if (lastContentCol < 0)
				lastContentCol = -1;
			// Only rows with at least two distinct occupied columns have gaps to fill.
			if (fisrtContentCol < 0 || lastContentCol < 0 || lastContentCol <= fisrtContentCol)
				continue;

			// fisrtContentCol 和 lastContentCol 之间的列存在空列的处理.
			for (int j = fisrtContentCol + 1; j < lastContentCol; j++) {
				if (worksheet.getCell(i, j) != null) continue;
				// 复制属性并填充回车符
				AttrUtil.copyCellAttrs(sourceSheet, i + top, j + left, worksheet, i, j, 268435456);
				// Top and left are 0 because i and j are already relative; the single-cell span
				// makes fillCellWithBreak clear the merge flag.
				fillCellWithBreak(spreadsheetType, worksheet, i, j, i, j, 0, 0);
			}
		}

		clip.setData("Unicode String", text.toString());
		// 设置合并单元格范围
		worksheet.setMergeVector(mergeRanges);
		int index = -1;
		int offset = -1;
		// Without a view, the selection index and cell offset stay -1 in the clip info.
		if (view != null) {
			long[] sel = TableCellUtil.getSelectionRanges(view);
			index = TableCellUtil.getSelectionIndex(view, sel, false);
			offset = TableCellUtil.getCellOffset(doc, selection[2], referenceOffset);
		}
		int rootElemAttrID = ((ParagraphElement)selectedTable.getElement().getAttributes()).getAttrsID();
		SharedAttrLib l1 = sourceSheet.getParent().getSharedAttrLib();
		SharedAttrLib l2 = worksheet.getParent().getSharedAttrLib();
		// Copies the table element's attribute set into the new library, keyed to the new
		// worksheet ID.
		int tableID = SharedAttrLib.copyAttr(l1, l2, 268435469, rootElemAttrID, worksheet.getID());
		ESimpleAttributeSet tableAttrs = new ESimpleAttributeSet(l2.getAttrSet(268435469, tableID));
		// 复制表的其他属性
		short[] attributeFlag = AttrUtil.copyOthers(((FTModel) selectedTable).getOthers(), sourceSheet,
				worksheet, 335544320);

		FTClipInfo clipInfo = new FTClipInfo(datas, index, offset, tableAttrs, attributeFlag);
		clipInfo.setAllCells(cells);
		clip.setAssistant(clipInfo);

		FUtilities.batchCopyPasteEnd(doc, true);
		return clip;
	}

	/**
	 * Puts a compose element holding one carriage return at the position shifted by top/left. For
	 * a single-cell span it also clears the merge flag on a fetched cell attribute, then writes
	 * that attribute's new index back into the sheet.
	 */
	private static void fillCellWithBreak(SpreadsheetBook spreadsheetType,
										  Worksheet worksheet,
										  int startRow, int startCol, int endRow, int endCol,
										  int top, int left) {
		String str = String.valueOf('\r');
		ComposeElement ep = TableCopyUtils.createComposeElement(worksheet.getAuxSheet(), 0L, str);
		int rowIndex = startRow - top;
		int colIndex = startCol - left;
		TableUtils.setCellElement(worksheet, rowIndex, colIndex, ep);
		if (endRow == startRow && endCol == startCol) {
			int idx = worksheet.getAttrIndex(rowIndex, colIndex);
			DCellAttr attr = spreadsheetType.getLibSet().getCellAttr(idx);
			if (attr != null) {
				attr.setMerge(false);
				int index = spreadsheetType.getLibSet().getAttrIndex(attr);
				worksheet.setAttrIndex(rowIndex, colIndex, index, 1);
			}
		}
	}

	/**
	 * 返回表格模型中选中单元格的数组.
	 */
	public static Element2[] getSelectedElements(FTModel model, Document2 doc) {
		// Can return an empty array, unlike getNestedElements, which returns null when nothing is
		// collected.
		ArrayList list = new ArrayList<>();
		TableCopyUtils.collectFromModel(model, doc, list);
		return (Element2[]) list.toArray(new Element2[list.size()]);
	}

	/**
	 * 为剪切板项目创建粘贴策略对象
	 *
	 * @param item
	 */
	public static FTPasteStrategy createPasteStrategy(ClipItem item) {
		// Source type 0 maps to FTCopyPasteStrategy and type 5 to TablePasteStrategy; any other
		// type yields null before setClipItem is called.
		FTPasteStrategy strategy = null;
		if (item.getSourceObjectType() == 0) {
			strategy = new FTCopyPasteStrategy();
		} else if (item.getSourceObjectType() == 5) {
			strategy = new TablePasteStrategy();
		} else {
			return null;
		}
		strategy.setClipItem(item);
		return strategy;
	}

	/**
	 * 获得行列级和嵌套的单元格对象,没有时返回 null
	 */
	public static Element2[] getNestedElements(FTModel model, Document2 doc) {
		// An empty result becomes null rather than a zero-length array.
		ArrayList list = new ArrayList();
		TableCopyUtils.collectNestedFromModel(model, doc, list);
		int size = list.size();
		return size > 0 ? (Element2[]) list.toArray(new Element2[size]) : null;
	}

	/**
	 * Returns false after an error message when the table is locked. While revisions are tracked
	 * and the selection start holds no revision, it asks first, and a reply of 2 cancels.
	 */
	private static boolean confirmEdit(SimpleTextView view, Document2 doc, long[] selection, Table selectedTable) {
		// 表格已锁定时不允许修改
		if (selectedTable.getTableAttr().isLocked()) {
			AwManager.showErrorKey("w11070");
			return false;
		}
		// 修订模式下先询问用户
		if (doc.isTrackRevisions() && !TextControl.isRevisionAt(doc, selection[2])) {
			int reply = AwManager.showErrorKey("q21048");
			if (reply == 2)
				return false;
		}
		return true;
	}

	/**
	 * 将剪切板项目粘贴到当前选区
	 **/
	public static void paste(boolean flag, long[] selection, Document2 doc, SimpleTextView view, ClipItem item) {
		// With no view nothing happens, and batch mode is never started.
		if (view == null) return;
		boolean batchMode = false;
		// Only type 5 clips run inside batch mode; the finally block closes it.
		if (item.getSourceObjectType() == 5) {
			batchMode = true;
			FUtilities.batchCopyPasteStart(doc);
		}
		FTPasteStrategy strategy = createPasteStrategy(item);
		if (selection == null) {
			selection = TableCellUtil.getSelectionRanges(view);
		}
		// 针对 选中一个点的时候,粘贴的处理
		if (selection.length == 2 && selection[0] == selection[1]) {
			long expectedStartOffset = CommentEditor.resolveStart(view, selection[0]);
			selection = new long[] {expectedStartOffset, expectedStartOffset};
		}
		try {
			strategy.pasteSelection(flag, selection, doc, view, item);
		} catch (FTPasteStrategy.CancelPasteException e) {
			// A cancelled paste rolls back the last edit instead of leaving partial changes.
			TableCopyUtils.undoLastEdit(doc);
		} finally {
			if (batchMode) {
				FUtilities.batchCopyPasteEnd(doc, false);
			}
		}
	}

	public static void removeSelection(SimpleTextView view, Document2 doc, ClipItem item) {
		// The copy protects the view's own array; a range count of 0 means nothing to remove.
		long[] selection = view.getSelectionArray2().clone();
		if (selection[0] == 0L)
			return;
		boolean isTrack = doc.isTrackRevisions() && !TextControl.isRevisionAt(doc, selection[2]);
		// Registers the start offset in the position map so the caret can be found again after
		// deletion shifts offsets.
		int mappedStart = isTrack ? ((WPDocument) doc).getPM2().addPosition(selection[2], true) : 0;
		// The caret state picks the path. State 2 deletes rows when selectIndexed returns 0, and
		// state 3 updates the range style or clears ranges. State 4 removes the whole table
		// outside word-type documents, and any other state clears cell contents.
		int type = ((FTClipInfo) item.getAssistant()).getCaretState();
		Table table = TableUtils.findTableAt(selection[2], doc);
		if (type == 2) {
			if (!confirmEdit(view, doc, selection, table)) {
				return;
			}
			long[] copySelection = TableCellUtil.getSelectionRanges(view);
			if (view.getCheckManager().selectIndexed(1, copySelection) == 0)
				TableRangeEditor.deleteRowsRange(doc, copySelection);
			TableView tableView = TableSpanUtil.getTableView(table, view);
			float width = tableView != null ? tableView.getWindowWidth() : table.getWidth();
			TableUtils.updateTableWidth(table, width);
		} else if (type == 3) {
			if(!confirmEdit(view, doc, selection, table))
				return;
			if (TextControl.isWordType(doc.getContentType()) && TableCellUtil.getSelectionType(view, (byte) 1) == 4) {
				deleteRangesInSelection(view, doc, selection);
			} else {
				// 去掉选区头部,只保留范围数据
				int len = (int) selection[0] * 2;
				long[] sel_clone = new long[len];
				System.arraycopy(selection, 2, sel_clone, 0, len);
				TableView tableView = TableSpanUtil.getTableView(table, view);
				float width = tableView != null ? tableView.getWindowWidth() : table.getWidth();
				Table _table = TableUtils.getCommonTable(doc, sel_clone);
				TableRangeEditor.updateRangeStyle(doc, sel_clone, true);
				TableUtils.updateTableWidth(_table, width);
			}
		} else if (TextControl.isWordType(doc.getContentType()) || type != 4) {
			deleteRangesInSelection(view, doc, selection);
		} else {
			if (table.getTableAttr().isLocked()) {
				AwManager.showErrorKey("w11070");
				return;
			}
			TableRangeEditor.removeTable(TableUtils.findTableAt(selection[3] - 1, doc));
		}

		long pos = 0L;
		if (isTrack) {
			pos = ((WPDocument) doc).getPM2().getPosition(mappedStart);
		} else {
			if (TextControl.isWordType(doc.getContentType())) {
				long top = selection[2];
				// When the start now lies past the shrunken table, the caret moves to the start of
				// its last row; this path returns early.
				if (top >= table.getEndOffset()) {
					// 取删除后的表的最后一行首
					top = table.getRow(table.getChildrenCount() - 1).getStartOffset();
				}
				WPClipManager.INSTANCE.setCaretOffset(top);
				return;
			} else {
				pos = selection[2];
			}
		}
		WPClipManager.INSTANCE.setCaretOffset(pos);
	}

	/**
	 * 清除一个范围内的单元格,还指定一个表
	 *
	 * @param from
	 * @param end
	 * @param table
	 * @param model
	 */
	private static void clearCellsBetween(long from, long end,
										  Table table,
										  Document2 model) {
		// Walks backward from end - 1. Each cell found is cleared and end jumps to its start, so
		// the next decrement lands before that cell. For cells at 10–14 and 15–19 with end 20, the
		// cell at 19 is cleared, then the cell at 14, each once.
		while (--end >= from) {
			TableCell c = table.getCell(end, model);
			if (c != null) {
				c.clearContent();
				end = c.getStartOffset();
			}
		}
	}

	private static void deleteRangesInSelection(SimpleTextView view, Document2 doc,
                                                long[] selection) {
		// Same index arithmetic as copyToClipboard: one past the last range end.
		int endIndex = (int) (selection[0] + 1) * 2;
		Table table = TableUtils.findTableAt(selection[endIndex - 1] - 1, doc);
		if (table == null)
			return;
		int idx = endIndex - 2;
		for (; idx > 0; idx -= 2) {
			long childrenCount = selection[idx];
			// Pairs are walked from the last down to index 2, and only ranges spanning more than
			// one offset are cleared.
			if (selection[idx + 1] - childrenCount > 1)
				clearCellsBetween(childrenCount, selection[idx + 1], table, doc);
		}
	}

}

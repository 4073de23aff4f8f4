/*
 * Copies cell comments (text shapes anchored to cells) from a source range or sheet into a
 * destination and returns one compound undo edit holding every change. copyComments picks a
 * straight tiling or a row/column-swapped tiling. Both tiling routines copy the comment attribute
 * into the destination aux sheet, rewrite the destination cell and then fill and lay out the
 * resulting shape. copyCommentsWithinBook and copyCommentsToSheet write no cell attributes; they
 * refill shapes that destination cells already reference. Every copy routine consumes
 * getCommentNodes() entries in its bottom-right to top-left cell order, so those nodes must be
 * produced in that same order.
 */
package emo.ss.model.copy;

import app.content.ContentHolder;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import doc.model.api.DocumentMetadata;

import com.android.java.awt.Rectangle;

import emo.commonkit.SheetUtils;
import emo.doors.AttrUtil;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeChangeEvent;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.spreadsheet.ExtendedCell;
import emo.ss1.undo.UndoEdit;
import emo.ss.model.ExtendCellUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeController;
import emo.system.link.pastelink.PasteLinkUtils;

import java.util.Vector;

/**
 * 复制时处理单元格批注的工具类。
 * <p>
 * 提供按范围复制批注（可交换行列）、按整张工作表复制批注以及构造移除批注的撤销记录等功能。
 */
public class CommentCopier {

	/**
	 * 将 info 范围的批注按交换行列的方式复制到 info2 对应范围（目标工作簿的选中项必须只有一个）。
	 */
	private static UndoEdit2 copyCommentsSwapped(SheetViewInfo info, SheetViewInfo info2) {
		// A destination book whose selection does not hold exactly one entry makes the method
		// return null. No undo edit is built in that case.
		if (info2.getBook().getSelectID().length != 1) {
			return null;
		}
		ContentHolder[] commentNodes = info.getCommentNodes();
		if (commentNodes == null || commentNodes.length == 0) {
			return null;
		}
		// Index 0..3 hold row, column, rowCount and columnCount, in the layout the Rectangle below
		// expects.
		int[] srcInfo = { ((CopyRange) info).row, ((CopyRange) info).column, ((CopyRange) info).rowCount, ((CopyRange) info).columnCount };
		Worksheet srcSheet = info.getSheet();
		int[] desInfo = { ((CopyRange) info2).row, ((CopyRange) info2).column, ((CopyRange) info2).rowCount, ((CopyRange) info2).columnCount };
		// The source block is transposed, so destination columns are divided by source rows and
		// destination rows by source columns. A 2-row by 3-column source pasted into 6 rows by 4
		// columns gives rollScale 4/2 = 2 and colScale 6/3 = 2. Integer division floors, so a
		// destination smaller than the transposed source gives 0 copies. A zero source count
		// throws ArithmeticException.
		int rollScale = desInfo[3] / srcInfo[2];
		int colScale = desInfo[2] / srcInfo[3];
		Worksheet desSheet = info2.getSheet();
		ECompoundEdit comedit = new ECompoundEdit();
		Vector<ShapeObject> vShape = new Vector<>();

		boolean isSameSheet = (info2.getBookName() == info.getBookName() && info2.getSheetID() == info.getSheetID());
		// Rectangle is used in row/column space: x is the row, y the column, width the row count
		// and height the column count.
		boolean isIntersect = (new Rectangle(srcInfo[0], srcInfo[1], srcInfo[2], srcInfo[3]))
				.intersects(desInfo[0], desInfo[1], desInfo[2], desInfo[3]);
		boolean isSameRect = (srcInfo[0] == desInfo[0] && srcInfo[1] == desInfo[1] && (srcInfo[2] == desInfo[2] && srcInfo[3] == desInfo[3]));
		// saveBinder(null) is called only when the ranges overlap on the same sheet without being
		// identical. It runs before the loops write any destination cell.
		if (isSameSheet && isIntersect && !isSameRect) {
			info.saveBinder(null);
		}
		// nRes turns 1 once any shape has been placed and gates the save/notify block after the
		// loops.
		int nRes = 0;
		int countIndex = 0;
		boolean isCopySucess = false;
		// The reverse walk fixes which commentNodes entry goes with which cell.
		for (int row = srcInfo[2] - 1; row >= 0; row--) {
			for (int col = srcInfo[3] - 1; col >= 0; col--) {
				// getCell(null, row, col) takes offsets inside the range. The direct sheet reads
				// further down add srcInfo[0] and srcInfo[1] themselves.
				CellModel cellModel = info.getCell(null, row, col);
				int extAttr = ExtendCellUtil.getCellExtAttrIndex(cellModel);
				if (extAttr != -1) {
					// countIndex advances once per commented source cell, not once per tile, so
					// every copy of one cell is filled from the same node.
					ContentHolder comStorageNode = commentNodes[countIndex++];
					for (int copyNumber1 = rollScale - 1; copyNumber1 >= 0; copyNumber1--) {
						for (int copyNumber2 = colScale - 1; copyNumber2 >= 0; copyNumber2--) {
							// A source column offset becomes a destination row and a source row
							// offset becomes a destination column. With the destination at
							// (10,20), a 2x3 source, the cell (1,2), copyNumber1 1 and copyNumber2
							// 0, this gives rr = 10+0+2 = 12 and cc = 20+2+1 = 23.
							int rr = desInfo[0] + srcInfo[3] * copyNumber2 + col;
							int cc = desInfo[1] + srcInfo[2] * copyNumber1 + row;
							CellModel cellModel1 = info2.getSheet().getCell(rr, cc);
							// The destination's existing others array is kept only when the cell
							// is an ExtendedCell. Otherwise the new cell starts from null.
							short[] othersArr = null;
							if (cellModel1 != null && cellModel1 instanceof ExtendedCell) {
								othersArr = ((ExtendedCell) cellModel1).getOthersArray();
							}
							ExtendedCell otherCell = null;
							// An empty destination cell becomes an ExtendedCell with a null value
							// and attr index -1. An occupied one keeps its value and attr index.
							if (cellModel1 == null) {
								otherCell = new ExtendedCell(null, -1);
							} else {
								otherCell = new ExtendedCell(cellModel1.getCellValue(), cellModel1.getAttrIndex());
							}
							othersArr = SheetUtils.takeShortPrefix(othersArr, 32716);
							othersArr = SheetUtils.takeShortPrefix(othersArr, 32709);
							otherCell.setOthersArray(othersArr);
							// Key 32716 is tried first. If copyAttr's result fails checkFlag, key
							// 32709 is read and copied instead.
							int comNumber = AttrUtil.getInt(((ExtendedCell) info.getSheet().getCell(srcInfo[0] + row, srcInfo[1] + col)).getOthersArray(), 32716);
							comNumber = AttrUtil.copyAttr(32716, comNumber, srcSheet.getAuxSheet(), info2.getSheet().getAuxSheet(), 1342177280);
							if (!SheetUtils.checkFlag(comNumber)) {
								comNumber = AttrUtil.getInt(((ExtendedCell) info.getSheet().getCell(srcInfo[0] + row, srcInfo[1] + col)).getOthersArray(), 32709);
								comNumber = AttrUtil.copyAttr(32709, comNumber, srcSheet.getAuxSheet(), info2.getSheet().getAuxSheet(), 1342177280);
							}
							// A tile whose copy fails is skipped entirely: no undo edit, no cell
							// write and no shape.
							isCopySucess = SheetUtils.checkFlag(comNumber);
							if (!isCopySucess)
								continue;
							// The single-cell content edit is added before setDoorsUnit changes
							// the cell. The number is always stored under 32716, even when it came
							// from the 32709 fallback.
							comedit.addEdit(new UndoEdit.RangeContentEdit(info2.getSheet(), rr, cc, rr, cc));
							otherCell.setExtAttrValue(32716, comNumber);
							info2.getSheet().setDoorsUnit(rr, cc, otherCell, 1);
							// The int array passes comNumber, the row and column distance from the
							// absolute source cell to rr/cc, and 1. With the source at (0,0) and
							// the cell (1,2) going to (12,23), the distances are 11 and 21.
							comedit.addEdit((UndoEdit2) desSheet.getShapeModel().call(17, new int[] { comNumber, rr - srcInfo[0] - row,
									cc - srcInfo[1] - col, 1 }));
							// The shape is looked up only after call(17). When none is found, the
							// cell keeps the new attribute, but nothing is laid out and nRes is
							// unchanged.
							ShapeObject shapeObject = ((SSShapeObjectManager) desSheet.getShapeModel())
									.getObjectAt(comNumber);

							if (shapeObject != null) {
								// The shape's text editor is filled from the stored comment node
								// of the source cell.
								CopyHelper.executeCollect((TextObjectEditor) shapeObject.getDataByPointer(), comStorageNode,
										shapeObject, false, MainApp.getInstance().getActiveTable());
								// A ConfigTextBoxEdit is recorded only while the active mediator
								// is a SheetShapeController.
								if (MainApp.getInstance().getActiveMediator() != null
										&& MainApp.getInstance().getActiveMediator() instanceof SheetShapeController) {
									comedit.addEdit(new ECopySheet.ConfigTextBoxEdit(shapeObject,
											(TextObjectEditor) shapeObject.getDataByPointer(),
											(SheetShapeController) MainApp.getInstance().getActiveMediator()));
								}
								shapeObject.setCommentRow(rr);
								shapeObject.setCommentColumn(cc);
								((SSShapeObjectManager) desSheet.getShapeModel()).layoutCommentAt(desSheet, rr, cc, shapeObject);
								// getColumnNumber later reads this comNumber back as the justSave
								// argument.
								shapeObject.setColumnNumber(comNumber);
								vShape.add(shapeObject);
								nRes = 1;
							}
						}
					}
				}
			}
		}
		// With no shape placed or no active controller, nothing is saved or announced. comedit is
		// still ended and returned, possibly with no edits.
		EditorController controller = MainApp.getInstance().getActiveMediator();
		if (nRes != 0 && controller != null) {
			((GraphicsEditView) controller.getView()).setChanged(true);
			ShapeObject[] ro = vShape.toArray(new ShapeObject[0]);
			// A controller other than SheetShapeController gets each shape written through
			// justSave. A SheetShapeController instead receives one state change event for all of
			// them.
			if (!(controller instanceof SheetShapeController)) {
				for (int i2 = ro.length - 1; i2 >= 0; i2--) {
					ro[i2].justSave(desSheet.getParent().getMainSave(), desSheet.getAuxSheet(), 49, ro[i2].getColumnNumber(),false, 0);
				}
			} else {
				controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), ro, true));
			}
			// The group link edit covers the same shapes that were saved or announced.
			PasteLinkUtils.createGroupLinkEdit(ro);
		}
		comedit.end();

		return comedit;
	}

	/**
	 * 依据源选区与目标选区的尺寸比例，将源范围内的批注节点按顺序顺延复制到目标范围。
	 */
	private static UndoEdit2 copyCommentsInOrder(SheetViewInfo sourceInfo, SheetViewInfo targetInfo) {
		// As with the swapped copy, the method returns null unless the destination book has
		// exactly one selection entry or when there are no comment nodes.
		if (targetInfo.getBook().getSelectID().length != 1) {
			return null;
		}
		ContentHolder[] commentNodes = sourceInfo.getCommentNodes();
		if (commentNodes == null || commentNodes.length == 0) {
			return null;
		}
		CopyRange sourceRange = (CopyRange) sourceInfo;
		int srcRow = sourceRange.row;
		int srcColumn = sourceRange.column;
		int srcRowCount = sourceRange.rowCount;
		int srcColumnCount = sourceRange.columnCount;
		Worksheet srcSheet = sourceInfo.getSheet();
		CopyRange targetRange = (CopyRange) targetInfo;
		int destRow = targetRange.row;
		int destColumn = targetRange.column;
		// A 2x3 source pasted into 4 rows by 9 columns gives factors 2 and 3, so each commented
		// cell is copied to 6 tiles. The division floors, so partial tiles are dropped.
		int rowScaleFactor = targetRange.rowCount / srcRowCount;
		int colScaleFactor = targetRange.columnCount / srcColumnCount;
		Worksheet desSheet = targetInfo.getSheet();
		ECompoundEdit comedit = new ECompoundEdit();
		Vector<ShapeObject> vShape = new Vector<>();

		// The sheet and overlap flags decide whether saveBinder runs, and isSameSheet also drives
		// the skip of a cell's own position below.
		boolean isSameSheet = (targetInfo.getBookName() == sourceInfo.getBookName() && targetInfo.getSheetID() == sourceInfo.getSheetID());
		boolean isIntersect = (new Rectangle(srcRow, srcColumn, srcRowCount, srcColumnCount))
				.intersects(destRow, destColumn, targetRange.rowCount, targetRange.columnCount);
		boolean isSameRect = (srcRow == destRow && srcColumn == destColumn && (srcRowCount == targetRange.rowCount && srcColumnCount == targetRange.columnCount));

		if (isSameSheet && isIntersect && !isSameRect) {
			sourceInfo.saveBinder(null);
		}
		int nRes = 0;
		int countIndex = 0;
		boolean isCopySucess = false;

		for (int row =  srcRowCount - 1; row >= 0; row--) {
			for (int col =  srcColumnCount - 1; col >= 0; col--) {
				CellModel cellModel = sourceInfo.getCell(null, row, col);
				int extAttr = ExtendCellUtil.getCellExtAttrIndex(cellModel);
				if (extAttr != -1) {
					// Each node must also be a DocumentMetadata, or this cast throws. It is cast
					// back to ContentHolder for executeCollect.
					DocumentMetadata comStorageNode = (DocumentMetadata) commentNodes[countIndex++];
					for (int copyNumber1 = rowScaleFactor - 1; copyNumber1 >= 0; copyNumber1--) {
						for (int copyNumber2 = colScaleFactor - 1; copyNumber2 >= 0; copyNumber2--) {
							// For a destination at (5,0), a 2x3 source, the cell (1,2),
							// copyNumber1 1 and copyNumber2 2, this gives rr = 2+5+1 = 8 and cc =
							// 0+6+2 = 8.
							int rr = srcRowCount * copyNumber1 + destRow + row;
							int cc = destColumn + srcColumnCount * copyNumber2 + col;
							// On the same sheet, a tile that lands on the source cell itself is
							// skipped, so a comment is never rewritten onto its own cell.
							if (isSameSheet && rr == srcRow + row && cc == srcColumn + col)
								continue;
							CellModel cellModel1 = targetInfo.getSheet().getCell(rr, cc);
							short[] othersArr = null;
							if (cellModel1 != null && cellModel1 instanceof ExtendedCell) {
								othersArr = ((ExtendedCell) cellModel1).getOthersArray();
							}
							ExtendedCell otherCell = null;
							if (cellModel1 == null) {
								otherCell = new ExtendedCell(null, -1);
							} else {
								otherCell = new ExtendedCell(cellModel1.getCellValue(), cellModel1.getAttrIndex());
							}
							othersArr = SheetUtils.takeShortPrefix(othersArr, 32716);
							othersArr = SheetUtils.takeShortPrefix(othersArr, 32709);
							otherCell.setOthersArray(othersArr);
							// The fallback order is the same as in the swapped copy: 32716 first,
							// then 32709 when checkFlag rejects the copied number.
							int comNumber = AttrUtil.getInt(((ExtendedCell) sourceInfo.getSheet().getCell(srcRow + row, srcColumn + col))
									.getOthersArray(), 32716);
							comNumber = AttrUtil.copyAttr(32716, comNumber, srcSheet.getAuxSheet(), targetInfo.getSheet().getAuxSheet(),
									1342177280);
							if (!SheetUtils.checkFlag(comNumber)) {
								comNumber = AttrUtil.getInt(((ExtendedCell) sourceInfo.getSheet().getCell(srcRow + row, srcColumn + col))
										.getOthersArray(), 32709);
								comNumber = AttrUtil.copyAttr(32709, comNumber, srcSheet.getAuxSheet(), targetInfo.getSheet().getAuxSheet(),
										1342177280);

							}
							isCopySucess = SheetUtils.checkFlag(comNumber);
							// Only a number that passes checkFlag leads to the undo edit, the cell
							// write and the shape setup. The new cell stores it under 32716.
							if (isCopySucess) {
								comedit.addEdit(new UndoEdit.RangeContentEdit(targetInfo.getSheet(), rr, cc, rr, cc));
								otherCell.setExtAttrValue(32716, comNumber);
								targetInfo.getSheet().setDoorsUnit(rr, cc, otherCell, 1);
								// The offsets are measured from the absolute source cell to the
								// destination cell.
								comedit.addEdit((UndoEdit2) desSheet.getShapeModel().call(17, new int[] { comNumber, rr
										- srcRow - row, cc - srcColumn - col, 1 }));
								ShapeObject shapeObject = ((SSShapeObjectManager) desSheet.getShapeModel())
										.getObjectAt(comNumber);

								if (shapeObject != null) {
									CopyHelper.executeCollect((TextObjectEditor) shapeObject.getDataByPointer(),
											(ContentHolder) comStorageNode, shapeObject, false, MainApp.getInstance().getActiveTable());
									if (MainApp.getInstance().getActiveMediator() != null
											&& MainApp.getInstance().getActiveMediator() instanceof SheetShapeController) {
										comedit.addEdit(new ECopySheet.ConfigTextBoxEdit(shapeObject,
												(TextObjectEditor) shapeObject.getDataByPointer(),
												(SheetShapeController) MainApp.getInstance().getActiveMediator()));
									}
									shapeObject.setCommentRow(rr);
									shapeObject.setCommentColumn(cc);
									((SSShapeObjectManager) desSheet.getShapeModel()).layoutCommentAt(desSheet, rr, cc,
											shapeObject);
									shapeObject.setColumnNumber(comNumber);
									vShape.add(shapeObject);
									nRes = 1;
								}
							}
						}
					}
				}
			}
		}
		// The finishing block matches the swapped copy: mark the view changed, then save or
		// announce the shapes and link them as a group.
		EditorController controller = MainApp.getInstance().getActiveMediator();
		if (nRes != 0 && controller != null) {
			((GraphicsEditView) controller.getView()).setChanged(true);
			ShapeObject[] ro = vShape.toArray(new ShapeObject[0]);
			if (!(controller instanceof SheetShapeController)) {
				for (int i2 = ro.length - 1; i2 >= 0; i2--) {
					ro[i2].justSave(desSheet.getParent().getMainSave(), desSheet.getAuxSheet(),
							49, ro[i2].getColumnNumber(), false, 0);
				}
			} else {
				controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), ro, true));
			}
			PasteLinkUtils.createGroupLinkEdit(ro);
		}
		comedit.end();
		return comedit;
	}

	/**
	 * 根据是否交换行列，选择对应的方式复制批注。
	 */
	public static UndoEdit2 copyComments(SheetViewInfo sourceInfo, SheetViewInfo targetInfo, boolean isSwapped) {
		// false tiles rows onto rows. true tiles source columns onto destination rows.
		if (!isSwapped) {
			return copyCommentsInOrder(sourceInfo, targetInfo);
		} else {
			return copyCommentsSwapped(sourceInfo, targetInfo);
		}
	}

	/**
	 * 按目标区域相对源区域的倍数，将源区域（行列数不超过源表的最大数据行列）的批注内容复制到目标工作表已有的批注对象中。
	 */
	protected static UndoEdit2 copyCommentsWithinBook(SheetViewInfo sviSource, SheetViewInfo sviDes, boolean forAutoFill) {
		// 获取资源
		ContentHolder[] commentNodes = sviSource.getCommentNodes();
		// Unlike the two tiling copies, this method does not check the destination selection.
		if (commentNodes == null || commentNodes.length == 0) {
			return null;
		}
		// 资源范围
		int startRow = ((CopyRange) sviSource).row;
		int startColumn = ((CopyRange) sviSource).column;
		int rowCount1 = ((CopyRange) sviSource).rowCount;
		int columnCount1 = ((CopyRange) sviSource).columnCount;
		int rowStep = rowCount1;
		int columnStep = columnCount1;
		// 目的范围
		int startRow2 = ((CopyRange) sviDes).row;
		int startColumn2 = ((CopyRange) sviDes).column;
		// The names are crossed: colScale counts row repetitions and rowScale counts column
		// repetitions. For a 2x3 source into 6x3, colScale is 3 and rowScale is 1. The outer loop
		// pairs colScale with rowStep.
		int colScale = ((CopyRange) sviDes).rowCount / rowCount1;
		int rowScale = ((CopyRange) sviDes).columnCount / columnCount1;
		// The sheet ID is used to fetch the destination sheet again from the book as destSheet.
		// desSheet from sviDes is still used for shape lookups and call(17).
		int sheetID = ((CopyRange) sviDes).sheetID;
		SpreadsheetBook desBook = sviDes.getBook();
		Worksheet desSheet = sviDes.getSheet();
		ECompoundEdit comEdit = new ECompoundEdit();
		Worksheet srcSheet = sviSource.getSheet();
		// 源区域行列数不超过源表的最大数据行列
		int lastRowNumber = srcSheet.getMaxDataRow();
		// The counts are cut to the sheet's data extent after the scales were taken, while tiles
		// still step by the full source size. A 1000-row source on a sheet whose getMaxDataRow is
		// 10, pasted into 2000 rows, gives colScale 2 and tiles starting 1000 rows apart.
		if (rowCount1 >= lastRowNumber) {
			rowCount1 = lastRowNumber;
		}
		int lastColumnNumber = srcSheet.getMaxDataColumn();
		if (columnCount1 >= lastColumnNumber) {
			columnCount1 = lastColumnNumber;
		}
		Worksheet destSheet = desBook.getSheet(sheetID);
		SSShapeObjectManager pShapeManager = (SSShapeObjectManager) destSheet.getShapeModel();
		// Here the sheet test compares the sheets' own IDs, not the view infos' sheet IDs.
		boolean isSameSheet = (sviSource.getBookName() == sviDes.getBookName() && srcSheet.getID() == desSheet.getID());
		Vector<ShapeObject> paste = new Vector<>();
		int nRes = 0;

		// 依据扩展单元格的扩展属性来复制批注
		for (int row = rowCount1 - 1, countIndex = 0; row >= 0; row--) {
			for (int col = columnCount1 - 1; col >= 0; col--) {
				CellModel cellModel = null;
				if (srcSheet != null) {
					cellModel = sviSource.getCell(null, row, col);
				} else
					return null;

				// Only ExtendedCell sources are considered. Any other cell consumes no comment
				// node.
				if (cellModel != null && cellModel instanceof ExtendedCell) {
					int extAttr = ExtendCellUtil.getCellExtAttrIndex(cellModel);
					// 单元格不带批注
					if (extAttr == -1)
						continue;
					boolean isBootomRow = true;
					boolean isLastColumn = true;
					// 起始行 起始列 分别顺延复制
					DocumentMetadata comStorageNode = (DocumentMetadata) commentNodes[countIndex++];
					for (int copyNumber1 = colScale - 1; copyNumber1 >= 0; copyNumber1--) {
						for (int copyNumber2 = rowScale - 1; copyNumber2 >= 0; copyNumber2--) {
							int rr = startRow2 + rowStep * copyNumber1 + row;// 行
							int cc = startColumn2 + columnStep * copyNumber2 + col;// 列
							// Both flags are true only for the first tile visited, the one with
							// the highest copy numbers (bottom-right). With colScale 3 and
							// rowScale 2, only tile (2,1) qualifies.
							if (copyNumber1 == colScale - 1 && copyNumber2 == rowScale - 1) {
								isBootomRow = true;
								isLastColumn = true;
							} else {
								isBootomRow = false;
								isLastColumn = false;
							}
							// No cell is rewritten here. Only destination cells that are already
							// ExtendedCell and carry a number passing checkFlag are updated; other
							// tiles are skipped without a record.
							CellModel cellModel1 = destSheet.getCell(rr, cc);
							if (cellModel1 instanceof ExtendedCell) {
								int comNumber = ((ExtendedCell)cellModel1).getExtAttrValue(32716);
								if (!SheetUtils.checkFlag(comNumber)) {
									// The 32709 fallback is allowed only on that bottom-right tile
									// and only when source and destination sheets differ.
									if (isBootomRow && isLastColumn && !isSameSheet) {
										comNumber = ((ExtendedCell)cellModel1).getExtAttrValue(32709);
									}
								}
								if (SheetUtils.checkFlag(comNumber)) {
									ShapeObject shapeObject = ((SSShapeObjectManager) desSheet.getShapeModel())
											.getObjectAt(comNumber);
									if (shapeObject != null) {
										ShapeEditor shapeEditor = shapeObject.getDataByPointer();
										// 非文本批注对象不计入已复制
										if (!(shapeEditor instanceof TextObjectEditor)) {
											continue;
										}
										// The offsets are taken from the untrimmed source start:
										// rr - startRow - row and cc - startColumn - col.
										comEdit.addEdit((UndoEdit2) desSheet.getShapeModel().call(17, new int[] { comNumber, rr
												- startRow - row, cc - startColumn - col, 1 }));
										CopyHelper.executeCollect((TextObjectEditor) shapeEditor,
												(ContentHolder) comStorageNode, shapeObject, false, MainApp.getInstance().getActiveTable());
										if (MainApp.getInstance().getActiveMediator() != null
												&& MainApp.getInstance().getActiveMediator() instanceof SheetShapeController) {
											comEdit.addEdit(new ECopySheet.ConfigTextBoxEdit(shapeObject,
													(TextObjectEditor) shapeEditor,
													(SheetShapeController) MainApp.getInstance().getActiveMediator()));
										}
										shapeObject.setCommentRow(rr);
										shapeObject.setCommentColumn(cc);
										shapeObject.setColumnNumber(comNumber);
										pShapeManager.layoutCommentAt(destSheet, rr, cc, shapeObject);
										paste.add(shapeObject);
									}
									// nRes is set even when no shape is found for the number, so
									// the finishing block can run with an empty array.
									nRes = 1;
								}
							}
						}
					}
				}

			}
		}

		// The same finishing block as the other copies runs, here over the shapes collected in
		// paste.
		EditorController controller = MainApp.getInstance().getActiveMediator();
		if (nRes != 0 && controller != null) {
			((GraphicsEditView) controller.getView()).setChanged(true);
			ShapeObject[] ro = paste.toArray(new ShapeObject[0]);
			if (!(controller instanceof SheetShapeController)) {
				for (int i2 = ro.length - 1; i2 >= 0; i2--) {
					ro[i2].justSave(destSheet.getParent().getMainSave(), destSheet.getAuxSheet(), 49, ro[i2].getColumnNumber(),
							false, 0);
				}
			} else {
				controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), ro, true));
			}
			PasteLinkUtils.createGroupLinkEdit(ro);
		}
		comEdit.end();
		return comEdit;
	}

	/**
	 * 按单元格位置将源工作表的批注内容复制到目标工作表已有的批注对象中。
	 */
	protected static UndoEdit2 copyCommentsToSheet(Worksheet srcSheet, Worksheet desSheet, ContentHolder[] commentNodes) {
		// Empty nodes or a null source sheet give null.
		if(commentNodes == null || commentNodes.length == 0 || srcSheet == null) {
			return null;
		}
		int sheetID = desSheet.getID();
		SpreadsheetBook desBook = desSheet.getBook();
		ComEditHolder:
		;
		ECompoundEdit comEdit = new ECompoundEdit();
		// destSheet is looked up by ID from desSheet's own book. It supplies the shape manager
		// used for layout and the save targets.
		Worksheet destSheet = desBook.getSheet(sheetID);
		SSShapeObjectManager pShapeManager = (SSShapeObjectManager) destSheet.getShapeModel();
		boolean isSameSheet = (srcSheet.getBook().getBookName() == desBook.getBookName() && srcSheet.getID() == desSheet.getID());
		Vector<ShapeObject> paste = new Vector<>();
		int nRes = 0;

		// 依据扩展单元格的扩展属性来复制批注
		for (int row = 0xffff, countIndex = 0; row >= 0; row--) {
			for (int col = 0x3fff; col >= 0; col--) {
				CellModel cellModel = null;
				if (srcSheet != null) {
					cellModel = srcSheet.getCell(0 + row, 0 + col);
				}
				if (cellModel != null && cellModel instanceof ExtendedCell) {
					int extAttr = ExtendCellUtil.getCellExtAttrIndex(cellModel);
					// 单元格不带批注
					if (extAttr == -1)
						continue;
					DocumentMetadata comStorageNode = (DocumentMetadata) commentNodes[countIndex++];
					// Source and destination positions are the same cell, so the offsets passed to
					// call(17) are always 0.
					int rr = 0 + row;// 行
					int cc = 0 + col;// 列
					CellModel cellModel1 = destSheet.getCell(rr, cc);
					if (cellModel1 instanceof ExtendedCell) {
						int comNumber = ((ExtendedCell)cellModel1).getExtAttrValue(32716);
						if (!SheetUtils.checkFlag(comNumber)) {
							// Across sheets the 32709 fallback is tried for every cell, not only
							// one tile as in copyCommentsWithinBook.
							if (!isSameSheet) {
								comNumber = ((ExtendedCell)cellModel1).getExtAttrValue(32709);
							}
						}
						if (SheetUtils.checkFlag(comNumber)) {
							ShapeObject shapeObject = ((SSShapeObjectManager) desSheet.getShapeModel())
									.getObjectAt(comNumber);
							// A cell whose number passes checkFlag but has no shape still sets
							// nRes.
							if (shapeObject != null) {
								comEdit.addEdit((UndoEdit2) desSheet.getShapeModel().call(17, new int[] { comNumber, rr
										- 0 - row, cc - 0 - col, 1 }));
								CopyHelper.executeCollect((TextObjectEditor) shapeObject.getDataByPointer(),
										(ContentHolder) comStorageNode, shapeObject, false, MainApp.getInstance().getActiveTable());
								if (MainApp.getInstance().getActiveMediator() != null
										&& MainApp.getInstance().getActiveMediator() instanceof SheetShapeController) {
									comEdit.addEdit(new ECopySheet.ConfigTextBoxEdit(shapeObject,
											(TextObjectEditor) shapeObject.getDataByPointer(),
											(SheetShapeController) MainApp.getInstance().getActiveMediator()));
								}
								shapeObject.setCommentRow(rr);
								shapeObject.setCommentColumn(cc);
								pShapeManager.layoutCommentAt(destSheet, rr, cc, shapeObject);
								shapeObject.setColumnNumber(comNumber);
								paste.add(shapeObject);
							}
							nRes = 1;
						}
					}
				}

			}
		}

		// The same finishing block runs for the shapes collected in paste.
		EditorController controller = MainApp.getInstance().getActiveMediator();
		if (nRes != 0 && controller != null) {
			((GraphicsEditView) controller.getView()).setChanged(true);
			ShapeObject[] ro = paste.toArray(new ShapeObject[0]);
			if (!(controller instanceof SheetShapeController)) {
				for (int i2 = ro.length - 1; i2 >= 0; i2--) {
					ro[i2].justSave(destSheet.getParent().getMainSave(), destSheet.getAuxSheet(), 49, ro[i2].getColumnNumber(),
							false, 0);
				}
			} else {
				controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), ro, true));
			}
			PasteLinkUtils.createGroupLinkEdit(ro);
		}
		comEdit.end();
		return comEdit;
	}

	/**
	 * Builds the undo edit that removes comment attributes from the destination range, sized by
	 * usedRowsCount and usedColumnsCount rather than rowCount and columnCount. The end indices are
	 * inclusive: row 4 with usedRowsCount 3 covers rows 4 to 6. A count of 0 puts the end before
	 * the start.
	 */
	protected static UndoEdit2 createRangeUndoEdit(SheetViewInfo sviDes) {
		int startRow = sviDes.getRow();
		int startColumn = sviDes.getColumn();
		int endRow = startRow + ((CopyRange) sviDes).usedRowsCount - 1;
		int endColumn = startColumn + ((CopyRange) sviDes).usedColumnsCount - 1;
		// 移除范围单元格扩展属性中的批注
		return ExtendCellUtil.removeExtendedCellAttrs(sviDes.getSheet(), startRow, startColumn, endRow,
				endColumn, 4);
	}
}

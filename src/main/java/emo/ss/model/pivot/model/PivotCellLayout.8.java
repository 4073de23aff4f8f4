package emo.ss.model.pivot.model;

import com.android.java.awt.Color;
import emo.commonkit.ColorUtil;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.groupcache.PivotDataModel;
import emo.ss.model.groupcache.PivotItemList;
import java.util.Vector;

public class PivotCellLayout implements AttributedObject, SheetObjects {
	private PivotAxis pivotTable;
	private BasicRange headerRange;
	private BasicRange bodyRange;
	public int flags;
	private EditDispatcher updateThread;
	private PivotDataModel dataModel;

	/**
	 * 按样式设置数据透视表单元格的边框格式，返回是否按压缩形式绘制
	 */
	private boolean drawPivotCells(Worksheet sheet, int style, int sr, int sc, int er, boolean compact, Vector<BasicRange> cells) {
		// Without a pivot cell tree only the range border is drawn, and false is returned whatever
		// compact was passed in.
		TreeNode[][] pivotCell = this.pivotTable.getPivotCell();
		if (pivotCell == null) {
			drawRangeBorder(sheet, sr, sc);
			return false;
		}

		SpreadsheetBook book = sheet.getBook();
		int headRow = sr + headerRange.r0();
		DCellAttr cAttr = new DCellAttr();
		// Every style except -1 is bold. Style 15 turns bold off again below.
		cAttr.setBold(style != -1);
		if (style == 14) {
			cAttr.hasTopB = true;
			cAttr.hasBottomB = true;
			cAttr.tbType = (byte) 0;
			cAttr.bbType = (byte) 0;
			cAttr.bbWidth = 1.5f;
			cAttr.tbWidth = 0.25f;
			cAttr.tbColor = Color.WHITE;
		} else if (style == 15) {
			cAttr.hasTopB = true;
			cAttr.hasLeftB = true;
			cAttr.hasBottomB = true;
			cAttr.tbType = (byte) 0;
			cAttr.lbType = (byte) 0;
			cAttr.bbType = (byte) 0;
			cAttr.tbWidth = 0.25f;
			cAttr.lbWidth = 0.25f;
			cAttr.bbWidth = 0.25f;
			cAttr.tbColor = Color.WHITE;
			cAttr.lbColor = Color.GRAY;
			cAttr.setBold(false);
		} else if (style == 16) {
			cAttr.hasTopB = true;
			cAttr.hasRightB = cAttr.hasLeftB = true;
			cAttr.tbType = (byte) 0;
			cAttr.rbType = (byte) 0;
			cAttr.lbType = (byte) 0;
			cAttr.tbWidth = 0.25f;
			cAttr.rbWidth = 0.25f;
			cAttr.lbWidth = 1.5f;
			cAttr.hasFGround = true;
			cAttr.fontColor = Color.WHITE;
			cAttr.setBackground(book, Color.BLACK);
		} else if (style == 17) {
			cAttr.hasTopB = true;
			cAttr.hasBottomB = true;
			cAttr.hasRightB = true;
			cAttr.hasLeftB = true;
			cAttr.tbType = (byte) 0;
			cAttr.bbType = (byte) 0;
			cAttr.rbType = (byte) 0;
			cAttr.lbType = (byte) 0;
			cAttr.tbWidth = 0.25f;
			cAttr.bbWidth = 0.25f;
			cAttr.rbWidth = 0.25f;
			cAttr.lbWidth = 0.25f;

			cAttr.tbColor = ColorUtil.borderColor;
			cAttr.bbColor = ColorUtil.borderColor;
			cAttr.rbColor = ColorUtil.borderColor;
			cAttr.lbColor = ColorUtil.borderColor;
			cAttr.hasFGround = true;
			cAttr.fontColor = ColorUtil.borderColor;
		} else if (style >= -1 && style < 21) {
			cAttr.hasTopB = true;
			cAttr.hasBottomB = true;
			cAttr.hasRightB = true;
			cAttr.hasLeftB = true;
			cAttr.tbType = (byte) 0;
			cAttr.bbType = (byte) 0;
			cAttr.rbType = (byte) 0;
			cAttr.lbType = (byte) 0;
			cAttr.tbWidth = 0.25f;
			cAttr.bbWidth = 0.25f;
			cAttr.rbWidth = 0.25f;
			cAttr.lbWidth = 0.25f;
		} else {
			cAttr.clear();
		}
		cAttr.hasHorAlign = true;
		cAttr.horAlign = 1;
		// The first header cell is styled before the left border is removed for styles 15 and 16.
		// Only the cells from sc + 1 onward lose it.
		setSingleCellAttr(sheet, headRow, sc, cAttr);
		if (style == 15 || style == 16) {
			// 左边没有线
			cAttr.hasLeftB = false;
			cAttr.lbType = (byte) -1;
			cAttr.lbWidth = 0.0f;
		}

		// The white background is set only after the first header cell, so it covers just the
		// columns from sc + 1.
		if (style == 14 || style == 15) {
			cAttr.setBackground(book, Color.WHITE);
		}

		int nextCol = sc + 1;
		setCellAttr(sheet, headRow, nextCol, headRow, sc + headerRange.c1(), cAttr);
		int firstRow = headRow + 1;
		headerRange.getRowCount();
		Vector<FieldDescriptor> fieldList = this.dataModel.getAxisFields();
		int btField = fieldList.size() - 1;
		boolean hasLine = false;
		// Any non-tabular line item on the axis forces non-compact drawing.
		for (int i = fieldList.size(); --i >= 0;) {
			FieldDescriptor field = fieldList.elementAt(i);
			if (field instanceof LineItem && !((LineItem) field).isTable()) {
				hasLine = true;
				compact = false;
				break;
			}
		}
		// A single field, or one field plus the data field, is never drawn compact.
		if (fieldList.size() == 1 || (fieldList.size() == 2 && this.pivotTable.isDataFieldOnAxis())) {
			compact = false;
		}

		int index = sc + bodyRange.c1();
		int[] borderAttr = null;
		DCellAttr[] cellAttr = createCellStyles(book, sheet, style, hasLine, compact, btField);
		LineItem[] arr = this.dataModel.getLineItems();
		boolean hasVisibale = false;
		for (LineItem lineItem : arr) {
			if (lineItem.isHidden()) {
				hasVisibale = true;
				btField = 0;
				break;
			}
		}
		if (style == -1 && hasVisibale) {
			// With style -1 and a hidden item, the whole header column takes one style and the
			// per-node loop is skipped.
			setCellAttr(sheet, sr + headerRange.getStartRow(), sc, sr + headerRange.getEndRow(), sc, cellAttr[16]);
		} else {
			int lastAttrIndex = -1;
			// btField is the last axis field index, or 0 once any line item is hidden, so
			// pivotCell and fieldList must hold at least btField + 1 entries.
			for (int r = 0; r <= btField; r++) {
				int cr = sc + r;
				TreeNode[] nodes = pivotCell[r];
				int attrId = 0;
				// The last field is tested first, so with btField 0 the single row gets attrId 3.
				// With btField 3, rows 0 to 3 get 0, 1, 2, 3.
				if (r == btField) {
					attrId = 3;
				} else if (r == 0) {
					attrId = 0;
				} else if (r % 2 != 0) {
					attrId = 1;
				} else if (r % 2 == 0) {
					attrId = 2;
				}

				int nodeSize = nodes.length;
				FieldDescriptor field = fieldList.elementAt(r);
				// The row is treated as the innermost field when it is the last axis field, or
				// second to last with the data field in the last position.
				boolean strick = (r == fieldList.size() - 1
						|| (r == fieldList.size() - 2 && this.pivotTable.getDataFieldPosition() == fieldList.size() - 1));
				boolean unBorder = false;
				boolean isFirst = false;
				boolean noBorder = false;
				boolean list = false;
				int itemSize = 0;
				if (field instanceof LineItem) {
					LineItem lineItem = (LineItem) field;
					unBorder = !lineItem.isTable() && r != btField;
					isFirst = lineItem.isOutline() && r != fieldList.size() - 1;
					itemSize = lineItem.getItems().length;
					if (this.pivotTable.isDataFieldOnAxis() && this.pivotTable.getDataFieldPosition() > (r)) {
						// Each item repeats once per data field when the data field sits after
						// this row. For example, 3 items and 2 data fields give 6.
						itemSize *= this.dataModel.getDataAxis().getFieldCount();
					}
					noBorder = (!lineItem.isTable() && lineItem.isMergeLabels()) && itemSize < 2;
				} else if (field instanceof PivotItemList) {
					list = true;

				}
				boolean matchAxisField = false;
				boolean drawn = false;
				// c advances by the rows each node spans. Null slots advance by one.
				for (int c = 0; c < nodeSize;) {
					TreeNode node = nodes[c];
					if (node == null) {
						c++;
						continue;
					}
					int rSize = node.getDepth();
					if (!noBorder) {
						// A node spans its depth minus the item rows below it. For example, depth
						// 7 with 3 items leaves 4 rows for the label.
						rSize = rSize - itemSize;
					}
					int rcc = firstRow + c;
					if (isFirst) {
						CellModel cell = sheet.getCell(rcc + node.getDepth(), cr);
						if (cell == null || cell.getCellValue() == null) {
							cell = sheet.getCell(rcc + node.getDepth(), index);
							if (cell == null || cell.getCellValue() == null) {
								if (borderAttr == null) {
									borderAttr = createBorderStyles(book, sheet, style, compact);
								}
								if (style != -1 && !isFirst) {
									drawSplitBorders(sheet, rcc + node.getDepth(), sc, index, btField, style, compact, cells, borderAttr);
								} else {
									drawSplitBorders(sheet, rcc + node.getDepth(), cr, index, btField - r, style, compact, cells, borderAttr);
								}
							}
						}
					}
					if (list) {
						if (attrId == 3) {
							setCellAttr(sheet, rcc, cr, rcc + rSize - 1, cr, cellAttr[15]);
						} else {
							int vSize = strick ? node.getDepth() - 1 : rSize - 1;
							int v0 = sc + btField;
							if (sheet.getCell(rcc, v0) == null) {
								setCellAttr(sheet, rcc, cr, rcc, v0 - 1, cellAttr[attrId]);
								setCellAttr(sheet, rcc, v0, rcc, v0, cellAttr[attrId + 12]);
								setCellAttr(sheet, rcc + 1, cr, rcc + vSize, cr, cellAttr[attrId + 3]);
							} else {
								setSingleCellAttr(sheet, rcc, cr, cellAttr[attrId]);
								setCellAttr(sheet, rcc + 1, cr, rcc + vSize, cr, cellAttr[attrId + 3]);
							}
						}
						// A node in the first row starts a new top group, so the leftward scan
						// below runs again.
						if (pivotCell[0][c] != null) {
							matchAxisField = false;
						}

						if (!matchAxisField) {
							int tr;
							// The scan moves left from cr - 1 and stops at the first cell with a
							// value, or at sc.
							for (tr = cr - 1; tr >= sc && tr != sc; tr--) {
								CellModel cell = sheet.getCell(rcc, tr);
								if (cell != null && cell.getCellValue() != null) {
									break;
								}
							}

							if (tr < cr-1) {
								int attrIndex = tr - sc;
								// Column offset 0 keeps style 0, odd offsets use 1 and nonzero
								// even offsets use 2, matching the attrId rows above.
								if (attrIndex % 2 != 0) {
									attrIndex = 1;
								} else if (attrIndex != 0 && attrIndex % 2 == 0) {
									attrIndex = 2;
								}

								CellModel cell = sheet.getCell(rcc + 1, cr);
								DCellAttr coloredAttr = null;
								boolean flag = true;
								if (cell == null || cell.getCellValue() == null) {
									int tc = c - dataModel.getDataAxis().getFieldCount() - 1;
									if (tc >= 0 && tc <= pivotCell[0].length) {
										PivotField field0 = (PivotField) pivotCell[0][tc];
										if (field0 == null || field0.expanded) {
											setCellAttr(sheet, rcc, tr, rcc, tr, cellAttr[attrIndex + 6]);
											coloredAttr = cellAttr[attrIndex + 9];
											setCellAttr(sheet, rcc, tr + 1, rcc, cr - 1, coloredAttr);
											flag = false;
										}
									}
								}
								if (flag) {
									setCellAttr(sheet, rcc, tr, rcc, cr - 1, cellAttr[attrIndex]);
									// The style is cloned so the shared cellAttr entry keeps its
									// left and right borders for later nodes.
									coloredAttr = (DCellAttr) cellAttr[attrIndex].clone();
									// 最左和最右没有边框
									coloredAttr.hasRightB = coloredAttr.hasLeftB = false;
									coloredAttr.rbType = coloredAttr.lbType = (byte) 0;
									coloredAttr.rbWidth = coloredAttr.lbWidth = -1;
								}
								setCellAttr(sheet, rcc, sc + btField + 1, rcc, index, coloredAttr);
							} else {
								matchAxisField = true;
							}
						}
						c += rSize;
					} else if (unBorder && !drawn) {
						setCellAttr(sheet, rcc, cr, rcc, sc + btField, cellAttr[attrId]);
						// The first row holds the label. Only the rows after it take the
						// continuation style at attrId + 3.
						if (--rSize > 0) {
							setCellAttr(sheet, rcc + 1, cr, rcc + 1 + rSize, cr, cellAttr[attrId + 3]);
							c += rSize;
						} else {
							c++;
						}
					} else if (!node.isEnabled() && ((PivotField) node).expanded) {
						int sizeTemp = strick ? node.getDepth() - 1 : rSize - 1;
						if (compact && r != btField && sizeTemp > 0) {
							int drawHeight;
							drawHeight = rcc + sizeTemp;
							setCellAttr(sheet, rcc, cr, drawHeight, cr, cellAttr[attrId]);
							c = c + sizeTemp;
							// Compact ranges are collected so the caller receives every range
							// drawn in compact form.
							cells.addElement(new BasicRange(rcc, cr, drawHeight, cr));
						} else if (r != btField) {
							setSingleCellAttr(sheet, rcc, cr, cellAttr[attrId]);
							if (sizeTemp > 0) {
								c = c + sizeTemp;
								// When the span equals rSize and is more than 1, it is shortened
								// by one. For example, rSize 4 styles rows rcc + 1 to rcc + 3.
								if (sizeTemp == rSize && sizeTemp != 1) {
									sizeTemp--;
								}
								setCellAttr(sheet, rcc + 1, cr, rcc + sizeTemp, cr, cellAttr[attrId + 3]);
							} else {
								c++;
							}
						} else {
							if (sizeTemp > 0) {
								c = c + sizeTemp;
								setCellAttr(sheet, rcc, cr, rcc + sizeTemp - 1, cr, cellAttr[15]);
							}else{
								setSingleCellAttr(sheet, rcc, cr, cellAttr[15]);
								c++;
							}
						}
						drawn = true;
					} else {
						if (compact && btField > 0) {
							int vTR = sc + btField;
							setCellAttr(sheet, rcc, cr, rcc, vTR, cellAttr[attrId + 6]);
							cells.addElement(new BasicRange(rcc, cr, rcc, vTR));

							if (this.dataModel.getDataAxis().getFieldCount() > 0) {
								setCellAttr(sheet, rcc, bodyRange.c0() + sc, rcc, index, cellAttr[attrId + 9]);
							}
						} else if (((PivotField) node).expanded) {
							setSingleCellAttr(sheet, rcc, cr, cellAttr[attrId + 6]);

							if (dataModel.getDataAxis().getFieldCount() > 0) {
								setCellAttr(sheet, rcc, cr + 1, rcc, index, cellAttr[attrId + 9]);
							}

							setSingleCellAttr(sheet, rcc, sc + btField, (attrId == 2 ? cellAttr[12]
									: cellAttr[attrId + 12]));
							if (btField > 1) {
								DCellAttr coloredAttr = new DCellAttr();
								coloredAttr.setBackground(book, Color.WHITE);
								coloredAttr.hasBottomB = true;
								coloredAttr.hasTopB = true;
								coloredAttr.bbType = (byte) 0;
								coloredAttr.tbType = (byte) 0;
								coloredAttr.bbWidth = 0.25f;
								coloredAttr.tbWidth = 0.25f;
								setCellAttr(sheet, rcc, nextCol, rcc, sc + btField - 1, coloredAttr);
							}
						} else if (!this.pivotTable.isDataFieldOnAxis()) {
							setSingleCellAttr(sheet, rcc, cr, cellAttr[attrId + 6]);
							// The white attribute is added to the library once per call. Later
							// collapsed nodes reuse its index.
							if (lastAttrIndex == -1) {
								cAttr = new DCellAttr();
								cAttr.setBackground(book, Color.WHITE);
								if ((style == 15 || style == 13 || style == -1)) {
									cAttr.hasRightB = true;
									cAttr.hasTopB = true;
									cAttr.hasBottomB = true;
									cAttr.rbType = (byte) 0;
									cAttr.tbType = (byte) 0;
									cAttr.bbType = (byte) 0;
									cAttr.tbWidth = 1.0f;
									cAttr.tbWidth = 1.0f;
									cAttr.bbWidth = 1.0f;
								} else if (style == 14) {
									cAttr.hasTopB = true;
									cAttr.tbType = (byte) 0;
									cAttr.bbWidth = 1.0f;
								}
								// 保存最后一个相同的格式索引
								lastAttrIndex = book.getLibSet().addAttr(cAttr);
							}

							int vSize = sc + btField;
							applyAttrIndex(sheet, rcc, cr + 1, rcc, vSize, lastAttrIndex);
							if (dataModel.getDataAxis().getFieldCount() > 0) {
								setCellAttr(sheet, rcc, vSize + 1, rcc, index, cellAttr[attrId + 9]);
							}
						} else {
							setSingleCellAttr(sheet, rcc, cr, cellAttr[0]);
						}
						c++;
						drawn = true;
					}
				}
			}
		}
		// The result may be false even if compact was passed as true, because non-tabular fields
		// or too few fields clear it above.
		return compact;
	}

}

package emo.ss.model.copy;

import com.android.java.awt.Rectangle;

import app.content.ContentHolder;
import app.editor.EditorObserver;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.ui.labels.HistoryLabels;
import app.util.AwManager;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ApplicationChart;
import emo.commonkit.CellFactory;
import emo.commonkit.ClassFactory;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.media.Media;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.commonobj.chart.Chart;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.Theme;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.CompositeObject;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.ComposeElementKit;
import emo.ss.model.ConditionalFormatManager;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.TrackOperate;
import emo.ss.model.data.SharedData;
import emo.ss.model.undo.SSShapeModelDataEdit;
import emo.ss.model.undo.SSStateEdit;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.ExtendedCell;
import emo.spreadsheet.Sheet;
import emo.ss1.undo.UndoEdit;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.FormulaUtil;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;
import emo.ss.filter.ValueCopier;
import emo.system.link.ClipItem;

import java.util.Vector;

/**
 * 单元格范围的复制与粘贴。
 */
public class CellCopyHelper {

	/**
	 * 重置合并单元格标志
	 */
	protected static void resetMergeFlags(SheetViewInfo k1, SheetViewInfo k2, Vector<BasicRange> v3)
	{
		Worksheet sh1 = k1.getSheet();
		Worksheet sh2 = k2.getSheet();
		if(sh1 == null || sh2 == null || v3 == null || v3.size() == 0)
			return;
		int cnt = v3.size();
		CopyRange cr1 = (CopyRange)k1;
		int row1 = cr1.row;
		int count1 = cr1.rowCount;
		int rrow1 = row1+count1-1;
		int col1 = cr1.column;
		int ccount1 = cr1.columnCount;
		int ccol1 = col1+ccount1-1;
		CopyRange cr2 = (CopyRange)k2;
		int row2 = cr2.row;
		int count2 = cr2.rowCount;
		int rrow2 = row2+count2-1;
		int col2 = cr2.column;
		int ccount2 = cr2.columnCount;
		int ccol2 = col2+ccount2-1;

		if(ccount1 == 16384)	// 整行复制
		{
			for(int i = 0; i < cnt; i++)
			{
				BasicRange br = v3.get(i);
				if(row1 >= br.getStartRow() && rrow1 <= br.getEndRow()
					&& !(row1 == br.getStartRow() && rrow1 == br.getEndRow()))
				{
					for(int j = br.getStartColumn(); j <= br.getEndColumn(); j++)
					{
						for(int m = row2; m <= rrow2; m++)
						{
							if(!CopyHelper.isMergedAtRange(k2.getBookName(), sh2.getID(), m, j, 1,1))
							{
								DCellAttr attr = sh2.getAttribute(m, j);
								if(attr != null && attr.isMerge)
								{
									DCellAttr da = (DCellAttr)attr.clone();
									da.setMerge = true;
									da.isMerge  = false;
									sh2.setAttribute(m, j, da, 0);
								}
							}
						}
					}
				}
			}
		}
		else if(count1 == 65536)	// 整列复制
		{
			for(int i = 0; i < cnt; i++)
			{
				BasicRange br = v3.get(i);
				if(col1 >= br.getStartColumn() && ccol1 <= br.getEndColumn()
					&& !(col1 == br.getStartColumn() && ccol1 == br.getEndColumn()))
				{
					for(int j = br.getStartRow(); j <= br.getEndRow(); j++)
					{
						for(int m = col2; m <= ccol2; m++)
						{
							if(!CopyHelper.isMergedAtRange(k2.getBookName(), sh2.getID(), j, m, 1,1))
							{
								DCellAttr attr = sh2.getAttribute(j, m);
								if(attr != null && attr.isMerge)
								{
									DCellAttr da = (DCellAttr)attr.clone();
									da.setMerge = true;
									da.isMerge  = false;
									sh2.setAttribute(j, m, da, 0);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 粘贴剪贴板单元格范围至当前选中区域的指定选区区域单元格为左上角单元格
	 * 的范围.(非传置，粘贴模式为无，直接复制)
	 * @param clipItem 复制数据封装类对象
	 * @param target 粘贴的目标视图信息
	 * @return 可撤消单元
	 */
	public static UndoEdit2 pasteRange(ClipItem clipItem, SheetViewInfo target)
	{
		UndoEdit2 edit =  pasteWithOptions(clipItem, target, 0,1,true);
		if(target.getBook() != null && target.getSheet() != null)
		{
			Recalculator.onRangeChanged(target.getBook(), target.getSheet(),
											target.getRow(), target.getColumn(),
											target.getRow() + target.getRowsCount() - 1,
											target.getColumn() + target.getColumnsCount() - 1);
		}
		return edit;
	}

	/**
	 * 粘贴剪贴板单元格范围，并记录链接数据
	 */
	protected static UndoEdit2 pasteWithOptions(ClipItem clipItem, SheetViewInfo desE, int pasteOpMode, int matchDestColWidth,
											   boolean srcOnlyValue)
	{
		return doPaste(clipItem, desE, pasteOpMode, matchDestColWidth, srcOnlyValue, true);
	}

	/**
	 * 粘贴剪贴板单元格范围至当前选中区域的指定选区区域单元格为左上角单元格
	 * 的范围.(pasteOpMode 粘贴模式),支持：(非传置)
	 * @param addLink true 粘贴链接的情况，需要记录单元格的链接数据
	 * @return 可撤消单元
	 */
	protected static UndoEdit2 doPaste(ClipItem clipItem, SheetViewInfo desE, int pasteOpMode, int matchDestColWidth,
									   boolean srcOnlyValue, boolean addLink)
	{
		SheetViewInfo srcE = (SheetViewInfo)clipItem.getAssistant();
		// 复制整个工作表
		if(srcE.isSheet() && srcE.getSheet() != null && srcE.getSheet().getParent() != null
				&& !HistoryLabels.history.equals(srcE.getSheet().getName()))
		{
			ECompoundEdit edit = new ECompoundEdit();
			if(srcE.getSheet() == desE.getSheet())
			{
				edit.end();
				return edit;
			}
			edit.addEdit(CommentCopier.createRangeUndoEdit(desE));
			edit.addEdit(ECopySheet.copySheetEdit(srcE.getSheet(), desE.getSheet()));
			if(!desE.getBook().isAutoShapeHide() && !RangeOps.isSharingActive(desE.getBook()))
			{
				edit.addEdit(copyShapes(clipItem, desE));
			}
			if(!desE.getBook().isRecovering())
			{
				edit.addEdit(CommentCopier.copyCommentsWithinBook(srcE, desE, false));
			}
			edit.end();
			return edit;
		}

		Worksheet sheet0 = srcE.getSheet();
		Worksheet sheet1 = desE.getSheet();

		ECompoundEdit edit = new ECompoundEdit();
		if(sheet0.getBook() == null)return null;
		Vector<BasicRange> oldMergeV_0 = null;
		if(sheet0 != null && sheet0.getParent() != null && sheet0.getMergeVector() != null)
		{
			Vector<BasicRange> mergeV = sheet0.getMergeVector();
			int count = mergeV.size();
			int m = count*4/3+1;
			oldMergeV_0 = new Vector<BasicRange>(m);
			for(int i = 0; i < count; i++)
			{
				BasicRange newBr = (BasicRange)mergeV.get(i).clone();
				oldMergeV_0.addElement(newBr);
			}
		}

		int samesheet = 0;	// 是否同一页面
		if( srcE.getBookName() == desE.getBookName()  && sheet0.getID() == sheet1.getID() )
		{
			samesheet = 1;
		}

		CopyRange cr1 = (CopyRange)desE;
		CopyRange cr = (CopyRange)srcE;
		int rowCount = cr.rowCount;
		int columnCount = cr.columnCount;

		boolean notRemove = false;
		if((srcE.isAsOneCell() && desE.isAsOneCell())	// 粘贴至一个单元格内
			||(samesheet == 1 && (columnCount == 16384 || rowCount == 65536))	// 同一页面的全行或全列复制
			|| sheet1.getParent().isRecovering()	// 恢复数据时，不拆分合并单元格
			)
		{
			notRemove = true;
		}
		if(!notRemove)	// 合并单元格处理
		{
			int startRow = cr1.row;
			int startColumn = cr1.column;
			if(CopyHelper.hasMergeOverlap(sheet1, startRow, startColumn,
					startRow+cr1.rowCount-1, startColumn+cr1.columnCount-1))
			{
				AwManager.showErrorKey("w10008");
				return null;
			}

			edit.addEdit(MergeOps.removeMergesInRange(sheet1,
					cr1.row, cr1.column, cr1.row+cr1.rowCount-1, cr1.column+cr1.columnCount-1));
		}

		// 通知业务插件
		Worksheet[] targetSheets = new Worksheet[]{sheet1};
		Worksheet[] sourceSheets = new Worksheet[]{sheet0};
		desE.getBook().fireFunChanged(targetSheets, desE.getMultiRange(), sourceSheets, srcE.getMultiRange(), 15, true, edit);
		Integer intpasteOpMode = pasteOpMode;
		srcE.getBook().fireFunChanged(sourceSheets, srcE.getMultiRange(), targetSheets, desE.getMultiRange(), intpasteOpMode, 13, true, null);

		edit.addEdit(ECut.verifySheetName(sheet0, sheet1, srcE, desE));
		edit.addEdit(GroupEditFactory.copyGroups(srcE, desE));	// 复制行与列组

		Rectangle rect = new Rectangle(cr1.row, cr1.column, cr1.rowCount, cr1.columnCount);
		if(samesheet == 0
				|| !(rect.intersects(cr.row, cr.column, cr.rowCount, cr.columnCount)))	// 不同页面或不相交的选区
		{
			if(!RangeOps.isSharingActive(desE.getBook()))
			{
				if(pasteOpMode == 0 || pasteOpMode == 8)
				{
					edit.addEdit(sheet1.clearRangeValidation(cr1.row, cr1.column, cr1.rowCount, cr1.columnCount));
				}
				else
				{
					sheet1.clearValidation(cr1.row, cr1.column, cr1.rowCount, cr1.columnCount);
					ConditionalFormatManager cfm = (ConditionalFormatManager)sheet1.getFunction(4);
					if(cfm != null)
					{
						cfm.adjustForMove(cr1.row, cr1.column, cr1.rowCount, cr1.columnCount);
					}
				}
			}
		}

		edit.addEdit(copyMerges(srcE, desE, false));	// 复制单元格合并属性

		edit.addEdit(new UndoEdit.RangeContentEdit(cr1.getSheet(), cr1.row, cr1.column, cr1.row+cr1.rowCount-1, cr1.column+cr1.columnCount-1));
		// 复制单元格
		copyCells(clipItem, desE, matchDestColWidth, pasteOpMode, srcOnlyValue, edit);

		// 复制单元格属性
		if(columnCount != 16384 && rowCount != 65536)
		{
			copyCellAttributes(srcE, desE, false, false);
		}
		else	// 整行或整列复制
		{
			edit.addEdit(CopyAttrEdits.createAttrEdit(srcE, desE, false));
		}
		edit.addEdit(setMergeAttr(desE));

		resetMergeFlags(srcE, desE, oldMergeV_0); // 选中区是横向或纵向扩大后，其下与右的相关联的单元格的合并标志清除

		if(RangeOps.isSharingActive(desE.getBook()))
		{
			edit.addEdit(new TrackOperate.MultiTrackEdit(desE.getBook(), TrackOperate.trackCount));

			TrackOperate.trackCount = 0;
			TrackOperate.warnedTooMany = false;
		}

		// 复制形状
		if(!(sheet1.getBook().isAutoShapeHide()) && !RangeOps.isSharingActive(desE.getBook()))
		{
			edit.addEdit(copyShapes(clipItem, desE));
		}

		// 复制批注
		if(!(sheet1.getParent().isRecovering()) && pasteOpMode != 8)
		{
			edit.addEdit(CommentCopier.copyCommentsWithinBook(srcE, desE, false));
		}

		if(pasteOpMode == 0)
		{
			edit.addEdit(RangeCopyHelper.copyValidations(sheet0, sheet1, cr.row, cr.column,
					cr.rowCount, cr.columnCount, cr1.row, cr1.column,
					cr1.rowCount, cr1.columnCount, false));
		}
		else if(pasteOpMode != 8)
		{
			RangeCopyHelper.copyValidationsEx(sheet0, sheet1, cr.row, cr.column,
					cr.rowCount, cr.columnCount, cr1.row, cr1.column,
					cr1.rowCount, cr1.columnCount, false, false);

			RangeCopyHelper.copyConditionalFormatsEx(sheet0, sheet1, cr.row, cr.column,
					cr.rowCount, cr.columnCount, cr1.row, cr1.column,
					cr1.rowCount, cr1.columnCount, false, false);
		}

		if(sheet0 != null && sheet0.getShapeModel() != null)
		{
			edit.addEdit(new SSShapeModelDataEdit(sheet0.getShapeModel()));
		}

		desE.getBook().fireFunChanged(targetSheets, desE.getMultiRange(), sourceSheets, srcE.getMultiRange(), intpasteOpMode, 15, false, edit);

		if(addLink)
		{
			edit.addEdit(CopyHelper.getLinkEdit(sheet1, desE));
		}

		edit.end();

		return edit;
	}

	/**
	 * 粘贴剪贴板单元格范围至当前选中区域的指定选区区域单元格为左上角单元格
	 * 的范围.(pasteMode 粘贴模式)
	 * */
	protected static UndoEdit2 pasteRangeWithMode( ClipItem clipItem, SheetViewInfo target, int pasteMode, boolean srconlyValue)
	{
		UndoEdit2 edit =   pasteWithOptions(clipItem, target, pasteMode,1,srconlyValue);
		if(target.getBook() != null && target.getSheet() != null)
		{
			Recalculator.onRangeChanged(target.getBook(), target.getSheet(),
						target.getRow(), target.getColumn(),
						target.getRow() + target.getRowsCount() - 1,
						target.getColumn() + target.getColumnsCount() - 1);
		}
		return edit;
	}

	/**
	 * 复制源范围形状至指定的目标范围.
	 * @param	clipItem	复制数据封装类对象
	 * @param	desE	目标视图信息
	 * @return UndoEdit2 添加形状的撤消单元封装类对象
	 */
	private static UndoEdit2 copyShapes(ClipItem clipItem, SheetViewInfo desE)
	{
		SheetViewInfo srcE = (SheetViewInfo)clipItem.getAssistant();
		Worksheet sheet0 = srcE.getSheet();
		if(sheet0 == null || sheet0.getParent() == null)
			return null;
		int[] shapeIds = ((SSShapeObjectManager)sheet0.getShapeModel()).loadObjectIds();	// 获得形状对象
		if(shapeIds == null || shapeIds.length == 0)
		{
			return null;
		}

		CopyRange crs = (CopyRange)srcE;
		int srcR1 = crs.row;
		int srcC1 = crs.column;
		int srcR2 = srcR1+crs.rowCount - 1;
		int srcC2 = srcC1+crs.columnCount - 1;
		BasicRange range0 = CopyHelper.getMergedRangeOf(crs.bookName, sheet0.getID(),
			srcR1, srcC1, srcR2, srcC2);
		srcR1 = range0.getStartRow();
		srcC1 = range0.getStartColumn();
		int rCount0 = range0.getRowCount();
		int cCount0 = range0.getColumnCount();

		Vector<ShapeObject> rangeObjects = ((SSShapeObjectManager)sheet0.getShapeModel()).getObjectsInRange(srcR1,
			range0.getEndRow(), srcC1, range0.getEndColumn(), true);	// 获得指定范围内的形状
		if(rangeObjects == null || rangeObjects.size() == 0)
			return null;

		Worksheet sheet1 = desE.getSheet();
		ECompoundEdit edit = new ECompoundEdit();

		CopyRange cd = (CopyRange)desE;
		int targetR1 = cd.row;
		int targetC1 = cd.column;
		int rowCount = cd.rowCount/rCount0;
		int colCount = cd.columnCount/cCount0;

		GraphicsMediator me = MainApp.getInstance().getActiveMediator();
		SheetView view = MainApp.getInstance().getActiveTable();

		int[] newId = new int[rangeObjects.size()];
		int objCount = 0;
		int reServing = rangeObjects.size();
		for(int i = 0; i < reServing; i++)
		{
			ShapeObject shape = rangeObjects.get(i);
			if(shape.getObjectType() == 16)
			{
				continue;
			}
			if(shape.getObjectType() == 1001)
			{
				continue;
			}
			if(shape.getObjectType() == 10)
			{
				continue;
			}
			if(shape.getCellPosition() >= 2)	// 不随单元格移动
				continue;
			if(!((crs.sheetID < 465537 || cd.sheetID >= 465537)
					&& (cd.sheetID < 465537 || crs.sheetID >= 465537)))
			{
				if( shape.getLinkRow() == 79 )
				{
					continue;
				}
			}
			boolean flag = false;
			if(((crs.sheetID >= 465537 && cd.sheetID < 465537)
				|| (cd.sheetID >= 465537 && crs.sheetID < 465537))
				&& (shape instanceof CompositeObject))
			{
				ShapeObject[] objects = ((CompositeObject)shape).getObjects();
				for(int k = 0; k < objects.length; k++)
				{
					if(objects[k].getObjectType() == 3)
					{
						flag = true;
						break;
					}
				}
			}
			if(flag)
			{
				continue;
			}
			int column = ((SSShapeObjectManager)sheet0.getShapeModel()).getObjectColumn(shape);
			newId[objCount++] = column;
		}

		for(int m = 0; m < rowCount; m++)
		{
			for(int n = 0; n < colCount; n++)
			{
				ShapeObject[] srcShapes = new ShapeObject[objCount];
				ShapeObject[] newShapes = new ShapeObject[objCount];
				for(int j = 0; j < objCount; j++)
				{
					ShapeObject shapeObject = (ShapeObject)sheet0.getAuxSheet().getCellObject(49, newId[j]);
					srcShapes[j] = shapeObject;
					int newColumnIndex = AttrUtil.copyCellObject(sheet0.getAuxSheet(),
						49, newId[j],
						sheet1.getAuxSheet(), 49, -1,
						536870912);
					newShapes[j] = (ShapeObject)sheet1.getAuxSheet().getCellObject(49, newColumnIndex);
					newShapes[j].setColumnNumber(newColumnIndex);
					int rowOffset = rCount0*m+targetR1-srcR1;
					int colOffset = cCount0*n+targetC1-srcC1;
					// 添加形状数据
					edit.addEdit((UndoEdit2)sheet1.getShapeModel().call(17,
						new int[]{newColumnIndex, rowOffset, colOffset, 0}));

					// 复制文本框对象数据
					Object obj1 = srcShapes[j].getDataByPointer();
					if(obj1 != null && obj1 instanceof EditorObserver && me != null)
					{
						((EditorObserver)obj1).registerListener(me);
					}
					if(obj1 != null && obj1 instanceof TextObjectEditor)
					{
						TextObjectEditor ed1 = (TextObjectEditor)obj1;
						ComposeElement element = ed1.getRange();
						ContentHolder object = ed1.getEWord().getDocument()
							.copy(srcE.getCommentBinder(), element);
						edit.addEdit(CopyHelper.executeCollect((TextObjectEditor)newShapes[j].getDataByPointer(), object,
							newShapes[j], false, view));
						if(view != null)
						{
							edit.addEdit(new ECopySheet.ConfigTextBoxEdit(newShapes[j],
								(TextObjectEditor)newShapes[j].getDataByPointer(),
								view.getMediator()
							));
						}
					}
					else if(newShapes[j] instanceof CompositeObject)
					{
						CompositeObject comp1 = (CompositeObject)newShapes[j];
						CompositeObject comp2 = (CompositeObject)srcShapes[j];
						ShapeObject[] objects = comp1.getObjects();
						ShapeObject[] srcObjects = comp2.getObjects();
						for(int k = 0; k < objects.length; k++)
						{
							Object obj2 = srcObjects[k].getDataByPointer();
							if(obj2 != null && obj2 instanceof TextObjectEditor)
							{
								TextObjectEditor ed2 = (TextObjectEditor)obj2;
								ComposeElement element = ed2.getRange();
								ContentHolder object = ed2.getEWord().getDocument()
									.copy(srcE.getCommentBinder(), element);
								edit.addEdit(CopyHelper.executeCollect((TextObjectEditor)objects[k].getDataByPointer(), object,
									objects[k], false, view));
								if(view != null)
								{
									edit.addEdit(new ECopySheet.ConfigTextBoxEdit(objects[k],
										(TextObjectEditor)objects[k].getDataByPointer(),
										view.getMediator()
									));
								}
							}
						}
					}
					else if(newShapes[j].getObjectType() == 3
							&& newShapes[j].getDataByPointer() instanceof ApplicationChart)
					{
						ApplicationChart chart = (ApplicationChart)newShapes[j].getDataByPointer();
						if(clipItem.getDataBinder().hasChartData() && clipItem.getDataBinder().isSourceLinked())
						{
							SeriesRangeBuilder.setAuxSheetName(sheet1, sheet1, chart.getIndex());
						}
					}

					((SSShapeObjectManager)sheet1.getShapeModel()).updateObjectBounds(newColumnIndex,
						rowOffset, colOffset, true);
				}
				ShapeHandleUtil.rebindConnectors(srcShapes, newShapes);
				edit.addEdit(sheet1.getParent().getLinkManager().copyLinks(clipItem, srcShapes, newShapes, sheet1.getAuxSheet()));
				TextControl.getTextHelper().pasteForSolidObjectLink(srcShapes, newShapes);
			}
		}

		((SSShapeObjectManager)desE.getSheet().getShapeModel()).getAutoShapeUtil().hideAll();

		edit.end();

		return edit;
	}

	/**
	 * 复制源范围单元格至指定的目标范围.
	 * @param	clipItem	复制数据封装类对象
	 * @param	desE	目标视图信息
	 * @param	edit	记录撤消单元的复合编辑
	 */
	private static void copyCells(ClipItem clipItem, SheetViewInfo desE, int pasteOpMode,int matchDestColumnWidth,
								 boolean srcOnlyValue,ECompoundEdit edit)
	{
		SheetViewInfo srcE = (SheetViewInfo)clipItem.getAssistant();
		CopyRange crs = (CopyRange)srcE;
		int curRow = crs.row;
		int curCol = crs.column;
		CopyRange crd = (CopyRange)desE;
		int rRow = crd.row;
		int rCol = crd.column;
		int rho0 = crs.rowCount;
		int cou0 = crs.columnCount;
		int curr = crd.rowCount/rho0;
		int curc = crd.columnCount/cou0;
		boolean isMulti = srcE.isMulti();

		SpreadsheetBook desBook = desE.getBook();
		SpreadsheetBook srcBook = srcE.getBook();
		Worksheet sheet1 = desE.getSheet();
		Worksheet sheet0 = srcE.getSheet();

		boolean notRemove = (new Rectangle(curRow, curCol, rho0, cou0)).intersects(rRow, rCol, crd.rowCount, crd.columnCount);
		boolean sameArea = (curRow == rRow && curCol == rCol && rho0 == crd.rowCount && cou0 == crd.columnCount);
		int rowCount = rho0;
		int columnCount = cou0;
		if(columnCount == 16384)	// 全行复制
		{
			columnCount = Math.max(crs.usedColumnsCount, sheet1.getMaxColumn());
		}
		if(rowCount == 65536)		// 全列复制
		{
			rowCount = Math.max(crs.usedRowsCount, sheet1.getMaxRow());
		}

		boolean isChanged = false;	// 修订模式下记录单元格改变
		if(RangeOps.isSharingActive(desBook) && !UndoHelper.skipRangeEdits)
		{
			isChanged = true;
		}
		boolean samesheet = false;
		if(srcE.getBookName() == desE.getBookName()  && sheet0.getID() == sheet1.getID())
		{
			samesheet = true;
		}
		boolean bStore = false;
		if(sheet1.getID() >= 465537)
			bStore = true;

		if(clipItem.getSourceObjectType() == -1)
		{
			return;
		}

		SpreadsheetBook linkBook = clipItem.getDataBinder().getDocumentInfo();
		DoorsWorkbook srcDoors = sheet0.getParent();
		DoorsWorkbook desDoors = sheet1.getParent();
		if(samesheet && notRemove && !sameArea)
		{
			srcE.saveBinder(null);
		}

		boolean allowSpeedUp = false;	// 是否采用共享公式方式（不少于5个区域的复制）
		if(!isMulti && (rowCount == 1 && columnCount == 1) && (curr*curc >= 5))
		{
			allowSpeedUp = true;
		}

		int commentCount =  0;
		FormulaRange sharedData = null;
		CellModel sharedAttr = null;

		boolean dataSaved = srcE.isDataSaved();
		boolean setCustomWidth = desBook.getPasteManager().isMatchColumnWidth();
		RowColumnFormat headRCF = CellFactory.getHeaderItem(sheet0.getGlobalColumnWidth(),
				sheet0.isColumnHide() ? 1 : 0, 0, Theme.textColor.getRGB());
		for(int i = rowCount-1; i >= 0; i--)
		{
			for(int j = columnCount-1; j >= 0; j--)
			{
				CellModel attr = srcE.getCell(null, i, j);
				if(sharedAttr == null && allowSpeedUp && attr != null)
				{
					Object value = attr.getCellValue();
					if(value instanceof SheetFormula && ((SheetFormula)value).getFormulaType() == 0)
					{
						SheetFormula rf = (SheetFormula)((DoorsAttribute)value).clone();

						sharedData = new SharedData(sheet1, curRow, curCol,
								rRow, rCol,
								rRow+curr-1,
									rCol+curc-1, rf);

						sharedData.setIndex(sheet1.getSharedFormulaIndex(sharedData));
						DepUtil.recalcFormulaAt((Sheet)sheet1, rRow, rCol, sharedData, true);

						sharedAttr = (CellModel)((DoorsAttribute)CellFactory.createCell(null, attr.getAttrIndex()))
								.clone(sheet0, -1, sheet1, -1, 0);
					}
				}

				boolean normalCopy = !(attr instanceof ExtendedCell)
					&& !(attr != null && attr.getCellValue() instanceof Picture)
					&& !(attr != null && attr.getCellValue() instanceof ApplicationChart)
					&& !(pasteOpMode > 1)
					&& !(attr != null && attr.getCellValue() instanceof SheetFormula)
					&& !(attr != null && attr.getCellValue() instanceof AttrHelper)
					;
				boolean commentApply = false;
				boolean commentVisible = false;
				int comKeyId = -1;
				if(attr != null && (attr instanceof ExtendedCell) && sheet0.getParent() != null)
				{
					// 32716：批注引用，32709：批注键
					int oldCommentId = attr.getExtAttrValue(32716);
					boolean commentExist = SheetUtils.checkFlag(oldCommentId);

					comKeyId = attr.getExtAttrValue(32709);
					commentExist |= SheetUtils.checkFlag(comKeyId);
					if(commentExist)
					{
						if(desDoors.isRecovering())	// 恢复数据过程中不能复制批注
							continue;
						ShapeObject comment = sheet0.getComment(oldCommentId);
						if(comment == null)
							comment = sheet0.getComment(comKeyId);
						if(comment != null)
						{
							commentApply = true;
							commentVisible = comment.getCommentVisible() == 1;
							if(!SheetUtils.checkFlag(comKeyId))
							{
								comKeyId = oldCommentId;
							}
						}
						else
						{
							attr = attr.delExtAttrValue(32716).delExtAttrValue(32709);
							comKeyId = -1;
						}
					}
				}
				boolean firstWidth = true;
				for(int m = curr - 1; m >= 0; m--)
				{
					for(int n = curc - 1; n >= 0; n--)
					{
						boolean lastCell = m == (curr-1) && n == (curc-1);
						int dRow = rRow+rowCount*m+i;
						int dCol = rCol+columnCount*n+j;
						if(setCustomWidth && firstWidth)	// 设置粘贴区域的列宽
						{
							RowColumnFormat rowColFmt;
							rowColFmt = sheet0.getColumnHeader(curCol + j);
							if(rowColFmt == null)
							{
								rowColFmt = headRCF;
							}
							edit.addEdit(sheet1.setColumnWidth(dCol, rowColFmt.getColumnWidth(), rowColFmt.isManualModify()));
						}
						CellModel oldCell = sheet1.getCell(dRow, dCol);
						Object oldValue = null;
						if(oldCell != null)
						{
							oldValue = oldCell.getCellValue();
						}
						if(oldValue instanceof Media)
						{
							CopyHelper2.releaseMedia(oldValue);
						}

						CellModel dataAttr = null;
						if(normalCopy)
						{
							if(attr == null)
							{
								dataAttr = null;
							}
							else if(sharedAttr != null)
							{
								SheetFormula sf = sharedData.getSharedFormula();
								FormulaUtil.setCellValue(sf, sharedData.getFormula().getValue());
								dataAttr = sharedAttr.setCellValue(sf);
							}
							else
							{
								if(srcE.getBookName() == desE.getBookName() && ((samesheet && !dataSaved) || !(attr.getCellValue() instanceof ComposeElement)))
								{
									dataAttr = (CellModel)((DoorsAttribute)attr).clone(sheet0, -1, sheet1, -1, 0);
								}
								else if(srcDoors == null && linkBook == null)
								{
									dataAttr = CellFactory.createCell(attr.getCellValue());
								}
								else
								{
									dataAttr = (CellModel)((DoorsAttribute)attr).clone(sheet0, -1, sheet1, -1, 0);
								}
							}

							if(pasteOpMode > 1 && dataAttr != null)
							{
								ComposeElementKit.refreshCellValue(dataAttr, sheet1);
							}
						}
						else
						{
							int flag = 0;	// 批注复制标志
							if(commentApply)
							{
								if(!commentVisible && (!lastCell || samesheet) && !dataSaved)
								{
									flag = 1073741824;
								}
								else
								{
									flag = 1342177280;
								}
							}
							if(srcDoors == null)
							{
								if(linkBook == null)
								{
									dataAttr = CellFactory.createCell(attr.getCellValue());
								}
								else
									dataAttr = attr == null ? null : (CellModel)attr.clone(sheet0, -1, sheet1, -1, flag, false);
							}
							else
							{
								if(attr == null)
								{
									dataAttr = null;
								}
								else if(sharedAttr != null)
								{
									SheetFormula sf = sharedData.getSharedFormula();
									FormulaUtil.setCellValue(sf, sharedData.getFormula().getValue());
									dataAttr = sharedAttr.setCellValue(sf);
								}
								else
								{
									dataAttr = (CellModel)attr.clone(sheet0, -1, sheet1, -1, flag, srcOnlyValue);
								}
							}
							if((matchDestColumnWidth == 1
									||  matchDestColumnWidth == 2)
								&&  dataAttr instanceof ExtendedCell)
							{
								dataAttr = CellFactory.createCell(dataAttr.getCellValue(), dataAttr.getAttrIndex());
							}

							if(pasteOpMode > 1 && dataAttr != null)
							{
								ComposeElementKit.refreshCellValue(dataAttr, sheet1);
							}
						}	  // end if normalCopy
						if(oldCell instanceof ExtendedCell && !desDoors.isRecovering() ) // 恢复数据过程中不能删除批注
						{
							int oldCommentId1 = oldCell.getExtAttrValue(32716);
							if(SheetUtils.checkFlag(oldCommentId1))
							{
								ShapeObject comment = sheet1.getComment(oldCommentId1);
								if(comment != null && comment.getCommentVisible() == 1)
								{
									edit.addEdit(sheet1.getShapeModel().removeObject(comment, 0));
									commentCount = 1;
								}
							}
						}
						sheet1.setDoorsUnit(dRow, dCol, dataAttr, commentApply ? 1 : 0);
						if(bStore)
						{
							sheet1.deleteHyperLink(dRow, dCol);
						}
						if(commentApply && !commentVisible)
						{
							if((dataAttr != null) && (dataAttr instanceof ExtendedCell))
							{
								ExtendedCell newAttr = (ExtendedCell)dataAttr;
								if(lastCell && !samesheet)
								{
									if(curr != 1 || curc != 1)
									{
										comKeyId = newAttr.getExtAttrValue(32716);
										newAttr.setExtAttrValue(32709, comKeyId);
										dataAttr = newAttr.delExtAttrValue(32716);
										sheet1.setDoorsUnit(dRow, dCol, dataAttr, 1);
									}
								}
								else if(!dataSaved)
								{
									dataAttr = newAttr.setExtAttrValue(32709, comKeyId);
									sheet1.setDoorsUnit(dRow, dCol, dataAttr);

									CellModel srcAttr = null;
									if((sheet0 != null) && (srcDoors != null))
									{
										srcAttr = sheet0.getCell(curRow+i, curCol+j);
									}
									if(srcAttr != null && srcAttr instanceof ExtendedCell && lastCell)
									{
										edit.addEdit(new UndoEdit.RangeContentEdit(sheet0, curRow+i, curCol+j, curRow+i, curCol+j));
										srcAttr.setExtAttrValue(32709, comKeyId);
										sheet0.setDoorsUnit(curRow+i, curCol+j, srcAttr.delExtAttrValue(32716), 1);
									}
								}
								else
								{
									sheet1.setDoorsUnit(dRow, dCol, dataAttr);
								}
							}
						}
						Object newValue = null;
						if(dataAttr != null)
							newValue = dataAttr.getCellValue();

						if(sharedAttr == null && newValue instanceof SheetFormula)
						{
							int rowOffset = rRow+rowCount*m - curRow;
							int colOffset = rCol+columnCount*n - curCol;
							SheetFormula sf = (SheetFormula)newValue;
							Object movedValue;
							if(srcOnlyValue && !isMulti && sheet0 != null && sheet0.getParent() != null
									&& !srcE.isFormCopy())
							{
								int srcRow = curRow+i;
								int srcCol = curCol+j;
								if(sf.getFormulaType() == 1)	// 共享公式
								{
									FormulaRange srcShared = sheet0.getSharedData(sf.getIndex());
									if(srcShared == null)
									{
										movedValue = null;
									}
									else
									{
										SheetFormula offsetFormula = app.calc.function.FormulaUtil.rebuildFormula(srcShared.getFormula(),
												srcCol - srcShared.getFormulaCol(), srcRow - srcShared.getFormulaRow(),
												srcShared.getSheet(), srcRow, srcCol, true);
										offsetFormula.setValue(sf.getValue());
										sf = offsetFormula;
										movedValue = app.calc.function.FormulaUtil.moveFormula(desBook, srcBook, sf, sheet1, sheet0,
												srcRow, srcCol, srcRow + rowOffset, srcCol + colOffset, false);
									}
								}
								else
								{
									movedValue = app.calc.function.FormulaUtil.moveFormula(desBook, srcBook, sf, sheet1, sheet0,
											srcRow, srcCol, srcRow + rowOffset, srcCol + colOffset, false);
								}
							}
							else
							{
								movedValue = ValueCopier.copyValue(sf);
							}
							sheet1.setCellValue(dRow, dCol, movedValue);
						}
						else if(newValue instanceof AttrHelper)
						{
							if(sheet0 != null && srcDoors != null)
								sheet1.setCellValue(dRow, dCol, ((AttrHelper)newValue).convert(srcDoors));
							else
								sheet1.setCellValue(dRow, dCol, null);
						}
						else if(newValue instanceof ApplicationChart)
						{
							ApplicationChart newAppChart = (ApplicationChart)newValue;
							Chart chart = newAppChart.getModelChart();
							if(chart != null)
							{
								chart.justSave(desDoors.getMainSave(), newAppChart.getSheet(), newAppChart.getIndex(), 0, false, 0);
							}
						}
						if(isChanged)
						{
							Object[] trackArgs = new Object[]{HistoryLabels.cellChange, sheet1.getID(), oldValue,
									sheet1.getCellValue(dRow, dCol), dRow, dCol, desBook};
							int trackIndex = TrackOperate.recordTrackChange(desBook,
									(ChangeRecord)ClassFactory.newInstance("emo.ss.model.data.TrackObject", trackArgs));
							sheet1.setExtAttrIndex(dRow, dCol, 16249, trackIndex);
						}
					}
					firstWidth = false;
				}
			}
			setCustomWidth = false;
		}

		PasteLinkHelper.updateLinksInRange(rRow, rCol, crd.rowCount, crd.columnCount, sheet1);

		if(commentCount != 0)
			sheet1.fireEvents(131072L);

	}

	protected static UndoEdit2 copyMerges(SheetViewInfo k1, SheetViewInfo k2, boolean b3)
	{
		CopyRange crs = (CopyRange)k1;
		Vector<BasicRange> oldMergeV = crs.getMergeVector();
		if(oldMergeV == null || oldMergeV.size() == 0)
			return null;
		if(RangeOps.isSharingActive(k2.getBook()))
		{
			return null;
		}
		ECompoundEdit edit = new ECompoundEdit();
		CopyRange cr = (CopyRange)k1;
		int currow = cr.row;
		int curcol = cr.column;
		CopyRange crd = (CopyRange)k2;
		int tarow = crd.row;
		int tarcol = crd.column;
		int rCount = cr.rowCount;
		int cCount = cr.columnCount;
		int trow = crd.rowCount;
		int tcol = crd.columnCount;

		Worksheet masterSheet = k2.getSheet();
		Vector<BasicRange> selectV = masterSheet.getSelectVector();
		boolean selectFlag = MergeOps.canMergeAllChecked(new Worksheet[]{masterSheet}, selectV, false);
		if(!selectFlag)
			return null;

		int rem1 = 0;
		int rem2 = 0;
		if(b3)
		{
			rem1 = trow%cCount;
			rem2 = tcol%rCount;
		}
		else
		{
			rem1 = trow%rCount;
			rem2 = tcol%cCount;
		}
		if( (b3 ? trow < cCount : trow < rCount) )
		{
			rem1 = 0;
		}
		if( (b3 ? tcol < rCount : tcol < cCount) )
		{
			rem2 = 0;
		}
		int crow = 0;
		int ccol = 0;
		if(b3)
		{
			crow = trow/cCount;
			ccol = tcol/rCount;
		}
		else
		{
			crow = trow/rCount;
			ccol = tcol/cCount;
		}
		if( (b3 ? trow < cCount : trow < rCount) )
		{
			crow = 1;
		}
		if( (b3 ? tcol < rCount : tcol < cCount) )
		{
			ccol = 1;
		}

		int cnt = oldMergeV.size();
		if(rem1 > 0)	// 目标区域不能被整除时
			crow++;
		if(rem2 > 0)
			ccol++;

		edit.addEdit(new UndoEdit.MergeEdit(masterSheet));

		int r1, r2, c1, c2, v1, v2;
		for(int j = 0; j < crow; j++)
		{
			for(int k = 0; k < ccol; k++)
			{
				int row = 0;
				int col = 0;
				if(b3)
				{
					row = tarow+cCount*j;
					col = tarcol+rCount*k;
				}
				else
				{
					row = tarow+rCount*j;
					col = tarcol+cCount*k;
				}
				for(int i = 0; i < cnt; i++)
				{
					BasicRange br = oldMergeV.get(i);
					r1 = br.getRowCount();
					c1 = br.getColumnCount();
					if(j+1 == crow && rem1 > 0)	// 处理多余出来的行
					{
						r1 = rem1;
					}
					if(k+1 == ccol && rem2 > 0)		// 处理多余出来的列
					{
						c1 = rem2;
					}
					r2 = br.getStartRow();
					c2 = br.getStartColumn();
					if(b3)
					{
						v1 = row+c2-curcol;
						v2 = col+r2-currow;
						if(r1 > tcol)
						{
							r1 = tcol;
						}
						if(c1 > trow)
						{
							c1 = trow;
						}
						if(r1 != 1 || c1 != 1)
						{
							masterSheet.mergeCellsForCopy(v1, v2, c1, r1);
						}
					}
					else
					{
						v1 = row+r2-currow;
						v2 = col+c2-curcol;
						if(r1 > trow)
						{
							r1 = trow;
						}
						if(c1 > tcol)
						{
							c1 = tcol;
						}
						if( !(r1 == 1 && c1 == 1)
							&& (v1+r1 <= tarow+trow)
							&& (v2+c1 <= tarcol+tcol) )
						{
							masterSheet.mergeCellsForCopy(v1, v2, r1, c1);
						}
					}
				}
			}
		}
		masterSheet.setMergeVector(masterSheet.getMergeVector());

		edit.end();

		return edit;

	}

	/**
	 * 设置合并单元格属性
	 * @param dst 目标视图信息
	 * @return UndoEdit2 可撤消单元
	 */
	static UndoEdit2 setMergeAttr(SheetViewInfo dst)
	{
		Worksheet sheet = dst.getSheet();
		if(sheet == null)
			return null;

		String bookName = dst.getBookName();
		int sheetID = dst.getSheetID();
		CopyRange cr = (CopyRange)dst;
		int r1 = cr.row;
		int c1 = cr.column;
		int rCount = cr.rowCount;
		int cCount = cr.columnCount;

		boolean marged = CopyHelper.isMergedAtRange(bookName, sheetID, r1, c1, rCount, cCount);
		if(marged)
		{
			DCellAttr da1 = sheet.getAttribute(r1, c1);
			if(da1 != null && da1.isMerge)
			{
				BasicRange range = sheet.getMergeCell(r1, c1);
				if(range != null)
				{
					int sR = range.r0();
					int sC = range.c0();
					int eR = range.r1();
					int eC = range.c1();
					return CellAttrUtil.applyRangeAttrWithFit(sheet.getBook(), sheet, sR, sC, eR, eC,
																			da1, 4);
				}
			}
			else
			{
				// 设置一个默认对齐方式的合并单元格属性
				DCellAttr newDa = new DCellAttr();
				newDa.isMerge = true;
				newDa.setMerge = true;
				newDa.hasHorAlign = true;
				newDa.horAlign = 2;
				newDa.hasVerAlign = true;
				newDa.verAlign = 1;
				sheet.addCellFormat(r1, c1, newDa, 0);
			}
		}
		return null;
	}

	/**
	 * 复制单元格属性
	 * @param srcE 源视图信息
	 * @param desE 目标视图信息
	 * @param isFilter 只复制有值单元格的属性
	 * @param isTranspose 是否转置
	 */
	protected static void copyCellAttributes(SheetViewInfo srcE, SheetViewInfo desE, boolean isFilter, boolean isTranspose)
	{
		Worksheet sheet0 = srcE.getSheet();
		Worksheet sheet1 = desE.getSheet();
		if(sheet0 == null || sheet1 == null || sheet0.getParent() == null)
			return ;

		CopyRange crs = (CopyRange)srcE;
		int curRow = crs.row;
		int curCol = crs.column;
		int rho0 = crs.rowCount;
		int cou0 = crs.columnCount;
		CopyRange crd = (CopyRange)desE;
		int rRow = crd.row;
		int rCol = crd.column;
		int rRow1 = rRow + crd.rowCount - 1;
		int rCol1 = rCol + crd.columnCount - 1;
		int curr = 0;
		int curc = 0;
		if(isTranspose)
		{
			curr = crd.rowCount/cou0;
			curc = crd.columnCount/rho0;
		}
		else
		{
			curr = crd.rowCount/rho0;
			curc = crd.columnCount/cou0;
		}
		// 单个单元格复制到整行或整列时，只复制到有数据的范围
		if((rho0 == 1) && (cou0 == 1))
		{
			if(curr == 65536)
				curr = Math.min(curr, sheet1.getMaxDataRow());
			if(curc == 16384)
				curc = Math.min(curc, sheet1.getMaxDataColumn());
		}

		boolean resetValue = sheet1.getBook().getResetFlag();
		boolean hint = false;	// 是否同一工作簿
		if(srcE.getBookName() == desE.getBookName())
			hint = true;

		boolean samesheet = hint && sheet0.getID() == sheet1.getID();
		sheet1.getBook().resetFlag(false);

		byte manmod = sheet1.getManModify();
		sheet1.setManModify((byte)17);	// 复制单元格属性
		CellAttrSource libSet = sheet1.getBook().getLibSet();// 属性库
		try{
		SharedAttrLib lib1 = sheet0.getParent().getSharedAttrLib();// 属性库
		SharedAttrLib lib2 = sheet1.getParent().getSharedAttrLib();
		int attr1 = sheet0.getAttrIndex();
		if(attr1 != -1)
		{
			attr1 = sheet0.getAttrIndex();
			if (!hint)
				attr1 = SharedAttrLib.transferAttr(lib1, lib2, 268435484, attr1, 0);
		}

		for(int j = rho0-1; j >= 0; j--)
		{
			int attr3 = sheet0.getRowAttrIndex(curRow+j);
			if(attr3 != -1 && !hint)
				attr3 = SharedAttrLib.transferAttr(lib1, lib2, 268435484, attr3, 0);

			for(int i = cou0-1; i >= 0; i--)
			{
				int attr2 = sheet0.getColAttrIndex(curCol+i);
				if(attr2 != -1 && !hint)
					attr2 = SharedAttrLib.transferAttr(lib1, lib2, 268435484, attr2, 0);

				if(attr1 == -1 && attr2 == -1 && attr3 == -1)
					continue;

				CellModel cell = sheet0.getCell(curRow+j, curCol+i);
				if(isFilter && (cell == null || cell.getCellValue() == null))
				{
					continue;
				}
				if(cell != null && cell.getAttrIndex() != -1)
				{
					continue;
				}

				for(int m = curr; m >= 0; m--)
				{
					int row = 0;
					if(isTranspose)
					{
						row = cou0*m+rRow+i;
					}
					else
					{
						row = rho0*m+rRow+j;
					}
					if(row > rRow1)
						continue;
					for(int n = curc; n >= 0; n--)
					{
						int col = 0;
						if(isTranspose)
						{
							col = rCol+rho0*n+j;
						}
						else
						{
							col = rCol+cou0*n+i;
						}
						if(col > rCol1)
							continue;

						if(attr3 == -1 && attr2 == -1)
						{
							if(attr1 != -1 && !samesheet)
								sheet1.setAttrIndex(row, col, ((EditDispatcher)libSet).appendMerge(attr1, sheet1.getAttrIndex(row, col), (short)8),
									1024);
						}
						else
						{
							int at = attr3 != -1 ? attr3 : attr2;
							sheet1.setAttrIndex(row, col, ((EditDispatcher)libSet).appendMerge(at, sheet1.getAttrIndex(row, col), (short)8), 1024);
						}
					}
				}
			}
		}
		}finally
		{
			sheet1.setManModify(manmod);
			sheet1.getBook().resetFlag(resetValue);
		}
	}

	private static boolean abortDrop(ECompoundEdit edit)
	{
		edit.end();
		edit.undo();
		return false;
	}

	public static boolean dragDropPaste(int sRow, int sCol,
								 int rCount, int cCount,
								 int tRow, int tCol,
								 SpreadsheetBook srcBook, SpreadsheetBook desBook)
	{
		// 在粘贴之后，再一次给定选择区域。
		Vector<BasicRange> curSelectV = new Vector<BasicRange>();
		BasicRange br =new BasicRange(tRow, tCol, tRow + rCount - 1, tCol + cCount - 1);
		curSelectV.add(br);
		String srcName = srcBook.getBookName();
		String desName = desBook.getBookName();
		Vector<BasicRange> oldSelectV = desBook.getSelectVector();	// 保存选择区
		{
			int[] srcS = srcBook.getSelectID();
			int desS = desBook.getSheetIndex(desBook.getSheet());
			int[] _desS = new int[srcS.length];
			_desS[0] = desS;
			if(srcName != desName)	// 非同一工作簿,需要选择一定数量的工作表
			{
				for(int i = 1; i < srcS.length; i++)
				{
					int index = desS+i;
	 				if(desBook.getSheetFromIndex(index) == null)
	 				{
	 					AwManager.showErrorKey("w10005");
	 					return false;
	 				}
					_desS[i] = index;
				}
				desBook.setSelectSheetsIndex(_desS);
			}
			else
			{
				_desS = desBook.getSelectSheetsIndex();
			}

			ECompoundEdit edit = new ECompoundEdit();

			for(int i = srcS.length-1; i >= 0; i--)		// 按照页签顺序，反向过来
			{
				int id = srcS[i];
				Worksheet master = desBook.getSheetFromIndex(_desS[i]);
				int sheetId =  master.getID();
				ClipItem clipItem = CopyHelper2.createClipItem(srcName, id, sRow, sCol, rCount, cCount);
				SheetViewInfo desE = CopyHelper2.createRange(desName, sheetId, tRow, tCol, rCount, cCount);

				if(desBook.canOperate(new Worksheet[]{master}, new BasicRange[]{new BasicRange(tRow, tCol, tRow+rCount-1, tCol+cCount-1)},
							(SheetViewInfo)clipItem.getAssistant(), 15,0) != null
					)
				{
					return abortDrop(edit);
				}

				String msg = desE.pastable((byte)-1);
				if( msg != "CORRECT")
				{
					AwManager.showErrorKey(msg);
					return abortDrop(edit);
				}

				if(RangeOps.checkPasteLinkState(desBook.getSheetFromIndex(_desS[i]), tRow, tCol, rCount, cCount) == 2)
					return abortDrop(edit);

				String data = CopyHelper.buildRangeText(srcName, id, sRow, sCol, rCount, cCount);

				if(RangeOps.isSharingActive(desBook) && data != null)
				{
					for(int k = 0; k < data.length()/5; k++)
					{
						if(data.charAt(k*5) == '\u0002')
						{
							AwManager.showErrorKey("w11031");
							return abortDrop(edit);
						}
					}
				}
				edit.addEdit(MultiCalculationSupport.createUndo(desBook));
				edit.addEdit(pasteWithOptions(clipItem, desE, 0,1,true));

				if(data !=null)
		 		{
		 			edit.addEdit(CopyHelper.pasteRangeDefault(tRow-sRow, tCol-sCol, rCount, cCount,
							rCount, cCount, data, desName, master, false));
		 		}
			}

			for(int i = 0; i < srcS.length; i++)
			{
				Worksheet s = desBook.getSheet(desBook.getSheetFromIndex(_desS[i]).getID());
				if(s != null)
				{
					Recalculator.onRangeChanged(desBook, s,
						tRow, tCol, tRow + rCount - 1, tCol + cCount - 1);
				}
			}

	 		if(desBook.getSheet()!=null)
				desBook.getSheet().fireEvents(1073741824L);
			desBook.getSheet().fireEvents(16777216L);

			CopyHelper2.clearCopyState();

			int[] _selects = desBook.getSelectSheetsIndex();
			for(int i = 0; i < _selects.length; i++)
			{
				Worksheet _sheet = desBook.getSheetFromIndex(_selects[i]);
		 		if(_sheet != null)
				{
					_sheet.setActiveCell(tRow, tCol); // 激活单元格设为左上角
					_sheet.setSelectVector(curSelectV, true);
				}
			}

			edit.end();	// 结束单元操作
			UndoHelper.recordEdit(edit, desBook, "拖放");

			ECompoundEdit ue = (ECompoundEdit)UndoHelper.getCurrentUndoManager().editToBeUndone();
			if(ue != null)
			{
				((SSStateEdit)ue).setSelectVector(oldSelectV, curSelectV);
			}

			return true;
		}
	}

	private static UndoEdit2 pasteIntoSheets(int sRow, int sCol,
								 int rCount, int cCount,
								 int tRow, int tCol,
								 SpreadsheetBook srcBook, SpreadsheetBook desBook)
	{
		// 在粘贴之后，再一次给定选择区域。
		Vector<BasicRange> curSelectV = new Vector<BasicRange>();
		BasicRange br =new BasicRange(tRow, tCol, tRow + rCount - 1, tCol + cCount - 1);
		curSelectV.add(br);
		String srcName = srcBook.getBookName();
		String desName = desBook.getBookName();
		{

			int[] srcS = srcBook.getSelectID();
			int desS = desBook.getSheetIndex(desBook.getSheet());
			int[] _desS = new int[srcS.length];
			_desS[0] = desS;
			if(srcName != desName)
			{
				for(int i = 1; i < srcS.length; i++)
				{
					int index = desS+i;
	 				if(desBook.getSheetFromIndex(index) == null)
	 				{
	 					AwManager.showErrorKey("w10005");
	 					return null;
	 				}
					_desS[i] = index;
				}
				desBook.setSelectSheetsIndex(_desS);
			}
			else
			{
				_desS = desBook.getSelectSheetsIndex();
			}

			ECompoundEdit edit = new ECompoundEdit();

			for(int i = srcS.length-1; i >= 0; i--)		// 按照页签顺序，反向过来
			{
				int id = srcS[i];
				Worksheet master = desBook.getSheetFromIndex(_desS[i]);
				int sheetId =  master.getID();
				ClipItem clipItem = CopyHelper2.createClipItem(srcName, id, sRow, sCol, rCount, cCount);
				SheetViewInfo desE = CopyHelper2.createRange(desName, sheetId, tRow, tCol, rCount, cCount);

				String msg = desE.pastable((byte)-1);
				if( msg != "CORRECT")
				{
					AwManager.showErrorKey(msg);
					abortDrop(edit);
					return null;
				}

				if(RangeOps.checkPasteLinkState(desBook.getSheetFromIndex(_desS[i]), tRow, tCol, rCount, cCount) == 2)
				{
					abortDrop(edit);
					return null;
				}

				String data = CopyHelper.buildRangeText(srcName, id, sRow, sCol, rCount, cCount);

				if(RangeOps.isSharingActive(desBook) && data != null)
				{
					for(int k = 0; k < data.length()/5; k++)
					{
						if(data.charAt(k*5) == '\u0002')
						{
							AwManager.showErrorKey("w11031");
							abortDrop(edit);
							return null;
						}
					}
				}

				edit.addEdit(MultiCalculationSupport.createUndo(desBook));
				edit.addEdit(pasteWithOptions(clipItem, desE, 0,1,true));

				if(data !=null)
		 		{
		 			edit.addEdit(CopyHelper.pasteRangeDefault(tRow-sRow, tCol-sCol, rCount, cCount,
							rCount, cCount, data, desName, master, false));
		 		}
			}

			for(int i = 0; i < srcS.length; i++)
			{
				Worksheet s = desBook.getSheet(desBook.getSheetFromIndex(_desS[i]).getID());
				if(s != null)
				{
					Recalculator.onRangeChanged(desBook, s, tRow, tCol,
							tRow + rCount - 1, tCol + cCount - 1);
				}
			}

	 		if(desBook.getSheet()!=null)
				desBook.getSheet().fireEvents(1073741824L);
			desBook.getSheet().fireEvents(16777216L);

			CopyHelper2.clearCopyState();

			int[] _selects = desBook.getSelectSheetsIndex();
			for(int i = 0; i < _selects.length; i++)
			{
				Worksheet _sheet = desBook.getSheetFromIndex(_selects[i]);
		 		if(_sheet != null)
				{
					_sheet.setActiveCell(tRow, tCol); // 激活单元格设为左上角
					_sheet.setSelectVector(curSelectV, true);
				}
			}

			edit.end();	// 结束单元操作

			return edit;
		}
	}

	/**
	 * 插入并粘贴
	 * @param sRow 粘贴源区域首行索引
	 * @param sCol 粘贴源区域首列索引
	 * @param rCount 粘贴区域行数
	 * @param cCount 粘贴区域列数
	 * @param tRow 粘贴目标区域首行索引
	 * @param tCol 粘贴目标区域首列索引
	 * @param isHorizontal 插入方向
	 * @param srcBook 粘贴源工作簿
	 * @param desBook 粘贴目标工作簿
	 */
	public static void insertAndPaste(int sRow, int sCol,
								 int rCount, int cCount,
								 int tRow, int tCol,
	 							 boolean isHorizontal,
								 SpreadsheetBook srcBook, SpreadsheetBook desBook)
	{

		Vector<BasicRange> oldSelectV = desBook.getSelectVector();	// 撤消粘贴后恢复原来的选择区数据
 		boolean moveColumn = true;
		Vector<BasicRange> vector = new Vector<BasicRange>();
		vector.add(new BasicRange(
   		    	tRow, tCol, tRow+rCount-1, tCol+cCount-1));
		if(rCount == 65536 || cCount == 16384)
			moveColumn = false;
		if(!RangeOps.canApplyFormat(desBook, (moveColumn ?1:0)<<1|(isHorizontal ?1:0), vector))
		{
			return;
		}

		UndoEdit2 iEdit = desBook.insertRangeWithUndo(moveColumn, isHorizontal, vector);

		if(iEdit == null)
			return ;

		if(isHorizontal && tRow < sRow && sCol == tCol)
		{
			sRow += rCount;
		}
		if(!isHorizontal && tCol < sCol && sRow == tRow)
		{
			sCol += cCount;
		}

		UndoEdit2 pEdit = pasteIntoSheets(sRow, sCol, rCount, cCount, tRow, tCol, srcBook, desBook);
		if(pEdit == null && iEdit != null)    // 如未成功，则撤消插入数据
		{
			iEdit.undo();
			return;
		}
		ECompoundEdit edit = new ECompoundEdit();
		edit.addEdit(iEdit);
		edit.addEdit(pEdit);
		edit.end();
		UndoHelper.recordEdit(edit, desBook, "插入复制单元格");

		ECompoundEdit se = (ECompoundEdit)UndoHelper.getCurrentUndoManager().editToBeUndone();
		if(se != null)
		{
			((SSStateEdit)se).setSelectVector(oldSelectV);	 // 撤消时恢复粘贴前选择区状态
		}
	}

}

package emo.spreadsheet;

import com.android.java.awt.Color;
import com.cydetia.swing.event.EventListenerList;
import app.calc.function.FormulaCalculator;
import app.editor.ObjectManager;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.SheetUtils;
import emo.commonkit.isf.EncodeInput;
import emo.commonobj.AttrHelper;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import app.commonobj.style.FontColorUtil;
import emo.doors.AttributedObject;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DelegatingSheet;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.MSheetEventListener;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.DataValidation;
import emo.ss.model.ValidationRange;
import emo.ss.model.ValidationUtils;
import emo.ss.model.state.SheetView;
import emo.ss.model.pivot.model.PivotFunction;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.pastelink.LinkShifter;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.filter.AutoFitter;
import emo.ss.filter.CalcServices;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;
import emo.ss1.undo.UndoEdit;
import java.util.List;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class Sheet extends BaseSheet implements CellAttributeSet, AttributedObject, Worksheet {

	private DoorsSheet auxSheet;// 辅助工作表
	private ObjectManager shapeModel;// 画图对象顶部的类
	private byte manModify;
	private Vector<BasicRange> rangeVec;// 封装需要执行功能的范围对象
	private EventListenerList sheetListenerList;// 存储工作表事件监听器
	private List<EncodeInput> list;
	private Vector<ShapeKindCheck> funVec;// 封装各种动作的动作容器
	private long events;
	private SheetView[] sheetViewModel;
	private String name;
	public int totalRowHeight = -1;
	public int totalColumnWidth = -1;
	public SpreadsheetBook parent;
	public Vector validationVector;
	public PivotAxis sheetData;

	/**
	 * The pair vector holds flat [range, type] pairs. It is read from the end, two entries per
	 * step. Index 0 is always a range, so the loop stops at i > 0. For example, [r0, 2, r1, -1]
	 * skips r1 and handles r0.
	 */
	private UndoEdit2 mergeCellsForInsertDelete(Vector pair, int area) {
		if (pair == null || pair.size() == 0)
			return null;
		ECompoundEdit edits = new ECompoundEdit();
		for (int i = pair.size() - 1; i > 0; i--) {
			int type = ((Number) pair.get(i)).intValue();
			// Type -1 entries are left alone here; mergeCellsForInsertDeleteBefore handles only
			// those.
			if (type == -1) // for split,do nothing
				i--;
			else {
				i--;
				BasicRange mr = (BasicRange) pair.get(i);
				// The type is inverted before use: 2 becomes -1 and any other value becomes 2.
				// mergeCells then gets true only for entries that were 2.
				if (type == 2)
					type = -1;
				else
					type = 2;
				int s_r = mr.getStartRow();
				int s_c = mr.getStartColumn();
				int e_r = mr.getEndRow();
				int e_c = mr.getEndColumn();
				UndoEdit2 pend = null;
				// A one-cell range only has its merge flag cleared through a format change and
				// never goes through mergeCells.
				if (s_r == e_r && s_c == e_c) { // 合并前就是单元格就由合并换成不合并
					DCellAttr attr = new DCellAttr();
					attr.setMerge = true;
					attr.isMerge = false;
					pend = changeRangeFormat(s_r, s_c, e_r, e_c, attr, area);
				} else { // 合并前的合并单元格执行相应操作
					pend = MergeOps.mergeCells(this, s_r, s_c, e_r, e_c, type == -1, true, false, area);
				}
				edits.addEdit(pend);
			}
		}
		edits.end();
		return edits;
	}

	/**
	 * Works on the same [range, type] layout as mergeCellsForInsertDelete. Only ranges tagged -1
	 * are unmerged; all others are skipped.
	 */
	private UndoEdit2 mergeCellsForInsertDeleteBefore(Vector pair) {
		if (pair == null || pair.size() == 0)
			return null;
		ECompoundEdit edits = new ECompoundEdit();
		for (int i = pair.size() - 1; i > 0; i--) {
			int type = ((Number) pair.get(i)).intValue();
			if (type != -1)
				i--;
			else {
				i--;
				BasicRange mr = (BasicRange) pair.get(i);
				UndoEdit2 pend = null;
				pend = MergeOps.unmergeRange(this, mr);
				edits.addEdit(pend);
			}
		}
		edits.end();
		return edits;
	}

	private void resetTotalColumnWidth() {
		int max_col = this.getMaxDataColumn();
		if (max_col < 0)
			max_col = 0;
		totalColumnWidth = 0;
		if (!isColumnHide())
			totalColumnWidth = ((16383 - max_col + 1) * getGlobalColumnWidth());
		max_col--;
		for (; max_col >= 0; max_col--)
			totalColumnWidth = totalColumnWidth + getColumnWidth(max_col);
	}

	private void resetTotalRowHeight() {
		int max_row = this.getMaxDataRow();
		if (max_row < 0)
			max_row = 0;
		totalRowHeight = 0;
		if (!isRowHide())
			totalRowHeight = (65535 - max_row + 1) * getGlobalRowHeight();
		max_row--;
		for (; max_row >= 0; max_row--) {
			totalRowHeight = totalRowHeight + getRowHeight(max_row);
		}
	}

	/**
	 * set auxsheet.
	 */
	private void setAuxSheet(DoorsSheet auxsheet) {
		auxSheet = auxsheet;
		((DelegatingSheet) auxSheet).setMainSheet(this);
	}

	private void setColumnManModify(boolean set) {
		// Only bit 2 of manModify is set or cleared here; all other bits are kept.
		manModify = set ? (byte) (manModify | 2) : (byte) (manModify & ~2);
		setDoorsObject(201, 5, (byte) manModify);
	}

	private UndoEdit2 setHyperlinkAttribute(int s_r, int s_c, int e_r, int e_c, boolean isAdd, int operation) {
		if (isAdd) {
			DCellAttr attr = new DCellAttr();
			attr.hasFGround = true;
			attr.hasUColor = true;
			attr.hasUType = true;
			// The hyperlink look is a blue font with an underline in the same blue. With isAdd
			// false nothing changes and null is returned.
			Color old_clr = attr.fontColor = Color.blue;
			attr.underLineType = (byte) 2;
			attr.underLineColor = old_clr;
			AttributeSet2 attr2 = parent.getLibSet().toAttributeSet(attr);
			return CellAttrUtil.applyStyleByRegion(Sheet.this, attr2, (short) 4, s_r, s_c, e_r, e_c, operation);
		}
		return null;
	}

	private void setName(String sheetname, int operation) {
		name = sheetname;
		setDoorsObject(201, 2, name, operation);
	}

	/**
	 * Splits sValue into runs of renderable and non-renderable characters. Each run gets its own
	 * Text node, with font names taken from attr or from the fallback defaultAttr_bak. sValue must
	 * not be empty, since its first character is read before the loop.
	 */
	private static Vector<Text> splitStringForFontName(Document2 doc, String sValue, DCellAttr attr, DCellAttr defaultAttr_bak, AttributeSet2 defaultAttr) {
		STAttrStyleManager atrs = doc.getAttributeStyleManager();
		boolean isLatin_LatinFont = FontColorUtil.isFontNameValid(attr.enname);
		boolean isAsian_LatinFont = FontColorUtil.isFontNameValid(defaultAttr_bak == null ? "" : defaultAttr_bak.enname);
		boolean isLatin_ComplexFont = FontColorUtil.isFontFileValid(attr.enname);
		boolean isAsian_ComplexFont = FontColorUtil.isFontFileValid(defaultAttr_bak != null ? defaultAttr_bak.enname : "");
		int nPos = 0;
		char c = sValue.charAt(nPos);
		boolean isRenderable = SheetUtils.isRenderableChar(c);
		String oldStr;
		Vector<Text> nodes = new Vector<Text>();
		ESimpleAttributeSet attrSetTemp = null;
		int nLen = sValue.length();
		for (int i = 1; i < nLen; i++) {
			c = sValue.charAt(i);
			boolean select = SheetUtils.isRenderableChar(c);
			if (select) {
				// A non-renderable run just ended. Its Latin name comes from attr, and its Asian
				// name comes from defaultAttr_bak when that name is valid.
				if (!isRenderable) {
					oldStr = sValue.substring(nPos, i);
					if (oldStr.length() == nLen) {
						return null;
					}
					attrSetTemp = defaultAttr != null ? new ESimpleAttributeSet(defaultAttr, doc) : new ESimpleAttributeSet();
					atrs.setLatinName(attrSetTemp, attr.enname);
					if (isLatin_ComplexFont) {
						atrs.setComplexTextName(attrSetTemp, attr.enname);
					}
					if (isAsian_LatinFont) {
						atrs.setAsiaName(attrSetTemp, defaultAttr_bak.enname);
					}
					int id = 268435470;
					// addAttrToPool returns the id actually used, and that replaces the requested
					// one.
					id = doc.getAttributeStyleManager().addAttrToPool(attrSetTemp.getAttributes(doc), id);
					nodes.add(new Text(id, oldStr, null, doc));
					isRenderable = true;
					nPos = i;
				}
			} else {
				// A renderable run just ended. Latin and Asian names come from attr when attr's
				// name is valid, else from defaultAttr_bak when that one is valid; otherwise
				// neither is set.
				if (isRenderable) {
					oldStr = sValue.substring(nPos, i);
					if (oldStr.length() == nLen) {
						return null;
					}
					attrSetTemp = defaultAttr != null ? new ESimpleAttributeSet(defaultAttr, doc) : new ESimpleAttributeSet();
					if (isLatin_LatinFont) {
						atrs.setLatinName(attrSetTemp, attr.enname);
						atrs.setAsiaName(attrSetTemp, attr.enname);
						if (isLatin_ComplexFont) {
							atrs.setComplexTextName(attrSetTemp, attr.enname);
						}
					} else if (isAsian_LatinFont) {
						atrs.setLatinName(attrSetTemp, defaultAttr_bak.enname);
						atrs.setAsiaName(attrSetTemp, defaultAttr_bak.enname);
						if (isAsian_ComplexFont) {
							atrs.setComplexTextName(attrSetTemp, defaultAttr_bak.enname);
						}
					}
					int id = 268435470;
					id = doc.getAttributeStyleManager().addAttrToPool(attrSetTemp.getAttributes(doc), id);
					nodes.add(new Text(id, oldStr, null, doc));
					isRenderable = false;
					nPos = i;
				}
			}
		}
		// The last run always takes its Latin name from attr, whatever kind of run it is.
		oldStr = sValue.substring(nPos); // Last segment
		if (oldStr.length() > 0) {
			attrSetTemp = defaultAttr != null ? new ESimpleAttributeSet(defaultAttr, doc) : new ESimpleAttributeSet();
			atrs.setLatinName(attrSetTemp, attr.enname);
			if (isRenderable) {
				atrs.setAsiaName(attrSetTemp, attr.enname);
				if (isLatin_ComplexFont) {
					atrs.setComplexTextName(attrSetTemp, attr.enname);
				}
			} else if (isLatin_ComplexFont) {
				atrs.setComplexTextName(attrSetTemp, attr.enname);
			}
			int id = 268435470;
			id = doc.getAttributeStyleManager().addAttrToPool(attrSetTemp.getAttributes(doc), id);
			nodes.add(new Text(id, oldStr, null, doc));
		}
		return nodes;
	}

	/**
	 * type picks which style field is copied: 0 the bold-italic style, 1 bold, 2 italic. Any other
	 * value copies none of them. Only fields whose has-flag is set reach the result.
	 */
	private AttributeSet2 transAttribute(Worksheet sheet, DCellAttr attr, int type, AttributeSet2 defaultAttr) {
		if (attr == null) {
			return null;
		}
		Document2 auxDoc = SheetUtils.getAuxDocument(sheet);
		STAttrStyleManager atrs = auxDoc.getAttributeStyleManager();
		ESimpleAttributeSet attrSet = new ESimpleAttributeSet();
		if (attr.hasStyle) {
			if (type == 0) {
				atrs.setBoldItalicType(attrSet, attr.style);
			} else if (type == 1) {
				atrs.setBold(attrSet, attr.isBold);
			} else if (type == 2) {
				atrs.setItalic(attrSet, attr.isItalic);
			}
		}
		if (attr.hasSize) {
			atrs.setFontSize(attrSet, attr.size);
		}
		if (attr.hasFGround) {
			atrs.setFontColor(attrSet, attr.fontColor);
		}
		if (attr.hasUType) {
			atrs.setUnderlineType(attrSet, attr.underLineType);
		}
		if (attr.hasUColor) {
			atrs.setUnderlineColor(attrSet, attr.underLineColor);
		}
		if (attr.hasDelLine) {
			atrs.setStrikeType(attrSet, attr.delLineType);
		}
		if (attr.hasSupSub) {
			atrs.setScriptType(attrSet, attr.supSub);
		}
		if (attr.hasFontEffect) {
			atrs.setDecorateType(attrSet, attr.fontEffect);
		}
		if (attr.hasCaps) {
			atrs.setCapsType(attrSet, attr.caps);
		}
		return attrSet;
	}

	private BasicRange[] vectorToRangeArray(Vector<BasicRange> v) {
		if (v == null)
			return null;
		BasicRange[] bs = new BasicRange[v.size()];
		v.toArray(bs);
		return bs;
	}

	@Override
	public UndoEdit2 addCellFormat(int nrow, int ncol, DCellAttr attributes) {
		return CellAttrUtil.applyRangeAttrWithFit(parent, this, nrow, ncol, nrow, ncol, attributes, 4);
	}

	/** 重载单元格补齐方法 */
	@Override
	public UndoEdit2 addCellFormat(int start_row, int start_col, DCellAttr attr, int areas) {
		return CellAttrUtil.applyRangeAttrWithFit(parent, this, start_row, start_col, start_row, start_col, attr, areas);
	}

	public void addPivot(SheetObjects drawObj) {
		PivotFunction pf_ = (PivotFunction) getBook().getFunction(14);
		if (pf_ != null)
			pf_.addPivot(drawObj);
	}

	public void addRangeValidation(int sr, int sc, int er, int ec, DataValidation valid) {
		if (validationVector == null)
			validationVector = new Vector();

		ValidationRange range = new ValidationRange(sr, sc, er, ec, valid);
		ValidationUtils.addWithSubtraction(validationVector, this, range);
	}

	@Override
	public UndoEdit2 addRowFormat(int row, DCellAttr attr) {
		return setRowAttribute(row, attr, 4);
	}

	/**
	 * 添加监听器
	 * 
	 * @param l
	 *            事件监听器
	 */
	public synchronized void addSheetListener(MSheetEventListener l) {
		// The list is created even when l is null, but a null listener is never added.
		if (sheetListenerList == null) {
			sheetListenerList = new EventListenerList();
		}
		if (l != null) {
			sheetListenerList.add(MSheetEventListener.class, l);
		}
	}

	/**
	 * 添加一个视窗模型,这里相当于添加视窗. 如果要求添加的视窗与当前的视窗不是统一比例,则添加新视窗
	 * 否则,不添加.
	 */
	@Override
	public void addSheetViewModel(int scale) {
		SheetView[] views = sheetViewModel;
		int index = 0;
		if (views == null){
			views = new SheetView[1];
		}
		else {
			index = views.length;
			// There is one view per scale. If a view with the same scale exists, this call does
			// nothing; otherwise the new view is appended after the existing ones.
			while(--index >= 0){
				if (sheetViewModel[index].getViewScale() == scale){
					return;
				}
			}
			views = new SheetView[sheetViewModel.length + 1];
			index = sheetViewModel.length;
			System.arraycopy(sheetViewModel, 0, views, 0, index);
		}
		views[index] = new SheetView(this);
		views[index].setViewScale(scale);
		views[index].setHeaderVisible(hasHeader());
		// 如果包含图表
		if (getSheetChartFlag()) {
			for (int i = views.length - 1; i >= 0; --i) {
				views[i].setHeaderVisible(false);
				views[i].setGridlineVisible(false);
			}
		}
		sheetViewModel = views;
		saveViewModel();
	}

	/**
	 * 重载计算公式的方法,加入了坐标参数.
	 */
	public void calculateFormula(SheetFormula sf, int row, int column) {
		FormulaCalculator.calcCell(sf, this, row, column);
	}

	public void calculateFormulaOfInterface(SheetFormula sf, int row, int column) {
		CalcServices.getCalcEngine().calculateInterfaceFormula(sf, this, row, column);
	}

	@Override
	public int calculateWidth(int row, int column, boolean isMin) {
		return SheetLayoutUtil.calcCellWidth(this, row, column, isMin);
	}

	/**
	 * 通过名称获取引用地址
	 * 
	 * @param sf
	 *            SheetFormula 对应的公式
	 * @param row
	 *            int 该公式所在的行
	 * @param col
	 *            int 该公式所在的列
	 * @return CellReference[] 引用地址
	 */
	@Override
	public CellReference[] caluateNameToAddress(SheetFormula sf, int row, int col) {
		CalcServices.getCalcEngine();
		return FormulaCalculator.evaluateArrayFormula(sf, this, row, col);
	}

	public boolean canModify(int row, int col, boolean isCanResident) {
		return LinkShifter.tryOpenLinkAt(this, row, col, isCanResident);
	}

	/** 校验其他动作是否允许 */
	@Override
	public Object canOperate(ArrayUtils operArray, boolean isDrag, int type) {
		// Checks run in insertion order, and the first non-null answer is returned. Null means no
		// check objected.
		if (funVec != null) {
			int funsize = funVec.size();
			for (int i = 0; i < funsize; i++) {
				Object o = funVec.get(i).canOperate(operArray, isDrag, type);
				if (o != null) {
					return o;
				}
			}
		}
		return null;
	}

	@Override
	public void changeOtherAppID(int[] oldNewIDs) {
		if (oldNewIDs == null)
			return;
		int oldNewLen = oldNewIDs.length;
		int countRow = getMaxDataRow() - 1;
		for (int row = 0; row <= countRow; row++) {
			int countCol = getRowEnd(row);
			for (int col = 0; col < countCol; col++) {
				Object val = getCellValue(row, col);
				if (val instanceof AttrHelper) {
					AttrHelper othersvr = (AttrHelper) val;
					int oldID = othersvr.getAppID();
					// oldNewIDs is a flat list of old/new pairs, so {5, 9, 7, 3} maps 5 to 9 and 7
					// to 3. For each cell, the first matching pair wins.
					for (int i = 0; i < oldNewLen; i = i + 2) {
						if (oldID == oldNewIDs[i]) {
							oldID = oldNewIDs[i + 1];
							othersvr.setAppID(oldID);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public UndoEdit2 changeRangeFont(int s_r, int s_c, int e_r, int e_c, DCellAttr attributes, int operAreas, int operation) {
		if (attributes == null) {
			return null;
		}
		ECompoundEdit edits = null;
		// An undo edit is built only when bit 4 of operation is set; otherwise this returns null.
		if ((operation & 4) != 0)
			edits = new ECompoundEdit();
		changeRangeFont(s_r, s_c, e_r, e_c, attributes, operAreas, edits, operation);
		if (edits != null)
			edits.end();

		return edits;
	}

	/** 改变多个区域的各种属性 */
	@Override
	public UndoEdit2 changeRangeFont(Vector<BasicRange> v, DCellAttr attributes, int operAreas, int operation) {
		ECompoundEdit edits = null;
		if ((operation & 4) != 0)
			edits = new ECompoundEdit();

		for (int i = 0, len = v.size(); i < len; i++) {
			BasicRange r = v.get(i);
			// Each range is handled with 0x400 added. The autofit below then runs once over all
			// ranges, unless the caller itself passed 0x400.
			changeRangeFont(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn(), attributes, operAreas, edits, operation | 0x400);
		}

		if ((operation & 0x400) == 0) {
			UndoEdit2 autoFit = AutoFitter.autoFitRangesFull(this, v, false, RangeOps.hasActiveFilter(this), operation);
			if (edits != null)
				edits.addEdit(autoFit);
		}

		// 图表自适应
		UndoEdit2 sse = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil().autoFitShapes();
		if (edits != null) {
			edits.addEdit(sse);
		}

		if (edits != null)
			edits.end();
		return edits;
	}

	@Override
	public UndoEdit2 changeRangeFormat(int s_r, int s_c, int e_r, int e_c, DCellAttr attr, int operAreas) {
		// 图表模式下format不启动
		if (isChartSheet()) {
			return null;
		}
		// 区域受保护且不允许设置格式时不处理
		if ((getProtectOption() & 4) == 0 && isProtected(s_r, s_c, e_r, e_c, true)) {
			return null;
		}

		UndoEdit2 cae = CellAttrUtil.applyRangeAttrWithFit(parent, this, s_r, s_c, e_r, e_c, attr, operAreas);
		fireEvents(16777216L);
		return cae;
	}

	/**
	 * 整个区域改变宽度,做出是否需要改变区域高度的确定
	 */
	public UndoEdit2 checkRangeHeightChanged(int c, int width, int nStart, int nEnd, boolean isReset) {
		boolean isResetBack = parent.getResetFlag();
		// The book reset flag is cleared for the whole pass and restored in finally, even when
		// autofit throws.
		parent.resetFlag(false);
		try {
			int rowcount = getMaxRow();
			int h;
			ECompoundEdit edit = new ECompoundEdit();
			// Turns the width into the last column index: c = 2 with width 3 gives columns 2 to 4.
			width += c;
			width--;
			// The returned edit holds only this header change; the row height and visibility
			// changes below are made with operation 0.
			edit.addEdit(new ExtendEdit.HeadersChangeEdit(Sheet.this, nStart, nEnd, (byte) 4));
			for (int i = nStart; i <= nEnd; i++) {
				if (i < rowcount) {
					h = AutoFitter.getRowAutoHeightSingle(this, i, c, width);
					if (h != -1) {
						// Without isReset, a row that gets a new height is also unhidden. With
						// isReset, rows sized by hand keep their height.
						if (!isReset) {
							if (isRowHide(i)) {
								setRowHide(i, false, 0);
							}
						} else {
							// 如果该行手动调整过行高就不自适应
							if (isRowManualModify(i))
								continue;
						}
						setRowHeight(i, h, false, 0);
					}
				}
			}
			edit.end();
			return edit;
		} finally {
			parent.resetFlag(isResetBack);
		}
	}

	/** 校验图表的多个样式 */
	@Override
	public void checkViewStatus(Worksheet sheet, BasicRange[] range, int type, int operation) {
		if (funVec != null) {
			// Unlike canOperate, the checks here run from last to first.
			for (int i = funVec.size() - 1; i >= 0; i--) {
				ShapeKindCheck sf = funVec.get(i);
				sf.checkViewStatus(sheet, range, type, operation);
			}
		}
	}

	/** 清除某个区域的内容 */
	@Override
	public UndoEdit2 clearCells(int start_row, int start_col, int end_row, int end_col, int operation) {
		ECompoundEdit edits = null;
		if ((operation & 4) != 0)
			edits = new ECompoundEdit();

		if (edits != null)
			edits.addEdit(new UndoEdit.RangeContentEdit(this, start_row, start_col, end_row, end_col));
		// 如果清除内容后还有合并单元格,取消合并单元格
		UndoEdit2 unmerge = unmergeCells(start_row, start_col, end_row, end_col, false, false);
		if (edits != null)
			edits.addEdit(unmerge);
		// sheetData takes 1-based coordinates, so every bound is shifted by one; row 0, column 0
		// becomes 1, 1.
		sheetData.clearContents(start_row + 1, start_col + 1, end_row + 1, end_col + 1, operation);
		if (edits != null)
			edits.end();
		return edits;
	}

	/**
	 * clear all event.
	 */
	@Override
	public void clearEvents() {
		events = 0L;
		if (rangeVec != null) {
			rangeVec.clear();
		}
	}

	public void clearList() {
		if (list != null) {
			list.clear();
			// The list is dropped, not only emptied, so it is null afterwards.
			list = null;
		}
	}

	/** 清除一系列区域 */
	@Override
	public UndoEdit2 clearRangeAll(Vector<BasicRange> sels, int operation) {
		int selsize = sels != null ? sels.size() : 0;
		ECompoundEdit edits = null;
		// Null or empty selections return null before any edit is built.
		if (selsize == 0)
			return null;

		if ((operation & 4) != 0)
			edits = new ECompoundEdit();

		for (int i = 0; i < selsize; i++) {
			BasicRange sel = sels.get(i);
			clearRangeAll(sel.getStartRow(), sel.getStartColumn(), sel.getEndRow(), sel.getEndColumn(), edits, operation);
		}
		// 图表自适应
		if ((operation & 0x400) == 0) {
			UndoEdit2 autoFit = AutoFitter.autoFitRowRanges(this, sels, operation);
			if (edits != null)
				edits.addEdit(autoFit);

			UndoEdit2 sse = ((SSShapeObjectManager) shapeModel).getAutoShapeUtil().autoFitShapes();
			if (edits != null) {
				edits.addEdit(sse);
			}
		}

		// 更新指定区域公式,确保公式更新..
		if ((operation & 0x10) == 0) {
			for (int i = sels.size() - 1; i >= 0; i--) {
				BasicRange range = sels.get(i);
				Recalculator.onRangeChanged(parent, this, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
			}

		}
		if (edits != null)
			edits.end();
		fireEvents(2L);
		return edits;
	}
}

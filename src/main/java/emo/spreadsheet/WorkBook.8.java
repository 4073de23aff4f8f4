package emo.spreadsheet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.java.awt.Color;

import app.calc.function.FunctionUtil;
import app.editor.ShapeObject;
import app.range.BookProtection;
import app.range.store.RangeSelection;
import emo.chart.model.AdjustChartAddrEdit;
import emo.chart.model.ApplicationChart;
import emo.commonkit.UndoHelper;
import emo.commonkit.number.NumberFormatParser;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.doors.WorkBookDocument;
import emo.doors.info.SheetOptions;
import emo.doors.object.FormulaCommonError;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.dialog.edit.RangeEditHelper;
import emo.ss.list.ListFunction;
import emo.ss.model.FormulaAdjusting;
import emo.ss.model.SharedFormulaAdjust;
import emo.ss.model.TrackOperate;
import emo.ss.model.copy.CopyHelper;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.data.CellItem;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.format.NotAttribute;
import emo.ss.model.format.SheetRefTable;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.model.state.SheetSetting;
import emo.ss.model.undo.MultiSupportEdit;
import emo.ss.filter.CellAttrUtils;
import emo.ss.filter.RangeOps;
import emo.system.link.ClipItem;
import java.util.Iterator;
import java.util.Vector;

public class WorkBook extends AbstractETableModel
		implements AttributedObject, SpreadsheetBook, Runnable {
	public DCellAttr defAttr;
	public CellAttrSource libSet;
	private boolean isCellPrecision;
	private DoorsWorkbook parent;
	private SheetRefTable edm;
	private Vector<DefinedName> nameVector;
	private Vector<Worksheet> sheetVec;
	private Vector<Worksheet> tableSheetVec;
	private boolean autoShapeHide;
	/**
	 * A value of -1 makes isMS() false; initAndOpenCalc sets it after opening calculation for an
	 * MS book.
	 */
	private int fcFlag;
	/**
	 * Bits: 1 history, 2 refresh, 4 recalc needed, 8 scrap, 0x20 must save, 0x40 MS must save,
	 * 0x80 MS password, 0x100 timed save.
	 */
	private short bookFlagMask;
	private Handler mHandler;

	@Override
	public DCellAttr getViewConditionalAttribtue(Worksheet comp, int nRow, int nCol, DCellAttr result) {
		Vector<RangeSelection> ruleEntries = ConditionalFormatUtil.getRuleEntries(comp, nRow, nCol, 0);
		// With no rules, null is returned even if the caller passed a result. If no rule applies,
		// the passed result comes back unchanged, possibly null.
		if (ruleEntries == null) return null;
		Iterator<RangeSelection> iter = ruleEntries.iterator();
		while(iter.hasNext()){
			RangeSelection range = iter.next();
			CellItem item = range.getOwner();
			int order = item.getOrder();
			// An order of 1 or more indexes a library attribute. Otherwise only rule types 0 and 1
			// resolve a colour-scale background.
			if(order >= 1){
				if(result == null){
					result = new DCellAttr();
				}
				result.add(getLibSet().getCellAttr(order));
				continue;
			}
			if(item.getType() == 0 || item.getType() == 1){
				Color color = ConditionalFormatUtil.resolveColorScale(comp, nRow, nCol, range);
				if(color != null){
					if(result == null){
						result = new DCellAttr();
					}
					result.setBackground(this, color);
				}
			}
        }
        return result;
    }



    @Override
    public DCellAttr getViewPaintAttribtue(Worksheet comp, int nRow, int nCol,
            DCellAttr result) {
        if (result == null) {
            result = new DCellAttr();
        }
        // Attributes are layered as default, then table style, then the cell's own attributes.
        result.add(defAttr);
        // 从单元格上取原始属性
		DCellAttr cellAttr = libSet.getCellAttr(comp.getEntireAttrIndex(nRow, nCol));
        // 取得单元格表格属性, 由于有可能会有表格style的原因, 所以把3个不同的属性合并在一起
		ListFunction af = (ListFunction) comp.getBook().getFunction(10);
        DCellAttr tableAttr = null;
        if (af != null) {
            tableAttr = af.getCellAttr(comp, nRow, nCol);
        }
        if(tableAttr != null){
            result.add(tableAttr);
        if (cellAttr != null) {
                result.add(cellAttr);
                // A cell with a fill effect but no fill of its own takes the fill effect attribute
                // from the table style.
                if (cellAttr.hasFillEffect && !cellAttr.hasFill) {
                    result.addFillEffectAttribute(tableAttr);
                }
            }
        } else {
            result.add(cellAttr);
        }
        return result;
    }
    @Override
    public DCellAttr getViewPaintAttribtue(Worksheet comp, int nRow, int nCol,
            boolean flag) {
		ListFunction af = (ListFunction) comp.getBook().getFunction(10);
        DCellAttr tableAttr = null;
        if (af != null) {
            tableAttr = af.getCellAttr(comp, nRow, nCol);
        }
        DCellAttr result = null;
        boolean updateChanged = false;
    	if(tableAttr != null){
    		// defAttr is cloned so that adding table and cell attributes does not alter the shared
    		// default.
    		result = (DCellAttr) defAttr.clone();
    		result.add(tableAttr);
			DCellAttr cellAttr = libSet.getCellAttr(comp.getEntireAttrIndex(nRow, nCol));
    		if (cellAttr != null) {
    			result.add(cellAttr);
    			if (cellAttr.hasFillEffect && !cellAttr.hasFill) {
    				result.addFillEffectAttribute(tableAttr);
    			}
    		}
    	} else {
			result = libSet.getCellAttrByIndex(comp.getEntireAttrIndex(nRow, nCol));
    		updateChanged = true;
    	}
		Vector<RangeSelection> ruleEntries = ConditionalFormatUtil.getRuleEntries(comp, nRow, nCol, 0);
		if(ruleEntries != null){
			Iterator<RangeSelection> iter = ruleEntries.iterator();
			while(iter.hasNext()){
				RangeSelection range = iter.next();
				CellItem item = range.getOwner();
				int order = item.getOrder();
				if(order >= 1){
					// updateChanged means result is the instance held by libSet, so it is cloned
					// before any conditional attribute or colour is applied to it.
					if(updateChanged){
						result = (DCellAttr) result.clone();
					}
					result.add(getLibSet().getCellAttr(order));
					continue;
				}
				if(item.getType() == 0 || item.getType() == 1){
					Color color = ConditionalFormatUtil.resolveColorScale(comp, nRow, nCol, range);
					if(color != null){
						if(updateChanged){
							result = (DCellAttr) result.clone();
						}
						result.setBackground(this, color);
					}
				}
			}
		}
        return result;
    }

    public int getViewRowHeight(Worksheet comp, int nRow, int nCol) {
        if (comp != null) {
            return comp.getViewRowHeight(nRow, nCol);
        }
        return 0;
    }

	@Override
	public Worksheet getViewSheet(int nSheetID) {
		SheetSetting controlSheet = getBookViewModel(nSheetID);
		if (controlSheet != null) {
			int mode = controlSheet.getMode();
			Worksheet sheet = getSheet(mode);
			return sheet;
		}
		return null;
	}

	@Override
	public boolean gotoHyperlinkRange(String location, Context context) {
		RangeEditHelper helper = new RangeEditHelper(this);
		boolean isValidName = helper.isValidInput(location);
		return isValidName;
	}
	
	public void gotoRange(String location, int startRow, int startColumn, int endRow, int endColumn, int mode){
		RangeEditHelper.selectInDocument(location, startRow, startColumn, endRow, endColumn, mode);
	}

	public boolean hasMSPassword() {
		return (this.bookFlagMask & 0x80) != 0;
	}

	public boolean hasNamedRange(int sheetID, String sName) {
		if (sName == null || nameVector == null || nameVector.size() == 0) {
			return false;
		}
		sName = sName.trim();
		// Scans from the last defined name. A name matches when it is equal ignoring case to the
		// trimmed input, and is either not special or belongs to sheetID.
		for (int i = nameVector.size(); i > 0; i--) {
			DefinedName dName = nameVector.get(i - 1);
			String sname = dName.getRangeName();
			if (sname.equalsIgnoreCase(sName) && !dName.isSpecial() || 
					sname.equalsIgnoreCase(sName) && dName.getSheetID() == sheetID) {
				return true;
			}
		}
		return false;
	}

	public boolean hasPassword() {
		if (sheetVec == null) {
			return false;
		}
		for (int i = sheetVec.size() - 1; i >= 0; i--) {
			Worksheet sheet = sheetVec.get(i);
			if (sheet.isProtected()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasProtectBookPassWord() {
		// Element 1 above zero marks a password. Element 0 holds the BookProtection structure and
		// window bits.
		int[] protection = (int[]) getDoorsUnit(0, 1, 11);
		if (protection != null && protection[1] > 0) {
			return true;
		}
		return false;
	}

	public void hideHistorySheet() {
		TrackOperate.removeHistory(this);
	}

	@Override
	public void htmlToSS(DoorsWorkbook srcbook, ClipItem clipitem) {
		CopyHelper.pasteSheetRangeToClip(srcbook, clipitem);
    }

	@Override
	public int[] importBook(Vector<Worksheet> v, SpreadsheetBook appBook,
			int mode) {
		return SheetTransfer.copySheetVector(this, v, appBook, mode);
    }

	public boolean inPivotArea(int b, int e, int r,
			int c) {
		return PivotTableUtils.overlapsSelectedSheets(this, b, e, r, c);
	}

	public void initAndOpenCalc() {
		buildDependencyTree();
		openCalc();
		if (isMS()) {
			setFCFlag(-1);
		}
	}

	@Override
	public void insertColumns(boolean byRow, boolean record) {
		insertRange(getSelectVector(), byRow, record, "\u63d2\u5165\u5217", false);
		setECtrlY(this, new Object[] { 0, byRow, record });
	}

    public UndoEdit2 insertObjectInCell(Worksheet srcSheet,
                                       Worksheet targetSheet, int s, int i,
                                       ShapeObject[] cellAttr) {
        return insertObjectInCell(srcSheet, targetSheet, s, i, cellAttr, 0);
    }

    public UndoEdit2 insertObjectInCell(Worksheet srcSheet,
                                        Worksheet targetSheet, int s, int i,
                                        ShapeObject[] cellAttr, int extend) {
        return NotAttribute.pastePicture(this, srcSheet, targetSheet, s, i, cellAttr, extend);
    }

    public UndoEdit2 insertPicture(PivotCellProvider provider, String picName, Worksheet comp, int nRow,
            int nCol, boolean textOnly, boolean needUndo) {
        return NotAttribute.insertImage(provider, picName, comp, nRow, nCol, textOnly, needUndo);
    }

    public UndoEdit2 insertRange(Vector<BasicRange> v, boolean byRow,
			boolean record, String opName, boolean syncSheet) {
		if(v==null){
			return null;
		}
		BasicRange[] selectRange = new BasicRange[v.size()];
		v.toArray(selectRange);
		// Packs the two flags as byRow<<1 | record, then maps the result to a canOperate mask. For
		// example, byRow=true and record=false gives 2, which maps to 0x08; both true gives 3,
		// which maps to 0x06.
		int type = (byRow ? 1 : 0) << 1 | (record ? 1 : 0);
		if (type == 0) {
			type = 0x04;
		} else if (type == 1) {
			type = 0x02;
		} else if (type == 2) {
			type = 0x08;
		} else if (type == 3) {
			type = 0x06;
		}
		// A non-null message means the selection may not be changed, so nothing is inserted and
		// null is returned.
		Object msg = canOperate(getSelectSheets(), selectRange, type, 0);
		if (msg != null) {
			return null;
		}
		String content;
		if (byRow) {
			content = "1";
		} else {
			content = "0";
		}
		if (record) {
			content += "1";
		} else {
			content += "0";
		}
		if (!syncSheet) {
			content += "0";
		} else {
			content += "1";
		}
		UndoEdit2 ue = insertRange(getSelectSheets(), v, byRow, record,
				syncSheet, 4);
		// A null opName, as passed by the subtotal paths, skips the chart undo record and leaves
		// copy marks in place.
		if (opName != null) {
			UndoHelper.recordChartEdit(ue, opName, getBookName(), getSelectID(), true, false);
			CopyHelper2.clearCopyMarks();
		}
		return ue;
	}

	@Override
	public UndoEdit2 insertRange(Worksheet[] sheets,
			Vector range, boolean exchange, boolean arrange, boolean syncCond) {
		return insertRange(sheets, range, exchange, arrange, syncCond, true);
	}

	@Override
	public UndoEdit2 insertRange(Worksheet[] sheets, Vector range,
			boolean exchange, boolean arrange, boolean syncCond, int type) {
		return insertRange(sheets, range, exchange, arrange, syncCond, true, type);
	}

	@Override
	public UndoEdit2 insertRange(Worksheet[] sheets, Vector range,
			boolean exchange, boolean arrange, boolean syncCond,
			boolean canExchangeRange) {
		return insertRange(sheets, range, exchange, arrange, syncCond, canExchangeRange, 0x04);
	}

	public UndoEdit2 insertRange(Worksheet[] sheets, Vector range,
			boolean exchangeRange, boolean arrange, boolean syncCond,
			boolean canExchangeRange, int type) {
		ECompoundEdit ue = null;
		// Same packing as in the caller: exchangeRange=true and arrange=false gives mode 2, which
		// each sheet receives.
		int mode = (exchangeRange ? 1 : 0) << 1 | (arrange ? 1 : 0);
		if (sheets == null || range == null) {
			return null;
		}
		// The reset flag is turned off for the whole insertion and restored in the finally block,
		// even if a step throws.
		boolean oldflag = getResetFlag();
		resetFlag(false);
		try {
			Vector<BasicRange> v = CellAttrUtils.mergeSelectRanges(range, exchangeRange, arrange);
			SharedFormulaAdjust sfa = new SharedFormulaAdjust(this, sheets, v);
			// The compound edit exists only when type has bit 0x04; otherwise every step still
			// runs but nothing is recorded and null is returned.
			if ((type & 0x04) > 0) {
				ue = new ECompoundEdit();
			}
			// Shared-formula and formula adjustments are built from the merged ranges before any
			// sheet shifts its cells. The row or column edits below are applied to them before the
			// sheets change.
			FormulaAdjusting formulaAdjust = new FormulaAdjusting(this, sheets, v);
			UndoEdit2 recalcEdit = formulaAdjust.recalculateRange(this);

			if (ue != null) {
				ue.addEdit(recalcEdit);
			}

			MultiSupportEdit mse = new MultiSupportEdit(this, getSelectID(), v, exchangeRange, true, arrange, 0, formulaAdjust);
			if (ue != null) {
				ue.addEdit(mse.getAddRemoveArraysDep());
			}

			UndoEdit2 u_e;
			if (!exchangeRange)// 行
			{
				u_e = sfa.createRowEdit(true, arrange);
				if (ue != null) {
					ue.addEdit(u_e);
				}
				u_e = formulaAdjust.adjustLineRangeFormula(true, arrange);
				if (ue != null) {
					ue.addEdit(u_e);
				}
			} else {
				u_e = sfa.createColumnEdit(true, arrange);
				if (ue != null) {
					ue.addEdit(u_e);
				}
				u_e = formulaAdjust.adjustCellRangeFormula(true, arrange);
				if (ue != null) {
					ue.addEdit(u_e);
				}
			}

			for (int i = 0; i < sheets.length; i++) {
				u_e = sheets[i].insertRange(v, mode, syncCond, canExchangeRange, type);// 处理选区内的
				if (ue != null) {
					ue.addEdit(u_e);
				}
			}
			// Tables and array formulas are updated only after every selected sheet has inserted
			// its cells.
			mse.changeTableAndArray();
			if (ue != null) {
				ue.addEdit(mse);
			}
			u_e = formulaAdjust.adjustAnotherRange(exchangeRange, true, arrange);
			if (ue != null) {
				ue.addEdit(u_e);
			}
			// Chart addresses are adjusted last, from the same merged ranges and direction flags.
			AdjustChartAddrEdit chartEdit = new AdjustChartAddrEdit(this.getBookName(), this.getSheetID(sheets), v,
					exchangeRange, true, arrange);
			if (ue != null) {
				ue.addEdit(chartEdit);
			}

			// Handler() with no argument binds to the current thread's Looper and throws if there
			// is none, so a Looper is prepared here first. The Looper stays prepared on this
			// thread for later calls.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			// Throwing from the handler ends the Looper.loop() below
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					throw new RuntimeException();
				}
			};
			// The recalculation runs on a separate thread while this thread waits in
			// Looper.loop(), so messages sent to mHandler are handled here.
			Thread thread = new Thread(() -> {
                recalculateAndNotify(formulaAdjust);
            });
			thread.start();
			try {
				// Blocks this thread and dispatches its messages until one reaches mHandler. The
				// handler throws, which unwinds loop(); the catch swallows it so the undo record
				// is finished and flags are restored below.
				Looper.loop();
			} catch (RuntimeException e) {
			}

			if (ue != null) {
				ue.addEdit(recalcEdit);
				ue.end();
			}
			mustSave();
			if ((type & 0x4000000) == 0) {
				String content;
				if (exchangeRange) {
					content = "1";
				} else {
					content = "0";
				}
				if (arrange) {
					content += "1";
				} else {
					content += "0";
				}
				if (!syncCond) {
					content += "0";
				} else {
					content += "1";
				}
			}
		} finally {
			resetFlag(oldflag);
		}
		return ue;
	}

	@Override
	public void insertRange(boolean byRow, boolean record) {
		insertRange(getSelectVector(), byRow, record, "\u63d2\u5165\u5355\u5143\u683c", false);
		setECtrlY(this, new Object[] { 0, byRow, record });
	}

	public void insertRangeForSubtotal(Vector v, boolean exchange, boolean arrange) {
		// Subtotal insertion passes no operation name and always syncs sheets.
		insertRange(v, exchange, arrange, null, true);
	}

	public void insertRangeForSubtotal(boolean exchange, boolean arrange) {
		insertRange(getSelectVector(), exchange, arrange, null, true);
	}

	/** 插入整行或整列，或者插入数据 */
	@Override
	public UndoEdit2 insertRangeWithUndo(boolean insertRowOrColumn, boolean bforward,
			Vector selectRanges) {
		return insertRange(getSelectSheets(), selectRanges, insertRowOrColumn,
				bforward, false);
	}

	public UndoEdit2 insertRangeWithUndo(boolean insertRowOrColumn, boolean bforward,
			Vector selectRanges, boolean syncSync) {
		return insertRange(getSelectSheets(), selectRanges, insertRowOrColumn,
				bforward, syncSync);
	}

	@Override
	public void insertRows(boolean byRow, boolean record) {
		insertRange(getSelectVector(), byRow, record, "\u63d2\u5165\u884c", false);
		setECtrlY(this, new Object[] { 0, byRow, record });
	}

	@Override
	public boolean is1904DateSystem() {
		return SheetOptions.isDoorsUnitSet(parent);
	}

	@Override
	public boolean isAutoShapeHide() {
		return autoShapeHide;
	}

	@Override
	public boolean isBackground() {
		return parent.isSheetModified();
	}

	@Override
	public boolean isBookProtect() {
		return false;
	}

	public boolean isCanReview(ChangeRecord record, int recordAction, int strategy, int target, BasicRange[] ranges) {
		return TrackOperate.matchesSheetRanges(this, record, recordAction, strategy, target, ranges);
	}

	@Override
	public int isCellLockOrHidden(Worksheet comp, int startRow, int endRow, int startCol, int endCol) {
		return RangeOps.getProtectionState(comp, startRow, endRow, startCol, endCol);
	}

	@Override
	public boolean isCellPrecision() {
		return isCellPrecision;
	}

	public boolean isChangedColumnWidth(Object obj) {
		// A SheetFormula is judged by its value. Null gives false, while charts and numbers give
		// true before the value is unwrapped.
		if (obj instanceof SheetFormula)
			obj = ((SheetFormula) obj).getValue();
		if (obj instanceof ApplicationChart)
			return true;
		if (obj instanceof Number)
			return true;
		if (obj == null) {
			return false;
		}
		obj = FunctionUtil.unwrapValue(obj);
		if (obj instanceof FormulaCommonError || obj instanceof LinkRangeModel)
			return true;
		return false;
	}

	@Override
	public boolean isDateTimeFormate(DCellAttr dcellattr) {
		if (dcellattr != null && dcellattr.hasNumber) {
			int index = dcellattr.numberIndex;
			// Indexes 1, 4 and 5 count directly. Index 11 defers to the type parsed from
			// numberFormat, which must be 4 or 5.
			if (index == 1
				|| index == 4
				|| index == 5) {
				return true;
			} else if (index == 11) {
				index = NumberFormatParser.getFormatType(dcellattr.numberFormat);
				if (index == 4 || index == 5) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isExpandChars() {
		Object obj = getDoorsUnit(0, 2, 6);
		// Only the lowest bit of the stored byte is read; a value that is not a Number reads as
		// false.
		int v = obj instanceof Number ? ((Number) obj).byteValue() : 0;
		return (v & 1) != 0;
	}

	public boolean isHistoryFlag() {
		return (this.bookFlagMask & 1) != 0;
	}

	@Override
	public boolean isMS() {
		return fcFlag != -1;
	}

	@Override
	public boolean isMSMustSave() {
		return (this.bookFlagMask & 0x40) != 0;
	}

	@Override
	public boolean isMustSave() {
		return (this.bookFlagMask & 0x20) != 0;
	}

	public boolean isMustSaveTimingly() {
		return (this.bookFlagMask & 0x100) != 0;
	}

	@Override
	public boolean isNeedRecalc() {
		return (bookFlagMask & 4) != 0;
	}

	@Override
	public boolean isOwer() {
		// parent must be a WorkBookDocument, or the cast throws ClassCastException.
		return ((WorkBookDocument)parent).confirmed;
	}

	/** 0 once a selected sheet has a page break, -1 if a sheet without one follows it, otherwise 1 */
	public int isPageBreak() {
		Worksheet[] sheets = getSelectSheets();
		int j = 0;
		if (sheets != null) {
			for (int i = 0; i < sheets.length; i++) {
				if (sheets[i] != null && sheets[i].isPageBreak()) {
					j = 1;
				} else if (j != 0) {
					return -1;
				}
			}
		}
		// j^1 turns 1 into 0 and 0 into 1. For example, [break, none] returns -1, [none, break]
		// returns 0, and no selected sheet returns 1.
		return j ^ 1;
	}

	@Override
	public boolean isProtectBookStructure() {
		int[] protection = (int[]) getDoorsUnit(0, 1, 11);
		return (protection != null && (protection[0] & BookProtection.STRUCTURE) != 0);
	}

	public boolean isProtectBookWindow() {
		int[] protection = (int[]) getDoorsUnit(0, 1, 11);
		return (protection != null && (protection[0] & BookProtection.WINDOW) != 0);
	}

	/**
	 * 任一选中的表中任一选区被保护时返回 true
	 */
	@Override
	public boolean isProtected() {
		// Protection is checked only while the document is not confirmed. Each selected range is
		// tested on every selected sheet, stopping at the first hit.
		if(!((WorkBookDocument)parent).confirmed){
			Worksheet sheet = getSheet();
			if (sheet == null) {
				return false;
			}
			Vector<BasicRange> v = getSelectVector();
			int length = v != null ? v.size() : 0;
			Worksheet[] sheets = getSelectSheets();
			int sheetCount = sheets != null ? sheets.length : 0;
			for (int selectIndex = 0; selectIndex < sheetCount; selectIndex++) {
				for (int rangeIndex = 0; rangeIndex < length; rangeIndex++) {
					BasicRange range = v.get(rangeIndex);
					if (RangeOps.canEditRangeNoDialog(sheets[selectIndex], range.getStartRow(),
							range.getStartColumn(), range.getEndRow(), range.getEndColumn())) {
						return true;
					}
				}
			}
		}
		return false;
	}

    @Override
    public boolean isProtected(Worksheet sheet, int nRow, int nCol, int rowNumber, int colNumber) {
        boolean result = false;
        if(sheet != null && !((WorkBookDocument)parent).confirmed){
			// The end cell is start + count - 1; for example, nRow 3 with rowNumber 2 covers rows
			// 3 to 4.
			result = RangeOps.canEditRangeNoDialog(sheet, nRow, nCol, nRow + rowNumber - 1, nCol + colNumber - 1);
        }else {
            result = false;
        }
        return result;
    }

    public boolean isProtected(Worksheet comp, int nRow, int nCol, int rowNumber, int colNumber, boolean inTab) {
        boolean result = false;
        if(comp != null && !((WorkBookDocument)parent).confirmed){
            result = comp.isProtected(nRow, nCol, nRow + rowNumber - 1, nCol + colNumber - 1, inTab);
        }
        return result;
    }

	/**
	 * 当前的公式模式
	 */
	@Override
	public boolean isRCFlag() {
		Object r1c1 = getDoorsUnit(0, 1, 6);
		if (r1c1 instanceof Boolean) {
			return ((Boolean) r1c1).booleanValue();
		} else {
			if (r1c1 != null) {
				// A stored value that is not a Boolean is cleared and read as false.
				setDoorsUnit(0, 1, 6, null);
			}
			return false;
		}
	}

	public boolean isRangeProtect() {
		return RangeOps.canOperateSelection(this);
	}

	@Override
	public boolean isRecovering() {
		return parent != null?parent.isRecovering():false;
	}

	@Override
	public boolean isRefTo(SpreadsheetBook srcBook, Worksheet destSheet) {
		return edm != null ? edm.isRefInSheet(srcBook, destSheet) : false;
	}

	public boolean isRefresh() {
		return (this.bookFlagMask & 2) != 0;
	}

	@Override
	public boolean isSSWorkBook() {
		// A book counts as a spreadsheet when either sheet vector is non-empty.
		return (sheetVec != null && sheetVec.size() > 0)
				|| (tableSheetVec != null && tableSheetVec.size() > 0);
	}

	/** 是否有重名*/
	public boolean isSameName(String name) {
		// libSet must be a CellAttrManager, or the cast throws ClassCastException.
		CellAttrManager otherCellManager = (CellAttrManager) libSet;
		return otherCellManager.hasName(name);
	}

    public boolean isScrap() {
		return (bookFlagMask & 8) != 0;
    }

}

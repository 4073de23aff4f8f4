/*
 * Fills a sheet range line by line from source cells, writing formulas as shared formulas wherever
 * possible. fillSingle and fillGroup drive the work: they record undo edits, call the inherited
 * span and value fills while running, then handle each line. For each line, createSharedFormulaRow
 * builds and registers a SharedData for the source formula before fillCellsRow writes the target
 * cells. Lines containing merged cells instead use createSharedFormula and fillCells, which reuse
 * the saved source cells in turn by step. The fields cellValue, currentCell, formulaIndex,
 * sharedFlag and cachedFormula carry state between these calls, so the creating call must come
 * before the filling call for the same line.
 */
package emo.ss.model.edit;

import app.calc.function.FormulaUtil;

import emo.chart.model.ApplicationChart;
import emo.commonkit.ClassFactory;
import emo.commonobj.Picture;
import emo.doors.DoorsAttribute;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.model.data.SharedData;
import emo.spreadsheet.Sheet;
import emo.ss1.undo.UndoEdit;

/*
 * 填充值, 或者公式
 */
public class SharedFormulaFill extends FillOperation {
	/** 临时保存的单元格集合, 用于按步长循环填充 */
	private CellModel[] savedCells;
	
	/**
	 * 共享公式id
	 */
	private int formulaIndex;

    /**
     * createSharedFormulaRow clears this and sets it only after registering a SharedData;
     * createSharedFormula never changes it. fillCellsRow reads it to choose between writing
     * formula cells and copying plain values.
     */
    private boolean sharedFlag;			// 创建了共享公式时为 true
	
	/** 缓存的公式 */
	private SheetFormula cachedFormula;
	/**
	 * 构造一个公式填充
	 * @param book 工作簿
	 * @param vertical 纵向
	 * @param option 额外的操作选项
	 */
	protected SharedFormulaFill(SpreadsheetBook book, boolean vertical, int option) {
		super(book, vertical);
		options = 28;
		// When the option is discarded, the inherited fill state is dropped so that stale value
		// and format information is not reused.
		if (fillState != null && fillState.discards(option)) {
			fillState = null;				//如果抛弃值和单元格格式，则填充状态需要无效
		}

	}
	
	// 根据不同操作构造对象, c-0, r-1, a-2
	public static int fillRange(SpreadsheetBook book, int char1) {
		// A char1 of 0 or 1 is handled here, with vertical set only for 0. Any larger value is
		// passed to DirectionalFill, with true passed only for 2.
		if (char1 <= 1) {
			return new SharedFormulaFill(book, char1 == 0
					? true : false, 0).execute();
		} else {
			return DirectionalFill.fillRange(book,
					char1 == 2 ? true : false);
		}
	}
	
	// 填行; 最后一个区域从起点加上步长后开始
	protected void applyRowRanges(int startY, int[][] range,
			int m, int n, int p, boolean merge) {
		// Entries are walked from index n down to m, and the entry at m is handled last.
		while (m <= n) {
			int startX = range[n][1];
			int endX = range[n][2];
			n--;
			// Every entry above m is filled over its whole span. For the entry at m, startX is
			// first moved forward by p, so its source block is left alone. For example, with span
			// 1..5 and p=3, only positions 4..5 are filled.
			if (n >= m || (startX += p) <= endX) {
				if (merge) {
					mergeCells(startY, startX, endX);
				} else {
					fillCellsRow(startY, startX, endX);
				}
			}
		}
	}
	
	/**
	 * Saves the source cells for cycling by apstep, then does the same shared-formula setup as
	 * createSharedFormulaRow using the current cellValue. It does not change sharedFlag.
	 */
	public void createSharedFormula(int aint1, int aint2, int aint3, int apstep) {		//aint2、aint3 是那些需要填充公式的单元格信息，先以这些信息创建一个公式，然后填充
		savedCells = collectCells(vertical ? aint1 : aint2, vertical ? aint2 : aint1, apstep);

		cachedFormula = null;

		Object value = cellValue;
		if (value instanceof SheetFormula) {
			int row, col, startX, startY, endX, endY;
			// For a vertical fill, the span runs over x (rows) on line y=aint1. For example,
			// aint1=3, aint2=7, aint3=2 gives x 2..7, y 3, row 7, col 3.
			if (vertical) {
				startX = Math.min(aint2, aint3);
				endX = Math.max(aint2, aint3);
				startY = aint1;
				endY = aint1;
				row = aint2;
				col = aint1;
			} else {
				startX = aint1;
				endX = aint1;
				startY = Math.min(aint2, aint3);
				endY = Math.max(aint2, aint3);
				row = aint1;
				col = aint2;
			}
			SheetFormula f = (SheetFormula) value;
			// A type 1 formula points to an existing shared entry. It is rebuilt for the target
			// position by its offset from the entry's master cell, so master (2,3) and target
			// (7,3) give offsetX 0 and offsetY 5.
			if (f.getFormulaType() == 1) {
				formulaIndex = f.getIndex();
				// 当我们填充的区域是共享公式时还得重新组装它, 填充区域按照真实的位置重新编译, 不能直接使用母公式来填充 
				FormulaRange shared = sheet.getSharedDataArray()[formulaIndex];
				int offsetX = col - shared.getFormulaCol();
				int offsetY = row - shared.getFormulaRow();
				f = FormulaUtil.rebuildFormula(shared.getFormula(), 
						offsetX, offsetY,
						sheet, row, col,
						true);
			}

			SharedData data = new SharedData(sheet, row, col,
					startX, startY, endX, endY,
					(SheetFormula) ((DoorsAttribute) f).clone());
			// The index the sheet returns is stored both in the SharedData and in formulaIndex,
			// which every formula cell written later refers to.
			formulaIndex = sheet.getSharedFormulaIndex(data);
			data.setIndex(formulaIndex);

			DepUtil.recalcFormulaAt((Sheet) sheet, startX, startY, data, true);

		}
	}
	
	// 给一个单元格设置公式(创建一个共享公式时调用, 或是填充一个已存在的共享公式时调用)
	protected void setFormulaCell(int x, int y) {
		// With no cached formula, a new formula object takes the source's value, recalculation
		// flag and the shared index, so each cell refers to the shared entry rather than to its
		// own copy.
		SheetFormula sf = cachedFormula != null
			? (SheetFormula)((DoorsAttribute)cachedFormula).clone()
				: (SheetFormula)ClassFactory.newInstance("emo.ss1.data.Formula", 1);
		
		if (cachedFormula == null) {
			SheetFormula temp = (SheetFormula)cellValue;				// 就是获取复制（或者拖动）单元格的值
			sf.setNeedCalculate(temp.needCalculate());
			sf.setIndex(formulaIndex);
			sf.setValue(temp.getValue());
		}

		// x is the column and y is the row here, the reverse of setFormulaAt.
		currentCell = makeCell(currentCell, sf, sheet.getCell(y, x));
		setCurrentCell(x, y);
	}
	
	/**
	 * 给指定单元格设置公式
	 * @param x 行号
	 * @param y 列号
	 */
	public void setFormulaAt(int x, int y) {
		SheetFormula sf = cachedFormula != null
				? (SheetFormula)((DoorsAttribute)cachedFormula).clone()
				: (SheetFormula)ClassFactory.newInstance("emo.ss1.data.Formula", 1);
		if (cachedFormula == null) {
			SheetFormula temp = (SheetFormula)cellValue;				// 就是获取复制（或者拖动）单元格的值
			sf.setNeedCalculate(temp.needCalculate());
			sf.setIndex(formulaIndex);
			sf.setValue(temp.getValue());
		}
		// Unlike setFormulaCell, this does not call setCurrentCell, so the caller must do it.
		currentCell = makeCell(currentCell, sf, sheet.getCell(x, y));
	}

	/**
	 * 以区域方式填充, 按步长循环使用已保存的单元格
	 */
	protected void fillCells(int startY, int m, int startX, int step) {
		ensureCell(vertical ? startX : startY, vertical ? startY : startX);
		// Moves down from startX to m while p cycles through the saved cells. With step=3,
		// startX=10 and m=4, positions 10, 9, 8 take indices 2, 1, 0, then 7, 6, 5 repeat them,
		// and 4 takes index 2.
		for (int p = 0; startX >= m; startX--, p++) {
			if (p == step) {
				p = 0;
			}
			CellModel cell = savedCells[step - p - 1];
			// When the saved cell is null, cellValue is cleared, so the position stays empty.
			currentCell = cell;
			cellValue = cell != null ? cell.getCellValue() : null;
			// 填写值
			int x = vertical ? startX : startY;
			int y = vertical ? startY : startX;
			Object value = cellValue;
			if (value instanceof SheetFormula) {		//这里设置单元格值	
				setFormulaAt(x, y);
			} else {
				// Chart values are cloned through the auxiliary sheet so that each target gets its
				// own chart object.
				if (!(value instanceof ComposeElement) && value instanceof ApplicationChart) {
					int value1 = ((ApplicationChart)value).getVChart(
							sheet.getAuxSheet()).chartIndex;
					value = ((ApplicationChart)cellValue).clone(
							sheet.getAuxSheet(), value1, sheet.getAuxSheet(), -1, 0);
				}
				currentCell = makeCell(currentCell, value, sheet.getCell(x, y));
			}
			setCurrentCell(y, x);
		}		
	}

    protected void createSharedFormulaRow(int aint1, int aint2, int aint3) {

        // Unlike createSharedFormula, this loads only the line's first source cell and resets
        // sharedFlag, so a non-formula source leaves the flag false.
        loadCell(vertical ? aint1 : aint2, vertical ? aint2 : aint1);
        sharedFlag = false;

        cachedFormula = null;

        Object value = cellValue;
        if (value instanceof SheetFormula) {
            int row, col, startX, startY, endX, endY;
            if (vertical) {
                startX = Math.min(aint2, aint3);
                endX = Math.max(aint2, aint3);
                startY = aint1;
                endY = aint1;
                row = aint2;
                col = aint1;
            } else {
                startX = aint1;
                endX = aint1;
                startY = Math.min(aint2, aint3);
                endY = Math.max(aint2, aint3);
                row = aint1;
                col = aint2;
            }
            SheetFormula f = (SheetFormula) value;
            if (f.getFormulaType() == 1) {
                formulaIndex = f.getIndex();
                // 当我们填充的区域是共享公式时还得重新组装它, 填充区域按照真实的位置重新编译, 不能直接使用母公式来填充
                FormulaRange shared = sheet.getSharedDataArray()[formulaIndex];
                int offsetX = col - shared.getFormulaCol();
                int offsetY = row - shared.getFormulaRow();
                f = FormulaUtil.rebuildFormula(shared.getFormula(),
                        offsetX, offsetY,
                        sheet, row, col,
                        true);
            }
            SharedData sd = new SharedData(sheet, row, col,
                    startX, startY, endX, endY,
                    (SheetFormula) ((DoorsAttribute) f).clone());
            formulaIndex = sheet.getSharedFormulaIndex(sd);
            sd.setIndex(formulaIndex);
            DepUtil.recalcFormulaAt((Sheet) sheet, startX, startY, sd, true);
			sharedFlag = true;	
        }

    }

	// 以行填充公式，处理一行的数据
	protected void fillCellsRow(int y, int startX, int stopX){
		ensureCell(vertical ? stopX : y, vertical ? y : stopX);
		while (stopX >= startX){		// ergodic the range of this column/row
			// When needsConfirm is set, hidden rows (vertical) or hidden columns (horizontal) are
			// skipped.
			if (!needsConfirm || (vertical ? !sheet.isRowHide(stopX) : !sheet.isColumnHide(stopX))) {
				if (sharedFlag) {		// "true" means the shared formula was created properly
					if(vertical) {
						setFormulaCell(y, stopX);
					} else {
						setFormulaCell(stopX, y);
					}
				} else {		//------- if unable to fill shared formula or non-formula, treat as other contents -----
					int x = vertical ? stopX : y;
					int y2 = vertical ? y : stopX;
					CellModel cellCache = sheet.getEntireCell(x, y2);
					// The existing cell is fetched only if getEntireCell finds one. Otherwise
					// makeCell receives null.
					if (cellCache != null) {
						cellCache = sheet.getCell(x,y2);
					}
					Object value = cellValue;
					if (value instanceof ApplicationChart) {
						int value1 = ((ApplicationChart)value).getIndex();
						value = ((ApplicationChart)cellValue).clone(
								sheet.getAuxSheet(), value1, sheet.getAuxSheet(), -1, 0);
					} else if (value instanceof Picture) {
						Picture newPic = (Picture)value;
						value = newPic.clone(sheet, -1, sheet, -1, 0);
						// cellValue is replaced by the cloned picture, so the next position clones
						// from this copy.
						cellValue = value;
					}

					currentCell = makeCell(currentCell, value, cellCache);		//统一生成新单元格
					setCurrentCell(y2, x);
				}
			}
			stopX--;
		}
	}

	@Override
	protected int adjustStart(int start, int end) {
		// For example, start=end=5 returns 4, while start=2 and end=5 returns 2.
		return start == end ? start - 1: start;
	}
	
	@Override
	protected int getOperationChar() {
		// Matches the char1 codes accepted by fillRange.
		return this.vertical ? 0 : 1;
	}
	
	// 重置状态
	@Override
	protected void reset() {
		super.reset();
	}

	// 移植行, 列
	@Override
	protected void onRangeApplied(int sheetNum, int m1, int m2, int n1, int n2, int[][] range) {
		if (running && undoEdit != null) {
			Worksheet cs = book.getSheet(sheetNum);
			// The recorded rectangle's start is moved one step in the fill direction: m1 for
			// vertical fills, m2 for horizontal ones. For example, m1=4 becomes 5, or 3 when
			// reverse.
			if (vertical){
				if (reverse) {
					m1--;
				} else {
					m1++;
				}
			}
			if (!vertical) {
				if (reverse) {
					m2--;
				} else {
					m2++;
				}
			}
			
			undoEdit.addEdit(new UndoEdit.RangeContentEdit
					(cs, m1, m2, n1, n2, 1024));
		}
        int[] srcRange = range[0];
        // With change tracking off, the span is filled from the first range entry across all range
        // entries with step 1.
        if (!trackChanges){
            FillOperation.fillSpan(srcRange[0], range.length, srcRange[1], srcRange[2], 1);
        }
	}
	
	@Override
	protected void fillGroup(final int[][] range, int startAt, int endAt) {
		final int[] first = range[startAt];
		int spanSize = getStepSize(first);

		final int lineStartId = first[0];

		// The shared formula is built from the first entry before any applyRowRanges pass, so
		// fillCellsRow already sees sharedFlag and formulaIndex.
		createSharedFormulaRow(lineStartId, first[1], first[2]);

		if (running) {
			if (hasSpan) {
				applyRowRanges(lineStartId, range, startAt, endAt, spanSize, true);
			}
			if (undoEdit != null) {
				undoEdit.addEdit(new SameShapeEdit(this, range, startAt, endAt, spanSize));
			}
			// The merge pass, undo recording and value fill run only while running. The final
			// formula pass below always runs.
			FillOperation.fillValues(range, startAt, endAt, spanSize);
		}

		applyRowRanges(lineStartId, range, startAt, endAt, spanSize, false);
	}

	@Override			// 填充某一简单区域
	protected void fillSingle(final int[] c, final boolean doValue, final int style) { // singleLine
		int sp = getStepSize(c);
		int from = c[1];
		int to = c[2];
		// s is the first position past the source block. For example, from=2, sp=3 and to=4 give
		// s=5, so nothing is filled.
		int s = from + sp;
		
		if(s <= to) {		// expand 1 cell at least
			int lineStart = c[0];

            ECompoundEdit undo = null;
            if (doValue) {
                undo = undoEdit;
            }
			// Merging is done only when undo is being recorded or noUndo is set.
			if (hasSpan && (undo != null || noUndo)) {
				mergeCells(lineStart, s, to);
			}
			if (doValue) {
				if (undo != null) {
					// The sheet is looked up by style. The rectangle spans c[3] lines for vertical
					// fills and c[4] lines for horizontal ones.
					undo.addEdit(vertical ? new UndoEdit.RangeContentEdit(book.getSheet(style),
						c[1], c[0], c[2], c[0] + c[3] - 1, 1024) : new UndoEdit.RangeContentEdit(book.getSheet(style),
							c[0], c[1], c[0] + c[4] - 1, c[2], 1024));
				}
				if (running) {
					// fill range 01: values -----------------------------
					int endAt = c[vertical ? 3 : 4];
					FillOperation.fillSpan(lineStart, endAt, from, to, sp);
				}
			}
			// fill range 02: formulas
			int endAt = c[vertical ? 3 : 4];
			if(hasSpan) {			//合并单元格
				// 数量等于上限值时多处理一个位置
				int limit = (vertical ? endAt != 16383 : endAt != 65535) ? 0 : -1;
				int n = endAt;
				while(n > limit) {
					n--;
					int ypos = lineStart + n;
					if(vertical) {
						// A line is filled only if a cell exists at either end of the span.
						if (sheet.getCell(from, ypos) != null || sheet.getCell(to, ypos) != null) {
							createSharedFormula(ypos, from, to, sp);
							fillCells(ypos, s, to, sp);
						}
					} else {
						if (sheet.getCell(ypos, from) != null || sheet.getCell(ypos, to) != null) {
							createSharedFormula(ypos, from, to, sp);
							fillCells(ypos, s, to, sp);
						}
					}
				}
			} else {		//不含合并单元格
				// Lines are handled from last to first, and each line gets its own shared formula
				// before its positions from to down to s are written.
				while(--endAt >= 0) {			//形成公式共享对象
					createSharedFormulaRow(lineStart + endAt, from, to);
					fillCellsRow(lineStart + endAt, s, to);
				}
			}
		}
	}
}

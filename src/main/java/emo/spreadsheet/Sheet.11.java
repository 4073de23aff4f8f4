package emo.spreadsheet;

import app.calc.function.FormulaText;

import com.android.java.awt.Color;
import com.android.java.awt.ImageSource2;

import app.editor.ObjectManager;
import emo.chart.model.ApplicationChart;
import emo.commonkit.CellFactory;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.AttrHelper;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.FileReference;
import emo.doors.file.FilePathObject;
import emo.doors.object.CellAddress;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.AdvancedFilterSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.model.ComposeElement;
import emo.ss.autofilter.AutoFilterFunction;
import emo.ss.model.ConditionalFormatManager;
import emo.ss.model.MergeRangeFunction;
import emo.ss.model.ValidationRange;
import emo.ss.model.state.SheetView;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss1.undo.UndoEdit;
import emo.ss.filter.AutoFitter;
import emo.ss.filter.CellAttrUtil;
import java.util.HashMap;
import java.util.Vector;

public class Sheet extends BaseSheet implements AttrHelper, AttributedObject, Worksheet {
    private byte hide; // hide属性
    private byte computeFlag;
    private AdvancedFilterSource adfd; // 高级筛选属性
    public byte hasColumnHidden;
    public int hiddenColumns;
    public int totalColumnWidth = -1;
    public Vector validationVector; //数据有效性信息
    private Vector accessories;
    private ImageSource2 sheetImage;
    private SheetView[] sheetViewModel;
    private HashMap<DefinedName, Integer> editName; // 准许编辑的名称(暗码保护时)

    private ObjectManager shapeModel;
    private boolean rightToLeftView;
    public int sheetAttrIndex = -1;

    public SpreadsheetBook parent;
    public CellTable sheetData;
    private DoorsSheet auxSheet;
    private int globalRowHeight = -1;
    private int globalColumnWidth = -1;
    private float rowZoom = 1.0f;
    private float columnZoom = 1.0f;

	@Override
	public void removeSheetViewModel(int viewScale) {
		if(sheetViewModel == null || sheetViewModel.length == 0) {
			return;
		}

		int vlen = sheetViewModel.length;
		for(int i = 0; i < vlen; i++) {
			// Only the first view with a matching scale is detached and removed. For a length of 3
			// with a match at index 1, entries 0 and 2 are copied into a new array of length 2.
			if(sheetViewModel[i].getViewScale() == viewScale) {
				sheetViewModel[i].detach(this);
				SheetView[] svt = new SheetView[vlen - 1];
				System.arraycopy(sheetViewModel, 0, svt, 0, i);
				System.arraycopy(sheetViewModel, i + 1, svt, i, vlen - i - 1);
				sheetViewModel = svt;
				break;
			}
		}

	}

    /**
     * Restores the cached fields from the stored doors objects. A stored value of an unexpected
     * type is cleared to null. Any exception ends the restore early, but shapes and compose cells
     * are still reloaded afterwards.
     */
    public void resetData() {
        try {
            Object obj1 = this.getDoorsObject(201, 4);
            if (obj1 instanceof Integer) {
                hide = ((Integer)obj1).byteValue();
            } else if (obj1 != null) {
                this.setDoorsObject(201, 4, null);
            }

            Object obj2 = this.getDoorsObject(201, 17);
            if (obj2 instanceof BasicRange[]) {
                new MergeRangeFunction(this, obj2);
            } else if (obj2 != null) {
                this.setDoorsObject(201, 17, null);
            }
            Object obj3 = this.getDoorsObject(201, 19);
            if (obj3 instanceof Boolean) {
            	rightToLeftView = (boolean)obj3;
			} else if (obj3 != null) {
				this.setDoorsObject(201, 19, null);
			}
			Object attrObj = this.getDoorsObject(201, 18);
			if (attrObj instanceof Integer) {
				sheetAttrIndex = (int)attrObj;
			} else if (attrObj != null) {
				this.setDoorsObject(201, 18, null);
			}
            Object obj4 = this.getDoorsObject(202, 16);
            if (obj4 instanceof Float) {
                rowZoom = (float)obj4;
            } else if (obj4 != null) {
                this.setDoorsObject(202, 16, null);
            }
            Object obj5 = this.getDoorsObject(202, 17);
            if (obj5 instanceof Float) {
                columnZoom = (float)obj5;
            }
            Object obj6 = this.getDoorsObject(210, 1);
            if (obj6 instanceof int[]) {
                int[] arr = (int[])obj6;
                int len = arr.length;
                sheetViewModel = new SheetView[len];
                for (int i = 0; i < len; i++) {
                    sheetViewModel[i] = new SheetView(this);
                    // Each stored int is a doors row, and recoverData rebuilds that view from it.
                    sheetViewModel[i].setDoorsRow(arr[i]);
                    sheetViewModel[i].recoverData();
                }
            } else if (obj6 != null) {
                this.setDoorsObject(210, 1, null);
            }
            Object obj7 = this.getDoorsObject(210, 7);
            if (obj7 instanceof int[]) {
                new ConditionalFormatManager(this, obj7);
            }
            Object obj8 = this.getDoorsObject(210, 9);
            if (obj8 instanceof int[]) {
                new AutoFilterFunction(this, obj8);
            } else if (obj8 != null) {
                this.setDoorsObject(210, 9, null);
            }
            Object obj9 = this.getDoorsObject(210, 10);
            if (obj9 instanceof int[]) {
                int[] ints = (int[])obj9;
                validationVector = new Vector();
                for (int i = 0; i < ints.length; i++) {
                    ValidationRange validationRange = new ValidationRange(auxSheet, ints[i]);
                    validationVector.add(validationRange);
                }
            } else if (obj9 != null) {
                this.setDoorsObject(210, 10, null);
            }
        } catch (Exception e) {
			//ignore
        }
        ((SSShapeObjectManager)shapeModel).loadFromAuxSheet();
        ((SSShapeObjectManager)shapeModel).clearCompositeData();
        sheetData.refreshComposeCells();
    }

    @Override
    public String revert(SheetFormula sheetFormulas, int row, int col) {
        return FormulaText.formulaToText(sheetFormulas, this, row, col);
    }

    @Override
    public String revert(SheetFormula sheetFormulas, int row, int col, boolean xlsndMustInFormula) {
        return FormulaText.formulaToTextXlfn(sheetFormulas, this, row, col, xlsndMustInFormula);
    }

    @Override
    public String revertAddress(CellReference cellRef, int row, int col) {
        return FormulaText.addressToText(cellRef, this, row, col);
    }

    @Override
    public String revertAddress(CellReference address, Worksheet dependencySheet, int formulaRow, int formulaCol) {

        return FormulaText.addressToText(address, dependencySheet, formulaRow, formulaCol);
    }

    public String revertAddress(CellAddress cellAddr, int row, int col) {
        return FormulaText.cellAddressToText(cellAddr, row, col);
    }

    @Override
    public String revertColumn(int col) {
        return FormulaText.columnLabel(col);
    }

    protected void saveHeightWidth() {
        setGlobalRowHeight(globalRowHeight);
        setGlobalColumnWidth(globalColumnWidth);
    }

    @Override
    public void saveValidation() {
        setValidationVector(validationVector);
    }

    @Override
    public void saveViewModel() {
        // With no views, the stored view rows are left as they are.
        if (sheetViewModel == null) {
            return;
        }
        int len = sheetViewModel.length;
        int[] rows = new int[len];
        for (int i = 0; i < len; i++) {
            rows[i] = sheetViewModel[i].saveDoorsRow();
        }
        auxSheet.setDoorsUnit(210, 1, rows);
    }

    public void setAccessories(Vector file) {
        accessories = file;
        // With no stored row, one is created only for a non-empty list. With a stored row, an
        // empty or null list disposes of it, and any other list replaces its contents. Every
        // element must be a String.
        Object doorsObject = getDoorsObject(210, 17);
        if (doorsObject == null) {
            if(file != null) {
                int size = file.size();
                if (size > 0) {
                    FilePathObject[] filePathObject = new FilePathObject[size];
                    for (int k = 0; k < size; k++) {
                        filePathObject[k] = new FilePathObject((String)file.get(k));
                    }
                    setDoorsObject(210, 17, setDoorsRowObject(filePathObject));
                }
            }

        } else if (doorsObject instanceof Integer) {
            int row = ((Integer) doorsObject).intValue();
            if(file == null || file.size() == 0){
                disposeDoorsRowObject(row);
                setDoorsObject(210, 17, null);
            }else {
                int j = file.size();
                FilePathObject[] filePathObject = new FilePathObject[j];
                for (int i = 0; i < j; i++) {
                    filePathObject[i] = new FilePathObject((String)file.get(i));
                }
                modifyDoorsRowObject(row, filePathObject);
            }
        }
    }

    @Override
    public void setActiveCell(int row, int col) {
        setActiveCell(-1, row, col);
    }

    @Override
    public void setActiveCell(int viewID, int row, int col) {
        // A viewID of -1 means the book's active view. Nothing happens if no view has that ID.
        SheetView sheetView = getSheetViewModel(viewID == -1 ? parent.getActiveViewID() : viewID);
        if (sheetView == null) {
            return;
        }
        int pane = 0;
        // 拆分或冻结时，各窗格同步设置活动单元格
        if ((sheetView.getSplitFreezeType() & 0xc) != 0) {
            sheetView.setActiveCell(0, row, col);
            sheetView.setActiveCell(1, row, col);
            sheetView.setActiveCell(2, row, col);
            pane = 3;
        } else {
            pane = sheetView.getActivePane();
        }
        sheetView.setActiveCell(pane, row, col);
    }

    @Override
    public void setAdvancedFilter(AdvancedFilterSource afd) {
        this.adfd = afd;
    }

    public void setApplicationChart(ApplicationChart appChart) {
        // This is ignored unless this is a chart sheet.
        if(isChartSheet()){
            setDoorsObject(202, 1, appChart);
        }
    }

    @Override
	public void setAttrIndex(int attrIndex) {
        if(sheetAttrIndex != attrIndex){
        	// In the spreadsheet app, an index equal to the book's index is stored as -1 rather
        	// than repeated on the sheet. The comparison at 295 runs before this remap.
        	if(isSpreadSheetApp() && parent.getBookAttrIndex() == attrIndex){
        		attrIndex = -1;
			}
            sheetAttrIndex = attrIndex;
            setDoorsObject(201, 18, attrIndex);
        }
	}

	@Override
	public void setAttrIndex(int row, int col, int attrIndex, int flag) {
	    CellModel cell = getCell(row, col);
	    // When there is no cell, a new cell carrying only the attribute is created. Otherwise the
	    // cell returned by setAttrIndex is stored.
	    cell = cell == null ? CellFactory.createCell(null,attrIndex) : cell.setAttrIndex(attrIndex);
		// sheetData uses coordinates shifted by one, so row -1, which setColAttrIndex passes for a
		// whole column, maps to row 0.
		sheetData.setCell(row + 1, col + 1, cell, flag);
	}
	/**
     * 设置单元格属性
     */
    @Override
    public UndoEdit2 setAttribute(int row, int col, DCellAttr cellAttr, int editFlag) {
        return CellAttrUtil.setCellAttrAndFitRow(parent, this, row, col, cellAttr, editFlag);
    }

    @Override
    public void setAutoFilterData(FilterState fd) {
        AutoFilterFunction afu = (AutoFilterFunction) this.getFunction(5);
        // Function 5 is created if the sheet does not have it yet.
        afu = afu!=null?afu:new AutoFilterFunction(this);
        afu.setAfd(fd);
    }

    @Override
    public void setBackground(String background) {
        parent.mustSave();
        // The cached image is dropped so that the new background is loaded again. A null path
        // clears the stored background.
        sheetImage = null;
        if (background == null) {
            setDoorsObject(201, 26, null);
            return;
        }
        FileReference path = new FileReference(background);
        setDoorsObject(201, 26, path);
    }

    @Override
    public void setCalculated(boolean calculated) {
        // Bit 0x1 holds the calculated state. For example, computeFlag 0x5 with calculated false
        // becomes 0x4.
        computeFlag = (byte) (calculated ? computeFlag | 0x1 : computeFlag &0xfe);
        setDoorsObject(202, 21, computeFlag);
    }

    @Override
    public void setCell(int row, int col, CellModel cell) {
        setCell(row, col, cell, 0x402);
    }

    @Override
    public void setCell(int row, int col, CellModel cell, int flag) {
        boolean isNeedAdjust = true;
        // Bit 0x400 or an FT sheet stores the cell without any row-height adjustment.
        if((flag & 0x400) != 0 || isFTSheet()){
            sheetData.setCell(row + 1, col + 1, cell, flag);
            return;
        }
        // Read before the write at 357, because the height check below compares the attribute from
        // before and after the change.
        int attIndex = getEntireAttrIndex(row, col); // 先取出单元格属性
		Object oldCell = getCellValue(row, col);
		sheetData.setCell(row + 1, col + 1, cell, flag); // 接下来的计算需要用到修改后的值
		int type = isContains(row, col);
		// Rows whose height was set by hand, or cells for which isContains returns 1 or 2, keep
		// their height.
		if( isRowManualModify(row) || type == 1
				|| type == 2){
			return;
		}
		boolean updateFormula = false;
		if(cell != null){
			Object value = cell.getCellValue();
			if(value instanceof ComposeElement){
				updateFormula = true;
			}else if(value instanceof SheetFormula && ((SheetFormula)value).getValue() instanceof LinkRangeModel){
				updateFormula = true;
			}else if(value instanceof SheetFormula && ((SheetFormula)value).getValue() instanceof LinkRangeModel && ((SheetFormula)value).getFormulaType() == 1){
				updateFormula = true;
			}
		}
		if(!updateFormula){
			if(oldCell instanceof ComposeElement){
				updateFormula = true;
			}else if(oldCell instanceof SheetFormula && ((SheetFormula)oldCell).getValue() instanceof LinkRangeModel){
				updateFormula = true;
			}else if(oldCell instanceof SheetFormula && ((SheetFormula)oldCell).getValue() instanceof LinkRangeModel && ((SheetFormula)oldCell).getFormulaType() == 1){
				updateFormula = true;
			}else {
				// 只有当属性不影响行高时才不调整
				updateFormula = true;
				// This reads the attribute after the write at 357, while attIndex holds the one
				// from before it. Row height is left alone only when neither of them, nor the
				// workbook default combined with the pre-write one, affects height.
				int oldAttIndex = getEntireAttrIndex(row, col);
				DCellAttr outAttr = parent.getLibSet().getCellAttr(oldAttIndex);
				if(outAttr == null || (!outAttr.effectHeight())){
					outAttr = parent.getLibSet().getCellAttr(attIndex);
					if (outAttr == null || (!outAttr.effectHeight())) {
						if(parent.getDefAttr() != null){
							// The book default is cloned so that adding the library attribute does
							// not change the shared default.
							DCellAttr defAttr = (DCellAttr) ((WorkBook) parent).defAttr.clone();
				        	defAttr.add( outAttr );
							if (!defAttr.effectHeight()) { // 与库内属性和默认属性进行组合
								updateFormula = false;
							}
						}else {
							updateFormula = false;
						}
					}
				}
			}
		}
		isNeedAdjust = updateFormula;

		if(!isNeedAdjust){
			return;
		}

		// A result of -1 means the row height needs no change.
		int contains = AutoFitter.getRowAutoHeightSingle(this, row,col,  col); // 行高自适应
		if (contains != -1) {
			setRowHeight(row, contains, false, flag);
			PasteLinkHelper.unlinkColumns(row, row, this);
		}
	}

 	@Override
	public void setCellForRead(int row, int col, CellModel cell) {
		// Reading bypasses the flag handling and row-height adjustment done by setCell.
		sheetData.putNonEmptyCell(row+1, col+1, cell);
	}

	@Override
	public void setCellForWP(int row, int col, Object value) {
		setCellValue(row, col, value);
	}

	@Override
	public void setCellFormat(int row, int col, DCellAttr attribute, boolean match) {
		// Bit 524288 is added to the edit flag only when match is true.
		this.setAttribute(row, col, attribute, 1 | (match ? 524288 : 0));
	}

    /**
     * 设置单元格数据
     */
    @Override
    public void setCellValue(int row, int col, Object cellValue) {
        setCellValue(row, col, cellValue, 0);
    }

    @Override
	public void setCellValue(int row, int col, Object aValue, int flag) {
        // Row and col are passed on unshifted, unlike the +1 used by setCell.
        sheetData.setCellValue(row, col, aValue, flag);
    }

    @Override
    public void setCellValue(int row, int col, Object aValue, ECompoundEdit cEdit) {
        if (cEdit != null) {
            // The undo entry is added before the value is written.
            cEdit.addEdit(new UndoEdit.RangeContentEdit(this, row, col, row, col));
        }
        setCellValue(row, col, aValue);
    }

    public void setChartSheetShow() {
        // This acts only for the active document. Formula selection ends when another sheet is
        // current or more than one sheet is selected.
        if(DoorsRegistry.getActive().getDocumentID() == getParent().getDocumentID()){
            SpreadsheetBook workbook = getBook();
            if(workbook.getSheet().getID() != getID() || workbook.getSelectSheetsIndex().length>1){
                // 结束公式选择状态
                getSsMainControl().setFormulaSelectFlag(false, false);
                getSsMainControl().stoppedFormulaSelect(MainApp.getInstance().getActiveTable(), 0);
            }
        }
    }

    @Override
    public void setCircularFlag(boolean found) {
        boolean hasCircularFlag = (computeFlag & 0x4) != 0;
        // Bit 0x4 holds the circular-reference state, and it is written only when that state
        // actually changes.
        if(hasCircularFlag ^ found) {
            computeFlag = (byte) (found ? computeFlag | 0x4 : computeFlag &0xfb);
            setDoorsObject(202, 21, computeFlag);
        }
    }

	public void setClearPasswordEditRange(DefinedName name) { // 去除暗码保护后可编辑区域
		if(editName == null){
			editName = new HashMap<>();
		}
		// Each name is stored with -1, and adding the same name again overwrites its entry.
		editName.put(name, -1);
	}

	@Override
	public void setColAttrIndex(int col, int attrIndex, int flag) {
		setAttrIndex(-1, col, attrIndex, flag);
	}

	public UndoEdit2 setColAttribute(int col, DCellAttr cellAttr, int editFlag) {
    	return CellAttrUtil.setColumnAttr(parent, this, col, cellAttr, editFlag);
	}

	@Override
	public void setColExtAttrIndex(int col, int attrIndex, int flag) {
		setExtAttrIndex(-1, col, attrIndex, flag);
	}

    public void setColumnHeader(int index, RowColumnFormat format) {
        sheetData.setColumnHeader(index, format, 1);
    }

    public void setColumnHeader(int index, RowColumnFormat format, int select) {
        sheetData.setColumnHeader(index, format, select);
    }

    @Override
    public void setColumnHeaderForeGround(int index, Color c) {
        setColumnHeaderForeGround(index, c, 0);
    }

    public void setColumnHeaderForeGround(int index, Color c, int select) {
        sheetData.setColumnHeaderForeGround(index, c, select);
    }

    @Override
    public UndoEdit2 setColumnHide(int col, boolean hide) {
        return setColumnHide(col, hide, 4);
    }

    @Override
    public UndoEdit2 setColumnHide(int col, boolean hide, int flag) {
        boolean hided = isColumnHide(col);
        // Returns null when the column is already in the requested state, so callers adding this
        // result to a compound edit may add null.
        if (hided == hide) {
            return null;
        }
        // hasColumnHidden reflects only this latest call. hiddenColumns and totalColumnWidth are
        // reset so they are recomputed, with -1 meaning the width is not yet computed.
        hasColumnHidden = (byte) (hide ? 1 : 0);
        hiddenColumns = 0;
        sheetData.setColumnHidden(col, hide, flag);
        totalColumnWidth = -1;
        PasteLinkHelper.unlinkColumn(col, this);
        fireEvents(32L);

        ExtendEdit.HeaderChangeEdit cEdit = null;
        if ((flag & 4) != 0) {
        	// The column is passed as -col - 1, so column 0 becomes -1 and column 5 becomes -6.
        	// The undo edit is built only when bit 4 of flag is set.
        	cEdit = new ExtendEdit.HeaderChangeEdit(this, -col - 1, hided, 0, false, true);
        }
        return cEdit;
    }

    @Override
    public UndoEdit2 setColumnHide(Vector range, boolean hide) {
        return setColumnHide(range, hide, 4);
    }

    @Override
    public UndoEdit2 setColumnHide(Vector range, boolean hide, int flag) {
        ECompoundEdit cEdit = null;
        if ((flag & 4) != 0) {
            cEdit = new ECompoundEdit();
        }
        for (int k = range.size() - 1; k >= 0; k--) {
            BasicRange cellRange = (BasicRange) range.elementAt(k);
            // A range that does not cover columns 0 to 16383 is handled column by column, from
            // right to left. Hiding walks the whole range, while showing is clamped to
            // getMaxColumn().
            if (cellRange.getStartColumn() != 0
                    || cellRange.getEndColumn() != 16383) {
                int tempMax = cellRange.getEndColumn();
                int start;
                if (hide) {
                    start = tempMax;
                    UndoEdit2 edit2;
                    while (start >= cellRange.getStartColumn()) {
                        edit2 = setColumnHide(start, hide, flag);
                        if (cEdit != null) {
                            cEdit.addEdit(edit2);
                        }
                        start --;
                    }
                } else {
                	int oldEndColumn = Math.min(tempMax, getMaxColumn()); //限制最大值
                    for (start = oldEndColumn; start >= cellRange.getStartColumn(); start--) {
                        UndoEdit2 edit = setColumnHide(start, hide, flag);
                        if (cEdit != null) {
                            cEdit.addEdit(edit);
                        }
                    }
                }
                continue;
            }
            // 整列范围：先记录整体隐藏状态以便撤销
            if (cEdit != null) {
            	cEdit.addEdit(new UndoEdit.RowColumnHideEdit(this, this.hide, false));
            }
            setColumnHide(hide);

            UndoEdit2 edit2;
            // Only columns that already have a header are toggled individually here. The
            // sheet-level flag set at 576 covers the rest.
            for(int i = sheetData.getMaxDataColumn() - 1; i >= 0; i--){
                if( sheetData.getColumnHeader(i) != null){
                    edit2 = setColumnHide(i, hide, flag);
                    if (cEdit != null) {
                        cEdit.addEdit(edit2);
                    }
                }
            }

            if (!hide) {
	            // 全选列显示时，空列也显示
            	int end = cellRange.getEndColumn();
            	int maxCol = getMaxColumn();
            	// When showing, columns up to getMaxColumn() - 1 are also shown even without a
            	// header, so empty columns reappear.
            	int oldEndColumn = Math.min(end, maxCol - 1); //限制最大值
            	for (int i = oldEndColumn; i >= cellRange.getStartColumn(); i--) {
            		UndoEdit2 edit = setColumnHide(i, hide, flag);
	            	if (cEdit != null) {
	                	cEdit.addEdit(edit);
	            	}
	            }
            }

            // After the first range that spans every column, the loop stops, so ranges at lower
            // indices are not processed.
            break;
        }
        PasteLinkHelper.unlinkRanges(range, this);
        if (cEdit != null) {
            cEdit.end();
        }
        return cEdit;
    }

    @Override
    public void setColumnHide(boolean hide) {
        // Bit 0x2 of hide marks every column as hidden. For example, 0x3 with hide false becomes
        // 0x1.
        this.hide = (byte) (hide ? this.hide | 0x2 : this.hide & 0xfd);
        hasColumnHidden = 0;
        hiddenColumns = 0;
        setDoorsObject(201, 4, this.hide);
        totalColumnWidth = -1;
        fireEvents(32L);
    }

    @Override
    public UndoEdit2 setColumnWidth(int col, int width, boolean data) {
        return setColumnWidth(col, width, data, 261);
    }
}

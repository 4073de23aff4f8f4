/*
 * Stores one table, row, cell, sheet or layout attribute change and toggles it. Each constructor
 * fills only the fields its kind of change needs, and opType picks which of them applyValue reads.
 * An opType must therefore come with the matching constructor, or the swap dereferences a null
 * field. applyValue swaps the saved value with the live one, so undo and redo both call it and
 * each call flips the state. Types 100002 and 10003 have no case there; redo and undo handle them
 * after the swap, and 10003 sets the old or new ChartStyle as border color.
 */
package emo.table.model.undo;

import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableRow;
import doc.model.api.Document2;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.undo.BaseUndo;
import emo.table.model.TableRangeEditor;

/**
 * 表格属性的Undo修改，这里区分Table和TableCell
 */
public class TableAttrUndo extends BaseUndo{
    /**
     *单元格被操作对象，行被操作对象，表格被操作对象
     */
    private TableCell drawObj;
    private TableRow cellObj;
    private Table shapeObj;
    /**
     *被操作数据前的样式
     */
    private Object oldValue;
    /**
     *被操作后的新属性
     */
    private DCellAttr cellAttr;
    /**
     *操作的类型
     */ 
    private int opType;
    /**
     * Set only by the sheet-based constructors and the ChartStyle constructor; the Table, TableRow
     * and TableCell constructors leave it null.
     */
    private Document2 sheetDoc;
    private int sheetIndex;
    /**
     * Row and column for type 10000. The row is also used by 10001 and 100002, and the
     * five-argument sheet constructor leaves col at 0.
     */
    private int row;
    private int col;
    /**
     * Row or column number for the height and width types 100000 and 100001.
     */
    private int index;
    /*ChartTable属性 */  
    private ChartStyle oldTableAttr;
    /**
     * Used only by opType 10003: redo applies newTableAttr and undo applies oldTableAttr, so these
     * two are never swapped.
     */
    private ChartStyle newTableAttr;

	/**
	 * 构造方法
	 * @param obj   操作数据前的内容
	 * @param type  操作的类型
	 */
	public TableAttrUndo(TableCell cell, Object obj, int type) {
		// For the cell-format types 16264-16268, 16270, 16318 and 16609, which read drawObj. obj
		// must be the boxed type that case casts to.
		this.drawObj = cell;
		this.oldValue = obj;
		this.opType = type;
	}
	/**
	 * 构造方法
	 * @param obj   操作数据前的内容
	 * @param type  操作的类型
	 */
	public TableAttrUndo(TableRow row, Object obj, int type) {
		// Use with a row opType (16260-16262, 16269, 16403, 16404, 16412, 100007).
		this.cellObj = row;
		this.oldValue = obj;
		this.opType = type;
	}
	/**
	 * 构造方法
	 * @param obj   操作数据前的内容
	 * @param type  操作的类型
	 */
	public TableAttrUndo(Table table, Object obj, int type) {
		// For table types 0-12, 15-17, 16295-16311 and 100003-100006. obj must have the boxed type
		// the case casts to, for example a Float for outer width or a Byte for direction, or
		// applyValue throws ClassCastException.
		this.shapeObj = table;
		this.oldValue = obj;
		this.opType = type;
	}
	
	/**
	 * 构造方法
	 * @param type  操作的类型
	 */
	public TableAttrUndo(Document2 doc, int SheetID, int nRow, int nCol, DCellAttr cellAttr, int type) {
		// For type 10000, a single cell at nRow and nCol. cellAttr holds the attribute the next
		// swap puts in place.
		this.sheetDoc = doc;
		this.sheetIndex = SheetID;
		this.row = nRow;
		this.col = nCol;
		this.cellAttr = cellAttr;
		this.opType = type;
	}

	/**
	 * 构造方法
	 * @param type  操作的类型
	 */
	public TableAttrUndo(Document2 doc, int SheetID, int nRow, DCellAttr cellAttr, int type) {
		// For the row types 10001 and 100002, which need only nRow.
		this.sheetDoc = doc;
		this.sheetIndex = SheetID;
		this.row = nRow;
		this.cellAttr = cellAttr;
		this.opType = type;
	}	
	
	public TableAttrUndo(Document2 doc, int sheetID, int index, Object obj, int type) {
		// For row height 100000 and column width 100001. index is the row or column, and obj is
		// the Float size to restore.
		this.sheetDoc = doc;
		this.sheetIndex = sheetID;
		this.index = index;
		this.oldValue = obj;
		this.opType = type;
	}	
	
	
	/**
	 * 构造方法
	 * @param type  操作的类型
	 */
	public TableAttrUndo(Document2 doc, Table table, int sheetID, ChartStyle oldAttr, ChartStyle newAttr, int type) {
		// For opType 10003, with both border styles kept so each direction can apply its own.
		this.sheetDoc = doc;
		this.shapeObj = table;
		this.sheetIndex = sheetID;
		this.oldTableAttr = oldAttr;
		this.newTableAttr = newAttr;
		this.opType = type;
	}	
	
	
	/**
	 * 对表格属性进行操作，将保存的值与当前值互换
	 */
	private void applyValue(){
		// Each case reads the current value into temp, writes oldValue, then keeps temp as the new
		// oldValue. For type 0, if outer width is 20 and oldValue is 10, the first call sets 10
		// and keeps 20, and the next call sets 20 and keeps 10. An opType with no case leaves
		// everything unchanged.
		Object temp = null;
		switch (opType){	
		//表格属性
		case 0:
			temp = shapeObj.getTableAttr().getOuterWidth();
			shapeObj.getTableAttr().setOuterWidth((Float)oldValue);
			oldValue = temp;
			break;
		case 1:
			temp = shapeObj.getTableAttr().getInnerWidth();
			shapeObj.getTableAttr().setInnerWidth((Float)oldValue);
			oldValue = temp;
			break;
		case 2:
			temp = shapeObj.getTableAttr().getLeftIndent();
			shapeObj.getTableAttr().setLeftIndent((Float)oldValue);
			oldValue = temp;
			break;
		case 3:
			temp = shapeObj.getTableAttr().getRightPad();
			shapeObj.getTableAttr().setRightPad((Float)oldValue);
			oldValue = temp;
			break;
		case 4:
			temp = shapeObj.getTableAttr().getLeftPad();
			shapeObj.getTableAttr().setLeftPad((Float)oldValue);
			oldValue = temp;
			break;
		case 5:
			temp = shapeObj.getTableAttr().getPadding();
			shapeObj.getTableAttr().setPadding((Float)oldValue);
			oldValue = temp;
			break;
		case 6:
			temp = shapeObj.getTableAttr().isAllowSplit();
			shapeObj.getTableAttr().setAllowSplit((Boolean)oldValue);
			oldValue = temp;
			break;
		case 7:
			temp = shapeObj.getTableAttr().getRowBorders();
			shapeObj.getTableAttr().setRowBorders((int[])oldValue);
			oldValue = temp;		
			break;
		case 8:
			temp = shapeObj.getTableAttr().isRepeatHeader();
			shapeObj.getTableAttr().setRepeatHeader((Boolean)oldValue);
			oldValue = temp;	
			break;
		case 9:
			temp = shapeObj.getTableAttr().getAlignment();
			shapeObj.getTableAttr().setAlignment((Integer)oldValue);
			oldValue = temp;		
			break;
		case 10:
			temp = shapeObj.getTableAttr().getAutoFitWidth();
			shapeObj.getTableAttr().setAutoFitWidth((Float)oldValue);
			oldValue = temp;
			break;
		case 11:
			temp = shapeObj.getTableAttr().isAutoGrow();
			shapeObj.getTableAttr().setAutoGrow((Boolean)oldValue);
			oldValue = temp;
			break;
		case 12:
			temp = shapeObj.getTableAttr().isWrap();
			shapeObj.getTableAttr().setWrap((Boolean)oldValue);
			oldValue = temp;
			break;
		case 15:
			temp = shapeObj.getTableAttr().getHorizontalScale();
			shapeObj.getTableAttr().setHorizontalScale((Integer)oldValue);
			oldValue = temp;
			break;
		case 16:
			temp = shapeObj.getTableAttr().getDirection();
			shapeObj.getTableAttr().setDirection((Byte)oldValue);
			oldValue = temp;
			break;
		case 17:
			temp = shapeObj.getTableAttr().getStyleName();
			shapeObj.getTableAttr().setStyleName((String)oldValue);
			oldValue = temp;
			break;
		//单元格、行、工作表属性
		case 10000:
			{
			// The cell-attribute cases swap through the workbook's attribute library. The live
			// attribute is copied first, then the sheet is pointed at the library index of
			// cellAttr, and the copy becomes cellAttr for the next call.
			DCellAttr tmpAttr = TableUtils.copyCellAttr(sheetDoc, sheetIndex, row, col);
			Worksheet sheet = TableUtils.getSheetByID(sheetDoc, sheetIndex);
			sheet.setAttrIndex(row, col, TableUtils.getWorkBook(sheetDoc).getLibSet().getAttrIndex(cellAttr), 1);
			cellAttr = tmpAttr;
			}
			break;
		case 10001:
			{
			DCellAttr tmpAttr = TableRangeEditor.getCellAttrCopy(sheetDoc, sheetIndex, row);
			Worksheet sheet = TableUtils.getSheetByID(sheetDoc, sheetIndex);
			sheet.setRowAttrIndex(row, TableUtils.getWorkBook(sheetDoc).getLibSet().getAttrIndex(cellAttr), 1);
			cellAttr = tmpAttr;
			}
			break;
		case 10002:
			{
			// Sheet-wide variant: no row or column is passed to the copy or to setAttrIndex.
			DCellAttr tmpAttr = TableRangeEditor.getCellAttrCopyAt(sheetDoc, sheetIndex);
			Worksheet sheet = TableUtils.getSheetByID(sheetDoc, sheetIndex);
			sheet.setAttrIndex(TableUtils.getWorkBook(sheetDoc).getLibSet().getAttrIndex(cellAttr));
			cellAttr = tmpAttr;
			}
			break;
		//行属性
		case 16260:
			temp = cellObj.getFlags().getScale();
			cellObj.getFlags().setScale((Float)oldValue);
			oldValue = temp;
			break;
		case 16261:
			temp = cellObj.getFlags().isReadOnly();
			cellObj.getFlags().setVisible((Boolean)oldValue);
			oldValue = temp;
			break;
		case 16262:
			temp = cellObj.getFlags().isEnabled();
			cellObj.getFlags().setEnabled((Boolean)oldValue);
			oldValue = temp;
			// the table's pages are laid out again: its header rows repeat (or stop) on its later pages
			Table table = (Table) cellObj.getParent();
			// Requires the row's parent to be a Table whose document is a WPDocument. The special
			// event spans the whole table, from its start offset for endOffset minus startOffset.
			emo.wp.model.WPDocument document = (emo.wp.model.WPDocument) table.getDocument();
			doc.model.api.DocumentEvent event = document.createSpecialEvent(document, table.getStartOffset(),
					table.getEndOffset() - table.getStartOffset(), 2097152, 0);
			event.setTableRange(new emo.table.model.TableChangeEvent(table, table, -1, null, null, 64));
			document.fireChangedUpdate(event);
			break;
		//单元格格式
		case 16264:
			temp = drawObj.getFormat().isHide();
			drawObj.getFormat().setHide((Boolean)oldValue);
			oldValue = temp;
			break;
		case 16265:
			temp = drawObj.getFormat().getSpacing();
			drawObj.getFormat().setSpacing((Float)oldValue);
			oldValue = temp;
			break;
		case 16266:
			temp = drawObj.getFormat().isWrap();
			drawObj.getFormat().setWrap((Boolean)oldValue);
			oldValue = temp;
			break;
		case 16267:
			temp = drawObj.getFormat().isBold();
			drawObj.getFormat().setVisible((Boolean)oldValue);
			oldValue = temp;
			break;
		case 16268:
			temp = drawObj.getFormat().isItalic();
			drawObj.getFormat().setItalic((Boolean)oldValue);
			oldValue = temp;
			break;
		case 16269:
			temp = cellObj.getFlags().getLevel();
			cellObj.getFlags().setStep((Integer)oldValue);
			oldValue = temp;
			break;
		case 16270:
			// This case takes the current value from the cell's sheet at the range's top-left row
			// and column, not from the format object.
			temp = TableUtils.getSheetByID(drawObj.getDocument(), drawObj.getSheetID()).getExtAttrIndex(drawObj.getRange().getStartRow(), drawObj.getRange().getStartColumn(), 16270);
			drawObj.getFormat().setAlign((Integer) oldValue);
			oldValue = temp;
			break;
		//表格位置与环绕
		case 16295:
			temp = shapeObj.getX();
			shapeObj.setX((Float)oldValue);
			oldValue = temp;
			break;
		case 16296:
			temp = shapeObj.getY();
			shapeObj.setY((Float)oldValue);
			oldValue = temp;
			break;
		case 16297:
			temp = shapeObj.getHorAlignType();
			shapeObj.setHorAlignType((Byte)oldValue);
			oldValue = temp;
			break;
		case 16298:
			temp = shapeObj.getHorAlignTo();
			shapeObj.setHorAlignTo((Byte)oldValue);
			oldValue = temp;
			break;
		case 16299:
			temp = shapeObj.getVerAlignType();
			shapeObj.setVerAlignType((Byte)oldValue);
			oldValue = temp;
			break;	
		case 16300:
			temp = shapeObj.getVerAlignTo();
			shapeObj.setVerAlignTo((Byte)oldValue);
			oldValue = temp;
			break;	
		case 16301://表格随文字一起移动
			temp = shapeObj.isMovedByText();
			shapeObj.setMovedByText((Boolean)oldValue);
			oldValue = temp;
			break;
		case 16302://表格随文字一起移动后的锁定
			temp = shapeObj.isAnchorLock();
			shapeObj.setAnchorLock((Boolean)oldValue);
			oldValue = temp;
			break;
		case 16303:
			temp = shapeObj.isAllowOverlap();
			shapeObj.setAllowOverlap((Boolean)oldValue);
			oldValue = temp;
			break;	
		case 16304:
			temp = shapeObj.isTableLayout();
			shapeObj.setTableLayout((Boolean)oldValue);
			oldValue = temp;
			break;		
		case 16305:
			temp = shapeObj.getLayoutType();
			shapeObj.setLayoutType((Byte)oldValue);
			oldValue = temp;
			break;	
		case 16306://表格和文字的放置方式
			temp = shapeObj.getWrapTextType();
			shapeObj.setWrapTextType((Byte)oldValue);
			oldValue = temp;
			break;	
		case 16307://边框距离
			temp = shapeObj.getLevelUp();
			shapeObj.setLevelUp((Float)oldValue);
			oldValue = temp;
			break;	
		case 16308://边框距离
			temp = shapeObj.getLevelDown();
			shapeObj.setLevelDown((Float)oldValue);
			oldValue = temp;
			break;	
		case 16309://边框距离
			temp = shapeObj.getLevelLeft();
			shapeObj.setLevelLeft((Float)oldValue);
			oldValue = temp;
			break;	
		case 16310://边框距离
			temp = shapeObj.getLevelRight();
			shapeObj.setLevelRight((Float)oldValue);
			oldValue = temp;
			break;
		case 16311:
			temp = shapeObj.getPositionID();
			shapeObj.setPositionID((Integer)oldValue);
			oldValue = temp;
			break;	
		//行高、列宽
		case 100000:
			// Row height and column width are reached through TableRangeEditor by sheet and index
			// rather than through an object, so these cases need only sheetDoc, sheetIndex and
			// index.
			temp = TableRangeEditor.getRowHeight(sheetDoc, sheetIndex, index);
			TableRangeEditor.setRowHeight(sheetDoc, sheetIndex, index, (Float) oldValue);
			oldValue = temp;
			break;
		case 100001:
			temp = TableRangeEditor.getSheetColumnWidth(sheetDoc, sheetIndex, index);
			TableRangeEditor.setColumnWidth(sheetDoc, sheetIndex, index, (Float) oldValue);
			oldValue = temp;
			break;
		case 100003:
			temp = shapeObj.getPageX();
			shapeObj.setPageX((Float)oldValue);
			oldValue = temp;
			break;
		case 100004:
			temp = shapeObj.getPageY();
			shapeObj.setPageY((Float)oldValue);
			oldValue = temp;
			break;
		case 100005:
			temp = shapeObj.getCoordinateState();
			shapeObj.setCoordinateState((Byte)oldValue);
			oldValue = temp;
			break;	
		case 100006:
			temp = shapeObj.getOldOffset();
			// The saved offset must be a boxed Long here, not an Integer.
			shapeObj.setOldOffset((Long)oldValue);
			oldValue = temp;
			break;
		case 100007:
			temp = cellObj.getHeight();
			cellObj.setRowHeight((Float)oldValue);
			oldValue = temp;
			break;
		case 16318:
			temp = drawObj.getFormat().isUnderline();
			drawObj.getFormat().setBold((Boolean)oldValue);
			oldValue = temp;	
			break;
		case 16403:
			temp = cellObj.getFlags().getType();
			cellObj.getFlags().setLevel((Integer)oldValue);
			oldValue = temp;
			break;
		case 16404:
			temp = cellObj.getFlags().hasPageBreak();
			cellObj.getFlags().setPageBreak((Boolean) oldValue);
			oldValue = temp;
			break;
		case 16412:
			temp = cellObj.getFlags().getFlag();
			cellObj.getFlags().setFlag((Integer) oldValue);
			oldValue = temp;
			break;
		case 16609:
			temp = drawObj.getFormat().isVisible();
			drawObj.getFormat().setUnderline((Boolean)oldValue);
			oldValue = temp;
			break;
		}
	}
	@Override
	public void die() {
		shapeObj = null;
		oldValue = null;
		cellAttr = null;
		sheetDoc = null;
	}
	@Override
	public boolean redo() {
		if (canRedo()){
			applyValue();		
			// For 100002, redo copies the row's current attributes into cellAttr before
			// resetSheetAttributes resets them, so undo can put them back.
			if (opType == 100002)
			{
				DCellAttr tmpAttr = TableRangeEditor.getCellAttrCopy(sheetDoc, sheetIndex, row);//保存修改前的属性
				TableRangeEditor.resetSheetAttributes(sheetDoc, sheetIndex, row);//重新设置该行属性
				cellAttr = tmpAttr;
			} else if (opType == 10003) {
				// Applies newTableAttr directly, then applyFormatRevision updates the table.
				shapeObj.getTableAttr().setBorderColor(newTableAttr);
				TableRangeEditor.applyFormatRevision(shapeObj);
			}
			return true;
		}
		return false;
	}
	@Override
	public boolean undo() {
		if (canUndo()) {
			applyValue();		
			// After the row is restored from cellAttr, cellAttr is replaced by a default attribute
			// built from the aux sheet; the next redo overwrites it with a fresh copy.
			if (opType == 100002)//撤销该行属性
			{
				TableRangeEditor.setRowAttribute(sheetDoc, sheetIndex, row, cellAttr);
				cellAttr = TableRangeEditor.createDefaultCellAttr(sheetDoc.getAuxSheet());
			} else if (opType == 10003) {
				shapeObj.getTableAttr().setBorderColor(oldTableAttr);
				TableRangeEditor.applyFormatRevision(shapeObj);
			}			
			return true;
		}
		return false;
	}	
}

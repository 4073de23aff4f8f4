package emo.spreadsheet;
import emo.commonkit.SSUndoManager;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SheetPanel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.format.NotAttribute;
import emo.ss.model.format.SheetRefTable;
import emo.ss.model.state.SheetSetting;
import emo.ss.model.state.SheetView;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;

import java.io.File;
import java.util.Vector;

public class WorkBook extends AbstractETableModel implements emo.doors.AttributedObject, SpreadsheetBook, Runnable{
	private Vector<Worksheet> tableSheetVec;
	private DoorsWorkbook parent;

	private Vector<Worksheet> sheetVec;

	private int activeViewID;
	private SheetRefTable edm;
	private SheetPanel pasteManager;

	private SheetSetting[] bookViewModel;

	/**
	 * Returns Boolean.FALSE when a range check for the type fails, the first non-null reason from
	 * a handler or a sheet, or null when the operation may go ahead. Sheets are only asked when
	 * funVec is set.
	 */
	public Object canOperate(Worksheet[] sheets, BasicRange[] ranges, Worksheet[] target_sheets, BasicRange[] target_ranges, Object data, int type, boolean sign, int mode){
		boolean enabled = false;
		switch (type) {
            case 2:
                enabled = RangeOps.canInsertCells(this, sheets, 1, ranges);
                if (!enabled || RangeOps.hasConflictingRanges(ranges)) {
                    return Boolean.FALSE;
                }
                break;
            case 3:
                enabled = RangeOps.canOperateWithMode(this, sheets, 1, ranges);
                if (!enabled) {
                    return Boolean.FALSE;
                }
                break;
            case 4:
                enabled = RangeOps.canInsertCells(this, sheets, 0, ranges);
                if (!enabled || RangeOps.hasConflictingRanges(ranges)) {
                    return Boolean.FALSE;
                }
                break;
            case 5:
                enabled = RangeOps.canOperateWithMode(this, sheets, 0, ranges);
                if (!enabled) {
                    return Boolean.FALSE;
                }
                break;
            case 6:
                enabled = RangeOps.checkInsertLimits(this, sheets, 3, ranges, mode);
                if (!enabled || RangeOps.hasConflictingRanges(ranges)) {
                    return Boolean.FALSE;
                }
                break;
            case 7:
                enabled = RangeOps.canOperateWithMode(this, sheets, 3, ranges);
                if (!enabled) {
                    return Boolean.FALSE;
                }
                break;
            case 8:
                enabled = RangeOps.canInsertCells(this, sheets, 2, ranges);
                if (!enabled || RangeOps.hasConflictingRanges(ranges)) {
                    return Boolean.FALSE;
                }
                break;
            case 9:
                enabled = RangeOps.canOperateWithMode(this, sheets, 2, ranges);
                if (!enabled) {
                    return Boolean.FALSE;
                }
                break;
            case 10:
                // These checks take a Vector, so the array is copied into one first.
                Vector<BasicRange> vector = new Vector<>();
                for (BasicRange range : ranges) {
                    vector.add(range);
                }
                enabled = RangeOps.canOperateAll(this, sheets, vector);
                if (!enabled) {
                    return Boolean.FALSE;
                }
                break;
            case 12:
                Vector<BasicRange> vector2 = new Vector<BasicRange>();
                for (BasicRange range : ranges) {
                    vector2.add(range);
                }
                enabled = RangeOps.canOperateRangesOnBook(this, sheets, vector2);
                if (!enabled || !RangeOps.checkMergeOverlap(this, sheets, vector2, null)) {
                    return Boolean.FALSE;
                }
                break;
            default:
                break;
        }
		if(funVec == null) return null;
		FunctionChange change = new FunctionChange();
		change.setSourceSheets(sheets);
		change.setSourceRanges(ranges);
		change.setTargetSheets(target_sheets);
		change.setTargetRanges(target_ranges);
		change.setType(type);
		change.setData(data);
		int i = 0, count = funVec.size();
		for(; i<count;i++ ){
			Object reason = funVec.get(i).canOperate(change, sign, mode);
			if(reason != null){
				// The shared change must be reset on every return after it has been filled in.
				change.reset();
				return reason;
			}
		}
		i = 0;count = sheets.length;
		for(; i<count;i++ ){
			Object reason = sheets[i].canOperate(change, sign, mode);
			if(reason != null){
				change.reset();
				return reason;
			}

		}
		change.reset();
				return null;

	}
	@Override
	public boolean cannotInsert(Worksheet sheet, int row, int col){
		return NotAttribute.isEditBlocked(sheet, row, col);
	}
	@Override
	public void changeAutoShapeStatus(boolean autoShapeHide){
		setAutoShapeHide(autoShapeHide);
	}
	@Override
	public void changeBookName(String oldName, String newName){
		if(oldName == null || newName == null) return;
		// The name is split at its last '/' or platform separator. "dir/a.xls" gives dirPath
		// "dir/" and fileName "a.xls". A name with no separator gives "" and the whole name.
		int separatorIndex = Math.max(oldName.lastIndexOf("/"), oldName.lastIndexOf(File.separator));
		String dirPath = separatorIndex < 0?"":oldName.substring(0, separatorIndex+1);
		String fileName = oldName.substring(separatorIndex+1, oldName.length());
		String namePath = parent.getNamePath();
		String onlyName = parent.getOnlyName();
		Vector<DoorsWorkbook> books = DoorsRegistry.getDocuments();

		// Every open document rewrites its references to this book, but shapes are refreshed only
		// for this book.
		for(int i = books.size()-1; i>=0; i--){
			DoorsWorkbook docObj = books.get(i);
			SpreadsheetBook doc = docObj!= null?docObj.getDocumentInfo():null;
			if(doc == null) continue;
			SheetRefTable usr = (SheetRefTable)doc.getExternDataManager();
			if(usr != null){
				usr.updateRefNames(dirPath, fileName, namePath, onlyName);
			}
			if(doc == this){
				int c = sheetVec != null?sheetVec.size():0;
				if(c>0){
					Worksheet[] sheets = new Worksheet[c];
					sheetVec.toArray(sheets);
					SheetTransfer.refreshShapes(this, false, sheets, this.activeViewID);
				}
				c = tableSheetVec != null?tableSheetVec.size():0;
				if( c>0){
					Worksheet[] sheets = new Worksheet[c];
					tableSheetVec.toArray(sheets);
					SheetTransfer.refreshShapes(this, false, sheets, this.activeViewID);
				}
			}
			// This test is made on this book, yet chart references are replaced in every document
			// it passes.
			if(isSSWorkBook()) {
				RangeOps.replaceChartRefsAll(doc.getSheetVector(),oldName, newName);
                RangeOps.replaceChartRefsAll(doc.getTableSheetVector(),oldName, newName);
			}
		}
		// Both the normal and the embedded undo managers are renamed so that recorded steps keep
		// pointing at the book.
		SSUndoManager undoManager = UndoHelper.getUndoManager();
		if(undoManager != null){
			undoManager.changeBookName(oldName, newName);
		}
		undoManager = (SSUndoManager)MainApp.getInstance().getService("EmbedSSUndoManager");
		if(undoManager != null){
			undoManager.changeBookName(oldName, newName);
		}
		fireBookChanged(null, 1, null);
	}
	@Override
	public void changeBookViewID(int oldViewID, int newViewID){
		// Only the first matching setting is changed. The active id follows only if it was the old
		// id. A null bookViewModel returns before any sheet view is touched.
		if(bookViewModel == null) return;
		for(int i = 0, count = bookViewModel.length; i<count;i++){
			if(bookViewModel[i].getSheetId() == oldViewID){
				bookViewModel[i].setSheetId(newViewID);
				if(this.activeViewID == oldViewID){
					setActiveViewID(newViewID);
				}
				break;
			}
		}
		for(int i = sheetVec.size()-1; i>=0; i--){
			SheetView[] vs = (SheetView[])sheetVec.get(i).getAllSheetViewModel();
			for(int j = 0; j<vs.length; j++){
				if(vs[j].getViewScale() == oldViewID){
					vs[j].setViewScale(newViewID);
					break;
				}
			}
		}
	}
	@Override
	public void changeOtherAppID(int[] oldIDs, int[] newIDs){
		if(oldIDs == null || newIDs == null) return;
		// Only the odd indices of oldIDs are read as sheet ids. For {a, b, c, d} this calls
		// getSheet(b) and getSheet(d), and each call gets the whole newIDs array.
		for(int i = 1, count = oldIDs.length; i<count; i+=2){
			getSheet(oldIDs[i]).changeOtherAppID(newIDs);
		}
	}
	@Override
	public UndoEdit2 changeRangeAttribute(Worksheet[] sheets, int r1, int c1, int r2, int c2, DCellAttr attr, int type){
		ECompoundEdit undoEdit = null;
		if (sheets == null) return null;
		if(pasteManager != null) pasteManager.clearSelection();
		// Without bit 4 this returns null and the edits from the sheets are dropped.
		if((type & 4) != 0){
			undoEdit = new ECompoundEdit();
		}

		for(int i = 0; i < sheets.length; i++){
			UndoEdit2 edit = sheets[i].changeRangeFormat(r1, c1, r2, c2, attr, type);
			if(undoEdit!= null){
				undoEdit.addEdit(edit);
			}
		}
		if(undoEdit != null) undoEdit.end();
		return undoEdit;
	}

	@Override
	public void changeRangeAttribute(Worksheet[] sheets, Vector<BasicRange> ranges, DCellAttr attr, ECompoundEdit undoEdit,int type){
		if(sheets == null || ranges == null) return;
		// A protected sheet whose option is a multiple of 4 ignores the change.
		if(getSheet().isProtected() && (getSheet().getProtectOption() % 4) == 0) return;
		// Bit 1 is kept only when bit 0x400000 is set.
		if((type & 0x400000) == 0){
			type &= ~1;
		}
		int c = ranges.size();
		for(int i = 0; i<c ; i++){
			BasicRange range = ranges.get(i);
			if(range != null){
				UndoEdit2 thisTypeEdit = changeRangeAttribute(sheets, range.getStartRow(), range.getStartColumn(), range.getEndRow(),range.getEndColumn(), attr, type);
				if(undoEdit!= null){
					undoEdit.addEdit(thisTypeEdit);
				}
			}
		}
		// The clipboard is cleared once, after all ranges have been changed.
		CopyHelper2.clearClipboard();
	}
	@Override
	public UndoEdit2 changeRangeFont(Worksheet[] sheets, Vector ranges, DCellAttr attr, int option, int record){
		ECompoundEdit undoEdit = null;
		if((record & 4) != 0){
			undoEdit = new ECompoundEdit();
		}
		CopyHelper2.clearClipboard();
		String fontKey = "";
		if((record & 0x4000000) == 0){
            fontKey = AttrUtil.toKey(attr.singleBoldItalic) + AttrUtil.toKey(option);
		}
		if(pasteManager != null) pasteManager.clearSelection();
		for(int i = sheets.length-1; i>=0; i--){
			UndoEdit2 ue = sheets[i].changeRangeFont(ranges, attr, option, record);
			if(undoEdit != null){
				undoEdit.addEdit(ue);
			}
		}
		if(undoEdit!= null){
			undoEdit.end();
		}
		return undoEdit;
	}

	@Override
	public void changeRangeFont(DCellAttr attr){
		changeRangeFont(attr, 0,null);
	}
	public void changeRangeFont(DCellAttr attr, int option, String undoText){
		changeRangeFont( attr,  option, undoText,4);

	}
	public void changeRangeFont(DCellAttr attr, int option, String undoText, int record){
		boolean oldValue = getResetFlag();
		resetFlag(false);
		// The reset flag is restored in finally, even when nothing is selected and the method
		// returns early.
		try{
			Vector<BasicRange> ranges = getSelectVector();
			if(ranges == null) return;
			Worksheet[] sheets = getSelectSheets();
			String fontKey = "";

            fontKey = AttrUtil.toKey(attr.singleBoldItalic) + AttrUtil.toKey(option);

			ECompoundEdit undoEdit = new ECompoundEdit();
			undoEdit.addEdit(changeRangeFont(sheets, ranges, attr, option, record));
			undoEdit.end();

			// When no text is given, the font label is used for the undo step.
			UndoHelper.recordEdit(undoEdit, this, undoText==null? "字体":undoText);

		}finally{
			resetFlag(oldValue);
		}
	}
	public UndoEdit2 changeRangeFormat( int r1, int c1, int r2, int c2, DCellAttr attr, int type){
		return changeRangeFormat(getSelectSheets(), r1, c1, r2, c2, attr, type);
	}
	@Override
	public UndoEdit2 changeRangeFormat(DCellAttr attr, int mode){
		boolean oldMode = getResetFlag();
		resetFlag(false);
		try{
			if(attr == null) return null;
			ECompoundEdit undoEdit = new ECompoundEdit();
			changeRangeAttribute(attr, undoEdit, mode);
			if(undoEdit.isEmpty()) return null;
			undoEdit.end();
			mustSave();
			return undoEdit;
		}finally{
			resetFlag(oldMode);
		}
	}
	/**
	 * Type bit 4 asks for a compound edit. In mode 0 the bit is swapped for 0x100 so the inner
	 * changeRangeAttribute builds no compound edit of its own and this method owns the single undo
	 * step. For example, 260 (0x104) gives mode 0 and is passed on as 0x100.
	 */
	public UndoEdit2 changeRangeFormat(Worksheet[] sheets, int r1, int c1, int r2, int c2, DCellAttr attr, int type){
		boolean oldMode = getResetFlag();
		resetFlag(false);
		ECompoundEdit undoEdit = null;
		if( attr == null){
			// The reset flag must be restored by hand here because this return comes before the
			// try block.
			resetFlag(oldMode);
			return null;
		}
		// 0: record an undo step here, 1: caller records it, 2: no compound edit at all
		int mode = 0;
		if((type & 4) == 0){
			mode = (type & 0x100) == 0? 2:1;
		}
		if(mode == 0){
			type &= ~4;
			type |= 0x100;
		}

		try{
			UndoEdit2 edit;
			if(mode!= 2){
				undoEdit = new ECompoundEdit();
			}
			edit = changeRangeAttribute(sheets, r1, c1, r2, c2, attr, type);
			if(undoEdit != null){
				undoEdit.addEdit(edit);
				undoEdit.end();
			}
			if(mode == 0){
				UndoHelper.recordEdit(undoEdit, this, "设置单元格格式");
			}
			UndoHelper.resetState();
			mustSave();
			CopyHelper2.clearClipboard();

			return undoEdit;
		}finally{
			resetFlag(oldMode);
		}

	}
	public void changeRangeFormat(DCellAttr attr){
		changeRangeFormat(attr, 0x25);
	}
	public void changeRangeFormat(DCellAttr attr, int command, boolean sign, int mode){
		Worksheet[] sheets = getSelectSheets();
		Vector<BasicRange> ranges = getSelectVector();
		String undoString = AttrUtil.toKey(command) + (sign ? '1':'0');
		ECompoundEdit undoEdit = new ECompoundEdit();
		changeRangeFormat(sheets, ranges,attr,command,sign,undoEdit, mode);
		BasicRange[] nranges = new BasicRange[ranges.size()];
		ranges.toArray(nranges);
		// This runs before end() so that edits added by the handlers become part of the same undo
		// step.
		fireFunChanged(sheets, nranges, attr, 22, false, undoEdit);
		undoEdit.end();
        UndoHelper.recordEdit(undoEdit, this, "设置单元格格式");
	}
	public void changeRangeFormat( Worksheet[] sheets, Vector<BasicRange> ranges, DCellAttr attr, int command, boolean sign, ECompoundEdit undoEdit, int mode){
		boolean oldMode = getResetFlag();
		resetFlag(false);
		try{
			// 2 merges the ranges, 0 unmerges them
			if(command == 2){
				if(MergeOps.canMergeAll(sheets, ranges)){
					mergeRanges(sheets, ranges, sign, undoEdit, mode);
				}
			}else if(command == 0){
				unmergeCells(sheets, ranges, sign, undoEdit);
			}
			if(attr!= null){
				changeRangeAttribute(sheets, ranges, attr, undoEdit, mode);
			}
			mustSave();
		}finally{
			resetFlag(oldMode);
		}
	}
	/**
	 * A count becomes an inclusive end. Row 5 with rowCount 3 ends at row 7. Type 260 makes the
	 * callee record its own undo step.
	 */
	public UndoEdit2 changeRangeFormat1(int row, int col, int rowCount, int colCount, DCellAttr attr){
		return changeRangeFormat(row,col,row+rowCount - 1,col+colCount - 1, attr, 260);
	}
	@Override
	public boolean checkReferedBookSaved(){
		// Without a reference table, true is returned.
		if(edm == null) return true;
		return edm.hasFormulaRefs();
	}
	public void checkViewStatus(Worksheet sheet, BasicRange[] ranges, int type, int mode){
		// Handlers see the view change before the sheet itself does.
		if(funVec!= null){
			for(int i = 0, count = funVec.size(); i<count; i++){
				FunctionHandler handler = funVec.get(i);
				handler.checkViewStatus(sheet, ranges, type, mode);
			}
		}
		sheet.checkViewStatus(sheet, ranges, type, mode);
	}
	@Override
	public void clearClipboard(){
		CopyHelper2.clearClipboard();
	}
	@Override
	public void clearLevelArray(){
		GroupEditFactory.clearLevelArray();
	}
	@Override
	public void clearPainter(){
		CopyHelper2.clearPainter();
	}
	public void clearRangeAll(){
		clearRangeAll(getSelectSheets(), getSelectVector());
	}
	public void clearRangeAll(Worksheet[] sheets, Vector<BasicRange> ranges){
		boolean oldValue = getResetFlag();
		resetFlag(false);
		// The null check comes before the try, so the flag is restored here by hand.
		if(sheets == null || ranges == null){
			resetFlag(oldValue);
			return;
		}
		try{

			ECompoundEdit undoEdit = new ECompoundEdit();
			BasicRange[] nranges = new BasicRange[ranges.size()];
			ranges.toArray(nranges);
			boolean isClear = clearRangeAll(sheets, nranges, undoEdit, 4);
			// A refused clear records no undo step and leaves the clipboard as it is.
			if(!isClear) return;
			undoEdit.end();
			UndoHelper.recordEdit(undoEdit, this, "清除单元格");
			CopyHelper2.clearClipboard();
			Object[] msg = new Object[1];
			msg[0] = 8;
			setECtrlY(this, msg);
		}finally{
			resetFlag(oldValue);
		}
	}
	@Override
	public boolean clearRangeAll(Worksheet sheet, int r1, int c1, int r2, int c2, ECompoundEdit edit, int type){
		return clearRangeAll(new Worksheet[]{sheet}, new BasicRange[]{new BasicRange(r1, c1, r2, c2)}, edit, type);
	}
	/**
	 * Every sheet is checked before any sheet is cleared. One refusal returns false with nothing
	 * changed and nothing added to undoEdit.
	 */
	public boolean clearRangeAll(Worksheet[] sheets, BasicRange[] ranges, ECompoundEdit undoEdit, int modifyType){
		Vector allRanges = new Vector();
		for(int i = 0, count = sheets.length; i<count; i++){
			Vector<BasicRange> rangeVec = new Vector<BasicRange>();
			Object reason = canOperate(new Worksheet[]{sheets[i]}, ranges, rangeVec, 12, modifyType);
			if(reason != null) return false;
			// Hidden rows are taken out of the ranges separately for each sheet, so each sheet may
			// clear a different set of ranges.
			BasicRange[] rs = RangeOps.excludeHiddenRows(sheets[i], ranges);
			for(BasicRange r:rs){
				rangeVec.add(r);
			}
			allRanges.add(rangeVec);
		}

		UndoEdit2 edit = MultiCalculationSupport.createUndoEditOfType( this, 0);
		if(undoEdit!= null){
			undoEdit.addEdit(edit);
			// When the caller supplies an undo container, bit 4 makes each sheet return an edit
			// that can be added to it.
			modifyType |= 4;
		}
		for(int i = 0, count = sheets.length; i<count; i++){
			Vector val = (Vector)allRanges.get(i);
			UndoEdit2 ue = sheets[i].clearRangeAll(val, modifyType);
			if(undoEdit != null){
				undoEdit.addEdit( ue);
			}
			BasicRange[] nranges = new BasicRange[val.size()];
			val.toArray(nranges);

			fireFunChanged(new Worksheet[]{sheets[i]}, nranges, ranges, 12, false, undoEdit);
		}
		getSheet().fireEvents( 32768L);
		return true;
	}
	public UndoEdit2 clearRangeFormat( Worksheet[] sheets, Vector ranges, int option){
		ECompoundEdit undoEdit = null;
		if((option & 4) != 0){
			undoEdit = new ECompoundEdit();
		}
		// Sheets are changed from last to first, the same order changeRangeFont uses.
		for(int i = sheets.length-1; i>=0; i--){
			UndoEdit2 ue = sheets[i].clearRangeFormat(ranges, option);
			if(undoEdit != null){
				undoEdit.addEdit(ue);
			}
		}
		if(undoEdit != null) undoEdit.end();
		return undoEdit;
	}
	public void clearRangeFormat(){
		boolean oldMode = getResetFlag();
		resetFlag(false);
		try{
			Worksheet[] sheets = getSelectSheets();
			Vector<BasicRange> ranges = getSelectVector();
			if(sheets == null || ranges == null ||
					RangeOps.checkRangesEditable(this, sheets, ranges, 4, true, false)) return;
			ECompoundEdit undoEdit = new ECompoundEdit();
			// When the overlap check fails, the edit is ended but never recorded.
			if(!RangeOps.checkMergeOverlap(this, sheets, ranges, undoEdit)){
				undoEdit.end();
				return;
			}
			undoEdit.addEdit(clearRangeFormat(sheets, ranges, 4));
			undoEdit.end();
			UndoHelper.recordEdit(undoEdit, this, "清除单元格格式");
            final Worksheet sheet = getSheet();
            if (sheet != null) {
                sheet.fireEvents(32768L);
            }
			SheetTransfer.resetChartModel();
			CopyHelper2.clearClipboard();
			mustSave();
			setECtrlY(this, new Object[]{9});
		}finally{
			resetFlag(oldMode);
		}
	}
	@Override
	public void clearRangeHyperlink() {
		ECompoundEdit edit=new ECompoundEdit();
		Worksheet sheet=getSheet();
		Vector v=getSelectVector();
		// Only the active sheet is cleared, even when several sheets are selected.
		int count=v.size();
		BasicRange r;
		for(int i=0;i<count;i++){
			r=(BasicRange)v.get(i);
			edit.addEdit(sheet.clearRangeHyperlink(r.getStartRow(), r.getStartColumn(), r.getEndRow(),  r.getEndColumn(), 5));
		}
		edit.end();
		UndoHelper.recordEdit(edit, this, "删除超链接");
	}
}

/*
 * Keeps one binder's paste-link bookkeeping in a DoorsSheet used as a table. Row 1 holds names of
 * other binders and row 2 holds their Integer link counts in the same columns. Each row from 129
 * up is a link row: the source CellAddress2 sits in the source's column (column 1 for lookups) and
 * target addresses fill columns 2 onward. Addresses become live Link objects by finding the named
 * workbook and reading the cell at the address's type and column. Creating or removing a pair also
 * changes the counter in the target workbook's link manager, and changes come back as
 * ECompoundEdit or LinkUndoEdit records of old and new cell values.
 */
package emo.system.link.pastelink;

import emo.commonpg.PGRenderUtils;
import emo.doors.AttrUtil;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.pg.SlideEditorHost;
import app.editor.EditorController;
import app.editor.ShapeObject;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import app.util.DoorSheetUtils;
import app.util.AwManager;

import java.util.Vector;

/**
 * 联接位置的操作信息主要是： PasteLinkSheet
 * 1、删除目标点联接，自动融合为一个复合编辑 removeTargetLink(DocumentLinkable)
 * 2、删除源点联接，自动融合为一个复合编辑 removeSourceCellOf(RangeLinkable)
 * 3、 增减目标点文档数 incrementLinkCount(ECompoundEdit, String) 、 decrementLinkCount(String)
 * 4、编辑创建联接 createLink(int, DocumentLinkable)
 * 5、所有目标点的读取 getAllTargetLinks()
 * 6、打开多个源文件 openSourceFiles(RangeLinkable)
 * 7、编辑更新多点联接内容使内容保持一致 updateLinkedTargets( RangeLinkable)
 * 8、确定是否可以按源点插入联接 canLink(RangeLinkable, DocumentLinkable)
 */
public class PasteLinkSheet {

	/**
	 * Link table of this binder; dispose sets it to null, and any later call that reads it then
	 * fails with a NullPointerException.
	 */
	private DoorsSheet sheet;
	/**
	 * Name this binder is known by in other binders' row 1. It is taken from the parent's
	 * getAuthor() and replaced by renameBinder when the old name matches.
	 */
	private String binderName;

	public PasteLinkSheet(DoorsSheet doorsSheet) {
		sheet = doorsSheet;
		binderName = doorsSheet.getParent().getAuthor();
	}
/**
 * 在指定活页夹的联接管理中减少本活页夹的计数
 * @param filePath	活页夹路径
 * @return	Undo操作
 */
	private UndoEdit2 unlinkFromBinder(String filePath) {
		// Returns null when the binder at filePath is not registered, so callers may get no
		// counter edit.
		DoorsWorkbook workbook = DoorsRegistry.findBook(filePath);
		return (workbook != null) ? workbook.getLinkManager().decrementLinkCount(binderName) : null;
	}
	/**
	 * 加了目标就联接该源
	 * @param compoundEdit 复合编辑
	 * @param documentLinkable 目标点
	 * @return 本活页夹名所在的列，-1 表示没有
	 */
	private int addLinkToTarget(ECompoundEdit compoundEdit, DocumentLinkable documentLinkable) {
		// The return value is the column of this binder's name in the target binder's row 1. It is
		// stored on the target as its source binder name column, and -1 means the target binder is
		// not loaded.
		DoorsWorkbook workbook = DoorsRegistry.findBook(documentLinkable.getTargetBinderName());
		return (workbook != null) ? workbook.getLinkManager().incrementLinkCount(compoundEdit, binderName) : -1;
	}

	// 替换第1行中记录的活页夹名
	private void renameSourceBinder(String oldName, String newName) {
		// Every matching column is replaced, not only the first. The parent is marked for saving
		// only when something changed.
		int n = sheet.getColumnCount(1);
		boolean renamed = false;
		for(int i = 0; i < n; i++) {
			if( sheet.getDoorsUnit(1, i) instanceof String && ((String)sheet.getDoorsUnit(1, i)).equals(oldName) ){
				sheet.setDoorsUnit(1, i, newName);
				renamed = true;
			}
		}

		if( renamed && sheet.getParent() != null){
			sheet.getParent().mustSave();
		}
	}

	// 替换所有联接单元地址中的活页夹名
	private void renameBinderInCells(String oldFileName, String newFileName) {
		int n = sheet.getRowCount();
		// Link rows start at 129 and target addresses at column 2, so column 1 (the source) and
		// the counter rows 1 and 2 are left alone.
		for(int i = 128 + 1 ; i < n; i++) {
			int m = sheet.getColumnCount(i);
			for(int j = 1 + 1 ; j < m; j++) {
				if( sheet.getDoorsUnit(i, j) instanceof CellAddress2 ){
					( (CellAddress2) sheet.getDoorsUnit(i, j) ).replaceBinderName(oldFileName, newFileName);
				}
			}
		}
	}
	/**
	 * @param beginPos	行
	 * @param endPos	列
	 * @return 链接点的地址
	 */
	private CellAddress2 getLinkCell(int beginPos, int endPos) {
		// Any non-address cell, including null, yields null, so callers use null to mean "no link
		// stored here".
		Object object = sheet.getDoorsUnit(beginPos, endPos);
		return (object instanceof CellAddress2) ? (CellAddress2) object : null;
	}

	/**
	 * When bl2 is true the binder is found by PasteLinkUtils.findBinderByName instead of the
	 * registry, and the sheet may be loaded and, for app type 2, opened in its slide editor before
	 * the cell is read.
	 */
	private Link resolveCellObject(CellAddress2 cellAddress2, boolean bl2) {
		if( cellAddress2 != null ){
			String binderName = cellAddress2.getBinderName();
			DoorsWorkbook workbook = bl2 ? PasteLinkUtils.findBinderByName(binderName) : DoorsRegistry.findBook(binderName);
			if ( workbook != null ){
				int n2 = cellAddress2.getSheetID();
				// Loading is tried only for app type 0 sheets or sheets the workbook does not yet
				// hold, and without bl2 only while LinkUpdater reports 1 as enabled.
				if ( (bl2 || LinkUpdater.isEnabled(1)) &&
						(AttrUtil.getSheetAppType(n2) == 0 || workbook.getDoorsSheet(n2) == null) ){
					DoorsSheet doorsSheet = DoorSheetUtils.getDoorsSheetIfValid(workbook, n2);
					if (doorsSheet != null && AttrUtil.getSheetAppType(n2) == 2 ) {
						SlideEditorHost slideEditorHost = PGRenderUtils.getPresentationOf(doorsSheet.getMainSheet());
						if (slideEditorHost != null) {
							slideEditorHost.open(doorsSheet);
						}
					}
				}
				// The sheet is fetched again because the branch above may have just made it
				// available.
				DoorsSheet doorsSheet = workbook.getDoorsSheet(n2);
				if ( doorsSheet != null ) {
					// The address's type is used as the row index on the addressed sheet; any cell
					// content that is not a Link resolves to null.
					Object object = doorsSheet.getCellObject(cellAddress2.getType(),	cellAddress2.getCol());
					if ( object instanceof Link ) {
						return (Link) object;
					}
				}
			}
		}
		return null;
	}
/**
 * 删除联接单元
 * @param beginPos	行
 * @param endPos	列
 * @param targetName	目标文档名称
 * @param dw	目标文档
 * @return	撤销编辑
 */
	public UndoEdit2 removeLinkCell(int beginPos, int endPos, String targetName, DoorsWorkbook dw) {
		if (dw == null) {
			return null;
		}
		// The pasting flag is refreshed before the cell check, so it is updated even when no link
		// cell is found and null is returned.
		PasteLinkUtils.setLinkPasting(PasteLinkUtils.hasOpenBinderLinks());
		CellAddress2 cellAddress = this.getLinkCell(beginPos, endPos);
		if ( cellAddress == null ) {
			return null;
		}
		ECompoundEdit compoundEdit = new ECompoundEdit();
		// Clearing happens before the undo record is added; the LinkUndoEdit keeps the old address
		// so undo can restore it.
		sheet.setDoorsUnit(beginPos, endPos, null);
		compoundEdit.addEdit(new LinkUndoEdit(sheet, true, beginPos, endPos, cellAddress, null));
		// Lowers this binder's count in the target binder named targetName. When the count was 1,
		// the name and count are removed there too.
		compoundEdit.addEdit(unlinkFromBinder(targetName));
		compoundEdit.end();
		return compoundEdit;
	}
/**
 * 删除目标点联接，自动融合为一个复合编辑
 */
	public UndoEdit2 removeTargetLink(DocumentLinkable documentLinkable) {
		if (documentLinkable == null) {
			return null;
		}
		return removeLinkCell(documentLinkable.getRow(), documentLinkable.getCol(), documentLinkable.getTargetBinderName(), documentLinkable.getBinder());
	}

	/**
	 * Removes a source and all of its targets. Each target found in columns 2 onward of the row
	 * adds its own sourceDelete edit before the source cell itself is cleared, so one undo brings
	 * them all back.
	 */
	public UndoEdit2 removeSourceCell(int beginPos, int endPos) {
		CellAddress2 cellAddress2 = this.getLinkCell(beginPos, endPos);
		if (cellAddress2 == null) {
			return null;
		}
		ECompoundEdit compoundEdit = new ECompoundEdit();
		int n2 = sheet.getColumnCount(beginPos);
		for( int i = 1 + 1 ; i < n2 ; ++i ) {
			Link link = getTargetLink(beginPos, i);
			if (link == null) continue;
			compoundEdit.addEdit(link.sourceDelete());
		}
		sheet.setDoorsUnit(beginPos, endPos, null);
		compoundEdit.addEdit(new LinkUndoEdit(sheet, true, beginPos, endPos, cellAddress2, null));
		compoundEdit.end();
		return compoundEdit;
	}

	public UndoEdit2 removeSourceCellOf(RangeLinkable rangeLinkable) {
		if (rangeLinkable == null) {
			return null;
		}
		return removeSourceCell(rangeLinkable.getRow(), rangeLinkable.getCol());
	}

	public void clearAuxSheetLinks(DoorsSheet[] dos) {
		// Does nothing once PasteLinkFlags reports initialized. The edits returned by the removals
		// below are not kept, so this cleanup cannot be undone.
		if( PasteLinkFlags.getInitialized() ){
			return;
		}
		for(int i = 0; i < dos.length; i++) {
			if ( dos[i] != null ) {
				DoorsSheet doorsSheet = dos[i].getAuxSheet();
				// Row 80 of an aux sheet holds the sheet's source objects and row 79 its target
				// objects; each is removed from the link table by its row and column.
				int n = doorsSheet.getColumnCount(80);
				for(int j = 0 ; j < n; j++) {
					if ( doorsSheet.getCellObject(80, j) instanceof RangeLinkable ){
						removeSourceCellOf((RangeLinkable)doorsSheet.getCellObject(80, j));
					}
				}
				int m = doorsSheet.getColumnCount(79);
				for(int j = 0 ; j < m; j++) {
					if ( doorsSheet.getCellObject(79, j) instanceof DocumentLinkable ){
						removeTargetLink((DocumentLinkable)doorsSheet.getCellObject(79, j));
					}
				}
				// Only app type 0 sheets also get rows 80 and 79 emptied; other app types keep the
				// objects in their aux rows.
				if ( doorsSheet.getAppType() == 0 ){
					doorsSheet.modifyRowObject(80, null);
					doorsSheet.modifyRowObject(79, null);
					if ( PasteLinkUtils.isLinkPasting() ){
						PasteLinkUtils.setLinkPasting(PasteLinkUtils.hasOpenBinderLinks());
					}
				}
			}
		}
	}
	/**
	 * 减少链接源文档的计数
	 * @param binderName	活页夹名称
	 * @return	返回当前操作的Undo操作
	 */
	public UndoEdit2 decrementLinkCount(String binderName) {
		// Returns null when binderName is not in row 1. A match with a count of 1 frees the
		// column, and a higher count is lowered by one, e.g. 3 becomes 2.
		int n = sheet.getColumnCount(1);
		for( int i = 0 ; i < n ; ++i ) {
			Object object = sheet.getDoorsUnit(1, i);
			if( object != null && object.equals(binderName) ){
				Object object2 = sheet.getDoorsUnit(2, i);
				// At count 1 the column is cleared instead of dropping to 0, which frees the slot
				// for incrementLinkCount to reuse.
				if( object2 instanceof Integer && ((Integer)object2).intValue() == 1 ){
					sheet.setDoorsUnit(1, i, null);
					sheet.setDoorsUnit(2, i, null);
					ECompoundEdit compoundEdit = new ECompoundEdit();
					compoundEdit.addEdit(new LinkUndoEdit(sheet, true, 1, i, binderName, null));
					compoundEdit.addEdit(new LinkUndoEdit(sheet, true, 2, i, object2, null));
					compoundEdit.end();
					return compoundEdit;
				}
				sheet.setDoorsUnit(2, i, ((Integer)object2).intValue() - 1);
				return new LinkUndoEdit(sheet, true, 2, i, object2, ((Integer)object2).intValue() - 1);
			}
		}
		return null;
	}

	/**
	 * Returns the column that holds binderName after counting one more link from it. It returns -1
	 * for this binder's own name, so self-links are never counted. Undo edits are recorded only
	 * when compoundEdit is not null.
	 */
	public int incrementLinkCount(ECompoundEdit compoundEdit, String binderName) {
		if( this.binderName.equals(binderName) ){
			return -1;
		}
		int n = sheet.getColumnCount(1);
		int n2 = -1;
		// The loop runs to n inclusive, so index n is also checked as a free slot; the first null
		// column is remembered in n2. Example: row 1 = [A, null, B] and name C gives n2 = 1, so C
		// is written there with count 1.
		for( int i = 0 ; i < n + 1 ; ++i ) {
			Object object = sheet.getDoorsUnit(1, i);
			if( object == null ){
				if( n2 == -1 ){
					n2=i;
				}
			} else if( object instanceof String && ((String)object).equals(binderName) ){
				Object object2 = sheet.getDoorsUnit(2, i);
				if( object2 instanceof Integer ){
					sheet.setDoorsUnit(2, i, ((Integer)object2).intValue() + 1);
					if( compoundEdit != null ){
						compoundEdit.addEdit(new LinkUndoEdit(sheet, true, 2, i, object2, ((Integer)object2).intValue() + 1));
					}
				}
				return i;
			}
		}
		// Reached only when the name was not found; the name is written at the first free column
		// with a starting count of 1.
		sheet.setDoorsUnit(1, n2, binderName);
		sheet.setDoorsUnit(2, n2, 1);
		if( compoundEdit != null ){
			compoundEdit.addEdit(new LinkUndoEdit(sheet, true, 1, n2, null, binderName));
			compoundEdit.addEdit(new LinkUndoEdit(sheet, true, 2, n2, null, 1));
		}
		return n2;
	}

	/**
	 * Empty, null or identical names do nothing. Otherwise the clipboard, this binder's own name,
	 * the binders this binder's targets live in and the binders listed in row 1 are all brought up
	 * to date.
	 */
	public void renameBinder(String oldFileName, String newFileName) {
		if( oldFileName != null && newFileName != null && oldFileName.length() != 0 && newFileName.length() != 0 && !oldFileName.equals(newFileName) ){
			ClipItem clipItem = ClipboardHelper.getCurrentItem();
			// A clipboard item copied from the old binder can no longer be paste-linked, because
			// its source name would no longer match.
			if( clipItem != null && oldFileName.equals(clipItem.getSourceBinderName()) ) {
				clipItem.setCanPasteLink(false);
				PasteLinkUtils.setPasteEnabled(false);
			}
			if( oldFileName.equals(binderName) ){
				binderName = newFileName;
			}
			sheet.getRowCount();
			// The row count is read again on every pass of this loop.
			for( int i = 128+1 ; i < sheet.getRowCount() ; ++i ) {
				renameBinderInRow(oldFileName, newFileName, i);
			}
			// Each binder listed in row 1 holds link rows whose target addresses may name the old
			// binder, so each one rewrites them in its own table.
			int m = sheet.getColumnCount(1);
			for( int i = 1 - 1 ; i < m ; ++i ) {
				Object object = sheet.getDoorsUnit(1, i);
				if( object instanceof String ){
					DoorsWorkbook workbook = DoorsRegistry.findBook((String)object);
					if( workbook != null ){
						workbook.getLinkManager().renameBinderInCells(oldFileName, newFileName);
					}
				}
			}
		}
	}

	/**
	 * Gathers the distinct target binder names in row n, skipping addresses that already name
	 * oldFileName. Each of those binders then rewrites oldFileName to newFileName in its row 1.
	 */
	public void renameBinderInRow(String oldFileName, String newFileName, int n) {
		Vector<String> vector = new Vector<String>();
		int n2 = sheet.getColumnCount(n);
		for( int i = 1 + 1 ; i < n2 ; ++i ) {
			CellAddress2 cellAddress2 = getLinkCell(n, i);
			// Empty columns and addresses in the renamed binder are skipped; the Vector check
			// below keeps each binder from being visited twice.
			if( cellAddress2 == null || oldFileName.equals(cellAddress2.getBinderName()) ){
				continue;
			}
			Link link = resolveCellObject(cellAddress2, false);
			if( !(link instanceof DocumentLinkable) ){
				continue;
			}
			if( vector.contains(((DocumentLinkable)link).getTargetBinderName()) ){
				continue;
			}
			vector.add(((DocumentLinkable)link).getTargetBinderName());
		}
		if( vector.size() > 0 ) {
			for( int i = 0; i < vector.size(); i++ ) {
				DoorsWorkbook workbook = DoorsRegistry.findBook(vector.get(i));
				if (workbook != null) {
					workbook.getLinkManager().renameSourceBinder(oldFileName, newFileName);
				}
			}
		}
	}

	/**
	 * Closes the file of every target in the source's row whose binder is not the source's own
	 * binder, passing this binder's workbook.
	 */
	public void closeOtherSourceFiles(RangeLinkable rangeLinkable) {
		if( rangeLinkable == null ){
			return;
		}
		Object object = sheet.getDoorsUnit(rangeLinkable.getRow(), rangeLinkable.getCol());
		// The source must still be registered at its row and column with a matching column number;
		// otherwise nothing is done.
		if( !(object instanceof CellAddress2) || rangeLinkable.getColNumber() != ((CellAddress2)object).getCol() ){
			return;
		}
		int n = sheet.getColumnCount(rangeLinkable.getRow());
		for( int i = 1 + 1 ; i < n ; ++i ) {
			Link link = getTargetLink(rangeLinkable.getRow(), i);
			if( link == null ) continue;
			if( rangeLinkable.getBinder() != link.getBinder() ){
				link.closeFile(sheet.getParent(), true);
			}
		}
	}

	/**
	 * Pushes the source's current content to every target resolved in its row, after the same
	 * registration check as closeOtherSourceFiles.
	 */
	public void updateLinkedTargets(RangeLinkable rangeLinkable) {
		if( rangeLinkable == null ){
			return;
		}
		Object object = sheet.getDoorsUnit(rangeLinkable.getRow(), rangeLinkable.getCol());
		if( !(object instanceof CellAddress2) || rangeLinkable.getColNumber() != ((CellAddress2)object).getCol() ){
			return;
		}
		int n = sheet.getColumnCount(rangeLinkable.getRow());
		for( int i = 1 + 1 ; i < n ; ++i ) {
			DocumentLinkable target = getTargetLink(rangeLinkable.getRow(), i);
			if( target == null ){
				continue;
			}
			target.update(rangeLinkable);
		}
	}

	/**
	 * Only the sheet reference is dropped; binderName and openSources stay as they are.
	 */
	public void dispose() {
		sheet = null;
	}

	public CellAddress2 getLinkCellOf(Link link) {
		return link != null ? getLinkCell(link.getRow(), link.getCol()) : null;
	}

	public DocumentLinkable getTargetLink(int row, int col) {
		CellAddress2 cellAddress2 = getLinkCell(row, col);
		Link link = resolveCellObject(cellAddress2, false);
		return (link instanceof DocumentLinkable) ? (DocumentLinkable) link : null;
	}

	/**
	 * Returns null when this binder's workbook is not found or has no sheet IDs. Otherwise it
	 * returns a Vector, possibly empty, of row 79 objects from type 1 sheets with app type 0 to 2
	 * that PasteLinkUtils accepts.
	 */
	public Vector<DocumentLinkable> getAllTargetLinks() {
		Vector<DocumentLinkable> vector = null;
		DoorsWorkbook workbook = DoorsRegistry.findBook(binderName);
		if ( workbook == null) {
			return null;
		}
		int[] sheetIDs = workbook.getSheetIDs();
		if ( sheetIDs != null && sheetIDs.length > 0) {
			vector = new Vector<DocumentLinkable>(0);
			for( int i = 0 ; i < sheetIDs.length; i++) {
				DoorsSheet doorsSheet = workbook.getDoorsSheet(sheetIDs[i]);
				if ( doorsSheet.getType() == 1 &&
						doorsSheet.getAppType() >= 0 &&
						doorsSheet.getAppType() <= 2 ) {
					int n = doorsSheet.getColumnCount(79);
					for( int j = 0; j < n; j++ ) {
						Object object = doorsSheet.getCellObject(79, j);
						if( PasteLinkUtils.isLinkTypeAllowed(object) ) {
							vector.add((DocumentLinkable) object);
						}
					}
				}
			}
		}
		return vector;
	}

	/**
	 * Returns null instead of an empty array when the row holds no resolvable target; the
	 * instanceof test also drops null results.
	 */
	public DocumentLinkable[] getTargetLinksOf(RangeLinkable rangeLinkable) {
		if( rangeLinkable != null ){
			Vector<DocumentLinkable> vector = new Vector<DocumentLinkable>();
			int row = rangeLinkable.getRow();
			int n = sheet.getColumnCount(row);
			for( int i = 1 + 1 ; i < n ; ++i ) {
				DocumentLinkable documentLinkable = getTargetLink(row, i);
				if( !(documentLinkable instanceof DocumentLinkable) ){
					continue;
				}
				vector.add(documentLinkable);
			}
			if( vector.size() > 0 ) {
				DocumentLinkable[] documentLinkables = new DocumentLinkable[vector.size()];
				vector.copyInto(documentLinkables);
				return documentLinkables;
			}
		}
		return null;
	}

	/**
	 * The source is always read from column 1 of the target's link row; bl2 is passed on to choose
	 * how the source binder is found and loaded.
	 */
	public RangeLinkable getSourceLinkOf(DocumentLinkable documentLinkable, boolean bl2) {
		if( documentLinkable == null ){
			return null;
		}
		CellAddress2 cellAddress2 = getLinkCell(documentLinkable.getRow(), 1);
		Link link = resolveCellObject(cellAddress2, bl2);
		return (link instanceof RangeLinkable) ? (RangeLinkable) link : null;
	}

	/**
	 * Scans every link row from 129 for a source in column 1 that is in the target's binder, on
	 * the same sheet ID, and intersects it. The result is an array of those sources, or null when
	 * none match.
	 */
	public RangeLinkable[] findSourceLinks(DocumentLinkable documentLinkable) {
		if( documentLinkable != null ){
			Vector<RangeLinkable> vector = new Vector<RangeLinkable>(0);
			int n = sheet.getRowCount();
			for( int i = 128 + 1 ; i < n; i++ ) {
				CellAddress2 cellAddress2 = getLinkCell(i, 1);
				RangeLinkable rangeLinkable = (RangeLinkable) resolveCellObject(
						cellAddress2, false);
				if( rangeLinkable != null && java.util.Objects.equals(rangeLinkable.getSourceBinderName(), documentLinkable.getTargetBinderName()) &&
						rangeLinkable.getSheetID() == documentLinkable.getSheetID() && rangeLinkable.intersect(documentLinkable) ){
					vector.add(rangeLinkable);
				}
			}
			if( vector.size() > 0 ) {
				RangeLinkable[] rangeLinkables = new RangeLinkable[vector.size()];
				vector.copyInto(rangeLinkables);
				return rangeLinkables;
			}
		}
		return null;
	}

	public DoorsSheet getSheet() {
		return sheet;
	}

	/**
	 * Reads row 1, the column layout used by the link counters; returns null for empty or
	 * non-String cells.
	 */
	public String getBinderNameAt(int col) {
		Object object = sheet.getDoorsUnit(1, col);
		return (object instanceof String) ? (String) object : null;
	}

	/**
	 * Returns true only when the target's source is found and goTo is called. When bl is true,
	 * each failure shows message key w10507.
	 */
	public boolean gotoTarget(DocumentLinkable documentLinkable, boolean bl) {
		if(documentLinkable != null){
			CellAddress2 cellAddress2 = this.getLinkCellOf(documentLinkable);
			if( cellAddress2 != null ){
				// The stored address is first updated to the target's current binder name, so a
				// renamed binder still resolves.
				cellAddress2.replaceBinderName(cellAddress2.getBinderName(), documentLinkable.getTargetBinderName());
				if( documentLinkable.getColNumber() != cellAddress2.getCol() ){
					if( bl ){
						AwManager.showErrorKey("w10507");
					}
					return false;
				}
				// The source is resolved with open set to true, so its binder may be looked up and
				// loaded before goTo.
				cellAddress2 = this.getLinkCell(documentLinkable.getRow(), 1);
				Link link = resolveCellObject(cellAddress2, true);
				if( link instanceof RangeLinkable ){
					((RangeLinkable)link).goTo();
					return true;
				}
				if( bl ){
					AwManager.showErrorKey("w10507");
				}
				return false;
			}
			if( bl ){
				AwManager.showErrorKey("w10507");
			}
		}
		return false;
	}

	/**
	 * Uses the same sheet filter as getAllTargetLinks but stops at the first hit.
	 */
	public boolean hasAnyTargetLink() {
		DoorsWorkbook workbook = DoorsRegistry.findBook(binderName);
		if ( workbook != null) {
			int[] sheetIDs = workbook.getSheetIDs();
			if( sheetIDs != null) {
				for( int i = 0 ; i < sheetIDs.length; i++) {
					DoorsSheet doorsSheet = workbook.getDoorsSheet(sheetIDs[i]);
					if( doorsSheet.getType() != 1 ||
							doorsSheet.getAppType() < 0 ||
							doorsSheet.getAppType() > 2 ){
						continue;
					}
					int n = doorsSheet.getColumnCount(79);
					for( int j = 0; j < n; j++ ) {
						Object object = doorsSheet.getCellObject(79, j);
						// The && binds tighter than the ||, so an accepted object counts only if
						// hasLink() is true, while any PasteLink counts on its own.
						if( (PasteLinkUtils.isLinkTypeAllowed(object)) && ((DocumentLinkable) object).hasLink() || object instanceof PasteLink) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * True when the source's link row holds more than two entries, that is when data reaches past
	 * the first two columns where target columns begin.
	 */
	public boolean hasRowLinks(RangeLinkable rangeLinkable) {
		return sheet.getRowDataLength(rangeLinkable.getRow()) > 2;
	}

	/**
	 * A missing source or target is not treated as a conflict; otherwise LinkConflictChecker
	 * decides.
	 */
	public boolean canLink(RangeLinkable rangeLinkable, DocumentLinkable documentLinkable) {
		return rangeLinkable == null || documentLinkable == null || !(new LinkConflictChecker(this,rangeLinkable,documentLinkable)).hasConflict();
	}

	/**
	 * After the same registration check as updateLinkedTargets, asks every target in the source's
	 * row to open its file, passing this binder's workbook.
	 */
	public void openSourceFiles(RangeLinkable rangeLinkable) {
		if( rangeLinkable == null ){
			return;
		}
		Object object = sheet.getDoorsUnit(rangeLinkable.getRow(), rangeLinkable.getCol());
		if( !(object instanceof CellAddress2) || rangeLinkable.getColNumber() != ((CellAddress2)object).getCol() ){
			return;
		}
		int n = sheet.getColumnCount(rangeLinkable.getRow());
		for( int i = 1 + 1 ; i < n ; ++i ) {
			Link link = getTargetLink(rangeLinkable.getRow(), i);
			if( link == null ){
				continue;
			}
			link.openFile(sheet.getParent(), true);
		}
	}

	/**
	 * The source comes from column 1 of the target's row, so the target must already carry a row
	 * for the pair to be made.
	 */
	public UndoEdit2 createLink(int n, DocumentLinkable documentLinkable) {
		return insertLinkPair(getSourceLinkOf(documentLinkable, false), documentLinkable);
	}

	/**
	 * Adds a target to a source's link row, creating the row when the source has row 0. Returns
	 * null if either is null, and otherwise one compound edit that undoes the cell writes and the
	 * counter change.
	 */
	public UndoEdit2 insertLinkPair(RangeLinkable rangeLinkable, DocumentLinkable documentLinkable) {
		if( rangeLinkable == null || documentLinkable == null ){
			return null;
		}
		int n = rangeLinkable.getRow();
		int n2 = 1 + 1;
		// An existing row appends the target at its current column count. A new row goes at the
		// sheet's row count, but never below 129, with the target in column 2.
		if( n != 0 ){
			n = rangeLinkable.getRow();
			n2 = sheet.getColumnCount(n);
		} else {
			n = sheet.getRowCount();
			if( n < 128 + 1 ){
				n = 128 + 1;
			}
		}
		rangeLinkable.setRow(n);
		documentLinkable.setRow(n);
		documentLinkable.setCol(n2);
		documentLinkable.setSourceAppType((short)AttrUtil.getSheetAppType(rangeLinkable.getSheetID()));
		ECompoundEdit compoundEdit = new ECompoundEdit();
		// A target in this same binder gets -1 and no counter change; otherwise the column
		// returned by the target binder's incrementLinkCount is stored.
		documentLinkable.setSourceBinderNameCol(java.util.Objects.equals(binderName, documentLinkable.getTargetBinderName()) ? -1 : addLinkToTarget(compoundEdit, documentLinkable));
		if( sheet.getParent() != null ){
			sheet.getParent().mustSave();
		}
		// The new value is read back from the sheet so the undo record holds exactly what was
		// stored.
		sheet.setDoorsUnit(n, n2, documentLinkable.getCellAddr());
		compoundEdit.addEdit(new LinkUndoEdit(sheet, true, n, n2, null, sheet.getDoorsUnit(n, n2)));
		if( PasteLinkUtils.isLinkTypeAllowed(documentLinkable) ){
			PasteLinkUtils.setLinkPasting(true);
		}
		// The source is registered and its address written only the first time; later targets
		// reuse the source address already in the row.
		if( getLinkCell(rangeLinkable.getRow(), rangeLinkable.getCol()) == null ){
			rangeLinkable.registSource();
			sheet.setDoorsUnit(n, rangeLinkable.getCol(), rangeLinkable.getCellAddr());
			compoundEdit.addEdit(new LinkUndoEdit(sheet, true, n, rangeLinkable.getCol(), null, sheet.getDoorsUnit(n, rangeLinkable.getCol())));
		}
		documentLinkable.setProjectName(rangeLinkable.getProjectName());
		compoundEdit.end();
		return compoundEdit;
	}

	/** The target is one of the targets in the source's link row. */
	public boolean containsTarget(RangeLinkable rangeLinkable, DocumentLinkable documentLinkable) {
		// Compares by identity, so an equal but different target object does not count as
		// contained.
		DocumentLinkable[] targets = getTargetLinksOf(rangeLinkable);
		if (targets != null) {
			for (DocumentLinkable target : targets) {
				if (target == documentLinkable) {
					return true;
				}
			}
		}
		return false;
	}

	/** Sources of this binder that are in use while their target binders are open. */
	private final Vector<RangeLink> openSources = new Vector<RangeLink>();

	/** A source starts being used by an opened target binder. */
	public void addRangeLink(RangeLink rangeLink) {
		// Duplicates are not added; contains checks with equals.
		if (!openSources.contains(rangeLink)) {
			openSources.add(rangeLink);
		}
	}

	/** The target binder of a source closed. */
	public void removeRangeLink(RangeLink rangeLink) {
		openSources.remove(rangeLink);
	}

	// The names under which the text, slide, sheet and chart code reaches the methods above.

	/** The source registered in the link row of link (column 1), for a source or a target. */
	public RangeLinkable findSourceLink(Link link, boolean open) {
		// Unlike getSourceLinkOf this accepts any Link, reading column 1 of its row; open chooses
		// the lookup that may load the source binder.
		if (link == null) {
			return null;
		}
		Link source = resolveCellObject(getLinkCell(link.getRow(), 1), open);
		return (source instanceof RangeLinkable) ? (RangeLinkable) source : null;
	}

	/** Links the pasted objects (targets) to the objects they were copied from (sources). */
	public UndoEdit2 copyLinks(ClipItem clipItem, ShapeObject[] sourceObjects, ShapeObject[] targetObjects, DoorsSheet sheet) {
		// The sheet parameter hides the field, so the handler works on the passed sheet, not this
		// binder's link table.
		return new PasteLinkHandler(sheet).pasteLinkObjects(clipItem, sourceObjects, targetObjects, sheet);
	}

	/** Inserts an object linked to the source link (a chart or range) at offset. */
	public UndoEdit2 pasteChartLink(DoorsSheet sheet, EditorController editor, EditorController activeEditor,
			RangeLinkable rangeLinkable, long offset, String commandName) {
		return new PasteLinkHandler(sheet).insertLink(sheet, editor, activeEditor, rangeLinkable, offset, commandName);
	}

	/** Pastes the clipboard's linked picture into sheet. */
	public UndoEdit2 pasteLinkPicture(DoorsSheet sheet, EditorController editor, EditorController activeEditor,
			String commandName) {
		return new PasteLinkHandler(sheet).pasteFromClipboard(sheet, editor, activeEditor, commandName);
	}
}

/*
 * Pastes a table clip item into a document, either by building a new table from a fresh auxiliary
 * sheet (pasteRange) or by filling an existing table through strategies inherited from
 * FTPasteStrategy. setClipItem must run first: it caches the clip, its per-column cell lists, its
 * per-cell WPClipItemInfo grid and the column count, which the query methods, isMergeable,
 * pasteNoop and pasteCell all read. doPaste brackets pasteRange in a batch start/end pair and
 * rolls back when a CancelPasteException escapes, which copyCellAttr and pasteNoop can raise.
 * pasteByMode chooses among the paste strategies from the clip's caret state and the destination
 * selection type.
 */
package emo.table.model.copy;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.util.AwManager;
import emo.commonkit.ClassFactory;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import emo.commonpg.PGRenderUtils;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.interfacekit.table.FTDelegate;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.link.ClipItem;
import emo.table.control.TableSelectionHelper;
import emo.table.model.FTModel;
import emo.table.model.TableRangeEditor;
import emo.table.model.undo.TableStructureUndo;
import emo.table.model.undo.TableOpUndo;
import emo.wp.control.CommentEditor;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.model.WPClipHelper;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.PasteLinkHandler;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 패스트 테이블에서 복제된 데이터를 붙여넣기하는 클래스
 *
 */
public class TablePasteStrategy extends FTPasteStrategy {
    
    /**
     * Per-cell clipboard text info indexed with the same two source coordinates as the clip roots;
     * filled by setClipItem and read by pasteCell, where a null slot means nothing to paste.
     */
    private WPClipItemInfo[][] wpClipInfos;

    /**
     * Looks the source sheet up on every call from the clip's data binder workbook, using element
     * [2] of the first root as the sheet index, so every query below depends on setClipItem having
     * set clipItem.
     */
    private Worksheet currentSheet() {
        return clipItem.getDataBinder().getWorkbook().getSheet(clipItem.getRoots()[0][0][2]);
    }
    
    /**
     * The finally block ends the batch on success, cancellation and any other exception alike;
     * only a cancellation is swallowed, in which case the result is null.
     */
    @Override
    public Table doPaste(AttributeSet2 attrSet,long[] reserverd,Document2 doc,SimpleTextView view)
    {
        FUtilities.batchCopyPasteStart(doc);
        try{
            return pasteRange(attrSet, reserverd, doc, view, true);
        }catch(CancelPasteException ce){
            TableCopyUtils.undoLastEdit(doc);
        }finally{
            FUtilities.batchCopyPasteEnd(doc, false);
        }
        
        return null;
    }
    
    /**
     * Builds a new table: copies the source cell attributes, merges and per-cell text into a newly
     * added FT sheet, inserts that sheet as a table at reserverd[0], then fixes direction,
     * paragraph attributes, revisions, captions and caret. reserverd[0] is adjusted in place along
     * the way.
     */
    @Override
    Table pasteRange(AttributeSet2 attrSet,
            long[] reserverd, Document2 doc,
            SimpleTextView view, boolean enableAutoFit) {
    	    	
    	byte dt = (byte) doc.getContentType();
    	// True only for word-type content holding exactly one paragraph whose type is not 0;
    	// handed to each cell's WPClipItemInfo while its styles are pasted below.
    	boolean isSingleParagraphInContent = TextControl.isWordType(dt)? doc.getParagraphCount0(0L) == 1 && doc.getParagraph(0L).getType(doc) != 0 : false;

        Table table = TableUtils.findTableAt(reserverd[0], doc);

        TableCell cell;
        if (table != null) {

            // When the offset lies inside an existing table, its structure is recorded for undo
            // before the target cell's flags are cleared and its range deleted.
            if (doc.getUndoFlag()) {
                ChangeEvent e = new ChangeEvent(doc, table.getStartOffset(), table.getEndOffset() - table.getStartOffset(), 1, 0);
                doc.fireUndoableEditUpdate(new TableStructureUndo(table));
            }

            cell = table.getCell(reserverd[0], doc);
            cell.getFormat().setItalic(false);
            TableRangeEditor.deleteRange(table, cell);
            cell.getFormat().setBold(false);
        }
        
        // saved here, restored after the table has been inserted
    	Object[] attrContent = !TableCellUtil.directCellMode?
    			WPClipManager.saveAttrContent(doc, reserverd[0]) : null;
        
        STAttrStyleManager asManager = doc.getAttributeStyleManager();
        
        boolean isTextMode = TextControl.isWordType(dt);
        // This runs before the end-of-text clamp and the caption insertion, both of which read
        // reserverd[0] afterwards.
        prepareDeleteRange(reserverd, view, doc, isTextMode);

        // An offset at or past the text end is stepped back by one so the table is inserted before
        // that end.
        if(reserverd[0] >= CommentEditor.getTextEnd(doc, reserverd[0]))
        	reserverd[0] -= 1;
		
		// A caption above the table is inserted here only outside the area range bounded by the
		// two constants; insertAutoCaption returns the offset to insert at. If shouldAutoCaption
		// stays false, the caption is added after the table further down instead.
		boolean shouldAutoCaption = false;
		if(!isTextMode && view != null && enableAutoFit){
			shouldAutoCaption = CaptionHandler.isAutoCaptionUpOfFT();
			if(shouldAutoCaption 
					&& (reserverd[0] < 1152921504606846976L
					    || reserverd[0] >= 5764607523034234880L)){
				reserverd[0] = ((CaptionHandler)doc.getHandler(16)).insertAutoCaption(
						CaptionConstantsObj.CHECK[3], view, reserverd[0]);
			}
		}
		
        // The first cell coordinate spans roots[3]..roots[5] and the second spans
        // roots[4]..roots[6], both inclusive.
        int[] roots = clipItem.getRoots()[0][0];

        Worksheet sheetN = currentSheet();
        DoorsSheet oAux = sheetN.getAuxSheet();
        DoorsWorkbook db = doc.getAuxSheet().getParent();

        SpreadsheetBook book = db.getWorkbook();
        // The destination workbook is created reflectively when the document's aux workbook has
        // none yet, so addFTSheet always has a book.
        if (book == null) {
            book = (SpreadsheetBook) ClassFactory.newInstance("emo.ss1.WorkBook", db);
        }
        Worksheet nSheetN = book.addFTSheet();
        DoorsSheet nAuxSheetN = nSheetN.getAuxSheet();
        // Owner ID ties the new sheet to the document's aux sheet.
        nAuxSheetN.getParentDoorsData().setOwnerID(doc.getAuxSheet().getID());
        
        Object[] objs = oAux.getSingleRowObjectForFC(203);
        if (objs != null) {
            // Only the array is cloned, so its elements stay shared with the source sheet.
            nAuxSheetN.setSingleRowObjectForFC(203, objs.clone());
        }
        int attrIndex = sheetN.getAttrIndex();
        // Attribute indexes are local to a SharedAttrLib, so the sheet-level index is copied into
        // the target library and the new index stored.
        if (AttrUtil.isSet(attrIndex)) {
            SharedAttrLib sourceLib = sheetN.getParent().getSharedAttrLib();
            SharedAttrLib targetLib = nSheetN.getBook().getSharedAttrLib();
            attrIndex = SharedAttrLib.copyAttr(sourceLib, targetLib, 268435484, attrIndex, 0);
            nSheetN.setAttrIndex(attrIndex);
        }

        FTClipInfo info = (FTClipInfo) clipItem.getAssistant();
        WPClipItemInfo[][] wpInfos = (WPClipItemInfo[][]) info.getWpClipInfos();
        WPClipItemInfo wpInfo;

        // 行列
        for (int i = roots[3]; i <= roots[5]; i++) {
            for (int j = roots[4]; j <= roots[6]; j++) {
                AttrUtil.copyCellAttrs(sheetN, i, j, nSheetN, i, j, 603979776);
            }
        }
        // After the cell attributes, the per-line attributes (other coordinate -1) are copied for
        // each index in both directions, keeping the source coordinates in the new sheet.
        for (int i = roots[3]; i <= roots[5]; i++) {
            AttrUtil.copyCellAttrs(sheetN, i, -1, nSheetN, i, -1, 603979776);
        }
        for (int j = roots[4]; j <= roots[6]; j++) {
            AttrUtil.copyCellAttrs(sheetN, -1, j, nSheetN, -1, j, 603979776);
        }

        // Each merge range is cloned so later edits on the new sheet leave the source ranges
        // untouched; a null source vector yields an empty one.
        Vector<BasicRange> mergeVector = sheetN.getMergeVector();
        int count = mergeVector == null ? 0 : mergeVector.size();
        Vector<BasicRange> vector = new Vector<BasicRange>(count);
        for (int i = 0; i < count; i++) {
            vector.add((BasicRange) mergeVector.get(i).clone());
        }
        nSheetN.setMergeVector(vector);
        // 最大列数
        int rootsElementCount = 0;

        // For each index i from 0 to roots[5]-roots[3], scans the second coordinate down from
        // roots[6] to the last position holding a merge or a cell object and places an empty
        // paragraph cell just after it; if none is found pasteIndex stays roots[6]. Example:
        // roots[6]=4 with an object at j=2 gives pasteIndex 3. The largest pasteIndex becomes the
        // width passed to insertTable.
        for (int i = 0; i <= roots[5] - roots[3]; i++) {
            int pasteIndex = roots[6];
            for (int j = pasteIndex; j >= 0; j--) {

                DCellAttr dcellAttr = TableUtils.getCellAttr(doc, nSheetN.getID(), i, j);
                // 判断当前是否包含 合并单元格
                if ((dcellAttr != null && dcellAttr.isMerge)
                        || TableUtils.getCellObject(nSheetN, i, j) != null) {
                    pasteIndex = j + 1;
                    break;
                }
            }
            ComposeElement ce = TableUtils.createComposeElement(nAuxSheetN, doc, 0L, Character.toString('\r'));
            rootsElementCount = Math.max(rootsElementCount, pasteIndex);
            TableUtils.setCellElement(nSheetN, i, pasteIndex, ce);
            TableRangeEditor.setCellAttrIndex(doc, nSheetN, i, pasteIndex, TableRangeEditor.createDefaultCellAttr(doc, nSheetN.getID(), false));
        }

        // Inside a table the paragraph is looked up with getParagraph, elsewhere with
        // getParagraph0.
        Element2 e = TableUtils.findTableAt(reserverd[0], doc) != null ? doc.getParagraph(reserverd[0])
			: doc.getParagraph0(reserverd[0]);
		
		// True when the insertion point is not at the paragraph start; tells insertTable how to
		// place the table.
		boolean isParagraphOffset = reserverd[0] != e.getStartOffset(doc);
        
        nAuxSheetN.getDoorsUnit(203, 15);

        // The new sheet's cells become the table contents through the sheet ID passed here.
        FTModel model = (FTModel) TableRangeEditor.insertTable(-1, reserverd[0], attrSet, isParagraphOffset, doc, nSheetN.getID(), roots[5], rootsElementCount, true);
		WPClipHelper.applyParaStyles(TableCopyHelper.getSelectedElements(model, doc), doc);
        boolean isRtl;
        Table _root;
		// A table nested in another takes its direction from the containing cell, where 0 and 4
		// count as not right-to-left; a top-level table takes it from the section, where 1 means
		// right-to-left. A negative value stored in the source sheet's unit zeroes the left
		// indent.
		if((_root = (Table) model.getParent()) != null){
			Object prt = sheetN.getAuxSheet().getDoorsUnit(203, 10);
			if(prt != null && ((Integer) prt).intValue() < 0)
				model.getTableAttr().setLeftIndent(0.0F);
			TableCell tableCell = _root.getCell(reserverd[0], doc);
			byte direction = tableCell.getFormat().getTextDirection();
			isRtl = direction != 0 && direction != 4;
		} else {
			isRtl = asManager.getTextDirection(doc.getSection(reserverd[0])) == 1;
		}
		
		// Right-to-left tables only get the direction and the flag set on the table paragraph;
		// otherwise the clip's paragraph attributes are added to the source library, copied into
		// the document's library, combined with the element's current attributes and stored as a
		// new attribute ID.
		if (isRtl) {
			model.getTableAttr().setDirection(1);
			ESimpleAttributeSet srt = new ESimpleAttributeSet();
			asManager.setNeedRaoPai(srt, true);
			((ParagraphElement) model.getElement()).setAttributes(srt, doc.getAuxSheet());
		} else {
			// 处理 段
			Element2 element = model.getElement();
			short[] shortValues = ElementUtil.getAttrLib(doc).getAttributes(268435469, element.getAttrsID());
			short[] valuesModel = info.getAttrSet().getAttributes(doc);

			SharedAttrLib sourceLib = sheetN.getParent().getSharedAttrLib();
			SharedAttrLib targetLib = doc.getSysSheet().getParent().getSharedAttrLib();
			short[] valuesN = targetLib.getAttributes(268435469, SharedAttrLib.copyAttr(sourceLib, targetLib, 268435469, sourceLib.addAttributes(valuesModel, 268435469), sheetN.getID()));
			ESimpleAttributeSet set = new ESimpleAttributeSet(valuesN);
			shortValues = asManager.addAttrToShortArray(shortValues, set);
			int pn = ElementUtil.getAttrLib(doc).addAttributes(shortValues, 268435469);
			// Cached attribute state is reset after the library gains a new entry.
			asManager.resetAttrMemory();
			element.setAttrsID(pn, doc);
			// 处理 行
			model.setOthers(AttrUtil.copyOthers(info.getOthers(), sheetN, nSheetN, 603979776));
		}
        
		// Cells are walked from the last to the first, so text pasted into a cell does not move
		// the start offsets of cells not yet processed.
		ArrayList list2 = new ArrayList();
        for (int i = roots[5]; i >= roots[3]; i--) {
            for (int j = roots[6]; j >= roots[4]; j--) {
            	wpInfo = wpInfos[i][j];
            	if (wpInfo != null) {
            		ComposeElement ce = (ComposeElement) TableUtils.getCellObject(nSheetN, i, j);
                    if (ce != null) {
                    	list2.clear();
            			TableCopyUtils.collectParagraphs(doc, list2, ce);		
            			Element2[] allChildren = (Element2[]) list2.toArray(new Element2[0]);
            			
			            // The single-paragraph flag is set only while this cell's styles and paste
			            // state are applied, then reset.
			            wpInfo.setIsonlyOneParaorBlankDoc(isSingleParagraphInContent);
						WPClipHelper.pasteBasedStyles(doc, wpInfo);
			            WPClipHelper.identityTextRanges(doc, ce.getStartOffset(doc), allChildren, wpInfo);
            			
	                    // In text mode each info is also registered with the paste handler and the
	                    // cell objects released afterwards.
	                    if(isTextMode){
	                  	   PGRenderUtils.getPasteHandler().addWPClipInfoInFT(wpInfo); 
	                    }
	                    
	            		WPClipHelper.setPasteState(doc, ce.getStartOffset(doc), ce.getLength(doc), wpInfo);
			            wpInfo.setIsonlyOneParaorBlankDoc(false);
		            
					    if(isTextMode)
		            		TableCopyUtils.releaseCellObjects(doc, wpInfos, model, i, j, ce);
                    }
            	}
            }
        }
        
        // With revision tracking on and no revision at the offset, the revision attribute is first
        // cleared over the inserted range, then a default insert revision is applied to that same
        // range.
        if(doc.isTrackRevisions()){
        	if(!TextControl.isRevisionAt(doc, reserverd[0])){
        		ESimpleAttributeSet leafAttr = new ESimpleAttributeSet();
        		asManager.setRevision(leafAttr, null);
        		((WPDocument) doc).hsetLeafAttributes(reserverd[0], model.getEndOffset() - reserverd[0], leafAttr);
        		asManager.setRevision(leafAttr, ((WPDocument) doc).getTracker().createDefaultRevision(null, 1));
        		((WPDocument) doc).hsetLeafAttributes(reserverd[0], model.getEndOffset() - reserverd[0], leafAttr);
        	}
        }
        
        TableCopyUtils.setDefaultRowHeights(model);
        
        // Restores the attributes saved before the insertion, over the new table's range.
        if(!TableCellUtil.directCellMode){
        	WPClipManager.restoreAttrContent(doc, model.getStartOffset(), model.getLength(nAuxSheetN), attrContent);
        }
        
        TableRangeEditor.deleteRows(doc, model, 0, model.getRowCount() - 1);
        TableRangeEditor.deleteEmptyColumns(doc, model);

        // The insert event covers the final table range, after rows and empty columns were cleaned
        // up.
        ChangeEvent insertEvent = new ChangeEvent(doc, model.getStartOffset(), model.getEndOffset() - model.getStartOffset(), 1, 0);
        ((WPDocument) doc).fireInsertUpdate(insertEvent);
        model.getTableAttr().setDirectionFlag((byte) 3);
        if(isTextMode)
            model.getTableAttr().setLeftIndent(0.0F);
        model.getStartOffset();

		// Caption after the table, only when none was inserted above it and the offset lies
		// outside the same area range.
		if(!isTextMode && view != null && enableAutoFit){
			if((reserverd[0] < 1152921504606846976L
				    || reserverd[0] >= 5764607523034234880L)
					 && !shouldAutoCaption){
				((CaptionHandler)doc.getHandler(16)).insertAutoCaption(
					CaptionConstantsObj.CHECK[3], view, model);
			}
		}

        // With a view and outside text mode, the new table joins the table right before it when
        // TableUtils allows, then the caret moves to the table end.
        if (view != null && !isTextMode) {
			FTModel prev = (FTModel) TableUtils.findTableAt(model.getStartOffset() - 1L, doc);
			if(prev != null && TableUtils.canMergeTables(prev, model))
				TableRangeEditor.mergeTables(doc, prev, model);
			
			WPClipManager.INSTANCE.setCaretOffset(model.getEndOffset());
        }
        // True only outside text mode for a clip whose source application type is 2.
        boolean needDistAlign = !isTextMode && clipItem.getSourceApplicationType() == 2;
        TableCopyUtils.clearDistributedAlign(model, nSheetN, needDistAlign);
        return model;
    }
    
    @Override
    ArrayList getColumnCells(int copiedIndex) {
        return columnCellLists.get(copiedIndex);
    }

    @Override
    DCellAttr getCellAttr2(int rowIndex, int cellIndex) {
        return currentSheet().getCellAttr(rowIndex, cellIndex);
    }

    @Override
    Vector<BasicRange> getRanges() {
        return currentSheet().getMergeVector();
    }

    /**
     * Reads the width from extended attribute 16260 through the row extended attribute index keyed
     * by col; the stored index is converted with Units.indexToValue and divided by 1000, so 12000
     * gives 12.0. An unset attribute gives 0.
     */
    @Override
    float getColumnWidth(int col) {
        int wordIdx = currentSheet().getRowExtAttrIndex(
                col, 16260);
        if (AttrUtil.isSet(wordIdx)) {
            return Units.indexToValue(wordIdx) / 1000f;
        } else {
            return 0;
        }
    }

    /**
     * Must run before any other method here; caches the clip's lists and infos. Example:
     * roots[3]=2 and roots[5]=4 give clipColumns 3.
     */
    @Override
    void setClipItem(ClipItem clip) {
        clipItem = clip;
        FTClipInfo info = (FTClipInfo) clipItem.getAssistant();
        columnCellLists = info.getClipStruct(clip);
        wpClipInfos = (WPClipItemInfo[][]) info.getWpClipInfos();
        int[] roots = clip.getRoots()[0][0];
        clipColumns = roots[5] - roots[3] + 1;
    }

    /**
     * Pasting is allowed only where the source sheet holds a cell object at that position.
     */
    @Override
    boolean canPasteAt(int sheetIdx, int cellIndex) {
        return TableUtils.getCellObject(currentSheet(), sheetIdx, cellIndex) != null;
    }

    /**
     * Entries are compared by reference, not equals. With clipColumns 1 the loop never runs and
     * the result is true.
     */
    @Override
    boolean isMergeable() {
        // every column must hold the same cells as the first one
        ArrayList<?> firstList = getColumnCells(0);
        int rows = firstList.size();
        for(int col = 1; col < clipColumns; col++){
            ArrayList<?> next = getColumnCells(col);
            if(next.size() != rows)
                return false;
            
            // here both size are the same
            for(int row = 0; row < rows; row++){
                if(next.get(row) != firstList.get(row))
                    return false;
            }
        }
        return true;
    }

    /**
     * After the base copy, formula values get special handling: a plain source landing on a
     * destination formula clears bold; a formula source is written with undo and sets bold, first
     * asking the user when the cell is italic, where answer 2 aborts the whole paste via
     * CancelPasteException caught in doPaste.
     */
    @Override
    void copyCellAttr(Document2 doc, int srcRow, int srcCol, Worksheet sheet, int r,
            int c, TableCell cell, Table table) {
        super.copyCellAttr(doc, srcRow, srcCol, sheet, r, c, cell, table);

        Worksheet srcSheet = currentSheet();
        Object v = srcSheet.getCellValue(srcRow, srcCol);
        if (!(v instanceof SheetFormula)) {
            if (sheet.getCellValue(r, c) instanceof SheetFormula) {
                cell.getFormat().setBold(false);
            }
        } else {
            if (cell.getFormat().isItalic()) {
                int tips = AwManager.showErrorKey("w21060");
                if (tips == 2) {
                    throw new CancelPasteException();
                }
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new TableOpUndo(table, cell, 3));
                }
                cell.getFormat().setItalic(false);
                FTDelegate.setDiagonalEvent(true);
                TableRangeEditor.deleteRange(table, cell);
            }

            TableRangeEditor.setCellValueWithUndo(doc, sheet, r, c, v);
            cell.getFormat().setBold(true);
        }
        
        // A set extended attribute 16270 on the source cell marks the destination italic, uses the
        // index as its alignment and deletes its range, with an undo record first when undo is on.
        int uIndex = srcSheet.getExtAttrIndex(srcRow, srcCol, 16270);
        if(AttrUtil.isSet(uIndex)){
        	if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableOpUndo(table, cell, 3));
            }
        	cell.getFormat().setItalic(true);
        	cell.getFormat().setAlign(uIndex);
            TableRangeEditor.deleteRange(table, cell);
        }
    }

    /**
     * Only paste mode 0 is handled here; other modes go to the base class. Branches are tested in
     * order and the first match wins. For start state 10 nothing is pasted and only the message is
     * shown. The rows-fill branch for modes 21, 23 and 19 returns at once, so the message check at
     * the end is skipped.
     */
    @Override
    void pasteByMode(AttributeSet2 attrSet,
            Document2 doc, SimpleTextView view, long[] reserverd) {
        if(FTPasteStrategy.getPasteMode() == 0){
            FTClipInfo info = (FTClipInfo) clipItem.getAssistant();
            int clipState = info.getCaretState();
            int startState = TableCellUtil.getSelectionType(view, reserverd, true);
            int tableLevel = info.getTableLevel();
            int start = TableCellUtil.getSelectionType(doc, reserverd[0], reserverd[1]);
            boolean isTextMode = TextControl.isWordType(doc.getContentType());
            int mode = TableCopyUtils.computePasteMode(view, clipItem, startState, clipState, tableLevel, start, reserverd);
            String msg = null;
            if(startState == 10){
                msg = "w11041";
            }else if(!isTextMode && (mode == 21 || mode == 23 || mode == 19)){
                if (doc.existHandler(1)
        				&& ((PasteLinkHandler) doc.getHandler(1)).isInsideLink(reserverd[0])) {
        			msg = "w10682";
        		} else {
        			pasteRowsFill(attrSet, reserverd, doc, view);
        			return;
        		}
            }else if(isTextMode && clipState == 4
                    && (startState == 12 || startState == 16)){
                pasteTextCells(attrSet, reserverd, doc, view);
            }else if((clipState == 2
                    && (startState == 12 || startState == 16))
                || (clipState == 2 && startState == 2)){
                pasteRowsFill(attrSet, reserverd, doc, view);
            }else if(clipState == 3
                    && (startState == 11 || startState == 16 || startState == 14)){
                pasteNoop(attrSet, reserverd, doc, view);
            }else if(!isTextMode && ((clipState != 8 && startState == 8)
                 || (clipState == 4
                     && (startState == 11
                        || startState == 12
                        || startState == 16
                        || startState == 13)) || startState == -1)){
                pasteParagraph(attrSet, reserverd, doc, view);
            }else if(!isTextMode && WPClipManager.INSTANCE.isParagraphMode()){
            	pasteParagraph(attrSet, reserverd, doc, view);
            }else if(startState != 16
                    && startState != 11
                    && startState != 12
                    && startState != 13
                    && startState != 14
                    && startState != 15
                    && (clipState != 4 || startState != 4)){
                pasteAcrossRows(attrSet, reserverd, doc, view);
            }else{
                pasteRowsFill(attrSet, reserverd, doc, view);
            }
            if(msg != null)
                AwManager.showErrorKey(msg);
        }else{
            super.pasteByMode(attrSet, doc, view, reserverd);
        }
    }

    @Override
    void pasteSelection(boolean isInternal, long[] reserverd, Document2 doc, SimpleTextView view, ClipItem item){
    	// Pasting is refused with a message when the area type is one of the three listed and the
    	// clip holds auto shapes with text, or when the clip holds protected text and the area
    	// type is non-zero.
    	long bits = ElementFactory.getAreaType(reserverd[0]);
    	String msg = null;
    	if((bits == 4611686018427387904L || bits == 3458764513820540928L || bits == 5764607523034234880L)
    			&& ((FTClipInfo) item.getAssistant()).isHasAutoShapeAndText()){
    		msg = "w10141";
    	}else if(((FTClipInfo) item.getAssistant()).isHasTextProtected() && bits != 0L){
    		msg = "w11130";
    	}else{
    		super.pasteSelection(isInternal, reserverd, doc, view, item);
    		return;
    	}
    	AwManager.showErrorKey(msg);
    }
    
    /**
     * csidx[3] and csidx[4] index wpClipInfos. The text is pasted before the cell's final
     * character, then the leftover trailing paragraph is removed: in direct cell mode through
     * removeLastParagraph, otherwise by deleting the character before the re-read cell end.
     */
    @Override
    void pasteCell(SimpleTextView view, TableCell destCell, int[] csidx, Worksheet srcSheet){
        if(wpClipInfos[csidx[3]][csidx[4]] != null){
            Document2 doc = view.getDocument();
            WPClipHelper.pasteClipInfo(doc, destCell.getEndOffset() - 1, 1, wpClipInfos[csidx[3]][csidx[4]]);
            
            if (TableCellUtil.directCellMode) {
            	 TableRangeEditor.removeLastParagraph(srcSheet.getAuxSheet(), (ComposeElement) destCell.getCellValue(), destCell, doc);  
            }else{
            	doc.remove(destCell.getEndOffset() - 2, 1);
            }
           
        }
    }
    
    /**
     * Inserts the clip into the table at the selection by widening it and filling cells. Nothing
     * happens without a table, and a locked table only shows a message.
     */
    @Override
    void pasteNoop(AttributeSet2 attrSet,
            long[] reserverd, Document2 doc, SimpleTextView view) {
        Table table = TableCopyUtils.getTableAt(reserverd, doc);
        if(table == null)
            return;

        if (table.getTableAttr().isLocked()) {
            AwManager.showErrorKey("w11070");
            return;
        }
        // The revision check runs once per strategy; after the first success isConfirmed skips it,
        // and a refused check aborts the paste.
        if(!isConfirmed()){
            if(!TableSelectionHelper.updateRevisionState(false, view, reserverd[0])){
                throw new CancelPasteException();
            }
            setConfirmed(true);
        }
        // 当前选择的单元格
        TableElement curCell = table.getCell(reserverd[0], doc);
        int insertCol = curCell.getRange().getStartColumn();
        // 插入行数
        int colDiff = clipColumns - table.getRowCount();
        if(colDiff > 0){
            TableRangeEditor.rebuildRowAt(table, table.getRowCount() - 1, colDiff, false);
        }
        int colCount = TableCopyUtils.getMaxCount(this);
        int cellIndex = curCell.getIndex();
        TableRangeEditor.getRangeOffsets(doc, table, curCell.getRange().getStartColumn(), colCount, true);
        // 插入
        int rowCount = table.getRowCount();
        // For every row, a cell that is missing or selected at cellIndex+colCount gets its range
        // updated from the row's last child, spanning colIndex minus that child index.
        for(int row = 0; row < rowCount; row++){
            int colIndex = cellIndex + colCount;
            // 当前单元格
            TableCell cell = table.getCell(row, colIndex);
            // 为空或者是 已经选中
            if (cell == null || cell.isSelected()) {
                int index = table.getRow(row).getChildrenCount() - 1;
                TableRangeEditor.updateCellRange(doc, table, row, index, colIndex - index,
                        true);
            }
        }
        TableRangeEditor.deleteEmptyColumns(doc, table);
        TableRangeEditor.setTableWidth(table, TableSpanUtil.getTableView(table, view).getWindowWidth());
        TableRangeEditor.normalizeMergeRanges(doc, table);

        // The tracking setting is saved here so it can be restored after the fill.
        boolean wasTracking = doc.isTrackRevisions();
        // Tracking is off while the cells are filled. Afterwards it is restored to its previous
        // value.
        doc.setTrackRevisions(false);
        
        fillCells(doc, view, table, 0, cellIndex, clipColumns, colCount, 1, true, null);
        
        doc.setTrackRevisions(wasTracking);
        
        // The new selection spans from the original start column to the end column of the last
        // filled cell in row 0, and the caret goes to its last offset.
        long[] roo = TableCellUtil.getRangeOfColumns(insertCol, table.getCell(0, cellIndex + colCount - 1).getRange().getEndColumn(), table);

        WPClipManager.INSTANCE.setSelectedOffsets(roo);
        WPClipManager.INSTANCE.setCaretOffset(roo[roo.length - 1]);
    }

    /**
     * Paragraph paste is refused with a message while the offset is inside a paste link; otherwise
     * the base class handles it.
     */
    @Override
    void pasteParagraph(AttributeSet2 attrSet, long[] reserverd,
            Document2 doc, SimpleTextView view) {
        if (doc.existHandler(1)
				&& ((PasteLinkHandler) doc.getHandler(1)).isInsideLink(reserverd[0])) {
        	 AwManager.showErrorKey("w10682");
        } else {
        	super.pasteParagraph(attrSet, reserverd, doc, view);
        }
    	
    }
    
}

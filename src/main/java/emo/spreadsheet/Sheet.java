package emo.spreadsheet;

import com.android.java.awt.ImageSource2;
import com.cydetia.swing.event.EventListenerList;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.common.strings.DocumentTypeStrings;
import app.calc.function.LongStack;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import app.commonobj.style.FontColorUtil;
import emo.doors.AttributedObject;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.AdvancedFilterSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.Text;
import emo.ss.model.TrackOperate;
import emo.ss.model.funcs.PageBreakHelper;
import emo.ss1.rowview.PositionIterator;
import emo.ss1.undo.UndoEdit;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Sheet extends BaseSheet implements CellAttributeSet, AttributedObject, Worksheet
{
    private static boolean newShape;
    public PivotAxis sheetData;
    private DoorsSheet auxSheet;
    private core.print.page.DoorsUnitUtil reportInfo;

    public boolean notMustBook;

    private FormulaRange[] sharedData;

    private int globalColumnWidth = -1;  // 全局列宽

    private int globalRowHeight = -1;    // 全局行高

    public int totalRowHeight = -1;

    public int totalColumnWidth = -1;

    public int sheetAttrIndex = -1;   // 工作表的属性

    private boolean isPageBreak;

    private float rowZoom = 1, columnZoom = 1;  // 行列可分别设置缩放

    public int calcIndex = -1;

    public boolean recoverFlag = false;

    public int id;

    private String name;

    private byte computeFlag;

    private byte hide;

    private byte sheetType;

    private byte manModify;

    public Vector validationVector;

    public boolean hasAppChart;

    public SpreadsheetBook parent;

    private boolean rightToLeftView; // 表从右往左显示

    private app.selection2.RegionBuffer validateAddress;

    public LongStack circleCellList;

    public emo.ss.calc.recalc.DependencyTable dt;

    private HashMap<DefinedName, Integer> editName;

    private long events; //表触发的事件

    private app.editor.ObjectManager shapeModel;

    private Vector<SheetFunction> funVec;

    private app.selection2.RegionSelection[] formulaTrace;
    private ImageSource2 sheetImage;//表格的图片

    public boolean isShow;

    private Vector accessories;
    private List<emo.commonkit.isf.IsfElement> list;
    private Vector mergeVectorCloneFC;

    private Vector vPageBreak;  // 强制分页符
    private Vector hPageBreak;  // 强制分页符
    private int[] sortedVPB;     // 排序后的页中断
    private int[] sortedHPB;     // 排序后的页中断
    private int pages;          // 分页数
    private Vector vInsertBreak;
    private Vector hInsertBreak;
    private static int MAX_ROW_HEIGHT = (int) Units.toPixels(409);    // 最大允许行高
    private static int MAX_COL_WIDTH = (int) Units.toPixels(30 * 51);   // 最大允许列宽
    public int inputMessageLocation;
    private boolean showCircleCell;
    private emo.ss.model.state.SheetView[] sheetViewModel;
    private Vector<BasicRange> rangeVec; // 表选择框

    private EventListenerList sheetListenerList;
    private AdvancedFilterSource adfd;
    public byte hasColumnHidden;   // 是否有隐藏列

    public byte hasRowHidden;      // 是否有隐藏行

    public int hiddenColumns;                   //隐藏列的个数
    public int hiddenRows;                   //隐藏行的个数

    private boolean useMergeClone;


    public Sheet(SpreadsheetBook book, int nsheet) {
        this(book, nsheet, false);
    }

    Sheet(SpreadsheetBook book, int nsheet, int width, int height, byte type)
    {
        this(book, DocumentTypeStrings.sheetText + nsheet, nsheet, book.getParent().createAuxSheet(100000 + nsheet, width, height), true, false, type);
    }
    Sheet(SpreadsheetBook book, int nsheet, int width, int height, boolean noChange)
    {
        this(book, DocumentTypeStrings.sheetText + nsheet, nsheet, width, height, noChange);
    }
    Sheet(SpreadsheetBook book, int nsheet, DoorsSheet auxSheet, byte type)
    {
        this(book, DocumentTypeStrings.sheetText + nsheet, nsheet, auxSheet, true, false, type);
    }
    Sheet(SpreadsheetBook book, int nsheet, boolean noChange)
    {
        this(book, nsheet, -1, -1, noChange);
    }

    private Sheet(SpreadsheetBook book, String name, int nsheet, int width, int height, boolean noChange)
    {
        this(book, name, nsheet, book.getParent().createAuxSheet(100000 + nsheet, width, height), true, noChange, (byte)0);
    }

    /**
     * Every sheet gets an aux sheet here. The shorter constructors create one with id 100000 plus
     * the sheet index, so sheet 3 uses 100003.
     */
    public Sheet(SpreadsheetBook book, String name, int nsheet, DoorsSheet auxSheet, boolean isRecovering, boolean noChange, byte type)
    {
        super(book.getParent(), 0, nsheet);
        mustSave = 8192;

        sheetType = type;
        parent = book;
        setAuxSheet(auxSheet);

        // sheetData is only created when isRecovering is true. Every constructor chain shown
        // passes true, and the methods below use sheetData without a null check.
        if (isRecovering) {
            sheetData = new PivotAxis(this);
        }

        setID(nsheet);
        setName(name);
        if (!noChange) {
            setRightToLeftForTable(SheetOptions.getPasteMode() > 0);
        }
        // Sheets of type 20 skip initSheet.
        if (sheetType != 20) {
            initSheet();
        }
        // Background books start with calcIndex 0 instead of -1.
        if (book.isBackground()) {
            calcIndex = 0;
        }
    }

    private void adjSelVec() {
        // This only acts when protect option bit 1 is clear, bit 2 is set, and the current
        // selection touches a locked cell.
        if ((getProtectOption() & 1) == 0
                && (getProtectOption() & 2) != 0
                && emo.ss.kit.EditRangeGuard.hasLockedSelection(this)) {
            PositionIterator<CellModel> it = iteratorRow();
            int r, c;
            // 找到第一个未锁定的单元格，没有则不改变选择
            do {
                if (!it.hasNext()) {
                    return;
                }
                r = it.getRow();
                c = it.getCol();
            } while (getViewAttribute(r, c).isLocked);
            Vector<BasicRange> newVec = new Vector<BasicRange>();
            newVec.add(new BasicRange(r, c, r, c));
            setSelectVector(newVec, true);
        }
    }


    /**
     * 转换页面设置的横纵向
     */
    private void changeOrient(core.print.page.DoorsUnitUtil pageinfo) {
        // Rotates the margins a quarter turn: top takes left, right takes top, bottom takes right,
        // and left takes bottom. Top, bottom and left are saved first because they are overwritten
        // before they are read. For example, top 1, right 2, bottom 3, left 4 becomes top 4, right
        // 1, bottom 2, left 3.
        double top = pageinfo.getTopMargin();
        double bottom = pageinfo.getBottomMargin();
        double left = pageinfo.getLeftMargin();
        pageinfo.setBottomMargin(pageinfo.getRightMargin());
        pageinfo.setTopMargin(left);
        pageinfo.setRightMargin(top);
        pageinfo.setLeftMargin(bottom);
    }


    /**
     * 改变单元格区域的的字体属性
     */
    private emo.simpletext.model.undo.UndoEdit2 changeRangeFont(int r1, int c1, int r2, int c2, DCellAttr da, int index, ECompoundEdit ecmp, int opt) {
        // The content undo edit is recorded before any cell changes. For range types 2 and 3, bit
        // 4 is cleared from opt before opt reaches applyRangeAttrWithFit.
        if (ecmp != null) {
            ecmp.addEdit(new UndoEdit.RangeContentEdit(this, r1, c1, r2, c2, false, true));
            int type = emo.commonkit.SheetUtils.getRangeType(r1, c1, r2, c2);
            if (type == 2 || type == 3) {
                opt &= ~4;
            }
        }

        // Rows are walked bottom to top, starting no lower than the last data row, and hidden rows
        // are skipped. Columns run right to left from the row's end, clipped to c2.
        int max = Math.min(getMaxDataRow(), r2);
        Document2 doc = emo.commonkit.SheetUtils.getAuxDocument(this);
        // 上一个处理过的单元格及其新值
        CellModel tmpCm = null, newCell = null;
        for (; max >= r1; --max) {
            if (!emo.ss.filter.RangeOps.isRowHidden(this, max)) {
                int colEnd = getRowEnd(max) - 1;
                if (colEnd > c2)
                    colEnd = c2;
                for (; colEnd >= c1; --colEnd) {
                    CellModel cm = getCell(max, colEnd);
                    Object obj = null;
                    if (cm != null) {
                        obj = cm.getCellValue();
                    }
                    if (obj instanceof ComposeElement) {
                        if (cm != tmpCm && (tmpCm == null || cm == null || tmpCm.getCellValue() != obj
                                || cm.getAttrIndex() != tmpCm.getAttrIndex())) {
                            // 改变ccomposeElement的范围属性
                            if(checkCellComposeElement(doc, ((ComposeElement) obj), da, max, colEnd)){
                                // checkCellComposeElement has already turned this cell into plain
                                // text, so nothing more is done for it.
                                continue;
                            }
                            // The cell is re-read because checkCellComposeElement may have
                            // replaced its value.
                            tmpCm = getCell(max, colEnd);
                            obj = null;
                            if (tmpCm != null) {
                                obj = tmpCm.getCellValue();
                            }
                            if (obj instanceof ComposeElement) {
                                ComposeElement ecm = (ComposeElement) obj;
                                // Attributes go onto a clone, not onto the element held by the
                                // cell.
                                ComposeElement newcm = (ComposeElement) ecm.clone(auxSheet, -1, auxSheet, -1, 0);
                                AttributeSet2 attSet = transAttribute(this, da, index, new ESimpleAttributeSet());
                                emo.ss.kit.ComposeElementKit.setRangeAttributes(this, newcm.getStartOffset(doc), newcm.getEndOffset(doc), attSet);
                                newCell = tmpCm.setCellValue(newcm);
                                setCell(max, colEnd, newCell, 1026);
                            }
                        } else {
                            setCell(max, colEnd, newCell, 1026);
                        }
                    } else if (obj instanceof String) {
                        checkCellString(doc, ((String) obj), da, index, max, colEnd);
                    }
                }
            }
        }
        // Cell-level attributes are applied after the text runs, even when ecmp is null. The
        // method returns ecmp itself, so a caller that passes null gets null back.
        UndoEdit2 ue = emo.ss.filter.CellAttrUtil.applyRangeAttrWithFit(parent, this, r1, c1, r2, c2, da, opt);
        if (ecmp != null) {
            ecmp.addEdit(ue);
        }
        return ecmp;
    }

    // 增加对ComposeElement类型单元格的判断
    private boolean checkCellComposeElement(Document2 doc, ComposeElement ele, DCellAttr da, int row, int col) {
        // Returns true only when the cell was collapsed to plain text and needs no further work.
        // It returns false both when nothing changed and when the element was rebuilt.
        boolean r=false;
        DCellAttr oldDa= getCellAttr(row, col);
        if(da.hasEnName&&da.enname.equals(oldDa==null?"":oldDa.enname)){
            return r;
        }
        if(!da.hasEnName){
            return r;
        }
        int sp = ele.getStartParaRow(doc);
        int ep = ele.getEndParaRow(doc);
        // With a valid font name, an element spanning exactly one paragraph (end row minus start
        // row equals 1) collapses to its plain text.
        if(da.hasEnName&& FontColorUtil.isFontNameValid(da.enname)&&ep-sp==1){
            setCell(row,col,getCell(row,col).setCellValue((((ComposeElement)ele).getText())));
            return true;
        }
        DoorsSheet sheet = ele.getSheet();
        Vector vec=new Vector();
        // Otherwise each run from column 1 onward in every paragraph row is re-split by font name.
        // A row's runs end at the first null, and runs for which the split returns null are kept
        // as they are.
        for(int i=sp ;i<ep ; i++){
            int m = sheet.getColumnCount(i);
            if(m>1){
                Object[] oc = sheet.getSingleRowObjectForFC(i);
                for(int j=1; j<m ;j++){
                    if(oc[j]==null){
                        break;
                    }
                    Text text= (Text) oc[j];
                    Vector<Text> vec1 = splitStringForFontName(doc,text.getText(),da,oldDa,text.getAttributes());
                    if(vec1!=null){
                        vec.addAll(vec1);
                    }else{
                        vec.add(text);
                    }
                }
            }
        }
     // The rebuilt element replaces the cell, yet false is returned so the caller re-reads the
     // cell and applies the attributes.
     Text[] strs= new Text[vec.size()];
        vec.toArray(strs);
        ele= emo.ss.kit.ComposeElementKit.createElementIn(doc,strs);
        setCell(row,col,getCell(row,col).setCellValue(ele));
        return r;
    }

    // 检查文本类型的单元格
    private void checkCellString(Document2 doc, String text, DCellAttr da, int index, int row, int col) {
        DCellAttr oldDa = this.getAttribute(row, col);
        // Only a changed font name matters. A valid name leaves the string as it is; otherwise the
        // text is split using the cell's old attributes and stored as a compose element when the
        // split returns pieces.
        if (da.hasEnName && !da.enname.equals((oldDa == null ? "" : oldDa.enname))) {
            if(FontColorUtil.isFontNameValid(da.enname)){
                return;
            }
            AttributeSet2 att = transAttribute(this, oldDa, index, new ESimpleAttributeSet());
            Vector sv = this.splitStringForFontName(doc, text, da, oldDa, att);
            if (sv != null) {
                Text[] strs = new Text[sv.size()];
                sv.toArray(strs);
                ComposeElement ele = emo.ss.kit.ComposeElementKit.createElementIn(doc, strs);
                setCell(row, col, getCell(row, col).setCellValue(ele));
            }
        }

    }

    private void clearRangeAll(int r1, int c1, int r2, int c2, ECompoundEdit ce, int opt)
    {
        if (ce != null) {
            // The undo snapshot is taken before anything is cleared.
            ce.addEdit(new UndoEdit.RangeContentEdit(this, r1, c1, r2, c2));
        }
        int type = emo.commonkit.SheetUtils.getRangeType(r1, c1, r2, c2);

        // Type 3 drops the whole merge list after saving it for undo; other types only unmerge
        // cells inside the range.
        if (type == 3)
        {
            if (ce != null) {
                ce.addEdit(new UndoEdit.MergeEdit(this, getMergeVector()));
            }
            setMergeVector(null);
        }
        else
        {
            UndoEdit2 ue = unmergeCells(r1, c1, r2, c2, false, false);
            if (ce != null)
            {
                ce.addEdit(ue);
            }
        }
        // Shared-change tracking is skipped while the book is recovering. trackCount is reset
        // right after it is captured in the edit, so the next operation counts from zero.
        if (!parent.isRecovering() && emo.ss.filter.RangeOps.isSharingActive(parent))
        {
            // 记录删除内容
            TrackOperate.recordSheetRange(this, r1, c1, r2, c2);
            if (ce != null)
            {
                ce.addEdit(new TrackOperate.MultiTrackEdit(parent, TrackOperate.trackCount));
            }
            TrackOperate.trackCount = 0;		//	每次清零一次
            TrackOperate.warnedTooMany = false;
        }
        if (shapeModel.call(1, null) != null)
        {

            UndoEdit2 ueShape = emo.ss.model.ExtendCellUtil.removeExtendedCellAttrs(this, r1, c1, r2, c2, opt);
            if (ce != null)
            {
                ce.addEdit(ueShape);
            }
        }
        // sheetData takes 1-based coordinates, hence the +1 on every bound.
        sheetData.clearAll(r1 + 1, c1 + 1, r2 + 1, c2 + 1, opt);
        // Validation clearing takes row and column counts, not end positions; rows 2 to 5 give 4.
        UndoEdit2 ue = clearRangeValidation(r1, c1, r2 - r1 + 1, c2 - c1 + 1);
        if (ce != null) {
            ce.addEdit(ue);
        }
        emo.ss.filter.RangeOps.resetAutoFilterInRange(this, r1, c1, r2, c2);
    }

    private void clearRangeFormat(int r1, int c1, int r2, int c2, ECompoundEdit ce,
                                  int opt)
    {
        // Style 255 is applied to the whole range before any merges are removed.
        short sett = 255;
        int row = r2 - r1 + 1;
        int col = c2 - c1 + 1;
        UndoEdit2 ue = emo.ss.filter.CellAttrUtil.applyStyleToRange(this, sett, r1, c1, r2, c2, opt);

        if (ce != null) {
            ce.addEdit(ue);
        }

        int type = emo.commonkit.SheetUtils.getRangeType(r1, c1, r2, c2);
        if (type == 3) {
        	if (ce != null) {
        		ce.addEdit(new UndoEdit.MergeEdit(this, getMergeVector()));
        	}
            setMergeVector(null);
        } else {
        	UndoEdit2 edit = unmergeCells(r1, c1, r2, c2, false, false);
        	if (ce != null) {
        		ce.addEdit(edit);
        	}
        }
        parent.fireFunChanged(new Worksheet[]{this}, new BasicRange[]{new BasicRange(r1,c1,r2,c2)}, 11, ce);
        emo.ss.filter.RangeOps.resetAutoFilterInRange(this, r1, c1, r2, c2);
        emo.ss.pastelink.PasteLinkHelper.updateLinksInRange(r1, c1, row, col, this);
    }


    private void clearRangeValue(int r1, int c1, int r2, int c2, ECompoundEdit ce,
                                 int opt)
    {
        if (ce != null) {
            ce.addEdit(new UndoEdit.RangeContentEdit(this, r1, c1, r2, c2, opt));
        }

        if (emo.ss.filter.RangeOps.isSharingActive(parent))
        {
            // 记录删除内容
            TrackOperate.recordSheetRange(this, r1, c1, r2, c2);
            TrackOperate.MultiTrackEdit te = new TrackOperate.MultiTrackEdit(parent, TrackOperate.trackCount);
            if (ce != null)
            {
                ce.addEdit(te);
            }
            TrackOperate.trackCount = 0;		//	每次清零一次
            TrackOperate.warnedTooMany = false;
        }
        // This uses the same 1-based bounds as clearAll.
        sheetData.clearValues(r1 + 1, c1 + 1, r2 + 1, c2 + 1, opt);
        int row = r2 - r1 + 1;
        int col = c2 - c1 + 1;
        emo.ss.pastelink.PasteLinkHelper.updateLinksInRange(r1, c1, row, col, this);

        emo.ss.pastelink.PasteLinkHelper.updateLinkRange(parent,this, r1, c1, row, col, false);
        emo.ss.filter.RangeOps.resetAutoFilterInRange(this, r1, c1, r2, c2);
    }

    /**
     * Returns null unless opt has bit 4 set; only then are the sub-edits collected and ended. Cell
     * values are copied before anything moves. fireFunChanged runs with code 9 once before the
     * deletion, with the extra null and true arguments, and once after it.
     */
    private emo.simpletext.model.undo.UndoEdit2 delToLeft(int r1, int c1, int r2, int c2, int opt) {
        int rows = r2 - r1 + 1;
        int cols = c2 - c1 + 1;
        ECompoundEdit ce = null;
        if ((opt & 4) != 0) {
            ce = new ECompoundEdit();
        }
        // 拷贝区域复制单元格
        emo.ss.filter.RangeOps.copyCellValues(parent, this, r1, c1, r2, c2);
                
        UndoEdit2 ue = emo.ss.model.ExtendCellUtil.deleteColumnBlockShiftComments(this, r1, c1, rows, cols);
        if (ce != null) {
            ce.addEdit(ue);
        }
        Worksheet[] sheets = new Worksheet[]{this};
        BasicRange[] brs = new BasicRange[]{new BasicRange(r1, c1, r2, c2)};
        parent.fireFunChanged(sheets, brs, null, 9, true, ce);
        // 0x10 is added to the caller's opt only for this left shift.
        ue = deleteRange(UndoEdit.createEdit(this, r1, c1, rows, cols, false), false, opt | 0x10);
        if (ce != null)
        {
            ce.addEdit(ue);
 		}
      parent.fireFunChanged(sheets, brs, 9, ce);
        //页中断变更删除列
    	if (isPageBreak() || isPageBreakPreview()) {
			PageBreakHelper op = PageBreakHelper.createForActiveCell(this);
			ue = op.deleteColumnsEdit(r1, c1, rows, cols);
			if (ce != null) {
				ce.addEdit(ue);
			}
		}
        ue = emo.ss.model.pivot.model.PivotTableUtils.buildShiftEdit(this, r1, c1, rows, cols, false, 2);
        if (ce != null){
            ce.addEdit(ue);
        }
        ue = emo.ss.model.SheetRangeHelper.shrinkEndColumnInRows(parent, this, r1, c1, rows, cols);
        if (ce != null)
        {
            ce.addEdit(ue);
            ce.end();
        }

        return ce;
    }

    /**
     * Follows the same pattern as delToLeft with code 7, and also removes overlapping filter rows
     * before shrinking the row ends.
     */
    private emo.simpletext.model.undo.UndoEdit2 delToUp(int r1, int c1, int r2, int c2, int opt) {
        int rows = r2 - r1 + 1;
        int cols = c2 - c1 + 1;
        ECompoundEdit ce = null;
        if ((opt & 4) != 0) {
            ce = new ECompoundEdit();
        }
        // 拷贝区域复制单元格
        emo.ss.filter.RangeOps.copyCellValues(parent, this, r1, c1, r2, c2);
        UndoEdit2 ue = emo.ss.model.ExtendCellUtil.deleteRowBlockShiftComments(this, r1, c1, rows, cols);
        if (ce != null) {
            ce.addEdit(ue);
        }
        Worksheet[] sheets = new Worksheet[]{this};
        BasicRange[] brs = new BasicRange[]{new BasicRange(r1, c1, r2, c2)};
        parent.fireFunChanged(sheets, brs, null, 7, true, ce);
        ue = deleteRange(r1, c1, rows, cols, true, opt);
        if (ce != null)
        {
            ce.addEdit(ue);
        }
       parent.fireFunChanged(sheets, brs, 7, ce);

      //页中断变更删除行
    	if (isPageBreak() || isPageBreakPreview()) {
			PageBreakHelper op = PageBreakHelper.createForActiveCell(this);
			ue = op.deleteRowsEdit(r1, c1, rows, cols);
			if (ce != null) {
				ce.addEdit(ue);
			}
		}
        ue = emo.ss.model.pivot.model.PivotTableUtils.buildShiftEdit(this, r1, c1, rows, cols, false,
                3);
        if (ce != null){
            ce.addEdit(ue);
        }

        ue = emo.ss.model.SheetRangeHelper.deleteFilterRowsIfOverlap(this, r1, c1, rows, cols);
        if (ce != null)
        {
            ce.addEdit(ue);
        }

        ue = emo.ss.model.SheetRangeHelper.shrinkEndRowInColumns(parent, this, r1, c1, rows, cols);
        if (ce != null)
        {
            ce.addEdit(ue);
            ce.end();
        }

        return ce;
    }

    /**
     * 删除列
     *
     * @param r      起始行
     * @param c      起始列
     * @param rows   选择区域行数
     * @param cols   选择区域列数
     * @param opt
     * @return
     */
    private UndoEdit2 deleteColumns(int r, int c, int rows, int cols, int opt)
    {
        // Columns are deleted over the full height: rows 0 to 65535 are copied and 65536 rows are
        // deleted from row 0. The events still report only the selected rows r to r + rows - 1.
        ECompoundEdit ce = null;
        if ((opt & 4) != 0) {
            ce = new ECompoundEdit();
        }
        int c2 = c + cols - 1;
        // 设置拷贝区域
        emo.ss.filter.RangeOps.copyCellValues(parent, this, 0, c, 65535, c2);
        UndoEdit2 ue = emo.ss.model.ExtendCellUtil.deleteColumnsShiftComments(this, c, cols);
        if (ce != null) {
            ce.addEdit(ue);
        }
        ue = emo.ss.pastelink.LinkShifter.deleteColumns(parent, this, c, cols);
        if (ce != null) {
            ce.addEdit(ue);
        }
        Worksheet[] sheets = new Worksheet[]{this};
        BasicRange[] brs1 = new BasicRange[]{new BasicRange(r, c, r + rows - 1, c2)};
        parent.fireFunChanged(sheets, brs1, null, 5, true, ce);
        ue = deleteRange(0, c, 65536, cols, false, opt);
        //页中断变更删除列
        if (isPageBreak() || isPageBreakPreview()) {
        	PageBreakHelper op = PageBreakHelper.createForActiveCell(this);
    		UndoEdit2 pageEdit = op.deleteColumnsEdit(0, c, 65536, cols);
    		if (ce != null) {
    			ce.addEdit(pageEdit);
    		}
        }
        sheet.shift.SheetShifter.shiftFlags(parent, id, c, cols, false, false);
        // deleteRange's edit is added after the page break edit and the flag shift, so it sits
        // later in the compound edit than the point where it ran.
        if (ce != null){
            ce.addEdit(ue);
        }
        parent.fireFunChanged(sheets, brs1, 5, ce);
        ue = emo.ss.model.SheetRangeHelper.shrinkEndColumn(parent, this, c, cols);
        if (ce != null){
            ce.addEdit(ue);
            ce.end();
        }
        return ce;
    }

}

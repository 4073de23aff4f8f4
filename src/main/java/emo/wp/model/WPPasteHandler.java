/*
 * Copies a document range into a clipboard workbook as lists of seven-int root descriptors, and
 * pastes those descriptors back as document elements. On copy, locateSheets fixes the source sheet
 * and paragraph rows, and buildPasteRoots walks them paragraph by paragraph, leaf by leaf or cell
 * by cell, to write entries into the binder sheets. copyContent, the optional section roots and
 * the last-paragraph style follow. On paste, each separated block becomes elements through
 * pasteSeparatedPart, pasteElements and pasteSections, which records pasteRange and an undo edit;
 * section roots, paste attributes, events and the final clip-item paste come after. Copy fields
 * such as sheet, startPara, endPara, mergedCellCount and firstParaPartial are filled in that order
 * and read by later steps, so the helpers depend on being called in sequence.
 */
package emo.wp.model;

import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SheetTableView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ComposeState;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SectionRemoval;
import emo.simpletext.model.Text;
import emo.simpletext.model.TextModelUtil;
import emo.simpletext.model.undo.UndoEdit2;
import emo.simpletext.view.DocAttrs;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.clip.ClipItemHandler;
import emo.wp.model.undo.PasteSectionContentEdit;
import app.doc.util.ShortTableSearch;
import app.solid.SolidLinkUtils;
import app.table.model.Table;
import app.table.model.TableElement;
import doc.model.api.DocumentEvent;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.AttributeSet2;
import doc.model.api.TextBuffer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance keeps per-operation state in fields and resets only some of them at the start of
 * copy or paste, so each helper reads values left by the steps before it.
 */
public class WPPasteHandler implements ClipItemHandler {
	// 文档对象
	protected Document2 document;
	/**
	 * Set from the first Boolean argument of handle; when true, copyContent skips FUtilities.copy.
	 */
	@Deprecated
	private boolean skipCopy;
	/**
	 * Set from the second Boolean argument of handle; when true, applyPasteAttrs skips
	 * WPClipHelper.pasteContent.
	 */
	@Deprecated
	private boolean skipPaste;
	// 粘贴标志 
	protected int[] pasteFlags;
	// 剪切类型
	protected short clipType;
	// 是否为整表复制
	protected boolean wholeTable;
	// 粘贴内容插入undo编辑
	private PasteSectionContentEdit sectionEdit;
	// 粘贴区域
	protected DocumentEvent pasteRange;
	// 首段落所在表格只被部分选中
	protected boolean firstParaPartial;
	// 复制区域所在行
	protected int rangeRow;
	// 复制区域是否到达区域末尾
	protected boolean atAreaEnd;
	// 复制区域的起止段落行
	protected int startPara, endPara;
	// 复制的表格单元格首段数
	protected int mergedCellCount;
	// 复制区域段落所在的sheet
	protected DoorsSheet sheet;
	// 剪贴板的sheet集合
	protected DoorsWorkbook sheetBinder;
	// 复制区域所在的起止节
	protected int startSection, endSection;
	// 节所在的sheet
	protected DoorsSheet paragraphSheet;
	// 是否记录视图信息
	protected boolean collectViewInfo = true;
	
	/**
	 * -1 means no deferred paste is recorded; pasteOrDefer fills both values only while deferPaste
	 * is set, and flushDeferredPaste reads them without clearing them.
	 */
	private long deferredOffset, deferredLength;
	/**
	 * Extra length from merged table cells, reset at the start of paste and filled from
	 * TableUtils.pasteTables in the half-table case; pasteOrDefer adds it to the copy length.
	 */
	private int mergeCellLength;
	// 延迟粘贴标志
	protected boolean deferPaste;
	// 当前粘贴的根元素
	protected Element2[] rootElements;
	
	/**
	 * Subclasses choose the clip type, which copy passes to each new WPClipItemInfo.
	 */
	protected WPPasteHandler(short clipType) {
		this.clipType = clipType;
		this.deferPaste = false;
		this.deferredOffset = -1;
		this.deferredLength = -1;
	}
	// 首段落文字方向为1时，给粘贴的表格段落设置绕排属性
	private final void markRtlParagraphs(Document2 doc, long offset, Element2[] paragraphs) {
		// Text direction is read only when the area type of the offset is 0; in other areas dir
		// stays 0, so the method returns without touching anything.
		long headOffset = ElementFactory.getAreaType(offset);
		int dir = 0;
		if (headOffset == 0) {
			Element2 leaf = doc.getRange(offset);
			if (leaf != null) {
				dir = doc.getAttributeStyleManager().getTextDirection(leaf);
			}
		}
		if (dir != 1) {
			return;
		}
		// Only top-level (level 0) pasted paragraphs that belong to a table are changed; null
		// slots and nested elements are skipped.
		for (int index = 0; index < paragraphs.length; index++) {
			Element2 element = paragraphs[index];
			if (element == null || element.getLevel(doc) != 0) {
				continue;
			}

			Table tbl = ParagraphUtil.getTable(doc, element);
			if (tbl != null) {
				// The table is marked modified, and the paragraph gets an attribute set that holds
				// only the wrap flag.
				tbl.getTableAttr().setModified(true);
				ESimpleAttributeSet attrs = new ESimpleAttributeSet();
				doc.getAttributeStyleManager().setNeedRaoPai(attrs, true);
				ParagraphElement pe = (ParagraphElement) element;
				pe.setAttributes(attrs, doc.getAuxSheet());
			}
		}
	}
	// 记录最后一个段落的style
	private void recordLastParaStyle(Document2 doc, long offset, long length, WPClipItemInfo info) {
		// Picks a probe offset inside the area: the copy end if it lies before the area end, else
		// the last character of the area. Example: area end 100, offset 10, length 90 gives
		// range_start 100, which is not less than 100, so the probe is 99.
		long range_end = doc.getAreaEndOffset(offset);
		long range_start = offset + length;
		long tempOffset;
		if(range_end > range_start)
			tempOffset = range_start;
		else
			tempOffset = range_end - 1;
		Element2 paras = doc.getParagraph(tempOffset);
		// The copy ends on a paragraph boundary when the probed paragraph starts or ends exactly
		// at offset + length; in either case no style is recorded.
		boolean lastSection = paras.getStartOffset(doc) == (offset + length);
		boolean wholeSection = paras.getEndOffset(doc) == (offset + length);
		// 复制区域结束于段落中间
		if (!lastSection && !wholeSection) {
			paras = doc.getParagraph(offset + length);
			WPClipHelper.applyParagraphStyle(paras, doc, info);
			WPStyleManager sm = (WPStyleManager)doc.getAttributeStyleManager();
			// The base style of the paragraph that holds the copy end is stored only when the
			// style manager still has that style.
			int styleId = sm.getBasedStyle(paras);
			if(sm.getStyle(styleId) != null)
				info.setLastParabaseStyle(styleId);
		}
	}
	
	private Table getTableOfParagraph(Element2 paragraph, DoorsSheet sheet) {
		if (paragraph == null) {
			return null;
		}
		
		// The key is the value stored under attribute 16048 in the paragraph's extra attributes;
		// the object found in row 89 of the given sheet under that key is returned as the table.
		Object c = sheet.getCellObject(89, ShortTableSearch.findValue(paragraph.getOtherAttr(), 16048));
		
		return (Table) c;
	}
	
	// 判断选中的内容是否恰好是一个整表
	private boolean isWholeSingleTable(Document2 document, long offset, long length) {
		// Structure copies and HTML conversions are never treated as a whole table.
		WPDocument doc = (WPDocument)document;
		if(doc.isFTStructureCopy())
			return false;
		if (doc.isHtmlTowp())
			return false;
		long endOffset = length + offset;
		Table[] tables = TableUtils.getTablesBetween(document, offset, endOffset);
		if (tables != null && tables.length > 0 && tables[0] != null) {
			int count = 0;
			// Counts non-null tables in the range and rejects as soon as a second one appears.
			for (int i = 0; i < tables.length; i ++) {
				if (tables[i] != null) {
					count ++;
					if (count > 1) {
						return false;
					}
				}
			}
			// True only when the single table's bounds match the range exactly. Example: a table
			// spanning 20..80 with offset 20 and length 60 returns true; offset 21 returns false.
			if(tables[0].getStartOffset() == offset && tables[0].getEndOffset() == endOffset)
				return true;
		}
		return false;
	}
	// 整选区域是否是表格开头
	private boolean startsWithTable(Document2 document, long offset, long length) {
		long endOffset = length + offset;
		TableElement table = null;
		Table[] tables = TableUtils.getTablesBetween(document, offset, endOffset);
		// Only the first table found is checked, and the result is true when it begins exactly at
		// the range start.
		if (tables != null && tables.length > 0 && tables[0] != null) {
			table = tables[0];
			return table != null && table.getStartOffset() == offset;
		}
		return false;
	}
	// 把粘贴位置首段落的属性应用到要粘贴的段落
	private void applyParagraphAttrs(WPClipItemInfo info, long offset, Element2[] paragraphs) {
		// Frame copies keep their own paragraph attributes.
		if (((WPDocument)document).isFrameCopy()) 
			return;
		Element2 paragraph = document.getParagraph0(offset);
		WPStyleManager sm = (WPStyleManager) document.getAttributeStyleManager();
		// Indents of the destination paragraph decide the branch: when they exist they are forced
		// onto every pasted top-level paragraph; otherwise only the text-frame cleanup below can
		// run.
		int[] indent = sm.getIndents(paragraph);
		boolean intextFrame = info.textFrameSelect;
		// The parent item's text-frame flag overrides this item's flag when a parent exists.
		if(info.getParent() != null){
			intextFrame = info.getParent().textFrameSelect ; 
		}
		// 应用到要粘贴的元素
		if (indent != null) {
			// 文本方向
			int align = sm.getTextDirection(paragraph);
			for (int index = 0; index < paragraphs.length; index++) {
				if (paragraphs[index] != null && paragraphs[index].getLevel(document) == 0) {
					ESimpleAttributeSet attrs = new ESimpleAttributeSet();
					// A non-zero text direction of the destination paragraph is copied onto the
					// pasted paragraph through a new attribute index.
					if (align != 0) {
						sm.setTextDirection(attrs, align);
						
						int attridx = sm.addAttrToElement(paragraphs[index], null, attrs);
						paragraphs[index].setAttrsID(attridx, document);
						
						sm.resetAttrMemory();
					}
					
					// Borders are copied from the destination only when the destination has a
					// border setting and the pasted paragraph has none, so pasted borders are
					// kept.
					if (sm.getBorderSetting(paragraph) != null) {
						if(sm.getBorderSetting(paragraphs[index]) == null){
							sm.setBorderSetting(attrs, sm.getBorderSetting(paragraph));
							sm.setParaAboveBorder(attrs, sm.getParaAboveBorder(paragraph));
							sm.setParaBelowBorder(attrs, sm.getParaBelowBorder(paragraph));
							sm.setParaLeftBorder(attrs, sm.getParaLeftBorder(paragraph));
							sm.setParaRightBorder(attrs, sm.getParaRightBorder(paragraph));
							sm.setParaCentreBorder(attrs, sm.getParaCentreBorder(paragraph));
							
							int attridx = sm.addAttrToElement(paragraphs[index], null, attrs);
							paragraphs[index].setAttrsID(attridx, document);
							
							sm.resetAttrMemory();
						}
					}
					// The indents are merged into the pasted paragraph's own extra attributes, so
					// its other extra attributes are kept and only the indent values change.
					short[] attr = paragraphs[index].getOtherAttr();
					attrs.setAttributes(attr);
					sm.setIndents(attrs, new IndentInfo(indent));
					paragraphs[index].setOtherAttr(attrs.getAttributes(document));
				}
			}
			
		} else if (intextFrame){
			// With no destination indents and a text-frame selection, attribute 32654 is removed
			// from each pasted top-level paragraph that has extra attributes.
			ESimpleAttributeSet attrs = new ESimpleAttributeSet();
			for (int index = 0; index < paragraphs.length; index++) {
				if (paragraphs[index] != null && paragraphs[index].getLevel(document) == 0) {
					short[] attr = paragraphs[index].getOtherAttr();
					if(attr != null){
						attrs.setAttributes(attr);
						attrs.removeAttribute(32654);
						paragraphs[index].setOtherAttr(attrs.getAttributes(document));
					}
				}
			}
		}
	}
	
	@Override
	public void handle(Object... args) {
		// 第一个布尔值为skipCopy，第二个为skipPaste
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			if(arg instanceof Boolean) {
				Boolean flag = (Boolean) arg;
				if (i == 0) {
					skipCopy = flag.booleanValue();
				} else if (i == 1) {
					skipPaste = flag.booleanValue();
				}
			}
			if(arg instanceof int[]) {
				pasteFlags = (int[]) arg;
			}
			
		}
	}
	
	
	
	@Override
	public void paste(Document2 document, long newOffset, WPClipItemInfo info) {
		if (info == null) {
			return;
		}
		// Only items whose area is 111 are pasted; buildPasteRoots sets the area to 0x6F, which
		// equals 111.
		if(info.getArea() != 111)
			return;
		this.document = document;
		mergeCellLength = 0;
		// The blank-section flag is passed on as isFill to pasteSectionRoots.
		boolean insertSectionLastSec = info.isBlankSection();
		boolean mergeHF = info.isHasHF();
		// 正文区域且当前位置没有表格时才插入节
		long offset = ElementFactory.getAreaType(newOffset);
		// Section roots are merged only in the body area (type 0), when the item carries the
		// header/footer flag and no table sits at the paste point.
		mergeHF = offset == 0 && mergeHF && !TableUtils.hasTableAt(document, newOffset);
		TableElement nearTable = TableUtils.findTableAt(newOffset, document);
		// Table merging is on unless a table starts exactly at the paste offset.
		info.setMergeTable(nearTable == null || nearTable.getStartOffset() != newOffset);
		int block_count = info.getSeparatedCount();
		long tempOffset = newOffset; // 临时存放要粘贴位置
		// Blocks are laid end to end: each one is pasted at tempOffset, which then moves on by
		// that block's length. Example: blocks of 5 and 7 pasted at 100 land at 100 and 105.
		// Entries that are not int[][] are skipped without moving the offset.
		for (int index = 0; index < block_count; index++) {
			Object attrsData = info.getSeparatedData(index);
			if (attrsData instanceof int[][]) {
				// 存放每段数据的长度
				long length = info.getSeparatedTextLength(index);
				// 具体每段的粘贴
				pasteSeparatedPart(document, tempOffset, length, info, index);
				tempOffset += length;
			}
		}
		
		// Section roots are inserted at the original paste offset after all text blocks are in
		// place.
		if (mergeHF)
			pasteSectionRoots(document, newOffset, insertSectionLastSec, info);
		// pasteSeparatedPart may already have set the paste offset after inserting a split
		// newline; otherwise the requested offset is used.
		if (info.getPasteOffset() <= 0) {
			info.setPasteOffset(newOffset);
		}
		
		// In the half-table case, paste attributes are applied first, then TableUtils.pasteTables
		// runs over pasteRange, and its returned length is stored both on the item and in
		// mergeCellLength for pasteOrDefer.
		if(info.isHasHALFFT())
		{
			this.applyPasteAttrs(info);
			info.setPartTableMergerCellLength(0);
			mergeCellLength = 0;
			info.setPartTableMergerCellLength(mergeCellLength = TableUtils.pasteTables(document, pasteRange.getOffset(), pasteRange.getLength()));
		}
		
		if(!info.isHasHALFFT())
			this.applyPasteAttrs(info);
			
		// Both events use pasteRange from the most recent pasteSections call: a structure update
		// first, then an insert event over the same span.
		if(this.pasteRange != null){
			WPDocument doc = (WPDocument)document;
			doc.fireStructureUpdate(pasteRange);
		}
		if(pasteRange != null){
			ChangeEvent event = new ChangeEvent(document, pasteRange.getOffset(), pasteRange.getLength(), 1, 0);
			WPDocument doc = (WPDocument)document;
			doc.fireInsertUpdate(event);
		}
		// In the half-table case pasteSections left the section edit open, so it is closed here,
		// after the table merge, and the undo step covers that work too.
		if(info.isHasHALFFT())
		{
			if(sectionEdit != null)
			{
				sectionEdit.end();
			}
			
		}
		
		pasteOrDefer(info);

		// Resetting to -1 makes the next paste's check at the start treat the offset as unset, and
		// pasteOrDefer skips negative offsets.
		info.setPasteOffset(-1); // 粘贴完毕后重置临时粘贴位置偏移为负值
		
	}
	@Override
	public WPClipItemInfo copy(Document2 document, long offset, long length, DoorsWorkbook sheetBinder) {
		// Without a binder workbook there is nowhere to write roots, so no item is made.
		if (sheetBinder == null)
			return null;
		this.sheetBinder = sheetBinder;
		this.document = document;
		// These counters are filled by buildPasteRoots and read by collectSectionRoots, so they
		// must be cleared for each copy on a reused instance.
		mergedCellCount = 0;
		firstParaPartial = false;
		WPClipItemInfo info = new WPClipItemInfo(clipType, sheetBinder, document);
		wholeTable = isWholeSingleTable(document, offset, length);
		// Flag 10 marks a range that holds a table without being exactly one table; flag 11 marks
		// that it starts at a table. buildPasteRoots may set the same flags again.
		if (!wholeTable) {
			boolean selectedTable = TableUtils.containsTableInRange(document, offset, offset + length);
			if (selectedTable) {
				info.setFlag(10, true);
				if (startsWithTable(document, offset, length)) {
					info.setFlag(11, true); // 从表格处开始
				}
			}
		}
		
		// Must run first: it stores the copy offset and length that copyContent reads, and it sets
		// firstParaPartial and mergedCellCount, which collectSectionRoots uses.
		recordCopyRange(document, offset, length, info);

		// A range that produced neither roots nor separated blocks yields null, and content
		// copying is skipped.
		if (info.getRoots() == null && info.getSeparatedCount() == 0) {
			return null;
		}

		copyContent(info);

		if (TextUtils2.canCopySections(document, offset)) {
			prepareSections(document, offset, length, info);
		}
		recordLastParaStyle(document, offset, length, info);

		return info;
	}
	/**
	 * 粘贴或延迟粘贴
	 * @param info
	 */
	protected void pasteOrDefer(WPClipItemInfo info)
	{
		long pasteOffset = info.getPasteOffset();
		// The merged-cell length from a half-table paste is added to the copied length.
		long length = info.getCopyLength() + mergeCellLength;
		// While deferring, the offset and length are only stored; flushDeferredPaste later uses
		// exactly these values.
		if(deferPaste)
		{
			deferredOffset = pasteOffset;
			deferredLength = length;
			return;
		}
		
		if(pasteOffset >= 0)
		{
			WPClipHelper.pasteClipItem(document, pasteOffset, length, info, pasteFlags);
		}
	}
	
	protected void flushDeferredPaste(WPClipItemInfo info)
	{
		// Nothing happens unless deferring is on and pasteOrDefer has recorded a non-negative
		// offset.
		if(deferPaste && deferredOffset >= 0)
			WPClipHelper.pasteClipItem(document, deferredOffset, deferredLength, info, pasteFlags);
	}
	
	// 创建复制内容的Roots对象
	protected void buildPasteRoots(Document2 doc, WPClipItemInfo info, long offset, long length) {
		// 创建DocAttrs内容，用于 collectFTStringInfo处理
		DocAttrs docAttrs = null;
		WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
		ArrayList<int[]> hiddenList = null;
		HashMap<int[], String> listsmap = null;
		// View data is gathered only when collectViewInfo is true; otherwise docAttrs, hiddenList
		// and listsmap stay null, and every later use is guarded by the same flag.
		if (collectViewInfo) {
			docAttrs = new DocAttrs();
			sm.fillDocAttrForView((AttributeSet2) doc, docAttrs);
			docAttrs.viewInfo.contentType = doc.getContentType();
			
			hiddenList = new ArrayList<>(); // 隐藏内容
			listsmap = new HashMap<>();
		}
 
		// For source sheet ids in [165537, 199999) the roots are written under the document's aux
		// sheet id instead of the paragraph sheet id.
		boolean appExpand = sheet.getID() >= 165537 && sheet.getID() < 199999; 
		// Sheets of type 1 get a new row from setSingleRowObject for each entry instead of reusing
		// the paragraph index; the first descriptor slot records this as 1.
		boolean isRangeRow = sheet.getType() == 1;
		int sheetId = sheet.getID();
		int theBookId = doc.getAuxSheet().getID();
		int codeRet = sheetId;
		if(appExpand) {
			codeRet = theBookId;
		}
		// pos is the last character of the range, or the offset itself for length 0. Example:
		// offset 50, length 10 gives 59.
		long pos = offset + (length > 0 ? length -1 : 0);
		int endflag = endPara;

		// 目标属性
		ArrayList<int[]> roots = new ArrayList<>();
		// helping tracks the document offset of the current leaf or cell as the walk moves
		// forward. It starts at the start of the leaf that holds offset, so partial leaves can be
		// cut at offset - helping.
		long helping = doc.getLeafStartOffset(offset);
		ArrayList<long[]> fieldList = new ArrayList<>();
		for (int i = startPara; i <= endPara; i++) {
			Element2 paragraph = (Element2) ElementUtil.getObject(sheet, i, 0);
			if (paragraph == null)
				break;
			// A first paragraph of special type -48, 1 or 0 marks the item, which makes
			// pasteSeparatedPart split the target paragraph.
			if(i == startPara){
				int type = sm.getParaSpecialType(paragraph);
				if(type == -48 || type == 1 || type == 0)
					info.setIsSpecialPara(true);
			}
			// 处理首尾段落中的表格
			if(i == startPara || i == endPara) {
				
				Table table = ParagraphUtil.getTable(doc, paragraph);
				if (table != null) {
					// tableFlag is true when the range crosses exactly one table boundary.
					// Example: table 100..200 with range 150..250, or 50..150, gives true; range
					// 120..150 gives false.
					boolean tableFlag = (offset > table.getStartOffset() && (offset + length) > table.getEndOffset())
							|| (offset < table.getStartOffset() && (offset + length) < table.getEndOffset());
					// Cell-by-cell copying runs when the range does not cross a boundary but the
					// table reaches outside it (range inside the table), or for a whole table. A
					// table fully inside a larger range falls through to ordinary paragraph
					// handling; boundary crossings take the row-slice branch.
					if ((table.getStartOffset() >= offset && table.getEndOffset() <= (offset + length) && !wholeTable) || !tableFlag) {
						if (table.getStartOffset() < offset || table.getEndOffset() > (offset + length) || wholeTable) {
							// Only a partial first paragraph sets this flag; collectSectionRoots
							// then shifts section rows by mergedCellCount - 1.
							if (!wholeTable && i == startPara) {
								firstParaPartial = true;
							}
							
							// 逐个单元格复制内容
							int lastrow = sheetId;
							// Each iteration copies every unit of every paragraph row of one cell,
							// then jumps helping to that cell's end.
							while (helping < table.getEndOffset() && helping < (offset + length)) {
								ComposeElement comp = (ComposeElement) table.getCell(helping, doc).getCellValue();
								DoorsSheet cellSheet = comp.getSheet(doc);
								lastrow = cellSheet.getID();
								boolean isSheetRow = cellSheet.getType() == 1;
								int endRow = comp.getEndParaRow(null);
								int startRow = comp.getStartParaRow(null);  
								for(int x = startRow;x < endRow;x++){
									int major = cellSheet.getColumnCount(x);
									Element2 ep = null;
									for(int y = 0 ; y < major ;y++){
										Object leaf = ElementUtil.getObject(cellSheet, x, y);
										if(leaf == null) {
											continue;	
										}
										DoorsSheet sheetRoot = sheetBinder.getOrCreateSheet(theBookId);
										// Binder sheets of type 1 get a fresh row; otherwise the
										// cell's own row number is reused.
										int newRowIndex = sheetRoot.getType() == 1 ? sheetRoot.setSingleRowObject(null) : x;
										int curOffset = 0,offsetFlag =0;
										// Column 0 is the paragraph and counts toward
										// mergedCellCount; other columns are leaves.
										if(y == 0){
											curOffset = WPClipHelper.copyCellObjectTo(cellSheet, x, 0, newRowIndex, sheetRoot, lastrow);
											mergedCellCount++;
											offsetFlag = 0x410000;
											if (collectViewInfo) {
												ep = (Element2)ElementUtil.getObject(cellSheet, x, 0);
												if (ParagraphUtil.isTableParagraph(doc, ep)) {
													Table ts = this.getTableOfParagraph(ElementUtil.getElement(cellSheet, x, 0), 
															doc.getAuxSheet());
													DoorsSheet clpBindSheet = info.getClipBinder().getDoorsSheet(
															doc.getAuxSheet().getID());
													// The object just written to the clipboard is read
													// back, so the source table and its clipboard copy
													// can be paired for collectFTStringInfo.
													Object rootObject = info.getRootObject(theBookId, isSheetRow ? 1 : 0, newRowIndex, curOffset);
													
													Table tf = this.getTableOfParagraph((Element2) rootObject, clpBindSheet);
													WPClipItemInfo.collectFTStringInfo(doc, doc.getAuxSheet(), ts, clpBindSheet, tf, hiddenList, listsmap, docAttrs);												
												} else {
													int listindex = sm.getShowBNIndex(ep);
													byte level = sm.getBNLevel(ep);
													// List text is stored, keyed by {sheet id, row,
													// column}, only when a solid entry exists at the
													// list slot, bullets are not hidden, and
													// BNUtility.isInPG is false for the content type.
													if (SolidLinkUtils.hasSolidAtSlot(doc, listindex, level) && !sm.isHideBulletNumber(ep)) {
														if (!BNUtility.isInPG(doc.getContentType())) {
															int[] sequences = sm.getParaListSequences(ep, level);
															Object listText = BNUtility.getListText(doc, listindex, level, sequences, true);
															if (listText instanceof String) {
																listsmap.put(new int[] { sheetRoot.getID(), newRowIndex, curOffset }, (String) listText);
															}
														}
													}
												}
											}
										} else{
											offsetFlag = 0x420000;
											curOffset = WPClipHelper.copyCellObjectTo(cellSheet, x, y, newRowIndex, sheetRoot, lastrow);
										}
										
										WPClipHelper.applyParagraphStyle(ElementUtil.getElement(cellSheet, x, y), doc, info);
										int[] attrsData = new int[7];
										attrsData[0] = isSheetRow ? 1 : 0;
										attrsData[1] = offsetFlag;
										attrsData[2] = theBookId;
										attrsData[3] = newRowIndex;
										attrsData[4] = curOffset;
										attrsData[5] = -1;
										attrsData[6] = -1;
										roots.add(attrsData);
										// 收集隐藏内容
										if (collectViewInfo) {
											Element2 tempLeaf2 = (Element2) ElementUtil.getObject(cellSheet, x, y);
											// ep is set only at column 0 of the same row under
											// collectViewInfo, so leaves are checked against their
											// row's paragraph.
											if(tempLeaf2 != null && ep != null) {
												boolean hiddenView = sm.isHiddenForView(tempLeaf2, ep, docAttrs, true);
												if (hiddenView) {
													hiddenList.add(new int[] {theBookId, newRowIndex, curOffset});
												}
											}
										}									
									}
								}
								helping = comp.getEndOffset(doc);
							}
							
							// Adds a fresh empty ParagraphElement positioned at the range end as
							// the final root of the copy.
							if (i == endPara) { // 最后一个段落将段落标识也存储一下
								ParagraphElement leaf = new ParagraphElement();
								leaf.setOffset(offset + length);

								int tRow = ElementFactory.getParagraphRow(doc, offset + length);
								DoorsSheet sheetRoot = sheetBinder.getOrCreateSheet(theBookId);
								int newRowIndex = tRow;
								if(sheetRoot.getType() == 1) {
									newRowIndex = sheetRoot.setSingleRowObject(null);
								}
								
								int curOffset = WPClipHelper.writeCellObject(sheetRoot, tRow, newRowIndex, leaf);
								int[] mergeattData = new int[7];
								// The row-type slot comes from the type of the last cell sheet
								// visited.
								mergeattData[0] = sheet.getParent().getDoorsSheet(lastrow).getType() == 1 ? 1 : 0;
								mergeattData[1] = 0x410000;
								mergeattData[2] = theBookId;
								mergeattData[3] = newRowIndex;
								mergeattData[4] = curOffset;
								mergeattData[5] = -1;
								mergeattData[6] = -1;
								roots.add(mergeattData);	
							}
							// Skips the ordinary paragraph handling below, since the table
							// paragraph was fully handled through its cells.
							continue;
						}
					} else {
						if (!wholeTable) {
							if(i == startPara) {
								info.setFlag(11, true);
							}
							info.setFlag(10, true);
						}
						// Row slice for a range that crosses a table boundary: left is the row at
						// helping. If the table reaches the range end, right is the row of the
						// last copied character, with flag 18 when helping equals offset and flag
						// 17 otherwise; if not, right is the table's last row and flag 18 is set.
						if (helping < table.getEndOffset() && helping < (offset + length)) {
							// 取复制部分所在的表格行范围
							int left = table.getRow(helping, doc).getIndex();
							int right = 0;
							if (table.getEndOffset() >= (offset + length)) {
								right = table.getRow(offset + length - 1, doc).getIndex();
								int splitFlag = 18;
								if (helping != offset) {
									splitFlag = 17;
								}
								info.setFlag(splitFlag, true);
							} else {
								info.setFlag(18, true);
								right = table.getEndRow();
							}
							DoorsSheet sheetRoot = sheetBinder.getOrCreateSheet(codeRet);
							// 新元素对象
							int newRowIndex = i;
							if(sheetRoot.getType() == 1) {
								newRowIndex = sheetRoot.setSingleRowObject(null);
							}
							// The source paragraph is cloned, limited to table rows left..right,
							// into the binder sheet.
							ParagraphElement para = (ParagraphElement) ((ParagraphElement)ElementUtil.getObject(sheet, i, 0)).cloneForPartFT(sheet, -1, sheetRoot, -1, sheetId, table, left, right);
							// The clone goes into the next free column of its row, written
							// differently for sheet types 1 and 0.
							int cellIndex = sheetRoot.getMaxColumn(newRowIndex, newRowIndex);
							if(sheetRoot.getType() == 1)
								sheetRoot.modifyCellObject(newRowIndex, cellIndex, para);
							else if(sheetRoot.getType() == 0)
								sheetRoot.setCellForWP(newRowIndex, cellIndex, para);
							para.setOffset(helping);
							WPClipHelper.applyStyleToRange(paragraph, doc, info, left, right);
							int[] attrsData = new int[7];
							attrsData[0] = isRangeRow ? 1 : 0;
							attrsData[1] = 0x410000;
							attrsData[2] = codeRet;
							attrsData[3] = newRowIndex;
							attrsData[4] = cellIndex;
							attrsData[5] = -1;
							attrsData[6] = -1;
							roots.add(attrsData);
							
							if (collectViewInfo && ParagraphUtil.isTableParagraph(doc, paragraph)) {
								Table ts = this.getTableOfParagraph(paragraph, 
										doc.getAuxSheet());
								DoorsSheet clpBindSheet = info.getClipBinder().getDoorsSheet(
										doc.getAuxSheet().getID());
								Object rootObject = info.getRootObject(codeRet, isRangeRow ? 1 : 0, newRowIndex, cellIndex);
								
								Table tf = this.getTableOfParagraph((Element2) rootObject, clpBindSheet);
								DoorsSheet curSheet = doc.getAuxSheet();
								// Passes the number of rows after the slice, together with left,
								// so only the sliced rows are processed.
								int endCellRow = table.getEndRow() - right;
								WPClipItemInfo.collectFTStringInfo(doc, curSheet, ts, clpBindSheet, tf, hiddenList, listsmap, docAttrs, left, endCellRow);												
							}
							
							// The leaf at column 1 of a table paragraph is copied as a leaf entry
							// and added to the hidden list without a visibility check.
							if(ParagraphUtil.isTableParagraph(doc, paragraph)) {
								int curOffset = WPClipHelper.copyCellObjectTo(sheet, i, 1, newRowIndex, sheetRoot, sheetId);
								int[] leafData = new int[7];
								leafData[0] = isRangeRow ? 1 : 0;
								leafData[1] = 0x420000;
								leafData[2] = codeRet;
								leafData[3] = newRowIndex;
								leafData[4] = curOffset;
								leafData[5] = -1;
								leafData[6] = -1;
								roots.add(leafData);
								if (collectViewInfo) {
									hiddenList.add(new int[] {codeRet, newRowIndex, curOffset});
								}
							}
							// helping moves to the range end if the table reaches it, otherwise to
							// the table end, so the next paragraph continues from there.
							if (table.getEndOffset() >= (offset + length)) {
								helping = offset + length;
							} else {
								helping = table.getEndOffset();
							}
							
							// The end marker is written only for the last paragraph and only when
							// the slice reached the range end.
							if(endflag == i && helping == (offset + length)) {
								// 最后一个段落将段落标识也存储一下
								ParagraphElement leaf = new ParagraphElement();
								leaf.setOffset(offset + length);
								
								int curOffset = 0;
								curOffset = endflag;
								if(sheetRoot.getType() == 1)
									curOffset = sheetRoot.setSingleRowObject(null);
								
								int[] endData = new int[7];
								endData[0] = isRangeRow ? 1 : 0;
								endData[1] = 0x410000;
								endData[2] = codeRet;
								endData[3] = curOffset;
								endData[4] = WPClipHelper.writeCellObject(sheetRoot, endflag, curOffset, leaf);
								endData[5] = -1;
								endData[6] = -1;
								roots.add(endData);
							}
							continue;
						}
					}
				}
			}
			
			DoorsSheet sheetRoot = sheetBinder.getOrCreateSheet(codeRet);
			// 新元素对象
			int tRow = i;
			if(sheetRoot.getType() == 1)
				tRow = sheetRoot.setSingleRowObject(null);
			int curOffset = 0;
			// A paragraph entry is written when the range spans several paragraphs or reaches this
			// paragraph's end. Example: single paragraph 0..20 copied as 5..10 gives only leaf
			// entries.
			if(endPara > startPara || paragraph.getEndOffset(doc) <= (offset + length)) {
				// A first paragraph that starts before offset is copied as a new unit whose offset
				// is set to the copy start; other paragraphs are copied whole, and their list text
				// is captured.
				if(i == startPara && offset > paragraph.getStartOffset(doc)) {
					ParagraphElement para = (ParagraphElement) AttrUtil.copyUnit(paragraph, sheet, -1, sheetRoot, -1, 0);
					curOffset = WPClipHelper.writeCellObject(sheetRoot, i, tRow, para);
					para.setOffset(offset);
				} else {
					curOffset = WPClipHelper.copyCellObjectTo(sheet, i, 0, tRow, sheetRoot, sheetId);
					if (collectViewInfo) {
						int index = sm.getShowBNIndex(paragraph);
						byte level = sm.getBNLevel(paragraph);
						if (SolidLinkUtils.hasSolidAtSlot(doc, index, level) && !sm.isHideBulletNumber(paragraph)) {
							if (!BNUtility.isInPG(doc.getContentType())) {
								int[] sequences = sm.getParaListSequences(paragraph, level);
								Object listText = BNUtility.getListText(doc, index, level, sequences, true);
								if (listText instanceof String) {
									listsmap.put(new int[] { sheetRoot.getID(), tRow, curOffset }, (String) listText);
								}								
							}
						}
					}
				}
				WPClipHelper.applyParagraphStyle(paragraph, doc, info);
				int[] attrsData = new int[7];
				attrsData[0] = isRangeRow ? 1 : 0;
				attrsData[1] = 0x410000;
				attrsData[2] = codeRet;
				attrsData[3] = tRow;
				attrsData[4] = curOffset;
				attrsData[5] = -1;
				attrsData[6] = -1;
				roots.add(attrsData);
				if (collectViewInfo && ParagraphUtil.isTableParagraph(doc, paragraph)) {
					Table ts = this.getTableOfParagraph(paragraph, 
							doc.getAuxSheet());
					DoorsSheet clpBindSheet = info.getClipBinder().getDoorsSheet(
							doc.getAuxSheet().getID());
					Object rootObject = info.getRootObject(codeRet, isRangeRow ? 1 : 0, tRow, curOffset);
					
					Table tf = this.getTableOfParagraph((Element2) rootObject, clpBindSheet);
					WPClipItemInfo.collectFTStringInfo(doc, doc.getAuxSheet(), ts, clpBindSheet, tf, hiddenList, listsmap, docAttrs);
				}
			}
			// Leaf index range to copy: fistMargin is the leaf holding offset when the paragraph
			// starts earlier, else 0; lastMargin is the leaf holding the earlier of pos and the
			// paragraph's last character.
			int fistMargin = 0;
			if (paragraph.getStartOffset(doc) < offset) {
				fistMargin = ParagraphUtil.getLeafIndex(doc, sheet, i, Math.max(offset, paragraph.getStartOffset(doc)));
			}
			int lastMargin = ParagraphUtil.getLeafIndex(doc, sheet, i, Math.min(pos, paragraph.getEndOffset(doc) - 1)); 
			
			if(ParagraphUtil.isTableParagraph(doc, paragraph)) {
				curOffset = WPClipHelper.copyCellObjectTo(sheet, i, 1, tRow, sheetRoot, sheetId);
				int[] attrsData = new int[7];
				attrsData[0] = isRangeRow ? 1 : 0;
				attrsData[1] = 0x420000;
				attrsData[2] = codeRet;
				attrsData[3] = tRow;
				attrsData[4] = curOffset;
				attrsData[5] = -1;
				attrsData[6] = -1;
				roots.add(attrsData);
				// A table paragraph is copied as one unit, so helping moves over its whole length.
				helping += paragraph.getLength(doc);
				// 收集隐藏内容
				if (collectViewInfo) {
					hiddenList.add(new int[] {codeRet, tRow, curOffset});
				}
			} else {
				for (int cindex = fistMargin ; cindex <= lastMargin; cindex++) {
					// 叶子元素的列号比索引大1
					int column = cindex + 1;
					Element2 leaf = (Element2) ElementUtil.getObject(sheet, i, column);
					TextBuffer tempLeaf = (TextBuffer) leaf;

					// 本叶子中被复制的长度
					int leafPos = (int) Math.min(helping + tempLeaf.length(), offset + length);
					leafPos -= (int) Math.max(offset, helping);
					
					// A leaf copied from its start to its end is copied as is; otherwise a new
					// Text with the cut substring, the same attribute id and extra attributes is
					// written.
					if(Math.max(offset, helping) - helping == 0 && leafPos == tempLeaf.length()){
						curOffset = WPClipHelper.copyCellObjectTo(sheet, i, column, tRow, sheetRoot, sheetId);
					}
					else {
						leaf = new Text(leaf.getAttrsID(), tempLeaf.getText((int)(Math.max(offset, helping) - helping), leafPos), leaf.getOtherAttr(), doc);
						curOffset = WPClipHelper.writeCellObject(sheetRoot, i, tRow, AttrUtil.copyUnit(leaf, sheet, -1, sheetRoot, -1, 0));
					}
					
					int fieldFlag = ShortTableSearch
							.findValue(leaf.getOtherAttr(), 16043);
					// Leaves whose value under attribute 16043 has bit 0 set and bit 1 clear are
					// recorded as {row, column, leaf start offset} in the field list.
					if ((fieldFlag & 0x01) == 0x01  && (fieldFlag & 0x02) != 0x02) {
						fieldList.add(new long[] {tRow, curOffset, helping});
					}
					
					WPClipHelper.applyParagraphStyle(leaf, doc, info);
					int[] attrsData = new int[7];
					attrsData[0] = isRangeRow ? 1 : 0;
					attrsData[1] = 0x420000;
					attrsData[2] = codeRet;
					attrsData[3] = tRow;
					attrsData[4] = curOffset;
					attrsData[5] = -1;
					attrsData[6] = -1;
					roots.add(attrsData);
					// 收集隐藏内容
					if (collectViewInfo) {
						if(sm.isHiddenForView(leaf, paragraph, docAttrs, true)){
							hiddenList.add(new int[] {codeRet, tRow, curOffset});
						}
					}
					// helping moves by the full leaf length, not the copied length, so it stays at
					// the start of the next leaf.
					helping += tempLeaf.length();
				}
			}
			
			// The end marker is written only when the last paragraph ends exactly at the range
			// end.
			if(endflag == i && paragraph.getEndOffset(doc) == (offset + length)) {
				// 最后一个段落将段落标识也存储一下
				ParagraphElement leaf = new ParagraphElement();
				leaf.setOffset(offset + length);
				
				curOffset = endflag;
				if(sheetRoot.getType() == 1)
					curOffset = sheetRoot.setSingleRowObject(null);
				
				int[] attrsData = new int[7];
				attrsData[0] = isRangeRow ? 1 : 0;
				attrsData[1] = 0x410000;
				attrsData[2] = codeRet;
				attrsData[3] = curOffset;
				attrsData[4] = WPClipHelper.writeCellObject(sheetRoot, endflag, curOffset, leaf);
				attrsData[5] = -1;
				attrsData[6] = -1;
				roots.add(attrsData);
			}
		}
		
		// All roots of this copy form one separated block with its offset and length; the area is
		// set to 0x6F, which paste checks as 111.
		int[][] array = new int[roots.size()][];
		roots.toArray(array);
		info.addSeparatedTextRoots(array); // 复制的数据为段落集合
		info.addSeparatedTextOffset(offset); // 存放偏移
		info.addSeparatedTextLength(length); // 存放长度
		info.setArea((short) 0x6F);	

		// 域数据的位置
		info.setFormFieldOffs(fieldList);
		if (collectViewInfo) {
			// Hidden and list data are attached only when non-empty, so the item keeps its
			// previous values otherwise.
			if(hiddenList.size() != 0){
				info.setHiddenLists(hiddenList);
			}
			if(listsmap.size() != 0){
				info.setListsmap(listsmap);
			} 
		}
	}
	protected void copyContent(WPClipItemInfo info){
		// Reads the offset and length stored by recordCopyRange, so it must run after it.
		if (!skipCopy) {
			long pos = info.getCopyOffset();
			long length = info.getCopyLength();
			FUtilities.copy(document, pos, length, info);
		}
	}
	protected WPClipItemInfo recordCopyRange(Document2 document, long offset, long length, WPClipItemInfo info){
		// 制作Roots
		info.setCopyOffset(offset);
		info.setCopyLength(length);
		// Roots are built as part of recording the range; the copy offset and length are set
		// first.
		collectRoots(document, offset, length, info);
		return info;
	}
	protected WPClipItemInfo prepareSections(Document2 document, long offset, long length, WPClipItemInfo info){
		// 只处理正文区域
		if (ElementFactory.getAreaType(offset) != 0)
			return info;
		initParagraphRange(document, offset, length);
		return collectSectionRoots(document, offset, length, info);
	}
	protected WPClipItemInfo collectSectionRoots(Document2 document, long offset, long length, WPClipItemInfo info){
		int outsheetId = this.paragraphSheet.getID();
		ArrayList<Integer> list = new ArrayList<Integer>();
		// When the copy reaches the area end, the last section is included (endSection + 1) and
		// the document's default tab stop is saved for pasteSectionRoots.
		info.setCopylastSec(this.atAreaEnd);
		if (atAreaEnd) {
			info.setDefaultTabstop(document.getAttributeStyleManager().getDocTab((AttributeSet2) document));
		}
		
		int endSec = atAreaEnd ? endSection + 1 : endSection;
		
		// A partial first paragraph shifts section rows by one less than the copied cell
		// paragraphs. Example: 4 cell paragraphs copied gives a shift of 3.
		int mergedCell = firstParaPartial ? mergedCellCount - 1 : 0;
		
		// Each section is copied into the binder sheet and listed as a triple {995328, rangeRow,
		// column}, which convertCliptoData turns into section roots.
		for (int i = startSection; i < endSec; i++) {
			int sheetIndex = WPClipHelper.copyCellObject(paragraphSheet, 
			    rangeRow, i, sheetBinder, outsheetId);
			list.add(995328);
			list.add(rangeRow);
			list.add(sheetIndex);
			ComposeElement paragraph = (ComposeElement) sheetBinder.getOrCreateSheet(outsheetId)
					.getDoorsUnit(rangeRow, sheetIndex);
			// The first section is re-based to the paragraph index of offset plus 111; the last
			// one's end row is trimmed to the last copied paragraph plus 111 unless the copy
			// reaches the area end. A single section only gets the start change.
			if (i == startSection) {
				paragraph.setStartParaRow(document
						.getParagraphIndex0(offset) + 111);
			} else if (i == endSec - 1) {
				if (!atAreaEnd) {
					int endIndex = document.getParagraphIndex0(offset + length - 1)
					    + 111;
					if (paragraph.getEndRow() > endIndex) {
						paragraph.setEndRow(endIndex);
					}
				}
			}
			// Start rows after the first, and every end row, are shifted by the merged-cell count.
			if (mergedCell > 0) {
				if (i != startSection) {
					int st = paragraph.getStartParaRow(document);
					paragraph.setStartParaRow(st + mergedCell);
				}
				int er = paragraph.getEndRow();
				paragraph.setEndRow(er + mergedCell);
			}
		}
		info.addSectionRoots(WPClipItemInfo.convertCliptoData(list, outsheetId, 0));
		return info;
	}
	protected WPClipItemInfo collectRoots(Document2 document, long offset, long length, WPClipItemInfo info){
		// 制作Roots
		locateSheets(document, offset, length);
		boolean isROOTS_EF = false;
		// Source sheet ids in [165537, 199999) are excluded from creating the main sheet's binder
		// sheet ahead of time.
		if(sheet.getID() >= 165537 && sheet.getID() < 199999) {
			isROOTS_EF = true;
		}
		if(sheet.getType() == 1 && !isROOTS_EF) {
			sheetBinder.getOrCreateSheet(sheet.getMainSheet().getID());
		}
		// Runs after locateSheets, whose sheet and paragraph rows it reads.
		buildPasteRoots(document, info, offset, length);
		return info;
	}
	// 粘贴段落片段
	protected void pasteSections(Document2 document, long offset,
			long length, WPClipItemInfo info, int partIndex, Element2[] rootElements) {
		if(rootElements == null)
			return ;
		// Flag 9 stays set only during the insert and bidi reversal and is cleared before the undo
		// edit is built.
		document.setFlag(9, true);
		
		// Snapshots of PM values before and after the insert are both stored in the undo edit.
		Object[] startOption = document.getPM().getValues();
		ChangeEvent event = new ChangeEvent(document, offset, length, 1, 0);
		
		TextModelUtil.INSTANCE.applyInsert(offset, length, rootElements, -2, event);
		document.getBidiStrategy().reverseBidi(document, offset, length, true);
		document.setFlag(9, false);
		// The insert event becomes pasteRange, which paste later uses for table merging and for
		// firing events.
		pasteRange = event;
		if (document.getUndoFlag()) {
			Object[] endOption = document.getPM().getValues();
			sectionEdit = new PasteSectionContentEdit(document, offset, length, startOption, endOption);
			document.fireUndoableEditUpdate(sectionEdit);
			// In the half-table case the edit is left open, and paste ends it after table merging.
			if(!info.isHasHALFFT() )
				sectionEdit.end();
		}
	}
	// 插入复制的节元素
	protected void insertSectionElements(Document2 document,
			Element2[] sections, long offset, boolean insertSectionLastSec, boolean paragphCopyLastSec) {
		STAttrStyleManager sm = (WPStyleManager) document.getAttributeStyleManager();
		document.setFlag(9, true);
		int insertLength = sections.length;
		int pasteSection = document.getSectionIndex(offset);
		ComposeElement oSection = (ComposeElement) document.getSectionElement(pasteSection);
		// last tells whether the paste falls in the final section of the area, which the filled
		// last-section case needs.
		boolean last = pasteSection == document.getSectionCount(offset) - 1;
		int pstype = sm.getSectionType(oSection.getAttributes());	
		int textDirect = sm.getTextDirection(oSection.getAttributes());
		// Uses the same paragraph index + 111 base as collectSectionRoots. rowDelta is how far the
		// paste row lies past the target section's start. Example: target starts at row 200 and
		// paste is at row 205, so rowDelta is 5.
		int pasteRow = document.getParagraphIndex0(offset) + 111;
		int oStartRow = oSection.getStartParaRow(document);
		long oEndOffset = oSection.getEndOffset(document);
		int rowDelta = pasteRow - oStartRow;
		
		// 结构改变事件
		int paraIndex = ElementFactory.getSectionInsertIndex(document, offset);
		int rowIndex = document.getIterator(offset).getRangeRow(0);
		DoorsSheet pSheet = document.getIterator(offset).getRangeSheet(offset);
		ChangeEvent sectionEvent = ((WPDocument)document).createSpecialEvent(document, offset, oEndOffset - offset, 1, 0x40000);
				
		// Target section index, start row, end row and attribute id are saved so
		// SectionPasteEdit.undo can restore them.
		int sSection = pasteSection; // 记录原有分节信息(undo回退数据)
		int sStartRow = oStartRow;
		int sEndRow = oSection.getEndParaRow(document);
		int sAttrsID = oSection.getAttrsID();
		int[] savedSection = new int[] { sSection, sStartRow, sEndRow, sAttrsID };
		Element2[] newSections;
		ArrayList<ComposeElement> newSection = new ArrayList<ComposeElement>(insertLength);
		
		ESimpleAttributeSet attrs = null;
		
		TextControl.getInstance().getEWord(document); 
		ComposeElement changedSection = null;
		for (int i = 0; i< insertLength; i++) {
			ComposeElement section = (ComposeElement) sections[i];
			// The copied last section is never inserted. When filling into the area's last section
			// whose direction is 0, the target takes its attributes: the first-index case builds
			// new attributes with the target's section type and updates the old reference. The
			// target's start row is set to the running row either way.
			if(paragphCopyLastSec && i == insertLength -1) {
				if(insertSectionLastSec && last) {
					if(textDirect == 0) {
						int sAttr = section.getAttrsID();
						if(i == 0) {
							attrs = new ESimpleAttributeSet();
							sm.setSectionType(attrs, pstype);
							int attr = sm.addAttrToElement(section, null, attrs);
							document.getSharedAttrLib().updateAttrRef(-1, -1,
							-1, 268435468,
							    oSection.getAttrsID(), pSheet.getID());
							
							oSection.setAttrsID(attr, document);
							oSection.setOtherAttr(section.getOtherAttr());
							sm.resetAttrMemory();
						}
						else {
							oSection.setAttrsID(sAttr, document);
							oSection.setOtherAttr(section.getOtherAttr());
						}
					}
					
					oSection.setStartParaRow(sStartRow);
					changedSection = oSection;
				}
				continue;
			}
			// The first inserted section absorbs the target's rows before the paste point.
			// Example: 3 rows plus rowDelta 5 give 8, so it covers 200..208 and the target moves
			// to start at 208.
			int rows = section.getEndParaRow(document) - section.getStartParaRow(document);
			if (i == 0) {
				rows += rowDelta;
				// A copied first section with non-zero direction takes the target's attributes;
				// otherwise it gets new attributes carrying the target's section type.
				if (sm.getTextDirection(section.getAttributes()) != 0) {						
						section.setAttrsID(oSection.getAttrsID(), document);
						section.setOtherAttr(oSection.getOtherAttr());
				}
				else {
					attrs = new ESimpleAttributeSet();
					sm.setSectionType(attrs, pstype);
					int attrsID = sm.addAttrToElement(section, null, attrs);
					section.setAttrsID(attrsID, document);
					sm.resetAttrMemory();
				}
			}
			// Sections are chained: each starts where the previous ended, and the target section's
			// start follows the last one.
			section.setStartParaRow(sStartRow);
			sStartRow += rows;
			section.setEndParaRow(sStartRow);
			oSection.setStartParaRow(sStartRow);
			newSection.add(section);
			changedSection = oSection;
		}
		
		newSections = new Element2[newSection.size()];
		newSection.toArray(newSections);
		
		// New sections are inserted at paraIndex without removing any existing element.
		if (newSections.length > 0) {
			ElementUtil.replaceElements(document, pSheet, rowIndex, paraIndex, 0, newSections);
		}
		document.setFlag(9, false);
		
		// An event and an undo edit are produced only when a section was inserted or the target
		// section was changed.
		if(newSections.length > 0 || changedSection != null) {
			ComposeState state = new ComposeState(document, rowIndex, paraIndex, (short) 101, new Element2[0], newSections, new Element2[]{changedSection});
			sectionEvent.addChange(state);
			((WPDocument)document).fireStructureUpdate(sectionEvent);
			if(document.getUndoFlag())
				document.fireUndoableEditUpdate(new SectionPasteEdit(
				    document, offset, paraIndex, newSections.length, savedSection));
		}
	}
		
	protected void applyPasteAttrs(WPClipItemInfo info) {
		long pasteOffset = info.getPasteOffset();
		long length = info.getCopyLength();
		// Runs only when paste is not skipped and a non-negative paste offset is set.
		if(!skipPaste) {
			if(pasteOffset >= 0)
				WPClipHelper.pasteContent(document, pasteOffset, length, info, pasteFlags);
		}
	}

	/**
	 * 粘贴具体每段（因为复制粘贴有段落与非段落集合）
	 * 
	 * @param document
	 * @param offset
	 * @param length
	 * @param info
	 * @param rootIndex 分段数据索引
	 */
	protected void pasteSeparatedPart(Document2 document, long offset, long length, WPClipItemInfo info,
		       int rootIndex)
	{
		info.setPasteSpecailPara(false);
		// When the copy began with a special paragraph and the content type is not special, a
		// mid-paragraph paste first inserts a newline, then pastes one past it. Example: paste at
		// 57 in paragraph 50..80 puts the newline at 57 and the content at 58.
		if(info.isIsSpecialPara() && !TextControl.isSpecialContentType(document.getContentType()))
		{
			if(offset != document.getParagraph(offset).getStartOffset(document))
			{
				((WPDocument)document).minsertString(offset, String.valueOf('\n'), document.getLeaf(offset).getAttributes());
				offset++;
				info.setPasteSpecailPara(true);
				info.setPasteOffset(offset);
			}
		}	
		// 添加元素
		rootElements = info.getRootElements(document, (int[][])(info.getSeparatedData(rootIndex)));
		pasteElements(info, offset);
		pasteSections(document, offset, length, info, rootIndex, rootElements);
		// Tables are re-sorted after each block.
		TableUtils.sortTables(document);
	}
	
	protected void pasteSectionRoots(Document2 document, long offset, boolean isFill, WPClipItemInfo info){
		// 获取段落分节roots数组
		Element2[] sectionElements = info.getRootElements(document, info.getSectionRoots());
		if(sectionElements == null || sectionElements.length == 0)
			return;
		// Hook for subclasses, run only when there are section elements to insert.
		beforePaste();
		boolean insertLastsection = info.isCopylastSec();
		this.insertSectionElements(document, sectionElements, offset, isFill, insertLastsection);
		
		// The saved default tab stop is applied only when the copy included the last section and
		// the paste fills it; -1 means no value was saved.
		if (insertLastsection && isFill) {
			float docTab = info.getDefaultTabstop();
			if (docTab != -1) {
				ESimpleAttributeSet attrs = new ESimpleAttributeSet();
				document.getAttributeStyleManager().setDocTab(attrs, docTab);
				document.setDocAttributes(attrs);
			}
		}
	}
	protected void pasteElements(WPClipItemInfo info, long offset)
	{
		// Based styles are pasted before text ranges are set and before RTL and paragraph
		// attributes are changed.
		WPClipHelper.pasteBasedStyles(document, info);
		Element2[] roots = this.rootElements;
		WPClipHelper.identityTextRanges(document, offset, roots, info, pasteFlags);
		this.rootElements = roots;
		markRtlParagraphs(document, offset, roots);
		applyParagraphAttrs(info, offset, this.rootElements);
	}
	/**
	 * Empty by default; called only from pasteSectionRoots before sections are inserted.
	 */
	protected void beforePaste(){}
	protected void locateSheets(Document2 document, long offset, long length)
	{
		// 确定复制的段落sheet
		Element2 pe = ParagraphUtil.getCommonElement(document, offset, length);
		// pos is the last copied character, or offset for length 0.
		long pos = offset + (length > 0 ? length - 1 : 0);
		int start,end;	
		// With a common parent element, rows are child indices inside it; otherwise they are
		// paragraph rows of the section's sheet.
		if(pe != null){
			sheet = pe.getSheet(document);
			start = (int)pe.getChildIndex(document, offset);
			end = (int)pe.getChildIndex(document, pos);	
		}
		else {
			sheet = document.getSection(offset).getSheet(document);
			start = ElementFactory.getParagraphRow(document, offset);
			end = ElementFactory.getParagraphRow(document, pos);
		}
		
		startPara  = start;
		endPara = end;
	}
	
	protected void initParagraphRange(Document2 document, long offset, long length){
		// 确定复制区域所在的Section的分布
		paragraphSheet = document.getIterator(offset).getParagraphSheet(offset);
		long range_end = offset + length;
		startSection = document.getSectionIndex(offset);
		endSection = document.getSectionIndex(range_end);
		rangeRow = document.getIterator(offset).getRangeRow(offset);
		// atAreaEnd is true when the range ends exactly at the area end, or, for HTML conversion,
		// when the range covers all but one character of the document.
		atAreaEnd = (document.getAreaEndOffset(offset) == range_end);
		if(((WPDocument)document).isHtmlTowp() && document.getLength(0) == length + 1) {
			atAreaEnd = true;
		}
	}
	
	
	/**
	 * Undo record for sections inserted by insertSectionElements: undo removes them and restores
	 * the target section from savedSection; redo reinserts them from the state captured during
	 * undo.
	 */
	private static class SectionPasteEdit extends UndoEdit2 {
		
		private Document2 document;
		private int startIndex;
		private int count;
		
		private long offset;
		
		/**
		 * Filled by undo and read by redo and die; die disposes the cells it lists from row 91 of
		 * the aux sheet and clears it.
		 */
		private SectionRemoval.Record sectionLib;
		private int[] savedSection;
		/**
		 * Target section's {index, start row, end row, attribute id} captured during undo so redo
		 * can restore it.
		 */
		private int[] newSection;
		
		public SectionPasteEdit(Document2 document, long offset, int startIndex, int count, int[] savedSection ) {
			this.document = document;
			this.offset = offset;
			this.startIndex = startIndex;
			this.count = count;
			this.savedSection = savedSection;
		}
		
		@Override
		  public void die() {
		    if(sectionLib != null) {
		      for(Integer cellId : sectionLib.getCellIds(document))  {
		    	int id = cellId;
		    	SheetTableView ele = (SheetTableView)document.getAuxSheet().getCellObject(91, id);
		    	document.getAuxSheet().setCellForWP(91, id, null);
		    	ele.dispose();
		      }
		      sectionLib.clear();
		      sectionLib = null;
		    }
		    document = null;
		}
		@Override
		  public boolean redo() {
		    super.redo();
		    // Tracking is turned off during reinsertion and back on afterwards.
		    document.getPM().setTracking(false);
		    ((WPDocument)document).getProxyDocument().insertSections(document, offset, startIndex, newSection, sectionLib);
		    document.getPM().setTracking(true);
		    return true;
		  }

		@Override
		  public boolean undo() {
		    document.getPM().setTracking(false);
		    try {
		      // The write lock and tracking are restored in finally, so an exception during
		      // removal still releases them.
		      document.writeLock();
		      sectionLib = ((WPDocument)document).getProxyDocument().removeSections(document, offset, startIndex, count);
		      int range_row = document.getIterator(offset).getRangeRow(0);
		      // The section at the saved index plus count is taken as the target section; its
		      // current values go into newSection before its start row and attributes are reset to
		      // the saved ones.
		      int secIdx = savedSection[0]+count;
		      ComposeElement lastSection = (ComposeElement) document.getSectionElement(secIdx);
		      newSection = new int[] { secIdx, lastSection.getStartParaRow(document), lastSection.getEndParaRow(document), lastSection.getAttrsID()};
		      long endOffset = lastSection.getEndOffset(document);
		      lastSection.setStartParaRow(savedSection[1]);
		      lastSection.setAttrsID(savedSection[3], document);
		      Element2[] deleted = new Element2[] { lastSection };
		      DoorsSheet sheet = document.getIterator(offset).getRangeSheet(offset);
		      ElementUtil.setObject(document, sheet, range_row, secIdx, lastSection);
		      int len = count;
		      Element2[] addedSection = new Element2[len];
		      // The sections from startIndex are collected for the change record, then removed
		      // from the range sheet, and a remove event carrying that state is fired.
		      for(int i = 0; i<len; i++) {
		        addedSection[i] = document.getSectionElement(startIndex+i);
		      }
		      if(len > 0)
		    	  ElementUtil.replaceElements(document, sheet, range_row, startIndex, len, new Element2[0]);
		      ComposeState state = new ComposeState(document, range_row, startIndex, (short) 101, addedSection, new Element2[0], deleted);
		      ChangeEvent event = ((WPDocument)document).createSpecialEvent(document, offset,  endOffset - offset, 2, 0x40000);
		      event.addChange(state);
		      ((WPDocument)document).fireRemoveUpdate(event);
		    }
		    finally{
		      document.writeUnlock();
		      document.getPM().setTracking(true);
		    }
		    return true;
		}
	}
 
}

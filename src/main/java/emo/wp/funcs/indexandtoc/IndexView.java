/*
 * Builds the text of an index field from a list of XE entries and inserts it into the document at
 * a given position. insert runs two passes of layoutIndex over the same entries: the first writes
 * a draft so the page layout can be run, and the second recomputes page numbers, records paragraph
 * styles and page-number formats, then replaces the draft. During a pass the helpers share text,
 * which is the string being built, and offset, which is the document position where the next
 * appended character will land. Each helper that appends text advances offset by exactly the
 * characters it adds, so the positions saved in styles and pages match the inserted string.
 */
package emo.wp.funcs.indexandtoc;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.error.strings.IndexErrorStrings;
import app.layout.BorderUtil;
import app.layout.PageLayoutView;

import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.IBookmarkHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPAttributeUtil;

import java.util.Vector;

/**
 * Keeps working state for one insert at a time; the fields below are only meaningful while insert
 * runs.
 */
public class IndexView {
	
	/**
	 * Document position just past the text built so far; insert sets it to the insertion point,
	 * and saveStyles and savePages record it.
	 */
	private long offset;
	private String text;
	/**
	 * Flat list of pairs: a Long position followed by an Integer style ID.
	 */
	private Vector styles;	
	/**
	 * Flat list of triples: the Long start of a page-number string, the string, and its attribute
	 * set or null.
	 */
	private Vector pages;
	private Document2 doc;
	
	//构造函数
	public IndexView(Document2 doc) {
		this.doc = doc;
	}
	
	/**
	 * Resets the working state after insert but keeps doc, unlike dispose.
	 */
	private void clear() {
		this.offset = 0;
		this.text = "";
		this.styles = null;
		this.pages = null;
	}
	
	//如果要处理具有字母分组的索引
	private void dealIndexHeader(String strFieldCode, String strEntry, String strSecond, boolean isNeedSaveStyle, boolean isNeedLine) {
		// A header is written when there is no previous entry, when the previous entry starts with
		// a space, or when its first character differs ignoring case. For example, previous
		// "apple" and current "Banana" give a new paragraph holding "B" if the field code asks for
		// header content, otherwise a single space.
		boolean isNeedHeader = FieldUtility.hasIndexHeaderContent(strFieldCode);
		char currentFirst = strEntry.charAt(0);
		char c1 = ' ';
		//如果在此条目之前有条目
		if (strSecond != null && strSecond.length() > 0 ) {
			c1 = strSecond.charAt(0);
		}
		//先看是否需要插入
		if (c1 == ' ' || String.valueOf(currentFirst).compareToIgnoreCase(String.valueOf(c1)) != 0) { 
			if (isNeedLine) {
				text = text.concat("\n");
				offset += 1;
			}
			if (isNeedHeader) {
				text = text.concat(String.valueOf(currentFirst).toUpperCase());
			} else {
				text = text.concat(" ");
			}
			// Counts the header letter or the space written above.
			offset += 1;		
			
			// offset now lies just past the header character, so style 33 is later applied to the
			// header paragraph.
			if (isNeedSaveStyle) {
				//保存段落样式
				
				saveStyles(33);
			}
		}
	}
	
	//如果需要处理页码
	private void dealPageNum(String strEntry, Field field, String strSecond, Field pageField2, boolean xeHasRightAlignment, ESimpleAttributeSet attr, boolean isParaFormatOnly) {
		String pageStr = getPageText(field);
		
		String strFieldCode = FieldUtility.getFieldCode(doc, field);
		if (isParaFormatOnly) {
			// In the second pass, for page types other than cross references, an entry that
			// repeats the previous one (ignoring case) with equal page text is dropped. Two XE
			// fields for "Tree" on page 4 therefore yield a single "4".
			if (FieldUtility.getXEPageType(strFieldCode) != 0 ) { 
				if( (strSecond != "") && (strEntry.compareToIgnoreCase(strSecond) == 0) ) { 
					if( strEntry.compareToIgnoreCase(strSecond) != 0) { 
						return;
					} else { 
						if( pageStr.compareToIgnoreCase( getPageText(pageField2) )==0 )
							return;
					}
				}
			}
			// Only bold or italic page-number switches produce an attribute set; otherwise null is
			// saved and setPageAttr skips it.
			ESimpleAttributeSet tempAttr = null;
			if (FieldUtility.isXEPageNumBold(strFieldCode ) || FieldUtility.isXEPageNumItalic(strFieldCode)) {
				tempAttr = getPageAttr(strFieldCode, attr);
			}
			
			// ", " separates pages of a repeated entry on one line, or separates the entry from
			// its first page when there is no right-aligned tab.
			if ( (strSecond != "" && strEntry.compareToIgnoreCase(strSecond) == 0) || !xeHasRightAlignment) {
				text = text.concat(", ");
				offset += 2;
			}
			
			// Saved after the separator, so the recorded offset is the first character of pageStr.
			savePages(pageStr, tempAttr);
		} else {
			// The first pass never drops duplicates, so the draft can be longer than the final
			// text; insert removes the draft by its own length.
			if (strSecond != "" && strEntry.compareToIgnoreCase(strSecond) == 0 || !xeHasRightAlignment) {
				text = text.concat(", ");
				offset += 2;
			}
		}
		text = text.concat(pageStr);
		offset += pageStr.length();
	}
	
	
	private int getIndexStyleID(int level) {
		// Level 1 maps to style 10, level 2 to 11, and so on.
		return 10 + level - 1;
	}
	
	/**
	 * Returns the first level at which strFirst departs from strSecond (ignoring case), or -1 when
	 * every level matches. For previous "Fruit:Apple", current "Fruit:Pear" gives 2, because level
	 * 1 matches. Current "Fruit:Apple:Red" gives 3, because level 3 is beyond the previous depth.
	 */
	private int getInsertLevel(String strFirst, String strSecond) {
		int newLevel = FieldUtility.getXELevel(strFirst);
		int insertLevel = -1;
		boolean flag = true;	//flag = false表时，插入
		int oldLevel = -1;
		if (strSecond != "") {
			oldLevel = FieldUtility.getXELevel(strSecond);
		}
		//判断那些子条目需要插入
		for (int i = 1; i <= newLevel; i++) {
			String currentSub = FieldUtility.getXESubEntry(strFirst, i).trim();
			if (!flag) {
				break;
			} else {
				if (i <= oldLevel && currentSub.compareToIgnoreCase(FieldUtility.getXESubEntry(strSecond, i)) == 0) {
					continue;
				} else {
					//找到最佳插入点
					insertLevel = i;
					flag = false;
				}
			}
		}
		return insertLevel;
	}
	
	private ESimpleAttributeSet getPageAttr(String xePageNumStyle, ESimpleAttributeSet attr) {
		STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
		ESimpleAttributeSet tempAttr = attr.copyAttributes();
		if (FieldUtility.isXEPageNumBold(xePageNumStyle)) {
			styleManager.setBold(tempAttr, true);
		}
		if (FieldUtility.isXEPageNumItalic(xePageNumStyle)) {
			styleManager.setItalic(tempAttr, true);
		}
		return tempAttr;
	}
	
	private int getPageCount(long startOffset) {
		SimpleTextView stv = TextControl.getActiveView();
		// 10: 页面视图
		return BorderUtil.getPageNumber(stv, startOffset, false, 10);
	}
	
	private String getPageStrFormat(int pageCount) {
		return String.valueOf(pageCount);
	}
	
	/**
	 * Type 0 gives the cross-reference text and type 1 the page of the XE field. Type 2 gives the
	 * bookmark's page or range, such as "5 - 7" for a bookmark running from page 5 to 7, or the
	 * error text plus the field's own page if the bookmark is missing. Other types keep "1".
	 */
	private String getPageText(Field field) {
		String strFormat = FieldUtility.getFieldCode(doc, field);
		int type = FieldUtility.getXEPageType(strFormat);
		String strPageLabel = String.valueOf(1);
		if (type == 0) {	//交叉引用
			strPageLabel = FieldUtility.getXECrossRef(strFormat);
		} else if (type == 1) { //当前页码
			int pageCount = getPageCount(field.getStartOffset(doc));
			strPageLabel = getPageStrFormat(pageCount);
		} else if (type == 2) { //书签
			// 0: 书签处理器
			Bookmark bookmark = ((IBookmarkHandler)doc.getHandler(0)).getBookmark(FieldUtility.getXEBookmarkName(strFormat));
			if (bookmark == null) {
				int pageCount = getPageCount(field.getStartOffset(doc));
				strPageLabel = IndexErrorStrings.bookmarkError.concat(
						String.valueOf(pageCount));
			} else {
				int pageNumStart =  getPageCount(doc.getPosition(bookmark.getStart()));
				int pageNumEnd = getPageCount(doc.getPosition(bookmark.getEnd()));
				strPageLabel = getPageStrFormat(pageNumStart);
				if (pageNumStart != pageNumEnd) {
					strPageLabel = strPageLabel + " - " + getPageStrFormat(pageNumEnd);
				}
			}
		}
		return strPageLabel;
	}	
	
	/**
	 * Width for the right-aligned tab: the first column's width in multi-column sections,
	 * otherwise the paper size minus margins along the text direction. For example, horizontal
	 * paper width 600 with margins of 90 and 90 gives 420.
	 */
	private float getTabLength (long offset) {
		STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
		AttributeSet2 attr = doc.getSection(offset).getAttributes();
		int colCount = styleManager.getColumnCount(attr);
		
		float lineEndPos = 0;
		if (colCount > 1) {	//多栏排版时，取第一栏的宽度
			 return styleManager.getColumnWidth(attr)[0];
		}
		short[] size = styleManager.getSectionPaper(attr);
		int direction = styleManager.getTextDirection(attr);
		if (direction == 0 || direction == 4) { //使用横排
			float pgWidth = styleManager.getPaperWidth(size);
			short [] m = styleManager.getSectionMargin(attr);
			float left = styleManager.getLeftMargin(m);
			float right = styleManager.getRightMargin(m);
			lineEndPos = pgWidth - left - right;
		} else {	
			float pgHieght = styleManager.getPaperHeight(size);
			short [] m = styleManager.getSectionMargin(attr);
			float top = styleManager.getAboveMargin(m);
			float bottom = styleManager.getBelowMargin(m);
			lineEndPos = pgHieght - top - bottom;
		}
		
		return lineEndPos;
	}
	
	/**
	 * Writes each level from the insert level to the entry's depth as its own paragraph. Level 1
	 * omits the leading newline only when isNeedLine is false. On -1 nothing is written and only
	 * the page number extends the current line.
	 */
	private void indentLayout(String strFirst, String strSecond, boolean isParaFormatOnly, boolean isNeedLine) {
		int level = FieldUtility.getXELevel(strFirst);
	
		int i = getInsertLevel(strFirst, strSecond);
		if (i != -1) {
			for (; i <= level; i++) {		
				String currentSub = "\n".concat(FieldUtility.getXESubEntry(strFirst, i).trim());
				if (i == 1 && !isNeedLine) {
					currentSub = FieldUtility.getXESubEntry(strFirst, i).trim();
				}
				text = text.concat(currentSub);
				offset += currentSub.length();
				if (isParaFormatOnly) {
					saveStyles(getIndexStyleID(i));
				}
			}
		}
	}
	
	/**
	 * vector holds alternating XE Field and entry-text pairs in output order, and each pair is
	 * compared with the one before it. With right alignment, ("Fruit", page 3) then ("Fruit", page
	 * 5) produce "Fruit\t3, 5".
	 */
	private void layoutIndex(Field field, Vector vector, ESimpleAttributeSet attr, boolean isParaFormatOnly) {
		String strFormat = FieldUtility.getFieldCode(doc, field);
		
		int size = vector.size();
		String strSecond = "";
		Field pageField2 = null;
		for (int i = 0; i < size; i+=2) {
			Field pageField1 = (Field)vector.get(i);
			String strFirst = (String)vector.get(i+1);
			if (i != 0) {
				pageField2 = (Field)vector.get(i-2);
				strSecond = (String)vector.get(i-1);
			}
			//主索引
			boolean isNeedLine = true;
			// With headers, isNeedLine stays true, because the header paragraph or the previous
			// entry must be ended before level 1; dealIndexHeader itself suppresses the break for
			// the first entry.
			if (FieldUtility.hasIndexHeader(strFormat)) {
				dealIndexHeader(strFormat, strFirst, strSecond, isParaFormatOnly, i == 0 ? false : true);
			}else {
				// Evaluates to i != 0, so only the first entry starts without a line break.
				isNeedLine = false || i == 0 ? false : true;
			}
			
			
			if (FieldUtility.getIndexType(strFormat) == 0) { //缩排式
				indentLayout(strFirst, strSecond, isParaFormatOnly, isNeedLine);
				// The tab is added only for a new entry, so a repeated entry appends ", page" to
				// the same line.
				if (FieldUtility.hasRightAlign(strFormat) && (strSecond == "" || (strFirst.compareToIgnoreCase(strSecond)) != 0))  {
					text = text.concat("\t");
					offset += 1;
				}
			} else {	//回行式 
				run_inLayout(strFirst, strSecond, isParaFormatOnly, isNeedLine);
			}
			
			//xe页码处理			
			dealPageNum(strFirst, pageField1, strSecond, pageField2, FieldUtility.hasRightAlign(strFormat), attr, isParaFormatOnly);
		}
	}
	
	/**
	 * Running a view event and stepping the page-view root until layout completes lets
	 * getPageCount see pages that include the inserted draft.
	 */
	private void layoutPages() {
		SimpleTextView stv = TextControl.getActiveView();
		stv.startViewEvent();
		stv.stopViewEvent();		
		// 10: 页面视图
		PageLayoutView root = (PageLayoutView)TextControl.getManager().getIRoot(stv.getDocument(), 10);
		while (!root.isLayoutComplete()) {	
			root.layoutStep();
		}
	}
	
	/**
	 * An entry whose first level matches the previous one (ignoring case) extends that paragraph;
	 * otherwise a new paragraph starts.
	 */
	private void run_inLayout(String strFirst, String strSecond, boolean isParaFormatOnly, boolean xeHasParaBreak) {	
		String newLevel = FieldUtility.getXESubEntry(strFirst, 1);	
		String oldLevel = "";
		if (strSecond != "") {
			oldLevel = FieldUtility.getXESubEntry(strSecond, 1);
		}
		if ( (oldLevel != "") && (newLevel.compareToIgnoreCase(oldLevel) == 0) ) {
			uniteEntry_Run_in(strFirst, strSecond);
		} else {
			singleEntry_Run_in(strFirst, isParaFormatOnly, xeHasParaBreak);
		}	
	}
	
	private void savePages(String tempStr, ESimpleAttributeSet tempAttr) {
		if (pages == null) 
			pages = new Vector();
		pages.add(new Long(offset));
		pages.add(tempStr);
		pages.add(tempAttr);
	}
	
	private void saveStyles(int id) {
		if (styles == null)
			styles = new Vector();
		styles.add(new Long(offset));
		styles.add(new Integer(id));
	}
	
	/**
	 * Applies each saved bold or italic set over the length of its page string.
	 */
	private void setPageAttr() {
		int size = pages == null ? 0 : pages.size();
		for (int i = 0; i < size; i+=3) {
			if (pages.get(i+2) != null) {
				doc.setLeafAttributes(((Long)pages.get(i)).longValue(), ((String)pages.get(i+1)).length(), (ESimpleAttributeSet)pages.get(i+2));
			}
		}
	}
	
	//设定索引内各段落的样式，右对齐式时设定制表位
	private void setStyles(Field field) {
		// First applies the fixed attribute set to each paragraph between the field's first and
		// last paragraphs, then applies the saved styles.
		STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
		long startOffset = field.getStartOffset(doc);
		ESimpleAttributeSet attr = new ESimpleAttributeSet(new short[] { -9, 0, 0 });
		long currOffset = doc.getParagraph0(startOffset).getEndOffset(doc);
		long endOffset = doc.getParagraph0(field.getEndOffset(doc)).getStartOffset(doc);
		while (currOffset < endOffset) {
			doc.setParagraphAttributes(currOffset, 1, attr);
			currOffset += doc.getParagraph0(currOffset).getLength(doc);
		}
		
		// The collapse setting of the field's first paragraph is copied to every styled index
		// paragraph.
		boolean isParaCollapse = styleManager.isParaCollapse(doc.getParagraph(startOffset).getAttributes());
		ESimpleAttributeSet attr1 = new ESimpleAttributeSet();
		styleManager.setParaCollapse(attr1, isParaCollapse);
		
		//以下使用右对齐式，设定制表位
		int type = FieldUtility.getIndexType(FieldUtility.getFieldCode(doc, field));
		if (type == 0 && FieldUtility.hasRightAlign(FieldUtility.getFieldCode(doc, field))) {
			// The tab stop sits at the usable width of the section just after the middle offset,
			// with the leader taken from the field code.
			float pos = getTabLength(field.getMiddleOffset(doc) + 1);
			doc.getAttributeStyleManager().setTabset(attr1, WPAttributeUtil.createTab(pos, 2, FieldUtility.getIndexLeader(FieldUtility.getFieldCode(doc, field))));
		}		
		
		int size = styles == null ? 0 : styles.size();
		for (int i = 0; i < size; i+=2) {
			long paragraphStartOffset = ((Long)styles.get(i)).longValue();
			doc.setParagraphStyle(paragraphStartOffset, 1, styleManager.getStyleIndexByID((Integer)styles.get(i+1)));					
			doc.setParagraphAttributes(paragraphStartOffset, 1, attr1);
		}
	}
	
	/**
	 * Writes a whole run-in entry as one paragraph, so "Fruit:Apple:Red" becomes "Fruit: Apple;
	 * Red". The level 1 style is saved once, at the end.
	 */
	private void singleEntry_Run_in(String strFirst, boolean isParaFormatOnly, boolean isNeedLine) {
		int level = FieldUtility.getXELevel(strFirst);
		for (int i = 1; i <= level; i++) {
			String currentSub = FieldUtility.getXESubEntry(strFirst, i);
			if (i == 1) {
				if (isNeedLine) {
					currentSub = "\n".concat(currentSub);
				}
			} else {
				if (i == 2) {
					currentSub = ": ".concat(currentSub);
				} else {
					currentSub = "; ".concat(currentSub);
				}
			}
			text = text.concat(currentSub);
			offset += currentSub.length();
		}
		if (isParaFormatOnly) {
			saveStyles(getIndexStyleID(1));
		}
	}
	
	/**
	 * Appends the differing levels to the current run-in paragraph, each after "; ". For previous
	 * "Fruit:Apple", current "Fruit:Pear" adds "; Pear".
	 */
	private void uniteEntry_Run_in(String strFirst, String strSecond) {		
		int level = FieldUtility.getXELevel(strFirst);
		
		int i = getInsertLevel(strFirst, strSecond);
		if (i != -1) {
			for (; i <= level; i++) {
				String currentSub = FieldUtility.getXESubEntry(strFirst, i).trim();
				currentSub = "; ".concat(currentSub);
				text = text.concat(currentSub);
				offset += currentSub.length();
			}
		}
	}
	
	/**
	 * After this, insert has no document to write to.
	 */
	public void dispose() {
		doc = null;
		offset = -1;
		text = null;
		styles = null;	
		pages = null;;
	}
	/**
	 * Inserts a draft built with the current page numbers, lays out pages, then rebuilds the text
	 * from the new layout while saving styles and page formats. The draft is removed by its
	 * length, the final text is inserted, and styles and page formats are applied. Both passes
	 * restart from the same offset, so the saved positions fit the final text.
	 */
	public void insert(long offset, Field field, Vector vector, ESimpleAttributeSet attr) {
		this.offset = offset;
		this.text = "";
		layoutIndex(field, vector, attr, false);
		doc.insertString(offset, text, attr);
		layoutPages();
		String temp = this.text;
		this.text = "";
		this.offset = offset;
		layoutIndex(field, vector, attr, true);			
		doc.remove(offset, temp.length());
		doc.insertString(offset, text, attr);
		setStyles(field);
		setPageAttr();
		clear();
	}
}

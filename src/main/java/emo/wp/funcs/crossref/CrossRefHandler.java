package emo.wp.funcs.crossref;

import app.util.AwManager;
import emo.wp.control.WPControlUtil;
import app.solid.SolidLinkUtils;
import app.editor.control.DocumentHolder;
import emo.simpletext.control.SimpleTextView;

import app.editor.EditHandler;
import app.editor.control.SelectionController;

import com.cydetia.swing.SwingUtilities;

import doc.model.api.AttributeSet2;
import emo.simpletext.model.Text;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.UndoListener;

import emo.commonkit.Units;
import emo.commonkit.font.FontUtil;
import emo.doors.undo.EUndoManager;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.undo.WPUndoManager;
import emo.system.link.ClipboardHelper;
import emo.system.link.ClipItem;
import app.layout.BorderAttrUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.LeafUtil;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPDocument;
import app.layout.PageContainerView;
import app.layout.BorderUtil;

import emo.wp.funcs.list.AutoShapeUtil;

import emo.simpletext.func.field.Field;

import java.util.ArrayList;
import java.util.Vector;

import app.solid.PinYinInfo;

import emo.wp.funcs.crossref.CrossRefOption;

import emo.simpletext.view.DocAttrs;

import emo.wp.funcs.bookmark.BookmarkData;
import app.commonobj.style.PositionMap;
import emo.wp.funcs.crossref.PageNumberValue;

import app.editor.ShapeObject;


import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.funcs.crossref.UpdateState;

/**
 * 这个类用于处理交叉引用,<br>
 * 交叉引用分:书签,标题,编号项,脚注,尾注和题注. <br>
 * 把原词的文字内容根据交叉引用的信息插入到正确的位置. <br>
 */

public class CrossRefHandler implements DocumentHolder {

	/** 是否源数据删除 */
	public boolean sourceDelete = false;
	/** 交叉引用选项类 */
	private CrossRefOption crossRefOption;
	/** 更新管理器 */
	private SelectionController updateManager;
	/** 存放交叉引用对象的集合 */
	private Vector<Object> sourceVector = new Vector<Object>();
	/** 记录复制起始和终止的参数 */
	private int copyStart = 0;
	private int copyEnd = 0;
	/** 相对位置开关(见上方/见下方) */
	private final String switchP = "\\p";
	/** 上标格式开关 */
	private final String switchF = "\\f";
	/** 编号项开关 */
	private final String switchR = "\\r";
	/** 编号项开关 */
	private final String switchN= "\\n";
	/** 编号项开关 */
	private final String switchW = "\\w";
	/** 超链接开关 */
	private final String switchH = "\\h";
	/** 视图文字的最大字符数 */
	private final int VIEW_TEXT_LENGTH = 55;
	/** 上次获取源时的引用类型 */
	private int oldType = -1;
	/** 所属文档 */
	private Document2 doc;
	/** 获取书签的引用对象 */
	private BookmarkHandler bookmarkHandler;
	/** 获取域的引用对象 */
	private FieldHandler fieldHandler;
	/** 获取属性管理器的引用对象 */
	private WPStyleManager attrStyleManager;
	/** 页面管理器 */
	private PositionMap pm2;
	/** 文档属性引用对象 */
	private DocAttrs docAttr;
	private static boolean crossRefPaste;

	StringBuffer buffer;
		
	public CrossRefHandler(Document2 doc){
		this.doc = doc;
		this.buffer = new StringBuffer();
		bookmarkHandler = ((BookmarkHandler)doc.getHandler(0));
		fieldHandler = (FieldHandler)doc.getHandler(4);
		attrStyleManager = ((WPStyleManager)doc.getAttributeStyleManager());
		pm2 = ((WPDocument)doc).getPM2();
		docAttr = new DocAttrs();
		attrStyleManager.fillDocAttrForView((AttributeSet2) doc, docAttr);
	}
	
    /**
     * 获取题注字段的题注文字内容 <br>
     * param range 题注域的范围对象 <br>
     * @return 题注文字
     */
    private String getCaptionText(Field range){
    	if(range == null){
    		return "";
    	}
    	buffer.delete(0, buffer.length());
    	long pos = range.getStartOffset(doc);
    	Element2 ele = doc.getParagraph(pos);
    	long start = ele.getStartOffset(doc);
    	long end = ele.getLength(doc) - 1;
    	return getViewString(buffer, start, end);
    }
    
    /**
     * 获取域代码中的书签对象 <br>
     * @param range 域的范围对象
     * @return Bookmark 书签对象
     */
    private Bookmark getFielBM(Field range){
    	long start = range.getStartOffset(doc);
    	long end = range.getResultEnd(doc);
    	String str = doc.getTextString(start + 1, end - start - 2);
    	String name = FieldUtility.getCustomText(str);
    	Bookmark b = bookmarkHandler.getBookmark(name);
    	return b;
    }
    
    /**
     * 获取位置所在节(或图形所在节)的页码设置
     */
    private PageNumberValue getPageNumValue(long offset){
    	SimpleTextView control = TextControl.getInstance().getEWord(doc);
    	if(WPControlUtil.isShapePosition(control.getComponentType(), offset)){
    		ShapeObject shape = TextControl.getShapeAt(doc, offset);
    		if(shape != null){
    			offset = WPShapeUtil.getShapeOffset(doc, shape);
    		}else{
    			offset = 0;
    		}
    	}
    	AttributeSet2 attr = (offset >= 1152921504606846976L && offset < 3458764513820540928L
    			? doc.getSection(BorderAttrUtil.getSectionOffset(control, offset))
    			: doc.getSection(offset)).getAttributes();
    	return attrStyleManager.getPageNumberValue(attr);
    }
    
    /**
     * 设置为域结果属性
     */
    private AttributeSet2 getResultAttr(AttributeSet2 attr){
    	ESimpleAttributeSet set = (ESimpleAttributeSet) attr;
    	attrStyleManager.setIsField(set, true);
    	attrStyleManager.setFieldHidden(set, false);
    	return attr;
    }
    
    /**
     * 生成引用页码域(PageRef)的结果文字
     */
    public String doPageRefResult(long offset, String code, Field range, ESimpleAttributeSet attr){
    	String name = FieldUtility.getCustomText(code, 71);
    	Bookmark bookmark = bookmarkHandler.getBookmark(name);
    	if(bookmark == null){
    		doc.getAttributeStyleManager().setBold(attr, true);
    		return "\u9519\u8bef\uff01\u672a\u5b9a\u4e49\u4e66\u7b7e\u3002";
    	}
    	long pos = doc.getPosition(bookmark.getStart());
    	long end = doc.getPosition(bookmark.getEnd());
    	// 跳过书签开头的换行、分页等控制字符
    	while(true){
    		if(pos >= end){
    			pos = doc.getPosition(bookmark.getStart());
    			break;
    		}
    		char c = doc.getChar(pos);
    		if(c != '\n' && c != '\u000b' && c != '\f' && c != '\r' && c != '\u000e' && c != '\u000f'){
    			break;
    		}
    		pos++;
    	}
    	SimpleTextView control = TextControl.getInstance().getEWord(doc);
    	int page = BorderUtil.getPageNumber(control, pos, false, 10);
    	boolean relPos = FieldUtility.hasSwitch(code, switchP, true);
    	int numberFormat = FieldUtility.getNumberFormat(code);
    	PageNumberValue pageNumValue = getPageNumValue(pos);
    	if(numberFormat == -1){
    		numberFormat = FieldUtility.getNumberFormat(pageNumValue.getFormatText());
    	}
    	String text;
    	if(relPos){
    		if(ElementFactory.getAreaType(offset) == ElementFactory.getAreaType(pos)
    				&& page == BorderUtil.getPageIndex(range.getStartOffset(doc), false, control)){
    			if(pos <= offset){
    				text = "\u89c1\u4e0a\u65b9";
    			}else{
    				text = "\u89c1\u4e0b\u65b9";
    			}
    		}else{
    			text = "\u5728\u7b2c" + page + "\u9875";
    		}
    		if(numberFormat != -1){
    			text = FieldUtility.getFormatedText(numberFormat, text);
    		}
    	}else{
    		String picture = FieldUtility.getNumberPictureFormat(code);
    		text = picture != null && !picture.trim().equals("")
    				? FieldUtility.getFormatedNumberPicture(picture, page)
    				: FieldUtility.getFormatedNum(numberFormat, page);
    		if(pageNumValue.isIncludeChapterNumber()){
    			text = PNUtility.getBNText(pos, pageNumValue, (WPStyleManager) doc.getAttributeStyleManager(), text,
    					doc, null);
    		}
    	}
    	return text;
    }
    
    /**
     * 生成脚注尾注引用域(NoteRef)的结果文字并插入
     */
    public void doNoteRefResult(String code, AttributeSet2 attr, Field range){
    	ESimpleAttributeSet set = (ESimpleAttributeSet) attr;
    	if(FUtilities.hasBookmark(doc, range.getResultEnd(doc))){
    		String name = FieldUtility.getCustomText(code, 70);
    		Bookmark bookmark = bookmarkHandler.getBookmark(name);
    		if(bookmark != null){
    			long start = bookmark.getStart(doc);
    			long length = bookmark.getEnd(doc) - start;
    			Element2[] footNotes = TextUtils2.getFootNotes(doc, start, start + length);
    			Element2[] endNotes = TextUtils2.getEndNotes(doc, start, start + length);
    			// 取位置最靠前的脚注或尾注
    			Element2 first = null;
    			if(footNotes.length > 0){
    				first = endNotes.length > 0
    						&& ((ComposeElement) footNotes[0]).getLocation(doc) >= ((ComposeElement) endNotes[0]).getLocation(doc)
    						? endNotes[0] : footNotes[0];
    			}else if(endNotes.length > 0){
    				first = endNotes[0];
    			}
    			ComposeElement note = (ComposeElement) first;
    			Element2 leaf = null;
    			int textType;
    			if(note == null){
    				textType = 0;
    			}else{
    				leaf = doc.getLeaf(note.getLocation(doc));
    				textType = attrStyleManager.getNoteTextType(leaf.getAttributes());
    			}
    			if(textType != 0){
    				String text;
    				if(textType == 2){
    					long location = note.getLocation(doc);
    					text = doc.getTextString(location, LeafUtil.getNoteMarkLength(doc, location));
    					String fontName = attrStyleManager.getReplaceFontName(leaf.getAttributes());
    					if(FontUtil.isValidFontName(fontName)){
    						attrStyleManager.setReplaceFontName(set, fontName);
    					}
    				}else{
    					PageContainerView vl = BorderUtil.getContainerView(TextControl.getInstance().getEWord(doc), note.getLocation(doc), false);
    					text = BorderUtil.getViewText(doc, vl, note.getLocation(doc));
    				}
    				if(FieldUtility.hasSwitch(code, switchF, true)){
    					attrStyleManager.setScriptType(set, 1);
    				}
    				long resultEnd = range.getResultEnd(doc);
    				doc.insertString(resultEnd, text, set);
    				if(FieldUtility.hasSwitch(code, switchP, true)
    						&& ElementFactory.getAreaType(resultEnd) == ElementFactory.getAreaType(start)){
    					String pos = note.getLocation(doc) <= range.getStartOffset(doc) ? "\u89c1\u4e0a\u65b9"
    							: "\u89c1\u4e0b\u65b9";
    					attrStyleManager.setScriptType(set, 0);
    					doc.insertString(range.getEndOffset(doc) - 1, pos, set);
    				}
    				return;
    			}
    		}
    	}
    	attrStyleManager.setBoldItalicType(set, 1);
    	doc.insertString(range.getResultEnd(doc), "\u9519\u8bef\uff01\u672a\u5b9a\u4e49\u4e66\u7b7e\u3002", set);
    }
    
    /**
     * 生成引用域(Ref)的结果文字并插入
     */
    public void doRefResult(String code, AttributeSet2 attr, Field range){
    	long resultEnd = range.getResultEnd(doc);
    	int textFormat = FieldUtility.getTextFormat(code);
    	String name = FieldUtility.getCustomText(code, 73);
    	if("".equalsIgnoreCase(name)){
    		doc.getAttributeStyleManager().setBold((ESimpleAttributeSet) attr, true);
    		((WPDocument) doc).insertString(resultEnd, "\u9519\u8bef\uff01\u672a\u5b9a\u4e49\u4e66\u7b7e\u3002", attr);
    		return;
    	}
    	if(!FUtilities.hasBookmark(doc, resultEnd)){
    		doc.getAttributeStyleManager().setBold((ESimpleAttributeSet) attr, true);
    		((WPDocument) doc).insertString(resultEnd, "\u9519\u8bef\uff01\u672a\u627e\u5230\u5f15\u7528\u6e90\u3002", attr);
    		return;
    	}
    	Bookmark bookmark = bookmarkHandler.getBookmark(name);
    	if(bookmark == null){
    		doc.getAttributeStyleManager().setBold((ESimpleAttributeSet) attr, true);
    		((WPDocument) doc).insertString(resultEnd, "\u9519\u8bef\uff01\u672a\u627e\u5230\u5f15\u7528\u6e90\u3002", attr);
    		return;
    	}
    	long start = doc.getPosition(bookmark.getStart());
    	long end = bookmark.getEnd(doc);
    	Element2 para = doc.getParagraph(start);
    	String text;
    	boolean isList;
    	if(FieldUtility.hasSwitch(code, switchR, true)){
    		text = BNUtility.getSpecialListText(doc, attrStyleManager, para, 4, resultEnd, false);
    		isList = true;
    	}else if(FieldUtility.hasSwitch(code, switchN, true)){
    		text = BNUtility.getSpecialListText(doc, attrStyleManager, para, 5, -1L, false);
    		isList = true;
    	}else if(FieldUtility.hasSwitch(code, switchW, true)){
    		text = BNUtility.getSpecialListText(doc, attrStyleManager, para, 6, -1L, false);
    		isList = true;
    	}else{
    		text = "";
    		isList = false;
    	}
    	boolean relPos = FieldUtility.hasSwitch(code, switchP, true);
    	if(isList){
    		if("".equalsIgnoreCase(text)){
    			text = "0";
    		}else{
    			byte level = attrStyleManager.getBNLevel(para);
    			int index = attrStyleManager.getShowBNIndex(para);
    			ESimpleAttributeSet listAttr = BNUtility.getListLeafAttr(doc, index, level, para);
    			ESimpleAttributeSet set = (ESimpleAttributeSet) attr;
    			attrStyleManager.setAsiaName(set, attrStyleManager.getAsiaName(listAttr));
    			attrStyleManager.setLatinName(set, attrStyleManager.getLatinName(listAttr));
    		}
    	}else if(!relPos && start == end){
    		return;
    	}
    	if(relPos && !(resultEnd > start && resultEnd < end)
    			&& ElementFactory.getAreaType(resultEnd) == ElementFactory.getAreaType(start)){
    		String pos;
    		if(start <= range.getStartOffset(doc)){
    			pos = "\u89c1\u4e0a\u65b9";
    		}else{
    			pos = "\u89c1\u4e0b\u65b9";
    		}
    		if("".equalsIgnoreCase(text)){
    			text = pos;
    		}else{
    			text = text + " " + pos;
    		}
    	}
    	if(!"".equalsIgnoreCase(text)){
    		String result = textFormat != -1 ? FieldUtility.getFormatedText(textFormat, text) : text;
    		((WPDocument) doc).insertString(resultEnd, result, attr);
    		return;
    	}
    	if(resultEnd >= start && resultEnd <= end){//引用自身
    		((WPDocument) doc).insertString(resultEnd, "\u9519\u8bef\uff01\u81ea\u5f15\u7528\u65e0\u6548\u3002", attr);
    		return;
    	}
    	insertViewString(start, end, resultEnd, textFormat);
    }
    
    @Override
    public Document2 getDocument(){
    	return doc;
    }
    
    private String getBNText(long offset){
    	Element2 ele = doc.getParagraph(offset);
    	if(!BNUtility.hasListForCrossref(doc, attrStyleManager, ele)){//没有编号项
    		return "";
    	}
    	buffer.delete(0, buffer.length());
    	AttributeSet2 attr = ele.getAttributes();
    	byte level = attrStyleManager.getBNLevel(attr);
		while (level > 0){//缩进
			buffer.append("  ");
			level--;
		}    	
    	buffer.append(BNUtility.getSpecialListText(doc, attrStyleManager, ele, 0));  	
    	long start = ele.getStartOffset(doc);
    	long end = ele.getLength(doc) - 1;
    	return getViewString(buffer, start, end);
    }
    
    private String getHeadingText(long offset){
    	Element2 ele = doc.getParagraph(offset);
    	AttributeSet2 attr = ele.getAttributes();
    	int sty = attrStyleManager.getBasedStyle(attr);
    	if(sty > 9 || sty < 1){//不是标题样式
    		return "";
    	}
    	buffer.delete(0, buffer.length());
    	while(sty > 1){//缩进
			buffer.append("  ");
			sty--;
		}
    	buffer.append(BNUtility.getSpecialListText(doc, attrStyleManager, ele, 0));
    	long start = ele.getStartOffset(doc);
    	long end = ele.getLength(doc) - 1;
    	return getViewString(buffer, start, end);
    }
    
    private String getNoteText(boolean foot, int index){
    	buffer.delete(0, buffer.length());
    	Object obj = null;
		if(foot){//脚注
			obj = doc.getFootNoteElement(index);
		}else{//尾注
			obj = doc.getEndNoteElement(index);
		}
		ComposeElement ele = (ComposeElement) obj;
		long start = ele.getStartOffset(doc);
		long end = ele.getLength(doc) - 1;
		
		long loc = ele.getLocation(doc);
		Element2 ele2 = doc.getLeaf(loc);
		int notTextType = attrStyleManager.getNoteTextType(ele2.getAttributes());
		if(notTextType != 2){		
			PageContainerView vl = BorderUtil.getContainerView(TextControl.getInstance().getEWord(doc), start, false);
			buffer.append(BorderUtil.getViewText(doc, vl, start));
		}
		return getViewString(buffer, start, end);
    }
    
    /**
     * 由引用类型和引用内容得到insertRef使用的类型
     */
    private int getRefType(int refType, int refPart){
    	switch (refType) {
    	case 0://编号项
    		switch (refPart) {
    		case 0:
    			return 0;
    		case 1:
    			return 2;
    		case 2:
    			return 3;
    		case 3:
    			return 4;
    		case 4:
    			return 5;
    		case 5:
    			return 1;
    		default:
    			return -1;
    		}
    	case 1://标题
    		switch (refPart) {
    		case 0:
    			return 14;
    		case 1:
    			return 0;
    		case 2:
    			return 2;
    		case 3:
    			return 3;
    		case 4:
    			return 4;
    		case 5:
    			return 1;
    		default:
    			return -1;
    		}
    	case 2://书签
    		switch (refPart) {
    		case 0:
    			return 6;
    		case 1:
    			return 0;
    		case 2:
    			return 2;
    		case 3:
    			return 3;
    		case 4:
    			return 4;
    		case 5:
    			return 1;
			default:
    			return -1;
    		}
    	case 3://脚注
    		switch (refPart) {
    		case 0:
    			return 7;
    		case 1:
    			return 0;
    		case 2:
    			return 1;
    		case 3:
    			return 8;
	    	default:
	    		return -1;
    		}
    	case 4://尾注
    		switch (refPart) {
    		case 0:
    			return 9;
    		case 1:
    			return 0;
    		case 2:
    			return 1;
    		case 3:
    			return 10;
	    	default:
	    		return -1;	
    		}
    	default://题注
    		switch (refPart) {
    		case 0:
    			return 11;
    		case 1:
    			return 12;
    		case 2:
    			return 13;
    		case 3:
    			return 0;
    		case 4:
    			return 1;
    		default:
    			return -1;
    		}
    	}
    }

    /**
     * 获取文档中所有题注标签(已排序)
     * @return 标签数组
     */
    public String[] getCaptionLabels() {
    	CaptionHandler handler = (CaptionHandler)doc.getHandler(16);
        Vector vt = handler.getAllLabel(); 
        Units.sortList(vt, true);
        return (String[])vt.toArray(new String[vt.size()]);
    }
    
    public int getCopyEnd(){
    	return copyEnd;
    }
    
    public int getCopyStart(){
    	return copyStart;
    }
    
	public int getHandlerType() {
		return 15;
	}
	
	public Vector getRefSourceVector(int refType, String label){
		if (oldType == 0 || oldType == 1) {
			int size = sourceVector.size();
			for(int i = 0; i < size; i++){
				if(sourceVector.get(i) instanceof Integer){
					int index = ((Integer)sourceVector.get(i));
					pm2.removePosition(index);
				}
			}
		}
		sourceVector.clear();
		oldType = refType;
		switch (refType) {
		case 0://编号项
			getAllBNSource();
			break;
		case 1://标题
			getAllHeadingSource();
			break;
		case 2://书签
			getAllBookmarkSource();
			break;
		case 3://脚注
			getAllNoteSource(true);
			break;
		case 4://尾注
			getAllNoteSource(false);
			break;
		default://题注
			getAllCaptionSource(label);
		}
		return sourceVector;
	}
	
    public String getRefText(int refType,Object obj){
    	switch (refType) {
		case 0:
			return getBNText(pm2.getPosition(((Integer)obj)));
		case 1:
			return getHeadingText(pm2.getPosition(((Integer)obj)));
		case 2:
			return "";
		case 3:
			return getNoteText(true, ((Integer)obj));
		case 4:
			return getNoteText(false, ((Integer)obj));
		default://题注
			return getCaptionText((Field) obj);
    	}
    }
    
    public String[] getRefTypes(){	
    	if(copyStart == 0 || pm2.getPosition(copyStart) == pm2.getPosition(copyEnd)){//复制时无引用
	    	return null;
    	}
    	// 位于图形区域但找不到对应图形时不能引用
    	if (ElementFactory.getAreaType(pm2.getPosition(copyStart)) == 5764607523034234880L
    			&& TextControl.getShapeAt(doc, pm2.getPosition(copyStart)) == null) {
    		return null;
    	}
    	String[] array;
		Vector<String> vt = new Vector<String>();
		try{
			doc.readLock();
			if(hasBN()){
				vt.add("\u7f16\u53f7\u9879");
			}
			if(hasTitle()){
				vt.add("\u6807\u9898");
			}
			vt.add("\u4e66\u7b7e");
			if(hasFootNote()){
				vt.add("\u811a\u6ce8");
			}
			if(hasEndNote()){
				vt.add("\u5c3e\u6ce8");
			}
			String[] labels = getCaptionLabelsInCopyRef();
			for(int i = 0; i < labels.length; i++){
				vt.add(labels[i]);
			}
			array = new String[vt.size()];
			vt.toArray(array);
		}finally{
			doc.readUnlock();
		}
		return array;	
    }
    
    public boolean isPasteCrossRefEnable(){
    	if(copyStart == 0 || pm2.getPosition(copyStart) == pm2.getPosition(copyEnd)){//复制时无引用
	    	return false;
    	}
    	//与getRefTypes()函数中同样处理
    	long typeKey = ElementFactory.getAreaType(pm2.getPosition(copyStart));
		if (typeKey != 5764607523034234880L
				|| TextControl.getShapeAt(doc, pm2.getPosition(copyStart)) != null) {
			return true;
		}
    	return false;
    }
    	
    private long pasteBNRef(long offset, int refType, int refPart){
    	Bookmark bookmark; //我们来源书签
    	long pbegin = pm2.getPosition(copyStart);
       	Element2 ele = doc.getParagraph(pbegin);
       	long begin = ele.getStartOffset(doc);
		long end = ele.getEndOffset(doc) - 1;
		bookmark = getBookmark(begin, end, 1);
    	int fieldType = getRefType(refType, refPart);
        return insertRef(offset, fieldType, " " + switchH, bookmark.getName());
    }
    
    private long pasteBookmarkRef(long offset, int refType, int refPart){
    	Bookmark bookmark; //我们来源书签
		long pstart = pm2.getPosition(copyStart);
		long pend = pm2.getPosition(copyEnd);
		bookmark = getBookmark(pstart, pend, 1);
    	int fieldType = getRefType(refType, refPart);
        return insertRef(offset, fieldType, " " + switchH, bookmark.getName());
    }
    
    private long pasteCaptionRef(long offset, int refType, int refPart,String label){
    	Bookmark bookmark; //我们来源书签
		long paraEndOffset;
		long paraStartOffset;

		label = label.substring(label.lastIndexOf(":")+1);//还原标签名 去掉前面字符

    	long start = pm2.getPosition(copyStart);
    	long end = pm2.getPosition(copyEnd);
    	
    	Vector<Field> ranges = new Vector<Field>();
    	fieldHandler.getSeriesFields(59, label, start, end - start, ranges, true);
		if(ranges.size() == 0){//复制范围内无题注域,直接退出
			return offset;
		}
		Field range = ranges.get(0);
		Element2 ele = doc.getParagraph(range.getStartOffset(doc));			
		paraStartOffset = ele.getStartOffset(doc);
		paraEndOffset = ele.getEndOffset(doc) - 1;
		if(refPart == 1){
			paraEndOffset = range.getEndOffset(doc);
			bookmark = getBookmark(paraStartOffset, paraEndOffset, 1);
		}else if(refPart == 2){
			paraStartOffset = range.getEndOffset(doc);
			if(paraStartOffset >= paraEndOffset){
				AwManager.showErrorKey("c10910");
				return offset;
			}
			bookmark = getBookmark(paraStartOffset, paraEndOffset, 1);
		}else if(refPart == 0 || refPart == 3 || refPart == 4){
			paraEndOffset = Math.max(paraEndOffset, range.getEndOffset(doc));//始终取大的也就是范围之后终止
			bookmark = getBookmark(paraStartOffset, paraEndOffset, 1);
		}else{
			bookmark = null;
		}
    	int fieldType = getRefType(refType, refPart);
        return (bookmark != null)? insertRef(offset, fieldType, " " + switchH, bookmark.getName()):0;
    }
    
    private long pasteEndNoteRef(long offset, int refType, int refPart){
    	Bookmark bookmark; //我们来源书签
		long text;
		long endOffset;
		ComposeElement ele;
    	long start = pm2.getPosition(copyStart);
    	long end = pm2.getPosition(copyEnd);
    	Element2[] ens = doc.getEndNotes(start, end - start);    	
		if (ens != null && ens.length != 0) {
			ele = (ComposeElement) ens[0];
			if(refPart == 1){
				text = ele.getStartOffset(doc);
				endOffset = ele.getEndOffset(doc) - 1;
			}else{
				text = ele.getLocation(doc);
				endOffset = text + 1;
			}				
		}else{
			if(refPart == 1){//引用尾注内容但尾注不存在
				AwManager.showErrorKey("c10910");
				return offset;
			}
			text = offset;
			endOffset = offset + 1;
		}
		bookmark = getBookmark(text, endOffset, 1);
    	int fieldType = getRefType(refType, refPart);
        return insertRef(offset, fieldType, " " + switchH, bookmark.getName());
    }
    
    private long pasteFootNoteRef(long offset, int refType, int refPart){
    	Bookmark bookmark; //我们来源书签
		long text;
		long endOffset;
		ComposeElement ele;
		
    	long start = pm2.getPosition(copyStart);
    	long end = pm2.getPosition(copyEnd);
    	Element2[] fns = doc.getFootNotes(start, end - start);    	
    	if(fns != null && fns.length != 0){
    		ele = (ComposeElement) fns[0];
    		if(refPart == 1){
				text = ele.getStartOffset(doc);
				endOffset = ele.getEndOffset(doc) - 1;
    		}else{
    			text = ele.getLocation(doc);
    			endOffset = text + 1;
    		}		
    	}else{
    		if(refPart == 1){//引用脚注内容但脚注不存在
    			AwManager.showErrorKey("c10910");
				return offset;
			}
    		text = offset;
    		endOffset = offset + 1;
    	}
		bookmark = getBookmark(text, endOffset, 1);
    	int fieldType = getRefType(refType, refPart);
        return insertRef(offset, fieldType, " " + switchH, bookmark.getName());
    }

    private long pasteHeadingRef(long offset, int refType, int refPart){
    	Bookmark bookmark; //我们来源书签
		long pstart;
		long pend;
    	long pbegin = pm2.getPosition(copyStart);
	    Element2 ele = doc.getParagraph(pbegin);
	    pstart = ele.getStartOffset(doc);
	    pend = ele.getEndOffset(doc) - 1;
    	bookmark = getBookmark(pstart, pend, 6);
    	int fieldType = getRefType(refType, refPart);
        return insertRef(offset, fieldType, " " + switchH, bookmark.getName());
    }
    
    public static void setCrossRefPasteState(boolean state){
    	crossRefPaste = state;
    }
    
    public static boolean getCrossRefPasteState(){
		return crossRefPaste;
	}
    
    /**
     * 自动更新位置所在的引用域<br>
     */ 
    public void autoUpdate(long offset){
        UpdateState.setUpdating(true);
        if (!TextControl.isWordType(doc.getContentType())) {
            UpdateState.setUpdating(false);
            return;
        }
        final Field range = fieldHandler.getInsideField(offset, true);
        if(range == null){
        	UpdateState.setUpdating(false);
        	return;
        }
        Bookmark bookmark = getFielBM(range);
        if(bookmark != null && bookmark.getType() == 6){
        	long start = bookmark.getStart(doc);
        	long end = bookmark.getEnd(doc);
        	Element2 echo = doc.getParagraph(start);
        	if(echo != doc.getParagraph(end)){//标题书签跨段落时截到首段末尾
        		end = echo.getEndOffset(doc) - 1;
        		bookmark.setEnd(adjustOffsetForParaEnd(end), doc);
        	}
        }
        
    	final SimpleTextView control = TextControl.getInstance().getEWord(doc);
        if(sourceDelete){ //源数据被删除
    		fieldHandler.setThreadFild(range);
			SwingUtilities.invokeLater(fieldHandler);
			sourceDelete = false;//回到正常状态
			UndoListener listener = doc.getUndoListener();
			if(listener instanceof WPUndoManager){
				((WPUndoManager)listener).discardAllEditsInCertainSheet(doc);
			}
			MainApp.getInstance().updateUndo((EUndoManager)listener);
        }else{
        	fieldHandler.update(range);
        }

        if(control != null){
        	control.getActionManager().actionEnd(control, 15);
        }
		UndoListener listener = doc.getUndoListener();
		if(listener instanceof WPUndoManager){
			((WPUndoManager)listener).discardAllEditsInCertainSheet(doc);
		}
		MainApp.getInstance().updateUndo((EUndoManager)listener);
        UpdateState.setUpdating(false);
    }
    
    /**
     * 向前跳过域隐藏的叶片
     */
    private long adjustOffsetForParaEnd(long endOffset){
    	for(;endOffset > 1; endOffset = doc.getLeafStartOffset(endOffset - 1)){
    		if (!attrStyleManager.isFieldHidden(doc.getLeaf(endOffset - 1))) {
				break;
			}
    	}
    	return endOffset;
    }
    
    public boolean canPaste(long startOffset, long endOffset){
    	if (endOffset - startOffset == 1){//范围只有一个字符时
			Element2 ele = doc.getLeaf(startOffset);
			if (ele != null) {
				int shapeId = attrStyleManager.getAutoshape(ele
						.getAttributes());
				ShapeObject shape = SolidLinkUtils.getSolidAt(doc, shapeId);
				if (shape != null) {
					int layout = shape.getLayoutType();
					int wrapType = shape.getWrapTextType();
					if (layout == 6
							&& wrapType == 2) {
						return false;
					}
				}
			}
		}
    	return true;
	}
    
    
    /**
     * 释放资源
     */
    @Override
    public void dispose() {
    	doc = null;
		docAttr = null;
		crossRefOption = null;
		bookmarkHandler = null;
		fieldHandler = null;
		attrStyleManager = null;
		updateManager = null;
		sourceVector = null;
		pm2 = null;
		buffer = null;
    }
    
    /**
     * 把各类交叉引用信息写入到crossRefOption 对象,并返回插入域的末尾位置.<br>
     * @param crossRefOption 交叉引用对象
     * @param offset 插入交叉引用内容的位置
     * @return 插入交叉引用内容后的新位置(即插入域末尾位置)
     */
	public long insertCrossRef(CrossRefOption crossRefOption, long offset) {
		this.crossRefOption = crossRefOption; 
		switch (crossRefOption.getKind()) {
		case 0: // 引用编号项
			return insertBNRef(offset);
		case 1: // 引用标题
			return insertHeadingRef(offset);
		case 2: // 引用书签
			return insertBookmarkRef(offset);
		case 3: // 引用脚注
			return insertFootNoteRef(offset);
		case 4: // 引用尾注
			return insertEndNoteRef(offset);	
		default:			
			// 引用题注
			return insertCaptionRef(offset);
		}
	}
    
    /**
     * 注册到更新管理器中<br>
     */
    public void registerAutoUpdate(Field range, int bookName){
    	Bookmark _boommakr = getFielBM(range);
    	if(_boommakr == null){
    		return;
    	}
    	//当书签起始和终止位置相等时不注册
    	if (_boommakr.getStart(doc) == _boommakr.getEnd(doc)) {
			return;
		}
    	long starti = range.getStartOffset(doc);
    	long endo = range.getEndOffset(doc);
    	int a = _boommakr.getStart();
    	int b = _boommakr.getEnd();
    	boolean all = false;// 更新后是否更新全部对象
    	if(updateManager == null){
    		updateManager = TextControl.getInstance().getEWord(doc).getUpdatemanager();
    	}
		long end = range.getResultEnd(doc);
		String t = doc.getTextString(starti, end - starti);
        ShapeObject chart = PasteLinkUtils.getActiveLinkObject();
        ClipItem data = ClipboardHelper.getCurrentItem();

        ShapeObject shape = null;
        if(data == null){//不是粘贴
        	shape = TextControl.getShapeAt(doc, doc.getPosition(a));
        }else{
        	if(data.getData() instanceof WPClipItemInfo){
        		shape = ((WPClipItemInfo)data.getData()).sobj;
        	}
        }
        if(bookName == 73 
				&& !FieldUtility.hasSwitch(t, switchR, true)
				&& !FieldUtility.hasSwitch(t, switchN, true)
				&& !FieldUtility.hasSwitch(t, switchW, true)
				&& !FieldUtility.hasSwitch(t, switchP, true)){
			all = true;  
		}
		updateManager.pasteSelection(shape, a, b, chart, starti, endo, 7, all);
    }
    
    private String buildSwitchs(String dsw){
    	//引用构造域字符串逻辑
    	if(crossRefOption.isRelPos()){
    		dsw += " " + switchP;
    	}
    	if(crossRefOption.isHyperlink()){
    		dsw += " " + switchH;
    	}
    	return dsw.equals("") ? dsw : (" " + dsw);
    }
    
    /**
     * 获取文档中所有的具有引用条件的编号项.<br>
     */
	private void getAllBNSource() {
		Element2[] eles = getParagraphs();
		long ppos;
		for (int i = 0; i < eles.length; i++) {
			ppos = eles[i].getStartOffset(doc);
			if (BNUtility.hasListForCrossref(doc, attrStyleManager, eles[i])) {// 存在编号项
				int offset = pm2.addPosition(ppos, true);
				sourceVector.add(Integer.valueOf(offset));
			}
		}
	}
    
    /**
     * 根据当前文档隐藏指令添加所有的书签到集合中
     */
    private void getAllBookmarkSource(){
    	Bookmark [] bookmarks;
    	String name;
    	if(BookmarkData.isShowHidden()){
    		bookmarks = bookmarkHandler.getBookmarks();
    	}else{
    		bookmarks = bookmarkHandler.getNotHideBookmark();
    	}
    	if(bookmarks != null){
    		for(int i = 0, length = bookmarks.length; i < length; i++){
        		name = bookmarks[i].getName();
        		sourceVector.add(name);
        	}
    	}
    }
   
    /**
     * 根据标签提供所有的题注域的集合
     */
    private void getAllCaptionSource(String label){
    	Vector<Field> vector = new Vector<Field>();
    	long start = doc.getAreaStartOffset(0);
	    long endOffset = doc.getAreaEndOffset(0);
    	vector = fieldHandler.getSeriesFields(59, label, start, endOffset - start, vector, true);
    	if(vector != null){
	    	Field [] ranges = vector.toArray(new Field[vector.size()]);
	    	for(int i = 0; i < ranges.length; i++){
	    		sourceVector.add(ranges[i]);
	    	}
    	}
    }
    
    /**
     * 获取所有标题并添加到集合中
     */
    private void getAllHeadingSource(){
    	Element2[] eles = getParagraphs();    	
    	long ppos;
    	for(int i = 0; i < eles.length; i++){
    		AttributeSet2 left = eles[i].getAttributes();
    		int sty = attrStyleManager.getBasedStyle(left);
    		if(sty > 9 || sty < 1 || !isValidParaRef(eles[i])){
    			continue;//过滤非标题样式或无可引用文字的段落
    		}
    		ppos = eles[i].getStartOffset(doc);
			int offset = pm2.addPosition(ppos, true);
    		sourceVector.add(Integer.valueOf(offset));
    	}    	
    }
    
    private Element2[] getParagraphs(){
    	ArrayList<Element2> paras = new ArrayList<Element2>();
    	long bgin = doc.getAreaEndOffset(0);
    	long start = 0;
    	bgin = bgin -1;
    	while(start <= bgin){
    		Element2 ele = doc.getParagraph(start);
    		start = ele.getEndOffset(doc);
    		int specialType = attrStyleManager.getParaSpecialType(ele.getAttributes());
    		if(specialType == -48
					|| specialType == 1){
    			continue;//跳过特殊段落
    		}else{
    			paras.add(ele);
    		}
    	}
    	return (Element2[]) paras.toArray(new Element2[paras.size()]);
    }
    
    private Element2[] getLeafs(long start, long count) {
		ArrayList<Element2> paras = new ArrayList<Element2>();
		long endo = start + (count > 0 ? count - 1 : 0);
		Element2 ele;
		for (long pos = doc.getLeafStartOffset(start); pos <= endo; pos += ele.getLength(doc)) {
			ele = doc.getLeaf(pos);
			paras.add(ele);
		}
		return (Element2[]) paras.toArray(new Element2[paras.size()]);
	}
    
    /**
     * 获取所有脚注或者尾注添加到集合中
     */
    private void getAllNoteSource(boolean foot){
    	int length;
		if(foot){//脚注
			length = doc.getFootNoteCount();
		}else{
			length = doc.getEndNoteCount();
		}
		for(int i = 0; i < length; i++){
			sourceVector.add(Integer.valueOf(i));
		}
    }
    
    /**
     * 查找范围与类型相符的书签,没有则新建隐藏书签<br>
     */
    private Bookmark getBookmark(long start, long end, int type){
    	Bookmark [] bookmarks = bookmarkHandler.getBookmarks();
    	if(bookmarks == null){
    		return bookmarkHandler.createHideBookmark(start, end, type);
    	}
    	if(type == 1){
	    	for (int i = 0; i < bookmarks.length; i++) {
				// 起点终点相同,且类型相符
				if((bookmarks[i].getStart(doc) == start)
						&&(bookmarks[i].getEnd(doc) == end)
						&&((bookmarks[i].getType() == type)
						|| (bookmarks[i].getType() == 0))){
					return bookmarks[i];
				}
	    	}
	    	//如果都不是,则新建自已的书签
	    	return bookmarkHandler.createHideBookmark(start, end, type);
    	}else if(type == 6){        	
        	for (int i = 0; i < bookmarks.length; i++) {
				// 起点终点相同,且是标题书签
        		if((bookmarks[i].getStart(doc) == start)
        				&&(bookmarks[i].getEnd(doc) == end)
        				&& (bookmarks[i].getType() == type)){
					return bookmarks[i];
				}
	    	}
	    	//如果都不是,则新建自已的书签
	    	return bookmarkHandler.createHideBookmark(start, end, type);
    	}
    	
    	return null;
    }
    
    /**
     * 获取可以引用的题注标签
     * @return 题注信息集合. String[] 集合
     */
    private String []getCaptionLabelsInCopyRef(){
    	long start = pm2.getPosition(copyStart);
    	long end = pm2.getPosition(copyEnd);
    	String[] base = getCaptionLabels();
    	String[] array;
    	Vector<String> vt = new Vector<String>();
    	Vector<Field> ranges = new Vector<Field>();
    	for(int i = 0; i < base.length; i++){
			fieldHandler.getSeriesFields(59, base[i], start, end - start, ranges, true);
			if(ranges.size() == 0){//该题注在被引用无域
				continue;
			}else{
				vt.add("\u9898\u6ce8:" + base[i]);
			}
		}
		array = new String[vt.size()];
		vt.toArray(array);
		return array;
    }
   
    private String getViewString(StringBuffer buffer, long start, long end){
    	buffer.append(TextControl.getPlainText(doc, start, end, VIEW_TEXT_LENGTH));
		return buffer.toString();
    }
	
    /**
     * 判断最终的复制结果中编号项包含标记
     * @return 包含则返回true
     */
    private boolean hasBN(){
    	long pstart = pm2.getPosition(copyStart);
    	Element2 pele = doc.getParagraph(pstart);
    	return BNUtility.hasListForCrossref(doc, attrStyleManager, pele);
    }
   
    /**
     * 判断复制结果中含有尾注
     * @return 有则true
     */
    private boolean hasEndNote(){
    	long start = pm2.getPosition(copyStart);
    	long end = pm2.getPosition(copyEnd);
    	Element2[] ens = doc.getEndNotes(start, end - start);
    	if(ens.length != 0){//具有尾注
    		return true;
    	}
    	return false;
    }
    
    /**
     * 判断复制结果中含有脚注
     * @return 有则true
     */
    private boolean hasFootNote(){
    	long start = pm2.getPosition(copyStart);
    	long end = pm2.getPosition(copyEnd);
    	Element2[] fns = doc.getFootNotes(start, end - start);
    	//具有脚注
    	if(fns.length != 0){
    		return true;
    	}
    	return false;
    }
    
    /**
     * 判断复制起始处的段落是否为标题样式<br>
     * @return 有则true
     */
    private boolean hasTitle(){
    	long start = pm2.getPosition(copyStart);
    	Element2 ele = doc.getParagraph(start);
    	AttributeSet2 atts = ele.getAttributes();
    	int sty = attrStyleManager.getBasedStyle(atts);
    	//具有标题样式
    	if(sty > 9 || sty < 1){
    		return false;
    	}
    	return true;
    }
    
    /**
     * 插入编号项<br>
     * @param offset 插入的位置
     * @return 插入后文字末尾的位置
     */
    private long insertBNRef(long offset){
    	long bbegin;
    	long bend;
    	
    	int pos = ((Integer)sourceVector.get(crossRefOption.getIndex()));
    	long pbegin = pm2.getPosition(pos);
    	
    	Element2 ele = doc.getParagraph(pbegin);
    	bbegin = ele.getStartOffset(doc);
		bend = ele.getEndOffset(doc) - 1;
		Bookmark bookmark = getBookmark(bbegin, bend, 1);
    	
		String switchs = buildSwitchs("");

    	//根据我们的选择构造一个域字符串逻辑
        return insertRef(offset, getRefType(crossRefOption.getKind(), crossRefOption.getPart()), switchs, bookmark.getName());
    }
    
    /**
     * 插入书签<br>
     * @param offset 插入的位置
     * @return 插入后文字末尾的位置
     */
    private long insertBookmarkRef(long offset){
    	String bookmarkName = ((String)sourceVector.get(crossRefOption.getIndex()));
    	//根据我们的选择构造一个域字符串逻辑
    	String switchs = buildSwitchs("");
        return insertRef(offset, getRefType(crossRefOption.getKind(), crossRefOption.getPart()), switchs, bookmarkName);
    }
    
    /**
     * 插入题注<br>
     * @param offset 插入的位置
     * @return 插入后的新位置
     */
    private long insertCaptionRef(long offset){ 
    	Field range = (Field) sourceVector.get(crossRefOption.getIndex());
    	Element2 ele = doc.getParagraph(range.getStartOffset(doc));
		long paraStartOffset = ele.getStartOffset(doc);
		long paraEndOffset = ele.getEndOffset(doc) - 1;		

    	Bookmark bookmark; //自己根据题注信息构造一个书签
    	  
    	 int refPart = crossRefOption.getPart();
    	 if(refPart == 1){//仅题注标签和编号
	    		paraEndOffset = range.getEndOffset(doc);
	    		bookmark = getBookmark(paraStartOffset, paraEndOffset, 1);
		 }else if(refPart == 2){//题注标号之后的文字
	    		paraStartOffset = range.getEndOffset(doc);
	    		if(paraStartOffset >= paraEndOffset){
	    			AwManager.showErrorKey("c10910");
	    			return offset;
	    		}
	    		bookmark = getBookmark(paraStartOffset, paraEndOffset, 1);
		 }else if(refPart == 0 || refPart == 3 || refPart == 4){//整个题注
	    		paraEndOffset = Math.max(paraEndOffset, range.getEndOffset(doc));//始终取大的也就是范围之后终止
	    		bookmark = getBookmark(paraStartOffset, paraEndOffset, 1);
		 }else{
			 bookmark = null;
		 }
    	
    	//引用构造域字符串逻辑
    	String switchs = buildSwitchs("");
    	int fieldType = getRefType(crossRefOption.getKind(), crossRefOption.getPart());
        return (bookmark != null)? insertRef(offset, fieldType, switchs, bookmark.getName()):0;
    }
    
    /**
     * 插入尾注<br>
     * @param offset 插入的位置
     * @return 插入后文字末尾的位置
     */
    private long insertEndNoteRef(long offset){
    	Bookmark bookmark; //我们来源书签
		long text;
		long endOffset;
		ComposeElement ele;
    	int pos = ((Integer)sourceVector.get(crossRefOption.getIndex()));

    	ele = (ComposeElement) doc.getEndNoteElement(pos);    	
		if (crossRefOption.getPart() == 1) {
			if(ele != null){
				text = ele.getStartOffset(doc);
				endOffset = ele.getEndOffset(doc) - 1;
			}else{
				AwManager.showErrorKey("c10910");
				return offset;
			}
		}else{
			text = ele == null? offset: ele.getLocation(doc);
			endOffset = text + 1;
		}
		bookmark = getBookmark(text, endOffset, 1);
    	//根据我们的选择构造一个域字符串逻辑
    	String switchs = buildSwitchs("");
    	int fieldType = getRefType(crossRefOption.getKind(), crossRefOption.getPart());
        return insertRef(offset, fieldType, switchs, bookmark.getName());
    }
    
    /**
     * 插入脚注<br>
     * @param offset 插入的位置
     * @return 插入后文字末尾的位置
     */
    private long insertFootNoteRef(long offset){
    	Bookmark bookmark; //我们来源书签
		long text;
		long endOffset;
		ComposeElement ele;
    	int pos = ((Integer)sourceVector.get(crossRefOption.getIndex()));  	

		ele = (ComposeElement) doc.getFootNoteElement(pos);
		if (crossRefOption.getPart() == 1) {
			if(ele != null){
				text = ele.getStartOffset(doc);
				endOffset = ele.getEndOffset(doc) - 1;
			}else{
				AwManager.showErrorKey("c10910");
				return offset;
			}
		}else{
			text = ele == null ? offset: ele.getLocation(doc);
			endOffset = text + 1;
		}		
		bookmark = getBookmark(text, endOffset, 1);
    	//根据我们的选择构造一个域字符串逻辑
    	String switchs = buildSwitchs("");
    	int fieldType = getRefType(crossRefOption.getKind(), crossRefOption.getPart());
        return insertRef(offset, fieldType, switchs, bookmark.getName());
    }
    
    /**
     * 插入标题<br>
     * @param offset 插入的位置
     * @return 插入后文字末尾的位置
     */
    private long insertHeadingRef(long offset){
    	Bookmark bookmark; //我们来源书签
    	long pstart;
    	long pend;
  	
    	int pos = ((Integer)sourceVector.get(crossRefOption.getIndex()));
    	long pbegin = pm2.getPosition(pos);
    	Element2 ele = doc.getParagraph(pbegin);
    	pstart = ele.getStartOffset(doc);
    	pend = ele.getEndOffset(doc) - 1;
    	String switchs = buildSwitchs("");
    	int refType = crossRefOption.getKind();
    	int refPart = crossRefOption.getPart();
    	if(pstart >= pend && refPart == 0){//空标题不能引用文字
    		AwManager.showErrorKey("c10910");
    		return offset;
    	}
    	bookmark = getBookmark(pstart, pend, 6);

    	//根据我们的选择构造一个域字符串逻辑
        return insertRef(offset, getRefType(refType, refPart), switchs, bookmark.getName());
    }
    
    /**
     * 根据类型插入对应的引用域<br>
     * @param refType getRefType得到的类型<br>
     * @param switchs 根据选择构造的域开关字符串<br>
     * @param bookmark 引用的书签名<br>
     * @return 域的末尾位置,类型无效时为-1
     */
    private long insertRef(long offset, int refType, String switchs, String bookmark){
    	int fieldType = 70;
    	String textType = "NoteRef";
        switch (refType) {
        case 0:
        	textType = "PageRef";
        	fieldType = 71;
            break;
        case 1:
        	switchs = " " + switchP + switchs;
        	fieldType = 73;
        	textType = "Ref";
            break;
        case 2:
        	switchs = " " + switchR + switchs;
        	fieldType = 73;
        	textType = "Ref";
            break;
        case 3:
        	switchs = " " + switchN + switchs;
        	fieldType = 73;
        	textType = "Ref";
            break;
        case 4:
        	switchs = " " + switchW + switchs;
        	fieldType = 73;
        	textType = "Ref";
            break;
        case 5:
        case 6:
        case 11:
        case 12:
        case 13:
        case 14:
        	fieldType = 73;
        	textType = "Ref";
            break;
        case 7:
        case 9:
            break;
        case 8:
        case 10:
        	switchs = " " + switchF + switchs;
            break;
        default:
        	textType = null;
        	fieldType = -1;
        	break;
        }
        
        if(fieldType == -1 || textType == null){
        	return -1;
        }else{
        	String code = textType + " " + bookmark + switchs;
        	Field fr = fieldHandler.insertField(offset, fieldType, code);
	        return fr.getEndOffset(doc);
        }
    }
    
    private void insertViewString(long bstart, long bend, long offset, int type){
    	if(bstart == bend){//如果对象为空的,则不处理
    		return;
    	}
    	Element2[] eles = getLeafs(bstart, bend - bstart);
    	long eEnd = doc.getLeafEndOffset(bstart);
    	long aKindOffset = ElementFactory.getAreaType(offset);
		//插入点与源在同一区域且在源之前时,源位置随插入后移
		boolean equal = aKindOffset == ElementFactory.getAreaType(eEnd) && offset < eEnd
				&& (aKindOffset != 5764607523034234880L || (aKindOffset == 5764607523034234880L
				&& (int)((offset & 0xfffffffffffffffL) >> 32) == (int)((0xfffffffffffffffL & eEnd) >> 32)));
    	long start = insertViewStringForHalfLeaf(bstart, bend <= eEnd ? bend : eEnd, eles[0], offset, type);
    	if(equal){
    		long delta = start - offset;
    		eEnd += delta;
    		bend += delta;
    	}
    	long eEndStart;
    	long next;
    	for(int i = 1; i < eles.length - 1; i++){
    		eEndStart = eEnd;
    		eEnd += eles[i].getLength(doc);     			   
    		next = insertViewStringForHalfLeaf(eEndStart, eEnd, eles[i], start, type);
    		if(equal){
    			long delta = next - start;
    			eEnd += delta;
        		bend += delta;
    		}
    		start = next;
    	}
    	if(eles.length > 1){
	    	insertViewStringForHalfLeaf(doc.getLeafStartOffset(bend - 1), bend, eles[eles.length - 1], start, type);
    	}
    }
    
    /**
     * 只针对文档结构中一叶片中的一部分来说<br>
     * @param start 属于当前片段的起始位置
     * @param end 属于当前片段的终止位置
     * @param leaf 当前片段
     * @param offset 文档中新位置
     * @param type 文字格式
     * @return 新位置
     */
    private long insertViewStringForHalfLeaf(long start, long end, Element2 leaf, long offset, int type){
    	long eStart = doc.getLeafStartOffset(start);
    	long eEnd = doc.getLeafEndOffset(start);
    	if((start < eStart) || (end > eEnd)){
    		return offset;
    	}
    	int mstart = (int)(start - eStart);
    	int mend = (int)(end - eStart);
    	if(attrStyleManager.isHidden(leaf.getAttributes()) 
    			|| attrStyleManager.isFieldHidden(leaf.getAttributes())){//移除隐藏
    		return offset;//隐藏文字为空不显示
    	}
    	if (attrStyleManager.getNoteType(leaf.getAttributes()) != 0) {//移除脚尾注的引用
			return offset;
		}
    	int shapeId = attrStyleManager.getAutoshape(leaf.getAttributes());
		ShapeObject shape = SolidLinkUtils.getSolidAt(doc, shapeId);
		if (shape != null) {
			if (shape.getLayoutType() == 6) {//嵌入式图形直接复制粘贴
				long lastKey = ElementFactory.getAreaType(offset);
				if ((lastKey == 4611686018427387904L || lastKey == 3458764513820540928L
						|| lastKey == 5764607523034234880L) && !WPShapeUtil.canConsiderAsPic(shape)) {
					return offset;	 
				}
				
				ClipItem clip = ClipboardHelper.newItem();
				doc.copy(start, end - start, clip);
				CrossRefHandler.setCrossRefPasteState(true);
				doc.paste(offset, clip);
				CrossRefHandler.setCrossRefPasteState(false);
				Element2 ele = doc.getLeaf(offset);
				long lineEnd = ele.getLength(doc);
				AttributeSet2 atts = getResultAttr(new ESimpleAttributeSet(ele.getAttributes(), doc).toAttributeSet());
				doc.setLeafAttributes(offset, lineEnd, atts);
				offset += lineEnd;
			}
			return offset;
		} 
		char[] chars = ((Text)leaf).getChars();
    	String t = new String(chars, mstart, mend - mstart);
    	//需要格式化样式的处理
    	t = FieldUtility.getFormatedText(type, t);
    	//判断该复制源是否为下拉域 
    	FieldHandler fh = (FieldHandler) doc.getHandler(4);
		Field range = fh.getInsideField(start, true);
		if(range != null && FormFieldHandler.isDropDownField(range)){//是下拉表域
			t = FormFieldHandler.getDropDownItems(range, doc.getAuxSheet().getParent().getSharedAttrLib());
		}
    	ESimpleAttributeSet atts = new ESimpleAttributeSet(leaf.getAttributes(), doc).toAttributeSet();
    	PinYinInfo pinyin = ((WPStyleManager) doc.getAttributeStyleManager()).getPinYin(atts);
    	if (pinyin!= null) {
    		PinYinInfo info = (PinYinInfo) pinyin.clone();
    		((WPStyleManager) doc.getAttributeStyleManager()).setPinYin(atts, info);
		}
    	attrStyleManager.setTarget(atts, 0);
    	if(attrStyleManager.getHyperLink(atts) != null){
    		atts.setFlags(32728);
    	}
		if (attrStyleManager.getBasedStyle(atts) == 85) {
			attrStyleManager.setBasedStyle(atts, Integer.MIN_VALUE);
		}
    	AttributeSet2 result = getResultAttr(atts);
        doc.insertString(offset, t, result);
    	return offset + t.length();
    }
    
    /**
     * 判断段落是否含有编号或可引用的文字<br>
     * @param para 要判断的段落
     * @return 可引用时为true
     */
    private boolean isValidParaRef(Element2 para){
    	if(BNUtility.hasListInPara(doc, attrStyleManager, para)){
    		return true;
    	}
    	long endo;
    	Element2 ele;
    	long offset = para.getStartOffset(doc);
    	long count = para.getLength(doc);
    	if(count == 0){
    		return false;
    	}
    	endo = offset + count - 1;
    	long start = doc.getLeafStartOffset(offset);
    	while (start < endo) {
			ele = doc.getLeaf(start);
			if(attrStyleManager.isHiddenForView(ele, para, docAttr, false)){//隐藏文字不记录
				start += ele.getLength(doc);
				continue;
    		}
			if(hasValidChar(ele)){
				return true;
			}
			start += ele.getLength(doc);
		}	
    	return false;
    }
    
    private boolean hasValidChar(Element2 ele){
    	char[] cs;
    	cs = ele.getText().toCharArray();
		for (int m = 0; m < cs.length; m++) {
			if (cs[m] >= ' ') {
				return true;
			}
		}
    	return false;
    }
    
    /**
     * 根据类型名插入交叉引用
     */
	public void mInsertCrossref(String type, int refPart,
			int vEleIndex, boolean hyperlink, boolean relPos,
			long uOffset) {
    	int refType;
        if("\u7f16\u53f7\u9879".equalsIgnoreCase(type)){
        	refType = 0;
        }else if("\u6807\u9898".equalsIgnoreCase(type)){
        	refType = 1;
        }else if("\u4e66\u7b7e".equalsIgnoreCase(type)){
        	refType = 2;
        }else if("\u811a\u6ce8".equalsIgnoreCase(type)){
        	refType = 3;
        }else if("\u5c3e\u6ce8".equalsIgnoreCase(type)){
        	refType = 4;
        }else{
        	refType = 5;
        }
		this.getRefSourceVector(refType, type);
		this.crossRefOption = new CrossRefOption(type, refType, refPart, vEleIndex, hyperlink, relPos);
		this.insertCrossRef(crossRefOption, uOffset);
	}
	
    public long pasteCrossRef(String type, int part, long offset){
    	if(copyStart == 0 || pm2.getPosition(copyStart) == pm2.getPosition(copyEnd)){//复制时无引用
	    	return offset;
    	}	
    	// 位于图形区域但找不到对应图形时不能引用
		if (ElementFactory.getAreaType(pm2.getPosition(copyStart)) == 5764607523034234880L
				&& TextControl.getShapeAt(doc, pm2.getPosition(copyStart)) == null) {
			return offset;
		}
    	
    	int refType;
    	if("\u7f16\u53f7\u9879".equals(type)){
    		refType = 0;
    	}else if("\u6807\u9898".equals(type)){
    		refType = 1;
    	}else if("\u4e66\u7b7e".equals(type)){
    		refType = 2;
    	}else if("\u811a\u6ce8".equals(type)){
    		refType = 3;
    	}else if("\u5c3e\u6ce8".equals(type)){
    		refType = 4;
    	}else{
    		refType = 5;
    	}
    	switch (refType) {
		case 0:
			return pasteBNRef(offset, refType, part);
		case 1:
			return pasteHeadingRef(offset, refType, part);
		case 2:
			return pasteBookmarkRef(offset, refType, part);
		case 3:
			return pasteFootNoteRef(offset, refType, part);
		case 4:
			return pasteEndNoteRef(offset, refType, part);
		default:
			return pasteCaptionRef(offset, refType, part, type);
		}
    }
    
    public void setCopyEnd(int end){
    	copyEnd = end;
    }
    
    public void setCopyStart(int start){
    	copyStart = start;
    }
    
}

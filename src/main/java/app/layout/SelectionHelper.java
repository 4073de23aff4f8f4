package app.layout;

import emo.commonkit.FillPaintKit;
import emo.commonkit.font.DefaultFontName;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameHelper;
import emo.commonkit.font.FontUtil;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.graphics.wordart.WordArt;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class SelectionHelper extends FontNameHelper {
	
	
	public static void fixFontNames(Document2 doc, AttributeSet2 attr, String text) {
		
		if (replacing)
			return;
		if (text == null || text.length() == 0 || attr == null)
			return;
		
		if (text.length() == 1 && text.charAt(0) == '\u000b')
			return;
		
		if (!(attr instanceof ESimpleAttributeSet))
			return;
		
		WPStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
		String fn = manager.getAsiaName(attr);
		if (DefaultFontName.DEFAULT_FONT.equals(fn)) {
			manager.setAsiaName((ESimpleAttributeSet) attr, "宋体");
		}
		
		char ch = text.charAt(0);
		int style = manager.getBoldItalicType(attr);
		
		if (FontUtil.isAsianChar(ch, true)) { // 东亚语言（包括中文、日文、韩国）
			
			String asiaName = manager.getAsiaName(attr);
			
			
			if (FontUtil.needsFarEastScript(ch)) {
					manager.setFarEastScript((ESimpleAttributeSet) attr, FontUtil.FAR_EAST_SCRIPT);
				manager.setLatinName((ESimpleAttributeSet) attr, asiaName);
			}
			
			boolean fontTester = FontFileParseKit.canDisplay(asiaName, style, ch);
			
			if(!fontTester) {	
				if (FontUtil.isKoreanChar(ch) || FontUtil.isKoreanJamo(ch))
						manager.setAsiaName((ESimpleAttributeSet) attr, "Batang");	
				else if (FontUtil.isSymbolChar(ch)) {
						manager.setAsiaName((ESimpleAttributeSet) attr, DefaultFontName.SYMBOL_FONT);
						manager.setLatinName((ESimpleAttributeSet) attr, DefaultFontName.SYMBOL_FONT);
						manager.setFarEastScript((ESimpleAttributeSet) attr, FontUtil.FAR_EAST_SCRIPT);
				} else
						manager.setAsiaName((ESimpleAttributeSet) attr, Theme.fontFamilies[0]);
				
			}
		} else {
			String latinName = manager.getLatinName(attr);
			if (FontUtil.isSymbolFont(latinName)) {
				if (ch > 0xFF && (ch & 0xFF00) != 0xF000)
					manager.setLatinName((ESimpleAttributeSet) attr, Theme.fontFamilies[2]);
			} else {
				boolean fontTester = FontFileParseKit.canDisplay(latinName, style, ch);
				if(!fontTester)
					manager.setLatinName((ESimpleAttributeSet) attr,Theme.fontFamilies[2]);
				
			}
		}
		
		if (FontUtil.isComplexScript(text, 0)){
				// 复杂脚本
			if (TextControl.isComplexScriptType(doc.getContentType())){
				String asiaName = manager.getLatinName(attr);
				manager.setComplexTextName((ESimpleAttributeSet) attr, asiaName);
			}else {
					((WPStyleManager) doc.getAttributeStyleManager()).setFarEastScript((ESimpleAttributeSet) attr, FontUtil.FAR_EAST_SCRIPT);
			}
		}
		
	}
	
	
	public static int adjustCaretForComment(SimpleTextView view, Document2 doc, SelectionHandler caret, long start, long end){
		
		CommentHandler h = (CommentHandler) doc.getHandler(3);
		ShapeObject[] objs = h.getWordComments(start, end);
		
		long commentBegin = 0, commentEnd =0;
		if(objs != null && objs.length > 0){
			commentBegin = doc.getPosition(objs[0].getWpCommentStart());
			commentEnd = doc.getPosition(objs[0].getWpCommentEnd());
		}
		int jump = 0;
		
		if(end >= commentEnd){
			if(commentEnd - commentBegin == 1){
				caret.moveCaret(commentEnd);
				if(start != commentBegin){
					caret.jumpTo(commentEnd + 1);
					jump = 1;
				} else
					caret.jumpTo(commentEnd);
			}else {
				caret.moveCaret(start);
				if(commentBegin != commentEnd)
					caret.jumpTo(commentEnd);
				else 
					caret.jumpTo(end);
			}
			
		}
		
		
		
		return jump;
		
	}
	
	
	/** Drops the view's object selection (selected shapes), as before shapes are removed. */
	public static void clearSelection(SimpleTextView view) {
		if (view != null && view.getMediator() != null) {
			view.getMediator().deSelectAll();
		}
	}

	public static void expandSelectionToLeaf(SimpleTextView m_text){
		
		long[] selectionArray = m_text.getSelectionArray();
		m_text.initActiveCompoundEdit();
		
		if (selectionArray == null)
			return;
		
		long start = selectionArray[2], end = selectionArray[3];
		
		SelectionHandler caret = m_text.getCaret();
		Document2 doc = m_text.getDocument();
		
		Element2 pa = doc.getParagraph(start);
		long fullStart;
		Element2 leaf = doc.getLeaf(start);
		WPStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
		boolean filed = manager.isField(leaf);
		boolean link = manager.getHyperLink(leaf) != null;
		boolean pinYin = manager.getPinYin(leaf) != null;
		if ((filed || link || pinYin) && !manager.isUnitedChar(leaf)) {
			fullStart = doc.getLeafStartOffset(start);
			long fullEnd = doc.getLeafEndOffset(start);
			if (fullStart == fullEnd) {
				fullEnd = doc.getLeafEndOffset(start - 1);
			}
			if (fullStart == start)
				if (fullEnd <= end)
					end = start;
			}
		else {
			end = doc.getLeafEndOffset(start);
			if (end <= selectionArray[3]) {
				Element2 nextLeaf = doc.getLeaf(end + 1);
				if ((!manager.isField(nextLeaf))
						&& (!manager.isUnitedChar(nextLeaf))) {
					long fullEnd = pa.getEndOffset(doc);

					if (end < fullEnd && selectionArray[3] < fullEnd)
						end = selectionArray[3];
					else
						end = fullEnd - 1L;
				}

			} else {
				end = selectionArray[3];
				long endPosition = end - 1L;
				char ch = doc.getChar(endPosition);
				if ((ch >= '\n') && (ch <= '\017'))
					end = endPosition;
			}
		}
		
		
		fullStart = start;
		long fullEnd = end;
		long len = end - start;
		
		Element2[] endNotes = TextUtils2.getEndNotes(doc, start, len);
		Element2[] footNotes = TextUtils2.getFootNotes(doc, start, len);
		long endNoteStart = -1L;
		long footNoteStart = -1L;
		boolean found = false;
		if ((endNotes != null) && (endNotes.length > 0)) {
			endNoteStart = ((ComposeElement) endNotes[0]).getLocation(doc);
			found = true;
		}
		if ((footNotes != null) && (footNotes.length > 0)) {
			footNoteStart = ((ComposeElement) footNotes[0]).getLocation(doc);
			found = true;
		}
		if (found) {
			if (endNoteStart < 0L)
				endNoteStart = -1L;
			if (footNoteStart >= 0L)
				endNoteStart = Math.min(endNoteStart, footNoteStart);
			if (endNoteStart >= 0L)
				fullEnd = endNoteStart;
		}
		// 查找选区内第一个脚注或尾注
		ElementCursor cursor = doc.getLeafPath(start);
		ElementCursor mark = cursor;
		long offset = -1L;
		while ((cursor != null) && (cursor.getPosition() <= fullEnd)) {
			Element2 cur = cursor.getCurrent();
			if (doc.getAttributeStyleManager().getNoteType(cur) != 0) {
				offset = cursor.getStartOffset3();
				break;
			}
			cursor = cursor.next();
			if (cursor != null)
				mark = cursor;
		}
		ElementCursor.recycle(mark);
		if (offset != -1L) {
			if (offset < fullStart)
				fullStart = offset;
			fullEnd = offset;
		}
		if (link) {
			if (filed){
				caret.moveCaret(fullStart);
				return;
			}
			if (ElementUtil.getColumnCount(doc.getAuxSheet(), 65) > 0){
				adjustCaretForComment(m_text, doc, caret, fullStart, fullEnd);
				return;
			}
			caret.moveCaret(fullStart);
			if (fullStart != fullEnd)
				caret.jumpTo(fullEnd);

		} else {
			if (ElementUtil.getColumnCount(doc.getAuxSheet(), 65) > 0){
				adjustCaretForComment(m_text, doc, caret, fullStart, fullEnd);
			}
			else {
				caret.moveCaret(fullStart);
					if (fullStart != fullEnd)
						caret.jumpTo(fullEnd);
			}
		}
	}
	
	
	
	public static void beginCompoundEdit(SimpleTextView m_text){
		m_text.initActiveCompoundEdit();
	}
	
	
	private static String getSelectedTextSnippet(SimpleTextView control) {
		WPDocument document = (WPDocument) control.getDocument();
		STAttrStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
		long selectionStart = control.getSelectionStart();
		AttributeSet2 leafAttr = document.getLeaf(selectionStart).getAttributes();
		AttributeSet2 paragraphAttr = document
				.getParagraph(selectionStart).getAttributes();
		ESegment segment = ElementFactory.getSegment(document, selectionStart, control.getSelectionEnd() - selectionStart);
		String snippet = segment != null ? segment.toString() : "";
		if (snippet.length() > 1) {
			boolean isFareastLang = styleManager.isFarEastScript(leafAttr,
					paragraphAttr);
			String firstChar = snippet.substring(0, 1);
			String secondChar = snippet.substring(1, 2);

			if (FontUtil.isAsianChar(firstChar.charAt(0), isFareastLang)
					|| FontUtil.isAsianChar(secondChar.charAt(0),
							isFareastLang)) {
				// 如果头两个选中字符有任一个为东亚字符，则取首字符
				snippet = firstChar;
			} else {
				// 取前两个字符
				snippet = snippet.substring(0, 2);
			}
		}

		snippet = snippet.replaceAll("[\t\n\r]", " ");
		return snippet;
	}
	
	
	public static List getCircledCharInfo(SimpleTextView control){
		long[] selectionArray = control.getSelectionArray2();
		WPDocument document = (WPDocument) control.getDocument();
		WPStyleManager manager = (WPStyleManager) document.getAttributeStyleManager();
		
		List params = new Vector(3);
		long startOffset =  selectionArray[2];
		AttributeSet2 attr = document.getLeaf(startOffset).getAttributes();
		if (selectionArray[2] == selectionArray[3]) 
			return null;
		if (manager.isUnitedChar(attr))
			return null;
		if (manager.getPinYin(attr) != null)
			return null;
		if(manager.isAutoshape(attr))
			return null;
		
		SelectionHandler caret = control.getCaret();
		long endOffset = -1;
		if (manager.getHyperLink(attr) != null){
			long leafStart = document.getLeafStartOffset(selectionArray[2]);
			endOffset = document.getLeafEndOffset(selectionArray[2]);
			
			if (leafStart == endOffset)
				endOffset = document.getLeafEndOffset(selectionArray[2] - 1);
			if (selectionArray[3] >= endOffset - 1
					&& selectionArray[2] <= leafStart)
				return null;
		} else if (manager.isField(attr)) {
			Field field = ((FieldHandler) document.getHandler(4))
					.getInsideField(startOffset, true);
			long fieldStart = field.getStartOffset(document);
			endOffset = field.getEndOffset(document);

			if (selectionArray[3] >= endOffset - 1
					&& selectionArray[2] <= fieldStart)
				return null;
		} else {
			Element2 paragraph = document.getParagraph(startOffset);
			endOffset = paragraph.getEndOffset(document);

			if (selectionArray[3] > endOffset) {
				caret.markOffset(endOffset);
				selectionArray[3] = endOffset;
			}
		}
		long addLength = 0;
		if (ElementUtil.getColumnCount(document.getAuxSheet(), 65) > 0){
			addLength = adjustCaretForComment(control, document, caret, selectionArray[2], selectionArray[3]);
		}
		char circledChar = '○';
		int circledCharType = 1;
		String text = null;
		if (manager.getCircledCharStyle(attr) > 0){
			text = document.getTextString(startOffset, document.getLeaf(startOffset).getLength(document));
			circledCharType = manager.getCircledCharStyle(attr);
			circledChar = manager.getCircle(attr).charAt(0);
		} else {
			text = getSelectedTextSnippet(control);
		}
		caret.selectRange(startOffset + addLength, startOffset + addLength + text.length(), false);
		params.add(0, text);
		params.add(1, circledCharType);
		params.add(2, new Character(circledChar));
		return params;
	}
	
	
	public static ShapeObject getObjectAtCaret(SimpleTextView control) {
		if (control == null)
			return null;

		Document2 document = control.getDocument();
		if (((int[]) ElementUtil.getObject(document.getAuxSheet(), 77, 1)) == null){
			return null;
		}

		SelectionHandler caret = control.getCaret();
		return findObjectAtOffset(control, document, caret.getFocusOffset());
    }
	
	
	/**
	 * 该方法仅针对页眉中的浮动对象
	 */
	public static ShapeObject findObjectAtOffset(SimpleTextView control, Document2 doc, long poffset) {
		Element2 currentHeader = TextUtils2.getHeaderMode1(doc, doc.getSection(poffset));
		long beginOffset = currentHeader.getStartOffset(doc);
		long lastOffset = currentHeader.getEndOffset(doc);
		DoorsSheet auxSheet = doc.getAuxSheet();
		PageView2 pageView = BorderUtil.getPageView(control, beginOffset);
		if(pageView == null)
			return null;
		HeaderFooterView layoutState = pageView.getHeaderView();
		List elementList = new ArrayList(10);
		layoutState.collectObjects(elementList, pageView);
		ShapeObject object = null;
		long tempOffset = -1L;
		for (int i = elementList.size() - 1; i >= 0; i--) {
			object = (ShapeObject) ElementUtil
					.getObject(auxSheet, 49, (Integer) elementList.get(i));
			if (object != null) {
				tempOffset = doc.getPosition(object
						.getPositionID());
				if (tempOffset <= lastOffset && tempOffset >= beginOffset) {
					if (object.getWaterMarkStringByPointer() != null
							&& object.getLayoutType() != 6) {
						return object;
					}
				}

			}
		}

		return null;
	}
	
	
	/**
	 * 将当前光标处对象的信息填入params：无对象时第一个元素为0；<br>
	 * 艺术字时第一个元素为2，其后为文字、字体、字号、颜色、透明度、是否旋转、是否自动；<br>
	 * 图片时第一个元素为1，其后为图片路径、缩放百分比、模式以及宽度是否与页面内容区一致。
	 */
	public static void fillObjectInfo(SimpleTextView control, List params){
		
		ShapeObject object = getObjectAtCaret(control);
		if (object == null){
			params.add(0, Integer.valueOf(0));
			return;
		}
		if (object.getObjectType() == 2){
			WordArt wa = (WordArt) object.getShapeByPointer();
			params.add(0, Integer.valueOf(2));
			params.add(1, wa.getText());
			params.add(2, wa.getAsianFontName());
			params.add(3, Integer.valueOf(Math.round(wa.getFontSize())));
            SharedAttrLib wattrLib = object.getShareAttLib();
            int wrow = object.getFillAttRow();
            int wlib = object.getFillAttLib();
            params.add(4, FillPaintKit.getFillMainColor(wattrLib, wrow, wlib,null, 0, 1));
            params.add(5, FillPaintKit.getTransparency(wattrLib, wrow, wlib) == 50);
            params.add(6, object.getRotateAngle() != 0f);
            params.add(7, wa.getWordArtIsAuto());
		} else {
			Picture pic = (Picture) object.getDataByPointer();
			float baseWidth = pic.getBasicWidth();
			float currentWidth = object.getWidth();
			int zoom = Math.abs(Math.round(currentWidth / baseWidth * 100f));

			params.add(0, 1);
			params.add(1, pic.getImagePath());
			params.add(2, zoom);
			params.add(3, pic.getMode() == 3);
			SelectionHandler caret = control.getCaret();

			PageView2 pageView = BorderUtil.getPageView(control, caret != null ? caret
					.getFocusOffset() : 0);
			params.add(
					4,
					pageView != null
							&& Math.abs(pageView.getWidth()
									- pageView.getLeftMargin()
									- pageView.getRightMargin() - currentWidth) <= 2);
		}
	}
	
	
	public static long[] adjustSelectionForUnitedChar(SimpleTextView control,
            long[] selectionOffset) {

		if (selectionOffset == null){
			return null;
		}
		if (selectionOffset[0] == selectionOffset[1])
			return selectionOffset;

		long focusOffset = selectionOffset[1];
		Document2 doc = control.getDocument();
		boolean unitedChar = ((WPStyleManager) doc.getAttributeStyleManager())
				.isUnitedChar(doc.getLeaf(focusOffset));
		if (unitedChar
				&& focusOffset > doc.getLeafStartOffset(focusOffset)
				&& focusOffset < doc.getLeafEndOffset(focusOffset)) {
			selectionOffset[1] = (selectionOffset[0] < selectionOffset[1] ? doc
					.getLeafEndOffset(focusOffset) : doc
					.getLeafStartOffset(focusOffset));
		}
		return selectionOffset;
    }

}

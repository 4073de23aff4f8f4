/*
 * Helpers for form fields in a text view: they check, format and clean field contents, decide
 * which fields can be filled, and move the caret or selection between fillable fields. Most
 * methods get the form-field handler with getHandler(25) and the generic field handler with
 * getHandler(4) from the view's document. Whether a field counts as fillable combines three
 * things: its field ID, its form type, and either the document type or the protection of its
 * section. checkFormDot computes the target offset, and selectFillStateFormField moves the caret
 * or selects the field through selectWithoutScoll.
 */
package emo.wp.funcs.formField;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor2.SelectionHandler;
import app.formula.parser.FormulaParser2;
import emo.commonkit.number.FormulaParsingException;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.WPCaretHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPStyleManager;

import java.util.Vector;

/**
 * 窗体域格式化,及其他操作工具类
 *
 */
public class FormFieldUtility {
	/** 是否可以进行窗体域填写
	 * @param sv
	 * @param field
	 */
	public static boolean canSelectForFill(SimpleTextView sv, Field field){
		// Field ID 131 qualifies unless its form type is 3, 4 or 5. IDs 132 and 133 always
		// qualify. A null field or any other ID gives false.
		Document2 doc = sv.getDocument();
		FormFieldHandler formHandler = (FormFieldHandler)doc.getHandler(25);
		if(field != null){
			int fieldId = field.getFieldID();
			if(fieldId == 131){
				int formType = formHandler.getFormType(field);
				if(formType != 3 && formType != 4 && formType != 5){
					return true;
				}
			}else if(fieldId == 132||fieldId == 133){
				return true;
			}
		}
		return false;
	}
	
	// 首字母大写,保留前导空白
	private static String capitalInitial(String word) {
		// Lowercasing first means only the first letter can end up in upper case. For example, "
		// hELLO" becomes "  hello" and then "  Hello".
		word = word.toLowerCase();
		if (word.trim().length() == 0)
			return word;
		char c = word.trim().charAt(0);
		// trim() strips only characters up to the space character, so the first occurrence of c is
		// the first non-blank character and the leading blanks are kept.
		int index = word.indexOf(c);
		word = word.substring(0, index) + (String.valueOf(c).toUpperCase()) + word.substring(index + 1);
		return word;
	}
	/**
	 * 检查书签名称，是否满足规范
	 * 
	 * @param bookmarkName
	 */
	public static boolean checkBookmarkNameValid(String bookmarkName) {
		boolean result = true;
		int length = bookmarkName.length();
		char firstChar;
		if (length > 0)
			firstChar = bookmarkName.charAt(0);
		else
			firstChar = '9';
		// An empty name, or one starting with a digit or '_', is rejected; for example, "_a" and
		// "1a" give false. When the name is empty, firstChar is never tested because length == 0
		// already decides.
		if (length == 0 || (length > 0 && ((firstChar >= '0' && firstChar <= '9') || firstChar == '_')))
			return !result;
		for (int i = 0; i < length; i++) {
			char currentChar = bookmarkName.charAt(i);
			// Any listed punctuation mark or a space anywhere in the name rejects it: "a.b" gives
			// false, while "a1" gives true.
			if (currentChar == '-' || currentChar == '=' || currentChar == '!' || currentChar == '@' || currentChar == '#'
					|| currentChar == '$' || currentChar == '%' || currentChar == '^' || currentChar == '&' || currentChar == '*'
					|| currentChar == '(' || currentChar == ')' || currentChar == ' ' || currentChar == '+' || currentChar == '|'
					|| currentChar == '\\' || currentChar == '\\' || currentChar == '~' || currentChar == '`' || currentChar == '{'
					|| currentChar == '}' || currentChar == '[' || currentChar == ']' || currentChar == ';' || currentChar == ':'
					|| currentChar == '\'' || currentChar == '\"' || currentChar == ',' || currentChar == '<' || currentChar == '>'
					|| currentChar == '.' || currentChar == '/' || currentChar == '?') {
				return !result;
			}
		}
		return result;
	}
	/**
	 * 查询下一个可填写的窗体域位置
	 * @param stv
	 * @param pos
	 * @param forward :true 向前查询,false 向后查询
	 */
	public static long checkFormDot(SimpleTextView stv,long pos,boolean forward){
		Document2 doc = stv.getDocument();
		FieldHandler fh = (FieldHandler) doc.getHandler(4);
		FormFieldHandler formHandler = (FormFieldHandler)doc.getHandler(25);
		Field field;
		int vmode = TextControl.getDocType(doc);
		// The first pass looks for a fillable, enabled field in the requested direction. A forward
		// hit must start strictly after pos, while a backward hit may start at pos itself.
		if(forward){//向前一个字段
			field = fh.gotoNextField(pos);
			while(field!=null){
				long start = field.getStartOffset(doc);
				if(start > pos
						&& canSelectForFill(stv, field) 
						&& formHandler.isEnabled(field))
					break;
				field = fh.gotoNextField(start);
			}
		}else{//向后一个字段
			field = fh.gotoPreField(pos);
			while(field!=null){
				long start = field.getStartOffset(doc);
				if(start <=pos
						&& isCanFillFormField(stv, start)
						&& canSelectForFill(stv,field)
						&& formHandler.isEnabled(field))
					break;
				field = fh.gotoPreField(start);
			}
		}
		
		STAttrStyleManager sasm = (WPStyleManager)doc.getAttributeStyleManager();
		// No field was found in the requested direction, so the search wraps around from the first
		// field of the document.
		if(field == null){
			field=fh.getFirstField(64);
			if(forward){//向前到第一个字段
				while(field!=null){
					long start = field.getStartOffset(doc);
					if(canSelectForFill(stv,field)
							&& isCanFillFormField(stv, start)
							&& formHandler.isEnabled(field))
						break;
					field = fh.gotoNextField(start); 
				}
				
				// In document type 4, a wrapped field is returned only if it lies in another
				// section or does not start before pos. Otherwise the caret jumps to the start of
				// the next unprotected section after the current one, and failing that to the
				// first unprotected section before it.
				if(vmode == 4){
					int sectionIndex = 0;//光标所在节
					Element2 section = doc.getSection(pos);
					if(field != null){//有窗体域
						Element2 fieldSection = doc.getSection(field.getStartOffset(doc));
						//窗体域和光标位置在同一个节中且窗体域在光标之前时,才跳到其他非保护节
						if(section == null || fieldSection == null || section != fieldSection || field.getStartOffset(doc) >= pos)
							return field.getStartOffset(doc)	;
					}else if(section==null)
						return pos;
					sectionIndex = doc.getSectionIndex(pos);
					// Multi-selection is switched off before the caret moves into another section.
					stv.getCaret().setMultiSelect(false);
					int sectionCount = doc.getSectionCount(0);
					for (int i = sectionIndex+1; i < sectionCount; i++) {
						Element2 section2 = doc.getSectionElement(i);
						if(null!=section2&&!sasm.isSectionProtected(section2.getAttributes())) {
							return section2.getStartOffset(doc);
						}
					}
					for (int i = 0; i < sectionIndex; i++) {
						Element2 section2 = doc.getSectionElement(i);
						if(null!=section2&&!sasm.isSectionProtected(section2.getAttributes())) {
							return section2.getStartOffset(doc);
						}
					}
				}
			}else{//向后
				// The loop walks every field from the first one forward. lastField keeps the last
				// candidate whose successor met the checks, so the field returned is the last
				// fillable one in the document. It ends as null if lastField is not enabled when
				// the list runs out.
				if(vmode == 3){
					Field lastField = field;
					while(field != null){
						long start = field.getStartOffset(doc);
						Field next = fh.gotoNextField(start);
						if(next == null && formHandler.isEnabled(lastField)) {
							field = lastField;
							break;
						}
						if(next != null && canSelectForFill(stv, field) && isCanFillFormField(stv, start) && next.getStartOffset(doc)>field.getStartOffset(doc)){
							if(formHandler.isEnabled(next))
								field = lastField = next;
							else
								field = next;
						}else
							field = next;
					}
					
				}else if(vmode == 4){
					Field lastField = field;
					while(field != null){
						long start = field.getStartOffset(doc);
						Field next = fh.gotoNextField(start);
						if(next == null && formHandler.isEnabled(lastField)){
							field = lastField;
							break;
						}
						if(next != null && canSelectForFill(stv, field) && isCanFillFormField(stv, start)
									&& next.getStartOffset(doc)>field.getStartOffset(doc)
									&&formHandler.isEnabled(next)){
							field = lastField = next;
						}else
							field = next;
					}
					// When the last fillable field lies after pos, the search returns the last
					// offset inside an unprotected section: first the current section or one
					// before it, then sections from the end back to the current one. An end offset
					// of 0 is clamped to 0 rather than -1.
					if(field != null && lastField.getStartOffset(doc)>pos){
						if(doc.getSection(pos)==null)
							return pos;
						int currSectionIndex = 0;
						int currIndex = currSectionIndex = doc.getSectionIndex(pos);
						while(currSectionIndex>=0){//从当前节向前搜索
							Element2 section = doc.getSectionElement(currSectionIndex);
							if(null!=section&&!sasm.isSectionProtected(section.getAttributes())) {
								long end = section.getEndOffset(doc);
								return end!=0?end-1:0;
							}
							currSectionIndex--;
						}
						
						int totalSectionCount = doc.getSectionCount(0);
						currSectionIndex=totalSectionCount-1;
						while(currSectionIndex>currIndex){//从最后一节向前搜索
							Element2 section = doc.getSectionElement(currSectionIndex);
							if(null!=section&&!sasm.isSectionProtected(section.getAttributes())) {
								long end = section.getEndOffset(doc);
								return end!=0?end-1:0;
							}
							currSectionIndex--;
						}
					}
				}
			}
		}
		// If nothing matched, pos is returned unchanged.
		return field!=null?field.getStartOffset(doc):pos;
	}
	
	/**
	 * 文本窗体域内容含非数字字符时,只保留其中的数字部分
	 * @param stv
	 * @param field
	 */
	public static void checkNumberTextForm(SimpleTextView stv, Field field) {
		Document2 doc = stv.getDocument();
		FormFieldHandler formHandler = (FormFieldHandler)doc.getHandler(25);
		String tempResult = formHandler.getTextFormFillingVal(field);
		// An unset filling value falls back to the field's default text.
		String resultStr = tempResult==null?formHandler.getDefaultText(field):tempResult;
		if(resultStr != null){
			Object formularObj = null;
			boolean isString = false;
			try {
				formularObj = FormulaParser2.parse(resultStr, null);
			} catch (FormulaParsingException ee) {
				// 无法解析时不做处理
			}
			// Only a parse result that is a String is scanned. Any character other than a digit,
			// char 8, '\n' or '\r' marks the content for rewriting. Unparsable text and non-String
			// results leave the field untouched.
			if(formularObj instanceof String){
				for (int i = 0; formularObj!=null && i < ((String)formularObj).length(); i++){
					char currChar = ((String)formularObj).charAt(i);
					if (!(currChar >= '0' && currChar <= '9') && currChar != 8 && currChar !='\n' && currChar!='\r'){
						isString = true;
						break;
					}
				}
			}
			if(isString){//只保留数字部分
				// The removal and the insertion are grouped into one compound edit with view
				// events stopped. They are published as a single undoable edit named by the string
				// passed at the end.
				stv.initActiveCompoundEdit();
				stv.stopViewEvent();
				long endOffset = field.getMiddleOffset(doc);//删除内容
				long removeEndOffset = field.getEndOffset(doc);
				// The range runs from the middle offset up to one character before the end offset,
				// so the field's closing position itself is kept.
				stv.remove(endOffset, removeEndOffset-endOffset-1, true, true, false);
				AttributeSet2 as0 = stv.getInputAttributes();
				doc.getAttributeStyleManager().setIsField((ESimpleAttributeSet)as0, true);
				resultStr = FormFieldUtility.getNumberString(resultStr);
				// If no digits survive, as with "abc", the field is filled with "0".
				if(resultStr == null || resultStr.length() == 0)
					resultStr = String.valueOf(0);
				stv.insertString(endOffset, resultStr, as0);
				formHandler.setTextFormFillingVal(field, resultStr);
				stv.startViewEvent();
				stv.fireUndoableEditUpdate("设置窗体域格式");
			}
		}
	}
	
	/**
	 * 检查文档中所有类型为1的文本窗体域内容
	 * @param stv
	 */
	public static void checkTextFormField(SimpleTextView stv) {
		Document2 doc = stv.getDocument();
		FormFieldHandler formHandler = (FormFieldHandler)doc.getHandler(25);
		Vector<Field> formFields = formHandler.getAllFormFields();
		if(formFields != null && formFields.size()>0){
			for (Field fld : formFields) {
				if(fld != null){
					int fieldId = fld.getFieldID();
					// Only fields with ID 131 and form type 1 are cleaned.
					if(fieldId == 131 && formHandler.getFormType(fld) == 1){
						checkNumberTextForm(stv, fld);
					}
				}
			}
		}
	}
	

	/** 获取处理后的格式化内容
	 * @param formatType
	 * @param content
	 */
	public static String getFormatedText(int formatType, String content){
		if (content == null || content.length() == 0)
			return content;
		// Format types 0 to 5 map to upper case, lower case, first letter capitalised, every word
		// capitalised, full-width and half-width. Any other value returns the content unchanged.
		if (formatType == 0)//都大写
			return content.toUpperCase();
		else if (formatType == 1)//都小写
			return content.toLowerCase();
		else if (formatType == 2)//首字母大写
			return capitalInitial(content);
		else if (formatType == 3)//每一个单词首字母大写
			return FieldUtility.capitialWordFirst(content);
		else if (formatType == 4)// full width
			return TextUtils2.toFullWidthKana(content);
		else if (formatType == 5)// half width
			return TextUtils2.toHalfWidthKana(content);
		return content;
	}
	
	/** 获取指定字符串的数字部分
	 * @param str
	 */
	public static String getNumberString(String str){
		if(str == null || str.trim().length()<=0)
			return str;
		String resultStr = "";
		for(int i=0;i<str.length();i++){
			char ch = str.charAt(i);
			// Digits and every '.' are kept, so "a1.5b" gives "1.5" and "1.2.3" gives "1.2.3". A
			// null or blank input is returned as given.
			if(ch >='0' && ch <= '9' || ch=='.')
				resultStr+=String.valueOf(ch);
		}
		return resultStr;
	}
	
	/** 判断指定区域内是否有窗体域
	 * @param stv
	 * @param start 区域起始位置
	 * @param end 区域结束位置
	 */
	public static boolean hasFormField(SimpleTextView stv,long start,long end){
		Document2 doc = stv.getDocument();
		FormFieldHandler ffh = (FormFieldHandler) doc.getHandler(25);
		// Only the single field that getField returns for the range is tested, so the result
		// depends on which field the handler picks.
		Field f = ffh.getField(stv, start, end);
		if(f != null){
			int fid = f.getFieldID();
			if(fid == 131 ||
					fid == 132 || fid == 133){
				return true;
			}
		}
		return false;
	}
	
	/** 当前窗体节是否为保护节或者是显示窗体域底纹
	 * @param stv
	 * @param offset 窗体节位置
	 */
	public static boolean isCanFillFormField(SimpleTextView stv,long offset) {
		// True when the section at offset is protected, which isSectionProtect allows only in
		// document type 4, or when the whole document is of type 3.
		return isSectionProtect(stv.getDocument(),offset) || TextControl.getDocType(stv.getDocument()) == 3;
	}
	
    /**判断是否保护窗体中
     * @param stv
     * @return 是否为窗体保护模式
     */
    public static boolean isFillFormField(SimpleTextView stv) {
    	// In document type 3, or when the caret's section is protected, the result is true as soon
    	// as the document holds at least one form field.
    	if(TextControl.getDocType(stv.getDocument())==3||isSectionProtect(stv.getDocument(), stv.getCaret().getFocusOffset())) {
    		Document2 doc = stv.getDocument();
    		FormFieldHandler ffh = (FormFieldHandler)doc.getHandler(25);
    		Vector<Field> resultFields = ffh.getAllFormFields();
    		if(resultFields != null && resultFields.size()>0){
    			return true;
    		}
    	}
    	return false;
	}
    /**判断是否是保护节中的窗体域
     * @param d
     * @param offset
     */
    public static boolean isFillSectionForm(Document2 d,long offset) {
    	if(isSectionProtect(d, offset)) {
    		FieldHandler fh = (FieldHandler) d.getHandler(4);
    		Element2 section = d.getSectionElement(d.getSectionIndex(offset));
    		// Every field in the section's range is checked, and the first one that isFormField
    		// accepts gives true.
    		Field[] fields = fh.getFields(section.getStartOffset(d), section.getEndOffset(d)-section.getStartOffset(d));
    		if(fields!=null&&fields.length>0) {
    			for (int i = 0; i < fields.length; i++) {
    				if(isFormField(fields[i])) {
    					return true;
    				}
				}
    		}
    	}
		return false;
    }
    /**判断字段是否是窗体域类型
     * @param field
     */
    public static boolean isFormField(Field field) {
    	if(field!=null){
    		int fid = field.getFieldID();
    		if(fid == 131 ||
    				fid == 132 || fid == 133){
    			return true;
    		}
    	}
    	return false;
    }
	
	/**是否是保护节
	 * @param doc 文档对象
	 * @param offset 指定偏移位置
	 */
	public static boolean isSectionProtect(Document2 doc,long offset) {
		// Only document type 4 reports protected sections; every other type gives false.
		if( TextControl.getDocType(doc) == 4){
    		int index = doc.getSectionIndex(offset);
    		Element2 section = doc.getSectionElement(index);
    		WPStyleManager sasm = (WPStyleManager) doc.getAttributeStyleManager();
    		return sasm.isSectionProtected(section.getAttributes())?true:false;
    	}
		return false;
	}

	/**选择填写状态下的窗体域
	 * 注意该方法只在选择填写下的窗体域，或者保护节下的窗体域时有效
	 * 其他状态下选择窗体域不起作用
	 * @param stv
	 * @param forward true:向前查询 false:向后查询
	 */
	public static void selectFillStateFormField(SimpleTextView stv,boolean forward){
		Document2 doc = stv.getDocument();
		WPCaretHandler ch = (WPCaretHandler) stv.getCaret();
		long focusOffset = ch.getFocusOffset();
		FormFieldHandler ffh = (FormFieldHandler) stv.getDocument().getHandler(25);
		Field currField = ffh.getFormField(stv, focusOffset);//当前窗体域
		// If the caret is already inside an enabled, fillable form field, that field is handled in
		// place and no other field is searched for. An existing selection is left alone.
		if(currField != null && isCanFillFormField(stv,focusOffset) && ffh.isEnabled(currField)){//光标所在窗体域选中
			if(stv.getSelectionArray() != null)
				return;
			int fieldId = currField.getFieldID();
			if(fieldId != 131){
				ch.moveCaret(focusOffset);
			}else{
				if(forward && canSelectForFill(stv, currField)){
					selectWithoutScoll(stv,currField.getStartOffset(doc),currField.getEndOffset(doc));
				}else{
					// A text field (ID 131) that is not selected keeps the caret where it is. This
					// happens only if its value is set and is not five spaces, or if the caret
					// sits on the field's start or end.
					if((ffh.getTextFormFillingVal(currField) != null && !"     ".equals(ffh.getTextFormFillingVal(currField)))
							|| (focusOffset == currField.getStartOffset(doc))
							|| (focusOffset == currField.getEndOffset(doc))){
						ch.moveCaret(focusOffset);
						ch.setVisible(true);
					}
				}
			}
		}else{//查找下一个窗体域选中
			Field firstField=null;
			FieldHandler fh = (FieldHandler) doc.getHandler(4);
			firstField = fh.getFirstField(64);
			int vmode = TextControl.getDocType(doc);
			// In document type 3, the first fillable, enabled field in the document becomes the
			// target. A text field whose value is unset or five spaces is selected whole;
			// otherwise the caret goes to its start.
			if(vmode == 3){
				while(firstField!=null){//计算第一个可填写的窗体域
					long start = firstField.getStartOffset(doc);
					if(canSelectForFill(stv, firstField) && isCanFillFormField(stv,start) && ffh.isEnabled(firstField)){
						currField = firstField;
						break;
					}
					firstField = fh.gotoNextField(start);//移动到下一个字段
				}
				if(currField != null){
					if(currField.getFieldID() == 131){
						if((forward && canSelectForFill(stv, currField)) || ffh.getTextFormFillingVal(currField) == null || "     ".equals(ffh.getTextFormFillingVal(currField))){//光标选中该区域
							selectWithoutScoll(stv,currField.getStartOffset(doc),currField.getEndOffset(doc));
						}else{//光标定位在第一个字段区间第一个位置
							focusOffset = currField.getStartOffset(doc);
							ch.moveCaret(focusOffset);
							ch.setVisible(true);
						}
					}else{
						ch.moveCaret(focusOffset);
					}
				}
			}else if(vmode == 4){
				Element2 section = doc.getSection(focusOffset);
	    		if(section!=null){
	    			WPStyleManager sasm = (WPStyleManager) doc.getAttributeStyleManager();
					// In an unprotected section the caret simply stays put. In a protected one it
					// moves to the next fillable position, and the method calls itself with
					// forward false to handle the field found there.
					if(!sasm.isSectionProtected(section)){//当前节为非保护节
						ch.moveCaret(focusOffset);
			    		ch.setVisible(true);
			    		return;
					}else{
						ch.moveCaret(checkFormDot(stv, focusOffset, true));
						selectFillStateFormField(stv, false);
						return;
					}
	    		}
			}
		}
		// The start of the chosen field is recorded on the view.
		if(currField != null)
			stv.setFormFieldSelectOffset(currField.getStartOffset(doc));
	}
	
	/**选择填写状态下的窗体域选中,无光标显示
	 * @param stv
	 * @param start
	 * @param end
	 */
	public static void selectWithoutScoll(SimpleTextView stv,long start,long end){
		SelectionHandler ch = stv.getCaret();
		if(ch != null){
			// For a non-empty range, the visible flag is set before the caret is anchored at start
			// and cleared afterwards. Blinking is suspended while end is marked.
			if(start != end)
				ch.setVisibleFlag(true);
			ch.addOffset(start);
			ch.setVisibleFlag(false);
			if(start != end){
				ch.setBlink(false);
				ch.unmarkOffset(end);
				ch.setBlink(true);
			}
		}
	}
}

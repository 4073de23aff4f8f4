package emo.fc.table;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.fc.h.docx.CellAttrHolder;
import emo.fc.h.docx.CellBorderSet;
import emo.fc.h.docx.TextRunAttr;
import emo.fc.h.effect.DrawingConverter;
import emo.fc.f.writer.FieldChars;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.fc.rtf.StyleState;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.SolidObject;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkHandler;
import app.solid.PinYinInfo;
import text.chars.CharCodes;
import text.chars.TextConstants;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/**
 *docx转换类
 * 
 *
 */
public class CellParser{

	//当前解析的域内容
	private ElementRecord currentField;
	private Field currentField2;

	private int pinyinIndex;
	private TextRunAttr TextAttr;
	
	
	private int ct;
	
	private Vector<BasicRange> ranges;
	private DrawingConverter es;

	private int count;
		
	protected DoorsSheet cellFormatter;
	/** 转换时生成的域、拼音等对象存放于此 */
	public DoorsSheet auxSheet2;

	/** 转换后要写到的WPDocument */
	public WPDocument wpDocument;
	protected WPStyleManager wpModel;
	protected SharedAttrLib doorsContext;
		

	private String tempName;
	private int tempIndex;

	protected int curPosition = 111;
	/** 当前解析的字符所处的绝对的偏移量 */
	protected long baseOffset;
	protected long baseOffsetAlt;
	protected int fieldType;
	private boolean hasAltOffset;
	private HyperLink currentLink;
	private CellBorderSet borderSet;
	private int cellCount3;
	private int fieldStateCount;
	/** 默认的偏移量 */
	protected long defaultOffset = 0x5000000000000000L;
	/** 用来保存使用样式的信息 */
	protected StyleState fcState = new StyleState();
	private Vector<ESimpleAttributeSet> attrStack2 = new Vector<>();
	/** 当前的文本属性 */
	protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);

	private IntList textBuffer = new IntList();
	private Vector<Boolean> flagStack2 = new Vector<>();
	private boolean inCell = false;
	
	private Vector<Element> commentElements = new Vector<>();
	private Vector<Long> cellPositions = new Vector<>();


	/** 存放书签的标识 */
	private Vector<String> bookmarkNames = new Vector<>();
	/** 存放书签名 */
	private Vector<String> bookmarkKeys = new Vector<>();
	/** 存放书签开始位置的偏移量 */
	private Hashtable<String, Long> bookmarkOffsets = new Hashtable<>();
	/** 存放书签结束位置的偏移量 */
	private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
	
	/** 用于把偏移量转换为位置 */
	protected CellState fieldWriter = new CellState();
	private Vector<HyperLink> hyperLinks = new Vector<>();
	private IntList linkBuffer = new IntList();
	
	
	/** 存放OLE_LINK链接的字段名 */
	private Vector<String> fieldNames = new Vector<>();
	/** 字段内容 */
	private Vector<ElementRecord> fieldStates = new Vector<>();
	/** 存放正在解析的字段 */
	private Vector<Field> fieldList = new Vector<>();
	/** 存放最外层的字段 */
	private Vector<Field> fieldListB = new Vector<>();
	/** 字段与其域记录的对应关系 */
	private Hashtable<Field, ElementRecord> fieldHandlers = new Hashtable<>();
	
	
	/** 存放OLE_LINK开头的书签名 */
	private Vector<String> linkTexts = new Vector<>();
	/** OLE_LINK域的起始偏移量 */
	private Vector<Long> tText = new Vector<>();
	/** OLE_LINK域的结束偏移量 */
	private Vector<Long> tText2 = new Vector<>();

	private Hashtable<String, Integer> idIndex = new Hashtable<>();
	private IntList cellProps = new IntList();
	private IntList linkTypes = new IntList();
	private boolean[] se = new boolean[7];

	


	
	protected ShapeKindCheck colorParser;
	
	private String docPath;

  
	/**递归查找单元格标签并解析
	 *
	 * @param path 要查找的标签
	 */
	private void select(Element path, int document, CellAttrHolder row, boolean div, Vector<Long> offsets){

		List list = path.elements();

		if(list == null){
			return;
		}

		int size = list.size();

		for(int i = 0; i < size; i++){

			Element log = (Element) list.get(i);

			if(log == null){
				continue;
			}

			if("TC".equalsIgnoreCase(log.getName())){//如果是单元格标签

				// One offset is pushed for each TC before the cell is parsed, so offsets holds one
				// entry per cell in document order.
				offsets.addElement(hasAltOffset ? baseOffsetAlt : defaultOffset);

				parseCell(log, document, row, div);

			}else{
				// Non-TC elements are searched recursively. A TC's children are left to parseCell.
				select(log, document, row, div, offsets);
			}
		}
	}

    /**
	 * 设置注释类型并输出起始字符
	 * @param tag
	 */
	private void setNoteDefaults(boolean tag){
		wpModel.setNoteType(currentAttrs, tag ? 2 : 1);
		wpModel.setNoteTextType(currentAttrs, 1);
		appendText(TextConstants.startTextString);
	}

	/**
	 * 将解析的书签放在vector内
	 */
	private Vector<Bookmark> buildBookmarks(){


		try{
			// bookmarkNames and bookmarkKeys are parallel lists, matched by index.
			int size = bookmarkNames.size();
			if(size > 0){

				Vector<Bookmark> vector = new Vector<Bookmark>(size);
				for(int i=0; i<size; i++){
					String key = bookmarkNames.elementAt(i);
					String key2 = bookmarkKeys.elementAt(i);
					// An OLE_LINK bookmark is kept only if a field name matches it. Every matching
					// field name is removed, so a later bookmark with the same name is dropped
					// unless more field names remain.
					if(key2.startsWith("OLE_LINK")){
						int j=0;
						boolean b = false;
						while(j<fieldNames.size()){
							if((key2.equals(fieldNames.elementAt(j)))){
								fieldNames.removeElementAt(j);
								b = true;
							}else{
								j=j+1;
							}
						}
						if(!b){
							continue;
						}

					}
					if (HtmlUtils.isNotEmpty(key2)&&bookmarkOffsets.containsKey(key) && bookmarkEnds.containsKey(key)) {


						long offset =  bookmarkOffsets.get(key);
						long offset2 =  bookmarkEnds.get(key);
						// A bookmark whose end comes before its start, or lies in another segment,
						// is shrunk to an empty range at its start.
						if (offset > offset2 || !inSameSegment(offset, offset2)) {
							offset2 = offset;
						}
						Bookmark bookmark = new Bookmark();
						bookmark.setName(key2);
						bookmark.setType(BookmarkSupport.getBookmarkType(key2));
						bookmark.setStart(fieldWriter.toPosition(offset, false));
						bookmark.setEnd(fieldWriter.toPosition(offset2, false));
						vector.add(bookmark);

					}
				}

				return vector;
			}
		}catch(Exception e){}

		return null;
	}

	/**
	 * 解析图形标签并插入对象占位符
	 * @param log
	 */
	private void importShape(Element log){
		String path = docPath;


		if(es == null){
			es = new DrawingConverter(path, auxSheet2, wpDocument, doorsContext,this);
		}

		//保存当前的属性，用于恢复
		ESimpleAttributeSet localParaAttrSet = currentAttrs.copyAttributes();

		//把解析好的drawing标签传递给DrawingConverter
		SolidObject s = es.convertDrawing(log);

		//如果类型符合，插入对象的占位符并设置位置
		if(s != null && s.getParentObject() == null){
			int borderType = s.getObjectType();
			int po = this.fieldType;
			// Inside fields of types other than 0, 2 and 7, an object of type 1 or 7, or one
			// without layout 6, is not inserted.
			if(po != 0 && po != 2 && po != 7 && (borderType == 1 || borderType == 7 || s.getLayoutType() != 6)){
				return;
			}
			int number = s.getColumnNumber();
			if(number > -1){
				wpModel.setAutoshape(currentAttrs, number);
				appendText(currentAttrs, String.valueOf('\b'));
				// The position id is taken at baseOffset - 1. Types 21 and 22 also pass it to
				// every child shape.
				int positionId = fieldWriter.toPosition(baseOffset - 1, true);
				s.setPositionID(positionId);
				if(borderType == 22 || borderType == 21){
					FcShapeLayout.setPositionIdRecursive(s, positionId);
				}
				if(s.getLayoutType() == 6 && this.currentLink != null){
					s.setHyperLinkPointer(this.cellCount3);
				}

			}

		}
		currentAttrs = localParaAttrSet;

	}
	/**
	 * 根据书签位置应用OLE_LINK链接
	 */
	private void applyOleLinks(){
		try{
			String key = null;
			int size = linkTexts.size();
			// The four link lists are filled together in parseOleLink. If their lengths differ, no
			// link is applied.
			if(size != tText.size() || size != tText2.size() || size != linkTypes.size()){
				return;
			}
			PasteLinkHandler pm = (PasteLinkHandler)wpDocument.getHandler(1);
			for(int i=0; i<size; i++){
				String keya = linkTexts.elementAt(i);
				int sizea = bookmarkKeys.size();
				// If several bookmark keys match, ignoring case, the name of the last match is
				// used.
				for(int j=0; j<sizea; j++){
					String keyb = bookmarkKeys.elementAt(j);
					if(keyb.equalsIgnoreCase(keya)){
						key = bookmarkNames.elementAt(j);
					}
				}
				if(key == null)
					continue;

				long x = 0;
				long y = 0;

				if(bookmarkOffsets.get(key) != null){
					x = bookmarkOffsets.get(key);
				}else{
					x = -1;
				}
				if(bookmarkEnds.get(key) != null){
					y = bookmarkEnds.get(key);
				}else{
					y = -1;
				}
				// A link is added only if its bookmark start was found and lies strictly before
				// its end. A missing start or end counts as -1.
				if(x > -1 && x < y){
					long offset = tText.elementAt(i);
					long offset2 = tText2.elementAt(i);
					int linkType = cellProps.get(i);
					int linkTypea = linkTypes.get(i);
					// The field's own range must be non-empty and not negative.
					if(offset < offset2 && offset >= 0){
						int index = -1;
						if(idIndex != null && idIndex.get(keya) != null){
							index = idIndex.get(keya);
						}
						pm.addLinkRange(index, x, y,linkType , linkTypea , offset, offset2);
					}
				}
			}
		}catch(Exception e){
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * 取出括号内的文本，按偏移量找到对应的属性后输出
	 * @param str
	 * @param offset
	 */
	private void applyFieldResult(String str, int offset){
		try{
			// Text is cut after the first '(' and before the last ')'. offset moves by the same
			// amount so it still indexes the full field text. For example, "X(ab)" with offset 0
			// becomes "ab" at offset 2.
			int j = str.indexOf("(");
			if(j >= 0){
				str = str.substring(j+1);
				offset = offset + j + 1;
			}
			j = str.lastIndexOf(")");
			if(j > 0){
				str = str.substring(0, j);
			}
			if(str.length() < 1){
				return;
			}
			ESimpleAttributeSet a = new ESimpleAttributeSet(CharCodes.emptyShorts);
			int sizea = currentField.names.size();
			int p = 0;
			// names are consecutive runs of the field text. The run containing offset supplies the
			// attributes, and an empty set is used if none does.
			for(int i = 0; i < sizea; i++){
				String keya = currentField.names.elementAt(i);
				if(offset >= p && offset < p + keya.length()){
					a = currentField.attributeSets.elementAt(i);
					break;
				}
				p += keya.length();
			}
			appendText(a, str);

		}catch(Exception e){
			FcShapeLayout.logException(e);
		}
	}
	private int countChar(char k, String str){
		if(str == null || str.length() == 0){
			return 0;
		}
		int len = str.length();
		int count = 0;
		for(int i = 0; i < len; i++){
			if(k == str.charAt(i)){
				count = count + 1;
			}
		}
		return count;
	}
	/**
	 * 取最后一个正在解析的字段
	 */
	private Field popField(){
		// This only reads the last entry; the field stays in fieldList.
		int size = fieldList.size();
		if(size > 0){
			Field key = fieldList.elementAt(size - 1);
			return key;
		}
		return null;
	}
	
	/**
	 * 获取OLE_LINK的字段，再从书签里锁定相应位置进行定位
	 */
	private void parseOleLink(){
		try{
			// Only fields whose text contains "word.document" and has an \a switch are recorded.
			// \r gives type 1, \t or \h give type 0, and any other switch is skipped.
			if(currentField.text.toLowerCase().indexOf("word.document") < 0){
				return;
			}
			int i = currentField.text.lastIndexOf("\\a");
			if(i < 0){
				return;
			}
			String key = currentField.text.substring(0, i).trim();
			String targetA = currentField.text.substring(i).trim().toLowerCase();
			int type = 0;
			if(targetA.indexOf("\\r") >= 0){
				type = 1;
			}else if(targetA.indexOf("\\t") >= 0 || targetA.indexOf("\\h") >= 0){
				type = 0;
			}else{
				return;
			}
			i = key.toUpperCase().lastIndexOf("OLE_LINK");
			if(i <= -1){
				return;
			}
			// The key runs from the last OLE_LINK to the end, without a trailing quote. For
			// example, ...\"OLE_LINK3\" gives OLE_LINK3.
			String targetB = key.substring(i);
			if(targetB.endsWith("\"")){
				targetB = targetB.substring(0, targetB.length() - 1);
			}
			// The start is the field's startTime and the end is baseOffset at the time of this
			// call, so the call must come at the field's end.
			tText.add(Long.valueOf(this.currentField.startTime));
			tText2.add(Long.valueOf(baseOffset));
			linkTexts.add(targetB);
			// cellProps gets -1 so it stays index-aligned with the other link lists.
			cellProps.add(-1);
			linkTypes.add(type);
		}catch(Exception e){
			FcShapeLayout.logException(e);
		}
	}
	/**
	 * 0:开始、1:分隔、2:结束
	 */
	private void handleFieldPart(int state){
		try{
			if(state == 0){
				this.writeFieldMarker(0);
				currentField2 = new Field();
				currentField2.setLocked(false);
				currentField2.setShowCode(false);
				currentField2.setFieldID(currentField.index);
				fieldList.add(currentField2);
				fieldHandlers.put(currentField2, currentField);
				currentField2.setOwnCol(ct);
				// ct is the column in auxSheet2 where this field is stored, and it advances once
				// per field start.
				auxSheet2.setCellObjectForFC(64, ct++, currentField2);
				currentField2.setStartID(fieldWriter.toPosition(currentField.startTime, true));
				// The first field on the stack is outermost and goes to fieldListB. Later ones are
				// nested and linked as children.
				if(fieldList.size() == 1){
					fieldListB.addElement(currentField2);
				}else{
					linkFieldChild();
				}
			}else if(state == 1){
				this.writeFieldMarker(1);
				// The separator and the end both attach to the last field in fieldList.
				currentField2 = popField();
				if(currentField2 != null){
					currentField2.setMiddleID(fieldWriter.toPosition(currentField.endTime + 1, false));
				}
			}else if(state == 2){
				this.writeFieldMarker(2);
				currentField2 = popField();
				if(currentField2 != null){
					currentField2.setEndID(fieldWriter.toPosition(currentField.duration + 1, false));
				}
			}
		}catch(Exception e){
			FcShapeLayout.logException(e);
		}
	}
	/**
	 * 输出拼音标注
	 */
	private void emitSymbol(){
		try{
			TextRunAttr tra = TextAttr;
			if(tra == null || !HtmlUtils.isNotEmpty(tra.value) || !HtmlUtils.isNotEmpty(tra.hint)){
				return;
			}
			tra.type = -1;
			int justify = 0;
			if(HtmlUtils.isNotEmpty(tra.name)){
				if("left".equalsIgnoreCase(TextAttr.name)){
					justify = 1;
				}else if("right".equalsIgnoreCase(TextAttr.name)){
					justify = 2;
				}else{
					justify = 0;
				}
			}
			float size = wpModel.getFontSize(TextAttr.attrs, fcState.defaultAttrs);
			if(HtmlUtils.isNotEmpty(TextAttr.text)){
				// Sizes are given in half points, so "24" gives 12.
				size = NumberUtil2.parseFloat(TextAttr.text) / 2;
			}
			float size2 = wpModel.getFontSize(TextAttr.paraAttrs, fcState.defaultAttrs);
			if(HtmlUtils.isNotEmpty(TextAttr.alias)){
				size2 = NumberUtil2.parseFloat(TextAttr.alias) / 2;
			}
			float space = 0;
			if(HtmlUtils.isNotEmpty(TextAttr.title)){
				// For example, title "20" with size2 10.5 gives 10 + 1 - 10 = 1.
				space = NumberUtil2.parseFloat(TextAttr.title) / 2 + 1 - (int)size2;
			}
			int color = wpModel.getFontColorRGB(TextAttr.attrs);
			if(wpModel.getFontColor(TextAttr.attrs)== null){
				// Integer.MIN_VALUE marks text with no explicit font color.
				color = Integer.MIN_VALUE;
			}
			String fontName;
			
			if(AttributeUtil.containsAttribute(TextAttr.attrs, -58, wpDocument)){
				if(wpModel.isFarEastScript(TextAttr.attrs)){
					fontName = wpModel.getAsiaNameForFC(TextAttr.attrs);
				}else{
					fontName = wpModel.getLatinNameForFC(TextAttr.attrs);
				}
			}else{
				fontName = wpModel.getLatinNameForFC(TextAttr.attrs);
			}
			
			
			appendText(TextAttr.paraAttrs, TextAttr.hint);
			
			char[] cs = TextAttr.value.toCharArray();
			int l = cs.length;
			int radiocate = 0;
			boolean num = false;
			// A trailing digit gives the tone directly, and values above 4 fall back to 0.
			if(Character.isDigit(cs[l-1])){
				radiocate = cs[l-1] - '0';
				if(radiocate < 0 || radiocate > 4){
					radiocate = 0;
				}
				num = true;
			}
			if(!num){
				int lc = FieldChars.toneMarks.length;
				for(int i=0; i<l; i++){
					for(int j=0; j<lc; j++){
						if(cs[i] == FieldChars.toneMarks[j]){
							// Tone marks are grouped in fours, so the index mod 4 plus 1 gives
							// tones 1 to 4. The break only leaves the inner loop, so the last
							// marked character decides.
							radiocate = j % 4 + 1;
							break;
						}
					}
				}
			}
			PinYinInfo pinyin = new PinYinInfo();
			pinyin.setAlignment(justify);
			pinyin.setOffset(space);
			pinyin.setText(TextAttr.value);
			pinyin.setTone(radiocate);
			pinyin.setFontInfo(wpDocument, fontName, size, color);
			auxSheet2.setCellObjectForFC(33, pinyinIndex++, pinyin);
			// The paragraph attributes hold the index of the pinyin object just stored.
			AttributeUtil.setAttribute(TextAttr.paraAttrs, 32733, pinyinIndex - 1);			
			
		}catch(Exception e){
			FcShapeLayout.logException(e);
		}
	}

	/***
	 * 检查之前的域记录中是否有指定类型的域
	 * @return
	 */
	private boolean hasPrecedingTabField(){
		if(fieldStateCount > 1){
			// The last record is left out, so only earlier field records are checked.
			for(int i=0; i<fieldStateCount - 1; i++){
				ElementRecord temp = fieldStates.elementAt(i);
				if(temp.level == 19){
					if(temp.index == 131 || temp.index == 60)
						return true;
				}
			}
		}
		return false;
	}
	/**
	 * 解析域代码中的拼音标注并输出
	 */
	private void emitTextField(){
		try{
			String a = currentField.text;
			int justify = 1;
			int i = a.indexOf("jc");
			// All switches are searched with a result > 0, so a match at index 0 is ignored.
			if(i > 0){
				a = a.substring(i + 2);
				int j = a.indexOf(" ");
				if(j > 0){
					justify = NumberUtil2.parseInt(a.substring(0, j).trim());
					a = a.substring(j + 1);
				}else{
					j = a.indexOf("\\");
					if(j > 0){
						justify = NumberUtil2.parseInt(a.substring(0, j).trim());
						a = a.substring(j + 1);
					}
				}
				// jc 3 becomes 1 and jc 4 becomes 2. Any other jc value gives 0, while a missing
				// jc keeps 1.
				if(justify == 3 || justify == 4){
					justify = justify - 2;
				}else{
					justify = 0;
				}
			}
			float size = 10;
			String name = "";
			i = a.indexOf("Font:");
			if(i > 0){
				a = a.substring(i + "Font:".length());
				int j = a.indexOf("\"");
				if(j > 0){
					name = a.substring(0, j);
					a = a.substring(j + 1);
				}else{
					j = a.indexOf("\\");
					if(j > 0){
						name = a.substring(0, j).trim();
						a = a.substring(j + 1);
					}
				}
			}
			i = a.indexOf("hps");
			if(i > 0){
				a = a.substring(i + 3);
				int j = a.indexOf(" ");
				if(j > 0){
					float t = NumberUtil2.parseFloat(a.substring(0, j).trim());
					// hps is in half points, so hps 24 gives size 12.
					size = t / 2;
					a = a.substring(j + 1);
				}else{
					j = a.indexOf("\\");
					if(j > 0){
						float t = NumberUtil2.parseFloat(a.substring(0, j).trim());
						size = t / 2;
						a = a.substring(j + 1);
					}
				}
			}
			float space = 1;//1磅偏移量
			i = a.indexOf("up");
			if(i > 0){
				a = a.substring(i + 2);
				int j = a.indexOf("(");
				if(j > 0){
					space = NumberUtil2.parseFloat(a.substring(0, j).trim());
				}
			}
			String key = "";
			//拿最后一个括号
			i = a.lastIndexOf("(");
			if(i > 0){
				a = a.substring(i + 1);
				int j = a.indexOf(")");
				if(j > 0){
					key = a.substring(0, j).trim();
				}
			}
			//逗号分隔的第一个
			String value = "";
			i = a.indexOf(",");
			if(i > 0){
				a = a.substring(i + 1);
				int j = a.indexOf(")");
				if(j > 0){
					value = a.substring(0, j);
				}
			}else{
				i = a.indexOf(";");
				if(i > 0){
					a = a.substring(i + 1);
					int j = a.indexOf(")");
					if(j > 0){
						value = a.substring(0, j);
					}
				}
			}
			if(value.length() < 1){
				return;
			}
			int radiocate = 0;
			if(key.length() > 0){
				char c = key.charAt(key.length() - 1);
				if(Character.isDigit(c)){
					radiocate = c - '0';
					if(radiocate < 0 || radiocate > 4){
						radiocate = 0;
					}
				}else{
					int lc = FieldChars.toneMarks.length;
					int len = key.length();
					for(int k=0; k<len; k++){
						for(int v=0; v<lc; v++){
							if(key.charAt(k) == FieldChars.toneMarks[v]){
								// There is no break here, so the last tone mark in the key
								// decides.
								radiocate = v % 4 + 1;
							}
						}
					}
				}
			}
			ESimpleAttributeSet c = currentAttrs;
			// The base text takes the attributes of the run where value first appears in the field
			// text, or else currentAttrs.
			i = currentField.text.indexOf(value);
			if(i > 0){
				int sizea = currentField.names.size();
				if(sizea > 0){
					int p = 0;
					for(int k=0; k<sizea; k++){
						String keya = currentField.names.elementAt(k);
						if(i >= p && i < p + keya.length()){
							c = currentField.attributeSets.elementAt(k);
							break;
						}
						p += keya.length();
					}
				}
			}
			int color = 0;
			i = currentField.text.indexOf(key);
			if(i > 0){
				int sizec = currentField.names.size();
				if(sizec > 0){
					int p = 0;
					for(int k=0; k<sizec; k++){
						String keyd = currentField.names.elementAt(k);
						if(i >= p && i < p + keyd.length()){
							color = wpModel.getFontColorRGB(currentField.attributeSets.elementAt(k));
							if(wpModel.getFontColor(currentField.attributeSets.elementAt(k)) == null){
								color = Integer.MIN_VALUE;
							}
							break;
						}
						p += keyd.length();
					}
				}
			}
			// The base text is written even when there is no pinyin key.
			appendText(c, value);
			if(key.length() < 1){
				return;
			}
			// For example, up 10 over 12-point text gives an offset of -1.
			float offset = space - wpModel.getFontSize(c, fcState.defaultAttrs) + 1;//把已知的基线提高1
			PinYinInfo pinyin = new PinYinInfo();
			pinyin.setAlignment(justify);
			pinyin.setOffset(offset);
			pinyin.setText(key);
			pinyin.setTone(radiocate);
			pinyin.setFontInfo(wpDocument, name, size, color);
			auxSheet2.setCellObjectForFC(33, pinyinIndex++, pinyin);
			AttributeUtil.setAttribute(c, 32733, pinyinIndex - 1);
		}catch(Exception e){
			FcShapeLayout.logException(e);
		}
	}
	/**
	 * 判断两个偏移量是否在同一个区段内
	 */
	private boolean inSameSegment(long n1, long n2){
		// Offsets fall into bands 0x1000000000000000 wide, and two offsets are in the same segment
		// only if both lie in one band. For example, 0x1000000000000005 and 0x1FFFFFFFFFFFFFFF
		// match, but 0x0FFFFFFFFFFFFFFF and 0x1000000000000000 do not. Negative offsets never
		// match.
		if(n1 >= 0 && n1 < 0x1000000000000000L && n2 >= 0 && n2 < 0x1000000000000000L){
			return true;
		}else if(n1 >= 0x1000000000000000L && n1 < 0x2000000000000000L && n2 >= 0x1000000000000000L && n2 < 0x2000000000000000L){
			return true;
		}else if(n1 >= 0x2000000000000000L && n1 < 0x3000000000000000L && n2 >= 0x2000000000000000L && n2 < 0x3000000000000000L){
			return true;
		}else if(n1 >= 0x3000000000000000L && n1 < 0x4000000000000000L && n2 >= 0x3000000000000000L && n2 < 0x4000000000000000L){
			return true;
		}else if(n1 >= 0x4000000000000000L && n1 < 0x5000000000000000L && n2 >= 0x4000000000000000L && n2 < 0x5000000000000000L){
			return true;
		}
		// The band from 0x5000000000000000 up has no upper limit, and defaultOffset falls inside
		// it.
		if(n1 >= 0x5000000000000000L && n2 >= 0x5000000000000000L){
			return true;
		}
		return false;
	}
}

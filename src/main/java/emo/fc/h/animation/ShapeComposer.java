/*
 * Writes the text of slide and page shapes into DoorsSheet rows as paragraph and text elements.
 * Slide mode writes into the main sheet and tracks slideOffset and paraRow; document mode writes
 * into the auxiliary sheet and tracks textOffset and startRow/endRow. A pass runs setSlide, then
 * prepare, whose resolveMode picks the mode, editor type and based style. It then runs resetState,
 * appendChars or the insert*Field methods, flushParaAttrs and finishRun for each paragraph, and
 * finishShape to wrap the rows in a ComposeElement. Hyperlinks, action infos and fields are queued
 * with block-relative offsets and bound in flushPending once that element exists.
 */
package emo.fc.h.animation;

import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.slide.strings.HeaderFooterStrings;
import app.slide.strings.PlaceholderStrings;
import app.solid.SolidLinkUtils;
import app.solid.BulletCellObject;
import app.solid.ListLevel;

import app.calc.function.DateFunctions;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsSheet;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.fc.text.DateFormats;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideMaster;
import emo.pg.model.slide.TitleMaster;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.wp.control.TextObject;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.WPDocument;

import java.util.Vector;

/**
 * Instances carry cursor state between calls, so order matters. flushParaAttrs must run before
 * finishRun for each paragraph, because finishRun moves on to the next row. finishShape must
 * follow the last finishRun, because finishElement spans the rows written so far.
 */
public class ShapeComposer {
	/** 换行符字符数组。 */
	public char[] NEW_LINE;
	/**
	 * 幻灯片模式下，段落是否折叠。
	 */
	private boolean paraCollapse;
	/**
	 * 当前段落输入的起始位置。
	 */
	private long blockStart;
	/**
	 * 段落属性。
	 */
	private ESimpleAttributeSet paraAttrs;
	/**
	 * 写入文本和字段时使用的属性。
	 */
	private ESimpleAttributeSet fieldAttrs;
	/**
	 * 段落的基础段落样式，用于解析占位符时的套用。
	 */
	private int basedStyle;
	/**
	 * 幻灯片对应的默认基础段落样式。
	 */
	private int defaultBasedStyle;
	/**
	 * 是否是关联模式（写入指定的辅助存储）。
	 */
	private boolean relativeMode;
	/** 当前，辅助存储，文档中字符串存储的起始位置。 */
	private long auxStartOffset;
	/**
	 * 关联模式下，元素在第23行中存放的列位置。
	 */
	private int column;
	/**
	 * 辅助存储中根段落的元素。
	 */
	private ComposeElement rootElement;
	/**
	 * 超链接和行为的声明位置信息。
	 */
	private Vector<Long> offsets;
	/**
	 * 行为信息列表，暂时存放这些行为信息。
	 */
	private Vector<ActionInfo> actionInfos;
	/**
	 * 超链接列表，暂时存放超链接。
	 */
	private Vector<HyperLink> hyperLinks;
	/**
	 * 字体大小的缩放比例，-1表示不调整。
	 */
	private float scaleFactor;
	/**
	 * 行距的调整值，-1表示不调整。
	 */
	private float lineSpacingFactor;
	/**
	 * 多行的文本缓存列表，延迟执行使用。
	 */
	private Vector<ComposeElement> pendingElements;
	/**
	 * 字段的列表。
	 */
	private Vector<Field> fieldList;
	/**
	 * 字段的列表，暂时存放这些字段。
	 */
	private Vector<Field> pendingFields;
	/**
	 * 字段的起始位置。
	 */
	private Vector<Long> fieldStartOffsets;
	/**
	 * 字段的中间位置。
	 */
	private Vector<Long> fieldMiddleOffsets;
	/**
	 * 字段的结束位置。
	 */
	private Vector<Long> fieldEndOffsets;
	/**
	 * 列表信息，仅当段落存在编号时，listInfo不为null。
	 */
	private ListLevel listInfo;
	/**
	 * 列表属性。
	 */
	private ESimpleAttributeSet listAttrs;
	/**
	 * 主存储区域Sheet。
	 */
	private DoorsSheet mainSheet;
	/**
	 * 辅助存储文档Sheet。
	 */
	private DoorsSheet auxSheet;
	/**
	 * 工作区域的Sheet。可能是主存储，也可以能是辅助存储。
	 */
	private DoorsSheet targetSheet;
	/**
	 * 当前的文档，工作文档。
	 */
	private WPDocument document;
	/** 
	 * 当前的输入对象所在的文档。
	 */
	private WPDocument workDocument;
	/**
	 * 段落开始的行位置。
	 */
	private int startRow;
	/**
	 * 段落结束的行位置。
	 */
	private int endRow;
	/**
	 * 当前段落内字符输入的位置。
	 */
	private long textOffset;
	/**
	 * 段落所处的行位置。
	 */
	private int paraRow;
	/**
	 * 准备时记录的段落行位置。
	 */
	private int paraRowIndex;
	/**
	 * 幻灯片模式下，当前输入的偏移量。
	 */
	private long slideOffset;
	/**
	 * 当前输入状态，是幻灯片，还是非幻灯片。
	 */
	private boolean slideMode;
	/**
	 * 用于对象输入的文本对象。
	 */
	private TextObject textObject;
	/**
	 * 当前处理的图形对象。
	 */
	private ShapeObject shapeData;
	/**
	 * 当前段落行中写入文本的列位置。
	 */
	private int runIndex;
	/**
	 * 当前处理的元素。
	 */
	private ComposeElement currentElement;
	/**
	 * 当前的占位符类型，0表示非占位符。
	 */
	private int placeHolderType;
	/**
	 * 主Sheet第200行中存放元素的列计数。
	 */
	private int cellCounter;
	/**
	 * 当前处理的幻灯片对象。
	 */
	private BasicSlide slide;
	/**
	 * 当前处理域的节属性，用于设置颜色方案。
	 */
	private ESimpleAttributeSet sectionAttrs;
	/**
	 * 原来存在列表信息时，使用。用于重算序号。
	 */
	private boolean recalcPending;
	/** 为true时，首次写入段落内容会切换为辅助存储的文档模式。 */
	private boolean paraStart;
	/**
	 * 文档的类型。
	 */
	private int docType;
	/**
	 * 属性管理。
	 */
	private STAttrStyleManager styleManager;

	/**
	 *构建插入对象的 ShapeComposer 的构造方法。
	 *@param document 文档对象
	 *@param sheet    主文档中的 Sheet对象
	 *@param type     文档的类型
	 */
	public ShapeComposer(WPDocument document, DoorsSheet sheet, int type) {
		// docType is assigned before init because init picks the starting aux row from it: 251 for
		// type 29 and 253 otherwise.
		docType = type;
		styleManager = document.getAttributeStyleManager();
		init(document, sheet);
	}

	/**
	 * 应用点击对象。
	 *@param s  起始值
	 *@param e  结束值
	 *@param t  点击的行为信息
	 *@param mc 悬停的行为信息
	 */
	private void applyActionInfo(long s, long e, ActionInfo t, ActionInfo mc) {
		// Builds one attribute set that carries both the click action and the mouse-over action.
		// When either is null, an ActionInfo constructed on the aux sheet (with 0 for click and 1
		// for move) is set in its place, so both slots get a value.
		ESimpleAttributeSet set = new ESimpleAttributeSet();
		
		if (t != null) {
			AttributeUtil.setAttr(set, 0x7FD7, styleManager.setNoneSharedObject(auxSheet, 29, t));
			// A hyperlink column is recorded only when it is a real column; negative values and
			// Integer.MAX_VALUE are skipped.
			int hyperlinkCol = t.getHyperlinkCol();
			if (hyperlinkCol >= 0 && hyperlinkCol != Integer.MAX_VALUE) {
				AttributeUtil.setAttr(set, 0x7FD8, hyperlinkCol);
			}
		} else {
			styleManager.setClickActionInfo(set, new ActionInfo(auxSheet, 0));
		}

		if (mc != null) {
			AttributeUtil.setAttr(set, 0x7FD6, styleManager.setNoneSharedObject(auxSheet, 29, mc));
		} else {
			styleManager.setMoveActionInfo(set, new ActionInfo(auxSheet, 1));
		}
		/*若是文档模式，则startOffset需要进一步处理，若是幻灯片模式，则不需要*/
		workDocument.setFlag(0, true);
		// s and e are offsets within the block being written, and the write covers e - s
		// characters. Slide-mode offsets are used unshifted. In document mode they are shifted by
		// the start of the aux root paragraph (relative mode) or of the current element: s=3 and
		// e=8 in an element starting at 120 become a 5-character range at 123.
		long startOffset = s;
		if (slideMode) {// 幻灯片模式，不用特殊处理
		} else {
			long offset = relativeMode ? auxStartOffset : currentElement.getStartOffset(workDocument);
			startOffset += offset;
		}
		workDocument.setLeafAttributes(startOffset, e - s, set);
		workDocument.setFlag(0, false);
	}

	/**
	 * 应用字段的定位点。
	 *@param field
	 *@param startOffset
	 *@param middleOffset
	 *@param endOffset
	 */
	private void bindFieldPositions(Field field, long startOffset,
			long middleOffset, long endOffset) {
		/*若是文档模式，则startOffset需要进一步处理，若是幻灯片模式，则不需要*/
		if (slideMode) {// 幻灯片模式，不用特殊处理
		} else {// 文档模式时
			// All three offsets get the same base, so the code, separator and end keep their
			// spacing. Outside relative mode the base comes from currentElement, which
			// finishElement creates before finishShape calls flushPending.
			long relation = relativeMode ? auxStartOffset : currentElement.getStartOffset(workDocument);
			startOffset += relation;
			middleOffset += relation;
			endOffset += relation;
		}

		field.setStartID(workDocument.createPosition(startOffset, true));
		field.setMiddleID(workDocument.createPosition(middleOffset, false));
		field.setEndID(workDocument.createPosition(endOffset, false));
	}

	/**
	 * 应用start、end和超链接信息。
	 *@param s         起始值
	 *@param e         结束值
	 *@param hyperLink 超链接对象
	 */
	private void applyHyperLink(long s, long e, HyperLink hyperLink) {
		// A null link writes nothing. Otherwise the range is shifted exactly as in
		// applyActionInfo, and the link attributes are laid over e - s characters.
		if(hyperLink!=null){
			ESimpleAttributeSet attrs = new ESimpleAttributeSet();
			styleManager.setHyperLink(attrs, hyperLink);
			workDocument.setFlag(0, true);
			long offsets = slideMode ? s : (relativeMode ? auxStartOffset : currentElement.getStartOffset(workDocument))+s;
			workDocument.setLeafAttributes(offsets, e-s, attrs);
			workDocument.setFlag(0, false);
		}
	}

	/**
	 * 应用颜色方案、正文级别，以及字体大小和行距的调整。
	 */
	private void applySlideFormatting() {
		// The slide's own colour scheme column is used first, with -1 meaning none. Only a slide
		// of model type 4 falls back to its master's scheme.
		int colorScheme = slide.getColorSchemeColumn();
		// shapeData is null in relative mode (see prepare), which gives body index 0.
		int bodyIndex = shapeData==null ? 0:shapeData.getBodyIndex();
		
		if(colorScheme == -1 && slide.getModelType() == 4){// 幻灯片
			BasicSlide master = ((Slide) slide).getMaster();
			if (master != null) {
				colorScheme = master.getColorSchemeColumn();
			}
		}
		
		// sectionAttrs is created lazily and kept across calls. It is applied over the whole
		// current element when there is a scheme or a positive body index. The scheme is set even
		// when it is -1 and only bodyIndex triggered the write.
		if (colorScheme != -1||bodyIndex > 0) {
			if(sectionAttrs==null){
				sectionAttrs = new ESimpleAttributeSet();
			}
			if(bodyIndex>0){
				styleManager.setParaBodyIndex(sectionAttrs, bodyIndex);
			}
			styleManager.setFontColorScheme(sectionAttrs, colorScheme);
			workDocument.setFlag(0, true);
			long s = currentElement.getStartOffset(workDocument);
			long e = currentElement.getEndOffset(workDocument);
			workDocument.setSectionAttributes(s, e-s, sectionAttrs);
			workDocument.setFlag(0, false);
		}

		// 逐段调整段落的行距和文本的字体大小。
		if(scaleFactor!=-1||lineSpacingFactor!=-1){
			// Walks each paragraph row of the element from its start row up to, but not including,
			// its end row. Column 0 holds the paragraph and columns 1 and up hold its text leaves.
			// The local scaleFactor and lineSpacingFactor shadow the fields, which are read
			// through this.
			int s = currentElement.getStartParaRow(null);
			int e = currentElement.getEndParaRow(null);
			DoorsSheet targetT = currentElement.getSheet();
			
			ParagraphElement paraTemp;
			Text textTemp;
			short[] attrs;
			float scaleFactor;
			float lineSpacingFactor;
			int lineSpaceType;
			int temp;
			while(s<e){
				paraTemp = (ParagraphElement) ElementUtil.getElement(targetT, s, 0);
				if(this.lineSpacingFactor!=-1){
					lineSpaceType = styleManager.getParaLineSpaceType(paraTemp);
					lineSpacingFactor = -1;
					// Turns the paragraph's spacing type into a multiple: type 0 gives 1, type 1
					// gives 1.5, type 2 gives 2, and type 5 gives its stored value. Any other type
					// leaves -1, and that paragraph's spacing is not touched.
					switch(lineSpaceType){
						case 0:
							lineSpacingFactor = 1;
							break;
						case 1:
							lineSpacingFactor = 1.5F;
							break;
						case 2:
							lineSpacingFactor = 2;
							break;
						case 5:// 多倍。
							lineSpacingFactor = styleManager.getParaLineSpaceValue(paraTemp);
							break;
					}
					if(lineSpacingFactor!=-1){
						attrs = paraTemp.getAttributes(workDocument).clone();
						// The new value is the old multiple minus the adjustment, in hundredths.
						// For example, 1.5 - 0.5 gives 100 and maps back to type 0. Anything other
						// than 100, 150 or 200 is stored as type 5 with temp as its value, e.g. 3
						// - 0.5 gives 250.
						temp = (int) ((lineSpacingFactor-this.lineSpacingFactor)*100);
						if(temp==100){
							attrs = AttributeUtil.setAttr(attrs, -322, 0);
						}else if(temp==150){
							attrs = AttributeUtil.setAttr(attrs, -322, 1);
						}else if(temp==200){
							attrs = AttributeUtil.setAttr(attrs, -322, 2);
						}else{
							attrs = AttributeUtil.setAttr(attrs, -322, 5);
							attrs = AttributeUtil.setAttr(attrs, -321, temp);
						}
						
						// The changed attribute array goes into the pool, and the paragraph is
						// pointed at the returned pool index.
						int idT = styleManager.addAttrToPool(attrs, 268435469);
						paraTemp.setSharedAttrIndex(targetT.getParent().getSharedAttrLib(), idT, targetT.getID(), targetT.getID());
					}
				}
				if(this.scaleFactor!=-1){
					// Text leaves start at column 1, and empty cells are skipped.
					int cols = targetT.getRowDataLength(s);
					for(int i=1; i<cols; i++){
						textTemp = (Text) ElementUtil.getElement(targetT, s, i);
						if(textTemp==null){
							continue;
						}
						scaleFactor = styleManager.getFontSize(textTemp, paraTemp)*this.scaleFactor;//字体大小
						
						attrs= textTemp.getAttributes(workDocument).clone();
						// The cast applies before the multiplication, so the size is rounded to a
						// whole number first. A size of 12 with factor 0.9 gives 10.8, then 11.3
						// truncated to 11, stored as 11000 in both size attributes.
						temp = (int)(scaleFactor+0.5)*1000;
						attrs = AttributeUtil.setAttr(attrs, -304, temp);
						attrs = AttributeUtil.setAttr(attrs, -302, temp);
						int idT = styleManager.addAttrToPool(attrs, 268435470);
						textTemp.setSharedAttrIndex(targetT.getParent().getSharedAttrLib(), idT, targetT.getID(), targetT.getID());
					}
				}
				s++;
			}
			
		}
	}

	/**
	 * 添加时间、日期字段。
	 *@param format 时间、日期的格式
	 *@param isDate true表示日期字段，否则为时间字段
	 */
	private void insertDateTimeField(String format, boolean isDate) {
		// Writes the field in three parts and records offsets before, between and after them. The
		// hidden code "{DATE \@ format|" (or TIME) comes first, then a visible result formatted
		// from the current date serial, then a hidden "}".
		String _FIELD = "{";
		if(fieldAttrs==null){
			fieldAttrs = new ESimpleAttributeSet();
		}
		// The five lists are created together and indexed in parallel: entry i of each offset list
		// belongs to entry i of pendingFields.
		if (fieldList == null) {
			fieldList = new Vector<Field>();
			pendingFields = new Vector<Field>();
			fieldStartOffsets = new Vector<Long>();
			fieldMiddleOffsets = new Vector<Long>();
			fieldEndOffsets = new Vector<Long>();
		}

		styleManager.setIsField(fieldAttrs, true);
		// resultAttrs is copied after the field flag is set but before the hidden flag, so the
		// result text counts as field content yet stays visible.
		ESimpleAttributeSet resultAttrs = fieldAttrs.copyAttributes();// 结果部分使用的样式
		styleManager.setFieldHidden(fieldAttrs, true);// 隐藏域代码
		Field f = new Field();
		f.setLocked(false);
		f.setShowCode(false);
		f.setFieldID(isDate ? 76 : 80);
		// Each offset is taken from the counter that appendChars advances in the current mode.
		fieldStartOffsets.addElement(Long.valueOf(slideMode ? slideOffset : textOffset));
		String strFormat = (isDate ? "DATE \\@ " : "TIME \\@ ") + format;
		_FIELD += strFormat + "|";
		// checkBlockStart is false, so these writes never trigger the move to aux document mode
		// that appendChars makes for a paragraph's first string.
		appendChars(_FIELD.toCharArray(), false, false);
		fieldMiddleOffsets.addElement(Long.valueOf(slideMode ? slideOffset : textOffset));
		// 写入字段结果，使用未隐藏的样式。
		ESimpleAttributeSet attrs = fieldAttrs;
		// fieldAttrs is swapped for the visible copy only around the result write, then restored
		// so that the closing brace is hidden again.
		fieldAttrs = resultAttrs;
		String frmFlag = FieldUtility.getTimeDateFormat(strFormat);
		appendChars(SolidLinkUtils.formatNumber(DateFunctions.nowSerial(false), frmFlag).toCharArray(), false, false);
		fieldAttrs = attrs;

		appendChars("}".toCharArray(), false, false);
		// the text after the field (a paragraph mark with no run properties of its own) is not hidden code
		fieldAttrs.removeAttribute(16043);
		fieldEndOffsets.addElement(Long.valueOf(slideMode ? slideOffset : textOffset));
		/******************* 放入Sheet. *******************/
		int col = auxSheet.getRowDataLength(64);
		// The field is stored in aux row 64 at the first free column, and the field itself keeps
		// that column via setOwnCol.
		f.setOwnCol(col);
		auxSheet.setCellObjectForFC(64, col, f);

		// fieldList keeps every field until releaseAll. pendingFields holds only those added since
		// the last clearPending, which flushPending binds to positions.
		fieldList.addElement(f);
		pendingFields.addElement(f);
	}

	private void clearPending(){
		// Drops queued items without applying them. prepare (outside relative mode) and
		// switchMode(true) call this so a new shape or block starts with empty queues. The three
		// offset lists are cleared together with pendingFields to keep indexes aligned.
		if (pendingFields != null && pendingFields.size() > 0) {
			pendingFields.clear();
			fieldStartOffsets.clear();
			fieldMiddleOffsets.clear();
			fieldEndOffsets.clear();
		}
		if (offsets != null && offsets.size() > 0) {
			offsets.clear();
		}
		if (hyperLinks != null && hyperLinks.size() > 0) {
			hyperLinks.clear();
		}
		if (actionInfos != null && actionInfos.size() > 0) {
			actionInfos.clear();
		}
		if (pendingElements != null && pendingElements.size() > 0) {
			pendingElements.clear();
		}
	}

	private void prepareTextObject(int type){
		// The shape's existing editor is reused only when its object type is 7. Otherwise a new
		// TextObject on the aux sheet is created and set as the shape's data.
		ShapeEditor editor = shapeData.getDataByPointer();
		TextObject object;
		if(editor!=null&&shapeData.getObjectType()==7){
			TextObject obj = (TextObject)editor;
			object = obj;
			object.setEditorType(type);
			textObject = object;
		}else{
			object = textObject = new TextObject(auxSheet, type);
			shapeData.setDataByPointer(object);
		}
	}

	/**
	 * 创建当前段落范围的元素，并设置为文本对象的编辑范围。
	 */
	private void finishElement() {
		// In slide mode the element covers main-sheet rows from paraRowIndex, recorded in prepare,
		// up to paraRow, the row after the last one written; it is stored in main row 200 at
		// column cellCounter. In document mode it covers startRow to endRow of targetSheet. In
		// relative mode the editing range stays on the root element set by initAuxBlock.
		if (slideMode) {
			ComposeElement element = currentElement = ElementFactory.createRangeElement(document, null, paraRowIndex, paraRow);
			targetSheet.setCellObjectForFC(200, cellCounter++, element);
			textObject.setEditingRange(currentElement, null);
		} else {
			ComposeElement element = currentElement = createElement(document, targetSheet, startRow, endRow);
			if (!relativeMode) {
				textObject.setEditingRange(element, null);
			}
		}
	}

	/**
	 * 处理一个形状对象的文本内容。
	 *@param shapeObject 形状对象
	 */
	private void composeShape(ShapeObject shapeObject){
		// Gives the shape one paragraph holding only a newline. With checkBlockStart true, that
		// write may first move input to aux document mode. It leaves runIndex at 2, so finishRun
		// adds no second newline.
		if(!prepare(shapeObject, null, false)){
			return;
		}
		resetState();
		appendChars(NEW_LINE, false, true);
		flushParaAttrs();
		finishRun();
		finishShape();
	}
	
	/**
	 * 是否需要重排序号。
	 *@return boolean true表示需要重排序号
	 */
	public boolean isRecalcPending() {
		return recalcPending;
	}

	/**
	 *初始化 ShapeComposer 对象
	 *@param document 文档对象
	 *@param sheet    主文档中的 Sheet对象
	 */
	public void init(WPDocument document, DoorsSheet sheet) {
		// aux input starts at row 251 for document type 29 and 253 otherwise, and slide-mode
		// paragraphs start at main row 210. prepare later recomputes startRow from the sheet's
		// current maximum row.
		this.document = document;
		mainSheet = sheet;
		auxSheet = sheet.getAuxSheet();

		startRow = docType == 29 ? 251 : 253;
		endRow = startRow;
		runIndex = 1;
		// releaseAll sets NEW_LINE to null, so init must run again before this instance writes
		// text after a release.
		NEW_LINE = new char[] { '\n' };
		paraRow = 210;
	}

	/**
	 * 初始化取得偏移量表。
	 */
	public void initOffsets() {
		offsets = new Vector<Long>();
	}

	public void insertPGField(int type) {
		if(fieldAttrs==null){
			fieldAttrs = new ESimpleAttributeSet();
		}
		styleManager.setPGFieldType(fieldAttrs, type);
		// 写入字符
		String content = "";
		// Types 1 to 4 map to footer text, date text, the "<#>" mark and header text. Any other
		// type leaves content empty, so appendChars returns at once and only the field type stays
		// in fieldAttrs.
		switch (type) {
		case 1:
			content = HeaderFooterStrings.footerText;
			break;
		case 2:
			content = HeaderFooterStrings.dateText;
			break;
		case 3:
			content = "<#>";
			break;
		case 4:
			content = HeaderFooterStrings.headerText;
			break;
		}
		appendChars(content.toCharArray(), false, false);
	}
	
	/**
	 * 在主Sheet中写入一个只含段落标志的段落。
	 */
	public void beginMasterField(){
		// Writes one empty paragraph into the current main-sheet row. slide is cast to Slide, and
		// its master is read as a SlideMaster (text style + 9) when its model type is 0 and as a
		// TitleMaster otherwise.
		targetSheet = mainSheet;
		slideMode = true;
		workDocument = document;
		paraStart = false;
		
		paraAttrs = null;// 段落属性
		fieldAttrs = null;
		runIndex = 1;

		BasicSlide master = ((Slide)slide).getMaster();
		basedStyle = master.getModelType()==0 ? 
				((SlideMaster)master).getTextStyle()+9 : ((TitleMaster)master).getTextStyle();

		resetState();
		appendChars(NEW_LINE, false, true);
		flushParaAttrs();
		// The range element is built before finishRun advances paraRow, so it spans exactly the
		// row just written, paraRow to paraRow + 1.
		ComposeElement elem = ElementFactory.createRangeElement(document, null, paraRow, paraRow+1);
		finishRun();
		mainSheet.setCellObjectForFC(200, cellCounter++, elem);
	}

	/**
	 * 是否是文本占位符。
	 *@return boolean true表示是文本占位符，否则不是
	 */
	public boolean isTextPlaceholder() {
		// Only these five placeholder types get the master attribute in createElement.
		switch (placeHolderType) {
		case 1:
		case 2:
		case 3:
		case 5:
		case 10:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * 获取列表信息。
	 *@return ListLevel
	 */
	public ListLevel getListInfo() {
		return listInfo;
	}

	/**
	 * 根据语言和格式编号插入日期或时间字段。
	 *@param type    语言标识
	 *@param fieldId 格式编号，从1开始
	 */
	public void insertDateField(int type, int fieldId) {
		String format;
		boolean isDate = true;
		// fieldId is made zero-based and then folded onto the chosen table's index range, so a
		// fieldId below 1 gives a negative index.
		fieldId -= 1;
		
		// For simplifiedChinese, ids above 2 shift down by one, so inputs 3 and 4 both pick index
		// 2. The index is capped at 11, and indexes 8 to 11 are time formats: input 10 becomes 9,
		// then 8, which is a time field.
		if (type == 2052) {
			if (fieldId > 2) {
				fieldId -= 1;
			}
			if (fieldId > 11) {
				fieldId = 11;
			}
			if (fieldId > 7) {// 之后的格式为时间格式
				isDate = false;
			}
			format = DateFormats.simplifiedChinese[fieldId];
		} else if (type == 1028) {
			// For traditionalChinese, input 5 maps to index 2, and zero-based ids above 6 move
			// down by four (input 9 gives 8, then 4, still a date). The index is capped at 8, and
			// indexes 5 to 8 are time formats.
			if (fieldId == 4) {
				fieldId = 2;
			} else if (fieldId > 6) {
				fieldId = fieldId - 4;
			}

			if (fieldId > 8) {
				fieldId = 8;
			}
			if (fieldId > 4) {// 之后的格式为时间格式
				isDate = false;
			}

			format = DateFormats.traditionalChinese[fieldId];
		} else if (type == 1041) {
			// For japanese the index is capped at 12 and indexes 8 to 12 are times. The others
			// table uses the same cap, with times from index 9.
			if (fieldId > 12) {
				fieldId = 12;
			}
			if (fieldId > 7) {// 之后的格式为时间格式
				isDate = false;
			}
			format = DateFormats.japanese[fieldId];
		} else {
			if (fieldId > 12) {
				fieldId = 12;
			}
			if (fieldId > 8) {// 之后的格式为时间格式
				isDate = false;
			}
			format = DateFormats.others[fieldId];
		}

		insertDateTimeField(format, isDate);
	}

	public void insertHeaderFooterField(int type) {
		if(fieldAttrs==null){
			fieldAttrs = new ESimpleAttributeSet();
		}
		styleManager.setPGFieldType(fieldAttrs, type);
		
		String result = null;
		boolean isMaster;
		// Masters show placeholder texts. Other slides show their real footer, page number, header
		// or date, and any type other than 1, 3 and 4 is treated as the date.
		if((isMaster = slide.isMaster())){
			switch (type) {
			case 1:
				result = HeaderFooterStrings.footerText;
				break;
			case 3:
				result = "<#>";
				break;
			case 4:
				result = HeaderFooterStrings.headerText;
				break;
			default:
				result = HeaderFooterStrings.dateText;
			}
		}else{
			switch (type) {
			case 1:
				// A notes page (model type 5) takes footer, header and date from its notes master
				// only when that master exists and shows the item; otherwise a single space is
				// used.
				result = slide.getModelType()==5 ? (((NotePage)slide).getMaster()!=null&&((NotePage)slide).getMaster().isShowFooter() ? 
						((NotePage)slide).getMaster().getFooterContent() : " ") : slide.getFooterContent();
				break;
			case 3:
				// The page number is the numbering start of the slide's parent plus the slide's
				// column: start 1 and column 2 give "3".
				result = String.valueOf(slide.getParent().getNumberFrom() + slide.getCol());
				break;
			case 4:
				result = slide.getModelType()==5 ? (((NotePage)slide).getMaster()!=null&&((NotePage)slide).getMaster().isShowHeader() ? 
						((NotePage)slide).getMaster().getHeaderContent() : " ") : slide.getHeaderContent();
				break;
			default:
				result = slide.getModelType()==5 ? (((NotePage)slide).getMaster()!=null&&((NotePage)slide).getMaster().isShowDateTime() ? 
						((NotePage)slide).getMaster().getDateTimeString() : " ") : slide.getDateTimeString();
			}
		}
		
		// An empty string becomes one space, because appendChars ignores empty input and the field
		// would otherwise get no text.
		if(result != null && result.length() == 0){
			result = " ";
		}
		// 写入字符
		appendChars(result.toCharArray(), false, false);
	}

	/**
	 * 若是支持文本的形状或占位符，则处理其文本内容。
	 *@param frame 形状对象
	 */
	public void composeIfNeeded(ShapeObject frame) {
		int type = frame.getPlaceHolderType();
		int slideType = slide.getModelType();
		// Composed shapes are connectors without a placeholder, the listed placeholder types, and
		// any shape whose data has content type 7; all other shapes are skipped.
		boolean support =  type==0 && ShapeAttributeUtils.isConnector(frame.getShapeType()) || 
							type==2 || type==3 || type==6 || type==8 || type==9 ||
							type==7 || type==10 || type==1 || type==5 ||
							type==15 || type==16 || type==13 || type==14 ||
							type==17 || type==18 || type==12 ||
							slideType==5&&type==12 ||
							(frame.getDataByPointer()!=null&&frame.getDataByPointer().getContentType()==7);
		if(support){
			composeShape(frame);
		}
	}

	/**
	 * 将缓存的超链接、行为信息和字段应用到文档中。
	 */
	public void flushPending(){
		// Nothing is bound unless initOffsets has created the offsets list. Offsets come in
		// start/end pairs, so pair k uses entries 2k and 2k+1. Action infos are stored as
		// click/move pairs on the same indexes, and when any are queued the hyperlink queue is not
		// read in this call.
		if(offsets!=null){
			if(actionInfos!=null&&actionInfos.size()>0){
				// 行为信息与偏移量都是成对存放的。
				for (int i = 0, len = actionInfos.size(); i < len; i += 2) {
					applyActionInfo(offsets.get(i),offsets.get(i+1),actionInfos.get(i), actionInfos.get(i+1));
				}
				actionInfos.clear();
			}else if(hyperLinks!=null&&hyperLinks.size()>0){
				// Each hyperlink range uses the link at its even index.
				for(int i=0, len=hyperLinks.size(); i<len; i += 2){
					applyHyperLink(offsets.get(i), offsets.get(i+1), hyperLinks.get(i));
				}
				hyperLinks.clear();
			}
			offsets.clear();
		}
		// 将缓存的字段列表一起放入到文档中。
		if (pendingFields != null && pendingFields.size() > 0) {
			// Fields are bound here, but pendingFields is left as is; clearPending empties it.
			for(int i=0,len=pendingFields.size(); i<len; i++){
				bindFieldPositions(pendingFields.get(i), fieldStartOffsets.get(i),fieldMiddleOffsets.get(i), fieldEndOffsets.get(i));
			}
		}
	}

	/**
	 * 重置列表信息等。
	 */
	public void resetListInfo(){
		listInfo = null;
		listAttrs = null;
	}
	
	/**
	 * 设置当前幻灯片，并确定默认的基础段落样式。
	 *@param s 当前幻灯片
	 */
	public void setSlide(BasicSlide s) {
		slide = s;
		BasicSlide m = null;
		// Model types 0 and 1 are masters themselves, and types 2, 3 and 5 give style 10. Any
		// other type is cast to Slide, and the style comes from its master's type. For example, a
		// SlideMaster master with text style 2 gives 11.
		int t = s.getModelType();
		switch(t){
			case 0:
				m = (SlideMaster)s;
				break;
			case 1:
				m = (TitleMaster)s;
				break;
			case 2:
			case 3:
			case 5:
				t = 3;
				break;
			default:
				m = ((Slide)s).getMaster();
				t = m.getModelType();
		}
		//初始化基础位置
		switch(t){
			case 0:
				defaultBasedStyle = ((SlideMaster)m).getTextStyle()+9;
				break;
			case 1:
				defaultBasedStyle = ((TitleMaster)m).getTextStyle();
				break;
			case 2:
			case 3:
				defaultBasedStyle = 10;
				break;
			default:
				defaultBasedStyle = 1;
		}
	}
	
	public void setFieldAttrs(ESimpleAttributeSet attrs){
		fieldAttrs = attrs;
	}

	/**
	 * 修改辅助存储中根段落元素的附加属性。
	 *@param value 属性值
	 */
	public void setRootOtherAttr(int value) {
		// The root paragraph is the element in column 0 of the root element's first aux row. Its
		// other-attribute array is computed from the current value before the attribute ID is
		// replaced, then written back afterwards.
		int row = rootElement.getStartParaRow(document);
		Element2 element = (Element2) auxSheet.getCellObjectForFC(row, 0);
		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		AttributeUtil.setAttr(attrs, -311, 0);
		short[] otherAttr = AttributeUtil.setAttr(element.getOtherAttr(), 16048, value);
		element.setAttrsID(styleManager.addAttrToElement(element, null, attrs), document);
		element.setOtherAttr(otherAttr);
	}

	public void setScaleFactor(float factor) {
		this.scaleFactor = factor;
	}

	public void setRecalcPending(boolean b) {
		recalcPending = b;
	}

	public void setParaCollapse(boolean paraCollapse) {
		this.paraCollapse = paraCollapse;
	}

	public void switchMode(boolean relative, DoorsSheet targetT, SolidObject graphic) {
		// Entering relative mode: textObject is taken from the graphic before initAuxBlock, which
		// sets its editing range. relativeMode and targetSheet are updated only afterwards, so the
		// root element is created with the previous mode's settings.
		if (relative) {
			paraStart = false;
			slideMode = false;
			blockStart = 0;
			textOffset = 0;
			basedStyle = 9;
			textObject = (TextObject)graphic.getDataByPointer();
			initAuxBlock();
			targetSheet = targetT;
			clearPending();
		}else{
			// Leaving relative mode: queued links, actions and fields are bound. Then numbering is
			// recalculated over the document range of each element that finishShape deferred.
			targetSheet = auxSheet;
			flushPending();
			ComposeElement current;
			if(pendingElements!=null&&pendingElements.size()>0){
				for(int i=0, len=pendingElements.size(); i<len; i++){
					current = pendingElements.get(i);
					PListHandler.recalPGBNSequence(workDocument, current.getStartOffset(workDocument), current.getEndOffset(workDocument));
				}
				pendingElements.clear();
			}
			recalcPending = false;
		}
		relativeMode = relative;
	}

	/**
	 * 为列表信息建立编号并放入辅助Sheet，同时设置属性中的列表信息。
	 *@param attrs     要设置列表信息的属性
	 *@param listInfo  列表信息
	 *@param listAttrs 列表属性
	 */
	public void createListAttrs(ESimpleAttributeSet attrs, ListLevel listInfo,
			ESimpleAttributeSet listAttrs) {
		// A missing level data array is replaced by nine zero bytes.
		if(listInfo.getLevelData()==null){
			listInfo.setLevelData(new byte[9]);
		}
		listInfo.setAttributes(listAttrs.getAttributes(null));
		listInfo.setLevelType((byte)2);

		BulletCellObject bco = new BulletCellObject();
		bco.setEnabled(true);
		bco.setKind((byte)4);
		// The bullet object and the list level share one column, with row 52 holding the bullet
		// and row 53 the level. That column is written into attrs as the list index, which
		// finishRun and prepareListAttrs use to look the level up in row 53.
		int id = auxSheet.getMaxColumn(52, 52);
		ListHandler.createListID(auxSheet, bco);
		auxSheet.setCellObjectForFC(52, id, bco);
		auxSheet.setCellObjectForFC(53, id, listInfo);

		styleManager.setBNLevel(attrs, (byte)0);
		styleManager.setBNIndex(attrs, id);
	}

	public void setLineSpacingFactor(float factor) {
		lineSpacingFactor = factor;
	}

	public void setBasedStyle(int style) {
		basedStyle = style;
	}

	public ESimpleAttributeSet getListAttrs() {
		return listAttrs;
	}

	/**
	 * 重置输入，如同一行的起点。
	 * @param paraRow 段落行
	 * @param startRow 开始行
	 */
	public void setRowRange(int paraRow, int startRow){
		this.paraRow = paraRow;
		this.startRow = startRow;
		this.endRow = startRow;
	}
	
	public void setParaAttrs(ESimpleAttributeSet attrs){
		paraAttrs = attrs;
	}

	/**
	 * 重置段落的输入状态和列表信息。
	 */
	public void resetState(){
		// blockStart takes the current offset, so the paragraph built by the next flushParaAttrs
		// starts where the coming text is written.
		runIndex = 1;
		blockStart = slideMode ? slideOffset : textOffset;// 表示当前段落内容的起始位置。
		paraAttrs = null;// 段落属性
		resetListInfo();
	}
	
	public void initAuxBlock(){
		// The root paragraph goes to the aux sheet's maximum row, never below 251, spanning
		// offsets 0 to 1 and holding only a newline. auxStartOffset records where it sits in the
		// document, and relative-mode offsets are shifted by it elsewhere in this class.
		int row = auxSheet.getMaxRow();
		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		Element2 para = ElementFactory.createParagraph(document, attrs, 0L, 1L);
		Element2 leaf = ElementFactory.newText(document, null, NEW_LINE);

		row = row < 251 ? 251 : row;
		auxSheet.setCellObjectForFC(row, 0, para);
		auxSheet.setCellObjectForFC(row, 1, leaf);
		
		rootElement = createElement(document, auxSheet, row, row+1);

		textObject.setEditingRange(rootElement, null);
		auxStartOffset = rootElement.getStartOffset(document);
	}

	/**
	 * 准备形状对象和存储空间。
	 *@param shape    形状对象
	 *@param store    关联模式下使用的Sheet
	 *@param relative 是否是关联模式
	 *@return boolean false表示不支持该形状
	 */
	public boolean prepare(ShapeObject shape, DoorsSheet store, boolean relative) {
		// -1 means no adjustment, so factors from a previous shape do not carry over; real factors
		// have to be set after prepare.
		scaleFactor = -1;// 初始化调整字体大小和行间距。
		lineSpacingFactor = -1;
		relativeMode = relative;
		if (!relative) {
			shapeData = shape;
			// Placeholder types are read only for document type 29. resolveMode may reject the
			// shape, and then false is returned before any sheet is written.
			if (docType == 29) {// 幻灯片模式
				placeHolderType = shapeData.getPlaceHolderType();
				if(!resolveMode()){
					return false;
				}
			}else{
				placeHolderType = 0;
				if(!resolveMode()){
					return false;
				}
			}
			recalcPending = false;
		}else{
			shapeData = null;
			placeHolderType = 0;
		}
		// When a slide is set and its model type is not 4, input is written in document mode even
		// if resolveMode chose slide mode.
		if ((slide!=null&&slide.getModelType()!=4)) {
			slideMode = false;
		}

		workDocument = document;
		targetSheet = slideMode ? mainSheet : relative ? store.getAuxSheet() : auxSheet;
		
		// paraRowIndex marks the first slide-mode row of this shape. finishElement starts its
		// range there, and appendChars compares it with paraRow to detect the first string.
		paraRowIndex = paraRow;// 记录
		
		currentElement = null;
		runIndex = 1;
		paraAttrs = null;
		
		fieldAttrs = null;

		textObject.setDefaultTextType(ShapeKindCheck.toPlaceholderKind(placeHolderType));
		// In document mode, input starts at the target sheet's current maximum row, raised to 253
		// for document type 27 and to 251 otherwise. textOffset restarts at 0 except in relative
		// mode, where offsets continue within the root block.
		if (!slideMode) {
			startRow = targetSheet.getMaxRow();
			if(relative){
				if(startRow<251){
					startRow = 251;
				}
			}else{
				if (docType == 27) {
					startRow = startRow < 253 ? 253 : startRow;
				} else {
					startRow = startRow < 251 ? 251 : startRow;
				}
				textOffset = 0;
			}
			endRow = startRow;
		}
		if(!relative){
			clearPending();
		}
		return true;
	}

	/**
	 * 写入段落标记。
	 */
	public void appendTrailingNewline() {
		ESimpleAttributeSet attrs = new ESimpleAttributeSet();
		// Writes one extra empty paragraph with based style 0 at the target's maximum row (at
		// least 251). Its offsets are auxStartOffset + textOffset, and textOffset grows by one for
		// the newline. The element from createElement is not kept, but in relative mode it is
		// registered in row 23 and updates column.
		styleManager.setBasedStyle(attrs, 0);
		Element2 elem = ElementFactory.createParagraph(document, attrs, auxStartOffset+textOffset, auxStartOffset + textOffset + NEW_LINE.length);
		Element2 leaf = ElementFactory.newText(document, null, NEW_LINE);
		textOffset += 1;
		//获取当前的最大行，并写入段落标记。
		int maxRow = targetSheet.getMaxRow();
		maxRow = maxRow < 251 ? 251 : maxRow; 
		targetSheet.setCellObjectForFC(maxRow, 0, elem);
		targetSheet.setCellObjectForFC(maxRow, 1, leaf);
		
		createElement(document, targetSheet, maxRow,maxRow+1);
	}

	/**
	 * 写入文本内容。
	 *@param input 需要写入的字符数组
	 *@param isReserved 是否需要调整字体
	 *@param checkBlockStart 是否检查输入起始位置
	 */
	public void appendChars(char[] input, boolean isReserved, boolean checkBlockStart) {
		if (input.length == 0) {
			return;
		}
		// With isReserved, characters 32 to 255 are moved into the U+F0xx private-use range in
		// place, e.g. 'A' (0x41) becomes 0xF041. The caller's array is changed, and nothing is
		// shifted while fieldAttrs is null.
		if (fieldAttrs != null && isReserved) {
			for (int i = 0, len = input.length; i < len; ++i) {
				if (input[i] >= 32 && input[i] <= 255) {
					input[i] += 0xf000;
				}
			}
		}
		// This applies to placeholders where resolveMode set paraStart, on the first string of the
		// first paragraph (no run yet and paraRow still equal to paraRowIndex). That string moves
		// all input from the main sheet into a new aux block in document mode with editor type 14.
		if (paraStart && checkBlockStart) {// 若是段落开始了。
			if (runIndex == 1 && paraRowIndex == paraRow) {// 首个字符串
				// 调整输入为辅助存储的文档模式。
				slideMode = false;
				targetSheet = auxSheet;
				startRow = auxSheet.getMaxRow();
				endRow = startRow;
				textOffset = 0;
				blockStart = 0;
				textObject.setEditorType(14);
			}
		}
		// Only the counter of the active mode advances, and offsets recorded by callers depend on
		// this.
		if (slideMode) {// 幻灯片写入
			slideOffset += input.length;
		} else { // 文档写入
			textOffset += input.length;
		}
		if (fieldAttrs == null) {
			fieldAttrs = new ESimpleAttributeSet();
		}
		// Each run shares the current fieldAttrs, created empty when missing, and goes into the
		// next column of the paragraph row, so runIndex is always one past the last leaf.
		Element2 element = ElementFactory.newText(workDocument, fieldAttrs, input);
		targetSheet.setCellObjectForFC(slideMode ? paraRow : endRow, runIndex++, element);
	}

	/**
	 * 应用段落属性。
	 */
	public void flushParaAttrs() {
		// A based style is added only when paraAttrs lacks attribute -307, so a style supplied by
		// a caller is kept.
		if (paraAttrs == null) {
			paraAttrs = new ESimpleAttributeSet();
			styleManager.setBasedStyle(paraAttrs, basedStyle);
		} else if(!AttributeUtil.hasAttribute(paraAttrs, -307)){
			styleManager.setBasedStyle(paraAttrs, basedStyle);
		}
		// For document type 27, punctuation overflow is turned on unless flag 0x100 of attribute
		// -318 is already set.
		if (docType == 27 && !AttributeUtil.hasFlag(paraAttrs.getAttributes(workDocument), -318, 0x100)) {
			styleManager.setAllowPunctuationOverflow(paraAttrs, true);
		}
		if (slideMode && paraCollapse) {
			styleManager.setParaCollapse(paraAttrs, true);
		}
		// 创建Element,并将其放入Sheet。
		Element2 element = ElementFactory.createParagraph(workDocument, paraAttrs, 
				relativeMode ? blockStart + auxStartOffset : blockStart,
				slideMode ? slideOffset : relativeMode ? textOffset + auxStartOffset : textOffset);
				
		// The paragraph spans blockStart to the current offset, shifted by auxStartOffset in
		// relative mode. It takes column 0 of the row the runs went into, and finishRun must come
		// after this because it advances that row.
		targetSheet.setCellObjectForFC(slideMode ? paraRow : endRow, 0, element);
	}

	/**
	 *创建 Element 元素。
	 *@param doc    文档对象
	 *@param sheet  存放内容的 Sheet对象
	 *@param startT 起始行
	 *@param endT   结束行
	 *@return ComposeElement
	 */
	public ComposeElement createElement(Document2 doc, DoorsSheet sheet, int startT, int endT) {
		ComposeElement element = null;
		// Each element gets the base element attributes; text placeholders additionally get the
		// master attribute.
		int adjust = doc.getAttributeStyleManager().createElementAttrs(-1,
				268435468);
		element = new ComposeElement(sheet, startT, endT, adjust, relativeMode ? (short) 10000 : (short) 350);

		if (isTextPlaceholder()) {
			// 此处应将其设置为占位符属性。
			STAttrStyleManager styleManager = doc.getAttributeStyleManager();
			ESimpleAttributeSet attrs = new ESimpleAttributeSet();
			styleManager.setisMaster(attrs, true);
			int adjuste = styleManager.addAttrToElement(element, null, attrs);
			element.setAttrsID(adjuste, doc);
			styleManager.resetAttrMemory();
		}
		// Outside relative mode the element points at the document. In relative mode it is stored
		// in row 23 of targetSheet (not the sheet argument) at the next free column, which
		// getColumn reports.
		if (!relativeMode) {// 关联主文档对象
			element.setDataByPointer(doc);
		} else {
			column = targetSheet.getMaxColumn(23, 23);
			targetSheet.setCellObjectForFC(23, column, element);
		}
		return element;
	}

	/**
	 * 释放所有缓存的资源。
	 */
	public void releaseAll(){
		// Each list is cleared before it is dropped, so holders of lists returned by getFields,
		// getOffsets, getActionInfos or getHyperLinks see them empty.
		if(fieldList!=null){
			fieldList.clear();
			fieldList = null;
		}
		
		if(pendingFields!=null){
			pendingFields.clear();
			pendingFields = null;
		}

		if(fieldStartOffsets!=null){
			fieldStartOffsets.clear();
			fieldStartOffsets = null;
		}

		if(fieldMiddleOffsets!=null){
			fieldMiddleOffsets.clear();
			fieldMiddleOffsets = null;
		}

		if(fieldEndOffsets!=null){
			fieldEndOffsets.clear();
			fieldEndOffsets = null;
		}
		if(actionInfos!=null){
			actionInfos.clear();
			actionInfos = null;
		}
		if(offsets!=null){
			offsets.clear();
			offsets = null;
		}
		if(hyperLinks!=null){
			hyperLinks.clear();
			hyperLinks = null;
		}
		
		if(pendingElements!=null){
			pendingElements.clear();
			pendingElements = null;
		}
		textObject = null;
		shapeData = null;
		currentElement = null;
		slide = null;
		sectionAttrs = null;
		NEW_LINE = null;
		paraAttrs = null;//段落属性
		
		fieldAttrs = null;

		rootElement = null;
		listInfo = null;
		listAttrs = null;
	}

	/**
	 * 完成输入命令段，将其写入。
	 */
	public void finishRun() {
		// A paragraph with no runs still gets a newline so that it has a paragraph mark.
		if (runIndex == 1) { // 段落为空，即添加一个段落结束标志
			appendChars(NEW_LINE, false, true);
		}
		if (slideMode) {
			paraRow++;
		} else {
			endRow++;
		}
		runIndex = 1;
		// Once a shape is marked for renumbering, this check is skipped. Otherwise listInfo is
		// looked up from the paragraph's list index in aux row 53, where Integer.MIN_VALUE means
		// none. A level with a numbering id other than -1 marks the shape for recalculation in
		// finishShape.
		if (!isRecalcPending()) {
			if (listInfo == null) {
				int m = styleManager.getBNIndex(paraAttrs);
				if (m != Integer.MIN_VALUE) {
					listInfo = (ListLevel) (mainSheet.getAuxSheet().getCellObjectForFC(53, m));
				}
			}
			if(listInfo!=null&&listInfo.getNumberingId()!=-1){
				setRecalcPending(true);
			}
		}
	}

	/**
	 * 一个形状的内容结束时调用。<br>
	 * 1、创建新的Element并将其存放到targetSheet中。将字段重定位；<br>
	 * 2、幻灯片时处理备注和格式。
	 */
	public void finishShape() {

		finishElement();

		// In relative mode, binding waits for switchMode(false).
		if(!relativeMode){
			flushPending();
		}
		
		if (docType == 29) {
			// A notes placeholder on a notes page is attached to the Slide stored in main row 104
			// at this slide's column.
			if (placeHolderType == 12 && slide.getModelType()==5) {
				Slide slideTemp = (Slide) mainSheet.getCellObjectForFC(
						104, this.slide.getCol());
				String strInput = textObject.getTextString();
				// When the note text is a lone line break, the first leaf is replaced with the
				// prompt plus "\r", and the paragraph end and textOffset grow by the prompt
				// length; a 20-character prompt moves the end from 1 to 21. Otherwise the note is
				// marked as not default.
				if (strInput.length() == 1
						&& (strInput.charAt(0) == '\n' || strInput
								.charAt(0) == '\r')) {
					// 空备注时写入提示性的内容。
					Text leaf = (Text)auxSheet.getCellObjectForFC(currentElement.getStartRow(), 1);
					String prompt = PlaceholderStrings.addNotesPrompt;
					leaf.setText((prompt+"\r").toCharArray());
					
					ParagraphElement elem = (ParagraphElement)auxSheet.getCellObjectForFC(currentElement.getStartRow(), 0);
					elem.setEndOffs(elem.getEndOffset()+prompt.length());
					textOffset += prompt.length();
				}else{
					slideTemp.setDefaultNote(false);
				}
				
				slideTemp.setNote(currentElement);
			}
			applySlideFormatting();
			// Renumbering runs now over the element's document range or, in relative mode, is
			// queued in pendingElements for switchMode(false).
			if(recalcPending){
				if(relativeMode){
					if(pendingElements==null){
						pendingElements = new Vector<ComposeElement>();
					}
					pendingElements.add(currentElement);
				}else{
					PListHandler.recalPGBNSequence(workDocument, currentElement.getStartOffset(workDocument), currentElement.getEndOffset(workDocument));
				}
				recalcPending = false;
			}
		}
	}

	/**
	 * 获取行为信息列表，没有时创建。
	 *@return Vector<ActionInfo>
	 */
	public Vector<ActionInfo> getActionInfos() {
		if (actionInfos == null) {
			actionInfos = new Vector<ActionInfo>();
		}
		return actionInfos;
	}

	/**
	 * 获取当前缓存区域的结束行。
	 *@return int 当前缓存区域的结束行。
	 */
	public int getEndRow() {
		return endRow;
	}

	/**
	 * 获取使用的最大行数。
	 *@return int 使用的最大行数
	 */
	public int getMaxRowCount() {
		// Returns the larger of the aux sheet's maximum row and endRow, since finishRun leaves
		// endRow one past the last written row.
		return auxSheet.getMaxRow() > endRow?auxSheet.getMaxRow():endRow;
	}

	/**
	 * 获取当前编辑器的偏移量。
	 *@return long 当前编辑器的偏移量
	 */
	public long getCurrentOffset() {
		return slideMode ? slideOffset : textOffset;
	}

	/**
	 * 获取当前的字段列表。
	 *@return Vector<Field>
	 */
	public Vector<Field> getFields() {
		return fieldList;
	}

	/**
	 * 获取元素存放的列位置。
	 *@return int
	 */
	public int getColumn() {
		return column;
	}

	/**
	 * 获取超链接列表，没有时创建。
	 *@return Vector<HyperLink>
	 */
	public Vector<HyperLink> getHyperLinks() {
		if (hyperLinks == null) {
			hyperLinks = new Vector<HyperLink>();
		}
		return hyperLinks;
	}

	/**获取返回位置的列表。*/
	public Vector<Long> getOffsets(){
		return offsets;
	}

	/**
	 * 准备列表属性。
	 *@param attrs 修改该属性中的列表属性信息
	 */
	public void prepareListAttrs(ESimpleAttributeSet attrs) {
		// Hidden bullets in attrs are shown again. listInfo is looked up by list index only when
		// none is set yet, and the object returned by clone is used rather than the stored row-53
		// cell. A missing or out-of-range index starts a new ListLevel.
		if (styleManager.isHideBulletNumber(attrs)) {
			styleManager.setHideBulletNumber(attrs, false);
		}
		if (listInfo == null) {
			int id = styleManager.getBNIndex(attrs);
			if (id > -1 && id != Integer.MAX_VALUE) {
				listInfo = (ListLevel) mainSheet.getAuxSheet().getCellObjectForFC(53, id);
			}
			if (listInfo != null) {
				listInfo = (ListLevel) listInfo.clone();
				listAttrs = new ESimpleAttributeSet(listInfo.getAttributes());
			} else {// 说明不可以重用值。需要再次生成。
				listInfo = new ListLevel(-1);
				listAttrs = new ESimpleAttributeSet();
			}
		}
		if (listAttrs == null) {
			listAttrs = new ESimpleAttributeSet();
		}
	}

	/**
	 * 获取当前段落的段落行。
	 *@return int
	 */
	public int getParaRow() {
		return paraRow;
	}

	/**
	 * 获取段落属性。
	 *@return ESimpleAttributeSet
	 */
	public ESimpleAttributeSet getParaAttrs() {
		return paraAttrs;
	}

	/**
	 * 获取基础段落样式。
	 *@return int 基础段落样式
	 */
	public int getBasedStyle() {
		return basedStyle;
	}

	/**
	 * 根据形状类型和占位符类型决定写入模式和基础段落样式。
	 *@return boolean false表示不支持该形状
	 */
	public boolean resolveMode() {
		// The mode flags and based style are reset before deciding, so a rejected shape leaves
		// slideMode and paraStart false. Object types 17 and 0 and free tables are rejected.
		slideMode = false;
		paraStart = false;
		basedStyle = defaultBasedStyle;
		int type = shapeData.getObjectType();
		boolean support = type!=17 && type!=0 && !shapeData.isPGFreeTable();
		if(!support){
			return false;
		}
		// Outside document type 29, every accepted shape uses editor type 12 and based style 0.
		if(docType!=29){
			prepareTextObject(12);
			basedStyle = 0;
			return true;
		}else{
			// Types 13, 15 and 17 write into the main sheet. Types 14, 16 and 18 do too, but set
			// paraStart so that appendChars moves the first string to the aux sheet, and they use
			// the next based style. Types 1, 3, 5 and 12 use the default style in the aux sheet,
			// and types 2 and 10 the next one. The listed types are rejected, and any other type
			// uses style 1.
			switch(placeHolderType){
				case 13:
				case 15:
				case 17:
					prepareTextObject(10);
					slideMode = true;
					return true;
				case 14:
				case 16:
				case 18:
					prepareTextObject(10);
					slideMode = true;
					paraStart = true;
					basedStyle = defaultBasedStyle + 1;
					return true;
				case 4:
				case 11:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
					return false;
				case 1:
				case 3:
				case 5:
				case 12:
					prepareTextObject(14);
					return true;
				case 2:
				case 10:
					prepareTextObject(14);
					basedStyle = defaultBasedStyle + 1;
					return true;
			}
			prepareTextObject(14);
			basedStyle = 1;
			return true;
		}
	}
}

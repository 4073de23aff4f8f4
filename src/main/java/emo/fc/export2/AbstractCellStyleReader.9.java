package emo.fc.export2;

import text.chars.CharCodes;
import app.solid.ListLevel;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.fc.export.CommentField;
import emo.fc.export.ValueParser;
import emo.fc.export2.DrawingModel;
import emo.fc.rtf.CharBuffer;
import emo.fc.html.AttributeState;
import emo.fc.html.HtmlUtils;
import emo.fc.LayoutEngine;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.io.ESAXReader;

/**
 * 文档读取的抽象基类，保存读取过程中的各类状态。
 */
public abstract class AbstractCellStyleReader {
	private int count;
	protected HashMap<Integer, ESimpleAttributeSet> cellAttributes;
	private CommentField currentField;
	protected HashMap<Integer, ESimpleAttributeSet> charStylesById;
	private Field currentField2;
	public Element bodyElement;
	private IntList autoNumbering;
	private Vector<String> linkNames;
	protected Hashtable<String, Integer> nameIndex;
	private Vector<Long> linkStarts;
	private Hashtable<Integer, String> columnNames;
	private Vector<Long> ids;
	private HashMap<ListLevel, String> fieldNameMap;
	private IntList auxState;
	protected Vector<String> names;
	private Hashtable<String, Integer> keyIndexMap;
	protected IntList attrSink;
	private IntList fontIdSet;
	protected IntList cellStyle;
	protected Hashtable<String, Integer> columnIndexMap;
	protected HashMap<String, String> aliases;
	protected HashMap<String, Element> elementMap;
	private Worksheet styleSheet;
	private ArrayList<String> revisionAuthors;
	private DoorsSheet cellAttrTable;
	private ArrayList<int[]> revisionRanges;
	private CellAttrSource attrPool;
	protected DoorsSheet attachCells;
	private ESimpleAttributeSet defaultAttrs;
	protected SpreadsheetBook extAttrTable;
	public DoorsSheet sheet;
	private ESimpleAttributeSet paraAttrs;
	private DCellAttr cellAttr;

	// 文档工作区
	public DoorsSheet document;
	protected HashMap<String, Element> commentElements;
	private IntList columnSpanMarks;

	//文档对象
	public WPDocument document2;
	private HashMap<String, Long> bookmarkPositions;
	private IntList borderAttr;
	protected WPStyleManager styleManager;
	private HashMap<String, Long> bookmarkEnds;
	private Vector<Worksheet> cellList;
	private HashMap<String, Integer> commentIndexes;
	private IntList attrSink2;
	protected SharedAttrLib docAttrs;
	private Vector<Vector<BasicRange>> rangeGroups;
	private Vector<String> commentKeys;
	private Vector<BasicRange> ranges;
	private float scale;
	private Vector<Boolean> flags;
	protected String commentText;
	private Vector<IntList> markStacks;
	private IntList blockMarks;
	protected Element currentPropsElement;
	private IntList colIndexStack;
	protected HashMap<String, Element> styleElements;
	private boolean dirty;
	public Hashtable<String,HyperLink> hyperlinks;
	public Hashtable<String,HyperLink> bookmarkLinks;
	public Hashtable<String,String> linkTargets;
	protected Hashtable<String, String> linkTargets2;
	private ESimpleAttributeSet currentAttrs2;
	public ShapeFactory shape;
	public DrawingModel drawingModel;
	private String currentLinkName;
	protected Vector<HyperLink> hyperLinks;
	protected Vector<String> linkNames2;

	// 计量单位
	public String lengthUnit = "pt";
	
	// 缩放因子
	public double scaleFactor = 1.0;

	protected Vector<String> oleBookmarks = new Vector<String>();
	protected Hashtable<String,Long> firstPositions = new Hashtable<String,Long>();
	protected Hashtable<String,Long> lastPositions = new Hashtable<String,Long>();
	protected Vector<String> bookmarkNames = new Vector<String>();
	protected Vector<String> bookmarkTypes = new Vector<String>();
	protected Hashtable<String, String> attrValues = new Hashtable<String, String>();
	private Vector<CommentField> fieldStack = new Vector<CommentField>();
	private Vector<Field> fieldObjects = new Vector<Field>();
	protected Vector<Field> fieldRefs = new Vector<Field>();
	private Hashtable<Field, CommentField> fieldItems = new Hashtable<Field, CommentField>();

	protected int defaultRowHeight = 0x6f;

	protected int defaultHeight = 0x6f;

	protected AttributeState borderBuilder = new AttributeState();

	// 当前文本属性
	protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);

	// 属性栈
	private Stack<ESimpleAttributeSet> attrStack = new Stack<ESimpleAttributeSet>();

	private Vector<Element> elementList = new Vector<Element>();

	private Vector<Element> chartElements = new Vector<Element>();

	private Vector<Long> endnotePositions = new Vector<Long>();

	private Vector<Long> chartOffsets = new Vector<Long>();

	// 按名称存放的字体
	protected HashMap<String, String> fieldValues = new HashMap<String,String>();

	protected IntList lineMarks = new IntList();

	protected IntObjectMap borderMap = new IntObjectMap(12);

	protected IntObjectMap defaultStyleStore = new IntObjectMap(12);

	/**
	 * Scratch object shared by every buildLineStyle call and reset at the start of each one.
	 */
	private LayoutEngine borderSpec = new LayoutEngine(9);

	protected LayoutEngine borderSettings = new LayoutEngine(24);

	private CharBuffer cellBorder = new CharBuffer();
	private Hashtable<String, Bookmark> bookmarkMap = new Hashtable<String, Bookmark>();
	private Hashtable<String, Long> bookmarkBegins = new Hashtable<String, Long>();
	private Hashtable<String, Long> bookmarkIds = new Hashtable<String, Long>();
	public FcShapeLayout layoutModel = new FcShapeLayout();
	protected boolean[] flagBits2 = new boolean[7];
	public String docTitle;
	public String basePath;
	public int docType;

	/**
	 * 清除相关数据
	 */
	public void reset() {
		// 切换文档时清空变量
		attachCells = null;
		sheet = null;
		document = null;
		document2 = null;
		styleManager = null;
		docAttrs = null;
		docTitle = null;
		basePath = null;
		// lengthUnit is nulled as well, so its "pt" default no longer applies after reset.
		lengthUnit = null;
		// Element, IntList, LayoutEngine, CharBuffer, ShapeFactory and layout objects are disposed
		// or released before being dropped; plain maps and vectors are cleared.
		if (currentPropsElement != null) {
			currentPropsElement.dispose();
			currentPropsElement = null;
		}
		if (hyperlinks != null) {
			hyperlinks.clear();
			hyperlinks = null;
		}
		if (bookmarkLinks != null) {
			bookmarkLinks.clear();
			bookmarkLinks = null;
		}
		if (linkTargets != null) {
			linkTargets.clear();
			linkTargets = null;
		}
		if (linkTargets2 != null) {
			linkTargets2.clear();
			linkTargets2 = null;
		}
		if (hyperLinks != null) {
			hyperLinks.clear();
			hyperLinks = null;
		}
		if (linkNames2 != null) {
			linkNames2.clear();
			linkNames2 = null;
		}
		if (firstPositions != null) {
			firstPositions.clear();
			firstPositions = null;
		}
		if (lastPositions != null) {
			lastPositions.clear();
			lastPositions = null;
		}
		if (bookmarkNames != null) {
			bookmarkNames.clear();
			bookmarkNames = null;
		}
		if (bookmarkTypes != null) {
			bookmarkTypes.clear();
			bookmarkTypes = null;
		}
		if (attrValues != null) {
			attrValues.clear();
			attrValues = null;
		}
		if (oleBookmarks != null) {
			oleBookmarks.clear();
			oleBookmarks = null;
		}
		currentLinkName = null;
		currentAttrs = null;
		if (attrStack != null) {
			attrStack.clear();
			attrStack = null;
		}
		if (borderBuilder != null) {
			borderBuilder.release();
			borderBuilder = null;
		}
		if (endnotePositions != null) {
			endnotePositions.clear();
			endnotePositions = null;
		}
		if (chartOffsets != null) {
			chartOffsets.clear();
			chartOffsets = null;
		}
		if (elementList != null) {
			elementList.clear();
			elementList = null;
		}
		if(chartElements != null){
			chartElements.clear();
			chartElements = null;
		}

		if (fieldValues != null) {
			fieldValues.clear();
			fieldValues = null;
		}
		if (defaultStyleStore != null) {
			defaultStyleStore.clear();
			defaultStyleStore = null;
		}	
		if (lineMarks != null) {
			lineMarks.dispose();
			lineMarks = null;
		}
		if (borderMap != null) {
			borderMap.clear();
			borderMap = null;
		}	
		if (aliases != null) {
			aliases.clear();
			aliases = null;
		}
		if (elementMap != null) {
			elementMap.clear();
			elementMap = null;
		}
		if (revisionAuthors != null) {
			revisionAuthors.clear();
			revisionAuthors = null;
		}
		if (revisionRanges != null) {
			revisionRanges.clear();
			revisionRanges = null;
		}
		defaultAttrs = null;
		paraAttrs = null;
		if (commentElements != null) {
			commentElements.clear();
			commentElements = null;
		}
		if (bookmarkPositions != null) {
			bookmarkPositions.clear();
			bookmarkPositions = null;
		}
		if (bookmarkEnds != null) {
			bookmarkEnds.clear();
			bookmarkEnds = null;
		}
		if (commentIndexes != null) {
			commentIndexes.clear();
			commentIndexes = null;
		}
		if (commentKeys != null) {
			commentKeys.clear();
			commentKeys = null;
		}
		commentText = null;
		currentField = null;
		currentField2 = null;
		if (fieldStack != null) {
			fieldStack.clear();
			fieldStack = null;
		}
		if (fieldObjects != null) {
			fieldObjects.clear();
			fieldObjects = null;
		}
		if (fieldRefs != null) {
			fieldRefs.clear();
			fieldRefs = null;
		}
		if (fieldItems != null) {
			fieldItems.clear();
			fieldItems = null;
		}
		currentAttrs2 = null;
		if (linkNames != null) {
			linkNames.clear();
			linkNames = null;
		}		
		if (linkStarts != null) {
			linkStarts.clear();
			linkStarts = null;
		}	
		if(ids != null){
			ids.clear();
			ids = null;
		}
		if (auxState != null) {
			auxState.dispose();
			auxState = null;
		}	
		if (keyIndexMap != null) {
			keyIndexMap.clear();
			keyIndexMap = null;
		}	
		if (fontIdSet != null) {
			fontIdSet.dispose();
			fontIdSet = null;
		}	
		if (cellAttributes != null) {
			cellAttributes.clear();
			cellAttributes = null;
		}	
		if (charStylesById != null) {
			charStylesById.clear();
			charStylesById = null;
		}	
		if (borderSpec != null) {
			borderSpec.release();
			borderSpec = null;
		}
		if (borderSettings != null) {
			borderSettings.release();
			borderSettings = null;
		}
		if (bodyElement != null) {
			bodyElement.dispose();
			bodyElement = null;
		}
		if (autoNumbering != null) {
			autoNumbering.dispose();
			autoNumbering = null;
		}
		if (nameIndex != null) {
			nameIndex.clear();
			nameIndex = null;
		}
		if (columnNames != null) {
			columnNames.clear();
			columnNames = null;
		}
		if (fieldNameMap != null) {
			fieldNameMap.clear();
			fieldNameMap = null;
		}
		if (names != null) {
			names.clear();
			names = null;
		}

		if (attrSink != null) {
			attrSink.dispose();
			attrSink = null;
		}
		if (cellStyle != null) {
			cellStyle.dispose();
			cellStyle = null;
		}	
		if (cellBorder != null) {
			cellBorder.release();
			cellBorder = null;
		}
		if (columnIndexMap != null) {
			columnIndexMap.clear();
			columnIndexMap = null;
		}
		if (shape != null) {
			shape.dispose();
			shape = null;
		}

		styleSheet = null;
		cellAttrTable = null;
		extAttrTable = null;
		attrPool = null;
		cellAttr = null; 
		if (columnSpanMarks != null) {
			columnSpanMarks.dispose();
			columnSpanMarks = null;
		}
		if (borderAttr != null) {
			borderAttr.dispose();
			borderAttr = null;
		}
		if (cellList != null) {
			cellList.clear();
			cellList = null;
		}
		if (attrSink2 != null) {
			attrSink2.dispose();
			attrSink2 = null;
		}
		if (rangeGroups != null) {
			rangeGroups.clear();
			rangeGroups = null;
		}
		if (ranges != null) {
			ranges.clear();
			ranges = null;
		}
		if (flags != null) {
			flags.clear();
			flags = null;
		}
		if (markStacks != null) {
			markStacks.clear();
			markStacks = null;
		}
		if (blockMarks != null) {
			blockMarks.dispose();
			blockMarks = null;
		}	
		if (colIndexStack != null) {
			colIndexStack.dispose();
			colIndexStack = null;
		}
		if (styleElements != null) {
			styleElements.clear();
			styleElements = null;
		}

		if (bookmarkMap != null) {
			bookmarkMap.clear();
			bookmarkMap = null;
		}
		if (bookmarkBegins != null) {
			bookmarkBegins.clear();
			bookmarkBegins = null;
		}
		if (bookmarkIds != null) {
			bookmarkIds.clear();
			bookmarkIds = null;
		}
		if (layoutModel != null) {
			layoutModel.dispose();
			layoutModel = null;
		}
		if(drawingModel != null){
			drawingModel.dispose();
			drawingModel = null;
		}
		// flagBits2 is dropped rather than cleared, so its length-7 array is gone after reset.
		flagBits2 = null;
	}

	/**
	 * Two passes. First, each relation under the user-data element becomes a bookmark in
	 * bookmarkMap, keyed by its reference id. Then content lists from the extension area are
	 * attached to those bookmarks by the same id.
	 */
	protected void loadBookmarks() {
		try {	
			Element userData = userDataElement();
			if (userData != null) {
				List elements = userData.elements();
				if (elements == null) {
					return;
				}
				int size = elements.size();
				Element id;
				for (int i = 0; i < size; i++) {
					id = (Element) elements.get(i);
					// Only children with this exact element name are read; nulls and other
					// elements are skipped without stopping the loop.
					if( id == null || !"用户数据_6301".equals(id.getName())) {
						continue;
					}
					List l = id.elements();
					if (l == null) {
						continue;
					}
					int size2 = l.size();
					for (int j = 0; j < size2; j++) {
						Element relation = (Element) l.get(j);
						if (relation == null || !"关系_6302".equals(relation.getName())) {
							continue;
						}
						Element uof = relation.element("UOF_6309");
						if (uof == null) {
							continue;
						}
						String refId = uof.attributeValue("用户数据引用_630A");
						// A relation without a non-empty reference id yields no bookmark, because
						// the id is the map key used later.
						if (HtmlUtils.isNotEmpty(refId)) {
							Bookmark mark = new Bookmark();
							mark.setType(8);
							Element restriction = relation.element("限制_6303");
							if(restriction != null){
								// Hide and read-only are the negation of the parsed "可否显示"/"可否编辑"
								// values, while print takes "可否打印" directly. Without a restriction
								// element all three keep the Bookmark's own defaults.
								mark.setHide(!ValueParser.parseBoolean(restriction.attributeValue("可否显示_6304")));
								mark.setReadonly(!ValueParser.parseBoolean(restriction.attributeValue("可否编辑_6305")));
								mark.setPrint(ValueParser.parseBoolean(restriction.attributeValue("可否打印_6306")));
							}
							String nodePath = relation.attributeValue("名称_630D");
							// The name attribute wins. Only when it is empty is the name taken
							// from the user XML node path.
							if(!HtmlUtils.isNotEmpty(nodePath)){
								Element userXml = relation.element("用户XML_6307");
								if(userXml != null){
									String xmlPath = userXml.attributeValue("节点路径_6308");
									if(HtmlUtils.isNotEmpty(xmlPath)){
										// The substring starts at the last slash and keeps it, so
										// "a/b/c" gives "/c", which becomes "@/c" below.
										nodePath = xmlPath.substring(xmlPath.lastIndexOf("/"));
									}
								}
							}
							// Names always end up starting with "@", e.g. "x" becomes "@x"; a name
							// that already starts with "@" is kept as is.
							if(!nodePath.startsWith("@")){
								nodePath = "@" + nodePath;
							}
							// Set whenever at least one bookmark has been recorded during this
							// load.
							dirty = true;
							mark.setName(nodePath);
							// A later relation with the same reference id replaces the earlier
							// bookmark.
							bookmarkMap.put(refId, mark);
						}
					}
				}
				// Must run after the first pass: content lists are matched to bookmarks only
				// through ids already in bookmarkMap. Ids with no bookmark are ignored.
				Element uof = findExtensionElement("用户数据集/用户数据/关系/UOF");
				if (uof != null) {
					List extensible = uof.elements("公文域内容列表_F032");
					String id2;
					Bookmark bookmark;
					int k = extensible.size();
					for(int i = 0;i<k;i++){
						Element extend = (Element)extensible.get(i);
						if(extend != null){
							id2 = extend.attributeValue("公文域引用标识_F033");
							if(!HtmlUtils.isNotEmpty(id2)){
								continue;
							}
							bookmark = bookmarkMap.get(id2);
							if(bookmark != null){
								List ones = extend.elements("公文域内容_F034");
								int textSize = ones.size();
								String[] texts = new String[textSize];
								for(int x = 0;x<textSize;x++){
									// Texts keep the order of the content elements in the file.
									texts[x] = ((Element) ones.get(x)).getText();
								}
								bookmark.setDocFieldList(document2, texts);
							}
						}
					}
				}

			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	public abstract DoorsWorkbook getModel();

	public void popAttributes() {
		// 弹出属性栈中的最上面一个属性集合
		if (attrStack.size() > 0) {
			currentAttrs = attrStack.pop();
		}
	}

	/**获取UOF扩展属性中的对应的路径元素
	 * @param path
	 * @return
	 */
	public Element findExtensionElement(String path) {
		if(bodyElement != null){
			Element propertyElement = null;
			Element pathVersion = null;
			Element contentVersion = null;
			List propertyElements = bodyElement.elements();
			if(propertyElements != null){
				int size = propertyElements.size();
				for(int i = 0 ; i < size ; i ++ ){
					propertyElement = (Element)propertyElements.get(i);
					// Returns the content of the first extension whose path text equals path
					// exactly. It returns null when bodyElement is null, when nothing matches, or
					// when the matching extension has no content element.
					if(propertyElement != null && "扩展_B201".equals(propertyElement.getName())) {
						contentVersion = propertyElement.element("扩展内容_B204");
						if(contentVersion != null){
							pathVersion = contentVersion.element("路径_B205");
							if(pathVersion != null && path.equals(pathVersion.getText())){
								return contentVersion.element("内容_B206");
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**按名称取得字体，未设置时按类型返回默认字体
	 * @param key
	 * @param type
	 * @return
	 */
	public String getFontOrDefault(String key, int type) {
		// A missing key and an empty value are treated alike. Type 0 falls back to
		// Theme.fallbackFont, any other type to Theme.primaryFont.
		Object value = fieldValues.get(key);
		String font = value != null ? (String) value : null;
		if (!HtmlUtils.isNotEmpty(font)) {
			if (type == 0) {
				font = Theme.fallbackFont;
			} else {
				font = Theme.primaryFont;
			}
		}
		return font;
	}

	/**
	 * 读取边框节点的线型、宽度、边距和颜色；shift 为边的序号(0-3)，边距设入 borderSpec2。
	 * @param border 边框节点
	 * @param borderSpec2 接收边距的对象
	 * @param shift 边的序号
	 * @param withSpace 是否读取边距
	 * @return 返回边框位属性数组对象
	 */
	public short[]  buildLineStyle(Element border, LayoutEngine borderSpec2, int shift,
			boolean withSpace) {
		// Without this reset, a width or color from the previous border would carry over when the
		// current node lacks that attribute.
		borderSpec.reset();
		String base = border.attributeValue("线型_C60D");
		int lineType = ValueParser.parseLineType(base,
				border.attributeValue("虚实_C60E"));
		// A line type of -1 means no border: the empty array is returned and borderSpec2 is not
		// touched.
		if(lineType == -1) {
			return CharCodes.emptyShorts;
		} else {
			// 线型
			borderSpec.setLineType(lineType);
		}
		// 宽度
		base = border.attributeValue("宽度_C60F");
		if(HtmlUtils.isNotEmpty(base)){    
			// Lengths are scaled by scaleFactor. A width that comes out zero or negative drops the
			// whole border, not just the width.
			float lineWidth = (float)(ValueParser.parseLength(base, 0) * scaleFactor);
			if (lineWidth <= 0) {
				return CharCodes.emptyShorts;
			}
			borderSpec.setLineWidth(lineWidth);
		}
		// 边框间距
		if (withSpace) {
			base = border.attributeValue("边距_C610");

			if (HtmlUtils.isNotEmpty(base)) {
				// An empty or missing spacing attribute leaves borderSpec2 unchanged for that
				// side.
				float lineSpace = (float)(ValueParser.parseLength(base, 0) * scaleFactor);
				// Spacing is clamped to 0..31 after scaling. With scaleFactor 1.0, a parsed 40
				// becomes 31 and -2 becomes 0.
				lineSpace = lineSpace < 0 ? 0 : lineSpace > 31 ? 31 : lineSpace;
				// Only sides 0 to 3 (left, top, right, bottom) are stored; any other shift sets no
				// spacing.
				switch(shift) {
				case 0:
					borderSpec2.setLeftSpacing(lineSpace);
					break;
				case 1:
					borderSpec2.setTopSpacing(lineSpace);
					break;
				case 2:
					borderSpec2.setRightSpacing(lineSpace);
					break;
				case 3:
					borderSpec2.setBottomSpacing(lineSpace);
				}
			}
		}
		// 颜色
		base = border.attributeValue("颜色_C611");
		// Without a color attribute the color stays at whatever borderSpec.reset() left.
		if (HtmlUtils.isNotEmpty(base)) {
			borderSpec.setColor(ValueParser.parseColor(base));
		}
		// 返回边框属性数组对象
		return borderSpec.toAttributes();
	}
	/**根据文件路径读取XML根元素
	 * @param path
	 * @return 
	 */
	public Element readXmlFile(String path){
		try{
			// Returns null if the file does not exist or if reading or parsing fails; the
			// exception is swallowed.
			if(FcShapeLayout.isExistingFile(path)){
				return new ESAXReader().read(new FileInputStream(path)).getRootElement();
			}
		} catch(Exception e){
		}
		return null;
	}
	

}

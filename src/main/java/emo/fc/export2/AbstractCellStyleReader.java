package emo.fc.export2;

import emo.fc.export2.AttributeDefaults;
import app.solid.ListLevel;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.export.CommentField;
import emo.fc.export.ExportConstants;
import emo.fc.export.ExportValueParser;
import emo.fc.export.shape.ShapeExporter;
import emo.fc.ListFormatState;
import emo.fc.html.AttributeState;
import emo.fc.html.HtmlUtils;
import emo.fc.LayoutEngine;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Element;

// 读取文档中单元格、段落、边框及域属性的抽象基类
public abstract class AbstractCellStyleReader {
    private int count;
    protected HashMap<Integer, ESimpleAttributeSet> paragraphAttrMap;
    private CommentField currentField; //当前域
    protected HashMap<Integer, ESimpleAttributeSet> characterAttrMap;
    private Field currentField2; //与当前域关联的Field对象
    private int fieldColumn;
    protected Element bodyElement;
    protected boolean inTable;
    protected int cellCount;
    private boolean dirtyFlag;
    private IntList rowMarks;
    private int markIndex;
    protected boolean autoFit;
    private Vector<String> linkNames; //OLE链接标识集
    protected Hashtable<String, Integer> styleIndexes;
    private Vector<Long> linkStarts; //OLE域开始的位置集
    private Hashtable<Integer, String> columnNames;
    private Vector<Long> ids;
    private HashMap<ListLevel, String> fieldNameMap;
    private IntList auxState;
    protected Vector<String> styleNames;
    private Hashtable<String, Integer> nameIndex;
    protected IntList rowIndexes;
    private IntList fontIdSet;
    protected IntList columnIndexes;
    protected Hashtable<String, Integer> columnOffsets;
    private int rowIndex;
    protected HashMap<String, String> fieldValues;
    protected HashMap<String, Element> styleElements;
    private Worksheet styleSheet;
    private ArrayList<String> revisionAuthors;
    private DoorsSheet attachCells;
    private ArrayList<int[]> revisionRanges;
    private SpreadsheetBook extAttrTable;
    protected DoorsSheet sourceSheet;
    private ESimpleAttributeSet defaultAttrs;
    protected CellAttrSource attrPool;
    public DoorsSheet sheet;
    private ESimpleAttributeSet baseAttrs;
    private DCellAttr cellAttr;
    public DoorsSheet targetSheet;
    protected HashMap<String, Element> commentElements;
    private IntList columnSpanMarks;
    public WPDocument document2;
    private HashMap<String, Long> bookmarkPositions;
    private IntList borderAttr;
    protected WPStyleManager styleManager;  //样式管理
    private HashMap<String, Long> bookmarkEndPositions;
    private Vector<Worksheet> cellList;
    protected DoorsWorkbook context;
    private HashMap<String, Integer> columnIndexMap;
    private IntList attrSink;
    protected SharedAttrLib sharedAttrs;
    protected int defaultStyleIndex;
    private Vector<Vector<BasicRange>> rangeGroups;
    private Vector<String> oleBookmarks;
    private Vector<BasicRange> ranges;
    private boolean hasContent;
    private float scale;
    private int lastIndex;
    private Vector<Boolean> flags;
    protected String commentText;
    private Vector<IntList> markStacks;
    protected boolean pageMarkerEnabled;
    private IntList blockMarks;
    protected Element currentPropsElement;
    private IntList markStack;
    protected long position;    //当前位置
    protected HashMap<String, Element> elementMap;
    protected long lastPos;
    protected int mode;
    private boolean handled;
    public Hashtable<String, HyperLink> hyperlinks;
    public Hashtable<String, HyperLink> bookmarkLinks;
    public Hashtable<String, String> linkTargets;
    protected Hashtable<String, String> linkTargets2;
    private ESimpleAttributeSet currentSet;
    public ShapeFactory shape;
    public ShapeExporter drawingModel;
    protected boolean isBlockOrValueCell;
    private String currentLinkName;
    protected Vector<HyperLink> hyperlinkList;
    protected Vector<String> names;
    protected int defaultWidth;
    protected int defaultHeight;
    public String lengthUnit = "pt"; // 文档长度单位(缺省为pt)
    public double scaleFactor = 1d; // 比例因子(缺省为1.0)
    protected Vector<String> bookmarkNames = new Vector<String>();
    public int lastIndex2 = -1;
    protected Hashtable<String, Long> firstPositions = new Hashtable<String, Long>();
    protected Hashtable<String, Long> lastPositions = new Hashtable<String, Long>();
    protected Vector<String> bookmarkTypes = new Vector<String>();
    protected Vector<String> bookmarkTargets = new Vector<String>();
    protected Hashtable<String, String> attrValues = new Hashtable<String, String>();
    private Vector<CommentField> fieldStack = new Vector<CommentField>(); //记录域信息
    private Vector<Field> fieldObjects = new Vector<Field>();
    protected Vector<Field> fieldRefs = new Vector<Field>();
    private Hashtable<Field, CommentField> fieldItems = new Hashtable<Field, CommentField>();
    protected long flagBits = 0x5000000000000000L;
    protected int startColumn = 251;
    protected int endColumn = 251;
    protected int startRow = 111;
    protected int endRow = 111;
    protected boolean autoRowHeight = true;
    protected AttributeState attributeState = new AttributeState();
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(AttributeDefaults.EMPTY);
    private Stack<ESimpleAttributeSet> attrStack = new Stack<ESimpleAttributeSet>(); //属性存储栈
    private Vector<Element> imageElements = new Vector<Element>();
    private Vector<Element> chartElements = new Vector<Element>();
    private Vector<Long> imagePositions = new Vector<Long>();
    private Vector<Long> chartOffsets = new Vector<Long>();
    protected HashMap<String, String> styleAliases = new HashMap<String, String>();
    protected IntList lineMarks = new IntList();
    protected IntObjectMap borderMap = new IntObjectMap(12);
    protected IntObjectMap defaultStyleStore = new IntObjectMap(12);
    private LayoutEngine borderSpec = new LayoutEngine(9);
    protected LayoutEngine borderSettings = new LayoutEngine(24);
    private ListFormatState listFormatState = new ListFormatState();
    private int lastColumn = 251;
    private Hashtable<String, Bookmark> bookmarkMap2 = new Hashtable<String, Bookmark>();
    private Hashtable<String, Long> bookmarkIds = new Hashtable<String, Long>();
    private Hashtable<String, Long> bookmarkEndIds = new Hashtable<String, Long>();
    public FcShapeLayout shapeLayout = new FcShapeLayout();
    protected boolean[] usedFlags = new boolean[7];
    public String docTitle;
    public String mediaType;
    public int docType; //文档类型

    public AbstractCellStyleReader(String docTitle, String mediaType, int docType) {
        this.docTitle = docTitle;
        this.mediaType = mediaType;
        this.docType = docType;
        initFromElement();
    }

    /**
     * Attaches currentField2 under the field registered just before it, the second-to-last entry
     * in fieldObjects. Any exception is logged and swallowed, which also leaves the field
     * unattached.
     */
    private void linkFieldToPrevious() {
        try {
            if (this.fieldObjects.size() > 1) {
                Field lastFld = this.fieldObjects.elementAt(this.fieldObjects.size() - 2);
                CommentField entry = this.fieldItems.get(lastFld);
                if ((lastFld == null) || (entry == null) ||
                    (this.currentField.startPosition <= entry.startPosition) || (entry.endPosition != -1)) {
                    return;
                }
                // A still-open previous field encloses the current one. If it already has
                // children, the current field goes after the last one in the sibling chain; if
                // not, it becomes the first child.
                if (lastFld.getChild(document2) != null) {
                    lastFld = lastFld.getChild(document2);
                    while (lastFld.getNextField(document2) != null) {
                        lastFld = lastFld.getNextField(document2);
                    }
                    lastFld.setNextField(this.currentField2);
                    this.currentField2.setPreField(lastFld);
                } else {
                    lastFld.setChild(this.currentField2);
                    this.currentField2.setParent(lastFld);
                }
            }
        } catch (Exception exc) {
            FcShapeLayout.logException(exc); //记录log信息
        }
    }

    /**
     * 关闭当前域
     */
    private void closeCurrentItem() {
        // Only acts while count is above 0; the field at count - 1 is treated as the innermost
        // open field. It is marked with state 20 and takes the current position as its separator.
        if (this.count > 0) {
            this.currentField = this.fieldStack.elementAt(this.count - 1);
            this.currentField.state = 20;
            this.currentField.separatorPosition = this.position;
            // The separator phase runs only for fields that have a separator and pass
            // shouldShowField.
            if (this.currentField.hasSeparator && shouldShowField()) {
                this.handleFieldPhase(1);
            }
        }
    }

    /**
     * 判断当前域是否需要显示
     *
     * @return true  需显示   <br>
     * false 不显示<br>
     */
    private boolean shouldShowField() {
        // Types 62, 69 and 107 are never shown. Type 66 is shown only while dirtyFlag is set, and
        // every other type is always shown.
        switch (this.currentField.fieldType) {
            case 62:
            case 69:
            case 107:
                return false;
            case 66:
                if (!this.dirtyFlag) {
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 处理超链接的开始或结束
     */
    private void applyHyperlinkState(String nameKey, boolean isStart)
            throws Exception {
        // currentAttrs is replaced with copyAttributes() before the early returns, so this happens
        // even when no hyperlink map or link exists.
        if (isStart) {// 链接开始
            this.currentAttrs = this.currentAttrs.copyAttributes();
            if (this.hyperlinks == null) {
                return;
            }
            HyperLink link = this.hyperlinks.get(nameKey);
            if (link == null) {
                return;
            }
            // For docType 32 with dirtyFlag set and hyperlink index 1, the link goes through
            // appendHyperlink. Every other case stores the link in column 30 at the next free
            // index, and lastIndex2 keeps that index.
            if (this.docType == 32
                    && this.dirtyFlag
                    && (link.getHyperlinkIndex() == 1)) {
                this.appendHyperlink(link);
            } else {
                if (this.docType == 33) {
                    link.setSheet(this.sheet);
                    this.resolveHyperlinkTarget(link);
                    // For docType 33, mode 6 also resets and then refreshes document2 after the
                    // target is resolved.
                    if (this.mode == 6) {
                        AttributeUtil.resetDocument(this.document2);
                        AttributeUtil.refreshDocument(this.document2);
                    }
                }
                this.lastIndex2 = this.sheet.getColumnCount(30);
                this.sheet.setCellObjectForFC(30,
                        lastIndex2, link); // 记录超链接所在的列

                if (this.linkTargets2 != null) {
                    this.currentLinkName = this.linkTargets2.get(nameKey);
                }
            }
        } else {// 链接结束
            ESimpleAttributeSet tempAttrs = this.currentAttrs.copyAttributes();
            tempAttrs.removeAttribute(32728);

            if (this.docType == 32) {
                // 当链接样式与默认样式一致时，删除样式
                if (HtmlUtils.isNotEmpty(this.currentLinkName)
                        && lookupNameIndex(currentLinkName) == this.styleManager.getBasedStyle(tempAttrs)) {
                    tempAttrs.removeAttribute(-307);
                }
                if (this.hyperlinks != null
                        && this.hyperlinks.get(nameKey) != null) {
                    HyperLink link = this.hyperlinks.get(nameKey);
                    // endField runs under the same dirtyFlag and index-1 condition that sent the
                    // link to appendHyperlink at the start.
                    if (this.dirtyFlag && (link.getHyperlinkIndex() == 1)) {
                        this.endField();
                    }
                }
            }

            this.currentAttrs = tempAttrs;
            // currentSet follows the new attributes only when it is already non-null.
            if (currentSet != null)
                currentSet = tempAttrs;
        }
    }

    /*
     * 解析编号的级别属性,并存入对应的列
     */
    private void readCellAttributes(Element listElem, int iPage) {
        List listChildren = listElem.elements();
        if (listChildren == null) {
            return;
        }
        ListLevel listLevel;
        String tmp;
        tmp = listElem.attributeValue("\u7ea7\u522b\u503c_4121");  //级别值
        int level = 0; //编号的级别，从0..8
        if (HtmlUtils.isNotEmpty(tmp)) {
            level = ExportValueParser.parseInt(tmp, 0);
            // Only level values 1 to 9 are accepted and stored as 0 to 8. An unparsable value
            // parses to 0 and is rejected like any out-of-range value, and the whole element is
            // then skipped. An absent or empty level leaves 0.
            if (level - 1 < 0 || level - 1 > 8) {
                return;
            } else {
                level--;
            }
        }
        listLevel = new ListLevel();
        listLevel.setUseDefaultTab(true);
        int len = listChildren.size();
        Element child;
        // After bullet text is seen, later number-format children are ignored so format 23 is
        // kept. Format children that come before the bullet are still applied, but the bullet then
        // sets the format to 23 anyway.
        boolean hasBullet = false; //是否已设置项目符号
        for (int i = 0; i < len; i++) {
            child = (Element) listChildren.get(i);
            if (child == null) {
                continue;
            }
            tmp = child.getName();
            if ("\u7f16\u53f7\u5bf9\u9f50\u65b9\u5f0f_4113".equals(tmp)) {//编号对齐方式
                tmp = child.getText();
                int createtype;
                if (HtmlUtils.isNotEmpty(tmp)) {
                    createtype = ExportValueParser.indexOf(ExportConstants.NUMBER_ALIGNMENTS, tmp);
                    if (createtype >= 0 && createtype < 3) {
                        listLevel.setNumberAlignment((byte) createtype);
                    }
                }
            } else if ("\u5c3e\u968f\u5b57\u7b26_4114".equals(tmp)) {//尾随字符
                tmp = child.getText();
                int trailChar;
                if (HtmlUtils.isNotEmpty(tmp)) {
                    trailChar = ExportValueParser.indexOf(ExportConstants.TRAILING_CHARS, tmp);
                    if (trailChar >= 0 && trailChar < 3) {
                        listLevel.setTrailingChar((byte) trailChar);
                    }
                }
            } else if ("\u9879\u76ee\u7b26\u53f7_4115".equals(tmp)) {//项目符号
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp)) {
                    listLevel.setNumberFormat((byte) 23);
                    listLevel.setBulletText(tmp.toCharArray());
                    hasBullet = true;
                }
            } else if ("\u7b26\u53f7\u5b57\u4f53_4116".equals(tmp)) {//符号字体
                // applyStyleReference writes the symbol font into currentAttrs. The result is
                // copied into the level, and currentAttrs is then reset to EMPTY so those
                // attributes do not carry over to the text that follows.
                this.applyStyleReference(child, currentAttrs, listLevel);
                listLevel.setSymbolAttributes(this.currentAttrs.getAttributes(document2));
                this.currentAttrs.setAttributes(AttributeDefaults.EMPTY);
            } else if ("\u94fe\u63a5\u5f0f\u6837\u5f15\u7528_4118".equals(tmp)) {//链接式样引用
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp)) {
                    int styleIndex = lookupNameIndex(tmp);
                    if (styleIndex > -1) {
                        listLevel.setLinkedStyle(styleIndex);
                    }
                }
            } else if (!hasBullet && "\u7f16\u53f7\u683c\u5f0f_4119".equals(tmp)) {//编号格式
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp)) {
                    byte format = ExportValueParser.parseNumberFormat(tmp);
                    if (format >= 0) {
                        listLevel.setNumberFormat(format);
                    }
                }
            } else if (!hasBullet && "\u7f16\u53f7\u683c\u5f0f\u8868\u793a_411A".equals(tmp)) {//编号格式表示
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp)) {
                    setPercentFormat(listLevel, tmp);
                }
            } else if ("\u56fe\u7247\u7b26\u53f7_411B".equals(tmp)) {//图片符号
                tmp = child.attributeValue("\u5f15\u7528_411C");
                if (HtmlUtils.isNotEmpty(tmp)) {
                    if (this.fieldNameMap == null) {
                        fieldNameMap = new HashMap<ListLevel, String>();
                    }
                    fieldNameMap.put(listLevel, tmp);
                }
            } else if ("\u7f29\u8fdb_411D".equals(tmp)) {//缩进
                List childList1 = child.elements();
                if (childList1 != null) {
                    int len1 = childList1.size();
                    Element child1;
                    for (int j = 0; j < len1; j++) {
                        child1 = (Element) childList1.get(j);
                        if (child1 == null) {
                            continue;
                        }
                        tmp = child1.getName();    //记录节点名称
                        if ("\u5de6_410E".equals(tmp)) {//左
                            List childList2 = child1.elements();
                            if ((childList2 != null) && (childList2.size() == 1)) {
                                Element child2 = (Element) childList2.get(0);
                                if ((child2 != null) &&
                                    "\u7edd\u5bf9_4107".equals(child2.getName())) {
                                    tmp = child2.attributeValue(
                                            "\u503c_410F");//值
                                    if (HtmlUtils.isNotEmpty(tmp)) {
                                        // The value is multiplied by scaleFactor before the 1584
                                        // limit is applied, e.g. "10" with scaleFactor 2 becomes
                                        // 20.
                                        float indent = (float) (ExportValueParser.parseFloat(tmp, 0) * this.scaleFactor);
                                        indent = ExportValueParser.clamp(indent,
                                                1584);
                                        listLevel.setLeftIndent(indent);
                                    }
                                }
                            }
                        } else if ("\u9996\u884c_4111".equals(tmp)) {//首行
                            List childList2 = child1.elements();
                            if ((childList2 != null) && (childList2.size() == 1)) {
                                Element child2 = (Element) childList2.get(0);
                                if ((child2 != null) &&
                                    "\u7edd\u5bf9_4107".equals(child2.getName())) {
                                    tmp = child2.attributeValue(
                                            "\u503c_410F");//值
                                    if (HtmlUtils.isNotEmpty(tmp)) {
                                        float leftIndent = (float) (ExportValueParser.parseFloat(tmp, 0) * this.scaleFactor);
                                        leftIndent = ExportValueParser.clamp(leftIndent,
                                                1584);
                                        leftIndent = listLevel.getLeftIndent() - leftIndent;
                                        listLevel.setFirstLineIndent(leftIndent);
                                    }
                                }
                            }
                        }
                    }
                }
            }  else if ("\u5236\u8868\u7b26\u4f4d\u7f6e_411E".equals(tmp)) {//制表符位置
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp)) {
                    float tabPos = (float) (ExportValueParser.parseFloat(tmp, 0) * this.scaleFactor);
                    tabPos = ExportValueParser.clamp(tabPos, 1584);
                    listLevel.setTabPosition(tabPos);
                    // An explicit tab position turns off the default tab that was set when the
                    // level was created.
                    listLevel.setUseDefaultTab(false);
                }

            } else if ("\u8d77\u59cb\u7f16\u53f7_411F".equals(tmp)) {//起始编号
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp)) {
                    listLevel.setStartNumber(ExportValueParser.parseInt(tmp, 1));
                }
            } else if ("\u662f\u5426\u4f7f\u7528\u6b63\u89c4\u683c\u5f0f_4120".equals(tmp)) { //是否使用正规格式
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp) &&
                    ExportValueParser.parseBoolean(tmp)) {
                    listLevel.setLegalFormat(true);
                }
            }
        }
        // Because of the decrement, level 1 and an absent level both end up as 0, and neither
        // marks the level as specified.
        if (level > 0) {
            listLevel.setLevelSpecified(true);
            listLevel.setLevel((byte) level);
        }
        // A level with no level data gets a new 9-byte array.
        if (listLevel.getLevelData() == null) {
            listLevel.setLevelData(new byte[9]);
        }
        // For docType 34 every level goes to column 53. Otherwise the column is 53 + level, i.e.
        // 53 to 61. The row is always iPage.
        if (this.docType == 34) {
            this.sheet.setCellObjectForFC(53, iPage, listLevel);
        } else {
            this.sheet.setCellObjectForFC(53 + level, iPage, listLevel);
        }
    }

    /**
     * 应用段落的边框样式属性
     *
     * @param listElem
     * @param attrs
     */
    private void readParagraphBorders(Element listElem, ESimpleAttributeSet attrs) {
        List listChildren = listElem.elements();
        if (listChildren == null) {
            return;
        }
        // borderSettings is a shared field, so it is reset on each call. Shadow is set only when
        // the attribute is present, and any value other than "none" counts as a shadow.
        borderSettings.reset();
        String tmpBorder = listElem.attributeValue("\u9634\u5f71\u7c7b\u578b_C645");//阴影类型
        if (HtmlUtils.isNotEmpty(tmpBorder)) {
            borderSettings.setShadow(!"none".equals(tmpBorder)); //既然定义不为none那就是有阴影
        }
        int len = listChildren.size();
        Element child;
        for (int i = 0; i < len; i++) {
            child = (Element) listChildren.get(i);
            if (child == null) {
                continue;
            }
            tmpBorder = child.getName();
            if ("\u5de6_C613".equals(tmpBorder)) {//左
            	styleManager.setParaLeftBorder(attrs,buildLineStyle(child, borderSettings, 0, true));
            } else if ("\u4e0a_C614".equals(tmpBorder)) {//上
            	styleManager.setParaAboveBorder(attrs,buildLineStyle(child,borderSettings, 1, true));
            } else if ("\u53f3_C615".equals(tmpBorder)) {//右
            	styleManager.setParaRightBorder(attrs,buildLineStyle(child, borderSettings, 2, true));
            } else if ("\u4e0b_C616".equals(tmpBorder)) {//下
            	styleManager.setParaBelowBorder(attrs,buildLineStyle(child,borderSettings, 3, true));
            }
        }
        // The combined border setting is applied only after all four sides have passed through
        // borderSettings.
        styleManager.setBorderSetting(attrs, borderSettings.getBorderSetting());
    }

    /**
     * 寻找下一个空白列
     * @param rIndex  行号
     * @param cIndex  列号
     */
    private int findFreeColumn(int rIndex, int cIndex) {
    	int total_col = this.borderAttr.size();
    	CellModel content;
    	// Scans from cIndex up to borderAttr.size(), exclusive. It picks the first column whose
    	// cell is absent, or whose attribute index has no entry in attrPool, and records that
    	// column in columnSpanMarks.
    	for (int i = cIndex,nCount = total_col; i < nCount; i++) {
    		content = styleSheet.getCell(rIndex, i);
			if(content==null || content!=null && this.attrPool.getCellAttr(content.getAttrIndex())==null){
				this.columnSpanMarks.push(i);
    			return i;
    		}
    	}
    	// When no column is found, nothing is pushed. With size 5, cIndex 7 returns 7, while
    	// cIndex 2 with every column occupied returns 5.
    	return Math.max(cIndex, this.borderAttr.size());
	}

    /**
     * 解析段落的缩进属性
     *
     * @param listElem
     * @param attrs
     * @param flag      判断需要设置的缩进    0:左缩进,1:右缩进,其它:首行缩进
     */
    private void readParagraphIndent(Element listElem, ESimpleAttributeSet attrs, int flag) {
        List listChildren = listElem.elements();
        // Only an element with exactly one child is read; anything else leaves attrs unchanged.
        if ((listChildren == null) || (listChildren.size() != 1)) {
            return;
        }
        Element child = (Element) listChildren.get(0);
        if (child == null) {
            return;
        }
        String tmp = child.getName();
        if ("\u7edd\u5bf9_4107".equals(tmp)) {//绝对
            tmp = child.attributeValue("\u503c_410F");//值
            if (HtmlUtils.isNotEmpty(tmp)) {
                float indent = (float) (ExportValueParser.parseFloat(tmp, 0) * this.scaleFactor);
                indent = ExportValueParser.clamp(indent, 1584);
                if (flag == 0) { //设置左缩进
                    styleManager.setParaLeftIndent(attrs, indent);
                } else if (flag == 1) { //设置右缩进
                    styleManager.setParaRightIndent(attrs, indent);
                } else { //首行缩进
                    // First-line indent is packed into one int: the value times 100, shifted left
                    // one bit, so the low bit is free as a flag. An absolute 12.5 gives 1250,
                    // stored as 2500; the int cast truncates, so 12.345 keeps only 1234 before the
                    // shift.
                    int tmpInt = (int) (indent * 100);
                    tmpInt = tmpInt << 1;
                    AttributeUtil.setIntAttribute(attrs,
                            -325,
                            tmpInt);
                }
            }
        } else if ("\u76f8\u5bf9_4109".equals(tmp)) {//相对
            tmp = child.attributeValue("\u503c_4108");//值
            if (HtmlUtils.isNotEmpty(tmp)) {
                float indent = ExportValueParser.parseFloat(tmp, 0);
                indent = ExportValueParser.clamp(indent, 316.8f);
                if (flag == 0) { //设置左缩进
                    styleManager.setParaLeftIndentByChar(attrs, indent);
                } else if (flag == 1) { //设置右缩进
                    styleManager.setParaRightIndentByChar(attrs, indent);
                } else { //首行缩进
                    int tmpInt = (int) (indent * 100);
                    tmpInt = tmpInt << 1;
                    // A low bit of 1 marks the indent as relative. A relative 2 gives 200, shifted
                    // to 400, stored as 401. Relative values are never multiplied by scaleFactor
                    // and are limited with 316.8 rather than 1584.
                    tmpInt = tmpInt | 1; //表示相对缩进的标识
                    AttributeUtil.setIntAttribute(attrs,
                            -325,
                            tmpInt);
                }
            }
        }
    }

    /**
     * 解析段落的间隔属性
     *
     * @param listElem
     * @param attrs
     * @param flag      用于判断是段前的间隔还是段后的间隔0:段前间隔，1:段后间隔
     */
    private void readParagraphSpacing(Element listElem, ESimpleAttributeSet attrs, int flag) {
        List listChildren = listElem.elements();
        if ((listChildren == null) || (listChildren.size() != 1)) {
            return;
        }
        Element child = (Element) listChildren.get(0);
        if (child == null) {
            return;
        }
        String tmp = child.getName();
        if ("\u81ea\u52a8_4182".equals(tmp)) {//自动
            if (flag == 0) { //设置段前间隔
                styleManager.setParaIsBeforeSpaceAuto(attrs, true);
                // Automatic spacing also stores 5 as the space value.
                styleManager.setParaBeforeSpace(attrs, 5f);
            } else { //设置段后间隔
                styleManager.setParaIsAfterSpaceAuto(attrs, true);
                styleManager.setParaAfterSpace(attrs, 5f);
            }
        } else if ("\u7edd\u5bf9\u503c_4183".equals(tmp)) {//绝对值
            tmp = child.getText();
            if (HtmlUtils.isNotEmpty(tmp)) {
                float space = (float) (ExportValueParser.parseFloat(tmp, 0) * this.scaleFactor);
                // Absolute spacing is scaled and then dropped entirely if it falls outside 0 to
                // 1584; it is not clamped the way indents are. Relative spacing is unscaled and
                // limited to 0 to 316.8.
                if (space >= 0 && space <= 1584) {
                    if (flag == 0) { //设置段前间隔
                        styleManager.setParaIsBeforeSpaceAuto(attrs, false);
                        styleManager.setParaBeforeSpace(attrs, space);
                    } else { //设置段后间隔
                        styleManager.setParaIsAfterSpaceAuto(attrs, false);
                        styleManager.setParaAfterSpace(attrs, space);
                    }
                }
            }
        } else if ("\u76f8\u5bf9\u503c_4184".equals(tmp)) {//相对值
            tmp = child.getText();
            if (HtmlUtils.isNotEmpty(tmp)) {
                float space = ExportValueParser.parseFloat(tmp, 0);
                if (space >= 0 && space <= 316.8f) {
                    if (flag == 0) { //设置段前间隔
                        styleManager.setParaIsBeforeSpaceAuto(attrs, false);
                        styleManager.setParaBeforeSpaceByChar(attrs, space);
                    } else { //设置段后间隔
                        styleManager.setParaIsAfterSpaceAuto(attrs, false);
                        styleManager.setParaAfterSpaceByChar(attrs, space);
                    }
                }
            }
        }
    }

    /**
     * 读取文档的长度单位,并初始化正文节点和形状工厂
     */
    private void initFromElement() {
        // This runs inside the constructor, so fields with initializers in this class are already
        // set, but a subclass's fields are not yet.
        this.currentPropsElement = this.rulesElement();
        if (this.currentPropsElement != null) {
            Element lengthUnit = this.currentPropsElement.element("\u957f\u5ea6\u5355\u4f4d_B666");//长度单位
            if (lengthUnit != null) {
                this.lengthUnit = lengthUnit.getText();
                // A missing length-unit element keeps the default "pt". A null text resets to
                // "pt", and applyUnitScale runs only for a non-null unit.
                if (this.lengthUnit == null) {
                    // 没找到文档长度的单位，用缺省的pt.
                    this.lengthUnit = "pt";
                } else {
                    applyUnitScale();
                }
                // The unit element is detached once read.
                lengthUnit.detach();
            }
        }
        this.bodyElement = getExtendPart();
        this.shape = new ShapeFactory();
    }

    /**
     * 处理域的开始、分隔与结束位置
     *
     * @param state 0:开始, 1:分隔, 2:结束
     */
    private void handleFieldPhase(int state) {
        try {
        	// Phases other than 0, 1 and 2 do nothing. Any exception is logged and swallowed.
        	if (state == 0) { //域开始
                applyBorderMarker(0);
                this.currentField2 = new Field();
                currentField2.setLocked(currentField.locked);
                currentField2.setShowCode(false);
                currentField2.setFieldID(currentField.fieldType);
                this.fieldObjects.add(this.currentField2);
                // fieldItems maps each Field back to its CommentField. linkFieldToPrevious relies
                // on this to check the previous field's positions.
                this.fieldItems.put(this.currentField2, this.currentField);
                currentField2.setOwnCol(this.fieldColumn);
                // Each field takes the next column of row 64, and fieldColumn advances after the
                // store.
                this.sheet.setCellObjectForFC(64,
                        this.fieldColumn++, currentField2);
                currentField2.setStartID(document2.createPosition(
                        this.currentField.startPosition, true));
                // Only the first field registered becomes a top-level entry in fieldRefs. Every
                // later one is linked under an earlier field.
                if (this.fieldObjects.size() == 1) {
                    this.fieldRefs.addElement(this.currentField2);
                } else {
                    this.linkFieldToPrevious(); // 将当前域与上一个域关联起来
                }
            } else if (state == 1) { //域分隔
                applyBorderMarker(1);
                currentField2 = popField();
                if (currentField2 != null) {
                    // Middle and end positions are one past the recorded separator and end
                    // positions, while the start uses startPosition as it stands.
                    currentField2.setMiddleID(this.document2
                            .createPosition(this.currentField.separatorPosition + 1, false));
                }
            } else if (state == 2) { //域结束
                applyBorderMarker(2);
                currentField2 = popField();
                if (currentField2 != null) {
                    currentField2.setEndID(this.document2
                            .createPosition(this.currentField.endPosition + 1, false));
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e); //记录 log 信息
        }
    }

    /**
     * 解析当前域中的 OLE 链接信息
     */
    private void parseOleLink() {
        try {
            //如果域代码为空,则返回
            if (this.currentField.code.length() == 0) {
                return;
            }
            //如果域代码不包含"Word.Document"，则返回
            if (this.currentField.code.indexOf("Word.Document") < 0) {
                return;
            }
            int i = this.currentField.code.lastIndexOf("\\a");
            if (i < 0) {
                return;
            }
            int type = 0;		//OLE域对应的链接类型
            String linkName = this.currentField.code.substring(0, i);
            linkName = linkName.trim();
            String FieldAttr = this.currentField.code.substring(i);
            FieldAttr = FieldAttr.trim();
            FieldAttr = FieldAttr.toLowerCase();
            // "\r" is tested first, so it wins over "\t" or "\h" and gives type 1. A code with
            // none of these switches is ignored.
            if (FieldAttr.indexOf("\\r") >= 0) {//判断域属性是否有\\r
                type = 1;
            } else if ((FieldAttr.indexOf("\\t") >= 0) ||
                    (FieldAttr.indexOf("\\h") >= 0)) {//判断域属性是否有\\t或\\h
                type = 0;
            } else {
                return;
            }
            // The link name runs from the last "OLE_LINK" to the end, without a trailing quote.
            // For example, a code ending in "OLE_LINK3" \a \r gives OLE_LINK3 with type 1.
            int i1 = linkName.lastIndexOf("OLE_LINK");
            if (i1 <= -1) {
                return;
            }
            linkName = linkName.substring(i1);
            if (linkName.endsWith("\"")) {
                linkName = linkName.substring(0, linkName.length() - 1);
            }
            // The five lists are parallel and share one index per link. If any of them is null,
            // all five are recreated together so the indices stay aligned.
            if ((this.linkNames == null) || (this.linkStarts == null) ||
                    (this.ids == null) ||
                    (this.auxState == null) || (this.fontIdSet == null)) {
                this.linkNames = new Vector<String>();
                this.linkStarts = new Vector<Long>();
                this.ids = new Vector<Long>();
                this.auxState = new IntList();
                this.fontIdSet = new IntList();
            }
            this.linkNames.addElement(linkName);
            this.linkStarts.addElement(currentField.startPosition);
            this.ids.addElement(this.position);
            this.auxState.add(type);
            // The font id of each new link starts at -1.
            this.fontIdSet.add(-1);
        } catch (Exception e) {
            // On failure all five lists are cleared together so their indices stay aligned.
            if (this.linkNames != null) {
                this.linkNames.clear();
                this.linkStarts.clear();
                this.ids.clear();
                this.auxState.clear();
                this.fontIdSet.clear();
            }
            FcShapeLayout.logException(e); //记录log信息
        }
    }

}

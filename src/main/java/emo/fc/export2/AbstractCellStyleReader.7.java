package emo.fc.export2;

import text.chars.CharCodes;
import app.solid.ListLevel;
import app.editor.ShapeObject;
import doc.model.api.Element2;

import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.html.AttributeState;
import emo.fc.html.HtmlUtils;
import emo.fc.export.CommentField;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.export2.DrawingModel;
import emo.fc.rtf.StyleRecord;
import emo.fc.LayoutEngine;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public abstract class AbstractCellStyleReader {

    public double scaleFactor = 1.0;

    protected boolean autoFit2 = true;

    protected Hashtable<String, Integer> nameIndex;

    /**
     * names, attrSink and cellStyle are parallel lists filled together for deferred heading
     * numbering.
     */
    protected Vector<String> names;
    protected IntList attrSink;

    protected IntList cellStyle;

    protected WPStyleManager styleManager;

    protected HashMap<Integer, ESimpleAttributeSet> cellAttributes;
    protected HashMap<Integer, ESimpleAttributeSet> charStylesById;

    protected boolean bulletNumbered;

    public WPDocument document2;

    /**
     * Must hold a StyleRecord at defaultStyleIndex when the default-style fallback in
     * applyParaProperties runs.
     */
    protected IntObjectMap defaultStyleStore = new IntObjectMap(12);

    protected boolean autoFit;

    protected int defaultWidth = 251;
    protected int cellEnd = 251;
    protected int defaultRowHeight = 111;
    protected int defaultHeight = 111;

    private Hashtable<String, Long> bookmarkIds = new Hashtable<>();

    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);

    protected AttributeState borderBuilder = new AttributeState();
    private LayoutEngine borderSpec = new LayoutEngine(9);
    private ESimpleAttributeSet paraAttrs;
    private DCellAttr cellAttr;
    protected IntList lineMarks = new IntList();
    protected int defaultStyleIndex;
    private IntList auxState;
    private IntList cellMarks;
    private IntList fieldMarks;
    private HashMap<ListLevel, String> fieldNameMap;
    public DoorsSheet sheet;
    private Hashtable<Integer, String> columnNames;
    private boolean hasContent;
    public DrawingModel drawingModel;
    public ShapeFactory shape;
    private boolean dirtyFlag;
    public int docType;
    private CommentField commentField;
    private Worksheet worksheet;
    protected HashMap<String, Element> elementsByName;
    private HashMap<String, Long> idsByName;
    private Vector<Vector<BasicRange>> rangeGroups;
    private Vector<BasicRange> ranges;
    private float scale;
    private Vector<Boolean> flags;

    /**
     * Walks the direct children of source once, in document order, and sets one property per
     * recognised name; unknown names are skipped. Text flags that are missing or empty leave their
     * property untouched. Any exception is logged and swallowed, so properties applied before the
     * failing child stay on target.
     */
    public void applyParaProperties(Element source, ESimpleAttributeSet target, boolean isHeading, int headingLevel, boolean resetOnly) {
        try {
            String value;
            boolean hasLevel = false;
            List children = source.elements();
            if (children == null) {
                return;
            }
            int childCount = children.size();
            for (int i = 0; i < childCount; ++i) {
                int lineRule;
                Element child = (Element)children.get(i);
                if (child == null) continue;
                String childName = child.getName();
                if ("大纲级别_417C".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    // Unparsable text counts as level 0. docType 32 accepts 0 to 9 and skips
                    // anything else. docType 34 applies only to headings and sets level 1 for
                    // values outside 0 to 8. Other docTypes ignore this child.
                    int outlineLevel = ValueParser.parseIntOrDefault(value, 0);
                    if (this.docType == 32) {
                        if (outlineLevel < 0 || outlineLevel > 9) continue;
                    } else {
                        if (this.docType != 34 || !isHeading) continue;
                        if (outlineLevel < 0 || outlineLevel > 8) {
                            this.styleManager.setParaLevel(target, 1);
                            continue;
                        }
                    }
                    this.styleManager.setParaLevel(target, outlineLevel);
                    continue;
                }
                if ("对齐_417D".equals(childName)) {
                    int alignType;
                    value = child.attributeValue("水平对齐_421D");
                    // Only lookup results 0 to 4 are applied; names not in the table give a
                    // negative index. The two attributes are independent, so a missing horizontal
                    // value does not stop the text alignment from being read.
                    if (HtmlUtils.isNotEmpty(value) && (alignType = ValueParser.lookupIndex(ExportConstants.alignNames, value)) >= 0 && alignType < 5) {
                        this.styleManager.setParaAlignType(target, alignType);
                    }
                    if (!HtmlUtils.isNotEmpty(value = child.attributeValue("文字对齐_421E")) || (alignType = ValueParser.lookupIndex(ExportConstants.chineseAlignNames, value)) < 0 || alignType >= 5) continue;
                    this.styleManager.setChineseAlignType(target, alignType);
                    continue;
                }
                if ("缩进_411D".equals(childName)) {
                    List indentChildren = child.elements();
                    if (indentChildren == null) continue;
                    int childCount2 = indentChildren.size();
                    // The side passed to readParagraphIndent is 0 for left, 1 for right and 2 for
                    // first line; other names are ignored.
                    for (int j = 0; j < childCount2; ++j) {
                        Element indentChild = (Element)indentChildren.get(j);
                        if (indentChild == null) continue;
                        String indentName = indentChild.getName();
                        if ("左_410E".equals(indentName)) {
                            this.readParagraphIndent(indentChild, target, 0);
                            continue;
                        }
                        if ("右_4110".equals(indentName)) {
                            this.readParagraphIndent(indentChild, target, 1);
                            continue;
                        }
                        if (!"首行_4111".equals(indentName)) continue;
                        this.readParagraphIndent(indentChild, target, 2);
                    }
                    continue;
                }
                if ("行距_417E".equals(childName)) {
                    lineRule = ValueParser.parseSpacingType(child.attributeValue("类型_417F"));
                    value = child.attributeValue("值_4108");
                    if (HtmlUtils.isNotEmpty(value)) {
                        float lineValue = ValueParser.parseFloatOrDefault(value, 0.0f);
                        // Rules 3 and 4 scale the value by scaleFactor. For example, 12 with a
                        // scaleFactor of 2.0 is stored as 24. Rule 5 is a multiple: value times
                        // 100 is truncated to an int. 1.0, 1.5 and 2.0 become rules 0, 1 and 2
                        // with no value stored. Any other multiple, such as 1.2, keeps rule 5 and
                        // stores 1.2. Other rules ignore the value.
                        if (lineRule == 3 || lineRule == 4) {
                            lineValue = (float)((double)lineValue * this.scaleFactor);
                            this.styleManager.setParaLineSpaceValue(target, lineValue);
                        } else if (lineRule == 5) {
                            int percent = (int)(100.0f * lineValue);
                            if (percent == 100) {
                                lineRule = 0;
                            } else if (percent == 150) {
                                lineRule = 1;
                            } else if (percent == 200) {
                                lineRule = 2;
                            } else {
                                this.styleManager.setParaLineSpaceValue(target, lineValue);
                            }
                        }
                    }
                    // The type is set even when the value attribute is missing or empty, so a bare
                    // type still changes the spacing rule.
                    this.styleManager.setParaLineSpaceType(target, lineRule);
                    continue;
                }
                if ("段间距_4180".equals(childName)) {
                    List spacingChildren = child.elements();
                    if (spacingChildren == null) continue;
                    int childCount3 = spacingChildren.size();
                    for (int k = 0; k < childCount3; ++k) {
                        Element spacingChild = (Element)spacingChildren.get(k);
                        if (spacingChild == null) continue;
                        String spacingName = spacingChild.getName();
                        if ("段前距_4181".equals(spacingName)) {
                            // Side 0 is spacing before the paragraph and 1 is spacing after; other
                            // names are ignored.
                            this.readParagraphSpacing(spacingChild, target, 0);
                            continue;
                        }
                        if (!"段后距_4185".equals(spacingName)) continue;
                        this.readParagraphSpacing(spacingChild, target, 1);
                    }
                    continue;
                }
                if ("自动编号信息_4186".equals(childName)) {
                    int listLevel;
                    String refName = child.attributeValue("编号引用_4187");
                    String levelStr = child.attributeValue("编号级别_4188");
                    // Both attributes are required. An unparsable level counts as 1, and only
                    // levels 0 to 9 get past this check. Level 0 means no numbering; levels 1 to 9
                    // become zero-based below.
                    if (!HtmlUtils.isNotEmpty(refName) || !HtmlUtils.isNotEmpty(levelStr) || (listLevel = ValueParser.parseIntOrDefault(levelStr, 1)) < 0 || listLevel > 9) continue;
                    if (this.docType == 32) {
                        if (listLevel == 0) {
                            this.styleManager.setBNIndex(target, -1);
                            continue;
                        }
                        --listLevel;
                        this.bulletNumbered = true;
                        // Numbering on a heading is deferred. The reference name, zero-based level
                        // and heading level are appended at the same position of names, attrSink
                        // and cellStyle. These three lists are created together and must stay the
                        // same length.
                        if (headingLevel > -1) {
                            if (this.names == null) {
                                this.names = new Vector();
                                this.attrSink = new IntList();
                                this.cellStyle = new IntList();
                            }
                            this.names.add(refName);
                            this.attrSink.add(listLevel);
                            this.cellStyle.add(headingLevel);
                            continue;
                        }
                        if (this.nameIndex == null) continue;
                        Integer idx = this.nameIndex.get(refName);
                        if (idx == null) continue;
                        int columnIndex = idx;
                        // A restart gives a new column index from duplicateColumnCells, with a
                        // start value of 1 if unparsable. That new index replaces the looked-up
                        // one for this paragraph.
                        boolean restart = ValueParser.parseBoolean(child.attributeValue("是否重新编号_4189"));
                        if (restart) {
                            int startIndex = ValueParser.parseIntOrDefault(child.attributeValue("起始编号_4152"), 1);
                            columnIndex = this.duplicateColumnCells(columnIndex, listLevel, startIndex);
                        }
                        this.styleManager.setBNIndex(target, columnIndex);
                        this.styleManager.setBNLevel(target, (byte)listLevel);
                        continue;
                    }
                    if (this.docType != 34) continue;
                    // Unlike docType 32, level 0 here only hides the bullet and keeps level 0. The
                    // paragraph is still resolved and gets the list index.
                    if (listLevel == 0) {
                        this.styleManager.setHideBulletNumber(target, true);
                    } else {
                        this.styleManager.setHideBulletNumber(target, false);
                        --listLevel;
                    }
                    if (this.nameIndex == null) continue;
                    Integer idx = this.nameIndex.get(refName);
                    if (idx == null) continue;
                    int columnIndex = idx;
                    boolean restart = ValueParser.parseBoolean(child.attributeValue("是否重新编号_4189"));
                    if (restart) {
                        int startIndex = ValueParser.parseIntOrDefault(child.attributeValue("起始编号_4152"), 1);
                        columnIndex = this.duplicateColumnCells(columnIndex, listLevel, startIndex);
                    }
                    this.styleManager.setBNIndex(target, columnIndex);
                    this.styleManager.setBNLevel(target, (byte)listLevel);
                    ListLevel numberLevel = (ListLevel)this.sheet.getCellObjectForFC(53 + listLevel, columnIndex);
                    // bulletNumbered is set only when the level object exists and is not type 23,
                    // the type resolvePendingNames gives to resolved levels.
                    if (numberLevel == null || numberLevel.getType() == 23) continue;
                    this.bulletNumbered = true;
                    continue;
                }
                if ("孤行控制_418A".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    // This flag is on for any non-empty text except "0", unlike the neighbouring
                    // flags, which go through parseBoolean.
                    this.styleManager.setIsolatedParaControl(target, !"0".equals(value));
                    continue;
                }
                if ("是否段中不分页_418C".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setNoNewPageInPara(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否与下段同页_418D".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setInSamePageWithNextPara(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否段前分页_418E".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setNewPageBeforePara(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("边框_4133".equals(childName)) {
                    this.readParagraphBorders(child, target);
                    continue;
                }
                if ("填充_4134".equals(childName)) {
                    short[] colors = this.readPatternColors(child);
                    this.styleManager.setParaShading(target, colors);
                    continue;
                }
                if ("制表位设置_418F".equals(childName)) {
                    this.readTabStops(child, target);
                    continue;
                }
                if ("是否对齐网格_4190".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setParaSnapToGrid(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否取消断字_4192".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setNoDispartWord(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否取消行号_4193".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setNoLinenumber(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否允许单词断字_4194".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setAllowEnglishNewLineInWord(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否行首尾标点控制_4195".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    // This flag and the later ones read with parseBooleanOrDefault fall back to
                    // true, so text that does not parse turns them on.
                    this.styleManager.setAllowPunctuationOverflow(target, ValueParser.parseBooleanOrDefault(value, true));
                    continue;
                }
                if ("是否行首标点压缩_4196".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setAllowLineStartPuncuationCompress(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否采用中文习惯首尾字符_4197".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setControlStartEndChar(target, ValueParser.parseBooleanOrDefault(value, true));
                    continue;
                }
                if ("是否自动调整中英文字符间距_4198".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setAutoFitChineseEnglishSpace(target, ValueParser.parseBooleanOrDefault(value, true));
                    continue;
                }
                if ("是否自动调整中文与数字间距_4199".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setAutoFitChineseNumberSpace(target, ValueParser.parseBooleanOrDefault(value, true));
                    continue;
                }
                if ("是否有网格自动调整右缩进_419A".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setAutoFitRightIndentToGrid(target, ValueParser.parseBooleanOrDefault(value, true));
                    continue;
                }
                // The style-reference child is skipped for non-heading docType 34 paragraphs with
                // headingLevel -2. Headings apply it to target; other paragraphs apply it to the
                // shared currentAttrs.
                if (!"句属性_4158".equals(childName) || this.docType == 34 && !isHeading && headingLevel == -2) continue;
                this.applyStyleReference(child, isHeading ? target : this.currentAttrs, isHeading);
                hasLevel = true;
            }
            // This applies the default style record's attributes to target only when resetOnly is
            // set, no style-reference child was applied and autoFit is on. A missing record at
            // defaultStyleIndex throws, and the catch below logs it.
            if (!(!resetOnly || hasLevel || !this.autoFit)) {
                AttributeUtil.copyAttributes(target, ((StyleRecord)this.defaultStyleStore.get(this.defaultStyleIndex)).attributes);
            }
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * In docType 34, style index 0 is moved to 1. An unknown name falls back to cellAttributes,
     * keyed by the name's hashCode. The base attributes become a clone of that stored set, and the
     * matching character style, if any, is merged into currentAttrs.
     */
    public void applyStyleRef(Element source) {
        int index;
        String styleRef = source.attributeValue("式样引用_419C");
        if (HtmlUtils.isNotEmpty(styleRef)) {
            index = this.lookupNameIndex(styleRef);
            if (this.docType == 34) {
                if (index == 0) {
                    index = 1;
                } else if (index < 0 && this.cellAttributes != null) {
                    ESimpleAttributeSet styleAttrs = this.cellAttributes.get(styleRef.hashCode());
                    if (styleAttrs != null) {
                        this.borderBuilder.baseAttributes = (ESimpleAttributeSet)styleAttrs.clone();
                        if (this.charStylesById != null) {
                            ESimpleAttributeSet charAttrs = this.charStylesById.get(styleRef.hashCode());
                            if (charAttrs != null) {
                                AttributeUtil.copyAttributes(this.currentAttrs, charAttrs);
                            }
                        }
                    }
                }
            }
            // A resolved style becomes the base style, and its index is recorded in lineMarks at
            // most once.
            if (index > -1) {
                this.styleManager.setBasedStyle(this.borderBuilder.baseAttributes, index);
                if (!this.lineMarks.contains(index)) {
                    this.lineMarks.append(index);
                }
            }
        }
        // Runs even with no reference or an unresolved one. isHeading false and headingLevel -1
        // make numbering resolve at once instead of being deferred. resetOnly false skips the
        // default-style fallback.
        this.applyParaProperties(source, this.borderBuilder.baseAttributes, false, -1, false);
    }

    protected void setDefaultFonts(ESimpleAttributeSet target) {
        this.styleManager.setLatinName(target, "Times New Roman");
        this.styleManager.setAsiaName(target, "\u5b8b\u4f53");
    }

    /**
     * Returns true when at least one table child was read. Each paragraph runs between
     * pushAttributes and popAttributes, so its attribute changes do not carry into the next one.
     * The index counts paragraphs only.
     */
    public boolean parseBodyElements(Element bodyElement) {
        List rootElements = bodyElement.elements();
        if (rootElements == null) {
            return false;
        }
        boolean hasFlag = false;
        int rootLength = rootElements.size();
        int index = 0;
        for (int i = 0; i < rootLength; ++i) {
            Element child = (Element)rootElements.get(i);
            if (child == null) continue;
            String childName = child.getName();
            if ("段落_416B".equals(childName)) {
                this.pushAttributes();
                this.readElement(child, true, index++);
                this.popAttributes();
                continue;
            }
            if (!"文字表_416C".equals(childName)) continue;
            this.readTable(child);
            hasFlag = true;
        }
        // For docType 32, finishBody runs only when the end marker exceeds its default and the row
        // just before it starts with a table element. autoFit2 picks which pair is compared:
        // defaultRowHeight against defaultHeight, or cellEnd against defaultWidth. The result does
        // not change the return value.
        if (this.docType == 32) {
            if (this.autoFit2) {
                if (this.defaultHeight >= this.defaultRowHeight) return hasFlag;
                Object[] obs = this.sheet.getSingleRowObjectForFC(this.defaultRowHeight - 1);
                if (obs == null || !TableUtils.isTableElement((Element2)obs[0], this.document2)) return hasFlag;
                finishBody();
                return hasFlag;
            }
            if (this.defaultWidth >= this.cellEnd) return hasFlag;
            int rowCount = this.cellEnd - 1;
            Object[] obs = this.sheet.getSingleRowObjectForFC(rowCount);
            if (obs == null) return hasFlag;
            if (!TableUtils.isTableElement((Element2)obs[0], this.document2)) return hasFlag;
            finishBody();
        }
        return hasFlag;
    }

    /**
     * Each level whose pending name resolves to a non-empty name becomes an enabled, editable type
     * 23 level with that text. Levels with a non-empty pending name get the single char 'l' when
     * they have no chars, even if resolution failed. The map is not cleared, so a second call
     * processes the same levels again.
     */
    protected void resolvePendingNames() {
        if (this.fieldNameMap != null) {
            int mapSize = this.fieldNameMap.size();
            ListLevel[] levels = this.fieldNameMap.keySet().toArray(new ListLevel[mapSize]);
            int i = 0;
            while (i < mapSize) {
                String name = this.fieldNameMap.get(levels[i]);
                if (HtmlUtils.isNotEmpty(name)) {
                    name = this.drawingModel.resolveName(name);
                    if (HtmlUtils.isNotEmpty(name)) {
                        levels[i].setType((byte)23);
                        levels[i].setEnabled(true);
                        levels[i].setText(name);
                        levels[i].setEditable(true);
                    }
                    char[] chars = levels[i].getChars();
                    if (chars == null || chars.length == 0) {
                        levels[i].setChars(new char[]{'l'});
                    }
                }
                ++i;
            }
        }
    }

    /**
     * The parameter shadows the shape field: settings are copied from this.shape onto the
     * parameter. All seven are copied, and only when the fill setting is positive; otherwise the
     * parameter is left as it was.
     */
    public void applyAttLibs(ShapeObject shape) {
        int fillAttLib = this.shape.getFillAttLib();
        if (fillAttLib > 0) {
            shape.setFillAttLib(fillAttLib);
            shape.setLineAttLib(this.shape.getLineAttLib());
            shape.setLineOtherLib(this.shape.getLineOtherLib());
            shape.setShadowAttLib(this.shape.getShadowAttLib());
            shape.setThreeDAttLib(this.shape.getThreeDAttLib());
            shape.setTextAttLib(this.shape.getTextAttLib());
            shape.setShareAttLib(this.shape.getShareAttLib());
        }
    }

    /**
     * Scheme -1 skips the colour change, but the numbering check below still runs. Flag 0 is set
     * only for the duration of setSectionAttributes.
     */
    protected void applyFontColorScheme(int scheme, ComposeElement target) {
        if (scheme != -1) {
            ESimpleAttributeSet wrapper = new ESimpleAttributeSet();
            this.styleManager.setFontColorScheme(wrapper, scheme);
            this.document2.setFlag(0, true);
            long start = target.getStartOffset(this.document2);
            long end = target.getEndOffset(this.document2);
            this.document2.setSectionAttributes(start, end - start, wrapper);
            this.document2.setFlag(0, false);
        }
        int startRow = target.getStartParaRow(null);
        int endRow = target.getEndParaRow(null);
        DoorsSheet mainSheet = target.getSheet();
        // Rows run from startRow up to, but not including, endRow. Integer.MIN_VALUE means the
        // paragraph has no list. The first listed paragraph whose level object exists with an
        // index other than -1 triggers one renumbering of the whole range, then the method
        // returns.
        for (int i = startRow; i < endRow; ++i) {
            ParagraphElement table = (ParagraphElement)mainSheet.getCellObjectForFC(i, 0);
            int tableId = this.styleManager.getBNIndex(table);
            if (tableId == Integer.MIN_VALUE) continue;
            ListLevel oneTable = (ListLevel)mainSheet.getAuxSheet().getCellObjectForFC(53, tableId);
            if (oneTable == null || oneTable.getIndex() == -1) continue;
            PListHandler.recalPGBNSequence(this.document2, target.getStartOffset(this.document2), target.getEndOffset(this.document2));
            return;
        }
    }

    /**
     * These two run before borderBuilder.index is read, so the row is built from their result.
     * Slot 0 holds the block element and slots 1 to index hold one text element per segment, in
     * order. For example, startOffset 100 with segments "ab" and "cde" gives endOffset 105 and the
     * row [block 100 to 105, "ab", "cde"]. The returned offset is where the next row starts.
     */
    protected long writeRowObjects(DoorsSheet sheet, int row, long startOffset) {
        this.markBorderUsage();
        this.mergeSimilarSegments();
        long endOffset = startOffset;
        Object[] rowObjects = new Object[this.borderBuilder.index + 1];
        for (int i = 0; i < this.borderBuilder.index; ++i) {
            String text = this.borderBuilder.names.elementAt(i);
            endOffset += (long)text.length();
            Element2 textElement = TextUtils2.createTextElement(this.document2, this.borderBuilder.attributeHistory.elementAt(i), text.toCharArray());
            rowObjects[i + 1] = textElement;
        }
        // The block is built last because its end offset is known only after all segment lengths
        // are summed.
        rowObjects[0] = TextUtils2.createBlockElement(this.document2, this.borderBuilder.baseAttributes, startOffset, endOffset);
        sheet.setSingleRowObjectForFC(row, rowObjects);
        return endOffset;
    }
}

package emo.fc.export2;

import text.chars.CharCodes;
import text.chars.TextConstants;
import doc.model.api.Element2;
import app.solid.BulletCellObject;
import app.solid.ListLevel;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.export.CommentField;
import emo.fc.export.ExportConstants;
import emo.fc.html.AttributeState;
import emo.fc.html.HtmlUtils;
import emo.fc.rtf.CharBuffer;
import emo.frame.shape.ShapeFactory;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Element;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.doors.DoorsWorkbook;
import emo.doors.info.DoorsInfoAccessor;
import emo.fc.export.ValueParser;
import emo.fc.export2.drawing.DocumentDrawingReader;
import emo.fc.export2.drawing.DrawingReader;
import emo.fc.export2.drawing.HeaderFooterDrawingReader;
import emo.frame.shape.FcShapeLayout;
import emo.fc.util.DateParser;
import emo.fc.LayoutEngine;
import emo.resource.object.PropertiesConstantsObj;
import emo.wp.control.TextObject;
import orge.dom4j.Node;

/**
 * 文档 XML 解析过滤器基类
 */
public abstract class AttrFilter {

    private HashMap<String, Long> bookmarkPositions;

    private Field currentField2;
    public WPDocument document2;

    private boolean hasContent;


    // 位置
    protected long position;
    private int count; // 域嵌套深度
    private Vector<CommentField> fieldStack = new Vector<CommentField>();
    private Vector<Field> fieldObjects = new Vector<Field>();

    // 标识符与类型
    protected Hashtable<String, String> attrValues = new Hashtable<String, String>();

    public ShapeFactory shape;
    protected WPStyleManager styleManager;
    protected SharedAttrLib docAttrs;
    protected CellAttrSource attrPool;

    private float scale;
    protected Hashtable<String, Integer> columnIndexMap;
    protected int defaultWidth = 251;
    protected int defaultHeight = 111;

    protected boolean autoFit2 = true;

    protected AttributeState borderBuilder = new AttributeState();
    private Vector<Worksheet> cellList;
    protected HashMap<String, Element> elementMap;

    private IntList fontIdSet;

    // 当前属性集合
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
    private Stack<ESimpleAttributeSet> attrStack = new Stack<ESimpleAttributeSet>();

    private Worksheet styleSheet;

    private ArrayList<String> revisionAuthors;

    private ArrayList<int[]> revisionRanges;

    private SpreadsheetBook extAttrTable;
    protected IntList autoNumberMap;

    protected int mode;

    private Vector<Element> elementList = new Vector<Element>();
    private Vector<Element> chartElements = new Vector<Element>();

    private Vector<Long> endnotePositions = new Vector<Long>();// 尾注
    private Vector<Long> chartOffsets = new Vector<Long>();// 脚注

    protected Hashtable<String, Integer> nameIndex;
    private Hashtable<Integer, String> columnNames;

    private HashMap<String, Integer> commentIndexes;
    private HashMap<ListLevel, String> fieldNameMap;

    private Vector<Long> linkStarts;
    public DoorsSheet sheet;

    private HashMap<String, Long> bookmarkEnds;
    private IntList borderAttr;
    protected IntObjectMap borderMap = new IntObjectMap(12);

    private CharBuffer cellBorder = new CharBuffer();

    protected IntList cellStyle;

    private IntList columnSpanMarks;

    private ESimpleAttributeSet defaultAttrs;

    private int cellIndex = 251;

    private boolean dirtyFlag;

    protected boolean[] flagBits2 = new boolean[7];

    private Vector<Boolean> flags;

    private DoorsSheet cellAttrTable;
    public DoorsSheet document;
    private Vector<BasicRange> ranges;

    private ESimpleAttributeSet paraAttrs;
    private DCellAttr cellAttr;
    private CommentField currentField;
    private Vector<String> commentKeys;

    protected int charStart3;
    protected int charEnd3;

    public int currentIndex;

    private void parseBorders(Element borderElement) {
        List<Element> children = borderElement.elements();
        if (children == null) return;

        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = children.get(i);
            if (child != null) {
                String childName = child.getName();
                int borderMode;

                // Each recognised child name maps to a border slot from 0 to 7 for readBorderLine;
                // other children are skipped.
                if ("左_C613".equals(childName)) {
                    borderMode = 0;
                } else if ("上_C614".equals(childName)) {
                    borderMode = 1;
                } else if ("右_C615".equals(childName)) {
                    borderMode = 2;
                } else if ("下_C616".equals(childName)) {
                    borderMode = 3;
                } else if ("内部横线_C619".equals(childName)) {
                    borderMode = 4;
                } else if ("内部竖线_C61A".equals(childName)) {
                    borderMode = 5;
                } else if ("对角线1_C617".equals(childName)) {
                    borderMode = 6;
                } else if ("对角线2_C618".equals(childName)) {
                    borderMode = 7;
                } else {
                    continue;
                }

                readBorderLine(child, borderMode);
            }
        }
    }


    /**
     * 解析字体 signature 和 PANOSE 信息
     * @param sigElement 字体元素
     * @param fontInfo 字体信息对象
     * @param signature signature 数据的首字节
     */
    private void parseFontSignature(Element sigElement, FontInfo fontInfo, byte signature) {
        // 获取子元素
        List<Element> children = sigElement.elements();
        if (children == null) {
            return;
        }
        
        // PANOSE 信息（10字节）
        byte[] panose = new byte[10];
        // signature 信息
        byte[] sig = null;
        
        // panose is always 10 bytes; a missing panose child leaves it all zeros.
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = children.get(i);
            if (child != null) {
                String name = child.getName();
                
                if ("panose信息_F004".equals(name)) {
                    // 解析 PANOSE 信息
                    String familyType = child.attributeValue("族类_F005");
                    // The cast keeps the low 8 bits, so 300 becomes 44.
                    panose[0] = (byte) NumberUtil2.parseInt(familyType, 0);

                    String serifStyle = child.attributeValue("线型_F006");
                    panose[1] = (byte) NumberUtil2.parseInt(serifStyle, 0);

                    String weight = child.attributeValue("粗细度_F007");
                    panose[2] = (byte) NumberUtil2.parseInt(weight, 0);

                    String proportion = child.attributeValue("比例_F008");
                    panose[3] = (byte) NumberUtil2.parseInt(proportion, 0);

                    String contrast = child.attributeValue("对比度_F009");
                    panose[4] = (byte) NumberUtil2.parseInt(contrast, 0);

                    String strokeVar = child.attributeValue("笔画变化_F00A");
                    panose[5] = (byte) NumberUtil2.parseInt(strokeVar, 0);

                    String strokeType = child.attributeValue("笔画类型_F00B");
                    panose[6] = (byte) NumberUtil2.parseInt(strokeType, 0);

                    String glyphForm = child.attributeValue("字形_F00C");
                    panose[7] = (byte) NumberUtil2.parseInt(glyphForm, 0);

                    String midline = child.attributeValue("中线_F00D");
                    panose[8] = (byte) NumberUtil2.parseInt(midline, 0);

                    String xHeight = child.attributeValue("水平高度_F00E");
                    panose[9] = (byte) NumberUtil2.parseInt(xHeight, 0);
                } else if ("signature信息_F00F".equals(name)) {
                    // 解析 signature 信息
                    sig = new byte[25];
                    sig[0] = signature;

                    String codeRange1 = child.attributeValue("编码范围1_F010");
                    int cr1 = NumberUtil2.parseInt(codeRange1, 0);
                    // Each of the six values is stored big-endian after the lead byte, four bytes
                    // each; for example, 258 becomes 0, 0, 1, 2.
                    sig[1] = (byte) ((cr1 >> 24) & 0xFF);
                    sig[2] = (byte) ((cr1 >> 16) & 0xFF);
                    sig[3] = (byte) ((cr1 >> 8) & 0xFF);
                    sig[4] = (byte) (cr1 & 0xFF);

                    String codeRange2 = child.attributeValue("编码范围2_F011");
                    int cr2 = NumberUtil2.parseInt(codeRange2, 0);
                    sig[5] = (byte) ((cr2 >> 24) & 0xFF);
                    sig[6] = (byte) ((cr2 >> 16) & 0xFF);
                    sig[7] = (byte) ((cr2 >> 8) & 0xFF);
                    sig[8] = (byte) (cr2 & 0xFF);

                    String codeRange3 = child.attributeValue("编码范围3_F012");
                    int cr3 = NumberUtil2.parseInt(codeRange3, 0);
                    sig[9] = (byte) ((cr3 >> 24) & 0xFF);
                    sig[10] = (byte) ((cr3 >> 16) & 0xFF);
                    sig[11] = (byte) ((cr3 >> 8) & 0xFF);
                    sig[12] = (byte) (cr3 & 0xFF);

                    String codeRange4 = child.attributeValue("编码范围4_F013");
                    int cr4 = NumberUtil2.parseInt(codeRange4, 0);
                    sig[13] = (byte) ((cr4 >> 24) & 0xFF);
                    sig[14] = (byte) ((cr4 >> 16) & 0xFF);
                    sig[15] = (byte) ((cr4 >> 8) & 0xFF);
                    sig[16] = (byte) (cr4 & 0xFF);

                    String codePage1 = child.attributeValue("代码页1_F014");
                    int cp1 = NumberUtil2.parseInt(codePage1, 0);
                    sig[17] = (byte) ((cp1 >> 24) & 0xFF);
                    sig[18] = (byte) ((cp1 >> 16) & 0xFF);
                    sig[19] = (byte) ((cp1 >> 8) & 0xFF);
                    sig[20] = (byte) (cp1 & 0xFF);

                    String codePage2 = child.attributeValue("代码页2_F015");
                    int cp2 = NumberUtil2.parseInt(codePage2, 0);
                    sig[21] = (byte) ((cp2 >> 24) & 0xFF);
                    sig[22] = (byte) ((cp2 >> 16) & 0xFF);
                    sig[23] = (byte) ((cp2 >> 8) & 0xFF);
                    sig[24] = (byte) (cp2 & 0xFF);
                }
            }
        }
        
        // 设置字体特征和 PANOSE 信息到 FontInfo 对象
        if (sig == null) {
            // 没有 signature 信息时只写入首字节
            sig = new byte[1];
            sig[0] = signature;
        }
        // With no signature child, the signature is just the lead byte. With several, the last one
        // wins.
        fontInfo.setSignature(sig);
        fontInfo.setPanose(panose);
    }

    /**
     * 解析单元格
     * 
     * @param cellElement 单元格
     * @param rowIndex 行索引
     * @param flag2 是否为行内最后一个单元格
     */
    private void parseCell(Element cellElement, int rowIndex, boolean flag2) {

        int startPosition = this.cellIndex;
        // Each cell goes in the first free column found from the previous cell's column.
        // columnSpanMarks carries that column from cell to cell within a row.
        int col = findFreeColumn(rowIndex, columnSpanMarks.getValue());
        columnSpanMarks.setValue(col);

        List childrenList = cellElement.elements();
        if (childrenList != null) {
            int size = childrenList.size();

            for (int idx = 0; idx < size; idx++) {
                Element childEl = (Element) childrenList.get(idx);
                if (childEl != null) {
                    String elementName = childEl.getName();

                    // 单元格属性
                    if ("单元格属性_41B7".equals(elementName)) {
                        applyCellAttrs(childEl, rowIndex, col);
                    }

                    // 段落
                    else if ("段落_416B".equals(elementName)) {
                        // 保存当前属性集合
                        pushAttributes();
                        // The paragraph is read between push and pop, so its character attributes
                        // don't carry into the next child of the cell.
                        readElement(childEl, true, 0);
                        // 恢复属性集合
                        popAttributes();
                    }

                    // 表格
                    else if ("文字表_416C".equals(elementName)) {
                       readTable(childEl);
                    }
                }
            }
        }

        // 单元格没有新内容
        if (startPosition == this.cellIndex) {
            // 如果是最后一个单元格
            if (flag2) {
                columnSpanMarks.setValue(col);
            }
            // 最后一个范围从本单元格开始时移除
            if (this.ranges.size() > 0) {
                // A cell that wrote nothing drops the last range if that range starts at this very
                // cell.
                BasicRange basicRange = this.ranges.lastElement();
                int startRow = basicRange.getStartRow();
                int startCol = basicRange.getStartColumn();
                if (startRow == rowIndex && startCol == col) {
                    this.ranges.remove(ranges.size() - 1);
                }
            }
        } else if (startPosition < this.cellIndex) {
            Object[] obj = this.cellAttrTable.getSingleRowObjectForFC(this.cellIndex - 1);
            // When the last written row belongs to a table element, finishBody runs before the
            // cell element is built, so the end index is read after it.
            if (obj != null && TableUtils.isTableElement((Element2) obj[0], this.document2)) {
                finishBody();
            }

            int attrId = this.styleManager.createElementAttrs(-1, 268435468);
            // The cell element covers [startPosition, cellIndex), everything the cell's children
            // wrote.
            ComposeElement composeElement = new ComposeElement(this.cellAttrTable, startPosition, this.cellIndex, attrId, (short) 10000);
                TableUtils.setCellElement(this.styleSheet, rowIndex, col, composeElement);
        }
    }

    /**
     * 解析表格行 - 转换 XML 中的表格行元素
     * 
     * @param rowElement XML 中的行元素
     * @param rowIndex 当前行索引
     * @return 处理后的行索引
     */
    private int parseRow(Element rowElement, int rowIndex) {
        List children = rowElement.elements();
        int nextRowIndex = rowIndex;

        if (children != null) {
            // 记录行开始时的指针位置
            int position = this.cellIndex;
            int size = children.size();

            // 遍历行的所有子元素
            for (int i = 0; i < size; i++) {
                Element child = (Element) children.get(i);

                if (child != null) {
                    String name = child.getName();

                    // 处理表格行属性
                    if ("表行属性_41BD".equals(name)) {
                        readRowAttributes(child, nextRowIndex);
                    }
                    // 处理单元格
                    else if ("单元格_41BE".equals(name)) {
                        // True only when the cell is the final child element of the row, whatever
                        // kind the earlier children are.
                        boolean isLastChild = (i == size - 1);
                        parseCell(child, nextRowIndex, isLastChild);
                    }
                }
            }

            // 本行有新内容，或 findFreeColumn 结果大于 0 时结束本行
            if (position < this.cellIndex || findFreeColumn(nextRowIndex, columnSpanMarks.getValue()) > 0) {
                this.borderBuilder.reset();
                finishBody();

                int currentColIndex = findFreeColumn(nextRowIndex, columnSpanMarks.getValue());
                int attrIndex = this.styleManager.createElementAttrs(-1, 268435468);
                // The closing element spans just the last position, [cellIndex - 1, cellIndex),
                // read after finishBody. It goes in the next free column after the row's cells.
                ComposeElement cellElement = new ComposeElement(this.cellAttrTable, this.cellIndex - 1, this.cellIndex,
                        attrIndex, (short) 10000);

                TableUtils.setCellElement(this.styleSheet, nextRowIndex, currentColIndex, cellElement);
                nextRowIndex++;
                // borderAttr keeps the widest column count seen over all rows. columnSpanMarks is
                // reset so the next row's column search starts at 0.
                this.borderAttr.setValue(Math.max(this.borderAttr.getValue(), this.columnSpanMarks.getValue()));
                columnSpanMarks.setValue(0);
            }
        }

        return nextRowIndex;
    }

    /**
     * 解析交互式域元素并创建链接
     * 
     * @param interactiveFieldElement 交互式域元素
     */
    private void parseInteractiveField(Element interactiveFieldElement) {
        try {
            // 解析基本属性
            String identifier = interactiveFieldElement.attributeValue("标识符_AA0A");
            // Identifier and link source are required, and no link is created without either. The
            // other parts may be missing and pass as null or false.
            if (!HtmlUtils.isNotEmpty(identifier))
                return;

            // 解析链源元素（必需）
            Element linkSourceElement = interactiveFieldElement.element("链源_AA00");
            String linkSource = linkSourceElement != null ? linkSourceElement.getText() : null;
            if (!HtmlUtils.isNotEmpty(linkSource))
                return;

            // 解析目标元素（可选）
            Element targetElement = interactiveFieldElement.element("目标_AA01");
            String target = targetElement != null ? targetElement.getText() : null;

            // 解析样式元素（可选）
            Element styleElement = interactiveFieldElement.element("式样_AA02");
            String notVisitedStyleQuote = styleElement != null ? styleElement.attributeValue("未访问式样引用_AA03") : null;

            // 解析提示元素（可选）
            Element tipElement = interactiveFieldElement.element("提示_AA05");
            String tip = tipElement != null ? tipElement.getText() : null;

            // 解析声音元素（可选）
            Element soundElement = interactiveFieldElement.element("声音_AA06");
            String presetSound = null;
            String customSound = null;
            boolean isRepetitiveRelease = false;

            if (soundElement != null) {
                presetSound = soundElement.attributeValue("预定义声音_C631");
                customSound = soundElement.attributeValue("自定义声音_C632");
                String repetitiveReleaseStr = soundElement.attributeValue("是否循环播放_C633");
                // Only "true", in any case, counts; anything else, including a missing value, is
                // false.
                isRepetitiveRelease = "true".equalsIgnoreCase(repetitiveReleaseStr);
            }

            // 解析触发方式元素（可选）
            Element triggerElement = interactiveFieldElement.element("触发方式_AA07");
            boolean isHighlightDisplayed = false;
            boolean isAllowedClickTrigger = false;

            if (triggerElement != null) {
                String isHighlightDisplayedStr = triggerElement.attributeValue("是否高亮显示_AA08");
                String isAllowedClickTriggerStr = triggerElement.attributeValue("是否点击触发_AA09");
                isHighlightDisplayed = "true".equalsIgnoreCase(isHighlightDisplayedStr);
                isAllowedClickTrigger = "true".equalsIgnoreCase(isAllowedClickTriggerStr);
            }

            // 解析书签元素（可选）
            Element bookmarkElement = interactiveFieldElement.element("书签_AA0D");
            String bookmark = bookmarkElement != null ? bookmarkElement.getText() : null;

            // 创建链接
             createLink(identifier, linkSource, target, notVisitedStyleQuote, tip,
                     presetSound, customSound, isRepetitiveRelease, isHighlightDisplayed,
                     isAllowedClickTrigger, bookmark);

        } catch (Exception e) {
            // Failures are printed and swallowed, so one bad element doesn't stop the parse.
            e.printStackTrace(); // 异常处理
        }
    }

    private void appendText(String text) {
        // 处理域

        if (this.count > 0) {
            // Text inside a field goes to the innermost one, the top of fieldStack at depth count.
            CommentField commentField = this.fieldStack.elementAt(this.count - 1);
            this.currentField = commentField;

            // 域代码部分
            if (commentField.phase == 19) {
                // Instruction text always accumulates on the field, whether the field is shown or
                // not.
                commentField.instruction = commentField.instruction.concat(text);

                // 是否应该显示该域
                if (this.currentField.active && shouldShowField()) {
                    if (this.currentField.type == 86) {
                        // dirtyFlag is set here but never cleared in this method, so it also
                        // affects the result text of later fields of type 66 or 71.
                        this.dirtyFlag = true;
                    }
                    markFieldAttrs(this.currentAttrs, 0);
                } else {
                    // An inactive or hidden field holds its instruction text and attributes as
                    // pending and writes nothing now.
                    this.currentField.pendingTexts.add(text);
                    this.currentField.pendingAttrs.add(this.currentAttrs);
                    return;
                }
            }

            // 域结果部分
            else if (commentField.phase == 20) {
                if (commentField.active && shouldShowField()) {
                    markFieldAttrs(this.currentAttrs, 1);

                    if (this.dirtyFlag) {
                        if (this.currentField.type == 66 || this.currentField.type == 71) {
                            if (AttributeUtil.hasAttribute(this.currentAttrs, -307, this.document2)) {
                                int styleId = this.styleManager.getBasedStyle(this.currentAttrs);
                                short[] sdata = this.styleManager.getStyle(styleId);
                                if (sdata != null) {
                                    int sid = this.styleManager.getStyleID(sdata);
                                    // Attribute -307 is dropped from result text only when the
                                    // base style's ID is 85.
                                    if (sid == 85) {
                                        this.currentAttrs.removeAttribute(-307);
                                    }
                                }
                            }
                        }
                    }
                } else if (this.currentField.type == 107 || this.currentField.type == 63 || this.currentField.type == 62) {
                    // Result text of an inactive or hidden field of type 107, 63 or 62 is dropped;
                    // other types still write it below.
                    return;
                }
            }
        }
        appendText(this.currentAttrs, text);
    }

    private void appendSpace() {
        // Moves the current field to its result phase at the present position and writes one space
        // marked as field result, not hidden. It uses an empty attribute set, so current
        // formatting is not applied. currentField must already be set.
        CommentField commentField = this.currentField;
        commentField.separatorPosition = this.position;
        commentField.phase = 20;
        handleFieldPhase(1);
        ESimpleAttributeSet attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
        markFieldAttrs(attrs, 1);
        appendText(attrs, " ");
    }

    /**
     * 添加超链接域
     */
    private void appendHyperlink(HyperLink link) {

        try {

            ESimpleAttributeSet savedAttrs = this.currentAttrs.copyAttributes();
            // The field is pushed and left open in its result phase; depth stays raised after
            // return, so the text that follows becomes the link's result.
            this.count++;// 域嵌套深度
            CommentField field = new CommentField();
            this.currentField = field;
            field.phase = 19;
            this.fieldStack.addElement(field);
            this.currentField.startPosition = this.position;// 域起始位置

            this.currentField.type = 66;// 域类型，用码值来表示
            this.currentField.active = true;
            handleFieldPhase(0);// 处理域

            // For bookmark name Sec1 the instruction is: Hyperlink \l "Sec1".
            String instrText = "Hyperlink \\l \"" + link.getWPBookmartName() + "\"";// 书签名
            // Each phase starts from a fresh copy, so the hidden mark on the instruction never
            // reaches savedAttrs or the result text.
            this.currentAttrs = savedAttrs.copyAttributes();
            markFieldAttrs(this.currentAttrs, 0);
            appendText(this.currentAttrs, instrText);
            this.currentField.phase = 20; // 标记域结果阶段
            this.currentField.separatorPosition = this.position;
            this.currentAttrs = savedAttrs.copyAttributes();
            handleFieldPhase(1);// 处理域

            // 恢复属性
            this.currentAttrs = savedAttrs;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Phase 0 marks instruction text and also hides it; any other phase only flags the text as
     * field content.
     */
    private void markFieldAttrs(ESimpleAttributeSet attrs, int phase) {
        this.styleManager.setIsField(attrs, true);

        // 开始阶段添加隐藏标记
        if (phase == 0) {
            this.styleManager.setFieldHidden(attrs, true);
        }
    }

    /**
     * 设置百分比格式
     * 
     * @param bulletObj 符号对象
     * @param format format 格式字符串
     */
    private void setPercentFormat(ListLevel bulletObj, String format) {
        this.cellBorder.clear();
        this.cellBorder.appendString(format);
        byte[] levels = new byte[9]; // 最多9级
        int length = format.length();
        int idx = 0;
        int levelCount = 0;

        while (idx < length) {
            // 查找百分号后的级别标识
            if ('%' != this.cellBorder.charAt(idx)) {
                idx++;
                continue;
            }
            // 删除 %
            int next = idx + 1;
            this.cellBorder.delete(idx, next);
            // A trailing '%' has no level digit after it, so it is removed and scanning stops.
            if (idx >= this.cellBorder.size()) {
                break; // % 是最后一个字符
            }

            // 把级别数字字符转换为从 0 开始的级别序号
            char level = this.cellBorder.charAt(idx);
            // Turns the level digit into a zero-based level character, since '1' is 49. For
            // example, "%1.%2" becomes the chars {0, '.', 1}.
            this.cellBorder.setCharAt(idx, (char) (level - 49));

            // 记录级别位置
            if (levelCount >= 0 && levelCount < levels.length) {
                // Stores the level's position in the rewritten text, counted from 1; for "%1.%2"
                // the offsets are 1 and 3. Only the first nine levels get an offset; later ones
                // are still rewritten.
                levels[levelCount++] = (byte) next;
            }

            // The buffer lost the '%', so the bound shrinks with it. idx stays put, so the level
            // char just written is read again and skipped as a non-'%'.
            --length;
        }
        // 设置处理后的格式字符串
        bulletObj.setFormatText(this.cellBorder.toCharArray());

        // 记录级别位置信息
        bulletObj.setLevelOffsets(levels);
    }

    private void markBorderUsage() {
        // Maps mode to a flag slot: 1 goes to 2, 3 to 1, 5 to 3, and the others to themselves.
        // With seven slots, mode must be 0 to 6.
        int index = this.mode;
        if (this.mode == 1) {
            index = 2;
        } else if (this.mode == 3) {
            index = 1;
        } else if (this.mode == 5) {
            index = 3;
        }
        // A slot is set once, and only when the border attributes have a BN index >= 0; mode 6
        // also sets slot 5.
        if (!this.flagBits2[index] && this.styleManager.getBNIndex(this.borderBuilder.baseAttributes) >= 0) {
            this.flagBits2[index] = true;
            if (this.mode == 6) {
                this.flagBits2[5] = true;
            }
        }
    }

    /**
     * 解析脚注/尾注
     */
    private void parseNote(final Element element, final boolean isEndNote) {
       // 保存当前属性集合
       ESimpleAttributeSet attrSet = this.currentAttrs.copyAttributes();
       // Endnotes and footnotes keep separate position and element lists, counted by charStart3
       // and charEnd3.
       if(isEndNote){
           this.styleManager.setNoteType(currentAttrs, 2);
           // 记录位置
           this.endnotePositions.addElement(this.position);
           this.elementList.addElement(element);
           this.charStart3++;
       }
       else {
           this.styleManager.setNoteType(currentAttrs, 1);
           // 记录位置
           this.chartOffsets.addElement(this.position);
           this.chartElements.addElement(element);
           this.charEnd3++;
       }
        
        // 读取引文体
        String referenceMark = element.attributeValue("引文体_4157");
        String textStr = null;
        // A non-empty reference mark is written as given with text type 2; otherwise the automatic
        // mark is written with type 1.
        if (HtmlUtils.isNotEmpty(referenceMark)) {
            this.styleManager.setNoteTextType(currentAttrs, 2);
            textStr = referenceMark;
        } else {
            this.styleManager.setNoteTextType(currentAttrs, 1);
            textStr = TextConstants.startTextString;
        } 
        // Goes through the field-aware appendText, so a mark inside a hidden field can be held
        // back. The note attributes are dropped right after by restoring the saved set.
        appendText(textStr);
        // 恢复属性集合
        this.currentAttrs = attrSet;
    }
    
    /**
     * 应用修订标记
     * 
     * @param attrs 属性集合
     */
    private void applyRevisions(ESimpleAttributeSet attrs) {
        // Only a set with no revision yet is stamped; an already marked set keeps its own. Nothing
        // happens while revisionAuthors is null or no range is recorded.
        if ((this.revisionAuthors != null) && (this.styleManager.getRevision(attrs) == null)) {
            final int size = this.revisionRanges.size();
            
            if (size > 0) {
                final int[] revisions = new int[size * 4];
                
                for (int i = 0; i < size; i++) {
                    // Copies the ranges in reverse order, four ints each, so the last recorded
                    // range comes first. With two ranges, range 1 fills revisions[0..3] and range
                    // 0 fills revisions[4..7]. Every entry must hold at least four ints or
                    // arraycopy throws.
                    System.arraycopy(this.revisionRanges.get(i), 0, revisions, (size - 1 - i) * 4, 4);
                }
                
                this.styleManager.setRevision(attrs, revisions);
                
                if (this.paraAttrs != null) {
                    AttributeUtil.setAttribute(attrs, 16362,
                            this.docAttrs.findAttribute(this.paraAttrs.getAttributes(this.document2), 268435470));
                    // Cleared after use, so the stored paragraph attributes go onto only the first
                    // set stamped after they were stored.
                    this.paraAttrs = null;
                }
            }
        }
    }

    /**
     * Same as applyRevisions, but attaches defaultAttrs under kind 268435469 instead of paraAttrs,
     * and clears defaultAttrs after its first use.
     */
    private void applyRevisionsWithNote(ESimpleAttributeSet attrs) {
        if ((this.revisionAuthors != null) && (this.styleManager.getRevision(attrs) == null)) {
            final int size = this.revisionRanges.size();
            
            if (size > 0) {
                final int[] revisions = new int[size * 4];
                
                for (int i = 0; i < size; i++) {
                    System.arraycopy(this.revisionRanges.get(i), 0, revisions, (size - 1 - i) * 4, 4);
                }
                
                this.styleManager.setRevision(attrs, revisions);
                
                if (this.defaultAttrs != null) {
                    AttributeUtil.setAttribute(attrs, 16362,
                            this.docAttrs.findAttribute(this.defaultAttrs.getAttributes(this.document2), 268435469));
                    this.defaultAttrs = null;
                }
            }
        }
    }

    private void applyBookmarkCells() {
        // Runs only when both name maps hold entries.
        if (this.nameIndex != null && this.nameIndex.size() > 0 && this.columnNames != null && this.columnNames.size() > 0) {
            int last = this.sheet.getColumnCount(52);

            for (int i = 0; i < last; i++) {
                String name = this.columnNames.get(Integer.valueOf(i));
                if (name != null) {
                    Integer end = this.nameIndex.get(name);
                    if (end != null) {
                        // Column i takes the list index of its name's entry. Each of its nine
                        // levels (kinds 53 to 61) that is still empty is filled with a clone of
                        // that entry's level, so the two never share a ListLevel. Levels already
                        // present are kept.
                        BulletCellObject bSymbol = (BulletCellObject) this.sheet.getCellObjectForFC(52, i);
                        if (bSymbol != null) {
                            bSymbol.setListIndex(end);

                            for (int l = 0; l < 9; l++) {
                                if (this.sheet.getCellObjectForFC(l + 53, i) == null) {
                                    ListLevel fSymbol = (ListLevel) this.sheet.getCellObjectForFC(53 + l, end);
                                    if (fSymbol != null) {
                                        this.sheet.setCellObjectForFC(53 + l, i, fSymbol.clone());
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    private void closeField() {
        if (this.count > 0) {
            this.currentField = this.fieldStack.elementAt(this.count - 1);
            // Only an active, shown field is closed. Clearing active makes a repeated call a no-op
            // for that field.
            if (this.currentField.active && shouldShowField()) {
                this.currentField.active = false;
                this.currentField2 = popField();
                if (this.currentField2 != null) {
                    this.currentField2.setFieldID(2);
                }
            }
        }
    }

    private void popFieldObject() {
        int last = this.fieldObjects.size();
        // Does nothing on an empty list.
        if (last > 0) {
            this.fieldObjects.removeElementAt(last - 1);
        }
    }

    private void parseFieldDef(Element element) {
        try {
            String refid = element.attributeValue("标识符_4100");
            String type = element.attributeValue("类型_413B");
            if (HtmlUtils.isNotEmpty(refid) && HtmlUtils.isNotEmpty(type)) {
                // Every definition with both values is recorded, even a type none of the branches
                // handle. A repeated refid overwrites the earlier type.
                this.attrValues.put(refid, type);
                
                String[] FIELD_TYPES = ExportConstants.DEFINITION_TYPES;
                
                // 根据类型进行处理
                if (FIELD_TYPES[0].equalsIgnoreCase(type)) {
                    recordPosition(refid);
                } else if (FIELD_TYPES[1].equalsIgnoreCase(type)) {
                    if (this.bookmarkPositions == null) {
                        this.bookmarkPositions = new HashMap<String, Long>();
                    }
                    // The first position stays; a repeated definition does not move it.
                    if (this.bookmarkPositions.get(refid) == null) {
                        this.bookmarkPositions.put(refid, Long.valueOf(this.position));
                    }
                }
                else if (FIELD_TYPES[2].equalsIgnoreCase(type)) {
                    applyHyperlinkState(refid, true);
                }
                else if (FIELD_TYPES[3].equalsIgnoreCase(type)) {
                    recordBookmark(refid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


  private int fieldColumn;

  private int charIndex;

  protected int filePos;

  private IntList auxState;

  private IntList autoNumbering;

  private int attrsLength;

  protected HashMap<String, String> aliases;

  private Worksheet currentWorksheet;

  private DoorsSheet sheetRef;

  protected CellAttrSource attrSource;

  protected HashMap<String, Element> commentElements;

  protected DoorsWorkbook context;

  private HashMap<String, Integer> nameIndexes;

  private IntList markList;

  protected int defaultStyleIndex;

  protected long lastPos;

  private ESimpleAttributeSet lastSentenceAttrs;

  public DrawingReader drawingReader;

  protected boolean pageMarkerEnabled;

  protected Vector<HyperLink> hyperLinks;

  protected int charStart;

  protected int charEnd;

  public double scaleFactor = 1.0;

  protected Hashtable<String, Long> firstPositions = new Hashtable<String, Long>();

  protected Vector<String> bookmarkNames = new Vector<String>();

  protected Vector<String> bookmarkTypes = new Vector<String>();

  protected Vector<Field> fieldRefs = new Vector<>();

  /**
   * This equals 5 * 2^60, one 2^60 step above the level-4 base. applyTextBoxes clears its low 32
   * bits and adds 2^32 per text box. The first box therefore starts at 5 * 2^60 and the second at
   * 5 * 2^60 + 2^32.
   */
  protected long flagBits = 5764607523034234880L;

  protected int cellEnd = 251;

  protected int defaultRowHeight = 111;

  protected boolean autoFit = true;

  protected IntList lineMarks = new IntList();

  protected LayoutEngine deferred = new LayoutEngine(24);

  public int docType;

  protected void applyTextBoxes(int k) {
    DrawingReader reader = this.drawingReader;
    if (reader != null && reader.shapes != null) {
      HashMap map = reader.getTextBoxElements();

      if (map != null) {
        int size = map.size();
        // The keys are copied to an array so both maps are looked up by the same key in a fixed
        // order.
        String[] keys = (String[]) map.keySet().toArray(new String[size]);
        for (int i = 0; i < size; ++i) {
          Element child = (Element) map.get(keys[i]);
          ShapeObject shapeObj = this.drawingReader.shapes.get(keys[i]);

          if (child != null && shapeObj != null) {
            // each text box gets its own block of positions in the high 32 bits
            flagBits &= ~0xffffffffL;
            // Level 6 sets position and lastPos to the current flagBits, so the box's text is
            // numbered from the base just computed.
            setLevel(6);
            parseBodyElements(child);

            int start = defaultWidth;
            int end = cellEnd;
            // An empty body leaves start == end. In that case no element is built, and flagBits is
            // not advanced, so the next box reuses the same base.
            if (start < end) {
              ComposeElement ee = new ComposeElement(sheet, start, end, 0, (short) 350);
              sheet.setCellObject(23, ee);

              ShapeEditor editor = shapeObj.getDataByPointer();
              // An existing TextObject is kept and only retargeted; any other editor is replaced
              // by a new TextObject.
              if (editor != null && editor instanceof TextObject) {
                TextObject textObject = (TextObject) editor;
                textObject.setEditorType(k);
                textObject.setEditingRange(ee, null);
              } else {
                shapeObj.setDataByPointer(new TextObject(ee, null, docAttrs, sheet, k));
              }

              shapeObj.setRecalcText(true);
              // The next box's range begins where this one ended.
              defaultWidth = cellEnd;
              flagBits += 4294967296L;
            }
          }
        }

        // The map is emptied, so a second call finds no boxes and adds nothing.
        map.clear();
      }
    }
  }

  public void readBody(Element element) {
    try {
      List list = element.elements();
      if (list == null) {
        return;
      }

      int count = list.size();
      boolean inRevision = false;

      for (int i = 0; i < count; i++) {
        Element child = (Element) list.get(i);
        if (child == null) {
          continue;
        }

        String name = child.getName();

        // Inside a revision, the attributes as they were before this style are kept in
        // defaultAttrs, and the revision marks are then applied to the new set.
        if ("句属性_4158".equals(name)) {
          if (inRevision) {
            defaultAttrs = currentAttrs.copyAttributes();
          }

          applyStyleReference(child, currentAttrs, false);
          if (inRevision) {
            applyRevisionsWithNote(currentAttrs);
          }
        } else if ("文本串_415B".equals(name)) {
          // The snapshot is restored after the run, so a page field type set for this text does
          // not carry over to later runs.
          ESimpleAttributeSet saved = currentAttrs.copyAttributes();

          String text = child.getText();
          // Only these four exact strings become page fields. Any other text is appended
          // unchanged.
          if (pageMarkerEnabled) {
            if ("<页脚>".equals(text)) {
              styleManager.setPGFieldType(currentAttrs, 1);
            } else if ("<日期/时间>".equals(text)) {
              styleManager.setPGFieldType(currentAttrs, 2);
            } else if ("<#>".equals(text)) {
              styleManager.setPGFieldType(currentAttrs, 3);
            } else if ("<页眉>".equals(text)) {
              styleManager.setPGFieldType(currentAttrs, 4);
            }
          }

          appendText(text);
          currentAttrs = saved;
        } else if ("脚注_4159".equals(name)) {
          parseNote(child, true);
        } else if ("尾注_415A".equals(name)) {
          parseNote(child, false);
        } else if ("引文符号_4164".equals(name)) {
          ESimpleAttributeSet saved = currentAttrs.copyAttributes();

          // Mode 4 is set by setLevel(4). Note references in that story get note type 1, all
          // others type 2.
          if (mode == 4) {
            styleManager.setNoteType(currentAttrs, 1);
          } else {
            styleManager.setNoteType(currentAttrs, 2);
          }

          styleManager.setNoteTextType(currentAttrs, 1);
          appendText(TextConstants.startTextString);
          currentAttrs = saved;
        } else if ("锚点_C644".equals(name)) {
          ShapeObject shapeObj = null;
          // Other document types leave shapeObj null, so no anchor is added.
          if (docType == 32) {
            shapeObj = ((DocumentDrawingReader) drawingReader).readAnchor(child);
          } else if (docType == 33) {
            Node parent = element.getParent();
            boolean isInPage = false;
            // The anchor counts as in-page only when its enclosing element is a 段落_416B directly
            // inside 页眉页脚_E7C6.
            if (parent != null && parent.getName().equals("段落_416B")) {
              Node grandParent = parent.getParent();
              if (grandParent != null && grandParent.getName().equals("页眉页脚_E7C6")) {
                isInPage = true;
              }
            }
            shapeObj = ((HeaderFooterDrawingReader) drawingReader).readHeaderFooterAnchor(child, isInPage);
          }

          // Grouped shapes and shapes with a negative column number get no anchor character.
          if (shapeObj != null && shapeObj.getGroup() == null) {
            int colNum = shapeObj.getColumnNumber();
            if (colNum > -1) {
              // The position is created before the placeholder is appended, so it points at the
              // placeholder character.
              int posID = document.createPosition(position, true);
              shapeObj.setPositionID(posID);
              int type = shapeObj.getObjectType();
              // For types 22 and 21, the same position id is also set recursively on contained
              // shapes.
              if (type == 22 || type == 21) {
                FcShapeLayout.setPositionIdRecursive(shapeObj, posID);
              }
              shapeObj.setCoordinateState((byte) 1);

              ESimpleAttributeSet saved = currentAttrs.copyAttributes();
              styleManager.setAutoshape(currentAttrs, colNum);
              appendText(TextConstants.backspaceString);
              currentAttrs = saved;
            }
          }
        } else if ("区域开始_4165".equals(name)) {
          parseFieldDef(child);
        } else if ("区域结束_4167".equals(name)) {
          applyRefAttribute(child);
        } else if ("制表符_415E".equals(name)) {
          appendText("\t");
        } else if ("换行符_415F".equals(name)) {
          appendText(TextConstants.verticalTabString);
        } else if ("分栏符_4160".equals(name)) {
          appendText(TextConstants.shiftOutString);
        } else if ("空格符_4161".equals(name)) {
          // A count of zero or less appends nothing.
          int spaceCount = NumberUtil2.parseInt(child.attributeValue("个数_4162"), 1);
          for (int j = 0; j < spaceCount; j++) {
            appendText(" ");
          }
        } else if ("分页符_4163".equals(name)) {
          appendText(TextConstants.shiftInString);
        } else if ("修订开始_421F".equals(name)) {
          readRevision(child, true);
          inRevision = true;
        } else if ("修订结束_4223".equals(name)) {
          removeRevision(child);
          inRevision = false;
        } else if ("转义序列_4250".equals(name)) {
          String value = child.attributeValue("值_4251");
          String[] charCodes = ValueParser.splitValues(value);
          // Each value becomes one char; the cast keeps only the low 16 bits of the parsed int.
          for (String code : charCodes) {
            int val = NumberUtil2.parseInt(code, 32);
            appendText(String.valueOf((char) val));
          }
        }
      }

      // A revision still open at the end of the list is closed here by dropping its deleted runs.
      if (inRevision) {
        removeDeletedRevisions();
      }
    } catch (Exception e) {
      FcShapeLayout.logException(e);
    }
  }

  /**
   * The old set is pushed and the working set becomes a copy, so changes made while reading one
   * child do not reach the saved set. This pairs with popAttributes in readElement's loop.
   */
  public void pushAttributes() {
    attrStack.push(currentAttrs);

    currentAttrs = currentAttrs.copyAttributes();
  }

  protected void readDocProperties() {
    try {
      // The created time defaults to now. It is overwritten below only if 创建日期_5207 parses to a
      // positive value.
      DoorsInfoAccessor.setCreatedTime(context, System.currentTimeMillis());
      context.setDoorsUnitValue(600001, 1, 6, System.currentTimeMillis());

      Element metaPart = getMetaPart();
      if (metaPart == null) {
        return;
      }

      List<?> list = metaPart.elements();
      if (list == null) {
        return;
      }

      int n = list.size();

      for (int i = 0; i < n; ++i) {
        Element child = (Element) list.get(i);
        if (child == null) {
          continue;
        }

        String name = child.getName();
        String value = child.getText();

        if (!HtmlUtils.isNotEmpty(name) || !HtmlUtils.isNotEmpty(value)) {
          continue;
        }

        if ("标题_5201".equals(name)) {
          DoorsInfoAccessor.setTitle(context, value);
        } else if ("主题_5202".equals(name)) {
          DoorsInfoAccessor.setSubject(context, value);
        } else if ("创建者_5203".equals(name) || "作者_5204".equals(name)) {
          DoorsInfoAccessor.setAuthor(context, value);
        } else if ("最后作者_5205".equals(name)) {
          DoorsInfoAccessor.setLastAuthor(context, value);
        } else if ("摘要_5206".equals(name)) {
          DoorsInfoAccessor.setSummary(context, value);
        } else if ("创建日期_5207".equals(name)) {
          long time = DateParser.parseDate(value);
          if (time > 0) {
            DoorsInfoAccessor.setCreatedTime(context, time);
          }
        } else if ("编辑次数_5208".equals(name)) {
          int revisions = ValueParser.parseInt(value, 0);
          if (revisions > 0) {
            DoorsInfoAccessor.setRevisionCount(context, revisions);
          }
        } else if ("编辑时间_5209".equals(name)) {
          // The seconds value is truncated to a long; zero, negative and unparsable values are
          // ignored.
          float sec = ValueParser.parseFloat(value);
          if (sec > 0) {
            DoorsInfoAccessor.setEditingTime(context, (long) sec);
          }
        } else if ("分类_520B".equals(name)) {
          DoorsInfoAccessor.setCategory(context, value);
        } else if ("关键字集_520D".equals(name)) {
          List l = child.elements();
          if (l == null) {
            continue;
          }

          value = null;
          int m = l.size();
          for (int j = 0; j < m; ++j) {
            Element elem = (Element) l.get(j);
            if (elem == null) {
              continue;
            }

            String sName = elem.getName();
            String txt = elem.getText();

            if (!HtmlUtils.isNotEmpty(sName) || !HtmlUtils.isNotEmpty(txt)) {
              continue;
            }

            if ("关键字_520E".equals(sName)) {
              // Keywords are joined with single spaces in document order.
              if (value != null) {
                txt = value + " " + txt;
              }
              value = txt;
            }
          }

          if (value != null) {
            DoorsInfoAccessor.setKeywords(context, value);
          }
        } else if ("公司名称_5213".equals(name)) {
          DoorsInfoAccessor.setCompany(context, value);
        } else if ("经理名称_5214".equals(name)) {
          DoorsInfoAccessor.setManager(context, value);
        } else if ("用户自定义元数据集_520F".equals(name)) {
          List l = child.elements();
          if (l == null) {
            continue;
          }

          int m = l.size();
          for (int j = 0; j < m; ++j) {
            Element elem = (Element) l.get(j);
            if (elem == null) {
              continue;
            }

            String sName = elem.getName();
            String txt = elem.getText();

            if (!HtmlUtils.isNotEmpty(sName) || !HtmlUtils.isNotEmpty(txt)) {
              continue;
            }

            if ("用户自定义元数据_5210".equals(sName)) {
              String attrName = elem.attributeValue("名称_5211");
              if (HtmlUtils.isNotEmpty(attrName)) {
                int type = ValueParser.indexOf(ExportConstants.PROPERTY_TYPES, elem.attributeValue("类型_5212"));
                // A type that is not found, or is outside 0..3, falls back to 0 so the TYPE_ARRAY
                // lookup stays in range.
                if (type < 0 || type > 3) {
                  type = 0;
                }

                DoorsInfoAccessor.addCustomProperty(context, attrName, null,
                        PropertiesConstantsObj.TYPE_ARRAY[type], txt);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      FcShapeLayout.logException(e);
    }
  }

  public abstract void setPageMode(int k);

  protected void appendTextRun(ESimpleAttributeSet attrs, String text) {
    // Null or empty text adds no run and does not move position. Otherwise position advances by
    // exactly the text length.
    if (HtmlUtils.isNotEmpty(text)) {
      applyAutoshape(attrs);
      applyRevisionsWithNote(attrs);

      borderBuilder.attributeHistory.addElement(attrs);
      borderBuilder.names.addElement(text);
      borderBuilder.index++;
      position += text.length();
    }
  }

  protected void finishBody() {
    // The body ends with a newline run whose paragraph base style is reset to 0.
    styleManager.setBasedStyle(borderBuilder.baseAttributes, 0);
    appendTextRun(currentAttrs.copyAttributes(), TextConstants.newlineString);
    advanceSequence();
  }

  public void readElement(Element element, boolean inlineMode, int captionHeight) {
    try {
      List list = element.elements();
      if (list == null) {
        return;
      }

      if (inlineMode) {
        String attr = element.attributeValue("标识符_4169");
        // Identifiers are recorded only for docType 34, mapping the identifier to captionHeight.
        if (docType == 34 && HtmlUtils.isNotEmpty(attr)) {
          if (columnIndexMap == null) {
            columnIndexMap = new Hashtable<String, Integer>();
          }
          columnIndexMap.put(attr, captionHeight);
        }

        Element paragraph = element.element("段落属性_419B");
        if (paragraph != null) {
          applyStyleRef(paragraph);
        }
        // For docType 32, base style 0 is applied only when the paragraph has no attribute -307
        // yet.
        if (docType == 32 && !AttributeUtil.hasAttribute(borderBuilder.baseAttributes, -307)) {
          styleManager.setBasedStyle(borderBuilder.baseAttributes, 0);
        }
      }

      int count = list.size();
      byte localFlag = 0;
      byte localFlag2 = 0;

      for (int i = 0; i < count; i++) {
        Element child = (Element) list.get(i);
        if (child == null) {
          continue;
        }

        pushAttributes();
        String name = child.getName();

        if ("段落属性_419B".equals(name)) {
          // While inside a revision, the paragraph attributes before this style are kept in
          // paraAttrs.
          if (localFlag2 != 0) {
            paraAttrs = borderBuilder.baseAttributes.copyAttributes();
          }

          applyStyleRef(child);
          if (localFlag2 != 0) {
            applyRevisions(borderBuilder.baseAttributes);
          }
        } else if ("句_419D".equals(name)) {
          readBody(child);
          if (inlineMode) {
            lastSentenceAttrs = currentAttrs;
            // Records that a sentence was read, so the closing newline reuses that sentence's
            // attributes.
            localFlag = 1;
          }
        } else if ("域开始_419E".equals(name)) {
          beginField(child);
        } else if ("域代码_419F".equals(name)) {
          Element paragraph = child.element("段落_416B");
          if (paragraph != null) {
            // The nested paragraph is read with inlineMode false, so it adds no newline of its
            // own.
            readElement(paragraph, false, 0);
          } else {
            closeField();
          }

          applyTabLeader();
          closeCurrentItem();
        } else if ("域结束_41A0".equals(name)) {
          endField();
        } else if ("修订开始_421F".equals(name)) {
          readRevision(child, false);
          localFlag2 = 1;
        } else if ("修订结束_4223".equals(name)) {
          // When the revision ends the element, the marks go onto lastSentenceAttrs, the set the
          // closing newline will use.
          if (i == count - 1) {
            applyRevisionsWithNote(lastSentenceAttrs);
          }

          removeRevision(child);
          localFlag2 = 0;
        }
        popAttributes();
      }

      if (inlineMode) {
        ESimpleAttributeSet attrs;
        // With no sentence read, the newline takes a copy of the current attributes instead.
        if (localFlag != 0) {
          attrs = lastSentenceAttrs;
        } else {
          attrs = currentAttrs.copyAttributes();
        }
        appendTextRun(attrs, TextConstants.newlineString);

        advanceSequence();
      }
    } catch (Exception e) {
      FcShapeLayout.logException(e);
    }
  }

  // Each story type starts its positions in its own range of the high bits.
  protected void setLevel(int level) {
    // Level n starts at n * 2^60: level 1 at 2^60, level 2 at 2^61, level 3 at 3 * 2^60 and level
    // 4 at 2^62. Levels 5 and 6 start at flagBits instead. An unknown level returns early and
    // leaves mode, position and autoFit unchanged.
    switch (level) {
    case 0:
      mode = level;
      position = lastPos = 0L;
      break;
    case 1:
      mode = level;
      position = lastPos = 1152921504606846976L;
      break;
    case 2:
      mode = level;
      position = lastPos = 2305843009213693952L;
      break;
    case 3:
      mode = level;
      position = lastPos = 3458764513820540928L;
      // Only levels 3 and 4 reset defaultHeight to defaultRowHeight.
      defaultHeight = defaultRowHeight;
      break;
    case 4:
      mode = level;
      position = lastPos = 4611686018427387904L;
      defaultHeight = defaultRowHeight;
      break;
    case 5:
    // Text-box and shared-block stories continue from flagBits and turn autoFit off. The early
    // return keeps the final autoFit = true from running for them.
    case 6:
      mode = level;
      lastPos = position = flagBits;
      autoFit = false;
      return;
    default:
      return;
    }
    autoFit = true;
  }
}

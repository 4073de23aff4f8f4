package emo.fc.export2;

import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.export.CommentField;
import emo.fc.export.ValueParser;
import emo.fc.export2.ReaderSupport;
import emo.fc.html.AttributeState;
import emo.fc.html.HtmlUtils;
import emo.fc.rtf.CharBuffer;
import emo.fc.rtf.StyleRecord;
import emo.fc.f.writer.FieldChars;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.FontConstants;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import text.chars.CharCodes;
import app.solid.ListLevel;
import app.solid.PinYinInfo;

import orge.dom4j.Element;

/**
 * Base for readers that turn styled text and cell elements into attribute sets and cell objects.
 * It keeps per-read state: the field stack, the ruby-text object counter and the run history that
 * gets merged.
 */
public abstract class AbstractCellStyleReader {

    public WPDocument document2;
    public FontConstants drawingModel;
    protected SharedAttrLib docAttrs;
    protected HashMap<String, Element> styleElements;
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
    protected AttributeState borderBuilder = new AttributeState();
    protected HashMap<Integer, ESimpleAttributeSet> charStylesById;
    protected IntObjectMap defaultStyleStore = new IntObjectMap(12);
    protected Hashtable<String, Integer> nameIndex;
    protected boolean autoFit;
    public int docType;
    protected WPStyleManager styleManager;
    protected CellAttrSource attrPool;
    protected Hashtable<String, Long> firstPositions = new Hashtable<String, Long>();
    public DoorsSheet sheet;
    private DCellAttr cellAttr;
    private IntList attrSink;
    private Vector<Worksheet> cellList;
    private IntList attrSink2;
    private boolean dirtyFlag;
    private SpreadsheetBook sheets;
    private Vector<Long> ids;
    private Vector<String> linkNames;
    public ReaderSupport readerSupport;
    private int cellObjectIndex;
    /**
     * 字段结构
     */
    private Vector<CommentField> fieldStack = new Vector<CommentField>();
    /**
     * 字段
     */
    private Vector<Field> fieldObjects = new Vector<Field>();
    /**
     * 字段映射
     */
    private Hashtable<Field, CommentField> fieldItems = new Hashtable<Field, CommentField>();
    /**
     * 字段引用
     */
    protected Vector<Field> fieldRefs = new Vector<Field>();
    /**
     * 字段堆栈数量
     */
    private int count;
    /**
     * Fields from here on are per-read state shared by the helpers below.
     */
    private float scale;
    private CharBuffer cellBorder = new CharBuffer();
    private CommentField currentField;
    public int lastIndex2 = -1;
    private Hashtable<String, Long> bookmarkIds = new Hashtable<String, Long>();

    /**
     * Tags a run with lastIndex2 (attribute 32728). This happens only when an index has been set
     * (greater than -1), the run's autoshape is -2, and the base paragraph's special type is not
     * -48.
     */
    private void applyAutoshape(ESimpleAttributeSet attrs) {
        if (lastIndex2 > -1) {
            if (styleManager.getAutoshape(attrs) == -2
                    && styleManager.getParaSpecialType(borderBuilder
                    .baseAttributes) != -48) {
                AttributeUtil.setIntAttribute(attrs,
                        32728, lastIndex2);
            }

        }
    }

    /**
     * Parses the active field's code into a ruby (phonetic) annotation and appends the base text.
     * Each token is looked for only at index > 0, so a token at position 0 counts as absent. Each
     * match cuts fieldText past the token, so later tokens are found only after earlier ones. Any
     * exception is logged and the run is dropped.
     */
    private void parseRunProperties() {

        try {
            String fieldText = currentField.code;
            int index = -1;
            int align;
            String fontName = "";
            float yOffset = 0f;
            float dYOffset = 0f;
            String rText = "";
            String styleName = "";
            float fontSize = 10f;
            int fontColorIndex = 0;
            ESimpleAttributeSet rAttrs = null;

            char[] specialCharKey = FieldChars.markChars;
            char[] chars = null;
            int len = 0;
            int emphasisMark = 0;
            boolean useMark = false;

            // 获取对齐方式
            index = fieldText.indexOf("jc");
            if (index > 0) {
                fieldText = fieldText.substring(index + 2);
                index = fieldText.indexOf(" ");
                if (index > 0) {
                    String alignString = fieldText.substring(0, index).trim();
                    align = NumberUtil2.parseInt(alignString);
                    fieldText = fieldText.substring(index + 1);
                } else {
                    index = fieldText.indexOf("\\");
                    if (index <= 0) {
                        align = 1;
                    } else {
                        String alignString = fieldText.substring(0, index).trim();
                        align = NumberUtil2.parseInt(alignString);
                        fieldText = fieldText.substring(index + 1);
                    }
                }
                // 将align值转换为接口中的实际对齐值
                align = (align == 3 || align == 4) ? (align - 2) : 0;
            } else {
                // 默认对齐方式
                align = 1;
            }

            // 获取字体
            index = fieldText.indexOf("Font:");
            if (index > 0) {
                fieldText = fieldText.substring(index + 5);
                index = fieldText.indexOf("\"");
                if (index > 0) {
                    fontName = fieldText.substring(0, index);
                    fieldText = fieldText.substring(index + 1);
                } else {
                    index = fieldText.indexOf("\\");
                    if (index <= 0) {
                        fontName = "";
                    } else {
                        fontName = fieldText.substring(0, index).trim();
                        fieldText = fieldText.substring(index + 1);
                    }
                }
            }

            // 获取字号
            index = fieldText.indexOf("hps");
            if (index > 0) {
                fieldText = fieldText.substring(index + 3);
                index = fieldText.indexOf(" ");
                if (index > 0) {
                    String fontSizeString = fieldText.substring(0, index).trim();
                    // The value is in half-points, so "hps21" gives 10.5. Without the token the
                    // size stays at 10.
                    fontSize = (float) NumberUtil2.parseFloat(fontSizeString) / 2;
                    fieldText = fieldText.substring(index + 1);
                } else {
                    index = fieldText.indexOf("\\");
                    if (index > 0) {
                        String fontSizeString = fieldText.substring(0, index).trim();
                        fontSize = (float) NumberUtil2.parseFloat(fontSizeString) / 2;
                        fieldText = fieldText.substring(index + 1);
                    }
                }
            }
            // 上偏移
            index = fieldText.indexOf("up");
            // The rise is read up to the next "(". If the token or the bracket is missing, it
            // falls back to 1.
            if (index > 0) {
                fieldText = fieldText.substring(index + 2);
                index = fieldText.indexOf("(");
                if (index > 0) {
                    String yOffsetString = fieldText.substring(0, index).trim();
                    yOffset = NumberUtil2.parseFloat(yOffsetString);
                } else {
                    yOffset = 1;
                }
            } else {
                yOffset = 1;
            }

            // 获取注音文本及其后需要添加注音的文本
            index = fieldText.lastIndexOf("(");
            if (index > 0) {
                fieldText = fieldText.substring(index + 1);
                index = fieldText.indexOf(")");
                if (index > 0) {
                    rText = fieldText.substring(0, index).trim();
                } else {
                    rText = "";
                }
            } else {
                rText = "";
            }
            index = fieldText.indexOf(",");
            if (index > 0) {
                styleName = fieldText.substring(index + 1);
                index = styleName.indexOf(")");
                if (index > 0) {
                    styleName = styleName.substring(0, index);
                } else {
                    styleName = "";
                }
            } else {
                index = fieldText.indexOf(";");
                if (index > 0) {
                    styleName = fieldText.substring(index + 1);
                    index = styleName.indexOf(")");
                    if (index > 0) {
                        styleName = styleName.substring(0, index);
                    } else {
                        styleName = "";
                    }
                }
            }
            // Without base text nothing is appended and no annotation is stored.
            if (styleName.length() < 1) {
                // 需要添加注音的文本不能为空
                return;
            }
            // 由注音文本获取标记类型
            if (styleName.length() > 0 && rText.length() > 0) {
                chars = rText.toCharArray();
                len = chars.length;
                // A trailing digit selects the mark directly; anything outside 0..4 becomes 0.
                // Otherwise every character is checked against markChars. The last match wins, and
                // j % 4 + 1 keeps the result in 1..4, e.g. j = 6 gives 3.
                useMark = Character.isDigit(chars[len - 1]);
                if (useMark) { // 最后一个字符为数字
                    emphasisMark = chars[len - 1] - '0';
                    if (emphasisMark < 0 || emphasisMark > 4) {
                        emphasisMark = 0;
                    }
                }
                if (!useMark) { // 最后一个字符不是数字，检查是否含有特殊字符
                    for (int i = 0; i < len; i++) {
                        for (int j = 0, length = specialCharKey.length; j < length; j++) {
                            if (chars[i] == specialCharKey[j]) {
                                emphasisMark = j % 4 + 1;
                            }
                        }
                    }
                }
            }
            // 获取需要添加注音文本的属性
            rAttrs = currentAttrs;
            // Maps a character offset in the code to the text run holding it by summing run
            // lengths. For lengths 5 and 7, offset 8 falls in the second run (5 <= 8 < 12). With
            // no match, rAttrs stays currentAttrs.
            int j = currentField.code.lastIndexOf(styleName);
            if (j > 0) {
                int size = currentField.texts.size();
                if (size > 0) {
                    String itemText;
                    int k = 0;
                    for (int i = 0; i < size; i++) {
                        itemText = currentField.texts.elementAt(i);
                        if (j >= k && j < itemText.length() + k) {
                            rAttrs = currentField.textAttrs.elementAt(i);
                            break;
                        }
                        k += itemText.length();
                    }
                }
            }
            j = currentField.code.indexOf(rText);
            if ((j > 0)) {
                int size = currentField.texts.size();
                if (size > 0) {
                    String itemText;
                    int k = 0;
                    for (int i = 0; i < size; i++) {
                        itemText = currentField.texts.elementAt(i);
                        if (j >= k && j < itemText.length() + k) {
                            fontColorIndex = styleManager.getFontColorRGB(currentField.textAttrs.elementAt(i));
                            // Integer.MIN_VALUE marks a run with no explicit font color.
                            if (styleManager.getFontColor(currentField.textAttrs.elementAt(i)) == null) {
                                fontColorIndex = Integer.MIN_VALUE;
                            }
                            break;
                        }
                        k += itemText.length();
                    }
                }
            }
            // 应用属性
            applyAlignment(rAttrs);
            // 添加需要注音的文本
            appendText(rAttrs, styleName);
            // The base text is already appended here, so an empty annotation still leaves plain
            // text.
            if (rText.length() < 1) {
                // 注音文本不能为空
                return;
            }
            // Offset relative to the run's font size: a rise of 1 on a 12pt run gives -10.
            dYOffset = yOffset - styleManager.getFontSize(rAttrs, borderBuilder.baseAttributes) + 1;
            PinYinInfo info = new PinYinInfo();
            info.setAlignment(align);
            info.setOffset(dYOffset);
            info.setText(rText);
            info.setMark(emphasisMark);
            info.setFontInfo(document2, fontName, fontSize, fontColorIndex);
            // The stored slot is cellObjectIndex - 1 after the increment. Attribute 32733 links
            // the run to that PinYinInfo, so these two lines must stay paired.
            sheet.setCellObjectForFC(33, cellObjectIndex++, info);
            AttributeUtil.setIntAttribute(rAttrs, 32733, cellObjectIndex - 1);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Marks attrs from the first active, visible field of type 19 (as 0) or 20 (as 1) in the
     * bottom count entries of the stack. Side effect: currentField ends as the last entry
     * inspected. Exceptions are ignored and leave attrs unmarked.
     */
    private void applyAlignment(ESimpleAttributeSet attrs) {
        try {
            if (count > 0) {
                int end = count-1;
                for (int i = 0; i <=end; i++) {
                    currentField =  fieldStack.elementAt(i);
                    if (currentField.active) {
                        if (shouldShowField()) {
                            switch ( currentField.type) {
                                case 19:
                                    markFieldAttrs(attrs, 0);
                                    return;
                                case 20:
                                    markFieldAttrs(attrs, 1);
                                    return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Folds runs into the one before them when both carry equal attributes and neither is a united
     * char, circled char, autoshape, note, width-adjusted text or page field. Merged names collect
     * in cellBorder until a differing run ends the group. They are then appended to the kept name
     * before it.
     */
    private void mergeSimilarSegments() {
        if (borderBuilder.index > 1) {
            cellBorder.clear();
            ESimpleAttributeSet currentSet;
            ESimpleAttributeSet srcSet;
            currentSet = borderBuilder.attributeHistory.elementAt(0);
            boolean found = false;
            int i = 1;
            for (; i < borderBuilder.index; i++) {
                srcSet = borderBuilder.attributeHistory.elementAt(i);
                if (!styleManager.isUnitedChar(currentSet)
                        && styleManager.getCircledCharStyle(currentSet)<=0
                        && !styleManager.isUnitedChar(srcSet)
                        && styleManager.getCircledCharStyle(srcSet)<=0
                        && styleManager.getAutoshape(currentSet) < 0
                        && styleManager.getAutoshape(srcSet) < 0
                        && styleManager.getNoteType(currentSet) == 0
                        && styleManager.getNoteType(srcSet) == 0
                        && styleManager.getTextAdjustWidth(currentSet) <= 0
                        && styleManager.getTextAdjustWidth(srcSet) <= 0
                        && styleManager.getPGFieldType(currentSet) <= 0
                        && styleManager.getPGFieldType(srcSet) <= 0
                        && AttributeUtil.isEqual(
                        currentSet.getAttributes(document2),
                        srcSet.getAttributes(document2))
                        && AttributeUtil.isEqual(
                        currentSet.getOtherAttr(),
                        srcSet.getOtherAttr())) {
                    cellBorder.appendString(borderBuilder.names.remove(i));
                    borderBuilder.attributeHistory.remove(i);
                    borderBuilder.index--;
                    found = true;
                    // The list shifted left after the removal, so the same position is checked
                    // again.
                    i--;
                } else {
                    if (found) {
                        borderBuilder.names.setElementAt(
                                borderBuilder.names.elementAt(i - 1) + cellBorder.toString(), i - 1);
                        cellBorder.clear();
                        found = false;
                    }
                    currentSet = srcSet;
                }
            }
            // Flushes a group that runs to the end into the last kept name.
            if (found) {
                borderBuilder.names.setElementAt(borderBuilder.names.elementAt(borderBuilder.index-1) + cellBorder.toString(), borderBuilder.index-1);
            }
        }
    }

    /**
     * 应用引用的样式
     */
    private void applyStyleReference(Element span, ESimpleAttributeSet attrs,
                                     ListLevel spanListLevel) {
        // A known name index copies the stored StyleRecord, but only for docType 32. An unknown id
        // falls back to the char style map keyed by id.hashCode(), only for docType 34. Character
        // properties are applied after either copy.
        String id = span.attributeValue("式样引用_4247");
        if (HtmlUtils.isNotEmpty(id)) {
            int index = lookupNameIndex(id);
            if (index > -1) {
                if (docType == 32) {
                    ESimpleAttributeSet srcAttrs = null;
                    Object obj = defaultStyleStore.get(index);
                    if (obj != null) {
                        srcAttrs = ((StyleRecord) obj).attributes;
                        AttributeUtil.copyAttributes(attrs, srcAttrs);
                    }
                }
            } else {
                if (docType == 34 && charStylesById != null) {
                    ESimpleAttributeSet attr = charStylesById.get(id.hashCode());
                    if (attr != null) {
                        AttributeUtil.copyAttributes(attrs, attr);
                    }
                }
            }
        }
        // 应用字符属性
        applyCharacterProperties(span, attrs, spanListLevel);
    }

    /**
     * Only an element with exactly one child sets a fill. Anything else leaves cellAttr unchanged.
     */
    private void parseFillElement(Element element) {
        List list = element.elements();
        if (list != null && list.size() == 1) {
            Element temp = (Element) list.get(0);
            if (temp != null) {
                String name = temp.getName();
                if ("图案_800A".equals(name)) {
                    int shadingType = ValueParser.parsePatternType(temp.attributeValue("类型_8008"));
                    Color fggrd = null;
                    Color bggrd = null;
                    String fgColor = temp.attributeValue("前景色_800B");
                    if (HtmlUtils.isNotEmpty(fgColor)) {
                        fggrd = ValueParser.parseColor(fgColor);
                        // A foreground color with pattern type 0 is raised to type 1, so the
                        // foreground is drawn.
                        shadingType = shadingType == 0 ? 1 : shadingType;
                    }
                    String bgColor = temp.attributeValue("背景色_800C");
                    if (HtmlUtils.isNotEmpty(bgColor)) {
                        bggrd = ValueParser.parseColor(bgColor);
                    }
                    cellAttr.hasFillEffect = true;
                    cellAttr.fillIndex = FillPaintKit.buildShadowFill(docAttrs, 268435479,
                            -1, shadingType, -1, fggrd, -1, bggrd, 0);
                } else if ("颜色_8004".equals(name)) {
                    // A plain color becomes pattern type 0 with only a background color. An empty
                    // text sets no fill.
                    String bgColor = temp.getText();
                    if (HtmlUtils.isNotEmpty(bgColor)) {
                        cellAttr.hasFillEffect = true;
                        cellAttr.fillIndex = FillPaintKit.buildShadowFill(docAttrs, 268435479,
                                -1, 0, -1, null, -1, ValueParser.parseColor(bgColor), 0);
                    }
                }
            }
        }
    }

}

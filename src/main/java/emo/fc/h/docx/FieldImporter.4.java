package emo.fc.h.docx;

import app.convert.BuildPolicy;
import emo.frame.shape.AttrContext;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.ParagraphProperties;
import emo.fc.table.BookmarkSupport;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.frame.shape.FcShapeLayout;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.WPDocument;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * DOCX 导入的实现类
 * 实现了BuildPolicy接口，解析字体表、窗体域等元素
 */
public class FieldImporter implements BuildPolicy {

    private CellBorderSet borders;
    // 当前处理的超链接对象
    private HyperLink hyperLink;
    private WorkBook workBook;
    private EditDispatcher attrIndexer;
    private int anchorIndex;
    // 当前处理的工作表
    private Sheet sheet;
    private DoorsSheet auxSheet;
    private int blockCount;
    private Vector<BasicRange> ranges;

    private IntList bufferList = new IntList();

    // 当前使用的单元格属性设置
    private DCellAttr cellAttr;

    // 字体名称缓存表，避免重复创建FontInfo对象
    private Hashtable<String, FontInfo> fontCache = new Hashtable<>();

    private IntObjectMap rangeSet = new IntObjectMap(12);


    private boolean firstRowFlag = false;

    // 存储工作表对象的集合
    private Vector<Sheet> sheets = new Vector<>();
    private IntList auxBuffer = new IntList();

    private Vector<IntList> bufferStack = new Vector<>();
    // 单元格属性集合
    private Vector<DCellAttr> cellAttrs = new Vector<>();

    private ParagraphProperties fieldState = new ParagraphProperties();

    /**
     * 文档导入线程类
     * 以低优先级(Thread.MIN_PRIORITY)在独立线程中执行文档导入操作
     */
    private class DocumentThread extends Thread {
        /**
         * 构造函数
         * 设置线程为低优先级，名称为"DocumentThread"
         */
        DocumentThread() {
            // The import runs at the lowest thread priority.
            setPriority(Thread.MIN_PRIORITY);
            setName("DocumentThread");
        }

        /**
         * 线程执行方法
         * 调用导入方法完成文档转换，并设置完成标志和更新状态
         */
        @Override
        public void run() {
            importDocument();  // 执行文档导入操作

            // buildDone is set only if importDocument returns normally; an exception leaves it
            // false and skips setUpdating.
            buildDone = true;
            setUpdating(true);
        }
    }

    /**
     * 当前处理的字段记录
     */
    private ElementRecord currentField;
    /**
     * 当前处理的窗体域对象
     */
    private Field currentField2;

    /**
     * 导入线程完成标志
     */
    private boolean buildDone;
    private IntObjectMap borderList = new IntObjectMap(12);

    private Vector<CellBorderSet> paragraphs = new Vector<>();

    private IntList colSet = new IntList();

    private IntList lengths = new IntList();

    private Vector<ESimpleAttributeSet> attrList = new Vector<>();      // 属性设置列表

    // 当前属性集合
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(AttrContext.DEFAULT);

    private Vector<Vector<BasicRange>> rangeGroups = new Vector<>();

    private IntList auxBuffer2;

    private Vector<Boolean> boolList = new Vector<>();

    private IntList linkIndex = new IntList();

    private Vector<Boolean> boldStates = new Vector<>();
    private Vector<Boolean> flagsS = new Vector<>();
    /**
     * 当前处理的文档对象
     */
    protected WPDocument document;
    protected int bodyIndex = 111;

    protected long bookmarkOffset;
    protected AttrFilter helper;
    protected long defaultBits = 3458764513820540928L;
    /**
     * 所有超链接集合
     */
    private Vector<HyperLink> hyperLinks = new Vector<>();
    private Vector<String> stringList = new Vector<>();



    private void parseDropDownField() {
        try {
            FormFieldHandler handler = (FormFieldHandler) document.getHandler(25);    // 窗体域控制器
            // 取得Field对象
            Field field = currentField2 = popField();
            Element element = currentField.element;
            if (element == null || handler == null || field == null) {
                return;
            }
            Element element2;
            Element bookMarkElement = element.element("name");    // 下拉列表窗体书签名
            if (bookMarkElement != null) {
                // 处理WORD中下拉列表字段窗体书签
                String bookmarkName = bookMarkElement.attributeValue("val");
                handler.setFormBookmark(currentField2, bookmarkName);
            }
            boolean enabled;
            Element enabledValElement = currentField.element.element("enabled");    // 是否启用

            if (enabledValElement != null) {
                String enabledVal = enabledValElement.attributeValue("val");
                // The default -1 means a missing or non-numeric val still counts as enabled; only
                // a value parsing to 0 disables. An absent element also means enabled.
                enabled = NumberUtil2.toInt(enabledVal, -1) != 0;
            } else {
                enabled = true;
            }
            // 下拉列表域是否启用
            handler.setEnabled(currentField2, enabled);

            boolean calcExit;
            Element calcExitElement = currentField.element.element("calcOnExit");    // 退出时是否需要计算
            if (calcExitElement != null) {
                String calcOnExit = calcExitElement.attributeValue("val");
                // Same rule as enabled: only a value parsing to 0 turns calculation off.
                calcExit = NumberUtil2.toInt(calcOnExit, -1) != 0;
            } else {
                calcExit = true;
            }
            // 下拉列表域退出时是否计算
            handler.setCalculateOnExit(currentField2, calcExit);

            Element statusElement = currentField.element.element("statusText");    // 帮助文本
            if (statusElement != null) {
                String str = statusElement.attributeValue("val");
                handler.setHelpText(currentField2, str);
            }

            int froResult = 0;
            //处理下拉列表值
            Element ddList = currentField.element.element("ddList");
            Vector<String> items = new Vector<String>();    // 下拉列表项的内容
            if (ddList != null) {

                List nodes = ddList.elements();
                if (nodes != null) {
                    // Children are read in document order. listEntry order becomes item order, and
                    // if several result elements appear the last one wins.
                    for (int i = 0, size = nodes.size(); i < size; i++) {
                        element2 = (Element) nodes.get(i);
                        if (element2 != null) {
                            String nodeName = element2.getName();
                            if ("result".equals(nodeName)) {    // 下拉列表默认选中项的索引
                                String val = element2.attributeValue("val");
                                froResult = NumberUtil2.toInt(val, 0);
                            } else if ("listEntry".equals(nodeName)) {    // 下拉列表项
                                items.addElement(element2.attributeValue("val"));
                            }
                        }
                    }
                }
            }
            int count = items.size();
            // An out-of-range selection falls back to 0; with no items at all the index is still
            // 0.
            if (froResult < 0 || froResult >= count) {
                froResult = 0;
            }
            String[] ddItems = new String[count];
            for (int i = 0; i < count; i++) {
                ddItems[i] = (String) items.elementAt(i);
            }

            // 下拉列表域的当前选中项索引
            handler.setDropDownFormFillingVal(currentField2, froResult);
            // 设置下拉列表域的下拉项内容
            handler.setDropDownItems(currentField2, ddItems);
            ESimpleAttributeSet attrs;
            ESimpleAttributeSet attrs2;

            // The attributes are taken as a snapshot before the boundary so they can be restored
            // afterwards.
            attrs2 = currentAttrs.copyAttributes();
            currentField.level = 20;
            currentField.endTime = bookmarkOffset;
            currentAttrs = attrs2.copyAttributes();

            handleFieldBoundary(1);
            // The boundary space is written with a copy flagged with 1, so those flags never reach
            // currentAttrs.
            attrs = attrs2.copyAttributes();
            setFieldFlags(attrs, 1); // 设置属性
            appendText(attrs, " ");

			/* Set back the previous attributes. */
            currentAttrs = attrs2.copyAttributes();

            // Clearing the element marks the field as handled; an early return or an exception
            // leaves it set.
            currentField.element = null; // 清空
        } catch (Exception exp) {
            // Errors are only printed, and the handler may already hold part of the settings.
            exp.printStackTrace();
        }
    }

    private void pushAttributes() {
        // keep the old ones
        attrList.addElement(currentAttrs);
        // continue with a copy
        currentAttrs = currentAttrs.copyAttributes();
    }

    private void appendDelimiter(int which) {
        // 0 gives "{", 1 gives "|", and any other value gives "}".
        String delimiter = (which == 0) ? "{" : ((which == 1) ? "|" : "}");

        // Delimiters are written with flag 0, unlike the flag 1 used for the drop-down placeholder
        // space.
        setFieldFlags(currentAttrs, 0);
        appendText(currentAttrs, delimiter);
    }

    private void parseTextField() {
        try {
            FormFieldHandler handler = (FormFieldHandler) document.getHandler(25);    // 窗体域控制器
            // 取得Field对象
            Field field = currentField2 = popField();
            Element element = currentField.element;
            if (element == null || handler == null || field == null) {
                return;
            }
            Element bookMarkElement = element.element("name");    // 文本框窗体书签名
            if (bookMarkElement != null) {
                // 处理WORD中文本框字段窗体书签
                String bookmarkName = bookMarkElement.attributeValue("val");
                handler.setFormBookmark(currentField2, bookmarkName);
            }
            boolean enabled;
            Element enabledValElement = currentField.element.element("enabled");    // 是否启用

            if (enabledValElement != null) {
                String enabledVal = enabledValElement.attributeValue("val");
                // Only a value parsing to 0 disables; missing, blank or non-numeric values leave
                // the field enabled.
                enabled = NumberUtil2.toInt(enabledVal, -1) != 0;
            } else {
                enabled = true;
            }
            // 文本框域是否启用
            handler.setEnabled(currentField2, enabled);

            boolean calcExit;
            Element calcExitElement = currentField.element.element("calcOnExit");    // 退出时是否需要计算
            if (calcExitElement != null) {
                String calcOnExit = calcExitElement.attributeValue("val");
                calcExit = NumberUtil2.toInt(calcOnExit, -1) != 0;
            } else {
                calcExit = true;
            }
            // 文本框域退出时是否计算
            handler.setCalculateOnExit(currentField2, calcExit);

            Element statusElement = currentField.element.element("statusText");    // 帮助文本
            if (statusElement != null) {
                String str = statusElement.attributeValue("val");
                handler.setHelpText(currentField2, str);
            }
            int type = 0;    // 文本框输入类型
            // Without a maxLength element the length is unlimited; an element with a non-numeric
            // val gives 0.
            int maxLength = Integer.MAX_VALUE;
            //处理文本框值
            Element textInputElement = currentField.element.element("textInput");    // 文本框

            if (textInputElement != null) {
                Element element3 = textInputElement.element("type");    // 输入类型
                if (element3 != null) {
                    String str = element3.attributeValue("val");
                    if ("number".equals(str)) {
                        // 数字类型
                        type = 1;
                    } else if ("date".equals(str)) {
                        // 日期类型
                        type = 2;
                    } else if ("currentDate".equals(str)) {
                        // 当前日期类型
                        type = 3;
                    } else if ("currentTime".equals(str)) {
                        // 当前时间类型
                        type = 4;
                    } else if ("calculated".equals(str)) {
                        // 计算类型
                        type = 5;
                    } else {
                        // Unknown type strings fall back to the plain text type 0.
                        type = 0;
                    }
                } else {
                    // 文本框通用类型
                    type = 0;
                }

                Element defaultElement = textInputElement.element("default");    // 默认值
                if (defaultElement != null) {
                    String defStr = defaultElement.attributeValue("val");    // 文本框默认值
                    handler.setDefaultText(currentField2, defStr);
                }

                Element maxLengthElement = textInputElement.element("maxLength");    // 最大长度
                if (maxLengthElement != null) {
                    String maxLenStr = maxLengthElement.attributeValue("val");    // 最大长度
                    maxLength = NumberUtil2.toInt(maxLenStr, 0);
                }

                Element formatElement = textInputElement.element("format");    // 格式

                if (formatElement != null) {
                    String formatStr = formatElement.attributeValue("val");    // 格式
                    // The type must be resolved before this call, because the format string is
                    // interpreted per input type.
                    int format = BookmarkSupport.toTextFormat(type, formatStr);
                    handler.setTextFormFormat(currentField2, format);
                } else {
                    // -1 is set only when textInput exists without a format; with no textInput at
                    // all the format is never set.
                    handler.setTextFormFormat(currentField2, -1);
                }

            }

            // Type and length are set even without textInput, as 0 and Integer.MAX_VALUE.
            handler.setFormType(currentField2, type);
            handler.setMaxLen(currentField2, maxLength);

            // Clearing the element marks the field as handled; an early return or an exception
            // leaves it set.
            currentField.element = null; // 清空
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void flushBuffer() {
        // This records the current helper offset as the next entry in lengths.
        lengths.add(helper.offset);
    }

    /**
     * Drops references and empties the working lists, after which methods that use them hit null.
     * fontCache, attrList, linkIndex, hyperLinks and stringList are left as they are. The null
     * checks let this run more than once.
     */
    private void release() {
        workBook = null;
        attrIndexer = null;
        cellAttr = null;
        sheet = null;
        auxSheet = null;
        if (bufferList != null) {
            bufferList.clear();
            bufferList = null;
        }
        if (auxBuffer != null) {
            auxBuffer.clear();
            auxBuffer = null;
        }
        if (sheets != null) {
            sheets.clear();
            sheets = null;
        }
        if (colSet != null) {
            colSet.clear();
            colSet = null;
        }
        if (rangeGroups != null) {
            rangeGroups.clear();
            rangeGroups = null;
        }
        if (cellAttrs != null) {
            cellAttrs.clear();
            cellAttrs = null;
        }
        if (ranges != null) {
            ranges.clear();
            ranges = null;
        }
        if (auxBuffer2 != null) {
            auxBuffer2.clear();
            auxBuffer2 = null;
        }
        if (bufferStack != null) {
            bufferStack.clear();
            bufferStack = null;
        }
        if (boolList != null) {
            boolList.clear();
            boolList = null;
        }
        if (rangeSet != null) {
            rangeSet.clear();
            rangeSet = null;
        }
        if (borderList != null) {
            borderList.clear();
            borderList = null;
        }
        if (paragraphs != null) {
            paragraphs.clear();
            paragraphs = null;
        }
        if (borders != null) {
            borders.clear();
            borders = null;
        }
        if (boldStates != null) {
            boldStates.clear();
            boldStates = null;
        }
        if (flagsS != null) {
            flagsS.clear();
            flagsS = null;
        }
    }

    /**
     * 处理字体表中的font元素，解析字体信息并放入字体缓存
     *
     * @param element font元素
     */
    private void parseFontElement(final Element element) {
        try {
            String tmp = element.attributeValue("name", false);
            if (!HtmlUtils.hasText(tmp)) {
                // A font without a usable name attribute is skipped entirely.
                return;
            }
            String fontName = capitalize(tmp);
            String actualName = fontName;
            byte[] panose = new byte[10];
            byte family = 0;
            byte charset = 0;
            byte[] sig = null;
            List nodes = element.content();
            if (nodes == null) {
                return;
            }
            for (int i = 0, j = nodes.size(); i < j; i++) {
                Node node = (Node) nodes.get(i);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String tagname = node.getName();
                Element element2 = (Element) node;
                if ("altName".equalsIgnoreCase(tagname)) {
                    // Alternate name.
                    tmp = element2.attributeValue("val", false);
                    if (HtmlUtils.hasText(tmp)) {
                        // A non-blank altName only changes actualName; the cache key stays the
                        // capitalized name attribute.
                        actualName = tmp;
                    }
                } else if ("panose1".equalsIgnoreCase(tagname)) {
                    tmp = element2.attributeValue("val", false);
                    if (HtmlUtils.hasText(tmp)) {
                        // Two hex digits per panose byte.
                        tmp = tmp.toLowerCase();
                        for (int k = 0; k < 10; k++) {
                            // Each panose byte comes from two hex digits, high nibble first, so
                            // the value needs at least 20 characters. For example, "1a" gives (1
                            // << 4) | 10 = 26. A shorter value throws inside charAt, the outer
                            // catch runs, and the font is not cached.
                            panose[k] = (byte) ((hexDigit(tmp.charAt(k * 2)) << 4) | hexDigit(tmp.charAt(k * 2 + 1)));
                        }
                    }
                } else if ("charset".equalsIgnoreCase(tagname)) {
                    tmp = element2.attributeValue("val", false);
                    if (HtmlUtils.hasText(tmp)) {
                        // The value is read as hex through the "0x" prefix, and the cast keeps
                        // only the low 8 bits.
                        charset = (byte) CellAttrUtil.parseNumber(("0x" + tmp), 0);    // Charset: 0x??
                    }
                } else if ("family".equalsIgnoreCase(tagname)) {
                    tmp = element2.attributeValue("val", false);
                    if (HtmlUtils.hasText(tmp)) {
                        family = fontFamilyCode(tmp);
                    }
                } else if ("sig".equalsIgnoreCase(tagname)) {
                    // 1. charset
                    sig = new byte[1 + 2 * 12];
                    // This takes the charset read so far, so a charset element placed after sig in
                    // the XML leaves 0 here.
                    sig[0] = charset;
                    // 2. usb0
                    tmp = element2.attributeValue("usb0", false);
                    if (HtmlUtils.hasText(tmp)) {
                        int rng = CellAttrUtil.parseNumber("0x" + tmp, 0);
                        // For example, usb0 "00000287" gives bytes 00 00 02 87 in slots 1 to 4. An
                        // absent or blank attribute leaves its four bytes at 0; the same holds for
                        // the later fields.
                        sig[1] = (byte) ((rng >> 24) & 0xff);
                        sig[2] = (byte) ((rng >> 16) & 0xff);
                        sig[3] = (byte) ((rng >> 8) & 0xff);
                        sig[4] = (byte) (rng & 0xff);

                    }
                    // 3. usb1
                    tmp = element2.attributeValue("usb1", false);
                    if (HtmlUtils.hasText(tmp)) {
                        int rng = CellAttrUtil.parseNumber("0x" + tmp, 0);
                        sig[5] = (byte) ((rng >> 24) & 0xff);
                        sig[6] = (byte) ((rng >> 16) & 0xff);
                        sig[7] = (byte) ((rng >> 8) & 0xff);
                        sig[8] = (byte) (rng & 0xff);
                    }
                    // 4. usb2
                    tmp = element2.attributeValue("usb2", false);
                    if (HtmlUtils.hasText(tmp)) {
                        int rng = CellAttrUtil.parseNumber("0x" + tmp, 0);
                        sig[9] = (byte) ((rng >> 24) & 0xff);
                        sig[10] = (byte) ((rng >> 16) & 0xff);
                        sig[11] = (byte) ((rng >> 8) & 0xff);
                        sig[12] = (byte) (rng & 0xff);
                    }
                    // 5. usb3
                    tmp = element2.attributeValue("usb3", false);
                    if (HtmlUtils.hasText(tmp)) {
                        int rng = CellAttrUtil.parseNumber("0x" + tmp, 0);
                        sig[13] = (byte) ((rng >> 24) & 0xff);
                        sig[14] = (byte) ((rng >> 16) & 0xff);
                        sig[15] = (byte) ((rng >> 8) & 0xff);
                        sig[16] = (byte) (rng & 0xff);
                    }
                    // 6. csb0
                    tmp = element2.attributeValue("csb0", false);
                    if (HtmlUtils.hasText(tmp)) {
                        int rng = CellAttrUtil.parseNumber("0x" + tmp, 0);
                        sig[17] = (byte) ((rng >> 24) & 0xff);
                        sig[18] = (byte) ((rng >> 16) & 0xff);
                        sig[19] = (byte) ((rng >> 8) & 0xff);
                        sig[20] = (byte) (rng & 0xff);
                    }
                    // 7. csb1
                    tmp = element2.attributeValue("csb1", false);
                    if (HtmlUtils.hasText(tmp)) {
                        int rng = CellAttrUtil.parseNumber("0x" + tmp, 0);
                        sig[21] = (byte) ((rng >> 24) & 0xff);
                        sig[22] = (byte) ((rng >> 16) & 0xff);
                        sig[23] = (byte) ((rng >> 8) & 0xff);
                        sig[24] = (byte) (rng & 0xff);
                    }
                }
            }
            if (sig == null) {
                // Without a sig element the signature is a single byte holding the charset.
                sig = new byte[]{charset};
            }
            // To put the font info into the list.
            if (!fontCache.containsKey(fontName)) {
                helper.fontAdded = true;
                fontCache.put(fontName, new FontInfo(panose, fontName, family, actualName, sig));
            }
        } catch (Exception ex) {
            FcShapeLayout.handleException(ex);
        }
    }
}

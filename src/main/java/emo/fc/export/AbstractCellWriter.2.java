package emo.fc.export;

import app.doc.util.ShortTableSearch;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.table.model.Table;
import app.solid.ListLevel;
import com.android.java.awt.Color;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import java.util.ArrayList;
import java.util.Vector;
import orge.dom4j.Element;

public abstract class AbstractCellWriter {
    protected Element bodyElement;
    private CellAttrSource sheetRef;
    /** 页眉页脚的id映射表 */
    private Vector<String> ids;
    /** 页眉页脚的节路径映射表 */
    private Vector<String> docMap;
    protected Element packageElement;
    protected Element pElement;
    private Vector<Long> linkStartList;
    private int curCol;
    private int curRow;
    private int controlX;
    private boolean isMerge;
    protected Document2 docContext2;
    private boolean workingInCell;
    protected STAttrStyleManager styleManager;
    /**
     * 记录当前的修订对象被写到哪个位置了
     */
    private int revisionIndex;
    private IntList attrSeqList;
    protected DoorsSheet tableModel;
    protected int flag;
    private Element currentElement;
    private String currentFieldValue;
    private char[] textChars;
    /** 文本写出状态：0 普通文本，1 空格，2 换行，3 制表符，4 分栏符，5 分页符 */
    private int offset;
    private AttributeSet2 baseAttrs;
    protected int attrIndex_shape;
    /**
     * 当前应用的是第几个超级链接
     */
    protected int linkIndex;
    protected ColorUtil currentItem;
    protected Vector<ColorUtil> itemList;
    private int[] tempValues = new int[3];
    private Vector<String> stringList = new Vector<>();
    public ArrayList<ShapeObject> shapeList;
    private IntList helper;
    /**
     * 超级链接的计数
     */
    protected int hyperlinkCount;
    protected DoorsWorkbook workBook;
    protected Element controlElement;
    protected Element hyperlinkParent;
    protected Element headerFooterElement;

    private void processText_shape2(Element parentElement, char[] text, int start, int length) {
        if (length <= 0) {
            return;
        }
        int end = start + length;
        if (text[start] == ' ') {
            int i = start + 1;
            while (i < end && text[i] == ' ') {
                i++;
            }
            writeSpaceCount(parentElement, i - start);
            start = i;
        }
        int trimEnd = end;
        while (start < trimEnd && text[trimEnd - 1] == ' ') {
            trimEnd--;
        }
        offset = 0;
        int segmentStart = start;

        for (int i = segmentStart; i < trimEnd; i++) {
            char c = text[i];
            switch (c) {
                case '\n':
                case '\f':
                    if (offset == 0) {
                        if (i > segmentStart) {
                            writeTextString(parentElement, String.valueOf(text, segmentStart, i - segmentStart));
                        }
                    } else if (offset == 1) {
                        int spaceCount = i - segmentStart;
                        if (spaceCount > 0) {
                            writeSpaceCount(parentElement, spaceCount);
                        }
                    }
                    offset = 2;
                    segmentStart = i + 1;
                    writeTextString(parentElement, String.valueOf(c));
                    break;
                case '\r':
                case '\u000b': // 换行符
                    if (offset == 0) {
                        if (i > segmentStart) {
                            writeTextString(parentElement, String.valueOf(text, segmentStart, i - segmentStart));
                        }
                    } else if (offset == 1) {
                        int spaceCount = i - segmentStart;
                        if (spaceCount > 0) {
                            writeSpaceCount(parentElement, spaceCount);
                        }
                    }
                    offset = 2; // 当前处于换行状态
                    segmentStart = i + 1;
                    AttrFilter.addElement(parentElement, "换行符", "t0124");
                    break;
                case '\t': // 制表符
                    if (offset == 0) {
                        if (i > segmentStart) {
                            writeTextString(parentElement, String.valueOf(text, segmentStart, i - segmentStart));
                        }
                    } else if (offset == 1) {
                        int spaceCount = i - segmentStart;
                        if (spaceCount > 0) {
                            writeSpaceCount(parentElement, spaceCount);
                        }
                    }
                    offset = 3; // 当前处于制表符状态
                    segmentStart = i + 1;
                    AttrFilter.addElement(parentElement, "制表符", "t0123");
                    break;
                case 15: // 分页符
                    if (offset == 0) {
                        if (i > segmentStart) {
                            writeTextString(parentElement, String.valueOf(text, segmentStart, i - segmentStart));
                        }
                    } else if (offset == 1) {
                        int spaceCount = i - segmentStart;
                        if (spaceCount > 0) {
                            writeSpaceCount(parentElement, spaceCount);
                        }
                    }
                    offset = 5; // 当前处于分页符状态
                    segmentStart = i + 1;
                    AttrFilter.addElement(parentElement, "分页符", "t0127");
                    break;
                case 14: // 分栏符
                    if (offset == 0) {
                        if (i > segmentStart) {
                            writeTextString(parentElement, String.valueOf(text, segmentStart, i - segmentStart));
                        }
                    } else if (offset == 1) {
                        int spaceCount = i - segmentStart;
                        if (spaceCount > 0) {
                            writeSpaceCount(parentElement, spaceCount);
                        }
                    }
                    offset = 4; // 当前处于分栏符状态
                    segmentStart = i + 1;
                    AttrFilter.addElement(parentElement, "分栏符", "t0125");
                    break;
                case ' ': // 空格
                    if (offset == 0 || offset == 1) {
                        continue; // 空格留在当前的文本或空格段中
                    }
                    if (i > segmentStart) {
                        writeTextString(parentElement, String.valueOf(text, segmentStart, i - segmentStart));
                    }
                    segmentStart = i;
                    offset = 1; // 切换到空格状态
                    break;
                default: // 普通字符
                    if (offset == 0) {
                        continue; // 保持当前文本状态
                    }
                    int spaceCount = i - segmentStart;
                    if (spaceCount > 0) {
                        writeSpaceCount(parentElement, spaceCount);
                    }
                    offset = 0; // 切换回普通文本状态
                    segmentStart = i;
                    break;
            }
        }

        // 处理剩余的文本
        if (segmentStart < trimEnd) {
            if (offset == 0) {
                writeTextString(parentElement, String.valueOf(text, segmentStart, trimEnd - segmentStart));
            } else if (offset == 1) {
                int spaceCount = trimEnd - segmentStart;
                writeSpaceCount(parentElement, spaceCount);
            } else {
                throw new Error("还有未预料的情况");
            }
        }
        // 处理尾随空格
        if (trimEnd < end) {
            int spaceCount = end - trimEnd;
            writeSpaceCount(parentElement, spaceCount);
        }
    }

    private boolean processRevisions_shape(Element textElement, int[] array, AttributeSet2 attributeSet2) {
        int i = styleManager.getRevisionCount(array) - 1;
        boolean f = false;
        for (; i >= 0; i--) {
            byte type = (byte) styleManager.getRevisionType(array, i);
            int p = array[i * 4] + 1;
            String time = BookmarkSupport.formatTime(styleManager.getRevisionTime(array, i));
            if (type == 12) {
                int attrSeq = ShortTableSearch.findValue(attributeSet2.getOtherAttr(), 0x3FEA);
                short[] templateAttrs = workBook.getSharedAttrLib().getAttrs(268435470, attrSeq);
                ESimpleAttributeSet defaultSet;
                if (templateAttrs != null) {
                    if (!isMerge && !workingInCell) {
                        defaultSet = new ESimpleAttributeSet(templateAttrs);
                        writeSentenceProperties(textElement, defaultSet);
                    }
                } else {
                    defaultSet = new ESimpleAttributeSet();
                    writeSentenceProperties(textElement, defaultSet);
                }

                startRevision(textElement, p, time, (byte) 12);
                short[] sectionAttrs = attributeSet2.getAttributes(docContext2);
                if (attributeSet2 instanceof Element2) {
                    sectionAttrs = ((Element2) attributeSet2).getAttributesForFC(docContext2);
                }
                short[] mergedAttrs = AttributeUtil.mergeAttributes(sectionAttrs, templateAttrs,
                        baseAttrs.getAttributes(docContext2), docContext2);
                if (mergedAttrs != null) {
                    writeSentenceProperties(textElement, new ESimpleAttributeSet(mergedAttrs));
                }
                endRevision(textElement, revisionIndex);
                f = true;
            }
        }
        return f;
    }

    private void writeLinkField() {
        try {
            String s = currentItem.fieldCode.trim();
            int i = s.length();
            if (i < 1) {
                return;
            }
            int k = s.indexOf("\\l");
            if (k <= 0) {
                return;
            }
            s = s.substring(k + 2);
            s = s.trim();

            if (s.startsWith("\"")) {
                s = s.substring(1);
            }
            if (s.endsWith("\"")) {
                s = s.substring(0, s.length() - 1);
            }
            currentFieldValue = nextHyperlinkId();
            writeHyperlink(hyperlinkParent, ColorFormatter.toName(hyperlinkCount++), null, s, null, null, null,
                    currentFieldValue);
            writeRegionStart(currentItem.element, 2, getAreaTypeName(2), currentFieldValue);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * 写入下划线的线型、颜色和宽度，宽度不大于 0 或线型为 -2 时线型写为 none
     */
    private void writeUnderline(Color color, int lineType, float width, Element element) {
        if (!(width <= 0.0F) && lineType != -2) {
            writeLineStyle(element, lineType);
        } else {
            AttrFilter.setAttribute(element, "u", "线型", "none");
        }
        AttrFilter.setAttribute(element, "u", "颜色", ColorFormatter.formatColor(color));
        AttrFilter.setAttribute(element, "u", "宽度", Float.toString(width));
    }

    /**
     * 处理句子属性实例中的制表位属性<br>
     * 需要注意的是，自动编号项可能带有制表位，需要把它按位置插入到制表位设置中
     */
    private void writeTabStops(Element cellAttrs, AttributeSet2 attrs) {

        short[] tabDatas = styleManager.getTabset(attrs);

        // 自动编号项的制表位
        float lv = -1;
        int bnIndex = styleManager.getBNIndex(attrs);
        int bnLevel = styleManager.getBNLevel(attrs);
        if (bnIndex > -1 && bnLevel > -1) {
            ListLevel level = (ListLevel) tableModel.getCellObjectForFC(53 + bnLevel, bnIndex);
            if (level != null) {
                if (!level.hasNoTab()) {
                    lv = level.getTabPosition();

                    // 如果该制表位被删除了，就不再写入
                    float[] deleted_tabset = styleManager.getDeletedTabset(attrs);
                    if (deleted_tabset != null) {
                        for (float f : deleted_tabset) {
                            if (lv == f) {
                                lv = -1;
                                break;
                            }
                        }
                    }
                }
            }
        }


        Element parent;
        String attname;
        Element element;
        if (tabDatas != null && tabDatas.length > 0) {
            int n = AttributeUtil.getTabCount(tabDatas);

            parent = AttrFilter.addElement(cellAttrs, "制表位设置", "t0067");
            for (int i = 0; i < n; i++) {
                int i1 = AttributeUtil.getTabType(tabDatas, i);
                String s = ColorFormatter.toLeaderName(AttributeUtil.getTabLeader(tabDatas, i));
                float l = AttributeUtil.getTabPosition(tabDatas, i);

                if (lv != -1) {
                    if (l == lv) {
                        lv = -1;
                    } else if (lv < l) {
                        // 说明自动编号的制表位在当前制表位之前
                        element = AttrFilter.addElement(parent, "制表位", "t0068");
                        AttrFilter.setAttribute(element, "t0068", "位置", String.valueOf(lv));
                        AttrFilter.setAttribute(element, "t0068", "类型", FontConstants.tabTypeNames[0]);
                        AttrFilter.setAttribute(element, "t0068", "attrList", "位置 类型 前导符 制表位字符");
                        lv = -1;
                    }
                }

                element = AttrFilter.addElement(parent, "制表位", "t0068");
                AttrFilter.setAttribute(element, "t0068", "位置", String.valueOf(l));
                attname = i1 >= 0 && i1 < FontConstants.tabTypeNames.length ? FontConstants.tabTypeNames[i1]
                        : FontConstants.tabTypeNames[0];
                AttrFilter.setAttribute(element, "t0068", "类型", attname);
                if (s != null) {
                    AttrFilter.setAttribute(element, "t0068", "前导符", s);
                }
                AttrFilter.setAttribute(element, "t0068", "attrList", "位置 类型 前导符 制表位字符");

            }
            if (lv == -1) {
                return;
            }

            element = AttrFilter.addElement(parent, "制表位", "t0068");
            AttrFilter.setAttribute(element, "t0068", "位置", String.valueOf(lv));
            attname = FontConstants.tabTypeNames[0];
            AttrFilter.setAttribute(element, "t0068", "类型", attname);
            AttrFilter.setAttribute(element, "t0068", "attrList", "位置 类型 前导符 制表位字符");

        } else if (lv == -1) {
            return;
        } else {
            parent = AttrFilter.addElement(cellAttrs, "制表位设置", "t0067");
            element = AttrFilter.addElement(parent, "制表位", "t0068");
            AttrFilter.setAttribute(element, "t0068", "位置", String.valueOf(lv));
            attname = FontConstants.tabTypeNames[0];
            AttrFilter.setAttribute(element, "t0068", "类型", attname);
            AttrFilter.setAttribute(element, "t0068", "attrList", "位置 类型 前导符 制表位字符");
        }


    }

    private void writeRevisionInfo(int authorIndex, String time) {
        Element revisionInfo = AttrFilter.addElementWithAttrList(bodyElement, "修订信息", "t0013", "标识符 作者 日期");
        AttrFilter.setAttribute(revisionInfo, "t0013", "标识符", "rev_" + Integer.toString(revisionIndex));
        AttrFilter.setAttribute(revisionInfo, "t0013", "作者", "aut_" + Integer.toString(authorIndex));
        AttrFilter.setAttribute(revisionInfo, "t0013", "日期", time);
    }

    /**
     * 写入表格属性 <br>
     *
     * @param textElement 写入的节点，这是一个文本的节点
     * @param sheet       原始的表格属性集合
     * @param cell        提供单元格属性索引的单元格
     * @param align       该表对齐方式
     * @param array       存放单元格边距属性的数组
     * @param attr1       句子属性
     * @param table       表格属性
     * @param widths      表格所有列的宽度
     * @return Element 元素
     */
    private Element writeTableProps(Element textElement, DoorsSheet sheet, Worksheet cell, int align, int[] array,
            AttributeSet2 attr1, Table table, float[] widths) {
        Integer o = (Integer) sheet.getCellObjectForFC(203, 10);
        float temp = o != null ? BookmarkSupport.convert(o.intValue()) / 1000f : 0;

        Element element;
        float w;
        String attName;
        String value;
        int j;
        Element jc;
        int borderIndex;
        Element mBorder;
        float attrValue;


        Element root = AttrFilter.addElementWithAttrList(textElement, "文字表属性", "t0129", "样式引用");
        try {
            //写入宽度 或者 相对宽度
            Integer tm = (Integer) sheet.getCellObjectForFC(203, 5);
            if (tm != null && tm.intValue() > 0) {
                element = AttrFilter.addElementWithAttrList(root, "宽度", "t0130", "绝对宽度 相对宽度");
                int va = tm;
                Object widthType = sheet.getCellObjectForFC(203, 8);
                if (widthType != null && ((Integer) widthType).intValue() == 1) {
                    w = va / 1000f;
                    attName = "相对宽度";
                    value = Float.toString(w > 600f ? 600f : w);
                } else {
                    w = BookmarkSupport.convert(va) / 1000f;
                    attName = "绝对宽度";
                    value = Float.toString(w > 1584f ? 1584f : w);
                }
                AttrFilter.setAttribute(element, "t0130", attName, value);
            }

            //写入列宽集
            jc = AttrFilter.addElement(root, "列宽集", "t0131");
            j = widths.length;
            for (int i = 0; i < j; i++) {
                AttrFilter.setText(AttrFilter.addElement(jc, "列宽", "t0132"), Float.toString(widths[i]));
            }

            //写入对齐 或者 绕排
            borderIndex = 0;
            if (styleManager.isNeedRaoPai(attr1) && Integer.valueOf(1).equals(sheet.getCellObjectForFC(203, 11))) {
                borderIndex = 1;
            }
            if (borderIndex != 0) {
                //写入环绕值
                AttrFilter.setAttribute(AttrFilter.addElementWithAttrList(root, "绕排", "t0135", "值"), "t0135", "值",
                        "around");
                if (borderIndex != 0) {
                    mBorder = AttrFilter.addElementWithAttrList(root, "绕排边距", "t0139", "上 左 右 下");
                    if ((attrValue = table.getLevelUp()) > 0) {
                        AttrFilter.setAttribute(mBorder, "t0139", "上", Float.toString(attrValue / Units.scale));
                    }
                    if ((attrValue = table.getLevelLeft()) > 0) {
                        AttrFilter.setAttribute(mBorder, "t0139", "左", Float.toString(attrValue / Units.scale));
                    }
                    if ((attrValue = table.getLevelRight()) > 0) {
                        AttrFilter.setAttribute(mBorder, "t0139", "右", Float.toString(attrValue / Units.scale));
                    }
                    if ((attrValue = table.getLevelDown()) > 0) {
                        AttrFilter.setAttribute(mBorder, "t0139", "下", Float.toString(attrValue / Units.scale));
                    }
                }
                Element position = AttrFilter.addElement(root, "位置", "t0136");
                mBorder = AttrFilter.addElementWithAttrList(position, "水平", "t0176", "相对于");
                switch (table.getHorAlignTo()) {
                    case 0:
                        value = "margin";
                        break;
                    case 1:
                        value = "page";
                        break;
                    default:
                        value = "column";
                        break;
                }
                AttrFilter.setAttribute(mBorder, "t0176", "相对于", value);
                //写入水平对齐方式
                switch (table.getHorAlignType()) {
                    case -1:
                        element = AttrFilter.addElementWithAttrList(mBorder, "绝对", "t0177", "值");
                        AttrFilter.setAttribute(element, "t0177", "值", Float.toString(table.getX() / Units.scale));
                        break;
                    case 1:
                        element = AttrFilter.addElementWithAttrList(mBorder, "相对", "t0178", "参考点 值");
                        AttrFilter.setAttribute(element, "t0178", "参考点", "center");
                        break;
                    case 2:
                    case 4:
                        element = AttrFilter.addElementWithAttrList(mBorder, "相对", "t0178", "参考点 值");
                        AttrFilter.setAttribute(element, "t0178", "参考点", "right");
                        break;
                    default:
                        element = AttrFilter.addElementWithAttrList(mBorder, "相对", "t0178", "参考点 值");
                        AttrFilter.setAttribute(element, "t0178", "参考点", "left");

                }
                mBorder = AttrFilter.addElementWithAttrList(position, "垂直", "t0179", "相对于");
                switch (table.getVerAlignTo()) {
                    case 0:
                        value = "margin";
                        break;
                    case 1:
                        value = "page";
                        break;
                    default:
                        value = "paragraph";
                        break;
                }
                AttrFilter.setAttribute(mBorder, "t0179", "相对于", value);
                switch (table.getVerAlignType()) {
                    case -1:
                        element = AttrFilter.addElementWithAttrList(mBorder, "绝对", "t0180", "值");
                        AttrFilter.setAttribute(element, "t0180", "值", Float.toString(table.getY() / Units.scale));
                        break;
                    case 0:
                        element = AttrFilter.addElementWithAttrList(mBorder, "相对", "t0181", "参考点 值");
                        AttrFilter.setAttribute(element, "t0181", "参考点", "top");
                        break;
                    case 1:
                        element = AttrFilter.addElementWithAttrList(mBorder, "相对", "t0181", "参考点 值");
                        AttrFilter.setAttribute(element, "t0181", "参考点", "center");
                        break;
                    case 2:
                        element = AttrFilter.addElementWithAttrList(mBorder, "相对", "t0181", "参考点 值");
                        AttrFilter.setAttribute(element, "t0181", "参考点", "bottom");
                        break;
                    case 4:
                        element = AttrFilter.addElementWithAttrList(mBorder, "相对", "t0181", "参考点 值");
                        AttrFilter.setAttribute(element, "t0181", "参考点", "right");
                        break;
                    default:
                        element = AttrFilter.addElementWithAttrList(mBorder, "相对", "t0181", "参考点 值");
                        AttrFilter.setAttribute(element, "t0181", "参考点", "top");

                }

            } else {
                if (align < 0 || align > 2) {
                    align = 0;
                }
                AttrFilter.setText(AttrFilter.addElement(root, "对齐", "t0133"), FontConstants.alignNames[align]);
                if (align == 0) {
                    AttrFilter.setText(AttrFilter.addElement(root, "左缩进", "t0134"), Float.toString(temp));
                }
            }


            //需要记录单元格的背景、单元格边框属性
            DCellAttr cellAttr = sheetRef.getCellAttr(cell.getAttrIndex());

            writeCellBorders(root, cellAttr == null ? BookmarkSupport.getDefaultCellAttr(sheet) : cellAttr, sheet);
            writeFillPattern(root, sheetRef.getCellAttr(cell.getAttrIndex()), true);


            Object am = sheet.getCellObjectForFC(203, 6);
            if (am == null || Integer.valueOf(1).equals(am)) {
                AttrFilter.setAttribute(AttrFilter.addElementWithAttrList(root, "自动调整大小", "t0140", "值"), "t0140",
                        "值", "true");
            }


            //写入文字表默认内边距
            if (array != null && array.length == 4) {
                mBorder = AttrFilter.addElementWithAttrList(root, "默认单元格边距", "t0141", "上 左 右 下");
                AttrFilter.setAttribute(mBorder, "t0141", "上", array[0] > 0 ? Float.toString(array[0] / 1000f) : "0");
                AttrFilter.setAttribute(mBorder, "t0141", "左", array[1] > 0 ? Float.toString(array[1] / 1000f) : "0");
                AttrFilter.setAttribute(mBorder, "t0141", "右", array[3] > 0 ? Float.toString(array[3] / 1000f) : "0");
                AttrFilter.setAttribute(mBorder, "t0141", "下", array[2] > 0 ? Float.toString(array[2] / 1000f) : "0");
            }
            //写入文字表默认单元格间距
            Integer spacing = (Integer) sheet.getCellObjectForFC(203, 0);
            if (spacing != null && (spacing.intValue() > 0 || spacing.intValue() == -1)) {
                temp = spacing.intValue() == -1 ? 0 : BookmarkSupport.convert(spacing.intValue()) / 1000f;

                AttrFilter.setText(AttrFilter.addElement(root, "默认单元格间距", "t0142"), Float.toString(temp));
            }

        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return root;
    }
}

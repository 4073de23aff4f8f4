package emo.simpletext.model;

import app.doc.util.ShortTableSearch;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import com.android.java.awt.Color;
import emo.commonkit.ColorUtil;
import emo.commonkit.Units;
import emo.commonobj.ChartStyle;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.simpletext.control.TextControl;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.wp.model.TextUtils2;

public class STAttrStyleManager {

    /**
     * This filter is static, so every manager shares it. A change to it affects all instances.
     */
    public static AttrFilter attrFilter = new AttrFilter();
    protected short[] currentStyle;
    protected SharedAttrLib lib;
    protected Document2 doors;
    protected int[][] attrMemory;
    protected int[] off = new int[3];
    /**
     * 字符属性默认值
     */
    protected CharAttrs defaultFontAttrs;

    protected int editorType;

    public short[] addAttributes(Element2 element, Element2 templet,
                                 short[] attrs) {
        SharedAttrLib lib = doors.getSharedAttrLib();
        short[] pattrs = lib.getByIndex(getElementAttrType(element), element.getAttrsID());
        // A null from the library is treated as an empty set, so an element with no stored
        // attributes still receives the new ones.
        if (pattrs == null) {
            pattrs = new short[0];
        }
        pattrs = AttributeUtil.copyAttributes(pattrs);
        short[] tattrs = null;
        if (templet != null) {
            tattrs = lib.getByIndex(getElementAttrType(templet), templet.getAttrsID());
        }

        // attrs is a flat list of triples: an id, then a value split into a high short and a low
        // short that packPair joins back into one int. A length that is not a multiple of three
        // will read past the end.
        for (int i = 0; i < attrs.length; i += 3) {
            final int aid = attrs[i];
            int oldVal = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
            int val = oldVal;
            // A packed value of Integer.MAX_VALUE is passed on as Integer.MIN_VALUE, the value
            // findValue returns for an absent id. Every other value passes through unchanged.
            if (val == Integer.MAX_VALUE) {
                val = Integer.MIN_VALUE;
            }
            switch (aid) {
                // This case returns at once, so any triples after it in attrs are ignored. The
                // result holds only -307, taken from pattrs or left as 0, plus -48 and -311. The
                // element's other attributes are changed here as a side effect.
                case -313:
                    // 只保留样式引用及-48、-311属性
                    short[] listAttrs = new short[]{-307, 0, 0};
                    int idx = ShortTableSearch.findValue(pattrs, -307);
                    if (idx != Integer.MIN_VALUE) {
                        listAttrs = new short[]{-307, (short) 0, (short) idx};
                    }
                    for (idx = 0; idx < pattrs.length; idx += 3) {
                        final short subid = pattrs[idx];
                        final int v = ShortTableSearch.packPair(pattrs[idx + 1], pattrs[idx + 2]);
                        switch (subid) {
                            case -48:
                            case -311:
                                listAttrs = AttributeUtil.putAttribute(listAttrs, subid, v);
                                break;
                        }
                    }
                    short[] otherAttr = removeListSequenceOtherAttribute(element.getOtherAttr());
                    otherAttr = AttributeUtil.removeAttribute(otherAttr, 32735);
                    element.setOtherAttr(otherAttr);
                    return listAttrs;
                case 145:
                case 104:
                    pattrs = setElementAttribute(pattrs, tattrs, aid, val);
                    break;
                case 106:
                    // United characters keep 106 and 110 in step. 107/111 and -290/-275 below
                    // follow the same rule.
                    if (isUnitedChar(element)) {
                        pattrs = setElementAttribute(pattrs, tattrs, aid,
                                val);
                        pattrs = setElementAttribute(pattrs, tattrs, 110,
                                val);
                    } else {
                        pattrs = setElementAttribute(pattrs, tattrs, aid,
                                val);
                    }
                    break;
                case 107:
                    if (isUnitedChar(element)) {
                        pattrs = setElementAttribute(pattrs, tattrs, aid,
                                val);
                        pattrs = setElementAttribute(pattrs, tattrs, 111,
                                val);
                    } else {
                        pattrs = setElementAttribute(pattrs, tattrs, aid,
                                val);
                    }
                    break;
                case -302:
                case -304:
                    // For united characters, the value is mirrored into -276 as well. This is
                    // skipped when the value is the absent marker, so -276 is not touched then.
                    if (isUnitedChar(element) && val != Integer.MIN_VALUE) {
                        pattrs = setElementAttribute(pattrs, tattrs, aid,
                                val);
                        pattrs = setElementAttribute(pattrs, tattrs, -276,
                                val);
                    } else {
                        pattrs = setElementAttribute(pattrs, tattrs, aid,
                                val);
                    }
                    break;
                case -290:
                    if (isUnitedChar(element)) {
                        pattrs = setElementAttribute(pattrs, tattrs, aid,
                                val);
                        pattrs = setElementAttribute(pattrs, tattrs, -275,
                                val);
                    } else {
                        pattrs = setElementAttribute(pattrs, tattrs, aid,
                                val);
                    }
                    break;
                // When the element's -307 value lies in 1..9, it replaces the requested value. An
                // absent -307 comes back as Integer.MIN_VALUE, fails the range test, and the
                // requested value is used.
                case -328:
                    int st = ShortTableSearch.findValue(pattrs, -307);
                    if (st >= 1 && st <= 9) {
                        val = st;
                    }
                    pattrs = setElementAttribute(pattrs, tattrs, aid,
                            val);
                    break;
                // This case also returns at once. In the text-editor or type-12 paragraph branch,
                // -307 is reset to 0 rather than copied. Only -48 and -311 survive from pattrs.
                case -9:
                    if ((element instanceof ParagraphElement) && (TextControl.isTextEditor(editorType) || editorType == 12)) {
                        short[] temp = new short[]{-307, 0, 0};
                        for (int j = 0; j < pattrs.length; j += 3) {
                            final short subid = pattrs[j];
                            final int v = ShortTableSearch.packPair(pattrs[j + 1], pattrs[j + 2]);
                            switch (subid) {
                                case -48:
                                case -311:
                                    temp = AttributeUtil.putAttribute(temp, subid, v);
                                    break;
                            }
                        }
                        pattrs = temp;
                    } else {
                        // 只保留下列属性
                        short[] temp = new short[0];
                        // The CSS flag counts as set when 32728 is present in the other attributes
                        // with a value of zero or more.
                        boolean enableCSS = ShortTableSearch.findValue(element.getOtherAttr(), 32728) >= 0;
                        for (int j = 0; j < pattrs.length; j += 3) {
                            final short subid = pattrs[j];
                            final int v = ShortTableSearch.packPair(pattrs[j + 1], pattrs[j + 2]);
                            if (subid == -274
                                    || subid == -275
                                    || subid == 127
                                    || subid == -277
                                    || subid == -265
                                    || subid == 16040
                                    || subid == 16370
                                    || subid == 16369
                                    || subid == 109
                                    || subid == -278
                                    || subid == -282
                                    || subid == 152
                                    || subid == -6
                                    || subid == -11
                                    || subid == -141) {
                                temp = AttributeUtil.putAttribute(temp, subid, v);
                            } else if (subid == -276) {
                                temp = AttributeUtil.putAttribute(temp, subid, AttributeUtil.getDocumentValue(-304, -1, doors));
                            } else if (subid == -307 && enableCSS && v == getStyleIndexByID(85)) {
                                temp = AttributeUtil.putAttribute(temp, subid, v);
                            }
                        }
                        pattrs = temp;
                    }
                    otherAttr = removeListSequenceOtherAttribute(element.getOtherAttr());
                    otherAttr = AttributeUtil.removeAttribute(otherAttr, 32735);
                    if (otherAttr != null && otherAttr.length != 0 && AttributeUtil.containsAttribute(otherAttr, 16428)) {
                        otherAttr = AttributeUtil.removeAttribute(otherAttr, 16428);
                    }
                    // An other-attribute array that ends up empty is stored as null rather than as
                    // an empty array.
                    if (otherAttr == null || otherAttr.length == 0) {
                        element.setOtherAttr(null);
                    } else {
                        element.setOtherAttr(otherAttr);
                    }
                    return pattrs;
                case 47:
                case 48:
                case 49:
                case 50:
                    if (val < 0) {
                        val = getLib().addAttrs(new short[0],
                                268435478);
                    }
                default:
                    pattrs = setElementAttribute(pattrs, tattrs, aid,
                            val);
                    break;
            }
        }
        return pattrs;
    }

    public void addSSAttr(CharAttrs fontAttr, AttributeSet2 sa,
                          AttributeSet2 stylead, short[] attr) {
        // This applies only to editor type 7. Each of the five values is taken from the style
        // named by 16610 only when the attribute set itself has no value for that id.
        if (editorType == 7) {
            if (attr != null) {
                int styleId = AttributeUtil.getValue(attr, 16610);
                short[] sattr = getLib()
                        .getByIndex(268435470, styleId);
                if (sattr != null && sattr.length > 0) {
                    int v1 = AttributeUtil.getValue(sa
                                    .getAttributes(doors),
                            -298);
                    int v2 = AttributeUtil.getValue(sattr, -298);
                    if (v1 == Integer.MIN_VALUE && v2 != Integer.MIN_VALUE) {
                        // A style value of 1 or 2 maps to the same mode, and any other value
                        // becomes 0. lineType below is copied as a raw byte cast.
                        fontAttr.horizontalMode = (byte) (v2 == 1 ? 1
                                : v2 == 2 ? 2 : 0);
                    }
                    v1 = AttributeUtil.getValue(sa
                                    .getAttributes(doors),
                            -297);
                    v2 = AttributeUtil.getValue(sattr, -297);
                    if (v1 == Integer.MIN_VALUE && v2 != Integer.MIN_VALUE) {
                        fontAttr.verticalMode = (byte) (v2 == 1 ? 1
                                : v2 == 2 ? 2 : 0);
                    }
                    v1 = AttributeUtil.getValue(sa
                                    .getAttributes(doors),
                            -295);
                    v2 = AttributeUtil.getValue(sattr, -295);
                    if (v1 == Integer.MIN_VALUE && v2 != Integer.MIN_VALUE) {
                        fontAttr.wrapMode = (byte) (v2 == 2 ? 2 : v2 == 1 ? 1
                                : 0);
                    }
                    v1 = AttributeUtil.getValue(sa
                                    .getAttributes(doors),
                            -301);
                    v2 = AttributeUtil.getValue(sattr, -301);
                    if (v1 == Integer.MIN_VALUE && v2 != Integer.MIN_VALUE) {
                        fontAttr.lineType = (byte) v2;
                    }
                    v1 = AttributeUtil.getValue(sa
                                    .getAttributes(doors),
                            -299);
                    v2 = AttributeUtil.getValue(sattr, -299);
                    if (v1 == Integer.MIN_VALUE && v2 != Integer.MIN_VALUE) {
                        fontAttr.lineColor = ColorUtil.toColor(v2);
                    }
                }
            }
        }
    }

    public void addStyleValid(int idx) {
        if (editorType == 12 || idx < 0) return;
        addValid(idx);
        int bindOffs = ShortTableSearch.findValue(getStyle(idx), -307);
        // Row 50 of the aux sheet is read at column offset style index + 2. Chain-following only
        // happens when that cell holds data.
        if (getData(doors.getAuxSheet(),
                50, bindOffs + 2) == null) {
            return;
        }
        int bindIndex = idx;
        // Each style's -307 names the next style in the chain, and each one reached is marked
        // valid. The loop ends only when a style without -307 is reached.
        while (true) {
            bindIndex = ShortTableSearch
                    .findValue(getStyle(bindIndex),
                            -307);
            if (bindIndex == Integer.MIN_VALUE) {
                return;
            }
            addValid(bindIndex);
        }
    }

    public void changeStyleRevisionMode() {
        // Rows 50 and 51 of the aux sheet are swapped cell by cell for columns 2..51. dest is read
        // before the first write so that neither side is lost. Running this twice restores the
        // original layout. The loop stops at the first empty cell in row 51.
        for (int index = 0; index < 50; index++) {
            int bindOffs = index + 2;
            short[] ss = (short[]) getData(
                    this.doors.getAuxSheet(), 51,
                    bindOffs);
            if (ss == null) {
                break;
            }
            short[] dest = (short[]) getData(
                    this.doors.getAuxSheet(),
                    50,
                    bindOffs);
            ElementUtil.setData(this.doors,
                    this.doors.getAuxSheet(),
                    50,
                    bindOffs, ss);
            ElementUtil.setData(this.doors,
                    this.doors.getAuxSheet(), 51,
                    bindOffs, dest);
        }
    }

    public void closeForPrint() {
        this.defaultFontAttrs = null;
    }
    /**
     *********************************************************************
     * 创建边框属性，返回新的数组
     * @param foreground 边框前景色
     * @param lineType 边框线型
     * @param lineWidth 边框宽度
     * @return 边框属性
     *********************************************************************
     */
    public short[] createBorderAttribute(Color foreground, int lineType, float lineWidth) {
        short[] attr = new short[0];
        attr = setBorderColor(foreground, attr);
        attr = setBorderWidth(lineWidth, attr);
        attr = setBorderLineType(lineType, attr);
        return attr;
    }
    /**
     *********************************************************************
     * 创建元素属性
     * @param styleId 样式id,-1为直接格式
     * @param levelStyle 直接格式为样式以及直接格式在此元素中应拥有的效力
     * @return 元素属性id
     *********************************************************************
     */
    public int createElementAttrs(int styleId, int levelStyle) {
        short[] attr;
        // A negative styleId gives direct formatting with no attributes. Otherwise -307 holds
        // styleId in its low short with a high short of 0. The cast keeps only the low 16 bits.
        if (styleId < 0) {
            attr = new short[0];
        } else {
            attr = new short[]{-307, (short) 0, (short) styleId};
        }
        return addAttrToPool(attr, levelStyle);
    }
    /**
     *********************************************************************
     * 创建网格属性
     * @param hor 水平基本网格单位
     * @param vert 垂直基本网格单位
     * @param gridHor 水平网格布置
     * @param slashPerInch 每寸格子数
     * @param vertForLine 垂直每行占字行数
     * @return 网格属性
     *********************************************************************
     */
    public short[] createGrid(int hor, int vert, float gridHor, int slashPerInch, float vertForLine) {
        short[] attr = new short[0];
        attr = setElementAttribute(attr, null, -36, hor); // 水平基本网格单位
        attr = setElementAttribute(attr, null, -35, vert); // 垂直基本网格单位
        // Fractions are stored times 10000 and truncated toward zero, for example 1.5 becomes
        // 15000.
        attr = setElementAttribute(attr, null, -34, (int) (gridHor * 10000));  // 水平网格布置
        attr = setElementAttribute(attr, null, -33, slashPerInch); // 每寸格子数
        attr = setElementAttribute(attr, null, -32, (int) (vertForLine * 10000));  // 垂直每行占字行数
        return attr;
    }

    /**
     *********************************************************************
     * 创建页边距属性
     * @return 页边距属性
     *********************************************************************
     */
    public short[] createMargin(float top, float bottom, float left, float right, float head, int headDirect, float foot, float footDirect, int gutter, int gutterPos, int book) {
        short[] attr = new short[0];
        // x * 10000 / 100 is x * 100 truncated, for example 1.5 becomes 150. headDirect, gutter,
        // gutterPos and book are stored unscaled, while footDirect is scaled like the margins.
        attr = setElementAttribute(attr, null, -47, (int) (top * 10000 / 100));
        attr = setElementAttribute(attr, null, -46, (int) (bottom * 10000 / 100));
        attr = setElementAttribute(attr, null, -45, (int) (left * 10000 / 100));
        attr = setElementAttribute(attr, null, -44, (int) (right * 10000 / 100));
        attr = setElementAttribute(attr, null, -43, (int) (head * 10000 / 100));
        attr = setElementAttribute(attr, null, -42, headDirect);
        attr = setElementAttribute(attr, null, -41, (int) (foot * 10000 / 100));
        attr = setElementAttribute(attr, null, -40, (int) (10000 * footDirect / 100));
        attr = setElementAttribute(attr, null, -39, gutter);
        attr = setElementAttribute(attr, null, -38, gutterPos);
        attr = setElementAttribute(attr, null, -37, book);
        return attr;
    }
    /**
     *********************************************************************
     * 创建页面属性
     * @param orientation 页面方向
     * @param width 纸张宽度
     * @param height 纸张高度
     * @param number 页码
     * @param start 页码起始
     * @return 页面属性
     *********************************************************************
     */
    public short[] createPaper(int orientation, float width, float height, int number, int start) {
        short[] attr = new short[0];
        attr = setElementAttribute(attr, null, -31, orientation); // 页面方向
        // Width and height are stored times 100 and truncated, for example 21.0 becomes 2100.
        attr = setElementAttribute(attr, null, -30, (int) (width * 10000 / 100)); // 纸张宽度
        attr = setElementAttribute(attr, null, -29, (int) (height * 10000 / 100)); // 纸张高度
        attr = setElementAttribute(attr, null, -28, number); // 页码
        attr = setElementAttribute(attr, null, -27, start); // 页码起始
        return attr;
    }
    /**
     *********************************************************************
     * 创建阴影属性
     * @param foreground 阴影前景色
     * @param background 阴影背景色
     * @param lineType 阴影线型
     * @return 阴影属性
     *********************************************************************
     */
    public short[] createShadingAttribute(Color foreground, Color background, int lineType) {
        short[] attr = new short[0];
        attr = setShadingForeground(foreground, attr);
        attr = setShadingBackground(background, attr);
        attr = setShadingIndex(lineType, attr);
        return attr;
    }

    public int addStyle(short[] styleAttr, String name, int id) {
        return 0;
    }

    public int addStyle2(short[] styleAttr, String name, int id) {
        return 0;
    }

    public int addStyle(short[] styleAttr, String name, int autoId, int max) {
        return 0;
    }

    public int addStyle(short[] styleAttr, String name, int autoId, int max, boolean clean) {
        return 0;
    }

    public int addStyle2(short[] styleAttr, String name, int autoId, int max) {
        return 0;
    }

    public int addStyleToElement(Element2 ele, int styleId, AttributeSet2 attr) {
        int attrsId = ele.getAttrsID();
        return attrsId;
    }

    public void changeIndexStyle(int index) {
    }

    public void changeTOCStyle(int tocId) {
    }

    /**
     * 统一文本转成大小写
     */
    public void changeCase(Document2 model, Text control,
                           long arrow, int start, int end, int type) {
    }

    public void addStyleInUse(int styleIdx) {
        if (editorType == 12) return;
        // Row 50, column 1 of the aux sheet holds an int[] of style indices in use. An index
        // already present is not added again, and editor type 12 is skipped entirely.
        int[] data = (int[])getData(doors.getAuxSheet(), 50, 1);
        if(data==null) {
            data = new int[] {styleIdx};
        } else {
            for(int i=0; i<data.length; i++) {
                if(styleIdx==data[i]) {
                    return;
                }
            }
            data = addOne(data, styleIdx);
        }
        ElementUtil.setData(doors, doors.getAuxSheet(),
                50, 1, data);
    }

    /**
     * After this call, doors, lib and off are null, so any other method that uses them will fail.
     */
    public void dispose() {
        this.attrMemory = null;
        this.currentStyle = null;

        defaultFontAttrs = null;
        doors = null;
        lib = null;
        off = null;
        attrMemory = null;
    }

    /**
     * 拆分汉字类和非汉字类属性
     * @param attr 样式属性
     * @return 样式属性数组
     * */
    public short[][] divideAttrs(short[] attr) {
        // If no id is a kana code, attrs[0] is the input array itself and attrs[1] stays null.
        // Callers must handle the null second part.
        short[][] attrs = new short[2][];
        int kanaNum = 0;
        int len = attr.length;

        // The first pass counts kana triples so both arrays can be sized exactly before the second
        // pass fills them. The relative order of triples is kept in each part.
        for(int i=0; i<len; i+=3){
            final short id = attr[i];
            boolean isK = TextUtils2.isKanaCode(id);
            if(isK) kanaNum++;
        }
        if(kanaNum==0){
            attrs[0] = attr;
            return attrs;
        }
        short[] attrNorm = new short[len - kanaNum*3];
        short[] attrk = new short[kanaNum*3];

        int norm = 0;
        int k = 0;
        for(int i=0; i<len; i+=3){
            boolean isK = TextUtils2.isKanaCode(attr[i]);
            if(isK) {
                attrk[k] = attr[i];
                attrk[k+1] = attr[i+1];
                attrk[k+2] = attr[i+2];
                k += 3;
            }
            if(!isK){
                attrNorm[norm] = attr[i];
                attrNorm[norm+1] = attr[i+1];
                attrNorm[norm+2] = attr[i+2];
                norm += 3;
            }
        }
        attrs[0] = attrNorm;
        attrs[1] = attrk;
        return attrs;
    }

    public boolean fillBorderAttr(ChartStyle chartStyle, AttributeSet2 pas) {
        // The five paragraph borders (above, below, left, right, centre) are stored in ChartStyle
        // fields used only as slots. The names of those fields do not describe their contents.
        chartStyle.xValues = getParaAboveBorder(pas);
        chartStyle.yValues = getParaBelowBorder(pas);
        chartStyle.zValues = getParaLeftBorder(pas);
        chartStyle.labels = getParaRightBorder(pas);
        chartStyle.errorValues = getParaCentreBorder(pas);

        if (chartStyle.xValues == null && chartStyle.yValues == null
                && chartStyle.zValues == null && chartStyle.labels == null
                && chartStyle.errorValues == null) {
            return false;
        }
        if (chartStyle.xValues != null) {
            chartStyle.mode = getBorderLineType(chartStyle.xValues);
            chartStyle.lineColor = getBorderColor(chartStyle.xValues);
            // A border without its own colour falls back to Theme.shadowColor.
            if (chartStyle.lineColor == null) {
                chartStyle.lineColor = Theme.shadowColor;
            }
            chartStyle.lineWidth = getBorderWidth(chartStyle.xValues) * Units.scale;
        }
        if (chartStyle.yValues != null) {
            chartStyle.lineType = getBorderLineType(chartStyle.yValues);
            chartStyle.fillColor = getBorderColor(chartStyle.yValues);
            if (chartStyle.fillColor == null) {
                chartStyle.fillColor = Theme.shadowColor;
            }
            chartStyle.fillWidth = getBorderWidth(chartStyle.yValues) * Units.scale;
        }
        if (chartStyle.zValues != null) {
            chartStyle.fillType = getBorderLineType(chartStyle.zValues);
            chartStyle.shadowColor = getBorderColor(chartStyle.zValues);
            if (chartStyle.shadowColor == null) {
                chartStyle.shadowColor = Theme.shadowColor;
            }
            chartStyle.shadowWidth = getBorderWidth(chartStyle.zValues) * Units.scale;
        }
        if (chartStyle.labels != null) {
            chartStyle.shadowType = getBorderLineType(chartStyle.labels);
            chartStyle.textColor = getBorderColor(chartStyle.labels);
            if (chartStyle.textColor == null) {
                chartStyle.textColor = Theme.shadowColor;
            }
            chartStyle.textWidth = getBorderWidth(chartStyle.labels) * Units.scale;
        }
        if (chartStyle.errorValues != null) {
            chartStyle.titleType = getBorderLineType(chartStyle.errorValues);
            chartStyle.axisColor = getBorderColor(chartStyle.errorValues);
            if (chartStyle.axisColor == null) {
                chartStyle.axisColor = Theme.shadowColor;
            }
            chartStyle.axisWidth = getBorderWidth(chartStyle.errorValues) * Units.scale;
        }
        short[] binds = getBorderSetting(pas);
        if (binds != null) {
            // The border distances go top to marginTop, bottom to marginLeft, left to marginRight
            // and right to marginBottom. Readers of these fields must use the same mapping.
            chartStyle.marginTop = getBorderDistanceTop(binds, true) * Units.scale;
            chartStyle.marginLeft = getBorderDistanceBottom(binds, true) * Units.scale;
            chartStyle.marginRight = getBorderDistanceLeft(binds, true) * Units.scale;
            chartStyle.marginBottom = getBorderDistanceRight(binds, true) * Units.scale;
            chartStyle.enabled = getBorderHasShadow(binds);
        } else {
            // With no border setting, the distances and the shadow flag are cleared so that values
            // from an earlier fill do not remain.
            chartStyle.marginTop = 0;
            chartStyle.marginLeft = 0;
            chartStyle.marginRight = 0;
            chartStyle.marginBottom = 0;
            chartStyle.enabled = false;
        }
        return true;
    }

    /**
     * 填充文档级属性
     * @param sa 包含文档级属性的属性集合
     * @param dAttrs 将要被填充的属性数据
     */
    public void fillDocAttrForView(AttributeSet2 sa, DocAttrs dAttrs) {
        fillDocAttrForView(attrFilter, sa, dAttrs);
    }

    /**
     * 填充文档级属性，本填充方法全部显示相关性质
     * @param af 填充过滤器
     * @param sa 包含文档级属性的属性集合
     * @param dAttrs 将要被填充的属性数据
     */
    public void fillDocAttrForView(AttrFilter af, AttributeSet2 sa, DocAttrs dAttrs) {
        // The reset comes first so that fields this method leaves alone, such as the two
        // punctuation options when the filter excludes them, do not keep values from a previous
        // fill.
        dAttrs.reset();
        short[] attrs = sa.getAttributes(doors);
        // When the filter excludes the document tab, the default for -406 is divided by 100 before
        // scaling, matching how getDocTab's result is scaled.
        dAttrs.docTab = (af.useDocTab ? getDocTab(attrs) : AttributeUtil.getDefaultValue(-406, editorType) / 100f) * Units.scale;
        dAttrs.syllableBreak = af.useSyllableBreak ? isSyllableBreak(attrs) : (AttributeUtil.getDefaultValue(-13, editorType) == 1);
        dAttrs.viewEnabled = true;
        dAttrs.layoutEnabled = true;
        dAttrs.paintEnabled = true;
        dAttrs.showBackground = isDocShowBackground(attrs);
        dAttrs.backgroundEnabled = true;
        // Revision mode, end-note position, table crossing and hidden space are read from the
        // document itself, not from sa.
        int revisionViewMode = getRevisionViewMode((AttributeSet2) doors);  /* 跟踪修订模式*/
        dAttrs.showFinalRevision = revisionViewMode == 0
                || revisionViewMode == 2;
        dAttrs.defaultFontSize = getFontSize(new ESimpleAttributeSet(getStyle(0))) * Units.scale;
        dAttrs.gridHorizontalSpace = getGridHorizontalSpace(attrs) * Units.scale;
        dAttrs.gridVerticalSpace = getGridVerticalSpace(attrs) * Units.scale;
        dAttrs.paperGrid = getAttribute(attrs, -402) == 1;
        dAttrs.paperGridWidth = getAttribute(attrs, -401) * Units.scale / 100;
        dAttrs.paperGridHeight = getAttribute(attrs, -400) * Units.scale / 100;
        int paperType = getAttribute(attrs, -399);
        // Paper type 3 is lined with its line colour forced to 0. Type 2 is lined and complex.
        dAttrs.paperLined = paperType == 3
                || paperType == 2;
        dAttrs.paperComplexLined = paperType == 2;
        dAttrs.paperLineStyle = (byte) getAttribute(attrs, -398);
        if (paperType == 3) dAttrs.paperLineColor = 0;
        else dAttrs.paperLineColor = (byte) getAttribute(attrs, -397);
        dAttrs.charFater = isDocCharFater(attrs);
        dAttrs.fullAngleHalfAngle = isDocFullAngleHalfAngle(attrs);
        dAttrs.useHtmlParaAutoSpace = !isDocNotUseHtmlParaAutoSpace(attrs);
        dAttrs.addTabsetForHanging = !isDocNotAddTabsetForHanging(attrs);
        dAttrs.snapToTableRow = isDocSnapToTableRow(attrs);
        dAttrs.addUnderlineForEndSpace = isDocAddUnderlineForEndSpace(attrs);
        dAttrs.notChangeTableRowHeightToGrid = isDocNotChangeTableRowHeightToGrid(attrs);
        dAttrs.addNoSpaceForShift = isAddNoSpaceForShift(attrs);
        if (af.useAdjustEnglishPunctuationSpace) {
            dAttrs.adjustEnglishPunctuationSpace = isAdjustEnglishPunctuationSpace(attrs);
        }
        if (af.useOnlyCompressPunctuationSpace) {
            dAttrs.onlyCompressPunctuationSpace = isOnlyCompressPunctuationSpace(attrs);
        }
        dAttrs.endNotePositionType = getEndNotePositionType((AttributeSet2) doors);
        dAttrs.productType = getProductType(editorType);
        dAttrs.notAllowTableCrossPage = isDocNotAllowTableCrossPage((AttributeSet2) doors);
        dAttrs.hideSpace = isDocHideSpace((AttributeSet2) doors);
    }

    /**
     * 填充页面属性
     * @param sa 包含页面属性的属性集合
     * @param pAttrs 将要被填充的属性数据
     */
    public synchronized void fillPageAttrForView(int editorType, AttributeSet2 sa, LayoutState pAttrs) {
        // editorType is swapped for the duration of the call and restored in finally, even when
        // filling throws. Only synchronized methods are kept from seeing the temporary value.
        int oldType = this.editorType;
        try {
            this.editorType = editorType;
            fillPageAttrForView(attrFilter, sa, pAttrs);
        } finally {
            this.editorType = oldType;
        }
    }

    /**
     * 填充页面属性
     * @param sa 包含页面属性的属性集合
     * @param pAttrs 将要被填充的属性数据
     */
    public synchronized void fillPageAttrForView(AttributeSet2 sa, LayoutState pAttrs) {
        fillPageAttrForView(attrFilter, sa, pAttrs);
    }

}

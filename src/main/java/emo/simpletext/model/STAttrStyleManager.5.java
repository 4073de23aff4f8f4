package emo.simpletext.model;

import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.doc.util.ShortTableSearch;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.ColorUtil;
import emo.commonkit.Units;
import emo.doors.FontDefaults;
import emo.ebeans.Theme;
import emo.simpletext.control.TextControl;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.ViewSpan;

/**
 * Resolves text attributes stored as flat short arrays of (id, high, low) triples. A lookup falls
 * back through based-on styles and then to per-editor defaults. Lookups return Integer.MIN_VALUE
 * to mean "not set".
 */
public class STAttrStyleManager {
    
    /**
     * This filter is shared by every instance. When a flag is off, the view fill uses the editor
     * default instead of the stored value.
     */
    public static AttrFilter attrFilter = new AttrFilter();
    protected int[] off = new int[3];
    protected Document2 doors;
    protected int editorType;
    
    /**
     * 把段落属性填充到视图对象中，属性未被过滤器启用时使用默认值
     */
    public void fillParaAttrForView1(AttributeSet2 set, ViewSpan span) {
        // The span and the offsets are cleared before the null check, so a set with no attributes
        // still leaves the span reset.
        span.reset();
        for (int i = 0; i < off.length; i++) {
            off[i] = 0;
        }
        short[] attrs = set.getAttributes(doors);
        if (attrs == null) {
            return;
        }
        // The raw spacing value is halved, then read as hundredths. For example, 2400 becomes
        // 1200, then 12.0, and is then multiplied by Units.scale.
        float spacing = ((attrFilter.useSpacing ? getAttributeFaster(attrs, -326)
                : AttributeUtil.getDefaultValue(-326, editorType)) >> 1) / 100f;
        float scale = Units.scale;
        span.spacing = spacing * scale;
        int tabIndex;
        if (attrFilter.useTabs) {
            tabIndex = getAttributeFaster(attrs, 145);
        } else {
            tabIndex = AttributeUtil.getDefaultValue(145, editorType);
        }
        // A negative tab index, or no tab table at that index, clears all tab fields. Otherwise
        // the tab fields are left as reset() set them.
        if ((tabIndex >= 0 ? (short[]) getObject(536870969, tabIndex) : null) == null) {
            span.tabCount = 0;
            span.tabPositions = null;
            span.tabTypes = null;
            span.tabLeaders = null;
        }
        span.leftIndent = (attrFilter.useLeftIndent ? getParaLeftIndent(attrs)
                : AttributeUtil.getDefaultValue(-327, editorType) / 100f) * scale;
        span.specialIndentType = attrFilter.useSpecialIndentType ? (byte) getParaSpecialIndentType(attrs) : (byte) 0;
        // When the filter is off, the special indent is 0 whatever the stored value.
        span.specialIndentValue = (attrFilter.useSpecialIndentValue ? getParaSpecialIndentValue(attrs) : 0 / 100f) * scale;
    }
    
    public float getAboveMargin(short[] attr) {
        return getAttribute(attr, -47) / 100f;
    }
    
    public short[] getAbsoluteAttribute(AttributeSet2 set) {
		short[] attrs = set.getAttributes(doors);
		int[] indexs = getBasedStyles(attrs, null);
		if (indexs == null) {
			// With no based-on chain, a copy is returned so that changes by the caller do not
			// reach the set's own array.
			short[] newArr = new short[attrs.length];
			System.arraycopy(attrs, 0, newArr, 0, attrs.length);
			return newArr;
		}
		// Merging starts from the last index in the chain, the farthest base, and moves toward the
		// nearest. The set's own attributes are merged last.
		short[] attr = getStyle(indexs[indexs.length - 1]);
		for (int i = indexs.length - 2; i >= 0; i--) {
			attr = AttributeUtil.mergeAttributes(attr, getStyle(indexs[i]));
		}
		attr = AttributeUtil.mergeAttributes(attr, attrs);
		
		// 去掉基于样式(-307)和-12属性
		if(attr != null && attr.length >= 3){
			for(int i = 0; i < attr.length; i = i + 3){
				// Each matching triple is cut out by copying the array around it, so the result is
				// three shorts shorter.
				if(attr[i] == -307 || attr[i] == -12){
					short[] result = new short[attr.length - 3];
					System.arraycopy(attr, 0, result, 0, i);
					System.arraycopy(attr, i+3, result, i, attr.length-3-i);
					i = 0;
					attr = result;
				}
			}
		}
		
		return attr;
	}
    
    /**
     * 获取所有样式名称
     */
    public String[] getAllStyleNames() {
        // Row 0 of auxiliary sheet entry 50 holds the style names. Null slots are skipped, so
        // positions in the result do not match style indexes.
        String[] styleNames = (String[]) getData(doors.getAuxSheet(), 50, 0);
        if (styleNames == null) {
            return null;
        }
        int count = styleNames.length;
        for (int i = 0; i < styleNames.length; i++) {
            if (styleNames[i] == null) {
                count--;
            }
        }
        String[] names = new String[count];
        int n = 0;
        for (int i = 0; i < styleNames.length; i++) {
            if (styleNames[i] != null) {
                // The first character of every stored name is dropped.
                names[n] = styleNames[i].substring(1);
                n++;
            }
        }
        return names;
    }
    
    public String getAsiaName(AttributeSet2 set) {
        return getAsiaName(set.getAttributes(doors));
    }
    
    public String getAsiaName(AttributeSet2 element, AttributeSet2 parent) {
        int index = getAttribute(element, parent, 107);
        if (index < 0) {
            // A negative index means no font is set. Editor type 12 uses the Asian font default,
            // and other editors use the first theme font.
            if (editorType == 12) {
                return FontDefaults.defaultAsiaFont;
            }
            return Theme.defaultFontNames[0];
        }
        Object obj = getObject(536870972, index);
        return FontFileParseKit.localizeFamilyName((String)obj, 0);
    }

    public String getAsiaName(short[] ele) {
        int index = getAttribute(ele, 107);
        if (index < 0) {
            if (editorType == 12) {
                return FontDefaults.defaultAsiaFont;
            }
            return Theme.defaultFontNames[0];
        }
        Object obj = getObject(536870972, index);
        return FontFileParseKit.localizeFamilyName((String)obj, 0);
    }
    
    public String getAsiaName(short[] element, short[] elementParent, boolean isCompatible) {
        int index = getAttribute(element, elementParent, 107, isCompatible);
        if (index < 0) {
            if (editorType == 12) {
                return FontDefaults.defaultAsiaFont;
            }
            return Theme.defaultFontNames[0];
        }
        Object obj = getObject(536870972, index);
        return FontFileParseKit.localizeFamilyName((String)obj, 0);
    }
    
    /**
     * 获取字体家族名，不本地化。
     */
    public String getAsiaNameForFC(AttributeSet2 element) {
        int index = getAttribute(element, 107);
        if (index < 0) {
            if (editorType == 12) {
                return FontDefaults.defaultAsiaFont;
            }
            return Theme.defaultFontNames[0];
        }
        Object obj = getObject(536870972, index);
        return (String)obj;
    }
    
    public String getAsiaNameForFC(AttributeSet2 element, AttributeSet2 parent) {
        int index = getAttribute(element, parent, 107);
        if (index < 0) {
            if (editorType == 12) {
                return FontDefaults.defaultAsiaFont;
            }
            return Theme.defaultFontNames[0];
        }
        Object obj = getObject(536870972, index);
        return (String)obj;
    }
    
    /**
    *  获取字体字段索引。
    */
    public int getAsiaNameIndex(AttributeSet2 element) {
        return getAttribute(element, 107);
    }
    
    /**
     * Looks up id by binary search, so pattr must be sorted by id. On a hit, the two following
     * shorts are packed into one int. On a miss, the lookup repeats in the style named by -307,
     * recursively, until a style without -307 is reached.
     */
    public int getAttr(short[] pattr, int id) {
        int index;
        if (pattr == null) {
            return Integer.MIN_VALUE;
        }
        if (pattr.length == 0) {
            return Integer.MIN_VALUE;
        }
        if ((index = binarySearch(pattr, id, pattr.length)) >= 0) {
            return ShortTableSearch.packPair(pattr[index + 1], pattr[index + 2]);
        }
        index = ShortTableSearch.findValue(pattr, -307);
        if (index == Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		}
		// In app type 1, a style index with no auxiliary row is treated as not set rather than
		// passed to getStyle.
		if (doors.getSysSheet().getAppType() == 1) {
			// 可能会出现样式index在辅助“后行数据”中没有的情况
			if (getData(doors.getAuxSheet(), 50, index + 2) == null) {
				return Integer.MIN_VALUE;
			}
		}

		short[] style = getStyle(index);

		return getAttr(style, id);
    }
    
    /**
    * @param pattr 属性集
    * @param id 属性id号
    * @param check 与属性值按位匹配的掩码
    *
    **/
    protected int getAttr(short[] pattr, int id, int check) {
        int index;
        if (pattr == null) {
            return Integer.MIN_VALUE;
        }
        if (pattr.length == 0) {
            return Integer.MIN_VALUE;
        }
        if ((index = binarySearch(pattr, id, pattr.length)) >= 0) {
        	int tmp = ShortTableSearch.packPair(pattr[index + 1], pattr[index + 2]);
			if((tmp & check) != 0){
				return tmp;
			}
        }
        index = ShortTableSearch.findValue(pattr, -307);
        if (index == Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		}
		short[] style = getStyle(index);

		return getAttr(style, id, check);
    }
    
    /**
     * @param chekByBaseon true：优先从ID为86的样式中查找；
     *                    false：从属性集的基于样式中查找。
     */
    public int getAttr(short[] pattr, int id, boolean chekByBaseon) {
        int index;
        if (pattr == null) {
            return Integer.MIN_VALUE;
        }
        if (pattr.length == 0) {
            return Integer.MIN_VALUE;
        }
        if ((index = binarySearch(pattr, id, pattr.length)) >= 0) {
            return ShortTableSearch.packPair(pattr[index + 1], pattr[index + 2]);
        }
        // When chekByBaseon is true, the style with ID 86 replaces the set's own -307 reference.
        // -307 is used only if no such style exists. Deeper levels use the plain lookup.
        int styleIndex = chekByBaseon ? getStyleIndexByID(86) : Integer.MIN_VALUE;
        if (styleIndex == Integer.MIN_VALUE) {
			styleIndex = ShortTableSearch.findValue(pattr, -307);
		}
		if (styleIndex == Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		}
		if (doors.getSysSheet().getAppType() == 1) {
			// 可能会出现样式index在辅助“后行数据”中没有的情况
			if (getData(doors.getAuxSheet(), 50, styleIndex + 2) == null) {
				return Integer.MIN_VALUE;
			}
		}

		short[] style = getStyle(styleIndex);

		return getAttr(style, id);
    }
    
    public int getAttribute(AttributeSet2 set, int attrID) {
        return getAttribute(set.getAttributes(doors), attrID);
    }
    
    protected int getAttribute(AttributeSet2 set, int attrID, int check) {
        return getAttribute(set.getAttributes(doors), attrID, check);
    }
    
    public int getAttribute(AttributeSet2 set, AttributeSet2 parent, int attrID) {
        return getAttribute(set.getAttributes(doors), parent.getAttributes(doors), attrID);
    }
    
    public int getAttribute(short[] element, int attrID) {
        int attr = getAttr(element, attrID);
        if (attr != Integer.MIN_VALUE) {
			return attr;
		}
        // A miss anywhere in the chain falls back to the editor default for attrID.
        return AttributeUtil.getDefaultAttribute(attrID, editorType, doors);
    }
    
    public int getAttribute(short[] element, int attrID, int check) {
        int attr = getAttr(element, attrID, check);
        if (attr != Integer.MIN_VALUE) {
			return attr;
		}
        return AttributeUtil.getDefaultAttribute(attrID, editorType, doors);
    }
    
    /**
     * ele是子级属性，elementPartent是其父级属性。
     * 子级中没有该属性时，从父级的基于样式中查找，都没有时返回默认值。
     */
    public int getAttribute(short[] ele, short[] elementPartent, int id) {
        int index;
        if ((index = getAttr(ele, id)) != Integer.MIN_VALUE) {
			return index;
		}
        int styleIndex;
		// The parent's -307 also goes through the default fallback. A negative result skips the
		// style lookup and leaves index at Integer.MIN_VALUE, so the default is used.
		if ((styleIndex = getAttribute(elementPartent, -307)) >= 0) {
			index = getAttr(getStyle(styleIndex), id);
		}
		if (index == Integer.MIN_VALUE) {
			index = AttributeUtil.getDefaultAttribute(id, editorType, doors);
		}
        return index;
    }
    
    public int getAttribute(short[] ele, short[] elementPartent, int id, boolean chekByBaseon) {
        int index;
        if ((index = getAttr(ele, id, chekByBaseon)) != Integer.MIN_VALUE) {
			return index;
		}
        int styleIndex;
		if ((styleIndex = getAttribute(elementPartent, -307)) >= 0) {
			index = getAttr(getStyle(styleIndex), id);
		}
		if (index == Integer.MIN_VALUE) {
			index = AttributeUtil.getDefaultAttribute(id, editorType, doors);
		}
        return index;
    }
    
    public float getAutoSpaceFontSize(AttributeSet2 element) {
        return getAttribute(element, -288) / 100f;
    }
    
    public float getAutoSpaceFontSize(AttributeSet2 element, AttributeSet2 elementParent) {
        return getAttribute(element, elementParent, -288) / 100f;
    }
    
    public float getAutoSpaceFontSize(short[] paraAttributes, short[] charAttributes, boolean css) {
        return getAttribute(paraAttributes, charAttributes, -288, css) / 100f;
    }
    
    public int getAutoshape(AttributeSet2 attrset) {
        int value = getOtherAttribute(attrset, 32732);
        // Negative values, including an unset value that resolves to a negative default, are
        // reported as -2.
        return value < 0 ? -2 : value;
    }
    
    public int getBNIndex(AttributeSet2 set) {
        return getBNIndex(set.getAttributes(doors));
    }
    
    public int getBNIndex(short[] set) {
        return getAttr(set, -10);
    }
    
    public byte getBNLevel(AttributeSet2 set) {
        return getBNLevel(set.getAttributes(doors));
    }
    
    public byte getBNLevel(short[] set) {
        int value = getAttr(set, -54);
        // Unset gives -1. Set values are truncated to a byte.
        return value == Integer.MIN_VALUE ? -1 : (byte) value;
    }
    
    public int[] getBNSequence(AttributeSet2 element) {
        short[] others = element.getOtherAttr();
        int[] result = null;
        if (AttributeUtil.containsAttribute(others, 32735)) {
            int index = getAttribute(others, 32735);
            if (index < 0) {
				return null;
			}
            int[] table = (int[])getObject(536870967, index);
            // Only a 9-entry table is returned. Any other length gives null.
            if (table == null || table.length == 9) {
            	result = table;
            }
        }
        return result ;
    }
    
    public int getBasedStyle(AttributeSet2 paraElememt) {
        return getBasedStyle(paraElememt.getAttributes(doors));
    }
    
    public int getBasedStyle(short[] pattr) {
        int i = getAttribute(pattr, -307);
        if (!TextControl.skipsStyleCheck(editorType)) {
			if (i >= 0) {
				// Unless the editor skips the style check, a style index with no auxiliary row
				// falls back to style 0.
				if ((short[]) getData(doors.getAuxSheet(), 50, i + 2) == null) {

					return 0;
				}
			}

		}
        return i;
    }
    
    /**
     * 查询基于样式ID的样式集合
     */
    protected int[] getBasedStyles(short[] element, int[] extra) {
        if (element == null) {
			return null;
		}
        if (element.length < 3) {
			return null;
		}

        if (element[0] == 0) {
            if (extra == null) {
				return new int[] { ShortTableSearch.packPair(element[1], element[2]) };
			}
            int[] result = new int[extra.length + 1];
            System.arraycopy(extra, 0, result, 0, extra.length);
            result[extra.length] = ShortTableSearch.packPair(element[1], element[2]);
            return getBasedStyles(getStyle(result[extra.length]),
                result);
        }

        return extra;
    }
    
    public float getBelowMargin(short[] attr) {
        return getAttribute(attr, -46) / 100f;
    }

    public float getBindingLine(short[] docAttr) {
        return getAttribute(docAttr, -43) / 100f;
    }

    public int getBindingLinePosition(AttributeSet2 set) {
        return getAttribute(set, -42);
    }
    
    public int getBoldItalicType(AttributeSet2 set) {
        int bit = getAttribute(set, -306);
        int default_italic = getAttribute(set, -305);
        // Bold value plus the italic value shifted left one bit. Bold 1 and italic 1 give 3.
        bit += default_italic << 1;
        return bit;
    }
    
    public int getBoldItalicType(AttributeSet2 set, AttributeSet2 elementparent) {
        int bit = getAttribute(set, elementparent, -306);
        int default_italic = getAttribute(set, elementparent, -305);
        return bit +( default_italic << 1);
    }
    
    public int getBoldItalicTypeComplexText(AttributeSet2 set) {
        int bit = getAttribute(set, -284);
        int italic = getAttribute(set, -283);
        bit += italic << 1;
        return bit;
    }
    
    public int getBoldItalicTypeComplexText(AttributeSet2 set, AttributeSet2 parent) {
        int bit = getAttribute(set, parent, -284);
        int italic = getAttribute(set, parent, -283);
        return bit + (italic << 1);
    }
    
    /**
     * 边框是否与表格区域对齐
     */
    public boolean getBorderAlignWithTableSection(AttributeSet2 attr) {
    	return getAttribute(attr, -21) == 1;
    }
    
    /**
     * 是否首页运用边框
     */
    public boolean getBorderApplyToFirstPage(short[] attr) {
        return getAttribute(attr, -20) == 1;
    }
    
    public boolean getBorderApplyToOtherPage(short[] attr) {
        return getAttribute(attr, -19) == 1;
    }
    
    public Color getBorderColor(short[] attr) {
        int value = ShortTableSearch.findValue(attr, -204);
        // A found value of -2147483647 is reported as no color (null).
        if (value == -2147483647) {
			return null;
		}
        return ColorUtil.toColor(value);
    }
    
    /**
    * @param flag true:总是取属性值或默认值，否则未设置时返回24
    * @return 边框距离
    */
    public float getBorderDistanceBottom(short[] attr, boolean flag) {
		int value;
		// The stored value with its default is used when flag is set or the distance base (-22) is
		// 0. Otherwise an unset side falls back to 24. The same rule holds for all four sides.
		if (flag || getBorderDistanceFrom(attr) == 0) {
			value = getAttribute(attr, -23);
		} else {
			value = getAttr(attr, -23);
			if (value == Integer.MIN_VALUE) {
				return 24f;
			}
		}
        // Stored in hundredths. 2400 becomes 24.0.
        return value / 100f;
    }

    /**
     * 边框距离的度量基准
     */
    public int getBorderDistanceFrom(short[] attr) {
		return getAttribute(attr, -22);
	}
    
    /**
    * @param flag true:总是取属性值或默认值，否则未设置时返回24
    * @return 边框距离
    */
    public float getBorderDistanceLeft(short[] attr, boolean flag) {
		int s;
		if (flag || getBorderDistanceFrom(attr) == 0) {
			s = getAttribute(attr, -26);
		} else {
			s = getAttr(attr, -26);
			if (s == Integer.MIN_VALUE) {
				return 24f;
			}
		}
        return s / 100f;
    }
    
    /**
    * @param flag true:总是取属性值或默认值，否则未设置时返回24
    * @return 边框距离
    */
    public float getBorderDistanceRight(short[] attr, boolean flag) {
		int s;
		if (flag || getBorderDistanceFrom(attr) == 0) {
			s = getAttribute(attr, -25);
		} else {
			s = getAttr(attr, -25);
			if (s == Integer.MIN_VALUE) {
				return 24f;
			}
		}
        return s / 100f;
    }
    
    /**
    * @param flag true:总是取属性值或默认值，否则未设置时返回24
    * @return 边框距离
    */
    public float getBorderDistanceTop(short[] attr, boolean flag) {
		int s;
		if (flag || getBorderDistanceFrom(attr) == 0) {
			s = getAttribute(attr, -24);
		} else {
			s = getAttr(attr, -24);
			if (s == Integer.MIN_VALUE) {
				return 24f;
			}
		}
        return s / 100f;
    }
    
    /**
     * 边框是否运用阴影
     */
    public boolean getBorderHasShadow(short[] attr) {
    	return this.getAttribute(attr, -15) == 1;
    }
    
    /**
     * 边框是否置于最前面
     */
    public boolean getBorderIsInFront(short[] attr) {
    	return getAttribute(attr, -18) == 1;
    }
    
    /**
     * 边框是否环绕页脚
     */
    public boolean getBorderIsSurroundFooter(AttributeSet2 attr) {
    	return this.getAttribute(attr, -16) == 1;
    }
    
    /**
     * 边框是否环绕页眉
     */
    public boolean getBorderIsSurroundHeader(AttributeSet2 attr) {
    	return this.getAttribute(attr, -17) == 1;
    }
    
    /**
    * @return 边框线条类型
    */
    public int getBorderLineType(short[] attr) {
        return getAttribute(attr, -205);
    }
    
    /**
     * 获取边框设置
     */
    public short[] getBorderSetting(AttributeSet2 attr) {
    	return getBorderSetting(attr.getAttributes(doors));
    }
    
    public short[] getBorderSetting(AttributeSet2 element, AttributeSet2 parent) {
        int index = getAttribute(element, parent, 151);
        // A negative index gives an empty array, never null. The char border getters return null
        // in the same case.
        return index < 0 ? new short[0] : (short[])getObject(536870969, index);
    }
    
    public short[] getBorderSetting(short[] attr) {
        int index = getAttribute(attr, 151);
        return index < 0 ? new short[0] : (short[])getObject(536870969, index);
    }
    
    /**
     * 获取边框宽度
     */
    public float getBorderWidth(short[] attr) {
        return getAttribute(attr, -203) / 100f;
    }
    
    public int getCapsType(AttributeSet2 set) {
        return getAttribute(set, -295);
    }
    
    public int getCapsType(AttributeSet2 element, AttributeSet2 parent) {
        return getAttribute(element, parent, -295);
    }
    
    public int getCapsType(short[] element, short[] parent, boolean isFirstItem) {
        return getAttribute(element, parent, -295, isFirstItem);
    }
    
    public String[] getCatalogStyleNames() {
        // This always returns null.
        return null;
    }
    
    public short[] getCharBorder(AttributeSet2 set) {
        int index = getAttribute(set, 51);
        if (index < 0) {
			return null;
		}
        return getLib().getShortArray(268435478, index);
    }
    
    public short[] getCharBorder(AttributeSet2 element, AttributeSet2 parent) {
        int index = getAttribute(element, parent, 51);
        if (index < 0) {
			return null;
		}
        return getLib().getShortArray(268435478, index);
    }
    
    public short[] getCharBorder(short[] ele, short[] parent, boolean chekByBaseon){
    	int index = getAttribute(ele, parent, 51, chekByBaseon);
    	if (index < 0) {
			return null;
		}
        return getLib().getShortArray(268435478, index);
	}
    
    public short[] getCharBorderTwo(AttributeSet2 set){
    	int index = getAttribute(set, 150);
    	if (index < 0) {
			return null;
		}
        return getLib().getShortArray(268435478, index);
    }
    
    public short[] getCharBorderTwo(AttributeSet2 element, AttributeSet2 parent){
    	int index = getAttribute(element, parent, 150);
        if (index < 0) {
			return null;
		}
        return getLib().getShortArray(268435478, index);
    }
    
    public CharAttrs getCharFontAttrsForView(AttributeSet2 ele, AttributeSet2 ctrl, short[] doc){
    	return getCharFontAttrsForView(attrFilter, ele, ctrl, doc);
    }
    
}

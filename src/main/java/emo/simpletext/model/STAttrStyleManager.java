package emo.simpletext.model;

import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.props.DocPropertyTables;
import app.doc.util.ShortTableSearch;
import emo.commonkit.ColorUtil;
import emo.commonobj.pg.ColorScheme;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.simpletext.control.TextControl;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.TextEffectAttrs;

import java.util.ArrayList;
import java.util.Hashtable;
import emo.commonkit.Units;
import emo.commonobj.ChartStyle;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.wp.model.TextUtils2;
import emo.simpletext.view.ViewSpan;
import emo.commonkit.font.FontFileParseKit;
import emo.doors.FontDefaults;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.DefaultFontName;
import emo.commonkit.font.FontUtil;
import emo.commonobj.pg.ActionInfo;
import app.solid.ViewZoomSetting;
import app.solid.PinYinInfo;
import emo.commonkit.FillPaintKit;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.simpletext.view.CellData;
import emo.simpletext.view.CellWriter;
import emo.simpletext.view.ObjectWriter;
import emo.simpletext.view.TextBorderAttrs;
import emo.simpletext.view.TextFillAttrs;
import emo.simpletext.view.TextLineStyle;
import emo.simpletext.view.TextTextureFill;
import emo.simpletext.view.TextWriter;
import emo.simpletext.view.TextFillColor;
import emo.doors.EHashtable;
import emo.doors.info.SheetOptions;
import app.editor.ShapeObject;

/**
 * Reads character, paragraph and document attributes out of the packed short[] attribute tables of
 * a Document2. Each table is a run of (key, high, low) triples, and ShortTableSearch.packPair
 * turns the last two into one int. A negative or Integer.MIN_VALUE result from the lookups is
 * treated below as an absent value.
 */
/**
 * STAttrStyleManager类用于简化特定属性获取操作.
 */
/**
 * 接口属性样式的存取接口
 *
 */
/**
 * 文本属性与样式的管理类
 */
/**
 * 文字处理属性处理器
 */
/**
 * Resolves text attributes stored as flat short arrays of (id, high, low) triples. A lookup falls
 * back through based-on styles and then to per-editor defaults. Lookups return Integer.MIN_VALUE
 * to mean "not set".
 */
/**
 * Getters that read keyed values from attribute sets or raw short arrays and turn them into sizes,
 * colours, names and flags. An unset key reads back as Integer.MIN_VALUE, which is why many
 * getters test for that value before scaling.
 */
// Getters for paragraph, section, revision, font and shading attributes read from attribute sets.
public class STAttrStyleManager {
	protected int[] off = new int[3];

	public static byte MEMORYCAP = 30;

	protected int memorySize;

	protected int[][] attrMemory;

	protected int printType = -1;

	public ArrayList list = new ArrayList<>();

	protected boolean isDoubleline = true;

	protected Document2 doors;

	protected int editorType;

	public boolean isFc;

	public static AttrFilter attrFilter = new AttrFilter();

	protected short[] currentStyle;

	protected int currentStyleIndex = -1;

	protected boolean canPoolAttr;
	protected boolean canPoolFontAttr;

	protected CharAttrs defaultFontAttrs;

	protected TextEffectAttrs defaultTextEffectAttrs;

	protected int openDocViewType;

	protected SharedAttrLib lib;

	public STAttrStyleManager(Document2 doors , int editorType) {
		attrMemory = new int[MEMORYCAP][2];
		this.doors = doors;
		this.editorType = editorType;
	}



	private int addAttribute(Element2 ele, Element2 prevEle, short[] array) {


		array = addAttributes(ele, prevEle, array);

		int attrType = STAttrStyleManager.getElementAttrType(ele);

		int attrSet = addAttrToPool(array, attrType);

		// When the cache is full, writing restarts at slot 0 and memorySize drops to 1, so later
		// slots are no longer searched.
		if (memorySize < STAttrStyleManager.MEMORYCAP) {
			attrMemory[memorySize][0] = ele.getAttrsID();
			attrMemory[memorySize][1] = attrSet;

			memorySize++;

		} else {
			attrMemory[0][0] = ele.getAttrsID();
			attrMemory[0][1] = attrSet;

			memorySize = 1;
		}

		return attrSet;
	}

	/**
	 * Appends c to the character array stored under key unless it is already there.
	 */
	private Hashtable addFontChar(String key, char c, Hashtable table) {
		Object keyObj = key;

		if (null != table.get(keyObj)) {
			char[] chars = (char[]) table.get(keyObj);
			for (int i = 0; i < chars.length; i++) {
				if (c == chars[i]) {
					return table;
				}
			}
			char[] newArr = new char[chars.length + 1];
			System.arraycopy(chars, 0, newArr, 0, chars.length);
			newArr[chars.length] = c;
			table.put(keyObj, newArr);

		} else {

			table.put(keyObj, new char[] { c });
		}
		return table;
	}


	private int[] addOne(int[] origin, int addInt) {
		if (origin == null) {
			return new int[] { addInt };
		}
		int[] arr = new int[origin.length + 1];
		System.arraycopy(origin, 0, arr, 0, origin.length);
		arr[origin.length] = addInt;
		return arr;
	}

	/**
	 * Records c once in system sheet cell (19, 4); editor type 12 skips it.
	 */
	private void addValid(int c) {
		if (editorType == 12) {
			return;
		}
		int[] ids = (int[]) getData(doors.getSysSheet(), 19, 4);
		if (ids != null) {
			boolean contain = false;
			for (int i = 0; i < ids.length; i++) {
				if (c == ids[i]) {
					contain = true;
					break;
				}
			}
			if (contain) {
				return;
			}

			ids = addOne(ids, c);
		} else {
			ids = new int[] { c };
		}
		setWPSheetData(doors, doors.getSysSheet(), 19, 4, ids);
	}

	/**
	 * values holds (key, high, low) triples sorted by key; returns the key's offset, a multiple of
	 * 3, or -(slot + 1) in triple units.
	 */
	protected static int binarySearch(short[] values, int pos, int valuesCount) {

		if (values == null || values.length == 0) {
			return -1;
		}

		if (valuesCount <= 3) {
			// A single triple is a special case: -1 when pos sorts before it or its key is 0,
			// otherwise -2.
			return values[0] == pos ? 0 : ((values[0] > pos || values[0] == 0) ? -1 : -2);
		} else {

			if (pos < values[0] || values[valuesCount - 3] < pos) {
				return -1;
			}
		}

		int cnt;
		int low = 0;
		// For {5,a,b,9,c,d} with count 6, pos 9 gives 3 and pos 7 gives -2.
		int high = valuesCount / 3 - 1;

		while (low <= high) {
			int mid = (low + high) >> 1;

			cnt = mid * 3;
			int midVal = values[cnt];

			if (midVal < pos)
				low = mid + 1;
			else if (midVal > pos)
				high = mid - 1;
			else {
				return cnt;
			}
		}
		return -(low + 1);
	}

	private int checkForExpansion(int level) {
		if (level >= off.length) {
			// Grows to twice the requested level, so level 3 on a length-3 array gives length 6;
			// earlier positions are kept.
			int[] nlevels = new int[level * 2];
			System.arraycopy(off, 0, nlevels, 0, off.length);
			off = nlevels;
		}
		return level;
	}

	private int getAttrFaster(short[] arr, int key, int level) {
		if (arr == null) {
			return Integer.MIN_VALUE;
		}
		if (0 == arr.length) {
			return Integer.MIN_VALUE;
		}


		// Scanning resumes at off[level], so at a given nesting level only triples after the
		// previous hit are seen; keys must be asked for in the array's ascending order.
		for (int i = off[level]; i < arr.length; i += 3) {
			if (arr[i] == key) {
				off[level] = i + 3;
				return ShortTableSearch.packPair(arr[i + 1], arr[i + 2]);
			}
		}
		// If the key is not set directly, it is looked up in the style named by key -307, one
		// nesting level deeper, each level keeping its own scan position.
		int styleIndex = ShortTableSearch.findValue(arr, -307);
		if (styleIndex == Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		}

		arr = getStyle(styleIndex);

		return getAttrFaster(arr, key, checkForExpansion(level + 1));
	}

	private int getAttributeFaster(short[] arr, int key) {
		int value = getAttrFaster(arr, key, 0);
		return value == Integer.MIN_VALUE ? AttributeUtil.getDefaultValue(key, editorType, doors) : value;
	}

	private Color getColorFromScheme(Color color, int schemeIndex, AttributeSet2 attrs) {
		// Only scheme indexes 0 to 7 are resolved, using the scheme of the element found at the
		// attribute's start offset.
		if (schemeIndex >= 0 && schemeIndex <= 7 && TextControl.supportsColorScheme(getEditorType())) {
			Element2 ele = (Element2) attrs;
			ComposeElement element = (ComposeElement) doors.getRange(ele.getStartOffset(doors));
			if (element == null) {
				return color;
			}
			int fontColorScheme = getFontColorScheme(element.getAttributes());
			ColorScheme scheme = (ColorScheme) doors.getSysSheet().getCellObject(36, fontColorScheme);
			if (scheme != null) {
				color = scheme.getSchemeValue(schemeIndex);
			}
		}
		return color;
	}

	private float getDefaultLineCharSpan() {
		short[] style = getStyle(0);
		ESimpleAttributeSet set = new ESimpleAttributeSet(style);
		// Type 2 narrows the span by twice the spacing but keeps at least 90% of the zoomed size:
		// size 10, zoom 1, space 1 gives max(8, 9) = 9.
		if (getCharSpaceType(set) == 2) {
			return Math.max(getFontSize(set) * getCharZoom(set) - getCharSpace(set) * 2.0F,
					getFontSize(set) * getCharZoom(set) * 0.9F);
		}
		return getFontSize(set) * getCharZoom(set) + getCharSpace(set) * 2.0F;
	}

	public static int getElementAttrType(Element2 ele) {
		short elementType = ele.getElementType();
		return elementType == 1 ? 268435470 : elementType == 111 ? 268435469 : elementType == 0 ? 268435467 : 268435468;
	}

	private Color getFontColorForView(short[] charAttrs, short[] paraAttrs, boolean flag, boolean checkParaShading,
			boolean reverse, int colorMode) {
		int attribute = getAttribute(charAttrs, paraAttrs, -303);
		// This value marks an automatic colour, which turns white on dark shading or in reverse
		// mode and otherwise follows the theme.
		if (attribute == -2147483647) {
			if (isNeedReverseColor(getCharShading(charAttrs))) {
				return Color.white;
			}
			if (isNeedReverseColor(getCharShading(paraAttrs))) {
				return Color.white;
			}
			if (checkParaShading) {
				if (isNeedReverseColor(getParaShading(paraAttrs))) {
					return Color.white;
				}
			} else if (reverse) {
				return Color.white;
			}
			if (colorMode == 2) {
				return Color.white;
			}
			if (colorMode == 1) {
				return Theme.textColor;
			}
			return Theme.textColor;
		}
		return ColorUtil.toColor(attribute);
	}

	protected static boolean isNormalParaAttribute(int attrIndex) {
		int[] codeTable = DocPropertyTables.codeTableC;
		for (int table = 0; table < codeTable.length; table++) {
			if (attrIndex == codeTable[table]) {
				return true;
			}
		}
		return false;
	}

	protected static boolean isNormalTextAttribute(int attrIndex) {
		int[] codeTable = DocPropertyTables.codeTableA;
		for (int table = 0; table < codeTable.length; table++) {
			if (attrIndex == codeTable[table]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies cell (1, 0) and every column of rows 20 and 19 from sysSheet into lib.
	 */
	public static void moveDocAttrs(DoorsSheet sysSheet, DoorsSheet lib, Document2 doc) {
		ElementUtil.setObject(doc, lib, 1, 0, ElementUtil.getObject(sysSheet, 1, 0));
		int columnCount = sysSheet.getColumnCount(20);
		for (int col = 0; col < columnCount; col++) {
			ElementUtil.setObject(doc, lib, 20, col, ElementUtil.getObject(sysSheet, 20, col));
		}
		columnCount = sysSheet.getColumnCount(19);
		for (int col = 0; col < columnCount; col++) {
			ElementUtil.setObject(doc, lib, 19, col, ElementUtil.getObject(sysSheet, 19, col));
		}
	}

	protected static short[] removeListSequenceOtherAttribute(short[] array) {
		if (array != null && array.length != 0) {
			for (int j = 0; j < array.length; j += 3) {
				// Only the first triple with a key from 16372 to 16380 is removed.
				if (array[j] >= 16372 && array[j] <= 16380) {
					short[] newArray = new short[array.length - 3];
					System.arraycopy(array, 0, newArray, 0, j);
					System.arraycopy(array, j + 3, newArray, j, array.length - 3 - j);
					return newArray;
				}
			}
		}
		return array;
	}

	/**
	 * Returns the sorted key/value triple array with key set to value, or without the key when the
	 * value is Integer.MIN_VALUE or equals the inherited value.
	 */
	private short[] setElementAttribute(short[] elementOtherAttr, short[] oldOtherAttr, int key, int value) {
		if (elementOtherAttr == null) {
			elementOtherAttr = new short[0];
		}
		int elementOldValue = Integer.MIN_VALUE;
		// The inherited value comes from the element's own style (-307), then from oldOtherAttr's
		// style, then from the editor default.
		if (elementOtherAttr.length != 0) {
			int styleIndex = ShortTableSearch.findValue(elementOtherAttr, -307);
			if (styleIndex != Integer.MIN_VALUE) {
				short[] elementStyle = getStyle(styleIndex);
				if (key == -325) {
					float f = getParaSpecialIndentValue(new ESimpleAttributeSet(elementStyle));
					// Indents are stored as hundredths shifted left by one, so 1.5 becomes 150,
					// then 300.
					elementOldValue = ((int) (f * 100)) << 1;
				} else if (key == -327) {
					float f = getParaLeftIndent(new ESimpleAttributeSet(elementStyle));
					elementOldValue = ((int) (f * 100)) << 1;
				} else
					elementOldValue = getAttr(elementStyle, key);
			}
		}
		if (elementOldValue == Integer.MIN_VALUE && oldOtherAttr != null && oldOtherAttr.length != 0) {
			int styleIndex = ShortTableSearch.findValue(oldOtherAttr, -307);
			if (styleIndex != Integer.MIN_VALUE) {
				short[] oldStyle = getStyle(styleIndex);
				if (key == -325) {
					float f = getParaSpecialIndentValue(new ESimpleAttributeSet(oldStyle));
					elementOldValue = ((int) (f * 100)) << 1;
				} else if (key == -327) {
					float f = getParaLeftIndent(new ESimpleAttributeSet(oldStyle));
					elementOldValue = ((int) (f * 100)) << 1;
				} else
					elementOldValue = getAttr(oldStyle, key);
			}
		}

		if (elementOldValue == Integer.MIN_VALUE) {
			elementOldValue = AttributeUtil.getDefaultValue(key, editorType, doors);
		}

		// With isFc set, no value can match the inherited one, so every value is stored
		// explicitly.
		if (isFc) {
			elementOldValue = Integer.MIN_VALUE;
		}

		for (int i = 0; i < elementOtherAttr.length; i += 3) {
			if (elementOtherAttr[i] == key) {
				if (value != Integer.MIN_VALUE) {

					if (key == 16043 || key == 16040 || key == -320 || key == -396 || key == -319 || key == -318
							|| key == -365 || key == -361 || key == -359 || key == -296)

					{

						// These keys hold relative amounts that are merged with the stored value
						// rather than replacing it.
						value = AttributeUtil.mergeRelativeValue(
								ShortTableSearch.packPair(elementOtherAttr[i + 1], elementOtherAttr[i + 2]), value,
								AttributeUtil.getRelativeType(key));
					}

					// The style key -307, and -54 outside simple editors, are kept even when equal
					// to the inherited value.
					if (value != elementOldValue || key == -307
							|| (key == -54 && !TextControl.isSimpleTextType(editorType))) {
						AttributeUtil.putValue(elementOtherAttr, i + 1, value);
						return elementOtherAttr;
					}
				}
				// A left indent equal to the inherited value keeps its existing entry instead of
				// being dropped.
				if (value == elementOldValue && key == -327) {
					return elementOtherAttr;
				}
				short[] newArray = new short[elementOtherAttr.length - 3];
				System.arraycopy(elementOtherAttr, 0, newArray, 0, i);
				System.arraycopy(elementOtherAttr, i + 3, newArray, i, elementOtherAttr.length - 3 - i);
				return newArray;
			}
			// 排序
			if (elementOtherAttr[i] > key) {
				if (value == Integer.MIN_VALUE) {
					return elementOtherAttr;
				}
				if (value == elementOldValue && key != -325 && key != -327 && key != -54)
					return elementOtherAttr;
				short[] newArray = new short[elementOtherAttr.length + 3];
				System.arraycopy(elementOtherAttr, 0, newArray, 0, i);
				newArray[i] = (short) key;
				AttributeUtil.putValue(newArray, i + 1, value);
				System.arraycopy(elementOtherAttr, i, newArray, i + 3, elementOtherAttr.length - i);
				return newArray;
			}
		}
		if (value == Integer.MIN_VALUE && (value != -2147483647 || (key != -303 && key != -299 && key != -287))) {
			return elementOtherAttr;
		}

		if (value == elementOldValue && key != -54) {
			return elementOtherAttr;
		}
		short[] newArray = new short[elementOtherAttr.length + 3];
		System.arraycopy(elementOtherAttr, 0, newArray, 0, elementOtherAttr.length);
		newArray[elementOtherAttr.length] = (short) key;
		AttributeUtil.putValue(newArray, elementOtherAttr.length + 1, value);
		elementOtherAttr = newArray;
		return elementOtherAttr;
	}

	public static void setWPSheetData(Document2 doc, DoorsSheet doorsSheet, int sys_docui, int index,
			Object docUI) {
		// Written only for sheets of app types 1 to 3.
		if (doorsSheet.getAppType() == 1 || (doorsSheet.getAppType() == 2 || doorsSheet.getAppType() == 3)) {
			ElementUtil.setObject(doc, doorsSheet, sys_docui, index,
					docUI);
		}
	}


	public int addAttrToElement(Element2 ele, Element2 prevEle, AttributeSet2 attrs) {
		if (attrs == null) {
			return ele.getAttrsID();
		}
		short[] array = attrs.getAttributes(doors);
		short[][] attrArray = divideAttrs(array);
		array = attrArray[0];
		short[] other = attrArray[1];


		// Key -9 in the incoming set clears the cache first.
		if (AttributeUtil.hasAttr(array, -9)) {
			resetAttrMemory();
		}

		// Cached pool indexes are reused only when there are no extra attributes to merge onto the
		// element.
		if (other == null) {
			for (int i = 0; i < memorySize; i++) {

				if (attrMemory[i][0] == -1) {
					break;

				}

				if (attrMemory[i][0] == ele.getAttrsID()) {
					return attrMemory[i][1];
				}
			}
		}

		int attrSet = addAttribute(ele, prevEle, array);

		if (other != null && other.length != 0) {
			short[] elementOtherAttr = ele.getOtherAttr();
			if (elementOtherAttr == null) {
				elementOtherAttr = new short[0];
			} else {
				// setElementAttribute can write in place, so work on a copy and let setOtherAttr
				// publish the result.
				short[] newArray = new short[elementOtherAttr.length];
				System.arraycopy(elementOtherAttr, 0, newArray, 0, elementOtherAttr.length);
				elementOtherAttr = newArray;
			}
			// Triples are applied from last to first.
			for (int i = other.length - 3; i >= 0; i -= 3) {
				elementOtherAttr = setElementAttribute(elementOtherAttr, null, other[i],
						ShortTableSearch.packPair(other[i + 1], other[i + 2]));
			}
			if (elementOtherAttr != null && elementOtherAttr.length != 0) {

				ele.setOtherAttr(elementOtherAttr);
			} else {

				ele.setOtherAttr(null);
			}

		}
		return attrSet;
	}

	public int addAttrToPool(short[] array, int attrType) {
		return getLib().addAttrSet(array, attrType);
	}

	/**
	 * 在原来的属性中增加属性
	 */
	public short[] addAttrToShortArray(short[] array, AttributeSet2 other) {
		if (array == null) {
			array = new short[0];
		}

		short[] oarray = other.getAttributes(doors);

		short[] result = AttributeUtil.copyAttrs(array);

		for (int i = 0; i < oarray.length; i += 3) {
			short key = oarray[i];
			int value = ShortTableSearch.packPair(oarray[i + 1], oarray[i + 2]);

			int old = ShortTableSearch.findValue(result, key);

			// 考虑包含的相对值的处理
			if (key == 16043 || key == 16040
					|| key == -320 || key == -396 || key == -319
					|| key == -318 || key == -365 || key == -361
					|| key == -359 || key == -296)

			{
				value = AttributeUtil.mergeRelativeValue(old, ShortTableSearch.packPair(oarray[i + 1], oarray[i + 2]),
						AttributeUtil.getRelativeType(key));
			}
			result = AttributeUtil.setAttr(result, key, value);
		}

		return result;
	}

	/**
	 * 在现有属性上增加属性
	 */
	public short[] addAttrToShortArray2(short[] oldAttr, AttributeSet2 newAttr) {
		if (oldAttr == null) {
			oldAttr = new short[0];
		}

		short[] oarray = newAttr.getAttributes(doors);

		short[] result = AttributeUtil.copyAttrs(oldAttr);

		for (int i = 0; i < oarray.length; i += 3) {
			short key = oarray[i];
			int value = ShortTableSearch.packPair(oarray[i + 1], oarray[i + 2]);

			// Unlike addAttrToShortArray, a Integer.MIN_VALUE entry skips the relative merge but
			// is still passed to setValue.
			if (value != Integer.MIN_VALUE) {

				int old = ShortTableSearch.findValue(result, key);

				// 考虑包含的相对值的处理

				if (key == 16043 || key == 16040
						|| key == -320
						|| key == -396 || key == -319 ||

						key == -318 || key == -365 || key == -361 || key == -359 || key == -296)

				{

					value = AttributeUtil.mergeRelativeValue(old, ShortTableSearch.packPair(oarray[i + 1], oarray[i + 2]),
							AttributeUtil.getRelativeType(key));

				}
			}

			result = AttributeUtil.setAttr(result, key, value);

		}

		return result;
	}

	public short[] addAttrToShortArrayForStyle(short[] oldAttr, AttributeSet2 newAttr) {

		return oldAttr;

	}

    public short[] addAttributes(Element2 element, Element2 templet,
                                 short[] attrs) {
        SharedAttrLib lib = doors.getSharedAttrLib();
        short[] pattrs = lib.getAttrs(getElementAttrType(element), element.getAttrsID());
        // A null from the library is treated as an empty set, so an element with no stored
        // attributes still receives the new ones.
        if (pattrs == null) {
            pattrs = new short[0];
        }
        pattrs = AttributeUtil.copyAttrs(pattrs);
        short[] tattrs = null;
        if (templet != null) {
            tattrs = lib.getAttrs(getElementAttrType(templet), templet.getAttrsID());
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
                                listAttrs = AttributeUtil.setAttr(listAttrs, subid, v);
                                break;
                        }
                    }
                    short[] otherAttr = removeListSequenceOtherAttribute(element.getOtherAttr());
                    otherAttr = AttributeUtil.removeAttr(otherAttr, 32735);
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
                    if ((element instanceof ParagraphElement) && (TextControl.isWordType(editorType) || editorType == 12)) {
                        short[] temp = new short[]{-307, 0, 0};
                        for (int j = 0; j < pattrs.length; j += 3) {
                            final short subid = pattrs[j];
                            final int v = ShortTableSearch.packPair(pattrs[j + 1], pattrs[j + 2]);
                            switch (subid) {
                                case -48:
                                case -311:
                                    temp = AttributeUtil.setAttr(temp, subid, v);
                                    break;
                            }
                        }
                        pattrs = temp;
                    } else {
                        // 只保留下列属性
                        short[] temp = new short[0];
                        // A run that carries a hyperlink (32728, the link's column in aux row 30, set
                        // to zero or more) keeps its hyperlink character style (85) below.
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
                                temp = AttributeUtil.setAttr(temp, subid, v);
                            } else if (subid == -276) {
                                temp = AttributeUtil.setAttr(temp, subid, AttributeUtil.getDocDefault(-304, -1, doors));
                            } else if (subid == -307 && enableCSS && v == getStyleIndexByID(85)) {
                                temp = AttributeUtil.setAttr(temp, subid, v);
                            }
                        }
                        pattrs = temp;
                    }
                    otherAttr = removeListSequenceOtherAttribute(element.getOtherAttr());
                    otherAttr = AttributeUtil.removeAttr(otherAttr, 32735);
                    if (otherAttr != null && otherAttr.length != 0 && AttributeUtil.hasAttr(otherAttr, 16428)) {
                        otherAttr = AttributeUtil.removeAttr(otherAttr, 16428);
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
                int styleId = AttributeUtil.getAttr(attr, 16610);
                short[] sattr = getLib()
                        .getAttrs(268435470, styleId);
                if (sattr != null && sattr.length > 0) {
                    int v1 = AttributeUtil.getAttr(sa
                                    .getAttributes(doors),
                            -298);
                    int v2 = AttributeUtil.getAttr(sattr, -298);
                    if (v1 == Integer.MIN_VALUE && v2 != Integer.MIN_VALUE) {
                        // A style value of 1 or 2 maps to the same mode, and any other value
                        // becomes 0. lineType below is copied as a raw byte cast.
                        fontAttr.horizontalMode = (byte) (v2 == 1 ? 1
                                : v2 == 2 ? 2 : 0);
                    }
                    v1 = AttributeUtil.getAttr(sa
                                    .getAttributes(doors),
                            -297);
                    v2 = AttributeUtil.getAttr(sattr, -297);
                    if (v1 == Integer.MIN_VALUE && v2 != Integer.MIN_VALUE) {
                        fontAttr.verticalMode = (byte) (v2 == 1 ? 1
                                : v2 == 2 ? 2 : 0);
                    }
                    v1 = AttributeUtil.getAttr(sa
                                    .getAttributes(doors),
                            -295);
                    v2 = AttributeUtil.getAttr(sattr, -295);
                    if (v1 == Integer.MIN_VALUE && v2 != Integer.MIN_VALUE) {
                        fontAttr.wrapMode = (byte) (v2 == 2 ? 2 : v2 == 1 ? 1
                                : 0);
                    }
                    v1 = AttributeUtil.getAttr(sa
                                    .getAttributes(doors),
                            -301);
                    v2 = AttributeUtil.getAttr(sattr, -301);
                    if (v1 == Integer.MIN_VALUE && v2 != Integer.MIN_VALUE) {
                        fontAttr.lineType = (byte) v2;
                    }
                    v1 = AttributeUtil.getAttr(sa
                                    .getAttributes(doors),
                            -299);
                    v2 = AttributeUtil.getAttr(sattr, -299);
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
            ElementUtil.setObject(this.doors,
                    this.doors.getAuxSheet(),
                    50,
                    bindOffs, ss);
            ElementUtil.setObject(this.doors,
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
        ElementUtil.setObject(doors, doors.getAuxSheet(),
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

	/**
	 * Swaps editorType only for this call and restores it in finally, even if filling throws. Both
	 * overloads lock this instance, so no other caller sees the borrowed type.
	 */
	public synchronized void fillPageAttrForView(AttrFilter attrFilter, int type, AttributeSet2 attrSet, LayoutState layoutState) {
		int old = this.editorType;
		try {
			this.editorType = type;
			fillPageAttrForView(attrFilter, attrSet, layoutState);
		} finally {
			this.editorType = old;
		}
	}

	public synchronized void fillPageAttrForView(AttrFilter attrFilter, AttributeSet2 attrSet, LayoutState layoutState) {
		// Document-level values are filled first. If attrSet or its attributes are null, the state
		// keeps these defaults and nothing else is set.
		layoutState.reset();

		layoutState.pageType = (byte)AttributeUtil.getDocDefault(-363, editorType, doors);
		int sectionPageType = AttributeUtil.getDocDefault(-365, editorType, doors);
		// Bit 0 is the title page and bit 1 is odd/even pages. For example, 3 sets both flags and
		// 2 sets only oddEvenPage.
		layoutState.titlePageFlag = (sectionPageType & 1) == 1;
		layoutState.oddEvenPage = (sectionPageType & 2) == 2;
		layoutState.sectionAlign = (byte)AttributeUtil.getDocDefault(-333, editorType, doors);

		if (attrSet == null) {
			return;
		}

		short[] sectAttrs = attrSet.getAttributes(doors);
		if(sectAttrs == null) return;

		if (attrFilter.oddEvenPage) {
			// When the filter asks for it, oddEvenPage comes from here. The -365 case below only
			// updates titlePageFlag.
			layoutState.oddEvenPage = getSectionOddEvenPage((AttributeSet2)doors);
		}

		layoutState.noEndNote = isNoEndNote(sectAttrs);
		short[] paperSize = null;
		short[] docMargin = null;
		short[] docGrid = null;
		// 属性数组按 (键, 值高位, 值低位) 三个一组存放
		for (int i=0;i < sectAttrs.length; i+=3) {
			short c = sectAttrs[i];
			switch (c) {
				case -365:
					// The value is packed from the high and low shorts of the triple.
					int head = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					if (attrFilter.titlePage) {
						layoutState.titlePageFlag = (head & 1) == 1;
					}
					break;
				case -363: // 页面的类型
					if (attrFilter.pageType) {
						layoutState.pageType =
								(byte)ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					}
					break;
				case -361:
					if(attrFilter.verticalText){
						int nFlag = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
						layoutState.verticalFlag = nFlag & 1;
					}
					break;
				case -357: // 排版字符、行网格
					int nv2 = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					if (attrFilter.gridFlag) {
						// Bits 2 and up hold the grid flag, bit 1 the alignment and bit 0 the
						// shadow. For example, 6 gives gridFlag 1, align true and shadow false.
						layoutState.gridFlag = (byte)(nv2 >> 2);
					}
					if(attrFilter.gridAlign) {
						layoutState.gridAlignFlag = (nv2 & 2) == 2;
					}
					if(attrFilter.gridShadow) {
						layoutState.gridShadowFlag = (nv2 & 1) == 1;
					}
					break;
				case 90: // 字符、行网格
					int attr = ShortTableSearch.packPair(sectAttrs[i+1], sectAttrs[i+2]);
					// A negative index means there is no stored object. docGrid stays null, the
					// same value the getters get when the filter is off.
					if (attr >= 0) {
						docGrid = (short[])getObject(536870963, attr);
					}
					break;
				case 100:
					// Inside the switch, continue moves to the next triple, so i still advances by
					// 3 just as with break.
					if (!attrFilter.columnWidths)
						continue;
					int cw = ShortTableSearch.packPair(sectAttrs[i+1], sectAttrs[i+2]);
					if (cw >= 0) {
						float[] cws = (float[]) getObject(536870968, cw);
						// The widths are scaled into a new array, so the array returned by
						// getObject is left unscaled.
						float[] f = new float[cws.length];
						int j=0;
						while (j < cws.length) {
							f[j] = cws[j] * Units.scale;
							j++;
						}
						layoutState.columnWidths = f;
					}
					break;
				case 101:
					if (attrFilter.columnSpacings) {
						int nSets = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
						if (nSets >= 0) {
							float[] cw2 = (float[]) getObject(536870968, nSets);
							float[] f = new float[cw2.length];
							int j = 0;
							while (j < cw2.length) {
								f[j] = cw2[j] * Units.scale;
								j++;
							}
							layoutState.columnSpacings = f;
						}
					}
					break;
				case 113: // 页边距
					int v = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					if (v >= 0) {
						docMargin = (short[])getObject(536870964, v);
					}
					break;
				case 114: // 纸张大小
					int attrIndex = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					if (attrIndex >= 0) {
						paperSize = (short[])getObject(536870965, attrIndex);
					}
					break;
				case -351:
					int bo = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					if (attrFilter.pageBorder) {
						layoutState.borderFlag = (bo & 1) == 1;
					}
					break;
				case -350:
					if(attrFilter.charSpacing) {
						layoutState.charSpacing = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					}
					break;
				case -349:
					if(attrFilter.charScale) {
						// The stored value is a percentage, so 150 becomes 1.5. The 100F keeps the
						// division from truncating to 1.
						layoutState.charScale = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2])/100F;
					}
					break;
				case -348:
					if (attrFilter.charPitch) {
						layoutState.charPitch = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					}
					break;
				default:
					break;
			}
		}
		if(attrFilter.sectionAlign){
			layoutState.sectionAlign = (byte)getSectionAlignType(sectAttrs);
		}
		// Every length is multiplied by Units.scale. When a filter flag is off, the getter
		// receives null instead of the section's array.
		layoutState.paperHeight = (attrFilter.paperHeight ? getPaperHeight(paperSize) : getPaperHeight(null)) * Units.scale;
		layoutState.paperWidth = (attrFilter.paperWidth ? getPaperWidth(paperSize) : getPaperWidth(null)) * Units.scale;
		layoutState.topMargin = (attrFilter.topMargin ? getAboveMargin(docMargin) : getAboveMargin(null)) * Units.scale;
		layoutState.bottomMargin = (attrFilter.bottomMargin ? getBelowMargin(docMargin) : getBelowMargin(null)) * Units.scale;
		layoutState.leftMargin = (attrFilter.leftMargin ? getLeftMargin(docMargin) : getLeftMargin(null)) * Units.scale;
		layoutState.rightMargin = (attrFilter.rightMargin ? getRightMargin(docMargin) : getRightMargin(null)) * Units.scale;
		layoutState.headerSpace = (attrFilter.headerSpace ? getHeaderSpace(docMargin) : getHeaderSpace(null)) * Units.scale;
		layoutState.footerSpace = (attrFilter.footerSpace ? getFooterSpace(docMargin) : getFooterSpace(null)) * Units.scale;
		// When the filter is off, bindingPosition falls back to the document attribute.
		// multiPageType and volumePageCount use defaultValue instead, which never reads doors.
		layoutState.bindingPosition = (byte)(attrFilter.bindingPosition ? getBindingLinePosition((AttributeSet2)doors) : AttributeUtil.getDocDefault(-42, editorType, doors));
		layoutState.bindingMargin = (attrFilter.bindingMargin ? getBindingLine(docMargin) : getBindingLine(null)) * Units.scale;
		layoutState.multiPageType = (byte)(attrFilter.multiPageType ? getMultiPageType((AttributeSet2)doors) : AttributeUtil.getDefaultValue(-38, editorType));
		layoutState.volumePageCount = (byte)(attrFilter.volumePageCount ? getVolumePageCount((AttributeSet2)doors) : AttributeUtil.getDefaultValue(-37, editorType));
		layoutState.gridType = (byte)(attrFilter.gridType ? getGridType(docGrid) : getGridType(null));
		layoutState.lineCharSpan = (attrFilter.lineCharSpan ? getLineCharSpan(docGrid) : getLineCharSpan(null)) * Units.scale;
		layoutState.lineCharCount = (short)(attrFilter.lineCharCount ? getLineCharCount(docGrid) : getLineCharCount(null));
		float less = 0.0f;
		if(attrFilter.pageLineSpan){
			  less = getPageLineSpan(docGrid);
			  // Float.MIN_VALUE is the smallest positive float, not a negative one. Here it is
			  // stored as a span of 0.
			  if(less == Float.MIN_VALUE){
				  layoutState.pageLineSpan = 0*Units.scale;
			  }else{
			  layoutState.pageLineSpan = less * Units.scale;
			  }
		  }else{
		      float f  = getPageLineSpan(null) ;
		      layoutState.pageLineSpan = f * Units.scale;
		  }
		layoutState.pageLineCount = (short)(attrFilter.pageLineCount ? getPageLineCount(docGrid) : getPageLineCount(null));
		layoutState.marginDirection = (byte)(attrFilter.marginDirection ? getMarginDirection(docMargin) : getMarginDirection(null));
		layoutState.direction = (byte)(attrFilter.direction ? getDirection(sectAttrs) : AttributeUtil.getDocDefault(-8, editorType, doors));
		layoutState.textDirection = (byte)(attrFilter.textDirection ? getTextDirection(sectAttrs) : AttributeUtil.getDocDefault(-362, editorType, doors));
		// 下面四个值是从sectAttrs中解析的属性
		layoutState.columnCount = getAttribute(sectAttrs, -386);
		layoutState.columnSpace = getAttribute(sectAttrs, -385);
		layoutState.columnBreak = getAttribute(sectAttrs, -384);
		layoutState.columnLine = getAttribute(sectAttrs, -382);

		// borderStyle is created only when at least one side has a border. An existing one is
		// reused, and each side that is absent is set to null.
		if (attrFilter.sectionBorder && (getSectAboveBorder(sectAttrs) != null || getSectBelowBorder(sectAttrs) != null
				|| getSectLeftBorder(sectAttrs) != null || getSectRightBorder(sectAttrs) != null)) {
			if(layoutState.borderStyle == null)
				layoutState.borderStyle = new ChartStyle();
			layoutState.borderStyle.aboveBorder = getSectAboveBorder(sectAttrs);
			layoutState.borderStyle.belowBorder = getSectBelowBorder(sectAttrs);
			layoutState.borderStyle.leftBorder = getSectLeftBorder(sectAttrs);
			layoutState.borderStyle.rightBorder = getSectRightBorder(sectAttrs);

			if (layoutState.borderStyle.aboveBorder != null) {
				layoutState.borderStyle.aboveLineType = getBorderLineType(layoutState.borderStyle.aboveBorder);
				layoutState.borderStyle.aboveColor = getBorderColor(layoutState.borderStyle.aboveBorder);
				if (layoutState.borderStyle.aboveColor == null) {
					// A border with no color is drawn in the theme shadow color.
					layoutState.borderStyle.aboveColor = Theme.shadowColor;
				}
				layoutState.borderStyle.aboveWidth = getBorderWidth(layoutState.borderStyle.aboveBorder) * Units.scale;
			}
			if (layoutState.borderStyle.belowBorder != null) {
				layoutState.borderStyle.belowLineType = getBorderLineType(layoutState.borderStyle.belowBorder);
				layoutState.borderStyle.belowColor = getBorderColor(layoutState.borderStyle.belowBorder);
				if (layoutState.borderStyle.belowColor == null) {
					layoutState.borderStyle.belowColor = Theme.shadowColor;
				}
				layoutState.borderStyle.belowWidth = getBorderWidth(layoutState.borderStyle.belowBorder) * Units.scale;
			}
			if (layoutState.borderStyle.leftBorder != null) {
				layoutState.borderStyle.leftLineType = getBorderLineType(layoutState.borderStyle.leftBorder);
				layoutState.borderStyle.leftColor = getBorderColor(layoutState.borderStyle.leftBorder);
				if (layoutState.borderStyle.leftColor == null) {
					layoutState.borderStyle.leftColor = Theme.shadowColor;
				}
				layoutState.borderStyle.leftWidth = getBorderWidth(layoutState.borderStyle.leftBorder) * Units.scale;
			}
			if (layoutState.borderStyle.rightBorder != null) {
				layoutState.borderStyle.rightLineType = getBorderLineType(layoutState.borderStyle.rightBorder);
				layoutState.borderStyle.rightColor = getBorderColor(layoutState.borderStyle.rightBorder);
				if (layoutState.borderStyle.rightColor == null) {
					layoutState.borderStyle.rightColor = Theme.shadowColor;
				}
				layoutState.borderStyle.rightWidth = getBorderWidth(layoutState.borderStyle.rightBorder) * Units.scale;
			}

			// Distances and flags are updated only when border settings exist. Otherwise the
			// values already in borderStyle remain.
			short[] sb = getBorderSetting(sectAttrs);
			if (sb != null) {
				layoutState.borderStyle.legendType = getBorderDistanceFrom(sb);
				layoutState.borderStyle.distanceTop = getBorderDistanceTop(sb, false) * Units.scale;
				layoutState.borderStyle.distanceBottom = getBorderDistanceBottom(sb, false) * Units.scale;
				layoutState.borderStyle.distanceLeft = getBorderDistanceLeft(sb, false) * Units.scale;
				layoutState.borderStyle.distanceRight = getBorderDistanceRight(sb, false) * Units.scale;
				layoutState.borderStyle.applyToFirstPage = getBorderApplyToFirstPage(sb);
				layoutState.borderStyle.applyToOtherPage = getBorderApplyToOtherPage(sb);
				layoutState.borderStyle.inFront = getBorderIsInFront(sb);
				layoutState.borderStyle.hasShadow = getBorderHasShadow(sb);
			}
			layoutState.borderStyle.alignWithTableSection = getBorderAlignWithTableSection((AttributeSet2)doors);
			layoutState.borderStyle.surroundFooter = getBorderIsSurroundFooter((AttributeSet2)doors);
			layoutState.borderStyle.surroundHeader = getBorderIsSurroundHeader((AttributeSet2)doors);
		}
		layoutState.titlePosition = (byte)(attrFilter.titlePosition ? getSectionTitlePosition(sectAttrs) : AttributeUtil.getDefaultValue(-2, editorType));
		// Any column count forces gridFlag to 1, overriding what -357 set above.
		if (layoutState.columnCount > 0) {
			layoutState.gridFlag = 1;
		} else if (layoutState.gridFlag > 1) {
			boolean gridShadow = layoutState.gridShadowFlag;
		}
	}

	/**
	 * 计算段落属性，用于手机阅读器
	 */
	public void fillParaAttrForPhoneView(AttributeSet2 attr, ViewSpan layoutState) {
		// Uses the static attrFilter, which is shared by every instance.
		fillParaAttrForPhoneView(attrFilter, attr, layoutState);
	}

            /**
             * 将doors的属性找出来填充给当前行视图对象
             */
            public void fillParaAttrForPhoneView(AttrFilter filter, AttributeSet2 parent, ViewSpan view) {
                // This runs before the null check, as in fillParaAttrForView, so a paragraph with
                // no attributes still gets the reset.
                view.reset();
                for (int i = 0; i < off.length; i++) {
                    off[i] = 0;
                }

                short[] att = parent.getAttributes(this.doors);
                if(att == null) {
                    return;
                }

                // 段落对齐方式
                byte align = (byte)(filter.useAlign?getAttributeFaster(att, -329):AttributeUtil.q(-329, this.editorType, this.doors));
                view.alignment = align;
                view.noSpaceBetweenSamePara = this.isNoSpaceBetweenSamePara(att);

                // 首行缩进方式
                byte firstLineStyle = (byte)(filter.useFirstLineStyle?getAttributeFaster(att, -328):AttributeUtil.getDefaultValue(-328, this.editorType));
                view.firstLineStyle = firstLineStyle;

                // 首行缩进值
                int firstLineIndent = (filter.useRightIndent?getAttributeFaster(att, -326):AttributeUtil.getDefaultValue(-326, this.editorType)) >> 1;
                view.rightIndent = (firstLineIndent / 100f) * Units.b;
                // 段前间距
                boolean docNotUseHtmlParaAutoSpace = !isDocNotUseHtmlParaAutoSpace((AttributeSet2)doors);
                int beforeAdvance;
                if(filter.useBeforeSpace){
                    view.beforeSpaceAuto = getParaIsBeforeSpaceAuto(att);
                    if (view.beforeSpaceAuto) {
                        // These constants are already in the post-shift unit: 1400 gives 14.0 *
                        // Units.b and 500 gives 5.0 * Units.b.
                        beforeAdvance = docNotUseHtmlParaAutoSpace ? 1400 : 500;
                    } else {
                        // The stored value is halved and negatives are clamped to zero; the
                        // fallback branch below is not clamped.
                        beforeAdvance = getAttributeFaster(att, -324) >> 1;
                        if (beforeAdvance < 0)
                            beforeAdvance = 0;
                    }
                }else{
                    beforeAdvance = AttributeUtil.getDefaultValue(-324, this.editorType)>>1;
                }
                boolean autoBef = view.beforeSpaceAuto;
                view.spaceBefore = (beforeAdvance / 100f) * Units.b;

                int afterAdvance;
                if(filter.useAfterSpace){
                    view.afterSpaceAuto = getParaIsAfterSpaceAuto(att);
                    if (view.afterSpaceAuto) {
                        afterAdvance = docNotUseHtmlParaAutoSpace ? 1400 : 500;
                    } else {
                        afterAdvance = getAttributeFaster(att, -323) >> 1;
                        if (afterAdvance < 0)
                            afterAdvance = 0;
                    }
                }else{
                    afterAdvance = AttributeUtil.getDefaultValue(-323, this.editorType)>>1;
                }
                boolean autoAft = view.afterSpaceAuto;
                view.spaceAfter = (afterAdvance / 100f) * Units.b;

                // 行距类型
                view.lineSpacingRule = (byte) (filter.useLineSpacingRule?getAttributeFaster(att, -322):AttributeUtil.getDefaultValue(-322, this.editorType));

                // 行距大小
                int interval = filter.useLineSpacing?getAttributeFaster(att, -321):AttributeUtil.getDefaultValue(-321, this.editorType);

                // Type 5 keeps the interval as a ratio; other types are scaled by Units.b, the
                // same rule as in fillParaAttrForView.
                view.lineSpacing = view.lineSpacingRule==5 ? (interval / 100f) : (interval / 100f) * Units.b;

                // 段落属性
                int paraAttr = getAttributeFaster(att, -320);

                // 防止段落内分页
                view.autoFitRightIndent = filter.useAutoFitRightIndent ? (paraAttr &  0x02) == 0x02 : (AttributeUtil.getDefaultValue(-320, this.editorType) & 0x02) == 0x02;



                // 不允许匝行
                view.snapToGrid = filter.useSnapToGrid ? (paraAttr & 0x04) == 0x04 : (AttributeUtil.getDefaultValue(-320, this.editorType) & 0x04) == 0x04;
                // filter.forceSnapToGrid forces view.snapToGrid to true whatever the paragraph bit says.
                if(filter.forceSnapToGrid){
                    view.snapToGrid = true;
                }

                // 允许添加行号
                paraAttr = getAttributeFaster(att, -319);

                // 在段落前分页
                view.pageBreakBefore = filter.usePageBreakBefore ? isNewPageBeforePara(att) : (AttributeUtil.getDefaultValue(-319, this.editorType) & 0x08) == 0x08;
                // 禁止段落中单词分离
                view.noWordSplit = filter.useNoWordSplit ? isNoDispartWord(att) : (AttributeUtil.getDefaultValue(-319, this.editorType) & 0x20) == 0x20;
                // 段落内不分页
                view.keepTogether = filter.useKeepTogether ? isNoNewPageInPara(att) : (AttributeUtil.getDefaultValue(-319, this.editorType) & 0x02) == 0x02;
                // 与下段同页
                view.keepWithNext = filter.useKeepWithNext ? isInSamePageWithNextPara(att) : (AttributeUtil.getDefaultValue(-319, this.editorType) & 0x04) == 0x04;
                // 不添加行号标记
                view.noLineNumber = filter.useNoLineNumber ? isNoLinenumber(att) : (AttributeUtil.getDefaultValue(-319, this.editorType) & 0x10) == 0x10;
                // 孤立段落控制
                view.widowControl = filter.useWidowControl ? isIsolatedParaControl(att) : (AttributeUtil.getDefaultValue(-319, this.editorType) & 0x01) == 0x01;

                view.chineseAlign = (byte) (filter.useChineseAlign?getAttributeFaster(att, -317):AttributeUtil.getDefaultValue(-317, this.editorType));
                // 编号
                int id;
                if(filter.useTabs){
                    id = getAttributeFaster(att, 145);
                }else{
                    id = AttributeUtil.getDefaultValue(145, this.editorType);
                }
                short[] numbering = id>=0?(short[])getObject(536870969, id):null;
                if (numbering == null) {
                    view.tabCount = 0;
                    view.tabPositions = null;
                    view.tabTypes = null;
                    view.tabLeaders = null;
                }

                //段落文字方向
                if(filter.useDirection){
                    view.direction = (byte)getDirection(att);
                }else{
                    AttributeUtil.q(-8, this.editorType, this.doors);
                }

                //左缩进
                view.leftIndent = ((filter.useLeftIndent?getParaLeftIndent(att):(AttributeUtil.getDefaultValue(-327, this.editorType) / 100.0f)) * Units.b) ;
                view.leftIndent = 0;
                //特殊缩进
                view.specialIndentType = filter.useSpecialIndentType ? (byte) getParaSpecialIndentType(att) : 0;
                // This reset exists only in the phone variant: a first-line style of 0 always
                // overrides the special indent type taken from the filter.
                if (view.firstLineStyle == 0) // 首行缩进方式为0（无缩进）
                    view.specialIndentType = 0; // 特殊缩进方式为0（无缩进）
                // As in fillParaAttrForView, only the fallback is divided by 100, not the filter.useSpecialIndentValue
                // value.
                view.specialIndentValue = (filter.useSpecialIndentValue ? getParaSpecialIndentValue(att) : (this.editorType == 8 ? getPGDefaulthangingSpace(att) : 0)  / 100.0f) * Units.b;

                //边框  计算边框

                //段落边框
                if(filter.useBorders && (getParaAboveBorder(att) != null || getParaBelowBorder(att) != null
                        || getParaLeftBorder(att) != null || getParaRightBorder(att) != null
                        || getParaCentreBorder(att) != null)){
                    // view.borders is reused when present, so sides with no border keep their earlier
                    // values.
                    if(view.borders == null)
                        view.borders = new emo.commonobj.ChartStyle();
                    view.borders.xValues = getParaAboveBorder(att);
                    view.borders.yValues = getParaBelowBorder(att);
                    view.borders.zValues = getParaLeftBorder(att);
                    view.borders.labels = getParaRightBorder(att);
                    view.borders.errorValues = getParaCentreBorder(att);

                    if(view.borders.xValues != null){
                        view.borders.mode = getBorderLineType(view.borders.xValues);
                        view.borders.lineColor = getBorderColor(view.borders.xValues);
                        if(view.borders.lineColor == null)
                            view.borders.lineColor = emo.ebeans.Theme.shadowColor;
                        view.borders.lineWidth = getBorderWidth(view.borders.xValues) * Units.b;
                    }
                    if(view.borders.yValues != null){
                        view.borders.lineType = getBorderLineType(view.borders.yValues);
                        view.borders.fillColor = getBorderColor(view.borders.yValues);
                        if(view.borders.fillColor == null)
                            view.borders.fillColor = emo.ebeans.Theme.shadowColor;
                        view.borders.fillWidth = getBorderWidth(view.borders.yValues) * Units.b;
                    }
                    if(view.borders.zValues != null){
                        view.borders.fillType = getBorderLineType(view.borders.zValues);
                        view.borders.shadowColor = getBorderColor(view.borders.zValues);
                        if(view.borders.shadowColor == null)
                            view.borders.shadowColor = emo.ebeans.Theme.shadowColor;
                        view.borders.shadowWidth = getBorderWidth(view.borders.zValues) * Units.b;
                    }
                    if(view.borders.labels != null){
                        view.borders.shadowType = getBorderLineType(view.borders.labels);
                        view.borders.textColor = getBorderColor(view.borders.labels);
                        if(view.borders.textColor == null)
                            view.borders.textColor = emo.ebeans.Theme.shadowColor;
                        view.borders.textWidth = getBorderWidth(view.borders.labels) * Units.b;
                    }
                    if(view.borders.errorValues != null){
                        view.borders.titleType = getBorderLineType(view.borders.errorValues);
                        view.borders.axisColor = getBorderColor(view.borders.errorValues);
                        if(view.borders.axisColor == null)
                            view.borders.axisColor = emo.ebeans.Theme.shadowColor;
                        view.borders.axisWidth = getBorderWidth(view.borders.errorValues) * Units.b;
                    }
                    short[] borderSetting = getBorderSetting(att);
                    if(borderSetting != null){
                        view.borders.marginTop = this.getBorderDistanceTop(borderSetting, true) * Units.b;
                        view.borders.marginLeft = this.getBorderDistanceBottom(borderSetting, true) * Units.b;
                        view.borders.marginRight = this.getBorderDistanceLeft(borderSetting, true) * Units.b;
                        view.borders.marginBottom = this.getBorderDistanceRight(borderSetting, true) * Units.b;
                        view.borders.enabled = getBorderHasShadow(borderSetting);
                    }
                }



                view.reverseColor = false;
                // 底纹
                if (filter.useShading) {
                    view.shading = getParaShading(att);
                } else {
                    view.shading = null;
                }
                // d0, e0 and f0 change only when shading is present.
                if (view.shading != null) {
                    view.shadingBackground = getShadingBackground(view.shading);
                    view.shadingForeground = getShadingForeground(view.shading);
                    view.shadingIndex = getShadingIndex(view.shading);
                    view.reverseColor = isNeedReverseColor(view.shadingBackground, view.shadingForeground, view.shadingIndex);
                }

                // 允许西文在单词中间换行
                view.allowWordBreak = filter.useWordBreak ? isAllowEnglishNewLineInWord(att) : (AttributeUtil.getDefaultValue(-318, this.editorType) & 2) == 2;
                // 行首标点压缩
                view.compressLineStartPunctuation = filter.useLineStartCompress ? isAllowLineStartPuncuationCompress(att) : (AttributeUtil.getDefaultValue(-318, this.editorType) & 0x08) == 0x08;
                // 句首符号允许溢出行尾
                view.allowPunctuationOverflow = filter.usePunctuationOverflow ? isAllowPunctuationOverflow(att) : (AttributeUtil.getDefaultValue(-318, this.editorType) & 0x04) == 0x04;
                // 自动调整中文与数字间的空格
                view.autoSpaceCnNumber = filter.useCnNumberSpace ? isAutoFitChineseNumberSpace(att) : (AttributeUtil.getDefaultValue(-318, this.editorType) & 0x20) == 0x20;
                // 自动调整中英文间的空格
                view.autoSpaceCnEn = filter.useCnEnSpace ? isAutoFitChineseEnglishSpace(att) : (AttributeUtil.getDefaultValue(-318, this.editorType) & 0x10) == 0x10;

                // 按字符首尾控制
                if(filter.useStartEndChar){
                    view.controlStartEndChar = isControlStartEndChar(att);
                }
                // 绕排标记
                view.textWrap = this.isNeedRaoPai(att);
            }

    /**
     * This overload reads with the shared static attrFilter.
     */
    public void fillParaAttrForView(AttributeSet2 parent, ViewSpan view){
        fillParaAttrForView(attrFilter, parent, view);
    }

    /**
     * 将doors的属性找出来填充给当前行视图对象
     */
    public void fillParaAttrForView(AttrFilter filter, AttributeSet2 parent, ViewSpan view) {
        // This runs before the null check, so even a paragraph with no attributes leaves the view
        // after view.reset() with off all zeros.
        view.reset();
        for (int i = 0; i < off.length; i++) {
            off[i] = 0;
        }

        short[] att = parent.getAttributes(this.doors);
        // A null attribute array ends the fill early; none of the fields below are assigned.
        if(att == null) {
            return;
        }

        // 段落对齐方式
        byte align = (byte)(filter.useAlign?getAttributeFaster(att, -329):AttributeUtil.q(-329, this.editorType, this.doors));
        // Alignment falls back through AttributeUtil.q with the document, unlike most fallbacks
        // here, which use AttributeUtil.p with editorType only.
        view.alignment = align;
        view.noSpaceBetweenSamePara = this.isNoSpaceBetweenSamePara(att);

        // 首行缩进方式
        byte firstLineStyle = (byte)(filter.useFirstLineStyle?getAttributeFaster(att, -328):AttributeUtil.getDefaultValue(-328, this.editorType));
        view.firstLineStyle = firstLineStyle;

        // 首行缩进值
        int firstLineIndent = (filter.useRightIndent?getAttributeFaster(att, -326):AttributeUtil.getDefaultValue(-326, this.editorType)) >> 1;
        // The stored value is halved, then divided by 100 and scaled. Example: 400 gives 200, so
        // 2.0 * Units.b.
        view.rightIndent = (firstLineIndent / 100f) * Units.b;

        // 段前间距
        boolean docNotUseHtmlParaAutoSpace = !isDocNotUseHtmlParaAutoSpace((AttributeSet2)doors);
        int beforeAdvance;
        // When filter.useBeforeSpace is false, view.beforeSpaceAuto is not assigned here and keeps whatever it held after
        // view.reset().
        if(filter.useBeforeSpace){
            view.beforeSpaceAuto = getParaIsBeforeSpaceAuto(att);
            if (view.beforeSpaceAuto) {
                // The auto constants skip the halving, so they are already in the post-shift unit:
                // 1400 gives 14.0 * Units.b and 500 gives 5.0 * Units.b. The 1400 branch is taken
                // when isDocNotUseHtmlParaAutoSpace returns false, since the local holds its
                // negation.
                beforeAdvance = docNotUseHtmlParaAutoSpace ? 1400 : 500;
            } else {
                // The stored value is halved, then a negative value from the document is clamped
                // to zero. The fallback branch is halved but not clamped. Example: stored 480
                // gives 240, so 2.4 * Units.b.
                beforeAdvance = getAttributeFaster(att, -324) >> 1;
                if (beforeAdvance < 0)
                    beforeAdvance = 0;
            }
        }else{
            beforeAdvance = AttributeUtil.getDefaultValue(-324, this.editorType)>>1;
        }
        boolean autoBef = view.beforeSpaceAuto;
        view.spaceBefore = (beforeAdvance / 100f) * Units.b;

        int afterAdvance;
        // When filter.useAfterSpace is false, view.afterSpaceAuto is not assigned here and keeps whatever it held after
        // view.reset().
        if(filter.useAfterSpace){
            view.afterSpaceAuto = getParaIsAfterSpaceAuto(att);
            if (view.afterSpaceAuto) {
                afterAdvance = docNotUseHtmlParaAutoSpace ? 1400 : 500;
            } else {
                afterAdvance = getAttributeFaster(att, -323) >> 1;
                if (afterAdvance < 0)
                    afterAdvance = 0;
            }
        }else{
            afterAdvance = AttributeUtil.getDefaultValue(-323, this.editorType)>>1;
        }
        boolean autoAft = view.afterSpaceAuto;
        view.spaceAfter = (afterAdvance / 100f) * Units.b;

        // 行距类型
        view.lineSpacingRule = (byte) (filter.useLineSpacingRule?getAttributeFaster(att, -322):AttributeUtil.getDefaultValue(-322, this.editorType));

        // 行距大小
        int interval = filter.useLineSpacing?getAttributeFaster(att, -321):AttributeUtil.getDefaultValue(-321, this.editorType);

        // Spacing type 5 keeps the interval as a plain ratio, e.g. 150 becomes 1.5; every other
        // type is scaled by Units.b. Unlike the paragraph spacings, the interval is not halved
        // first.
        view.lineSpacing = view.lineSpacingRule==5 ? (interval / 100f) : (interval / 100f) * Units.b;

        // 段落属性
        int paraAttr = getAttributeFaster(att, -320);

        // 防止段落内分页
        view.autoFitRightIndent = filter.useAutoFitRightIndent ? (paraAttr &  0x02) == 0x02 : (AttributeUtil.getDefaultValue(-320, this.editorType) & 0x02) == 0x02;



        // 不允许匝行
        view.snapToGrid = filter.useSnapToGrid ? (paraAttr & 0x04) == 0x04 : (AttributeUtil.getDefaultValue(-320, this.editorType) & 0x04) == 0x04;
        // filter.forceSnapToGrid forces view.snapToGrid to true, overriding both the paragraph bit and the default.
        if(filter.forceSnapToGrid){
            view.snapToGrid = true;
        }

        // 允许添加行号
        paraAttr = getAttributeFaster(att, -319);

        // 在段落前分页
        view.pageBreakBefore = filter.usePageBreakBefore ? isNewPageBeforePara(att) : (AttributeUtil.getDefaultValue(-319, this.editorType) & 0x08) == 0x08;
        // 禁止段落中单词分离
        view.noWordSplit = filter.useNoWordSplit ? isNoDispartWord(att) : (AttributeUtil.getDefaultValue(-319, this.editorType) & 0x20) == 0x20;
        // 段落内不分页
        view.keepTogether = filter.useKeepTogether ? isNoNewPageInPara(att) : (AttributeUtil.getDefaultValue(-319, this.editorType) & 0x02) == 0x02;
        // 与下段同页
        view.keepWithNext = filter.useKeepWithNext ? isInSamePageWithNextPara(att) : (AttributeUtil.getDefaultValue(-319, this.editorType) & 0x04) == 0x04;
        // 不添加行号标记
        view.noLineNumber = filter.useNoLineNumber ? isNoLinenumber(att) : (AttributeUtil.getDefaultValue(-319, this.editorType) & 0x10) == 0x10;
        // 孤立段落控制
        view.widowControl = filter.useWidowControl ? isIsolatedParaControl(att) : (AttributeUtil.getDefaultValue(-319, this.editorType) & 0x01) == 0x01;

        view.chineseAlign = (byte) (filter.useChineseAlign?getAttributeFaster(att, -317):AttributeUtil.getDefaultValue(-317, this.editorType));
        // 编号
        int id;
        if(filter.useTabs){
            id = getAttributeFaster(att, 145);
        }else{
            id = AttributeUtil.getDefaultValue(145, this.editorType);
        }
        // Only non-negative ids are looked up. When no numbering is found, the four numbering
        // fields are cleared; when one is found, they are not set here.
        short[] numbering = id>=0?(short[])getObject(536870969, id):null;
        if (numbering == null) {
            view.tabCount = 0;
            view.tabPositions = null;
            view.tabTypes = null;
            view.tabLeaders = null;
        }

        //段落文字方向
        if(filter.useDirection){
            view.direction = (byte)getDirection(att);
        }else{
            AttributeUtil.q(-8, this.editorType, this.doors);
        }

        //左缩进
        view.leftIndent = ((filter.useLeftIndent?getParaLeftIndent(att):(AttributeUtil.getDefaultValue(-327, this.editorType) / 100.0f)) * Units.b) ;

        //特殊缩进
        view.specialIndentType = filter.useSpecialIndentType ? (byte) getParaSpecialIndentType(att) : 0;
        // Operator precedence divides only the fallback by 100; the filter.useSpecialIndentValue value is multiplied
        // by Units.b as returned. Example: a fallback hanging space of 420 becomes 4.2 * Units.b.
        // Only editorType 8 has a nonzero fallback.
        view.specialIndentValue = (filter.useSpecialIndentValue ? getParaSpecialIndentValue(att) : (this.editorType == 8 ? getPGDefaulthangingSpace(att) : 0)  / 100.0f) * Units.b;

        //边框  计算边框

        //段落边框
        if(filter.useBorders && (getParaAboveBorder(att) != null || getParaBelowBorder(att) != null
                || getParaLeftBorder(att) != null || getParaRightBorder(att) != null
                || getParaCentreBorder(att) != null)){
            // This block is entered only when filter.useBorders is set and at least one of the five
            // borders exists; otherwise view.borders keeps whatever it held. An existing view.borders is
            // reused, so a side whose border is now null keeps its earlier type, colour and width.
            if(view.borders == null)
                view.borders = new emo.commonobj.ChartStyle();
            view.borders.xValues = getParaAboveBorder(att);
            view.borders.yValues = getParaBelowBorder(att);
            view.borders.zValues = getParaLeftBorder(att);
            view.borders.labels = getParaRightBorder(att);
            view.borders.errorValues = getParaCentreBorder(att);

            if(view.borders.xValues != null){
                view.borders.mode = getBorderLineType(view.borders.xValues);
                view.borders.lineColor = getBorderColor(view.borders.xValues);
                // A border without its own colour falls back to Theme.p; the same rule holds for
                // all five sides.
                if(view.borders.lineColor == null)
                    view.borders.lineColor = emo.ebeans.Theme.shadowColor;
                view.borders.lineWidth = getBorderWidth(view.borders.xValues) * Units.b;
            }
            if(view.borders.yValues != null){
                view.borders.lineType = getBorderLineType(view.borders.yValues);
                view.borders.fillColor = getBorderColor(view.borders.yValues);
                if(view.borders.fillColor == null)
                    view.borders.fillColor = emo.ebeans.Theme.shadowColor;
                view.borders.fillWidth = getBorderWidth(view.borders.yValues) * Units.b;
            }
            if(view.borders.zValues != null){
                view.borders.fillType = getBorderLineType(view.borders.zValues);
                view.borders.shadowColor = getBorderColor(view.borders.zValues);
                if(view.borders.shadowColor == null)
                    view.borders.shadowColor = emo.ebeans.Theme.shadowColor;
                view.borders.shadowWidth = getBorderWidth(view.borders.zValues) * Units.b;
            }
            if(view.borders.labels != null){
                view.borders.shadowType = getBorderLineType(view.borders.labels);
                view.borders.textColor = getBorderColor(view.borders.labels);
                if(view.borders.textColor == null)
                    view.borders.textColor = emo.ebeans.Theme.shadowColor;
                view.borders.textWidth = getBorderWidth(view.borders.labels) * Units.b;
            }
            if(view.borders.errorValues != null){
                view.borders.titleType = getBorderLineType(view.borders.errorValues);
                view.borders.axisColor = getBorderColor(view.borders.errorValues);
                if(view.borders.axisColor == null)
                    view.borders.axisColor = emo.ebeans.Theme.shadowColor;
                view.borders.axisWidth = getBorderWidth(view.borders.errorValues) * Units.b;
            }
            short[] borderSetting = getBorderSetting(att);
            // Distances and shadow are read only when the border setting is present; otherwise the
            // earlier values in view.borders remain.
            if(borderSetting != null){
                view.borders.marginTop = this.getBorderDistanceTop(borderSetting, true) * Units.b;
                view.borders.marginLeft = this.getBorderDistanceBottom(borderSetting, true) * Units.b;
                view.borders.marginRight = this.getBorderDistanceLeft(borderSetting, true) * Units.b;
                view.borders.marginBottom = this.getBorderDistanceRight(borderSetting, true) * Units.b;
                view.borders.enabled = getBorderHasShadow(borderSetting);
            }
        }



        // view.reverseColor is cleared first, so it ends true only when shading is present and
        // isNeedReverseColor agrees.
        view.reverseColor = false;
        // 底纹
        if (filter.useShading) {
            view.shading = getParaShading(att);
        } else {
            view.shading = null;
        }
        // The shading colours and index are refreshed only when there is shading. Without it
        // view.shading is null, and d0, e0 and f0 keep their earlier values.
        if (view.shading != null) {
            view.shadingBackground = getShadingBackground(view.shading);
            view.shadingForeground = getShadingForeground(view.shading);
            view.shadingIndex = getShadingIndex(view.shading);
            view.reverseColor = isNeedReverseColor(view.shadingBackground, view.shadingForeground, view.shadingIndex);
        }

        // 允许西文在单词中间换行
        view.allowWordBreak = filter.useWordBreak ? isAllowEnglishNewLineInWord(att) : (AttributeUtil.getDefaultValue(-318, this.editorType) & 2) == 2;
        // 行首标点压缩
        view.compressLineStartPunctuation = filter.useLineStartCompress ? isAllowLineStartPuncuationCompress(att) : (AttributeUtil.getDefaultValue(-318, this.editorType) & 0x08) == 0x08;
        // 句首符号允许溢出行尾
        view.allowPunctuationOverflow = filter.usePunctuationOverflow ? isAllowPunctuationOverflow(att) : (AttributeUtil.getDefaultValue(-318, this.editorType) & 0x04) == 0x04;
        // 自动调整中文与数字间的空格
        view.autoSpaceCnNumber = filter.useCnNumberSpace ? isAutoFitChineseNumberSpace(att) : (AttributeUtil.getDefaultValue(-318, this.editorType) & 0x20) == 0x20;
        // 自动调整中英文间的空格
        view.autoSpaceCnEn = filter.useCnEnSpace ? isAutoFitChineseEnglishSpace(att) : (AttributeUtil.getDefaultValue(-318, this.editorType) & 0x10) == 0x10;

        // 按字符首尾控制
        if(filter.useStartEndChar){
            // view.controlStartEndChar is set only when filter.useStartEndChar is on; otherwise it keeps its prior value.
            view.controlStartEndChar = isControlStartEndChar(att);
        }
        // 绕排标记
        view.textWrap = this.isNeedRaoPai(att);
    }
    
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
        span.rightIndent = spacing * scale;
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
            return Theme.fontFamilies[0];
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
            return Theme.fontFamilies[0];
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
            return Theme.fontFamilies[0];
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
            return Theme.fontFamilies[0];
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
            return Theme.fontFamilies[0];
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
        if (AttributeUtil.hasAttr(others, 32735)) {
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
        if (!TextControl.isAdjustWidthDisabled(editorType)) {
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
        return getLib().getAttrs(268435478, index);
    }
    
    public short[] getCharBorder(AttributeSet2 element, AttributeSet2 parent) {
        int index = getAttribute(element, parent, 51);
        if (index < 0) {
			return null;
		}
        return getLib().getAttrs(268435478, index);
    }
    
    public short[] getCharBorder(short[] ele, short[] parent, boolean chekByBaseon){
    	int index = getAttribute(ele, parent, 51, chekByBaseon);
    	if (index < 0) {
			return null;
		}
        return getLib().getAttrs(268435478, index);
	}
    
    public short[] getCharBorderTwo(AttributeSet2 set){
    	int index = getAttribute(set, 150);
    	if (index < 0) {
			return null;
		}
        return getLib().getAttrs(268435478, index);
    }
    
    public short[] getCharBorderTwo(AttributeSet2 element, AttributeSet2 parent){
    	int index = getAttribute(element, parent, 150);
        if (index < 0) {
			return null;
		}
        return getLib().getAttrs(268435478, index);
    }
    
    public CharAttrs getCharFontAttrsForView(AttributeSet2 ele, AttributeSet2 ctrl, short[] doc){
    	return getCharFontAttrsForView(attrFilter, ele, ctrl, doc);
    }

    public CharAttrs getCharFontAttrsForView(AttrFilter filter, AttributeSet2 aset, AttributeSet2 parentAset, short[] style) {
        short[] attrs = aset.getAttributes(doors);
        short[] parentAttrs = parentAset.getAttributes(doors);
        if (attrs == null) {
            // A set with no attribute array gets a fresh default object, and that object is not
            // cached.
            return new CharAttrs();
        }

        // text without own attributes shares one cached result
        boolean useCache = attrs.length == 0 && getAttr(parentAttrs, 0) == 0 && style == null;
        // Only attribute-less text with no style reaches this cache, and every hit returns the
        // same CharAttrs instance, so a caller that changes the result changes it for every later
        // hit.
        if (useCache && defaultFontAttrs != null) {
            return defaultFontAttrs;
        }

        if (aset == null || parentAset == null) {
            return defaultFontAttrs;
        }

        HyperLink hyperLink = getHyperLink(aset);
        // Each lookup below takes the clicked state of a hyperlink, and text outside a hyperlink
        // counts as not clicked.
        boolean isHyperLink = hyperLink != null ? hyperLink.isClick() : false;
        CharAttrs sct = new CharAttrs();
        int flag = filter.strikeType ? getStrikeType(attrs, parentAttrs, isHyperLink) : AttributeUtil.getDocDefault(-298, editorType, doors);
        // Any value other than 1 or 2 becomes 0, so unknown stored values draw as plain text.
        sct.strikeType = (byte) ((flag == 1) ? 1 : ((flag == 2) ? 2 : 0));
        flag = filter.scriptType ? getScriptType(attrs, parentAttrs, isHyperLink) : AttributeUtil.getDocDefault(-297, editorType, doors);
        sct.scriptType = (byte) ((flag == 1) ? 1 : ((flag == 2) ? 2 : 0));
        flag = filter.decorateStyle ? getDecorateType(attrs, parentAttrs, isHyperLink) : AttributeUtil.getDocDefault(-296, editorType, doors);
        // Maps the raw decorate value to a view style: 2 or 3 give 1, 4 gives 2, 8 gives 3, and
        // anything else gives 0.
        sct.decorateStyle = (byte) ((flag == 2 || flag == 3) ? 1 : ((flag == 4) ? 2 : ((flag == 8) ? 3 : 0)));
        // With filter.decorated off, flag still holds the decorate value from the step above, so
        // that step must stay first. Values 1 and 3 mean decorated, and 3 also sets decorateStyle
        // to 1.
        flag = filter.decorated ? getDecorateType(attrs, parentAttrs, isHyperLink) : flag;
        sct.decorated = (flag == 1 || flag == 3) ? true : false;
        flag = filter.capsType ? getCapsType(attrs, parentAttrs, isHyperLink) : AttributeUtil.getDocDefault(-295, editorType, doors);
        sct.capsType = (byte) ((flag == 2) ? 2 : ((flag == 1) ? 1 : 0));

        sct.hidden = filter.hidden ? isHidden(attrs, parentAttrs, isHyperLink) : AttributeUtil.getDocDefault(-294, editorType, doors) == 1 ? true : false;

        // In the default for 16043, bit value 2 gives fieldHidden and bit value 1 gives inField.
        sct.fieldHidden = filter.fieldHidden ? isFieldHidden(aset) : (AttributeUtil.getDefaultValue(16043, editorType) & 2) == 2 ? true : false;

        sct.inField = filter.inField ? isField(aset) : (AttributeUtil.getDefaultValue(16043, editorType) & 1) == 1 ? true : false;

        if (filter.target) {
            // hasTarget is only written when the filter asks for it; otherwise it keeps the
            // CharAttrs default.
            sct.hasTarget = getTarget(aset) != 0 ? true : false;
        }

        sct.underlineType = filter.underlineType ? (byte) getUnderlineType(attrs, parentAttrs, isHyperLink) : (byte) AttributeUtil.getDefaultValue(-301, editorType);
        sct.underlineColor = filter.underlineColor ? getUnderlineColorForView(attrs, parentAttrs, isHyperLink) : ColorUtil.createColor(0, 0, 0);
        sct.widthScale = filter.charZoom ? getCharZoom(attrs, parentAttrs, isHyperLink) : ((float) AttributeUtil.getDefaultValue(-290, editorType)) / 100;

        // Stored in hundredths and scaled for the view, so 250 gives 2.5 * Units.scale.
        sct.spacing = (filter.charSpace ? getAttribute(attrs, parentAttrs, -293, isHyperLink) : AttributeUtil.getDefaultValue(-293, editorType)) / 100f * Units.scale;

        sct.charPosition = (filter.charPosition ? getAttribute(attrs, parentAttrs, -292, isHyperLink) : AttributeUtil.getDefaultValue(-292, editorType)) / 100f * Units.scale;

        float fs = filter.fontSize
            ? getFontSize(attrs, parentAttrs, isHyperLink)
            : AttributeUtil.getDefaultValue(-304, editorType) / 100f;
        // The clamp runs before autoSpaceApplied is computed, so that check sees the limited size.
        fs = (filter.limitFontSize && fs > filter.maxFontSize) ? filter.maxFontSize : fs;

        // When filter.autoSpace is set, the result is forced true without a lookup; otherwise only
        // a stored 1 counts.
        sct.autoSpace = filter.autoSpace ? true : getAttribute(attrs, parentAttrs, -289, isHyperLink) == 1;
        sct.autoSpaceFontSize = filter.autoSpaceFontSize ? getAutoSpaceFontSize(attrs, parentAttrs, isHyperLink) : AttributeUtil.getDefaultValue(-288, editorType) / 100f;
        // Needs a positive threshold no larger than the font size; a threshold of 10.5 with size
        // 12 applies, and a threshold of 0 never does.
        sct.autoSpaceApplied = (sct.autoSpaceFontSize <= fs && sct.autoSpaceFontSize > 0) ? true : false;

        sct.emphasisMark = (byte) (filter.emphasisMark ? hasEmphasisMark(attrs, parentAttrs, isHyperLink) : AttributeUtil.getDefaultValue(-279, editorType));
        // The cache is filled only on the same condition that allows reading it, so a result built
        // from real attributes never replaces it.
        if (useCache) {
            defaultFontAttrs = sct;
        }
        return sct;
    }

    public float getCharPosition(AttributeSet2 aset) {
        // Only the magnitude is returned, and getCharPositionType reports the sign: -300 gives 3.0
        // here and type 2.
        return Math.abs(getAttribute(aset, -292) / 100f);
    }

    public float getCharPosition(AttributeSet2 aset, AttributeSet2 parentAset) {
        return Math.abs(getAttribute(aset, parentAset, -292) / 100f);
    }

    public int getCharPositionType(AttributeSet2 aset) {
        // 0 means no offset, 1 means a positive value and 2 means a negative one.
        int pos = getAttribute(aset, -292);
        if (pos == 0) {
            return 0;
        } else if (pos > 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public int getCharPositionType(AttributeSet2 aSet, AttributeSet2 pSet) {
        int pos = getAttribute(aSet, pSet, -292);
        if (pos == 0) {
            return 0;
        } else if (pos > 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public short[] getCharShading(AttributeSet2 aset) {
        short[] attrs = aset.getAttributes(doors);
        return getCharShading(attrs);
    }

    public short[] getCharShading(AttributeSet2 attr_set, AttributeSet2 attr_set1) {
        int index = getAttribute(attr_set, attr_set1, 62);
        // A negative index means no shading entry, and the result is null rather than an array.
        return index >= 0 ? getLib().attrs(0x10000017, index) : null;
    }

    public short[] getCharShading(short[] attrs) {
        int index = getAttribute(attrs, 62);

        return index >= 0 ? getLib().attrs(0x10000017, index) : null;
    }

    public short[] getCharShading(short[] attrs, short[] pattrs, boolean b) {

        int index = getAttribute(attrs, pattrs, 62, b);

        return index >= 0 ? getLib().attrs(0x10000017, index) : null;
    }

    public float getCharSpace(AttributeSet2 aset) {
        return Math.abs(getAttribute(aset, -293) / 100f);
    }

    public float getCharSpace(AttributeSet2 aset, AttributeSet2 parentAset) {
        return Math.abs(getAttribute(aset, parentAset, -293) / 100f);
    }

    public int getCharSpaceType(AttributeSet2 aset) {
        int space = getAttribute(aset, -293);
        if (space == 0) {
            return 0;
        } else if (space > 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public int getCharSpaceType(AttributeSet2 aSet, AttributeSet2 pSet) {
        int space = getAttribute(aSet, pSet, -293);
        if (space == 0) {
            return 0;
        } else if (space > 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public float getCharZoom(AttributeSet2 aset) {
        // Stored in hundredths, so 100 gives a zoom of 1.0.
        return (float) getAttribute(aset, -290) / 100;
    }

    public float getCharZoom(AttributeSet2 attr_set, AttributeSet2 attr_set1) {
        return (float) getAttribute(attr_set, attr_set1, -290) / 100;
    }

    public float getCharZoom(short[] attrs, short[] pattrs, boolean b) {
        return (float) getAttribute(attrs, pattrs, -290, b) / 100;
    }

    public final int[] getChildren(AttributeSet2 aset) {
        // The children id sits in the other-attribute set, and a negative id means there are none.
        int id = getAttribute(aset.getOtherAttr(), 16526);
        if (id < 0) {
            return null;
        }
        int[] children = (int[]) doors.getAuxSheet().getCellObject(77, id);
        if (children == null || children.length == 0) {
            return null;
        }
        // Returns a copy so callers cannot change the array held in the aux sheet. An empty list
        // is reported as null, the same as a missing one.
        return children.clone();
    }

    public int getChineseAlignType(AttributeSet2 aset) {
        short[] attr = aset.getAttributes(doors);
        return getChineseAlignType(attr);
    }

    public int getChineseAlignType(short[] attr) {
        return getAttribute(attr, -317);
    }

    public String getCircle(AttributeSet2 aset) {
        int id = getAttribute(aset, 152);
        if (id < 0) {
            return null;
        }
        String str = (String) getObject(0x20000036, id);
        // A stored empty string comes back as a single space, and a missing entry stays null.
        return str != null && str.length() == 0 ? " " : str;
    }

    public float getCircleSize(AttributeSet2 aset) {
        int len = getAttribute(aset, -11);
        // Stored in thousandths, so 1500 gives 1.5.
        return len / 1000f;
    }

    public int getCircledCharStyle(AttributeSet2 aset) {
        return getAttribute(aset, -282);
    }

    public String getCircledText(AttributeSet2 aset) {
        int id = getAttribute(aset, -6);
        return id < 0 ? null : (String) getObject(0x20000036, id);
    }

    public ActionInfo getClickActionInfo(AttributeSet2 aset) {
        return null;
    }

    public int getColumnCount(AttributeSet2 aset) {
        // -357 packs column data: bit 0 means same width, bit 1 means lines, and the higher bits
        // hold the count. For example, 13 gives 3 columns with equal widths and no lines.
        return getAttribute(aset, -357) >> 2;
    }

    public boolean getColumnHasLines(AttributeSet2 aset) {
        return (getAttribute(aset, -357) & 2) == 2;
    }

    public boolean getColumnIsSameWidth(AttributeSet2 aset) {
        return (getAttribute(aset, -357) & 1) == 1;
    }

    public float[] getColumnSpace(AttributeSet2 aset) {
        int id = getAttribute(aset, 101);
        if (id < 0) {
            return null;
        }
        float[] spaces = (float[]) getObject(0x20000038, id);
        // An empty array is reported as null so callers need only one check.
        return spaces != null && spaces.length == 0 ? null : spaces;
    }

    public float[] getColumnWidth(AttributeSet2 aset) {
        int id = getAttribute(aset, 100);
        if (id < 0) {
            return null;
        }
        float[] spaces = (float[]) getObject(0x20000038, id);
        return spaces != null && spaces.length == 0 ? null : spaces;
    }

    public String getComplexTextName(AttributeSet2 aset) {
        short[] attrs = aset.getAttributes(doors);
        return getComplexTextName(attrs);
    }

    public String getComplexTextName(AttributeSet2 attr_set, AttributeSet2 pset) {
        int index = getAttribute(attr_set, pset, 108);
        if (index < 0) {
            // A negative index falls back to the default complex-script font name.
            return DefaultFontName.COMPLEX;
        } else {
            return (String) getObject(0x2000003C, index);
        }
    }

    public String getComplexTextName(short[] attributes) {
        int index = getAttribute(attributes, 108);
        if (index < 0) {
            return DefaultFontName.COMPLEX;
        } else {
            return (String) getObject(0x2000003C, index);
        }
    }

    public String getComplexTextName(short[] attributes, short[] pattrs, boolean b) {
        int index = getAttribute(attributes, pattrs, 108, b);
        if (index < 0) {
            return DefaultFontName.COMPLEX;
        } else {
            return (String) getObject(0x2000003C, index);
        }
    }

    public int getComplexTextNameIndex(AttributeSet2 attrs) {
        return getAttribute(attrs, 108);
    }

    public String[] getCustomizedStyleNames() {
        DoorsSheet aux = doors.getAuxSheet();
        String[] names = (String[]) getData(aux, 50, 0);
        // Returns null when there is no name table, but an empty array when the table holds no
        // custom styles.
        if (names == null) {
            return null;
        }
        ArrayList<String> customStyles = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            // Null name slots are skipped, and slot i is matched with style i.
            if (names[i] != null) {

                int sid = getStyleID(getStyle(i));
                // Only styles whose ID is 4094 are listed, and the first character of the stored
                // name is dropped.
                if (sid == 4094) {
                    customStyles.add(names[i].substring(1));
                }
            }
        }
        String[] result = new String[customStyles.size()];
        customStyles.toArray(result);
        return result;
    }

    public Object getData(DoorsSheet auxSheet, int dataType, int dataID) {
        return auxSheet.getElement(dataType, dataID);
    }

    public int getDecorateType(AttributeSet2 aset) {
        // Only the low four bits hold the decorate type.
        return getAttribute(aset, -296) & 0x0F;
    }

    public int getDecorateType(AttributeSet2 aSet, AttributeSet2 pSet) {
        return getAttribute(aSet, pSet, -296) & 0x0F;
    }

    public int getDecorateType(short[] aSet, short[] pSet, boolean b) {
        return getAttribute(aSet, pSet, -296, b) & 0x0F;
    }

    protected int getDefault(int attrID, int editorType, Document2 doc) {
        return AttributeUtil.getDocDefault(attrID, editorType, doc);
    }

    public float[] getDeletedTabset(AttributeSet2 aSet) {
        return getDeletedTabset(aSet.getAttributes(doors));
    }

    public float[] getDeletedTabset(short[] attrs) {
        int index = getAttr(attrs, 155);
        if (index < 0) {
            return null;
        }
        float[] tabs = (float[]) getObject(0x20000038, index);
        return tabs;
    }

    public int getDirection(AttributeSet2 aSet) {
        return getDirection(aSet.getAttributes(doors));
    }

    public int getDirection(short[] attr_array) {
        return getAttribute(attr_array, -8);
    }

    public int getDocFCPassword(AttributeSet2 aset) {
        return getAttribute(aset, -142);
    }

    public int getDocFill(AttributeSet2 aset) {
        return getAttribute(aset, 61);
    }

    public int getDocLanguageType(AttributeSet2 aset) {
        return getAttribute(aset, -14);
    }

    public String getDocProtectCode(AttributeSet2 aset) {
        int index = getAttribute(aset, 121);
        if (index < 0) {
            return null;
        }

        String code = (String) getObject(0x20000036, index);
        return code;
    }

    public String getDocProtectHash(AttributeSet2 aset) {
        int index = getAttribute(aset, 189);
        if (index < 0) {
            return null;
        }

        String hash = (String) getObject(0x20000036, index);
        return hash;
    }

    public int getDocProtectMode(AttributeSet2 aset) {

        return getAttribute(aset, -388);
    }

    public String getDocProtectSalt(AttributeSet2 aset) {
        int index = getAttribute(aset, 188);
        if (index < 0) {
            return null;
        }

        String hash = (String) getObject(0x20000036, index);
        return hash;
    }

    public int getDocProtectSpinCount(AttributeSet2 aset) {
        return getAttribute(aset, -629);
    }

    public float getDocTab(AttributeSet2 aSet) {
        return getDocTab(aSet.getAttributes(doors));
    }

    public float getDocTab(short[] attr_array) {
        // Stored in hundredths, so 4200 gives 42.0.
        return (float) getAttribute(attr_array, -406) / 100f;
    }

    public int getDocViewType(AttributeSet2 aset) {
        return getAttribute(aset, -387);
    }

    public Document2 getDocument() {
        return doors;
    }

    public int getDoubleline(AttributeSet2 aset) {
        return getAttribute(aset, -487);
    }

    @Deprecated
    public int getDoublelineID(AttributeSet2 aset) {
        return getAttribute(aset, -489);
    }

    public Color getDraftColor(AttributeSet2 aset) {
        int rgb = getAttribute(aset, -384);
        // This one value yields null instead of a Color; every other value is converted.
        if (rgb == -2147483647) {
            return null;
        }
        return ColorUtil.toColor(rgb);
    }

    public int getDraftLineType(AttributeSet2 aset) {
        return getAttribute(aset, -382);
    }

    public int getDraftRowColumnType(AttributeSet2 aset) {
        return getAttribute(aset, -385);
    }

    public int getDraftType(AttributeSet2 aSet) {
        return getDraftType(aSet.getAttributes(doors));
    }

    public int getDraftType(short[] attr_array) {
        return getAttribute(attr_array, -386);
    }

    public int getEditorType() {
        return editorType;
    }

    public int getEndNoteBeginNumber(AttributeSet2 aset) {
        return getAttribute(aset, -358);
    }

    public int getEndNoteNumberFormat(AttributeSet2 aset) {
        return getAttribute(aset, -331);
    }

    public int getEndNoteNumberType(AttributeSet2 aset) {
        // The number type is bits 1–2, so a stored 6 gives 3.
        return (getAttribute(aset, -359, 16) >> 1) & 0x03;
    }

    public int getEndNotePositionType(AttributeSet2 aset) {
        // The position type is bit 0 alone.
        return getAttribute(aset, -359, 8) & 0x01;
    }

    public final int getEndPosition(AttributeSet2 aset) {
        return getAttribute(aset.getOtherAttr(), 16528);
    }

    public String getEndPunctuation(AttributeSet2 aset) {
        int id = getAttribute(aset, 119);
        // A negative id falls back to FontUtil.defaultEndPunctuation.
        return id < 0 ? FontUtil.defaultEndPunctuation : (String) getObject(0x20000036, id);
    }

    public int getFollowStyle(AttributeSet2 aset) {
        return getAttribute(aset, -12);
    }

    public Hashtable getFontAndChar() {
        ElementCursor cursor = doors.getLeafPath(0L);
        Hashtable<String, String> table = new Hashtable<String, String>();
        ElementCursor oldCur = cursor;

        // Walks leaf elements from offset 0 while they end inside the area.
        while (cursor != null && cursor.getEndOffset() <= doors.getAreaEndOffset(0L)) {
            Element2 elem = cursor.getCurrent();
            long pOffset = cursor.getStartOffset3();
            if (elem != null && elem.getAttributes(doors) != null) {
                String f = getAsiaName(elem, doors.getParagraph(pOffset));
                String l = getLatinName(elem, doors.getParagraph(pOffset));
                String cs = getComplexTextName(elem, doors.getParagraph(pOffset));
                char[] chars = elem.getText().toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    // Each character is recorded under the Asian, Latin and complex-script font
                    // names of its run.
                    table = addFontChar(f, chars[i], table);
                    table = addFontChar(l, chars[i], table);
                    table = addFontChar(cs, chars[i], table);
                }
            }
            cursor = cursor.next();
            if (cursor != null) {
                // oldCur keeps the last non-null cursor so it can still be recycled after
                // next() returns null.
                oldCur = cursor;
            }
        }
        ElementCursor.recycle(oldCur);
        return table;

    }

    public Color getFontColor(AttributeSet2 aSet) {
        int rgb = getAttribute(aSet, -303);
        if (rgb == -2147483647) {
            return null;
        }
        return ColorUtil.toColor(rgb);
    }

    public Color getFontColor(AttributeSet2 aSet, AttributeSet2 pSet) {
        int rgb = getAttribute(aSet, pSet, -303);
        if (rgb == -2147483647) {
            return null;
        }
        return ColorUtil.toColor(rgb);
    }

    public Color getFontColor(short[] attrs, short[] pattrs, boolean b) {
        int rgb = getAttribute(attrs, pattrs, -303, b);
        if (rgb == -2147483647) {
            return null;
        }
        return ColorUtil.toColor(rgb);
    }

    public Color getFontColorForView(AttributeSet2 aset, AttributeSet2 parentAset) {
        return getFontColorForView(aset, parentAset, true, false);
    }

    public Color getFontColorForView(AttributeSet2 aset, AttributeSet2 parentAset, boolean autoColor, boolean xor) {
        return getFontColorForView(aset, parentAset, autoColor, xor, 0);
    }

    public Color getFontColorForView(AttributeSet2 aset, AttributeSet2 parentAset, boolean autoColor, boolean xor, int defaultColor) {
        short[] attrs = aset.getAttributes(doors);
        short[] parentAttrs = parentAset.getAttributes(doors);
        HyperLink hyperLink = getHyperLink(aset);
        return getFontColorForView(attrs, parentAttrs, hyperLink != null ? hyperLink.isClick() : false,
                                   autoColor, xor, defaultColor);
    }

    public int getFontColorRGB(AttributeSet2 aSet) {
        return getAttribute(aSet, -303);
    }

    public int getFontColorScheme(AttributeSet2 aSet) {
        return getAttribute(aSet, -7);
    }

    public int getFontColorScheme(AttributeSet2 aSet, AttributeSet2 pSet) {
        return getAttribute(aSet, pSet, -7);
    }

    public int getFontColorScheme(short[] attrs, short[] pattrs, boolean b) {
        return getAttribute(attrs, pattrs, -7, b);
    }

    public float getFontSize(AttributeSet2 aSet) {
        // Stored in thousandths, so 12000 gives 12.0.
        return (float) getAttribute(aSet, -304) / 1000;
    }

    public float getFontSize(AttributeSet2 aSet, AttributeSet2 pSet) {
        return (float) getAttribute(aSet, pSet, -304) / 1000;
    }

    public float getFontSize(short[] attrs, short[] pattrs, boolean b) {
        return (float) getAttribute(attrs, pattrs, -304, b) / 1000;
    }

    public float getFontSizeComplexText(AttributeSet2 attrs) {
        // Font sizes are kept in thousandths of a point, e.g. 10500 gives 10.5.
        return getAttribute(attrs, -302) / 1000F;
    }

    public float getFontSizeComplexText(AttributeSet2 attrs, AttributeSet2 parent) {
        return getAttribute(attrs, parent, -302) / 1000F;
    }

    public float getFontSizeComplexText(short[] attrs, short[] parent, boolean flag) {
        return getAttribute(attrs, parent, -302, flag) / 1000F;
    }

    public int getFootNoteBeginNumber(AttributeSet2 attrs) {
        return getAttribute(attrs, -360);
    }

    public int getFootNoteNumberFormat(AttributeSet2 attrs) {
        return getAttribute(attrs, -332);
    }

    public int getFootNoteNumberType(AttributeSet2 attrs) {
        // Bits 1–2 of the value, e.g. 6 gives (6 >> 1) & 3 = 3.
        return (getAttribute(attrs, -361, 0x10) >> 1) & 0x03;
    }

    public int getFootNotePositionType(AttributeSet2 attrs) {
        // Only the lowest bit of the value is kept.
        return getAttribute(attrs, -361, 0x08) & 0x01;
    }

    public float getFooterSpace(short[] attrs) {
        return getAttribute(attrs, -40) / 100F;
    }

    public int getFormula(AttributeSet2 attrs) {
        return getAttribute(attrs, 16658);
    }

    public Color getGridColor(short[] attrs) {
        int color = getAttribute(attrs, -485);
        // An unset grid colour falls back to light gray. An unset highlight returns null instead.
        if (color == Integer.MIN_VALUE)
            return Color.LIGHT_GRAY;
        return ColorUtil.toColor(color);
    }

    public boolean getGridHidden(short[] attrs) {
        return getAttribute(attrs, -484) == 1;
    }

    public float getGridHorizontalSpace(AttributeSet2 attr) {
        return getGridHorizontalSpace(attr.getAttributes(doors));
    }

    // 水平网格间隔
    public float getGridHorizontalSpace(AttributeSet2 attr, AttributeSet2 p) {
        float r;
        // An explicit value is in hundredths, e.g. 1250 gives 12.5. When it is unset, half the
        // section grid's line char span is used instead, e.g. a span of 10.5 gives 5.25.
        int pv = getAttribute(attr, -404);
        if (pv == Integer.MIN_VALUE) {
            r = getLineCharSpan(getSectionGrid(p));
            if (r == Float.MIN_VALUE)
                r = getDefaultLineCharSpan();
            pv = 2;
        } else {
            r = pv;
            pv = 100;
        }

        return r / pv;
    }

    public float getGridHorizontalSpace(short[] attrs) {
        int pv = getAttribute(attrs, -404);
        // Float.MIN_VALUE marks "unset" here. It is the smallest positive float, not a negative
        // number, so callers must compare for equality.
        if (pv == Integer.MIN_VALUE)
            return Float.MIN_VALUE;
        return pv / 100F;
    }

    public int getGridHorizontalSpan(AttributeSet2 attr) {
        return getAttribute(attr, -398);
    }

    public float getGridHorizontalStart(AttributeSet2 attr) {
        return getAttribute(attr, -401) / 100F;
    }

    public int getGridType(short[] attrs) {
        // When the app type is 3, the grid type is always 0, whatever the attributes hold.
        if (doors.getSysSheet().getAppType() == 3) {
            return 0;
        }
        return getAttribute(attrs, -36);
    }

    public float getGridVerticalSpace(short[] as) {
        // Always 5; the attributes are not read.
        return 5F;
    }

    public float getGridVerticalSpace(AttributeSet2 attr) {
        return getGridVerticalSpace(attr.getAttributes(doors));
    }

    public int getGridVerticalSpan(AttributeSet2 attr) {
        return getAttribute(attr, -397);
    }

    public float getGridVerticalStart(AttributeSet2 attr) {
        return getAttribute(attr, -400) / 100F;
    }

    public float getHeaderSpace(short[] attrs) {
        return getAttribute(attrs, -41) / 100F;
    }

    public Color getHighlightColor(AttributeSet2 attrs) {
        return getHighlightColor(attrs.getAttributes(doors));
    }

    public Color getHighlightColor(short[] attrs) {
        int color = getAttribute(attrs, -287);
        if (color == Integer.MIN_VALUE)
            return null;
        return ColorUtil.toColor(color);
    }

    public HyperLink getHyperLink(AttributeSet2 attrs) {
        return null;
    }

    public int getHyperlinkFontColorScheme(AttributeSet2 attrs) {
        return getAttribute(attrs, -264);
    }

    public int getHyperlinkFontColorScheme(AttributeSet2 local,
                                           AttributeSet2 attr) {
        return getAttribute(local, attr, -264);
    }

    public int getHyperlinkUnderlineColorScheme(AttributeSet2 attrs) {
        return getAttribute(attrs, -263);
    }

    public int getHyperlinkUnderlineColorScheme(AttributeSet2 local,
                                                AttributeSet2 attr) {
        return getAttribute(local, attr, -263);
    }

    public String[] getIndexStyleNames() {
        // The index into names is also the style index passed to getStyle. Null slots are skipped.
        String[] names = (String[]) getData(doors.getAuxSheet(), 50, 0);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                int styleID = getStyleID(getStyle(i));
                // Only style IDs 10 through 18, inclusive, count as index styles. substring(1)
                // drops the first character of the stored name.
                if (styleID >= 10 && styleID <= 18)
                    list.add(names[i].substring(1));
            }
        }
        String[] ret = new String[list.size()];
        list.toArray(ret);
        return ret;
    }

    public int getInputUnderlineType(AttributeSet2 attrs) {
        return getAttribute(attrs, -478);
    }

    public boolean getIsDobleline() {
        return isDoubleline;
    }

    public int getKuoHaoType(AttributeSet2 attrs) {
        return getAttribute(attrs, -488);
    }

    public int getLBCOperand(AttributeSet2 attrs) {
        int pv = getAttribute(attrs, -630);
        // An unset operand reads as 0.
        return pv == Integer.MIN_VALUE ? 0 : pv;
    }

    public int getLangScript(AttributeSet2 attrs) {
        return getAttribute(attrs, -616);
    }

    public int getLangScript(AttributeSet2 attrs, AttributeSet2 parent) {
        return getAttribute(attrs, parent, -616);
    }

    public int getLanguageMark(AttributeSet2 attrs) {
        return getAttribute(attrs, -268);
    }

    public int getLanguageMark(AttributeSet2 attrs, AttributeSet2 parent) {
        return getAttribute(attrs, parent, -268);
    }

    public String getLatinName(AttributeSet2 attrs) {
        return getLatinName(attrs.getAttributes(doors));
    }

    public String getLatinName(AttributeSet2 attrs, AttributeSet2 parent) {
        // Any negative key, including unset, falls back to a default name. Editor type 12 uses
        // FontDefaults; any other type uses theme slot 2.
        int key = getAttribute(attrs, parent, 106);
        if (key < 0) {
            if (editorType == 12)
                return FontDefaults.latinFontName;
            return Theme.fontFamilies[2];
        }
        return FontFileParseKit.normalizeName((String) getObject(0x2000003c, key), 0);
    }

    public String getLatinName(short[] attrs) {
        int key = getAttribute(attrs, 106);
        if (key < 0) {
            if (editorType == 12)
                return FontDefaults.latinFontName;
            return Theme.fontFamilies[2];
        }
        return FontFileParseKit.normalizeName((String) getObject(0x2000003c, key), 0);
    }

    public String getLatinName(short[] attrs, short[] parent, boolean flag) {
        int key = getAttribute(attrs, parent, 106, flag);
        if (key < 0) {
            if (editorType == 12)
                return FontDefaults.latinFontName;
            return Theme.fontFamilies[2];
        }
        return FontFileParseKit.normalizeName((String) getObject(0x2000003c, key), 0);
    }

    public String getLatinNameForFC(AttributeSet2 attrs) {
        int key = getAttribute(attrs, 106);
        if (key < 0) {
            if (editorType == 12)
                return FontDefaults.latinFontName;
            return Theme.fontFamilies[2];
        }
        // Unlike getLatinName, this returns the stored name without passing it through
        // resolveFontName.
        return (String) getObject(0x2000003c, key);
    }

    public String getLatinNameForFC(AttributeSet2 attrs, AttributeSet2 parent) {
        int key = getAttribute(attrs, parent, 106);
        if (key < 0) {
            if (editorType == 12)
                return FontDefaults.latinFontName;
            return Theme.fontFamilies[2];
        }
        return (String) getObject(0x2000003c, key);
    }

    public int getLatinNameIndex(AttributeSet2 attrs) {
        return getAttribute(attrs, 106);
    }

    public short[] getLeafAbsoluteAttribute(AttributeSet2 attr, AttributeSet2 para) {
        short[] abs = attr.getAttributes(doors);
        int[] styles = getBasedStyles(para.getAttributes(doors), getBasedStyles(abs, null));
        if (styles == null) {
            short[] ret = new short[abs.length];
            System.arraycopy(abs, 0, ret, 0, abs.length);
            return ret;
        }
        // Only the last entry of the based-style chain is merged under abs. When there is no
        // chain, a copy is returned instead, so changes to the result never write into the array
        // getAttributes gave back.
        short[] ret = AttrHelper.mergeLeafAttributes(getStyle(styles[styles.length - 1]), abs);
        if (ret != null && ret.length >= 3) {
            // Entries come in groups of three shorts with the key first, hence the step of 3. Each
            // -307 or -12 entry is cut by copying the shorts before and after its three slots into
            // an array three shorts shorter.
            for (int i = 0; i < ret.length; i += 3)
                if (ret[i] == -307 || ret[i] == -12) {
                    // 去除键为 -307 和 -12 的属性
                    short[] nn = new short[ret.length - 3];
                    System.arraycopy(ret, 0, nn, 0, i);
                    System.arraycopy(ret, i + 3, nn, i, ret.length - 3 - i);
                    i = 0;
                    ret = nn;
                }
        }
        return ret;
    }

    public String getLeafShowDfText(AttributeSet2 attrs) {
        int key = getAttribute(attrs, 187);
        return key < 0 ? null : (String) getObject(0x20000036, key);
    }

    public int getLeafShowDfTextFlag(AttributeSet2 attrs) {
        return getAttribute(attrs, -619);
    }

    public String[] getLeafStyleNames() {
        DoorsSheet auxSheet = doors.getAuxSheet();
        int i = 0;
        String[] names = (String[]) getData(auxSheet, 50, 0);
        int count = 0;
        // The first pass counts matches so the result array is sized exactly. Both passes must use
        // the same test, or ret gets null slots or overflows.
        for (int j = 0; j < names.length; j++) {
            if (names[j] != null && (getStyleType(j) == 0 || getStyleType(j) == 2))
                count++;
        }
        String[] ret = new String[count];
        int n = 0;
        for (; i < names.length; i++) {
            if (names[i] != null && (getStyleType(i) == 0 || getStyleType(i) == 2)) {
                ret[n] = names[i].substring(1);
                n++;
            }
        }
        return ret;
    }

    public int getLeafType(AttributeSet2 attr) {
        short[] attrs = attr.getAttributes(doors);
        // The order of these checks decides the type. A note text type other than 0 or 2 wins over
        // everything below it.
        int noteTextType = (getAttribute(attrs, 0x3ea8, 0x40) >> 2) & 0x03;
        if (noteTextType != 0 && noteTextType != 2)
            return 15;
        // An unset -282 (Integer.MIN_VALUE) counts as <= 0 and so passes this test.
        if (getAttribute(attrs, -282) <= 0 && getAttribute(attrs, -277) != 1) {
            // Only the low four bits are used. An unset value masks to 0 and so never yields 20.
            int type = getAttribute(attrs, -5) & 0x0f;
            if (type > 0 && type <= 9)
                return 20;
            short[] other = attr.getOtherAttr();
            if (getAttribute(other, 32733) >= 0)
                return 13;
            if (getAttribute(other, 32732) >= 0)
                return 22;
            return 0;
        }
        return 19;
    }

    public float getLeftMargin(short[] attrs) {
        // Margins and paper sizes are in hundredths, e.g. 1800 gives 18.0.
        return getAttribute(attrs, -45) / 100F;
    }

    public SharedAttrLib getLib() {
        // doors is read once into a local. When there is no document, the lib held in the field is
        // used.
        Document2 doors = this.doors;
        if (doors == null)
            return lib;
        return doors.getSysSheet().getParent().getSharedAttrLib();
    }

    public int getLineCharCount(short[] attrs) {
        return getAttribute(attrs, -35);
    }

    public float getLineCharSpan(short[] attrs) {
        int pv = getAttribute(attrs, -34);
        // Stored in ten-thousandths, e.g. 105000 gives 10.5.
        if (pv == Integer.MIN_VALUE)
            return getDefaultLineCharSpan();
        return pv / 10000F;
    }

    public float getLineNumberBetweenText(AttributeSet2 attrs) {
        // Stored in tenths, e.g. 125 gives 12.5.
        return getAttribute(attrs, -349) / 10F;
    }

    public int getLineNumberSpace(AttributeSet2 attrs) {
        return getAttribute(attrs, -348);
    }

    public int getLineNumberType(AttributeSet2 attrs) {
        return getAttribute(attrs, -347);
    }

    public int getLinkrange(AttributeSet2 attrs) {
        return getAttribute(attrs, -265);
    }

    public int getMarginDirection(short[] attrs) {
        return getAttribute(attrs, -39);
    }

    public ActionInfo getMoveActionInfo(AttributeSet2 attrs) {
        return null;
    }

    public int getMultiPageType(AttributeSet2 attrs) {
        return getAttribute(attrs, -38);
    }

    public int getNoFareastLanguageMark(AttributeSet2 attrs) {
        return getAttribute(attrs, -371);
    }

    public int getNoFareastLanguageMark(AttributeSet2 attrs, AttributeSet2 parent) {
        return getAttribute(attrs, parent, -371);
    }

    public final int getNodeType(AttributeSet2 attrs) {
        return getAttribute(attrs.getOtherAttr(), 16524);
    }

    protected int getPGDefaulthangingSpace(short[] attrs) {
        // A hanging space of 2700 applies only when a bullet index is set and bullets are not
        // hidden.
        if (getBNIndex(attrs) > 0 && !isHideBulletNumber(attrs)) {
            int defaulthangingSpace = 2700;

            return defaulthangingSpace;
        }
        return 0;
    }

    public Color getNormalColor() {
        // Built from style 0. The same set is passed as both the attributes and the parent.
        ESimpleAttributeSet set = new ESimpleAttributeSet(getStyle(0));

        return getFontColorForView(set, set);
    }

    public int getNoteTextType(AttributeSet2 attrs) {
        return (getAttribute(attrs, 0x3ea8, 0x40) >> 2) & 0x03;
    }

    public int getNoteType(AttributeSet2 attrs) {
        return getAttribute(attrs, 0x3ea8, 0x10) & 0x03;
    }

    public Object getObject(int type, int key) {
        SharedAttrLib lib = getLib();
        // Returns null when no lib is available, so every cast of the result may be null.
        if (lib != null)
            return lib.getEntry(type, key);
        return null;
    }

    public int getObjectAlignType(AttributeSet2 attrs) {
        return getAttribute(attrs, -405);
    }

    public int getOpenDocViewType() {
        return openDocViewType;
    }

    public float getOriginalFontSize(AttributeSet2 attrs) {
        return getAttribute(attrs, -144) / 1000F;
    }

    public float getOriginalFontSize(AttributeSet2 attrs, AttributeSet2 parent) {
        return getAttribute(attrs, parent, -144) / 1000F;
    }

    protected int getOtherAttribute(AttributeSet2 attrs, int key) {
        return getAttribute(attrs.getOtherAttr(), key);
    }

    protected int getOtherAttribute(AttributeSet2 attrs, int key, int flag) {
        return getAttribute(attrs.getOtherAttr(), key, flag);
    }

    public int getPGFieldType(AttributeSet2 attrs) {
        return getAttribute(attrs, -272);
    }

    public int getPageLineCount(short[] attrs) {
        return getAttribute(attrs, -33);
    }

    public float getPageLineSpan(short[] attrs) {
        // Also in ten-thousandths. Unset falls back to 5.
        int pv = getAttribute(attrs, -32);
        if (pv == Integer.MIN_VALUE)
            return 5F;
        return pv / 10000F;
    }

    public ViewZoomSetting getPageViewZoom(AttributeSet2 attrs) {
        int key = getAttribute(attrs, 129);
        // With no stored key, a new zoom setting at 100 is built on each call.
        if (key < 0)
            return new ViewZoomSetting((short) 100, (byte) 0, (byte) -30,
                    (byte) -30, 0);
        return (ViewZoomSetting) getObject(0x2000003b, key);
    }

    public float getPaperHeight(short[] attrs) {
        return getAttribute(attrs, -29) / 100F;
    }

    public int getPaperSize(short[] attrs) {
        return getAttribute(attrs, -31);
    }

    public float getPaperWidth(short[] attrs) {
        return getAttribute(attrs, -30) / 100F;
    }

    public short[] getParaAboveBorder(AttributeSet2 attrs) {
        return getParaAboveBorder(attrs.getAttributes(doors));
    }

    public short[] getParaAboveBorder(short[] attrs) {
        int key = getAttribute(attrs, 47);
        // A negative key means no border, so null is returned. Border arrays live in shared group
        // 0x10000016.
        return key < 0 ? null : getLib().attrs(0x10000016, key);

    }

    public short[] getParaAbsoluteAttribute(AttributeSet2 attr) {
        short[] abs = attr.getAttributes(doors);
        int[] styles = getBasedStyles(abs, null);
        if (styles == null) {
            short[] ret = new short[abs.length];
            System.arraycopy(abs, 0, ret, 0, ret.length);
            return ret;
        }
        // Same merge and -307/-12 removal as the leaf version, but based only on the paragraph's
        // own style chain.
        short[] ret = AttrHelper.mergeParaAttributes(getStyle(styles[styles.length - 1]), abs);
        if (ret != null && ret.length >= 3) {
            for (int i = 0; i < ret.length; i += 3)
                if (ret[i] == -307 || ret[i] == -12) {
                    // 去除键为 -307 和 -12 的属性
                    short[] nn = new short[ret.length - 3];
                    System.arraycopy(ret, 0, nn, 0, i);
                    System.arraycopy(ret, i + 3, nn, i, ret.length - 3 - i);
                    i = 0;
                    ret = nn;
                }
        }
        return ret;
    }

    public float getParaAfterSpace(AttributeSet2 attrs) {
        return getParaAfterSpace(attrs.getAttributes(doors));
    }

    public float getParaAfterSpace(short[] attrs) {
        // The lowest bit is dropped before scaling from hundredths, e.g. 2401 gives 1200, which
        // gives 12.0.
        return (getAttribute(attrs, -323) >> 1) / 100F;
    }

    public int getParaAlignType(AttributeSet2 attrs) {
        return getParaAlignType(attrs.getAttributes(doors));
    }

    public int getParaAlignType(short[] attrs) {
        return getAttribute(attrs, -329);
    }

    public int getParaBNIndex(AttributeSet2 attr) {
        // An absent key gives Integer.MIN_VALUE.
        if (AttributeUtil.hasAttribute(attr, -10, doors))
            return getAttribute(attr, -10);
        return Integer.MIN_VALUE;
    }

    public byte getParaBNLevel(AttributeSet2 attr) {
        if (AttributeUtil.hasAttribute(attr, -54, doors)) {
            // Returns -1 when the key is absent or unset. The cast keeps only the low 8 bits.
            int level = getAttribute(attr, -54);
            if (level == Integer.MIN_VALUE)
                return -1;
            return (byte) level;
        }
        return -1;
    }

    public float getParaBeforeSpace(AttributeSet2 attrs) {
        return getParaBeforeSpace(attrs.getAttributes(doors));
    }

    public float getParaBeforeSpace(short[] attrs) {
        // Same encoding as the after space. Any negative result, including an unset value, is
        // clamped to 0.
        float v = (getAttribute(attrs, -324) >> 1) / 100F;
        if (v < 0)
            return 0;
        return v;
    }

    public short[] getParaBelowBorder(AttributeSet2 attrs) {
        return getParaBelowBorder(attrs.getAttributes(doors));
    }

    public short[] getParaBelowBorder(short[] attrs) {
        int key = getAttribute(attrs, 48);
        return key < 0 ? null : getLib().attrs(0x10000016, key);
    }

    public int getParaBodyIndex(AttributeSet2 attrs) {
        return getAttribute(attrs, -52);
    }

    public short[] getParaCentreBorder(AttributeSet2 attrs) {
        return getParaCentreBorder(attrs.getAttributes(doors));
    }

    public short[] getParaCentreBorder(short[] attrs) {
        int key = getAttribute(attrs, 153);
        return key < 0 ? null : getLib().attrs(0x10000016, key);
    }

    public boolean getParaIsAfterSpaceAuto(AttributeSet2 attrs) {
        return getParaIsAfterSpaceAuto(attrs.getAttributes(doors));
    }

    public boolean getParaIsAfterSpaceAuto(short[] attrs) {
        return getAttribute(attrs, -308) == 1;
    }

    public boolean getParaIsBeforeSpaceAuto(AttributeSet2 attrs) {
        return getParaIsBeforeSpaceAuto(attrs.getAttributes(doors));
    }

    public boolean getParaIsBeforeSpaceAuto(short[] attrs) {
        return getAttribute(attrs, -309) == 1;
    }

    public short[] getParaLeftBorder(AttributeSet2 attrs) {
        return getParaLeftBorder(attrs.getAttributes(doors));
    }

    public short[] getParaLeftBorder(short[] attrs) {
        int key = getAttribute(attrs, 49);
        return key < 0 ? null : getLib().attrs(0x10000016, key);
    }

    public float getParaLeftIndent(AttributeSet2 attrs) {
        return getParaLeftIndent(attrs.getAttributes(doors));
    }

    /**
     * Attributes are read as triples of key, high and low short, so the array length must be a
     * multiple of three. A later duplicate key overwrites an earlier one. A direct -327 value wins
     * over the paragraph style (-307), and the style wins over the editor default.
     */
    public float getParaLeftIndent(short[] attrs) {
        int p = Integer.MIN_VALUE;
        int t = Integer.MIN_VALUE;
        if (attrs != null && attrs.length != 0) {
            // entries are stored as a key followed by a value split over two shorts
            int i = 0;
            while (i < attrs.length) {
                if(attrs[i] == -327){
                    p = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if(attrs[i] == -307){
                    t = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                }
                i += 3;
            }
        }
        int r;
        if (p != Integer.MIN_VALUE) {
            // Stored values are doubled and in hundredths, so 2400 becomes 1200 and then 12.0.
            r = p >> 1;
        } else if (t != Integer.MIN_VALUE) {
            // The style result is already scaled, so it is returned as is rather than halved
            // again.
            return getParaLeftIndent(new ESimpleAttributeSet(getStyle(t)));
        } else {
            r = AttributeUtil.getDefaultValue(-327, editorType) >> 1;
        }
        return ((float) r) / 100;
    }

    public int getParaLevel(AttributeSet2 attrSet) {
        return getParaLevel(attrSet.getAttributes(doors));
    }

    public int getParaLevel(short[] attrs) {
        return getAttribute(attrs, -328);
    }

    public int getParaLineSpaceType(AttributeSet2 c) {
        return getParaLineSpaceType(c.getAttributes(doors));
    }

    public int getParaLineSpaceType(short[] c) {
        return getAttribute(c, -322);
    }

    public float getParaLineSpaceValue(AttributeSet2 c) {
        return getParaLineSpaceValue(c.getAttributes(doors));
    }

    public float getParaLineSpaceValue(short[] c) {
        // Stored in hundredths without halving, so 150 gives 1.5.
        return ((float) getAttribute(c, -321)/ 100f);
    }

    public int getParaListSequence(AttributeSet2 attrSet,byte level) {
        // Levels 0 to 8 map to keys 16372 to 16380, so level 3 reads key 16375.
        if(level < 0 || level > 8) {
            return 0;
        }
        short[] attr=attrSet.getOtherAttr();
        int nameIndex=level+16372;
        if(AttributeUtil.hasAttr(attr, nameIndex)) {
            return getAttribute(attr,nameIndex);
        }
        return 0;
    }

    /**
     * The level is clamped to 0..8. The result always has nine slots, and slots above the level,
     * or for absent keys, stay 0. Null is returned whenever the level-0 key is absent, whatever
     * the other levels hold.
     */
    public int[] getParaListSequences(AttributeSet2 attrSet,byte level) {
        short[] attr=attrSet.getOtherAttr();
        int maxLevel;
        if(level < 0) {
            maxLevel=0;
        }else if(level > 8) {
            maxLevel=8;
        }else {
            maxLevel=level;
        }

        if(AttributeUtil.hasAttr(attr, 16372)) {
            int[] flags=new int[8+1];
            flags[0]=getAttribute(attr,16372);

            for(int i=1;i<maxLevel+1;i++) {
                int nameIndex=i+16372;
                if(AttributeUtil.hasAttr(attr, nameIndex)) {
                    flags[i]=getAttribute(attr,nameIndex);
                }
            }
            return flags;
        }

        return null;
    }

    public short[] getParaRightBorder(AttributeSet2 c) {
        return getParaRightBorder(c.getAttributes(doors));
    }

    public short[] getParaRightBorder(short[] c) {
        int d = getAttribute(c, 50);
        // A negative index means the border is absent, so null is returned instead of a lookup.
        return d < 0 ? null : getLib().getAttrs(268435478, d);
    }

    public float getParaRightIndent(AttributeSet2 c) {
        // Same halving and hundredths as the left indent, but there is no style fallback.
        return (getAttribute(c, -326) >> 1) / 100f;
    }

    public short[] getParaShading(AttributeSet2 c) {
        return getParaShading(c.getAttributes(doors));
    }

    public short[] getParaShading(short[] c) {
        int d = getAttribute(c, 154);
        return d < 0 ? null : getLib().getAttrs(268435479, d);
    }

    public int getParaSpecialIndentType(AttributeSet2 c) {
        return getParaSpecialIndentType(c.getAttributes(doors));
    }

    /**
     * Same scan as getParaLeftIndent; n stays -1 unless a -54 entry is present.
     */
    public int getParaSpecialIndentType(short[] attrs) {
        boolean noLeftf = false;
        byte n = -1;
        int r = Integer.MIN_VALUE;
        int s = Integer.MIN_VALUE;
        int t = Integer.MIN_VALUE;
        int noLeft = Integer.MIN_VALUE;
        if (attrs != null && attrs.length != 0) {
            int i = 0;
            while (i < attrs.length) {
                if (attrs[i] == -325) {
                    r = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if (attrs[i] == -307) {
                    s = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if (attrs[i] == -10) {
                    t = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                    noLeftf = true;
                } else if (attrs[i] == -54) {
                    n = (byte) ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if (attrs[i] == -312) {
                    noLeft = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                }
                i += 3;
            }
        }
        // A direct -325 entry decides by sign alone: zero gives 0, positive gives 1, negative
        // gives 2.
        if (r != Integer.MIN_VALUE) {
            if (r == 0) {
                return 0;
            } else if (r > 0) {
                return 1;
            } else {
                return 2;
            }
        }
        // A -312 value of 1 discards the -10 value and turns it into Integer.MIN_VALUE, which is
        // negative, so the check below then passes whenever -10 was present.
        int left = noLeft == 1 ? Integer.MIN_VALUE : t;
        boolean otherEditor = editorType == 8 || editorType == 9 || editorType == 10 || editorType == 11 || editorType == 14;
        // Outside editor types 8, 9, 10, 11 and 14, a -10 entry with a negative value (or a
        // non-negative -54 level) means no special indent, and the paragraph style is not
        // consulted.
        if (!otherEditor && (left < 0 || n >= 0) && noLeftf) {
            return 0;
        }
        if (s == Integer.MIN_VALUE) {
            return 0;
        }
        return getParaSpecialIndentType(new ESimpleAttributeSet(getStyle(s)));
    }

    public float getParaSpecialIndentValue(AttributeSet2 c) {
        return getParaSpecialIndentValue(c.getAttributes(doors));
    }

    public float getParaSpecialIndentValue(short[] attrs) {
        int value = Integer.MIN_VALUE, listType = Integer.MIN_VALUE, n = Integer.MIN_VALUE, n2 = Integer.MIN_VALUE;
        boolean noLeftf = false;
        if (attrs != null && attrs.length != 0) {
            int i = 0;
            while (i < attrs.length) {
                if (attrs[i] == -325) {
                    value = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if (attrs[i] == -307) {
                    n = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if (attrs[i] == -10) {
                    n2 = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                    noLeftf = true;
                } else if (attrs[i] == -54) {
                    byte level = (byte) ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if (attrs[i] == -312) {
                    listType = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                }
                i += 3;
            }
        }
        if (value != Integer.MIN_VALUE) {
            // The sign is dropped, so -1500 becomes -750 and then 7.5; getParaSpecialIndentType
            // tells the sign apart.
            return Math.abs((value >> 1) / 100f);
        }
        int t = (listType == 1 ? Integer.MIN_VALUE : n2);
        boolean otherEditor = editorType == 8 || editorType == 9 || editorType == 10 || editorType == 11 || editorType == 14;
        if (!otherEditor && t < 0 && noLeftf) {
            return 0.0f;
        }
        if (n == Integer.MIN_VALUE) {
            // Absent both a direct value and a style, the editor default is halved and scaled the
            // same way.
            return Math.abs(AttributeUtil.getDefaultValue(-325, editorType) >> 1) / 100f;
        }
        return getParaSpecialIndentValue(new ESimpleAttributeSet(getStyle(n)));
    }

    /**
     * Like getParaSpecialIndentValue, but it keeps the sign, so a stored -1500 yields -7.5.
     */
    public float getParaSpecialTrueValue(AttributeSet2 c) {
        short[] attr = c.getAttributes(doors);
        int t = Integer.MIN_VALUE, list = Integer.MIN_VALUE, pstyle = Integer.MIN_VALUE, ParaLeftIndent = Integer.MIN_VALUE;
        boolean noLeftf = false;
        if (attr != null && attr.length != 0) {
            int i = 0;
            while (i < attr.length) {
                if (attr[i] == -325) {
                    t = ShortTableSearch.packPair(attr[i + 1], attr[i + 2]);
                } else if (attr[i] == -307) {
                    pstyle = ShortTableSearch.packPair(attr[i + 1], attr[i + 2]);
                } else if (attr[i] == -10) {
                    ParaLeftIndent = ShortTableSearch.packPair(attr[i + 1], attr[i + 2]);
                    noLeftf = true;
                } else if (attr[i] == -54) {
                    byte level = (byte) ShortTableSearch.packPair(attr[i + 1], attr[i + 2]);
                } else if (attr[i] == -312) {
                    list = ShortTableSearch.packPair(attr[i + 1], attr[i + 2]);
                }
                i += 3;
            }
        }
        if (t == Integer.MIN_VALUE) {
            ParaLeftIndent = (list == 1 ? Integer.MIN_VALUE : ParaLeftIndent);
            boolean otherEditor = editorType == 8 || editorType == 9 || editorType == 10 || editorType == 11 || editorType == 14;
            if (!otherEditor && ParaLeftIndent < 0 && noLeftf) {
                return 0.0f;
            }
            if (pstyle != Integer.MIN_VALUE) {
                return getParaSpecialTrueValue(new ESimpleAttributeSet(getStyle(pstyle)));
            }
            t = AttributeUtil.getDefaultValue(-325, editorType);
            t >>= 1;
        } else {
            t >>= 1;
        }

        return (float) t / 100f;
    }

    public int getParaSpecialType(AttributeSet2 c) {
        return getParaSpecialType(c.getAttributes(doors));
    }

    public int getParaSpecialType(short[] attrs) {
        return ShortTableSearch.findValue(attrs, -311);
    }

    public String[] getParaStyleNames() {
        DoorsSheet sheet = this.doors.getAuxSheet();
        String[] names = (String[])this.getData(sheet, 50, 0);
        int count = 0;

        int i;
        // The first pass only counts, so the result array can be sized exactly. Only non-null
        // names of style type 1 or 3 are taken.
        for(i = 0; i < names.length; ++i) {
            if (names[i] != null && (this.getStyleType(i) == 1 || this.getStyleType(i) == 3)) {
                ++count;
            }
        }

        String[] result = new String[count];
        count = 0;

        for(i = 0; i < names.length; ++i) {
            if (names[i] != null && (this.getStyleType(i) == 1 || this.getStyleType(i) == 3)) {
                // The first character of each stored name is dropped.
                result[count++] = names[i].substring(1);
            }
        }

        return result;
    }

    public int getParaVerAlignType(AttributeSet2 c) {
        return getAttribute(c, -258);
    }

    public int getParaWorkTable(AttributeSet2 c) {
        return getAttribute(c, -48);
    }

    public final int getParentPosition(AttributeSet2 c) {
        return getAttribute(c.getOtherAttr(), 16527);
    }

    public PinYinInfo getPinYin(AttributeSet2 attrSet) {
        int index=getOtherAttribute(attrSet,32733);
        // A negative index means no pinyin is attached.
        if(index<0) {
            return null;
        }else {
            return (PinYinInfo)getData(this.doors.getAuxSheet(),33,index);
        }
    }

    public byte getPlaceHolder(AttributeSet2 attrSet) {
        return (byte)getAttribute(attrSet,-5);
    }

    /**
     * Types 0 to 5, 13, 23 and 25 give 0. The secondary-product test runs before the 6, 7 and 12
     * check, so it takes precedence. Of the remaining types, 6, 7 and 12 give 1 and all others
     * give 3.
     */
    public int getProductType(int type) {
        if (type < 0 || type > 5) {
            if (type != 13 && type != 23 && type != 25) {
                if (TextControl.isSecondaryProduct(type)) {
                    return 2;
                } else {
                    return type != 6 && type != 7 && type != 12 ? 3 : 1;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public int getRangeShareCount(AttributeSet2 c) {
        return getOtherAttribute(c, 16291);
    }

    public String getReplaceFontName(AttributeSet2 c) {
        int n = 109;
        int i = getAttribute(c, n);
        // A negative index means no replacement font, and the third theme family is used.
        if (i < 0) return Theme.fontFamilies[2];
        return ((String)this.getObject(536870972, i));
    }

    public String getReplaceFontName(AttributeSet2 c,
                                        AttributeSet2 c1) {
        int n = 109;
        int i = getAttribute(c, c1, n);
        if (i < 0) return Theme.fontFamilies[2];
        return ((String)this.getObject(536870972, i));
    }

    public int getReplaceFontNameIndex(AttributeSet2 c) {
        int n = 109;
        return getAttribute(c, n);
    }

    public int[] getRevision(AttributeSet2 c) {
        return c != null ? getRevision(c.getOtherAttr()) : null;
    }

    public int[] getRevision(short[]c) {
        if (c == null){
            return null;
        }
        int n = 16042;
        int i = getAttr(c, n);
        // A negative index means no revision data, so null is returned.
        if (i < 0) {
            return null;
        }else {
            return ((int[])this.getObject(536870967, i));
        }
    }

    // each revision takes four ints: author index, type, and the time split into high and low parts
    public String getRevisionAuthor(int[] revisions, int index) {
        if(revisions != null && revisions.length >= (index + 1) * 4){
            Object[] authors = (Object[])this.getData(this.doors.getSysSheet(), 19, 0);
            if (authors != null) {
                // index * 4 >= 0 rejects a negative index, and the author slot must fall inside
                // the author table from the system sheet.
                if(revisions[index * 4] < authors.length && index * 4 >= 0 && revisions[index * 4] >= 0){
                    return (String)authors[revisions[index * 4]];
                }
            }
        }
        return null;
    }

    public int getRevisionBalloon(AttributeSet2 c) {
        return getAttribute(c, -390);
    }

    public int getRevisionCount(int[] attr) {
        return attr == null ? 0 : attr.length / 4;
    }

    public long getRevisionTime(int[]attr, int i) {
        long data=getRevisionTime_exact(attr,i);
        if(data>0) {
            // Truncated to whole minutes: 125,000 ms becomes 120,000. Zero, which means no entry,
            // and negative values pass through unchanged.
            return data/60000L*60000L;
        }
        return data;
    }

    public long getRevisionTime_exact(int[] attr, int i) {
        // A missing or too short revision array yields 0 rather than an exception.
        if(attr == null || attr.length == 0 || attr.length < (i + 1) * 4) {
            return 0L;
        }
        // Slot 2 holds the high 32 bits of the time and slot 3 the low part.
        long time=(long)attr[i * 4 + 2]<<32;
        if(attr[i * 4 + 3]<0){
            time+=(-attr[i * 4 + 3])+(long) Integer.MAX_VALUE;
        }else{
            time+=attr[i * 4 + 3];
        }
        return time;
    }

    public int getRevisionType(int[] attr, int i) {
        if(attr == null || attr.length == 0) {
            return 0;
        }else{
            if((i + 1) * 4 >= 0 && attr.length >= (i + 1) * 4) {
                return attr[i * 4 + 1];
            }else{
                return 0;
            }
        }
    }

    public int getRevisionViewMode(final AttributeSet2 attrSet) {
        int mode = this.getAttribute(attrSet, -394);
        // Print type 2 maps modes 1 to 0 and 3 to 2. Print type 0 maps 0 to 1 and 2 to 3. Any
        // other print type leaves the mode unchanged.
        if (this.printType == 2) {
            if (mode == 1) {
                mode = 0;
            } else if (mode == 3) {
                mode = 2;
            }
        } else if (this.printType == 0) {
            if (mode == 0) {
                mode = 1;
            } else if (mode == 2) {
                mode = 3;
            }
        }

        return mode;
    }

    public float getRightMargin(short[] c) {
        return (float) getAttribute(c, -44) / 100;
    }

    public int getScriptType(AttributeSet2 c) {
        return getAttribute(c, -297);
    }

    public int getScriptType(AttributeSet2 a, AttributeSet2 b) {
        return getAttribute(a, b, -297);
    }

    public int getScriptType(short[] a, short[] b, boolean orig) {
        return getAttribute(a, b, -297, orig);
    }

    public short[] getSectAboveBorder(AttributeSet2 c) {
        return getSectAboveBorder(c.getAttributes(doors));
    }

    public short[] getSectAboveBorder(short[] c) {
        int d = getAttribute(c, 146);
        return d < 0 ? null : getLib().getAttrs(268435478, d);
    }

    public short[] getSectBelowBorder(AttributeSet2 c) {
        return getSectBelowBorder(c.getAttributes(doors));
    }

    public short[] getSectBelowBorder(short[] c) {
        int d = getAttribute(c, 147);
        return d < 0 ? null : getLib().getAttrs(268435478, d);
    }

    public short[] getSectLeftBorder(AttributeSet2 c) {
        return getSectLeftBorder(c.getAttributes(doors));
    }

    public short[] getSectLeftBorder(short[] c) {
        int d = getAttribute(c, 148);
        return d < 0 ? null : getLib().getAttrs(268435478, d);
    }

    public short[] getSectRightBorder(AttributeSet2 c) {
        return getSectRightBorder(c.getAttributes(doors));
    }

    public short[] getSectRightBorder(short[] c) {
        int d = getAttribute(c, 149);
        return d < 0 ? null : getLib().getAttrs(268435478, d);
    }

    public int getSectionAlignType(AttributeSet2 c) {
        return getSectionAlignType(c.getAttributes(doors));
    }

    public int getSectionAlignType(short[] a) {
        return getAttribute(a, -333);
    }


    public boolean getSectionFirstPage(AttributeSet2 a) {
        // With no entry the default 4 is used, and 4 & 1 is 0, so the result is false.
        return (getAttribute(a, -365, 4) & 1) == 1;
    }

    public short[] getSectionGrid(AttributeSet2 c) {
        return getSectionGrid(c.getAttributes(doors));
    }

    public short[] getSectionGrid(short[] c) {
        int d = getAttribute(c, 90);
        // Unlike the borders, an absent grid gives an empty array, never null.
        return d < 0 ? new short[0] : (short[])getObject(536870963, d);
    }

    public short[] getSectionMargin(AttributeSet2 c) {
        int n = getAttribute(c, 113);
        return n < 0 ? new short[0] : ((short[])getObject(536870964, n));
    }

    public boolean getSectionOddEvenPage(AttributeSet2 a) {
        // With no entry the default 8 is used, and 8 & 2 is 0, so the result is false.
        return (getAttribute(a, -365, 8) & 2) == 2;
    }

    public short[] getSectionPaper(AttributeSet2 c) {
        int n = getAttribute(c, 114);
        return n < 0 ? new short[0] : (short[])getObject(536870965, n);
    }

    public int getSectionPaperFirst(AttributeSet2 c) {
        return getAttribute(c, -28);
    }

    public int getSectionPaperOther(AttributeSet2 c) {
        return getAttribute(c, -27);
    }

    public int getSectionTitlePosition(AttributeSet2 c) {
        return getSectionTitlePosition(c.getAttributes(doors));
    }

    public int getSectionTitlePosition(short[] a) {
        return getAttribute(a, -2);
    }

    public int getSectionType(AttributeSet2 c) {
        return getAttribute(c, -363);
    }

    public Color getShadingBackground(short[] attrs) {
        int r = ShortTableSearch.findValue(attrs, -212);
        // This value (Integer.MIN_VALUE + 1) is treated as no colour, and null is returned.
        if (r == -2147483647) {
            return null;
        } else {
            return ColorUtil.toColor(r);
        }
    }

    public Color getShadingForeground(short[] attrs) {
        int r = ShortTableSearch.findValue(attrs, -229);
        // The same no-colour value as the background.
        if (r == Integer.MIN_VALUE + 1) {
            return null;
        } else {
            return ColorUtil.toColor(r);
        }
    }

    public int getShadingIndex(short[] attrs) {
        return ShortTableSearch.findValue(attrs, -230);
    }

    public int getShowBNIndex(AttributeSet2 attrSet) {
        short[] attr = attrSet.getAttributes(doors);
        return getShowBNIndex(attr);
    }

    public int getShowBNIndex(short[] attr) {
        // A hidden bullet or number reports Integer.MIN_VALUE instead of its index.
        return isHideBulletNumber(attr) ? Integer.MIN_VALUE : getBNIndex(attr);
    }

    public int getShowGridType(AttributeSet2 attributes) {
        return getAttribute(attributes, -399);
    }

    public int getSmartArtFlag(Element2 el) {
        return getAttr(el.getOtherAttr(), 16565);
    }

    public int getSource(AttributeSet2 attributes) {
        return getOtherAttribute(attributes, 16369);
    }

    public int getStartLineNumber(AttributeSet2 attr) {
        return getAttribute(attr, -350);
    }

    public String getStartPunctuation(AttributeSet2 attr) {
        String c = null;
        // A negative value means no punctuation entry is set, so the font default is used.
        // Otherwise the value indexes the object table.
        int v = getAttribute(attr, 120);
        if (v < 0) {
            c = FontUtil.DEFAULT_PUNCTUATION;
        } else {
            c = (String) getObject(536870966, v);
        }
        return c;
    }

    public int getStrikeType(AttributeSet2 attributes) {
        return getAttribute(attributes, -298);
    }

    public int getStrikeType(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -298);
    }

    public int getStrikeType(short[]  attributes1, short[]  attributes2, boolean html) {
        return getAttribute(attributes1, attributes2, -298, html);
    }

    public int getStrikeTypeForView(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -298);
    }

    /** The attributes of style index: column index + 2 of row 50 of the aux sheet, as getStyle(String) reads them. */
    public short[] getStyle(int index) {
        if (index < 0 || doors == null) {
            return null;
        }
        // A presentation's texts keep their styles at the style's own column of row 50, index 0
        // reading column 1 (PStyle.getStyle); a text document's follow its two name columns.
        if (TextControl.isSheetType(editorType)) {
            return (short[]) getData(doors.getAuxSheet(), 50, index == 0 ? 1 : index);
        }
        return (short[]) getData(doors.getAuxSheet(), 50, index + 2);
    }

    /**
     * The returned index counts from the name list. Style arrays start at column 2 of row 50, so
     * index 0 is read from column 2.
     */
    public short[] getStyle(String name) {
        int index = this.getStyleIndex(name);
        if (index < 0) {
            return null;
        }

        // currentStyle is reused only while the requested index equals currentStyleIndex.
        // Otherwise the array is read again from the aux sheet.
        if (currentStyleIndex != index) {
            DoorsSheet auxSheet = doors.getAuxSheet();
            currentStyle = (short[]) getData(auxSheet, 50, index + 2);
        }
        return currentStyle;
    }

    /**
     * Columns 0 and 1 of row 50 hold the name list and the hotkey list, so the scan starts at 2.
     * The first style whose ID matches wins.
     */
    public short[] getStyleByID(int styleID) {
        short[] style = null;
        int columnNum = doors.getAuxSheet().getColumnCount(50);
        for (int i = 2; i < columnNum; i++) {
            style = (short[]) getData(doors.getAuxSheet(), 50, i);
            if (style != null && getStyleID(style) == styleID) {
                return style;
            }
        }
        return null;
    }

    public int getStyleID(short[] attrs) {
        // ShortTableSearch gives Integer.MIN_VALUE when key -271 is absent. Styles without their
        // own ID then count as 4094.
        int id = ShortTableSearch.findValue(attrs, -271);
        if (id == Integer.MIN_VALUE) {
            id = 4094;
        }
        return id;
    }

    /**
     * Style names sit in column 0 of row 50, each behind a one-character type prefix, so only the
     * text after that prefix is compared. For example, the entry "1Normal" matches the name
     * "Normal". A null name gives -1, but a missing name list gives 0.
     */
    public int getStyleIndex(String name) {
        if (name == null) {
            return -1;
        }
        Object[] list = (Object[])getData(doors.getAuxSheet(), 50, 0);
        if(list == null){
            return 0;
        }
        int length = list.length;
        for (int i = 0; i < length; i++) {
            String current = (String)list[i];
            if(current == null)
                continue;
            boolean find = true;
            // The length check is on the entry minus its prefix. With an empty name, the loop
            // never runs and any one-character entry counts as a match.
            int l1 = current.length() - 1;
            if (l1 == name.length()) {
                int t = 0;
                while (l1-- != 0) {
                    t++;
                    // t starts at 1 in the entry and at 0 in the name, which skips the prefix. For
                    // "1Normal", entry chars 1..6 are checked against name chars 0..5.
                    if (current.charAt(t) != name.charAt(t - 1)) {
                        find = false;
                        break;
                    }
                }
            } else {
                find = false;
            }
            if (find) {
                return i;
            }
        }
        return -1;
    }

    public int getStyleIndex1(String name) {
        if(name == null){
            return -1;
        }
        DoorsSheet auxSheet = doors.getAuxSheet();
        Object[] list = (Object[])getData(auxSheet, 50, 0);
        if(list == null){
            return 0;
        }
        for (int i = 0; i < list.length; i++) {
            String current = (String)list[i];
            if(current == null){
                continue;
            }
            // This gives the same result as getStyleIndex: the text after the first character must
            // equal the name exactly.
            if (current.startsWith(name, 1) && (current.length()-1 == name.length())) {
                return i;
            }
        }

        return -1;
    }

    public int getStyleIndexByID(int styleID) {
        int index = -1;
        DoorsSheet auxSheet = doors.getAuxSheet();
        short[] style = null;
        int columnNum = columnNum = auxSheet.getColumnCount(50);
        for (int i = 2; i < columnNum; i++) {
            style = (short[]) getData(auxSheet, 50, i);
            if ((style != null) && (getStyleID(style) == styleID)) {
                // This maps the column back to a style index, the reverse of the index + 2 in
                // getStyle. Column 5 gives index 3.
                index = i - 2;
                break;
            }
        }
        return index;
    }

    /**
     * Gives the name without its type prefix, so "1Normal" yields "Normal". It gives null for a
     * negative index, an index past the list or an empty slot.
     */
    public String getStyleName(int index) {

        if (index < 0) {
            return null;
        }
        DoorsSheet auxSheet = doors.getAuxSheet();
        String[] data = (String[]) getData(auxSheet, 50, 0);
        String fullName = null;
        if (data != null && data.length > 0) {
            if(index < data.length){
                fullName = data[index];
            }else{
                return null;
            }
            if (fullName == null) {
                return null;
            } else {
                return fullName.substring(1);
            }
        }
        return null;
    }

    /**
     * If no hotkey list exists yet, the default {0, 10} is written back to the sheet, so later
     * calls share the stored array.
     */
    public int[] getStyleNamesForHotkey() {
        Document2 doc = this.doors;
        Object o = getData(doc.getAuxSheet(), 50, 1);
        if (o == null || ((int[]) o).length == 0) {
            o = new int[]{0, 10};
            ElementUtil.setObject(doc, doc.getAuxSheet(), 50, 1, o);
        }
        return (int[]) o;
    }

    public int[] getStyleRevision(int styleIndex) {
        // Revision data lives in row 51 with the same two-column offset as the style arrays in row
        // 50.
        return (int[]) getData(doors.getAuxSheet(), 51, styleIndex + 2);
    }

    /**
     * The first character of the stored name is read as the type digit. "1Normal" gives 1. The
     * caller must pass an index inside the name list, and the prefix must be a digit for parseInt
     * to succeed.
     */
    public int getStyleType(int index) {
        if (index < 0) {
            return 0;
        }

        DoorsSheet auxSheet = doors.getAuxSheet();
        String[] data = (String[]) getData(auxSheet, 50, 0);
        String fullName = data[index];
        if (fullName == null) {
            return 0;
        } else {

            int result = Integer.parseInt(fullName.substring(0, 1));
            return result;
        }
    }

    public short[] getTabset(AttributeSet2 attributes) {
        return getTabset(attributes.getAttributes(doors));
    }

    public short[] getTabset(short[] attribute) {

        int value = getAttr(attribute, 145);

        // A negative value means no tab set is stored, and the caller gets null.
        if (value < 0) {
            return null;
        }
        return (short[]) getObject(536870969, value);
    }

    public int getTarget(AttributeSet2 attributes) {
        return getOtherAttribute(attributes, 16370);
    }

    /**
     * The template type is read from the element's other-attributes array, not from its main
     * attributes.
     */
    public final int getTemplateType(AttributeSet2 element) {
        short[] attr = element.getOtherAttr();
        int templateType = getAttribute(attr, 16525);
        return templateType;
    }

    public short getTextAdjustWidth(AttributeSet2 attributes2) {
        int value = getOtherAttribute(attributes2, 16428);
        return (short) value;
    }

    /**
     * Lookup order is the first set's own other-attributes, then the style named by -307 in the
     * second set, then the document default. Integer.MIN_VALUE marks "not found" at each step. The
     * int is cut to a short on return.
     */
    public short getTextAdjustWidth(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        int value = getAttr(attributes1.getOtherAttr(), 16428);
        if (value != Integer.MIN_VALUE) {
            return (short) value;
        }
        int index = getAttribute(attributes2, -307);
        if (index >= 0) {
            short[] style = getStyle(index);
            value = getAttr(style, 16428);
        }
        if (value == Integer.MIN_VALUE) {
            value = getDefault(16428, editorType, doors);
        }
        return (short) value;
    }

    public int getTextBidiJoint(AttributeSet2 attr) {
        return getAttribute(attr, -145);
    }

    public int getTextBidiJoint(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -145);
    }

    public int getTextDirection(AttributeSet2 attr) {
        return getTextDirection(attr.getAttributes(doors));
    }

    public int getTextDirection(short[] attrs) {
        return getAttribute(attrs, -362);
    }

    public TextEffectAttrs getTextEffectAttrsForView(AttributeSet2 attr, AttributeSet2 styleAttr, short[] dgmAttribute) {
        return this.getTextEffectAttrsForView(attrFilter, attr, styleAttr, dgmAttribute);
    }

    public TextEffectAttrs getTextEffectAttrsForView(AttrFilter stateSource, AttributeSet2 attr, AttributeSet2 styleAttr, short[] dgmAttribute) {

        short[] attributes = attr.getAttributes(doors);
        if (attributes == null) {
            return null;
        }
        short[] styleAttributes = styleAttr.getAttributes(doors);

        // attributes without any own settings share one cached result
        boolean isCache = (attributes.length == 0 && dgmAttribute == null && getAttr(styleAttributes, 0) == 0);
        if (isCache) {
            Object oCache = this.defaultTextEffectAttrs;
            if (oCache != null) {
                return (TextEffectAttrs) oCache;
            }
        }
        TextEffectAttrs effect = null;
        // Each effect below creates the TextEffectAttrs only when needed. If no fill, shadow, soft
        // edge, mirror, reflection or line is set, null is returned.
        if (attr != null && styleAttr != null) {

            //背景色
            int code = FillPaintKit.getTextFillType(this, attr, styleAttr);
            // A positive code selects the fill kind: 1 solid, 2 gradient, 3 texture, 4 pattern.
            // Code 0 still yields an effect with fill type 0, while negative codes add no fill.
            if (code > 0) {
                effect = new TextEffectAttrs();
                TextFillAttrs fill = new TextFillAttrs();
                fill.type = (byte) code;

                if (code == 1) {
                    TextFillColor gradual = new TextFillColor();
                    Color color = FillPaintKit.getTextFillColor(this, attr);
                    int state = FillPaintKit.getTextEffectType(this, attr);
                    gradual.color = this.getColorFromScheme(color, state, styleAttr);
                    float alpha = FillPaintKit.getTextFillTransparency(this, attr);
                    gradual.alpha = alpha;
                    // The fill alpha is applied into the colour itself, as well as kept in
                    // gradual.alpha.
                    gradual.color = ColorUtil.adjustColor(gradual.color, (int) alpha);
                    // In the presentation editor, hyperlink text gets no solid fill colour.
                    if (TextControl.isPresentationType(this.getEditorType()) && this.getHyperLink(attr) != null) {
                        gradual.color = null;
                    }
                    fill.solid = gradual;

                } else if (code == 2) {

                    TextLineStyle textLineStyle = new TextLineStyle();
                    textLineStyle.type = (byte) FillPaintKit.getTextGradientStyle(this, attr);
                    textLineStyle.variant = (byte) FillPaintKit.getTextGradientVariant(this, attr);
                    textLineStyle.angle = FillPaintKit.getTextGradientAngle(this, attr);
                    fill.gradient = textLineStyle;

                    int[] b = FillPaintKit.getTextFillStopColors(this, attr);
                    if (b != null && b.length > 0) {
                        Color[] color = new Color[b.length];
                        for (int i = 0, l = b.length; i < l; i++) {
                            color[i] = ColorUtil.toColor(b[i]);
                        }
                        textLineStyle.colors = color;
                    }
                    textLineStyle.positions = FillPaintKit.getTextFillStopPositions(this, attr);
                    textLineStyle.focus = FillPaintKit.getTextFillStopFlags(this, attr);
                    textLineStyle.transparency = FillPaintKit.getTextFillStopTransparencies(this, attr);
                    fill.gradient = textLineStyle;
                } else if (code == 3) {
                    TextTextureFill texture = new TextTextureFill();
                    texture.textureId = FillPaintKit.getTextPictureType(this, attr);
                    texture.tile = FillPaintKit.getTextPictureLayout(this, attr) == 1;
                    texture.alignment = (byte) FillPaintKit.getTextTileAlignment(this, attr);
                    texture.offsetX = FillPaintKit.getTextTileOffsetX(this, attr);
                    texture.offsetY = FillPaintKit.getTextTileOffsetY(this, attr);
                    texture.scaleX = FillPaintKit.getTextTileScaleX(this, attr);
                    texture.scaleY = FillPaintKit.getTextTileScaleY(this, attr);
                    texture.mirror = (byte) FillPaintKit.getTextTileFlip(this, attr);
                    texture.transparency = FillPaintKit.getTextPictureTransparency(this, attr);
                    // A path is read only for texture IDs outside 0..31. Inside that range the ID
                    // alone is kept.
                    if (texture.textureId >= 32 || texture.textureId < 0) {
                        texture.path = FillPaintKit.getTextPicturePath(this, attr);
                    }
                    fill.texture = texture;
                } else if (code == 4) {
                    ObjectWriter image1 = new ObjectWriter();
                    image1.patternType = FillPaintKit.getTextPatternType(this, attr);
                    image1.foreground = FillPaintKit.getTextPatternForeColor(this, attr);
                    image1.background = FillPaintKit.getTextPatternBackColor(this, attr);
                    fill.pattern = image1;
                }
                effect.fill = fill;
            } else if (code == 0) {
                effect = new TextEffectAttrs();
                TextFillAttrs fill = new TextFillAttrs();
                fill.type = (byte) code;
                effect.fill = fill;
            }
            //阴影
            int shadow = CharAttrHelper.readCount(this, attr);
            if (shadow > 0) {
                if (effect == null) {
                    effect = new TextEffectAttrs();
                }
                CellData shadowWriter = new CellData();
                shadowWriter.type = shadow;
                Color color = CharAttrHelper.readColor(this, attr);
                shadowWriter.transparency = CharAttrHelper.readLeading(this, attr);
                shadowWriter.color = color;
                // The raw colour set on the line above is replaced by its scheme-resolved form.
                shadowWriter.color = this.getColorFromScheme(color, CharAttrHelper.readEmphasis(this, attr), styleAttr);
                // Only shadow type 2 folds the transparency into the colour.
                if (shadow == 2) {
                    shadowWriter.color = ColorUtil.adjustColor(shadowWriter.color, (int) shadowWriter.transparency);
                }
                shadowWriter.blur = CharAttrHelper.readAscent(this, attr);
                // Distances and sizes are multiplied by Units.lengthScale here, and the soft-edge
                // radius, soft-edge distance and line inset are scaled the same way. The other
                // shadow fields are copied without scaling.
                shadowWriter.distance = CharAttrHelper.readBaseline(this, attr) * Units.lengthScale;
                shadowWriter.angle = CharAttrHelper.readDescent(this, attr);
                shadowWriter.size = CharAttrHelper.readThickness(this, attr) * Units.lengthScale;

                shadowWriter.alignment = CharAttrHelper.readLevel(this, attr);
                shadowWriter.scaleX = CharAttrHelper.readOutline(this, attr);
                shadowWriter.scaleY = CharAttrHelper.readShadow(this, attr);
                shadowWriter.skewX = CharAttrHelper.readGlow(this, attr);
                shadowWriter.skewY = CharAttrHelper.readBlur(this, attr);
                effect.shadow = shadowWriter;
            }
            //柔化
            // The reflection attributes (-593 kind, -592 transparency, -591 end position, -589 blur
            // radius, -590 distance), as the .docx reader and writer store them.
            int soft = ParagraphAttrHelper.readIndentEnd(this, attr);
            if (soft != 0) {
                if (effect == null) {
                    effect = new TextEffectAttrs();
                }
                CellWriter softWriter = new CellWriter();
                softWriter.type = soft;
                softWriter.amount = ParagraphAttrHelper.readZoom(this, attr);
                softWriter.alpha = ParagraphAttrHelper.readIndentStart(this, attr);
                softWriter.radius = ParagraphAttrHelper.readStretch(this, attr) * Units.lengthScale;
                softWriter.distance = ParagraphAttrHelper.readSkew(this, attr) * Units.lengthScale;
                effect.softEdge = softWriter;
            }

            //映像
            // The glow attributes (-597 kind, -595 radius in points, -596 colour, -594 transparency).
            int alpha = ParagraphAttrHelper.readDepth(this, attr);
            if (alpha != 0) {
                if (effect == null) {
                    effect = new TextEffectAttrs();
                }
                effect.mirrorType = alpha;
                effect.mirrorSize = ParagraphAttrHelper.readTracking(this, attr);
                effect.mirrorColor = ParagraphAttrHelper.readBackgroundColor(this, attr);
                effect.mirrorColor = this.getColorFromScheme(effect.mirrorColor, ParagraphAttrHelper.readEmphasis(this, attr), styleAttr);
                effect.mirrorAlpha = ParagraphAttrHelper.readProgress(this, attr);
            }

            //倒影
            float reflectAlpha = FillPaintKit.getTextReflectionTransparency(this, attr);
            if (reflectAlpha > 0) {
                if (effect == null) {
                    effect = new TextEffectAttrs();
                }
                effect.reflectionAlpha = reflectAlpha;
                effect.reflectionDistance = FillPaintKit.getTextReflectionDistance(this, attr);
            }


            int line = FillPaintKit.getTextOutlineStyle(this, attr);
            // The inset is read for every call but is used only when a line type is set.
            float inset = FillPaintKit.getLineInset(this, attr);
            if (line > 0) {
                if (effect == null) {
                    effect = new TextEffectAttrs();
                }
                TextBorderAttrs border = new TextBorderAttrs();
                border.type = (byte) line;
                // Line type 1 is a solid line with a scheme-resolved colour. Every other positive
                // type is built as a gradient line.
                if (line == 1) {
                    Color color = FillPaintKit.getTextOutlineColor(this, attr, styleAttr);
                    int state = FillPaintKit.getTextEffectLevel(this, attr);
                    border.color = this.getColorFromScheme(color, state, styleAttr);
                    int width = (int) FillPaintKit.getTextOutlineWidth(this, attr, styleAttr);
                    border.width = width;
                    border.color = ColorUtil.adjustColor(border.color, width);
                } else {

                    TextLineStyle textLineStyle = new TextLineStyle();
                    textLineStyle.type = (byte) FillPaintKit.getLineGradientType(this, attr);
                    textLineStyle.variant = (byte) FillPaintKit.getLineGradientVariant(this, attr);
                    textLineStyle.angle = FillPaintKit.getLineGradientAngle(this, attr);
                    border.lineStyle = textLineStyle;

                    int[] b = FillPaintKit.getTextOutlineStopColors(this, attr);
                    if (b != null && b.length > 0) {
                        Color[] color = new Color[b.length];
                        for (int i = 0, l = b.length; i < l; i++) {
                            color[i] = ColorUtil.toColor(b[i]);
                        }
                        textLineStyle.colors = color;
                    }
                    textLineStyle.positions = FillPaintKit.getTextOutlineStopPositions(this, attr);
                    textLineStyle.focus = FillPaintKit.getTextOutlineStopFlags(this, attr);
                    textLineStyle.transparency = FillPaintKit.getTextOutlineStopTransparencies(this, attr);
                }
                border.inset = inset * Units.lengthScale;
                border.dashType = FillPaintKit.getLineDashType(this, attr);
                border.capType = FillPaintKit.getLineCapType(this, attr);
                border.joinType = FillPaintKit.getLineJoinType(this, attr);
                border.compoundType = FillPaintKit.getLineCompoundType(this, attr);
                effect.border = border;
            }
            // A null effect is stored too. The null check at the top then makes the next matching
            // call compute it again.
            if (isCache) {
                this.defaultTextEffectAttrs = effect;
            }
            return effect;
        }
        return this.defaultTextEffectAttrs;
    }

    public int getText_22font_flag(AttributeSet2 attributes) {
        return getAttribute(attributes, -481);
    }
    
    public int getText_22font_flag(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -481);
    }

    public int getTouchedHyperlinkFontColorScheme(AttributeSet2 attributes) {
        return getAttribute(attributes, -262);
    }

    public int getTouchedHyperlinkFontColorScheme(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -262);
    }

    public int getTouchedHyperlinkUnderlineColorScheme(AttributeSet2 attributes) {
        return getAttribute(attributes, -261);
    }

    public int getTouchedHyperlinkUnderlineColorScheme(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -261);
    }

    public Color getUnderlineColor(AttributeSet2 element) {
        int underlinecolor = getAttribute(element, -299);
        // The value -2147483647 means no underline colour of its own, and null is returned in that
        // case.
        if (underlinecolor == -2147483647) {
            return null;
        } else {
            return ColorUtil.toColor(underlinecolor);
        }
    }

    public Color getUnderlineColor(AttributeSet2 attrs1, AttributeSet2 attrs2) {
        int underlinecolor = getAttribute(attrs1, attrs2, -299);
        if (underlinecolor == -2147483647) {
            return null;
        } else {
            return ColorUtil.toColor(underlinecolor);
        }
    }

    public Color getUnderlineColor(short[]  attrs1, short[]  attrs2, boolean html) {
        int underlinecolor = getAttribute(attrs1, attrs2, -299, html);
        if (underlinecolor == -2147483647) {
            return null;
        } else {
            return ColorUtil.toColor(underlinecolor);
        }
    }

    /**
     * Without its own underline colour, the underline takes the font colour, or Theme.shadowColor
     * when no font colour is available.
     */
    public Color getUnderlineColorForView(AttributeSet2 attr1, AttributeSet2 attr2) {
        int code = getAttribute(attr1, attr2, -299);
        if (code == -2147483647) {
            Color color = getFontColorForView(attr1, attr2);
            if (color == null) {
                color = Theme.shadowColor;
            }
            return color;
        } else {
            return ColorUtil.toColor(code);
        }
    }

    public Color getUnderlineColorForView(short[]  attr1, short[]  attr2, boolean html) {
        int code = getAttribute(attr1, attr2, -299, html);
        if (code == -2147483647) {
            Color color = getFontColorForView(attr1, attr2, html, true, false, 0);
            if (color == null) {
                color = Theme.shadowColor;
            }
            return color;
        } else {
            return ColorUtil.toColor(code);
        }
    }

    /**
     * Unlike getUnderlineColorForView, this gives null instead of falling back to the font colour.
     */
    public Color getUnderlineColorForView2(AttributeSet2 attr1, AttributeSet2 attr2) {
        int code = getAttribute(attr1, attr2, -299);
        if (code == -2147483647) {
            return null;
        } else {
            return ColorUtil.toColor(code);
        }
    }

    public int getUnderlineColorRGB(AttributeSet2 attributes) {
        return getAttribute(attributes, -299);
    }

    public int getUnderlineColorScheme(AttributeSet2 attributes) {
        return getAttribute(attributes, -266);
    }

    public int getUnderlineColorScheme(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -266);
    }

    public int getUnderlineType(AttributeSet2 attributes) {
        return getAttribute(attributes, -301);
    }

    public int getUnderlineType(AttributeSet2 attributes1, AttributeSet2 attributes2) {
        return getAttribute(attributes1, attributes2, -301);
    }

    public int getUnderlineType(short[]  attributes1, short[]  attributes2, boolean html) {
        return getAttribute(attributes1, attributes2, -301, html);
    }

    public String getUnitedAsiaFontName(AttributeSet2 attr) {
        return getUnitedAsiaFontName(attr.getAttributes(doors));
    }

    /**
     * A negative index means no united Asian font name is stored, so the plain Asian font name is
     * used.
     */
    public String getUnitedAsiaFontName(AttributeSet2 attr1, AttributeSet2 attr2) {
        int value = getAttribute(attr1, attr2, 111);

        if (value < 0) {
            return getAsiaName(attr1, attr2);
        } else {
            return (String) getObject(536870972, value);
        }
    }

    public String getUnitedAsiaFontName(short[] attrs) {
        int value = getAttribute(attrs, 111);

        if (value < 0) {
            return this.getAsiaName(attrs);
        } else {
            return (String) getObject(536870972, value);
        }
    }

    /**
     * The stored int is widened to float without any unit scaling.
     */
    public float getUnitedCharAboveLength(AttributeSet2 attr) {
        return getAttribute(attr, -274);
    }


    public float getUnitedCharFontSize(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return getUnitedCharFontSize(attrs);
    }

    /**
     * The stored size is scaled by 1000, so 10500 gives 10.5f.
     */
    public float getUnitedCharFontSize(short[] attrs) {
        int value = getAttribute(attrs, -276);

        return value / 1000f;
    }

    /**
     * The stored zoom is a percentage, so 150 gives 1.5f.
     */
    public float getUnitedCharZoom(AttributeSet2 set) {
        int value = getAttribute(set, -275);

        return value / 100f;
    }

    public String getUnitedLatinFontName(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return getUnitedLatinFontName(attrs);
    }

    public String getUnitedLatinFontName(AttributeSet2 one, AttributeSet2 two) {
        int value = getAttribute(one, two, 110);

        // A negative index means no united name is stored, so the name is taken from the Latin
        // font attribute instead.
        if (value < 0) {
            return getLatinName(one, two);
        }

        return (String) getObject(536870972, value);
    }

    public String getUnitedLatinFontName(short[] attrs) {
        int value = getAttribute(attrs, 110);

        // A negative index means no united name is stored, so the name is taken from the Latin
        // font attribute instead.
        if (value < 0) {
            return getLatinName(attrs);
        }

        return (String) getObject(536870972, value);
    }

    public String getUnitedText(AttributeSet2 set) {
        int value = getAttribute(set, -6);

        return value < 0 ? null : (String) getObject(536870966, value);
    }

    /**
     * Style indices below zero are skipped. The result is null when the aux sheet has no style
     * table at (50, 0).
     */
    public String[] getUsingStyleNames() {
        rongcuo1();
        int[] styles = (int[]) getData(doors.getAuxSheet(),
                50, 1);
        // When no list is stored, {0} is written back to the aux sheet, so later calls see the
        // same default.
        if (styles == null) {
            styles = new int[] { 0 };
            ElementUtil.setObject(doors, doors.getAuxSheet(), 50, 1,
                    styles);
        }
        String[] style = (String[]) getData(doors.getAuxSheet(),
                50, 0);
        if (style == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < styles.length; i++) {
            if (styles[i] >= 0)
                list.add(getStyleName(styles[i]));
        }
        String[] styleNames = new String[list.size()];
        list.toArray(styleNames);
        return styleNames;
    }

    /**
     * Returns null when the aux sheet has no style table at (50, 0). This holds even on a call
     * that has just written the default list to the sys sheet.
     */
    public String[] getValidStyleNames() {
        String[] nameArray = null;
        rongcuo();
        int[] styles = (int[]) getData(doors.getSysSheet(),
                19, 4);
        // When no list is stored, {0, 10} is written back to the sys sheet before use.
        if (styles == null) {
            styles = new int[] { 0, 10 };
            setWPSheetData(doors, doors.getSysSheet(), 19,
                    4, styles);
        }
        String[] style = (String[]) getData(doors.getAuxSheet(),
                50, 0);
        if (style == null) {
            return null;
        }

        int length = styles.length;
        String[] names = new String[length];
        int nullCount = 0;
        for (int i = 0; i < styles.length; i++) {
            names[i] = getStyleName(styles[i]);
            if (names[i] == null) {
                nullCount++;
            }
        }
        // Indices whose name lookup gives null are dropped. For example, {0, 10} where index 10
        // has no name yields one name. When none are null, the original array is returned without
        // a copy.
        if (nullCount > 0) {
            nameArray = new String[length - nullCount];
            int n = 0;
            for (int i = 0; i < length; i++) {
                if (names[i] != null) {
                    nameArray[n] = names[i];
                    n++;
                }
            }
        }

        return nameArray != null ? nameArray : names;
    }

    public EHashtable getVaribale(AttributeSet2 set) {
        int value = getAttribute(set, 192);

        return value < 0 ? null : (EHashtable) getObject(536870985, value);
    }

    public int getVolumePageCount(AttributeSet2 set) {
        return getAttribute(set, -37);
    }

    public float[] getWillDeletedTabset(AttributeSet2 set) {
        int value = getAttribute(set, 104);

        return value < 0 ? null : (float[]) getObject(536870968, value);
    }

    public int getZoomFont() {
        return 1;
    }

    public int hasEmphasisMark(AttributeSet2 set) {
        return getAttribute(set, -279);
    }

    public int hasEmphasisMark(AttributeSet2 one, AttributeSet2 two) {
        return getAttribute(one, two, -279);
    }

    public int hasEmphasisMark(short[] one, short[] two, boolean isEqual) {
        return getAttribute(one, two, -279, isEqual);
    }

    public boolean hasLineNumber(AttributeSet2 attr) {
        int value = getAttribute(attr, -351);

        return value == 1;
    }

    public boolean isAddNoSpaceForShift(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAddNoSpaceForShift(attrs);
    }

    /**
     * Key -318 is one bit set shared by the methods below: 0x1 start/end char control, 0x2 English
     * new line in word, 0x4 punctuation overflow, 0x8 line-start compress, 0x10 Chinese-English
     * space, 0x20 Chinese-number space. Key -56 and key -396 are tested the same way, each with
     * its own bit.
     */
    public boolean isAddNoSpaceForShift(short[] attrs) {
        int value = getAttribute(attrs, -56);

        return (value & 0x1) == 0x1;
    }

    public boolean isAdjustEnglishPunctuationSpace(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAdjustEnglishPunctuationSpace(attrs);
    }

    public boolean isAdjustEnglishPunctuationSpace(short[] attrs) {
        int value = getAttribute(attrs, -396, 8);

        return (value & 0x1) == 0x1;
    }

    public boolean isAllowEnglishNewLineInWord(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAllowEnglishNewLineInWord(attrs);
    }

    public boolean isAllowEnglishNewLineInWord(short[] attrs) {
        int value = getAttribute(attrs, -318, 128);

        return (value & 0x2) == 0x2;
    }

    public boolean isAllowLineStartPuncuationCompress(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAllowLineStartPuncuationCompress(attrs);
    }

    public boolean isAllowLineStartPuncuationCompress(short[] attrs) {
        int value = getAttribute(attrs, -318, 512);

        return (value & 0x8) == 0x8;
    }

    public boolean isAllowMultipage() {
        return false;
    }

    public boolean isAllowPunctuationOverflow(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAllowPunctuationOverflow(attrs);
    }

    public boolean isAllowPunctuationOverflow(short[] attrs) {
        int value = getAttribute(attrs, -318, 256);

        return (value & 4) == 4;
    }

    public boolean isAutoFitChineseEnglishSpace(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAutoFitChineseEnglishSpace(attrs);
    }

    public boolean isAutoFitChineseEnglishSpace(short[] attrs) {
        int value = getAttribute(attrs, -318, 1024);

        return (value & 0x10) == 0x10;
    }

    public boolean isAutoFitChineseNumberSpace(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isAutoFitChineseNumberSpace(attrs);
    }

    public boolean isAutoFitChineseNumberSpace(short[] attrs) {
        int value = getAttribute(attrs, -318, 2048);

        return (value & 0x20) == 0x20;
    }

    public boolean isAutoFitRightIndentToGrid(AttributeSet2 attr) {
        int value = getAttribute(attr, -320, 16);

        return (value & 0x2) == 0x2;
    }

    /**
     * Any non-negative lookup counts as present, including 0.
     */
    public boolean isAutoshape(AttributeSet2 set) {
        return getOtherAttribute(set, 32732) >= 0;
    }

    public boolean isBold(AttributeSet2 set) {
        int value = getAttribute(set, -306);

        return (value & 1) == 1;
    }

    public boolean isBold(AttributeSet2 one, AttributeSet2 two) {
        int value = getAttribute(one, two, -306);
        return (value & 1) == 1;
    }

    public boolean isBold(short[] one, short[] two, boolean isEqual) {
        int value = getAttribute(one, two, -306, isEqual);

        return (value & 1) == 1;
    }

    public boolean isBoldComplexText(AttributeSet2 set) {
        int value = getAttribute(set, -284);

        return (value & 1) == 1;
    }

    public boolean isBoldComplexText(AttributeSet2 one, AttributeSet2 two) {
        return (getAttribute(one, two, -284) & 1) == 1;
    }

    public boolean isBoldComplexText(short[] one, short[] two, boolean isEqual) {
        int value = getAttribute(one, two, -284, isEqual);

        return (value & 1) == 1;
    }

    public boolean isBoldComplexTextForView(AttributeSet2 one, AttributeSet2 two) {
        int value = getAttribute(one, two, -284);

        return (value & 1) == 1;
    }

    public boolean isBoldComplexTextForView(AttributeSet2 one, AttributeSet2 two, boolean f) {
        int value = getAttribute(one, two, -284);

        return (value & 1) == 1;
    }

    public boolean isBoldForView(AttributeSet2 one, AttributeSet2 two) {
        int value = getAttribute(one, two, -306);

        return (value & 1) == 1;
    }

    public boolean isBoldForView(AttributeSet2 one, AttributeSet2 two, boolean f) {
        int value = getAttribute(one, two, -306);

        return (value & 1) == 1;
    }

    public boolean isCharSnapToGrid(AttributeSet2 one) {
        return getAttribute(one, -289) == 1;
    }

    public boolean isCharSnapToGrid(AttributeSet2 one, AttributeSet2 two) {
        return getAttribute(one, two, -289) == 1;
    }

    public boolean isCircledChar(AttributeSet2 attr) {
        int value = getAttribute(attr, -278);

        return value == 1;
    }

    public boolean isCommentHidden(AttributeSet2 set) {
        int value = getAttribute(set, -141);

        return value == 1;
    }

    /**
     * True when every triple in attrSet matches the value resolved from c and p. An empty attrSet
     * is always contained. Keys in the list below are compared by attribute type, and any
     * compareAttr result of 0 or more is accepted. Every other key must match the packed pair
     * exactly.
     */
    public boolean isContain(AttributeSet2 c,
                             AttributeSet2 p,
                             ESimpleAttributeSet attrSet) {
        short[] attrs = attrSet.getAttributes(doors);
        short[] cAttrs = c.getAttributes(doors);
        short[] pAttrs = p.getAttributes(doors);
        for (int i = 0; i < attrs.length; i += 3) {
            short attr = attrs[i];
            int packPair = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
            int value = getAttribute(cAttrs, pAttrs, attr);
            // these attributes are compared according to their type instead of by plain value
            if (attr == 16043
                    || attr == 16040
                    || attr == -320
                    || attr == -396
                    || attr == -319
                    || attr == -318
                    || attr == -365
                    || attr == -361
                    || attr == -359
                    || attr == -296) {
                int result = AttributeUtil.compareAttr(value, packPair, AttributeUtil.getAttrType(attr));
                if (result < 0) {
                    return false;
                }
            } else if (value != packPair) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same check as the three-set form, but values are read from p alone.
     */
    public boolean isContain(AttributeSet2 p,
                             ESimpleAttributeSet attrSet) {
        short[] attrs = attrSet.getAttributes(doors);
        short[] pAttrs = p.getAttributes(doors);
        for (int i = 0; i < attrs.length; i += 3) {
            short attr = attrs[i];
            int packPair = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
            int value = getAttribute(pAttrs, attr);
            if (attr == 16043
                    || attr == 16040
                    || attr == -320
                    || attr == -396
                    || attr == -319
                    || attr == -318
                    || attr == -365
                    || attr == -361
                    || attr == -359
                    || attr == -296) {
                int result = AttributeUtil.compareAttr(value, packPair, AttributeUtil.getAttrType(attr));
                if (result < 0) {
                    return false;
                }
            } else if (value != packPair) {
                return false;
            }
        }

        return true;
    }

    public boolean isControlStartEndChar(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isControlStartEndChar(attrs);
    }

    public boolean isControlStartEndChar(short[] attrs) {
        int value = getAttribute(attrs, -318, 64);

        return (value & 0x1) == 0x1;
    }

    public boolean isDocAddUnderlineForEndSpace(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isDocAddUnderlineForEndSpace(attrs);
    }

    public boolean isDocAddUnderlineForEndSpace(short[] attrs) {
        return getAttribute(attrs, -1) == 1;
    }

    public boolean isDocCharCountHeaderFooter(AttributeSet2 set) {
        return getAttribute(set, -367) == 1;
    }

    public boolean isDocCharFater(AttributeSet2 c) {
        short[] attrs = c.getAttributes(doors);

        return isDocCharFater(attrs);
    }

    public boolean isDocCharFater(short[] attrs) {
        return getAttribute(attrs, -368) == 1;
    }

    public boolean isDocFC(AttributeSet2 set) {
        return getAttribute(set, -169) == 1;
    }

    public boolean isDocFullAngleHalfAngle(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isDocFullAngleHalfAngle(attrs);
    }

    public boolean isDocFullAngleHalfAngle(short[] attrs) {
        return getAttribute(attrs, -372) == 1;
    }

    public boolean isDocHideSpace(AttributeSet2 set) {
        return getAttribute(set, -476) == 1;
    }

    public boolean isDocNotAddTabsetForHanging(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isDocNotAddTabsetForHanging(attrs);
    }

    public boolean isDocNotAddTabsetForHanging(short[] attrs) {
        return getAttribute(attrs, -376) == 1;
    }

    public boolean isDocNotAllowTableCrossPage(AttributeSet2 set) {
        if (set == null) {
            //  set 为 null 时取默认值
            return AttributeUtil.getDefaultValue(-68, editorType) == 1;
        }

        return getAttribute(set, -68) == 1;
    }

    public boolean isDocNotChangeTableRowHeightToGrid(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isDocNotChangeTableRowHeightToGrid(attrs);
    }

    public boolean isDocNotChangeTableRowHeightToGrid(short[] attrs) {
        return getAttribute(attrs, -373) == 1;
    }

    public boolean isDocNotUseHanging(AttributeSet2 set) {
        // Integer.MIN_VALUE from getAttr marks a missing entry here, and a missing entry reads as
        // false.
        int value = getAttr(set.getAttributes(doors), -634);

        return value != Integer.MIN_VALUE && value == 1;
    }

    public boolean isDocNotUseHtmlParaAutoSpace(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isDocNotUseHtmlParaAutoSpace(attrs);
    }

    public boolean isDocNotUseHtmlParaAutoSpace(short[] attrs) {
        return getAttribute(attrs, -374) == 1;
    }

    public boolean isDocShowAll(AttributeSet2 set) {
        if (set == null) {
            //  set 为 null 时取默认值
            return AttributeUtil.getDefaultValue(-461, editorType) == 1;
        }

        return getAttribute(set, -461) == 1;
    }

    public boolean isDocShowBackground(AttributeSet2 c) {
        short[] attrs = c.getAttributes(doors);

        return isDocShowBackground(attrs);
    }

    public boolean isDocShowBackground(short[] attrs) {
        if (attrs == null) {
            //  attrs 为 null 时取默认值
            return AttributeUtil.getDefaultValue(-65, editorType) == 1;
        }

        return getAttribute(attrs, -65) == 1;
    }

    public boolean isDocShowConnectCHar(AttributeSet2 set) {
        return getAttribute(set, -463) == 1;
    }

    public boolean isDocShowEnter(AttributeSet2 set) {
        return getAttribute(set, -462) == 1;
    }

    public boolean isDocShowFormat(AttributeSet2 set) {
        return getAttribute(set, -366) == 1;
    }

    /**
     * Reads the stored show-hidden document attribute. A null set reports false.
     */
    public boolean isDocShowHidden(AttributeSet2 c) {
        if (c == null) {
            return false;
        }

        return getAttribute(c, -466) == 1;
    }

    public boolean isDocShowSeperateChar(AttributeSet2 set) {
        return getAttribute(set, -465) == 1;
    }

    public boolean isDocShowSpace(AttributeSet2 set) {
        return getAttribute(set, -464) == 1;
    }

    public boolean isDocShowTabset(AttributeSet2 set) {
        return getAttribute(set, -467) == 1;
    }

    public boolean isDocSnapToTableRow(AttributeSet2 set) {
        short[] attrs = set.getAttributes(doors);

        return isDocSnapToTableRow(attrs);
    }

    public boolean isDocSnapToTableRow(short[] attrs) {
        return getAttribute(attrs, -375) == 1;
    }

    public boolean isDocSplitPgBrkAndParaMark(AttributeSet2 attr) {
        // Unlike isDocNotUseHanging, a missing entry (Integer.MIN_VALUE) reads as true.
        int value = getAttr(attr.getAttributes(doors), -628);

        return value == Integer.MIN_VALUE || value == 1;
    }

    public boolean isDocUsePuncOver2003(AttributeSet2 attr) {
        // A missing entry (Integer.MIN_VALUE) reads as true.
        int value = getAttr(attr.getAttributes(doors), -627);

        return value == Integer.MIN_VALUE || value == 1;
    }

    /**
     * Key -296 is a bit set: 4 marks emboss and 8 marks engrave.
     */
    public boolean isEmboss(AttributeSet2 one) {
        int value = getAttribute(one, -296);

        return (value & 4) == 4;
    }

    public boolean isEmboss(AttributeSet2 one, AttributeSet2 two) {
        int value = getAttribute(one, two, -296);

        return (value & 4) == 4;
    }

    public boolean isEngrave(AttributeSet2 one) {
        int value = getAttribute(one, -296);

        return (value & 8) == 8;
    }

    public boolean isEngrave(AttributeSet2 one, AttributeSet2 two) {
        int value = getAttribute(one, two, -296);

        return (value & 8) == 8;
    }

    /**
     * Compares the raw triples in their stored order, so the same keys in a different order
     * compare as unequal. An identical reference, including two nulls, is equal before any table
     * is read.
     */
    public boolean isEqual(AttributeSet2 one, AttributeSet2 two) {
        if (one == two) {
            return true;
        }
        if (one instanceof Element2 && two instanceof Element2) {
            //	两个元素按属性集 id 比较
            return ((Element2)one).getAttrsID() == ((Element2)two).getAttrsID();
        } else if (one instanceof ESimpleAttributeSet
                && two instanceof ESimpleAttributeSet) {
            return AttributeUtil.isSameAttrs((ESimpleAttributeSet) one,
                    (ESimpleAttributeSet) two);
        }
        // For a mixed Element2/ESimpleAttributeSet pair, attrs1 is always the Element2 side. In
        // every other case attrs1 comes from two. Only attrs1 may carry the skipped leading key-0
        // triple.
        short[] attrs1, attrs2;
        if (one instanceof Element2 && two instanceof ESimpleAttributeSet) {
            attrs1 = one.getAttributes(doors);
            attrs2 = two.getAttributes(doors);
        } else {
            attrs1 = two.getAttributes(doors);
            attrs2 = one.getAttributes(doors);
        }
        // Two empty tables are equal. If only one is empty, they are not equal.
        if (attrs1.length == attrs2.length && attrs1.length == 0) {
            return true;
        } else if (attrs1.length == 0 || attrs2.length == 0) {
            return false;
        }
        // a leading entry with key 0 is skipped
        int start = 0;
        if (attrs1[0] == 0) {
            start = 3;
        }
        // After the skip, both tables must hold the same number of triples. For example, 9 shorts
        // starting with key 0 match 6 shorts.
        if (attrs1.length != attrs2.length + start) {
            return false;
        }
        for (int i = start; i < attrs1.length; i += 3) {
            int pos = i - start;
            if (attrs1[i] != attrs2[pos]) {
                return false;
            }
            short attr = attrs1[i];
            if (attr == 16043
                    || attr == 16040
                    || attr == -320
                    || attr == -396
                    || attr == -319
                    || attr == -318
                    || attr == -365
                    || attr == -361
                    || attr == -359
                    || attr == -296) {
                // This is stricter than isContain: only a compareAttr result of exactly 1 counts
                // as equal here.
                int result = AttributeUtil.compareAttr(ShortTableSearch
                        .packPair(attrs1[i + 1], attrs1[i + 2]), ShortTableSearch
                        .packPair(attrs2[pos + 1], attrs2[pos + 2]),
                        AttributeUtil.getAttrType(attr));
                if (result != 1) {
                    return false;
                }
            } else if (attrs1[i + 1] != attrs2[pos + 1]
                    || attrs1[i + 2] != attrs2[pos + 2]) {
                return false;
            }
        }

        return true;
    }

    public boolean isFarEastScript(AttributeSet2 c) {
        return getAttribute(c, -58) == 1;
    }

    public boolean isFarEastScript(AttributeSet2 one, AttributeSet2 two) {
        return getAttribute(one, two, -58) == 1;
    }

    public boolean isFarEastScript(short[] one, short[] two, boolean f) {
        return getAttribute(one, two, -58, f) == 1;
    }

    public boolean isField(AttributeSet2 set) {
        // Key 16043 holds field flags: bit 1 marks a field and bit 2 marks a hidden field.
        return (getOtherAttribute(set, 16043, 4) & 1) == 1;
    }

    public boolean isFieldHidden(AttributeSet2 set) {
        return (getOtherAttribute(set, 16043, 8) & 2) == 2;
    }

    public boolean isFieldSpecialHidden(AttributeSet2 set) {
        return getAttribute(set, -273) == 1;
    }

    public boolean isFirstCharCustom(AttributeSet2 set) {
        int value = getAttribute(set, -396, 32);

        return (value & 0x4) == 0x4;
    }

    public boolean isGridUseMargin(AttributeSet2 set) {
        return getAttribute(set, -402) == 1;
    }

  /**
   * 文字是否隐藏
   *
   * @param attrs
   * @return
   */
  public boolean isHidden(AttributeSet2 attrs) {
    // Only a value of exactly 1 hides the text. Any other value, including other nonzero ones,
    // does not.
    return getAttribute(attrs, -294) == 1;
  }

  public boolean isHidden(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    return getAttribute(attrs, controlAttrs, -294) == 1;
  }

  /**
   * 判断字符是否是隐藏
   *
   * @param attrs
   * @param controlAttrs
   * @param isFmt        controlAttrs是格式属性还是控制属性
   * @return
   */
  public boolean isHidden(short[] attrs, short[] controlAttrs, boolean isFmt) {
    return getAttribute(attrs, controlAttrs, -294, isFmt) == 1;
  }


  public boolean isHiddenForView(AttributeSet2 attrs, AttributeSet2 controlAttrs, DocAttrs docAttrs, boolean checkDrawing) {
    short[] av = attrs.getAttributes(doors);
    boolean fieldHidden = false;
    boolean textHidden = false;
    boolean headFootHidden = false;
    // Steps one triple at a time. A later triple with the same name overrides the flag set by an
    // earlier one.
    for (int i = 0; av != null && i < av.length; i = i + 3) {
      short name = av[i];
      int value = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      if (name == -141) {
        fieldHidden = value == 1;
      } else if (name == -273) {
        textHidden = value == 1;
      } else if (name == -267) {
        headFootHidden = value == 1;
      }
    }
    // Without DocAttrs, the document-level show-all setting is used instead, read by treating
    // doors as an attribute set.
    boolean showAll = false;
    if (docAttrs != null) {
      showAll = docAttrs.showAll;
    } else {
      showAll = isDocShowAll((AttributeSet2) doors);
    }
    // Attribute -294 hides text only while show-all is off. Field hiding below applies whatever
    // the show-all setting is.
    if (!showAll) {//不显示全部时隐藏文字
      if (getAttribute(attrs, controlAttrs, -294) == 1) {
        return true;
      }
    }

    if (isFieldHidden(attrs)) return true;
    if (fieldHidden) return true;

    if (!showAll && textHidden) {
      return true;
    }
    if (isReversionHidden(attrs, controlAttrs, docAttrs)) {
      return true;
    }
    // A non-negative id means the text is tied to an autoshape. Outside drawing such text is
    // always hidden. During drawing it is hidden only when the shape is found and its layout type
    // is not 6, so a shape that is not found falls through.
    int shapeId = getAutoshape(attrs);
    if (shapeId >= 0) {
      if (!checkDrawing) {//排除绘制文档时
        return true;
      }
      ShapeObject shape = (ShapeObject) ElementUtil.getObject(doors.getAuxSheet(),
          49, shapeId);
      if (shape != null && shape.getLayoutType() != 6) {
        return true;
      }
    }
    // -267 hides text only in print mode, and never when DocAttrs is null.
    return headFootHidden && docAttrs != null && docAttrs.viewInfo.printMode;
  }

  public boolean isHiddenForView2(AttributeSet2 attrs, AttributeSet2 controlAttrs, DocAttrs docAttrs, boolean checkDrawing) {
    return false;
  }

  public boolean isHiddenForView3(AttributeSet2 attrs, AttributeSet2 controlAttrs, DocAttrs docAttrs, boolean checkDrawing) {
    return false;
  }

  /**
   * 隐藏无修订
   *
   * @param attrs
   * @param controlAttrs
   * @param docAttrs
   * @param checkDrawing
   * @return
   */
  public boolean isHiddenForView_noRevision(AttributeSet2 attrs, AttributeSet2 controlAttrs, DocAttrs docAttrs, boolean checkDrawing) {
    short[] av = attrs.getAttributes(doors);
    boolean fieldHidden = false;
    boolean textHidden = false;
    boolean headFootHidden = false;
    for (int i = 0; i < av.length; i = i + 3) {
      short name = av[i];
      int value = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      if (name == -141) {
        fieldHidden = value == 1;
      } else if (name == -273) {
        textHidden = value == 1;
      } else if (name == -267) {
        headFootHidden = value == 1;
      }
    }
    // Same as isHiddenForView, except that either show-all or show-hidden overrides -294 and no
    // revision check is made.
    boolean showAll = false;
    if (docAttrs != null) {
      showAll = docAttrs.showAll;
    } else {
      showAll = isDocShowAll((AttributeSet2) doors);
    }
    boolean showHidden = false;
    if (docAttrs != null) {
      showHidden = docAttrs.showHidden;
    } else {
      showHidden = isDocShowHidden((AttributeSet2) doors);
    }

    if (!showAll && !showHidden) {//不显示全部和隐藏内容时隐藏文字
      if (getAttribute(attrs, controlAttrs, -294) == 1) {
        return true;
      }
    }

    if (isFieldHidden(attrs)) return true;
    if (fieldHidden) return true;

    if (!showAll && textHidden) {
      return true;
    }

    int shapeId = getAutoshape(attrs);
    if (shapeId >= 0) {
      if (!checkDrawing) {//排除绘制文档时
        return true;
      }
      ShapeObject shape = (ShapeObject) ElementUtil.getObject(doors.getAuxSheet(),
          49, shapeId);
      if (shape != null && shape.getLayoutType() != 6) {
        return true;
      }
    }
    return headFootHidden && docAttrs != null && docAttrs.viewInfo.printMode;
  }

  /**
   * 是否隐藏编号
   *
   * @param attrs
   * @return
   */
  public boolean isHideBulletNumber(AttributeSet2 attrs) {
    return isHideBulletNumber(attrs.getAttributes(doors));
  }

  public boolean isHideBulletNumber(short[] attrs) {
    return getAttr(attrs, -312) == 1;
  }

  /**
   * 判断字符是否是空心
   *
   * @param attrs
   * @return
   */
  public boolean isHollow(AttributeSet2 attrs) {
    // Tests bit 0x02 of -296. Bit 0x01 of the same value is read by isShadow.
    int val = getAttribute(attrs, -296);
    return (val & 0x02) == 0x02;
  }

  public boolean isHollow(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    int val = getAttribute(attrs, controlAttrs, -296);
    return (val & 0x02) == 0x02;
  }

  /**
   * Get the boolean value of paragraph bottom same page as next paragraph or
   * above.
   *
   * @param attrs The attribute's array of paragraph style.
   * @return true if display the bottom of paragraph same page as next paragraph or above;
   * false if otherwise.
   */
  public boolean isInSamePageWithNextPara(AttributeSet2 attrs) {
    return isInSamePageWithNextPara(attrs.getAttributes(doors));
  }

  /**
   * Several paragraph flags share attribute -319 as bits: 0x01 isolated para control, 0x02 no new
   * page in para, 0x04 same page with next, 0x08 new page before, 0x10 no line number, 0x20 no
   * dispart word.
   */
  public boolean isInSamePageWithNextPara(short[] attrs) {
    int flag = getAttribute(attrs, -319,
        256);

    return (flag & 0x04) == 0x04;
  }

  /**
   * 段落是否孤行禁止
   *
   * @param attrs
   * @return
   */
  public boolean isIsolatedParaControl(AttributeSet2 attrs) {
    return isIsolatedParaControl(attrs.getAttributes(doors));
  }

  public boolean isIsolatedParaControl(short[] attrs) {
    int flag = getAttribute(attrs, -319, 64);

    return (flag & 0x01) == 0x01;
  }

  /**
   * 判断字符是否是斜体
   *
   * @param attrs
   * @return
   */
  public boolean isItalic(AttributeSet2 attrs) {
    int val = getAttribute(attrs, -305);
    return (val & 0x01) == 0x01;
  }

  public boolean isItalic(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    int val = getAttribute(attrs, controlAttrs, -305);
    return (val & 0x01) == 0x01;
  }

  public boolean isItalic(short[] attrs, short[] controlAttrs, boolean isFmt) {
    int val = getAttribute(attrs, controlAttrs, -305, isFmt);
    return (val & 0x01) == 0x01;
  }

  /**
   * 在进行排版时判断是否显示为斜体
   *
   * @param attrs
   * @return
   */
  public boolean isItalicForView(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    int val = getAttribute(attrs, controlAttrs, -305);
    return (val & 0x01) == 0x01;
  }

  public boolean isItalicForView(AttributeSet2 attrs, AttributeSet2 controlAttrs, boolean checkTextDir) {
    int val = getAttribute(attrs, controlAttrs, -305);
    return (val & 0x01) == 0x01;
  }

  public boolean isItalicComplexText(AttributeSet2 attrs) {
    int val = getAttribute(attrs, -283);
    return (val & 0x01) == 0x01;

  }

  public boolean isItalicComplexText(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    int val = getAttribute(attrs, controlAttrs, -283);
    return (val & 0x01) == 0x01;
  }

  public boolean isItalicComplexText(short[] attrs, short[] controlAttrs, boolean isFmt) {
    int val = getAttribute(attrs, controlAttrs, -283, isFmt);
    return (val & 0x01) == 0x01;
  }

  /**
   * 在进行排版时判断是否显示为斜体
   *
   * @param attrs
   * @return
   */
  public boolean isItalicComplexTextForView(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    int val = getAttribute(attrs, controlAttrs, -283);
    return (val & 0x01) == 0x01;
  }

  public boolean isItalicComplexTextForView(AttributeSet2 attrs, AttributeSet2 controlAttrs, boolean checkTextDir) {
    int val = getAttribute(attrs, controlAttrs, -283);
    return (val & 0x01) == 0x01;
  }

  /**
   * 判断是否是水印
   *
   * @param attrs
   * @return
   */
  public boolean isMaster(AttributeSet2 attrs) {
    int value = getAttribute(attrs, -330);
    return value == 1;
  }

  /**
   * Returns false for null or empty sets and for a set whose single triple is -303. Any other
   * content needs layout.
   */
  public boolean isNeedLayout(AttributeSet2 attrs, Document2 doc) {
    if (attrs == null) return false;
    short[] av = attrs.getAttributes(doc);
    if (av == null || av.length == 0) {
      return false;
    }
    if (av.length == 3 && av[0] == -303) {
      return false;
    }
    return true;
  }

  /**
   * 要不要绕排
   *
   * @param attrs
   * @return
   */
  public boolean isNeedRaoPai(AttributeSet2 attrs) {
    return isNeedRaoPai(attrs.getAttributes(doors));
  }

  public boolean isNeedRaoPai(short[] attrs) {
    return ShortTableSearch.findValue(attrs, -310) == 1;
  }

  /**
   * 判断是否需要反色
   *
   * @param fore
   * @param back
   * @return
   */
  public boolean isNeedReverseColor(Color fore, Color back, int shadingIndex) {
    // A white background with shading index 1 wins over everything else, even a dark foreground.
    if (shadingIndex == 1 && back != null
        && back.getRGB() == Color.white.getRGB()) {
      return false;
    }

    /*文字为深色*/
    if (fore != null) {
      // This is a weighted brightness of at most 255 × 8.5 = 2167.5. At the 515 cut-off, grey (60,
      // 60, 60) scores 510 and counts as dark, while pure red scores 637.5 and does not.
      double colorTDG = fore.getRed() * 2.5 + fore.getGreen() * 5 + fore.getBlue();
      if (colorTDG <= 515) {
        return true;
      }
    }

    // The background is judged only for shading index 1 and 20 to 24. For those indexes a missing
    // background counts as dark.
    if (shadingIndex == 1 ||
        shadingIndex >= 20 && shadingIndex <= 24) {
      /*没有底色*/
      if (back == null) {
        return true;
      }
      /*底色为深色时返回真*/
      double colorDiDG = back.getRed() * 2.5 + back.getGreen() * 5 + back.getBlue();
      if (colorDiDG <= 515) {
        return true;
      }
    }
    return false;
  }

  /**
   * 判断是否需要反色
   *
   * @param attrs
   * @return
   */
  public boolean isNeedReverseColor(short[] attrs) {
    // Null attrs give false. The roles are swapped compared with the Color overload: a white
    // shading foreground with index 1 returns false first, then the shading background is tested,
    // and the foreground only for index 1 or 20 to 24.
    if (attrs != null) {
      int index = getShadingIndex(attrs);
      Color fore = getShadingForeground(attrs);
      if (index == 1 && fore != null && fore.getRGB() == Color.white.getRGB()) {
        return false;
      }

      Color shading = getShadingBackground(attrs);
      Color txt = fore;

      /*底纹背景为深色*/
      if (shading != null) {
        double colorTDG = shading.getRed() * 2.5 + shading.getGreen() * 5 + shading.getBlue();
        if (colorTDG <= 515) {
          return true;
        }
      }

      if (index == 1 ||
          index >= 20 && index <= 24) {
        /*没有底纹前景色*/
        if (txt == null) {
          return true;
        }
        /*底纹前景色为深色时返回真*/
        double colorDiDG = txt.getRed() * 2.5 + txt.getGreen() * 5 + txt.getBlue();
        if (colorDiDG <= 515) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * 判断段落前是否需要插入一个分页符。
   *
   * @param attrs 段落属性。
   * @return 如果需要分页返回为真，否则为假。
   */
  public boolean isNewPageBeforePara(AttributeSet2 attrs) {
    return isNewPageBeforePara(attrs.getAttributes(doors));
  }

  public boolean isNewPageBeforePara(short[] attrs) {
    int flag = getAttribute(attrs, -319, 512);
    return (flag & 0x08) == 0x08;
  }

  /**
   * 判断是否对段落中的西文汉字进行括动
   *
   * @param attrs
   * @return
   */
  public boolean isNoDispartWord(AttributeSet2 attrs) {
    return isNoDispartWord(attrs.getAttributes(doors));
  }

  public boolean isNoDispartWord(short[] attrs) {
    int flag = getAttribute(attrs, -319, 2048);

    return (flag & 0x20) == 0x20;
  }

  /**
   * 段落是否不参与尾注编号
   *
   * @param attrs
   * @return
   */
  public boolean isNoEndNote(AttributeSet2 attrs) {
    return isNoEndNote(attrs.getAttributes(doors));
  }

  public boolean isNoEndNote(short[] attrs) {
    int flag = getAttribute(attrs, -334);

    return flag == 1;
  }

  /**
   * 判断段落是否不显示行编号
   *
   * @param attrs 段落属性
   * @return 是行编号, 是返回true, 否则返回false
   */
  public boolean isNoLinenumber(AttributeSet2 attrs) {
    return isNoLinenumber(attrs.getAttributes(doors));
  }

  public boolean isNoLinenumber(short[] attrs) {
    int flag = getAttribute(attrs, -319, 1024);

    return (flag & 0x10) == 0x10;
  }

  /**
   * Get the boolean value of display paragraph in a page or two pages,
   * first page and next pages.
   *
   * @param attrs The attribute's array of paragraph style.
   * @return true if display paragraph in a page or two pages,first page and
   * next pages;
   * false if otherwise.
   */
  public boolean isNoNewPageInPara(AttributeSet2 attrs) {
    return isNoNewPageInPara(attrs.getAttributes(doors));
  }

  public boolean isNoNewPageInPara(short[] attrs) {
    int flag = getAttribute(attrs, -319, 128);

    return (flag & 0x02) == 0x02;
  }

  /**
   * 判断两个段落之间的空格是否删除
   *
   * @param attrs
   * @return
   */
  public boolean isNoSpaceBetweenSamePara(AttributeSet2 attrs) {
    return isNoSpaceBetweenSamePara(attrs.getAttributes(doors));
  }

  public boolean isNoSpaceBetweenSamePara(short[] attrs) {
    int flag = getAttribute(attrs, -320, 8);

    return (flag & 0x01) == 0x01;
  }

  /**
   * 是否只压缩标点间距，不压缩空格
   *
   * @param attrs
   * @return
   */
  public boolean isOnlyCompressPunctuationSpace(AttributeSet2 attrs) {
    return isOnlyCompressPunctuationSpace(attrs.getAttributes(doors));
  }

  public boolean isOnlyCompressPunctuationSpace(short[] attrs) {
    int flag = getAttribute(attrs, -396, 16);

    return (flag & 0x02) == 0x02;
  }

  /**
   * 下段落是否按字符设置
   *
   * @param attrs
   * @return
   */
  public boolean isParaAfterSpaceByChar(AttributeSet2 attrs) {
    return isParaAfterSpaceByChar(attrs.getAttributes(doors));
  }

  public boolean isParaAfterSpaceByChar(short[] attrs) {
    int flag = getAttribute(attrs, -323);
    // Only the low bit is tested, so 3 counts as set and 2 does not.
    return (flag & 0x01) != 0;
  }

  /**
   * 上段落是否按字符设置
   *
   * @param attrs
   * @return
   */
  public boolean isParaBeforeSpaceByChar(AttributeSet2 attrs) {
    return isParaBeforeSpaceByChar(attrs.getAttributes(doors));
  }

  public boolean isParaBeforeSpaceByChar(short[] attrs) {
    int flag = getAttribute(attrs, -324);
    return (flag & 0x01) != 0;
  }

  /**
   * 折叠与展开
   *
   * @param attrs
   * @return
   */
  public boolean isParaCollapse(AttributeSet2 attrs) {
    return getAttribute(attrs, -53) == 1;
  }

  /**
   * 段落是否按字符设置缩进
   *
   * @param attrs
   * @return
   */
  public boolean isParaLeftIndentByChar(AttributeSet2 attrs) {
    boolean byCharInDoc = false;
    boolean leftInDoc = false;
    int leftInStyle = Integer.MIN_VALUE;
    int flag = -1;
    int leftIndent = Integer.MIN_VALUE;
    int styleIndex = Integer.MIN_VALUE;

    short[] av = attrs.getAttributes(doors);
    if (av == null || av.length == 0) {
      return false;
    }

    // Integer.MIN_VALUE marks a value that was not found.
    for (int i = 0; i < av.length; i = i + 3) {
      if (av[i] == -327) {
        byCharInDoc = true;
        flag = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      } else if (av[i] == -307) {
        styleIndex = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      } else if (av[i] == -10) {
        leftIndent = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
        leftInDoc = true;
      } else if (av[i] == -312) {
        leftInStyle = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      }
    }

    // An explicit -327 entry decides on its low bit and ends the search before any style is
    // consulted.
    if (byCharInDoc == true) {
      return (flag & 0x01) != 0;
    }
    // When -312 equals 1 the -10 value is discarded, although leftInDoc stays set.
    if (leftInStyle == 1) {
      leftIndent = Integer.MIN_VALUE;
    }

    // Editor types 8, 9, 10, 11 and 14 skip the local indent check and go straight to the style.
    boolean isDOC = (editorType != 8
        && editorType != 9
        && editorType != 10
        && editorType != 11
        && editorType != 14);

    // In the other editor types, any -10 entry returns false here, whatever its value.
    if (isDOC) {
      if (leftIndent >= 0) {
        return false;
      } else {
        if (leftInDoc == true) {
          return false;
        }
      }
    }

    // Without a -307 style index there is nothing to inherit from, so the answer is false.
    // Otherwise the referenced style's attributes go through these same rules again.
    if (styleIndex == Integer.MIN_VALUE) {
      return false;
    }
    AttributeSet2 style = new ESimpleAttributeSet(getStyle(styleIndex));
    return isParaLeftIndentByChar(style);
  }

  public boolean isParaPGHidden(AttributeSet2 attrs) {
    int flag = getAttribute(attrs, -314);
    return (flag & 1) == 1;
  }

  /**
   * 段落是否按字符设置缩进
   *
   * @param attrs
   * @return
   */
  public boolean isParaRightIndentByChar(AttributeSet2 attrs) {
    return isParaRightIndentByChar(attrs.getAttributes(doors));
  }

  public boolean isParaRightIndentByChar(short[] attrs) {
    int flag = getAttribute(attrs, -326);
    return (flag & 0x01) != 0;
  }

  /**
   * 段落是否对齐网格
   *
   * @param attrs
   * @return
   */
  public boolean isParaSnapToGrid(AttributeSet2 attrs) {
    return isParaSnapToGrid(attrs.getAttributes(doors));
  }

  public boolean isParaSnapToGrid(short[] attrs) {
    int flag = getAttribute(attrs, -320, 32);

    return (flag & 0x04) == 0x04;
  }

  /**
   * 段落是否按字符设置缩进
   *
   * @param attrs
   * @return
   */
  public boolean isParaSpecialIndentByChar(AttributeSet2 attrs) {
    // Integer.MIN_VALUE marks "not found". value starts at -1, so a missing -10 entry does not
    // cause the early false below.
    int byCharInDoc = Integer.MIN_VALUE;
    int specialInStyle = Integer.MIN_VALUE;
    int styleIndex = Integer.MIN_VALUE;
    int value = -1;

    short[] av = attrs.getAttributes(doors);
    if (av == null || av.length == 0) {
      return false;
    }

    for (int i = 0; i < av.length; i = i + 3) {
      if (av[i] == -325) {
        byCharInDoc = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      } else if (av[i] == -307) {
        styleIndex = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      } else if (av[i] == -10) {
        value = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      } else if (av[i] == -312) {
        specialInStyle = ShortTableSearch.packPair(av[i + 1], av[i + 2]);
      }
    }

    // Any -325 entry decides on its low bit, even when its value is zero.
    if (byCharInDoc != Integer.MIN_VALUE) {
      return (byCharInDoc & 0x01) != 0;
    }
    if (specialInStyle == 1) {
      value = Integer.MIN_VALUE;
    }

    boolean isDOC = (editorType != 8
        && editorType != 9
        && editorType != 10
        && editorType != 11
        && editorType != 14);
    if (isDOC) {

      // Only a non-negative -10 value returns false. A negative value, or one discarded because
      // -312 is 1, leads on to the style.
      if (value >= 0) {
        return false;
      }
    }

    if (styleIndex == Integer.MIN_VALUE) {
      return false;
    }
    AttributeSet2 style = new ESimpleAttributeSet(getStyle(styleIndex));
    return isParaSpecialIndentByChar(style);
  }

  /**
   * 判断字符是否是占位符
   *
   * @param attrs
   * @return
   */
  public boolean isPlaceHolder(AttributeSet2 attrs) {
    // Only the low four bits count. For example, 0x23 gives 3 and is a placeholder, while 0x0A
    // gives 10 and is not; 0 is not a placeholder either.
    byte value = (byte) (getPlaceHolder(attrs) & 0xF);
    return value > 0 && value <= 0x9;
  }

  /**
   * 判断字符是否是打印时隐藏的
   *
   * @param attrs
   * @return
   */
  public boolean isPrintHidden(AttributeSet2 attrs) {
    int value = getAttribute(attrs, -267);
    return (value == 1);
  }

  /**
   * 此段是否是禁止文字的段落。
   *
   * @param attrs 段落属性
   * @return 是禁止文字的段落, 是返回true, 否则返回false
   */
  public boolean isProtectNoDisplay(AttributeSet2 attrs) {
    int value = getAttribute(attrs, -535);
    return value == 1;
  }

  /**
   * 此段是否为 不显示修订
   *
   * @param attrs        段落属性
   * @param controlAttrs 转后景属性
   * @return 是不显示修订, 是返回true, 否则返回false
   */
  public boolean isReversionHidden(AttributeSet2 attrs, AttributeSet2 controlAttrs, DocAttrs docAttrs) {
    return false;
  }

  /**
   * Editor types 7 and 12 are both treated as SS.
   */
  public boolean isSS() {
    return editorType == 7
        || editorType == 12;
  }

  /**
   * 页眉页脚表格位置是否跟随正文有变动
   *
   * @param attrs
   * @return
   */
  public boolean isSectionHeaderFooterFollow(AttributeSet2 attrs) {
    return getAttribute(attrs, -364) == 1;
  }

  /**
   * 节是否隐藏
   *
   * @param attrs
   * @return
   */
  public boolean isSectionHidden(AttributeSet2 attrs) {
    return getAttribute(attrs, -160) == 1;
  }

  /**
   * 得到 Section 的保护属性
   *
   * @param attrs 属性集
   * @return boolean 型, 是保护属性返回 true, 否则返回 false
   */
  public boolean isSectionProtected(AttributeSet2 attrs) {
    return getAttribute(attrs, -51) == 1;
  }

  /**
   * 判断字符是否有阴影
   *
   * @param attrs
   * @return
   */
  public boolean isShadow(AttributeSet2 attrs) {
    // Shadow means either bit 0x01 of -296 or any positive count from CharAttrHelper.
    return (getAttribute(attrs, -296) & 0x01) == 0x01 || CharAttrHelper.readCount(this, attrs) > 0;
  }

  public boolean isShadow(AttributeSet2 attrs, AttributeSet2 controlAttrs) {
    return (getAttribute(attrs, controlAttrs, -296) & 0x01) == 0x01 || CharAttrHelper.readCount(this, attrs) > 0;
  }

  /**
   * 判断图形是否隐藏
   *
   * @param attrs
   * @param docAttrs
   * @param checkDrawing
   * @return
   */
  public boolean isShapeHiddenForView(AttributeSet2 attrs, DocAttrs docAttrs, boolean checkDrawing) {
    return false;
  }

  /**
   * 是否显示修订属性
   */
  public boolean isShowRevisionAttribute(AttributeSet2 attrs) {
    return getAttribute(attrs, -391) == 1;
  }

  /**
   * 是否显示修订批注
   */
  public boolean isShowRevisionComment(AttributeSet2 attrs) {
    return getAttribute(attrs, -393) == 1;
  }

  /**
   * 是否显示插入和删除修订
   */
  public boolean isShowRevisionInsertDelete(AttributeSet2 attrs) {
    return getAttribute(attrs, -392) == 1;
  }

  /**
   * 段落中是否有特殊属性
   *
   * @param attrs
   * @return
   */
  public boolean isSpecialAttr(AttributeSet2 attrs) {

    short[] controlAttrs = attrs.getOtherAttr();
    short[] fmtAttrs = attrs.getAttributes(doors);

    // The control entries 32733 and 32732 count when their value is zero or more. The format
    // entries need -277 equal to 1, a positive -282, or either of the low two bits of 16040.
    if (getAttribute(controlAttrs, 32733) >= 0
        || getAttribute(fmtAttrs, -277) == 1
        || getAttribute(fmtAttrs, -282) > 0
        || (getAttribute(fmtAttrs, 16040, 16) & 3) > 0
        || getAttribute(controlAttrs, 32732) >= 0) {
      return true;
    }
    return false;
  }

  /**
   * 某个样式是否正在使用
   *
   * @param styleIndex
   * @return
   */
  public boolean isStyleInUse(int styleIndex) {
    // Editor type 12 never reports a style as used. A missing used-style list means no style is
    // used.
    if (editorType == 12)
      return false;
    int[] usedStyles = (int[]) getData(doors.getAuxSheet(), 50, 1);
    if (usedStyles == null) return false;

    boolean usedInDoc = false;
    for (int i = 0; i < usedStyles.length; i++) {
      if (styleIndex == usedStyles[i]) {
        usedInDoc = true;
        break;
      }
    }
    return usedInDoc;
  }

  /**
   * 词典和词边界
   *
   * @param attrs
   * @return
   */
  public boolean isSyllableBreak(AttributeSet2 attrs) {
    return isSyllableBreak(attrs.getAttributes(doors));
  }

  public boolean isSyllableBreak(short[] attrs) {
    return getAttribute(attrs, -13) == 1;
  }

  /**
   * 是否跟踪修订
   *
   * @param attrs
   * @return
   */
  public boolean isTrackRevisions(AttributeSet2 attrs) {
    return (getAttribute(attrs, -395) & 0x01) == 0x01;
  }

  /**
   * 字符是否有组合状态
   *
   * @param attrs
   * @return
   */
  public boolean isUnitedChar(AttributeSet2 attrs) {
    return isUnitedChar(attrs.getAttributes(doors));
  }

	public void setAllowMultipage(boolean allow) {

	}

	public void setAllowPunctuationOverflow(ESimpleAttributeSet attr, boolean allow) {
		// Bit 0x100 records that the option was set and bit 0x004 holds its value. When turning it
		// off, the mask clears 0x004 and also the sign bit.
		int value = getAttribute(attr, -318);
		if(allow){
			value |= 0x00000104;
		}else{
			value |= 0x00000100;
			value &= 0x7FFFFFFB;
		}
		AttributeUtil.setAttr(attr, -318, value);

	}

	public void setComplexTextName(ESimpleAttributeSet attr, String name) {
		// Both null and an empty name clear the attribute.
		if(name == null || name.length() == 0)
			AttributeUtil.setAttr(attr, 108, Integer.MIN_VALUE);
		else{
			int index = getLib().addData(name, 536870972);
			AttributeUtil.setAttr(attr, 108, index);
		}
	}

	public void setComplexTextNameIndex(ESimpleAttributeSet attr, int nameIndex) {
		AttributeUtil.setAttr(attr, 108, nameIndex);
	}

	public void setDocProtectCode(ESimpleAttributeSet attr, String code) {
        // Only null clears the attribute, so an empty string is still added to the library.
        if(code == null){
        	AttributeUtil.setAttr(attr, 121, Integer.MIN_VALUE);
        }else{
			int index = getLib().addData(code, 536870966);
			AttributeUtil.setAttr(attr, 121, index);
        }
	}

	public void setDocProtectHash(ESimpleAttributeSet attr, String hash) {
        if(hash == null){
        	AttributeUtil.setAttr(attr, 189, Integer.MIN_VALUE);
        }else{
        	int index = getLib().addData(hash, 536870966);
       	 	AttributeUtil.setAttr(attr, 189, index);
        }
	}

	public void setDocProtectMode(ESimpleAttributeSet attr, int mode) {
		AttributeUtil.setAttr(attr, -388, mode);
	}

	public void setDocFC(ESimpleAttributeSet attr, boolean mode) {
		AttributeUtil.setAttr(attr, -169, mode?1:0);
	}

	public void setDocFCPassword(ESimpleAttributeSet attr, int key) {
		AttributeUtil.setAttr(attr, -142, key);
	}

	public void setDocAddUnderlineForEndSpace(ESimpleAttributeSet attr, boolean mode) {
		if(mode){
			AttributeUtil.setAttr(attr, -1, 1);
		}else{
			AttributeUtil.setAttr(attr, -1, 0);
		}

	}


	public void setDocCharFater(ESimpleAttributeSet attr, boolean mode) {
		if(mode){
			AttributeUtil.setAttr(attr, -368, 1);
		}else{
			AttributeUtil.setAttr(attr, -368, 0);
		}

	}


	public void setDocCharCountHeaderFooter(ESimpleAttributeSet attr, boolean mode) {
		if(mode){
			AttributeUtil.setAttr(attr, -367, 1);
		}else{
			AttributeUtil.setAttr(attr, -367, 0);
		}
	}


	public void setDocFullAngleHalfAngle(ESimpleAttributeSet attr, boolean mode) {
		if(mode){
			AttributeUtil.setAttr(attr, -372, 1);
		}else{
			AttributeUtil.setAttr(attr, -372, 0);
		}
	}


	public void setDocNotUseHtmlParaAutoSpace(ESimpleAttributeSet attr, boolean mode) {
		if(mode){
			AttributeUtil.setAttr(attr, -374, 1);
		}else{
			AttributeUtil.setAttr(attr, -374, 0);
		}
	}


	public void setDocNotChangeTableRowHeightToGrid(ESimpleAttributeSet attr, boolean mode) {
		if(mode){
			AttributeUtil.setAttr(attr, -373, 1);
		}else{
			AttributeUtil.setAttr(attr, -373, 0);
		}
	}


	public void setDocNotAddTabsetForHanging(ESimpleAttributeSet attr, boolean mode) {
		if(mode){
			AttributeUtil.setAttr(attr, -376, 1);
		}else{
			AttributeUtil.setAttr(attr, -376, 0);
		}
	}


	public void setDeletedTabset(ESimpleAttributeSet attr, float[] tabsets) {
		if(tabsets == null)
			AttributeUtil.setAttr(attr, 155, AttributeUtil.getDefaultValue(155, editorType));
		else{
			int value = getLib().addData(tabsets, 536870968);
			AttributeUtil.setAttr(attr, 155, value);
		}
	}


	public void setControlStartEndChar(ESimpleAttributeSet attr, boolean control) {
		// Bit 0x40 records that the option was set and bit 0x01 holds its value. The other -318
		// flags follow the same set-bit plus value-bit pattern.
		int a =getAttribute(attr, -318);
		if(control){
			a |= 0x00000041;
		}else{
			a |= 0x00000040;
			a &= 0x7FFFFFFE;
		}
		AttributeUtil.setAttr(attr, -318, a);
	}


	public void setAllowLineStartPuncuationCompress(ESimpleAttributeSet attr, boolean allow) {
		int value = getAttribute(attr, -318);
		if(allow){
			value |= 0x00000208;
		}else{
			value |= 0x00000200;
			value &= 0x7FFFFFF7;
		}
		AttributeUtil.setAttr(attr, -318, value);
	}


	public void setChineseAlignType(ESimpleAttributeSet attr, int align) {
		AttributeUtil.setAttr(attr, -317, align);
	}


	public void setAutoFitRightIndentToGrid(ESimpleAttributeSet attr, boolean fit) {
		// Bit 0x10 records that the option was set and bit 0x02 holds its value.
		int value = getAttribute(attr, -320);
		if(fit){
			value |= 0x00000012;
		}else{
			value |= 0x00000010;
			value &= 0x7FFFFFFD;
		}
		AttributeUtil.setAttr(attr, -320, value);
	}


	public void setAutoSpaceFontSize(ESimpleAttributeSet attr, float size) {
		// The size is stored times 100, truncated, so 10.5 becomes 1050.
		int value = (int)((size) * 10000 / 100);
		AttributeUtil.setAttr(attr, -288, value);

	}


	public void setAllowEnglishNewLineInWord(ESimpleAttributeSet attr, boolean allow) {
		int value = getAttribute(attr,-318);
		if(allow){
			value |= 0x00000082;
		}else{
			value |= 0x00000080;
			value &= 0x7FFFFFFD;
		}
		AttributeUtil.setAttr(attr, -318, value);
	}


	public void setAdjustEnglishPunctuationSpace(ESimpleAttributeSet attr, boolean adjust) {
		// Bit 0x08 records that the option was set and bit 0x01 holds its value.
		int value = getAttribute(attr, -396);
		if(adjust){
			value |= 0x00000009;
		}else{
			value |= 0x00000008;
			value &= 0x7FFFFFFE;
		}
		AttributeUtil.setAttr(attr, -396, value);
	}


	public void setAddNoSpaceForShift(ESimpleAttributeSet attr, boolean add) {
		if(add)
			AttributeUtil.setAttr(attr, -56, 1);
		else
			AttributeUtil.setAttr(attr, -56, 0);

	}


	public void setAutoFitChineseNumberSpace(ESimpleAttributeSet attr, boolean adjust) {
		int value = getAttribute(attr, -318);
		if(adjust){
			value |= 0x00000820;
		}else{
			value |= 0x00000800;
			value &= 0x7FFFFFDF;
		}
		AttributeUtil.setAttr(attr, -318, value);
	}


	public void setAutoFitChineseEnglishSpace(ESimpleAttributeSet attr, boolean adjust) {
		int value = getAttribute(attr, -318);
		if(adjust){
			value |= 0x00000410;
		}else{
			value |= 0x00000400;
			value &= 0x7FFFFFEF;
		}
		AttributeUtil.setAttr(attr, -318, value);
	}


	public void setDocLanguageType(ESimpleAttributeSet attr, int type) {
		AttributeUtil.setAttr(attr, -14, type);
	}


	public void setAutoshape(ESimpleAttributeSet attr, int shape) {
		AttributeUtil.setAttr(attr, 32732, shape);
	}


	public void setBNLevel(ESimpleAttributeSet attr, byte level) {
		// -1 means no level and is stored as Integer.MIN_VALUE.
		if(level == -1)
			AttributeUtil.setAttr(attr, -54, Integer.MIN_VALUE);
		else
			AttributeUtil.setAttr(attr, -54, level);
	}

	public void setBNIndex(ESimpleAttributeSet attr, int index) {
			AttributeUtil.setAttr(attr, -10, index);
	}


	public void setBNSequence(ESimpleAttributeSet attr, int[] sequences) {
		if(sequences == null)
			AttributeUtil.setAttr(attr, 32735, Integer.MIN_VALUE);
		else{
			int value  = getLib().addData(sequences, 536870967);
			AttributeUtil.setAttr(attr, 32735, value);
		}
	}


	/**
	 * 设置画图根节点 子节点
	 * @param attr
	 * @param children
	 */
	public final void setChildren(ESimpleAttributeSet attr, int[] children){
		if(children == null){
			AttributeUtil.setAttr(attr, 16526, Integer.MIN_VALUE);
		}else{
			// Hands a copy to the aux sheet, so the caller's array is not the one stored.
			int[] cs = new int[children.length];
			System.arraycopy(children, 0, cs, 0, children.length);
			int value = doors.getAuxSheet().setCellObject(77, cs);
			AttributeUtil.setAttr(attr, 16526, value);
		}
	}

	public void setCharShading(ESimpleAttributeSet attr, short[] shading) {
		int value;
		if(shading == null)
			value = Integer.MIN_VALUE;
		else{
			// The new shading entry's index is also registered with registerRef under the system
			// sheet's ID.
			value = getLib().addShortData(shading, 268435479);
			getLib().updateAttrRef(-1, -1, -1, 268435479, value,
					doors.getSysSheet().getID());
		}
		AttributeUtil.setAttr(attr, 62, value);
	}


	public void setCharBorder(ESimpleAttributeSet attr, short[] border) {
		int value;
		// A null border is stored as -2147483647, not Integer.MIN_VALUE.
		if(border == null)
			value = -2147483647;
		else{
			value = getLib().addShortData(border, 268435478);
			getLib().updateAttrRef(-1, -1, -1, 268435478, value,
					doors.getSysSheet().getID());
		}
		AttributeUtil.setAttr(attr, 51, value);
	}
	
	public void setCharBorderTwo(ESimpleAttributeSet attr, short[] border) {
		int value;
		if(border == null)
			value = -2147483647;
		else{
			value = getLib().addShortData(border, 268435478);
			getLib().updateAttrRef(-1, -1, -1, 268435478, value,
					doors.getSysSheet().getID());
		}
		AttributeUtil.setAttr(attr, 150, value);
	}


	public void setBorderAlignWithTableSection(ESimpleAttributeSet attr, boolean align) {
		AttributeUtil.setAttr(attr, -21, align?1:0);
	}


	public short[] setBorderApplyToFirstPage(short[] border, boolean toFirst) {
		return setElementAttribute(border, null, -20, toFirst?1:0);
	}


	public short[] setBorderApplyToOtherPage(short[] border, boolean toOtherPage) {
		return setElementAttribute(border, null, -19, toOtherPage?1:0);
	}


	public short[] setBorderColor(Color color, short[] border) {
		int value = color == null ? -2147483647 : color.getRGB();
		return AttributeUtil.setAttr(border, -204, value);
	}


	public short[] setBorderDistanceBottom(short[] border, float distance) {
		int value  = (int)((distance) * 10000 / 100);
		return AttributeUtil.setAttr(border, -23, value);
	}


	public short[] setBorderDistanceFrom(short[] border, int from) {
		return setElementAttribute(border, null, -22, from);
	}


	public short[] setBorderDistanceLeft(short[] border, float distance) {
		int value = (int)((distance) * 10000 / 100);
		return AttributeUtil.setAttr(border, -26, value);
	}


	public short[] setBorderDistanceRight(short[] border, float distance) {
		int value = (int)((distance) * 10000 / 100);
		return AttributeUtil.setAttr(border, -25, value);
	}


	public short[] setBorderDistanceTop(short[] border, float distance) {
		int value = (int)((distance) * 10000 / 100);
		return AttributeUtil.setAttr(border, -24, value);
	}


	public short[] setBorderHasShadow(short[] border, boolean has) {
		return setElementAttribute(border, null, -15, has?1:0);
	}


	public short[] setBorderIsInFront(short[] border, boolean front) {
		return setElementAttribute(border, null, -18, front?1:0);
	}


	public void setBorderIsSurroundFooter(ESimpleAttributeSet attr, boolean surround) {
		AttributeUtil.setAttr(attr, -16, surround?1:0);
	}


	public void setBorderIsSurroundHeader(ESimpleAttributeSet attr, boolean surround) {
		AttributeUtil.setAttr(attr, -17, surround?1:0);
	}


	public short[] setBorderLineType(int type, short[] border) {
		return AttributeUtil.setAttr(border, -205, type);
	}


	public void setBorderSetting(ESimpleAttributeSet attr, short[] setting) {
		// Null and empty settings are both stored as -2147483647.
		if(setting == null){
			AttributeUtil.setAttr(attr, 151, -2147483647);
		}else if(setting.length == 0){
			AttributeUtil.setAttr(attr, 151, -2147483647);
		}else{
			int value = getLib().addData(setting, 536870969);
			AttributeUtil.setAttr(attr, 151, value);
		}
	}


	public short[] setBorderWidth(float width, short[] border) {
		// The width is stored times 100, truncated, so 0.75 becomes 75.
		int value  = (int)((width) * 100);
		return AttributeUtil.setAttr(border, -203, value);
	}


	public void setCapsType(ESimpleAttributeSet attr, int type) {
		AttributeUtil.setAttr(attr, -295, type);
	}


	/**
	 * Stores the position times 100, truncated, but keeps the sign already stored. For example,
	 * 3.5 becomes 350, and becomes -350 if the stored value is negative.
	 */
	public void setCharPosition(ESimpleAttributeSet attr, float position) {
		int value = (int)((position) * 10000 / 100);
		int p = getAttribute(attr, -292);
		value = (p < 0?-1:1)*Math.abs(value);
		AttributeUtil.setAttr(attr, -292, value);
	}


	public void setCharSnapToGrid(ESimpleAttributeSet attr, boolean snap) {
		AttributeUtil.setAttr(attr, -289, snap?1:0);
	}



	/**
	 * 保留原来值的正负性
	 * @param attr
	 * @param position
	 */
	public void setCharSpace(ESimpleAttributeSet attr, float position) {
		// Stores the spacing times 100, truncated, with the stored sign kept. For example, 1.25
		// with a stored value of -40 gives -125.
		int value = (int)((position) * 10000 / 100);
		int p = getAttribute(attr, -293);
		value = (p < 0?-1:1)*Math.abs(value);
		AttributeUtil.setAttr(attr, -293, value);
	}


	public void setCharZoom(ESimpleAttributeSet attr, float zoom) {
		// The zoom is stored times 100, so 1.5 becomes 150.
		int value = (int)((zoom) * 100);
		AttributeUtil.setAttr(attr, -290, value);
	}



	public void setCircle(ESimpleAttributeSet attr, String circle) {
		int value;
		if(circle == null)
			value = Integer.MIN_VALUE;
		else{
			value  = getLib().addData(circle, 536870966);
		}
		AttributeUtil.setAttr(attr, 152, value);
	}



	public void setCircledCharStyle(ESimpleAttributeSet attr, int style) {
		AttributeUtil.setAttr(attr, -282, style);
	}


	/**
	 * 当指定值为0时，改为使用Null值
	 * @param attr
	 * @param circleSize
	 */
	public void setCircleSize(ESimpleAttributeSet attr, float circleSize) {
		int value;
		// Zero means no size and is stored as Integer.MIN_VALUE. Other sizes are stored times
		// 1000, so 1.5 becomes 1500.
		if(circleSize == 0)
			value = Integer.MIN_VALUE;
		else
			value = (int)((circleSize) * 10000 / 10);
		AttributeUtil.setAttr(attr, -11, value);
	}


	public void setCircledText(ESimpleAttributeSet attr, String text) {
		int value;
		if(text == null)
			value = Integer.MIN_VALUE;
		else{
			value = getLib().addData(text, 536870966);
		}
		AttributeUtil.setAttr(attr, -6, value);
	}


	public void setClickActionInfo(ESimpleAttributeSet attr, ActionInfo actionInfo) {
	}



	public void setColumnCount(ESimpleAttributeSet attr, int count) {
		int value = getAttribute(attr, -357);
		int value2 = count;
		// The low two bits hold the flags: bit 0 is same width and bit 1 is lines. The count sits
		// above them, so a count of 3 with flags 01 is stored as 13.
		value = (value & 0x3) | (value2 << 2); 
		AttributeUtil.setAttr(attr, -357, value);

	}


	public void setColumnHasLines(ESimpleAttributeSet attr, boolean has) {
		int value = getAttribute(attr, -357);
		// Rebuilds from the count bits, so bit 1 ends up set only when has is true. Bit 0 is
		// carried over.
		int value1 = (value >> 2) << 2;
		boolean value2 = (value & 0x1) == 1;
		if (has)
			value1 |= 0x2;
		AttributeUtil.setAttr(attr, -357, value2?value1|0x1:value1);
		
	}


	public void setColumnIsSameWidth(ESimpleAttributeSet attr, boolean same) {
		int value = getAttribute(attr, -357);
		// Bit 0 follows same, while bit 1 and the count bits are kept.
		int value1 = (value >> 2) << 2;
		boolean value2 = (value & 0x2) == 2;
		AttributeUtil.setAttr(attr, -357, same?value1|(value2?0x3:0x1):(value2?value1|0x2:value1));
	}


	public void setColumnSpace(ESimpleAttributeSet attr, float[] spaces) {
		int value;
		if(spaces == null)
			value = AttributeUtil.getDefaultValue(101, editorType);
		else{
			float[] heys = new float[spaces.length];
			System.arraycopy(spaces, 0, heys, 0, spaces.length);
			value = getLib().addData(spaces, 536870968);
		}
		AttributeUtil.setAttr(attr, 101, value);
	}


	public void setColumnWidth(ESimpleAttributeSet attr, float[] widths) {
		int value;
		if(widths == null)
			value = AttributeUtil.getDefaultValue(100, editorType);
		else{
			float[] heys = new float[widths.length];
			System.arraycopy(widths, 0, heys, 0, widths.length);
			value = getLib().addData(widths, 536870968);
		}
		AttributeUtil.setAttr(attr, 100, value);
	}


	public void setCommentHidden(ESimpleAttributeSet attr, boolean hidden) {
		AttributeUtil.setAttr(attr, -141, hidden?1:0);
	}


	public void setDirection(ESimpleAttributeSet attr, int textDirection) {
		AttributeUtil.setAttr(attr, -8, textDirection);
	}


	public void setDocNotAllowTableCrossPage(ESimpleAttributeSet attr, boolean canCross) {
		AttributeUtil.setAttr(attr, -68, canCross?1:0);
	}


	public void setDocNotUseHanging(ESimpleAttributeSet attr, boolean canCross) {
		AttributeUtil.setAttr(attr, -634, canCross?1:0);
	}


	public void setDocHideSpace(ESimpleAttributeSet attr, boolean canCross) {
		AttributeUtil.setAttr(attr, -476, canCross?1:0);
	}


	public void setDecorateType(ESimpleAttributeSet attr, int type) {
		// The low nibble holds the type and the high nibble is always 0xF. For example, type 3 is
		// stored as 0xF3.
		int value = (type & 0x0000000F) | 0x000000F0;
		AttributeUtil.setAttr(attr, -296, value);
	}


	public void setDocFill(ESimpleAttributeSet attr, int value) {
		AttributeUtil.setAttr(attr, 61, value);
	}


	public void setBoldItalicType(ESimpleAttributeSet attr, int value) {
		// Bit 0 of value goes to -306 and bit 1 to -305. Value 3 sets both to 1, and value 2 sets
		// only -305.
		AttributeUtil.setAttr(attr, -306, value&0x1);
		AttributeUtil.setAttr(attr, -305, (value&0x2)>>1);
	}
	
	public void setBoldItalicTypeComplexText(ESimpleAttributeSet attr, int value) {
		AttributeUtil.setAttr(attr, -284, value&0x1);
		AttributeUtil.setAttr(attr, -283, (value&0x2)>>1);
	}


	public void setCharSpaceType(ESimpleAttributeSet attr, int type) {
		// A stored value of 0 carries no magnitude, so 30 is used instead. Type 2 stores the
		// magnitude as negative, type 1 as positive, and any other type stores 0.
		int position = getAttribute(attr, -293);
		if(position == 0)
			position = 30;
		int value;
		if(type == 2)
			value = -1*Math.abs(position);
		else if(type == 1)
			value = Math.abs(position);
		else
			value = 0;
		AttributeUtil.setAttr(attr, -293, value);
	}


	public void setCharPositionType(ESimpleAttributeSet attr, int type) {
		// A zero position falls back to 30. Type 1 gives a positive value, type 2 a negative one,
		// and other types give 0.
		int position = getAttribute(attr, -292);
		if(position == 0)
			position = 30;
		int value;
		if(type == 1)
			value = Math.abs(position);
		else if(type == 2)
			value = -1*Math.abs(position);
		else
			value = 0;
		AttributeUtil.setAttr(attr, -292, value);
	}


	public void setBasedStyle(ESimpleAttributeSet attr, int basedStyle) {
		// Any negative style number is stored as Integer.MIN_VALUE rather than as itself.
		if(basedStyle < 0){
			AttributeUtil.setAttr(attr, -307, Integer.MIN_VALUE);
			return;
		}
		AttributeUtil.setAttr(attr, -307, basedStyle);
	}


	public short[] setAboveMargin(short[] attrs, float margin) {
		int value = (int)((margin) * 10000 / 100);
		return AttributeUtil.setAttr(attrs, -47, value);
	}


	public short[] setBelowMargin(short[] attrs, float margin) {
		int value = (int)((margin) * 10000 / 100);
		return AttributeUtil.setAttr(attrs, -46, value);
	}


	public short[] setBindingLine(short[] attrs, float line) {
		int value = (int)((line) * 10000 / 100);
		return AttributeUtil.setAttr(attrs, -43, value);
	}


	public void setBindingLinePosition(ESimpleAttributeSet attr, int position) {
		AttributeUtil.setAttr(attr, -42, position);
	}


    public int preAddStyle() {
        return 0;
    }

	public void removeStyle(String aliasName, boolean subCheck) {
		
	}
	
	/**
	 * 将attrMemory重置
	 */
	public void resetAttrMemory(){
		// Only slot 0 of each row is reset, and -1 there marks a row as empty. If the first row
		// already holds -1, the whole table is taken as already reset and nothing is written. This
		// needs attrMemory to have at least one row of length one or more.
		if(attrMemory[0][0] == -1)
			 return;
		for (int i = 0; i < attrMemory.length; i++) {
			attrMemory[i][0] = -1;
		}
		memorySize = 0;
	}
	
	/**
	 * 去除无效的用户样式
	 */
	protected void rongcuo(){
		// Keeps an id from the system-sheet list at 19/4 only while the aux sheet still holds data
		// at 50/(id + 2). -1 marks a dropped entry, so an id that is itself -1 would also be left
		// out.
		int a[] = (int[]) getData(doors.getSysSheet(), 19, 4);
		if (a == null)
			return;
		int index = 0;
		boolean canDelete = false;
		for (int i = 0; i < a.length; i++) {
			if (getData(doors.getAuxSheet(), 50, a[i] + 2) == null) {
				index++;
				a[i] = -1;
				canDelete = true;
			}
		}
		// Nothing was dropped, so the list is not rewritten.
		if (!canDelete) {
			return;
		}
		int b[] = new int[a.length - index];
		int j = 0;
		for (int i = 0; i < a.length; i++) {
			if (a[i] != -1) {
				b[j] = a[i];
				j++;
			}
		}
		 setWPSheetData(doors, doors.getSysSheet(), 19, 4, b);
	}
	
	/**
	 * 从辅助表的样式列表中去除已没有数据的项
	 */
	protected void rongcuo1(){
		int a[] = (int[]) getData(doors.getAuxSheet(), 50, 1);
		if (a == null)
			return;
		int index = 0;
		for (int i = 0; i < a.length; i++) {
			if (getData(doors.getAuxSheet(), 50, a[i] + 2) == null) {
				index++;
				a[i] = -1;
			}
		}
		// Unlike rongcuo, the list is written back even when no entry was dropped.
		int b[] = new int[a.length - index];
		int j = 0;
		for (int i = 0; i < a.length; i++) {
			if (a[i] != -1) {
				b[j] = a[i];
				j++;
			}
		}
		 ElementUtil.setObject(doors, doors.getAuxSheet(), 50, 1, b);
	}

	/**
	 * 删除引用列表中name的引用(不进行其它检查操作)
	 * @param name
	 */
	public void removeStyleValid(int name) {
		// Editor type 12 never changes this list.
		if(editorType == 12)
			return;
		int a[] = (int[]) getData(doors.getSysSheet(), 19, 4);
		if (a == null)
			return;
		// Only the first match is removed. If the name is absent, nothing is written.
		for (int i = 0; i < a.length; i++) {
			if(name == a[i]) {
				int[] b = new int[a.length - 1];
				System.arraycopy(a, 0, b, 0, i);
				System.arraycopy(a, i+1, b, i, a.length-i-1);
				setWPSheetData(doors, doors.getSysSheet(), 19, 4, b);
				break;
			}
		}
	}
	
	/**
	 * 删除引用列表中name的引用
	 * @param name
	 */
	public void removeStyleInUse(int name) {
		if(editorType == 12)
			return;
		int a[] = (int[]) getData(doors.getAuxSheet(), 50, 1);
		if (a == null)
			return;
		for (int i = 0; i < a.length; i++) {
			if(name == a[i]) {
				int[] b = new int[a.length - 1];
				System.arraycopy(a, 0, b, 0, i);
				System.arraycopy(a, i+1, b, i, a.length-i-1);
				ElementUtil.setObject(doors, doors.getAuxSheet(), 50, 1, b);
				break;
			}
		}
	}
	
	public void removeStyle(String name) {
		
	}
	
	public boolean isUnitedChar(short[] attrs) {
		// True only when the stored value is exactly 1.
		int al = getAttr(attrs, -277);
		if (al == 1)
			return true;
		return false;
	}

	/** 判断元素是否是扩展表格*/
	public boolean istExtendTable(AttributeSet2 attrs) {
		// Only a stored 1 counts. Both the unset value and any other value give false.
		int al =  getAttr(attrs.getAttributes(doors), -641);
		if(al == Integer.MIN_VALUE)
			return false;
		if(al == 1)
			return true;
		return false;
	}

	public void setAsiaName(ESimpleAttributeSet attr, String name) {
		// Both null and an empty name clear the attribute.
		if(name == null || name.length() == 0)
			AttributeUtil.setAttr(attr, 107, Integer.MIN_VALUE);
		else{
			int index = getLib().addData(name, 536870972);
			AttributeUtil.setAttr(attr, 107, index);
		}
	}

	public void setAsiaNameIndex(ESimpleAttributeSet attr, int nameIndex) {
		AttributeUtil.setAttr(attr, 107, nameIndex);
	}

	public void setBold(ESimpleAttributeSet attr, boolean bold) {
		AttributeUtil.setAttr(attr, -306, bold?1:0);
	}

	public void setBoldComplexText(ESimpleAttributeSet attr, boolean bold) {
		AttributeUtil.setAttr(attr, -284, bold?1:0);
	}

    /**
	 * @param doc 设置所属文档
	 */
	public void setDocument(Document2 doc){
		doors = doc;
	}
	
	/**
	 * @param lib 设置所属属性库
	 */
	public void setLib(SharedAttrLib lib){
		this.lib = lib;
	}

    /**
     * 设置节点类型
     * @param attr 属性集合
     * @param value 节点类型
     */
     final public void setNodeType(ESimpleAttributeSet attr, int value) {
         AttributeUtil.setAttr(attr, 16524, value);
     }

    /**
     * 设置结束位置
     * @param attr 属性集合
     * @param value 结束位置
     */
     final public void setEndPosition(ESimpleAttributeSet attr, int value) {
         AttributeUtil.setAttr(attr, 16528, value);
     }
    
    /**
     * 设置公式
     * @param attr 属性集合
     * @param array 公式
     */
     public void setFormula(ESimpleAttributeSet attr, int array) {
         AttributeUtil.setAttr(attr, 16658, array);
     }
     
     
    /**
     * 设置PG域类型
     * @param attr 属性集合
     * @param type PG域类型
     */
     public void setPGFieldType(ESimpleAttributeSet attr, int type) {
         AttributeUtil.setAttr(attr, -272, type);
     }

    /**
     * 设置移动动作信息，此处不做处理
     * @param attr 属性集合
     * @param array 动作信息
     */
     public void setMoveActionInfo(ESimpleAttributeSet attr, ActionInfo array) {
     }
     
     
    /**
     * 设置是否是field
     * @param set 属性集合
     * @param isField true:是field
     */
     public void setIsField(ESimpleAttributeSet set, boolean isField) {
         int bit = getAttribute(set, 16043);
         // Word 16043 keeps the field state in value bit 0, and both branches set bit 2;
         // setFieldHidden uses bits 1 and 3 of the same word. From 0, true gives 5 and false gives
         // 4. The false mask also clears bit 31.
         AttributeUtil.setAttr(set, 16043, isField ? bit | 5 : (bit | 4) & 0x7FFFFFFE);
     }
     
     public void setEditorType(int editorType) {
 		this.editorType = editorType;
 	}
     
     
    /**
     * 设置域是否隐藏
     * @param set 属性集合
     * @param isFieldHidden true:隐藏
     */
     public void setFieldHidden(ESimpleAttributeSet set,  boolean isFieldHidden) {
         int bit = getAttribute(set, 16043);
         // Bit 1 holds the hidden state and both branches set bit 3 (10 is 0b1010). From 0, true
         // gives 10 and false gives 8. Bits 0 and 2, written by setIsField, are kept.
         AttributeUtil.setAttr(set, 16043, isFieldHidden ? bit | 10 : (bit | 8) & 0x7FFFFFFD);

     }

     /**
      * 设置域是否特殊隐藏
      * @param attr 属性集合
      * @param value true:特殊隐藏
      */
      public void setFieldSpecialHidden(ESimpleAttributeSet attr, boolean value) {
          AttributeUtil.setAttr(attr, -273, value ? 1 : 0);
      }
     
     /**
      * 设置是否显示最终状态的文档（即修订后的文档）
      * @param set 属性集合
      * @param value 如果为 true 显示最终状态
      */
      public void setIsShowRevisionAttribute(ESimpleAttributeSet set, boolean value) {
    	  AttributeUtil.setAttr(set, -391, value ? 1: 0);
      }
      
      /**
       * 设置否显示批注
       * @param set 属性集合
       * @param value 如果为 true 显示批注
       */
       public void setIsShowRevisionComment(ESimpleAttributeSet set, boolean value) {
    	   AttributeUtil.setAttr(set, -393, value ? 1: 0);    	   
       }
       
       /**
        * 设置否显示插入删除
        * @param set 属性集合
        * @param value 如果为 true 显示插入删除
        */
        public void setIsShowRevisionInsertDelete(ESimpleAttributeSet set, boolean value) {
        	AttributeUtil.setAttr(set, -392, value ? 1: 0);
        }
        
        /**
         * 设置是否记录修订
         * @param set 属性集合
         * @param value 如果为 true 记录修订
         */
         public void setIsTrackRevisions(ESimpleAttributeSet set, boolean value) {
        	 AttributeUtil.setAttr(set, -395, value ? 1: 0);
         }
    
    /**
     * 设置网格颜色[com.android.java.awt.Color]
     * @param arry short数组
     * @param value 网格颜色
     */
     public short[] setGridColor(short[] arry, Color value) {
        
         // A null color is written as Integer.MIN_VALUE + 1 instead of an RGB value. setDraftColor
         // and setFontColor do the same, while setHighlightColor uses Integer.MIN_VALUE, one
         // lower.
         int v = value == null ? Integer.MIN_VALUE + 1 : value.getRGB();

        return AttributeUtil.setAttr(arry, -485, v);
    }
    
    /**
     * 设置网格是否隐藏
     * @param arry short数组
     * @param value 网格是否隐藏
     */
     public short[] setGridHidden(short[] arry, boolean value) {

        return AttributeUtil.setAttr(arry, -484, value ? 1 : 0);
    }
    /**
     * 设置网格类型
     * @param arry short数组
     * @param value 网格类型
     */
     public short[] setGridType(short[] arry, int value) {

        return AttributeUtil.setAttr(arry, -36, (int) (value));
    }

    /**
     * 设置网格水平间距
     * @param attr 属性集合
     * @param value 网格水平间距
     */
     public void setGridHorizontalSpace(ESimpleAttributeSet attr, float value) {
         // Stored as hundredths, truncated toward zero: 12.5 becomes 1250. The product value *
         // 10000 is formed first in float, so very large inputs lose precision. Results past the
         // int range saturate at Integer.MAX_VALUE or MIN_VALUE under Java's cast rule. The other
         // grid, margin, header, footer, paper and tab setters use the same scaling.
         AttributeUtil.setAttr(attr, -404, (int) (value * 10000F / 100F));
    }

    /**
     * 设置网格水平跨度
     * @param attr 属性集合
     * @param value 网格水平跨度
     */
     public void setGridHorizontalSpan(ESimpleAttributeSet attr, int value) {
         AttributeUtil.setAttr(attr, -398, value);
    }

    /**
     * 设置网格水平起点
     * @param attr 属性集合
     * @param value 网格水平起点
     */
     public void setGridHorizontalStart(ESimpleAttributeSet attr, float value) {
         AttributeUtil.setAttr(attr, -401, (int) (value * 10000F / 100F));
    }

    /**
     * 设置网格是否使用页边距
     * @param attr 属性集合
     * @param value 是否使用页边距
     */
     public void setGridUseMargin(ESimpleAttributeSet attr, boolean value) {
         AttributeUtil.setAttr(attr, -402, value ? 1 : 0);
    }

    /**
     * 设置网格垂直间距
     * @param attr 属性集合
     * @param value 网格垂直间距
     */
     public void setGridVerticalSpace(ESimpleAttributeSet attr, float value) {
         AttributeUtil.setAttr(attr, -403, (int) (value * 10000F / 100F));
    }

    /**
     * 设置网格垂直跨度
     * @param attr 属性集合
     * @param value 网格垂直跨度
     */
     public void setGridVerticalSpan(ESimpleAttributeSet attr, int value) {
         AttributeUtil.setAttr(attr, -397, value);
    }

    /**
     * 设置网格垂直起点
     * @param attr 属性集合
     * @param value 网格垂直起点
     */
     public void setGridVerticalStart(ESimpleAttributeSet attr, float value) {
         AttributeUtil.setAttr(attr, -400, (int) (value * 10000F / 100F));
    }
    
    /**
     * 设置页边距方向
     * @param arry short数组
     * @param value  页边距方向
     */
     public short[] setMarginDirection(short[] arry, int value) {

      return  AttributeUtil.setAttr(arry, -39, (int) (value));
    }
    
    /**
     * 设置多页类型
     * @param attr 属性集合
     * @param value 多页类型
     */
     public void setMultiPageType(ESimpleAttributeSet attr, int value) {

       AttributeUtil.setAttr(attr, -38, (int) (value));
    }
    
    /**
     * 设置页眉距页边区距离
     * @param arry short数组
     * @param value  fHeaderSpace 页眉距页边区距离
     */
     public short[] setHeaderSpace(short[] arry, float value) {

        return  AttributeUtil.setAttr(arry, -41, (int) (value * 10000F / 100F));
    }
    
    /**
     * 页脚距页边区距离
     * @param arry short数组
     * @param value  fFooterSpace 页脚距页边区距离
     */
     public short[] setFooterSpace(short[] arry, float value) {

        return  AttributeUtil.setAttr(arry, -40, (int) (value * 10000F / 100F));
    }
    
    /**
     * 设置纸型宽度
     * @param arry short数组
     * @param value  fPaperWidth 纸型宽度
     */
     public short[] setPaperWidth(short[] arry, float value) {

        // Paper width, height and size go through setElementAttribute with a null second argument,
        // instead of AttrHelper.setArrayAttribute like the other page setters.
        return  setElementAttribute(arry, null, -30, (int) (value * 10000F / 100F));
    }
    
    /**
     * 设置纸型高度
     * @param arry short数组
     * @param value  fPaperHeight 纸型高度
     */
     public short[] setPaperHeight(short[] arry, float value) {

        return  setElementAttribute(arry, null, -29, (int) (value * 10000F / 100F));
    }
    
    /**
     * 设置纸型大小
     * @param arry short数组
     * @param value  fPaperSize 纸型大小
     */
     public short[] setPaperSize(short[] arry, int value) {

        return  setElementAttribute(arry, null, -31, (int) (value));
    }
    
    /**
     * 设置每页行数
     * @param arry short数组
     * @param value  fPageLineCount 每页行数
     */
     public short[] setPageLineCount(short[] arry, int value) {

        return  AttributeUtil.setAttr(arry, -33, (int) (value));
    }
    
    /**
     * 设置行间距
     * @param arry short数组
     * @param value  fPageLineSpan 行间距
     */
     public short[] setPageLineSpan(short[] arry, float value) {

        // This one scales by 10000 rather than 100, so 0.5 is stored as 5000. setLineCharSpan uses
        // the same scale.
        return  AttributeUtil.setAttr(arry, -32, (int) (value * 10000F));
    }
    
    /**
     * 设置每行字数
     * @param arry short数组
     * @param value  fLineCharCount 每行字数
     */
     public short[] setLineCharCount(short[] arry, int value) {

        return  AttributeUtil.setAttr(arry, -35, (int) (value));
    }
    
    /**
     * 设置字间距
     * @param arry short数组
     * @param value  fLineCharSpan 字间距
     */
     public short[] setLineCharSpan(short[] arry, float value) {

        return  AttributeUtil.setAttr(arry, -34, (int) (value * 10000F));
    }
    
    /**
     * 设置左边距
     * @param arry short数组
     * @param value  fLeftMargin 左边距
     */
     public short[] setLeftMargin(short[] arry, float value) {

        return  AttributeUtil.setAttr(arry, -45, (int) (value * 10000F / 100F));
    }
    
    /**
     * 设置斜体
     * @param attr 属性集合
     * @param value 是否斜体
     */
     public void setItalic(ESimpleAttributeSet attr, boolean value) {

         AttributeUtil.setAttr(attr, -305, value ? 1 : 0);
    }
    
    /**
     * [接口属性]设置 是否为asian字体类型
     * @param attr 属性集合
     * @param value 是否为asian字体类型
     */
     public void setFarEastScript(ESimpleAttributeSet attr,  boolean value) {
         AttributeUtil.setAttr(attr, -58, value ? 1 : 0);
     }
    
    /**
     * 设置字体大小
     * @param attr 属性集合
     * @param value 字体大小
     */
    public void setFontSize(ESimpleAttributeSet attr, float value) {

        if (value < 1) {
            value = 1f;
        }

        // Sizes below 1, including zero and negatives, are raised to 1 first, so the smallest
        // stored value is 1000. NaN fails the check and casts to 0. The stored unit is a
        // thousandth, truncated toward zero: 10.5 is stored as 10500. setFontSizeComplexText and
        // setOriginalFontSize use the same scale without the lower bound.
        AttributeUtil.setAttr(attr, -304, (int) ((value) * 10000F / 10F));
    }
    
    
    /**
     * 设置复杂文种字体大小
     * @param attr 属性集合
     * @param value 字体大小
     */
     public void setFontSizeComplexText(ESimpleAttributeSet attr, float value) {

      AttributeUtil.setAttr(attr, -302, (int) ((value) * 10000F / 10F));
    }
    
    
    /**
     * 设置原始字体大小
     * @param attr 属性集合
     * @param value 字体大小
     */
     public void setOriginalFontSize(ESimpleAttributeSet attr, float value) {

      AttributeUtil.setAttr(attr, -144, (int) ((value) * 10000F / 10F));
    }
    
    
    /**
     * 设置稿纸颜色[com.android.java.awt.Color]
     * @param attr 属性集合
     * @param value 稿纸颜色
     */
      public void setDraftColor(ESimpleAttributeSet attr,  Color value) {
         int v = value == null ? Integer.MIN_VALUE + 1 : value.getRGB();
         AttributeUtil.setAttr(attr, -384, v);
     }
    
    /**
     * 设置字符颜色RGB
     * @param attr 属性集合
     * @param value 文字颜色
     */
     public void setFontColorRGB(ESimpleAttributeSet attr, int value) {

        AttributeUtil.setAttr(attr, -303, value);
    }
    
    /**
     * 设置字符颜色
     * @param attr 属性集合
     * @param value 文字颜色
     */
     public void setFontColor(ESimpleAttributeSet attr,  Color value) {

         int v = value == null ? Integer.MIN_VALUE + 1 : value.getRGB();

         // Shares key -303 with setFontColorRGB, so whichever of the two is called last wins.
         AttributeUtil.setAttr(attr, -303, v);
    }

    /**
     * 设置突出显示颜色
     * @param attr 属性集合
     * @param value 突出显示颜色
     */
     public void setHighlightColor(ESimpleAttributeSet attr,  Color value) {

         // Null maps to Integer.MIN_VALUE here, one below the value the other color setters use
         // for null.
         int v = value == null ? Integer.MIN_VALUE : value.getRGB();

         AttributeUtil.setAttr(attr, -287, v);
    }
    
    /**
     * 设置是否是隐藏体
     * @param attr 属性集合
     * @param value 是否隐藏体
     */
     public void setHidden(ESimpleAttributeSet attr, boolean value) {
          AttributeUtil.setAttr(attr, -294, value ? 1 : 0);
    }
    
    /**
     * 设置是否是空心字
     * @param attr 属性集合
     * @param value 是否是空心字
     */
     public void setHollow(ESimpleAttributeSet attr, boolean value) {
          int bit = getAttribute(attr, -296);
          // In word -296, hollow uses bit 1 for its value and bit 5 as its companion bit. Turning
          // hollow on also clears bits 2 and 3 and sets bits 6 and 7. These are the same bits the
          // false branches of setEmboss and setEngrave write, so those two end up recorded as off.
          // From an old word of 0, on gives 0xE2 and off gives 0x20. Both masks also clear bit 31.
          bit = value ? ((bit & 0x7FFFFFF3) | 0x000000E2) : ((bit | 0x20) & 0x7FFFFFFD);
          AttributeUtil.setAttr(attr, -296, bit);
    }
    
    /**
     * 设置是否是浮雕字
     * @param attr 属性集合
     * @param value 是否是浮雕字
     */
     public void setEmboss(ESimpleAttributeSet attr, boolean value) {

         if (value) {
             // Only the true branch is handed to setDecorateType. The false branch below sets bit
             // 6 and clears bit 2 of -296, the same pair setHollow writes when it turns hollow on.
             setDecorateType(attr, 4);
         } else {
             {
                 int bit = getAttribute(attr, -296);
                 bit = (bit | 0x00000040) & 0x7FFFFFFB;
                 AttributeUtil.setAttr(attr, -296, bit);
             }
         }
    }
      
    /**
     * 设置是否是阴文
     * @param attr 属性集合
     * @param value 是否是阴文
     */
     public void setEngrave(ESimpleAttributeSet attr, boolean value) {

        if (value) {
            // As in setEmboss, only the false branch edits -296 here, setting bit 7 and clearing
            // bit 3.
            setDecorateType(attr, 8);
        } else {
            int bit = getAttribute(attr, -296);
            bit = (bit | 0x00000080) & 0x7FFFFFF7;
            AttributeUtil.setAttr(attr, -296, bit);
        }
    }
     
    /**
     * 设置斜体-复杂字符串格式
     * @param attr 属性集合
     * @param value 是否斜体
     */
     public void setItalicComplexText(ESimpleAttributeSet attr, boolean value) {
         AttributeUtil.setAttr(attr, -283, value ? 1 : 0);
    }
    
    /**
     * 设置行尾标点
     * @param attr 属性集合
     * @param value 行尾标点
     */
     public void setEndPunctuation(ESimpleAttributeSet attr, String value) {
    
         if (value == null) {
        	 AttributeUtil.setAttr(attr, 119, Integer.MIN_VALUE);
            return;
        }

        // The attribute holds the library index, not the string itself. setLeafShowDfText and
        // setDocProtectSalt pass the same type code.
        int index = getLib().putSharedObject(value, 536870966);

        AttributeUtil.setAttr(attr, 119, index);
    }
    
    /**
     * 设置西文字体名称
     * @param attr 属性集合
     * @param value 字体名称
     */
     public void setLatinName(ESimpleAttributeSet attr, String value) {

        // Only this string setter treats an empty name like null. setEndPunctuation,
        // setLeafShowDfText and setDocProtectSalt store an empty string through the library.
        if (value == null || value.length() == 0) {
        	AttributeUtil.setAttr(attr, 106, Integer.MIN_VALUE);
            return;
        }

        int index = getLib().putSharedObject(value, 536870972);

        AttributeUtil.setAttr(attr, 106, index);
    }
    
    /**
     * 设置西文字体名称的索引
     * @param attr 属性集合
     * @param value 索引
     */
     public void setLatinNameIndex(ESimpleAttributeSet attr, int value) {

        // Writes the same key 106 as setLatinName, but with a caller-supplied index and without
        // going through the library.
        AttributeUtil.setAttr(attr, 106, value);
    }
    
    /**
     * 设置页面视图缩放比例
     * @param attr 属性集合
     * @param value 缩放设置
     */
     public void setPageViewZoom(ESimpleAttributeSet attr, ViewZoomSetting value) {

         if (value == null) {
         	AttributeUtil.setAttr(attr, 129, Integer.MIN_VALUE);
             return;
         }

         int index = getLib().putSharedObject(value, 536870971);

         AttributeUtil.setAttr(attr, 129, (index));
    }
    
    /**
     * 设置字体颜色映射方案
     * @param attr 属性集合
     * @param value 字体颜色映射方案
     */
     public void setFontColorScheme(ESimpleAttributeSet attr, int value) {
         
    	 AttributeUtil.setAttr(attr, -7, value);
    }

    /**
     * 设置超链接，此处不做处理
     * @param attr 属性集合
     * @param link 超链接
     */
     public void setHyperLink(ESimpleAttributeSet attr, HyperLink link) {
    }
    
    /**
     * 设置超链接字体颜色映射方案
     * @param attr 属性集合
     * @param value 超链接字体颜色映射方案
     */
     public void setHyperlinkFontColorScheme(ESimpleAttributeSet attr, int value) {
        
    	 AttributeUtil.setAttr(attr, -264, value);
    }
    
    /**
     * 设置超链接下划线颜色映射方案
     * @param attr 属性集合
     * @param value 超链接下划线颜色映射方案
     */
     public void setHyperlinkUnderlineColorScheme(ESimpleAttributeSet attr, int value) {
       
    	 AttributeUtil.setAttr(attr, -263, value);
    }
    
    /**
     * 设置是否是带圈字符
     * @param attr 属性集合
     * @param value 是否是带圈字符
     */
     public void setIsCircledChar(ESimpleAttributeSet attr,  boolean value) {
        
    	 AttributeUtil.setAttr(attr, -278, value ? 1 : 0);
    }
    
    /**
     * 设置是否是合并字符
     * @param attr 属性集合
     * @param value 是否是合并字符
     */
     public void setIsUnitedChar(ESimpleAttributeSet attr,  boolean value) {
        AttributeUtil.setAttr(attr, -277, value ? 1 : 0);
    }
    
    /**
     * 设置语言类型标记位
     * @param attr 属性集合
     * @param value 语言标记
     */
     public void setLanguageMark(ESimpleAttributeSet attr, int value) {
       AttributeUtil.setAttr(attr, -268, value);
    }
    
    /**
     * 设置链接范围
     * @param attr 属性集合
     * @param value 链接范围
     */
     public void setLinkrange(ESimpleAttributeSet attr, int value) {
       
    	 AttributeUtil.setAttr(attr, -265, value);
    }
    
    /**
     * 设置连续输入时的输入法下划线
     * @param attr 属性集合
     * @param value 连续输入时的输入法下划线
     */
     public void setInputUnderlineType(ESimpleAttributeSet attr, int value) {
         AttributeUtil.setAttr(attr, -478, value);
    }
    
    /**
     * 设置括号类型
     * @param attr 属性集合
     * @param value 括号类型
     */
     public void setKuoHaoType(ESimpleAttributeSet attr, int value) {
        
    	 AttributeUtil.setAttr(attr, -488, value);
    }
    
    /**
     * 设置多语种中不同语言的属性
     * @param attr 属性集合
     * @param value 多语种中不同语言的属性
     */
     public void setLangScript(ESimpleAttributeSet attr, int value) {
        
    	 AttributeUtil.setAttr(attr, -616, value);
    }
    
    /**
     * 设置ECharEx,用在首部字符特殊处理
     * @param attr 属性集合
     * @param value ECharEx,用在首部字符特殊处理
     */
     public void setFirstCharCustom(ESimpleAttributeSet attr,  boolean value) {
        
         int bit = getAttribute(attr, -396);
         // In word -396, bit 2 holds this value and bit 5 is set either way;
         // setOnlyCompressPunctuationSpace uses bits 1 and 4 of the same word. From 0, true gives
         // 0x24 and false gives 0x20.
         AttributeUtil.setAttr(attr, -396, value ? (bit | 0x24) : (bit | 0x20) & 0x7FFFFFFB);
    }
    
    /**
     * 设置是否仅压缩标点空间
     * @param attr 属性集合
     * @param value 是否仅压缩标点空间
     */
     public void setOnlyCompressPunctuationSpace(ESimpleAttributeSet attr,  boolean value) {
         int bit = getAttribute(attr, -396);
         // Bit 1 holds the value and bit 4 is set either way; the bits written by
         // setFirstCharCustom are kept.
         AttributeUtil.setAttr(attr, -396, value ? (bit | 0x12) : (bit | 0x10) & 0x7FFFFFFD);
    }
    
    /**
     * 段落是否不断词
     * @param attr 属性集合
     * @param value  段落是否不断词
     */
     public void setNoDispartWord(ESimpleAttributeSet attr,  boolean value) {

         int bit = getAttribute(attr, -319);
         // Bit 5 holds the value and bit 11 is set either way; the full layout of -319 is noted in
         // setNoNewPageInPara. From an old word of 0, on gives 0x820 and off gives 0x800.
         AttributeUtil.setAttr(attr, -319, value ? (bit | 0x820) : (bit | 0x800) & 0x7FFFFFDF);
    }
    
    /**
     * 段中不分页
     * @param attr 属性集合
     * @param value 段中不分页
     */
     public void setNoNewPageInPara(ESimpleAttributeSet attr,  boolean value) {

         // Word -319 packs several paragraph switches. Each switch has a value bit n plus a bit n
         // + 6 that both branches set: isolated-line control 0/6, no page break inside the
         // paragraph 1/7, same page as next 2/8, page break before 3/9, no line number 4/10, no
         // word split 5/11. This setter and the next three read the word from
         // attr.getAttributes(doors) rather than getAttribute, so doors must be set through
         // setDocument first.
         int bit = ShortTableSearch.findValue(attr.getAttributes(doors), -319);

         AttributeUtil.setAttr(attr, -319, value ? (bit | 0x0082) : (bit | 0x80) & 0x7FFFFFFD);
    }
    
    /**
     * 设置段前分页
     * @param attr 属性集合
     * @param value 段前分页
     */
     public void setNewPageBeforePara(ESimpleAttributeSet attr,  boolean value) {
         int bit = ShortTableSearch.findValue(attr.getAttributes(doors), -319);
         AttributeUtil.setAttr(attr, -319, value ? (bit | 0x208) : (bit | 0x200) & 0x7FFFFFF7);
    }

    /**
     * 设置段落是否与下段同页
     * @param attr 属性集合
     * @param value true:与下段同页 
     */
     public void setInSamePageWithNextPara(ESimpleAttributeSet attr,  boolean value) {
         int bit = ShortTableSearch.findValue(attr.getAttributes(doors), -319);
         AttributeUtil.setAttr(attr, -319, value ? (bit | 0x104) : (bit | 0x100) & 0x7FFFFFFB);
    }
    
    /**
     * 设置孤行控制
     * 
     * @param attr 属性集合
     * @param value true:孤行控制
     */
     public void setIsolatedParaControl(ESimpleAttributeSet attr,  boolean value) {
         int bit = ShortTableSearch.findValue(attr.getAttributes(doors), -319);
         AttributeUtil.setAttr(attr, -319, value ? (bit | 0x41) : (bit | 0x40) & 0x7FFFFFFE);
    }
    
    /**
     * 设置此段落是否无行号
     * @param attr 属性集合
     * @param value 此段落是否无行号
     */
     public void setNoLinenumber(ESimpleAttributeSet attr, boolean value) {
         int bit = getAttribute(attr, -319);
         // Bit 4 holds the value and bit 10 is set either way in word -319.
         AttributeUtil.setAttr(attr, -319, value ? (bit | 0x410) : (bit | 0x400) & 0x7FFFFFEF);
    }
    
    /**
     * 设置是否隐藏项目符号编号
     * @param attr 属性集合
     * @param value 是否隐藏项目符号编号
     */
     public void setHideBulletNumber(ESimpleAttributeSet attr,  boolean value) {
        AttributeUtil.setAttr(attr, -312, value ? 1 : 0);
    }

    
    /**
     * 设置相同样式段落间不加空格
     * @param attr 属性集合
     * @param setNoSpaceBetweenSamePara 如果true
     */
     public void setNoSpaceBetweenSamePara(ESimpleAttributeSet attr,  boolean setNoSpaceBetweenSamePara) {
        
    	 int bit = getAttribute(attr, -320);
        
     	// In word -320, bit 0 holds the value and bit 3 is set either way. From 0, the result is 9
     	// or 8.
     	AttributeUtil.setAttr(attr, -320, setNoSpaceBetweenSamePara ? (bit | 0x9) : (bit | 0x8) & 0x7FFFFFFE);
    }
    
    /**
     * 设置是否需要绕排
     * @param attr 属性集合
     * @param value true:需要绕排
     */
     public void setNeedRaoPai(ESimpleAttributeSet attr,  boolean value) {
    	 AttributeUtil.setAttr(attr, -310, value ? 1 : 0);
    }

    /**
     * 设置段落上边框
     * @param attr 属性集合
     * @param value 边框数组，为null时清除
     */
     public void setParaAboveBorder(ESimpleAttributeSet attr, short[] value) {
         int index;
         if (value == null) {
             index = Integer.MIN_VALUE + 1;
         } else {
             // The index from putSharedArray must exist before it can be passed to addReference.
             // That call also reads doors.getSysSheet(), so setDocument must have been called. A
             // null array writes Integer.MIN_VALUE + 1, not the Integer.MIN_VALUE used by the
             // string setters.
             index = getLib().putSharedArray(value, 268435478);
             getLib().addReference(-1, -1, -1, 268435478, index, doors.getSysSheet().getID());
         }
         AttributeUtil.setAttr(attr, 47, index);
    }

    /**
     * 设置以行为单位的段后间距
     * @param attr 属性集合
     * @param value 段后间距
     */
     public void setParaAfterSpaceByChar(ESimpleAttributeSet attr, float value) {
        
    	 // Bit 0 marks the spacing as counted in lines (1 here, 0 in setParaAfterSpace), and the
    	 // amount times 100 sits in bits 1 and up. For example, 1.5 becomes 150, shifts to 300,
    	 // and is stored as 301. A reader must shift right by one to get the amount back.
    	 AttributeUtil.setAttr(attr, -323, (((int) ((value) * 10000F / 100F)) << 1) | 0x0001);
    }
    
    /**
     * 设置段落后面的段间距
     * @param attr 属性集合
     * @param value  段落后面段间距
     */
     public void setParaAfterSpace(ESimpleAttributeSet attr, float value) {
        
    	 // Same encoding as setParaAfterSpaceByChar but with bit 0 cleared, so 1.5 is stored as
    	 // 300.
    	 AttributeUtil.setAttr(attr, -323, (((int) ((value) * 10000F / 100F)) << 1) & 0xFFFFFFFE);
    }
    
    /**
     * 设置段落前面的段间距
     * @param attr 属性集合
     * @param value 段落前面的段间距
     */
     public void setParaBeforeSpace(ESimpleAttributeSet attr, float value) {
         
    	 // Shifted like the after-spacing word, but there is no by-line variant here, so bit 0 is
    	 // always 0.
    	 AttributeUtil.setAttr(attr, -324, (((int) ((value) * 10000F / 100F)) << 1));
    }
    
    /**
     * 设置段落对齐方式
     * @param attr 属性集合
     * @param value 段落对齐方式
     */
     public void setParaAlignType(ESimpleAttributeSet attr, int value) {
        
    	 AttributeUtil.setAttr(attr, -329, value);
    }

    /**
     * 设置对象对齐方式
     * @param attr 属性集合
     * @param value 对象对齐方式
     */
     public void setObjectAlignType(ESimpleAttributeSet attr, int value) {

    	 AttributeUtil.setAttr(attr, -405, value);
    }

    /**
     * 设置非共享对象，返回其所在的索引
     * @param store 存放对象的表
     * @param type 对象类型
     * @param value 对象
     * @return 对象的索引
     */
     public int setNoneSharedObject(DoorsSheet store, int type, Object value) {
         int index = 0;
         while (true) {
             // Matching uses == identity, not equals, so an equal but distinct object is stored
             // again. The scan stops at the first empty slot and places the value there, so
             // entries past a gap are never compared. A null value returns the first empty index
             // without storing anything. The loop has no bound of its own and ends only on a match
             // or an empty slot.
             Object data = getData(store, type, index);
             if (data == value) {
                 return index;
             }
             // 找到第一个空位时存入
             if (data == null) {
                 ElementUtil.setObject(doors, store, type, index, value);
                 return index;
             }
             index++;
         }
    }

    /**
     * 设置注释文本类型
     * @param attr 属性集合
     * @param value 注释文本类型
     */
     public void setNoteTextType(ESimpleAttributeSet attr, int value) {
         int bit = getAttribute(attr, 16040) | 0xC0;
         // Bits 2-3 get value & 3, bits 0-1 and bits 4 and up are kept, and the OR with 0xC0
         // forces bits 6 and 7 on. With an old word of 0 and value 2 the result is 0xC8.
         // setNoteType owns bits 0-1 of the same word, so neither setter disturbs the other.
         AttributeUtil.setAttr(attr, 16040, (value & 3) << 2 | bit >> 4 << 4 | bit & 3);
    }

    /**
     * 设置注释类型
     * @param attr 属性集合
     * @param value 注释类型
     */
     public void setNoteType(ESimpleAttributeSet attr, int value) {
         // & binds tighter than |, so bits 0-1 become value & 3 and the rest of the word is kept
         // with bits 4 and 5 forced on. An old word of 0 with value 1 gives 0x31, and bits 2-3
         // written by setNoteTextType survive.
         AttributeUtil.setAttr(attr, 16040, value & 3 | (getAttribute(attr, 16040) | 0x30) >> 2 << 2);
    }
    
    /**
     * 尾注的起始序号
     * @param attr 属性集合
     * @param value 尾注的起始序号
     */
     public void setEndNoteBeginNumber(ESimpleAttributeSet attr, int value) {
       
    	 AttributeUtil.setAttr(attr, -358, value);
    }
    
    /**
     * 尾注的编号格式
     * @param attr 属性集合
     * @param value 尾注的编号格式
     */
     public void setEndNoteNumberFormat(ESimpleAttributeSet attr, int value) {
       
    	 AttributeUtil.setAttr(attr, -331, value);
    }
    
    /**
     * 尾注的编号类型
     * @param attr 属性集合
     * @param value 尾注的编号类型
     */
     public void setEndNoteNumberType(ESimpleAttributeSet attr, int value) {
        
         int bit = getAttribute(attr, -359);
         // Bits 1-2 take value & 3, bit 0 is kept, and bits 3 and up are kept with bits 4 and 5
         // forced on. For those upper bits, the shift right by 3, the shift left by 2 and the
         // final shift left by 1 cancel out. With an old word of 0 and value 2 the result is 0x34.
         // Values above 3 lose their high bits.
         bit = (((value&0x3)|(((bit|0x30)>>3)<<2))<<1)|(bit&0x1);
         AttributeUtil.setAttr(attr, -359, bit);
    }
    
    /**
     * 尾注位置类型
     * @param attr 属性集合
     * @param value 尾注位置类型
     */
     public void setEndNotePositionType(ESimpleAttributeSet attr, int value) {
        
         int bit = getAttribute(attr, -359);
         // Only value 1 sets bit 0; every other value clears it. Bit 3 is set either way, and bits
         // 1-2 from setEndNoteNumberType are kept.
         AttributeUtil.setAttr(attr, -359, (value == 1) ? (bit | 0x09) :  (bit | 0x8) & 0x7FFFFFFE);
    }
    
    
    /**
     * 设置脚注的起始序号
     * @param attr 属性集合
     * @param value 脚注的起始序号
     */
     public void setFootNoteBeginNumber(ESimpleAttributeSet attr, int value) {
       
    	 AttributeUtil.setAttr(attr, -360, value);
    }
    
    /**
     * 脚注的编号格式
     * @param attr 属性集合
     * @param value 脚注的编号格式
     */
     public void setFootNoteNumberFormat(ESimpleAttributeSet attr, int value) {
       
    	 AttributeUtil.setAttr(attr, -332, value);
    }
    
    /**
     * 脚注的编号类型
     * @param attr 属性集合
     * @param value 脚注的编号类型
     */
     public void setFootNoteNumberType(ESimpleAttributeSet attr, int value) {
       
         int bit = getAttribute(attr, -361);
         // Same layout as the endnote word -359: bits 1-2 hold value & 3, bit 0 is kept, and bits
         // 4 and 5 are always set. An old word of 0 with value 1 gives 0x32.
         bit = (((value&0x3)|(((bit|0x30)>>3)<<2))<<1)|(bit&0x1);
         AttributeUtil.setAttr(attr, -361, bit);
    }
    
    
    /**
     * 设置脚注位置类型
     * @param attr 属性集合
     * @param value 脚注位置类型
     */
     public void setFootNotePositionType(ESimpleAttributeSet attr, int value) {
         int bit = getAttribute(attr, -361);
         // Same rule as setEndNotePositionType, applied to word -361: only value 1 sets bit 0.
         AttributeUtil.setAttr(attr, -361, (value == 1) ? (bit | 0x09) :  (bit | 0x8) & 0x7FFFFFFE);
    }
    
    
     /**
      * 设置是否有行号
      * @param attr 属性集合
      * @param value 是否有行号
      */
      public void setHasLineNumber(ESimpleAttributeSet attr,  boolean value) {
          AttributeUtil.setAttr(attr, -351, value ? 1 : 0);
      }
    
    
    /**
     * 行号类型
     * @param attr 属性集合
     * @param value 行号类型
     */
     public void setLineNumberType(ESimpleAttributeSet attr, int value) {
        
    	 AttributeUtil.setAttr(attr, -347, value);
    }
    
    
    /**
     * 行号间隔
     * @param attr 属性集合
     * @param lineNumberSpace 行号间隔
     */
     public void setLineNumberSpace(ESimpleAttributeSet attr, int lineNumberSpace) {
         
        AttributeUtil.setAttr(attr, -348, lineNumberSpace);
    }
    
    /**
     * 行号与正文的距离
     * @param attr 属性集合
     * @param value 行号与正文的距离
     */
     public void setLineNumberBetweenText(ESimpleAttributeSet attr, float value) {
        
    	 // The scale here is ten, so 2.5 is stored as 25.
    	 AttributeUtil.setAttr(attr, -349, (int) ((value) * 10000F / 1000F));
    }
    
    /**
     * 后续段落样式
     * @param attr 属性集合
     * @param value 后续段落样式，小于0时清除
     */
     public void setFollowStyle(ESimpleAttributeSet attr, int value) {
        
         // Any negative value clears the key with Integer.MIN_VALUE; 0 is stored as is.
         if (value < 0) {
        	 AttributeUtil.setAttr(attr, -12, Integer.MIN_VALUE);
            return;
        }

        AttributeUtil.setAttr(attr, -12, value);
    }

    /**
     * 设置显示默认文本标记
     * @param attr 属性集合
     * @param value 显示默认文本标记
     */
     public void setLeafShowDfTextFlag(ESimpleAttributeSet attr, int value) {
        
    	 AttributeUtil.setAttr(attr, -619, value);
    }
    
    /**
     * 设置显示默认文本
     * @param attr 属性集合
     * @param value 默认文本
     */
     public void setLeafShowDfText(ESimpleAttributeSet attr, String value) {
          if (value == null) {
        	  AttributeUtil.setAttr(attr, 187, Integer.MIN_VALUE);
             return;
         }

         int index = getLib().putSharedObject(value, 536870966);

         AttributeUtil.setAttr(attr, 187, index);
    }

    /**
     * 设置显示所有符号
     * @param attr 属性集合
     * @param value 显示所有符号
     */
     public void setDocShowAll(ESimpleAttributeSet attr, boolean value) {
         AttributeUtil.setAttr(attr, -461, value ? 1 : 0);
    }
     
    /**
     * 设置格式标记显示状态
     * @param attr 属性集合
     * @param value 是否显示格式标记
     */
     public void setDocShowFormat(ESimpleAttributeSet attr, boolean value) {
    	 AttributeUtil.setAttr(attr, -366, value ? 1 : 0);
    }
    
    /**
     * 设置显示空格
     * @param attr 属性集合
     * @param value 显示空格
     */
     public void setDocShowSpace(ESimpleAttributeSet attr, boolean value) {
         AttributeUtil.setAttr(attr, -464, value ? 1 : 0);
    }
    
    /**
     * 设置分页线及分节符
     * @param attr 属性集合
     * @param value 是否可视
     */
     public void setDocShowSeperateChar(ESimpleAttributeSet attr, boolean value) {
         AttributeUtil.setAttr(attr, -465, value ? 1 : 0);
    }
    
    /**
     * 设置显示回车
     * @param attr 属性集合
     * @param value 显示回车
     */
     public void setDocShowEnter(ESimpleAttributeSet attr, boolean value) {
         AttributeUtil.setAttr(attr, -462, value ? 1 : 0);
    }

    /**
     * 设置显示连字符
     * @param attr 属性集合
     * @param value 显示连字符
     */
     public void setDocShowConnectChar(ESimpleAttributeSet attr, boolean value) {
         AttributeUtil.setAttr(attr, -463, value ? 1 : 0);
    }
    
    /**
     * 设置显示制表符
     * @param attr 属性集合
     * @param value 显示制表符
     */
     public void setDocShowTabset (ESimpleAttributeSet attr, boolean value) {
         AttributeUtil.setAttr(attr, -467, value ? 1 : 0);
    }
     
    /**
     * 设置显示隐藏内容
     * @param attr 属性集合
     * @param value 隐藏内容
     */
     public void setDocShowHidden(ESimpleAttributeSet attr, boolean value) {
         AttributeUtil.setAttr(attr, -466, value ? 1 : 0);
    }
      
    /**
     * 设置显示底纹
     * @param attr 属性集合
     * @param value 是否显示底纹
     */
     public void setDocShowBackground(ESimpleAttributeSet attr, boolean value) {
    	 AttributeUtil.setAttr(attr, -65, value ? 1 : 0);
    }
    
    /**
     * 设置拆分分页符和段落符的显示
     * @param attr 属性集合
     * @param value 拆分分页符和段落符的显示
     */
     public void setDocSplitPgBrkAndParaMark(ESimpleAttributeSet attr, boolean value) {
    	 AttributeUtil.setAttr(attr, -628, value ? 1 : 0);
     }
     
    /**
     * 设置是否使用2003以上版本的标点处理
     * @param attr 属性集合
     * @param value true:使用
     */
     public void setDocUsePuncOver2003(ESimpleAttributeSet attr, boolean value) {
    	 AttributeUtil.setAttr(attr, -627, value ? 1 : 0);
    }
    
    /**
     * 设置表格行对齐
     * @param attr 属性集合
     * @param value 表格行对齐
     */
    public void setDocSnapToTableRow(ESimpleAttributeSet attr, boolean value) {
    	AttributeUtil.setAttr(attr, -375, value ? 1 : 0);
    }

    /**
     * 设置制表符
     * @param attr 属性集合
     * @param value 制表符
     */
    public void setDocTab(ESimpleAttributeSet attr, float value) {
    	AttributeUtil.setAttr(attr, -406, (int) ((value) * 10000F / 100F));
    }
    
    /**
     * 设置视图类型
     * @param attr 属性集合
     * @param value 视图类型
     */
    public void setDocViewType(ESimpleAttributeSet attr, int value) {
    	AttributeUtil.setAttr(attr, -387, value);
    }
    
    /**
     * 设置密码salt
     * @param attr 属性集合
     * @param value 密码salt
     */
     public void setDocProtectSalt(ESimpleAttributeSet attr, String value) {
        
          if (value == null) {
          	AttributeUtil.setAttr(attr, 188, Integer.MIN_VALUE);
             return;
         }

         int index = getLib().putSharedObject(value, 536870966);

         AttributeUtil.setAttr(attr, 188, index);
    }
    
    /**
     * 设置spinCount
     * @param attr 属性集合
     * @param value spinCount
     */
     public void setDocProtectSpinCount(ESimpleAttributeSet attr, int value) {
	    AttributeUtil.setAttr(attr, -629, value);
    }
    
    /**
     * 设置稿纸线类型
     * @param attr 属性集合
     * @param value 稿纸线类型
     */
     public void setDraftLineType(ESimpleAttributeSet attr, int value) {
	    AttributeUtil.setAttr(attr, -382, value);
    }
    
    /**
     * 设置稿纸类型
     * @param attr 属性集合
     * @param value 稿纸类型
     */
     public void setDraftType(ESimpleAttributeSet attr, int value) {
	    AttributeUtil.setAttr(attr, -386, value);
    }
    
    
    /**
     * 设置稿纸行列类型
     * @param attr 属性集合
     * @param value 稿纸行列类型
     */
     public void setDraftRowColumnType(ESimpleAttributeSet attr, int value) {
	    AttributeUtil.setAttr(attr, -385, value);
    }
     
    /**
     *  设置非东亚语言标记
     * @param attr 属性集合
     * @param value 非东亚语言标记
     */
     public void setNoFareastLanguageMark(ESimpleAttributeSet attr, int value) {
	   AttributeUtil.setAttr(attr, -371, value);
    }

     
      /**
       * 设置DoubleLine
       * @param attr 属性集合
       * @param value 设置DoubleLine
       */
       public void setDoubleline(ESimpleAttributeSet attr, int value) {
	    AttributeUtil.setAttr(attr, -487, value);
      }
       
      /**
       * 设置DoubleLineId
       * @param attr 属性集合
       * @param value 设置DoubleLineId
       */
       @Deprecated
       public void setDoublelineID(ESimpleAttributeSet attr, int value) {
	    AttributeUtil.setAttr(attr, -489, value);
      }

    /**
     * 设置是否双划线
     * @param is 是否双划线
     */
    public void setIsDobleline(boolean is) {
        isDoubleline = is;
    }

    /**
     * 设置LBC操作数
     * @param attr 属性集合
     * @param value LBC操作数
     */
    public void setLBCOperand(ESimpleAttributeSet attr, int value) {
        AttributeUtil.setAttr(attr, -630, value);
    }
    
    /**
     *  设置打开文档时的视图类型
     * @param LO 视图类型
     */
    public void setOpenDocViewType(int LO) {
        openDocViewType = LO;
    }

    /**
     * 设置段落前段距的按行距。
     *
     * @param atset       行段落的属性
     * @param ParaSpacing 段落前段距的值，倍数
     */
    public void setParaBeforeSpaceByChar(ESimpleAttributeSet atset,
            float ParaSpacing) {
        // Encodes the spacing as hundredths shifted left one bit, with the low bit set as the
        // by-line flag. For example, 1.5 becomes 150, then 300, stored as 301. Shift binds tighter
        // than OR, so the flag is never shifted away.
        int value = (int) (ParaSpacing * 10000 / 100) << 1 | 0x1;
        AttributeUtil.setAttr(atset, -324, value);
    }

    /**
     * 设置段落的下边框。
     *
     * @param atset   行段落的属性
     * @param shShape 段落的下边框
     */
    public void setParaBelowBorder(ESimpleAttributeSet atset, short[] shShape) {
        // A null border stores -Integer.MAX_VALUE (Integer.MIN_VALUE + 1) under key 48. Readers of
        // the paragraph border keys must test this exact value.
        int index = -Integer.MAX_VALUE;
        if (shShape != null) {
            // The index returned by addAttr is needed for the share reference below, so these two
            // calls must stay in this order.
            index = getLib().addAttr(shShape, 268435478);
            // The reference is recorded against the system sheet's ID, so doors must be set before
            // any non-null border is passed.
            getLib().updateAttrRef(-1, -1, -1, 268435478, index,
                    doors.getSysSheet().getID());
        }
        AttributeUtil.setAttr(atset, 48, index);
    }

    /**
     * 设置段落的主题属性。
     *
     * @param atset     行段落的属性
     * @param themeAttr 段落的主题属性
     */
    public void setParaBodyIndex(ESimpleAttributeSet atset, int themeAttr) {
        AttributeUtil.setAttr(atset, -52, themeAttr);
    }

    /**
     * 设置段落的中框。
     *
     * @param atset   行段落的属性
     * @param shShape 段落的中框
     */
    public void setParaCentreBorder(ESimpleAttributeSet atset, short[] shShape) {
        int index = -Integer.MAX_VALUE;
        if (shShape != null) {
            index = getLib().addAttr(shShape, 268435478);
            getLib().updateAttrRef(-1, -1, -1, 268435478, index,
                    doors.getSysSheet().getID());
        }
        AttributeUtil.setAttr(atset, 153, index);
    }

    /**
     * 设置段落的是否折叠。
     *
     * @param atset      行段落的属性
     * @param isCollapse 段落是否折叠
     */
    public void setParaCollapse(ESimpleAttributeSet atset, boolean isCollapse) {
        // Booleans are stored as 1 or 0. No separate value exists for "unset".
        int iCollapse = isCollapse ? 1 : 0;
        AttributeUtil.setAttr(atset, -53, iCollapse);
    }

    /**
     * 设置段后间距是否自动。
     *
     * @param atset    行段落的属性
     * @param isBefore 段后间距是否自动
     */
    public void setParaIsAfterSpaceAuto(ESimpleAttributeSet atset, boolean isBefore) {
        AttributeUtil.setAttr(atset, -308, isBefore ? 1 : 0);
    }

    /**
     * 设置段前间距是否自动。
     *
     * @param atset    行段落的属性
     * @param isBefore 段前间距是否自动
     */
    public void setParaIsBeforeSpaceAuto(ESimpleAttributeSet atset, boolean isBefore) {
        AttributeUtil.setAttr(atset, -309, isBefore ? 1 : 0);
    }

    /**
     * 设置段落的左边框。
     *
     * @param atset   行段落的属性
     * @param shShape 段落的左边框
     */
    public void setParaLeftBorder(ESimpleAttributeSet atset, short[] shShape) {
        int index = -Integer.MAX_VALUE;
        if (shShape != null) {
            index = getLib().addAttr(shShape, 268435478);
            getLib().updateAttrRef(-1, -1, -1, 268435478, index,
                    doors.getSysSheet().getID());
        }
        AttributeUtil.setAttr(atset, 49, index);
    }

    /**
     * 设置段落的左缩进值。
     *
     * @param atset      行段落的属性
     * @param leftIndent 段落的左缩进值(-2.1474836E9F 表示清除)
     */
    public void setParaLeftIndent(ESimpleAttributeSet atset, float leftIndent) {
        // Exact float comparison: only this literal clears, and it is the same float as (float)
        // Integer.MIN_VALUE. A clear stores Integer.MIN_VALUE, never a shifted value.
        if (leftIndent == -2.1474836E9F) {
            AttributeUtil.setAttr(atset, -327, Integer.MIN_VALUE);
            return;
        }
        // The value is scaled to hundredths and shifted left one bit, leaving the low bit 0. The
        // by-char setter sets that bit, so readers must shift right to recover the amount. For
        // example, 2.5 becomes 250 and is stored as 500. Inputs beyond about ±10.7 million
        // overflow on the shift.
        int value1 = (int) (leftIndent * 10000 / 100) << 1;
        AttributeUtil.setAttr(atset, -327, value1);
    }

    /**
     * 按字符数设置段落的左缩进值。
     *
     * @param atset      行段落的属性
     * @param leftIndent 段落的左缩进值(-2.1474836E9F 表示清除)
     */
    public void setParaLeftIndentByChar(ESimpleAttributeSet atset, float leftIndent) {
        if (leftIndent == -2.1474836E9F) {
            AttributeUtil.setAttr(atset, -327, Integer.MIN_VALUE);
            return;
        }

        int value1 = (int) (leftIndent * 10000 / 100) << 1;

        // The low bit 1 is the only thing that separates a by-char indent from a plain one in the
        // same key. For example, 2.5 is stored as 501.
        AttributeUtil.setAttr(atset, -327, value1 | 0x1);
    }

    /**
     * 设置段落级别。
     *
     * @param atset 行段落的属性
     * @param level 段落级别
     */
    public void setParaLevel(ESimpleAttributeSet atset, int level) {
        AttributeUtil.setAttr(atset, -328, level);
    }

    /**
     * 设置段落内行距类型。
     *
     * @param atset   行段落的属性
     * @param lsType  段落内行距类型
     */
    public void setParaLineSpaceType(ESimpleAttributeSet atset, int lsType) {
        AttributeUtil.setAttr(atset, -322, lsType);
    }

    /**
     * 设置段落内行距值。
     *
     * @param atset        行段落的属性
     * @param lineSpaceing 段落内行距的数值
     */
    public void setParaLineSpaceValue(ESimpleAttributeSet atset,
            float lineSpaceing) {
        // Stored in hundredths with no shift and no flag bit. For example, 1.5 is stored as 150.
        int vaule = (int) (lineSpaceing * 10000 / 100);
        AttributeUtil.setAttr(atset, -321, vaule);
    }

    /**
     * 设置段落是否隐藏。
     *
     * @param atset    行段落的属性
     * @param isHidden 段落是否隐藏
     */
    public void setParaPGHidden(ESimpleAttributeSet atset, boolean isHidden) {
        int flag = isHidden ? 1 : 0;
        AttributeUtil.setAttr(atset, -314, flag);
    }

    /**
     * 设置段落的右边框。
     *
     * @param atset   行段落的属性
     * @param shShape 段落的右边框
     */
    public void setParaRightBorder(ESimpleAttributeSet atset, short[] shShape) {
        int index = -Integer.MAX_VALUE;
        if (shShape != null) {
            index = getLib().addAttr(shShape, 268435478);
            getLib().updateAttrRef(-1, -1, -1, 268435478, index,
                    doors.getSysSheet().getID());
        }
        AttributeUtil.setAttr(atset, 50, index);
    }

    /**
     * 设置段落的右缩进值。
     *
     * @param atset       行段落的属性
     * @param rightIndent 段落的右缩进值(-2.1474836E9F 表示清除)
     */
    public void setParaRightIndent(ESimpleAttributeSet atset, float rightIndent) {
        // Same clear rule as the left indent: the exact sentinel float stores Integer.MIN_VALUE.
        if (-2.1474836E9F == rightIndent) {
            AttributeUtil.setAttr(atset, -326, Integer.MIN_VALUE);
            return;
        }
        int value2 = (int) (rightIndent * 10000 / 100) << 1;
        AttributeUtil.setAttr(atset, -326, value2);
    }

    /**
     * 按字符数设置段落的右缩进值。
     *
     * @param atset       行段落的属性
     * @param rightIndent 段落的右缩进值(-2.1474836E9F 表示清除)
     */
    public void setParaRightIndentByChar(ESimpleAttributeSet atset, float rightIndent) {
        if (rightIndent == -2.1474836E9F) {
            AttributeUtil.setAttr(atset, -326, Integer.MIN_VALUE);
        } else {
            // Hundredths shifted left one bit with the by-char bit set. For example, 1.2 is stored
            // as 241.
            int value2 = (int) (rightIndent * 10000 / 100) << 1;
            AttributeUtil.setAttr(atset, -326, value2 | 0x1);
        }
    }

    /**
     * 设置段落的底纹。
     *
     * @param atset  行段落的属性
     * @param shadow 段落的底纹
     */
    public void setParaShading(ESimpleAttributeSet atset, short[] shadow) {
        // 0x80000000 is Integer.MIN_VALUE. Shading is registered as type 268435479, separate from
        // the border type 268435478.
        int index = 0x80000000;
        if (shadow != null) {
            index = getLib().addAttr(shadow, 268435479);
            getLib().updateAttrRef(-1, -1, -1, 268435479, index,
                    doors.getSysSheet().getID());
        }
        AttributeUtil.setAttr(atset, 154, index);
    }

    /**
     * 设置段内字网格是否对齐。
     *
     * @param atset          行段落的属性
     * @param isSnapToWordGrid 段落是否和网格对齐
     */
    public void setParaSnapToGrid(ESimpleAttributeSet atset,
            boolean isSnapToWordGrid) {
        // Read-modify-write keeps every other bit already stored under -320. Bit 0x20 is set on
        // both paths, and bit 0x04 carries the flag.
        int iSnapToWordGrid = getAttribute(atset, -320);
        if (isSnapToWordGrid) {
            iSnapToWordGrid |= 0x24;
        } else {
            iSnapToWordGrid |= 0x20;
            // The mask clears 0x04 and also bit 31.
            iSnapToWordGrid &= 0x7FFFFFFB;
        }
        AttributeUtil.setAttr(atset, -320, iSnapToWordGrid);
    }

    /**
     * 按字符数设置首行缩进的值，沿用当前值的正负号。
     *
     * @param atset         行段落的属性
     * @param specialIndent 首行缩进的值(-2.1474836E9F 表示清除)
     */
    public void setParaSpecialIndentByChar(ESimpleAttributeSet atset, float specialIndent) {
        if (specialIndent == -2.1474836E9F) {
            AttributeUtil.setAttr(atset, -325, Integer.MIN_VALUE);
        } else {
            int mark = 0x1;
            int value = getAttribute(atset, -325);
            // Zero and positive current values count as positive. A cleared value
            // (Integer.MIN_VALUE) counts as negative.
            mark = value >= 0 ? mark : -mark;
            // The sign of specialIndent is discarded here. The sign always comes from the value
            // currently stored, so only the type setter can flip it.
            int index = (int) ((Math.abs(specialIndent) * 10000 / 100));
            // (mark * index) is shifted first and then the by-char bit is OR-ed in. For example,
            // with a negative current value and an input of 2: -200 becomes -400, stored as -399.
            // An arithmetic shift right gives back -200.
            AttributeUtil.setAttr(atset, -325, ((mark * index) << 1) | 1);
        }
    }

    /**
     * 设置首行缩进类型。
     *
     * @param atset 行段落的属性
     * @param type  段首行类型
     */
    public void setParaSpecialIndentType(ESimpleAttributeSet atset, int type) {
        // With no current value, 30 is used as the starting magnitude, so switching the type alone
        // still leaves a non-zero indent.
        int value = getAttribute(atset, -325);
        if (value == 0) {
            value = 30;
        }
        // 类型 2 取负值，类型 1 取正值，其余清零
        switch (type) {
            case 2:
                value = value >= 0 ? -value : value;
                break;
            case 1:
                value = value < 0 ? -value : value;
                break;
            default:
                value = 0;
                break;
        }
        AttributeUtil.setAttr(atset, -325, value);
    }

    /**
     * 设置首行缩进的值。
     *
     * @param atset         行段落的属性
     * @param specialIndent 首行缩进的值
     */
    public void setParaSpecialIndentValue(ESimpleAttributeSet atset, float specialIndent) {
        if (specialIndent == -2.1474836E9F) {
            AttributeUtil.setAttr(atset, -325, Integer.MIN_VALUE);
            return;
        }

        int flag = getAttribute(atset, -325);
        // 沿用当前缩进值的正负号
        flag = flag >= 0 ? 1 : -1;
        int index = (int) ((Math.abs(specialIndent) * 10000 / 100));
        // Multiplication binds tighter than shift, so this is (flag * index) << 1 with the low bit
        // 0 (not by-char). For example, 1.5 under a negative current value is stored as -300.
        AttributeUtil.setAttr(atset, -325, flag * index << 1);
    }

    /**
     * 设置段内字类型。
     *
     * @param atset   行段落的属性
     * @param type    段内字类型
     */
    public void setParaSpecialType(ESimpleAttributeSet atset, int type) {
        AttributeUtil.setAttr(atset, -311, type);
    }

    /**
     * 设置垂直对齐方式。
     *
     * @param atset        行段落的属性
     * @param verAlignType 垂直对齐方式
     */
    public void setParaVerAlignType(ESimpleAttributeSet atset, int verAlignType) {
        AttributeUtil.setAttr(atset, -258, verAlignType);
    }

    /**
     * 设置排版方式。
     *
     * @param atset     行段落的属性
     * @param workTable 排板方式
     */
    public void setParaWorkTable(ESimpleAttributeSet atset, int workTable) {
        AttributeUtil.setAttr(atset, -48, workTable);
    }

    /**
     * 设置父节点的位置。
     */
    public final void setParentPosition(ESimpleAttributeSet atset, int parentPosition) {
        AttributeUtil.setAttr(atset, 16527, parentPosition);
    }

    /**
     * 设置拼音信息
     */
    public void setPinYin(ESimpleAttributeSet atset, PinYinInfo pyInfo) {
        // null clears the key. Otherwise the info is kept as a non-shared object in the auxiliary
        // sheet under type 33, and only its index is stored.
        if (pyInfo == null) {
            AttributeUtil.setAttr(atset, 32733, Integer.MIN_VALUE);
            return;
        }
        int index = setNoneSharedObject(
                doors.getAuxSheet(), 33, pyInfo);
        AttributeUtil.setAttr(atset, 32733, index);
    }

    /**
     * 设置文档占位符。
     *
     * @param atset         属性集
     * @param placeHolders  文档元素占位符
     */
    public void setPlaceHolder(ESimpleAttributeSet atset, byte placeHolders) {
        AttributeUtil.setAttr(atset, -5, placeHolders);
    }

    /**
     * 设置是否打印隐藏内容。
     *
     * @param atset        行段落的属性
     * @param isPrintHidden 是否打印隐藏内容
     */
    public void setPrintHidden(ESimpleAttributeSet atset, boolean isPrintHidden) {
        int iPrintHidden = isPrintHidden ? 1 : 0;
        AttributeUtil.setAttr(atset, -267, iPrintHidden);
    }

    /**
     * 设置打印的类型。
     */
    public void setPrintType(int printType) {
        this.printType = printType;
    }

    /**
     * 设置保护时是否不显示内容。
     *
     * @param atset   行段落的属性
     * @param isProtectNoDisplay 保护时是否不显示内容
     */
    public void setProtectNoDisplay(ESimpleAttributeSet atset, boolean isProtectNoDisplay) {
        int iProtectNoDisplay = isProtectNoDisplay ? 1 : 0;
        AttributeUtil.setAttr(atset, -535, iProtectNoDisplay);
    }

    /**
     * 设置范围共享计数。
     *
     * @param atset  行段落的属性
     * @param count 相同属性共享个数
     */
    public void setRangeShareCount(ESimpleAttributeSet atset, int count) {
        AttributeUtil.setAttr(atset, 16291, count);
    }

    /**
     * 设置字符的替换字体。
     *
     * @param atset  行段落的属性
     * @param fontName  字体名
     */
    public void setReplaceFontName(ESimpleAttributeSet atset, String fontName) {
        int fN = Integer.MIN_VALUE;
        // Both null and empty names clear the key with Integer.MIN_VALUE without adding anything
        // to the library.
        if ((fontName != null) && (fontName.length() != 0)) {
            fN = getLib().addObject(fontName, 536870972);
        }
        AttributeUtil.setAttr(atset, 109, fN);
    }

    /**
     * 设置字符被取代的字体。
     *
     * @param atset  行段落的属性
     * @param fontIndex  字体名索引
     */
    public void setReplaceFontNameIndex(ESimpleAttributeSet atset, int fontIndex) {
        AttributeUtil.setAttr(atset, 109, fontIndex);
    }

    /**
     * 设置修订标注。
     *
     * @param atset   行段落的属性
     * @param revision 修订标注
     */
    public void setRevision(ESimpleAttributeSet atset, int[] revision) {
        int value = Integer.MIN_VALUE;
        if (revision != null) {
            value = getLib().addObject(revision, 536870967);
        }
        AttributeUtil.setAttr(atset, 16042, value);
    }

    /**
     * 设置修订批注的视图模式。
     *
     * @param atset   行段落的属性
     * @param revisionBalloon 批注的视图模式
     */
    public void setRevisionBalloon(ESimpleAttributeSet atset, int revisionBalloon) {
        AttributeUtil.setAttr(atset, -390, revisionBalloon);
    }

    /**
     * 设置修订的标记的视图模式。
     *
     * @param atset   行段落的属性
     * @param revisionViewMode 修订
     */
    public void setRevisionViewMode(ESimpleAttributeSet atset, int revisionViewMode) {
        AttributeUtil.setAttr(atset, -394, revisionViewMode);
    }

    /**
     * 设置右边距。
     */
    public short[] setRightMargin(short[] value, float i) {
        // Margin is stored in hundredths inside the array attribute. Callers must keep the
        // returned array.
        return AttributeUtil.setAttr(value, -44, (int) (i * 10000 / 100));
    }

    /**
     * 设置上标或下标类型。
     *
     * @param atset 属性集
     * @param scriptType 上标或下标类型
     */
    public void setScriptType(ESimpleAttributeSet atset, int scriptType) {
        AttributeUtil.setAttr(atset, -297, scriptType);
    }

    /**
     * 设置节的上边框。
     *
     * @param atset   属性集
     * @param shShape 节的上边框
     */
    public void setSectAboveBorder(ESimpleAttributeSet atset, short[] shShape) {
        // Section borders use Integer.MIN_VALUE for "none", not the -Integer.MAX_VALUE used by the
        // paragraph border setters.
        int index = Integer.MIN_VALUE;
        if (null != shShape) {
            index = getLib().addAttr(shShape, 268435478);
            getLib().updateAttrRef(-1, -1, -1, 268435478, index,
                    doors.getSysSheet().getID());
        }
        AttributeUtil.setAttr(atset, 146, index);
    }

    /**
     * 设置节的下边框。
     *
     * @param atset   属性集
     * @param shShape 节的下边框
     */
    public void setSectBelowBorder(ESimpleAttributeSet atset, short[] shShape) {
        int index = Integer.MIN_VALUE;
        if (null != shShape) {
            index = getLib().addAttr(shShape, 268435478);
            getLib().updateAttrRef(-1, -1, -1, 268435478, index,
                    doors.getSysSheet().getID());
        }
        AttributeUtil.setAttr(atset, 147, index);
    }

    /**
     * 设置节的左边框。
     *
     * @param atset   属性集
     * @param shShape 节的左边框
     */
    public void setSectLeftBorder(ESimpleAttributeSet atset, short[] shShape) {
        int index = Integer.MIN_VALUE;
        if (null != shShape) {
            index = getLib().addAttr(shShape, 268435478);
            getLib().updateAttrRef(-1, -1, -1, 268435478, index,
                    doors.getSysSheet().getID());
        }
        AttributeUtil.setAttr(atset, 148, index);
    }

    /**
     * 设置节的右边框。
     *
     * @param atset   属性集
     * @param shShape 节的右边框
     */
    public void setSectRightBorder(ESimpleAttributeSet atset, short[] shShape) {
        int index = Integer.MIN_VALUE;
        if (null != shShape) {
            index = getLib().addAttr(shShape, 268435478);
            getLib().updateAttrRef(-1, -1, -1, 268435478, index,
                    doors.getSysSheet().getID());
        }
        AttributeUtil.setAttr(atset, 149, index);
    }

    /**
     * 设置对齐方式。
     *
     * @param atset 属性集
     * @param type 对齐方式
     */
    public void setSectionAlignType(ESimpleAttributeSet atset, int type) {
        AttributeUtil.setAttr(atset, -333, type);
    }


    /**
     * 设置节的首页不同。
     *
     * @param atset    属性集
     * @param isFirstPageDifferent 首页是否不同
     */
    public void setSectionFirstPage(ESimpleAttributeSet atset,
            boolean isFirstPageDifferent) {

        // Key -365 also holds the odd/even bits (0x8 and 0x2), so this must OR and mask the
        // current value rather than overwrite it. Bit 0x4 is always set and bit 0x1 carries the
        // flag.
        int iFirstPageDifferent = getAttribute(atset, -365);
        if (isFirstPageDifferent) {
            iFirstPageDifferent |= 0x5;
        } else {
            iFirstPageDifferent |= 0x4;
            iFirstPageDifferent &= 0x7FFFFFFE;
        }
        AttributeUtil.setAttr(atset, -365, iFirstPageDifferent);
    }

    public void setSectionGrid(ESimpleAttributeSet atset, short[] grid) {
        // A null grid and an empty grid both clear the key, so an empty array is never added to
        // the library.
        if (grid == null) {
            AttributeUtil.setAttr(atset, 90, Integer.MIN_VALUE);
            return;
        }
        if (grid.length == 0) {
            AttributeUtil.setAttr(atset, 90, Integer.MIN_VALUE);
            return;
        }
        int gt = getLib().addObject(grid, 536870963);
        AttributeUtil.setAttr(atset, 90, gt);
    }

    /**
     * 设置页眉页脚设置。
     *
     * @param atset 属性集
     * @param isFollow 页眉页脚设置
     */
    public void setSectionHeaderFooterFollow(ESimpleAttributeSet atset, boolean isFollow) {
        AttributeUtil.setAttr(atset, -364, (isFollow ? 1 : 0));
    }

    /**
     * 设置节隐藏。
     *
     * @param atset 属性集
     * @param isHid 节是否隐藏
     */
    public void setSectionHidden(ESimpleAttributeSet atset, boolean isHid) {
        AttributeUtil.setAttr(atset, -160, (isHid ? 1 : 0));
    }

    public void setSectionMargin(ESimpleAttributeSet atset, short[] margin) {
        // A null margin and an empty margin both clear the key.
        if (margin == null) {
            AttributeUtil.setAttr(atset, 113, Integer.MIN_VALUE);
            return;
        }
        if (margin.length == 0) {
            AttributeUtil.setAttr(atset, 113, Integer.MIN_VALUE);
            return;
        }
        int index = getLib().addObject(margin, 536870964);
        AttributeUtil.setAttr(atset, 113, index);
    }

    /**
     * 设置奇偶页面。
     *
     * @param atset 属性集
     * @param isOddEven 设置奇偶页面
     */
    public void setSectionOddEvenPage(ESimpleAttributeSet atset, boolean isOddEven) {
        // Shares key -365 with the first-page setter. Bit 0x8 is always set and bit 0x2 carries
        // the flag, so the first-page bits 0x4 and 0x1 are left as they were.
        int iFirstPageDifferent = getAttribute(atset, -365);
        if (isOddEven) {
            iFirstPageDifferent |= 0xa;
        } else {
            iFirstPageDifferent |= 0x8;
            iFirstPageDifferent &= 0x7FFFFFFD;
        }
        AttributeUtil.setAttr(atset, -365, iFirstPageDifferent);
    }

    public void setSectionPaper(ESimpleAttributeSet atset, short[] value) {
        // A null paper and an empty paper both clear the key.
        if (value == null) {
            AttributeUtil.setAttr(atset, 114, Integer.MIN_VALUE);
            return;
        }
        if (value.length == 0) {
            AttributeUtil.setAttr(atset, 114, Integer.MIN_VALUE);
            return;
        }
        int index = getLib().addObject(value, 536870965);
        AttributeUtil.setAttr(atset, 114, index);
    }

    /**
     * 设置第一页纸张来源。
     *
     * @param atset 属性集
     * @param papaerSource 第一页纸张来源
     */
    public void setSectionPaperFirst(ESimpleAttributeSet atset, int papaerSource) {
        // Every negative source collapses to Integer.MIN_VALUE, so callers cannot store a specific
        // negative value.
        if (papaerSource < 0) {
            papaerSource = Integer.MIN_VALUE;
        }

        AttributeUtil.setAttr(atset, -28, papaerSource);
    }

    /**
     * 设置其他页纸张来源。
     *
     * @param atset 属性集
     * @param paperSource 其他页纸张来源
     */
    public void setSectionPaperOther(ESimpleAttributeSet atset, int paperSource) {
        // Every negative source collapses to Integer.MIN_VALUE.
        if (paperSource < 0) {
            paperSource = Integer.MIN_VALUE;
        }
        AttributeUtil.setAttr(atset, -27, paperSource);
    }

    /**
     * 设置节保护。
     *
     * @param atset 属性集
     * @param isProtected 节是否保护
     */
    public void setSectionProtected(ESimpleAttributeSet atset, boolean isProtected) {
        AttributeUtil.setAttr(atset, -51, (isProtected ? 1 : 0));
    }

    /**
     * 设置各个标题的位置。
     *
     * @param atset 属性集
     * @param position 各个标题的位置
     */
    public void setSectionTitlePosition(ESimpleAttributeSet atset, int position) {
        AttributeUtil.setAttr(atset, -2, position);
    }

    /**
     * 设置节类型。
     *
     * @param atset 属性集
     * @param type 节类型
     */
    public void setSectionType(ESimpleAttributeSet atset, int type) {
        AttributeUtil.setAttr(atset, -363, type);
    }

    /**
     * 设置底纹的背景色。
     */
    public short[] setShadingBackground(Color bg, short[] value) {
        // A null colour is stored as -Integer.MAX_VALUE, not Integer.MIN_VALUE. Callers must keep
        // the returned array.
        return AttributeUtil.setAttr(value, -212,
                (bg == null) ? -Integer.MAX_VALUE : (bg.getRGB()));
    }

    /**
     * 设置底纹的前景色。
     */
    public short[] setShadingForeground(Color fg, short[] value) {
        return AttributeUtil.setAttr(value, -229,
                (fg == null) ? -Integer.MAX_VALUE : (fg.getRGB()));
    }

    /**
     * 设置底纹填充样式。
     */
    public short[] setShadingIndex(int index, short[] value) {
        return AttributeUtil.setAttr(value, -230, index);
    }

    /**
     * 设置是否为阴影。
     *
     * @param atset 行段落的属性
     * @param isShadow 是否为阴影
     */
    public void setShadow(ESimpleAttributeSet atset, boolean isShadow) {
        // Read-modify-write on key -296.
        int iShadow = getAttribute(atset, -296);
        if (isShadow) {
            // true clears bits 0x4 and 0x8 (and bit 31), then sets 0xD1, that is, bits 0x80, 0x40,
            // 0x10 and 0x01. false sets 0x10 and clears 0x01.
            iShadow &= 0x7FFFFFF3;
            iShadow |= 0xD1;
        } else {
            iShadow |= 0x10;
            iShadow &= 0x7FFFFFFE;
        }
        AttributeUtil.setAttr(atset, -296, iShadow);
    }

    @Deprecated
    public final void setShareCountSave(boolean isSave) {

    }

    /**
     * 设置网格显示类型。
     *
     * @param atset 属性集
     * @param showGridType 显示网格类型
     */
    public void setShowGridType(ESimpleAttributeSet atset, int showGridType) {
        AttributeUtil.setAttr(atset, -399, showGridType);
    }

    /**
     * 设置 SmartArt 标记。
     *
     * @param element 文档元素
     * @param baseStorageData 数据
     */
    public void setSmartArtFlag(Element2 element, int baseStorageData) {
        // The array returned by setArrayAttr has to be written back to the element, or the flag is
        // lost.
        element.setOtherAttr(AttributeUtil.setAttr(element.getOtherAttr(), 16565, baseStorageData));
    }

    /**
     * 设置来源。
     *
     * @param atset 属性集
     * @param source 来源
     */
    public void setSource(ESimpleAttributeSet atset, int source) {
        AttributeUtil.setAttr(atset, 16369, source);
    }

    /**
     * 设置段落第一行行号。
     *
     * @param atset 行段落的属性
     * @param firstIndex 段落第一行行号
     */
    public void setStartLineNumber(ESimpleAttributeSet atset, int firstIndex) {
        AttributeUtil.setAttr(atset, -350, firstIndex);
    }

    /**
     * 设置起首标点。
     *
     * @param atset 属性集
     * @param punctuation 起首标点
     */
    public void setStartPunctuation(ESimpleAttributeSet atset, String punctuation) {
        int index = Integer.MIN_VALUE;
        // Only null clears. An empty string is still added to the library.
        if (punctuation != null) {
            index = getLib().addObject(punctuation, 536870966);
        }
        AttributeUtil.setAttr(atset, 120, index);
    }

    /**
     * 设置删除线类型。
     *
     * @param atset 属性集
     * @param strikeType 删除线类型
     */
    public void setStrikeType(ESimpleAttributeSet atset, int strikeType) {
        AttributeUtil.setAttr(atset, -298, strikeType);
    }

    /**
     * 设置样式名。
     *
     * @param index 样式索引
     * @param name 样式名
     */
    public void setStyleName(int index, String name) {

    }

    public void setStyleName2(int nsid, String newStyleName) {

    }

    /**
     * 设置样式的类型。
     *
     * @param index 样式索引
     * @param type 样式的类型
     */
    public void setStyleType(int index, int type) {

    }

    /**
     * 设置音节分隔。
     *
     * @param atset 行段落的属性
     * @param isSyllableBreak 是否为音节分隔
     */
    public void setSyllableBreak(ESimpleAttributeSet atset, boolean isSyllableBreak) {
        int iSyllableBreak = isSyllableBreak ? 1 : 0;
        AttributeUtil.setAttr(atset, -13, iSyllableBreak);
    }

    /**
     * 设置制表位。
     */
    public void setTabset(ESimpleAttributeSet atset, short[] list) {
        int value;
        // A null list does not clear the key. It falls back to the default for the current
        // editorType.
        if (list != null) {
            value = getLib().addObject(list, 536870969);
        } else {
            value = AttributeUtil.getDefaultValue(145, editorType);
        }
        AttributeUtil.setAttr(atset, 145, value);
    }

    /**
     * 设置目标页码或书签。
     *
     * @param atset 行段落的属性
     * @param target 目标页码或书签
     */
    public void setTarget(ESimpleAttributeSet atset, int target) {
        AttributeUtil.setAttr(atset, 16370, target);
    }

    /**
     * 设置模板类型。
     */
    public final void setTemplateType(ESimpleAttributeSet atset, int templateType) {
        AttributeUtil.setAttr(atset, 16525, templateType);
    }

    /**
     * 设置文本调整宽度。
     */
    public void setTextAdjustWidth(ESimpleAttributeSet atset, short Twidth) {
        AttributeUtil.setAttr(atset, 16428, Twidth);
    }

    public void setTextBidiJoint(ESimpleAttributeSet atset, int value) {
        AttributeUtil.setAttr(atset, -145, value);
    }

    /**
     * 设置文字方向。
     *
     * @param atset 属性集
     * @param direction 文字方向
     */
    public void setTextDirection(ESimpleAttributeSet atset, int direction) {
        AttributeUtil.setAttr(atset, -362, direction);
    }

    /**
     * 设置字体不匹配标记。
     *
     * @param atset 属性集
     * @param value 字体不匹配标记
     */
    public void setText_22font_flag(ESimpleAttributeSet atset, int value) {
        AttributeUtil.setAttr(atset, -481, value);
    }

    /**
     * 设置超链接点击后字体颜色索引。
     *
     * @param atset 属性集
     * @param index 字体颜色索引
     */
    public void setTouchedHyperlinkFontColorScheme(ESimpleAttributeSet atset, int index) {
        AttributeUtil.setAttr(atset, -262, index);
    }

    /**
     * 设置超链接点击后下划线颜色索引。
     *
     * @param atset 属性集
     * @param index 下划线颜色索引
     */
    public void setTouchedHyperlinkUnderlineColorScheme(ESimpleAttributeSet atset, int index) {
        AttributeUtil.setAttr(atset, -261, index);
    }

    /**
     * 设置下划线颜色。
     *
     * @param atset 属性集
     * @param uColor 下划线颜色。
     */
    public void setUnderlineColor(ESimpleAttributeSet atset, Color uColor) {
        // A null colour is stored as -Integer.MAX_VALUE. setUnderlineColorRGB writes the same key
        // with no null handling.
        AttributeUtil.setAttr(atset, -299, (uColor == null) ? -Integer.MAX_VALUE : (uColor.getRGB()));
    }

    /**
     * 设置下划线颜色为RGB值。
     */
    public void setUnderlineColorRGB(ESimpleAttributeSet atset, int rgb) {
        AttributeUtil.setAttr(atset, -299, rgb);
    }

    /**
     * 设置下划线颜色索引。
     *
     * @param atset 属性集
     * @param index 下划线颜色索引。
     */
    public void setUnderlineColorScheme(ESimpleAttributeSet atset, int index) {
        AttributeUtil.setAttr(atset, -266, index);
    }

    /**
     * 设置下划线类型。
     *
     * @param atset 属性集
     * @param uType 下划线类型
     */
    public void setUnderlineType(ESimpleAttributeSet atset, int uType) {
        AttributeUtil.setAttr(atset, -301, uType);
    }

    /**
     * 设置字符亚洲字体。
     *
     * @param atset  行段落的属性
     * @param fontName 字体名
     */
    public void setUnitedAsiaFontName(ESimpleAttributeSet atset, String fontName) {
        int United_AsiaFN = Integer.MIN_VALUE;
        if ((fontName != null) && (fontName.length() != 0)) {
            United_AsiaFN = getLib().addObject(fontName, 536870972);
        }
        AttributeUtil.setAttr(atset, 111, United_AsiaFN);
    }

    /**
     * 设置纵中横排字符的上方长度。
     */
    public void setUnitedCharAboveLength(ESimpleAttributeSet atset, int cLength) {
        AttributeUtil.setAttr(atset, -274, cLength);
    }

    /**
     * 设置纵中横排字体大小。
     */
    public void setUnitedCharFontSize(ESimpleAttributeSet atset, float cFontSize) {
        // The font size is stored in thousandths. For example, 10.5 is stored as 10500.
        AttributeUtil.setAttr(atset, -276, (int) (cFontSize * 10000 / 10));
    }

    /**
     * 设置纵中横排区域时的内容缩放率。
     */
    public void setUnitedCharZoom(ESimpleAttributeSet atset, float cZoom) {
        // The zoom is stored in hundredths. For example, 0.8 is stored as 80.
        AttributeUtil.setAttr(atset, -275, (int) (cZoom * 10000 / 100));
    }

    /**
     * 设置字符西方字体。
     *
     * @param atset  行段落的属性
     * @param fontName 字体名
     */
    public void setUnitedLatinFontName(ESimpleAttributeSet atset, String fontName) {
        int United_LatinFN = Integer.MIN_VALUE;
        if ((fontName != null) && (fontName.length() != 0)) {
            United_LatinFN = getLib().addObject(fontName, 536870972);
        }
        AttributeUtil.setAttr(atset, 110, United_LatinFN);
    }

    /**
     * 设置合并文本。
     *
     * @param atset 属性集
     * @param text 合并文本
     */
    public void setUnitedText(ESimpleAttributeSet atset, String text) {
        int index = Integer.MIN_VALUE;
        // Only null clears. An empty text is still added to the library.
        if (text != null) {
            index = getLib().addObject(text, 536870966);
        }
        AttributeUtil.setAttr(atset, -6, index);
    }

    /**
     * 设置变量。
     */
    public void setVaribale(ESimpleAttributeSet atset, EHashtable varibale) {
        int value = Integer.MIN_VALUE;
        if (varibale != null) {
            value = getLib().addObject(varibale, 536870985);
        }
        AttributeUtil.setAttr(atset, 192, value);
    }

    /**
     * 设置卷的总页数。
     *
     * @param atset 行段落的属性
     * @param totalPages 卷的总页数
     */
    public void setVolumePageCount(ESimpleAttributeSet atset, int totalPages) {
        AttributeUtil.setAttr(atset, -37, totalPages);
    }

    /**
     * 设置删除的制表位。
     */
    public void setWillDeletedTabset(ESimpleAttributeSet atset, float[] list) {
        int value;
        // A null list falls back to the editorType default for key 104, as the tab set setter
        // does.
        if (list != null) {
            value = getLib().addObject(list, 536870968);
        } else {
            value = AttributeUtil.getDefaultValue(104, editorType);
        }
        AttributeUtil.setAttr(atset, 104, value);
    }

    /**
     * 设置字体缩放级别。
     */
    public void setZoomFont(int zoomFont) {
    }

    /**
     * 设置会不会有着重号。
     */
    public void sethasEmphasisMark(ESimpleAttributeSet atset, int value) {
        AttributeUtil.setAttr(atset, -279, value);
    }

    /**
     * 设置是不是主文档。
     */
    public void setisMaster(ESimpleAttributeSet atset, boolean flag) {
        // Stored as 1 or 0.
        AttributeUtil.setAttr(atset, -330, flag ? 1 : 0);
    }

    /**
     * 设置是否没有尾注。
     */
    public void setisNoEndNote(ESimpleAttributeSet atset, boolean flag) {
        AttributeUtil.setAttr(atset, -334, flag ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(64);
        // Dereferences doors and the system sheet's parent, so this throws if either is still
        // null.
        sb.append("AttrStyleManager which based on WorkBook")
                .append(" \"")
                .append(doors.getSysSheet().getParent().getBookName())
                .append("\" ,Sheet \"")
                .append(doors.getSysSheet().getID())
                .append("\"");
        return sb.toString();
    }

    /**
     * 更新样式。
     *
     * @param nsid        样式id
     * @param style       属性集
     * @param dirtyStyles 修改的样式
     */
    public void updateStyle(int nsid, ESimpleAttributeSet style,
            int[] dirtyStyles) {

    }

    /**
     * 更新模板。
     *
     * @param path  模板路径
     * @param mark  标记
     * @param atset 属性集
     */
    public void updateTemplate(String path, int mark, short[] atset) {

    }

    /**
     * 设置样式。
     *
     * @param name  样式名
     * @param style 样式
     */
    public void setStyle(String name, short[] style) {

    }

    /**
     * 通过索引设置样式。
     *
     * @param styleIndex 样式索引
     * @param value      值
     */
    public void setStyleById(int styleIndex, short[] value) {

    }

    /**
     * 共享属性的区间记录
     */
    public static class SharedAttrEntry {

        AttrFilter value;

        /**
         * -1 marks an unknown bound in the constructor's registration checks.
         */
        int start, end;

        /**
         * 用于属性合并的属性数据结构
         *
         * @param model 模型
         * @param attr  属性
         * @param start 开始
         * @param end   结束
         * @param type  数据类型
         */
        public SharedAttrEntry(Document2 model, AttrFilter attr,
                int start, int end, int type) {
            if (attr != null) {
                // The constructor keeps a clone, so later changes to the caller's filter do not
                // reach this entry. A null attr leaves value null.
                this.value = (AttrFilter) attr.clone();
            }
            this.start = start;
            this.end = end;

            // A null model skips registration entirely, so such an entry holds bounds that no
            // library knows about.
            if (model != null) {
                int sheetID = model.getSysSheet().getID();
                // 按类型在共享属性库中登记起止索引
                switch (type) {
                    // Range types register the start under their own type and the end under the
                    // paired type. Nothing is registered unless both ends are known (not -1).
                    case 268435470:
                        if (end != -1 && start != -1) {
                            model.getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435470,
                                    start, sheetID);
                            model.getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435469,
                                    end, sheetID);
                        }
                        break;
                    // Single-ended type: only the start is registered, and only when it is not -1.
                    case 268435469:
                        if (start != -1) {
                            model.getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435469,
                                    start, sheetID);
                        }
                        break;
                    // Same rule as the other range type: the start goes under 268435468 and the
                    // end under 268435467.
                    case 268435468:
                        if (start != -1 && end != -1) {
                            model.getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435468,
                                    start, sheetID);
                            model.getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435467,
                                    end, sheetID);
                        }
                        break;
                    case 268435467:
                        if (start != -1) {
                            model.getSharedAttrLib().updateAttrRef(-1, -1, -1, 268435467,
                                    start, sheetID);
                        }
                        break;
                    // Any other type registers nothing. The entry still keeps its value and
                    // bounds.
                    default:
                        break;
                }
            }
        }

        /**
         * 设置属性及其起止索引
         *
         * @param style 样式
         * @param start 开始
         * @param end   结束
         */
        public void update(AttrFilter style, int start, int end) {
            // Unlike the constructor, this keeps the caller's object itself, and it registers
            // nothing in the shared library.
            this.value = style;
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object obj) {

            // An entry whose value is null is never equal to anything, not even itself.
            if (obj instanceof SharedAttrEntry) {
                SharedAttrEntry f = (SharedAttrEntry) obj;
                AttrFilter etr = f.value;
                if (etr != null && f.start == start && f.end == end && etr.equals(value)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Uses only the bounds, which agrees with equals because equal entries have equal
            // bounds. Swapped bounds collide: (3, 5) and (5, 3) both hash to 6.
            return (start ^ end);
        }

        @Override
        public String toString() {
            return start + " " + end;
        }
    }

}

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
			ComposeElement element = (ComposeElement) ElementLocator.findElement(doors, ele.getStartOffset(doors));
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
		ElementUtil.setCellData(doc, lib, 1, 0, ElementUtil.getCellData(sysSheet, 1, 0));
		int columnCount = sysSheet.getColumnCount(20);
		for (int col = 0; col < columnCount; col++) {
			ElementUtil.setCellData(doc, lib, 20, col, ElementUtil.getCellData(sysSheet, 20, col));
		}
		columnCount = sysSheet.getColumnCount(19);
		for (int col = 0; col < columnCount; col++) {
			ElementUtil.setCellData(doc, lib, 19, col, ElementUtil.getCellData(sysSheet, 19, col));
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
							|| (key == -54 && !TextControl.isSimpleEditor(editorType))) {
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
			ElementUtil.setCellData(doc, doorsSheet, sys_docui, index,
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
		if (AttributeUtil.containsKey(array, -9)) {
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
						AttributeUtil.joinShorts(other[i + 1], other[i + 2]));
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
			result = AttributeUtil.setValue(result, key, value);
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

			result = AttributeUtil.setValue(result, key, value);

		}

		return result;
	}

	public short[] addAttrToShortArrayForStyle(short[] oldAttr, AttributeSet2 newAttr) {

		return oldAttr;

	}

}

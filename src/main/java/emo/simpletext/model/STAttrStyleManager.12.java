package emo.simpletext.model;

import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonobj.pg.ActionInfo;

public class STAttrStyleManager {

	protected Document2 doors;
	/**
	 * 记录属性的使用情况
	 */
	protected int[][] attrMemory;
	/**
	 * 属性使用情况已记录的大小
	 */
	protected int memorySize;
	/**
	 * 编辑器的类型
	 */
	protected int editorType;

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
			AttributeUtil.setAttr(attr, 155, AttributeUtil.defaultValue(155, editorType));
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
			getLib().registerRef(-1, -1, -1, 268435479, value,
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
			getLib().registerRef(-1, -1, -1, 268435478, value,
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
			getLib().registerRef(-1, -1, -1, 268435478, value,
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
		return AttributeUtil.setArrayAttr(border, -204, value);
	}


	public short[] setBorderDistanceBottom(short[] border, float distance) {
		int value  = (int)((distance) * 10000 / 100);
		return AttributeUtil.setArrayAttr(border, -23, value);
	}


	public short[] setBorderDistanceFrom(short[] border, int from) {
		return setElementAttribute(border, null, -22, from);
	}


	public short[] setBorderDistanceLeft(short[] border, float distance) {
		int value = (int)((distance) * 10000 / 100);
		return AttributeUtil.setArrayAttr(border, -26, value);
	}


	public short[] setBorderDistanceRight(short[] border, float distance) {
		int value = (int)((distance) * 10000 / 100);
		return AttributeUtil.setArrayAttr(border, -25, value);
	}


	public short[] setBorderDistanceTop(short[] border, float distance) {
		int value = (int)((distance) * 10000 / 100);
		return AttributeUtil.setArrayAttr(border, -24, value);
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
		return AttributeUtil.setArrayAttr(border, -205, type);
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
		return AttributeUtil.setArrayAttr(border, -203, value);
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
			value = AttributeUtil.defaultValue(101, editorType);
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
			value = AttributeUtil.defaultValue(100, editorType);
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
		return AttributeUtil.setArrayAttr(attrs, -47, value);
	}


	public short[] setBelowMargin(short[] attrs, float margin) {
		int value = (int)((margin) * 10000 / 100);
		return AttributeUtil.setArrayAttr(attrs, -46, value);
	}


	public short[] setBindingLine(short[] attrs, float line) {
		int value = (int)((line) * 10000 / 100);
		return AttributeUtil.setArrayAttr(attrs, -43, value);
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
		 ElementUtil.setData(doors, doors.getAuxSheet(), 50, 1, b);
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
				ElementUtil.setData(doors, doors.getAuxSheet(), 50, 1, b);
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

}

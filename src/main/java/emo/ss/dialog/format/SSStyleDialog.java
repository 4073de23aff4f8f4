/*
 * Provides static checks that two DCellAttr values agree in one group of properties: layout, fill,
 * borders, font, lock state or number format. Each check returns true when either argument is
 * null; most then compare the group's fields in turn and return false at the first difference.
 * Colour fields and the enname and asianame fields are compared from both sides, so two nulls
 * count as equal and a null against a non-null differs. A private undoable-edit class adds no
 * behaviour beyond its superclass.
 */
package emo.ss.dialog.format;

import com.android.java.awt.Color;

import emo.commonobj.DCellAttr;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.resource.object.format.CellsConstantsObj;

/**
 * <p>
 * 标题: SSStyleDialog
 * </p>
 * <p>
 * 描述: 该类提供用于单元格格式设置的方法，分别判断两个属性变量的布局、填充、边框、字体、保护状态、数字格式是否相同
 * </p>
 */
public class SSStyleDialog {
    
    
	/**
	 * 定义一个私有的内部类
	 */
	private class AttrEdit extends EAbstractUndoableEdit {

		/**
		 * 版本序列号
		 */
		private static final long serialVersionUID = 1L;

		public AttrEdit() {
			
		}

		/**
		 * Returns false when the superclass undo fails and true otherwise; no cell state is
		 * restored here.
		 */
		public boolean undo() {
			if (!super.undo())
				return false;
			
			return true;
		}

		/**
		 * Mirrors undo: only the superclass result decides the return value.
		 */
		public boolean redo() {
			if (!super.redo())
				return false;
			
			return true;
		}
	}

	/**
	 * 比较两个属性变量的布局
	 * 
	 * @param old
	 *            原属性变量
	 * @param now
	 *            新要赋的属性变量
	 * 
	 * @return 若布局相同或任一变量为null，返回 <code>true</code>，否则，返回 <code>false</code>
	 */
	public static boolean sameLayout(DCellAttr old, DCellAttr now) {
		if (old != null && now != null) {
			if (old.horAlign != now.horAlign)
				return false;
			if (old.verAlign != now.verAlign)
				return false;
			if (old.leftIndent != now.leftIndent)
				return false;
			if (old.rightIndent != now.rightIndent)
				return false;
			// The empty statement branch falls through when the values are equal; any difference
			// returns false.
			if (old.topIndent == now.topIndent)
				;
			else
				return false;
			if (old.bottomIndent != now.bottomIndent)
				return false;
			if (old.degree != now.degree)
				return false;
			if (old.textDirection == now.textDirection)
				;
			else
				return false;
			// XOR is true only when the two booleans differ, e.g. true ^ false makes the method
			// return false.
			if ((old.isAddIndent ^ now.isAddIndent))
				return false;
			if ((old.orientation ^ now.orientation))
				return false;
			if ((old.isWrap ^ now.isWrap))
				return false;
			if ((old.isFit ^ now.isFit))
				return false;
			if (old.textDirection != now.textDirection)
				return false;
		}
		return true;
	}

	/**
	 * 比较两个属性变量的填充颜色
	 * 
	 * @param old
	 *            原属性变量
	 * @param now
	 *            新要赋的属性变量
	 * 
	 * @return 若填充颜色相同或任一变量为null，返回 <code>true</code>，否则，返回 <code>false</code>
	 */
	public static boolean sameFill(DCellAttr old, DCellAttr now) {
		// Compares only fillIndex, so fills with the same index match.
		if (old == null || now == null || old.fillIndex == now.fillIndex)
			return true;
		return false;
	}

	/**
	 * 比较两个属性变量的边框
	 * 
	 * @param old
	 *            原属性变量
	 * @param now
	 *            新要赋的属性变量
	 * 
	 * @return 若边框相同或任一变量为null，返回 <code>true</code>，否则，返回 <code>false</code>
	 */
	public static boolean sameBorders(DCellAttr old, DCellAttr now) {
		if (old == null || now == null)
			return true;

		// Each border edge is checked the same way: type and width must match exactly, then the
		// colour is compared in both directions.
		if (old.tbType == now.tbType && old.tbWidth == now.tbWidth) // 上边框
			;
		else
			return false;
		// With old.tbColor null and now.tbColor red, this check passes but the next one fails, so
		// only two nulls or two equal colours get through.
		if (old.tbColor != null && !old.tbColor.equals(now.tbColor))
			return false;
		if (now.tbColor != null && !now.tbColor.equals(old.tbColor))
			return false;

		if (old.lbType == now.lbType && old.lbWidth == now.lbWidth) // 左边框
			;
		else
			return false;
		if (old.lbColor != null && !old.lbColor.equals(now.lbColor))
			return false;
		if (now.lbColor != null && !now.lbColor.equals(old.lbColor))
			return false;

		if (old.rbType == now.rbType && old.rbWidth == now.rbWidth) // 右边框
			;
		else
			return false;
		if (old.rbColor != null && !old.rbColor.equals(now.rbColor))
			return false;
		if (now.rbColor != null && !now.rbColor.equals(old.rbColor))
			return false;

		if (old.bbType == now.bbType && old.bbWidth == now.bbWidth) // 下边框
			;
		else
			return false;
		if (old.bbColor != null && !old.bbColor.equals(now.bbColor))
			return false;
		if (now.bbColor != null && !now.bbColor.equals(old.bbColor))
			return false;

		// The two diagonal edges follow the same rules as the four sides.
		if (old.ltbType == now.ltbType && old.ltbWidth == now.ltbWidth) // 左上至右下边框
			;
		else
			return false;
		if (old.ltbColor != null && !old.ltbColor.equals(now.ltbColor))
			return false;
		if (now.ltbColor != null && !now.ltbColor.equals(old.ltbColor))
			return false;

		if (old.rtbType == now.rtbType && old.rtbWidth == now.rtbWidth) // 左下至右上边框
			;
		else
			return false;
		if (old.rtbColor != null && !old.rtbColor.equals(now.rtbColor))
			return false;
		if (now.rtbColor != null && !now.rtbColor.equals(old.rtbColor))
			return false;

		return true;
	}

	/**
	 * 比较两个属性变量的字体
	 * 
	 * @param old
	 *            原属性变量
	 * @param now
	 *            新要赋的属性变量
	 * @return 若字体相同或任一变量为null，返回 <code>true</code>，否则，返回 <code>false</code>
	 */
	public static boolean sameFont(DCellAttr old, DCellAttr now) {
		if (old == null || now == null)
			return true;
		// The two name fields use the same two-sided, null-aware comparison as the colours.
		if ((old.enname != null) && !(old.enname.equals(now.enname)))
			return false;
		if ((now.enname != null) && !(now.enname.equals(old.enname)))
			return false;
		if ((old.asianame != null) && !(old.asianame.equals(now.asianame)))
			return false;
		if ((now.asianame != null) && !(now.asianame.equals(old.asianame)))
			return false;
		// The remaining scalar fields must match exactly with ==.
		if (old.size != now.size)
			return false;
		if (old.style == now.style)
			;
		else
			return false;
		if (old.fontColor != null && !old.fontColor.equals(now.fontColor))
			return false;
		if (now.fontColor != null && !now.fontColor.equals(old.fontColor))
			return false;
		if (old.underLineType != now.underLineType)
			return false;
		if (old.underLineColor != null
				&& !old.underLineColor.equals(now.underLineColor))
			return false;
		if (now.underLineColor != null
				&& !now.underLineColor.equals(old.underLineColor))
			return false;
		if (old.delLineType != now.delLineType)
			return false;
		if (old.supSub != now.supSub)
			return false;
		if (old.fontEffect != now.fontEffect)
			return false;
		if (old.caps == now.caps)
			;
		else
			return false;
		return true;
	}

	/**
	 * 比较两个属性变量的保护状态
	 * 
	 * @param old
	 *            原属性变量
	 * @param now
	 *            新要赋的属性变量
	 * 
	 * @return 若保护状态相同或任一变量为null，返回 <code>true</code>，否则，返回 <code>false</code>
	 */
	public static boolean sameLocked(DCellAttr old, DCellAttr now) {
		if (old == null || now == null || old.hasLocked == now.hasLocked)
			return true;
		return false;
	}

	/**
	 * 比较两个属性变量的数字格式
	 * 
	 * @param old
	 *            原属性变量
	 * @param now
	 *            新要赋的属性变量
	 * 
	 * @return 若数字格式相同或任一变量为null，返回 <code>true</code>，否则，返回 <code>false</code>
	 */
	public static boolean sameNumberFormat(DCellAttr old, DCellAttr now) {
		if (old == null || now == null) {
			return true;
		}
		// A different numberIndex always fails; with the same index, the formats decide.
		if (old.numberIndex == now.numberIndex) {
			// When the new format equals CellsConstantsObj.stringCustom[0], the old format is not
			// looked at.
			if (now.numberFormat != null
					&& now.numberFormat.equals(CellsConstantsObj.stringCustom[0])) {
				return true;
			}
			// A null new format accepts any old format, e.g. old "0.00" and new null return true.
			if (old.numberFormat != null && now.numberFormat == null) {
				return true;
			}
			if (old.numberFormat == null && now.numberFormat == null) {
				return true;
			}
			if (old.numberFormat != null && now.numberFormat != null
					&& old.numberFormat.equals(now.numberFormat)) {
				return true;
			}
			// Returns false when both formats are non-null and differ.
			if (old.numberFormat != null
					&& !old.numberFormat.equals(now.numberFormat)) {
				return false;
			}
			// Reached only when old is null and new is non-null and not stringCustom[0];
			// equals(null) is false, so this returns false.
			if (now.numberFormat != null
					&& !now.numberFormat.equals(old.numberFormat)) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

}

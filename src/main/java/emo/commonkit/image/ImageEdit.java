/*
 * Records one property change on the Picture behind a ShapeObject as an undoable edit: undo
 * applies the old value and redo the new one. The type code decides which Picture setter setValue
 * calls. Type -300 swaps image paths instead, and the shared-attribute types use the short arrays.
 * Color edits are stored as RGB ints inside the float fields.
 */
package emo.commonkit.image;

import app.editor.ShapeObject;

import com.android.java.awt.Color;

import emo.commonobj.Picture;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;

/**
 * 图片修改编辑 支持undo/redo
 */
public class ImageEdit extends EAbstractUndoableEdit {

	private ShapeObject obj;
	private int type;
	private float oldValue;
	private float newValue;
	private String oldPath;
	private String newPath;
	private short[] oldShareAttr;
	private short[] newShareAttr;

	public ImageEdit() {
	}

	/**
	 * 公共的，浮点型
	 */
	public ImageEdit(ShapeObject obj, int type, float oldValue, float newValue) {
		this.obj = obj;
		this.type = type;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/**
	 * 重设颜色，共享属性时使用
	 */
	public ImageEdit(ShapeObject obj, int type, float oldValue, float newValue,short[] oldShareAttr, short[] newShareAttr) {
		this.obj = obj;
		this.type = type;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.oldShareAttr = oldShareAttr;
		this.newShareAttr = newShareAttr;
	}

	/**
	 * 颜色型
	 */
	public ImageEdit(ShapeObject obj, int type, Color oldColor, Color newColor) {
		this.obj = obj;
		this.type = type;
		// A null color is stored as Integer.MAX_VALUE; setValue turns that value back into a null
		// transparency color for type 16187.
		oldValue = oldColor != null ? oldColor.getRGB()
				: Integer.MAX_VALUE;
		newValue = newColor != null ? newColor.getRGB()
				: Integer.MAX_VALUE;
	}

	/**
	 * 图片专用
	 */
	public ImageEdit(ShapeObject obj, int type, String oldPath,
			String newPath) {
		this.obj = obj;
		this.type = type;
		this.oldPath = oldPath;
		this.newPath = newPath;
	}

	private void setValue(float value, boolean old) {
		if (obj == null) {
			return;
		}

		// The pointer data is cast to Picture, so every type code assumes the shape holds a
		// picture.
		Picture pic = (Picture)obj.getDataByPointer();

		// Each type code maps to one setter, and a code not listed leaves the picture unchanged.
		if (type == -438) {
			pic.setMode((int) value);
			if (value == 3) {
				pic.setMode((int) value);
			}
		} else if (type == -437) {
			pic.setLum(value);
		} else if (type == -436) {
			pic.setContrast(value);
		} else if (type == 16187) {
			if (value == Integer.MAX_VALUE) {
				pic.setTransparencyColor(null);
			} else {
				pic.setTransparencyColor(new Color((int) value));
			}
		} else if (type == 16183) {
			pic.setCropTop(value);
		} else if (type == 16184) {
			pic.setCropBottom(value);
		} else if (type == 16185) {
			pic.setCropLeft(value);
		} else if (type == 16186) {
			pic.setCropRight(value);
		} else if (type == -100) { // 共享属性
			// Looks up the index in the shared library of the sheet's parent. Not found (-1) falls
			// back to index 0, and a missing library sets nothing.
			SharedAttrLib sa = pic.getISheet().getParent().getSharedAttrLib();
			if (null == sa) {
				return;
			}
			int index = sa.getAttrIndex((old ? oldShareAttr : newShareAttr), 0x10000013);
			if (index == -1) {
				index = 0;
			}
			pic.setSharedAttrIndex(index);
		} else if (type == -400) { // 共享属性
			// Unlike type -100, this uses the shape's own library and passes the index through
			// unchanged, even -1.
			SharedAttrLib sa = obj.getShareAttLib();
			if (null == sa) {
				return;
			}
			pic.setSharedAttrIndex(sa.getAttrIndex((old ? oldShareAttr : newShareAttr), 0x10000013));
		} else if (type == -607) {
			pic.setRecolorMode((int) value);
		} else if (type == -608) {
			pic.setRecolorRGB((int) value);
		} else if (type == -600) {
			pic.setSaturation(value);
		} else if (type == -605) {
			pic.setTemperature((int) value);
		} else if (type == -599) {
			pic.setSmoothSharp(value);
		}
	}

	private void undoredo() {
	}

	/**
	 * 重做
	 * 
	 * @return 如果不能够执行返回false
	 */
	@Override
	public boolean redo() {
		// When the base class refuses, nothing is applied and false is returned.
		if (!super.redo()) {
			return false;
		}
		if (type == -300) {
			Picture pic = (Picture)obj.getDataByPointer();
			pic.setImagePath(newPath);
		} else {
			// Passing old=false makes the shared-attribute types pick newShareAttr; undo passes
			// true for oldShareAttr.
			setValue(newValue, false);
		}
		undoredo();
		return true;
	}

	/**
	 * 撤销
	 * 
	 * @return 如果不能够执行返回false
	 */
	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		if (type == -300) {
			Picture pic = (Picture)obj.getDataByPointer();
			pic.setImagePath(oldPath);
		} else {
			setValue(oldValue, true);
		}
		undoredo();
		return true;
	}
}

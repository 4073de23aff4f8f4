/*
 * Represents one floating object inside a block, such as a table or shape. Its bounds are kept in
 * four float fields, and source is an index into cell column 49 of a sheet. Insets, direction and
 * type sit in the inherited short attribute table under numeric keys; they are read through
 * ShortTableSearch with Integer.MIN_VALUE meaning absent, and float values are stored as bits.
 * clone copies the referenced shape object into the target sheet's aux sheet, getBytes appends the
 * five fields after the superclass bytes, and getDoorsObjectSize counts that layout.
 */
package emo.simpletext.view;

import app.doc.util.ShortTableSearch;
import layout.view.FloatRectangle;
import app.editor.ShapeObject;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.fc.h.effect.SmartArtLayout;
import emo.simpletext.model.AttributeUtil;

/**
 * 表示块中表格，图片等浮动块对象
 */
public class SolidBlock extends AbstractDoorsObject {

	/** 为0是表示为块中内容 */
	public static final short CONTENT = 0;
	/** 为1是表示为块中页眉 */
	public static final short HEADER = 1;
	/** 为2是表示为块中页脚 */
	public static final short FOOTER = 2;
	/** 为3是表示块中脚注 */
	public static final short FOOTNOTE = 3;
	/** 为4是表示块中尾注 */
	public static final short ENDNOTE = 4;
	/** 为5是表示对象是自选图形 */
	public static final short AUTOSHAPE = 5;
	/** 为6是表示对象是气泡图片 */
	public static final short BUBBLE = 6;
	/** 为7是表示对象是表格 */
	public static final short TABL = 7;
	/** 为8是表示对象是超链接 */
	public static final short LINKRANGE = 8;
	/** 为9是表示对象是批注 */
	public static final short COMMENT = 9;
	/** 为10是表示对象是跟踪修订 */
	public static final short REVISION = 10;
    /** 为11表示对象是其他自选图形 */
    public static final short OTHER_AUTOSHAPE = 11;
	/** 其他情况 */
	public static final short WRONG = -2;

	/** 浮动块左上角的x坐标 */
	protected float x;
	/** 浮动块左上角的y坐标 */
	protected float y;
	/** 浮动块宽度 */
	protected float width;
	/** 浮动块高度 */
	protected float height;
	/** 浮动块对应的静态对象 */
	protected int source = -1;

	/**
	 * 
	 * 把块中浮动对象按输入比例更改坐标和宽高。
	 * @param from 源比例
	 * @param to 目标比例
	 */
	public void changeCoordinate(float from, float to) {
		// Each value is scaled by to/from, dividing first: x = 10, from = 2, to = 3 gives 15. from
		// must be nonzero, or the float results become infinite or NaN. Insets equal to 0 are left
		// untouched, which keeps absent entries absent.
		x = x / from * to;
		y = y / from * to;
		width = width / from * to;
		height = height / from * to;
		float inset = getLeftInset();
		if (inset != 0) {
			setLeftInset(inset / from * to);
		}
		inset = getRightInset();
		if (inset != 0) {
			setRightInset(inset / from * to);
		}
		inset = getTopInset();
		if (inset != 0) {
			setTopInset(inset / from * to);
		}
		inset = getBottomInset();
		if (inset != 0) {
			setBottomInset(inset / from * to);
		}
	}

	/* (non-Javadoc)
	 * @see emo.doors.AbstractDoorsObject#clone(emo.doors.DoorsSheet, int, emo.doors.DoorsSheet, int, int)
	 */
	@Override
	public DoorsAttribute clone(DoorsSheet srcSheet, int srcIdx, DoorsSheet trgtSheet, int trgtIdx, int flag) {
		SolidBlock clone = (SolidBlock) super.clone(srcSheet, srcIdx, trgtSheet, trgtIdx, flag);
		// Flag category 3 keeps the superclass clone as it is. Any other category copies the
		// ShapeObject found in column 49 at source into the target sheet's aux sheet. It then
		// stores the new index in the clone and sets the shape's column number to that index. When
		// that cell holds no ShapeObject, the clone's source is not changed here.
		switch (AbstractDoorsObject.getFlag(flag)) {
		case 3:
			break;
		default:
			ShapeObject bs = null;
			Object obj = srcSheet.getCellObject(49, source);
			if (obj != null && obj instanceof ShapeObject) {
				int idx = AttrUtil.copyCellObject(srcSheet, 49, source, trgtSheet.getAuxSheet(), 49, -1, flag);
				bs = (ShapeObject) trgtSheet.getAuxSheet().getCellObject(49, idx);
				bs.setColumnNumber(idx);
				if (bs.isSmartArt()) {
					SmartArtLayout.setLeaderForChildren(bs);
				}
				clone.source = idx;
			}
		}
		return clone;
	}
	
	/**
	 * 根据输入的x,y坐标判断是否在浮动块区域内
	 * @param x x坐标
	 * @param y y坐标
	 */
	public boolean contains(float x, float y) {
		// Edges are inclusive: with x = 10 and width = 5, any x from 10 through 15 hits, and the
		// same test applies vertically.
		if ((this.x <= x && x <= this.x + width) && this.y <= y && y <= this.y + height)
			return true;
		return false;
	}

	/**
	 * 释放内存
	 */
	public void dispose() {
		// Only the attribute table is cleared; bounds and source keep their values.
		setOthers(null);
	}

	@Override
	public int getAttrType() {
		return -1;
	}

	/**
	 * 取得浮动块的下部逢接
	 * @return 如果浮动块有设置下部逢接,则返回下部逢接,否则为0
	 */
	public float getBottomInset() {
		int res = ShortTableSearch.findValue(getOthers(), 16341);
		return res != Integer.MIN_VALUE ? Float.intBitsToFloat(res) : 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see emo.doors.AbstractDoorsObject#getBytes(emo.doors.DoorsSheet, int)
	 */
	@Override
	public byte[] getBytes(DoorsSheet parent, int flag) {
		adjustBeforeSave(parent, -1, -1);
		GrowableBytes _bytes = new GrowableBytes();
		byte[] buf = super.getBytes(parent, flag);
		if (buf != null)
			_bytes.appendBytes(buf);
		// Five 4-byte values follow the superclass bytes in fixed order: x, y, width and height as
		// float bits, then source as a plain int. Each is written into the 4 bytes reserved just
		// before it.
		_bytes.reserve(4);
		PrimitiveBytes.writeInt(_bytes.buffer, _bytes.size - 4, Float.floatToIntBits(this.x));
		_bytes.reserve(4);
		PrimitiveBytes.writeInt(_bytes.buffer, _bytes.size - 4, Float.floatToIntBits(this.y));
		_bytes.reserve(4);
		PrimitiveBytes.writeInt(_bytes.buffer, _bytes.size - 4, Float.floatToIntBits(this.width));
		_bytes.reserve(4);
		PrimitiveBytes.writeInt(_bytes.buffer, _bytes.size - 4, Float.floatToIntBits(this.height));
		_bytes.reserve(4);
		PrimitiveBytes.writeInt(_bytes.buffer, _bytes.size - 4, this.source);
		adjustAfterSave(parent, -1, -1);
		return _bytes.toByteArray();
	}

	/**
	 * 浮动块的布局方向
	 * @return 如果没有设置则为2
	 */
	public short getDirection() {
		int res = ShortTableSearch.findValue(getOthers(), 16337);
		return res != Integer.MIN_VALUE ? (short) res : 2;
	}

	@Override
	public long getDoorsObjectSize(int flag) {
		// Adds 4, then 2 bytes per attribute short plus 4, then five fields of 4 bytes each; a
		// table of 4 shorts gives 4 + 12 + 20 = 36.
		long size = 0;
		size += 4;
		short[] others = getOthers();
		size += (others != null ? others.length : 0) * 2 + 4;
		size += 4;
		size += 4;
		size += 4;
		size += 4;
		size += 4;// source
		return size;
	}

	@Override
	public int getDoorsObjectType() {
		return 3407872;
	}

	/**
	 * 取得浮动块的高度
	 * @return 浮动块的高度
	 */
	public float getHeight() {
		return height;
	}

	@Override
	public int getInternalType() {
		return 3407872;
	}

	/**
	 * 取得浮动块的左部缩进
	 * @return 如果浮动块有设置左部缩进,则为左部缩进,否则为0
	 */
	public float getLeftInset() {
		int res = ShortTableSearch.findValue(getOthers(), 16338);
		return res != Integer.MIN_VALUE ? Float.intBitsToFloat(res) : 0;
	}

	/**
	 * 取得浮动块的右部缩进
	 * @return 如果浮动块有设置右部缩进,则为右部缩进,否则为0
	 */
	public float getRightInset() {
		int res = ShortTableSearch.findValue(getOthers(), 16339);
		return res != Integer.MIN_VALUE ? Float.intBitsToFloat(res) : 0;
	}

	/**
	 * 返回浮动块對應的源属性
	 * @return 源属性的索引
	 */
	public int getSource() {
		return source;
	}

	/**
	 * 取得浮动块的上部逢接
	 * @return 如果浮动块上部逢接,则返回上部逢接,否则为0
	 */
	public float getTopInset() {
		int res = ShortTableSearch.findValue(getOthers(), 16340);
		return res != Integer.MIN_VALUE ? Float.intBitsToFloat(res) : 0;
	}

	/**
	 * 取得浮动块的类型
	 * @return 如果有则为块的类型，否则为-1
	 */
	public short getType() {
		int res = ShortTableSearch.findValue(getOthers(), 16290);
		// An absent type reads as -1, distinct from WRONG (-2) and from CONTENT through
		// OTHER_AUTOSHAPE.
		return res != Integer.MIN_VALUE ? (short) res : -1;
	}

	/**
	 * 取得浮动块的宽度
	 * @return 浮动块的宽度
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * 取得浮动块左上角的x坐标
	 * @return 浮动块左上角的x坐标
	 */
	public float getX() {
		return x;
	}

	/**
	 * 取得浮动块左上角的y坐标
	 * @return 浮动块左上角的y坐标
	 */
	public float getY() {
		return y;
	}

	/**
	 * 设置块的下部逢接
	 */
	public void setBottomInset(float inset) {
		// Skips the write when both the new and the current inset are 0, so a zero inset never
		// creates a table entry, while a nonzero stored inset can still be reset to 0.
		if (inset == 0 && getBottomInset() == 0) {
			return;
		}
		setOthers(AttributeUtil.setAttr(getOthers(), 16341, Float.floatToIntBits(inset)));
	}

	/**
	 * 设置浮动块的坐标位置
	 * @param x 
	 * @param y
	 * @param width
	 * @param height
	 */
	public void setBounds(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * 设置浮动块的坐标位置
	 * @param bounds 浮动块矩形
	 */
	public void setBounds(FloatRectangle bounds) {
		// Reads the four public fields of the FloatRectangle, so a null bounds throws
		// NullPointerException.
		this.x = bounds.x;
		this.y = bounds.y;
		this.width = bounds.width;
		this.height = bounds.height;
	}

	/**
	 * 设置浮动块的布局方向
	 */
	public void setDirection(short direction) {
		// Same default rule as Block.setDirection, with 2 as the default, but written through
		// AttributeUtil.putValue.
		if (direction != 2 || getDirection() != 2) {
			setOthers(AttributeUtil.putValue(getOthers(), 16337, direction));
		}
	}

	/**
	 * 设置浮动块的高度
	 * @param height
	 */
	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * 距离上下左右的距离
	 */
	public void setInset(float left, float right, float top, float bottom) {
		setLeftInset(left);
		setRightInset(right);
		setTopInset(top);
		setBottomInset(bottom);
	}

	/**
	 * 设置块的左部逢接
	 */
	public void setLeftInset(float inset) {
		if (inset == 0 && getLeftInset() == 0) {
			return;
		}
		setOthers(AttributeUtil.setAttr(getOthers(), 16338, Float.floatToIntBits(inset)));
	}

	/**
	 * 设置浮动块的位置
	 * @param x
	 * @param y
	 */
	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * 设置块的右部逢接
	 */
	public void setRightInset(float inset) {
		if (inset == 0 && getRightInset() == 0) {
			return;
		}
		setOthers(AttributeUtil.setAttr(getOthers(), 16339, Float.floatToIntBits(inset)));
	}

	/**
	 * 设置浮动块的大小
	 * @param width
	 * @param height
	 */
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * 设置块的属性来源
	 */
	public void setSource(int source) {
		// Only the index changes; unlike clone, no sheet cell is copied or checked.
		this.source = source;
	}

	/**
	 * 设置块的上部逢接
	 */
	public void setTopInset(float inset) {
		if (inset == 0 && getTopInset() == 0)
			return;
		setOthers(AttributeUtil.setAttr(getOthers(), 16340, Float.floatToIntBits(inset)));
	}

	/**
	 * 设置浮動块類型
	 * @param type 块的类型
	 */
	public void setType(short type) {
		// Stores the type with putValue, even for CONTENT (0).
		setOthers(AttributeUtil.putValue(getOthers(), 16290, type));
	}

	/**
	 * 设置浮动块的值
	 * @param solidBlock 浮动块对象
	 */
	public void setValue(SolidBlock solidBlock) {
		// Copies bounds and source field by field and takes the other block's attribute table
		// through setOthers.
		x = solidBlock.x;
		y = solidBlock.y;
		width = solidBlock.width;
		height = solidBlock.height;
		source = solidBlock.source;
		setOthers(solidBlock.getOthers());
	}

	/**
	 * 设置浮动块的宽度
	 * @param width
	 */
	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * 浮动快坐标x
	 * @param x
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * 浮动块坐标y
	 * @param y
	 */
	public void setY(float y) {
		this.y = y;
	}

}

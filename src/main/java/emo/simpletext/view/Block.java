/*
 * Holds one laid-out block as a persisted doors object: arrays of TextBlock and SolidBlock
 * children plus a short attribute table reached through getOthers and setOthers. Each scalar
 * property lives in that table under its own numeric key. Getters look the key up with
 * ShortTableSearch.findValue and treat Integer.MIN_VALUE as absent, returning a per-property
 * default, while setters write through AttributeUtil.setAttr. Float properties are stored as their
 * IEEE bit pattern. clone, getBytes, getDoorsObjectSize and dispose each walk the two child
 * arrays, text blocks first, then solid blocks.
 */
package emo.simpletext.view;

import app.doc.util.ShortTableSearch;
import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.simpletext.model.AttributeUtil;

/**
 * 块，包含文本块和浮动块
 */
public class Block extends AbstractDoorsObject {

	/** 内容块 */
	public static final short CONTENT = 0;
	/** 页眉 */
	public static final short HEADER = 1;
	/** 页脚 */
	public static final short FOOTER = 2;
	/** 脚注 */
	public static final short FOOTNOTE = 3;
	/** 尾注 */
	public static final short ENDNOTE = 4;

	/** 文本块 */
	protected TextBlock[] textBlock;
	/** 浮动块 */
	protected SolidBlock[] solidBlock;

	/* (non-Javadoc)
	 * @see emo.doors.AbstractDoorsObject#clone(emo.doors.DoorsSheet, int, emo.doors.DoorsSheet, int, int)
	 */
	@Override
	public DoorsAttribute clone(DoorsSheet srcSheet, int srcIdx, DoorsSheet trgtSheet, int trgtIdx, int flag) {
		int i, len;
		// Each child is cloned with the same sheet arguments into a newly allocated array, so the
		// clone gets its own child arrays; every array element is called without a null check
		// here.
		Block clone = (Block) super.clone(srcSheet, srcIdx, trgtSheet, trgtIdx, flag);
		if (textBlock != null) {
			len = textBlock.length;
			clone.textBlock = new TextBlock[len];
			for (i = 0; i < len; i++) {
				clone.textBlock[i] = (TextBlock) textBlock[i].clone(srcSheet, srcIdx, trgtSheet, trgtIdx, flag);
			}
		}
		if (solidBlock != null) {
			len = solidBlock.length;
			clone.solidBlock = new SolidBlock[len];
			for (i = 0; i < len; i++) {
				clone.solidBlock[i] = (SolidBlock) solidBlock[i].clone(srcSheet, srcIdx, trgtSheet, trgtIdx, flag);
			}
		}
		AbstractDoorsObject.getFlag(flag);
		return clone;
	}

	/**
	 * 释放内存
	 */
	public void dispose() {
		// Disposes each child and nulls its slot, then drops both arrays and clears the attribute
		// table with setOthers(null).
		int i, num = 0;
		if (textBlock != null) {
			num = textBlock.length;
		}
		for (i = 0; i < num; i++) {
			textBlock[i].dispose();
			textBlock[i] = null;
		}
		textBlock = null;
		num = 0;
		if (solidBlock != null) {
			num = solidBlock.length;
		}
		for (i = 0; i < num; i++) {
			solidBlock[i].dispose();
			solidBlock[i] = null;
		}
		solidBlock = null;
		setOthers(null);
	}

	@Override
	public int getAttrType() {
		return 268435473;
	}

	/**
	 * 得到块的类型
	 * 
	 * <br>
	 *            <b>CONTENT</b> <br>
	 *            <b>HEADER</b> <br>
	 *            <b>FOOTER</b> <br>
	 *            <b>FOOTNOTE</b> <br>
	 *            <b>ENDNOTE</b>
	 * @return 如果有块类型,则返回块类型,否则返回-1
	 */
	public short getBlockType() {
		// A stored block type is narrowed to short; with no entry the result is -1, which matches
		// none of CONTENT through ENDNOTE.
		int res = ShortTableSearch.findValue(getOthers(), 16091);
		return res != Integer.MIN_VALUE ? (short) res : -1;
	}

	/**
	 * 取得块的下部逢接
	 * @return 如果块有设置下部逢接,则返回下部逢接,否则为0
	 */
	public float getBottomInset() {
		int res = ShortTableSearch.findValue(getOthers(), 16324);
		// The int holds float bits, so a stored 1065353216 decodes to 1.0f; an absent key gives 0.
		return res != Integer.MIN_VALUE ? Float.intBitsToFloat(res) : 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see emo.doors.AbstractDoorsObject#getBytes(emo.doors.DoorsSheet, int)
	 */
	@Override
	public byte[] getBytes(DoorsSheet parent, int flag) {
		int i, len;
		byte[] buf;
		// Output order is the superclass bytes, then each non-null text block, then each non-null
		// solid block; adjustBeforeSave and adjustAfterSave bracket the whole write.
		adjustBeforeSave(parent, -1, -1);
		GrowableBytes _bytes = new GrowableBytes();
		buf = super.getBytes(parent, flag);
		if (buf != null)
			_bytes.appendBytes(buf);
		if (this.textBlock != null) {
			len = textBlock.length;
			for (i = 0; i < len; i++) {
				if (textBlock[i] != null) {
					_bytes.appendBytes(textBlock[i].getBytes(parent, flag));
				}
			}
		}
		if (this.solidBlock != null) {
			len = solidBlock.length;
			for (i = 0; i < len; i++) {
				if (solidBlock[i] != null) {
					_bytes.appendBytes(solidBlock[i].getBytes(parent, flag));
				}
			}
		}
		adjustAfterSave(parent, -1, -1);
		return _bytes.toByteArray();
	}

	/**
	 * 块的布局方向
	 * @return 如果没有设置则为2
	 */
	public short getDirection() {
		int res = ShortTableSearch.findValue(getOthers(), 16320);
		return res != Integer.MIN_VALUE ? (short) res : 2;
	}

	@Override
	public long getDoorsObjectSize(int flag) {
		// Adds 4, 4, the attribute table at 2 bytes per short plus 4, each text block's
		// getBlockSize, another 4, and each solid block's size. With a 6-entry table and no
		// children: 4 + 4 + (12 + 4) + 4 = 28. Every array element is called without a null check.
		int size = 4;
		size += 4;
		short[] others = getOthers();
		size += (others != null ? others.length : 0) * 2 + 4;
		int i, len = 0;
		if (textBlock != null) {
			len = textBlock.length;
		}
		for (i = 0; i < len; i++) {
			size += textBlock[i].getBlockSize(flag);
		}
		size += 4;
		len = 0;
		if (solidBlock != null) {
			len = solidBlock.length;
		}
		for (i = 0; i < len; i++) {
			size += solidBlock[i].getDoorsObjectSize(flag);
		}
		return size;
	}

	@Override
	public int getDoorsObjectType() {
		return 3342336;
	}

	/**
	 * 得到尾注数，计算尾注用
	 * @return 尾注数
	 */
	public int getEndNoteCount() {
		// Note counts default to 0, while the note, header and footer start positions default to
		// -1 when absent.
		int res = ShortTableSearch.findValue(getOthers(), 16332);
		return res != Integer.MIN_VALUE ? res : 0;
	}

	/**
	 * 取得尾注的起始位置
	 * @return 尾注起始位置
	 */
	public int getEndNotePos() {
		int res = ShortTableSearch.findValue(getOthers(), 16331);
		return res != Integer.MIN_VALUE ? res : -1;
	}

	/**
	 * 得到脚注数，计算脚注用
	 * @return 脚注数
	 */
	public int getFootNoteCount() {
		int res = ShortTableSearch.findValue(getOthers(), 16330);
		return res != Integer.MIN_VALUE ? res : 0;
	}

	/**
	 * 取得脚注的起始位置
	 * @return 脚注起始位置
	 */
	public int getFootNotePos() {
		int res = ShortTableSearch.findValue(getOthers(), 16329);
		return res != Integer.MIN_VALUE ? res : -1;
	}

	/**
	 * 得到页脚的起始位置
	 * @return 页脚起始位置,如果没有页脚则为-1
	 */
	public int getFooterPos() {
		int res = ShortTableSearch.findValue(getOthers(), 16328);
		return res != Integer.MIN_VALUE ? res : -1;
	}

	/**
	 * 得到页眉的起始位置
	 * @return 页眉起始位置,如果没有页眉则为-1
	 */
	public int getHeaderPos() {
		int res = ShortTableSearch.findValue(getOthers(), 16327);
		return res != Integer.MIN_VALUE ? res : -1;
	}

	/**
	 * Width0 and height0 are stored as float bits under their own keys and read back as 0 when
	 * absent.
	 */
	public float getHeight0() {
		int res = ShortTableSearch.findValue(getOthers(), 16336);
		return res != Integer.MIN_VALUE ? Float.intBitsToFloat(res) : 0;
	}

	/**
	 * 取得隐藏高度
	 */
	public float getHideHeight() {
		int res = ShortTableSearch.findValue(getOthers(), 16398);
		// An absent hidden height reads as -1.0f, unlike the other float properties, which read as
		// 0.
		return res != Integer.MIN_VALUE ? Float.intBitsToFloat(res) : -1.0f;
	}

	@Override
	public int getInternalType() {
		return 3342336;
	}

	/**
	 * 取得块的左部缩进
	 * @return 如果块有设置左部缩进,则为左部缩进,否则为0
	 */
	public float getLeftInset() {
		int res = ShortTableSearch.findValue(getOthers(), 16321);
		return res != Integer.MIN_VALUE ? Float.intBitsToFloat(res) : 0;
	}

	/**
	 * 得到页是否为空
	 * @return true表示页为空，
	 *         <p>
	 *         false表示页不为空
	 */
	public boolean getPageBlank() {
		int res = ShortTableSearch.findValue(getOthers(), 16334);
		// Only a stored value of exactly 1 counts as blank; any other stored value or no entry
		// gives false.
		return res != Integer.MIN_VALUE && res == 1 ? true : false;
	}

	/**
	 * 取得这页的页码
	 * @return 页码，如果没有则为-1
	 */
	public int getPageNumber() {
		int res = ShortTableSearch.findValue(getOthers(), 16333);
		return res != Integer.MIN_VALUE ? res : -1;
	}

	/**
	 * 取得块的右部缩进
	 * @return 如果块有设置右部缩进,则为右部缩进,否则为0
	 */
	public float getRightInset() {
		int res = ShortTableSearch.findValue(getOthers(), 16322);
		return res != Integer.MIN_VALUE ? Float.intBitsToFloat(res) : 0;
	}

	public byte getSide() {
		int res = ShortTableSearch.findValue(getOthers(), 16326);
		// The stored value is narrowed to a byte, so only its low 8 bits survive; an absent entry
		// gives -1.
		return res != Integer.MIN_VALUE ? (byte) res : -1;
	}

	/**
	 * 取得浮动块数组
	 * @return 浮动块数组
	 */
	public SolidBlock[] getSolidBlock() {
		return solidBlock;
	}

	/**
	 * 得到块的属性来源
	 * 
	 * @return 如果没有则为0
	 */
	public int getSource() {
		int res = ShortTableSearch.findValue(getOthers(), 16325);
		return res != Integer.MIN_VALUE ? res : 0;
	}

	/**
	 * 取得文本块数组
	 * @return 文本块数组
	 */
	public TextBlock[] getTextBlock() {
		return textBlock;
	}

	/**
	 * 取得块的上部逢接
	 * @return 如果块有设置上部逢接,则返回上部逢接,否则为0
	 */
	public float getTopInset() {
		int res = ShortTableSearch.findValue(getOthers(), 16323);
		return res != Integer.MIN_VALUE ? Float.intBitsToFloat(res) : 0;
	}

	public float getWidth0() {
		int res = ShortTableSearch.findValue(getOthers(), 16335);
		return res != Integer.MIN_VALUE ? Float.intBitsToFloat(res) : 0;
	}

	/**
	 * 设置块的类型
	 * <br>
	 *            <b>CONTENT</b> <br>
	 *            <b>HEADER</b> <br>
	 *            <b>FOOTER</b> <br>
	 *            <b>FOOTNOTE</b> <br>
	 *            <b>ENDNOTE</b>
	 */
	public void setBlockType(short type) {
		// Writes the type unconditionally, so even CONTENT (0) creates an entry, unlike
		// setDirection and the count setters.
		setOthers(AttributeUtil.setAttr(getOthers(), 16091, type));
	}

	/**
	 * 设置块的内容
	 */
	public void setBlockValue(TextBlock[] textBlock, SolidBlock[] solidBlock) {
		// Both arrays are kept by reference, so later changes the caller makes to them show up in
		// this block.
		this.textBlock = textBlock;
		this.solidBlock = solidBlock;
	}

	/**
	 * 设置块的下部逢接
	 */
	public void setBottomInset(float inset) {
		setOthers(AttributeUtil.setAttr(getOthers(), 16324, Float.floatToIntBits(inset)));
	}

	/**
	 * 设置块的布局方向
	 */
	public void setDirection(short direction) {
		// Writes only when the new value or the current one differs from the default 2. Setting 2
		// with no entry stores nothing, but setting 2 over a stored 1 overwrites it.
		if (direction != 2 || getDirection() != 2) {
			setOthers(AttributeUtil.setAttr(getOthers(), 16320, direction));
		}
	}

	/**
	 * 设置块的尾注个数
	 */
	public void setEndNoteCount(int count) {
		// Same pattern with default 0: a zero count is stored only when a positive count is
		// already present.
		if (count > 0 || getEndNoteCount() > 0) {
			setOthers(AttributeUtil.setAttr(getOthers(), 16332, count));
		}
	}

	/**
	 * 设置块尾注的起始位置
	 */
	public void setEndNotePos(int pos) {
		setOthers(AttributeUtil.setAttr(getOthers(), 16331, pos));
	}

	/**
	 * 设置块的脚注个数
	 */
	public void setFootNoteCount(int count) {
		if (count > 0 || getFootNoteCount() > 0) {
			setOthers(AttributeUtil.setAttr(getOthers(), 16330, count));
		}
	}

	/**
	 * 设置块脚注的起始位置
	 */
	public void setFootNotePos(int pos) {
		setOthers(AttributeUtil.setAttr(getOthers(), 16329, pos));
	}

	/**
	 * 设置块页脚的起始位置
	 */
	public void setFooterPos(int pos) {
		setOthers(AttributeUtil.setAttr(getOthers(), 16328, pos));
	}

	/**
	 * 设置块页眉的起始位置
	 */
	public void setHeaderPos(int pos) {
		setOthers(AttributeUtil.setAttr(getOthers(), 16327, pos));
	}

	public void setHeight0(float height) {
		setOthers(AttributeUtil.setAttr(getOthers(), 16336, Float.floatToIntBits(height)));
	}

	/**
	 * 设置隐藏高度
	 */
	public void setHideHeight(float height) {
		setOthers(AttributeUtil.setAttr(getOthers(), 16398, Float.floatToIntBits(height)));
	}

	/**
	 * 设置左,右，上,下的逢接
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
		setOthers(AttributeUtil.setAttr(getOthers(), 16321, Float.floatToIntBits(inset)));
	}

	/**
	 * 设置这页是否为空页
	 * @param pageBlank true表示页为空
	 */
	public void setPageBlank(boolean pageBlank) {
		// Passing false writes nothing, so an existing blank mark of 1 stays in the table.
		if (pageBlank) {
			setOthers(AttributeUtil.setAttr(getOthers(), 16334, 1));
		}
	}

	/**
	 * 设置这页的页码
	 */
	public void setPageNumber(int pageNumber) {
		// A negative number such as -1 is stored as given, and getPageNumber then cannot tell it
		// apart from an absent entry.
		setOthers(AttributeUtil.setAttr(getOthers(), 16333, pageNumber));
	}

	/**
	 * 设置块的右部逢接
	 */
	public void setRightInset(float inset) {
		setOthers(AttributeUtil.setAttr(getOthers(), 16322, Float.floatToIntBits(inset)));

	}

	public void setSide(byte side) {
		setOthers(AttributeUtil.setAttr(getOthers(), 16326, side));
	}

	/**
	 * 设置浮动块
	 */
	public void setSolidBlock(SolidBlock[] solidBlock) {
		this.solidBlock = solidBlock;
	}

	/**
	 * 设置块的属性来源
	 */
	public void setSource(int source) {
		setOthers(AttributeUtil.setAttr(getOthers(), 16325, source));
	}

	/**
	 * 设置文本块
	 */
	public void setTextBlock(TextBlock[] textBlock) {
		this.textBlock = textBlock;
	}

	/**
	 * 设置块的上部逢接
	 */
	public void setTopInset(float inset) {
		setOthers(AttributeUtil.setAttr(getOthers(), 16323, Float.floatToIntBits(inset)));
	}

	public void setWidth0(float width) {
		setOthers(AttributeUtil.setAttr(getOthers(), 16335, Float.floatToIntBits(width)));
	}

}

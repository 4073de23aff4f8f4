/*
 * Adds a short array of extended attributes to a formatted cell and exposes them through the
 * TextBoxLayout getters and setters: alignment, margins, rotation, scales and a packed flag word.
 * Every typed accessor goes through getExtAttrValue/setExtAttrValue, which read and rewrite the
 * array with AttrUtil, and getters turn values AttrUtil.isSet rejects into 0. Once the array
 * exists the cell is changed in place and setters return this; without it the parent's behaviour
 * of returning new cells applies. Removing the last attribute turns the cell back into a plain one
 * from CellFactory.
 */
package emo.spreadsheet;

import emo.commonkit.media.Media;
import emo.commonkit.CellFactory;
import emo.commonobj.Picture;
import emo.doors.file.GrowableBytes;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.TextBoxLayout;
import emo.interfaces.ss.SheetFormula;
import emo.ss.calc.recalc.DepUtil;
import com.android.java.awt.Image;

import java.util.Arrays;

/**
 * 带扩展属性的cell
 */
public class ExtendedCell extends FormattedCell implements TextBoxLayout {

	/**
	 * Encoded extended attributes, read and written only through AttrUtil; null means the cell has
	 * none.
	 */
	private short[] others;

	public ExtendedCell() {
	}

	public ExtendedCell(Object value, int attrIndex) {
		super(value, attrIndex);
	}

	/**
	 * 值被替换时, 处理旧的公式对象
	 * 
	 * @param ref
	 *            新的值
	 */
	private void addRemoveFormula(Object ref) {
		// Must run before the field is overwritten, since it inspects the old value: replacing a
		// formula with a different object runs DepUtil.recalcFormula on the old formula, while the
		// same object is ignored.
		if (value == ref)
			return;
		if (value instanceof SheetFormula)
			DepUtil.recalcFormula((SheetFormula) value);
	}

	private int getInfo() {
		// The word under key 16251 packs three flags: bit 0 display, bit 1 both-direction scaling
		// and bit 2 fit to cell; an unset word counts as 0.
		int ret = getExtAttrValue(16251);
		return AttrUtil.isSet(ret) ? ret : 0;
	}

	public void adjustLeftMargin(int ml) {
		setLeftMargin(ml);
	}

	public void adjustTopMargin(int mt) {
		setTopMargin(mt);
	}

	@Override
	public DoorsAttribute clone(DoorsSheet source, int offset, DoorsSheet target, int ignored, int moveType) {
		// Unlike Cell, the five-argument form treats the operation as a copy, so the attributes
		// are remapped between auxiliary sheets.
		return clone(source, offset, target, ignored, moveType, true);
	}

    public DoorsAttribute clone(DoorsSheet source, int offset, DoorsSheet target, int ignored, int moveType,
            boolean isCopy) {

		Cell basic = (Cell) super.clone(source, offset, target, ignored, moveType, isCopy);
		// The value and index come from the parent clone; a cell without attributes needs no
		// ExtendedCell wrapper.
		if (others == null) {
			return basic;
		}
		ExtendedCell result = new ExtendedCell(basic.getCellValue(), basic.getAttrIndex());
		if (isCopy) {
			// A copy remaps the attributes from the source to the target auxiliary sheet;
			// otherwise the array is duplicated as it is.
			result.others = AttrUtil.copyOthers(others, source.getAuxSheet(), target.getAuxSheet(), moveType);
		} else {
			result.others = others.clone();
		}
		return result;
	}

	public Object clone() {
		if (others == null)
			return super.clone();
		ExtendedCell result = (ExtendedCell) super.clone();
		result.others = others.clone();
		return result;
	}

	public CellModel cloneOthers(DoorsSheet currSheet, DoorsSheet check, boolean newCell) {
		if (others == null)
			return super.cloneOthers(currSheet, check, newCell);
		// The result carries only the attributes, with no value and the default index.
		ExtendedCell result = new ExtendedCell();
		if (newCell) {
			result.others = AttrUtil.copyOthers(others, currSheet.getAuxSheet(), check.getAuxSheet(), 0);
		} else {
			result.others = others.clone();
		}
		return result;
	}

	public CellModel delExtAttrValue(int attrType) {
		// If removal leaves no attributes, a plain cell with the same value and index replaces
		// this one, so callers must keep the returned model.
		others = AttrUtil.remove(others, attrType);
		return others != null ? this : CellFactory.createCell(getCellValue(), attrIndex);
	}

	/**
	 * 释放大量内容
	 */
	public void dispose() {
		super.dispose();
	}

	public boolean equals(Object obj) {
		// After super.equals has matched type code and value, the attribute arrays are compared
		// element by element, with two null arrays counting as equal.
		return super.equals(obj) && Arrays.equals(others, ((ExtendedCell) obj).others);
	}

	public float getBothScale() {
		int ret = getExtAttrValue(16259);
		// Scales are stored as hundredths: a stored 125 reads back as 1.25f, and an unset value as
		// 0.
		return AttrUtil.isSet(ret) ? ret / 100f : 0;
	}

	public byte[] getBytes(DoorsSheet sheet, int localSheetIndex) {
		byte[] data1 = super.getBytes(sheet, localSheetIndex);
		GrowableBytes sb = new GrowableBytes();
		if (data1 != null) {
			sb.appendBytes(data1);
		}
		// Attribute bytes follow the parent's bytes and null parts are skipped, so the result can
		// be an empty array.
		byte[] data2 = AttrUtil.toBytes(others, sheet, localSheetIndex);
		if (data2 != null) {
			sb.appendBytes(data2);
		}
		return sb.toByteArray();
	}

	public int getDoorsObjectType() {
		return 2822400;
	}

	public int getExtAttrValue(int attrType) {
		return AttrUtil.getInt(others, attrType);
	}

	public int getHeight() {
		// A Picture that is not a Media reports the loaded image's height, or its basic height
		// when no image is loaded; any other value gives 0.
		if (getCellValue() instanceof Picture && !(getCellValue() instanceof Media)) {
			Image img = ((Picture) getCellValue()).getImage();
			if (img != null) {
				return img.getHeight(null);
			} else {
				return ((Picture) getCellValue()).getBasicHeight();
			}
		}
		return 0;
	}

	public int getHeightScale() {
		// Converts back to a rounded percent: a vertical scale of 1.25f gives (int)(125 + 0.5) =
		// 125.
		return (int) (getVertScale() * 100 + 0.5);
	}

	public int getHorAlignment() {
		return getHorizontalAlign();
	}

	public float getHoriScale() {
		int ret = getExtAttrValue(16257);
		return AttrUtil.isSet(ret) ? ret / 100f : 0;
	}

    public int getHorizontalAlign() {
        int ret = getExtAttrValue(16252);
        return AttrUtil.isSet(ret) ? ret : 0;
    }

	public int getInternalType() {
		return 2822400;
	}

	public int getLeftMargin() {
        int ret = getExtAttrValue(16254);
        return AttrUtil.isSet(ret) ? ret : 0;
    }

	public short[] getOthersArray() {
		return others;
	}

	public int getRotation() {
		int ret = getExtAttrValue(16256);
		return AttrUtil.isSet(ret) ? ret : 0;
	}

	public boolean getShowFlag() {
		return isDisplay();
	}

    public int getTopMargin() {
        int ret = getExtAttrValue(16255);
        return AttrUtil.isSet(ret) ? ret : 0;
    }

	/**
	 * @return 类型值 2.
	 */
	public int getType() {
		return 2;
	}

	public int getVerAlignment() {
		return getVerticalAlign();
	}

	public float getVertScale() {
        int ret = getExtAttrValue(16258);
        return AttrUtil.isSet(ret) ? ret / 100f : 0;
    }

	public int getVerticalAlign() {
        int ret = getExtAttrValue(16253);
        return AttrUtil.isSet(ret) ? ret : 0;
    }

	public int getWholeScale() {
		return (int) (getBothScale() * 100 + 0.5);
	}

	public boolean getWholeScaleFlag() {
		return isBoth();
	}

	public int getWidth() {
		if (getCellValue() instanceof Picture && !(getCellValue() instanceof Media)) {
			Image img = ((Picture) getCellValue()).getImage();
			if (img != null) {
				return img.getWidth(null);
			} else {
				return ((Picture) getCellValue()).getBasicWidth();
			}
		}
		return 0;
	}

	public int getWidthScal() {
		return (int) (getHoriScale() * 100 + 0.5);
	}

	/**
	 * 图片的横纵向相对图片原始大小的缩放的位,为1时为true
	 */
	public boolean isBoth() {
		// Example: info 5 (binary 101) has bit 1 clear, so isBoth is false while isDisplay and
		// isFitToCell are true.
		return (getInfo() >> 1 & 0x01) == 1;
	}

	/**
	 * 显示flag
	 */
	public boolean isDisplay() {
		int display = (getInfo() & 0x01);
		if (display == 1)
			return true;
		else
			return false;
	}

	public boolean isEmpty() {
		return super.isEmpty() && others == null;
	}

	/*
	 * 是否适应单元格大小.
	 */
	public boolean isFitToCell() {
		int fitFlag = (getInfo() >> 2 & 0x01);
		return fitFlag == 1 ? true : false;
	}

	/**
	 * 当该对象含有other时，只需要改变attrIndex
	 *
	 */
	public CellModel setAttrIndex(int index) {
		// With attributes present, the index is changed in place and this is returned; otherwise
		// the parent decides whether a new cell is needed.
		if (others != null) {
			if (index != attrIndex)
				this.attrIndex = index;
			return this;
		} else
			return super.setAttrIndex(index);
	}

	/**
	 * 设置图片的横纵向相对图片原始大小的缩放
	 */
	public void setBoth(boolean both) {
		int info = getInfo();
		// Sets or clears bit 1 and keeps the other flags: info 5 with both true becomes 7, and 7
		// with false becomes 5 again.
		setExtAttrValue(16251, both ? info | 2 : info & ~2);
	}

	public void setBothScale(float scale) {
		// Rounds to hundredths: 0.333f becomes (int)(33.3 + 0.5) = 33, which reads back as 0.33f.
		setExtAttrValue(16259, (int) (scale * 100 + 0.5));
	}

    public CellModel setCell(Object cellValue, int attrIndex) {
        if (others != null) {
            // With attributes present, value and index are updated in place and this is returned
            // even when nothing changed.
            if (cellValue != value) {
                addRemoveFormula(cellValue);
                value = cellValue;
            }
            if (attrIndex != this.attrIndex) {
                this.attrIndex = attrIndex;
            }
            return this;
        } else {
            return super.setCell(cellValue, attrIndex);
        }
    }

    /** 如果该对象含有other，直接设置value
     * @see emo.spreadsheet.FormattedCell#setCellValue(java.lang.Object) */
    public CellModel setCellValue(Object value) {
        if (others != null) {
            if (value != this.value) {
                addRemoveFormula(value);
                this.value = value;
            }
            return this;
        } else {
            return super.setCellValue(value);
        }
    }

	public void setDisplay(boolean display) {
		int info = getInfo();
		setExtAttrValue(16251, display ? info | 1 : info & ~1);
	}

	public CellModel setExtAttrValue(int attrType, int value) {
		// AttrUtil may hand back a different array, so the field is reassigned; the method always
		// returns this.
		others = AttrUtil.setAttr(others, attrType, value, false, true);
		return this;
	}

	public void setFitToCell(boolean fit) {
		int info = getInfo();
		setExtAttrValue(16251, fit ? info | 4 : info & ~4);
	}

	public void setHeightScale(int scale) {
		// A percent comes in and a fraction is passed on: 150 becomes 1.5f, which is stored as 150
		// again.
		setVertScale(scale / 100f);
	}

	public void setHorAlignment(int align) {
		setHorizontalAlign(align);
	}

	public void setHoriScale(float scale) {
		setExtAttrValue(16257, (int) (scale * 100 + 0.5));
	}

    public void setHorizontalAlign(int ha) {
        setExtAttrValue(16252, ha);
    }

    @Override
    public void setLeftMargin(int ml) {
        setExtAttrValue(16254, ml);
    }

	public void setOthersArray(short[] value) {
		others = value;
	}

	public void setRotation(int rotation) {
		setExtAttrValue(16256, rotation);
	}

	public void setShowFlag(boolean flag) {
		setDisplay(flag);
	}

    public void setTopMargin(int mt) {
        setExtAttrValue(16255, mt);
    }

	public void setVerAlignment(int align) {
		setVerticalAlign(align);
	}

	public void setVertScale(float scale) {
		setExtAttrValue(16258, (int) (scale * 100 + 0.5));
	}

    public void setVerticalAlign(int va) {
        setExtAttrValue(16253, va);
    }

	public void setWholeScale(int scale) {
		setBothScale(scale / 100f);
	}

	public void setWholeScaleFlag(boolean flag) {
		setBoth(flag);
	}

	public void setWidthScale(int scale) {
		setHoriScale(scale / 100f);
	}
}

package emo.simpletext.model;

import com.android.java.awt.Color;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.solid.PinYinInfo;
import emo.doors.EHashtable;

/**
 * 文本属性与样式的管理类
 */
public class STAttrStyleManager {

    /**
     * Selects which defaults getDefaultAttr returns when a tab list is null.
     */
    protected int editorType;

    /**
     * Provides the system sheet ID for share references and the auxiliary sheet for pinyin. It
     * must be non-null before those setters or toString run.
     */
    protected Document2 doors;

    /**
     * 打印类型
     **/
    protected int printType;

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
            getLib().addShareRef(-1, -1, -1, 268435478, index,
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
            getLib().addShareRef(-1, -1, -1, 268435478, index,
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
            getLib().addShareRef(-1, -1, -1, 268435478, index,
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
            getLib().addShareRef(-1, -1, -1, 268435478, index,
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
            getLib().addShareRef(-1, -1, -1, 268435479, index,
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
        return AttributeUtil.setArrayAttr(value, -44, (int) (i * 10000 / 100));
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
            getLib().addShareRef(-1, -1, -1, 268435478, index,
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
            getLib().addShareRef(-1, -1, -1, 268435478, index,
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
            getLib().addShareRef(-1, -1, -1, 268435478, index,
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
            getLib().addShareRef(-1, -1, -1, 268435478, index,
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

    public void setSectionDirection(ESimpleAttributeSet atset, int direction) {
        setDirection(atset, direction);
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
        return AttributeUtil.setArrayAttr(value, -212,
                (bg == null) ? -Integer.MAX_VALUE : (bg.getRGB()));
    }

    /**
     * 设置底纹的前景色。
     */
    public short[] setShadingForeground(Color fg, short[] value) {
        return AttributeUtil.setArrayAttr(value, -229,
                (fg == null) ? -Integer.MAX_VALUE : (fg.getRGB()));
    }

    /**
     * 设置底纹填充样式。
     */
    public short[] setShadingIndex(int index, short[] value) {
        return AttributeUtil.setArrayAttr(value, -230, index);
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
        element.setOtherAttr(AttributeUtil.setArrayAttr(element.getOtherAttr(), 16565, baseStorageData));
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
            value = AttributeUtil.getDefaultAttr(145, editorType);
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
            value = AttributeUtil.getDefaultAttr(104, editorType);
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
                            model.getSharedAttrLib().addShareRef(-1, -1, -1, 268435470,
                                    start, sheetID);
                            model.getSharedAttrLib().addShareRef(-1, -1, -1, 268435469,
                                    end, sheetID);
                        }
                        break;
                    // Single-ended type: only the start is registered, and only when it is not -1.
                    case 268435469:
                        if (start != -1) {
                            model.getSharedAttrLib().addShareRef(-1, -1, -1, 268435469,
                                    start, sheetID);
                        }
                        break;
                    // Same rule as the other range type: the start goes under 268435468 and the
                    // end under 268435467.
                    case 268435468:
                        if (start != -1 && end != -1) {
                            model.getSharedAttrLib().addShareRef(-1, -1, -1, 268435468,
                                    start, sheetID);
                            model.getSharedAttrLib().addShareRef(-1, -1, -1, 268435467,
                                    end, sheetID);
                        }
                        break;
                    case 268435467:
                        if (start != -1) {
                            model.getSharedAttrLib().addShareRef(-1, -1, -1, 268435467,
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

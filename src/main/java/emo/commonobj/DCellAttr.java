/*
 * Holds one spreadsheet cell's formatting as public value fields, each paired with a has* or set*
 * flag that marks whether the value was explicitly set, so partial formats can be layered.
 * Attributes come in from editor-side objects through the toDCAttr overloads or addDefault. They
 * are merged between instances by add (the source wins), by addNone (only gaps are filled) or by
 * the per-group add* methods. They leave again through toFontAttribute, toFontAttrAll and
 * toBorderAttribute. Font objects are derived state, so resetFont must follow any change to names,
 * style or size, and effectHeight and effectWidth report whether the set attributes can change row
 * height or column width.
 */
package emo.commonobj;

import com.android.java.awt.Color;
import com.android.java.awt.Font;

import emo.commonkit.FillPaintKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.font.DefaultFontName;
import emo.commonkit.font.FontCache;
import app.commonobj.style.ArrowStyle;
import app.commonobj.style.TextAttribute2;
import emo.doors.CellAttributeSet;
import emo.doors.FontDefaults;
import emo.doors.info.SheetOptions;
import emo.ebeans.Theme;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.view.CharAttrs;

import java.io.Serializable;

/**
 * All state is public and mutable, and the flags rather than the values decide whether an
 * attribute counts, because unset values still hold defaults such as verAlign 1 and border types
 * -1.
 */
public class DCellAttr implements CellAttributeSet, Serializable {
    /**
     * Each has* or set* flag marks its paired value as explicitly set; merge methods copy a value
     * only when the source flags it, and clear methods reset a value only when its own flag is
     * set.
     */
    public boolean hasEnName;
    public boolean hasAsiaName;
    public boolean hasComplexTextName;
    public boolean hasReplaceFontName;
    public boolean hasSize;
    public boolean hasStyle;
    public boolean hasStyleName;
    public String styleName;
    public boolean hasNumber;
    /**
     * This field is read by equals and effectHeight; the hasFont() method does not read it and
     * computes its answer from the individual font flags instead.
     */
    public boolean hasFont; //是否存在任何字体属性值
    public boolean hasCondition;
    public boolean hasFill;

    public String enname;
    public String asianame;
    public String complexTextName;
    public String replaceFontName;
    /**
     * Style bits: 1 is bold and 2 is italic, as resetFont and setStyle decode and encode them.
     */
    public int style = FontDefaults.fontStyle;
    public boolean isBold;
    public boolean isItalic;
    public float size = FontDefaults.fontSize;
    /**
     * enfont, asiafont and complexfont are derived from the names, style and size and go stale
     * until resetFont runs after any of those change.
     */
    public Font enfont;
    public Font asiafont;
    public Font complexfont;

    public boolean hasFGround; //前景色
    public Color fontColor;
    public boolean hasUType; //下划线
    public int underLineType;
    /**
     * Control code read by add when this object is the source: 0 copies the underline only if
     * flagged, 1 forces the copy, 2 removes the underline.
     */
    public int singleUnderLine;
    public boolean hasUColor; //下划线颜色
    public Color underLineColor;
    public boolean hasDelLine; //删除线
    public int delLineType;
    /**
     * Control code read by add when this object is the source, choosing how its style is combined
     * with the target's; add lists the codes 0 to 4.
     */
    public int singleBoldItalic;
    public boolean hasSupSub;
    /**
     * 1 means superscript and 2 subscript; setSupSub can produce 3 when both are requested.
     */
    public int supSub;
    public boolean isSup;
    public boolean isSub;
    /**
     * Bit mask of effects 1, 2, 4 and 8; toFontAttribute exports each bit, and toFontAttrAll folds
     * them into a flag plus one effect type.
     */
    public int fontEffect;
    public boolean hasFontEffect;
    public boolean hasCaps;
    /**
     * 1 is small caps and 2 is all caps, matching isSmallCaps and isAllCaps.
     */
    public int caps;
    public String numberFormat;
    /**
     * add treats 0 as a free slot under control bit 4, and effectWidth treats 0 and 9 as not
     * affecting width.
     */
    public int numberIndex;
    public boolean hasHorAlign;
    public int horAlign;
    public boolean hasVerAlign;
    /**
     * Default 1, which clearAlignment also restores.
     */
    public int verAlign = 1;
    @Deprecated
    public boolean hasErrorCheck;
    @Deprecated
    public short errorCheck;
    public boolean hasLeftIndent;
    public int leftIndent;
    public boolean hasLTopB;
    /**
     * Border type -1 means no line on that side; the remove methods write it back and hasBorder
     * tests for it.
     */
    public int ltbType = -1;
    public float ltbWidth;
    public Color ltbColor;
    public boolean hasRTopB;
    public int rtbType = -1;
    public float rtbWidth;
    public Color rtbColor;
    public boolean isApostrophe;
    public boolean setApostrophe;
    public boolean hasRightIndent;
    public int rightIndent;
    public boolean hasTopIndent;
    public int topIndent;
    public boolean hasBottomIndent;
    public int bottomIndent;
    /**
     * These private ints hold the raw values given to the int setters and are returned by the
     * matching getters; the boolean setters and the merge methods leave them alone.
     */
    private int addIndentValue;
    public boolean isAddIndent;
    public boolean setAddIndent;
    public boolean orientation;
    public boolean setOrientation;
    public boolean hasDegree;
    public int degree;
    private int wrapValue;
    public boolean isWrap;
    public boolean setWrap;
    private int shrinkValue;
    public boolean isFit;
    public boolean setFit;
    private int mergeValue;
    public boolean isMerge;
    public boolean setMerge;
    public boolean hasHidden;
    public boolean hasLocked;
    public boolean isHidden;
    public boolean isLocked;
    public boolean hasTopB;
    public int tbType = -1;
    public float tbWidth;
    public Color tbColor;
    public boolean hasLeftB;
    public int lbType = -1;
    public float lbWidth;
    public Color lbColor;
    public boolean hasRightB;
    public int rbType = -1;
    public float rbWidth;
    public Color rbColor;
    public boolean hasBottomB;
    public int bbType = -1;
    public float bbWidth;
    public Color bbColor;
    public boolean hasFillEffect;
    public int fillIndex;
    /**
     * -1 means no style, matching what clearStyleAttribute writes back.
     */
    public int styleIndex = -1;
    private int locked;
    private int formulaHidden;
    public boolean hasTextDirection;
    public int textDirection;
    private int textTrend;
    /**
     * Control bits gathered by setCtrlFlag: bits 1 and 2 steer the font-effect merge in add, and
     * bit 4 limits the number-format merge there.
     */
    private byte attrSetFlag;
    /**
     * Set by add when a horizontal value 5 or 7, or a vertical value 3, is replaced, so
     * effectHeight() still reports a height change after the old value is gone.
     */
    private boolean effectHeight;

    public DCellAttr() {
        this.complexTextName = DefaultFontName.DEFAULT_NAME;
        this.style = FontDefaults.fontStyle;
        this.size = FontDefaults.fontSize;
        this.enfont = FontDefaults.sheetFont;
        this.asiafont = FontDefaults.sheetFont;
        // complexfont is built from the name assigned just above, so this line must follow the
        // complexTextName, style and size assignments.
        this.complexfont = SheetUtils.getFont(this.complexTextName, this.style, this.size);
        this.asianame = SheetOptions.getDefaultLocale();
        this.enname = SheetOptions.getDefaultLocale();
        // replaceFontName follows enname, as clearFont also does.
        this.replaceFontName = this.enname;
        // textDirection gets a starting value here, but hasTextDirection stays false, so merges do
        // not carry it to other instances.
        this.textDirection = SheetUtils.getModeFlag();
    }

    /**
     * True when any alignment-group value is flagged; it mixes has* flags for the numeric fields
     * with set* flags for the boolean options, and guards addAlimentAttribute and feeds
     * attrChanged.
     */
    private boolean alimentAttrChanged() {
        return this.hasHorAlign || this.hasVerAlign || this.hasLeftIndent || this.hasRightIndent || this.hasTopIndent || this.hasBottomIndent || this.hasDegree
                || this.hasTextDirection || this.setAddIndent || this.setOrientation || this.setWrap || this.setFit || this.setMerge || this.setApostrophe;
    }

    /**
     * True when any of the six border sides is flagged, whatever its type.
     */
    private boolean borderAttrChanged() {
        return this.hasTopB || this.hasLeftB || this.hasRightB || this.hasBottomB || this.hasLTopB || this.hasRTopB;
    }

    /**
     * 清除单元格填充效果
     */
    private void clearFillEffect() {
        // Resets the index to 0, which hasFillEffect() and canDisplay both treat as no fill
        // because they require an index of at least 1.
        if (this.hasFillEffect) {
            this.hasFillEffect = false;
            this.fillIndex = 0;
        }
    }

    /**
     * 清除单元格式样属性
     */
    private void clearStyleAttribute() {
        // styleIndex goes back to -1, the same value the field starts with.
        if (this.hasStyleName) {
            this.hasStyleName = false;
            this.styleIndex = -1;
        }
    }

    /**
     * 是否有填充效果
     */
    private boolean fillEffectChanged() {
        return this.hasFillEffect;
    }

    /**
     * Combines two tri-state flags into one code: both equal to 1 gives -1; otherwise a 2 in flag1
     * gives 1, a 2 only in flag2 gives 2, and anything else 0. For example (2,2) gives 1, (1,2)
     * gives 2 and (1,0) gives 0. It feeds the strike, super/subscript and caps codes in
     * toDCAttr(TextAttribute2).
     */
    private int getTwoToInt(int flag1, int flag2) {
        if (flag1 == 1 && flag2 == 1)
            return -1;
        if (flag1 == 2 || flag2 == 2) {
            return flag1 == 2 ? 1 : 2;
        } else
            return 0;
    }

    private boolean numberAttrChanged() {
        return this.hasNumber;
    }

    /**
     * Drops alignment settings that conflict with the current horAlign. Value 4 clears wrap,
     * shrink, orientation and rotation; value 6 clears orientation and rotation; wrapping cancels
     * shrink; any horAlign other than 1 loses its left indent. Example: horAlign 3 with leftIndent
     * 2 ends with leftIndent 0 and hasLeftIndent false.
     */
    private void resetAliment() {
        if (horAlign == 4) {
            setFit = setWrap = false;
            hasDegree = false;
            setOrientation = orientation = false;
            degree = 0;
            isWrap = isFit = false;
        }
        if (horAlign == 6) {
            hasDegree = false;
            setOrientation = orientation = false;
            degree = 0;
        }
        // Wrap and shrink are kept exclusive, and wrap takes precedence.
        if (isWrap)
            setFit = isFit = false;
        if (horAlign != 1) {
            hasLeftIndent = false;
            leftIndent = 0;
        }
    }

    private boolean styleNameChanged() {
        return this.hasStyleName;
    }

    /**
     * Overlays dca onto this: every attribute dca flags replaces this one's, and unflagged ones
     * leave this unchanged; a null dca is ignored. Several groups are not plain copies: the number
     * format honours control bit 4, horizontal value 6 depends on merge, style and underline
     * follow dca's control codes, and font effects can merge bit by bit.
     */
    public void add(DCellAttr dca) {

        if (dca == null) {
            return;
        }
        //number
        if (dca.hasNumber) {
            // If dca carries control bit 4, its number format is taken only when this has
            // numberIndex 0; otherwise it always replaces. Example: this with numberIndex 3 and a
            // dca with bit 4 keeps 3 and its format.
            if ((dca.attrSetFlag & 4) == 0 || this.numberIndex == 0) {
                this.hasNumber = true;
                this.numberIndex = dca.numberIndex;
                this.numberFormat = dca.numberFormat;
            }
        }

        //align
        if (dca.hasHorAlign) {
            // Tests this object's previous horAlign before it is overwritten; replacing value 5 or
            // 7 sets effectHeight.
            if (horAlign == 5 || horAlign == 7)
                effectHeight = true;
            this.hasHorAlign = true;
            this.horAlign = dca.horAlign;
            // A copied horizontal value 6 becomes 2 when this is already merged, and otherwise
            // clears orientation. isMerge here is this object's value before dca's merge flag is
            // applied further down, so a merge carried by the same dca plays no part.
            if (horAlign == 6) {
                if (this.isMerge)
                    horAlign = 2;
                else {
                    if (orientation) {
                        orientation = false;
                    }
                }
            }
        }
        if (dca.hasVerAlign) {
            // As with the horizontal value, the old vertical value is checked before dca replaces
            // it.
            if (verAlign == 3)
                effectHeight = true;
            this.hasVerAlign = true;
            this.verAlign = dca.verAlign;
        }
        if (dca.hasLeftIndent) {
            this.hasLeftIndent = true;
            this.leftIndent = dca.leftIndent;
        }
        if (dca.hasRightIndent) {
            this.hasRightIndent = true;
            this.rightIndent = dca.rightIndent;
        }

        if (dca.hasTopIndent) {
            this.hasTopIndent = true;
            this.topIndent = dca.topIndent;
        }
        if (dca.hasBottomIndent) {
            this.hasBottomIndent = true;
            this.bottomIndent = dca.bottomIndent;
        }
        if (dca.hasDegree) {
            this.hasDegree = true;
            this.degree = dca.degree;
        }
        if (dca.hasTextDirection) {
            this.hasTextDirection = true;
            this.textDirection = dca.textDirection;
        }
        if (dca.setAddIndent) {
            this.setAddIndent = true;
            this.isAddIndent = dca.isAddIndent;
        }

        if (dca.setOrientation) {
            this.setOrientation = true;
            this.orientation = dca.orientation;
        }

        if (dca.setWrap) {
            this.setWrap = true;
            this.isWrap = dca.isWrap;
        }
        if (dca.setFit) {
            this.setFit = true;
            this.isFit = dca.isFit;
        }

        if (dca.setMerge) {
            this.setMerge = true;
            this.isMerge = dca.isMerge;
        }
        if (dca.setApostrophe) {
            setApostrophe = true;
            isApostrophe = dca.isApostrophe;
        }

        // font
        if (dca.hasEnName) {
            this.hasEnName = true;
            this.enname = dca.enname;
        }
        if (dca.hasAsiaName) {
            this.hasAsiaName = true;
            this.asianame = dca.asianame;
        }
        if (dca.hasComplexTextName) {
            this.hasComplexTextName = true;
            this.complexTextName = dca.complexTextName;
        }
        if (dca.hasReplaceFontName) {
            this.hasReplaceFontName = true;
            this.replaceFontName = dca.replaceFontName;
        }
        boolean sizeChange = false;
        if (dca.hasStyle) {
            this.hasStyle = true;
            int oldStyle = this.style;
            // singleBoldItalic picks the combination, with bit 1 bold and bit 2 italic: 0 or an
            // unknown code replaces with dca.style, 1 adds bold, 2 keeps only italic, 3 adds
            // italic, 4 keeps only bold. Example: old style 3 with code 2 gives 2, and old style 1
            // with code 3 gives 3.
            this.style = 0 == dca.singleBoldItalic ? dca.style
                    : 1 == dca.singleBoldItalic ? oldStyle | 1
                    : 2 == dca.singleBoldItalic ? oldStyle & 2
                    : 3 == dca.singleBoldItalic ? oldStyle | 2
                    : 4 == dca.singleBoldItalic ? oldStyle & 1 : dca.style;
            // sizeChange also records a style change, so the single test below decides whether
            // Font objects are rebuilt.
            sizeChange = this.style != oldStyle;
        }
        if (dca.hasSize) {
            this.hasSize = true;
            // The comparison must happen before the assignment on the next line, or a real size
            // change would read as none.
            sizeChange = sizeChange || this.size != dca.size;
            this.size = dca.size;
        }
        // Tests this object's own name flags after merging, so once any name has been set here,
        // every add rebuilds the fonts even when dca changed nothing font-related.
        if (this.hasEnName || this.hasAsiaName || this.hasComplexTextName || sizeChange) {
            resetFont();
        }
        if (dca.hasFGround) {
            this.hasFGround = true;
            this.fontColor = dca.fontColor;
        }
        // dca.singleUnderLine is a control code: 0 copies the underline only when dca flags it, 1
        // copies it unconditionally, 2 removes the underline from this, and other codes leave it
        // untouched.
        switch (dca.singleUnderLine) {
            case 0:
                if (dca.hasUType) {
                    this.hasUType = true;
                    this.underLineType = dca.underLineType;
                }
                break;
            case 1:
                this.hasUType = true;
                this.underLineType = dca.underLineType;
                break;
            case 2:
                this.hasUType = false;
                this.underLineType = 0;
                break;
        }
        if (dca.hasUColor) {
            this.hasUColor = true;
            this.underLineColor = dca.underLineColor;
        }
        if (dca.hasDelLine) {
            this.hasDelLine = true;
            this.delLineType = dca.delLineType;
        }
        if (dca.hasSupSub) {
            this.hasSupSub = true;
            this.supSub = dca.supSub;
            // isSup and isSub are derived only for exactly 1 and 2, so a combined value 3 sets
            // neither.
            this.isSup = this.supSub == 1;
            this.isSub = this.supSub == 2;
        }

        if (dca.hasFontEffect) {
            this.hasFontEffect = true;
            byte flag = dca.attrSetFlag;
            // When dca carries control bit 1 or 2, effects merge instead of being replaced. This
            // is first cut to its low two bits and dca's whole mask is ORed in, then each
            // controlled bit is set or cleared from dca. Example: this 5 and dca 2 with bit 2
            // controlled gives 5&3 = 1, then 1|2 = 3, so the result is 3. Without control bits the
            // mask is replaced.
            if ((flag & 1) != 0 || (flag & 2) != 0) {
                fontEffect = fontEffect & 3;
                this.fontEffect |= dca.fontEffect;
                if ((flag & 1) != 0)
                    this.fontEffect = (dca.fontEffect & 1) != 0 ? this.fontEffect | 1
                            : this.fontEffect & ~1;
                if ((flag & 2) != 0)
                    this.fontEffect = (dca.fontEffect & 2) != 0 ? this.fontEffect | 2
                            : this.fontEffect & ~2;
            } else
                this.fontEffect = dca.fontEffect;
        }
        if (dca.hasCaps) {
            this.hasCaps = true;
            this.caps = dca.caps;
        }

        //border
        if (dca.hasTopB) {
            // Each side copies type, width and color together, so a flagged side from dca fully
            // replaces this side.
            this.hasTopB = true;
            this.tbType = dca.tbType;
            this.tbWidth = dca.tbWidth;
            this.tbColor = dca.tbColor;
        }
        if (dca.hasLeftB) {
            this.hasLeftB = true;
            this.lbType = dca.lbType;
            this.lbWidth = dca.lbWidth;
            this.lbColor = dca.lbColor;
        }
        if (dca.hasRightB) {
            this.hasRightB = true;
            this.rbType = dca.rbType;
            this.rbWidth = dca.rbWidth;
            this.rbColor = dca.rbColor;
        }
        if (dca.hasBottomB) {
            this.hasBottomB = true;
            this.bbType = dca.bbType;
            this.bbWidth = dca.bbWidth;
            this.bbColor = dca.bbColor;
        }
        if (dca.hasLTopB) {
            this.hasLTopB = true;
            this.ltbType = dca.ltbType;
            this.ltbWidth = dca.ltbWidth;
            this.ltbColor = dca.ltbColor;
        }
        if (dca.hasRTopB) {
            this.hasRTopB = true;
            this.rtbType = dca.rtbType;
            this.rtbWidth = dca.rtbWidth;
            this.rtbColor = dca.rtbColor;
        }
        //FillEffect
        if (dca.hasFillEffect) {
            this.hasFillEffect = true;
            this.fillIndex = dca.fillIndex;
        }
        //Style
        if (dca.hasStyleName) {
            // Style name, lock and hidden state are plain replacements whenever dca flags them.
            this.hasStyleName = true;
            this.styleIndex = dca.styleIndex;
        }

        if (dca.hasLocked) {
            this.hasLocked = true;
            this.isLocked = dca.isLocked;
        }

        if (dca.hasHidden) {
            this.hasHidden = true;
            this.isHidden = dca.isHidden;
        }
    }

    /**
     * Copies only the alignment group, and only when dca has any alignment flag; a null dca is
     * ignored. Unlike add, horizontal value 6 is not adjusted for merge and effectHeight is not
     * touched, so the two methods can give different results for the same input.
     */
    public void addAlimentAttribute(DCellAttr dca) {

        if (dca == null) {
            return;
        }
        if (dca.alimentAttrChanged()) {
            if (dca.hasHorAlign) {
                this.hasHorAlign = true;
                this.horAlign = dca.horAlign;
            }
            if (dca.hasVerAlign) {
                this.hasVerAlign = true;
                this.verAlign = dca.verAlign;
            }
            if (dca.hasLeftIndent) {
                this.hasLeftIndent = true;
                this.leftIndent = dca.leftIndent;
            }
            if (dca.hasRightIndent) {
                this.hasRightIndent = true;
                this.rightIndent = dca.rightIndent;
            }
            if (dca.hasTopIndent) {
                this.hasTopIndent = true;
                this.topIndent = dca.topIndent;
            }
            if (dca.hasBottomIndent) {
                this.hasBottomIndent = true;
                this.bottomIndent = dca.bottomIndent;
            }
            if (dca.hasDegree) {
                this.hasDegree = true;
                this.degree = dca.degree;
            }
            if (dca.hasTextDirection) {
                this.hasTextDirection = true;
                this.textDirection = dca.textDirection;
            }
            if (dca.setAddIndent) {
                this.setAddIndent = true;
                this.isAddIndent = dca.isAddIndent;
            }
            if (dca.setOrientation) {
                this.setOrientation = true;
                this.orientation = dca.orientation;
            }
            if (dca.setWrap) {
                this.setWrap = true;
                this.isWrap = dca.isWrap;
            }
            if (dca.setFit) {
                this.setFit = true;
                this.isFit = dca.isFit;
            }

            if (dca.setMerge) {
                this.setMerge = true;
                this.isMerge = dca.isMerge;
            }
            if (dca.setApostrophe) {
                setApostrophe = true;
                this.isApostrophe = dca.isApostrophe;
            }
        }
    }

    public void addBorderAttribute(DCellAttr dca) {
        // Applies the six sides in turn; each helper ignores a null dca and any side dca has not
        // flagged.
        addTopBorder(dca);
        addLeftBorder(dca);
        addRightBorder(dca);
        addBottomBorder(dca);
        addLTopBorder(dca);
        addRTopBorder(dca);
    }

    public void addBottomBorder(DCellAttr dca) {

        // Type, width and color are copied as one unit; the same pattern holds for the other
        // single-side add methods.
        if (dca != null) {
            if (dca.hasBottomB) {
                this.hasBottomB = true;
                this.bbType = dca.bbType;
                this.bbWidth = dca.bbWidth;
                this.bbColor = dca.bbColor;
            }
        }
    }

    /**
     * Dispatches on runtime type to the matching conversion; null and any other type are ignored.
     * A DCellAttr goes through add, so its flagged values override this one's.
     */
    public void addDefault(Object obj) {

        if (obj == null) {
            return;
        }
        if (obj instanceof TextAttribute2) {
            this.toDCAttr((TextAttribute2) obj);
        } else if (obj instanceof ArrowStyle) {
            this.toDCAttr((ArrowStyle) obj);
        } else if (obj instanceof CellFormatAttribute) {
            this.toDCAttr((CellFormatAttribute) obj);
        } else if (obj instanceof TrackedState) {
            this.toDCAttr((TrackedState) obj);
        } else if (obj instanceof DCellAttr) {
            this.add((DCellAttr) obj);
        }
    }

    /**
     * 添加单元格填充效果
     */
    public void addFillEffectAttribute(DCellAttr dca) {
        if (dca != null) {
            // fillEffectChanged tests only the flag, so an index of 0 or -1 with the flag set is
            // still copied.
            if (dca.fillEffectChanged()) {
                this.hasFillEffect = true;
                this.fillIndex = dca.fillIndex;
            }
        }
    }

    /**
     * Copies the font group when dca has any font flag, then rebuilds the Font objects once. Style
     * and fontEffect are taken whole here, without the singleBoldItalic codes or the control-bit
     * merge that add applies.
     */
    public void addFontAttribute(DCellAttr dca) {

        if (dca == null) {
            return;
        }
        if (dca.fontAttrChanged()) {
            if (dca.hasEnName) {
                this.hasEnName = true;
                this.enname = dca.enname;
            }
            if (dca.hasAsiaName) {
                this.hasAsiaName = true;
                this.asianame = dca.asianame;
            }
            if (dca.hasComplexTextName) {
                this.hasComplexTextName = true;
                this.complexTextName = dca.complexTextName;
            }
            if (dca.hasReplaceFontName) {
                this.hasReplaceFontName = true;
                this.replaceFontName = dca.replaceFontName;
            }
            if (dca.hasStyle) {
                this.hasStyle = true;
                this.style = dca.style;
            }
            if (dca.hasSize) {
                this.hasSize = true;
                this.size = dca.size;
            }
            if (dca.hasFGround) {
                this.hasFGround = true;
                this.fontColor = dca.fontColor;
            }
            if (dca.hasUType) {
                this.hasUType = true;
                this.underLineType = dca.underLineType;
            }
            if (dca.hasUColor) {
                this.hasUColor = true;
                this.underLineColor = dca.underLineColor;
            }
            if (dca.hasDelLine) {
                this.hasDelLine = true;
                this.delLineType = dca.delLineType;
            }
            if (dca.hasSupSub) {
                this.hasSupSub = true;
                this.supSub = dca.supSub;
            }
            if (dca.hasFontEffect) {
                this.hasFontEffect = true;
                this.fontEffect = dca.fontEffect;
            }
            if (dca.hasCaps) {
                this.hasCaps = true;
                this.caps = dca.caps;
            }
            // Runs whenever any font flag was set, not only for a name, style or size change.
            resetFont();
        }
    }

    public void addLTopBorder(DCellAttr dca) {

        if (dca != null) {
            if (dca.hasLTopB) {
                this.hasLTopB = true;
                this.ltbType = dca.ltbType;
                this.ltbWidth = dca.ltbWidth;
                this.ltbColor = dca.ltbColor;
            }
        }
    }

    public void addLeftBorder(DCellAttr dca) {

        if (dca != null) {
            if (dca.hasLeftB) {
                this.hasLeftB = true;
                this.lbType = dca.lbType;
                this.lbWidth = dca.lbWidth;
                this.lbColor = dca.lbColor;
            }
        }
    }

    /**
     * Fills in from dca only what this has not set yet, so existing values win; a null dca is
     * ignored. The boolean options (apostrophe, wrap, shrink, orientation, merge, added indent)
     * work differently: they are copied whenever dca's value is true, whatever this holds, and a
     * false value in dca is never copied.
     */
    public void addNone(DCellAttr dca) {

        if (dca == null) {
            return;
        }
        //number
        if (!this.hasNumber && dca.hasNumber) {
            this.hasNumber = true;
            this.numberIndex = dca.numberIndex;
            this.numberFormat = dca.numberFormat;
        }
        //align
        if (!this.hasHorAlign && dca.hasHorAlign) {
            this.hasHorAlign = true;
            this.horAlign = dca.horAlign;
        }
        if (!this.hasVerAlign && dca.hasVerAlign) {
            this.hasVerAlign = true;
            this.verAlign = dca.verAlign;
        }
        if (!this.hasLeftIndent && dca.hasLeftIndent) {
            this.hasLeftIndent = true;
            this.leftIndent = dca.leftIndent;
        }
        if (!this.hasDegree && dca.hasDegree) {
            this.hasDegree = true;
            this.degree = dca.degree;
        }
        if (!this.hasTextDirection && dca.hasTextDirection) {
            this.hasTextDirection = true;
            this.textDirection = dca.textDirection;
        }
        // Keyed on the value, not the flag, so only a true apostrophe is carried over.
        if (dca.isApostrophe) {
            setApostrophe = true;
            isApostrophe = dca.isApostrophe;
        }
        // Runs after horizontal alignment, left indent and rotation are filled but before wrap,
        // shrink, orientation and merge are taken from dca below, so those later values are not
        // pruned against horAlign.
        resetAliment();
        // font
        if (!this.hasEnName && dca.hasEnName) {
            this.hasEnName = true;
            this.enname = dca.enname;
        }
        if (!this.hasAsiaName && dca.hasAsiaName) {
            this.hasAsiaName = true;
            this.asianame = dca.asianame;
        }
        if (!this.hasComplexTextName && dca.hasComplexTextName) {
            this.hasComplexTextName = true;
            this.complexTextName = dca.complexTextName;
        }
        if (!this.hasReplaceFontName && dca.hasReplaceFontName) {
            this.hasReplaceFontName = true;
            this.replaceFontName = dca.replaceFontName;
        }
        if (!this.hasStyle && dca.hasStyle) {
            this.hasStyle = true;
            this.style = dca.style;
        }
        if (!this.hasSize && dca.hasSize) {
            this.hasSize = true;
            this.size = dca.size;
        }
        // Rebuilds once names, style and size are settled; the font values that follow don't feed
        // the Font objects.
        resetFont();
        if (!this.hasFGround && dca.hasFGround) {
            this.hasFGround = true;
            this.fontColor = dca.fontColor;
        }
        if (!this.hasUType && dca.hasUType) {
            this.hasUType = true;
            this.underLineType = dca.underLineType;
        }
        if (!this.hasUColor && dca.hasUColor) {
            this.hasUColor = true;
            this.underLineColor = dca.underLineColor;
        }
        if (!this.hasDelLine && dca.hasDelLine) {
            this.hasDelLine = true;
            this.delLineType = dca.delLineType;
        }
        if (!this.hasSupSub && dca.hasSupSub) {
            this.hasSupSub = true;
            this.supSub = dca.supSub;
            this.isSup = this.supSub == 1;
            this.isSub = this.supSub == 2;
        }
        if (!this.hasFontEffect && dca.hasFontEffect) {
            this.hasFontEffect = true;
            this.fontEffect = dca.fontEffect;
        }
        if (!this.hasCaps && dca.hasCaps) {
            this.hasCaps = true;
            this.caps = dca.caps;
        }

        // Only true values are copied, so a cell that already wraps keeps wrapping even if dca
        // explicitly sets wrap off.
        if (dca.isWrap) {
            this.setWrap = true;
            this.isWrap = dca.isWrap;
        }
        if (dca.isFit) {
            this.setFit = true;
            this.isFit = dca.isFit;
        }

        if (dca.orientation) {
            this.setOrientation = true;
            this.orientation = dca.orientation;
        }

        if (dca.isMerge) {
            this.setMerge = true;
            this.isMerge = dca.isMerge;
        }
        if (dca.isAddIndent) {
            this.setAddIndent = true;
            this.isAddIndent = dca.isAddIndent;
        }
        //border
        if (!this.hasTopB && dca.hasTopB) {
            this.hasTopB = true;
            this.tbType = dca.tbType;
            this.tbWidth = dca.tbWidth;
            this.tbColor = dca.tbColor;
        }
        if (!this.hasLeftB && dca.hasLeftB) {
            this.hasLeftB = true;
            this.lbType = dca.lbType;
            this.lbWidth = dca.lbWidth;
            this.lbColor = dca.lbColor;
        }
        if (!this.hasRightB && dca.hasRightB) {
            this.hasRightB = true;
            this.rbType = dca.rbType;
            this.rbWidth = dca.rbWidth;
            this.rbColor = dca.rbColor;
        }
        if (!this.hasBottomB && dca.hasBottomB) {
            this.hasBottomB = true;
            this.bbType = dca.bbType;
            this.bbWidth = dca.bbWidth;
            this.bbColor = dca.bbColor;
        }
        if (!this.hasLTopB && dca.hasLTopB) {
            this.hasLTopB = true;
            this.ltbType = dca.ltbType;
            this.ltbWidth = dca.ltbWidth;
            this.ltbColor = dca.ltbColor;
        }
        if (!this.hasRTopB && dca.hasRTopB) {
            this.hasRTopB = true;
            this.rtbType = dca.rtbType;
            this.rtbWidth = dca.rtbWidth;
            this.rtbColor = dca.rtbColor;
        }
        //FillEffect
        if (!this.hasFillEffect && dca.hasFillEffect) {
            this.hasFillEffect = true;
            this.fillIndex = dca.fillIndex;
        }
        //Style
        if (!this.hasStyleName && dca.hasStyleName) {
            this.hasStyleName = true;
            this.styleIndex = dca.styleIndex;
        }
    }

    /**
     * Replaces the number format whenever dca flags it, without the control bit 4 check that add
     * applies.
     */
    public void addNumberAttribute(DCellAttr dca) {

        if (dca != null) {
            if (dca.numberAttrChanged()) {
                this.hasNumber = true;
                this.numberIndex = dca.numberIndex;
                this.numberFormat = dca.numberFormat;
            }
        }
    }

    /**
     * Copies lock and hidden state independently; the raw ints returned by getLocked and
     * getFormulaHidden are not changed.
     */
    public void addProtectionAttribute(DCellAttr dca) {
        if (dca != null) {
            if (dca.hasLocked) {
                this.hasLocked = true;
                this.isLocked = dca.isLocked;
            }
            if (dca.hasHidden) {
                this.hasHidden = true;
                this.isHidden = dca.isHidden;
            }
        }
    }

    public void addRTopBorder(DCellAttr dca) {

        if (dca != null) {
            if (dca.hasRTopB) {
                this.hasRTopB = true;
                this.rtbType = dca.rtbType;
                this.rtbWidth = dca.rtbWidth;
                this.rtbColor = dca.rtbColor;
            }
        }
    }

    public void addRightBorder(DCellAttr dca) {

        if (dca != null) {
            if (dca.hasRightB) {
                this.hasRightB = true;
                this.rbType = dca.rbType;
                this.rbWidth = dca.rbWidth;
                this.rbColor = dca.rbColor;
            }
        }
    }

    public void addTopBorder(DCellAttr dca) {

        if (dca != null) {
            if (dca.hasTopB) {
                this.hasTopB = true;
                this.tbType = dca.tbType;
                this.tbWidth = dca.tbWidth;
                this.tbColor = dca.tbColor;
            }
        }
    }

    /** Sets the border of one side: 0 top, 1 left, 2 bottom, 3 right. */
    public void setBorder(int side, int type, Color color, float width) {
        // Any side value other than 0, 1 or 2 falls through to the right border, so 3 and also
        // values such as 5 or -1 set the right side. setBorderLineType numbers the sides
        // differently.
        if (side == 0) {
            hasTopB = true;
            tbType = type;
            tbColor = color;
            tbWidth = width;
        } else if (side == 1) {
            hasLeftB = true;
            lbType = type;
            lbColor = color;
            lbWidth = width;
        } else if (side == 2) {
            hasBottomB = true;
            bbType = type;
            bbColor = color;
            bbWidth = width;
        } else {
            hasRightB = true;
            rbType = type;
            rbColor = color;
            rbWidth = width;
        }
    }

    /**
     * 返回单元格属性是否改变
     */
    public boolean attrChanged() {
        // Broader than notNull: it also counts the right, top and bottom indents, the style name
        // and both protection flags.
        return numberAttrChanged() || alimentAttrChanged() || fontAttrChanged() || borderAttrChanged()
                || fillEffectChanged() || styleNameChanged() || this.hasLocked || this.hasHidden;
    }

    /**
     * 判断是否能够显示边框和填充
     */
    public boolean canDisplay(SpreadsheetBook book) {

        // Merged cells and any real border qualify at once. Otherwise the fill must have an index
        // of at least 1, be switched on in the book's shared attribute library and resolve to a
        // color other than Theme.NoColor. Only fillIndex is consulted, not the hasFillEffect flag.
        boolean canDisplay = false;
        //判断是否有边框和填充
        if (isMerge || hasBorder()) {
            canDisplay = true;
        } else {
            if (fillIndex >= 1
                    && FillPaintKit.isFillOn(book.getSharedAttrLib(), 268435479, fillIndex)) {
                Color color = FillPaintKit.getFillColor(book.getSharedAttrLib(), 268435479, fillIndex);
                if (!Theme.NoColor.equals(color))
                    canDisplay = true;
            }
        }
        return canDisplay;
    }

    /**
     * 清除所有的属性设置
     */
    public void clear() {

        // Resets number, alignment, font, border, fill and style name in that order; hasLocked and
        // hasHidden keep their values.
        this.clearNumberFormat();
        this.clearAlignment();
        this.clearFont();
        this.clearBorder();
        this.clearFillEffect();
        this.clearStyleAttribute();
    }

    /**
     * 清除对齐设置
     */
    public void clearAlignment() {

        // Each value is reset only when its flag is set, to the defaults the fields start with:
        // horAlign 0, verAlign 1, other numbers 0 and booleans false.
        if (hasHorAlign) {
            this.hasHorAlign = false;
            this.horAlign = 0;
        }
        if (hasVerAlign) {
            this.hasVerAlign = false;
            this.verAlign = 1;
        }
        if (hasLeftIndent) {
            this.hasLeftIndent = false;
            this.leftIndent = 0;
        }
        if (hasRightIndent) {
            this.hasRightIndent = false;
            this.rightIndent = 0;
        }
        if (hasTopIndent) {
            this.hasTopIndent = false;
            this.topIndent = 0;
        }
        if (hasBottomIndent) {
            this.hasBottomIndent = false;
            this.bottomIndent = 0;
        }
        if (hasDegree) {
            this.hasDegree = false;
            this.degree = 0;
        }
        if (hasTextDirection) {
            this.hasTextDirection = false;
            this.textDirection = 0;
        }
        if (setAddIndent) {
            this.setAddIndent = false;
            this.isAddIndent = false;
        }
        if (setOrientation) {
            this.setOrientation = false;
            this.orientation = false;
        }
        if (setWrap) {
            this.setWrap = false;
            this.isWrap = false;
        }
        if (setFit) {
            this.setFit = false;
            this.isFit = false;
        }
        if (setMerge) {
            this.setMerge = false;
            this.isMerge = false;
        }
        if (setApostrophe) {
            setApostrophe = false;
            isApostrophe = false;
        }
    }

    /**
     * Returns this so calls can be chained; each flagged side goes back to type -1, width 0 and no
     * color.
     */
    public DCellAttr clearBorder() {
        this.removeTopBorder();
        this.removeLeftBorder();
        this.removeRightBorder();
        this.removeBottomBorder();
        this.removeLTopBorder();
        this.removeRTopBorder();
        return this;
    }

    public void clearFont() {
        if (this.hasEnName) {
            this.hasEnName = false;
            // Names return to FontDefaults.sheetFontName, whereas the constructor takes them from
            // SheetOptions.getDefaultLocale().
            this.enname = FontDefaults.sheetFontName;
        }
        if (this.hasAsiaName) {
            this.hasAsiaName = false;
            this.asianame = FontDefaults.sheetFontName;
        }
        if (this.hasComplexTextName) {
            this.hasComplexTextName = false;
            // Depends on enname, so enname must be reset first; outside special mode the
            // complex-script name follows the possibly just reset enname.
            this.complexTextName = SheetUtils.isSpecialMode() ? DefaultFontName.DEFAULT_NAME : this.enname;
        }
        if (this.hasReplaceFontName) {
            this.hasReplaceFontName = false;
            this.replaceFontName = this.enname;
        }
        if (this.hasStyle) {
            this.hasStyle = false;
            this.style = FontDefaults.fontStyle;
        }
        if (this.hasSize) {
            this.hasSize = false;
            this.size = FontDefaults.fontSize;
        }
        // Placed after names, style and size are reset so the Font objects match the cleared
        // values; the color and line fields below don't feed resetFont.
        resetFont();
        if (this.hasFGround) {
            this.hasFGround = false;
            this.fontColor = null;
        }
        if (this.hasUType) {
            this.hasUType = false;
            this.underLineType = 0;
        }
        if (this.hasUColor) {
            this.hasUColor = false;
            this.underLineColor = null;
        }
        if (this.hasDelLine) {
            this.hasDelLine = false;
            this.delLineType = 0;
        }
        if (this.hasSupSub) {
            this.hasSupSub = false;
            this.isSub = false;
            this.isSup = false;
            this.supSub = 0;
        }
        if (this.hasFontEffect) {
            this.hasFontEffect = false;
            this.fontEffect = 0;
        }
        if (this.hasCaps) {
            this.hasCaps = false;
            this.caps = 0;
        }
    }

    /**
     * 清除数字格式
     */
    public void clearNumberFormat() {

        if (hasNumber) {
            hasNumber = false;
            numberIndex = 0;
            numberFormat = null;
        }
    }

    @Override
    public Object clone() {

        // This is a shallow copy through Object.clone, so Font and Color references are shared. If
        // super.clone throws, the method returns this same instance instead of a copy.
        Object o = null;
        try {
            o = super.clone();
        } catch (Exception ex) {
            o = this;
        }
        return o;
    }

    public boolean effectHeight() {
        // Decides in priority order whether the set attributes can change row height. Because &&
        // binds tighter than ||, the first test is true when orientation is set with no rotation,
        // when the rotation is exactly 90 or -90, or when a rotation of 0 is explicitly flagged.
        if (setOrientation && degree == 0 || degree == 90 || degree == -90 || hasDegree && degree == 0)
            return true;

        // Horizontal value 4 stops every later rule from applying.
        if (horAlign == 4)
            return false;

        // The effectHeight field, horizontal values 5 and 7 and vertical value 3 count only for
        // unrotated text.
        if (effectHeight
                || horAlign == 5
                || horAlign == 7
                || verAlign == 3) {
            if (degree != 0)
                return false;
            else
                return true;
        }
        // Once wrap has been set, only wrapping rotated text is excluded. Example: setWrap true,
        // isWrap false and degree 30 returns true.
        if (setWrap) {
            if (isWrap && degree != 0)
                return false;
            else
                return true;
        }
        // Any rotation still present at this point counts, e.g. degree 45 with no wrap setting.
        if (degree != 0)
            return true;
        // Any font name, size, or the hasFont field makes the answer true.
        if (hasFont
                || hasSize
                || hasEnName
                || hasAsiaName
                || hasComplexTextName
                || hasReplaceFontName)
            return true;
        // Top and bottom borders count when their type is outside 0 to 5 or their width is at
        // least 1.5. Example: type 2 at width 1.0 does not count, but at width 2.0 it does. Left,
        // right and diagonal borders are not checked.
        if (hasTopB
                && (tbType < 0
                || tbType > 5 || tbWidth >= 1.5))
            return true;
        if (hasBottomB
                && (bbType < 0
                || bbType > 5 || bbWidth >= 1.5))
            return true;
        return false;
    }

    public boolean effectWidth() {
        // Shrink-to-fit means the content never widens the column. A positive left indent counts.
        // When a number format is set, it alone decides (any index but 0 and 9), so size and names
        // are not checked. Example: hasNumber with index 9 and hasSize returns false.
        if (isFit) // 缩小字体填充
            return false;
        if (hasLeftIndent && leftIndent > 0)
            return true;
        if (hasNumber) {
            return numberIndex != 0 && numberIndex != 9;
        }
        return hasSize || hasEnName || hasAsiaName;
    }

    @Override
    public boolean equals(Object obj) {

        // Compares flags and values group by group and returns false at the first difference. It
        // assumes dca's enname, asianame and complexTextName are non-null. Fields outside these
        // checks do not affect the result: replaceFontName's value, complexfont, the right, top
        // and bottom indents, textDirection, styleIndex, the set* flags and protection.
        if (obj == this)
            return true;
        if (!(obj instanceof DCellAttr))
            return false;
        DCellAttr dca = (DCellAttr) obj;
        //font
        if (dca.hasEnName != this.hasEnName || dca.hasAsiaName != this.hasAsiaName
                || dca.hasComplexTextName != this.hasComplexTextName
                || dca.hasReplaceFontName != this.hasReplaceFontName) {
            return false;
        }
        if (dca.hasStyle != this.hasStyle || dca.hasSize != this.hasSize || dca.hasFont != this.hasFont) {
            return false;
        }
        if (!dca.enname.equals(this.enname)) {
            return false;
        }
        if (!dca.asianame.equals(this.asianame)) {
            return false;
        }
        if (!dca.complexTextName.equals(this.complexTextName)) {
            return false;
        }
        if (dca.style != this.style || dca.isBold != this.isBold || dca.isItalic != this.isItalic) {
            return false;
        }
        if (dca.size != this.size) {
            return false;
        }
        if ((dca.enfont == null && this.enfont != null) || (dca.enfont != null && !dca.enfont.equals(this.enfont))) {
            return false;
        }
        if ((dca.asiafont == null && this.asiafont != null) || (dca.asiafont != null && !dca.asiafont.equals(this.asiafont))) {
            return false;
        }
        // fontColor is compared only when dca's is non-null, so a null color in dca matches any
        // color in this as long as hasFGround agrees.
        if (dca.hasFGround != this.hasFGround
                || dca.fontColor != null && !dca.fontColor.equals(this.fontColor)) {
            return false;
        }
        if (dca.hasUType != this.hasUType || dca.underLineType != this.underLineType
                || dca.hasUColor != this.hasUColor) {
            return false;
        }
        // underLineColor uses the same one-sided test as fontColor.
        if (dca.underLineColor != null && !dca.underLineColor.equals(this.underLineColor)) {
            return false;
        }
        if (dca.hasDelLine != this.hasDelLine || dca.delLineType != this.delLineType
                || dca.hasSupSub != this.hasSupSub || dca.supSub != this.supSub || dca.isSup != this.isSup || dca.isSub != this.isSub) {
            return false;
        }
        if (dca.hasFontEffect != this.hasFontEffect || dca.fontEffect != this.fontEffect || dca.hasCaps != this.hasCaps
                || dca.caps != this.caps) {
            return false;
        }
        if (dca.hasNumber != this.hasNumber || dca.numberIndex != this.numberIndex) {
            return false;
        }
        if ((dca.numberFormat == null && this.numberFormat != null)
                || (dca.numberFormat != null && !dca.numberFormat.equals(this.numberFormat))) {
            return false;
        }
        if (dca.hasHorAlign != this.hasHorAlign || dca.horAlign != this.horAlign) {
            return false;
        }
        if (dca.hasVerAlign != this.hasVerAlign || dca.verAlign != this.verAlign) {
            return false;
        }
        if (dca.hasLeftIndent != this.hasLeftIndent || dca.leftIndent != this.leftIndent) {
            return false;
        }
        if (dca.hasDegree != this.hasDegree || dca.degree != this.degree) {
            return false;
        }
        if (dca.hasFillEffect != this.hasFillEffect || dca.fillIndex != this.fillIndex) {
            return false;
        }
        if (dca.hasTopB != this.hasTopB || dca.tbType != this.tbType || dca.tbWidth != this.tbWidth) {
            return false;
        }
        // Border colors are compared null-safely in both directions, unlike the font and underline
        // colors.
        if ((dca.tbColor == null && this.tbColor != null) || (dca.tbColor != null && !dca.tbColor.equals(this.tbColor))) {
            return false;
        }
        if (dca.hasLeftB != this.hasLeftB || dca.lbType != this.lbType || dca.lbWidth != this.lbWidth) {
            return false;
        }
        if ((dca.lbColor == null && this.lbColor != null) || (dca.lbColor != null && !dca.lbColor.equals(this.lbColor))) {
            return false;
        }
        if (dca.hasRightB != this.hasRightB || dca.rbType != this.rbType || dca.rbWidth != this.rbWidth) {
            return false;
        }
        if ((dca.rbColor == null && this.rbColor != null) || (dca.rbColor != null && !dca.rbColor.equals(this.rbColor))) {
            return false;
        }
        if (dca.hasBottomB != this.hasBottomB || dca.bbType != this.bbType || dca.bbWidth != this.bbWidth) {
            return false;
        }
        if ((dca.bbColor == null && this.bbColor != null) || (dca.bbColor != null && !dca.bbColor.equals(this.bbColor))) {
            return false;
        }
        if (dca.hasLTopB != this.hasLTopB || dca.ltbType != this.ltbType || dca.ltbWidth != this.ltbWidth) {
            return false;
        }
        if ((dca.ltbColor == null && this.ltbColor != null) || (dca.ltbColor != null && !dca.ltbColor.equals(this.ltbColor))) {
            return false;
        }
        if (dca.hasRTopB != this.hasRTopB || dca.rtbType != this.rtbType || dca.rtbWidth != this.rtbWidth) {
            return false;
        }
        if ((dca.rtbColor == null && this.rtbColor != null) || (dca.rtbColor != null && !dca.rtbColor.equals(this.rtbColor))) {
            return false;
        }
        if (dca.isWrap != this.isWrap) {
            return false;
        }
        if (dca.isFit != this.isFit) {
            return false;
        }
        if (dca.orientation != this.orientation) {
            return false;
        }
        if (dca.isMerge != this.isMerge) {
            return false;
        }
        if (dca.isApostrophe != isApostrophe) {
            return false;
        }

        return true;
    }

    public boolean fontAttrChanged() {
        // Uses the same flags as hasFont(); the hasFont field is not part of it.
        return this.hasEnName || this.hasAsiaName || this.hasComplexTextName || this.hasReplaceFontName
                || this.hasStyle || this.hasSize || this.hasFGround || this.hasUType || this.hasUColor
                || this.hasDelLine || this.hasSupSub || this.hasFontEffect || this.hasCaps;
    }

    public void fontAttrToDCAtrr(TextAttribute2 fontStyle) {

        // Reads a TextAttribute2 through its *Set flags, unlike toDCAttr(TextAttribute2), which
        // compares derived codes. It records through setCtrlFlag bits 1 and 2 which of effects one
        // and two were explicitly set, and add later uses those bits to merge effects bit by bit.
        // A getter value of 2 counts as on.
        if (fontStyle == null) {
            return;
        }
        if (fontStyle.isEnNameSet()) {
            this.hasEnName = true;
            this.enname = fontStyle.getEnName();
        }
        if (fontStyle.isAsiaNameSet()) {
            this.hasAsiaName = true;
            this.asianame = fontStyle.getAsiaName();
        }
        if (fontStyle.isComplexNameSet()) {
            this.hasComplexTextName = true;
            this.complexTextName = fontStyle.getComplexName();
            resetFont();
        }
        if (fontStyle.isBoldItalicSet()) {
            this.hasStyle = true;
            this.style = fontStyle.getStyleValue();
            resetFont();
        }
        if (fontStyle.isSizeSet()) {
            this.hasSize = true;
            this.size = fontStyle.getSizeValue();
        }
        // This final rebuild covers names, style and size together; the earlier calls only refresh
        // intermediate states.
        resetFont();
        if (fontStyle.isFontColorSet()) {
            this.hasFGround = true;
            this.fontColor = fontStyle.getColorValue();
        }
        if (fontStyle.isUnderlineSet()) {
            this.hasUType = true;
            this.underLineType = fontStyle.getUnderlineType();
        }
        if (fontStyle.isUnderlineColorSet()) {
            this.hasUColor = true;
            this.underLineColor = fontStyle.getUnderlineColor();
        }
        if (fontStyle.isStrikeSet() || fontStyle.isDoubleStrikeSet()) {
            this.hasDelLine = true;
            // Single strike wins: when both report 2, delLineType becomes 1. When neither is 2,
            // the flag is still set and the previous type stays.
            if (fontStyle.getStrike() == 2) {
                this.delLineType = 1;
            } else if (fontStyle.getDoubleStrike() == 2) {
                this.delLineType = 2;
            }
        }
        if (fontStyle.isSupSubSet()) {
            this.hasSupSub = true;
            // Starts from 0, so a flagged but inactive super/subscript reads as none; superscript
            // wins over subscript.
            this.supSub = 0;
            if (fontStyle.getSuperscript() == 2) {
                this.supSub = 1;
            } else if (fontStyle.getSubscript() == 2) {
                this.supSub = 2;
            }
        }
        if (fontStyle.isEffectOneSet() || fontStyle.isEffectOneSet() || fontStyle.isEffectTwoSet() || fontStyle.isEffectTwoSet()) {
            this.hasFontEffect = true;
            if (fontStyle.isEffectOneSet()) {
                setCtrlFlag((byte) 1);
            }
            if (fontStyle.isEffectTwoSet()) {
                setCtrlFlag((byte) 2);
            }
            // Effect bits are ORed into the existing mask and never cleared here. Example: an
            // existing 4 plus effect one on gives 5.
            if (fontStyle.getEffectOne() == 2) {
                this.fontEffect |= 1;
            }
            if (fontStyle.getEffectTwo() == 2) {
                this.fontEffect |= 2;
            }
            if (fontStyle.getEffectFour() == 2) {
                this.fontEffect |= 4;
            }
            if (fontStyle.getEffectEight() == 2) {
                this.fontEffect |= 8;
            }
        }
        if (fontStyle.isCapsSet() || fontStyle.isSpaceSet()) {
            this.hasCaps = true;
            // All caps wins over small caps; with neither active, caps becomes 0.
            if (fontStyle.getCapsAll() == 2) {
                this.caps = 2;
            } else if (fontStyle.getSmallCapsValue() == 2) {
                this.caps = 1;
            } else {
                this.caps = 0;
            }
        }
    }

    /**
     * Returns the raw value last passed to setAddIndent(int); the boolean overload and the merges
     * don't update it, so it can disagree with isAddIndent.
     */
    public int getAddIndent() {
        return addIndentValue;
    }

    public int getCaps(int smallcaps, int allcaps) {
        // Small caps is tested first: a 2 in smallcaps gives 1 even when allcaps is also 2, and
        // allcaps alone gives 2, matching isSmallCaps and isAllCaps.
        return getTwoToInt(smallcaps, allcaps);
    }

    public int getCategory() {
        return this.numberIndex;
    }

    public int getDegree() {
        return degree;
    }

    public int getDelLineType(int singleline, int doubleline) {
        // Single strike is tested first: (2, anything) gives 1, (0, 2) gives 2 and (1, 1) gives
        // -1.
        return getTwoToInt(singleline, doubleline);
    }

    public int getFillIndex() {
        return fillIndex;
    }

    public int getFontEffect(int flag1, int flag2, int flag3, int flag4) {
        // Turns four tri-state flags into one effect value rather than a full mask. All four equal
        // to 1 gives -1; flags one and two both 2 give 3; otherwise the first flag that is 2
        // decides, giving 1, 2, 4 or 8; none gives 0. Example: (2, 0, 2, 0) gives 1, so effect
        // four is dropped.
        if (flag1 == 1 && flag2 == 1
                && flag3 == 1 && flag4 == 1)
            return -1;
        if (flag1 == 2 || flag2 == 2
                || flag3 == 2 || flag4 == 2) {
            if (flag1 == 2 && flag2 == 2)
                return 3;
            if (flag1 == 2)
                return 1;
            if (flag2 == 2)
                return 2;
            if (flag3 == 2)
                return 4;

            return 8;
        } else
            return 0;
    }

    public String getFormat() {
        return numberFormat;
    }

    public int getFormulaHidden() {
        // Raw value from setFormulaHidden only; toProtectionDCAttr and the merge methods change
        // isHidden but not this value.
        return formulaHidden;
    }

    public int getHorizontalIndex() {
        return horAlign;
    }

    /**
     * 获取水平对齐方式的缩进计数
     *
     * @return 缩进计数
     */
    public int getLIndentSpinValue() {
        return leftIndent;
    }

    public int getLocked() {
        // Raw value from setLocked only, so it can disagree with isLocked after a merge or
        // toProtectionDCAttr.
        return locked;
    }

    public int getMerge() {
        // Raw value from setMerge(int); setMerge(boolean) and the merges leave it unchanged.
        return mergeValue;
    }

    public boolean getOrientType() {
        return orientation;
    }

    public int getOrientationType() {
        // Returns the raw int given to setOrientationType, whereas getOrientType returns the
        // boolean orientation.
        return textTrend;
    }

    public int getShrinkFit() {
        // Raw value from setShrinkFit(int), independent of later changes to isFit.
        return shrinkValue;
    }

    public int getSupSub(int supper, int sub) {
        // Superscript is tested first: (2, 2) gives 1 and (0, 2) gives 2.
        return getTwoToInt(supper, sub);
    }

    public int getVerticalIndex() {
        return verAlign;
    }

    public int getWrap() {
        // Raw value from setWrap(int), independent of later changes to isWrap.
        return wrapValue;
    }

    public boolean hasBorder() {
        // A side counts only when it is flagged and its type is not -1, the value the remove
        // methods write.
        if (hasTopB && tbType != -1
                || hasLeftB && lbType != -1
                || hasRightB && rbType != -1
                || hasBottomB && bbType != -1
                || hasLTopB && ltbType != -1
                || hasRTopB && rtbType != -1)
            return true;
        return false;
    }

    public boolean hasFillEffect() {
        // An index of 0 or -1 reads as no fill even when the flag is set.
        return hasFillEffect && fillIndex >= 1;
    }

    public boolean hasFont() {
        return this.hasEnName || this.hasAsiaName || this.hasComplexTextName || this.hasReplaceFontName
                || this.hasStyle || this.hasSize || this.hasFGround || this.hasUType || this.hasUColor
                || this.hasDelLine || this.hasSupSub || this.hasFontEffect || this.hasCaps;
    }

    public boolean isAddIndent() {
        return this.isAddIndent;
    }

    public boolean isAllCaps() {
        return caps == 2;
    }

    /**
     * 判断模板是否为默认的文本模板
     *
     * @return 如果是默认的文本，返回true，否则返回false
     */
    public boolean isDefaultTextFormat() {
        // Returns false for every instance, whatever its state.
        return false;
    }

    /**
     * 判断是否为格式设置
     */
    public boolean isFormatCells() {
        return hasNumber;
    }

    public boolean isMerge() {
        return isMerge;
    }

    public boolean isShrinkFit() {
        return isFit;
    }

    public boolean isSmallCaps() {
        return caps == 1;
    }

    public boolean isWrap() {
        return this.isWrap;
    }

    /**
     * 是否设置了任何属性值
     */
    public boolean notNull() {
        // Narrower than attrChanged: protection, style name and the right, top and bottom indents
        // don't count here.
        if (hasEnName || hasAsiaName || hasComplexTextName || hasReplaceFontName || hasSize || hasStyle
                || hasFGround || hasUType || hasUColor || hasDelLine || hasSupSub || hasFontEffect || hasCaps
                || hasNumber || hasHorAlign || hasVerAlign || hasLeftIndent || hasDegree || hasTextDirection
                || hasFillEffect || hasTopB || hasLeftB || hasRightB || hasBottomB || hasLTopB || hasRTopB
                || setWrap || setFit || setOrientation || setMerge || setAddIndent || setApostrophe) {
            return true;
        } else {
            return false;
        }
    }

    public void removeBottomBorder() {
        // Only a flagged side is reset; type -1 matches the field initializer and the hasBorder
        // test, and the other remove methods follow the same pattern.
        if (this.hasBottomB) {
            this.hasBottomB = false;
            this.bbType = -1;
            this.bbWidth = 0;
            this.bbColor = null;
        }
    }

    public void removeLTopBorder() {
        if (this.hasLTopB) {
            this.hasLTopB = false;
            this.ltbType = -1;
            this.ltbWidth = 0;
            this.ltbColor = null;
        }
    }

    public void removeLeftBorder() {
        if (this.hasLeftB) {
            this.hasLeftB = false;
            this.lbType = -1;
            this.lbWidth = 0;
            this.lbColor = null;
        }
    }

    public void removeRTopBorder() {
        if (this.hasRTopB) {
            this.hasRTopB = false;
            this.rtbType = -1;
            this.rtbWidth = 0;
            this.rtbColor = null;
        }
    }

    public void removeRightBorder() {
        if (this.hasRightB) {
            this.hasRightB = false;
            this.rbType = -1;
            this.rbWidth = 0;
            this.rbColor = null;
        }
    }

    public void removeTopBorder() {
        if (this.hasTopB) {
            this.hasTopB = false;
            this.tbType = -1;
            this.tbWidth = 0;
            this.tbColor = null;
        }
    }

    /**
     * 重新设置Font
     */
    public void resetFont() {

        // Derives bold and italic from style bits 1 and 2, then rebuilds the three Font objects
        // for the current names, style and size; a null or empty name yields a null Font. Example:
        // style 3 at size 11 gives bold italic fonts of size 11.
        this.isBold = (this.style & 1) != 0;
        this.isItalic = (this.style & 2) != 0;
        this.enfont = this.enname == null || this.enname.length() == 0 ? null
                : FontCache.getFontBySize(this.enname, this.style, this.size);
        this.asiafont = this.asianame == null || this.asianame.length() == 0 ? null
                : FontCache.getFontBySize(this.asianame, this.style, this.size);
        // The complex-script font comes from SheetUtils rather than FontCache, as in the
        // constructor.
        this.complexfont = this.complexTextName == null || this.complexTextName.length() == 0 ? null
                : SheetUtils.getFont(this.complexTextName, this.style, this.size);
    }

    public void setAddIndent(int addIndent) {

        // Only 1 turns the option on; for example, 2 leaves getAddIndent() at 2 while isAddIndent
        // becomes false.
        this.addIndentValue = addIndent;
        setAddIndent(addIndent == 1);
    }

    public void setAddIndent(boolean addIndent) {
        this.setAddIndent = true;
        this.isAddIndent = addIndent;
    }

    public void setBackground(SpreadsheetBook book, Color color) {
        this.hasFillEffect = true;
        // Gets a fill index for the color from a new PaintCache against the parent book's shared
        // attribute library and marks the fill as set.
        this.fillIndex = new PaintCache().getFillIndex(book.getParent().getSharedAttrLib(), 268435479, -1,
                color);
    }

    public void setBold(boolean isBold) {
        // Reads italic from isItalic, which resetFont keeps in step with style, then rebuilds the
        // style and fonts through setStyle.
        boolean italic = this.isItalic;
        this.isBold = isBold;
        setStyle(isBold, italic);
    }

    public void setBorderLineType(int index, int type) {

        // Sides are numbered 1 top, 2 left, 3 right, 4 bottom, 5 the rtb side and 6 the ltb side;
        // other indexes are ignored, and width and color are left unchanged.
        switch (index) {
            case 1:
                this.hasTopB = true;
                this.tbType = type;
                break;
            case 2:
                this.hasLeftB = true;
                this.lbType = type;
                break;
            case 3:
                this.hasRightB = true;
                this.rbType = type;
                break;
            case 4:
                this.hasBottomB = true;
                this.bbType = type;
                break;
            case 5:
                this.hasRTopB = true;
                this.rtbType = type;
                break;
            case 6:
                this.hasLTopB = true;
                this.ltbType = type;
                break;
        }
    }

    public void setCategory(int index) {
        // Sets only the index; numberFormat keeps whatever it held.
        this.hasNumber = true;
        this.numberIndex = index;
    }

    public void setCtrlFlag(byte ctrlflag) {
        // Bits only accumulate, since nothing in this class clears attrSetFlag.
        attrSetFlag = ((byte) (attrSetFlag | ctrlflag));
    }

    public void setDegree(int degree) {
        this.hasDegree = true;
        this.degree = degree;
    }

    public void setFillIndex(int index) {
        this.fillIndex = index;
        // Only -1 turns the fill flag off; 0 turns it on, although hasFillEffect() still reports
        // false for 0.
        this.hasFillEffect = !(index == -1);
    }

    public void setFormat(String format) {
        // Leaves numberIndex unchanged, which matters for add's index-0 test under control bit 4.
        hasNumber = true;
        this.numberFormat = format;
    }

    public void setFormulaHidden(int formulaHidden) {
        // 1 means hidden; any other value clears isHidden but still marks the attribute as set.
        hasHidden = true;
        this.formulaHidden = formulaHidden;
        isHidden = formulaHidden == 1;
    }

    public void setHorizontalIndex(int index) {
        this.hasHorAlign = true;
        this.horAlign = index;
    }

    public void setItalic(boolean isItalic) {
        boolean bold = this.isBold;
        this.isItalic = isItalic;
        setStyle(bold, isItalic);
    }

    public void setLIndentSpinValue(int indent) {
        this.hasLeftIndent = true;
        this.leftIndent = indent;
    }

    public void setLocked(int locked) {
        // 1 means locked; any other value clears isLocked but still marks the attribute as set.
        hasLocked = true;
        this.locked = locked;
        isLocked = locked == 1;
    }

    public void setMerge(int mergeValue) {
        // Keeps the raw value for getMerge; only 1 means merged.
        this.mergeValue = mergeValue;
        setMerge(mergeValue == 1);
    }

    public void setMerge(boolean merge) {
        this.setMerge = true;
        this.isMerge = merge;
    }

    public void setOrientation(boolean fon) {
        setOrientation = true;
        orientation = fon;
    }

    public void setOrientationType(int textTrend) {
        // Keeps the raw value for getOrientationType; only 1 turns orientation on.
        this.textTrend = textTrend;
        setOrientation(textTrend == 1);
    }

    public void setShrinkFit(int shrinkValue) {
        // Keeps the raw value for getShrinkFit; only 1 turns shrink-to-fit on.
        this.shrinkValue = shrinkValue;
        setShrinkFit(shrinkValue == 1);
    }

    public void setShrinkFit(boolean shrink) {
        this.setFit = true;
        this.isFit = shrink;
    }

    public void setStyle(boolean isBold, boolean isItalic) {
        this.isBold = isBold;
        this.isItalic = isItalic;
        // Example: bold true and italic false gives 1, and both true give 3.
        this.style = (isBold ? 1 : 0) | (isItalic ? 2 : 0);
        this.hasStyle = true;
        resetFont();
    }

    public void setSupSub(boolean isSup, boolean isSub) {
        hasSupSub = true;
        this.isSup = isSup;
        this.isSub = isSub;
        // Both true give 3, which toFontAttribute exports as superscript only because it tests bit
        // 1 first.
        supSub = (isSup ? 1 : 0) | (isSub ? 2 : 0);
    }

    public void setVerticalIndex(int index) {
        this.hasVerAlign = true;
        this.verAlign = index;
    }

    public void setWrap(int wrapValue) {
        // Keeps the raw value for getWrap; only 1 turns wrapping on.
        this.wrapValue = wrapValue;
        setWrap(wrapValue == 1);
    }

    public void setWrap(boolean wrap) {
        setWrap = true;
        isWrap = wrap;
    }

    public void toAlimentDCAttr(CellFormatAttribute cfa) {
        // Expects a non-null cfa. Horizontal, vertical, left indent and text direction use -1 for
        // unset, while the fit, wrap and added-indent modes use 1 for unset and 2 for on. Example:
        // wrap mode 3 gives setWrap true with isWrap false.
        if (cfa.getHorAlign() != -1) {
            this.hasHorAlign = true;
            this.horAlign = cfa.getHorAlign();
        }
        if (cfa.getVerAlign() != -1) {
            this.hasVerAlign = true;
            this.verAlign = cfa.getVerAlign();
        }
        if (cfa.getLeftIndent() != -1) {
            this.hasLeftIndent = true;
            this.leftIndent = cfa.getLeftIndent();
        }
        if (cfa.getFitMode() != 1) {
            setFit = true;
            isFit = cfa.getFitMode() == 2;
        }
        if (cfa.getWrapMode() != 1) {
            setWrap = true;
            this.isWrap = cfa.getWrapMode() == 2;
        }
        if (cfa.getAddIndentMode() != 1) {
            setAddIndent = true;
            this.isAddIndent = cfa.getAddIndentMode() == 2;
        }

        // Orientation is always marked set, and is true only for mode 0.
        setOrientation = true;
        orientation = cfa.getOrientMode() == 0 ? true : false;

        // Rotation is taken only within -90 to 90; anything outside leaves degree and hasDegree as
        // they were.
        if (cfa.getDegreeValue() <= 90 && cfa.getDegreeValue() >= -90) {
            hasDegree = true;
            this.degree = cfa.getDegreeValue();
        }

        if (cfa.getTextDirectionValue() != -1) {
            this.hasTextDirection = true;
            this.textDirection = cfa.getTextDirectionValue();
        }
    }

    public ArrowStyle toBorderAttribute() {

        // Maps sides onto ArrowStyle slots: top to Mid, left to End, right to Start, bottom to
        // First, ltb to Fifth and rtb to Fourth, the reverse of toDCAttr(ArrowStyle). Sides not
        // flagged or with a negative type stay as the new ArrowStyle has them.
        ArrowStyle as = new ArrowStyle();
        if (this.hasTopB && this.tbType >= 0) {
            as.setMidIndexChecked(this.tbType);
            as.setMidWidthChecked(this.tbWidth);
            as.setMidColor(this.tbColor);
        }
        if (this.hasLeftB && this.lbType >= 0) {
            as.setEndIndexChecked(this.lbType);
            as.setEndWidthChecked(this.lbWidth);
            as.setEndColor(this.lbColor);
        }
        if (this.hasRightB && this.rbType >= 0) {
            as.setStartIndexChecked(this.rbType);
            as.setStartWidthChecked(this.rbWidth);
            as.setStartColorChecked(this.rbColor);
        }
        if (this.hasBottomB && this.bbType >= 0) {
            as.setFirstIndexChecked(this.bbType);
            as.setFirstWidthChecked(this.bbWidth);
            as.setFirstColorChecked(this.bbColor);
        }
        if (this.hasLTopB && this.ltbType >= 0) {
            as.setFifthIndex(this.ltbType);
            as.setFifthWidth(this.ltbWidth);
            as.setFifthColor(this.ltbColor);
        }
        if (this.hasRTopB && this.rtbType >= 0) {
            as.setFourthIndex(this.rtbType);
            as.setFourthWidth(this.rtbWidth);
            as.setFourthColor(this.rtbColor);
        }
        return as;
    }

    /**
     * 根据填充状态设置填充索引
     *
     * @param state 填充状态
     */
    public void toDCAttr(TrackedState state) {
        // Any non-null state marks the fill as set and uses its value as the index.
        if (state != null) {
            this.hasFillEffect = true;
            this.fillIndex = state.getValue();
        }
    }

    /**
     * 设置数字、对齐和保护属性
     */
    public void toDCAttr(CellFormatAttribute cfa) {

        // cfa must be non-null, because toNumberDCAttr reads it without a check.
        this.toNumberDCAttr(cfa);
        this.toAlimentDCAttr(cfa);
        this.toProtectionDCAttr(cfa);
    }

    /**
     * 设置边框
     */
    public void toDCAttr(ArrowStyle as) {

        if (as == null) {
            return;
        }
        // A side is taken when its index, width or color is marked as changed, and then all three
        // are copied together.
        if (as.isMidSet() || as.isMidWidthChanged() || as.isMidColorChanged()) {
            this.hasTopB = true;
            this.tbType = as.getMidIndex();
            this.tbWidth = as.getMidWidth();
            this.tbColor = as.getMidColor();
        }
        if (as.isEndSet() || as.isEndWidthChanged() || as.isEndColorChanged()) {
            this.hasLeftB = true;
            this.lbType = as.getEndIndex();
            this.lbWidth = as.getEndWidth();
            this.lbColor = as.getEndColor();
        }
        if (as.isStartSet() || as.isStartWidthChanged() || as.isStartColorChanged()) {
            this.hasRightB = true;
            this.rbType = as.getStartIndex();
            this.rbWidth = as.getStartWidth();
            this.rbColor = as.getStartColor();
        }
        if (as.isFirstSet() || as.isFirstWidthChanged() || as.isFirstColorChanged()) {
            this.hasBottomB = true;
            this.bbType = as.getFirstIndex();
            this.bbWidth = as.getFirstWidth();
            this.bbColor = as.getFirstColor();
        }
        if (as.isFourthSet() || as.isFourthWidthChanged() || as.isFourthColorChanged()) {
            this.hasRTopB = true;
            this.rtbType = as.getFourthIndex();
            this.rtbWidth = as.getFourthWidth();
            this.rtbColor = as.getFourthColor();
        }
        if (as.isFifthSet() || as.isFifthWidthChanged() || as.isFifthColorChanged()) {
            this.hasLTopB = true;
            this.ltbType = as.getFifthIndex();
            this.ltbWidth = as.getFifthWidth();
            this.ltbColor = as.getFifthColor();
        }
    }

    public void toDCAttr(TextAttribute2 fontStyle) {

        // Names, style, size, color and underline follow the *Set flags. Strike, super/subscript,
        // effects and caps are turned into codes from the tri-state getters and stored only when
        // the code differs from this object's current value. Example: strike 2 and double strike 0
        // give 1, and if delLineType is already 1, hasDelLine keeps its earlier state.
        if (fontStyle == null) {
            return;
        }
        if (fontStyle.isEnNameSet()) {
            this.hasEnName = true;
            this.enname = fontStyle.getEnName();
        }
        if (fontStyle.isAsiaNameSet()) {
            this.hasAsiaName = true;
            this.asianame = fontStyle.getAsiaName();
        }
        if (fontStyle.isComplexNameSet()) {
            this.hasComplexTextName = true;
            this.complexTextName = fontStyle.getComplexName();
        }
        if (fontStyle.isBoldItalicSet()) {
            this.hasStyle = true;
            this.style = fontStyle.getStyleValue();
        }
        if (fontStyle.isSizeSet()) {
            this.hasSize = true;
            this.size = fontStyle.getSizeValue();
        }
        resetFont();
        if (fontStyle.isFontColorSet()) {
            this.hasFGround = true;
            this.fontColor = fontStyle.getColorValue();
        }
        if (fontStyle.isUnderlineSet()) {
            this.hasUType = true;
            this.underLineType = fontStyle.getUnderlineType();
        }
        if (fontStyle.isUnderlineColorSet()) {
            this.hasUColor = true;
            this.underLineColor = fontStyle.getUnderlineColor();
        }

        int type = getDelLineType(fontStyle.getStrike(), fontStyle.getDoubleStrike());
        if (type != this.delLineType) {
            this.hasDelLine = true;
            this.delLineType = type;
        }

        int ss = getSupSub(fontStyle.getSuperscript(), fontStyle.getSubscript());
        if (ss != this.supSub) {
            this.hasSupSub = true;
            this.supSub = ss;
            this.isSup = this.supSub == 1;
            this.isSub = this.supSub == 2;
        }

        int effect =
                getFontEffect(fontStyle.getEffectOne(), fontStyle.getEffectTwo(), fontStyle.getEffectFour(), fontStyle.getEffectEight());
        // Replaces the whole effect mask, unlike fontAttrToDCAtrr, which ORs bits in.
        if (effect != this.fontEffect) {
            this.hasFontEffect = true;
            this.fontEffect = effect;
        }
        int caps = getCaps(fontStyle.getSmallCapsValue(), fontStyle.getCapsAll());
        if (caps != this.caps) {
            this.hasCaps = true;
            this.caps = caps;
        }
    }

    public CharAttrs toFontAttrAll(CharAttrs attrs) {

        // Writes the line, script, caps and effect settings into attrs, creating one when it is
        // null. Each unset group is written as 0, false or null, so stale values in a reused attrs
        // are overwritten.
        if (attrs == null) {
            attrs = new CharAttrs();
        }
        if (this.hasCaps) {
            attrs.capsType = (byte) this.caps;
        } else {
            attrs.capsType = 0;
        }
        if (this.hasSupSub) {
            attrs.scriptType = (byte) this.supSub;
        } else {
            attrs.scriptType = 0;
        }
        if (this.hasDelLine) {
            attrs.strikeType = (byte) this.delLineType;
        } else {
            attrs.strikeType = 0;
        }
        attrs.underlineColor = this.hasUColor ? this.underLineColor : null;
        if (this.hasUType) {
            attrs.underlineType = (byte) this.underLineType;
        } else {
            attrs.underlineType = 0;
        }
        int effectType = 0;
        if (this.hasFontEffect) {
            int fe = this.fontEffect;
            attrs.effectFlag = (fe & 1) != 0;
            boolean lin = (fe & 4) != 0;
            boolean cha = (fe & 8) != 0;

            // effectType keeps a single effect in the priority order bit 2, bit 4, bit 8, while
            // bit 1 goes to effectFlag separately. Example: mask 13 (bits 1, 4 and 8) gives
            // effectFlag true and effectType 2.
            if ((fe & 2) != 0) {
                effectType = 1;
            } else if (lin) {
                effectType = 2;
            } else if (cha) {
                effectType = 3;
            }
        } else {
            attrs.effectFlag = false;
        }
        attrs.effectType = (byte) effectType;
        return attrs;
    }

    public TextAttribute2 toFontAttribute() {

        // Builds a TextAttribute2 holding only values that are set and differ from the defaults:
        // enname is compared with FontDefaults.sansFontName, asianame with sheetFontName, style
        // and size with FontDefaults, and zero or null values are skipped.
        TextAttribute2 ta = new TextAttribute2();

        if (this.hasEnName && !FontDefaults.sansFontName.equals(this.enname)) {
            ta.setEnName(this.enname);
            ta.setEnNameSet(true);
        }

        if (this.hasAsiaName && !FontDefaults.sheetFontName.equals(this.asianame)) {
            ta.setAsiaName(this.asianame);
            ta.setAsiaNameSet(true);
        }

        if (this.hasStyle && this.style != FontDefaults.fontStyle) {
            ta.setStyleValue(this.style);
            ta.setStyleSet(true);
        }
        if (this.hasSize && this.size != FontDefaults.fontSize) {
            ta.setSizeValue(this.size);
            ta.setSizeSet(true);
        }
        if (this.hasFGround && this.fontColor != null) {
            ta.setColorValue(this.fontColor);
            ta.setColorSet(true);
        }
        if (this.hasUType && this.underLineType > 0) {
            ta.setUnderlineType(this.underLineType);
            ta.setUnderlineSet(true);
        }
        if (this.hasUColor && this.underLineColor != null) {
            ta.setUnderlineColor(this.underLineColor);
            ta.setUnderlineColorSet(true);
        }
        if (this.hasDelLine && this.delLineType > 0) {
            // Bit 1 is tested first, so a delLineType of 3 exports single strike only.
            if ((this.delLineType & 1) != 0) {
                ta.setSingleStrikeValue((byte) 2);
                ta.setSingleStrikeSet(true);
            } else if ((this.delLineType & 2) != 0) {
                ta.setDoubleStrikeValue((byte) 2);
                ta.setDoubleStrikeSet(true);
            }
        }
        if (this.hasSupSub && this.supSub > 0) {
            if ((this.supSub & 1) != 0) {
                ta.setSuperValue((byte) 2);
                ta.setSuperSet(true);
            } else if ((this.supSub & 2) != 0) {
                ta.setSubValue((byte) 2);
                ta.setSubSet(true);
            }
        }
        if (this.hasFontEffect && this.fontEffect > 0) {
            if ((this.fontEffect & 1) != 0) {
                ta.setEffectOneValue((byte) 2);
                ta.setEffectOneSet(true);
            }
            if ((this.fontEffect & 2) != 0) {
                ta.setEffectTwoValue((byte) 2);
                ta.setEffectTwoSet(true);
            }
            if ((this.fontEffect & 4) != 0) {
                ta.setEffectFourValue((byte) 2);
                ta.setEffectFourSet(true);
            }
            if ((this.fontEffect & 8) != 0) {
                ta.setEffectEightValue((byte) 2);
                ta.setEffectEightSet(true);
            }
        }
        if (this.hasCaps && this.caps > 0) {
            // Traced: caps 2 gives (2 & 1) = 0, which is not 1, so all caps is set; caps 1 gives
            // (1 & 1) = 1, then (1 & 2) = 0, so small caps is set; caps 3 also exports small caps.
            if ((this.caps & 1) != 1) {
                ta.setCapsAllValue((byte) 2);
                ta.setCapsAllSet(true);
            } else if ((this.caps & 2) != 1) {
                ta.setSmallCapsValue((byte) 2);
                ta.setSmallCapsSet(true);
            }
        }
        return ta;
    }

    public void toNumberDCAttr(CellFormatAttribute cfa) {

        // -1 means no number format; cfa must be non-null.
        if (cfa.getNumberIndex() != -1) {
            this.hasNumber = true;
            this.numberIndex = cfa.getNumberIndex();
            this.numberFormat = cfa.getNumberFormat();
        }
    }

    public void toProtectionDCAttr(CellFormatAttribute cfa) {
        // Each value is applied only when cfa marks it; mode 1 means locked or hidden, and any
        // other mode clears the value while still flagging it as set.
        if (cfa.isProtectionLocked()) {
            this.hasLocked = true;
            this.isLocked = cfa.getLockedMode() == 1;
        }
        if (cfa.isProtectionHidden()) {
            this.hasHidden = true;
            this.isHidden = cfa.getHiddenMode() == 1;
        }
    }
}

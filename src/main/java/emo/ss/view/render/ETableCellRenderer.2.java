package emo.ss.view.render;
import android.view.View;
import app.editor2.TextObjectEditor;
import com.android.java.awt.image.w;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.font.FontFileParseKit;
import emo.commonobj.DCellAttr;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TableRenderer;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import java.io.Serializable;

/**
 * Renders spreadsheet cell text as an Android View. The fields below hold the state of the cell's
 * text layout.
 */
public class ETableCellRenderer extends View implements TableRenderer, Serializable, w {
    /** HTML风格的填充边距 */
    private float top, left, bottom, right;
    /** 单元格属性信息 */
    private DCellAttr cf;
    /** Latin字体高度 */
    private float latinFH;
    /** 东亚字体高度 */
    private float asianFH;
    /** 单元格内字符串长度 */
    private int cellShowLen;
    /** 实际绘制时单元格的高度 */
    private float cellShowHeight;
    /** 单元格内字符数组 */
    private char[] strChar;
    /** 各行宽度 */
    private float[] linesWidth;
    /** 各行高度 */
    private float[] linesHeight;
    /** 行行数 */
    private int lineNum;

    /**
     * Copies a cell's format onto the section, paragraph and character attribute sets through the
     * book's style manager. A set that is null is skipped. Margins and indents are divided by
     * Units.scale before they are stored.
     */
    private void convertCellFormat(SpreadsheetBook book, TextObjectEditor editor, DCellAttr cf, int sign, byte align,
                                   float oWidth, float oHeight, ESimpleAttributeSet section, ESimpleAttributeSet para,
                                   ESimpleAttributeSet character, byte pageDir, boolean isSecondNumber) {
        int align1;
        short[] margin;
        STAttrStyleManager asm = book.getAttrStyleManager();
        if (section != null) {
            TextControl.setSectionSize(asm, section, oWidth, oHeight);
            margin = new short[4];
            // Each setter returns the margin array, so the result must be reassigned.
            margin = asm.setAboveMargin(margin, this.top / Units.scale);
            margin = asm.setBelowMargin(margin, this.bottom / Units.scale);
            margin = asm.setLeftMargin(margin, this.left / Units.scale);
            margin = asm.setRightMargin(margin, this.right / Units.scale);
            asm.setSectionMargin(section, margin);
        }
        // Without a cell format, only horizontal alignment and direction are set. A value of 1
        // maps to paragraph alignment 0 only when pageDir is 1. Otherwise value 1 leaves the
        // paragraph alignment as it was.
        if (cf == null) {
            if (para != null) {
                align1 = getHorAlign(align, cf, pageDir);
                if (align1 == 1 && pageDir == 1) {
                    asm.setParaAlignType(para, 0);
                } else if (align1 == 2) {
                    asm.setParaAlignType(para, 1);
                } else if (align1 == 3) {
                    asm.setParaAlignType(para, 2);
                }
                if (section != null) {
                    asm.setSectionAlignType(section, 1);
                }
                asm.setDirection(para, pageDir);
            }
            // This early return also skips setControlStartEndChar, which the formatted path always
            // applies to the paragraph.
            return;
        }
        // Everything below reads the result of attrFormat, not the cf argument.
        DCellAttr cellFormat = attrFormat(cf);
        // The indent goes on the side the text starts from. For example, leftIndent 2 gives 56 /
        // Units.scale. The opposite indent is zeroed.
        if (para != null && ((cellFormat.orientation && cellFormat.verAlign == 0) ||
                (!cellFormat.orientation && cellFormat.horAlign == 1))) {
            asm.setParaLeftIndent(para, cellFormat.leftIndent * 28 / Units.scale);
            asm.setParaRightIndent(para, 0.0F);
        }

        if (para != null && ((cellFormat.orientation && cellFormat.verAlign == 2) ||
                (!cellFormat.orientation && cellFormat.horAlign == 3))) {
            // A right-aligned cell also takes its indent from leftIndent.
            asm.setParaRightIndent(para, cellFormat.leftIndent * 28 / Units.scale);
            asm.setParaLeftIndent(para, 0.0F);
        }

        if (character != null) {
            // Font names are applied only when isSecondNumber is set. A fallback family name is
            // also used as the Asian name.
            if (isSecondNumber) {
                if (cellFormat.hasEnName) {
                    asm.setLatinName(character, cellFormat.enname);
                }
                if (cellFormat.hasComplexTextName) {
                    asm.setComplexTextName(character, cellFormat.complexTextName);
                }
                if (FontFileParseKit.isFallbackFamily(cellFormat.enname)) {
                    asm.setAsiaName(character, cellFormat.enname);
                }
            }
            if (cellFormat.hasSize) {
                asm.setFontSize(character, cellFormat.size);
                asm.setFontSizeComplexText(character, cellFormat.size);
            }
            // The cell's font color yields to a color the editor already has.
            if (cellFormat.hasFGround && !hasFontColor(editor, isSecondNumber)) {
                asm.setFontColor(character, cellFormat.fontColor);
            }
            if (cellFormat.hasStyle) {
                if (cellFormat.isBold) {
                    asm.setBold(character, true);
                }
                if (cellFormat.isItalic) {
                    asm.setItalic(character, true);
                }
            }
            if (cellFormat.hasSupSub) {
                if (cellFormat.isSub) {
                    asm.setScriptType(character, 2);
                }
                // If both flags are set, superscript wins because it is written last.
                if (cellFormat.isSup) {
                    asm.setScriptType(character, 1);
                }
            }
            // A negative underline type is ignored.
            if (cellFormat.hasUType && cellFormat.underLineType >= 0) {
                asm.setUnderlineType(character, cellFormat.underLineType);
            }
            if (cellFormat.hasUColor) {
                asm.setUnderlineColor(character, cellFormat.underLineColor);
            }
            if (cellFormat.hasDelLine) {
                if (cellFormat.delLineType == 1) {
                    asm.setStrikeType(character, 1);
                } else if (cellFormat.delLineType == 2) {
                    asm.setStrikeType(character, 2);
                }
            }
            if (cellFormat.hasFontEffect) {
                // Effect 5 sets both shadow and hollow. Effects 3 and 4 each set one flag. Any
                // other value sets nothing.
                if (cellFormat.fontEffect == 1 || cellFormat.fontEffect == 5) {
                    asm.setShadow(character, true);
                }
                if (cellFormat.fontEffect == 2 || cellFormat.fontEffect == 5) {
                    asm.setHollow(character, true);
                }
                if (cellFormat.fontEffect == 3) {
                    asm.setEmboss(character, true);
                }
                if (cellFormat.fontEffect == 4) {
                    asm.setEngrave(character, true);
                }
            }
        }

        // Vertical text uses direction 5 and swaps the axes. The horizontal alignment drives the
        // section and the vertical alignment drives the paragraph. Horizontal values 0 and 2 both
        // map to 1. Values not listed leave the alignment unchanged.
        if (cellFormat.orientation) {
            if (section != null) {
                asm.setTextDirection(section, 5);
                switch (cellFormat.horAlign) {
                    case 0: {
                        asm.setSectionAlignType(section, 1);
                        break;
                    }
                    case 1: {
                        asm.setSectionAlignType(section, 2);
                        break;
                    }
                    case 3: {
                        asm.setSectionAlignType(section, 0);
                        break;
                    }
                    case 2: {
                        asm.setSectionAlignType(section, 1);
                        break;
                    }
                    case 5: {
                        asm.setSectionAlignType(section, 3);
                        break;
                    }
                }
            }
            if (para != null) {
                switch (cellFormat.verAlign) {
                    case 0: {
                        asm.setParaAlignType(para, 0);
                        break;
                    }
                    case 1: {
                        asm.setParaAlignType(para, 1);
                        break;
                    }
                    case 2: {
                        asm.setParaAlignType(para, 2);
                        break;
                    }
                    case 3: {
                        asm.setParaAlignType(para, 3);
                        break;
                    }
                }
            }

        } else {
            if (section != null) {
                asm.setTextDirection(section, 0);
            }
            int align2 = getHorAlign(align, cellFormat, pageDir);
            int align3 = getVerAlign(align, cellFormat);
            if (para != null) {
                // Paragraph alignment is 0 for value 1, and for value 2 when sign is negative.
                // Otherwise 2, 3, 5 and 7 map to 1, 2, 3 and 4. Any other value leaves it
                // unchanged.
                if (align2 != 1 && (sign >= 0 || align2 != 2)) {
                    if (align2 == 2) {
                        asm.setParaAlignType(para, 1);
                    } else if (align2 == 3) {
                        asm.setParaAlignType(para, 2);
                    } else if (align2 == 5) {
                        asm.setParaAlignType(para, 3);
                    } else if (align2 == 7) {
                        asm.setParaAlignType(para, 4);
                    }
                } else {
                    asm.setParaAlignType(para, 0);
                }
            }
            if (section != null) {
                // When verAlign is 2 or below, align3 is shifted down by one before mapping. For
                // example, 2 becomes 1. A result outside 0..3 leaves the section alignment
                // unchanged.
                if (cellFormat.verAlign <= 2) {
                    --align3;
                }
                if (align3 == 0) {
                    asm.setSectionAlignType(section, 0);
                } else if (align3 == 1) {
                    asm.setSectionAlignType(section, 1);
                } else if (align3 == 2) {
                    asm.setSectionAlignType(section, 2);
                } else if (align3 == 3) {
                    asm.setSectionAlignType(section, 3);
                }
            }
        }
        if (para != null) {
            asm.setDirection(para, pageDir);
            asm.setControlStartEndChar(para, true);
        }
    }

    /**
     * Copies the listed fields into this.cf, which must already exist. Indents are capped at 15
     * from above only; negative values pass through.
     */
    private void convertDCellAttr(DCellAttr cf) {
        this.cf.hasTextDirection = cf.hasTextDirection;
        this.cf.textDirection = cf.textDirection;
        this.cf.horAlign = cf.horAlign;
        this.cf.fontColor = cf.fontColor;
        this.cf.underLineColor = cf.underLineColor;
        this.cf.degree = cf.degree;
        this.cf.orientation = cf.orientation;
        this.cf.hasTopIndent = cf.hasTopIndent;
        this.cf.topIndent = cf.topIndent;
        this.cf.hasBottomIndent = cf.hasBottomIndent;
        this.cf.bottomIndent = cf.bottomIndent;
        this.cf.hasLeftIndent = cf.hasLeftIndent;
        this.cf.leftIndent = cf.leftIndent;
        if (this.cf.leftIndent > 15) {
            this.cf.leftIndent = 15;
        }
        this.cf.rightIndent = cf.rightIndent;
        if (this.cf.rightIndent > 15) {
            this.cf.rightIndent = 15;
        }
        this.cf.hasRightIndent = cf.hasRightIndent;
        this.cf.isWrap = cf.isWrap;
        this.cf.isFit = cf.isFit;
        this.cf.verAlign = cf.verAlign;
        this.cf.isAddIndent = cf.isAddIndent;
        this.cf.complexfont = cf.complexfont;
        this.cf.hasEnName = cf.hasEnName;
        this.cf.enname = cf.enname;
        this.cf.enfont = cf.enfont;
        this.cf.replaceFontName = cf.replaceFontName;
        this.cf.hasReplaceFontName = cf.hasReplaceFontName;
        this.cf.hasAsiaName = cf.hasAsiaName;
        this.cf.asianame = cf.asianame;
        this.cf.asiafont = cf.asiafont;
        this.cf.hasSize = cf.hasSize;
        this.cf.size = cf.size;
        this.cf.hasFGround = cf.hasFGround;
        this.cf.hasStyle = cf.hasStyle;
        this.cf.isBold = cf.isBold;
        this.cf.isItalic = cf.isItalic;
        this.cf.hasSupSub = cf.hasSupSub;
        this.cf.supSub = cf.supSub;
        this.cf.isSub = cf.isSub;
        this.cf.isSup = cf.isSup;
        this.cf.hasUType = cf.hasUType;
        this.cf.underLineType = cf.underLineType;
        this.cf.hasUColor = cf.hasUColor;
        this.cf.underLineColor = cf.underLineColor;
        this.cf.hasDelLine = cf.hasDelLine;
        this.cf.delLineType = cf.delLineType;
        this.cf.hasFontEffect = cf.hasFontEffect;
        this.cf.fontEffect = cf.fontEffect;
        this.cf.hasNumber = cf.hasNumber;
        this.cf.numberFormat = cf.numberFormat;
        this.cf.numberIndex = cf.numberIndex;
        this.cf.hasCondition = cf.hasCondition;
        this.cf.caps = cf.caps;
        this.cf.hasCaps = cf.hasCaps;
    }

    /** 计算单元格各行的高度 */
    private void countEveryLineHeight(int lineNum) {
        int j, i = 0;
        if (linesHeight == null || lineNum + 1 > linesHeight.length) {
            linesHeight = new float[lineNum + 1];
        }
        // In this branch lines start at 0. A line becomes 1 at its first renderable character, and
        // the scan then skips to the line's '\n'. The loop's ++j steps over that '\n' without
        // counting it twice.
        if (latinFH < asianFH) {
            for (int m = 0; m <= lineNum; ++m) {
                linesHeight[m] = 0;
            }
            for (j = 0; j < cellShowLen; ++j) {
                if (SheetUtils.isRenderableChar(strChar[j])) {
                    linesHeight[i++] = 1;
                    while (j < cellShowLen && strChar[j] != '\n') {
                        ++j;
                    }
                } else if (strChar[j] == '\n') {
                    ++i;
                }
                // The scan stops once more lines are found than the array holds.
                if (i >= linesHeight.length) {
                    return;
                }
            }
        } else {
            // In this branch lines start at 1. A line drops to 0 at its first character that is
            // neither renderable nor '\n'.
            for (int m = 0; m <= lineNum; ++m) {
                linesHeight[m] = 1;
            }
            for (j = 0; j < cellShowLen; ++j) {
                char ch = strChar[j];
                if (SheetUtils.isRenderableChar(ch)) {
                    ;
                } else if (ch == '\n') {
                    ++i;
                } else {
                    linesHeight[i++] = 0;
                    while (j < cellShowLen && strChar[j] != '\n') {
                        ++j;
                    }
                }
                if (i >= linesHeight.length) {
                    return;
                }
            }
        }
    }

    /** 计算单元格内每一行的宽度 */
    private void countEveryLineWidth(int lineNum, DCellAttr cf) {
        boolean isVertical = (cf == null ? false : cf.orientation);
        int i = 0;
        if (linesWidth == null || lineNum + 1 > linesWidth.length) {
            linesWidth = new float[lineNum + 1];
        }
        for (int j = 0; j <= lineNum; ++j) {
            linesWidth[j] = 0;
        }
        if (cf == null || !cf.isWrap) {
            for (i = 0; i < cellShowLen; ++i) {
                linesWidth[0] += getCharWidth(strChar[i], isVertical);
            }
        } else {
            int k = 0;
            for (i = 0; i < cellShowLen; ++i) {
                if (strChar[i] == '\n') {
                    ++k;
                } else {
                    linesWidth[k] += getCharWidth(strChar[i], isVertical);
                }
            }
        }
    }

    /** 处理一个英文单词, 如果环绕则从下一行开始绘 */
    private float dealEnglisWord(char[] ch, int c0, int c1, int c2, float temp, float maxWidth, float y, float h, boolean isWrap, DCellAttr cf, boolean isFit) {
        float wordWidth = getCharsWidth(ch, c0, c2, isWrap);
        float x = temp + wordWidth;
        // The overflow is truncated to tenths, so an excess below 0.1 still counts as fitting. For
        // example, (x - maxWidth) of 0.09 gives 0.
        if ((int) ((x - maxWidth) * 10) <= 0) {
            // A c1 of -1 means no earlier start is pending, so the word is appended from c0.
            if (c1 == -1) {
                c1 = c0;
            }
            append(ch, c1, c2 - c1);
            return x;
        }
        // A line break is added only when the current line already holds text. The break grows
        // cellShowHeight by the smaller of the two font heights. When isFit is set, cf must be
        // non-null here.
        if (c1 != -1 || wordWidth != x) {
            // When fitting unrotated text, stop if the next line would land within 2 of the
            // bottom.
            if (isFit && cf.degree == 0 && Math.abs(h + cellShowHeight - y) < 2.0F) {
                return -1;
            }
            cellShowHeight += (asianFH < latinFH ? asianFH : latinFH);
            append('\n');
            ++lineNum;
        }

        // A word wider than the line is split across lines. A negative result means splitting
        // failed.
        x = splitOneEnglishWord(ch, c0, c2, maxWidth, y, h, isWrap, cf, isFit);
        if (x < 0) {
            return -1;
        }
        return x;
    }
}

package emo.ss.view.render;

import android.view.View;
import app.calc.function.FormulaText;

import com.android.java.awt.Color;
import com.android.java.awt.i;
import com.android.java.awt.image.w;
import com.android.java.awt.p;
import emo.commonkit.TextKit;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.number.FormatResult;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.number.TextUtil;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.object.FormulaCommonError;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Formula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TableRenderer;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.view.CharAttrs;
import emo.ss.ctrl.SheetView;
import emo.ss.plugins.editor.font.SSCmpstFontMetrics;

import java.io.File;
import java.io.Serializable;

/**
 * 单元格渲染器
 *
 */
public class ETableCellRenderer extends View implements TableRenderer,
        Serializable, w {

    /**
     * 合并区域
     */
    private BasicRange merge;
    /**
     * 显示的文本
     */
    private String cellShow;
    /**
     * 图片路径
     */
    private String imagePath;
    /**
     * 图片名
     */
    private String imageName;

    /**
     * Count of valid chars at the front of strChar, which may be longer.
     */
    private int cellShowLen;
    /**
     * 单元格显示文本的字符
     */
    private char[] strChar;
    private CharAttrs fontAttr;
    private DCellAttr cf;

    private SSCmpstFontMetrics metric;
    private EIOCmpstFont cellFont;

    /**
     * Index of the last line, one less than the line count.
     */
    private int lineNum;
    private float[] linesHeight;
    private float[] linesWidth;
    private float top;
    private float bottom;
    private float left;
    private float right;
    private float leftRight;
    private float topButtom;
    /**
     * 图标宽度
     */
    private int iconWidth;

    private int rectX;
    private int rectWidth;

    /**
     * 最大拉丁字符高度
     */
    private float latinFH;
    /**
     * 最大亚洲字符高度
     */
    private float asianFH;

    private float layoutWidth;
    private float layoutHeight;
    private float height;

    private int viewID;
    /**
     * 图片
     */
    private p image;

    private float zoom;

    /**
     * 将缓存的显示文本字符重复 width 次
     *
     * @param width 重复次数
     */
    private void fillChars(int width) {
        // Repeats the first cellShowLen chars width times in place, so "ab" with width 3 becomes
        // "ababab" and cellShowLen 6. strChar must already hold cellShowLen valid chars. Width 0
        // leaves cellShowLen 0.
        if (width == 1) return;
        int len = cellShowLen * width;
        //空间不足时扩容
        if (len > strChar.length) {
            char[] tarChar = new char[len];
            // Only the valid prefix is copied; the loop below writes the repeats.
            System.arraycopy(strChar, 0, tarChar, 0, cellShowLen);
            strChar = tarChar;
        }
        for (int m = 1; m < width; m++) {
            System.arraycopy(strChar, 0, strChar,
                    m * cellShowLen, cellShowLen);
        }
        cellShowLen = len;
    }

    /**
     * <p>以优化的方式绘制一个单元格背景</p>
     * <p>
     * 如果要绘制的单元格矩形的宽度或高度不大于2时, 就改用逐条画线来填充指定大小的矩形
     * </p>
     *
     * @param g      画笔
     * @param x      矩形单元格的 X 座标
     * @param y      矩形单元格的 Y 座标
     * @param width  矩形的宽度
     * @param height 矩形的高度
     */
    public static void fillRect(i g, int x, int y, int width, int height) {
        // Shapes 2 or less in width or height are drawn as lines. Width 10 by height 2 gives
        // horizontal lines at y and y + 1. A zero or negative size draws nothing.
        if (width > 2 && height > 2) {
            g.fillRect(x, y, width, height);
        } else {
            if (width > height) {
                for (int i = 0; i < height; i++) {
                    g.drawLine(x, y + i, x + width, y + i);
                }
            } else {
                for (int i = 0; i < width; i++) {
                    g.drawLine(x + i, y, x + i, y + height - 1);
                }
            }
        }
    }

    /**
     * 获取文本对齐时,文本起始 x 坐标
     *
     * @param stringWidth 所有字符串宽度总和
     * @param textAlign   文本对齐方式
     * @return 文本起始 x 坐标
     */
    private float getAlignX(float x, float width, float stringWidth, int textAlign) {
        // By default the text ends at x. Case 2 ends it at the midpoint of x and width, so x 10,
        // width 50 and stringWidth 20 give 10.
        switch (textAlign) {
            case 1:
                return width - stringWidth / 2;
            case 2:
                x = (x + width) / 2;
                break;
        }
        return x - stringWidth;
    }

    /**
     * 获取文本对齐时,文本起始 x 坐标
     *
     * @param width     文本宽度
     * @param textAlign 文本对齐方式
     * @return 文本起始 x 坐标
     */
    private float getAlignX(float x, float width, int textAlign, byte byteDirection) {
        switch (textAlign) {
            case 1:
                return byteDirection == 1 ? x - right : left;
            case 2:
                // Centers width inside rectX..rectX + rectWidth, and byteDirection 1 returns the
                // right end of that span. For example, rectX 0, rectWidth 100 and width 40 give
                // 30, or 70.
                return byteDirection == 1 ? rectX + rectWidth - (rectWidth - width) / 2 : rectX + (rectWidth - width) / 2;
            default:
                return (byteDirection == 1 ? x : x - width) - right;
        }
    }

    private float getAlignY(float y, float height, int textAlign, boolean orien) {
        // With orien true only 1 and 2 are handled. Other values fall to y - bottom without
        // subtracting height, unlike the default below.
        if (orien) {
            switch (textAlign) {
                case 1:
                    return top + height;
                case 2:
                    return top + (y + height) / 2.0f;
            }
        } else {
            switch (textAlign) {
                case 1:
                    return top;
                case 2:
                    return top + (y - height) / 2.0f;
                default:
                    y -= height;
            }
        }
        return y - bottom;
    }

    /**
     * 获取需要显示的文本
     */
    private byte getCellShow(SheetView view, Worksheet sheet, int row, int column, CellModel cell, Object cellVal, DCellAttr attr, boolean formula) {
        // Sets cellShow, or image, imagePath and imageName, and returns the content kind that
        // getHorAlign reads as cellType. The kinds are 0 for a rich text element left as is, 1
        // text, 2 number, 3 boolean, 4 error, 5 picture image and 6 picture shown by name. A null
        // or unknown value ends as empty text with kind 1.
        boolean showAll = false;
        SpreadsheetBook book = sheet.getBook();
        //是字符串
        if (cellVal instanceof String) {
            cellShow = (String) cellVal;
            //大写
            if (attr != null && attr.caps == 2) {
                cellShow = cellShow.toUpperCase();
            }
            //如果是自定义格式
            if (attr != null && attr.numberIndex == 11) {
                initCellFont(book, attr);
                float w = 0f;
                // Merged cells with horAlign 4 measure against the column width less the icon, and
                // rotated text uses getValidLen. All other text takes half of leftRight, rounded,
                // off layoutWidth.
                if (merge != null && attr.horAlign == 4) {
                    w = sheet.getColumnWidth(column) - iconWidth;
                } else if (attr.degree != 0) {
                    w = getValidLen(layoutWidth, layoutHeight, Math.max(asianFH, latinFH), attr);
                } else {
                    w = layoutWidth - (int) (leftRight / 2f + 0.5f);
                }
                int indent = 0;
                if (attr.hasLeftIndent)
                    indent = (int) (attr.leftIndent * 28 * zoom + 0.5);
                String str = NumberFormatter.formatText(cellShow,
                        attr.numberFormat, cellFont, metric, fontAttr, (int) (w + 0.5),
                        (int) (height + 0.5), attr.orientation, indent).getText();
                // The formatted result is kept only when it still contains the original text;
                // otherwise cellShow stays the raw string.
                if (str.indexOf(cellShow) >= 0) {
                    cellShow = str;
                }
                // Runs after formatting, so a ";;;" format code always empties the text.
                if (";;;".equals(TextUtil.getFormatCode(attr.numberFormat))) {
                    cellShow = "";
                }
            }
            return 1;
        }

        //或者是数字
        if (cellVal instanceof Number) {
            String[] texts = null;
            if (attr != null) {
                texts = NumberFormatClassifier.splitFormat(attr.numberFormat);
            }
            Number number = (Number) cellVal;
            //把0改为空白
            if (number.doubleValue() == 0 && !sheet.getDisplayZero(viewID)) {
                //如果没有格式,直接换成空白字符串
                if (attr == null) {
                    cellShow = "";
                    return 1;
                }
                if (attr.numberIndex == 3) {
                    showAll = true;
                } else if (attr.numberIndex == 11 && texts != null && texts.length > 3
                        && !texts[3].equals("")) {//或者格式中有东西,才直接显示
                    showAll = true;
                }

                if (!showAll) {
                    cellShow = "";
                    return 1;
                }
            }

            initCellFont(book, attr);
            boolean custom = SheetOptions.isDoorsUnitSet(sheet.getParent());

            FormatResult result;
            String texter;
            if (formula) {
                // Formula cells use the same width rules as custom text and show clipped text
                // unless isFit. Other numbers use the full layoutWidth and unclipped text.
                int preLen = (int) (((merge != null && attr != null && attr.horAlign == 4) ? sheet.getColumnWidth(column) - iconWidth :
                        ((attr != null && attr.degree != 0) ? getValidLen(layoutWidth, layoutHeight, Math.max(asianFH, latinFH), attr) : layoutWidth - (int) (leftRight / 2.0f + 0.5f))) + 0.5);
                result = NumberFormatUtil.formatNumber(number, attr, preLen, (int) (layoutHeight + 0.5), custom, cellFont, metric, fontAttr, 1.0f);
                if (attr != null && attr.isFit) {
                    texter = result.getText();
                } else {
                    texter = result.getClippedText();
                }
            } else {
                result = NumberFormatUtil.formatNumber(number, attr, (int) (layoutWidth + 0.5), (int) (layoutHeight + 0.5), custom, cellFont, metric, fontAttr, 1.0f);
                texter = result.getText();
            }
            cellShow = texter;
            if (cellShow != null) {
                // attr is changed in place, so the caller sees it afterwards. Text starting with
                // '#' forces horAlign 2, and a format color replaces fontColor unless the cell has
                // a condition.
                if (attr != null) {
                    if (cellShow.length() > 0 && cellShow.charAt(0) == '#') {
                        attr.horAlign = 2;
                    }
                    if (!attr.hasCondition) {
                        Color color = result.getColor();
                        if (color != null) {
                            attr.fontColor = color;
                        }
                    }
                }
            } else {
                // A null formatted text falls back to the value's own toString.
                cellShow = cellVal.toString();
            }
            // A number whose format yields text reports kind 1, so it aligns as text.
            return result.isText() ? (byte) 1 : 2;
        }
        if (cellVal instanceof ComposeElement) {
            // A rich text element is flattened only for horAlign 4. Otherwise kind 0 is returned
            // and cellShow keeps its previous value.
            if (attr != null && attr.horAlign == 4) {
                cellShow = TextKit.toPlainText((ComposeElement) cellVal);
                return 1;
            }
            return 0;
        }
        //是布尔型,直接拼成字符串
        if (cellVal instanceof Boolean) {
            if (attr != null && attr.numberIndex == 11) {
                String ss = TextUtil.getFormatCode(attr.numberFormat);
                if (";;;".equals(ss)) {
                    cellShow = "";
                    return 1;
                }
            }

            cellShow = ((Boolean) cellVal).booleanValue() ? "TRUE" : "FALSE";

            return 3;
        }
        //是个错误型
        boolean flag = cellVal instanceof FormulaCommonError;
        if (flag) {
            cellShow = ((FormulaCommonError) cellVal).getCommonErrorString();
            return 4;
        }
        //是个图片
        flag = cellVal instanceof Picture;
        if (flag) {
            Picture pic = (Picture) cellVal;
            if (cell == null) {
                cell = sheet.getEntireCell(row, column);
            }
            imagePath = pic.getImagePath();
            // Bit 0 of this value marks an image. Bit 2 then selects an image scaled to the layout
            // box instead of the source image.
            int extAttr = cell.getExtAttrValue(16251);
            //是图片
            if ((extAttr & 0x01) == 0x01) {
                if (((extAttr >> 2) & 01) == 0x01) {
                    pic.setViewDimension(0, 0, layoutWidth, layoutHeight);
                    image = pic.getImage();
                } else
                    image = pic.getSrcImage();
                return 5;
            }
            //软件图片
            image = null;
            String pictureAlias = pic.getPictureAlias(sheet.getAuxSheet());
            if (pictureAlias != null)
                pictureAlias = pic.getPictureAlias(sheet.getAuxSheet());
            else {
                // Without an alias the name is the file name between the last separator and the
                // last '.', so "dir/logo.png" gives "logo". The path needs a '.' after the last
                // separator for substring to succeed.
                imageName = pic.getImagePath();
                int lastSlash = imageName.lastIndexOf(File.separator) + 1;
                int lastPoint = imageName.lastIndexOf(".");
                pictureAlias = imageName.substring(lastSlash,
                        lastPoint);
            }
            imageName = pictureAlias;
            //是大写
            if (attr != null && attr.caps == 2) {
                imageName = imageName.toUpperCase();
            }
            return 6;
        }
        //软件图片
        if (cellVal instanceof AttrHelper) {
            AttrHelper adf = (AttrHelper) cellVal;
            // Only types 1 and 2 clear image; other types leave whatever an earlier call set.
            int aa = adf.getType();
            if (aa == 1 || aa == 2) {
                image = null;
            }
            String str = adf.getImageName(sheet.getParent());
            imageName = str;

            //是大写
            if (attr != null && attr.caps == 2) {
                imageName = str.toUpperCase();
            }

            return 6;
        }

        if (cellVal instanceof Formula) {
            boolean printlock = false;
            // Print mode comes from the view's model when a view is given, else from the sheet's
            // model for viewID. A missing model counts as not printing.
            if (view != null) {
                emo.ss.model.state.SheetView sv = (emo.ss.model.state.SheetView) view.getSheetViewModel();
                printlock = sv == null ? false : sv.isPrintMode();
            } else {
                emo.ss.model.state.SheetView sv = (emo.ss.model.state.SheetView) sheet.getSheetViewModel(viewID);
                printlock = sv == null ? false : sv.isPrintMode();
            }

            //显示公式文本
            if (printlock && book.isCellLockOrHidden(sheet, row, column, 1, 1) != 2) {
                cellShow = FormulaText.toFormulaString((Formula) cellVal, sheet, row, column);
                setShowFormulaAttr(attr);
                return 1;
            }
            // The formula's value goes back through this method, so the kind comes from that
            // value.
            return getCellShow(view, sheet, row, column, cell, ((Formula) cellVal).getValue(), attr, formula);
        }

        cellShow = "";
        return 1;
    }

    /**
     * 获取实际单元格显示文本高度
     */
    private float getCellShowHeight() {
        float accumulator = 0;
        // lineNum is the last line index, so linesHeight needs lineNum + 1 entries. A zero entry
        // counts that line at latinFH, any other at asianFH.
        for (int i = 0; i <= lineNum; i++) {
            accumulator += linesHeight[i] == 0 ? latinFH : asianFH;
        }
        return accumulator;
    }

    /**
     * 根据不同特性获取字符宽度
     *
     * @param ch       字符
     * @param isSingle true: 按字体高度计算，false: 按字体度量计算
     */
    private float getCharWidth(char ch, boolean isSingle) {
        // Single mode treats each glyph as a square of the matching font height.
        if (isSingle) {
            return TextKit.isAsianChar(ch) ? asianFH : latinFH;
        }
        return metric.charWidth(ch, fontAttr, isAsianFont(metric), cellFont.symbol);
    }

    private float getCharsWidth(char[] chs, int start, int len, boolean isSingle) {
        if (isSingle) {
            // len is an end index, not a count: start 2 and len 5 measure three chars. In single
            // mode every char counts as asianFH.
            return (len - start) * asianFH;
        }
        return metric.charsWidth(chs, start, len - start, fontAttr, false, cellFont.symbol);
    }

    /**
     * 获取批注文本水平方向坐标
     *
     * @param textAlign 文本对齐方式
     * @param line      行号
     * @return 文本起始 x 坐标
     */
    private float getCommentAlignX(float x, int textAlign, int line, byte byteDirection) {
        // The indent here is leftIndent * 28 without zoom. In case 2 at ±90 degrees a line is
        // centered within x rather than within rectWidth.
        switch (textAlign) {
            case 1:
                return (byteDirection == 1) ? (cf == null ? x - left : cf.horAlign == 0 ? x - (left + cf.leftIndent * 28) : linesWidth[line] + right) : left + cf.leftIndent * 28;
            case 2:
                return (cf != null) && ((cf.degree == 90) || (cf.degree == -90)) ? (byteDirection == 1) ? x - (x - linesWidth[line]) / 2 : (x - linesWidth[line]) / 2 : (byteDirection == 1) ? x - rectX - (rectWidth - linesWidth[line]) / 2 : rectX + (rectWidth - linesWidth[line]) / 2;
            default:
                return (byteDirection == 1) ? (cf != null ? x - (left + cf.leftIndent * 28) : x - left) : x - linesWidth[line] - right - cf.leftIndent * 28;
        }
    }

    /**
     * 获取批注文本的 y 坐标
     *
     * @param textAlign 文本对齐方式
     * @param height    文本高度
     * @return 批注文本的 y 坐标
     */
    private float getCommentAlignY(float y, int textAlign, float height) {
        boolean wrapString = false;
        float ascent = isAsianFont(metric) ? (metric.getAsianAscent(fontAttr) + metric.getAsianDescent(fontAttr)) : (metric.getAscent(fontAttr) + metric.getDescent(fontAttr));
        //保留整型，不然会差一个像素
        float showHeight = (int) (ascent + 0.5) * (lineNum + 1);
        float ad = linesHeight[0] == 0 ? latinFH : asianFH;
        float y2 = top;
        switch (textAlign) {
            case 1:
            case 3:
                // At ±90 degrees y moves by leftRight: added for top alignment, subtracted in the
                // default case.
                if (cf != null && ((cf.degree == 90) || (cf.degree == -90))) {
                    y2 += leftRight;
                }
                return y2;
            case 0:
            case 4:
            default:
                if (showHeight < y) {
                    y2 = y - height - bottom;
                } else {
                    // Wrapped text whose box height is a whole multiple of the line height, after
                    // int truncation, starts at top. Other wrapped multi-line text is moved by
                    // half the leftover fraction.
                    wrapString = cf.isWrap && (((int) (y % ad)) == 0 || ((int) (y % ad)) == ((int) (ad)));
                    if (wrapString) {
                        y2 = top;
                    } else {
                        if (cf.isWrap && lineNum > 0) {
                            y2 = top + (-((y - topButtom) % ad) / 2);
                        } else {
                            y2 = y - height - bottom;
                        }
                    }
                }
                if (cf != null && (((cf.degree == 90) || (cf.degree == -90)))) {
                    y2 -= leftRight;
                }
                return y2;
            case 2:
                if (showHeight < y) {
                    y2 = top + (y - topButtom - height) / 2;
                } else {
                    wrapString = cf.isWrap && ((int) (y % ad) == 0 || ((int) (y % ad)) == ((int) (ad)));
                    if (wrapString) {
                        y2 = top;
                    } else {
                        if (cf.isWrap && lineNum > 0) {
                            y2 = top + (-((y - topButtom) % ad) / 2);
                        } else {
                            y2 = top + (y - topButtom - height) / 2;
                        }
                    }
                }
                return y2;
        }
    }

    /**
     * 根据每行宽度和词数计算每行词间距
     */
    static float[] getEveryLineSpace(float[] lineWidth, int[] lineEndPos, int leftWidth, boolean isAppendBlank, int[] blankPos, boolean isWrapString, int headBlanks) {
        // One slot per line. Some slots stay 0: the last slot when isAppendBlank is false, lines
        // whose lineEndPos is 0 or less, and, without isAppendBlank, indices found in blankPos.
        // Spacing is the leftover width divided by the gap count, plus 2 when wrapping. For
        // example, leftWidth 100, line width 70 and 3 gaps give 10.
        float[] lineSpace = new float[headBlanks + 1];
        int start = isAppendBlank ? headBlanks : headBlanks - 1;
        for (int i = start; i >= 0; i--) {
            if (lineEndPos[i] <= 0) {
                continue;
            } else if (isAppendBlank || !binarySearch(blankPos, i)) {
                float lenAll = leftWidth - lineWidth[i];
                int num = isWrapString ? lineEndPos[i] + 2 : lineEndPos[i];
                lineSpace[i] = lenAll / num;
            }
        }
        return lineSpace;
    }

    /**
     * 统计文本每一行的词数，并记录断词位置
     *
     * @param wordCache 文本
     * @param length    文本长度
     * @return [0]: 每行词数, [1]: 断词位置
     */
    static int[][] getEveryLineWordNum(char[] wordCache, int realLength, int length) {
        // Scans the first length chars once and counts gaps between words, not words, since
        // wordNum starts at -1. blankPos[0] stays 0 and each later entry is the end offset of a
        // word. For "ab cd" the result is allPos[0] = 1 and blankPos {0, 2, 5}. Each Asian char
        // counts as its own word, so two Asian chars give one gap and blankPos {0, 1, 2}.
        final int WORD_INIT = 0;
        final int WORD_BLANK = 1;
        final int WORD_STRING = 3;
        final int WORD_J2DP = 4;
        final int WORD_RIGHT = 5;
        int flag = WORD_INIT;
        int num = 1;
        int wordNum = -1;
        int lineNum = 0;

        // Indexed by line, so realLength must be at least the number of '\n' in the first length
        // chars.
        int[] allPos = new int[realLength + 1];
        int posLen = length + 1;
        int[] blankPos = new int[posLen];
        for (int i = 0; i < length; i++) {
            char word = wordCache[i];
            // The ideographic space is kept out of this branch so it is handled as a blank below,
            // not as an Asian word.
            if (word != '\u3000' && TextKit.isAsianChar(word)) {
                if (flag != WORD_STRING && flag != WORD_RIGHT) {
                    blankPos[num++] = i + 1;
                    wordNum++;
                } else {
                    blankPos[num++] = i;
                    blankPos[num++] = i + 1;
                    wordNum += 2;
                }
                flag = WORD_J2DP;
            } else if (word == '\n') {
                if (flag == WORD_STRING || flag == WORD_RIGHT) {
                    blankPos[num++] = i + 1;
                    wordNum++;
                }
                // A newline closes the current line's count and restarts it at -1 for the next
                // line.
                allPos[lineNum++] = wordNum;
                flag = WORD_INIT;
                wordNum = -1;
            } else if (word != ' ' && word != '\u3000') {
                if (flag == WORD_INIT || flag == WORD_J2DP) {
                    flag = WORD_STRING;
                } else if (flag == WORD_BLANK) {
                    flag = WORD_RIGHT;
                }
            } else if (flag != WORD_BLANK) {
                if (flag == WORD_INIT) {
                    blankPos[num++] = i + 1;
                } else if (flag == WORD_J2DP) {
                    flag = WORD_BLANK;
                    continue;
                } else {
                    blankPos[num++] = i;
                }
                wordNum++;
                flag = WORD_BLANK;
            }
        }
        if (flag == WORD_STRING || flag == WORD_RIGHT) {
            blankPos[num++] = length;
            wordNum++;
        }
        allPos[lineNum] = wordNum;
        // Trims blankPos to the entries actually written, so its length is the number of
        // boundaries plus one.
        if (num != posLen) {
            int[] blankPosInitResult = new int[num];
            System.arraycopy(blankPos, 0, blankPosInitResult, 0, num);
            blankPos = blankPosInitResult;
        }
        return new int[][]{allPos, blankPos};
    }

    /**
     * 获取横向对齐方式下的具体对齐方式
     *
     * @param cellType   单元格内容类型
     * @param attr       单元格属性
     * @param hDirection 文本方向
     * @return 具体对齐方式
     */
    private int getHorAlign(byte cellType, DCellAttr attr, byte hDirection) {
        // Turns the stored alignment into a concrete one from the content kind, rotation and
        // orientation. Without attr, text gets 1, numbers 3, booleans and errors 2, and other
        // kinds 1. For text with general alignment, hDirection 1 swaps 1 and 3.
        int realAlign = 1;
        int cellAlign = attr != null ? attr.horAlign : 0;
        switch (cellType) {
            case 0:
            case 1:
                if (attr == null) {
                    realAlign = 1;
                } else {
                    switch (cellAlign) {
                        case 0:
                            if (((attr.degree == 90) || ((attr.degree > -90) && (attr.degree < 0)))) {
                                realAlign = hDirection == 1 ? 1 : 3;
                            } else if ((attr.degree <= 0) && (attr.degree != -90)) {
                                if ((attr.degree == 0) && (attr.orientation)) {
                                    realAlign = 2;
                                } else if ((attr.degree == 0) && (hDirection == 1)) {
                                    realAlign = 3;
                                } else {
                                    realAlign = 1;
                                }
                            } else {
                                realAlign = hDirection == 1 ? 3 : 1;
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                            realAlign = attr.horAlign;
                            break;
                        case 5:
                            realAlign = 5;
                            break;
                        case 6:
                            realAlign = 2;
                            break;
                        case 7:
                            if (attr.degree == 90 || attr.degree == -90) {
                                realAlign = 2;
                            } else if (attr.degree > 0) {
                                realAlign = 1;
                            } else if (attr.degree == 0) {
                                realAlign = attr.orientation ? 3 : 7;
                            } else {
                                realAlign = 3;
                            }
                            break;
                        case 4:
                        default:
                            // horAlign 4 and unknown values on text also follow hDirection.
                            realAlign = hDirection == 1 ? 3 : 1;
                            break;
                    }
                }
                break;
            case 2:
                if (attr == null) {
                    realAlign = 3;
                } else {
                    switch (cellAlign) {
                        case 0:
                            if (((attr.degree == 90) || ((attr.degree > -90) && (attr.degree < 0)))) {
                                realAlign = 3;
                            } else if ((attr.degree <= 0) && (attr.degree != -90)) {
                                if ((attr.degree == 0) && (attr.orientation)) {
                                    realAlign = 2;
                                } else if (attr.degree == 0) {
                                    realAlign = 3;
                                } else {
                                    realAlign = 1;
                                }
                            } else {
                                realAlign = 1;
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                            realAlign = attr.horAlign;
                            break;
                        case 5:
                        case 6:
                            realAlign = 2;
                            break;
                        case 7:
                            if (attr.orientation) {
                                realAlign = 3;
                            } else if ((attr.degree == 90) || (attr.degree == 0) || (attr.degree == -90)) {
                                realAlign = 2;
                            } else if (attr.degree > 0) {
                                realAlign = 1;
                            } else {
                                realAlign = 3;
                            }
                            break;
                        case 4:
                        default:
                            realAlign = 1;
                            break;
                    }
                }
                break;
            case 3:
            case 4:
                if (attr == null) {
                    realAlign = 2;
                } else {
                    switch (cellAlign) {
                        case 1:
                        case 2:
                        case 3:
                            realAlign = attr.horAlign;
                            break;
                        case 4:
                            realAlign = 1;
                            break;
                        case 5:
                            // Booleans and errors with horAlign 5 get 3 for negative rotation or
                            // orientation at degree 0, else 1.
                            realAlign = (attr.degree < 0 || (attr.degree == 0 && attr.orientation)) ? 3 : 1;
                            break;
                        case 7:
                            if ((attr.degree == 90) || (attr.degree == 0) || (attr.degree == -90)) {
                                realAlign = 2;
                            } else {
                                realAlign = attr.degree > 0 ? 1 : 3;
                            }
                            break;
                        default:
                            realAlign = 2;
                            break;
                    }
                }
                break;
            default:
                if (attr == null) {
                    realAlign = 1;
                } else {
                    switch (cellAlign) {
                        case 1:
                        case 2:
                        case 3:
                            realAlign = attr.horAlign;
                            break;
                        case 6:
                        case 7:
                            realAlign = 2;
                            break;
                        default:
                            realAlign = 1;
                            break;
                    }
                }
                break;
        }
        return realAlign;
    }

}

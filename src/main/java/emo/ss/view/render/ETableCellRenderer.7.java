package emo.ss.view.render;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import app.autosave.RealTimeSaver;
import app.editor2.TextObjectEditor;
import app.formula.parser.FormulaParser2;
import app.sheet.keys.CellLocator;
import doc.model.api.Element2;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;

import emo.commonkit.SheetUtils;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.i18n.BidiUtils;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.ebeans.Theme;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.FormulaValue;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TableRenderer;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.BidiRunCache;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.view.CharAttrs;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.kit.ComposeElementKit;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.ss.model.pivot.model.PivotCellPainter;
import emo.ss.model.pivot.model.PivotFunction;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.editor.font.FontCache;
import emo.ss.plugins.editor.font.SSCmpstFontMetrics;
import java.io.Serializable;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;

/**
 * Renders a single sheet cell at a time. All layout state is kept in fields that paint overwrites
 * on every call.
 */
public class ETableCellRenderer extends View implements TableRenderer, Serializable, com.android.java.awt.image.w {
    /**
     * 单元格本身或者合并单元格的边
     */
    private float left;
    private float width;
    private float height;
    private float right;
    /**
     * Subtracted from widths as the combined left and right margin; topButtom plays the same role
     * for heights.
     */
    private float leftRight;
    private float topButtom;
    /**
     * 若单元格经过旋转, 则此列定义单元格的旋转后的高度. 若未经过旋转, 则是单元格的实际高度.
     */
    private float cellShowHeight;

    private EIOCmpstFont cellFont;
    private SSCmpstFontMetrics metric;
    private CharAttrs fontAttr;
    private float latinFH;
    private float asianFH;

    private com.android.java.awt.Color foreColor;
    private DCellAttr cf;
    private DCellAttr conditionCF;
    private int column;
    private BasicRange merge;
    private boolean preview;
    /**
     * paint may multiply this by the shrink-to-fit ratio.
     */
    private float zoom;
    private Worksheet sheet;
    private CellModel cell;
    private int row;
    private int colorMode;
    private int viewID;
    private boolean resetFontFlag;
    private emo.ss.ctrl.SheetView table;
    private boolean usePaintMerge;
    private int rectX;
    private int rectWidth;
    private String cellShow;
    private int cellShowLen;
    private char[] strChar;
    /**
     * Number of line breaks in the laid-out text; there are lineNum + 1 lines.
     */
    private int lineNum;
    private float layoutWidth;
    private float layoutHeight;

    private BasicRange[] paintMerges;
    private int[] noJustify;
    private float[] linesWidth;
    private float[] linesHeight;

    private int iconWidth;
    private TextObjectEditor elementObj;
    /**
     * Cached text size from calElementWH: [0] is the width, [1] the height.
     */
    private float[] wh;

    /**
     * Passed to the attribute sets to clear them.
     */
    private short[] nullShortArr;
    ESimpleAttributeSet sectAttr;
    ESimpleAttributeSet paraAttr;
    ESimpleAttributeSet leafAttr;
    private byte dataType;
    /**
     * Row and column whose cached sizes may be reused; -1 means nothing is cached.
     */
    private int calRow;
    private int calColumn;
    private int calWidth;
    private int calHeight;
    private com.android.java.awt.Color hyperLinkClick;

    private Lock lock;

    /**
     * Paints one cell using the state set for the current row and column. The whole body runs
     * under the lock because it mutates shared fields (width, zoom, strChar, the caches). Any
     * exception is logged and not rethrown.
     */
    public void paint(com.android.java.awt.i g, Rectangle r) {
        // The lock is taken before the try block, so the unlock in finally always matches a
        // successful lock.
        lock.lock();
        try {
            // Painting is skipped only when all three hold: the sheet is protected, the cell's
            // formula is hidden, and formulas are displayed.
            if (!sheet.isProtected() || !cf.isHidden || !sheet.getDisplayFormulas()) {

                // 如果高度或宽度为0, 或者被隐藏了, 则不绘制.
                width = (float) getWidth();
                height = (float) getHeight();
                if (this.width != 0 && this.height != 0) {
                    calculateLayoutDimension();

                    Object obj = cell.getCellValue();

                    // The display string is recomputed unless text rendering is needed and the
                    // cached calRow and calColumn match this cell. In the cached case, cellShow
                    // from the earlier layout is reused.
                    if (!SheetLayoutUtil.needsTextRendering(sheet, row, column, cf, obj, false)
                            || row != calRow || column != calColumn) {
                        dataType = getCellShow(table, sheet, row, column, cell, obj, cf, true);//得到单元格显示值
                    }
                    // cellShowLen is assigned inside the condition. An empty value returns early
                    // only for dataType 1–4. Type 0 draws from the composed element in obj, and
                    // types 5 and above go to drawImage, so both continue.
                    if (cellShow == null || (cellShowLen = cellShow.length()) == 0) {
                        // 显示值为空的文本类单元格, 不需要继续.
                        if (dataType != 0 && dataType < 5) {
                            // The cache must be reset here because the early return skips the
                            // reset at the end of the method.
                            calHeight = -1;
                            calWidth = -1;
                            calColumn = -1;
                            calRow = -1;
                            // Returning at this point is consistent because nothing has been saved
                            // or switched off yet. The canvas save and the recording toggle both
                            // come later.
                            return;
                        }
                    }

                    GraphicsContext gContext;
                    if (g instanceof GraphicsContext) {
                        gContext = (GraphicsContext) g;
                    } else {
                        gContext = GraphicsContext.createGraphics(g);
                    }

                    // The untransformed matrix is kept for pivot cells so their button can be
                    // painted without any rotation. It is also kept for rotated ordinary cells.
                    PivotFunction pivot = (PivotFunction) sheet.getBook().getFunction(14);
                    PivotCellLayout bt = (PivotCellLayout) (pivot != null ? pivot.getPivotCellLayout(sheet, row, column) : null);
                    AffineTransform oldtran = null;
                    if (bt == null) {
                        if (dataType < 5 && cf != null && cf.degree != 0) {
                            oldtran = gContext.getTransform();
                        }
                    } else {
                        oldtran = gContext.getTransform();
                    }
                    // Paired with the restore after drawing. Every translate and rotate below
                    // stays inside this save.
                    gContext.getCanvas().save();
                    SpreadsheetBook book = sheet.getBook();
                    // The cell's own text direction is used only when its attribute carries one;
                    // otherwise the book default applies.
                    DCellAttr tmpAttr = cf == null ? book.getDefAttr() : (cf.hasTextDirection ? cf : book.getDefAttr());
                    byte defaultLineDirection = (byte) tmpAttr.textDirection;

                    RealTimeSaver rts = book.getMainSave();
                    // Recording is off while painting, which covers the attribute writes below
                    // (hyperlink color, alignment overrides, '#' fill). The previous state is put
                    // back near the end.
                    boolean isRecording = rts.isRecording();
                    rts.setRecording(false);
                    int hyperLinkKey = cell.getExtAttrValue(32715);
                    HyperLink hyper = null;
                    // Only a valid key is looked up; otherwise hyper stays null.
                    if (SheetUtils.isValidKey(hyperLinkKey)) {
                        hyper = sheet.getHyperLink(hyperLinkKey);
                    }
                    // Clicked hyperlinks and flagged formula values turn an exactly blue font, and
                    // an exactly blue underline, into hyperLinkClick. This writes into cf itself,
                    // so the change persists in that attribute object.
                    if (hyper != null && hyper.isClick()
                            || (obj instanceof FormulaValue && ((FormulaValue) obj).getFlag(16))) {
                        if (cf != null && com.android.java.awt.Color.blue.equals(cf.fontColor)) {
                            cf.fontColor = hyperLinkClick;
                            if (com.android.java.awt.Color.blue.equals(cf.underLineColor)) {
                                cf.underLineColor = hyperLinkClick;
                            }
                        }
                    }
                    if (dataType < 5 && cf != null && cf.horAlign == 6) {//跨越对齐
                        // horAlign 6 widens the drawn rect by the width the text may continue
                        // into.
                        rectWidth += SheetUtils.getContinuationWidth(sheet, row, column, zoom);
                    }
                    foreColor = cf == null ? Theme.shadowColor : cf.fontColor;
                    // Theme.shadowColor is the fallback both when there is no attribute and when
                    // the attribute has no font color.
                    if (foreColor == null) {
                        foreColor = Theme.shadowColor;
                    }

                    if (colorMode > 0)// print mono or draft
                    {
                        // Any positive colorMode draws the text in black.
                        foreColor = com.android.java.awt.Color.black;
                    }

                    if (dataType < 5)//普通单元格
                    {
                        attrFormat(cf);//获取字号背景等属性
                        AffineTransform old = null;
                        float radian = 0;
                        int degree;
                        if (cf != null && (degree = cf.degree) != 0) {//得到单元格的旋转角度
                            old = gContext.getTransform();
                            // Degrees become radians. For example, 30 gives about 0.524.
                            radian = (float) ((degree * Math.PI) / 180.0);
                        }
                        if (zoom != 1) {
                            //单元格本身
                            if (preview) {
                                this.width = this.width / zoom;
                                this.height = this.height / zoom;
                            } else {
                                int start = -1;
                                int end = -1;
                                BasicRange m = merge;
                                if (m != null) {
                                    start = m.getStartColumn();
                                    end = m.getEndColumn();
                                } else if (this.width != rectWidth) {
                                    // calcCellSize packs the drawn column span into one long: the
                                    // high 32 bits hold the column before the span and the low 32
                                    // bits the column after it. For example, mm = (3L << 32) | 8
                                    // gives start 4 and end 7.
                                    long mm = SheetLayoutUtil.calcCellSize(sheet, book.getLibSet(), cell, cf, column, row,
                                            ((SheetViewModel) sheet.getSheetViewModel(viewID)).isPrintMode(), this);

                                    String str = cellShow;
                                    if (str != null) {
                                        this.cellShowLen = str.length();
                                    }
                                    end = (int) mm - 1;
                                    start = (int) (mm >> 32) + 1;
                                }
                                // 按合并区域或显示范围累计列宽, 否则使用本列宽度.
                                if (start >= 0 && end >= 0 && end >= start) {
                                    for (this.width = 0; start <= end; ++start) {
                                        this.width += sheet.getColumnWidth(start);
                                    }
                                } else {
                                    this.width = (float) sheet.getColumnWidth(column);
                                }
                                // The icon's width is taken out of the space available to text.
                                this.width -= iconWidth;
                                start = -1;
                                end = -1;
                                m = merge;
                                if (m != null) {
                                    start = m.getStartRow();
                                    end = m.getEndRow();
                                }
                                if (start >= 0 && end >= 0 && end >= start) {
                                    for (this.height = 0; start <= end; ++start) {
                                        this.height += sheet.getRowHeight(start);
                                    }
                                } else {
                                    this.height = (float) sheet.getRowHeight(row);
                                }
                            }

                            // rectX and rectWidth move to unzoomed units, so they match width and
                            // height for the rest of the layout.
                            rectWidth = (int) (((float) rectWidth) / zoom);
                            rectX = (int) (rectX / zoom);
                        }

                        if (dataType == 0)// 数字 日期等
                        {
                            // A formula's computed value is laid out, not the formula object.
                            if (obj instanceof FormulaValue) {
                                obj = ((FormulaValue) obj).getValue();
                            }

                            boolean changed = false;
                            if (cf != null && cf.isFit) {

                                int degree2 = cf.degree;
                                float div;
                                float sub;

                                if (degree2 != 90 && degree2 != -90 && !cf.orientation) {
                                    if (0 == degree2) {
                                        // Indents are scaled by 28 before being subtracted from
                                        // the width. For example, indents 1 + 1 at width 200 give
                                        // 144.
                                        div = width - (float) (cf.leftIndent + cf.rightIndent) * 28;

                                        // The cached size in wh is reused only for the same row
                                        // and column.
                                        if (calRow == row && calColumn == column && wh != null) {
                                            sub = wh[0];
                                        } else {
                                            float[] tmp = calElementWH(sheet, (ComposeElement) obj, cf, width, height, true, false);
                                            changed = true;
                                            sub = tmp[0] - 2;
                                        }
                                    } else {
                                        initCellFont(book, cf);
                                        float charHeight = metric.getHeight(fontAttr);
                                        double tan = Math.abs(Math.toRadians(cf.degree));
                                        // For a rotated cell, the usable run length is the smaller
                                        // of the height-limited and width-limited lengths along
                                        // the angle. For example, at 45°, width 100, height 80 and
                                        // charHeight 10: freeWidth = 92 and (int)(80 - 7.07) = 72,
                                        // so div = min(72 / 0.707, 92 / 0.707) ≈ 101.8. The angle
                                        // is taken as an absolute value, so +45 and -45 give the
                                        // same result.
                                        float freeWidth = (int) (width - Math.sin(tan) * charHeight);//空余的宽度
                                        div = (float) Math.min((float) (int) (height - charHeight * Math.cos(tan)) / Math.sin(tan),
                                                freeWidth / Math.cos(tan));

                                        if (calRow == row && calColumn == column && wh != null) {
                                            sub = wh[0];
                                        } else {
                                            float[] tmp = calElementWH(sheet, (ComposeElement) obj, cf, width, height, true, false);
                                            changed = true;
                                            sub = tmp[0];
                                        }
                                    }
                                } else {
                                    // For ±90 or stacked text, the limit is the cell height and
                                    // the measure is the text height wh[1].
                                    div = height;

                                    if (calRow == row && calColumn == column && wh != null) {
                                        sub = wh[1];
                                    } else {
                                        float[] tmp = calElementWH(sheet, (ComposeElement) obj, cf, width, div, true, false);
                                        changed = true;
                                        sub = tmp[1];
                                    }
                                }

                                // Shrink-to-fit scales the whole layout instead of the font. The
                                // ratio r1 has a floor of 0.065, zoom is multiplied by it, and
                                // width, height and the rect are divided by it so the drawn area
                                // still covers the same pixels. For example, div 100, leftRight 4
                                // and sub 120 give r1 = 0.8, zoom 1 -> 0.8 and width 100 -> 125.
                                if (sub > div - leftRight) {
                                    float r1 = Math.max(div / sub - leftRight / sub, 0.065f);

                                    if (r1 != 1) {
                                        zoom *= r1;
                                        width = width / r1;
                                        height = height / r1;
                                        rectWidth = (int) (((float) rectWidth) / r1);
                                        rectX = (int) (rectX / r1);
                                    }
                                }
                            }

                            // mergeRows and splitRows must stay paired around the paint call: the
                            // value returned here is handed back to splitRows after drawing. Both
                            // run only for non-wrapped cells.
                            long change = -1;
                            int adjX = 0;
                            if (cf != null && !cf.isWrap && !cf.orientation) {
                                int halign = getHorAlign(dataType, cf, defaultLineDirection);
                                if (row != calRow || calColumn != column || wh == null) {
                                    wh = calElementWH(sheet, (ComposeElement) obj, cf, width, height, true, false);
                                    changed = true;
                                }
                                if (halign == 2) {
                                    if (cf.degree == 90 || cf.degree == -90) {
                                        adjX = (int) (width - wh[0]) / 2;
                                    } else {
                                        // Centering is done against the drawn rect rather than the
                                        // cell. For example, rectX 0, wh[0] 40, leftRight 4 and
                                        // rectWidth 100 give adjX = (int)(0 + 56 / 2 + 0.5) = 28.
                                        adjX = (int) (rectX - ((wh[0] + leftRight - (float) rectWidth) / 2) + 0.5);
                                    }
                                } else if (halign == 1) {
                                    // 常规对齐且文字方向从右到左时靠右显示.
                                    adjX = (cf.horAlign != 0)
                                            || defaultLineDirection != 1 ? 0 : (int) ((width - wh[0]) - 0);
                                } else {
                                    adjX = (int) ((width - wh[0]) - right);
                                }
                            }
                            if (!cf.isWrap) {
                                change = ComposeElementKit.mergeRows((ComposeElement) obj, SheetUtils.getTextDocument(sheet));
                            }

                            // The element is re-formatted when the text would start left of the
                            // cell, or when the cached size and position don't match this call. If
                            // calElementWH already ran in this call (changed), the conversion is
                            // not repeated.
                            if ((adjX < 0 || (calWidth != width || calHeight != height || calRow != row
                                    || calColumn != column))) {

                                if (cf.orientation) {
                                    setElementParam(cf, width, height, true, false);
                                }
                                if (!changed) {
                                    // The three attribute sets are reused across cells, so they
                                    // are emptied before conversion. Otherwise the previous cell's
                                    // attributes would carry over.
                                    sectAttr.setAttributes(nullShortArr);
                                    paraAttr.setAttributes(nullShortArr);
                                    leafAttr.setAttributes(nullShortArr);
                                    elementObj.changeRange((Element2) obj, false);
                                    convertCellFormat(book, elementObj, cf, adjX, dataType, width, height, sectAttr, paraAttr, leafAttr, defaultLineDirection, false);
                                    setElementParam(cf, width, height, true, false);
                                    elementObj.setValue((Element2) obj, radian, sectAttr, paraAttr, leafAttr, true);
                                }
                            }
                            // Conditional formatting is applied as an extra layer of leaf
                            // attributes over the base format. Section and paragraph attributes
                            // are left untouched.
                            if (conditionCF != null) {
                                leafAttr.setAttributes(nullShortArr);
                                convertCellFormat(book, elementObj, conditionCF, adjX, dataType, this.width, this.height, null, null, leafAttr, defaultLineDirection);
                                elementObj.setValue((Element2) obj, radian, null, null, leafAttr, false);
                            }
                            // 绘制单元格内容.
                            elementObj.paint(gContext, adjX, 0, width, height, radian, -1, zoom, zoom, true, colorMode, false);
                            if (!cf.isWrap) {
                                ComposeElementKit.splitRows((ComposeElement) obj, SheetUtils.getTextDocument(sheet), change);
                            }
                        } else {
                            // strChar only grows and is reused across calls. It is released after
                            // painting when the value was longer than 1000 characters.
                            if (strChar == null || strChar.length < cellShowLen) {
                                strChar = new char[cellShowLen];
                            }
                            // The buffer is filled only when cellShow is long enough. Otherwise
                            // leftover characters from an earlier call remain in the buffer.
                            if (cellShow != null && cellShow.length() >= cellShowLen) {
                                cellShow.getChars(0, cellShowLen, strChar, 0);
                            }

                            boolean revert = BidiUtils.requiresBidi(strChar, 0, cellShowLen);
                            if (revert) {
                                // After this copy, strChar is an array of exactly cellShowLen
                                // characters.
                                char[] tmp = new char[cellShowLen];
                                System.arraycopy(strChar, 0, tmp, 0, cellShowLen);
                                strChar = tmp;

                                FontUtil.convertChars(strChar, 0, cellShowLen, 0);

                                byte baseDir;
                                if (BidiRunCache.isRightToLeft(strChar)) {
                                    baseDir = defaultLineDirection;
                                } else // 不含双向字符时, 很多规则就不一样了.
                                {
                                    // Without right-to-left characters, an even line direction
                                    // selects default left-to-right and an odd one default
                                    // right-to-left.
                                    baseDir = (byte) (defaultLineDirection % 2 == 0 ? Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT : Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
                                }

                                // 强制修改为视觉文本方向.
                                BidiUtils.changeLogicalToVisualText(strChar, baseDir, defaultLineDirection, 0, cellShowLen);
                            }

                            initCellFont(book, cf);

                            gContext.setFont(cellFont, fontAttr);
                            gContext.setShowType(colorMode);

                            float fontHeight = metric.getHeight(fontAttr);
                            float cellWidth = getValidLen(layoutWidth, layoutHeight, fontHeight, cf);//实际的显示长度

                            if ((dataType == 3 || dataType == 4)
                                    && cf != null && !cf.isFit) {
                                // Vertical text is measured as one Latin line height per
                                // character. Other text is measured with the font metrics.
                                float ll = (cf != null && cf.orientation) ? cellShowLen * latinFH
                                        : metric.normalMetrics.charsWidth(strChar, 0, cellShowLen, fontAttr, false, cellFont.symbol);
                                if (cellWidth - leftRight < ll)//如果超出则填充#号
                                {
                                    ll = cellWidth - leftRight;
                                    if (cf != null && cf.horAlign == 1 && cf.degree == 0)// 横排靠左
                                    {
                                        ll = layoutWidth - leftRight;
                                    }
                                    // The overflow is replaced by as many '#' as fit. For example,
                                    // 50 units of space with a 7-unit '#' give 7. Alignment is
                                    // then forced to centered with no indent, directly in cf.
                                    int number = (int) (ll / metric.charWidth_Latin('#', fontAttr, false, cellFont.symbol));//计算显示的长度
                                    fillChars('#', number);
                                    if (cf != null) {
                                        cf.horAlign = 2;//改为居中对齐
                                        cf.leftIndent = 0;
                                    }
                                }
                            }
                            if (cf == null) {
                                drawNoAttr(gContext, dataType, (byte) getHorAlign(dataType, cf, defaultLineDirection),
                                        this.width, defaultLineDirection);
                            } else {
                                gContext.setColor(foreColor);
                                // lineNum counts line breaks, so a cell has lineNum + 1 lines. The
                                // wrap helpers below raise it from zero.
                                lineNum = 0; // 重置行数
                                if (cf != null && !cf.isWrap) {
                                    replaceEnter();
                                }
                                if (cf.horAlign == 4 && !sheet.getDisplayFormulas(viewID)) {//填充对齐
                                    replaceEnter();
                                    // Fill alignment repeats the text as many times as fit, at
                                    // least once. For example, 96 / 20 gives 4 copies. It is not
                                    // applied while formulas are displayed.
                                    int len = (int) ((layoutWidth - leftRight) / getCharsWidth(strChar, 0, cellShowLen, false));
                                    fillChars((len == 0) ? 1 : len);

                                } else if (cf.isFit) {
                                    float length = getCharsWidth(strChar, 0, cellShowLen, cf.orientation);
                                    if (length > cellWidth - leftRight) {
                                        // The scale has a floor of 0.065 and is then reduced by
                                        // half a point of font size. For example, size 12 at scale
                                        // 0.8 gives (9.6 - 0.5) / 12 ≈ 0.758. The metrics and both
                                        // line heights are rescaled to match the new font.
                                        float scale = Math.max((cellWidth - leftRight) / length, 0.065f);
                                        scale = (cellFont.getSize() * scale - 0.5f) / cellFont.getSize();
                                        cellFont = FontCache.scaleCmpstFont(cellFont, scale);
                                        gContext.setFont(cellFont, fontAttr);

                                        metric = FontCache.getCmpstMetrics(cellFont);

                                        latinFH *= scale;
                                        asianFH *= scale;
                                    }//end if shrinkFont
                                } else if (cf.isWrap && dataType != 2) {
                                    if (cf.orientation)//处理竖排文字自动换行
                                    {
                                        splitLine(cellWidth, layoutWidth, cf, true);
                                    } else {
                                        wrapLine(cellWidth, layoutHeight, cf, true);
                                    }
                                }

                                // These two calls must come after wrapping, because the line
                                // arrays are sized by the final lineNum.
                                countEveryLineHeight(lineNum);
                                countEveryLineWidth(lineNum, cf);
                                int halignType = getHorAlign(dataType, cf, defaultLineDirection);
                                int valignType = getVerAlign(dataType, cf);
                                if (cf.orientation) { //文字方向为竖行的显示
                                    float n = getCellShowHeight();      //算出字符串的总长度
                                    float ySpaceWidth = 0;
                                    // Distributed alignment (5 or 7) spreads the spare width over
                                    // the gaps between columns. For example, width 100, text 60,
                                    // leftRight 4 and lineNum 2 give 18 per gap.
                                    if (cf.horAlign == 5 || cf.horAlign == 7) {
                                        if (n < width - leftRight) {
                                            ySpaceWidth = (lineNum != 0) ? (width - n - leftRight) / lineNum : 0;//计算行间距
                                        }
                                    }
                                    float xPos = getAlignX(width, n, (linesHeight[0] == 0) ? latinFH : asianFH,
                                            ((cf.horAlign == 7 && lineNum == 0) ? 2 : halignType));//算x坐标的值
                                    if (cf.verAlign != 3) {
                                        float yPos0;
                                        int lineCount = 0;
                                        int start = 0;
                                        int end;
                                        for (int i = 0; i < cellShowLen; i++) {
                                            if (strChar[i] == '\n') {
                                                yPos0 = getOriAlignY(height, linesWidth[lineCount], valignType);
                                                if (start != i) {
                                                    end = i;
                                                    char[] tmpShow = subChars(strChar, start, end);
                                                    if (tmpShow != null) {
                                                        revert(revert, defaultLineDirection, tmpShow, tmpShow.length);
                                                        CellLocator.drawChars(gContext.getCanvas(), tmpShow, tmpShow.length, xPos,
                                                                yPos0, gContext, metric, null,
                                                                (byte) 5, isAsianFont(metric), 0, defaultLineDirection, cellFont.symbol, zoom);//画文字
                                                    }
                                                }
                                                // Vertical columns advance leftwards by half the
                                                // current column plus half the next one, plus the
                                                // gap. A linesHeight value of 0 means the Latin
                                                // height; any other value means the Asian height.
                                                xPos -= (((linesHeight[lineCount] == 0) ? latinFH : asianFH)
                                                        + ((linesHeight[++lineCount] == 0) ? latinFH : asianFH)) / 2
                                                        + ySpaceWidth;
                                                start = i + 1;
                                            }
                                        }

                                        if (start < cellShowLen) {
                                            yPos0 = getOriAlignY(height, linesWidth[lineCount], valignType);
                                            if (defaultLineDirection == 1) {
                                                // With line direction 1, the last column's y is
                                                // mirrored against the cell height.
                                                yPos0 = height - yPos0;
                                            }
                                            end = cellShowLen;
                                            char[] tmpShow = subChars(strChar, start, end);
                                            if (tmpShow != null) {
                                                revert(revert, defaultLineDirection, tmpShow, tmpShow.length);
                                                CellLocator.drawChars(gContext.getCanvas(), tmpShow, tmpShow.length,
                                                        xPos, yPos0, gContext, metric, null,
                                                        (byte) 5, isAsianFont(metric), 0, defaultLineDirection, cellFont.symbol, zoom);//画文字
                                            }
                                        }
                                    } else {
                                        // For verAlign 3, spaceNum[0][i] holds the number of gaps
                                        // in line i and spaceNum[1] the segment boundaries. ys[i]
                                        // is the extra space added after each segment.
                                        int[][] spaceNum = getEveryLineWordNum(strChar, lineNum, cellShowLen);
                                        float[] ys = getEveryLineSpace(linesWidth, spaceNum[0], (int) (height - topButtom), false, noJustify, cf.isAddIndent, lineNum);
                                        int cur = 0;
                                        float yPos0;
                                        for (int i = 0; i <= lineNum; i++) {
                                            yPos0 = getOriAlignY(height, linesWidth[i], valignType);
                                            for (int j = 0; j <= spaceNum[0][i]; j++) {
                                                char[] tmpShow = subChars(strChar, spaceNum[1][cur], spaceNum[1][++cur]);
                                                if (tmpShow != null) {
                                                    revert(revert, defaultLineDirection, tmpShow, tmpShow.length);
                                                    yPos0 = CellLocator.drawChars(gContext.getCanvas(), tmpShow, tmpShow.length, xPos,
                                                            yPos0, gContext, metric, null,
                                                            (byte) 5, isAsianFont(metric), 0, defaultLineDirection, cellFont.symbol, zoom);//画文字
                                                    yPos0 += ys[i];
                                                }
                                            }
                                            if (i < lineNum) {
                                                xPos -= (((linesHeight[i] == 0) ? latinFH : asianFH)
                                                        + ((linesHeight[i + 1] == 0) ? latinFH : asianFH)) / 2
                                                        + ySpaceWidth;
                                            }
                                        }
                                    }
                                } else {

                                    // Any angle other than 0 or ±90 is drawn by moving the origin
                                    // to the first line's start and rotating the canvas. Offsets
                                    // are multiplied by zoom because the layout is in unzoomed
                                    // units.
                                    if (cf != null && !((cf.degree == 0) || (cf.degree == 90) || (cf.degree == -90))) {
                                        double radian1 = (double) radian;
                                        cellShowHeight = (float) getRotateCellShowHeight(linesWidth, linesHeight, radian1);      //算出字符串的总长度
                                        float minY = getRotateCellShowWidth(cellShowHeight, linesHeight, radian1);
                                        float xPos = getAlignX(this.width, minY, halignType, defaultLineDirection);//算出字符串x的值
                                        float yPos = getAlignY(this.height, cellShowHeight, valignType,
                                                ((defaultLineDirection == 1 ? cf.degree < 0 : cf.degree > 0)));//算y的值

                                        float n;
                                        if (linesHeight[0] == 0) {
                                            n = latinFH;
                                        } else {
                                            n = asianFH;
                                        }
                                        if (defaultLineDirection == 0 && cf.degree > 0) {
                                            // For a positive angle with left-to-right text, y is
                                            // lifted by the first line's height projected on the
                                            // vertical axis. Other cases shift x by n·sin plus n /
                                            // sin for each additional line.
                                            yPos -= Math.ceil(n * Math.cos(radian1));
                                        } else {
                                            double sin = Math.abs(Math.sin(radian1));
                                            double leftBottomX = n * sin;
                                            //随后每行宽和高的差值
                                            for (int i = 0; i < lineNum; i++) {
                                                leftBottomX += n / sin;
                                            }
                                            xPos += (defaultLineDirection == 1 ? -leftBottomX : leftBottomX);
                                        }

                                        gContext.translate(xPos * zoom, yPos * zoom);

                                        gContext.rotate(-radian);

                                        float maxWidth = (int) cellShowHeight;
                                        float offsetY = 0;
                                        float setHeight = latinFH < asianFH ? asianFH : latinFH;
                                        // A width of about Integer.MAX_VALUE means only maxWidth
                                        // limits the length here.
                                        cellWidth = getValidLen(2.1474836E09F, maxWidth, setHeight, cf);
                                        // 旋转后各行的水平偏移
                                        xPos = 0;
                                        int lineCount = 0;
                                        int start = 0;
                                        int end;
                                        for (int i = 0; i < cellShowLen; i++) {
                                            if (strChar[i] == '\n') {
                                                if (start != i) {
                                                    float drawX = xPos + specialGetAlignX(cellWidth, halignType, linesWidth[lineCount]);
                                                    end = i;

                                                    char[] tmpShow = subChars(strChar, start, end);
                                                    int len = tmpShow == null ? 0 : tmpShow.length;
                                                    revert(revert, defaultLineDirection, tmpShow, len);

                                                    CellLocator.drawChars(gContext.getCanvas(), tmpShow, len, drawX, offsetY,
                                                            gContext, metric, null, (byte) 0, isAsianFont(metric), 0, defaultLineDirection, cellFont.symbol, zoom);//画文字
                                                }

                                                // Each later line moves down by its height and
                                                // sideways by height / tan(angle), so the lines stay
                                                // stacked along the slanted edge. For example, at
                                                // 45° with latinFH 12, both x and y grow by 12.
                                                if (linesHeight[lineCount] == 1) {
                                                    xPos += asianFH / Math.tan(radian1);
                                                    offsetY += asianFH;
                                                } else {
                                                    xPos += latinFH / Math.tan(radian1);
                                                    offsetY += latinFH;
                                                }
                                                ++lineCount;
                                                start = i + 1;
                                            }
                                        }
                                        if (start < cellShowLen) {
                                            float drawX = xPos + specialGetAlignX(cellWidth, halignType, linesWidth[lineCount]);

                                            end = cellShowLen;
                                            // When the text has no break at the start, the shared
                                            // buffer is drawn directly with cellShowLen instead of
                                            // being copied.
                                            boolean whole = start == 0 && strChar[start] != '\n';
                                            char[] tmpShow = whole ? strChar : subChars(strChar, start, end);
                                            if (tmpShow != null) {
                                                int len = whole ? cellShowLen : tmpShow.length;
                                                revert(revert, defaultLineDirection, tmpShow, len);
                                                CellLocator.drawChars(gContext.getCanvas(), tmpShow, len, drawX, offsetY,
                                                        gContext, metric, null,
                                                        (byte) 0, isAsianFont(metric), 0, defaultLineDirection, cellFont.symbol, zoom);//画文字
                                            }

                                        }
                                    } else {
                                        // For ±90 the canvas gets a quarter turn and width and
                                        // height are swapped, so the rest of this branch lays text
                                        // out as if it were horizontal. For 90 the origin moves to
                                        // the bottom-left corner, and for -90 to the top-right.
                                        // cf.horAlign and cf.verAlign are rewritten in place here.
                                        if (cf.degree != 0) {
                                            //计算角度
                                            if (cf.degree == 90) {
                                                gContext.translate(0, height * zoom);
                                                gContext.rotate(-Math.PI / 2);
                                            } else {
                                                gContext.translate(width * zoom, 0);
                                                gContext.rotate(Math.PI / 2);
                                            }
                                            int verAlign = cf.verAlign;
                                            if (cf.horAlign == 7) {
                                                cf.horAlign = 5;
                                                if (lineNum >= 1) {
                                                    halignType = cf.degree == 90 ? 1 : 3;
                                                }
                                            }
                                            if (cf.horAlign == 5) {
                                                cf.verAlign = 3;
                                            } else {
                                                cf.verAlign = 0;
                                            }
                                            cf.horAlign = verAlign == 3 ? 5 : 0;
                                            float iWidth = width;
                                            width = height;
                                            height = iWidth;
                                            if (cf.degree == 90) {
                                                if (valignType == 1) {
                                                    valignType = 3;
                                                } else if (valignType == 3) {
                                                    valignType = 1;
                                                }
                                            } else {
                                                if (halignType == 1) {
                                                    halignType = 3;
                                                } else if (halignType == 3) {
                                                    halignType = 1;
                                                }
                                            }
                                        } else {
                                            // 横排时交换水平和垂直对齐方式
                                            int tmpAlign = halignType;
                                            halignType = valignType;
                                            valignType = tmpAlign;
                                        }
                                        // Once the roles are swapped, a value of 3 is turned into
                                        // 4 unless cf.verAlign is 3.
                                        if (halignType == 3 && cf.verAlign != 3) {
                                            halignType = 4;
                                        }
                                        Rectangle rect;
                                        // The caller's rect is used only for unrotated text. With
                                        // zoom != 1 it is scaled in place, so the caller's
                                        // Rectangle changes.
                                        if (r != null && cf.degree == 0) {
                                            rect = r;
                                        } else {
                                            rect = gContext.getClipBounds();
                                        }
                                        if (zoom != 1) {
                                            rect.x = (int) (((float) rect.x) / zoom);
                                            rect.y = (int) (((float) rect.y) / zoom);
                                            rect.width = (int) (((float) rect.width) / zoom);
                                            rect.height = (int) (((float) rect.height) / zoom);
                                        }

                                        if (!cf.isWrap) {
                                            float xPos = getCommentAlignX((float) this.width, valignType, 0, defaultLineDirection);
                                            // 文字是否完全位于可见区域之外
                                            boolean isValidate = false;
                                            if (cf.degree == 0) {
                                                if (defaultLineDirection == 1) {
                                                    if ((linesWidth[0] > 0 && rect.x + rect.width < xPos - linesWidth[0]) || rect.x > xPos) {
                                                        isValidate = true;
                                                    }
                                                } else if (rect.x + rect.width <= xPos || (linesWidth[0] > 0 && rect.x > linesWidth[0] + xPos)) {
                                                    isValidate = true;
                                                }
                                            }
                                            if (!isValidate) {
                                                float yPos = getCommentAlignY(height, halignType, linesHeight[0] == 0 ? latinFH : asianFH);
                                                char[] tmpShow = strChar;
                                                boolean whole = tmpShow.length > 0 && tmpShow[0] != '\n';
                                                tmpShow = whole ? tmpShow :
                                                        subChars(strChar, 0, cellShowLen);
                                                if (tmpShow != null) {
                                                    int len = whole ? cellShowLen : tmpShow.length;
                                                    // Only the active cell, while formulas are
                                                    // displayed, gets the reference spans of its formula
                                                    // drawn in selection colors.
                                                    if (table != null && sheet.getDisplayFormulas() && obj instanceof FormulaValue && row == sheet.getActiveRow() && column == sheet.getActiveColumn()) {
                                                        LinkedList fils = (LinkedList) FormulaParser2.parse(cellShow, sheet, sheet.getActiveRow(), sheet.getActiveColumn()).clone();
                                                        //单元格引用，sheet名称
                                                        Vector vc = FormulaParser2.getReferences(fils, sheet,
                                                                sheet.getActiveRow(), sheet.getActiveColumn());
                                                        LinkedList[] token = FormulaParser2.getTokenRanges(cellShow, sheet,
                                                                sheet.getActiveRow(), sheet.getActiveColumn());
                                                        ArrayList colorIndex = new ArrayList();
                                                        if (vc != null && token != null && token.length > 0) {
                                                            LinkedList tempAddr = token[0];
                                                            for (int m = 0; m < vc.size(); m++) {
                                                                CellReference cellRef = (CellReference) vc.get(m);
                                                                short funRef = cellRef.getType();
                                                                // References of type 18 are colored only when they
                                                                // point to this file and their sheet span, where -1
                                                                // means the current sheet, includes this sheet.
                                                                if (funRef == 18) {
                                                                    if ((cellRef.fileName.length() > 0 && !book.getBookName().equalsIgnoreCase(cellRef.filePath + cellRef.fileName)))//非本文件
                                                                    {
                                                                        continue;
                                                                    }
                                                                    int sheet2 = cellRef.getStartSheet();
                                                                    if (sheet2 == -1)//sheet是否相同
                                                                    {
                                                                        sheet2 = sheet.getID();
                                                                    }
                                                                    int sheet3 = cellRef.getEndSheet();
                                                                    if (sheet3 == -1) {
                                                                        sheet3 = sheet2;
                                                                    }

                                                                    boolean found = false;
                                                                    int k = sheet2;
                                                                    //匹配到个以上的工作表
                                                                    while (k <= sheet3) {
                                                                        if (sheet.getID() == k++) {
                                                                            found = true;
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (!found) {
                                                                        continue;
                                                                    }
                                                                }
                                                                // References of type 17 are colored only when they
                                                                // point to this file and to exactly this sheet.
                                                                if (funRef == 17 && (cellRef.fileName.length() > 0 && !book.getBookName().equalsIgnoreCase(cellRef.filePath + cellRef.fileName) || sheet.getID() != cellRef.getStartSheet()))//非本文件
                                                                {
                                                                    continue;
                                                                }
                                                                if (m < tempAddr.size()) {
                                                                    int[] index = (int[]) tempAddr.get(m);
                                                                    if (index != null && index.length >= 3) {
                                                                        // colorIndex stores [start, end) pairs of character
                                                                        // positions, so its size is always even.
                                                                        colorIndex.add(Integer.valueOf(index[1]));
                                                                        colorIndex.add(Integer.valueOf(index[1] + index[2]));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        List selList = table.getSelectRange().getColorIndexes();
                                                        // Text between pairs is drawn in foreColor. Each
                                                        // pair takes the palette color chosen by selection
                                                        // entry k / 2, wrapped around the palette length.
                                                        for (int m = 0, k = 0; m < cellShowLen; ) {
                                                            Color mempry;
                                                            char[] part;
                                                            int l;
                                                            if (k < colorIndex.size()) {
                                                                l = (Integer) colorIndex.get(k);
                                                            } else {
                                                                l = cellShowLen;
                                                            }
                                                            if (l > m) {
                                                                part = subChars(tmpShow, m, l);
                                                                mempry = foreColor;
                                                            } else {
                                                                l = (Integer) colorIndex.get(k + 1);
                                                                part = subChars(tmpShow, m, l);
                                                                if (k / 2 >= selList.size()) {
                                                                    mempry = foreColor;
                                                                } else {
                                                                    mempry = SheetRangeSelection.colorPalette[(Integer) selList.get(k / 2) % SheetRangeSelection.colorPalette.length];
                                                                }
                                                                k += 2; // 步长调整
                                                            }
                                                            m = l;
                                                            gContext.setColor(mempry);
                                                            xPos = CellLocator.drawChars(gContext.getCanvas(), part, part.length, xPos, yPos,
                                                                    gContext, metric, null,
                                                                    (byte) 0, isAsianFont(metric), 0, defaultLineDirection, cellFont.symbol, zoom);//画文字
                                                        }
                                                    } else {
                                                        revert(revert, defaultLineDirection, tmpShow, len);
                                                        float pivotXoffset = 0;
                                                        // The pivot button is painted under the unrotated
                                                        // matrix, which is then put back. The text is
                                                        // shifted right by the width the button returns.
                                                        if (bt != null) {
                                                            AffineTransform tranOld = gContext.getTransform();
                                                            gContext.setTransform(oldtran);

                                                            pivotXoffset = PivotCellPainter.paintButton(table, gContext, sheet, row, column,
                                                                    (int) (xPos * zoom), viewID, zoom, bt);

                                                            gContext.setTransform(tranOld);
                                                        }

                                                        Canvas canvas = gContext.getCanvas();
                                                        xPos = CellLocator.drawChars(canvas, tmpShow, len, (xPos + pivotXoffset), yPos,
                                                                gContext, metric, null,
                                                                (byte) 0, isAsianFont(metric), 0, defaultLineDirection, cellFont.symbol, zoom);//画文字
                                                    }

                                                }
                                            }
                                        } else {
                                            float pH = getCellShowHeight();
                                            float yPos = getCommentAlignY(height, halignType, pH);
                                            float n;
                                            // Distributed vertical alignment spreads the spare
                                            // height over the line gaps. For example, height 100,
                                            // text 60, topButtom 4 and lineNum 2 give 18 per gap.
                                            if (cf.verAlign == 3 && pH < height && lineNum != 0) {
                                                n = (float) ((height - pH - topButtom) / lineNum);
                                            } else {
                                                n = 0;
                                            }
                                            float xPos;
                                            if (cf.horAlign != 5 && cf.horAlign != 7) {
                                                int start = 0;
                                                int end;
                                                int lineCount = 0;
                                                for (int i = 0; i < cellShowLen; i++) {
                                                    if (strChar[i] == '\n') {
                                                        xPos = getCommentAlignX((float) this.width, valignType, lineCount, defaultLineDirection);
                                                        // Drawing stops at the first line whose x lies
                                                        // outside the clip.
                                                        if (rect.x + rect.width <= xPos || (linesWidth[0] > 0 && rect.x > xPos + linesWidth[0])) {
                                                            break;
                                                        }
                                                        end = i;
                                                        if (start != end) {
                                                            boolean whole = start == 0 && strChar[start] != '\n';
                                                            char[] tmpShow = whole ? strChar :
                                                                    subChars(strChar, start, end);
                                                            if (tmpShow != null) {
                                                                int len = whole ? end : tmpShow.length;
                                                                revert(revert, defaultLineDirection, tmpShow, len);
                                                                CellLocator.drawChars(gContext.getCanvas(), tmpShow, len,
                                                                        xPos, yPos,
                                                                        gContext, metric, null,
                                                                        (byte) 0, isAsianFont(metric), 0, defaultLineDirection, cellFont.symbol, zoom);//画文字
                                                            }
                                                        }
                                                        yPos += ((linesHeight[lineCount] == 0 ? latinFH : asianFH) + n);
                                                        lineCount++;
                                                        start = i + 1;
                                                    }
                                                }
                                                if (start < cellShowLen) {
                                                    xPos = getCommentAlignX((float) this.width, valignType, lineCount, defaultLineDirection);
                                                    if (!(rect.x + rect.width <= xPos)
                                                            && (!(linesWidth[0] > 0) || !(rect.x > xPos + linesWidth[0]))) {
                                                        end = cellShowLen;
                                                        boolean whole = start == 0 && strChar[start] != '\n';
                                                        char[] tmpShow = whole ? strChar :
                                                                subChars(strChar, start, end);
                                                        if (tmpShow != null) {
                                                            int len = whole ? cellShowLen : tmpShow.length;
                                                            revert(revert, defaultLineDirection, tmpShow, len);
                                                            CellLocator.drawChars(gContext.getCanvas(), tmpShow, len, xPos, yPos,
                                                                    gContext, metric, null,
                                                                    (byte) 0, isAsianFont(metric), 0, defaultLineDirection, cellFont.symbol, zoom);//画文字
                                                        }
                                                    }
                                                }
                                            } else {
                                                int[][] spaceNum = getEveryLineWordNum(strChar, lineNum, cellShowLen);
                                                // For horAlign 5 or 7, ys[i] is the space added
                                                // after each word of line i. A one-word line under 7
                                                // is centered, and isAddIndent starts the line at
                                                // ys[i] past the left edge.
                                                float[] ys = getEveryLineSpace(linesWidth, spaceNum[0], (int) (this.width - leftRight), cf.horAlign == 7, noJustify, cf.isAddIndent, lineNum);
                                                int cur = 0;
                                                xPos = 0;
                                                for (int i = 0; i <= lineNum; i++) {
                                                    for (int j = 0; j < spaceNum[0][i] + 1; j++) {
                                                        if (j == 0) {
                                                            if (cf.horAlign == 7) {
                                                                if (spaceNum[0][i] == 0) {
                                                                    xPos = getCommentAlignX((float) this.width, 2, i, defaultLineDirection);
                                                                } else if (cf.isAddIndent) {
                                                                    xPos = ys[i] + left;
                                                                } else {
                                                                    xPos = left;
                                                                }
                                                            } else {
                                                                xPos = left;
                                                            }
                                                            if (rect.x + rect.width <= xPos || (linesWidth[0] > 0 && rect.x > linesWidth[0] + xPos)) {
                                                                break;
                                                            }
                                                        }
                                                        char[] tmpShow = subChars(strChar, spaceNum[1][cur], spaceNum[1][++cur]);
                                                        if (tmpShow != null) {
                                                            revert(revert, defaultLineDirection, tmpShow, tmpShow.length);
                                                            xPos = CellLocator.drawChars(gContext.getCanvas(), tmpShow, tmpShow.length,
                                                                    xPos, yPos,
                                                                    gContext, metric, null,
                                                                    (byte) 0, isAsianFont(metric), 0, defaultLineDirection, cellFont.symbol, zoom);
                                                            xPos += ys[i];
                                                        }
                                                    }
                                                    yPos += ((linesHeight[0] == 0 ? latinFH : asianFH) + n);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Puts back the matrix captured before the rotation.
                        if (old != null) {
                            gContext.setTransform(old);
                        }
                    } else {
                        // dataType 5 and above is drawn by drawImage instead of text layout.
                        drawImage(book, gContext, dataType, defaultLineDirection);
                    }

                    gContext.getCanvas().restore();

                    // Large buffers are not kept between calls.
                    if (cellShowLen > 1000) {
                        strChar = null;
                    }
                    rts.setRecording(isRecording);
                    // Reset to -1 so the next call never matches a stale row and column.
                    calHeight = -1;
                    calWidth = -1;
                    calColumn = -1;
                    calRow = -1;
                }
            }
        } catch (Exception ex) {
            Log.e("SheetRender", ex.toString());
        } finally {
            lock.unlock();
        }
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public void setPaintMerges(BasicRange[] paintMerges) {
        // Setting the merges also switches painting to use them.
        this.usePaintMerge = true;
        this.paintMerges = paintMerges;
    }

    public void setResetFontFlag(boolean resetFontFlag) {
        this.resetFontFlag = resetFontFlag;
    }

    @Override
    public void setZoom(float zoom) {
        this.zoom = zoom;
        // Any call to setZoom puts the renderer into preview sizing.
        preview = true;
    }
}

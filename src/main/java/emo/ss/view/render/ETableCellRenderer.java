/*
 * Measures and draws the content of one spreadsheet cell on an Android-backed Graphics canvas.
 * getTableCellRendererComponent loads the cell into fields: a private copy of its attributes, its
 * padding, the zoom and the sheet. paint then reads those fields and resolves the display value
 * with getCellShow. Rich element content goes to a text-object editor. Plain text is laid out
 * here, with wrapping, shrink-to-fit, fill, rotation, vertical columns and justification, then
 * drawn with CellLocator.drawChars. Pictures go through drawImage. calculateWH runs the same
 * preparation without drawing and returns the needed size. paint and calculateWH hold one lock
 * because they share buffers, font fields and the wh array.
 */
package emo.ss.view.render;

import android.content.Context;
import android.view.View;

import app.autosave.RealTimeSaver;
import app.editor2.TextObjectEditor;

import com.android.java.awt.Color;
import com.android.java.awt.Image;
import com.android.java.awt.image.ImageObserver;
import emo.doors.AttrUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.ColorUtil;
import emo.commonkit.Units;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.FontUtil;
import emo.commonkit.i18n.BidiUtils;
import emo.commonobj.DCellAttr;
import emo.doors.BaseSheet;
import emo.doors.BasicRange;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TableRenderer;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.CharAttrs;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.ComposeElementKit;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.plugins.editor.control.SheetEditorControl;
import emo.ss.plugins.editor.control.SSTextObject;
import emo.ss.plugins.editor.font.SSCmpstFontMetrics;
import emo.spreadsheet.Sheet;
import emo.ss.filter.AutoFitter;
import java.io.Serializable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import emo.commonkit.font.FontFileParseKit;
import emo.simpletext.control.TextControl;
import com.android.java.awt.Graphics;
import com.android.java.awt.GraphicsUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonpg.PGRenderUtils;
import app.sheet.keys.CellLocator;
import app.calc.function.FormulaText;
import emo.commonkit.number.FormatResult;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.number.TextUtil;
import emo.commonobj.AttrHelper;
import emo.commonobj.Picture;
import emo.doors.object.FormulaCommonError;
import emo.doors.info.SheetOptions;
import emo.ss1.data.Formula;
import java.io.File;
import android.text.TextUtils;
import doc.model.api.Document2;
import emo.commonkit.font.EIOFontMetrics;
import app.commonobj.style.FontColorUtil;
import emo.doors.DoorsSheet;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.Text;
import emo.ss.plugins.editor.font.FontCache;
import java.util.Objects;
import emo.commonkit.caption.HyperLink;
import emo.doors.SharedAttrLib;
import emo.simpletext.control.WordManager;
import emo.ss.style.Style;
import emo.ss.style.StylesManager;
import android.graphics.Canvas;
import android.util.Log;
import app.formula.parser.FormulaParser2;
import doc.model.api.Element2;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import emo.commonobj.CellReference;
import emo.ebeans.Theme;
import emo.simpletext.model.BidiRunCache;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.ss.model.pivot.model.PivotDrawUtil;
import emo.ss.model.pivot.model.PivotFunction;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 单元格绘制
 **/
public class ETableCellRenderer extends View
        implements TableRenderer, Serializable, ImageObserver {
    /**
     * Empty attribute array. sectAttr, paraAttr and leafAttr are reset to it before each
     * conversion, so attributes set for the previous cell do not carry into the next one.
     */
    private short[] nullShortArr = new short[0]; //专门用于恢复AttributeStyleManager中attr的空属性

	/**
	 * 最小绘制比例
	 */
    private static final float MIN_FIT_ZOOM = 0.065f;
	
    /**
     * 要显示的单元格连接的长度
     */
    private int cellShowLen;
    
    /**
     * Working character buffer for the text being laid out. Only the first cellShowLen entries are
     * meaningful. The array may be longer, is replaced by a larger one when needed, and wrapping
     * rewrites it with inserted '\n' line breaks.
     */
    private char[] strChar;
    
    /**
     * 绘制条件单元格图标时，留出的宽度，保证不被图标遮住
     */
    private int iconWidth;
    /**
     * 计算得到的宽、高
     */
    private float[] wh = new float[2];

    /**
     * Auxiliary sheet of the current worksheet. elementObj is created on it and rebound to it
     * whenever the worksheet changes.
     */
    private BaseSheet auxSheet;

    /**
     * Section-level attributes filled by convertCellFormat: size, margins, text direction and
     * vertical alignment. They are handed to elementObj.setValue together with the other two sets.
     */
    ESimpleAttributeSet sectAttr = new ESimpleAttributeSet(nullShortArr);
    /**
     * Paragraph-level attributes: alignment, indents and direction. Passed as null when only
     * character formatting is re-applied for conditional formats.
     */
    ESimpleAttributeSet paraAttr = new ESimpleAttributeSet(nullShortArr);
    /**
     * Character-level attributes: font names, size, colour, style, underline, strike and effects.
     * This is the only set rebuilt when a conditional format is laid over the element.
     */
    ESimpleAttributeSet leafAttr = new ESimpleAttributeSet(nullShortArr);

    /**
     * 单元格宽度、高度
     */
    private float width, height;
    /**
     * 单元格显示属性
     */
    private DCellAttr cf;
    /**
     * When non-null during paint, only its character formatting is converted and laid over the
     * element's own formatting, just before drawing.
     */
    private DCellAttr conditionCF;
    /**
     * Snapshot of the font-relevant attributes last seen by initCellFont. isDifferentFont compares
     * against it and refreshes it.
     */
    private DCellAttr fontDca;

    /**
     * Character attributes derived from the current cell attribute on every initCellFont call.
     * Every metrics and drawing call takes it.
     */
    private CharAttrs fontAttr;

    /**
     * Text colour chosen in paint. It is the cell font colour, or Theme.shadowColor when there is
     * none, and black whenever colorMode is positive.
     */
    private Color foreColor;
    /**
     * 图片路径
     */
    private String imagePath;
    /**
     * Label text drawn beside a small picture (getCellShow result 6). calImageWH sizes it, and
     * drawImage clears it after drawing.
     */
    private String imageName;
    /**
     * 源对象的zoom
     */
    private float zoom;
    /**
     * 单元格显示字符串
     */
    private String cellShow;
    /**
     * 单元格内图片,对象
     */
    private Image image;
    /**
     * 块数据类型
     */
    private byte dataType = -1;

    /**
     * calRow, calColumn, calWidth and calHeight record the cell and size measured by calculateWH
     * when autoWrap is set. paint compares them with the current cell to reuse cellShow and wh.
     * Every paint and every getTableCellRendererComponent resets them to -1, so reuse only spans
     * one measure-then-paint pair.
     */
    private int calRow = -1;

    private int calColumn = -1;

    private int calWidth = -1;

    private int calHeight = -1;
    /**
     * 视图id
     */
    private int viewID;
    /**
     * 字体
     */
    private EIOCmpstFont cellFont;
    /**
     * Metrics of cellFont. Replaced by scaled metrics when shrink-to-fit scales the font for one
     * paint.
     */
    private SSCmpstFontMetrics metric;
    
    /**
     * Unscaled font and metrics cached across cells, rebuilt only when isDifferentFont reports a
     * change. Shrink-to-fit scales cellFont, not this pair, so a font scaled for one cell never
     * becomes the base for the next.
     */
    private EIOCmpstFont bkCellFont;
    private SSCmpstFontMetrics bkMetric;
    
    /**
     * Line heights in whole units: asianFH and latinFH are bkAsianFH and bkLatinFH rounded to the
     * nearest integer, so 15.6 becomes 16. Flags in linesHeight pick between the two.
     * Shrink-to-fit scales these two without touching the bk values.
     */
    private float asianFH;
    private float latinFH;
    private float bkAsianFH;
    private float bkLatinFH;
    
    /**
     * 需要重新设定字体
     */
    private boolean resetFontFlag;

    /**
     * Set by setZoom. While true, getTableCellRendererComponent uses the current zoom as its base
     * instead of the sheet's zoom percent. paint then divides the view size by zoom instead of
     * rebuilding it from column widths.
     */
    private boolean preview;
    /**
     * 取消真正的绘制
     */
    private boolean noPaint;
    /**
     * 颜色显示方式
     */
    private int colorMode;

    /**
     * Left edge and width of the target rectangle. paint converts both to unzoomed units and
     * widens rectWidth for centre-across alignment.
     */
    private int rectX;

    private int rectWidth;

    /**
     * Colour that marks an unvisited hyperlink. calculateWH swaps a matching font or underline
     * colour for hyperLinkClick when the link has been clicked. Both colours are refreshed from
     * the book's link styles in getTableCellRendererComponent.
     */
    private Color hyperColor = Color.blue;
    private Color hyperLinkClick = ColorUtil.getColor(200, 0, 200);
    
    /**
     *	用于缓存表格
     */
    private SheetView table;
    /**
     *	使用的Sheet对象
     */
    private Worksheet sheet;
    /**
     *	当前渲染的第几行
     */
    private int row;
    /**
     *	当前渲染的第几列
     */
    private int column;
    /**
     *	当前渲染的单元格
     */
    private CellModel cell;
    /**
     *	是否使用了合并渲染
     */
    private boolean usePaintMerge;
    /**
     *	在合并渲染开启的情况下，用于缓存下当前行所用到的合并数据
     */
    private BasicRange[] paintMerges;

    /**
     * Rich-text editor used to measure and paint element content. It is created lazily on the
     * auxiliary sheet and reused for every cell.
     */
    private TextObjectEditor elementObj;

    /**
     * Only the Android context is taken here. All cell state arrives later through
     * getTableCellRendererComponent or calculateWH.
     */
    public ETableCellRenderer(Context context) {
        super(context);
    }

    /**
     * Output buffer for splitLine and wrapLine. splitLineCharIndex is the next write position and
     * splitLineCharLen the capacity that the append methods grow. Finished text is copied back
     * into strChar.
     */
    private char[] splitLineChar;

    private int splitLineCharIndex;

    private int splitLineCharLen;

    /**
     * Width of each laid-out line, indexed 0..lineNum. For vertical text each character counts as
     * one font height.
     */
    private float[] linesWidth;

    /**
     * Per-line flag rather than a height: 1 selects asianFH and 0 selects latinFH, as set by
     * countEveryLineHeight.
     */
    private float[] linesHeight;

    /**
     * Index of the last line, so the text has lineNum + 1 lines; 0 means a single line.
     */
    private int lineNum;

    /**
     * Merged range containing the current cell, or null when the cell is not merged.
     */
    private BasicRange merge;

    /**
     * Cell padding. left and right come from initCellMargin, and leftRight is the ceiling of their
     * sum. top, bottom and topButtom are zeroed there.
     */
    private float left, right, top, bottom, leftRight, topButtom, cellShowHeight;
    /**
     * Available area in unzoomed units: the column width and row height, summed over a merged
     * range, less iconWidth.
     */
    private float layoutWidth, layoutHeight;

    /**
     * Held by paint and calculateWH while they use the shared fields.
     */
    private Lock lock = new ReentrantLock();
    /**
     * list for testing whether a character should be justified
     */
    private int[] noJustify;

    /**
     * 向splitLineChar追加一个字符，空间不足时扩容
     */
    private void append(char c) {
        // Appends one character. When the buffer is full it grows to len * 1.5 + 10, so capacity
        // 20 at index 20 becomes 40.
        int index = splitLineCharIndex;
        int len = splitLineCharLen;
        if (index == len) {
            char[] newChars = new char[splitLineCharLen = (int) (len * 1.5 + 10.0)];
            System.arraycopy(splitLineChar, 0, newChars, 0, index);
            splitLineChar = newChars;
        }
        splitLineChar[splitLineCharIndex++] = c;
    }

    /**
     * 向splitLineChar追加一段字符，空间不足时扩容
     */
    private void append(char[] chars, int start, int len) {
        // Appends len characters starting at chars[start]. Growth happens once index + len reaches
        // capacity, to capacity * 1.5 + len + 10. Capacity 10, index 8 and len 5 therefore become
        // 30, so the copy always fits.
        int index = splitLineCharIndex;
        int capacity = splitLineCharLen;
        if (index + len >= capacity) {
            char[] newChars = new char[splitLineCharLen = (int) (capacity * 1.5 + len + 10.0)];
            System.arraycopy(splitLineChar, 0, newChars, 0, index);
            splitLineChar = newChars;
        }
        System.arraycopy(chars, start, splitLineChar, splitLineCharIndex, len);
        splitLineCharIndex += len;
    }

    /**
     * 根据对齐方式修正文本方向、旋转角度、换行、缩小字体填充和左缩进
     */
    private DCellAttr attrFormat(DCellAttr cf) {
        // Normalises the attribute in place and returns the same object, so a caller passing
        // this.cf changes the state later steps read. Alignment 4 drops vertical text, rotation,
        // wrap and fit. Alignment 6 drops rotation and vertical text. Alignments 5 and 7, or
        // vertical alignment 3, force wrap, and wrap turns fit off. The left indent survives only
        // for vertical text with vertical alignment 0 or 2, or horizontal text aligned 1 or 3.
        if (cf != null) {
            int horAlign = cf.horAlign;
            if (horAlign == 4) {
                cf.orientation = false;
                cf.degree = 0;
                cf.isWrap = false;
                cf.isFit = false;
            }
            if (horAlign == 6) {
                cf.degree = 0;
                cf.orientation = false;
            }
            if (horAlign == 5 || horAlign == 7 || cf.verAlign == 3) {
                cf.isWrap = true;
            }
            if (cf.isWrap) {
                cf.isFit = false;
            }
            boolean orientation = cf.orientation;
            if ((orientation && cf.verAlign != 0 && cf.verAlign != 2)
                    || (!orientation && horAlign != 1 && horAlign != 3)) {
                cf.leftIndent = 0;
            }
        }
        return cf;
    }

    /**
     * 二分法查询p是否在有序数组enter中
     */
	static boolean binarySearch(int[] enter, int p) {
		// Plain binary search. enter must be sorted ascending, and a null array counts as not
		// found. For {2, 5, 9} and p = 5 the first probe, at index 1, matches.
		if (enter == null) {
			return false;
		}
		int low = 0, high = enter.length - 1, middle = 0;
		while (low <= high) {
			middle = (low + high) / 2;
			if (enter[middle] == p) {
				return true;
			}
			if (enter[middle] < p) {
				low = middle + 1;
			} else {
				high = middle - 1;
			}
		}
		return false;
	}

	/**
	 * Measures rich element content by loading it into elementObj with the cell's formatting and
	 * reading back its content size, then pads the result. When this.cf is set and does not wrap,
	 * the element's rows are merged before measuring and split again afterwards with the returned
	 * id, so the text is measured as one run. Returns the shared wh array.
	 */
	private float[] calElementWH(
            Worksheet sheet, ComposeElement element,
            DCellAttr cf, float boxWidth, float boxHeight,
            boolean noFlag, boolean caculate){
        long rowId = -1;
        if(this.cf != null && !this.cf.isWrap){
            rowId = ComposeElementKit.mergeRows(element, SheetUtils.getAuxDocument(sheet));
        }
        
        SpreadsheetBook b = sheet.getBook();
        RealTimeSaver exec = b.getMainSave();
        auxSheet = (BaseSheet)sheet.getAuxSheet();
        // The main saver's quiet mode is switched off for the measurement. Afterwards it is set to
        // the value needsRepair() reported here.
        boolean autoSave = exec.needsRepair();
        
        exec.setQuietMode(false);
        byte tex;
        float degree = 0.0F;
        float boxSize1;
        float boxSize2;
        if(cf != null) {
            tex = (byte)cf.textDirection;
            int angle = cf.degree;
            if(angle != 0) {
                // Degrees become radians for setValue. At 90 or -90 the box's width and height are
                // swapped so the layout runs along the rotated axis.
                degree = (float)(angle * 3.141592653589793D / 180.0D);
            }

            if(angle == 90 || angle == -90) {
                boxSize1 = boxHeight;
                boxSize2 = boxWidth;
            } else {
                boxSize1 = boxWidth;
                boxSize2 = boxHeight;
            }
        } else {
            tex = (byte)b.getDefAttr().textDirection;
            boxSize1 = boxWidth;
            boxSize2 = boxHeight;
        }

        // The editor is created once on the auxiliary sheet and afterwards only rebound to it.
        if(this.elementObj == null) {
            this.elementObj = new SSTextObject(null, auxSheet.getParent().getSharedAttrLib(), auxSheet, 7, (byte)-1);
        } else {
            this.elementObj.setCellObjectSheet(auxSheet);
        }

        // Clearing the three sets first keeps attributes from the previous cell out of this
        // conversion.
        this.sectAttr.setAttributes(this.nullShortArr);
        this.paraAttr.setAttributes(this.nullShortArr);
        this.leafAttr.setAttributes(this.nullShortArr);
        this.elementObj.changeRange(element, false);
        this.convertCellFormat(b, this.elementObj, cf, 0, (byte)0, boxSize1, boxSize2, this.sectAttr, this.paraAttr, this.leafAttr, tex, false);
        this.setElementParam(cf, boxSize1, boxSize2, false, caculate);
        STAttrStyleManager styleManager = ((SheetEditorControl)this.elementObj.getEditor()).getDocument().getAttributeStyleManager();
        // Section margins are the cell padding divided by Units.scale. They are set again here on
        // the editor document's own style manager.
        short[] sra = new short[4];
        sra = styleManager.setAboveMargin(sra, this.top / Units.scale);
        sra = styleManager.setBelowMargin(sra, this.bottom / Units.scale);
        sra = styleManager.setLeftMargin(sra, this.left / Units.scale);
        sra = styleManager.setRightMargin(sra, this.right / Units.scale);
        styleManager.setSectionMargin(this.sectAttr, sra);
        this.elementObj.setValue(element, degree, this.sectAttr, this.paraAttr, this.leafAttr);
        this.wh = this.elementObj.getContentWH();
        // Padding is added to the content size. Horizontal unrotated text gets top on the height
        // and either 2 (noFlag) or leftRight on the width. Rotated or vertical text gets leftRight
        // on the width and topButtom on the height.
        float cont = 2.0F;
        if(cf != null) {
            if(cf.degree == 0 && !cf.orientation) {
                this.wh[1] += this.top;
                this.wh[0] += noFlag?cont:this.leftRight;
            } else {
                this.wh[0] += this.leftRight;
                this.wh[1] += this.topButtom;
            }
        } else {
            this.wh[0] += noFlag?cont:this.leftRight;
            this.wh[1] += this.top;
        }

        // Quiet mode is restored and the merged rows are split back, undoing the setup at the
        // start.
        exec.setQuietMode(autoSave);
        if(this.cf != null && !this.cf.isWrap) {
            ComposeElementKit.splitRows(element, SheetUtils.getAuxDocument(sheet), rowId);
        }

        return this.wh;
    }

    private float[] calImageWH(Worksheet sheet, int row, int column, boolean noFlag) {
        // Picture cells (kind 5) take their size from the cell's extended attributes. Other kinds
        // use the image's pixel size, or 0 when there is no image.
        if (dataType == 5) {
            getPictureWH(sheet.getEntireCell(row, column));
        } else {
            wh[0] = image != null ? image.getWidth(this) : 0.0F;
            wh[1] = image != null ? image.getHeight(this) : 0.0F;
        }
        // With a label, the width is text width + 4 + the picture scaled to the asian font height,
        // plus 2 or 7 depending on noFlag; a 40×20 image with asianFH 16 contributes 32. The
        // height is the larger of image height and latinFH. Without a label and with noFlag false,
        // the image size is clipped to the cell's width and height.
        if (imageName != null && imageName.length() > 0) {
            initCellFont(sheet.getBook(), cf);
            cellShowLen = imageName.length();
            //按字体高度缩放后的图片宽度
            float picWidth = wh[1] != 0 ? wh[0] * asianFH / wh[1] : 0.0F;
            if (strChar == null || strChar.length < cellShowLen) {
                strChar = new char[cellShowLen];
            }
            imageName.getChars(0, cellShowLen, strChar, 0);
            float charsWidth = getCharsWidth(strChar, 0, cellShowLen, false);
            wh[0] = charsWidth + 4.0F + picWidth;
            wh[1] = wh[1] > latinFH ? wh[1] : latinFH;
            wh[0] += noFlag ? 2.0F : 7.0F;
        } else if (!noFlag && image != null) {
            wh[0] = wh[0] > width ? width : wh[0];
            wh[1] = wh[1] > height ? height : wh[1];
        }
        return wh;
    }

    /**
     * Measures plain text. It copies the text into strChar, in visual order when bidi is needed,
     * and wraps it as the attribute asks. It then fills per-line heights and widths and turns them
     * into a total width and height, including padding, indent and rotation. Returns the shared wh
     * array.
     */
    private float[] calStringWH(Worksheet sheet, int row, int column, Object cur, String objString,
                                       DCellAttr cf, float boxWidth, float boxHeight,
                                       boolean noFlag, boolean checkFit) {
        wh[0] = 0.0f;
        wh[1] = 0.0f;
        SpreadsheetBook b = sheet.getBook();
        //初始化字体度量值
        initCellFont(b, cf);

        // The larger font height is the line thickness that getValidLen uses when the text is
        // rotated.
        float layoutw = this.asianFH > this.latinFH ? this.asianFH : this.latinFH;
        
        
        layoutw = getValidLen(boxWidth, boxHeight, layoutw, cf);
        cellShowLen = objString.length();

        if (strChar == null || cellShowLen > strChar.length) {
            strChar = new char[cellShowLen];
        }
        objString.getChars(0, cellShowLen, strChar, 0);
        if (BidiUtils.requiresBidi(strChar, 0, cellShowLen)) {
            FontUtil.prepareBidi(strChar, 0, cellShowLen, 0);
            BidiUtils.changeLogicalToVisualText(strChar, 0, 0, 0, cellShowLen);
        }

        lineNum = 0;
        // Without wrapping, every line break becomes a space so the text stays on one line.
        if(cf == null || (cf != null && !cf.isWrap)){
            replaceEnter();
        }

        boolean isNumber = false;
        // Numeric values, whether direct or from a formula, are never re-broken by wrapLine.
        if(cur != null && cur instanceof Number|| (cur instanceof SheetFormula && ((SheetFormula)cur ).getValue() instanceof Number)){
            isNumber = true;
        }

        if (cf != null && cf.isWrap) {
        	// 文本内容可以正常容纳于boxHeight中，则不需要再进行拆分
        	boolean isBreak = true;
        	// With a 16-unit line height, boxes from 16 to 31 units tall keep the text unsplit
        	// here.
        	if(!noFlag && checkFit){
        		float stringHeight = this.stringHeight(strChar, 0, cellShowLen);
        		if(boxHeight >= stringHeight && boxHeight < (stringHeight *2)){
        			isBreak = false;
        		}
        	}
        	if(isBreak){
	            // Vertical wrapping goes through splitLine, with layoutWidth as the column height
	            // limit. Horizontal wrapping goes through wrapLine.
	            if(!noFlag && cf != null && cf.orientation && cf.isWrap){
	                splitLine(layoutw, layoutWidth, this.cf, true);
	            }else{
	                if(!isNumber){
	                	wrapLine(layoutw, boxHeight, cf, false);
	                }
	            }
        	}
        }

        //统计每一行的高度和宽度
        countEveryLineHeight(lineNum);
        countEveryLineWidth(lineNum, cf);
        // Vertical text: each line is a column, so the width is the sum of line heights plus
        // leftRight. With noFlag the height is the longest column. Otherwise it is the
        // single-height length of all characters, less 8 per break, spread over the lines: 10
        // characters with one break and asianFH 16 give (160 - 8) / 2 = 76. Indent (28 per step)
        // and topButtom are added after.
        if(cf != null && cf.orientation){
            wh[0] = getCellShowHeight();
            wh[0] += leftRight;
            if(cf.isWrap && !isNumber) {
                if(noFlag) {
                    float tmpw = linesWidth[0];
                    for(int i = 1; i < lineNum + 1; i++){
                        if(linesWidth[i] > tmpw){
                            tmpw = linesWidth[i];
                        }
                    }
                    wh[1] = tmpw;
                }else{
                    //统计换行符个数
                    int enter = 0;
                    for (int l = 0; l < cellShowLen; l++) {
                        if (strChar[l] == '\n') {
                            enter++;
                        }
                    }

                    float tmpw = getCharsWidth(strChar, 0, cellShowLen, true) - (enter * 8);
                    wh[1] = tmpw / (enter + 1);
                }
            }else{
                for (int i = 0; i < lineNum + 1; i++) {
                    wh[1] += linesWidth[i];
                }
            }
            //如果左缩进，加上左缩进相应宽度
            wh[1] += cf.leftIndent * 28 + topButtom;
        } else {
            // Horizontal text: the height sums each line's font height, and the width is the
            // widest line.
            for (int i = 0; i <= lineNum; i++) {
                wh[1] += linesHeight[i] == 0 ? this.latinFH : this.asianFH;
            }
            wh[0] = linesWidth[0];

            for (int i = 0; i <= lineNum; i++) {
                wh[0] = linesWidth[i] > wh[0] ? linesWidth[i] : wh[0];
            }

            if (cf != null) {
                if (!noFlag) {
                    // When noFlag is false, category 10 adds size / 12 per character. Numbers
                    // outside categories 3 and 11 add one space width.
                    if(cf.getCategory() == 10){
                        wh[0] += (cellShowLen * cf.size) / 12F;
                    }else if(cur instanceof Number
                            && cf.getCategory() != 3
                            && cf.getCategory() != 11){
                        wh[0] += getCharWidth(' ',false);
                    }
                }
                if ((cf.degree == 0)) {
                    wh[0] += (float) (cf.leftIndent * 28);
                    wh[1] += top;
                    //加上左边和右边的空隙
                    wh[0] += leftRight;

                } else {
                    //设置旋转以后的宽、高
                    double radAngle = Math.abs(cf.degree / 180.0 * Math.PI);
                    float sectionAscent = metric.getAscent(fontAttr);

                    // Rotated text with unrotated width w and ascent a is (w + 3)·sin + 2a·cos
                    // high, unless it wraps at an angle other than 90 or 270, which takes the box
                    // height. The width sums each further line's height divided by sin, plus the
                    // last line's width·cos and 2a·sin.
                    float sin = (float) Math.abs(Math.sin(radAngle));
                    float cos = (float) Math.abs(Math.cos(radAngle));
                    if (cf.isWrap && cf.degree != 90 && cf.degree != 270) {
                        wh[1] = boxHeight;
                    } else {
                        wh[1] = (wh[0] + 3) * sin + sectionAscent * 2f * cos;
                    }
                    wh[0] = 0;
                    for (int i = 1; i <= lineNum; i++) {
                        wh[0] += (linesHeight[i] == 0 ? this.latinFH : this.asianFH) / sin;
                    }
                    wh[0] += linesWidth[lineNum] * cos + sectionAscent * 2 * sin;
                    if (cf.degree == 90 || cf.degree == -90) {
                        wh[1] += leftRight;
                    }
                }
                if (!noFlag) {
                    //如果当前单元格中有换行符并且换行了的话，应该将单元格的宽度设置为最大宽度，
                    //避免出现将右边的单元格覆盖了的情况。
                    if (cf.isWrap && lineNum > 1 && cf.degree != 90 && cf.degree != 270) {
                        wh[0] = boxWidth - 1;
                    } else {
                    	// Otherwise a non-zero width also gets the selection indent that
                    	// AutoFitter reports for this cell and the sheet's auto-filter data.
                    	wh[0] += wh[0] > 0 ? AutoFitter.getSelectionIndent(sheet, row, column, ((Sheet) sheet).getAutoFilterData()) : 0;
                    }
                }
            } else {
                wh[0] += leftRight;
                wh[1] += top;
            }
        }
        return wh;
    }
    
    /**
     * Finds the merged range holding (row, column) and sets layoutWidth and layoutHeight in
     * unzoomed units. The range comes from the array given to setPaintMerges once that has been
     * called, otherwise from the sheet. Without a sheet nothing changes.
     */
    private void calculateLayoutDimension(){
    	if(sheet == null){
    		return ;
    	}
        merge = null;
        if(usePaintMerge){
        	if(paintMerges != null){
	        	for(BasicRange range : paintMerges){
	        		if(range != null && range.contains(row, column)){
	        			merge = range;
	        			break;
	        		}
	        	}
        	}
        } else{
        	merge = SheetLayoutUtil.findMergedRange(sheet, row, column);
        }
        if (merge == null) {
            // Alignments 4 and 6 take the drawn rectangle's size divided by zoom. Other alignments
            // use the column width less iconWidth, from the view's cache divided by zoom when a
            // view exists, and the row height.
            if(cf != null && (cf.horAlign == 4 || cf.horAlign == 6)){
                layoutWidth = width/zoom;
                layoutHeight = height/zoom;
            }else{
                layoutWidth = table != null ? table.getColumnWidthCached(column) / zoom : sheet.getColumnWidth(column);
                layoutWidth -= iconWidth;
                layoutHeight = sheet.getRowHeight(row);
            }
        } else {
            // A merged range sums every column width and every row height it covers.
            int startColumn = merge.getStartColumn();
            int endColumn = merge.getEndColumn();
            layoutWidth = 0;
            while (startColumn <= endColumn) {
                layoutWidth += table != null ? table.getColumnWidthCached(startColumn) / zoom : sheet.getColumnWidth(startColumn);
                startColumn++;
            }
            layoutWidth -= iconWidth;
            int startRow = merge.getStartRow();
            int endRow = merge.getEndRow();
            layoutHeight = 0;
            while (startRow <= endRow) {
                layoutHeight += (float) sheet.getRowHeight(startRow);
                startRow++;
            }
        }
    }

    /**
     * Shortcut that also applies font names (isSecondNumber true).
     */
    private void convertCellFormat(SpreadsheetBook b, TextObjectEditor textObject, DCellAttr cf, int type, byte align, float layoutw, float layoutHeight,
                                    ESimpleAttributeSet sectionAttr, ESimpleAttributeSet paraAttr, ESimpleAttributeSet leafAttr, byte texDirection) {
    	convertCellFormat(b, textObject, cf, type, align, layoutw, layoutHeight, sectionAttr, paraAttr, leafAttr, texDirection,true);
    }

    /**
     * Turns a cell attribute into section, paragraph and character attributes for the text editor;
     * any set passed as null is skipped. A null attribute sets only alignment and direction.
     * Otherwise attrFormat first normalises the attribute in place, and the mapping differs for
     * vertical and horizontal text. sign is the horizontal offset computed by paint; a negative
     * one turns centring into paragraph alignment 0.
     */
    private void convertCellFormat(SpreadsheetBook book, TextObjectEditor editor, DCellAttr cf, int sign, byte align,
                                   float oWidth, float oHeight, ESimpleAttributeSet section, ESimpleAttributeSet para,
                                   ESimpleAttributeSet character, byte pageDir, boolean isSecondNumber) {
        int align1;
        short[] margin;
        STAttrStyleManager asm = book.getAttrStyleManager();
        if (section != null) {
            // Section size is the layout box, and section margins are the cell padding converted
            // by Units.scale.
            TextControl.setSectionSize(asm, section, oWidth, oHeight);
            margin = new short[4];
            margin = asm.setAboveMargin(margin, this.top / Units.scale);
            margin = asm.setBelowMargin(margin, this.bottom / Units.scale);
            margin = asm.setLeftMargin(margin, this.left / Units.scale);
            margin = asm.setRightMargin(margin, this.right / Units.scale);
            asm.setSectionMargin(section, margin);
        }
        if (cf == null) {
            if (para != null) {
                // Resolved alignment 2 maps to paragraph alignment 1, and 3 maps to 2. Alignment 1
                // maps to 0 only for right-to-left text; otherwise the paragraph keeps its
                // default.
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
            return;
        }
        DCellAttr cellFormat = attrFormat(cf);
        // Indents are 28 units per step converted by Units.scale. Text starting at the left gets a
        // left indent and text starting at the right a right indent, with the other side zeroed.
        if (para != null && ((cellFormat.orientation && cellFormat.verAlign == 0) ||
                (!cellFormat.orientation && cellFormat.horAlign == 1))) {
            asm.setParaLeftIndent(para, cellFormat.leftIndent * 28 / Units.scale);
            asm.setParaRightIndent(para, 0.0F);
        }

        if (para != null && ((cellFormat.orientation && cellFormat.verAlign == 2) ||
                (!cellFormat.orientation && cellFormat.horAlign == 3))) {
            asm.setParaRightIndent(para, cellFormat.leftIndent * 28 / Units.scale);
            asm.setParaLeftIndent(para, 0.0F);
        }

        if (character != null) {
            // Font names are applied only when isSecondNumber is set. A fallback family name is
            // also used as the asian name.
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
            // The cell colour is applied only when the element's own runs carry no explicit
            // colour; see hasFontColor.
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
                if (cellFormat.isSup) {
                    asm.setScriptType(character, 1);
                }
            }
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
            // Effect 5 sets both shadow and hollow; effects 1 to 4 each set one effect.
            if (cellFormat.hasFontEffect) {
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

        // Vertical text uses section direction 5. Horizontal alignment drives section alignment,
        // and vertical alignment drives paragraph alignment.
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
            // Horizontal text: resolved horizontal alignments 2, 3, 5 and 7 map to paragraph
            // alignments 1, 2, 3 and 4, and everything else maps to 0.
            int align2 = getHorAlign(align, cellFormat, pageDir);
            int align3 = getVerAlign(align, cellFormat);
            if (para != null) {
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
                // getVerAlign adds 1 to vertical alignments 0 to 2, so the decrement maps them
                // straight back; vertical alignment 1 becomes section alignment 1. Its other
                // results, 3 or 4, are used as they are, and 4 sets nothing.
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
     * Copies the source attribute field by field into this.cf, which callers must create
     * beforehand. Left and right indents are capped at 15. Later in-place edits, such as
     * attrFormat or the '#' overflow re-alignment in paint, then change only this copy.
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
                if (i >= linesHeight.length) {
                    return;
                }
            }
        } else {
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
        // Without wrapping, all characters are summed into linesWidth[0]. With wrapping, each '\n'
        // moves to the next slot. Vertical text uses the single-height width per character.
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
        // Places the word ch[c0..c2) on the current line of width temp; c1 is the start of the
        // spaces before it, or -1. If the word fits, with at most 0.1 of overflow as tested by
        // (int)((x - maxWidth) * 10) <= 0, it is appended with those spaces and the new width
        // returned. Otherwise a non-empty line is ended and the word split by characters. Returns
        // -1 when fit mode has used up the height, which makes splitLine stop.
        float wordWidth = getCharsWidth(ch, c0, c2, isWrap);
        float x = temp + wordWidth;
        if ((int) ((x - maxWidth) * 10) <= 0) {
            if (c1 == -1) {
                c1 = c0;
            }
            append(ch, c1, c2 - c1);
            return x;
        }
        if (c1 != -1 || wordWidth != x) {
            if (isFit && cf.degree == 0 && Math.abs(h + cellShowHeight - y) < 2.0F) {
                return -1;
            }
            cellShowHeight += (asianFH < latinFH ? asianFH : latinFH);
            append('\n');
            ++lineNum;
        }

        x = splitOneEnglishWord(ch, c0, c2, maxWidth, y, h, isWrap, cf, isFit);
        if (x < 0) {
            return -1;
        }
        return x;
    }

	/**
	 * Draws the picture value. Kind 5, an image picture, is placed, scaled and rotated from the
	 * cell's extended attributes. The small-picture case draws the image at font height, followed
	 * by its label. The graphics state is saved here and restored on every exit path.
	 */
	private void drawImage(SpreadsheetBook book, GraphicsContext image_g_, byte indentIndicator, byte charDir) {

		Image img;
		if ((img = this.image) == null) {
			return;
		}
		// A positive colorMode replaces the image with its shadowed version and keeps that version
		// in the field.
		if (colorMode > 0) {
			img = this.image = PGRenderUtils.drawShadow(img, null);
		}
		int image_width, image_height;
		image_width = img.getWidth(this);
		image_height = img.getHeight(this);
		Object saveGraphic = GraphicsUtil.save(image_g_);
		if (indentIndicator == 5) {
			// Unset offsets (Integer.MAX_VALUE) count as 0. An offset beyond the cell rectangle
			// draws nothing.
			int xPos = this.sheet.getExtAttrIndex(row, column, 16254);
			if (xPos == Integer.MAX_VALUE) {
				xPos = 0;
			}
			int yPos = this.sheet.getExtAttrIndex(row, column, 16255);
			if (yPos == Integer.MAX_VALUE) {
				yPos = 0;
			}
			if (xPos > rectWidth) {
				GraphicsUtil.restore(image_g_, saveGraphic);
				return;
			}
			if (yPos > height) {
				GraphicsUtil.restore(image_g_, saveGraphic);
				return;
			}
			int rotate = this.sheet.getExtAttrIndex(row, column, 16256);
			if (rotate == Integer.MAX_VALUE) {
				rotate = 0;
			}
			// quarter-turn index to radians
			float angle;
			switch (rotate) {
			case 0:
				angle = 0;
				break;
			case 1:
				angle = 4.712389F;
				break;
			case 2:
				angle = 3.1415927F;
				break;
			default:
				angle = 1.5707964F;
				break;
			}
			float outerLimit = (float) width - 1;
			float limit = (float)height - 1;
			image_g_.clipRect(xPos, yPos, (int) (outerLimit + 0.5), (int) (limit + 0.5));
			int dxPos, dyPos;
			// With this bit set, the image is stretched from its offset to the cell's far edges
			// and rotated about the offset point. Quarter turns 1 and 3 swap the stretched width
			// and height, and each turn moves the draw origin so the rotated image lands back in
			// the cell.
			int order = (sheet.getExtAttrIndex(row, column, 16251) >> 2) & 1;
			if (order == 1) {
				dxPos = xPos;
				dyPos = yPos;
				image_g_.rotate(-angle, dxPos, dyPos);
				float dwidth = rectWidth - 1  - xPos;
				float dheight = (float) height - 1 - yPos;
				if (rotate == 3) {
					dwidth = height - 1 - yPos;
					dheight = rectWidth - 1 - xPos;					
					xPos = (int) (xPos - dwidth);
				} else if (rotate == 2) {
					xPos -= rectWidth - 1 - xPos;
					yPos = (int) (yPos - dheight);
				} else if (rotate == 1) {
					dwidth = height - 1 - yPos;
					dheight = rectWidth - 1 - xPos;
					yPos -= rectWidth - 1 - xPos;
				}
				// On sheets whose ID is 100000 or more, pictures in row 0 get yPos raised by one
				// pixel and those in column 0 get xPos raised by one.
				if (this.sheet.getID() >= 100000) {
					if (row == 0) {
						++yPos;
					}
					if (column == 0) {
						++xPos;
					}
				}
				image_g_.drawImage(img, xPos, yPos, (int) (dwidth + 0.50), (int) (dheight + 0.50), this);
			} else {

				// Otherwise the image is scaled by percentage factors times zoom, with a further
				// common percentage when the other bit is set. Factors 50 and 50, no extra
				// percentage and zoom 2 give a scale of 1. A scale below 0.01 draws nothing.
				float xFactor = this.sheet.getExtAttrIndex(row, column, 16257) / 100f;
				float yFactor = this.sheet.getExtAttrIndex(row, column, 16258) / 100f;
				float xScale, yScale;
				if ((this.sheet.getExtAttrIndex(row, column, 16251) & 2) != 0) {
					float factor = this.sheet.getExtAttrIndex(row, column, 16259) / 100f;
					xScale = xFactor * factor * this.zoom;
					yScale = yFactor * factor * this.zoom;
				} else {
					xScale = xFactor * this.zoom;
					yScale = yFactor * this.zoom;
				}
				if (xScale < 0.01 || yScale < 0.01) {
					GraphicsUtil.restore(image_g_, saveGraphic);
					return;
				}
				int imgWidth, imgHeight;
				imgWidth = (int) (image_width * xScale);
				imgHeight = (int) (image_height * yScale);
                int vType = this.sheet.getExtAttrIndex(row, column, 16252);
                int hType = this.sheet.getExtAttrIndex(row, column, 16253);
				
				// When the image is narrower or shorter than the cell, vType and hType 1 centre it
				// and 2 align it to the end, measured against the existing offset.
				if (imgWidth < rectWidth) {
					if (vType == 1) {
						xPos = (((rectWidth - imgWidth) / 2)) - 1 - xPos;
					} else if (vType == 2) {
						xPos = ((rectWidth - imgWidth)) - 1 - xPos;
					}
				}
				if (imgHeight < height) {
					if (hType == 1) {
						yPos = (int) ((((float) height - imgHeight) / 2) - 1  - yPos + 0.50);
					} else if (hType == 2) {
						yPos = (int) (((float) height - imgHeight - 1)  - yPos + 0.50);
					}
				}
				
				// Rotation is about the image centre. Quarter turns 1 and 3 then shift the origin
				// by half the width-height difference so the turned image keeps its alignment.
				dxPos = imgWidth / 2 + xPos;
				dyPos = imgHeight / 2 + yPos;
				image_g_.rotate(-angle, dxPos, dyPos);
				if (rotate != 0) {
					if (rotate == 3) {
						if (vType == 0) {
							yPos -= (imgWidth - imgHeight) >> 1;
							if (hType == 0) {
								xPos -= (imgWidth - imgHeight) >> 1;
							} else if (hType > 1) {
								xPos += (imgWidth - imgHeight) >> 1;
							}
						} else if (vType != 1) {
							yPos += (imgWidth - imgHeight) >> 1;
							if (hType == 0) {
								xPos -= (imgWidth - imgHeight) >> 1;
							} else if (hType > 1) {
								xPos += (imgWidth - imgHeight) >> 1;
							}
						} else {
							if (hType == 0) {
								xPos -= (imgWidth - imgHeight) >> 1;
							} else if (hType == 2) {
								xPos += (imgWidth - imgHeight) >> 1;
							}
						}
					} else if (rotate == 1) {
						if (vType == 0) {
							yPos += (imgWidth - imgHeight) >> 1;
							if (hType == 0) {
								xPos += (imgWidth - imgHeight) >> 1;
							} else if (hType > 1) {
								xPos -= (imgWidth - imgHeight) >> 1;
							}
						} else if (vType != 1) {
							yPos -= (imgWidth - imgHeight) >> 1;
							if (hType == 0) {
								xPos += (imgWidth - imgHeight) >> 1;
							} else if (hType > 1) {
								xPos -= (imgWidth - imgHeight) >> 1;
							}
						} else if (hType != 0) {
							if (hType == 2) {
								xPos -= (imgWidth - imgHeight) >> 1;
							}
						} else {
							xPos += (imgWidth - imgHeight) >> 1;
						}
					}
				}
				image_g_.drawImage(img, xPos, yPos, imgWidth, imgHeight, this);
			}
			// The rotation is undone before the saved state is restored.
			image_g_.rotate(angle, dxPos, dyPos);
		} else {

			// Small picture: the image is drawn as tall as the asian font height times zoom,
			// keeping its aspect ratio. A 32×16 image with asianFH 15 at zoom 2 is drawn 60×30,
			// while layout uses the unzoomed 30.
			initCellFont(book, this.cf);

			float fontSize = zoom * asianFH;
			float imgSize = (image_width * fontSize) / image_height;
			// image size at zoom 1, used for the layout in unzoomed units
			float imgBaseSize = (image_width * asianFH) / image_height;

			int off = imageName.length();
			this.cellShowLen = off;
			if (this.strChar == null || this.strChar.length < off) {
				this.strChar = new char[off];
			}
			imageName.getChars(0, off, this.strChar, 0);
			if (BidiUtils.requiresBidi(this.strChar, 0, this.cellShowLen)) {
				FontUtil.mirrorChars(this.strChar, 0, this.cellShowLen, 0);
				BidiUtils.changeLogicalToVisualText(this.strChar, 0, 0, 0, this.cellShowLen);
			}

			float strWidth = getCharsWidth(this.strChar, 0, this.cellShowLen, false);
			// The label follows the picture after a 4-unit gap. For general alignment in
			// right-to-left direction the group is mirrored, and the label is drawn 4 units before
			// the picture.
			float x = getImageAlignX(imgBaseSize, strWidth, getHorAlign(indentIndicator, cf, charDir));
			if ((cf == null || cf.horAlign == 0) && charDir == 1) {
				x = (int) (width / zoom - imgBaseSize - x - right);
			}
			float y = getImageAlignY(asianFH, getVerAlign(indentIndicator, cf));
			image_g_.drawImage(this.image, (int) (x * zoom),
					(int) (y * zoom), (int) imgSize, (int) fontSize, this);
			image_g_.setColor(this.foreColor);
				image_g_.setFont(cellFont, fontAttr);
			float charX = x;
			if ((cf == null || cf.horAlign == 0) && charDir == 1) {
				charX = x - 4f;
			} else {
				charX += (imgBaseSize + 4);
			}
			CellLocator.drawChars(image_g_.getCanvas(), this.strChar, this.cellShowLen, charX,
					y,image_g_, this.metric, null, (byte) 0, isAsianFont(this.metric), 0, charDir, this.cellFont.symbol, this.zoom);
			// Cleared so a later paint draws no label unless getCellShow sets one again.
			imageName = null;
		}
		GraphicsUtil.restore(image_g_, saveGraphic);
	}

	
	/**
	 * Draws text for a cell without an attribute, capped at 1024 characters. port is the
	 * getCellShow kind. Numbers (2) are right-aligned, or centred for alignment 2. Booleans and
	 * errors (3, 4) are centred, and the rest start at the left padding. Right-to-left mirrors x
	 * within the width, and the line is vertically centred using asianFH.
	 */
	private void drawNoAttr(GraphicsContext g2d, byte port, int hAlign, float tempCellWidth, byte charDir) {
		float x;

		if (this.cellShowLen > 1024) {
			this.cellShowLen = 1024;
		}
		if (port == 2) {
			SSCmpstFontMetrics metrics = this.metric;
			if (hAlign == 2) {
				x = (tempCellWidth - metrics.charsWidth(this.strChar, 0, this.cellShowLen));
				x /= 2f;
			} else {
				x = (tempCellWidth - metrics.charsWidth(this.strChar, 0, this.cellShowLen) - right);
			}
			
		} else if (port == 3 || port == 4) {
			float txtWidh = getCharsWidth(this.strChar, 0, this.cellShowLen, false);
			x = (tempCellWidth - txtWidh) / 2f;
		} else {
			x = left;
			
		}
        
        x = (charDir == 1 ? (tempCellWidth - x) : x);
        
		g2d.setColor(this.foreColor);

		CellLocator.drawChars(g2d.getCanvas(), this.strChar, this.cellShowLen, x, (height - asianFH) / 2.0f, g2d,
				this.metric, null, (byte) 0, isAsianFont(this.metric), 0, charDir, this.cellFont.symbol, this.zoom);

	}

    
	/**
	 * Draws an underline of lineType, tempCellWidth long and Hight thick, at (x, y); with
	 * horizontal false it runs down the y axis instead. Types below 2 draw nothing. Type 2 is one
	 * bar, 3 two bars 2·Hight apart, and 4 one bar of double thickness. Types 5 to 17 are patterns
	 * drawn inside a clipped band around the line.
	 */
	public static void drawUnderLine(Graphics g, int lineType, int x, int y, int tempCellWidth, int Hight, boolean horizontal) {
        int i, j;
        int tempy;
        Object saveStat;
        if (lineType < 2) {
            return;
        } else if (lineType == 2) {
            if (horizontal) {
            	ETableCellRenderer.fillRect(g, x, y, tempCellWidth, Hight);
            } else {
            	ETableCellRenderer.fillRect(g, x, y, Hight, tempCellWidth);
            }
        } else if (lineType == 3) {
            if (horizontal) {
            	ETableCellRenderer.fillRect(g, x, y, tempCellWidth, Hight);
                y -= (Hight << 1);
                ETableCellRenderer.fillRect(g, x, y, tempCellWidth, Hight);
            } else {
            	ETableCellRenderer.fillRect(g, x, y, Hight, tempCellWidth);
                x += (Hight << 1);
                ETableCellRenderer.fillRect(g, x, y, Hight, tempCellWidth);
            }
        } else if (lineType == 4) {
            if (horizontal) {
            	ETableCellRenderer.fillRect(g, x, y, tempCellWidth, Hight + Hight);
            } else {
            	ETableCellRenderer.fillRect(g, x, y, Hight + Hight, tempCellWidth);
            }
        } else if (lineType == 5 || lineType == 6) {
            // the even types are the thick variants
            if (lineType == 6) {
                Hight += Hight;
            }
            // Dots: 2 units on in every 4, ceil(width / 4) of them, clipped to a band 4·Hight
            // tall.
            j = Hight << 1;
            saveStat = GraphicsUtil.save(g);
            if (horizontal) {
                g.clipRect(x, y - j, tempCellWidth, Hight << 2);
            } else {
                g.clipRect(x - j, y, Hight << 2, tempCellWidth);
            }
            i = (int) Math.ceil(tempCellWidth / 4.0);            
            while (i > 0) {
                if (horizontal) {
                    ETableCellRenderer.fillRect(g, x, y, 2, Hight);
                    x += 4;
                } else {
                	ETableCellRenderer.fillRect(g, x, y, Hight, 2);
                    y += 4;
                }
                i--;
            }
            GraphicsUtil.restore(g, saveStat);
        } else if (lineType == 7 || lineType == 8) {
            if (lineType == 8) {
                Hight += Hight;
            }
            // Dashes: 7 units on in every 12, then a stub as long as width mod 12 placed after the
            // last step. With width 30 that stub sits at offset 36, where the clip removes it.
            j = Hight << 1;
            saveStat = GraphicsUtil.save(g);
            if (horizontal) {
                g.clipRect(x, y - j, tempCellWidth, Hight << 2);
            } else {
                g.clipRect(x - j, y, Hight << 2, tempCellWidth);
            }
            i = (int) Math.ceil(((double) tempCellWidth / 12.0));            
            while (i > 0) {
                if (horizontal) {
                	ETableCellRenderer.fillRect(g, x, y, 7, Hight);
                    x += 12;
                } else {
                	ETableCellRenderer.fillRect(g, x, y, Hight, 7);
                    y += 12;
                }
                i--;
            }
            if (!horizontal) {
            	i = (tempCellWidth / 12) * 12;
            	ETableCellRenderer.fillRect(g, x, y, Hight, tempCellWidth - i);
            } else {
            	i = (tempCellWidth / 12) * 12;
            	ETableCellRenderer.fillRect(g, x, y, tempCellWidth - i, Hight);
            }
            GraphicsUtil.restore(g, saveStat);
        } else if (lineType == 9 || lineType == 10) {
            if (lineType == 10) {
                Hight += Hight;
            }
            // Long dashes: 14 units on in every 24, with the same trailing stub.
            j = Hight << 1;
			saveStat = GraphicsUtil.save(g);
			if (horizontal) {
				g.clipRect(x, y - j, tempCellWidth, Hight << 2);
			} else {
				g.clipRect(x - j, y, Hight << 2, tempCellWidth);
			}
			for (i = (int) Math.ceil(tempCellWidth / 24.0); i > 0; i--) {
				if (horizontal) {
					ETableCellRenderer.fillRect(g, x, y, 14, Hight);
					x += 24;
				} else {
					ETableCellRenderer.fillRect(g, x, y, Hight, 14);
					y += 24;
				}
			}
			
			if (!horizontal) {
            	i = (tempCellWidth / 24) * 24;
            	ETableCellRenderer.fillRect(g, x, y, Hight, tempCellWidth - i);
            } else {
            	i = (tempCellWidth / 24) * 24;
            	ETableCellRenderer.fillRect(g, x, y, tempCellWidth - i, Hight);
            }
			GraphicsUtil.restore(g, saveStat);
        } else if (lineType == 11 || lineType == 12) {
            if (lineType == 12) {
                Hight += Hight;
            }
            // Dot-dash: dots every 16 units from the start, plus 10-unit dashes starting 4 units
            // after each dot.
            j = Hight << 1;
            saveStat = GraphicsUtil.save(g);
            if (horizontal) {
                g.clipRect(x, y - j, tempCellWidth, Hight << 2);
            } else {
                g.clipRect(x - j, y, Hight << 2, tempCellWidth);
            }
            tempy = (horizontal) ? x : y;
            tempy += 4;
            double temp = tempCellWidth / 16.0;
            i = (int) Math.ceil(temp);
            while (i >= 0) {
                if (horizontal) {
                    ETableCellRenderer.fillRect(g, x, y, 2, Hight);
                    x += 16;
                } else {
                	ETableCellRenderer.fillRect(g, x, y, Hight, 2);
                    y += 16;
                }                
                i--;
            }
            i = (int) Math.ceil(temp);
            while (i > 0) {
                if (horizontal) {
                	ETableCellRenderer.fillRect(g, tempy, y, 10, Hight);
                } else {
                	ETableCellRenderer.fillRect(g, x, tempy, Hight, 10);
                }
                tempy += 16;
                i--;
            }
            GraphicsUtil.restore(g, saveStat);
        } else if (lineType == 13 || lineType == 14) {
            if (lineType == 14) {
                Hight += Hight;
            }
            // Dot-dot-dash: in each 18 units, dots at 0 and 4 and an 8-unit dash at 8.
            saveStat = GraphicsUtil.save(g);
            if (horizontal) {
                tempy = x + 8;
                g.clipRect(x, y - (Hight << 1), tempCellWidth, Hight << 2);
            } else {
                tempy = y + 8;
                g.clipRect(x - (Hight << 1), y, Hight << 2, tempCellWidth);
            }
            double tmp = tempCellWidth / 18.0f;
            i = (int) Math.ceil(tmp);
            while (i >= 0) {
                if (horizontal) {
                	ETableCellRenderer.fillRect(g, x, y, 2, Hight);
                    x += 18;
                    ETableCellRenderer.fillRect(g, x - 14, y, 2, Hight);
                } else {
                	ETableCellRenderer.fillRect(g, x, y, Hight, 2);
                    y += 18;
                    ETableCellRenderer.fillRect(g, x, y - 14, Hight, 2);
                }
                i--;
            }
            i = (int) Math.ceil(tmp);
            while (i > 0) {
                if (horizontal) {
                	ETableCellRenderer.fillRect(g, tempy, y, 8, Hight);
                } else {
                	ETableCellRenderer.fillRect(g, x, tempy, Hight, 8);
                }
                tempy += 18;
                i--;
            }
            GraphicsUtil.restore(g, saveStat);
		} else if (lineType == 15 || lineType == 16) {
			// Wave: a zigzag with period 8 and height ceil(1.2·Hight). Type 16 adds a copy shifted
			// by one pixel, giving a heavier line.
			int midHight = (int) Math.ceil(Hight * 1.2);
			
			saveStat = GraphicsUtil.save(g);
			if (horizontal) {
				g.clipRect(x, y - midHight, tempCellWidth, midHight * 3);
			} else {
				g.clipRect(x - midHight, y, midHight * 3, tempCellWidth);
			}
			
			for (int temp = 0; temp < tempCellWidth; temp += 8 ) {
				if (horizontal) {
					g.drawLine(x + temp, y, x + temp + 3, y + midHight);
					g.drawLine(x + temp + 4, y + midHight, x + temp + 7, y);

					if (lineType == 16) {
						g.drawLine(x + temp + 1, y, x + temp + 4, y + midHight);
						g.drawLine(x + temp + 5, y + midHight, x + temp + 8, y);
					}
				} else {
					g.drawLine(x, y + temp, x + midHight, y + temp + 3);
					g.drawLine(x + midHight, y + temp + 4, x, y + temp + 7);

					if (lineType == 16) {
						g.drawLine(x, y + temp + 1, x + midHight, y + temp + 4);
						g.drawLine(x + midHight, y + temp + 5, x, y + temp + 8);
					}
				}
			}
			GraphicsUtil.restore(g, saveStat);
		} else if (lineType == 17) {
			// Double wave: two zigzags of period 8 mirrored about y, each at least 2 units high.
			int midCharHeight =  (int) Math.ceil(Hight * 0.6);
			saveStat = GraphicsUtil.save(g);
			if (horizontal) {
				g.clipRect(x, y - midCharHeight, tempCellWidth, midCharHeight * 3);
			} else {
				g.clipRect(x - midCharHeight * 4, y, midCharHeight * 8, tempCellWidth);
			}
			int midLen = midCharHeight < 2 ? 2 : midCharHeight;
			i = 0;
			while (i < tempCellWidth) {
				if (horizontal) {
					g.drawLine(x + i, y, x + i + 3, y + midLen);
					g.drawLine(x + i + 4, y + midLen, x + i + 7, y);
					g.drawLine(x + i, y - midLen, x + i + 3, y);
					g.drawLine(x + i + 4, y, x + i + 7, y - midLen);
				} else {
					g.drawLine(x, y + i, x - midLen, y + i + 3);
					g.drawLine(x - midLen, y + i + 4, x, y + i + 7);
					g.drawLine(x + midLen, y + i, x, y + i + 3);
					g.drawLine(x, y + i + 4, x + midLen, y + i + 7);
				}
				i += 8;
			}
			GraphicsUtil.restore(g, saveStat);
		}
    }

	/**
	 * Replaces the text with len copies of chr, growing strChar if needed. strChar must already
	 * exist.
	 */
	private void fillChars(char chr,int len) {
		if(len > this.strChar.length){
			this.strChar = new char[len]; 
		}
		for (int i = 0; i < len; i++) {
			this.strChar[i] = chr;
		}
		this.cellShowLen = len;
	}

    /**
     * 将缓存的显示文本字符重复 width 次
     *
     * @param width 重复次数
     */
    private void fillChars(int width) {
        // Repeats the first cellShowLen characters width times: "ab" with width 3 becomes "ababab"
        // with cellShowLen 6. A width of 1 changes nothing.
        if (width == 1) return;
        int len = cellShowLen * width;
        //空间不足时扩容
        if (len > strChar.length) {
            char[] tarChar = new char[len];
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
    public static void fillRect(Graphics g, int x, int y, int width, int height) {
        // Thin rectangles are drawn as lines along their longer side, so width 10 and height 2
        // gives two horizontal lines.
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
        // Used for vertical text, with x as the cell width, width as the total column extent and
        // stringWidth as the first column's height. Case 1 returns width - stringWidth / 2, case 2
        // returns (x + width) / 2 - stringWidth, and other cases x - stringWidth. For 100, 40 and
        // 16 these are 32, 54 and 84.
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
        // Start x of rotated text of the given width. Case 1 is the left padding, or x - right for
        // right-to-left. Case 2 centres the text inside rectX..rectX + rectWidth, mirrored for
        // right-to-left. Other cases end at x - right, or start there for right-to-left.
        switch (textAlign) {
            case 1:
                return byteDirection == 1 ? x - right : left;
            case 2:
                return byteDirection == 1 ? rectX + rectWidth - (rectWidth - width) / 2 : rectX + (rectWidth - width) / 2;
            default:
                return (byteDirection == 1 ? x : x - width) - right;
        }
    }

    /**
     * Start y for rotated text. With orien false, case 1 gives top, case 2 top + (y - height) / 2
     * and others y - height - bottom; y 60 and height 20 give top, top + 20 and 40 - bottom. With
     * orien true, case 1 gives top + height, case 2 top + (y + height) / 2 and others y - bottom.
     */
    private float getAlignY(float y, float height, int textAlign, boolean orien) {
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
        // Sets cellShow, or image, imagePath and imageName, and returns the value's kind: 0 rich
        // element, 1 text, 2 formatted number, 3 boolean, 4 error, 5 image picture, 6 small
        // picture with label. It can also change attr: numbers starting with '#' become centred,
        // and a format's colour replaces the font colour unless the attribute is conditional.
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
                // Custom text formats (index 11) are laid out in the available width. That width
                // is the column width for merged fill cells, the rotated valid length, or the
                // layout width less half the padding. The result replaces the text only if it
                // still contains it, and the ";;;" code hides the text entirely.
                initCellFont(book, attr);
                float w = 0f;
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
                if (str.indexOf(cellShow) >= 0) {
                    cellShow = str;
                }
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
                texts = NumberFormatClassifier.splitFormatSections(attr.numberFormat);
            }
            // A zero is blanked when the sheet hides zeros, except under index 3 formats or custom
            // formats whose fourth section is non-empty.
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
            // When formula is true the number is fitted to the same width rule as above;
            // shrink-to-fit cells take the full text and others the clipped text. Otherwise the
            // full layout width is used and the full text taken.
            if (formula) {
                int preLen = (int) (((merge != null && attr != null && attr.horAlign == 4) ? sheet.getColumnWidth(column) - iconWidth :
                        ((attr != null && attr.degree != 0) ? getValidLen(layoutWidth, layoutHeight, Math.max(asianFH, latinFH), attr) : layoutWidth - (int) (leftRight / 2.0f + 0.5f))) + 0.5);
                result = NumberFormatUtil.format(number, attr, preLen, (int) (layoutHeight + 0.5), custom, cellFont, metric, fontAttr, 1.0f);
                if (attr != null && attr.isFit) {
                    texter = result.getText();
                } else {
                    texter = result.getClippedText();
                }
            } else {
                result = NumberFormatUtil.format(number, attr, (int) (layoutWidth + 0.5), (int) (layoutHeight + 0.5), custom, cellFont, metric, fontAttr, 1.0f);
                texter = result.getText();
            }
            cellShow = texter;
            if (cellShow != null) {
                if (attr != null) {
                    // A result starting with '#' is centred.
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
                cellShow = cellVal.toString();
            }
            // A number whose format yields text is reported as text (1).
            return result.isText() ? (byte) 1 : 2;
        }
        // Element values count as text only under fill alignment (4); otherwise they stay kind 0
        // for the editor.
        if (cellVal instanceof ComposeElement) {
            if (attr != null && attr.horAlign == 4) {
                cellShow = ((ComposeElement) cellVal).getText();
                return 1;
            }
            return 0;
        }
        //是布尔型,直接拼成字符串
        if (cellVal instanceof Boolean) {
            // A boolean under the ";;;" custom format shows nothing.
            if (attr != null && attr.numberIndex == 11) {
                String formatCode = TextUtil.getFormatCode(attr.numberFormat);
                if (";;;".equals(formatCode)) {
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
            // When bit 0 of the extended attribute value read here is set, the value is an image
            // picture (5), and bit 2 picks an image sized to the layout area over the source
            // image. Otherwise the label is the picture alias, or the file name between the last
            // separator and the last dot, so "/a/b/pic.png" gives "pic".
            Picture pic = (Picture) cellVal;
            if (cell == null) {
                cell = sheet.getEntireCell(row, column);
            }
            imagePath = pic.getImagePath();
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
            // Helper types 1 and 2 clear the image. The label comes from the helper, upper-cased
            // when the attribute asks.
            AttrHelper adf = (AttrHelper) cellVal;
            int imageType = adf.getType();
            if (imageType == 1 || imageType == 2) {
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
            // In print mode, formulas on cells for which isCellLockOrHidden does not return 2 show
            // their formula text, with plain layout forced by setShowFormulaAttr. Other formulas
            // recurse on their computed value.
            boolean printlock = false;
            if (view != null) {
                emo.ss.model.state.SheetView sv = (emo.ss.model.state.SheetView) view.getSheetViewModel();
                printlock = sv == null ? false : sv.isPrintMode();
            } else {
                emo.ss.model.state.SheetView sv = (emo.ss.model.state.SheetView) sheet.getSheetViewModel(viewID);
                printlock = sv == null ? false : sv.isPrintMode();
            }

            //显示公式文本
            if (printlock && book.isCellLockOrHidden(sheet, row, column, 1, 1) != 2) {
                cellShow = FormulaText.formulaToText((Formula) cellVal, sheet, row, column);
                setShowFormulaAttr(attr);
                return 1;
            }
            return getCellShow(view, sheet, row, column, cell, ((Formula) cellVal).getValue(), attr, formula);
        }

        // Any other value shows as an empty string.
        cellShow = "";
        return 1;
    }

    /**
     * 获取实际单元格显示文本高度
     */
    private float getCellShowHeight() {
        // Sum of the per-line heights: flags 1, 0, 1 with asianFH 16 and latinFH 14 give 46.
        float accumulator = 0;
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
        // isSingle measures each character as a square of font height, as vertical text needs.
        if (isSingle) {
            return FontUtil.isAsianChar(ch) ? asianFH : latinFH;
        }
        return metric.charWidth(ch, fontAttr, isAsianFont(metric), cellFont.symbol);
    }

    /**
     * len is an end index, not a count: both branches measure chs[start..len). With isSingle each
     * character counts as asianFH.
     */
    private float getCharsWidth(char[] chs, int start, int len, boolean isSingle) {
        if (isSingle) {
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
        // Start x of horizontal line number line. Case 1 starts after the left padding plus 28 per
        // indent step. Case 2 centres the line in the rectangle, or in x for ±90° text. Other
        // cases end right plus the indent before x. Right-to-left measures from x instead. With x
        // 100, line width 40, right 3 and indent 1, the default case gives 100 - 40 - 3 - 28 = 29.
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
        // Top of horizontal text. Cases 1 and 3 stay at top. Other cases sit at the bottom or
        // centre when showHeight (rounded ascent plus descent, times the line count) is below y.
        // For taller text, wrapped text whose height is a whole number of lines starts at top.
        // Other wrapped multi-line text rises by half the leftover fraction of a line. The rest
        // keeps bottom or centre placement. ±90° text shifts by leftRight.
        boolean wrapString = false;
        float ascent = isAsianFont(metric) ? (metric.getAsianAscent(fontAttr) + metric.getAsianDescent(fontAttr)) : (metric.getAscent(fontAttr) + metric.getDescent(fontAttr));
        //保留整型，不然会差一个像素
        float showHeight = (int) (ascent + 0.5) * (lineNum + 1);
        float ad = linesHeight[0] == 0 ? latinFH : asianFH;
        float y2 = top;
        switch (textAlign) {
            case 1:
            case 3:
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
        // Extra space per gap for justified lines: (leftWidth - line width) / gaps, with 2 more
        // divisions when isWrapString adds space at both ends. leftWidth 100, line width 70 and 3
        // gaps give 10. Lines without gaps stay 0. Unless isAppendBlank, the last line and lines
        // listed in the sorted blankPos, those ended by an explicit break, also stay 0.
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
        // Splits text into segments for justification. Returns the gap count per line and the
        // sorted segment boundaries, starting with 0. Each asian character other than the
        // ideographic space is its own segment. Runs of other characters form words, and the
        // spaces after a word start the next segment. "ab cd" gives one gap and boundaries {0, 2,
        // 5}, so the segments are "ab" and " cd".
        final int WORD_INIT = 0;
        final int WORD_BLANK = 1;
        final int WORD_STRING = 3;
        final int WORD_J2DP = 4;
        final int WORD_RIGHT = 5;
        int flag = WORD_INIT;
        int num = 1;
        int wordNum = -1;
        int lineNum = 0;

        int[] allPos = new int[realLength + 1];
        int posLen = length + 1;
        int[] blankPos = new int[posLen];
        for (int i = 0; i < length; i++) {
            char word = wordCache[i];
            if (word != '\u3000' && FontUtil.isAsianChar(word)) {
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
        // Resolves the cell's horizontal alignment for a value kind and direction. Results 1, 2
        // and 3 act as start, centre and end in the helpers; 5 and 7 are kept for justified text.
        // General alignment (0) puts text left, or right for right-to-left, numbers right, and
        // booleans and errors centred, with rotation adjusting this. An unrotated horizontal
        // number resolves to 3, and left-to-right text at 45° to 1.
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

	/**
	 * Left x of the picture-plus-label group in unzoomed units. The group is the picture, a 4-unit
	 * gap and the label. It starts at half the left padding for align 1 or -1, is centred for 2,
	 * and otherwise ends at the right padding.
	 */
	private float getImageAlignX(float imgW, float indent, int align) {
		float cellW = width / zoom;
		float resultX;
		switch (align) {
		case -1:
		case 1:
			resultX = left / 2;
			break;
		case 2:
			resultX = (cellW - (imgW + 4 + indent)) / 2;
			break;
		default:
			resultX = cellW - (imgW + 4 + indent) - right;
			break;
		}
		return resultX;
	}

	/**
	 * align comes from getVerAlign, in the range 1 to 4. Values up to 2 step down once, so top (1)
	 * becomes 0 and centre (2) becomes 1. Bottom (3) and 4 use the default bottom placement.
	 */
	private float getImageAlignY(float imgH, int align) {
		float cellH = height / zoom;
		float resultY;
		if (align <= 2) {
			align--;
		}
		switch (align) {
		case 0:
			resultY = top / 2;
			break;
		case 1:
			resultY = (cellH - asianFH) / 2;
			break;
		default:
			resultY = cellH - imgH - bottom / 2;
			break;
		}
		return resultY;
	}

	
	/**
	 * Returns whole multiples of 18: size 40 gives 2, and sizes up to 18 give 1.
	 */
	public static int getLineHeight(int fontSize) {
		int lineRate = 1;
		if (fontSize > 18) {
			lineRate = fontSize / 18;
		}
		return lineRate;
	}

	
	/**
	 * Start y of a vertical column. It is centred for align 2, placed after top plus the indent
	 * for align 1, and otherwise ends the indent before cost.
	 */
	private float getOriAlignY(float cost, float rotateHeight, int align) {
		float x;
		if (align == 2) {
			x = (cost - rotateHeight) / 2 + top;
		} else if (align == 1) {
			x = top + cf.leftIndent * 28;
		} else {
			x = (cost - rotateHeight) - cf.leftIndent * 28;
		}
		return x;
	}

	
	/**
	 * Fills wh with a picture's size. When bit 2 of the extended attribute is set, the size is the
	 * whole layout area. Otherwise the image size is scaled by percentage factors and an optional
	 * common percentage, quarter turns 1 and 3 swap width and height, and the offsets are added. A
	 * 200×100 image at 50% each with turn 1 gives 50×100 before offsets; a factor under 1% gives
	 * 0×0.
	 */
	private void getPictureWH(CellModel paint) {
		// bit 2 of the extended attribute: the picture takes the whole layout area
		if (((paint.getExtAttrValue(16251) >> 2) & 1) == 1) {
			wh[0] = layoutWidth;
			wh[1] = layoutHeight;
		} else {
			float xRate = (paint.getExtAttrValue(16257)) / (float) 100;
			float yRate = (paint.getExtAttrValue(16258)) / (float) 100;
			if ((paint.getExtAttrValue(16251) & 2) != 0) {
				float scale = (paint.getExtAttrValue(16259)) / (float) 100;
				xRate *= scale;
				yRate *= scale;
			}
			if (xRate < 0.01 || yRate < 0.01) {
				wh[1] = wh[0] = 0;
			} else {
				int oldW = image.getWidth(this);
				int oldH = image.getHeight(this);
				
				switch (paint.getExtAttrValue(16256)) {
					case 0:
					case 2:
						wh[0] = (int) (oldW * xRate);
						wh[1] = (int) (oldH * yRate);
						break;
					case 1:
					case 3:
						wh[1] = (int) (oldW * xRate);
						wh[0] = (int) (oldH * yRate);
						break;
					default:
						break;
				}
				
				wh[0] += (float) paint.getExtAttrValue(16254);
				wh[1] += (float) paint.getExtAttrValue(16255);
			}
		}
	}

	
	/**
	 * 计算所有文字大小占cell的多大空间
	 */
	private float getRotateCellShowHeight(float[] lineWidths, float[] lineHeights, double abs) {
		// Height of rotated text: the largest w·|sin| + h·cos over all lines. A 100-wide line of
		// height 16 at 30° needs 50 + 13.9 ≈ 63.9.
		double sin = Math.abs(Math.sin(abs));
		double cos = Math.cos(abs);
		double res = 0.0;
		for (int i = 0; i <= lineNum; i++) {
			float fa, fb;
			fb = lineHeights[i] == 0f ? latinFH : asianFH;
			fa = lineWidths[i];
			double dly = fa * sin + fb * cos;
			if (dly > res) {
				res = dly;
			}
		}
		return (float) res;
	}

	
	/**
	 * 计算旋转后所有文字横向大小占cell的多大空间
	 */
	private float getRotateCellShowWidth(float TempH, float[] lineWidths, double abs) {
		// Horizontal extent of rotated lines. lineWidths holds the 1/0 height flags, since paint
		// passes linesHeight. Lines are walked first to last for positive angles and in reverse
		// for negative ones. The first line contributes h·sin and each further line h/sin. Finally
		// TempH, minus the last line's h·cos, is divided by tan.
		int s, e, d;
		if (abs > 0) {
			s = 0;
			e = lineNum + 1;
			d = 1;
		} else {
			s = lineNum;
			e = -1;
			d = -1;
			abs = -abs;
		}
		double sin = Math.sin(abs);
		double cos = Math.cos(abs);
		double state = sin / cos;
		
		double len = (lineWidths[s] == 1.0f ? asianFH : latinFH) * sin;
		for (int i = s + d; i != e; i += d) {
			len += (lineWidths[i] == 1.0f ? asianFH : latinFH) / sin;
		}
		return (float) (len + (TempH - (lineWidths[e - d] == 1.0f ? asianFH : latinFH) * cos) / state);
	}

	
	/**
	 * Usable text length. No attribute gives the width less padding. Vertical text gives the
	 * height less padding and indent, and ±90° the height less padding. At 0° it is the width less
	 * padding and 28 per indent step on both sides. Other angles take, for width and for height,
	 * the longer of the unrotated limit and the rotated fit, then the smaller of the two. Width
	 * 100, leftRight 6, height 50 and temp 10 at 45° give 122.9 and 60.7, so 60.7.
	 */
	private float getValidLen(float len, float validLen, float temp, DCellAttr cf) {
		float lefRig = len - leftRight;
		float topBot = validLen - topButtom;
		if (cf == null) {
			return lefRig;
		}
		if (cf.orientation) {// 不考虑左对齐，右对齐和中间对齐
			return topBot - cf.leftIndent * 28;
		}
		if (cf.degree == 90 || cf.degree == -90) {
			return topBot;
		}
		if (cf.degree == 0) {
			float lr = cf.leftIndent + cf.rightIndent;
			return lefRig - lr * 28;
		}
		double abs = Math.abs(Math.toRadians(cf.degree));
		len = (float) ((lefRig - (temp * Math.sin(abs))) / (Math.cos(abs)));
		if (len < lefRig)
			len = lefRig;
		
		validLen = (float) ((topBot - (temp * Math.cos(abs))) / (Math.sin(abs)));
		if (validLen < topBot)
			validLen = topBot;
		return Math.min(len, validLen);
	}

	/**
	 * 获取单元格的垂直对齐方式
	 */
	private int getVerAlign(byte lineSize, DCellAttr cellAttr) {
		// Maps vertical alignments 0 to 2 onto 1 to 3. For other alignments, a kind above 5 gives
		// 2 and vertical text gives 1. Unrotated or positive rotation gives 3, or 4 under fill
		// alignment, and negative rotation gives 1. A null attribute gives 2.
		int align = 2;
		if (cellAttr != null) {
			align = cellAttr.verAlign;
			if (align <= 2) {
				align++;
			} else if (lineSize > 5) {
				align = 2;
			} else if (cellAttr.orientation) {
				align = 1;
			} else {
				if (cellAttr.degree >= 0) {
					if (cellAttr.horAlign == 4) {
						align = 4;
					} else {
						align = 3;
					}
				} else {
					align = 1;
				}
			}
		}
		return align;
	}

	/**
	 * Checks objects 1..len-1 of a row and reports whether a Text there carries attribute -303.
	 * With is2t false only the first is checked, and a null entry ends the scan with false.
	 */
	private boolean hasColorInPara(Object[] objs, int len, Document2 doc, boolean is2t) {
		if (len <= 1) {
			return false;
		}
		for (int i = 1; i < len; i++) {
			if (objs[i] == null) return false;
			if (AttributeUtil.hasAttribute(((Text) objs[i]).getAttributes(),
					-303, doc)) {
				return true;
			}
			if (!is2t) {
				return false;
			}
		}
		return false;
	}

	
	/**
	 * True when any paragraph row of the editor's current range has such a coloured text run,
	 * checking from its start row up to, but not including, its end row. convertCellFormat then
	 * leaves those colours alone.
	 */
	private boolean hasFontColor(TextObjectEditor eObj, boolean is2T) {
		if (eObj == null) return false;
		Document2 doc = eObj.getEWord().getDocument();
		ComposeElement owner = eObj.getRange();
		int sPara = owner.getStartParaRow(doc);
		int ePara = owner.getEndParaRow(doc);

		DoorsSheet docs = owner.getSheet();
		Object[] objs;
		int i = sPara;
		int len;
		for (; i < ePara; i++) {
			objs = docs.getSingleRowObjectForFC(i);
			len = docs.getColumnCount(i);
			if (hasColorInPara(objs, len, doc, is2T)) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Prepares font fields for an attribute, using the book default when it is null. fontAttr is
	 * rebuilt on every call. The unscaled font and metrics are rebuilt only when the font changed,
	 * or when the font object's name differs from enname and that name or its compatible name is
	 * one of the five listed; that case also resets the attribute's font. cellFont and metric then
	 * point back at the unscaled pair.
	 */
	private void initCellFont(SpreadsheetBook book, DCellAttr cellAttr) {
		if (cellAttr == null)
			cellAttr = book.getDefAttr();
		int temp = 0;
		if (!Objects.equals(cellAttr.enfont.getFontName(), cellAttr.enname)) {
			if (cellAttr.enname.equals("方正隶书_GBK") || cellAttr.enname.equals("方正兰亭黑_GBK") || 
					cellAttr.enname.equals("方正书宋_GBK") ||cellAttr.enname.equals("方正楷体_GBK") || cellAttr.enname.equals("方正仿宋_GBK")) {
				cellAttr.resetFont();
				temp = 1;
			} else {
				String fontName = FontUtil.getCompatibleFontName(cellAttr.enname);
				if (!TextUtils.isEmpty(fontName)) {
					if (fontName.equals("方正隶书_GBK") || fontName.equals("方正兰亭黑_GBK") ||
							fontName.equals("方正书宋_GBK") || fontName.equals("方正楷体_GBK") ||
							fontName.equals("方正仿宋_GBK")) {
						cellAttr.resetFont();
						temp = 1;
					}
				}
			}
		}
		fontAttr = cellAttr.toFontAttrAll(fontAttr);
		if (bkCellFont == null || isDifferentFont(cellAttr) || temp == 1) {
			bkCellFont = (EIOCmpstFont) AutoFitter.createFont(cellAttr, 1.0f);
			bkMetric = FontCache.getCmpstMetrics(bkCellFont);
			bkLatinFH = bkMetric.normalMetrics.getHeight(fontAttr);
			bkAsianFH = bkMetric.asianMetrics.getHeight(fontAttr);
		}
		
		cellFont = bkCellFont;
		metric = bkMetric;
		latinFH = (int) (bkLatinFH + 0.5);
		asianFH = (int) (bkAsianFH + 0.5);
	}

	
	
	/**
	 * Derives the horizontal padding from the measured font cell size, preferring the cell's latin
	 * or complex font name and its size over the default attribute's. cellsize[1] is halved with
	 * integer division, scaled by 100, rounded down to a multiple of Units.roundingStep, scaled
	 * back and used as left. right takes the rest, and leftRight is the ceiling of both. Vertical
	 * padding is zero.
	 */
	private void initCellMargin(DCellAttr cellAttr) {
		String enName = cellAttr.enname;
		float size = cellAttr.size;
		float width, height;
		
		if (cf != null && cf.hasEnName) {
			enName = cf.enname;
		} else if(cf != null && cf.hasComplexTextName) {
            enName = cf.complexTextName;
        }
		
		if (cf != null && cf.hasSize) {
			size = cf.size;
		}
		top = 0;
		bottom = 0;
		topButtom = 0;

		int[] cellsize = SheetUtils.measureFontCellSize(enName, size);
		width = cellsize[1] / 2 * 100;
		height = (int) (width / Units.roundingStep) * Units.roundingStep / 100f;
		left = height;
		right = cellsize[1] - left;
		float len = left + right;
		leftRight = (float) Math.ceil(len);
	}

	
	/**
	 * Delegates to FontColorUtil.isFontNameValid with the family of the metrics' font.
	 */
	private boolean isAsianFont(SSCmpstFontMetrics metrics) {
		return FontColorUtil.isFontNameValid(metrics.getFont().getFamily());
	}

	
	/**
	 * 单元格文字与上次不同时返回true。
	 * 
	 * @param cellAttr
	 *            新的单元格属性，非空。
	 * @return 不同时返回true，否则返回false。
	 */
	private boolean isDifferentFont(DCellAttr cellAttr) {
		// The first call stores the names and reports a change. Later calls compare size, bold,
		// italic and the three names, then refresh the snapshot and report a change when any of
		// them differs.
		if (fontDca == null) {
			fontDca = new DCellAttr();
			fontDca.enname = cellAttr.enname;
			fontDca.asianame = cellAttr.asianame;
		} else if (fontDca.size != cellAttr.size
				|| fontDca.isBold != cellAttr.isBold
				|| fontDca.isItalic != cellAttr.isItalic
				|| !fontDca.enname.equals(cellAttr.enname)
				|| !fontDca.replaceFontName.equals(cellAttr.replaceFontName)
				|| !fontDca.complexTextName.equals(cellAttr.complexTextName)) {
            fontDca.enname = cellAttr.enname;
        } else {
            return false;
        }
		fontDca.replaceFontName = cellAttr.replaceFontName;
		fontDca.complexTextName = cellAttr.complexTextName;
		fontDca.size = cellAttr.size;
		fontDca.isBold = cellAttr.isBold;
		fontDca.isItalic = cellAttr.isItalic;
		return true;
	}

	
	/**
	 * 替换字符串strChar中的换行符和制表符为空格处理。
	 */
	private void replaceEnter() {
		// CR, LF and tab become spaces so the text lays out as one line.
		for (int i = 0; i < cellShowLen; i++) {
			if (strChar[i] == '\n' || strChar[i] == '\r' || strChar[i] == '\t') {
				strChar[i] = ' ';
			}
		}
	}

	
	/**
	 * Reverses the first n characters for right-to-left direction when isEastAsian is false. paint
	 * passes whether bidi processing ran, so only text left in logical order is flipped; "abc"
	 * becomes "cba".
	 */
	private void revert(boolean isEastAsian, byte direction, char[] strChar, int n) {
		if (!isEastAsian && direction == 1) {
			for (int i = 0; i < n / 2; i++) {
				char t = strChar[i];
				strChar[i] = strChar[n - i - 1];
				strChar[n - i - 1] = t;
			}
		}
	}

	
	/**
	 * Sets the editor's size limits and wrap type. Horizontal wrapping keeps both limits (type 0).
	 * Vertical wrapping outside isAlone lifts the width limit (isBreakAuto) or caps the height at
	 * 409, using type 2. Without wrapping, the axis along the text is unbounded: height for
	 * vertical text (type 0), width for horizontal text or no attribute (type 2).
	 */
	private void setElementParam(DCellAttr cf, float maxWidth, float maxHeight,
			boolean isAlone, boolean isBreakAuto) {
        int warpTextType;
        if (cf != null) {
			if (cf.isWrap) {
				warpTextType = 0;
				if (cf.orientation && !isAlone) {
					if (isBreakAuto) {
						maxWidth = Integer.MAX_VALUE;
					} else {
						maxHeight = 409;
					}
					warpTextType = 2;
				}
			} else {
				if (cf.orientation) {
					maxHeight = Integer.MAX_VALUE;
					warpTextType = 0;
				} else {
					warpTextType = 2;
					maxWidth = Integer.MAX_VALUE;
				}
			}
		} else {
			warpTextType = 2;
			maxWidth = Integer.MAX_VALUE;
		}
		elementObj.setMaxHeight(maxHeight);
		elementObj.setMaxWidth(maxWidth);
		elementObj.setWrapTextType(warpTextType);
	}

	
	/**
	 * 显示公式时，单元格属性由特定的值取代
	 * 
	 * @param cellAttr :DCellAttr
	 *            单元格属性，能修改则覆盖为新的属性值
	 */
	private static void setShowFormulaAttr(DCellAttr cellAttr) {
		if (cellAttr != null) {
			if (cellAttr.isFit) {
				cellAttr.isFit = false;
			}
			cellAttr.horAlign = 0;
			cellAttr.verAlign = 1;
			cellAttr.orientation = false;
			cellAttr.degree = 0;
			cellAttr.isWrap = false;
			cellAttr.leftIndent = 0;// 缩进为0
		}
	}

	/**
	 * Offset of a line inside a rotated block: 0 for start, half the slack for centre and all of
	 * it otherwise. Offset 100 and width 40 give 0, 30 and 60.
	 */
	static float specialGetAlignX(float offset, int align, float screenWidth) {
		float x;
		switch (align) {
		case 1:
			x = 0;
			break;
		case 2:
			x = (offset - screenWidth) / 2f;
			break;
		default:
			x = offset - screenWidth;
			break;
		}
		return x;
	}

	
	/**
	 * 对字符串分行处理。
	 */
	private void splitLine(float left, float tempH, DCellAttr cellAttr, boolean isResize) {
		// If cell not set the "orientation", set it "false"
		boolean orientation = (cellAttr == null) ? false : cellAttr.orientation;
		// Breaks strChar into lines for vertical text or shrink-fitting, with left as the line
		// length limit and tempH as the height limit. Vertical text reserves 7 from the height;
		// unrotated horizontal text reserves 7 from the width and 2 from the height. Renderable
		// characters are placed one by one, while runs of other non-space characters stay together
		// as words through dealEnglisWord. A line overflows once it exceeds left by more than 0.1.
		// With isResize at 0°, the loop stops once another line would not fit, dropping the rest.
		if (orientation) {
			tempH = tempH - 7;
		} else if (cellAttr != null && cellAttr.degree == 0) {// 水平
			left = left - 7;
			tempH = tempH - 2;
		}

		lineNum = 0;

		splitLineCharLen = cellShowLen + 10;
		if (splitLineChar == null || splitLineCharLen > splitLineChar.length) {
			splitLineChar = new char[splitLineCharLen];
		}
		splitLineCharIndex = 0;

		// height of one line: the smaller of the asian and latin font heights
		float lineH = asianFH < latinFH ? asianFH : latinFH;
		EIOFontMetrics fontMetrics = (asianFH < latinFH ? metric.asianMetrics : metric.normalMetrics);
		// va is the part of a line's height beyond ascent plus descent, used in the fit-height
		// test.
		float va = lineH - fontMetrics.getDescent(fontAttr) - fontMetrics.getAscent(fontAttr);

		float tRSWidth = 0; // width of the current line
		float checkTempW;

		final int NULL_STATE = 0, SPACE_STATE = 1, ENTER_STATE = 2, ENGLISH_STATE = 3, NORMAL_STATE = 4;
		int state = NULL_STATE;
		int wordStart = 0;
		int baStart = -1;

		cellShowHeight = lineH;

		if (cellAttr != null
				&& (cellAttr.horAlign == 5 || cellAttr.verAlign == 3)) {
			// Under justify alignments, lines ending in an explicit break are recorded so they
			// stay unjustified. The array is trimmed to its used length after the loop.
			noJustify = new int[cellShowLen];
		}
		int ii = 0;
		char ch;
		int i = 0;
		for (; i < cellShowLen; i++) {
			ch = strChar[i];
			if (ch != '\u3000' && SheetUtils.isRenderableChar(ch)) {
				// Pending spaces join the line if they and this character fit. Otherwise a new
				// line starts without them.
				if (state == SPACE_STATE) {
					tRSWidth += getCharsWidth(strChar, wordStart, i + 1, orientation);
					if (!(tRSWidth > left)) {
						append(strChar, wordStart, i - wordStart + 1);
						state = NORMAL_STATE;
						continue;
					}
					if (isResize && cellAttr.degree == 0 && Math.abs(cellShowHeight + va - tempH) < 2.0F) {
						break;
					}
					cellShowHeight += lineH;
					append('\n');
					lineNum++;
					tRSWidth = 0;
				} else if (state == ENGLISH_STATE) {
					checkTempW = dealEnglisWord(strChar, wordStart, baStart, i, tRSWidth, left, tempH, va, orientation, cellAttr, isResize);
					if (checkTempW < 0) {
						break;
					}
					tRSWidth = checkTempW;
					if (baStart != -1) {
						baStart = -1;
					}
				}
				float charWidth = getCharWidth(ch, orientation);
				tRSWidth += charWidth;
				// The character overflows. If it is alone on its line it stays there and the next
				// line starts; otherwise it moves to a new line.
				if ((int) ((tRSWidth - left) * 10) > 0) {
					if (tRSWidth == charWidth) {
						append(ch);
						if (i < cellShowLen - 1 && strChar[i + 1] != '\n') {
							if (isResize && cellAttr.degree == 0 && Math.abs(cellShowHeight + va - tempH) < 2.0F) {
								break;
							}
							cellShowHeight += lineH;
							append('\n');
							lineNum++;
							tRSWidth = 0;
						}
					} else {
						if (isResize && cellAttr.degree == 0 && Math.abs(cellShowHeight + va - tempH) < 2.0F) {
							break;
						}
						cellShowHeight += lineH;
						append('\n');
						append(ch);
						lineNum++;
						tRSWidth = charWidth;
					}
				} else {
					append(ch);
				}
				state = NORMAL_STATE;
			} else if (ch == '\n') {
				if (state != ENTER_STATE) {
					if (state == ENGLISH_STATE) {
						checkTempW = dealEnglisWord(strChar, wordStart, baStart, i, tRSWidth, left, tempH, va, orientation, cellAttr, isResize);
						if (checkTempW < 0) {
							break;
						}
						tRSWidth = checkTempW;
						if (baStart != -1) {
							baStart = -1;
						}
					}
					state = ENTER_STATE;
					tRSWidth = 0;
				}
				if (isResize && cellAttr.degree == 0 && Math.abs(cellShowHeight + va - tempH) < 2.0F) {
					break;
				}
				cellShowHeight += lineH;
				append(ch);
				if (cellAttr.horAlign == 5 || cellAttr.verAlign == 3) {
					noJustify[ii++] = lineNum;
				}
				lineNum++;
			} else if (ch != ' ' && ch != '\u3000') {
				if (state != ENGLISH_STATE) {
					if (state == SPACE_STATE) {
						tRSWidth += getCharsWidth(strChar, wordStart, i, orientation);
						if ((int) ((tRSWidth - left) * 10) > 0) {
							if (isResize && cellAttr.degree == 0 && Math.abs(cellShowHeight + va - tempH) < 2.0F) {
								break;
							}
							cellShowHeight += lineH;
							append('\n');
							lineNum++;
							tRSWidth = 0;
						} else {
							baStart = wordStart;
						}
					}
					wordStart = i;
					state = ENGLISH_STATE;
				}
			} else if (state != SPACE_STATE) {
				if (state == ENGLISH_STATE) {
					checkTempW = dealEnglisWord(strChar, wordStart, baStart, i, tRSWidth, left, tempH, va, orientation, cellAttr, isResize);
					if (checkTempW < 0) {
						break;
					}
					tRSWidth = checkTempW;
					if (baStart != -1) {
						baStart = -1;
					}
				}
				wordStart = i;
				state = SPACE_STATE;
			}
		}
		// A word at the very end is placed after the loop; when the loop was left early it is
		// dropped.
		if (i == cellShowLen && state == ENGLISH_STATE) {// 末尾是单词时。
			dealEnglisWord(strChar, wordStart, baStart, cellShowLen, tRSWidth, left, tempH, va, orientation, cellAttr, isResize);
		}

		if (noJustify != null && ii != noJustify.length) {
			int[] temp = new int[ii];
			System.arraycopy(noJustify, 0, temp, 0, ii);
			noJustify = temp;
		}

		// The split text replaces strChar, growing it since inserted breaks can lengthen the text.
		if (strChar == null || strChar.length < splitLineCharIndex) {
			strChar = new char[splitLineCharIndex];
		}
		System.arraycopy(splitLineChar, 0, strChar, 0, splitLineCharIndex);
		cellShowLen = splitLineCharIndex;
	}

	
	/**
	 * Splits an overlong word character by character, breaking the line whenever the width exceeds
	 * w. Returns the width of the last line, or -1 when fit mode runs out of height.
	 */
	private float splitOneEnglishWord(char[] strChar, int scStart, int wordEnd,
			final float w, final float tempH, final float gap,
			boolean isEastAsian, DCellAttr cellAttr, boolean isResize) {
		float tRSWidth = 0;
		while (scStart < wordEnd) {
			float tempWidth = getCharWidth(strChar[scStart], isEastAsian);
			tRSWidth += tempWidth;
			if (tRSWidth > w) {
				if (tRSWidth == tempWidth) {
					append(strChar[scStart]);
					if ((isResize && cellAttr.degree == 0) && (Math.abs(cellShowHeight + gap - tempH) < 2.0F)) {
						return -1f;
					} else {
						cellShowHeight += asianFH < latinFH ? asianFH : latinFH;
					}
					if (scStart < cellShowLen - 1 && strChar[scStart + 1] != '\n') {
						append('\n');
						lineNum++;
						tRSWidth = 0;
					}
				} else {
					if ((isResize && cellAttr.degree == 0) && (Math.abs(cellShowHeight + gap - tempH) < 2.0F)) {
						return -1f;
					} else {
						cellShowHeight += asianFH < latinFH ? asianFH : latinFH;
					}
					append('\n');
					append(strChar[scStart]);
					lineNum++;
					tRSWidth = tempWidth;
				}
			} else {
				append(strChar[scStart]);
			}
			scStart++;
		}
		return tRSWidth;
	}

    
    /**
     * Height of a one-line string. When latinFH is not smaller, asianFH applies only if every
     * character is renderable. Otherwise asianFH applies as soon as one character is.
     */
    private float stringHeight(char[] result, int index, int end){
    	if(latinFH >= asianFH){
    		//只有全部字符都满足时才使用asianFH
    		for(int c = index; c < end; c++){
    			if(!SheetUtils.isRenderableChar(result[c])){
    				return latinFH;
    			}
    		}
    		return asianFH;
    	}
    	boolean hasChinese = false;
    	int c = index;
    	
    	while(c<end){
    		char temp = result[c];
    		
    		if(SheetUtils.isRenderableChar(temp)){
    			hasChinese = true;
    			break;
    		}
    		c++;
    	}
    	
    	return hasChinese?asianFH:latinFH;
    }

    
    /**
     * Copy of result[index..end) without one leading '\n'. Returns null when the buffer or text is
     * empty or nothing remains, and the whole array when the range reaches past cellShowLen.
     * "ab\ncd" with 2 and 5 gives "cd".
     */
    private char[] subChars(char[] result, int index, int end){
    	if(result == null || result.length == 0 || cellShowLen == 0){
    		return null;
    	}
    	if(index >= cellShowLen || end > cellShowLen){
    		return result;
    	}
    	if(result[index] == '\n'){
    		index++;
    	}
    	if(end <= index){
    		return null;
    	}
    	char[] r = new char[end-index];
    	System.arraycopy(result, index, r, 0, r.length);
    	return r;
    }

    
    /**
     * Wraps horizontal text using CellLocator.breakLines, whose entries from index 2 on are line
     * end offsets, so lineNum = entries - 3. Width and height below 1 become 1, and fewer than
     * three entries leave the text unchanged. With offsets 5 and 9 the lines are [0,5) and [5,9).
     */
    private void wrapLine(float width, float height, DCellAttr cf, boolean fitTextWidthOnChineseOnly) {
		int realCellShowLength = cellShowLen;
		char[] realCell = new char[realCellShowLength];
		System.arraycopy(strChar, 0, realCell, 0, realCellShowLength);
		width = width <= 0 ? 1 : width;
		height = height <= 0 ? 1 : height;
		float[] info = null;
		info = CellLocator.breakLines(realCell, fontAttr, metric, cellFont, width, height, false, 0, false);
		if (info == null || info.length <= 2) {
			return;
		}
		lineNum = info.length - 3;
		splitLineCharIndex = 0;
		splitLineCharLen = cellShowLen + 10;	//留足够的空间
		if (splitLineChar == null || splitLineCharLen > splitLineChar.length) {
			splitLineChar = new char[splitLineCharLen];
		}
		int beginIndex, endIndex;
		beginIndex = 0;
		for (int index = 2; index < info.length; index++) {
			endIndex = (int)info[index] - beginIndex + beginIndex - 1;
			while(endIndex >= beginIndex &&
					(strChar[endIndex] == ' '||strChar[endIndex] == '　')) { //跳过行尾的半角和全角空白
				endIndex--;
			}
			// A line made only of spaces still keeps its first character, so each line appends at
			// least one.
			if (endIndex <= beginIndex) {
				endIndex = beginIndex + 1 - 1;
			}
			append(strChar, beginIndex, endIndex - beginIndex + 1);
			// Lines are joined with a single '\n', and a break already ending the last line is
			// dropped.
			if (index != info.length - 1) {
				if (splitLineChar[splitLineCharIndex - 1] != '\n') {	//如果该字段末尾就是有回车或者换行，那么不需要新加换行符
					append('\n');
				}
				beginIndex = (int)info[index];
			} else {
				if (splitLineChar[splitLineCharIndex - 1] == '\n') {	//如果该行末尾是有字符“\n”,那么忽略它
					splitLineCharIndex--;
				}
			}
		}
		if (strChar == null || strChar.length < splitLineCharIndex) {	//新分行的内容有可能比原内容多，因此需要重新判定该数组的大小是否满足
			strChar = new char[splitLineCharIndex];
		}
		System.arraycopy(splitLineChar, 0, strChar, 0, splitLineCharIndex);
		cellShowLen = splitLineCharIndex;	//重新设定字符长度
    }

	/**
	 * Returns the width and height the cell's content needs in unzoomed units, or null when there
	 * is nothing to show. It copies the attribute, resolves the display value, then measures
	 * element content, pictures or text. With autoWrap it records the cell and size in the cal*
	 * fields for the following paint. The returned array is the shared wh field, which the next
	 * measurement overwrites.
	 */
	public float[] calculateWH(Worksheet table, int row, int column,
			boolean autoWrap, boolean checkMerge){
		//加锁保护渲染共用的成员变量
		lock.lock();
		float[] wh;
		try{
			DCellAttr object = table.getViewAttribute( row, column );
			Object value = table.getCellValue(row, column);
			if (object == null && value == null)
				return null;

			// A clicked link, or a formula with flag 16, whose colour equals hyperColor is shown
			// in hyperLinkClick, and so is a matching underline colour.
			if (object != null) {
				if (cf == null)
					cf = new DCellAttr();
				convertDCellAttr(object);
				HyperLink link = table.getHyperLink(row, column);
				if ((link != null && link.isClick() || 
						(value instanceof SheetFormula && ((SheetFormula)value).getFlag(16))) 
						&& hyperColor.equals(cf.fontColor)) {
					cf.fontColor = hyperLinkClick;
					if (hyperColor.equals(cf.underLineColor))
						cf.underLineColor = hyperLinkClick;
				}
			} else
				cf = null;
			initCellMargin(table.getBook().getDefAttr());
			this.merge = SheetLayoutUtil.findMergedRange(table, row, column);

			//这里进行合并单元格的长度计算
			if (merge == null) {
				// An unmerged cell takes its column width, plus the spanned columns for
				// centre-across (6), less iconWidth. In a merged range hidden columns count as 0.
				this.layoutWidth = table.getColumnWidth(column, true);
				if(this.cf != null&&this.cf.horAlign == 6) //"跨列居中"
					this.layoutWidth += SheetUtils.getColumnSpanWidth(table, row, column, 1.0F);
				this.layoutWidth -= this.iconWidth;

				this.layoutHeight = autoWrap ? table.getRowHeight(row): table.getRowHeight(row, true);
			} else {
				layoutWidth = 0;
				for (int col = merge.getStartColumn(), lastCol = merge
						.getEndColumn(); col <= lastCol; col++) {
					layoutWidth += table.isColumnHide(col) ? 0 : table
							.getColumnWidth(col);
				}
				this.layoutWidth -= this.iconWidth;
				layoutHeight = 0;
				for (int rw = merge.getStartRow(), lastRw = merge
						.getEndRow(); rw <= lastRw; rw++) {
					layoutHeight += autoWrap ? table.getRowHeight(rw): table.getRowHeight(rw, true);
				}
			}
			if (autoWrap) {
				this.calRow = row;
				this.calColumn = column;
				this.calWidth = table.getColumnWidth(column) - this.iconWidth;
				this.calHeight = table.getRowHeight(row);
			}
			// formula follows autoWrap, so autoWrap measurements fit numbers to the available
			// width.
			this.dataType = getCellShow(null, table, row, column, null, value, cf, autoWrap);
			// Empty text of kinds 1 to 4 needs no space; element and picture kinds still go on to
			// be measured.
			if (this.cellShow == null||(cellShowLen = this.cellShow.length())==0) {
				if (this.dataType != 0 && this.dataType < 5)
					return null;
			}
			if (this.dataType < 5){
				attrFormat(this.cf);
			}
			//表达式单元格
			if(this.dataType == 0) {
				ComposeElement element = (value instanceof SheetFormula)
					? (ComposeElement)((SheetFormula)value).getValue()
					: (ComposeElement)value;
				int iconW = ConditionRenderer.getIconWidth(table, value, object, row, column);
				wh = calElementWH(table, element, this.cf,
					this.layoutWidth, this.layoutHeight, autoWrap, checkMerge);
				//图标宽度为负时以-2.5标记
				if(iconW < 0){
					wh[0] = -2.5f;
				}else {
					wh[0] +=  iconW;
				}
			}else if (this.dataType > 4) {
				wh = calImageWH(table, row, column, autoWrap);
			} else {
				if (this.cellShow == null || this.cellShow.length() <= 0) {
					return null;
				}
				int iconW = ConditionRenderer.getIconWidth(table, value, object, row, column);
				wh = calStringWH(table, row, column, value, cellShow, cf,
					this.layoutWidth, this.layoutHeight, autoWrap, checkMerge);
				if(iconW < 0){
					wh[0] = -2.5f;
				}else {
					wh[0] +=  iconW;
				}
			}
		}finally{
			lock.unlock();
		}
		return wh;
	}

	
	/**
	 * 释放渲染组件内存
	 */
	@Override
	public void dispose() {
		// Drops the references held for drawing and disposes the editor. When the sheet has an
		// auxiliary sheet, its word registration 24 is removed first.
		table           = null;
		linesWidth      = null;
		linesHeight     = null;
		cellShow        = null;
		strChar         = null;
		splitLineChar   = null;
		cell            = null;
		image           = null;
		imageName       = null;
		imagePath       = null;
		cellFont        = null;
		metric          = null;
		fontAttr        = null;
		cf              = null;
		foreColor       = null;
		noJustify       = null;
		hyperColor      = null;
		hyperLinkClick  = null;
		wh              = null;
		
		if (elementObj != null) {
			elementObj.dispose();
			elementObj	= null;
		}
		
		if (sheet != null && sheet.getAuxSheet() != null) {
			WordManager.removeWord(sheet, 24);
		}
		sheet           = null;
		auxSheet        = null;
		nullShortArr    = null;
		fontDca         = null;
	}

	/**
	 * Loads one cell for drawing and returns this view, or null, with the view cleared, when the
	 * cell or its value is null. It copies the attribute, sets padding and binds the editor to the
	 * auxiliary sheet. zoom is the view's zoom when a view is given. Otherwise it is the sheet's
	 * zoom percent, or the current zoom in preview, times the smaller of row and column zoom. It
	 * also refreshes the link colours and clears the cal* record.
	 */
	@Override
	public View getTableCellRendererComponent(Object table, Worksheet sheet,
			Object cell, DCellAttr dca, int row, int column, int viewID,
			int rectX, int rectY, int rectWidth, int rectHeight, int mode) {
		this.cell = (CellModel)cell;
		if( (this.cell == null) || (this.cell.getCellValue() == null)) {
			//单元格为空时直接返回
			this.table = null;
			return null;
		}

		if (dca != null) {
			if (cf == null)
				cf = new DCellAttr();
			convertDCellAttr(dca);
		} else
			cf = null;
		initCellMargin(sheet.getBook().getDefAttr());

		this.auxSheet = (BaseSheet)sheet.getAuxSheet();
		if(elementObj == null){
			elementObj = new SSTextObject(null, this.auxSheet.getParent().getSharedAttrLib(), this.auxSheet, 7, (byte)-1);
		}else {
			if(elementObj.getCellObjectSheet() != this.auxSheet){
				SharedAttrLib tSharedAttrLib = this.auxSheet.getParent().getSharedAttrLib();
				elementObj.setCellObjectSheet(this.auxSheet);
				elementObj.setShareLib(tSharedAttrLib);
			}
		}
		
		if (table != null) {
			this.table = (SheetView)table;
			this.zoom = ((SheetView)table).getZoom();
		} else {
			this.table = null;
			this.zoom = ((preview ? this.zoom : sheet.getZoomPercent(viewID))
					* Math.min(sheet.getRowZoom(), sheet.getColumnZoom()));
		}
		
		// noPaint is recomputed only when the sheet changes.
		if (this.sheet != sheet){
			this.noPaint = sheet.isProtected() && sheet.getViewAttribute(row,column).isHidden && sheet.getDisplayFormulas();
			this.sheet = sheet;
		}
		this.row = row;
		this.column = column;
		this.rectX = rectX;
		this.rectWidth = rectWidth;
		this.viewID = viewID;
		this.colorMode = mode;
		// A cell with a valid link key takes both link colours from the book's two link styles,
		// when those styles exist.
		int index = this.cell.getExtAttrValue(32715);
		HyperLink hyper = null;
		if (SheetUtils.checkFlag(index))
			hyper = sheet.getHyperLink(index);
		if (hyper != null) {
				StylesManager manager = (StylesManager)sheet.getBook().getFunction(1);
				if (manager != null) {
					Style style = manager.getStyle("超链接");
					if (style != null) {
						DCellAttr dc = sheet.getBook().getLibSet().getCellAttr(style.getAttrIndex());
						if (dc != null) hyperColor = dc.fontColor;
					}
					style = manager.getStyle("已访问的超链接");
					if (style != null) {
						DCellAttr dc = sheet.getBook().getLibSet().getCellAttr(style.getAttrIndex());
						if (dc != null) hyperLinkClick = dc.fontColor;
					}
				}
		}
		calHeight = -1;
		calWidth = -1;
		calColumn = -1;
		calRow = -1;
		return this;
	}

	
	/**
	 * Always reports itself opaque.
	 */
	@Override
	public boolean isOpaque(){
		return true;
	}

	
	/**
	 * 实现ImageObserver接口的处理,需要重绘的时候就直接重绘 
	 * @param img	img 需要观察变化的图象.
	 * @param infoflags 表明图象信息的位掩码，这些图象信息是此方法从调用 img 的另一个方法获得的.
	 * @param x  如果所需的图象信息尚不可用，则为矩形的 x 坐标.
	 * @param y   如果所需的图象信息尚不可用，则为矩形的 y 坐标.
	 * @param width  如果所需的图象信息尚不可用，则为矩形的宽度.
	 * @param height 如果所需的图象信息尚不可用，则为矩形的高度.
	 */
	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y,int width, int height) {
		// Repaints the whole view on any update. Returns false, which stops further notifications,
		// once either bit of 0xa0 is set.
		invalidate(0, 0, getWidth(), getHeight());
		return (infoflags & 0xa0) == 0;
	}

	
	/**
	 * Draws without a visible rectangle, so the clip bounds are used later.
	 */
	public void paint(Graphics g){
		paint(g, null);
	}

    /**
     * Draws the prepared cell. Nothing is drawn for hidden cells on a protected sheet showing
     * formulas, or when the view has zero size. Kinds below 5 are text or element content; the
     * rest are pictures. Any exception is logged, and the lock is released in every case.
     */
    public void paint(com.android.java.awt.Graphics g, Rectangle r) {
        lock.lock();
        try {
            if (!sheet.isProtected() || cf == null || !cf.isHidden || !sheet.getDisplayFormulas()) {

                // 如果高度或宽度为0, 或者被隐藏了, 则不绘制.
                width = (float) getWidth();
                height = (float) getHeight();
                if (this.width != 0 && this.height != 0) {
                    calculateLayoutDimension();

                    Object obj = cell.getCellValue();

                    // The display value is recomputed unless the cell can overflow and calculateWH
                    // has just measured this same cell.
                    if (!SheetLayoutUtil.canOverflow(sheet, row, column, cf, obj, false)
                            || row != calRow || column != calColumn) {
                        dataType = getCellShow(table, sheet, row, column, cell, obj, cf, true);//得到单元格显示值
                    }
                    // Empty text of kinds 1 to 4 ends the paint early, after clearing the cal*
                    // record.
                    if (cellShow == null || (cellShowLen = cellShow.length()) == 0) {
                        // 显示值为空的文本类单元格, 不需要继续.
                        if (dataType != 0 && dataType < 5) {
                            calHeight = -1;
                            calWidth = -1;
                            calColumn = -1;
                            calRow = -1;
                            return;
                        }
                    }

                    GraphicsContext gContext;
                    if (g instanceof GraphicsContext) {
                        gContext = (GraphicsContext) g;
                    } else {
                        gContext = GraphicsContext.createGraphics(g);
                    }

                    // A pivot cell layout, or a rotation, keeps the original transform for later
                    // restoring.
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
                    // Paired with the canvas restore after drawing.
                    gContext.getCanvas().save();
                    SpreadsheetBook book = sheet.getBook();
                    // The text direction comes from the cell only when the cell sets one;
                    // otherwise the book default is used.
                    DCellAttr tmpAttr = cf == null ? book.getDefAttr() : (cf.hasTextDirection ? cf : book.getDefAttr());
                    byte defaultLineDirection = (byte) tmpAttr.textDirection;

                    // Recording is switched off while drawing and set back once drawing completes.
                    RealTimeSaver rts = book.getMainSave();
                    boolean isRecording = rts.isRecording();
                    rts.setRecording(false);
                    int hyperLinkKey = cell.getExtAttrValue(32715);
                    HyperLink hyper = null;
                    if (AttrUtil.isValidIndex(hyperLinkKey)) {
                        hyper = sheet.getHyperLink(hyperLinkKey);
                    }
                    // Here the visited-link colour replaces pure blue, not hyperColor.
                    if (hyper != null && hyper.isClick()
                            || (obj instanceof Formula && ((Formula) obj).getFlag(16))) {
                        if (cf != null && com.android.java.awt.Color.blue.equals(cf.fontColor)) {
                            cf.fontColor = hyperLinkClick;
                            if (com.android.java.awt.Color.blue.equals(cf.underLineColor)) {
                                cf.underLineColor = hyperLinkClick;
                            }
                        }
                    }
                    // Centre-across alignment widens the drawn rectangle by the spanned columns at
                    // the current zoom.
                    if (dataType < 5 && cf != null && cf.horAlign == 6) {//跨越对齐
                        rectWidth += SheetUtils.getColumnSpanWidth(sheet, row, column, zoom);
                    }
                    foreColor = cf == null ? Theme.shadowColor : cf.fontColor;
                    if (foreColor == null) {
                        foreColor = Theme.shadowColor;
                    }

                    if (colorMode > 0)// print mono or draft
                    {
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
                            radian = (float) ((degree * Math.PI) / 180.0);
                        }
                        // Sizes move to unzoomed units. In preview the view size is divided by
                        // zoom. Otherwise the width is rebuilt from the merged columns, or from
                        // the overflow span that calcCellSize packs into a long: the high half is
                        // the column before the span, the low half the column after it. (2 << 32)
                        // | 6 therefore yields columns 3 to 5. The height comes from the merged
                        // rows or the cell's row.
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
                                    long mm = SheetLayoutUtil.calcCellSize(sheet, book.getLibSet(), cell, cf, column, row,
                                            ((emo.ss.model.state.SheetView) sheet.getSheetViewModel(viewID)).isPrintMode(), this);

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

                            // The rectangle moves to unzoomed units as well.
                            rectWidth = (int) (((float) rectWidth) / zoom);
                            rectX = (int) (rectX / zoom);
                        }

                        if (dataType == 0)// 数字 日期等
                        {
                            if (obj instanceof Formula) {
                                obj = ((Formula) obj).getValue();
                            }

                            boolean changed = false;
                            // Shrink-to-fit for elements: div is the available length and sub the
                            // measured one, taken from calculateWH's wh for the same cell. If sub
                            // exceeds div less padding, zoom is multiplied by r1 = max((div -
                            // leftRight) / sub, 0.065) and sizes by 1 / r1, so the same pixels
                            // hold more units. div 100, sub 150 and leftRight 6 give r1 ≈ 0.627.
                            if (cf != null && cf.isFit) {

                                int degree2 = cf.degree;
                                float div;
                                float sub;

                                if (degree2 != 90 && degree2 != -90 && !cf.orientation) {
                                    if (0 == degree2) {
                                        div = width - (float) (cf.leftIndent + cf.rightIndent) * 28;

                                        if (calRow == row && calColumn == column && wh != null) {
                                            sub = wh[0];
                                        } else {
                                            float[] tmp = calElementWH(sheet, (ComposeElement) obj, cf, width, height, true, false);
                                            changed = true;
                                            sub = tmp[0] - 2;
                                        }
                                    } else {
                                        // For rotated shrink-to-fit, the available length is the
                                        // smaller of the height and the width left after the line
                                        // thickness, each projected onto the rotated axis.
                                        initCellFont(book, cf);
                                        float charHeight = metric.getHeight(fontAttr);
                                        double tan = Math.abs(Math.toRadians(cf.degree));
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
                                    div = height;

                                    if (calRow == row && calColumn == column && wh != null) {
                                        sub = wh[1];
                                    } else {
                                        float[] tmp = calElementWH(sheet, (ComposeElement) obj, cf, width, div, true, false);
                                        changed = true;
                                        sub = tmp[1];
                                    }
                                }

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

                            // Non-wrapping horizontal elements get an x offset from their measured
                            // width. They are centred around the rectangle, placed at 0 for the
                            // start (unless general alignment in right-to-left direction moves
                            // them to the end), or placed to end at the right padding.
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
                            // Rows are merged for drawing and split back afterwards with the
                            // returned id.
                            if (cf != null && !cf.isWrap) {
                                change = ComposeElementKit.mergeRows((ComposeElement) obj, SheetUtils.getAuxDocument(sheet));
                            }

                            // The editor is reconfigured when the offset is negative or the size
                            // or cell differs from calculateWH's record, unless calElementWH
                            // already configured it during this paint.
                            if ((adjX < 0 || (calWidth != width || calHeight != height || calRow != row
                                    || calColumn != column))) {

                                if (cf != null && cf.orientation) {
                                    setElementParam(cf, width, height, true, false);
                                }
                                if (!changed) {
                                    sectAttr.setAttributes(nullShortArr);
                                    paraAttr.setAttributes(nullShortArr);
                                    leafAttr.setAttributes(nullShortArr);
                                    elementObj.changeRange((Element2) obj, false);
                                    convertCellFormat(book, elementObj, cf, adjX, dataType, width, height, sectAttr, paraAttr, leafAttr, defaultLineDirection, false);
                                    setElementParam(cf, width, height, true, false);
                                    elementObj.setValue((Element2) obj, radian, sectAttr, paraAttr, leafAttr, true);
                                }
                            }
                            // Conditional formatting overlays only character attributes on the
                            // element.
                            if (conditionCF != null) {
                                leafAttr.setAttributes(nullShortArr);
                                convertCellFormat(book, elementObj, conditionCF, adjX, dataType, this.width, this.height, null, null, leafAttr, defaultLineDirection);
                                elementObj.setValue((Element2) obj, radian, null, null, leafAttr, false);
                            }
                            // 绘制单元格内容.
                            elementObj.paint(gContext, adjX, 0, width, height, radian, -1, zoom, zoom, true, colorMode, false);
                            if (cf != null && !cf.isWrap) {
                                ComposeElementKit.splitRows((ComposeElement) obj, SheetUtils.getAuxDocument(sheet), change);
                            }
                        } else {
                            // Plain text: cellShow is copied into strChar.
                            if (strChar == null || strChar.length < cellShowLen) {
                                strChar = new char[cellShowLen];
                            }
                            if (cellShow != null && cellShow.length() >= cellShowLen) {
                                cellShow.getChars(0, cellShowLen, strChar, 0);
                            }

                            // Bidi text moves into its own array, has its digits converted and is
                            // reordered into visual order. The base direction is the line
                            // direction when the text holds right-to-left characters; otherwise it
                            // is the default-left-to-right or default-right-to-left code for an
                            // even or odd line direction.
                            boolean revert = BidiUtils.requiresBidi(strChar, 0, cellShowLen);
                            if (revert) {
                                char[] tmp = new char[cellShowLen];
                                System.arraycopy(strChar, 0, tmp, 0, cellShowLen);
                                strChar = tmp;

                                FontUtil.convertDigits(strChar, 0, cellShowLen, 0);

                                byte baseDir;
                                if (BidiRunCache.isRightToLeft(strChar)) {
                                    baseDir = defaultLineDirection;
                                } else // 不含双向字符时, 很多规则就不一样了.
                                {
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

                            // Booleans and errors too wide for a cell that does not shrink become
                            // a centred run of '#' filling the space. A left-aligned unrotated
                            // cell uses the full layout width. 50 units of room with a 7-unit '#'
                            // give 7 of them.
                            if ((dataType == 3 || dataType == 4)
                                    && cf != null && !cf.isFit) {
                                float ll = (cf != null && cf.orientation) ? cellShowLen * latinFH
                                        : metric.normalMetrics.charsWidth(strChar, 0, cellShowLen, fontAttr, false, cellFont.symbol);
                                if (cellWidth - leftRight < ll)//如果超出则填充#号
                                {
                                    ll = cellWidth - leftRight;
                                    if (cf != null && cf.horAlign == 1 && cf.degree == 0)// 横排靠左
                                    {
                                        ll = layoutWidth - leftRight;
                                    }
                                    int number = (int) (ll / metric.charWidth_Latin('#', fontAttr, false, cellFont.symbol));//计算显示的长度
                                    fillChars('#', number);
                                    if (cf != null) {
                                        cf.horAlign = 2;//改为居中对齐
                                        cf.leftIndent = 0;
                                    }
                                }
                            }
                            // A cell without an attribute uses the simple single-line drawing.
                            if (cf == null) {
                                drawNoAttr(gContext, dataType, (byte) getHorAlign(dataType, cf, defaultLineDirection),
                                        this.width, defaultLineDirection);
                            } else {
                                gContext.setColor(foreColor);
                                lineNum = 0; // 重置行数
                                if (cf != null && !cf.isWrap) {
                                    replaceEnter();
                                }
                                // Fill alignment repeats the one-line text as many whole times as
                                // fit, at least once. 94 units of room for 20-unit text give 4
                                // copies.
                                if (cf.horAlign == 4 && !sheet.getDisplayFormulas(viewID)) {//填充对齐
                                    replaceEnter();
                                    int len = (int) ((layoutWidth - leftRight) / getCharsWidth(strChar, 0, cellShowLen, false));
                                    fillChars((len == 0) ? 1 : len);

                                } else if (cf.isFit) {
                                    // Shrink-to-fit scales the font by room / length, at least
                                    // 0.065, less half a point. 100 units of room for 200 units of
                                    // text at size 20 give (10 - 0.5) / 20 = 0.475, and the line
                                    // heights take the same scale.
                                    float length = getCharsWidth(strChar, 0, cellShowLen, cf.orientation);
                                    if (length > cellWidth - leftRight) {
                                        float scale = Math.max((cellWidth - leftRight) / length, 0.065f);
                                        scale = (cellFont.getSize() * scale - 0.5f) / cellFont.getSize();
                                        cellFont = FontCache.scaleCmpstFont(cellFont, scale);
                                        gContext.setFont(cellFont, fontAttr);

                                        metric = FontCache.getCmpstMetrics(cellFont);

                                        latinFH *= scale;
                                        asianFH *= scale;
                                    }//end if shrinkFont
                                } else if (cf.isWrap && dataType != 2) {
                                    // Wrapping applies to every kind except numbers.
                                    if (cf.orientation)//处理竖排文字自动换行
                                    {
                                        splitLine(cellWidth, layoutWidth, cf, true);
                                    } else {
                                        wrapLine(cellWidth, layoutHeight, cf, true);
                                    }
                                }

                                countEveryLineHeight(lineNum);
                                countEveryLineWidth(lineNum, cf);
                                int halignType = getHorAlign(dataType, cf, defaultLineDirection);
                                int valignType = getVerAlign(dataType, cf);
                                // Vertical text: each line is a column, drawn from right to left.
                                // xPos moves left by the mean of adjacent column heights plus
                                // ySpaceWidth, which spreads spare width between the columns for
                                // alignments 5 and 7.
                                if (cf.orientation) { //文字方向为竖行的显示
                                    float n = getCellShowHeight();      //算出字符串的总长度
                                    float ySpaceWidth = 0;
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
                                                xPos -= (((linesHeight[lineCount] == 0) ? latinFH : asianFH)
                                                        + ((linesHeight[++lineCount] == 0) ? latinFH : asianFH)) / 2
                                                        + ySpaceWidth;
                                                start = i + 1;
                                            }
                                        }

                                        if (start < cellShowLen) {
                                            yPos0 = getOriAlignY(height, linesWidth[lineCount], valignType);
                                            // For right-to-left direction, the last column's y is
                                            // mirrored.
                                            if (defaultLineDirection == 1) {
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
                                        // Justified vertical columns: words are spaced along each
                                        // column using getEveryLineSpace against the cell height.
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

                                    // Arbitrary angles: the block's rotated height and width place
                                    // its corner. The canvas is translated there in zoomed units
                                    // and rotated, and each line is drawn along the new x axis.
                                    // Each following line moves down by its height and sideways by
                                    // height / tan(angle).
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
                                        // Left-to-right positive angles move y up by the first
                                        // line's projected height. Other cases shift x by the
                                        // block's horizontal extent.
                                        if (defaultLineDirection == 0 && cf.degree > 0) {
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
                                        // Only the rotated height limits this length.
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
                                        // ±90°: the canvas turns a quarter, width and height are
                                        // swapped and the alignments exchanged, so the code below
                                        // lays the text out as if horizontal. cf's alignments are
                                        // overwritten; the next getTableCellRendererComponent
                                        // copies them fresh.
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
                                        // End alignment becomes 4, except under justified vertical
                                        // alignment.
                                        if (halignType == 3 && cf.verAlign != 3) {
                                            halignType = 4;
                                        }
                                        // The visible rectangle, in unzoomed units, is used to
                                        // skip text lying wholly outside it.
                                        Rectangle rect;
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

                                        // A single line is drawn unless, at 0°, it lies wholly
                                        // outside the rectangle.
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
                                                    // The active cell showing a formula colours each
                                                    // same-book, same-sheet reference with the palette
                                                    // colour of its selection range. Other references
                                                    // keep the text colour. colorIndex holds start and
                                                    // end offsets in pairs.
                                                    if (table != null && sheet.getDisplayFormulas() && obj instanceof Formula && row == sheet.getActiveRow() && column == sheet.getActiveColumn()) {
                                                        LinkedList fils = (LinkedList) FormulaParser2.parseTokens(cellShow, sheet, sheet.getActiveRow(), sheet.getActiveColumn()).clone();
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
                                                                short funRef = cellRef.resolveType();
                                                                if (funRef == 18) {
                                                                    if ((cellRef.fileName.length() > 0 && !book.getBookName().equalsIgnoreCase(cellRef.path + cellRef.fileName)))//非本文件
                                                                    {
                                                                        continue;
                                                                    }
                                                                    int sheet2 = cellRef.getSheetIndex();
                                                                    if (sheet2 == -1)//sheet是否相同
                                                                    {
                                                                        sheet2 = sheet.getID();
                                                                    }
                                                                    int sheet3 = cellRef.getSheetIdOfBook();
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
                                                                if (funRef == 17 && (cellRef.fileName.length() > 0 && !book.getBookName().equalsIgnoreCase(cellRef.path + cellRef.fileName) || sheet.getID() != cellRef.getSheetIndex()))//非本文件
                                                                {
                                                                    continue;
                                                                }
                                                                if (m < tempAddr.size()) {
                                                                    int[] index = (int[]) tempAddr.get(m);
                                                                    if (index != null && index.length >= 3) {
                                                                        colorIndex.add(Integer.valueOf(index[1]));
                                                                        colorIndex.add(Integer.valueOf(index[1] + index[2]));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        List selList = table.getSelectRange().getUniqueIndexes();
                                                        // Alternates plain spans up to the next reference
                                                        // start with coloured reference spans, advancing
                                                        // xPos by each drawn part.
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
                                                        // Pivot cells first draw their button with the
                                                        // original transform, then shift the text by the
                                                        // returned offset.
                                                        float pivotXoffset = 0;
                                                        if (bt != null) {
                                                            AffineTransform tranOld = gContext.getTransform();
                                                            gContext.setTransform(oldtran);

                                                            pivotXoffset = PivotDrawUtil.handleClick(table, gContext, sheet, row, column,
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
                                            // Wrapped text is drawn line by line. Under vertical
                                            // alignment 3, spare height is spread between the
                                            // lines.
                                            float pH = getCellShowHeight();
                                            float yPos = getCommentAlignY(height, halignType, pH);
                                            float n;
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
                                                        // A line beyond the right side of the rectangle
                                                        // stops the loop.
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
                                                // Horizontal justify: segments are drawn with ys[i]
                                                // extra space after each. Alignment 7 centres
                                                // single-word lines and can indent by one gap.
                                                int[][] spaceNum = getEveryLineWordNum(strChar, lineNum, cellShowLen);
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
                                                    yPos += ((linesHeight[i] == 0 ? latinFH : asianFH) + n);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The rotation is undone.
                        if (old != null) {
                            gContext.setTransform(old);
                        }
                    } else {
                        drawImage(book, gContext, dataType, defaultLineDirection);
                    }

                    gContext.getCanvas().restore();

                    // Buffers for more than 1000 characters are dropped after drawing.
                    if (cellShowLen > 1000) {
                        strChar = null;
                    }
                    rts.setRecording(isRecording);
                    // The cal* record is cleared so the next paint recomputes.
                    calHeight = -1;
                    calWidth = -1;
                    calColumn = -1;
                    calRow = -1;
                }
            }
        } catch (Exception ex) {
            // Errors are only logged; the lock is still released.
            Log.e("SheetRender", ex.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Width reserved for a conditional icon, taken off the layout width.
     */
    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    /**
     * Once called, merged ranges are looked up only in this array.
     */
    public void setPaintMerges(BasicRange[] paintMerges) {
        this.usePaintMerge = true;
        this.paintMerges = paintMerges;
    }

    public void setResetFontFlag(boolean resetFontFlag) {
        this.resetFontFlag = resetFontFlag;
    }

    /**
     * Fixes the zoom and switches to preview sizing.
     */
    @Override
    public void setZoom(float zoom) {
        this.zoom = zoom;
        preview = true;
    }
}

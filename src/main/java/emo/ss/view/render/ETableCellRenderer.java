package emo.ss.view.render;

import android.content.Context;
import android.view.View;

import app.autosave.RealTimeSaver;
import app.editor2.TextObjectEditor;

import com.android.java.awt.Color;
import com.android.java.awt.Image;
import com.android.java.awt.image.ImageObserver;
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

/**
 单元格绘制
 **/
public class ETableCellRenderer extends View
        implements TableRenderer, Serializable, ImageObserver {
    /**
     * A shared empty array that resets the three attribute sets to having no attributes.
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
    
    private char[] strChar;
    
    /**
     * 绘制条件单元格图标时，留出的宽度，保证不被图标遮住
     */
    private int iconWidth;
    /**
     * 计算得到的宽、高
     */
    private float[] wh = new float[2];

    private BaseSheet auxSheet;

    ESimpleAttributeSet sectAttr = new ESimpleAttributeSet(nullShortArr);
    ESimpleAttributeSet paraAttr = new ESimpleAttributeSet(nullShortArr);
    ESimpleAttributeSet leafAttr = new ESimpleAttributeSet(nullShortArr);

    /**
     * 单元格宽度、高度
     */
    private float width, height;
    /**
     * 单元格显示属性
     */
    private DCellAttr cf;
    private DCellAttr conditionCF;
    private DCellAttr fontDca;

    private CharAttrs fontAttr;

    private Color foreColor;
    /**
     * 图片路径
     */
    private String imagePath;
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
    private SSCmpstFontMetrics metric;
    
    private EIOCmpstFont bkCellFont;
    private SSCmpstFontMetrics bkMetric;
    
    private float asianFH;
    private float latinFH;
    private float bkAsianFH;
    private float bkLatinFH;
    
    /**
     * 需要重新设定字体
     */
    private boolean resetFontFlag;

    private boolean preview;
    /**
     * 取消真正的绘制
     */
    private boolean noPaint;
    /**
     * 颜色显示方式
     */
    private int colorMode;

    private int rectX;

    private int rectWidth;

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

    private TextObjectEditor elementObj;

    public ETableCellRenderer(Context context) {
        super(context);
    }

    private char[] splitLineChar;

    private int splitLineCharIndex;

    private int splitLineCharLen;

    private float[] linesWidth;

    private float[] linesHeight;

    private int lineNum;

    private BasicRange merge;

    private float left, right, top, bottom, leftRight, topButtom, cellShowHeight;
    private float layoutWidth, layoutHeight;

    private Lock lock = new ReentrantLock();
    /**
     * list for testing whether a character should be justified
     */
    private int[] noJustify;

    /**
     * 向splitLineChar追加一个字符，空间不足时扩容
     */
    private void append(char c) {
        int index = splitLineCharIndex;
        int len = splitLineCharLen;
        if (index == len) {
            // Grows only when the buffer is exactly full. The new capacity is len * 1.5 + 10, so
            // an empty buffer grows to 10 and a buffer of 10 grows to 25.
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
        int index = splitLineCharIndex;
        int capacity = splitLineCharLen;
        // Also grows on an exact fit. The new capacity is capacity * 1.5 + len + 10, which always
        // exceeds index + len, so one growth step is enough: capacity 20, index 10, len 15 gives
        // 55.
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
	 * Returns the shared wh field, which the other measuring methods overwrite, so callers must
	 * copy the values before the next measurement.
	 */
	private float[] calElementWH(
            Worksheet sheet, ComposeElement element,
            DCellAttr cf, float boxWidth, float boxHeight,
            boolean noFlag, boolean caculate){
        long rowId = -1;
        // This checks the field this.cf, not the cf parameter. Rows merged here must be split
        // again at the end with the same rowId, after measuring.
        if(this.cf != null && !this.cf.isWrap){
            rowId = ComposeElementKit.mergeRows(element, SheetUtils.getAuxDocument(sheet));
        }
        
        SpreadsheetBook b = sheet.getBook();
        RealTimeSaver exec = b.getMainSave();
        auxSheet = (BaseSheet)sheet.getAuxSheet();
        // Quiet mode stays off while the text object is rebuilt. Afterwards it is set to the
        // needsRepair value read here.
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
                // Converts degrees to radians, e.g. 90 gives about 1.5708.
                degree = (float)(angle * 3.141592653589793D / 180.0D);
            }

            // At 90 and -90 the text runs vertically, so the box width and height trade places.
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

        if(this.elementObj == null) {
            this.elementObj = new SSTextObject(null, auxSheet.getParent().getSharedAttrLib(), auxSheet, 7, (byte)-1);
        } else {
            this.elementObj.setCellObjectSheet(auxSheet);
        }

        // The three attribute sets are fields reused across calls, so they are emptied before each
        // conversion.
        this.sectAttr.setAttributes(this.nullShortArr);
        this.paraAttr.setAttributes(this.nullShortArr);
        this.leafAttr.setAttributes(this.nullShortArr);
        this.elementObj.changeRange(element, false);
        this.convertCellFormat(b, this.elementObj, cf, 0, (byte)0, boxSize1, boxSize2, this.sectAttr, this.paraAttr, this.leafAttr, tex, false);
        this.setElementParam(cf, boxSize1, boxSize2, false, caculate);
        STAttrStyleManager styleManager = ((SheetEditorControl)this.elementObj.getEditor()).getDocument().getAttributeStyleManager();
        short[] sra = new short[4];
        sra = styleManager.setAboveMargin(sra, this.top / Units.scale);
        sra = styleManager.setBelowMargin(sra, this.bottom / Units.scale);
        sra = styleManager.setLeftMargin(sra, this.left / Units.scale);
        sra = styleManager.setRightMargin(sra, this.right / Units.scale);
        styleManager.setSectionMargin(this.sectAttr, sra);
        this.elementObj.setValue(element, degree, this.sectAttr, this.paraAttr, this.leafAttr);
        this.wh = this.elementObj.getContentWH();
        // With noFlag, unrotated text gets a fixed 2 of width padding instead of leftRight.
        // Unrotated text also gets only the top margin on its height, while rotated or vertical
        // text gets both full paddings.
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

        exec.setQuietMode(autoSave);
        if(this.cf != null && !this.cf.isWrap) {
            ComposeElementKit.splitRows(element, SheetUtils.getAuxDocument(sheet), rowId);
        }

        return this.wh;
    }

    private float[] calImageWH(Worksheet sheet, int row, int column, boolean noFlag) {
        if (dataType == 5) {
            getPictureWH(sheet.getEntireCell(row, column));
        } else {
            wh[0] = image != null ? image.getWidth(this) : 0.0F;
            wh[1] = image != null ? image.getHeight(this) : 0.0F;
        }
        if (imageName != null && imageName.length() > 0) {
            initCellFont(sheet.getBook(), cf);
            cellShowLen = imageName.length();
            //按字体高度缩放后的图片宽度
            float picWidth = wh[0] * asianFH / wh[1];
            // The image name is copied into the shared strChar buffer, grown if too short, so its
            // width can be measured.
            if (strChar == null || strChar.length < cellShowLen) {
                strChar = new char[cellShowLen];
            }
            imageName.getChars(0, cellShowLen, strChar, 0);
            float charsWidth = getCharsWidth(strChar, 0, cellShowLen, false);
            // The width is the name text, a gap of 4 and the scaled picture, plus 2 with noFlag or
            // 7 otherwise. The height is at least latinFH.
            wh[0] = charsWidth + 4.0F + picWidth;
            wh[1] = wh[1] > latinFH ? wh[1] : latinFH;
            wh[0] += noFlag ? 2.0F : 7.0F;
        } else if (!noFlag && image != null) {
            // A picture without a name is clipped to the cell size, unless noFlag is set.
            wh[0] = wh[0] > width ? width : wh[0];
            wh[1] = wh[1] > height ? height : wh[1];
        }
        return wh;
    }

    /**
     * strChar is a reused buffer that only grows, so only its first cellShowLen chars belong to
     * this string.
     */
    private float[] calStringWH(Worksheet sheet, int row, int column, Object cur, String objString,
                                       DCellAttr cf, float boxWidth, float boxHeight,
                                       boolean noFlag, boolean checkFit) {
        wh[0] = 0.0f;
        wh[1] = 0.0f;
        SpreadsheetBook b = sheet.getBook();
        //初始化字体度量值
        initCellFont(b, cf);

        float layoutw = this.asianFH > this.latinFH ? this.asianFH : this.latinFH;
        
        
        layoutw = getValidLen(boxWidth, boxHeight, layoutw, cf);
        cellShowLen = objString.length();

        if (strChar == null || cellShowLen > strChar.length) {
            strChar = new char[cellShowLen];
        }
        objString.getChars(0, cellShowLen, strChar, 0);
        // Reorders the chars into visual order in place before any width is measured.
        if (BidiUtils.requiresBidi(strChar, 0, cellShowLen)) {
            FontUtil.prepareBidi(strChar, 0, cellShowLen, 0);
            BidiUtils.changeLogicalToVisualText(strChar, 0, 0, 0, cellShowLen);
        }

        lineNum = 0;
        if(cf == null || (cf != null && !cf.isWrap)){
            replaceEnter();
        }

        boolean isNumber = false;
        if(cur != null && cur instanceof Number|| (cur instanceof SheetFormula && ((SheetFormula)cur ).getValue() instanceof Number)){
            isNumber = true;
        }

        if (cf != null && cf.isWrap) {
        	// 文本内容可以正常容纳于boxHeight中，则不需要再进行拆分
        	boolean isBreak = true;
        	// Wrapping is skipped when the box holds one line but not two: with a string height of
        	// 15, a box of 20 keeps one line, while a box of 30 splits.
        	if(!noFlag && checkFit){
        		float stringHeight = this.stringHeight(strChar, 0, strChar.length);
        		if(boxHeight >= stringHeight && boxHeight < (stringHeight *2)){
        			isBreak = false;
        		}
        	}
        	if(isBreak){
	            if(!noFlag && cf != null && cf.orientation && cf.isWrap){
	                splitLine(layoutw, layoutWidth, this.cf, true);
	            }else{
	                // Numbers and formulas with a numeric value are never broken by wrapLine.
	                if(!isNumber){
	                	wrapLine(layoutw, boxHeight, cf, false);
	                }
	            }
        	}
        }

        //统计每一行的高度和宽度
        countEveryLineHeight(lineNum);
        countEveryLineWidth(lineNum, cf);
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

                    // Each line break takes 8 off the total width, and the rest is averaged over
                    // the lines: a total of 100 with 2 breaks gives (100 - 16) / 3 = 28.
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
            for (int i = 0; i <= lineNum; i++) {
                // A line whose linesHeight is 0 counts latinFH; any other line counts asianFH.
                wh[1] += linesHeight[i] == 0 ? this.latinFH : this.asianFH;
            }
            wh[0] = linesWidth[0];

            for (int i = 0; i <= lineNum; i++) {
                wh[0] = linesWidth[i] > wh[0] ? linesWidth[i] : wh[0];
            }

            if (cf != null) {
                if (!noFlag) {
                    if(cf.getCategory() == 10){
                        // Category 10 widens by cellShowLen * size / 12: 6 chars at size 12 add 6.
                        wh[0] += (cellShowLen * cf.size) / 12F;
                    }else if(cur instanceof Number
                            && cf.getCategory() != 3
                            && cf.getCategory() != 11){
                        // Numbers outside categories 3 and 11 get one space width of extra room.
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
                    	// The filter selection indent is added only to a nonzero width.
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
     * Does nothing when no sheet is set. Otherwise it fills merge, layoutWidth and layoutHeight
     * for the current row and column.
     */
    private void calculateLayoutDimension(){
    	if(sheet == null){
    		return ;
    	}
        merge = null;
        // In merge-paint mode only the cached merges for this row are searched, and null entries
        // are skipped. Otherwise the sheet is queried.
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
            if(cf != null && (cf.horAlign == 4 || cf.horAlign == 6)){
                // For horAlign 4 and 6 the rendered cell size is used, divided by zoom to get back
                // to unzoomed units.
                layoutWidth = width/zoom;
                layoutHeight = height/zoom;
            }else{
                // Cached view widths are zoomed, so they are divided by zoom. Sheet widths are
                // used as they are. The icon width is reserved once.
                layoutWidth = table != null ? table.getColumnWidthCached(column) / zoom : sheet.getColumnWidth(column);
                layoutWidth -= iconWidth;
                layoutHeight = sheet.getRowHeight(row);
            }
        } else {
            int startColumn = merge.getStartColumn();
            int endColumn = merge.getEndColumn();
            layoutWidth = 0;
            // A merged area sums every column and row in its inclusive range. For example, columns
            // of 64 and 80 with an icon width of 16 give a width of 128.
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
     * This overload always passes true as the last flag. calElementWH calls the full form directly
     * with false.
     */
    private void convertCellFormat(SpreadsheetBook b, TextObjectEditor textObject, DCellAttr cf, int type, byte align, float layoutw, float layoutHeight,
                                    ESimpleAttributeSet sectionAttr, ESimpleAttributeSet paraAttr, ESimpleAttributeSet leafAttr, byte texDirection) {
    	convertCellFormat(b, textObject, cf, type, align, layoutw, layoutHeight, sectionAttr, paraAttr, leafAttr, texDirection,true);
    }
}

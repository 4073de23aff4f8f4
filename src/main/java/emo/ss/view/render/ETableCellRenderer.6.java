package emo.ss.view.render;
import android.view.View;
import app.editor2.TextObjectEditor;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.image.ImageObserver;
import com.android.java.awt.Image;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.SharedAttrLib;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.WordManager;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.view.CharAttrs;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.plugins.editor.control.SSTextObject;
import emo.ss.plugins.editor.font.SSCmpstFontMetrics;
import emo.ss.style.Style;
import emo.ss.style.StylesManager;
import java.io.Serializable;
import java.util.concurrent.locks.Lock;
import emo.ss.ctrl.SheetView;
import emo.commonkit.SheetUtils;
import app.sheet.keys.CellLocator;
import emo.doors.BaseSheet;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.TableRenderer;

public class ETableCellRenderer extends View implements TableRenderer,
		Serializable, ImageObserver{
	
	private int iconWidth;
    /**
     * 视图放大系数
     */
    private float zoom;
    /**
     * 视图组件,用来获得视图上的相关信息
     */
    private Worksheet sheet;
    private SheetView table;
    private byte dataType;
    private int row;
    private int column;
    private boolean preview;
    private float[] linesWidth;
    private float[] linesHeight;
    private String cellShow;
    private int cellShowLen;
    private char[] strChar;
    private int lineNum;
    private char[] splitLineChar;
    private int splitLineCharIndex;
    private int splitLineCharLen;
    private CellModel cell;
    private Image image;
    private String imageName;
    private String imagePath;
    private CharAttrs fontAttr;
    private EIOCmpstFont cellFont;
    private SSCmpstFontMetrics metric;
    private DCellAttr cf;
    private DCellAttr fontDca;
    private Color foreColor;
    
    private int rectX, rectWidth;
    private boolean noPaint;
    private BasicRange merge;
    private int noJustify[];
    private short nullShortArr[];
    private float[] wh;
    private float layoutWidth, layoutHeight;
    private TextObjectEditor elementObj;
    private int calRow;    //保存上次自动换行计算的单元格的行位置
    private int calColumn; //保存上次自动换行计算的单元格的列位置
    private int calWidth;  
    private int calHeight;   
    private BaseSheet auxSheet;
    private int colorMode;
    
    private Color hyperColor; //未点击过的超链接颜色值
    private Color hyperLinkClick; //点击过的超链接颜色值
    private Lock lock;
    
    private int viewID;
    
    private float latinFH;
    private float asianFH;
    
    /**
     * A range mixing renderable and other characters always gets the taller of the two heights,
     * and a uniform range gets its own height. An empty range gets asianFH when latinFH >=
     * asianFH, and latinFH otherwise.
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
     * Returns null for null or empty input or a zero cellShowLen. If the range reaches past
     * cellShowLen, the same array is returned, not a copy. A leading '\n' is skipped, and null is
     * returned if nothing remains.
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
    
    private void wrapLine(float width, float height, DCellAttr cf, boolean fitTextWidthOnChineseOnly) {
		int realCellShowLength = cellShowLen;
		// Only the first cellShowLen chars are copied, because strChar can be longer than the
		// current text.
		char[] realCell = new char[realCellShowLength];
		System.arraycopy(strChar, 0, realCell, 0, realCellShowLength);
		// Width and height are clamped to at least 1 before line breaking.
		width = width <= 0 ? 1 : width;
		height = height <= 0 ? 1 : height;
		float[] info = null;
		info = CellLocator.breakLines(realCell, fontAttr, metric, cellFont, width, height, false, 0, false);
		// Fewer than three entries carry no line end, so the text and cellShowLen are left
		// unchanged.
		if (info == null || info.length <= 2) {
			return;
		}
		// With info.length 5 there are three end offsets (indices 2 to 4), so lineNum is 2.
		lineNum = info.length - 3;
		splitLineCharIndex = 0;
		// The 10 extra slots leave room for the '\n' characters inserted between lines.
		splitLineCharLen = cellShowLen + 10;	//留足够的空间
		if (splitLineChar == null || splitLineCharLen > splitLineChar.length) {
			splitLineChar = new char[splitLineCharLen];
		}
		int beginIndex, endIndex;
		beginIndex = 0;
		for (int index = 2; index < info.length; index++) {
			// Entries of info from index 2 on are exclusive line-end offsets, so this is the index
			// of the last character on the line.
			endIndex = (int)info[index] - beginIndex + beginIndex - 1;
			while(endIndex >= beginIndex &&
					(strChar[endIndex] == ' '||strChar[endIndex] == '　')) { //跳过行尾的半角和全角空白
				endIndex--;
			}
			// If trimming removed everything, the character at beginIndex is still kept, so each
			// line appends at least one char. This keeps splitLineCharIndex - 1 valid below.
			if (endIndex <= beginIndex) {
				endIndex = beginIndex + 1 - 1;
			}
			append(strChar, beginIndex, endIndex - beginIndex + 1);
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
		// Inserted line feeds can make the wrapped text longer than the original, so strChar grows
		// to fit.
		if (strChar == null || strChar.length < splitLineCharIndex) {	//新分行的内容有可能比原内容多，因此需要重新判定该数组的大小是否满足
			strChar = new char[splitLineCharIndex];
		}
		System.arraycopy(splitLineChar, 0, strChar, 0, splitLineCharIndex);
		// From here on, cellShowLen and strChar describe the wrapped text, not the original.
		cellShowLen = splitLineCharIndex;	//重新设定字符长度
    }

	/**
	 * Returns null when the cell has neither an attribute nor a value. The lock guards the member
	 * fields this renderer shares with painting.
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

			if (object != null) {
				if (cf == null)
					cf = new DCellAttr();
				convertDCellAttr(object);
				HyperLink link = table.getHyperLink(row, column);
				// A visited link, or a formula with flag 16, that still shows the unvisited link
				// color is switched to the visited color. Its underline color is switched too if
				// it matched.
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
				this.layoutWidth = table.getColumnWidth(column, true);
				if(this.cf != null&&this.cf.horAlign == 6) //"跨列居中"
					this.layoutWidth += SheetUtils.getColumnSpanWidth(table, row, column, 1.0F);
				this.layoutWidth -= this.iconWidth;

				this.layoutHeight = autoWrap ? table.getRowHeight(row): table.getRowHeight(row, true);
			} else {
				// Hidden columns add no width to a merged range.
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
					layoutHeight += autoWrap ? table.getRowHeight(row): table.getRowHeight(row, true);
				}
			}
			// Records which cell and size this wrap calculation was made for.
			if (autoWrap) {
				this.calRow = row;
				this.calColumn = column;
				this.calWidth = table.getColumnWidth(column) - this.iconWidth;
				this.calHeight = table.getRowHeight(row);
			}
			this.dataType = getCellShow(null, table, row, column, null, value, cf, autoWrap);
			// cellShowLen is assigned only when cellShow is non-null. Empty text ends the call
			// only for data types 1 to 4. Type 0 and image types (5 and above) go on.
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
		
		// This must run before sheet is cleared, since it needs the sheet.
		if (sheet != null && sheet.getAuxSheet() != null) {
			WordManager.removeWord(sheet, 24);
		}
		sheet           = null;
		auxSheet        = null;
		nullShortArr    = null;
		fontDca         = null;
	}

	@Override
	public View getTableCellRendererComponent(Object table, Worksheet sheet,
			Object cell, DCellAttr dca, int row, int column, int viewID,
			int rectX, int rectY, int rectWidth, int rectHeight, int mode) {
		this.cell = (CellModel)cell;
		// An empty cell clears the view reference and returns null, so nothing is painted.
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
		// One text object is reused. It is only retargeted when the aux sheet changes.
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
			// Without a view, zoom is the sheet percent, or the previous zoom in preview, times
			// the smaller of row and column zoom.
			this.zoom = ((preview ? this.zoom : sheet.getZoomPercent(viewID))
					* Math.min(sheet.getRowZoom(), sheet.getColumnZoom()));
		}
		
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
		int index = this.cell.getExtAttrValue(32715);
		HyperLink hyper = null;
		// The extended attribute is used as a hyperlink index only if checkFlag accepts it.
		if (SheetUtils.checkFlag(index))
			hyper = sheet.getHyperLink(index);
		if (hyper != null) {
				// Link colors come from the named link styles. A missing style keeps the previous
				// color.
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
		// Resetting these means no earlier wrap calculation is taken to match this cell.
		calHeight = -1;
		calWidth = -1;
		calColumn = -1;
		calRow = -1;
		return this;
	}
	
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
		invalidate(0, 0, getWidth(), getHeight());
		// Under the java.awt ImageObserver flags, 0xa0 is ALLBITS | ABORT, so this returns false
		// and stops further updates once the image is complete or aborted. Every update repaints
		// the whole view.
		return (infoflags & 0xa0) == 0;
	}
	
	public void paint(Graphics g){
		paint(g, null);
	}
	
}

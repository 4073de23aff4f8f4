package emo.ss.view.render;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Image;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Stroke;
import com.android.java.awt.geom.m;
import com.android.java.awt.i;
import com.android.java.awt.image.ImageObserver;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.CanvasGraphics;
import emo.commonobj.DCellAttr;
import emo.commonobj.PaintCache;
import emo.commonpg.PGRenderUtils;
import emo.doors.BasicRange;
import emo.doors.FontDefaults;
import emo.doors.SharedAttrLib;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TableRenderer;
import emo.interfaces.ss.Worksheet;
import emo.main.MainTool;
import emo.ss.kit.CellGeometry;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.plugins.shape.SheetShapeView;
import emo.spreadsheet.CellAttrManager;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class ETableRangeRenderer extends View implements TableRenderer, Serializable, ImageObserver {

	private boolean isRToL;
	
	private int startRow;
	//结束行
	private int endRow;
	//开始列
	private int startCol;
	//结束列
	private int endCol;
	
	private CellAttrSource libSet;
	
	private SpreadsheetBook book;
	//左边宽
	private int lbw;
	//右边宽
	private int rbw;
	//上边高
	private int tbh;
	//下边高
	private int bbh;
	
	private float realX;
	private float realY;
	private float realWidth;
	private float realRangeWidth;
	private float realHeight;
	private float realRangeHeight;
	private float rowWidth;
	private float columnHeight;
	
	
	private boolean isCamera;
	
	private boolean hasHeader;
	
	// 该图片是否链接
	private boolean isLinkRange;
	LinkRangeModel linkRangeValue;
	private Worksheet sheet, thisSheet;
	
	private boolean preview;
	
	private int spreadsheetID;
	
	private int sourceSheetID;
	
	private String sourceBookName;
	
	private float leftX, topY;
	
	private boolean hasGridColor;
	private Color gridColor;
	
	private boolean isPrint;
	
	private boolean exist;
	
	private CellBorderRenderer border = new CellBorderRenderer(true);
	
	private int colorMode;
	
	private boolean isFitToCell;
	
	private float zoom = 1.0f;
	
	private float allocRealX, allocRealY, topMargin, leftMargin;
	private float pageWidth, pageHeight;
	private int linkFlag;
	private boolean isInCell;
    static Stack<LinkRangeModel> linkRangeStack;
    
	private Hashtable<Worksheet, SheetShapeController> mediatorTable = new Hashtable<Worksheet, SheetShapeController>();
	
	private SheetShapeView mediatorComponent;

	private SheetShapeController mediator;
	
	private float horiScale = 1.0f;
    private float vertScale = 1.0f;
	
    private static String[] rowName = new String[256];
    
    private static int CAPACITY = 256;
    
    private float gScaleX = 1, gScaleY = 1;
    
    private boolean previewPicture;
    
    private boolean isDisplay = true;
    
    private boolean isHorFill, rcflag;
	
	private float cellZoom;
	
	private String[] columnName = new String[16384];
	
	private int rlbw, rrbw, rtbh, rbbh;
	
	private float rotateX, rotateY, rotateTheta, rowScaleX = 1f, colScaleY = 1f;
	
	private int rotation;
	
	private boolean paste;
	
	private ETableCellRenderer tableRender;
	
	private int horiAlign;
	
	private int vertAlign;
	
	private float repeatRowsHeight, repeatColumnsWidth;

	private Thread currWriter;
	
	private boolean hasLine;
	
	private boolean changeZoom;
	
	private int repeatEndRow;
	
	private int repeatEndColumn;

	private m.b_2 alloc;
	
	private m.b_2 first;
	
	private int activeRow = -1;
	
	/**
	 * repeat 开始行
	 */
	private int repeatStartRow;
	
	private int activeColumn = -1;
	
	private int repeatStartColumn;
	
	private float clipWidth;
	
	private float clipHeight;
	
	private ViewGroup container;
	
	private boolean isRangeObject;
	
	private LinkRangeModel paintRangeValue;
	
	private int[] visual = {-1, -1, -1, -1};
		
	public ETableRangeRenderer(Context context , int startRow, int endRow , int startCol , int endCol){
		super(context);
		this.startRow = startRow;
		this.endRow = endRow;
		this.startCol = startCol;
		this.endCol = endCol;
	}
	
	public ETableRangeRenderer(Context context){
		super(context);
	}
	
	/**
	 * 计算第一个单元格的实际x，y,first的x, y为第一个单元格的x, y
	 */
	private void calculateFirstCellXY() {
		// Start and end are the same cell, so a and b start at 0 and c, d are the first cell's
		// scaled size. The subtractions make a and b negative offsets. For example, allocRealX 10,
		// lbw 2 and rowWidth 30 give r.a = -42.
		m.b_2 r = getCellRect(startRow, startCol,
				startRow, startCol);
        r.a -= allocRealX + (preview ? 0 : lbw);
        r.b -= allocRealY + (preview ? 0 : tbh);
        
        if(hasHeader) {
        	r.a -= rowWidth;
        	r.b -= columnHeight;
        }
        // Repeated title rows or columns only shift the origin when they lie before the shown
        // range.
        if(repeatStartRow != -1 && repeatStartRow < startRow) {
        	r.b -= this.repeatRowsHeight;
        }
        
        if(repeatStartColumn != -1 && repeatStartColumn < startCol) {
        	r.a -= this.repeatColumnsWidth;
        }
        first = r;
        
	}
	
	private void createMediatorComponent() {
		if(preview || previewPicture || isCamera) {
			// Shape views exist only for preview, picture preview or camera. Sheets without
			// printable objects clear both fields.
			SSShapeObjectManager ssm = (SSShapeObjectManager)sheet.getShapeModel();
			if(ssm != null && ssm.hasPrintableObject()) {
				// One controller is cached per sheet. On a cache hit the preview, camera and
				// shape-mode flags set at creation are not set again, but print mode and scales
				// are.
				mediator = mediatorTable.get(sheet);
				if(mediator == null) {
					mediator = new SheetShapeController(ssm);
					mediatorComponent = new SheetShapeView(MainTool.getContext(), mediator, true);
					mediatorComponent.setWindowSelected(false);
					mediatorComponent.setPrintPreview(preview);
					mediatorComponent.setPaintCamera(isCamera);
					mediatorComponent.setPrivewShapeMode(true);
					mediatorTable.put(sheet, mediator);
					
				} else {
					mediatorComponent = (SheetShapeView)mediator.getView();
				}
				if(isPrint) {
					mediatorComponent.setPrintMode(true);
				}
				mediatorComponent.setWScale(horiScale);
                mediatorComponent.setHScale(vertScale);
			} else {
				mediator = null;
				mediatorComponent = null;
			}
			
		}
	}
	
	private void directPaint(i g, View paintC, int x, int y, int w,
			int h) {
		boolean isCanvasGraphics = g instanceof CanvasGraphics;
		// The canvas save is paired with the restore at the end, around the graphics state capture
		// and the translate/clip.
		if(isCanvasGraphics) {
			((CanvasGraphics)g).getCanvas().save();
		}
		Object state = com.android.java.awt.b_2.c(g);
	
		g.translate(x, y);
		g.clipRect(0, 0, w, h);
		
		// The child is laid out again only when its size differs from the target, so repeated
		// paints at one size skip layout.
		if(paintC.getWidth() != w || paintC.getHeight() != h) {
			paintC.layout(paintC.getLeft(), paintC.getTop(), paintC.getLeft() + w, paintC.getTop() + h);
		}
		
		// tempClip is one shared rectangle overwritten on every call; its value holds only during
		// this paint.
		tempClip.x = 0;
		tempClip.y = 0;
		tempClip.width = w;
		tempClip.height = h;
		
		if(paintC instanceof ETableCellRenderer) {
			((ETableCellRenderer)paintC).paint(g,tempClip);
		}
		g.translate(-x, -y);
		com.android.java.awt.b_2.a(g, state);
		if(isCanvasGraphics) {
			((CanvasGraphics)g).getCanvas().restore();
		}
	}

	private Rectangle tempClip = new Rectangle();
	
	private void drawBackground(i g, DCellAttr pdc, m.b_2 rect,
			boolean isDrawBorder) {
		if (colorMode == SheetUtils.defaultIndex || pdc == null)
			return;
		if (pdc.hasFillEffect && pdc.fillIndex > 0){
			if(isDrawBorder) {
				// Only x, y and the size grow by 1, so the fill reaches one pixel left and up
				// under the border while the right and bottom edges stay put.
				rect.setFrame(rect.a - 1, rect.b - 1, rect.c + 1, rect.d + 1);
			}
			float rectx = rect.a;
			float recty = rect.b;
			float rectwidth = rect.c;
			float rectheight = rect.d;
			float transX = transRToL(rectx, rectwidth);
			SharedAttrLib sharedAttrLib = sheet.getBook().getParent().getSharedAttrLib();
			boolean isGene = PGRenderUtils.isGeneratingThumbnail();
			// Selection drawing is switched off while the fill paint is built, then set back to
			// the thumbnail-generation flag read before.
			PGRenderUtils.setSelectionVisible(false);
			PaintCache fontcache = ((CellAttrManager) sheet.getBook()
    				.getLibSet()).getFontCacheObject(pdc.fillIndex);
			Paint fillPaint = fontcache.getPaintWithOptions(sharedAttrLib,
    				268435479, pdc.fillIndex, new m.b_2(rectx,
    						recty, rectwidth, rectheight),
    				false, null, (colorMode == SheetUtils.defaultIndex ? 2
    						: colorMode), false, 0);
			PGRenderUtils.setSelectionVisible(isGene);
			if (fillPaint != null) {
				Paint paint = g.getPaint();
				g.setPaint(fillPaint);
				// Width and height come from truncated edges, not truncated sizes, so neighbouring
				// fills meet without gaps. For example, transX 10.6 and width 20.6 give x1 10, x2
				// 31 and width 21, not 20.
				int x1 = (int) transX, y1 = (int) recty;
				int x2 = (int) (transX + rectwidth), y2 = (int) (recty + rectheight);
				
				g.fillRect(x1, y1, x2 - x1, y2 - y1);
				
				g.setPaint(paint);
			}
		}
	}
	
	private void drawCellImage(i g, Image img, String text, int x, int y,
			int width, int height, float horiScale, float vertScale) {
		Object c = com.android.java.awt.b_2.c(g);
		g.clipRect(x - 1, y - 1, width + 1, height + 1);
		// A missing image is treated as 3x3, and its text is drawn in red instead of black.
		int imgWidth = img == null ? 3 : (int) (img.getWidth(this) * horiScale);
		int imgHeight = img == null ? 3 : (int) (img.getHeight(this) * vertScale);
		int imgx, imgy, imgTwidth, imgTheight;
		if (width > imgWidth) {
			imgx = x + 1;
			imgy = y;
			imgTwidth = imgWidth;
			imgTheight = imgHeight;
		} else {
			imgx = x;
			imgy = y;
			imgTwidth = width;
			imgTheight = (int) (imgTwidth * ((float) imgHeight / (float) imgWidth));
		}

		if (height > imgHeight) {
			imgy = y + (height - imgHeight) / 2;
		} else {
			imgy = y;
			imgTheight = height;
			imgTwidth = (int) (imgTheight * ((float) imgWidth / (float) imgHeight));
		}

		// When the image exceeds the cell both ways, it is stretched to exactly the cell size.
		if (width <= imgWidth && height <= imgHeight) {
			imgTwidth = width;
			imgTheight = height;
		}
		Color color = Color.RED;
		if (img != null) {		    
			g.drawImage(img, imgx, imgy, imgTwidth, imgTheight, this);
			color = Color.black;
		}

		Color c1 = g.getColor();
		// 根据最小比例设置字体大小
		DCellAttr pdc = book.getDefAttr();
		Font font = SheetUtils.scaleFont(pdc != null ? pdc.asiafont : FontDefaults.sheetFont,
				Math.min(horiScale, vertScale));
		g.setFont(font);
		g.setColor(color);

		// Text goes 2 pixels right of the drawn image, with the font scaled by the smaller of the
		// two scales.
		g.drawString(text, x + imgTwidth + 2, y + Math.round((SheetUtils.getFontMetrics(font).getHeight() + height) / 2) - 2);
		g.setColor(c1);
		com.android.java.awt.b_2.a(g, c);
	}
	
	private void drawOutLines(i g) {
		
		Color color = g.getColor();
		Stroke stroke = g.getStroke();
		Color c = sheet.getGridlineColor(spreadsheetID);
		g.setColor(!hasGridColor || c == null || previewPicture ? Color.black : c);
		
		float lineX = isRToL ? transRToL(alloc.a, alloc.c) : alloc.a, lineY = alloc.b;
		// Sizes come from truncated far edges minus truncated near edges, matching the cell fills.
		int	x2 = (int)(realRangeWidth + rowWidth + lineX) - (int)lineX,
				y2 = (int)(realRangeHeight + columnHeight + lineY) - (int)lineY;
		
		// drawRect covers size + 1 pixels. With headers the size shrinks by one so the frame stays
		// inside. Without them the frame moves one pixel out, around the cells.
		if(hasHeader) {
			--x2;
			--y2;
		} else {
			lineX -= 1;
			lineY -= 1;
		}
		int x1 = (int)lineX, y1 = (int)lineY;
		
		
		g.drawRect(x1, y1, x2, y2);
		
		
		if(hasHeader) {
			// In right-to-left layout the row header is on the right, so the divider is at the
			// range width.
			float headerWidth = (isRToL ? realRangeWidth : rowWidth);
			g.drawLine((int)(lineX + headerWidth), y1, (int)(lineX + headerWidth), y1 + y2);
			g.drawLine(x1, (int)(lineY + columnHeight), x1 + x2, (int)(lineY + columnHeight));
		}
		
		g.setColor(color);
		g.setStroke(stroke);
	}

	/**
	 * 获取下边框的宽度
	 */
	private void getBottomBorderWidth() {
		int rowEnd = endRow;
		// Skips hidden rows from the bottom. If every row is hidden, bbh keeps its previous value
		// and is only clamped to 0.
		while (sheet.isRowHide(rowEnd) && rowEnd >= startRow) {
			rowEnd--;
		}
		if (rowEnd >= startRow)
			bbh = CellGeometry.getRowMergeState(sheet,
					startCol, endCol, rowEnd, isPrint);
		
		if (bbh < 0)
			bbh = 0;
	}

	/**
	 * 获取指定单元格的边框位置，大小
	 * 
	 * @param startRow
	 *            指定单元格的起始行标
	 * @param startCol
	 *            指定单元格的起始列标
	 * @param endRow
	 *            指定单元格的终止行标
	 * @param endCol
	 *            指定单元格的终止列标
	 * @return 指定单元格的边框位置，大小
	 */
	private m.b_2 getCellRect(int startRow, int startCol, int endRow,
			int endCol) {
		// Returns an all-zero rectangle when there is no book or the end cell is outside rows
		// 0..65535 or columns 0..16383. Otherwise c and d are the end cell's scaled size. a and b
		// are its offset from the start cell, and they are negative when the end comes before the
		// start. Hidden rows and columns add 0. For example, rows 0 and 1 are 20 high, vertScale
		// is 1.5, and rows 0 to 2 give b = 60.
		m.b_2 retu = new m.b_2(0, 0, 0, 0);
		if (book == null || endRow < 0 || endCol < 0 || endRow > 65535
				|| endCol > 16383)
			return retu;
		
		retu.d = sheet.isRowHide(endRow) ? 0 : sheet.getRowHeight(endRow) * vertScale;
		retu.c = sheet.isColumnHide(endCol) ? 0 : sheet.getColumnWidth(endCol) * horiScale;
		int row = 0, col = 0;
		if (endRow > startRow) {
			for (row = startRow; row < endRow; row++)
				retu.b += sheet.isRowHide(row) ? 0 : sheet.getRowHeight(row) * vertScale;
		} else if (endRow < startRow) {
			for (row = startRow - 1; row >= endRow; row--)
				retu.b -= sheet.isRowHide(row) ? 0 : sheet.getRowHeight(row) * vertScale;
		}
		if (endCol > startCol) {
			for (col = startCol; col < endCol; col++)
				retu.a += sheet.isColumnHide(col) ? 0 : sheet.getColumnWidth(col) * horiScale;
		} else if (endCol < startCol) {
			for (col = startCol - 1; col >= endCol; col--)
				retu.a -= sheet.isColumnHide(col) ? 0 : sheet.getColumnWidth(col) * horiScale;

		}

		return retu;
	}

	/**
	 * 获得行高
	 * 
	 * @param starRow
	 *            起始位置行标
	 * @param endRow
	 *            终止位置行标
	 * @return 行高
	 */
	private float getCellsHeight(int starRow, int endRow) {
		float dimRet = 0;
		for (int i = starRow; i <= endRow; i++)
			dimRet += sheet.isRowHide(i) ? 0 : sheet.getRowHeight(i) * vertScale;
		return dimRet;
	}

	/**
	 * 获得列宽
	 * 
	 * @param starCol
	 *            起始位置列标
	 * @param endCol
	 *            终止位置列标
	 * @return 列宽
	 */
	private float getCellsWidth(int starCol, int endCol) {
		float dimRet = 0;
		for (int i = starCol; i <= endCol; i++)
			dimRet += sheet.isColumnHide(i) ? 0 : sheet.getColumnWidth(i) * horiScale;
		return dimRet;
	}
	
	/**
	 * The argument is a column index. The cache is cleared whenever the R1C1 mode flag changes. In
	 * that mode names are 1-based numbers, so column 0 is "1".
	 */
	private String getColumnName(int row){
		if(UndoHelper.isDataTableRcMode() != rcflag) {
			for ( int i = 0; i < columnName.length; i++ ) {
				columnName[i] = null;
			}
			rcflag = UndoHelper.isDataTableRcMode();
		}
		
		if(columnName[row] == null) {
			columnName[row] = rcflag? String.valueOf(row + 1) : book.getColumnName( row );
		}
		
		return columnName[row];
	}	

	/**
	 * 获取左边框的宽度
	 */
	private void getLeftBorderWidth() {
		int colBegin = startCol, colEnd = endCol;
		int repeatColumn = repeatStartColumn;
		int errorWidth;
		boolean repeatHasLeftB = false;
		// 如果重复标头列的起始位置在当前行标头之前
		if (repeatColumn != -1 && repeatColumn < startCol
				&& repeatStartRow != -1 && repeatStartRow < startRow) {
			while (sheet.isColumnHide(repeatColumn) && repeatColumn <= repeatEndColumn)
				repeatColumn++;
			errorWidth = repeatColumn <= repeatEndColumn ? CellGeometry.getColumnMergeStateEx(
					sheet, repeatStartRow, repeatEndRow, repeatColumn, isPrint) : 0;
			for (int i = repeatStartRow; i <= repeatEndRow; i++) {
				DCellAttr pdc = sheet.getBook().getViewPaintAttribtue(sheet, i,
						repeatColumn, true);
				if (pdc != null && pdc.hasLeftB && pdc.lbType != -1) {
					repeatHasLeftB = true;
					break;
				}
			}
			if (!repeatHasLeftB)
				errorWidth = 0;
			// When title columns precede the range, the left border is measured on the repeated
			// columns instead of the range's own.
			colBegin = repeatStartColumn;
			colEnd = repeatEndColumn;
		} else if (repeatStartRow != -1 && repeatStartRow < startRow) {
			while (sheet.isColumnHide(colBegin) && colBegin <= endCol)
				colBegin++;
			errorWidth = colBegin <= endCol ? CellGeometry.getColumnMergeStateEx(
					sheet, repeatStartRow, repeatEndRow, colBegin, isPrint) : 0;
			for (int i = repeatStartRow; i <= repeatEndRow; i++) {
				DCellAttr pdc = sheet.getBook().getViewPaintAttribtue(sheet, i,
						colBegin, true);
				if (pdc != null && pdc.hasLeftB && pdc.lbType != -1) {
					repeatHasLeftB = true;
					break;
				}
			}
			if (!repeatHasLeftB)
				errorWidth = 0;
		} else if (repeatColumn != -1 && repeatColumn < startCol) {
			while (sheet.isColumnHide(repeatColumn) && repeatColumn <= repeatEndColumn)
				repeatColumn++;
			errorWidth = repeatColumn <= repeatEndColumn ? CellGeometry.getColumnMergeStateEx(
					sheet, startRow, endRow, repeatColumn, isPrint) : 0;
			for (int i = startRow; i <= endRow; i++) {
				DCellAttr pdc = sheet.getBook().getViewPaintAttribtue(sheet, i,
						repeatColumn, true);
				if (pdc != null && pdc.hasLeftB && pdc.lbType != -1) {
					repeatHasLeftB = true;
					break;
				}
			}
			if (!repeatHasLeftB)
				errorWidth = 0;
			colBegin = repeatStartColumn;
			colEnd = repeatEndColumn;
		} else {
			errorWidth = 0;
		}
		
		//查找出可显示的列
		while (sheet.isColumnHide(colBegin) && colBegin <= colEnd)
			colBegin++;
		
		// If all candidate columns are hidden, lbw keeps its previous value before the comparison
		// below.
		if (colBegin <= colEnd)
			lbw = CellGeometry.getColumnMergeStateEx(
					sheet, startRow, endRow, colBegin, isPrint);

		// 判断区域的左边框是否被覆盖
		boolean hasLeftB = repeatHasLeftB;
		for (int i = startRow; i <= endRow; i++) {
			DCellAttr pdc = sheet.getBook().getViewPaintAttribtue(sheet, i,
					colBegin, true);
			if (pdc != null && pdc.hasLeftB && pdc.lbType != -1) {
				hasLeftB = true;
				break;
			}
		}

		// The result is the wider of the range's border and the titles' border. Without a range
		// left border, only the titles' width is used.
		if (hasLeftB)
			lbw = lbw > errorWidth ? lbw
					: errorWidth;
		else {
			lbw = 0;
			lbw = errorWidth < 0 ? 0 : errorWidth;
		}
	}

	/**
	 * 获取指定区域最大的可见的列标
	 */
	private int getMergeMaxColumn(BasicRange range) {
		int startCol = range.getStartColumn();
		int endCol = range.getEndColumn();
		// Returns -1 when every column of the range is hidden. The other three getMerge helpers do
		// the same for their row or column.
		while (sheet.isColumnHide(endCol) && startCol <= endCol)
			endCol--;
		if (startCol > endCol)
			endCol = -1;
		return endCol;
	}

	/**
	 * 获取指定区域最大的可见行标
	 */
	private int getMergeMaxRow(BasicRange range) {
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		while (sheet.isRowHide(endRow) && startRow <= endRow)
			endRow--;
		if (startRow > endRow)
			endRow = -1;
		return endRow;
	}
	
	/**
	 * 获取指定区域最小的可见列标
	 */
	private int getMergeMinColumn(BasicRange range) {
		int startCol = range.getStartColumn();
		int endCol = range.getEndColumn();
		while (sheet.isColumnHide(startCol) && startCol <= endCol)
			startCol++;
		if (startCol > endCol)
			startCol = -1;
		return startCol;
	}

	/**
	 * 获取指定区域最小的可见行标 
	 */
	private int getMergeMinRow(BasicRange range) {
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		while (sheet.isRowHide(startRow) && startRow <= endRow)
			startRow++;
		if (startRow > endRow)
			startRow = -1;
		return startRow;
	}
	
	private ViewRange[] getMergeRange(int startRow, int startCol, int endRow,
			int endCol) {
		
		// Returns null when the sheet has no merges. Otherwise it returns an array, possibly
		// empty, of the merges that overlap the range.
		Vector<BasicRange> vector = sheet.getMergeVector();
		ViewRange[] retu = null;
		if (null != vector) {
			int size = vector.size();
			if (size > 0) {

				int temp = -1;
				// The bounds are swapped into ascending order so reversed ranges overlap-test the
				// same way.
				if (startRow > endRow) {
					temp = endRow;
					endRow = startRow;
					startRow = temp;
				}
				if (startCol > endCol) {
					temp = endCol;
					endCol = startCol;
					startCol = temp;
				}
				retu = new ViewRange[size];

				int index = 0;
				for (int i = 0; i < size; i++) {

					BasicRange merge = vector.get(i);

					int rangeSR = merge.getStartRow();
					int rangeSC = merge.getStartColumn();
					int rangeER = merge.getEndRow();
					int rangeEC = merge.getEndColumn();

					// The clipping only tests overlap. The ViewRange is built from the whole
					// merge, not the clipped part.
					if (rangeSR < startRow)
						rangeSR = startRow;
					if (rangeER > endRow)
						rangeER = endRow;
					if (rangeSC < startCol)
						rangeSC = startCol;
					if (rangeEC > endCol)
						rangeEC = endCol;

					if (rangeSR > rangeER || rangeSC > rangeEC)
						continue;

					retu[index] = new ViewRange(merge);
					++index;
				}
				if (index != size) {
					ViewRange[] temp1 = new ViewRange[index];
					System.arraycopy(retu, 0, temp1, 0, index);
					retu = temp1;
				}
			}
		}
		return retu;
	}

}

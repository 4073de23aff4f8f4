/*
 * Draws a rectangular block of cells from a source worksheet into a Graphics2D. It covers fills,
 * text, merged cells, text that overflows into neighbours, borders, optional row and column
 * headers, and repeated title rows or columns. The block is drawn either inside a host cell
 * through getTableCellRendererComponent or as a standalone object set up by setPaintAlloc,
 * setGraphicScale and then setRangeModel. Each of these calls fills fields that paint reads:
 * prepareData computes border sizes, margins and rotation, getVisualRowColumn finds the rows and
 * columns under the clip, and printCells and printRepeat draw the body and the title areas. The
 * static linkRangeStack keeps a linked range from painting itself recursively.
 */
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
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.image.ImageObserver;
import emo.commonkit.CellFactory;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.GraphicsContext;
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
import emo.ss1.EditDispatcher;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Graphics;
import com.android.java.awt.GraphicsUtil;
import emo.interfaces.ss.SheetFormula;
import emo.ss.kit.SheetLayoutUtil;
import app.calc.function.FormulaText;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import emo.chart.model.ApplicationChart;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.TreeNode;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.commonkit.caption.CaptionValue;
import emo.ebeans.Theme;
import app.calc.function.FormulaCalculator;
import com.android.java.awt.image.BufferedImage;
import app.doc.DoorsUnitUtil;
import office.ui.icons.IconStrings;
import emo.chart.control.VChart;
import emo.commonkit.font.FontUtil;
import emo.ss.filter.RangeOps;
import app.editor.ShapeEditor;
import emo.ss.model.state.SheetSetting;

/**
 * Serves both as the TableRenderer returned for a cell whose value is a LinkRangeModel and as the
 * painter of that range. All drawing goes through paint(Graphics2D), which reads the state left by
 * the latest configuration call, so one instance describes one range at a time and must be
 * configured again before it paints a different range.
 */
public class ETableRangeRenderer extends View implements TableRenderer, Serializable, ImageObserver {

	/**
	 * Refreshed from the source sheet at the start of every non-chart paint; when true, transRToL
	 * mirrors every x coordinate inside alloc.
	 */
	private boolean isRToL = false;
	
	/**
	 * Inclusive bounds of the source range. setRangeModel widens a single-cell range to the merge
	 * that contains it and steps endRow and endCol back past trailing hidden rows and columns.
	 */
	private int startRow;
	//结束行
	private int endRow;
	//开始列
	private int startCol;
	//结束列
	private int endCol;
	
	/**
	 * Attribute source of the source book, set by getSheet or setPaintAlloc; it is passed to every
	 * SheetLayoutUtil overflow query and cast to EditDispatcher in printGrids.
	 */
	private CellAttrSource libSet;
	
	/**
	 * Book that owns the source sheet; getSheet replaces the book given to setPaintAlloc once the
	 * source book is found by name.
	 */
	private SpreadsheetBook book;
	//左边宽
	private int lbw;
	//右边宽
	private int rbw;
	//上边高
	private int tbh;
	//下边高
	private int bbh;
	
	/**
	 * Allocated drawing rectangle, either the host cell size or the values passed to
	 * setPaintAlloc; getVisualRowColumn later moves realX and realY by leftX and topY.
	 */
	private float realX;
	private float realY;
	private float realWidth;
	/**
	 * Scaled width of the range content, including repeatColumnsWidth when it comes from
	 * setRangeModel.
	 */
	private float realRangeWidth;
	private float realHeight;
	private float realRangeHeight;
	/**
	 * Header sizes in pixels; both stay zero unless hasHeader is true, so the offset arithmetic
	 * that adds them needs no header check.
	 */
	private float rowWidth = 0;
	private float columnHeight = 0;
	
	
	private boolean isCamera;
	
	private boolean hasHeader;
	
	// 该图片是否链接
	private boolean isLinkRange;
	/**
	 * Set only on the in-cell path; paint pushes it on linkRangeStack while the range is being
	 * drawn.
	 */
	LinkRangeModel linkRangeValue;
	/**
	 * sheet is the source worksheet whose cells are drawn; thisSheet is the host sheet holding the
	 * linked cell and is null on the standalone path.
	 */
	private Worksheet sheet, thisSheet;
	
	/**
	 * Cleared at the end of every paint, so print preview must be requested again before each
	 * paint.
	 */
	private boolean preview;
	
	/**
	 * View id passed to sheet queries such as getDisplayFormulas and getGridlineColor;
	 * setRangeModel chooses it from the book's views.
	 */
	private int spreadsheetID;
	
	private int sourceSheetID;
	
	private String sourceBookName;
	
	/**
	 * Offsets that prepareData adds to alloc for borders, margins and rotation; getVisualRowColumn
	 * also adds them to realX and realY.
	 */
	private float leftX, topY;
	
	private boolean hasGridColor;
	private Color gridColor;
	
	private boolean isPrint;
	
	private boolean exist;
	
	/**
	 * Shared border painter; setContext must be called with the block bounds before each
	 * printCells pass, because the border drawing depends on which block is being painted.
	 */
	private CellBorderRenderer border = new CellBorderRenderer(true);
	
	/**
	 * When it equals SheetUtils.defaultIndex, backgrounds are skipped and borders, grids and
	 * markers are drawn with mode 2.
	 */
	private int colorMode;
	
	/**
	 * When true, prepareData recomputes horiScale and vertScale so that the content fills the
	 * allocation instead of using alignment margins.
	 */
	private boolean isFitToCell;
	
	private float zoom = 1.0f;
	
	/**
	 * allocRealX and allocRealY are the drawing origin that calculateFirstCellXY and printRepeat
	 * subtract from sheet offsets; topMargin and leftMargin are alignment gaps that prepareData
	 * resets on every paint.
	 */
	private float allocRealX, allocRealY, topMargin, leftMargin;
	/**
	 * Page size from the report info plus two pixels, multiplied by gScaleX and gScaleY each time
	 * prepareData runs; preview clips wide cells to it.
	 */
	private float pageWidth, pageHeight;
	/**
	 * Copied from the link model; -1 makes paint draw a red cross instead of the range.
	 */
	private int linkFlag;
	/**
	 * True on the in-cell path and false on the standalone path; it selects cellZoom for cell text
	 * and the in-cell clip arithmetic in paint.
	 */
	private boolean isInCell;
    /**
     * Static and shared by every instance: it holds the links currently being painted, so a link
     * whose source range leads back to itself returns instead of recursing.
     */
    static Stack<LinkRangeModel> linkRangeStack;
    
	/**
	 * One shape controller per source sheet, reused when createMediatorComponent runs again for
	 * the same sheet.
	 */
	private Hashtable<Worksheet, SheetShapeController> mediatorTable = new Hashtable<Worksheet, SheetShapeController>();
	
	private SheetShapeView mediatorComponent;

	private SheetShapeController mediator;
	
	/**
	 * Pixels per sheet unit on each axis, combining the link scale, zoom, the axis swap for
	 * quarter-turn rotations and the graphic scale.
	 */
	private float horiScale = 1.0f;
    private float vertScale = 1.0f;
	
    /**
     * Static cache of row labels, shared by all instances and grown by getRowName; CAPACITY is its
     * current length.
     */
    private static String[] rowName = new String[256];
    
    private static int CAPACITY = 256;
    
    /**
     * Scale of the parent graphics, set by setGraphicScale; setRangeModel multiplies it into the
     * scales, so it must be set before that call.
     */
    private float gScaleX = 1, gScaleY = 1;
    
    private boolean previewPicture;
    
    /**
     * When false, paint draws an icon with a title in place of the cells.
     */
    private boolean isDisplay = true;
    
    /**
     * isHorFill is refreshed by prepareData and passed to calcCellSpan; rcflag records the mode
     * that filled the columnName cache.
     */
    private boolean isHorFill, rcflag;
	
	/**
	 * Zoom for cell contents on the in-cell path when isFitToCell is false, derived from the
	 * scales divided by the host sheet's row or column zoom.
	 */
	private float cellZoom;
	
	/**
	 * Label cache indexed by column number, sized for column indexes 0 to 16383, the same upper
	 * bound that getCellRect accepts.
	 */
	private String[] columnName = new String[16384];
	
	/**
	 * Range-only left border width, repeat-column right border width, range-only top border height
	 * and repeat-row bottom border height, cached on paintRangeValue like lbw.
	 */
	private int rlbw, rrbw, rtbh, rbbh;
	
	/**
	 * Rotation angle and pivot that prepareData computes and paint applies with g2d.rotate;
	 * rowScaleX and colScaleY keep their default of one here.
	 */
	private float rotateX, rotateY, rotateTheta, rowScaleX = 1f, colScaleY = 1f;
	
	/**
	 * Number of quarter turns: prepareData maps 1, 2 and 3 to angles of PI/2, PI and 3PI/2, and
	 * any other value draws unrotated.
	 */
	private int rotation;
	
	private boolean paste;
	
	/**
	 * Created lazily and reused as the measuring renderer passed to SheetLayoutUtil.calcCellSpan.
	 */
	private ETableCellRenderer tableRender;
	
	/**
	 * In prepareData, 1 centres the content and 2 pushes it to the far side, along the screen axis
	 * that the rotation makes horizontal.
	 */
	private int horiAlign;
	
	/**
	 * In prepareData, 1 centres the content and 2 aligns it to the bottom; for rotations 1 and 3
	 * this moves it along x instead.
	 */
	private int vertAlign;
	
	/**
	 * Scaled size of the repeated title rows and columns, zero when there are none; it shifts the
	 * body below and to the right of the title areas.
	 */
	private float repeatRowsHeight, repeatColumnsWidth;

	private Thread currWriter;
	
	/**
	 * Grid flag of the link model; together with hasHeader it decides whether an outline is drawn
	 * and how borders shrink in preview.
	 */
	private boolean hasLine;
	
	/**
	 * Set by setZoom and cleared at the end of paint; while it is set,
	 * getTableCellRendererComponent keeps the stored zoom instead of reading the host sheet's zoom
	 * percent.
	 */
	private boolean changeZoom;
	
	private int repeatEndRow;
	
	private int repeatEndColumn;

	/**
	 * Drawing rectangle; prepareData shifts it by margins and borders on every paint, so
	 * setPaintAlloc or getTableCellRendererComponent must supply a fresh one before each paint.
	 */
	private Rectangle2D.Float alloc;
	
	/**
	 * Offset subtracted from sheet-space cell rectangles to get drawing positions; printRepeat
	 * replaces it for each title region.
	 */
	private Rectangle2D.Float first;
	
	/**
	 * Host cell of the in-cell path, or -1; used to detect a range that contains its own host cell
	 * and to draw the host cell's background.
	 */
	private int activeRow = -1;
	
	/**
	 * repeat 开始行
	 */
	private int repeatStartRow;
	
	private int activeColumn = -1;
	
	private int repeatStartColumn;
	
	/**
	 * Clip size computed in paint; printRepeat uses it to bound the repeated title areas.
	 */
	private float clipWidth;
	
	private float clipHeight;
	
	private ViewGroup container;
	
	/**
	 * When true, preview shapes and the preview clip are skipped; setRangeModel sets it from the
	 * link model.
	 */
	private boolean isRangeObject;
	
	/**
	 * Link model whose cached border widths prepareData reads and writes; set on both the in-cell
	 * and standalone paths.
	 */
	private LinkRangeModel paintRangeValue;
	
	/**
	 * Visible window as startRow, endRow, startColumn, endColumn; -1 in the first slot tells paint
	 * to skip the body.
	 */
	private int[] visual = {-1, -1, -1, -1};
		
	/**
	 * Stores the range bounds only; the sheet, scales and alloc come from later configuration
	 * calls, and paint needs them.
	 */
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
		// The cell measured relative to itself has x and y of zero, so the result is just the
		// negated drawing origin; for example, allocRealX 100 and lbw 2 outside preview give
		// first.x -102, which places column offset 0 at pixel 102.
		Rectangle2D.Float r = getCellRect(startRow, startCol,
				startRow, startCol);
        r.x -= allocRealX + (preview ? 0 : lbw);
        r.y -= allocRealY + (preview ? 0 : tbh);
        
        // Headers and any repeated titles sit before the first body cell, so their sizes move the
        // origin further to the left and up.
        if(hasHeader) {
        	r.x -= rowWidth;
        	r.y -= columnHeight;
        }
        if(repeatStartRow != -1 && repeatStartRow < startRow) {
        	r.y -= this.repeatRowsHeight;
        }
        
        if(repeatStartColumn != -1 && repeatStartColumn < startCol) {
        	r.x -= this.repeatColumnsWidth;
        }
        first = r;
        
	}
	
	/**
	 * Builds or reuses a shape controller only for preview, picture preview or camera rendering.
	 * If the sheet has no printable objects, both shape fields are cleared so later checks against
	 * mediator skip shape drawing.
	 */
	private void createMediatorComponent() {
		if(preview || previewPicture || isCamera) {
			SSShapeObjectManager ssm = (SSShapeObjectManager)sheet.getShapeModel();
			if(ssm != null && ssm.hasPrintableObject()) {
				// Reuses the controller made for this sheet earlier, and takes its view from the
				// controller instead of building a new one.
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
				// Print mode and the scales are applied on every call, so a reused view follows
				// the current settings.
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
	
	/**
	 * Draws a cell component at x, y inside a w by h clip. It lays the view out again when its
	 * size differs, and only ETableCellRenderer components are actually painted. The canvas save
	 * and restore pair brackets the graphics state pair so that both the Android canvas and the
	 * wrapper state come back unchanged.
	 */
	private void directPaint(Graphics2D g, View paintC, int x, int y, int w,
			int h) {
		boolean isCanvasGraphics = g instanceof GraphicsContext;
		if(isCanvasGraphics) {
			((GraphicsContext)g).getCanvas().save();
		}
		Object state = com.android.java.awt.GraphicsUtil.c(g);
	
		// The component paints at its own origin, so the translation places it and tempClip starts
		// at 0,0 with the target size.
		g.translate(x, y);
		g.clipRect(0, 0, w, h);
		
		if(paintC.getWidth() != w || paintC.getHeight() != h) {
			paintC.layout(paintC.getLeft(), paintC.getTop(), paintC.getLeft() + w, paintC.getTop() + h);
		}
		
		tempClip.x = 0;
		tempClip.y = 0;
		tempClip.width = w;
		tempClip.height = h;
		
		// Other View types are laid out but not drawn by this method.
		if(paintC instanceof ETableCellRenderer) {
			((ETableCellRenderer)paintC).paint(g,tempClip);
		}
		g.translate(-x, -y);
		com.android.java.awt.GraphicsUtil.restore(g, state);
		if(isCanvasGraphics) {
			((GraphicsContext)g).getCanvas().restore();
		}
	}

	/**
	 * Reused clip rectangle that directPaint fills on every call, so that each cell does not
	 * allocate a new one.
	 */
	private Rectangle tempClip = new Rectangle();
	
	private void drawBackground(Graphics2D g, DCellAttr pdc, Rectangle2D.Float rect,
			boolean isDrawBorder) {
		// Default colour mode and a missing attribute both mean that no fill is drawn.
		if (colorMode == SheetUtils.defaultIndex || pdc == null)
			return;
		if (pdc.hasFillEffect && pdc.fillIndex > 0){
			// Moves the left and top edges out by one pixel but keeps the right and bottom edges,
			// so (10,10,20,20) becomes (9,9,21,21) and still ends at 30.
			if(isDrawBorder) {
				rect.setFrame(rect.x - 1, rect.y - 1, rect.width + 1, rect.height + 1);
			}
			float rectx = rect.x;
			float recty = rect.y;
			float rectwidth = rect.width;
			float rectheight = rect.height;
			float transX = transRToL(rectx, rectwidth);
			SharedAttrLib sharedAttrLib = sheet.getBook().getParent().getSharedAttrLib();
			// Selection visibility is switched off while the fill paint is built, then set to the
			// thumbnail flag read before the call.
			boolean isGene = PGRenderUtils.isGeneratingThumbnail();
			PGRenderUtils.setSelectionVisible(false);
			PaintCache fontcache = ((EditDispatcher) sheet.getBook()
    				.getLibSet()).getFontCacheObject(pdc.fillIndex);
			Paint fillPaint = fontcache.getPaintWithOptions(sharedAttrLib,
    				268435479, pdc.fillIndex, new Rectangle2D.Float(rectx,
    						recty, rectwidth, rectheight),
    				false, null, (colorMode == SheetUtils.defaultIndex ? 2
    						: colorMode), false, 0);
			PGRenderUtils.setSelectionVisible(isGene);
			if (fillPaint != null) {
				Paint paint = g.getPaint();
				g.setPaint(fillPaint);
				// Truncating both edges and then subtracting keeps neighbouring fills touching;
				// transX 10.6 with width 20.7 fills from 10 to 31, 21 pixels.
				int x1 = (int) transX, y1 = (int) recty;
				int x2 = (int) (transX + rectwidth), y2 = (int) (recty + rectheight);
				
				g.fillRect(x1, y1, x2 - x1, y2 - y1);
				
				g.setPaint(paint);
			}
		}
	}
	
	/**
	 * Draws an image scaled by the given factors and a label to its right, inside a clip one pixel
	 * larger than the box. A missing image counts as 3 by 3 and turns the label red.
	 */
	private void drawCellImage(Graphics2D g, Image img, String text, int x, int y,
			int width, int height, float horiScale, float vertScale) {
		Object c = com.android.java.awt.GraphicsUtil.c(g);
		g.clipRect(x - 1, y - 1, width + 1, height + 1);
		int imgWidth = img == null ? 3 : (int) (img.getWidth(this) * horiScale);
		int imgHeight = img == null ? 3 : (int) (img.getHeight(this) * vertScale);
		int imgx, imgy, imgTwidth, imgTheight;
		// An image wider than the box is shrunk to the box width with its aspect ratio kept; for
		// example, a 40x20 image in a 30x50 box becomes 30x15.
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

		// A shorter image is centred vertically using its unshrunk height: with 20 in a box of 50
		// it starts 15 pixels down. A taller image is shrunk to the box height.
		if (height > imgHeight) {
			imgy = y + (height - imgHeight) / 2;
		} else {
			imgy = y;
			imgTheight = height;
			imgTwidth = (int) (imgTheight * ((float) imgWidth / (float) imgHeight));
		}

		// When the image exceeds the box on both axes it is stretched to exactly fill the box, and
		// its aspect ratio is dropped.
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
		// The label font is scaled by the smaller of the two factors, so text never grows faster
		// than the tighter axis.
		Font font = SheetUtils.scaleFont(pdc != null ? pdc.asiafont : FontDefaults.sheetFont,
				Math.min(horiScale, vertScale));
		g.setFont(font);
		g.setColor(color);

		g.drawString(text, x + imgTwidth + 2, y + Math.round((SheetUtils.getFontMetrics(font).getHeight() + height) / 2) - 2);
		g.setColor(c1);
		com.android.java.awt.GraphicsUtil.restore(g, c);
	}
	
	/**
	 * Draws the outer frame around headers and body, plus the header separator lines, using the
	 * source sheet's gridline colour unless no grid colour applies or a picture preview is being
	 * made.
	 */
	private void drawOutLines(Graphics2D g) {
		
		Color color = g.getColor();
		Stroke stroke = g.getStroke();
		Color c = sheet.getGridlineColor(spreadsheetID);
		g.setColor(!hasGridColor || c == null || previewPicture ? Color.black : c);
		
		float lineX = isRToL ? transRToL(alloc.x, alloc.width) : alloc.x, lineY = alloc.y;
		// Width and height come from truncated end minus truncated start, so rounding does not
		// widen the frame.
		int	x2 = (int)(realRangeWidth + rowWidth + lineX) - (int)lineX,
				y2 = (int)(realRangeHeight + columnHeight + lineY) - (int)lineY;
		
		// With headers the frame shrinks by one so it sits on the header edges; without headers it
		// starts one pixel outside the cells so it does not cover the first row and column.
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
			// In right-to-left layout the row header is on the right, so the vertical separator
			// sits after the range width instead of after the header width.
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
		// Measures the border below the last visible row. When every row is hidden, bbh keeps the
		// -1 that prepareData loaded and is clamped to 0.
		int rowEnd = endRow;
		while (sheet.isRowHide(rowEnd) && rowEnd >= startRow) {
			rowEnd--;
		}
		if (rowEnd >= startRow)
			bbh = CellGeometry.getRowMergeStateEx(sheet,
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
	private Rectangle2D.Float getCellRect(int startRow, int startCol, int endRow,
			int endCol) {
		// Returns the rectangle of cell (endRow,endCol) offset from the top-left of
		// (startRow,startCol), sized like the end cell. Out-of-sheet indexes or a null book give
		// an empty rectangle at 0,0.
		Rectangle2D.Float retu = new Rectangle2D.Float(0, 0, 0, 0);
		if (book == null || endRow < 0 || endCol < 0 || endRow > 65535
				|| endCol > 16383)
			return retu;
		
		retu.height = sheet.isRowHide(endRow) ? 0 : sheet.getRowHeight(endRow) * vertScale;
		retu.width = sheet.isColumnHide(endCol) ? 0 : sheet.getColumnWidth(endCol) * horiScale;
		int row = 0, col = 0;
		// Rows before the target add their scaled heights; a target above the anchor subtracts
		// them, giving a negative offset. For example, rows 2 and 3 at heights 20 and 30 with
		// vertScale 1.5 give y 75 for row 4.
		if (endRow > startRow) {
			for (row = startRow; row < endRow; row++)
				retu.y += sheet.isRowHide(row) ? 0 : sheet.getRowHeight(row) * vertScale;
		} else if (endRow < startRow) {
			for (row = startRow - 1; row >= endRow; row--)
				retu.y -= sheet.isRowHide(row) ? 0 : sheet.getRowHeight(row) * vertScale;
		}
		if (endCol > startCol) {
			for (col = startCol; col < endCol; col++)
				retu.x += sheet.isColumnHide(col) ? 0 : sheet.getColumnWidth(col) * horiScale;
		} else if (endCol < startCol) {
			for (col = startCol - 1; col >= endCol; col--)
				retu.x -= sheet.isColumnHide(col) ? 0 : sheet.getColumnWidth(col) * horiScale;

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
		// Inclusive sum of scaled visible row heights; hidden rows add zero, and start greater
		// than end gives 0.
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
		// Inclusive sum of scaled visible column widths; hidden columns add zero, and start
		// greater than end gives 0.
		float dimRet = 0;
		for (int i = starCol; i <= endCol; i++)
			dimRet += sheet.isColumnHide(i) ? 0 : sheet.getColumnWidth(i) * horiScale;
		return dimRet;
	}
	
	/**
	 * The parameter is a column index. A change of the RC display mode empties the whole cache, so
	 * labels are never mixed between styles; in RC mode a label is the 1-based number.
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
		// Computes lbw as the left border thickness. When repeated titles sit before the range,
		// the thickness of the title area's first visible column (errorWidth) also counts, and
		// only if one of its cells has a left border. The result is the larger of the two when any
		// left border exists, otherwise errorWidth clamped at zero.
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
		// Last visible column of the range, or -1 when all its columns are hidden.
		int startCol = range.getStartColumn();
		int endCol = range.getEndColumn();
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
		// Last visible row of the range, or -1 when all its rows are hidden.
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
		// First visible column of the range, or -1 when all its columns are hidden.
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
		// First visible row of the range, or -1 when all its rows are hidden.
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		while (sheet.isRowHide(startRow) && startRow <= endRow)
			startRow++;
		if (startRow > endRow)
			startRow = -1;
		return startRow;
	}
	
	/**
	 * Collects the sheet merges that overlap the given block. It returns null when the sheet has
	 * no merges, and an array trimmed to the matches otherwise.
	 */
	private ViewRange[] getMergeRange(int startRow, int startCol, int endRow,
			int endCol) {
		
		Vector<BasicRange> vector = sheet.getMergeVector();
		ViewRange[] retu = null;
		if (null != vector) {
			int size = vector.size();
			if (size > 0) {

				int temp = -1;
				// Swaps reversed bounds, so callers may pass the corners in either order.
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

					// The merge is clipped only to test for overlap; the ViewRange made below
					// wraps the whole merge, not the clipped part.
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


	/**
	 * Calculate the left border width of the range
	 */
	private void getRangeLeftBorderWidth() {
		// Measures the left border of the range itself, ignoring repeated titles, and keeps it
		// only when some row has a left border on the first visible column.
		int startCol = this.startCol;
		int endCol = this.endCol;
		while (sheet.isColumnHide(startCol) && startCol <= endCol) {
			startCol++;
		}
		if (startCol <= endCol) {
			rlbw = CellGeometry.getColumnMergeStateEx(sheet, startRow, endRow, startCol, isPrint);
		}
		boolean flag = false;
		for (int j = startRow; j <= endRow; j++) {
			DCellAttr temAttr = sheet.getBook().getViewPaintAttribtue(sheet, j, startCol, true);
			if (temAttr != null && temAttr.hasLeftB && temAttr.lbType != -1) {
				flag = true;
				break;
			}
		}
		if (flag) {
			rlbw = rlbw > 0 ? rlbw : 0;
		} else {
			rlbw = 0;
			rlbw = 0;
		}
	}

	
	/**
	 * Calculate the top border height of the range
	 */
	private void getRangeTopBorderWidth() {
		// Measures the top border of the range itself at its first visible row, rounded to whole
		// pixels, and keeps it only when some column there has a top border.
		int startRow = this.startRow;
		int endRow = this.endRow;
		while (sheet.isRowHide(startRow) && startRow <= endRow) {
			startRow++;
		}
		if (startRow <= endRow) {
			rtbh = (int)Math.round(CellGeometry.getColumnEdgeStateEx(sheet, startCol, endCol, startRow, isPrint));
		}
		boolean flag = false;
		for (int j = startCol; j <= endCol; j++) {
			DCellAttr temAttr = sheet.getBook().getViewPaintAttribtue(sheet, startRow, j, true);
			if (temAttr != null && temAttr.hasTopB && temAttr.tbType != -1) {
				flag = true;
				break;
			}
		}
		if (flag) {
			rtbh = rtbh > 0 ? rtbh : 0;
		} else {
			rtbh = 0;
			rtbh = 0;
		}
	}

	/**
	 * Calculate the bottom border height of the repeated rows, plus one
	 */
	private int getRepeatBottomBorderWidth() {
		// Zero unless repeat rows end before the range ends; otherwise the border under the last
		// visible repeat row plus one pixel.
		int height = 0;
		if (repeatEndRow != -1 && repeatEndRow < endRow) {
			int index = repeatEndRow;
			while (sheet.isRowHide(index) && index >= repeatStartRow) {
				index--;
			}
			if (index >= repeatStartRow) {
				height = CellGeometry.getRowMergeStateEx(sheet, startCol,
						endCol, index, isPrint) + 1;
			}
		}
		return height;
	}

	
	/**
	 * Calculate the right border width of the repeated columns, plus one
	 */
	private int getRepeatRightBorderWidth(){
		// Zero unless repeat columns end before the range ends; otherwise the border right of the
		// last visible repeat column plus one pixel.
		int width = 0;
		if (repeatEndColumn != -1 && repeatEndColumn < endCol) {
			int index = repeatEndColumn;
			while (sheet.isColumnHide(index) && index >= repeatStartColumn) {
				index--;
			}
			if (index >= repeatStartColumn) {
				width = CellGeometry.getRowEdgeStateEx(sheet, startRow,
						endRow, index, isPrint) + 1;
			}
		}
		return width;
	}

	/**
	 * Calculate the right border width, taking the repeated rows into account
	 */
	private void getRightBorderWidth() {
		int width = 0;
		int index = endCol;
		// With repeat rows above, the right edge of those rows at the last visible column also
		// counts; index is then reset so the body is measured from endCol.
		if (repeatStartRow != -1 && repeatStartRow < startRow) {
			while (sheet.isColumnHide(index) && index >= startCol) {
				index--;
			}
			if (index >= startCol) {
				width = CellGeometry.getRowEdgeStateEx(sheet, repeatStartRow,
						repeatEndRow, index, isPrint);
			}
			index = endCol;
		}

		while (sheet.isColumnHide(index) && index >= startCol) {
			index--;
		}
		if (index >= startCol) {
			rbw = CellGeometry.getRowEdgeStateEx(sheet, startRow, endRow,
					index, isPrint);
		}
		// Keeps the larger of the body edge and the title edge; when all columns are hidden, the
		// cached -1 loses to 0.
		rbw = rbw > width ? rbw : width;
	}

	/**
	 * Get the row header label
	 * @param i Row index
	 * @return String Label of the row, counted from one
	 */
	private String getRowName(int i){
		// Doubles the static capacity until the index fits and copies the old labels; index 600
		// grows 256 to 512 to 1024.
		if (i >= CAPACITY) {
			do {
				CAPACITY = 2 * CAPACITY;
			} while (i >= CAPACITY);
			String[] names = new String[CAPACITY];
	        System.arraycopy(rowName, 0, names, 0, rowName.length);
	        rowName = names;
		}
		if (rowName[i] == null){
			rowName[i] = String.valueOf(i + 1);
		}
		return rowName[i];
	}

	
	/**
	 * Get Worksheet
	 * @param bookName Workbook name
	 * @param index Worksheet number
	 * @return Worksheet
	 */
	private Worksheet getSheet(String bookName, int index) {
		// Resolves the book by name and a sheet by index. As side effects it replaces book and
		// libSet even when the sheet lookup then returns null.
		DoorsWorkbook book = DoorsRegistry.findBook(bookName);
		if (book == null) {
			return null;
		}
		this.book = book.getDocumentInfo();
		if (this.book == null) {
			return null;
		}
		libSet = this.book.getLibSet();
		return this.book.getSheet(index);
	}

	/**
	 * Calculate the top border height, taking the repeated rows and columns into account
	 */
	private void getTopBorderWidth() {
		// Computes tbh, the top border thickness, the same way getLeftBorderWidth computes lbw: a
		// title area that precedes the range contributes its own top border (height), and only if
		// one of its cells has a top border.
		int height = 0;
		boolean applyTopB = false;
		int index = startRow;
		int endrow = endRow;
		// Both repeats precede the range: the title rows are measured over the repeat columns, and
		// the body check then runs over the repeat rows.
		if (repeatStartRow != -1 && repeatStartRow < startRow
				&& repeatStartColumn != -1 && repeatStartColumn < startCol) {
			int repeatStart = repeatStartRow;
			while (sheet.isRowHide(repeatStart) && repeatStart <= repeatEndRow) {
				repeatStart++;
			}
			if (repeatStart <= repeatEndRow) {
				height = (int)CellGeometry.getColumnEdgeStateEx(sheet, repeatStartColumn,
						repeatEndColumn, repeatStart, isPrint);
			}
			for (int i = repeatStartColumn; i <= repeatEndColumn; i++) {
				DCellAttr temAttr = sheet.getBook().getViewPaintAttribtue(sheet, repeatStart, i, true);
				if (temAttr != null && temAttr.hasTopB && temAttr.tbType != -1) {
					applyTopB = true;
					break;
				}
			}
			if (applyTopB == false) {
				height = 0;
			}
			index = repeatStartRow;
			endrow = repeatEndRow;
		} else if (repeatStartRow != -1 && repeatStartRow < startRow) {
			int repeatStart = repeatStartRow;
			while (sheet.isRowHide(repeatStart) && repeatStart <= repeatEndRow) {
				repeatStart++;
			}
			if (repeatStart <= repeatEndRow) {
				height = (int)CellGeometry.getColumnEdgeStateEx(sheet, startCol, endCol,
						repeatStart, isPrint);
			}
			for (int i = startCol; i <= endCol; i++) {
				DCellAttr temAttr = sheet.getBook().getViewPaintAttribtue(sheet, repeatStart, i, true);
				if (temAttr != null && temAttr.hasTopB && temAttr.tbType != -1) {
					applyTopB = true;
					break;
				}
			}
			if (applyTopB == false) {
				height = 0;
			}
			index = repeatStartRow;
			endrow = repeatEndRow;
		} else if (repeatStartColumn != -1 && repeatStartColumn < startCol) {
			int repeatStart = startRow;
			while (sheet.isRowHide(repeatStart) && repeatStart <= endRow) {
				repeatStart++;
			}
			if (repeatStart <= endRow) {
				height = (int)CellGeometry.getColumnEdgeStateEx(sheet, repeatStartColumn,
						repeatEndColumn, repeatStart, isPrint);
			}
			for (int i = repeatStartColumn; i <= repeatEndColumn; i++) {
				DCellAttr temAttr = sheet.getBook().getViewPaintAttribtue(sheet, repeatStart, i, true);
				if (temAttr != null && temAttr.hasTopB && temAttr.tbType != -1) {
					applyTopB = true;
					break;
				}
			}
			if (applyTopB == false) {
				height = 0;
			}
			index = startRow;
			endrow = endRow;
		}
		// index may now point into the title rows, and the loop finds the first visible row there
		// for the main measurement.
		while (sheet.isRowHide(index) && index <= endrow) {
			index++;
		}
		if (index <= endrow) {
			tbh = (int)Math.round(CellGeometry.getColumnEdgeStateEx(sheet, startCol,
					endCol, index, isPrint));
		}
		for (int i = startCol; i <= endCol; i++) {
			DCellAttr temAttr = sheet.getBook().getViewPaintAttribtue(sheet, index, i, true);
			if (temAttr != null && temAttr.hasTopB && temAttr.tbType != -1) {
				applyTopB = true;
				break;
			}
		}
		
		if (applyTopB == false) {
			height = 0;
		}
		// With a top border present the larger thickness wins; without one, the title height
		// clamped at zero is used.
		if (applyTopB) {
			tbh = tbh > height ? tbh : height;
		} else {
			tbh = 0;
			tbh = height >= 0 ? height : 0;
		}
	}

	
	/**
	 * Calculate the visible rows and columns of the area into visual
	 */
	private void getVisual0(int startr, int startc, int endr, int endc,
			int x, int y, int w, int h, Rectangle r, Worksheet model) {
		
		//nothing is visible when the area misses the clip
		if (!SheetUtils.intersects(x, y, w, h, r.x, r.y, r.width, r.height)) {
			visual[0] = -1; visual[1] = -1;
			visual[2] = -1; visual[3] = -1;
			return;
		}
		
		//redraw area
		int[] bounds = SheetUtils.intersectBounds(x, y, w, h, r.x, r.y, r.width, r.height);
		
		if (isRToL) {
			bounds[0] = (int)transRToL(bounds[0], bounds[2]);
		}
		
		int row, rowEnd, col, colEnd;
		float height = y + columnHeight + repeatRowsHeight;
		float width = x + rowWidth + repeatColumnsWidth;

		//first row reaching the redraw area
		for (row = startr; row <= endr; row++) {
			height += (model.isRowHide(row)) ? 0.0f : model.getRowHeight(row) * vertScale;
			if (height >= bounds[1]) {
				break;
			}
		}
		//row leaving the redraw area
		for (rowEnd = row + 1; rowEnd <= endr; rowEnd++) {
			height += (model.isRowHide(rowEnd)) ? 0.0f : model.getRowHeight(rowEnd) * vertScale;
			if (height > bounds[1] + bounds[3]) {
				break;
			}
		}

		//first column reaching the redraw area
		for (col = startc; col <= endc; col++) {
			width += (model.isColumnHide(col)) ? 0.0f : model.getColumnWidth(col) * horiScale;
			if (width >= bounds[0]) {
				break;
			}
		}
		//column leaving the redraw area
		for (colEnd = col + 1; colEnd <= endc; colEnd++) {
			width += (model.isColumnHide(colEnd)) ? 0.0f : model.getColumnWidth(colEnd) * horiScale;
			if (width > bounds[0] + bounds[2]) {
				break;
			}
		}
		
		//The region needs to be displayed
		visual[0] = (row >= 0) ? Math.max(row - 1, startr) : 0;
		visual[2] = (col >= 0) ? Math.max(col - 1, startc) : 0;
		visual[1] = (rowEnd != endr) ? Math.min(rowEnd + 1, endr) : endr;
		visual[3] = (colEnd != endc) ? Math.min(colEnd + 1, endc) : endc;
	}

	/**
	 * Quarter-turn case: rows lie along x and are scanned from the last row, and columns lie along
	 * y after the row header and title columns. Widening uses the mirrored indexes, so visual
	 * still holds the lower row first.
	 */
	private void getVisual1(int startr, int startc, int endr, int endc,
			int x, int y, int w, int h, Rectangle r, Worksheet model) {

		//nothing is visible when the area misses the clip
		if (!SheetUtils.intersects(x, y, w, h, r.x, r.y, r.width, r.height)) {
			visual[0] = -1; visual[1] = -1;
			visual[2] = -1; visual[3] = -1;
			return;
		}

		//redraw area
		int[] bounds = SheetUtils.intersectBounds(x, y, w, h, r.x, r.y, r.width, r.height);

		if (isRToL) {
			bounds[1] = (int)transRToL(bounds[1], bounds[3]);
		}

		int row, rowEnd, col, colEnd;
		float height = y + rowWidth + repeatColumnsWidth;
		float width = x;

		//rows run along x here, scanned from the last one
		for (row = endr; row >= startr; row--) {
			width += (model.isRowHide(row)) ? 0.0f : model.getRowHeight(row) * vertScale;
			if (width >= bounds[0]) {
				break;
			}
		}
		for (rowEnd = row - 1; rowEnd >= startr; rowEnd--) {
			width += (model.isRowHide(rowEnd)) ? 0.0f : model.getRowHeight(rowEnd) * vertScale;
			if (width > bounds[0] + bounds[2]) {
				break;
			}
		}

		//columns run along y here
		for (col = startc; col <= endc; col++) {
			height += (model.isColumnHide(col)) ? 0.0f : model.getColumnWidth(col) * horiScale;
			if (height >= bounds[1]) {
				break;
			}
		}
		for (colEnd = col + 1; colEnd <= endc; colEnd++) {
			height += (model.isColumnHide(colEnd)) ? 0.0f : model.getColumnWidth(colEnd) * horiScale;
			if (height > bounds[1] + bounds[3]) {
				break;
			}
		}

		//The region needs to be displayed
		visual[0] = (rowEnd >= 0) ? Math.max(rowEnd - 1, startr) : 0;
		visual[2] = (col >= 0) ? Math.max(col - 1, startc) : 0;
		visual[1] = (row != endr) ? Math.min(row + 1, endr) : endr;
		visual[3] = (colEnd == endc) ? endc : Math.min(colEnd + 1, endc);
	}

	/**
	 * Half-turn case: rows and columns are both scanned from their last index, because the content
	 * is upside down relative to the clip.
	 */
	private void getVisual2(int startr, int startc, int endr, int endc,
			int x, int y, int w, int h, Rectangle r, Worksheet model) {

		//nothing is visible when the area misses the clip
		if (!SheetUtils.intersects(x, y, w, h, r.x, r.y, r.width, r.height)) {
			visual[0] = -1; visual[1] = -1;
			visual[2] = -1; visual[3] = -1;
			return;
		}

		int rx = r.x, ry = r.y, rw = r.width, rh = r.height;
		float width = x, height = y;

		//redraw area
		int[] bounds = SheetUtils.intersectBounds(x, y, w, h, rx, ry, rw, rh);

		if (isRToL) {
			bounds[0] = (int)transRToL(bounds[0], bounds[2]);
		}

		int row, rowEnd, col, colEnd;

		//rows scanned from the last one
		for (row = endr; row >= startr; row--) {
			height += (model.isRowHide(row)) ? 0.0f : model.getRowHeight(row) * vertScale;
			if (height >= bounds[1]) {
				break;
			}
		}
		for (rowEnd = row - 1; rowEnd >= startr; rowEnd--) {
			height += (model.isRowHide(rowEnd)) ? 0.0f : model.getRowHeight(rowEnd) * vertScale;
			if (height > bounds[1] + bounds[3]) {
				break;
			}
		}

		//columns scanned from the last one
		for (col = endc; col >= startc; col--) {
			width += (model.isColumnHide(col)) ? 0.0f : model.getColumnWidth(col) * horiScale;
			if (width >= bounds[0]) {
				break;
			}
		}
		for (colEnd = col - 1; colEnd >= startc; colEnd--) {
			width += (model.isColumnHide(colEnd)) ? 0.0f : model.getColumnWidth(colEnd) * horiScale;
			if (width > bounds[0] + bounds[2]) {
				break;
			}
		}

		//The region needs to be displayed
		visual[0] = (rowEnd >= 0) ? Math.max(rowEnd - 1, startr) : 0;
		visual[2] = (colEnd >= 0) ? Math.max(colEnd - 1, startc) : 0;
		visual[1] = (row != endr) ? Math.min(row + 1, endr) : endr;
		visual[3] = (col == endc) ? endc : Math.min(col + 1, endc);
	}

	/**
	 * Three-quarter-turn case: rows lie along x and are scanned forward after the header and title
	 * rows, while columns lie along y and are scanned from the last one.
	 */
	private void getVisual3(int startr, int startc, int endr, int endc,
			int x, int y, int w, int h, Rectangle r, Worksheet model) {

		//nothing is visible when the area misses the clip
		if (!SheetUtils.intersects(x, y, w, h, r.x, r.y, r.width, r.height)) {
			visual[0] = -1; visual[1] = -1;
			visual[2] = -1; visual[3] = -1;
			return;
		}

		//redraw area
		int[] bounds = SheetUtils.intersectBounds(x, y, w, h, r.x, r.y, r.width, r.height);

		if (isRToL) {
			bounds[1] = (int)transRToL(bounds[1], bounds[3]);
		}

		int row, rowEnd, col, colEnd;
		float height = y;
		float width = x + columnHeight + repeatRowsHeight;

		//rows run along x here
		for (row = startr; row <= endr; row++) {
			width += (model.isRowHide(row)) ? 0.0f : model.getRowHeight(row) * vertScale;
			if (width >= bounds[0]) {
				break;
			}
		}
		for (rowEnd = row + 1; rowEnd <= endr; rowEnd++) {
			width += (model.isRowHide(rowEnd)) ? 0.0f : model.getRowHeight(rowEnd) * vertScale;
			if (width > bounds[0] + bounds[2]) {
				break;
			}
		}

		//columns run along y here, scanned from the last one
		for (col = endc; col >= startc; col--) {
			height += (model.isColumnHide(col)) ? 0.0f : model.getColumnWidth(col) * horiScale;
			if (height >= bounds[1]) {
				break;
			}
		}
		for (colEnd = col - 1; colEnd >= startc; colEnd--) {
			height += (model.isColumnHide(colEnd)) ? 0.0f : model.getColumnWidth(colEnd) * horiScale;
			if (height > bounds[1] + bounds[3]) {
				break;
			}
		}

		//The region needs to be displayed
		visual[0] = (row >= 0) ? Math.max(row - 1, startr) : 0;
		visual[2] = (colEnd >= 0) ? Math.max(colEnd - 1, startc) : 0;
		visual[1] = (rowEnd != endr) ? Math.min(rowEnd + 1, endr) : endr;
		visual[3] = (col == endc) ? endc : Math.min(col + 1, endc);
	}

    private void getVisualRowColumn(int startRow, int startColumn, int endRow, int endColumn, Rectangle rectangle, Worksheet sheet) {
        // Fills visual for the given clip. Without a clip, or with realX at -1, the whole range
        // counts as visible.
        x: if (realX != -1 && rectangle != null) {
            // A range that contains its own host cell would draw itself. At undo level 1 the host
            // cell is given its formula text prefixed with a quote; otherwise nothing is drawn.
            if (sheet != null && this.thisSheet != null && sheet.equals(this.thisSheet) && activeRow >= startRow && activeRow <= endRow &&
                    activeColumn >= startColumn && activeColumn <= endColumn) {
                if (UndoHelper.getUndoLevel() == 1)
                    this.thisSheet.setCellValue(activeRow, activeColumn, "\"" + FormulaText.formulaToText((SheetFormula) this.thisSheet.getCellValue(activeRow, activeColumn), this.thisSheet, activeRow, activeColumn));
                else {
                    visual[0] = -1;
                    visual[1] = -1;
                    visual[2] = -1;
                    visual[3] = -1;
                    break x;
                }
            }
            // realX and realY are shifted by the alignment margins only for the visibility test.
            // Afterwards the width and height are restored, and the position becomes the original
            // plus leftX and topY.
            float tmpRealX = realX;
            float tmpRealY = realY;
            float tmpRealW = realWidth;
            float tmpRealH = realHeight;
            switch (rotation) {
                // Quarter turns swap the axes, so the top margin moves x and the left margin moves
                // y.
                case 1:
                case 3:
                    realX += topMargin;
                    realY += leftMargin;
                    break;
                default:
                    realX += leftMargin;
                    realY += topMargin;
                    break;
            }
            switch (rotation) {
                case 0:
                    getVisual0(startRow, startColumn, endRow, endColumn, (int) realX, (int) realY, (int) (realX + realWidth) - (int) realX, (int) (realY + realHeight) - (int) realY, rectangle, sheet);
                    break;
                case 1:
                    getVisual1(startRow, startColumn, endRow, endColumn, (int) realX, (int) realY, (int) (realX + realWidth) - (int) realX, (int) (realY + realHeight) - (int) realY, rectangle, sheet);
                    break;
                case 2:
                    getVisual2(startRow, startColumn, endRow, endColumn, (int) realX, (int) realY, (int) (realX + realWidth) - (int) realX, (int) (realY + realHeight) - (int) realY, rectangle, sheet);
                    break;
                case 3:
                    getVisual3(startRow, startColumn, endRow, endColumn, (int) realX, (int) realY, (int) (realX + realWidth) - (int) realX, (int) (realY + realHeight) - (int) realY, rectangle, sheet);
                    break;
                default:
                    visual[0] = -1; // startRow
                    visual[1] = -1; // endRow
                    visual[2] = -1; // startColumn
                    visual[3] = -1; // endColumn
            }
            realWidth = tmpRealW;
            realHeight = tmpRealH;
            realX = tmpRealX + leftX;
            realY = tmpRealY + topY;
        } else {
            visual[0] = startRow;
            visual[1] = endRow;
            visual[2] = startColumn;
            visual[3] = endColumn;
        }
    }

    /**
     * A cell has a visible fill only when it has a fill effect and, in page break preview, lies
     * inside the page break bounds, whose maxima are exclusive.
     */
    private boolean hasBK(DCellAttr attr, int row, int column) {
        return (attr != null && attr.hasFillEffect()) &&
                (!sheet.isPageBreakPreview() || (row >= sheet.getPBMinRow() && row < sheet.getPBMaxRow()
                        && column >= sheet.getPBMinCol() && column < sheet.getPBMaxCol()));
    }

    /**
     * Draws one column-header label centred in the cell, or left-aligned when wider than the cell,
     * with its baseline above the descent and leading, plus the top, bottom and right edges (the
     * left edge in right-to-left layout).
     */
    private void paintColumnCell(Graphics g, float x, float y, float cellWidth,
                                 float cellHeight, int c, FontMetrics fm) {
        String str = getColumnName(c);
        Color gr = Color.black;
        g.setColor(gr);
        int len = fm.stringWidth(str);
        int x1 = (int) x;
        float centerX;
        if (len < cellWidth)
            centerX = x1 + (cellWidth - len) / 2;
        else
            centerX = x1;
        fm.getHeight();

        float textBottom = y + cellHeight - (fm.getDescent() + fm.getLeading());
        g.drawString(str, (int) centerX, (int) textBottom);

        g.setColor(gr);
        int y1 = (int) y;
        int left = (int) (x - 1);
        int right = (int) (x + cellWidth);
        g.drawLine(left, y1, right, y1);
        if (isRToL)
            g.drawLine(x1, y1, x1, (int) (y + cellHeight - 1));
        else
            g.drawLine((int) (x + cellWidth - 1),
                    y1,
                    (int) (x + cellWidth - 1),
                    (int) (y + cellHeight - 1f));
        g.drawLine(left, (int) (y + cellHeight), right,
                (int) (y + cellHeight));
    }

    /**
     * Header cells start after the row header. Repeat columns are laid out first when they come
     * before the body, and hidden columns take no space.
     */
    private void paintColumnHeader(Graphics2D g, int leadColumn, int followColumn, FontMetrics fm) {
        float x = alloc.x + rowWidth;
        float y = alloc.y;
        if (repeatStartColumn != -1 && repeatStartColumn < leadColumn) {
            for (int i = repeatStartColumn; i <= repeatEndColumn; i++) {
                if (!sheet.isColumnHide(i)) {
                    float cellWidth = (sheet.getColumnWidth(i)) * horiScale;
                    paintColumnCell(g, transRToL(x, cellWidth), y, (float) cellWidth,
                            columnHeight, i, fm);
                    x += cellWidth;
                }
            }
        }
        for (int i = leadColumn; i <= followColumn; i++) {
            if (!sheet.isColumnHide(i)) {
                float cellWidth = (sheet.getColumnWidth(i)) * horiScale;
                paintColumnCell(g, transRToL(x, cellWidth), y, (float) cellWidth,
                        columnHeight, i, fm);
                x += cellWidth;
            }
        }
    }

    /**
     * Boxes the empty corner where the two headers meet, on the right side in right-to-left
     * layout.
     */
    private void paintCorner(Graphics2D g) {
        Color tmpColor = g.getColor();
        float x = (int) (isRToL ? alloc.x + alloc.width - rowWidth : alloc.x);
        float y = alloc.y;
        g.setColor(Color.black);
        g.drawLine((int) x, (int) y, (int) x, (int) (y + columnHeight));
        g.drawLine((int) x, (int) y, (int) (x + rowWidth), (int) y);
        g.drawLine((int) (x + rowWidth), (int) y, (int) (x + rowWidth),
                (int) (y + columnHeight));
        g.drawLine((int) x, (int) (y + columnHeight),
                (int) (x + rowWidth), (int) (y + columnHeight));
        g.setColor(tmpColor);
    }

    /**
     * Draws one row-header label clipped to its cell and centred horizontally, then the left,
     * right and bottom edges; the graphics state is restored afterwards so the clip does not leak.
     */
    private void paintRowCell(Graphics2D g, float x, float y, float cellWidth,
                              float cellHeight, int r, FontMetrics fm) {
        String str = getRowName(r);
        Object tmp = GraphicsUtil.save(g);
        Color gr = Color.black;
        int y1 = (int) (y + cellHeight);
        int x1 = (int) (x + cellWidth);
        int x2 = (int) x, y2 = (int) y;
        g.clipRect(x2, y2, x1 - x2, y1 - y2);
        g.setColor(gr);
        float centerX = x + (cellWidth - fm.stringWidth(str)) / 2;
        float textBottom = y + cellHeight - 1 - (fm.getDescent() + fm.getLeading());
        g.drawString(str, (int) centerX, (int) textBottom);
        g.setColor(gr);

        int bottom = (int) (y + cellHeight - 1);
        g.drawLine(x2, y2 - 1, x2, bottom);
        g.drawLine(x1, (int) (y - 1), x1, y1);
        g.drawLine(x2 + 1, bottom, x1, bottom);
        GraphicsUtil.restore(g, tmp);
    }

    /**
     * Labels start below the column header, repeat rows first when they precede the body, and in
     * right-to-left layout the header column sits at the right end of alloc.
     */
    private void paintRowHeader(Graphics2D g, int leadRow, int followRow, FontMetrics fm) {
        float x = isRToL ? alloc.x + alloc.width - rowWidth : alloc.x;
        float y = alloc.y + columnHeight;
        if (repeatStartRow != -1 && repeatStartRow < leadRow) {
            for (int i = repeatStartRow; i <= repeatEndRow; i++) {
                if (!sheet.isRowHide(i)) {
                    float cellHeight = (sheet.getRowHeight(i)) * vertScale;
                    paintRowCell(g, x, y, (float) rowWidth, cellHeight, i, fm);
                    y += cellHeight;
                }
            }
        }
        for (int i = leadRow; i <= followRow; i++) {
            if (!sheet.isRowHide(i)) {
                float cellHeight = (sheet.getRowHeight(i)) * vertScale;
                paintRowCell(g, x, y, (float) rowWidth, cellHeight, i, fm);
                y += cellHeight;
            }
        }
    }

    /**
     * Recomputes all per-paint layout: cached border widths, preview shrinking, fit-to-cell scales
     * or alignment margins, rotation pivot and offsets, and the shift of alloc. It mutates alloc
     * in place, which is why each paint needs a freshly supplied rectangle.
     */
    private void prepareData(Rectangle2D.Float alloc) {
        float allocWidth = realWidth;
        float allocHeight = realHeight;

        // Margins and rotation are reset so that nothing from the previous paint carries over.
        leftMargin = topMargin = 0;
        leftX = topY = 0;
        rotateX = rotateY = rotateTheta = 0;

        // -1 marks a border width that is not cached yet
        if ((rlbw = paintRangeValue.getRangeLeftBorderWidth()) == -1) {
            getRangeLeftBorderWidth();
            paintRangeValue.setRangeLeftBorderWidth(rlbw);
        }
        if ((rtbh = paintRangeValue.getRangeTopBoderWidth()) == -1) {
            getRangeTopBorderWidth();
            paintRangeValue.setRangeTopBoderWidth(rtbh);
        }
        if ((lbw = paintRangeValue.getLeftBorderWidth()) == -1) {
            getLeftBorderWidth();
            paintRangeValue.setLeftBorderWidth(lbw);
        }
        if ((rbw = paintRangeValue.getRightBorderWidth()) == -1) {
            getRightBorderWidth();
            paintRangeValue.setRightBorderWidth(rbw);
        }
        if ((tbh = paintRangeValue.getTopBorderWidth()) == -1) {
            getTopBorderWidth();
            paintRangeValue.setTopBorderWidth(tbh);
        }
        if ((bbh = paintRangeValue.getBottomBorderWidth()) == -1) {
            getBottomBorderWidth();
            paintRangeValue.setBottomBorderWidth(bbh);
        }
        if ((rbbh = paintRangeValue.getRepeatBottomBorderWidth()) == -1) {
            rbbh = getRepeatBottomBorderWidth();
            paintRangeValue.setRepeatBottomBorderWidth(rbbh);
        }
        if ((rrbw = paintRangeValue.getRepeatRightBorderWidth()) == -1) {
            rrbw = getRepeatRightBorderWidth();
            paintRangeValue.setRepeatRightBorderWidth(rrbw);
        }

        // In preview, alloc loses the border space; with headers the left and top border widths
        // become 0, otherwise 1, and the right and bottom widths become 0.
        if (preview) {
            if (!hasHeader) {
                alloc.x += 1;
                alloc.y += 1;
            }

            if ((hasLine && !hasHeader) || hasHeader) {
                alloc.width = alloc.width - rbw - lbw;
                alloc.height = alloc.height - bbh - tbh;
                if (hasHeader) lbw = tbh = 0;
                else lbw = tbh = 1;
                bbh = rbw = 0;
            }
        }
        // Total content size: the range, the headers and all four borders.
        float prepareWidth = realRangeWidth + rowWidth + lbw + rbw;
        float prepareHeight = realRangeHeight + columnHeight + tbh + bbh;

        // Quarter turns exchange the available width and height, because the content is rotated
        // into the allocation.
        if (rotation == 1 || rotation == 3) {
            allocWidth = realHeight;
            allocHeight = realWidth;
        }

        // Fit to cell: the scale is first made proportional, then reduced in steps of 0.0001 until
        // one pixel of slack remains. For zoom 1, allocation 200 and content 100, it starts at 2.0
        // and ends just below 1.99.
        if (isFitToCell && prepareWidth > 0) {
            horiScale = zoom * allocWidth / prepareWidth;
            vertScale = zoom * allocHeight / prepareHeight;

            while (zoom * allocWidth - prepareWidth * horiScale < 1) {
                horiScale -= 0.0001f;
            }

            while (zoom * allocHeight - prepareHeight * vertScale < 1) {
                vertScale -= 0.0001f;
            }

            leftMargin = topMargin = 0;
            prepareWidth = allocWidth;
            prepareHeight = allocHeight;
            alloc.width = allocWidth;
            alloc.height = allocHeight;
        } else {
            float space;
            // For rotations 1 and 3 horizontal alignment moves along y, so the gap is measured on
            // heights; a negative gap adds no margin.
            if (horiAlign == 1) { // centered
                if (rotation == 1 || rotation == 3) {
                    space = allocHeight - prepareHeight;
                    if (space > 0) topMargin += space / 2;
                } else {
                    space = allocWidth - prepareWidth;
                    if (space > 0) leftMargin += space / 2;
                }
            } else if (horiAlign == 2) { // right aligned
                if (rotation == 1 || rotation == 3) {
                    space = allocHeight - prepareHeight;
                    if (space > 0) topMargin += space;
                } else {
                    space = allocWidth - prepareWidth;
                    if (space > 0) leftMargin += space;
                }
            }

            if (vertAlign == 1) { // centered
                if (rotation == 1 || rotation == 3) {
                    space = allocWidth - prepareWidth;
                    if (space > 0) leftMargin += space / 2;
                } else {
                    space = allocHeight - prepareHeight;
                    if (space > 0) topMargin += space / 2;
                }
            } else if (vertAlign == 2) { // bottom aligned
                if (rotation == 1 || rotation == 3) {
                    space = allocWidth - prepareWidth;
                    if (space > 0) leftMargin += space;
                } else {
                    space = allocHeight - prepareHeight;
                    if (space > 0) topMargin += space;
                }
            }
        }
        // Outside preview the origin is fixed before the rotation offsets; in preview it is read
        // from alloc after the shift.
        if (!preview) {
            allocRealX = alloc.x;
            allocRealY = alloc.y;
        }
        // Each rotation picks which border and margin become the screen left and top. For example,
        // rotation 1 pivots at half the content height, and rotation 2 pivots at the content
        // centre.
        switch (rotation) {
            case 0:
                if (!preview) {
                    leftX += lbw + leftMargin;
                    topY += tbh + topMargin;
                    allocRealX += leftMargin;
                    allocRealY += topMargin;
                } else {
                    leftX += leftMargin;
                    topY += topMargin;
                }
                break;
            case 1:
                rotateTheta = (float) Math.PI / 2;
                rotateX = rotateY = prepareHeight / 2;
                if (!preview) {
                    leftX += bbh + leftMargin;
                    topY -= (topMargin - lbw);
                    allocRealX += leftMargin;
                    allocRealY -= topMargin;
                } else {
                    leftX += leftMargin;
                    topY -= topMargin;
                }
                break;
            case 2:
                rotateTheta = (float) Math.PI;
                rotateX = prepareWidth / 2;
                rotateY = prepareHeight / 2;
                if (!preview) {
                    leftX -= (leftMargin - rbw);
                    topY -= (topMargin - bbh);
                    allocRealX -= leftMargin;
                    allocRealY -= topMargin;
                } else {
                    leftX -= leftMargin;
                    topY -= topMargin;
                }
                break;
            case 3:
                rotateTheta = (float) Math.PI * 3 / 2;
                rotateY = rotateX = prepareWidth / 2;
                if (preview) {
                    leftX -= leftMargin;
                    topY += topMargin;
                } else {
                    leftX -= (leftMargin - tbh);
                    topY += (rbw + topMargin);
                    allocRealX -= leftMargin;
                    allocRealY += topMargin;
                }

                break;
        }
        // The pivot is computed relative to alloc and is made absolute here, before alloc itself
        // moves by leftX and topY.
        rotateX += alloc.x;
        rotateY += alloc.y;
        // The page size is multiplied on every call, so it must be set again through setPaintAlloc
        // before each paint.
        pageWidth *= gScaleX;
        pageHeight *= gScaleY;

        alloc.x += leftX;
        alloc.y += topY;
        if (preview) {
            allocRealX = alloc.x;
            allocRealY = alloc.y;
        }

        // Refreshed on each paint because fill alignment changes how calcCellSpan measures
        // overflow.
        isHorFill = SheetLayoutUtil.hasFillAlign(sheet);

    }

    /**
     * print the cell
     *
     * @param target        FontConstants
     * @param cell          CellModel
     * @param rect          GeomShape.FloatRect
     * @param row           int
     * @param col           int
     * @param gridBorder    boolean
     * @param gridclip      GeomShape.FloatRect
     * @param paintMergeCol BasicRange[]
     */
    private void printCell(Graphics2D target, CellModel cell,
                           Rectangle2D.Float rect, int row, int col, boolean gridBorder,
                           Rectangle2D.Float gridclip, BasicRange[] paintMergeCol) {
        // Draws one cell: optional grid line, background, conditional content through the cell
        // renderer, and the error or filter markers. rect is in sheet space; gridclip is a copy
        // that is shifted into drawing space and back during the call.
        if (row > endRow) {
            return;
        }
        // rect0 is the cell position relative to the drawing origin stored in first.
        Rectangle2D.Float rect0 = (Rectangle2D.Float) rect.getBounds2D();    // 相对于绘制起点的位置
        rect0.x = rect.x - first.x;
        rect0.y = rect.y - first.y;
        gridclip.x -= first.x;
        gridclip.y -= first.y;

        // Grid lines are drawn for a grid flag or a picture preview of a gridded sheet. Camera
        // rendering reads the print grid setting while busy and the view setting otherwise.
        boolean notdrawGrid = this.hasLine || (previewPicture && this.sheet.hasGridline());
        if (isCamera) {
            notdrawGrid = UndoHelper.isBusy() ? this.sheet.getReportInfo().isPrintGridlines() : this.sheet.hasGridline();
        }
        if ((notdrawGrid && (this.sheet.hasGridline())) && !UndoHelper.chartMode) {
            printGrids(target, gridclip, paintMergeCol, row, col, gridBorder);
        }
        DCellAttr sa = this.sheet.getBook().getViewPaintAttribtue(this.sheet, row, col, true);
        // Content is drawn for an existing cell, or for an empty one when the book has default
        // attributes.
        if (cell != null || this.sheet.getBook().getDefAttr() != null) {
            drawBackground(target, sa, (Rectangle2D.Float) gridclip.getBounds2D(), true);    // gridclip原 gridclip.x = rect.x - first.x和gridclip.y = rect.y - first.y
            int currColor = colorMode;
            // A caption or formula is unwrapped to its displayed value before the type checks
            // below.
            Object oldValue = cell != null ? cell.getCellValue() : null;
            if (oldValue instanceof emo.commonkit.caption.CaptionValue) {
                oldValue = ((emo.commonkit.caption.CaptionValue) oldValue).getValue();
            }
            if (oldValue instanceof SheetFormula) {
                oldValue = ((SheetFormula) oldValue).getValue();
            }
            Object ox = oldValue;
            // Default colour mode becomes mode 2 unless the value is a chart.
            if (colorMode == SheetUtils.defaultIndex && !(ox instanceof ApplicationChart)) {
                currColor = 2;
            }
            // Normal values, or a link when exist is set, take this path, which asks
            // ConditionRenderer first; a link otherwise uses the plain renderer below.
            if (!(ox instanceof LinkRangeModel) || exist) {
                // gridclip moves into a renderer-relative position for the call and is moved back
                // at the end of the branch, so the caller's later border math sees the original
                // values.
                gridclip.x -= rect0.x;
                gridclip.y += first.y;
                TableRenderer renderer = CellGeometry.getCellRenderer(cell);
                renderer.setZoom(isInCell && !isFitToCell ? (cellZoom) : (Math.min(horiScale, vertScale)));
                if (renderer instanceof ETableCellRenderer) {
                    ((ETableCellRenderer) renderer).setPaintMerges(paintMergeCol);
                }
                // max[1] is the start column of the merge that holds the cell, and calcCellSpan
                // returns the left span limit in the high 32 bits and the right limit in the low
                // bits.
                int[] max = CellGeometry.getMergeStartCell(this.sheet, row, col);
                if (tableRender == null) {
                    tableRender = new ETableCellRenderer(MainTool.getContext());
                }
                long temp = SheetLayoutUtil.calcCellSpan(this.sheet, libSet,
                        cell, null, col, row, this.sheet.getDisplayFormulas(spreadsheetID), tableRender, isHorFill);
                // 预览时超出页宽的单元格按页宽绘制
                if (rect0.width > pageWidth && preview && max[1] == col
                        && ((int) temp - 1 == col) && (int) (temp >> 32) + 1 == col) {
                    // In preview, a single unmerged cell wider than the page is cut to the page
                    // width so it does not spill past the page.
                    rect0.width = pageWidth;
                    gridclip.width = pageWidth;
                }
                float ntr0 = transRToL(rect0.x, rect0.width);
                int x0 = (int) ntr0;
                int w = (int) (ntr0 + rect0.width) - x0;

                int result = ConditionRenderer.paint(null, target, this.sheet, cell, sa, row, col, spreadsheetID,
                        x0, (int) rect0.y, w,
                        (int) (rect0.y + rect0.height) - (int) rect0.y, currColor, isInCell && !isFitToCell ? cellZoom : Math.min(horiScale, vertScale));
                // Bit 0 of the result asks for normal rendering, and the upper 16 bits give the x
                // offset at which the content starts.
                if ((result & 0X1) == 1) {
                    int newx = result >> 16;
                    // 数据透视表起始单元格为空时取其标题显示
                    if (row == startRow && col == startCol && (cell == null || cell.getCellValue() == null)) {
                        // An empty first cell inside a pivot table that shows headers is given a
                        // header caption, either a field name (flag 0x20) or an item value from
                        // the tree node.
                        PivotCellLayout area = (PivotCellLayout) PivotTableUtils.findPivot(this.sheet, row, col);
                        if (area != null && area.getDataModel().isShowHeader()) {
                            int hitType = PivotTableUtils.hitTest(area, row, col, 18);
                            if ((hitType & 0xf) == 2) {
                                Object val = null;
                                if ((hitType & 0x20) != 0) {
                                    int position = hitType >> 8;
                                    val = area.getDataModel().getFieldList().get(position).getName();
                                } else {
                                    PivotCellLayout pivotCell = area;
                                    TreeNode node = (TreeNode) pivotCell.getCellObject(row - pivotCell.getRange().getStartRow(), col - pivotCell.getRange().getStartColumn(), 8);
                                    if (node != null) {
                                        val = area.getDataModel().getItemValue(node.getSize(), node.getParentIndex());
                                    }
                                }
                                if (cell != null) {
                                    cell = cell.setCellValue(val);
                                } else if (val != null) {
                                    cell = CellFactory.createCell(val);
                                }
                            }
                        }
                    }

                    // The component is positioned with the condition offset newx added and removed
                    // from the width, then painted at the mirrored cell position.
                    View c = renderer.getTableCellRendererComponent(null, this.sheet, cell, sa, row, col, spreadsheetID,
                            (int) gridclip.x + newx, (int) gridclip.y,
                            (int) (gridclip.x + gridclip.width) - (int) gridclip.x - newx, (int) (gridclip.y + gridclip.height) - (int) gridclip.y, currColor);
                    if (c != null) {
                        float ntr = transRToL(rect0.x, rect0.width);
                        x0 = (int) ntr;
                        w = (int) (ntr + rect0.width) - x0;
                        directPaint(target, c, x0, (int) rect0.y, w, (int) (rect0.y + rect0.height) - (int) rect0.y);
                    }
                }
                gridclip.x += rect0.x;
                gridclip.y -= first.y;
            }
            else {
                gridclip.x -= rect0.x;
                gridclip.y += first.y;
                // A link value without exist uses the host colour mode directly, so nested links
                // keep the caller's mode.
                TableRenderer renderer = CellGeometry.getCellRenderer(cell);
                renderer.setZoom(isInCell && !isFitToCell ? (cellZoom) : (Math.min(horiScale, vertScale)));
                View c = renderer.getTableCellRendererComponent(null, this.sheet, cell, sa, row, col, spreadsheetID,
                        (int) gridclip.x, (int) gridclip.y, ((int) (gridclip.x + gridclip.width) - (int) gridclip.x), ((int) (gridclip.y + gridclip.height) - (int) gridclip.y), ox instanceof LinkRangeModel ? colorMode : currColor);
                if (c != null) {
                    int[] max = CellGeometry.getMergeStartCell(this.sheet, row, col);
                    if (tableRender == null) {
                        tableRender = new ETableCellRenderer(MainTool.getContext());
                    }
                    long temp = SheetLayoutUtil.calcCellSpan(this.sheet, libSet,
                            cell, null, col, row, this.sheet.getDisplayFormulas(spreadsheetID), tableRender, isHorFill);
                    if (rect0.width > pageWidth && preview && max[1] == col
                            && ((int) temp - 1 == col) && (int) (temp >> 32) + 1 == col) {
                        rect0.width = pageWidth;
                        gridclip.width = pageWidth;
                    }
                    float ntr = transRToL(rect0.x, rect0.width);
                    int x0 = (int) ntr;
                    int w = (int) (ntr + rect0.width) - x0;
                    directPaint(target, c, x0, (int) rect0.y, w, (int) (rect0.y + rect0.height) - (int) rect0.y);
                }
                gridclip.x += rect0.x;
                gridclip.y -= first.y;
            }
        }
        // Error and filter markers are drawn after the content. In right-to-left layout the
        // transform is flipped around alloc.width so the markers come out mirrored, and it is
        // restored afterwards.
        boolean existError = (cell != null && book.getErrorCheckManager().checkEdit(this.sheet, row, col, cell.getCellValue()));
        boolean existFilter = ExtendCellUtil.hasExtAttrAt(this.sheet, row, col) && (SheetOptions.getSheetScale() != 0);
        if (existError || existFilter) {
            AffineTransform oldtx = null;
            if (isRToL) {
                oldtx = target.getTransform();
                target.translate(alloc.width, 0.0);
                target.scale(-1.0, 1.0);
            }
            if (existError) {
                border.drawRedMarker(target, (int) gridclip.x, (int) gridclip.y, (int) (gridclip.x + gridclip.width) - (int) gridclip.x, horiScale, vertScale,
                        colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
            }
            if (existFilter) {
                border.drawFilter(target, (int) gridclip.x, (int) gridclip.y, (int) (gridclip.x + gridclip.width) - (int) gridclip.x, horiScale, vertScale,
                        colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
            }
            if (isRToL) {
                target.setTransform(oldtx);
            }
        }
    }

    /**
     * Draws the cells of one row from firstCell to lastCell, starting at rect.x, and returns rect
     * moved past the last visible column so the caller can continue from there. Hidden or
     * zero-width columns are skipped without moving.
     */
    private Rectangle2D.Float printCells(Graphics2D target, int row, int firstCell,
                                     int lastCell, Rectangle2D.Float rect, boolean gridOnly, boolean gridBorder,
                                     BasicRange[] paintMergeRow, Vector paintMergeCol, Shape dl) {

        for (int i = firstCell; i <= lastCell; i++) {
            CellModel cell = this.sheet.getEntireCell(row, i);
            float width = this.sheet.isColumnHide(i) ? 0 : (this.sheet.getColumnWidth(i) * horiScale);
            if (width == 0) continue;
            rect.width = width;
            // printCell receives a clone as its clip, because it shifts that rectangle in place.
            printCell(target, cell, rect, row, i, gridBorder, (Rectangle2D.Float) rect.clone(), paintMergeRow);
            Rectangle2D.Float bound = (Rectangle2D.Float) rect.getBounds2D();
            bound.x = bound.x - first.x;
            bound.y -= first.y;
            float ntr = transRToL(bound.x, bound.width);
            Object oldclip = GraphicsUtil.save(target);
            Rectangle clipRect = target.getClipBounds();
            int x = clipRect.x;
            int y = clipRect.y;
            // 裁剪区域四周各扩大3
            GraphicsUtil.setClip(target, x - 3, y - 3, x - x + clipRect.width + 6, y - y + clipRect.height + 6);
            Rectangle2D.Float pr = bound;
            border.drawCellBorders(target, this.sheet, row, i,
                    ntr, pr.y, pr.width, pr.height, paintMergeRow, paintMergeCol, gridOnly, true, false, dl, colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
            GraphicsUtil.restore(target, oldclip);
            rect.x = (rect.x + width);
        }
        return rect;
    }

    /**
     * 打印指定区域的单元格
     *
     * @param g            g
     * @param row          起始行
     * @param lastRow      结束行
     * @param firstColumn  起始列
     * @param lastColumn   结束列
     * @param dispStartCol 显示起始列
     * @param paint        画笔
     */
    private void printCells(Graphics2D g, int row, int lastRow, int firstColumn, int lastColumn,
                            int dispStartCol, Shape paint) {
        // Draws a block of rows and columns, handling text that overflows from outside, merged
        // cells and overflow spans. paintingRanges gathers the spans that overflowing text covers,
        // and border drawing uses it.
        Rectangle2D.Float rect = new Rectangle2D.Float();
        // 找到起始行之前的第一个未隐藏行
        int prevRow = row;
        // Steps back to the nearest visible row and column before the block, so that merges and
        // overflow starting there are found.
        while (prevRow > 0 && sheet.isRowHide(--prevRow)) {
        }
        // 同理，起始列
        int prevCol = firstColumn;
        while (prevCol > 0 && sheet.isColumnHide(--prevCol)) {
        }
        Vector paintingRanges = new Vector();
        int startx = -1;
        int endx = -1;
        ViewRange[] mranges = getMergeRange(prevRow, prevCol, lastRow, lastColumn);
        // 合并单元格的标记重置
        if (mranges != null && mranges.length > 0) {
            for (int i = 0; i < mranges.length; i++) {
                // Painted flags of the merges are cleared before the pass, so each merge is drawn
                // once, by the first row that reaches it.
                mranges[i].resetUnhide();
            }
        }
        boolean b = sheet.getDisplayFormulas(spreadsheetID);
        // 记录上一可见行中内容溢出的区域
        if (prevRow < row) {
            startx = SheetLayoutUtil.findOverflowLimit(sheet, libSet, null, prevRow, firstColumn, -1, -1);
            startx = startx != -1 ? startx : firstColumn;
            endx = SheetLayoutUtil.findOverflowLimit(sheet, libSet, null, prevRow, lastColumn, -1, 1);
            endx = endx != -1 ? endx : lastColumn;
            for (int col1 = startx; col1 <= endx; col1++) {
                if (sheet.getColumnWidth(col1) * this.horiScale == 0) {
                    continue;
                }
                int startCol1 = SheetLayoutUtil.findOverflowLimit(sheet, libSet, null, prevRow, col1 - 1, -1, 1);
                if (startCol1 == -1) {
                    continue;
                }
                CellModel entireCell = sheet.getEntireCell(prevRow, startCol1);
                if (tableRender == null)
                    tableRender = new ETableCellRenderer(MainTool.getContext());
                long span = SheetLayoutUtil.calcCellSpan(sheet, libSet, entireCell, null, startCol1, prevRow,
                        b, tableRender, isHorFill);
                // The high half of span is the column left of the span start and the low half is
                // one past its end, so fa + 1 to ea - 1 are the covered columns.
                int fa = (int) (span >> 32);
                int ea = (int) span;
                ea--;
                if (ea >= (startCol1 + 1)) {
                    BasicRange range = new BasicRange(prevRow, fa + 1, prevRow, ea);
                    paintingRanges.add(range);
                } else if ((fa + 1) < startCol1) {
                    BasicRange range = new BasicRange(prevRow, fa + 1, prevRow, startCol1);
                    paintingRanges.add(range);
                }
            }
        }
        startx = firstColumn;
        endx = lastColumn;
        // A local flag, distinct from the field first, set after a merged block is drawn so the
        // column loop jumps to the merge's last column.
        boolean first = false;
        for (; row <= lastRow; row++) {
            if (sheet.isRowHide(row)) {
                continue;
            }
            int height = (int) (sheet.getRowHeight(row) * this.vertScale);
            if (height == 0) {
                continue;
            }
            // Finds a cell to the left whose text overflows into the row. If its span ends before
            // the previous start, drawing starts at the previous start column.
            int startCol1 = SheetLayoutUtil.findOverflowLimit(sheet, libSet, null, row, firstColumn, this.endCol + 1, -1);
            if (startCol1 != -1) {
                if (tableRender == null)
                    tableRender = new ETableCellRenderer(MainTool.getContext());
                CellModel entireCell = sheet.getEntireCell(row, startCol1);
                long span = SheetLayoutUtil.calcCellSpan(sheet, libSet, entireCell, null, startCol1, row,
                        b, tableRender, isHorFill);
                int ea = (int) span;
                ea--;
                if (ea < 0 || ea < startx) {
                    startCol1 = startx;
                }
            } else {
                startCol1 = startx;
            }
            // Likewise on the right: if the overflow from the right starts beyond the previous
            // end, drawing ends at the previous end column.
            int endCol1 = SheetLayoutUtil.findOverflowLimit(sheet, libSet, null, row, lastColumn, this.endCol + 1, 1);
            if (endCol1 != -1) {
                if (tableRender == null)
                    tableRender = new ETableCellRenderer(MainTool.getContext());
                CellModel entireCell = sheet.getEntireCell(row, endCol1);
                long span = SheetLayoutUtil.calcCellSpan(sheet, libSet, entireCell, null, endCol1, row,
                        b, tableRender, isHorFill);
                int fa = (int) (span >> 32);
                fa++;
                if (fa < 0 || fa > endx) {
                    endCol1 = endx;
                }
            } else {
                endCol1 = endx;
            }
            // Position of the first drawn cell relative to the range origin; later positions
            // advance from it.
            Rectangle2D.Float rect1 = getCellRect(this.startRow, this.startCol, row, startCol1);
            for (int col1 = startCol1; col1 <= endCol1; col1++) {

                if (sheet.isColumnHide(col1)) {
                    continue;
                }
                float width = sheet.getColumnWidth(col1) * this.horiScale;
                if (width == 0) {
                    continue;
                }
                rect1.width = width;
                int startCol2 = -1;
                int startColumn = -1;
                int fa = -1;
                // In preview the display start column may sit inside text that overflows from an
                // earlier column; startColumn and fa then keep that span's right and left limits.
                if (preview) {
                    if (col1 == dispStartCol) {
                        startCol2 = SheetLayoutUtil.findOverflowLimit(sheet, libSet, null, row, col1, -1, -1);
                        if (startCol2 >= 0 && startCol2 < col1) {
                            CellModel entireCell = sheet.getEntireCell(row, startCol2);
                            if (tableRender == null)
                                tableRender = new ETableCellRenderer(MainTool.getContext());
                            long span = SheetLayoutUtil.calcCellSpan(sheet, libSet, entireCell, null, startCol2, row,
                                    sheet.getDisplayFormulas(spreadsheetID), tableRender, isHorFill);
                            startColumn = (int) span;
                            fa = (int) (span >> 32);
                        }
                    }
                }
                // col2 is the overflow source in this row at or after col1, or -1. Its span limits
                // decide how the next stretch of columns is split.
                int col2 = SheetLayoutUtil.findOverflowLimit(sheet, libSet, null, row, col1 - 1, -1, 1);
                int cellCol = col2;
                if (cellCol == -1) {
                    cellCol = col1;
                }
                CellModel entireCell = sheet.getEntireCell(row, cellCol);
                if (tableRender == null)
                    tableRender = new ETableCellRenderer(MainTool.getContext());
                long span = SheetLayoutUtil.calcCellSpan(sheet, libSet, entireCell, null, cellCol, row,
                        sheet.getDisplayFormulas(spreadsheetID), tableRender, isHorFill);
                int fa1 = (int) (span >> 32);
                int ea1 = (int) span;
                // The special path runs when preview overflow reaches past col1, or when an
                // overflow source exists whose span begins before the row's end column.
                if (startColumn > col1 || (col2 != -1 && fa1 < endCol1 && (preview
                        || col2 <= endCol1))) {
                    int mergeMaxColumn = col1;
                    if (mranges != null && mranges.length > 0) {
                        // Merges are searched from the last to the first, and only the one holding
                        // col2 is handled; cells before it are drawn first, and rect1 then skips
                        // the merge's width.
                        for (int i = mranges.length - 1; i >= 0; i--) {
                            if (mranges[i].contains(row, col2)) {
                                int sc = getMergeMinColumn(mranges[i]); //列合并起始列
                                mergeMaxColumn = getMergeMaxColumn(mranges[i]); // 列合并结束列
                                int sr = getMergeMinRow(mranges[i]);    // 行合并起始行
                                int er = getMergeMaxRow(mranges[i]);    // 行合并结束行
                                rect1 = printCells(g, row, col1, col2 - 1, rect1, true, true, mranges, paintingRanges, paint);
                                rect1.x = rect1.x + getCellsWidth(col2, mergeMaxColumn);

                                // A merge already drawn by an earlier row only gets its bottom,
                                // right and top edge lines here.
                                if (mranges[i].getPainted()) { //列合并，行合并只绘制右边线和下边线
                                    // 绘制下方边线和右边线
                                    if (mergeMaxColumn == this.endCol || mergeMaxColumn == this.repeatEndColumn) {
                                        Rectangle2D.Float bottomRightRect = getCellRect(this.startRow, this.startCol,
                                                row, mergeMaxColumn);
                                        bottomRightRect.x = bottomRightRect.x - this.first.x;
                                        bottomRightRect.y = bottomRightRect.y - this.first.y;
                                        border.setEnabled(false);
                                        float x1 = transRToL(bottomRightRect.x, bottomRightRect.width);
                                        Object oldClip = GraphicsUtil.c(g);
                                        Rectangle rc = g.getClipBounds();
                                        int outGap = 3;
                                        GraphicsUtil.e(g, rc.x - outGap, rc.y - outGap, rc.width + 2 * outGap,
                                                rc.height + 2 * outGap);
                                        this.border.drawCellBorders(g, this.sheet, row, mergeMaxColumn,
                                                x1, bottomRightRect.y, bottomRightRect.width, bottomRightRect.height,
                                                mranges, paintingRanges, true, false, false, paint,
                                                colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                        border.setEnabled(true);
                                        GraphicsUtil.restore(g, oldClip);
                                    }
                                    // The edge rectangle starts no earlier than the display start
                                    // column, and on the last range or title row its width runs to
                                    // the current drawing position.
                                    if (sc < dispStartCol) {
                                        sc = dispStartCol;// 设置为显示起始列
                                    }
                                    rect = getCellRect(this.startRow, this.startCol, row, sc);
                                    if (row == this.endRow && this.endRow == er
                                            || row == this.repeatEndRow && this.repeatEndRow == er) {
                                        rect.width = rect1.x - rect.x; // 设置下边线的长度
                                    }
                                    rect.x = rect.x - this.first.x;
                                    rect.y = rect.y - this.first.y;
                                    // 绘制上方边线
                                    border.setEnabled(false);
                                    float x = transRToL(rect.x, rect.width);
                                    Rectangle r = g.getClipBounds();
                                    Object oldClip = GraphicsUtil.c(g);
                                    int outGap = 3;
                                    GraphicsUtil.e(g, r.x - outGap, r.y - outGap, r.width + 2 * outGap,
                                            r.height + 2 * outGap);
                                    border.drawCellBorders(g, this.sheet, row, sc,
                                            x, rect.y, rect.width, rect.height, mranges, paintingRanges, true,
                                            false, false, paint,
                                            colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                    border.setEnabled(true);
                                    GraphicsUtil.restore(g, oldClip);
                                    first = true;
                                    break;
                                }

                                //设置合并单元格绘制标记
                                mranges[i].setPainted(true);

                                // First sight of the merge: the content is drawn once from its
                                // top-left source cell, over the merge's full visible width and
                                // height.
                                CellModel sourceMStart = sheet.getEntireCell(mranges[i].getStartRow(), mranges[i].getStartColumn());
                                // 当前矩形
                                rect = getCellRect(this.startRow, this.startCol, sr, sc);
                                float width1 = rect.width;
                                float height1 = rect.height;
                                rect.width = getCellsWidth(sc, mergeMaxColumn);
                                rect.height = getCellsHeight(sr, er);
                                printCell(g, sourceMStart, rect, mranges[i].getStartRow(), mranges[i].getStartColumn(),
                                        true, (Rectangle2D.Float) rect.clone(), mranges);
                                rect.x = rect.x - this.first.x;
                                rect.y = rect.y - this.first.y;
                                float x = transRToL(rect.x, rect.width);
                                Object clip = GraphicsUtil.c(g);
                                Rectangle rr = g.getClipBounds();
                                int outGap = 3;
                                GraphicsUtil.e(g, rr.x - outGap, rr.y - outGap, rr.width + 2 * outGap,
                                        rr.height + 2 * outGap);
                                // Borders follow in a fixed order: the corner, then the top line
                                // of each covered column, and the right and bottom lines when the
                                // merge ends at the range edge.
                                border.drawTopCornerBorderAt(g, sheet, sr, sc, x, rect.y, rect.width,
                                        rect.height, paint, 0);
                                border.setEnabled(false);
                                // 画上边界线
                                if (sr == row) {
                                    rect.width = width1;
                                    rect.height = height1;
                                    x = transRToL(rect.x, rect.width);
                                    border.drawCellBorders(g, this.sheet, row, sc, x, rect.y, rect.width,
                                            rect.height, mranges, paintingRanges, true, true, false, paint,
                                            colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                    // 画剩余矩形上边线
                                    for (int j = sc + 1; j <= mergeMaxColumn; j++) {
                                        rect = getCellRect(this.startRow, this.startCol, row, j);
                                        if (j == this.endCol && this.endCol == mergeMaxColumn) {
                                            rect.height = getCellsHeight(sr, er);
                                        }
                                        rect.x = rect.x - this.first.x;
                                        rect.y = rect.y - this.first.y;
                                        x = transRToL(rect.x, rect.width);
                                        border.drawCellBorders(g, this.sheet, row, j, x, rect.y, rect.width,
                                                rect.height, mranges, paintingRanges, false, true, false, paint,
                                                colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                    }
                                    // 最后一个矩形的
                                    if (er == this.endRow && mergeMaxColumn == this.endCol) {
                                        rect = getCellRect(this.startRow, this.startCol, er, mergeMaxColumn);
                                        rect.x = rect.x - this.first.x;
                                        rect.y = rect.y - this.first.y;
                                        x = transRToL(rect.x, rect.width);
                                        border.drawCellBorders(g, this.sheet, er, mergeMaxColumn,
                                                x, rect.y, rect.width,
                                                rect.height, mranges, paintingRanges, false, false, false, paint,
                                                colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                    }
                                } else { // 其他起始行，首矩形画左右边界线和下面的边界线
                                    // Merge seen from a later row: the first column gets side
                                    // lines, and the remaining columns get bottom lines when the
                                    // merge ends in this row.
                                    rect = getCellRect(this.startRow, this.startCol, row, sc);
                                    rect.x = rect.x - this.first.x;
                                    rect.y = rect.y - this.first.y;
                                    x = transRToL(rect.x, rect.width);
                                    border.drawCellBorders(g, this.sheet, row, sc, x, rect.y, rect.width,
                                            rect.height, mranges, paintingRanges, true, false, false, paint,
                                            colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                    //下面并行
                                    if (er == row) {
                                        for (int j = sc + 1; j <= mergeMaxColumn; j++) {
                                            rect = getCellRect(this.startRow, this.startCol, row, j);
                                            //保证下面并行
                                            rect.x = rect.x - this.first.x;
                                            rect.y = rect.y - this.first.y;
                                            x = transRToL(rect.x, rect.width);
                                            border.drawCellBorders(g, this.sheet, row, j, x, rect.y, rect.width,
                                                    rect.height, mranges, paintingRanges, false, true, false, paint,
                                                    colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                        }
                                    }
                                    if (mergeMaxColumn == this.endCol && this.endCol == mergeMaxColumn) {
                                        rect = getCellRect(this.startRow, this.startCol, row, mergeMaxColumn);//画右边界线
                                        rect.x = rect.x - this.first.x;
                                        rect.y = rect.y - this.first.y;
                                        x = transRToL(rect.x, rect.width);
                                        border.drawCellBorders(g, this.sheet, row, mergeMaxColumn,
                                                x, rect.y, rect.width,
                                                rect.height, mranges, paintingRanges, true, false, false, paint,
                                                colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                                    }
                                }
                                border.setEnabled(true);
                                GraphicsUtil.restore(g, clip);
                                // 完成后设置已绘制标记
                                first = true;
                                break;
                            }
                        }
                    }
                    // A merge was drawn, so col1 jumps to its last column; the loop's increment
                    // then moves to the first column after it.
                    if (first) {
                        first = false;
                        col1 = mergeMaxColumn;
                        continue;
                    }
                    boolean isfirst = true;
                    // No overflow source after col1. Any preview span before the display start is
                    // drawn in three parts, the overflowing cell is printed over them, and the
                    // span is recorded.
                    if (col2 == -1) { // 无数据单元格
                        if (startColumn > mergeMaxColumn) {
                            Rectangle2D.Float rect2 = printCells(g, row, mergeMaxColumn, startColumn - 2, rect1, false, false, mranges, paintingRanges, paint);
                            int lastCol = startColumn - 1;
                            printCells(g, row, startColumn, endCol1,
                                    printCells(g, row, lastCol, lastCol, rect2, false, true, mranges, paintingRanges, paint),
                                    true, true, mranges, paintingRanges, paint);
                            CellModel entirecell = sheet.getEntireCell(row, startCol2);
                            int fromCol = fa + 1;
                            Rectangle2D.Float rt = getCellRect(this.startRow, this.startCol, row, fromCol);
                            Rectangle2D.Float irect = (Rectangle2D.Float) rt.getBounds2D();
                            rt.width = getCellsWidth(fromCol, lastCol);
                            printCell(g, entirecell, rt, row, startCol2, false, irect, mranges);
                            float x = transRToL(rect.x, rect.width);
                            Object oldClip = GraphicsUtil.c(g);
                            Rectangle r = g.getClipBounds();
                            int outGap = 3;
                            GraphicsUtil.e(g, r.x - outGap, r.y - outGap, r.width + 2 * outGap,
                                    r.height + 2 * outGap);
                            border.drawCellBorders(g, this.sheet, row, startCol2,
                                    x, rect.y, rect.width, rect.height, mranges, paintingRanges, true, true, false, paint,
                                    colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                            GraphicsUtil.restore(g, oldClip);
                        }
                        int temp = fa + 1;
                        int temp2 = startColumn - 1;
                        if (temp2 >= startCol2 + 1) {
                            if (temp < temp2) {
                                BasicRange r = new BasicRange(row, temp, row, temp2);
                                paintingRanges.add(r);
                            }
                        } else {
                            if (temp < startCol2) {
                                BasicRange r = new BasicRange(row, temp, row, startCol2);
                                paintingRanges.add(r);
                            }
                        }
                        break;
                    } else { // 有数据单元格
                        // Overflow source found: its span is recorded first, the columns before it
                        // are drawn with grid flags that depend on where the span starts, and then
                        // the source text is printed over the whole span.
                        CellModel entirecell = sheet.getEntireCell(row, col2);
                        int temp = fa1 + 1;
                        BasicRange r;
                        int temp2 = ea1 - 1;
                        if (temp < temp2) {
                            r = new BasicRange(row, temp, row, temp2);
                            paintingRanges.add(r);
                        }
                        if (temp < col2) {
                            r = new BasicRange(row, temp, row, col2);
                            paintingRanges.add(r);
                        }
                        // Columns up to the span start draw their grids normally, the first
                        // covered column keeps only part of its grid, and the rest are drawn
                        // without grids under the text.
                        if (fa1 >= mergeMaxColumn) {
                            rect1 = printCells(g, row, mergeMaxColumn, fa1, rect1, true, true, mranges, paintingRanges, paint);
                            int temp1 = col2 - 1;
                            if (temp <= temp1) {
                                rect1 = printCells(g, row, temp, temp, rect1, true, false, mranges, paintingRanges, paint);
                                isfirst = false;
                            }
                            rect1 = printCells(g, row, fa1 + 2, temp1, rect1, false, false, mranges, paintingRanges, paint);
                        } else {
                            if (temp == mergeMaxColumn) {
                                rect1 = printCells(g, row, mergeMaxColumn, col2 - 1, rect1, true, false, mranges, paintingRanges, paint);
                            } else {
                                rect1 = printCells(g, row, mergeMaxColumn, col2 - 1, rect1, false, false, mranges, paintingRanges, paint);
                            }
                            if (fa1 != col2 - 1) {
                                isfirst = false;
                            }
                        }
                        rect.x = rect1.x;
                        rect.y = rect1.y;
                        rect.height = rect1.height;
                        rect.width = sheet.getColumnWidth(col2) * horiScale;
                        // Covered columns after the source are drawn without grids, and the span's
                        // last column closes the run.
                        int nextCol = col2 + 1;
                        if (temp2 >= nextCol) {
                            rect1.x += rect.width;
                        }
                        rect1 = printCells(g, row, nextCol, ea1 - 2, rect1, false, false, mranges, paintingRanges, paint);
                        float cellsWidth;
                        boolean endsAtCell;
                        if (temp2 >= nextCol) {
                            rect1 = printCells(g, row, temp2, temp2, rect1, true, true, mranges, paintingRanges, paint);
                            cellsWidth = getCellsWidth(temp, temp2);
                            rect1.width = cellsWidth;
                            endsAtCell = false;
                        } else {
                            cellsWidth = getCellsWidth(temp, col2 - 1);
                            rect1.width = sheet.getColumnWidth(col2) * horiScale + cellsWidth;
                            endsAtCell = true;
                        }
                        // rect1 moves back by the covered width so the overflowing text starts at
                        // the span's first column.
                        rect1.x = rect1.x - cellsWidth;
                        printCell(g, entirecell, rect1, row, col2, endsAtCell, (Rectangle2D.Float) rect.clone(), mranges);
                        rect.x = rect.x - this.first.x;
                        rect.y = rect.y - this.first.y;
                        if (col2 <= endCol1) {
                            // 预览时宽度不超过页面宽度
                            if (rect.width > pageWidth && preview) {
                                rect.width = pageWidth;
                            }
                            float x = transRToL(rect.x, rect.width);
                            Object oldClip = GraphicsUtil.c(g);
                            Rectangle rc = g.getClipBounds();
                            int outGap = 3;
                            GraphicsUtil.e(g, rc.x - outGap, rc.y - outGap, rc.width + 2 * outGap,
                                    rc.height + 2 * outGap);
                            border.drawCellBorders(g, this.sheet, row, col2, x, rect.y, rect.width,
                                    rect.height, mranges, paintingRanges, isfirst, true, false, paint,
                                    colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                            GraphicsUtil.restore(g, oldClip);
                        }
                        // Moves past the span; in preview, text that overflows before the display
                        // start is printed again over its part of the row.
                        rect1.x = rect1.x + rect1.width;
                        if (startColumn > mergeMaxColumn) {
                            entirecell = sheet.getEntireCell(row, startCol2);
                            int fromCol = fa + 1;
                            Rectangle2D.Float rt = getCellRect(this.startRow, this.startCol, row, fromCol);
                            Rectangle2D.Float irect = (Rectangle2D.Float) rt.getBounds2D();
                            rt.width = getCellsWidth(fromCol, startColumn - 1);
                            printCell(g, entirecell, rt, row, startCol2, false, irect, mranges);
                            float x = transRToL(rect.x, rect.width);
                            Object oldClip = GraphicsUtil.c(g);
                            Rectangle rc = g.getClipBounds();
                            int outGap = 3;
                            GraphicsUtil.e(g, rc.x - outGap, rc.y - outGap, rc.width + 2 * outGap,
                                    rc.height + 2 * outGap);
                            border.drawCellBorders(g, this.sheet, row, startCol2,
                                    x, rect.y, rect.width, rect.height, mranges, paintingRanges, isfirst, true, false, paint,
                                    colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
                            GraphicsUtil.restore(g, oldClip);
                        }
                        // 跳过已绘制的溢出区域
                        col1 = temp2;
                    }
                    // After an overflow the loop continues from col1 = temp2, the column after the
                    // span.
                    continue;
                }
                // No overflow or merge in the rest of the row, so the remaining columns are drawn
                // in one pass and the row ends.
                printCells(g, row, col1, endCol1, rect1, true, true, mranges, paintingRanges, paint);
                break;
            }
            // This row's start and end columns become the limits against which the next row's
            // overflow is tested.
            startx = startCol1;
            endx = endCol1;
        }
        // Clears the painted flags so that the next call starts fresh.
        if (mranges != null && mranges.length > 0) {
            for (int k = mranges.length - 1; mranges != null && k >= 0; k--) {
                mranges[k].setPainted(false);
            }
        }
    }

	/**
	 * Draws up to three title regions: the corner where repeat rows and columns meet, the repeat
	 * rows above the body and the repeat columns beside it. For each it sets first so the title
	 * cells land in the right place, clips to the region, sets the border context and calls
	 * printCells.
	 */
	private void printRepeat(Graphics2D g, Shape r) {
		float startColX = isRToL ? alloc.x : alloc.x + rowWidth, startRowY = alloc.y
				+ columnHeight;

		// Regions start at the outer edge of the border area, so title borders line up with the
		// body's.
		startColX -= lbw;
		startRowY -= tbh;

		if (repeatStartRow != -1 && repeatStartColumn != -1
				&& repeatStartRow < startRow && repeatStartColumn < startCol) {
			Object cs = com.android.java.awt.GraphicsUtil.c(g);

			// The corner title cell is measured from the body start, giving a negative offset that
			// places it before the body.
			first = getCellRect(startRow, startCol, repeatStartRow,
					repeatStartColumn);
			first.x -= allocRealX + (preview ? 0 : lbw);
			first.y -= allocRealY + (preview ? 0 : tbh);
			if (hasHeader) {
				first.x -= rowWidth;
				first.y -= columnHeight;
			}

			// In right-to-left layout the corner strip is mirrored as a whole, and x2 adds its
			// width back to the mirrored start.
			if (isRToL) {
				float x1, x2;
				x1 = transRToL(alloc.x + rowWidth - lbw,
						lbw + rrbw
								+ repeatColumnsWidth);
				x2 = transRToL(alloc.x + rowWidth - lbw,
						lbw + rrbw
								+ repeatColumnsWidth)
						+ repeatColumnsWidth + lbw
						+ rrbw;
				g.clipRect((int) x1, (int) startRowY, (int) x2 - (int) x1,
						(int) (startRowY + repeatRowsHeight
								+ tbh + rbbh)
								- (int) startRowY);
			} else {

				g.clipRect(
						(int) startColX,
						(int) startRowY,
						(int) (startColX + repeatColumnsWidth
								+ lbw + rrbw)
								- (int) startColX, (int) (startRowY
								+ repeatRowsHeight
								+ tbh + rbbh)
								- (int) startRowY);
			}

			border.setContext(repeatStartRow, repeatStartColumn,
					repeatEndRow, repeatEndColumn,
					hasGridColor ? gridColor : Color.black, sheet, null);
			printCells(g, repeatStartRow, repeatEndRow, repeatStartColumn,
					repeatEndColumn, repeatStartColumn, g.getClip());

			if (preview && !isRangeObject && mediator != null
					&& mediator.isHasAutoShape()) {
				Rectangle2D.Float r_1 = getCellRect(0, 0, repeatStartRow,
						repeatStartColumn);
				printShapes(g, r_1, repeatStartRow, repeatStartColumn,
						repeatEndRow, repeatEndColumn, true);

			}

			com.android.java.awt.GraphicsUtil.restore(g, cs);
		}

		if (repeatStartRow != -1 && repeatStartRow < startRow) {
			Object cs = com.android.java.awt.GraphicsUtil.c(g);

			// Repeat rows span the body columns. With repeat columns also present, the origin
			// moves left so the rows sit right of the title columns.
			first = getCellRect(startRow, startCol, repeatStartRow, startCol);
			first.x -= allocRealX + (preview ? 0 : lbw);
			first.y -= allocRealY + (preview ? 0 : tbh);

			if (repeatStartColumn != -1 && repeatStartColumn < startCol) {
				first.x -= repeatColumnsWidth;
			}

			if (hasHeader) {
				first.x -= rowWidth;
				first.y -= columnHeight;
			}

			// The clip width is clipWidth less the title columns in right-to-left layout, and
			// starts after them otherwise.
			if (isRToL) {
				g.clipRect(
						(int) startColX,
						(int) startRowY,
						(int) (startColX + clipWidth - repeatColumnsWidth)
								- (int) startColX,
						(int) (startRowY + repeatRowsHeight
								+ tbh + rbbh)
								- (int) startRowY);
			} else {
				g.clipRect((int) (startColX + repeatColumnsWidth),
						(int) startRowY,
						(int) (startColX + repeatColumnsWidth + clipWidth)
								- (int) (startColX + repeatColumnsWidth),
						(int) (startRowY + repeatRowsHeight
								+ tbh + rbbh)
								- (int) startRowY);
			}

			border.setContext(repeatStartRow, startCol, repeatEndRow, endCol,
					hasGridColor ? gridColor : Color.black, sheet, null);
			printCells(g, repeatStartRow, repeatEndRow, startCol, endCol,
					startCol, g.getClip());

			if (preview && !isRangeObject && mediator != null
					&& mediator.isHasAutoShape()) {
				Rectangle2D.Float r_1 = getCellRect(0, 0, repeatStartRow, startCol);
				printShapes(g, r_1, repeatStartRow, startCol, repeatEndRow,
						endCol, true);

			}

			com.android.java.awt.GraphicsUtil.restore(g, cs);
		}

		if (repeatStartColumn != -1 && repeatStartColumn < startCol) {
			Object cs = com.android.java.awt.GraphicsUtil.c(g);


			// Repeat columns span the body rows, below any repeat rows.
			first = getCellRect(startRow, startCol, startRow, repeatStartColumn);
			first.x -= allocRealX + (preview ? 0 : lbw);
			first.y -= allocRealY + (preview ? 0 : tbh);

			if (repeatStartRow != -1 && repeatStartRow < startRow) {
				first.y -= repeatRowsHeight;
			}

			if (hasHeader) {
				first.x -= rowWidth;
				first.y -= columnHeight;
			}

			if (isRToL) {
				float x1, x2;
				x1 = transRToL(alloc.x + rowWidth - lbw,
						lbw + rrbw
								+ repeatColumnsWidth);
				x2 = transRToL(alloc.x + rowWidth - lbw,
						lbw + rrbw
								+ repeatColumnsWidth)
						+ repeatColumnsWidth + lbw
						+ rrbw;
				// The clip starts below the repeat rows and runs for clipHeight.
				g.clipRect((int) x1, (int) (startRowY + repeatRowsHeight),
						(int) x2 - (int) x1,
						(int) (startRowY + repeatRowsHeight
								+ clipHeight)
								- (int) (startRowY + repeatRowsHeight));
			} else {
				g.clipRect(
						(int) startColX,
						(int) (startRowY + repeatRowsHeight),
						(int) (startColX + repeatColumnsWidth
								+ lbw + rrbw)
								- (int) startColX,
						(int) (startRowY + repeatRowsHeight
								+ clipHeight)
								- (int) (startRowY + repeatRowsHeight));
			}

			border.setContext(startRow, repeatStartColumn, endRow,
					repeatEndColumn, hasGridColor ? gridColor : Color.black,
					sheet, null);
			printCells(g, startRow, endRow, repeatStartColumn, repeatEndColumn,
					repeatStartColumn, g.getClip());

			if (preview && !isRangeObject && mediator != null
					&& mediator.isHasAutoShape()) {
				Rectangle2D.Float r_1 = getCellRect(0, 0, startRow,
						repeatStartColumn);
				printShapes(g, r_1, startRow, repeatStartColumn, endCol,
						repeatEndColumn, true);

			}

			com.android.java.awt.GraphicsUtil.restore(g, cs);
		}
	}

	private void printShapes(Graphics2D g, Rectangle2D.Float bounds,
			int startRow, int startCol, int endRow, int endCol, boolean sort) {
	}

	/**
	 * Draws the bottom grid line of a cell, and its right line when changed is true. The right
	 * line is dropped when the cell to the right starts a merge whose first cell has a fill that
	 * produces a paint, since that fill would cover it.
	 */
	private void printGrids(Graphics2D g, Rectangle2D.Float realCell,
			BasicRange[] ranges, int endRow, int endColumn, boolean changed){
		// Grid colour is chosen once and kept: black outside camera mode; in camera mode shadow
		// colour when light grey matches the highlight text, black in busy monochrome reports, and
		// light grey otherwise.
		if (gridColor == null) {
			gridColor = (isCamera ? (Color.lightGray.getRGB() == Theme.highlightText
					.getRGB()) ? Theme.shadowColor : (UndoHelper.isBusy() && sheet
					.getReportInfo().isMonochrome()) ? Color.black : Color.lightGray
					: Color.black);
		}

		Color c = g.getColor();

		g.setColor(colorMode == SheetUtils.defaultIndex ? Color.black
				: gridColor);

		if (changed) {
			BasicRange range = null;

			// Looks for a merge that contains the cell just to the right of this one.
			if (ranges != null) {
				int len=ranges.length;
				for(int j=0;j<len;j++){
					if(ranges[j]!=null&&ranges[j].contains(endRow, endColumn + 1)){
						range = ranges[j];
						break;
					}
				}
			}

			if (range != null) {
				int row = range.getStartRow(), col = range.getStartColumn();
				DCellAttr attr = border.getCellAttr(sheet, row, col);

				changed = !hasBK(attr, row, col);

				if (!changed) {
					float cx = realCell.x, cy = realCell.y, cwidth = realCell.width, cheight = realCell.height;
					// The rectangle grows by one pixel to the left and top while the fill paint is
					// requested, then gets back its original frame.
					realCell.setFrame(cx - 1, cy - 1, cwidth + 1, cheight + 1);
					boolean isT = PGRenderUtils.isGeneratingThumbnail();
					PGRenderUtils.setSelectionVisible(
							 false);

					changed = ((EditDispatcher) libSet)
							.getFontCacheObject(attr.fillIndex).getPaintWithBounds(
									sheet.getBook().getParent().getSharedAttrLib(),
									268435479,
									attr.fillIndex, realCell) == null;

					PGRenderUtils.setSelectionVisible(isT);

					realCell.setFrame(cx, cy, cwidth, cheight);
				}
			}
		}

		// Lines sit on the last pixel row and column of the cell, and each x is mirrored with
		// width 1 for right-to-left layout.
		int y = (int) (realCell.y - 1 + realCell.height);

		g.drawLine((int) transRToL(realCell.x, 1), y, (int) transRToL(
				realCell.x - 1 + realCell.width, 1), y);

		if (changed) {
			g.drawLine((int) transRToL(realCell.x - 1 + realCell.width, 1),
					(int) realCell.y,
					(int) transRToL(realCell.x - 1 + realCell.width, 1),
					(int) (realCell.y - 1 + realCell.height));
		}

		g.setColor(c);
	}

	
	/**
	 * Mirrors an x inside alloc for right-to-left layout: the result is 2*alloc.x + alloc.width -
	 * x - width. With alloc at 10 and width 100, a 30-wide span at 20 maps to 70. Outside
	 * right-to-left layout it returns x unchanged.
	 */
	private float transRToL(float x, float width) {
        if (isRToL)
        {
            x = alloc.x + alloc.width - x - width + alloc.x;
        }
        return x;
    }

	
	/**
	 * 若本类，实现了TableRender接口，则需要释放的方法。
	 */
	@Override
	public void dispose() {
		// Drops references and disposes owned renderers and shape views. The static linkRangeStack
		// is cleared as well, which affects every instance.
		thisSheet=null;
		sheet=null;
		book=null;
		libSet=null;
		border=null;
		if(tableRender!=null){
			tableRender.dispose();
			tableRender=null;
		}
		if (mediatorComponent != null) {
			mediatorComponent.dispose();
			mediatorComponent = null;
		}
		if (mediator != null) {
			mediator.dispose();
			mediator = null;
		}
		if (linkRangeStack != null) {
			linkRangeStack.clear();
			linkRangeStack = null;
		}
		alloc = null;
		first = null;
		container=null;
	}

	protected void firePropertyChange(String arg0, Object arg1, Object arg2) {
	}

	public void firePropertyChange(String arg0, boolean arg1, boolean arg2) {
	}

	public void firePropertyChange(String arg0, int arg1, int arg2) {
	}

	/**
	 * In-cell entry point: unwraps the cell value and, for a LinkRangeModel, configures this
	 * renderer from the link and returns itself. Any other value, a null sheet or value, or a
	 * missing source sheet gives null.
	 */
	@Override
	public View getTableCellRendererComponent(Object sheetObj, Worksheet sheet,
			Object value, DCellAttr cellAttr, int row, int column,
			int spreadsheetId, int x, int y, int width, int height,
			int colorMode) {
		if (sheet == null ||value==null)
			return null;
		Object obj = ((CellModel) value).getCellValue();
		if(obj instanceof CaptionValue)
			obj = ((CaptionValue)obj).getValue();
		if (obj instanceof SheetFormula) {
			SheetFormula fObj = (SheetFormula) obj;
			// A formula is evaluated first, so that its current value can be tested for a link.
			FormulaCalculator.evaluateCellValue(fObj, sheet, row, column);
			obj = fObj.getValue();
		}
		if (!(obj instanceof LinkRangeModel))
			return null;
		LinkRangeModel linkRangeValue = (LinkRangeModel) obj;
		this.linkRangeValue = this.paintRangeValue = linkRangeValue;
		this.linkFlag = linkRangeValue.getLinkFlag();
		this.sourceBookName = linkRangeValue.getBookName();
		this.sourceSheetID = linkRangeValue.getSheetID();
		this.thisSheet = sheet;
		// The host sheet is stored, and the source sheet is looked up by the link's book name and
		// sheet id.
		this.sheet = getSheet(sourceBookName, sourceSheetID);

		if (this.sheet == null) {
			return null;
		}

		spreadsheetID = spreadsheetId;

		isInCell = true;
		this.activeRow = row;
		this.activeColumn = column;

		// The in-cell path never draws repeated titles, grid outlines or headers, whatever the
		// previous configuration was.
		repeatStartRow = -1;
		repeatStartColumn = -1;

		hasLine = false;
		hasHeader = false;

		rowWidth = 0;
		columnHeight = 0;

		// Without a pending setZoom, the host sheet's zoom and the smaller of its row and column
		// zooms set the scale. Otherwise the stored zoom is combined with each axis zoom
		// separately.
		if (!changeZoom) {
			this.zoom = thisSheet.getZoomPercent(spreadsheetId);

			float scale = zoom * Math.min(thisSheet.getRowZoom(), thisSheet.getColumnZoom());

			if (linkRangeValue.isBoth()) {
				this.horiScale = scale * linkRangeValue.getBothScale();
				this.vertScale = this.horiScale;
			} else {
				this.horiScale = scale * linkRangeValue.getHoriScale();
				this.vertScale = scale * linkRangeValue.getVertScale();
			}

		} else {

			if (linkRangeValue.isBoth()) {
				horiScale = zoom * linkRangeValue.getBothScale()
						* thisSheet.getColumnZoom();
				vertScale = zoom * linkRangeValue.getBothScale()
						* thisSheet.getRowZoom();
			} else {
				horiScale = zoom * linkRangeValue.getHoriScale()
						* thisSheet.getColumnZoom();
				vertScale = zoom * linkRangeValue.getVertScale()
						* thisSheet.getRowZoom();
			}
		}
		// Range and whole sizes are asked from the link at the final scales, before rotation swaps
		// them.
		realRangeWidth = linkRangeValue.getRangeWidth(horiScale);
		realRangeHeight = linkRangeValue.getRangeHeight(vertScale);

		alloc = new Rectangle2D.Float( linkRangeValue.getLeftMargin(),
                                                    linkRangeValue.getTopMargin(), linkRangeValue.getWholeWidth(horiScale), linkRangeValue
						.getWholeHeight(vertScale) );
		
		rotation = linkRangeValue.getRotation();

		// Quarter turns swap the scales, and the allocation is capped by the host cell with width
		// and height exchanged.
		if (rotation == 1 || rotation == 3) {
			float tmp = horiScale;
			horiScale = vertScale;
			vertScale = tmp;

			if (alloc.width > height)
				alloc.width = height;
			if (alloc.height > width)
				alloc.height = width;
		} else {

			if (alloc.width > width)
				alloc.width = width;
			if (alloc.height > height)
				alloc.height = height;
		}
		// The graphic scale is applied after the cap, so it also affects cellZoom below.
		horiScale *= gScaleX;
		vertScale *= gScaleY;
		if (changeZoom) {
			cellZoom = Math.min(horiScale / thisSheet.getColumnZoom(),
					vertScale / thisSheet.getRowZoom());
		} else {
			float min = Math.min(thisSheet.getRowZoom(), thisSheet
					.getColumnZoom());
			cellZoom = Math.min(horiScale / min, vertScale / min);
		}
		// The host cell is drawn from its own origin, so realX and realY are 0 and the real size
		// is the cell size.
		realX = 0;
		realY = 0;
		realWidth = width;
		realHeight = height;
		this.isFitToCell = linkRangeValue.isFitToCell();
		this.isDisplay = linkRangeValue.isDisplay();
		this.vertAlign = linkRangeValue.getVerticalAlign();
		this.horiAlign = linkRangeValue.getHorizontalAlign();

		startRow = linkRangeValue.getStartRow();
		startCol = linkRangeValue.getStartColumn();
		endRow = linkRangeValue.getEndRow();
		endCol = linkRangeValue.getEndColumn();

		// Runs after the range bounds are set, so that first starts as the size of the range's
		// first cell.
		this.createMediatorComponent();
		first = getCellRect(startRow, startCol, startRow, startCol);
		// map extended color modes back to their base value
		this.colorMode = (colorMode >= 4 && colorMode < 7) ? colorMode
				- 4
				: colorMode >= 7 ? colorMode
						- 7 : colorMode;
		// Runs after the colour mode mapping, so an incoming mode of 6 becomes 2 and hasGridColor
		// is switched off.
		hasGridColor = (gridColor = thisSheet.getGridlineColor(spreadsheetId)) != null
				&& this.colorMode != 2;

		return this;
	}

	public Thread getcurrentThread() {
		return currWriter;
	}

	/**
	 * Any image progress schedules a redraw of the whole view; the return value becomes false once
	 * a flag in 0xa0 is set, which stops further updates.
	 */
	@Override
	public boolean imageUpdate(Image arg0, int arg1, int arg2, int arg3,
			int arg4, int arg5) {
		invalidate(0, 0, this.getWidth(), this.getHeight());
		return (arg1 & 0xa0) == 0;
	}

	@Override
	public void invalidate() {
	}

	@Override
	public boolean isOpaque() {
		return true;
	}

	public boolean isPreview() {
		return preview;
	}

	public boolean isRangeObject() {
		return isRangeObject;
	}

	public boolean isPrint() {
		return isPrint;
	}

    /**
     * Main drawing routine. It draws a red cross when there is no source, a chart for chart
     * sheets, an icon when display is off, and otherwise the body, titles, headers and outline. It
     * ends by clearing the one-shot preview and zoom flags and resetting the transform.
     */
    public void paint(Graphics2D g2d) {
        if (g2d == null) return;

        // The cross covers the middle half of the allocation on both axes.
        if (sheet == null || linkFlag == -1) {
            // No usable source: mark the area with a red cross.
            Color color = g2d.getColor();
            g2d.setColor(Color.red);
            g2d.drawLine((int) (realX + realWidth / 4), (int) (realY + realHeight / 4), (int) (realX + realWidth * 3 / 4), (int) (realY + realHeight * 3 / 4));
            g2d.drawLine((int) (realX + realWidth * 3 / 4), (int) (realY + realHeight / 4), (int) (realX + realWidth / 4), (int) (realY + realHeight * 3 / 4));
            g2d.setColor(color);
            return;
        }

        float clipX, clipY, x, y;
        // Chart sheets draw through a print chart bounded by the clip size and inset by five
        // scaled pixels, at least one.
        if (sheet.getSheetChartFlag()) {
            if (container == null) return;
            ApplicationChart chart = (ApplicationChart) book.getIApplicationChart(sheet.getID());
            if (chart == null) return;

            prepareData(alloc);
            if (preview || previewPicture) {
                clipWidth = realRangeWidth + rowWidth + lbw + rbw + 4;
                clipHeight = realRangeHeight + columnHeight + tbh + bbh + 4;
                if (!(clipWidth >= pageWidth)) clipWidth = pageWidth;
                if (!(clipHeight >= pageHeight)) clipHeight = pageHeight;
            } else {
                clipWidth = alloc.width;
                // The four-pixel padding is added only while the value is below Integer.MAX_VALUE.
                if (clipWidth < Integer.MAX_VALUE) {
                	clipWidth += 4;
                }
                clipHeight = alloc.height;
                if (clipHeight < Integer.MAX_VALUE) {
                		clipHeight += 4;
                }
            }
            VChart vChart = chart.createPrintVChart(book.getDoorsSheet(sheet.getID()));
            vChart.setIsSheetChart(true);
            vChart.setPringChart(true);
            vChart.setViewChart(chart.getVChart());

            DoorsUnitUtil dpu = sheet.getReportInfo();

            int chartX = (int) (previewPicture ? alloc.x : dpu.getLeftMargin() * horiScale);
            int chartY = (int) (previewPicture ? alloc.y : dpu.getTopMargin() * vertScale);
            int d = (int) (5 * horiScale);
            if (d <= 1) {
                d = 1;
            }

            vChart.setWidthScale(zoom * gScaleX);
            vChart.setHeightScale(zoom * gScaleY);
            vChart.setBounds(chartX + d, chartY + d, (int) (clipWidth - 2 * d), (int) (clipHeight - 2 * d));
            if ((preview || previewPicture) && !isRangeObject && mediator != null && mediator.isHasAutoShape()) {
                Rectangle2D.Float allow;
                if (preview) {
                    allow = getCellRect(0, 0, startRow, startCol);
                } else {
                    allow = new Rectangle2D.Float(vChart.getBounds().x, vChart.getBounds().y, sheet.getRowHeight(startRow), sheet.getColumnWidth(startCol));
                }
                printShapes(g2d, allow, startRow, startCol, endRow, endCol, false);
            }
            preview = false;
            previewPicture = false;
            changeZoom = false;
            return;
        }

        AffineTransform at = g2d.getTransform();
        // Read on every paint from the source sheet, so transRToL follows the sheet's current
        // direction.
        isRToL = sheet.getRightToLeftForTable();

        // On the in-cell path the host cell's own fill is drawn under the range first.
        if (thisSheet != null && activeRow != -1) {
            DCellAttr attr = thisSheet.getBook().getViewPaintAttribtue(thisSheet, activeRow, activeColumn, true);
            if (attr != null) {
                drawBackground(g2d, attr, (Rectangle2D.Float) alloc.getBounds2D(), false);
            }
        }

        // Display off, or a range whose four bounds are all -1, draws an icon with a title
        // instead. The view size is used, falling back to the range size, with width and height
        // swapped for quarter turns.
        if (!isDisplay || (this.startRow == -1 && this.endRow == -1 && this.startCol == -1 && this.endCol == -1)) {
            int width = this.getWidth();
            int height = this.getHeight();
            if (width == 0) {
                width = (int) realRangeWidth;
                height = (int) realRangeHeight;
            }
            int h, w;
            if (this.rotation == 1 || this.rotation == 3) {
                h = width;
                w = height;
            } else {
                h = height;
                w = width;
            }

            BufferedImage img = colorMode != 0 ? emo.commonpg.PGRenderUtils.drawShadow(null, null) : null;
            String text = isDisplay ? "源区域地址已有改变" : IconStrings.iconTitle;
            drawCellImage(g2d, img, text, (int) realX, (int) realY, w, h, zoom * gScaleX, zoom * gScaleY);
            g2d.setTransform(at);
            changeZoom = false;
            return;
        }

        AffineTransform oldAF = g2d.getTransform();
        Object savecs = GraphicsUtil.c(g2d);
        // prepareData must run before the visibility test, because it sets the margins, leftX and
        // topY that getVisualRowColumn reads.
        prepareData(alloc);
        getVisualRowColumn(this.startRow, this.startCol, this.endRow, this.endCol, g2d.getClipBounds(), sheet);

        if (visual[0] != -1) {
            // The link is pushed only after the recursion check passes; the pop near the end of
            // paint removes it.
            if (linkRangeValue != null) {
                // A linked range that is already being painted would recurse forever.
                if (linkRangeStack != null && linkRangeStack.contains(linkRangeValue)) {
                    return;
                }
                if (linkRangeStack == null) {
                    linkRangeStack = new Stack<LinkRangeModel>();
                }
                linkRangeStack.push(linkRangeValue);
            }

            // The clip covers the range, headers and borders, each border scaled by the graphic
            // scale. In preview it is capped at the page size plus borders.
            if (preview && !paste && !isRangeObject) {
                clipX = alloc.x - lbw * gScaleX;
                clipY = alloc.y - tbh * gScaleY;

                clipWidth = realRangeWidth + lbw * gScaleX + rbw * gScaleX + rowWidth;
                clipHeight = realRangeHeight + tbh * gScaleY + bbh * gScaleY + columnHeight;
                if (!(clipWidth < pageWidth)) {
                    clipWidth = pageWidth + lbw * gScaleX + rbw * gScaleX;
                }
                if (!(clipHeight < pageHeight)) {
                    clipHeight = pageHeight + tbh * gScaleY + bbh * gScaleY;
                }

            } else if (isInCell) {
                // On the in-cell path alloc includes the link's margins, and they are removed to
                // find the clip origin. The border sides map to screen sides according to the
                // rotation.
                int top = linkRangeValue != null ? linkRangeValue.getTopMargin() : 0;
                int left = linkRangeValue != null ? linkRangeValue.getLeftMargin() : 0;
                x = alloc.x - left;
                y = alloc.y - top;
                switch (rotation) {
                    case 1: {
                        clipX = horiAlign != 0 ? -(y - left) - lbw * gScaleX : y + left - lbw * gScaleX;
                        clipY = x + top - bbh * gScaleY;
                        clipHeight = alloc.width + tbh * gScaleY + bbh * gScaleY;
                        clipWidth = alloc.height + lbw * gScaleX + rbw * gScaleX;
                        break;
                    }
                    case 2: {
                        clipX = horiAlign != 0 ? -(x - left) - rbw * gScaleX : x + left - rbw * gScaleX;
                        clipY = vertAlign != 0 ? -(y - top) - bbh * gScaleY : y + top - bbh * gScaleY;
                        clipWidth = alloc.width + lbw * gScaleX + rbw * gScaleX;
                        clipHeight = alloc.height + tbh * gScaleY + bbh * gScaleY;
                        break;
                    }
                    case 3: {
                        clipX = y + left - rbw * gScaleX;
                        clipY = vertAlign != 0 ? -(x - top) - tbh * gScaleY : x + top - tbh * gScaleY;
                        clipHeight = alloc.width + lbw * gScaleY + rbw * gScaleY;
                        clipWidth = alloc.height + tbh * gScaleX + bbh * gScaleX;
                        break;
                    }
                    default: {
                        clipX = x + left - lbw * gScaleX;
                        clipY = y + top - tbh * gScaleY;
                        clipWidth = alloc.width + lbw * gScaleX + rbw * gScaleX;
                        clipHeight = alloc.height + tbh * gScaleY + bbh * gScaleY;
                        break;
                    }
                }
            } else {
                switch (rotation) {
                    case 1: {
                        clipX = alloc.x - bbh * gScaleX;
                        clipY = alloc.y - lbw * gScaleY;
                        clipHeight = alloc.width + tbh * gScaleY + bbh * gScaleY;
                        clipWidth = alloc.height + lbw * gScaleX + rbw * gScaleX;
                        break;
                    }
                    case 2: {
                        clipX = alloc.x - rbw * gScaleX;
                        clipY = alloc.y - bbh * gScaleY;
                        clipWidth = alloc.width + lbw * gScaleX + rbw * gScaleX;
                        clipHeight = alloc.height + tbh * gScaleY + bbh * gScaleY;
                        break;
                    }
                    case 3: {
                        clipX = alloc.x - tbh * gScaleX;
                        clipY = alloc.y - rbw * gScaleY;
                        clipHeight = alloc.width + lbw * gScaleY + rbw * gScaleY;
                        clipWidth = alloc.height + tbh * gScaleX + bbh * gScaleX;
                        break;
                    }
                    default: {
                        clipX = alloc.x - lbw * gScaleX;
                        clipY = alloc.y - tbh * gScaleY;
                        clipWidth = alloc.width + lbw * gScaleX + rbw * gScaleX;
                        clipHeight = alloc.height + tbh * gScaleY + bbh * gScaleY;
                        break;
                    }
                }
            }
            int clipX0 = (int) clipX;
            int clipY0 = (int) clipY;
            // The clip size comes from truncated end minus truncated start, so rounding does not
            // shrink it.
            int clipWidth0 = (int) (clipX + clipWidth) - clipX0;
            int clipHeight0 = (int) (clipY + clipHeight) - clipY0;

            g2d.clipRect(clipX0, clipY0, clipWidth0, clipHeight0);

            // Headers get a clip one pixel smaller and are drawn with the default sheet font
            // scaled by the smaller scale. The body clip then starts past the headers.
            if (hasHeader) {
                g2d.clipRect(clipX0, clipY0, ((int) (clipX + clipWidth - 1)) - clipX0, ((int) (clipY + clipHeight - 1)) - clipY0);
                DCellAttr defAttr = book.getDefAttr();
                Font currentFont = defAttr != null ? defAttr.asiafont : FontDefaults.sheetFont;
                currentFont = FontUtil.scaleFont(currentFont, Math.min(horiScale, vertScale));

                FontMetrics currentFontMetrics = FontUtil.getFontMetrics(currentFont);

                if (isRToL) {
                    clipWidth = clipWidth - rowWidth;
                } else {
                    clipX = clipX + rowWidth;
                }
                clipY = clipY + columnHeight;
                g2d.setFont(currentFont);
                Stroke prestroke = g2d.getStroke();
                paintColumnHeader(g2d, this.startCol, this.endCol, currentFontMetrics);
                paintRowHeader(g2d, this.startRow, this.endRow, currentFontMetrics);
                paintCorner(g2d);
                g2d.setStroke(prestroke);

                clipX0 = (int) (clipX);
                clipY0 = (int) (clipY);
                clipWidth0 = (int) (clipX + clipWidth) - clipX0;
                clipHeight0 = (int) (clipY + clipHeight) - clipY0;
                g2d.clipRect(clipX0, clipY0, clipWidth0, clipHeight0);
            }

            // first is computed after the headers are drawn and before the body, so that cell
            // rectangles map into the body area.
            calculateFirstCellXY();
            Shape currentClip = g2d.getClip();

            // The body clip starts after the repeat columns and below the repeat rows, grown by
            // the range's own top and left borders when titles exist.
            if (isRToL) {
                clipWidth = clipWidth - repeatColumnsWidth;
            } else {
                clipX = clipX + repeatColumnsWidth;
            }
            if (rtbh > 0 && repeatStartRow != -1) {
                clipY -= rtbh * gScaleY;
                clipHeight += rtbh * gScaleY;
            }
            if (rlbw > 0 && repeatStartColumn != -1) {
                clipX -= rlbw * gScaleX;
                clipWidth += rlbw * gScaleX;
            }

            clipX0 = (int) (clipX);
            clipY0 = (int) (clipY + repeatRowsHeight);
            clipWidth0 = (int) (clipX + clipWidth) - clipX0;
            clipHeight0 = (int) (clipY + repeatRowsHeight + clipHeight) - clipY0;
            g2d.clipRect(clipX0, clipY0, clipWidth0, clipHeight0);
            border.setContext(this.startRow, this.startCol, this.endRow, this.endCol, hasGridColor ? gridColor : Color.black, sheet, null);
            // The body is drawn under the rotation around the pivot from prepareData.
            g2d.rotate(this.rotateTheta, this.rotateX, this.rotateY);

            Object save = GraphicsUtil.c(g2d);
            Shape cellClip = g2d.getClip();

            // Only the visible window is printed, with the range's start column as the display
            // start column.
            printCells(g2d, this.visual[0], this.visual[1], this.visual[2], this.visual[3], this.startCol, cellClip);

            Worksheet thisSheetLocal = this.sheet;
            border.setZoomX(horiScale);
            border.setZoomY(vertScale);
            // Conditional format overlays are drawn only when RangeOps reports sharing active for
            // the book, starting after the headers and titles.
            if (RangeOps.isSharingActive(book)) {
            	AffineTransform nat = null;

            	// Mirror the border drawing for right-to-left sheets.
            	if(isRToL){
            		nat = g2d.getTransform();
    				g2d.translate(alloc.width, 0);
    				g2d.scale(-1, 1);
            	}
            	border.drawConditionalFormats(thisSheetLocal, g2d, spreadsheetID, this.startRow, this.startCol, this.endRow, this.endCol, (int) (alloc.x + rowWidth + repeatColumnsWidth), (int) (alloc.y + columnHeight + repeatRowsHeight), true, 0);
            	if(isRToL){
    				g2d.setTransform(nat);
            	}
            }
            // The titles are drawn with the clip stored before the body clip, so they are not cut
            // off by the body clip.
            GraphicsUtil.d(g2d, currentClip);

            printRepeat(g2d, currentClip);
            GraphicsUtil.restore(g2d, save);
        }

        // Shapes are drawn only when the range holds some and the mode is camera, or preview or
        // picture preview of a non-range object.
        if (mediator != null && mediator.isHasAutoShape() && CellGeometry.hasShapeInRange(this.sheet, this.startRow, this.endRow, this.startCol, this.endCol, isCamera) && 
        		(isCamera || (!isRangeObject && (preview || previewPicture)))) {
            printShapes(g2d, getCellRect(0, 0, startRow, startCol), startRow, startCol, endRow, endCol, false);
        }

        if (visual[0] != -1) {
            if (hasHeader || hasLine) {
                // The outline clip grows by one pixel beyond the border area, so the frame line is
                // not cut off.
                GraphicsUtil.e(g2d, (int) (alloc.x - lbw - 1), (int) (alloc.y - tbh - 1), ((int) (alloc.x - lbw + clipWidth)) - ((int) (alloc.x - lbw)) + 1, ((int) (alloc.y - tbh + clipHeight)) - ((int) (alloc.y - tbh)) + 1);
                if (!UndoHelper.isChartMode()) drawOutLines(g2d);
            }
            g2d.setTransform(oldAF);
        }
        GraphicsUtil.restore(g2d, savecs);
        // Preview flags apply to one paint only.
        preview = false;
        previewPicture = false;

        if (linkRangeStack != null && !linkRangeStack.empty()) {
            linkRangeStack.pop();
        }
        changeZoom = false;

        g2d.setTransform(at);
    }

    public void paint(Graphics2D g, Rectangle clip) {

        paint(g);
    }

    public void repaint(long tm, int x, int y, int width, int height) {
    }

    /**
     * Must be called before setRangeModel, because that method multiplies the scales by these
     * factors.
     */
    public void setGraphicScale(double scaleXParent, double scaleYParent) {
        this.gScaleX = (float) scaleXParent;
        this.gScaleY = (float) scaleYParent;
    }

    public void setIsLinkRange(boolean isLinkRange) {
        this.isLinkRange = isLinkRange;
    }

    /**
     * Sets the allocation and the book. setRangeModel moves alloc further, so this call must come
     * first; pageWidth and pageHeight come from the host sheet's report with two pixels added.
     */
    public void setPaintAlloc(float x, float y, float width, float height, SpreadsheetBook book, Worksheet thisSheet) {
        this.book = book;
        libSet = book.getLibSet();
        alloc = new Rectangle2D.Float(x, y, width, height);
        realX = x;
        realY = y;
        realWidth = width;
        realHeight = height;

        DoorsUnitUtil su = thisSheet.getReportInfo();
        pageWidth = (float) (su.getPageWidth() + 2);
        pageHeight = (float) (su.getPageHeight() + 2);
    }

    public void setPaste(boolean paste) {
        this.paste = paste;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setPreviewPicture(boolean previewPicture) {
        this.previewPicture = previewPicture;
    }

    public void setPrint(boolean isPrint) {
        this.isPrint = isPrint;
    }

    /**
     * Standalone configuration. It resolves the source sheet, view id, bounds, scales, title rows
     * and columns, header sizes and grid colour, and moves alloc by the link's margins. It returns
     * early without changes to bounds when the source sheet cannot be found.
     */
    public void setRangeModel(Worksheet sheet, LinkRangeModel rangeValue, int colorMode) {
        if (rangeValue == null) return;

        String source = rangeValue.getBookName();
        // An empty book name means the source is in the host sheet's own book.
        sourceBookName = (source != null && source.length() >= 1 ? rangeValue.getAbsoluteBookName() : sheet.getBook().getBookName());
        sourceSheetID = rangeValue.getSheetID();

        if ((this.sheet = getSheet(sourceBookName, sourceSheetID)) == null) {
            return;
        }
        isInCell = false;
        paintRangeValue = rangeValue;
        // A preview range is never a range object; otherwise it is one when the editor has no
        // solid object, and keeps its previous value when it has one.
        isRangeObject = rangeValue.isPreviewRange() ? false
                : ((ShapeEditor) rangeValue).getSolidObject() == null ? true : isRangeObject;

        // Setting zoom 1 also raises changeZoom, so this paint keeps that zoom.
        setZoom(1.0f);
        linkFlag = rangeValue.getLinkFlag();

        thisSheet = null;

        // The active view id is used when it is below 0x71A81 or equals the source sheet.
        // Otherwise the loop walks the views from last to first and keeps the first entry, in
        // array order, that differs from the active id.
        int activeViewID = book.getActiveViewID();
        if (activeViewID < 0x71A81
                || activeViewID == sourceSheetID) {
            spreadsheetID = activeViewID;
        } else {
            SheetSetting[] css = (SheetSetting[]) book.getBookViewModel();
            int i = css.length;
            do {
                i--;
                if (i < 0) {
                    break;
                }
                int viewID = css[i].getSheetId();
                if (activeViewID != viewID) {
                    spreadsheetID = viewID;
                }
            } while (true);

        }
        byte typeID = SheetUtils.getNumberType(sourceSheetID);
        byte typeIDView = SheetUtils.getNumberType(spreadsheetID);

        // When the number types of the source and view ids differ, type 0 forces view 0 and type
        // 10 uses the source sheet id.
        if (typeID != typeIDView) {
            if (typeID == 0) {
                spreadsheetID = 0;
            } else if (typeID == 10) {
                spreadsheetID = sourceSheetID;
            }
        }
        rotation = rangeValue.getRotation();
        vertAlign = rangeValue.getVerticalAlign();
        horiAlign = rangeValue.getHorizontalAlign();

        startRow = rangeValue.getStartRow();
        startCol = rangeValue.getStartColumn();
        endRow = rangeValue.getEndRow();
        endCol = rangeValue.getEndColumn();

        isFitToCell = rangeValue.isFitToCell();
        hasLine = rangeValue.hasGrid();
        isCamera = rangeValue.isCamera();
        hasHeader = rangeValue.hasHeader();
        isDisplay = rangeValue.isDisplay();

        // A single-cell range is grown to cover every merge that contains it, so a linked merged
        // cell draws whole.
        if (startRow == endRow && startCol == endCol) {
            BasicRange[] ma = SheetUtils.getIntersectingMerges(sheet, startRow, startCol, endRow, endCol);
            if (ma != null && ma.length > 0) {
                for (int i = ma.length - 1; i >= 0; i--) {
                    for (int r = startRow; r <= endRow; r++) {
                        for (int c = startCol; c <= endCol; c++) {
                            if (ma[i].contains(r, c)) {
                                int temp = ma[i].getStartRow();
                                if (temp < startRow) {
                                    startRow = temp;
                                }
                                temp = ma[i].getEndRow();
                                if (temp > endRow) {
                                    endRow = temp;
                                }
                                temp = ma[i].getStartColumn();
                                if (temp < startCol) {
                                    startCol = temp;
                                }
                                temp = ma[i].getEndColumn();
                                if (temp > endCol) {
                                    endCol = temp;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Trailing hidden rows and columns are dropped, but never below index 0.
        while (sheet.isRowHide(endRow)) {
            if (this.endRow <= 0) break;

            this.endRow--;
        }
        while (sheet.isColumnHide(endCol)) {
            if (endCol <= 0) break;

            endCol--;
        }

        // Rotation swaps the scales before the graphic scale is applied, matching the in-cell
        // path.
        if (rangeValue.isBoth()) {
            vertScale = horiScale = rangeValue.getBothScale();
        } else {
            horiScale = rangeValue.getHoriScale();
            vertScale = rangeValue.getVertScale();
        }

        if (rotation == 1 || rotation == 3) {
            float temp = horiScale;
            horiScale = vertScale;
            vertScale = temp;
        }

        horiScale *= gScaleX;
        vertScale *= gScaleY;

        repeatStartRow = rangeValue.getRepeatStartRow();
        repeatEndRow = rangeValue.getRepeatEndRow();
        repeatStartColumn = rangeValue.getRepeatStartColumn();
        repeatEndColumn = rangeValue.getRepeatEndColumn();
        repeatRowsHeight = 0;
        repeatColumnsWidth = 0;

        if (repeatStartColumn >= 0) {
            int sc = startCol;
            // Repeat columns are cut to end before the range starts.
            if (sc > repeatStartColumn) {
                repeatEndColumn = sc - 1 < repeatEndColumn ? sc - 1 : repeatEndColumn;
            }

            // For a range of at most two columns, the repeat columns are trimmed to those that fit
            // within the page width less the row header, measured at the print scale.
            if (sc != repeatStartColumn) {
                if (endCol - sc <= 1 && repeatStartColumn < endCol) {
                    DoorsUnitUtil ps = sheet.getReportInfo();
                    float zoom = ps.getScale() / 100f;
                    int x = (int) ps.getPageWidth();
                    float availableLength = hasHeader ? (int) (x - CellGeometry.getRowHeaderWidthF(sheet, endRow, zoom))
                            : x;

                    int index = repeatStartColumn;
                    while (repeatColumnsWidth <= availableLength && index <= repeatEndColumn) {
                        repeatColumnsWidth += (sheet.isColumnHide(index)) ? 0 : (sheet.getColumnWidth(index) * zoom);
                        if (repeatColumnsWidth >= availableLength) break;
                        index++;
                    }
                    repeatEndColumn = index - 1;
                }

            }

            // When the titles precede the range, their width is measured again at horiScale up to
            // row 0xffff, replacing the page-fit measurement.
            if (startCol > repeatStartColumn) {
                int x = sheet.getMaxRow();

                x = (x > 0xffff) ? 0xffff : x;

                repeatColumnsWidth = CellGeometry.sumColumnWidths(sheet, 0, repeatStartColumn, x, repeatEndColumn, horiScale);
            }
        }

        if (repeatStartRow >= 0) {
            int sr = startRow;
            if (sr > repeatStartRow) {
                repeatEndRow = sr - 1 < repeatEndRow ? sr - 1 : repeatEndRow;
            }
            if (sr != repeatStartRow) {
                // For a range of at most two rows, the repeat rows are trimmed to those that fit
                // within the page height less one header row at the print scale.
                if (endRow - sr <= 1 && repeatStartRow < endRow) {
                    DoorsUnitUtil rs = sheet.getBook().getParent().getDocumentInfo().getSheet(sheet.getID()).getReportInfo();
                    float zoom = rs.getScale() / 100f;
                    int y = (int) rs.getPageHeight();

                    float availableLength = (float) y;
                    if (hasHeader) {
                        columnHeight = CellGeometry.getScaledDefaultRowHeight(sheet, zoom);
                        availableLength = (int) (y - columnHeight);
                    }

                    int index = repeatStartRow;
                    while (repeatRowsHeight <= availableLength && index <= repeatEndRow) {
                        repeatRowsHeight += (sheet.isRowHide(index)) ? 0 : (sheet.getRowHeight(index) * zoom);
                        if (repeatRowsHeight >= availableLength) break;
                        index++;
                    }
                    repeatEndRow = index - 1;
                }
            }
            // When the title rows precede the range, their height is measured again at vertScale
            // across columns up to 0x3fff.
            if (startRow > repeatStartRow) {
                int hori = sheet.getMaxColumn();

                hori = (hori > 0x3fff) ? 0x3fff : hori;

                repeatRowsHeight = CellGeometry.sumRowHeights(sheet, repeatStartRow, 0, repeatEndRow, hori, vertScale);
            }
        }

        alloc.x += rangeValue.getLeftMargin() * horiScale;
        alloc.y += rangeValue.getTopMargin() * vertScale;
        // A picture preview keeps the allocated width less one pixel; otherwise the link's whole
        // width at the current scale is used.
        alloc.width = previewPicture ? alloc.width - 1 : rangeValue.getWholeWidth(horiScale);
        alloc.height = rangeValue.getWholeHeight(vertScale);

        // The range size includes the titles, so the frame, clip and fit calculations cover them
        // too.
        realRangeWidth = rangeValue.getRangeWidth(horiScale) + repeatColumnsWidth;
        realRangeHeight = rangeValue.getRangeHeight(vertScale) + repeatRowsHeight;

        rowWidth = hasHeader ? CellGeometry.getRowHeaderWidthF(sheet, endRow, horiScale) : 0;
        columnHeight = hasHeader ? CellGeometry.getScaledDefaultRowHeight(sheet, vertScale) : 0;

        gridColor = sheet.getGridlineColor(spreadsheetID);
        // In default colour mode no grid colour applies even when the sheet has one.
        hasGridColor = gridColor != null && colorMode != emo.commonkit.SheetUtils.defaultIndex;
        
        this.colorMode = colorMode;
        // Must run after the source sheet and preview flags are known, because the shape
        // controller depends on both.
        createMediatorComponent();
    }

    public void setRangeObject(boolean isRangeObject) {
        this.isRangeObject = isRangeObject;
    }

    /**
     * Also marks the zoom as explicit, so the next in-cell configuration keeps it; paint clears
     * the mark.
     */
    @Override
    public void setZoom(float zoom) {
        this.zoom = zoom;
        changeZoom = true;
    }

    protected void validateTree() {
    }

    public void validate() {
    }

    public void update(Graphics g) {
    }

    /**
     * 锁定写,记录当前写线程
     */
    public final void writeLock() {
        // Records the calling thread as the writer; getcurrentThread returns it until writeUnlock
        // clears it.
        currWriter = Thread.currentThread();
    }

    /**
     * 解锁写
     */
    public final void writeUnlock() {
        currWriter = null;
    }
}

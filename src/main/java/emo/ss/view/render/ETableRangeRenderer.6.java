package emo.ss.view.render;
import android.view.View;
import android.view.ViewGroup;

import com.android.java.awt.Color;
import com.android.java.awt.Image;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.m;
import com.android.java.awt.i;
import com.android.java.awt.image.ImageObserver;
import emo.commonkit.UndoHelper;
import emo.commonkit.SheetUtils;
import emo.commonkit.caption.CaptionValue;
import emo.commonobj.DCellAttr;
import emo.commonpg.PGRenderUtils;
import emo.doors.BasicRange;
import emo.ebeans.Theme;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.TableRenderer;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.plugins.shape.SheetShapeView;
import emo.spreadsheet.CellAttrManager;
import app.calc.function.FormulaCalculator;

import java.io.Serializable;
import java.util.Stack;

public class ETableRangeRenderer extends View implements TableRenderer,
		Serializable, ImageObserver {

	private int linkFlag;

	private LinkRangeModel paintRangeValue;
	// 用来保存当前渲染的超链接对象

	private Worksheet thisSheet;

	private CellAttrSource libSet;

	private m.b_2 alloc;

	private m.b_2 first;

	private float allocRealX, allocRealY;

	private SpreadsheetBook book;// 超链接源图的BOOK

	private Worksheet sheet;// 超链接源图的Sheet

	private String sourceBookName;// 给予deal图片的类获得源图的存放地址及map中的键值

	private int sourceSheetID;// 给予deal图片的类获得源图的存放sheet

	private CellBorderRenderer border = new CellBorderRenderer(true);

	private SheetShapeView mediatorComponent;

	private SheetShapeController mediator;

	private boolean preview, isPrint;

	private boolean isRangeObject;

	private boolean changeZoom;

	private int rotation;

	private boolean isInCell;

	private int spreadsheetID;

	private boolean hasLine;

	private boolean hasHeader;

	private float rowWidth;

	private float columnHeight;

	private int startRow;

	private int endRow;

	private int startCol;

	private int endCol;

	private float horiScale = 1.0f;

	private float vertScale = 1.0f;

	private float gScaleX = 1.0f;// 全局缩放处理

	private float gScaleY = 1.0f;// 全局缩放处理

	private float cellZoom;

	private int lbw;

	private int tbh;

	private int rrbw;

	private int rbbh;

	private float clipWidth;

	private float clipHeight;

	private float repeatRowsHeight;

	private int repeatStartRow;

	private int repeatEndRow;

	private float repeatColumnsWidth;

	private int repeatStartColumn;

	private int repeatEndColumn;

	private float realWidth;

	private float realHeight;

	private float realRangeWidth;

	private float realRangeHeight;

	private float realX,realY;

	private boolean isFitToCell;// 判断超链接的是否要求超链接大小与单元格大小一样

	private boolean isDisplay = true;// 错误单元格

	private int vertAlign;// 超链接显示的位置

	private int horiAlign;

	private float zoom = 1.0f;

	private ETableCellRenderer tableRender;

	private Color gridColor;

	private boolean hasGridColor;

	private int colorMode;

	private boolean isCamera;

	private boolean isRToL;

	private Thread currWriter;

	/**
	 * 使被链接的图片可以再次被链接到其他图片
	 */
	LinkRangeModel linkRangeValue;

	/**
	 * Shared by all instances, not owned by one renderer.
	 */
	static Stack<LinkRangeModel> linkRangeStack;

	private ViewGroup container;

	/**
	 * -1 until getTableCellRendererComponent records the cell being rendered.
	 */
	private int activeRow = -1;

	private int activeColumn = -1;

	/**
	 * Draws up to three regions in order: the corner where repeated rows and columns cross, the
	 * repeated rows, then the repeated columns. Each region is drawn only when its repeat start is
	 * set and lies before the range start.
	 */
	private void printRepeat(i g, Shape r) {
		float startColX = isRToL ? alloc.a : alloc.a + rowWidth, startRowY = alloc.b
				+ columnHeight;

		// Moving back by the left and top border widths lets each clip include the border lines
		// around the repeated cells.
		startColX -= lbw;
		startRowY -= tbh;

		if (repeatStartRow != -1 && repeatStartColumn != -1
				&& repeatStartRow < startRow && repeatStartColumn < startCol) {
			Object cs = com.android.java.awt.b_2.c(g);

			first = getCellRect(startRow, startCol, repeatStartRow,
					repeatStartColumn);
			// first is made relative to alloc's real origin. Outside preview the border offset is
			// also removed.
			first.a -= allocRealX + (preview ? 0 : lbw);
			first.b -= allocRealY + (preview ? 0 : tbh);
			if (hasHeader) {
				first.a -= rowWidth;
				first.b -= columnHeight;
			}

			if (isRToL) {
				float x1, x2;
				x1 = transRToL(alloc.a + rowWidth - lbw,
						lbw + rrbw
								+ repeatColumnsWidth);
				x2 = transRToL(alloc.a + rowWidth - lbw,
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
				m.b_2 r_1 = getCellRect(0, 0, repeatStartRow,
						repeatStartColumn);
				printShapes(g, r_1, repeatStartRow, repeatStartColumn,
						repeatEndRow, repeatEndColumn, true);

			}

			com.android.java.awt.b_2.a(g, cs);
		}

		if (repeatStartRow != -1 && repeatStartRow < startRow) {
			Object cs = com.android.java.awt.b_2.c(g);

			first = getCellRect(startRow, startCol, repeatStartRow, startCol);
			first.a -= allocRealX + (preview ? 0 : lbw);
			first.b -= allocRealY + (preview ? 0 : tbh);

			// When the corner region is also drawn, the repeated-row strip is shifted left past
			// the repeated columns.
			if (repeatStartColumn != -1 && repeatStartColumn < startCol) {
				first.a -= repeatColumnsWidth;
			}

			if (hasHeader) {
				first.a -= rowWidth;
				first.b -= columnHeight;
			}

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
				// The clip starts after the repeated columns so the row strip does not paint over
				// the corner.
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
				m.b_2 r_1 = getCellRect(0, 0, repeatStartRow, startCol);
				printShapes(g, r_1, repeatStartRow, startCol, repeatEndRow,
						endCol, true);

			}

			com.android.java.awt.b_2.a(g, cs);
		}

		if (repeatStartColumn != -1 && repeatStartColumn < startCol) {
			Object cs = com.android.java.awt.b_2.c(g);


			first = getCellRect(startRow, startCol, startRow, repeatStartColumn);
			first.a -= allocRealX + (preview ? 0 : lbw);
			first.b -= allocRealY + (preview ? 0 : tbh);

			// When the corner region is also drawn, the column strip is shifted up past the
			// repeated rows.
			if (repeatStartRow != -1 && repeatStartRow < startRow) {
				first.b -= repeatRowsHeight;
			}

			if (hasHeader) {
				first.a -= rowWidth;
				first.b -= columnHeight;
			}

			if (isRToL) {
				float x1, x2;
				x1 = transRToL(alloc.a + rowWidth - lbw,
						lbw + rrbw
								+ repeatColumnsWidth);
				x2 = transRToL(alloc.a + rowWidth - lbw,
						lbw + rrbw
								+ repeatColumnsWidth)
						+ repeatColumnsWidth + lbw
						+ rrbw;
				// The clip starts below the repeated rows so the column strip does not paint over
				// the corner.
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
				m.b_2 r_1 = getCellRect(0, 0, startRow,
						repeatStartColumn);
				printShapes(g, r_1, startRow, repeatStartColumn, endCol,
						repeatEndColumn, true);

			}

			com.android.java.awt.b_2.a(g, cs);
		}
	}

	private void printShapes(i g, m.b_2 bounds,
			int startRow, int startCol, int endRow, int endCol, boolean sort) {
	}

	/**
	 * Always draws the cell's bottom line. The right line is drawn only if changed is still true
	 * after the check below.
	 */
	private void printGrids(i g, m.b_2 realCell,
			BasicRange[] ranges, int endRow, int endColumn, boolean changed){
		// A missing colour is chosen once and kept for later calls.
		if (gridColor == null) {
			gridColor = (isCamera ? (Color.lightGray.getRGB() == Theme.highlightText
					.getRGB()) ? Theme.shadowColor : (UndoHelper.isBusy() && sheet
					.getReportInfo().isMonochrome()) ? Color.black : Color.lightGray
					: Color.black);
		}

		Color c = g.getColor();

		// The default colour mode always draws black grid lines.
		g.setColor(colorMode == SheetUtils.defaultIndex ? Color.black
				: gridColor);

		if (changed) {
			BasicRange range = null;

			if (ranges != null) {
				int len=ranges.length;
				for(int j=0;j<len;j++){
					// Looks for a range that contains the cell to the right of the given end cell.
					if(ranges[j]!=null&&ranges[j].contains(endRow, endColumn + 1)){
						range = ranges[j];
						break;
					}
				}
			}

			if (range != null) {
				int row = range.getStartRow(), col = range.getStartColumn();
				DCellAttr attr = border.getCellAttr(sheet, row, col);

				// changed stays true only when the range's first cell has no background and no
				// fill paint is found for it.
				changed = !hasBK(attr, row, col);

				if (!changed) {
					float cx = realCell.a, cy = realCell.b, cwidth = realCell.c, cheight = realCell.d;
					// The fill lookup gets bounds one pixel larger on each side, and the original
					// frame is put back afterwards.
					realCell.setFrame(cx - 1, cy - 1, cwidth + 1, cheight + 1);
					boolean isT = PGRenderUtils.isGeneratingThumbnail();
					PGRenderUtils.setSelectionVisible(
							 false);

					changed = ((CellAttrManager) libSet)
							.getFontCacheObject(attr.fillIndex).getPaintWithBounds(
									sheet.getBook().getParent().getSharedAttrLib(),
									268435479,
									attr.fillIndex, realCell) == null;

					PGRenderUtils.setSelectionVisible(isT);

					realCell.setFrame(cx, cy, cwidth, cheight);
				}
			}
		}

		// y is the last pixel row inside the cell: b + d - 1.
		int y = (int) (realCell.b - 1 + realCell.d);

		g.drawLine((int) transRToL(realCell.a, 1), y, (int) transRToL(
				realCell.a - 1 + realCell.c, 1), y);

		if (changed) {
			g.drawLine((int) transRToL(realCell.a - 1 + realCell.c, 1),
					(int) realCell.b,
					(int) transRToL(realCell.a - 1 + realCell.c, 1),
					(int) (realCell.b - 1 + realCell.d));
		}

		g.setColor(c);
	}
	
	/**
	 * In right-to-left mode this mirrors the span [x, x+width] inside alloc: x' = 2*alloc.a +
	 * alloc.c - x - width. With alloc.a=10, alloc.c=100, x=20, width=5 the result is 95, so the
	 * span [20,25] becomes [95,100]. In left-to-right mode x is returned unchanged.
	 */
	private float transRToL(float x, float width) {
        if (isRToL)
        {
            x = alloc.a + alloc.c - x - width + alloc.a;
        }
        return x;
    }
	
	/**
	 * 若本类，实现了TableRender接口，则需要释放的方法。
	 */
	@Override
	public void dispose() {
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
		// linkRangeStack is static, so clearing it here affects every instance.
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

	@Override
	public View getTableCellRendererComponent(Object sheetObj, Worksheet sheet,
			Object value, DCellAttr cellAttr, int row, int column,
			int spreadsheetId, int x, int y, int width, int height,
			int colorMode) {
		// Returns null when there is no sheet or value, when the value is not a link range after
		// unwrapping, or when the source sheet cannot be found.
		if (sheet == null ||value==null)
			return null;
		Object obj = ((CellModel) value).getCellValue();
		if(obj instanceof CaptionValue)
			obj = ((CaptionValue)obj).getValue();
		if (obj instanceof SheetFormula) {
			SheetFormula fObj = (SheetFormula) obj;
			// The formula is recalculated first so that its current result is what gets tested for
			// a link range.
			FormulaCalculator.calculate(fObj, sheet, row, column);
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
		// The link fields and thisSheet are already overwritten here, so a null return below
		// leaves them pointing at this call's link.
		this.sheet = getSheet(sourceBookName, sourceSheetID);

		if (this.sheet == null) {
			return null;
		}

		spreadsheetID = spreadsheetId;

		isInCell = true;
		this.activeRow = row;
		this.activeColumn = column;

		// -1 means there are no repeated rows or columns, which makes printRepeat skip every
		// region.
		repeatStartRow = -1;
		repeatStartColumn = -1;

		hasLine = false;
		hasHeader = false;

		rowWidth = 0;
		columnHeight = 0;

		// Without changeZoom, both axes start from the smaller of the row and column zoom. With
		// zoom 1.0, row zoom 0.8 and column zoom 1.2 that gives 0.8 for both. With changeZoom,
		// each axis uses its own zoom: 1.2 horizontally and 0.8 vertically.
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
		realRangeWidth = linkRangeValue.getRangeWidth(horiScale);
		realRangeHeight = linkRangeValue.getRangeHeight(vertScale);

		// alloc starts at the link's margins with the whole scaled size, and is then clamped to
		// the cell below.
		alloc = new m.b_2( linkRangeValue.getLeftMargin(),
                                                    linkRangeValue.getTopMargin(), linkRangeValue.getWholeWidth(horiScale), linkRangeValue
						.getWholeHeight(vertScale) );
		
		rotation = linkRangeValue.getRotation();

		// For rotation 1 or 3 the scales swap, and the drawn width is capped by the cell height
		// and the drawn height by the cell width.
		if (rotation == 1 || rotation == 3) {
			float tmp = horiScale;
			horiScale = vertScale;
			vertScale = tmp;

			if (alloc.c > height)
				alloc.c = height;
			if (alloc.d > width)
				alloc.d = width;
		} else {

			if (alloc.c > width)
				alloc.c = width;
			if (alloc.d > height)
				alloc.d = height;
		}
		// The global scale is applied after the swap, so gScaleX always multiplies the final
		// horizontal scale.
		horiScale *= gScaleX;
		vertScale *= gScaleY;
		// cellZoom divides the row and column zoom back out of the scales and keeps the smaller
		// axis.
		if (changeZoom) {
			cellZoom = Math.min(horiScale / thisSheet.getColumnZoom(),
					vertScale / thisSheet.getRowZoom());
		} else {
			float min = Math.min(thisSheet.getRowZoom(), thisSheet
					.getColumnZoom());
			cellZoom = Math.min(horiScale / min, vertScale / min);
		}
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

		this.createMediatorComponent();
		first = getCellRect(startRow, startCol, startRow, startCol);
		// map extended color modes back to their base value
		this.colorMode = (colorMode >= 4 && colorMode < 7) ? colorMode
				- 4
				: colorMode >= 7 ? colorMode
						- 7 : colorMode;
		// gridColor is replaced by the sheet's gridline colour on every call. hasGridColor is
		// false when there is no such colour or when the mapped colour mode is 2, which covers
		// inputs 2, 6 and 9.
		hasGridColor = (gridColor = thisSheet.getGridlineColor(spreadsheetId)) != null
				&& this.colorMode != 2;

		return this;
	}

	public Thread getcurrentThread() {
		return currWriter;
	}

	@Override
	public boolean imageUpdate(Image arg0, int arg1, int arg2, int arg3,
			int arg4, int arg5) {
		// The whole view is invalidated on every image update. The method returns true, asking for
		// more updates, only while none of the 0xa0 flag bits are set.
		invalidate(0, 0, this.getWidth(), this.getHeight());
		return (arg1 & 0xa0) == 0;
	}

	/**
	 * The no-argument form does nothing; imageUpdate uses the four-argument form instead.
	 */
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
}

/*
 * Draws the editing overlay of a pivot table on a sheet view: blue borders around its filter,
 * column, row and data areas, plus drag-and-drop hint text fitted into each empty area.
 * drawPivotBorders finds the pivot layout, turns each sheet range into a pixel rectangle, and
 * calls drawHint for every area that still has no fields. handleClick passes a click straight to
 * the pivot's row cache. drawHint changes the graphics colour and font, so the caller must set its
 * own colour again afterwards.
 */
package emo.ss.model.pivot.model;

import com.android.java.awt.Color;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Stroke;
import com.android.java.awt.geom.AffineTransform;

import emo.commonkit.ColorUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.GraphicsContext;
import emo.doors.BasicRange;
import emo.ebeans.Theme;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;
import emo.ss.model.render.ViewSessionManager;

public class PivotDrawUtil {
	public static void init(SheetView sheet) {
	}
	
	public static int handleClick(SheetView sheet, Graphics2D g2, Worksheet ws, int rx, int ry, int w, int h, float zoom, PivotCellLayout pivot) {
		return pivot.getRowCache().onMouseClick(g2, sheet, ws, rx, ry, w, h, zoom);
	}

	/**
	 * Scales the default theme font so the text fills at most 90% of the long side and all of the
	 * short side. Text is drawn turned 90 degrees when the rectangle is taller than it is wide.
	 * Leaves the font unchanged, but not the colour.
	 */
	private static void drawHint(Graphics2D g2, SheetView sheet, String text, Rectangle rectangle) {
		int w = rectangle.width;
		int h = rectangle.height;
		int padding = 2;
		Font f = Theme.defaultFont;
		FontMetrics fm = FontCache.getCmpstMetricsFor(f);
		float tw = fm.stringWidth(text) + padding;
		float th = fm.getHeight();
		float dx, dy;
		// For a tall rectangle the text runs along the height, so width and height swap roles.
		// Example: w=100, h=20, tw=50, th=10 gives dx=1.8, dy=2.0, and the smaller value, 1.8,
		// becomes the scale.
		if(w >= h) { dx = w * 0.9f / tw; dy = h * 1f / th; }
		else { dx = h * 0.9f / tw; dy = w * 1f / th; }
		float num = dx > dy 	? dy : dx;
		if(num != 1) {
			float size = f.getSize();
			// A font that would shrink to 2 points or less is unreadable, so the hint is skipped
			// before any graphics state changes.
			if(size * num > 2)
				f = f.deriveFont(size * num);
			else return;
			fm = FontCache.getCmpstMetricsFor(f);
			tw = fm.stringWidth(text);
			th = fm.getHeight();
		}
		Font tmp = g2.getFont();
		g2.setColor(ColorUtil.fromRgb(0x66, 0x66, 0x66));
		g2.setFont(f);
		if(w >= h) {
			AffineTransform old = g2.getTransform();
			int offsetX = rectangle.x;
			// In right-to-left layout the x position is mirrored against the view width, and the
			// view's transform then flips it back on screen.
			if(sheet.isRightToLeft()) {
				offsetX = sheet.getWidth() - rectangle.x - rectangle.width;
				old = g2.getTransform();
				g2.transform(sheet.getArabicTran());
			}
			//水平默认居中
			g2.drawString(text, offsetX + (w - tw) / 2, rectangle.y + (h - th) / 2 + fm.getAscent());
			if(sheet.isRightToLeft())
				g2.setTransform(old);
		} else {
			AffineTransform old = g2.getTransform();
			int offsetX = rectangle.x;
			if(sheet.isRightToLeft()) {
				offsetX = sheet.getWidth() - rectangle.x - rectangle.width;
				g2.transform(sheet.getArabicTran());
			}
			// Rotates by a quarter turn (pi/2) around the rectangle's centre, so the horizontal
			// centring below ends up vertical.
			g2.rotate(1.5707963267948966, w / 2 + offsetX, rectangle.y + h / 2);
			g2.drawString(text, offsetX + (w - tw) / 2, rectangle.y + (h - th) / 2 + fm.getAscent());
			g2.setTransform(old);
		}
		g2.setFont(tmp);
	}
	
	public static void drawPivotBorders(SheetView sheet, GraphicsContext g2d) {
		// Returns without drawing when the sheet has no pivot layout.
		PivotFunction function = (PivotFunction)sheet.getModel().getFunction(14);
		PivotCellLayout pivot = null; 
		if(function != null) {
			pivot = (PivotCellLayout) function.getLayout(sheet);
		}

		if(pivot == null){
			return;
		}

		//不可操作数据表则返回，不绘制边框和“请将...拖至此处”的提示
		if(ViewSessionManager.createView() == null ||
				!ViewSessionManager.isAvailable() ||
				!pivot.getDataModel().isShowAsTable())
			return;
		BasicRange filterRange = null;
		//1.找到过滤数据表范围
		filterRange = PivotTableUtils.getVisibleRangeOnSheet(pivot);

		//2.找到列数据表范围
		int regionViewID = sheet.getActiveRegionViewID();
		Rectangle filterStartRect = null;
		Rectangle filterEndRect = null;
		if(filterRange != null){
			filterStartRect = sheet.getBoundsInRegion(regionViewID, filterRange.getStartRow(), filterRange.getStartColumn(), false);
			filterEndRect = sheet.getBoundsInRegion(regionViewID, filterRange.getEndRow(), filterRange.getEndColumn(), false);
		}

		BasicRange columnRange = PivotTableUtils.getBoundsOnSheet(pivot);
		Rectangle columnStartRect = sheet.getBoundsInRegion(regionViewID, columnRange.getStartRow(), columnRange.getStartColumn(), false);
		Rectangle columnEndRect = sheet.getBoundsInRegion(regionViewID, columnRange.getEndRow(), columnRange.getEndColumn(), false);

		//3.找到行数据表范围
		BasicRange rowRange = PivotTableUtils.getEditRangeOnSheet(pivot);
		Rectangle rowStartRect = sheet.getBoundsInRegion(regionViewID, rowRange.getStartRow(), rowRange.getStartColumn(), false);
		Rectangle rowEndRect = sheet.getBoundsInRegion(regionViewID, rowRange.getEndRow(), rowRange.getEndColumn(), false);

		//4.找到数据范围
		BasicRange dataRange = PivotTableUtils.getRangeOnSheet(pivot);
		int startRow = dataRange.getStartRow();
		int startColumn = dataRange.getStartColumn();
		Rectangle dataStartRect = sheet.getBoundsInRegion(regionViewID, startRow, startColumn, false);
		Rectangle dataEndRect = sheet.getBoundsInRegion(regionViewID, dataRange.getEndRow(), dataRange.getEndColumn(), false);

		Rectangle filterRect = null;
		if(filterStartRect != null && filterEndRect != null){
			// Each area runs from the top-left of its first cell to the bottom-right of its last.
			// Example: start x=50, end x=150 with width 60 gives a width of 160.
			filterRect = new Rectangle(filterStartRect.x, filterStartRect.y, filterEndRect.x +filterEndRect.width - filterStartRect.x, filterEndRect.y + filterEndRect.height - filterStartRect.y);
		}

		Rectangle columnRect = new Rectangle(columnStartRect.x, columnStartRect.y, columnEndRect.x +columnEndRect.width - columnStartRect.x, columnEndRect.y + columnEndRect.height - columnStartRect.y);
		Rectangle rowRect = new Rectangle(rowStartRect.x, rowStartRect.y, rowEndRect.x + rowEndRect.width - rowStartRect.x, rowEndRect.y + rowEndRect.height - rowStartRect.y);
		Rectangle dataRect = new Rectangle(dataStartRect.x, dataStartRect.y, dataEndRect.x + dataEndRect.width - dataStartRect.x, dataEndRect.y + dataEndRect.height - dataStartRect.y);

		// Moves every rectangle one pixel left in right-to-left layout so the 2-pixel stroke lines
		// up with the mirrored grid.
		if(sheet.isRightToLeft()){
			if(filterRect != null)filterRect.x -= 1;
			columnRect.x -= 1;
			rowRect.x -= 1;
			dataRect.x -= 1;
		}

		// Colour and stroke are saved here and put back at the end. The early returns above happen
		// before any change, so they need no restore.
		Color oldColor = g2d.getColor();
		Stroke oldStroke = g2d.getStroke();
		Stroke stroke = new BasicStroke(2.0F);
		g2d.setStroke(stroke);
		g2d.setColor(Color.BLUE);
		if(filterRect != null){
			// With no fields placed in the filter area, its border and hint appear only while
			// every cell in the range is empty. The scan stops at the first non-null value.
			if(pivot.getDataFields2().size() == 0){//过滤区域没有放字段标识
				//查看“过滤”区域范围内单元格是否有值
				boolean hasCell = false;
				int nStartRow = filterRange.getStartRow();
				int nStartCol = filterRange.getStartColumn();
				int nEndRow = filterRange.getEndRow();
				int nEndCol = filterRange.getEndColumn();

				Worksheet ws = sheet.getActiveSheet();
				for(int i = nStartRow; i <= nEndRow; i++){
					boolean tr = false;
					for(int j = nStartCol; j <= nEndCol; j++){
						if(ws.getCellValue(i, j) != null){
							hasCell = true;
							tr = true;
							break;
						}
					}
					if(tr) break;
				}

				if(!hasCell){
					g2d.draw(filterRect);

					String filterText = "\u8bf7\u5c06\u9875\u5b57\u6bb5\u62d6\u81f3\u6b64\u5904";
					drawHint(g2d, sheet, filterText, filterRect);
				}
			}else {
				g2d.draw(filterRect);
			}
		}

		// Blue is set again because drawHint leaves its gray text colour on the graphics.
		g2d.setColor(Color.BLUE);
		g2d.draw(columnRect);
		g2d.draw(rowRect);
		g2d.draw(dataRect);
		
		//没有数据字段时显示拖放提示
		if(pivot.getDataFields().size() == 0) {
			String columnText = "\u5c06\u884c\u5b57\u6bb5\u62d6\u81f3\u6b64\u5904";
			if(pivot.getDrawObjects().size() == 0)
				drawHint(g2d, sheet, columnText, columnRect);
			String rowText = "\u5c06\u5217\u5b57\u6bb5\u62d6\u81f3\u6b64\u5904";
			if(pivot.getObjects().size() == 0)
				drawHint(g2d, sheet, rowText, rowRect);
			String dataText = "\u8bf7\u5c06\u6570\u636e\u5b57\u6bb5\u62d6\u81f3\u6b64\u5904";
			int rows = dataRange.getEndRow() - startRow;
			int columns = dataRange.getEndColumn() - startColumn;
			// On a large data area the hint is confined to its first 13 rows and 6 columns
			// (offsets 12 and 5), so it stays near the top-left corner. Example: a span of 40 rows
			// and 3 columns is clamped to rows +12 and columns +3.
			if(rows >= 13 || columns >= 6) {
				Rectangle r = sheet.getBoundsInRegion(regionViewID, startRow + (rows >= 13 ? 12 : rows),
						startColumn + (columns >= 6 ? 5 : columns), false);
				dataRect.width = (r.x + r.width) - dataStartRect.x;
				dataRect.height = (r.y + r.height) - dataStartRect.y;
			}
			drawHint(g2d, sheet, dataText, dataRect);
		}

		//恢复画笔
		g2d.setColor(oldColor);
		g2d.setStroke(oldStroke);
	}
}

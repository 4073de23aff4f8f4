/*
 * Paints a spreadsheet's cell area, headers, overlays and split or freeze dividers onto a
 * GraphicsContext. The entry points drawSheetContent, drawFullSheet and drawRegion turn a pixel
 * area into a row and column range and paint the background. They then hand that range to
 * drawSheetRows, which walks each visible row and works out text that spills into neighbouring
 * columns and merged ranges. It calls drawCellRange and drawCell for fills, gridlines, content and
 * markers, and CellBorderRenderer draws the borders. Per-pass state such as the worksheet,
 * attribute sources, zoom and gridline settings is kept in fields that the entry points and
 * drawHeaderBackground set before cell painting reads them. accumulateScroll keeps scroll totals
 * apart from painting, and release drops the held references.
 */
package emo.ss.view.render;

import android.view.View;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Image;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.image.ImageObserver;
import com.syrotro.bean.SSCommentData;

import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.DCellAttr;
import emo.commonpg.PGRenderUtils;
import emo.doors.BasicRange;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.ebeans.ColorScheme;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.ss.beans.select.CellSelection;
import emo.ss.dialog.edit.CellFindController;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.pivot.model.PivotDrawUtil;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetView;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.ss.filter.RangeOps;
import sheet.layout.SheetLayout;
import app.sheet.autofilter.AutoFilterRange;
import sheet.freeze.FreezePaneView;
import app.sheet.view.divider.FreezeDivider;
import rowheader.ColumnHeaderController;
import app.sheet.CornerHeader;
import rowheader.RowHeaderController;

import java.util.Vector;

/**
 * Instances keep reusable rectangles and per-pass fields, so two paints must not run on the same
 * instance at the same time. drawRegion sets book but reads worksheet, libSet, sharedAttrLib,
 * activeViewId and zoomFactor as an earlier drawSheetContent, drawFullSheet or
 * drawHeaderBackground call left them.
 */
public class SheetRenderer {

    /**
     * Fill rectangle shared by drawCell and drawGridBorder. It is one pixel larger than the cell
     * on the left and top, so the fill also covers the preceding cell's gridline. Example: a cell
     * at (100, 40) sized 64 by 20 gives fill bounds (99, 39, 65, 21).
     */
    private Rectangle fillBounds = new Rectangle();

    /**
     * Supplies cell attributes and draws borders, markers and conditional formats. It also keeps a
     * per-row cache, which drawSheetRows refreshes with updateCache before each row is painted.
     */
    private CellBorderRenderer borderRenderer;

    /**
     * Solid stroke that drawGridBorder puts back after a dashed gridline. It is created together
     * with gridStroke the first time drawSheetRows finds a non-null gridline color.
     */
    private BasicStroke defaultStroke;

    /**
     * Dashed stroke, one unit drawn and one skipped. drawGridBorder applies it only while a
     * gridline color is known.
     */
    private BasicStroke gridStroke;

    /**
     * Gridline color, set at the start of each drawSheetRows pass. When neither the view model nor
     * the light-gray background rule supplies a color, it falls back to the column header border
     * color.
     */
    private Color lineColor;

    /**
     * Source of geometry (column widths, row heights, offsets, splits), edit state and the header
     * components. Set in the constructor and cleared by release.
     */
    private emo.ss.ctrl.SheetView sheetView;

    /**
     * Time passed with the previous accumulateScroll sample. The next sample is compared with it
     * to decide whether the running totals start over.
     */
    private long lastScrollTime;

    /**
     * Horizontal scroll total built up by accumulateScroll since its last reset.
     */
    private int scrollDx;

    /**
     * Width used to mirror x when rightToLeft is set: a box at x with width w is drawn at
     * viewWidth - x - w + 1. Example: viewWidth 800, x 100 and w 64 give 637.
     */
    private int viewWidth;

    /**
     * Vertical scroll total built up by accumulateScroll since its last reset.
     */
    private int scrollDy;

    /**
     * Active sheet view id, captured by drawSheetContent and drawFullSheet. drawCell passes it to
     * conditional rendering and to the renderer lookup.
     */
    private int activeViewId;

    /**
     * View zoom captured per pass. drawCell uses it to scale icon widths and marker sizes.
     */
    private float zoomFactor;

    /**
     * Whether drawCell draws gridlines during the current pass; decided at the start of
     * drawSheetRows.
     */
    private boolean gridlineVisible;

    /**
     * Sheet being painted. Read by drawCell, drawGridBorder and the first/last visible row and
     * column helpers.
     */
    private Worksheet worksheet;

    /**
     * Book model. It supplies the background picture, the attribute sources and the error check
     * manager used by drawCell.
     */
    private SpreadsheetBook book;

    /**
     * Attribute source. drawCell and drawGridBorder cast it to EditDispatcher to get fill paints,
     * so it must be an EditDispatcher whenever a cell with a fill effect is painted.
     */
    private CellAttrSource libSet;

    /**
     * Scratch rectangle that paintCellRenderer passes as paint bounds, so no rectangle is
     * allocated per cell.
     */
    private Rectangle scratchRect = new Rectangle();

    /**
     * Number of samples added since accumulateScroll last reset its totals.
     */
    private int scrollSamples;

    /**
     * Merged ranges that meet the area painted by the current drawSheetRows pass, widened by the
     * row above and the visible column to the left. Null or empty when there are none.
     */
    private ViewRange[] paintRanges;

    /**
     * Shared attribute library passed along whenever a fill paint is built.
     */
    private SharedAttrLib sharedAttrLib;

    /**
     * Whether extended-attribute markers are drawn. drawHeaderBackground sets it to true when the
     * sheet scale option is nonzero.
     */
    private boolean showMarkers;

    /**
     * When true, fills, gridlines, text boxes and borders are mirrored through viewWidth, and
     * markers are drawn under the view's Arabic transform.
     */
    private boolean rightToLeft;

    /**
     * Keeps the view and creates the border renderer. All other per-pass state is filled in later
     * by the paint entry points.
     */
    public SheetRenderer(emo.ss.ctrl.SheetView view) {
        sheetView = view;
        borderRenderer = new CellBorderRenderer(false);
    }

    /**
     * Paints a cell renderer component in its own coordinate space. The canvas is saved and
     * translated to (x, y), and the caller's clip is shifted into local coordinates and
     * intersected with the cell box, so the renderer cannot draw outside the cell. The clip
     * belongs to the caller and is changed in place, then shifted back before returning. Example:
     * clip (0, 0, 500, 300) with x 120 and y 40 reads (-120, -40, 500, 300) while painting and is
     * (0, 0, 500, 300) again afterwards.
     */
    private void paintCellRenderer(GraphicsContext graphics, ETableCellRenderer renderer, int x, int y, int width, int height, Rectangle clip, int row, int column, CellModel cell) {
        graphics.getCanvas().save();
        graphics.translate(x, y);
        clip.x -= x;
        clip.y -= y;
        Rectangle bounds = scratchRect;
        bounds.x = 0;
        bounds.y = 0;
        bounds.width = width;
        bounds.height = height;
        graphics.clip(clip);
        graphics.clipRect(0, 0, width, height);
        // Layout runs again only when the renderer's size differs from the cell. Left and top are
        // kept, and right and bottom become left + width and top + height.
        if (renderer.getWidth() != width || renderer.getHeight() != height)
        renderer.layout(
                renderer.getLeft(), renderer.getTop(),
                renderer.getLeft() + width, renderer.getTop() + height
            );
        // The scratch rectangle is set once more just before painting, so paint always gets bounds
        // at the local origin with the cell's size.
        bounds = scratchRect;
        bounds.x = 0;
        bounds.y = 0;
        bounds.width = width;
        bounds.height = height;
        renderer.paint(graphics, bounds);
        // Undoing the clip shift and the translation, then restoring the canvas, leaves the
        // caller's clip rectangle and the graphics transform as they were on entry.
        clip.x += x;
        clip.y += y;
        graphics.translate(-x, -y);
        graphics.getCanvas().restore();
    }

    /**
     * Tiles the book's background picture over a pane. A width or height of -1 means the observer
     * does not know the image size yet, and nothing is drawn. The first tile starts at minus the
     * remainder of the pane's focus row and focus column values by the tile size, so tiles stay on
     * a fixed grid as those values change. Example: tile width 100, focus row 250, offset 0: tileX
     * starts at -50, and tiles go at -50, 50, 150 and so on while below paneWidth - 250.
     */
    private void drawTiledPicture(GraphicsContext graphics, Image picture, ImageObserver observer, SelectionState pane, int offsetX, int offsetY) {
        int tileWidth = picture.getWidth(observer);
        int tileHeight = picture.getHeight(observer);
        if (tileWidth != -1 && tileHeight != -1) {
            int paneWidth = sheetView.getVisibleColumnEdge(pane.getMode());
            int paneHeight = sheetView.getRowEnd(pane.getMode());
            int focusRow = pane.getFocusRow();
            int focusColumn = pane.getFocusColumn();
            int right = paneWidth - focusRow + offsetX;
            int bottom = paneHeight - focusColumn + offsetY;
            int tileX = -(focusRow % tileWidth) + offsetX;
            int tileY = -(focusColumn % tileHeight) + offsetY;
            // Columns of tiles form the outer loop and rows the inner one. Each column starts
            // again from tileY.
            while (tileX < right) {
                int y = tileY;
                while (y < bottom) {
                    graphics.drawImage(picture, tileX, y, observer);
                    y += tileHeight;
                }
                tileX += tileWidth;
            }
        }
    }

    /**
     * Fills the bounds with the paint and then restores the previous paint, so later drawing is
     * unaffected. A null paint draws nothing.
     */
    private void fillWithPaint(GraphicsContext graphics, Paint paint, Rectangle bounds) {
        if (paint != null) {
            Paint oldPaint = graphics.getPaint();
            graphics.setPaint(paint);
            graphics.fill(bounds);
            graphics.setPaint(oldPaint);
        }
    }

    /**
     * Draws a line at the view's border scale when one is set. The canvas is scaled by 1/scale,
     * the end points are multiplied by scale and rounded, and the scale is put back. The line
     * therefore lands in the same place, but the current stroke is drawn 1/scale as thick.
     * Example: scale 2 and x1 3 draws at 6 in the reduced space, which is 3 on the sheet, with a
     * half-width line. With no scale the line is drawn as given.
     */
    public static void drawScaledLine(GraphicsContext graphics, int x1, int y1, int x2, int y2) {
        Float scale = emo.ss.ctrl.SheetView.getBorderScale();
        if (scale != null) {
            graphics.scale(1.0F / scale.floatValue(), 1.0F / scale.floatValue());
            graphics.drawLine(Math.round(x1 * scale.floatValue()), Math.round(y1 * scale.floatValue()),
                Math.round(x2 * scale.floatValue()), Math.round(y2 * scale.floatValue()));
            graphics.scale(scale.floatValue(), scale.floatValue());
        } else {
            graphics.drawLine(x1, y1, x2, y2);
        }
    }

    /**
     * Fills the square where the vertical and horizontal scroll bars meet. It sits at the
     * bottom-right of the content area (origin plus extent), with the sheet bar height as its
     * side, and is drawn only when both bar flags are set for the active view.
     * drawHeaderBackground calls it for chart sheets.
     */
    private void drawCornerMark(GraphicsContext graphics, SheetView viewModel) {
        SpreadsheetBook model = sheetView.getModel();
        int viewId = sheetView.getActiveSheetViewID();
        if (model.getVerticalBarFlag(viewId) && model.getHorizontalBarFlag(viewId)) {
            graphics.setColor(ColorScheme.scrollCorner);
            int x = viewModel.getOriginX() + viewModel.getExtentX();
            int y = viewModel.getOriginY() + viewModel.getExtentY();
            int size = SheetLayout.sheetBarHeight;
            graphics.fillRect(x, y, size, size);
        }
    }

    /**
     * Returns the first range that contains the cell, or null for a null or empty array or when
     * nothing matches. When ranges overlap, the earlier entry wins.
     */
    private BasicRange findRangeContaining(BasicRange[] ranges, int row, int column) {
        if (ranges == null || ranges.length == 0) {
            return null;
        }
        for (int index = 0; index < ranges.length; index++) {
            if (ranges[index].contains(row, column)) {
                return ranges[index];
            }
        }
        return null;
    }

    /**
     * Returns the rightmost column of the range that is not hidden, walking left from the end
     * column, or -1 when every column is hidden. Example: columns 3 to 5 with column 5 hidden give
     * 4.
     */
    private int lastVisibleColumn(BasicRange range) {
        int start = range.getStartColumn();
        int end = range.getEndColumn();
        while (worksheet.isColumnHide(end) && start <= end) {
            end--;
        }
        return start > end ? -1 : end;
    }

    /**
     * Returns the bottom row of the range that is not hidden, walking up from the end row, or -1
     * when every row is hidden.
     */
    private int lastVisibleRow(BasicRange range) {
        int start = range.getStartRow();
        int end = range.getEndRow();
        while (worksheet.isRowHide(end) && start <= end) {
            end--;
        }
        return start > end ? -1 : end;
    }

    /**
     * Returns the leftmost column of the range that is not hidden, walking right from the start
     * column, or -1 when every column is hidden.
     */
    private int firstVisibleColumn(BasicRange range) {
        int start = range.getStartColumn();
        int end = range.getEndColumn();
        while (worksheet.isColumnHide(start) && start <= end) {
            start++;
        }
        return start > end ? -1 : start;
    }

    /**
     * Returns the top row of the range that is not hidden, walking down from the start row, or -1
     * when every row is hidden.
     */
    private int firstVisibleRow(BasicRange range) {
        int start = range.getStartRow();
        int end = range.getEndRow();
        while (worksheet.isRowHide(start) && start <= end) {
            start++;
        }
        return start > end ? -1 : start;
    }

    /**
     * A cell counts as filled when it has attributes with a fill effect and the view is not an
     * embedded chart table. Row and column are not consulted.
     */
    private boolean hasFillEffect(DCellAttr attr, int row, int column) {
        return attr != null && attr.hasFillEffect() && !sheetView.isInChartEmbedTable();
    }

    /**
     * True when the application holds a pending new comment whose row and column match the cell;
     * false when there is none.
     */
    private boolean isNewCommentCell(int row, int column) {
        if (MainApp.getInstance().mNewSSComment != null) {
            SSCommentData comment = MainApp.getInstance().mNewSSComment;
            if (comment.row == row && comment.column == column) {
                return true;
            }
        }
        return false;
    }

    /**
     * Paints one cell's fill, gridline, content and markers, and returns whether a fill paint was
     * applied; callers pass that on to the border renderer. cellRect is the text box, which can be
     * wider than the cell when text spills into neighbours. cellX, cellY, cellWidth and cellHeight
     * are the cell's own box, used for fill and gridlines. rightEdge asks for the vertical
     * gridline on the right. Gridlines come first and only for unfilled cells, then the fill, then
     * content, so a filled cell never shows grid through it.
     */
    private boolean drawCell(GraphicsContext graphics, int regionId, CellModel cell, Rectangle cellRect, int row, int column, boolean rightEdge, int cellX, int cellY, int cellWidth, int cellHeight, Rectangle clip, BasicRange[] ranges) {
        int textX = cellRect.x;
        int fillX;
        // In right-to-left mode the fill box and the text box are both mirrored through viewWidth.
        // drawX keeps the mirrored text left edge for content drawing.
        if (rightToLeft) {
            fillX = viewWidth - cellX - cellWidth + 1;
            textX = viewWidth - textX - cellRect.width + 1;
        } else {
            fillX = cellX;
        }
        int drawX = textX;
        DCellAttr attr = borderRenderer.getCellAttr(worksheet, row, column);
        boolean filled = hasFillEffect(attr, row, column);
        View cellView = null;
        Paint fillPaint;
        // The fill paint is built through the font cache object for the fill index, with
        // fillBounds passed as the area to cover. Selection visibility is switched off while the
        // paint is built and afterwards set from the value read just before. When no paint comes
        // back, the cell is treated as unfilled from here on.
        if (filled) {
            fillBounds.setBounds(fillX - 1, cellY - 1, cellWidth + 1, cellHeight + 1);
            boolean state = PGRenderUtils.isGeneratingThumbnail();
            PGRenderUtils.setSelectionVisible(false);
            fillPaint = ((EditDispatcher) libSet).getFontCacheObject(attr.fillIndex).getPaintWithBounds(
                sharedAttrLib, 268435479, attr.fillIndex, fillBounds
            );
            PGRenderUtils.setSelectionVisible(state);
            filled = fillPaint != null;
        } else {
            fillPaint = null;
        }
        // The clip test widens the cell by one pixel to include its right gridline. drawGridBorder
        // can return a clone of attr after checking a merged neighbour, and the later steps use
        // the object it returns.
        if (gridlineVisible && fillPaint == null && clip.intersects(fillX, cellY, cellWidth + 1, cellHeight)) {
            attr = drawGridBorder(graphics, fillX, cellY, cellWidth, cellHeight, rightEdge, row, column, ranges, attr);
        }
        if (filled)
            fillWithPaint(graphics, fillPaint, fillBounds);
        // the cell being edited is painted by the editor
        if (sheetView.isEditing() && sheetView
            .getPreSheetID() == worksheet.getID() && sheetView
            .getSsMainControl().getEditViewID() == sheetView.getActiveSheetViewID() && sheetView
            .getEditingRow() == row && sheetView
            .getEditingColumn() == column && sheetView
            .getActiveRegionViewID() == regionId) {
            return filled;
        }
        // Content is drawn only for cells with a value. ConditionRenderer.paint draws conditional
        // formatting into the text box, and its result is read two ways: bit 0 means the value is
        // then drawn by a renderer component, and the bits from 16 up are an icon width that is
        // multiplied by zoomFactor before use. Example: a result of (20 << 16) | 1 at zoom 1.5
        // moves the component 30 pixels right and makes it 30 pixels narrower.
        if (cell != null && cell.getCellValue() != null) {
            int offsetX = cellX - cellRect.x;
                int getConditionId = ConditionRenderer.paint(
                    graphics.getCanvas(),
                    graphics,
                    worksheet,
                    cell,
                    attr,
                    row,
                    column,
                    activeViewId,
                    drawX,
                    cellRect.y,
                    cellRect.width,
                    cellRect.height,
                    0,
                    zoomFactor
                );

                if ((getConditionId & 1) == 1) {
                    int imageWidth = getConditionId >> 16;
                    // The component is asked for with the cell width reduced by the scaled icon
                    // width. Only ETableCellRenderer results are painted, through
                    // paintCellRenderer, in the text box shifted right past the icon.
                    cellView = SheetLayoutUtil.getRendererComponent(
                        sheetView,
                        worksheet,
                        activeViewId,
                        cell,
                        attr,
                        row,
                        column,
                        offsetX,
                        cellY,
                        cellWidth - (int) ((float) imageWidth * zoomFactor),
                        cellHeight,
                        0
                    );

                    if (cellView instanceof ETableCellRenderer) {
                        ETableCellRenderer rend = (ETableCellRenderer) cellView;
                        rend.setIconWidth(imageWidth);
                        paintCellRenderer(graphics, rend,
                                drawX + (int) (imageWidth * zoomFactor), cellRect.y,
                                cellRect.width - (int) (imageWidth * zoomFactor), cellRect.height, clip, row, column, cell);
                    }
                }
            cellX = offsetX + cellRect.x;
        }
        // The comment mark is set only off phone and only on the pending new-comment cell. Markers
        // are drawn when they are enabled and the cell has extended attributes, or when the
        // comment mark is set.
        int commentMark = (!SystemConfig.PHONE) && isNewCommentCell(row, column) ? 1 : 0;
        if (showMarkers && ExtendCellUtil.hasExtAttrAt(worksheet, row, column) || commentMark != 0) {
            AffineTransform oldTransform = null;
            // In right-to-left mode the Arabic transform is applied for the marker and the
            // previous transform is put back, so marker geometry uses the unmirrored cellX.
            if (rightToLeft) {
                oldTransform = graphics.getTransform();
                graphics.transform(sheetView.getArabicTran());
            }
            // Marker size follows the sheet's own column and row zoom multiplied by the view zoom.
            float columnZoom = worksheet.getColumnZoom() * zoomFactor;
            float rowZoom = worksheet.getRowZoom() * zoomFactor;
            borderRenderer.drawFilter(graphics, cellX, cellY, cellWidth, columnZoom, rowZoom, 0);
            commentMark = SystemConfig.PHONE ? 1 : 0;
            if (rightToLeft) {
                graphics.setTransform(oldTransform);
            }
        }
        // The red error marker appears when the error check manager flags the cell's value. It is
        // drawn at a fixed scale of 1 and uses the same transform handling as the markers above.
        if (cell != null && book.getErrorCheckManager().checkEdit(worksheet, row, column, cell.getCellValue())) {
            AffineTransform oldTransform = null;
            if (rightToLeft) {
                oldTransform = graphics.getTransform();
                graphics.transform(sheetView.getArabicTran());
            }
            borderRenderer.drawRedMarker(graphics, cellX, cellY, cellWidth, 1.0F, 1.0F, 0);
            if (rightToLeft) {
                graphics.setTransform(oldTransform);
            }
        }
        // The found-cell highlight is drawn last, over content and markers.
        CellFindController.paintFoundCell(graphics, row, column);
        return filled;
    }

    /**
     * Paints columns fromColumn to toColumn of one row, left to right. cellRect.x moves by each
     * column's width, so the caller's rectangle ends at the right edge of the last painted column.
     * Zero-width (hidden) columns are skipped and take no space, and when fromColumn is greater
     * than toColumn the rectangle is left as it was. firstBorder goes to drawCellBorders for each
     * column, and rightGridLine goes to drawCell as rightEdge. The same rectangle is returned.
     */
    private Rectangle drawCellRange(GraphicsContext graphics, int regionId, int row, int fromColumn, int toColumn, Rectangle cellRect, boolean firstBorder, boolean rightGridLine, BasicRange[] ranges, Vector<Object> vector, Rectangle clip, int[] fixedColumns) {
        Worksheet sheet = sheetView.getActiveSheet();
        for (int column = fromColumn; column <= toColumn; column++) {
            int width = sheetView.getColumnWidth(column);
            if (width != 0) {
                CellModel cell = sheet.getEntireCell(row, column);
                cellRect.width = width;
                boolean filled = drawCell(
                    graphics,
                    regionId,
                    cell,
                    cellRect,
                    row,
                    column,
                    rightGridLine,
                    cellRect.x,
                    cellRect.y,
                    width,
                    cellRect.height,
                    clip,
                    ranges
                );
                // The border x is mirrored here for right-to-left mode, while drawCell mirrors its
                // own boxes separately.
                int x = rightToLeft ? viewWidth - cellRect.x - cellRect.width + 1 : cellRect.x;
                // borders of columns outside the fixed range are drawn only near the clip
                if (fixedColumns == null || column < fixedColumns[0] || column > fixedColumns[1]) {
                    // The area tested against the clip starts 15 pixels left of and above the
                    // cell. A skipped column still moves x, so the columns after it stay aligned.
                    if (!clip.intersects((double) (x - 15), cellRect.y - 15, cellRect.width + x + 15, cellRect.y + cellRect.height + 15)) {
                        cellRect.x += width;
                        continue;
                    }
                }
                // Borders come after the cell so they lie over fill and text. filled lets the
                // border renderer know the cell has a fill.
                borderRenderer.drawCellBorders(graphics, sheet, row, column, x, cellRect.y, cellRect.width, cellRect.height, ranges, vector, firstBorder, true, filled, clip, 0);
                cellRect.x += width;
            }
        }
        return cellRect;
    }

    /**
     * Paints rows startRow to endRow and columns startColumn to endColumn. sheet is the view id
     * passed to fillCellBounds and to drawCell as the region, and rect is the clip. It prepares
     * gridline settings and collects merged ranges and the text spill of the row above. For each
     * visible row it then finds where overflow from cells outside the area begins and ends, and
     * paints plain cells, merged ranges and spilling text cells with their borders. vector gathers
     * single-row ranges covered by spilling text, and every border call receives it.
     */
    private void drawSheetRows(GraphicsContext g, int sheet, int startRow, int endRow, int startColumn, int endColumn, Rectangle rect) {
        int[] fixedColumns;
        // While the cell cache is being drawn, every painted column is in the fixed range, so all
        // of them get borders regardless of the clip.
        if (emo.ss.ctrl.SheetView.getSharedFlag()) {
            fixedColumns = new int[]{startColumn, endColumn};
        } else {
            fixedColumns = null;
        }
        SheetView viewModel = sheetView.getSheetViewModel();
        Worksheet sheet1 = sheetView.getActiveSheet();
        boolean printMode = viewModel.isPrintMode();
        // Gridline color comes from the view model. When there is none and the sheet background
        // equals light gray, the scheme grid color is used instead.
        this.lineColor = viewModel.getGridlineColor();
        if (lineColor == null && Color.lightGray.getRGB() == ColorScheme.sheetBackground.getRGB()) {
            lineColor = ColorScheme.gridColor;
        }
        // The border renderer's context takes the same color, defaulting to the scheme grid color.
        // After that a null lineColor becomes the header border color for drawGridBorder, and the
        // first non-null color creates the strokes once; later passes reuse them.
        borderRenderer.setContext(0, 0, endRow, endColumn, lineColor == null ? ColorScheme.gridColor : lineColor, sheet1, sheetView.getTrueColumns());
        if (lineColor == null) {
            lineColor = ColumnHeaderController.BORDER_COLOR;
        } else if (gridStroke == null) {
            float[] dash = {1.0F, 1.0F};
            gridStroke = new BasicStroke(1.0F, 0, 0, 1.0F, dash, 0.0F);
            defaultStroke = new BasicStroke();
        }
        float f = sheetView.getZoom();
        // Example: at zoom 0.35 with no edit in progress, no gridlines are drawn; at 0.4 or above,
        // or while editing, they are, provided the model shows gridlines.
        gridlineVisible = (viewModel.hasGridline()) && ((sheetView.isEditing()) || (f >= 0.4D));
        Rectangle rectangle1 = new Rectangle(0, 0, 0, 0);
        Rectangle rectangle2 = new Rectangle(0, 0, 0, 0);
        Vector<Object> vector = new Vector<>();
        int prevColumn;
        int preRow;
        // preRow is the visible row above startRow: getViewPreRow of startRow - 1, or startRow - 1
        // itself when that returns a negative value. When startRow is 0, preRow equals startRow
        // and the row-above pass further down is skipped.
        if (startRow > 0) {
            int aboveRow = startRow - 1;
            preRow = sheet1.getViewPreRow(aboveRow);
            if (preRow < 0) {
                preRow = aboveRow;
            }
            prevColumn = startColumn;
        } else {
            prevColumn = startColumn;
            preRow = startRow;
        }
        // step back to the nearest visible column left of the start column
        while (prevColumn > 0) {
            prevColumn--;
            if (!sheet1.isColumnHide(prevColumn)) {
                break;
            }
        }
        // Merged ranges are collected from preRow and prevColumn, so merges that begin just
        // outside the painted area are included. resetUnhide is called on each range first. The
        // row loop computes visible bounds when isCheckHide is false and otherwise reads the
        // stored ones.
        paintRanges = (ViewRange[]) SheetLayoutUtil.getIntersectingMergeRanges(sheet1, preRow, prevColumn, endRow, endColumn);
        if (paintRanges != null && paintRanges.length > 0) {
            for (int index = 0; index < paintRanges.length; index++) {
                paintRanges[index].resetUnhide();
            }
        }
        // paintedRanges[i] becomes true once merged range i has been painted as one cell. Later
        // rows of that range then only draw its borders.
        boolean[] paintedRanges;
        if (paintRanges != null && paintRanges.length > 0) {
            paintedRanges = new boolean[paintRanges.length];
        } else {
            paintedRanges = null;
        }
        ((ETableCellRenderer) SheetLayoutUtil.getRenderer(ETableCellRenderer.class)).setPaintMerges(paintRanges);
        CellAttrSource attrSource = sheetView.getModel().getLibSet();
        boolean firstRow;
        // The row above gets no painting. The spill of its text across the painted columns is
        // recorded in vector for the border calls, and firstRow becomes false because updateCache
        // has already seen preRow.
        if (preRow < startRow) {
            // collect text overflow of the row above the painted area
            int lastDataColumn = SheetLayoutUtil.getMaxUsedColumn(sheet1, attrSource, preRow);
            // calcCellSize packs two ints into a long. The high 32 bits are the column just left
            // of the first column the text covers, and the low 32 bits are one past the last
            // covered column. The leftward limit cell is used only when its low word reaches
            // startColumn. Example: leftCell 2 with low word 4 and startColumn 6 gives 4 < 6, so
            // collecting starts at 6.
            int leftCell = SheetLayoutUtil.findOverflowLimit(sheet1, attrSource, sheetView, preRow, startColumn, lastDataColumn, -1);
            int column;
            if (leftCell != -1) {
                CellModel cell = sheet1.getEntireCell(preRow, leftCell);
                DCellAttr attr;
                Object attrHolder;
                if (cell != null && (attr = borderRenderer.getCellAttr(sheet1, preRow, leftCell)) != null) {
                    attrHolder = attr;
                } else {
                    attrHolder = this;
                }
                column = (int) SheetLayoutUtil.calcCellSize(sheet1, attrSource, cell, attrHolder, leftCell, preRow, printMode, null) < startColumn ? startColumn : leftCell;
            } else {
                column = startColumn;
            }
            // Right limit: the cell found searching right from endColumn. When its high word is at
            // or past endColumn, its text does not reach back into the area and endColumn is used;
            // a result of -1 also gives endColumn.
            int rightCell = SheetLayoutUtil.findOverflowLimit(sheet1, attrSource, sheetView, preRow, endColumn, lastDataColumn, 1);
            if (rightCell != -1) {
                CellModel cell = sheet1.getEntireCell(preRow, rightCell);
                DCellAttr attr;
                Object attrHolder;
                if (cell != null && (attr = borderRenderer.getCellAttr(sheet1, preRow, rightCell)) != null) {
                    attrHolder = attr;
                } else {
                    attrHolder = this;
                }
                if (SheetLayoutUtil.calcCellSize(sheet1, attrSource, cell, attrHolder, rightCell, preRow, printMode, null) >> 32 >= endColumn) {
                    rightCell = endColumn;
                }
            } else {
                rightCell = endColumn;
            }
            borderRenderer.updateCache(preRow, startColumn, endColumn, true);
            // -2 means no data cell has been looked up yet. Each time column passes dataCell, the
            // next data cell is searched rightward from column - 1; -1 means there is none and the
            // loop ends.
            int dataCell = -2;
            for (; column <= rightCell; column++) {
                if (sheetView.getColumnWidth(column) != 0) {
                    if (dataCell != -1 && column > dataCell) {
                        dataCell = SheetLayoutUtil.findOverflowLimit(sheet1, attrSource, sheetView, preRow, column - 1, lastDataColumn, 1);
                    }
                    if (dataCell == -1) {
                        break;
                    }
                    CellModel cell = sheet1.getEntireCell(preRow, dataCell);
                    DCellAttr attr;
                    Object attrHolder;
                    if (cell != null && (attr = borderRenderer.getCellAttr(sheet1, preRow, dataCell)) != null) {
                        attrHolder = attr;
                    } else {
                        attrHolder = this;
                    }
                    // Example: high word 2, low word 7, dataCell 4: spanRight is 6, which is at
                    // least 5, so columns 3 to 6 are recorded. With high word 1 and low word 5,
                    // spanRight is 4, so text spills left only and columns 2 to 4 are recorded.
                    long size = SheetLayoutUtil.calcCellSize(sheet1, attrSource, cell, attrHolder, dataCell, preRow, printMode, null);
                    int spanLeft = (int) (size >> 32);
                    int spanRight = (int) size - 1;
                    if (spanRight >= dataCell + 1) {
                        vector.add(new BasicRange(preRow, ++spanLeft, preRow, spanRight));
                    } else if (++spanLeft < dataCell) {
                        vector.add(new BasicRange(preRow, spanLeft, preRow, dataCell));
                    }
                }
            }
            firstRow = false;
        } else {
            firstRow = true;
        }
        int row = startRow;
        boolean mergeHandled = false;
        while (row <= endRow) {
            // The row given by getViewNextRow is painted. A negative result becomes endRow, and a
            // result beyond endRow falls back to row. The loop goes on after the painted row; for
            // example, row 10 with a next visible row of 12 paints 12 and continues at 13.
            int viewNextRow = sheet1.getViewNextRow(row);
            if (viewNextRow < 0) {
                viewNextRow = endRow;
            } else if (viewNextRow < 0 || viewNextRow > endRow) {
                viewNextRow = row;
            }
            // The border cache is updated for every row. firstRow is true only for the first row,
            // and only when no row above was processed.
            borderRenderer.updateCache(viewNextRow, startColumn, endColumn, firstRow);
            // Zero-height rows paint nothing, but the loop still moves past them.
            if (sheetView.getRowHeight(viewNextRow) != 0) {
                int lastDataColumn = SheetLayoutUtil.getMaxUsedColumn(sheet1, attrSource, viewNextRow);
                boolean wholeRowMerged = false;
                int fromColumn = startColumn;
                // A merge covering the full width (columns 0 to 16383) over this row starts the
                // row at column 0 and skips the leftward overflow search. 16383 is the largest
                // column index the entry points allow.
                if (paintedRanges != null && paintRanges != null && paintRanges.length > 0) {
                    for (int index = 0; index < paintRanges.length; index++) {
                        if (paintRanges[index].getStartColumn() == 0 && paintRanges[index].getEndColumn() == 16383
                                && paintRanges[index].getStartRow() <= viewNextRow
                                && viewNextRow <= paintRanges[index].getEndRow()) {
                            wholeRowMerged = true;
                            fromColumn = 0;
                            break;
                        }
                    }
                }
                if (!wholeRowMerged) {
                    // Leftward overflow works as for the row above. A cell whose text ends before
                    // fromColumn is ignored, otherwise painting starts at that cell so its
                    // spilling text is drawn.
                    int leftCell = SheetLayoutUtil.findOverflowLimit(sheet1, attrSource, sheetView, viewNextRow, startColumn, lastDataColumn, -1);
                    if (leftCell != -1) {
                        CellModel cell = sheet1.getEntireCell(viewNextRow, leftCell);
                        DCellAttr attr;
                        Object attrHolder;
                        if (cell != null && (attr = borderRenderer.getCellAttr(sheet1, viewNextRow, leftCell)) != null) {
                            attrHolder = attr;
                        } else {
                            attrHolder = this;
                        }
                        if ((int) SheetLayoutUtil.calcCellSize(sheet1, attrSource, cell, attrHolder, leftCell, viewNextRow, printMode, null) < fromColumn) {
                            leftCell = fromColumn;
                        }
                        fromColumn = leftCell;
                    }
                }
                // The right limit mirrors the row-above case: toColumn stays at the found cell
                // only when its text reaches back before endColumn.
                int toColumn = SheetLayoutUtil.findOverflowLimit(sheet1, attrSource, sheetView, viewNextRow, endColumn, lastDataColumn, 1);
                if (toColumn != -1) {
                    CellModel cell = sheet1.getEntireCell(viewNextRow, toColumn);
                    DCellAttr attr;
                    Object attrHolder;
                    if (cell != null && (attr = borderRenderer.getCellAttr(sheet1, viewNextRow, toColumn)) != null) {
                        attrHolder = attr;
                    } else {
                        attrHolder = this;
                    }
                    if (SheetLayoutUtil.calcCellSize(sheet1, attrSource, cell, attrHolder, toColumn, viewNextRow, printMode, null) >> 32 >= endColumn) {
                        toColumn = endColumn;
                    }
                } else {
                    toColumn = endColumn;
                }
                // rectangle1 is reset and set to the first column's bounds. From here it is the
                // row's running x cursor, moved by drawCellRange and by the spill handling below.
                rectangle1.x = 0;
                rectangle1.y = 0;
                rectangle1.height = 0;
                rectangle1.width = 0;
                int column = fromColumn;
                sheetView.fillCellBounds(rectangle1, sheet, viewNextRow, column, true);
                int dataCell = -2;
                for (; column <= toColumn; column++) {
                    int columnWidth = sheetView.getColumnWidth(column);
                    if (columnWidth != 0) {
                        rectangle1.width = columnWidth;
                        if (dataCell != -1 && column > dataCell) {
                            dataCell = SheetLayoutUtil.findOverflowLimit(sheet1, attrSource, sheetView, viewNextRow, column - 1, lastDataColumn, 1);
                        }
                        // Once no data cell is left within toColumn, the rest of the row is
                        // painted as plain cells and the row is done.
                        if (dataCell == -1 || dataCell > toColumn) {
                            drawCellRange(g, sheet, viewNextRow, column, toColumn, rectangle1, true, true, paintRanges, vector, rect, fixedColumns);
                            break;
                        }
                        // Merges are checked from last to first, and the first one that contains
                        // the data cell decides.
                        if (paintRanges != null && paintRanges.length > 0) {
                            for (int index = paintRanges.length - 1; index >= 0; index--) {
                                if (paintRanges[index].contains(viewNextRow, dataCell)) {
                                    int mergeFirstRow;
                                    int mergeFirstColumn;
                                    int mergeLastRow;
                                    int mergeLastColumn;
                                    // Visible bounds are worked out once per range per pass and
                                    // stored with setUnhideRange. Later rows read the stored
                                    // values.
                                    if (!paintRanges[index].isCheckHide()) {
                                        mergeFirstColumn = firstVisibleColumn(paintRanges[index]);
                                        mergeLastColumn = lastVisibleColumn(paintRanges[index]);
                                        mergeFirstRow = firstVisibleRow(paintRanges[index]);
                                        mergeLastRow = lastVisibleRow(paintRanges[index]);
                                        paintRanges[index].setUnhideRange(mergeFirstRow, mergeFirstColumn, mergeLastRow, mergeLastColumn);
                                    } else {
                                        mergeFirstColumn = paintRanges[index].getUnhideStartColumn();
                                        mergeLastColumn = paintRanges[index].getUnhideEndColumn();
                                        mergeFirstRow = paintRanges[index].getUnhideStartRow();
                                        mergeLastRow = paintRanges[index].getUnhideEndRow();
                                    }
                                    // For a merge with a visible row and column, the plain cells
                                    // before it are painted. The cursor then skips the visible
                                    // width from the data cell to the merge's last visible column.
                                    // column jumps to the merge's end, so the loop's increment
                                    // continues after it.
                                    if (mergeFirstColumn >= 0 && mergeFirstRow >= 0) {
                                        drawCellRange(g, sheet, viewNextRow, column, dataCell - 1, rectangle1, true, true, paintRanges, vector, rect, fixedColumns);
                                        rectangle1.x += SheetUtils.getViewColumnWidth(sheet1, dataCell, mergeLastColumn, f);
                                        column = paintRanges[index].getEndColumn();
                                        if (paintedRanges[index]) {
                                            // the merged cell itself was painted on an earlier row
                                            rectangle2.x = 0;
                                            rectangle2.y = 0;
                                            rectangle2.height = 0;
                                            rectangle2.width = 0;
                                            sheetView.fillCellBounds(rectangle2, sheet, viewNextRow, mergeFirstColumn, true);
                                            // On row 65535 the width is taken as the distance from
                                            // the merge's left edge to the cursor.
                                            if (viewNextRow == 65535) {
                                                rectangle2.width = rectangle1.x - rectangle2.x;
                                            }
                                            // The border renderer is disabled around this call and
                                            // enabled again right after it. drawCellBorders
                                            // receives this row and the merge's first visible
                                            // column.
                                            borderRenderer.setEnabled(false);
                                            borderRenderer.drawCellBorders(g, sheet1, viewNextRow, mergeFirstColumn,
                                                    rightToLeft ? viewWidth - rectangle2.x - rectangle2.width + 1 : rectangle2.x,
                                                    rectangle2.y, rectangle2.width, rectangle2.height, paintRanges, vector,
                                                    true, false, false, rect, 0);
                                            borderRenderer.setEnabled(true);
                                            mergeHandled = true;
                                        } else {
                                            // The first time this pass meets the merge, its anchor
                                            // cell (the merge's start row and column) is painted
                                            // once. The box spans the merge's visible rows and
                                            // columns, and the top corner border follows.
                                            paintedRanges[index] = true;
                                            CellModel mergeCell = sheet1.getEntireCell(paintRanges[index].getStartRow(),
                                                    paintRanges[index].getStartColumn());
                                            rectangle2.x = 0;
                                            rectangle2.y = 0;
                                            rectangle2.height = 0;
                                            rectangle2.width = 0;
                                            sheetView.fillCellBounds(rectangle2, sheet, mergeFirstRow, mergeFirstColumn, true);
                                            rectangle2.width = SheetUtils.getViewColumnWidth(sheet1, mergeFirstColumn, mergeLastColumn, f);
                                            rectangle2.height = SheetUtils.getViewRowHeight(sheet1, mergeFirstRow, mergeLastRow, f);
                                            drawCell(g, sheet, mergeCell, rectangle2, paintRanges[index].getStartRow(),
                                                    paintRanges[index].getStartColumn(), true, rectangle2.x, rectangle2.y,
                                                    rectangle2.width, rectangle2.height, rect, paintRanges);
                                            borderRenderer.drawTopCornerBorderAt(g, sheet1, mergeFirstRow, mergeFirstColumn,
                                                    rightToLeft ? viewWidth - rectangle2.x - rectangle2.width + 1 : rectangle2.x,
                                                    rectangle2.y, rectangle2.width, rectangle2.height, rect, 0);
                                            rectangle2.x = 0;
                                            rectangle2.y = 0;
                                            rectangle2.height = 0;
                                            rectangle2.width = 0;
                                            sheetView.fillCellBounds(rectangle2, sheet, mergeFirstRow, mergeFirstColumn, true);
                                            // Outer borders of the merge are drawn with the border
                                            // renderer disabled until the setEnabled(true) below.
                                            borderRenderer.setEnabled(false);
                                            // When the merge's first visible row is this row, the
                                            // top-edge columns are clamped to one column past the
                                            // painted range on each side, within 0 to 16383.
                                            // Example: a merge over columns 2 to 40 with
                                            // fromColumn 10 and toColumn 20 draws columns 9 to 21.
                                            if (mergeFirstRow == viewNextRow) {
                                                if (mergeFirstColumn < fromColumn) {
                                                    if (fromColumn <= 0) {
                                                        mergeFirstColumn = 0;
                                                    } else {
                                                        mergeFirstColumn = fromColumn - 1;
                                                    }
                                                }
                                                if (mergeLastColumn > toColumn) {
                                                    if (toColumn >= 16383) {
                                                        mergeLastColumn = 16383;
                                                    } else {
                                                        mergeLastColumn = toColumn + 1;
                                                    }
                                                }
                                                borderRenderer.drawCellBorders(g, sheet1, mergeFirstRow, mergeFirstColumn,
                                                        rightToLeft ? viewWidth - rectangle2.x - rectangle2.width + 1 : rectangle2.x,
                                                        rectangle2.y, rectangle2.width, rectangle2.height, paintRanges,
                                                        vector, true, true, false, rect, 0);
                                                // Each column along the merge's top row gets its own
                                                // border call. On column 16383 the height is taken
                                                // as the merge's full visible height.
                                                for (int borderColumn = mergeFirstColumn + 1; borderColumn <= mergeLastColumn; borderColumn++) {
                                                    rectangle2.x = 0;
                                                    rectangle2.y = 0;
                                                    rectangle2.height = 0;
                                                    rectangle2.width = 0;
                                                    sheetView.fillCellBounds(rectangle2, sheet, mergeFirstRow, borderColumn, true);
                                                    if (borderColumn == 16383) {
                                                        rectangle2.height = SheetUtils.getViewRowHeight(sheet1, mergeFirstRow, mergeLastRow, f);
                                                    }
                                                    float borderX = rightToLeft ? viewWidth - rectangle2.x - rectangle2.width + 1
                                                            : rectangle2.x;
                                                    borderRenderer.drawCellBorders(g, sheet1, mergeFirstRow, borderColumn, borderX, rectangle2.y,
                                                            rectangle2.width, rectangle2.height, paintRanges, vector, false, true,
                                                            false, rect, 0);
                                                }
                                                // A merge that reaches both row 65535 and column
                                                // 16383 also gets its bottom-right cell's borders
                                                // drawn.
                                                if (mergeLastRow == 65535 && mergeLastColumn == 16383) {
                                                    rectangle2.x = 0;
                                                    rectangle2.y = 0;
                                                    rectangle2.height = 0;
                                                    rectangle2.width = 0;
                                                    sheetView.fillCellBounds(rectangle2, sheet, mergeLastRow, mergeLastColumn, true);
                                                    borderRenderer.drawCellBorders(g, sheet1, mergeLastRow, mergeLastColumn,
                                                            rightToLeft ? viewWidth - rectangle2.x - rectangle2.width + 1
                                                            : rectangle2.x, rectangle2.y, rectangle2.width,
                                                            rectangle2.height, paintRanges, vector, false, false, false,
                                                            rect, 0);
                                                }
                                            } else {
                                                // When the merge starts above this row, only this
                                                // row's first-column borders are drawn.
                                                rectangle2.x = 0;
                                                rectangle2.y = 0;
                                                rectangle2.height = 0;
                                                rectangle2.width = 0;
                                                sheetView.fillCellBounds(rectangle2, sheet, viewNextRow, mergeFirstColumn, true);
                                                borderRenderer.drawCellBorders(g, sheet1, viewNextRow, mergeFirstColumn,
                                                        rightToLeft ? viewWidth - rectangle2.x - rectangle2.width + 1 : rectangle2.x,
                                                        rectangle2.y, rectangle2.width, rectangle2.height, paintRanges,
                                                        vector, true, false, false, rect, 0);
                                            }
                                            // When the merge's last visible row is endRow, bottom
                                            // borders are drawn from max(first column + 1,
                                            // startColumn) to the last column, capped at endColumn
                                            // + 1. Example: columns 2 to 40 with startColumn 10
                                            // and endColumn 20 give columns 10 to 21.
                                            if (mergeLastRow == endRow) {
                                                int borderColumn = Math.max(mergeFirstColumn + 1, startColumn);
                                                if (mergeLastColumn > endColumn) {
                                                    mergeLastColumn = endColumn + 1;
                                                }
                                                for (; borderColumn <= mergeLastColumn; borderColumn++) {
                                                    rectangle2.x = 0;
                                                    rectangle2.y = 0;
                                                    rectangle2.height = 0;
                                                    rectangle2.width = 0;
                                                    sheetView.fillCellBounds(rectangle2, sheet, mergeLastRow, borderColumn, true);
                                                    borderRenderer.drawCellBorders(g, sheet1, mergeLastRow, borderColumn,
                                                            rightToLeft ? viewWidth - rectangle2.x - rectangle2.width + 1
                                                            : rectangle2.x, rectangle2.y, rectangle2.width,
                                                            rectangle2.height, paintRanges, vector, false, false, false,
                                                            rect, 0);
                                                }
                                            }
                                            // When the merge's last visible column is endColumn,
                                            // right-side borders are drawn for the rows below its
                                            // first visible row, capped at endRow + 1.
                                            if (mergeLastColumn == endColumn) {
                                                mergeFirstRow++;
                                                int borderRow = Math.max(mergeFirstRow, startRow);
                                                if (mergeLastRow > endRow) {
                                                    mergeLastRow = endRow + 1;
                                                }
                                                for (; borderRow <= mergeLastRow; borderRow++) {
                                                    rectangle2.x = 0;
                                                    rectangle2.y = 0;
                                                    rectangle2.height = 0;
                                                    rectangle2.width = 0;
                                                    sheetView.fillCellBounds(rectangle2, sheet, borderRow, mergeLastColumn, true);
                                                    borderRenderer.drawCellBorders(g, sheet1, borderRow, mergeLastColumn,
                                                            rightToLeft ? viewWidth - rectangle2.x - rectangle2.width + 1
                                                            : rectangle2.x, rectangle2.y, rectangle2.width,
                                                            rectangle2.height, paintRanges, vector, false, false, false,
                                                            rect, 0);
                                                }
                                            }
                                            borderRenderer.setEnabled(true);
                                            mergeHandled = true;
                                        }
                                        break;
                                    }
                                    // A merge that contains the data cell but has no visible row
                                    // or column is marked handled. Nothing is drawn and the cell
                                    // is skipped.
                                    mergeHandled = true;
                                }
                            }
                        }
                        // The flag is cleared so the next data cell starts unhandled.
                        if (mergeHandled) {
                            mergeHandled = false;
                        } else {
                            // Plain data cell. spanLeft is the column just left of the text, and
                            // spanRight is one past the last column the text covers.
                            CellModel cell = sheet1.getEntireCell(viewNextRow, dataCell);
                            DCellAttr attr;
                            Object attrHolder;
                            if (cell != null && (attr = borderRenderer.getCellAttr(sheet1, viewNextRow, dataCell)) != null) {
                                attrHolder = attr;
                            } else {
                                attrHolder = this;
                            }
                            long size = SheetLayoutUtil.calcCellSize(sheet1, attrSource, cell, attrHolder, dataCell, viewNextRow, printMode, null);
                            int spanLeft = (int) (size >> 32);
                            int spanRight = (int) size;
                            boolean leftBorder;
                            // Text does not reach back to column. Columns up to spanLeft are
                            // painted with gridlines, the first covered column gets a left border
                            // but no right gridline, and the columns after it up to the data cell
                            // get neither. leftBorder is true only when there is no left spill.
                            if (spanLeft >= column) {
                                drawCellRange(g, sheet, viewNextRow, column, spanLeft, rectangle1, true, true, paintRanges, vector, rect, fixedColumns);
                                int nextColumn = spanLeft + 1;
                                int beforeCell = dataCell - 1;
                                if (nextColumn <= beforeCell) {
                                    drawCellRange(g, sheet, viewNextRow, nextColumn, nextColumn, rectangle1, true, false, paintRanges, vector, rect,
                                            fixedColumns);
                                    leftBorder = false;
                                } else {
                                    leftBorder = true;
                                }
                                drawCellRange(g, sheet, viewNextRow, spanLeft + 2, beforeCell, rectangle1, false, false, paintRanges, vector,
                                        rect, fixedColumns);
                            } else {
                                // Text already covers column. That column keeps its left border
                                // but loses its right gridline, and the rest up to the data cell
                                // get neither. leftBorder is true only when spanLeft is dataCell -
                                // 1, meaning no spill to the left.
                                int beforeCell = dataCell - 1;
                                if (column <= beforeCell) {
                                    drawCellRange(g, sheet, viewNextRow, column, column, rectangle1, true, false, paintRanges, vector, rect,
                                            fixedColumns);
                                    int nextColumn = column + 1;
                                    if (nextColumn <= beforeCell) {
                                        drawCellRange(g, sheet, viewNextRow, nextColumn, beforeCell, rectangle1, false, false, paintRanges, vector,
                                                rect, fixedColumns);
                                    }
                                }
                                leftBorder = spanLeft == beforeCell;
                            }
                            // rectangle2 becomes the data cell's own box at the cursor. column
                            // becomes the last covered column on the right (spanRight - 1), and
                            // when that lies past the data cell the cursor moves past the data
                            // cell.
                            rectangle2.x = rectangle1.x;
                            rectangle2.y = rectangle1.y;
                            rectangle2.height = rectangle1.height;
                            int cellWidth = rectangle2.width = sheetView.getColumnWidth(dataCell);
                            column = spanRight - 1;
                            int afterCell = dataCell + 1;
                            if (column >= afterCell) {
                                rectangle1.x += cellWidth;
                            }
                            int firstDrawn;
                            // Without a vertical split, columns before the region start column are
                            // not drawn; the cursor only skips their width. firstDrawn to
                            // lastDrawn are the inner spill columns right of the data cell,
                            // leaving out the last covered column.
                            if (sheetView.getSplitX() <= 0 && afterCell < sheetView.getRegionStartColumn(sheet)) {
                                firstDrawn = sheetView.getRegionStartColumn(sheet);
                            } else {
                                firstDrawn = afterCell;
                            }
                            int lastDrawn = spanRight - 2;
                            if (firstDrawn <= lastDrawn) {
                                int skipEnd = firstDrawn - 1;
                                if (afterCell <= skipEnd) {
                                    rectangle1.x += SheetUtils.getViewColumnWidth(sheet1, afterCell, skipEnd, sheetView.getZoom());
                                }
                            } else if (afterCell <= lastDrawn) {
                                rectangle1.x += SheetUtils.getViewColumnWidth(sheet1, afterCell, lastDrawn, sheetView.getZoom());
                            }
                            // drawCell skips the content of the cell being edited, so its spill
                            // columns keep their gridlines; otherwise they are drawn without them
                            // under the text.
                            if (sheetView.getEditingRow() == viewNextRow && sheetView.getEditingColumn() == dataCell) {
                                drawCellRange(g, sheet, viewNextRow, firstDrawn, lastDrawn, rectangle1, true, true, paintRanges, vector, rect, fixedColumns);
                            } else {
                                drawCellRange(g, sheet, viewNextRow, firstDrawn, lastDrawn, rectangle1, false, false, paintRanges, vector, rect,
                                        fixedColumns);
                            }
                            boolean noSpill;
                            // The last covered column is drawn with its right gridline and no left
                            // border, and noSpill becomes false.
                            if (column >= afterCell) {
                                int skipStart = lastDrawn + 1;
                                if (skipStart <= lastDrawn) {
                                    rectangle1.x += SheetUtils.getViewColumnWidth(sheet1, skipStart, lastDrawn, sheetView.getZoom());
                                }
                                drawCellRange(g, sheet, viewNextRow, column, column, rectangle1, false, true, paintRanges, vector, rect, fixedColumns);
                                noSpill = false;
                            } else {
                                noSpill = true;
                            }
                            int spillWidth;
                            // Text box width. Example: data cell 5 with text over columns 3 to 7,
                            // each 64 wide, and column 3 reached first. Column 3 is drawn with a
                            // left border and column 4 bare, the cursor steps past 5, 6 is drawn
                            // bare and 7 with a right gridline. spillWidth is 320, and the cursor
                            // minus 320 is column 3's left edge.
                            if (!noSpill) {
                                int spillStart = spanLeft + 1;
                                spillWidth = SheetUtils.getViewColumnWidth(sheet1, spillStart, column, f);
                                rectangle1.width = spillWidth;
                                if (spillStart < column) {
                                    vector.add(new BasicRange(viewNextRow, spillStart, viewNextRow, column));
                                }
                            } else {
                                // No right spill: the box is the data cell plus any columns its
                                // text covers on the left, and the cursor is still at the data
                                // cell's left edge.
                                int spillStart = spanLeft + 1;
                                spillWidth = SheetUtils.getViewColumnWidth(sheet1, spillStart, dataCell - 1, f);
                                rectangle1.width = sheetView.getColumnWidth(dataCell) + spillWidth;
                                if (spillStart < dataCell) {
                                    vector.add(new BasicRange(viewNextRow, spillStart, viewNextRow, dataCell));
                                }
                            }
                            // The cursor moves back to the left edge of the text box so drawCell
                            // receives the full spill area.
                            rectangle1.x -= spillWidth;
                            // drawCell draws text in rectangle1 and the fill and gridline in
                            // rectangle2. The right gridline is drawn only when there is no spill
                            // to the right.
                            boolean filled = drawCell(g, sheet, cell, rectangle1, viewNextRow, dataCell, noSpill, rectangle2.x, rectangle2.y,
                                    rectangle2.width, rectangle2.height, rect, paintRanges);
                            borderRenderer.drawCellBorders(g, sheet1, viewNextRow, dataCell,
                                    rightToLeft ? viewWidth - rectangle2.x - rectangle2.width + 1 : rectangle2.x, rectangle2.y,
                                    rectangle2.width, rectangle2.height, paintRanges, vector, leftBorder, true, filled, rect, 0);
                            // The cursor moves to the right end of the text box, so painting goes
                            // on after the covered columns.
                            rectangle1.x += rectangle1.width;
                        }
                    }
                }
            }
            row = viewNextRow + 1;
            firstRow = false;
        }
    }

    /**
     * Draws gridlines for one unfilled cell: always the bottom line, and the right line when
     * rightEdge holds. Returns attr, cloned if a merged neighbour was checked.
     */
    private DCellAttr drawGridBorder(GraphicsContext graphics, int x, int y, int width, int height, boolean rightEdge, int row, int column, BasicRange[] ranges, DCellAttr attr) {
        // In page break preview, nothing is drawn outside the print area (min bounds inclusive,
        // max bounds exclusive). Nothing is drawn either for cells in a merge whose visible part
        // reaches the max row or column.
        if (sheetView.getSheetViewModel().isPageBreakPreview()) {
            if (worksheet.getPBMaxCol() <= column || worksheet.getPBMinCol() > column || worksheet.getPBMaxRow() <= row || worksheet.getPBMinRow() > row) {
                return attr;
            }
            BasicRange range = findRangeContaining(ranges, row, column);
            if (range != null && (lastVisibleColumn(range) >= worksheet.getPBMaxCol() || lastVisibleRow(range) >= worksheet.getPBMaxRow())) {
                return attr;
            }
        }
        Color gridlineColor = sheetView.getSheetViewModel().getGridlineColor();
        if (gridlineColor == null && Color.lightGray.getRGB() == ColorScheme.sheetBackground.getRGB()) {
            gridlineColor = ColorScheme.gridColor;
        }
        // The dashed stroke is used only when a gridline color is known; otherwise the current
        // stroke stays. The line color is always the lineColor field set by drawSheetRows.
        if (gridlineColor != null) {
            graphics.setStroke(gridStroke);
        }
        graphics.setColor(lineColor);
        // When the right neighbour lies in a merge, the line is drawn only if the merge anchor has
        // no fill effect or its fill paint is null. attr is cloned first, so from here on the
        // caller holds a separate copy.
        if (rightEdge) {
            // no vertical line when the merged neighbour on the right is filled
            BasicRange range = SheetLayoutUtil.findRangeAt(ranges, row, column + 1);
            if (range != null) {
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                if (attr != null) {
                    attr = (DCellAttr) attr.clone();
                }
                DCellAttr neighbourAttr = borderRenderer.getCellAttr(worksheet, startRow, startColumn);
                rightEdge = !hasFillEffect(neighbourAttr, startRow, startColumn);
                if (!rightEdge) {
                    // fillBounds is overwritten with this cell's box. drawCell calls this only
                    // when it has no fill paint, so its own fill bounds are not used afterwards.
                    fillBounds.setBounds(x - 1, y - 1, width + 1, height + 1);
                    boolean state = PGRenderUtils.isGeneratingThumbnail();
                    PGRenderUtils.setSelectionVisible(false);
                    rightEdge = ((EditDispatcher) libSet).getFontCacheObject(neighbourAttr.fillIndex).getPaintWithBounds(
                        sharedAttrLib, 268435479, neighbourAttr.fillIndex, fillBounds
                    ) == null;
                    PGRenderUtils.setSelectionVisible(state);
                }
            }
        }
        // Example: x 100, y 40, width 64, height 20 draw the bottom line at y 59 from x 100 to 163
        // and the right line at x 163. In right-to-left mode the vertical line goes at x 99
        // instead.
        int bottom = height + y - 1;
        int right = width + x - 1;
        drawScaledLine(graphics, x, bottom, right, bottom);
        if (rightEdge) {
            if (rightToLeft) {
                drawScaledLine(graphics, x - 1, y, x - 1, bottom);
            } else {
                drawScaledLine(graphics, right, y, right, bottom);
            }
        }
        if (gridlineColor != null) {
            graphics.setStroke(defaultStroke);
        }
        return attr;
    }

    /**
     * Draws the overlays of one region: filter buttons, the row cache of each pivot table with the
     * pivot borders, and the list view. The caller sets the translation. Every pivot entry is cast
     * to PivotCellLayout.
     */
    private void drawOverlayAt(GraphicsContext graphics, int regionId) {
        AutoFilterRange filterPanel = sheetView.getFilterPanel();
        if (filterPanel != null) {
            filterPanel.paintAt(graphics, sheetView, regionId);
        }
        SheetObjects[] pivots = ((Sheet) sheetView.getActiveSheet()).getPivot();
        if (pivots != null && pivots.length > 0) {
            for (SheetObjects obj : pivots) {
                PivotCellLayout pivot = (PivotCellLayout) obj;
                pivot.getRowCache().draw(graphics, sheetView, regionId);
            }
            PivotDrawUtil.drawPivotBorders(sheetView, graphics);
        }
        if (sheetView.getListView() != null) {
            sheetView.getListView().draw(graphics, regionId);
        }
    }

    /**
     * Drops the held references. Methods here use sheetView and borderRenderer without null
     * checks, so the renderer must not paint after this.
     */
    public void release() {
        sheetView = null;
        borderRenderer = null;
        lineColor = null;
        paintRanges = null;
        worksheet = null;
        book = null;
        libSet = null;
        scratchRect = null;
    }

    /**
     * Paints the row header, column header and corner when the clip meets their bounds. The canvas
     * is saved and restored around each header so its clip or transform changes stay local; the
     * corner is painted without that.
     */
    public void drawHeaders(GraphicsContext graphics, Rectangle clip, int columnOffset, int rowOffset) {
        graphics.saveCanvas();
        RowHeaderController rowHeader = sheetView.getRowHeader();
        if (rowHeader != null) {
            Rectangle bounds = rowHeader.getBounds();
            if (SheetUtils.intersects(clip.x, clip.y, clip.width, clip.height, bounds.x, bounds.y, bounds.width, bounds.height)) {
                rowHeader.drawRowHeaders(graphics, clip, rowOffset);
            }
        }
        graphics.restoreCanvas();
        graphics.saveCanvas();
        ColumnHeaderController columnHeader = sheetView.getColumnHeader();
        if (columnHeader != null) {
            Rectangle bounds = columnHeader.getHeaderRect();
            if (SheetUtils.intersects(clip.x, clip.y, clip.width, clip.height, bounds.x, bounds.y, bounds.width, bounds.height)) {
                columnHeader.drawHeader(graphics, clip, columnOffset);
            }
        }
        graphics.restoreCanvas();
        CornerHeader corner = sheetView.getCorner();
        if (corner != null) {
            Rectangle bounds = corner.getBounds();
            if (SheetUtils.intersects(clip.x, clip.y, clip.width, clip.height, bounds.x, bounds.y, bounds.width, bounds.height)) {
                corner.paint(graphics);
            }
        }
    }

    /**
     * Paints a pane's cells for the current clip, then the conditional-format pass. selectionFrom
     * and selectionTo are compared with split x and y to choose the split offset or the normal
     * offset, and they also shift the origin for conditional formats. The first row comes from the
     * clip top minus the offset, the last from the clip bottom, and the ranges are clamped to
     * 65535 rows and 16383 columns.
     */
    public void drawSheetContent(GraphicsContext g, SelectionState selectionState, int selectionFrom, int selectionTo, int gridFrom, int gridTo) {
        int sheetViewID = selectionState.getMode();
        Rectangle clipBounds = g.getClipBounds();
        // Night mode is set on the canvas before any fill.
        Utils.setNightModeCanvas(MainTool.getContext(), g.getCanvas(), 0);

        int clipRowStart = clipBounds.y;
        int topOffset = selectionTo < this.sheetView.getSplitY() ? this.sheetView.getSplitOffsetY() : this.sheetView.getOffsetY();
        int row = this.sheetView.getRowAt(sheetViewID, clipRowStart - topOffset, true);
        int startRow1 = row < 0 ? 0 : row;
        int endRow = this.sheetView.getRowAt(sheetViewID, clipRowStart + clipBounds.height, true);
        if (endRow > 65535)
            endRow = 65535;

        int clipColumnStart = clipBounds.x;
        int leftOffset = selectionFrom < this.sheetView.getSplitX() ? this.sheetView.getSplitOffsetX() : this.sheetView.getOffsetX();
        int column = this.sheetView.getColumnAt(sheetViewID, clipColumnStart - leftOffset, true);
        int startColumn = column < 0 ? 0 : column;
        int endColumn = this.sheetView.getColumnAt(sheetViewID, clipColumnStart + clipBounds.width, true);
        if (endColumn > 16383)
            endColumn = 16383;

        // These fields are set before drawSheetRows, because drawCell and drawGridBorder read
        // them.
        book = sheetView.getModel();
        Image bacPic = book.getPicture();
        if (bacPic != null) {
            g.setColor(ColorScheme.sheetBackground);
            g.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
            drawTiledPicture(g, bacPic, sheetView, selectionState, 0, 0);
        } else {
            // Without a picture, the background is the highlight color when the print-gridlines
            // option is on outside chart mode, and the sheet background otherwise.
            g.setColor(SheetOptions.isPrintGridLines() && !UndoHelper.isChartMode() ? SheetOptions.getHighlightColor() : ColorScheme.sheetBackground);
            g.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
        }

        worksheet = sheetView.getActiveSheet();
        libSet = book.getLibSet();
        activeViewId = this.sheetView.getActiveSheetViewID();
        sharedAttrLib = book.getParent().getSharedAttrLib();
        zoomFactor = this.sheetView.getZoom();

        drawSheetRows(g, sheetViewID, startRow1, endRow, startColumn, endColumn, clipBounds);

        // The origin moves by the pane's focus values and the selection offsets for conditional
        // formats. The reverse translation afterwards leaves the caller's graphics unchanged.
        g.translate(-selectionState.getFocusRow() + selectionFrom, -selectionState.getFocusColumn() + selectionTo);
        if (RangeOps.hasConditionalFormats(book)) {
            Worksheet sheet1 = sheetView.getActiveSheet();
            int viewId1 = sheetView.getActiveSheetViewID();
            borderRenderer.drawConditionalFormats(sheet1, g, viewId1,
                    selectionState.getStartRow(), selectionState.getStartColumn(), sheetView.getRowEdge(selectionState.getMode()),
                    sheetView.getColumnEdge(selectionState.getMode()), 0, 0, false, 0);
        }
        g.translate(selectionState.getFocusRow() - selectionFrom, selectionState.getFocusColumn() - selectionTo);
    }

    /**
     * Paints pane 0 of view 0 for the given pixel rectangle. getRowAt and getColumnAt take the
     * false flag, and no offsets are subtracted. It fills the whole clip as background, sets the
     * same per-pass fields as drawSheetContent and has no conditional-format pass.
     */
    public void drawFullSheet(GraphicsContext g, int clipX, int clipY, int clipWidth, int clipHeight) {
        int sheetViewID = 0;
        SelectionState selectionState = sheetView.getSheetViewModel().getPanes()[0];
        Rectangle clipBounds = g.getClipBounds();

        int row = sheetView.getRowAt(sheetViewID, clipY, false);
        int startRow1 = row < 0 ? 0 : row;

        row = sheetView.getRowAt(sheetViewID, clipY + clipHeight, false);
        int endRow = row > 65535 ? 65535 : row;

        int column = sheetView.getColumnAt(sheetViewID, clipX, false);
        int startColumn = column < 0 ? 0 : column;

        column = sheetView.getColumnAt(sheetViewID, clipX + clipWidth, false);
        int endColumn = column > 16383 ? 16383 : column;

        book = sheetView.getModel();
        Image bacPic = book.getPicture();
        if (bacPic != null) {
            g.setColor(ColorScheme.sheetBackground);
            g.fill(clipBounds);
            drawTiledPicture(g, bacPic, sheetView, selectionState, 0, 0);
        } else {
            g.setColor(SheetOptions.isPrintGridLines() && !UndoHelper.isChartMode() ? SheetOptions.getHighlightColor() : ColorScheme.sheetBackground);
            g.fill(clipBounds);
        }

        worksheet = sheetView.getActiveSheet();
        libSet = book.getLibSet();
        activeViewId = sheetView.getActiveSheetViewID();
        sharedAttrLib = book.getParent().getSharedAttrLib();
        zoomFactor = this.sheetView.getZoom();

        drawSheetRows(g, sheetViewID, startRow1, endRow, startColumn, endColumn, clipBounds);
    }

    /**
     * Paints a pane's cells for a pixel rectangle and returns at once for zero or negative size.
     * It sets book but not worksheet, libSet, sharedAttrLib, activeViewId or zoomFactor, so those
     * must already hold values for this sheet.
     */
    public void drawRegion(GraphicsContext graphics, SelectionState pane, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        int mode = pane.getMode();
        Rectangle clipBounds = graphics.getClipBounds();
        book = sheetView.getModel();
        Image picture = book.getPicture();
        if (picture != null) {
            graphics.setColor(ColorScheme.sheetBackground);
            graphics.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
            drawTiledPicture(graphics, picture, sheetView, pane, 0, 0);
        } else {
            graphics.setColor(SheetOptions.isPrintGridLines() && !UndoHelper.isChartMode() ? SheetOptions.getHighlightColor() : ColorScheme.sheetBackground);
            graphics.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
        }

        // The split offset applies when y lies above splitY. The last row uses y + height - 1, the
        // last pixel inside the rectangle: with y 0, height 200, offset 0 and rows 20 high, pixel
        // 199 falls in row 9.
        int startRow = sheetView.getRowAt(mode, y - (y < sheetView
            .getSplitY() ? sheetView
            .getSplitOffsetY() : sheetView
            .getOffsetY()), false);
        if (startRow < 0)
            startRow = 0;
        int endRow = sheetView.getRowAt(mode, y + height - 1 - (y < sheetView
            .getSplitY() ? sheetView
            .getSplitOffsetY() : sheetView
            .getOffsetY()), false);
        if (endRow > 65535)
            endRow = 65535;
        int startColumn = sheetView.getColumnAt(mode, x - (x < sheetView
            .getSplitX() ? sheetView
            .getSplitOffsetX() : sheetView
            .getOffsetX()), false);
        if (startColumn < 0)
            startColumn = 0;
        int endColumn = sheetView.getColumnAt(mode, x + width - 1 - (x < sheetView
            .getSplitX() ? sheetView
            .getSplitOffsetX() : sheetView
            .getOffsetX()), false);
        if (endColumn > 16383)
            endColumn = 16383;
        drawSheetRows(graphics, mode, startRow, endRow, startColumn, endColumn, graphics.getClipBounds());
    }

    /**
     * Moves the origin into pane coordinates for the overlays and moves it back afterwards.
     */
    public void drawOverlayLayer(GraphicsContext graphics, SelectionState pane, int x, int y) {
        graphics.translate(-pane.getFocusRow() + x, -pane.getFocusColumn() + y);
        drawOverlayAt(graphics, pane.getMode());
        graphics.translate(pane.getFocusRow() - x, pane.getFocusColumn() - y);
    }

    /**
     * Draws the same overlays as drawOverlayAt, but the filter panel uses paintAll and no
     * translation is applied.
     */
    public void drawOverlayAll(GraphicsContext graphics, int regionId) {
        AutoFilterRange filterPanel = sheetView.getFilterPanel();
        if (filterPanel != null) {
            filterPanel.paintAll(graphics, sheetView, regionId);
        }
        SheetObjects[] pivots = ((Sheet) sheetView.getActiveSheet()).getPivot();
        if (pivots != null && pivots.length > 0) {
            for (SheetObjects obj : pivots) {
                PivotCellLayout pivot = (PivotCellLayout) obj;
                pivot.getRowCache().draw(graphics, sheetView, regionId);
            }
            PivotDrawUtil.drawPivotBorders(sheetView, graphics);
        }
        if (sheetView.getListView() != null) {
            sheetView.getListView().draw(graphics, regionId);
        }
    }

    public void drawFreezeDividers(GraphicsContext graphics) {
        // When either bit covered by 0xC is set, the freeze divider is painted. Otherwise each
        // split divider present is painted.
        if ((sheetView.getSheetViewModel().getSplitFreezeType() & 0xC) != 0) {
            FreezeDivider freezeDivider = sheetView.getFreezeDivider();
            if (freezeDivider != null) {
                freezeDivider.paint(graphics);
            }
        } else {
            FreezePaneView divider = sheetView.getHSplitDivider();
            if (divider != null) {
                divider.paint(graphics);
            }
            divider = sheetView.getVSplitDivider();
            if (divider != null) {
                divider.paint(graphics);
            }
        }
    }

    /**
     * Paints the header area and the header backgrounds, sets showMarkers and worksheet for the
     * cell passes that follow, and returns false for chart sheets after drawing the corner mark,
     * true otherwise.
     */
    public boolean drawHeaderBackground(GraphicsContext graphics) {
        SheetView viewModel = sheetView.getSheetViewModel();
        int contentX = viewModel.getOriginX();
        int contentY = viewModel.getOriginY();
        int contentWidth = viewModel.getExtentX();
        int contentHeight = viewModel.getExtentY();
        Rectangle paintRect = graphics.getClipBounds();
        // The header area is the clip intersected with the box from 0,0 to the content's right and
        // bottom; the result is read as x, y, width and height.
        int[] area = SheetUtils.intersectBounds(paintRect.x, paintRect.y, paintRect.width, paintRect.height, 0, 0, contentX + contentWidth, contentY + contentHeight);
        graphics.setColor(ColorScheme.headerArea);
        graphics.fillRect(area[0], area[1], area[2], area[3]);
        Color columnColor = ColumnHeaderController.HEADER_BACKGROUND;
        Color rowColor = columnColor;
        Color cornerColor = columnColor;
        CellSelection selection = sheetView.getSelectBorder();
        // Whole-sheet selection highlights all three backgrounds. A full-column selection
        // highlights the row header color, and a full-row selection the column header color.
        if (selection != null) {
            if (selection.isAllSelected()) {
                columnColor = ColumnHeaderController.SELECTED_BACKGROUND;
                rowColor = columnColor;
                cornerColor = columnColor;
            } else if (selection.isFullColumn()) {
                rowColor = ColumnHeaderController.SELECTED_BACKGROUND;
            } else if (selection.isFullRow()) {
                columnColor = ColumnHeaderController.SELECTED_BACKGROUND;
            }
        }
        Rectangle bounds = sheetView.getColumnHeader().getHeaderRect();
        if (bounds.height > 0) {
            graphics.setColor(columnColor);
            graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        bounds = sheetView.getRowHeader().getBounds();
        if (bounds.width > 0) {
            graphics.setColor(rowColor);
            graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        bounds = sheetView.getCorner().getBounds();
        if ((bounds.width > 0) && (bounds.height > 0)) {
            graphics.setColor(cornerColor);
            graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        // Sheet scale decides whether drawCell shows extended-attribute markers.
        showMarkers = (SheetOptions.getSheetScale() != 0);
        worksheet = sheetView.getActiveSheet();
        if (worksheet.isChartSheet()) {
            drawCornerMark(graphics, viewModel);
            return false;
        }
        return true;
    }

    /**
     * Adds a scroll sample to the running totals. A sample moving on both axes is ignored, and
     * time 0 resets everything. A gap of more than 1000 since the previous sample resets the
     * totals before adding: previous 5000 and now 6200 starts over from this sample's dx and dy.
     */
    public void accumulateScroll(long time, boolean flag, int dx, int dy) {
        if ((dx != 0) && (dy != 0)) {
            return;
        }
        if (time == 0L) {
            scrollDy = 0;
            scrollDx = (scrollDy);
            scrollSamples = 0;
            return;
        }
        long elapsed = time - lastScrollTime;
        if (elapsed > 1000L) {
            scrollDy = 0;
            scrollDx = (scrollDy);
            scrollSamples = 0;
        }
        scrollSamples += 1;
        scrollDx += dx;
        scrollDy += dy;
        lastScrollTime = time;
    }
}

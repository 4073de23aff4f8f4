/*
 * Shows a fixed number of visible rows and columns of a worksheet as an object inside another
 * document. When idle it paints the cells straight onto a graphics context, and while being edited
 * it hosts a live sheet view inside a frame. Painting runs paint, then paintTable, then paintBlank
 * and paintCells, which split each visible row into plain cells, merged ranges and text spilling
 * into neighbouring cells, before the shape view draws shapes over the same range. The adjustAfter
 * methods, or adjustInPaint on first edit, bind the backing sheet and rebuild the transient view
 * objects. beginEdit and stopEdit move the sheet view into and out of the host ViewGroup, and the
 * size queries sum visible row heights and column widths under the sheet's row and column zoom.
 */
package emo.ss.ctrl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.ImageObserver;
import com.android.java.awt.Graphics;
import com.syrotro.office.base.R;

import emo.ebeans.ColorScheme;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.ss.filter.RangeOps;
import emo.doors.SharedAttrLib;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.doors.info.SheetOptions;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.Theme;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetTableView;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TableRenderer;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.kit.CellGeometry;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.funcs.PageBreakHelper;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetSetting;
import emo.ss.model.undo.EmbedTableEdit;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.plugins.shape.SheetShapeView;
import emo.ss.view.render.CellBorderRenderer;
import emo.ss.view.render.ConditionRenderer;
import emo.ss.view.render.ETableCellRenderer;
import emo.ss.view.render.ViewRange;
import emo.spreadsheet.WorkBook;
import app.editor.ShapeObject;
import app.autosave.BinderFile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Rows and columns are indexed from 0. Row indexes are capped at 65535 and column indexes at 16383
 * throughout, and a hidden row or column contributes zero size everywhere.
 */
public class EmbedTable implements DoorsAttribute, SheetTableView {

    /**
     * Frame that wraps the sheet view during editing. beginEdit creates it once and reuses it on
     * later edits. stopEdit and beginEdit return at once while it reports isTracking.
     */
    private transient EmbedTableFrame embedBorder;

    /**
     * Per-cell attribute and border renderer shared by paintCell and paintCells. Each setup path
     * creates it with false, and the dispose methods set it to null.
     */
    private transient CellBorderRenderer border;

    /**
     * Id the sheet view had before beginEdit replaced it with the embed-table resource id.
     * stopEdit restores it as its last step.
     */
    private int initId;
    /**
     * Each paintCells pass sets the gridline colour and flag, and paintCell and paintGridLine read
     * them for the rest of that pass.
     */
    private transient Color gridlineColor;
    private transient boolean gridlineFlag;
    /**
     * isMerge assigns this as a side effect to each range it inspects. After isMerge returns true
     * it holds the range containing the cell, which paintCell then reads.
     */
    private transient BasicRange mergeCell;

    /**
     * Host shape given through setSolidObject. When it has a shape pointer, rowColumnChanged and
     * stopEdit resize it to the table's current size.
     */
    private transient ShapeObject tableObject;

    /**
     * Counts of visible rows and columns to show. Hidden rows and columns are skipped while
     * counting, so the covered index span can be wider than these counts.
     */
    private int rowCount;
    private int columnCount;

    /**
     * Both are set at the start of each paint. In right-to-left mode an x is mirrored as viewWidth
     * - x - width + 1; for example viewWidth 300, x 0 and width 50 give 251.
     */
    private transient boolean isRToL;
    private transient int viewWidth;

    /**
     * Scratch rectangle. paintCell fills it with the fill bounds and then hands the same object to
     * drawCellBackground.
     */
    private transient Rectangle2D.Float rect = new Rectangle2D.Float();

    /**
     * Id of the backing sheet, also used as the view id in every sheet view-state query. getBytes
     * writes it first.
     */
    private int sheetID;

    private transient CellAttrSource libSet;

    private transient boolean isEditing;

    /**
     * Only read and written through isChartEmbedTable and setChartEmbedTable.
     */
    private boolean isChartEmbedTable;

    /**
     * Null when no shape is linked. Otherwise near[0] holds the linked shape id stored by
     * setTableChart, and getTableChart returns it or -1.
     */
    private int[] near;

    /**
     * Cache for getBorderHeight and getBorderWidth, keyed on the start and end row and column of
     * the shown range. beginEdit sets the four keys to -1 so the next query recomputes both sums.
     */
    private transient int oldTBBorderWidth;
    private transient int oldLRBorderWidth;
    private transient int oldStartColumn;
    private transient int oldStartRow;
    private transient int oldEndColumn;
    private transient int oldEndRow;

    /**
     * Leaves sheet and every view object null. clone and splitTable fill the fields in afterwards,
     * and paint does nothing until app exists.
     */
    public EmbedTable() {

    }

    /**
     * Adds a new table sheet to the book that p describes, creating a WorkBook first when p has
     * none. zoomChange comes last because it returns early while sheet is null.
     */
    public EmbedTable(DoorsWorkbook p, int rowCount, int columnCount, float zoomPercent) {
        super();
        this.rowCount = rowCount;
        this.columnCount = columnCount;

        SpreadsheetBook wk = p.getDocumentInfo();

        if (wk == null) {
            wk = new WorkBook(p, 0, false);
        }

        this.libSet = wk.getLibSet();

        this.sheet = wk.addTableSheet();

        sheetID = sheet.getID();
        zoomChange(zoomPercent);
    }

    /**
     * Binds an existing sheet instead of adding one. s is cast to Worksheet, so it must implement
     * that interface.
     */
    public EmbedTable(DoorsWorkbook p, DoorsSheet s, int rowCount, int columnCount, float zoomPercent) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;

        SpreadsheetBook wk = p.getDocumentInfo();

        if (wk == null) {
            wk = new WorkBook(p, 0, false);
        }

        this.libSet = wk.getLibSet();

        this.sheet = (Worksheet) s;

        sheetID = s.getID();

        zoomChange(zoomPercent);
    }

    /**
     * Backing sheet. It is transient and is found again by sheetID on open or clone.
     */
    private transient Worksheet sheet;

    /**
     * Sheet view taken from the pane. It serves as the editor view and is the component placed in
     * the frame during editing.
     */
    private transient SheetView table;

    private transient SheetPane app;

    /**
     * Made by beginEdit with the view start cell and the counts before editing. stopEditWidthUndo
     * hands it out only when the counts changed.
     */
    private transient EmbedTableEdit undoEdit;

    /**
     * -1 by default. Only values above 0 replace the sheet view's start row when painting or
     * measuring height, so 0 behaves like unset. splitTable sets it on the continuation table.
     */
    private transient int firstRow = -1;

    /**
     * setReadStartCell stores these, and adjustAfterOpen(Context, DoorsWorkbook) applies them to
     * the view model once and then zeroes them. A pair of zeros is never applied.
     */
    private transient int readStartRow;
    private transient int readStartColumn;

    /**
     * Shape controller over the sheet's shape model and its view. paintTable uses them to draw
     * shapes over the table's range.
     */
    private transient SheetShapeController mediator;
    private transient SheetShapeView mediatorComponent;

    // 编辑前视图对象尚未建立时，补建表格视图及图形组件
    private void adjustInPaint(Context context) {
        // With no sheet, adjustAfterOpen binds it and builds app. With a sheet already bound, only
        // the pane is rebuilt here.
        if (sheet == null) {
            adjustAfterOpen(context, DoorsRegistry.getActive());
        } else {
            app = new SheetPane(context, sheet.getBook(), sheetID);
        }

        table = (SheetView) app.getSheetView();

        border = new CellBorderRenderer(false);

        // Still null only if adjustAfterOpen found nothing. In that case the sheet is looked up by
        // id in the registry's document.
        if (sheet == null) {
            sheet = DoorsRegistry.getDocument().getSheet(sheetID);
            libSet = sheet.getBook().getLibSet();
        }

        mediator = new SheetShapeController(sheet.getShapeModel());
        mediatorComponent = new SheetShapeView(context, mediator, true);
    }

    /**
     * Tiles the image from (x_, y_) until ex and ey are reached. An image 100 wide with x_ 0 and
     * ex 250 gets tiles at 0, 100 and 200, and the last tile runs past ex into the caller's clip.
     * A width or height of -1 means the size is not yet known, and nothing is drawn.
     */
    private void drawBackPicture(GraphicsContext g, com.android.java.awt.Image img, ImageObserver ob, int x_, int y_, int ex, int ey) {

        int label_w = img.getWidth(ob);
        int label_h = img.getHeight(ob);
        if (label_w != -1 && label_h != -1) {
            for (int x4Paint = x_; x4Paint < ex; x4Paint += label_w) {
                for (int y4Paint = y_; y4Paint < ey; y4Paint += label_h) {
                    g.drawImage(img, x4Paint, y4Paint, ob);
                }
            }
        }

    }

    /**
     * Fills the cell rectangle and then restores the previous paint. The right and bottom edges
     * are truncated from x + width and y + height rather than from the width, so neighbouring
     * fills meet exactly. With firstCol true the fill starts one pixel right of r.x.
     */
    private void drawCellBackground(GraphicsContext g, com.android.java.awt.Paint cellFillPaint, Rectangle2D.Float r, boolean firstCol) {
        if (cellFillPaint != null) {
            com.android.java.awt.Paint origPaint = g.getPaint();

            g.setPaint(cellFillPaint);

            int x = (int) (firstCol ? r.x + 1 : r.x);
            int y = (int) r.y;
            int x2 = (int) (r.x + r.width);
            int y2 = (int) (r.y + r.height);

            g.fillRect(x, y, x2 - x, y2 - y);
            g.setPaint(origPaint);

        }

    }

    // 返回上下边框宽度之和，区域未变时返回缓存值
    private int getBorderHeight() {

        // On a cache miss both the top-and-bottom and the left-and-right sums are recomputed. This
        // keeps the shared keys valid for getBorderWidth too.
        int col = sheet.getViewStartColumn(sheetID, 0);
        int ec = getEndColumn(col);

        int sr = sheet.getViewStartRow(sheetID, 0);

        int er = getEndRow(sr);

        if (col == oldStartColumn && ec == oldEndColumn && sr == oldStartRow && er == oldEndRow) {
            return oldTBBorderWidth;
        }

        oldStartColumn = col;
        oldEndColumn = ec;
        oldStartRow = sr;
        oldEndRow = er;

        int x = CellGeometry.getTopBorderWidth(sheet, col, ec, sr);
        int y = CellGeometry.getBottomBorderWidth(sheet, col, ec, er);
        // Refreshing the left-and-right sum here matters because the keys were just updated.
        // Without it, a later getBorderWidth would hit the cache and return a width measured for
        // an older range.
        oldLRBorderWidth = CellGeometry.getLeftBorderWidth(sheet, sr, er, col) + CellGeometry.getRightBorderWidth(sheet, sr, er, ec);

        return oldTBBorderWidth = (x + y);
    }

    // 返回左右边框宽度之和，区域未变时返回缓存值
    private int getBorderWidth() {

        // Mirror of getBorderHeight. On a miss it also refreshes the top-and-bottom sum for the
        // same reason.
        int col = sheet.getViewStartColumn(sheetID, 0);

        int ec = getEndColumn(col);

        int sr = sheet.getViewStartRow(sheetID, 0);
        int er = getEndRow(sr);

        if (col == oldStartColumn && ec == oldEndColumn && sr == oldStartRow && er == oldEndRow) {
            return oldLRBorderWidth;
        }

        oldStartColumn = col;
        oldEndColumn = ec;
        oldStartRow = sr;
        oldEndRow = er;

        int x = CellGeometry.getLeftBorderWidth(sheet, sr, er, col);
        int y = CellGeometry.getRightBorderWidth(sheet, sr, er, ec);
        oldTBBorderWidth = CellGeometry.getTopBorderWidth(sheet, col, ec, sr) + CellGeometry.getBottomBorderWidth(sheet, col, ec, er);

        return oldLRBorderWidth = (x + y);
    }

    /**
     * Returns the cell's rectangle relative to the top-left corner of cell (startRow, startCol).
     * Offsets are negative when the cell lies above or left of that corner. For example, with
     * startRow 2, row 4 and rows 2 and 3 at 20 and 15 high at zoom 1, y is 35. Indexes outside
     * 0..65535 rows or 0..16383 columns, or a null sheet, give an all-zero rectangle.
     */
    private Rectangle2D.Float getCellRect(int startRow, int startCol, int row, int column, float yZoomPercent, float xZoomPercent) {

        Rectangle2D.Float r = new Rectangle2D.Float(0, 0, 0, 0);
        if ((sheet == null) || row < 0 || column < 0 || row > 65535 || column > 16383) {
            return r;
        }
        r.height = sheet.isRowHide(row) ? 0 : sheet.getRowHeight(row) * yZoomPercent;
        r.width = sheet.isColumnHide(column) ? 0 : sheet.getColumnWidth(column) * xZoomPercent;

        float x = 0;
        float y = 0;

        if (row > startRow) {
            for (int i = startRow; i < row; i++) {
                y += sheet.isRowHide(i) ? 0 : sheet.getRowHeight(i) * yZoomPercent;
            }
        } else if (row < startRow) {
            for (int i = startRow - 1; i >= row; i--) {
                y -= sheet.isRowHide(i) ? 0 : sheet.getRowHeight(i) * yZoomPercent;
            }
        }

        if (column > startCol) {
            for (int i = startCol; i < column; i++) {
                x += sheet.isColumnHide(i) ? 0 : sheet.getColumnWidth(i) * xZoomPercent;
            }
        } else if (column < startCol) {
            for (int i = startCol - 1; i >= column; i--) {
                x -= sheet.isColumnHide(i) ? 0 : sheet.getColumnWidth(i) * xZoomPercent;
            }
        }

        r.x = x;
        r.y = y;
        return r;
    }

    /**
     * Signed horizontal distance from column x1 to column x2, ending before x2. A negative x2
     * gives 0, and x2 is clamped to 16384 so the sum stops after the last column. With x1 3 and x2
     * 1 the result is minus the widths of columns 1 and 2.
     */
    private float getCellX(int x1, int x2, float zoom) {
        if (x2 < 0) {
            return 0;
        }

        if (x2 > 16384) {
            x2 = 16384;
        }

        float w = 0;
        if (x2 > x1) {
            for (int i = x1; i < x2; i++) {
                w += getColumnWidth(i, zoom);
            }
        } else if (x2 < x1) {
            for (int i = x1 - 1; i >= x2; i--) {
                w -= getColumnWidth(i, zoom);
            }
        }
        return w;
    }

    /**
     * Row counterpart of getCellX, with the row limit 65536.
     */
    private float getCellY(int r1, int r2, float zoom) {
        if (r2 < 0) {
            return 0f;
        }
        if (r2 > 65536) {
            r2 = 65536;
        }

        float h = 0f;
        if (r2 > r1) {
            for (int i = r1; i < r2; i++) {
                h += getRowHeight(i, zoom);
            }
        } else if (r2 < r1) {
            for (int i = r1 - 1; i >= r2; i--) {
                h -= getRowHeight(i, zoom);
            }
        }
        return h;
    }

    /**
     * Sums rows r1 through r2 inclusive. Used for the full height of a merged range.
     */
    private float getCellsHeight(int r1, int r2, float zoom) {
        float h = 0;
        for (int i = r1; i <= r2; i++) {
            h += getRowHeight(i, zoom);
        }
        return h;
    }

    private float getCellsWidth(int c1, int c2, float zoom) {
        float w = 0;
        for (int i = c1; i <= c2; i++) {
            w += getColumnWidth(i, zoom);
        }
        return w;
    }

    private float getColumnWidth(int column, float zoom) {
        return sheet.isColumnHide(column) ? 0f : sheet.getColumnWidth(column) * zoom;
    }

    /**
     * Sums rowCount visible rows from firstRow, or from the view start row, rounding each row to
     * whole pixels first. The sheet view lays out rows in whole pixels. Two rows of 20.4 give 40
     * here, while getHeight gives 40.8.
     */
    private int getEditHeight(float zoom) {
        if (sheet == null) {
            return 0;
        }

        int er = firstRow > 0 ? firstRow : sheet.getViewStartRow(sheetID, 0);
        int x = 0;
        int i = 0;
        while (i < rowCount && er <= 65535) {
            if (!sheet.isRowHide(er)) {
                x += (int) (sheet.getRowHeight(er) * zoom + 0.5);
                i++;
            }
            er++;
        }
        return x;
    }

    /**
     * Same whole-pixel sum for columns. It always starts at the view start column, since columns
     * have no counterpart to firstRow.
     */
    private int getEditWidth(float zoom) {
        if (sheet == null) {
            return 0;
        }

        int ec = sheet.getViewStartColumn(sheetID, 0);
        int x = 0;
        int i = 0;
        while (i < columnCount && ec <= 16383) {
            if (!sheet.isColumnHide(ec)) {
                x += (int) (sheet.getColumnWidth(ec) * zoom + 0.5);
                i++;
            }
            ec++;
        }
        return x;
    }

    /**
     * Returns the last column index of the shown range. The start column counts as the first
     * column, and each further visible column found adds one. With columnCount 3, start 0 and
     * column 1 hidden, the result is 3, so columns 0 to 3 cover visible 0, 2 and 3. A columnCount
     * of 1 or less returns sc itself, and the scan stops at 16383.
     */
    private int getEndColumn(int sc) {
        if (sheet == null) {
            return (0);
        }
        int lastColumn = sc;
        int i = 1;
        while (i < columnCount && lastColumn < 16383) {
            if (!sheet.isColumnHide(lastColumn)) {
                i++;
            }
            lastColumn++;
        }
        return lastColumn;
    }

    /**
     * Row counterpart of getEndColumn, stopping at 65535.
     */
    private int getEndRow(int sr) {
        if (sheet == null) {
            return (0);
        }
        int lastRow = sr;
        int i = 1;
        while (i < rowCount && lastRow < 65535) {
            if (!sheet.isRowHide(lastRow)) {
                i++;
            }
            lastRow++;
        }
        return lastRow;
    }

    /**
     * Float sum of the heights of rowCount visible rows at the given zoom, without per-row
     * rounding. It is 0 when the sheet is missing or no visible row is found before row 65535.
     */
    private float getHeight(float zoom) {
        if (sheet == null) {
            return 0;
        }

        float y = 0;
        int sr = firstRow > 0 ? firstRow : sheet.getViewStartRow(sheetID, 0);

        int i = 0;
        while (i < rowCount && sr <= 65535) {
            if (!sheet.isRowHide(sr)) {
                y += sheet.getRowHeight(sr) * zoom;
                i++;
            }
            sr++;
        }

        return y;
    }

    /**
     * Last visible column of the merged range, or -1 when all of its columns are hidden. The next
     * three helpers do the same for the other edges.
     */
    private int getMergeMaxColumn(BasicRange merg) {
        int sc = merg.getStartColumn();

        int ec = merg.getEndColumn();
        while (sheet.isColumnHide(ec) && sc <= ec) {
            ec--;
        }
        return sc > ec ? -1 : ec;
    }

    private int getMergeMaxRow(BasicRange merg) {
        int sr = merg.getStartRow();
        int er = merg.getEndRow();
        while (sheet.isRowHide(er) && sr <= er) {
            er--;
        }
        return sr > er ? -1 : er;
    }

    private int getMergeMinColumn(BasicRange merg) {
        int sc = merg.getStartColumn();
        int ec = merg.getEndColumn();
        while (sheet.isColumnHide(sc) && sc <= ec) {
            sc++;
        }
        return sc > ec ? -1 : sc;
    }

    private int getMergeMinRow(BasicRange merg) {
        int sr = merg.getStartRow();
        int er = merg.getEndRow();
        while (sheet.isRowHide(sr) && sr <= er) {
            sr++;
        }
        return sr > er ? -1 : sr;
    }

    private float getRowHeight(int row, float zoom) {
        return sheet.isRowHide(row) ? 0f : sheet.getRowHeight(row) * zoom;
    }

    /**
     * Float sum of columnCount visible column widths from the view start column, the width
     * counterpart of getHeight.
     */
    private float getWidth(float zoom) {
        if (sheet == null) {
            return 0;
        }

        float x = 0;
        int ec = sheet.getViewStartColumn(sheetID, 0);
        int i = 0;
        while (i < columnCount && ec <= 16383) {
            if (!sheet.isColumnHide(ec)) {
                x += sheet.getColumnWidth(ec) * zoom;
                i++;
            }
            ec++;
        }
        return x;
    }

    /**
     * Linear scan over the sheet's merge list. As a side effect it sets mergeCell, which paintCell
     * reads when this returns true.
     */
    private boolean isMerge(int r, int c) {
        if (sheet.getMergeVector() == null || sheet.getMergeVector() != null && sheet.getMergeVector().size() == 0) {
            return false;
        }
        Enumeration<?> enu = sheet.getMergeVector().elements();
        while (enu.hasMoreElements()) {
            mergeCell = (BasicRange) enu.nextElement();
            if (mergeCell.contains(r, c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Paints Theme.blankColor over the clipped parts of the table that show no sheet content. In
     * page-break preview these are the parts outside the print area. In any mode they include the
     * space past column 16383 or row 65535 when the shown range reaches them.
     */
    private void paintBlank(GraphicsContext g, int row, int col
            , float yScale, float xScale, Rectangle clipRect) {

        g.setColor(Theme.blankColor);

        if (sheet.isPageBreakPreview(sheetID)) {
            SheetSetting[] vModels = ((WorkBook) sheet.getBook()).getBookViewModel(sheet);
            // When the book has more than one view model, page breaks are recomputed for the
            // active view before the print-area bounds are read.
            if (vModels != null && vModels.length > 1) {
                PageBreakHelper.createForActiveCell(sheet).updatePageBreaks(sheet.getBook().getActiveViewID());
            }

            int vStartRow = sheet.getPBMinRow();
            int vEndRow = sheet.getPBMaxRow();
            int vStartCol = sheet.getPBMinCol();
            int vEndCol = sheet.getPBMaxCol();
            // Left, top, right and bottom of the print area, in pixels from the table origin. With
            // no print area (a negative min row) all four stay 0, so the last two fills paint the
            // clip from the origin onward.
            int[] vBounds = new int[4];

            if (vStartRow >= 0) {
                Rectangle2D.Float r = getCellRect(row, col, vStartRow, vStartCol, yScale, xScale);
                vBounds[0] = (int) r.x;
                vBounds[1] = (int) r.y;

                // The print-area maximums are exclusive ends, so the top-left corner of cell
                // (vEndRow, vEndCol) is the area's far corner. When an end lies past the last row
                // or column that cell cannot be addressed. The corner is then taken from the cell
                // before it, plus that cell's width or height.
                if (vEndRow <= RangeOps.maxRow && vEndCol <= RangeOps.maxColumn) {
                    r = getCellRect(row, col, vEndRow, vEndCol, yScale, xScale);
                } else if (vEndRow > RangeOps.maxRow) {
                    if (vEndCol > RangeOps.maxColumn) {
                        r = getCellRect(row, col, vEndRow - 1, vEndCol - 1, yScale, xScale);
                        r.x += getColumnWidth(vEndCol - 1, xScale);
                    } else {
                        r = getCellRect(row, col, vEndRow - 1, vEndCol, yScale, xScale);
                    }
                    r.y += getRowHeight(vEndRow - 1, yScale);
                } else {
                    r = getCellRect(row, col, vEndRow, vEndCol - 1, yScale, xScale);
                    r.x += getColumnWidth(vEndCol - 1, xScale);
                }
                vBounds[2] = (int) (r.x - 1);
                vBounds[3] = (int) (r.y - 1);
            }

            if (clipRect.y < vBounds[1]) {
                int bHeight = Math.min(vBounds[1] - clipRect.y, clipRect.height);
                g.fillRect(clipRect.x, clipRect.y, clipRect.width, bHeight);
            }

            if (clipRect.x < vBounds[0]) {
                int bWidth = Math.min(vBounds[0] - clipRect.x, clipRect.width);
                g.fillRect(clipRect.x, clipRect.y, bWidth, clipRect.height);
            }

            if (clipRect.x + clipRect.width > vBounds[2]) {
                g.fillRect(vBounds[2], clipRect.y, (clipRect.x + clipRect.width - vBounds[2]), clipRect.height);
            }
            if (clipRect.y + clipRect.height > vBounds[3]) {
                g.fillRect(clipRect.x, vBounds[3], clipRect.width, (clipRect.y + clipRect.height - vBounds[3]));
            }
        }

        int er = getEndRow(row);
        int ec = getEndColumn(col);

        // 右侧补白
        if (ec == 16383) {
            // tx is where the last column ends: the offset to column 16383 plus that column's view
            // width. Anything in the clip to its right is blanked.
            int tx = (int) (getCellX(col, 16383, xScale) + sheet.getViewColumnWidth(16383, 0));
            if (clipRect.x + clipRect.width - tx > 0) {
                g.fillRect(tx, clipRect.y, clipRect.x + clipRect.width - tx, clipRect.height);
            }
        }

        // 底部补白
        if (er == 65535) {
            // Same as the right edge, but measured down to the end of row 65535.
            int ty = (int) (getCellY(row, 65535, yScale) + sheet.getViewRowHeight(65535, 0));
            if (clipRect.y + clipRect.height - ty > 0) {
                g.fillRect(clipRect.x, ty, clipRect.width, clipRect.y + clipRect.height - ty);
            }
        }
    }

    /**
     * Paints one cell and returns whether it had a fill effect that was kept. bounds is the area
     * given to the content renderer, which for spilled text or merges can be wider than the cell.
     * ex, ey, width and height are the cell's own box, used for fill, gridlines and markers.
     * Nothing is drawn for the cell currently being edited.
     */
    private boolean paintCell(GraphicsContext g, emo.interfaces.ss.CellModel cell, Rectangle2D.Float bounds, int currentR, int currentC,
            boolean firstRow, float ex, float ey, float width, float height
            , float zoom, int paintType) {

        if (table.isEditing() && currentR == table.getEditingRow() && currentC == table.getEditingColumn()) {
            return false;
        }
        // In right-to-left mode both the content origin and the cell-box x are mirrored across
        // viewWidth.
        float orgX = (isRToL) ? viewWidth - bounds.x - bounds.width + 1 : bounds.x;
        float fx = isRToL ? viewWidth - ex - width + 1 : ex;

        DCellAttr attr = border.getCellAttr(sheet, currentR, currentC);

        boolean fill = false;
        com.android.java.awt.Paint cellFillPaint = null;

        if (attr != null) {
            fill = attr.hasFillEffect && attr.fillIndex > 0;

            // In page-break preview the fill is dropped outside the print area. Its maximum bounds
            // are exclusive, matching paintBlank.
            if (fill && sheet.isPageBreakPreview()) {
                if (!(currentR >= sheet.getPBMinRow() && currentR < sheet.getPBMaxRow()
                        && currentC >= sheet.getPBMinCol() && currentC < sheet.getPBMaxCol())) {
                    fill = false;
                }
            }

        }

        if (fill) {
            SharedAttrLib attrlib = sheet.getBook().getParent().getSharedAttrLib();
            // The fill rectangle starts one pixel before the cell box and is one pixel larger each
            // way. drawCellBackground moves the left edge back in for the first visible column.
            rect.setRect(fx - 1, ey - 1, width + 1, height + 1);

            cellFillPaint = FillPaintKit.createFillPaint(attrlib, 268435479, attr.fillIndex,
                    rect, false, null, paintType, false, 0);
        }

        // First visible column of the view. The cell in that column also draws its own left
        // gridline and gets the adjusted fill edge.
        int col = sheet.getViewStartColumn(sheetID, 0);
        while (sheet.isColumnHide(col)) {
            col++;
        }

        boolean isColl = currentC == col ? true : false;

        // Gridlines are drawn only where no fill paint covers the cell. In page-break preview they
        // are also limited to the print area.
        if (gridlineFlag && (!fill || cellFillPaint == null)) {
            boolean canDraw = false;
            if (sheet.isPageBreakPreview(sheetID)) {
                canDraw = sheet.getPBMaxCol() > currentC
                        && sheet.getPBMinCol() <= currentC
                        && sheet.getPBMaxRow() > currentR
                        && sheet.getPBMinRow() <= currentR;

                // A merged cell whose last visible column or row reaches the print area's right or
                // bottom bound loses its gridlines. isMerge leaves the containing range in
                // mergeCell for this check.
                if (isMerge(currentR, currentC)) {
                    int _col = getMergeMaxColumn(mergeCell);
                    int _row = getMergeMaxRow(mergeCell);

                    if (_col >= sheet.getPBMaxCol() || _row >= sheet.getPBMaxRow()) {
                        canDraw = false;
                    }
                }

            } else {
                canDraw = true;
            }

            if (canDraw) {

                // The cell in the first visible row draws the top gridline as well.
                int row = this.firstRow > 0 ? this.firstRow : sheet.getViewStartRow(sheetID, 0);
                while (sheet.isRowHide(row)) {
                    row++;
                }

                paintGridLine(g, fx, ey, width, height, firstRow, row == currentR, isColl);
            }
        }

        boolean isExtCell;

        // Extended cell attributes are only looked up when the sheet scale option is non-zero.
        if (SheetOptions.getSheetScale() == 0) {
            isExtCell = false;
        } else {
            isExtCell = ExtendCellUtil.hasExtAttrAt(sheet, currentR, currentC);
        }

        if (fill) {
            drawCellBackground(g, cellFillPaint, rect, isColl);
        }

        emo.interfaces.ss.CellModel c = cell;
        if (c != null && (c.getCellValue() != null)) {

            float deltaX = ex - bounds.x;

            float _x = orgX;

            float _w = bounds.width;

            TableRenderer renderer = CellGeometry.getCellRenderer(c);
            renderer.setZoom(zoom);
            // The conditional renderer gets the full content bounds. Bit 0 of its result says the
            // ordinary renderer should still draw, and the upper 16 bits hold a horizontal offset.
            // A result of 0x00050001 means draw, shifted right by 5 pixels and 5 narrower. Widths
            // are computed as (int)(x + w) - (int)x so adjacent edges meet: x 10.6 and w 20.6 give
            // 31 - 10 = 21.
            int flag = ConditionRenderer.paint(g.getCanvas(), g, sheet, c, attr, currentR, currentC, sheetID, (int) _x, (int) bounds.y,
                    (int) (_x + _w) - (int) _x, (int) (bounds.y + bounds.height) - (int) bounds.y, paintType, zoom);

            if ((flag & 1) == 1) {
                int offx = flag >> 16;

                View comp = renderer.getTableCellRendererComponent(null, sheet,
                        c, attr, currentR, currentC, sheetID,
                        (int) deltaX + offx, (int) ey,
                        (int) (deltaX + width) - (int) deltaX - offx,
                        (int) (ey + height) - (int) ey, paintType);

                // An ETableCellRenderer is laid out and painted through directPaint in the cell's
                // own coordinates. Any other view draws itself onto the canvas as positioned by
                // the renderer.
                if (comp instanceof ETableCellRenderer) {
                    directPaint(g, (ETableCellRenderer) comp, (int) _x + offx, (int) bounds.y, (int) (_x + _w) - (int) _x - offx,
                            (int) (bounds.y + bounds.height) - (int) bounds.y);

                } else {
                    comp.draw(g.getCanvas());
                }
            }
            ex = bounds.x + deltaX;
        }

        if (isExtCell) {
            // The markers use the paint zoom multiplied by the sheet's column or row zoom, and are
            // drawn at the cell box, mirrored through fx in right-to-left mode.
            float xZoom = zoom * sheet.getColumnZoom();
            float yZoom = zoom * sheet.getRowZoom();
            if (isRToL) {
                border.drawFilter(g, (int) fx, (int) ey, (int) (fx + width) - (int) fx, xZoom, yZoom, paintType);
            } else {
                border.drawRedMarker(g, (int) ex, (int) ey, (int) (ex + width) - (int) ex, xZoom, yZoom, paintType);
            }
        }

        if (c != null && sheet.getBook().getErrorCheckManager().checkEdit(sheet, currentR, currentC, c.getCellValue())) {
            float xZoom = zoom * sheet.getColumnZoom();
            float yZoom = zoom * sheet.getRowZoom();
            if (isRToL) {
                border.drawRedMarker(g, (int) fx, (int) ey, (int) (fx + width) - (int) fx, xZoom, yZoom, paintType);
            } else {
                border.drawFilter(g, (int) ex, (int) ey, (int) (ex + width) - (int) ex, xZoom, yZoom, paintType);
            }
        }
        return fill;
    }

    /**
     * Paints columns startCol to endCol of one row from left to right, skipping hidden columns.
     * bounds.x advances past each cell, and the same object is returned so callers continue from
     * where it stopped. isEnd becomes paintCell's firstRow argument, which decides whether the
     * cell's trailing vertical gridline is drawn. Runs inside spilled text pass false, so no
     * gridlines separate their cells.
     */
    private Rectangle2D.Float paintCells(GraphicsContext g, int currentR, int startCol, int endCol, Rectangle2D.Float bounds,
            boolean isStart, boolean isEnd, BasicRange[] sortedMerges, Vector<BasicRange> tempMerges
            , float zoom, float xZoom, Rectangle clipRect, int paintType) {

        for (int col = startCol; col <= endCol; col++) {
            float w = getColumnWidth(col, xZoom);
            if (w != 0) {
                emo.interfaces.ss.CellModel c = sheet.getEntireCell(currentR, col);

                bounds.width = w;

                boolean isFill = paintCell(g, c, bounds, currentR, col, isEnd, bounds.x, bounds.y, w, bounds.height, zoom, paintType);

                border.drawCellBorders(g, sheet, currentR, col, (isRToL ? viewWidth - bounds.x - bounds.width + 1 : bounds.x), bounds.y,
                        bounds.width, bounds.height, sortedMerges, tempMerges, isStart, true, isFill, clipRect, paintType);
                bounds.x += w;
            }
        }
        return bounds;
    }

    /**
     * Paints every visible cell in the given row and column range. Each row is split into plain
     * runs, merged ranges and text that spills into neighbouring cells. The scales are the paint
     * zoom times the sheet's row and column zoom.
     */
    private void paintCells(GraphicsContext g, int rectStartRow, int rectEndRow, int rectStartColumn, int rectEndColumn,
            float zoom, float yZoom, float xZoom, Rectangle clipRect, int paintType) {

        float yScale = zoom * yZoom;
        float xScale = zoom * xZoom;
        boolean isDisplayFormula = sheet.getDisplayFormulas(sheetID);
        // A positive paint type forces light grey gridlines. The border context gets the sheet's
        // colour, or the colour-scheme default when the sheet has none.
        if (paintType > 0) {
            gridlineColor = Color.lightGray;
        } else {
            gridlineColor = sheet.getGridlineColor();
        }
        border.setContext(rectStartRow, rectStartColumn, rectEndRow, rectEndColumn,
                gridlineColor == null ? ColorScheme.gridColor : gridlineColor, sheet, null);
        if (gridlineColor == null) {
            gridlineColor = Color.lightGray;
        }

        // Gridlines need the sheet's gridline setting and, unless editing, an effective zoom of at
        // least 0.4 on both axes. Zoom 1 with a row zoom of 0.3 turns them off outside editing.
        gridlineFlag = sheet.hasGridline(sheetID)
                && (table.isEditing() || Math.min(yScale, xScale) >= 0.4);

        if (getTableChart() > 0) {
            gridlineFlag = false;
        }

        Rectangle2D.Float r = new Rectangle2D.Float();
        Vector<BasicRange> tempMerges = new Vector<BasicRange>();
        // The range is pushed back to the previous visible row and column, stopping at 0. Merges
        // and overflowing text that start just above or left of the table are then included.
        int tempStartRow = rectStartRow;
        while (tempStartRow > 0) {
            tempStartRow--;
            if (!sheet.isRowHide(tempStartRow)) {
                break;
            }
        }
        int tempStartColumn = rectStartColumn;
        while (tempStartColumn > 0) {
            tempStartColumn--;
            if (!sheet.isColumnHide(tempStartColumn)) {
                break;
            }
        }

        ViewRange[] sortedMerges = (ViewRange[]) SheetLayoutUtil.getIntersectingMergeRanges(sheet, tempStartRow, tempStartColumn
                , rectEndRow, rectEndColumn);

        // 上一可见行中溢出到绘制区域的文本，记录其占用的范围
        if (tempStartRow < rectStartRow) {
            // The previous visible row is scanned between the overflow limits at each edge.
            // calcCellSize packs two columns into one long. The high 32 bits hold the column just
            // before the text span, and the low 32 bits the column just after it. For example (3L
            // << 32) | 7 means columns 4 to 6.
            int tempStartCol = SheetLayoutUtil.findOverflowLimit(sheet, libSet, null, tempStartRow, rectStartColumn, -1, -1);

            tempStartCol = tempStartCol != -1 ? tempStartCol : rectStartColumn;

            int tempEndCol = SheetLayoutUtil.findOverflowLimit(sheet, libSet, null, tempStartRow, rectEndColumn, -1, 1);
            tempEndCol = tempEndCol != -1 ? tempEndCol : rectEndColumn;
            for (int i = tempStartCol; i <= tempEndCol; i++) {
                if (getColumnWidth(i, xScale) != 0) {
                    int breakCol = SheetLayoutUtil.findOverflowLimit(sheet, libSet, null, tempStartRow, i - 1, -1, 1);

                    if (breakCol != -1) {
                        CellModel cell = sheet.getEntireCell(tempStartRow, breakCol);
                        long v = SheetLayoutUtil.calcCellSize(sheet, libSet, cell, null, breakCol, tempStartRow, isDisplayFormula, null);

                        int tempStartCol_ = (int) (v >> 32);
                        int tempEndCol_ = (int) v - 1;
                        // Spans found in the row above are recorded in tempMerges, and every
                        // drawCellBorders call in this pass receives that list.
                        if (tempEndCol_ >= breakCol + 1) {
                            tempMerges.add(new BasicRange(tempStartRow, tempStartCol_ + 1,
                                    tempStartRow, tempEndCol_));
                        } else if (tempStartCol_ + 1 < breakCol) {
                            tempMerges.add(new BasicRange(tempStartRow, tempStartCol_ + 1,
                                    tempStartRow, breakCol));
                        }
                    }
                }
            }
        }

        for (int currentR = rectStartRow; currentR <= rectEndRow; currentR++) {
            // 跳过隐藏行
            if (getRowHeight(currentR, yScale) == 0) {
                continue;
            }

            // Each row's painted span is widened to the columns findOverflowLimit reports at each
            // edge (-1 means none), so text spilling across an edge is painted. r then starts at
            // that column's offset, which is negative when it lies left of the view.
            int startColumn = SheetLayoutUtil.findOverflowLimit(sheet, libSet, null, currentR, rectStartColumn, -1, -1);

            startColumn = startColumn != -1 ? startColumn : rectStartColumn;
            int endColumn = SheetLayoutUtil.findOverflowLimit(sheet, libSet, null, currentR, rectEndColumn, -1, 1);

            int tempEndColumn = endColumn != -1 ? endColumn : rectEndColumn;

            r = getCellRect(rectStartRow, rectStartColumn, currentR, startColumn, yScale, xScale);
            for (int currentC = startColumn; currentC <= tempEndColumn; currentC++) {
                float w = getColumnWidth(currentC, xScale);
                if (w != 0) {
                    r.width = w;

                    // A result of -1 means no spilled text or merge begins before the rest of the
                    // row, so the remainder is painted as one plain run and the row ends.
                    // Otherwise breakCol is the column holding the overflowing cell or lying
                    // inside a merge.
                    int breakCol = SheetLayoutUtil.findOverflowLimit(sheet, libSet, null, currentR, currentC - 1, -1, 1);
                    if (breakCol == -1) {
                        r = paintCells(g, currentR, currentC, tempEndColumn, r, true, true, sortedMerges
                                , tempMerges, zoom, xScale, clipRect, paintType);
                        break;
                    } else {
                        boolean isMerge = false;
                        int mergeEndColumn = currentC;

                        // 判断是否在合并区域中
                        if (sortedMerges != null) {
                            // A merge spanning several rows is painted in full only the first time
                            // it is met in a pass. On later rows only its left border is redrawn,
                            // with the border renderer switched off by setEnabled(false) and back
                            // on afterwards.
                            for (int i = sortedMerges.length - 1; i >= 0; i--) {
                                if (sortedMerges[i].contains(currentR, breakCol)) {
                                    int col = getMergeMinColumn(sortedMerges[i]);
                                    int endCol = getMergeMaxColumn(sortedMerges[i]);
                                    int row = getMergeMinRow(sortedMerges[i]);
                                    int endRow = getMergeMaxRow(sortedMerges[i]);
                                    mergeEndColumn = endCol;

                                    // 先画合并区域前面的格子
                                    r = paintCells(g, currentR, currentC, breakCol - 1, r, true, true,
                                            sortedMerges, tempMerges, zoom, xScale, clipRect, paintType);

                                    // The cells before the merge have just been painted. r.x now
                                    // skips the merge's visible width, so painting resumes after
                                    // its last column.
                                    r.x += getCellsWidth(breakCol, endCol, xScale);
                                    Rectangle2D.Float cellBounds;
                                    if (sortedMerges[i].getPainted()) {
                                        cellBounds = getCellRect(rectStartRow, rectStartColumn, currentR, col, yScale, xScale);

                                        if (currentR == 65535) {
                                            cellBounds.width = r.x - cellBounds.x;
                                        }

                                        border.setEnabled(false);
                                        border.drawCellBorders(g, sheet, currentR, col,
                                                (isRToL ? viewWidth - cellBounds.x - cellBounds.width + 1 : cellBounds.x),
                                                cellBounds.y, cellBounds.width, cellBounds.height, sortedMerges, tempMerges,
                                                true, false, false, clipRect, paintType);
                                        border.setEnabled(true);
                                        isMerge = true;
                                        break;
                                    } else {
                                        sortedMerges[i].setPainted(true);

                                        CellModel firstCell = sheet.getEntireCell(sortedMerges[i].getStartRow(),
                                                sortedMerges[i].getStartColumn());
                                        // 画合并单元格
                                        boolean canDrawFirst = true;
                                        // The merged content is painted once in a rectangle
                                        // covering the whole range from its first visible row and
                                        // column. The anchor cell's attributes and value are used.
                                        Rectangle2D.Float mergeRect = getCellRect(rectStartRow, rectStartColumn, row, col, yScale, xScale);
                                        mergeRect.width = getCellsWidth(col, endCol, xScale);
                                        mergeRect.height = getCellsHeight(row, endRow, yScale);

                                        paintCell(g, firstCell, mergeRect, sortedMerges[i].getStartRow(),
                                                sortedMerges[i].getStartColumn(), canDrawFirst, mergeRect.x, mergeRect.y,
                                                mergeRect.width, mergeRect.height, zoom, paintType);
                                        border.drawTopCornerBorderAt(g, sheet, row, col,
                                                (isRToL ? viewWidth - mergeRect.x - mergeRect.width + 1 : mergeRect.x),
                                                mergeRect.y, mergeRect.width, mergeRect.height, clipRect, paintType);
                                        border.setEnabled(false);

                                        // On the merge's first row, borders are drawn for each of
                                        // its columns. On a later row only the left cell's border
                                        // is drawn.
                                        if (row == currentR) {
                                            cellBounds = getCellRect(rectStartRow, rectStartColumn, row, col, yScale, xScale);
                                            border.drawCellBorders(g, sheet, row, col,
                                                    (isRToL ? viewWidth - cellBounds.x - cellBounds.width + 1 : cellBounds.x),
                                                    cellBounds.y, cellBounds.width, cellBounds.height, sortedMerges, tempMerges,
                                                    true, true, false, clipRect, 0);

                                            for (int c = col + 1; c <= endCol; c++) {
                                                cellBounds = getCellRect(rectStartRow, rectStartColumn, row, c, yScale, xScale);

                                                if (c == 16383) {
                                                    cellBounds.height = SheetUtils.getViewRowHeight(sheet, row, endRow, zoom);
                                                }

                                                border.drawCellBorders(g, sheet, row, c,
                                                        (isRToL ? viewWidth - cellBounds.x - cellBounds.width + 1 : cellBounds.x),
                                                        cellBounds.y, cellBounds.width, cellBounds.height, sortedMerges, tempMerges,
                                                        false, true, false, clipRect, 0);
                                            }
                                        } else {
                                            cellBounds = getCellRect(rectStartRow, rectStartColumn, currentR, col, yScale, xScale);

                                            border.drawCellBorders(g, sheet, currentR, col,
                                                    (isRToL ? viewWidth - cellBounds.x - cellBounds.width + 1 : cellBounds.x),
                                                    cellBounds.y, cellBounds.width, cellBounds.height, sortedMerges, tempMerges,
                                                    true, false, false, clipRect, 0);
                                        }

                                        // When the merge ends on the last painted row, the cells
                                        // along its bottom edge get their borders. The end is
                                        // clipped to one past the range's last column. The block
                                        // below does the same for a merge that ends at the last
                                        // painted column.
                                        if (endRow == rectEndRow) {
                                            int st = col + 1;
                                            if (st < rectStartColumn) {
                                                st = rectStartColumn;
                                            }
                                            int end = endCol;
                                            if (end > rectEndColumn) {
                                                end = rectEndColumn + 1;
                                            }
                                            for (int c = st; c <= end; c++) {
                                                cellBounds = getCellRect(rectStartRow, rectStartColumn, endRow, c, yScale, xScale);
                                                border.drawCellBorders(g, sheet, endRow, c,
                                                        (isRToL ? viewWidth - cellBounds.x - cellBounds.width + 1 : cellBounds.x),
                                                        cellBounds.y, cellBounds.width, cellBounds.height, sortedMerges, tempMerges,
                                                        false, false, false, clipRect, 0);

                                            }
                                        }
                                        if (endCol == rectEndColumn) {
                                            int st = row + 1;
                                            if (st < rectStartRow) {
                                                st = rectStartRow;
                                            }
                                            int end = endRow;
                                            if (end > rectEndRow) {
                                                end = rectEndRow + 1;
                                            }
                                            for (int c = st; c <= end; c++) {
                                                cellBounds = getCellRect(rectStartRow, rectStartColumn, c, endCol, yScale, xScale);
                                                border.drawCellBorders(g, sheet, c, endCol,
                                                        (isRToL ? viewWidth - cellBounds.x - cellBounds.width + 1 : cellBounds.x),
                                                        cellBounds.y, cellBounds.width, cellBounds.height, sortedMerges, tempMerges,
                                                        false, false, false, clipRect, 0);
                                            }
                                        }

                                        border.setEnabled(true);
                                        isMerge = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // The for loop's increment resumes at the first column after the merge.
                        if (isMerge) {
                            currentC = mergeEndColumn;
                            continue;
                        }

                        // breakCol holds text that spills over neighbouring empty cells. With
                        // breakCol 5 and v = (3L << 32) | 8, the text covers columns 4 to 7.
                        // Starting from currentC 2, columns 2 and 3 are painted plainly, and
                        // column 4 opens the run without a trailing gridline.
                        CellModel cell = sheet.getEntireCell(currentR, breakCol);
                        long v = SheetLayoutUtil.calcCellSize(sheet, libSet, cell, null, breakCol, currentR, isDisplayFormula, null);
                        int breakCol_ = (int) (v >> 32);
                        int endCol_ = (int) v;
                        boolean isColl = false;
                        if (breakCol_ >= currentC) {

                            // 画合并左边无值的格子
                            r = paintCells(g, currentR, currentC, breakCol_, r, true, true, sortedMerges, tempMerges,
                                    zoom, xScale, clipRect, paintType);

                            int start = breakCol_ + 1;
                            int end = breakCol - 1;
                            if (start <= end) {
                                r = paintCells(g, currentR, start, start, r, true, false, sortedMerges, tempMerges,
                                        zoom, xScale, clipRect, paintType);
                                isColl = false;
                                start++;
                            } else {
                                isColl = true;
                            }

                            // 画合并内无值的格子
                            r = paintCells(g, currentR, start, end, r, false, false, sortedMerges, tempMerges,
                                    zoom, xScale, clipRect, paintType);
                        } else {
                            // The text starts before currentC. isColl, later passed as
                            // drawCellBorders' start flag, is true only when the text begins at
                            // breakCol itself.
                            isColl = breakCol_ == breakCol - 1;
                            if (currentC <= breakCol - 1) { // 画合并左边第一个无值的格子
                                r = paintCells(g, currentR, currentC, currentC, r, true, false, sortedMerges, tempMerges,
                                        zoom, xScale, clipRect, paintType);
                                int start = currentC + 1;
                                int end = breakCol - 1;
                                if (start <= end) { // 画合并内无值的格子
                                    r = paintCells(g, currentR, start, end, r, false, false, sortedMerges, tempMerges,
                                            zoom, xScale, clipRect, paintType);
                                }
                            }
                        }

                        boolean isFill = false;
                        boolean canDrawFirst = false;
                        float _x = r.x;
                        float _y = r.y;
                        float _h = r.height;

                        float breakWidth = getColumnWidth(breakCol, xScale);
                        float _w = breakWidth;
                        // The overflowing cell is skipped for now and the cells after it are
                        // painted first. In the example, r.x passes column 5, column 6 is painted
                        // inside the run, and column 7 closes it with its trailing gridline.
                        if (endCol_ - 1 >= breakCol + 1) {
                            r.x += breakWidth;
                        }
                        r = paintCells(g, currentR, breakCol + 1, endCol_ - 2, r, false, false, sortedMerges, tempMerges,
                                zoom, xScale, clipRect, paintType);

                        if (endCol_ - 1 >= breakCol + 1) {
                            r = paintCells(g, currentR, endCol_ - 1, endCol_ - 1, r, false, true, sortedMerges, tempMerges,
                                    zoom, xScale, clipRect, paintType);
                            canDrawFirst = false;
                        } else {
                            canDrawFirst = true;
                        }

                        // Without a right spill (canDrawFirst true), the content width is breakCol
                        // plus the empty cells on its left, and breakCol draws its own trailing
                        // gridline. With a right spill the width spans the whole run. In the
                        // example, columns 4 to 7 are also added to tempMerges.
                        float cellsWidth;
                        if (!canDrawFirst) {
                            cellsWidth = getCellsWidth(breakCol_ + 1, endCol_ - 1, xScale);
                            r.width = cellsWidth;
                            if (breakCol_ + 1 < endCol_ - 1) {
                                tempMerges.add(new BasicRange(currentR, breakCol_ + 1, currentR, endCol_ - 1));
                            }
                        } else {
                            cellsWidth = getCellsWidth(breakCol_ + 1, breakCol - 1, xScale);
                            r.width = getColumnWidth(breakCol, xScale) + cellsWidth;
                            if (breakCol_ + 1 < breakCol) {
                                tempMerges.add(new BasicRange(currentR, breakCol_ + 1, currentR, breakCol));
                            }
                        }
                        // Stepping back by the run width puts r.x at the run's first column,
                        // column 4 in the example. The text is then drawn across the run while the
                        // fill and gridlines use only breakCol's box (_x, _y, _w, _h).
                        r.x -= cellsWidth;

                        isFill = paintCell(g, cell, r, currentR, breakCol, canDrawFirst, _x, _y, _w, _h, zoom, paintType);
                        border.drawCellBorders(g, sheet, currentR, breakCol, (isRToL ? viewWidth - _x - _w + 1 : _x),
                                _y, _w, _h, sortedMerges, tempMerges,
                                isColl, true, isFill, clipRect, paintType);

                        r.x += r.width;

                        // The loop's increment resumes after the run, at column 8 in the example.
                        currentC = endCol_ - 1;
                    }
                }
            }
        }

        // Clears the painted marks so merges are painted again in the next pass.
        resetMergeVector(sortedMerges);
    }

    /**
     * Moves the origin to the cell, clips to w by h, and lays the renderer out at that size before
     * painting it. The transform is restored first. The object GraphicsUtil.c returned is then
     * handed back to GraphicsUtil.restore.
     */
    private void directPaint(GraphicsContext g, ETableCellRenderer comp, int x, int y, int w, int h) {
        Object origRect = com.android.java.awt.GraphicsUtil.c(g);

        AffineTransform origTrans = g.getTransform();
        g.translate(x, y);

        g.clipRect(0, 0, w, h);

        comp.layout(comp.getLeft(), comp.getTop(), w, h);
        comp.paint(g, null);


        g.setTransform(origTrans);
        com.android.java.awt.GraphicsUtil.restore(g, origRect);

    }

    /**
     * Lines are drawn inside the cell box, ending at x + w - 1 and y + h - 1. The bottom line is
     * drawn for every cell. The top line is drawn only for the first row, and the left line, or
     * right line in right-to-left mode, only for the first column. The firstRow parameter controls
     * the trailing vertical line, drawn at x + w - 1, or at x - 1 in right-to-left mode.
     */
    private void paintGridLine(GraphicsContext g, float x, float y, float w, float h
            , boolean firstRow, boolean isFirstRow, boolean isFirstCol) {
        g.setColor(gridlineColor);
        if (isFirstRow) {
            g.drawLine((int) x, (int) y, (int) (x + w - 1), (int) y);
        }

        if (isFirstCol) {
            int _x = isRToL ? (int) (x + w - 1) : (int) x;
            g.drawLine(_x, (int) y, _x, (int) (y + h - 1));
        }

        int _y1 = (int) (h + y - 1);
        int _x1 = (int) x;
        int _x2 = (int) (x + w - 1);
        g.drawLine(_x1, _y1, _x2, _y1);

        if (firstRow) {
            if (isRToL) {
                g.drawLine(_x1 - 1, (int) y, _x1 - 1, _y1);
            } else {
                g.drawLine(_x2, (int) y, _x2 , _y1);
            }
        }
    }

    private void paintTable(GraphicsContext g, float zoom, int paintType, boolean isPrintPrew) {

        // The start row is firstRow when set, otherwise the view start row. The end row and column
        // follow from the visible counts.
        int startRow = firstRow > 0 ? firstRow : sheet.getViewStartRow(sheetID, 0);
        int endRow = getEndRow(startRow);
        int startCol = sheet.getViewStartColumn(sheetID, 0);
        int endCol = getEndColumn(startCol);

        float yScale = sheet.getRowZoom() * zoom;
        float xScale = sheet.getColumnZoom() * zoom;

        Rectangle clipRect = g.getClipBounds();
        // With no linked shape (near null) getTableChart returns -1, and the cells and conditional
        // formats are painted. With a linked shape only the shape layer is drawn.
        if(getTableChart() < 0) {
            paintBlank(g, startRow, startCol, yScale, xScale, clipRect);
            paintCells(g, startRow, endRow, startCol, endCol, zoom, sheet.getRowZoom(),
                    sheet.getColumnZoom(), clipRect, paintType);

            if (RangeOps.hasConditionalFormats(sheet.getBook())) {
                border.drawConditionalFormats(sheet, g, sheetID, startRow, startCol, endRow, endCol, 0, 0, false, paintType);
            }
        }

        // 图形层按嵌入表格的区域绘制
        SelectionState mediatorPreview = mediatorComponent.getPrintPreviewRegion();
        // Reuses the shape view's preview region when it has one, otherwise makes a new one. It is
        // narrowed to this table's rows and columns before drawing.
        if (null == mediatorPreview) {
            mediatorPreview = new SelectionState(0);
        }

        mediatorPreview.setCustomRange(true);
        mediatorPreview.bindSheet(sheet);
        mediatorPreview.setEndRow(endRow);
        mediatorPreview.setEndColumn(endCol);
        mediatorPreview.setStartRow(startRow);
        mediatorPreview.setStartColumn(startCol);

        mediatorComponent.setEmberTablePaintFlag(true);
        mediatorComponent.setPrivewShapeMode(true);
        mediatorComponent.setPrintMode(isPrintPrew);
        mediatorComponent.setPrintPreviewRegion(mediatorPreview);

        mediatorComponent.setPreviewHeightScale(yScale);
        mediatorComponent.setPreviewWidthScale(xScale);

        mediatorComponent.setDrawBorder(false);
        mediatorComponent.setDrawRange(true);

        // All the setters above must run before draw. setChanged(true) comes last, just before
        // drawing.
        mediatorComponent.setChanged(true);

        mediatorComponent.draw(g.getCanvas());
    }

    private void resetMergeVector(ViewRange[] sortedMerges) {
        if (sortedMerges != null) {
            for (int i = sortedMerges.length - 1; i >= 0; i--) {
                sortedMerges[i].setPainted(false);
            }
        }
    }

    /**
     * Binds the given sheet directly rather than looking it up by id. splitTable relies on this to
     * make a continuation table over the same sheet. Unlike the open paths, it detaches the new
     * view from the book's table-model listeners and the shape view from the model's state-change
     * listeners.
     */
    @Override
    public void adjustAfterNew(Context context, Worksheet sheet) {
        DoorsWorkbook parent = sheet.getParent();

        SpreadsheetBook wk = sheet.getBook();

        if (wk == null) {
            wk = new WorkBook(parent);
        }

        sheetID = sheet.getID();

        this.sheet = sheet;
        libSet = wk.getLibSet();

        app = new SheetPane(context, wk, sheetID);

        table = (SheetView) app.getSheetView();
        wk.removeTableModelListener(table);

        border = new CellBorderRenderer(false);

        mediator = new SheetShapeController(sheet.getShapeModel());
        mediatorComponent = new SheetShapeView(context, mediator, true);

        mediator.getModel().removeStateChangeListener(mediatorComponent);

    }

    /**
     * Finds the sheet by sheetID. When the book has none, it creates a table sheet with that id,
     * adds a view model for it and turns its gridlines off. It then builds the pane, the view and
     * the renderers, applying a stored read start cell once.
     */
    @Override
    public void adjustAfterOpen(Context context, DoorsWorkbook parent) {

        SpreadsheetBook wk = parent.getDocumentInfo();

        if (wk == null) {
            wk = new WorkBook(parent, 0, false);
        }

        sheet = wk.getSheet(sheetID);

        if (sheet == null) {
            sheet = wk.addTableSheet(sheetID);
            ((WorkBook)wk).addBookViewModel(sheetID);
            sheet.setGridlineFlag(false, sheetID);
        }

        libSet = wk.getLibSet();

        app = new SheetPane(context, parent, null, sheetID);

        table = (SheetView) app.getSheetView();

        if (readStartRow != 0 || readStartColumn != 0) {
            ((emo.ss.model.state.SheetView) sheet.getSheetViewModel(sheetID)).setPaneRowsAndStart(0, readStartRow, readStartColumn);
            readStartRow = 0;
            readStartColumn = 0;
        }

        border = new CellBorderRenderer(false);

        mediator = new SheetShapeController(sheet.getShapeModel());
        mediatorComponent = new SheetShapeView(context, mediator, true);
    }

    /**
     * Only binds the sheet and libSet; no views are built. paint therefore draws nothing until
     * beginEdit runs adjustInPaint.
     */
    @Override
    public void adjustAfterOpen(DoorsSheet parent, int startRow, int endRow) {
        DoorsWorkbook doorsWorkbook = parent.getParent();
        SpreadsheetBook wk = doorsWorkbook.getDocumentInfo();

        if (wk == null) {
            wk = new WorkBook(doorsWorkbook);
        }

        sheet = wk.getSheet(sheetID);

        if (sheet == null) {
            sheet = wk.addTableSheet(sheetID);
        }
        libSet = wk.getLibSet();
    }

    @Override
    public void adjustAfterSave(DoorsSheet parent, int startRow, int endRow) {
    }

    @Override
    public void adjustBeforeSave(DoorsSheet parent, int startRow, int endRow) {
    }

    public long adjustDOORSAddress(int oldId, int newId, int startRow, int startColumn, long tag) {
        return -1L;
    }

    public void applyFormat(int paintType) {
    }

    /**
     * Places the live sheet view in the host so the user can edit the table. x and y give where
     * the cell area should appear.
     */
    @Override
    public void beginEdit(ViewGroup parent, float x, float y, float width, float height,
            double borderDelta, float zoom) {

        if (MainApp.getInstance().getAppType() == 1) {
            zoom = 1.4f;
        }

        // Nothing changes while the frame is tracking.
        if(embedBorder != null && embedBorder.isTracking()) {
            return;
        }

        if (app == null) {
            adjustInPaint(parent.getContext());
        }

        // The view start cell is read once the view exists and is handed to the undo edit as
        // the state before editing.
        int _startRow = sheet.getViewStartRow(sheetID, 0);
        // Views are built on first use, so a table that has only been painted can still be edited.
        int _startCol = sheet.getViewStartColumn(sheetID, 0);

        initId = table.getId();

        table.setId(R.id.a0000_pg_chart_embedtable_table);

        isEditing = true;
        table.getModel().setActiveViewID(sheetID);

        // zoom is read back from the view after setZoomNoUndo, so the sizes below use the value
        // the view actually holds.
        table.setZoomNoUndo(zoom);
        zoom = table.getZoom();

        table.getRowHeader().refreshZoom();
        table.getColumnHeader().updateFontMetrics();

        int borderHeaderHeight = table.getColumnHeaderHeight();
        int borderHeaderWidth = table.getRowHeaderWidth();

        // table绝对位置
        float _x = x - borderHeaderWidth;
        // The row and column headers sit left of and above the cell area. The width adds the row
        // header and vertical scroll bar to the whole-pixel column sum, and the height adds the
        // column header and horizontal scroll bar.
        float _y = y - borderHeaderHeight;
        float _width = getEditWidth(zoom) + borderHeaderWidth + table.getVScrollBarWidth(sheetID);
        float _height = getEditHeight(zoom) + borderHeaderHeight + table.getHScrollBarHeight(sheetID);

        if (embedBorder == null) {
            embedBorder = new EmbedTableFrame(parent, this, sheetID);
        }

        // A view still attached from an earlier edit is detached first. Android's addView throws
        // when a child already has a parent.
        if (table.getParent() != null) {
            embedBorder.removeView(table);
            parent.removeView(embedBorder);
        }

        // The frame surrounds the view by borderSize on each side and gets an extra borderSize at
        // the bottom. With borderSize 4, _y 100 and _height 200, it spans 96 to 308 vertically.
        embedBorder.layout((int) _x - EmbedTableFrame.borderSize, (int) _y - EmbedTableFrame.borderSize,
                (int) _x + (int) _width + EmbedTableFrame.borderSize,
                (int) _y + (int) _height + 2 * EmbedTableFrame.borderSize);

        table.layout(EmbedTableFrame.borderSize, EmbedTableFrame.borderSize,
                (int) _width + EmbedTableFrame.borderSize, (int) _height + EmbedTableFrame.borderSize);

        embedBorder.addView(table);
        parent.addView(embedBorder);
        table.changeShapeSelection(SheetOptions.isShowDrawings());
        table.layoutEditor();

        parent.requestLayout();
        parent.invalidate((int) _x - EmbedTableFrame.borderSize, (int) _y - EmbedTableFrame.borderSize,
                (int) _x + (int) _width + EmbedTableFrame.borderSize,
                (int) _y + (int) _height + 2 * EmbedTableFrame.borderSize);

        // Captures the start cell and the counts before any change, for stopEditWidthUndo to
        // compare.
        undoEdit = new EmbedTableEdit(this, parent, _startRow, _startCol, rowCount, columnCount);

        oldStartRow = oldEndRow = oldStartColumn = oldEndColumn = -1;
    }

    @Override
    public boolean canEdit() {
        return true;
    }

    @Override
    public void clear(DoorsSheet parent, int startRow, int endRow) {
        dispose();
    }

    public void clearContent() {
    }

    /**
     * Copies the counts and near, then clones the backing sheet into the target document's book
     * with -1 as the second argument. The copy takes the new sheet's id. It returns null when no
     * source sheet can be resolved through parent. When it can, this table's sheet field is also
     * set to it.
     */
    @Override
    public DoorsAttribute clone(DoorsSheet parent, int startRow, DoorsSheet targetDoorsSheet, int targetRow, int endRow) {

        EmbedTable newObj = new EmbedTable();

        newObj.rowCount = rowCount;
        newObj.columnCount = columnCount;

        newObj.near = (int[]) SheetUtils.deepCopy(near);

        if (sheet == null) {
            if (parent == null) {
                return null;
            }
            DoorsWorkbook wk = parent.getParent();
            if (wk == null) {
                return null;
            }
            sheet = wk.getSheet(sheetID);
            if (sheet == null) {
                return null;
            }
        }

        SpreadsheetBook newSheet = targetDoorsSheet.getParent().getDocumentInfo();
        if (newSheet == null) {
            newSheet = new WorkBook(targetDoorsSheet.getParent());
        }

        newObj.sheet = newSheet.cloneTableSheet(sheet, -1);
        newObj.libSet = newObj.sheet.getBook().getLibSet();
        newObj.sheetID = newObj.sheet.getID();

        newObj.tableObject = null;

        return newObj;
    }

    /**
     * Builds a new table with the same counts and zoom over a newly added table sheet. The source
     * cells are not copied; only near is.
     */
    @Override
    public Object clone() {
        EmbedTable table = new EmbedTable(sheet.getParent(), rowCount, columnCount, sheet.getZoomPercent(sheetID));

        table.near = (int[]) SheetUtils.deepCopy(near);

        return table;
    }
    
    public void dispatchEvent(MotionEvent e, View v, float x, float y, float w, float h,
            double zoomPercent, float vMinX, float vMinY) {
        
    }

    @Override
    public void dispose() {
        dispose(true);
    }

    /**
     * Removes the sheet from its book, passing flag on, and detaches the view listener. It sends
     * event 31 to the pane, disposes the sheet, and then drops every reference, so the object
     * cannot paint again.
     */
    public void dispose(boolean flag) {
        border = null;
        gridlineColor = null;
        mergeCell = null;
        embedBorder = null;
        tableObject = null;
        if(sheet != null) {
            mediatorComponent = null;
            mediator = null;

            SpreadsheetBook wk = sheet.getBook();

            if (wk != null) {
                wk.removeSheet(sheet.getID(), flag);
                wk.removeEmbedTableModelListener(table);
            }

            if (app != null) {
                app.dispatchEvent(31, null);
            }

            sheet.dispose();
        }

        app = null;
        table = null;

        sheet = null;

        undoEdit = null;
        libSet = null;

        gridlineColor = null;
        rect = null;
    }

    /**
     * Drops the references without removing or disposing the backing sheet, which stays in its
     * book.
     */
    @Override
    public void disposeForWPView() {
        border = null;
        gridlineColor = null;
        mergeCell = null;
        embedBorder = null;
        tableObject = null;
        if (mediatorComponent != null) {
            table.dispose();
        }
        mediatorComponent = null;
        mediator = null;

        app = null;
        table = null;

        sheet = null;
        libSet = null;
    }

    @Override
    public void fireAttrChange(int rid) {
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    /**
     * The record is three 4-byte ints in order: sheetID, rowCount, columnCount. Each reserve(4) is
     * followed by a write at size - 4, which places the values one after another.
     */
    @Override
    public byte[] getBytes(DoorsSheet p, int key) {
        // The save hooks bracketing the write are empty in this class.
        adjustBeforeSave(p, -1, -1);
        GrowableBytes data = new GrowableBytes();

        data.reserve(4);
        PrimitiveBytes.writeInt(data.buffer, data.size - 4, sheetID);

        data.reserve(4);
        PrimitiveBytes.writeInt(data.buffer, data.size - 4, rowCount);

        data.reserve(4);
        PrimitiveBytes.writeInt(data.buffer, data.size - 4, columnCount);

        adjustAfterSave(p, -1, -1);

        return data.toByteArray();
    }

    @Override
    public int getClickMode() {
        return -1;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    public long getCompatibleIndex() {
        return -10000L;
    }

    @Override
    public int getContentType() {
        return 13;
    }

    public long getDoorsObjectSize(int format) {
        return -1L;
    }

    @Override
    public int getDoorsObjectType() {
        return 4653056;
    }

    @Override
    public View getEditor() {
        return table;
    }

    @Override
    public Point2D getEditorOffset() {
        return new Point2D.Float(0, 0);
    }

    @Override
    public int getFirstRow() {
        return firstRow;
    }

    /**
     * With flag true the height is scaled by the sheet's row zoom times its zoom percent.
     * Otherwise it is the unscaled sum.
     */
    @Override
    public float getHeight(boolean flag) {
        if(sheet == null) {
            return 0;
        }

        return getHeight(flag ? sheet.getRowZoom() * sheet.getZoomPercent() : 1f);
    }

    /**
     * Returns freeSpaceHeight when the table fits. Otherwise it returns the height of the first
     * whole rows, at row zoom, that reach the free space, which can overshoot by up to one row.
     * With rows of 20 and free space 50 the result is 60.
     */
    public float getHeightBySpace(float freeSpaceHeight) {
        float orgHeight = getWPHeight();

        if (freeSpaceHeight >= orgHeight) {
            return freeSpaceHeight;
        }

        int startRow = firstRow > 0 ? firstRow : sheet.getViewStartRow(sheetID, 0);
        int endRow = getEndRow(startRow);
        float tempHeight = 0.0f;

        for (int currentR = startRow; currentR <= endRow; currentR++) {
            if (sheet.isRowHide(currentR)) {
                continue;
            }

            float w = sheet.getRowHeight(currentR) * sheet.getRowZoom();
            tempHeight += w;
            if (tempHeight >= freeSpaceHeight) {
                return tempHeight;
            }
        }
        return freeSpaceHeight;
    }

    public com.android.java.awt.Image getImage() {
        return null;
    }

    @Override
    public int getInternalType() {
        return 4653056;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }

    @Override
    public Worksheet getSheet() {
        return sheet;
    }

    public int getSheetID() {
        return sheetID;
    }

    @Override
    public Object getSolidObject() {
        return tableObject;
    }

    @Override
    public int getTableChart() {
        return near == null ? -1 : near[0];
    }

    /**
     * Linear search of the current shapes for the one whose id matches near[0]. It returns null
     * when no shape is linked or none matches.
     */
    public ShapeObject getTableChartSolid() {
        if(near == null) {
            return null;
        }

        ShapeObject[] objs = sheet.getShapeModel().getCurrentObjects();
        if(objs != null && objs.length > 0) {
            for(ShapeObject obj : objs) {
                if(obj.getObjectID() == near[0]) {
                    return obj;
                }
            }
        }

        return null;
    }

    /**
     * Height at row zoom plus the top and bottom borders. With no visible rows it returns 1 rather
     * than 0.
     */
    @Override
    public float getWPHeight() {
        if (sheet == null) {
            return 0;
        }
        // The other overload additionally multiplies the row zoom by the given zoom.
        float height = getHeight(sheet.getRowZoom());
        return height == 0 ? 1 : height + getBorderHeight();
    }

    @Override
    public float getWPHeight(float zoom) {
        if(sheet == null) {
            return 0;
        }
        float height = getHeight(sheet.getRowZoom() * zoom);
        return height == 0 ? 1f : (height + getBorderHeight());
    }

    /**
     * Width at column zoom plus the left and right borders, or 1 when no visible column exists.
     */
    @Override
    public float getWPWidth() {
        if (sheet == null) {
            return 0;
        }
        float x = getWidth(sheet.getColumnZoom());
        return x == 0 ? 1 : x + getBorderWidth();
    }

    @Override
    public float getWidth(boolean zoom) {
        if(sheet == null) {
            return 0;
        }

        return getWidth(zoom ? sheet.getColumnZoom() * sheet.getZoomPercent() : 1f);
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    public boolean isChartEmbedTable() {
        return isChartEmbedTable;
    }

    @Override
    public boolean isEditing() {
        return isEditing;
    }

    /**
     * Reports the backing book's save flag. It returns false when the sheet or book is missing.
     */
    @Override
    public boolean isMustSave() {
        if(sheet == null) {
            return false;
        }

        SpreadsheetBook wk = sheet.getBook();

        if (wk == null) {
            return false;
        }

        return wk.isMustSave();
    }

    @Override
    public void paint(Graphics dest, float x, float y, float w, float h
            , float rotation, int obs, float scaleX, float scaleY
            , boolean paintAll, int clickState, boolean isPrintMode) {
        if (app == null) {
            return;
        }
        // The position is scaled and rounded to a whole pixel, so x 10.3 at scale 2 becomes 21.
        x = (float) (int) (x * scaleX + 0.5);
        y = (float) (int) (y * scaleY + 0.5);

        GraphicsContext g = (GraphicsContext) dest;

        AffineTransform trans = g.getTransform();

        Object origRect = com.android.java.awt.GraphicsUtil.c(g);

        g.rotate(rotation);
        isRToL = sheet.getRightToLeftForTable();
        viewWidth = (int) getWidth(sheet.getColumnZoom() * scaleX);
        float viewHeight = getHeight(sheet.getRowZoom() * scaleX);

        // When one dimension is zero, a single black line marks the table along the non-zero one,
        // and nothing else is drawn.
        if (viewWidth == 0 || viewHeight == 0) {
            if( viewWidth != 0) {
                g.setColor(Color.black);
                g.drawLine((int) x, (int) y + 1, (int) x + viewWidth, (int) y + 1);
            } else if(viewHeight != 0) {
                g.setColor(Color.black);
                g.drawLine((int) x + 1, (int) y, (int) x + 1, (int) (y + viewHeight));
            }

            g.setTransform(trans);
            com.android.java.awt.GraphicsUtil.restore(g, origRect);
            return;
        }

        if (sheet.getSheetChartFlag()) {
            g.setTransform(trans);
            com.android.java.awt.GraphicsUtil.restore(g, origRect);
            return;
        }

        // The clip differs by direction: in right-to-left mode it is two pixels wider, otherwise
        // it starts one pixel left of and above the origin.
        if (isRToL) {
            g.clipRect((int) x, (int) y, viewWidth + 2, (int) viewHeight);
        } else {
            g.clipRect((int) x - 1, (int) y - 1, viewWidth + 1, (int) viewHeight + 1);
        }

        com.android.java.awt.Image image = sheet.getSheetPicture();
        // The sheet's background picture is tiled under the cells, except in page-break preview.
        if (image != null && !sheet.isPageBreakPreview(sheetID)) {
            drawBackPicture(g, image, table, (int) x, (int) y, (int) x + viewWidth, (int) y + (int) viewHeight);
        }

        // 将点击状态折算为绘制类型
        int tp = clickState >= 4 && clickState < 7 ? clickState - 4 :
                clickState >= 7 ? clickState - 7 : clickState;
        // Click states 4 to 6 map to paint types 0 to 2, states 7 and above have 7 subtracted, and
        // lower states pass through, so 5 and 8 both give 1. The origin then moves to the table so
        // cell offsets start at 0.
        g.translate(x, y);
        paintTable(g, scaleX, tp, isPrintMode);

        g.setTransform(trans);
        com.android.java.awt.GraphicsUtil.restore(g, origRect);
    }

    @Override
    public void prepareMove(DoorsSheet p, int srcStartRow, DoorsSheet toSheet
            , int toRow, int toColumn, int format) {
    }

    public long readContent(BinderFile f, long k, DoorsSheet p
            , int key, int format) throws IOException {
        return -1L;
    }

    /**
     * Sets the sheet's column and row zoom so the unzoomed visible cells plus borders fill the
     * given size. With columns summing to 200, borders of 2 and width 302, the column zoom becomes
     * 1.5.
     */
    @Override
    public void resetSize(float width, float height) {
        float lSumC1 = getWidth(1f);
        if (lSumC1 != 0) {
            sheet.setColumnZoom((width - getBorderWidth()) / lSumC1);
        }
        float lSumR1 = getHeight(1f);
        if (lSumR1 != 0) {
            sheet.setRowZoom((height - getBorderHeight()) / lSumR1);
        }
    }

    /**
     * Same zoom recomputation measured at zoomPercent. It then re-lays the frame and view as
     * beginEdit does, and returns focus to the cell editor if one exists.
     */
    @Override
    public void resetSize(float x, float y, float width, float height, double zoomPercent) {
        float zoom = (float) zoomPercent;

        float lSumC = getWidth(zoom);

        if (lSumC != 0) {
            sheet.setColumnZoom((width - getBorderWidth()) / lSumC);
        }

        float lSumR = getHeight(zoom);

        if (lSumR != 0) {
            sheet.setRowZoom((height - getBorderHeight()) / lSumR);
        }

        double newZoom;
        // If the sheet's stored zoom differs, the view takes the new zoom and its own value is
        // used. Otherwise the effective zoom is zoomPercent times the smaller axis zoom, for
        // example 1.0 times min(1.5, 1.2) = 1.2.
        if (sheet.getZoomPercent(sheetID) != zoomPercent) {
            table.setZoomNoUndo(zoom);
            newZoom = table.getZoom();
        } else {
            newZoom = zoomPercent * Math.min(sheet.getColumnZoom(), sheet.getRowZoom());
        }

        int borderHeaderHeight = table.getColumnHeaderHeight();
        int borderHeaderWidth = table.getRowHeaderWidth();
        int _width = getEditWidth((float) newZoom) + borderHeaderWidth + table.getVScrollBarWidth(sheetID);
        int _height = getEditHeight((float) newZoom) + borderHeaderHeight + table.getHScrollBarHeight(sheetID);
        int _x = (int) (x - borderHeaderWidth);
        int _y = (int) (y - borderHeaderHeight);

        embedBorder.layout(_x - EmbedTableFrame.borderSize, _y - EmbedTableFrame.borderSize,
                _x + _width + EmbedTableFrame.borderSize,
                _y + _height + EmbedTableFrame.borderSize * 2);

        table.layout(EmbedTableFrame.borderSize, EmbedTableFrame.borderSize, _width + EmbedTableFrame.borderSize, _height + EmbedTableFrame.borderSize);
        embedBorder.requestLayout();

        if (table.getCellEditor() != null && table.getCellEditor().getCellEditor() != null) {
            table.getCellEditor().getCellEditor().requestFocus();
        }
    }

    protected void rowColumnChanged() {
        // Relays out after rows or columns change, using zoom percent times the smaller of the row
        // and column zoom.
        float zoom = sheet.getZoomPercent(sheetID) * Math.min(sheet.getRowZoom(), sheet.getColumnZoom());

        int borderTopHeight = table.getColumnHeaderHeight();
        int borderLeftransverse = table.getRowHeaderWidth();
        int topScrollHeight = table.getHScrollBarHeight(sheetID);
        int leftScroillWidth = table.getVScrollBarWidth(sheetID);
        float tableWidth = getWidth(zoom);

        // 可见列全部隐藏时，把起始列移到后面的可见列
        if (tableWidth == 0) {
            // The start column jumps past columnCount columns and then to the next visible one.
            // The start is left unchanged if the scan reaches 16383.
            int startCol = sheet.getViewStartColumn(sheetID, 0);

            startCol += columnCount;

            while (sheet.isColumnHide(startCol) && startCol < 16383) {
                startCol++;
            }

            if (startCol != 16383) {
                sheet.setViewStartColumn(sheetID, 0, startCol);
            }
        }

        tableWidth += borderLeftransverse + leftScroillWidth;

        float tableHeight = getHeight(zoom);

        // 可见行全部隐藏时，把起始行移到后面的可见行
        if (tableHeight == 0) {
            // Same recovery for rows, bounded by 65535.
            int currentRow = sheet.getViewStartRow(sheetID, 0);

            currentRow += rowCount;

            while (sheet.isRowHide(currentRow) && currentRow < 65535) {
                currentRow++;
            }

            if (currentRow != 65535) {
                sheet.setViewStartRow(sheetID, 0, currentRow);
            }
        }

        tableHeight += borderTopHeight + topScrollHeight;

        int x = table.getLeft();
        int y = table.getTop();

        // The host shape takes the bordered sizes. The change is bracketed by
        // setChangeContent(false) and setChangeContent(true).
        if (tableObject != null && tableObject.getShapeByPointer() != null) {
            Rectangle2D.Float drawR = tableObject.getShowBounds();
            tableObject.setChangeContent(false);

            tableObject.setBounds(drawR.x, drawR.y, getWPWidth(), getWPHeight());

            tableObject.setChangeContent(true);
        }

        if (embedBorder != null) {
            int x_ = embedBorder.getLeft();
            int y_ = embedBorder.getTop();
            int width_ = embedBorder.getLeft() + (int) tableWidth + EmbedTableFrame.borderSize * 2;
            int height_ = embedBorder.getTop() + (int) tableHeight + EmbedTableFrame.borderSize * 2;

            // Keeps the frame's top-left corner and resizes it around the view. As in beginEdit,
            // the bottom gets one extra borderSize.
            embedBorder.layout(x_, y_, width_, height_ + EmbedTableFrame.borderSize);

            if ((View) embedBorder.getParent() != null) {
                ((View) embedBorder.getParent()).postInvalidate();
            }
        }

        table.layout(x, y, (int) tableWidth + x, (int) tableHeight + y);
    }

    public void setChartEmbedTable(boolean flag) {
        isChartEmbedTable = flag;
    }

    @Override
    public void setColumnCount(int size) {
        this.columnCount = size;
    }

    public void setCompatibleIndex(long nameIndex) {
    }

    @Override
    public void setFirstRow(int row) {
        firstRow = row;
    }

    @Override
    public void setLocation(int x, int y) {
        int borderHeaderHeight = table.getColumnHeaderHeight();
        int borderHeaderWidth = table.getRowHeaderWidth();

        embedBorder.layout( x - borderHeaderWidth - EmbedTableFrame.borderSize,
                 y - borderHeaderHeight - EmbedTableFrame.borderSize,
                  x - borderHeaderWidth - EmbedTableFrame.borderSize + embedBorder.getWidth(),
                  y - borderHeaderHeight - EmbedTableFrame.borderSize + embedBorder.getHeight());

        table.layout( EmbedTableFrame.borderSize, EmbedTableFrame.borderSize,
                 EmbedTableFrame.borderSize + table.getWidth(),
                 EmbedTableFrame.borderSize + table.getHeight());

        embedBorder.requestLayout();
    }

    @Override
    public void setReadStartCell(int readStartRow, int readStartColumn) {
        this.readStartRow = readStartRow;
        this.readStartColumn = readStartColumn;
    }

    @Override
    public void setRowCount(int size) {
        this.rowCount = size;
    }

    public void setSheetID(int id) {
        this.sheetID = id;
    }

    @Override
    public void setSolidObject(Object o) {
        this.tableObject = (ShapeObject) o;
    }

    /**
     * A positive id links the shape and scrolls the view to start one row and one column before
     * the shape's start cell, floored at 0. A shape at row 5, column 0 gives start row 4 and
     * column 0. A non-positive id unlinks the shape.
     */
    @Override
    public void setTableChart(int shapeId) {
        if(shapeId > 0) {
            if(this.near == null) {
                this.near = new int[] {shapeId};
            } else{
                this.near[0] = shapeId;
            }

            if(mediator != null) {
                SSShapeObjectManager objM = (SSShapeObjectManager)mediator.getModel();
                if(objM != null) {
                    ShapeObject obj = objM.findObjectById(shapeId);
                    if(obj != null){
                        int start = obj.getStartRow();
                        int col = obj.getStartColumn();

                        start = start > 0 ? start - 1 : start;
                        col = col > 0 ? col - 1 : col;

                        int top = table.computeRowOffset(0, start, false);
                        int left = table.computeColumnOffset(0, col, false);
                        
                        emo.ss.model.state.SheetView sheetViewModel = table.getSheetViewModel();

                        sheetViewModel.setPaneRowsAndStart(0, start, col);
                        sheetViewModel.setPaneColumnInfo(0, left, top);
                    }
                }
            }
        } else {
            this.near = null;
        }
    }

    /**
     * Splits the table at the free height and returns the rest as a new table over the same sheet.
     * It returns this when everything fits and null when no height accumulates.
     */
    @Override
    public SheetTableView splitTable(float freeSpaceHeight) {
        float orgHeight = getWPHeight();
        if (freeSpaceHeight >= orgHeight) {
            return this;
        }

        EmbedTable newSheetTable = new EmbedTable();
        newSheetTable.adjustAfterNew(MainTool.getContext(), sheet);

        int startRow = firstRow > 0 ? firstRow : sheet.getViewStartRow(sheetID, 0);
        int endRow = getEndRow(startRow);

        int tempHeight = 0;
        int currentRow = 0;

        int currentR;
        // Visible rows are added one at a time, truncating the running height to an int. The row
        // that crosses the limit is given back unless it is the first, which stays even though it
        // overflows. With rows of 20 and a limit of 50 from row 0, rows 0 and 1 remain and the new
        // table starts at row 2.
        for (currentR = startRow; currentR <= endRow; currentR++) {
            if (sheet.isRowHide(currentR)) {
                continue;
            }

            float w = sheet.getRowHeight(currentR) * sheet.getRowZoom();
            tempHeight = (int) (tempHeight + w);

            currentRow++;

            if (tempHeight > freeSpaceHeight) {
                if (currentR != startRow) {
                    tempHeight = (int) (tempHeight - w);
                    currentR--;
                    currentRow--;
                }
                break;
            }
        }

        if (tempHeight <= 0) {
            return null;
        }

        // The continuation starts right after the last kept row, and the two row counts add up to
        // the original. currentR + 1 is at least 1, so firstRow always takes effect.
        newSheetTable.firstRow = currentR + 1;
        newSheetTable.rowCount = rowCount - currentRow;
        newSheetTable.columnCount = columnCount;

        newSheetTable.near = (int[]) SheetUtils.deepCopy(near);

        rowCount = currentRow;
        
        return newSheetTable;
    }

    /**
     * Takes the sheet view out of the host and ends editing: commits the cell edit, or discards it
     * if stopEditing fails, then clears selection, paste and undo state for this sheet. Does
     * nothing while the frame is tracking.
     */
    @Override
    public void stopEdit(ViewGroup p) {
        if(embedBorder.isTracking()) {
            return;
        }

        if(!table.stopEditing()) {
            table.discardEdits();
        }

        if(mediatorComponent != null){
            mediatorComponent.scrollToEditObject(false, table);
        }

        p.removeView(embedBorder);
        embedBorder.removeView(table);

        table.getMediator().setFormatPainterMode(0);
        ((SSShapeObjectManager)table.getMediator().getModel()).setSelectedObjects(null);

        SheetRangeSelection r = table.getSelectRange();
        if (r != null) {
            r.setCellRanges(null);
        }

        table.getMediatorComponent().stopEdit();
        table.getMediatorComponent().deselectChartObjects(false, false, true);

        table.clearEditState();

        app.unselect();

        // 清除复制内容
        sheet.getBook().getPasteManager().dispose();

        // 丢弃编辑EmbedTable时产生的所有编辑记录
        UndoHelper.getCurrentUndoManager().discardAllEditsInCertainSheet(table.getModel().getBookName(), sheetID);

        // The counts are clamped so the shown range ends at row 65535 and column 16383. A start
        // row of 65530 with rowCount 10 becomes 6 rows.
        isEditing = false;

        int start = sheet.getViewStartRow(sheetID, 0);
        if (rowCount + start - 1 > 65535) {
            rowCount = 65535 - start + 1;
        }

        start = sheet.getViewStartColumn(sheetID, 0);
        if (columnCount + start - 1 > 16383) {
            columnCount = 16383 - start + 1;
        }
        if (tableObject != null && tableObject.getShapeByPointer() != null) {
            Rectangle2D.Float drawR = tableObject.getShowBounds();
            tableObject.setChangeContent(false);

            // Here the host shape is sized without border widths, unlike in rowColumnChanged.
            tableObject.setBounds(drawR.x, drawR.y, getWidth(sheet.getColumnZoom()), getHeight(sheet.getRowZoom()));
            tableObject.setChangeContent(true);
        }
        p.requestLayout();
        p.invalidate();

        // 恢复原id
        table.setId(initId);
    }

    @Override
    public UndoEdit2 stopEditWidthUndo(ViewGroup p) {
        stopEdit(p);
        // Requires a prior beginEdit. It returns null when neither count changed, so only size
        // changes produce an undo step.
        if (undoEdit.getOldRowCount() == rowCount && undoEdit.getOldColumnCount() == columnCount) {
            return null;
        }

        return undoEdit;
    }

    /**
     * Disposes the shape view and drops the references, but leaves the backing sheet in its book
     * and does not dispose it, unlike dispose.
     */
    @Override
    public void undoEditDispose() {
        border = null;
        gridlineColor = null;
        mergeCell = null;
        embedBorder = null;
        tableObject = null;
        if (sheet != null) {
            if (mediatorComponent != null) {
                mediatorComponent.dispose();
            }
            mediatorComponent = null;
            mediator = null;

            if (app != null) {
                app.dispatchEvent(31, null);
            }
        }

        app = null;
        table = null;
        sheet = null;

        undoEdit = null;
        libSet = null;

        gridlineColor = null;
        rect = null;
    }

    public long writeContent(BinderFile f, DoorsSheet p, int key
            , int format) throws IOException {
        return -1L;
    }

    /**
     * Writes the zoom to the sheet's view model only when it differs from the stored value.
     * Nothing happens while no sheet is bound.
     */
    public void zoomChange(float zoomPercent) {
        if(sheet == null) {
            return;
        }
        
        if (sheet.getZoomPercent(sheetID) != zoomPercent) {
            emo.ss.model.state.SheetView sheetViewModel = (emo.ss.model.state.SheetView) sheet.getSheetViewModel(sheetID);
            if(sheetViewModel != null) {
                sheetViewModel.setZoomPercent(zoomPercent);
            }
        }
    }
}

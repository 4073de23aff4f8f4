package emo.ss.view.render;
import android.view.View;

import com.android.java.awt.Color;
import com.android.java.awt.ColorUtil;
import com.android.java.awt.geom.GeomShape;
import com.android.java.awt.image.ImageObserver;
import app.doc.DoorsUnitUtil;
import app.editor.ShapeEditor;
import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.interfaces.ss.LibSet;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.kit.CellGeometry;
import emo.ss.model.state.SheetSetting;

public class ETableRangeRenderer extends View implements emo.interfaces.ss.TableRenderer, java.io.Serializable, ImageObserver {
    private SpreadsheetBook book;
    private float rowWidth, columnHeight;
    private int startRow, startCol, endRow, endCol;

    private float repeatRowsHeight;
    private float repeatColumnsWidth;
    private int repeatStartRow;
    private int repeatStartColumn;
    private int repeatEndRow;
    private int repeatEndColumn;    // 重复保留的行列号

    private Worksheet thisSheet;

    private float realX, realY, realWidth, realHeight;  // 区域对象应该的大小和位置
    private float realRangeWidth, realRangeHeight;      // 区域对象应该的大小
    private int colorMode;
    private boolean hasLine, hasHeader;

    private GeomShape.FloatRect alloc;
    private LibSet libSet;
    private boolean changeZoom;
    private Thread currWriter;
    private Color gridColor;
    private boolean hasGridColor;
    private int horiAlign;
    private boolean isFitToCell;
    private boolean isRangeObject;
    private int linkFlag;
    private float pageHeight;
    private float pageWidth;
    private LinkRangeModel paintRangeValue;
    private int rotation;
    private Worksheet sheet;
    private String sourceBookName;
    private int sourceSheetID;
    private int spreadsheetID;
    private int vertAlign;
    private float zoom = 1.0F;
    private float horiScale = 1.0F;
    private float vertScale = 1.0F;
    private float gScaleX = 1.0F;
    private float gScaleY = 1.0F;
    private boolean isDisplay = true;

    public void setPaintAlloc(float x, float y, float width, float height, SpreadsheetBook book, Worksheet thisSheet) {
        this.book = book;
        libSet = book.getLibSet();
        alloc = new GeomShape.FloatRect(x, y, width, height);
        realX = x;
        realY = y;
        realWidth = width;
        realHeight = height;

        DoorsUnitUtil su = thisSheet.getReportInfo();
        // Both page dimensions are padded by 2 over the report values.
        pageWidth = su.getPageWidth() + 2;
        pageHeight = su.getPageHeight() + 2;
    }

    private boolean paste;
    private boolean preview;
    private boolean previewPicture;
    private boolean isPrint;
    private boolean isCamera;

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

    private boolean isInCell;

    public void setRangeModel(Worksheet sheet, LinkRangeModel rangeValue, int colorMode) {
        if (rangeValue == null) return;

        String source = rangeValue.getBookName();
        // A null or empty book name on the model falls back to the name of the book that owns the
        // given sheet.
        sourceBookName = (source != null && source.length() >= 1 ? rangeValue.getAbsoluteBookName() : sheet.getBook().getBookName());
        sourceSheetID = rangeValue.getSheetID();

        // If the source sheet cannot be resolved, the method stops here with the old range, scales
        // and flags still in place.
        if ((this.sheet = getSheet(sourceBookName, sourceSheetID)) == null) {
            return;
        }
        isInCell = false;
        paintRangeValue = rangeValue;
        // A preview range is never a range object. Otherwise the model must be a ShapeEditor: with
        // no solid object it becomes one, else the value from setRangeObject is kept.
        isRangeObject = rangeValue.isPreviewRange() ? false
                : ((ShapeEditor) rangeValue).getSolidObject() == null ? true : isRangeObject;

        setZoom(1.0f);
        linkFlag = rangeValue.getLinkFlag();

        thisSheet = null;

        int activeViewID = book.getActiveViewID();
        if (activeViewID < 0x71A81
                || activeViewID == sourceSheetID) {
            spreadsheetID = activeViewID;
        } else {
            SheetSetting[] css = (SheetSetting[]) book.getBookViewModel();
            int i = css.length;
            // Scans from the last setting down, so the final assignment wins: spreadsheetID ends
            // as the lowest-index view whose ID differs from the active one.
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

        // When the number types differ, type 0 forces view 0 and type 10 uses the source sheet
        // itself; any other type keeps the view chosen above.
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

        // Only a single-cell range is widened to the full extent of any merge covering it. For
        // example, cell (1,1) inside a merge spanning rows 0..2 and columns 0..2 becomes the range
        // 0..2 by 0..2.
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

        // Trailing hidden rows and columns are trimmed, stopping at index 0 so the end never goes
        // negative.
        while (sheet.isRowHide(endRow)) {
            if (this.endRow <= 0) break;

            this.endRow--;
        }
        while (sheet.isColumnHide(endCol)) {
            if (endCol <= 0) break;

            endCol--;
        }

        if (rangeValue.isBoth()) {
            vertScale = horiScale = rangeValue.getBothScale();
        } else {
            horiScale = rangeValue.getHoriScale();
            vertScale = rangeValue.getVertScale();
        }

        // For rotation values 1 and 3 the horizontal and vertical scales trade places.
        if (rotation == 1 || rotation == 3) {
            float temp = horiScale;
            horiScale = vertScale;
            vertScale = temp;
        }

        // The graphics scale is applied after the swap.
        horiScale *= gScaleX;
        vertScale *= gScaleY;

        repeatStartRow = rangeValue.getRepeatStartRow();
        repeatEndRow = rangeValue.getRepeatEndRow();
        repeatStartColumn = rangeValue.getRepeatStartColumn();
        repeatEndColumn = rangeValue.getRepeatEndColumn();
        repeatRowsHeight = 0;
        repeatColumnsWidth = 0;

        // A negative repeat start means there are no repeated columns.
        if (repeatStartColumn >= 0) {
            int sc = startCol;
            // Repeated columns are clipped to end just before the range starts. For example,
            // repeats 0..5 with startCol 3 end at 2.
            if (sc > repeatStartColumn) {
                repeatEndColumn = sc - 1 < repeatEndColumn ? sc - 1 : repeatEndColumn;
            }

            if (sc != repeatStartColumn) {
                // For a range spanning at most two columns, only the repeat columns that fit the
                // page width, less the row header, at the page zoom are kept. A zoom percent of
                // 150 gives a factor of 1.5.
                if (endCol - sc <= 1 && repeatStartColumn < endCol) {
                    DoorsUnitUtil ps = sheet.getReportInfo();
                    float zoom = ps.getZoomPercent() / 100f;
                    int x = ps.getPageWidth();
                    float availableLength = hasHeader ? (int) (x - CellGeometry.getRowHeaderWidthF(sheet, endRow, zoom))
                            : x;

                    int index = repeatStartColumn;
                    while (repeatColumnsWidth <= availableLength && index <= repeatEndColumn) {
                        // Hidden columns add no width.
                        repeatColumnsWidth += (sheet.isColumnHide(index)) ? 0 : (sheet.getColumnWidth(index) * zoom);
                        if (repeatColumnsWidth >= availableLength) break;
                        index++;
                    }
                    // index - 1 drops the column that reached or passed the available width.
                    repeatEndColumn = index - 1;
                }

            }

            // This replaces the page-zoom width with one at horiScale. The row bound is capped at
            // 0xffff.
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
                // This mirrors the column case using the page height. Hidden rows add no height.
                if (endRow - sr <= 1 && repeatStartRow < endRow) {
                    DoorsUnitUtil rs = sheet.getBook().getParent().getBookManager().getSheet(sheet.getID()).getReportInfo();
                    float zoom = rs.getZoomPercent() / 100f;
                    int y = rs.getPageHeight();

                    float availableLength = (float) y;
                    if (hasHeader) {
                        columnHeight = CellGeometry.getScaledDefaultRowHeight(sheet, zoom);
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
            if (startRow > repeatStartRow) {
                int hori = sheet.getMaxColumn();

                // The column bound is capped at 0x3fff.
                hori = (hori > 0x3fff) ? 0x3fff : hori;

                repeatRowsHeight = CellGeometry.sumRowHeights(sheet, repeatStartRow, 0, repeatEndRow, hori, vertScale);
            }
        }

        // Margins are in unscaled units, so they take the same scale as the content.
        alloc.x += rangeValue.getLeftMargin() * horiScale;
        alloc.y += rangeValue.getTopMargin() * vertScale;
        // In picture preview the incoming width is kept, shrunk by 1.
        alloc.width = previewPicture ? alloc.width - 1 : rangeValue.getWholeWidth(horiScale);
        alloc.height = rangeValue.getWholeHeight(vertScale);

        // The real size includes the repeated row and column strips on top of the range itself.
        realRangeWidth = rangeValue.getRangeWidth(horiScale) + repeatColumnsWidth;
        realRangeHeight = rangeValue.getRangeHeight(vertScale) + repeatRowsHeight;

        rowWidth = hasHeader ? CellGeometry.getRowHeaderWidthF(sheet, endRow, horiScale) : 0;
        columnHeight = hasHeader ? CellGeometry.getScaledDefaultRowHeight(sheet, vertScale) : 0;

        gridColor = sheet.getGridlineColor(spreadsheetID);
        hasGridColor = gridColor != null && colorMode != emo.commonkit.SheetUtils.defaultIndex;
        
        this.colorMode = colorMode;
        createMediatorComponent();
    }

    public void setRangeObject(boolean isRangeObject) {
        this.isRangeObject = isRangeObject;
    }

    @Override
    public void setZoom(float zoom) {
        this.zoom = zoom;
        changeZoom = true;
    }

    protected void validateTree() {
    }

    public void validate() {
    }

    public void update(ColorUtil g) {
    }

    /**
     * 锁定写,记录当前写线程
     */
    public final void writeLock() {
        // This only records the writing thread. It does not block other callers.
        currWriter = Thread.currentThread();
    }

    /**
     * 解锁写
     */
    public final void writeUnlock() {
        currWriter = null;
    }
}

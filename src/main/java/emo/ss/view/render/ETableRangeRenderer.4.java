package emo.ss.view.render;

import android.view.View;
import com.android.java.awt.FontConstants;
import com.android.java.awt.GraphicsState;
import com.android.java.awt.LineStyle;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.GeomShape;
import com.android.java.awt.image.ImageSink;
import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DocSettings;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TableRenderer;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;
import emo.main.MainTool;
import emo.ss.kit.CellGeometry;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.ss.model.pivot.model.PivotTableUtils;

import java.io.Serializable;
import java.util.Vector;

public class ETableRangeRenderer extends View implements TableRenderer, Serializable, ImageSink {

    private boolean exist;

    private SpreadsheetBook book;
    private ETableCellRenderer tableRender;
    private CellBorderRenderer border = new CellBorderRenderer(true);
    private CellAttrSource libSet;

    private float horiScale = 1;
    private float vertScale = 1;
    private GeomShape.FloatRect alloc;
    private boolean isRToL;

    private float pageWidth;//内容实际宽度
    private Worksheet sheet;
    private int spreadsheetID;
    private boolean hasLine;
    private int startRow;
    private int startCol;
    private int endRow;
    private boolean preview;
    private int colorMode;
    private boolean isHorFill;
    private boolean previewPicture;// 是否需要打印预览图片
    private boolean isCamera;   // 是否为影像快照
    private boolean isFitToCell;

    private GeomShape.FloatRect first;  // 绘制起点，单元格位置以此为原点

    private float cellZoom;

    private boolean isInCell;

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
    private void printCell(FontConstants target, CellModel cell,
                           GeomShape.FloatRect rect, int row, int col, boolean gridBorder,
                           GeomShape.FloatRect gridclip, BasicRange[] paintMergeCol) {
        // Rows after endRow draw nothing, not even the error or filter markers.
        if (row > endRow) {
            return;
        }
        // rect0 and gridclip become relative to first. gridclip is the caller's clone, so rect is
        // left unchanged.
        GeomShape.FloatRect rect0 = (GeomShape.FloatRect) rect.getBounds2D();    // 相对于绘制起点的位置
        rect0.x = rect.x - first.x;
        rect0.y = rect.y - first.y;
        gridclip.x -= first.x;
        gridclip.y -= first.y;

        boolean notdrawGrid = this.hasLine || (previewPicture && this.sheet.hasGridline());
        if (isCamera) {
            notdrawGrid = UndoHelper.isBusy() ? this.sheet.getReportInfo().getIndentLevel() : this.sheet.hasGridline();
        }
        // Grid lines are drawn only if the sheet shows gridlines and chart mode is off. For a
        // camera image the flag is replaced by the sheet or report setting.
        if ((notdrawGrid && (this.sheet.hasGridline())) && !UndoHelper.chartMode) {
            printGrids(target, gridclip, paintMergeCol, row, col, gridBorder);
        }
        DCellAttr sa = this.sheet.getBook().getViewPaintAttribtue(this.sheet, row, col, true);
        // Background and content need a cell or a book default attribute. The markers below are
        // checked either way.
        if (cell != null || this.sheet.getBook().getDefAttr() != null) {
            drawBackground(target, sa, (GeomShape.FloatRect) gridclip.getBounds2D(), true);    // gridclip原 gridclip.x = rect.x - first.x和gridclip.y = rect.y - first.y
            int currColor = colorMode;
            // A caption is unwrapped before a formula, so a caption that holds a formula yields
            // the formula's value.
            Object oldValue = cell != null ? cell.getCellValue() : null;
            if (oldValue instanceof emo.commonkit.caption.CaptionValue) {
                oldValue = ((emo.commonkit.caption.CaptionValue) oldValue).getValue();
            }
            if (oldValue instanceof SheetFormula) {
                oldValue = ((SheetFormula) oldValue).getValue();
            }
            Object ox = oldValue;
            // The default colour index is drawn as mode 2, except for chart values. The markers
            // below use the same mapping.
            if (colorMode == SheetUtils.defaultIndex && !(ox instanceof ApplicationChart)) {
                currColor = 2;
            }
            // Link range values take this branch only while exist is set. The other branch skips
            // ConditionRenderer and paints links with colorMode as given.
            if (!(ox instanceof LinkRangeModel) || exist) {
                gridclip.x -= rect0.x;
                gridclip.y += first.y;
                TableRenderer renderer = CellGeometry.getCellRenderer(cell);
                renderer.setZoom(isInCell && !isFitToCell ? (cellZoom) : (Math.min(horiScale, vertScale)));
                if (renderer instanceof ETableCellRenderer) {
                    ((ETableCellRenderer) renderer).setPaintMerges(paintMergeCol);
                }
                int[] max = CellGeometry.getMergeStartCell(this.sheet, row, col);
                // Created once and reused as the measuring renderer for calcCellSpan.
                if (tableRender == null) {
                    tableRender = new ETableCellRenderer(MainTool.getContext());
                }
                long temp = SheetLayoutUtil.calcCellSpan(this.sheet, libSet,
                        cell, null, col, row, this.sheet.getDisplayFormulas(spreadsheetID), tableRender, isHorFill);
                // 预览时超出页宽的单元格按页宽绘制
                if (rect0.width > pageWidth && preview && max[1] == col
                        && ((int) temp - 1 == col) && (int) (temp >> 32) + 1 == col) {
                    rect0.width = pageWidth;
                    gridclip.width = pageWidth;
                }
                float ntr0 = transRToL(rect0.x, rect0.width);
                int x0 = (int) ntr0;
                // Width is the difference of the truncated edges, not the truncated width, so
                // neighbouring cells share an edge. E.g. ntr 10.6 and width 20.7 give x0 10 and w
                // 31 - 10 = 21, where (int)20.7 would leave a one-pixel gap.
                int w = (int) (ntr0 + rect0.width) - x0;

                int result = ConditionRenderer.paint(null, target, this.sheet, cell, sa, row, col, spreadsheetID,
                        x0, (int) rect0.y, w,
                        (int) (rect0.y + rect0.height) - (int) rect0.y, currColor, isInCell && !isFitToCell ? cellZoom : Math.min(horiScale, vertScale));
                // Only bit 0 decides whether the content is painted. The bits from 16 up give the
                // horizontal offset newx added to the content x.
                if ((result & 0X1) == 1) {
                    int newx = result >> 16;
                    // 数据透视表起始单元格为空时取其标题显示
                    if (row == startRow && col == startCol && (cell == null || cell.getCellValue() == null)) {
                        PivotCellLayout area = (PivotCellLayout) PivotTableUtils.findPivotAt(this.sheet, row, col);
                        if (area != null && area.getPivotTable().isCaptionShown()) {
                            // The low nibble 2 marks a caption hit. Bit 0x20 picks a field
                            // caption, whose position is held in the bits from 8 up.
                            int hitType = PivotTableUtils.hitTest(area, row, col, 18);
                            if ((hitType & 0xf) == 2) {
                                Object val = null;
                                if ((hitType & 0x20) != 0) {
                                    int position = hitType >> 8;
                                    val = area.getPivotTable().getFieldList().getCaption(position);
                                } else {
                                    PivotCellLayout pivotCell = area;
                                    TreeNode node = (TreeNode) pivotCell.getNodeAt(row - pivotCell.getRange().getStartRow(), col - pivotCell.getRange().getStartColumn(), 8);
                                    if (node != null) {
                                        val = area.getPivotTable().getItemValue(node.getSize(), node.getParentIndex());
                                    }
                                }
                                cell = cell.setCellValue(val);
                            }
                        }
                    }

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
        boolean existError = (cell != null && book.getErrorCheckManager().isErrorAt(this.sheet, row, col, cell.getCellValue()));
        // Filter markers are drawn only while the sheet scale setting is non-zero.
        boolean existFilter = ExtendCellUtil.hasExtAttrAt(this.sheet, row, col) && (DocSettings.SheetOptions.getSheetScale() != 0);
        if (existError || existFilter) {
            AffineTransform oldtx = null;
            // Mirrors about the alloc width, so x maps to alloc.width - x (width 500: 100 becomes
            // 400). The old transform is put back afterwards so later cells are not mirrored.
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

    private GeomShape.FloatRect printCells(FontConstants target, int row, int firstCell,
                                     int lastCell, GeomShape.FloatRect rect, boolean gridOnly, boolean gridBorder,
                                     BasicRange[] paintMergeRow, Vector paintMergeCol, LineStyle dl) {

        for (int i = firstCell; i <= lastCell; i++) {
            CellModel cell = this.sheet.getEntireCell(row, i);
            float width = this.sheet.isColumnHide(i) ? 0 : (this.sheet.getColumnWidth(i) * horiScale);
            // Hidden and zero-width columns are skipped without moving rect.x, so the next column
            // starts at the same x.
            if (width == 0) continue;
            rect.width = width;
            // A clone is passed because printCell shifts gridclip in place.
            printCell(target, cell, rect, row, i, gridBorder, (GeomShape.FloatRect) rect.clone(), paintMergeRow);
            GeomShape.FloatRect bound = (GeomShape.FloatRect) rect.getBounds2D();
            bound.x = bound.x - first.x;
            bound.y -= first.y;
            float ntr = transRToL(bound.x, bound.width);
            Object oldclip = GraphicsState.save(target);
            Rectangle clipRect = target.getClipBounds();
            int x = clipRect.x;
            int y = clipRect.y;
            // 裁剪区域四周各扩大3
            GraphicsState.setClip(target, x - 3, y - 3, x - x + clipRect.width + 6, y - y + clipRect.height + 6);
            GeomShape.FloatRect pr = bound;
            border.drawCellBorders(target, this.sheet, row, i,
                    ntr, pr.y, pr.width, pr.height, paintMergeRow, paintMergeCol, gridOnly, true, false, dl, colorMode == SheetUtils.defaultIndex ? 2 : colorMode);
            // Restored on every column so the enlargement does not build up by 3 per cell.
            GraphicsState.restore(target, oldclip);
            // Advances the shared rect. The returned rect is the caller's object, with x just past
            // the last visible column.
            rect.x = (rect.x + width);
        }
        GeomShape.FloatRect r = rect;
        return r;
    }

}

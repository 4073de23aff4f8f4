package emo.ss.view.render;
import android.view.View;
import android.view.ViewGroup;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.b_2;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.ImageObserver;
import com.android.java.awt.image.e;

import app.doc.DoorsUnitUtil;
import office.ui.icons.IconStrings;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.commonkit.FontUtil;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.doors.FontDefaults;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TableRenderer;
import emo.interfaces.ss.Worksheet;
import emo.ss.kit.CellGeometry;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.filter.RangeOps;

import java.io.Serializable;
import java.util.Stack;

public class ETableRangeRenderer extends View implements TableRenderer, Serializable, ImageObserver {
    /**
     * Shared by every instance: it holds the linked ranges currently being painted, so a linked
     * range whose source shows the same link is detected and not painted again inside itself.
     */
    static Stack<LinkRangeModel> linkRangeStack;
    private Rectangle2D.Float alloc;
    private int bbh;
    private SpreadsheetBook book;
    private boolean changeZoom;
    private float clipHeight;
    private float clipWidth;
    private int colorMode;
    private float columnHeight;
    private ViewGroup container;
    private Color gridColor;
    private boolean hasGridColor;
    private boolean hasHeader;
    private boolean hasLine;
    private int horiAlign;
    private boolean isCamera;
    private boolean isInCell;
    private boolean isLinkRange;
    private boolean isRToL;
    private boolean isRangeObject;
    private int lbw;
    private int linkFlag;
    LinkRangeModel linkRangeValue;
    private SheetShapeController mediator;
    private float pageHeight;
    private float pageWidth;
    private boolean paste;
    private boolean preview;
    private boolean previewPicture;
    private int rbw;
    private float realHeight;
    private float realRangeHeight;
    private float realRangeWidth;
    private float realWidth;
    private float realX;
    private float realY;
    private float repeatColumnsWidth;
    private float repeatRowsHeight;
    private int repeatStartColumn;
    private int repeatStartRow;
    private int rlbw;
    private float rotateTheta;
    private float rotateX;
    private float rotateY;
    private int rotation;
    private float rowWidth;
    private int rtbh;
    private Worksheet sheet;
    private int spreadsheetID;
    private int tbh;
    private Worksheet thisSheet;
    private int vertAlign;
    private int activeRow = -1;
    private int activeColumn = -1;
    private float zoom = 1.0F;
    private CellBorderRenderer border = new CellBorderRenderer(true);
    private float horiScale = 1.0F;
    private float vertScale = 1.0F;
    private float gScaleX = 1.0F;
    private float gScaleY = 1.0F;
    private boolean isDisplay = true;
    /**
     * Visible first row, first column, last row and last column, filled by getVisualRowColumn.
     * visual[0] == -1 means nothing is visible, and then clipping and cell painting are skipped.
     */
    private int[] visual = {-1, -1, -1, -1};
    private int startRow;
    private int endRow;
    private int startCol;
    private int endCol;

    public void paint(Graphics2D g2d) {
        if (g2d == null) return;

        if (sheet == null || linkFlag == -1) {
            // No usable source: mark the area with a red cross.
            Color color = g2d.getColor();
            g2d.setColor(Color.red);
            // The cross spans the middle half: realWidth 200 gives lines from realX + 50 to realX
            // + 150.
            g2d.drawLine((int) (realX + realWidth / 4), (int) (realY + realHeight / 4), (int) (realX + realWidth * 3 / 4), (int) (realY + realHeight * 3 / 4));
            g2d.drawLine((int) (realX + realWidth * 3 / 4), (int) (realY + realHeight / 4), (int) (realX + realWidth / 4), (int) (realY + realHeight * 3 / 4));
            g2d.setColor(color);
            return;
        }

        float clipX, clipY, x, y;
        if (sheet.getSheetChartFlag()) {
            if (container == null) return;
            ApplicationChart chart = (ApplicationChart) book.getIApplicationChart(sheet.getID());
            if (chart == null) return;

            prepareData(alloc);
            if (preview || previewPicture) {
                clipWidth = realRangeWidth + rowWidth + lbw + rbw + 4;
                clipHeight = realRangeHeight + columnHeight + tbh + bbh + 4;
                // The negated test also replaces NaN with the page size, so the clip is never
                // smaller than the page.
                if (!(clipWidth >= pageWidth)) clipWidth = pageWidth;
                if (!(clipHeight >= pageHeight)) clipHeight = pageHeight;
            } else {
                clipWidth = alloc.width;
                // Adds 4 px of slack unless the size already reaches Integer.MAX_VALUE, so an
                // unbounded size stays as it is.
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

            int chartX = (int) (previewPicture ? alloc.x : dpu.getOriginX() * horiScale);
            int chartY = (int) (previewPicture ? alloc.y : dpu.getOriginY() * vertScale);
            // Inset of the chart inside the clip, kept at least 1: horiScale 0.1 gives 0, which
            // becomes 1. The chart's bounds lose 2 * d in each dimension.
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
            // Preview flags only hold for one paint. This branch returns early, so it has to clear
            // them itself.
            preview = false;
            previewPicture = false;
            changeZoom = false;
            return;
        }

        AffineTransform at = g2d.getTransform();
        isRToL = sheet.getRightToLeftForTable();

        if (thisSheet != null && activeRow != -1) {
            DCellAttr attr = thisSheet.getBook().getViewPaintAttribtue(thisSheet, activeRow, activeColumn, true);
            if (attr != null) {
                drawBackground(g2d, attr, (Rectangle2D.Float) alloc.getBounds2D(), false);
            }
        }

        // Placeholder when the range is hidden or all bounds are -1. An unlaid-out view (width 0)
        // falls back to the range size. Rotations 1 and 3 are quarter turns, so width and height
        // swap.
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

            // The image is drawn only for a nonzero colorMode.
            e img = colorMode != 0 ? emo.commonpg.PGRenderUtils.drawShadow(null, null) : null;
            String text = isDisplay ? "源区域地址已有改变" : IconStrings.iconTitle;
            drawCellImage(g2d, img, text, (int) realX, (int) realY, w, h, zoom * gScaleX, zoom * gScaleY);
            g2d.setTransform(at);
            changeZoom = false;
            return;
        }

        AffineTransform oldAF = g2d.getTransform();
        Object savecs = b_2.c(g2d);
        prepareData(alloc);
        getVisualRowColumn(this.startRow, this.startCol, this.endRow, this.endCol, g2d.getClipBounds(), sheet);

        if (visual[0] != -1) {
            if (linkRangeValue != null) {
                // A linked range that is already being painted would recurse forever.
                if (linkRangeStack != null && linkRangeStack.contains(linkRangeValue)) {
                    return;
                }
                if (linkRangeStack == null) {
                    linkRangeStack = new Stack<LinkRangeModel>();
                }
                // Pushed only when cells are painted for a linked range; the pop near the end of
                // paint takes it off again.
                linkRangeStack.push(linkRangeValue);
            }

            // Preview clip reaches out by the scaled left and top border widths. If it reaches the
            // page size, it is capped at the page plus the borders.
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
                // Without a linked range the margins are 0. For rotation 1 and 3 the clip's width
                // comes from the allocation's height and the reverse. A nonzero alignment mirrors
                // the origin to a negative coordinate.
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
            // The width comes from the truncated right edge minus the truncated left edge, so the
            // right edge lands on the float edge's pixel: clipX 10.6 and clipWidth 5.6 give x 10
            // and width 6, not 5.
            int clipX0 = (int) clipX;
            int clipY0 = (int) clipY;
            int clipWidth0 = (int) (clipX + clipWidth) - clipX0;
            int clipHeight0 = (int) (clipY + clipHeight) - clipY0;

            // clipRect intersects with the current clip, so each later clipRect can only narrow
            // the area.
            g2d.clipRect(clipX0, clipY0, clipWidth0, clipHeight0);

            if (hasHeader) {
                // With headers, one pixel is dropped from the right and bottom edges.
                g2d.clipRect(clipX0, clipY0, ((int) (clipX + clipWidth - 1)) - clipX0, ((int) (clipY + clipHeight - 1)) - clipY0);
                DCellAttr defAttr = book.getDefAttr();
                Font currentFont = defAttr != null ? defAttr.asiafont : FontDefaults.sheetFont;
                // Scaling by the smaller factor keeps header text inside cells on both axes.
                currentFont = FontUtil.scaleFont(currentFont, Math.min(horiScale, vertScale));

                FontMetrics currentFontMetrics = FontUtil.getFontMetrics(currentFont);

                // Headers sit on the right for right-to-left sheets, so only the width shrinks
                // there. On the left they push the origin right. In both cases the clip set below
                // then excludes the headers.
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
                // The stroke saved before header painting is put back, so cells start with it.
                g2d.setStroke(prestroke);

                clipX0 = (int) (clipX);
                clipY0 = (int) (clipY);
                clipWidth0 = (int) (clipX + clipWidth) - clipX0;
                clipHeight0 = (int) (clipY + clipHeight) - clipY0;
                g2d.clipRect(clipX0, clipY0, clipWidth0, clipHeight0);
            }

            calculateFirstCellXY();
            Shape currentClip = g2d.getClip();

            // Repeated columns are left out of the cell clip the same way as the row header.
            // Repeated rows are left out by offsetting the top by repeatRowsHeight.
            if (isRToL) {
                clipWidth = clipWidth - repeatColumnsWidth;
            } else {
                clipX = clipX + repeatColumnsWidth;
            }
            // A repeat start of -1 means nothing repeats. Otherwise the clip grows back by the
            // repeat border so that border stays visible.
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
            border.z(this.startRow, this.startCol, this.endRow, this.endCol, hasGridColor ? gridColor : Color.black, sheet, null);
            g2d.rotate(this.rotateTheta, this.rotateX, this.rotateY);

            Object save = b_2.c(g2d);
            Shape cellClip = g2d.getClip();

            printCells(g2d, this.visual[0], this.visual[1], this.visual[2], this.visual[3], this.startCol, cellClip);

            Worksheet thisSheetLocal = this.sheet;
            border.x(horiScale);
            border.A(vertScale);
            if (RangeOps.isSharingActive(book)) {
            	AffineTransform nat = null;

            	// Mirror the border drawing for right-to-left sheets.
            	if(isRToL){
            		nat = g2d.getTransform();
    				g2d.translate(alloc.width, 0);
    				g2d.scale(-1, 1);
            	}
            	border.w(thisSheetLocal, g2d, spreadsheetID, this.startRow, this.startCol, this.endRow, this.endCol, (int) (alloc.x + rowWidth + repeatColumnsWidth), (int) (alloc.y + columnHeight + repeatRowsHeight), true, 0);
            	if(isRToL){
    				g2d.setTransform(nat);
            	}
            }
            // Resets the clip to the one taken before the repeat areas were left out, so
            // printRepeat can draw them.
            b_2.d(g2d, currentClip);

            printRepeat(g2d, currentClip);
            b_2.a(g2d, save);
        }

        // Shapes are printed for camera objects always, otherwise only in preview when this is not
        // a range object.
        if (mediator != null && mediator.isHasAutoShape() && CellGeometry.hasShapeInRange(this.sheet, this.startRow, this.endRow, this.startCol, this.endCol, isCamera) && 
        		(isCamera || (!isRangeObject && (preview || previewPicture)))) {
            printShapes(g2d, getCellRect(0, 0, startRow, startCol), startRow, startCol, endRow, endCol, false);
        }

        if (visual[0] != -1) {
            if (hasHeader || hasLine) {
                // One pixel larger than the clip on each side, so the outline is not cut off.
                b_2.e(g2d, (int) (alloc.x - lbw - 1), (int) (alloc.y - tbh - 1), ((int) (alloc.x - lbw + clipWidth)) - ((int) (alloc.x - lbw)) + 1, ((int) (alloc.y - tbh + clipHeight)) - ((int) (alloc.y - tbh)) + 1);
                if (!UndoHelper.isChartMode()) drawOutLines(g2d);
            }
            g2d.setTransform(oldAF);
        }
        // Restores the state saved when cell painting began. The one-shot preview flags are then
        // cleared.
        b_2.a(g2d, savecs);
        preview = false;
        previewPicture = false;

        // Takes off the entry pushed before the cells were painted; the early return above never
        // pushes, so it never needs a pop.
        if (linkRangeStack != null && !linkRangeStack.empty()) {
            linkRangeStack.pop();
        }
        changeZoom = false;

        // Leaves the caller's transform as it was on entry.
        g2d.setTransform(at);
    }

    /**
     * The clip argument is ignored; painting uses the clip of the graphics.
     */
    public void paint(Graphics2D g, Rectangle clip) {

        paint(g);
    }

    /**
     * Intentionally empty: repaint requests are not acted on here.
     */
    public void repaint(long tm, int x, int y, int width, int height) {
    }

    /**
     * Factors of the parent graphics. They multiply the border widths and, with zoom, the chart
     * scale.
     */
    public void setGraphicScale(double scaleXParent, double scaleYParent) {
        this.gScaleX = (float) scaleXParent;
        this.gScaleY = (float) scaleYParent;
    }

    public void setIsLinkRange(boolean isLinkRange) {
        this.isLinkRange = isLinkRange;
    }

}

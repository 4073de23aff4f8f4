package emo.ss.view.render;
import android.view.View;

import com.android.java.awt.Color;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.GraphicsStates;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.GeomShape;
import com.android.java.awt.image.ImageObserver;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.TableRenderer;
import emo.interfaces.ss.Worksheet;
import emo.ss.kit.SheetLayoutUtil;
import app.calc.function.FormulaText;

import java.io.Serializable;

public class ETableRangeRenderer extends View implements TableRenderer, Serializable, ImageObserver {
    /**
     * Holds startRow, endRow, startColumn and endColumn, in that order. -1 means no visible range.
     */
    private int[] visual = {-1, -1, -1, -1};
    private float gScaleX = 1;
    private float gScaleY = 1;
    private int bbh;
    private int rbw;
    private int tbh;
    private void getVisualRowColumn(int startRow, int startColumn, int endRow, int endColumn, Rectangle rectangle, Worksheet sheet) {
        // When realX is -1 or there is no rectangle, the requested range is returned unchanged in
        // visual.
        x: if (realX != -1 && rectangle != null) {
            if (sheet != null && this.thisSheet != null && sheet.equals(this.thisSheet) && activeRow >= startRow && activeRow <= endRow &&
                    activeColumn >= startColumn && activeColumn <= endColumn) {
                if (UndoHelper.getUndoLevel() == 1)
                    this.thisSheet.setCellValue(activeRow, activeColumn, "\"" + FormulaText.formulaToText((SheetFormula) this.thisSheet.getCellValue(activeRow, activeColumn), this.thisSheet, activeRow, activeColumn));
                else {
                    visual[0] = -1;
                    visual[1] = -1;
                    visual[2] = -1;
                    visual[3] = -1;
                    // Leaves the block with visual fully reset to -1 and realX, realY, realWidth
                    // and realHeight untouched.
                    break x;
                }
            }
            // The margins are added to realX and realY only for the getVisual call, so the
            // originals are saved first.
            float tmpRealX = realX;
            float tmpRealY = realY;
            float tmpRealW = realWidth;
            float tmpRealH = realHeight;
            // Rotations 1 and 3 are quarter turns that swap the axes, so the top margin moves x
            // and the left margin moves y.
            switch (rotation) {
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
                    // Width and height are taken as the difference of the truncated edges, not by
                    // truncating realWidth, so the right and bottom edges round the same way as
                    // the left and top. For example, realX 10.6 and realWidth 5.6 give (int)16.2 -
                    // 10 = 6, while (int)5.6 gives 5.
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
            // Width and height are restored. x and y become the saved values plus leftX and topY,
            // not the values on entry.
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

    private Worksheet sheet;
    private Worksheet thisSheet;
    private int activeRow = -1;
    private int activeColumn = -1;
    private boolean hasHeader;
    private boolean hasLine;
    private float leftX;
    private float topY;
    private float zoom = 1.0f;
    private float horiScale = 1.0f;
    private float vertScale = 1.0f;
    private GeomShape.Bounds alloc;
    private LinkRangeModel paintRangeValue;
    private int horiAlign;
    private int vertAlign;
    private int rotation;
    private boolean isFitToCell;
    private int lbw;
    private float leftMargin;
    private float topMargin;
    private float realWidth;
    private float realHeight;
    private float realX;
    private float realY;
    private boolean preview;
    private float columnHeight;
    private float rowWidth;
    private float pageWidth;
    private float pageHeight;

    private int repeatStartColumn;
    private int repeatEndColumn;
    private int repeatStartRow;
    private int repeatEndRow;

    private float realRangeWidth;
    private float realRangeHeight;

    private float rotateTheta;
    private float rotateX;
    private float rotateY;
    private float allocRealX;
    private float allocRealY;

    private boolean isHorFill;

    private int rlbw;
    private int rtbh;
    private boolean isRToL;
    private int rbbh;
    private int rrbw;

    /**
     * In page break preview, only cells inside the print area get a fill: the minimum is inclusive
     * and the maximum exclusive. sheet must be set.
     */
    private boolean hasBK(DCellAttr attr, int row, int column) {
        return (attr != null && attr.hasFillEffect()) &&
                (!sheet.isPageBreakPreview() || (row >= sheet.getPBMinRow() && row < sheet.getPBMaxRow()
                        && column >= sheet.getPBMinCol() && column < sheet.getPBMaxCol()));
    }

    private void paintColumnCell(Graphics g, float x, float y, float cellWidth,
                                 float cellHeight, int c, FontMetrics fm) {
        String str = getColumnName(c);
        Color gr = Color.black;
        g.setColor(gr);
        int len = fm.stringWidth(str);
        int x1 = (int) x;
        float centerX;
        // Text is centred only when it fits. Wider text starts at the left edge of the cell.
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
        // In right-to-left layout, the divider is drawn on the left edge of the cell.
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

    private void paintColumnHeader(Graphics2D g, int leadColumn, int followColumn, FontMetrics fm) {
        float x = alloc.x + rowWidth;
        float y = alloc.y;
        // Repeated columns are painted ahead of the visible run only when they start before
        // leadColumn. -1 means there are none.
        if (repeatStartColumn != -1 && repeatStartColumn < leadColumn) {
            for (int i = repeatStartColumn; i <= repeatEndColumn; i++) {
                // Hidden columns take no width.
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

    private void paintCorner(Graphics2D g) {
        Color tmpColor = g.getColor();
        // In right-to-left layout, the corner sits at the right end of the bounds.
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

    private void paintRowCell(Graphics2D g, float x, float y, float cellWidth,
                              float cellHeight, int r, FontMetrics fm) {
        String str = getRowName(r);
        // The clip is saved and restored so the label is cut to its own cell without limiting
        // later drawing.
        Object tmp = GraphicsStates.save(g);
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
        // The verticals start one pixel above y to join the line drawn under the cell above.
        g.drawLine(x2, y2 - 1, x2, bottom);
        g.drawLine(x1, (int) (y - 1), x1, y1);
        g.drawLine(x2 + 1, bottom, x1, bottom);
        GraphicsStates.restore(g, tmp);
    }

    private void paintRowHeader(Graphics2D g, int leadRow, int followRow, FontMetrics fm) {
        float x = isRToL ? alloc.x + alloc.width - rowWidth : alloc.x;
        float y = alloc.y + columnHeight;
        // Repeated rows follow the same rule as repeated columns. Hidden rows take no height.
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
     * The alloc parameter shadows the field, and this method moves and resizes the object the
     * caller passed in.
     */
    private void prepareData(GeomShape.Bounds alloc) {
        float allocWidth = realWidth;
        float allocHeight = realHeight;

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

        // In preview without a header, the range moves one pixel inward. The outer borders are
        // taken out of the bounds and replaced by a 1-pixel left and top line without a header,
        // and 0 with one.
        if (preview) {
            if (!hasHeader) {
                alloc.x += 1;
                alloc.y += 1;
            }

            // Runs whenever a header is shown, or lines are shown without one.
            if ((hasLine && !hasHeader) || hasHeader) {
                alloc.width = alloc.width - rbw - lbw;
                alloc.height = alloc.height - bbh - tbh;
                if (hasHeader) lbw = tbh = 0;
                else lbw = tbh = 1;
                bbh = rbw = 0;
            }
        }
        // The size needed is the range plus the row header width, the column header height and the
        // outer borders.
        float prepareWidth = realRangeWidth + rowWidth + lbw + rbw;
        float prepareHeight = realRangeHeight + columnHeight + tbh + bbh;

        // A quarter turn lays the range across the other axis, so the available width and height
        // swap.
        if (rotation == 1 || rotation == 3) {
            allocWidth = realHeight;
            allocHeight = realWidth;
        }

        // Fit-to-cell fills the space through the scales, so no alignment margin is applied.
        if (isFitToCell && prepareWidth > 0) {
            horiScale = zoom * allocWidth / prepareWidth;
            vertScale = zoom * allocHeight / prepareHeight;

            // Step the scale down by 0.0001 until at least one pixel of slack remains. For
            // example, zoom 1, allocWidth 200 and prepareWidth 100 start at 2.0, where the slack
            // is 0, and stop near 1.99, after about 100 steps.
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
            // Under a quarter turn, horizontal alignment moves along the page's vertical axis.
            // Only positive space is used, so an oversized range stays at the origin.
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
        // Outside preview, the real origin is taken before the margins are applied. In preview it
        // is reset after the final move.
        if (!preview) {
            allocRealX = alloc.x;
            allocRealY = alloc.y;
        }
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
                // The pivot is half of prepareHeight on both axes for a quarter turn, and the
                // centre of the range for a half turn.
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
        // The pivot is converted from range-relative to absolute coordinates.
        rotateX += alloc.x;
        rotateY += alloc.y;
        pageWidth *= gScaleX;
        pageHeight *= gScaleY;

        alloc.x += leftX;
        alloc.y += topY;
        if (preview) {
            allocRealX = alloc.x;
            allocRealY = alloc.y;
        }

        isHorFill = SheetLayoutUtil.isDataAtEdge(sheet);

    }
}

package emo.ss.beans.select;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.CanvasCompat;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Stroke;
import sheet.freeze.FreezePaneView;
import rowheader.ColumnHeaderController;
import emo.commonkit.font.GraphicsContext;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.PairCallback;
import emo.main.MainApp;
import emo.ss.model.state.SheetViewModel;

public class CellSelection implements AttributedObject, PairCallback {

    emo.ss.ctrl.SheetView sheetController;
    private Point anchorPoint2;
    private boolean dashed;
    public boolean active;
    public boolean enabled2;
    public int cursorKind = -1;
    public int downX = -1;
    private Rectangle selectionRect;
    private Rectangle[] cellRects;
    private int[] bounds;
    private SelectionModel selectionModel;

    private Drawable cornerHandle2;
    private Drawable cornerHandle;
    private Drawable topHandle;
    private Drawable columnHandle;
    private Drawable bottomHandle;
    private Bitmap handleBitmap;

    private void drawSelection(Graphics g, BasicRange range, Rectangle viewRect){
        if (MainApp.getInstance() == null)
        {
            return;
        }
        
        // In formula selection, nothing is drawn while the active sheet differs from the sheet
        // being edited.
        if (MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()
                && sheetController.getEditingSheet() != null
                && sheetController.getActiveSheet().getID() != sheetController.getEditingSheet().getID())
        {
            return;
        }
        
        Canvas canvas = ((GraphicsContext)g).getCanvas();
        Drawable d = getPointDrawable();

        // Every handle drawn from getPointDrawable() is sized from cornerHandle2, so it must
        // already have bounds.
        int fw = cornerHandle2.getBounds().width() * 1;
        int fh = cornerHandle2.getBounds().height() * 1;
        
        // This changes the caller's rectangle in place, growing it by 3 on every side. For
        // example, x=100, y=50, 80x20 becomes x=97, y=47, 86x26. Every edge below is measured from
        // the grown rectangle.
        viewRect.x -= 3; // 左右各增加3的高亮
        viewRect.y -= 3; // 上下各增加3的高亮
        viewRect.width += 6;
        viewRect.height += 6;
        
       
        // Inactive: fill every selected area from the last to index 1. Index 0 is not filled here.
        // Active: the handle drawables must be loaded before any of them is drawn below.
        if (!active) {
            // 多重选区：绘制除第一个外的各选区
            for (int i = cellRects.length - 1; i > 0; i--) {
                Rectangle curRect = cellRects[i];
                if (curRect != null) {
                    fillSelectionBackground(curRect, g);
                }
            }
        }
        else {
            loadHandleDrawables();
        }

        g.setColor(ColumnHeaderController.BORDER_HIGHLIGHT_COLOR);
        Graphics2D g2d = (Graphics2D) g;
        Stroke stroke = g2d.getStroke();
        // Dashed outline: 3 px wide, 7 on and 2 off. The previous stroke is kept in stroke and put
        // back at the end.
        if (dashed) {
            g2d.setStroke(new BasicStroke(3.0f, 0, 0, 2.0f, new float[]{7.0f, 2.0f}, 4.0f));
        }

        Rectangle startRegionRect = sheetController.viewSize(sheetController.getActiveRegionViewID(),
                range.getStartRow(), range.getStartColumn(), false);
        // bounds holds the visible area as left, top, right, bottom. bounds[4] goes to
        // FreezePaneView.
        int left = bounds[0];
        int top = bounds[1];
        int startX = startRegionRect.x;
        int startY = startRegionRect.y;

        int ry, ry1, ry2, ry3;
        int rx, rx1, rx2, rx3;
        int rw, rh;
        SheetViewModel sv = sheetController.getSheetViewModel();
        // A range covering rows 0 through 65535 gets only left and right edges, plus a bottom edge
        // when it reaches far enough. Its handles sit at a vertical midpoint.
        if (range.getStartRow() == 0 && range.getEndRow() == 65535) {

            rx = viewRect.x;
            // 默认中间在整屏幕的1/2
            ry = sheetController.getSheetViewModel().getExtentY() / 2;
            if (bounds[3] - bounds[1] >= ry) {
                if (FreezePaneView.atMostOne(bounds[4]))
                {
                    ry =  bounds[1] + ry;
                } else {
                    ry = bounds[1] + (bounds[3] - bounds[1]) - ry;
                }
            } else {
                ry = -1;
            }

            // 左边
            rx1 = viewRect.x;
            // The edge is drawn only if it lies between 5 px left of the visible area and 8 px
            // right of it.
            if (rx1 >= bounds[0] - 5 && rx1 <= bounds[2] + 8) {
                ry1 = bounds[1] - 1;
                if (dashed) {
                    g.drawLine(rx1 + 4, ry1, rx1 + 4, bounds[3] - 4);
                } else {
                    g.fillRect(rx1, ry1, 4, bounds[3] - bounds[1] - 4);
                }

                if (!active) {
                    if (!dashed) {
                        // No handle when the range also covers columns 0 through 16383.
                        if (!enabled2 && !(range.getStartColumn() == 0 && range.getEndColumn() == 16383)) {
                            // Skip the handle when the range starts before the visible left edge.
                            if (startX >= left) {
                                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                Rect oldClip = canvas.getClipBounds();
                                int clipLeft = oldClip.left - (d.getBounds().width() / 2 + 1);
                                int clipTop = oldClip.top - (d.getBounds().height() / 2 + 1);
                                int clipRight = oldClip.right + (d.getBounds().width() / 2 + 1);
                                int clipBottom = oldClip.bottom + (d.getBounds().height() / 2 + 1);
                                Matrix matrix = null;
                                // Without clip replacement, the caller's saved state is popped to
                                // drop its clip, then saved again. The matrix is captured first
                                // and set again because restore also resets it. This relies on the
                                // caller having called save() before drawing.
                                if (CanvasCompat.clipReplaceUnsupported()) {
                                    // The handle is centred on the selection edge, so half of it
                                    // lies outside the current clip. Each clip side is pushed out
                                    // by half the handle size plus 1 so the whole handle shows.
                                    oldClip = canvas.getClipBounds();
                                    matrix = canvas.getMatrix();
                                    canvas.restore();
                                    canvas.save();
                                    canvas.setMatrix(matrix);
                                    canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
                                } else {
                                    canvas.save();
                                    canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom, Region.Op.REPLACE);
                                    // On the REPLACE path nothing was popped, so there is nothing
                                    // to rebuild after the restore.
                                    oldClip = null;
                                }
                                // ry of -1 (or 0) means there was no room for a midpoint handle.
                                if (ry > 0) {
                                    rw = fw / 2;
                                    rx2 = rx - rw + 1;
                                    ry2 = ry - rw;
                                    d.setBounds(rx2, ry2, rx2 + fw, ry2 + fh);
                                    d.draw(canvas);
                                }
                                canvas.restore();
                                // oldClip is non-null only on the restore path, and matrix is set
                                // on that path too. Saving again and re-clipping leaves one save
                                // on the stack, so the caller's own later restore() still
                                // balances.
                                if (oldClip != null) {
                                    canvas.save();
                                    canvas.setMatrix(matrix);
                                    canvas.clipRect(oldClip);
                                }
                                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                            }
                        }
                    }
                } else {
                    int rx4, ry4;
                    if (rx > 0) {
                        int rw3, rh3;
                        rw3 = topHandle.getBounds().width();
                        rh3 = topHandle.getBounds().height();

                        rx4 = rx - 10 - rw3;
                        ry4 = ry - rh3 / 2;
                        cornerHandle.setBounds(rx4, ry4, rx4 + rw3, ry4 + rh3);
                        cornerHandle.draw(canvas);
                    }
                }
            }

            // 右边
            rx1 = viewRect.x + viewRect.width;
            if (rx1 >= bounds[0] - 5 && rx1 <= bounds[2] + 8) {
                if (dashed) {
                    g.drawLine(rx1 - 4, bounds[1] - 1, rx1 - 4, bounds[3] - 4);
                } else {
                    g.fillRect(rx1 - 6, bounds[1] - 1, 4, bounds[3] - bounds[1] - 4);
                }
                // No handles for the right edge when the range also covers columns 0 through
                // 16383, or when the outline is dashed.
                if (!dashed && !(range.getStartColumn() == 0 && range.getEndColumn() == 16383)) {
                    if (!active) {
                        if (!enabled2) {
                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                            rx3 = rx + viewRect.width;
                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                            Rect oldClip = canvas.getClipBounds();
                            int clipLeft = oldClip.left - (d.getBounds().width() / 2 + 1);
                            int clipTop = oldClip.top - (d.getBounds().height() / 2 + 1);
                            int clipRight = oldClip.right + (d.getBounds().width() / 2 + 1);
                            int clipBottom = oldClip.bottom + (d.getBounds().height() / 2 + 1);
                            Matrix matrix = null;
                            // Same clip widening and save/restore balance as on the left edge. Any
                            // change here must keep the save count equal on both paths.
                            if (CanvasCompat.clipReplaceUnsupported()) {
                                oldClip = canvas.getClipBounds();
                                matrix = canvas.getMatrix();
                                canvas.restore();
                                canvas.save();
                                canvas.setMatrix(matrix);
                                canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
                            } else {
                                canvas.save();
                                canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom, Region.Op.REPLACE);
                                oldClip = null;
                            }
                            if (ry > 0) {
                                rw = fw / 2;
                                rx2 = rx3 - rw - 4;
                                ry2 = ry - rw;
                                d.setBounds(rx2, ry2, fw + rx2, fh + ry2);
                                d.draw(canvas);
                            }
                            canvas.restore();
                            if (oldClip != null) {
                                canvas.save();
                                canvas.setMatrix(matrix);
                                canvas.clipRect(oldClip);
                            }
                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                        }
                    } else {
                        rx3 = rx + viewRect.width;
                        if (rx3 > 0) {
                            int rw3, rh3;
                            rw3 = columnHandle.getBounds().width();
                            rh3 = columnHandle.getBounds().height();

                            rx3 += 10;
                            ry3 = ry - rh3 / 2;
                            columnHandle.setBounds(rx3, ry3, rw3 + rx3, rh3 + ry3);
                            columnHandle.draw(canvas);
                        }
                    }
                }
            }

            // 底部
            ry1 = viewRect.y + viewRect.height;
            // The bottom bar is drawn only when the range's bottom lies at least 8 px below the
            // visible area.
            if (ry1 >= bounds[3] + 8) {
                g.fillRect(viewRect.x + 1, ry1 - 2, viewRect.width - 3, 4);
            }
        } else if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
            // 默认中间在整屏幕的1/2
            rx = sheetController.getSheetViewModel().getExtentX() / 2;
            if (bounds[2] - bounds[0] >= rx) {
                if (FreezePaneView.isEven(bounds[4])) {
                    rx = bounds[0] + rx;
                } else {
                    rx = bounds[0] + (bounds[2] - bounds[0]) - rx;
                }
            } else {
                rx = -1;
            }
            ry = viewRect.y;
            // 上边
            if (ry >= bounds[1] - 5 && ry <= bounds[3] + 8) {
                if (dashed) {
                    g.drawLine(bounds[0], ry + 4, bounds[2] - 6, ry + 4);
                } else {
                    g.fillRect(bounds[0], ry, bounds[2] - bounds[0] - 6, 4);
                }
                if (!dashed && !(range.getStartRow() == 0 && range.getEndRow() == 65535)) {

                    if (!active) {
                        if (!enabled2) {
                            if (!dashed) {
                                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                // Skip the handle when the range starts above the visible top.
                                if (startY >= top) {
                                    Rect oldClip = null;
                                    Matrix matrix = null;
                                    // The clip is widened only when the sheet has a header.
                                    // Without one, nothing is saved here, so the restore below is
                                    // skipped under the same test.
                                    if (sv.hasHeader()) {
                                        oldClip = canvas.getClipBounds();
                                        int clipLeft = oldClip.left - (d.getBounds().width() / 2 + 1);
                                        int clipTop = oldClip.top - (d.getBounds().height() / 2 + 1);
                                        int clipRight = oldClip.right + (d.getBounds().width() / 2 + 1);
                                        int clipBottom = oldClip.bottom + (d.getBounds().height() / 2 + 1);

                                        if (CanvasCompat.clipReplaceUnsupported()) {
                                            oldClip = canvas.getClipBounds();
                                            matrix = canvas.getMatrix();
                                            canvas.restore();
                                            canvas.save();
                                            canvas.setMatrix(matrix);
                                            canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
                                        } else {
                                            canvas.save();
                                            canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom, Region.Op.REPLACE);
                                            oldClip = null;
                                        }
                                    }

                                    if (rx > 0) {

                                        rw = fw / 2;
                                        rx2 = rx - rw - 1;
                                        ry3 = ry - rw + 1;
                                        d.setBounds(rx2, ry3, rx2 + fw, ry3 + fh);
                                        d.draw(canvas);
                                    }
                                    // Must match the hasHeader() save above, or the canvas stack
                                    // goes out of balance.
                                    if (sv.hasHeader()) {
                                        canvas.restore();
                                    }
                                    if (oldClip != null) {
                                        canvas.save();
                                        canvas.setMatrix(matrix);
                                        canvas.clipRect(oldClip);
                                    }
                                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                                }
                            }
                        }
                    } else {
                        int ry4, rx4;

                        if (rx > 0) {

                            int rw3, rh3;
                            rw3 = topHandle.getBounds().width();
                            rh3 = topHandle.getBounds().height();

                            rx4 = rx - rw3 / 2;
                            ry4 = ry - 10 - rh3;
                            topHandle.setBounds(rx4, ry4, rx4 + rw3, ry4 + rh3);
                            topHandle.draw(canvas);
                        }
                    }
                }
            }

            // 右边
            rx1 = viewRect.x + viewRect.width;
            // The right bar is drawn only when the range ends at least 8 px right of the visible
            // area.
            if (rx1 >= bounds[2] + 8) {
                g.fillRect(rx1 - 2, viewRect.y + 1, 4, viewRect.height - 3);
            }

            // 画底部
            ry1 = viewRect.y + viewRect.height;
            if (ry1 >= bounds[1] - 5 && ry1 <= bounds[3] + 8) {
                if (dashed) {
                    g.drawLine(bounds[0], ry1 - 4, bounds[2] - 6, ry1 - 4);
                } else {
                    g.fillRect(bounds[0], ry1 - 6, bounds[2] - bounds[0] - 6, 4);
                }
                if (!dashed && !(range.getStartRow() == 0 && range.getEndRow() == 65535)) {

                    if (!active) {
                        if (!enabled2) {
                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                            // rx3 holds the bottom edge's y coordinate here, not an x value.
                            rx3 = viewRect.y + viewRect.height;
                            Rect oldClip = canvas.getClipBounds();
                            int clipLeft = oldClip.left - (d.getBounds().width() / 2 + 1);
                            int clipTop = oldClip.top - (d.getBounds().height() / 2 + 1);
                            int clipRight = oldClip.right + (d.getBounds().width() / 2 + 1);
                            int clipBottom = oldClip.bottom + (d.getBounds().height() / 2 + 1);
                            Matrix matrix = null;
                            if (CanvasCompat.clipReplaceUnsupported()) {
                                oldClip = canvas.getClipBounds();
                                matrix = canvas.getMatrix();
                                canvas.restore();
                                canvas.save();
                                canvas.setMatrix(matrix);
                                canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
                            } else {
                                canvas.save();
                                canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom, Region.Op.REPLACE);
                                oldClip = null;
                            }

                            if (rx > 0) {
                                rw = fw / 2;
                                rx2 = rx - rw - 1;
                                ry3 = rx3 - rw - 4;
                                d.setBounds(rx2, ry3, rx2 + fw, ry3 + fh);
                                d.draw(canvas);
                            }
                            canvas.restore();
                            if (oldClip != null) {
                                canvas.save();
                                canvas.setMatrix(matrix);
                                canvas.clipRect(oldClip);
                            }
                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                        }
                    } else {
                        int ry4, rx4;

                        if (rx > 0) {
                            int rw3, rh3;
                            rx3 = viewRect.y + viewRect.height;
                            rw3 = bottomHandle.getBounds().width();
                            rh3 = bottomHandle.getBounds().height();

                            rx4 = rx - rw3 / 2;
                            ry4 = rx3 + 10;
                            bottomHandle.setBounds(rx4, ry4, rx4 + rw3, ry4 + rh3);
                            bottomHandle.draw(canvas);
                        }
                    }
                }
            }

        } else {
            // For an ordinary range, clip the outline to the visible area widened by 5 px on the
            // left and top and by 8 px on the right and bottom. rw and rh become the width and
            // height after clipping. For example, with left=0 and viewRect x from -20 to 80, rx
            // becomes -5 and rw becomes 85.
            rx = viewRect.x;
            ry = viewRect.y;

            rw = viewRect.x + viewRect.width;
            rh = viewRect.y + viewRect.height;
            // 剪切图形
            rx1 = left - 5;
            ry1 = top - 5;
            rx2 = bounds[2] + 8;
            ry2 = bounds[3] + 8;
            rx = rx  < rx1 ? rx1 : rx;
            ry = ry  >= ry1 ? ry : ry1;
            rw = (rw > rx2 ? rx2 : rw) - rx;
            rh = (rh > ry2 ? ry2 : rh) - ry;

            // 上边
            if (viewRect.y >= top && viewRect.y <= bounds[3]) {
                if (rw > 0) {
                    if (dashed) {
                        g.drawLine(rx + 2, viewRect.y + 2, rx + rw - 2, viewRect.y + 2);
                    } else {
                        g.fillRect(rx + 2, viewRect.y + 2, rw - 8, 4);
                    }
                }
            }

            // 左边
            if (viewRect.x >= left && viewRect.x <= bounds[2]) {
                if (rh > 0) {
                    if (dashed) {
                        g.drawLine(viewRect.x + 2, ry, viewRect.x + 2, ry + rh);
                    } else {
                        g.fillRect(viewRect.x + 2, ry + 4, 4, rh - 8);
                    }
                }
            }

            // 右边
            rx3 = viewRect.x + viewRect.width;
            ry3 = viewRect.y + viewRect.height;
            if (rx3 >= left && rx3 <= bounds[2]) {
                if (rh > 0) {
                    if (dashed) {
                        g.drawLine(rx3 - 2, ry, rx3 - 2, ry + rh - 1);
                    } else {
                        g.fillRect(rx3 - 8, ry + 2, 4, rh - 6);
                    }
                }
            }

            // 底部
            if (ry3 >= top && ry3 <= bounds[3]) {
                if (rw > 0) {
                    if (dashed) {
                        g.drawLine(rx, ry3 - 2, rx + rw - 1, ry3 - 2);
                    } else {
                        g.fillRect(rx + 2, ry3 - 8, rw - 8, 4);
                    }
                }
            }
            if (!active) {
                if (!dashed) {
                    if (!enabled2) {
                        // A range clipped away completely (rw or rh of 0 or less) gets no handles.
                        if (rw > 0 && rh > 0) {
                            Rect oldClip = null;

                            Matrix matrix = null;
                            // Only with a header: widen the clip so corner handles drawn on the
                            // edge are not cut, as in the branches above.
                            if (sv.hasHeader()) {
                                oldClip = canvas.getClipBounds();
                                int clipLeft = oldClip.left - (d.getBounds().width() / 2 + 1);
                                int clipTop = oldClip.top - (d.getBounds().height() / 2 + 1);
                                int clipRight = oldClip.right + (d.getBounds().width() / 2 + 1);
                                int clipBottom = oldClip.bottom + (d.getBounds().height() / 2 + 1);

                                if (CanvasCompat.clipReplaceUnsupported()) {
                                    oldClip = canvas.getClipBounds();
                                    matrix = canvas.getMatrix();
                                    canvas.restore();
                                    canvas.save();
                                    canvas.setMatrix(matrix);
                                    canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
                                } else {
                                    canvas.save();
                                    canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom, Region.Op.REPLACE);
                                    oldClip = null;
                                }

                            }
                            // 左上角选择柄
                            if (startY >= top && startX >= left) {
                                rw = fw / 2;
                                rx = viewRect.x - rw + 1;
                                if (range.getStartColumn() != 0) {
                                    rx = viewRect.x - rw + 3;
                                }

                                rh = fh / 2;
                                ry1 = viewRect.y - rh + 1;
                                if (range.getStartRow() != 0) {
                                    ry1 = viewRect.y - rh + 3;
                                }
                                d.setBounds(rx, ry1, rx + fw, ry1 + fh);
                                d.draw(canvas);
                            }
                            // 右下角选择柄
                            rw = fw / 2;
                            rx = rx3 - rw - 6;
                            ry1 = ry3 - rw - 6;
                            d.setBounds(rx, ry1, fw + rx, fh + ry1);
                            d.draw(canvas);
                            // Restore only if the hasHeader() branch above saved.
                            if (sv.hasHeader()) {
                                canvas.restore();
                            }
                            if (oldClip != null) {
                                canvas.save();
                                canvas.setMatrix(matrix);
                                canvas.clipRect(oldClip);
                            }
                        }
                    }
                }
            } else if (this.cursorKind != 1) {
                rw = cornerHandle.getBounds().width();
                rh = cornerHandle.getBounds().height();

                rx = viewRect.x - 10 - rw;
                ry = viewRect.y + (viewRect.height - rh) / 2;
                cornerHandle.setBounds(rx, ry, rx + rw, ry + rh);
                cornerHandle.draw(canvas);


                rw = topHandle.getBounds().width();
                rh = topHandle.getBounds().height();

                rx = viewRect.x + (viewRect.width - rw) / 2;
                ry = viewRect.y - 10 - rh;
                topHandle.setBounds(rx, ry, rx + rw, ry + rh);
                topHandle.draw(canvas);


                rw = columnHandle.getBounds().width();
                rh = columnHandle.getBounds().height();

                rx = viewRect.x + viewRect.width + 10;
                ry = viewRect.y + (viewRect.height - rh) / 2;
                columnHandle.setBounds(rx, ry, rx + rw, ry + rh);
                columnHandle.draw(canvas);

                rw = bottomHandle.getBounds().width();
                rh = bottomHandle.getBounds().height();

                rx = viewRect.x + (viewRect.width - rw) / 2;
                ry = viewRect.y + viewRect.height + 10;
                bottomHandle.setBounds(rx, ry, rx + rw, ry + rh);
                bottomHandle.draw(canvas);
            }
        }
        // Put back the caller's stroke, whether or not the dashed stroke was set.
        g2d.setStroke(stroke);
        g.setPaintMode();
    }


}

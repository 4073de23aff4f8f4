/*
 * Draws the strip of row numbers beside a sheet and turns touches and hovers on it into row
 * selection, drag resizing, hiding and a pop-up row menu. selectRowAt sorts a point into
 * touchState: 0 for no row, 1 to select a row, 2 to drag a row edge, and 3 to drag open a hidden
 * row. onTouch then routes down, move and up events to onTouchDown, updateResize and onTouchUp,
 * which share activeRow, resizeHeight, resizeTargetRow and tempRowHeight. During a drag,
 * getRowHeight feeds the pending heights into drawRowHeaders, so the strip redraws live until
 * onTouchUp commits them as one undoable edit. refreshZoom sets font, fontMetrics and
 * rowHeaderWidth, and the constructor and setSheet both call it before anything is drawn.
 */
package rowheader;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Color;
import com.android.java.awt.BasicStroke;
import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Stroke;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import com.syrotro.ui.cmcc.CopyPasteDialogVivo;

import sheet.layout.SheetLayout;
import app.ui.labels2.MenuLabels;
import emo.chart.control.ChartCommage;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.Units;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.EIOFont;
import emo.commonkit.font.EIOFontMetrics;
import emo.commonkit.font.GraphicsContext;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.FontDefaults;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.EBeanUtil;
import emo.ebeans.Theme;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.PointerIconUtil;
import emo.main.ProgressDialogUtil;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.view.CharAttrs;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.EditRangeGuard;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.state.SelectionState;
import emo.system.link.ClipboardHelper;

import java.util.Vector;

public class RowHeaderController implements View.OnClickListener, AttributedObject,
        CopyPasteDialogVivo.OnItemClicksListener, CopyPasteDialogVivo.OnItemClicksListener2 {
    //鼠标悬停中
    boolean hovering = false;

    /**
     * 行号文字缓存:
     * 缓存范围: rowIndexCacheStart-(rowIndexCacheSize-1) ~ rowIndexCacheStart, 超出范围时移动缓存范围
     */
    private int rowIndexCacheStart = 0xff;
    /**
     * Window size and slot count of the label cache. Row r lives in slot r % 256, so the first
     * window of 255 minus 255 up to 255 (rows 0 to 255) gives every row its own slot.
     */
    private int rowIndexCacheSize = 0x100;
    /**
     * Slots hold label strings, or null when empty or evicted; dispose empties and drops the
     * array, and getRowLabel rebuilds it when it is null.
     */
    private String[] rowIndexCacheString = new String[0x100];

    private SheetView sheetCtrl; //工作表控件
    private SpreadsheetBook model; //电子表格模型

    /**
     * setBounds fills this in and getBounds returns the same object; hit tests, clipping and
     * repaint areas all read it.
     */
    private Rectangle rowHeaderBounds = new Rectangle(0,0,0,0); //行标题视图范围

    /**
     * The current touch state.
     */
    private int touchState; //触摸状态

    /**
     * The active touch row (the row that was hit by the most recent touch).
     */
    private int activeRow = -1;//触摸点所在视图行

    /**
     * The row being resized (-2 = none) 调整大小的行
     */
    private int resizeTargetRow = -2;

    /**
     * The height of the resulting new row height upon resizing.
     */
    private int resizeHeight; //触摸拉动后，行被拉伸的高度值是相对选中行而言的

    /**
     * True if currently resizing a row.
     */
    private boolean resizing; //正在调整行高

    /**
     * The number of characters the row header needs.
     */
    private int rowLabelWidth = 3;//行号所占的字符个数

    /**
     * The PaneID (region) where the active row is.
     */
    private int regionId; //活跃行所在的空间ID

    /**
     * The font used by the row header.
     */
    private Font font;

    /**
     * The FontMetrics used by the row header.
     */
    private FontMetrics fontMetrics; //字体度量

    /**
     * Y of the press that began a resize; updateResize measures the drag as the current y minus
     * this value.
     */
    private int downY; //触摸点Y轴坐标

    /**
     * Top edge of the dragged row in sheet coordinates, minus one; updateResize subtracts the
     * current vertical offset to get its screen top.
     */
    private int resizeStartY; //拉动开始时行的Y轴坐标

    /**
     * Upper cap on resizeHeight during a drag, set by refreshZoom to 588 times the zoom, rounded
     * (882 at zoom 1.5); it applies only when positive.
     */
    private int splitLimit; //拉动时的最大行高

    /**
     * Zoom last applied by refreshZoom; getRowHeaderWidthAt remeasures whenever the requested zoom
     * differs from it.
     */
    private float zoom; //缩放值

    /**
     * Pixel width of the header from updateRowHeaderWidth; updateFontSize shrinks the font until
     * the longest label fits inside it.
     */
    private int rowHeaderWidth; //行标题宽度

    /**
     * Whether the selection state of rows is drawn.
     */
    private boolean multiSelect;
    /**
     * Cleared through setActive; while false, onTouch returns false for every event.
     */
    private boolean active = true;

    /**
     * Height shown for resizeTargetRow while a drag collapses rows into it; onTouchUp stores it as
     * that row's new height.
     */
    private int tempRowHeight; //转存行高的临时高度

    /**
     * Band in pixels, read from a dimension resource, at a row's top or bottom edge where a touch
     * starts a resize instead of a selection.
     */
    private static final int rowResizingHeight = MainApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.yozo_office_ss_row_resizing_height);//可拉动区域高度

    /**
     * Band used instead of rowResizingHeight while the pointer is hovering.
     */
    private static final int rowResizingHoverHeight = MainApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.yozo_office_ss_row_resizing_height_hover);//鼠标悬停时可拉动区域高度


    /**
     * Row just above the split of a frozen pane; drawRowHeader gives it a black bottom border, and
     * drawRowHeaders resets it to -1 when the panes are not frozen that way.
     */
    private int frozenRow = -1;

    /**
     * Created on first use in showCopyPasteDialog, then reused and emptied with removeAll before
     * each new fill.
     */
    private CopyPasteDialogVivo copyPasteDialog;


    /**
     * onClick compares the clicked view against these button fields, and each match runs the
     * matching row command.
     */
    private View selectButton;

    private View editButton;

    private View copyButton;

    private View pasteButton;

    private View deleteButton;

    private View unhideButton;

    private View hideButton;

    private View adaptiveButton;

    private View clearButton;

    //行插入
    private View insertButton;

    // cut
    private View cutButton;


    /**
     * Takes the book from the view and measures font and width at once, so drawing and width
     * queries work right after construction.
     */
    public RowHeaderController(SheetView sheetCtrl) {
        this.sheetCtrl = sheetCtrl;
        this.model = sheetCtrl.getModel();
        refreshZoom();
    }

    /**
     * Set touch state.
     */
    private void setTouchState(int state) {
        // Every change of touch state first passes -129 to the sheet view's status flags, then
        // stores the new state.
        sheetCtrl.setStatusFlags(-129);
        touchState = state;
    }

    /**
     * Draw the header of one row.
     *
     * @param c     GraphicsContext to draw to.
     * @param sheet The worksheet.
     * @param x     The x location of the header.
     * @param y     The y location of the header.
     * @param w     The width of the header.
     * @param h     The height of the header.
     * @param y1    The row index.
     * @param clip  The current clip bounds of c.
     * @param final_row true if this is the last row being drawn.

     */
    private void drawRowHeader(
            GraphicsContext c, Worksheet sheet, int x, int y, int w, int h, int y1, Rectangle clip, boolean final_row) {

        String txt;
        // Form sheets pass the label through decorateLabel, which returns it unchanged, so both
        // branches draw the plain one-based row number.
        if (sheet.isFormSheet()) {
            txt = getRowLabel(y1);
            decorateLabel(sheet, y1, txt);
        } else {
            txt = getRowLabel(y1);
        }

        // just in case text length does change during paint
        // and this is last row draw call
        if (final_row) {
            // On the last row of a paint, a label whose length (at least 3) differs from
            // rowLabelWidth, while a fresh getRowLabelWidth also differs, calls for a repaint and
            // skips this row. For example, rowLabelWidth 3 and row index 999 give "1000", length
            // 4.
            int len = Math.max(txt.length(), 3);
            if ((rowLabelWidth != len) && getRowLabelWidth() != rowLabelWidth) {
                sheetCtrl.invalidate();
                return;
            }
        }

        // Colours come from ColumnHeaderController so both headers look the same.
        Color border = ColumnHeaderController.BORDER_COLOR;
        Color fore = sheet.getRowHeaderForeGround(y1);
        if (fore == null) {
            fore = Theme.textColor;
        }

        if(sheet.isFormSheet()) {
            fore = Color.BLUE;
        }

        byte state;
        // 在签章节点，不绘制选中状态
        if (MainApp.getInstance().isSignView()) {
            state = 0;
        } else {
            // Selection state is 0 none, 1 part of a row, 2 whole row, 3 whole sheet; see
            // getRowSelectionState.
            state = getRowSelectionState(y1);
        }

        // States 1 and 3 share the selected background. State 2 fills with the scheme colour one
        // pixel higher, over the bottom border of the row above.
        if (state == 1 || state == 3) {
            c.setColor(ColumnHeaderController.SELECTED_BACKGROUND);
            c.fillRect(x, y, w, h);
        } else if (state == 2) {
            // 反色
            fore = fore == Theme.darkColor ? Theme.textColor
                    : ColorUtil.makeColor(255 - fore.getRed(),
                    255 - fore.getGreen(),
                    255 - fore.getBlue());
            c.setColor(ColumnHeaderController.SCHEME_COLOR);
            c.fillRect(x, y - 1, w, h + 1);
        } else {
            //background
            c.setColor(ColumnHeaderController.HEADER_BACKGROUND);
            c.fillRect(x, y, w, h);
        }

        c.setColor(fore);
        //center text horizontally
        int cx = (w - fontMetrics.stringWidth(txt)) / 2;
        int contentHeight;
        // Text height rounded to the nearest pixel; the two EIO metrics types report a float
        // height for default character attributes.
        if (fontMetrics instanceof EIOFontMetrics) {
            contentHeight = (int) (((EIOFontMetrics) fontMetrics).getHeight(CharAttrs.DEFAULT) + 0.5);
        } else if (fontMetrics instanceof EIOCmpstFontMetrics) {
            contentHeight = (int) (((EIOCmpstFontMetrics) fontMetrics).getHeight(CharAttrs.DEFAULT) + 0.5);
        } else {
            contentHeight = fontMetrics.getHeight();
        }
        //baseline 8 pixels above the bottom of the row
        int cy = (y + h - 8);

        // The baseline sits a fixed 8 pixels above the row bottom whatever the font height, so on
        // short rows the text can rise above the row top.
        c.setFont(font); //为GraphicsContext对象中字体对象赋值
        //draw the text
        if (state == 2) {
            c.setColor(ColumnHeaderController.SELECTED_FONT_COLOR);
        } else {
            c.setColor(ColumnHeaderController.HEADER_FONT_COLOR);
        }

        //判断当前行高是否小于字符串高度
        if((contentHeight > h)) {
            // Clip to cell.
            Object oldClip = GraphicsUtil.save(c);
            // Clipping is set up only for rows shorter than the text; the saved clip is restored
            // right after the draw.
            c.clipRect(x, y, w, h);

            c.drawString(txt, cx + x, cy);

            // Restore clip.
            GraphicsUtil.restore(c, oldClip);
        } else {
            c.drawString(txt, cx + x, cy);
        }

        c.setColor(border);

        // The stroke is saved here because the border scale below may replace it; the last line of
        // the method restores it.
        Stroke oldStroke = c.getStroke();

        // When SheetView supplies a border scale, lines are drawn with width 1/scale, for example
        // 0.5 at scale 2.
        Float scale = SheetView.getBorderScale();
        if (scale != null) {
            c.setStroke(new BasicStroke(1 / scale));
        }

        // if necessary draw the top border
        boolean active;
        // A top border marks a hidden row above. On the row just below the dragged row it is drawn
        // only while the drag has picked a target row (resizeTargetRow not -2).
        if (!resizing || y1 - 1 != activeRow) {
            active = y1 > 0 && sheet.isRowHide(y1 - 1);
        } else {
            active = resizeTargetRow != (-2);
        }

        if (active) {
            c.drawLine(x, y, x + w, y);
        }

        //draw left side
        c.drawLine(x, y, x, y + h - 1);
        //draw right side
        if (state != 0) {
            // Selected rows get a highlight strip at the right edge instead of the plain right
            // line.
            c.setColor(ColumnHeaderController.BORDER_HIGHLIGHT_COLOR);

            c.fillRect(x + w - 1 - 3, y - 1, x + w - 1, y + h);
            c.setColor(border);
        } else {
            c.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        }
        //the last frozen row gets a black bottom border
        if (y1 == frozenRow) {
            c.setColor(Color.BLACK);
        }
        //draw bottom border
        c.drawLine(x, y + h - 1, x + w, y + h - 1);
        // For a whole-row selection, the last row of the selection border gets a white bar near
        // its bottom, inset 8 pixels on each side and 4 pixels high.
        if (state == 2) {
            CellSelection cellSelection = sheetCtrl.getSelectBorder();
            if ((cellSelection != null) && (cellSelection.getLastEndRow() == y1)) {
                c.setColor(Color.WHITE);
                c.fillRect(x + 8, y + h - 6, w - 16, 4);
            }
        }

        // Put the stroke back so later drawing on c is not affected by the scaled stroke.
        c.setStroke(oldStroke);
    }

    /**
     * updateResize 在行上移动物体使行高度发生改变
     *
     * @param y int 触摸点Y坐标
     * @return boolean
     */
    private boolean updateResize(int y) {
        // State 0 means the press missed every row; the event still counts as handled.
        if (touchState == 0) {
            return true;
        }

        // Change in y position of mouse (to factor into resize)
        int dy;
        int minimum_height;

        // y position of earliest point of interest, which is:
        //   For rows: lowest row top border (bottom of previous row)
        if (touchState == 2 || touchState == 3) {
            // Only states 2 and 3 track the drag; the flag tells getRowHeight and onTouchUp that a
            // drag is under way.
            resizing = true;

            // Upper limit of the drag: the strip top in the main pane, or the frozen boundary in
            // the lower pane, minus one so that reaching it can be detected by lastY ==
            // minimum_height.
            if (regionId == 0) {
                minimum_height = rowHeaderBounds.y;
            } else {
                minimum_height = getFrozenBoundary();
            }
            minimum_height--;
            // resize row header
            dy = y - downY;
            // New height is the stored height plus the drag distance, never below 0. For example,
            // height 40 with a press at 300 moved to 280 gives 20.
            resizeHeight = sheetCtrl.getRowHeight(activeRow) + dy;
            if (resizeHeight < 0) {
                resizeHeight = 0;
            }
            // Screen top of the dragged row: resizeStartY in sheet coordinates minus the current
            // vertical offset.
            int startY = resizeStartY - sheetCtrl.getOffsetY();

            int lastY = resizeHeight + startY;
            // The bottom edge is clamped only while it lies below the row top and inside the view.
            // At or above the pane top it snaps to minimum_height; past the strip bottom it snaps
            // to the strip bottom while the finger is still inside the view.
            if (lastY > startY && lastY < sheetCtrl.getHeight()) {
                if (lastY <= minimum_height) {
                    resizeHeight = minimum_height - startY;
                    lastY = minimum_height;
                } else if (lastY >= rowHeaderBounds.y + rowHeaderBounds.height) {
                    if (y < sheetCtrl.getHeight()) {
                        lastY = rowHeaderBounds.y + rowHeaderBounds.height;
                        resizeHeight = lastY - startY;
                    }
                }
            }
            // A height of 0 or less collapses the row, and the drag can reach into the rows above,
            // one of which becomes resizeTargetRow.
            if (resizeHeight <= 0 && resizing) {
                // At the pane top, the target is found by stepping down from the first row shown,
                // past rows of height 0, and tempRowHeight takes the height of the row where the
                // step stops. Otherwise the loop ends at -1.
                if (lastY == minimum_height) {
                    resizeTargetRow = sheetCtrl.getRowAt(regionId, minimum_height + 1, true);

                    do {
                        resizeTargetRow--;
                    } while (resizeTargetRow >= 0 &&
                            (tempRowHeight = sheetCtrl.getRowHeight(resizeTargetRow)) == 0);
                } else {
                    // Elsewhere the target is taken once, from the row under the bottom edge, and
                    // kept while the height stays at or below 0.
                    if (resizeTargetRow == -2) {
                        resizeTargetRow = sheetCtrl.getRowAt(regionId, lastY, true);
                    }

                    if (resizeHeight > 0) {
                        int startLineY = sheetCtrl.computeRowOffset(regionId, resizeTargetRow, true) - 1;
                        tempRowHeight = lastY - startLineY;
                    } else {
                        tempRowHeight = sheetCtrl.getRowHeight(resizeTargetRow);
                    }
                }
            } else {
                // A positive height clears the target row, and the height is capped at splitLimit.
                resizeTargetRow = -2;

                if ((splitLimit > 0) && (splitLimit < resizeHeight)) {
                    resizeHeight = splitLimit;
                }
            }
        }

        // Only the strip is repainted. In right-to-left layout its x is mirrored: a view 1000 wide
        // with bounds x 0 and width 60 gives 940.
        int x = rowHeaderBounds.x;
        if (sheetCtrl.isRightToLeft()) {
            x = sheetCtrl.getWidth() - x - rowHeaderBounds.width;
        }
        sheetCtrl.postInvalidate(x, rowHeaderBounds.y, x + rowHeaderBounds.width, rowHeaderBounds.y + rowHeaderBounds.height);

        return true;
    }

    /**
     * Get the y position where the rows of the pane containing y end.
     */
    private int getScrollOffsetY(int y) {
        emo.ss.model.state.SheetView vm = sheetCtrl.getSheetViewModel();
        int yoffset;
        // Above zoom 1 the size comes from getViewTotalSize, otherwise from getSheetSize, both
        // called with argument 1.
        if (zoom > 1.0) {
            yoffset = sheetCtrl.getViewTotalSize(1);
        } else {
            yoffset = sheetCtrl.getSheetSize(1);
        }

        // With a lower pane, a y below the split measures the end from the split: the split
        // position plus the size minus that pane's first row position.
        if (vm.getPane(2) != null) {
            int sfy = sheetCtrl.getSplitY();
            if ((vm.getSplitFreezeType() & 1) != 0) {
                sfy += SheetLayout.tabBarMargin;
            }

            if (y > sfy) {
                yoffset = yoffset + sfy;
                yoffset -= sheetCtrl.getRowStartPosition(2);
                return yoffset;
            }
        }
        // Otherwise the end is the size plus the main pane's view y minus its first row position.
        // selectRowAt treats any y at or beyond this value as past the last row.
        yoffset += sheetCtrl.getViewY() - sheetCtrl.getRowStartPosition(0);
        return yoffset;
    }

    /**
     * Get the number of characters needed by the row header column.
     */
    private int getRowLabelWidth() {
        int len;
        int dr;

        Worksheet sheet = sheetCtrl.getActiveSheet();
        // An empty sheet measures row 65535. Otherwise the larger row edge of pane 0 and, if it
        // exists, pane 2 is used.
        if (sheetCtrl.getSheetSize(1) <= 0) {
            dr = 65535;
        } else {
            dr = sheetCtrl.getRowEdge(0);
            emo.ss.model.state.SheetView vm = (emo.ss.model.state.SheetView) sheet.getSheetViewModel(sheetCtrl.getActiveSheetViewID());
            dr = Math.max(dr, vm.getPane(2) == null ? -1 : sheetCtrl.getRowEdge(2));
        }

        //find the last non-hidden row
        while (sheet.isRowHide(dr) && dr >= 0) {
            dr--;
        }

        // Hidden rows are stepped over upward so the last visible row is measured; if none
        // remains, 65535 is used.
        if (dr < 0) {
            dr = 65535;
        }
        String txt;

        if (sheet.isFormSheet()) {
            txt = getRowLabel(dr);
            txt = decorateLabel(sheet, dr, txt);
        } else {
            txt = getRowLabel(dr);
        }

        // Labels are one-based, so index 999 gives "1000" and a width of 4; the result is never
        // below 3.
        len = txt.length();
        return Math.max(len, 3);
    }

    /**
     * Get the ranges to unhide around the first selected range.
     *
     * @return The row ranges around the first selected range, each range inclusive.
     * Returns null if nothing is selected.
     */
    private Vector<BasicRange> getSelectedRanges() {
        // Only the first selected range is considered; an empty or missing selection gives null.
        Worksheet sheet = sheetCtrl.getActiveSheet();
        Vector<BasicRange> old = sheet.getSelectVector();
        if (old != null && old.size() > 0) {
            return getVisibleRowRanges(old.elementAt(0));
        }
        return null;
    }

    /**
     * Builds the ranges an unhide acts on: the range itself if any row in it is hidden, plus the
     * run of hidden rows directly above it and directly below it. Each added range spans whole
     * rows, columns 0 to 16383.
     */
    private Vector<BasicRange> getVisibleRowRanges(BasicRange current) {
        Vector<BasicRange> result = new Vector<BasicRange>();
        int startRow = current.getStartRow();
        int endRow = current.getEndRow();
        Worksheet sheet = sheetCtrl.getActiveSheet();
        int index;
        for (index = startRow; index <= endRow; index++) {
            if (sheet.isRowHide(index)) {
                result.add(new BasicRange(current));
                break;
            }
        }
        // The upward scan stops at the first visible row and adds the run between it and startRow.
        // If the run reaches row 0, rows 0 to startRow-1 are added. For example, start 10 with
        // rows 7 to 9 hidden and row 6 visible adds 7 to 9.
        for (index = startRow - 1; index >= 0; index--) {
            if (sheet.isRowHide(index)) {
                if (index == 0) {
                    result.add(new BasicRange(0, 0, startRow - 1, 16383));
                    break;
                }
            } else {
                if (index != startRow - 1) {
                    result.add(new BasicRange(index + 1, 0, startRow - 1, 16383));
                }
                break;
            }

        }
        // The downward scan works the same way up to row 65535; for example, end 20 with rows 21
        // and 22 hidden adds 21 to 22. If every row down to 65535 is hidden, the loop ends without
        // adding.
        for (index = endRow + 1; index <= 65535; ) {
            if (sheet.isRowHide(index)) {
                index++;
                continue;
            }
            if (index != endRow + 1) {
                result.add(new BasicRange(endRow + 1, 0, index - 1, 16383));
            }
            break;
        }
        return result;
    }

    /**
     * Update the font size so that the row label can fit the width of row header.
     */
    private void updateFontSize() {
        // Labels of up to three characters are not measured at all.
        if (rowLabelWidth <= 3) {
            //up to three characters always fit
            return;
        }
        // The font shrinks one size step at a time until the label width fits strictly inside
        // rowHeaderWidth; that width is rowLabelWidth digit widths, each at least 2 pixels,
        // rounded. With a 10-pixel digit the header is 47 wide, so a five-digit label needing 50
        // forces a smaller size. For EIOFont the size is divided by Units.scaleUnit before one is
        // subtracted.
        while (font.getSize() > 0) {
            float charwidth = EBeanUtil.charWidth('5', font);
            charwidth = Math.max(charwidth, 2);
            int reqwidth = (int) (rowLabelWidth * charwidth + 0.5);
            if (reqwidth < rowHeaderWidth) {
                break;
            }
            boolean isEio = font instanceof EIOFont;
            float size = font.getSize();
            if (isEio) {
                size /= Units.scaleUnit;
            }
            font = SheetUtils.getFont(font.getFamily(), font.getStyle(), size - 1);
        }
        // Metrics are built once, for the final font.
        fontMetrics = SheetUtils.getFontMetrics(font);
    }

    /**
     * Row height used for drawing; reflects a resize in progress.
     */
    private int getRowHeight(int row) {
        // During a drag, the target row shows tempRowHeight, rows after it up to the active row
        // show 0, and the active row shows resizeHeight while that is positive. Any other case
        // uses the stored height.
        if (resizing) {
            if (row == resizeTargetRow) {
                return tempRowHeight;
            }

            if (resizeTargetRow != -2 && row > resizeTargetRow && row <= activeRow) {
                return 0;
            }

            if ((row == activeRow) && (resizeHeight > 0)) {
                return resizeHeight;
            }
        }

        return sheetCtrl.getRowHeight(row);
    }

    /**
     * Update row header bounds.
     */
    private void updateRowHeaderWidth() {
        // The label length is measured first so that updateFontSize can compare it against the new
        // width.
        rowLabelWidth = getRowLabelWidth();
        // Width is 4.7 digit widths, with a digit at least 2 pixels, rounded; a 10-pixel digit
        // gives 47.
        rowHeaderWidth = (int) (Math.max(EBeanUtil.charWidth('5', font), 2) * 4.7f + 0.5);
    }

    /**
     * Get the pane region for the specified row.
     */
    private int getRegionForRow(int y) {
        // Region 2 is a y below the split, which moves down by tabBarMargin when bit 1 of the
        // freeze type is set; 0 is anything else, including when there is no split.
        int split_y = sheetCtrl.getSplitY();
        int split_type = sheetCtrl.getSheetViewModel().getSplitFreezeType();
        if ((split_type & 1) != 0) {
            split_y += SheetLayout.tabBarMargin;
        }
        return (split_y > 0) && (y > split_y) ? 2 : 0;
    }

    /**
     * Set the proper region.
     */
    private void setActiveRegion(int y) {
        int r;
        // The same split test, but based on getFrozenBoundary; the result becomes the view's
        // active region.
        r = getFrozenBoundary();
        r = y > r && r > 0 ? 2 : 0;
        sheetCtrl.setActiveRegionViewID(r);
    }

    /**
     * Finds at which row to resize row height (as opposed to select row).
     */
    private int findResizeRow(int region, int y, int row, int ytop) {
        // -1 (no row under the point) passes through unchanged.
        if (row == -1) {
            return row;
        }
        int h = sheetCtrl.getRowHeight(row),
                ybottom;
        // The second element of the scroll offsets at y is added to y before it is compared with
        // ytop.
        y += sheetCtrl.getScrollOffsetsAt(0, y)[1];
        //respond only if this row is 15+ pixels tall
        if (h <= 14) {
            // Rows 14 pixels or shorter never offer a resize, so a touch on them selects.
            return -1;
        }

        // A hovering pointer uses the wider hover band.
        int resizingHeightTemp = rowResizingHeight;
        if (hovering) {
            resizingHeightTemp = rowResizingHoverHeight;
        }

        // In the top band the edge belongs to the row above. If that row is hidden, it is returned
        // so it can be dragged open; within 2 pixels of the edge, the search continues to the
        // nearest visible row above, which may be -1.
        if (y >= ytop && y <= ytop + resizingHeightTemp) {
            //the y coord is in top region, so resize previous row if there is one visible
            //if previous row is hidden, select it for unhiding
            Worksheet sheet = sheetCtrl.getActiveSheet();
            if (sheet.isRowHide(row - 1)) {
                row--;
                if (y <= ytop + 2) {
                    while (row >= 0 && sheetCtrl.getActiveSheet().isRowHide(row)) {
                        row--;
                    }
                }
                return row;
            }
            // A row that starts at the top of its pane has no row above on screen, so no resize is
            // offered.
            if (ytop != (region == 0 ? rowHeaderBounds.y :
                    getFrozenBoundary())) {
                return row - 1;
            }
            return -1;
        } else {
            //the y coord is assumed bottom region.
            ybottom = ytop + h;
            // In the bottom band the row itself is resized. For example, ytop 100, height 40 and a
            // band of 10 accept y from 130 to 140.
            if (y <= ybottom && y >= ybottom - resizingHeightTemp) {
                return row;
            }
            return -1;
        }
    }

    /**
     * Get the (cached) label text of the given row.
     *
     * @param row
     * @return String
     */
    private String getRowLabel(int row) {
        // The cache is rebuilt if dispose cleared it.
        if (rowIndexCacheString == null) {
            rowIndexCacheString = new String[rowIndexCacheSize];
        }
        // Rows 256 apart share a slot, so the window must never span more than 256 rows; both
        // shifts below keep it at exactly that span.
        int index = row % rowIndexCacheSize;

        // A row above the window clears the slots of rows that fall off its low end, at most all
        // 256, and becomes the new top. For example, start 255 and row 300 clear rows 0 to 44 and
        // make the window 45 to 300.
        if (row > rowIndexCacheStart) {
            for (int i = 0;
                 i < row - rowIndexCacheStart && i < rowIndexCacheSize;
                 i++) {
                rowIndexCacheString[(rowIndexCacheStart - (rowIndexCacheSize - 1) + i) % rowIndexCacheSize] = null;
            }
            rowIndexCacheStart = row;
        } else if (row < rowIndexCacheStart - (rowIndexCacheSize - 1)) {
            // A row below the window clears slots from the top down and becomes the new bottom.
            // For example, window 45 to 300 and row 10 clear rows 300 down to 265 and make the
            // window 10 to 265.
            for (int i = 0;
                 i <= rowIndexCacheStart - (rowIndexCacheSize - 1) - row && i < rowIndexCacheSize;
                 i++) {
                rowIndexCacheString[(rowIndexCacheStart - i) % rowIndexCacheSize] = null;
            }
            rowIndexCacheStart = row + (rowIndexCacheSize - 1);
        }
        // An empty slot is filled with the one-based number, so row 0 gives "1".
        if (rowIndexCacheString[index] == null) {
            rowIndexCacheString[index] = String.valueOf(row + 1);
        }
        return rowIndexCacheString[index];
    }

    /**
     * Decorate a row label; returns it unchanged.
     */
    private String decorateLabel(Worksheet sheet, int row, String str) {
        return str;
    }

    /**
     * Get the current Y boundary of the freeze pane in screen
     * coordinates.
     */
    private int getFrozenBoundary() {
        // Starts from the split y; tabBarMargin is added only when a lower pane exists and the
        // freeze type is exactly 1 or 3.
        int b = sheetCtrl.getSplitY();
        emo.ss.model.state.SheetView vm = sheetCtrl.getSheetViewModel();
        if (vm.getPane(2) != null) {
            int type = vm.getSplitFreezeType();
            if (type == 1 || type == 3) {
                b += SheetLayout.tabBarMargin;
            }
        }
        return b;
    }

    /**
     * Determine if the specified row lies in the first selected range and that range spans whole rows.
     *
     * @param sheet The worksheet to test.
     * @param row   The row to test.
     * @return true if the row lies in the first selected range made of whole rows.
     */
    private boolean isRowFullySelected(Worksheet sheet, int row) {

        Vector<BasicRange> v = sheet.getSelectVector();
        if (v == null || v.size() == 0) {
            return false;
        }
        BasicRange r = v.get(0);

        int sr = r.getStartRow();
        int er = r.getEndRow();
        int sc = r.getStartColumn();
        int ec = r.getEndColumn();

        // Whole rows means columns 0 to 16383. A first range of rows 4 to 6 over those columns
        // makes rows 4, 5 and 6 true, and any other row false.
        return row >= sr && row <= er && sc == 0 && ec == 16383;
    }

    /**
     * Find the lowest start row of the selected whole-row ranges containing the given row.
     *
     * @param sheet The worksheet to test.
     * @param row   The row to test.
     * @return The start row, or -1 if the selection is not made of whole rows
     * or no selected range contains the row.
     */
    private int findSelectedRowStart(Worksheet sheet, int row) {
        Vector<BasicRange> v = sheet.getSelectVector();
        if (v == null || v.size() == 0) {
            return -1;
        }

        int ret = -1;
        // Any range that does not span whole rows makes the answer -1. Among ranges containing the
        // row, the smallest start wins: ranges 2-8 and 5-9 with row 6 give 2, in either order.
        for (int i = 0, s = v.size(); i < s; i++) {
            BasicRange r = v.get(i);
            if (r.getStartColumn() != 0 || r.getEndColumn() != 16383) {
                return -1;
            } else if (row >= r.getStartRow() && row <= r.getEndRow()) {
                if (ret >= r.getStartRow() || ret < 0) {
                    ret = r.getStartRow();
                }
            }
        }

        return ret;
    }

    /**
     * handle a touch down on the row header.
     */
    private boolean onTouchDown(MotionEvent e, int x, int y) {
        Worksheet sheet = sheetCtrl.getActiveSheet();

        //protected sheet: a row containing locked cells can't be selected
        if (sheet.isProtected() && (sheet.getProtectOption() & 1) == 0) {
            // On a protected sheet without bit 1 of the protect option, a row holding a locked
            // cell takes the press without selecting anything.
            int idx = sheetCtrl.getRowAt(getRegionForRow(y), y, true);
            if (EditRangeGuard.hasLockedCell(sheet, idx, 0, idx, 16383)) {
                return true;
            }
        }

        // selectRowAt sets activeRow, regionId and touchState, which everything below depends on.
        selectRowAt(x, y);
        SheetLayoutUtil.refreshNeeded = true;

        sheetCtrl.getSelectBorder().setActive(false);
        // On an empty sheet the active row is forced to 65535.
        if (sheetCtrl.getSheetSize(1) <= 0) {
            //sheet is empty
            activeRow = 65535;
        }

        //extend selection mode
        boolean inextend = MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2;
        // Extend flag 2, or inextend, adds a new line selection without resetting. A held Shift
        // key or extend flag 1, which is inaddextend, extends the current selection instead.
        boolean inaddextend = (e.getMetaState() & KeyEvent.META_SHIFT_ON) != 0//shift down
                || MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 1;

        // While canSelection holds, the press selects the line into the view's range selection and
        // returns, skipping the cell selection path; bit 0x200 of the range flag suppresses even
        // that.
        if (MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {

            if ((sheetCtrl.getRCRangeFlag() & 0x200) == 0) {
                View editor = sheetCtrl.getCellEditor() == null ? null : sheetCtrl.getCellEditor().getEditorView();
                // With a text editor open, the line selection runs inside the editor's compound
                // edit and is then reported as an undoable edit.
                if (editor instanceof SimpleTextView) {
                    SimpleTextView stv = (SimpleTextView)editor;
                    stv.initActiveCompoundEdit();

                    if (inaddextend) {
                        sheetCtrl.getSelectRange().extendLineSelection(activeRow, true);
                    } else {
                        SheetRangeSelection r = sheetCtrl.getSelectRange();
                        if (! inextend) {
                            r.reset();
                            r = sheetCtrl.getSelectRange();
                        }
                        r.selectLine(activeRow, true);
                    }

                    stv.fireUndoableEditUpdate(MenuLabels.typing2);
                } else {
                    if (inaddextend) {
                        sheetCtrl.getSelectRange().extendLineSelection(activeRow, true);
                    } else {
                        SheetRangeSelection r = sheetCtrl.getSelectRange();
                        if (! inextend) {
                            r.reset();
                            r = sheetCtrl.getSelectRange();
                        }
                        r.selectLine(activeRow, true);
                    }

                    // Without a text editor, the formula bar status is refreshed instead.
                    MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(1);
                }
            }
            return true;
        }

        // Chart and object edits end, and the cell editor must stop; if stopEditing returns false,
        // the press is consumed with no other effect.
        sheetCtrl.getMediatorComponent().stopChartEdit();
        sheetCtrl.getMediatorComponent().stopEdit();
        if (!sheetCtrl.stopEditing()) {
            // Return true since touch down did happen, but trigger
            // not to happen.
            return true;
        }

        // State 0: the press missed the rows.
        if (touchState == 0) {
            return true;
        }

        CellSelection cs = sheetCtrl.getSelectBorder();

        if (touchState == 2 || touchState == 3) {
            //user pressed down on resizing handle
            //hide current selection while resizing
            sheetCtrl.getSelectRange().setVisible(false);
            // Resize start: the press y, the row's top and its current height are remembered, and
            // -2 means no row to collapse into yet. The selection is hidden until onTouchUp shows
            // it again.
            downY = y;
            resizeStartY = sheetCtrl.computeRowOffset(regionId, activeRow, true) - 1;
            resizeHeight = sheetCtrl.getRowHeight(activeRow);
            resizeTargetRow = -2;//normal way of drag to change row height
        }

        //handle row or cell selection touch down (not fill handle resize)
        if (touchState == 1 || touchState == 4) {
            // While an object is edited, or an embedded chart table has an active chart, only
            // state 1 ends that edit and goes on; state 4 is consumed.
            boolean editing = sheetCtrl.getMediator().getView().isSelected();
            if (sheetCtrl.isInChartEmbedTable() && ChartCommage.getActiveVChart() != null){
                editing = true;
            }
            if (editing) {
                if (touchState != 1) {
                    return true;
                }
                sheetCtrl.getMediator().stopEditingView();
            }

            // The key-scrolling flag is set to the editing flag for the selection calls and
            // restored afterwards.
            boolean keyscrolling = MainApp.getInstance().getMainControl().getSsMainControl().isKeyScrolling();
            MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(editing);

            // Extend mode selects the row, add-extend extends to it, and a plain press clears the
            // selection and selects the region under the finger.
            if (inextend) { //extend selection
                sheetCtrl.setGainFocus(!editing);
                cs.selectRowOrColumn(activeRow, 0, true);
            } else if (inaddextend) {
                sheetCtrl.setGainFocus(!editing);
                cs.extendSelection(activeRow, 0, true);
            } else {
                // The row menu then opens at the first selected range, except in embedded chart
                // tables or while a range is being picked.
                sheetCtrl.setGainFocus(!editing);
                cs.clearSelection();
                setActiveRegion(y);
                cs.selectRowOrColumn(activeRow, 0, true);
                if (!sheetCtrl.isInChartEmbedTable()
                        && !MainApp.getInstance().getMainControl().isInSelectRange()) {
                    showCopyPasteDialog(x, y, cs.getSelectedRanges()[0], sheetCtrl);
                }
            }

            MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(keyscrolling);

        }

        return true;
    }

    /**
     * Handle touch up.
     */
    private boolean onTouchUp(MotionEvent e) {
        // States 1 and 4 refresh the cell selection border.
        SheetLayoutUtil.refreshNeeded = false;
        if (touchState == 1) {
            sheetCtrl.getSelectBorder().refreshSelection();
        }

        if (touchState == 4) {
            sheetCtrl.getSelectBorder().refreshSelection();
        }

        // Now we might be resizing a row or cell.
        if (touchState == 2 || touchState == 3) {
            // Shows the selection that onTouchDown hid when the resize began.
            sheetCtrl.getSelectRange().setVisible(true);
        }

        if (touchState == 2 || touchState == 3) {
            // Commits only if updateResize actually ran, so a tap on the handle changes nothing.
            if (resizing) {
                // The model's reset flag is off during the edits and restored in finally, even if
                // an edit throws.
                boolean flag = model.getResetFlag();
                model.resetFlag(false);

                try {
                    ECompoundEdit ce = new ECompoundEdit();
                    Worksheet sheet = sheetCtrl.getActiveSheet();

                    // If activeRow lies in a whole-row selection, every selected range gets the
                    // same change: hidden for a height of 0 or less, otherwise unhidden and set to
                    // resizeHeight.
                    if (findSelectedRowStart(sheet, activeRow) >= 0) {
                        Vector<BasicRange> v = model.getSelectVector();

                        UndoEdit2 ue;
                        if (resizeHeight <= 0) {
                            ue = model.setRowHide1(v, true, true);
                        } else {
                            ce.addEdit(model.setRowHide1(v, false, true));
                            ue = model.setRowHeight(v, resizeHeight, true);
                        }
                        ce.addEdit(ue);
                    } else {
                        // Otherwise only the dragged rows change. A collapse hides
                        // resizeTargetRow+1 to activeRow and gives the target row tempRowHeight,
                        // so target 7 with active row 9 hides 8 and 9. A positive height unhides
                        // the active row if needed and sets it.
                        UndoEdit2 ue;
                        Vector<BasicRange> v = new Vector<BasicRange>();
                        if (resizeHeight <= 0) {
                            v.add(new BasicRange(resizeTargetRow + 1, 0, activeRow, 16383));
                            ce.addEdit(model.setRowHide1(v, true, true));
                            if (resizeTargetRow >= 0) {
                                v.clear();
                                v.add(new BasicRange(resizeTargetRow, 0, resizeTargetRow, 16383));
                                ue = model.setRowHeight(v, tempRowHeight, true);
                                ce.addEdit(ue);
                            }
                        } else {
                            v.add(new BasicRange(activeRow, 0, activeRow, 16383));
                            if (sheet.isRowHide(activeRow)) {
                                ce.addEdit(model.setRowHide1(v, false, true));
                            }
                            ue = model.setRowHeight(v, resizeHeight, true);
                            ce.addEdit(ue);
                        }
                    }

                    // All edits are recorded as one undo step.
                    ce.end();
                    UndoHelper.recordEdit(ce, model, "设置行高");
                    resizing = false;
                    resizeTargetRow = -2;
                } finally {
                    model.resetFlag(flag);
                }
            }
        }
        return true;
    }

    /**
     * Draw all intersected row headers.
     */
    public void drawRowHeaders(GraphicsContext c, Rectangle r, int yoffset) {
        int x = rowHeaderBounds.x;
        int y = rowHeaderBounds.y;
        int w = rowHeaderBounds.width;
        int h = rowHeaderBounds.height;

        //don't draw row header if clip doesn't include it!
        if (!SheetUtils.intersects(r.x, r.y,
                r.width, r.height, x, y,
                w, h)) {
            return;
        }

        // Pane 0 is the main pane and pane 2 the lower frozen or split pane; a null pane 2 means a
        // single pane.
        emo.ss.model.state.SheetView vm = sheetCtrl.getSheetViewModel();
        SelectionState ps0 = (SelectionState) vm.getPane(0);
        SelectionState ps1 = (SelectionState) vm.getPane(2);
        int ty;

        //not frozen
        if (ps1 == null) {
            // Single pane: frozenRow is cleared and one range is drawn. The clip band is the
            // overlap of the pane and the dirty rectangle, with its bottom moved by the vertical
            // offset.
            frozenRow = -1;
            Rectangle pbounds = sheetCtrl.getPaneBounds(0);
            //this assures that only needed rows of the range are rendered from y to y+height
            int clip_y, clip_h;
            clip_y = Math.max(pbounds.y, r.y);
            clip_h = Math.min(pbounds.y + pbounds.height, r.y + r.height) + sheetCtrl.getOffsetY();

            drawRowRange(c, ps0, x, rowHeaderBounds.y,
                    rowHeaderBounds.width, rowHeaderBounds.height, r,
                    clip_y, clip_h, false, yoffset);
            return;
        }

        //frozen
        boolean hpanes = false;
        // The lower pane starts below the split, plus tabBarMargin when bit 1 of the freeze type
        // is set.
        int type = vm.getSplitFreezeType();
        int emptyRowHeight = (type & 1) != 0 ? SheetLayout.tabBarMargin : 0;

        int sty = sheetCtrl.getSplitY();
        // With bit 4 set, the row just above the split is the frozen row that gets the black
        // border.
        if ((type & 4) != 0) {
            frozenRow = sheetCtrl.getRowAt(0, sty - 1, true);
        } else {
            frozenRow = -1;
        }

        int frozenTop = sty + emptyRowHeight;

        Rectangle pbounds = sheetCtrl.getPaneBounds(2);
        int clip_y, clip_h;
        clip_y = Math.max(pbounds.y, r.y);
        clip_h = Math.min(pbounds.y + pbounds.height, r.y + r.height);
        clip_h += sheetCtrl.getOffsetY();
        // No split position: a single range is drawn from pane 2's state, starting at the strip
        // top.
        if (sty <= 0) {
            hpanes = false;
            ty = rowHeaderBounds.y;
            h = ty + rowHeaderBounds.height;
        } else {
            // Split: the lower pane is drawn from frozenTop to the strip bottom. Then pane 0 is
            // drawn from the strip top to the split, with yoffset 0 and corner true so that it
            // moves by the split offset.
            hpanes = true;
            drawRowRange(c, ps1, x, frozenTop, rowHeaderBounds.width, rowHeaderBounds.y + rowHeaderBounds.height - frozenTop, r, clip_y, clip_h, false, yoffset);
            pbounds = sheetCtrl.getPaneBounds(0);
            clip_y = Math.max(pbounds.y, r.y);
            clip_h = Math.min(pbounds.y + pbounds.height, r.y + r.height);
            ty = rowHeaderBounds.y;
            yoffset = 0;
            h = sty - ty;
            ps1 = ps0;
        }
        drawRowRange(c, ps1, x, ty, w, h, r, clip_y, clip_h, hpanes, yoffset);
    }

    /**
     * Draw the row headers of one pane.
     *
     * @param c     GraphicsContext
     * @param ps    SelectionState
     * @param x     int
     * @param y     int
     * @param w     int
     * @param h     int
     * @param r     Rectangle
     * @param ty  int
     * @param by  int
     * @param corner  boolean
     * @param yoffset int
     */
    private void drawRowRange(GraphicsContext c, SelectionState ps,
                              int x, int y, int w, int h, Rectangle r,
                              int ty, int by, boolean corner, int yoffset) {
        //clip top/bottom to xform rect
        if (ps == null || !SheetUtils.intersects(
                r.x, ty, r.width, by - ty,
                x, y, w, h)) {
            return;
        }

        // Nothing is drawn without pane state or an overlap. The canvas is shifted up by the
        // offset and clipped to the area grown by the same amount, so rows are placed in sheet
        // coordinates; restoreCanvas undoes both.
        c.saveCanvas();

        int off = corner ? sheetCtrl.getSplitOffsetY() : sheetCtrl.getOffsetY();
        h += off;

        c.translate(0, -off);
        c.clipRect(x, y, w, h);

        Rectangle _r = c.getClipBounds();

        // Rows start at the pane's first row, with y moved up by yoffset.
        drawRowsInRange(c, ps.getStartRow(), x, y - yoffset, w, _r, ty, by);

        c.restoreCanvas();
    }

    /**
     * @param c      GraphicsContext
     * @param startY first row index of the pane
     * @param x      int
     * @param y      int
     * @param w      int
     * @param r      Rectangle
     * @param minY   top of the range to draw
     * @param maxY   bottom of the range to draw
     */
    private void drawRowsInRange(GraphicsContext c, int startY, int x, int y, int w, Rectangle r, int minY, int maxY) {
        int drawRow = startY;
        Worksheet sheet = sheetCtrl.getActiveSheet();

        // Row heights come from getRowHeight, so a drag in progress shows in the drawing.
        int rowHeight = getRowHeight(drawRow);
        int nextRow;
        int dy;
        int lastY;

        //Walk forward to clip top
        while (true) {
            // The first walk skips rows whose bottom is above minY, advancing with getViewNextRow;
            // dy ends as the top of the first row to draw.
            dy = y + rowHeight;
            if (dy >= minY || drawRow >= 65535) {
                dy = y;
                break;
            }
            nextRow = sheet.getViewNextRow(drawRow);
            if (nextRow < 0) {
                break;
            }
            if (nextRow > ++drawRow) {
                drawRow = nextRow - 1;
            }
            rowHeight = getRowHeight(drawRow);
            y = dy;
        }

        //walk from top to bottom
        while (true) {
            // The second walk draws rows until the next bottom would reach maxY or row 65535. Rows
            // of height 0, hidden or collapsed by a drag, add nothing to the position.
            lastY = dy + rowHeight;
            if (lastY >= maxY || drawRow >= 65535) {
                lastY = dy;
                break;
            }
            if (rowHeight > 0) {
                drawRowHeader(c, sheet, x, dy, w, rowHeight, drawRow, r, false);
            }
            nextRow = sheet.getViewNextRow(drawRow);
            if (nextRow < 0) {
                break;
            }
            if (nextRow > ++drawRow) {
                drawRow = nextRow - 1;
            }
            rowHeight = getRowHeight(drawRow);
            dy = lastY;
        }

        // The last row is drawn with final_row true, so drawRowHeader checks the label width once
        // per paint.
        if (rowHeight > 0) {
            drawRowHeader(c, sheet, x, lastY, w, rowHeight, drawRow, r, true);
            lastY += rowHeight;
        }

        //reached the bottom
        if (resizing && drawRow == 65535) {
            // When a drag reaches row 65535, the space below it down to maxY is filled with the
            // frame colour.
            c.setColor(Theme.frameColor);
            c.fillRect(x, lastY, w, maxY - lastY);
        }
    }

    /** An inactive header (a chart sheet is shown) takes no touches. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** The header follows the newly shown sheet's book and measures itself again. */
    public void setSheet(Worksheet sheet) {
        // Only the book changes; sheetCtrl stays the same view.
        this.model = sheet.getBook();
        refreshZoom();
    }

    /**
     * Handle a touch or hover event on the row header.
     */
    public boolean onTouch(MotionEvent e, int x, int y) {
        if (!active) {
            return false;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On an editable sheet, an event arriving while touchState is 2 is declined with
                // false, for down, move and up alike.
                if (!sheetCtrl.isReadOnly() && touchState == 2) {
                    return false;
                }

                // onTouchDown runs selectRowAt itself, so touchState is current from here on.
                boolean ret = onTouchDown(e, x, y);

                // A press that starts a resize by touch, not hover, repaints the header at the
                // point.
                if (touchState == 2 && !hovering) {
                    sheetCtrl.invalidateRowHeader(x, y);
                }
                return ret;
            case MotionEvent.ACTION_MOVE:
                if (!sheetCtrl.isReadOnly() && touchState == 2) {
                    return false;
                }

                ret = updateResize(y);


                // With a collapsed row, the handle follows the bottom of the target row, or row 0
                // when there is none, rather than the finger. It moves only for touch input.
                if (touchState == 2) {
                    if (resizeHeight <= 0) {
                        int row = (resizeTargetRow >= 0) ? resizeTargetRow : 0;
                        y = sheetCtrl.computeRowOffset(regionId, row, true)  + getRowHeight(row) - sheetCtrl.getOffsetY();
                    }

                    if (!hovering) {
                        sheetCtrl.moveHandleTo(y);
                    }
                }

                return ret;
            // Up and cancel commit through onTouchUp, clear the handle and end hovering.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!sheetCtrl.isReadOnly() && touchState == 2) {
                    return false;
                }
                boolean result = onTouchUp(e);
                sheetCtrl.clearHandle();
                hovering = false;
                return result;
            case MotionEvent.ACTION_HOVER_MOVE:
                // Hovering classifies the point with the wider band and sets pointer icon 9 over a
                // resize edge, 7 elsewhere.
                hovering = true;
                selectRowAt(x, y);
                if (touchState == 2) {
                    PointerIconUtil.setMouseIcon(sheetCtrl, 9);
                } else {
                    PointerIconUtil.setMouseIcon(sheetCtrl, 7);
                }
                return true;
            default:
        }
        return false;
    }

    /**
     * Set the bounds of the row headers.
     */
    public void setBounds(int x, int y, int w, int h) {
        // The fields are updated in place, so the Rectangle returned by getBounds reflects later
        // calls.
        rowHeaderBounds.x = x;
        rowHeaderBounds.y = y;
        rowHeaderBounds.width = w;
        rowHeaderBounds.height = h;
    }

    /**
     * Set whether the selection state of rows is drawn in the row header.
     */
    public void setMultiSelect(boolean m) {
        // Unless this is true, getRowSelectionState returns 0 and no row shows a selection.
        multiSelect = m;
    }

    /**
     * Show the paste dialog at the specified location, for selection in sheet.
     */
    public void showCopyPasteDialog(int x, int y, BasicRange selection, SheetView sheet) {
        // The dialog is made once and emptied on reuse.
        if (copyPasteDialog == null) {
            copyPasteDialog = CopyPasteDialogVivo.getCreateInstance(MainTool.getContext());
        } else {
            copyPasteDialog.removeAll();
        }
        // A boolean extra of the activity's launch intent, false by default, goes to the dialog
        // with the selection and the unhide ranges from getSelectedRanges.
        boolean recycled = MainApp.getInstance().getActivity().getIntent().getBooleanExtra("VIVO_RECYCLED", false);

        copyPasteDialog.initDatasRow(recycled, selection,

                getSelectedRanges(),

                sheet);
        // This controller handles clicks from both item lists.
        copyPasteDialog.setOnItemClicksListener(this);
        copyPasteDialog.setOnItemClicksListener2(this);
        showDialogAtRange(selection);
    }

    /**
     * Show the copy/paste dialog above or below the given range.
     *
     * @param range the range the dialog belongs to
     */
    private void showDialogAtRange(BasicRange range) {
        Rect globleRect = sheetCtrl.getGlobleRect();
        Rect baseRect = new Rect();

        // Screen rectangle of the range: sheet offsets, minus the scroll offsets, plus the view's
        // global position.
        baseRect.left = sheetCtrl.getColumnOffset(range.getStartColumn())    //真实的x坐标
                - sheetCtrl.getOffsetX() + globleRect.left;
        baseRect.top = sheetCtrl.getRowOffset(range.getStartRow())
                - sheetCtrl.getOffsetY() + globleRect.top;
        baseRect.right = baseRect.left + sheetCtrl.getColumnsWidthSum(range.getStartColumn(), range.getEndColumn());
        baseRect.bottom = baseRect.top + sheetCtrl.getScaledRowHeight(range.getStartRow(), range.getEndRow());

        int dialogHeight = copyPasteDialog.getDialogHeight();
        // Gap of 7 dp between range and dialog, 14 pixels at density 2.
        int dp10Value = Utils.dip2px(sheetCtrl.getContext(), 7);

        int y;
        // For a range no taller than its first row, the dialog goes below that row, or above it
        // when more than the dialog height fits between the view top and the row, gap included.
        if (baseRect.bottom - baseRect.top <= sheetCtrl.getRowHeight(range.getStartRow())) {
            y = baseRect.top + sheetCtrl.getRowHeight(range.getStartRow()) + 0 + dp10Value;
            if (baseRect.top - globleRect.top - dp10Value > dialogHeight) {
                y = baseRect.top - dialogHeight + 0 - dp10Value;
            }
        } else {
            // For taller ranges the dialog first sits just above the range bottom, inside the
            // range. It moves below the range if the screen height less 36.7 dp leaves room, or
            // else above the range if the top has room.
            y = baseRect.bottom - dialogHeight + 0 - dp10Value;
            int topSpace = baseRect.top - globleRect.top - dp10Value;
            int ifHeight = AndroidScreenUtil.getScreenHeightWidth(sheetCtrl.getContext())[0] -
                    Utils.dip2px(sheetCtrl.getContext(), 36.7f);
            if (ifHeight - baseRect.bottom - dp10Value >= dialogHeight) {
                y = baseRect.bottom + 0 + dp10Value;
            } else if (topSpace >= dialogHeight) {
                y = baseRect.top - dialogHeight + 0 - dp10Value;
            }
        }
        // The dialog's horizontal position is the row header width.
        copyPasteDialog.showDialogOnSS(sheetCtrl, sheetCtrl.getRowHeaderWidth(), y);
    }

    /**
     * Return the selection state of the row.  0 = not selected, 1 = partially selected,
     * 2 = whole row selected, 3 = whole sheet selected.
     */
    private byte getRowSelectionState(int row) {

        // While a formula is picking cells on a sheet other than the one being edited, no row
        // shows a selection.
        if (MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect() && sheetCtrl.getEditingSheet() != null && sheetCtrl.getActiveSheet().getID() != sheetCtrl.getEditingSheet().getID()) {
            return 0;
        }

        CellSelection cs = sheetCtrl.getSelectBorder();

        // If the low two bits of the selection flags are both clear, no selection is shown.
        if ((cs.getSelectFlags() & 3) == 0) {
            return 0;
        }

        Vector<BasicRange> v = sheetCtrl.getSelectVector();

        // A range covering the whole sheet returns 3, and one spanning whole rows returns 2, on
        // the first such range containing the row. Partial ranges give 1 only if no later range
        // returns first, so A5:C5 followed by all of row 5 gives 2.
        if (multiSelect && v != null) {
            byte state = 0;
            for (int i = 0, s = v.size(); i < s; i++) {
                BasicRange r = v.get(i);
                if (row >= r.getStartRow() && row <= r.getEndRow()) {
                    if (r.getStartRow() == 0 && r.getEndRow() == 65535 && r.getStartColumn() == 0 && r.getEndColumn() == 16383) {
                        return 3;
                    }
                    if (r.getStartColumn() == 0 && r.getEndColumn() == 16383) {
                        return 2;
                    }
                    state = 1;
                }
            }
            return state;
        }

        return 0;

    }

    /**
     * Get current touch state.
     */
    public int getTouchState() {
        return touchState;
    }

    /**
     * Get x,y bounds of the row headers.
     */
    public Rectangle getBounds() {
        return rowHeaderBounds;
    }

    /**
     * Select the row at the specified location.
     * Do not use this to set the active cell.
     */
    public void selectRowAt(int x, int y) {

        // Points outside the header do nothing, unless bit 0x100 of the range flag makes every
        // point count.
        if (!inRowHeader(x, y)) {
            return;
        }

        // Region first, because getRowAt needs it to find the row under y.
        regionId = getRegionForRow(y);

        activeRow = sheetCtrl.getRowAt(regionId, y, true);

        // is y past the end of the rows?
        int yoffset = getScrollOffsetY(y);
        // Past the end of the rows: beyond the resize band, nothing; within it, the press resizes
        // row 65535 below.
        boolean top = (y >= yoffset);
        if (top) {
            // too far past the end: nothing to do
            if (y > yoffset + rowResizingHeight) {

                // State 0 past the band.
                setTouchState(0);
                return;
            }
        }

        GraphicsMediator mcomp = sheetCtrl.getMediator();

        // While picking a range, editing a cell or in an object edit mode, no resize is offered:
        // state 1 on a row, 0 past the end.
        if (MainApp.getInstance().getMainControl().getSsMainControl().canSelection()
                || sheetCtrl.isEditing()
                || mcomp.getView().getEditMode() != 0) {
            if (top) {
                setTouchState(0);
            } else {
                setTouchState(1);
            }
            return;
        }

        Worksheet sheet = sheetCtrl.getActiveSheet();
        int ytop = sheetCtrl.computeRowOffset(regionId, activeRow, true);

        // Resize candidate: 65535 past the end, -1 on a protected sheet without bit 0x10 of the
        // protect option, otherwise findResizeRow.
        int activeRow2 = top ? 65535 : //index not used in the case of top.
                sheet.isProtected() &&
                        (sheet.getProtectOption() & 0x10) == 0 ?
                        -1 :
                        findResizeRow(regionId, y, activeRow, ytop);

        //resize row
        if (activeRow2 >= 0) {
            activeRow = activeRow2;

            // A hidden candidate more than 2 pixels from the top edge gives state 3; within it,
            // state 2. A visible candidate gives state 2 only when hovering or when it lies in a
            // whole-row first selection, otherwise state 1.
            if (sheet.isRowHide(activeRow)) {
                if (y < ytop || y > ytop + 2) {
                    setTouchState(3);
                    return;
                }

            } else if (!isRowFullySelected(sheet, activeRow) && !hovering) {
                setTouchState(1);
                return;
            }

            setTouchState(2);
            return;

        }

        setTouchState(1);
    }

    /**
     * Whether the point lies in the row header.
     */
    public boolean inRowHeader(int x, int y) {
        if ((sheetCtrl.getRCRangeFlag() & 0x100) != 0) {
            return true;
        } else {
            // Bounds are half-open, so x equal to x plus width is outside.
            return x >= rowHeaderBounds.x &&
                    y >= rowHeaderBounds.y &&
                    x < rowHeaderBounds.x + rowHeaderBounds.width &&
                    y < rowHeaderBounds.y + rowHeaderBounds.height;
        }
    }

    /**
     * Paste into the selected cells.
     */
    public void pasteRows() {

        //明确画布选择状态
        ClipboardHelper.markPictureSelected();
        // getPrimaryClip calls back once the clipboard is read. The paste then runs on a new
        // thread behind a progress dialog, which is dismissed on the view's thread through post.
        ClipboardHelper.getPrimaryClip(new ClipboardHelper.ClipCallback() {
            @Override
            public void onComplete() {
                ProgressDialogUtil.Instance().showDialog(sheetCtrl.getContext(), "");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CopyHelper2.paste(sheetCtrl);
                        sheetCtrl.post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtil.Instance().dismissDlg();
                            }
                        });
                        sheetCtrl.invalidateView();
                    }
                }).start();
                // Cleared on the callback thread right after the worker starts, not when the paste
                // ends.
                ClipboardHelper.pictureSelected = false;
            }
        });
    }

    /**
     * Cut the selected cells.
     */
    public void cutSelection() {
        // Same worker and progress pattern as the paste, without the clipboard read.
        ProgressDialogUtil.Instance().showDialog(sheetCtrl.getContext(), "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                CopyHelper2.cut(sheetCtrl);
                sheetCtrl.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.Instance().dismissDlg();
                    }
                });
            }
        }).start();
    }


    /**
     * Copy the selected cells.
     */
    public void copySelection() {
        ProgressDialogUtil.Instance().showDialog(sheetCtrl.getContext(), "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A successful copy shows the copied message through application action 746 on the
                // UI thread; the progress dialog is dismissed either way.
                if (CopyHelper2.copy(sheetCtrl.getModel(), sheetCtrl.getActiveSheet(),
                        sheetCtrl.getActiveSheet().getSelectVector(), 1)) {
                    MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            YozoApplication.getInstance().performActionFromApplication(746, sheetCtrl.getContext().getString(R.string.yozo_txt_text_copied));
                        }
                    });
                }
                sheetCtrl.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.Instance().dismissDlg();
                    }
                });
            }
        }).start();

    }


    /**
     * Hide the selected rows.
     */
    public void hideSelectedRows() {
        Worksheet sheet = sheetCtrl.getActiveSheet();
        Vector<BasicRange> v = sheet.getSelectVector();
        // Passes the whole selection vector to setRowHide, partial ranges included.
        model.setRowHide(v, true);
    }

    /**
     * Unhide the selected rows.
     */
    public void unhideSelectedRows() {
        // Unhides the ranges from getVisibleRowRanges around the first selected range; with no
        // selection nothing happens.
        Vector<BasicRange> v = getSelectedRanges();
        if (v != null && v.size() > 0) {
            model.setRowHide(v, false);
        }
    }

    /**
     * Reset zoom information of the row header controller.
     */
    public void refreshZoom() {
        this.zoom = sheetCtrl.getZoom();
        // The default sheet font is the base; a zoom other than 1 scales it by the smaller of zoom
        // and maxScale.
        Font f = font = FontDefaults.sheetFont ;
        if (this.zoom != 1) {
            // The header font follows the zoom, but never grows beyond maxScale (1.5 times
            // Units.PIXELS_PER_POINT). Zooms below 1 shrink it freely.
            f = SheetUtils.scaleFont(f, Math.min(this.zoom, maxScale));
        }
        font = f;
        fontMetrics = SheetUtils.getFontMetrics(font);

        // Recomputed on each zoom change; see splitLimit.
        splitLimit = (int) ((588f * zoom) + 0.5);

        // Width comes first, from the zoomed font, and then the font shrinks to fit it; the width
        // is not recomputed after shrinking.
        updateRowHeaderWidth();
        updateFontSize();
    }

    /**
     * Clear selected cells.
     */
    public void clearSelectedCells() {
        // Clears the values of the model's current range and repaints the whole view.
        sheetCtrl.getModel().clearRangeValue();
        sheetCtrl.invalidateView();
    }

    /**
     * Adapt the selected row height.
     */
    public void adaptRowHeight() {
        Worksheet sheet = sheetCtrl.getActiveSheet();

        Vector<BasicRange> v;
        // A whole-row selection containing activeRow fits every selected range; otherwise only
        // activeRow is fitted.
        if (findSelectedRowStart(sheet, activeRow) >= 0) {
            v = sheet.getSelectVector();
        } else {
            v = new Vector<BasicRange>();
            v.add(new BasicRange(activeRow, 0, activeRow, 16383));
        }
        model.configRow(v);
        sheetCtrl.invalidate();
    }

    /**
     * Dispose the controller.
     */
    @Override
    public void dispose() {
        // References are dropped so the view, book and font can be released; only getRowLabel
        // rebuilds what it needs.
        sheetCtrl = null;
        model = null;

        font = null;
        fontMetrics = null;
        rowHeaderBounds = null;
        if (rowIndexCacheString != null) {
            for (int i = 0; i < rowIndexCacheString.length; i++) {
                rowIndexCacheString[i] = null;
            }
            rowIndexCacheString = null;
        }
    }

    /**
     * Return the current width in pixels of the row header.
     */
    public int getCurrentRowHeaderWidth() {
        return getRowHeaderWidthAt(sheetCtrl.getZoom());
    }

    /**
     * Return the width in pixels of the row header for the specified zoom factor.
     */
    public int getRowHeaderWidthAt(float zoom) {
        // Missing metrics or a different zoom trigger refreshZoom, which reads the view's zoom
        // rather than the argument.
        if (fontMetrics == null || zoom != this.zoom) {
            refreshZoom();
        }
        return rowHeaderWidth;
    }

    /**
     * An instance initializer, so it runs before the constructor body and is ready when the
     * constructor calls refreshZoom.
     */
    private final float maxScale = Units.PIXELS_PER_POINT * 1.5f;


    /**
     * Returns the touch band, not the hover band.
     */
    public int getRowResizingHeight() {
        return rowResizingHeight;
    }

    @Override
    public void onClick(View v) {


        // Each button branch repeats the matching menu command; whichever view was clicked, the
        // dialog closes afterwards.
        if (v == cutButton) {
            ProgressDialogUtil.Instance().showDialog(sheetCtrl.getContext(), "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CopyHelper2.cut(sheetCtrl);
                    sheetCtrl.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtil.Instance().dismissDlg();
                        }
                    });
                }
            }).start();

        } else if (v == copyButton) {
            ProgressDialogUtil.Instance().showDialog(sheetCtrl.getContext(), "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (CopyHelper2.copy(sheetCtrl.getModel(), sheetCtrl.getActiveSheet(),
                            sheetCtrl.getActiveSheet().getSelectVector(), 1)) {
                        MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                YozoApplication.getInstance().performActionFromApplication(746, sheetCtrl.getContext().getString(R.string.yozo_txt_text_copied));
                            }
                        });
                    }
                    sheetCtrl.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtil.Instance().dismissDlg();
                        }
                    });
                }
            }).start();
        } else if (v == pasteButton) {
            ProgressDialogUtil.Instance().showDialog(sheetCtrl.getContext(), "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CopyHelper2.paste(sheetCtrl);
                    sheetCtrl.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtil.Instance().dismissDlg();
                        }
                    });
                    sheetCtrl.invalidateView();
                }
            }).start();

        } else if (v == deleteButton) {
            // Delete and insert act on the model's current selection.
            model.deleteRange(false, true);


        } else if (v == insertButton) {
            model.insertRows(false, true);

        } else if (v == adaptiveButton) {
            Worksheet sheet = sheetCtrl.getActiveSheet();
            Vector<BasicRange> sv;
            if (findSelectedRowStart(sheet, activeRow) >= 0) {
                sv = sheet.getSelectVector();
            } else {
                sv = new Vector<BasicRange>();
                sv.add(new BasicRange(activeRow, 0, activeRow, 16383));
            }

            model.configRow(sv);
            sheetCtrl.invalidate();

        } else if (v == clearButton) {
            sheetCtrl.getModel().clearRangeValue();
            sheetCtrl.invalidateView();

        } else if (v == hideButton) {
            Worksheet sheet = sheetCtrl.getActiveSheet();
            Vector<BasicRange> v1 = sheet.getSelectVector();
            model.setRowHide(v1, true);
        } else if (v == unhideButton) {
            Vector<BasicRange> v2 = getSelectedRanges();
            if (v2 != null && v2.size() > 0) {
                model.setRowHide(v2, false);
            }
        } else if (v == editButton) {
            YozoApplication.getInstance().performActionFromApplication(729, null);
        } else if (v == selectButton) {

            sheetCtrl.getSelectBorder().setActive(true);

            sheetCtrl.invalidateView();
        }

        closeCopyPasteDialog();
    }

    /**
     * Handle a click on an item of the copy/paste dialog.
     *
     * @param title    the item title
     * @param position the item position
     * @param v        the clicked view
     */
    @Override
    public void onItemclick(String title, int position, View v) {
        // Items are matched by their visible title against strings from the clicked view's
        // context, so a title must equal its resource exactly; an unknown title only closes the
        // dialog.
        if (title.equals(v.getContext().getString(R.string.a0000_edit))) {
            YozoApplication.getInstance().performActionFromApplication(729, null);
        } else if (title.equals(v.getContext().getString(R.string.a0000_cut))) {
            cutSelection();
        } else if (title.equals(v.getContext().getString(R.string.a0000_copy))) {
            copySelection();
        } else if (title.equals(v.getContext().getString(R.string.a0000_paste))) {
            pasteRows();
        } else if (title.equals(v.getContext().getString(R.string.a0000_adaptive_row))) {
            adaptRowHeight();
        } else if (title.equals(v.getContext().getString(R.string.a0000_ROWINSERT))) {
            model.insertRows(false, true);
        } else if (title.equals(v.getContext().getString(R.string.a0000_clear))) {
            clearSelectedCells();
        } else if (title.equals(v.getContext().getString(R.string.a0000_pop_hide))) {
            hideSelectedRows();
        } else if (title.equals(v.getContext().getString(R.string.a0000_pop_unhide))) {
            unhideSelectedRows();

        } else if (title.equals(v.getContext().getString(R.string.yozo_ui_ss_freeze_first_row))) {

            // Freeze items go to application action events 363 and 364, with the flags shown.
            MainApp.getInstance().actionEvent(364, true);
        } else if (title.equals(v.getContext().getString(R.string.yozo_ui_ss_unfreeze))) {

            MainApp.getInstance().actionEvent(363, false);
        } else if (title.equals(v.getContext().getString(R.string.yozo_ui_ss_freeze))) {

            MainApp.getInstance().actionEvent(363, true);
        } else if (title.equals(v.getContext().getString(R.string.DELETE_ROW))) {
            model.deleteRange(false, true);

        }
        // The shared dialog instance is closed after every item.
        CopyPasteDialogVivo.closeCopyPasteInstance();
    }


    /**
     * Handle a click on an item of the second list of the copy/paste dialog.
     *
     * @param title    the item title
     * @param position the item position
     * @param v        the clicked view
     */
    @Override
    public void onItemclick2(String title, int position, View v) {
        if (title.equals(v.getContext().getString(R.string.a0000_clear))) {
            clearSelectedCells();
        } else if (title.equals(v.getContext().getString(R.string.DELETE_ROW))) {
            model.deleteRange(false, true);

        } else if (title.equals(v.getContext().getString(R.string.a0000_hide))) {
            // This list matches its hide item against a0000_hide, while the first list uses
            // a0000_pop_hide.
            hideSelectedRows();
        } else if (title.equals(v.getContext().getString(R.string.a0000_pop_unhide))) {
            unhideSelectedRows();
        } else if (title.equals(v.getContext().getString(R.string.yozo_ui_ss_freeze))) {

            MainApp.getInstance().actionEvent(363, true);
        } else if (title.equals(v.getContext().getString(R.string.yozo_ui_ss_unfreeze))) {

            MainApp.getInstance().actionEvent(363, false);
        } else if (title.equals(v.getContext().getString(R.string.yozo_ui_ss_freeze_first_row))) {

            MainApp.getInstance().actionEvent(364, true);
        }
        CopyPasteDialogVivo.closeCopyPasteInstance();
    }


    /**
     * close the copy dialog.
     */
    public void closeCopyPasteDialog() {
        // onClick closes through this method, which uses the base dialog class's static close;
        // item clicks use the dialog class's own.
        CopyPasteDialog.closeCopyPasteInstance();
    }


}

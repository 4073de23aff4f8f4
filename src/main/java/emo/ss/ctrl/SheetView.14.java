package emo.ss.ctrl;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsoluteLayout;

import app.autosave.RealTimeSaver;
import app.editor2.TextObjectEditor;
import app.sheet.keys.InCellEditor;
import com.android.java.awt.Dimension;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.w;
import com.syrotro.office.IYozoApplication;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.AttributedObject;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.filter.CellAttrUtil;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.list.TouchSelectionHandler;
import emo.ss.plugins.shape.SheetShapeView;
import sheet.freeze.FreezePaneView;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SheetActionListener;

public class SheetView extends AbsoluteLayout implements IndexedValueListener, SheetTableListener,
        SelectListener, SheetActionListener, SheetEventListener, w, AttributedObject, TextChangeListener,
        View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener,
        Runnable, PivotCellProvider, View.OnHoverListener {

    int cachedZoomFlag;
    private boolean dirty2;
    private int cachedRowCount;
    private int cachedFreezeRow;
    private int cachedColumnOffset;
    private float zoomScale;
    private int cachedRenderX;
    private boolean isInitialized;
    private int cachedMarkY;
    private int cachedMarkWidth;
    private long lastPostTime;
    private int activeColumnIndex;
    private Rect cellRect2;
    private Rect bottomLeftQuadrant;
    private Rect clipRect2;
    private Point lastTouchPoint;
    private Dimension viewSize;
    private Rectangle dirtyRect;
    public Drawable arrowLeft;
    public Drawable arrowUp;
    public Drawable arrowDown;
    private SpreadsheetBook workBook;
    private int activeViewId;
    private Worksheet currentSheet;
    private SheetTabBar tabBar;
    private SheetController editHelper;
    private TouchSelectionHandler listView;
    private SheetShapeView shapeView;
    private IYozoApplication.AppScrollInterface scrollInterface;
    private final boolean readOnly;
    private static Float borderScale;
    private Drawable backgroundDrawable;
    private FreezePaneView freezePaneView;


    /**
     * Places and sizes the in-cell text editor over the editing cell. It grows right, left or both
     * ways by alignment, and clips at the pane bounds. When calcFrozen is true, all text is
     * selected. The flag is always stored as the editor's tag.
     */
    public void layoutEditor(boolean calcFrozen) {
        int viewId = getActiveRegionViewID();
        int r = getEditingRow();
        int c = getEditingColumn();
        // Auto-recover is switched off while the editor is moved and resized. The finally block at
        // the end sets it again on every exit, including the early returns inside the try.
        RealTimeSaver autoRecoverConfig = workBook.getMainSave();
        boolean isAllowReadOnly = autoRecoverConfig.isReadOnlyAllowed();
        autoRecoverConfig.setAutoRecover(false);
        try {
            CellEditorHost textEditor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
            if (textEditor == null) return;
            if (!(textEditor instanceof InCellEditor)) return;
            TextObjectEditor editor = ((InCellEditor) textEditor).getCellObject();
            SimpleTextView compent = editor.getEWord();

            int[] is = new int[2];
            compent.getLocationInWindow(is);
            // A negative window position on either axis ends layout without moving the editor.
            if (is[0] < 0) return;
            if (is[1] < 0) return;

            BasicRange cellRange = SheetLayoutUtil.findMergedRange(currentSheet, r, c);
            // When either bit of 0xc is set in the split/freeze type of the active view, a merged
            // cell takes its region view from its top-left cell instead of from the editing cell,
            // so the editor is placed in the pane where the merge starts.
            if (cellRange != null && (currentSheet.getSplitFreezeType(activeViewId) & 0xc) != 0) {
                viewId = SheetLayoutUtil.getRegionViewId(this, true, cellRange.getStartColumn(), cellRange.getStartRow());
            }
            // The library attribute falls back to the book's standard attribute, so cellAttr is
            // never null below.
            DCellAttr cellAttr = CellAttrUtil.getEntireCellAttrFromLib(workBook.getLibSet(), currentSheet, r, c);
            if (cellAttr == null) {
                cellAttr = workBook.getStandardAttribute();
            }
            if (cellRange != null) {
                // A merged range is hidden only when both its first and last rows, or both its
                // first and last columns, are hidden.
                boolean isRowAllHide = currentSheet.isRowHide(cellRange.getEndRow()) && currentSheet.isRowHide(cellRange.getStartRow());
                boolean iscolumnAllHide = currentSheet.isColumnHide(cellRange.getEndColumn()) && currentSheet.isColumnHide(cellRange.getStartColumn());
                if (isRowAllHide || iscolumnAllHide) {
                    // The hidden case ends the same way as a normal layout: select all when
                    // calcFrozen, then store the flag as the tag. The bounds stay unchanged.
                    compent.setVisibility(View.INVISIBLE);
                    if (calcFrozen) {
                        compent.select(Long.MIN_VALUE, Long.MAX_VALUE);
                    }
                    compent.setTag(calcFrozen);
                    return;
                }
            } else if (currentSheet.isRowHide(r)) {
                compent.setVisibility(View.INVISIBLE);
                if (calcFrozen) {
                    compent.select(Long.MIN_VALUE, Long.MAX_VALUE);
                }
                compent.setTag(calcFrozen);
                return;
            }
            int textHeight;
            Dimension size = compent.getUI().getPreferredSize(compent);
            STAttrStyleManager styleManager = compent.getDocument().getAttributeStyleManager();
            ESimpleAttributeSet tempSet = new ESimpleAttributeSet();
            int textWidth = (int) size.getWidth() - 7;
            // For rotation other than 0, 90 or -90, the measured text width is replaced by the
            // calculated cell width.
            if (allowFocusChange(cellAttr.isWrap)) {
                if (cellAttr.degree != 0 && cellAttr.degree != 90 && cellAttr.degree != -90) {
                    textWidth = SheetLayoutUtil.calcCellWidth(currentSheet, r, c, false);
                }
            }
            textHeight = (int) size.getHeight() - 1;
            int zoom = 0;

            Rectangle rect = getCellBounds(viewId, r, c, true);

            int columnEdge = getColumnEdge(viewId);
            int rowEmoge = getRowEdge(viewId);
            if (cellRange != null) {
                int startColumn = cellRange.getStartColumn();
                // A merge's size is clipped to the pane's last column and row.
                rect.width = getColumnsWidthSum(startColumn, Math.min(cellRange.getEndColumn(), columnEdge));
                rect.height = getScaledRowHeight(cellRange.getStartRow(), Math.min(cellRange.getEndRow(), rowEmoge));
                // zoom is 1 only when the cell is merged. Every later zoom != 0 test therefore
                // guarantees that cellRange is non-null.
                zoom = 1;
            }
            Rectangle pane = getPaneBounds(viewId);
            int px = pane.width;
            int py = pane.height;

            // textHeight is at least the cell's height.
            textHeight = textHeight > rect.height ? textHeight : rect.height;

            // 0: number, 1: boolean, 2: any other value
            Object obj = getCellValue(r, c);

            int type = obj instanceof Double || obj instanceof Long ? 0 :
                    obj instanceof Boolean ? 1 : 2;

            int[] offset = getCellOffset();

            // The compound assignment stores the shifted x in both rect.x and startX. For example,
            // x 120 with offset 20 gives 100 in each.
            int startX = rect.x -= offset[0];
            rect.y -= offset[1];
            int horAlign = cellAttr.horAlign;
            // && binds tighter than ||, so horAlign 0 counts as left aligned only for type 2
            // values. Numbers with horAlign 0 fall through to the right-aligned branch, and
            // booleans to the centered one.
            if (horAlign == 1 || horAlign == 4 || horAlign == 0 && type == 2 || horAlign == 5) {
                // left aligned: the editor grows to the right
                if (zoom != 0 && startX + getColumnsWidthSum(cellRange.getStartColumn(), cellRange.getEndColumn()) > pane.x + px) {
                    // Start from the merge's visible height plus 2*getZoom() and add the rows
                    // below until the text fits or rowEmoge is reached. With 20-pixel rows, zoom 1
                    // and textHeight 50: 22, 42, 62, so dy=2 and the height is 60.
                    float boundHeight = getScaledRowHeight(cellRange.getStartRow(), Math.min(cellRange.getEndRow(), rowEmoge)) + getZoom() * 2.0F;
                    int dy = 0;
                    while (textHeight > boundHeight && cellRange.getEndRow() + dy < rowEmoge) {
                        dy++;
                        boundHeight += getRowHeight(cellRange.getEndRow() + dy);
                    }
                    int editorHeight = (int) (boundHeight - getZoom() * 2.0F);
                    // The height is cut at the pane's bottom edge only when the editor's top lies
                    // inside the pane.
                    if (rect.y + editorHeight > pane.y + py && rect.y < pane.y + py) {
                        editorHeight = pane.y + py - rect.y;
                    }
                    compent.setBounds(rect.x, rect.y, px - 1, editorHeight - 1);
                    // Section sizes are divided by getZoom(), unlike the pixel bounds passed to
                    // setBounds.
                    TextControl.setSectionSize(styleManager, tempSet, (pane.x + px - rect.x - 1) / getZoom(), (editorHeight - 1) / getZoom());
                    editor.setSectionAttrs(tempSet);
                } else {
                    int right = 0;
                    // Count the extra columns on the right until their width exceeds textWidth.
                    while (right <= columnEdge) {
                        int lastColumn = zoom != 0 ? cellRange.getEndColumn() + right : c + right;
                        if (textWidth < getColumnsWidthSum(c, lastColumn)) {
                            break;
                        }
                        right++;
                    }
                    // Step back one column when the count ran past columnEdge.
                    if (c + right > columnEdge) {
                        right--;
                    }
                    int editorWidth;
                    // Text that does not wrap, or is rotated, spans the overflow columns unless
                    // horAlign is 5. Otherwise the editor keeps the cell's own width.
                    if ((!allowFocusChange(cellAttr.isWrap()) || cellAttr.degree != 0) && cellAttr.horAlign != 5) {
                        if (zoom != 0) {
                            if (right != 0) {
                                editorWidth = getColumnsWidthSum(c, cellRange.getEndColumn() + right);
                            } else {
                                editorWidth = getColumnsWidthSum(c, cellRange.getEndColumn());
                            }
                        } else if (right + c < columnEdge) {
                            editorWidth = getColumnsWidthSum(c, right + c);
                        } else {
                            editorWidth = getColumnsWidthSum(c, columnEdge);
                        }
                    } else if (zoom != 0) {
                        editorWidth = rect.width;
                    } else {
                        editorWidth = getColumnsWidthSum(c, c);
                    }
                    // Width is cut at the pane's right edge.
                    if (editorWidth + rect.x > pane.x + px) {
                        editorWidth = pane.x + px - rect.x;
                    }
                    int editorHeight;
                    if (zoom != 0) {
                        float boundHeight = getScaledRowHeight(cellRange.getStartRow(), Math.min(cellRange.getEndRow(), rowEmoge)) + getZoom() * 2.0F;
                        int dy = 0;
                        while (textHeight > boundHeight && cellRange.getEndRow() + dy < rowEmoge) {
                            dy++;
                            boundHeight += getRowHeight(cellRange.getEndRow() + dy);
                        }
                        editorHeight = Math.max((int) (boundHeight - getZoom() * 2.0F), textHeight);
                    } else {
                        float boundHeight = getRowHeight(r) + getZoom() * 2.0F;
                        int dy = 0;
                        while (textHeight > boundHeight && r + dy < rowEmoge) {
                            dy++;
                            boundHeight += getRowHeight(r + dy);
                        }
                        editorHeight = Math.max((int) (boundHeight - getZoom() * 2.0F), textHeight);
                    }
                    // The grown height is used only when it exceeds the cell by more than 2
                    // pixels.
                    if (editorHeight > rect.height + 2) {
                        compent.setBounds(rect.x, rect.y, editorWidth - 1, editorHeight - 1);
                        TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), editorHeight / getZoom());
                    } else {
                        compent.setBounds(rect.x, rect.y, editorWidth - 1, rect.height - 1);
                        TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), rect.height / getZoom());
                    }
                    editor.setSectionAttrs(tempSet);
                    // On a hidden column the caret is hidden and the view is redrawn.
                    if (currentSheet.isColumnHide(c)) {
                        compent.getCaret().setVisible(false);
                        invalidateView();
                    }
                }
            } else if (horAlign == 2 || horAlign == 7 || type == 1 || horAlign == 6) {
                // centered: the editor grows to both sides
                if (allowFocusChange(cellAttr.isWrap())) {
                    float boundHeight;
                    if (zoom != 0) {
                        int lastRow = Math.min(cellRange.getEndRow(), rowEmoge);
                        boundHeight = getScaledRowHeight(cellRange.getStartRow(), lastRow) + getZoom() * 2.0F;
                        int dy = 0;
                        while (textHeight > boundHeight && lastRow + dy < rowEmoge) {
                            dy++;
                            boundHeight += getRowHeight(cellRange.getEndRow() + dy);
                        }
                    } else {
                        boundHeight = getRowHeight(r) + getZoom() * 2.0F;
                        int dy = 0;
                        while (textHeight > boundHeight && r + dy < rowEmoge) {
                            dy++;
                            boundHeight += getRowHeight(r + dy);
                        }
                    }
                    int editorHeight = (int) (boundHeight - getZoom() * 2.0F);
                    if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                        editorHeight = pane.y + py - rect.y;
                    }
                    // The one-pixel inset is applied here, so the setBounds calls below pass the
                    // height unchanged.
                    editorHeight--;
                    if (zoom != 0) {
                        int x = getColumnX(viewId, cellRange.getStartColumn(), true);
                        // Centered wrapped text uses the editor's maximum width scaled by zoom.
                        int editorWidth = (int) (editor.getMaxWidth() * getZoom());
                        if (editorWidth + x > pane.x + px) {
                            editorWidth = pane.x + px - x;
                        }
                        compent.setBounds(x, rect.y, editorWidth - 1, editorHeight);
                        TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), editorHeight / getZoom());
                    } else {
                        int editorWidth = (int) (editor.getMaxWidth() * getZoom()) - 1;
                        int x = getColumnX(viewId, c, true);
                        compent.setBounds(x, rect.y, editorWidth, editorHeight);
                        TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), editorHeight / getZoom());
                    }
                    editor.setSectionAttrs(tempSet);
                } else {
                    int firstColumn = getStartColumnViewId(viewId);
                    if (zoom != 0) {
                        int lastRow = Math.min(cellRange.getEndRow(), rowEmoge);
                        float boundHeight = getScaledRowHeight(cellRange.getStartRow(), lastRow) + getZoom() * 2.0F;
                        int dy = 0;
                        while (textHeight > boundHeight && lastRow + dy < rowEmoge) {
                            dy++;
                            boundHeight += getRowHeight(cellRange.getEndRow() + dy);
                        }
                        int editorHeight = getScaledRowHeight(cellRange.getStartRow(), lastRow + dy);
                        if (rect.y + editorHeight > pane.y + py && rect.y < pane.y + py) {
                            editorHeight = pane.y + py - rect.y;
                        }
                        int startColumn = cellRange.getStartColumn();
                        int endColumn = cellRange.getEndColumn();
                        // Leading hidden columns of the merge are skipped.
                        while (currentSheet.isColumnHide(startColumn)) {
                            startColumn++;
                        }
                        int x = getColumnX(viewId, Math.max(firstColumn, startColumn), true);
                        // This branch applies when the merge fits inside the pane horizontally.
                        if (getColumnsWidthSum(startColumn, endColumn) + x <= pane.x + px) {
                            int editorWidth;
                            // When there is less room on the left than on the right, the editor
                            // widens symmetrically from the merge.
                            if (startColumn - firstColumn < columnEdge - endColumn) {
                                int fromColumn = startColumn < firstColumn ? firstColumn : startColumn;
                                // widen by one column on each side until the text fits
                                int expand = 0;
                                // The merge is widened by one column on each side until the text
                                // fits. expand never reaches startColumn.
                                while (expand < startColumn && textWidth > getColumnsWidthSum(fromColumn - expand, endColumn + expand)) {
                                    expand++;
                                }
                                if (allowFocusChange(cellAttr.isWrap)) {
                                    editorWidth = getColumnsWidthSum(startColumn, endColumn);
                                    compent.setBounds(getColumnX(viewId, startColumn, true) + 1, rect.y, editorWidth - 2, editorHeight);
                                } else {
                                    int leftColumn = fromColumn - expand;
                                    if (leftColumn > firstColumn) {
                                        // Move left past hidden columns.
                                        while (currentSheet.isColumnHide(leftColumn)) {
                                            leftColumn--;
                                        }
                                        editorWidth = getColumnsWidthSum(leftColumn, endColumn + expand);
                                        if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                                            editorHeight = pane.y + py - rect.y;
                                        }
                                        compent.setBounds(getColumnX(viewId, leftColumn, true), rect.y, editorWidth - 1, editorHeight - 1);
                                    } else {
                                        ((InCellEditor) textEditor).resetLayout();
                                        if (currentSheet.isColumnHide(firstColumn)) {
                                            // When that first column is hidden, the width is twice
                                            // the maximum width.
                                            editorWidth = (int) editor.getMaxWidth() * 2;
                                        } else {
                                            editorWidth = getColumnsWidthSum(startColumn - expand, endColumn + expand);
                                        }
                                        if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                                            editorHeight = pane.y + py - rect.y;
                                        }
                                        compent.setBounds(getColumnX(viewId, firstColumn, true), rect.y, editorWidth - 1, editorHeight - 1);
                                    }
                                }
                                TextControl.setSectionSize(styleManager, tempSet, (editorWidth - 1) / getZoom(), editorHeight / getZoom());
                            } else {
                                int startColumn1 = cellRange.getStartColumn();
                                int endColumn1 = cellRange.getEndColumn();
                                int expand = 0;
                                // A merge that extends past columnEdge widens only against
                                // columnEdge and is then clamped to it.
                                if (endColumn1 > columnEdge) {
                                    while (expand <= columnEdge && textWidth >= getColumnsWidthSum(startColumn1 - expand, columnEdge)) {
                                        expand++;
                                    }
                                    endColumn1 = columnEdge;
                                } else {
                                    while (expand <= columnEdge && textWidth >= getColumnsWidthSum(startColumn1 - expand, endColumn1 + expand)) {
                                        expand++;
                                    }
                                }
                                int leftColumn = startColumn1 - expand;
                                rect.x = getColumnX(viewId, leftColumn, true);
                                int editorX;
                                if (allowFocusChange(cellAttr.isWrap)) {
                                    editorWidth = getColumnsWidthSum(cellRange.getStartColumn(), cellRange.getEndColumn());
                                    if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                                        editorHeight = pane.y + py - rect.y;
                                    }
                                    editorX = getColumnX(viewId, cellRange.getStartColumn(), true);
                                } else {
                                    int rightColumn = endColumn1 + expand;
                                    if (rightColumn <= columnEdge) {
                                        editorWidth = getColumnsWidthSum(leftColumn, rightColumn);
                                        editorX = rect.x;
                                    } else {
                                        editorX = getColumnX(viewId, startColumn1, true);
                                        editorWidth = rect.width;
                                    }
                                    if (editorWidth + editorX > pane.x + px) {
                                        editorWidth = pane.x + px - editorX;
                                    }
                                    if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                                        editorHeight = pane.y + py - rect.y;
                                    }
                                }
                                compent.setBounds(editorX, rect.y, editorWidth - 1, editorHeight - 1);
                                TextControl.setSectionSize(styleManager, tempSet, (editorWidth - 1) / getZoom(), editorHeight / getZoom());
                            }
                        } else {
                            // A merge wider than the pane uses the editor's maximum width, cut at
                            // the pane edge.
                            int editorWidth = (int) (editor.getMaxWidth() * getZoom());
                            if (x + editorWidth > pane.x + px) {
                                editorWidth = pane.x + px - x;
                            }
                            compent.setBounds(x, rect.y, editorWidth - 1, editorHeight - 1);
                            TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), (editorHeight - 1) / getZoom());
                        }
                        editor.setSectionAttrs(tempSet);
                    } else {
                        int offsetX = getColumnPosition(viewId, c, false) - getViewOriginX(viewId);
                        int columnWidth = getColumnWidth(c);
                        int space = Math.min(offsetX, getRegionSize(0, viewId) - offsetX - columnWidth);
                        int leftColumn = c - 1;
                        int rightColumn = c + 1;
                        // half is the overflow on each side, rounded up by adding 0.9 before
                        // truncation. For textWidth 151 and columnWidth 100: 25.5 + 0.9 = 26.4,
                        // giving 26. For 150 it gives 25.
                        int half = (int) ((textWidth - columnWidth) / 2.0F + 0.9F);
                        if (half > 0) {
                            int leftRemain = half;
                            int col = leftColumn;
                            // Columns to the left are consumed until half is covered or the view's
                            // first column is passed.
                            while (col >= getStartColumnViewId(viewId)) {
                                leftRemain -= getColumnWidth(col);
                                if (leftRemain <= 0) {
                                    break;
                                }
                                col--;
                            }
                            int right;
                            // Columns to the right are consumed until half is covered, up to index
                            // 16383 at most.
                            for (right = rightColumn; right <= 16383; right++) {
                                half -= getColumnWidth(right);
                                if (half <= 0) {
                                    break;
                                }
                            }
                            // Twice the smallest of the free space, the left columns and the right
                            // columns is added, so the editor grows evenly and stays centered on
                            // the cell.
                            columnWidth += Math.min(space, Math.min(getColumnsWidthSum(col, leftColumn), getColumnsWidthSum(rightColumn, right))) * 2;
                        }
                        float boundHeight = getRowHeight(r) + getZoom() * 2.0F;
                        int dy = 0;
                        // This loop is bounded by 65535, not by rowEmoge.
                        while (textHeight > boundHeight && r + dy < 65535) {
                            dy++;
                            boundHeight += getRowHeight(r + dy);
                        }
                        int editorHeight = (int) (boundHeight - getZoom() * 2.0F);
                        if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                            editorHeight = pane.y + py - rect.y;
                        }
                        // The editor is shifted left by half the added width to keep it centered.
                        int x = getColumnX(viewId, c, true) - (columnWidth - getColumnWidth(c)) / 2;
                        int editorWidth = columnWidth - 1;
                        compent.setBounds(x, rect.y, editorWidth, editorHeight - 1);
                        TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), editorHeight / getZoom());
                        editor.setSectionAttrs(tempSet);
                    }
                }
            } else if (horAlign == 3 || type == 0) {
                // right aligned: the editor grows to the left
                float boundHeight;
                if (zoom != 0) {
                    boundHeight = getScaledRowHeight(cellRange.getStartRow(), cellRange.getEndRow()) + getZoom() * 2.0F;
                    int dy = 0;
                    while (textHeight > boundHeight && cellRange.getEndRow() + dy < 65535) {
                        dy++;
                        boundHeight += getRowHeight(cellRange.getEndRow() + dy);
                    }
                } else {
                    boundHeight = getRowHeight(r) + getZoom() * 2.0F;
                    int dy = 0;
                    while (textHeight > boundHeight && r + dy < 65535) {
                        dy++;
                        boundHeight += getRowHeight(r + dy);
                    }
                }
                int editorHeight = (int) (boundHeight - getZoom() * 2.0F);
                // A merge that overflows the pane's right edge keeps rect.x and uses the maximum
                // text width.
                if (zoom != 0 && rect.x + getColumnsWidthSum(cellRange.getStartColumn(), cellRange.getEndColumn()) > pane.x + px) {
                    int clippedHeight = rect.y + editorHeight > pane.y + py && rect.y < pane.y + py
                            ? pane.y + py - rect.y : editorHeight;
                    int editorWidth = (int) (editor.getMaxWidth() * getZoom()) - 1;
                    int height = clippedHeight - 1;
                    compent.setBounds(rect.x, rect.y, editorWidth, height);
                    TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), height / getZoom());
                    editor.setSectionAttrs(tempSet);
                } else {
                    // From here on, c is the merge's last column, so growth to the left is
                    // measured from the merge's right edge.
                    if (zoom != 0) {
                        c = cellRange.getEndColumn();
                    }
                    int left = 0;
                    // Count the columns to the left until their width from c reaches textWidth.
                    // The count stops at column 0.
                    while (left < c && textWidth > getColumnsWidthSum(c - left, c)) {
                        left++;
                    }
                    int firstColumn = getStartColumnViewId(viewId);
                    if (editorHeight + rect.y > pane.y + py && rect.y < pane.y + py) {
                        editorHeight = pane.y + py - rect.y;
                    }
                    int editorWidth;
                    if (!allowFocusChange(cellAttr.isWrap())) {
                        int leftColumn = c - left;
                        if (zoom != 0) {
                            // Growth is clamped at the first column of the view.
                            if (leftColumn <= firstColumn) {
                                editorWidth = getColumnsWidthSum(firstColumn, cellRange.getEndColumn()) - 1;
                                compent.setBounds(getColumnX(viewId, firstColumn, true), rect.y, editorWidth, editorHeight - 1);
                            } else if (cellRange.getEndColumn() - cellRange.getStartColumn() > left) {
                                editorWidth = getColumnsWidthSum(cellRange.getStartColumn(), c) - 1;
                                compent.setBounds(rect.x, rect.y, editorWidth, editorHeight - 1);
                            } else {
                                editorWidth = getColumnsWidthSum(leftColumn, c) - 1;
                                compent.setBounds(getColumnX(viewId, leftColumn, true), rect.y, editorWidth, editorHeight - 1);
                            }
                        } else if (leftColumn <= firstColumn) {
                            editorWidth = getColumnsWidthSum(firstColumn, c) - 1;
                            compent.setBounds(getColumnX(viewId, firstColumn, true), rect.y, editorWidth, editorHeight - 1);
                        } else {
                            editorWidth = getColumnsWidthSum(leftColumn, c) - 1;
                            compent.setBounds(getColumnX(viewId, leftColumn, true), rect.y, editorWidth, editorHeight - 1);
                        }
                    } else if (zoom == 0) {
                        editorWidth = getColumnsWidthSum(c, c) - 1;
                        compent.setBounds(getColumnX(viewId, c, true), rect.y, editorWidth, editorHeight - 1);
                    } else {
                        editorWidth = getColumnsWidthSum(cellRange.getStartColumn(), cellRange.getEndColumn()) - 1;
                        compent.setBounds(rect.x, rect.y, editorWidth, editorHeight - 1);
                    }
                    TextControl.setSectionSize(styleManager, tempSet, editorWidth / getZoom(), editorHeight / getZoom());
                    editor.setSectionAttrs(tempSet);
                }
            }
            // This finish matches the hidden-cell path, with the caret made visible first.
            compent.ssRequestCaretVisible();
            if (calcFrozen) {
                compent.select(Long.MIN_VALUE, Long.MAX_VALUE);
            }
            compent.setTag(calcFrozen);

        } finally {
            autoRecoverConfig.setAutoRecover(isAllowReadOnly);
        }


    }

}

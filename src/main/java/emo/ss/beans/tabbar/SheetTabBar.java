/*
 * Draws a spreadsheet's row of sheet tabs on a canvas and turns touches on it into sheet
 * switching, multi-sheet selection, renaming, reordering, inserting, copying and deleting. The bar
 * keeps a cached array of tab items and the leftmost visible index, which it uses for hit testing
 * and scrolling. The active sheet and the selection come from a per-view selection model and the
 * workbook, and are refreshed through the sheet-event callback. A touch-up first commits any
 * pending scroll or drag, then hit-tests the unscrolled tab layout that the last draw pass
 * recorded. A long press starts a drag by way of a delayed handler message. Sheet switching and
 * deletion triggered from the UI run after a short sleep on a worker thread and then post back to
 * the main looper.
 */
package emo.ss.beans.tabbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import app.render.ShapeRenderer;
import sheet.layout.LayoutDefaults;
import app.util.AwManager;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.isf.IsfDrawingController;
import emo.commonobj.CellReference;
import emo.commonobj.StyledItem;
import emo.doors.AttributedObject;
import emo.doors.info.SheetOptions;
import emo.ebeans.Theme;
import emo.graphics.clipboard.ObjectClipboardMenu;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.HasSheetsModel;
import emo.interfaces.ss.SheetEvent;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.SheetTransfer;
import emo.spreadsheet.WorkBook;

/**
 * Implements both the workbook sheet listener and the selection-model listener and forwards them
 * all to onSheetEvent. It acts as its own gesture, text-watcher and click listener, so the rename
 * EditText and the popup menu buttons all call back into this class.
 */
public class SheetTabBar extends AbsoluteLayout implements SheetEventListener, View.OnTouchListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, TextWatcher, View.OnClickListener, AttributedObject, HasSheetsModel {
    /**
     * The long-press timeout plus the tap timeout give the delay after the down time at which
     * onDown's scheduled message fires and starts a tab drag.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    private static final int tapTimeout = ViewConfiguration.getTapTimeout();

    /**
     * Index into sheets of the active sheet. onSheetEvent and changeViewID recompute it from
     * activeSheetId, because indices shift when sheets are inserted, moved or removed.
     */
    int activeSheetIndex;

    /**
     * Snapshot of the selected sheet indices. setSelectSheets writes it only when canSelection()
     * is false, and setFormulaActiveSheet builds the new selection from it, so a sheet picked in
     * that mode is added to the selection held before it.
     */
    private int[] selectedSheets;
    /**
     * Tab items read from the workbook and reloaded by refreshSheetsState. An item whose
     * getLocked() is true gets no tab slot, and its hidden flag is reused to mark the sheets that
     * are in the current selection.
     */
    private StyledItem[] sheets;
    private int sheetCount;
    /**
     * Index of the leftmost tab drawn. setFirstSheet keeps it in step with the sheet view's own
     * tab-first-sheet value.
     */
    private int firstSheetIndex;
    /**
     * Pixel width available for tabs, set in onLayout. It is 0 before the first layout, so
     * drawTabs and invalidateTabs do nothing. A value of -1 makes setVisibleSheet return early.
     */
    private int tabBarWidth;
    /**
     * Global visible rectangle of the bar, captured in onLayout. showSheetMenu anchors the popup
     * at its top edge.
     */
    private Rect visibleRect;

    /**
     * ID of the active sheet. It stays stable while sheets are reordered, so the active index is
     * re-derived from it.
     */
    private int activeSheetId;
    private String editOldName;
    /**
     * Item being renamed. layoutEditor writes the typed text into it so that the tab resizes while
     * the user types.
     */
    private StyledItem editingSheet;

    /**
     * X of the new-sheet tab measured without scrollOffset, recorded by drawTabs. hitTestSheet
     * relies on it, so hit testing is correct only after at least one draw.
     */
    private int newTabPosition;
    private int pendingSheetIndex; // sheet targeted by long-press drag
    private int touchState; // bit 2: a tab is being dragged
    private int gestureFlags;
    private boolean suppressTap; // set by a scroll so the following tap is ignored
    private int scrollOffset; // current scroll pixel offset

    /**
     * Placeholder item with ID -1 for the trailing new-sheet tab. getTabWidth recognises it with
     * equals and gives it a fixed width.
     */
    private StyledItem newSheetTab;

    private boolean mirrored;
    private int[] tabPositions;
    private int[] tabOffsets;
    /**
     * Non-null exactly while a tab rename is open. Clicks, double taps, long presses and drawing
     * all check it.
     */
    protected EditText editor;
    /**
     * Set in the constructor. onLayout takes the real width only while this is true, and uses -1
     * otherwise.
     */
    private boolean initialized;
    private SpreadsheetBook workBook;
    /**
     * Selection model bound to one sheet view. It is replaced in changeViewID, and this bar
     * registers as its listener each time.
     */
    private SheetSelection sheetsModel;
    /**
     * Created lazily on the first menu and then reused, with its buttons cleared and added again
     * for each menu.
     */
    private CopyPasteDialog copyPasteDialog;
    private View copyButton;
    private View renameButton;
    private View deleteButton;
    private Paint paint;

    private GestureDetector gestureDetector;
    private Bitmap newTabIcon;
    /**
     * Nine-patch tab backgrounds. They stay null when the decoded bitmap has no nine-patch chunk,
     * and drawSheetTab then draws text without a background.
     */
    private NinePatch tabBackground;
    private NinePatch selectedTabBackground;
    protected Font font;
    /**
     * Handler bound to the looper of the thread that built the view. It carries only the
     * long-press message posted by onDown.
     */
    private TabHandler handler;
    private GraphicsContext cachedFont;
    protected SheetView control;

    /**
     * Zoom ratio pushed to the workbook by setRatio. Values of zero or below never replace it.
     */
    private double ratio = 0.5d;

    /**
     * Binds to the sheet view's workbook, takes the current items, active sheet and selection, and
     * loads the bitmaps. The sheet view must already have an active sheet, or the getID() call
     * fails.
     */
    public SheetTabBar(SheetView sheetView) {
        super(sheetView.getContext());
        ShapeRenderer.useSoftwareLayer(this);
        font = SheetUtils.getCachedFont(Theme.defaultFontName, Font.PLAIN, getResources().getDimensionPixelSize(R.dimen.a0000_sheetbar_font_size));
        new BasicStroke(1, 0, 1, 10, new float[]{1, 1}, 0);
        control = sheetView;
        initialized = true;
        workBook = control.getModel();
        sheetsModel = new SheetSelection(workBook, control.getActiveSheetViewID());
        ((WorkBook) workBook).addSheetListener(this);
        sheetsModel.addListener(this);
        sheets = workBook.getSheetsProperty();
        sheetCount = sheets.length;
        activeSheetId = control.getActiveSheet().getID();
        activeSheetIndex = workBook.getSheetIndex(activeSheetId);

        // The workbook's selection is copied into the model and also kept as the selectedSheets
        // snapshot.
        sheetsModel.setSelectedSheets(workBook.getSelectSheetsIndex());
        selectedSheets = workBook.getSelectSheetsIndex();
        newSheetTab = new StyledItem(-1, "  ");
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a0000_excel_sheetbar);
        setBackgroundDrawable(new BitmapDrawable(bitmap));
        paint = new Paint();
        setOnTouchListener(this);
        gestureDetector = new GestureDetector(this);
        // The detector's own long press is disabled because onDown schedules a handler message
        // instead, which handleSheetClick and onScroll can cancel.
        gestureDetector.setIsLongpressEnabled(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        handler = new TabHandler();
        Bitmap tabBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a0000_sheet_tab1);
        Bitmap activeTabBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a0000_sheet_tab2);
        // getNinePatchChunk returns null for images that were not compiled as nine-patches. In
        // that case no NinePatch is built.
        byte[] ninePatchBytes = tabBitmap.getNinePatchChunk();
        if (ninePatchBytes != null) {
            tabBackground = new NinePatch(tabBitmap, ninePatchBytes, null);
        }
        byte[] activeNinePatchBytes = activeTabBitmap.getNinePatchChunk();
        if (activeNinePatchBytes != null) {
            selectedTabBackground = new NinePatch(activeTabBitmap, activeNinePatchBytes, null);
        }
        newTabIcon = BitmapFactory.decodeResource(getResources(), R.drawable.a0000_sheet_tab_new);
    }

    /**
     * Repaints the sheet view and reloads the ink drawings for the given sheet without touching
     * the selection. If no sheet is found at that index, it falls back to the active sheet only
     * when the active sheet's ID equals the argument.
     */
    private void refreshSheetView(int activeSheetIndex1) {
        Worksheet worksheet = control.getModel().getSheetFromIndex(activeSheetIndex1);
        if (worksheet == null && control.getActiveSheet().getID() == activeSheetIndex1) {
            worksheet = control.getActiveSheet();
        }
        if (worksheet != null) {
            control.getModel().getParent().setNeedRepaint(true);
            control.invalidate();
            MainApp.getInstance().getIsfKit().refreshTarget();
            IsfDrawingController drawingController = MainApp.getInstance().getIsfKit().getIsfManager();
            Sheet sheet = (Sheet) worksheet;
            drawingController.setDrawingsForPage(sheet.getList(), sheet.getID(), false);
        }
    }

    /**
     * Paints one tab background and label at tabX. sheetIndex -2 denotes the new-sheet tab. A tabX
     * of Integer.MIN_VALUE skips both the background and the text, so only the colour selection
     * runs.
     */
    private void drawSheetTab(Canvas canvas, int sheetIndex, int tabX, StyledItem styleItem) {
        boolean isActiveTab;
        if (sheetIndex == -2) {
            isActiveTab = false;
        } else {
            isActiveTab = sheetIndex == activeSheetIndex;
        }

        // True for the active tab or for any item whose hidden flag refreshSheetsState set because
        // the sheet is selected. Such tabs get the shadow text colour below.
        boolean isHidden = isActiveTab == false && styleItem.getHidden() == false ? false : true;
        int[] positions = tabPositions;
        if (positions == null) {
            positions = new int[6];
            tabPositions = positions;
        }

        int[] offsets = tabOffsets;
        if (offsets == null) {
            offsets = new int[6];
            tabOffsets = offsets;
        }

        if (tabX != Integer.MIN_VALUE) {
            if (sheetIndex == -2) {
                // The new-sheet tab is painted only when the view is neither a signing view nor
                // read-only and the book structure is not protected. handleSheetClick applies the
                // same conditions before inserting.
                if (!MainApp.getInstance().isSignView() && !MainApp.getInstance().isReadOnlyView() && !control.getModel().isProtectBookStructure()) {
                    if (tabBackground != null) {
                        Rect r = new Rect(tabX, 0, tabX + getResources().getDimensionPixelSize(R.dimen.a0000_sheetbar_new_width), LayoutDefaults.sheetBarDefaultHeight);
                        tabBackground.draw(canvas, r);
                    }

                    canvas.drawBitmap(newTabIcon, tabX + 25, (LayoutDefaults.sheetBarDefaultHeight - 19) / 2 - 2, paint);
                }
            } else {
                // The background is 54 pixels wider than getTabWidth, so neighbouring tabs, which
                // are spaced width+37 apart, overlap.
                int width = getTabWidth(styleItem);
                Rect rect;
                if (isActiveTab) {
                    if (selectedTabBackground != null) {
                        rect = new Rect(tabX, 0, tabX + width + 54, LayoutDefaults.sheetBarDefaultHeight);
                        selectedTabBackground.draw(canvas, rect);
                    }
                } else if (tabBackground != null) {
                    rect = new Rect(tabX, 0, tabX + width + 54, LayoutDefaults.sheetBarDefaultHeight);
                    tabBackground.draw(canvas, rect);
                }
            }
        }

        int tabTotalWidth = getWidth();
        if (mirrored) {
            for (int i = 0; i < 6; ++i) {
                positions[i] = tabTotalWidth - positions[i] - 1;
            }
        }

        Color emoColor = styleItem.getFillColor();
        Paint paint = new Paint();
        int color;
        if (isHidden) {
            color = Theme.shadowColor.getRGB();
        } else if (styleItem.getTextColor() == null && emoColor != null && emoColor.getRed() * 2.5D + emoColor.getGreen() * 5.0D + emoColor.getBlue() * 1.0D <= 515.0D) {
            color = android.graphics.Color.rgb(69, 69, 69);
        } else {
            int textColor;
            if (styleItem.getTextColor() == null) {
                textColor = Theme.shadowColor.getRGB();
            } else {
                Color tc = styleItem.getTextColor();
                textColor = tc.getRGB();
            }

            color = textColor;
        }

        paint.setColor(color);
        // The label is skipped for the new-sheet tab, for off-screen calls, and for the active tab
        // while the rename EditText covers it. The active tab's label is always dark grey.
        if ((sheetIndex != activeSheetIndex || editor == null) && sheetIndex != -2 && tabX != Integer.MIN_VALUE) {
            if (isActiveTab) {
                paint.setColor(android.graphics.Color.rgb(69, 69, 69));
            }

            paint.setAntiAlias(true);
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.a0000_sheetbar_font_size));
            String tabName = styleItem.getName();
            // Centres the label in the tab. getTabWidth is the text width plus the add width, so
            // the text starts 25 plus half the add width from tabX. With an add width of 20, tabX
            // 100 puts the text at 135.
            float tabTextX = (float) (tabX + 25 + (getTabWidth(styleItem) - getSheetTextWidth(styleItem)) / 2);
            int barHeight = LayoutDefaults.sheetBarDefaultHeight;
            // Vertically centres text of font height inside the bar height, then lifts the
            // baseline by 9 pixels.
            canvas.drawText(tabName, tabTextX, barHeight - (barHeight - this.getSheetNameHeight()) / 2 - 9, paint);
        }

    }

    // Returns the sheet index under the point, -2 for the new-sheet tab, -1 for none.
    private int hitTestSheet(int x, int y) {
        // x is measured from the bar's left edge with no scroll offset, which matches the layout
        // recorded in newTabPosition. handleSheetClick resets scrollOffset before calling this
        // method.
        int newTabWidth = getTabWidth(newSheetTab);
        // The span of the new-sheet tab runs 50 pixels past its width, covering its slanted left
        // lead-in and the area after it.
        if (x > newTabPosition && x < newTabPosition + newTabWidth + 50) {
            x -= newTabPosition;
            if (x < 25) {
                // Inside the first 25 pixels, the left edge is slanted. A point with x <
                // (barHeight - y)/2 belongs to the previous tab, here the last sheet the workbook
                // does not hide. A point with x ≥ y/2 belongs to the new tab, and the sliver
                // between the two lines hits nothing.
                if (sheetCount != 0 && x < (LayoutDefaults.sheetBarDefaultHeight - y) / 2) {
                    int lastIndex = sheetCount - 1;

                    // Walks back from the last index until it finds a sheet the workbook reports
                    // as not hidden.
                    while (true) {
                        int shId = workBook.getSheetID(lastIndex);
                        if (!workBook.getSheet(shId).isHide()) {
                            return lastIndex;
                        }

                        --lastIndex;
                    }
                } else if (x >= y / 2) {
                    return -2;
                } else {
                    return -1;
                }
            } else if (x <= 25 + newTabWidth) {
                return -2;
            } else {
                x = x - (25 + newTabWidth) - 12;
                // Past the new tab's text, the same two diagonal tests run on the remaining
                // offset, after the 25-pixel lead-in, the tab width and the 12-pixel gap have been
                // subtracted.
                return sheetCount != 0 && x < (LayoutDefaults.sheetBarDefaultHeight - y) / 2 ? -2
                        : (x >= y / 2 ? -1 : (x - (newTabWidth + 25 + 12) <= 0 ? -2 : -1));
            }
        } else {
            // Walks the visible tabs from the leftmost one. Items with a zero width are skipped,
            // although every item whose tab width includes the add width counts here.
            for (int j = firstSheetIndex; j < sheetCount; ++j) {
                newTabWidth = getTabWidth(sheets[j]);
                if (newTabWidth > 0) {
                    if (x < 25) {
                        int prevVisible = this.findPrevVisibleSheet(j);
                        // Tab 1 and the active tab are drawn over their left neighbour. There, a
                        // point on or right of the y/2 line is theirs before the previous tab's
                        // triangle is tested.
                        if (j == 1 || j == this.activeSheetIndex) {
                            if (x >= y / 2) {
                                return j;
                            }

                            if (prevVisible != -1 && x < (LayoutDefaults.sheetBarDefaultHeight - y) / 2) {
                                return prevVisible;
                            }

                            return -1;
                        }

                        // For the other tabs the previous tab's slanted edge wins first. Then the
                        // gap between the diagonals hits nothing.
                        if (prevVisible != -1 && x < (LayoutDefaults.sheetBarDefaultHeight - y) / 2) {
                            return prevVisible;
                        }

                        if (x < y / 2) {
                            return -1;
                        }

                        return j;
                    }

                    // Each tab occupies width + 25 + 12 pixels. With a width of 60, a point at x =
                    // 100 is reduced to 3 by the first tab and falls into the next one's lead-in,
                    // while x = 90 gives -7 and returns this tab.
                    newTabWidth += 25;
                    x -= newTabWidth + 12;
                    if (x <= 0) {
                        return j;
                    }
                }
            }

            // A point left over past the last tab but under the slanted edge belongs to the last
            // visible tab. Starting the scan at sheetCount+1 simply scans down from the end.
            if (x <= 25 && x < (LayoutDefaults.sheetBarDefaultHeight - y) / 2) {
                return this.findPrevVisibleSheet(sheetCount + 1);
            } else {
                return -1;
            }
        }
    }

    /**
     * Locked items contribute no text width, and the 10 pixels pad the measured string.
     */
    private int getSheetTextWidth(StyledItem sheetItem) {
        return sheetItem.getLocked() ? 0 : FontCache.getMetrics(font).stringWidth(sheetItem.getName()) + 10;
    }

    /**
     * Maps a drag x coordinate to the tab under it. A position more than 4 pixels left of the bar
     * scrolls back one visible tab and returns the new leftmost index.
     */
    private int findScrollTarget(int delta) {
        int i = firstSheetIndex;
        int firstNonLockedIndex = firstSheetIndex;
        if (delta < -4 && firstSheetIndex > 0) {
            setFirstSheet(this.findPrevVisibleSheet(firstSheetIndex));
            return firstSheetIndex;
        } else {
            // Subtracts each visible slot (width + 25 + 12) until the position is used up. With
            // slots of 97 and delta 150, the first slot leaves 53 and the second leaves -44, so
            // the second tab is returned.
            for (; i < sheetCount && delta >= 0; ++i) {
                int w = getTabWidth(sheets[i]);
                if (w > 0) {
                    w += 25;
                    delta -= w + 12;
                    firstNonLockedIndex = i;
                }
            }

            // A position beyond every tab returns one past the last visible index, which lets a
            // drag target the end of the strip.
            if (delta >= 0) {
                firstNonLockedIndex = this.findPrevVisibleSheet(sheetCount) + 1;
            }

            return firstNonLockedIndex;
        }
    }

    /**
     * Reports the protection error to the user before returning true, so callers only need to
     * abort.
     */
    private boolean isBookProtected() {
        if (workBook.isBookProtect()) {
            AwManager.showErrorKey("w20228");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns start itself when no later visible item exists. Callers such as setVisibleSheet
     * detect that by comparing with start.
     */
    protected int findNextVisibleSheet(int start) {
        for (int i = start + 1; i < sheetCount; ++i) {
            if (sheets[i].getLocked() == false) {
                return i;
            }
        }
        return start;
    }

    /**
     * Indices at or beyond sheetCount are skipped, so a start of sheetCount or more scans from the
     * last item. Returns -1 when every earlier item is locked.
     */
    private int findPrevVisibleSheet(int startExclusive) {
        int i = startExclusive - 1;
        while (i >= 0) {
            if (i >= sheetCount || sheets[i].getLocked() != false) {
                --i;
                continue;
            }
            return i;
        }
        return -1;
    }

    /**
     * Works only in edit view. It builds the copy, rename and delete buttons with this bar as
     * their click listener and shows the popup at the tap x and the bar's top edge. The
     * application action after it is sent even when the tab bar flag is off.
     */
    private void showSheetMenu(int x, int y) {
        if (!MainApp.getInstance().isEditView()) {
            return;
        }
        if (SystemConfig.isShowSheetTabBar) {
            if (MainTool.getContext() == null) {
                return;
            }
            // The dialog instance is reused across menus, so its old buttons are removed before
            // new ones are added.
            if (copyPasteDialog == null) {
                copyPasteDialog = CopyPasteDialog.getCreateInstance(MainTool.getContext());
            } else {
                copyPasteDialog.removeAll();
            }
            copyButton = copyPasteDialog.addButton(getResources().getString(R.string.a0000_sheettab_copy), 130, 1);
            copyButton.setOnClickListener(this);
            renameButton = copyPasteDialog.addButton(getResources().getString(R.string.a0000_rename), 100, 2);
            renameButton.setOnClickListener(this);
            deleteButton = copyPasteDialog.addButton(getResources().getString(R.string.a0000_delete), -1, 3);
            deleteButton.setOnClickListener(this);
            copyPasteDialog.setArrowsetOrientation(activeSheetIndex == 0 ? 1 : 2);
            // visibleRect is set in onLayout, so the menu can only be shown after the bar has been
            // laid out.
            copyPasteDialog.show(this, x, visibleRect.top);
        }
        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{7, -1, null});
    }

    /**
     * Dismisses any open object clipboard menus. Most touch, edit and click paths call this first.
     */
    private void clearGraphicsState() {
        ObjectClipboardMenu.getInstance().dismissDialogs();
    }

    /**
     * Handles a finger lift. It cancels the pending long press, commits any scroll or drag through
     * resetScrollState, and returns early when a scroll just happened. Otherwise it hit-tests the
     * tap and activates, inserts or opens the menu for the tab.
     */
    private boolean handleSheetClick(MotionEvent event) {
        int msgType = 2;
        cancelMessages(msgType);
        resetScrollState();
        if (suppressTap) {
            suppressTap = false;
            return true;

        } else {
            int tapOffset;
            if (mirrored) {
                // With a mirrored bar the tap x is flipped so that hit testing works in
                // left-to-right coordinates. The same flip is used in onDoubleTap.
                tapOffset = (int) (getWidth() - event.getX() - 1f);
            } else {
                tapOffset = (int) event.getX();
            }

            int touchY = (int) event.getY();
            // Taps outside the tab area are consumed without effect.
            if (tapOffset >= 0 && tapOffset <= tabBarWidth) {

                gestureFlags &= ~1;
                boolean canSelection = workBook.getSsMainControl().canSelection();
                // When canSelection() is false, cell editing must stop successfully before the tab
                // bar may act. Otherwise the tap is swallowed.
                if (canSelection || control.stopEditing()) {
                    int hitIndex = hitTestSheet(tapOffset, touchY);
                    if (!isEnabled() || hitIndex == -1) {
                        return true;
                    } else if (hitIndex != activeSheetIndex && editor != null && finishEditing(false) == false) {
                        return true;
                    }

                    // Tapping the tab that is being renamed returns false, so the touch is left to
                    // the editor.
                    if (hitIndex == activeSheetIndex && editor != null) {
                        return false;
                    } else if (hitIndex == -2) {
                        // A new sheet is inserted only when the view is writable, the structure is
                        // unprotected, the workbook is not busy and no formula range is being
                        // picked.
                        if (!MainApp.getInstance().isReadOnlyView() && !MainApp.getInstance().isSignView()
                                && !control.getModel().isProtectBookStructure() && workBook.getParent().getBusyState() == 0
                                && MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect() == false) {
                            this.insertSheetBefore((Worksheet) null);
                        }

                        return true;
                    } else {
                        View targetView;
                        // When canSelection() is true, the tapped sheet is added to the selection
                        // through setFormulaActiveSheet instead of being activated.
                        if (hitIndex != activeSheetIndex) {
                            if (canSelection == false) {
                                control.activateSheet(hitIndex);  // 设置活动的当前sheet
                            } else {
                                this.setFormulaActiveSheet(hitIndex);
                                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
                            }
                        } else {
                            byte hasGraphic = 0;
                            SSShapeObjectManager ssShapeObjectManager = (SSShapeObjectManager) control.getActiveSheet().getShapeModel();
                            //判断是否获得对象
                            if (ssShapeObjectManager.hasSelectedObject() || MainApp.getInstance().getShapeMode() == 1) {
                                hasGraphic = 1;
                            }

                            if (hasGraphic != 0) {
                                targetView = control.getMediatorComponent();
                            } else {
                                targetView = control;
                            }

                            targetView.requestFocus();
                            this.showSheetMenu(tapOffset, touchY);
                        }

                        invalidate();
                        return true;

                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Sums the slots of the visible tabs from firstSheetIndex up to but excluding targetIndex.
     * With the first at 0 and three visible tabs of width 60, target 3 gives 3 × 97 = 291.
     */
    private int getTabOffset(int targetIndex) {
        int offset = 0;

        for (int i = firstSheetIndex; i < targetIndex; ++i) {
            int w = getTabWidth(sheets[i]);
            if (w > 0) {
                w += 25;
                offset += w + 12;
            }
        }

        return offset;
    }

    /**
     * Converts the pending scrollOffset into the sheet index that should become leftmost. A
     * negative offset means the tabs were dragged left. With slots of 97 and an offset of -150,
     * the first slot leaves 53 and the next leaves -44, giving firstSheetIndex+1.
     */
    private int computeScrollIndex() {
        if (scrollOffset == 0) {
            return firstSheetIndex;
        } else {
            int offset = Math.abs(scrollOffset);
            int targetIndex = firstSheetIndex;
            int cand;
            if (scrollOffset < 0) {
                for (cand = firstSheetIndex; cand < sheetCount; ++cand) {
                    // This walk counts every item, including locked ones, each at its tab width
                    // plus 37.
                    offset -= (getTabWidth(sheets[cand]) + 25 + 12);
                    if (offset <= 0) {
                        targetIndex = cand;
                        break;
                    }
                }
            } else {

                for (cand = firstSheetIndex - 1; cand >= 0; --cand) {
                    offset -= (getTabWidth(sheets[cand]) + 25 + 12);
                    if (offset <= 0) {
                        if (cand == firstSheetIndex) {
                            targetIndex = cand - 1;
                        } else {
                            targetIndex = cand;
                        }
                        break;
                    }
                }

                // Scrolling right past the start settles on index 0.
                if (offset > 0) {
                    return 0;
                }
            }

            // The result is clamped to 0..sheetCount-1.
            if (targetIndex < 0) {
                return 0;
            } else if (targetIndex >= sheetCount) {
                return sheetCount - 1;
            } else {
                return targetIndex;
            }
        }
    }

    private int getSheetNameHeight() {
        return FontCache.getMetrics(font).getHeight();
    }

    /**
     * Ignores out-of-range values and values equal to the sheet view's stored first tab. Otherwise
     * it updates both stores and repaints the tab area.
     */
    private void setFirstSheet(final int newFirstIndex) {
        if (control.getTabFirstSheet() != newFirstIndex && newFirstIndex < sheetCount && newFirstIndex >= 0) {
            control.setTabFirstSheet(newFirstIndex);
            firstSheetIndex = newFirstIndex;
            invalidateTabs();
        }
    }

    /**
     * Checks the live selection model, not the selectedSheets snapshot.
     */
    private boolean isSelectedSheet(int targetIndex) {
        int[] selected = sheetsModel.getSelectedSheets();

        for (int i = selected.length - 1; i >= 0; --i) {
            if (targetIndex == selected[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the sheet at newActiveIndex to the selection held before the current pick, and makes it
     * active. A chart sheet is ignored. For a locked item, the nearest visible item to its left is
     * used.
     */
    private void setFormulaActiveSheet(int newActiveIndex) {
        Worksheet worksheet = workBook.getSheetFromIndex(newActiveIndex);
        if (worksheet == null || !worksheet.getSheetChartFlag()) {
            for (; newActiveIndex >= 0 && sheets[newActiveIndex].getLocked() != false; --newActiveIndex) ;
            if (newActiveIndex < 0) {
                return;
            } else {
                // Despite its name, found is true when the index is absent from the snapshot. Only
                // then is the index appended, otherwise the snapshot is copied unchanged.
                boolean found = true;

                for (int i = selectedSheets.length - 1; i >= 0; --i) {
                    if (selectedSheets[i] == newActiveIndex) {
                        found = false;
                        break;
                    }
                }

                int[] newSelect;
                if (found) {
                    newSelect = new int[selectedSheets.length + 1];
                    System.arraycopy(selectedSheets, 0, newSelect, 0, selectedSheets.length);
                    newSelect[newSelect.length - 1] = newActiveIndex;
                } else {
                    newSelect = new int[selectedSheets.length];
                    System.arraycopy(selectedSheets, 0, newSelect, 0, newSelect.length);
                }

                int shId = workBook.getSheetID(newActiveIndex);
                // The sheet ID is passed twice as the pair that updateSelectSheets takes alongside
                // the new selection.
                int[] sheetIds = new int[]{shId, shId};
                setVisibleSheet(newActiveIndex);
                sheetsModel.setSheetIndex(newActiveIndex);
                control.updateSelectSheets(newSelect, sheetIds);
                // Reloads the items so that the new selection is shown with the selected-tab
                // colouring.
                refreshSheetsState();
                YozoApplication.getInstance().performActionEvent(417, control.getActiveSheet().getName());
            }
        }
    }

    /**
     * Repaints only the strip where tabs are drawn, at the right end when mirrored. Nothing
     * happens before the first layout.
     */
    private void invalidateTabs() {
        if (tabBarWidth > 0) {
            int left = mirrored ? getWidth() - tabBarWidth : 0;
            invalidate(left, 0, tabBarWidth + left, LayoutDefaults.sheetBarDefaultHeight);
        }

    }

    /**
     * Ends cell editing, deselects graphics unless auto-hide is on, and stops chart, object and
     * sheet-chart editing. Sheet-structure changes call this before modifying the workbook.
     */
    private void stopAllEdits() {
        if (control.isEditing()) {
            control.stopEditing();
        }

        if (!SheetOptions.isDoorsAutoHide()) {
            GraphicsMediator mediator = control.getMediator();
            if (mediator != null) {
                mediator.deSelectAll();
            }
        }

        control.getMediatorComponent().stopChartEdit();
        control.getMediatorComponent().stopEdit();
        if (control.getSheetChart() != null) {
            control.getSheetChart().stopEdit();
        }

    }

    /**
     * Moves the drag target to the tab under x. Until a drag is active, landing on the active tab
     * only records it, and a different tab starts the drag and asks for focus. Every change
     * repaints so that the insertion marker moves.
     */
    private void updateDragTarget(int x, int deltaY) {
        int targetSheet = findScrollTarget(x);
        if (targetSheet == -1) {
            return;
        } else {
            if ((touchState & 2) == 0) {
                if (targetSheet == activeSheetIndex) {
                    pendingSheetIndex = targetSheet;
                    return;
                }
                requestFocus();
                touchState |= 2;
                pendingSheetIndex = -1;
            }
            pendingSheetIndex = targetSheet;
            invalidateTabs();
            return;
        }

    }

    /**
     * Runs a sheet switch or the active-sheet deletion off the UI thread after a 100 ms pause. It
     * then hands the work to a main-looper handler, because views and the workbook are changed
     * there.
     */
    private class SheetActionThread extends Thread {
        int sheetIndex;
        boolean select;
        boolean focus;
        ActionHandler handler;

        public void setParams(int sheetIndex, boolean select, boolean focus) {
            this.sheetIndex = sheetIndex;
            this.select = select;
            this.focus = focus;
            handler = new ActionHandler();

        }

        @Override
        public void run() {
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = handler.obtainMessage();
            msg.what = 290;
            // A sheetIndex of -1, as set by removeActiveSheetDelayed, selects the deletion
            // message. Any other index selects the switch message.
            if (sheetIndex == -1) msg.what = 4368;
            handler.sendMessage(msg);
        }

        /**
         * Bound explicitly to the main looper, because the thread that sends to it is a worker
         * thread.
         */
        private class ActionHandler extends Handler {
            public ActionHandler() {
                super(Looper.getMainLooper());
            }

            @Override
            public void handleMessage(Message msg) {
                MainApp app = MainApp.getInstance();
                // Drops the message once the application is disposing or this bar has been
                // disposed, which sets control to null.
                if (app == null || app.willDispose()) return;
                if (control == null) return;
                switch (msg.what) {
                    case 290: {
                        MainApp.getInstance().packSolidObject(false);
                        switchSheet(sheetIndex, select, focus);
                        control.postInvalidate();
                        break;
                    }
                    case 4368: {
                        // After a successful removal, the selection is re-read for the active view
                        // and pushed to the sheet view. The bar then scrolls to the active tab and
                        // makes the first selected sheet the model's active sheet.
                        boolean removed = workBook.removeSheet();
                        if (removed) {
                            final int[] selectSheetIndex = workBook
                                    .getSelectSheetsIndex(workBook.getActiveViewID());
                            control.setSelectSheets(selectSheetIndex);
                            setVisibleSheet(activeSheetIndex);
                            sheetsModel.setSheetIndex(selectSheetIndex[0]);
                            MainApp.getInstance().actionEvent(566,
                                    removed);
                        }
                        break;
                    }
                }
                // The progress dialog is dismissed for both message kinds, whether or not the
                // removal succeeded.
                ProgressDialogUtil.Instance().dismissDlg();
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Follows the sheet view to another view of the book (SheetView.setSheetView): the sheet
     * selection is read from and written to that view's selection from now on.
     */
    public void changeViewID(int viewId) {
        sheetsModel.removeListener(this);
        sheetsModel = new SheetSelection(workBook, viewId);
        sheetsModel.addListener(this);
        // The selection snapshot and the active index are re-read for the new view before
        // repainting.
        selectedSheets = workBook.getSelectSheetsIndex(viewId);
        activeSheetId = control.getActiveSheet().getID();
        activeSheetIndex = workBook.getSheetIndex(activeSheetId);
        invalidate();
    }

    /**
     * Each call starts a new thread, so two quick calls run two independent delayed switches.
     */
    public void selectSheetDelayed(int sheetIndex, boolean select, boolean focus) {
        SheetActionThread handler = new SheetActionThread();
        handler.setParams(sheetIndex, select, focus);
        handler.start();
    }

    public void removeActiveSheetDelayed() {
        SheetActionThread handler = new SheetActionThread();
        handler.setParams(-1, false, false);
        handler.start();

    }

    /**
     * Removes queued messages with this code from the tab handler. Code 2 is the pending long
     * press.
     */
    public void cancelMessages(int what) {
        handler.removeMessages(what);
    }

    /**
     * Removes the given sheet by ID, then re-syncs the sheet view's selection and makes the first
     * selected index active in the model. This runs at once, unlike removeActiveSheetDelayed.
     */
    public void deleteSheet(Worksheet worksheet1) {
        int[] sheetIds = new int[]{worksheet1.getID()};
        workBook.removeSheet(worksheet1.getID(), sheetIds);
        final int[] selectSheetIndex = workBook.getSelectSheetsIndex();
        control.setSelectSheets(selectSheetIndex);
        setVisibleSheet(activeSheetIndex);
        sheetsModel.setSheetIndex(selectSheetIndex[0]);
    }

    /**
     * Opens the rename editor on the active tab, unless the workbook is busy, its current name
     * fails the validity check, or an editor is already open.
     */
    public void beginEditCurrentSheet() {
        if (workBook.getParent().getBusyState() != 0) {
            return;
        }

        StyledItem sheetItem = sheets[activeSheetIndex];
        String newName = sheetItem.getName();
        if (!SheetLayoutUtil.isValidSheetName(newName, true)) {
            return;
        } else {
            if (editor == null) {
                beginEditing(sheetItem);
            }

        }
    }

    /**
     * Returns false while busy or when SheetUtils.isNotDefaultName rejects the active sheet.
     * Otherwise it returns the result of applying the name to the active sheet through
     * SheetUtils.setSheetName.
     */
    public boolean isValidSheetName(String sheetName) {
        if (workBook.getParent().getBusyState() != 0) {
            return false;
        } else if (!SheetUtils.isNotDefaultName(control.getModel().getSheet())) {
            return false;
        } else {
            return SheetUtils.setSheetName(control.getModel().getSheet(), sheetName);
        }
    }

    /**
     * Follows the same guards as isValidSheetName but goes through SheetUtils.trySetSheetName,
     * passing the check flag through.
     */
    public boolean checkSheetName(String name, boolean check) {
        if (workBook.getParent().getBusyState() != 0) {
            return false;
        } else if (!SheetUtils.isNotDefaultName(control.getModel().getSheet())) {
            return false;
        } else {
            return SheetUtils.trySetSheetName(control.getModel().getSheet(), name, check);
        }
    }

    /**
     * Reloads the tab items and marks those in the model's selection so that drawSheetTab colours
     * them. Selected items without a fill get the highlight fill. Indices outside the new item
     * range are ignored.
     */
    public void refreshSheetsState() {
        sheets = workBook.getSheetsProperty();
        int[] activeSheetList = sheetsModel.getSelectedSheets();
        sheetCount = sheets.length;
        // After deletions, firstSheetIndex is pulled back inside the new range. With no sheets it
        // becomes -1, which drawTabs clamps to 0.
        if (firstSheetIndex >= sheetCount) {
            firstSheetIndex = sheetCount - 1;
        }

        int i;
        // All marks are cleared first, so sheets that left the selection lose their colouring.
        for (i = 0; i < sheetCount; ++i) {
            sheets[i].setHidden(false);
        }

        for (i = activeSheetList.length - 1; i >= 0; --i) {
            if (activeSheetList[i] >= 0 && activeSheetList[i] < sheetCount) {
                sheets[activeSheetList[i]].setHidden(true);
                if (sheets[activeSheetList[i]].getFillColor() == null) {
                    sheets[activeSheetList[i]].setFillColor(Theme.highlightText);
                }
            }
        }

        invalidateTabs();
    }

    /**
     * Replaces any queued message with the same code, and carries the coordinates in arg1 and
     * arg2. delayMillis is passed to sendMessageAtTime, so it must be an absolute uptime such as
     * the down time plus the timeouts used by onDown.
     */
    public boolean sendDelayedMessage(int msg, int x, int y, long delayMillis) {
        handler.removeMessages(msg);
        Message message = Message.obtain();
        message.what = msg;
        message.arg1 = x;
        message.arg2 = y;
        return handler.sendMessageAtTime(message, delayMillis);
    }

    /**
     * The second argument reaches switchSheet as isAddToGroupSheet and the third as
     * needRequestFocus.
     */
    public boolean selectSheetWithDelay(int sheetIndex, boolean focus, boolean select, boolean drawOld) {
        selectSheetDelayed(sheetIndex, focus, select);
        return true;
    }

    /**
     * Makes the sheet at newSheetIndex active. It stops graphics and chart editing, and narrows
     * the selection to that sheet unless it is already selected. It then repaints, reloads its ink
     * drawings, optionally moves focus, and reports the status. It returns false when cell editing
     * cannot be stopped.
     */
    public boolean switchSheet(int newSheetIndex, boolean isAddToGroupSheet, boolean needRequestFocus) {
        if (control == null) {
            return false;
        } else if (!workBook.getSsMainControl().canSelection() && !UndoHelper.skipRangeEdits && !control.stopEditing()) {
            return false;
        } else {
            if (!SheetOptions.isDoorsAutoHide()) {
                GraphicsMediator mediator = control.getMediator();
                if (mediator != null) {
                    mediator.deSelectAll();
                }
            }
            control.getMediatorComponent().stopChartEdit();
            control.getMediatorComponent().stopEdit();
            if (control.getSheetChart() != null) {
                control.getSheetChart().stopEdit();
            }
            Worksheet newSheet = control.getModel().getSheetFromIndex(newSheetIndex);
            if (newSheet != null) {
                // The selection is replaced by just this sheet when it was not selected, or when
                // grouping was asked for while every visible tab is already selected.
                if (isSelectedSheet(newSheetIndex) == false || isAddToGroupSheet && allSheetsDisabled()) {
                    int[] selectSheet = new int[]{newSheetIndex};
                    control.setSelectSheets(selectSheet);
                }
                sheetsModel.setSheetIndex(newSheetIndex);
                control.getModel().getParent().setNeedRepaint(true);
                control.invalidate();

                MainApp.getInstance().getIsfKit().refreshTarget();
                IsfDrawingController drawingController = MainApp.getInstance().getIsfKit().getIsfManager();
                Sheet sheet = (Sheet) newSheet;
                drawingController.setDrawingsForPage(sheet.getList(), sheet.getID(), false);
                MainApp.getInstance().getIsfKit().updateOverlay(false, true, false);
                // While the sheet view still has a layout pending, it is switched to the active
                // sheet explicitly before the application action is sent.
                if (control.isLayoutPending()) {
                    control.switchToSheet(control.getActiveSheet().getID());
                    YozoApplication.getInstance().performActionFromApplication(695, null);
                }
            }

            // A selected shape on the new sheet takes focus through the mediator component.
            // Otherwise the sheet view takes focus.
            if (needRequestFocus) {
                boolean newSheetHasSolidObject = false;
                if (newSheet != null) {
                    SSShapeObjectManager ssShapeObjectManager = (SSShapeObjectManager) newSheet.getShapeModel();
                    if (ssShapeObjectManager.hasSelectedObject()) {
                        newSheetHasSolidObject = true;
                    }
                }

                View focusView;
                if (newSheetHasSolidObject) {
                    focusView = control.getMediatorComponent();
                } else {
                    focusView = control;
                }
                focusView.requestFocus();
            }

            if (SystemConfig.DESK) {
                YozoApplication.getInstance().performActionFromApplication(693, null);
            }

            YozoApplication.getInstance().performActionEvent(417,control.getActiveSheet().getName());
            reportEditStatus();
            return true;
        }
    }

    /**
     * Installs a selection and makes activeSheetIndexNew active only if it belongs to the
     * selection. Otherwise the first selected index becomes active. For example, [2,4] with 3
     * makes 2 active.
     */
    public void applySelection(int[] selectedSheetsNew, int activeSheetIndexNew) {
        setSelectSheets(selectedSheetsNew);
        boolean found = false;
        for (int i = 0; i < selectedSheetsNew.length; ++i) {
            if (selectedSheetsNew[i] == activeSheetIndexNew) {
                found = true;
                break;
            }
        }

        int sheetIndex;
        if (!found) {
            sheetIndex = selectedSheetsNew[0];
        } else {
            sheetIndex = activeSheetIndexNew;
        }

        sheetsModel.setSheetIndex(sheetIndex);
        refreshSheetsState();
    }

    /**
     * Sends the tracker report for a spreadsheet. When comments are shown it marks the comment
     * flag YES and posts an application action 200 ms later on the calling thread's looper.
     */
    public void reportEditStatus() {
        String ifCom = ReportMiniPadEventId.EditStatusParam.IfCom.NO.getType();
        if (MainApp.getInstance().mShowComment) {
            ifCom = ReportMiniPadEventId.EditStatusParam.IfCom.YES.getType();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YozoApplication.getInstance().performActionFromApplication(835,
                            null);
                }
            }, 200);
        }
        TrackerReport.reportReviewState(ReportMiniPadEventId.EditStatusParam.DocType.SS.getType(), ifCom,
                ReportMiniPadEventId.EditStatusParam.IfRevise.NO.getType(), ReportMiniPadEventId.EditStatusParam.IfRemarks.NO.getType());
    }

    /**
     * Adds a single-line EditText over the tab, using the tab font in pixel size. It registers
     * this bar as its text watcher, so every change relays the editor out, and it shows the soft
     * keyboard on it.
     */
    void beginEditing(StyledItem sheetItem) {
        editingSheet = sheetItem;
        String tabName = sheetItem.getName();
        EditText editView = new EditText(this.getContext());
        editor = editView;
        editView.setPadding(1, 1, 1, 1);
        editView.setSingleLine();
        editView.setFocusable(true);
        editView.setFocusableInTouchMode(true);
        editView.addTextChangedListener(this);
        this.addView(editView);
        editView.setTypeface(FontCache.getTypeface(font.getFamily(), 0));
        editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getSize());
        editView.setText(tabName);

        editView.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editView, 0);
    }

    /**
     * Closes the rename editor. When not cancelling, the typed name is applied to the active sheet
     * first. If it is rejected, the editor stays open with its text selected and false is
     * returned. The method returns true when no editor is open.
     */
    boolean finishEditing(boolean cancel) {
        if (editor != null) {
            if (!cancel) {
                editor.getText();
                if (!SheetUtils.setSheetName(control.getModel().getSheet(), editor.getText().toString())) {
                    editor.requestFocus();
                    editor.selectAll();
                    return false;
                }
            }

            EditText editView = editor;
            // The editor is cleared before the view is removed, so isEditing() and drawSheetTab
            // already treat the rename as closed when the tabs repaint.
            editor = null;
            editView.removeTextChangedListener(this);
            this.removeView(editView);
            invalidateTabs();
            editOldName = null;
            editingSheet = null;
            // Focus goes back to the sheet and the keyboard is hidden.
            control.focusSheet();
            hideKeyboard();

        }
        clearGraphicsState();
        return true;
    }

    public boolean commitEdit() {
        return finishEditing(false);
    }

    /**
     * The new-sheet tab has a fixed dimension. A sheet tab is its text width plus 10, or 0 when
     * locked, plus the add width. A name 40 pixels wide with an add width of 20 gives 70.
     */
    public int getTabWidth(StyledItem styledItem) {
        if (styledItem.equals(newSheetTab)) {
            return getResources().getDimensionPixelSize(R.dimen.a0000_sheetbar_new_width);
        } else {
            return (styledItem.getLocked() ? 0 : FontCache.getMetrics(font).stringWidth(styledItem.getName()) + 10) +
                    getResources().getDimensionPixelSize(R.dimen.a0000_sheetbar_add_width);
        }
    }

    /**
     * Unhides every hidden sheet by name. Each call re-syncs the selection with the sheet view.
     */
    public void unhideAllSheets() {
        String[] sheetNames = workBook.getAllHideSheetName();

        for (String sheetName : sheetNames) {
            this.setUnHideSheet(sheetName);
        }
    }

    public void setSheetModelIndex(int index) {
        sheetsModel.setSheetGroupId(index);
    }

    public void hideCurrentSheet() {
        workBook.setSheetHide();
    }

    public void hideSheet(Worksheet sheet, boolean hide) {
        workBook.setSheetHide(sheet, control.getActiveSheetViewID(), hide);
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.getWindowToken(), 2);
        }
    }

    /**
     * Key code 66 is KEYCODE_ENTER. Its down event commits the rename, and its up event returns
     * false without being passed on.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == 66) {
            return event.getAction() == 0 ? finishEditing(false) : false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Unregisters from the workbook and the selection model and drops every reference. After this,
     * control is null, which the delayed action handler checks before it acts.
     */
    @Override
    public void dispose() {
        editOldName = null;
        if (editingSheet != null) {
            editingSheet.dispose();
            editingSheet = null;
        }

        font = null;
        ((WorkBook) workBook).removeSheetListener(this);
        workBook = null;
        sheetsModel.removeListener(this);
        sheetsModel.dispose();
        sheetsModel = null;
        selectedSheets = null;
        control = null;
        sheets = null;
        if (newSheetTab != null) {
            newSheetTab.dispose();
            newSheetTab = null;
        }

        if (editor != null) {
            editor = null;
        }

        tabPositions = null;
        tabOffsets = null;
        visibleRect = null;
        copyPasteDialog = null;
        deleteButton = null;
        copyButton = null;
        renameButton = null;
        paint = null;
        if (cachedFont != null) {
            cachedFont.dispose();
            cachedFont = null;
        }

        gestureDetector = null;
        handler = null;
    }

    public String[] getAllHideSheetName() {
        return workBook.getAllHideSheetName();
    }

    public View getEditor() {
        return editor;
    }

    public int[] getOldSelect() {
        return selectedSheets;
    }

    @Override
    public SheetSelection getSheetsModel() {
        return sheetsModel;
    }

    /**
     * Collects the names of the visible items in index order, in an array trimmed to their count.
     */
    public String[] getSheetsName() {
        String[] sheetNames = new String[sheetCount];
        int index = 0;
        for (int i = 0; i < sheetCount; ++i) {
            if (sheets[i].getLocked() == false) {
                sheetNames[index++] = sheets[i].getName();
            }
        }
        String[] result = new String[index];
        System.arraycopy(sheetNames, 0, result, 0, index);
        return result;
    }

    public boolean canHideSheet() {
        return workBook.canHideSheet();
    }

    /**
     * Aborts with the protection error on a protected book. Otherwise it ends all editing, appends
     * a sheet, re-syncs the selection, makes the first selected sheet active and repaints it.
     */
    public void addNewSheet() {
        if (!this.isBookProtected()) {
            stopAllEdits();
            workBook.addSheet();
            int[] selectSheetIndex = workBook.getSelectSheetsIndex();
            control.setSelectSheets(selectSheetIndex);
            sheetsModel.setSheetIndex(selectSheetIndex[0]);
            refreshSheetView(selectSheetIndex[0]);
        }
    }

    /**
     * Keeps the rename editor over the active tab. On a text change, the typed name is written
     * into the tab item so that its width updates. The strip scrolls forward until the widened tab
     * fits, and the EditText is laid out in the tab's text area.
     */
    public void layoutEditor() {
        EditText editView = editor;
        if (editingSheet != null && editView != null) {
            String newName = editView.getText().toString();
            if (editOldName == null || !editOldName.equals(newName)) {
                editOldName = newName;
                editingSheet.setName(newName);
                int x = getTabOffset(activeSheetIndex);
                int tabWidth = getTabWidth(editingSheet);

                // Each pass advances the leftmost tab by one visible sheet and re-measures the
                // offset. It stops when the tab fits or when the active tab becomes the leftmost
                // one.
                while (x + tabWidth > tabBarWidth && activeSheetIndex > firstSheetIndex) {
                    setFirstSheet(findNextVisibleSheet(firstSheetIndex));
                    x = getTabOffset(activeSheetIndex);
                }

                if (mirrored) {
                    x = getWidth() - x - tabWidth;
                }

                x += 25;
                final int cellHeight = LayoutDefaults.sheetBarDefaultHeight;
                editView.layout(x, 1, x + tabWidth, cellHeight - 10);
                invalidateTabs();
            }
        }
    }

    /**
     * Inserts a sheet before the given one, or before whatever addSheetBefore picks for null as
     * the new-tab tap passes. It then re-syncs the selection, activates the first selected sheet
     * and repaints. No protection check is made here.
     */
    public void insertSheetBefore(Worksheet targetSheet) {
        stopAllEdits();
        workBook.addSheetBefore(targetSheet);
        int[] selectSheetIndex = workBook.getSelectSheetsIndex();
        control.setSelectSheets(selectSheetIndex);
        sheetsModel.setSheetIndex(selectSheetIndex[0]);
        refreshSheetView(selectSheetIndex[0]);
        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
    }

    public boolean isEditing() {
        return editor != null;
    }

    /** True while a tab rename is open and the name typed so far is not a valid sheet name. */
    public boolean hasInvalidName() {
        return editor != null && !SheetUtils.isValidSheetName(editor.getText().toString());
    }

    /**
     * True when no item is both visible and unmarked, that is, when every visible tab is in the
     * current selection.
     */
    public boolean allSheetsDisabled() {
        for (int i = 0; i < sheetCount; ++i) {
            if (sheets[i].getHidden() == false && sheets[i].getLocked() == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs from the delayed long-press message. The first argument is the x recorded on the down
     * event and is checked against the bar width. A drag starts only on the active tab, in edit
     * view, when no drag is already running and any rename commits.
     */
    public void onLongPressTab(int sheetIndex, int y) {
        if (sheetIndex >= 0 && sheetIndex <= tabBarWidth) {
            int touchState = this.touchState;
            if (editor != null && finishEditing(false) == false) {
                return;
            } else if (workBook.getSsMainControl().canSelection() || control.stopEditing()) {
                int tabOffset = hitTestSheet(sheetIndex, y);
                if (isEnabled() && tabOffset != -1 && tabOffset != -2) {
                    if (tabOffset == activeSheetIndex && (touchState & 2) == 0 && MainApp.getInstance().isEditView()) {
                        this.touchState = touchState | 2;
                        pendingSheetIndex = activeSheetIndex;
                        requestFocus();
                        invalidateTabs();
                    }

                }
            }
        }
    }

    /**
     * Delete queues the delayed removal of the active sheet, and rename opens the editor through
     * selectSheetAt. Copy clears any clipboard text and then copies the selected sheets into the
     * same workbook at the active index.
     */
    public void onClick(View view) {
        if (view == deleteButton) {
            removeActiveSheetDelayed();
        } else if (view == renameButton) {
            selectSheetAt(activeSheetIndex);
        } else if (view == copyButton) {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null && clipboardManager.hasText()) {
                clipboardManager.setText(null);
            }

            SpreadsheetBook workBook = this.workBook;
            SheetTransfer.copySelectedSheetsAt(workBook, workBook, activeSheetIndex);
        }
        clearGraphicsState();
    }

    /**
     * Outside edit view the event is consumed. Otherwise any rename is committed and the tab under
     * the point is passed to selectSheetAt, which starts a rename only for the active tab.
     */
    public boolean onDoubleTap(MotionEvent event) {
        if (!MainApp.getInstance().isEditView()) {
            return true;
        }
        int x;
        if (mirrored) {
            x = (int) (getWidth() - event.getX() - 1f);
        } else {
            x = (int) event.getX();
        }
        int y = (int) event.getY();
        if (x >= 0 && x <= tabBarWidth) {
            gestureFlags &= ~1;
            if (editor != null && finishEditing(false) == false) {
                return true;
            } else {
                return selectSheetAt(hitTestSheet(x, y));
            }
        } else {
            return true;
        }
    }

    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    /**
     * The argument is a hit-test result: -1 for none, -2 for the new tab. A rename starts only
     * when canSelection() is false, the index is the active sheet and the structure is
     * unprotected. Every path returns true.
     */
    private boolean selectSheetAt(int focusView) {
        boolean selectValid = workBook.getSsMainControl().canSelection();
        if (!selectValid && !control.stopEditing()) {
            return true;
        } else {
            if (isEnabled() && focusView != -1 && focusView != -2 && !selectValid) {
                if (focusView == activeSheetIndex && !control.getModel().isProtectBookStructure()) {
                    control.stopAllEditing();
                    setVisibleSheet(focusView);
                    beginEditCurrentSheet();
                }
            }
            return true;
        }
    }

    /**
     * Schedules message 2 at the down time plus the long-press and tap timeouts. If no lift or
     * scroll cancels it first, TabHandler turns it into onLongPressTab with the down coordinates.
     */
    public boolean onDown(MotionEvent event) {
        clearGraphicsState();
        long eventTime = event.getDownTime();
        int downTime = 2;
        eventTime += (longPressTimeout + tapTimeout);
        sendDelayedMessage(downTime, (int) event.getX(), (int) event.getY(), eventTime);
        return true;
    }

    /**
     * Tabs are drawn only when the tab bar flag is on. The canvas state is saved around drawTabs.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (SystemConfig.isShowSheetTabBar) {
            canvas.save();
            this.drawTabs(canvas);
            canvas.restore();
        }
    }

    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Captures the global visible rectangle and sets the tab width. It returns before doing so
     * while activeSheetId no longer resolves, so the previous width remains in effect.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        visibleRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
        getGlobalVisibleRect(visibleRect);
        if (workBook.getSheet(activeSheetId) == null) {
            return;
        }
        if (initialized) {
            tabBarWidth = r - l;
        } else {
            tabBarWidth = -1;
        }

        layoutEditor();
    }

    public void onLongPress(MotionEvent arg0) {
    }

    /**
     * Any scroll suppresses the following tap and cancels the pending long press. During a drag it
     * only moves the drop target. Otherwise it accumulates the finger movement into scrollOffset,
     * which goes negative as the finger moves left.
     */
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        suppressTap = true;
        int touchState = this.touchState;
        cancelMessages(2);
        if ((2 & touchState) != 0) {
            updateDragTarget((int) event2.getX(), (int) event2.getY());
        } else {
            scrollOffset = (int) (scrollOffset - distanceX);
            invalidateTabs();
        }

        return true;
    }

    public void onShowPress(MotionEvent event) {
    }

    public boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }

    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        layoutEditor();
    }

    /**
     * Touches are swallowed while the sheet view is flinging. A lift is handled here directly,
     * because the detector's tap callbacks only return true.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if (control.getEventProcessor().isFlinging()) {
            return true;
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                handleSheetClick(event);
            }

            return gestureDetector.onTouchEvent(event);
        }
    }

    public void deleteActiveSheet() {
        removeActiveSheetDelayed();
    }

    /**
     * Clears the clipboard text, ends all editing, copies the selected sheets at the active index
     * within the same workbook, and repaints using the workbook's ctrl sheet ID as the refresh
     * argument.
     */
    public void cutActiveSheet() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null && clipboardManager.hasText()) {
            clipboardManager.setText(null);
        }

        this.stopAllEdits();
        int ctrlSheetId = workBook.getCtrlSheetID();
        SpreadsheetBook workBook = this.workBook;
        SheetTransfer.copySelectedSheetsAt(workBook, workBook, activeSheetIndex);
        this.refreshSheetView(ctrlSheetId);
    }

    /**
     * Aborts with the protection error on a protected book. Otherwise it asks the workbook to move
     * to index, then re-syncs the selection of the active view and repaints.
     */
    public void moveSheetTo(int index) {
        if (!this.isBookProtected()) {
            workBook.moveSheet(index);
            control.setSelectSheets(workBook.getSelectSheetsIndex(workBook.getActiveViewID()));
            control.invalidateView();
            refreshSheetsState();
        }
    }

    /**
     * Draws the visible tabs, the new-sheet tab and, during a drag, the insertion marker. It needs
     * a positive tab width and a clip that overlaps the tab strip.
     */
    public void drawTabs(Canvas canvas) {
        if (tabBarWidth <= 0) {
            return;
        } else {
            Rect clip = canvas.getClipBounds();
            if (clip.left < tabBarWidth && clip.right > 0) {
                int startX = scrollOffset;
                int lastIdx = 0;

                if (firstSheetIndex < 0) {
                    firstSheetIndex = 0;
                }
                // The forward pass measures slots from the scroll offset until the bar is filled.
                // It leaves startX at the new tab's position and lastIdx at the last item reached.
                for (int idx = firstSheetIndex; idx < sheetCount && startX < tabBarWidth; ++idx) {
                    StyledItem item = sheets[idx];
                    if (!item.getLocked()) {
                        int w = getTabWidth(item);
                        startX += w + 25 + 12;
                    }
                    lastIdx = idx;
                }

                this.drawSheetTab(canvas, -2, startX, newSheetTab);
                // The position is stored without the scroll offset, because hit testing always
                // runs after resetScrollState has cleared it.
                newTabPosition = startX - scrollOffset;
                // One extra tab to the left of the scroll target is included, so that a partially
                // scrolled-in tab is painted.
                int firstIdx = computeScrollIndex();
                if (firstIdx > 0) {
                    --firstIdx;
                }

                int activeX = -1;

                // tabs are drawn right to left; the active one is drawn last so it stays on top
                for (int idx = lastIdx; idx >= firstIdx; --idx) {
                    StyledItem item = sheets[idx];
                    int w;
                    if (!item.getLocked()) {
                        w = getTabWidth(item);
                        startX -= w + 25 + 12;
                        if (idx == activeSheetIndex) {
                            activeX = startX;
                        } else {
                            drawSheetTab(canvas, idx, startX, item);
                        }
                    }
                }

                // With no scroll, the tab just left of the drawn range is passed
                // Integer.MIN_VALUE, so drawSheetTab paints neither its background nor its label.
                if (scrollOffset == 0) {
                    int prevIdx = findPrevVisibleSheet(firstIdx);
                    if (prevIdx != -1) {
                        drawSheetTab(canvas, prevIdx, Integer.MIN_VALUE, sheets[prevIdx]);
                    }
                }

                // The active tab is painted at its recorded position only if it lies in the drawn
                // range.
                if (activeSheetIndex >= firstIdx && activeSheetIndex <= lastIdx) {
                    drawSheetTab(canvas, activeSheetIndex, activeX, sheets[activeSheetIndex]);
                }
                if ((touchState & 2) > 0 && pendingSheetIndex >= firstSheetIndex) {
                    // The marker sits 25 pixels into the pending target's slot, and it is skipped
                    // when that point is past the tab strip.
                    int markX = getTabOffset(pendingSheetIndex) + 25;
                    if (markX < tabBarWidth) {
                        if (mirrored) {
                            markX = getWidth() - markX - 25;
                        }

                        Paint markPaint = new Paint();
                        markPaint.setColor(-1);

                        // Four white lines that shrink from 7 pixels to 1 draw a small downward
                        // triangle at the top of the bar.
                        for (int j = 1; j < 5; ++j) {
                            canvas.drawLine(markX + 4 - j, j, markX - 4 + j, j, markPaint);
                        }
                    }

                }
            }
        }
    }

    /**
     * Goes through the delayed thread, so the switch happens about 100 ms later with grouping and
     * focus both requested.
     */
    public void setActiveSheet(int newActiveIndex) {
        selectSheetWithDelay(newActiveIndex, true, true, true);
    }

    /**
     * The first item whose name matches exactly is scrolled into view and then switched to with a
     * delay. An unknown name does nothing.
     */
    public void setActiveSheet(String targetName) {
        for (int i = 0; i < sheetCount; ++i) {
            if (targetName.equals(sheets[i].getName())) {
                this.setVisibleSheet(i);
                this.setActiveSheet(i);

                return;
            }
        }

    }

    /**
     * Does the same as the index version but starts from a worksheet. It uses the worksheet's own
     * ID for the ID pair even when a locked item makes it fall back to an earlier index.
     */
    public void setFormulaActiveSheet(Worksheet worksheet) {
        if (worksheet != null && !worksheet.getSheetChartFlag()) {
            int activeSheetId = worksheet.getID();
            int activeIndex = workBook.getSheetIndex(activeSheetId);
            for (; activeIndex >= 0 && sheets[activeIndex].getLocked() != false; --activeIndex) ;
            if (activeIndex < 0) {
                return;
            } else {
                boolean found = true;

                for (int i = selectedSheets.length - 1; i >= 0; --i) {
                    if (selectedSheets[i] == activeIndex) {
                        found = false;
                        break;
                    }
                }

                int[] newSelect;
                if (found) {
                    newSelect = new int[selectedSheets.length + 1];
                    System.arraycopy(selectedSheets, 0, newSelect, 0, selectedSheets.length);
                    newSelect[newSelect.length - 1] = activeIndex;
                } else {
                    newSelect = new int[selectedSheets.length];
                    System.arraycopy(selectedSheets, 0, newSelect, 0, newSelect.length);
                }
                int[] sheetIds = new int[]{activeSheetId, activeSheetId};
                setVisibleSheet(activeIndex);
                sheetsModel.setSheetIndex(activeIndex);
                control.updateSelectSheets(newSelect, sheetIds);
                refreshSheetsState();
            }
        }
    }

    /**
     * Moves to the next visible sheet. With withRange it schedules a delayed switch and scrolls.
     * Otherwise it adds that sheet to the selection picked in canSelection mode.
     */
    public void setNextActiveSheet(boolean withRange) {
        for (int i = activeSheetIndex + 1; i < sheetCount; ++i) {
            if (sheets[i].getLocked() == false) {
                if (withRange) {
                    selectSheetWithDelay(i, true, true, true);
                    setVisibleSheet(i);
                } else {
                    Worksheet worksheet = workBook.getSheetFromIndex(i);
                    // A chart sheet is stepped over, because setFormulaActiveSheet ignores chart
                    // sheets. The index is clamped to the last item.
                    if (worksheet != null && worksheet.getSheetChartFlag()) {
                        i++;
                    }
                    setFormulaActiveSheet(i >= sheetCount ? sheetCount - 1 : i);
                }
                break;
            }
        }
    }

    /**
     * Extends or moves the selection to the next visible sheet. When every visible tab is already
     * selected, the selection collapses to that one sheet. Otherwise, with mixSelect, it is
     * appended to the selection along with its own select vector.
     */
    public void setNextShiftActiveSheet(boolean mixSelect) {
        if (activeSheetIndex == sheetCount - 1) {
            return;
        } else if (!control.getSsMainControl().canSelection() && !control.stopEditing()) {
            return;
        } else {
            if (allSheetsDisabled()) {
                int targetIndex = activeSheetIndex;

                for (int i = activeSheetIndex + 1; i < sheetCount; ++i) {
                    if (sheets[i].getLocked() == false) {
                        targetIndex = i;
                        break;
                    }
                }
                if (mixSelect) {
                    int[] selectSheets = new int[]{targetIndex};
                    control.setSelectSheets(selectSheets);
                    setVisibleSheet(selectSheets[0]);
                    sheetsModel.setSheetIndex(selectSheets[0]);
                } else {
                    setFormulaActiveSheet(targetIndex);
                }
            } else {
                // The first visible sheet after the active one is the only one handled. The break
                // ends the loop after it.
                for (int i = activeSheetIndex + 1; i < sheetCount; ++i) {
                    if (sheets[i].getLocked() == false) {
                        if (mixSelect) {
                            if (!isSelectedSheet(i)) {
                                int[] current = sheetsModel.getSelectedSheets();
                                int[] extended = new int[current.length + 1];
                                System.arraycopy(current, 0, extended, 0, current.length);
                                extended[extended.length - 1] = i;
                                control.setSelectVector(workBook.getSheetFromIndex(i).getSelectVector());
                                control.setSelectSheets(extended);
                            }
                            setVisibleSheet(i);
                            sheetsModel.setSheetIndex(i);
                        } else {
                            setFormulaActiveSheet(i);
                        }
                        break;
                    }
                }

            }
        }
    }

    /**
     * Mirrors setNextShiftActiveSheet towards lower indices. In the extending branch the sheet
     * becomes active through the delayed setActiveSheet, not through the model directly.
     */
    public void setPreShiftActiveSheet(boolean mixSelect) {
        if (activeSheetIndex == 0) {
            return;
        } else if (!control.getSsMainControl().canSelection() && !control.stopEditing()) {
            return;
        } else {
            if (allSheetsDisabled()) {
                int targetIndex;
                targetIndex = activeSheetIndex;

                for (int i = activeSheetIndex; i >= 1; --i) {
                    if (sheets[i - 1].getLocked() == false) {
                        targetIndex = i - 1;
                        break;
                    }
                }

                if (mixSelect) {
                    int[] selectSheets = new int[]{targetIndex};
                    control.setSelectSheets(selectSheets);
                    setVisibleSheet(selectSheets[0]);
                    sheetsModel.setSheetIndex(selectSheets[0]);
                } else {
                    setFormulaActiveSheet(targetIndex);
                }
            } else {
                for (int i = activeSheetIndex; i >= 1; --i) {
                    if (sheets[i - 1].getLocked() == false) {
                        if (mixSelect) {
                            if (!isSelectedSheet(i - 1)) {
                                int[] current = sheetsModel.getSelectedSheets();
                                int[] extended = new int[current.length + 1];
                                System.arraycopy(current, 0, extended, 0, current.length);
                                extended[extended.length - 1] = i - 1;
                                control.setSelectVector(workBook.getSheetFromIndex(i - 1).getSelectVector());
                                control.setSelectSheets(extended);
                            }
                            setVisibleSheet(i - 1);
                            setActiveSheet(i - 1);
                        } else {
                            setFormulaActiveSheet(i - 1);
                        }
                        break;
                    }
                }

            }
        }
    }

    /**
     * Mirrors setNextActiveSheet towards lower indices. A chart sheet is stepped over, and the
     * index is clamped at 0.
     */
    public void setPreviousActiveSheet(boolean withRange) {

        for (int i = activeSheetIndex; i >= 1; --i) {
            if (sheets[i - 1].getLocked() == false) {
                if (withRange) {
                    selectSheetWithDelay(i - 1, true, true, true);
                    setVisibleSheet(i - 1);
                } else {
                    Worksheet worksheet = workBook.getSheetFromIndex(i - 1);
                    if (worksheet != null && worksheet.getSheetChartFlag()) {
                        --i;
                    }
                    setFormulaActiveSheet(i - 1 < 0 ? 0 : i - 1);
                }
                break;
            }
        }

    }

    /**
     * Ignores zero or negative ratios. Otherwise it pushes the value to the workbook and repaints
     * asynchronously.
     */
    public void setRatio(double ratioValue) {
        if (ratioValue <= 0.0) {
            return;
        } else {
            ratio = ratioValue;
            control.getModel().setRatio(ratio);
            postInvalidate();
        }
    }

    /**
     * Toggles one index in the model's selection and makes it the active index. [0,2] toggling 2
     * gives [0], while toggling 3 gives [0,2,3]. The tab is then scrolled into view and the items
     * are reloaded.
     */
    public void setSelectSheet(int sheetIndex) {
        activeSheetIndex = sheetIndex;
        int[] selectList = sheetsModel.getSelectedSheets();
        int len2 = selectList.length;
        boolean exitFlag = false;
        int testIndex = 0;

        for (testIndex = 0; testIndex < len2; ++testIndex) {
            if (sheetIndex == selectList[testIndex]) {
                exitFlag = true;
                break;
            }
        }

        int[] newSelect;
        if (exitFlag) {
            newSelect = new int[len2 - 1];
            System.arraycopy(selectList, 0, newSelect, 0, testIndex);
            System.arraycopy(selectList, testIndex + 1, newSelect, testIndex, len2 - testIndex - 1);
        } else {
            newSelect = new int[len2 + 1];
            System.arraycopy(selectList, 0, newSelect, 0, len2);
            newSelect[newSelect.length - 1] = sheetIndex;
        }

        control.setSelectSheets(newSelect);
        setVisibleSheet(sheetIndex);
        refreshSheetsState();
    }

    /**
     * Looks up the sheet by name. Outside canSelection mode it activates the sheet. Inside it, the
     * sheet is added to the selection, and a chart range pick re-reads the current range against
     * that sheet.
     */
    public void setSelectSheet(String targetName) {
        Worksheet sheet = workBook.getSheet(targetName);
        if (sheet != null) {
            int selectIndex = workBook.getSheetIndex(sheet.getID());
            boolean selectState = workBook.getSsMainControl().canSelection();
            if (!selectState && !control.stopEditing()) {
                return;
            }

            if (!selectState) {
                control.activateSheet(selectIndex);
            } else {
                setFormulaActiveSheet(selectIndex);
                if (control.isChartRangeSelecting() == true) {
                    CellReference[] refs = sheet.parseAddressForChart(control.getCurrentSelectRange());
                    // The chart range is selected only when its first reference lies on the
                    // now-active sheet. Otherwise the range selection is cleared.
                    if (refs == null || refs.length <= 0 || refs[0].getSheetIndex() != control.getActiveSheet().getID()) {
                        control.getSelectRange().clearSelection();
                    } else {
                        control.getSelectRange().selectRange(refs[0].startRow, refs[0].startCol, refs[0].endRow, refs[0].endCol, true);
                    }
                    YozoApplication.getInstance().performActionEvent(417, control.getActiveSheet().getName());
                }
            }
            invalidate();
        }

    }

    /**
     * Null or empty arrays are ignored. The snapshot is kept only outside canSelection mode, so a
     * pick in that mode does not overwrite the selection held before it.
     */
    public void setSelectSheets(int[] selectSheets) {
        if (selectSheets != null && selectSheets.length != 0) {
            if (!workBook.getSsMainControl().canSelection()) {
                selectedSheets = selectSheets;
            }

            sheetsModel.setSelectedSheets(selectSheets);
        }
    }

    /**
     * Unhides by name, then makes the sheet view and model follow the workbook's selection, with
     * the first entry active.
     */
    public void setUnHideSheet(String sheetName) {
        workBook.setSheetUnhide(sheetName);
        int[] selectSheetIndex = workBook.getSelectSheetsIndex();
        control.setSelectSheets(selectSheetIndex);
        sheetsModel.setSheetIndex(selectSheetIndex[0]);
    }

    /**
     * Scrolls so that the tab at sheetIndex is on screen. A target left of the first tab becomes
     * the first tab. Otherwise the first tab advances one visible sheet at a time until the slots
     * from first to target fit the bar width.
     */
    public void setVisibleSheet(int sheetIndex) {
        if (tabBarWidth < 0) {
            return;
        }
        int first = firstSheetIndex;
        if (sheetIndex >= first) {
            if (control != null && initialized) {
                if (first < 0) {
                    first = 0;
                }
                // move the first tab forward until every tab up to the target fits in the bar
                int newFirst = first;
                int tabWidth = getTabWidth(sheets[newFirst]) + 25 + 12;
                for (int j = newFirst; j < sheetIndex; ) {
                    int cand = findNextVisibleSheet(j);
                    if (cand <= sheetIndex && cand < sheetCount && cand != j) {
                        int w = getTabWidth(sheets[cand]) + 25;
                        tabWidth += w + 12;
                        // When the target run reaches the last sheet, room for the new-tab icon
                        // and its gap is also required.
                        if (cand + 1 == sheetCount) {
                            tabWidth += (newTabIcon.getWidth() + 12);
                        }

                        if (tabWidth <= tabBarWidth) {
                            j = cand;
                            continue;
                        }

                        // On overflow the sum restarts from the next visible leftmost tab. With a
                        // bar of 300, slots of 97 and target 3, the run 0..3 needs 388, so the run
                        // starts again from 1, needs 291 and fits, and 1 becomes first.
                        newFirst = findNextVisibleSheet(newFirst);
                        tabWidth = getTabWidth(sheets[newFirst]) + 25 + 12;
                        j = newFirst;
                        continue;
                    }
                    break;
                }
                setFirstSheet(newFirst);
                return;
            }
            // Without a sheet view or initialisation, the current first index is simply set again,
            // which changes nothing.
            sheetIndex = first;
        }
        setFirstSheet(sheetIndex);
    }

    /**
     * Re-derives the active sheet after workbook or selection changes and reloads the items.
     * Events that arrive while the sheet view is editing are dropped.
     */
    @Override
    public void onSheetEvent(SheetEvent event) {
        if (control.isEditing()) {
            return;
        }

        clearGraphicsState();
        switch (event.getType()) {
            case 0: {
                activeSheetId = sheetsModel.getSheetId();
                break;
            }
            case 4: {
                boolean triedLoc = false;
                // Runs while activeSheetId no longer resolves or is 0. If the active tab was the
                // last one, it steps back. Otherwise the first pass keeps the same index, taking
                // the sheet that now sits there, and later passes step forward, wrapping by
                // modulo.
                while (workBook.getSheetIndex(activeSheetId) == -1 || activeSheetId == 0) {
                    if (activeSheetIndex == sheetCount - 1) {
                        --activeSheetIndex;
                    } else {
                        if (triedLoc) {
                            ++activeSheetIndex;
                        }

                        triedLoc = true;
                    }
                    activeSheetIndex %= sheetCount;
                    activeSheetId = workBook.getSheetID((byte) 0, activeSheetIndex);
                }

                activeSheetIndex = workBook.getSheetIndex(activeSheetId);
                int[] selection = new int[]{activeSheetIndex};
                setSelectSheets(selection);
                setActiveSheet(activeSheetIndex);
                activeSheetIndex = workBook.getSheetIndex(activeSheetId);
                break;
            }
            case 9: {
                // Advances cyclically until a sheet the workbook does not hide is found. Only that
                // sheet is then selected, made active and scrolled into view.
                while (workBook.getSheet(activeSheetId).isHide()) {
                    activeSheetIndex = (activeSheetIndex + 1) % sheetCount;
                    activeSheetId = workBook.getSheetID((byte) 0, activeSheetIndex);
                }

                activeSheetIndex = workBook.getSheetIndex(activeSheetId);
                int[] sels = new int[]{activeSheetIndex};
                sheetsModel.setSelectedSheets(sels);
                setActiveSheet(activeSheetIndex);
                setVisibleSheet(activeSheetIndex);
            }
        }

        // Every event type ends with the index derived again from the ID, so it matches the
        // current order.
        activeSheetIndex = workBook.getSheetIndex(activeSheetId);
        refreshSheetsState();
    }

    /**
     * Runs on each touch lift. A drag ends by moving the active sheet to the pending index when it
     * differs. A plain scroll is snapped to a whole-tab leftmost index, and scrollOffset is always
     * reset to 0.
     */
    public void resetScrollState() {
        int touchState = this.touchState;
        if ((gestureFlags & 2) != 0) {
            gestureFlags &= ~2;
        }

        this.touchState = 0;
        if ((touchState & 2) != 0) {
            scrollOffset = 0;
            if (activeSheetIndex != pendingSheetIndex) {
                moveSheetTo(pendingSheetIndex);
            }
            invalidateTabs();
            control.invalidateView();
        } else {
            int newFirstIdx = computeScrollIndex();
            if (scrollOffset < 0) {
                scrollOffset = 0;
                // A left scroll is discarded when every tab plus the new-tab icon already fits the
                // bar.
                if (getTabOffset(sheetCount) <= tabBarWidth - newTabIcon.getWidth() - 12) {
                    invalidateTabs();
                    return;
                }

                // A left scroll smaller than one tab still advances the leftmost tab by one index.
                if (newFirstIdx == firstSheetIndex) {
                    ++newFirstIdx;
                }
            } else if (scrollOffset > 0) {
                scrollOffset = 0;
                if (firstSheetIndex == 0) {
                    invalidateTabs();
                    return;
                }
            }

            setFirstSheet(newFirstIdx);
            invalidateTabs();
        }
    }

    /**
     * Receives only the long-press message scheduled by onDown. Any other message code throws.
     */
    private class TabHandler extends Handler {
        TabHandler() {
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    onLongPressTab(msg.arg1, msg.arg2);
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }

        }
    }
}

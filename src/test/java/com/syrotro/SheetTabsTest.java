package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.syrotro.vivo.office.R;
import com.torviria.widget.dialog.VDialog;

import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.OfficeBaseApplication;
import emo.ss.ctrl.SheetView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone's sheet tab bar above the sheet frame's options (Budget.xlsx: one sheet, A1 12): its
 * new-sheet button adds a sheet, a tap on another tab shows that sheet, and the selected tab's menu
 * removes (after the user confirms), inserts, copies, hides, shows again and renames sheets; the
 * bar follows each change. Its back button hides the bar, the quick option shows it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OfficeBaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetTabsTest {

    /**
     * The tab bar switches sheets from a thread that posts after 100 ms (SheetActionThread): its
     * message is let run in the test that started it, not in the next test's frame.
     */
    @After
    public void letTheLastSwitchRun() throws InterruptedException {
        FrameRun.settle(500, () -> false);
    }

    @Test
    public void newSheetThenTapTheOtherTab() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        SheetView view = MainApp.getInstance().getActiveTable();
        SpreadsheetBook book = view.getActiveSheet().getBook();
        RecyclerView tabs = frame.findViewById(R.id.yozo_ss_sheet_phone_recyclerview);
        assertTrue(tabs.isShown());
        frame.findViewById(R.id.yozo_ss_sheet_iv_more).performClick();
        assertEquals(2, book.getSheetVector().size());
        assertEquals("Sheet2", view.getActiveSheet().getName());
        assertEquals("Sheet2", name(tabs, 0)); // the new sheet goes before the active one
        assertEquals("Sheet1", name(tabs, 1));

        tap(tabs, 1);
        FrameRun.settle(5000, () -> "Sheet1".equals(view.getActiveSheet().getName()));
        assertEquals("Sheet1", view.getActiveSheet().getName());
        TextView selected = tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_ss_sheet_name);
        assertEquals(frame.getColor(R.color.yozo_office_ss_sheet_select_color_phone), selected.getCurrentTextColor());
    }

    @Test
    public void backHidesTheBarAndTheQuickOptionShowsIt() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        RecyclerView tabs = frame.findViewById(R.id.yozo_ss_sheet_phone_recyclerview);
        assertTrue(tabs.isShown());
        frame.findViewById(R.id.yozo_ss_sheet_iv_back).performClick();
        assertFalse(tabs.isShown());
        frame.performAction(598, Boolean.TRUE); // the quick option "sheet tab bar"
        assertTrue(tabs.isShown());
    }

    @Test
    public void removeTheSelectedSheetFromItsMenu() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        SheetView view = MainApp.getInstance().getActiveTable();
        SpreadsheetBook book = view.getActiveSheet().getBook();
        FrameRun.edit(frame);
        frame.findViewById(R.id.yozo_ss_sheet_iv_more).performClick();
        RecyclerView tabs = frame.findViewById(R.id.yozo_ss_sheet_phone_recyclerview);
        tap(tabs, 0); // the selected tab (Sheet2): its menu
        View remove = menu().findViewById(R.id.tv_ss_sheet_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        FrameRun.runNested(() -> {
            remove.performClick();
            try {
                FrameRun.settle(5000, () -> book.getSheetVector().size() == 1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }, () -> ((VDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(), 10000);
        assertEquals(1, book.getSheetVector().size());
        assertEquals("Sheet1", view.getActiveSheet().getName());
        assertEquals(1, tabs.getAdapter().getItemCount());
        assertEquals("Sheet1", name(tabs, 0));
    }

    @Test
    public void insertASheetBeforeTheSelectedOne() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        SheetView view = MainApp.getInstance().getActiveTable();
        SpreadsheetBook book = view.getActiveSheet().getBook();
        FrameRun.edit(frame);
        RecyclerView tabs = frame.findViewById(R.id.yozo_ss_sheet_phone_recyclerview);
        tap(tabs, 0);
        menu().findViewById(R.id.tv_ss_sheet_insert).performClick();
        assertEquals(2, book.getSheetVector().size());
        assertEquals("Sheet2", view.getActiveSheet().getName());
        assertEquals("Sheet2", name(tabs, 0));
        assertEquals("Sheet1", name(tabs, 1));
    }

    /** A mode switch sends 599 (EVENT_SHEETTABBAR_HIDE): the read view has no new-sheet button. */
    @Test
    public void theNewSheetButtonFollowsTheMode() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        View add = frame.findViewById(R.id.yozo_ss_sheet_iv_more);
        FrameRun.edit(frame);
        assertEquals(View.VISIBLE, add.getVisibility());
        frame.onBackPressed(); // back to the read view
        FrameRun.settle(2000, () -> MainApp.getInstance().isReadOnlyView());
        assertEquals(View.GONE, add.getVisibility());
    }

    @Test
    public void copyTheSelectedSheet() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        SheetView view = MainApp.getInstance().getActiveTable();
        SpreadsheetBook book = view.getActiveSheet().getBook();
        FrameRun.edit(frame);
        RecyclerView tabs = frame.findViewById(R.id.yozo_ss_sheet_phone_recyclerview);
        tap(tabs, 0);
        View item = menu().findViewById(R.id.tv_ss_sheet_copy);
        FrameRun.runNested(item::performClick, 10000); // the copy's progress waits in a loop
        assertEquals(2, book.getSheetVector().size());
        assertEquals(2, tabs.getAdapter().getItemCount());
        Worksheet copy = book.getSheet(name(tabs, 0).equals("Sheet1") ? name(tabs, 1) : name(tabs, 0));
        assertEquals(12.0, ((Number) copy.getCellValue(0, 0)).doubleValue(), 0);
    }

    @Test
    public void hideASheetAndShowItAgain() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        SheetView view = MainApp.getInstance().getActiveTable();
        SpreadsheetBook book = view.getActiveSheet().getBook();
        FrameRun.edit(frame);
        frame.findViewById(R.id.yozo_ss_sheet_iv_more).performClick();
        RecyclerView tabs = frame.findViewById(R.id.yozo_ss_sheet_phone_recyclerview);
        tap(tabs, 0); // Sheet2
        menu().findViewById(R.id.tv_ss_sheet_hide).performClick();
        FrameRun.settle(2000, () -> "Sheet1".equals(view.getActiveSheet().getName()));
        assertTrue(book.getSheet("Sheet2").isHide());
        assertEquals("Sheet1", view.getActiveSheet().getName());
        assertEquals(1, tabs.getAdapter().getItemCount());

        tap(tabs, 0); // Sheet1: its menu offers the hidden one
        View unhide = menu().findViewById(R.id.tv_ss_sheet_unhide);
        assertEquals(View.VISIBLE, unhide.getVisibility());
        unhide.performClick();
        ListView hidden = menu().findViewById(R.id.lv_ss_sheet_hide);
        View row = hidden.getAdapter().getView(0, null, hidden);
        assertEquals("Sheet2", ((TextView) row.findViewById(R.id.tv_ss_sheet_hide_name)).getText().toString());
        hidden.performItemClick(null, 0, 0);
        assertFalse(book.getSheet("Sheet2").isHide());
        assertEquals(2, tabs.getAdapter().getItemCount());
    }

    @Test
    public void renameTheSelectedSheet() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        SheetView view = MainApp.getInstance().getActiveTable();
        FrameRun.edit(frame);
        RecyclerView tabs = frame.findViewById(R.id.yozo_ss_sheet_phone_recyclerview);
        tap(tabs, 0);
        menu().findViewById(R.id.tv_ss_sheet_rename).performClick();
        VDialog dialog = (VDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.yozo_id_rename_edit)).setText("Costs");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Costs", view.getActiveSheet().getName());
        assertEquals("Costs", name(tabs, 0));
    }

    /** The menu of the selected tab, as its tap shows it. */
    private static View menu() {
        Application app = ApplicationProvider.getApplicationContext();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    /** The name on the tab at position. */
    private static String name(RecyclerView tabs, int position) throws InterruptedException {
        tabs.scrollToPosition(position);
        FrameRun.settle(2000, () -> !tabs.hasPendingAdapterUpdates() && tabs.findViewHolderForAdapterPosition(position) != null);
        View tab = tabs.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) tab.findViewById(R.id.tv_ss_sheet_name)).getText().toString();
    }

    /** The user scrolls the tab at position into sight, taps it and waits out a double tap. */
    private static void tap(RecyclerView tabs, int position) throws InterruptedException {
        tabs.scrollToPosition(position);
        FrameRun.settle(2000, () -> tabs.findViewHolderForAdapterPosition(position) != null);
        View tab = tabs.findViewHolderForAdapterPosition(position).itemView;
        float x = tab.getLeft() + tab.getWidth() / 2f;
        float y = tab.getTop() + tab.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        FrameRun.settle(500, () -> false);
    }
}

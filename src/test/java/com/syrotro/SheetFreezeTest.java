package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import emo.main.MainApp;
import emo.doors.BasicRange;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Freeze panes in the sheet frame (Budget.xlsx): the freeze choices' "top row" (action 364) freezes
 * the first row, reported by the frame's freeze state (action 363 value 1) with the scrolling pane
 * starting at row 2 under row 1's bottom edge, where the view draws row 2 (B2's value in B2's place
 * under the headers), and "first column" (365) the first column (value 2); the unfreeze (action
 * 363, false) takes each away. A book frozen in its file (Budget.xlsx frozen at B2, and at A2 only) is drawn with
 * its cells' row lines where the row headers draw theirs, on opening and after a scroll.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class SheetFreezeTest {

    @Test
    public void topRowAndFirstColumnFreezeAndUnfreeze() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        view.getActiveSheet().getBook().setValueAt("101", 1, 1, 0, null, true);
        assertEquals(-1, MainApp.getInstance().getActionValue(363));
        MainApp.getInstance().actionEvent(364, Boolean.TRUE);
        assertEquals(1, MainApp.getInstance().getActionValue(363));
        assertEquals(1, view.getRegionStartRow(2)); // the scrolling rows begin under the frozen one
        // the frozen part ends under row 1
        assertEquals(view.getSheetViewModel().getOriginY() + view.getRowHeight(0), view.getSplitY());
        int x = view.getSheetViewModel().getOriginX() + view.getColumnWidth(0);
        // inside B2's grid lines
        Rect b2 = new Rect(x + 2, view.getSplitY() + 2, x + view.getColumnWidth(1) - 2, view.getSplitY() + view.getRowHeight(1) - 2);
        // the display draws the view; the cells are rendered on the view's worker, then drawn again
        FrameRun.settle(2000, () -> FrameRun.dark(view, b2)[0] > 0);
        assertTrue("B2 under the frozen row shows no text", FrameRun.dark(view, b2)[0] > 0);
        MainApp.getInstance().actionEvent(363, Boolean.FALSE);
        assertEquals(-1, MainApp.getInstance().getActionValue(363));
        MainApp.getInstance().actionEvent(365, Boolean.TRUE);
        assertEquals(2, MainApp.getInstance().getActionValue(363));
        assertEquals(1, view.getRegionStartColumn(1));
        assertEquals(view.getSheetViewModel().getOriginX() + view.getColumnWidth(0), view.getSplitX());
        MainApp.getInstance().actionEvent(363, Boolean.FALSE);
        assertEquals(-1, MainApp.getInstance().getActionValue(363));
    }

    @Test
    public void freezeFreezesTheRowsAboveAndColumnsLeftOfTheActiveCell() throws Exception {
        FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        view.getSelectBorder().selectRange(new BasicRange(2, 1, 2, 1), true); // B3 selected
        MainApp.getInstance().actionEvent(363, Boolean.TRUE);
        assertEquals(0, MainApp.getInstance().getActionValue(363));
        assertEquals(2, view.getRegionStartRow(2));
        assertEquals(1, view.getRegionStartColumn(1));
    }

    @Test
    public void aBookFrozenInItsFileDrawsItsRowsLevelWithTheirHeaders() throws Exception {
        SheetView view = null;
        for (String pane : new String[] {"ySplit=\"1\" topLeftCell=\"A2\" activePane=\"bottomLeft\"",
                "xSplit=\"1\" ySplit=\"1\" topLeftCell=\"B2\" activePane=\"bottomRight\""}) {
            FrameRun.open(FrameRun.budget("Frozen.xlsx",
                    "<sheetViews><sheetView workbookViewId=\"0\"><pane " + pane + " state=\"frozen\"/></sheetView></sheetViews>"));
            view = (SheetView) MainApp.getInstance().getActiveTable();
            assertEquals(1, view.getRegionStartRow(2));
            assertRowsLevelWithHeaders(view);
        }
        // a finger drags the cells of the book frozen at B2 up
        float x = view.getSheetViewModel().getOriginX() + view.getColumnWidth(0) + 20;
        FrameRun.drag(view, new float[] {x, view.getHeight() * 0.7f}, new float[] {x, view.getHeight() * 0.3f});
        SheetView frozen = view;
        FrameRun.settle(2000, () -> frozen.getRegionStartRow(3) > 1);
        assertTrue(view.getRegionStartRow(3) > 1);
        assertRowsLevelWithHeaders(view);
    }

    /** The view draws the lines between the rows of column B where the row headers draw theirs. */
    private static void assertRowsLevelWithHeaders(SheetView view) throws InterruptedException {
        List<Integer>[] lines = new List[2];
        int b = view.getSheetViewModel().getOriginX() + view.getColumnWidth(0) + 2;
        // the cells are rendered on the view's worker
        FrameRun.settle(2000, () -> (lines[0] = rowLines(view, 2, view.getSheetViewModel().getOriginX() - 4))
                .equals(lines[1] = rowLines(view, b, 40)) && lines[0].size() > 4);
        assertEquals(lines[0], lines[1]);
    }

    /** The y's of the view's lines across x to x + width, from the top of the cells down 8 rows. */
    private static List<Integer> rowLines(SheetView view, int x, int width) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        List<Integer> lines = new ArrayList<>();
        int[] row = new int[width];
        for (int y = view.getSheetViewModel().getOriginY() + 1; y < view.getSheetViewModel().getOriginY() + 8 * view.getRowHeight(0); y++) {
            drawn.getPixels(row, 0, width, x, y, width, 1);
            if (Arrays.stream(row).allMatch(c -> Color.red(c) + Color.green(c) + Color.blue(c) < 300)) {
                lines.add(y);
            }
        }
        return lines;
    }
}

package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.editor.ShapeObject;

import com.android.java.awt.geom.Point2D;

import emo.graphics.function.ShapeHandleUtil;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import emo.ss.plugins.shape.SheetShapeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import static org.junit.Assert.assertFalse;

/**
 * Zoom in the sheet frame: Half.xlsx keeps its sheet at 50%; the frame's "100%" (action 278, the
 * View tab's and the quick option's item) zooms it to 100% on the view's worker, so column A is
 * drawn twice as wide. Two fingers spread over a shape of the sheet zoom the sheet in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetZoomTest {

    // ---- two fingers on the frame ----

    /**
     * Half.xlsx at 50%: two fingers spread on the frame's view zoom the sheet in (column A drawn
     * wider); the picture shown while they moved is dropped once the sheet is drawn at the new
     * zoom, so the next zoom (100%) is drawn.
     */
    @Test
    public void twoFingersSpreadZoomTheSheetIn() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Half.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        int width = view.getColumnWidth(0);
        FrameRun.pinch(MainApp.getInstance(), 160F, 200F, 100F, 300F, () -> assertEquals(View.INVISIBLE, view.getVisibility()));
        FrameRun.settle(3000, () -> view.getColumnWidth(0) != width);
        assertTrue(view.getColumnWidth(0) > width * 1.5F);
        assertEquals(View.VISIBLE, view.getVisibility());
        FrameRun.settle(1000, () -> false);
        Bitmap pinched = drawn(view);
        frame.performAction(278, null);
        FrameRun.settle(3000, () -> view.getColumnWidth(0) == 2 * width);
        FrameRun.settle(3000, () -> !pinched.sameAs(drawn(view)));
        assertFalse(pinched.sameAs(drawn(view)));
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // ---- end of two fingers on the frame ----

    @Test
    public void hundredPercentZoomsAHalfSizeSheetIn() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Half.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        assertEquals(50, MainApp.getInstance().getActionValue(13));
        int width = view.getColumnWidth(0);
        frame.performAction(278, null);
        FrameRun.settle(3000, () -> view.getColumnWidth(0) != width);
        assertEquals(100, MainApp.getInstance().getActionValue(13));
        assertEquals(2 * width, view.getColumnWidth(0), 1);
    }

    /**
     * Budget.xlsx at 100% with a rectangle inserted (41 {2, 1}, selected): two fingers put down on it
     * and spread go to the shape's touch handler, which hands the pinch to the sheet's zoom
     * (SheetShapeTouchHandler.zoom, SheetTouchController.zoomBy).
     */
    @Test
    public void pinchOverAShapeZoomsTheSheetIn() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        FrameRun.edit(frame);
        SheetView sheet = (SheetView) MainApp.getInstance().getActiveTable();
        frame.performAction(41, new int[]{2, 1});
        ShapeObject rectangle = sheet.getActiveSheet().getShapeModel().getAllObjects(false)[0];
        SheetShapeView view = (SheetShapeView) MainApp.getInstance().getActiveMediator().getView();
        double scale = view.getViewScale();
        Point2D centre = ShapeHandleUtil.toScreenPoint(new Point2D.Double(rectangle.getX() + rectangle.getWidth() / 2,
                rectangle.getY() + rectangle.getHeight() / 2), scale, scale / view.getWHScale(), view.getViewLocation());
        assertEquals(100, MainApp.getInstance().getActionValue(13));
        FrameRun.pinch(sheet, (float) centre.getX(), (float) centre.getY(), 40, 300, () -> { });
        FrameRun.settle(3000, () -> ((Number) MainApp.getInstance().getActionValue(13)).intValue() > 100);
        assertTrue("zoom " + MainApp.getInstance().getActionValue(13),
                ((Number) MainApp.getInstance().getActionValue(13)).intValue() > 100);
        FrameRun.settle(300, () -> false); // the zoom's overlay refresh (posted 200 ms on) runs while this frame stands
    }
}

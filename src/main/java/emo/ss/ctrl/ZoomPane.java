package emo.ss.ctrl;

import android.content.Context;
import android.widget.TextView;

import emo.interfaces.ss.Worksheet;

/**
 * The pane that shows a sheet view's zoom as a percentage. SheetView keeps one in zoomPane and asks it
 * to updateZoom after a sheet switch that changes the zoom; nothing assigns zoomPane yet, so that path is
 * not reached.
 */
public class ZoomPane extends TextView {
    private final SheetView sheetView;

    public ZoomPane(Context context, SheetView sheetView) {
        super(context);
        this.sheetView = sheetView;
    }

    /** Shows the zoom of the view's active sheet: a zoom factor of 1.5 reads "150%". */
    public void updateZoom() {
        Worksheet sheet = sheetView.getActiveSheet();
        if (sheet != null) {
            setText(Math.round(sheet.getZoomPercent(sheetView.getActiveSheetViewID()) * 100) + "%");
        }
    }
}

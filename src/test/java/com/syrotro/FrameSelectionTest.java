package com.syrotro;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;

import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.vivo.office.R;

import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The frame's options follow the selection (action 462, then the selection answer 577):
 * typing into a cell of the sheet frame opens the cell editor, and the frame shows the cell
 * editing options.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameSelectionTest {

    @Test
    public void typingInACellShowsTheCellEditingOptions() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        TitleToolbar title = frame.findViewById(R.id.yozo_ui_app_frame_title_toolbar);
        title.getItemView(R.id.yozo_ui_toolbar_button_edit).performClick();
        FrameRun.settle(2000, () -> !MainApp.getInstance().isReadOnlyView());
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        view.onCreateInputConnection(new EditorInfo()).commitText("5", 1);
        FrameRun.settle(1000, () -> controller.optionView.currentMainOptionRes() == R.array.yozo_ui_main_option_ss_cell_edit);
        assertEquals(R.array.yozo_ui_main_option_ss_cell_edit, controller.optionView.currentMainOptionRes());
    }
}

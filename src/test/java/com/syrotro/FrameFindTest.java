package com.syrotro;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import emo.main.MainApp;
import emo.wp.control.EWord;

/**
 * Find from the text frame: the more menu's search opens the title's search box; the words typed
 * there and the keyboard's search key find each place of them in the document, the first one is
 * selected and the count is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class FrameFindTest {

    @Test
    public void searchSelectsTheFirstPlaceAndShowsTheCount() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ((ViewControllerBase) frame.getViewController()).onMoreDialogCall(5, ""); // the more menu's search item
        EditText box = frame.findViewById(R.id.yozo_vivo_title_bar_search_content);
        box.setText("week");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView counts = frame.findViewById(R.id.yozo_ui_vivo_search_counts);
        FrameRun.settle(5000, () -> counts.getText().length() > 0);

        assertEquals("1/1", counts.getText().toString());
        EWord word = MainApp.getInstance().getEWord();
        assertEquals("week", word.getSelectedText());
    }
}

package com.syrotro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.TextStyle;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;

/**
 * The toolbar's state of the text selected in the text frame, in write mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class)
public class SimpleTextStatusTest {

    // "Plan" bold and the rest plain, all in one colour: the toolbar shows that colour
    @Test
    public void sharedFontColorOfRunsShows() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Plan.docx");
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        view.select(0L, 4L);
        frame.performAction(56, true); // bold
        view.select(0L, 17L);

        frame.performAction(687, null); // the toolbar's state is refreshed
        TextStyle status = (TextStyle) frame.getActionValue(687);
        assertNotNull(status.color);
        assertFalse(status.bold); // the runs differ
    }
}

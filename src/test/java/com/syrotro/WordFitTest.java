package com.syrotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;

/**
 * A text document opened in the frame shows its page at the width of the view (action 834, the
 * fit zoom floored to a whole percent): the page is not cut at either side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordFitTest {

    @Test
    public void openedPageFitsTheViewWidth() throws Exception {
        FrameRun.open("Plan.docx");
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        FrameRun.settle(1000, () -> view.getZoom() < 1F);

        // A4, 21 cm, in a view 320 pixels wide: 0.403, floored to 40 %
        assertEquals((float) Math.floor(MainApp.getInstance().getWpFitZoomF() * 100F) / 100F, view.getZoom(), 0.001F);
        assertEquals(0, view.getScrollX());
    }
}

package com.syrotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import doc.model.api.Document2;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import layout.view.LayoutView;

/**
 * Page breaks in the text frame: Pages.docx has a page break before "Second page" in its paragraph
 * and one in a paragraph of its own before "Third page"; the document is laid out into three pages,
 * each text at the top of its own page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordPagesTest {

    @Test
    public void pageBreaksStartPages() throws Exception {
        FrameRun.open("Pages.docx");
        Document2 doc = MainApp.getInstance().getEWord().getDocument();
        String text = doc.getTextString(0L, doc.getAreaEndOffset(0L));

        assertEquals(3, MainApp.getInstance().getPageCount());
        LayoutView first = ((LayoutView) TextControl.getInstance().getIRoot(doc, 10)).getChildView();
        LayoutView second = first.getNextView();
        assertEquals(text.indexOf("Second page"), second.getStartOffset(doc));
        assertEquals(text.indexOf("Third page"), second.getNextView().getStartOffset(doc));
    }
}

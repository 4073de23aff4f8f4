package com.syrotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import doc.model.api.Document2;
import emo.main.MainApp;
import emo.wp.funcs.bookmark.BookmarkTools;

/** A tap on a bookmark of the text frame's bookmark list (ViewControllerWP) goes to the bookmark's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordGoToPageTest {

    @Test
    public void aBookmarksPageIsShown() throws Exception {
        // Pages.docx: "First page", "Second page" and "Third page", each on its own page
        AppFrameActivityAbstract frame = FrameRun.open("Pages.docx");
        Document2 doc = MainApp.getInstance().getEWord().getDocument();
        frame.gotoPate(3); // the page the list passes for a bookmark on the third page
        long third = doc.getTextString(0L, doc.getAreaEndOffset(0L)).indexOf("Third page");
        assertEquals(third, MainApp.getInstance().getEWord().getCaret().getSelStart());
    }

    /**
     * A bookmark "Plan" added after a bookmark "Planning" leaves it in place: only a bookmark of the very same name is
     * replaced. A name that began another's deleted the other.
     */
    @Test
    public void aNewBookmarkKeepsTheOneWhoseNameItBegins() throws Exception {
        FrameRun.edit(FrameRun.open("Pages.docx"));
        BookmarkTools.insertBookMark("Planning", null);
        BookmarkTools.insertBookMark("Plan", null);
        String[] names = BookmarkTools.getBookmarkName();
        java.util.Arrays.sort(names);
        assertEquals("[Plan, Planning]", java.util.Arrays.toString(names));
    }
}

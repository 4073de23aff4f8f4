package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrotro.vivo.office.R;
import com.syrotro.ui.widget.TitleToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.layout.BorderUtil;
import doc.model.api.Document2;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.table.view.FTView;
import layout.view.LayoutView;

/**
 * A table's header rows (w:tblHeader, the row flag 16262) repeat at the top of each page the table runs onto:
 * HeaderTable.docx has a table of a header row "Name|Task" and 60 rows "A1|B1" .. "A60|B60", more than a page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text and lines are measured and drawn
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class WordTableHeaderTest {

    // header rows repeat on the next page
    @Test
    public void theHeaderRowStartsTheTablesNextPage() throws Exception {
        FrameRun.open(new File("src/test/resources/com/syrotro/HeaderTable.docx"));
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();

        LayoutView first = lastPart(view).getChildView();
        assertEquals("Name", doc.getTextString(first.getStartOffset(doc), 4L));
        assertEquals(0F, first.getY(), 0F);
        LayoutView second = first.getNextView();
        assertTrue(second.getY() >= first.getHeight()); // the page's first row below it
        assertEquals("A", doc.getTextString(second.getStartOffset(doc), 1L));
    }

    /** The table bar's Repeat Header Rows (135) on the header row stops it on the later pages; sent again, it is back; undone, it stops. */
    @Test
    public void theTableBarsRepeatHeaderRowsLaysThePagesOutAgain() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open(new File("src/test/resources/com/syrotro/HeaderTable.docx"));
        ((ViewControllerBase) frame.getViewController()).performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        SimpleTextView view = MainApp.getInstance().getWordProcessor().getWordView();
        Document2 doc = view.getDocument();
        view.select(2L, 2L); // in "Name"

        frame.performAction(135, null);
        assertEquals("A", doc.getTextString(lastPart(view).getChildView().getStartOffset(doc), 1L));
        frame.performAction(135, null);
        assertEquals("Name", doc.getTextString(lastPart(view).getChildView().getStartOffset(doc), 4L));
        FrameRun.settle(600, () -> false);
        TitleToolbar title = frame.findViewById(R.id.yozo_ui_app_frame_title_toolbar);
        title.getItemView(R.id.yozo_ui_toolbar_button_undo).performClick();
        assertEquals("A", doc.getTextString(lastPart(view).getChildView().getStartOffset(doc), 1L));
    }

    /** The table's part on the last page (the one holding "A60"). */
    private static FTView lastPart(SimpleTextView view) {
        Document2 doc = view.getDocument();
        LayoutView table = BorderUtil.getLineView(view, doc.getTextString(0L, doc.getAreaEndOffset(0L)).indexOf("A60"), false);
        while (!(table instanceof FTView)) {
            table = table.getParent();
        }
        assertTrue(((FTView) table).isFrag());
        return (FTView) table;
    }
}

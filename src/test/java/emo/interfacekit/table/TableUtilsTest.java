package emo.interfacekit.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.convert.DocBuilder;
import doc.model.api.Document2;
import emo.fc.ConverterFactory;
import emo.main.YozoApplication;
import emo.simpletext.control.TextControl;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A table pasted into a text document is merged with the table just before it, if there is one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class TableUtilsTest {

    @Test
    public void aTableAfterPlainTextIsLeftAsItIs() throws Exception {
        // the frame starts the engine (its context and a new MainApp) before it opens a file
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // Table.docx: "Plan for the week", a table of two rows (A1 B1, A2 B2), "After"
        DocBuilder reader = ConverterFactory.createReader(28, new File("src/test/resources/com/syrotro/Table.docx"), null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        Document2 doc = TextControl.getInstance().getDocument(reader.getBinder().getSheetByNumber(1 | 0x40));
        String text = doc.getTextString(0L, doc.getAreaEndOffset(0L));

        // as the paste of a table at the table's start calls it (WPClipHelper): a paragraph of text comes before
        TableUtils.mergeAroundRange(doc, 18L, 0L);
        assertEquals(text, doc.getTextString(0L, doc.getAreaEndOffset(0L)));
        assertNotNull(TableUtils.findTableAt(18L, doc));
    }
}

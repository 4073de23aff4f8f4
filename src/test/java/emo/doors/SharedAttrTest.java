package emo.doors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.convert.DocBuilder;
import doc.model.api.Element2;
import emo.fc.ConverterFactory;
import emo.main.YozoApplication;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.WPDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Attributes as a document stores them: each run holds the index of an entry of the book's shared
 * attribute library; runs with the same attributes share one entry, and a change makes another
 * entry, leaving the runs that hold the old one as they were.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class SharedAttrTest {

    private static WPDocument open(String text) throws Exception {
        File file = File.createTempFile("runs", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // each frame starts the engine (its context and a new MainApp) before it opens a file
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        DocBuilder reader = ConverterFactory.createReader(40, file, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        return (WPDocument) TextControl.getInstance().getDocument(reader.getBinder().getSheetByNumber(1 | 0x40));
    }

    private static boolean bold(WPDocument doc, long offset) {
        return doc.getAttributeStyleManager().isBold(doc.getLeaf(offset).getAttributes());
    }

    @Test
    public void runsWithTheSameAttributesShareOneEntryUntilOneChanges() throws Exception {
        WPDocument doc = open("Plan for the week\n");
        STAttrStyleManager styles = doc.getAttributeStyleManager();
        ESimpleAttributeSet bold = new ESimpleAttributeSet();
        styles.setBold(bold, true);
        doc.setLeafAttributes(0L, 4L, bold); // "Plan"
        doc.setLeafAttributes(13L, 4L, bold); // "week"

        Element2 plan = doc.getLeaf(0L);
        Element2 week = doc.getLeaf(13L);
        assertEquals(plan.getAttrsID(), week.getAttrsID());
        assertTrue(bold(doc, 0L) && bold(doc, 13L));
        assertFalse(bold(doc, 6L));
        short[] stored = plan.getAttributes(doc).clone();

        ESimpleAttributeSet plain = new ESimpleAttributeSet();
        styles.setBold(plain, false);
        doc.setLeafAttributes(13L, 4L, plain);
        assertNotEquals(plan.getAttrsID(), doc.getLeaf(13L).getAttrsID());
        assertFalse(bold(doc, 13L));
        assertTrue(bold(doc, 0L));
        // the entry "Plan" holds is as it was
        assertArrayEquals(stored, doc.getLeaf(0L).getAttributes(doc));
        assertEquals("Plan for the week\n", doc.getTextString(0L, doc.getAreaEndOffset(0L)));
    }
}

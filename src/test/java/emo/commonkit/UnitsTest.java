package emo.commonkit;

import static org.junit.Assert.assertEquals;

import app.convert.DocBuilder;
import emo.fc.ConverterFactory;
import emo.main.YozoApplication;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.ViewSpan;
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
 * Lengths from a file to the layout: the reader stores the file's lengths (here twips) in points,
 * and the layout reads them in layout pixels (96 a inch, so 4/3 of a point), as PageLayout and
 * ParagraphLayout fill their states.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class UnitsTest {

    @Test
    public void pageAndParagraphLengthsReachTheLayoutInPixels() throws Exception {
        File rtf = File.createTempFile("page", ".rtf");
        try (FileOutputStream out = new FileOutputStream(rtf)) {
            // A4 (11906 x 16838 twips), margins 1.25 in left, 1 in elsewhere; 6 pt before, 12 pt after
            out.write(("{\\rtf1\\ansi\\paperw11906\\paperh16838\\margl1800\\margr1440\\margt1440\\margb1440"
                    + "\\pard\\sb120\\sa240 Text\\par}").getBytes(StandardCharsets.ISO_8859_1));
        }
        // each frame starts the engine (its context and a new MainApp) before it opens a file
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        DocBuilder reader = ConverterFactory.createReader(7, rtf, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        WPDocument doc = (WPDocument) TextControl.getInstance().getDocument(reader.getBinder().getSheetByNumber(1 | 0x40));
        STAttrStyleManager styles = doc.getAttributeStyleManager();

        LayoutState page = new LayoutState();
        styles.fillPageAttrForView(doc.getSection(0L).getAttributes(), page);
        assertEquals(11906 / 20f * 96 / 72, page.paperWidth, 0.01f);
        assertEquals(16838 / 20f * 96 / 72, page.paperHeight, 0.01f);
        assertEquals(120f, page.leftMargin, 0.01f);
        assertEquals(96f, page.rightMargin, 0.01f);
        assertEquals(96f, page.topMargin, 0.01f);

        ViewSpan span = new ViewSpan();
        styles.fillParaAttrForView(doc.getParagraph(0L), span);
        assertEquals(8f, span.spaceBefore, 0.01f);
        assertEquals(16f, span.spaceAfter, 0.01f);
    }
}

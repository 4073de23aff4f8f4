/*
 * Copies a bundled .pptx resource to a temp file, loads it into a Presentation, sets 3-D
 * attributes on the first shape of the first slide, saves the presentation as a second .pptx,
 * reloads that file and checks each attribute against the value set. Both loads go through the
 * open helper, so the original and the saved file are read the same way. The engine is initialised
 * before the first load, and MainApp gets a current file name before the writer runs.
 */
package emo.fc.h.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import app.editor.ShapeObject;
import emo.commonkit.AttributeChecker;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.fc.ConverterFactory;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** A shape's 3-D settings saved as .pptx (a:scene3d/a:sp3d) and read back as they were set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
public class ThreeDSaveTest {

    /**
     * Runs the reader steps in the order shown, then takes the binder, asserts it exists, looks up
     * one sheet and resolves the presentation shown on that sheet.
     */
    private static Presentation open(File f) throws Exception {
        DocBuilder reader = ConverterFactory.createReader(29, f, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        DoorsWorkbook binder = reader.getBinder();
        assertNotNull(binder);
        DoorsSheet sheet = binder.getSheetByNumber(2 | 0x40);
        Presentation presentation = (Presentation) PGRenderUtils.getPresentationOf(sheet);
        // the presentation view opens the model it shows (PresentationView.openDocument)
        presentation.open(sheet);
        return presentation;
    }

    @Test
    public void cameraLightAndExtrusionSurviveSaveAs() throws Exception {
        // the frame creates the engine (YozoApplication.init: context and MainApp) before it opens a file
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // The reader takes a File, so the resource is copied out of the classpath first; a missing
        // resource gives a null stream, which makes Files.copy throw.
        File source = File.createTempFile("slides", ".pptx");
        try (InputStream in = ThreeDSaveTest.class.getResourceAsStream("/start/Slides.pptx")) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Presentation presentation = open(source);
        // Assumes the first slide holds at least one object; an empty slide throws
        // ArrayIndexOutOfBoundsException here.
        ShapeObject shape = presentation.getSlide(0).getObjects()[0];
        // seen from the top in perspective, tilted 20 and turned 30 degrees, lit from the top
        // right in morning light, 6 pt deep, metal
        shape.setThreeDAttLib(AttributeChecker.createThreeDAttLib(shape.getShareAttLib(), shape.getThreeDAttRow(),
                true, -90f, 0.8f, new float[] {-50000f, -50000f, -10000f}, new float[] {50000f, 0f, 10000f},
                20f, 30f, 6f, -1, 0.7f, true, null, 3));

        MainApp.getInstance().setFName("current.pptx");
        File pptx = File.createTempFile("saved", ".pptx");
        FileDataWriter writer = ConverterFactory.createHandler(2, pptx.getPath());
        writer.open();
        assertTrue(writer.writeTo(presentation, pptx, pptx.getAbsolutePath()));
        writer.dispose();

        // Reading the saved file back, rather than the edited shape, makes the asserts test what
        // was written.
        ShapeObject saved = open(pptx).getSlide(0).getObjects()[0];
        SharedAttrLib lib = saved.getShareAttLib();
        int row = saved.getThreeDAttRow();
        // This index, together with the shared library and the row, selects the 3-D entry that
        // each checker call below reads.
        int index = saved.getThreeDAttLib();
        assertTrue(AttributeChecker.isThreeDOn(lib, row, index));
        // The 0.01 tolerance allows float rounding after a round trip through the file.
        assertEquals(-90f, AttributeChecker.getSkewAngle(lib, row, index), 0.01f);
        assertEquals(0.8f, AttributeChecker.getSkewAmount(lib, row, index), 0.01f);
        assertTrue(AttributeChecker.isPerspective(lib, row, index));
        assertEquals(20f, AttributeChecker.getRotationX(lib, row, index), 0.01f);
        assertEquals(30f, AttributeChecker.getRotationY(lib, row, index), 0.01f);
        // Only the first two light coordinates are checked, with a wider 0.5 tolerance; the third
        // is not compared.
        float[] light = AttributeChecker.getLightPosition(lib, row, index);
        assertEquals(-50000f, light[0], 0.5f);
        assertEquals(-50000f, light[1], 0.5f);
        assertEquals(0.7f, AttributeChecker.getBrightness(lib, row, index), 0.01f);
        assertEquals(6f, AttributeChecker.getDepth(lib, row, index), 0.01f);
        // Material is an int, so it must match exactly.
        assertEquals(3, AttributeChecker.getThreeDMaterial(lib, row, index));
    }
}

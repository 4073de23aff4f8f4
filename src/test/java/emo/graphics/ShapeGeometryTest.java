package emo.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.convert.DocBuilder;
import app.editor.ShapeObject;
import com.android.java.awt.Point;
import com.android.java.awt.geom.Point2D;
import emo.commonkit.font.GraphicsContext;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsSheet;
import emo.fc.ConverterFactory;
import emo.graphics.function.ShapeRotation;
import emo.graphics.shapes.BaseShape;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The geometry the shape jobs rest on, on the slide of Shapes.pptx (96 units an inch): a filled
 * rectangle (96, 288, 192 x 96), an unfilled one (480, 288, 192 x 96) and a straight connector
 * from the right side of the first to the left side of the second. The outline band is the stroke
 * of the hit test, so real graphics are used (they also draw a shape onto a Bitmap).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the engine's Application; the app's own may be created once a JVM (AidlFileSystem)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeGeometryTest {

    /** The objects of the slide: title, filled, unfilled, connector. */
    private static ShapeObject[] slideObjects() throws Exception {
        // the frame creates the engine before it opens a file
        YozoApplication.getInstance().init(RuntimeEnvironment.getApplication(), null);
        File source = File.createTempFile("shapes", ".pptx");
        try (InputStream in = ShapeGeometryTest.class.getResourceAsStream("/start/Shapes.pptx")) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        DocBuilder reader = ConverterFactory.createReader(29, source, null);
        reader.finishBuild();
        reader.buildPart(1);
        reader.prepareBuild();
        DoorsSheet sheet = reader.getBinder().getSheetByNumber(2 | 0x40);
        Presentation presentation = (Presentation) PGRenderUtils.getPresentationOf(sheet);
        presentation.open(sheet);
        return presentation.getSlide(0).getObjects();
    }

    /** What the touch at (x, y) hits on the object at zoom 1 (ObjectHitTester's codes). */
    private static int hit(ShapeObject o, double x, double y) {
        return ObjectHitTester.hitTestObject(null, o, new Point2D.Double(x, y), new Point((int) x, (int) y), 1, 1, null, null);
    }

    @Test
    public void aFilledShapeIsHitInsideAnUnfilledOneOnItsOutlineOnly() throws Exception {
        ShapeObject[] objects = slideObjects();
        ShapeObject filled = objects[1];
        ShapeObject unfilled = objects[2];
        assertEquals(13, hit(filled, 192, 336)); // the body
        assertEquals(-1, hit(filled, 56, 336)); // 40 left of it
        assertEquals(-1, hit(unfilled, 576, 336)); // its middle shows what lies below
        assertEquals(14, hit(unfilled, 480, 336)); // on the outline
        assertEquals(14, hit(unfilled, 470, 336)); // in the outline's band
        assertEquals(-1, hit(unfilled, 440, 336));
        assertEquals(14, hit(objects[3], 384, 336)); // the connector's line
    }

    @Test
    public void aConnectorsEndFollowsTheShapeItIsJoinedTo() throws Exception {
        ShapeObject[] objects = slideObjects();
        ShapeObject filled = objects[1];
        BaseShape link = objects[3].getShapeByPointer();
        assertEquals(288, link.getStartX(), 0.01);
        assertEquals(336, link.getStartY(), 0.01);
        filled.moveByValue(0, 100, 0, 100, 0); // moved down
        ObjectHitTester.updateConnectors(new ShapeObject[]{filled}, 0); // as a finished move does
        assertEquals(288, link.getStartX(), 0.01); // the right side's middle
        assertEquals(436, link.getStartY(), 0.01);
        assertEquals(480, link.getEndX(), 0.01); // the other end stays on the unfilled shape
        assertEquals(336, link.getEndY(), 0.01);
    }

    @Test
    public void aDragFromStraightAboveTheMiddleTurnsTheWayItGoes() throws Exception {
        ShapeObject filled = slideObjects()[1];
        ShapeRotation rotation = new ShapeRotation();
        // from above its middle (192, 336) round to its left: a quarter turn back
        rotation.rotate(new Point2D.Double(192, 240), new Point2D.Double(96, 336), filled, null);
        assertEquals(-90, rotation.getRotationAngle(), 0.01);
    }

    @Test
    public void aTurnedShapeIsDrawnAndHitWhereItStands() throws Exception {
        ShapeObject filled = slideObjects()[1];
        filled.setViewRotateAngle(90, true); // as the rotate option turns it (RotateOrFlipSupport)
        Bitmap bitmap = Bitmap.createBitmap(720, 540, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        filled.paint(GraphicsContext.createGraphics(RuntimeEnvironment.getApplication(), bitmap), 1, 1, new Point2D.Double(0, 0));
        // it stands on its middle (192, 336), 96 wide and 192 high
        assertEquals(0xff4472c4, bitmap.getPixel(192, 260)); // above the frame it had
        assertEquals(Color.WHITE, bitmap.getPixel(110, 336)); // in that frame, beside it now
        assertEquals(13, hit(filled, 192, 260));
        assertEquals(-1, hit(filled, 110, 336));
    }
}

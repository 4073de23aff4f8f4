package emo.pg.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import emo.main.MainApp;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The bulleted body text of a .pptx slide, drawn as the slide list draws a slide. */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideBulletTest {

    /** Placeholders.pptx: the body box of slide 2 is at x 457200 EMU and has the default left inset 91440 EMU. */
    private static final float BOX_LEFT = 457200 / 12700F + 91440 / 12700F;
    /** The master's first level: marL 342900, indent -342900 (EMU): the bullet at 0, the text at 27 pt. */
    private static final float MAR_L = 342900 / 12700F;

    private static boolean dark(Bitmap bitmap, int x, int y) {
        int c = bitmap.getPixel(x, y);
        return Color.red(c) < 128 && Color.green(c) < 128 && Color.blue(c) < 128;
    }

    @Test
    public void theBulletHangsLeftOfTheFirstPoint() throws Exception {
        Presentation presentation = SlideEditTest.open();
        Bitmap slide = PgModelUtil.getSlideBitmap(presentation, 1);
        assertNotNull(slide);
        float scale = slide.getWidth() / 720F; // the sample's slides are 9144000 EMU (720 pt) wide
        int half = slide.getWidth() / 2;

        // the rows of the first line of the body ("First point"), below the box's top (1600200 EMU)
        int top = (int) (1600200 / 12700F * scale);
        while (top < slide.getHeight() && !rowHasInk(slide, top, half)) {
            top++;
        }
        int bottom = top;
        while (bottom < slide.getHeight() && rowHasInk(slide, bottom, half)) {
            bottom++;
        }
        assertTrue("no first line", bottom > top);

        // the columns with ink on that line: the bullet, a gap, then the text
        boolean[] ink = new boolean[half];
        for (int x = 0; x < half; x++) {
            for (int y = top; y < bottom && !ink[x]; y++) {
                ink[x] = dark(slide, x, y);
            }
        }
        int bullet = 0;
        while (!ink[bullet]) {
            bullet++;
        }
        int bulletEnd = bullet;
        while (ink[bulletEnd]) {
            bulletEnd++;
        }
        int text = bulletEnd;
        while (!ink[text]) {
            text++;
        }
        assertEquals(BOX_LEFT * scale, bullet, 4.0F * scale);
        assertTrue("bullet " + bullet + "-" + bulletEnd, bulletEnd - bullet < 12 * scale);
        assertEquals((BOX_LEFT + MAR_L) * scale, text, 4.0F * scale);
    }

    @Test
    public void aNewSlidesEmptyBulletedBodyIsLaidOut() throws Exception {
        Presentation presentation = SlideEditTest.open();
        // the edit button, then the quick bar's new-slide button: the master's title and body
        // placeholders, the body an empty paragraph of the first (bulleted) level
        MainApp.getInstance().actionEvent(355, null);
        MainApp.getInstance().actionEvent(575, null);

        assertEquals(3, presentation.getSlideCount());
        assertEquals(2, presentation.getSlide(1).getObjects().length);
        assertNotNull(PgModelUtil.getSlideBitmap(presentation, 1));
    }

    private static boolean rowHasInk(Bitmap bitmap, int y, int width) {
        for (int x = 0; x < width; x++) {
            if (dark(bitmap, x, y)) {
                return true;
            }
        }
        return false;
    }
}

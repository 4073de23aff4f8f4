/*
 * Checks PatternPaintFactory's images for codes 43 and 35 and how it handles the background
 * colour. The first test walks an 8 by 8 area: each row of code 43 and each column of code 35 must
 * be one colour, and at least one of them must differ from the first, so the image has stripes.
 * The second test finds a pixel that code 43 leaves unset and compares its colour under a null
 * background and under a fully transparent one.
 */
package emo.dialog.texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.java.awt.Color;
import com.android.java.awt.image.BufferedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Pattern codes are the pattern page's cells, as the readers store them: horz-stripe /
 * darkHorizontal read as code 43, vert-stripe / darkVertical as 35 (HtmlImporter,
 * XmlWorkbookImporter, the .xlsx reader), and they must be drawn as those stripes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class PatternPaintFactoryTest {

    @Test
    public void readCodesDrawTheirStripes() {
        BufferedImage horizontal = PatternPaintFactory.createPatternPaint(43, Color.BLACK, Color.WHITE, false).getImage();
        BufferedImage vertical = PatternPaintFactory.createPatternPaint(35, Color.BLACK, Color.WHITE, false).getImage();
        boolean rowsDiffer = false;
        boolean columnsDiffer = false;
        // One loop does both checks: i picks the row of code 43 and the column of code 35, and j
        // compares the other seven pixels with pixel 0.
        for (int i = 0; i < 8; i++) {
            for (int j = 1; j < 8; j++) {
                assertTrue("code 43 row " + i + " is one colour", horizontal.getRGB(j, i) == horizontal.getRGB(0, i));
                assertTrue("code 35 column " + i + " is one colour", vertical.getRGB(i, j) == vertical.getRGB(i, 0));
            }
            rowsDiffer |= horizontal.getRGB(0, i) != horizontal.getRGB(0, 0);
            columnsDiffer |= vertical.getRGB(i, 0) != vertical.getRGB(0, 0);
        }
        assertTrue("code 43 has stripes", rowsDiffer);
        assertTrue("code 35 has stripes", columnsDiffer);
    }

    @Test
    public void noBackgroundAndAClearBackgroundAreCachedApart() {
        // The search walks down column 0 from (0, 0) and ends only if code 43 leaves a pixel of
        // that column unset.
        int x = 0;
        int y = 0;
        while (PatternPaintFactory.isSet(43, x, y)) {
            y++;
        }
        Color clear = new Color(0, 0, 0, 0);
        // At the unset pixel a null background is drawn white while the transparent colour stays
        // transparent, so the two images must not share a cache entry.
        BufferedImage white = PatternPaintFactory.createPatternPaint(43, Color.BLACK, null).getImage();
        BufferedImage none = PatternPaintFactory.createPatternPaint(43, Color.BLACK, clear).getImage();
        assertEquals(Color.WHITE.getRGB(), white.getRGB(x, y));
        assertEquals(clear.getRGB(), none.getRGB(x, y));
    }
}

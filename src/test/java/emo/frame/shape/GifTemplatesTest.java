package emo.frame.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.android.java.awt.Color;
import com.android.java.awt.image.BufferedImage;

import emo.dialog.texture.PatternPaintFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pattern-fill pictures the VML and DrawingML writers save: each must be a GIF of its pattern. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class GifTemplatesTest {

    @Test
    public void everyPatternGifDecodesToThePatternTile() throws Exception {
        int black = Color.BLACK.getRGB();
        for (int p = 0; p < GifTemplates.imageData.length; p++) {
            // what a writer puts in the file: header, image data, block terminator, trailer
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(GifTemplates.header);
            for (int b : GifTemplates.imageData[p]) {
                out.write(b);
            }
            out.write(0);
            out.write(0x3B);
            java.awt.image.BufferedImage gif = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
            assertNotNull("pattern " + p + " is no GIF", gif);
            assertEquals(8, gif.getWidth());
            BufferedImage tile = PatternPaintFactory.createPatternPaint(p, Color.BLACK, Color.WHITE, false).getImage();
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    boolean foreground = tile.getRGB(x, y) == black;
                    assertEquals("pattern " + p + " pixel " + x + "," + y, foreground ? 0 : 0xFFFFFF,
                            gif.getRGB(x, y) & 0xFFFFFF);
                }
            }
        }
    }
}

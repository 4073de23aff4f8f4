package emo.frame.shape;

import static org.junit.Assert.assertEquals;

import emo.commonobj.RandomFile;
import org.junit.Test;

/** The pattern picture a chart fill stores (TextureBytes) reads back as the same model pattern (PictureReader). */
public class PatternBlipTest {

    private static Object readBack(byte[] blip, PictureReader reader) throws Exception {
        byte[] all = new byte[3 + blip.length];
        System.arraycopy(blip, 0, all, 3, blip.length);
        RandomFile in = new RandomFile(all, "r", all.length);
        assertEquals(7, reader.readFrom(in, 3, blip.length, null));
        assertEquals(all.length, in.getPosition());
        return reader.getValue();
    }

    @Test
    public void everyPatternRoundTripsThroughItsBitmap() throws Exception {
        PictureReader reader = new PictureReader();
        for (int type = 0; type < 48; type++) {
            // the model numbers the pattern page by columns of eight, the file by name index
            byte[] blip = TextureBytes.encodeTexture(type % 8 * 6 + type / 8);
            assertEquals(Integer.valueOf(type), readBack(blip, reader));
        }
        // the same bitmap with black as colour 0 (its bits inverted) is still the pattern
        byte[] blip = TextureBytes.encodeTexture(40);
        int dib = 8 + 17;
        for (int i = 0; i < 3; i++) {
            blip[dib + 40 + i] = 0;
            blip[dib + 44 + i] = (byte) 0xFF;
        }
        for (int row = 0; row < 8; row++) {
            blip[dib + 48 + row * 4] = (byte) ~blip[dib + 48 + row * 4];
        }
        assertEquals(Integer.valueOf(40 % 6 * 8 + 40 / 6), readBack(blip, reader));
    }
}

package emo.commonkit.isf;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The packet values of ink strokes survive the serialized format's encoding and decoding. */
public class InkPacketCodecTest {

    @Test
    public void strokeCoordinatesRoundTrip() {
        long[] xs = {1200, 1210, 1225, 1190, -40, 0, 70000, 69990};
        long[] ys = {5, 4, 3, 3, 3, 900, -900, 12};
        GrowableBuffer out = new GrowableBuffer();
        out.writeBytes(ValueEncoder.encodeUInt((long) xs.length));
        ArrayEncoder.encode(out, xs);
        ArrayEncoder.encode(out, ys);
        out.writeBytes(ValueEncoder.encodeInt(-123456L));
        out.writeBytes(ValueEncoder.encodeFloat(26.457245F));

        ByteStream in = new ByteStream(out);
        long count = ValueEncoder.readVarint(in);
        List<Long> x = new ArrayList<>();
        List<Long> y = new ArrayList<>();
        ArrayEncoder.readList(in, count, x);
        ArrayEncoder.readList(in, count, y);
        assertEquals(xs.length, count);
        for (int i = 0; i < xs.length; i++) {
            assertEquals(xs[i], x.get(i).longValue());
            assertEquals(ys[i], y.get(i).longValue());
        }
        // each list ends on a byte boundary, so the values after it read back too
        assertEquals(-123456L, ValueEncoder.readFixedLong(in));
        assertEquals(26.457245F, ValueEncoder.readFloat(in), 0f);
    }
}

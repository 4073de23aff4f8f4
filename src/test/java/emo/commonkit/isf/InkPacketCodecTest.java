/*
 * Round-trips ink data through the serialized format's encoders. The first test writes a count,
 * two coordinate arrays and two trailing values into a GrowableBuffer, then reads them back from a
 * ByteStream in the same order. The other tests build strokes with the stroke helper and add them
 * to an EncodeInput. They serialize it with getData, parse the bytes back, and check a non-uniform
 * transform and per-stroke group records.
 */
package emo.commonkit.isf;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.android.java.awt.Dimension;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;

/** The packet values of ink strokes survive the serialized format's encoding and decoding. */
public class InkPacketCodecTest {

    @Test
    public void strokeCoordinatesRoundTrip() {
        // The x values mix small steps, a sign change, zero and a jump to 70000; the y values jump
        // from 900 to -900.
        long[] xs = {1200, 1210, 1225, 1190, -40, 0, 70000, 69990};
        long[] ys = {5, 4, 3, 3, 3, 900, -900, 12};
        GrowableBuffer out = new GrowableBuffer();
        // The count goes first because readList needs it to know how many values to read for each
        // array.
        out.writeBytes(ValueEncoder.encodeUInt((long) xs.length));
        ArrayEncoder.encode(out, xs);
        ArrayEncoder.encode(out, ys);
        out.writeBytes(ValueEncoder.encodeInt(-123456L));
        out.writeBytes(ValueEncoder.encodeFloat(26.457245F));

        ByteStream in = new ByteStream(out);
        // The reads must follow the write order exactly: count, xs, ys, the fixed long, then the
        // float.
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
        // With a delta of 0 the float must come back exactly equal.
        assertEquals(26.457245F, ValueEncoder.readFloat(in), 0f);
    }

    /**
     * Builds a two-point stroke from (x, 10) to (x + 40, 30). updateBounds is called once both
     * points are added.
     */
    private static Stroke stroke(float x) {
        Stroke stroke = new Stroke();
        stroke.setPenSize(new Dimension(2, 2));
        stroke.addPoint(new InkPoint(new Point2D.Float(x, 10), 1023L));
        stroke.addPoint(new InkPoint(new Point2D.Float(x + 40, 30), 1023L));
        stroke.updateBounds();
        return stroke;
    }

    @Test
    public void unevenScaleSurvivesSaving() {
        EncodeInput ink = new EncodeInput();
        Stroke stroke = stroke(20);
        AffineTransform scale = new AffineTransform();
        // The X and Y scales differ (2 and 3), so the read-back Y scale of 3 shows the scales were
        // kept apart.
        scale.scale(2, 3);
        stroke.setTransform(scale);
        ink.addStroke(stroke);

        EncodeInput read = EncodeInput.parse(new GrowableBuffer(ink.getData()), false);
        assertEquals(1, read.strokes.size());
        assertEquals(3.0, read.strokes.get(0).getTransform().getScaleY(), 1e-4);
    }

    @Test
    public void strokeGroupsSurviveSaving() {
        EncodeInput ink = new EncodeInput();
        for (int i = 0; i < 2; i++) {
            StrokeData group = new StrokeData();
            // The groups' first records differ in x (5 and 6), so the read-back values show which
            // group went with which stroke.
            group.points[0].x = 5 + i;
            group.points[0].y = 21000;
            group.points[0].pressure = 1000f;
            Stroke stroke = stroke(20 + 100 * i);
            stroke.setGroup(group);
            ink.addStroke(stroke);
        }

        EncodeInput read = EncodeInput.parse(new GrowableBuffer(ink.getData()), false);
        assertEquals(2, read.strokes.size());
        assertEquals(5L, read.strokes.get(0).getGroup().records[0].x);
        assertEquals(6L, read.strokes.get(1).getGroup().records[0].x);
        // The second stroke starts at x = 20 + 100 * 1 = 120.
        assertEquals(120f, read.strokes.get(1).getPoints().get(0).getX(), 0f);
    }
}

/*
 * Checks that a signature stored as JSON, one array of path segments per stroke, is rebuilt by
 * PdfSignature into InkPath strokes that match segment for segment. It also checks that
 * SignatureView draws the rebuilt signature moved and scaled to its own corner. Both tests build
 * PdfSignInfo from a path serialized with InkPaths.toJsonArray, and segments() turns a path into
 * comparable strings.
 */
package com.syrotro.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.android.java.awt.geom.PathIterator;
import com.github.barteksc.pdfviewer.drawing.InkPath;
import com.github.barteksc.pdfviewer.drawing.InkPaths;
import com.syrotro.android.file.object.dao.PdfSignInfo;
import com.vivo.vcode.fastjson.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved PDF signature (stored as the create-signature dialog stores it) comes back stroke for stroke,
 * and its preview shows it from the preview's corner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class PdfSignatureTest {

    @Test
    public void theStoredStrokesAreRebuiltSegmentBySegment() {
        InkPath stroke = new InkPath();
        // The stroke uses each segment kind once (move, line, quad, cubic and close), so a kind
        // that fails to round-trip breaks the comparison.
        stroke.awtPath.moveTo(1, 2);
        stroke.awtPath.lineTo(10.5f, 2);
        stroke.awtPath.quadTo(12, 4, 14, 8);
        stroke.awtPath.curveTo(15, 9, 16, 11, 18, 12);
        stroke.awtPath.closePath();
        // as PdfCreateSignatureDialog saves it: one array of segments per stroke
        JSONArray strokes = new JSONArray();
        strokes.add(InkPaths.toJsonArray(stroke.awtPath));
        // An empty stroke array, which the rebuild must drop rather than turn into an empty path.
        strokes.add(new JSONArray());
        PdfSignInfo info = new PdfSignInfo();
        info.setSignData(strokes.toJSONString());

        List<InkPath> restored = new PdfSignature(info).getSignatureData();

        assertEquals("the empty stroke is skipped", 1, restored.size());
        assertEquals(segments(stroke), segments(restored.get(0)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePreviewDrawsTheSignatureFromItsCorner() {
        // a square from (12,24) to (36,48): the preview's 48 px height doubles it
        InkPath stroke = new InkPath();
        stroke.awtPath.moveTo(12, 24);
        stroke.awtPath.lineTo(36, 24);
        stroke.awtPath.lineTo(36, 48);
        stroke.awtPath.lineTo(12, 48);
        stroke.awtPath.closePath();
        JSONArray strokes = new JSONArray();
        strokes.add(InkPaths.toJsonArray(stroke.awtPath));
        PdfSignInfo info = new PdfSignInfo();
        info.setSignData(strokes.toJSONString());
        // SignatureView runs under native graphics mode, so the canvas really rasterizes the path
        // and pixels can be read back.
        SignatureView view = new SignatureView(RuntimeEnvironment.getApplication(), null);
        view.initSignature(new PdfSignature(info));
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel the preview touches is
        // non-zero.
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        // Without a layout the view has zero size and draws nothing.
        view.layout(0, 0, 100, 100);
        view.draw(new Canvas(shown));

        assertNotEquals("the square's corner", 0, shown.getPixel(4, 4));
        // With the corner at the origin and the 24-unit square doubled, the drawing ends near 48
        // px, so (54,54) stays untouched.
        assertEquals("past the square", 0, shown.getPixel(54, 54));
    }

    /**
     * Lists each segment as its type and all six coordinate slots, so both the kind and the points
     * of each segment must match.
     */
    private static List<String> segments(InkPath path) {
        List<String> out = new ArrayList<>();
        for (PathIterator it = path.awtPath.getPathIterator(null); !it.isDone(); it.next()) {
            // A new array per segment keeps a longer segment's coordinates from leaking into the
            // zeros of a shorter one.
            float[] c = new float[6];
            int type = it.currentSegment(c);
            out.add(type + ":" + java.util.Arrays.toString(c));
        }
        return out;
    }
}

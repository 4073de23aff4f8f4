package com.syrotro.pdf;

import static org.junit.Assert.assertEquals;

import com.android.java.awt.geom.PathIterator;
import com.github.barteksc.pdfviewer.drawing.InkPath;
import com.github.barteksc.pdfviewer.drawing.InkPaths;
import com.syrotro.android.file.object.dao.PdfSignInfo;
import com.vivo.vcode.fastjson.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A saved PDF signature (stored as the create-signature dialog stores it) comes back stroke for stroke. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class PdfSignatureTest {

    @Test
    public void theStoredStrokesAreRebuiltSegmentBySegment() {
        InkPath stroke = new InkPath();
        stroke.awtPath.moveTo(1, 2);
        stroke.awtPath.lineTo(10.5f, 2);
        stroke.awtPath.quadTo(12, 4, 14, 8);
        stroke.awtPath.curveTo(15, 9, 16, 11, 18, 12);
        stroke.awtPath.closePath();
        // as PdfCreateSignatureDialog saves it: one array of segments per stroke
        JSONArray strokes = new JSONArray();
        strokes.add(InkPaths.toJsonArray(stroke.awtPath));
        strokes.add(new JSONArray());
        PdfSignInfo info = new PdfSignInfo();
        info.setSignData(strokes.toJSONString());

        List<InkPath> restored = new PdfSignature(info).getSignatureData();

        assertEquals("the empty stroke is skipped", 1, restored.size());
        assertEquals(segments(stroke), segments(restored.get(0)));
    }

    private static List<String> segments(InkPath path) {
        List<String> out = new ArrayList<>();
        for (PathIterator it = path.awtPath.getPathIterator(null); !it.isDone(); it.next()) {
            float[] c = new float[6];
            int type = it.currentSegment(c);
            out.add(type + ":" + java.util.Arrays.toString(c));
        }
        return out;
    }
}

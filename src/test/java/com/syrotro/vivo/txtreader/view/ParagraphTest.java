/*
 * Lays out paragraphs with a real Paint, under native graphics so measureText returns true widths,
 * and checks breakText: a line breaks after a space, and a word wider than the line is cut into
 * pieces that each fit.
 */
package com.syrotro.vivo.txtreader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The TXT reader's layout of a paragraph into screen lines (TxtModel calls breakText per paragraph). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class ParagraphTest {

    @Test
    public void linesBreakBetweenWordsAndAWordWiderThanTheLineIsCut() {
        Paint paint = new Paint();
        paint.setTextSize(40);

        Paragraph words = new Paragraph("alpha beta alpha beta", 0, 21);
        // One pixel over "alpha beta " fits that text but not the next "alpha", so the first line
        // keeps its trailing space.
        words.breakText(paint, paint.measureText("alpha beta ") + 1);
        assertEquals(Arrays.asList("alpha beta ", "alpha beta"), words.getLines());

        String long_ = "abcdefghijklmnopqrstuvwxyz";
        float width = paint.measureText("abcdefghij") + 1;
        Paragraph word = new Paragraph(long_, 0, long_.length());
        word.breakText(paint, width);
        assertTrue(word.getLineCount() > 2);
        // Joining the lines gives the word back, so the cut neither drops nor repeats a character.
        assertEquals(long_, String.join("", word.getLines()));
        for (String line : word.getLines()) {
            assertTrue(line, paint.measureText(line) <= width);
        }
    }
}

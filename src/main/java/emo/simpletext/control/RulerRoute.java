package emo.simpletext.control;

import android.graphics.Canvas;

/**
 * A drawing a text view paints over its content after the text (SimpleTextView.paintRulerRoute),
 * installed with SimpleTextView.setRulerRoute.
 */
public interface RulerRoute {

    void draw(Canvas canvas);
}

package emo.interfaces.ss;

import app.render.canvas.GlyphRun;

/**
 * Where DocumentGraphics hands its drawing: it prepares the context once, starts a run for each
 * image drawn, and reports each shape drawn or filled and each text drawn.
 */
public interface RenderContext {

    void init();

    GlyphRun startRun();

    void paintShape();

    void paintText();
}

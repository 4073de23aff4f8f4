package app.render.canvas;

/** A run of page drawing that a render context starts (DocumentGraphics draws images as runs). */
public class GlyphRun {
}

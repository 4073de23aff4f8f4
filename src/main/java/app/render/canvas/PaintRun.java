package app.render.canvas;

/** The source of the paint that DocumentGraphics keeps beside its paint (no members are used). */
public class PaintRun {
}

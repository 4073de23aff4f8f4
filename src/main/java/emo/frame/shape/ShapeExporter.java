package emo.frame.shape;

/** The type of DocWriter.shapeExporter; nothing calls a member of it (declared only, never read or written), so it has none. */
public class ShapeExporter {
}

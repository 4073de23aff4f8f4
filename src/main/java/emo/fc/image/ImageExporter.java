package emo.fc.image;

/**
 * The fill modes EffectWriter.writeFillEffects is asked for: the shape's own fill, or the
 * gradient of its line (DrawingMlShapeWriter asks for mode 1 when a line's fill is a gradient).
 */
public class ImageExporter {
	/** The shape's fill, from its fill attributes. */
	public static final int instanceCount = 0;
	/** The line's gradient, from the line's other attributes. */
	public static final int defaultMode = 1;
}

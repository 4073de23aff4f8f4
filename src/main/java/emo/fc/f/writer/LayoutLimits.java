package emo.fc.f.writer;

/**
 * The direction properties of a paragraph or section as a reader parses them: the text flow
 * direction and the right-to-left (bidi) flag, applied to the paragraph attributes once the
 * paragraph's text is stored.
 */
public class LayoutLimits implements Cloneable {
    /** Text flow direction (0 horizontal, 1 vertical, 2 rotated 90, 3 rotated 270). */
    public int textDirection;
    /** Right-to-left paragraph. */
    public boolean bidi;
    /** The paragraph's level (0 the first; the outline level a reader gives the paragraph). */
    public int paraLevel;

    /**
     * Whether a paragraph with these properties continues the group (table or frame) of one with
     * other's: equal direction, bidi and level. No properties (null) match any.
     */
    public boolean matches(LayoutLimits other) {
        return other == null || other.textDirection == textDirection && other.bidi == bidi && other.paraLevel == paraLevel;
    }

    @Override
    public LayoutLimits clone() {
        try {
            return (LayoutLimits) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

package emo.fc.export.shape;

/**
 * Geometry constants of the shape exporters.
 */
public final class GeomConstants {

    /**
     * The run per unit of height of the legacy slanted shadows (styles 2, 3, 6 and 7): tan 30 degrees.
     * Those shadows are the shape squeezed to half its height and sheared (the VML writer's matrix
     * ",56756f,,.5": 0.866 sideways and 0.5 down per unit of the shape's height), so the shadow's top
     * moves 0.866 / 0.5 = 1 / SLANT_RATIO sideways per unit it moves down.
     */
    public static final float SLANT_RATIO = 0.57735026F;

    private GeomConstants() {
    }
}

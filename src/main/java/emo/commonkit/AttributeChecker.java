package emo.commonkit;

import com.android.java.awt.Color;

import emo.doors.AttrUtil;
import emo.doors.SharedAttrLib;

/**
 * The 3-D (extrusion) settings of a shape, kept as keys of its 3-D attribute entry (row, index)
 * in the shared attribute library. Every setter returns the index of the changed entry, which
 * the caller stores back into the shape.
 * <p>
 * Angles are in degrees. Light positions are (x, y, z) in the binary format's units (50000 is
 * far to one side). The material is 0 wire frame, 1 matte, 2 plastic, 3 metal. The preset style
 * is one of the 20 3-D styles (0..19); 20 means no style.
 */
public final class AttributeChecker {

    static final int K_ON = -700;
    static final int K_SKEW_ANGLE = -701;
    static final int K_SKEW_AMOUNT = -702;
    static final int K_LIGHT1_X = -703;
    static final int K_LIGHT1_Y = -704;
    static final int K_LIGHT1_Z = -705;
    static final int K_LIGHT2_X = -706;
    static final int K_LIGHT2_Y = -707;
    static final int K_LIGHT2_Z = -708;
    static final int K_ROTATION_X = -709;
    static final int K_ROTATION_Y = -710;
    static final int K_DEPTH = -711;
    static final int K_EDGE = -712;
    static final int K_BRIGHTNESS = -713;
    static final int K_PERSPECTIVE = -714;
    static final int K_COLOR = -715;
    static final int K_MATERIAL = -716;
    static final int K_COLOR_MODE = -717;
    static final int K_STYLE = -718;

    private static final int[] KEYS = {K_ON, K_SKEW_ANGLE, K_SKEW_AMOUNT, K_LIGHT1_X, K_LIGHT1_Y,
            K_LIGHT1_Z, K_LIGHT2_X, K_LIGHT2_Y, K_LIGHT2_Z, K_ROTATION_X, K_ROTATION_Y, K_DEPTH,
            K_EDGE, K_BRIGHTNESS, K_PERSPECTIVE, K_COLOR, K_MATERIAL, K_COLOR_MODE, K_STYLE};

    /** Defaults of the extrusion: 36 pt deep, going back to the lower right at half depth. */
    public static final float DEFAULT_DEPTH = 36f;
    public static final float DEFAULT_SKEW_ANGLE = 225f;
    public static final float DEFAULT_SKEW_AMOUNT = 0.5f;
    public static final float DEFAULT_BRIGHTNESS = 0.58f;
    private static final float[] DEFAULT_LIGHT1 = {50000f, 0f, 10000f};
    private static final float[] DEFAULT_LIGHT2 = {-50000f, 0f, 10000f};

    private AttributeChecker() {
    }

    private static float getFloat(SharedAttrLib lib, int row, int index, int key, float def) {
        if (lib == null) {
            return def;
        }
        float v = lib.getFloat(row, index, key);
        return AttrUtil.isFloatSet(v) ? v : def;
    }

    private static int getInt(SharedAttrLib lib, int row, int index, int key, int def) {
        if (lib == null) {
            return def;
        }
        int v = lib.getInt(row, index, key);
        return AttrUtil.isSet(v) ? v : def;
    }

    private static float normalize(float angle) {
        angle %= 360f;
        return angle < 0 ? angle + 360f : angle;
    }

    // ---------------------------------------------------------------- on / off

    /** True when the shape's 3-D effect is switched on. */
    public static boolean isThreeDOn(SharedAttrLib lib, int row, int index) {
        return getInt(lib, row, index, K_ON, 0) != 0;
    }

    public static int setThreeDOn(SharedAttrLib lib, int row, int index, boolean on) {
        return lib.setIntAttr(row, index, K_ON, on ? 1 : 0);
    }

    // ---------------------------------------------------------------- extrusion

    /** Extrusion depth in points. */
    public static float getDepth(SharedAttrLib lib, int row, int index) {
        return getFloat(lib, row, index, K_DEPTH, DEFAULT_DEPTH);
    }

    public static int setDepth(SharedAttrLib lib, int row, int index, float depth) {
        return lib.setFloatAttr(row, index, K_DEPTH, depth);
    }

    /** Direction the extrusion goes back to, in degrees (0 right, 90 up, counter-clockwise). */
    public static float getSkewAngle(SharedAttrLib lib, int row, int index) {
        return getFloat(lib, row, index, K_SKEW_ANGLE, DEFAULT_SKEW_ANGLE);
    }

    public static int setSkewAngle(SharedAttrLib lib, int row, int index, float angle) {
        return lib.setFloatAttr(row, index, K_SKEW_ANGLE, angle);
    }

    /** How far the extrusion is shown in oblique projection, 0..1. */
    public static float getSkewAmount(SharedAttrLib lib, int row, int index) {
        return getFloat(lib, row, index, K_SKEW_AMOUNT, DEFAULT_SKEW_AMOUNT);
    }

    public static int setSkewAmount(SharedAttrLib lib, int row, int index, float amount) {
        return lib.setFloatAttr(row, index, K_SKEW_AMOUNT, amount);
    }

    /** The extrusion direction as one of 9 positions: 0..7 every 45 degrees from the right, 8 none. */
    public static int getThreeDRotation(SharedAttrLib lib, int row, int index) {
        if (getSkewAmount(lib, row, index) == 0) {
            return 8;
        }
        return Math.round(normalize(getSkewAngle(lib, row, index)) / 45f) % 8;
    }

    public static boolean isPerspective(SharedAttrLib lib, int row, int index) {
        return getInt(lib, row, index, K_PERSPECTIVE, 0) != 0;
    }

    public static boolean isThreeDFlat(SharedAttrLib lib, int row, int index) {
        return !isPerspective(lib, row, index);
    }

    public static int setPerspective(SharedAttrLib lib, int row, int index, boolean perspective) {
        return lib.setIntAttr(row, index, K_PERSPECTIVE, perspective ? 1 : 0);
    }

    /** Edge (bevel) mode; -1 when none is set. */
    public static int setEdgeMode(SharedAttrLib lib, int row, int index, int mode) {
        return lib.setIntAttr(row, index, K_EDGE, mode);
    }

    // ---------------------------------------------------------------- rotation

    /** Rotation about the x axis (tilt up and down), in degrees. */
    public static float getRotationX(SharedAttrLib lib, int row, int index) {
        return getFloat(lib, row, index, K_ROTATION_X, 0f);
    }

    /** Rotation about the y axis (turn left and right), in degrees. */
    public static float getRotationY(SharedAttrLib lib, int row, int index) {
        return getFloat(lib, row, index, K_ROTATION_Y, 0f);
    }

    public static int setTiltAngle(SharedAttrLib lib, int row, int index, float angle) {
        return lib.setFloatAttr(row, index, K_ROTATION_X, normalize(angle));
    }

    public static int setRotationAngle(SharedAttrLib lib, int row, int index, float angle) {
        return lib.setFloatAttr(row, index, K_ROTATION_Y, normalize(angle));
    }

    /** {rotationX, rotationY}, or null when neither is stored. */
    public static float[] get3DCoordinates(SharedAttrLib lib, int row, int index) {
        if (lib == null || !lib.hasAttr(row, index, K_ROTATION_X) && !lib.hasAttr(row, index, K_ROTATION_Y)) {
            return null;
        }
        return new float[]{getRotationX(lib, row, index), getRotationY(lib, row, index)};
    }

    /** Stores {rotationX, rotationY}; null stores the unrotated position. */
    public static int set3DCoordinates(SharedAttrLib lib, int row, int index, float[] coordinates) {
        float x = coordinates != null && coordinates.length > 0 ? coordinates[0] : 0f;
        float y = coordinates != null && coordinates.length > 1 ? coordinates[1] : 0f;
        index = lib.setFloatAttr(row, index, K_ROTATION_X, x);
        return lib.setFloatAttr(row, index, K_ROTATION_Y, y);
    }

    // ---------------------------------------------------------------- lighting

    public static float[] getLightPosition(SharedAttrLib lib, int row, int index) {
        return new float[]{getFloat(lib, row, index, K_LIGHT1_X, DEFAULT_LIGHT1[0]),
                getFloat(lib, row, index, K_LIGHT1_Y, DEFAULT_LIGHT1[1]),
                getFloat(lib, row, index, K_LIGHT1_Z, DEFAULT_LIGHT1[2])};
    }

    public static float[] getLightPosition2(SharedAttrLib lib, int row, int index) {
        return new float[]{getFloat(lib, row, index, K_LIGHT2_X, DEFAULT_LIGHT2[0]),
                getFloat(lib, row, index, K_LIGHT2_Y, DEFAULT_LIGHT2[1]),
                getFloat(lib, row, index, K_LIGHT2_Z, DEFAULT_LIGHT2[2])};
    }

    private static int setLight(SharedAttrLib lib, int row, int index, int firstKey, float[] position) {
        for (int i = 0; i < 3; i++) {
            index = position != null && i < position.length
                    ? lib.setFloatAttr(row, index, firstKey - i, position[i])
                    : lib.removeAttr(row, index, firstKey - i);
        }
        return index;
    }

    public static int setFirstLightPosition(SharedAttrLib lib, int row, int index, float[] position) {
        return setLight(lib, row, index, K_LIGHT1_X, position);
    }

    public static int setSecondLightPosition(SharedAttrLib lib, int row, int index, float[] position) {
        return setLight(lib, row, index, K_LIGHT2_X, position);
    }

    /**
     * The key light's direction as one of 9 positions seen from the front: 0 top left, 1 top,
     * 2 top right, 3 left, 4 front, 5 right, 6 bottom left, 7 bottom, 8 bottom right.
     */
    public static int getThreeDLight(SharedAttrLib lib, int row, int index) {
        float[] p = getLightPosition(lib, row, index);
        int col = p[0] < 0 ? 0 : p[0] > 0 ? 2 : 1;
        int line = p[1] < 0 ? 0 : p[1] > 0 ? 2 : 1;
        return line * 3 + col;
    }

    /** Brightness of the lighting, 0..1. */
    public static float getBrightness(SharedAttrLib lib, int row, int index) {
        return getFloat(lib, row, index, K_BRIGHTNESS, DEFAULT_BRIGHTNESS);
    }

    public static int setTransparency(SharedAttrLib lib, int row, int index, float brightness) {
        return lib.setFloatAttr(row, index, K_BRIGHTNESS, brightness);
    }

    // ---------------------------------------------------------------- surface and colour

    /** Material: 0 wire frame, 1 matte, 2 plastic, 3 metal. */
    public static int getThreeDMaterial(SharedAttrLib lib, int row, int index) {
        return getInt(lib, row, index, K_MATERIAL, 1);
    }

    public static boolean isThreeDTexture(SharedAttrLib lib, int row, int index) {
        return getThreeDMaterial(lib, row, index) == 0;
    }

    /** The extrusion colour, or null when it follows the shape's fill. */
    public static Color getThreeDColor(SharedAttrLib lib, int row, int index) {
        int rgb = lib == null ? SharedAttrLib.UNSET : lib.getInt(row, index, K_COLOR);
        return rgb == SharedAttrLib.UNSET ? null : new Color(rgb, true);
    }

    public static int setThreeDColor(SharedAttrLib lib, int row, int index, Color color) {
        return color == null ? lib.removeAttr(row, index, K_COLOR) : lib.setIntAttr(row, index, K_COLOR, color.getRGB());
    }

    /** Colour mode (how the extrusion is coloured, 0 automatic) and colour in one change. */
    public static int checkThreeDColor(SharedAttrLib lib, int row, int index, int mode, Color color) {
        index = setColorMode(lib, row, index, mode);
        return setThreeDColor(lib, row, index, color);
    }

    public static int setColorMode(SharedAttrLib lib, int row, int index, int mode) {
        return lib.setIntAttr(row, index, K_COLOR_MODE, mode);
    }

    // ---------------------------------------------------------------- styles

    /** The 3-D style (0..19) of the shape; 20 when it has none. */
    public static int getThreeDType(SharedAttrLib lib, int row, int index) {
        return getInt(lib, row, index, K_STYLE, 20);
    }

    /** Sets style; the extrusion depth keeps its value when current already is that style. */
    public static int setDepthStyle(SharedAttrLib lib, int row, int index, int style, int current) {
        if (style == current) {
            return index;
        }
        return lib.setIntAttr(row, index, K_STYLE, style);
    }

    /** True when both entries hold the same 3-D settings. */
    public static boolean isSameThreeDAttr(SharedAttrLib lib, int row1, int index1, int row2, int index2) {
        for (int key : KEYS) {
            if (lib.getInt(row1, index1, key) != lib.getInt(row2, index2, key)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- whole settings

    /**
     * Stores a complete 3-D setting, as the file readers find it: on, skew angle and amount, the
     * two light positions, the rotations about x and y, depth, edge mode (-1 none), brightness,
     * perspective, extrusion colour (null to follow the fill) and material.
     */
    public static int createThreeDAttLib(SharedAttrLib lib, int row, boolean on, float skewAngle, float skewAmount,
            float[] light1, float[] light2, float rotationX, float rotationY, float depth, int edge,
            float brightness, boolean perspective, Color color, int material) {
        int h = lib.newAttrList(KEYS.length);
        lib.putInt(h, K_ON, on ? 1 : 0);
        lib.putFloat(h, K_SKEW_ANGLE, skewAngle);
        lib.putFloat(h, K_SKEW_AMOUNT, skewAmount);
        for (int i = 0; i < 3; i++) {
            if (light1 != null && i < light1.length) {
                lib.putFloat(h, K_LIGHT1_X - i, light1[i]);
            }
            if (light2 != null && i < light2.length) {
                lib.putFloat(h, K_LIGHT2_X - i, light2[i]);
            }
        }
        lib.putFloat(h, K_ROTATION_X, rotationX);
        lib.putFloat(h, K_ROTATION_Y, rotationY);
        lib.putFloat(h, K_DEPTH, depth);
        lib.putInt(h, K_EDGE, edge);
        lib.putFloat(h, K_BRIGHTNESS, brightness);
        lib.putInt(h, K_PERSPECTIVE, perspective ? 1 : 0);
        if (color != null) {
            lib.putInt(h, K_COLOR, color.getRGB());
        }
        lib.putInt(h, K_MATERIAL, material);
        return lib.commit(h, row, -1);
    }

}

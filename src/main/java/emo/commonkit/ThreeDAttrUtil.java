package emo.commonkit;

import com.android.java.awt.Color;

import emo.doors.SharedAttrLib;

/**
 * The 3-D settings of a shape as the XML exporter writes them: whole points of depth, the
 * surface type and the light and extrusion directions as position numbers. The values are those
 * AttributeChecker keeps.
 */
public final class ThreeDAttrUtil {

    private ThreeDAttrUtil() {
    }

    public static boolean hasThreeD(SharedAttrLib lib, int row, int index) {
        return AttributeChecker.isThreeDOn(lib, row, index);
    }

    /** Extrusion depth in whole points. */
    public static int getDepth(SharedAttrLib lib, int row, int index) {
        return Math.round(AttributeChecker.getDepth(lib, row, index));
    }

    public static float getExtrusionAmount(SharedAttrLib lib, int row, int index) {
        return AttributeChecker.getSkewAmount(lib, row, index);
    }

    /** 0 wire frame, 1 matte, 2 plastic, 3 metal. */
    public static int getSurfaceType(SharedAttrLib lib, int row, int index) {
        return AttributeChecker.getThreeDMaterial(lib, row, index);
    }

    public static Color getExtrusionColor(SharedAttrLib lib, int row, int index) {
        return AttributeChecker.getThreeDColor(lib, row, index);
    }

    public static float getRotationX(SharedAttrLib lib, int row, int index) {
        return AttributeChecker.getRotationX(lib, row, index);
    }

    public static float getRotationY(SharedAttrLib lib, int row, int index) {
        return AttributeChecker.getRotationY(lib, row, index);
    }

    public static float getLightIntensity(SharedAttrLib lib, int row, int index) {
        return AttributeChecker.getBrightness(lib, row, index);
    }

    /** Key light position, 0..8 (see AttributeChecker.getThreeDLight). */
    public static int getLightDirection(SharedAttrLib lib, int row, int index) {
        return AttributeChecker.getThreeDLight(lib, row, index);
    }

    /** Extrusion direction, 0..8 (see AttributeChecker.getThreeDRotation). */
    public static int getExtrusionDirection(SharedAttrLib lib, int row, int index) {
        return AttributeChecker.getThreeDRotation(lib, row, index);
    }

    public static boolean isPerspective(SharedAttrLib lib, int row, int index) {
        return AttributeChecker.isPerspective(lib, row, index);
    }
}

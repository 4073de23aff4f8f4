package emo.fc.h.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import emo.frame.shape.ShadowFormat;

import org.junit.Test;

/**
 * The engine shadow a v:shadow becomes (ShapeImporter.readShadow, TagRegistry): the perspective
 * matrices the VML writer writes for each preset must come back as that preset, and a plain shadow
 * keeps its offset relative to the default 2pt one.
 */
public class VmlShadowStyleTest {

    /** A matrix as the readers hold it: 16.16 values, .5 = 32768, -1 = -65536, py -8 or -16. */
    private static float[] m(float sxx, float sxy, float syx, float syy, float px, float py) {
        return new float[]{sxx, sxy, syx, syy, px, py};
    }

    @Test
    public void vmlShadowsMapToTheWritersPresets() {
        // ",56756f,,.5" / ",-56756f,,-.5": skewed back and front shadows.
        assertEquals(2, ShadowFormat.toShadowParams(2, 0, 0, 0, 0, 0, 0, m(0, 56756, 0, 32768, 0, 0))[0]);
        assertEquals(7, ShadowFormat.toShadowParams(2, 0, 0, 0, 0, 0, 0, m(0, -56756, 0, -32768, 0, 0))[0]);
        // ".75,,,.75" small and "1.25,,,1.25" large, corrected by the preset's own 6pt.
        assertArrayEquals(new int[]{8, 6, 6}, ShadowFormat.toShadowParams(2, 0, 0, 0, 0, 0, 0, m(49152, 0, 0, 49152, 0, 0)));
        assertEquals(9, ShadowFormat.toShadowParams(2, 0, 0, 0, 0, 0, 0, m(81920, 0, 0, 81920, 0, 0))[0]);
        // ",46340f,,.5,,-4768371582e-16" (the half-scale form of 10) and ",92680f,,-1,,..." (14).
        assertEquals(10, ShadowFormat.toShadowParams(2, 0, 0, 0, 0, 0, 0, m(0, 46340, 0, 32768, 0, -8))[0]);
        assertEquals(14, ShadowFormat.toShadowParams(2, 0, 0, 0, 0, 0, 0, m(0, 92680, 0, -65536, 0, -16))[0]);
        // ",,,.5,,-4768371582e-16" and ",,,-1": unskewed back and front shadows.
        assertEquals(18, ShadowFormat.toShadowParams(2, 0, 0, 0, 0, 0, 0, m(0, 0, 0, 32768, 0, -8))[0]);
        assertEquals(19, ShadowFormat.toShadowParams(2, 0, 0, 0, 0, 0, 0, m(0, 0, 0, -65536, 0, 0))[0]);
        // A plain shadow at the default 2pt offset is the plain preset with no extra offset.
        assertArrayEquals(new int[]{13, 0, 0}, ShadowFormat.toShadowParams(0, 2, 2, 0, 0, 0, 0, null));
        // A double shadow is preset 12; an emboss falls to the box preset of its side.
        assertEquals(12, ShadowFormat.toShadowParams(1, 2, 2, 4, 4, 0, 0, null)[0]);
        assertEquals(17, ShadowFormat.toShadowParams(5, -1, -1, 0, 0, 0, 0, null)[0]);
    }
}

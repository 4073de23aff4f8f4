package emo.fc;

import com.android.java.awt.Color;

/**
 * The picture effects of one blip (a:blip children) as the HTML/DrawingML shape reader gathers
 * them before applying them to a Picture: grayscale, bi-level threshold, duotone recolour,
 * brightness and contrast.
 */
public class PictureEffects {

    /** a:grayscl present. */
    public boolean grayscale;
    /** a:biLevel thresh in 1/100000, -1 for none. */
    public int biLevelThreshold = -1;
    /** a:lum bright, in 1/100000, as written; null for none. */
    public String brightness;
    /** a:lum contrast, in 1/100000, as written; null for none. */
    public String contrast;
    /** The duotone colour; null for none. */
    public Color recolor;
    /** Recolour mode of a preset duotone: 0 black, 1 white. */
    public int recolorMode;

    /** Back to no effects, for the next picture. */
    public void reset() {
        grayscale = false;
        biLevelThreshold = -1;
        brightness = null;
        contrast = null;
        recolor = null;
        recolorMode = 0;
    }
}

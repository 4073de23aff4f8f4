/*
 * Base type for drawers that render a metafile into an image.
 */
package emo.commonkit.image.plugin.emf;

import com.android.java.awt.image.BufferedImage;

abstract class MFDrawer {

    public abstract BufferedImage getImage(int width, int height, double[] bound);
}

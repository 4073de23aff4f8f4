/*
 * Renders a metafile to a BufferedImage, either at a given size or as a scaled sub-rectangle.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.image.BufferedImage;

interface MFDrawer {
	
	BufferedImage getImage(int w, int h);
	
	BufferedImage getImage(int x, int y, int w, int h, double horScale, double verScale);
}

/*
 * Inverts the colours inside a region's bounding box. paint looks up a GdiRegion in the
 * environment's GDI object table and grabs the pixels under the region's bounds from the
 * environment's image. It then flips every colour bit while forcing full opacity and draws the
 * result back at the same place. Nothing is drawn when the index or object does not fit or the
 * pixels cannot be grabbed.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Image;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Toolkit;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.image.MemoryImageSource;
import com.android.java.awt.image.PixelGrabber;

public class InvertRegionRecord extends Record {
	
	/**
	 * Index into env.getGdiObjects(); paint checks it against the table's bounds before use.
	 */
	private int rgnIndx;
	
	public InvertRegionRecord(int rgnIndx) {
		this.rgnIndx = rgnIndx;
	}
	
    private final Image createImage(int w, int h, int[] pix) {
        return Toolkit.getDefault().createImage(new MemoryImageSource(w, h, pix, 0, w));
    }
	
    private int[] getScreenPixels(DCEnvironment env,int x, int y, int width, int height){
    	// A negative extent is made positive and the origin moved back by it, e.g. x=50, width=-20
    	// becomes x=30, width=20.
    	if(width < 0){
    		width = -width;
    		x = x - width;
    	}
    	if(height < 0){
    		height = -height;
    		y = y - height;
    	}
    	// Null when an extent is still negative or width*height does not fit in an int, so the
    	// array size cannot overflow.
    	if(width < 0 || height < 0 || (long) width * height > Integer.MAX_VALUE)
    		return null;
       	int[] pixels = new int[width*height];
    	BufferedImage   img = env.getImage();
    	// With no image in the environment, the pixels are grabbed from a fresh image of the
    	// region's size.
    	if(img==null)
    		img = new BufferedImage(width,height,2);
		PixelGrabber imgPro = new PixelGrabber(img, x, y, width, height, pixels, 0, width);
    	boolean save = false;
    	try {
    		save = imgPro.grabPixels();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; save stays false, so null is returned.
			Thread.currentThread().interrupt();
		}
    	if(save)
    		return pixels;
    	else
    		return null;
    }
    

	@Override
	public void paint(Graphics2D g, DCEnvironment env) {

		GdiObject[] objs = env.getGdiObjects();
		if(objs == null || rgnIndx < 0 || rgnIndx >= objs.length)
			return;
		GdiObject obj = objs[rgnIndx];
		if(obj instanceof GdiRegion) {
			GdiRegion rgn = (GdiRegion)obj;
			Rectangle bound = rgn.getShape(env).getBounds();
			int[] pixels = getScreenPixels(env, bound.x, bound.y, bound.width, bound.height);
			if(pixels == null)
				return;
			int len = pixels.length;
			for(int i = 0; i < len; i++){
				// Inverts the RGB bits and makes alpha opaque: 0xFF102030 becomes 0xFFEFDFCF.
				pixels[i] = ~pixels[i] | 0xff000000;
			}
			g.drawImage(createImage(bound.width,bound.height,pixels), bound.x, bound.y,
					bound.width, bound.height, null);

		}
	}
}

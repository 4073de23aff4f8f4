/*
 * Draws bitmap records according to a raster operation code. BLACKNESS and WHITENESS fill the
 * target rectangle with a solid colour. SRCCOPY draws the bitmap, mirrored for negative extents,
 * and SRCAND and SRCPAINT combine it with the buffer from getScreenPixels. Every other code draws
 * through a CS composite built from the code and the environment. When flag is true, a bitmap of
 * one zero pixel draws nothing.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Color;
import com.android.java.awt.Composite;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Image;

import emo.commonkit.image.ImageKit;

import java.io.IOException;
import java.util.Arrays;

public final class MfImageUtil {

    private MfImageUtil() {}

    static final Image createImage(int w, int h, int[] pix) {
    	return ImageKit.createImage(w, h, pix);
    }
    
	/**
	 * Passes flag false, so one-pixel zero bitmaps are still drawn.
	 */
	public static void drawImage(Graphics2D g, BitMap bitmap, int rasterOperation, IDCEnvironment env, int x, int y, int w, int h) throws IOException {
		drawImage(g, bitmap, rasterOperation, env, x, y, w, h, false);
	}
    
	public static void drawImage(Graphics2D g, BitMap bitmap, int rasterOperation, IDCEnvironment env, int x, int y, int w, int h, boolean flag) throws IOException {
        
        /*
         * Draw an image (from a BitBlt or DIB record) using the Raster
         * Operation code. Only a few operations are handled directly; any
         * other code is drawn through a CS composite.
         */
        
        Color color;
        switch (rasterOperation) {
            case 0x00000042: // BLACKNESS = 0x42 dest = BLACK
                color = Color.BLACK;
                break;
            case 0x008800C6:{ // SRCAND dest = (source AND dest)
	       		 int[] pixels = bitmap.readBitMapBits();
	       		 if(flag){
   	       			 if(pixels.length==1 && pixels[0] == 0)
   	       				 return;
   	       		 }
	       		 int[] rgb = getScreenPixels(x, y, bitmap.getBmpWidth(), bitmap.getBmpHeight());
	       		 // Gives up when the bitmap's pixel count differs from the buffer sized from its
	       		 // width and height.
	       		 if(pixels.length != rgb.length)
	       			 return;
	       		 // Pixels equal to the first pixel become fully transparent, so that colour acts
	       		 // as background. Others are ANDed and made opaque: 0x40FFFFFF AND 0xFF123456
	       		 // gives 0x40123456, which then becomes 0xFF123456.
	       		 int pz = pixels[0];
	       		 for(int i = 0,pixL = pixels.length; i < pixL; i++){
	       			 if(pixels[i] == pz){
	       				rgb[i] = 0;	       				
	       			 }else{
	       				 rgb[i] = rgb[i] & pixels[i];	   
	       				rgb[i] =0xff000000| rgb[i];
	       			 }
	       		 }
		        Image image = createImage(bitmap.getBmpWidth(), bitmap.getBmpHeight(), rgb);
		        g.drawImage(image, x, y, w, h, null);
		        return;
            }
            case 0x00CC0020:{ // SRCCOPY = 0xCC0020
    	   int[] pixels = bitmap.readBitMapBits();
    	        // Negative extents mean a mirrored bitmap. The pixels are flipped in place and
    	        // drawn at the corrected top-left with positive size, e.g. x=10, w=-4 draws from
    	        // x=6 with width 4.
    	        boolean flipVertically = (h < 0);
    	        boolean flipHorizontally = (w < 0);
	    	    flip(pixels, Math.abs(bitmap.getBmpWidth()), Math.abs(bitmap.getBmpHeight()), flipVertically, flipHorizontally);
    	        if(flag){
       	       		 if(pixels.length==1 && pixels[0] == 0)
       	       			 return;
       	        }
	       		Image image = createImage(bitmap.getBmpWidth(), bitmap.getBmpHeight(),pixels);
		         int tempX = w > 0 ? x : x + w;
		         int tempY = h > 0 ? y : y + h;
		       g.drawImage(image, tempX, tempY, Math.abs(w), Math.abs(h), null);
		       ((BufferedImage)image).getBitmap().recycle();
		       return;
            }
            case 0x00EE0086:{ // SRCPAINT dest = (source OR dest)
	       		 int[] pixels = bitmap.readBitMapBits();
	       		 if(flag){
   	       			 if(pixels.length==1 && pixels[0] == 0)
   	       				 return;
   	       		 }
	       		 int[] rgb = getScreenPixels(x, y, bitmap.getBmpWidth(), bitmap.getBmpHeight());
	       		 if(pixels.length != rgb.length)
	       			 return;
	       		 int pz = pixels[0];
	       		 for(int i = 0,pixL = pixels.length; i < pixL; i++){
	       			 // Same background rule as SRCAND, but ORed: 0x40FFFFFF OR 0xFF123456 gives
	       			 // 0xFFFFFFFF.
	       			 if(pixels[i] == pz){
	       				 rgb[i] = 0;
	       			 }else{
	       				 rgb[i] = rgb[i] | pixels[i];	       
	       				 rgb[i] =0xff000000| rgb[i];
	       			 }
	       		 }
		        Image image = createImage(bitmap.getBmpWidth(), bitmap.getBmpHeight(), rgb);
		        g.drawImage(image, x, y, w, h, null);
		        return;
            }
            case 0x00FF0062: { // WHITENESS = 0x00FF0062 dest = WHITE
                color = Color.WHITE;
                break;
            }

            default:{                
            	int[] pixels = bitmap.readBitMapBits();
    	        if(flag){
    	       		 if(pixels.length==1 && pixels[0] == 0)
    	       			 return;
    	        }
                Image image = createImage(bitmap.getBmpWidth(), bitmap.getBmpHeight(), pixels);
                // The previous composite is restored after drawing, so later drawing on g is
                // unaffected.
                Composite composite = g.getComposite();
                CS cs = new CS(rasterOperation, env);
                g.setComposite(cs);
                g.drawImage(image, x, y, w, h, null);
                g.setComposite(composite);
                return;
            }
        }
        // Only BLACKNESS and WHITENESS reach this fill; every other case returns inside the
        // switch.
        g.setPaint(color);
        g.fillRect(x, y, w, h);
     
	}
	
	/**
	 * Mirrors a row-major pixel array in place. With odd sizes the middle row or column stays put,
	 * e.g. height 5 swaps row 0 with 4 and row 1 with 3.
	 */
	private static void flip(int[] pixels, int width, int height, boolean vertical, boolean horizontal) {
		int row, col;
        int k1, k2, tempData;
        
        if (vertical) {
            for (row = 0; row < height / 2; row++) {
                k1 = row * width;
                k2 = (height - row - 1) * width;
                for (col = 0; col < width; col++) {
                    tempData = pixels[k1 + col];
                    pixels[k1 + col] = pixels[k2 + col];
                    pixels[k2 + col] = tempData;
                }
            }
        }
        if (horizontal) {
            for (row = 0; row < height; row++) {
                k1 = row * width;
                for (col = 0; col < width / 2; col++) {
                    tempData = pixels[k1 + col];
                    pixels[k1 + col] = pixels[k1 + width - col - 1];
                    pixels[k1 + width - col - 1] = tempData;
                }
            }
        }
	}
	
	/**
	 * Returns a buffer of the given size filled with a fixed translucent
	 * white that stands in for the destination pixels.
	 */
	private static int[] getScreenPixels(int x, int y, int width, int height) {
        // Absolute extents are used, so width -3 and height 4 give 12 pixels.
        int[] pixels = new int[(width < 0 ? -width : width) * (height < 0 ? -height : height)];
       	Arrays.fill(pixels, 0x40FFFFFF);
        return pixels;
    }

}

/*
 * Static helpers read and write single pixels in raw arrays and scale the Bitmap of a
 * BufferedImage. The getPixel variants clamp coordinates to the image edge, so sampling loops can
 * read neighbours outside the image without their own bounds checks. They also reuse the caller's
 * data array when one is given, and they put alpha in slot 3.
 */
package emo.commonkit.image;

import android.graphics.Bitmap;

import com.android.java.awt.image.BufferedImage;

/*
 * 此类的主要用于完成图片的渲染功能，包含缩放
 */


public class ImageRenderer{


	public  ImageRenderer() {
		
	}

    /**
     * Writes an optional alpha byte followed by overRGBA[2], [1] and [0] from pos, and returns the
     * index after the last byte written; for example, pos 8 with alpha returns 12, ready for the
     * next pixel.
     */
    protected final static int setPixel(byte[] comps, int[] overRGBA, int pos, boolean alpha) {
        if (alpha) {
            comps[pos++] = (byte) overRGBA[3];
        }
        comps[pos++] = (byte) overRGBA[2];//B
        comps[pos++] = (byte) overRGBA[1];//G
        comps[pos++] = (byte) overRGBA[0];//R
        return pos;
    }

    
    /**
     * Pixels are row-major, either 4 bytes with alpha first or 3 bytes each. For x=2, y=1,
     * width=10 the pixel index is 12, so the byte offset is 48 or 36. A zero alpha gives white (-1
     * bytes) instead of the stored colour.
     */
    protected static byte[] getPixel(byte[] comps, byte[] data, int x, int y, int width, int height, boolean alpha) {
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x >= width) {
            x = width - 1;
        }
        if (y >= height) {
            y = height - 1;
        }
        if (data == null) {
            data = new byte[alpha ? 4 : 3];
        }
        int pos = y * width + x;
        if (alpha) {
            pos *= 4;
            byte s = comps[pos];
            if ((data[3] = s) == 0) {
                data[0] = (byte) -1;
                data[1] = (byte) -1;
                data[2] = (byte) -1;
            } else {
                data[2] = comps[pos + 1];//B
                data[1] = comps[pos + 2];//G
                data[0] = comps[pos + 3];//R
            }
        } else {
            pos *= 3;
            data[2] = comps[pos];//B
            data[1] = comps[pos + 1];//G
            data[0] = comps[pos + 2];//R
        }

        return data;

    }

    /**
     * Uses the same layout as the byte version, but channels come back as unsigned 0 to 255 ints,
     * and a transparent pixel gives 255 in each colour slot.
     */
    protected final static int[] getPixel(byte[] comps, int[] data, int x, int y, int width, int height, boolean alpha) {
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x >= width) {
            x = width - 1;
        }
        if (y >= height) {
            y = height - 1;
        }
        if (data == null) {
            data = new int[alpha ? 4 : 3];
        }
        int pos = y * width + x;
        if (alpha) {
            pos *= 4;
            byte s = comps[pos];
            if ((data[3] = s & 0xff) == 0) {
                data[0] = 0xff;
                data[1] = 0xff;
                data[2] = 0xff;
            } else {
                data[2] = comps[pos + 1] & 0xff;//B
                data[1] = comps[pos + 2] & 0xff;//G
                data[0] = comps[pos + 3] & 0xff;//R
            }
        } else {
            pos *= 3;
            data[2] = comps[pos] & 0xff;//B
            data[1] = comps[pos + 1] & 0xff;//G
            data[0] = comps[pos + 2] & 0xff;//R
        }

        return data;
    }

    /**
     * Each element is one packed int: slot 2 takes bits 16 to 23, slot 1 bits 8 to 15 and slot 0
     * bits 0 to 7. With alpha, slot 3 takes the top byte, and a zero top byte sets the colour
     * slots to -1.
     */
    protected final static int[] getPixel(int[] comps, int[] data, int x, int y, int width, int height, boolean alpha) {
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x >= width) {
            x = width - 1;
        }
        if (y >= height) {
            y = height - 1;
        }
        if (data == null) {
            data = new int[alpha ? 4 : 3];
        }
        int pos = y * width + x;
        data[2] = (comps[pos] >> 16) & 0xff;//R
        data[1] = (comps[pos] >> 8) & 0xff;//G
        data[0] = (comps[pos]) & 0xff;//B
        if (alpha) {
            if ((data[3] = (comps[pos] >> 24) & 0xff) == 0) {
                data[0] = -1;
                data[1] = -1;
                data[2] = -1;
            }
        }
        return data;
    }

    /**
     * Returns the input unchanged when it is null, when a size is not positive, or when the target
     * area exceeds ImageKit.biggestWidth * ImageKit.biggestHeight. Otherwise it scales without
     * filtering and wraps the new Bitmap in a new BufferedImage.
     */
    public static BufferedImage getZoomImage(BufferedImage image, int scale_w, int scale_h) {
        if(image != null && scale_w > 0 && scale_h > 0){
            if(scale_w * scale_h > ImageKit.biggestWidth * ImageKit.biggestHeight){
                //尺寸过大时不缩放，直接返回原图
                return image;
            }
            Bitmap bitmap = Bitmap.createScaledBitmap(image.getBitmap(), scale_w, scale_h, false);
            BufferedImage temp = new BufferedImage(bitmap,scale_w,scale_h,2);
            temp.setBitmap(bitmap);
            return temp;
        }
        return image;
    }
}

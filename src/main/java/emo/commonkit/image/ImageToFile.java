/*
 * Writes an Image to a file in a format chosen by number, which is given directly, taken from the
 * file name's extension, or fixed to 3 for temporary files. The three-argument imageToFile checks
 * the input, flattens images onto ColorUtil.BACKGROUND_COLOR for formats 4, 0 and 1, and passes
 * the result to a per-format writer. Only formats 0 and 1 (JPEG) and format 3 (PNG) reach
 * Bitmap.compress; the other accepted formats return false.
 */
package emo.commonkit.image;

import android.graphics.Bitmap;

import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Image;
import com.android.java.awt.image.BufferedImage;

import emo.commonkit.ColorUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import emo.commonkit.BitFlags;

/**
 * 将为图片输出到本地（注：此类方法都属于静态方法，为了方便，减少开销）
 * 格式编号即ImageInfo.FORMAT_NAMES中对应后缀的下标
 */

public class ImageToFile{
	
	public ImageToFile(){
		
	}
	
	/**
	 * 将image输出为图片保存到本地临时文件，格式为type
	 * @return 保存成功时返回文件路径，否则返回null
	 */
	public static String imageToFile(Image image,int type){
		String path = null; 
		// An index outside FORMAT_NAMES throws instead of returning null.
		path = BitFlags.getTempPath(ImageInfo.FORMAT_NAMES[type]);
		if(imageToFile(image, path, type)){
			return path;
		}
		return null;
	}
	
	/**
	 * 按照指定路径保存到本地文件，根据filename后缀从而导出图片格式
	 */
	public static boolean imageToFile(Image image,String filename){
		
		
		if(filename == null){
			return false;
		}
		
		int dotIndex = filename.lastIndexOf(".");
		if (dotIndex < 0) {
			return false;
		}
		// The suffix keeps the dot, so "pic.JPG" yields ".jpg"; a name with no dot was already
		// rejected above.
		String tempName = filename.substring(dotIndex);

		if (tempName != null) {
			tempName = tempName.toLowerCase();
		}
		
		String[] format_names = ImageInfo.FORMAT_NAMES;

		// Paired extensions collapse to one number: index 1 is written as 0 and index 8 as 7. An
		// extension matching none of these checks returns false.
		if (format_names[4].equals(tempName)) {
			return imageToFile(image, filename, 4);

		} else if (format_names[3].equals(tempName)) {
			return imageToFile(image, filename, 3);

		} else if (format_names[0].equals(tempName)
				|| format_names[1].equals(tempName)) {
			return imageToFile(image, filename, 0);

		} else if (format_names[7].equals(tempName)
				|| format_names[8].equals(tempName)) {
			return imageToFile(image, filename, 7);

		} else if (format_names[2].equals(tempName)) {
			return imageToFile(image, filename, 2);
		}

		return false;
	}

	/**
	 * 按照指定路径filename,格式format保存到本地文件
	 */
	public static boolean imageToFile(Image image,String filename,int format){
		
		if(image == null || filename == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0){
			//参数有问题
			return false;
		}
		
        if(format != 4  
             	&& format != 2  
             	&& format != 0
                 	&& format != 1
                 	&& format != 3
                 	&& format != 7
                 	&& format != 8){
        	//不存在的导出格式
            return false;
        }

        BufferedImage image2Process;
        if (image instanceof BufferedImage){
        	image2Process = (BufferedImage)image;
        	
        	// Only a new copy is flattened, and the caller's image is left untouched; transparent
        	// areas take the background colour drawn first.
        	if(image2Process.getColorModel().hasAlpha() && (format == 4 || format == 1 || format == 0)){
            	//指定的格式不支持Alpha信息，先填充背景色
            	image2Process = new BufferedImage(image.getWidth(null), image.getHeight(null), 5);
            	Graphics g = (Graphics2D)image2Process.getGraphics();
            	g.setColor(ColorUtil.BACKGROUND_COLOR);
            	g.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
            	g.drawImage(image, 0, 0, null);
            }
        }else{
        	// Other Image types are always redrawn into a new BufferedImage, because the writers
        	// take a BufferedImage. Background filling follows the same format rule as above.
        	boolean fillBackground = ((format == 4) | (format == 0) | (format == 1));
        	image2Process = new BufferedImage(image.getWidth(null), image.getHeight(null), (fillBackground ? 5 : 2));
        	Graphics g = (Graphics2D)image2Process.getGraphics();
        	if(fillBackground){
        		g.setColor(ColorUtil.BACKGROUND_COLOR);
            	g.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
        	}
        	g.drawImage(image, 0, 0, null);
        }
        
        if (format == 4) {
            return imageToBMP(image2Process,filename);
            
        } else if(format == 2){
        	//不支持GIF格式
        	return false;
        	
        } else if ((format == 0) || (format == 1)) {
        	return imageToJPG(image2Process, filename);
        	
        } else if(format == 3){
        	return imageToPNG(image2Process, filename);
        	
        } else if((format == 7) || (format == 8)){
        	return imageToTIF(image2Process, filename);
        	
        }

        return false;
    }

	//将位图按指定格式写入文件：0为JPEG，1为PNG
	private final static boolean bitmap2File(int format, BufferedImage image,String filename){
		Bitmap bitmap = image.getBitmap();
		// Without a Bitmap there is nothing to compress, so this reports failure.
		if(bitmap == null){
			return false;
		}
		
		boolean result = false;
		
		OutputStream out = null;
		try {
			out = new FileOutputStream(filename);
			switch(format){
				case 0 :{
					// 100 is the top of the 0 to 100 quality range; Android ignores the value for
					// PNG, which is lossless.
					result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					break;
				}
				case 1 :{
					result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					break;
				}
			}
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}
	
	private final static boolean imageToBMP(BufferedImage image,String filename){
		return false;
	}
	
	private static boolean imageToJPG(BufferedImage image,String filename){
		return bitmap2File(0, image, filename);
	}
	
	private static boolean imageToPNG(BufferedImage image,String filename){
		return bitmap2File(1, image, filename);
	}

	private static boolean imageToTIF(BufferedImage image, String filename) {
		return false;
	}
	
	/**
	 * 将图片保存为PNG临时文件
	 */
	public static String saveTempImage(Image image){
		// Returns the temp file path, or null when the write fails.
		return imageToFile(image, 3);
	}

}

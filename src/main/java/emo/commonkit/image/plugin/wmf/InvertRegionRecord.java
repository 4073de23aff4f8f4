package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.PixelImage;
import com.android.java.awt.ViewRect;
import com.android.java.awt.WorkbookModel;
import com.android.java.awt.Painter;
import com.android.java.awt.image.EditUtil;
import com.android.java.awt.image.PixelBuffer;
import com.android.java.awt.image.TextObjectListener;

public class InvertRegionRecord extends Record {
	
	private int rgnIndx;
	
	public InvertRegionRecord(int rgnIndx) {
		this.rgnIndx = rgnIndx;
	}
	
    private final PixelImage createImage(int w, int h, int[] pix) {
        return WorkbookModel.getDefault().createImage(new PixelBuffer(w, h, pix, 0, w));
    }
	
    private int[] getScreenPixels(DCEnvironment env,int x, int y, int width, int height){
    	if(width < 0){
    		width = -width;
    		x = x - width;
    	}
    	if(height < 0){
    		height = -height;
    		y = y - height;
    	}
    	if(width < 0 || height < 0 || (long) width * height > Integer.MAX_VALUE)
    		return null;
       	int[] pixels = new int[width*height];
    	EditUtil   img = env.getImage();
    	if(img==null)
    		img = new EditUtil(width,height,2);
		TextObjectListener imgPro = new TextObjectListener(img, x, y, width, height, pixels, 0, width);
    	boolean save = false;
    	try {
    		save = imgPro.grabPixels();
		} catch (InterruptedException e) {
		}
    	if(save)
    		return pixels;
    	else
    		return null;
    }
    

	@Override
	public void paint(Painter g, DCEnvironment env) {

		GdiObject[] objs = env.getGdiObjects();
		if(objs == null || rgnIndx < 0 || rgnIndx >= objs.length)
			return;
		GdiObject obj = objs[rgnIndx];
		if(obj instanceof GdiRegion) {
			GdiRegion rgn = (GdiRegion)obj;
			ViewRect bound = rgn.getShape(env).getBounds();
			int[] pixels = getScreenPixels(env, bound.x, bound.y, bound.width, bound.height);
			if(pixels == null)
				return;
			int len = pixels.length;
			for(int i = 0; i < len; i++){
				pixels[i] = ~pixels[i] | 0xff000000;
			}
			g.drawImage(createImage(bound.width,bound.height,pixels), bound.x, bound.y,
					bound.width, bound.height, null);

		}
	}
}

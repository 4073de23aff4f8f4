package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Rectangle;
import com.android.java.awt.Color;
import com.android.java.awt.image.BufferedImage;

import emo.commonkit.image.IMetedata;
import emo.commonkit.image.PictureMetedata;
import emo.commonkit.image.PictureParser;

import java.io.File;
import java.io.IOException;


/**
 * WMF解析
 */

public class WMFParser implements PictureParser {

    WMF parser;

    MFHeader header;

    private static int metaType = 0;
    
    private Color[] changeColor;
    
    public WMFParser(MetaFileInputStream is) {
        this(is,getType(is)); 
    }

    public WMFParser(File f) throws IOException {
        this(new MetaFileInputStream(f, "r"));
    }

    public WMFParser(String fileName) throws IOException {
        this(new File(fileName));
    }

    public WMFParser(MetaFileInputStream is, int type) {
        init(is,type);
    }    
    
    public WMFParser() {
    }
    
    public BufferedImage getImage() {
        return parser.getImage();
    }

    /**
     * Parse the WMF and return the image
     * 
     * @param srcx The starting x coordinate.
     * @param srcy The starting y coordinate.
     * @param width The width of the zoomed image.
     * @param height The height of the zoomed image.
     * @param zoom The zoom factors for x and y.
     * @return The parsed image.
     */
    public BufferedImage getImage(int srcx, int srcy, int width, int height, double[] zoom) {
        return parser.getImage(srcx, srcy, width, height, zoom);
    }
    
    /**
     * Parse the WMF and return the image
     * 
     * @param width The width of the zoomed image.
     * @param height The height of the zoomed image.
     * @param zoom The zoom factors for x and y.
     * @return The parsed image.
     */
    public BufferedImage getImage(int width, int height, double[] zoom) {
        return getImage(0, 0,width, height, zoom);
    }
    
    /**
     * Parse the WMF and return the image
     * 
     * @param path The path of the image file.
     * @param width The width of the zoomed image.
     * @param height The height of the zoomed image.
     * @param zoom The zoom factors for x and y.
     * @return The parsed image or null if parsing failed.
     */
    @Override
    public synchronized BufferedImage getImage(String path, int width, int height, int bgcolor, double zoom[]) {
        BufferedImage image = null;
        MetaFileInputStream in = null;
        try {
            resetVarible();
            in = new MetaFileInputStream(new File(path), "r");
            init(in,getType(in));
            image = getImage(width, height, zoom);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                in.close();
        }

        return image;
    }

    /**
     * Get the decoded metedata of the image file by parsing its head in the plug-in level.
     * 
     * @param path The path of the image file.
     * @return metedata of the image file.
     */
    @Override
    public synchronized IMetedata getMetedata(String path) {
        if (header != null) {
            header = null;
        }

        MetaFileInputStream in = null; 
        
        try {
        	in = new MetaFileInputStream(new File(path), "r");
            if (!isSupported(in))
                return null;
            processHeader(in, getType(in));
            Rectangle rect = header.getMFFrame();
            if (rect == null)
                return null;
            int width = rect.width;
            int height = rect.height;
            if (width != 0 && height != 0) {
                return new PictureMetedata(12, Math.abs(width), Math.abs(height), new String[] { "wmf" },true, false);
            }
        } catch (Exception e) {
        	return null;
        } finally {
        	try {in.close();} catch(Exception e) {}
        }
        return null;
    }    

    private void init(MetaFileInputStream is, int type) {
        checkType(type);
        
        processHeader(is,type);

        if(type == 1){
            parser = new WMF(header,is);
        }else if(type == 2){
            parser = new WMF(header,is);
        }
        if(parser != null){
        	parser.setChangeColor(changeColor);
        }
    }
    
    public static boolean isSupported(MetaFileInputStream is) {

        try {
            int wndInt = is.readInt();
            // standard WMF
            if (wndInt == 589825) {
                metaType = 1;
                return true;
            }
            // placeable WMF
            if (wndInt == -1698247209) {
                metaType = 2;
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
    
    public static int getType(MetaFileInputStream is) {
        int type = -1;

        try {
            is.seek(0);
            int key = is.readInt();
            if (key == -1698247209)
                type = 2;
            else if (key == 589825)
                type = 1;
        } catch (Exception e) {
        }

        return type;
    }
    
    private void processHeader(MetaFileInputStream is, int type) {
        try {
            // Read wmf header information
            if (type == 1) {
                header = new SmfHeader();
            } else if (type == 2) {
                header = new PmfHeader();
            }
            is.seek(4);
            header.readHeader(is);
        } catch (Exception e) {
            header = null;
            throw new IllegalStateException("Unable to read WMF header", e);
        }
    }
    
    /**
     * @param type The type of the data handled by this WMF parser : standard WMF or placebale WMF
     * @throws RuntimeException If the type is not one of the supported type
     */
    private void checkType(int type) {
        if (type != 2 && type != 1)
            throw new IllegalArgumentException("Only placeble and standard WMF file are supported!");
    }
    
    private void resetVarible(){
        if(header != null)
            header = null;
        
        if(parser  != null){
            parser.dispose();
            parser=null;
        }       
        metaType = 0;
    }
    
    @Override
    public void dispose(){
        if(header != null)
            header = null;
        
        if(parser  != null){
            parser.dispose();
            parser=null;
        }                   
    }

	public boolean isVectorGraph() {
		return true;
	}

	@Override
	public IMetedata getMetedata(byte[] byteArray) {
		return null;
	}
	
	public void setChangeColor(Color[] changeColor){
		this.changeColor = changeColor;
	}
}

/*
 * Reads an EMF header record and hands the header and stream to an EmfDrawer, which renders the
 * picture into a BufferedImage. Parsing checks that the first 32-bit value is the header record
 * type, reads the header from offset 4, and then builds the drawer. getMetedata reads only the
 * header, to report the frame size and resolution. A stream opened from a File stays open until
 * dispose; streams opened inside getImage and getMetedata are closed before those methods return.
 */
package emo.commonkit.image.plugin.emf;

import com.android.java.awt.Rectangle;
import com.android.java.awt.Color;
import com.android.java.awt.image.BufferedImage;

import emo.commonkit.image.IMetedata;
import emo.commonkit.image.PictureMetedata;
import emo.commonkit.image.PictureParser;
import emo.commonkit.image.plugin.wmf.MFHeader;
import emo.commonkit.image.plugin.wmf.MetaFileInputStream;

import java.io.File;
import java.io.IOException;

public class EMFParser implements PictureParser {

    private MFHeader header;
    private MFDrawer mfDrawer;
    /** stream opened by this parser from a path or File */
    private MetaFileInputStream ownStream;

    /**change color*/
    private Color[] changeColor;

    public EMFParser (MetaFileInputStream file) {
        this(file, getType(file));
    }

    public EMFParser (MetaFileInputStream file, int type ) {
        init(file, type);
    }

    /**
     * If parsing throws a runtime exception, such as a rejected type, the stream is closed here;
     * on success it is kept so dispose can close it.
     */
    public EMFParser (File file) throws IOException {
        MetaFileInputStream mfis = new MetaFileInputStream(file, "r");
        try {
            init(mfis, getType(mfis));
        } catch (RuntimeException e) {
            mfis.close();
            throw e;
        }
        ownStream = mfis;
    }

    public EMFParser (String file) throws IOException {
        this (new File(file));
    }

    public EMFParser () {
    }

    /**
     * Rejects every type except 3, which is what getType gives for EMF, including the -1 returned
     * for unreadable input.
     */
    private void checkType(int type) {
        if(type != 3) {
            throw new IllegalArgumentException("Only placeble and standard EMF file are supported!");
        }
    }

    /**
     * Maps a leading record type of 1 to 3, and anything else, including a read failure, to -1.
     */
    public static int getType(MetaFileInputStream file) {
        int type = -1;
        try {
            file.seek(0);
            int iType = file.readInt();
            // an EMF file starts with a header record of type 1
            if(iType == 0x00000001) type = 3;
        } catch (Exception e) {
        }

        return type;
    }

    private synchronized BufferedImage getImage(int width, int height, double[] bound) {
        return mfDrawer.getImage(width, height, bound);
    }

    /**
     * changeColor is passed in here, so setChangeColor only affects drawers built by later init
     * calls, such as the next getImage by path.
     */
    private void init(MetaFileInputStream file, int type) {
        checkType(type);

        processHeader(file);
        mfDrawer = new EmfDrawer(header, file, changeColor);
    }

    /**
     * Read errors are swallowed, so the header may be left only partly filled.
     */
    private void processHeader(MetaFileInputStream file) {
        try {
            header = new EmfHeader();
            file.seek(4);
            header.readHeader(file);
        } catch (Exception e) {
        }
    }

    private void resetVarible() {
        header = null;
        mfDrawer = null;
    }

    @Override
    public void dispose() {
        header = null;
        if (mfDrawer != null) mfDrawer = null;
        if (ownStream != null) {
            ownStream.close();
            ownStream = null;
        }
    }


    @Override
    public BufferedImage getImage(String path, int width, int height, int cut, double[] desc) {
        resetVarible();

        MetaFileInputStream mfis = null;
        try {
            mfis = new MetaFileInputStream(new File(path), "r");
            init(mfis, getType(mfis));

            return getImage(width, height, desc);
        }catch(Exception e){
        }finally {
            if(mfis != null) {
                mfis.close();
            }
        }
        return null;
    }

    @Override
    public synchronized IMetedata getMetedata(String path) {
        if(header!=null){
            header = null;
        }
        MetaFileInputStream mfis = null;
        try {
            mfis = new MetaFileInputStream(new File(path), "r");
            int iType = mfis.readInt();
            if(iType == 0x00000001){
                processHeader(mfis);
                Rectangle rect = ((EmfHeader)header).getPicBounds();
                if(rect==null)
                    return null;
                int width = rect.width;
                if(width==0)
                    return null;
                int height = rect.height;
                if(height==0)
                    return null;
                return new PictureMetedata(11, width, height, new String[]{"emf"}, true, false, ((EmfHeader)header).getDpiX(), ((EmfHeader)header).getDpiY());
            }
        }catch(Exception e){
        }finally {
            if(mfis != null) {
                try {
                    mfis.close();
                }catch(Exception ex){}
            }
        }
        return null;
    }

    public void setChangeColor(Color[] color) {
        this.changeColor = color;
    }

    @Override
    public IMetedata getMetedata(byte[] data) {
        return null;
    }

}

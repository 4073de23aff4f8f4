package emo.commonkit.image.plugin.emf;

import com.android.java.awt.Rectangle;

import emo.commonkit.image.plugin.wmf.MFHeader;
import emo.commonkit.image.plugin.wmf.MetaFileInputStream;

import java.io.IOException;

/**
 * Parses the EMR_HEADER record and converts the picture frame from 0.01 mm units to pixels.
 */
class EmfHeader implements MFHeader {

    private int headSize;
    private int fileSize;
    private int maxRecord;
    private int numGdiObj;

    private int widthDevMM;
    private int heightDevMM;

    private int widthDevPixels;
    private int heightDevPixels;

    private double mmPerPixX = 0.3125d;
    private double mmPerPixY = 0.3125d;


    private int mfBoundsLef;
    private int mfBoundsTop;
    private int mfBoundsRgh;
    private int mfBoundsBot;
    private Rectangle mfBounds;

    private int mfFrameLef;
    private int mfFrameTop;
    private int mfFrameRgh;
    private int mfFrameBot;
    private Rectangle mfFrame;
    private int version;

    /**
     * -1 means no resolution was found after the header.
     */
    private int dpiX = -1;
    private int dpiY = -1;

    /**
     * Converts 0.01 mm to pixels, rounding half up. Example: 2540 with 1920 px over 508 mm gives
     * 96. A zero millimetre size throws nothing; the cast yields Integer.MAX_VALUE, or 0 for NaN.
     */
    private final int mmToPixX(int mm) { return (int)((double) mm * widthDevPixels / widthDevMM / 100.0d + 0.5d); }

    private final int mmToPixY(int mm) { return (int)((double) mm * heightDevPixels / heightDevMM / 100.0d + 0.5d); }


    

    public int getDpiX() {
        return dpiX;
    }

    public int getDpiY() {
        return dpiY;
    }
    
    /**
     * Built once and cached. Rgh and Bot hold width and height after readHeader.
     */
    @Override
    public Rectangle getMFBounds(){
        if(mfBounds==null){
            mfBounds = new Rectangle(mfBoundsLef,mfBoundsTop,mfBoundsRgh,mfBoundsBot);
        }
        return mfBounds;
    }


    @Override
    public Rectangle getMFFrame(){
        if(mfFrame==null){
            mfFrame = new Rectangle(mfFrameLef,mfFrameTop,mfFrameRgh,mfFrameBot);
        }
        return mfFrame;
    }

    @Override
    public int getMFHeadSize() {
        return headSize;
    }

    @Override
    public int getMFSize() {
        return fileSize;
    }

    @Override
    public int getMFType() {
        return 3;
    }

    @Override
    public int getMFVersion() {
        return version;
    }

    @Override
    public int getMaxRecord() {
        return maxRecord;
    }

    @Override
    public double getMmPerPixX() {
        return mmPerPixX;
    }

    @Override
    public double getMmPerPixY() {
        return mmPerPixY;
    }

    @Override
    public int getObjNum() {
        return numGdiObj;
    }

    /**
     * Expects the pointer just past the record type, at nSize.
     */
    @Override
    public boolean readHeader(MetaFileInputStream file) {
        try{

            /**
             * Header Object.  this record type is always the first record in a metafile. Type=0x00000001
             * typedef struct tagENHMETAHEADER {
             *  DWORD  iType;           // Type of the EMF record. 
             *  DWORD  nSize;           // Total size of the EMR_HEADER record.
             *  RECTL  rclBounds;       // Inclusive-inclusive bounds in device units.
             *  RECTL  rclFrame;        // Inclusive-inclusive Picture Frame of metafile in .01 mm units.
             *  DWORD  dSignature;      // Signature. Must be 0x464D4520.
             *  DWORD  nVersion;        // Version.
             *  DWORD  nBytes;          // Size of the metafile, in bytes.
             *  DWORD  nRecords;        // Number of records in the metafile.
             *  WORD   nHandles;        // Number of handles in the handle table. Handle index zero is reserved.
             *  WORD   sReserved;       // Reserved. Must be zero.
             *  DWORD  nDescription;    // Number of chars. in the array.
             *  DWORD  offDescription;  // Offset to the metafile description record.
             *  DWORD  nPalEntries;     // The number of color palette entries.
             *  SIZEL  szlDevice;       // Size of the reference device, in pixels.
             *  SIZEL  szlMillimeters;  // Size of the reference device, in millimeters.
             * } ENHMETAHEADER;
             */

            //这里保存了头结点的偏移量
            int startPos = file.getFilePointer();

            // nSize counts the whole record, including the type field already read.
            this.headSize = file.readInt();
            mfBoundsLef = file.readInt();
            mfBoundsTop = file.readInt();
            mfBoundsRgh = file.readInt();
            mfBoundsBot = file.readInt();

            // Right and bottom become extents: left 10 and right 110 give 100.
            mfBoundsRgh-=mfBoundsLef;
            mfBoundsBot-=mfBoundsTop;

            mfFrameLef = file.readInt();
            mfFrameTop = file.readInt();
            mfFrameRgh = file.readInt();
            mfFrameBot = file.readInt();

            // skip the signature 
            file.readInt();
            version = file.readInt();
            fileSize = file.readInt();
            maxRecord = file.readInt();
            numGdiObj = file.readUShort();
            
            // 14 = sReserved 2 + nDescription 4 + offDescription 4 + nPalEntries 4.
            file.skip(14);

            widthDevPixels = file.readInt();
            heightDevPixels = file.readInt();
            widthDevMM = file.readInt();
            heightDevMM = file.readInt();
            mmPerPixX = widthDevMM / (double) widthDevPixels;
            mmPerPixY = heightDevMM / (double) heightDevPixels;

            // A negative frame extent is replaced by 200 frame units.
            if(mfFrameRgh - mfFrameLef < 0)
                mfFrameRgh = mfFrameLef+200;
            if(mfFrameBot - mfFrameTop < 0)
                mfFrameBot = mfFrameTop+200;

            // Extents are taken before left and top are converted, so both operands are still in
            // 0.01 mm.
            mfFrameRgh = mmToPixX(mfFrameRgh - mfFrameLef);
            mfFrameBot = mmToPixY(mfFrameBot - mfFrameTop);
            mfFrameLef = mmToPixX(mfFrameLef);
            mfFrameTop = mmToPixY(mfFrameTop);

            // The listed fields total 88 bytes. startPos + headSize - 4 is the record's end,
            // because startPos sits 4 bytes past its start. A smaller header already ends where
            // reading stopped.
            if (headSize > 88) {
                file.seek((startPos + headSize) - 4 );
            }
            
            // Peeks at the next record for a resolution, reading it only once. The pointer is
            // restored afterwards either way.
            int oldPos = file.getFilePointer();
            int id = file.readInt();
            int tableSize = file.readInt();
            if (id==70 && tableSize>=4) {
                // This local shadows the version field, which keeps the header's value.
                int version = file.readInt();
                if (version==32 && dpiX==-1) {
                    file.skip(24);
                    dpiX = file.readInt(); //逻辑英寸数，hres
                    dpiY = file.readInt(); //hresv
                }
            }
            file.seek(oldPos);
            
        }catch(IOException e){
            // Fields read before the failure stay set.
            return false;
        }
        return true;
    }

    public Rectangle getPicBounds(){
        return getMFFrame();
    }


}

/*
 * Represents a picture object in a document. It turns a stored id path and source path into a
 * working image file, reads the file's size lazily, and paints a bitmap fitted to the current view
 * rectangle with crop, colour mode, brightness, contrast, transparency, recolour and other effects
 * applied. Painting runs from paint through setWHScale and setViewDimension, which fill the pixel
 * bounds and decide whether the held render can be reused, into getImage. getImage first asks the
 * workbook's ImageLib cache; otherwise it decodes through getSrcImage, crops in getCropRenderImage
 * and filters in getEffectImage. Adjustment values live in a shared attribute library addressed by
 * this object's shared index, crop and transparency values live in the inherited others array, and
 * most setters set isChanged so the next getImage evicts cached renders. A single background
 * PictureLoader thread with its own Looper is shared by all instances and serves deferred decode
 * requests.
 */
package emo.commonobj;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.java.awt.Graphics;
import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Image;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.font.FontRenderContext;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.BufferedImage;

import app.autosave.RealTimeSaver;
import app.model.ResourcePaths;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.util.ErrorLogger;

import emo.commonkit.ColorUtil;
import emo.commonkit.CommonFiles;
import emo.commonkit.FileCompare;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonkit.image.GifCacheLib;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageEdit;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageLib;
import emo.commonkit.image.ImageRenderer;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureService;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.image.plugin.GifPlayer;
import emo.commonkit.media.Media;
import emo.commonkit.media.PGMedia;
import emo.commonobj.pg.ColorScheme;
import emo.commonpg.PGRenderUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.AttributedObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.file.FileConstants;
import emo.doors.undo.ECompoundEdit;
import emo.ebeans.Theme;
import emo.commonkit.BitFlags;
import emo.file.ole.OleObject;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.Group;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.interfaces.ss.TextBoxLayout;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.pg.model.PgModelUtil;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class Picture extends AbstractDoorsObject implements ShapeEditor, AttributedObject, TextBoxLayout,ResourcePaths
{
    /**
     * Full uncropped image size at view scale, as computed by countSrcSize from bounds and crop
     * percentages; -1 until first computed. getImage compares fresh results against these to
     * decide whether a cached render is still close enough.
     */
    private int srcWidth = -1;
    private int srcHeight = -1;
    /**
     * Pixel size of the image file as read from its header in initImageInfo, or taken from
     * setSrcImage or setBasicWidth/Height; used to size decodes and to cap upscaling checks.
     */
    private int basicWidth;
    private int basicHeight;

    /**
     * Working file that is actually decoded; transient, so after load it is rebuilt from idPath
     * and sourcePath by getImagePath and getSourcePath.
     */
    private transient String imagePath;
    private String sourcePath;
    protected String idPath;
    private boolean hasAlpha = true;

    /**
     * Sheet this picture lives in; setISheet also swaps shareAttLib to the sheet's workbook
     * library, and getBinder falls back to the shape's sheet when it is null.
     */
    private transient DoorsSheet isheet;
    private transient boolean hasInit;
    private transient int colorMode;
    /**
     * Device-pixel rectangle as {x, y, width, height}, filled by setViewDimension or seeded by
     * initEnviroment; null until then, which getWidth, getHeight and getDrawX/Y report as -1.
     */
    private transient int[] bounds;
    /**
     * Multipliers applied to clip coordinates in setViewDimension; non-positive values are reset
     * to 1 there.
     */
    private transient double wScale, hScale;
    /**
     * File timestamp recorded by initEnviroment; checkNeedCreatePic rewrites the image to a new
     * file when the current file's timestamp differs. A value of 0 turns that check off.
     */
    private transient long lastModify;
    private transient ShapeObject solidObject;
    private transient ImageLib imageLib;
    private transient boolean readFail;
    private transient boolean loading = true;
    /**
     * When true the next getImage or getImageForSave evicts cached renders for this picture and
     * rebuilds; set by clearContent, releaseImage, initImageInfo and the attribute setters.
     */
    private transient boolean isChanged;
    /**
     * Set through setIsDefault(true) by the crop setters and consumed once by getImage, which then
     * forces a fresh cache lookup.
     */
    private transient boolean changedByCrop;
    private transient int hasRender;
    /**
     * True only when colour mode is 0, contrast 0, luminance 1 and no transparency colour is set;
     * together with isDefaultCrop it selects the simple path that skips crop and colour rendering.
     */
    private transient boolean isDefaultColor;
    private transient boolean isDefaultCrop;
    /**
     * Vector pictures are rasterised with the crop applied during decode, so the crop getters
     * return 0 for them when asked for the current shape.
     */
    private transient boolean isVectorgraph;
    private transient GifPlayer gifPlayer;
    private transient boolean canPlay;//判断是否可以播放
    private transient boolean isDisplayError = true;

    private transient Color imageColor;
    private transient boolean colorImageFlag;

    /**
     * Decoded source bitmap. getImage clears it after building a render, except on the simple
     * raster path for Media objects, so it is mostly short-lived.
     */
    private transient BufferedImage srcImage;
    private transient BufferedImage viewImage;
    private transient BufferedImage previewImage;
    private transient BufferedImage colorImage;
    private transient BufferedImage loadImage;

    private transient BufferedImage errorImage;
    /**
     * Colour list passed to ImageKit when rasterising vector images; set only through
     * setChangeColor.
     */
    private transient Color[] changeColor;
    /**
     * Image DPI from metadata; when both are positive, getBasicWidth/Height convert pixels using
     * them instead of 96.
     */
    private transient float physicalWidthDpi, physicalHeightDpi;
    private transient Rectangle2D cropRect;
    /**
     * Extra value passed to the crop and colour render; initImageInfo sets it to 16 when the
     * decoder reports a JPEG MIME type, otherwise it stays 0.
     */
    private transient int tranOff;


    public static transient boolean isCliping;

    private transient SharedAttrLib shareAttLib;

    /**
     * Picture type from PictureService metadata, -1 until known. Type 11 disables transparency
     * clearing, and types 11 and 12 are never compressed by zipPicture.
     */
    private transient int pictureType = -1;
    /**
     * Cached identity hash so the same value keys this object's ImageLib entries for its whole
     * life.
     */
    private transient int hashcode = -1;

    /**
     * Placeholder text drawn by paintLoadingPicture; a null or empty value draws only the framed
     * box.
     */
    public static transient String LOAD = "图片加载中...";

    // 由disposeImage()置null
    private static PictureLoader piccache = new PictureLoader();

    private static final long serialVersionUID = 2664510107825736778L;

    /**
     * Leaves every path null; the working path is set later by setImagePath or resolved from
     * idPath/sourcePath after a load.
     */
    public Picture() {
    }

    public Picture(String imageName)
    {
        this(imageName,null);
    }

    /**
     * Only stores the path and sheet; no file access happens until initImageInfo.
     */
    public Picture(String imageName, DoorsSheet isheet) {
        this.imagePath = imageName;
        this.isheet = isheet;
    }

    /**
     * Detects that the working file was replaced or deleted while a decoded copy is still in
     * memory, and in that case writes the in-memory bitmap to a fresh file so later decodes and
     * saves read the pixels the user sees.
     */
    private void checkNeedCreatePic() {
        boolean needCreate = false;
        // The check needs all three: a path to test, a bitmap to write and a recorded timestamp;
        // any missing one leaves the paths untouched.
        if (imagePath != null && srcImage != null && lastModify != 0) {
            File f = new File(imagePath);
            needCreate = !f.exists() || f.lastModified() != lastModify;
        }

        if (needCreate) {					// 说明图片的imagepath已经修改
            // If writing fails the result is null, so both sourcePath and imagePath become null
            // and the next getImagePath call resolves the path again from idPath.
            sourcePath = ImageToFile.imageToFile(srcImage, 3);
            // lastModify is read from the new copy, so later checks compare against that file.
            lastModify = sourcePath == null ? 0 : new File(sourcePath).lastModified();
            imagePath = sourcePath;
        }
    }

    /**
     * Looks for an animated GIF next to the image: first an existing non-empty "<imagePath>.gif",
     * then, for PNG input, a chunk that the inline comment marks as msOG, whose payload is copied
     * into that .gif file. On success imagePath points at the .gif and true is returned;
     * IOExceptions are printed and give false, other throwables are rethrown unchecked.
     */
    private boolean containGIF() {
        try {
            // The same sibling name is reused as the extraction target, so a previous extraction
            // is picked up without reading the PNG again.
            String filename = imagePath + ".gif";
            File f = new File(filename);
            if( f.exists() && f.length() > 0 ){
                imagePath = filename;
                return true;
            }

            boolean haveGif = false;
            RandomFile in = null;
            RandomFile out = null;
            try {
                in = new RandomFile(imagePath,"r");

                // Total file length bounds the chunk walk so a file without the end chunk still
                // stops.
                int datalen = in.getLength();
                short b1 = in.readShort();
                short b2 = in.readShort();
                // GIF文件头
                if (b1 == 0x4947 || b2 == 0x3846 ) {
                    in.seek(0);
                // PNG文件头
                }else if(b1 == 0x5089 && b2 == 0x474e && in.readShort() == 0x0a0d && in.readShort() == 0x0a1a){
                    // Skips the 8-byte PNG signature and the 25-byte first chunk (length, type, 13
                    // data bytes, CRC), landing on the length field of the second chunk.
                    in.seek(33);

                    while (in.getPosition() < datalen)
                    {
                        // Chunk length is a big-endian 32-bit value assembled from four unsigned
                        // bytes.
                        int chunk_len = (in.readByte() & 0x000000FF) << 24
                                | ((in.readByte() & 0x000000FF) << 16)
                                | ((in.readByte() & 0x000000FF) << 8)
                                | ((in.readByte() & 0x000000FF));
                        byte chunk_type1 = in.readByte();
                        byte chunk_type2 = in.readByte();
                        byte chunk_type3 = in.readByte();
                        byte chunk_type4 = in.readByte();

                        if (chunk_type1 == 109 && chunk_type2 == 115
                                && chunk_type3 == 79 && chunk_type4 == 71) {
                            // 找到msOG块
                            int dlen = chunk_len - 11;
                            // The first 11 payload bytes are skipped and the remaining chunk_len -
                            // 11 bytes copied; the loop then stops because only one embedded GIF
                            // is taken.
                            in.seekRelative(11);
                            out = new RandomFile(filename,
                                    "rw");
                            CommonFiles.copy(in, out, dlen);
                            imagePath = filename;
                            haveGif = true;
                            break;
                        }else if(chunk_type1 == 73 && chunk_type2 == 69
                                && chunk_type3 == 78 && chunk_type4 == 68){
                            //IEND
                            break;
                        }
                        // Moves past the chunk data plus its 4-byte CRC to the next length field.
                        in.seekRelative((4 + chunk_len));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both files are closed on every path, including when the marker chunk was never
                // found and out is still null.
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            return haveGif;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    // 计算切割的图片大小
    private void countSrcSize()
    {
        // Stores the result in srcWidth/srcHeight; getImage later compares a fresh static
        // computation against these stored values to judge whether cached renders still fit.
        int[] src = countSrcSize(this);
        srcWidth = src[0];
        srcHeight = src[1];
    }

    /**
     * Back-computes the uncropped image size from the visible bounds: the visible part is what
     * remains after the crop percentages, so each side is divided by the remaining fraction.
     * Example: width 300 with left 10 and right 20 gives 300 / 0.7 = 428.57, plus 0.5 rounds to
     * 429. Vector pictures report zero crop here, so their size equals the bounds.
     */
    private static int[] countSrcSize(Picture pic)
    {
        // Crop values are stored as percentages, so dividing by 100 gives fractions of the full
        // image.
        float cropL = pic.getCropLeft(true) / 100f;
        float cropR = pic.getCropRight(true) / 100f;
        float cropT = pic.getCropTop(true) / 100f;
        float cropB = pic.getCropBottom(true) / 100f;

        int[] bounds = pic.bounds;

        int w = (int) (bounds[2] / (1.0f - cropL - cropR) + 0.5f);
        int h = (int) (bounds[3] / (1.0f - cropT - cropB) + 0.5f);
        // Results above 3145728 pixels are halved once on both sides, quartering the area: 2048 x
        // 2048 = 4194304 becomes 1024 x 1024. The halving happens only once, so a very large
        // request can still exceed the limit.
        int max=3145728;
        // A zero side becomes 1 so that later ratio divisions in getImage do not divide by zero.
        w = w == 0 ? 1 : w;
        h = h == 0 ? 1 : h;
        if((w*h)>max){
            w/=2;
            h/=2;
        }

        return new int[]{w,h};
    }

    public static void deleteBackPic()
    {
    }

    /**
     * Draws the bitmap, tinted when an image colour is set. A tinted copy is kept in colorImage
     * and reused while it is at least as large as the target and colorImageFlag is clear;
     * otherwise ImageKit rebuilds it, and if that returns null the untinted bitmap is drawn. Null
     * or recycled bitmaps draw nothing.
     */
    private void drawImage(Graphics2D g2d, BufferedImage back, int x, int y, int width, int height) {
        if(back==null||back.getBitmap()==null||back.getBitmap().isRecycled()){
            return;
        }
        if (imageColor != null) {
            // colorImageFlag is raised by setImageColor, the crop setters and the transparency
            // setters, which forces a rebuild even when the old tinted copy is big enough.
            if (colorImage != null && colorImage.getWidth() >= width && colorImage.getHeight() >= height && !colorImageFlag) {
                g2d.drawImage(colorImage, x, y, width, height, null);
                return;
            }
            colorImage = new BufferedImage(width, height, 2);
            colorImage = ImageKit.getColorImage(back, colorImage, width, height, imageColor);
            if(colorImage != null){
                g2d.drawImage(colorImage, x, y, width, height, null);
                // The flag is cleared only after a successful rebuild, so a failed tint is retried
                // on the next paint.
                colorImageFlag = false;
                return;
            }else{
                g2d.drawImage(back, x, y, width, height, null);
            }
        }else {
            g2d.drawImage(back, x, y, width, height, null);
        }
    }

    /**
     * Reads the bottom crop percentage from the others array; NaN means unset and becomes 0.
     * Passing true for a vector picture returns 0 because vector crop is applied while
     * rasterising.
     */
    private float getCropBottom(boolean curShape) {
        if (isVectorgraph&&curShape) {
            return 0;
        }

        float value = AttrUtil.getFloat(others, 16184);
        // The self-comparison is false for every float except NaN.
        if (value != value) { // float nan
            value = 0f;
        }
        return value;
    }

    /**
     * Left crop percentage; same NaN and vector rules as getCropBottom.
     */
    private float getCropLeft(boolean curShape) {
        if (isVectorgraph&&curShape) {
            return 0;
        }

        float value = AttrUtil.getFloat(others, 16185);
        if (value != value) { // float nan
            value = 0f;
        }
        return value;
    }

    /**
     * Returns src unchanged when colour and crop are both at their defaults; otherwise one
     * ImageKit call applies the crop, effective colour mode, contrast, luminance, transparency
     * colour and tranOff together.
     */
    private BufferedImage getCropRenderImage(BufferedImage src, boolean isPriview, boolean dimensionFlag) {
        BufferedImage back = src;
        if (!(isDefaultColor && isDefaultCrop)) {
            if (dimensionFlag) {
                getTransparencyColor();
            }
            // Uses getUseMode rather than getMode, so a paint-time colour override from
            // setColorMode takes effect here.
            back = ImageKit.getCropRenderImage(src, null, getCropLeft(true), getCropRight(true), getCropTop(true), getCropBottom(true), getUseMode(), getContrast(), getLum(), getTransparencyColor(), tranOff);
        }
        return back;
    }

    /**
     * Right crop percentage; same NaN and vector rules as getCropBottom.
     */
    private float getCropRight(boolean curShape) {
        if (isVectorgraph&&curShape) {
            return 0;
        }

        float value = AttrUtil.getFloat(others, 16186);
        if (value != value) { // float nan
            value = 0f;
        }
        return value;
    }

    /**
     * Top crop percentage; same NaN and vector rules as getCropBottom.
     */
    private float getCropTop(boolean curShape) {
        if (isVectorgraph&&curShape) {
            return 0;
        }

        float value = AttrUtil.getFloat(others, 16183);
        if (value != value) { // float nan
            value = 0f;
        }
        return value;
    }

    /**
     * Applies the enhancement filters in a fixed order: smooth/sharp, saturation, temperature,
     * recolour, then a fixed re-render for mode 3. Each step runs only when its value differs from
     * its neutral value (0, 1.0, 6500 and -1), and each step may return a new image, so the caller
     * owns whatever comes back.
     */
    private BufferedImage getEffectImage(BufferedImage src) {
        if (src == null) {
            return null;
        }

        BufferedImage obj = src;

        float Smooth = getSmoothSharp();
        if (Smooth != 0f) {
            obj = ImageKit.getSmoothSharpImage(obj, null, Smooth);
        }

        double Saturation = getSaturation();
        if (Saturation != 1.0) {
            obj = ImageKit.getSaturationImage(obj, null, Saturation);
        }

        int Temperature = getTemperature();
        if (Temperature != 6500) {
            obj = ImageKit.getTemperatureImage(obj, null, Temperature);
        }

        // -1 means no recolour; setRecolorMode and setMode keep recolour and the stored mode 1–3
        // from being active together.
        int recolorMode = getRecolorMode();
        if (recolorMode != -1) {
            int color = 0;
            // Colour source: with a parent that has a colour scheme, a non-negative schema index
            // picks the scheme colour (0 if the scheme returns null) and a negative one uses the
            // stored RGB; a parent without a scheme leaves 0; with no shape or no parent the
            // stored RGB is used.
            if (solidObject != null && solidObject.getParent() != null) {
                ColorScheme scheme = solidObject.getParent().getColorScheme();
                if (scheme != null) {
                    int recolorSchema = getRecolorSchema();
                    if (recolorSchema >= 0) {
                        Color color2 = scheme.getSchemeValue(recolorSchema);
                        if (color2 != null) {
                            color = color2.getRGB();
                        }
                    } else {
                        color = getRecolorRGB();
                    }
                }
            }else {
                color = getRecolorRGB();
            }

            obj = ImageKit.getRecolorImage(obj, null, recolorMode, color);
        }

        boolean isPictureMode = false;
        if (getMode() == 3) {
            isPictureMode = true;
        }
        // For mode 3 the image is re-rendered with contrast -0.7 and luminance 1.7 unless the
        // stored values already match those within 0.01. Example: contrast -0.7 and lum 1.7 stored
        // skips the step; contrast 0 stored runs it.
        if (isPictureMode && ((Math.abs(getContrast() + 0.7f) >= 0.01f) || Math.abs((getLum() - 1.7f)) >= 0.01f)) {
            obj = ImageKit.getCropRenderImage(obj, null, 0.0, 0.0, 0.0, 0.0, 3, -0.7f, 1.7f, null, 0);
        }

        return obj;
    }

    /**
     * Convenience overload with no spare-image slot, so an evicted cached image is flushed rather
     * than handed back.
     */
    private synchronized BufferedImage getImage(boolean isPrint, boolean dimensionFlag) {
        return getImage(isPrint, dimensionFlag, null);
    }

    // 获取当前的Image实例
    private synchronized BufferedImage getImage(boolean isPrint, boolean dimensionFlag, BufferedImage[] other) {
        // Finds the ImageLib lazily from the shape's sheet workbook or, without a shape, the
        // current workbook; with none available nothing can be cached and null is returned.
        if (imageLib == null) {
            if (solidObject != null) {
                imageLib = solidObject.getCellObjectSheet().getParent().getImageLib();
            } else {
                DoorsWorkbook binder = DoorsRegistry.getCurrent();
                if (binder != null) {
                    imageLib = binder.getImageLib();
                }
            }

        }
        if (imageLib == null) {
            return null;
        }

        try {
            // After a failed read the last view render is returned as is, which may be null.
            if (readFail) {
                return this.viewImage;
            }

            if (!hasInit) {
                initImageInfo();
            }

            // Bounds must come from setViewDimension or initEnviroment first; a zero width or
            // height means there is nothing to draw.
            if (bounds == null || bounds[2] == 0 || bounds[3] == 0) {
                return null;
            }

            // Checks whether the uncropped size for the current bounds stays within a factor of
            // 0.7 to 1.5 of the size the last render was built for. Example: stored 400 and now
            // 500 gives 1.25, close enough; now 700 gives 1.75, not close.
            boolean calcSrcSize = false;
            int[] src = countSrcSize(this);
            float srcRate1 = src[0] * 1f / srcWidth;
            float srcRate2 = src[1] * 1f / srcHeight;
            if (srcRate1 > 0.7f && srcRate2 > 0.7f && srcRate1 < 1.5f && srcRate2 < 1.5f) {
                calcSrcSize = true;
            }

            // When the size has drifted out of range and nothing else marked a change, the render
            // is invalidated, except for a cropped picture whose shape is still being dragged,
            // which keeps its old render until the drag ends.
            if (!isChanged && !calcSrcSize) {
                isChanged = isDefaultCrop || solidObject == null || !solidObject.isDragging(); // 如果还处于拖拽之中，就不需要更新图片
            }

            // The simple path needs no crop and no colour change; cropped pictures ask the cache
            // with -1 sizes instead of the bounds size.
            boolean simple = isDefaultColor && isDefaultCrop && imageLib != null;
            int dstWidth = isDefaultCrop ? bounds[2] : -1;
            int dstHeight = isDefaultCrop ? bounds[3] : -1;
            BufferedImage tmpImage = null;

            // On a change every cached render for this object is dropped. Printing clears slots 2
            // and 4 and the preview; screen painting clears slots 1 to 4 and both held renders.
            // Slots 1 and 2 are cleared only for uncropped pictures.
            if (isChanged) {
                hasRender = 0;

                if (isPrint) {
                    if(previewImage!=null)
                        previewImage.flush();
                    previewImage = null;
                    if (isDefaultCrop) {
                        imageLib.removeImage(imagePath, 2, hashCode());
                    }
                    imageLib.removeImage(imagePath, 4, hashCode());
                } else {
                    if (isDefaultCrop) {
                        imageLib.removeImage(imagePath, 1, hashCode());
                        imageLib.removeImage(imagePath, 2, hashCode());
                    }
                    imageLib.removeImage(imagePath, 3, hashCode());
                    imageLib.removeImage(imagePath, 4, hashCode());

                    if(this.viewImage!=null)
                        this.viewImage.flush();
                    this.viewImage = null;
                    if(previewImage!=null)
                        previewImage.flush();
                    previewImage = null;
                }
            } else {
                // Without a change the cache is tried: slot 2 for the simple path, slot 4
                // otherwise. For uncropped pictures the result is returned when its size is within
                // 0.7–1.5 of the wanted size.
                if (simple) {
                    tmpImage = imageLib.getImage(imagePath, dstWidth,
                            dstHeight, hashCode(),
                            2, true);
                } else {
                    tmpImage = imageLib.getImage(imagePath, dstWidth,
                            dstHeight, hashCode(),
                            4, true);
                }
                if ((tmpImage != null) && isDefaultCrop) {
                    float viewRate1 = src[0] * 1f / tmpImage.getWidth();
                    float viewRate2 = src[1] * 1f / tmpImage.getHeight();
                    if (viewRate1 > 0.7f && viewRate2 > 0.7f && viewRate1 < 1.5f && viewRate2 < 1.5f) {
                        return tmpImage;
                    }
                }
            }
            // srcWidth/srcHeight are refreshed before isChanged is cleared, so the next size-drift
            // check measures against this render.
            countSrcSize();
            isChanged = false;
            // For printing, the held preview is kept only if it is at least srcWidth x srcHeight;
            // otherwise the decoded source is used. A cache hit that is then replaced by nothing
            // is flushed.
            if (isPrint) {		// 打印
                if (previewImage != null && (previewImage.getWidth() < srcWidth || previewImage.getHeight() < srcHeight)) {
                    previewImage.flush();
                    previewImage = null;
                }
                BufferedImage cached = previewImage != null ? previewImage : srcImage;
                if (cached == null && tmpImage != null) {
                    tmpImage.flush();
                }
                tmpImage = cached;
            } else {
                if (this.viewImage != null) {
                    tmpImage = this.viewImage;
                }
            }
            // Simple pictures with nothing held yet try the plain cache slot: 2 for print, 1 for
            // screen.
            if (tmpImage == null && simple) {
                tmpImage = imageLib.getImage(imagePath, dstWidth,
                        dstHeight, hashCode(), isPrint ? 2 : 1, true);
            }
            // A crop change forces one extra cache lookup before falling through to a full decode.
            if (changedByCrop) {
                changedByCrop = false;
                if (tmpImage == null) {
                    tmpImage = imageLib.getImage(imagePath, dstWidth,
                            dstHeight, hashCode(), isPrint ? 2 : 1, true);
                }
            }
            // Accepts the candidate when its size is within 0.7–1.5 of the wanted size. Example:
            // wanted 1000 wide against a 500-wide candidate gives 2.0, rejected by the ratio
            // alone.
            if (tmpImage != null) {
                // 计算当前获取到的图片比对
                float viewRate1 = src[0] * 1f / tmpImage.getWidth();
                float viewRate2 = src[1] * 1f / tmpImage.getHeight();
                boolean found = viewRate1 > 0.7f && viewRate2 > 0.7f && viewRate1 < 1.5f && viewRate2 < 1.5f;
                // 防止出现截图太小
                if (viewRate1 >= 1.5f || viewRate2 >= 1.5f) {
                    // A smaller candidate is still accepted when it already holds at least the
                    // file's own size and the target is larger than that size, since a new decode
                    // could not add detail. Example: basicWidth 500, candidate 500, wanted 1000
                    // gives found.
                    if ((tmpImage.getWidth() >= basicWidth && src[0] > basicWidth) || (tmpImage.getHeight() >= basicHeight && src[1] > basicHeight)) {
                        found = true;
                    }
                }
                // A rejected uncropped candidate is evicted from both cache slots. If the caller
                // passed a slot, the old image goes there so paint can still draw it while a new
                // one is built; otherwise it is flushed.
                if (isDefaultCrop && !found) {
                    imageLib.removeImage(imagePath, isPrint ? 2 : 1, hashCode());
                    imageLib.removeImage(imagePath, isPrint ? 4 : 3, hashCode());
                    if (other != null && other.length > 0) {
                        other[0] = tmpImage;
                    } else {
                        tmpImage.flush();
                    }
                    tmpImage = null;
                } else if (simple && isDefaultCrop) {
                    // Simple uncropped pictures with a good cache hit only need the enhancement
                    // filters.
                    return getEffectImage(tmpImage);
                }
            }
            // When nothing usable was found but the caller holds the old image, that image is
            // removed from the ImageLib by identity, leaving the caller as its only holder.
            if (tmpImage == null && other != null && other.length > 0 && other[0] != null) {
                imageLib.removeImage(imagePath, other[0]);
            }
            if (tmpImage == null) {
                boolean found = false;
                // Vector pictures are rasterised at srcWidth x srcHeight with the crop passed as
                // {top, left, bottom, right}, so the crop getters for the current shape return 0
                // afterwards.
                if (isVectorgraph) {
                    double[] cut = { getCropTop(), getCropLeft(), getCropBottom(), getCropRight() };
                    tmpImage = ImageKit.getImage(imagePath, false, srcWidth, srcHeight, hashCode(), isPrint, getBinder(), cut, changeColor);
                    // A raster made at full file size with no held source becomes srcImage, so a
                    // later failed rasterisation can still crop from it.
                    if (basicWidth == srcWidth && basicHeight == srcHeight && srcImage == null) {
                        srcImage = tmpImage;
                    }
                    // Fallback crop from the held source; note that getCropRenderImage takes the
                    // cut values in left, right, top, bottom order.
                    if (tmpImage == null && srcImage != null) {
                        tmpImage=ImageKit.getCropRenderImage(srcImage, tmpImage, cut[1], cut[3], cut[0], cut[2], 0, 0.0, 1.0, null, 0);
                    }

                    // found marks a raster smaller than the uncropped size in both directions and
                    // is passed on as dimensionFlag.
                    if (tmpImage != null) {
                        if (tmpImage.getWidth() < srcWidth && tmpImage.getHeight() < srcHeight) {
                            found = true;
                        }
                    }
                } else {
                    // Raster pictures decode through getSrcImage, which may return a cached bitmap
                    // or null.
                    BufferedImage image = getSrcImage(isPrint, dimensionFlag);
                    srcImage = image;
                    if (image != null) {
                        if (simple) {
                            if (previewImage != null) {
                                previewImage.flush();
                                previewImage = null;
                            }
                            if (this.viewImage != null) {
                                this.viewImage.flush();
                                this.viewImage = null;
                            }
                            // 有读取过文件释放掉原图
                            if (srcImage != null && !(this instanceof Media)) {
                                // The decoded source is not kept for ordinary pictures, since the
                                // ImageLib holds it; Media objects keep it.
                                srcImage = null;
                            }

                            // Simple pictures need neither crop nor colour rendering, so only the
                            // filters run and the held renders are dropped.
                            return getEffectImage(image);
                        }

                        tmpImage = image;
                        found = true;
                    }
                }

                // With no new decode, the crop and colour render is applied to the old image in
                // the caller's slot instead, so the caller draws it with the current settings.
                if (tmpImage != null) {
                    tmpImage = getCropRenderImage(tmpImage, isPrint, found);
                } else if (other != null && other.length > 0 && other[0] != null) {
                    // The rendered replacement is written back into the caller's slot; the method
                    // itself still returns null on this path.
                    other[0] = getCropRenderImage(other[0], isPrint, found);
                }
            } else {
                tmpImage = getCropRenderImage(tmpImage, isPrint, false);
            }

            // The fields do not keep the result; the next call goes through the ImageLib and
            // decode again.
            this.previewImage = null;
            this.viewImage = null;
            this.srcImage = null;
            return getEffectImage(tmpImage);
        } catch (Throwable ex) {
            // Any failure is logged and reported as null, which paint treats as a paint error.
            ErrorLogger.writeException(ex);
            return null;
        }

    }

    /**
     * Recreates the shared loader thread after disposeImage has nulled it; every caller goes
     * through here so requests never reach a null loader.
     */
    private static PictureLoader getPiccache() {
        if (piccache == null) {
            piccache = new PictureLoader();
        }
        return piccache;
    }

    /**
     * Prefers the id path; when that is null it falls back to getSourcePath, which may fill
     * sourcePath from imagePath.
     */
    public static String getPictureFileName(Picture pic) {
        String path = pic.getIDPath();
        if (path == null) {
            path = pic.getSourcePath();
        }
        return path;
    }

    /**
     * Decodes the working file at a size suited to the current bounds, reusing the held srcImage
     * when it still matches. Before decoding it makes sure the file still matches the held bitmap
     * and purges released loader entries.
     */
    private synchronized BufferedImage getSrcImage(boolean isPrint, boolean dimensionFlag) {
        if (!hasInit) {
            initImageInfo();
        }
        if (readFail) {
            return srcImage;
        }

        // Runs before any reuse test so a replaced or deleted file is rewritten from the held
        // bitmap first.
        checkNeedCreatePic();
        // The subsampling factor predicts the size a screen decode would have, so the held image
        // can be matched without decoding again.
        int subsampling = ImageKit.getSubsampling2(basicWidth, basicHeight, srcWidth, srcHeight, isPrint ? 1 : 0);

        checkVector();
        if (srcImage != null) {
            if (imagePath == null || imagePath.equalsIgnoreCase("")) {
                return srcImage;
            }
            // For printing the held image is reused only if it covers at least 90% of the bounds
            // in both directions; otherwise it is flushed and decoded again.
            if (isPrint) {
                if ((srcImage.getWidth() * 1f / bounds[2]) > 0.9f && (srcImage.getHeight() * 1f / bounds[3]) > 0.9f) {
                    return srcImage;
                } else {
                    srcImage.flush();
                    srcImage = null;
                }
            } else {
                // Ceiling division mirrors the decoder's rounding: basicWidth 1001 with factor 2
                // gives 501.
                int w = (basicWidth + subsampling - 1) / subsampling;
                int h = (basicHeight + subsampling - 1) / subsampling;
                if (srcImage.getWidth() == w && srcImage.getHeight() == h) {
                    return srcImage;
                } else if (imagePath != null) {
                    // A mismatched screen image is removed from the ImageLib and flushed before
                    // the new decode.
                    imageLib.removeImage(imagePath, srcImage, hashCode());
                    srcImage.flush();
                    srcImage = null;
                }
            }
        }

        if (srcImage == null) {
            // 先判断是否缩放后再判断大小
            int w = basicWidth;
            // The decode target is the file size, or the bounds size when the file has at least as
            // many pixels as the bounds, since decoding beyond the display gains nothing.
            int h = basicHeight;
            if (w * h >= bounds[2] * bounds[3]) {
                w = bounds[2];
                h = bounds[3];
            }
            int width;
            int height;
            // Targets above 4194304 pixels are scaled so the longer side is 2048, keeping the
            // aspect ratio. Example: 4000 x 3000 gives width 2048 and height 3000 * 2048 / 4000 +
            // 0.5 = 1536.5, which truncates to 1536.
            if (w * h > 4194304) {
                if (w < h) {
                    width = (int) (w * (2048f / h) + 0.5);
                    height = 2048;
                } else {
                    width = 2048;
                    height = (int) (h * (2048f / w) + 0.5);
                }
            } else {
                width = w;
                height = h;
            }
            // Asks the ImageLib with -1 in place of this object's hash; a non-null result is kept
            // as srcImage and returned.
            BufferedImage o = imageLib.getImage(imagePath, width, height, -1);

            srcImage = o;
            if (o != null) {
                return o;
            }
            if (dimensionFlag && MainApp.getInstance().getAppType() != 2 && srcImage != null) {
                readFail = true;
                loading = true;
                PictureLoader.LoadRequest request = getPiccache().new LoadRequest();

                request.imagePath = imagePath;
                request.isVector = false;
                request.width = width;
                request.height = height;
                request.hash = hashCode();
                request.isPreview = isPrint;

                request.binder = getBinder();
                request.picture = this;
                getPiccache().getHandler().sendMessage(getPiccache().getHandler().obtainMessage(PictureLoader.THUMB_LOAD, request));
                return null;
            } else {
                // Decodes directly through ImageKit with this object's hash and keeps the result
                // as srcImage.
                return srcImage = ImageKit.getImage(imagePath, false, width, height, hashCode(), isPrint, getBinder());
            }
        } else if (srcImage == null) {
            readFail = true;
        }
        return null;
    }

    /**
     * Chooses the colour mode for rendering: -1 in colorMode means no paint-time override, so the
     * stored mode is used; a stored mode 2 always wins over an override; otherwise the override
     * applies. Example: stored 0 with colorMode 1 gives 1, stored 2 with colorMode 1 gives 2.
     */
    private int getUseMode() {
        return colorMode != -1 ? (getMode() == 2 ? getMode() : colorMode) : getMode();
    }

    /**
     * Prepares render state after the image size is known: binds the ImageLib, recomputes the
     * default flags, records the file timestamp for checkNeedCreatePic, and seeds bounds from the
     * shape size or, without a shape, the file size when nothing has been painted yet.
     */
    private void initEnviroment() {

        if (imageLib == null) {
            if (solidObject != null) {
                imageLib = solidObject.getCellObjectSheet().getParent().getImageLib();
            } else {
                DoorsWorkbook binder = DoorsRegistry.getCurrent();
                if (binder != null) {
                    imageLib = binder.getImageLib();
                }

            }
        }
        setIsDefault();
        // The timestamp is recorded only for a readable existing file; otherwise lastModify keeps
        // its old value and the rewrite check stays as it was.
        if (!readFail && imagePath != null) {
            File file = new File(imagePath);
            if (file.exists()) {
                lastModify = file.lastModified();
            }

        }

        // Only x and y stay 0 here; width and height are rounded from the shape, for example 120.6
        // becomes 121.
        if (bounds == null) {
            if (solidObject != null) {
                bounds = new int[4];
                bounds[2] = (int) (solidObject.getWidth() + 0.5f);
                bounds[3] = (int) (solidObject.getHeight() + 0.5f);
            } else {
                bounds = new int[4];
                bounds[2] = basicWidth;
                bounds[3] = basicHeight;
            }
        }
        countSrcSize();
    }

    /**
     * Draws a framed placeholder with wrapped LOAD text in the picture rectangle. The placeholder
     * bitmap is rebuilt only when the target size changes. Thumbnail generation and zero clip
     * sizes draw nothing.
     */
    private void paintLoadingPicture(Graphics context, float clipX, float clipY, float clipWidth, float clipHeight, float angle, int fLip, float hScale, float vScale, boolean isPrint, int a, boolean editMode, boolean onlyPaintLoadImage) {
        if (!editMode && PGRenderUtils.isGeneratingThumbnail()) {
            return;
        }
        if (clipWidth == 0f || clipHeight == 0f) {
            return;
        }
        Graphics2D graphics = (Graphics2D) context;
        setWHScale(hScale, vScale);
        setViewDimension(clipX, clipY, clipWidth, clipHeight, onlyPaintLoadImage);
        // setViewDimension has just recomputed bounds from the clip; a zero side means there is
        // nothing to draw.
        if (bounds[2] == 0 || bounds[3] == 0) {
            return;
        }
        int x = bounds[0], y = bounds[1], width = bounds[2], height = bounds[3];

        if (angle != 0) {
            graphics.setRenderingHint(RenderingHints.ROTATE_KEY,
                    RenderingHints.ROTATE_VALUE);
            graphics.rotate(Math.PI * angle / 180, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
        }

        if (loadImage == null || loadImage.getWidth() != width || loadImage.getHeight() != height) {
            // When the width is at most 200 the placeholder is made at the exact target size;
            // otherwise a fixed 200 x 200 bitmap is drawn and stretched to the target.
            if(width<=200&&width<=200) {
                loadImage = new BufferedImage(width, height, 5);
            }else{// 改为缩放模式
                loadImage = new BufferedImage(200, 200, 5);
            }
            Graphics2D g2d = (Graphics2D) loadImage.getGraphics();
            g2d.setColor(Color.white);
            g2d.fillRect(0, 0, width, height);
            g2d.setColor(new Color(192, 192, 192));

            g2d.drawRect(0, 0, width - 1, height - 1);
            // 是否作绘制
            String szShow = LOAD;
            if (szShow != null && szShow.length() > 0) {
                Font font = new Font(Theme.fontFamilies[0], 0, 10);
                g2d.setFont(font);
                g2d.setColor(Theme.shadowColor);
                FontRenderContext context2 = g2d.getFontRenderContext();
                font.getStringBounds(szShow, context2).getWidth();
                int curLHeight = 18;
                int right = width - 5;
                int bottom = height - 18;
                int lh = szShow.length();
                // 按可用宽度逐行绘制文字
                while (lh > 0 && bottom > 0 && right > 0) {
                    // The wrap loop stops once less than 3 pixels of height remain, and also when
                    // the text runs out or the line width is no longer positive.
                    if(bottom<3){
                        lh=0;
                        continue;
                    }
                    double txtWidth;
                    // Shortens the prefix until it fits within width - 5; the do-while overshoots
                    // by one, which the following increment restores. The drawn prefix is then
                    // removed and the next line moves 12 pixels down.
                    do {
                        txtWidth = font.getStringBounds(szShow.substring(0, lh), context2).getWidth();
                        lh--;
                    } while (right < txtWidth);
                    lh++;
                    g2d.drawString(szShow.substring(0, lh), 5, curLHeight);
                    szShow = szShow.substring(lh);
                    lh = szShow.length();
                    bottom -= 12;
                    curLHeight += 12;
                }
            }
        }

        // The cached placeholder is always scaled to the current rectangle, which matters when the
        // fixed 200 x 200 version is used.
        graphics.drawImage(loadImage, x, y, width, height, null);
    }

    /**
     * Recomputes the default flags without marking the change as a crop change.
     */
    private void setIsDefault() {
        setIsDefault(false);
    }

    private void setIsDefault(boolean changedByCrop) {
        // Non-short-circuit & makes every getter run; the raw crop values are used, so cropped
        // vector pictures also count as not default.
        isDefaultColor = ((getUseMode() == 0) & (getContrast() == 0) & (getLum() == 1f) & getTransparencyColor() == null);
        isDefaultCrop = (getCropLeft() == 0) & (getCropRight() == 0) & (getCropTop() == 0) & (getCropBottom() == 0);
        this.changedByCrop = changedByCrop;
    }

    // 打开后的操作
    @Override
    public void adjustAfterOpen(DoorsSheet isheet, int row, int col) {
        // After a load, registers the id path with the sheet, resolves idPath and sourcePath, and
        // binds the sheet, which reloads the shared attribute library and marks the picture
        // changed.
        super.adjustAfterOpen(isheet, row, col);
        FileConstants.use(idPath, isheet);
        idPath = FileConstants.resolveIdPath(idPath, sourcePath);
        sourcePath = FileConstants.resolveSourcePath(idPath, sourcePath);
        this.setISheet(isheet);

        // 加载的时候判断是否vector类型的
        if (idPath != null) {
            // Pictures whose id path ends in one of the four vector extensions are flagged as
            // vector here, and the method returns before sourcePath is trimmed.
            String tempPath = idPath.toLowerCase();
            if (tempPath.endsWith(".emf")
                    || tempPath.endsWith(".wmf")
                    || tempPath.endsWith(".emz")
                    || tempPath.endsWith(".wmz")) {
                isVectorgraph = true;
                return;
            }
        }
        if (sourcePath != null) {
            sourcePath = sourcePath.trim();
        }
    }

    // 保存后的操作
    @Override
    public void adjustAfterSave(DoorsSheet isheet, int row, int col) {
        // Nothing beyond the superclass work happens after a save.
        super.adjustAfterSave(isheet, row, col);
    }

    // 保存前的操作
    @Override
    public void adjustBeforeSave(DoorsSheet isheet, int row, int col) {
        // Before a save, makes sure the file on disk still matches the pixels shown, then fills a
        // missing sourcePath from idPath or the working path and lets FileConstants produce the id
        // path to store.
        super.adjustBeforeSave(isheet, row, col);
        checkNeedCreatePic();
        if (sourcePath == null) {
            if (idPath != null) {
                sourcePath =
                        FileConstants.resolveSourcePath(idPath, sourcePath);
            } else if (this.getImagePath() != null) {
                sourcePath = imagePath;
            }
        }
        idPath = FileConstants.prepareIdPath(idPath, sourcePath, isheet);
        // Embedded pictures, real-time save mode 1 and shapes whose link row is 79 store only the
        // id path; sourcePath is cleared for them.
        boolean cannotsave = FileConstants.isEmbedded(idPath, sourcePath) || RealTimeSaver.getMode() == 1;

        if ( cannotsave ) {
            sourcePath = null;
        }else if(solidObject!=null && solidObject.getLinkRow() == 79){
            sourcePath = null;
        }

    }

    /**
     * Moves the picture to the given shared attribute record, then passes the record's mode,
     * luminance and contrast through their setters.
     */
    public void applyFormat(int idx) {
        assign(idx);
        setMode(getMode());
        setLum(getLum());
        setContrast(getContrast());
    }

    /**
     * Changing the index needs a non-null isheet, whose id is passed as both sheet arguments.
     */
    protected void assign(int idx) {
        if (idx != getSharedAttrIndex()) {
            this.setSharedAttrIndex(shareAttLib, idx, isheet.getID(),
                    isheet.getID());
        }
    }

    @Override
    public void beginEdit(ViewGroup container, float x, float y, float width,
                          float height, double roratAngle, float zoom) {
    }

    /**
     * Pictures of type 11 never report a transparency colour or a visible-transparency flag.
     */
    public boolean canClearing() {
        return getPictureType() != 11;
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    /**
     * Reading the header on first use sets canPlay for GIFs that have frames or for metadata that
     * reports animation support.
     */
    public boolean canPlay() {
        if (!hasInit) {
            initImageInfo();
        }
        return canPlay;// 是否可以播放
    }

    /**
     * Purges loader entries whose bitmap and source are both gone; does nothing after disposeImage
     * has shut the loader down.
     */
    public void checkVector() {
        if (piccache != null) {
            piccache.removeReleased();
        }
    }

    /**
     * Cached bitmaps are released before the superclass clears the cell.
     */
    @Override
    public void clear(DoorsSheet isheet, int row, int col) {
        this.clearContent();
        super.clear(isheet, row, col);
    }

    /**
     * Drops every cached render of this picture from all four ImageLib slots and flushes each held
     * bitmap, then marks the picture changed so the next paint rebuilds. Paths and hasInit are
     * kept, so the file is not read again for size.
     */
    public void clearContent() {
        if (previewImage != null) {
            previewImage.flush();
            previewImage = null;
        }
        if (imageLib != null && imagePath != null) {
            imageLib.removeImage(imagePath, 2, hashCode());
            imageLib.removeImage(imagePath, 4, hashCode());
            imageLib.removeImage(imagePath, 1, hashCode());
            imageLib.removeImage(imagePath, 3, hashCode());
        }
        if (srcImage != null) {
            srcImage.flush();
            srcImage = null;
        }
        if (this.viewImage != null) {
            this.viewImage.flush();
            this.viewImage = null;
        }
        if (this.colorImage != null) {
            this.colorImage.flush();
            this.colorImage = null;
        }
        if (this.errorImage != null) {
            this.errorImage.flush();
            this.errorImage = null;
        }
        if (loadImage != null) {
            loadImage.flush();
            loadImage = null;
        }

        isChanged = true;
    }

    /**
     * Cell-level clone; the copy is rebound to the destination sheet, which also swaps its shared
     * attribute library.
     */
    @Override
    public DoorsAttribute clone(DoorsSheet isheet, int row, DoorsSheet isheet2, int row2, int col) {
        Picture obj = (Picture) super.clone(isheet, row, isheet2, row2, col);
        obj.setISheet(isheet2);
        return obj;
    }

    /**
     * Copy that shares no bitmaps or caches with the source; the copy resets its shared index to
     * 0, drops its shape and ImageLib, and must read the image header again.
     */
    @Override
    public Object clone() {
        // Resolves the working path first, so the copy inherits a path that is already
        // decompressed or replaced by the source path.
        getImagePath();

        Picture obj = (Picture) super.clone();
        obj.setSharedAttrIndex(0);
        obj.srcImage = null;
        obj.viewImage = null;
        obj.previewImage = null;
        obj.solidObject = null;
        obj.imageLib = null;

        obj.imagePath = imagePath;
        obj.hasInit = false;
        obj.cropRect = null;
        obj.sourcePath = sourcePath;
        obj.idPath = idPath;
        obj.colorImage = null;
        // 图片文件不存在时直接使用当前的srcImage
        if (srcImage != null && this instanceof PGMedia) {
            // A PGMedia whose working file is empty or missing hands its in-memory bitmap to the
            // copy without registering it in the cache.
            if (!hasInit) {
                initImageInfo();
            }
            if (!readFail && (imagePath==null||"".equalsIgnoreCase(imagePath) || !(new File(imagePath).exists()))) {
                obj.setSrcImage(srcImage, false);
            }
        }
        // Any picture whose file has disappeared passes its decoded bitmap on, so the copy still
        // has pixels to draw.
        if (imagePath != null && !(new File(imagePath).exists()) && srcImage != null) {
            obj.setSrcImage(srcImage, false);
        }

        return obj;
    }


    /**
     * Touch events are ignored; pictures are not edited inline.
     */
    public void dispatchEvent(MotionEvent event, View view, float clipX,
                              float clipY, float clipWidth, float clipHeight,
                              double roratAngle, float vertScale, float horiScale) {

    }

    /**
     * Clears all bitmaps and paths, then also shuts down the loader thread that every picture
     * shares.
     */
    @Override
    public void dispose() {
        // Cached renders are dropped while imagePath is still set, because clearContent needs the
        // path to find them in the ImageLib.
        clearContent();
        this.bounds = null;
        this.idPath = null;
        this.imagePath = null;
        this.sourcePath = null;

        this.colorImage = null;
        this.errorImage = null;
        this.previewImage = null;
        this.srcImage = null;
        this.viewImage = null;
        disposeImage();
    }

    // 释放图片线程资源
    public void disposeImage() {
        // Empties the loader's image list and stops its Looper; the next getPiccache call starts a
        // new loader thread for all pictures.
        if (piccache != null) {
            piccache.clearAll();
            piccache.quitLooper();
        }
        piccache = null;
    }

    @Override
    public void fireAttrChange(int idx) {
    }

    /**
     * Attribute type key used in every shared attribute lookup and update in this class.
     */
    @Override
    public int getAttrType() {
        return 268435475;
    }

    /**
     * Converts the file height to screen pixels: height * screenDpi / imageDpi when both image
     * DPIs are known, otherwise against 96 DPI. Example: 300 pixels at 300 DPI on a 480 DPI screen
     * gives 480; with no image DPI it gives 1500.
     */
    public int getBasicHeight() {
        if (!hasInit) {
            initImageInfo();
        }

        if (physicalWidthDpi > 0 && physicalHeightDpi > 0) {// 支持等比例缩放
            return (int) (basicHeight * Units.screenDpi / physicalHeightDpi + 0.5f);
        }


        return (int) (basicHeight * Units.screenDpi / 96 + 0.5f);
    }

    /**
     * Width counterpart of getBasicHeight, with the same DPI rule.
     */
    public int getBasicWidth() {
        if (!hasInit) {
            initImageInfo();
        }

        if (physicalWidthDpi > 0 && physicalHeightDpi > 0) {// 支持等比例缩放
            return (int) (basicWidth * Units.screenDpi / physicalWidthDpi + 0.5f);
        }


        return (int) (basicWidth * Units.screenDpi / 96 + 0.5f);
    }

    /**
     * Fills a missing sheet from the shape's sheet; without either, the current workbook from
     * DoorsRegistry is used.
     */
    public DoorsWorkbook getBinder() {
        if (isheet == null && solidObject != null) {
            isheet = solidObject.getCellObjectSheet();
        }
        if (isheet != null) {
            return isheet.getParent();
        } else {
            return DoorsRegistry.getCurrent();
        }
    }

    /**
     * 0 without a shared attribute library; an unset value (NaN) reads as 0.5.
     */
    public float getBlackWhiteRatio() {
        if (shareAttLib == null) {
            return 0f;
        }
        float value = shareAttLib
                .getFloat(268435475,
                        getSharedAttrIndex(),
                        -606);
        if (value != value) { // float nan
            value = 0.5f;
        }
        return value;
    }

    @Override
    public float getBothScale() {
        return 0;
    }

    @Override
    public int getClickMode() {
        return -1;
    }

    @Override
    public int getContentType() {
        return 0;
    }

    /**
     * Contrast in the shared record, 0 being neutral; NaN or no library gives 0.
     */
    public float getContrast() {
        if (shareAttLib == null) {
            return 0f;
        }
        float value = shareAttLib
                .getFloat(268435475,
                        getSharedAttrIndex(),
                        -436);
        if (value != value) { // float nan
            value = 0f;
        }
        return value;
    }

    /**
     * Maps contrast from -1..1 to 0..100: -0.2 gives round(0.8 * 50) = 40. setContrastInt is the
     * inverse: 40 / 50 - 1 = -0.2.
     */
    public int getContrastInt() {
        return Math.round((getContrast() + 1) * 50);
    }

    /**
     * Public crop getters pass false, so vector pictures report their stored crop instead of 0.
     */
    public float getCropBottom() {
        return getCropBottom(false);
    }

    public float getCropLeft() {
        return getCropLeft(false);
    }

    public float getCropRight() {
        return getCropRight(false);
    }

    public float getCropTop() {
        return getCropTop(false);
    }

    @Override
    public int getDoorsObjectType() {
        return 1703936;
    }

    /**
     * -1 until bounds exist.
     */
    public int getDrawX() {
        return bounds == null ? -1 : bounds[0];
    }

    public int getDrawY() {
        return bounds == null ? -1 : bounds[1];
    }

    @Override
    public View getEditor() {
        return null;
    }

    @Override
    public Point2D getEditorOffset() {
        return new Point2D.Float(0, 0);
    }

    /**
     * Pixel height of the last computed bounds, not of the image file; -1 before any bounds exist.
     */
    @Override
    public int getHeight() {
        return bounds == null ? -1 : bounds[3];
    }

    @Override
    public float getHoriScale() {
        return 0;
    }

    @Override
    public int getHorizontalAlign() {
        return 0;
    }

    @Override
    public String getIDPath() {
        return idPath;
    }

    public DoorsSheet getISheet() {
        return this.isheet;
    }

    /**
     * The calling thread decides the variant: print threads get the print render and cache slots.
     */
    public BufferedImage getImage() {
        return getImage(PgModelUtil.isPrintThread(Thread.currentThread()));
    }

    /**
     * Without dimensionFlag a failed decode is never deferred to the loader thread.
     */
    public synchronized BufferedImage getImage(boolean isPrint) {
        return getImage(isPrint, false);
    }

    public Image getImage_2() {
        return getImage();
    }

    /**
     * Builds a screen render for saving with the same cache and decode logic as getImage, with
     * three differences: any size drift forces a rebuild even while dragging, there is no slot for
     * an evicted old image, and the smooth, saturation, temperature, recolour and mode-3 filters
     * are not applied.
     */
    public BufferedImage getImageForSave() {
        if (imageLib == null) {
            if (solidObject != null) {
                imageLib = solidObject.getCellObjectSheet().getParent().getImageLib();
            } else {
                DoorsWorkbook binder = DoorsRegistry.getCurrent();
                if( binder != null )
                    imageLib = binder.getImageLib();
            }

        }
        if (imageLib == null) {
            return null;
        }

        try {
            // After a failed read the last view render is returned, which may be null.
            if (readFail) {
                return this.viewImage;
            }

            if (!hasInit) {
                initImageInfo();
            }

            if (bounds == null || bounds[2] == 0 || bounds[3] == 0) {
                return null;
            }

            boolean calcSrcSize = false;
            int[] src = countSrcSize(this);
            float srcRate1 = src[0] * 1f / srcWidth;
            float srcRate2 = src[1] * 1f / srcHeight;
            if (srcRate1 > 0.7f && srcRate2 > 0.7f && srcRate1 < 1.5f && srcRate2 < 1.5f) {
                calcSrcSize = true;
            }

            // Unlike getImage, an out-of-range size always invalidates, because a saved image must
            // match the current size.
            if (!isChanged && !calcSrcSize) {
                isChanged = true;
            }

            // Same simple-path rule as getImage: no colour change and no crop.
            boolean simple = isDefaultColor && isDefaultCrop && imageLib != null;
            int dstWidth = isDefaultCrop ? bounds[2] : -1;
            int dstHeight = isDefaultCrop ? bounds[3] : -1;
            BufferedImage tmpImage = null;

            if (isChanged) {
                hasRender = 0;

                if (isDefaultCrop) {
                    imageLib.removeImage(imagePath, 1, hashCode());
                    imageLib.removeImage(imagePath, 2, hashCode());
                }
                imageLib.removeImage(imagePath, 3, hashCode());
                imageLib.removeImage(imagePath, 4, hashCode());

                if (this.viewImage != null) {
                    this.viewImage.flush();
                }
                this.viewImage = null;
                if (previewImage != null) {
                    previewImage.flush();
                }
                previewImage = null;
            } else {
                if (simple) {
                    tmpImage = imageLib.getImage(imagePath, dstWidth,
                            dstHeight, hashCode(),
                            2, true);
                } else {
                    tmpImage = imageLib.getImage(imagePath, dstWidth,
                            dstHeight, hashCode(),
                            4, true);
                }
                if ((tmpImage != null) && isDefaultCrop) {
                    float viewRate1 = src[0] * 1f / tmpImage.getWidth();
                    float viewRate2 = src[1] * 1f / tmpImage.getHeight();
                    if (viewRate1 > 0.7f && viewRate2 > 0.7f && viewRate1 < 1.5f && viewRate2 < 1.5f) {
                        return tmpImage;
                    }
                }

            }

            // srcWidth/srcHeight are refreshed before the change flag is cleared.
            countSrcSize();
            isChanged = false;
            if (this.viewImage != null) {
                tmpImage = this.viewImage;
            }

            if (tmpImage == null && simple) {
                tmpImage = imageLib.getImage(imagePath, dstWidth,
                        dstHeight, hashCode(), 1, true);
            }
            if (changedByCrop) {
                changedByCrop = false;
                if (tmpImage == null) {
                    tmpImage = imageLib.getImage(imagePath, dstWidth,
                            dstHeight, hashCode(), 1, true);
                }
            }
            // Simple uncropped cache hits are returned as is, without the filter pass that
            // getImage applies.
            if (tmpImage != null) {
                if (simple && isDefaultCrop) {
                    return tmpImage;
                }
            }

            if (tmpImage == null) {
                // found starts true and is cleared when vector rasterisation fails or is not
                // smaller than the uncropped size, or when a raster decode fails; it only controls
                // an extra transparency lookup in getCropRenderImage.
                boolean found = true;
                if (isVectorgraph) {
                    double[] cut = { getCropTop(), getCropLeft(), getCropBottom(), getCropRight() };
                    tmpImage = ImageKit.getImage(imagePath, false, srcWidth, srcHeight, hashCode(), false, getBinder(), cut, changeColor);
                    if (basicWidth == srcWidth && basicHeight == srcHeight && srcImage == null) {
                        srcImage = tmpImage;
                    }
                    if (tmpImage == null && srcImage != null) {
                        tmpImage=ImageKit.getCropRenderImage(srcImage, tmpImage, cut[1], cut[3], cut[0], cut[2], 0, 0.0, 1.0, null, 0);
                    }

                    // The rejection test is the inverse of getImage's acceptance test, so a null
                    // raster also counts as not found.
                    if (tmpImage == null || tmpImage.getWidth() >= srcWidth || tmpImage.getHeight() >= srcHeight) {
                        found = false;
                    }
                } else {
                    BufferedImage image = getSrcImage(false, false);
                    srcImage = image;
                    if (image != null) {
                        if (simple) {
                            if (previewImage != null) {
                                previewImage.flush();
                                previewImage = null;
                            }
                            if (this.viewImage != null) {
                                this.viewImage.flush();
                                this.viewImage = null;
                            }
                            // 有读取过文件释放掉原图
                            if (srcImage != null && !(this instanceof Media)) {
                                srcImage = null;
                            }

                            return image;
                        }

                        tmpImage = image;
                    } else {
                        found = false;
                    }
                }

                if (tmpImage != null) {
                    tmpImage = getCropRenderImage(tmpImage, false, found);
                }
            } else {
                tmpImage = getCropRenderImage(tmpImage, false, false);
            }

            this.previewImage = null;
            this.viewImage = null;
            this.srcImage = null;
            // Returned without getEffectImage, so saved pixels carry crop and colour mode but not
            // the enhancement filters.
            return tmpImage;
        } catch (Throwable ex) {
            ErrorLogger.writeException(ex);
            return null;
        }
    }
    // 对外接口
    public String getImagePath() {
        // Resolves the working file path. Before the first header read, a missing file is replaced
        // by the source path; a null path is filled from getSourcePath; compressed .emz and .wmz
        // files are expanded next to themselves into .emf or .wmf and flagged as vector. Expanded
        // .wmz files are then rewritten with a 22-byte header in front. Throwables are rethrown
        // unchecked.
        try {
            // Only before initialisation, so an already resolved picture keeps its path even if
            // the file disappears later.
            if (imagePath != null && !hasInit && !(new File(imagePath).exists())){
                getSourcePath();
                imagePath = sourcePath;
            }
            // getSourcePath may set imagePath itself when it extracts a vector file, so imagePath
            // is taken from sourcePath only if that did not happen.
            if(imagePath == null ){
                getSourcePath();
                if( imagePath == null ) {
                    imagePath = sourcePath;
                }
            }else if (!hasInit) {
                // Only the .wmz case sets imageex, and a failed decompression resets it, so the
                // header rewrite runs only on a freshly expanded WMF.
                boolean imageex = false;
                String ename = imagePath.toLowerCase();
                if (ename.endsWith(".emz")) {
                    int i = imagePath.lastIndexOf(".");
                    ename = imagePath.substring(0, i) + ".emf";
                    imageex = false;
                } else if (ename.endsWith(".wmz")) {
                    int i = imagePath.lastIndexOf(".");
                    ename = imagePath.substring(0, i) + ".wmf";
                    imageex = true;
                } else {
                    ename = null;
                }
                if (ename != null ) {
                    try {
                        if (FileCompare.decompress(imagePath, ename)) {
                            imagePath = ename;
                            isVectorgraph = true;
                        } else {
                            // When decompression fails the path stays on the compressed file and
                            // the picture is not flagged as vector.
                            imageex = false;
                        }
                    }catch (Exception ei){
                        ei.printStackTrace();
                    }
                }

                if( imageex ) {
                    RandomFile rf = null;
                    RandomFile tf = null;
                    try {
                        File fsrc = null;
                        if( imagePath!= null)
                            fsrc = new File(imagePath);
                        if (fsrc != null && fsrc.exists()) {
                            rf = new RandomFile(fsrc, "r");
                            // The rewrite continues only when the file starts with the two 16-bit
                            // values checked here, which the inline comment marks as WMF.
                            if (rf.readShort() == 0x0001 && rf.readShort() == 0x0009) {		//wmf
                                rf.seek(0);
                                int pglen = 256;
                                // The scan limit is 256 bytes unless the first 32-bit value is
                                // below 256, in which case the second 32-bit value is used
                                // instead.
                                int crz = rf.readInt();
                                if( crz < pglen ) {
                                    pglen = rf.readInt();
                                }
                                int packsize = 768;
                                int unitPerInch = 1024;
                                // Walks 16-bit words up to the limit; after each 0x20c word the
                                // next two words are taken as the size and the units per inch.
                                // Without that word the defaults 768 and 1024 stay.
                                while( rf.getPosition() < pglen ) {
                                    if(0x20c == rf.readUShort()){
                                        packsize = rf.readUShort();
                                        unitPerInch = rf.readUShort();
                                    }
                                }
                                // 生成可放置的WMF文件头
                                byte[] v = new byte[22];
                                // Header layout: four fixed leading bytes, units per inch
                                // little-endian at offsets 10–11, the size at 12–13, the value 96
                                // at 14, and a checksum at 20–21; every other byte stays 0.
                                v[0] = (byte) 0xd7;
                                v[1] = (byte) 0xcd;
                                v[2] = (byte) 0xc6;
                                v[3] = (byte) 0x9a;
                                v[10] = (byte) (unitPerInch >> 0);
                                v[11] = (byte) (unitPerInch >> 8);

                                int w = packsize;
                                v[12] = (byte) (w >> 0);
                                v[13] = (byte) (w >> 8);
                                v[14] = 96;

                                // The checksum is the XOR of the first ten 16-bit little-endian
                                // words, taken over bytes 0 to 19.
                                int check = 0x00;
                                for (int i = 0; i < 20; i += 2) {
                                    check ^= ((v[i+0] & 0xFF) << 0);
                                    check ^= ((v[i+1] & 0xFF) << 8);
                                }
                                v[20] = (byte) (check >> 0);
                                v[21] = (byte) (check >> 8);
                                // The source is rewound; the copy length is the 32-bit value at
                                // its start, and copying begins right after that value.
                                rf.seek(0);
                                File ftmp = new File(BitFlags.getTempPath(".wmf")) ;
                                tf = new RandomFile(ftmp, "rw");
                                tf.write(v);
                                CommonFiles.copy(rf, tf, rf.readInt());

                                rf.close();
                                rf = null;
                                tf.close();
                                tf = null;
                                // The temporary file replaces the original under the same name, so
                                // imagePath stays valid.
                                fsrc.delete();
                                ftmp.renameTo(fsrc);
                            }
                        }
                    } catch (Exception e ){
                        e.printStackTrace();
                    } finally {
                        if (rf != null) {
                            rf.close();
                        }
                        if (tf != null) {
                            tf.close();
                        }
                    }
                }
            }
            return imagePath;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public int getInternalType() {
        return 1703936;
    }

    @Override
    public int getLeftMargin() {
        return 0;
    }

    /**
     * Luminance in the shared record, 1 being neutral; NaN or no library gives 1.
     */
    public float getLum() {
        if (shareAttLib == null) {
            return 1f;
        }
        float value = shareAttLib.getFloat(
                268435475,
                getSharedAttrIndex(),
                -437);
        if (value != value) { // float nan
            value = 1f;
        }
        return value;
    }

    /**
     * Scales luminance by 50: 1 gives 50 and 2 gives 100; setLumInt divides by 50 again.
     */
    public int getLumInt() {

        return Math.round(getLum() * 50f);

    }

    /**
     * Stored colour mode; an unset value or no library gives 0, and stored values above 3 also
     * read as 0.
     */
    public int getMode() {
        if (shareAttLib == null) {
            return 0;
        }
        int mode = shareAttLib.getInt(
                268435475,
                getSharedAttrIndex(),
                -438);
        if (mode == Integer.MAX_VALUE) {
            mode = 0;
        }
        return mode > 3 ? 0 : mode;
    }

    public String getPictureAlias(DoorsSheet isheet) {
        // The alias text is not kept in the picture itself: others holds a row index into column
        // 24 of the sheet's cell objects, and a missing pointer or missing cell gives null.
        int ptrRow = AttrUtil.getInt(others, 32714);
        String pictureAlias = null;
        if (ptrRow != Integer.MAX_VALUE) {
            if (isheet.getCellObject(24,
                    ptrRow) != null) {
                pictureAlias = isheet.getCellObject(24,
                        ptrRow).toString();
            }
        }
        return pictureAlias;
    }

    @Override
    public String getPicturePath() {
        return getSourcePath();
    }

    public int getPictureType() {
        return pictureType;
    }

    // 重新上色模式
    public int getRecolorMode() {
        // 0 without a shared attribute library; an unset value becomes -1, which getEffectImage
        // treats as no recolour.
        if (shareAttLib == null) {
            return 0;
        }

        int value = shareAttLib.getInt(
                268435475,
                getSharedAttrIndex(),
                -607);
        if (!AttrUtil.isSet(value)) {
            value = -1;
        }
        return value;
    }

    // 上色的 RGB 颜色值
    public int getRecolorRGB() {
        // Stored recolour RGB; unset becomes -1 and no library gives 0.
        if (shareAttLib == null) {
            return 0;
        }

        int value = shareAttLib.getInt(
                268435475,
                getSharedAttrIndex(),
                -608);
        if (!AttrUtil.isSet(value)) {
            value = -1;
        }
        return value;
    }

    // 使用的颜色方案 index
    public int getRecolorSchema() {
        // Colour scheme index for recolouring; a negative value makes getEffectImage use the
        // stored RGB instead.
        if (shareAttLib == null) {
            return 0;
        }

        int value = shareAttLib.getInt(
                268435475,
                getSharedAttrIndex(),
                -609);
        if (!AttrUtil.isSet(value)) {
            value = -1;
        }
        return value;
    }

    @Override
    public int getRotation()
    {
        return 0;
    }

    /**
     * 1 is neutral and is returned for an unset value; without a library the result is 0.
     */
    public float getSaturation()
    {
        if (shareAttLib == null) {
            return 0f;
        }

        float value = shareAttLib.getFloat(
                268435475,
                getSharedAttrIndex(),
                -600);
        if (value != value) { // float nan
            value = 1f;
        }
        return value;
    }

    /**
     * 0 is neutral, so getEffectImage skips the step.
     */
    public float getSmoothSharp() {
        if (shareAttLib == null) {
            return 0f;
        }

        float value = shareAttLib.getFloat(
                268435475,
                getSharedAttrIndex(),
                -599);
        if (value != value) { // float nan
            value = 0f;
        }
        return value;
    }

    @Override
    public ShapeObject getSolidObject() {
        return solidObject;
    }

    /**
     * Returns the persistent file path. Without an id path, a missing sourcePath is filled from
     * imagePath. With an id path and no sourcePath, the path is resolved through FileConstants;
     * for vector names the file is extracted and decompressed into a working file that becomes
     * imagePath.
     */
    public String getSourcePath() {
        if (idPath == null) {
            if (sourcePath == null && imagePath != null)
                sourcePath = imagePath;
            return sourcePath;
        }

        if (sourcePath == null) {
            sourcePath = FileConstants.resolveSourcePath(idPath, sourcePath);
            if (sourcePath != null) {
                String tempName = idPath.toLowerCase();
                String tempPath = sourcePath.toLowerCase();
                // The .emf/.wmf test is done on the id name and the .emz/.wmz test on the resolved
                // path.
                if (tempName != null
                        && (tempName.endsWith(".emf")
                        || tempName.endsWith(".wmf")
                        || tempPath.endsWith(".emz")
                        || tempPath.endsWith(".wmz"))) {
                    isVectorgraph = true;
                    // When a working path already exists it is returned instead of sourcePath, and
                    // no extraction is repeated.
                    if(imagePath != null)
                        return imagePath;
                    String newPath = FileConstants.extractToPath(idPath, sourcePath);
                    boolean flag = false;
                    try {
                        // A false result from decompression returns null and leaves the extracted
                        // file as it is.
                        flag = FileCompare.decompress(newPath, "tempPic");
                        if (!flag) {
                            return null;
                        }
                    } catch (IOException e) {
                    }
                    File file = new File(newPath);
                    file.delete();
                    // The decompressed output replaces the extracted file under its own name, so
                    // the new imagePath holds the expanded vector data.
                    new File("tempPic")
                            .renameTo(file);
                    imagePath = newPath;
                } else {
                    return sourcePath;
                }
            }
        }
        return sourcePath;
    }

    /**
     * Screen variant of getSrcImage, with no deferred load.
     */
    public BufferedImage getSrcImage() {
        return this.getSrcImage(false);
    }

    public synchronized BufferedImage getSrcImage(boolean isPrint) {
        return this.getSrcImage(isPrint, false);
    }

    /**
     * Colour temperature with 6500 as neutral and as the unset value; without a library the result
     * is 0.
     */
    public int getTemperature()
    {
        if (shareAttLib != null) {
            int value = shareAttLib.getInt(
                    268435475,
                    getSharedAttrIndex(),
                    -605);
            if (!AttrUtil.isSet(value)) {
                value = 6500;
            }
            return value;
        } else {
            return 0;
        }
    }

    @Override
    public int getTopMargin() {
        return 0;
    }

    public int getTransOff() {
        return tranOff;
    }

    /**
     * Transparency colour stored as RGB in others; null when unset or when the picture type does
     * not allow clearing.
     */
    public Color getTransparencyColor()
    {
        int value = AttrUtil.getInt(others, 16187);
        if (value != Integer.MAX_VALUE && canClearing()) {
            return ColorUtil.toColor(value);
        }
        else {
            return null;
        }
    }

    // 图片颜色是否可见
    public boolean getTransparentcyColorIsVisible()
    {
        // Stored 1 means the transparency colour stays visible; unset, 0 or a non-clearable type
        // all give false.
        int value = AttrUtil.getInt(others, 16551);
        return value != Integer.MAX_VALUE && canClearing() && value == 1;
    }

    @Override
    public float getVertScale() {
        return 0;
    }

    @Override
    public int getVerticalAlign() {
        return 0;
    }

    /**
     * The colour to make transparent when viewing: null when none is set or when it is marked
     * visible.
     */
    public Color getViewTransparencyColor() {
        Color trans = getTransparencyColor();
        if (trans == null) {
            return null;
        }

        return getTransparentcyColorIsVisible() ? null : trans;
    }

    @Override
    public int getWidth() {
        return bounds == null ? -1 : bounds[2];
    }

    public boolean hasAlpha() {
        return hasAlpha;
    }

    /**
     * Triggers the header read on first use; content counts as present unless the read failed and
     * no in-memory bitmap exists.
     */
    @Override
    public boolean hasContent() {
        if (!hasInit) {
            initImageInfo();
        }

        return srcImage != null || !readFail;
    }

    /**
     * Computed once and cached so the ImageLib keys for this picture stay stable.
     */
    @Override
    public int hashCode() {
        if( hashcode==-1 )
        {
            hashcode = super.hashCode();
        }
        return hashcode;
    }

    /**
     * Reads the image header and metadata once. It resets the colour override and failure flag,
     * binds the shared attribute library and resolves the path. An empty or null path marks a read
     * failure and leaves hasInit false, so the next call tries again.
     */
    public void initImageInfo() {
        colorMode = -1;
        readFail = false;
        // getBinder falls back to the current workbook, so a picture with no sheet or shape still
        // gets a library when a workbook is open.
        if (shareAttLib == null) {
            shareAttLib = getBinder().getSharedAttrLib();
        }

        getImagePath();
        if (imagePath != null && !"".equals(imagePath)) {
            boolean flag = true;
            BitmapFactory.Options option = new BitmapFactory.Options();
            // Bounds-only decoding reads just the header; undecodable files report non-positive
            // sizes, which triggers the metadata fallback below.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, option);
            int w = option.outWidth;
            int h = option.outHeight;
            if ((w > 0) && (h > 0)) {
                flag = false;
                basicWidth = w;
                basicHeight = h;
                // JPEG input gets tranOff 16 for the crop and colour render.
                if(option.outMimeType!=null &&option.outMimeType.indexOf("jpeg")>=0){
                    tranOff = 16;
                }
                // GIFs are playable only when the GIF cache yields a player that has frames.
                if(option.outMimeType!=null &&option.outMimeType.indexOf("gif")>=0){
                    GifPlayer gifPlayer = GifCacheLib.getInstance().getImage(imagePath);
                    if (gifPlayer != null && gifPlayer.hasFrame()) {
                        canPlay = true;
                    }
                }
            }

            // The platform decoder could not read the size, so the picture service's metadata
            // decides type, vector flag, size and DPI.
            if (flag) {
                IMetedata data = null;
                PictureService s = PictureUtil.getPictureService();
                if (s != null) {
                    data = s.getMetedata(imagePath);
                }
                if (data != null) {
                    pictureType = data.getPictureType();
                    isVectorgraph = data.isVectorGraph();
                    // Vector pictures never animate and take size from metadata only when no size
                    // is known yet.
                    if (isVectorgraph) {
                        canPlay = false;
                        if (!(basicWidth > 0 && basicHeight > 0)) {
                            basicWidth = data.getWidth();
                            basicHeight = data.getHeight();

                            // DPI is kept only when positive and above the screen DPI, or for type
                            // 11 when either value is below 81; otherwise getBasicWidth/Height
                            // fall back to 96.
                            if (data.getPhysicalWidthDpi() > 0f && data.getPhysicalHeightDpi() > 0f) {
                                if (data.getPhysicalWidthDpi() > Units.screenDpi || data.getPhysicalHeightDpi() > Units.screenDpi ||
                                        (data.getPictureType() == 11 && (data.getPhysicalWidthDpi() < 81 || data.getPhysicalHeightDpi() < 81))) { // 与屏幕dpi进行比较
                                    physicalWidthDpi = data.getPhysicalWidthDpi();
                                    physicalHeightDpi = data.getPhysicalHeightDpi();
                                }
                            }
                        }

                    } else {
                        // For raster metadata without animation support an embedded GIF is looked
                        // for; containGIF then switches imagePath to the extracted file.
                        canPlay = data.isSupportAnimation();// 是否可以播放
                        if (!canPlay) {
                            boolean isGif = containGIF();
                            if (isGif) {
                                // Metadata is read again from the extracted GIF so canPlay
                                // reflects the animation.
                                data = PictureUtil.getPictureService().getMetedata(imagePath);
                                canPlay = data.isSupportAnimation();
                            }
                        }

                        basicWidth = data.getWidth();
                        basicHeight = data.getHeight();
                        physicalWidthDpi = data.getPhysicalWidthDpi();
                        physicalHeightDpi = data.getPhysicalHeightDpi();
                    }
                } else if (srcImage == null || srcImage.getWidth() <= 0 || srcImage.getHeight() <= 0) {
                    // Without metadata the read counts as failed unless a usable in-memory bitmap
                    // was supplied through setSrcImage.
                    readFail = true;
                }

            }

            // hasInit is set before initEnviroment, and isChanged afterwards, so the first paint
            // always builds a fresh render.
            hasInit = true;
            initEnviroment();
            isChanged = true;
            return;
        }

        // The path was empty: the ImageLib is still bound so cache calls work, but the picture
        // counts as unreadable.
        if (imageLib == null) {
            if (solidObject != null) {
                imageLib = solidObject.getCellObjectSheet().getParent().getImageLib();
            } else {
                DoorsWorkbook binder = DoorsRegistry.getCurrent();
                if( binder != null )
                    imageLib = binder.getImageLib();
            }
        }
        readFail = true;
    }

    @Override
    public boolean isBoth() {
        return false;
    }

    @Override
    public boolean isDisplay() {
        return false;
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public boolean isFitToCell() {
        return false;
    }

    /**
     * Paints the picture into the clip rectangle at the given scales, rotation, flip and colour
     * mode. The normal path clips to the shape outline, builds or reuses a render through getImage
     * and draws it at bounds. The excludeAlpha path computes its own rectangle and may draw the
     * decoded source directly. Graphics state is restored on every exit.
     */
    @Override
    public synchronized void paint(Graphics context, float clipX,
                                   float clipY, float clipWidth, float clipHeight, float angle, int fLip,
                                   float hScale, float vScale, boolean isPrint, int a,
                                   boolean excludeAlpha) {
        // Rendering with deferred loading is disabled while saving as PDF and for graphics
        // contexts whose device id is 2; the flag is passed on as dimensionFlag.
        boolean render=!MainApp.getInstance().isSaveAsPDFProcessing()&&! (context instanceof emo.commonkit.font.GraphicsContext && ((emo.commonkit.font.GraphicsContext) context).getDeviceID() == 2);
        // During thumbnail generation only the excludeAlpha path draws.
        if (!excludeAlpha&&PGRenderUtils.isGeneratingThumbnail()) {
            return ;
        }
        if (clipWidth == 0f || clipHeight == 0f) {
            return ;
        }
        // Print threads use the print variants of cache slots and sizes.
        boolean inPrintThread = PgModelUtil.isPrintThread(Thread.currentThread());
        // Without a held source, apps other than type 1 redo the header read, so a changed file or
        // path is picked up before hasContent.
        if (srcImage == null) {
            if(hasInit && MainApp.getInstance().getAppType()!=1) {//excel图片没有srcimage需要走imagelib缓存
                hasInit = false;
            }
        }

        // Nothing is drawn when there is no content; both inner branches return the same way.
        if (!hasContent()) {
            ShapeObject solidObject = getSolidObject();
            if (solidObject != null && solidObject.getApplicationType() == 2 && PGRenderUtils.isValidPGType(solidObject.getPlaceHolderType())) {
                return ;
            } else {
                return ;
            }
        }
        // The a argument carries the colour mode override; setColorMode folds it and marks the
        // picture changed when it differs.
        this.setColorMode(a);

        Graphics2D graphics = (Graphics2D) context;
        // The saved state is restored before every return below.
        Object hint = GraphicsUtil.save(graphics);
        BaseShape shape = null;
        if (solidObject != null) {
            shape = solidObject.getShapeByPointer();
        }
        Point2D pt = new Point2D.Double();

        // OLE objects in app type 1 are not clipped to their shape outline.
        int mode = MainApp.getInstance().getAppType() == 1 && this instanceof OleObject ? 1 : 0;
        // Clips to the shape outline moved by the offset between the clip origin and the shape
        // origin, scaled, then rotated by the paint angle.
        if (solidObject != null && shape != null && this.hasContent() && (mode == 0)) {
            double transx = clipX - solidObject.getX();
            double transy = clipY - solidObject.getY();

            // Grouped shapes take their origin from the outline bounds; for type 74 with no
            // rotation those bounds are first re-centred on the shape's final centre point.
            if (solidObject.getParentObject() instanceof Group) {
                Rectangle2D bounds2d = shape.getShape().getBounds2D();
                Point2D orignalCenter = solidObject.getFinalCenterPoint(1, 1, null);
                if(shape.getType() == 74){
                    bounds2d = shape.getRectBounds();
                    if(angle == 0){
                        bounds2d.setFrame(bounds2d.getX() + orignalCenter.getX() - bounds2d.getCenterX(),bounds2d.getY() + orignalCenter.getY() - bounds2d.getCenterY(),bounds2d.getWidth(),bounds2d.getHeight());
                    }
                }
                transx = clipX - bounds2d.getX();
                transy = clipY - bounds2d.getY();
            }
            pt.setLocation(transx * hScale, transy * vScale);
            Point2D.Double rotatePoint = null;
            // Types 95 and 710 rotate the clip about the shape's own scaled centre; other types
            // pass null to rotateShape.
            if (shape.getType() == 95 || shape.getType() == 710) {
                rotatePoint = new Point2D.Double(shape.getCenterX() * hScale + pt.getX(), shape.getCenterY() * vScale + pt.getY());
            }
            graphics.clip(ShapeHandleUtil.rotateShape(ShapeHelper.transformShape(shape.getShape(), hScale, vScale, pt), angle, rotatePoint));
        }

        AffineTransform atr = graphics.getTransform();
        RenderingHints oldHint = graphics.getRenderingHints();

        // Normal path: bounds come from the clip at the current scale.
        if (!excludeAlpha) {
            setWHScale(hScale, vScale);
            setViewDimension(clipX, clipY, clipWidth, clipHeight,inPrintThread);
            // 4096 converted to device pixels; bounds larger than that squared are not drawn
            // unless the graphics utility allows large images.
            int allowsize = Units.toDevicePixels( MainTool.getContext(),4096f);

            if (bounds[2] <= 0 || bounds[3] <= 0) {
                GraphicsUtil.restore(graphics, hint);
                return ;
            }

            if( !GraphicsUtil.isLargeImageAllowed() && bounds[2] * bounds[3] > allowsize*allowsize ){ //超过页面时不渲染
                GraphicsUtil.restore(graphics, hint);
                return ;
            }
            int x = bounds[0];
            int y = bounds[1];
            int width = bounds[2];
            int height = bounds[3];

            // Rotation is about the centre of bounds, using integer halves.
            if (angle != 0) {
                graphics.setRenderingHint(RenderingHints.ROTATE_KEY,
                        RenderingHints.ROTATE_VALUE);
                graphics.rotate(Math.PI * angle / 180, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
            }

            // 处理翻转效果
            int hFlip = (fLip == 0 || fLip == 2 ? -1 : 1);
            // Flip codes: 0 flips horizontally, 1 vertically, 2 both; any other value draws
            // unflipped. Each flip is a scale of -1 about the bounds centre.
            int vFlip = (fLip == 1 || fLip == 2 ? -1 : 1);
            if (hFlip != 1 || vFlip != 1) {
                int offx = bounds[0] + bounds[2] / 2;
                int offy = bounds[1] + bounds[3] / 2;
                graphics.translate(offx, offy);						// 移动
                graphics.scale(hFlip, vFlip);						// 翻转
                graphics.translate(-offx, -offy);
            }
            // Animated pictures bypass bounds and getImage; the GIF player paints straight into
            // the scaled clip, and the transform is restored before returning.
            if (canPlay) {
                graphics.setRenderingHint(RenderingHints.ANIMATE_KEY,
                        RenderingHints.ANIMATE_VALUE);
                GifPlayer gifPlayer = GifCacheLib.getInstance().getImage(imagePath);
                if (gifPlayer != null && gifPlayer.hasFrame()) {
                    if (MainApp.getInstance().getPalySymbol()) {
                        gifPlayer.paintIcon(null, context, (int) (clipX * hScale), (int) (clipY * vScale), (int) (clipWidth * hScale), (int) (clipHeight * vScale));
                    } else {
                        gifPlayer.paintIcon0(context, (int) (clipX * hScale), (int) (clipY * vScale), (int) (clipWidth * hScale), (int) (clipHeight * vScale));
                    }
                }
                graphics.setTransform(atr);
                GraphicsUtil.restore(graphics, hint);
                return ;
            }

            // getImage may return null but place the old cached image in this slot, which is then
            // drawn so the picture does not blank out.
            BufferedImage[] other = {null};
            BufferedImage image = getImage(inPrintThread, render, other);

            if(image == null){
                image = other[0];
            }

            // Without any image the shape is flagged as a paint error; a successful draw clears
            // the flag.
            if (image == null) {
                if (this.solidObject != null) {
                    this.solidObject.setIsPaintError(true);
                }
                GraphicsUtil.restore(graphics, hint);
                return ;
            }
            if (this.solidObject != null) {
                this.solidObject.setIsPaintError(false);
            }
            // Colour mode values of 100 and above draw an inverted copy.
            drawImage(graphics, a >= 100 ? PGRenderUtils
                    .invertImage(image) : image, x, y, width, height);
        } else {
            // excludeAlpha path: non-positive scales fall back to 1, and the rectangle is the
            // scaled clip rounded to whole pixels.
            if ((hScale <= 0) || (vScale <= 0)) {
                hScale = vScale = 1;
            }
            int x = (int) (clipX * hScale + 0.5f);
            int y = (int) (clipY * vScale + 0.5f);
            int width = (int) (hScale * clipWidth + 0.5f);
            int height = (int) (0.5f + vScale * clipHeight);
            // A side that rounds to 0 becomes 1 when its offset is non-zero. Example: clipWidth
            // 0.2 at scale 1 rounds to 0 and becomes 1 if x is not 0.
            if (width == 0 && x != 0) {
                width = 1;
            }
            if (height == 0 && y != 0) {
                height = 1;
            }
            if (width == 0 || height == 0) {
                GraphicsUtil.restore(graphics, hint);
                return ;
            }

            if (angle != 0) {
                graphics.setRenderingHint(RenderingHints.ROTATE_KEY,
                        RenderingHints.ROTATE_VALUE);
                graphics.rotate(Math.PI * angle / 180,
                        clipX * hScale + hScale * clipWidth / 2, clipY * vScale + vScale * clipHeight / 2);
            }

            // Same flip codes as in the normal path, applied about this rectangle's centre.
            int hflip = 1;
            int vflip = 1;
            if (fLip == 0 || fLip == 2) {
                hflip = -1;
            }
            if (fLip == 1 || fLip == 2) {
                vflip = -1;
            }

            if (hflip != 1 || vflip != 1) {
                int offx = width / 2 + x;
                int offy = height / 2 + y;
                graphics.translate(offx, offy);
                graphics.scale(hflip, vflip);
                graphics.translate(-offx, -offy);
            }

            // The simple case needs default colour and crop, and a renderer that is not ready;
            // raster pictures then draw the decoded source directly, with no crop or filter pass.
            boolean simple = isDefaultColor && isDefaultCrop && !PGRenderUtils.isReady();
            BufferedImage image = null;
            // Only a decoded raster source is kept after drawing; every other image drawn here is
            // flushed.
            boolean reused = simple && !isVectorgraph;
            if (simple) {
                if( !isVectorgraph) {
                    image = getSrcImage(inPrintThread,
                            render);
                }else{
                    // Vector pictures reuse a held raster, or render one at twice the view scale
                    // when the uncropped area is below 120000 pixels and at scale 1 otherwise.
                    image = srcImage;
                    if (image == null) {
                        countSrcSize();
                        if (srcWidth * srcHeight < 120000) {
                            setWHScale(2, 2);
                        } else {
                            setWHScale(1, 1);
                        }
                        setViewDimension(clipX, clipY, clipWidth, clipHeight,inPrintThread);
                        image = getImage(inPrintThread,
                                render);
                    }
                }
            } else {
                // Non-simple pictures render at scale 1 so the render matches the clip size.
                setWHScale(1, 1);
                setViewDimension(clipX, clipY, clipWidth, clipHeight,inPrintThread);
                image = getImage(inPrintThread,
                        render);
            }
            if(image!=null) {
                int type = image.getImageType();
                // Images not of type 5 or 6 are copied into a new image of type 6 when the colour
                // model has alpha, else type 5; the copy is not reused, so it is flushed after
                // drawing.
                if (type != 5 && type != 6) {
                    int w = image.getWidth();
                    int h = image.getHeight();

                    BufferedImage tmp = new BufferedImage(w, h,
                            image.getColorModel().hasAlpha() ? 6 : 5);

                    tmp.getGraphics().drawImage(image, 0, 0, null);
                    image = tmp;
                    reused = false;
                }
            }
            drawImage(graphics, image, x, y, width, height);
            // In this branch the drawn image is flushed right after drawing, unless it is the
            // decoded source of the simple raster path.
            if (image != null && !reused) {
                image.flush();
            }
        }

        // Hints and transform are restored explicitly in addition to the saved graphics state.
        if (oldHint != null) {
            graphics.setRenderingHints(oldHint);
        }

        if (atr != null) {
            graphics.setTransform(atr);
        }
        GraphicsUtil.restore(graphics, hint);
    }

    /**
     * Draws nothing.
     */
    public void paintErrorPicture(Graphics context, float clipX,
                                  float clipY, float clipWidth, float clipHeight, float angle, int fLip,
                                  float hScale, float vScale, boolean isPrint, int a,
                                  boolean excludeAlpha, boolean onlyPaintErrorImage) {

    }

    /**
     * Moving to another sheet rebinds to its workbook's shared attribute library and marks the
     * picture changed.
     */
    @Override
    public void prepareMove(DoorsSheet sourceSheet, int sourceRow, DoorsSheet destSheet,
                            int destRow, int flag, int col) {
        super.prepareMove(sourceSheet, sourceRow, destSheet, destRow, flag, col);

        setISheet(destSheet);
    }

    /**
     * Frees held bitmaps when the ImageLib agrees to release them: type 1 releases source and
     * view, type 2 only the source with false passed to the library, type 3 only the view. The
     * source is released only when its file still exists, so it can be decoded again; other types
     * just mark the picture changed.
     */
    public void releaseImage(int type) {
        if (imageLib == null || !hasInit || readFail) {
            return;
        }
        if (type == 1) {
            if (srcImage != null && imagePath!=null && new File(imagePath).exists() && imageLib.releaseImage(imagePath, srcImage, true)) {
                srcImage.flush();
                srcImage = null;
            }
            if (this.viewImage != null
                    && imageLib.releaseImage(imagePath, viewImage, true)) {
                viewImage.flush();
                viewImage = null;
            }
        } else if (type == 2) {
            if (srcImage != null && imagePath!=null && new File(imagePath).exists() && imageLib.releaseImage(imagePath, srcImage, false)) {
                srcImage.flush();
                srcImage = null;
            }
        } else if (type == 3) {
            if (this.viewImage != null
                    && imageLib.releaseImage(imagePath, viewImage, true)) {
                viewImage.flush();
                viewImage = null;
            }
        }
        isChanged = true;
    }

    /**
     * Restores crop, mode, luminance, contrast, transparency and the enhancement values to neutral
     * through their setters, each of which skips values already at neutral. The recolour schema
     * index is left as is.
     */
    public void reset() {
        if( solidObject != null
                && !solidObject.isCanFormat() ) return;
        setCropTop(0f);
        setCropBottom(0f);
        setCropLeft(0f);
        setCropRight(0f);

        // Mode is reset before luminance and contrast; setMode(0) itself does not touch recolour.
        setMode(0);
        setLum(1f);
        setContrast(0f);
        setTransparencyColor(null);

        setSmoothSharp(0f);
        setSaturation(1f);
        setTemperature(6500);
        setRecolorMode(-1);
        setRecolorRGB(-1);
    }


    @Override
    public void resetSize(float width, float height) {

    }

    @Override
    public void resetSize(float x, float y, float orignalwidth, float orignalheight, double angle) {
    }


    /**
     * Saves the shape's own properties into the picture: the shape's attribute sub-record indices,
     * rotation, lock, half-drag, print mode and flips go into a new shared record, whose committed
     * index is stored under key 11 of this picture's record. setSolidObjectProperty reads them
     * back and removes them.
     */
    public void saveSolidObjectProperty( ShapeObject obj ) {
        if (obj == null) {
            return;
        }

        SharedAttrLib attLib = obj.getShareAttLib();
        if (attLib == null) {
            return;
        }

        int newIndex = attLib.createIndex(11);

        attLib.putInt(newIndex, 19, obj.getFillAttLib());

        attLib.putInt(newIndex, 23, obj.getLineAttLib());

        attLib.putInt(newIndex, 20, obj.getThreeDAttLib());

        attLib.putInt(newIndex, 21, obj.getShadowAttLib());

        attLib.putInt(newIndex, 60, obj.getLineOtherLib());


        // Multiplying and dividing by 100 leaves the value; the cast then drops the fraction, so
        // 45.7 degrees is stored as 45.
        attLib.putInt(
                newIndex,
                -457,
                (int) (obj.getRotateAngle() * 100f / 100f));

        attLib.putInt(
                newIndex,
                -417,
                obj.getLockRatio());

        attLib.putInt(
                newIndex,
                -418,
                obj.getHalfDrag());

        attLib.putInt(
                newIndex,
                -419,
                obj.getPrintMode());

        attLib.putInt(
                newIndex,
                -415,
                obj.isHorizontalFlip() ? 1 : 0);

        // Vertical flip is stored as 2; restoring treats any non-zero value as flipped.
        attLib.putInt(
                newIndex,
                -416,
                obj.isVerticalFlip() ? 2 : 0);

        int temp = attLib.commit(newIndex, obj.getAttrType(),
                obj.getSharedAttrIndex());
        // The picture's own record is updated to point at the committed sub-record, and the
        // returned index becomes this picture's shared index.
        this.setSharedAttrIndex(shareAttLib
                .setInt(this.getAttrType(), this.getSharedAttrIndex(),
                        11, temp));

        int cellPosition = obj.getCellPosition();
        // Cell position goes into others rather than the shared record; setSolidObjectProperty
        // removes it after applying it.
        others = AttrUtil.setInt(others, 16194, cellPosition, true);
    }


    /**
     * Rounds half up for positive values: 120.5 becomes 121.
     */
    public void setBasicHeight(double height) {
        this.basicHeight = (int) (height + 0.5d);
    }

    public void setBasicWidth(double width) {
        this.basicWidth = (int) (width + 0.5d);
    }

    /**
     * Same setter pattern as most adjustment setters: skipped when the shape forbids formatting,
     * and on a real change the picture is marked changed and the value written into the shared
     * library, which returns the index of the record that now holds it.
     */
    public void setBlackWhiteRatio(float value) {
        if (solidObject != null && !solidObject.isCanFormat() ) return;
        if (value != getBlackWhiteRatio()) {
            setChanged(true);
            int index = shareAttLib
                    .setFloat(
                            268435475,
                            getSharedAttrIndex(),
                            -606,
                            value);
            assign(index);
        }
    }

    @Override
    public void setBoth(boolean r) {

    }

    @Override
    public void setBothScale(float s) {
    }

    /**
     * Used only when rasterising vector pictures in getImage.
     */
    public void setChangeColor(Color[] colors) {
        changeColor = colors;
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    /**
     * Folds the paint colour mode: values 4–6 drop by 4, values from 7 drop by 7, then 2 becomes
     * 1. Only a result of 1 becomes an override; everything else clears it to -1. Examples: 5
     * gives 1, 9 gives 2 then 1, 10 gives 3 then -1, 0 gives -1.
     */
    public void setColorMode(int colorMode) {
        if (colorMode >= 4 && colorMode < 7) {
            colorMode -= 4;
        } else if (colorMode >= 7) {
            colorMode -= 7;
        }
        if (colorMode == 2) {
            colorMode = 1;
        }
        // After the fold the value here can only be 1, so setting the override always clears
        // isDefaultColor.
        if (colorMode == 1 || colorMode == 2) {
            setChanged(isChanged | this.colorMode != colorMode);
            this.colorMode = colorMode;
            if (isDefaultColor) {
                isDefaultColor = colorMode == 0;
            }
        } else {
            setChanged(isChanged | this.colorMode != -1);
            this.colorMode = -1;
        }
    }

    /**
     * Contrast also feeds the default flags, so they are recomputed after the write.
     */
    public void setContrast(float value) {
        if( solidObject != null
                && !solidObject.isCanFormat() ) return;
        if (value != getContrast()) {
            setChanged(true);
            int index = shareAttLib
                    .setFloat(
                            268435475,
                            getSharedAttrIndex(),
                            -436,
                            value);
            assign(index);
            setIsDefault();
        }
    }

    /**
     * Inverse of getContrastInt: 75 becomes 0.5.
     */
    public void setContrastInt(int value) {
        if( solidObject != null
                && !solidObject.isCanFormat()) return;

        setContrast(value / 50f - 1);

    }

    /**
     * Writes the raw percentage into others and drops the cached crop rectangle. The shape must be
     * set, since its shadow image is flagged for rebuild, and the tinted copy is rebuilt too.
     * setIsDefault(true) makes the next getImage do a fresh cache lookup.
     */
    public void setCropBottom(float value) {
        if( solidObject != null
                && !solidObject.isCanFormat() ) return;
        if (getCropBottom() != value) {
            setChanged(true);
            cropRect = null;

            others = AttrUtil.setFloat(others, 16184, value, false);
            solidObject.setShadowImageFlag(true);
            colorImageFlag = true;
            setIsDefault(true);
        }
    }

    /**
     * Left counterpart of setCropBottom, with the same shape requirement.
     */
    public void setCropLeft(float value) {
        if( solidObject != null
                && !solidObject.isCanFormat() ) return;
        if (getCropLeft() != value) {
            setChanged(true);
            cropRect = null;
            others = AttrUtil.setFloat(others, 16185, value, false);
            solidObject.setShadowImageFlag(true);
            colorImageFlag = true;
            setIsDefault(true);
        }
    }

    /**
     * Right counterpart of setCropBottom, with the same shape requirement.
     */
    public void setCropRight(float value) {
        if( solidObject != null
                && !solidObject.isCanFormat() ) return;
        if (getCropRight() != value) {
            setChanged(true);
            cropRect = null;
            others = AttrUtil.setFloat(others, 16186, value, false);
            solidObject.setShadowImageFlag(true);
            colorImageFlag = true;
            setIsDefault(true);
        }
    }

    /**
     * Top counterpart of setCropBottom, with the same shape requirement.
     */
    public void setCropTop(float value) {
        if( solidObject != null
                && !solidObject.isCanFormat() ) return;
        if (getCropTop() != value) {
            setChanged(true);
            cropRect = null;
            others = AttrUtil.setFloat(others, 16183, value, false);
            solidObject.setShadowImageFlag(true);
            colorImageFlag = true;
            setIsDefault(true);
        }
    }

    @Override
    public void setDisplay(boolean d) {

    }

    public void setDisplayError(boolean b) {
        this.isDisplayError = b;
    }

    @Override
    public void setFitToCell(boolean v) {

    }

    @Override
    public void setHoriScale(float s) {

    }

    @Override
    public void setHorizontalAlign(int a) {

    }

    /**
     * Acts only on a real sheet change: a non-null sheet brings its workbook's shared attribute
     * library, then the picture is marked changed and its defaults recomputed. A null sheet keeps
     * the old library.
     */
    public void setISheet(DoorsSheet isheet) {
        if (this.isheet != isheet) {
            this.isheet = isheet;
            if(isheet != null)
                shareAttLib = isheet.getParent().getSharedAttrLib();
            setChanged(true);
            setIsDefault();
        }
    }

    /**
     * The tint is rebuilt only when a non-null colour differs by reference from the current one;
     * clearing the colour just stops tinting.
     */
    public void setImageColor(Color color) {
        colorImageFlag = color != null && imageColor != color;
        imageColor = color;
    }

    // 提供对外设置接口
    public void setImagePath(String imagePath) {
        // Reference comparison: an equal string from another source still counts as a change. Held
        // bitmaps are removed from the ImageLib under the old path before the path changes,
        // because the path is part of their key.
        if (this.imagePath == imagePath) {
            return;
        }
        if (hasInit && imageLib != null) {
            if (srcImage != null) {
                imageLib.removeImage(this.imagePath, srcImage, hashCode());
                srcImage.flush();
                srcImage = null;
            }
            if (viewImage != null) {
                imageLib.removeImage(this.imagePath, viewImage, hashCode());
                viewImage.flush();
                viewImage = null;
            }
        }

        // The new path replaces both persistent paths, and sizes, DPI and init state are reset, so
        // the next access reads the new file's header.
        this.imagePath = imagePath;
        this.idPath = null;
        sourcePath = null;
        basicWidth = basicHeight = -1;
        physicalWidthDpi = physicalHeightDpi = -1;
        this.hasInit = false;
        this.readFail = false;
        isChanged = true;
        if (colorImage != null) {
            colorImage.flush();
            colorImage = null;
        }
    }

    @Override
    public void setLeftMargin(int l) {

    }

    /**
     * Luminance also feeds the default flags, so they are recomputed after the write.
     */
    public void setLum(float lum) {
        if( solidObject != null
                && !solidObject.isCanFormat() ) return;
        if (lum != getLum()) {
            setChanged(true);
            int index = shareAttLib
                    .setFloat(
                            268435475,
                            getSharedAttrIndex(),
                            -437,
                            lum);
            assign(index);
            setIsDefault();
        }
    }

    /**
     * Inverse of getLumInt: 75 becomes 1.5.
     */
    public void setLumInt(int value) {
        if( solidObject != null
                && !solidObject.isCanFormat()) return;

        setLum(value / 50f);

    }

    /**
     * Stored colour mode. Modes 1 to 3 clear recolour mode and RGB first, and mode 2 also resets
     * temperature to 6500. setRecolorMode(-1) does not call setMode back, so the two setters do
     * not loop.
     */
    public void setMode(int mode) {
        if( solidObject != null && !solidObject.isCanFormat() ) return;
        if (getMode() == mode) {
            return;
        }

        if (mode == 1
                || mode == 2
                || mode == 3) {

            setRecolorMode(-1);
            setRecolorRGB(-1);

            if (mode == 2) {
                setTemperature(6500);
            }
        }

        setChanged(true);
        int index = shareAttLib
                .setInt(
                        268435475,
                        getSharedAttrIndex(),
                        -438, mode);
        assign(index);
        setIsDefault();
    }

    /**
     * Updates the alias cell in place when the pointer is a non-negative set value; otherwise
     * stores the alias as a new cell object and records the returned row in others.
     */
    public void setPictureAlias(DoorsSheet isheet, String alias) {
        int ptrRow = AttrUtil.getInt(others, 32714);
        if (ptrRow >= 0 && AttrUtil.isSet(ptrRow)) {
            isheet.modifyCellObject(24, ptrRow, alias);
        } else {
            int distNo = isheet.setCellObject(24,
                    alias);
            others = AttrUtil.setInt(others, 32714, distNo, false);
        }
    }

    /**
     * A non-negative recolour mode resets the stored colour mode to 0, since recolour and modes
     * 1–3 are not used together.
     */
    public void setRecolorMode(int rcMode) {
        if( solidObject != null
                && !solidObject.isCanFormat() ) return;
        if (rcMode != getRecolorMode()) {
            setChanged(true);
            //颜色方案，去色，单一上色三种方式，同时只能选择其中的一种
            int index = shareAttLib
                    .setInt(
                            268435475,
                            getSharedAttrIndex(),
                            -607,
                            rcMode);
            assign(index);
            if (rcMode >= 0) {
                setMode(0);
            }
        }
    }

    /**
     * Changing the RGB marks the picture changed but does not recompute the default flags, since
     * they do not depend on recolour.
     */
    public void setRecolorRGB(int rgb) {
        if( solidObject != null
                && !solidObject.isCanFormat() ) return;
        if (rgb != getRecolorRGB()) {
            setChanged(true);
            int index = shareAttLib
                    .setInt(
                            268435475,
                            getSharedAttrIndex(),
                            -608,
                            rgb);
            assign(index);
        }
    }

    /**
     * Index into the parent's colour scheme; a negative value makes getEffectImage use the RGB
     * value.
     */
    public void setRecolorSchema(int schema) {
        if( solidObject != null
                && !solidObject.isCanFormat() ) return;
        if (schema != getRecolorSchema()) {
            setChanged(true);
            int index = shareAttLib
                    .setInt(
                            268435475,
                            getSharedAttrIndex(),
                            -609,
                            schema);
            assign(index);
        }
    }

    @Override
    public void setRotation(int a) {

    }

    /**
     * Saturation setter; 1.0 is neutral.
     */
    public void setSaturation(float value) {
        if( solidObject != null
                && !solidObject.isCanFormat() ) return;
        if (value != getSaturation()) {
            setChanged(true);
            int index = shareAttLib
                    .setFloat(
                            268435475,
                            getSharedAttrIndex(),
                            -600,
                            value);
            assign(index);
        }
    }

    /**
     * Needs a non-null isheet, whose id is passed as both sheet arguments; a real change marks the
     * picture changed and recomputes the default flags.
     */
    public void setSharedAttrIndex(int index) {
        if (getSharedAttrIndex() != index) {
            setSharedAttrIndex(shareAttLib, index, isheet.getID(),
                    isheet.getID());
            isChanged = true;
            setIsDefault();
        }
    }

    /**
     * Smooth/sharp setter; 0 is neutral.
     */
    public void setSmoothSharp(float value) {
        if( solidObject != null
                && !solidObject.isCanFormat() ) return;
        if (value != getSmoothSharp()) {
            setChanged(true);
            int index = shareAttLib
                    .setFloat(
                            268435475,
                            getSharedAttrIndex(),
                            -599,
                            value);
            assign(index);
        }
    }

    /**
     * The argument must be a SolidObject; any other type fails the cast.
     */
    @Override
    public void setSolidObject(Object object) {
        this.solidObject = (SolidObject) object;
    }

    /**
     * Restores shape properties stored by saveSolidObjectProperty. Each value is applied only if
     * set, the sub-record under key 11 is then removed and the resulting index becomes this
     * picture's shared index. The cell position is applied and removed from others even without a
     * shared library.
     */
    public void setSolidObjectProperty(ShapeObject obj) {
        if (obj == null) {
            return;
        }

        int temp;
        if (shareAttLib != null) {
            temp = shareAttLib.getSubAttr(this.getAttrType(),
                    this.getSharedAttrIndex(), 11,
                    19);
            if (AttrUtil.isSet(temp)) {
                obj.setFillAttLib(temp);
            }

            temp = shareAttLib.getSubAttr(this.getAttrType(),
                    this.getSharedAttrIndex(), 11,
                    23);
            if (AttrUtil.isSet(temp)) {
                obj.setLineAttLib(temp);
            }

            temp = shareAttLib.getSubAttr(this.getAttrType(),
                    this.getSharedAttrIndex(), 11,
                    20);
            if (AttrUtil.isSet(temp)) {
                obj.setThreeDAttLib(temp);
            }

            temp = shareAttLib.getSubAttr(this.getAttrType(),
                    this.getSharedAttrIndex(), 11,
                    21);
            if (AttrUtil.isSet(temp)) {
                obj.setShadowAttLib(temp);
            }

            temp = shareAttLib.getSubAttr(this.getAttrType(),
                    this.getSharedAttrIndex(), 11,
                    60);
            if (AttrUtil.isSet(temp)) {
                obj.setLineOtherLib(temp);
            }


            temp = shareAttLib.getSubAttr(this.getAttrType(),
                    this.getSharedAttrIndex(), 11,
                    -457);
            if (AttrUtil.isSet(temp)) {
                obj.setRotateAngle(temp);
            }

            temp = shareAttLib.getSubAttr(this.getAttrType(),
                    this.getSharedAttrIndex(), 11,
                    -417);
            if (AttrUtil.isSet(temp)) {
                obj.setLockRatio(temp);
            }

            temp = shareAttLib.getSubAttr(this.getAttrType(),
                    this.getSharedAttrIndex(), 11,
                    -418);
            if (AttrUtil.isSet(temp)) {
                obj.setHalfDrag(temp);
            }

            temp = shareAttLib.getSubAttr(this.getAttrType(),
                    this.getSharedAttrIndex(), 11,
                    -419);
            if (AttrUtil.isSet(temp)) {
                obj.setPrintMode(temp);
            }

            temp = shareAttLib.getSubAttr(this.getAttrType(),
                    this.getSharedAttrIndex(), 11,
                    -415);
            if (AttrUtil.isSet(temp)) {
                obj.setHorizontalFlip(temp != 0);
            }

            temp = shareAttLib.getSubAttr(this.getAttrType(),
                    this.getSharedAttrIndex(), 11,
                    -416);
            if (AttrUtil.isSet(temp)) {
                obj.setVerticalFlip(temp != 0);
            }

            setSharedAttrIndex(shareAttLib.removeAttr(this.getAttrType(),
                    this.getSharedAttrIndex(), 11));
        }

        // Integer.MAX_VALUE from AttrUtil.getInt means no cell position was stored.
        temp = AttrUtil.getInt(others, 16194);
        if (temp != Integer.MAX_VALUE) {
            obj.setCellPosition(temp);
            others = AttrUtil.remove(others, 16194);
        }
    }

    /**
     * Installs a bitmap as the decoded source. With cached true and an ImageLib, the previous
     * source is removed and the new one registered under its size and this object's hash; image
     * must then be non-null. Sizes come from the bitmap, and hasInit is set without reading the
     * file header.
     */
    public void setSrcImage(BufferedImage image, boolean cached) {

        if (cached && imageLib != null) {
            if (srcImage != null) {
                imageLib.removeImage(imagePath, srcImage, hashCode());
            }
            srcImage = image;
            imageLib.putImage(imagePath, image.getWidth(),
                    srcImage.getHeight(), srcImage, hashCode());
        } else {
            srcImage = image;
        }

        // A null bitmap marks the read as failed; the basic sizes keep their old values.
        if (srcImage == null) {
            readFail = true;
        } else {
            readFail = false;
            basicWidth = srcImage.getWidth();
            basicHeight = srcImage.getHeight();
        }
        // hasInit is set only after initEnviroment, which seeds bounds from the new basic size
        // when no shape is attached.
        initEnviroment();
        hasInit = true;
    }

    /**
     * Temperature setter; 6500 is neutral and skipped by getEffectImage.
     */
    public void setTemperature(int value) {
        if( solidObject != null
                && !solidObject.isCanFormat() ) return;

        if (value != getTemperature()) {
            setChanged(true);
            int index = shareAttLib
                    .setInt(
                            268435475,
                            getSharedAttrIndex(),
                            -605,
                            value);
            assign(index);
        }
    }

    @Override
    public void setTopMargin(int t) {

    }

    /**
     * Writes or removes the transparency colour in others; the shape must be set when a change
     * happens, because its shadow image is flagged for rebuild. Default flags are recomputed so
     * the crop and colour render runs.
     */
    public void setTransparencyColor(Color c)
    {
        if( solidObject != null && !solidObject.isCanFormat() ) return;
        // Compares by reference, so passing null when nothing is stored is treated as no change.
        if (getTransparencyColor() != c)
        {
            isChanged = true;
            if (c == null) {
                others = AttrUtil.remove(others,
                        16187);
            }
            else {
                others = AttrUtil.setInt(
                        others,
                        16187,
                        c.getRGB(), false);
            }
            solidObject.setShadowImageFlag(true);
            colorImageFlag = true;
            setIsDefault();
        }
    }

    /**
     * 是否在图案中显示图片透明色
     */
    public void setTransparentcyColorIsVisible(boolean isvisible) {
        // The visibility flag is always written, but change handling only happens when a
        // transparency colour exists and the flag really changes.
        if( solidObject != null && !solidObject.isCanFormat() ) return;
        if( getTransparencyColor() != null ){
            if (getTransparentcyColorIsVisible() != isvisible) {
                isChanged = true;
                solidObject.setShadowImageFlag(true);
                colorImageFlag = true;
                setIsDefault();
            }
        }
        others = AttrUtil.setInt(others,
                16551,
                isvisible ? 1 : 0,
                false);

    }

    @Override
    public void setVertScale(float s) {

    }

    @Override
    public void setVerticalAlign(int a) {

    }

    /**
     * Screen variant: reuse decisions are made against viewImage.
     */
    public void setViewDimension(float clipX, float clipY, float clipWidth, float clipHeight) {
        setViewDimension(clipX, clipY, clipWidth, clipHeight, false);
    }

    /**
     * Scales the clip to device pixels and rounds: clipX 10.3 at scale 2 gives 21. Then decides
     * whether the held render still fits: with isChanged already true it stays true; otherwise a
     * difference over 3 pixels invalidates unless the target is so much larger than the held image
     * that a rebuild is put off.
     */
    public void setViewDimension(float clipX, float clipY, float clipWidth,
                                 float clipHeight, boolean isPreview) {
        if (bounds == null) {
            // x, y, w, h
            bounds = new int[4];
        }

        // Scales must be set through setWHScale beforehand; non-positive values are reset to 1.
        if (wScale <= 0 || hScale <= 0) {
            wScale = hScale = 1;
        }

        bounds[0] = (int) (clipX * wScale + 0.5);
        bounds[1] = (int) (clipY * hScale + 0.5);
        bounds[2] = (int) (clipWidth * wScale + 0.5);
        bounds[3] = (int) (clipHeight * hScale + 0.5);

        if (isPreview) {
            if (previewImage != null) {
                if (!isChanged) {
                    if (Math.abs(previewImage.getWidth() - bounds[2]) > 3
                            || Math.abs(previewImage.getHeight() - bounds[3]) > 3) {
                        // Areas are compared by integer division. Example: preview 200 x 150 =
                        // 30000 against bounds 1000 x 800 = 800000 gives 26; neither area limit is
                        // exceeded and 26 is below 100, so the preview is rebuilt.
                        int imageArea = previewImage.getWidth() * previewImage.getHeight();
                        int boundsArea = bounds[2] * bounds[3];
                        int ratio = boundsArea / imageArea;
                        if (ratio >= 100
                                || (imageArea > 60000 || boundsArea > 2560000) && ratio >= 20) {
                            setChanged(false);
                        } else {
                            setChanged(true);
                        }
                    }
                } else {
                    setChanged(true);
                }
            }
        } else {
            if (viewImage != null) {
                // Screen renders are kept when the bounds are exactly twice the view size within
                // one pixel on both sides and four times the uncropped area exceeds 3145728.
                // Example: view 400 x 300, bounds 801 x 600, uncropped 1000 x 800 gives 3200000,
                // so the render stays.
                if (!isChanged) {
                    // 2倍缩放时不重新渲染
                    if ((bounds[2] == viewImage.getWidth() * 2 || bounds[2] - 1 == viewImage.getWidth() * 2 || bounds[2] + 1 == viewImage.getWidth() * 2)
                            && (bounds[3] == viewImage.getHeight() * 2 || bounds[3] - 1 == viewImage.getHeight() * 2 || bounds[3] + 1 == viewImage.getHeight() * 2)
                            && (srcWidth * srcHeight * 4 > 3145728)) {
                        setChanged(false);
                    } else if (Math.abs(viewImage.getWidth() - bounds[2]) > 3
                            || Math.abs(viewImage.getHeight() - bounds[3]) > 3) {
                        int imageArea = viewImage.getWidth() * viewImage.getHeight();
                        int boundsArea = bounds[2] * bounds[3];
                        // A very large enlargement keeps the old render: at least 20 times the
                        // image area when either area is large and at least twice the file area,
                        // or at least 100 times the image area, over 4 times the file area and
                        // above 700000 pixels.
                        if ((imageArea > 60000 || boundsArea > 2560000) && boundsArea / imageArea >= 20 && boundsArea / (basicWidth * basicHeight) >= 2
                                || (boundsArea / imageArea >= 100 && boundsArea / (basicWidth * basicHeight) > 4 && boundsArea > 700000)) {
                            setChanged(false);
                        } else {
                            setChanged(true);
                        }
                    }
                } else {
                    setChanged(true);
                }
            }
        }

        // A side that rounds to 0 becomes 1 when its offset is non-zero, matching the rule in
        // paint.
        if (bounds[2] == 0 && bounds[0] != 0) {
            bounds[2] = 1;
        }
        if (bounds[3] == 0 && bounds[1] != 0) {
            bounds[3] = 1;
        }
    }

    /**
     * Has to be called before setViewDimension, which reads these scales.
     */
    public void setWHScale(double w, double h) {
        wScale = w;
        hScale = h;
    }

    /**
     * Also evicts any GIF player for the path.
     */
    public void slim() {
        clearContent();
        if (GifCacheLib.getInstance().containImage(imagePath)) {
            GifCacheLib.getInstance().removeImage(imagePath);
        }
    }

    @Override
    public void stopEdit(ViewGroup container) {

    }

    // 图片压缩
    public void zipPicture(int picTypeBit, float imgWidth, float imgHeight,
                           ECompoundEdit compil)
    {
        // Compresses the picture file. Bit 1 of picTypeBit shrinks the file when its visible pixel
        // count exceeds the target area by more than 10%, and type 4 pictures are always
        // re-encoded; bit 2 bakes the crop into the pixels. The result is written as PNG and kept
        // only if not larger than the current file, with undo edits recorded for the path and
        // crops.
        if (!hasInit) {
            initImageInfo();
        }
        if(readFail )
            return;
        // Types 11 and 12 are never compressed.
        if (pictureType == 11
                || pictureType == 12) {
            return;
        }
        boolean needSizeZip = false;
        boolean needSameer = false;
        boolean needCutZip = false;

        int nSizeW = 0;
        int nSizeH = 0;

        if( (picTypeBit&0x0001) == 0x0001 ) {
            needSameer = pictureType == 4;
            getSolidObject();
            int w = basicWidth;
            int h = basicHeight;

            // For DPIs above 96 the screen-converted size is used, so high-DPI images are measured
            // in displayed pixels.
            if (physicalWidthDpi > 96 || physicalHeightDpi > 96) {
                w = getBasicWidth();
                h = getBasicHeight();
            }
            // Example: 2000 x 1000 with left and right crop 10 gives a visible width of 2000 * 80
            // / 100 = 1600; no vertical crop keeps 1000.
            nSizeW = (int) (w * (100 - this.getCropLeft() - this.getCropRight()) / 100f + 0.5f);
            nSizeH = (int) (h * (100 - this.getCropBottom() - this.getCropTop()) / 100f + 0.5f);

            // Continuing: target 800 x 500 gives 1600000 / 400000 = 4 > 1.1, so the full image is
            // sized to make the visible part match: 800 * 100 / 80 = 1000 wide and 500 high.
            if (nSizeW * nSizeH / (imgWidth * imgHeight) > 1.1) {
                nSizeW = (int) (imgWidth * 100 / (100 - this.getCropLeft() - this.getCropRight()) + 0.5f);
                nSizeH = (int) (imgHeight * 100 / (100 - this.getCropTop() - this.getCropBottom()) + 0.5f);
                needSizeZip = true;
            }
        }

        if( (picTypeBit&0x0002) == 0x0002 ) {
            // The product of the remaining percentages is below 10000 only when some crop is set.
            needCutZip = (100 - this.getCropLeft() - this.getCropRight())*(100 - this.getCropTop() - this.getCropBottom()) < 10000;
        }
        if(!needCutZip && !needSizeZip && !needSameer)
            return;
        // The source is decoded at screen size before cropping and scaling.
        BufferedImage image=getSrcImage();
        if(needCutZip) {
            image=ImageKit.getCropRenderImage(image, null, getCropLeft(true), getCropRight(true), getCropTop(true), getCropBottom(true), 0, 0.0, 1.0, null, 0);
        }
        if(needSizeZip)
        {
            image = ImageRenderer.getZoomImage(image, nSizeW, nSizeH);
        }

        String path=CommonFiles.createTempPath(".png");
        if(ImageToFile.imageToFile(image,path))
        {
            // A result larger than the current file is dropped and the picture keeps its old path.
            if(new File(imagePath).length() < new File(path).length()) {
                return;
            }
            // The path edit is recorded before the crop edits, and each crop edit holds the old
            // value and 0.
            compil.addEdit(new ImageEdit(solidObject, -300, this.getImagePath(), path));
            setImagePath(path);
            if(needCutZip) {
                compil.addEdit(new ImageEdit(solidObject, 16185, this.getCropLeft(), 0f));
                compil.addEdit(new ImageEdit(solidObject, 16186, this.getCropRight(), 0f));
                compil.addEdit(new ImageEdit(solidObject, 16183, this.getCropTop(), 0f));
                compil.addEdit(new ImageEdit(solidObject, 16184, this.getCropBottom(), 0f));

                // Crops go to 0 because the new file already contains only the visible part.
                this.setCropBottom(0);
                this.setCropLeft(0);
                this.setCropRight(0);
                this.setCropTop(0);

                // Forces a new header read of the new file and drops every cached render.
                hasInit=false;
                this.clearContent();

            }
        }
    }

    // 抛出未声明的受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to a type parameter is erased, so any throwable, checked ones included, is
        // thrown without being declared; the return type lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }

    /**
     * Background thread with its own Looper that serves deferred decode requests. getHandler waits
     * until run has created the handler. A THUMB_LOAD message decodes through ImageKit, clears the
     * requesting picture's readFail and loading flags and queues THUMB_LOAD_COMPLETE, which
     * invalidates the main view when the last outstanding load ends. It also keeps an image list
     * with a parallel key list, guarded by its own reentrant lock.
     */
    private static class PictureLoader extends Thread

    {
        /**
         * Touched only inside handleMessage, so only on the loader thread.
         */
        private int loadingCount;
        private static final int THUMB_LOAD = 1;
        private static final int THUMB_LOAD_COMPLETE = 2;

        Handler handler;
        Looper looper;

        /**
         * Parallel lists: the key at an index belongs to the image at the same index, so removals
         * always remove both.
         */
        Vector<BufferedImage> images = new Vector<BufferedImage>();
        Vector<String> imageKeys = new Vector<String>();

        /**
         * One deferred decode: the size and cache parameters for ImageKit plus the picture whose
         * flags are cleared when the decode is done.
         */
        private class LoadRequest
        {
            String imagePath;
            boolean isVector;
            int width;
            int height;
            int hash;
            boolean isPreview;

            DoorsWorkbook binder;
            Picture picture;
        }

        private PictureLoader()
        {
            setName("PictureLoad");
            // The thread starts at construction, so a loader exists only while its thread runs.
            start();
        }

        /**
         * Drops entries whose bitmap and source are both gone, holding the list lock.
         */
        void removeReleased() {
            lock();
            try {
                if (images != null && images.size() > 0) {
                    BufferedImage tmpImage = null;
                    for (int i = 0; i < images.size(); i++) {
                        tmpImage = images.get(i);
                        if (tmpImage.getBitmap() == null
                                && tmpImage.getSource() == null) {
                            images.remove(i);
                            imageKeys.remove(i);
                            tmpImage.flush();
                        }
                    }
                }
            } finally {
                unlock();
            }
        }

        /**
         * Removes from the front so images and keys stay paired, flushing each image.
         */
        void clearAll(){
            lock();
            try {
                BufferedImage tmpImage = null;
                while (images != null && images.size() > 0) {
                    tmpImage = images.remove(0);
                    if (tmpImage != null)
                        tmpImage.flush();
                    imageKeys.remove(0);
                }
            } finally {
                unlock();
            }
        }

        /**
         * Stops the message loop, which ends run; the handler field keeps its old value.
         */
        void quitLooper() {
            if (looper != null) {
                looper.quit();
                looper = null;
            }
        }

        /**
         * Polls every 100 ms until run has created the handler, so a caller can block briefly
         * right after the loader starts; an interrupt is printed and the wait goes on.
         */
        Handler getHandler()
        {
            while (handler == null) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return handler;
        }

        // 可重入锁
        private int busyCount;
        /**
         * Owner thread and nesting depth of the list lock; lock and unlock change them only under
         * this object's monitor.
         */
        private Thread lockOwner;
        private int lockDepth;

        /**
         * Takes the lock when it is free, re-enters with depth + 1 when the caller already owns
         * it, and otherwise waits on the monitor until unlock notifies.
         */
        final synchronized void lock() {
            try {
                for (;;) {
                    if (busyCount <= 0 && lockOwner == null) {
                        lockOwner = Thread.currentThread();
                        lockDepth = 1;
                        return;
                    } else {
                        if (Thread.currentThread() == lockOwner) {
                            ++lockDepth;
                            return;
                        }
                    }
                    Log.i("getBackground", "d" + busyCount);
                    this.wait();

                }
            } catch (InterruptedException e) {
                ErrorLogger.logException("WP235018", new Exception("获去Document写请求失败"));
            }
        }

        /**
         * Releases ownership when the depth drops to 0 and wakes every waiting thread.
         */
        final synchronized void unlock() {
            if (--lockDepth <= 0) {
                lockDepth = 0;
                lockOwner = null;
                this.notifyAll();
            }
        }

        @Override
        public void run()
        {
            // Looper.prepare binds a message queue to this thread, so the handler created next
            // runs its messages here.
            Looper.prepare();
            looper = Looper.myLooper();
            handler = new Handler(looper)
            {
                @Override
                public void handleMessage(Message msg)
                {

                    switch (msg.what) {
                        case THUMB_LOAD_COMPLETE:
                            // The view is invalidated only when this is the last outstanding load;
                            // postInvalidate may be called from a non-UI thread.
                            if (loadingCount <= 1) {
                                MainApp.getInstance().getApplicationPane().getView().postInvalidate();
                            }
                            loadingCount--;
                            break;
                        case THUMB_LOAD:// 缩图
                            loadingCount++;
                            {
                                LoadRequest request = (LoadRequest) msg.obj;
                                // The decoded bitmap is not kept here; the picture only gets its
                                // flags cleared, so its next paint tries the decode again.
                                ImageKit.getImage(request.imagePath, request.isVector, request.width, request.height, request.hash, request.isPreview, request.binder);
                                request.picture.readFail = false;
                                request.picture.loading = false;
                                // Completion is queued behind the current message on the same
                                // looper, so the counter is updated in order.
                                sendMessage(handler.obtainMessage(THUMB_LOAD_COMPLETE));
                            }
                            break;
                    }
                }
            };

            // Runs the message loop until quitLooper stops it.
            Looper.loop();
        }
    }


}

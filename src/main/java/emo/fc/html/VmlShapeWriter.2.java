package emo.fc.html;

import com.android.java.awt.Color;
import com.android.java.awt.geom.GeomShape;
import com.android.java.awt.image.RasterImage;
import app.editor.ShapeData;
import app.editor.ShapeObject;
import text.chars.ScaleFactors;
import emo.commonkit.FileCompare;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.Units;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.media.Media;
import emo.commonobj.Picture;
import emo.doors.IntObjectMap;
import emo.doors.file.FileConstants;
import emo.file.ole.OleObject;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.PictureDataCache;
import emo.commonkit.BitFlags;
import emo.main.MainControl;
import emo.pg.model.slide.BasicSlide;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Attribute;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.AbstractElement;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Writes VML and fallback HTML for the current shape. cacheKey, exportFlag and attrMap keep their
 * values across calls and change what later picture writes do.
 */
public class VmlShapeWriter {
    private boolean exportFlag;
    private int index;
    private TextWriter textWriter;
    // 1: spreadsheet, 2: document, 5: presentation
    private int exportMode;
    private ShapeObject shape;
    private BasicSlide slide;
    private IntObjectMap document;
    private String cacheKey;
    protected HtmlExportContext context;
    private UnitFormatter formatter;
    private ExportTarget getPath;
    private boolean noVmlFallback;
    private boolean active;
    private int depth;
    private int total;
    private HashMap<String, String> attrMap;
    private boolean relativePaths;
    protected HashMap<Integer, String> shapesId;
    private String unit = "pt";

    /**
     * Writes the src and picture attributes for the current shape's Picture data, or removes the
     * element when there is none.
     */
    private void writePicture(Element xelem) {
        // Once a file path has been resolved, later calls reuse it and return at once, so no
        // grayscale, level, chromakey or crop attributes are written on this path.
        if (this.cacheKey != null) {
            xelem.addAttribute("src", cacheKey);
            if (context.forClipboard) {
                xelem.addAttribute(new QName("title", context.officeNamespace), "clip_pic");
            }
            return;
        }
        Picture pic = (Picture) this.shape.getDataByPointer();
        if (pic != null) {
            String path = PictureStreamUtil.resolvePicturePath(pic, 0);
            if (path == null) {
                // b starts true so that, for other object types, the placeholder removal below
                // never happens.
                boolean b = true;
                int obType = shape.getObjectType();
                // Types 5, 12 and 6 get their view image rendered to a new PNG in filesDir. In
                // modes other than 1 and 2 this only happens when the media has a file name.
                if (obType == 5
                        || obType == 12 || obType == 6) {
                    b = (exportMode == 1 || exportMode == 2 || ((Media) shape
                        .getDataByPointer()).getFileName() != null);
                    if (b) {
                        path = context.newFileName(context.filesDir,
                                              ".png");
                        context.countImage();
                        ImageToFile.imageToFile(shape.getViewImage(), path);
                        // Setting exportFlag stops the crop attributes at the end of this method
                        // from being written.
                        exportFlag = true;
                    }
                }
                // Outside modes 1 and 2, a placeholder of type 1 to 29 that got no rendered image
                // loses its element instead of getting a src.
                if (exportMode != 1 && exportMode != 2) {
                    int i = shape.getPlaceHolderType();
                    if (i > 0 && i < 30 && !b) {
                        xelem.getParent().remove(xelem);
                        return;
                    }
                }
            }
            String prPath = path;

            if (prPath != null && prPath.length() > 0) {
                prPath = getBaseName(prPath);
                if (prPath != null) {
                    xelem.addAttribute(new QName("title", context.officeNamespace),
                                       prPath);
                } else {
                    if (context.forClipboard) {
                        xelem.addAttribute(
                                           new QName("title", context.officeNamespace),
                                           "clip_pic");
                    }
                }
                // attrMap maps a picture's resolved path to the file name already exported, so a
                // picture used by several shapes is written once.
                String filePath = this.attrMap != null
                    ? this.attrMap.get(path)
                    : null;
                if (filePath == null) {
                    if (path.endsWith(".emf") || path.endsWith(".emz")) {
                        // A packed .emz is unpacked first. If extraction fails or throws, the
                        // packed path is passed on as is.
                        if (path.endsWith(".emz")) {
                            try {
                                String extractPic = PictureStreamUtil
                                    .toDataPath(path);
                                if (FileCompare.extract(path, extractPic)) {
                                    path = extractPic;
                                }
                            } catch (Exception ex) {
                            }
                        }
                        try {
                            // When converting for EIO with cached bytes for this path, those bytes
                            // are compressed instead of the file on disk.
                            if (MainControl.forEIOConvert && PictureDataCache.data.get(path) != null)
                                path = compressPicture(path,
                                                       PictureDataCache.data.get(path),
                                                       ".emz");
                            else
                                path = compressImageFile(path, ".emz");
                            if (this.relativePaths) {
                                if (context.relativeDir == null)
                                    context.initRelativeDir();
                                // Only the part after the last separator is kept. If there is no
                                // separator, lastIndexOf gives -1 and the whole path is kept. With
                                // relativePaths, the relative directory is created on first use
                                // and prefixed.
                                filePath = path
                                    .substring(path
                                               .lastIndexOf(File.separator)
                                               + 1);
                                filePath = context.relativeDir.concat(filePath);
                            } else {
                                filePath = path
                                    .substring(path
                                               .lastIndexOf(File.separator)
                                               + 1);
                            }
                        } catch (Exception ex) {
                            FcShapeLayout.logException(ex);
                            // If compression fails, the full path is used unchanged as the src.
                            filePath = path;
                        }
                    } else if (path.endsWith(".wmf") || path.endsWith(".wmz")) {
                        if (path.endsWith(".wmz")) {
                            try {
                                String extractPic = PictureStreamUtil
                                    .toDataPath(path);
                                if (FileCompare.extract(path, extractPic)) {
                                    path = extractPic;
                                }
                            } catch (Exception ex) {
                            }
                        }
                        try {
                            path = compressImageFile(path, ".wmz");
                            if (this.relativePaths) {
                                if (context.relativeDir == null)
                                    context.initRelativeDir();
                                filePath = path
                                    .substring(path
                                               .lastIndexOf(File.separator)
                                               + 1);
                                filePath = context.relativeDir.concat(filePath);
                            } else {
                                filePath = path
                                    .substring(path
                                               .lastIndexOf(File.separator)
                                               + 1);
                            }
                        } catch (Exception ex) {
                            FcShapeLayout.logException(ex);
                            filePath = path;
                        }
                    } else if (path.equals("null_text") || path.equals("nopic.txt")) {
                        RasterImage image = pic.getSrcImage();
                        if (image == null) {
                            int w = (int) shape.getWidth();
                            int h = (int) shape.getHeight();
                            // Sizes below 1 after truncation are raised to 1, so a 0.6-point-wide
                            // shape still gives a 1x1 image.
                            w = (w > 0) ? w : 1;
                            h = (h > 0) ? h : 1;
                            image = new RasterImage(w, h, 2);
                        }
                        path = BitFlags.createTempPath(".gif");
                        // If the default write fails, it is retried once with format argument 3.
                        if (!ImageToFile.imageToFile(image, path))
                            ImageToFile.imageToFile(image, path, 3);
                        String extName = null;
                        filePath = path;
                        IMetedata metaData = PictureUtil.getPictureService()
                            .getMetedata(path);
                        if (metaData != null) {
                            String[] extNames = metaData.getSuffix();
                            if (path.lastIndexOf('.') != -1) {
                                if (extNames != null) {
                                    String extension = path.substring(path
                                                             .lastIndexOf('.') + 1);
                                    // a known suffix is kept, otherwise the format's first suffix is used
                                    for (int i = 0, len = extNames.length; i < len; i++) {
                                        if (extension.equalsIgnoreCase(extNames[i])) {
                                            break;
                                        } else {
                                            if (i == (len - 1)) {
                                                extName = extNames[0];
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            extName = null;
                        }
                        // The file is copied into the export folder and then converted to extName;
                        // a null extName keeps the current suffix.
                        String extractPic = context
                            .copyFile(filePath, this.relativePaths);
                        filePath = this.context.convertImage(extractPic,
                                                                     extName,
                                                                     this.relativePaths);
                    } else {
                        String extName = null;
                        filePath = path;
                        IMetedata metaData = PictureUtil.getPictureService()
                            .getMetedata(path);
                        if (metaData != null) {
                            String[] extNames = metaData.getSuffix();
                            if (path.lastIndexOf('.') != -1) {
                                if (extNames != null) {
                                    String extension = path.substring(path
                                                             .lastIndexOf('.') + 1);
                                    // This uses the same rule as above. With suffixes
                                    // {"jpg","jpeg"}, "x.JPEG" leaves extName null and "x.bin"
                                    // gets "jpg". A null suffix array or a path without a dot also
                                    // leaves it null.
                                    for (int i = 0, len = extNames.length; i < len; i++) {
                                        if (extension.equalsIgnoreCase(extNames[i])) {
                                            break;
                                        } else {
                                            if (i == (len - 1)) {
                                                extName = extNames[0];
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            extName = null;
                        }
                        String extractPic = context
                            .copyFile(filePath, this.relativePaths);
                        filePath = this.context.convertImage(extractPic,
                                                                     extName,
                                                                     this.relativePaths);
                    }
                    // Only a non-empty result is recorded, both in the context's file list and in
                    // attrMap. A null or empty one is resolved again on the next call.
                    if (filePath != null && filePath.length() > 0) {
                        if (this.attrMap == null) {
                            this.attrMap = new HashMap<String, String>();
                        }
                        context.addFileName(filePath.substring(filePath
                                                                                 .lastIndexOf(File.separator) + 1));
                        // The key is the original resolved path, not path, because path may by now
                        // name the extracted, compressed or converted file. Keying on the original
                        // keeps the lookup at the top of this branch matching the next time the
                        // same picture appears.
                        this.attrMap.put(PictureStreamUtil
                                         .resolvePicturePath(pic, 0),
                                         filePath.substring(filePath
                                                            .lastIndexOf(File.separator) + 1));
                    }
                } else {
                    // attrMap holds bare file names, so the relative directory is added again here
                    // when a cached name is reused.
                    if (this.relativePaths) {
                        if (context.relativeDir == null)
                            context.initRelativeDir();
                        filePath = context.relativeDir.concat(filePath);
                    }
                }
                this.cacheKey = filePath;
                if (context.forClipboard) {
                    filePath = "file:///" + filePath;
                }
                // In mode 2 a .txt result gets no src. In mode 1 the element is removed instead,
                // and the attributes below are skipped.
                if (exportMode == 2) {
                    if (!filePath.endsWith(".txt")) 
                        xelem.addAttribute("src", filePath);
                } else if (exportMode == 1) {
                    if (filePath.endsWith(".txt")) {
                        xelem.getParent().remove(xelem);
                        return;
                    }
                    // With an export target and a files directory, the last segment of filesDir is
                    // prepended. For example, "/out/page_files" and "image1.png" give
                    // "page_files/image1.png" with a '/' separator.
                    if (getPath != null && context.filesDir != null) {
                        if (context.filesDir
                            .lastIndexOf(File.separator) != -1) {
                            filePath = context.filesDir
                            .substring(context.filesDir
                                                                           .lastIndexOf(File.separator) + 1)
                            + File.separator + filePath;
                        }
                    }
                    xelem.addAttribute("src", filePath);
                } else {
                    if (getPath != null && context.filesDir != null) {
                        if (context.filesDir
                            .lastIndexOf(File.separator) != -1) {
                            filePath = context.filesDir
                            .substring(context.filesDir
                                                                           .lastIndexOf(File.separator) + 1)
                            + File.separator + filePath;
                        }
                    }
                    xelem.addAttribute("src", filePath);
                }
            }
            // Colour and crop attributes are written only when getISheet returns non-null.
            Object obj = pic.getISheet();
            if (obj == null) {
                return;
            }
            int grayType = pic.getMode();
            if (grayType == 1) {
                xelem.addAttribute("grayscale", "t");
            } else if (grayType == 2) {
                xelem.addAttribute("grayscale", "t");
                xelem.addAttribute("bilevel", "t");
            }
            int lumInt = pic.getLumInt();
            // A value of 50 is left out. Any other value is converted by FcShapeLayout and written
            // with an "f" suffix.
            if (lumInt != 50) {
                xelem.addAttribute("blacklevel",
                                   String.valueOf(FcShapeLayout.percentToFixed(lumInt)) + "f");
            }
            int contrast = pic.getContrastInt();
            if (contrast != 50) {
                xelem.addAttribute("gain", String.valueOf(FcShapeLayout.percentToScale(contrast))
                                   + "f");
            }
            Color transColor = pic.getTransparencyColor();
            if (transColor != null) {
                xelem.addAttribute("chromakey", HtmlUtils
                                   .toHexColor(transColor, null));
            }
            if (!exportFlag) {
                // crop values are written as fixed-point numbers with an "f" suffix
                double cropValue = pic.getCropTop();
                // Each side is written only when non-zero. For example, a crop of 10 gives
                // (int)(10 * 655.2636...) = 6552, written as "6552f".
                if (cropValue != 0)
                    xelem.addAttribute("croptop", String
                                       .valueOf((int) (cropValue * 655.2636108398438))
                                       + "f");
                cropValue = pic.getCropBottom();
                if (cropValue != 0) {
                    xelem.addAttribute("cropbottom",
                                       String
                                       .valueOf((int) (cropValue * 655.2636108398438))
                                       + "f");
                }
                cropValue = pic.getCropLeft();
                if (cropValue != 0) {
                    xelem.addAttribute("cropleft",
                                       String
                                       .valueOf((int) (cropValue * 655.2636108398438))
                                       + "f");
                }
                cropValue = pic.getCropRight();
                if (cropValue != 0) {
                    xelem.addAttribute("cropright",
                                       String
                                       .valueOf((int) (cropValue * 655.2636108398438))
                                       + "f");
                }
            }
        } else {
            // Without picture data the element is removed, so xelem must have a parent.
            xelem.getParent().remove(xelem);
        }
    }

    /**
     * Points an img at the shape's exported image. Mode 5 sizes it with an absolute CSS style;
     * other modes use width and height attributes from the show bounds.
     */
    private void writeShape(Element xelem, boolean addShapesAttr,
                            boolean useShowBounds, boolean excelObject,
                            boolean rotatedText) {
        String path = this.exportImage(useShowBounds, excelObject);
        if (context.forClipboard) {
            path = "file:///" + path;
        }
        if (getPath != null && context.filesDir != null) {
            if (context.filesDir.lastIndexOf(File.separator) != -1) {
                path = context.filesDir
                .substring(context.filesDir
                                                             .lastIndexOf(File.separator) + 1)
                + File.separator + path;
            }
        }
        xelem.addAttribute("src", path);
        if (addShapesAttr) {
            // A shape with its own name in mode 1 uses that name as v:shapes, and the attribute is
            // marked for escaping because the name is user text.
            if (!shape.getIsDefaultName() && exportMode == 1) {
                String shapesId = shape.getName();
                Attribute xatt = ((AbstractElement) xelem)
                .getDocumentFactory().createAttribute(xelem,
                                                     new QName("shapes",
                                                               context.vmlNamespace),
                                                     shapesId); //shape名字 
                xatt.setEscapeText(true);
                xelem.add(xatt);
            } else {
                // Otherwise the id stored in document under the shape's column number is used.
                xelem.addAttribute(new QName("shapes", context.vmlNamespace),
                                   (String) document.get(shape
                                                               .getColumnNumber()));
            }
        }
        if (exportMode == 5) {
            DefaultIValue xStyle = new DefaultIValue();
            xStyle.addAttribute("position", "absolute");
            if (useShowBounds) {
                GeomShape.Rect rect = shape.getShowBounds();
                xStyle.addAttribute("left", this.formatter
                                      .format((float) rect.getX(), true));
                xStyle.addAttribute("top", this.formatter
                                      .format((float) rect.getY(), false));
                xStyle.addAttribute("width", this.formatter
                                      .format((float) rect.getWidth(), true));
                xStyle.addAttribute("height", this.formatter
                                      .format((float) rect.getHeight(), false));
            } else {
                xStyle.addAttribute("left", this.formatter.format(shape
                                                        .getX(), true));
                xStyle.addAttribute("top", this.formatter.format(shape.getY(),
                                                        false));
                xStyle.addAttribute("width", this.formatter.format(shape
                                                          .getWidth(), true));
                xStyle.addAttribute("height", this.formatter.format(shape
                                                           .getHeight(), false));
            }
            CompoundAttribute cattr = new CompoundAttribute(
                                                            "STYLE", xStyle);
            xelem.add(cattr);
        } else {
            double scaleX = shape.getShowBounds().getWidth();
            double scaleY = shape.getShowBounds().getHeight();
            // Sizes below 1.0 are raised to 1.0, so a zero-size shape still gets width="1.0".
            scaleY = (scaleY < 1.0) ? 1.0 : scaleY;
            scaleX = (scaleX < 1.0) ? 1.0 : scaleX;
            xelem.addAttribute("width", String.valueOf(scaleX));
            xelem.addAttribute("height", String.valueOf(scaleY));
        }
        if (excelObject || rotatedText) {
            xelem.addAttribute("class", "shape");
            xelem.addAttribute(new QName("dpi", context.vmlNamespace),
                               "96");
        }
        // Inside a link, border 0 removes the link border around the image.
        if (xelem.getParent() != null
            && "a".equalsIgnoreCase(xelem.getParent().getName())) {
            xelem.addAttribute("border", "0");
        }
    }

    /**
     * Writes from/to for a line. With rawCoords they are unitless and scaled per mode, with mode 1
     * unscaled. Otherwise they are divided by pointFactor and given the unit suffix. "to" is
     * always start plus width and height.
     */
    private void writeLineCoords(Element xelem,
                                 boolean rawCoords) {
        String startCoordinate, endCoordinate;
        if (rawCoords) {
            float shapeX0 = shape.getX();
            float shapeY0 = shape.getY();
            float shapeWidth = shape.getWidth();
            float shapeHeight = shape.getHeight();
            if (exportMode == 2) {
                shapeX0 *= ScaleFactors.docScale;
                shapeY0 *= ScaleFactors.docScale;
                shapeWidth *= ScaleFactors.docScale;
                shapeHeight *= ScaleFactors.docScale;
            } else if (exportMode != 1) {
                shapeX0 *= ScaleFactors.defaultScale;
                shapeY0 *= ScaleFactors.defaultScale;
                shapeWidth *= ScaleFactors.defaultScale;
                shapeHeight *= ScaleFactors.defaultScale;
            }
            float shapeX1 = shapeWidth + shapeX0;
            float shapeY1 = shapeHeight + shapeY0;
            startCoordinate = new StringBuffer().append(shapeX0).append(",")
                .append(shapeY0).toString();
            endCoordinate = new StringBuffer().append(shapeX1).append(",")
                .append(shapeY1).toString();
        } else {
            float shapeX0, shapeY0;
            if (exportMode == 1) {
                // Mode 1 uses the computed position without dividing by pointFactor.
                float[] posiction = this.computeShapePosition(shape);
                shapeX0 = posiction[0];
                shapeY0 = posiction[1];
            } else if (exportMode == 2) {
                shapeX0 = shape.getX(true) / Units.pointFactor;
                shapeY0 = shape.getY(true) / Units.pointFactor;
            } else {
                shapeX0 = shape.getX() / Units.pointFactor;
                shapeY0 = shape.getY() / Units.pointFactor;
            }
            float shapeX1 = shapeX0 + shape.getWidth() / Units.pointFactor;
            float shapeY1 = shapeY0 + shape.getHeight() / Units.pointFactor;
            startCoordinate = new StringBuffer().append(shapeX0).append(unit)
                .append(",").append(shapeY0).append(unit).toString();
            endCoordinate = new StringBuffer().append(shapeX1).append(unit)
                .append(",").append(shapeY1).append(unit).toString();
        }
        xelem.addAttribute("from", startCoordinate);
        xelem.addAttribute("to", endCoordinate);
    }

    private void writeMedia(Element xelem) {
        Media media = (Media) shape.getDataByPointer();
        if (media != null) {
            String path = media.getFileName();
            if (path != null && path.length() > 0) {
                File f = new File(path);
                // File.length returns 0 for a missing file, so length is then omitted.
                long l = f.length();
                if (l > 0) xelem.addAttribute("length", String
                                              .valueOf(l));
                path = context.copyFile(path, this.relativePaths);
                context.addFileName(path.substring(path
                                                                         .lastIndexOf(File.separator) + 1));
                xelem.addAttribute("href", path);
            } else {
                // Without a file name, placeholder types 1 to 29 lose the element. Other shapes
                // keep it and still get type and flag attributes.
                int i = shape.getPlaceHolderType();
                if (i > 0 && i < 30) {
                    xelem.getParent().remove(xelem);
                    return;
                }
            }
            int contType = media.getContentType();
            String mediaType;
            // Content types other than 12, 5 and 6 fall back to embeddedWAV.
            switch (contType) {
                case 12:
                    xelem.addAttribute("starttrack", String.valueOf(FcShapeLayout.packRgb(0x01, 0, 0)));
                    xelem.addAttribute("endtrack", String.valueOf(FcShapeLayout.packRgb(0x10, 0x06, 0x06)));
                    mediaType = "cdAudio";
                    break;
                case 5:
                    mediaType = "midi";
                    break;
                case 6:
                    mediaType = "mci";
                    break;
                default:
                    mediaType = "embeddedWAV";
                    break;
            }
            xelem.addAttribute("type", mediaType);
            if (media.isNarration()) {
                xelem.addAttribute("isNarration", "t");
            }
            if (media.isLoop()) {
                xelem.addAttribute("loops", "t");
            }
            if (media.isRewind()) {
                xelem.addAttribute("rewinds", "t");
            }
        } else {
            xelem.getParent().remove(xelem);
        }
    }

    /**
     * Adds a plain img fallback for the shape beside its VML, usually inside a conditional
     * comment. Clipboard export adds none.
     */
    private void writeImageElement(Element imgElem,
                                   boolean pptFallback, boolean useShowBounds) {
        if (context.forClipboard) {
            return;
        }
        String name = imgElem.getName();
        Element curElem = imgElem;
        // climb out of nested groups
        while (name.equalsIgnoreCase("GROUP")) {
            Element parent = curElem.getParent();
            if (parent == null) {
                break;
            }
            name = parent.getName();
            curElem = parent;
        }
        // When that ancestor is the "[if gte vml 1]" block, the fallback goes into its parent, so
        // it sits beside the VML block and not inside it.
        if (name.equalsIgnoreCase("[if gte vml 1]")) {
            Element parent = curElem.getParent();
            if (parent != null) {
                curElem = parent;
            }
        }
        // The wrapper depends on the case: "[if !ppt]" for mode 5 with pptFallback, "[if
        // !RotText]" for rotated text in a non-group shape in modes 1 and 2, and "[if !vml]"
        // otherwise. With noVmlFallback the img is added without a wrapper.
        boolean rotatedText;
        if (exportMode == 5 && pptFallback) {
            curElem = curElem.addIFElement("[if !ppt]", (short) 15);
            rotatedText = false;
        } else if (!noVmlFallback) {
            rotatedText = (exportMode == 2 || exportMode == 1) && hasRotatedText(shape) && !shape.isGroup();
            if (rotatedText) {
                curElem = curElem.addIFElement("[if !RotText]", (short) 15);
            } else {
                curElem = curElem.addIFElement("[if !vml]", (short) 15);
            }
        } else {
            rotatedText = false;
        }
        float x = shape.getX(true);
        float y = shape.getY(true);
        Element img;
        boolean excelObject;
        // In mode 2 with a non-zero position, layout types 0 and 6 get a bare img. Type 3 is
        // offset by a table whose first cell is x wide and y high. Types 1 and 2 are aligned left,
        // and the rest are absolute, with type 4 also at z-index -1.
        if (exportMode == 2 && (x != 0.0F || y != 0.0F)) {
            byte layoutType = shape.getLayoutType();
            if (layoutType != 6 && layoutType != 0) {
                Element span = curElem.addElement("SPAN");
                DefaultIValue style = new DefaultIValue();
                style.addAttribute("mso-ignore", "vglayout");
                if (layoutType == 3) {
                    // offset the image with an empty table row and column
                    Branch table = span.addElement("table");
                    Element cell = table.addElement("tr").addElement("td");
                    cell.addAttribute("width", String.valueOf(x));
                    cell.addAttribute("height", String.valueOf(y));
                    Branch row = table.addElement("tr");
                    row.addElement("td");
                    img = row.addElement("td").addElement("img");
                } else {
                    img = span.addElement("img");
                    if (layoutType != 0 && layoutType != 1 && layoutType != 2) {
                        style.addAttribute("position", "absolute");
                        if (layoutType == 4) {
                            style.addAttribute("z-index", "-1");
                        }
                    } else {
                        img.addAttribute("align", "left");
                    }
                    writePositionStyle(false, style, false, null);
                }
                span.add(new CompoundAttribute("STYLE", style));
            } else {
                img = curElem.addElement("img");
            }
            excelObject = false;
        } else if (exportMode == 1 && !noVmlFallback) {
            Element span = curElem.addElement("SPAN");
            DefaultIValue style = new DefaultIValue();
            style.addAttribute("mso-ignore", "vglayout");
            style.addAttribute("position", "absolute");
            writePositionStyle(false, style, false, null);
            span.add(new CompoundAttribute("STYLE", style));
            // For object type 3 outside the clipboard, the img is wrapped in "[if !excel]" between
            // the two marker elements, and writeShape then adds class "shape" and 96 dpi.
            if (shape.getObjectType() == 3 && !context.forClipboard) {
                span.addIFElement("", (short) 19);
                img = span.addIFElement("[if !excel]", (short) 15).addElement("img");
                span.addIFElement("[if !vml]", (short) 18);
                excelObject = true;
            } else {
                img = span.addElement("img");
                excelObject = false;
            }
        } else {
            img = curElem.addElement("img");
            excelObject = false;
        }
        writeShape(img, true, useShowBounds, excelObject, rotatedText);
    }

    /**
     * Writes an embedded-object element and records its id and path. Nothing is written for EIO
     * conversion or for data that is not an OleObject.
     */
    private void writeOle(Element oleElem) {
        if (MainControl.forEIOConvert) {
            return;
        }
        ShapeData ob = shape.getDataByPointer();
        if (ob instanceof OleObject) {
            OleObject ole = (OleObject) ob;
            String path = ole.getMetaFile();
            // A temporary ".ezf" metafile loses its extension before its ProgID is read, so
            // "obj1.ezf" becomes "obj1".
            if (path != null && path.endsWith(".ezf") && path.indexOf(FileConstants.tempFolder) != -1) {
                path = path.substring(0, path.lastIndexOf("."));
            }
            oleElem.addAttribute("Type", "Embed");
            oleElem.addAttribute("ProgID", FcShapeLayout.readCompObjTitle(path, ""));
            oleElem.addAttribute("ShapeID", (String) document.get(shape.getColumnNumber()));
            String aspect = (ole.getDisTpye() == 1) ? "Icon" : "Content" ;
            oleElem.addAttribute("DrawAspect", aspect);
            String id = null;
            if (exportMode == 1) {
                // Each mode's ObjectID takes one value from the shared counter. With counter 5,
                // mode 1 gives "MBD01000005", mode 2 gives "_16777221", and the others give "261".
                String update = Integer.toHexString(0x01000000 + context.objectCounter++);
                while(update.length()<8) {
                    update = "0".concat(update);
                }
                id = "MBD".concat(update);
            } else if (exportMode == 2) {
                id = "_"+(0x01000000 + context.objectCounter++);
            } else {
                id = String.valueOf((0x0100 + context.objectCounter++));
            }
            oleElem.addAttribute("ObjectID",id);
            if (context.oleObjects == null)
                context.oleObjects = new Vector<>();
            String[] values = new String[] {id, path};
            // Each id is paired with its path in context.oleObjects, which is created on first
            // use.
            context.oleObjects.add(values);
        }
    }

    /**
     * Remaps the layout type per slide model and looks up its placeholder name. Without a slide,
     * model 4 leaves it unchanged. An index out of range is logged, and only the position is
     * written.
     */
    private void writeTypeAndPosition(Element xelem,
                                      int layoutType, ShapeObject shapeObject) {
        String name;
        try {
            int modelType;
            if ( slide!=null ) modelType = slide.getModelType();
            else modelType = 4;
            // placeholder types differ between the kinds of slides
            if (modelType==1) {
                if ( layoutType ==10) {
                    layoutType = 16;
                } else if ( layoutType ==3) {
                    layoutType = 15;
                }
            } else if (modelType==0) {
                if ( layoutType ==1) {
                    layoutType = 13;
                } else if ( layoutType ==2) {
                    layoutType = 14;
                }
            } else if (modelType==3) {
                if ( layoutType ==4) {
                    layoutType = 11;
                } else if ( layoutType ==5) {
                    layoutType = 14;
                }
            } else if (modelType==5 && layoutType ==12) {
                layoutType = 14;
            }
            name = SlideConstants.placeholderTypes[layoutType];
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
            name = null;
        }
        if (name != null) {
            ShapeData ob = shapeObject.getDataByPointer();
            // A placeholder of entry 22 whose picture has an image path loses its element, and no
            // position is written.
            if (SlideConstants.placeholderTypes[22].equals(name) && ob != null
                    && ob instanceof Picture && ((Picture)ob).getImagePath()!=null) {
                xelem.getParent().remove(xelem);
                return;
            }
            xelem.addAttribute("type", name);
        }
        int layoutPosition = shape.getLayoutPosition();
        // A negative layout position is omitted.
        if (layoutPosition >= 0) {
            xelem.addAttribute("position", String.valueOf(layoutPosition));
        }
    }

}

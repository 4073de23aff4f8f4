/*
 * Writes drawing objects as VML markup with HTML img fallbacks, in one of several output kinds
 * chosen by exportMode: slides (writeSlide), worksheet objects (writeSheetShape), and shapes with
 * text wrap data. writeObject wraps each object in the conditional block its mode needs and sends
 * groups to writeGroup. Other objects go through writeShape(Element, boolean) for the shapetype
 * and writeSlideShapes for the shape element and its children, then may get an img fallback from
 * writeImageElement. Helpers read the current object from the shape field, so callers assign it
 * first. The ids kept in document are what fallbacks, OLE data, master links and connector rules
 * point to.
 */
package emo.fc.html;

import text.chars.ScaleFactors;
import app.editor.ShapeObject;
import emo.commonkit.AttributeChecker;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.Units;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.graphics.objects.CompositeObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Callout;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.HandlePoint;
import emo.graphics.shapes.ShapeFormulas;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import java.util.HashMap;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.DefaultIValue;
import com.android.java.awt.Color;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.BufferedImage;
import app.editor.ShapeEditor;
import emo.commonkit.FileCompare;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.media.Media;
import emo.commonobj.Picture;
import emo.doors.file.FileConstants;
import emo.file.ole.OleObject;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.PictureDataCache;
import emo.commonkit.BitFlags;
import emo.main.MainControl;
import java.io.File;
import java.util.Vector;
import orge.dom4j.Attribute;
import orge.dom4j.tree.AbstractElement;
import orge.dom4j.tree.CompoundAttribute;
import emo.commonkit.ShapeHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.shapes.line.Line;
import com.android.java.awt.geom.Point2D;
import app.editor.ShapeEditor;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.caption.LinkPathUtils;
import emo.ebeans.Theme;
import emo.graphics.shapes.Arc;
import com.android.java.awt.Rectangle;
import emo.commonkit.SheetUtils;
import emo.graphics.shapes.Pipe;
import emo.pg.model.slide.Slide;
import emo.wp.control.TextObject;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;
import orge.dom4j.DocumentFactory;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.pg.ActionInfo;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsSheet;
import emo.doors.CellWriter;
import emo.doors.info.DoorsInfoAccessor;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.Formula2;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import emo.graphics.wordart.WordArt;
import com.android.java.awt.Image;
import emo.frame.shape.ShapeImageWriter;
import emo.graphics.attr.BorderAttrHelper;
import emo.interfaces.ss.LinkRangeModel;
import emo.pg.model.slide.NotePage;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.commonkit.font.FontUtil;
import emo.commonobj.pg.ColorScheme;
import emo.simpletext.model.ElementUtil;
import java.text.NumberFormat;
import app.convert.RandomAccessStream;
import emo.commonkit.ColorUtil;
import emo.commonkit.image.ImageKit;
import emo.commonobj.CellReference;
import emo.frame.shape.GifTemplates;
import emo.interfaces.ss.DefinedName;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.SlideAnimationHelper;
import emo.commonobj.PaintCache;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.resource.object.format.TextureConstantsObj;

// Writes drawing objects as VML elements and attributes.
public class VmlShapeWriter {

    /**
     * The object being written. Nearly every private method reads it instead of taking a
     * parameter, so writeObject, writeGroup and writeSlide must leave it naming the intended
     * object before they call a helper.
     */
    private ShapeObject shape;
    /**
     * Slide text writer handed to writeSlide. It supplies formatLength for slide lengths, the
     * animation map, action writing and the text of masters and text objects; it is null outside
     * slide export.
     */
    private SlideTextWriter formatter;
    private HtmlExporter exporter;
    /**
     * Worksheet used in mode 1 for row heights, column widths, defined names and sheet order.
     * writeSheetShape replaces it with the sheet of the attached text writer before each object.
     */
    private Worksheet sheet;
    /**
     * True when writeSheetShape was told the object sits in a cell. Its position is then 0,0, a
     * zero size is taken from the spanned cells, its z-index comes from counter and writeObject
     * wraps it in an "[if excel]" block.
     */
    private boolean cellObjects;
    /**
     * File name, relative or bare, of the image chosen for the current shape. writeShape(Element)
     * sets it when it renders the object, writePicture when it exports the picture file, and
     * exportImage reuses it for the fallback img. writeSlideShapes clears it before each shape.
     */
    private String cacheKey;
    /**
     * Exported file name per picture source path (set by writePicture), and per
     * compressed-metafile cacheKey without its extension (set by exportImage), so a picture met
     * again is not exported twice. It is created on first use.
     */
    private HashMap<String, String> attrMap;
    /**
     * Set once writeShapeType has written the shared picture shapetype; writeShape(Element,
     * boolean) then writes no second copy. setSource clears it.
     */
    private boolean dirtyFlag;
    /**
     * Shapetype number chosen by writeShape(Element) for the current element, 75 for objects shown
     * as pictures. writeSlideShapes passes it on as writeShape's shapeType and as writeShapeXml's
     * transform argument.
     */
    private int stage;
    /**
     * Slide being written, set by writeSlide. Its colour scheme feeds colorValue, its master feeds
     * createMasterElement, and its fill supplies the background and hidden-fill colours.
     */
    private BasicSlide slide;
    /**
     * Mode 2 text writer, attached by setSource when context.useFileUrl is false. writeStyle has
     * it write a text box's text into the DIV in text-box mode.
     */
    private HtmlExporter2 cachedDir;
    
    /**
     * In the last branch of writeObject, writes the object straight into the given element without
     * a conditional comment; in mode 2 it also suppresses the img fallback.
     */
    protected boolean inline;
    /**
     * Next number for "_x0000_s" ids. Each writeShape(…, int) call and each slide-mode background
     * takes one; writeSlide moves it to the next 1024 block and clearState restarts it.
     */
    protected int shapeIdCounter = 1026;
    /**
     * Column number of each written object mapped to its generated "_x0000_s" id. It is filled by
     * writeShape(…, int) and created lazily by writeObject.
     */
    protected HashMap<Integer, String> idToName;
    /**
     * Settings shared with the caller: namespaces, output folders, file naming and copying, the
     * clipboard and file-URL flags, and the list of OLE objects.
     */
    protected ExportContext2 context;
    
    /**
     * In mode 1, shifts z-indexes taken from the sheet's object list by counter; it is also passed
     * to prepareImageFile for master and fallback pictures.
     */
    private boolean compact;
    /**
     * Count of in-cell objects written on the current sheet, used as their z-index (1, 2, 3, …).
     * writeSheetShape resets it to 0 when the sheet changes, and when compact is set it is added
     * to other objects' z-indexes.
     */
    private int counter;
    /** Never set; the cell row the shape positions are taken from is rowCount (writeSheetShape). */
    private int counter2;
    /**
     * Master fallback per template id (master id + 3). Each entry is a one-element array holding
     * the built element, or null when the master produced nothing.
     */
    private IntObjectMap masterCache;
    /**
     * Number of leading columns whose widths are subtracted to make mode-1 positions relative to
     * the reference cell; set by writeSheetShape.
     */
    private int columnCount;
    /**
     * Turned on by writeObject whenever context.relativePaths is set, and never turned off again.
     * Exported file names then get context.relativeDir as a prefix.
     */
    private boolean relativePaths;
    /**
     * Mode 1 text writer when setSource received a SheetHtmlWriter. Its alignments, rich text,
     * file extension and chart writing feed ClientData, hyperlinks and text DIVs. setSource fills
     * it or basePath, never both.
     */
    private SheetHtmlWriter imageWriter;
    private ObjectExporter objectExporter;
    /**
     * Column number of each written object mapped to the id the output uses for it: the preset
     * name for shapetypes 204–282, otherwise the "_x0000_s" id. Fallback images, OLE ShapeID,
     * master hrefs and connector rules look ids up here, so an object must be written before
     * anything refers to it.
     */
    private IntObjectMap document;
    /**
     * Set by writePicture when the src is a view image it rendered for a media object;
     * writeShapeXml clears it before the imagedata step. While it is set, crop attributes are left
     * out and a coloured stroke is written as off.
     */
    private boolean exportFlag;
    /**
     * Unit appended to point values: shadow offsets, depths, line weight and positions.
     */
    private String unit = "pt";
    /**
     * Kind of output. Mode 1 writes cell-relative positions and Excel ClientData; mode 2 writes
     * wrap and anchor-lock elements with margin positioning (setSource stores mode 8 as 2).
     * writeSlide picks 4, 5 or 7 from the slide model type. Each method spells out its own checks.
     */
    private int exportMode;

    /**
     * No text writer is attached; see setSource for how the mode and writer are used.
     */
    public VmlShapeWriter(int mode, ExportContext2 writer) {
        this(mode, writer, null);
    }

    /**
     * source is the text writer setSource attaches: an HtmlTableWriter or HtmlExporter2 for modes
     * 2 and 8, a SheetHtmlWriter or HtmlExporter3 for mode 1.
     */
    public VmlShapeWriter(int mode, ExportContext2 writer, Object source) {
        setSource(mode, writer, source);
    }

    /**
     * Fills an o:callout element from the Callout behind the current shape. writeShapeXml calls it
     * for callout shapetypes and removes the element again if it throws.
     */
    private void writeCallout(Element el) {
        Callout callout = (Callout)shape.getShapeByPointer();
        el.addAttribute("on", "t");
        if(callout.isAccentBar()) {
            el.addAttribute("accentbar", "t");
        }
        // Angle types 1 to 4 give fixed angles of 30, 45, 60 and 90; any other value, 0 included,
        // writes "auto".
        int i = callout.getCalloutAngleType();
        String s;
        if(i == 1) {
            s = "30";
        } else if(i == 2) {
            s = "45";
        } else if(i == 3) {
            s = "60";
        } else if(i == 4) {
            s = "90";
        } else {
            s = "auto";
        }
        el.addAttribute("angle", s);
        // An explicit distance takes priority: the drop position is written only when the distance
        // is zero or negative, and drop types other than 0–2 write nothing.
        float distance = callout.getDistance();
        if(distance > 0) {
            el.addAttribute("distance", String.valueOf(distance) + unit);
        } else {
            int dropType = callout.getDropType();
            String pos = null;
            if(dropType == 0) {
                pos = "top";
            } else if(dropType == 1) {
                pos = "center";
            } else if(dropType == 2) {
                pos = "bottom";
            }
            if(pos != null) {
                el.addAttribute("drop", pos);
            }
        }
        if(callout.isAutoDrop()) {
            el.addAttribute("dropauto", "t");
        }
        // Gap and length are floats written with the unit, e.g. a gap of 3 gives "3.0pt"; zero or
        // negative values are left out.
        float gap = callout.getGap();
        if(gap > 0) {
            el.addAttribute("gap", String.valueOf(gap) + unit);
        }
        // lengthspecified is also set for auto-drop callouts without a positive length, so only a
        // plain callout with no length leaves it out.
        float length = callout.getLength();
        if(length > 0) {
            el.addAttribute("length", String.valueOf(length) + unit);
            el.addAttribute("lengthspecified", "t");
        } else if(callout.isAutoDrop()) {
            el.addAttribute("lengthspecified", "t");
        }
        // minusx, minusy and textborder are always written, as t or f, unlike the optional
        // attributes above.
        if(callout.isMinusX()) {
            el.addAttribute("minusx", "t");
        } else {                   
            el.addAttribute("minusx", "f");
        }
        if(callout.isMinuxY()) {
            el.addAttribute("minusy", "t");
        } else {
            el.addAttribute("minusy", "f");
        }
        if(callout.hasTextBorder()) {
            el.addAttribute("textborder", "t");
        } else {
            el.addAttribute("textborder", "f");
        }
    }
    
    // Connector start and end points, scaled or made relative to the shape's location
    // depending on the export mode.
    private float[] connectorPoints(boolean inGroup) {
        // The connector keeps its own start and end points; these, not the shape box, give the
        // connector's extent.
        Connector connector = (Connector)shape.getShapeByPointer();
        com.android.java.awt.geom.Point2D.Float start = connector.getMStartPoint();
        com.android.java.awt.geom.Point2D.Float end = connector.getMEndPoint();
        float[] points = new float[4];
        // x1..y2 keep the raw values because points[] is overwritten in place by the scaled branch
        // below.
        float x1 = points[0] = start.x;
        float y1 = points[1] = start.y;
        float x2 = points[2] = end.x;
        float y2 = points[3] = end.y;

        // Mode 2 in a group: each value is multiplied by pixelRatio and truncated to a whole
        // number. Mode 2 outside a group: each value is made relative to the shape's location
        // point (0,0 when there is none) and divided by Units.scale. With location (100,50), a
        // start of (150,80) becomes (50/scale, 30/scale).
        if(exportMode == 2) {
            if (inGroup) {
                points[0] = (int)(x1 * ScaleFactors.pixelRatio);
                points[1] = (int)(y1 * ScaleFactors.pixelRatio);
                points[2] = (int)(x2 * ScaleFactors.pixelRatio);
                points[3] = (int)(y2 * ScaleFactors.pixelRatio);
            } else {
                float tx = 0, ty = 0;
                com.android.java.awt.geom.Point2D general = shape.getLocationPoint();
                if(general != null) {
                    tx = (float)general.getX();
                    ty = (float)general.getY();
                }
                points[0] = (start.x - tx) / Units.scale;
                points[1] = (start.y - ty) / Units.scale;
                points[2] = (end.x - tx) / Units.scale;
                points[3] = (end.y - ty) / Units.scale;
            }
        } else if(exportMode != 1) {
            // Other modes scale only grouped connectors, by zoomRatio. Mode 1 returns the raw
            // values, which addPositionStyle then makes cell-relative.
            if(inGroup) {
                points[0] *= ScaleFactors.zoomRatio;
                points[1] *= ScaleFactors.zoomRatio;
                points[2] *= ScaleFactors.zoomRatio;
                points[3] *= ScaleFactors.zoomRatio;
            }
        }
        return points;
    }

    // Effect name and direction for the given effect type and direction index.
    private String[] directionValues(int l, int r) {
        // Both entries start null. s[1] stays null for effects without a direction (2, 17, 44, 24,
        // 16, 12) and for an r outside a case's range; an unknown l leaves both null. addAnimation
        // writes both entries straight into attributes.
        String[] s = new String[2];
        // l selects the name from SlideConstants.slideTransitionNames and r the direction word.
        // The table index does not follow l: l = 6 with r = 2 gives entry 14 and "rightDown".
        switch(l) {
            case 1: {
                s[0] = SlideConstants.slideTransitionNames[16];
                switch(r) {
                    case 0: {
                        s[1] = "down";
                        break;
                    }
                    case 1: {
                        s[1] = "left";
                        break;
                    }
                    case 2: {
                        s[1] = "right";
                        break;
                    }
                    case 3: {
                        s[1] = "up";
                        break;
                    }
                }
                break;
            }
            case 2: {
                s[0] = SlideConstants.slideTransitionNames[0];
                break;
            }
            case 5: {
                s[0] = SlideConstants.slideTransitionNames[5];
                switch(r) {
                    case 0: {
                        s[1] = "down";
                        break;
                    }
                    case 1: {
                        s[1] = "left";
                        break;
                    }
                    case 2: {
                        s[1] = "right";
                        break;
                    }
                    case 3: {
                        s[1] = "up";
                        break;
                    }
                }
                break;
            }
            case 6: {
                s[0] = SlideConstants.slideTransitionNames[14];
                switch(r) {
                    case 0: {
                        s[1] = "leftDown";
                        break;
                    }
                    case 1: {
                        s[1] = "leftUp";
                        break;
                    }
                    case 2: {
                        s[1] = "rightDown";
                        break;
                    }
                    case 3: {
                        s[1] = "rightUp";
                        break;
                    }
                }
                break;
            }
            case 10: {
                s[0] = SlideConstants.slideTransitionNames[4];
                if(r == 0) {
                    s[1] = "horizontal";
                } else {
                    s[1] = "vertical";
                }
                break;
            }
            case 15: {
                s[0] = SlideConstants.slideTransitionNames[9];
                if(r == 0) {
                    s[1] = "horizontal";
                } else {
                    s[1] = "vertical";
                }
                break;
            }
            // Effect 3 is the only one with eight directions; r values 4 to 7 give the diagonals.
            case 3: {
                s[0] = SlideConstants.slideTransitionNames[1];
                switch(r) {
                    case 0: {
                        s[1] = "down";
                        break;
                    }
                    case 1: {
                        s[1] = "left";
                        break;
                    }
                    case 2: {
                        s[1] = "right";
                        break;
                    }
                    case 3: {
                        s[1] = "up";
                        break;
                    }
                    case 4: {
                        s[1] = "leftDown";
                        break;
                    }
                    case 5: {
                        s[1] = "rightDown";
                        break;
                    }
                    case 6: {
                        s[1] = "leftUp";
                        break;
                    }
                    case 7: {
                        s[1] = "rightUp";
                        break;
                    }
                }
                break;
            }
            case 17: {
                s[0] = SlideConstants.slideTransitionNames[6];
                break;
            }
            case 4: {
                s[0] = SlideConstants.slideTransitionNames[3];
                if(r == 0) {
                    s[1] = "out";
                } else {
                    s[1] = "in";
                }
                break;
            }
            // Here r == 0 gives "vertical" and any other r "horizontal", the opposite order to
            // cases 10, 15, 31 and 33.
            case 0: {
                s[0] = SlideConstants.slideTransitionNames[2];
                if(r == 0) {
                    s[1] = "vertical";
                } else {
                    s[1] = "horizontal";
                }
                break;
            }
            case 44: {
                s[0] = SlideConstants.slideTransitionNames[10];
                break;
            }
            case 24: {
                s[0] = SlideConstants.slideTransitionNames[15];
                break;
            }
            case 16: {
                s[0] = SlideConstants.slideTransitionNames[18];
                break;
            }
            case 31: {
                s[0] = SlideConstants.slideTransitionNames[11];
                if(r == 0) {
                    s[1] = "horizontal";
                } else {
                    s[1] = "vertical";
                }
                break;
            }
            case 33: {
                s[0] = SlideConstants.slideTransitionNames[12];
                if(r == 0) {
                    s[1] = "horizontal";
                } else {
                    s[1] = "vertical";
                }
                break;
            }
            case 29: {
                s[0] = SlideConstants.slideTransitionNames[17];
                switch(r) {
                    case 0: {
                        s[1] = "in";
                        break;
                    }
                    case 1: {
                        s[1] = "center";
                        break;
                    }
                    case 2: {
                        s[1] = "inSlightly";
                        break;
                    }
                    case 3: {
                        s[1] = "out";
                        break;
                    }
                    case 4: {
                        s[1] = "bottom";
                        break;
                    }
                    case 5: {
                        s[1] = "outSlightly";
                        break;
                    }
                }
                break;
            }
            case 27: {
                s[0] = SlideConstants.slideTransitionNames[13];
                switch(r) {
                    case 0: {
                        s[1] = "across";
                        break;
                    }
                    case 1: {
                        s[1] = "down";
                        break;
                    }
                    case 2: {
                        s[1] = "left";
                        break;
                    }
                    case 3: {
                        s[1] = "right";
                        break;
                    }
                    case 4: {
                        s[1] = "up";
                        break;
                    }
                }
                break;
            }
            case 11: {
                s[0] = SlideConstants.slideTransitionNames[8];
                switch(r) {
                    case 0: {
                        s[1] = "up";
                        break;
                    }
                    case 1: {
                        s[1] = "right";
                        break;
                    }
                    case 2: {
                        s[1] = "left";
                        break;
                    }
                    case 3: {
                        s[1] = "down";
                        break;
                    }
                }
                break;
            }
            case 12: {
                s[0] = SlideConstants.slideTransitionNames[7];
                break;
            }
        }
        return s;
    }

    // 创建 vml 三维样式， 如果存在三维样式则创建并返回true,否则返回false.
    private boolean writeThreeD(Element el) {
        // The 3-D settings live in the shared attribute library of the sheet that owns the shape,
        // addressed by the shape's 3-D lib/row pair. Every AttributeChecker read below uses the
        // same pair.
        SharedAttrLib attrLib = shape.getCellObjectSheet().getParent().getSharedAttrLib();
        int lib = shape.getThreeDAttLib();
        int row = shape.getThreeDAttRow();
        boolean result = AttributeChecker.isThreeDOn(attrLib, row, lib);
        // When 3-D is off nothing is written, and writeShapeXml removes the empty extrusion
        // element.
        if(!result) {
            return false;
        }
        el.addAttribute("on", "t");
        float skewAngle = AttributeChecker.getSkewAngle(attrLib, row, lib);
        // 把-135作为默认角度
        if(skewAngle != -135) {
            StringBuffer viewpoint = new StringBuffer();
            StringBuffer viewpointorigin = new StringBuffer();
            // Only the listed whole-number skew angles fill the viewpoint buffers; any other angle
            // leaves both empty, so only skewangle is written. Some cases write a single value,
            // and some start with a comma so that the first component is empty.
            switch((int)skewAngle) {
                case 0: {
                    viewpoint.append(0);
                    viewpoint.append(',');
                    viewpoint.append(0);
                    viewpointorigin.append(0);
                    viewpointorigin.append(',');
                    viewpointorigin.append(0);
                    break;
                }
                case 45: {
                    viewpoint.append(-1250000);
                    viewpoint.append(',');
                    viewpoint.append(1250000);
                    viewpointorigin.append(-0.5);
                    viewpointorigin.append(',');
                    viewpointorigin.append(0.5);
                    break;
                }
                case 90: {
                    viewpoint.append(0);
                    viewpoint.append(',');
                    viewpoint.append(1250000);
                    viewpointorigin.append(0);
                    viewpointorigin.append(',');
                    viewpointorigin.append(0.5);
                    break;
                }
                case 135: {
                    viewpoint.append(',');
                    viewpoint.append(1250000);
                    viewpointorigin.append(',');
                    viewpointorigin.append(0.5);
                    break;
                }
                case -90: {
                    viewpoint.append(0);
                    viewpointorigin.append(0);
                    break;
                }
                case -45: {
                    viewpoint.append(-1250000);
                    viewpointorigin.append(-0.5);
                    break;
                }
                case 180: {
                    viewpoint.append(',');
                    viewpoint.append(0);
                    viewpointorigin.append(',');
                    viewpointorigin.append(0);
                    break;
                }
                case -360: {
                    viewpoint.append(-1250000);
                    viewpoint.append(',');
                    viewpoint.append(0);
                    viewpointorigin.append(-0.5);
                    viewpointorigin.append(',');
                    viewpointorigin.append(0);
                    break;
                }
            }
            if(viewpoint.length() > 0) {
                el.addAttribute("viewpoint", viewpoint.toString());
            }
            if(viewpointorigin.length() > 0) {
                el.addAttribute("viewpointorigin", viewpointorigin.toString());
            }

            // skewangle is written as a float string for every non-default angle, e.g. 45 gives
            // "45.0", whether or not a viewpoint was found.
            el.addAttribute("skewangle", String.valueOf(skewAngle));
        }
        float rotationX = AttributeChecker.getRotationX(attrLib, row, lib);
        float rotationY = AttributeChecker.getRotationY(attrLib, row, lib);
        // Rotation is written as "x,y" with x negated, and only when either value is non-zero. For
        // example, rotationX 20 and rotationY 10 give "-20.0,10.0".
        if (rotationX != 0 || rotationY != 0) {
            el.addAttribute("rotationangle", new StringBuffer().append(-rotationX).append(',').append(rotationY).toString());
        }
        // A non-negative depth goes to backdepth and a negative one to foredepth with the sign
        // removed: -12 gives foredepth "12.0pt", and 0 gives backdepth "0.0pt", so one of the two
        // is always written.
        float depth = AttributeChecker.getDepth(attrLib, row, lib);
        String key;
        String value;
        if(depth >= 0) {
            value = depth + unit;
            key = "backdepth";
        } else {
            value = (-depth) + unit;
            key = "foredepth";
        }
        el.addAttribute(key, value);
        // Perspective is the only projection written; otherwise no type attribute is added.
        boolean perspective = AttributeChecker.isPerspective(attrLib, row, lib);
        if(perspective) {
            el.addAttribute("type", "perspective");
        }
        // Preset 0 selects wire-frame rendering, 1 adds nothing, 2 adds a fixed specularity, and 3
        // adds specularity, diffusity and metal. Other values add nothing.
        int preset = AttributeChecker.getThreeDType(attrLib, row, lib);
        switch(preset) {
            case 0: {
                el.addAttribute("render", "wireFrame");
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                el.addAttribute("specularity", "80000f");
                break;
            }
            case 3: {
                el.addAttribute("specularity", "80000f");
                el.addAttribute("diffusity", "43712f");
                el.addAttribute("metal", "t");
                break;
            }
        }
        // The brightness value is compared exactly with two float constants; only those two write
        // brightness and light levels, and any other value writes none.
        float zRotation = AttributeChecker.getBrightness(attrLib, row, lib);
        if(zRotation == 0.7f) {
            el.addAttribute("brightness", "10000f");
            el.addAttribute("lightlevel", "44000f");
            el.addAttribute("lightlevel2", "24000f");
        } else if(zRotation == 0.4f) {
            el.addAttribute("brightness", "4000f");
            el.addAttribute("lightlevel", "52000f");
            el.addAttribute("lightlevel2", "14000f");
        }
        // The 3-D colour is written only when HtmlUtils gives a hex string for it.
        String c = HtmlUtils.toHexColor(AttributeChecker.getThreeDColor(attrLib, row, lib), null);
        if (c != null) {
            el.addAttribute("color", c);
        }
        // Light positions skip components equal to the values tested here: an x of 50000 for the
        // first light, -50000 for the second, and a y of 0. When x is skipped but y is not, the
        // string starts with a comma, so x 50000 with y 20000 gives ",20000".
        StringBuffer lightPosition1 = new StringBuffer();
        StringBuffer lightPosition2 = new StringBuffer();
        float[] xy = AttributeChecker.getLightPosition(attrLib, row, lib);
        int x = (int)xy[0];
        if(x != 50000) {
            lightPosition1.append(x);
        }
        int y = (int)xy[1];
        if(y != 0) {
            lightPosition1.append(',');
            lightPosition1.append(y);
        }

        xy = AttributeChecker.getLightPosition2(attrLib, row, lib);
        x = (int)xy[0];
        if(x != -50000) {
            lightPosition2.append(x);
        }
        y = (int)xy[1];
        if(y != 0) {
            lightPosition2.append(',');
            lightPosition2.append(y);
        }
        if(lightPosition1.length() > 0) {
            el.addAttribute("lightposition", lightPosition1.toString());
        }
        if(lightPosition2.length() > 0) {
            el.addAttribute("lightposition2", lightPosition2.toString());
        }
        return true;
    }

    /**
     * Writes the flip style attribute ("x", "y" or "x y") into el; nothing is written when neither
     * flip is set.
     */
    private void writeFlip(boolean isGroup, DefaultIValue el, int objectType) {
        String flip = null;
        boolean flipX = false;
        boolean flipY = false;
        // isGroup is writeShape's connector flag, so connectors read their own flip flags instead
        // of the shape's.
        if(isGroup) {
            Connector connector = (Connector)shape.getShapeByPointer();
            flipX = connector.isMXFlip();
            flipY = connector.isMYFlip();
        } else {
            flipX = shape.isHorizontalFlip();
            flipY = shape.isVerticalFlip();
            // objectType here holds the shapetype passed by writeShape; 75 marks objects written
            // as pictures. The parameter is then reloaded with the real object type.
            if(objectType == 75) {
                // the flip is kept only for these object types when they carry data
                objectType = shape.getObjectType();
                if((objectType == 0 ||
                        objectType == 17 ||
                        objectType == 5 ||
                        objectType == 6 ||
                        objectType == 12) && PictureStreamUtil.getPictureSize(shape.getDataByPointer(), 0) > 0) {
                } else {
                    flipX = false;
                    flipY = false;
                }
            }
        }
        if(flipX && flipY) {
            flip = "x y";
        } else if(flipX) {
            flip = "x";
        } else if(flipY) {
            flip = "y";
        }
        if(flip != null) {
            el.addAttribute("flip", flip);
        }
    }
    
    // Writes a group element and its children; nested groups are written recursively.
    private Element writeGroup(Element parent, ShapeObject group, boolean isBackground, boolean isPlaceholder) {
        // The GROUP element is added under parent first, so that writeShape can, in mode 4, put
        // the id for a top-level group on parent.
        Element groupVml = parent.addElement(new QName("GROUP", context.vmlNamespace));
        this.shape = group;
        // isBackground is passed as writeShape's nested flag: false when writeObject writes a
        // top-level group, true for groups inside groups. asCanvas is true, so a type-21 group is
        // marked editas canvas.
        writeShape(parent, groupVml, true, isBackground, -1);
        int objectType = group.getObjectType();
        // A type-21 group also gets its own shapetype and shape element inside the GROUP, for its
        // own fill and outline.
        if(objectType == 21) {
            writeShape(groupVml, false);
            writeSlideShapes(groupVml, true);
        }
        // A group's entry animation, if the slide has one, is attached to the group element and
        // not to its children.
        if(formatter != null) {
            HashMap<Integer, AnimationInfo> animation = formatter.animationMap;
            if(animation != null) {
                AnimationInfo animationInfo = animation.get(group.getObjectID());
                if(animationInfo != null) {
                    addAnimation(groupVml, animationInfo);
                }
            }
        }
        // Children are written in getDirectChild order. Groups (22, 21) recurse, and other
        // children reuse this writer by assigning shape, so after the loop shape holds the last
        // child written, not the group.
        ShapeObject shapes[] = ((CompositeObject)group).getDirectChild();
        if(shapes != null) {
            for(int i = 0, length = shapes.length; i < length; i++) {
                objectType = shapes[i].getObjectType();
                if(objectType == 22 || objectType == 21) {
                    writeGroup(groupVml, shapes[i], true, isPlaceholder);
                } else {
                    shape = shapes[i];
                    writeShape(groupVml, false);
                    writeSlideShapes(groupVml, true);
                    // A child gets its own img fallback, placed next to the group under parent, in
                    // two cases. One is outside placeholder mode, in modes 5, 2 or 1, when
                    // needsTextFill is true. The other is any type-3 child in mode 1. writeObject
                    // passes isPlaceholder true when it writes one fallback for the whole group
                    // instead.
                    if((!isPlaceholder
                            && (exportMode == 5 || exportMode == 2 || exportMode == 1)
                            && needsTextFill(shape))
                            || (exportMode == 1 && objectType == 3)) {
                        writeImageElement(parent, true, true);
                    }
                    
                }
            }
        }
        return groupVml;
    }

    // Writes the shape's handles with their position and ranges.
    private void writeHandles(BaseShape shape, Element el) {
        // Nothing is written when the shape has no handle formulas; otherwise each handle becomes
        // one h element.
        ShapeFormulas handles[] = shape.getHandler();
        if(handles != null) {
            Branch handlesElement = el.addElement(new QName("handles", context.vmlNamespace));
            for(int i = 0; i < handles.length; i++) {
                ShapeFormulas handle = handles[i];
                // Formula slots 0–4 become position, xrange, yrange, polar and radiusrange, each
                // written as "first,second". A null slot leaves that attribute out, but every
                // handle still gets its h element.
                HandlePoint p = handle.getFormula(0);
                Element point = handlesElement.addElement(new QName("h", context.vmlNamespace));
                if(p != null) {
                    point.addAttribute("position", p.getFirst() + "," + p.getSecond());
                }
                p = handle.getFormula(1);
                if(p != null) {
                    point.addAttribute("xrange", p.getFirst() + "," + p.getSecond());
                }
                p = handle.getFormula(2);
                if(p != null) {
                    point.addAttribute("yrange", p.getFirst() + "," + p.getSecond());
                }
                p = handle.getFormula(3);
                if(p != null) {
                    point.addAttribute("polar", p.getFirst() + "," + p.getSecond());
                }
                p = handle.getFormula(4);
                if(p != null) {
                    point.addAttribute("radiusrange", p.getFirst() + "," + p.getSecond());
                }
            }
        }
    }

    private int index;

    /**
     * Never set; the slide's entry effects collectAnimations gathers go to formatter.animationMap, which
     * addAnimation reads (the pieces name the slide text writer's class ObjectWriter, TextWriter and
     * SlideTextWriter - one class, not written yet).
     */
    private SlideTextWriter textWriter;

    private ExportTarget getPath;

    private boolean noVmlFallback;
    /** When set, shape text is not written into the DIV (its text object is left out, alignment stays centred). */
    private boolean noTextObjects;

    private boolean active;

    private int depth;

    private int total;

    protected HashMap<Integer, String> shapesId;

    /**
     * Fills v:imagedata with the src of the current picture, copying or converting its file into
     * the export folder, then adds the picture's colour and crop adjustments. On return cacheKey
     * holds the chosen name, which exportImage reuses for the fallback.
     */
    private void writePicture(Element xelem) {
        // An image already chosen for this shape by writeShape(Element) is linked directly,
        // without copying any file.
        if (this.cacheKey != null) {
            xelem.addAttribute("src", cacheKey);
            if (context.forClipboard) {
                xelem.addAttribute(new QName("title", context.officeNamespace), "clip_pic");
            }
            return;
        }
        // For media objects (5, 12, 6) the data is cast to Media below, so the data object serves
        // both as Picture and as Media here.
        Picture pic = (Picture) this.shape.getDataByPointer();
        if (pic != null) {
            String path = PictureStreamUtil.resolvePicturePath(pic, 0);
            // No stored path: a media object gets its view image written as a PNG in modes 1 and
            // 2, or whenever the media has a file name. exportFlag then records that the src is a
            // rendering.
            if (path == null) {
                boolean b = true;
                int obType = shape.getObjectType();
                if (obType == 5
                        || obType == 12 || obType == 6) {
                    b = (exportMode == 1 || exportMode == 2 || ((Media) shape
                        .getDataByPointer()).getFileName() != null);
                    if (b) {
                        path = context.newFileName(context.filesDir,
                                              ".png");
                        context.countImage();
                        ImageToFile.imageToFile(shape.getViewImage(), path);
                        exportFlag = true;
                    }
                }
                // In slide modes, a placeholder (types 1–29) whose media has no file name removes
                // the element. b stays true for other object types, so only that case takes this
                // path.
                if (exportMode != 1 && exportMode != 2) {
                    int i = shape.getPlaceHolderType();
                    if (i > 0 && i < 30 && !b) {
                        xelem.getParent().remove(xelem);
                        return;
                    }
                }
            }
            String prPath = path;

            // The o:title is the bare file name without folder or extension (getBaseName). When
            // that cannot be formed, only clipboard output gets a fixed title.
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
                // A cached name means the file was exported earlier; it only needs the relative
                // prefix below.
                String filePath = this.attrMap != null
                    ? this.attrMap.get(path)
                    : null;
                if (filePath == null) {
                    // Enhanced metafiles: an .emz is first unpacked to its data path, and on any
                    // error the original path is kept. The file is then gzip-compressed into a new
                    // .emz in the output folder. In an EIO conversion with bytes in
                    // PictureDataCache, those bytes are compressed instead. Any failure is logged
                    // and the source path is linked.
                    if (path.endsWith(".emf") || path.endsWith(".emz")) {
                        if (path.endsWith(".emz")) {
                            try {
                                String extractPic = PictureStreamUtil
                                    .toDataPath(path);
                                if (FileCompare.decompress(path, extractPic)) {
                                    path = extractPic;
                                }
                            } catch (Exception ex) {
                            }
                        }
                        try {
                            if (MainControl.forEIOConvert && PictureDataCache.data.get(path) != null)
                                path = compressPicture(path,
                                                       PictureDataCache.data.get(path),
                                                       ".emz");
                            else
                                path = compressImageFile(path, ".emz");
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
                    } else if (path.endsWith(".wmf") || path.endsWith(".wmz")) {
                        // Windows metafiles take the same route, always compressing from the file
                        // on disk.
                        if (path.endsWith(".wmz")) {
                            try {
                                String extractPic = PictureStreamUtil
                                    .toDataPath(path);
                                if (FileCompare.decompress(path, extractPic)) {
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
                        // Placeholder file names: the picture's source image, or a new image of at
                        // least 1×1 pixels sized to the shape, is written to a temporary GIF; if
                        // that fails, it is written again with format argument 3.
                        BufferedImage image = pic.getSrcImage();
                        if (image == null) {
                            int w = (int) shape.getWidth();
                            int h = (int) shape.getHeight();
                            w = (w > 0) ? w : 1;
                            h = (h > 0) ? h : 1;
                            image = new BufferedImage(w, h, 2);
                        }
                        path = BitFlags.getTempPath(".gif");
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
                        // The file is copied into the export folder, relative when relativePaths
                        // is set, and convertImage receives the suffix to use or null.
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
                                    // Same suffix check as above. With suffixes {jpg, jpeg},
                                    // "a.JPEG" matches at index 1 and extName stays null; "a.dat"
                                    // never matches, and the last pass sets "jpg".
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
                        // Same copy and conversion as in the placeholder branch.
                        String extractPic = context
                            .copyFile(filePath, this.relativePaths);
                        filePath = this.context.convertImage(extractPic,
                                                                     extName,
                                                                     this.relativePaths);
                    }
                    // A successful name is registered with addFile and cached under the picture's
                    // resolved path. The path is resolved again because path may by now point at a
                    // decompressed or temporary file.
                    if (filePath != null && filePath.length() > 0) {
                        if (this.attrMap == null) {
                            this.attrMap = new HashMap<String, String>();
                        }
                        context.addFile(filePath.substring(filePath
                                                                                 .lastIndexOf(File.separator) + 1));
                        this.attrMap.put(PictureStreamUtil
                                         .resolvePicturePath(pic, 0),
                                         filePath.substring(filePath
                                                            .lastIndexOf(File.separator) + 1));
                    }
                } else {
                    // A cached name only needs the relative directory prefix, which is created on
                    // first use.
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
                // Mode 2 leaves src out for a ".txt" name, and mode 1 removes the whole element
                // for one; the remaining modes write the name as it is.
                if (exportMode == 2) {
                    if (!filePath.endsWith(".txt")) 
                        xelem.addAttribute("src", filePath);
                } else if (exportMode == 1) {
                    if (filePath.endsWith(".txt")) {
                        xelem.getParent().remove(xelem);
                        return;
                    }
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
            // Picture adjustments are written only for pictures whose getISheet is non-null.
            Object obj = pic.getISheet();
            if (obj == null) {
                return;
            }
            // Mode 1 writes grayscale, and mode 2 writes grayscale plus bilevel.
            int grayType = pic.getMode();
            if (grayType == 1) {
                xelem.addAttribute("grayscale", "t");
            } else if (grayType == 2) {
                xelem.addAttribute("grayscale", "t");
                xelem.addAttribute("bilevel", "t");
            }
            // Brightness and contrast are written only when they differ from 50, converted by
            // FcShapeLayout into fixed values with an "f" suffix.
            int lumInt = pic.getLumInt();
            if (lumInt != 50) {
                xelem.addAttribute("blacklevel",
                                   String.valueOf(FcShapeLayout.percentToFixed(lumInt)) + "f");
            }
            int contrast = pic.getContrastInt();
            if (contrast != 50) {
                xelem.addAttribute("gain", String.valueOf(FcShapeLayout.percentToScale(contrast))
                                   + "f");
            }
            // A transparency colour becomes chromakey in hex.
            Color transColor = pic.getTransparencyColor();
            if (transColor != null) {
                xelem.addAttribute("chromakey", HtmlUtils
                                   .toHexColor(transColor, null));
            }
            // Crop is skipped while exportFlag shows the src is a view image rendered above. Each
            // non-zero side is multiplied by the constant and truncated.
            if (!exportFlag) {
                // crop values are written as fixed-point numbers with an "f" suffix
                double cropValue = pic.getCropTop();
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
            // Without picture data no imagedata is written at all.
            xelem.getParent().remove(xelem);
        }
    }

    /**
     * Completes an HTML img fallback for the current shape: src, a v:shapes link back to the VML
     * element, and its size. writeImageElement and writeShape(…, int) must have run first, so that
     * document holds the shape's id.
     */
    private void writeShape(Element xelem, boolean addShapesAttr,
                            boolean useShowBounds, boolean excelObject,
                            boolean rotatedText) {
        // exportImage renders or reuses the image file and returns its name.
        String path = this.exportImage(useShowBounds, excelObject);
        if (context.forClipboard) {
            path = "file:///" + path;
        }
        // getPath is never assigned in this class, so this prefixing branch is skipped.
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
            // In mode 1, a user-named shape is linked by its name, with escaping on; otherwise the
            // link uses the id that writeShape(…, int) stored in document for its column.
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
                xelem.addAttribute(new QName("shapes", context.vmlNamespace),
                                   (String) document.get(shape
                                                               .getColumnNumber()));
            }
        }
        // Mode 5 places the image absolutely through formatter.formatLength, either by show bounds
        // (useShowBounds) or by the shape box.
        if (exportMode == 5) {
            DefaultIValue xStyle = new DefaultIValue();
            xStyle.addAttribute("position", "absolute");
            if (useShowBounds) {
                Rectangle2D.Float rect = shape.getShowBounds();
                xStyle.addAttribute("left", this.formatter
                                      .formatLength((float) rect.getX(), true));
                xStyle.addAttribute("top", this.formatter
                                      .formatLength((float) rect.getY(), false));
                xStyle.addAttribute("width", this.formatter
                                      .formatLength((float) rect.getWidth(), true));
                xStyle.addAttribute("height", this.formatter
                                      .formatLength((float) rect.getHeight(), false));
            } else {
                xStyle.addAttribute("left", this.formatter.formatLength(shape
                                                        .getX(), true));
                xStyle.addAttribute("top", this.formatter.formatLength(shape.getY(),
                                                        false));
                xStyle.addAttribute("width", this.formatter.formatLength(shape
                                                          .getWidth(), true));
                xStyle.addAttribute("height", this.formatter.formatLength(shape
                                                           .getHeight(), false));
            }
            CompoundAttribute cattr = new CompoundAttribute(
                                                            "STYLE", xStyle);
            xelem.add(cattr);
        } else {
            // Other modes give only width and height taken from the show bounds, each at least 1;
            // a 0.4-wide line gets width "1.0".
            double scaleX = shape.getShowBounds().getWidth();
            double scaleY = shape.getShowBounds().getHeight();
            scaleY = (scaleY < 1.0) ? 1.0 : scaleY;
            scaleX = (scaleX < 1.0) ? 1.0 : scaleX;
            xelem.addAttribute("width", String.valueOf(scaleX));
            xelem.addAttribute("height", String.valueOf(scaleY));
        }
        // Excel chart fallbacks and rotated-text fallbacks get the "shape" class and a v:dpi of
        // 96.
        if (excelObject || rotatedText) {
            xelem.addAttribute("class", "shape");
            xelem.addAttribute(new QName("dpi", context.vmlNamespace),
                               "96");
        }
        // Inside a link (parent element <a>), the image gets border 0.
        if (xelem.getParent() != null
            && "a".equalsIgnoreCase(xelem.getParent().getName())) {
            xelem.addAttribute("border", "0");
        }
    }

    /**
     * Writes from and to for a v:line; "to" is always the start point plus width and height.
     * rawCoords is writeShape's nested flag.
     */
    private void writeLineCoords(Element xelem,
                                 boolean rawCoords) {
        String startCoordinate, endCoordinate;
        // Lines inside a group use unitless coordinates from the raw box: docScale in mode 2, no
        // scaling in mode 1, defaultScale otherwise.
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
            // Top-level lines use points with the unit. Mode 1 positions are relative to the
            // reference cell, and mode 2 uses getX(true)/getY(true). With pointFactor f, x 200 and
            // width 400 give from 200/f and to 600/f.
            float shapeX0, shapeY0;
            if (exportMode == 1) {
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

    /**
     * Fills p:media from the media data of the current shape; with no data the element is removed.
     */
    private void writeMedia(Element xelem) {
        Media media = (Media) shape.getDataByPointer();
        if (media != null) {
            String path = media.getFileName();
            if (path != null && path.length() > 0) {
                File f = new File(path);
                // File.length returns 0 for a missing file, so the length attribute is then left
                // out, but the file is still copied and linked.
                long l = f.length();
                if (l > 0) xelem.addAttribute("length", String
                                              .valueOf(l));
                // href gets the copied file's name, relative when relativePaths is set, and the
                // name is registered with addFile.
                path = context.copyFile(path, this.relativePaths);
                context.addFile(path.substring(path
                                                                         .lastIndexOf(File.separator) + 1));
                xelem.addAttribute("href", path);
            } else {
                // Placeholder media without a file removes the element and returns before any type
                // attributes are written.
                int i = shape.getPlaceHolderType();
                if (i > 0 && i < 30) {
                    xelem.getParent().remove(xelem);
                    return;
                }
            }
            // Content type 12 gets the fixed track values shown, 5 is midi, 6 is mci, and every
            // other type is written as embeddedWAV.
            int contType = media.getContentType();
            String mediaType;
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
     * Adds the img fallback for the current shape next to its VML markup, not inside it. Clipboard
     * output gets no fallback.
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
        // If the climb ends on the VML conditional comment itself, its parent is used, so the
        // fallback sits beside the comment and not inside it.
        if (name.equalsIgnoreCase("[if gte vml 1]")) {
            Element parent = curElem.getParent();
            if (parent != null) {
                curElem = parent;
            }
        }
        boolean rotatedText;
        // Mode 5 slide fallbacks use "[if !ppt]". In modes 1 and 2, shapes with vertical text that
        // are not groups use "[if !RotText]"; everything else uses "[if !vml]". Nothing is wrapped
        // when noVmlFallback is set.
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
        // Position from getX(true)/getY(true); only mode 2 uses it here, to decide whether the
        // image needs positioning.
        float x = shape.getX(true);
        float y = shape.getY(true);
        Element img;
        boolean excelObject;
        // Mode 2 at a non-zero position: layout types 0 and 6 get a bare img. Type 3 is offset
        // through a table whose first cell is x wide and y high. The rest use a span that is
        // absolute for types other than 1 and 2 (type 4 also gets z-index -1) and left-aligned for
        // 1 and 2.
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
                    addPositionStyle(false, style, false, null);
                }
                span.add(new CompoundAttribute("STYLE", style));
            } else {
                img = curElem.addElement("img");
            }
            excelObject = false;
        } else if (exportMode == 1 && !noVmlFallback) {
            // Mode 1 uses an absolutely placed span. A type-3 object (a chart in mode 1) gets its
            // img inside an "[if !excel]" block between two other markers, and excelObject is set
            // so that writeShape adds the shape class and dpi.
            Element span = curElem.addElement("SPAN");
            DefaultIValue style = new DefaultIValue();
            style.addAttribute("mso-ignore", "vglayout");
            style.addAttribute("position", "absolute");
            addPositionStyle(false, style, false, null);
            span.add(new CompoundAttribute("STYLE", style));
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
        // useShowBounds and the flags chosen above decide how writeShape sizes and classes the
        // img.
        writeShape(img, true, useShowBounds, excelObject, rotatedText);
    }

    /**
     * Writes o:OLEObject attributes and appends the (ObjectID, metafile path) pair to
     * context.oleObjects. Nothing is written in an EIO conversion or when the data is not an
     * OleObject.
     */
    private void writeOle(Element oleElem) {
        if (MainControl.forEIOConvert) {
            return;
        }
        ShapeEditor ob = shape.getDataByPointer();
        if (ob instanceof OleObject) {
            OleObject ole = (OleObject) ob;
            String path = ole.getMetaFile();
            // A ".ezf" metafile inside the temp folder is referred to without that last extension,
            // e.g. "x.wmf.ezf" becomes "x.wmf".
            if (path != null && path.endsWith(".ezf") && path.indexOf(FileConstants.tempFolder) != -1) {
                path = path.substring(0, path.lastIndexOf("."));
            }
            oleElem.addAttribute("Type", "Embed");
            oleElem.addAttribute("ProgID", FcShapeLayout.getProgId(path, ""));
            // ShapeID is the id document holds for this shape, so the VML shape element must be
            // written first, as writeShapeXml does.
            oleElem.addAttribute("ShapeID", (String) document.get(shape.getColumnNumber()));
            String aspect = (ole.getDisTpye() == 1) ? "Icon" : "Content" ;
            oleElem.addAttribute("DrawAspect", aspect);
            String id = null;
            // Each id uses up one context.objectCounter. With counter 5, mode 1 gives "MBD" plus 8
            // hex digits of 0x01000000+5, i.e. "MBD01000005"; mode 2 gives "_16777221"; other
            // modes give 256+5, i.e. "261".
            if (exportMode == 1) {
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
            context.oleObjects.add(values);
        }
    }

    /**
     * Writes p:placeholder type and position. layoutType arrives as the shape's placeholder type
     * and is remapped for some slide model types before it indexes
     * SlideConstants.placeholderTypes.
     */
    private void writeTypeAndPosition(Element xelem,
                                      int layoutType, ShapeObject shapeObject) {
        String name;
        try {
            int modelType;
            // Without a slide the model type counts as 4, for which nothing is remapped.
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
            // An index outside the table throws; the exception is logged and the type is left out,
            // while position may still be written.
            name = SlideConstants.placeholderTypes[layoutType];
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
            name = null;
        }
        if (name != null) {
            ShapeEditor ob = shapeObject.getDataByPointer();
            // A picture placeholder (the name at index 22) whose Picture has an image path removes
            // the element instead of writing a type.
            if (SlideConstants.placeholderTypes[22].equals(name) && ob != null
                    && ob instanceof Picture && ((Picture)ob).getImagePath()!=null) {
                xelem.getParent().remove(xelem);
                return;
            }
            xelem.addAttribute("type", name);
        }
        // A negative layout position writes nothing.
        int layoutPosition = shape.getLayoutPosition();
        if (layoutPosition >= 0) {
            xelem.addAttribute("position", String.valueOf(layoutPosition));
        }
    }

    /**
     * 写入路径及坐标尺寸
     * 
     * @param element
     * @param arc
     *            圆弧（或弓形／扇形参数）
     */
    private void writePath(Element element, int[] arc) {
        // Freeform lines (object 1, shapetype 0) build a path from the Line's point and index
        // lists; line type 3 writes no path at all.
        if (shape.getObjectType() == 1
                && shape.getShapeType() == 0) {
            Line line = (Line) shape.getShapeByPointer();
            if (line.getLineType() == 3)
                return;

            // Flipped lines outside a group are flipped with flipShape before the points are read,
            // and the same call is made again after the path is built.
            boolean needRestoreFlip = false;
            boolean horizontalFlip = shape.isHorizontalFlip();
            boolean verticalFlip = shape.isVerticalFlip();
            if (shape.getParentObject() == null
                    && (horizontalFlip || verticalFlip)) {
                RotateOrFlipSupport.flipShape(shape, horizontalFlip,
                        verticalFlip);
                needRestoreFlip = true;
            }

            StringBuffer path = new StringBuffer();
            line.setStartAndEndPoint();
            // Coordinates are made relative to the smaller of the start and end x, and to the
            // start y.
            float offsetX = line.getStartX();
            float endPointXInObjcet = line.getEndX();
            offsetX = offsetX > endPointXInObjcet ? endPointXInObjcet
                    : offsetX;
            float offsetY = line.getStartY();

            // Each index entry packs a join type in its low bits (appendJoinType) and a segment
            // kind in its high bits. 1 writes "l"; 0 writes "c" and takes an extra point; after a
            // 2, the next entry starts with "m".
            int[] indexs = line.getIndexList();
            float[] coordinate = line.getPointsList();
            // index walks coordinate pairs and stops the loop when it runs past the list. pre
            // holds the previous entry's segment kind, and j records that a new subpath was
            // started.
            for (int length = coordinate.length, count = indexs.length, index = 0, pre = 0, i = 0, j = 0; i < count; i++) {
                int low = ShapeHelper.extractLowBits(indexs[i]);
                byte _low = (byte) low;
                int high = ShapeHelper.extractHighBits(indexs[i]);
                byte _high = (byte) high;
                if (index >= length)
                    break;
                // Each coordinate goes through appendRotation, which writes nothing for an exact
                // 0. That gives forms like "m,10" that read the same way as the fixed shapetype
                // paths (e.g. "m,l21600,21600e").
                if (i == 0) {
                    path.append('m');
                    appendRotation(path, coordinate[index++] - offsetX);
                    path.append(',');
                    appendRotation(path, coordinate[index++] - offsetY);

                    appendJoinType(path, _low);
                    if (_high == 1)
                        path.append('l');
                    else if (_high == 0) { // 贝赛尔曲线
                        path.append('c');
                        appendRotation(path, coordinate[index++] - offsetX);
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetY);
                    }
                } else if (i + 1 == count) {
                    // The last entry writes its remaining points. A closed line with more than one
                    // entry and no extra subpath closes back to the first point with "x", using
                    // "c" and two control points when the last segment is a curve, else "l". The
                    // path then ends with "e".
                    if (pre == 0 || pre == 2) {
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetX);
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetY);
                        path.append(',');
                    }

                    if (index < length) {
                        appendRotation(path, coordinate[index++] - offsetX);
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetY);
                    }
                    if (line.isClose() && count > 1 && j == 0) {
                        if (_high == 0) {
                            path.append('c');
                            appendRotation(path, coordinate[index++] - offsetX);
                            path.append(',');
                            appendRotation(path, coordinate[index++] - offsetY);
                            path.append(',');
                            appendRotation(path, coordinate[index++] - offsetX);
                            path.append(',');
                            appendRotation(path, coordinate[index++] - offsetY);
                            path.append(',');
                        } else
                            path.append('l');
                        appendRotation(path, coordinate[0] - offsetX);
                        path.append(',');
                        appendRotation(path, coordinate[1] - offsetY);
                        path.append('x');
                    } else
                        appendJoinType(path, _low);
                    path.append('e');
                } else {
                    // Middle entries: after a curve the pending control point comes first, and
                    // after a kind-2 entry an "m" opens a new subpath, which also stops the
                    // closing above.
                    if (pre == 0) {
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetX);
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetY);
                        path.append(',');
                    } else if (pre == 2) {
                        path.append('m');
                        j = 1;
                    }

                    appendRotation(path, coordinate[index++] - offsetX);
                    path.append(',');
                    appendRotation(path, coordinate[index++] - offsetY);

                    appendJoinType(path, _low);
                    if (_high == 1)
                        path.append('l');
                    else if (_high == 0) { // 贝塞尔曲线
                        path.append('c');
                        appendRotation(path, coordinate[index++] - offsetX);
                        path.append(',');
                        appendRotation(path, coordinate[index++] - offsetY);
                    }
                }
                pre = _high;
            }

            // coordsize is the shape size times ScaleFactors.scale, truncated, matching the scale
            // appendRotation uses for path values.
            if (path.length() > 0) {
                StringBuffer _path = new StringBuffer();
                _path.append((int) (shape.getWidth() * ScaleFactors.scale));
                _path.append(',');
                _path.append((int) (shape.getHeight() * ScaleFactors.scale));
                element.addAttribute("coordsize", _path.toString());
                element.addAttribute("path", path.toString());
            }

            // Undoes the flip made before reading the points.
            if (needRestoreFlip) {
                RotateOrFlipSupport.flipShape(shape, horizontalFlip,
                        verticalFlip);
            }
            return;
        }

        // 弓形、扇形
        if (shape.getObjectType() == 1
                && shape.getShapeType() == 19
                && arc != null && arc.length > 0) {
            // Chords and pies (shapetype 19) use the 20 values writeAdjustments stored in arc.
            // Values 0–7 are the "wr" arc, 16–17 the centre and 18–19 the coordsize.
            StringBuffer arcPath = new StringBuffer();
            StringBuffer coordSize = new StringBuffer();
            coordSize.append(arc[18]);
            coordSize.append(',');
            coordSize.append(arc[19]);
            element.addAttribute("coordsize", coordSize.toString());
            // The arc is drawn twice: first as an open, unfilled curve ("nf" … "e"), then joined
            // to the centre and closed without a stroke ("ns", "x", "e").
            arcPath.append("wr")
                    .append(arc[0])
                    .append(',')
                    .append(arc[1])
                    .append(',')
                    .append(arc[2])
                    .append(',')
                    .append(arc[3])
                    .append(',')
                    .append(arc[4])
                    .append(',')
                    .append(arc[5])
                    .append(',')
                    .append(arc[6])
                    .append(',')
                    .append(arc[7])
                    .append("nfe")
                    .append("wr")
                    .append(arc[0])
                    .append(',')
                    .append(arc[1])
                    .append(',')
                    .append(arc[2])
                    .append(',')
                    .append(arc[3])
                    .append(',')
                    .append(arc[4])
                    .append(',')
                    .append(arc[5])
                    .append(',')
                    .append(arc[6])
                    .append(',')
                    .append(arc[7])
                    .append('l')
                    .append(arc[16])
                    .append(',')
                    .append(arc[17])
                    .append("nsx")
                    .append('e');
            element.addAttribute("path", arcPath.toString());
        }
    }

    /**
     * 用于ArrowHead
     * 
     * @param element
     */
    private void writeArrowOk(Element element) {
        element.addAttribute("arrowok", "t");
    }

    /**
     * 写入旋转角
     * 
     * @param isGroup
     * @param element
     */
    private void writeRotation(boolean isGroup, DefaultIValue element) {

        // isGroup is writeShape's connector flag, so connectors use their own rotation.
        BaseShape shape = this.shape.getShapeByPointer();

        // _r stays null for a zero angle, so no rotation attribute is written.
        String _r = null;
        float r;
        if (isGroup) {
            r = ((Connector) shape).getMRotation();
        } else {
            r = this.shape.getRotateAngle();
        }

        // The cast truncates rather than rounds: 12.3456 gives "12.345" and -7.0009 gives "-7.0".
        if (r != 0) {
            r = (int) (r * 1000) / 1000f; // 保留三位小数
            _r = String.valueOf(r);
        }

        if (_r != null) {
            element.addAttribute("rotation", _r);
        }
    }

    /**
     * 写入阴影效果
     * 
     * @param element
     * @return 返回阴影效果是否设置过
     */
    private boolean writeShadow(Element element) {

        // Shadow settings are read through CharAttrHelper with the shape's shadow lib/row pair
        // (poolIndex and id hold the same values). Each accessor stands for one shadow property:
        // isItalic → on, isUnderline → obscured, getKerning → opacity, getSize → style, getFlags →
        // kind of description.
        SharedAttrLib attrLib = shape.getCellObjectSheet().getParent()
                .getSharedAttrLib();
        int index = shape.getShadowAttLib();
        int row = shape.getShadowAttRow();
        int poolIndex = index;
        int id = row;
        SharedAttrLib attributes = attrLib;

        boolean cleared = false;
        int objectType = shape.getObjectType();
        // Object types 8, 31, 32 and objects the formatter writes itself get no shadow; false
        // makes writeShapeXml remove the element.
        if (objectType == 8
                || (formatter != null && formatter.hasObject(shape))
                || objectType == 31
                || objectType == 32) {
            cleared = false;
        } else {
            String on = null;
            boolean italic = CharAttrHelper.isItalic(attributes, id, poolIndex);
            if (italic) {
                on = "t";
            }

            String obscured = null;
            boolean underline = CharAttrHelper.isUnderline(attributes, id, poolIndex);
            if (underline) {
                obscured = "t";
            }

            // Only a kerning value of exactly 128 writes an opacity, ".5".
            int kerning = CharAttrHelper.getKerning(attributes, id, poolIndex);
            String opacity = null;

            // 设置透明度。
            if (kerning == 128) {
                opacity = ".5";
            }

            int style = CharAttrHelper.getSize(attributes, id, poolIndex);

            // 取得阴影颜色。
            Color ctr = CharAttrHelper.getCharColor(attributes, id, poolIndex);

            // Without a stored colour, the colour is derived through ShapeFunctions from a blended
            // shadow colour for this style.
            if (ctr == null) {
                int oldFeature = CharAttrHelper.getKerning(attributes, id, poolIndex);
                Color preColor = ShapeFunctions.getShadowBlend(attributes,
                        shape, style, 0);
                ctr = ShapeFunctions.resolveColorWithDefault(attributes, shape,
                        null, oldFeature, style, 0, preColor);
            }

            // colorValue may append a scheme index in slide modes, e.g. a hex colour followed by "
            // [2]".
            String color = colorValue(ctr,
                    CharAttrHelper.getHighlight(attributes, id, poolIndex), null);

            // type, color2 and matrix start as the values used when nothing below replaces them.
            String type = "perspective";
            String color2 = "shadow add(102)";
            String matrix = "";
            // A flag of Integer.MAX_VALUE selects a preset described by style, with parameters
            // from FcShapeLayout.getShadowParams. Any other flag means explicit values stored in
            // the attributes.
            int flag = CharAttrHelper.getFlags(attributes, id, poolIndex);
            String offset;
            String offset2;
            String origin;

            // 写入阴影
            if (flag == Integer.MAX_VALUE) {

                // A mode-7 placeholder of type 4 gets only obscured, and the element is kept.
                if (exportMode == 7) {
                    if (shape != null) {
                        int ty = shape.getPlaceHolderType();
                        if (ty == 4) {
                            element.addAttribute("obscured", "t");
                            return true;
                        }
                    }
                }

                // Style 20 means no shadow. A style-13 shadow that is not switched on, with zero
                // lead and gap and the colour "#808080", is also treated as no shadow.
                if (style == 20)
                    return false;

                int lead = CharAttrHelper.getLead(attributes, id, poolIndex);
                int gap = CharAttrHelper.getGap(attributes, id, poolIndex);
                if (style == 13 && italic == false
                        && lead == 0 && gap == 0
                        && "#808080".equalsIgnoreCase(color))
                    return false;

                int[] params = FcShapeLayout
                        .getShadowParams(style, lead, gap);

                // params[0] picks the kind: 1 double, 2 perspective without color2, 5 emboss with
                // a darker line colour when no colour is set. Anything else writes no type.
                if (params[0] == 1) {
                    type = "double";
                    color2 = "shadow add(102)";
                } else if (params[0] == 2) {
                    type = "perspective";
                    color2 = null;
                } else if (params[0] == 5) {
                    if (color == null)
                        color = "lineOr darken(153)";
                    type = "emboss";
                    color2 = "shadow add(102)";
                } else {
                    type = null;
                    color2 = null;
                }

                // params 1 and 2 give offset unless lead or gap is unset (MAX_VALUE). params 3 and
                // 4 are doubled for offset2, so 2 and 1 give "4pt,2pt", and zero for both writes
                // no offset2.
                int xOffset = params[1];
                int yOffset = params[2];

                int xOffset2 = params[3] * 2;
                int yOffset2 = params[4] * 2;

                if (lead == Integer.MAX_VALUE || gap == Integer.MAX_VALUE) {
                    offset = null;
                } else {
                    offset = new StringBuffer().append(xOffset).append(unit)
                            .append(",").append(yOffset).append(unit).toString();
                }

                if (xOffset2 == 0 && yOffset2 == 0) {
                    offset2 = null;
                } else {
                    offset2 = new StringBuffer().append(xOffset2).append(unit)
                            .append(",").append(yOffset2).append(unit)
                            .toString();
                }

                String originX = "";
                String originY = "";

                // For these styles the origin comes from params 11 and 12, where ±32768 gives ±.5
                // and other values give an empty part.
                if (style == 10 || style == 11 || style == 14 || style == 15
                        || style == 18) {
                    if (params[11] == 32768) {
                        originX = ".5";
                    } else if (params[11] == -32768) {
                        originX = "-.5";
                    }
                    if (params[12] == 32768) {
                        originY = ".5";
                    } else if (params[12] == -32768) {
                        originY = "-.5";
                    }
                } else {
                    // Other styles use rise and drop as the origin, negated for style 8. ±0.5 are
                    // written as ±.5, zero as empty, and others as float strings, e.g. ".5," when
                    // only x is set.
                    float _originX = CharAttrHelper.getRise(attributes, id, poolIndex);
                    float _originY = CharAttrHelper.getDrop(attributes, id, poolIndex);
                    if (style == 8) {
                        _originX *= -1;
                        _originY *= -1;
                    }

                    if (_originX == 0.5f) {
                        originX = ".5";
                    } else if (_originX == -0.5f) {
                        originX = "-.5";
                    } else if (_originX == 0f) {
                        originX = "";
                    } else {
                        originX = Float.toString(_originX);
                    }

                    if (_originY == 0.5f) {
                        originY = ".5";
                    } else if (_originY == -0.5f) {
                        originY = "-.5";
                    } else if (_originY == 0f) {
                        originY = "";
                    } else {
                        originY = Float.toString(_originY);
                    }
                }

                // origin is left out only when both parts are empty.
                if (originX.length() == 0 && originY.length() == 0) {
                    origin = null;
                } else {
                    origin = originX + "," + originY;
                }

                // Each preset style has a fixed matrix string; styles not listed keep the empty
                // matrix, which is not written.
                if (style == 2) {
                    matrix = ",56756f,,.5";
                } else if (style == 3) {
                    matrix = ",-56756f,,.5";
                } else if (style == 6) {
                    matrix = ",56756f,,-.5";
                } else if (style == 7) {
                    matrix = ",-56756f,,-.5";
                } else if (style == 8) {
                    matrix = ".75,,,.75";
                } else if (style == 9) {
                    matrix = "1.25,,,1.25";
                } else if (style == 10) {
                    if ((shape.getObjectType() != 2)
                            || CharAttrHelper.getFactor(attributes, id, poolIndex) != 0.5)
                        matrix = ",92680f,,,,-95367431641e-17";
                    else
                        matrix = ",46340f,,.5,,-4768371582e-16";
                } else if (style == 11) {
                    matrix = ",-92680f,,,,-95367431641e-17";
                } else if (style == 14) {
                    matrix = ",92680f,,-1,,-95367431641e-17";
                } else if (style == 15) {
                    matrix = ",-92680f,,-1,,-95367431641e-17";
                } else if (style == 18) {
                    matrix = ",,,.5,,-4768371582e-16";
                } else if (style == 19) {
                    matrix = ",,,-1";
                }
            } else {

                // 计算偏移
                int width = (int) CharAttrHelper.getRatio(attributes, id, poolIndex);
                int height = (int) CharAttrHelper.getMidline(attributes, id, poolIndex);
                // Explicit values: offset always comes from ratio and midline, truncated and
                // written with the unit.
                offset = new StringBuffer().append(width).append(unit)
                        .append(",").append(height).append(unit).toString();

                // offset2 comes from right and left and is left out when both are zero.
                width = (int) CharAttrHelper.getRight(attributes, id, poolIndex);
                height = (int) CharAttrHelper.getLeft(attributes, id, poolIndex);
                if (width == 0 && height == 0) {
                    offset2 = null;
                } else {
                    offset2 = new StringBuffer().append(width).append(unit)
                            .append(",").append(height).append(unit).toString();
                }

                // Flag 2 is an explicit perspective. The origin is bottom and top with zero parts
                // left empty, so "," when both are zero.
                if (flag == 2) {
                    float v1 = CharAttrHelper.getBottom(attributes, id, poolIndex);
                    float v2 = CharAttrHelper.getTop(attributes, id, poolIndex);
                    origin = "";
                    if (v1 != 0) {
                        origin += v1;
                    }
                    origin += ",";
                    if (v2 != 0) {
                        origin += v2;
                    }

                    // The matrix comes from four or six floats. The values listed are written as
                    // Java float strings, other non-zero values through formatFloat, and zero as
                    // empty. {0.5, 0, 0, 1.25} gives "0.5,,,1.25".
                    float[] perspective = CharAttrHelper.getCharFloats(attributes, id, poolIndex);
                    String tmp;
                    if (perspective.length == 4) {
                        matrix = "";

                        for (int i = 0; i < 4; i++) {
                            if (perspective[i] == 0.5 || perspective[i] == -0.5
                                    || perspective[i] == 0.75
                                    || perspective[i] == -1.25
                                    || perspective[i] == 1.25
                                    || perspective[i] == -1) {
                                tmp = String.valueOf(perspective[i]);
                            } else if (perspective[i] != 0) {
                                tmp = formatFloat(perspective[i]);
                            } else {
                                tmp = "";
                            }

                            matrix += (i != 3 ? tmp.concat(",") : tmp);
                        }
                    } else {
                        // The six-value form also writes -16 and -8 as fixed exponent strings.
                        matrix = "";
                        for (int i = 0; i < 6; i++) {
                            if (perspective[i] == -16) {
                                tmp = "-95367431641e-17";
                            } else if (perspective[i] == -8) {
                                tmp = "-4768371582e-16";
                            } else {
                                if (perspective[i] == 0.5 || perspective[i] == -0.5
                                        || perspective[i] == 0.75
                                        || perspective[i] == -1.25
                                        || perspective[i] == 1.25
                                        || perspective[i] == -1) {
                                    tmp = String.valueOf(perspective[i]);
                                } else if (perspective[i] != 0) {
                                    tmp = formatFloat(perspective[i]);
                                } else {
                                    tmp = "";
                                }
                            }
                            matrix += (i != 5 ? tmp.concat(",") : tmp);
                        }
                    }

                    type = "perspective";
                    color2 = null;
                } else if (flag == 1) {
                    type = "double";
                    color2 = "shadow add(102)";
                    origin = null;

                    matrix = "";
                } else if (flag == 5) {
                    type = "emboss";
                    if (color == null)
                        color = "lineOr darken(153)";
                    color2 = "shadow add(102)";
                    origin = null;

                    matrix = "";
                } else {
                    type = null;
                    color2 = null;
                    origin = null;
                    matrix = "";
                }
            }

            // 设置阴影开关状态
            if (italic) {
                element.addAttribute("on", "t");
            }

            // Each attribute below is written only when the code above produced a value.
            if (type != null) {
                element.addAttribute("type", type);
            }

            // Without any colour, slide modes fall back to "gray"; modes 1 and 2 write no colour.
            if (color != null) {
                element.addAttribute("color", color);
            } else if (exportMode != 1 && exportMode != 2) {
                element.addAttribute("color", "gray");
            }

            if (obscured != null) {
                element.addAttribute("obscured", "t");
            }

            if (opacity != null) {
                element.addAttribute("opacity", opacity);
            }

            if (color2 != null) {
                element.addAttribute("color2", color2);
            }

            if (origin != null) {
                element.addAttribute("origin", origin);
            }

            if (offset != null) {
                element.addAttribute("offset", offset);
            }

            if (offset2 != null) {
                element.addAttribute("offset2", offset2);
            }

            if (matrix != null && matrix.length() != 0) {
                element.addAttribute("matrix", matrix);
            }

            // true keeps the shadow element in writeShapeXml.
            cleared = true;
        }

        return cleared;
    }

    private HtmlExporter3 basePath;

    protected ExportContext exportContext;

    
    
    /**
     * Writes the adj attribute of a VML shape, except for chords and pies. For those (shapetype
     * 19) it fills coords with the 20 values writePath needs and writes the start and end angles
     * with the centre.
     */
    private void writeAdjustments(Element shapeElement, int[] coords) {
        StringBuffer buffer;
        int shapeType = shape.getShapeType();
              {
            // Shapes accepted by ShapeHelper.isChartShapeType are Connectors; their adj comes from
            // morph points in the else branch.
            if (!ShapeHelper.isChartShapeType(shapeType, false)) {
                if (shapeType == 19) {
                    Arc arc;
                    double startAngle;
                    double endAngle;
                    arc = (Arc) shape.getShapeByPointer();
                    // An arc outside a group is flipped into its drawn orientation before reading,
                    // and the same call is made again afterwards.
                    if (shape.getGroup() == null) {
                        arc.flip(shape.isHorizontalFlip(), shape.isVerticalFlip());
                    }

                    float shapeX = shape.getX();
                    float shapeY = shape.getY();
                    float width = arc.getLong() / 2.0F;
                    float height = arc.getShort() / 2.0F;
                    float ovalCenterX = arc.getOvalCenterX();
                    float ovalCenterY = arc.getOvalCenterY();
                    float left = ovalCenterX - width;
                    float top = ovalCenterY - height;
                    float right = ovalCenterX + width;
                    float bottom = ovalCenterY + height;
                    Point2D[] morphPoints = arc.getMorphPoint();
                    float p_x = (float) morphPoints[0].getX();
                    float p_y = (float) morphPoints[0].getY();
                    float p_x2 = (float) morphPoints[1].getX();
                    float p_y2 = (float) morphPoints[1].getY();
                    // coordinates are scaled into a 21600-unit space
                    float scaleX = 21600.0F / width;
                    float scaleY = 21600.0F / height;
                    // Values are relative to the shape origin and scaled by 21600 over the half
                    // axes. An ellipse whose box starts at the shape origin therefore spans 0 to
                    // 43200 on each axis.
                    float centerX = (ovalCenterX - shapeX) * scaleX;
                    float centerY = (ovalCenterY - shapeY) * scaleY;
                    coords[0] = (int) ((left - shapeX) * scaleX);
                    coords[1] = (int) ((top - shapeY) * scaleY);
                    coords[2] = (int) ((right - shapeX) * scaleX);
                    coords[3] = (int) ((bottom - shapeY) * scaleY);
                    coords[4] = (int) ((p_x - shapeX) * scaleX);
                    coords[5] = (int) ((p_y - shapeY) * scaleY);
                    coords[6] = (int) ((p_x2 - shapeX) * scaleX);
                    coords[7] = (int) ((p_y2 - shapeY) * scaleY);
                    // Entries 8–15 repeat entries 0–7.
                    coords[8] = coords[0];
                    coords[9] = coords[1];
                    coords[10] = coords[2];
                    coords[11] = coords[3];
                    coords[12] = coords[4];
                    coords[13] = coords[5];
                    coords[14] = coords[6];
                    coords[15] = coords[7];
                    coords[16] = (int) centerX;
                    coords[17] = (int) centerY;
                    // coordsize is the whole shape size in the same scaled space, so the arc
                    // values line up with the shape box.
                    coords[18] = (int) (shape.getWidth() * scaleX);
                    coords[19] = (int) (shape.getHeight() * scaleY);

                    // flip back to the original orientation
                    if (shape.getGroup() == null) {
                        arc.flip(shape.isHorizontalFlip(), shape.isVerticalFlip());
                    }

                    // Angles are reduced by 360 and then by 360 again while above 360, and negated
                    // when negative: 30 gives 330, 450 gives 90 and 800 gives 80.
                    for (startAngle = arc.getStartAngle() - 360.0D; startAngle > 360.0D; startAngle -= 360.0D) {
                        ;
                    }

                    if (startAngle < 0.0D) {
                        startAngle = -startAngle;
                    }

                    for (endAngle = arc.getEndAngle() - 360.0D; endAngle > 360.0D; endAngle -= 360.0D) {
                        ;
                    }

                    if (endAngle < 0.0D) {
                        endAngle = -endAngle;
                    }

                    // The angle is truncated before being multiplied by 65536: 90.7 gives 90 ×
                    // 65536 = 5898240.
                    int startValue = (int) startAngle * 65536;
                    int endValue = (int) endAngle * 65536;
                    shapeElement.addAttribute("adj", new StringBuffer().append(startValue).append(',').append(endValue).append(',').append((int) centerX).append(',').append((int) centerY).toString());
                    return;
                }

                // Other shapes copy their adjust values, comma-separated; a shape without values
                // writes no adj.
                int[] adjustments = shape.getShapeByPointer().getAdj();
                if (adjustments == null)
                    return;

                buffer = new StringBuffer();
                int len = adjustments.length;

                for (int i = 0; i < len; i++) {
                    buffer.append(adjustments[i]);
                    if (i + 1 != len) {
                        buffer.append(',');
                    }
                }
            } else {

                buffer = new StringBuffer();
                Connector connector = (Connector) shape.getShapeByPointer();
                int connectorType = connector.getType();
                Point2D.Float[] morphPoints = connector.getMMorphPoint();
                if (morphPoints != null && morphPoints.length > 0) {
                    Point2D.Float startPoint = connector.getMStartPoint();
                    Point2D.Float endPoint = connector.getMEndPoint();
                    // Mode 2 uses a minimum span of 0.05 × Units.unitScale and other modes 1. An
                    // end point closer than that to the start on either axis is moved out to
                    // exactly that span before the ratios are computed.
                    float minWidth = exportMode == 2 ? 0.05F * Units.unitScale : 1.0F;

                    if (endPoint.x - startPoint.x < minWidth) {
                        endPoint.setLocation(startPoint.x + minWidth, endPoint.y);
                    }

                    if (endPoint.y - startPoint.y < minWidth) {
                        endPoint.setLocation(endPoint.x, startPoint.y + minWidth);
                    }

                    float width = endPoint.x - startPoint.x;
                    float height = endPoint.y - startPoint.y;

                    float x;
                    // Connector types 34/38 write one value, 35/39 two and 36/40 three. Each value
                    // is a morph point's offset from the start, as a share of 21600 of the span: a
                    // point halfway across gives 10800.
                    switch (connectorType) {
                    case 34:
                    case 38:
                        x = (morphPoints[0].x - startPoint.x) * 21600.0F / width;
                        buffer.append((int) x);
                        break;
                    case 35:
                    case 39:
                        buffer.append((int) ((morphPoints[0].x - startPoint.x) * 21600.0F / width));
                        buffer.append(',');
                        x = (morphPoints[1].y - startPoint.y) * 21600.0F / height;
                        buffer.append((int) x);
                        break;
                    case 36:
                    case 40:
                        buffer.append((int) ((morphPoints[0].x - startPoint.x) * 21600.0F / width));
                        buffer.append(',');
                        buffer.append((int) ((morphPoints[1].y - startPoint.y) * 21600.0F / height));
                        buffer.append(',');
                        x = (morphPoints[2].x - startPoint.x) * 21600.0F / width;
                        buffer.append((int) x);
                        break;
                    default:
                        break;
                    }
                }

                // Connectors that yield no values write no adj.
                if (buffer.length() > 0) {
                    shapeElement.addAttribute("adj", buffer.toString());
                }

                return;
            }

            // Only the generic adjust list reaches this line; arcs and connectors have returned
            // above.
            shapeElement.addAttribute("adj", buffer.toString());
        }
    }

    /**
     * Writes the id, position, rotation, flip, fill switch and style of one VML element, records
     * its id, and returns the shapetype used. writeGroup calls it for groups with asCanvas true,
     * and writeSlideShapes for single shapes, passing stage as shapeType. nested is true inside
     * groups, and -1 means the shapetype is read from the shape.
     */
    private int writeShape(Element parent, Element shapeElement, boolean asCanvas, boolean nested, int shapeType) {
        
        if (shapeType < 0) {
            shapeType = shape.getShapeType();
        }

        String preset00 = null;
        String idValue;
        // Shapetypes 204–282 carry a name from FcShapeLayout.fontNameOf. It becomes the element id
        // and is recorded in document in place of the generated id.
        if (shapeType >= 204 && shapeType <= 282) {
            preset00 = FcShapeLayout.fontNameOf(shapeType);
            if (preset00 != null) {
                shapeElement.addAttribute("id", preset00);
            }
        }

        // A watermark of object type 0 or 2 gets a fixed id; other watermark types get none. Case
        // 1 runs into default.
        if (shape.getWaterMarkStringByPointer() != null) {
            switch (shape.getObjectType()) {
            case 0:
                idValue = "WordPictureWatermark3";
                break;
            case 1:

            default:
                idValue = null;
                break;
            case 2:
                idValue = "PowerPlusWaterMarkObject3";
            }
        } else {
            idValue = null;
        }

        if (idValue != null) {
            shapeElement.addAttribute("id", idValue);
        }

        // Every call uses up one number, even when another id is written. The first shape of a
        // fresh writer gets "_x0000_s1026", and the first on a slide after writeSlide's step gets
        // "_x0000_s2049".
        String elementId = "_x0000_s" + shapeIdCounter++;
        idToName.put(shape.getColumnNumber(), elementId);
        if (document == null) {
            document = new IntObjectMap(10);
        }
        if (shapeType >= 204 && shapeType <= 282 && preset00 != null) {
            document.put(shape.getColumnNumber(), preset00);
        } else {
            document.put(shape.getColumnNumber(), elementId);
        }

        QName qualifiedName;

        // In mode 4 the id of a top-level object also goes on the enclosing element (the
        // shaperange).
        if (!nested && exportMode == 4) {
            parent.addAttribute("id", elementId);
        }

        // Named presets and watermarks keep their name as id and take the generated one as o:spid;
        // mode 1 user-named shapes do the same with their name. All others use the generated id.
        if (shapeType >= 204 && shapeType <= 282 || idValue != null) {
            qualifiedName = new QName("spid", context.officeNamespace);
            shapeElement.addAttribute(qualifiedName, elementId);
        } else if (exportMode != 1 || shape.getIsDefaultName()) {
            shapeElement.addAttribute("id", elementId);
        } else {
            shapeElement.addAttribute("id", shape.getName());
            qualifiedName = new QName("spid", context.officeNamespace);
            shapeElement.addAttribute(qualifiedName, elementId);
        }

        if (asCanvas && shape.getObjectType() == 21) {
            shapeElement.addAttribute("editas", "canvas");
        }

        // The 20-value arc buffer exists only for shapetype 19. writeAdjustments fills it and
        // writePath reads it, so the two calls must stay in this order.
        int[] arcBuffer;
        if (shapeType == 19) {
            arcBuffer = new int[20];
        } else {
            arcBuffer = null;
        }

        writeAdjustments(shapeElement, arcBuffer);

        // Hyperlinks go on the VML element only in modes 1 and 2.
        if ((exportMode == 1 || exportMode == 2) && shape.getHyperLinkByPointer() != null) {
            writeHyperlink(shapeElement, (HyperLink) shape.getHyperLinkByPointer());
        }

        DefaultIValue styleAttribute = new DefaultIValue();
        // Only top-level mode-2 shapes with layout type 6 are left without absolute positioning.
        if (exportMode != 2 || nested || shape.getLayoutType() != 6) {
            styleAttribute.addAttribute("position", "absolute");
        }

        styleAttribute.addAttribute("text-indent", "0");
        // Lines get no position box because they use from/to, written at the end; in mode 2 they
        // get left 0.
        if (!"line".equalsIgnoreCase(shapeElement.getName())) {
            addPositionStyle(nested, styleAttribute, asCanvas, shapeElement);
        } else if (exportMode == 2) {
            styleAttribute.addAttribute("left", "0");
        }

        boolean isChartShape = ShapeHelper.isChartShapeType(shapeType, false);
        // Convert type 3 and free tables skip rotation, flip and, further down, the fill colour.
        int layoutType = FcShapeLayout.getConvertType(shape);
        boolean skipPositioning = layoutType == 3 || shape.isPGFreeTable();
        if (!skipPositioning) {
            writeRotation(isChartShape, styleAttribute);
            writeFlip(isChartShape, styleAttribute, shapeType);
        }

        int mode = exportMode;
        // Top-level shapes in mode 2 get wrap positioning, and top-level shapes in mode 1 get a
        // z-index.
        if (mode == 2 && !nested) {
            writePositioning(shape, styleAttribute, shapeElement);
        } else if (exportMode == 1 && !nested) {
            // In-cell objects are numbered in the order they are written: 1, 2, 3…
            if (cellObjects) {
                if (counter == 0) {
                    counter = 1;
                } else {
                    counter++;
                }
                idValue = String.valueOf(counter);
            } else {
                // Other objects take their 1-based position in the sheet's object list (201, 43),
                // plus counter when compact is set, or 1 when not found. A list [7, 3, 9] gives
                // the shape in column 3 a z-index of 2.
                idValue = "1";
                int[] sheetObjects = (int[]) sheet.getAuxSheet().getDoorsUnit(201, 43);
                if (sheetObjects != null) {
                    int targetColumn = shape.getColumnNumber();
                    int objectCount = sheetObjects.length;

                    for (int index = 0; index < objectCount; index++) {
                        if (sheetObjects[index] == targetColumn) {
                            int zIndex = compact ? index + counter : index;
                            idValue = String.valueOf(zIndex + 1);
                            break;
                        }
                    }
                }
            }
           styleAttribute.addAttribute("z-index", idValue);
        }

        // Outside mode 2, hidden objects are made invisible; in mode 1, comments (type 10) follow
        // their visible flag.
        if (exportMode != 2) {
            if (shape.getHide() == 1) {
                styleAttribute.addAttribute("visibility", "hidden");
            } else if (exportMode == 1 && shape.getObjectType() == 10) {
                idValue = shape.getCommentVisible() == 1 ? "visible" : "hidden";
                styleAttribute.addAttribute("visibility", idValue);
            }
        }

        // Lines have no path; writePath reads the arc buffer filled above.
        if (!"line".equalsIgnoreCase(shapeElement.getName())) {
            writePath(shapeElement, arcBuffer);
        }

        SharedAttrLib attrLib = shape.getCellObjectSheet().getParent().getSharedAttrLib();
        int attrRow = shape.getFillAttRow();
        int attrCol = shape.getFillAttLib();
        // With the fill on, connectors write no fill switch. In slide modes an automatic colour
        // uses scheme index 4 without a colour, so colorValue takes slide colour 4 and appends "
        // [4]".
        if (FillPaintKit.isFillOn(attrLib, attrRow, attrCol) && layoutType != 4 && layoutType != 5 && !skipPositioning) {
            if (!ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
                shapeElement.addAttribute("filled", "t");
                Color baseColor;
                int patternType;
                if (exportMode != 1 && exportMode != 2 && FillPaintKit.isAutoColor(attrLib, attrRow, attrCol)) {
                    baseColor = null;
                    patternType = 4;
                } else {
                    baseColor = FillPaintKit.isAutoColor(attrLib, attrRow, attrCol) ? Theme.highlightText : FillPaintKit.getFillColor(attrLib, attrRow, attrCol);
                    patternType = FillPaintKit.getSolidSchemeIndex(attrLib, attrRow, attrCol);
                }
                String colorStr = colorValue(baseColor, patternType, "white");
                shapeElement.addAttribute("fillColor", colorStr);
            }
        } else {
            // With the fill off, filled is "f", except for mode-7 placeholders 11 and 4, which
            // keep the default.
            boolean isFilled = true;
            if (exportMode == 7) {
                int placeholder = shape.getPlaceHolderType();
                isFilled = placeholder != 11 && placeholder != 4;
            }

            if (isFilled) {
                shapeElement.addAttribute("filled", "f");
            }
        }

        // Angle brackets in the alt text are replaced by entities before it is set.
        String altText = shape.getAlternativeText();
        if (HtmlUtils.isNotEmpty(altText)) {
            altText = altText.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
            shapeElement.addAttribute("alt", altText);
        }

        // Shapes with text (content type 7) get mso-wrap-style from the text wrap setting.
        ShapeEditor editor = shape.getDataByPointer();
        if (editor != null && editor.getContentType() == 7) {
            String wrapStyle = TextAttrUtil.isWrapText(attrLib, shape.getTextAttRow(), shape.getTextAttLib()) ? "square" : "none";
            styleAttribute.addAttribute("mso-wrap-style", wrapStyle);
        }

        // The style is attached only when it has entries, so an empty style attribute never
        // appears.
        if (styleAttribute.size() > 0) {
            shapeElement.add(new CompoundAttribute("STYLE", styleAttribute));
        }

        int objType = shape.getObjectType();
        // A mode-2 type-21 object nested in a group and not written as canvas gets
        // o:preferrelative "f".
        if (exportMode == 2 && objType == 21 && nested && !asCanvas) {
            shapeElement.addAttribute(new QName("preferrelative", context.officeNamespace), "f");
        }

        // Lines get their from/to last.
        if ("line".equalsIgnoreCase(shapeElement.getName())) {
            writeLineCoords(shapeElement, nested);
        }

        return shapeType;
    }

    

    /**
     * Turns the shape's hyperlink into href and title. Nothing is written for an empty address or
     * when the rules below give no target.
     */
    private void writeHyperlink(Element shapeElement, HyperLink hyperlink) {
        String address = hyperlink.getHyperlinkAddress();
        if (address != null && address.trim().length() != 0) {
            int linkType = hyperlink.getHyperlinkIndex();
            int targetType = hyperlink.getHyperlinkType();
            int separatorIndex;
            String sheetName;
            String absResult;
            // In-document links (index 1) are written only in modes 1 and 2; in slide modes the
            // attribute is dropped.
            if (linkType == 1) {
                if (exportMode == 1 || exportMode == 2) {
                    // A mode-1 cell link without "!" is a defined name: "#Name", prefixed by the
                    // sheet file found by resolveNamedReference plus the writer's file extension.
                    if (targetType == 0 && exportMode == 1) {
                        separatorIndex = address.indexOf("!");
                        if (separatorIndex == -1) {
                            absResult = "#".concat(address);
                            String absolutePath = this.resolveNamedReference(address);
                            if (absolutePath != null) {
                                if (this.imageWriter != null && this.imageWriter.fileExtension != null) {
                                    absolutePath = absolutePath.concat(this.imageWriter.fileExtension);
                                } else if (this.basePath != null && this.basePath.fileExtension != null) {
                                    absolutePath = absolutePath.concat(this.basePath.fileExtension);
                                }

                                absResult = absolutePath.concat(absResult);
                            }

                            address = absResult;
                        } else {
                            // A link with "!" points into a sheet by its 1-based position.
                            // "Data!B2" on the third sheet becomes "Sheet3", then the extension,
                            // then "#RANGE!B2".
                            sheetName = address.substring(0, separatorIndex);
                            sheetName = LinkPathUtils.toSheetName(sheetName);
                            int indexValue = this.sheet.getBook().getSheetIndex(sheetName);
                            sheetName = new StringBuffer().append("Sheet").append(indexValue + 1).toString();
                            absResult = this.imageWriter != null ? this.imageWriter.fileExtension : this.basePath.fileExtension;
                            sheetName = new StringBuffer().append(sheetName).append(absResult).append("#").append("RANGE").append(address.substring(separatorIndex)).toString();
                            address = sheetName;
                        }
                    } else if (targetType == 1) {
                        // Type 1 links use the bookmark name, or "_Top" when there is none and the
                        // WP type is 0.
                        address = hyperlink.getWPBookmartName();
                        if (address == null && hyperlink.getWPType() == 0) {
                            address = "_Top";
                        }

                        if (address != null && address.length() != 0) {
                            address = "#".concat(address);
                        } else {
                            address = null;
                        }
                    } else {
                        // Other in-document targets become a fragment link: "#" plus the address.
                        address = "#".concat(address);
                    }
                } else {
                    address = null;
                }
            } else if (linkType == 2) {
                // indexOf(58) looks for ":". A drive-letter path such as "C:\a.doc" (colon at
                // index 1) or a path starting with ".." gets the "file:" scheme.
                if (address.indexOf(58) == 1 || address.startsWith("..")) {
                    address = "file:".concat(address);
                }
            } else if (linkType == 3) {
                // Mail links get "mailto:" unless they already start with it.
                if (!address.startsWith("mailto:")) {
                    address = "mailto:".concat(address);
                }
            } else {
                // Any other index uses the absolute address as stored.
                address = hyperlink.getAbsoluteAddress();
            }

            if (address != null && address.length() != 0) {
                shapeElement.addAttribute("href", address);
                String tipText = hyperlink.getTipText();
                if (tipText != null && tipText.length() != 0) {
                    shapeElement.addAttribute("title", tipText);
                }

            }
        }
    }

	/**
	 * 创建模版元素
	 * @param root 跟节点
	 */
	private Element createMasterElement(Element root) {
		// Builds or reuses a copy of the slide master's non-placeholder objects, for browsers
		// without VML, and appends it to root.
		Slide parent = (Slide) this.slide;
		// Shape hrefs point into "master{id}.xml#" plus the id document holds for each master
		// object; master 2 gives "master5.xml#…".
		int templateID = parent.getMasterID() + 3;
		String longName = "master" + templateID + ".xml#";
		if (this.masterCache == null) {
			this.masterCache = new IntObjectMap();
		}
		Element element;
		// Each template is built once; later slides add a clone of the cached element, or nothing
		// when the master produced none.
		if (this.masterCache.containsKey(templateID)) {
			Object[] objArr = (Object[]) this.masterCache.get(templateID);
			element = objArr.length > 0 && objArr[0] != null ? (Element) ((Element) objArr[0]).clone() : null;
		} else {
			ShapeObject[] objArr = parent.getMaster().getObjects();
			if (objArr != null) {
				// The browser copy goes inside an "[if !ppt]" block.
				element = DocumentFactory.getInstance().createIFComment("[if !ppt]", (short) 15);
				int size = objArr.length;
				String[] footer = null;
				for (int i = 0; i < size; i++) {
					ShapeObject source = objArr[i];
					int ph = source.getPlaceHolderType();
					// Only top-level master objects that are not placeholders (type -1 or 0) are
					// copied. Each gets a shaperange link with z-index i − size, so with 4 objects
					// they get -4 to -1 in list order.
					if (source.getParentObject() == null && (ph == -1 || ph == 0)) {
						int type = source.getObjectType();
						File file = null;
						String shapeName = longName + this.lookupString(source.getColumnNumber());
						Element childElement = element.addElement(new QName("SHAPERANGE", this.context.namespace));
						childElement.addAttribute("href", shapeName);
						DefaultIValue iValue = new DefaultIValue();
						int zIndex = (i - size);
						iValue.addAttribute("z-index", Integer.toString(zIndex));
						childElement.add(new CompoundAttribute("STYLE", iValue));
						com.android.java.awt.Image headerImg = null;
						boolean removeFileFlag = false;
						boolean isImage = false;
						boolean isGif = false;
						boolean ifVml = false;
						// Pictures: metafiles (.emf, .wmf, .pict) are rendered from the picture
						// image, and other files are copied by prepareImageFile.
						if (type == 0 || type == 17 || type == 5 || type == 12 || type == 6) {
							Picture picture = (Picture) source.getDataByPointer();
							shapeName = PictureStreamUtil.resolvePicturePath(picture, 0);
							if (shapeName != null && (shapeName.endsWith(".emf") || shapeName.endsWith(".wmf") || shapeName.endsWith(".pict"))) {
								headerImg = this.getPictureImage(source, picture);
								ifVml = true;
								isImage = true;
							} else if (shapeName != null) {
								shapeName = this.context.prepareImageFile(shapeName, this.compact);
								this.context.addFile(shapeName.substring(shapeName.lastIndexOf(File.separator) + 1));
								ifVml = true;
								isImage = true;
							}
						} else {
							Object ptr = source.getDataByPointer();
							// Text objects are turned into an image only when needsTextFill says
							// so. Otherwise removeFileFlag makes their text go through
							// formatter.writeTextObject below.
							if (ptr instanceof TextObject) {
								removeFileFlag = !this.needsTextFill(source);
								if (!removeFileFlag) {
									headerImg = source.getViewImage();
									isImage = true;
									isGif = true;
								}
							} else if (source.isComposite()) {
								com.android.java.awt.geom.Rectangle2D.Float compositeBounds = source.getShowBounds();
								if ((int) compositeBounds.width > 0 && (int) compositeBounds.height > 0) {
									headerImg = source.getViewImage(true, true);
									isImage = true;
								} else {
									isImage = true;
								}
								ifVml = true;
								isGif = true;
							}
						}
						if (isImage) {
							if (headerImg != null) {
								// Rendered images are written as GIF first. On failure the GIF is
								// deleted and a PNG is written; pictures that are not rendered
								// also end up in the PNG step.
								boolean writeFlag = false;
								if (isGif) {
									shapeName = this.context.newFileName(this.context.filePrefix, ".gif");
									writeFlag = ImageToFile.imageToFile(headerImg, shapeName);
									this.context.addFile(shapeName.substring(shapeName.lastIndexOf(File.separator) + 1));
								}
								if (!writeFlag) {
									if (isGif) {
										file = new File(shapeName);
										file.delete();
									}
									shapeName = this.context.newFileName(this.context.filePrefix, ".png");
									ImageToFile.imageToFile(headerImg, shapeName);
									this.context.addFile(shapeName.substring(shapeName.lastIndexOf(File.separator) + 1));
								}
								// Only the bare file name is linked.
								shapeName = shapeName.substring(shapeName.lastIndexOf(File.separator) + 1);
							}
							Element imgElement; 
							// Pictures and composites sit in an "[if !vml]" block. A rendered text
							// image is a plain img that also carries the z-index.
							if (ifVml) {
								Element ifElement = element.addIFElement("[if !vml]", (short) 15);
								imgElement = ifElement.addElement("img");
							} else {
								imgElement = element.addElement("img");
							}
							if (this.context.fileUrls) {
								shapeName = "file:///" + shapeName;
							}
							imgElement.addAttribute("src", shapeName);
							DefaultIValue value = new DefaultIValue();
							value.addAttribute("position", "absolute");
							if (!ifVml) {
								value.addAttribute("z-index",  Integer.toString(zIndex));
							}
							// Rendered views are placed by show bounds, picture files by the
							// object box.
							if (isGif) {
								com.android.java.awt.geom.Rectangle2D.Float bounds = source.getShowBounds();
								value.addAttribute("left", this.formatter.formatLength((float) bounds.getX(), true));
								value.addAttribute("top", this.formatter.formatLength((float) bounds.getY(), false));
								value.addAttribute("width", this.formatter.formatLength((float) bounds.getWidth(), true));
								value.addAttribute("height", this.formatter.formatLength((float) bounds.getHeight(), false));
							} else {
								value.addAttribute("left", this.formatter.formatLength(source.getX(), true));
								value.addAttribute("top", this.formatter.formatLength(source.getY(), false));
								value.addAttribute("width", this.formatter.formatLength(source.getWidth(), true));
								value.addAttribute("height", this.formatter.formatLength(source.getHeight(), false));
							}
							imgElement.add(new CompoundAttribute("STYLE", value));
						} else if (removeFileFlag) {
							// Footer fields are built once per master: footer text, date/time, the
							// slide number (index plus the numbering start) and an empty entry.
							if (footer == null) {
								footer = new String[]{this.slide.getFooterContent(), this.slide.getDateTimeString(), String.valueOf(this.formatter.presentation.getSlideIndex(this.slide) + this.formatter.presentation.getNumberFrom()), ""};
							}
							formatter.writeTextObject(source, element, footer, zIndex);
						}
					}
				}
				// A master with no output is cached as null, so later slides skip it at once.
				if (element.nodeCount() > 0) {
					Object objArr1[] = {element.clone()};
					this.masterCache.put(templateID, objArr1);
				} else {
					Object objArr2[] = {null};
					this.masterCache.put(templateID, objArr2);
					element = null;
				}
			} else {
				Object objArr3[] = {null};
				this.masterCache.put(templateID, objArr3);
				element = null;
			}
		}
		// An element that still has a parent is detached first, so that root.add can take it.
		if (element != null) {
			if (element.getParent() != null) {
				element.setParent(null);
			}
			root.add(element);
		}
		return element;
	}

	/**
	 * write slide shapes
	 * 
	 * @param slideElement
	 *            slide element
	 * @param writeExtbeh
	 *            whether write extbeh
	 */
	private void writeSlideShapes(Element slideElement, boolean writeExtbeh) {
		// Writes one VML element for the current shape in three ordered steps. cacheKey is cleared
		// first so that a file chosen for the previous shape is not reused.
		this.cacheKey = null;
		// Creates the element and picks stage, rendering an image when needed.
		Element shapesElement = writeShape(slideElement);
		// Adds id, position and style; writeExtbeh is the in-group flag.
		this.writeShape(slideElement, shapesElement, false, writeExtbeh, this.stage);
		// Adds fill, imagedata, stroke, text and the mode-specific child elements.
		this.writeShapeXml(slideElement, shapesElement, this.stage, writeExtbeh);
	}

	/**
	 * Gzip-copies fileName into a new output file with the given suffix and returns its name. A
	 * missing file, or any failure while copying, returns the input name.
	 */
	private String compressImageFile(String fileName, String suffixWmz) throws IOException {
		if (fileName == null || !new File(fileName).exists()) {
			return fileName;
		}
		String dstFile;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		GZIPOutputStream gzip = null;
		try {
			this.context.prepareOutputDir();
			dstFile = this.context.newFileName(this.context.filePrefix, suffixWmz);
			fis = new FileInputStream(fileName);
			fos = new FileOutputStream(dstFile);
			gzip = new GZIPOutputStream(fos);
			byte[] bytes = new byte[1024];
			int pos;
			// For ".wmz", the first 1024-byte block is checked. When it starts with the four bytes
			// tested below, a 22-byte header is written in front of it. That header holds four
			// fixed bytes, the metadata width and height as little-endian 16-bit values at 10–13,
			// 96 at 14, and at 20–21 the XOR of the first ten 16-bit words.
			if (".wmz".equals(suffixWmz) && (pos = fis.read(bytes, 0, 1024)) > 4) {
				// a WMF without placeable header gets one written in front of it
				if (bytes[0] == 0x01 && bytes[1] == 0x00 && bytes[2] == 0x09 && bytes[3] == 0x00) {
					byte abyte0[] = new byte[22];
					abyte0[0] = (byte) 215;
					abyte0[1] = (byte) 205;
					abyte0[2] = (byte) 198;
					abyte0[3] = (byte) 154;
					IMetedata iMetedata = PictureUtil.getPictureService().getMetedata(fileName);
					abyte0[10] = (byte) iMetedata.getWidth();
					abyte0[11] = (byte) (iMetedata.getWidth() >> 8);
					abyte0[12] = (byte) iMetedata.getHeight();
					abyte0[13] = (byte) (iMetedata.getHeight() >> 8);
					abyte0[14] = (byte) 96;
					int j = 0;
					for (int k = 0; k < 10; k++) {
						j ^= ((abyte0[k * 2 + 1] & 255) << 8) + (abyte0[k * 2] & 255);
					}
					abyte0[20] = (byte) j;
					abyte0[21] = (byte) (j >> 8);
					gzip.write(abyte0);
				}
				gzip.write(bytes, 0, pos);
			}
			// Copies the rest of the file in 1024-byte blocks. For other suffixes this loop copies
			// the whole file.
			while ((pos = fis.read(bytes, 0, 1024)) > 0) {
				gzip.write(bytes, 0, pos);
			}
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
			return fileName;
		} finally {
			// Closing the GZIPOutputStream first finishes the compressed stream before the file is
			// closed.
			if (gzip != null) {
				gzip.close();
			}
			if (fos != null) {
				fos.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
		return dstFile;
	}

	/**
	 * 绘图样式
	 * 
	 * @param exportShape
	 *            true 按形状原始坐标输出
	 * @param shapeStyle
	 *            产生的样式文档
	 * @param includeCoord
	 *            是否包含坐标属性
	 * @param xPath
	 *            产生的xml文档根节点
	 */
	private void addPositionStyle(boolean exportShape, DefaultIValue shapeStyle, boolean includeCoord, Element xPath) {
		float width;
		float height;
		float x;
		float y;
		String loStr = null;
		String wlStr = null;
		// Top-level shapes: values in points with the unit. Nested shapes, in the else branch, get
		// whole-number coordinates in the group's space.
		if (!exportShape) {
			if (MainControl.forEIOConvert && this.exportMode == 2) {
				shapeStyle.addAttribute("left", "0");
			}
			// Connectors take their box from connectorPoints. In mode 1 the position is then made
			// cell-relative, and every mode except 2 is divided by unitsPerPoint.
			if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
				float[] pos = this.connectorPoints(false);
				x = pos[0];
				y = pos[1];
				width = pos[2] - x;
				height = pos[3] - y;
				// Mode 1 subtracts the heights of the first rowCount rows and the widths of the
				// first columnCount columns, which makes the position relative to that cell.
				if (this.exportMode == 1) {
					for (int k = 0; k < this.rowCount; k++) {
						y -= (float) this.sheet.getRowHeight(k);
					}
					for (int i = 0; i < this.columnCount; i++) {
						x -= (float) this.sheet.getColumnWidth(i, true);
					}
				}
				if (this.exportMode != 2) {
					x /= Units.unitsPerPoint;
					y /= Units.unitsPerPoint;
					width /= Units.unitsPerPoint;
					height /= Units.unitsPerPoint;
				}
			} else {
				boolean isLine;
				// isLine is true for convert type 3, for rotated shapes of a known convert type,
				// and for free tables; these are placed by their rotated show bounds.
				int lineType = FcShapeLayout.getConvertType(this.shape);
				if (lineType != 3 && (lineType == -1 || this.shape.getRotateAngle() == 0.0F) && !this.shape.isPGFreeTable()) {
					isLine = false;
				} else {
					isLine = true;
				}
				Rectangle showBounds = null;
				if (isLine) {
					showBounds = this.shape.getShowBounds().getBounds();
				}
				// Mode 2 uses getX(true)/getY(true), or the show bounds relative to the location
				// point. Mode 1 is cell-relative (in-cell objects sit at 0,0), and slide modes use
				// the raw box.
				if (this.exportMode == 2) {
					x = this.shape.getX(true) / Units.unitsPerPoint;
					y = this.shape.getY(true) / Units.unitsPerPoint;
					if (isLine) {
						com.android.java.awt.geom.Point2D parent = this.shape.getLocationPoint();
						float px = parent == null ? 0.0F : (float) parent.getX();
						float py = parent == null ? 0.0F : (float) parent.getY();
						x = (showBounds.x - px) / Units.unitsPerPoint;
						y = (showBounds.y - py) / Units.unitsPerPoint;
					}
				} else if (this.exportMode == 1) {
					if (!this.cellObjects) {
						float[] pos = this.computeShapePosition(this.shape);
						x = pos[0];
						y = pos[1];
					} else {
						x = 0;
						y = 0;
					}
				} else {
					x = this.shape.getX() / Units.unitsPerPoint;
					y = this.shape.getY() / Units.unitsPerPoint;
					if (isLine) {
						x = (float) (showBounds.x / Units.unitsPerPoint);
						y = (float) (showBounds.y / Units.unitsPerPoint);
					}
				}
				width = this.shape.getWidth() / Units.unitsPerPoint;
				height = this.shape.getHeight() / Units.unitsPerPoint;
				// The show-bounds size replaces the box size only when the convert type is -1 or
				// the shape is not rotated, so a rotated shape keeps its unrotated width and
				// height.
				if (isLine && (lineType == -1 || this.shape.getRotateAngle() == 0.0F)) {
					double w = showBounds.getWidth();
					double h = showBounds.getHeight();
					height = (float) (h / Units.unitsPerPoint);
					width = (float) (w / Units.unitsPerPoint);
				}
				// An in-cell object with zero size takes the view width of columns start to end−1
				// and the view height of rows start to end−1: start column 2 with end 4 spans
				// columns 2 and 3.
				if (this.exportMode == 1 && this.cellObjects) {
					if (width == 0.0f) {
						int sc = this.shape.getStartColumn();
						int ec = this.shape.getEndColumn();
						float w = SheetUtils.getViewColumnWidth(this.sheet, sc, ec - 1, 1.0F);
						width = (float) (w / Units.unitsPerPoint);
					}
					if (height == 0.0f) {
						int sr = this.shape.getStartRow();
						int er = this.shape.getEndRow();
						float h = SheetUtils.getViewRowHeight(this.sheet, sr, er - 1, 1.0F);
						height = (float) (h / Units.unitsPerPoint);
					}
				} else if (MainControl.forEIOConvert && this.exportMode == 2 && this.shape.getObjectType() == 7) {
					// In an EIO mode-2 conversion, a type-7 object with both sizes zero takes its
					// size from the show bounds.
					if (width == 0.0f && height == 0.0f) {
						Rectangle sb = this.shape.getShowBounds().getBounds();
						double w = sb.getWidth();
						double h = sb.getHeight();
						width = (float) (w / Units.unitsPerPoint);
						height = (float) (h / Units.unitsPerPoint);
					}
				}
			}
			// Mode-2 shapes with layout type 6 get no position. Modes 1 and 2 use
			// margin-left/margin-top (mode 2 also adds left 0 unless the shape uses table layout
			// or this is an EIO conversion); slide modes use left/top.
			if (this.exportMode != 2 || this.shape.getLayoutType() != 6) {
				if (this.exportMode == 2 && !this.shape.isTableLayout() && !MainControl.forEIOConvert) {
					shapeStyle.addAttribute("left", "0");
				}
				shapeStyle
						.addAttribute(this.exportMode == 1 || this.exportMode == 2 ? "margin-left" : "left", x + this.unit);
				shapeStyle
						.addAttribute(this.exportMode == 1 || this.exportMode == 2 ? "margin-top" : "top", y + this.unit);
			}
			shapeStyle.addAttribute("width", width + this.unit);
			shapeStyle.addAttribute("height", height + this.unit);
			// Canvas coordinates: mode 2 uses twipScale with 20 per point, mode 1 raw units with
			// unitsPerPoint per point, and slide modes eighthPointScale with 8 per point. A
			// 72pt-wide slide group gets a coordsize width of 576.
			if (includeCoord) {
				float posX = this.shape.getX();
				float posY = this.shape.getY();
				int originX;
				int originY;
				float scale;
				if (this.exportMode == 2) {
					originX = (int) (posX * ScaleFactors.twipScale);
					originY = (int) (posY * ScaleFactors.twipScale);
					scale = 20;
				} else if (this.exportMode == 1) {
					originX = (int) posX;
					originY = (int) posY;
					scale = Units.unitsPerPoint;
				} else {
					originX = (int) (posX * ScaleFactors.eighthPointScale);
					originY = (int) (posY * ScaleFactors.eighthPointScale);
					scale = 8;
				}
				int w = (int) (width * scale);
				int h = (int) (height * scale);
				loStr = new StringBuffer().append(originX).append(',').append(originY).toString();
				wlStr = new StringBuffer().append(w).append(',').append(h).toString();
			}
		} else {
			// Shapes in a group: connectors use connectorPoints(true), and other shapes use the
			// box from (x, y) to (x2, y2).
			if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
				float[] pos = this.connectorPoints(true);
				x = pos[0];
				y = pos[1];
				width = pos[2] - x;
				height = pos[3] - y;
			} else {
				x = this.shape.getX();
				y = this.shape.getY();
				float x2 = this.shape.getX2();
				float y2 = this.shape.getY2();
				this.shape.getWidth();
				this.shape.getHeight();
				int type = FcShapeLayout.getConvertType(this.shape);
				// Pipes of convert type 4 or 5 are widened by half their diameter (type 4 upwards
				// and right, type 5 also left), so a 10-unit pipe grows by 5 on those sides.
				if (type == 4 || type == 5) {
					float diam = ((Pipe) this.shape.getShapeByPointer()).getPipeDiameter();
					float radius = diam / 2;
					if (type == 4) {
						y -= radius;
						x2 += radius;
					} else if (type == 5) {
						x -= radius;
						y -= radius;
						x2 += radius;
					}
				}
				width = x2 - x;
				height = y2 - y;
				// The group-space values are scaled like the coordsize above: twipScale in mode 2,
				// none in mode 1, eighthPointScale otherwise. They are then truncated and written
				// without a unit.
				if (this.exportMode == 2) {
					x *= ScaleFactors.twipScale;
					y *= ScaleFactors.twipScale;
					width *= ScaleFactors.twipScale;
					height *= ScaleFactors.twipScale;
				} else if (this.exportMode == 1) {
					// no scaling in this mode
				} else {
					x *= ScaleFactors.eighthPointScale;
					y *= ScaleFactors.eighthPointScale;
					width *= ScaleFactors.eighthPointScale;
					height *= ScaleFactors.eighthPointScale;
				}
			}
			int un = (int) x;
			shapeStyle.addAttribute("left", String.valueOf(un));
			un = (int) y;
			shapeStyle.addAttribute("top", String.valueOf(un));

			un = (int) width;
			shapeStyle.addAttribute("width", String.valueOf(un));
			un = (int) height;
			shapeStyle.addAttribute("height", String.valueOf(un));

			if (includeCoord) {
				loStr = new StringBuffer().append((int) x).append(',').append((int) y).toString();
				wlStr = new StringBuffer().append((int) (width)).append(',').append((int) height).toString();
			}
		}
		// coordorigin and coordsize go on the VML element, not the style, and only when the caller
		// asked for them.
		if (includeCoord && loStr != null && wlStr != null) {
			xPath.addAttribute("coordorigin", loStr);
			xPath.addAttribute("coordsize", wlStr);
		}
	}

    /**
     * Same gzip copy as compressImageFile, but from bytes in memory. The header metadata is still
     * read from name, a null byte array returns null, and a failure returns name.
     */
    private String compressPicture(String name, byte[] compressedImage, String igzip) throws IOException {
        GZIPOutputStream remote = null;
        if (compressedImage == null)
            return null;
        FileOutputStream fo = null;
        IMetedata met = null;
        ByteArrayInputStream bi = null;
        String imagePath;
        try {
            // 图片名称
            context.prepareOutputDir();
            imagePath = context.newFileName(context.unit, igzip);
            bi = new ByteArrayInputStream(compressedImage);
            fo = new FileOutputStream(imagePath);
            remote = new GZIPOutputStream(fo);
            int len = 1024;
            byte[] b = new byte[len];
            // The header rule matches compressImageFile: a first block of more than 4 bytes
            // starting with the tested bytes gets the 22-byte header and checksum before it.
            if (".wmz".equals(igzip)) {
                len = bi.read(b, 0, 1024);
                // 如果识别到是标准的wmf或wmz的头文件，就把它放回去；否则放过文件
                if (len > 4) {
                    if (b[0] == 1 && b[1] == 0 && b[2] == 9 && b[3] == 0) {
                        int i;
                        byte[] header = new byte[22];
                        header[0] = (byte) 0xd7;
                        header[1] = (byte) 0xcd;
                        header[2] = (byte) 0xc6;
                        header[3] = (byte) 0x9a;
                        met = PictureUtil.getPictureService().getMetedata(name);
                        header[10] = (byte) met.getWidth();
                        header[11] = (byte) (met.getWidth() >> 8);
                        header[12] = (byte) met.getHeight();
                        header[13] = (byte) (met.getHeight() >> 8);
                        header[14] = 96;
                        int csum = 0;
                        for (i = 0; i < 10; i++) {
                            csum ^= (((header[i * 2 + 1] & 0xff) << 8) + (header[i * 2] & 0xff));
                        }
                        header[20] = (byte) csum;
                        header[21] = (byte) (csum >> 8);
                        remote.write(header);
                    }
                    remote.write(b, 0, len);
                }
            }
            // Other suffixes copy the whole byte array in this loop.
            while ((len = bi.read(b, 0, 1024)) > 0) {
                remote.write(b, 0, len);
            }
        } catch (Exception ex) {
            // Exceptions close the streams, are logged, and return the original name; other
            // throwables close the streams and propagate.
            FcShapeLayout.logException(ex);
            if (remote != null) {
                remote.close();
            }
            if (fo != null) {
                fo.close();
            }
            if (bi != null) {
                bi.close();
            }
            return name;
        } catch (Throwable err) {
            if (remote != null) {
                remote.close();
            }
            if (fo != null) {
                fo.close();
            }
            if (bi != null) {
                bi.close();
            }
            throw err;
        }
        remote.close();
        fo.close();
        bi.close();
        return imagePath;
    }

    /**
     * Adds the child elements of a VML shape. Each child is added first and removed again when its
     * writer reports nothing or throws, so one failing part does not stop the rest. transform is
     * the stage shapetype.
     */
    private void writeShapeXml(Element shapeEle, Element spele, int transform, boolean inGroupDraw) {
        Element scenee3d, vmlE;
        Element sh;
        QName qname;
        BaseShape shap;
        int type = shape.getObjectType();
        Branch temp = shapeEle;

        // Shapetypes that ShapeAttributeUtils.isConnector accepts with both flags false get an
        // o:callout.
        if (ShapeAttributeUtils.isConnector(shape.getShapeType(), false, false)) {
            scenee3d = spele.addElement(new QName("CALLOUT", context.officeNamespace));
            try {
                writeCallout(scenee3d);
            } catch (Exception callOutEX) {
                spele.remove(scenee3d);
                FcShapeLayout.logException(callOutEX);
            }
        }

        // Autoshapes, text, word art, comments and type 18 may carry 3-D extrusion.
        if (type == 1 || type == 7 || type == 18 || type == 2 || type == 10) {
            vmlE = spele.addElement(new QName("EXTRUSION", context.officeNamespace));
            try {
                if (!writeThreeD(vmlE)) {
                    spele.remove(vmlE);
                }
            } catch (Exception threeDEx) {
                FcShapeLayout.logException(threeDEx);
            }
        }

        scenee3d = spele.addElement(new QName("FILL", context.vmlNamespace));
        try {
            // Free tables get no fill. When writeFill reports nothing, modes 1 and 2 keep an empty
            // fill only for mode-2 type-21 objects (with detectmouseclick), and slide modes keep
            // one for placeholder types 19–24.
            if (!shape.isPGFreeTable() && !writeFill(scenee3d, shape.getCellObjectSheet().getParent().getSharedAttrLib(), shape.getFillAttRow(), shape.getFillAttLib())) {
                if (exportMode == 1 || exportMode == 2) {
                    if (exportMode == 2 && shape.getObjectType() == 21) {
                        qname = new QName("detectmouseclick", context.officeNamespace);
                        scenee3d.addAttribute(qname, "t");
                    } else {
                        spele.remove(scenee3d);
                    }
                } else {
                    int phType = shape.getPlaceHolderType();
                    if (phType == 19 || phType == 20 || phType == 22 || phType == 21 || phType == 24 || phType == 23) {
                        qname = new QName("detectmouseclick", context.officeNamespace);
                        scenee3d.addAttribute(qname, "t");
                    } else {
                        spele.remove(scenee3d);
                    }
                }
            }
        } catch (Exception ex) {
            spele.remove(scenee3d);
            FcShapeLayout.logException(ex);
        }

        // Reset so that exportFlag only reflects this shape's imagedata.
        exportFlag = false;
        // Pictures, OLE, media, images, free tables, embedded objects, objects the formatter
        // exports as pictures, mode-1 charts as images, and types 11/13/14 when drawn as shapetype
        // 75 all get v:imagedata.
        if (type == 0 || type == 17 || type == 5 || type == 6 || type == 12 || type == 16
                || (type == 11 && transform == 75) || type == 8
                || (formatter != null && formatter.exportsAsPicture(shape))
                || type == 31 || type == 32 || type == 9 || type == 24
                || FcShapeLayout.getEmbeddedIndex(shape) != -1
                || shape.isPGFreeTable()
                || (exportMode == 1 && type == 3 && context.chartAsImage)
                || ((type == 13 || type == 14) && transform == 75)) {
            scenee3d = spele.addElement(new QName("IMAGEDATA", context.vmlNamespace));
            try {
                writePicture(scenee3d);
            } catch (Exception ex) {
                spele.remove(scenee3d);
                FcShapeLayout.logException(ex);
            }
        }

        // Objects with a locked aspect ratio get o:lock aspectratio.
        if (shape.getLockRatio() == 1) {
            vmlE = spele.addElement(new QName("LOCK", context.officeNamespace));
            try {
                vmlE.addAttribute("aspectratio", "t");
            } catch (Exception ex) {
                spele.remove(vmlE);
                FcShapeLayout.logException(ex);
            }
        }

        // Freeform lines, except line type 3, get a path element allowing arrowheads, plus an ink
        // annotation marker for ink marks.
        if (type == 1 && shape.getShapeType() == 0) {
            if (((Line) shape.getShapeByPointer()).getLineType() != 3) {
                vmlE = spele.addElement(new QName("PATH", context.vmlNamespace));
                try {
                    writeArrowOk(vmlE);
                } catch (Exception arrowEX) {
                    spele.remove(vmlE);
                    FcShapeLayout.logException(arrowEX);
                }
                if (((Line) shape.getShapeByPointer()).isInkMark()) {
                    sh = spele.addElement(new QName("INK", context.officeNamespace));
                    sh.addAttribute("annotation", "t");
                }
            }
        } else if (type == 1 && shape.getShapeType() == 100) {
            // Custom geometry (shapetype 100) carries its coordinate space and path on the shape
            // itself, because writeObject writes no shapetype for it.
            shap = shape.getShapeByPointer();
            StringBuffer sb = new StringBuffer();

            sb.append(shap.getCoordWidth());
            sb.append(",");
            sb.append(shap.getCoordHeight());
            spele.addAttribute("coordsize", sb.toString());
            sb.setLength(0);
            sb.append(shap.getOriginX());
            sb.append(",");
            sb.append(shap.getOriginY());
            spele.addAttribute("coordorigin", sb.toString());
            String pathcode = shap.getPath();
            if (pathcode != null)
                spele.addAttribute("path", pathcode);
        } else if (exportMode == 7) {
            // Mode-7 placeholders of type 4 get a fixed path element.
            if (shape != null && shape.getPlaceHolderType() == 4) {
                vmlE = spele.addElement(new QName("PATH", context.vmlNamespace));
                vmlE.addAttribute("gradientshapeok", "t");
                vmlE.addAttribute("fillok", "f");
                vmlE.addAttribute(new QName("connecttype", context.officeNamespace), "rect");
            }
        }

        vmlE = spele.addElement(new QName("SHADOW", context.vmlNamespace));
        try {
            if (!writeShadow(vmlE)) {
                spele.remove(vmlE);
            }
        } catch (Exception ex) {
            spele.remove(vmlE);
            FcShapeLayout.logException(ex);
        }
        // Pasted links, embedded objects and free tables get a stroke that is switched off.
        vmlE = spele.addElement(new QName("STROKE", context.vmlNamespace));
        if (FcShapeLayout.isPastedLink(shape) || FcShapeLayout.getEmbeddedIndex(shape) != -1 || shape.isPGFreeTable()) {
            vmlE.addAttribute("on", "f");
        } else {
            try {
                writeStroke(vmlE);
            } catch (Exception ex) {
                spele.remove(vmlE);
                FcShapeLayout.logException(ex);
            }
        }

        // Shapes with text (content type 7) and a text attribute lib above 0 get a v:textbox,
        // except free tables.
        if (shape.getDataByPointer() != null && shape.getDataByPointer().getContentType() == 7 && shape.getTextAttLib() > 0 && !shape.isPGFreeTable()) {
            sh = spele.addElement(new QName("TEXTBOX", context.vmlNamespace));
            try {
                writeStyle(spele, sh);
            } catch (Exception ex) {
                spele.remove(sh);
                FcShapeLayout.logException(ex);
            }

        }
        // Custom geometry also carries its handles, formulas and limo point on the shape.
        if (type == 1 && shape.getShapeType() == 100) {
            shap = shape.getShapeByPointer();
            writeHandles(shap, spele);
            ArrayList<Formula2> formulas = shap.getFormula();
            if (formulas != null && formulas.size() > 0) {
                Element formulaElement = spele.addElement(new QName("FORMULAS", context.vmlNamespace));
                for (int i2 = 0, len = formulas.size(); i2 < len; i2++) {
                    String fmlaCode = formulas.get(i2).getEquation();
                    if (fmlaCode != null) {
                        Element fE = formulaElement.addElement(new QName("F", context.vmlNamespace));
                        fE.addAttribute("eqn", fmlaCode);
                    }
                }
            }
            if (shap.isLimo()) {
                sh = spele.addElement(new QName("PATH", context.vmlNamespace));
                sh.addAttribute("limo", "500,500");
            }
        }
        // Word art gets a v:textpath; writeWordArt returning false removes it.
        if (type == 2) {
            vmlE = spele.addElement(new QName("TEXTPATH", context.vmlNamespace));
            try {
                if (!writeWordArt(vmlE)) {
                    spele.remove(vmlE);
                }
            } catch (Exception txPathE) {
                spele.remove(vmlE);
                FcShapeLayout.logException(txPathE);
            }
        }
        if (type == 17) {
            // In modes 1 and 2 the OLE data goes in an "[if gte mso 9]" block beside the shape
            // (under shapeEle), not inside it.
            if (exportMode == 2 || exportMode == 1) {
                temp = shapeEle.addIFElement("[if gte mso 9]", (short) 15);
            }
            vmlE = temp.addElement(new QName("OLEObject", context.officeNamespace));
            try {
                writeOle(vmlE);
            } catch (Exception oleEx) {
                temp.remove(vmlE);
                FcShapeLayout.logException(oleEx);
            }
        }
        if (exportMode != 1 && exportMode != 2) {
            int phType = shape.getPlaceHolderType();
            // In slide modes, placeholders 1–29 get o:lock with text editing off and a
            // p:placeholder.
            if (phType > 0 && phType < 30) {
                vmlE = spele.addElement(new QName("LOCK", context.officeNamespace));
                try {
                    vmlE.addAttribute(new QName("ext", context.vmlNamespace), "edit");
                    vmlE.addAttribute("text", "f");
                } catch (Exception lockEx2) {
                    spele.remove(vmlE);
                    FcShapeLayout.logException(lockEx2);
                }

                vmlE = spele.addElement(new QName("PLACEHOLDER", context.powerPointNamespace));
                try {
                    writeTypeAndPosition(vmlE, phType, shape);
                } catch (Exception tpex) {
                    spele.remove(vmlE);
                    FcShapeLayout.logException(tpex);
                }
            }
            int actionpPointer;
            //将动作储存到节点对象中
            actionpPointer = shape.getActionClickPointer();
            if (actionpPointer == Integer.MAX_VALUE || actionpPointer < 0) { //未设置单击动作，就检查超链接动作
                actionpPointer = shape.getHyperLinkPointer();
                if (actionpPointer != Integer.MAX_VALUE && actionpPointer >= 0) {
                    try {
                        // Hyperlinks are kind 30 and actions kind 29 in the formatter's object
                        // sheet. A hyperlink is turned into an ActionInfo and written as the click
                        // action (slot 0).
                        HyperLink hyp = (HyperLink) formatter.objectSheet.getCellObjectForFC(30, actionpPointer);
                        if (hyp != null) {
                            ActionInfo info = PGRenderUtils.buildActionInfo(formatter.objectSheet, hyp);
                            formatter.writeAction(spele, spele, 0, info, hyp);
                        }
                    } catch (Exception ex) {
                        FcShapeLayout.logException(ex);
                    }
                }
            } else {
                try {
                    ActionInfo info = (ActionInfo) formatter.objectSheet.getCellObjectForFC(29, actionpPointer);
                    if (info != null) {
                        formatter.writeAction(spele, spele, 0, info, info.getHyperLink());
                    }
                } catch (Exception ex) {
                    FcShapeLayout.logException(ex);
                }
            }
            // A mouse-over action is written in slot 1; unset pointers are MAX_VALUE or negative.
            actionpPointer = shape.getActionMovePointer();
            if (actionpPointer != Integer.MAX_VALUE && actionpPointer >= 0) {
                try {
                    ActionInfo info = (ActionInfo) formatter.objectSheet.getCellObjectForFC(29, actionpPointer);
                    if (info != null) {
                        formatter.writeAction(spele, spele, 1, info, info.getHyperLink());
                    }
                } catch (Exception ex) {
                    FcShapeLayout.logException(ex);
                }
            }
            // A registered entry animation is attached to the shape.
            if (formatter != null && formatter.animationMap != null) {
                if (formatter.animationMap.get(shape.getObjectID()) != null) {
                    addAnimation(spele, formatter.animationMap.get(shape.getObjectID()));
                }
            }
            // Media objects get p:media.
            if (type == 5 || type == 6 || type == 12) {
                vmlE = spele.addElement(new QName("MEDIA", context.powerPointNamespace));
                try {
                    writeMedia(vmlE);
                } catch (Exception vedioEx) {
                    spele.remove(vmlE);
                    FcShapeLayout.logException(vedioEx);
                }
            }
        } else if (exportMode == 2 && !inGroupDraw) {
            // Top-level mode-2 shapes get w:wrap. They get w:anchorlock when locked, or when they
            // are inline (layout 6) rotated pictures or lines (types 0, 1).
            writeWrap(spele, shape);
            if (shape.isAnchorLock() || (shape.getLayoutType() == 6
                    && (type == 0 || type == 1) && shape.getRotateAngle() != 0)) {
                spele.addElement(new QName("anchorlock", context.wordNamespace));
            }
        } else if (exportMode == 1) {
            // In mode 1, x:ClientData carries the Excel object data; an element left without
            // children is removed at the end.
            vmlE = spele.addElement(new QName("ClientData", context.excelNamespace));
            // Anchor type 1 adds SizeWithCells, and 2 adds MoveWithCells and SizeWithCells; other
            // values add neither.
            int anchorType = shape.getCellPosition();
            // Comments (type 10) are written as Notes with AutoFill False, alignments, the
            // commented cell and visibility.
            if (type == 10) {
                vmlE.addAttribute("ObjectType", "Note");
                if (anchorType == 1) {
                    vmlE.addElement(new QName("SizeWithCells", context.excelNamespace));
                } else if (anchorType == 2) {
                    vmlE.addElement(new QName("MoveWithCells", context.excelNamespace));
                    vmlE.addElement(new QName("SizeWithCells", context.excelNamespace));
                }
                Element afill = vmlE.addElement(new QName("AutoFill", context.excelNamespace));
                afill.addText("False");
                // Alignments come from imageWriter, or from basePath when there is none; 0 writes
                // no alignment element.
                int hAlign = imageWriter != null ? imageWriter.getTextAlign() : basePath.getBaseIndex();
                int vAlign = imageWriter != null ? imageWriter.getVerticalAlign() : basePath.getDepth();
                if (hAlign != 0) {
                    Element hAE = vmlE.addElement(new QName("TextHAlign", context.excelNamespace));
                    hAE.addText(BitFlags.getName(SlideConstants.horizontalAlignNames, hAlign));
                }
                if (vAlign != 0) {
                    Element VAE = vmlE.addElement(new QName("TextVAlign", context.excelNamespace));
                    VAE.addText(BitFlags.getName(SlideConstants.verticalAlignNames, vAlign));
                }
                Element rowE = vmlE.addElement(new QName("Row", context.excelNamespace));
                rowE.addText(Integer.toString(shape.getCommentRow()));
                Element colE = vmlE.addElement(new QName("Column", context.excelNamespace));
                colE.addText(Integer.toString(shape.getCommentColumn()));
                // The Author element takes the value DoorsInfoAccessor.getVersion returns for the
                // book, if that value is not empty.
                String author = DoorsInfoAccessor.getVersion(sheet.getParent());
                if (author != null && author.length() != 0) {
                    Element auditE = vmlE.addElement(new QName("Author", context.excelNamespace));
                    auditE.addText(author);
                }
                if (shape.getCommentVisible() == 1) {
                    vmlE.addElement(new QName("Visible", context.excelNamespace));
                }
            } else if (shape.getDataByPointer() instanceof TextObject) {
                // Text objects are "Text" for shapetype 202, otherwise "Shape". Both alignments
                // are always written, using the first name of each table when none is set.
                vmlE.addAttribute("ObjectType", shape.getShapeType() == 202 ? "Text" : "Shape");
                if (anchorType == 1) {
                    vmlE.addElement(new QName("SizeWithCells", context.excelNamespace));
                } else if (anchorType == 2) {
                    vmlE.addElement(new QName("MoveWithCells", context.excelNamespace));
                    vmlE.addElement(new QName("SizeWithCells", context.excelNamespace));
                }
                String hAlp = BitFlags.getName(SlideConstants.horizontalAlignNames, imageWriter != null ? imageWriter.getTextAlign() : basePath.getBaseIndex());
                String vAlp = BitFlags.getName(SlideConstants.verticalAlignNames, imageWriter != null ? imageWriter.getVerticalAlign() : basePath.getDepth());

                Element thae = vmlE.addElement(new QName("TextHAlign", context.excelNamespace));
                thae.addText(hAlp != null ? hAlp : SlideConstants.horizontalAlignNames[0]);
                thae = vmlE.addElement(new QName("TextVAlign", context.excelNamespace));
                thae.addText(vAlp != null ? vAlp : SlideConstants.verticalAlignNames[0]);
            } else if (type == 3 && !this.context.chartAsImage && imageWriter != null) {
                // Charts not exported as images are written as WebChart data through an
                // EditDispatcher.
                vmlE.addAttribute("ObjectType", "Chart");
                DoorsSheet dSheet = sheet.getAuxSheet();
                int chartIndex = ((ApplicationChart) shape.getDataByPointer()).getIndex();
                EditDispatcher ed = new EditDispatcher(dSheet, chartIndex, this, imageWriter);
                float extWidth = shape.getWidth();
                float extHeight = shape.getHeight();
                int imgWidth = ChartAttrUtil.readIntSimple(dSheet, chartIndex, 196608, 16197);
                int imgHeight = ChartAttrUtil.readIntSimple(dSheet, chartIndex, 196608, 16198);
                // Zoom is the smaller of the two ratios between the shape size in pixels and the
                // stored chart image size: 400×300 pixels against 800×300 gives 0.5.
                float zoomFactor = 1.0f;
                if (imgWidth > 0 && imgHeight > 0 && imgWidth != Integer.MAX_VALUE && imgHeight != Integer.MAX_VALUE &&
                        extWidth > 0 && extHeight > 0) {
                    float hf = extWidth / Units.pixelScale / imgWidth;
                    float vf = extHeight / Units.pixelScale / imgHeight;
                    zoomFactor = hf < vf ? hf : vf;
                }
                Element vElement = vmlE.addElement(new QName("WebChart", context.excelNamespace));
                ed.writeWebChart(vElement, 0, zoomFactor);
            } else {
                // OLE objects (17) are "Pict"; everything else is "Shape".
                vmlE.addAttribute("ObjectType", type == 17 ? "Pict" : "Shape");
                if (anchorType == 1) {
                    vmlE.addElement(new QName("SizeWithCells", context.excelNamespace));
                } else if (anchorType == 2) {
                    vmlE.addElement(new QName("MoveWithCells", context.excelNamespace));
                    vmlE.addElement(new QName("SizeWithCells", context.excelNamespace));
                }
            }
            // Hide state 2 writes the cell anchor as start column, offset, start row, offset, end
            // column, offset, end row and offset, with the offsets rounded, e.g. " 1, 15, 2, 10,
            // 4, 0, 6, 3".
            if (shape.getHide() == 2) {
                String anStr = " ";
                anStr += shape.getStartColumn() + ", ";
                anStr += Math.round(shape.getStartCellHorScale()) + ", ";
                anStr += shape.getStartRow() + ", ";
                anStr += Math.round(shape.getStartCellVerScale()) + ", ";
                anStr += shape.getEndColumn() + ", ";
                anStr += Math.round(shape.getEndCellHorScale()) + ", ";
                anStr += shape.getEndRow() + ", ";
                anStr += Math.round(shape.getEndCellVerScale());

                Element and = vmlE.addElement(new QName("Anchor", context.excelNamespace));
                and.addText(anStr);
            }
            // elements() counts only child elements, so a ClientData with just its ObjectType
            // attribute is removed too.
            if (vmlE.elements().size() == 0)
                spele.remove(vmlE);
        }
    }

    /**
     * Writes one o:r rule linking a connector (idref) to the shapes it starts and ends on. The ids
     * come from document, so the connector and those shapes must have been written before.
     */
    private void writeConnectorRule(ShapeObject shape, Element ruleContainer, int count) {
        Element rule, proxy;
        rule = ruleContainer.addElement(new QName("R", context.officeNamespace));
        rule.addAttribute("type", "connector");
        // The rule id uses the caller's index in the sheet's connector list, e.g. "V:Rule3".
        rule.addAttribute("id", "V:Rule" + count);
        String uid = (String) document.get(shape.getColumnNumber());
        rule.addAttribute("idref", uid);
        AbsConnector conn = (Connector) shape.getShapeByPointer();

        // A free end has no target shape and writes no proxy element.
        ShapeObject aimShape = conn.getStartAim();

        if (aimShape != null) {
            proxy = rule.addElement(new QName("PROXY", context.officeNamespace));
            proxy.addAttribute("start", "");
            proxy.addAttribute("connectloc", String.valueOf(conn.getStartIndex()));
            uid = (String) document.get(aimShape.getColumnNumber());
            proxy.addAttribute("idref", uid);
        }

        aimShape = conn.getEndAim();
        if (aimShape != null) {
            proxy = rule.addElement(new QName("PROXY", context.officeNamespace));
            proxy.addAttribute("end", "");
            proxy.addAttribute("connectloc", String.valueOf(conn.getEndIndex()));
            uid = (String) document.get(aimShape.getColumnNumber());
            proxy.addAttribute("idref", uid);
        }
    }

    private IntObjectMap primaryMap;

    private IntObjectMap secondaryMap;

    /**
     * Writes the v:shapetype definition the current shape refers to. Rectangles, ovals, lines,
     * arcs, freeforms and text shapes get none; pictures and rendered objects share the definition
     * from writeShapeType.
     */
    private void writeShape(final Element parent, final boolean isGroupHcon) {
        int typeArg = shape.getObjectType();
        int shapeType = shape.getShapeType();
        // OLE objects always take the picture shapetype 75.
        if (typeArg == 17) {
            shapeType = 75;
        }
        int canExport = 0;
        // Object types other than autoshapes (1), text (7), 28 and word art (2) take this branch,
        // as do groups whose stage is 75 and OLE objects inside groups. A mode-1 comment rectangle
        // does not.
        if (typeArg != 1 && (typeArg != 21 || shapeType == 75) && typeArg != 7 && typeArg != 28
                && typeArg != 2 && (typeArg != 17 || isGroupHcon)
                && (this.exportMode != 1 || typeArg != 10 || shapeType != 1)) {
            // Objects without picture data return, as do objects inside groups, except a type-21
            // object that goes on to the shared definition while dirtyFlag is unset.
            if (typeArg != 0 && FcShapeLayout.getLayoutIndex(shape) == -1 && !hasPictureData(shape) || isGroupHcon) {
                if (typeArg != 21 || dirtyFlag) {
                    return;
                }
            } else {
                // Otherwise the object needs a mode other than slide placeholders (types 1–29
                // except 22), no existing shared definition, and a fill switched on in its
                // line-other or fill lib.
                int mode = this.exportMode;
                int placeHolderType;
                if (mode == 1 || mode == 2 || (placeHolderType = shape.getPlaceHolderType()) <= 0
                        || placeHolderType >= 30 || placeHolderType == 22) {
                    canExport = 1;
                }
                if (canExport == 0 || dirtyFlag) {
                    return;
                }
                SharedAttrLib shareAttLib = shape.getShareAttLib();
                int fillAttRow = shape.getFillAttRow();
                if (!FillPaintKit.isFillOn(shareAttLib, fillAttRow, shape.getLineOtherLib())
                        && !FillPaintKit.isFillOn(shareAttLib, fillAttRow, shape.getFillAttLib())) {
                    return;
                }
            }
            // The shared rectangle definition is written once per setSource; writeShapeType sets
            // dirtyFlag.
            writeFormulas(writeShapeType(parent));
            return;
        }
        // 艺术字按其模式换算形状类型
        if (typeArg == 2) {
            BaseShape baseShape = shape.getShapeByPointer();
            if (baseShape instanceof WordArt) {
                // Word-art modes map to shapetypes: 39 → 154, 40 → 155, 19 → 174, 20 → 175, and
                // any other m → m + 135 (mode 1 → 136). writeShape(Element) uses the same mapping,
                // so the ids match.
                shapeType = ((WordArt) baseShape).getWordArtMode();
                if (shapeType == 39)
                    shapeType = 154;
                else if (shapeType == 40)
                    shapeType = 155;
                else if (shapeType == 19)
                    shapeType = 174;
                else if (shapeType == 20)
                    shapeType = 175;
                else
                    shapeType += 135;
            }
        }
        // Text shapes (v:rect), ovals (3), arcs (19), freeforms (0) and lines (20) are written
        // without a shapetype reference.
        if (isTextShape(shape)
            || shapeType == 3
            || shapeType == 19
            || shapeType == 0
            || shapeType == 20) return;
        // 输出shapetype
        Element shapetypeElement = parent.addElement(new QName("SHAPETYPE", context.vmlNamespace));
        // A mode-1 comment rectangle uses shapetype 202, as writeShape(Element) does.
        if ((exportMode == 1) && (typeArg == 10) && (shapeType == 1)) {
            shapeType = 202;
        }

        BaseShape baseShape = shape.getShapeByPointer();
        // Connectors use their connector type as the id, e.g. "_x0000_t34".
        if (ShapeHelper.isChartShapeType(shapeType, false))
            shapeType = ((Connector) baseShape).getType();
        shapetypeElement.addAttribute("id", "_x0000_t" + shapeType);
        // Custom geometry gives its own coordinate space; all others use 21600 by 21600.
        if (shapeType == 100) {
            BaseShape irregular = shape.getShapeByPointer();
            StringBuffer buffer = new StringBuffer();
            buffer.append(irregular.getCoordWidth());
            buffer.append(",");
            buffer.append(irregular.getCoordHeight());
            shapetypeElement.addAttribute("coordsize", buffer.toString());
            buffer.setLength(0);
            shapetypeElement.addAttribute("coordorigin",
                    buffer.append(irregular.getOriginX()).append(",")
                    .append(irregular.getOriginY()).toString());
        } else shapetypeElement.addAttribute(
                "coordsize", "21600,21600");
        // o:spt is written only for word art, the listed shapetypes, isConnector types, and the
        // ranges 189–200 and 32–40.
        if ((typeArg == 2)
            || (shapeType == 202)
            || (shapeType == 67)
            || (shapeType == 96)
            || (shapeType == 16)
            || (shapeType == 84)
            || (shapeType == 65)
            || (shapeType == 102)
            || (shapeType == 103)
            || (shapeType == 104)
            || (shapeType == 105)
            || (shapeType == 54)
            || (shapeType == 53)
            || (shapeType == 108)
            || (shapeType == 107)
            || (shapeType == 97)
            || (shapeType == 98)
            || ShapeAttributeUtils.isConnector(shapeType, false)
            || ((shapeType >= 189) && (shapeType <= 200))
            || ((shapeType >= 32) && (shapeType <= 40)))
            shapetypeElement.addAttribute(new QName("spt", context.officeNamespace),
                                          String.valueOf(shapeType));
        // adj defaults on the shapetype for 16, 67 and word art: 163 and 136 (word art) use fixed
        // values, 67 uses "16200, 5400", and the rest use the shape's own adjust list.
        if ((shapeType == 16)
            || (typeArg == 2)
            || (shapeType == 67)) {
            String attributeString = null;
            if (shapeType == 163) {
                attributeString = "11475";
                shapetypeElement.addAttribute("adj", attributeString);
            } else if (shapeType == 136) {
                attributeString = "10800";
                shapetypeElement.addAttribute("adj", attributeString);
            } else if (shapeType != 67) {
                final int[] adjValues = baseShape.getAdj();
                if (adjValues != null) {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0, j = adjValues.length; i < j; i++) {
                        buffer.append(adjValues[i]);
                        if (i + 1 != j)
                            buffer.append(',');
                    }
                    shapetypeElement.addAttribute("adj", buffer.toString());
                }
            } else {
                attributeString = "16200, 5400";
                shapetypeElement.addAttribute("adj", attributeString);
            }
        }
        // 连接符：一维、不填充
        if (ShapeHelper.isChartShapeType(shapeType, false)) {
            // Connectors 33–40 get fixed paths. Types 34–36 and 38–40 add handles and formulas
            // whose count matches the one, two or three adj values that writeAdjustments writes.
            shapetypeElement.addAttribute(new QName("oned", context.officeNamespace), "t");
            String path = null;
            switch (shapeType) {
                case 32:
                    path = "m,l21600,21600e";
                    break;
                case 33:
                    path = "m,l21600,r,21600e";
                    break;
                case 34: {
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0,center");
                    Element formulas = shapetypeElement.addElement(new QName(
                            "FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                }
                path = "m,l@0,0@0,21600,21600,21600e";
                break;
                case 35: {
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0,@3");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "@2,#1");
                    Element formulas = shapetypeElement.addElement(new QName(
                            "FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 width");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "prod #1 1 2");
                }
                path = "m,l@0,0@0@1,21600@1,21600,21600e";
                break;
                case 36: {
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0,@3");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "@4,#1");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#2,@5");
                    Element formulas = shapetypeElement.addElement(new QName(
                            "FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #2");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "prod #1 1 2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 #2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #1 height");
                }
                path = "m,l@0,0@0@1@2@1@2,21600,21600,21600e";
                break;
                case 37:
                    path = "m,c10800,,21600,10800,21600,21600e";
                    break;
                case 38: {
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0,center");
                    Element formulas = shapetypeElement.addElement(new QName(
                            "FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 21600");
                }
                path = "m,c@0,0@1,5400@1,10800@1,16200@2,21600,21600,21600e";
                break;
                case 39: {
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0,@5");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "@2,#1");
                    Element formulas = shapetypeElement.addElement(new QName(
                            "FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 21600");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 @2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid @2 21600");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #1 0");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid @5 0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #1 @5");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #1 21600");
                }
                path = "m,c@0,0@1@6@1@5@1@7@3@8@2@8@4@8,21600@9,21600,21600e";
                break;
                case 40: {
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0,@7");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "@0,#1");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#2,@11");
                    Element formulas = shapetypeElement.addElement(new QName(
                            "FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 #2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #0 @0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #2 @0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #2");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #2 21600");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #1 0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid @7 0");

                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid @7 #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid #1 21600");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid @11 #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "mid @11 21600");
                }
                path = "m,c@1,0@2@8@2@7@2@9@3@10@0@10@4@10@5@12@5@11@5@13@6,21600,21600,21600e";
                break;
                default:
                    break;
            }
            if (path != null)
                shapetypeElement.addAttribute("path", path);
            // Connector shapetypes are always unfilled.
            shapetypeElement.addAttribute("filled", "f");
        } else if (ShapeAttributeUtils.isConnector(shapeType, false)) {
            // For the other isConnector shapetypes the path depends on how many adj points there
            // are, and the second switch adds val formulas and handles, two values per point.
            String path = null;
            switch (shapeType) {
                case 41:
                case 178:
                case 179:
                    path = "m@0@1l@2@3nfem,l21600,r,21600l,21600nsxe";
                    break;
                case 42:
                    path = "m@0@1l@2@3@4@5nfem,l21600,r,21600l,21600nsxe";
                    break;
                case 43:
                    path = "m@0@1l@2@3@4@5@6@7nfem,l21600,r,21600l,21600nsxe";
                    break;
                case 44:
                    path = "m@0@1l@2@3nfem@2,l@2,21600nfem,l21600,r,21600l,21600nsxe";
                    break;
                case 45:
                    path = "m@0@1l@2@3@4@5nfem@4,l@4,21600nfem,l21600,r,21600l,21600nsxe";
                    break;
                case 46:
                    path = "m@0@1l@2@3@4@5@6@7nfem@6,l@6,21600nfem,l21600,r,21600l,21600nsxe";
                    break;
                case 47:
                case 180:
                case 181:
                    path = "m@0@1l@2@3nfem,l21600,r,21600l,21600xe";
                    break;
                case 48:
                    path = "m@0@1l@2@3@4@5nfem,l21600,r,21600l,21600xe";
                    break;
                case 49:
                    path = "m@0@1l@2@3@4@5@6@7nfem,l21600,r,21600l,21600xe";
                    break;
                case 50:
                    path = "m@0@1l@2@3nfem@2,l@2,21600nfem,l21600,r,21600l,21600xe";
                    break;
                case 51:
                    path = "m@0@1l@2@3@4@5nfem@4,l@4,21600nfem,l21600,r,21600l,21600xe";
                    break;
                case 52:
                    path = "m@0@1l@2@3@4@5@6@7nfem@6,l@6,21600nfem,l21600,r,21600l,21600xe";
                    break;
                default:
                    break;
            }
            if (path != null)
                shapetypeElement.addAttribute("path", path);
            // Types 41/44/47/50 and 178–181 have two points (4 formulas, 2 handles), 42/45/48/51
            // three, 43/46/49/52 four. Any other type returns here without a path element.
            switch (shapeType) {
                case 41:
                case 44:
                case 47:
                case 50:
                case 178:
                case 179:
                case 180:
                case 181: {
                    Element formulas = shapetypeElement.addElement(new QName("FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #3");
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0 #1");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#2 #3");
                }
                break;
                case 42:
                case 45:
                case 48:
                case 51: {
                    Element formulas = shapetypeElement.addElement(new QName("FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #3");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #4");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #5");
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0 #1");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#2 #3");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#4 #5");
                }
                break;
                case 43:
                case 46:
                case 49:
                case 52: {
                    Element formulas = shapetypeElement.addElement(new QName("FORMULAS", context.vmlNamespace));
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #0");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #1");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #2");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #3");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #4");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #5");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #6");
                    formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                            "eqn", "val #7");
                    Element handles = shapetypeElement.addElement(new QName("handles", context.vmlNamespace));
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#0 #1");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#2 #3");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#4 #5");
                    handles.addElement(new QName("h", context.vmlNamespace)).addAttribute(
                            "position", "#6 #7");
                }
                break;
                default:
                    return;
            }
        } else {
            // Shapetypes 16, 84, 96, 150 and 202 have fixed paths; the rest use BaseShape.getPath
            // and write none when it is null.
            String path;
            if (shapeType == 16) {
                path = "m@0,l0@0,,21600@1,21600,21600@2,21600,xem0@0nfl@1@0,21600,em@1@0nfl@1,21600e";
                shapetypeElement.addAttribute("path", path);
            } else if (shapeType == 84) {
                path = "m,l,21600r21600,l21600,xem@0@0nfl@0@2@1@2@1@0xem,nfl@0@0em,21600nfl@0@2em21600,21600nfl@1@2em21600,nfl@1@0e";
                shapetypeElement.addAttribute("path", path);
            } else if (shapeType == 96) {
                path = "m10800,qx,10800,10800,21600,21600,10800,10800,xem7340,6445qx6215,7570,7340,8695,8465,7570,7340,6445xnfem14260,6445qx13135,7570,14260,8695,15385,7570,14260,6445xnfem4960@0c8853@3,12747@3,16640@0nfe";
                shapetypeElement.addAttribute("path", path);
            } else if (shapeType == 150) {
                path = "al10800,10800,10800,10800@2@5al10800,10800@0@0@2@5e";
                shapetypeElement.addAttribute("path", path);
            } else if (shapeType == 202) {
                path = "m,l,21600r21600,l21600,xe";
                shapetypeElement.addAttribute("path", path);
            } else {
                path = baseShape.getPath();
                if (path != null)
                    shapetypeElement.addAttribute("path", path);
            }
            // 84 and 16 get fixed formula lists that their paths refer to by @ index; every other
            // shapetype copies the shape's own formulas in order.
            if (shapeType == 84) {
                Element formulas = shapetypeElement.addElement(new QName("FORMULAS", context.vmlNamespace));
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "val #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "sum width 0 #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "sum height 0 #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "prod width 1 2");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "prod height 1 2");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "prod #0 1 2");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "prod #0 3 2");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "sum @1 @5 0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "sum @2 @5 0");
            } else if (shapeType != 16) {
                // 其余形状使用自身的公式
                ArrayList<Formula2> formulaList = baseShape.getFormula();
                if (formulaList != null && formulaList.size() > 0) {
                    Element formulas = shapetypeElement.addElement(new QName("FORMULAS", context.vmlNamespace));
                    for (int i = 0, j = formulaList.size(); i < j; i++) {
                        String eqn = formulaList.get(i).getEquation();
                        if (eqn != null) {
                            formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                                    "eqn", eqn);
                        }
                    }
                }
            } else {
                Element formulas = shapetypeElement.addElement(new QName("FORMULAS", context.vmlNamespace));
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "val #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "sum width 0 #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "sum height 0 #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "mid height #0");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "prod @1 1 2");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "prod @2 1 2");
                formulas.addElement(new QName("F", context.vmlNamespace)).addAttribute(
                        "eqn", "mid width #0");
            }
            // All shapetypes except 176 write the shape's handles.
            if (shapeType != 176)
                writeHandles(baseShape, shapetypeElement);
            // Shapetypes 202 and 67 get a mitred stroke.
            if ((shapeType == 202) || (shapeType == 67)) {
                Element stroke = shapetypeElement.addElement(new QName("STROKE", context.vmlNamespace));
                stroke.addAttribute("joinstyle", "miter");
            }
            // Every remaining shapetype gets a v:path with the text, connection and gradient flags
            // below.
            Element pathElement = shapetypeElement.addElement(new QName("PATH", context.vmlNamespace));
            if (typeArg == 2)
                pathElement.addAttribute("textpathok", "t");
            // The listed shapetypes get a limo point of 10800,10800.
            switch (shapeType) {
                case 2:
                case 10:
                case 11:
                case 84:
                case 185:
                case 186:
                case 21:
                case 97:
                case 98:
                case 16:
                case 176:
                    pathElement.addAttribute("limo", "10800,10800");
                    break;
                default:
                    break;
            }
            if (baseShape.isSpecialGradient())
                pathElement.addAttribute("gradientshapeok", "t");
            // Connection sites and angles come from the shape. Shapetype 136 overrides both with
            // fixed values, but only when the shape reports sites or angles at all.
            String connector = baseShape.getConnectorString();
            if (connector != null) {
                pathElement.addAttribute(new QName("connecttype", context.officeNamespace), "custom");
                String cxnString = connector;
                if (shapeType == 136)
                    cxnString = "@9,0;@10,10800;@11,21600;@12,10800";
                pathElement.addAttribute(new QName("connectlocs", context.officeNamespace), cxnString);
            }
            String angle = baseShape.getConnectorAngle();
            if (angle != null) {
                String charString = angle;
                if (shapeType == 136)
                    charString = "270,180,90,0";
                pathElement.addAttribute(new QName("connectangles", context.officeNamespace), charString);
            }
            // Shapetype 16 has a fixed text box, 202 a rectangular connection type, and others the
            // shape's text rectangle when it has one.
            if (shapeType == 16)
                pathElement.addAttribute("textboxrect", "0,@0,@1,21600");
            else if (shapeType == 202) {
                pathElement.addAttribute("gradientshapeok", "t");
                pathElement.addAttribute(new QName("connecttype", context.officeNamespace), "rect");
            } else {
                String textRectString = baseShape.getTextRectString();
                if (textRectString != null)
                    pathElement.addAttribute("textboxrect", textRectString);
            }
            // 艺术字的文本路径与锁定
            if (typeArg == 2) {
                // Word art turns the text path on, fits it to the shape, and locks text and
                // shapetype editing.
                Element textpathElement = shapetypeElement.addElement(new QName("TEXTPATH", context.vmlNamespace));
                textpathElement.addAttribute("on", "t");
                textpathElement.addAttribute("fitshape", "t");
                if (shapeType == 163)
                    textpathElement.addAttribute("xscale", "t");
                Element lockElement = shapetypeElement.addElement(new QName("LOCK", context.officeNamespace));
                lockElement.addAttribute("text", "t");
                lockElement.addAttribute("SHAPETYPE", "t");
            }
        }
    }

	private void writeFormulas(Element VMLshape) {
        VMLshape.addAttribute("path", "m@4@5l@4@11@9@11@9@5xe");

        Branch Formulas = VMLshape.addElement(new QName("FORMULAS", context.vmlNamespace));

        Element formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "if lineDrawn pixelLineWidth 0");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "sum @0 1 0");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "sum 0 0 @1");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "prod @2 1 2");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "prod @3 21600 pixelWidth");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "prod @3 21600 pixelHeight");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "sum @0 0 1");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "prod @6 1 2");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "prod @7 21600 pixelWidth");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "sum @8 21600 0");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "prod @7 21600 pixelHeight");
        formula = Formulas.addElement(new QName("F", context.vmlNamespace));
        formula.addAttribute("eqn", "sum @10 21600 0");
    }

    private void writeBackgroundImage(Element v_shape) {
        int _resId = this.slide.getFill();

        if(_resId == -1)
            return;

        SharedAttrLib atts = this.slide.getSharedAttrLib();

        if(FillPaintKit.isFillOn(atts, 0x10000017, _resId)
                && FillPaintKit.getFillType(atts, 0x10000017, _resId) == 3) {

			String path = PictureStreamUtil.resolvePicturePath(FillPaintKit.getTextureFile(atts, 0x10000017, _resId), 3);
			if(path != null && path.length() != 0){
				if(path.endsWith(".wmz") || path.endsWith(".emz")){
					return;
				}

				String tmpPath = context.copyFile(path, relativePaths);
                String fileName = tmpPath.substring(tmpPath.lastIndexOf(File.separator) + 1);

				context.copyImageFile(fileName);

                Element img = v_shape.addIFElement("[if !vml]", (short) 15).addElement("img");
                img.addAttribute("src", tmpPath);
                img.addAttribute(new QName("shapes", context.vmlNamespace), "null");

                DefaultIValue style = new DefaultIValue();
                style.addAttribute("position", "absolute");
                style.addAttribute("top", "0%");
                style.addAttribute("left", "0%");
                style.addAttribute("width", "100.0%");
                style.addAttribute("height", "100.0%");

                img.add(new CompoundAttribute("STYLE", style));
            }
        }
    }

    /**
     * Writes the shared shapetype for objects shown as images: "_x0000_t75", or "_x0000_t1" for a
     * type-21 object whose shadow is on. The shadow check uses the same CharAttrHelper.isItalic
     * read as writeShadow.
     */
    private Element writeShapeType(Element vmlparent) {
        int shapeType = 75;

        if(this.shape.getObjectType() == 21) {
            SharedAttrLib atts = this.shape.getCellObjectSheet().getParent().getSharedAttrLib();

            // row holds the shadow lib and is passed as the lib argument, with the shadow row
            // before it, matching writeShadow's call.
            int row = this.shape.getShadowAttLib();
            boolean isTextItalic = CharAttrHelper.isItalic(atts, this.shape.getShadowAttRow(), row);

            if(isTextItalic)
                shapeType = 1;
        }

        Element shapetype_elem = vmlparent.addElement(new QName("SHAPETYPE", context.vmlNamespace));
        shapetype_elem.addAttribute("id", "_x0000_t" + shapeType);
        shapetype_elem.addAttribute("coordsize", "21600,21600");

        // Only the rectangle-75 form gets o:spt.
        if(shapeType == SHAPETYPE_RECT)
            shapetype_elem.addAttribute(new QName("spt", context.officeNamespace), SHAPETYPE_RECT + "");

        // Marks the shared shapetype as written so later objects reuse it.
        this.dirtyFlag = true;
        return shapetype_elem;
    }

    /**
     * Fills v:stroke from the line attributes (line lib and row) and the line colour settings
     * (line-other lib with the fill row).
     */
    private void writeStroke(Element v_shape) {
        SharedAttrLib atts = this.shape.getCellObjectSheet().getParent().getSharedAttrLib();

        int att_resId = this.shape.getLineAttLib();
        int att_row = this.shape.getLineAttRow();
        int fill_resId = this.shape.getLineOtherLib();
        int fill_row = this.shape.getFillAttRow();

        // A line whose colour fill is on is switched on, unless exportFlag marks the src as a
        // rendered media image.
        if(FillPaintKit.isFillOn(atts, fill_row, fill_resId)) {
            if(this.exportFlag)
                v_shape.addAttribute("on", "f");
            else v_shape.addAttribute("on", "t");
        } else {
            // An off line in slide modes writes o:forcedash and stops in three cases: a
            // placeholder without content, one of the listed placeholder types, or placeholder 12
            // on a note page whose slide has default notes. Other off lines still get dash, width
            // and colour below.
            v_shape.addAttribute("on", "f");
            if(this.exportMode != 1 && this.exportMode != 2) {

                int shape_ph_type = shape.getPlaceHolderType();
                ShapeEditor editor = shape.getDataByPointer();

                if(!(editor != null && editor.hasContent()) && shape_ph_type > 0 && shape_ph_type < 30) {
                    v_shape.addAttribute(new QName("forcedash", context.officeNamespace), "t");
                    return;
                }

                if(shape_ph_type == 6 ||
                        shape_ph_type == 8 ||
                        shape_ph_type == 9 ||
                        shape_ph_type == 7 ||
                        shape_ph_type == 5 ||
                        shape_ph_type == 1 ||
                        shape_ph_type == 2 ||
                        shape_ph_type == 10 ||
                        shape_ph_type == 3 ||
                        shape_ph_type == 11 ||
                        shape_ph_type == 4
                        ) {
                    v_shape.addAttribute(new QName("forcedash", context.officeNamespace), "t");
                    return;
                }

                int placeHolderType = shape_ph_type;
                if(placeHolderType == 12) {
                	boolean isDefaultNote = false;
                	if(slide.isNotepage()) {
                		isDefaultNote = ((NotePage)slide).getSlide().isDefaultNote();
                	}
                	if(isDefaultNote) {
                        v_shape.addAttribute(new QName("forcedash", context.officeNamespace), "t");
                        return;
                	}
                }
            }
        }

        // Dash style, compound line style and weight come from the line attributes; a width of
        // 0.75 writes no weight, and 2.25 gives "2.25pt".
        int style = BorderAttrHelper.getStyle(atts, att_row, att_resId);
        this.addDashStyle(style, v_shape);

        String line_style_str = null;

        switch(BorderAttrHelper.getWidth(atts, att_row, att_resId)) {
            case 1:
                line_style_str = "thinThin";
                break;

            case 2:
                line_style_str = "thickThin";
                break;

            case 3:
                line_style_str = "thinThick";
                break;

            case 4:
                line_style_str = "thickBetweenThin";
                break;
        }

        if(line_style_str != null) {
            v_shape.addAttribute("linestyle", line_style_str);
        }

        float radius = BorderAttrHelper.getRadius(atts, att_row, att_resId);
        if(radius != 0.75) {
            v_shape.addAttribute("weight", radius + this.unit);
        }

        // Lines (shapetype 20) whose side setting is 2 get square end caps.
        int side = BorderAttrHelper.getSide(atts, att_row, att_resId);
        if(side == 2 && this.shape.getShapeType() == 20)
            v_shape.addAttribute("endcap", "square");

        // A solid colour (type -1): an automatic colour becomes black in modes 1 and 2, and scheme
        // index 1 in slide modes.
        int fillType = FillPaintKit.getFillType(atts, fill_row, fill_resId);
        if(fillType == -1) {
            Color color = FillPaintKit.getFillColor(atts, fill_row, fill_resId);
            int quStyleIdx = FillPaintKit.getSolidSchemeIndex(atts, fill_row, fill_resId);

            boolean shadowFlag = FillPaintKit.isAutoColor(atts, fill_row, fill_resId);
            if(shadowFlag) {
            	if (this.exportMode == 1 || this.exportMode == 2) {
            		color = Color.BLACK;
            	} else {
                     quStyleIdx = 1;
            	}
            }
            String strcolor = colorValue(color, quStyleIdx, "black");
            if(strcolor != null) {
                v_shape.addAttribute("color", strcolor);
            }

            // A transparency of exactly 50 writes opacity "32768f"; other values write none.
            int transparent = FillPaintKit.getTransparency(atts, fill_row, fill_resId);
            if(transparent == 50)
                v_shape.addAttribute("opacity", "32768f");
        } else if(fillType == 2) {
            // Patterned lines write both colours and a spacer GIF for the pattern index as src.
            int textureIdx = FillPaintKit.getPatternType(atts, fill_row, fill_resId);

            v_shape.addAttribute(new QName("title", context.officeNamespace), "");

            Color color = FillPaintKit.getPatternForeColor(atts, fill_row, fill_resId);
            int sc_color_index = FillPaintKit.getPatternForeSchemeIndex(atts, fill_row, fill_resId);
            String strcolor = colorValue(color, sc_color_index, "black");
            if(strcolor != null) {
                v_shape.addAttribute("color", strcolor);
            }

            color = FillPaintKit.getPatternBackColor(atts, fill_row, fill_resId);
            sc_color_index = FillPaintKit.getPatternBackSchemeIndex(atts, fill_row, fill_resId);
            strcolor = colorValue(color, sc_color_index, "white");
            if(strcolor != null) {
                v_shape.addAttribute("color2", strcolor);
            }

            v_shape.addAttribute("filltype", "pattern");
            strcolor = writeSpacerImage(textureIdx);
            v_shape.addAttribute("src", strcolor);
        }

        // Autoshapes whose BaseShape allows arrows write start and end arrow type and size; style
        // 0 writes nothing for that end.
        if(shape.getObjectType() == 1) {
            BaseShape base_shape = this.shape.getShapeByPointer();
            if(base_shape.isArrowOK()) {
                int begin_arrow_style = base_shape.getBeginArrowStyle();
                int end_arrow_style = base_shape.getEndArrowStyle();
                int begin_arrow_size = base_shape.getBeginArrowSize();
                int end_arrow_size = base_shape.getEndArrowSize();
                if(begin_arrow_style != 0) {
                    this.addArrowType(begin_arrow_style, true, v_shape);
                    this.addArrowSize(begin_arrow_size, v_shape, true);
                }
                if(end_arrow_style != 0) {
                    this.addArrowType(end_arrow_style, false, v_shape);
                    this.addArrowSize(end_arrow_size, v_shape, false);
                }
            }
        }
    }

	/**
	 * Creates the VML element for the current shape and picks the shapetype it refers to, storing
	 * that in stage. Objects that cannot be written as VML are rendered to an image whose name
	 * goes to cacheKey, and refer to shapetype 75.
	 */
	private Element writeShape(Element v_object) {
		int sc_shape_type = this.shape.getShapeType();
		Element v_shape = null;

		// Lines get v:line, text shapes v:rect, ovals v:oval, and everything else v:shape.
		if(sc_shape_type == 20) {
			v_shape = v_object.addElement(new QName("LINE", context.vmlNamespace));
		} else if(isTextShape(shape)) {
			v_shape = v_object.addElement(new QName("RECT", context.vmlNamespace));
		} else if(sc_shape_type == 3) {
			v_shape = v_object.addElement(new QName("OVAL", context.vmlNamespace));
		} else {
			v_shape = v_object.addElement(new QName("SHAPE", context.vmlNamespace));
			// Connectors prepare their data with initWriteMSData and refer to their connector type
			// instead.
			if(ShapeHelper.isChartShapeType(sc_shape_type, false)) {
				Connector connector = (Connector)this.shape.getShapeByPointer();
				connector.initWriteMSData(this.shape);
				int type = connector.getType();
				sc_shape_type = type;
			}
		}

		int type = shape.getObjectType();
		int sptype = sc_shape_type;
		// A mode-1 comment rectangle refers to 202, matching writeShape(Element, boolean).
		if (exportMode == 1 && type == 10 && sc_shape_type == 1) {
        	sptype = 202;
		} else if(type == 2) {
			BaseShape baseShape = shape.getShapeByPointer();
			if(baseShape instanceof WordArt) {
				WordArt wordArt = (WordArt)baseShape;
				sptype = wordArt.getWordArtMode();
				if(sptype == 39) {
					sptype = 154;
				} else if(sptype == 40) {
					sptype = 155;
				} else if(sptype == 19) {
					sptype = 174;
				} else if(sptype == 20) {
					sptype = 175;
				} else {
					sptype = sptype + 135;
				}
			}
		} else {
			// Shapes not written as plain VML are rendered to an image file
			boolean asImage = true;
	        // Objects of these types, objects the formatter renders, objects with a layout code,
	        // free tables, and mode-1 charts in preview mode are rendered as images. Everything
	        // else is written as VML.
	        if(type != 13
	                && type != 16
	                && type != 11
	                && type != 8
	                && (this.formatter == null || !this.formatter.rendersAsImage(shape))
	                && type != 9
	                && type != 24
	                && type != 14
	                && type != 31
	                && type != 32
	                && FcShapeLayout.getLayoutCode(this.shape) == -1
	                && !this.shape.isPGFreeTable()
	                && (exportMode != 1 || type != 3 || !context.previewMode)) {
	        	asImage = false;
	        	// Pictures, OLE and media refer to 75. In slide modes, a placeholder (1–29) with
	        	// no data, or a non-media placeholder without an image path, uses 1 instead.
	        	if(type == 0 || type == 17 || type == 5 || type == 6 || type == 12) {
	        		if(this.exportMode != 1 && this.exportMode != 2) {
	                    int purple = (shape).getPlaceHolderType();
                		if ((purple > 0) && (purple < 0x1e)) {
                			ShapeEditor editor = shape.getDataByPointer();
                			if (editor == null || type != 5 && ((Picture) editor).getImagePath() == null) {
                                sptype = 1;
                            } else {
                            	sptype = 75;
                            }
                		} else {
                			sptype = 75;
                		}
	        		} else {
	        			sptype = 75;
	        		}

	                // Pasted links are drawn into a GIF, or into a PNG if the GIF cannot be
	                // written. In preview mode only the name is chosen and no file is written.
	                if(FcShapeLayout.isPastedLink(this.shape)) {
	                    this.cacheKey = context.newFileName(context.imageFolder, ".gif");

	                    if(!context.previewMode) {
	                        Image image = ShapeImageWriter.renderShapeImage(this.shape);
	                        context.prepareOutputDir();
	                        boolean ret = ImageToFile.imageToFile(image, this.cacheKey);
	                        if(!ret) {
	                            (new File(this.cacheKey)).delete();
	                            this.cacheKey = context.newFileName(context.imageFolder, ".png");
	                            ImageToFile.imageToFile(image, this.cacheKey);
	                        }
	                    }

	                    // The name is linked with the image prefix when relativePaths is set,
	                    // otherwise bare.
	                    if(relativePaths) {
	                        if(context.imageDirPrefix == null) {
	                        	context.initRelativeDir();
	                        	this.cacheKey = context.imageDirPrefix.concat(this.cacheKey.substring(this.cacheKey
	                                    .lastIndexOf(File.separator) + 1));
	                        } else {
	                        	this.cacheKey = context.imageDirPrefix.concat(this.cacheKey.substring(this.cacheKey
	                                    .lastIndexOf(File.separator) + 1));
	                        }
	                    } else {
	                        this.cacheKey = this.cacheKey.substring(this.cacheKey.lastIndexOf(File.separator) + 1);
	                    }
	                }
	        	}
	        }

	        if(asImage) {
	        	int purple;
	        	// In slide modes, placeholder objects of types 13 and 14 without data, and of type
	        	// 11, keep shapetype 1 and get no image.
	        	if((type == 13 || type == 14 || type == 11)
	        			&& this.exportMode != 1 && this.exportMode != 2
	        			&& (purple = shape.getPlaceHolderType()) > 0 && purple < 30
	        			&& (shape.getDataByPointer() == null || type == 11)) {
	        		sptype = 1;
	        	} else {
	        		sptype = 75;
	        	}

	        	if(sptype == 75) {
	        		context.prepareOutputDir();
	        		Image image;
	        		// Types 9 and 15 try PNG first and fall back to GIF; the others try GIF first.
	        		// Linked ranges (type 9 with a LinkRangeModel) are converted by LinkRangeUtil
	        		// instead of drawn.
	        		boolean pngFirst = type == 9 || type == 15;
	        		this.cacheKey = context.newFileName(context.imageFolder, pngFirst ? ".png" : ".gif");
	        		ShapeEditor editor = shape.getDataByPointer();
	        		if(type == 9 && editor instanceof LinkRangeModel) {
	        			image = LinkRangeUtil.converLR2Image((LinkRangeModel) editor);
	        		} else {
	        			image = ShapeImageWriter.renderShapeImage(this.shape);
	        		}

	        		// In these modes type 24 always goes straight to the second format
	        		boolean skipFirstFormat = (exportMode == 5 || exportMode == 2) && type == 24;
	        		if(skipFirstFormat || !ImageToFile.imageToFile(image, this.cacheKey)) {
	        			(new File(this.cacheKey)).delete();
	        			this.cacheKey = context.newFileName(context.imageFolder, pngFirst ? ".gif" : ".png");
	        			ImageToFile.imageToFile(image, this.cacheKey);
	        		}
	        		// The full path is registered before cacheKey is shortened to the linked name.
	        		context.addImageFile(this.cacheKey);

	        		if(!relativePaths) {
	        			this.cacheKey = this.cacheKey.substring(this.cacheKey.lastIndexOf(File.separator) + 1);
	        		} else {
	        			if(context.imageDirPrefix == null) {
	        				context.initRelativeDir();
	        			}
	        			this.cacheKey = context.imageDirPrefix.concat(this.cacheKey.substring(this.cacheKey
	        					.lastIndexOf(File.separator) + 1));
	        		}
	        	}
	        }
		}

		// The reference uses "#_x0000_t" plus sptype, the same id writeShape(Element, boolean) or
		// writeShapeType gives the definition.
		v_shape.addAttribute("type", "#_x0000_t" + sptype);
		this.stage = sptype;
		return v_shape;
	}

	private int owner;

    private static final int SHAPETYPE_RECT = 75;

    private HtmlTableWriter objectWriter;

    /**
     * 写出文本框的内边距、排版方向、文字旋转等属性;图形没有文本内容时移除该元素.
     *
     * @param wmElement
     * @param shapeWriter
     */
    private void writeStyle(Element wmElement, Element shapeWriter) {
        // The textbox is written only for content type 7; otherwise the element is removed at the
        // end.
        ShapeEditor dataByPointer = shape.getDataByPointer();
        if (null != dataByPointer && dataByPointer.getContentType() == 7) {
            DoorsSheet shareAttLib = shape.getCellObjectSheet();
            SharedAttrLib atrlib = shareAttLib.getParent().getSharedAttrLib();
            int attlib = shape.getTextAttRow();
            int atRow = shape.getTextAttLib();
            // The textbox id is the data pointer + 1024 − 176: pointer 10 gives "858".
            shapeWriter.addAttribute("id", String.valueOf(shape.getDataPointer() + 1024 - 176));

            // Insets are read with the shape's text row and lib, held here in attlib and atRow in
            // that order.
            float left = TextAttrUtil.getLeftInset(atrlib, attlib, atRow);
            float top = TextAttrUtil.getTopInset(atrlib, attlib, atRow);
            float right = TextAttrUtil.getRightInset(atrlib, attlib, atRow);
            float bottom = TextAttrUtil.getBottomInset(atrlib, attlib, atRow);
            NumberFormat numberFormat = NumberFormat.getInstance();

            // Each non-negative inset is converted from points to millimetres (× 25.4 / 72) with
            // the locale's NumberFormat; a negative inset leaves an empty slot. A left inset of
            // 7.2pt gives "2.54mm,", and when all four are negative "0,0,0,0" is written.
            String insetStr = "";
            boolean allsJ_0 = true;
            if (left >= 0f) {
                allsJ_0 = false;
                insetStr = insetStr + numberFormat.format(left * 25.4 / 72.0) + "mm,";
            } else {
                insetStr = insetStr + ",";
            }
            if (top >= 0f) {
                allsJ_0 = false;
                insetStr = insetStr + numberFormat.format(top * 25.4 / 72.0) + "mm,";
            } else {
                insetStr = insetStr + ",";
            }
            if (right >= 0f) {
                allsJ_0 = false;
                insetStr = insetStr + numberFormat.format(right * 25.4 / 72.0) + "mm,";
            } else {
                insetStr = insetStr + ",";
            }
            if (bottom >= 0f) {
                allsJ_0 = false;
                insetStr = insetStr + numberFormat.format(bottom * 25.4 / 72.0) + "mm";
            } else {
                insetStr = insetStr + ",";
            }
            if (allsJ_0) {
                shapeWriter.addAttribute("inset", "0,0,0,0");
                shapeWriter.addAttribute(new QName("insetmode", context.officeNamespace),
                        "custom");
            } else {
                shapeWriter.addAttribute("inset", insetStr);
                shapeWriter.addAttribute(new QName("insetmode", context.officeNamespace),
                        "custom");
            }

            // Anchors 0–5 map to the vertical anchor names; -1 and other values write none.
            int anchor = TextAttrUtil.getVerticalAnchor(atrlib, attlib, atRow);
            String vAnchor = null;
            if (anchor != -1) {
                if (anchor == 0) {
                    vAnchor = "top";
                } else if (anchor == 1) {
                    vAnchor = "middle";
                } else if (anchor == 2) {
                    vAnchor = "bottom";
                } else if (anchor == 3) {
                    vAnchor = "top-center";
                } else if (anchor == 4) {
                    vAnchor = "middle-center";
                } else if (anchor == 5) {
                    vAnchor = "bottom-center";
                }
            }
            // Text direction: 0 horizontal, 1 vertical-ideographic, 4 horizontal-ideographic, 3
            // vertical, 5 vertical plus top-to-bottom, 2 vertical plus bottom-to-top. -1 and other
            // values write no flow.
            int align = TextAttrUtil.getTextDirection(atrlib, attlib, atRow);
            String layFlow = "vertical";
            String altFlow = null;
            if (align != -1) {
                if (align == 0) {
                    layFlow = "horizontal";
                    altFlow = null;
                } else if (align == 1) {
                    layFlow = "vertical-ideographic";
                    altFlow = null;
                } else if (align == 4) {
                    layFlow = "horizontal-ideographic";
                    altFlow = null;
                } else if (align == 3) {
                    // 保持竖排
                } else if (align == 5) {
                    altFlow = "top-to-bottom";
                } else if (align == 2) {
                    altFlow = "bottom-to-top";
                } else {
                    layFlow = null;
                }
            } else {
                layFlow = null;
            }
            DefaultIValue style = new DefaultIValue();
            style.setQuoteStrategy(2);
            if (layFlow != null) {
                style.addAttribute("layout-flow", layFlow);
            }
            if (altFlow != null) {
                style.addAttribute("mso-layout-flow-alt", altFlow);
            }
            if (vAnchor != null) {
                style.addAttribute("v-text-anchor", vAnchor);
            }
            if (TextAttrUtil.isFitShapeToText(atrlib, attlib, atRow)) {
                style.addAttribute("mso-fit-shape-to-text", "t");
            }
            int textvert = TextAttrUtil.getTextRotation(atrlib, attlib, atRow);
            int rotateVal = 180;
            String rotate = null;
            // In modes 1 and 2, or when text is set not to rotate, text rotation 1, 2 and 3 give
            // 90, 180 and 270, and other positive values give 0. Zero writes nothing.
            if (exportMode == 1 || exportMode == 2 || TextAttrUtil.isTextUnrotated(atrlib, attlib, atRow)) {
                if (textvert > 0) {
                    if (textvert == 1) {
                        rotateVal = 90;
                    } else if (textvert == 2) {
                        rotateVal = 180;
                    } else if (textvert == 3) {
                        rotateVal = 270;
                    } else {
                        rotateVal = 0;
                    }
                    rotate = String.valueOf(rotateVal);
                    style.addAttribute("mso-rotate", rotate);
                }
            } else {
                // 按图形的视图旋转角度取最接近的直角作为文字旋转
                float vrotate = shape.getViewRotateAngle();
                if (vrotate >= 45f && vrotate < 135f) {
                    rotateVal = 270;
                } else if (vrotate >= 135f && vrotate < 225f) {
                    rotateVal = 180;
                } else if (vrotate >= 225f && vrotate < 315f) {
                    rotateVal = 90;
                } else {
                    rotateVal = 0;
                }
                // A vertical flip turns the text further: a view angle of 100 gives 270, and
                // flipped it gives 90.
                if (shape.isVerticalFlip()) {
                    rotateVal = (rotateVal + 180) % 360;
                }
                rotate = String.valueOf(rotateVal);
                style.addAttribute("mso-rotate", rotate);
            }
            if (style.size() > 0) {
                shapeWriter.add(new CompoundAttribute("style", style));
            }
            Branch writer = shapeWriter;
            // In modes 1 and 2, text that needs a picture fill goes inside an "[if RotText]"
            // block.
            if ((exportMode == 1 || exportMode == 2) && needsTextFill(shape)) {
                writer = shapeWriter.addIFElement("[if RotText]", (short) 15);
            }

            if (exportMode == 1) {

				// Mode 1 writes the text into a DIV, centred unless text objects are written with
				// their own alignment.
				Element divElement = writer.addElement("DIV");
				DefaultIValue divStyle = new DefaultIValue();
				String horizontalAlign = "center";
				ShapeEditor pointerData = shape.getDataByPointer();
				TextObject txt = null;
				if (!noTextObjects && pointerData instanceof TextObject) {
					txt = (TextObject) pointerData;
					horizontalAlign = BitFlags.getName(SlideConstants.horizontalAlignNames, TextAttrUtil.getHorizontalAlign(shape.getShareAttLib(),shape.getTextAttRow(),shape.getTextAttLib()));
				}
				divStyle.addAttribute("text-align", horizontalAlign);
				if (txt != null) {
					if (!"top".equals(horizontalAlign)) {
						if (txt.getSimpleRoot() == null) {
							txt.getView();
						}
					}
					// The DIV is padded down to the text's first line position in the shape,
					// converted to points; the view is built first when it does not exist yet.
					float ylocation = txt.getYLineLocationInCom();
					if (ylocation > 0) {
						divStyle.addAttribute("padding-top", String.valueOf(ylocation / Units.unitsPerPoint) + "pt");
					}
				}
				if (divStyle.size() > 0) {
					divElement.add(new CompoundAttribute("STYLE", divStyle));
				}
				// Comments (type 10) keep an empty DIV. For other objects,
				// imageWriter.writeRichText writes the text; without imageWriter,
				// basePath.writeTextObject does. A false result removes the DIV.
				if (shape.getObjectType() != 10) {
					if (!(imageWriter != null && !imageWriter.writeRichText(divElement, shape, sheet))) {
						if (basePath != null && !basePath.writeTextObject(divElement, shape, sheet)) {
							writer.remove(divElement);
						}
					} else {
						writer.remove(divElement);
					}
					// A non-zero alignment from the attached writer replaces the text-align;
					// without one the method returns here.
					String divAlign = null;
					if (imageWriter != null && imageWriter.getTextAlign() != 0) {
						divAlign = BitFlags.getName(SlideConstants.horizontalAlignNames, imageWriter.getTextAlign());
					} else if (null != basePath && basePath.getBaseIndex() != 0) {
						divAlign = BitFlags.getName(SlideConstants.horizontalAlignNames, basePath.getBaseIndex());
					} else {
						return;
					}
					divStyle.replaceAttribute("text-align", divAlign);
                }
            } else if (exportMode == 2) {
                // Mode 2 writes a DIV with the same flow values and has the attached writer fill
                // it: cachedDir in text-box mode, or objectWriter when cachedDir is absent.
                Element element = writer.addElement("DIV");
                DefaultIValue divStyle = new DefaultIValue();
                if (layFlow != null) {
                    divStyle.addAttribute("layout-flow", layFlow);
                }
                if (altFlow != null) {
                    divStyle.addAttribute("mso-layout-flow-alt", altFlow);
                }
                if (divStyle.size() > 0) {
                    element.add(new CompoundAttribute("style", divStyle));
                }
                if (cachedDir != null) {
                    cachedDir.setTextBoxMode(true);
                    ShapeObject shape2 = shape;
                    cachedDir.exportTextObject(shape, element, 5);
                    shape = shape2;
                    cachedDir.setTextBoxMode(false);
                } else if (objectWriter != null) {
                    ShapeObject shape2 = shape;
                    objectWriter.writeTextObject(shape2, element, shape2.getObjectType() == 10);
                    shape = shape2;
                }
            }
        } else {
            // Shapes without text lose their textbox element.
            wmElement.remove(shapeWriter);
        }
    }

    /**
     * 写出艺术字的文字及其字体、对齐、间距等样式.
     *
     * @param textboxElement
     * @return 图形是艺术字时返回 true
     */
    private boolean writeWordArt(Element textboxElement) {

        // Non-word-art shapes write nothing, and writeShapeXml removes the textpath.
        BaseShape bs = shape.getShapeByPointer();
        if (bs instanceof WordArt) {
            WordArt wordArt = (WordArt) bs;
            String str = wordArt.getText();
            DefaultIValue style = new DefaultIValue();
            String fontFamily = wordArt.getTextFont().getFamily();
            // For symbol fonts, characters 33–254 are moved into the private-use range: "A" (65)
            // becomes U+F041.
            if (FontUtil.isSymbolFont(fontFamily == null || fontFamily.length() == 0 ? Theme.defaultFontName : fontFamily)) {
                StringBuffer buf = new StringBuffer();
                int len = str.length();
                for (int i = 0; i < len; i++) {
                    char c = str.charAt(i);
                    if (c > 32 && c < 255) {
                        c += 0xF000;
                    }
                    buf.append(c);
                }
                str = buf.toString();
            }

            String value = null;
            float size = wordArt.getFontSize();
            // In mode 3, a 110-point watermark is written as size 1.
            if (exportMode == 3) {

                if (size - 110f == 0f && shape.getWaterMarkStringByPointer() != null) {
                    size = 1f;
                }
            }
            // Size 36 is left out and other sizes are rounded: 40.4 gives "40pt".
            if (size != 36f) {
                value = String.valueOf(Math.round(size)).concat(unit);
            }
            String fontWeight = null;
            if (wordArt.getFontIsBold()) {
                fontWeight = "bold";
            }
            String fontStyle = null;
            if (wordArt.getFontIsItalic()) {
                fontStyle = "italic";
            }
            String fontFamilyOut = wordArt.getTextFont().getName();

            style.setEscapeText(false);
            // The font family is quoted when DefaultIValue.isOneWord says so.
            style.addAttribute("font-family", DefaultIValue.isOneWord(fontFamilyOut) ? ("\"" + fontFamilyOut + "\"") : fontFamilyOut);
            if (value != null) {
                style.addAttribute("font-size", value);
            }
            if (fontWeight != null) {
                style.addAttribute("font-weight", fontWeight);
            }
            if (fontStyle != null) {
                style.addAttribute("font-style", fontStyle);
            }

            String vtextAlign = null;
            int wordArtAlign = FcShapeLayout.toAlignIndex(wordArt.getWordArtAlign());

            // Alignment indexes 0–5 except 1 write v-text-align.
            if (wordArtAlign >= 0 && wordArtAlign <= 5 && wordArtAlign != 1) {
                vtextAlign = SlideConstants.justifyAlignNames[wordArtAlign];
            }
            if (vtextAlign != null) {
                style.addAttribute("v-text-align", vtextAlign);
            }

            // Spacing is written as a whole number with an "f" suffix, and only when it is
            // non-zero.
            float pitch = FcShapeLayout.toSpacing(wordArt.getWordArtPitch());

            if (pitch != 0f) {
                style.addAttribute("v-text-spacing", Integer
                        .toString((int) pitch).concat("f"));
            }

            String vrotateLetters = null;
            if (wordArt.getWordArtIsErect()) {
                vrotateLetters = "t";
            }
            if (vrotateLetters != null) {
                style.addAttribute("v-rotate-letters", vrotateLetters);
            }
            String vtextKern = null;
            if (wordArt.getWordArtIsFKern()) {
                vtextKern = "t";
            }
            if (vtextKern != null) {
                style.addAttribute("v-text-kern", vtextKern);
            }

            String sameHeight = null;
            if (wordArt.getWordArtIsEvenHigh()) {
                sameHeight = "t";
            }
            if (sameHeight != null) {
                style.addAttribute("v-same-letter-heights", sameHeight);
            }

            if (style.size() > 0) {
                textboxElement.add(new CompoundAttribute("STYLE", style));
            }

            // The text is always trimmed and fitted to the path.
            textboxElement.addAttribute("trim", "t");
            textboxElement.addAttribute("fitpath", "t");
            textboxElement.addAttribute("string", str, true);

            return true;
        }
        return false;
    }

    /**
     * 将颜色值转换成HTML颜色值,如果是主题色且不是导出模式1、2,则将主题色序号作为备注附加.
     * 以便导入网页时可以还原主题色.
     *
     * @param col
     * @param sImportValue
     * @param defaultColor
     * @return
     */
    private String colorValue(Color col, int sImportValue, String defaultColor) {
        // In slide modes, scheme index 0–7 replaces the colour by the slide's scheme colour. Index
        // 8–11 uses the colour scheme entry (white when that entry is empty), and only when the
        // scheme has exactly 12 colours.
        if (exportMode != 1 && exportMode != 2) {
            if (sImportValue >= 0 && sImportValue <= 7) {
                col = FcShapeLayout.getSlideColor(slide, sImportValue);
            } else if (sImportValue >= 8 && sImportValue <= 11) {
                if (slide != null) {
                    ColorScheme colorScheme = slide.getColorScheme();
                    if (colorScheme != null) {
                        Color[] colors = colorScheme.getAllSchemeValue();
                        if (colors != null && colors.length == 12) {
                            col = colors[sImportValue];
                            if (col == null) {
                                col = Color.WHITE;
                            }
                        }
                    }
                }
            }
        }
        // A colour that has no hex form falls back to defaultColor.
        String color = null;
        if (col != null) {
            color = HtmlUtils.toHexColor(col, "white");
        }
        if (color == null) {
            color = defaultColor;
        }
        if (exportMode == 1 || exportMode == 2) {
            return color;
        }
        // Only indexes 0–7 get the suffix, e.g. a hex colour followed by " [3]"; 8–11 are written
        // as plain colours.
        if (sImportValue >= 0 && sImportValue <= 7) {

            color = color + " [" + sImportValue + "]";
        }
        return color;
    }

    /**
     * 根据shape的位置属性,设置positioning属性值.
     */
    private void writePositioning(ShapeObject positionFrom, DefaultIValue shapeStyle, Element shapeTypeElement) {
        // Layout type 6 writes no positioning at all.
        byte layoutType = positionFrom.getLayoutType();
        if (layoutType == 6) {
            // 不写出定位属性
        } else {
            String zIndex = null;

            // Layout 5 starts at z-index 1 and 4 at -1; a place in the sheet's object order list
            // (kinds 77 and 78) replaces either.
            if (layoutType == 5) {
                zIndex = "1";
            } else if (layoutType == 4) {
                zIndex = "-1";
            }

            DoorsSheet dsht = positionFrom.getCellObjectSheet();
            if (dsht != null) {
                int[] is = (int[]) ElementUtil.getObject(dsht, 77, 1);
                Integer count = (Integer) ElementUtil.getObject(dsht, 78, 1);
                int c = 0;
                if (count != null) {
                    c = count.intValue();
                }
                if (is != null) {
                    int column = positionFrom.getColumnNumber();
                    for (int i = 0; i < c; i++) {
                        if (is[i] == column) {
                            // Index i gives z-index i+1. Behind-text objects (layout 4) get −c−2+i
                            // instead: with 5 objects, the first gets -7 and the last -3.
                            if (layoutType != 4) {
                                zIndex = String.valueOf(i + 1);
                            } else {
                                zIndex = String.valueOf(-c - 2 + i);
                            }
                            break;
                        }
                    }
                }
            }

            if (zIndex != null) {
                shapeStyle.addAttribute("z-index", zIndex);
            }

			// Horizontal alignment 0–4 maps to left, center, right, inside, outside; -1 writes
			// nothing.
			byte horz = positionFrom.getHorAlignType();
			if (horz != -1) {
				String colHorAnchor = null;
				switch (horz) {
				case 0:
					colHorAnchor = "left";
					break;
				case 2:
					colHorAnchor = "right";
					break;
				case 1:
					colHorAnchor = "center";
					break;
				case 4:
					colHorAnchor = "outside";
					break;
				case 3:
					colHorAnchor = "inside";
					break;
				}
				if (colHorAnchor != null) {
					shapeStyle.addAttribute("mso-position-horizontal", colHorAnchor);
				}
			}
			byte horzRelv = positionFrom.getHorAlignTo();

			// Horizontal reference 0 is always "margin" whatever the sign of x, 1 is "page", 3 is
			// "char", and 2 writes nothing.
			if (horzRelv != -1) {
				String horzRelvStr = null;
				if (horzRelv == 0) {
					if (positionFrom.getX() < 0f) horzRelvStr = "margin";
					else if (positionFrom.getX() > 0) horzRelvStr = "margin";
					else horzRelvStr = "margin";
				} else if (horzRelv == 1) {
					horzRelvStr = "page";
				} else if (horzRelv == 2) {
					// 读取偏移量,但不写出相对位置
					positionFrom.getX();
				} else if (horzRelv == 3) {
					horzRelvStr = "char";
				}
				if (horzRelvStr != null) {
					shapeStyle.addAttribute("mso-position-horizontal-relative", horzRelvStr);
				}
			}

			// Vertical alignment and reference map the same way: reference 0 margin, 1 page, 3
			// line.
			byte vert = positionFrom.getVerAlignType();
            if (vert != -1) {
                String colVertAnchor = null;
                switch (vert) {
                    case 0:
                        colVertAnchor = "top";
                        break;
                    case 2:
                        colVertAnchor = "bottom";
                        break;
                    case 1:
                        colVertAnchor = "center";
                        break;
                    case 4:
                        colVertAnchor = "outside";
                        break;
                    case 3:
                        colVertAnchor = "inside";
                        break;
                }
                if (colVertAnchor != null) {
                    shapeStyle.addAttribute("mso-position-vertical", colVertAnchor);
                }
            }
            byte vertRelv = positionFrom.getVerAlignTo();
            if (vertRelv != -1) {
                String vertRelvStr = null;
                if (vertRelv == 0) {
                    vertRelvStr = "margin";
                } else if (vertRelv == 1) {
                    vertRelvStr = "page";
                } else if (vertRelv == 3) {
                    vertRelvStr = "line";
                }
                if (vertRelvStr != null) {
                    shapeStyle.addAttribute("mso-position-vertical-relative", vertRelvStr);
                }
            }

            // Wrap distances in points are written when they differ from 0 (top, bottom) or from 9
            // (left, right).
            float dist = positionFrom.getLevelUp(false) / Units.unitsPerPoint;
            if (dist != 0f) {
                shapeStyle.addAttribute("mso-wrap-distance-top", dist + unit);
            }
            dist = positionFrom.getLevelLeft(false) / Units.unitsPerPoint;
            if (dist != 9f) {
                shapeStyle.addAttribute("mso-wrap-distance-left", dist + unit);
            }
            dist = positionFrom.getLevelDown(false) / Units.unitsPerPoint;
            if (dist != 0f) {
                shapeStyle.addAttribute("mso-wrap-distance-bottom", dist + unit);
            }
            dist = positionFrom.getLevelRight(false) / Units.unitsPerPoint;
            if (dist != 9f) {
                shapeStyle.addAttribute("mso-wrap-distance-right", dist + unit);
            }

            // Overlap and in-cell placement are written only when they are not allowed.
            if (!positionFrom.isAllowOverlap()) {
                shapeTypeElement.addAttribute(new QName("allowoverlap", context.officeNamespace), "f");
            }
            if (!positionFrom.isTableLayout()) {
                shapeTypeElement.addAttribute(new QName("allowincell", context.officeNamespace), "f");
            }

            // Wrap polygon points are multiplied by 216, truncated and separated by spaces: {0.5,
            // 1.0} gives "108 216".
            Object textVect = positionFrom.getSurroundPointsXByPointer();
            if (textVect != null && textVect instanceof float[]) {
                float[] textArr = (float[]) textVect;
                int len = textArr.length - 1;
                if (len > 0) {
                    StringBuffer buf = new StringBuffer();
                    for (int i = 0; i < len; i++) {
                        buf.append((int) (textArr[i] * 216f));
                        buf.append(" ");
                    }
                    buf.append((int) (textArr[len] * 216f));

                    shapeTypeElement.addAttribute("wrapcoords", buf.toString());
                }

            }
        }
    }

    /**
     * 按名称查找工作表,返回 "Sheet" 加其序号;找不到时返回 null.
     */
    private String sheetName(String sheetName) {
        Vector<Worksheet> sVector = sheet.getBook().getSheetVector();
        if (null != sVector && sVector.size() > 0) {
            // The search runs from the last sheet down, and the number is the 1-based position:
            // the third sheet gives "Sheet3".
            for (int i = sVector.size() - 1; i >= 0; i--) {
                if (sheetName.equals(sVector.elementAt(i).getName())) {
                    return "Sheet" + (i + 1);
                }
            }
        }
        return null;
    }


    /**
     * 设置数据文本的包围
     *
     * @param shapetypeElement
     * @param positionFrom
     */
    private void writeWrap(Element shapetypeElement, ShapeObject positionFrom) {
        // Layout 0 wraps square, 1 tight, 2 square, 3 top and bottom, 6 none; other types write no
        // wrap element.
        try {
            String wrapStr = null;

            byte wrapType = positionFrom.getLayoutType();

            if (wrapType != 0) {
                if (wrapType == 1) {
                    wrapStr = "tight";
                } else if (wrapType == 2) {
                    wrapStr = "square";
                } else if (wrapType == 3) {
                    wrapStr = "topAndBottom";
                } else if (wrapType == 6) {
                    wrapStr = "none";
                }
            } else {
                wrapStr = "square";
            }

            // The wrap side (1 left, 2 right, 3 largest) is written only when a wrap element
            // exists.
            byte wrapText = positionFrom.getWrapTextType();
            String wrapTextStr = null;
            if (wrapText == 1) {
                wrapTextStr = "left";
            } else if (wrapText == 2) {
                wrapTextStr = "right";
            } else if (wrapText == 3) {
                wrapTextStr = "largest";
            }

            Element wrapElement;

            if (wrapStr != null) {
                wrapElement = shapetypeElement.addElement(new QName("wrap", context.wordNamespace));
                wrapElement.addAttribute("type", wrapStr);
            } else {
                wrapElement = null;
            }
            if (wrapTextStr != null && wrapElement != null) {
                wrapElement.addAttribute("side", wrapTextStr);
            }

        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private int rowCount;

    private CellWriter cellWriter;

    private boolean nested;

    private IntObjectMap shapeMap;

    /**
     * Writes a small GIF tile for a pattern index from GifTemplates: the header, the index's data
     * bytes, then a closing short. Write errors are ignored and the name is returned anyway.
     */
    private String writeSpacerImage(int index) {
        String path = this.context.newFileName(this.context.filesDir, ".gif");
        this.context.prepareOutputDir();
        try {
            RandomAccessStream out = BitFlags.openStream(path, "rw", MainControl.isWeb);
            out.write(GifTemplates.header);
            int[] data = GifTemplates.imageData[index];
            for (int i = 0; i < data.length; i++) {
                out.writeByte(data[i]);
            }
            out.writeShort(59);//gif_end_data
            out.close();
        } catch (Exception e) {
        }
        if (this.relativePaths) {
            if (this.context.relativeDir == null) {
                this.context.initRelativeDir();
            }
            path = this.context.relativeDir.concat(path.substring(path.lastIndexOf(File.separator) + 1));
        } else {
            path = path.substring(path.lastIndexOf(File.separator) + 1);
        }
        this.context.addFile(path.substring(path.lastIndexOf(File.separator) + 1));
        if (this.context.useFileUrl) {
            path = "file:///" + path;
        }
        return path;
    }

    /**
     * Returns the src for an img fallback, rendering an image when cacheKey cannot be used
     * directly. direct marks the Excel chart fallback, which skips the GIF attempt.
     */
    private String exportImage(boolean editing, boolean direct) {
        // A fresh image is needed when there is no cacheKey, when it names a compressed metafile,
        // or for groups other than type 8.
        if (this.cacheKey == null || this.cacheKey.endsWith(".emz") || this.cacheKey.endsWith(".wmz") || this.shape.isGroup() && this.shape.getObjectType() != 8) {
            if (this.shape == null) {
                return " ";
            }
            // A metafile already rendered for the same key reuses the path stored in attrMap under
            // the name without extension.
            if (this.attrMap != null && this.cacheKey != null && !this.shape.isGroup() && (this.cacheKey.endsWith(".wmz") || this.cacheKey.endsWith(".emz"))) {
                String fname = this.cacheKey.substring(0, this.cacheKey.lastIndexOf('.'));
                String path = this.attrMap.get(fname);
                if (path != null) {
                    if (this.relativePaths) {
                        if (this.context.relativeDir == null) {
                            this.context.initRelativeDir();
                        }
                        path = this.context.relativeDir.concat(path);
                    }
                    return path;
                }
            }
            this.context.prepareOutputDir();
            String fileName = null;
            boolean gifWmf = false;
            Image img = null;
            // Metafile pictures are drawn from their picture image into a GIF named after the key.
            if (this.cacheKey != null && (this.cacheKey.endsWith(".wmz") || this.cacheKey.endsWith(".emz"))) {
                ShapeEditor shapeData = this.shape.getDataByPointer();
                if (shapeData instanceof Picture) {
                    img = this.getPictureImage(this.shape, (Picture) shapeData);
                    StringBuilder sb = new StringBuilder();
                    sb.append(this.context.filesDir).append(File.separator);
                    if (this.relativePaths) {
                        sb.append(this.cacheKey.substring(this.cacheKey.lastIndexOf(File.separator) + 1, this.cacheKey.lastIndexOf('.')));
                    } else {
                        sb.append(this.cacheKey.substring(0, this.cacheKey.lastIndexOf('.')));
                    }
                    fileName = sb.append(".gif").toString();
                }
            }
            // Other shapes are rendered into a new GIF name. Composites are flipped for drawing
            // and back afterwards, and an editing shape is drawn with its link box shown.
            if (fileName == null) {
                fileName = this.context.newFileName(this.context.filesDir, ".gif");
                if (this.shape.isEditing()) {
                    this.shape.setLinkBox(true);
                }
                FcShapeLayout.flipIfComposite(this.shape, false);
                // In mode 5 with show bounds, the view image is used as it is and skips the GIF
                // attempt.
                if (editing && this.exportMode == 5) {
                    img = this.shape.getViewImage();
                    gifWmf = true;
                } else {
                    img = ShapeImageWriter.renderShapeImage(this.shape);
                }
                this.shape.setLinkBox(false);
                FcShapeLayout.flipIfComposite(this.shape, true);
            }
            boolean success = false;
            // The GIF is tried only when neither direct nor the mode-5 view image applies.
            // Otherwise success stays false and the image goes straight to a PNG of the same base
            // name: "img3.gif" becomes "img3.png".
            if (!direct && !gifWmf) {
                success = ImageToFile.imageToFile(img, fileName, !MainControl.forEIOConvert ? 2 : 0);
                this.context.addFile(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
            }
            if (!success) {
                new File(fileName).delete();
                fileName = fileName.substring(0, fileName.lastIndexOf('.')) + ".png";
                ImageToFile.imageToFile(img, fileName);
                this.context.addFile(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
            }
            String path;
            if (this.relativePaths) {
                if (this.context.relativeDir == null) {
                    this.context.initRelativeDir();
                }
                path = this.context.relativeDir.concat(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
            } else {
                path = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
            }
            // A metafile key stores the result, so the next request for it returns early.
            if (this.cacheKey != null && (this.cacheKey.endsWith(".wmz") || this.cacheKey.endsWith(".emz"))) {
                if (this.attrMap == null) {
                    this.attrMap = new HashMap();
                }
                this.attrMap.put(this.cacheKey.substring(0, this.cacheKey.lastIndexOf('.')), path);
            }
            return path;
        }
        // A usable cacheKey may still need a processed copy for pictures.
        ShapeEditor shapeData = this.shape.getDataByPointer();
        if (shapeData instanceof Picture) {
            String path;
            Picture pic = (Picture) shapeData;
            // Flipped pictures are linked through a flipped copy made by ImageKit when one can be
            // made.
            if (this.shape.isVerticalFlip() || this.shape.isHorizontalFlip()) {
                String rawPath = PictureStreamUtil.resolvePicturePath(pic, 0);
                String flipPath = ImageKit.getFlipSrcImage(rawPath, pic.getImage(), this.shape.isHorizontalFlip(), this.shape.isVerticalFlip());
                if (flipPath != null) {
                    path = this.context.copyFile(flipPath, this.relativePaths);
                    if (this.relativePaths) {
                        if (this.context.relativeDir == null) {
                            this.context.initRelativeDir();
                        }
                        path = this.context.relativeDir.concat(path.substring(path.lastIndexOf(File.separator) + 1));
                    } else {
                        path = path.substring(path.lastIndexOf(File.separator) + 1);
                    }
                    this.context.addFile(path.substring(path.lastIndexOf(File.separator) + 1));
                    return path;
                }
            }
            // Pictures with transparency, colour changes, crop or rotation are written as a new
            // PNG; a rotated picture is drawn as the whole shape.
            if (pic.getTransparencyColor() != null || pic.getContrast() != 0.0f || pic.getLum() != 1.0f || pic.getMode() == 1 || pic.getMode() == 2 || pic.getCropBottom() != 0.0f || pic.getCropLeft() != 0.0f || pic.getCropTop() != 0.0f || pic.getCropRight() != 0.0f || this.shape.getRotateAngle() > 0.0f) {
                Image img = this.shape.getRotateAngle() > 0.0f ? ShapeImageWriter.renderShapeImage(this.shape) : this.getPictureImage(this.shape, pic);
                String fileName = this.context.newFileName(this.context.filesDir, ".png");
                ImageToFile.imageToFile(img, fileName, 3);
                if (!this.relativePaths) {
                    path = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
                } else {
                    if (this.context.relativeDir == null) {
                        this.context.initRelativeDir();
                    }
                    path = this.context.relativeDir.concat(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
                }
                this.context.addFile(path.substring(path.lastIndexOf(File.separator) + 1));
                return path;
            }
            // In-cell pictures with a PNG cacheKey are offered as GIF, keeping the PNG when the
            // GIF cannot be written.
            if (this.cellObjects && this.cacheKey.endsWith(".png")) {
                Image img = this.getPictureImage(this.shape, pic);
                String fileName = this.context.newFileName(this.context.filesDir, ".gif");
                String value = this.cacheKey;
                if (ImageToFile.imageToFile(img, fileName)) {
                    value = fileName;
                }
                if (!this.relativePaths) {
                    path = value.substring(value.lastIndexOf(File.separator) + 1);
                } else {
                    if (this.context.relativeDir == null) {
                        this.context.initRelativeDir();
                    }
                    path = this.context.relativeDir.concat(value.substring(value.lastIndexOf(File.separator) + 1));
                }
                this.context.addFile(path.substring(path.lastIndexOf(File.separator) + 1));
                return path;
            }
        }
        return this.cacheKey;
    }

    /**
     * Writes ±32768 as ±0.5, ±65536 as ±1 and 0 as empty; any other value is its float string with
     * an "f" suffix: 13107 gives "13107.0f".
     */
    private String formatFloat(float value) {
        if (value == 32768.0f) {
            return "0.5";
        }
        if (value == -32768.0f) {
            return "-0.5";
        }
        if (value == 65536.0f) {
            return "1";
        }
        if (value == -65536.0f) {
            return "-1";
        }
        if (value == 0.0f) {
            return "";
        }
        return Float.toString(value) + "f";
    }

    /**
     * Adds a p:animation element with the effect name and direction from directionValues; number,
     * delay, type and flag are fixed values.
     */
    private void addAnimation(Element element, AnimationInfo animationInfo) {
        Element el = element.addElement(new QName("ANIMATION", this.context.pptNamespace));
        String[] ops = this.directionValues(animationInfo.getEffectIndex(), animationInfo.getEffectStyle());
        el.addAttribute("number", "2");
        el.addAttribute("delay", String.valueOf(0.0f));
        el.addAttribute("type", "object");
        el.addAttribute("effect", ops[0]);
        el.addAttribute("direction", ops[1]);
        el.addAttribute("flag", "17408");
    }

    // For every phase, registers the first entry effect (type 0) by its shape id.
    private void collectAnimations(BasicSlide slide) {
        SlideAnimationHelper animationList = slide.getAnimationList();
        if (animationList != null) {
            // Each slide with an animation list gets a fresh map; with no list, the map on
            // formatter is left as it was.
            this.formatter.animationMap = new HashMap<>();
            AnimationItem item = animationList.getAnimationItem();
            if (item != null) {
                Vector<Integer> phasePoints = item.getPhasePoints();
                // Entries from phasePoints[p] up to phasePoints[p+1] belong to phase p, so the
                // last point only closes the last phase. Points [0, 3, 5] give phase 0 (entries
                // 0–2) and phase 1 (entries 3–4).
                int last = phasePoints.size() - 1;
                for (int phase = 0; phase < last; phase++) {
                    for (int index = phasePoints.get(phase).intValue(); index < phasePoints.get(phase + 1).intValue(); index++) {
                        AnimationInfo animation = item.getAnimation(index);
                        int shapeID = item.getShapeID(index);
                        // Only the first entry effect of each phase is kept, with its phase stored
                        // as the order id.
                        if (animation != null && animation.getEffectType() == 0) {
                            animation.setOrderID(phase);
                            this.formatter.animationMap.put(shapeID, animation);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns "SheetN" for the sheet of a defined name's first reference, searching names from the
     * last one down, or null when no name matches.
     */
    private String resolveNamedReference(String name) {
        if (name != null && this.sheet != null) {
            Vector<DefinedName> nameList = this.sheet.getBook().getNamedVector();
            if (nameList != null && nameList.size() > 0) {
                for (int i = nameList.size() - 1; i >= 0; --i) {
                    DefinedName prop = nameList.elementAt(i);
                    if (!name.equals(prop.getName())) continue;
                    CellReference[] refs = prop.getAddress(this.sheet);
                    if (refs == null || refs.length <= 0) continue;
                    return this.sheetName(refs[0].sheetName);
                }
            }
        }
        return null;
    }

    /**
     * True only for media objects (5, 12, 6) whose data is a Picture with a resolvable path.
     */
    private boolean hasPictureData(ShapeObject shape) {
        int objectType = shape.getObjectType();
        boolean result = false;
        if (objectType == 5 || objectType == 12 || objectType == 6) {
            ShapeEditor shapeData = shape.getDataByPointer();
            if (shapeData != null && shapeData instanceof Picture && PictureStreamUtil.resolvePicturePath(shapeData, 0) != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Text in the shape runs vertically (its text direction is not horizontal): such a shape gets
     * the "[if !RotText]" fallback picture.
     */
    private boolean hasRotatedText(ShapeObject shape) {
        return shape.getDataByPointer() instanceof TextObject
                && TextAttrUtil.hasTextDirection(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
    }

    /**
     * Shapes written as v:rect: autoshape rectangles (object 1, shapetype 1), and in slide modes
     * text placeholders (type 7, shapetype 202, placeholder 1–29). Neither gets a shapetype
     * definition.
     */
    private boolean isTextShape(ShapeObject shape) {
        if (shape.getObjectType() == 1 && shape.getShapeType() == 1) {
            return true;
        }
        if (this.exportMode != 1 && this.exportMode != 2 && shape.getObjectType() == 7 && shape.getShapeType() == 202) {
            int placeHolderType = shape.getPlaceHolderType();
            if (placeHolderType > 0 && placeHolderType < 30) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the name between the last separator and the last dot. "/x/pic.emf" gives "pic";
     * "img.png" (no separator) and "/a.b/c" (dot before the separator) give null.
     */
    private String getBaseName(String path) {
        if (path != null) {
            int end = path.lastIndexOf('.');
            int start = path.lastIndexOf(File.separator) + 1;
            if (start > 0 && start < end) {
                return path.substring(start, end);
            }
        }
        return null;
    }

    /**
     * Arrow size codes: 0 narrow/short, 1 narrow, 2 narrow/long, 3 short, 5 long, 6 wide/short, 7
     * wide, 8 wide/long. 4 and other codes write neither attribute.
     */
    private void addArrowSize(int arrowType, Element element, boolean isStart) {
        String widthVal = null;
        String lengthVal = "long";
        switch (arrowType) {
            case 0: {
                widthVal = "narrow";
                lengthVal = "short";
                break;
            }
            case 1: {
                widthVal = "narrow";
                lengthVal = null;
                break;
            }
            case 2: {
                widthVal = "narrow";
                break;
            }
            case 3: {
                lengthVal = "short";
                break;
            }
            case 5: {
                break;
            }
            case 6: {
                widthVal = "wide";
                lengthVal = "short";
                break;
            }
            case 7: {
                widthVal = "wide";
                lengthVal = null;
                break;
            }
            case 8: {
                widthVal = "wide";
                break;
            }
            default: {
                lengthVal = null;
            }
        }
        if (widthVal != null) {
            element.addAttribute(isStart ? "startarrowwidth" : "endarrowwidth", widthVal);
        }
        if (lengthVal != null) {
            element.addAttribute(isStart ? "startarrowlength" : "endarrowlength", lengthVal);
        }
    }

    private Image getPictureImage(ShapeObject shape, Picture pic) {
        Image img = pic.getImage();
        return img;
    }

    /**
     * Arrow types 1–5 map to block, open, classic, diamond and oval; 0 and other values write
     * nothing.
     */
    private void addArrowType(int arrowType, boolean isStart, Element el) {
        String typeVal = null;
        switch (arrowType) {
            case 0: {
                break;
            }
            case 1: {
                typeVal = "block";
                break;
            }
            case 2: {
                typeVal = "open";
                break;
            }
            case 3: {
                typeVal = "classic";
                break;
            }
            case 4: {
                typeVal = "diamond";
                break;
            }
            case 5: {
                typeVal = "oval";
                break;
            }
        }
        if (typeVal != null) {
            el.addAttribute(isStart ? "startarrow" : "endarrow", typeVal);
        }
    }

    /**
     * Builds the colors list when there is one fraction fewer than colours. Each fraction is a
     * segment length added to the running position. Colours A, B, C with fractions 0.25, 0.75 give
     * "0 A;16384.0f B;1 C".
     */
    private String buildGradientStops(Color[] colors, float[] fractions) {
        float pos = 0.0f;
        String prefix = null;
        int count = colors.length;
        for (int i = 0; i < count; ++i) {
            if (i == 0) {
                prefix = "0 " + this.colorValue(colors[i], -1, "");
                continue;
            }
            prefix = prefix + ";" + this.formatFloat((fractions[i - 1] + pos) * 65536.0f) + " " + this.colorValue(colors[i], -1, "");
            pos += fractions[i - 1];
        }
        return prefix;
    }

    /**
     * Dash codes: 1 round-capped "1 1", 2 "1 1", 3 dash, 4 dashDot, 5 longDash, 6 longDashDot, 7
     * longDashDotDot. 0 and other values write no dash style.
     */
    private void addDashStyle(int styleType, Element el) {
        String dashVal = "1 1";
        switch (styleType) {
            case 1: {
                dashVal = "1 1";
                el.addAttribute("endcap", "round");
                break;
            }
            case 2: {
                dashVal = "1 1";
                break;
            }
            case 3: {
                dashVal = "dash";
                break;
            }
            case 4: {
                dashVal = "dashDot";
                break;
            }
            case 5: {
                dashVal = "longDash";
                break;
            }
            case 6: {
                dashVal = "longDashDot";
                break;
            }
            case 7: {
                dashVal = "longDashDotDot";
                break;
            }
            default: {
                dashVal = null;
            }
        }
        if (dashVal != null) {
            el.addAttribute("dashstyle", dashVal);
        }
    }

    /**
     * Builds the colors list when colours and fractions have the same count. Each fraction is an
     * absolute position and fraction 0 is not used: fractions 0, 0.5, 1 give "0 A;0.5 B;1 C".
     */
    private String buildLinearGradientStops(Color[] colors, float[] fractions) {
        String prefix = null;
        int count = colors.length;
        for (int i = 0; i < count; ++i) {
            if (i == 0) {
                prefix = "0 " + this.colorValue(colors[i], -1, "");
                continue;
            }
            prefix = prefix + ";" + this.formatFloat(fractions[i] * 65536.0f) + " " + this.colorValue(colors[i], -1, "");
        }
        return prefix;
    }

    /**
     * Join codes 1–3 write "hh", "hf" and "hd" after a point; 0 and other values write nothing.
     */
    private void appendJoinType(StringBuffer sb, byte joinType) {
        switch (joinType) {
            case 1: {
                sb.append("hh");
                break;
            }
            case 2: {
                sb.append("hf");
                break;
            }
            case 3: {
                sb.append("hd");
                break;
            }
            case 0: {
                break;
            }
        }
    }

    /**
     * Position in points relative to the reference cell: the first rowCount row heights and
     * columnCount column widths are subtracted, and the result is divided by Units.pointScale.
     */
    private float[] computeShapePosition(ShapeObject shape) {
        float x = shape.getX();
        float y = shape.getY();
        for (int i = 0; i < this.rowCount; ++i) {
            y -= (float) this.sheet.getRowHeight(i, false);
        }
        for (int j = 0; j < this.columnCount; ++j) {
            x -= (float) this.sheet.getColumnWidth(j, false);
        }
        float size = Units.pointScale;
        return new float[]{x /= size, y /= size};
    }

    /**
     * Despite the name, scales a path coordinate by rotationScale and truncates it; an exact 0
     * appends nothing.
     */
    private void appendRotation(StringBuffer sb, double angle) {
        if (angle != 0.0) {
            sb.append((int) (angle * ScaleFactors.rotationScale));
        }
    }

    /**
     * Writes a v:background for a slide or page fill and returns the src of its fill image, or
     * null. Mode 1, or a negative sub, writes nothing.
     */
    public String resolveFill(Element element, SharedAttrLib attrLib, int index, int sub) {
        String result = null;
        if (this.exportMode != 1 && sub >= 0) {
            Element el = null;
            String spid = null;
            // Mode 2 uses the fixed id "_x0000_s1025" inside an "[if gte mso 9]" comment; slide
            // modes take the next shape id.
            if (this.exportMode == 2) {
                spid = "_x0000_s1025";
                el = element.addIFComment("[if gte mso 9]").addElement(new QName("BACKGROUND", this.context.vmlNamespace));
            } else if (this.exportMode == 3 || this.exportMode == 4 || this.exportMode == 5 || this.exportMode == 6 || this.exportMode == 7) {
                spid = "_x0000_s" + this.shapeIdCounter++;
                el = element.addElement(new QName("BACKGROUND", this.context.vmlNamespace));
            }
            if (el != null) {
                el.addAttribute("id", spid);
                // Solid fills also set fillColor on the background element, since writeFill writes
                // no colour for them.
                boolean gradient = FillPaintKit.isFillOn(attrLib, index, sub);
                if (gradient && FillPaintKit.getFillType(attrLib, index, sub) == -1) {
                    Color neutral = ColorUtil.neutralColor;
                    boolean shadow = FillPaintKit.isAutoColor(attrLib, index, sub);
                    String color = this.colorValue(shadow ? Theme.highlightText : FillPaintKit.getFillColor(attrLib, index, sub), FillPaintKit.getSolidSchemeIndex(attrLib, index, sub), "white");
                    el.addAttribute("fillColor", color);
                }
                Element fillElement = el.addElement(new QName("FILL", this.context.vmlNamespace));
                boolean hasFill = false;
                try {
                    hasFill = this.writeFill(fillElement, attrLib, index, sub);
                    if (!hasFill) {
                        el.remove(fillElement);
                    }
                } catch (Exception e) {
                    el.remove(fillElement);
                    FcShapeLayout.logException(e);
                }
                // src is read from the fill element even when it was removed; a fill without an
                // image gives null.
                result = fillElement.attributeValue("src");
            }
        }
        return result;
    }

    /** Never read; writeSheetShape's in-cell flag is cellObjects, which the shape writer reads. */
    private boolean sheetFlag;

    private boolean sheetState;

    /** Never read; the per-sheet count of cell objects (their z-index) is counter. */
    private int sheetCount;

    /** Never read; writeSheetShape's cell is kept in rowCount/columnCount, which the position code reads. */
    private int sheetRow;

    /** Never read (see sheetRow). */
    private int sheetColumn;

    private boolean relativeFilePath;

    /**
     * Fills a v:fill from a lib/row pair and reports whether it has content. The order of checks
     * is: hidden fill, pasted link, fill off, then opacity and one of the fill kinds.
     */
    protected boolean writeFill(Element root, SharedAttrLib attrLib, int row, int col) {
        boolean noFill = FillPaintKit.isFillHidden(attrLib, row, col);
        if (noFill) {
            // The shape shows the slide background
            root.addAttribute("type", "solid");
            root.addElement(new QName("FILL", context.officeNamespace)).addAttribute("type", "background");
            // The colour is taken from the slide's own fill: an automatic colour becomes the
            // highlight colour, a one- or two-colour gradient (not mode 2) its first colour, and
            // anything else the fill colour.
            int fillAttr = slide.getFill();
            SharedAttrLib lib = slide.getSharedAttrLib();
            String color;
            if (FillPaintKit.isFillOn(lib, 268435479, fillAttr)) {
                Color baseColor = ColorUtil.BASE_COLOR;
                color = colorValue(FillPaintKit.isAutoColor(lib, 268435479, fillAttr) ? Theme.highlightText
                        : FillPaintKit.getFillType(lib, 268435479, fillAttr) == 0
                        && FillPaintKit.getColorMode(lib, 268435479, fillAttr) != 2
                        ? FillPaintKit.getGradientFirstColor(lib, 268435479, fillAttr)
                        : FillPaintKit.getFillColor(lib, 268435479, fillAttr),
                        FillPaintKit.getSolidSchemeIndex(lib, 268435479, fillAttr), "white");
            } else {
                color = null;
            }
            if (null != color) {
                root.addAttribute("color", color);
            }
            // color2 is always "white [0]" for the background fill.
            root.addAttribute("color2", "white [0]");
            return true;
        }
        // Pasted links never get a fill.
        if (FcShapeLayout.isPastedLink(shape)) {
            return false;
        }
        // With the fill off, only mode-7 placeholders 11 and 4 keep an element, marked
        // detectmouseclick.
        boolean solidFill = FillPaintKit.isFillOn(attrLib, row, col);
        if (!solidFill) {
            if (exportMode != 7) {
                return false;
            }
            if (shape == null) {
                return false;
            }
            int type = shape.getPlaceHolderType();
            if (type != 11 && type != 4) {
                return false;
            }
            root.addAttribute(new QName("detectmouseclick", context.officeNamespace), "t");
            return true;
        }
        boolean isVisible = FillPaintKit.isRotateWithShape(attrLib, row, col);
        String rotateString = null;
        if (isVisible) {
            rotateString = "t";
        }

        // Get and set "opacity" and "opacity2" attributes
        int fillType = FillPaintKit.getFillType(attrLib, row, col);
        String opacity = null;
        // A transparency percentage becomes a fixed share of 65536: 25 gives 65536 − 16384 =
        // 49152, i.e. "49152f", and 0 writes nothing. Pattern fills copy opacity into opacity2.
        int op = FillPaintKit.getTransparency(attrLib, row, col);
        if (op != 0) {
            opacity = Integer.toString((int) (65536.0 - op * 655.36)).concat("f");
        }
        String opacity2 = null;
        int op2 = FillPaintKit.getGradientEndTransparency(attrLib, row, col);
        if (op2 != 0) {
            opacity2 = Integer.toString((int) (65536.0 - op2 * 655.36)).concat("f");
        }
        if (fillType == 2) {
            opacity2 = opacity;
        }
        if (opacity != null) {
            root.addAttribute("opacity", opacity);
        }
        if (opacity2 != null) {
            root.addAttribute("opacity2", opacity2);
        }

        switch (fillType) {
            // A solid fill counts as content only when it has opacity; its colour goes in the
            // shape's fillColor, written by writeShape.
            case -1:
                return opacity != null;
            /* ---- picture ---- */
            case 3: {
                // Picture fills are framed (type frame) and need a resolvable file.
                String imagePath = PictureStreamUtil.resolvePicturePath(FillPaintKit.getTextureFile(attrLib, row, col), 3);
                if (imagePath == null || imagePath.length() == 0) {
                    return false;
                }
                if (imagePath != null && (imagePath.endsWith(".wmz") || imagePath.endsWith(".emz"))) {
                    // Compressed metafiles are unpacked; the original path stays if that fails
                    try {
                        String newPath = PictureStreamUtil.toDataPath(imagePath);
                        if (FileCompare.decompress(imagePath, newPath)) {
                            imagePath = newPath;
                        }
                    } catch (Exception e1) {
                    }
                }
                String title = getBaseName(imagePath);
                String isPictureLogoIma = null;
                String imageLayout = null;
                String imagePictureOrigin = null;
                String imagePictureAspect = null;
                // Texture layout 2 adds fixed size, aspect, origin and position values.
                if (FillPaintKit.getTextureLayout(attrLib, row, col) == 2) {
                    isPictureLogoIma = "0, 0";
                    imageLayout = "atLeast";
                    imagePictureOrigin = "-32767f,-32767f";
                    imagePictureAspect = "-32767f,-32767f";
                }
                String relativeFileName = context.copyFile(imagePath, relativeFilePath);
                context.addFile(relativeFileName.substring(relativeFileName.lastIndexOf(File.separator) + 1));

                Color baseColor = ColorUtil.BASE_COLOR;
                Color color;
                if (FillPaintKit.isAutoColor(attrLib, row, col)) {
                    color = Theme.highlightText;
                } else {
                    color = FillPaintKit.getFillColor(attrLib, row, col);
                }
                int idx = FillPaintKit.getSolidSchemeIndex(attrLib, row, col);
                // When no colour is stored and the scheme index is outside 1–6, the shape's paint
                // cache supplies the colour.
                if (null == color && (idx <= 0 || idx >= 0x07) && shape != null && shape.getFillInfo() != null) {
                    PaintCache cache = shape.getFillInfo();
                    color = cache.getCachedFont(attrLib, row, col, slide == null ? null : slide.getColorScheme(), 0, 1);
                }
                root.addAttribute("color", colorValue(color, idx, null));
                root.addAttribute("src", context.useFileUrl ? "file:///" + relativeFileName : relativeFileName);
                root.addAttribute(new QName("title", context.officeNamespace), title == null ? "" : title);
                if (imageLayout != null) {
                    root.addAttribute("size", isPictureLogoIma);
                    root.addAttribute("aspect", imageLayout);
                    root.addAttribute("origin", imagePictureOrigin);
                    root.addAttribute("position", imagePictureAspect);
                }
                if (rotateString != null) {
                    root.addAttribute("rotate", rotateString);
                }
                root.addAttribute("type", "frame");
                return true;
            }
            /* ---- pattern ---- */
            case 2: {
                // Pattern fills link a spacer GIF for the pattern index and take the title from
                // TextureConstantsObj.key1.
                int patternIdx = FillPaintKit.getPatternType(attrLib, row, col);
                String fgColor = colorValue(FillPaintKit.getPatternForeColor(attrLib, row, col), FillPaintKit.getPatternForeSchemeIndex(attrLib, row, col), "black");
                String bgColor = colorValue(FillPaintKit.getPatternBackColor(attrLib, row, col), FillPaintKit.getPatternBackSchemeIndex(attrLib, row, col), "white");
                if (fgColor != null) {
                    root.addAttribute("color", fgColor);
                }
                root.addAttribute("src", writeSpacerImage(patternIdx));
                String titleString = BitFlags.getName(TextureConstantsObj.key1, patternIdx);
                root.addAttribute(new QName("title", context.officeNamespace), titleString == null ? "" : titleString);
                if (bgColor != null) {
                    root.addAttribute("color2", bgColor);
                }
                if (rotateString != null) {
                    root.addAttribute("rotate", rotateString);
                }
                root.addAttribute("type", "pattern");
                return true;
            }
            /* ---- texture ---- */
            case 1: {
                int imageType = FillPaintKit.getPictureType(attrLib, row, col);
                String imageFileName = FillPaintKit.getPictureName(attrLib, row, col);
                String relativeFileName;
                // Tile textures of type 32 and above are user picture files; lower types are
                // built-in textures copied from ColorUtil.getTexturePath into the resource folder.
                if (imageType >= 32) {
                    String imagePath = PictureStreamUtil.resolvePicturePath(FillPaintKit.getPictureFile(attrLib, row, col), 3);
                    if (imagePath == null || imagePath.length() == 0) {
                        return false;
                    }
                    if (imagePath.endsWith(".wmz") || imagePath.endsWith(".emz")) {
                        try {
                            String newPath = PictureStreamUtil.toDataPath(imagePath);
                            if (FileCompare.decompress(imagePath, newPath)) {
                                imagePath = newPath;
                            }
                        } catch (Exception e1) {
                        }
                    }
                    relativeFileName = context.copyFile(imagePath, relativeFilePath);
                } else {
                    context.init();
                    String texturePath = context.copyFile(ColorUtil.getTexturePath(imageType), false);
                    if (relativeFilePath) {
                        if (context.resourceDir == null) {
                            context.initRelativeDir();
                        }
                        relativeFileName = context.resourceDir.concat(texturePath.substring(texturePath.lastIndexOf(File.separator) + 1));
                    } else {
                        relativeFileName = texturePath.substring(texturePath.lastIndexOf(File.separator) + 1);
                    }
                }
                if (relativeFileName == null || relativeFileName.length() == 0) {
                    return false;
                }
                context.addFile(relativeFileName.substring(relativeFileName.lastIndexOf(File.separator) + 1));

                Color bgbaseColor = ColorUtil.BASE_COLOR;
                Color bgcolor = FillPaintKit.isAutoColor(attrLib, row, col) ? Theme.highlightText : FillPaintKit.getFillColor(attrLib, row, col);
                int type = FillPaintKit.getSolidSchemeIndex(attrLib, row, col);
                // Unlike picture fills, the paint cache here replaces even a stored colour
                // whenever the scheme index is outside 1–6.
                if ((shape != null) && (null != shape.getFillInfo()) && (type <= 0 || type >= 0x07)) {
                    bgcolor = shape.getFillInfo().getCachedFont(attrLib, row, col, slide == null ? null : slide.getColorScheme(), 0, 1);
                }
                root.addAttribute("color", colorValue(bgcolor, type, null));
                root.addAttribute("src", context.useFileUrl ? "file:///" + relativeFileName : relativeFileName);
                root.addAttribute(new QName("title", context.officeNamespace), imageFileName == null ? "" : imageFileName);
                if (rotateString != null) {
                    root.addAttribute("rotate", rotateString);
                }
                root.addAttribute("type", "tile");
                return true;
            }
            /* ---- gradient ---- */
            case 0: {
                int colorType = FillPaintKit.getColorMode(attrLib, row, col);
                String colorsString;
                String colorValue;
                String color2;
                String method;
                // Colour mode 2 has several stops. They need one more colour than fractions, or
                // equal counts; otherwise the fill has no content. color and color2 are the first
                // and last colours, and method is "none".
                if (colorType == 2) {
                    Color[] colors = FillPaintKit.getGradientColors(attrLib, row, col);
                    float[] points = FillPaintKit.getGradientFractions(attrLib, row, col);
                    colorsString = null;
                    if (colors != null && points != null) {
                        if (colors.length == points.length + 1) {
                            colorsString = buildGradientStops(colors, points);
                        } else if (colors.length == points.length) {
                            colorsString = buildLinearGradientStops(colors, points);
                        }
                    }
                    if (colorsString == null || colorsString.length() == 0) {
                        return false;
                    }
                    colorValue = colorValue(colors[0], -1, null);
                    color2 = colorValue(colors[colors.length - 1], -1, null);
                    method = "none";
                } else {
                    // Mode 0 is a one-colour gradient. The shade −1 or above 510 becomes 118;
                    // above 255 gives lighten(510 − shade), otherwise darken(shade): 300 gives
                    // "fill lighten(210)" and 100 "fill darken(100)". Other modes use two colours.
                    method = colorType == 0 ? "linear sigma" : null;
                    colorValue = colorValue(FillPaintKit.getGradientFirstColor(attrLib, row, col), FillPaintKit.getFirstColorSchemeIndex(attrLib, row, col), "white");
                    if (colorType == 0) {
                        int index = FillPaintKit.getGradientShade(attrLib, row, col);
                        if (index == -1 || index > 510) {
                            index = 118;
                        }
                        if (index > 255) {
                            index = 510 - index;
                            color2 = "fill lighten(" + index + ")";
                        } else {
                            color2 = "fill darken(" + index + ")";
                        }
                    } else {
                        color2 = colorValue(FillPaintKit.getGradientSecondColor(attrLib, row, col), FillPaintKit.getSecondColorSchemeIndex(attrLib, row, col), "black");
                    }
                    colorsString = null;
                }
                int refType = FillPaintKit.getGradientStyle(attrLib, row, col);
                int fillDirection = FillPaintKit.getGradientVariant(attrLib, row, col);
                String focus = "100%";
                String angleString = null;
                String focusposition = null;
                String gradientType;
                // Linear styles 1, 2 and 3 give angles -90, -135 and -45, and style 0 gives no
                // angle. The variant sets the focus: variant 3 gives -50% for style 0 and 50%
                // otherwise, variant 2 the reverse. Variants 0 and 1 give 100% or no focus, e.g.
                // style 1 with variant 1 writes no focus.
                if (refType != 4 && refType != 5) {
                    if (refType == 1) {
                        angleString = "-90";
                    }
                    if (refType == 2) {
                        angleString = "-135";
                    }
                    if (refType == 3) {
                        angleString = "-45";
                    }
                    if (fillDirection == 3) {
                        focus = refType == 0 ? "-50%" : "50%";
                    } else if (fillDirection != 2) {
                        focus = (fillDirection == 1 ? refType == 3 : refType != 3) ? "100%" : null;
                    } else {
                        focus = refType != 0 ? "-50%" : "50%";
                    }
                    gradientType = "gradient";
                } else {
                    // Radial styles: style 4 adds an o:fill of type gradientCenter, with variant
                    // 1, 2 and 3 focusing at "1", ",1" and "1,1". Style 5 centres at ".5,.5" and
                    // drops the focus for variant 1.
                    if (refType == 4) {
                        Element f = root.addElement(new QName("FILL", context.officeNamespace));
                        f.addAttribute(new QName("ext", context.vmlNamespace), "view");
                        f.addAttribute("type", "gradientCenter");
                        if (fillDirection == 1) {
                            focusposition = "1";
                        } else if (fillDirection == 2) {
                            focusposition = ",1";
                        } else if (fillDirection == 3) {
                            focusposition = "1,1";
                        } else {
                            focusposition = null;
                        }
                    } else {
                        focusposition = ".5,.5";
                    }
                    gradientType = "gradientRadial";
                    if (refType == 5 && fillDirection == 1) {
                        focus = null;
                    }
                }
                if (colorValue != null) {
                    root.addAttribute("color", colorValue);
                }
                if (color2 != null) {
                    root.addAttribute("color2", color2);
                }
                if (rotateString != null) {
                    root.addAttribute("rotate", rotateString);
                }
                if (focusposition != null) {
                    root.addAttribute("focusposition", focusposition);
                }
                if (angleString != null) {
                    root.addAttribute("angle", angleString);
                }
                // A multi-stop gradient without a colors list has no content.
                if (colorsString != null) {
                    root.addAttribute("colors", colorsString);
                } else if (colorType == 2) {
                    return false;
                }
                if (method != null) {
                    root.addAttribute("method", method);
                }
                if (focus != null) {
                    root.addAttribute("focus", focus);
                }
                root.addAttribute("type", gradientType);
                return true;
            }
            default:
                return false;
        }
    }

    protected void writeSlide(Element element, BasicSlide slide, SlideTextWriter formatter) {
        // Writes one slide: its animations, background or master copy, the slide's own text, then
        // each top-level object.
        this.slide = slide;
        this.formatter = formatter;
        collectAnimations(slide);
        // Model types 0–2 write mode 4, types 3 and 5 mode 7, and type 4 mode 5; other types keep
        // the current mode.
        int modelType = this.slide.getModelType();
        if (modelType == 0 || modelType == 1 || modelType == 2) {
            exportMode = 4;
        } else if (modelType == 3 || modelType == 5) {
            exportMode = 7;
        } else if (modelType == 4) {
            exportMode = 5;
        }
        // Each slide starts at the next 1024 block plus 1025: a counter of 1026 becomes 2049, and
        // 2060 becomes 3073.
        shapeIdCounter = shapeIdCounter / 1024 * 1024 + 1025;
        // In mode 5 a slide whose background follows the master gets the master copy; every other
        // slide writes its own background fill.
        if (exportMode == 5 && this.slide.isBackgroundFollowMaster()) {
            createMasterElement(element);
        } else {
            resolveFill(element, this.slide.getSharedAttrLib(), 268435479, this.slide.getFill());
        }
        // Slides of model type 4 that are not ignored write their own text in an "[if !ppt]"
        // block.
        if (modelType == 4 && !this.slide.isIgnore()) {
            formatter.writeSlideText(element, createTextRoot(element), this.slide);
        }
        ShapeObject[] objects = this.slide.getObjects();
        if (objects != null) {
            for (ShapeObject obj : objects) {
                // Only top-level objects are written here; groups write their members.
                if (obj.getParentObject() != null) {
                    continue;
                }
                writeObject(element, obj, false);
                // Mode 5 adds an HTML version of each object for browsers without VML.
                if (exportMode != 5) {
                    continue;
                }
                int objectType = obj.getObjectType();
                boolean textFill;
                boolean addText;
                boolean nonText;
                // Pictures (0, 17, 6, 5, 12) and free tables get a picture fallback. Groups get no
                // picture but are written through writeComposite. Other objects get a picture only
                // when needsTextFill is true, and text objects then have nonText set.
                if (objectType != 0 && objectType != 17 && objectType != 6 && objectType != 5
                        && objectType != 12 && !obj.isPGFreeTable()) {
                    if (obj.isGroup()) {
                        textFill = true;
                        addText = false;
                        nonText = false;
                    } else {
                        textFill = needsTextFill(obj);
                        if (textFill) {
                            if (obj != null && obj.getDataByPointer() instanceof TextObject) {
                                addText = true;
                                nonText = true;
                            } else {
                                nonText = true;
                                addText = false;
                            }
                        } else {
                            addText = false;
                            nonText = false;
                        }
                    }
                } else {
                    textFill = true;
                    addText = true;
                    nonText = false;
                }
                // An object painted for the first time has its content size set before its text is
                // written.
                if (obj.isFirstPaint()) {
                    obj.resetContentSize(formatter.editor.getMediator());
                }
                if (addText) {
                    writeTextFill(element, nonText, textFill);
                }
                // Composites and text objects have their HTML text written by the formatter.
                if (obj != null && obj.isComposite()) {
                    formatter.writeComposite(obj, element);
                } else if (obj.getDataByPointer() instanceof TextObject) {
                    formatter.writeTextObject(element, obj, null, textFill);
                }
            }
        }
    }

    /**
     * The block the slide's own text goes in (SlideTextWriter.writeSlideText): a downlevel-revealed
     * "[if !ppt]" block, as createMasterElement wraps the master's browser copy - PowerPoint reads
     * the VML shapes and placeholders, a browser shows this HTML.
     */
    private Element createTextRoot(Element element) {
        return element.addIFElement("[if !ppt]", (short) 15);
    }

    /**
     * Mode 5: the picture a browser without VML shows for the object writeObject just wrote
     * (shape), placed in an "[if !vml]" block as the master writer places one: a picture object's
     * own file (a metafile is rendered), else the rendered view of the object - a text box whose
     * text needs a fill HTML text cannot give (nonText: SlideTextWriter then leaves its text out)
     * or a free table. textFill: the object's text is drawn in this picture; without it there is
     * nothing to draw.
     */
    private void writeTextFill(Element element, boolean nonText, boolean textFill) {
        // shape is still the object writeSlide just wrote, because writeTextFill is only reached
        // for objects that are not groups.
        ShapeObject source = this.shape;
        if (!textFill || source == null) {
            return;
        }
        Image image = null;
        String fileName = null;
        boolean rendered = true;
        Object data = source.getDataByPointer();
        // Picture objects: metafiles are rendered from their image, and other files are copied by
        // prepareImageFile and linked without rendering.
        if (!nonText && data instanceof Picture) {
            fileName = PictureStreamUtil.resolvePicturePath((Picture) data, 0);
            if (fileName != null && (fileName.endsWith(".emf") || fileName.endsWith(".wmf") || fileName.endsWith(".pict"))) {
                image = this.getPictureImage(source, (Picture) data);
                fileName = null;
            } else if (fileName != null) {
                fileName = this.context.prepareImageFile(fileName, this.compact);
                this.context.addFile(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
                rendered = false;
            }
        } else {
            // Other objects use their view image.
            image = source.getViewImage();
        }
        if (image != null) {
            // a GIF first; when that cannot be written, a PNG (as the master writer does)
            fileName = this.context.newFileName(this.context.filePrefix, ".gif");
            if (!ImageToFile.imageToFile(image, fileName)) {
                new File(fileName).delete();
                fileName = this.context.newFileName(this.context.filePrefix, ".png");
                ImageToFile.imageToFile(image, fileName);
            }
            this.context.addFile(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
        }
        // A picture with no resolvable file writes no fallback.
        if (fileName == null) {
            return;
        }
        fileName = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
        if (this.context.fileUrls) {
            fileName = "file:///" + fileName;
        }
        Element img = element.addIFElement("[if !vml]", (short) 15).addElement("img");
        img.addAttribute("src", fileName);
        DefaultIValue value = new DefaultIValue();
        value.addAttribute("position", "absolute");
        // a rendered view is placed by its show bounds, a picture file by the shape's own box
        com.android.java.awt.geom.Rectangle2D.Float bounds = rendered ? source.getShowBounds()
                : new com.android.java.awt.geom.Rectangle2D.Float(source.getX(), source.getY(), source.getWidth(), source.getHeight());
        value.addAttribute("left", this.formatter.formatLength((float) bounds.getX(), true));
        value.addAttribute("top", this.formatter.formatLength((float) bounds.getY(), false));
        value.addAttribute("width", this.formatter.formatLength((float) bounds.getWidth(), true));
        value.addAttribute("height", this.formatter.formatLength((float) bounds.getHeight(), false));
        img.add(new CompoundAttribute("STYLE", value));
    }

    /**
     * Writes one sheet object. sheetFlag marks an in-cell object, and row and column give the
     * reference cell.
     */
    protected void writeSheetShape(Element element, ShapeObject obj, boolean sheetFlag, int row, int column) {
        // id of the sheet used for the previous object, or -1 when there was none.
        Worksheet sheet = this.sheet;
        int id;
        if (sheet != null) {
            id = sheet.getID();
        } else {
            id = -1;
        }
        SheetHtmlWriter imageWriter = this.imageWriter;
        // The sheet always comes from the attached writer, imageWriter or else basePath.
        this.sheet = imageWriter != null ? imageWriter.sheet : basePath.sheet;
        // A different sheet than the last one starts over
        if (imageWriter == null || imageWriter.sheet.getID() == id) {
            HtmlExporter3 basePath = this.basePath;
            if (basePath != null && basePath.sheet.getID() != id) {
                sheetState = false;
                counter = 0;
            }
        } else {
            sheetState = false;
            counter = 0;
        }
        // Stored for the positioning code and for the wrapper choice in writeObject.
        this.cellObjects = sheetFlag;
        if (sheetFlag) {
            sheetState = true;
        }
        // rowCount and columnCount stay set for computeShapePosition and addPositionStyle until
        // the next call.
        rowCount = row;
        columnCount = column;
        writeObject(element, obj, false);
    }

    /**
     * Writes o:shapelayout rules for the connectors in the sheet's object list (kind 49), inside
     * an "[if gte mso 9]" xml block. It must run after the shapes, so that document holds their
     * ids.
     */
    public void writeTableRules(Element root, DoorsSheet sheet) {
        if (root == null) {
            return;
        }
        int count = sheet.getColumnCount(49);

        if (count < 1) {
            return;
        }
        // The block is created once any objects exist, even when none of them is a connector.
        Element shapelayout = root.addIFComment("[if gte mso 9]").addElement("xml")
                .addElement(new QName("SHAPELAYOUT", context.officeNamespace)).addElement(new QName("RULES", context.officeNamespace));
        for (int i = 0; i < count; i++) {
            ShapeObject shape = (ShapeObject) sheet.getCellObjectForFC(49, i);
            // Composites are skipped; each rule id is the object's index in the list.
            if (shape != null && !shape.isComposite()
                    && ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
                writeConnectorRule(shape, shapelayout, i);
            }
        }
    }

    /**
     * Drops the context, the attached writers, the current slide, sheet and shape, and clears and
     * releases document, masterCache, attrMap and idToName.
     */
    public void reset() {
        unit = null;
        cachedDir = null;
        objectWriter = null;
        shape = null;
        slide = null;
        sheet = null;
        cacheKey = null;
        context = null;
        formatter = null;
        imageWriter = null;
        basePath = null;
        if (document != null) {
            document.clear();
            document = null;
        }
        if (masterCache != null) {
            masterCache.clear();
            masterCache = null;
        }
        if (attrMap != null) {
            attrMap.clear();
            attrMap = null;
        }
        if (idToName != null) {
            idToName.clear();
            idToName = null;
        }
    }

    /**
     * Clears only the column-to-id map; ids already written stay in the output and shapeIdCounter
     * is not reset.
     */
    public void flushCache() {
        if (document != null) {
            document.clear();
        }
    }

    /**
     * Attaches the mode, context and text writer. Modes 2 and 8 take an HtmlTableWriter when
     * context.useFileUrl is set, otherwise an HtmlExporter2. Mode 1 takes a SheetHtmlWriter or an
     * HtmlExporter3.
     */
    public void setSource(int mode, ExportContext2 context, Object source) {
        this.exportMode = mode;
        this.context = context;
        // Clearing dirtyFlag lets the shared picture shapetype be written again for the new
        // source.
        dirtyFlag = false;
        // A null source detaches every writer; a non-null source in other modes leaves them as
        // they are.
        if (source == null) {
            cachedDir = null;
            imageWriter = null;
            basePath = null;
            objectWriter = null;
        } else if (mode == 2 || mode == 8) {
            if (context.useFileUrl) {
                objectWriter = (HtmlTableWriter) source;
            } else {
                cachedDir = (HtmlExporter2) source;
            }
        } else if (mode == 1) {
            if (source instanceof SheetHtmlWriter) {
                imageWriter = (SheetHtmlWriter) source;
            } else {
                basePath = (HtmlExporter3) source;
            }
        }
        shape = null;

        // Relative fill file names are used only in mode 2, tested before mode 8 is stored as 2.
        relativeFilePath = false;
        if (mode == 2) {
            relativeFilePath = true;
        } else if (mode == 8) {
            // mode 8 is written like mode 2, but without relative file paths
            exportMode = 2;
        }
    }

    /**
     * True when an object's text is to be drawn into a picture: a text fill type other than 0 and
     * -1, or rotated text on a rotated shape. Line-break texts never count.
     */
    protected boolean needsTextFill(ShapeObject shape) {
        if (shape != null) {
            // A group counts when any member counts, checked recursively; a group without members
            // does not.
            if (shape.isGroup()) {
                ShapeObject[] group = shape.getObjects();
                if (group == null) {
                    return false;
                }
                for (ShapeObject label : group) {
                    if (needsTextFill(label)) {
                        return true;
                    }
                }
            } else if (shape.getDataByPointer() instanceof TextObject) {
                int row = shape.getTextAttRow();
                int lib = shape.getTextAttLib();
                SharedAttrLib attrLib = shape.getShareAttLib();
                int fillType = TextAttrUtil.getTextFillType(attrLib, row, lib);
                if (!ShapeKindCheck.isLineBreakText((TextObject) shape.getDataByPointer())) {
                    if (fillType != 0 && fillType != -1) {
                        return true;
                    }
                    if (TextAttrUtil.isTextRotated(attrLib, row, lib) && shape.getRotateAngle() != 0f) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the id written for that column, or null when none was recorded.
     */
    protected String lookupString(int id) {
        String text = null;
        if (document != null) {
            Object obj = document.get(id);
            if (obj != null) {
                text = (String) obj;
            }
        }
        return text;
    }

    /**
     * Restarts ids at 1026 and clears the column-to-id map; idToName and the image caches stay.
     */
    public void clearState() {
        shapeIdCounter = 1026;
        if (document != null) {
            document.clear();
        }
    }

    /**
     * Writes one drawing object with its conditional wrapper, its VML and, where the mode needs
     * one, an img fallback. Objects without shape data are skipped.
     */
    public void writeObject(Element textbox, ShapeObject shape, boolean flag) {
        if (shape == null || shape.getShapeByPointer() == null) {
            return;
        }
        // relativePaths only ever turns on here.
        if ((context.relativePaths)) {
            relativePaths = true;
        }
        this.shape = shape;
        // idToName is created on first use and kept for later objects.
        if (idToName == null) {
            idToName = new HashMap<Integer, String>();
        }

        Element e = textbox;
        // undone in the finally block below
        FcShapeLayout.flipIfComposite(shape, true);

        try {
            int type = shape.getObjectType();
            // Mode 4 uses a shaperange element, placed inside "[if !vml]" for types 8, 31, 32 and
            // for objects the formatter does not write as VML.
            if (this.exportMode == 4) {
                if (type == 8 || type == 31
                    || (this.formatter != null && this.formatter.isNonVmlShape(shape)) || type == 32) {
                    e = textbox.addIFComment("[if !vml]").addElement(new QName("SHAPERANGE", this.context.shapeRangeNamespace));
                } else {
                    e = textbox.addElement(new QName("SHAPERANGE", this.context.shapeRangeNamespace));
                }
            } else if (this.exportMode == 5 || this.exportMode == 6) {
                // Modes 5 and 6 write directly into the given element.
                e = textbox;
            } else if (this.exportMode == 3 || this.exportMode == 7) {
                // Modes 3 and 7 wrap only those non-VML objects in "[if !vml]".
                if (type == 8 || type == 31
                    || (this.formatter != null && this.formatter.isNonVmlShape(shape)) || type == 32) {
                    e = textbox.addIFComment("[if !vml]");
                }
            } else if (this.exportMode == 1 && type == 10) {
                // Mode-1 comments go into an "[if gte mso 9]" xml block.
                e = textbox.addIFComment("[if gte mso 9]").addElement("xml");
            } else {
                // Everything else: in-cell objects use "[if excel]", inline objects are written
                // directly, and the rest use "[if gte vml 1]".
                String ifc;
                if (this.cellObjects) {
                    ifc = "[if excel]";
                } else if (this.inline) {
                    e = textbox;
                    ifc = null;
                } else {
                    ifc = "[if gte vml 1]";
                }
                if (ifc != null) {
                    e = textbox.addIFComment(ifc);
                }
            }
            // Mode-2 objects with layout type 3 are written inside a wrapblock element.
            if (this.exportMode == 2 && shape.getLayoutType() == 3) {
                e = e.addElement(new QName("wrapblock", this.context.wrapblockNamespace));
            }
            boolean newCanvas;
            if (type == 22 || type == 21) {
                // In mode 5, a group whose text needs a picture fill gets one fallback for the
                // whole group. writeGroup is then told to skip the fallbacks of its members.
                newCanvas = this.exportMode == 5 && this.needsTextFill(shape);
                Element gel = writeGroup(e, shape, false, newCanvas);
                // Mode-2 groups get wrap and anchor-lock data on the group element.
                if (this.exportMode == 2) {
                    writeWrap(gel, shape);
                    if (shape.isAnchorLock()) {
                        gel.addElement(new QName("anchorlock", this.context.anchorlockNamespace));
                    }
                } else if ((this.exportMode == 1) && shape.getHide() == 2) {
                    // A mode-1 group with hide state 2 carries its cell anchor in the same
                    // eight-part form as single shapes.
                    Element clientData = gel.addElement(new QName("ClientData", this.context.clientDataNamespace));
                    clientData.addAttribute("ObjectType", "Group");
                    String str = " " + shape.getStartColumn() + ", ";
                    str += Math.round(shape.getStartCellHorScale()) + ", ";
                    str += shape.getStartRow() + ", ";
                    str += Math.round(shape.getStartCellVerScale()) + ", ";
                    str += shape.getEndColumn() + ", ";
                    str += Math.round(shape.getEndCellHorScale()) + ", ";
                    str += shape.getEndRow() + ", ";
                    str += Math.round(shape.getEndCellVerScale());
                    clientData.addElement(new QName("Anchor", this.context.clientDataNamespace)).addText(str);
                }
            } else {
                // Types 8, 31, 32, non-VML objects and custom geometry (100) get no shapetype
                // definition. Custom geometry carries its geometry on the shape itself.
                if (type != 8 && type != 31 && (type != 1 || shape.getShapeType() != 100)
                    && (this.formatter == null || !this.formatter.isNonVmlShape(shape)) && (type != 32)) {
                    writeShape(e, flag);
                }
                // Every object that is not a group gets its VML element, whatever happened above.
                writeSlideShapes(e, false);
                newCanvas = false;
            }

            // Fallbacks: mode 1 for objects other than comments, mode 2 when not inline, and group
            // canvases. shape is assigned again because writeGroup leaves it on the group's last
            // member.
            if (this.exportMode == 1 && type != 10 || this.exportMode == 2
                && !this.inline || newCanvas) {
                this.shape = shape;
                writeImageElement(newCanvas ? e : textbox, true, true);
            }

            byte layoutType = shape.getLayoutType();
            // Layout types 4 and 5 mark the mode-2 text writer as closed.
            if (this.cachedDir != null && (layoutType == 4 || layoutType == 5)) {
                this.cachedDir.closed = true;
            }
        } catch (Exception ex) {
            // Errors are logged and the object is skipped, but the finally block still flips
            // composites back.
            FcShapeLayout.logException(ex);
        } finally {
            FcShapeLayout.flipIfComposite(shape, false);
        }
    }
}

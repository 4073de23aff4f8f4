/*
 * Renders an enhanced metafile (EMF) record stream into a BufferedImage through a Graphics2D.
 * getImage sizes the output from the display size and crop percentages, then builds the image and
 * its graphics with a base scale. drawMetaFile then reads each record's type and byte size and
 * dispatches to an emf* handler. Each handler either paints with the current pen and brush, adds
 * geometry to currPath while a path bracket is open, or updates the device-context state held in
 * dcEnv, the handle table gdiObject and the save stack dcVector. Window and viewport origins and
 * extents feed resetTransformation, which rebuilds the graphics transform on top of the base
 * scale. streamPos and recordLen are set for each record so a handler can finish with emfUnkonwn
 * and land on the next record however much it read.
 */
package emo.commonkit.image.plugin.emf;

import android.graphics.Canvas;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Dimension;
import com.android.java.awt.Font;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Image;
import com.android.java.awt.Paint;
import com.android.java.awt.Point;
import com.android.java.awt.Polygon;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.Toolkit;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.image.MemoryImageSource;
import com.android.java.awt.TexturePaint;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Arc2D;
import com.android.java.awt.geom.Area;
import com.android.java.awt.geom.CubicCurve2D;
import com.android.java.awt.geom.Ellipse2D;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Line2D;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RoundRectangle2D;

import emo.commonkit.image.plugin.wmf.BasicBrush;
import emo.commonkit.image.plugin.wmf.BasicFont;
import emo.commonkit.image.plugin.wmf.BasicPen;
import emo.commonkit.image.plugin.wmf.BitMap;
import emo.commonkit.image.plugin.wmf.GdiObject;
import emo.commonkit.image.plugin.wmf.MFHeader;
import emo.commonkit.image.plugin.wmf.MetaFileInputStream;
import emo.commonkit.image.plugin.wmf.MfImageUtil;
import emo.commonkit.image.plugin.wmf.TextUtil;
import emo.commonkit.ColorUtil;

import java.io.IOException;
import java.util.Vector;


import emo.commonkit.font.GraphicsContext;

/**
 * Used through getImage, the MFDrawer override near the end; the constructor only stores the
 * header, stream and colour table, and all drawing state is created inside getImage.
 */
class EmfDrawer
  extends MFDrawer
{
  /**
   * Debug switch read by drawClip; while it is false the current clip is never outlined.
   */
  private static boolean test_drawClip = false;
  private static final int MM_ANISOTROPIC = 8;
  private static final int MM_HIENGLISH = 5;
  private static final int MM_HIMETRIC = 3;
  private static final int MM_ISOTROPIC = 7;
  private static final int MM_LOENGLISH = 4;
  private static final int MM_LOMETRIC = 2;
  private static final int MM_TEXT = 1;
  private static final int MM_TWIPS = 6;
  private static final int MWT_IDENTITY = 1;
  private static final int MWT_LEFTMULTIPLY = 2;
  private static final int MWT_RIGHTMULTIPLY = 3;
  private static final int MWT_SET = 4;
  private static final int RGN_AND = 1;
  private static final int RGN_COPY = 5;
  private static final int RGN_DIFF = 4;
  private static final int RGN_MAX = 5;
  private static final int RGN_MIN = 1;
  private static final int RGN_OR = 2;
  private static final int RGN_XOR = 3;
  /**
   * Uniform scale that seeds mapModeTransform and is stored again when emfSetMapMode sees mode 6.
   */
  private static double TWIP_SCALE = 0.1763888888888889D;
  /**
   * True from emfBeginPath until emfEndPath or emfAbortPath; while it is true the drawing handlers
   * add their shapes to currPath instead of painting them.
   */
  private boolean appendPath;
  /**
   * Assigned only on the nested drawer that plusDrawImage creates, as the parent's output scale
   * combined with the embedded frame's scale.
   */
  AffineTransform backTransform;
  /**
   * This and the other stock pens and brushes below are built the first time emfSelectObject
   * selects that stock object, then reused by every later selection.
   */
  private BasicBrush blackBrush;
  private BasicPen blackPen;
  /**
   * Path being recorded; it outlives emfEndPath so that fill, stroke and clip records can use it,
   * and emfFillPath or render set it to null once it is consumed.
   */
  private GeneralPath currPath;
  private BasicBrush darkGrayBrush;
  /**
   * Live device-context state: selected pen, brush, font and palette, colours, modes, current
   * position and clip; handlers read and write it directly.
   */
  private DCEnvironment dcEnv;
  /**
   * Save stack for emfSaveDC and emfRestoreDC; each entry is a clone of dcEnv taken at save time.
   */
  private Vector<DCEnvironment> dcVector;
  private String defaultEncodingName;
  private Graphics2D g2d;
  /**
   * Handle table of created pens, brushes and fonts, sized from the header's object count in
   * initDCEnv; record indexes outside it are ignored through isObjectIndex.
   */
  private GdiObject[] gdiObject;
  private BasicBrush grayBrush;
  /**
   * Clip of the graphics right after getImage sets the base scale; render falls back to it in copy
   * mode when there is no current clip.
   */
  private Shape initialClip;
  /**
   * Base output scale from getImage; resetTransformation pre-concatenates it so that every
   * window/viewport transform ends in image pixels.
   */
  private AffineTransform initialTransform;
  private BasicBrush lightGrayBrush;
  /**
   * Output image; emfInvertRgn reads and writes its pixels directly, and nested drawers share it.
   */
  private BufferedImage mfImage;
  private EmfHeader mfHeader;
  private MetaFileInputStream fileStream;
  /**
   * Byte size of the record being handled, copied from its header by drawMetaFile; emfUnkonwn and
   * the text handlers measure from it.
   */
  private int recordLen;
  /**
   * Stream offset of the current record's first byte (its type field); offsets inside a record are
   * added to it before seeking.
   */
  private int streamPos;
  private BasicBrush whiteBrush;
  private BasicPen whitePen;
  /**
   * Colour substitution table passed on to every DCEnvironment; pens, the text colour and nested
   * drawers go through it.
   */
  private Color[] changeColor;
  private GeneralPath figure = null;

  /**
   * These four stay null until a SetWindowOrgEx, SetViewportOrgEx, SetWindowExtEx or
   * SetViewportExtEx record arrives; resetTransformation treats a null origin as zero and needs
   * both sizes before it scales.
   */
  private Point windowOrigin = null;
  private Point viewportOrigin = null;
  private Dimension windowSize = null;
  private Dimension viewportSize = null;
  
  /**
   * Set by emfSetMapMode for mode 7 and cleared for mode 8; while it is set, fixViewportSize
   * reshapes the viewport to the window's proportions.
   */
  private boolean mapModeIsotropic = false;
  /**
   * Replaced by emfSetMapMode with a uniform scale for each fixed map mode; replacing it does not
   * change g2d's transform.
   */
  private AffineTransform mapModeTransform = AffineTransform.getScaleInstance(TWIP_SCALE, TWIP_SCALE);
  /**
   * World transform tracked while a path exists, in place of g2d's transform; emfBeginPath resets
   * it and the DC save stack carries it.
   */
  private AffineTransform pathTransform = new AffineTransform();
  
  private AffineTransform getMapModeTransform()
  {
    return this.mapModeTransform;
  }
  
  private GeneralPath getPath()
  {
    return this.currPath;
  }
  
  private AffineTransform getPathTransform()
  {
    return this.pathTransform;
  }
  
  /**
   * Reads g2d's live transform, so the value reflects every earlier transform(...) call.
   */
  private AffineTransform getTransform()
  {
    return this.g2d.getTransform();
  }
  
  private void setMapModeTransform(AffineTransform mapModeTransform)
  {
    this.mapModeTransform = mapModeTransform;
  }
  
  private void setPath(GeneralPath path)
  {
    this.currPath = path;
  }
  
  private void setPathTransform(AffineTransform pathTransform)
  {
    this.pathTransform = pathTransform;
  }
  
  private void setTransform(AffineTransform transform)
  {
    this.g2d.setTransform(transform);
  }
  
  private void transform(AffineTransform transform)
  {
    this.g2d.transform(transform);
  }
  
  private void resetTransformation()
  {
    resetTransformation(this.g2d);
  }
  
  /**
   * Composes the window-to-viewport mapping with the base scale and installs it on g2d, replacing
   * whatever world transform was there.
   */
  private void resetTransformation(Graphics2D graphics)
  {
    boolean enable = false;
    double scaleX = 1.0D;
    double scaleY = 1.0D;
    // Scaling is enabled only when both sizes exist: scaleX is the viewport's b() divided by the
    // window's b(), scaleY the same with a(); otherwise both stay 1.
    if ((this.viewportSize != null) && (this.windowSize != null))
    {
      enable = true;
      scaleX = this.viewportSize.b() / this.windowSize.b();
      scaleY = this.viewportSize.a() / this.windowSize.a();
    }
    
    double viewportX = 0.0D;
    double viewportY = 0.0D;
    if (this.viewportOrigin != null)
    {
      viewportX = this.viewportOrigin.x;
      viewportY = this.viewportOrigin.y;
    }
    double windowX = 0.0D;
    double windowY = 0.0D;
    if (this.windowOrigin != null)
    {
      windowX = this.windowOrigin.x;
      windowY = this.windowOrigin.y;
    }
    
    // Because scale is appended after the translation, a point is scaled first and then shifted,
    // so the window origin lands on the viewport origin minus the frame's corner. Example: window
    // origin (100,50), viewport origin (0,0), scale 2, frame corner (0,0): (100,50) scales to
    // (200,100), and the translation (-200,-100) moves it to (0,0).
    AffineTransform transform = AffineTransform.getTranslateInstance(-windowX * scaleX + viewportX - this.mfHeader.getMFFrame().x, -windowY * scaleY + viewportY - this.mfHeader.getMFFrame().y);
    // A zero factor would collapse every point onto a line and make the transform non-invertible,
    // so such a scale is left out and only the translation is used.
    if ((scaleX != 0.0D) && (scaleY != 0.0D)) {
      transform.scale(scaleX, scaleY);
    }
    // The base scale from getImage is applied to points last, turning metafile units into image
    // pixels.
    transform.preConcatenate(this.initialTransform);
    
    setTransform(transform);
    // On graphics that report clipReplaceUnsupported, the canvas state is saved once, when scaling
    // first becomes active; initClipCount stays negative until then, and render's copy mode later
    // returns to this saved count and initClipShape.
    if ((enable) && (this.initClipCount < 0) && (GraphicsUtil.clipReplaceUnsupported()))
    {
      Canvas canvas = (this.g2d instanceof GraphicsContext ? ((GraphicsContext) this.g2d).getCanvas() : null);
      if (canvas != null)
      {
        this.initClipCount = canvas.save();
        this.initClipShape = this.g2d.getClip();
      }
    }
  }
  
  /**
   * The header must be an EmfHeader, since it is cast here; nothing is drawn and no DC state
   * exists until getImage runs.
   */
  EmfDrawer(MFHeader header, MetaFileInputStream fileStream, Color[] changeColor)
  {
    this.mfHeader = ((EmfHeader)header);
    this.fileStream = fileStream;
    this.changeColor = changeColor;
  }
  
  /**
   * A NULL_PEN selection leaves gdiPen null, and an invisible pen also fails this test, so outline
   * drawing is skipped in both cases.
   */
  private final boolean canDraw()
  {
    BasicPen pen = this.dcEnv.gdiPen;
    return (pen != null) && (pen.isVisible());
  }
  
  /**
   * Only null counts as no brush; selecting NULL_BRUSH sets it null, while every non-null brush
   * passes and fillShape decides what to do by its style.
   */
  private final boolean canFill()
  {
    return this.dcEnv.gdiBrush != null;
  }
  
  private void clip(Shape shape) {
        setClip(shape);
    }
  
  /**
   * The pixel array is row-major, with offset 0 and a scan length equal to width, so it must hold
   * at least width*height entries.
   */
  private final Image createImage(int width, int height, int[] pixels)
  {
    return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, pixels, 0, width));
  }
  
  /**
   * Called from getImage's finally block; it closes the stream and drops the header and tables, so
   * a second getImage on the same drawer cannot work.
   */
  private void dispose()
  {
    this.gdiObject = null;
    this.dcVector = null;
    this.currPath = null;
    this.mfHeader = null;
    this.dcEnv = null;
    if (this.g2d != null) {
      this.g2d.dispose();
    }
    this.g2d = null;
    if (this.fileStream != null) {
      this.fileStream.close();
    }
    this.fileStream = null;
    this.blackPen = null;
    this.whitePen = null;
    this.blackBrush = null;
    this.darkGrayBrush = null;
    this.grayBrush = null;
    this.lightGrayBrush = null;
    this.whiteBrush = null;
    this.defaultEncodingName = null;
  }
  
  /**
   * Debug aid: after a record, outlines the current clip with a 2-pixel stroke when test_drawClip
   * is set, then restores paint and stroke so later records are unaffected.
   */
  private void drawClip()
  {
    if (test_drawClip)
    {
      Paint paint = this.g2d.getPaint();
      Stroke stroke = this.g2d.getStroke();
      this.g2d.setColor(Color.p);
      this.g2d.setStroke(new BasicStroke(2.0F));
      Shape clip = getClip();
      if (clip != null) {
        this.g2d.draw(clip);
      }
      this.g2d.setPaint(paint);
      this.g2d.setStroke(stroke);
    }
  }

  /**
   * A negative endPos reads until an EOF record or the end of the stream; a non-negative one, used
   * for nested drawers, stops once the pointer reaches that offset.
   */
  private void drawMetaFile(int endPos)
    throws IOException
  {
    while ((endPos < 0) || (this.fileStream.getFilePointer() < endPos))
    {
      // The record start is kept before the 8-byte type and size header is read, so handlers can
      // seek to streamPos plus an offset given in the record.
      this.streamPos = this.fileStream.getFilePointer();
      int type = this.fileStream.readInt();
      int size = this.fileStream.readInt();
      this.recordLen = size;
      // Type values follow the EMF record numbering; each handler reads the body fields it needs
      // in the order they appear.
      switch (type)
      {
        case 5:
          emfPolyBezierTo();
          break;
        case 6:
          emfPolylineTo();
          break;
        case 9:
          emfSetWindowExtEx();
          break;
        case 10:
          emfSetWindowOrgEx();
          break;
        case 11:
          emfSetViewportExtEx();
          break;
        case 12:
          emfSetViewportOrgEx();
          break;
        case 13:
          emfSetBrushOrgEx();
          break;
        case 14:
          // EOF record
          return;
        case 15:
          emfSetPixelV();
          break;
        case 17:
          emfSetMapMode();
          break;
        case 18:
          emfSetBkMode();
          break;
        case 19:
          emfSetPolyFillMode();
          break;
        case 20:
          emfSetROP2();
          break;
        case 22:
          emfSetTextAlign();
          break;
        case 24:
          emfSetTextColor();
          break;
        case 25:
          emfSetBkColor();
          break;
        case 26:
          emfOffSetClipRgn();
          break;
        case 27:
          emfMoveToEx();
          break;
        case 29:
          emfExcludeClipRect();
          break;
        case 30:
          emfIntersectClipRect();
          break;
        case 31:
          emfScaleViewPortExtEx();
          break;
        case 32:
          emfScaleWindowExtEx();
          break;
        case 33:
          emfSaveDC();
          break;
        case 34:
          emfRestoreDC();
          break;
        case 35:
          emfSetWorldTransform();
          break;
        case 36:
          emfModifyWorldTransForm();
          break;
        case 37:
          emfSelectObject();
          break;
        case 38:
          emfCreatePen();
          break;
        case 39:
          emfCreateBrushIndirect();
          break;
        case 40:
          emfDeleteObject();
          break;
        case 41:
          emfAngleArc();
          break;
        case 42:
          emfEllipse();
          break;
        case 43:
          emfRectangle();
          break;
        case 44:
          emfRoundRect();
          break;
        case 45:
          emfArc(0, false);
          break;
        case 46:
          emfArc(1, false);
          break;
        case 47:
          emfArc(2, false);
          break;
        case 49:
          emfCreatePalette();
          break;
        case 53:
          emfExtFloodFill();
          break;
        case 54:
          emfLineTo();
          break;
        case 55:
          emfArc(0, true);
          break;
        case 57:
          emfSetArcDircetion();
          break;
        case 59:
          emfBeginPath();
          break;
        case 60:
          emfEndPath();
          break;
        case 61:
          emfCloseFigure();
          break;
        case 62:
          emfFillPath();
          break;
        case 63:
          emfStrokeAndFillPath();
          break;
        case 64:
          emfStrokePath();
          break;
        case 66:
          emfWidenPath();
          break;
        case 67:
          emfSelectClipPath();
          break;
        case 68:
          emfAbortPath();
          break;
        case 70:
          emfGdiComment();
          break;
        case 71:
          emfFillRgn();
          break;
        case 72:
          emfFrameRgn();
          break;
        case 73:
          emfInvertRgn();
          break;
        case 74:
          emfPaintRgn();
          break;
        case 75:
          emfExtSelectClipRgn();
          break;
        case 76:
          emfBitBlt();
          break;
        case 77:
          emfStretchBlt();
          break;
        case 78:
          emfMaskBlt();
          break;
        case 80:
          emfSetDIBitsToDevice();
          break;
        case 81:
          emfStretchDIBits();
          break;
        case 82:
          // A zero-size font record is skipped without reading a body; the pointer already sits 8
          // bytes past the record start, where the next header is read.
          if (size == 0) {
            this.recordLen = 8;
            break;
          }
          emfExtCreateFontIndirectW();
          break;
        case 83:
          emfExtTextOutA();
          break;
        case 84:
          emfExtTextOutW();
          break;
        case 85:
          emfPolyBezier16();
          break;
        case 86:
          emfPolygon16();
          break;
        case 87:
          emfPolyLine16();
          break;
        case 88:
          emfPolyBezierTo16();
          break;
        case 89:
          emfPolylineTo16();
          break;
        case 90:
          emfPolyPolyline16();
          break;
        case 91:
          emfPolyPolyGon16();
          break;
        case 93:
          emfCreateMonoBrush();
          break;
        case 94:
          emfCreateDibPatternBrushPt();
          break;
        case 95:
          emfExtCreatePen();
          break;
        case 114:
          emfAlphaBlend(size);
          // falls through to skip the rest of the record
        default:
          // Unhandled types are skipped by seeking to the record end; reaching the end of the
          // stream here stops the loop, so a stream without an EOF record still ends.
          emfUnkonwn();
          if (this.fileStream.getFilePointer() >= this.fileStream.getLength()) {
            return;
          }
          break;
      }
      // Runs after every record that does not return from the loop.
      drawClip();
    }
  }

    /**
     * Paints a raster-operation blit. The last two parameters receive the bitmap-info size and the
     * bits size from emfBitBlt and emfStretchBlt and are passed straight to BitMap; the bitmap is
     * read from the stream's current position.
     */
    private void drawROPImage(int x,int y,int w,int h ,int mode,int bmpWidth, int bmpHeight) throws IOException {
        BitMap bitMap = null;

        switch (mode)
        {
        // This raster code paints from the current brush only, so no bitmap is read: a DIB brush
        // becomes a texture tiled at its own pixel size, and any other brush fills with its
        // colour.
        case 15728673:
          if (this.dcEnv.gdiBrush.isDibBrush())
          {
            BufferedImage brushImage = this.dcEnv.gdiBrush.getBitMap();
            TexturePaint texturePaint = new TexturePaint(brushImage, new Rectangle2D.Double(0.0D, 0.0D, brushImage.getWidth(), brushImage.getHeight()));

            this.g2d.setPaint(texturePaint);
            this.g2d.fill(new Rectangle(x, y, w, h));

          }
          else{
            this.g2d.setPaint( this.dcEnv.gdiBrush.getLbColor());
            this.g2d.fillRect(x, y, w, h);
          }
          break;
        // Codes not listed share the bitmap branch: mode is rewritten and execution falls into the
        // cases below.
        default:
            // any other raster operation is drawn as SRCCOPY
            mode = 13369376;
          case 66:
          case 1114278:
          case 3342344:
          case 4457256:
          case 5570569:
          case 5898313:
          case 6684742:
          case 8913094:
          case 12255782:
          case 12583114:
          case 13369376:
          case 15597702:
          case 16452105:
          case 16711778:
                // The caller has already positioned the stream at the bitmap info; MfImageUtil
                // draws it into the destination rectangle with the raster code.
                bitMap = new BitMap(this.fileStream,bmpWidth, bmpHeight);
                bitMap.readEmfBitMapInfo();
                MfImageUtil.drawImage(g2d,bitMap,mode,dcEnv,x, y,  w,h);
        }
        // Both branches finish by jumping to the record end, since the bitmap may not consume the
        // whole record.
        emfUnkonwn();
    }

    /**
     * Outlines a shape with the current pen. Callers check canDraw first, because gdiPen is
     * dereferenced without a null test.
     */
    private final void drawShape(Shape shape) {
        DCEnvironment localDCEnv = this.dcEnv;

        // A rop2Mode of 11 suppresses all pen drawing; any other value draws normally.
        if (localDCEnv.rop2Mode != 11) {
            // Stroke and paint are set on every call because fills and hatches change g2d's paint
            // between outlines.
            this.g2d.setStroke(dcEnv.gdiPen.getStroke());
            this.g2d.setPaint(this.dcEnv.gdiPen.getColor());
            if (shape != null) {
                this.g2d.draw(shape);
            }
        }
    }

    /**
     * The path object is emptied but kept, so getPath() stays non-null and world-transform records
     * keep updating pathTransform instead of g2d.
     */
    private void emfAbortPath() {
        if (this.currPath != null) {
            this.currPath.closePath();

            this.currPath.reset();

            this.appendPath = false;
        }
    }

    /**
     * Reads the destination rectangle after skipping the bounds, then steps over the blend
     * function, source origin, six-float source transform, background colour, usage, offsets and
     * source size, keeping only the bitmap-info and bits sizes. The bitmap is read from the
     * position right after these fixed fields, and the dispatch case then falls through to
     * emfUnkonwn to reach the record end.
     */
    private void emfAlphaBlend(int recordSize)
            throws IOException {
        this.fileStream.getFilePointer();
        this.fileStream.readInt();
        this.fileStream.readInt();
        this.fileStream.readInt();
        this.fileStream.readInt();
        int x = this.fileStream.readInt();
        int y = this.fileStream.readInt();
        int width = this.fileStream.readInt();
        int height = this.fileStream.readInt();
        this.fileStream.skip(4);
        this.fileStream.readInt();
        this.fileStream.readInt();
        Float.intBitsToFloat(this.fileStream.readInt());
        Float.intBitsToFloat(this.fileStream.readInt());
        Float.intBitsToFloat(this.fileStream.readInt());
        Float.intBitsToFloat(this.fileStream.readInt());
        Float.intBitsToFloat(this.fileStream.readInt());
        Float.intBitsToFloat(this.fileStream.readInt());
        this.fileStream.skip(4);
        this.fileStream.readInt();
        this.fileStream.readInt();
        int bmiSize = this.fileStream.readInt();
        this.fileStream.readInt();
        int bitsSize = this.fileStream.readInt();
        this.fileStream.readInt();
        this.fileStream.readInt();
        BitMap bitMap = new BitMap(this.fileStream, bmiSize, bitsSize);
        bitMap.readEmfBitMapInfo();
        //复制位图 的类似bitblt
        MfImageUtil.drawImage(this.g2d, bitMap, 13369376, this.dcEnv, x, y, width, height);
    }

    /**
     * Draws a GDI-style angle arc: a line from the current position to the arc's start, then the
     * arc; the current position then moves to the arc's end.
     */
    private void emfAngleArc()
            throws IOException {
        int centerX = this.fileStream.readInt();
        int centerY = this.fileStream.readInt();
        int radius = this.fileStream.readInt();
        float startAngle = Float.intBitsToFloat(this.fileStream.readInt());
        float sweepAngle = Float.intBitsToFloat(this.fileStream.readInt());
        // The circle's bounding box is the centre minus the radius, with side 2*radius, and type 0
        // keeps the arc open. Example: centre (10,10), radius 5 and start 0 give the box
        // (5,5,10,10) and a start point at (15,10).
        Arc2D arc = new Arc2D.Double(centerX - radius, centerY - radius, radius * 2,
                radius * 2, startAngle, sweepAngle, 0);
        Point2D point = arcPoint(arc, 0.0D);
        if (this.appendPath) {
            this.currPath.lineTo((float) point.getX(), (float) point.getY());
            this.currPath.append(arc, false);
        } else if (canDraw()) {
            Line2D line = new Line2D.Double(this.dcEnv.lastX, this.dcEnv.lastY, point
                    .getX(), point.getY());
            drawShape(line);
            drawShape(arc);
        }
        // The current position moves to the arc's end even when no pen is selected, so a following
        // LineTo starts there.
        point = arcPoint(arc, 1.0D);
        this.dcEnv.lastX = ((int) point.getX());
        this.dcEnv.lastY = ((int) point.getY());
    }

    /**
     * Handles Arc, Chord, Pie and ArcTo: arcType is passed to Arc2D as its closure type, and
     * lineTo adds the connecting line from the current position and updates that position, as
     * ArcTo needs.
     */
    private void emfArc(int arcType, boolean lineTo)
            throws IOException {
        int left = this.fileStream.readInt();
        int top = this.fileStream.readInt();
        // The right and bottom edges are read and turned into width and height.
        int width = this.fileStream.readInt() - left;
        int height = this.fileStream.readInt() - top;
        int startX = this.fileStream.readInt();
        int startY = this.fileStream.readInt();
        int endX = this.fileStream.readInt();
        int endY = this.fileStream.readInt();
        double centerX = left + width / 2.0D;
        double centerY = top + height / 2.0D;
        // The radial points give angles about the box centre; y is negated because image y grows
        // downward while Arc2D angles grow counterclockwise.
        double startAngle = getAngle(startX - centerX, centerY - startY);
        double extent = getAngle(endX - centerX, centerY - endY) - startAngle;
        int arcDirection = this.dcEnv.arcDirection;
        // arcDirection 2 asks for a negative sweep and any other value for a positive one, so the
        // raw difference is shifted by a full turn when its sign disagrees. Example: start 90 and
        // end 0 give -90, which becomes 270 with direction 1.
        if ((arcDirection != 2) && (extent <= 0.0D)) {
            extent += 360.0D;
        } else if ((arcDirection == 2) && (extent >= 0.0D)) {
            extent -= 360.0D;
        }
        Arc2D arc = new Arc2D.Double(left, top, width, height, startAngle, extent, arcType);

        Point2D point = arcPoint(arc, 0.0D);
        // In a path, only ArcTo adds a line to the arc start and moves the current position; the
        // arc itself is appended unconnected.
        if (this.appendPath) {
            if (lineTo) {
                this.currPath.lineTo((float) point.getX(), (float) point.getY());
                point = arcPoint(arc, 1.0D);
                this.dcEnv.lastX = ((int) point.getX());
                this.dcEnv.lastY = ((int) point.getY());
            }
            this.currPath.append(arc, false);
        } else {
            // Open arcs (type 0) are never filled; chords and pies are filled before the outline
            // so the pen stays on top.
            if ((arcType != 0) && canFill()) {
                fillShape(arc);
            }
            if (canDraw()) {
                if (lineTo) {
                    Line2D line = new Line2D.Double(this.dcEnv.lastX,
                            this.dcEnv.lastY, point
                            .getX(), point.getY());
                    drawShape(line);
                    point = arcPoint(arc, 1.0D);
                    this.dcEnv.lastX = ((int) point.getX());
                    this.dcEnv.lastY = ((int) point.getY());
                }
                drawShape(arc);
            }
        }
    }

    /**
     * Reuses the existing GeneralPath object when there is one, emptying it so that no old
     * segments remain from an abandoned path.
     */
    private void emfBeginPath() {
        if (this.currPath == null) {
            this.currPath = new GeneralPath(0);
        } else {
            this.currPath.reset();
        }
        // polyFillMode holds the GeneralPath winding constant set by emfSetPolyFillMode.
        this.currPath.setWindingRule(this.dcEnv.polyFillMode);
        // Starting the path at the current position lets a first LineTo or PolyBezierTo continue
        // from where drawing stood.
        this.currPath.moveTo(this.dcEnv.lastX, this.dcEnv.lastY);
        this.appendPath = true;
        // World-transform records seen while this path exists modify pathTransform instead of g2d.
        setPathTransform(new AffineTransform());
    }

    /**
     * Reads the destination rectangle and raster code, then the bitmap-info offset and sizes,
     * leaving the stream positioned for drawROPImage to read the bitmap.
     */
    private void emfBitBlt()
            throws IOException {
        // Skips the 16-byte bounds rectangle.
        this.fileStream.skip(16);

        int x = this.fileStream.readInt();
        int y = this.fileStream.readInt();
        int width = this.fileStream.readInt();
        int height = this.fileStream.readInt();
        int rop = this.fileStream.readInt();
        // Skips the source origin, the 24-byte source transform, the background colour and the
        // usage, 40 bytes in all.
        this.fileStream.skip(40);

        int bmiOffset = this.fileStream.readInt();
        int bmiSize = this.fileStream.readInt();
        this.fileStream.skip(4);
        int bitsSize = this.fileStream.readInt();

        // The fixed part ends at byte 100 of the record (8 header + 16 bounds + 20 destination and
        // raster code + 40 skipped + 16 offsets and sizes), so only an offset beyond that needs a
        // seek; otherwise the bitmap info already follows.
        if (bmiOffset > 100) {
            this.fileStream.seek(this.streamPos + bmiOffset);
        }
        Rectangle rect = new Rectangle(x, y, width, height);
        Rectangle clipBounds = this.g2d.getClipBounds();
        if (clipBounds != null) {
            rect.K0(clipBounds);
        }
        // drawROPImage draws the bitmap and then jumps to the record end.
        drawROPImage(rect.x, rect.y, rect.width, rect.height, rop, bmiSize, bitsSize);

    }

    /**
     * Without a path the record has no effect.
     */
    private void emfCloseFigure() {
        if (this.currPath != null) {
            this.currPath.closePath();
        }
    }

    /**
     * Creates a solid or hatched brush in the handle table from its style, colour and hatch.
     */
    private void emfCreateBrushIndirect()
            throws IOException {
        int index = this.fileStream.readInt();
        int style = this.fileStream.readInt();
        // The colour is read as red, green and blue bytes followed by one unused byte.
        Color color = new Color(this.fileStream.readUByte(), this.fileStream.readUByte(), this.fileStream.readUByte());

        this.fileStream.readByte();
        int hatch = this.fileStream.readInt();
        // For an out-of-range handle index the brush is discarded.
        if (isObjectIndex(index)) {
            this.gdiObject[index] = new BasicBrush(style, color, hatch);
        }
    }

    /**
     * Valid handle indexes run from 0 to gdiObject.length - 1.
     */
    private boolean isObjectIndex(int index) {
        return (index >= 0) && (index < this.gdiObject.length);
    }

    /**
     * Rejects a count whose items could not fit in the current record before any array of that
     * size is allocated; the product is computed in long so that large counts cannot wrap.
     * Example: 3 points of 8 bytes need 24, so a recordLen of 20 throws.
     */
    private void checkRecordCapacity(int count, int bytesPerItem)
            throws IOException {
        if ((count < 0) || ((long) count * bytesPerItem > this.recordLen)) {
            throw new IOException("EMF record too short for " + count + " items");
        }
    }

    /**
     * Builds a DIB pattern brush. With usage 0 the bitmap carries its own colours. With usage 1
     * only 8-bit bitmaps are handled, and their palette indices are resolved through the selected
     * palette. Any other case leaves the handle slot untouched.
     */
    private void emfCreateDibPatternBrushPt()
            throws IOException {
        int index = this.fileStream.readInt();
        int usage = this.fileStream.readInt();
        int bmiOffset = this.fileStream.readInt();
        int bmiSize = this.fileStream.readInt();
        int bitsOffset = this.fileStream.readInt();
        int bitsSize = this.fileStream.readInt();
        this.fileStream.seek(this.streamPos + bmiOffset);
        BitMap bitMap = new BitMap(this.fileStream,bmiSize, bitsSize);
        bitMap.readEmfBitMapInfo();
        int[] pixels;
        // readBitMapBits returns the decoded pixels of the bitmap whose info was just read.
        if (usage == 0) {
            pixels = bitMap.readBitMapBits();
        } else {
            if ((usage != 1) || (bitMap.getBmpBitCount() != 8)) {
                return;
            }
            // Both checks come before any allocation: bitsSize must fit in the record, and
            // width*height must not exceed bitsSize, so every bits[i] read below is in range.
            // Example: a 16x16 bitmap needs 256 bytes, so a bitsSize of 200 throws.
            checkRecordCapacity(bitsSize, 1);
            if ((long) bitMap.getBmpWidth() * bitMap.getBmpHeight() > bitsSize) {
                throw new IOException("EMF bitmap larger than its data");
            }
            int pixelCount = bitMap.getBmpWidth() * bitMap.getBmpHeight();
            pixels = new int[pixelCount];
            // The 256 16-bit entries after the bitmap info map each pixel byte to a slot in the
            // selected palette.
            int[] paletteIndices = new int[256];
            for (int i = 0; i < 256; i++) {
                paletteIndices[i] = this.fileStream.readShort();
            }
            // Without a palette array the brush cannot be coloured, and the record is dropped.
            int[] paletteArray = this.dcEnv.gdiPalette.getPaletteArray();
            if (paletteArray == null) {
                return;
            }
            // The bits are located by their own offset from the record start, not by the current
            // position.
            this.fileStream.seek(this.streamPos + bitsOffset);
            byte[] bits = new byte[bitsSize];
            this.fileStream.readArray(bits, 0, bitsSize);
            for (int i = 0; i < pixelCount; i++) {
                // A pixel byte is masked to 0-255 to pick its table entry, which in turn picks the
                // palette colour.
                pixels[i] = paletteArray[paletteIndices[bits[i] & 0xFF]];
            }
        }
        if (pixels != null) {
            BufferedImage image = new BufferedImage(bitMap.getBmpWidth(), bitMap.getBmpHeight(), 2);
            image = BitMap.toImage(pixels, bitMap.getBmpWidth(), bitMap.getBmpHeight());

            // The image is stored as a brush only for a valid handle index.
            if (isObjectIndex(index)) {
                this.gdiObject[index] = new BasicBrush(image);
            }
        }
    }

    /**
     * Builds a monochrome pattern brush whose two colours are the text and background colours
     * current at creation time; later colour changes do not alter it.
     */
    private void emfCreateMonoBrush()
            throws IOException {
        int index = this.fileStream.readInt();
        this.fileStream.skip(4);
        int bmiOffset = this.fileStream.readInt();
        int bmiSize = this.fileStream.readInt();
        this.fileStream.skip(4);
        int bitsSize = this.fileStream.readInt();
        this.fileStream.seek(this.streamPos + bmiOffset);
        BitMap bitMap = new BitMap(this.fileStream,bmiSize, bitsSize);
        bitMap.readEmfBitMapInfo();
        BufferedImage image = new BufferedImage(bitMap.getBmpWidth(), bitMap.getBmpHeight(), 2);

        int[] pixels = bitMap.readBitMapBits();
        // Only 1-bit bitmaps are recoloured: pixels equal to clrReplace take the text colour and
        // all others the background colour. Deeper bitmaps keep their own colours.
        if (bitMap.getBmpBitCount() == 1) {
            int clrReplace = bitMap.getClrReplace();
            int textRgb = this.dcEnv.textColor.j();
            int bkRgb = this.dcEnv.bkColor.j();
            int length = pixels.length;
            int i = 0;
            while (i < length) {
                pixels[i] = (pixels[i] == clrReplace ? textRgb : bkRgb);

                i++;
            }
        }
        image = BitMap.toImage(pixels, bitMap.getBmpWidth(), bitMap.getBmpHeight());

        if (isObjectIndex(index)) {
            this.gdiObject[index] = new BasicBrush(image);
        }
    }

    /**
     * The palette body is skipped; no palette object is created here.
     */
    private void emfCreatePalette()
            throws IOException {
        emfUnkonwn();
    }

    /**
     * Creates a pen from its style, its width and its colour, with 4 bytes skipped between width
     * and colour.
     */
    private void emfCreatePen()
            throws IOException {
        int index = this.fileStream.readInt();
        int style = this.fileStream.readInt();
        // Only the first value of the width pair is kept; the following 4 bytes are skipped.
        int width = this.fileStream.readInt();
        this.fileStream.skip(4);
        Color color = new Color(this.fileStream.readUByte(), this.fileStream.readUByte(), this.fileStream.readUByte());

        this.fileStream.readByte();
        if (isObjectIndex(index)) {
            this.gdiObject[index] = new BasicPen(style, width, color);
        }
    }

    /**
     * Only the table slot is cleared; a pen, brush or font already selected into dcEnv stays in
     * use.
     */
    private void emfDeleteObject()
            throws IOException {
        int index = this.fileStream.readInt();
        if ((index < this.gdiObject.length) && (index >= 0)) {
            this.gdiObject[index] = null;
        }
    }

    /**
     * Ellipse inscribed in the record's box, filled first and then outlined, or appended to the
     * recorded path.
     */
    private void emfEllipse()
            throws IOException {
        int left = this.fileStream.readInt();
        int top = this.fileStream.readInt();
        int width = this.fileStream.readInt() - left;
        int height = this.fileStream.readInt() - top;
        Ellipse2D.Double ellipse = new Ellipse2D.Double(left, top, width, height);

        if (this.appendPath) {
            this.currPath.append(ellipse, false);
        } else {
            if (canFill()) {
                fillShape(ellipse);
            }
            if (canDraw()) {
                drawShape(ellipse);
            }
        }
    }

    /**
     * Only ends recording: currPath is kept for the following fill, stroke or clip-path record.
     */
    private void emfEndPath() {
        this.appendPath = false;
    }

    /**
     * Goes through render with mode 4, which sets the rectangle as the clip only when no clip
     * exists, and clears currPath.
     */
    private void emfExcludeClipRect()
            throws IOException {
        int left = this.fileStream.readInt();
        int top = this.fileStream.readInt();
        int width = this.fileStream.readInt() - left;
        int height = this.fileStream.readInt() - top;
        render(this, 4, new Rectangle(left, top, width, height));
    }

    /**
     * BasicFont parses the font description from the stream; the jump to the record end follows
     * because the record can hold more than BasicFont reads.
     */
    private void emfExtCreateFontIndirectW()
            throws IOException {
        int index = this.fileStream.readInt();
        BasicFont basicFont = new BasicFont(this.fileStream, 1);
        if (isObjectIndex(index)) {
            this.gdiObject[index] = basicFont;
        }
        emfUnkonwn();
    }

    /**
     * Reads the style, width and colour of an extended pen and discards the bitmap offsets, brush
     * style, hatch and style-entry array. It then corrects the width so the pen does not draw
     * thinner than one output pixel.
     */
    private void emfExtCreatePen()
            throws IOException {
        int index = this.fileStream.readInt();
        // Skips the bitmap-info and bits offsets and sizes.
        this.fileStream.skip(16);
        int style = this.fileStream.readInt();
        int width = this.fileStream.readInt();
        this.fileStream.skip(4);
        Color color = new Color(this.fileStream.readUByte(), this.fileStream.readUByte(), this.fileStream.readUByte());

        this.fileStream.readByte();
        this.fileStream.skip(4);
        // The style entries are read and dropped only to step past them.
        int entryCount = this.fileStream.readInt();
        for (int i = 0; i < entryCount; i++) {
            this.fileStream.readInt();
        }
        // The ratio of output size to clip size stands in for the current zoom; without a clip it
        // is 1.
        Rectangle clipBounds = this.g2d.getClipBounds();
        float scaleX = clipBounds == null ? 1.0F : (float) (this.displayWidth * 1.0D / clipBounds.getWidth());
        float scaleY = clipBounds == null ? 1.0F : (float) (this.displayHeight * 1.0D / clipBounds.getHeight());
        float penWidth = width;
        // The smaller of the two scales decides whether the pen would be thinner than one output
        // pixel.
        float scaledWidth = (scaleX > scaleY ? scaleY : scaleX) * penWidth;
        // A pen thinner than a pixel is widened so that after scaling it covers one. Example:
        // width 2 at scale 0.25 gives 0.5, so the width becomes 2 * 2 = 4, which is one output
        // pixel. Width 0 stays 0, since 0 times infinity is NaN and NaN casts to 0.
        int adjustedWidth = (int) (penWidth * (scaledWidth < 1.0F ? (float) (1.0D / scaledWidth) : 1.0F));

        if (isObjectIndex(index)) {
            this.gdiObject[index] = new BasicPen(style, adjustedWidth, color);
        }

        emfUnkonwn();
    }

    /**
     * The fill point and colour are skipped; the whole current clip is painted with the brush, and
     * without a clip fillShape does nothing.
     */
    private void emfExtFloodFill()
            throws IOException {
        emfUnkonwn();
        if (canFill()) {
            Shape clip = this.g2d.getClip();
            fillShape(clip);
        }
    }

    /**
     * The first int is the size of the region data; zero means the record has no region, only a
     * mode.
     */
    private void emfExtSelectClipRgn()
            throws IOException {
        int mode = this.fileStream.readInt();
        if (mode == 0) {
            mode = this.fileStream.readInt();
            emfUnkonwn();
            // With no region, copy mode resets the graphics clip to the clip recorded in dcEnv,
            // unless GraphicsUtil reports clipReplaceUnsupported.
            if ((mode == 5) && (!GraphicsUtil.clipReplaceUnsupported())) {
                this.g2d.setClip(this.dcEnv.clip);
            }
        } else {
            mode = this.fileStream.readInt();
            if (mode == 5) {
                emfUnkonwn();
            } else {
                // Skips the four-int region header so that the next four ints are the region's
                // bounding rectangle; only that rectangle is combined with the clip, not the
                // region's individual rectangles.
                this.fileStream.skip(16);
                int left = this.fileStream.readInt();
                int top = this.fileStream.readInt();
                int width = this.fileStream.readInt() - left;
                int height = this.fileStream.readInt() - top;

                emfUnkonwn();
                // The pointer is already at the record end, so render works only on the rectangle
                // read above.
                render(this, mode, new Rectangle2D.Double(left, top, width, height));
            }
        }
    }

    /**
     * Draws 8-bit text: the reference point, character count and offsets come from the record, and
     * the bytes are passed to TextUtil together with defaultEncodingName.
     */
    private void emfExtTextOutA()
            throws IOException {
        // Skips the bounds, the graphics mode and the two scale floats (28 bytes).
        this.fileStream.skip(28);

        int x = this.fileStream.readInt();
        int y = this.fileStream.readInt();
        int count = this.fileStream.readInt();
        if (count <= 0) {
            emfUnkonwn();
            return;
        }
        // A count larger than the record is rejected before the text array is allocated.
        checkRecordCapacity(count, 1);
        int stringOffset = this.fileStream.readInt();
        this.fileStream.readInt();
        this.fileStream.skip(16);

        int dxOffset = this.fileStream.readInt();

        // The text bytes and the spacing values sit at offsets from the record start.
        this.fileStream.seek(this.streamPos + stringOffset);
        byte[] text = new byte[count];
        int i = 0;
        while (i < count) {
            text[i] = this.fileStream.readByte();

            i++;
        }
        this.fileStream.seek(this.streamPos + dxOffset);
        int[] dx = null;
        // Spacing is read only when the bytes left between dxOffset and the record end are exactly
        // 4 or 8 per character, and one int per character is read in either case. Example: 5
        // characters with 20 or 40 bytes remaining yield a 5-entry array, and any other remainder
        // leaves dx null.
        if ((this.streamPos + this.recordLen - this.fileStream.getFilePointer() == count * 4) || (this.streamPos + this.recordLen - this.fileStream.getFilePointer() == count * 8)) {
            int dxLength = this.streamPos + this.recordLen - this.fileStream.getFilePointer() == count * 4 ? count : count * 2;
            if (dxLength > 0) {
                dx = new int[count];
                i = 0;
                while (i < count) {
                    dx[i] = this.fileStream.readInt();

                    i++;
                }
            }
        }
        // Whatever the spacing branch read, the stream moves to the next record before painting.
        emfUnkonwn();
        BasicFont basicFont = this.dcEnv.gdiFont;
        // The font is scaled by the current vertical map rate; see getFont.
        Font font = getFont(basicFont);
        TextUtil.paint(this.g2d, this.dcEnv, basicFont, font, text, this.defaultEncodingName, dx, x, y);
    }

    /**
     * Wide-character variant of emfExtTextOutA with the same field order; each character is
     * decoded from a 16-bit value.
     */
    private void emfExtTextOutW()
            throws IOException {
        this.fileStream.readInt();
        this.fileStream.readInt();
        this.fileStream.readInt();
        this.fileStream.readInt();
        this.fileStream.readInt();
        Float.intBitsToFloat(this.fileStream.readInt());
        Float.intBitsToFloat(this.fileStream.readInt());
        int x = this.fileStream.readInt();
        int y = this.fileStream.readInt();
        int count = this.fileStream.readInt();
        if (count <= 0) {
            emfUnkonwn();
            return;
        }
        // Each character takes 2 bytes, so count*2 must fit in the record.
        checkRecordCapacity(count, 2);
        int stringOffset = this.fileStream.readInt();
        this.fileStream.readInt();

        this.fileStream.readInt();
        this.fileStream.readInt();
        this.fileStream.readInt();
        this.fileStream.readInt();
        int dxOffset = this.fileStream.readInt();

        this.fileStream.seek(this.streamPos + stringOffset);
        char[] text = new char[count];
        int i = 0;
        while (i < count) {
            // Each 16-bit value becomes one UTF-16 char, so the string passed on has count chars.
            text[i] = ((char) this.fileStream.readShort());
            i++;
        }
        this.fileStream.seek(this.streamPos + dxOffset);
        int[] dx = null;
        if ((this.streamPos + this.recordLen - this.fileStream.getFilePointer() == count * 4) || (this.streamPos + this.recordLen - this.fileStream.getFilePointer() == count * 8)) {
            int dxLength = this.streamPos + this.recordLen - this.fileStream.getFilePointer() == count * 4 ? count : count * 2;
            if (dxLength > 0) {
                dx = new int[count];
                i = 0;
                while (i < count) {
                    dx[i] = this.fileStream.readInt();
                    i++;
                }
            }
        }
        emfUnkonwn();
        BasicFont basicFont = this.dcEnv.gdiFont;
        Font font = getFont(basicFont);
        TextUtil.paint(this.g2d, this.dcEnv, basicFont, font, new String(text), this.defaultEncodingName, dx, x, y);
    }

    /**
     * Skips the bounds, fills the recorded path, then drops it, so getPath() returns null and
     * later world transforms go to g2d again.
     */
    private void emfFillPath()
            throws IOException {
        this.fileStream.skip(16);
        if (canFill()) {
            fillShape(this.currPath);
        }
        this.currPath = null;
    }

    /**
     * Fills the region's bounding rectangle with the brush whose handle the record names; the
     * region data itself is skipped.
     */
    private void emfFillRgn()
            throws IOException {
        int left = this.fileStream.readInt();
        int top = this.fileStream.readInt();
        // Right and bottom are treated as inclusive, so bounds from 10 to 19 fill 10 units.
        int right = this.fileStream.readInt() + 1;
        int bottom = this.fileStream.readInt() + 1;
        int rgnDataSize = this.fileStream.readInt();
        int brushIndex = this.fileStream.readInt();
        this.fileStream.skip(rgnDataSize);
        // The named brush is swapped in only for this fill, and the selected brush is restored
        // afterwards; an out-of-range index keeps the selected brush.
        BasicBrush savedBrush = this.dcEnv.gdiBrush;
        if (isObjectIndex(brushIndex)) {
            this.dcEnv.gdiBrush = ((BasicBrush) this.gdiObject[brushIndex]);
        }
        if (canFill()) {
            fillShape(new Rectangle2D.Double(left, top, right - left, bottom - top));
        }
        this.dcEnv.gdiBrush = savedBrush;
    }

    /**
     * Paints the outline band of the region's bounding rectangle with a named brush: an outer
     * rectangle minus an inner one inset by the frame size.
     */
    private void emfFrameRgn()
            throws IOException {
        int left = this.fileStream.readInt();
        int top = this.fileStream.readInt();
        int width = this.fileStream.readInt() - left + 1;
        int height = this.fileStream.readInt() - top + 1;
        int rgnDataSize = this.fileStream.readInt();
        int brushIndex = this.fileStream.readInt();
        BasicBrush savedBrush = this.dcEnv.gdiBrush;
        if (isObjectIndex(brushIndex)) {
            this.dcEnv.gdiBrush = ((BasicBrush) this.gdiObject[brushIndex]);
        }
        // The frame size follows the brush index and precedes the region data, which is skipped.
        int frameWidth = this.fileStream.readInt();
        int frameHeight = this.fileStream.readInt();
        this.fileStream.skip(rgnDataSize);
        // Winding rule 0 is even-odd, so the inner rectangle inside the outer one becomes a hole.
        // Example: a box 100 wide with frame width 2 leaves an inner box at left+2 that is 96
        // wide, and a 2-unit band is painted on each side.
        GeneralPath framePath = new GeneralPath(0);
        framePath.append(new Rectangle2D.Double(left, top, width, height), false);
        framePath.append(new Rectangle2D.Double(left + frameWidth, top + frameHeight, width - frameWidth * 2, height - frameHeight * 2), false);
        if (canFill()) {
            fillShape(framePath);
        }
        this.dcEnv.gdiBrush = savedBrush;
    }

    private void emfGdiComment()
            throws IOException {
        emfUnkonwn();
    }

    /**
     * The rectangle is handed to setClip, which also mirrors the resulting clip into dcEnv.clip.
     */
    private void emfIntersectClipRect()
            throws IOException {
        int left = this.fileStream.readInt();
        int top = this.fileStream.readInt();
        int width = this.fileStream.readInt() - left;
        int height = this.fileStream.readInt() - top;
        clip(new Rectangle(left, top, width, height));
    }

    private void emfInvertRgn()
            throws IOException {
        int left = this.fileStream.readInt();
        int top = this.fileStream.readInt();
        int right = this.fileStream.readInt();
        int bottom = this.fileStream.readInt();
        int rgnDataSize = this.fileStream.readInt();
        this.fileStream.skip(rgnDataSize);
        while (top < bottom) {
            int x = left;
            while (x < right) {
                int rgb = this.mfImage.getRGB(x, top);
                this.mfImage.setRGB(x, top, rgb);
                x++;
            }
            top++;
        }
    }

    /**
     * Draws from the current position to the record's point and makes that point the new current
     * position, even when nothing is drawn.
     */
    private void emfLineTo()
            throws IOException {
        this.g2d.setRenderingHint(RenderingHints.b, RenderingHints.d);

        int x = this.fileStream.readInt();
        int y = this.fileStream.readInt();
        Line2D line = new Line2D.Double(this.dcEnv.lastX, this.dcEnv.lastY, x, y);
        if (this.appendPath) {
            // append with connect true joins the line to the path's current point instead of
            // starting a new subpath.
            this.currPath.append(line, true);
        } else if (canDraw()) {
            drawShape(line);
        }
        this.g2d.setRenderingHint(RenderingHints.b, RenderingHints.c);

        this.dcEnv.lastX = x;
        this.dcEnv.lastY = y;
    }

    /**
     * Paints the destination rectangle for three raster codes, using fixed colours or the selected
     * plain brush; no mask or source bitmap is read, and other codes paint nothing.
     */
    private void emfMaskBlt()
            throws IOException {
        this.fileStream.skip(16);

        int x = this.fileStream.readInt();
        int y = this.fileStream.readInt();
        int width = this.fileStream.readInt();
        int height = this.fileStream.readInt();

        Rectangle2D.Double rect = new Rectangle2D.Double(x, y, width, height);
        // The first int after the destination rectangle is the raster code.
        switch (this.fileStream.readInt())
        {
            case 16711778:
                this.g2d.setPaint(Color.o);
                this.g2d.fill(rect);
                break;
            case 15728673:
                if ((!this.dcEnv.gdiBrush.isDibBrush()))
                {
                    this.g2d.setPaint(this.dcEnv.gdiBrush.getLbColor());
                    this.g2d.fill(rect);
                }
                break;
            case 66:
                this.g2d.setPaint(Color.g);
                this.g2d.fill(rect);
                break;
        }
        // The source and mask fields are not read, so the stream jumps to the record end.
        emfUnkonwn();
    }

    /**
     * Applies a ModifyWorldTransform record. The mode values match the MWT_ constants above: 1 is
     * identity, 2 left multiply, 3 right multiply, and any other value sets the matrix.
     */
    private void emfModifyWorldTransForm()
            throws IOException {
        float m11 = Float.intBitsToFloat(this.fileStream.readInt());
        float m12 = Float.intBitsToFloat(this.fileStream.readInt());
        float m21 = Float.intBitsToFloat(this.fileStream.readInt());
        float m22 = Float.intBitsToFloat(this.fileStream.readInt());
        float dx = Float.intBitsToFloat(this.fileStream.readInt());
        float dy = Float.intBitsToFloat(this.fileStream.readInt());
        int mode = this.fileStream.readInt();
        AffineTransform worldTransform;
        switch (mode) {
            case 1:
                // With a path open only pathTransform is reset; otherwise g2d returns to the
                // window/viewport transform.
                if (getPath() != null) {
                    setPathTransform(new AffineTransform());
                } else {
                    resetTransformation();
                }
                break;
            case 2:
                worldTransform = new AffineTransform(m11, m12, m21, m22, dx, dy);
                if (getPath() != null) {
                    // Both pathTransform and g2d take the new matrix, and the recorded path is
                    // moved by its inverse, so segments already recorded keep their place on
                    // screen.
                    getPathTransform().concatenate(worldTransform);
                    transform(worldTransform);
                    // Inverts the 2x2 part as its adjugate over the determinant; a zero
                    // determinant yields a zero matrix. Example: m11 = m22 = 2 gives det 4 and
                    // inverse entries of 0.5; the translation part is minus the inverse applied to
                    // (dx, dy).
                    double det = (double) m11 * m22 - (double) m12 * m21;
                    double inverse11 = det == 0.0D ? 0.0D : m22 / det;
                    double inverse12 = det == 0.0D ? 0.0D : -m12 / det;
                    double inverse21 = det == 0.0D ? 0.0D : -m21 / det;
                    double inverse22 = det == 0.0D ? 0.0D : m11 / det;
                    AffineTransform inverseTransform = new AffineTransform(inverse11, inverse12, inverse21, inverse22, -(inverse11 * dx + inverse21 * dy), -(inverse12 * dx + inverse22 * dy));
                    this.currPath.transform(inverseTransform);
                } else {
                    transform(worldTransform);
                }
                break;
            case 3:
                worldTransform = new AffineTransform(m11, m12, m21, m22, dx, dy);
                if (getPath() != null) {
                    // The record's matrix is concatenated with the current one, so points go
                    // through the current transform first, and the product replaces it.
                    worldTransform.concatenate(getPathTransform());
                    setPathTransform(worldTransform);
                } else {
                    worldTransform.concatenate(getTransform());
                    setTransform(worldTransform);
                }
                break;
            // Set mode: normally g2d returns to the window/viewport transform and the record's
            // matrix is applied on top.
            default:
                worldTransform = new AffineTransform(m11, m12, m21, m22, dx, dy);

                Shape clip = getClip();
                Rectangle bounds = clip == null ? new Rectangle() : clip.getBounds();
                int offsetX = (int) dx;
                // If any clip-bound value times the integer part of dx exceeds the int range, or
                // the map mode is 1, the matrix replaces g2d's transform directly, without the
                // base mapping. Example: a clip width of 300000 with dx 10000 gives 3e9 and takes
                // this branch.
                if ((multiplyOverstepIntSize(bounds.x, offsetX)) || (multiplyOverstepIntSize(bounds.y, offsetX)) || (multiplyOverstepIntSize(bounds.width, offsetX)) || (multiplyOverstepIntSize(bounds.height, offsetX)) || (this.dcEnv.mapMode == 1)) {
                    setTransform(worldTransform);
                    return;
                }
                resetTransformation();
                transform(worldTransform);
        }
    }

    /**
     * Sets the current position; inside a path it also starts a new subpath there.
     */
    private void emfMoveToEx()
            throws IOException {
        this.dcEnv.lastX = this.fileStream.readInt();
        this.dcEnv.lastY = this.fileStream.readInt();
        if (this.appendPath) {
            this.currPath.moveTo(this.dcEnv.lastX, this.dcEnv.lastY);
        }
    }

    /**
     * Shifts the clip by the record's offset. Only the clip's bounding rectangle survives, and
     * without a clip the record has no effect.
     */
    private void emfOffSetClipRgn()
            throws IOException {
        int offsetX = this.fileStream.readInt();
        int offsetY = this.fileStream.readInt();
        Rectangle clipBounds = this.g2d.getClipBounds();
        if (clipBounds == null) {
            return;
        }
        clipBounds.setLocation(offsetX + clipBounds.x, offsetY + clipBounds.y);
        setClip(clipBounds);
    }

    /**
     * Fills the region's bounding rectangle with the selected brush; here right and bottom are
     * used as exclusive edges, unlike in emfFillRgn.
     */
    private void emfPaintRgn()
            throws IOException {
        int left = this.fileStream.readInt();
        int top = this.fileStream.readInt();
        int right = this.fileStream.readInt();
        int bottom = this.fileStream.readInt();
        int rgnDataSize = this.fileStream.readInt();
        this.fileStream.skip(rgnDataSize);
        if (canFill()) {
            fillShape(new Rectangle2D.Double(left, top, right - left, bottom - top));
        }
    }

    /**
     * Draws Bézier curves from 16-bit points: the first point starts the chain, and each following
     * group of three gives two control points and an end point.
     */
    private void emfPolyBezier16()
            throws IOException {
        this.fileStream.skip(16);
        // Counting from index 3 to count-1 in steps of 3 reads one group per curve. Example: count
        // 7 gives lastIndex 6, so index 3 and index 6 read two curves.
        int lastIndex = this.fileStream.readInt() - 1;
        int startX = this.fileStream.readShort();
        int startY = this.fileStream.readShort();

        int index = 3;
        while (index <= lastIndex) {
            int ctrl1X = this.fileStream.readShort();
            int ctrl1Y = this.fileStream.readShort();

            int ctrl2X = this.fileStream.readShort();
            int ctrl2Y = this.fileStream.readShort();

            int endX = this.fileStream.readShort();
            int endY = this.fileStream.readShort();

            CubicCurve2D.Float curve = cubic(startX, startY, ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, endX, endY);
            if (this.appendPath) {
                // In a path the first curve moves to the start point, and later curves continue
                // with curveTo from the previous end.
                if (index == 3) {
                    this.currPath.moveTo(startX, startY);
                }
                this.currPath.curveTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, endX, endY);
            } else if (canDraw()) {
                drawShape(curve);
            }
            startX = endX;
            startY = endY;
            index += 3;
        }
    }

    /**
     * Draws Bézier curves starting at the current position; every three 32-bit points form one
     * curve, and the last end point becomes the current position.
     */
    private void emfPolyBezierTo()
            throws IOException {
        this.fileStream.skip(16);
        int count = this.fileStream.readInt();
        int startX = this.dcEnv.lastX;
        int startY = this.dcEnv.lastY;
        // index counts the points consumed; with count 6 the loop runs at 3 and 6 and reads two
        // curves.
        int index = 3;
        while (index <= count) {
            int ctrl1X = this.fileStream.readInt();
            int ctrl1Y = this.fileStream.readInt();

            int ctrl2X = this.fileStream.readInt();
            int ctrl2Y = this.fileStream.readInt();
            int endX = this.fileStream.readInt();
            int endY = this.fileStream.readInt();
            CubicCurve2D.Float curve = cubic(startX, startY, ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, endX, endY);
            if (this.appendPath) {
                this.currPath.append(curve, true);
            } else if (canDraw()) {
                drawShape(curve);
            }
            startX = endX;
            startY = endY;
            index += 3;
        }
        // The current position moves to the last end point even when no pen is selected.
        this.dcEnv.lastX = startX;
        this.dcEnv.lastY = startY;
    }

    /**
     * Same as emfPolyBezierTo, with 16-bit coordinates.
     */
    private void emfPolyBezierTo16()
            throws IOException {
        this.fileStream.skip(16);
        int count = this.fileStream.readInt();
        int startX = this.dcEnv.lastX;
        int startY = this.dcEnv.lastY;
        int index = 3;
        while (index <= count) {
            int ctrl1X = this.fileStream.readShort();
            int ctrl1Y = this.fileStream.readShort();
            int ctrl2X = this.fileStream.readShort();
            int ctrl2Y = this.fileStream.readShort();
            int endX = this.fileStream.readShort();
            int endY = this.fileStream.readShort();
            CubicCurve2D.Float curve = cubic(startX, startY, ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, endX, endY);
            if (this.appendPath) {
                this.currPath.append(curve, true);
            } else if (canDraw()) {
                drawShape(curve);
            }
            startX = endX;
            startY = endY;
            index += 3;
        }
        this.dcEnv.lastX = startX;
        this.dcEnv.lastY = startY;
    }

    /**
     * Draws connected lines through 16-bit points without using or changing the current position.
     */
    private void emfPolyLine16()
            throws IOException {
        this.fileStream.skip(16);
        int count = this.fileStream.readInt();
        // Each point takes 4 bytes (two shorts).
        checkRecordCapacity(count, 4);

        if (this.appendPath) {
            int startX = this.fileStream.readShort();
            int startY = this.fileStream.readShort();
            int index = 1;
            while (index < count) {
                int endX = this.fileStream.readShort();
                int endY = this.fileStream.readShort();
                // Each segment is appended unconnected and so starts its own subpath.
                this.currPath.append(new Line2D.Double(startX, startY, endX, endY), false);

                startX = endX;
                startY = endY;
                index++;
            }
        } else {
            // Outside a path the points are gathered and drawn as one polyline with the pen's
            // stroke.
            int[] xPoints = new int[count];
            int[] yPoints = new int[count];
            int index = 0;
            while (index < count) {
                xPoints[index] = this.fileStream.readShort();
                yPoints[index] = this.fileStream.readShort();
                index++;
            }
            if (canDraw()) {
                this.g2d.setStroke(this.dcEnv.gdiPen.getStroke());
                this.g2d.setPaint(this.dcEnv.gdiPen.getColor());
                this.g2d.drawPolyline(xPoints, yPoints, count);
            }
        }
    }

    /**
     * Builds all polygons into one path so the fill rule decides overlaps and holes, then fills
     * and outlines it, or appends it to the recorded path.
     */
    private void emfPolyPolyGon16()
            throws IOException {
        this.fileStream.skip(16);
        int polygonCount = this.fileStream.readInt();
        // polygonCount ints of counts must fit in the record; a negative count throws too.
        checkRecordCapacity(polygonCount, 4);
        // Skips the total point count; the per-polygon counts are used instead.
        this.fileStream.skip(4);
        int[] pointCounts = new int[polygonCount];
        for (int i = 0; i < polygonCount; i++) {
            pointCounts[i] = this.fileStream.readInt();
        }
        // The fill mode from emfSetPolyFillMode is the winding rule, so under even-odd, nested
        // polygons cut holes.
        GeneralPath polyPath = new GeneralPath(this.dcEnv.polyFillMode);
        for (int i = 0; i < polygonCount; i++) {
            int pointCount = pointCounts[i];
            // Each polygon's point count is checked against the record before its arrays are
            // allocated.
            checkRecordCapacity(pointCount, 4);
            int[] xPoints = new int[pointCount];
            int[] yPoints = new int[pointCount];
            for (int p = 0; p < pointCount; p++) {
                xPoints[p] = this.fileStream.readShort();
                yPoints[p] = this.fileStream.readShort();
            }
            Polygon polygon = new Polygon(xPoints, yPoints, pointCount);
            polyPath.append(polygon, false);
        }
        if (this.appendPath) {
            this.currPath.append(polyPath, false);
        } else {
            if (canFill()) {
                fillShape(polyPath);
            }
            if (canDraw()) {
                drawShape(polyPath);
            }
        }
    }

    /**
     * Draws several independent polylines from 16-bit points; none of them touches the current
     * position.
     */
    private void emfPolyPolyline16()
            throws IOException {
        this.fileStream.skip(16);

        int polylineCount = this.fileStream.readInt();
        checkRecordCapacity(polylineCount, 4);
        this.fileStream.skip(4);
        int[] pointCounts = new int[polylineCount];
        for (int i = 0; i < polylineCount; i++) {
            pointCounts[i] = this.fileStream.readInt();
        }
        if (this.appendPath) {
            for (int i = 0; i < polylineCount; i++) {
                int startX = this.fileStream.readShort();

                int startY = this.fileStream.readShort();

                GeneralPath polylinePath = new GeneralPath(this.dcEnv.polyFillMode);

                int pointCount = pointCounts[i];
                for (int p = 1; p < pointCount; p++) {
                    int endX = this.fileStream.readShort();
                    int endY = this.fileStream.readShort();
                    // Within one polyline the segments are connected, and each polyline is
                    // appended to the recorded path as a separate subpath.
                    polylinePath.append(new Line2D.Double(startX, startY, endX, endY), true);
                    startX = endX;
                    startY = endY;
                }
                this.currPath.append(polylinePath, false);
            }
        } else {
            for (int i = 0; i < polylineCount; i++) {
                int pointCount = pointCounts[i];
                checkRecordCapacity(pointCount, 4);
                int[] xPoints = new int[pointCount];
                int[] yPoints = new int[pointCount];
                for (int p = 0; p < pointCount; p++) {
                    xPoints[p] = this.fileStream.readShort();
                    yPoints[p] = this.fileStream.readShort();
                }
                if (canDraw()) {
                    this.g2d.setStroke(this.dcEnv.gdiPen.getStroke());
                    this.g2d.setPaint(this.dcEnv.gdiPen.getColor());
                    this.g2d.drawPolyline(xPoints, yPoints, pointCount);
                }
            }
        }
    }

    /**
     * Draws one closed polygon from 16-bit points, filled and then outlined, or appended to the
     * recorded path.
     */
    private void emfPolygon16()
            throws IOException {
        this.fileStream.skip(16);
        int count = this.fileStream.readInt();
        checkRecordCapacity(count, 4);
        int[] xPoints = new int[count];
        int[] yPoints = new int[count];
        for (int i = 0; i < count; i++) {
            xPoints[i] = this.fileStream.readShort();
            yPoints[i] = this.fileStream.readShort();
        }
        Polygon polygon = new Polygon(xPoints, yPoints, count);
        if (this.appendPath) {
            this.currPath.append(polygon, false);
        } else {
            if (canFill()) {
                fillShape(polygon);
            }
            if (canDraw()) {
                drawShape(polygon);
            }
        }
    }

    /**
     * Draws lines from the current position through count 32-bit points and moves the current
     * position to the last one.
     */
    private void emfPolylineTo()
            throws IOException {
        this.fileStream.skip(16);
        int count = this.fileStream.readInt();
        // Each point takes 8 bytes (two ints).
        checkRecordCapacity(count, 8);
        if (this.appendPath) {
            int lastX = this.dcEnv.lastX;
            int lastY = this.dcEnv.lastY;
            for (int i = 0; i < count; i++) {
                int x = this.fileStream.readInt();
                int y = this.fileStream.readInt();

                this.currPath.append(new Line2D.Double(lastX, lastY, x, y), true);
                lastX = x;
                lastY = y;
            }
            this.dcEnv.lastX = lastX;
            this.dcEnv.lastY = lastY;
        } else {
            // The array starts with the current position, so count points give count+1 vertices.
            // Example: count 2 gives [current, p1, p2], and the current position becomes p2, which
            // is entry count.
            int pointCount = count + 1;
            int[] xPoints = new int[pointCount];
            int[] yPoints = new int[pointCount];
            xPoints[0] = this.dcEnv.lastX;
            yPoints[0] = this.dcEnv.lastY;
            int i = 1;
            while (i < pointCount) {
                xPoints[i] = this.fileStream.readInt();
                yPoints[i] = this.fileStream.readInt();
                i++;
            }
            if (canDraw()) {
                this.g2d.setStroke(this.dcEnv.gdiPen.getStroke());
                this.g2d.setPaint(this.dcEnv.gdiPen.getColor());
                this.g2d.drawPolyline(xPoints, yPoints,pointCount);
            }
            this.dcEnv.lastX = xPoints[count];
            this.dcEnv.lastY = yPoints[count];
        }
    }

    /**
     * Same as emfPolylineTo, with 16-bit coordinates.
     */
    private void emfPolylineTo16()
            throws IOException {
        this.fileStream.skip(16);
        int count = this.fileStream.readInt();
        checkRecordCapacity(count, 4);
        if (this.appendPath) {
            int lastX = this.dcEnv.lastX;
            int lastY = this.dcEnv.lastY;
            for (int i = 0; i < count; i++) {
                int x = this.fileStream.readShort();
                int y = this.fileStream.readShort();

                this.currPath.append(new Line2D.Double(lastX, lastY, x, y), true);
                lastX = x;
                lastY = y;
            }
            this.dcEnv.lastX = lastX;
            this.dcEnv.lastY = lastY;
        } else {
            int pointCount = count + 1;
            int[] xPoints = new int[pointCount];
            int[] yPoints = new int[pointCount];
            xPoints[0] = this.dcEnv.lastX;
            yPoints[0] = this.dcEnv.lastY;
            int i = 1;
            while (i < pointCount) {
                xPoints[i] = this.fileStream.readShort();
                yPoints[i] = this.fileStream.readShort();
                i++;
            }
            if (canDraw()) {
                this.g2d.setStroke(this.dcEnv.gdiPen.getStroke());
                this.g2d.setPaint(this.dcEnv.gdiPen.getColor());
                this.g2d.drawPolyline(xPoints, yPoints, pointCount);
            }
            this.dcEnv.lastX = xPoints[count];
            this.dcEnv.lastY = yPoints[count];
        }
    }

    /**
     * Rectangle from the record's edges, filled first and then outlined, or appended to the
     * recorded path.
     */
    private void emfRectangle()
            throws IOException {
        int left = this.fileStream.readInt();
        int top = this.fileStream.readInt();
        int width = this.fileStream.readInt() - left;
        int height = this.fileStream.readInt() - top;

        Rectangle2D.Double rect = new Rectangle2D.Double(left, top, width, height);

        if (this.appendPath) {
            this.currPath.append(rect, false);
        } else {
            if (canFill()) {
                fillShape(rect);
            }
            if (canDraw()) {
                drawShape(rect);
            }
        }
    }

    /**
     * Restores a saved DC state. A positive value counts from the bottom of the save stack and a
     * negative one back from the top; zero, or a value beyond the stack, is ignored.
     */
    private void emfRestoreDC()
            throws IOException {
        int savedDC = this.fileStream.readInt();
        int size = this.dcVector.size();
        if ((size != 0) && (savedDC != 0) && (Math.abs(savedDC) <= this.dcVector.size())) {
            int index;
            // Example with 3 saved states: -1 gives index 2, the most recent, and 2 gives index 1.
            if (savedDC < 0) {
                index = size + savedDC;
            } else {
                index = savedDC - 1;
            }
            this.dcEnv = this.dcVector.elementAt(index);
            // Truncating to index drops the restored entry and everything saved after it.
            this.dcVector.setSize(index);
            // Paint, stroke and transform come from the snapshot that emfSaveDC took from g2d.
            this.g2d.setPaint(this.dcEnv.paint);
            this.g2d.setStroke(this.dcEnv.stroke);
            this.g2d.setTransform(this.dcEnv.transform_g2);


                // The clip is restored through GraphicsUtil; with clipReplaceUnsupported, absolute
                // and relative restores take different calls.
                if (GraphicsUtil.clipReplaceUnsupported())
                {
                  if (savedDC > 0) {
                    GraphicsUtil.c(this.g2d, this.dcEnv.clip, savedDC);
                  } else {
                    GraphicsUtil.restore(this.g2d, this.dcEnv.clip);
                  }
                }
                else
              {
                GraphicsUtil.e(this.g2d, this.dcEnv.clip);
              }


            // The path and its transform return to their saved state, so a path that was open at
            // save time becomes current again.
            this.pathTransform = this.dcEnv.pathTransform;

            this.currPath = this.dcEnv.path;

        }
    }

    /**
     * Rounded rectangle whose corner ellipse size comes from the record, filled first and then
     * outlined, or appended to the recorded path.
     */
    private void emfRoundRect()
            throws IOException {
        int left = this.fileStream.readInt();
        int top = this.fileStream.readInt();
        int width = this.fileStream.readInt() - left;
        int height = this.fileStream.readInt() - top;
        int arcWidth = this.fileStream.readInt();
        int arcHeight = this.fileStream.readInt();

        RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(left, top, width, height, arcWidth, arcHeight);

        if (this.appendPath) {
            this.currPath.append(roundRect, false);
        } else {
            if (canFill()) {
                fillShape(roundRect);
            }
            if (canDraw()) {
                drawShape(roundRect);
            }
        }
    }

    /**
     * Copies g2d's paint, stroke and transform, the path state and the window/viewport settings
     * into dcEnv, then pushes a clone so that the live dcEnv can keep changing.
     */
    private void emfSaveDC() {
        this.dcEnv.paint = this.g2d.getPaint();
        this.dcEnv.stroke = this.g2d.getStroke();
        this.dcEnv.transform_g2 = this.g2d.getTransform();
        this.dcEnv.pathTransform = this.pathTransform;
        this.dcEnv.path = this.currPath;

        this.dcEnv.windowOrigin = this.windowOrigin;
        this.dcEnv.viewportOrigin = this.viewportOrigin;
        this.dcEnv.windowSize = this.windowSize;
        this.dcEnv.viewportSize = this.viewportSize;

        Shape clip = this.g2d.getClip();


         if (GraphicsUtil.clipReplaceUnsupported()) {
         GraphicsUtil.d(this.g2d);
         }


        // The clip is copied into a new Area, so later clip changes on g2d do not reach the saved
        // copy.
        if (clip == null)
            this.dcEnv.clip = null;
        else {
            this.dcEnv.clip = new Area(this.g2d.getClip());
        }
        // The clone is what the stack holds; emfRestoreDC makes it the live dcEnv again.
        this.dcVector.addElement(this.dcEnv.clone());
    }

    /**
     * Scales the map rates by the record's ratios, only in map modes 7 and 8; other modes ignore
     * the record.
     */
    private void emfScaleViewPortExtEx()
            throws IOException {
        int xNum = this.fileStream.readInt();
        int xDenom = this.fileStream.readInt();
        int yNum = this.fileStream.readInt();
        int yDenom = this.fileStream.readInt();
        int mapMode = this.dcEnv.mapMode;
        // Example: rates of 1 and 1 with an x ratio of 2/1 and a y ratio of 1/1 give an x rate of
        // 2 and a y rate of 1.
        if ((mapMode == 7) || (mapMode == 8)) {
            this.dcEnv.mapXRate = (this.dcEnv.mapXRate * xNum / xDenom);
            this.dcEnv.mapYRate = (this.dcEnv.mapYRate * yNum / yDenom);
            // Mode 7 keeps both rates equal to the smaller one, so the example ends with both at
            // 1.
            if (mapMode == 7) {
                if (this.dcEnv.mapXRate > this.dcEnv.mapYRate) {
                    this.dcEnv.mapXRate = this.dcEnv.mapYRate;
                } else {
                    this.dcEnv.mapYRate = this.dcEnv.mapXRate;
                }
            }
        }
    }

    /**
     * Window scaling works inversely on the map rates: each is multiplied by its denominator and
     * divided by its numerator. Example: an x ratio of 2/1 halves the x rate.
     */
    private void emfScaleWindowExtEx()
            throws IOException {
        int xNum = this.fileStream.readInt();
        int xDenom = this.fileStream.readInt();
        int yNum = this.fileStream.readInt();
        int yDenom = this.fileStream.readInt();
        int mapMode = this.dcEnv.mapMode;
        if ((mapMode == 7) || (mapMode == 8)) {
            this.dcEnv.mapXRate = (this.dcEnv.mapXRate * xDenom / xNum);
            this.dcEnv.mapYRate = (this.dcEnv.mapYRate * yDenom / yNum);
            if (mapMode == 7) {
                if (this.dcEnv.mapXRate > this.dcEnv.mapYRate) {
                    this.dcEnv.mapXRate = this.dcEnv.mapYRate;
                } else {
                    this.dcEnv.mapYRate = this.dcEnv.mapXRate;
                }
            }
        }
    }

    /**
     * The recorded path becomes the clip under the record's mode through render, which also
     * discards the path; with no path, render only clears it.
     */
    private void emfSelectClipPath()
            throws IOException {
        int mode = this.fileStream.readInt();
        GeneralPath path = getPath();
        render(this, mode, path);
    }

    /**
     * Selects a pen, brush or font into dcEnv. Positive indexes address the handle table, while
     * zero and negative values go to the stock-object switch, where an unmatched value changes
     * nothing.
     */
    private void emfSelectObject()
            throws IOException {
        int index = this.fileStream.readInt();

        // An empty or out-of-range slot leaves the selection unchanged.
        if (index > 0) {
            if ((index >= this.gdiObject.length) || (this.gdiObject[index] == null)) {
                return;
            }
            GdiObject gdiObject = this.gdiObject[index];
            switch (gdiObject.getGdiType()) {
                case 0: // brush
                    this.dcEnv.gdiBrush = ((BasicBrush) gdiObject);
                    break;
                case 1: // font
                    this.dcEnv.gdiFont = ((BasicFont) gdiObject);
                    break;
                case 3: // pen
                    this.dcEnv.gdiPen = ((BasicPen) gdiObject);
                    break;
            }
        } else {
            // stock objects
            switch (index) {
                // Stock pens pass their colour through changeColor and stock brushes do not; both
                // are built on first use and then shared.
                case 0x80000005: // NULL_BRUSH
                    this.dcEnv.gdiBrush = null;
                    break;
                case 0x80000007: // BLACK_PEN
                    if (this.blackPen == null) {
                        this.blackPen = new BasicPen(0, 1.0F, this.dcEnv.changeColor(Color.o));
                    }
                    this.dcEnv.gdiPen = this.blackPen;
                    break;
                case 0x80000008: // NULL_PEN
                    this.dcEnv.gdiPen = null;
                    break;
                case 0x80000006: // WHITE_PEN
                    if (this.whitePen == null) {
                        this.whitePen = new BasicPen(0, 1.0F, this.dcEnv.changeColor(Color.g));
                    }
                    this.dcEnv.gdiPen = this.whitePen;
                    break;
                case 0x80000004: // BLACK_BRUSH
                    if (this.blackBrush == null) {
                        this.blackBrush = new BasicBrush(0, Color.o, -1);
                    }
                    this.dcEnv.gdiBrush = this.blackBrush;
                    break;
                case 0x80000003: // DKGRAY_BRUSH
                    if (this.darkGrayBrush == null) {
                        this.darkGrayBrush = new BasicBrush(0, Color.m, -1);
                    }
                    this.dcEnv.gdiBrush = this.darkGrayBrush;
                    break;
                case 0x80000002: // GRAY_BRUSH
                    if (this.grayBrush == null) {
                        this.grayBrush = new BasicBrush(0, Color.k, -1);
                    }
                    this.dcEnv.gdiBrush = this.grayBrush;
                    break;
                case 0x80000000: // WHITE_BRUSH
                    if (this.whiteBrush == null) {
                        this.whiteBrush = new BasicBrush(0, Color.g, -1);
                    }
                    this.dcEnv.gdiBrush = this.whiteBrush;
                    break;
               case 0x80000001: // LTGRAY_BRUSH
                   if (this.lightGrayBrush == null) {
                   this.lightGrayBrush = new BasicBrush(0, Color.i, -1);
                   }
                   this.dcEnv.gdiBrush = this.lightGrayBrush;
                   break;
            }
        }
    }

    /**
     * Any value other than 2 becomes 1; emfArc uses it to choose the sign of the sweep.
     */
    private void emfSetArcDircetion()
            throws IOException {
        int direction = this.fileStream.readInt();
        this.dcEnv.arcDirection = (direction == 2 ? 2 : 1);
    }

    /**
     * Background colour for hatched fills and monochrome brushes, read as red, green and blue
     * bytes and one unused byte.
     */
    private void emfSetBkColor()
            throws IOException {
        this.dcEnv.bkColor = new Color(this.fileStream.readUByte(), this.fileStream.readUByte(), this.fileStream.readUByte());

        this.fileStream.readByte();
    }

    /**
     * Value 1 is kept and everything else becomes 2; fillShape skips the hatch background only for
     * 1.
     */
    private void emfSetBkMode()
            throws IOException {
        this.dcEnv.bkMode = (this.fileStream.readInt() == 1 ? 1 : 2);
    }

    /**
     * The brush origin is not applied: hatch lines start from the shape's bounds and texture
     * paints from the user-space origin.
     */
    private void emfSetBrushOrgEx()
            throws IOException {
        int x = this.fileStream.readInt();
        int y = this.fileStream.readInt();
        emfUnkonwn();
    }

    /**
     * Draws a bitmap at its own pixel size at the destination point; the bitmap info is read right
     * after the fixed fields, with no seek to its offset.
     */
    private void emfSetDIBitsToDevice()
            throws IOException {
        // Skips the bounds. After the point, 20 bytes of source rectangle and bitmap-info offset
        // are skipped, and after the sizes, 12 bytes of usage and scan-line fields.
        this.fileStream.skip(16);
        int x = this.fileStream.readInt();
        int y = this.fileStream.readInt();
        this.fileStream.skip(20);
        int bmiSize = this.fileStream.readInt();
        this.fileStream.skip(4);
        int bitsSize = this.fileStream.readInt();
        this.fileStream.skip(12);

        BitMap bitMap = new BitMap(this.fileStream, bmiSize, bitsSize);


        bitMap.readEmfBitMapInfo();
        Image image = createImage(bitMap.getBmpWidth(), bitMap.getBmpHeight(), bitMap.readBitMapBits());

        this.g2d.drawImage(image, x, y, bitMap.getBmpWidth(), bitMap.getBmpHeight(), null);
    }

    /**
     * Stores the map mode. Mode 8 clears the isotropic flag, mode 7 sets it and reshapes the
     * viewport, and the fixed modes store a uniform scale in mapModeTransform without touching
     * g2d.
     */
    private void emfSetMapMode()
            throws IOException {
        this.dcEnv.mapMode = this.fileStream.readInt();
        int mapMode = this.dcEnv.mapMode;
        if (mapMode == 8) {
            setMapModeIsotropic(false);
        } else {
            double scale;
            if (mapMode == 5) {
                scale = 0.0254D;
                setMapModeTransform(AffineTransform.getScaleInstance(scale, scale));
            } else if (mapMode == 3) {
                scale = 0.01D;
                setMapModeTransform(AffineTransform.getScaleInstance(scale, scale));
            } else if (mapMode == 7) {
                setMapModeIsotropic(true);
                fixViewportSize();
            } else if (mapMode == 4) {
                scale = 0.2540D;
                setMapModeTransform(AffineTransform.getScaleInstance(scale, scale));
            } else if (mapMode == 2) {
                scale = 0.10D;
                setMapModeTransform(AffineTransform.getScaleInstance(scale, scale));
            } else if (mapMode == 1) {
                // Mode 1 stores a y flip instead of a scale; other unlisted modes keep the
                // previous transform.
                setMapModeTransform(AffineTransform.getScaleInstance(1.0D, -1.0D));
            } else if (mapMode == 6) {
                scale = TWIP_SCALE;
                setMapModeTransform(AffineTransform.getScaleInstance(scale, scale));
            }
        }
    }

    /**
     * Plots one pixel as a zero-length line in the record's colour, then puts the previous colour
     * back.
     */
    private void emfSetPixelV()
            throws IOException {
        int x = this.fileStream.readInt();
        int y = this.fileStream.readInt();
        Color color = new Color(this.fileStream.readUByte(), this.fileStream.readUByte(), this.fileStream.readUByte());

        this.fileStream.readByte();
        Color oldColor = this.g2d.getColor();
        this.g2d.setPaint(color);
        this.g2d.drawLine(x, y, x, y);
        this.g2d.setPaint(oldColor);
    }

    /**
     * The record value 2 maps to GeneralPath's non-zero rule (1), and any other value to even-odd
     * (0).
     */
    private void emfSetPolyFillMode()
            throws IOException {
        this.dcEnv.polyFillMode = (this.fileStream.readInt() == 2 ? 1 : 0);
    }

    /**
     * drawShape reads this value and draws nothing while it is 11.
     */
    private void emfSetROP2()
            throws IOException {
        this.dcEnv.rop2Mode = this.fileStream.readInt();
    }

    /**
     * Stored in dcEnv, which TextUtil.paint receives when placing text.
     */
    private void emfSetTextAlign()
            throws IOException {
        this.dcEnv.textAlign = this.fileStream.readInt();
    }

    /**
     * The text colour goes through changeColor, like the stock pens.
     */
    private void emfSetTextColor()
            throws IOException {
        this.dcEnv.textColor = new Color(this.fileStream.readUByte(), this.fileStream.readUByte(), this.fileStream.readUByte());

        this.dcEnv.textColor = this.dcEnv.changeColor(this.dcEnv.textColor);
        this.fileStream.readByte();
    }

    /**
     * The window and viewport setters store the value both here and in dcEnv and then rebuild the
     * transform; sizes always rebuild it, origins only once both sizes are known.
     */
    private void emfSetViewportExtEx()
            throws IOException {
        int width = this.fileStream.readInt();
        int height = this.fileStream.readInt();
        setViewportSize(new Dimension(width, height));
    }

    private void emfSetViewportOrgEx()
            throws IOException {
        int x = this.fileStream.readInt();
        int y = this.fileStream.readInt();

        setViewportOrigin(new Point(x, y));
    }

    private void emfSetWindowExtEx()
            throws IOException {
        int width = this.fileStream.readInt();
        int height = this.fileStream.readInt();
        setWindowSize(new Dimension(width, height));
    }

    private void emfSetWindowOrgEx()
            throws IOException {
        int x = this.fileStream.readInt();
        int y = this.fileStream.readInt();
        setWindowOrigin(new Point(x, y));
    }

    /**
     * Replaces the world transform. With a path open only pathTransform changes; otherwise g2d
     * goes back to the window/viewport transform and the matrix is applied on top.
     */
    private void emfSetWorldTransform()
            throws IOException {
        float m11 = Float.intBitsToFloat(this.fileStream.readInt());
        float m12 = Float.intBitsToFloat(this.fileStream.readInt());
        float m21 = Float.intBitsToFloat(this.fileStream.readInt());
        float m22 = Float.intBitsToFloat(this.fileStream.readInt());
        float dx = Float.intBitsToFloat(this.fileStream.readInt());
        float dy = Float.intBitsToFloat(this.fileStream.readInt());
        AffineTransform worldTransform = new AffineTransform(m11, m12, m21, m22, dx, dy);


        if (getPath() != null) {
            setPathTransform(worldTransform);
        } else {
            resetTransformation();
            transform(worldTransform);
        }
    }

    /**
     * Same layout as emfBitBlt plus the source width and height, so the fixed part ends at byte
     * 108, and only a larger bitmap-info offset needs a seek.
     */
    private void emfStretchBlt()
            throws IOException {
        this.fileStream.skip(16);
        int x = this.fileStream.readInt();
        int y = this.fileStream.readInt();
        int width = this.fileStream.readInt();
        int height = this.fileStream.readInt();
        int rop = this.fileStream.readInt();
        this.fileStream.skip(40);

        int bmiOffset = this.fileStream.readInt();
        int bmiSize = this.fileStream.readInt();
        this.fileStream.skip(4);
        int bitsSize = this.fileStream.readInt();
        // Skips the source width and height.
        this.fileStream.skip(8);
        if (bmiOffset > 108) {
            this.fileStream.seek(this.streamPos + bmiOffset);
        }
        Rectangle rect = new Rectangle(x, y, width, height);


        Rectangle clipBounds = this.g2d.getClipBounds();
        if (clipBounds != null) {
            rect.K0(clipBounds);
        }
        drawROPImage(rect.x, rect.y, rect.width, rect.height, rop, bmiSize, bitsSize);

    }

    /**
     * Draws a stretched DIB: the destination point and size, the raster code and the bitmap sizes
     * are read, and the bitmap info is taken from the current position, right after the 80-byte
     * fixed part.
     */
    private void emfStretchDIBits()
            throws IOException {
        this.fileStream.skip(16);
        int x = this.fileStream.readInt();
        int y = this.fileStream.readInt();
        this.fileStream.skip(16);

        int bmiOffset = this.fileStream.readInt();

        int bmiSize = this.fileStream.readInt();

        int bitsOffset = this.fileStream.readInt();
        int bitsSize = this.fileStream.readInt();
        this.fileStream.readInt();
        int rop = this.fileStream.readInt();
        int destWidth = this.fileStream.readInt();
        int destHeight = this.fileStream.readInt();

        int headerOffset = bmiOffset - 8;
        byte[] fileHeader = null;

        int fileSize = bitsOffset + bitsSize + 6;

        if (fileSize % 4 != 0) {
            fileSize = (1 + fileSize / 4) * 4;
        }
        // BMP file header ("BM", file size, data offset)
        fileHeader = new byte[fileSize];
        fileHeader[0] = 66;
        fileHeader[1] = 77;
        fileHeader[2] = ((byte) (fileSize & 0xFF));
        fileHeader[3] = ((byte) ((0xFF00 & fileSize) >> 8));
        fileHeader[4] = ((byte) ((0xFF0000 & fileSize) >> 16));
        fileHeader[5] = ((byte) ((fileSize & 0xFF000000) >> 24));

        bitsOffset += 6;
        int dataOffset = bitsOffset - headerOffset;
        fileHeader[10] = ((byte) (dataOffset & 0xFF));
        fileHeader[11] = ((byte) (dataOffset >> 8 & 0xFF));
        fileHeader[12] = ((byte) (dataOffset >> 16 & 0xFF));
        fileHeader[13] = ((byte) (dataOffset >> 24));

        int filePointer = this.fileStream.getFilePointer();

        // Any failure while reading or drawing the bitmap is printed and swallowed, and finally
        // moves to the record end so the next record is still read in step.
        try {

            this.fileStream.seek(filePointer);
            BitMap bitMap = new BitMap(this.fileStream, bmiSize, bitsSize);
            bitMap.readEmfBitMapInfo();
            MfImageUtil.drawImage(this.g2d, bitMap, rop, this.dcEnv, x
                    , y, destWidth, destHeight);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            emfUnkonwn();
        }
    }

    /**
     * The pointer goes to byte 24, just past the header and bounds, which ends this record; the
     * path is filled, outlined and kept.
     */
    private void emfStrokeAndFillPath()
            throws IOException {
        this.fileStream.seek(this.streamPos + 24);
        if (canFill()) {
            fillShape(this.currPath);
        }
        if (canDraw()) {
            drawShape(this.currPath);
        }
    }

    /**
     * Outlines the recorded path and keeps it; without a pen nothing is drawn.
     */
    private void emfStrokePath()
            throws IOException {
        this.fileStream.seek(this.streamPos + 24);
        if (canDraw()) {
            drawShape(this.currPath);
        }
    }

    /**
     * Jumps to the end of the current record. The minimum of 8 keeps a record whose size is 0 to 7
     * from leaving the pointer in place. Example: a recordLen of 0 seeks to streamPos + 8.
     */
    private final void emfUnkonwn()
            throws IOException {
        this.fileStream.seek(this.streamPos + Math.max(this.recordLen, 8));
    }

    private void emfWidenPath()
            throws IOException {
        emfUnkonwn();
    }

    /**
     * Fills a shape with the selected brush. Callers check canFill, since a null brush is
     * dereferenced, and a null shape does nothing.
     */
    private final void fillShape(Shape shape) {
        if (shape == null) {
            return;
        }
        BasicBrush brush = this.dcEnv.gdiBrush;

        // A DIB brush becomes a texture whose tile is divided by the current scale, so one bitmap
        // pixel covers one output pixel. Example: an 8-pixel-wide tile at scaleX 0.5 spans 16 user
        // units, which is 8 output pixels.
        if (brush.isDibBrush()) {
            BufferedImage image = brush.getBitMap();
            AffineTransform transform = this.g2d.getTransform();
            double tileWidth = image.getWidth() / transform.getScaleX();
            double tileHeight = image.getHeight() / transform.getScaleY();

            TexturePaint texturePaint = new TexturePaint(image, new Rectangle2D.Double(0.0D, 0.0D, tileWidth, tileHeight));
            this.g2d.setPaint(texturePaint);
        } else {

            // Style 0 fills with the brush colour, and style 2 draws hatch lines and returns;
            // every other style returns without painting.
            int style = brush.getLbStyle();
            switch (style) {
                case 0: // solid
                    this.g2d.setPaint(brush.getLbColor());
                    break;
                case 2: // hatched
                    Rectangle bounds = shape.getBounds();
                    int left = bounds.x;
                    int top = bounds.y;
                    int right = bounds.width + left;
                    int bottom = bounds.height + top;
                    // Unless the background mode is 1, the shape is first filled with the
                    // background colour beneath the hatch.
                    if (this.dcEnv.bkMode != 1) {
                        this.g2d.setPaint(this.dcEnv.bkColor);
                        this.g2d.fill(shape);
                    }
                    // The object returned here is handed back to GraphicsUtil.restore once the
                    // hatch lines are drawn.
                    Object savedClip = GraphicsUtil.d(this.g2d);

                    BasicStroke stroke = new BasicStroke(1.0F);
                    this.g2d.setStroke(stroke);
                    this.g2d.setPaint(brush.getLbColor());


                    GraphicsUtil.e(this.g2d, shape);
                    int span;
                    // Lines are spaced 8 units apart over the bounds. Diagonal families start or
                    // end span units outside the bounds so each line crosses the full height.
                    // Example: for bounds 20 high, forward diagonals start at left-20.
                    switch (brush.getLbHatch())
                    {
                        case 0: // horizontal
                            for (int lineY = top; lineY <= bottom; lineY += 8) {
                                this.g2d.drawLine(left, lineY, right, lineY);
                            }
                            break;
                        case 1: // vertical
                            for (int lineX = left; lineX <= right; lineX += 8) {
                                this.g2d.drawLine(lineX, top, lineX, bottom);
                            }
                            break;
                        case 2: // forward diagonal
                            span = bottom - top;
                            for (int lineX = left - span; lineX <= right; lineX += 8) {
                                this.g2d.drawLine(lineX, top, lineX + span, bottom);
                            }
                            break;
                        case 3: // backward diagonal
                            span = bottom - top;
                            for (int lineX = left; lineX <= right + span; lineX += 8) {
                                this.g2d.drawLine(lineX, top, lineX - span, bottom);
                            }
                            break;
                        case 4: // cross
                            for (int lineY = top; lineY <= bottom; lineY += 8) {
                                this.g2d.drawLine(left, lineY, right, lineY);
                            }
                            for (int lineX = left; lineX <= right; lineX += 8) {
                                this.g2d.drawLine(lineX, top, lineX, bottom);
                            }
                            break;
                        case 5: // diagonal cross
                            span = bottom - top;
                            for (int lineX = left - span; lineX <= right; lineX += 8) {
                                this.g2d.drawLine(lineX, top, lineX + span, bottom);
                            }
                            for (int lineX = left; lineX <= right + span; lineX += 8) {
                                this.g2d.drawLine(lineX, top, lineX - span, bottom);
                            }
                            break;
                    }
                    GraphicsUtil.restore(this.g2d, savedClip);


                    return;
                default:
                    return;
            }
        }
        this.g2d.fill(shape);
    }

    /**
     * When isotropic and both sizes are known, the viewport is resized so its proportions follow
     * the window's.
     */
    private void fixViewportSize() {
        if ((this.mapModeIsotropic) && (this.windowSize != null) && (this.viewportSize != null)) {
            this.viewportSize.setSize(this.viewportSize.b(), this.viewportSize.b() * (this.windowSize.a() / this.windowSize.b()));
        }
    }

    /**
     * Returns the direction of (dx, dy) in degrees, from 0 up to but not including 360,
     * counterclockwise with y upward. Example: (-1, 1) gives atan(-1) = -45 plus 180 = 135, and
     * (1, -1) gives -45 plus 360 = 315.
     */
    private final double getAngle(double dx, double dy) {
        double angle = 0.0D;
        if (dx == 0.0D) {
            if (dy > 0.0D) {
                angle = 90.0D;
            } else if (dy < 0.0D) {
                angle = 270.0D;
            } else {
                angle = 0.0D;
            }
        } else {
            // atan covers only -90 to 90 degrees, so the quadrant is set by the signs: the left
            // half adds 180 and the lower right adds 360.
            angle = Math.atan(dy / dx) * 180.0D / 3.141592653589793D;
            if (dx < 0.0D) {
                angle += 180.0D;
            } else if (dy < 0.0D) {
                angle += 360.0D;
            }
        }
        return angle;
    }

    private Shape getClip() {
        return this.g2d.getClip();
    }

    /**
     * Builds the AWT font from the selected BasicFont at the current vertical map rate; a negative
     * rate is replaced by 1. Example: lfHeight 12 at rate 2 gives a 24-unit font.
     */
    private Font getFont(BasicFont basicFont) {
        double mapYRate = this.dcEnv.mapYRate;
        mapYRate = mapYRate < 0.0D ? 1.0D : mapYRate;
        return TextUtil.getViewFont(basicFont, basicFont.getFont(mapYRate)).deriveFont((float) (basicFont.getLfHeight() * mapYRate));
    }

    private Shape getInitialClip() {
        return this.initialClip;
    }

    /**
     * Default DC state: map mode 0, even-odd fill, a solid brush and a 1-unit pen built from fixed
     * colours, a default font, an empty save stack, and an empty handle table sized from the
     * header's object count.
     */
    private void initDCEnv() {
        this.dcEnv = new DCEnvironment();
        this.dcEnv.setChangeColor(this.changeColor);
        this.dcEnv.header = this.mfHeader;
        this.dcEnv.mapMode = 0;
        this.dcEnv.bkColor = Color.g;
        this.dcEnv.textColor = this.dcEnv.changeColor(Color.o);
        this.dcEnv.polyFillMode = 0;

        this.dcEnv.gdiBrush = new BasicBrush(0, Color.g, 0);
        this.dcEnv.gdiPen = new BasicPen(0, 1.0F, this.dcEnv.changeColor(Color.o));
        this.dcEnv.gdiFont = new BasicFont();
        this.dcVector = new Vector<DCEnvironment>(1, 1);
        this.gdiObject = new GdiObject[this.mfHeader.getObjNum()];
    }

    /**
     * Installs the window/viewport transform before the first record, so the frame's corner offset
     * applies even when no window or viewport record appears.
     */
    private void init_() {
        resetTransformation();
    }

    /**
     * Tells whether |value| * |factor| leaves the int range, computing the product in long.
     * Example: 70000 and 40000 give 2.8e9, which is above 2147483647, so the result is true.
     */
    private boolean multiplyOverstepIntSize(int value, int factor) {

        if (Math.abs((long) Math.abs(value) * Math.abs(factor)) > 2147483647L) {

            return true;
        }
        return false;
    }

    /**
     * Reads path points as float pairs with one type byte each. Types 0 and 1 become moveTo and
     * lineTo, other types are ignored, and the result is outlined with the current pen.
     */
    private void plusDrawPath(GeneralPath path)
            throws Exception {
        this.fileStream.readInt();
        int pointCount = this.fileStream.readInt();
        short flags = this.fileStream.readShort();
        this.fileStream.readShort();
        int compressed = flags & 0x4000;
        int relative = flags & 0x1000;
        int rle = flags & 0x800;
        if ((compressed != 0) || (relative != 0) || (rle != 0)) {
            System.out.println(compressed + "," + relative + "," + rle);
            System.out.println("EmfDrawer.readEmfPlus(), 没有处理");
        }
        int coordCount = pointCount * 2;
        float[] points = new float[coordCount];
        for (int i = 0; i < coordCount; i += 2) {
            points[i] = Float.intBitsToFloat(this.fileStream.readInt());
            points[i + 1] = Float.intBitsToFloat(this.fileStream.readInt());
        }
        byte[] pointTypes = new byte[pointCount];
        for (int i = 0; i < pointCount; i++) {
            pointTypes[i] = this.fileStream.readByte();
        }
        for (int i = 0; i < pointCount; i++) {
            float x = points[i * 2];
            float y = points[i * 2 + 1];
            int pointType = pointTypes[i] & 0xF;
            if (pointType == 0) {
                path.moveTo(x, y);
            } else if (pointType == 1) {
                path.lineTo(x, y);
            }
        }
        drawShape(path);
    }

    /**
     * Renders an embedded metafile with a nested EmfDrawer that shares this drawer's graphics and
     * image, scaled from the embedded frame to the destination width and height.
     */
    private void plusDrawImage(int flags, int[] imageInfo)
            throws Exception {
        if ((imageInfo == null) || (imageInfo[0] != 0)) {
            System.out.println("imageinfo = " + imageInfo);
            return;
        }
        int compressed = flags & 0x8000;
        int relative = flags & 0x1000;
        this.fileStream.readInt();

        this.fileStream.readInt();

        this.fileStream.readInt();

        if (compressed == 0) {
            Float.intBitsToFloat(this.fileStream.readInt());
            Float.intBitsToFloat(this.fileStream.readInt());
            Float.intBitsToFloat(this.fileStream.readInt());
            Float.intBitsToFloat(this.fileStream.readInt());
        } else {
            Float.intBitsToFloat(this.fileStream.readShort());
            Float.intBitsToFloat(this.fileStream.readShort());
            Float.intBitsToFloat(this.fileStream.readShort());
            Float.intBitsToFloat(this.fileStream.readShort());
        }
        this.fileStream.readInt();
        float left = 0.0F;
        float top = 0.0F;
        float right = 0.0F;
        float bottom = 0.0F;
        if (relative == 1) {
            System.out.println("EmfDrawer.readEmfPlus(), p == 1, 没有处理");
        } else if ((relative == 0) && (compressed == 1)) {
            System.out.println("EmfDrawer.readEmfPlus(), p == 0, c == 1, 没有处理");
        } else {
            if ((relative == 0) && (compressed == 0)) {
                left = Float.intBitsToFloat(this.fileStream.readInt());
                top = Float.intBitsToFloat(this.fileStream.readInt());
                right = Float.intBitsToFloat(this.fileStream.readInt());
                Float.intBitsToFloat(this.fileStream.readInt());
                Float.intBitsToFloat(this.fileStream.readInt());
                bottom = Float.intBitsToFloat(this.fileStream.readInt());
            }
        }
        int width = (int) (right - left);
        int height = (int) (bottom - top);
        int offset = imageInfo[1];
        int size = imageInfo[2];
        // imageInfo holds the embedded data's stream offset and size from plusObjectImg; its
        // header is read from that offset.
        this.fileStream.seek(offset);
        EmfHeader header = readerHeader(null);
        EmfDrawer drawer = new EmfDrawer(header, this.fileStream, this.changeColor);

        Rectangle frame = header.getMFFrame();
        int frameWidth = frame.width;
        int frameHeight = frame.height;
        // Example: a destination 200 wide and a frame 1000 wide give scaleX 0.2, which is
        // multiplied into the nested drawer's output rates.
        double scaleX = width * 1.0D / frameWidth;
        double scaleY = height * 1.0D / frameHeight;
        drawer.backTransform = AffineTransform.getScaleInstance(this.eioXRate, this.eioYRate);

        drawer.backTransform.scale(scaleX, scaleY);
        drawer.eioXRate = (this.eioXRate * scaleX);
        drawer.eioYRate = (this.eioYRate * scaleY);

        // The nested drawer gets fresh DC state and a fresh handle table but draws on the same
        // g2d, so its transform and clip changes act on the parent's graphics.
        drawer.initDCEnv();

        drawer.g2d = this.g2d;

        drawer.mfImage = this.mfImage;

        drawer.dcEnv.header = drawer.mfHeader;
        drawer.dcEnv.mfBounds = drawer.mfHeader.getMFBounds();
        drawer.dcEnv.mfFrame = drawer.mfHeader.getMFFrame();

        // Drawing stops at offset + size, the end of the embedded data; errors are printed and do
        // not reach the caller.
        int endPos = offset + size;
        try {
            drawer.drawMetaFile(endPos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {0, offset, size} for an embedded metafile image of type 2 whose metafile type is 3,
     * 4 or 5, and null otherwise; the offset is the stream position right after the size field.
     */
    private int[] plusObjectImg()
            throws Exception {
        this.fileStream.readInt();
        int type = this.fileStream.readInt();
        int[] imageInfo = null;
        if (type == 2) {
            int metafileType = this.fileStream.readInt();
            if ((metafileType != 3) && (metafileType != 4) && (metafileType != 5)) {
                System.out.println("EmfDrawer.readEmfPlus() mtype 没有处理");
            } else {
                imageInfo = new int[3];
                imageInfo[0] = 0;
                int size = this.fileStream.readInt();
                imageInfo[1] = this.fileStream.getFilePointer();
                imageInfo[2] = size;
            }
        }

        return imageInfo;
    }

    /**
     * Reads a pen object: first its width, then it skips the optional fields flagged in dataFlags,
     * reads a solid colour and selects a new pen of that width and colour into dcEnv.
     */
    private void plusObjectPen()
            throws Exception {
        this.fileStream.readInt();
        this.fileStream.readInt();
        int dataFlags = this.fileStream.readInt();
        this.fileStream.readInt();
        float width = Float.intBitsToFloat(this.fileStream.readInt());
        // Bit 0 flags a 24-byte field, and each of bits 1 to 12 flags a 4-byte field; each set bit
        // skips that many bytes. Example: dataFlags 3 skips 28 bytes.
        for (int bit = 0; bit < 13; ++bit) {
            if ((1 << bit & dataFlags) != 0) {
                int skipSize;
                if (bit == 0) {
                    skipSize = 24;
                } else {
                    skipSize = 4;
                }
                this.fileStream.skip(skipSize);
            }
        }
        this.fileStream.readInt();
        int brushType = this.fileStream.readInt();
        Color color = null;
        // Only brush type 0 yields a colour; for any other type the pen is created with a null
        // colour.
        if (brushType == 0) {
            color = new Color(this.fileStream.readInt());
        } else {
            System.out.println(brushType + "[[[[");
        }

        this.dcEnv.gdiPen = new BasicPen(0, width, color);
    }

    private void readComment()
            throws Exception {
    }

    private void readEmfPlus()
            throws Exception {
    }

    /**
     * Reads an EmfHeader from the current stream position after one skipped int; on error it
     * prints the exception and returns null.
     */
    private EmfHeader readerHeader(String name) {
        try {
            EmfHeader header = new EmfHeader();

            this.fileStream.readInt();

            header.readHeader(this.fileStream);
            return header;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Combines shape with the clip by region mode: 1 intersects, 2 unites, 3 and 4 set the shape
     * only when no clip exists, and 5 copies. It then clears the drawer's path in every case, even
     * when shape is null.
     */
    private void render(EmfDrawer drawer, int mode, Shape shape) {
        if (shape != null) {
            // Intersection works on dcEnv.clip, the Area mirror of the current clip, and pushes
            // the result back to g2d.
            if (mode == 1) {
                Area area = new Area(shape);

                this.dcEnv.clip.intersect(area);
                GraphicsUtil.e(this.g2d, this.dcEnv.clip);
            } else if (mode == 5) {
                // Copy mode first returns to the initial clip. On canvases that cannot replace a
                // clip, it restores the canvas state saved in resetTransformation and saves it
                // again, so a later copy can return once more.
                if ((GraphicsUtil.clipReplaceUnsupported()) && (this.initClipCount > 0) && (this.initClipShape != null)) {
                    GraphicsUtil.c(this.g2d, this.initClipShape, this.initClipCount);

                    Canvas canvas = (this.g2d instanceof GraphicsContext ? ((GraphicsContext) this.g2d).getCanvas() : null);
                    if (canvas != null) {
                        this.initClipCount = canvas.save();
                    }
                } else {
                    // Otherwise the clip is reset while the window/viewport transform is active,
                    // so it is read in those coordinates, and the world transform is put back
                    // afterwards.
                    AffineTransform transform = drawer.getTransform();
                    drawer.resetTransformation();

                    drawer.setClip(drawer.getClip() == null ? drawer.getInitialClip() : drawer.getClip());


                    drawer.setTransform(transform);
                }
                drawer.setClip(shape);

            } else if (mode == 4) {
                if (drawer.getClip() == null) {
                    drawer.setClip(shape);
                }
            } else if (mode == 2) {
                // The union is built by appending the current clip to a path made from the shape.
                GeneralPath unionPath = new GeneralPath(shape);
                Shape clip = drawer.getClip();
                if (clip != null) {
                    unionPath.append(clip, false);
                }
                drawer.setClip(unionPath);
            } else if ((mode == 3) &&
                    (drawer.getClip() == null)) {
                drawer.setClip(shape);
            }
        }

        // Clearing the path here is what ends a clip-path record's use of currPath.
        drawer.setPath(null);
    }

    /**
     * Hands the shape to GraphicsUtil, then mirrors g2d's resulting clip into dcEnv.clip as a new
     * Area, or null when there is none, so that render's intersection and emfSaveDC see the same
     * clip.
     */
    private void setClip(Shape shape)
    {
        GraphicsUtil.e(this.g2d, shape);

        Shape clip = this.g2d.getClip();
        if (clip == null)
        {
            this.dcEnv.clip = null;
        }
        else
        {
            this.dcEnv.clip = new Area(this.g2d.getClip());
        }
    }
  
  private void setMapModeIsotropic(boolean mapModeIsotropic)
  {
    this.mapModeIsotropic = mapModeIsotropic;
  }
  
  /**
   * Origins rebuild the transform only when both sizes are known, since without them
   * resetTransformation would not scale.
   */
  private void setViewportOrigin(Point viewportOrigin)
  {
    this.dcEnv.viewportOrigin = viewportOrigin;
    this.viewportOrigin = viewportOrigin;
    if ((this.viewportSize != null) && (this.windowSize != null)) {
      resetTransformation();
    }
  }
  
  /**
   * Size changes rebuild the transform every time, after fixViewportSize has adjusted the viewport
   * for isotropic mode.
   */
  private void setViewportSize(Dimension viewportSize)
  {
    this.dcEnv.viewportSize = viewportSize;
    this.viewportSize = viewportSize;
    fixViewportSize();
    resetTransformation();
  }
  
  private void setWindowOrigin(Point windowOrigin)
  {
    this.dcEnv.windowOrigin = windowOrigin;
    this.windowOrigin = windowOrigin;
    if ((this.viewportSize != null) && (this.windowSize != null)) {
      resetTransformation();
    }
  }
  
  private void setWindowSize(Dimension windowSize)
  {
    this.dcEnv.windowSize = windowSize;
    this.windowSize = windowSize;
    fixViewportSize();
    resetTransformation();
  }
  
  /**
   * displayWidth，displayHeight —— 最终输出的图片宽,高
   */
  private int displayWidth = -1;
  private int displayHeight = -1;
  /**
   * Output pixels per metafile unit, horizontally and vertically, set in getImage from the visible
   * size; nested drawers multiply theirs by the embedded scale.
   */
  private double eioXRate = 1.0D;
  private double eioYRate = 1.0D;
  /**
   * Canvas save count for the initial clip, where -1 means none has been saved; initClipShape is
   * the clip at that save.
   */
  private int initClipCount = -1;
  private Shape initClipShape = null;
  
  /**
   * Renders the whole metafile into an image of the display size. Crop rates are percentages of
   * the picture bounds in the order top, left, bottom, right, and the visible part sets the output
   * scale. Errors while drawing are printed, the partly drawn image is returned, and the drawer is
   * disposed.
   */
  @Override
  public BufferedImage getImage(int displayWidth, int displayHeight, double[] cropRates)
  {
    if ((displayWidth == 0) || (displayHeight == 0)) {
      return null;
    }
    this.displayWidth = displayWidth;
    this.displayHeight = displayHeight;




    Rectangle rect = this.mfHeader.getPicBounds();



    int width  = rect.width;
    int height = rect.height;



    // The OR of the two ints is at most zero when either is negative or both are zero; such bounds
    // produce a 1x1 image.
    if ((width|height) <= 0) return new BufferedImage(1, 1, 2);


    double[] rates = cropRates;
    if (rates == null) {
      rates = new double[4];

    }


    // Example: width 1000 with left 10% and right 5% crops 100 and 50, so visibleWidth is 850 (the
    // +0.5 rounds), and a display width of 425 gives an eioXRate of 0.5.
    double cropLeft = width * rates[1] / 100.0D;
    double cropTop = height * rates[0] / 100.0D;
  
    int visibleWidth = (int)(width - cropLeft - width * rates[3] / 100.0D + 0.5D);
    int visibleHeight = (int)(height - cropTop - height * rates[2] / 100.0D + 0.5D);
   
    this.eioXRate = (this.displayWidth * 1.0D / visibleWidth);
    this.eioYRate = (this.displayHeight * 1.0D / visibleHeight);
   
    
    initDCEnv();


    // The image is sized by the absolute display values while the rates keep their sign, so a
    // negative display size mirrors the drawing.
    this.mfImage = new BufferedImage(Math.abs(this.displayWidth), Math.abs(this.displayHeight), 2);


    this.g2d = this.mfImage.createGraphics();
  
  
    this.g2d.setRenderingHint(RenderingHints.b, RenderingHints.c);
    this.g2d.setRenderingHint(RenderingHints.D, RenderingHints.H);
    this.g2d.setRenderingHint(RenderingHints.K, RenderingHints.N);


    // The whole image is filled with a fixed background before any record is drawn.
    this.g2d.setPaint(ColorUtil.makeColor(255, 255, 255, 1));
    this.g2d.fill(new Rectangle(0, 0, Math.abs(this.displayWidth), Math.abs(this.displayHeight)));
    this.g2d.setPaint(this.dcEnv.textColor);


    AffineTransform transform = new AffineTransform();
    transform.scale(this.eioXRate, this.eioYRate);


    setTransform(transform);

    // The base transform and clip are captured after the scale is set, so resetTransformation and
    // render's copy mode build on image-pixel units.
    this.initialTransform = this.g2d.getTransform();
    this.initialClip = this.g2d.getClip();


    init_();
    try
    {
      // -1 reads until the EOF record or the end of the stream.
      drawMetaFile(-1);

    }
    catch (Exception e) { e.printStackTrace(); }
    finally
    {
      dispose();
    }
    return this.mfImage;
  }
 

    /** The point of an arc at fraction t of its sweep: 0 its start, 1 its end. */
    private static Point2D arcPoint(Arc2D arc, double t) {
        double angle = Math.toRadians(arc.getAngleStart() + arc.getAngleExtent() * t);
        // y uses 1 - sin because image y grows downward. Example: the box (0,0,10,10) gives (10,5)
        // at angle 0 and (5,0) at 90 degrees.
        double x = arc.getX() + arc.getWidth() / 2.0D * (1.0D + Math.cos(angle));
        double y = arc.getY() + arc.getHeight() / 2.0D * (1.0D - Math.sin(angle));
        return new Point2D.Double(x, y);
    }

    private static CubicCurve2D.Float cubic(float x1, float y1, float cx1, float cy1, float cx2, float cy2, float x2,
            float y2) {
        CubicCurve2D.Float curve = new CubicCurve2D.Float();
        curve.setCurve(x1, y1, cx1, cy1, cx2, cy2, x2, y2);
        return curve;
    }
}

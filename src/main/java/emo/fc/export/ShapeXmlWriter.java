/*
 * Converts document shape objects into XML shape elements and streams each finished one out
 * through the shared BaseExporter. Entry points set the mode and anchor parent, then writeObject
 * sends each object to writeShape, or for object types 21 and 22 to writeGroup, and ends with
 * writeByMode, which adds the placing anchor. writeShape builds a g0000 element through
 * writeShapeBody, writePredefinedShape and writeProperties, while pictures, fills and rendered
 * images become u0036 file references through writeImageRef. One counter in nextObjectId supplies
 * every id, and shapeNames, linkIds and fileRefs carry ids between calls, so later elements can
 * name shapes written earlier.
 */
package emo.fc.export;

import emo.commonkit.ColorUtil;

import com.android.java.awt.Color;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;

import emo.commonkit.FileCompare;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.media.Media;
import emo.commonobj.Picture;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.SlideLayout;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.ebeans.c.PluginObject;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeImageWriter;
import emo.commonkit.BitFlags;
import emo.file.ole.OleObject;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.objects.CompositeObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.line.Line;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.HashMap;

import orge.dom4j.Element;
import orge.dom4j.Node;

public class ShapeXmlWriter {
  /**
   * Incremented by every nextObjectId call, whether the id is for a shape, an image reference, a
   * link neighbour or a layout placeholder. All of them therefore share one numbering and cannot
   * collide until reset sets it back to 0.
   */
  private int objectCounter;
  /**
   * Next layer number for top-level shapes outside mode 1. It starts at 0 and is post-incremented
   * in writeShape, so the first shapes get layers 0, 1 and 2.
   */
  private int layerCounter;
  /**
   * Chooses the anchor layout and several color and text paths. writeByMode handles only 0, 1 and
   * 2, and begin sets it before each entry point writes.
   */
  private int mode;
  /**
   * Element under which writeByMode adds anchors. When its locID equals s0050, ignoring case, mode
   * 0 anchors are placed at 0, 0 and media shapes reference their own image path directly.
   */
  private Element anchorParent;
  /**
   * Slide whose colors resolve scheme indexes in mode 2. Only writeSlideObjects assigns it, so
   * other entry points see whatever slide was set last, or null before any slide has been written.
   */
  protected BasicSlide currentOwner;
  /**
   * Maps a column number to the shape reference of each anchor written in mode 2. It is created on
   * first use and cleared and dropped by reset.
   */
  protected HashMap<Integer, String> anchorRefs;
  /**
   * Created lazily in writeShape. A later write under the same column number replaces the earlier
   * id.
   */
  protected HashMap<Integer, String> shapeNames;
  /**
   * Cache from file path to the id of its u0036 element, used by writeImageRef so that each path
   * is written once.
   */
  private HashMap<String, String> fileRefs;
  private Worksheet worksheet;
  /**
   * Suffix for the objHlk_ link ids written outside mode 0. It is post-incremented, so the first
   * id is objHlk_0.
   */
  private int hyperlinkCounter;
  /**
   * True only while writeGroup writes the own element of an object type 21 group before its
   * children. While it is set, writeShape skips the layer attribute and writeShapeBody always adds
   * the group position.
   */
  private boolean writingGroupShape;
  /**
   * Scratch buffers reused by nextObjectId. The id comes back through toString, which gives a new
   * String, so reusing the buffers does not change ids handed out earlier.
   */
  private StringBuffer idBuffer;
  private StringBuffer numberBuffer;
  /**
   * Each extension container is made at most once per instance through cellWriter.writeExtension,
   * when it is first needed. reset does not clear these, so later entries keep going into the same
   * containers.
   */
  private Element textExtRoot = null;
  private Element hyperlinkRoot = null;
  private Element signatureRoot = null;
  private Element inkRoot = null;
  /**
   * -1 means the value has not yet been read from the sheet. Once read, it grows by one for each
   * floating mode 1 shape of object type 9 or 13.
   */
  private int floatingLayer = -1;
  /**
   * Shared exporter that owns the XML writer, the connector list, the text writers and extension
   * creation. flush and the text paths change its flags.
   */
  private BaseExporter cellWriter;
  /**
   * Parent for g0000 shape elements and u0036 file-reference elements. reset disposes it and sets
   * it to null.
   */
  private Element shapeRoot;
  private Element auxRoot;
  /**
   * Maps a column number to an id, both for mode 1 shapes and for text-box link neighbours. A
   * shape that a link names before the shape itself is written keeps that id when writeShape
   * reaches it.
   */
  private IntObjectMap linkIds;

  /**
   * Only linkIds is created here. shapeNames, anchorRefs and fileRefs are created lazily by the
   * methods that fill them.
   */
  protected ShapeXmlWriter(BaseExporter writer, Element shapeRoot, Element auxRoot) {
    cellWriter = writer;
    if (this.shapeRoot == null) {
      this.shapeRoot = shapeRoot;
    }
    this.auxRoot = auxRoot;
    if (linkIds == null) {
      linkIds = new IntObjectMap();
    }
  }

  /**
   * Adds the mode 1 anchor (t0110) under anchorParent: size, position, wrap, margins and flags,
   * then a child that points at shapeRef. Sizes and positions are divided by Units.unitScale, so a
   * width of twice unitScale is written as 2.0.
   */
  private void writeWpAnchor(ShapeObject shape, String shapeRef) {
    Element anchor = XmlBuilder.addChildWithAttributes(anchorParent, "\u951a\u70b9", "t0110", "\u6807\u8bc6\u7b26 \u7c7b\u578b");
    // Layout type 6 picks the second anchor type. Every other layout type, including unknown ones,
    // gets the first.
    XmlBuilder.setAttribute(anchor, "t0110", "\u7c7b\u578b", shape.getLayoutType() == 6 ? ExportConstants.SHAPE_ANCHOR_TYPES[1] : ExportConstants.SHAPE_ANCHOR_TYPES[0]);
    Element props = XmlBuilder.addChild(anchor, "\u951a\u70b9\u5c5e\u6027", "t0111");
    // getX(true) and getY(true) are the defaults. Connectors and shapes drawn from their shown
    // bounds replace them below with values measured from the shape's location point.
    float x = shape.getX(true);
    float y = shape.getY(true);
    float width = shape.getWidth();
    float height = shape.getHeight();
    boolean isConnector = ShapeHelper.isChartShapeType(shape.getShapeType(), false);
    float zero = 0.0F;
    // For a connector the box runs from the start point to the end point, so width and height can
    // be negative. Example: start (10, 20), end (110, 50) and location (5, 5) give x 5, y 15,
    // width 100 and height 30. A null location counts as (0, 0).
    if (isConnector) {
      Connector connector = (Connector) shape.getShapeByPointer();
      Point2D.Float startPoint = connector.getMStartPoint();
      Point2D.Float endPoint = connector.getMEndPoint();
      Point2D location = shape.getLocationPoint();
      float offsetX = location == null ? 0.0F : (float) location.getX();
      float offsetY = location != null ? (float) location.getY() : zero;
      float startX = startPoint.x;
      float startY = startPoint.y;
      width = endPoint.x - startX;
      height = endPoint.y - startY;
      y = startY - offsetY;
      x = startX - offsetX;
    } else if (emo.fc.export.shape.ShapeXmlExporter.getShapeKind(shape) == 2 || hasRotatedChild(shape)) {
      Rectangle2D.Float bounds = shape.getShowBounds();
      Point2D location = shape.getLocationPoint();
      float offsetX = location == null ? 0.0F : (float) location.getX();
      float offsetY = location != null ? (float) location.getY() : zero;
      x = bounds.x - offsetX;
      y = bounds.y - offsetY;
      width = bounds.width;
      height = bounds.height;
    }
    Element widthElement = XmlBuilder.addChild(props, "\u5bbd\u5ea6", "t0112");
    float scale = Units.unitScale;
    XmlBuilder.setText(widthElement, String.valueOf(width / scale));
    XmlBuilder.setText(XmlBuilder.addChild(props, "\u9ad8\u5ea6", "t0113"), String.valueOf(height / scale));
    Element position = XmlBuilder.addChild(props, "\u4f4d\u7f6e", "t0114");
    Element horizontal = XmlBuilder.addChildWithAttributes(position, "\u6c34\u5e73", "t0176", "\u76f8\u5bf9\u4e8e");
    byte horAlignTo = shape.getHorAlignTo();
    // The relative-to attribute is set only for values 0 to 3, which index HOR_RELATIVE_TO. Any
    // other value leaves the attribute unset.
    if (horAlignTo == 0 || horAlignTo == 1 || horAlignTo == 2 || horAlignTo == 3) {
      XmlBuilder.setAttribute(horizontal, "t0176", "\u76f8\u5bf9\u4e8e", ExportConstants.HOR_RELATIVE_TO[horAlignTo]);
    }
    byte horAlignType = shape.getHorAlignType();
    // Align types 0 to 4 pick a named reference point from HOR_REFERENCE_POINTS. Any other type
    // writes the absolute x instead, so the horizontal element gets exactly one of the two
    // children.
    if (horAlignType != 0 && horAlignType != 1 && horAlignType != 2 && horAlignType != 3 && horAlignType != 4) {
      XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(horizontal, "\u7edd\u5bf9", "t0177", "\u503c"), "t0177", "\u503c", String.valueOf(x / scale));
    } else {
      XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(horizontal, "\u76f8\u5bf9", "t0178", "\u53c2\u8003\u70b9 \u503c"), "t0178", "\u53c2\u8003\u70b9",
          ExportConstants.HOR_REFERENCE_POINTS[horAlignType]);
    }
    Element vertical = XmlBuilder.addChildWithAttributes(position, "\u5782\u76f4", "t0179", "\u76f8\u5bf9\u4e8e");
    byte verAlignTo = shape.getVerAlignTo();
    if (verAlignTo == 0 || verAlignTo == 1 || verAlignTo == 2 || verAlignTo == 3) {
      XmlBuilder.setAttribute(vertical, "t0179", "\u76f8\u5bf9\u4e8e", ExportConstants.VER_RELATIVE_TO[verAlignTo]);
    }
    byte verAlignType = shape.getVerAlignType();
    // Vertical placement follows the horizontal rule. Types 0 to 4 give a named point from
    // VER_REFERENCE_POINTS, and anything else gives the absolute y divided by unitScale.
    if (verAlignType != 0 && verAlignType != 1 && verAlignType != 2 && verAlignType != 3 && verAlignType != 4) {
      XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(vertical, "\u7edd\u5bf9", "t0180", "\u503c"), "t0180", "\u503c", String.valueOf(y / scale));
    } else {
      XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(vertical, "\u76f8\u5bf9", "t0181", "\u53c2\u8003\u70b9 \u503c"), "t0181", "\u53c2\u8003\u70b9",
          ExportConstants.VER_REFERENCE_POINTS[verAlignType]);
    }
    Element wrap = XmlBuilder.addChildWithAttributes(props, "\u7ed5\u6392", "t0115",
        "\u7ed5\u6392\u65b9\u5f0f \u73af\u7ed5\u6587\u5b57 \u7ed5\u6392\u9876\u70b9");
    byte layoutType = shape.getLayoutType();
    // Layout types 0 to 5 index WRAP_MODES. Type 6, which chose the second anchor type above, and
    // any other value get no wrap mode.
    if (layoutType == 0 || layoutType == 1 || layoutType == 2 || layoutType == 3 || layoutType == 4
        || layoutType == 5) {
      XmlBuilder.setAttribute(wrap, "t0115", "\u7ed5\u6392\u65b9\u5f0f", ExportConstants.WRAP_MODES[layoutType]);
    }
    byte wrapTextType = shape.getWrapTextType();
    // Wrap sides 0 to 3 index WRAP_SIDES. Other values leave that attribute off.
    if (wrapTextType == 0 || wrapTextType == 1 || wrapTextType == 2 || wrapTextType == 3) {
      XmlBuilder.setAttribute(wrap, "t0115", "\u73af\u7ed5\u6587\u5b57", ExportConstants.WRAP_SIDES[wrapTextType]);
    }
    Element margins = XmlBuilder.addChildWithAttributes(props, "\u8fb9\u8ddd", "t0116", "\u4e0a \u5de6 \u53f3 \u4e0b");
    // The four margins pass false to the level getters and are written without dividing by
    // unitScale, unlike the size and position.
    XmlBuilder.setAttribute(margins, "t0116", "\u4e0a", String.valueOf(shape.getLevelUp(false)));
    XmlBuilder.setAttribute(margins, "t0116", "\u5de6", String.valueOf(shape.getLevelLeft(false)));
    XmlBuilder.setAttribute(margins, "t0116", "\u53f3", String.valueOf(shape.getLevelRight(false)));
    XmlBuilder.setAttribute(margins, "t0116", "\u4e0b", String.valueOf(shape.getLevelDown(false)));
    XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(props, "\u9501\u5b9a", "t0117", "\u503c"), "t0117", "\u503c",
        shape.isAnchorLock() ? ExportConstants.BOOLEAN_VALUES[1] : ExportConstants.BOOLEAN_VALUES[0]);
    // The protect flag is always the false entry of BOOLEAN_VALUES, whatever the shape holds.
    Element protect = XmlBuilder.addChildWithAttributes(props, "\u4fdd\u62a4", "t0118", "\u503c");
    String[] booleans = ExportConstants.BOOLEAN_VALUES;
    XmlBuilder.setAttribute(protect, "t0118", "\u503c", booleans[0]);
    XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(props, "\u5141\u8bb8\u91cd\u53e0", "t0119", "\u503c"), "t0119", "\u503c",
        shape.isAllowOverlap() ? booleans[1] : booleans[0]);
    // The last child links this anchor to the shape element through the id that writeObject read
    // from that element.
    XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(anchor, "\u56fe\u5f62", "t0120", "\u56fe\u5f62\u5f15\u7528"), "t0120", "\u56fe\u5f62\u5f15\u7528",
        shapeRef);
  }

  /**
   * Looks one level down only. It returns true when any direct child of a group is of kind 2 with
   * a non-zero rotation angle. A non-group, a group with null children, or a group whose rotated
   * children sit deeper returns false.
   */
  private boolean hasRotatedChild(ShapeObject shape) {
    if (!shape.isGroup()) {
      return false;
    }
    ShapeObject[] children = ((CompositeObject) shape).getDirectChild();
    int length = children == null ? 0 : children.length;
    for (int i = 0; i < length; i++) {
      if (emo.fc.export.shape.ShapeXmlExporter.getShapeKind(children[i]) == 2 && children[i].getRotateAngle() != 0.0F) {
        return true;
      }
    }
    return false;
  }

  /**
   * Writes one finished element through the exporter's xmlWriter and then detaches it from its
   * parent, after setting forceRebuild before each write. Any exception is logged and swallowed.
   * Because detach comes after write, an element whose write failed stays attached.
   */
  private void flush(Element element) {
    try {
      BaseExporter writer = cellWriter;
      writer.forceRebuild = true;
      writer.xmlWriter.write(element);
      element.detach();
    } catch (Exception exception) {
      FcShapeLayout.logException(exception);
    }
  }

  /**
   * Puts a space before each coordinate, so a call with 1.5 and 2.0 adds " 1.5 2.0" and callers
   * only need to add the segment letter.
   */
  private void appendPoint(StringBuffer buffer, float x, float y) {
    buffer.append(" ");
    buffer.append(x);
    buffer.append(" ");
    buffer.append(y);
  }

  /**
   * Chooses the color text for fill and gradient colors. Outside mode 2 the given color is used,
   * while in mode 2 a scheme index can replace it. A null result falls back to fallback, which is
   * itself null when the caller passes null.
   */
  private String resolveColor(Color color, int index, Color fallback) {
    if (mode == 2) {
      // Indexes 0 to 7 come from the current slide through FcShapeLayout.getSlideColor. Indexes 8
      // to 11 come directly from the slide's color scheme.
      if (index >= 0 && index <= 7) {
        color = FcShapeLayout.getSlideColor(currentOwner, index);
      } else if (index >= 8 && index <= 11) {
        BasicSlide current = currentOwner;
        if (current != null) {
          ColorScheme colorScheme = current.getColorScheme();
          if (colorScheme != null) {
            Color[] schemeColors = colorScheme.getAllSchemeValue();
            // The scheme is used only when it holds exactly 12 colors, and a null entry there
            // becomes white. A missing slide, a missing scheme or an array of another size keeps
            // the original color.
            if (schemeColors != null && schemeColors.length == 12) {
              color = schemeColors[index];
              if (color == null) {
                color = Color.WHITE;
              }
            }
          }
        }
      }
    }
    return ValueParser.colorToString(color != null ? color : fallback);
  }

  // Builds ids of the form OBJ00001, zero-padded to five digits.
  private String nextObjectId() {
    // The counter is bumped before formatting, so the first id after a reset ends in 1. Every
    // caller that needs a fresh id shares this counter.
    objectCounter++;
    StringBuffer prefix = idBuffer;
    int i = 0;
    if (prefix == null) {
      idBuffer = new StringBuffer(5);
    } else {
      prefix.delete(0, prefix.length());
    }
    idBuffer.append("OBJ");
    StringBuffer number = this.numberBuffer;
    if (number == null) {
      this.numberBuffer = new StringBuffer(1);
    } else {
      number.delete(0, number.length());
    }
    this.numberBuffer.append(objectCounter);
    int length = this.numberBuffer.length();
    // Numbers of five digits or more get no padding. A counter of 7 gives OBJ00007, while 123456
    // gives OBJ123456.
    if (length < 5) {
      int padding = 5 - length;
      for (; i < padding; i++) {
        idBuffer.append("0");
      }
    }
    idBuffer.append(this.numberBuffer);
    return idBuffer.toString();
  }

  /**
   * Maps the shape type to a pair of category code and English shape name for the predefined-shape
   * element. Types with no case keep the default pair of 11 and Rectangle; these are 14, 17, 18,
   * 24 to 31, 75, 100, 129, 136 to 175 and anything above 188. The nested switches only split the
   * table into ranges, with each inner default passing to the next range.
   */
  private String[] getShapeCategory(ShapeObject shape) {
    String[] result = {"11", "Rectangle"};
    int shapeType = shape.getShapeType();
    // Types 15 and 16 are tested before the switch. Type 15 gives 219 with Pentagon Arrow, and 16
    // gives 114 with Cube.
    if (shapeType != 15) {
      if (shapeType != 16) {
        switch (shapeType) {
          case 0:
            result[0] = "64";
            result[1] = "Curve";
            break;
          case 1:
            result[0] = "11";
            result[1] = "Rectangle";
            break;
          case 2:
            result[0] = "15";
            result[1] = "Rounded Rectangle";
            break;
          case 3:
            result[0] = "19";
            result[1] = "Oval";
            break;
          case 4:
            result[0] = "14";
            result[1] = "Diamond";
            break;
          case 5:
            result[0] = "17";
            result[1] = "Isosceles Triangle";
            break;
          case 6:
            result[0] = "18";
            result[1] = "Right Triangle";
            break;
          case 7:
            result[0] = "12";
            result[1] = "Parallelogram";
            break;
          case 8:
            result[0] = "13";
            result[1] = "Trapezoid";
            break;
          case 9:
            result[0] = "110";
            result[1] = "Hexagon";
            break;
          case 10:
            result[0] = "16";
            result[1] = "Octagon";
            break;
          case 11:
            result[0] = "111";
            result[1] = "Cross";
            break;
          case 12:
            result[0] = "44";
            result[1] = "5-Point Star";
            break;
          case 13:
            result[0] = "21";
            result[1] = "Right Arrow";
            break;
          default:
            switch (shapeType) {
              case 19:
                result[0] = "125";
                result[1] = "Arc";
                break;
              case 20:
                result[0] = "61";
                result[1] = "Line";
                break;
              case 21:
                result[0] = "128";
                result[1] = "Plaque";
                break;
              case 22:
                result[0] = "113";
                result[1] = "Can";
                break;
              case 23:
                result[0] = "118";
                result[1] = "Donut";
                break;
              default:
                switch (shapeType) {
                  case 32:
                    result[0] = "71";
                    result[1] = "Straight Connector";
                    break;
                  // The four elbow types 33 to 36 share one code, as do the curved types 37 to 40
                  // below. A type 35 connector is therefore written as 74, Elbow Connector.
                  case 33:
                  case 34:
                  case 35:
                  case 36:
                    result[0] = "74";
                    result[1] = "Elbow Connector";
                    break;
                  case 37:
                  case 38:
                  case 39:
                  case 40:
                    result[0] = "77";
                    result[1] = "Curved Connector";
                    break;
                  case 41:
                    result[0] = "514";
                    result[1] = "Line Callout2(No Border)";
                    break;
                  case 42:
                    result[0] = "515";
                    result[1] = "Line Callout3(No Border)";
                    break;
                  case 43:
                    result[0] = "516";
                    result[1] = "Line Callout4(No Border)";
                    break;
                  case 44:
                    result[0] = "510";
                    result[1] = "Line Callout2(Accent Bar)";
                    break;
                  case 45:
                    result[0] = "511";
                    result[1] = "Line Callout3(Accent Bar)";
                    break;
                  case 46:
                    result[0] = "512";
                    result[1] = "Line Callout4(Accent Bar)";
                    break;
                  case 47:
                    result[0] = "56";
                    result[1] = "Line Callout2";
                    break;
                  case 48:
                    result[0] = "57";
                    result[1] = "Line Callout3";
                    break;
                  case 49:
                    result[0] = "58";
                    result[1] = "Line Callout4";
                    break;
                  case 50:
                    result[0] = "518";
                    result[1] = "Line Callout2(Border and Accent Bar)";
                    break;
                  case 51:
                    result[0] = "519";
                    result[1] = "Line Callout3(Border and Accent Bar)";
                    break;
                  case 52:
                    result[0] = "520";
                    result[1] = "Line Callout4(Border and Accent Bar)";
                    break;
                  case 53:
                    result[0] = "410";
                    result[1] = "Down Ribbon";
                    break;
                  case 54:
                    result[0] = "49";
                    result[1] = "Up Ribbon";
                    break;
                  case 55:
                    result[0] = "220";
                    result[1] = "Chevron Arrow";
                    break;
                  case 56:
                    result[0] = "112";
                    result[1] = "Regual Pentagon";
                    break;
                  case 57:
                    result[0] = "119";
                    result[1] = "No Symbol";
                    break;
                  case 58:
                    result[0] = "45";
                    result[1] = "8-Point Star";
                    break;
                  case 59:
                    result[0] = "46";
                    result[1] = "16-Point Star";
                    break;
                  case 60:
                    result[0] = "48";
                    result[1] = "32-Point Star";
                    break;
                  case 61:
                    result[0] = "51";
                    result[1] = "Rectangular Callout";
                    break;
                  case 62:
                    result[0] = "52";
                    result[1] = "Rounded Rectangular Callout";
                    break;
                  case 63:
                    result[0] = "53";
                    result[1] = "Oval Callout";
                    break;
                  case 64:
                    result[0] = "415";
                    result[1] = "Wave";
                    break;
                  case 65:
                    result[0] = "116";
                    result[1] = "Folded Corner";
                    break;
                  case 66:
                    result[0] = "22";
                    result[1] = "Left Arrow";
                    break;
                  case 67:
                    result[0] = "24";
                    result[1] = "Down Arrow";
                    break;
                  case 68:
                    result[0] = "23";
                    result[1] = "Up Arrow";
                    break;
                  case 69:
                    result[0] = "25";
                    result[1] = "Left-Right Arrow";
                    break;
                  case 70:
                    result[0] = "26";
                    result[1] = "Up-Down Arrow";
                    break;
                  case 71:
                    result[0] = "41";
                    result[1] = "Explosion 1";
                    break;
                  case 72:
                    result[0] = "42";
                    result[1] = "Explosion 2";
                    break;
                  case 73:
                    result[0] = "122";
                    result[1] = "Lightning";
                    break;
                  case 74:
                    result[0] = "121";
                    result[1] = "Heart";
                    break;
                  default:
                    switch (shapeType) {
                      case 76:
                        result[0] = "27";
                        result[1] = "Quad Arrow";
                        break;
                      case 77:
                        result[0] = "222";
                        result[1] = "Left Arrow Callout";
                        break;
                      case 78:
                        result[0] = "221";
                        result[1] = "Right Arrow Callout";
                        break;
                      case 79:
                        result[0] = "223";
                        result[1] = "Up Arrow Callout";
                        break;
                      case 80:
                        result[0] = "224";
                        result[1] = "Down Arrow Callout";
                        break;
                      case 81:
                        result[0] = "225";
                        result[1] = "Left-Right Arrow Callout";
                        break;
                      case 82:
                        result[0] = "226";
                        result[1] = "Up-Down Arrow Callout";
                        break;
                      case 83:
                        result[0] = "227";
                        result[1] = "Quad Arrow Callout";
                        break;
                      case 84:
                        result[0] = "115";
                        result[1] = "Bevel";
                        break;
                      case 85:
                        result[0] = "129";
                        result[1] = "Left Bracket";
                        break;
                      case 86:
                        result[0] = "130";
                        result[1] = "Right Bracket";
                        break;
                      case 87:
                        result[0] = "131";
                        result[1] = "Left Brace";
                        break;
                      case 88:
                        result[0] = "132";
                        result[1] = "Right Brace";
                        break;
                      case 89:
                        result[0] = "211";
                        result[1] = "Left-Up Arrow";
                        break;
                      case 90:
                        result[0] = "212";
                        result[1] = "Bent-Up Arrow";
                        break;
                      case 91:
                        result[0] = "29";
                        result[1] = "Bent Arrow";
                        break;
                      case 92:
                        result[0] = "47";
                        result[1] = "24-Point Star";
                        break;
                      case 93:
                        result[0] = "217";
                        result[1] = "Striped Right Arrow";
                        break;
                      case 94:
                        result[0] = "218";
                        result[1] = "Notched Right Arrow";
                        break;
                      case 95:
                        result[0] = "120";
                        result[1] = "Block Arc";
                        break;
                      case 96:
                        result[0] = "117";
                        result[1] = "Smiley Face";
                        break;
                      case 97:
                        result[0] = "413";
                        result[1] = "Vertical Scroll";
                        break;
                      case 98:
                        result[0] = "414";
                        result[1] = "Horizontal Scroll";
                        break;
                      case 99:
                        result[0] = "228";
                        result[1] = "Circular Arrow";
                        break;
                      default:
                        switch (shapeType) {
                          case 101:
                            result[0] = "210";
                            result[1] = "U-Turn Arrow";
                            break;
                          case 102:
                            result[0] = "213";
                            result[1] = "Curved Right Arrow";
                            break;
                          case 103:
                            result[0] = "214";
                            result[1] = "Curved Left Arrow";
                            break;
                          case 104:
                            result[0] = "215";
                            result[1] = "Curved Up Arrow";
                            break;
                          case 105:
                            result[0] = "216";
                            result[1] = "Curved Down Arrow";
                            break;
                          case 106:
                            result[0] = "54";
                            result[1] = "Cloud Callout";
                            break;
                          case 107:
                            result[0] = "412";
                            result[1] = "Curved Down Ribbon";
                            break;
                          case 108:
                            result[0] = "411";
                            result[1] = "Curved Up Ribbon";
                            break;
                          case 109:
                            result[0] = "31";
                            result[1] = "Process";
                            break;
                          case 110:
                            result[0] = "33";
                            result[1] = "Decision";
                            break;
                          case 111:
                            result[0] = "34";
                            result[1] = "Data";
                            break;
                          case 112:
                            result[0] = "35";
                            result[1] = "Predefined Process";
                            break;
                          case 113:
                            result[0] = "36";
                            result[1] = "Internal Storage";
                            break;
                          case 114:
                            result[0] = "37";
                            result[1] = "Document";
                            break;
                          case 115:
                            result[0] = "38";
                            result[1] = "Multidocument";
                            break;
                          case 116:
                            result[0] = "39";
                            result[1] = "Terminator";
                            break;
                          case 117:
                            result[0] = "310";
                            result[1] = "Preparation";
                            break;
                          case 118:
                            result[0] = "311";
                            result[1] = "Manual Input";
                            break;
                          case 119:
                            result[0] = "312";
                            result[1] = "Manual Operation";
                            break;
                          case 120:
                            result[0] = "313";
                            result[1] = "Connector";
                            break;
                          case 121:
                            result[0] = "315";
                            result[1] = "Card";
                            break;
                          case 122:
                            result[0] = "316";
                            result[1] = "Punched Tape";
                            break;
                          case 123:
                            result[0] = "317";
                            result[1] = "Summing Junction";
                            break;
                          case 124:
                            result[0] = "318";
                            result[1] = "Or";
                            break;
                          case 125:
                            result[0] = "319";
                            result[1] = "Collate";
                            break;
                          case 126:
                            result[0] = "320";
                            result[1] = "Sort";
                            break;
                          case 127:
                            result[0] = "321";
                            result[1] = "Extract";
                            break;
                          case 128:
                            result[0] = "322";
                            result[1] = "Merge";
                            break;
                          default:
                            switch (shapeType) {
                              case 130:
                                result[0] = "323";
                                result[1] = "Stored Data";
                                break;
                              case 131:
                                result[0] = "325";
                                result[1] = "Sequential Access Storage";
                                break;
                              case 132:
                                result[0] = "326";
                                result[1] = "Magnetic Disk";
                                break;
                              case 133:
                                result[0] = "327";
                                result[1] = "Direct Access Storage";
                                break;
                              case 134:
                                result[0] = "328";
                                result[1] = "Display";
                                break;
                              case 135:
                                result[0] = "324";
                                result[1] = "Delay";
                                break;
                              default:
                                switch (shapeType) {
                                  case 176:
                                    result[0] = "32";
                                    result[1] = "Alternate Process";
                                    break;
                                  case 177:
                                    result[0] = "314";
                                    result[1] = "Off-page Connector";
                                    break;
                                  case 178:
                                    result[0] = "55";
                                    result[1] = "Line Callout1";
                                    break;
                                  case 179:
                                    result[0] = "59";
                                    result[1] = "Line Callout1(Accent Bar)";
                                    break;
                                  case 180:
                                    result[0] = "513";
                                    result[1] = "Line Callout1(No Border)";
                                    break;
                                  case 181:
                                    result[0] = "517";
                                    result[1] = "Line Callout1(Border and Accent Bar)";
                                    break;
                                  case 182:
                                    result[0] = "28";
                                    result[1] = "Left-Right-Up Arrow";
                                    break;
                                  case 183:
                                    result[0] = "123";
                                    result[1] = "Sun";
                                    break;
                                  case 184:
                                    result[0] = "124";
                                    result[1] = "Moon";
                                    break;
                                  case 185:
                                    result[0] = "126";
                                    result[1] = "Double Bracket";
                                    break;
                                  case 186:
                                    result[0] = "127";
                                    result[1] = "Double Brace";
                                    break;
                                  case 187:
                                    result[0] = "43";
                                    result[1] = "4-Point Star";
                                    break;
                                  case 188:
                                    result[0] = "416";
                                    result[1] = "Double Wave";
                                    break;
                                  default:
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            break;
        }
      } else {
        result[0] = "114";
        result[1] = "Cube";
      }
    } else {
      result[0] = "219";
      result[1] = "Pentagon Arrow";
    }
    return result;
  }

  /**
   * Adds the anchor that places a written shape, in a layout that depends on mode. Mode 1
   * delegates to writeWpAnchor, modes 2 and 0 add a u0064 anchor here, and any other mode adds
   * nothing.
   */
  private void writeByMode(ShapeObject shape, String shapeRef) {
    int mode = this.mode;
    if (mode == 1) {
      writeWpAnchor(shape, shapeRef);
    } else if (mode == 2) {
      if (anchorRefs == null) {
        anchorRefs = new HashMap<>();
      }
      // Records the reference under the column number. A second shape with the same column number
      // replaces the first entry.
      anchorRefs.put(shape.getColumnNumber(), shapeRef);
      Element anchor = XmlBuilder.addChildWithAttributes(anchorParent, "\u951a\u70b9", "u0064",
          "x\u5750\u6807 y\u5750\u6807 \u5bbd\u5ea6 \u9ad8\u5ea6 \u56fe\u5f62\u5f15\u7528 \u968f\u52a8\u65b9\u5f0f \u7f29\u7565\u56fe \u5360\u4f4d\u7b26");
      // Unlike mode 1, mode 2 uses the shape's own coordinates without subtracting a location
      // point.
      float x = shape.getX();
      float y = shape.getY();
      float width = shape.getWidth();
      float height = shape.getHeight();
      if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
        Connector connector = (Connector) shape.getShapeByPointer();
        Point2D.Float startPoint = connector.getMStartPoint();
        Point2D.Float endPoint = connector.getMEndPoint();
        x = startPoint.x;
        y = startPoint.y;
        width = endPoint.x - x;
        height = endPoint.y - y;
      } else if (emo.fc.export.shape.ShapeXmlExporter.getShapeKind(shape) == 2 && shape.getAnimationPathByPointer() == null) {
        Rectangle2D.Float bounds = shape.getShowBounds();
        x = bounds.x;
        y = bounds.y;
        width = bounds.width;
        height = bounds.height;
      }
      float scale = Units.unitScale;
      XmlBuilder.setAttribute(anchor, "u", "x\u5750\u6807", String.valueOf(x / scale));
      XmlBuilder.setAttribute(anchor, "u", "y\u5750\u6807", String.valueOf(y / scale));
      XmlBuilder.setAttribute(anchor, "u", "\u5bbd\u5ea6", String.valueOf(width / scale));
      XmlBuilder.setAttribute(anchor, "u", "\u9ad8\u5ea6", String.valueOf(height / scale));
      XmlBuilder.setAttribute(anchor, "u", "\u56fe\u5f62\u5f15\u7528", shapeRef);
      int placeHolderType = shape.getPlaceHolderType();
      // Shape types 189 to 200 never carry a placeholder, whatever getPlaceHolderType returns.
      if (shape.getShapeType() > 188 && shape.getShapeType() < 201) {
        placeHolderType = -1;
      }
      // Placeholder types 4 and 11 set the seventh listed attribute of the anchor to true.
      if (placeHolderType == 4 || placeHolderType == 11) {
        XmlBuilder.setAttribute(anchor, "u", "\u7f29\u7565\u56fe", "true");
      }
      // Types 43 to 48 are shifted down by 30 before naming, so 45 is named as 15, and the eighth
      // listed attribute is first set to true. When formatPlaceHolderType then returns a name,
      // that same attribute is set again to the name.
      if (placeHolderType == 43 || placeHolderType == 47 || placeHolderType == 45 || placeHolderType == 44
          || placeHolderType == 46 || placeHolderType == 48) {
        placeHolderType -= 30;
        anchor.addComment("this boolean of u0064_06 appear when slide layout is changed and the placeholder is not exist in the new slide layout");
        XmlBuilder.setAttribute(anchor, "u", "\u5360\u4f4d\u7b26", "true");
      }
      String placeholderName = ValueParser.formatPlaceHolderType(placeHolderType);
      if (placeholderName != null) {
        ShapeEditor content = shape.getDataByPointer();
        if ((placeHolderType == 20 || placeHolderType == 22 || placeHolderType == 24) && content != null) {
          content.hasContent();
        }
        XmlBuilder.setAttribute(anchor, "u", "\u5360\u4f4d\u7b26", placeholderName);
      }
    } else if (mode == 0) {
      // Under an anchor parent whose locID is s0050, ignoring case, the anchor is written at 0, 0.
      // Width and height keep their real values.
      boolean atOrigin = "s0050".equalsIgnoreCase(anchorParent.attributeValue("locID"));
      Element anchor = XmlBuilder.addChildWithAttributes(anchorParent, "\u951a\u70b9", "u0064",
          "x\u5750\u6807 y\u5750\u6807 \u5bbd\u5ea6 \u9ad8\u5ea6 \u56fe\u5f62\u5f15\u7528 \u968f\u52a8\u65b9\u5f0f \u7f29\u7565\u56fe \u5360\u4f4d\u7b26");
      float x = shape.getX();
      float y = shape.getY();
      float width = shape.getWidth();
      float height = shape.getHeight();
      if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
        Connector connector = (Connector) shape.getShapeByPointer();
        Point2D.Float startPoint = connector.getMStartPoint();
        Point2D.Float endPoint = connector.getMEndPoint();
        x = startPoint.x;
        y = startPoint.y;
        width = endPoint.x - x;
        height = endPoint.y - y;
      } else if (emo.fc.export.shape.ShapeXmlExporter.getShapeKind(shape) == 2) {
        Rectangle2D.Float bounds = shape.getShowBounds();
        x = bounds.x;
        y = bounds.y;
        width = bounds.width;
        height = bounds.height;
      }
      XmlBuilder.setAttribute(anchor, "u", "x\u5750\u6807", String.valueOf(atOrigin ? 0.0F : x / Units.unitScale));
      XmlBuilder.setAttribute(anchor, "u", "y\u5750\u6807", String.valueOf(!atOrigin ? y / Units.unitScale : 0.0F));
      float scale = Units.unitScale;
      XmlBuilder.setAttribute(anchor, "u", "\u5bbd\u5ea6", String.valueOf(width / scale));
      XmlBuilder.setAttribute(anchor, "u", "\u9ad8\u5ea6", String.valueOf(height / scale));
      XmlBuilder.setAttribute(anchor, "u", "\u56fe\u5f62\u5f15\u7528", shapeRef);
      String[] followModes = ExportConstants.FOLLOW_MODES;
      // The follow mode is the FOLLOW_MODES name that BitFlags.getName picks for the cell
      // position. When it finds none, the first entry is used, so the attribute is always present.
      String followMode = BitFlags.getName(followModes, shape.getCellPosition());
      XmlBuilder.setAttribute(anchor, "u", "\u968f\u52a8\u65b9\u5f0f", followMode == null ? followModes[0] : followMode);
    }
  }

  /**
   * Reorders pattern types 0 to 47 from rows of 8 into rows of 6. A type t in group g = t / 8 at
   * position p = t mod 8 maps to p * 6 + g. Example: 10 is group 1, position 2, which gives 13,
   * and 33 gives 1 * 6 + 4 = 10. At the shared bounds 15, 23, 31 and 39 the earlier branch wins,
   * which still matches the formula. Values outside 0 to 47 give -1.
   */
  private int patternIndex(int patternType) {
    if (patternType >= 0 && patternType < 8) {
      return patternType * 6;
    }
    if (patternType >= 8 && patternType <= 15) {
      return (patternType - 8) * 6 + 1;
    }
    if (patternType >= 15 && patternType <= 23) {
      return (patternType - 16) * 6 + 2;
    }
    if (patternType >= 23 && patternType <= 31) {
      return (patternType - 24) * 6 + 3;
    }
    if (patternType >= 31 && patternType <= 39) {
      return (patternType - 32) * 6 + 4;
    }
    if (patternType >= 39 && patternType <= 47) {
      return (patternType - 40) * 6 + 5;
    }
    return -1;
  }

  /**
   * Writes a g0037 gradient child and returns true when the fill's color mode is neither -1 nor 2.
   * Otherwise it adds nothing and returns false, and writeProperties then detaches the empty fill
   * element.
   */
  private boolean writeGradient(Element element, SharedAttrLib attrLib, int row, int lib) {
    int colorMode = FillPaintKit.getColorMode(attrLib, row, lib);
    int backIndex = -1;
    int swap = 0;
    if (colorMode != -1 && colorMode != 2) {
      Color foreColor = FillPaintKit.getGradientFirstColor(attrLib, row, lib);
      int foreIndex = FillPaintKit.getFirstColorSchemeIndex(attrLib, row, lib);
      // In mode 2, a missing first color is taken from the slide for scheme indexes 0 to 7.
      // Outside that range it stays null.
      if (foreColor == null && mode == 2 && foreIndex >= 0 && foreIndex <= 7) {
        foreColor = FcShapeLayout.getSlideColor(currentOwner, foreIndex);
      }
      String seedType = null;
      Color backColor;
      // Color mode 1 reads a real second color and its scheme index. Color mode 0 derives the
      // second color from the first through a shade value. Any other mode leaves it null, which
      // resolveColor turns into a scheme color or white.
      if (colorMode == 1) {
        backColor = FillPaintKit.getGradientSecondColor(attrLib, row, lib);
        backIndex = FillPaintKit.getSecondColorSchemeIndex(attrLib, row, lib);
      } else if (colorMode == 0) {
        int shade = FillPaintKit.getGradientShade(attrLib, row, lib);
        // A missing shade (-1) or one above 510 is treated as 118. The shade then gives
        // adjustColor a step of shade / 256 + 1 and an amount mirrored around 255. For example,
        // 118 gives 1 and 118, while 300 gives 2 and 210.
        if (shade == -1 || shade > 510) {
          shade = 118;
        }
        backColor = FcShapeLayout.adjustColor(shade / 256 + 1, shade > 255 ? 510 - shade : shade, foreColor);
      } else {
        backColor = null;
      }
      int style = FillPaintKit.getGradientStyle(attrLib, row, lib);
      int variant = FillPaintKit.getGradientVariant(attrLib, row, lib);
      int border = 100;
      int seedX = 60;
      int seedY = 30;
      int angle;
      // Styles 0 to 3: style 0 has angle 0, 1 has 90, 2 has 45 (225 when variant is 1), and 3 has
      // 135 (315 when variant is 0). The border is 80 only for styles 2 and 3 with variant 0 or 1,
      // and 50 otherwise. Both seed positions are 100.
      if (style >= 0 && style <= 3) {
        seedType = variant != 0 && variant != 1 ? ExportConstants.GRADIENT_TYPES[1] : ExportConstants.GRADIENT_TYPES[0];
        seedY = 100;
        border = style != 2 && style != 3 || variant != 0 && variant != 1 ? 50 : 80;
        angle = style == 1 ? 90 : style == 2 ? variant == 1 ? 225 : 45 : style == 3 ? variant == 0 ? 315 : 135 : 0;
        seedX = 100;
      } else if (style != 4 && style != 5) {
        angle = 0;
        seedX = 100;
        seedY = 100;
      } else {
        seedType = ExportConstants.GRADIENT_TYPES[2];
        // Style 5 uses angle 270 for variant 1 and 0 for every other variant. It always has border
        // 5 and both seeds at 100.
        if (style == 5) {
          if (variant == 0 || variant != 1) {
            angle = 0;
            seedX = 100;
            seedY = seedX;
          } else {
            seedY = 100;
            angle = 270;
            seedX = seedY;
          }
          border = 5;
        } else if (variant != 0) {
          if (variant == 1) {
            angle = 0;
            border = 5;
          } else if (variant == 2) {
            angle = 0;
            border = 5;
            seedY = 60;
            seedX = 30;
          } else {
            if (variant == 3) {
              angle = 0;
            } else {
              angle = 0;
              seedX = 100;
            }
            seedY = seedX;
            border = 5;
          }
        } else {
          angle = 0;
          seedX = seedY;
          border = 5;
        }
      }
      // For styles other than 4 and 5, variants 1 and 3 swap the start and end colors in the
      // element.
      if (style != 4 && style != 5 && (variant == 1 || variant == 3)) {
        swap = 1;
      }
      Element gradient = XmlBuilder.addChildWithAttributes(element, "\u6e10\u53d8", "g0037",
          "\u8d77\u59cb\u8272 \u7ec8\u6b62\u8272 \u79cd\u5b50\u7c7b\u578b \u8d77\u59cb\u6d53\u5ea6 \u7ec8\u6b62\u6d53\u5ea6 \u6e10\u53d8\u65b9\u5411 \u8fb9\u754c \u79cd\u5b50X\u4f4d\u7f6e \u79cd\u5b50Y\u4f4d\u7f6e \u7c7b\u578b");
      // Only the second color goes through resolveColor, with white as the fallback. The first
      // color is written as it stands, so after a swap the resolved color becomes the start color.
      XmlBuilder.setAttribute(gradient, "g0037", "\u8d77\u59cb\u8272", swap != 0 ? resolveColor(backColor, backIndex, Color.WHITE) : ValueParser.colorToString(foreColor));
      XmlBuilder.setAttribute(gradient, "g0037", "\u7ec8\u6b62\u8272", swap != 0 ? ValueParser.colorToString(foreColor) : resolveColor(backColor, backIndex, Color.WHITE));
      XmlBuilder.setAttribute(gradient, "g0037", "\u79cd\u5b50\u7c7b\u578b", seedType);
      // Both intensity values are fixed at 1.0, whatever the fill holds.
      XmlBuilder.setAttribute(gradient, "g0037", "\u8d77\u59cb\u6d53\u5ea6", String.valueOf(1.0F));
      XmlBuilder.setAttribute(gradient, "g0037", "\u7ec8\u6b62\u6d53\u5ea6", String.valueOf(1.0F));
      XmlBuilder.setAttribute(gradient, "g0037", "\u6e10\u53d8\u65b9\u5411", String.valueOf(angle));
      XmlBuilder.setAttribute(gradient, "g0037", "\u8fb9\u754c", String.valueOf(border));
      XmlBuilder.setAttribute(gradient, "g0037", "\u79cd\u5b50X\u4f4d\u7f6e", String.valueOf(seedX));
      XmlBuilder.setAttribute(gradient, "g0037", "\u79cd\u5b50Y\u4f4d\u7f6e", String.valueOf(seedY));
      return true;
    }
    return false;
  }

  /**
   * Fills a g0000 shape element: the predefined-shape part, text content when the shape has any,
   * control points, flip and, inside groups, the group position. For connectors, initWriteMSData
   * runs first, before any connector point is read below.
   */
  private void writeShapeBody(ShapeObject shape, Element element, byte kind, String shapeId) {
    boolean isConnector = ShapeHelper.isChartShapeType(shape.getShapeType(), false);
    BaseShape baseShape = shape.getShapeByPointer();
    if (isConnector) {
      ((Connector) baseShape).initWriteMSData(shape);
    }
    writePredefinedShape(shape, element, kind);
    ShapeEditor content = shape.getDataByPointer();
    // Text is written only for content type 7 on shapes of kind -1. In mode 2, free tables are
    // excluded, because writeShape sends them down its image branch instead.
    if (content != null && content.getContentType() == 7 && kind == -1
        && (this.mode != 2 || !shape.isPGFreeTable())) {
      // In mode 2 the exporter's fieldHidden flag is cleared before text is written. Placeholder
      // type 12 leaves the flag as it is.
      if (this.mode == 2 && cellWriter.fieldHidden && shape.getPlaceHolderType() != 12) {
        cellWriter.fieldHidden = false;
      }
      Element textElement = XmlBuilder.addChildWithAttributes(element, "\u6587\u672c\u5185\u5bb9", "g0002",
          "\u6587\u672c\u6846 \u5de6\u8fb9\u8ddd \u53f3\u8fb9\u8ddd \u4e0a\u8fb9\u8ddd \u4e0b\u8fb9\u8ddd \u6c34\u5e73\u5bf9\u9f50 \u5782\u76f4\u5bf9\u9f50 \u6587\u5b57\u6392\u5217\u65b9\u5411 \u81ea\u52a8\u6362\u884c \u5927\u5c0f\u9002\u5e94\u6587\u5b57 \u524d\u4e00\u94fe\u63a5 \u540e\u4e00\u94fe\u63a5");
      writeTextBox(textElement, shape);
      int mode = this.mode;
      // Mode 0 text is written against the document of the text editor for the worksheet's
      // auxiliary sheet, so prepareSheet must have set worksheet. hideFields is on only for the
      // writeComposeItem call. If that call throws, the flag stays on and the exception reaches
      // writeObject.
      if (mode == 0) {
        Document2 document = TextControl.getInstance().getTextEditor(worksheet.getAuxSheet(), 12).getDocument();
        BaseExporter writer = cellWriter;
        writer.docContext2 = document;
        writer.styleManager = (WPStyleManager) document.getAttributeStyleManager();
        BaseExporter textWriter = cellWriter;
        textWriter.hideFields = true;
        textWriter.writeComposeItem(textElement, ((TextObject) content).getRange());
        cellWriter.hideFields = false;
      } else {
        BaseExporter writer = cellWriter;
        ComposeElement range = ((TextObject) content).getRange();
        // Mode 2 passes the shape id along with the range. Other modes pass the range only.
        if (mode == 2) {
          writer.writeComposeElement(textElement, range, shapeId);
        } else {
          writer.writeComposeRange(textElement, range);
        }
      }
    }
    if (isConnector) {
      Point2D.Float[] morphPoints = ((Connector) baseShape).getMMorphPoint();
      if (morphPoints != null) {
        int mode = this.mode;
        float offsetX = 0.0F;
        float offsetY;
        // Only mode 1 shifts morph points by the location point. The temporary reuse of offsetX
        // ends with offsetX as the location's x and offsetY as its y, or both 0 when there is no
        // location. Example: point (50, 40) with location (10, 5) is written as 40 and 35. These
        // values are not divided by unitScale.
        if (mode == 1) {
          Point2D location = shape.getLocationPoint();
          float locationX = location == null ? 0.0F : (float) location.getX();
          if (location != null) {
            offsetX = (float) location.getY();
          }
          offsetY = offsetX;
          offsetX = locationX;
        } else {
          offsetY = 0.0F;
        }
        int length = morphPoints.length;
        for (int i = 0; i < length; i++) {
          Element point = XmlBuilder.addChildWithAttributes(element, "\u63a7\u5236\u70b9", "g0003", "x\u5750\u6807 y\u5750\u6807");
          XmlBuilder.setAttribute(point, "g0003", "x\u5750\u6807", String.valueOf(morphPoints[i].x - offsetX));
          XmlBuilder.setAttribute(point, "g0003", "y\u5750\u6807", String.valueOf(morphPoints[i].y - offsetY));
        }
      }
      // The connector is added to objectList after writePredefinedShape has run, so its rule is
      // written on the first pass. A later write of the same connector finds it in the list and
      // skips the rule.
      ArrayList<ShapeObject> list = cellWriter.objectList;
      if (list != null && !list.contains(shape)) {
        cellWriter.objectList.add(shape);
      }
    } else {
      // Adjust values are written as pairs, with even indexes as x and odd indexes as y. With an
      // odd count the last point has no partner, so its y is Integer.MAX_VALUE: {5, 10, 7} gives
      // (5, 10) and (7, 2147483647).
      int[] adj = baseShape.getAdj();
      if (adj != null) {
        int length = adj.length;
        Element point = null;
        for (int i = 0; i < length; i++) {
          if (i % 2 == 0) {
            point = XmlBuilder.addChildWithAttributes(element, "\u63a7\u5236\u70b9", "g0003", "x\u5750\u6807 y\u5750\u6807");
            XmlBuilder.setAttribute(point, "g0003", "x\u5750\u6807", String.valueOf(adj[i]));
          } else {
            XmlBuilder.setAttribute(point, "g0003", "y\u5750\u6807", String.valueOf(adj[i]));
          }
        }
        if (adj.length % 2 != 0) {
          XmlBuilder.setAttribute(point, "g0003", "y\u5750\u6807", String.valueOf(Integer.MAX_VALUE));
        }
      }
    }
    // The flip starts as y, which is the result when only the vertical flag is set. Both flags
    // give xy, only horizontal gives x, and neither gives no element. Connectors use their own
    // flags, and kind 2 shapes and object type 15 never get a flip element.
    String flipDirection = "y";
    if (isConnector) {
      Connector connector = (Connector) baseShape;
      if (!connector.isMXFlip() || !connector.isMYFlip()) {
        if (connector.isMXFlip()) {
          flipDirection = "x";
        } else if (!connector.isMYFlip()) {
          flipDirection = null;
        }
      } else {
        flipDirection = "xy";
      }
    } else if (kind == 2) {
      flipDirection = null;
    } else if (!shape.isHorizontalFlip() || !shape.isVerticalFlip()) {
      if (shape.isHorizontalFlip()) {
        flipDirection = "x";
      } else if (!shape.isVerticalFlip()) {
        flipDirection = null;
      }
    } else {
      flipDirection = "xy";
    }
    if (shape.getObjectType() == 15) {
      flipDirection = null;
    }
    if (flipDirection != null) {
      XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(element, "\u7ffb\u8f6c", "g0040", "\u65b9\u5411"), "g0040", "\u65b9\u5411", flipDirection);
    }
    // The group position is written for any shape with a parent and for a group's own first
    // element from writeGroup. Connectors use their start point and kind 2 shapes the shown
    // bounds, and both are divided by unitScale.
    if (shape.getParentObject() != null || writingGroupShape) {
      Element groupPosition = XmlBuilder.addChildWithAttributes(element, "\u7ec4\u5408\u4f4d\u7f6e", "g0041", "x\u5750\u6807 y\u5750\u6807");
      float x = shape.getX();
      float y = shape.getY();
      if (isConnector) {
        Point2D.Float startPoint = ((Connector) baseShape).getMStartPoint();
        x = startPoint.x;
        y = startPoint.y;
      } else if (kind == 2) {
        Rectangle2D.Float bounds = shape.getShowBounds();
        x = bounds.x;
        y = bounds.y;
      }
      float scale = Units.unitScale;
      XmlBuilder.setAttribute(groupPosition, "g0041", "x\u5750\u6807", String.valueOf(x / scale));
      XmlBuilder.setAttribute(groupPosition, "g0041", "y\u5750\u6807", String.valueOf(y / scale));
    }
  }

  /**
   * Builds one g0000 element under shapeRoot: a layer for top-level shapes, the id, the body, and
   * image or OLE references for shapes drawn as images. The id goes into shapeNames before
   * writeShapeBody runs, so the connector rule, hyperlink and text extension written there can
   * already name this shape.
   */
  private Element writeShape(ShapeObject shape) {
    int flipped;
    // For top-level shapes of object type 1 and shape type 0, RotateOrFlipSupport.flipShape is called here
    // with the current flip flags and called again with the then-current flags after the element
    // is built.
    if (shape != null && shape.getParentObject() == null && shape.getObjectType() == 1 && shape.getShapeType() == 0) {
      RotateOrFlipSupport.flipShape(shape, shape.isHorizontalFlip(), shape.isVerticalFlip());
      flipped = 1;
    } else {
      flipped = 0;
    }
    Element element = XmlBuilder.addChildWithAttributes(shapeRoot, "\u56fe\u5f62", "g0000",
        "\u5c42\u6b21 \u6807\u8bc6\u7b26 \u7ec4\u5408\u5217\u8868 \u5176\u4ed6\u5bf9\u8c61 OLE\u6570\u636e");
    // Shapes inside groups, and a group's own element while writingGroupShape is set, get no layer
    // attribute.
    if (shape.getParentObject() == null && !writingGroupShape) {
      String layer;
      // The labelled blocks end in one of two ways: a finished layer string (layerDone) or a
      // number formatted just after layerNumber.
      layerDone: {
        int layerValue;
        layerNumber: {
          if (this.mode == 1) {
            DoorsSheet cellObjectSheet = shape.getCellObjectSheet();
            if (cellObjectSheet != null) {
              int objectType = shape.getObjectType();
              // In mode 1, floating shapes of object types 9 and 13 take consecutive layers above
              // a start value read once from sheet entry 78. If that entry holds 4, the first gets
              // 5 and the next 6. If nothing is stored, counting starts from -1, so the first gets
              // 0.
              if (objectType == 9 || objectType == 13) {
                if (floatingLayer == -1) {
                  Object stored = ElementUtil.getObject(cellObjectSheet, 78, 1);
                  if (stored != null) {
                    floatingLayer = (Integer) stored;
                  }
                }
                layerValue = floatingLayer + 1;
                floatingLayer = layerValue;
                break layerNumber;
              }
              // Other mode 1 shapes look up their column number in the first count entries of the
              // stored order; at index 2 the layer is 3. Layout type 4 instead gives -count - 2 +
              // index, so count 5 and index 1 give -6. A shape not found in the order, or one
              // without a sheet, gets 1.
              int[] order = (int[]) ElementUtil.getObject(cellObjectSheet, 77, 1);
              Integer count = (Integer) ElementUtil.getObject(cellObjectSheet, 78, 1);
              int total;
              if (count != null) {
                total = count;
              } else {
                total = 0;
              }
              if (order != null) {
                int columnNumber = shape.getColumnNumber();
                for (int index = 0; index < total; index++) {
                  if (order[index] == columnNumber) {
                    if (shape.getLayoutType() != 4) {
                      layer = String.valueOf(index + 1);
                      break layerDone;
                    }
                    layerValue = -total - 2 + index;
                    break layerNumber;
                  }
                }
              }
            }
            layer = "1";
            break layerDone;
          }
          // Outside mode 1, layers count up from 0 across every top-level shape written since the
          // last reset.
          layerValue = layerCounter;
          layerCounter = layerValue + 1;
        }
        layer = String.valueOf(layerValue);
      }
      XmlBuilder.setAttribute(element, "g0000", "\u5c42\u6b21", layer);
    }
    String otherPath = null;
    String id;
    // In mode 1, except for object type 21, ids are reused by column number through linkIds, so a
    // text box already named as a link neighbour keeps that id. After reset has dropped linkIds,
    // this branch yields a null id. A negative column number always gets a fresh id.
    if (shape != null && this.mode == 1 && shape.getObjectType() != 21) {
      int columnNumber = shape.getColumnNumber();
      if (columnNumber >= 0) {
        IntObjectMap linkIds = this.linkIds;
        if (linkIds != null) {
          id = (String) linkIds.get(columnNumber);
          if (id == null) {
            id = nextObjectId();
            this.linkIds.put(columnNumber, id);
          }
        } else {
          id = null;
        }
      } else {
        id = nextObjectId();
      }
    } else {
      id = nextObjectId();
    }
    if (shapeNames == null) {
      shapeNames = new HashMap<>();
    }
    // shapeNames maps a column number to the written id. Connector rules, hyperlinks, signatures,
    // ink marks and text box extensions look up ids here by column number. A shape that has not
    // been written yet gets null from the map.
    shapeNames.put(shape.getColumnNumber(), id);
    XmlBuilder.setAttribute(element, "g0000", "\u6807\u8bc6\u7b26", id);
    byte kind = emo.fc.export.shape.ShapeXmlExporter.getShapeKind(shape);
    writeShapeBody(shape, element, kind, id);
    // Shapes of any kind other than -1, and mode 2 free tables, also get an image reference.
    // Object types other than 0 and 17 use a media shape's own image path under an s0050 anchor
    // parent. All other shapes of those types are rendered to a temp PNG, and a failed render
    // leaves no path.
    if (kind != -1 || this.mode == 2 && shape.isPGFreeTable()) {
      int objectType = shape.getObjectType();
      String tempPath;
      if (objectType != 0 && objectType != 17) {
        if (shape.getDataByPointer() instanceof Media && "s0050".equalsIgnoreCase(anchorParent.attributeValue("locID"))) {
          otherPath = ((Media) shape.getDataByPointer()).getImagePath();
        } else {
          tempPath = BitFlags.getTempPath(".png");
          if (ImageToFile.imageToFile(ShapeImageWriter.renderShapeImage(shape), tempPath, 3)) {
            otherPath = tempPath;
          }
        }
      } else if (!FcShapeLayout.isPastedLink(shape)) {
        otherPath = PictureStreamUtil.resolvePicturePath(shape.getDataByPointer(), 0);
      } else {
        tempPath = BitFlags.getTempPath(".png");
        if (ImageToFile.imageToFile(ShapeImageWriter.renderShapeImage(shape), tempPath, 3)) {
          otherPath = tempPath;
        }
      }
      // OLE objects of type 17 also reference their metafile, under a separate OLE attribute.
      if (objectType == 17 && shape.getDataByPointer() instanceof OleObject) {
        String metaFile = ((OleObject) shape.getDataByPointer()).getMetaFile();
        // An .ezf metafile name is replaced by FileCompare.companionName. If that call throws, the
        // original name is kept.
        if (metaFile != null && metaFile.endsWith(".ezf")) {
          try {
            metaFile = FileCompare.companionName(metaFile);
          } catch (Exception exception) {}
        }
        if (metaFile != null) {
          String ref = writeImageRef(shape, metaFile, "s0050".equalsIgnoreCase(anchorParent.attributeValue("locID")));
          if (ref != null) {
            XmlBuilder.setAttribute(element, "g0000", "OLE\u6570\u636e", ref);
          }
        }
      }
      // Placeholder type 12 never gets the other-object reference, although an OLE reference set
      // above stays.
      if (otherPath != null && shape.getPlaceHolderType() != 12) {
        String ref = writeImageRef(shape, otherPath, "s0050".equalsIgnoreCase(anchorParent.attributeValue("locID")));
        if (ref != null) {
          XmlBuilder.setAttribute(element, "g0000", "\u5176\u4ed6\u5bf9\u8c61", ref);
        }
      }
    }
    if (flipped != 0) {
      RotateOrFlipSupport.flipShape(shape, shape.isHorizontalFlip(), shape.isVerticalFlip());
    }
    return element;
  }

  /**
   * Writes all direct children first, flushing each as soon as it is built, and only then the
   * group's own element. That element carries the children's ids joined by single spaces, such as
   * OBJ00002 OBJ00003. Nested groups recurse, so the deepest shapes reach the output first. A
   * group with null children gets no list attribute.
   */
  private Element writeGroup(ShapeObject group) {
    ShapeObject[] children = ((CompositeObject) group).getDirectChild();
    StringBuffer buffer;
    if (children != null) {
      buffer = new StringBuffer();
      // Object type 21 groups also write their own element once before the children, with
      // writingGroupShape set, so it gets a group position and no layer, and its id heads the
      // list. The final writeShape call below then gives the group a further element with a new
      // id, and shapeNames keeps that later id.
      if (group.getObjectType() == 21) {
        writingGroupShape = true;
        Element element = writeShape(group);
        String id = element.attributeValue("\u6807\u8bc6\u7b26");
        flush(element);
        if (id != null) {
          if (buffer.length() > 0) {
            buffer.append(" ");
          }
          buffer.append(id);
        }
        writingGroupShape = false;
      }
      for (ShapeObject child : children) {
        int objectType = child.getObjectType();
        Element element;
        if (objectType != 22 && objectType != 21) {
          // In mode 0, a child of object type 3 is also passed to ChartExporter before its shape
          // element is written.
          if (mode == 0 && child.getObjectType() == 3) {
            new ChartExporter(worksheet.getAuxSheet(), cellWriter).writeChildShape(anchorParent, child, 0);
          }
          element = writeShape(child);
        } else {
          element = writeGroup(child);
        }
        // Each child's id is collected only when present. A null id is left out of the list.
        String id = element.attributeValue("\u6807\u8bc6\u7b26");
        flush(element);
        if (id != null) {
          if (buffer.length() > 0) {
            buffer.append(" ");
          }
          buffer.append(id);
        }
      }
    } else {
      buffer = null;
    }
    Element element = writeShape(group);
    if (buffer != null) {
      XmlBuilder.setAttribute(element, "g0000", "\u7ec4\u5408\u5217\u8868", buffer.toString());
    }
    return element;
  }

  /**
   * Adds line color, line type, thickness and arrow heads for a shape. All values are read from
   * the shared attribute library of the sheet's parent.
   */
  private void writeLine(ShapeObject shape, Element element) {
    SharedAttrLib sharedAttrLib = shape.getCellObjectSheet().getParent().getSharedAttrLib();
    int lineOtherLib = shape.getLineOtherLib();
    int fillAttRow = shape.getFillAttRow();
    // The line color comes from the fill row paired with the line-other library. A solid fill (-1)
    // gives an auto or real color, and a pattern fill (2) gives the pattern's front color. Mode 2
    // replaces scheme indexes 0 to 7 with slide colors. Any other fill type, or fill off, writes
    // no color element.
    if (FillPaintKit.isFillOn(sharedAttrLib, fillAttRow, lineOtherLib)) {
      int fillType = FillPaintKit.getFillType(sharedAttrLib, fillAttRow, lineOtherLib);
      Element colorElement;
      String colorValue;
      Color color;
      int colorIndex;
      if (fillType == -1) {
        colorElement = XmlBuilder.addChild(element, "\u7ebf\u989c\u8272", "g0013");
        if (mode == 2 && FillPaintKit.isAutoColor(sharedAttrLib, fillAttRow, lineOtherLib)) {
          colorValue = "auto";
        } else {
          color = FillPaintKit.getFillColor(sharedAttrLib, fillAttRow, lineOtherLib);
          colorIndex = FillPaintKit.getSolidSchemeIndex(sharedAttrLib, fillAttRow, lineOtherLib);
          if (mode == 2 && colorIndex >= 0 && colorIndex <= 7) {
            color = FcShapeLayout.getSlideColor(currentOwner, colorIndex);
          }
          colorValue = ValueParser.colorToString(color);
        }
        XmlBuilder.setText(colorElement, colorValue);
      } else if (fillType == 2) {
        colorElement = XmlBuilder.addChild(element, "\u7ebf\u989c\u8272", "g0013");
        color = FillPaintKit.getPatternForeColor(sharedAttrLib, fillAttRow, lineOtherLib);
        colorIndex = FillPaintKit.getPatternForeSchemeIndex(sharedAttrLib, fillAttRow, lineOtherLib);
        if (mode == 2 && colorIndex >= 0 && colorIndex <= 7) {
          color = FcShapeLayout.getSlideColor(currentOwner, colorIndex);
        }
        colorValue = ValueParser.colorToString(color);
        XmlBuilder.setText(colorElement, colorValue);
      }
    }
    int lineAttLib = shape.getLineAttLib();
    int lineAttRow = shape.getLineAttRow();
    Element lineTypeElement = XmlBuilder.addChildWithAttributes(element, "\u7ebf\u7c7b\u578b", "g0014", "\u7ebf\u578b \u865a\u5b9e");
    int lineKind = BorderAttrHelper.getWidth(sharedAttrLib, lineAttRow, lineAttLib);
    // Widths 1 to 4 index LINE_TYPES one place further on, so 3 picks entry 4. Any other width
    // picks entry 1, the same entry that width 0 gets.
    XmlBuilder.setAttribute(lineTypeElement, "g0014", "\u7ebf\u578b", lineKind != 1 && lineKind != 2 && lineKind != 3 && lineKind != 4 ? ExportConstants.LINE_TYPES[1] : ExportConstants.LINE_TYPES[lineKind + 1]);
    int dashStyle = BorderAttrHelper.getStyle(sharedAttrLib, lineAttRow, lineAttLib);
    String dash;
    // Dash styles 1 to 7 index DASH_TYPES directly. Any other style, including 0, gives entry 0.
    switch (dashStyle) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        dash = ExportConstants.DASH_TYPES[dashStyle];
        break;
      default:
        dash = ExportConstants.DASH_TYPES[0];
        break;
    }
    XmlBuilder.setAttribute(lineTypeElement, "g0014", "\u865a\u5b9e", dash);
    // Thickness is the border radius value, written as stored without dividing by unitScale.
    XmlBuilder.setText(XmlBuilder.addChild(element, "\u7ebf\u7c97\u7ec6", "g0016"),
        String.valueOf(BorderAttrHelper.getRadius(sharedAttrLib, lineAttRow, lineAttLib)));
    BaseShape baseShape = shape.getShapeByPointer();
    // Arrow heads are written only when the shape allows arrows and the style is above 0. Style s
    // uses ARROW_STYLES[s - 1] and size n is written as n + 1, so style 2 with size 0 gives entry
    // 1 and size 1.
    if (baseShape.isArrowOK()) {
      int beginArrowStyle = baseShape.getBeginArrowStyle();
      if (beginArrowStyle > 0) {
        Element arrow = XmlBuilder.addChild(element, "\u524d\u7aef\u7bad\u5934", "g0017");
        XmlBuilder.setText(XmlBuilder.addChild(arrow, "\u5f0f\u6837", "g0018"), ExportConstants.ARROW_STYLES[beginArrowStyle - 1]);
        XmlBuilder.setText(XmlBuilder.addChild(arrow, "\u5927\u5c0f", "g0019"), String.valueOf(baseShape.getBeginArrowSize() + 1));
      }
      int endArrowStyle = baseShape.getEndArrowStyle();
      if (endArrowStyle > 0) {
        Element arrow = XmlBuilder.addChild(element, "\u540e\u7aef\u7bad\u5934", "g0020");
        XmlBuilder.setText(XmlBuilder.addChild(arrow, "\u5f0f\u6837", "g0021"), ExportConstants.ARROW_STYLES[endArrowStyle - 1]);
        XmlBuilder.setText(XmlBuilder.addChild(arrow, "\u5927\u5c0f", "g0022"), String.valueOf(baseShape.getEndArrowSize() + 1));
      }
    }
  }

  /**
   * Writes color mode, brightness and contrast from the shape's Picture. A null picture adds
   * nothing, which leaves empty the g0049 element the caller created. Modes 1, 2 and 3 have names,
   * and any other mode is written as auto.
   */
  private void writePictureProps(ShapeObject shape, Element element) {
    Picture picture = (Picture) shape.getDataByPointer();
    if (picture == null) {
      return;
    }
    Element colorMode = XmlBuilder.addChildWithAttributes(element, "\u989c\u8272\u6a21\u5f0f", "g0044", "\u503c");
    int pictureMode = picture.getMode();
    XmlBuilder.setAttribute(colorMode, "g0044", "\u503c",
        pictureMode == 1 ? "greyscale" : pictureMode == 2 ? "monochrome" : pictureMode == 3 ? "erosion" : "auto");
    XmlBuilder.setText(XmlBuilder.addChild(element, "\u4eae\u5ea6", "g0045"), Integer.toString(picture.getLumInt()));
    XmlBuilder.setText(XmlBuilder.addChild(element, "\u5bf9\u6bd4\u5ea6", "g0046"), Integer.toString(picture.getContrastInt()));
  }

  /**
   * Builds the g0005 part of a shape element: category code and name, a fixed generator text, the
   * outline path for free-form lines, the properties, picture properties for kind 1, and the
   * connector rule.
   */
  private void writePredefinedShape(ShapeObject shape, Element element, byte kind) {
    Element predefined = XmlBuilder.addChild(element, "\u9884\u5b9a\u4e49\u56fe\u5f62", "g0005");
    String[] category = getShapeCategory(shape);
    XmlBuilder.setText(XmlBuilder.addChild(predefined, "\u7c7b\u522b", "g0006"), category[0]);
    XmlBuilder.setText(XmlBuilder.addChild(predefined, "\u540d\u79f0", "g0007"), category[1]);
    XmlBuilder.setText(XmlBuilder.addChild(predefined, "\u751f\u6210\u8f6f\u4ef6", "g0008"), "Sample Suite");
    // Only object type 1 with shape type 0 whose Line type is not 3 gets a path. The path is
    // measured from the shape's start point.
    if (shape.getObjectType() == 1 && shape.getShapeType() == 0 && ((Line) shape.getShapeByPointer()).getLineType() != 3) {
      XmlBuilder.setAttribute(XmlBuilder.addChildWithAttributes(predefined, "\u5173\u952e\u70b9\u5750\u6807", "g0009", "\u8def\u5f84"), "g0009", "\u8def\u5f84",
          getPathString(shape.getShapeByPointer(), false));
    }
    writeProperties(shape, XmlBuilder.addChild(predefined, "\u5c5e\u6027", "g0011"), kind);
    if (kind == 1) {
      writePictureProps(shape, XmlBuilder.addChild(predefined, "\u56fe\u7247\u5c5e\u6027", "g0049"));
    }
    if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
      ArrayList<ShapeObject> list = cellWriter.objectList;
      // The rule is written only while the connector is absent from objectList, and writeShapeBody
      // adds it right after this call. When objectList is null, no rule is written.
      if (list != null && !list.contains(shape)) {
        Element rule = XmlBuilder.addChildWithAttributes(predefined, "\u8fde\u63a5\u7ebf\u89c4\u5219", "g0047",
            "\u8fde\u63a5\u7ebf\u5bf9\u8c61\u6807\u8bc6\u7b26\u5f15\u7528 \u59cb\u7aef\u5bf9\u8c61\u6807\u8bc6\u7b26\u5f15\u7528 \u7ec8\u7aef\u5bf9\u8c61\u6807\u8bc6\u7b26\u5f15\u7528 \u59cb\u7aef\u5bf9\u8c61\u8fde\u63a5\u70b9\u7d22\u5f15 \u7ec8\u7aef\u5bf9\u8c61\u8fde\u63a5\u70b9\u7d22\u5f15");
        int columnNumber = shape.getColumnNumber();
        XmlBuilder.setAttribute(rule, "g0047", "\u8fde\u63a5\u7ebf\u5bf9\u8c61\u6807\u8bc6\u7b26\u5f15\u7528",
            shapeNames.get(columnNumber));
        AbsConnector connector = (Connector) shape.getShapeByPointer();
        ShapeObject startAim = connector.getStartAim();
        if (startAim != null) {
          int startColumn = startAim.getColumnNumber();
          XmlBuilder.setAttribute(rule, "g0047", "\u59cb\u7aef\u5bf9\u8c61\u6807\u8bc6\u7b26\u5f15\u7528",
              shapeNames.get(startColumn));
        }
        ShapeObject endAim = connector.getEndAim();
        if (endAim != null) {
          int endColumn = endAim.getColumnNumber();
          XmlBuilder.setAttribute(rule, "g0047", "\u7ec8\u7aef\u5bf9\u8c61\u6807\u8bc6\u7b26\u5f15\u7528",
              shapeNames.get(endColumn));
        }
        // Connection point indexes are written even when the aim at that end is null.
        XmlBuilder.setAttribute(rule, "g0047", "\u59cb\u7aef\u5bf9\u8c61\u8fde\u63a5\u70b9\u7d22\u5f15",
            Integer.toString(connector.getStartIndex()));
        XmlBuilder.setAttribute(rule, "g0047", "\u7ec8\u7aef\u5bf9\u8c61\u8fde\u63a5\u70b9\u7d22\u5f15",
            Integer.toString(connector.getEndIndex()));
      }
    }
  }

  /**
   * Reads shadow fields through CharAttrHelper on the shape's shadow row and library. A size of 20
   * ends the method with no element. Otherwise the listed attributes come, in order, from
   * isItalic, the fixed value single, getLead, getGap, getCharColor and getKerning.
   */
  private void writeShadow(Element element, ShapeObject shape) {
    SharedAttrLib sharedAttrLib = shape.getCellObjectSheet().getParent().getSharedAttrLib();
    int shadowAttLib = shape.getShadowAttLib();
    int shadowAttRow = shape.getShadowAttRow();
    if (CharAttrHelper.getSize(sharedAttrLib, shadowAttRow, shadowAttLib) == 20) {
      return;
    }
    Element shadow = XmlBuilder.addChildWithAttributes(element, "\u9634\u5f71", "g0048",
        "\u662f\u5426\u663e\u793a\u9634\u5f71 \u9634\u5f71\u7c7b\u578b X\u504f\u79fb\u91cf Y\u504f\u79fb\u91cf \u9634\u5f71\u989c\u8272 \u9634\u5f71\u900f\u660e\u5ea6");
    XmlBuilder.setAttribute(shadow, "uof:", "\u662f\u5426\u663e\u793a\u9634\u5f71",
        String.valueOf(CharAttrHelper.isItalic(sharedAttrLib, shadowAttRow, shadowAttLib)));
    XmlBuilder.setAttribute(shadow, "uof:", "\u9634\u5f71\u7c7b\u578b", "single");
    XmlBuilder.setAttribute(shadow, "uof:", "X\u504f\u79fb\u91cf",
        String.valueOf(CharAttrHelper.getLead(sharedAttrLib, shadowAttRow, shadowAttLib)));
    XmlBuilder.setAttribute(shadow, "uof:", "Y\u504f\u79fb\u91cf",
        String.valueOf(CharAttrHelper.getGap(sharedAttrLib, shadowAttRow, shadowAttLib)));
    XmlBuilder.setAttribute(shadow, "uof:", "\u9634\u5f71\u989c\u8272",
        ValueParser.colorToString(CharAttrHelper.getCharColor(sharedAttrLib, shadowAttRow, shadowAttLib)));
    XmlBuilder.setAttribute(shadow, "uof:", "\u9634\u5f71\u900f\u660e\u5ea6",
        String.valueOf(CharAttrHelper.getKerning(sharedAttrLib, shadowAttRow, shadowAttLib)));
  }

  /**
   * Writes the g0011 properties: fill and line, size, rotation, lock and print flags, alternative
   * text, transparency and shadow. It also adds hyperlink, signature and ink-mark entries to the
   * exporter's extension areas. Those entries name the shape through shapeNames, which writeShape
   * filled before this method runs.
   */
  private void writeProperties(ShapeObject shape, Element element, byte kind) {
    int objectType = shape.getObjectType();
    boolean pastedLink = FcShapeLayout.isPastedLink(shape);
    int index = 0;
    int transparency;
    // Pasted links, object type 22, and kinds 2 and 3 get no fill or line. Transparency stays 0
    // for them and for shapes with fill off.
    if (!pastedLink && objectType != 22 && kind != 2 && kind != 3) {
      if (FillPaintKit.isFillOn(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib())) {
        transparency = FillPaintKit.getTransparency(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib());
        Element fill = XmlBuilder.addChild(element, "\u586b\u5145", "g0012");
        // writeFillProps returns false when it handled nothing, and the empty fill element is then
        // detached.
        if (!writeFillProps(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib(), fill)) {
          fill.detach();
        }
      } else {
        transparency = 0;
      }
      writeLine(shape, element);
    } else {
      transparency = 0;
    }
    float width = shape.getWidth();
    float height = shape.getHeight();
    // Size follows the same rules as the anchor: connectors span start to end, kind 2 uses the
    // shown bounds, and both are divided by unitScale.
    if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
      Connector connector = (Connector) shape.getShapeByPointer();
      Point2D.Float startPoint = connector.getMStartPoint();
      Point2D.Float endPoint = connector.getMEndPoint();
      width = endPoint.x - startPoint.x;
      height = endPoint.y - startPoint.y;
    } else if (kind == 2) {
      Rectangle2D.Float bounds = shape.getShowBounds();
      width = bounds.width;
      height = bounds.height;
    }
    Element widthElement = XmlBuilder.addChild(element, "\u5bbd\u5ea6", "g0023");
    float scale = Units.unitScale;
    XmlBuilder.setText(widthElement, String.valueOf(width / scale));
    XmlBuilder.setText(XmlBuilder.addChild(element, "\u9ad8\u5ea6", "g0024"), String.valueOf(height / scale));
    Element rotation = XmlBuilder.addChild(element, "\u65cb\u8f6c\u89d2\u5ea6", "g0025");
    float rotateAngle = shape.getRotateAngle();
    // Kind 2 shapes are written with angle 0, and connectors with their own rotation.
    if (kind == 2) {
      rotateAngle = 0.0F;
    } else if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)) {
      rotateAngle = ((Connector) shape.getShapeByPointer()).getMRotation();
    }
    XmlBuilder.setText(rotation, String.valueOf(rotateAngle));
    Element lockRatio = XmlBuilder.addChild(element, "\u9501\u5b9a\u7eb5\u6a2a\u6bd4", "g0028");
    if (shape.getLockRatio() == 1) {
      XmlBuilder.setText(lockRatio, "true");
    } else {
      XmlBuilder.setText(lockRatio, "false");
    }
    if (shape.getPrintMode() == 1) {
      XmlBuilder.setText(XmlBuilder.addChild(element, "\u6253\u5370\u5bf9\u8c61", "g0032"), "true");
    } else {
      XmlBuilder.setText(XmlBuilder.addChild(element, "\u6253\u5370\u5bf9\u8c61", "g0032"), "false");
    }
    XmlBuilder.setText(XmlBuilder.addChild(element, "Web\u6587\u5b57", "g0033"), shape.getAlternativeText());
    // Transparency is written only when it is above 0.
    if (objectType != 22 && transparency > 0) {
      XmlBuilder.setText(XmlBuilder.addChild(element, "\u900f\u660e\u5ea6", "g0038"), String.valueOf(transparency));
    }
    // Kind 2 shapes get no shadow.
    if (emo.fc.export.shape.ShapeXmlExporter.getShapeKind(shape) != 2) {
      writeShadow(element, shape);
    }
    if (shape.getHyperLinkByPointer() != null) {
      // Each extension container is created once, when first needed, and reused for every later
      // shape.
      if (hyperlinkRoot == null) {
        hyperlinkRoot = cellWriter.writeExtension("\u5bf9\u8c61\u8d85\u94fe");
      }
      Element hyperlink = XmlBuilder.addChild(hyperlinkRoot, "\u5bf9\u8c61\u8d85\u94fe", "o002");
      int[] link = {-1, -1, shape.getHyperLinkPointer()};
      // In mode 0 the exporter returns the link index. Other modes build objHlk_ ids from
      // hyperlinkCounter, starting with objHlk_0, and pass them to writeHyperlink. The link array
      // holds -1, -1 and the shape's hyperlink pointer.
      if (mode == 0) {
        XmlBuilder.setAttribute(hyperlink, "o002", "\u8d85\u94fe\u7d22\u5f15", cellWriter.writeHyperlink(link, null));
      } else {
        String linkId = "objHlk_" + hyperlinkCounter++;
        cellWriter.writeHyperlink(link, linkId);
        XmlBuilder.setAttribute(hyperlink, "o002", "\u8d85\u94fe\u7d22\u5f15", linkId);
      }
      int columnNumber = shape.getColumnNumber();
      XmlBuilder.setAttribute(hyperlink, "o002", "\u5bf9\u8c61id", shapeNames.get(columnNumber));
    }
    // Object type 20000 holds plugin data whose bytes become chars by adding 256 to each signed
    // byte. Byte -56 gives char 200, and byte 65 gives char 321.
    if (objectType == 20000) {
      if (signatureRoot == null) {
        signatureRoot = cellWriter.writeExtension("\u7535\u5b50\u7b7e\u7ae0\u7279\u6709\u5c5e\u6027");
      }
      Element signature = XmlBuilder.addChild(signatureRoot, "\u7535\u5b50\u7b7e\u7ae0\u7279\u6709\u5c5e\u6027", "o005");
      byte[] data = ((PluginObject) shape.getDataByPointer()).getData();
      int length = data.length;
      char[] chars = new char[length];
      for (; index < length; index++) {
        chars[index] = (char) (data[index] + 256);
      }
      XmlBuilder.setAttribute(signature, "o005", "\u7535\u5b50\u7b7e\u7ae0\u7279\u6709\u5c5e\u6027", String.valueOf(chars));
      int columnNumber = shape.getColumnNumber();
      XmlBuilder.setAttribute(signature, "o005", "\u5bf9\u8c61id", shapeNames.get(columnNumber));
    }
    // Ink marks record the shape's hidden state and a fixed true.
    if (shape.isInkMark()) {
      if (inkRoot == null) {
        inkRoot = cellWriter.writeExtension("\u624b\u5199\u6279\u6ce8");
      }
      Element ink = XmlBuilder.addChild(inkRoot, "\u624b\u5199\u6279\u6ce8", "o006");
      XmlBuilder.setAttribute(ink, "o006", "\u624b\u5199\u6279\u6ce8\u662f\u5426\u9690\u85cf", String.valueOf(shape.getHide()));
      XmlBuilder.setAttribute(ink, "o006", "\u662f\u5426\u624b\u5199\u6279\u6ce8", String.valueOf(true));
      int columnNumber = shape.getColumnNumber();
      XmlBuilder.setAttribute(ink, "o006", "\u5bf9\u8c61id", shapeNames.get(columnNumber));
    }
    // Only when MainControl.isWeb is set does a g2010 element record isTableLayout.
    if (MainControl.isWeb) {
      XmlBuilder.addChild(element, "\u662f\u5426\u8868\u683c\u5355\u5143\u683c\u4e2d\u7684\u7248\u5f0f", "g2010")
          .addText(Boolean.toString(shape.isTableLayout()));
    }
  }

  /**
   * Sets the g0002 text attributes from the shape's text row in the shared attribute library and
   * adds the ids of linked neighbours. It also appends an o003 entry to the text extension area.
   */
  private void writeTextBox(Element element, ShapeObject shape) {
    // Only object type 7 sets the text-box flag. Other types leave it unset.
    if (shape.getObjectType() == 7) {
      XmlBuilder.setAttribute(element, "g0002", "\u6587\u672c\u6846", "true");
    }
    SharedAttrLib sharedAttrLib = shape.getCellObjectSheet().getParent().getSharedAttrLib();
    int textAttRow = shape.getTextAttRow();
    int textAttLib = shape.getTextAttLib();
    float left = TextAttrUtil.getLeftMargin(sharedAttrLib, textAttRow, textAttLib);
    // Each margin is written only when it is 0 or more, so a negative value from TextAttrUtil
    // leaves that attribute out.
    if (left >= 0.0F) {
      XmlBuilder.setAttribute(element, "g0002", "\u5de6\u8fb9\u8ddd", String.valueOf(left));
    }
    float right = TextAttrUtil.getRightMargin(sharedAttrLib, textAttRow, textAttLib);
    if (right >= 0.0F) {
      XmlBuilder.setAttribute(element, "g0002", "\u53f3\u8fb9\u8ddd", String.valueOf(right));
    }
    float top = TextAttrUtil.getTopMargin(sharedAttrLib, textAttRow, textAttLib);
    if (top >= 0.0F) {
      XmlBuilder.setAttribute(element, "g0002", "\u4e0a\u8fb9\u8ddd", String.valueOf(top));
    }
    float bottom = TextAttrUtil.getBottomMargin(sharedAttrLib, textAttRow, textAttLib);
    if (bottom >= 0.0F) {
      XmlBuilder.setAttribute(element, "g0002", "\u4e0b\u8fb9\u8ddd", String.valueOf(bottom));
    }
    int alignType = TextAttrUtil.getVerticalAlign(sharedAttrLib, textAttRow, textAttLib);
    String verticalAlign = "middle";
    String lockPoint = "bottom";
    String horizontalAlign;
    // The alignment code sets both axes: 0 top left, 1 middle left, 2 bottom left, 3 top center, 4
    // middle center and 5 bottom center. Any other value gives top left.
    if (alignType != 0) {
      if (alignType != 1) {
        if (alignType != 2) {
          if (alignType != 3) {
            if (alignType != 4) {
              if (alignType != 5) {
                verticalAlign = "top";
                horizontalAlign = "left";
              } else {
                verticalAlign = "bottom";
                horizontalAlign = "center";
              }
            } else {
              horizontalAlign = "center";
            }
          } else {
            horizontalAlign = "center";
            verticalAlign = "top";
          }
        } else {
          verticalAlign = "bottom";
          horizontalAlign = "left";
        }
      } else {
        horizontalAlign = "left";
      }
    } else {
      verticalAlign = "top";
      horizontalAlign = "left";
    }
    int direction = TextAttrUtil.getTextDirection(sharedAttrLib, textAttRow, textAttLib);
    XmlBuilder.setAttribute(element, "g0002", "\u6c34\u5e73\u5bf9\u9f50", horizontalAlign);
    XmlBuilder.setAttribute(element, "g0002", "\u5782\u76f4\u5bf9\u9f50", verticalAlign);
    String directionValue;
    // Directions from 1 up to one below the table length index TEXT_DIRECTIONS. Zero, negatives
    // and values past the end use entry 0.
    if (direction > 0) {
      String[] directions = ExportConstants.TEXT_DIRECTIONS;
      if (direction < directions.length) {
        directionValue = directions[direction];
      } else {
        directionValue = ExportConstants.TEXT_DIRECTIONS[0];
      }
    } else {
      directionValue = ExportConstants.TEXT_DIRECTIONS[0];
    }
    XmlBuilder.setAttribute(element, "g0002", "\u6587\u5b57\u6392\u5217\u65b9\u5411", directionValue);
    if (TextAttrUtil.isWrapText(sharedAttrLib, textAttRow, textAttLib)) {
      XmlBuilder.setAttribute(element, "g0002", "\u81ea\u52a8\u6362\u884c", "true");
    } else {
      XmlBuilder.setAttribute(element, "g0002", "\u81ea\u52a8\u6362\u884c", "false");
    }
    if (TextAttrUtil.isAutoFit(sharedAttrLib, textAttRow, textAttLib)) {
      XmlBuilder.setAttribute(element, "g0002", "\u5927\u5c0f\u9002\u5e94\u6587\u5b57", "true");
    } else {
      XmlBuilder.setAttribute(element, "g0002", "\u5927\u5c0f\u9002\u5e94\u6587\u5b57", "false");
    }
    // A linked neighbour that has not been written yet gets its id now, stored in linkIds. When
    // writeShape later reaches that shape in mode 1, it reuses the same id, so both ends of the
    // link agree.
    if (linkIds != null) {
      ShapeObject preSolidInLink = shape.getPreSolidInLink();
      if (preSolidInLink != null) {
        int columnNumber = preSolidInLink.getColumnNumber();
        String linkId = (String) linkIds.get(columnNumber);
        if (linkId == null) {
          linkId = nextObjectId();
          linkIds.put(columnNumber, linkId);
        }
        XmlBuilder.setAttribute(element, "g0002", "\u524d\u4e00\u94fe\u63a5", linkId);
      }
      ShapeObject nextSolidInLink = shape.getNextSolidInLink();
      if (nextSolidInLink != null) {
        int columnNumber = nextSolidInLink.getColumnNumber();
        String linkId = (String) linkIds.get(columnNumber);
        if (linkId == null) {
          linkId = nextObjectId();
          linkIds.put(columnNumber, linkId);
        }
        XmlBuilder.setAttribute(element, "g0002", "\u540e\u4e00\u94fe\u63a5", linkId);
      }
    }
    if (textExtRoot == null) {
      textExtRoot = cellWriter.writeExtension("\u6587\u672c\u6269\u5c55\u5c5e\u6027");
    }
    Element textBoxExt = XmlBuilder.addChild(textExtRoot, "\u6587\u672c\u6846\u5c5e\u6027", "o003");
    XmlBuilder.setAttribute(textBoxExt, "o003", "\u662f\u5426\u968f\u56fe\u5f62\u65cb\u8f6c\u6587\u5b57",
        Boolean.toString(TextAttrUtil.isRotateWithShape(sharedAttrLib, textAttRow, textAttLib)));
    // The lock point reuses the same alignment code: 1 center, 2 bottom, 3 topcenter, 4
    // centercenter and 5 bottomcenter. Zero and any other value give top.
    int anchorType = TextAttrUtil.getVerticalAlign(sharedAttrLib, textAttRow, textAttLib);
    if (anchorType != 1) {
      if (anchorType != 2) {
        lockPoint = anchorType != 3 ? anchorType != 4 ? anchorType != 5 ? "top" : "bottomcenter" : "centercenter" : "topcenter";
      }
    } else {
      lockPoint = "center";
    }
    XmlBuilder.setAttribute(textBoxExt, "o003", "\u6587\u672c\u9501\u5b9a\u70b9", lockPoint);
    int columnNumber = shape.getColumnNumber();
    XmlBuilder.setAttribute(textBoxExt, "o003", "\u5bf9\u8c61\u7d22\u5f15", shapeNames.get(columnNumber));
  }

  /**
   * Writes one object and its anchor while FcShapeLayout marks it as being exported, and the
   * finally block clears that mark even on failure. Exceptions are logged and not rethrown. The
   * result is null when writeShape or writeGroup failed, and a built element without a complete
   * anchor when writeByMode failed.
   */
  private Element writeObject(ShapeObject shape) {
    FcShapeLayout.setExportState(shape, true);
    Element element = null;
    try {
      int objectType = shape.getObjectType();
      if (objectType != 22 && objectType != 21) {
        element = writeShape(shape);
      } else {
        element = writeGroup(shape);
      }
      writeByMode(shape, element.attributeValue("\u6807\u8bc6\u7b26"));
    } catch (Exception exception) {
      FcShapeLayout.logException(exception);
    } finally {
      FcShapeLayout.setExportState(shape, false);
    }
    return element;
  }

  /**
   * Sets the mode and anchor parent used by every later write until the next begin.
   * writeLayoutPlaceholders does not call it and leaves both unchanged.
   */
  protected void begin(int mode, Element anchorParent) {
    this.mode = mode;
    this.anchorParent = anchorParent;
  }

  /**
   * Must run before any mode 0 text, chart child or auxiliary-object write, since those paths
   * dereference worksheet.
   */
  protected void prepareSheet(Worksheet worksheet) {
    this.worksheet = worksheet;
  }

  /**
   * Counters restart, so the next id is OBJ00001, and the image reference cache is emptied.
   * linkIds is dropped and is created again only by the constructor. shapeNames, hyperlinkCounter
   * and floatingLayer keep their values.
   */
  public void reset() {
    Node root = shapeRoot;
    if (root != null) {
      root.dispose();
      shapeRoot = null;
    }
    objectCounter = 0;
    layerCounter = 0;
    HashMap<Integer, String> anchorRefs = this.anchorRefs;
    if (anchorRefs != null) {
      anchorRefs.clear();
      this.anchorRefs = null;
    }
    HashMap<String, String> refs = fileRefs;
    if (refs != null) {
      refs.clear();
      fileRefs = null;
    }
    // The buffers are emptied before they are dropped. nextObjectId creates new ones on demand.
    StringBuffer prefix = idBuffer;
    if (prefix != null) {
      prefix.delete(0, prefix.length());
      idBuffer = null;
    }
    StringBuffer number = this.numberBuffer;
    if (number != null) {
      number.delete(0, number.length());
      this.numberBuffer = null;
    }
    IntObjectMap linkIds = this.linkIds;
    if (linkIds != null) {
      linkIds.clear();
      this.linkIds = null;
    }
  }

  /**
   * Returns the anchor parent set by the last begin, not shapeRoot.
   */
  protected Element getRootElement() {
    return anchorParent;
  }

  /**
   * Writes one object under the given mode and anchor parent, then flushes it. When the write
   * fails and yields null, nothing is flushed.
   */
  protected void writeSingleObject(ShapeObject shape, int mode, Element anchorParent) {
    begin(mode, anchorParent);
    Element element = writeObject(shape);
    if (element != null) {
      flush(element);
    }
  }

  /**
   * Writes the fill child for the given attribute row and returns whether the fill was handled.
   * Fill off or hidden gives false. Solid, pattern, texture and picture fills return true even
   * when they wrote no child. Gradients return writeGradient's result, and unknown fill types give
   * false.
   */
  protected boolean writeFillProps(SharedAttrLib attrLib, int row, int lib, Element element) {
    if (FillPaintKit.isFillOn(attrLib, row, lib) && !FillPaintKit.isFillHidden(attrLib, row, lib)) {
      int fillType = FillPaintKit.getFillType(attrLib, row, lib);
      String colorValue = "auto";
      if (fillType == -1) {
        // Solid fills are auto unless a color is set. A set color goes through resolveColor with
        // no fallback, and the color element is skipped when the resulting text is null.
        if (!FillPaintKit.isAutoColor(attrLib, row, lib)) {
          colorValue = resolveColor(FillPaintKit.getFillColor(attrLib, row, lib), FillPaintKit.getSolidSchemeIndex(attrLib, row, lib), null);
        }
        if (colorValue != null) {
          XmlBuilder.setText(XmlBuilder.addChild(element, "\u989c\u8272", "g0034"), colorValue);
        }
        return true;
      }
      if (fillType == 0) {
        return writeGradient(element, attrLib, row, lib);
      }
      if (fillType == 2) {
        int patternType = FillPaintKit.getPatternType(attrLib, row, lib);
        Color foreColor = FillPaintKit.getPatternForeColor(attrLib, row, lib);
        int foreIndex = FillPaintKit.getPatternForeSchemeIndex(attrLib, row, lib);
        Color backColor = FillPaintKit.getPatternBackColor(attrLib, row, lib);
        int backIndex = FillPaintKit.getPatternBackSchemeIndex(attrLib, row, lib);
        // Pattern types outside 0 to 47 write nothing but still return true. In mode 0, a pattern
        // with neither a front color nor a scheme index is written as auto. Otherwise the front
        // color defaults to black and the back color to white.
        if (patternType >= 0 && patternType <= 47) {
          Element pattern = XmlBuilder.addChildWithAttributes(element, "\u56fe\u6848", "g0036",
              "\u7c7b\u578b \u56fe\u5f62\u5f15\u7528 \u524d\u666f\u8272 \u80cc\u666f\u8272");
          XmlBuilder.setAttribute(pattern, "g0036", "\u7c7b\u578b", BitFlags.getName(ExportConstants.PATTERN_TYPES, patternIndex(patternType)));
          if (foreColor == null && foreIndex == -1 && mode == 0) {
            XmlBuilder.setAttribute(pattern, "g0036", "\u524d\u666f\u8272", "auto");
          } else {
            XmlBuilder.setAttribute(pattern, "g0036", "\u524d\u666f\u8272", resolveColor(foreColor, foreIndex, Color.BLACK));
          }
          XmlBuilder.setAttribute(pattern, "g0036", "\u80cc\u666f\u8272", resolveColor(backColor, backIndex, Color.WHITE));
        }
        return true;
      }
      if (fillType == 1) {
        String textureName = FillPaintKit.getPictureName(attrLib, row, lib);
        int textureIndex = FillPaintKit.getPictureType(attrLib, row, lib);
        ShapeImageWriter imageWriter = new ShapeImageWriter(null);
        // Texture indexes of 32 and above load the fill's own texture object. Lower indexes load a
        // built-in texture from ColorUtil.
        if (textureIndex >= 32) {
          imageWriter.setImageSource(PictureStreamUtil.resolvePicturePath(FillPaintKit.getPictureFile(attrLib, row, lib), 3), (byte) mode, 1, false);
        } else {
          imageWriter.setImageSource(ColorUtil.getTexturePath(textureIndex), (byte) mode, 2, false);
        }
        // The texture image is referenced with the embedded flag false, and the name attribute
        // holds the fill's picture name.
        String ref = writeImageRef(null, imageWriter.getImagePath(), false);
        if (ref != null) {
          Element picture = XmlBuilder.addChildWithAttributes(element, "\u56fe\u7247", "g0035",
              "\u4f4d\u7f6e \u56fe\u5f62\u5f15\u7528 \u7c7b\u578b \u540d\u79f0");
          XmlBuilder.setAttribute(picture, "g0035", "\u4f4d\u7f6e", ExportConstants.PICTURE_POSITIONS[1]);
          XmlBuilder.setAttribute(picture, "g0035", "\u56fe\u5f62\u5f15\u7528", ref);
          XmlBuilder.setAttribute(picture, "g0035", "\u540d\u79f0", textureName);
        }
        return true;
      }
      if (fillType == 3) {
        String ref = writeImageRef(null, PictureStreamUtil.resolvePicturePath(FillPaintKit.getTextureFile(attrLib, row, lib), 3), false);
        if (ref != null) {
          Element picture = XmlBuilder.addChildWithAttributes(element, "\u56fe\u7247", "g0035",
              "\u4f4d\u7f6e \u56fe\u5f62\u5f15\u7528 \u7c7b\u578b \u540d\u79f0");
          // Texture layout 3 picks the first picture position, and any other layout picks the
          // second.
          XmlBuilder.setAttribute(picture, "g0035", "\u4f4d\u7f6e", FillPaintKit.getTextureLayout(attrLib, row, lib) == 3 ? ExportConstants.PICTURE_POSITIONS[0] : ExportConstants.PICTURE_POSITIONS[1]);
          XmlBuilder.setAttribute(picture, "g0035", "\u56fe\u5f62\u5f15\u7528", ref);
        }
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Adds a u0036 file-reference element under shapeRoot for path, flushes it and returns its new
   * id. A null path returns null.
   */
  protected String writeImageRef(ShapeObject shape, String path, boolean embedded) {
    if (path == null) {
      return null;
    }
    if (fileRefs == null) {
      fileRefs = new HashMap<>();
    }
    // References are keyed by path. A path seen before returns the id of its first
    // write, and no new element is added.
    String existing = fileRefs.get(path);
    if (existing != null) {
      return existing;
    }
    String id = nextObjectId();
    Element other = XmlBuilder.addChildWithAttributes(shapeRoot, "\u5176\u4ed6\u5bf9\u8c61", "u0036",
        "\u6807\u8bc6\u7b26 \u5185\u5d4c \u516c\u5171\u7c7b\u578b \u79c1\u6709\u7c7b\u578b");
    XmlBuilder.setAttribute(other, "u0036", "\u6807\u8bc6\u7b26", id);
    XmlBuilder.setAttribute(other, "u0036", "\u5185\u5d4c", Boolean.toString(embedded));
    // The extension is the text after the last dot, lower-cased, so img/photo.JPG gives jpg. With
    // no dot the element is detached and null is returned. The id drawn for it is used up and the
    // path is not cached, so a later call tries again.
    int lastIndexOf = path.lastIndexOf(46);
    String extension;
    if (lastIndexOf != -1) {
      lastIndexOf++;
      extension = path.substring(lastIndexOf).toLowerCase();
    } else {
      extension = null;
    }
    if (extension == null) {
      other.detach();
      return null;
    }
    // Extensions found in PRESET_FORMATS go into the third listed attribute, and all others into
    // the fourth.
    XmlBuilder.setAttribute(other, "u0036", ValueParser.indexOf(ExportConstants.PRESET_FORMATS, extension) != -1 ? "\u516c\u5171\u7c7b\u578b" : "\u79c1\u6709\u7c7b\u578b", extension);
    // The data element does not hold the file bytes. It holds #RefFile@ followed by the path, for
    // example #RefFile@img/photo.JPG.
    XmlBuilder.setText(XmlBuilder.addChild(other, "\u6570\u636e", "u0037"), "#RefFile@" + path);
    // The path is cached only after a successful build, just before the element is flushed.
    fileRefs.put(path, id);
    flush(other);
    return id;
  }

  /**
   * Writes every top-level object of a slide. The slide becomes currentOwner, which mode 2 color
   * lookups read, and it stays set after the call.
   */
  protected void writeSlideObjects(BasicSlide basicSlide, int mode, Element anchorParent) {
    begin(mode, anchorParent);
    currentOwner = basicSlide;
    ShapeObject[] objects = basicSlide.getObjects();
    if (objects != null) {
      for (ShapeObject shape : objects) {
        // Objects with a parent are skipped here because writeGroup writes each direct child along
        // with its group.
        if (shape.getParentObject() == null) {
          Element element = writeObject(shape);
          if (element != null) {
            flush(element);
          }
        }
      }
    }
  }

  /**
   * For each placeholder in the slide's layout, adds an empty g0000 element with a fresh id. It
   * also adds a matching anchor under the given parent that holds only the reference and the
   * placeholder name. It bypasses begin, so this.mode and this.anchorParent keep their previous
   * values.
   */
  protected void writeLayoutPlaceholders(Presentation presentation, Slide slide, int mode, Element anchorParent) {
    SlideLayout slideLayout = slide.getSlideLayout();
    int holderCount = slideLayout.getHolderCount();
    for (int i = 0; i < holderCount; i++) {
      Element shapeElement = XmlBuilder.addChildWithAttributes(shapeRoot, "\u56fe\u5f62", "g0000",
          "\u5c42\u6b21 \u6807\u8bc6\u7b26 \u7ec4\u5408\u5217\u8868 \u5176\u4ed6\u5bf9\u8c61 OLE\u6570\u636e");
      String id = nextObjectId();
      XmlBuilder.setAttribute(shapeElement, "g0000", "\u6807\u8bc6\u7b26", id);
      Element anchor = XmlBuilder.addChildWithAttributes(anchorParent, "\u951a\u70b9", "u0064",
          "x\u5750\u6807 y\u5750\u6807 \u5bbd\u5ea6 \u9ad8\u5ea6 \u56fe\u5f62\u5f15\u7528 \u968f\u52a8\u65b9\u5f0f \u7f29\u7565\u56fe \u5360\u4f4d\u7b26");
      XmlBuilder.setAttribute(anchor, "u", "\u56fe\u5f62\u5f15\u7528", id);
      XmlBuilder.setAttribute(anchor, "u", "\u5360\u4f4d\u7b26", ValueParser.formatPlaceHolderType(slideLayout.getHolderType(i)));
      if (shapeElement != null) {
        flush(shapeElement);
      }
    }
  }

  /**
   * Turns the shape's outline into a path string of M, L and C commands, with Z for close, using
   * PathIterator segment codes 0, 1, 3 and 4. Unless absolute is set, the shape's start point is
   * subtracted from every coordinate. Example: a square from (10, 10) to (15, 15) with start (10,
   * 10) gives M 0.0 0.0 L 5.0 0.0 L 5.0 5.0 L 0.0 5.0 Z.
   */
  protected String getPathString(BaseShape shape, boolean absolute) {
    Shape outline = shape.getShape();
    float startX = 0.0F;
    float startY;
    if (!absolute) {
      startX = shape.getStartX();
      startY = shape.getStartY();
    } else {
      startY = 0.0F;
    }
    PathIterator pathIterator = outline.getPathIterator(null);
    StringBuffer buffer = new StringBuffer("");
    float[] coords = new float[6];
    int started = 0;
    while (!pathIterator.isDone()) {
      int currentSegment = pathIterator.currentSegment(coords);
      if (currentSegment != 0) {
        float px;
        float py;
        if (currentSegment != 1) {
          if (currentSegment != 3) {
            if (currentSegment == 4) {
              buffer.append(" ");
              buffer.append("Z");
            }
          } else {
            buffer.append(" ");
            buffer.append("C");
            appendPoint(buffer, coords[0] - startX, coords[1] - startY);
            appendPoint(buffer, coords[2] - startX, coords[3] - startY);
            px = coords[4] - startX;
            py = coords[5];
            appendPoint(buffer, px, py - startY);
          }
        } else {
          buffer.append(" ");
          buffer.append("L");
          px = coords[0] - startX;
          py = coords[1];
          appendPoint(buffer, px, py - startY);
        }
      } else {
        // Every move after the first is preceded by a space, so the string never starts with one.
        if (started != 0) {
          buffer.append(" ");
        }
        buffer.append("M");
        appendPoint(buffer, coords[0] - startX, coords[1] - startY);
        started = 1;
      }
      pathIterator.next();
    }
    return buffer.toString();
  }

  /**
   * Writes the objects listed in unit 201, 43 of the worksheet's auxiliary sheet, fetching each by
   * column with getCellObjectForFC(49, column). Charts (object type 3) go to a new ChartExporter,
   * and object type 10 is skipped. Missing entries are ignored, and every other object is written
   * and flushed.
   */
  protected void writeAuxObjects(int mode, Element anchorParent) {
    begin(mode, anchorParent);
    DoorsSheet auxSheet = worksheet.getAuxSheet();
    int[] doorsUnit = (int[]) worksheet.getAuxSheet().getDoorsUnit(201, 43);
    if (doorsUnit != null) {
      for (int column : doorsUnit) {
        ShapeObject shape = (ShapeObject) auxSheet.getCellObjectForFC(49, column);
        if (shape != null) {
          int objectType = shape.getObjectType();
          if (objectType == 3) {
            new ChartExporter(auxSheet, cellWriter).writeChildShape(anchorParent, shape, 0);
          } else if (objectType != 10) {
            Element element = writeObject(shape);
            if (element != null) {
              flush(element);
            }
          }
        }
      }
    }
  }
}

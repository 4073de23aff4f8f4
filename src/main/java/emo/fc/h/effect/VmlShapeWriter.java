/*
 * Turns one drawing object at a time into VML markup on a dom4j tree. write first calls
 * createShapeElement, which picks the element (line, rect, oval or shape) and a preset number.
 * writeShapeAttributes then adds the id, adj values, one CSS style and the fill flags, and
 * writeShapeChildren appends fill, imagedata, shadow, stroke, textbox, client data and other
 * children in a fixed order. One instance is reused for many shapes: the caller assigns
 * shapeObject before each write, and the shape id counter, the column-to-id map, the z-order
 * counter and the converted-image cache carry over from shape to shape. Most branches depend on
 * writerMode: mode 1 writes Excel ClientData and positions relative to visible cells, mode 2
 * writes Word wrap and anchoring, and other modes use slide scheme colors and placeholders.
 */
package emo.fc.h.effect;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.image.BufferedImage;

import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import text.chars.ScaleFactors;

import emo.commonkit.AttributeChecker;
import emo.commonkit.ColorUtil;
import emo.commonkit.FileCompare;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.ShapeHelper;
import emo.commonkit.SheetUtils;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.media.Media;
import emo.commonobj.PaintCache;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.doors.file.FileConstants;
import emo.ebeans.Theme;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.Relationships;
import emo.fc.html.HtmlUtils;
import emo.fc.html.SlideConstants;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.GifTemplates;
import emo.frame.shape.ShapeImageWriter;
import emo.commonkit.BitFlags;
import emo.file.ole.OleObject;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Callout;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.Formula2;
import emo.graphics.shapes.HandlePoint;
import emo.graphics.shapes.Pipe;
import emo.graphics.shapes.ShapeFormulas;
import emo.graphics.shapes.line.Line;
import emo.graphics.wordart.WordArt;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NotePage;
import emo.resource.object.format.TextureConstantsObj;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.TextObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class VmlShapeWriter {
   /**
    * Namespaces held statically and shared by all instances; officeNs carries the o: attributes
    * used below, such as spid, relid, title, insetmode and detectmouseclick.
    */
   private static Namespace officeNs = new Namespace("o", "urn:schemas-microsoft-com:office:office");
   private static Namespace wordNs = new Namespace("w", "urn:schemas-microsoft-com:office:word");
   /**
    * Suffix added to lengths written in points, so 12.5 becomes "12.5pt"; lengths written as bare
    * integers in scaled model units have no suffix.
    */
   private static String unitSuffix = "pt";
   /**
    * Preset number chosen by createShapeElement for the current shape; write passes it on to
    * writeShapeAttributes and writeShapeChildren, and writeFlip and the imagedata test compare it
    * with 75.
    */
   private int shapeType;
   /**
    * Output mode set by reset, where mode 8 is stored as 2. Branches below compare it with 1, 2,
    * 3, 4 and 7, and many of them treat "neither 1 nor 2" as the slide path.
    */
   private int writerMode;
   /**
    * Shape being written; reset sets it to null, so the caller has to assign it again before each
    * call of write.
    */
   public ShapeObject shapeObject;
   /**
    * Slide used in the non-1/2 modes for scheme colors, placeholder remapping, the note-page test
    * and the background fill.
    */
   private BasicSlide slide;
   /**
    * Sheet read in mode 1 for row heights, column widths, view spans and the z-order sort table.
    */
   public Worksheet sheet;
   /**
    * Maps a shape's column number to the id written for it. writeShapeAttributes creates it on
    * first use and records the id, and writeOleObject reads the id back for the ShapeID attribute,
    * so the attributes have to be written before the children.
    */
   private IntObjectMap shapeIdMap;
   /**
    * Image source of the shape in progress. write clears it; once writeImageData has set it, a
    * later imagedata element for the same shape reuses it without converting again.
    */
   private String imageSrc;
   /**
    * When set, mode-1 output puts shapes at 0,0 and numbers z-index by call order with
    * zOrderCounter instead of using the sheet's sort table.
    */
   private boolean notePageMode;
   /**
    * With reverseZOrder, the position found in the sort table is shifted by zOrderCounter before
    * the +1 is applied.
    */
   private boolean reverseZOrder;
   private int zOrderCounter;
   /**
    * Counts of leading rows and columns whose sizes mode 1 subtracts, so that positions become
    * relative to the first visible cell.
    */
   private int rowCount;
   private int columnCount;
   /**
    * Resolved picture path mapped to the converted file name, so a picture shared by several
    * shapes is compressed or converted only once per writer.
    */
   private HashMap<String, String> imageSrcCache;
   /**
    * Set only when reset receives mode 2. It keeps the full path of a compressed metafile; without
    * it only the file name after the last separator is kept.
    */
   private boolean skipConvert;
   /**
    * Set by writeImageData when a media shape's view image is saved as a temporary GIF.
    * writeStroke then turns the stroke off, and the crop attributes are skipped for that image.
    */
   private boolean imageConverted;
   /**
    * Export context used by writeImageFill and by the pattern branches of writeStroke and
    * writeFill to register image relationships; writeShapeTo supplies it.
    */
   private SheetView exporter;
   /**
    * Relationship target bound for the pattern image of an object-type-10 fill; the other fills
    * bind the exporter's sheet instead.
    */
   private Relationships document;
   /**
    * Tables for appendHexByte: hex digit i of a 32-bit value is hexDigits[(value >> bitShifts[i])
    * & 15], and entries 6 and 7 select the two digits of the low byte.
    */
   private final char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
   private final int[] bitShifts = new int[]{28, 24, 20, 16, 12, 8, 4, 0};
   private Namespace vmlNs = new Namespace("v", "urn:schemas-microsoft-com:vml");
   private Namespace excelNs = new Namespace("x", "urn:schemas-microsoft-com:office:excel");
   private Namespace pptNs = new Namespace("p", "urn:schemas-microsoft-com:office:powerpoint");
   /**
    * Numeric tail of generated ids: the first shape gets "_x0000_s1026" and each call of
    * writeShapeAttributes takes the next number, even when a fixed id is written instead.
    */
   protected int shapeIdCounter = 1026;

   /**
    * Same as the two-argument constructor with a null exporter; the exporter argument is not
    * stored by reset.
    */
   public VmlShapeWriter(int v) {
      this(v, (Object)null);
   }

   /**
    * reset applies the mode rules, so mode 8 is stored as 2 and mode 2 turns on skipConvert.
    */
   public VmlShapeWriter(int v, Object exporter) {
      this.reset(v, exporter);
   }

   /**
    * Writes the rotation CSS property, reading the angle from the connector model for connectors
    * and from the shape object otherwise. The angle is cut to three decimals: 12.34567 becomes
    * (int)12345.67 = 12345 and then 12.345. A zero angle writes nothing.
    */
   private void writeRotation(boolean isConnector, DefaultIValue value) {
      BaseShape baseShape = this.shapeObject.getShapeByPointer();
      float angle;
      if (isConnector) {
         Connector con = (Connector)baseShape;
         angle = con.getMRotation();
      } else {
         angle = this.shapeObject.getRotateAngle();
      }

      String s = null;
      if (angle != 0.0F) {
         s = String.valueOf((int)(angle * 1000.0F) / 1000.0F);
      }

      if (s != null) {
         value.addAttribute("rotation", s);
      }

   }

   /**
    * Fills a v:shadow element from the shadow attributes in the shared library and returns false
    * when no shadow should be written, after which the caller removes the element. When
    * getShadowType yields Integer.MAX_VALUE, the preset drawType is expanded through
    * FcShapeLayout.getShadowParams and a fixed matrix table; any other type reads offsets, origin
    * and matrix from stored values. shPositionType receives the writer mode and decides whether a
    * color or the "gray" fallback is written.
    */
   protected static boolean writeShadow(Element shadowElement, ShapeObject shapeObject, int shPositionType) {
      SharedAttrLib doorsDoc = shapeObject.getCellObjectSheet().getParent().getSharedAttrLib();
      int sAttrType = shapeObject.getShadowAttLib();
      int sAttrIndex = shapeObject.getShadowAttRow();
      // Object types 8, 31 and 32 return false before any attribute is read.
      if (shapeObject.getObjectType() == 8 || shapeObject.getObjectType() == 31 || shapeObject.getObjectType() == 32) {
         return false;
      }

      if (!CharAttrHelper.isShadowEnabled(doorsDoc, sAttrIndex, sAttrType)) {
         return false;
      }

      String obscured = null;
      if (CharAttrHelper.isUnderline(doorsDoc, sAttrIndex, sAttrType)) {
         obscured = "t";
      }

      String opacity = null;
      // Only a stored alpha of exactly 128 produces the opacity attribute ".5"; any other alpha
      // writes none.
      if (CharAttrHelper.getShadowAlpha(doorsDoc, sAttrIndex, sAttrType) == 128) {
         opacity = ".5";
      }

      int drawType = CharAttrHelper.getShadowType(doorsDoc, sAttrIndex, sAttrType);
      Color pVal = CharAttrHelper.getCharColor(doorsDoc, sAttrIndex, sAttrType);
      // With no stored color, the color is computed from the shape, the alpha, the preset type and
      // its blend value.
      if (pVal == null) {
         pVal = ShapeFunctions.computeShadowColor(doorsDoc, shapeObject, null, CharAttrHelper.getShadowAlpha(doorsDoc, sAttrIndex, sAttrType), drawType, 0, ShapeFunctions.getShadowBlend(doorsDoc, shapeObject, drawType, 0));
      }

      String color = null;
      // An explicit color is kept only in mode 2 or for object type 10; otherwise it stays null
      // unless the emboss branches below set it, and the final block writes "gray" or nothing.
      if (shPositionType == 2 || shapeObject.getObjectType() == 10) {
         color = CellAttrUtil.toHex(pVal);
      }

      // Defaults for a perspective shadow with the color2 "shadow add(102)"; each branch below
      // overrides only what it needs, and an empty matrix means no matrix attribute.
      String type = "perspective";
      String color2 = "shadow add(102)";
      String origin;
      String offset;
      String offset2;
      String matrix = "";
      int shType = CharAttrHelper.getShadowType(doorsDoc, sAttrIndex, sAttrType);
      // Preset path: drawType selects one of the built-in shadows.
      if (shType == Integer.MAX_VALUE) {
         // In mode 7, a placeholder of type 4 only gets obscured="t" and returns true here, so it
         // carries no on attribute.
         if (shPositionType == 7 && shapeObject.getPlaceHolderType() == 4) {
            shadowElement.addAttribute("obscured", "t");
            return true;
         }

         if (drawType == 20) {
            return false;
         }

         int x = CharAttrHelper.getShadowDistanceX(doorsDoc, sAttrIndex, sAttrType);
         int y = CharAttrHelper.getShadowDistanceY(doorsDoc, sAttrIndex, sAttrType);
         // A type-13 preset with zero distance and the color #808080 counts as no shadow.
         if (drawType == 13 && x == 0 && y == 0 && "#808080".equalsIgnoreCase(color)) {
            return false;
         }

         // getShadowParams returns the kind in data[0], the offset in data[1..2], the second
         // offset in data[3..4] (doubled below) and origin markers in data[11..12]. Kind 2 drops
         // color2, 5 makes an emboss with a darkened line color, 1 a double shadow, and any other
         // kind clears both type and color2.
         int[] data = FcShapeLayout.getShadowParams(drawType, x, y);
         if (data[0] == 2) {
            color2 = null;
         } else if (data[0] == 5) {
            if (color == null) {
               color = "lineOr darken(153)";
            }

            type = "emboss";
         } else if (data[0] == 1) {
            type = "double";
         } else {
            color2 = null;
            type = null;
         }

         int offsetx = data[1];
         int offsety = data[2];
         // Example: data[3] = 1 and data[4] = -1 give offset2 "2pt,-2pt"; when both are 0, offset2
         // is left out.
         x = data[3] * 2;
         y = data[4] * 2;
         offset = offsetx + unitSuffix + "," + offsety + unitSuffix;
         if (x == 0 && y == 0) {
            offset2 = null;
         } else {
            offset2 = x + unitSuffix + "," + y + unitSuffix;
         }

         String oi;
         String oj;
         // Most preset types take the origin from the stored rise and drop, negated for drawType
         // 8. Types 10, 11, 14, 15 and 18 read it from data[11] and data[12] instead.
         if (drawType != 10 && drawType != 11 && drawType != 14 && drawType != 15 && drawType != 18) {
            float dOi = CharAttrHelper.getRise(doorsDoc, sAttrIndex, sAttrType);
            Float oiF = drawType == 8 ? dOi * -1.0F : dOi;
            Float ojF = drawType == 8 ? CharAttrHelper.getDrop(doorsDoc, sAttrIndex, sAttrType) * -1.0F : CharAttrHelper.getDrop(doorsDoc, sAttrIndex, sAttrType);
            // Halves are written without the leading zero, zero is left empty and other values use
            // Float.toString; e.g. -0.5 gives "-.5" and 0.25 gives "0.25".
            if (oiF == 0.5F) {
               oi = ".5";
            } else if (oiF == -0.5F) {
               oi = "-.5";
            } else if (oiF == 0.0F) {
               oi = "";
            } else {
               oi = Float.toString(oiF);
            }

            if (ojF == 0.5F) {
               oj = ".5";
            } else if (ojF == -0.5F) {
               oj = "-.5";
            } else if (ojF == 0.0F) {
               oj = "";
            } else {
               oj = Float.toString(ojF);
            }
         } else {
            // Here ±32768 stand for ±.5, and any other value leaves that component empty.
            if (data[11] == 32768) {
               oi = ".5";
            } else if (data[11] == -32768) {
               oi = "-.5";
            } else {
               oi = "";
            }

            if (data[12] == 32768) {
               oj = ".5";
            } else if (data[12] == -32768) {
               oj = "-.5";
            } else {
               oj = "";
            }
         }

         // Two empty parts mean no origin attribute at all; otherwise both are joined with a
         // comma, so ".5" and "" give ".5,".
         if (oi.length() == 0 && oj.length() == 0) {
            origin = null;
         } else {
            origin = oi + "," + oj;
         }

         // Each listed preset drawType gets a fixed matrix string; unlisted types keep the empty
         // matrix, which is then omitted.
         if (drawType == 2) {
            matrix = ",56756f,,.5";
         } else if (drawType == 3) {
            matrix = ",-56756f,,.5";
         } else if (drawType == 6) {
            matrix = ",56756f,,-.5";
         } else if (drawType == 7) {
            matrix = ",-56756f,,-.5";
         } else if (drawType == 8) {
            matrix = ".75,,,.75";
         } else if (drawType == 9) {
            matrix = "1.25,,,1.25";
         } else if (drawType == 10) {
            // drawType 10 uses a separate matrix for object type 2 when its factor is exactly 0.5.
            if (shapeObject.getObjectType() == 2 && CharAttrHelper.getFactor(doorsDoc, sAttrIndex, sAttrType) == 0.5D) {
               matrix = ",46340f,,.5,,-4768371582e-16";
            } else {
               matrix = ",92680f,,,,-95367431641e-17";
            }
         } else if (drawType == 11) {
            matrix = ",-92680f,,,,-95367431641e-17";
         } else if (drawType == 14) {
            matrix = ",92680f,,-1,,-95367431641e-17";
         } else if (drawType == 15) {
            matrix = ",-92680f,,-1,,-95367431641e-17";
         } else if (drawType == 18) {
            matrix = ",,,.5,,-4768371582e-16";
         } else if (drawType == 19) {
            matrix = ",,,-1";
         }
      } else {
         // Stored path: the offset comes from the gutter and padding values and offset2 from the
         // right and left values, all cut to whole points; offset2 is dropped when both of its
         // parts are 0.
         int offsetx = (int)CharAttrHelper.getGutter(doorsDoc, sAttrIndex, sAttrType);
         int offsety = (int)CharAttrHelper.getPadding(doorsDoc, sAttrIndex, sAttrType);
         offset = offsetx + unitSuffix + "," + offsety + unitSuffix;
         int x = (int)CharAttrHelper.getRight(doorsDoc, sAttrIndex, sAttrType);
         int y = (int)CharAttrHelper.getLeft(doorsDoc, sAttrIndex, sAttrType);
         if (x == 0 && y == 0) {
            offset2 = null;
         } else {
            offset2 = x + unitSuffix + "," + y + unitSuffix;
         }

         // Stored type 2 is a perspective shadow with an explicit origin and matrix, type 1 is
         // double, type 5 is emboss, and any other type keeps only on, color and the offsets.
         if (shType == 2) {
            float dMatrixX = CharAttrHelper.getBottom(doorsDoc, sAttrIndex, sAttrType);
            float dMatrixY = CharAttrHelper.getTop(doorsDoc, sAttrIndex, sAttrType);
            // Origin is written as "x,y" with zero parts left empty; e.g. a bottom value of 0 and
            // a top value of -0.5 give ",-0.5".
            origin = (dMatrixX != 0.0F ? "" + dMatrixX : "") + ",";
            if (dMatrixY != 0.0F) {
               origin = origin + dMatrixY;
            }

            // A 4-element array gives 4 matrix fields and any other length gives 6. Listed plain
            // values print through String.valueOf, other nonzero values through formatScalar and
            // zeros as empty fields; in the 6-field form -16 and -8 map to fixed exponent strings.
            float[] mat = CharAttrHelper.getCharFloats(doorsDoc, sAttrIndex, sAttrType);
            if (mat.length == 4) {
               for(int i = 0; i < 4; ++i) {
                  String temp;
                  if (mat[i] == 0.5F || mat[i] == -0.5F || mat[i] == 0.75F || mat[i] == -1.25F || mat[i] == 1.25F || mat[i] == -1.0F) {
                     temp = String.valueOf(mat[i]);
                  } else if (mat[i] != 0.0F) {
                     temp = formatScalar(mat[i]);
                  } else {
                     temp = "";
                  }

                  matrix = matrix + temp + (i != 3 ? "," : "");
               }
            } else {
               for(int i = 0; i < 6; ++i) {
                  String temp;
                  if (mat[i] == -16.0F) {
                     temp = "-95367431641e-17";
                  } else if (mat[i] == -8.0F) {
                     temp = "-4768371582e-16";
                  } else if (mat[i] == 0.5F || mat[i] == -0.5F || mat[i] == 0.75F || mat[i] == -1.25F || mat[i] == 1.25F || mat[i] == -1.0F) {
                     temp = String.valueOf(mat[i]);
                  } else if (mat[i] != 0.0F) {
                     temp = formatScalar(mat[i]);
                  } else {
                     temp = "";
                  }

                  matrix = matrix + temp + (i != 5 ? "," : "");
               }
            }

            color2 = null;
            type = "perspective";
         } else if (shType == 1) {
            type = "double";
            color2 = "shadow add(102)";
            origin = null;
         } else if (shType != 5) {
            color2 = null;
            origin = null;
            type = null;
         } else {
            if (color == null) {
               color = "lineOr darken(153)";
            }

            type = "emboss";
            color2 = "shadow add(102)";
            origin = null;
         }
      }

      // Attributes are added only when set. A color without a leading '#' gets one, and with no
      // color every mode other than 1 and 2 writes "gray".
      shadowElement.addAttribute("on", "t");
      if (type != null) {
         shadowElement.addAttribute("type", type);
      }

      if (color != null) {
         if (color.indexOf("#") != 0) {
            color = "#" + color;
         }

         shadowElement.addAttribute("color", color);
      } else if (shPositionType != 1 && shPositionType != 2) {
         shadowElement.addAttribute("color", "gray");
      }

      if (obscured != null) {
         shadowElement.addAttribute("obscured", "t");
      }

      if (opacity != null) {
         shadowElement.addAttribute("opacity", opacity);
      }

      if (color2 != null) {
         shadowElement.addAttribute("color2", color2);
      }

      if (origin != null) {
         shadowElement.addAttribute("origin", origin);
      }

      if (offset != null) {
         shadowElement.addAttribute("offset", offset);
      }

      if (offset2 != null) {
         shadowElement.addAttribute("offset2", offset2);
      }

      if (matrix.length() != 0) {
         shadowElement.addAttribute("matrix", matrix);
      }

      return true;
   }

   /**
    * Writes the adj attribute. Connectors turn their morph points into 0..21600 fractions of the
    * start-to-end box; an arc (type 19) turns its geometry into adjInfo, which writeShapePath
    * later uses for the path; other shapes join the model's adjust values with commas. A shape
    * with no adjust values writes nothing.
    */
   private void writeAdjustments(Element valueElement, int[] adjInfo) {
      int type = this.shapeObject.getShapeType();
      if (ShapeAttributeUtils.isConnector(type, false)) {
         StringBuffer adjValue = new StringBuffer();
         Connector con = (Connector)this.shapeObject.getShapeByPointer();
         int shType = con.getType();
         Point2D.Float[] adj = con.getMMorphPoint();
         if (adj != null && adj.length > 0) {
            Point2D.Float startPos = con.getMStartPoint();
            Point2D.Float endPos = con.getMEndPoint();
            float delta;
            // Minimum extent that keeps width and height above zero in the divisions below: 1 in
            // most modes and Units.pointScale * 0.05 in mode 2.
            if (this.writerMode == 2) {
               delta = Units.pointScale * 0.05F;
            } else {
               delta = 1.0F;
            }

            if (endPos.x - startPos.x < delta) {
               endPos.setLocation(startPos.x + delta, endPos.y);
            }

            if (endPos.y - startPos.y < delta) {
               endPos.setLocation(endPos.x, startPos.y + delta);
            }

            // Example: start x 0, width 100 and adj[0].x 25 give 25 * 21600 / 100 = 5400.
            // Connector types 34/38 write one value, 35/39 two and 36/40 three; any other type
            // writes no adj.
            float width = endPos.x - startPos.x;
            float height = endPos.y - startPos.y;
            switch(shType) {
            case 34:
            case 38:
               adjValue.append((int)((adj[0].x - startPos.x) * 21600.0F / width));
               break;
            case 35:
            case 39:
               adjValue.append((int)((adj[0].x - startPos.x) * 21600.0F / width));
               adjValue.append(',');
               adjValue.append((int)((adj[1].y - startPos.y) * 21600.0F / height));
               break;
            case 36:
            case 40:
               adjValue.append((int)((adj[0].x - startPos.x) * 21600.0F / width));
               adjValue.append(',');
               adjValue.append((int)((adj[1].y - startPos.y) * 21600.0F / height));
               adjValue.append(',');
               adjValue.append((int)((adj[2].x - startPos.x) * 21600.0F / width));
               break;
            default:
               break;
            }
         }

         if (adjValue.length() > 0) {
            valueElement.addAttribute("adj", adjValue.toString());
         }
      } else {
         String adjValue;
         if (type == 19) {
            Arc arcPlot = (Arc)this.shapeObject.getShapeByPointer();
            // An ungrouped arc is flipped to its displayed orientation before its geometry is
            // read, and the same flip call runs again after adjInfo is filled.
            if (this.shapeObject.getGroup() == null) {
               arcPlot.flip(this.shapeObject.isHorizontalFlip(), this.shapeObject.isVerticalFlip());
            }

            float lastX = this.shapeObject.getX();
            float lastY = this.shapeObject.getY();
            float halfWidth = arcPlot.getLong() / 2.0F;
            float halfHeight = arcPlot.getShort() / 2.0F;
            float cetX = arcPlot.getOvalCenterX();
            float cetY = arcPlot.getOvalCenterY();
            float left = cetX - halfWidth;
            float top = cetY - halfHeight;
            float right = cetX + halfWidth;
            float bottom = cetY + halfHeight;
            Point2D[] mPoints = arcPlot.getMorphPoint();
            float firstPointX = (float)mPoints[0].getX();
            float firstPointY = (float)mPoints[0].getY();
            float secondPointX = (float)mPoints[1].getX();
            float secondPointY = (float)mPoints[1].getY();
            // Coordinates are made relative to the shape's origin and scaled so that half the
            // ellipse width or height equals 21600; e.g. a half width of 50 gives a factor of 432,
            // so a point 25 to the right becomes 10800. Slots 0..7 hold the bounds and both morph
            // points, 8..15 repeat them, 16..17 the center and 18..19 the scaled shape size used
            // as coordsize.
            float scaleX = 21600.0F / halfWidth;
            float scaleY = 21600.0F / halfHeight;
            float cetXF = (cetX - lastX) * scaleX;
            float cetYF = (cetY - lastY) * scaleY;
            adjInfo[0] = (int)((left - lastX) * scaleX);
            adjInfo[1] = (int)((top - lastY) * scaleY);
            adjInfo[2] = (int)((right - lastX) * scaleX);
            adjInfo[3] = (int)((bottom - lastY) * scaleY);
            adjInfo[4] = (int)((firstPointX - lastX) * scaleX);
            adjInfo[5] = (int)((firstPointY - lastY) * scaleY);
            adjInfo[6] = (int)((secondPointX - lastX) * scaleX);
            adjInfo[7] = (int)((secondPointY - lastY) * scaleY);
            adjInfo[8] = adjInfo[0];
            adjInfo[9] = adjInfo[1];
            adjInfo[10] = adjInfo[2];
            adjInfo[11] = adjInfo[3];
            adjInfo[12] = adjInfo[4];
            adjInfo[13] = adjInfo[5];
            adjInfo[14] = adjInfo[6];
            adjInfo[15] = adjInfo[7];
            adjInfo[16] = (int)cetXF;
            adjInfo[17] = (int)cetYF;
            adjInfo[18] = (int)(this.shapeObject.getWidth() * scaleX);
            adjInfo[19] = (int)(this.shapeObject.getHeight() * scaleY);
            if (this.shapeObject.getGroup() == null) {
               arcPlot.flip(this.shapeObject.isHorizontalFlip(), this.shapeObject.isVerticalFlip());
            }

            // Angles are shifted by -360, reduced to at most 360 and made non-negative, then the
            // integer part is multiplied by 65536; e.g. a start angle of 400 gives 40 and then
            // 2621440. The adj value holds both angles and the scaled center.
            double startAngl = arcPlot.getStartAngle() - 360.0D;
            double endAngle = arcPlot.getEndAngle() - 360.0D;

            while(startAngl > 360.0D) {
               startAngl -= 360.0D;
            }

            if (startAngl < 0.0D) {
               startAngl = -startAngl;
            }

            while(endAngle > 360.0D) {
               endAngle -= 360.0D;
            }

            if (endAngle < 0.0D) {
               endAngle = -endAngle;
            }

            int startAngle = (int)startAngl * 65536;
            int endingAngle = (int)endAngle * 65536;
            StringBuffer sbAdj = new StringBuffer();
            sbAdj.append(startAngle).append(',').append(endingAngle).append(',').append(adjInfo[16]).append(',').append(adjInfo[17]);
            adjValue = sbAdj.toString();
         } else {
            // Other shapes: the model's adjust array joined with commas, so {5400, 10800} gives
            // "5400,10800"; a null array returns without an attribute.
            int[] adj = this.shapeObject.getShapeByPointer().getAdj();
            if (adj == null) {
               return;
            }

            int adjLength = adj.length;
            StringBuffer sbAdj = new StringBuffer();

            for(int i = 0; i < adjLength; ++i) {
               sbAdj.append(adj[i]);
               if (i + 1 != adjLength) {
                  sbAdj.append(',');
               }
            }

            adjValue = sbAdj.toString();
         }

         valueElement.addAttribute("adj", adjValue);
      }

   }

   /**
    * Writes the attributes of the shape element and returns the shape type used. The order
    * matters: the id is allocated and recorded before writeShapeChildren reads it for OLE objects,
    * and writeAdjustments fills adjInfo before writeShapePath reads it for arcs. Position, size,
    * rotation, flip, anchoring, z-index, visibility and wrap style are collected in one CSS value
    * and attached as a single style attribute.
    */
   private int writeShapeAttributes(Element paraElement, Element valueElement, boolean isOleObject, boolean ooImage, int shapetype) {
      String wordSpId = null;
      // A negative shapetype falls back to the model's own shape type.
      int type = shapetype >= 0 ? shapetype : this.shapeObject.getShapeType();
      // Types 204..282 may have a fixed id from FcShapeLayout.getWordShapeId; when they do, it
      // becomes the element id and the generated id goes into o:spid.
      if (type >= 204 && type <= 282) {
         wordSpId = FcShapeLayout.getWordShapeId(type);
         if (wordSpId != null) {
            valueElement.addAttribute("id", wordSpId);
         }
      }

      String waterMark = null;
      // Watermark shapes of object type 0 or 2 also get a fixed id and keep the generated id in
      // o:spid; a later fixed id replaces an earlier one on the same element.
      if (this.shapeObject.getWaterMarkStringByPointer() != null) {
         int objType = this.shapeObject.getObjectType();
         if (objType == 0) {
            waterMark = "WordPictureWatermark3";
         } else if (objType == 2) {
            waterMark = "PowerPlusWaterMarkObject3";
         }
      }

      if (waterMark != null) {
         valueElement.addAttribute("id", waterMark);
      }

      // The counter advances for every shape that reaches this line, even when the map below
      // stores a fixed id instead.
      String shapeId = "_x0000_s" + this.shapeIdCounter++;
      if (this.shapeIdMap == null) {
         this.shapeIdMap = new IntObjectMap(10);
      }

      // The map keeps the id that ends up as the element id for types 204..282, and the generated
      // id for all others, keyed by column number.
      if (type >= 204 && type <= 282 && wordSpId != null) {
         this.shapeIdMap.put(this.shapeObject.getColumnNumber(), wordSpId);
      } else {
         this.shapeIdMap.put(this.shapeObject.getColumnNumber(), shapeId);
      }

      // Mode 4 also puts the generated id on the parent element, unless the output is ooImage.
      if (!ooImage && this.writerMode == 4) {
         paraElement.addAttribute("id", shapeId);
      }

      QName idName;
      // Three id layouts: a fixed id plus o:spid; the generated id alone; or, in mode 1 for a
      // shape whose name is not the default one, the shape's name as id plus o:spid.
      if (type >= 204 && type <= 282 || waterMark != null) {
         idName = new QName("spid", officeNs);
         valueElement.addAttribute(idName, shapeId);
      } else if (this.writerMode != 1 || this.shapeObject.getIsDefaultName()) {
         valueElement.addAttribute("id", shapeId);
      } else {
         valueElement.addAttribute("id", this.shapeObject.getName());
         idName = new QName("spid", officeNs);
         valueElement.addAttribute(idName, shapeId);
      }

      if (isOleObject && this.shapeObject.getObjectType() == 21) {
         valueElement.addAttribute("editas", "canvas");
      }

      // Only arcs (type 19) need the 20-slot buffer that writeAdjustments fills and writeShapePath
      // reads; for other shapes null is passed.
      int[] adjInfo = null;
      if (type == 19) {
         adjInfo = new int[20];
      }

      this.writeAdjustments(valueElement, adjInfo);
      // Hyperlinks are written only in modes 1 and 2.
      if ((this.writerMode == 1 || this.writerMode == 2) && this.shapeObject.getHyperLinkByPointer() != null) {
         HyperLink link = (HyperLink)this.shapeObject.getHyperLinkByPointer();
         this.writeHyperlink(valueElement, link);
      }

      DefaultIValue styleValue = new DefaultIValue();
      styleValue.setCSS(true);
      styleValue.setAddLineBreak(false);
      // position:absolute is left out only for inline shapes (layout type 6) in mode 2 output that
      // is not ooImage.
      if (this.writerMode != 2 || ooImage || this.shapeObject.getLayoutType() != 6) {
         styleValue.addAttribute("position", "absolute");
      }

      styleValue.addAttribute("text-indent", "0");
      // Line elements get from/to coordinates at the end of this method instead of a box position;
      // mode 2 still needs left:0.
      if (!"line".equalsIgnoreCase(valueElement.getName())) {
         this.writePosition(ooImage, styleValue, isOleObject, valueElement);
      } else if (this.writerMode == 2) {
         styleValue.addAttribute("left", "0");
      }

      boolean isConnector = ShapeAttributeUtils.isConnector(type, false);
      int convertTypeFlag = FcShapeLayout.getConvertType(this.shapeObject);
      // Shapes drawn as a native path (convert type 3) and free tables skip rotation and flip, and
      // they also fall into the unfilled branch below.
      boolean nativeShapeFunctionVML = convertTypeFlag == 3 || this.shapeObject.isPGFreeTable();
      if (!nativeShapeFunctionVML) {
         this.writeRotation(isConnector, styleValue);
         this.writeFlip(isConnector, styleValue, type);
      }

      // Mode 2 takes z-index and anchoring from writeAnchorLayout; mode 1 computes the z-index
      // here; ooImage output writes neither.
      if (this.writerMode == 2 && !ooImage) {
         writeAnchorLayout(this.shapeObject, styleValue, valueElement);
      } else if (this.writerMode == 1 && !ooImage) {
         String s = null;
         // Note-page output numbers shapes 1, 2, 3 and so on in the order of the calls.
         if (this.notePageMode) {
            if (this.zOrderCounter == 0) {
               this.zOrderCounter = 1;
            } else {
               ++this.zOrderCounter;
            }

            s = String.valueOf(this.zOrderCounter);
         } else {
            // Otherwise the z-index is one plus the shape's position in the sheet's sort table,
            // plus zOrderCounter when reverseZOrder is set; e.g. a column number found at index 2
            // gives "3". A shape not in the table, or a missing table, gets "1".
            int[] sortTable = (int[])this.sheet.getAuxSheet().getDoorsUnit(201, 43);
            if (sortTable != null) {
               int columnN = this.shapeObject.getColumnNumber();
               int items = sortTable.length;

               for(int i = 0; i < items; ++i) {
                  if (sortTable[i] == columnN) {
                     int zIndex = i;
                     if (this.reverseZOrder) {
                        zIndex = this.zOrderCounter + i;
                     }

                     ++zIndex;
                     s = String.valueOf(zIndex);
                     break;
                  }
               }
            }

            if (s == null) {
               s = "1";
            }
         }

         styleValue.addAttribute("z-index", s);
      }

      // Mode 2 writes no visibility. Hide state 1 gives hidden; in mode 1 an object of type 10
      // follows its own comment-visibility flag.
      if (this.writerMode != 2) {
         String v;
         int state = this.shapeObject.getHide();
         if (state == 1) {
            v = "hidden";
            styleValue.addAttribute("visibility", v);
         } else if (this.writerMode == 1 && this.shapeObject.getObjectType() == 10) {
            if (this.shapeObject.getCommentVisible() == 1) {
               v = "visible";
            } else {
               v = "hidden";
            }

            styleValue.addAttribute("visibility", v);
         }
      }

      // Path and coordsize come from writeShapePath, which uses adjInfo for arcs and writes
      // nothing for most other shapes.
      if (!"line".equalsIgnoreCase(valueElement.getName())) {
         writeShapePath(valueElement, this.shapeObject, adjInfo);
      }

      SharedAttrLib doorsDoc = this.shapeObject.getCellObjectSheet().getParent().getSharedAttrLib();
      int pAttRow = this.shapeObject.getFillAttRow();
      int pAttLib = this.shapeObject.getFillAttLib();
      // filled="t" requires the fill to be on, no native path and a convert type other than 4 and
      // 5; connectors pass this test but get no filled attribute at all.
      if (FillPaintKit.isFillOn(doorsDoc, pAttRow, pAttLib) && !nativeShapeFunctionVML && convertTypeFlag != 4 && convertTypeFlag != 5) {
         if (!ShapeAttributeUtils.isConnector(this.shapeObject.getShapeType(), false)) {
            valueElement.addAttribute("filled", "t");
            Color color;
            int colorIndex;
            // Outside modes 1 and 2, an automatic fill color is passed as scheme index 4 with no
            // explicit color, so colorValue takes the slide's scheme color. Modes 1 and 2 turn the
            // automatic color into Theme.highlightText.
            if (this.writerMode != 1 && this.writerMode != 2 && FillPaintKit.isAutoColor(doorsDoc, pAttRow, pAttLib)) {
               color = null;
               colorIndex = 4;
            } else {
               color = FillPaintKit.isAutoColor(doorsDoc, pAttRow, pAttLib) ? Theme.highlightText : FillPaintKit.getFillColor(doorsDoc, pAttRow, pAttLib);
               colorIndex = FillPaintKit.getSolidSchemeIndex(doorsDoc, pAttRow, pAttLib);
            }

            String fillcolor = this.colorValue(color, colorIndex, "white");
            valueElement.addAttribute("fillcolor", fillcolor);
         }
      } else {
         // In mode 7, placeholders of type 11 and 4 get no filled attribute.
         boolean filled = true;
         if (this.writerMode == 7) {
            int placeType = this.shapeObject.getPlaceHolderType();
            if (placeType == 11 || placeType == 4) {
               filled = false;
            }
         }

         if (filled) {
            valueElement.addAttribute("filled", "f");
         }
      }

      if (this.shapeObject.getAlternativeText() != null) {
         valueElement.addAttribute("alt", this.shapeObject.getAlternativeText());
      }

      // Shapes with text content (content type 7) carry mso-wrap-style, square or none according
      // to the text attributes.
      ShapeEditor editor = this.shapeObject.getDataByPointer();
      if (editor != null && editor.getContentType() == 7) {
         boolean wrapSquare = TextAttrUtil.isWrapSquare(doorsDoc, this.shapeObject.getTextAttRow(), this.shapeObject.getTextAttLib());
         styleValue.addAttribute("mso-wrap-style", wrapSquare ? "square" : "none");
      }

      // The style is attached only when at least one property was set; CompoundAttribute writes
      // the collected pairs as one CSS string.
      if (styleValue.size() > 0) {
         valueElement.add(new CompoundAttribute("style", styleValue));
      }

      // Mode 2 ooImage output of object type 21 that is not an OLE object gets
      // o:preferrelative="f".
      if (this.writerMode == 2 && this.shapeObject.getObjectType() == 21 && ooImage && !isOleObject) {
         QName preferElement = new QName("preferrelative", officeNs);
         valueElement.addAttribute(preferElement, "f");
      }

      // Line elements get from and to only after the style is attached.
      if ("line".equalsIgnoreCase(valueElement.getName())) {
         this.writeLineCoords(valueElement, ooImage);
      }

      return type;
   }

   /**
    * Writes href and title from a hyperlink, prefixed by link kind: internal links (index 1)
    * become "#target" in modes 1 and 2 and are dropped in other modes, file paths get "file:",
    * mail links "mailto:", and any other kind uses the absolute address. A blank address or an
    * empty result writes nothing.
    */
   private void writeHyperlink(Element valueElement, HyperLink link) {
      String href = link.getHyperlinkAddress();
      if (href != null && href.trim().length() != 0) {
         int linkType = link.getHyperlinkIndex();
         int extType = link.getHyperlinkType();
         String value = null;
         if (linkType == 1) {
            if (this.writerMode == 1 || this.writerMode == 2) {
               value = "#";
               // In mode 1 an internal link of kind 0 is dropped. Kind 1 points at a bookmark and
               // uses "_Top" when there is no bookmark and the WP type is 0. Other kinds only get
               // '#', so "Sheet2!A1" becomes "#Sheet2!A1".
               if (extType == 0 && this.writerMode == 1) {
                  href = null;
               } else if (extType != 1) {
                  href = value + href;
               } else {
                  href = link.getWPBookmartName();
                  if (href == null && link.getWPType() == 0) {
                     href = "_Top";
                  }

                  if (href != null && href.length() != 0) {
                     href = value + href;
                  } else {
                     href = null;
                  }
               }
            } else {
               href = null;
            }
         } else if (linkType == 2) {
            // A ':' at index 1, as in "C:\a.doc", or a leading ".." marks a local path that gets
            // "file:"; other addresses of this kind are left unchanged.
            if (href.indexOf(58) == 1 || href.startsWith("..")) {
               value = "file:";
               href = value + href;
            }
         } else if (linkType == 3) {
            value = "mailto:";
            // An address that already starts with mailto: is not prefixed a second time.
            if (!href.startsWith("mailto:")) {
               href = value + href;
            }
         } else {
            href = link.getAbsoluteAddress();
         }

         if (href != null && href.length() != 0) {
            valueElement.addAttribute("href", href);
            String title = link.getTipText();
            if (title != null && title.length() != 0) {
               valueElement.addAttribute("title", title);
            }
         }

      }
   }

   /**
    * Adds left/top (margin-left/margin-top in modes 1 and 2), width and height to the CSS style.
    * Without ooImage the values are in points with the pt suffix; with ooImage they are bare
    * integers in scaled model units. For OLE objects it also writes coordorigin and coordsize on
    * the element.
    */
   private void writePosition(boolean ooImage, DefaultIValue value, boolean isOleObject, Element valueElement) {
      String top = "top";
      String left = "left";
      String coordorigin = null;
      String coordsize = null;
      if (!ooImage) {
         float frameX;
         float frameY;
         float frameWidth;
         float frameHeight;
         // Connectors take their box from the start and end points instead of the shape bounds.
         if (ShapeAttributeUtils.isConnector(this.shapeObject.getShapeType(), false)) {
            float[] pos = getConnectorPoints(false, this.shapeObject, this.writerMode);
            frameX = pos[0];
            frameY = pos[1];
            frameWidth = pos[2] - frameX;
            frameHeight = pos[3] - frameY;
            // Mode 1 positions are relative to the visible area, so the heights of the first
            // rowCount rows and the widths of the first columnCount columns are subtracted.
            if (this.writerMode == 1) {
               for(int i = 0; i < this.rowCount; ++i) {
                  frameY -= (float)this.sheet.getRowHeight(i);
               }

               for(int i = 0; i < this.columnCount; ++i) {
                  frameX -= (float)this.sheet.getColumnWidth(i, true);
               }
            }

            // In mode 2 getConnectorPoints already returns points; the other modes divide here.
            if (this.writerMode != 2) {
               frameX /= Units.pointScale;
               frameY /= Units.pointScale;
               frameWidth /= Units.pointScale;
               frameHeight /= Units.pointScale;
            }
         } else {
            // A shape drawn as a converted polygon uses its displayed outline instead of the model
            // position: convert type 3, any converted type with a rotation, or a free table.
            int cFlag = FcShapeLayout.getConvertType(this.shapeObject);
            boolean tofPolygon = cFlag == 3 || cFlag != -1 && this.shapeObject.getRotateAngle() != 0.0F || this.shapeObject.isPGFreeTable();
            Rectangle outline = null;
            if (tofPolygon) {
               outline = this.shapeObject.getShowBounds().getBounds();
            }

            // Mode 2 uses getX(true)/getY(true), and for polygons the outline relative to the
            // shape's location point, or to 0,0 when the shape has none.
            if (this.writerMode == 2) {
               frameX = this.shapeObject.getX(true) / Units.pointScale;
               frameY = this.shapeObject.getY(true) / Units.pointScale;
               if (tofPolygon) {
                  Point2D originPos = this.shapeObject.getLocationPoint();
                  float originX = originPos == null ? 0.0F : (float)originPos.getX();
                  float originY = originPos == null ? 0.0F : (float)originPos.getY();
                  frameX = (outline.x - originX) / Units.pointScale;
                  frameY = (outline.y - originY) / Units.pointScale;
               }
            } else if (this.writerMode == 1) {
               if (!this.notePageMode) {
                  float[] pos = this.getLocalCoords(this.shapeObject);
                  frameX = pos[0];
                  frameY = pos[1];
               } else {
                  frameY = 0.0F;
                  frameX = 0.0F;
               }
            } else {
               frameX = this.shapeObject.getX() / Units.pointScale;
               frameY = this.shapeObject.getY() / Units.pointScale;
               if (tofPolygon) {
                  frameX = outline.x / Units.pointScale;
                  frameY = outline.y / Units.pointScale;
               }
            }

            frameWidth = this.shapeObject.getWidth() / Units.pointScale;
            frameHeight = this.shapeObject.getHeight() / Units.pointScale;
            // The outline size replaces the model size only for polygons whose convert type is -1
            // or whose angle is 0; a rotated converted shape keeps its model size.
            if (tofPolygon && (cFlag == -1 || this.shapeObject.getRotateAngle() == 0.0F)) {
               frameWidth = (float)(outline.getWidth() / (double)Units.pointScale);
               frameHeight = (float)(outline.getHeight() / (double)Units.pointScale);
            }

            // On a note page, a zero width or height is replaced by the view span of the shape's
            // columns or rows.
            if (this.writerMode == 1 && this.notePageMode) {
               if (frameWidth == 0.0F) {
                  frameWidth = SheetUtils.getViewColumnWidth(this.sheet, this.shapeObject.getStartColumn(), this.shapeObject.getEndColumn() - 1, 1.0F) / Units.pointScale;
               }

               if (frameHeight == 0.0F) {
                  frameHeight = SheetUtils.getViewRowHeight(this.sheet, this.shapeObject.getStartRow(), this.shapeObject.getEndRow() - 1, 1.0F) / Units.pointScale;
               }
            }
         }

         // Inline shapes (layout 6) in mode 2 get only width and height. In mode 2, left:0 is also
         // added for shapes outside table layout unless MainControl.forEIOConvert is set.
         if (this.writerMode != 2 || this.shapeObject.getLayoutType() != 6) {
            if (this.writerMode == 2 && !this.shapeObject.isTableLayout() && !MainControl.forEIOConvert) {
               value.addAttribute("left", "0");
            }

            value.addAttribute(this.writerMode != 1 && this.writerMode != 2 ? left : "margin-left", frameX + unitSuffix);
            value.addAttribute(this.writerMode != 1 && this.writerMode != 2 ? top : "margin-top", frameY + unitSuffix);
         }

         value.addAttribute("width", frameWidth + unitSuffix);
         value.addAttribute("height", frameHeight + unitSuffix);
         // OLE objects also get a coordinate space: mode 2 scales the position by wordScale and
         // the size by 20, mode 1 keeps the position and multiplies the size by Units.pointScale,
         // other modes use slideScale and 8. E.g. mode 2 with a frameWidth of 72 gives a coordsize
         // width of 1440.
         if (isOleObject) {
            float x = this.shapeObject.getX();
            float y = this.shapeObject.getY();
            int newFrmX;
            int newFrmY;
            float scale;
            if (this.writerMode == 2) {
               float factor = ScaleFactors.wordScale;
               newFrmX = (int)(x * factor);
               newFrmY = (int)(y * factor);
               scale = 20.0F;
            } else if (this.writerMode == 1) {
               newFrmX = (int)x;
               newFrmY = (int)y;
               scale = Units.pointScale;
            } else {
               float factor = ScaleFactors.slideScale;
               newFrmX = (int)(x * factor);
               newFrmY = (int)(y * factor);
               scale = 8.0F;
            }

            int newFrmWidth = (int)(frameWidth * scale);
            int newFrmHeight = (int)(frameHeight * scale);
            coordorigin = newFrmX + "," + newFrmY;
            coordsize = newFrmWidth + "," + newFrmHeight;
         }
      } else {
         // ooImage output uses integer model coordinates: connector points from
         // getConnectorPoints(true), otherwise the box from X/Y to X2/Y2, scaled by wordScale in
         // mode 2 or slideScale in the other modes except 1.
         float frameX;
         float frameY;
         float width;
         float height;
         if (ShapeAttributeUtils.isConnector(this.shapeObject.getShapeType(), false)) {
            float[] pos = getConnectorPoints(true, this.shapeObject, this.writerMode);
            frameX = pos[0];
            frameY = pos[1];
            width = pos[2] - frameX;
            height = pos[3] - frameY;
         } else {
            frameX = this.shapeObject.getX();
            frameY = this.shapeObject.getY();
            float frameX1 = this.shapeObject.getX2();
            float frameY1 = this.shapeObject.getY2();
            this.shapeObject.getWidth();
            this.shapeObject.getHeight();
            int cFlag = FcShapeLayout.getConvertType(this.shapeObject);
            // Convert types 4 and 5 are pipes, whose box is widened by half the pipe diameter:
            // type 4 grows up and to the right, type 5 to the left, up and to the right. E.g. a
            // diameter of 10 moves the edges by 5.
            if (cFlag == 4 || cFlag == 5) {
               Pipe tof = (Pipe)this.shapeObject.getShapeByPointer();
               float half = tof.getPipeDiameter() / 2.0F;
               if (cFlag == 4) {
                  frameY -= half;
                  frameX1 += half;
               } else if (cFlag == 5) {
                  frameX -= half;
                  frameY -= half;
                  frameX1 += half;
               }
            }

            width = frameX1 - frameX;
            height = frameY1 - frameY;
            if (this.writerMode != 1) {
               float scale = this.writerMode == 2 ? ScaleFactors.wordScale : ScaleFactors.slideScale;
               frameX *= scale;
               frameY *= scale;
               width *= scale;
               height *= scale;
            }
         }

         // Each value is cut to an integer, so 12.9 becomes "12".
         int frameX0 = (int)frameX;
         value.addAttribute("left", String.valueOf(frameX0));
         int frameY0 = (int)frameY;
         value.addAttribute("top", String.valueOf(frameY0));
         int frameWidth1 = (int)width;
         value.addAttribute("width", String.valueOf(frameWidth1));
         int frameHeight1 = (int)height;
         value.addAttribute("height", String.valueOf(frameHeight1));
         if (isOleObject) {
            coordorigin = frameX0 + "," + frameY0;
            coordsize = frameWidth1 + "," + frameHeight1;
         }
      }

      // coordorigin and coordsize exist only for OLE objects, and only when both strings were
      // built.
      if (isOleObject && coordorigin != null && coordsize != null) {
         valueElement.addAttribute("coordorigin", coordorigin);
         valueElement.addAttribute("coordsize", coordsize);
      }

   }

   /**
    * Appends the children in a fixed order: callout, extrusion, fill, imagedata, lock, path or
    * custom geometry, shadow, stroke, textbox, handles and formulas, textpath and OLE data, then
    * placeholder and media, Word wrap or Excel ClientData depending on the mode. Most children are
    * added first and removed when their writer returns false or throws, so a failure loses only
    * that child. imagedata has to come before stroke, because writeImageData sets imageConverted,
    * which writeStroke reads.
    */
   private void writeShapeChildren(Element paraElement, Element valueElement, int shapeTypeId, boolean ooImage) {
      Branch anchor = paraElement;
      int type = this.shapeObject.getObjectType();
      Element subElement;
      // Shapes passing this check have their model read as a Callout by writeCallout.
      if (ShapeAttributeUtils.isConnector(this.shapeObject.getShapeType(), false, false)) {
         subElement = valueElement.addElement(new QName("CALLOUT", officeNs));

         try {
            this.writeCallout(subElement);
         } catch (Exception e) {
            valueElement.remove(subElement);
            FcShapeLayout.logException(e);
         }
      }

      // Only object types 1, 7, 18, 2 and 10 can carry an extrusion; writeThreeD returns false
      // when 3-D is off.
      if (type == 1 || type == 7 || type == 18 || type == 2 || type == 10) {
         subElement = valueElement.addElement(new QName("EXTRUSION", officeNs));

         try {
            if (!writeThreeD(subElement, this.shapeObject)) {
               valueElement.remove(subElement);
            }
         } catch (Exception e) {
            valueElement.remove(subElement);
            FcShapeLayout.logException(e);
         }
      }

      // The fill child stays when writeFill succeeds. When it fails, slide modes keep an empty
      // fill with o:detectmouseclick for placeholder types 19 to 24, mode 2 keeps one for object
      // type 21, and all other cases remove it. Free tables skip writeFill and keep an empty fill.
      subElement = valueElement.addElement(new QName("fill", vmlNs));

      try {
         if (!this.shapeObject.isPGFreeTable() && !this.writeFill(subElement, this.shapeObject.getCellObjectSheet().getParent().getSharedAttrLib(), this.shapeObject.getFillAttRow(), this.shapeObject.getFillAttLib())) {
            QName nameElement;
            if (this.writerMode != 1 && this.writerMode != 2) {
               int palceholderType = this.shapeObject.getPlaceHolderType();
               if (palceholderType != 19 && palceholderType != 20 && palceholderType != 22 && palceholderType != 21 && palceholderType != 24 && palceholderType != 23) {
                  valueElement.remove(subElement);
               } else {
                  nameElement = new QName("detectmouseclick", officeNs);
                  subElement.addAttribute(nameElement, "t");
               }
            } else if (this.writerMode == 2 && this.shapeObject.getObjectType() == 21) {
               nameElement = new QName("detectmouseclick", officeNs);
               subElement.addAttribute(nameElement, "t");
            } else {
               valueElement.remove(subElement);
            }
         }
      } catch (Exception e) {
         valueElement.remove(subElement);
         FcShapeLayout.logException(e);
      }

      // Reset before the imagedata step so the flag describes only the current shape when
      // writeStroke reads it.
      this.imageConverted = false;
      // plain drawing shapes carry no image data unless they were converted to a picture
      boolean plainShape = type != 0 && type != 17 && type != 5 && type != 6 && type != 12 && type != 16 && (type != 11 || shapeTypeId != 75) && type != 8 && type != 31 && type != 32 && type != 9 && type != 24 && FcShapeLayout.getConvertType(this.shapeObject) == -1 && !this.shapeObject.isPGFreeTable();
      // Image data is written for picture-like and converted objects, and for object types 13 and
      // 14 when the preset is 75.
      if (!plainShape || (type == 13 || type == 14) && shapeTypeId == 75) {
         subElement = valueElement.addElement(new QName("IMAGEDATA", vmlNs));

         try {
            this.writeImageData(subElement);
         } catch (Exception e) {
            valueElement.remove(subElement);
            FcShapeLayout.logException(e);
         }
      }

      // A locked aspect ratio becomes o:lock aspectratio="t".
      if (this.shapeObject.getLockRatio() == 1) {
         subElement = valueElement.addElement(new QName("LOCK", officeNs));

         try {
            subElement.addAttribute("aspectratio", "t");
         } catch (Exception e) {
            valueElement.remove(subElement);
            FcShapeLayout.logException(e);
         }
      }

      BaseShape base;
      // Lines with shape type 0, except line type 3, get v:path arrowok and, for ink marks, o:ink
      // annotation. Freeforms (shape type 100) copy coordsize, coordorigin and their path string
      // from the model.
      if (type == 1 && this.shapeObject.getShapeType() == 0) {
         base = this.shapeObject.getShapeByPointer();
         if (((Line)base).getLineType() != 3) {
            subElement = valueElement.addElement(new QName("PATH", vmlNs));

            try {
               this.writeArrowOk(subElement);
            } catch (Exception e) {
               valueElement.remove(subElement);
               FcShapeLayout.logException(e);
            }

            if (((Line)this.shapeObject.getShapeByPointer()).isInkMark()) {
               subElement = valueElement.addElement(new QName("INK", officeNs));
               subElement.addAttribute("annotation", "t");
            }
         }
      } else if (type == 1 && this.shapeObject.getShapeType() == 100) {
         base = this.shapeObject.getShapeByPointer();
         StringBuffer buf = new StringBuffer();
         buf.append(base.getCoordWidth());
         buf.append(",");
         buf.append(base.getCoordHeight());
         valueElement.addAttribute("coordsize", buf.toString());
         buf.setLength(0);
         buf.append(base.getOriginX()).append(",").append(base.getOriginY());
         valueElement.addAttribute("coordorigin", buf.toString());
         String pathTmp = base.getPath();
         if (pathTmp != null) {
            valueElement.addAttribute("path", pathTmp);
         }
      } else if (this.writerMode == 7) {
         // In mode 7, a type-4 placeholder gets a fixed v:path with gradientshapeok, fillok="f"
         // and connecttype rect.
         if (this.shapeObject != null && this.shapeObject.getPlaceHolderType() == 4) {
            subElement = valueElement.addElement(new QName("PATH", vmlNs));
            subElement.addAttribute("gradientshapeok", "t");
            subElement.addAttribute("fillok", "f");
            QName shapePathFillElement = new QName("connecttype", officeNs);
            subElement.addAttribute(shapePathFillElement, "rect");
         }
      }

      // writeShadow receives the writer mode as its position type.
      subElement = valueElement.addElement(new QName("shadow", vmlNs));

      try {
         if (!writeShadow(subElement, this.shapeObject, this.writerMode)) {
            valueElement.remove(subElement);
         }
      } catch (Exception e) {
         valueElement.remove(subElement);
         FcShapeLayout.logException(e);
      }

      subElement = valueElement.addElement(new QName("stroke", vmlNs));
      // Transparent, converted and free-table shapes get a stroke that is only switched off, with
      // none of the other stroke attributes.
      if (!FcShapeLayout.isTransparentShape(this.shapeObject) && FcShapeLayout.getConvertType(this.shapeObject) == -1 && !this.shapeObject.isPGFreeTable()) {
         try {
            this.writeStroke(subElement);
         } catch (Exception e) {
            valueElement.remove(subElement);
            FcShapeLayout.logException(e);
         }
      } else {
         subElement.addAttribute("on", "f");
      }

      // A textbox is added for text content (type 7) with a positive text attribute library. No
      // next-textbox map is passed, so mso-next-textbox is not written from here.
      if (this.shapeObject.getDataByPointer() != null && this.shapeObject.getDataByPointer().getContentType() == 7 && this.shapeObject.getTextAttLib() > 0 && !this.shapeObject.isPGFreeTable()) {
         subElement = valueElement.addElement(new QName("textbox", vmlNs));

         try {
            writeTextBox(valueElement, subElement, this.shapeObject, this.writerMode, null, null);
         } catch (Exception e) {
            valueElement.remove(subElement);
            FcShapeLayout.logException(e);
         }
      }

      // Freeforms also get v:handles, a v:formulas with one v:f per non-null equation, and a limo
      // path when the model sets it.
      if (type == 1 && this.shapeObject.getShapeType() == 100) {
         base = this.shapeObject.getShapeByPointer();
         this.writeHandles(base, valueElement);
         ArrayList<Formula2> formulaList = base.getFormula();
         if (formulaList != null && formulaList.size() > 0) {
            Branch formulas = valueElement.addElement(new QName("FORMULAS", vmlNs));
            int size = formulaList.size();

            for(int i = 0; i < size; ++i) {
               String equ = formulaList.get(i).getEquation();
               if (equ != null) {
                  formulas.addElement(new QName("F", vmlNs)).addAttribute("eqn", equ);
               }
            }
         }

         if (base.isLimo()) {
            subElement = valueElement.addElement(new QName("PATH", vmlNs));
            subElement.addAttribute("limo", "500,500");
         }
      }

      if (type == 2) {
         subElement = valueElement.addElement(new QName("textpath", vmlNs));

         try {
            if (!writeTextPath(subElement, this.shapeObject, this.writerMode)) {
               valueElement.remove(subElement);
            }
         } catch (Exception e) {
            valueElement.remove(subElement);
            FcShapeLayout.logException(e);
         }
      }

      // OLE objects (type 17) get o:OLEObject; in modes 1 and 2 it goes into an [if gte mso 9]
      // conditional block on the parent instead of into the shape.
      if (type == 17) {
         if (this.writerMode == 2 || this.writerMode == 1) {
            anchor = paraElement.addIFElement("[if gte mso 9]", (short)15);
         }

         subElement = anchor.addElement(new QName("OLEObject", officeNs));

         try {
            this.writeOleObject(subElement);
         } catch (Exception e) {
            anchor.remove(subElement);
            FcShapeLayout.logException(e);
         }
      }

      // Slide modes: placeholders 1 to 29 get o:lock with text="f" and a p:placeholder, and media
      // object types 5, 6 and 12 get p:media.
      if (this.writerMode != 1 && this.writerMode != 2) {
         int placeholderType = this.shapeObject.getPlaceHolderType();
         if (placeholderType > 0 && placeholderType < 30) {
            subElement = valueElement.addElement(new QName("LOCK", officeNs));

            try {
               subElement.addAttribute(new QName("ext", vmlNs), "edit");
               subElement.addAttribute("text", "f");
            } catch (Exception e) {
               valueElement.remove(subElement);
               FcShapeLayout.logException(e);
            }

            subElement = valueElement.addElement(new QName("PLACEHOLDER", pptNs));

            try {
               this.writePlaceholder(subElement, placeholderType, this.shapeObject);
            } catch (Exception e) {
               valueElement.remove(subElement);
               FcShapeLayout.logException(e);
            }
         }

         this.shapeObject.getActionClickPointer();
         this.shapeObject.getActionMovePointer();
         if (type == 5 || type == 6 || type == 12) {
            subElement = valueElement.addElement(new QName("MEDIA", pptNs));

            try {
               this.writeMedia(subElement);
            } catch (Exception e) {
               valueElement.remove(subElement);
               FcShapeLayout.logException(e);
            }
         }
      } else if (this.writerMode == 2 && !ooImage) {
         // Mode 2 writes w:wrap and, for a locked anchor or for a rotated inline object of type 0
         // or 1, w:anchorlock.
         writeWrap(valueElement, this.shapeObject, wordNs);
         if (this.shapeObject.isAnchorLock() || this.shapeObject.getLayoutType() == 6 && (type == 0 || type == 1) && this.shapeObject.getRotateAngle() != 0.0F) {
            valueElement.addElement(new QName("anchorlock", wordNs));
         }
      } else if (this.writerMode == 1) {
         // Mode 1 writes x:ClientData: objects of type 10 as Note with row, column and visibility,
         // text objects as Text (shape type 202) or Shape, and others as Pict (OLE) or Shape. Cell
         // position 1 adds SizeWithCells, and 2 adds MoveWithCells and SizeWithCells.
         Element clientData = valueElement.addElement(new QName("ClientData", excelNs));
         int cellPosition = this.shapeObject.getCellPosition();
         if (type == 10) {
            clientData.addAttribute("ObjectType", "Note");
            if (cellPosition == 1) {
               clientData.addElement(new QName("SizeWithCells", excelNs));
            } else if (cellPosition == 2) {
               clientData.addElement(new QName("MoveWithCells", excelNs));
               clientData.addElement(new QName("SizeWithCells", excelNs));
            }

            clientData.addElement(new QName("AutoFill", excelNs)).addText("False");
            clientData.addElement(new QName("Row", excelNs)).addText(Integer.toString(this.shapeObject.getCommentRow()));
            clientData.addElement(new QName("Column", excelNs)).addText(Integer.toString(this.shapeObject.getCommentColumn()));
            if (this.shapeObject.getCommentVisible() == 1) {
               clientData.addElement(new QName("Visible", excelNs));
            }
         } else if (this.shapeObject.getDataByPointer() instanceof TextObject) {
            clientData.addAttribute("ObjectType", this.shapeObject.getShapeType() == 202 ? "Text" : "Shape");
            if (cellPosition == 1) {
               clientData.addElement(new QName("SizeWithCells", excelNs));
            } else if (cellPosition == 2) {
               clientData.addElement(new QName("MoveWithCells", excelNs));
               clientData.addElement(new QName("SizeWithCells", excelNs));
            }
         } else {
            clientData.addAttribute("ObjectType", type == 17 ? "Pict" : "Shape");
            if (cellPosition == 1) {
               clientData.addElement(new QName("SizeWithCells", excelNs));
            } else if (cellPosition == 2) {
               clientData.addElement(new QName("MoveWithCells", excelNs));
               clientData.addElement(new QName("SizeWithCells", excelNs));
            }
         }

         // Anchor is written for hide state 2 and for object type 10 as " startCol, startX,
         // startRow, startY, endCol, endX, endRow, endY", with the in-cell offsets rounded; e.g. "
         // 1, 15, 0, 10, 3, 15, 4, 4".
         if (this.shapeObject.getHide() == 2 || this.shapeObject.getObjectType() == 10) {
            String dist = " " + this.shapeObject.getStartColumn() + ", ";
            dist = dist + Math.round(this.shapeObject.getStartCellHorScale()) + ", ";
            dist = dist + this.shapeObject.getStartRow() + ", ";
            dist = dist + Math.round(this.shapeObject.getStartCellVerScale()) + ", ";
            dist = dist + this.shapeObject.getEndColumn() + ", ";
            dist = dist + Math.round(this.shapeObject.getEndCellHorScale()) + ", ";
            dist = dist + this.shapeObject.getEndRow() + ", ";
            dist = dist + Math.round(this.shapeObject.getEndCellVerScale());
            clientData.addElement(new QName("Anchor", excelNs)).addText(dist);
         }

         // ClientData without child elements is removed; its ObjectType attribute alone does not
         // keep it.
         if (clientData.elements().size() == 0) {
            valueElement.remove(clientData);
         }
      }

   }

   /**
    * Fills v:stroke from the line attributes. The on flag follows the fill-on test, which reads
    * the line's other library with the fill row, and is off when the image was converted to a GIF.
    * When it is off in slide modes, placeholders get only o:forcedash and return early. Dash
    * style, compound style, weight, end cap, color or pattern and arrowheads follow.
    */
   private void writeStroke(Element subElement) {
      SharedAttrLib doorsDoc = this.shapeObject.getCellObjectSheet().getParent().getSharedAttrLib();
      int pAttLib = this.shapeObject.getLineAttLib();
      int pAttRow = this.shapeObject.getLineAttRow();
      int pAttOther2 = this.shapeObject.getLineOtherLib();
      int pAttRow2 = this.shapeObject.getFillAttRow();
      if (FillPaintKit.isFillOn(doorsDoc, pAttRow2, pAttOther2)) {
         if (this.imageConverted) {
            subElement.addAttribute("on", "f");
         } else {
            subElement.addAttribute("on", "t");
         }
      } else {
         subElement.addAttribute("on", "f");
         if (this.writerMode != 1 && this.writerMode != 2) {
            int phType = this.shapeObject.getPlaceHolderType();
            ShapeEditor editor = this.shapeObject.getDataByPointer();
            // A placeholder of type 1 to 29 with no content, or no editor, gets forcedash and
            // nothing else.
            if ((editor == null || !editor.hasContent()) && phType > 0 && phType < 30) {
               subElement.addAttribute(new QName("forcedash", officeNs), "t");
               return;
            }

            // Placeholder types 1 to 11 also get only forcedash, even when they have content.
            if (phType == 6 || phType == 8 || phType == 9 || phType == 7 || phType == 5 || phType == 1 || phType == 2 || phType == 10 || phType == 3 || phType == 11 || phType == 4) {
               subElement.addAttribute(new QName("forcedash", officeNs), "t");
               return;
            }

            // A type-12 placeholder on a note page whose slide uses the default note is handled
            // the same way.
            if (phType == 12 && this.slide.isNotepage() && ((NotePage)this.slide).getSlide().isDefaultNote()) {
               subElement.addAttribute(new QName("forcedash", officeNs), "t");
               return;
            }
         }
      }

      writeDashStyle(BorderAttrHelper.getStyle(doorsDoc, pAttRow, pAttLib), subElement);
      int style = BorderAttrHelper.getWidth(doorsDoc, pAttRow, pAttLib);
      String dStyle = null;
      // Compound width codes 1 to 4 map to the double and triple line style names; any other code
      // writes no linestyle.
      switch(style) {
      case 1:
         dStyle = "thinThin";
         break;
      case 2:
         dStyle = "thickThin";
         break;
      case 3:
         dStyle = "thinThick";
         break;
      case 4:
         dStyle = "thickBetweenThin";
      }

      if (dStyle != null) {
         subElement.addAttribute("linestyle", dStyle);
      }

      float weight = BorderAttrHelper.getRadius(doorsDoc, pAttRow, pAttLib);
      // A weight of exactly 0.75 is left out; 2.25 writes "2.25pt".
      if (weight != 0.75F) {
         subElement.addAttribute("weight", weight + unitSuffix);
      }

      // The square end cap is written only for lines (shape type 20) with corner style 2.
      if (BorderAttrHelper.getCorner(doorsDoc, pAttRow, pAttLib) == 2 && this.shapeObject.getShapeType() == 20) {
         subElement.addAttribute("endcap", "square");
      }

      int fillStyle = FillPaintKit.getFillType(doorsDoc, pAttRow2, pAttOther2);
      String colorHex;
      // Fill type -1 is solid: an automatic color uses scheme index 1 in slide modes and black in
      // modes 1 and 2, and a transparency of exactly 50 writes opacity "32768f".
      if (fillStyle == -1) {
         Color pVal = FillPaintKit.getFillColor(doorsDoc, pAttRow2, pAttOther2);
         int rIndex = FillPaintKit.getSolidSchemeIndex(doorsDoc, pAttRow2, pAttOther2);
         if (FillPaintKit.isAutoColor(doorsDoc, pAttRow2, pAttOther2)) {
            if (this.writerMode != 1 && this.writerMode != 2) {
               rIndex = 1;
            } else {
               pVal = Color.BLACK;
            }
         }

         colorHex = this.colorValue(pVal, rIndex, "black");
         if (colorHex != null) {
            subElement.addAttribute("color", colorHex);
         }

         if (FillPaintKit.getTransparency(doorsDoc, pAttRow2, pAttOther2) == 50) {
            subElement.addAttribute("opacity", "32768f");
         }
      } else if (fillStyle == 2) {
         // Pattern: a temporary GIF is registered as an image relationship and then deleted, and
         // the element refers to it through o:relid, with the fore and back pattern colors as
         // color and color2.
         String patternFile = this.createPatternGif(FillPaintKit.getPatternType(doorsDoc, pAttRow2, pAttOther2));
         if (patternFile != null && this.exporter != null) {
            this.exporter.relationWriter.bindSheet(this.exporter.sheet);
            String imageId = this.exporter.relationWriter.addImageRelation(null, patternFile, this.exporter.relationContext.mainRelShip);
            new File(patternFile).delete();
            subElement.addAttribute(new QName("relid", officeNs), imageId);
         }

         subElement.addAttribute(new QName("title", officeNs), "");
         colorHex = this.colorValue(FillPaintKit.getPatternForeColor(doorsDoc, pAttRow2, pAttOther2), FillPaintKit.getPatternForeSchemeIndex(doorsDoc, pAttRow2, pAttOther2), "black");
         if (colorHex != null) {
            subElement.addAttribute("color", colorHex);
         }

         colorHex = this.colorValue(FillPaintKit.getPatternBackColor(doorsDoc, pAttRow2, pAttOther2), FillPaintKit.getPatternBackSchemeIndex(doorsDoc, pAttRow2, pAttOther2), "white");
         if (colorHex != null) {
            subElement.addAttribute("color2", colorHex);
         }

         subElement.addAttribute("filltype", "pattern");
      }

      // Arrowheads are written only for object type 1 when the model allows arrows, and each end
      // only when its style is nonzero.
      if (this.shapeObject.getObjectType() == 1) {
         BaseShape base = this.shapeObject.getShapeByPointer();
         if (base.isArrowOK()) {
            int rlatBeginArrayStyle = base.getBeginArrowStyle();
            int rlatEndArrayStyle = base.getEndArrowStyle();
            int rlatBeginArraySize = base.getBeginArrowSize();
            int rlatEndArraySize = base.getEndArrowSize();
            if (rlatBeginArrayStyle != 0) {
               writeArrowStyle(rlatBeginArrayStyle, true, subElement);
               writeArrowSize(rlatBeginArraySize, subElement, true);
            }

            if (rlatEndArrayStyle != 0) {
               writeArrowStyle(rlatEndArrayStyle, false, subElement);
               writeArrowSize(rlatEndArraySize, subElement, false);
            }
         }
      }

   }

   /**
    * Writes v:textbox for shapes whose content type is 7; for any other shape it removes the
    * element and returns false. It sets an id, the insets in millimetres and a style with layout
    * flow, anchor, fit-to-text, mso-rotate and, when a map is given, mso-next-textbox for linked
    * boxes. Mode 1 also adds a div with text-align and top padding.
    */
   protected static boolean writeTextBox(Element valueElement, Element textElement, ShapeObject shapeObject, int writerMode, HashMap<ShapeObject, String> map, DrawingMlShapeWriter unit_) {
      ShapeEditor editor = shapeObject.getDataByPointer();
      if (editor != null && editor.getContentType() == 7) {
         SharedAttrLib doorsDoc = shapeObject.getCellObjectSheet().getParent().getSharedAttrLib();
         int sAttrIndex = shapeObject.getTextAttRow();
         int sAttrType = shapeObject.getTextAttLib();
         // The id is the content pointer plus 848, so pointer 2 gives "850".
         textElement.addAttribute("id", String.valueOf(shapeObject.getDataPointer() + 848));
         float left = TextAttrUtil.getLeftInset(doorsDoc, sAttrIndex, sAttrType);
         float top = TextAttrUtil.getTopInset(doorsDoc, sAttrIndex, sAttrType);
         float right = TextAttrUtil.getRightInset(doorsDoc, sAttrIndex, sAttrType);
         float bottom = TextAttrUtil.getBottomInset(doorsDoc, sAttrIndex, sAttrType);
         String inset = "";
         // Insets are converted from points to millimetres by 25.4/72 and formatted with the
         // default locale's NumberFormat; e.g. 7.2 gives "2.54mm". A negative inset leaves its
         // field empty.
         NumberFormat nf = NumberFormat.getInstance();
         boolean needZero = true;
         if (left >= 0.0F) {
            inset = inset + nf.format((double)left * 25.4D / 72.0D) + "mm,";
            needZero = false;
         } else {
            inset = inset + ",";
         }

         if (top >= 0.0F) {
            inset = inset + nf.format((double)top * 25.4D / 72.0D) + "mm,";
            needZero = false;
         } else {
            inset = inset + ",";
         }

         if (right >= 0.0F) {
            inset = inset + nf.format((double)right * 25.4D / 72.0D) + "mm,";
            needZero = false;
         } else {
            inset = inset + ",";
         }

         if (bottom >= 0.0F) {
            inset = inset + nf.format((double)bottom * 25.4D / 72.0D) + "mm";
            needZero = false;
         } else {
            inset = inset + ",";
         }

         QName ingsetMode;
         // needZero stays true only when all four insets are negative, and then "0,0,0,0" is
         // written; in both cases insetmode is custom.
         if (needZero) {
            textElement.addAttribute("inset", "0,0,0,0");
            ingsetMode = new QName("insetmode", officeNs);
            textElement.addAttribute(ingsetMode, "custom");
         } else {
            textElement.addAttribute("inset", inset);
            ingsetMode = new QName("insetmode", officeNs);
            textElement.addAttribute(ingsetMode, "custom");
         }

         // Vertical alignment codes 0 to 5 map to the anchor names; -1 and any other code write no
         // v-text-anchor.
         int vertical_align = TextAttrUtil.getVerticalAlign(doorsDoc, sAttrIndex, sAttrType);
         String anchor = null;
         if (vertical_align != -1) {
            switch(vertical_align) {
            case 0:
               anchor = "top";
               break;
            case 1:
               anchor = "middle";
               break;
            case 2:
               anchor = "bottom";
               break;
            case 3:
               anchor = "top-center";
               break;
            case 4:
               anchor = "middle-center";
               break;
            case 5:
               anchor = "bottom-center";
            }
         }

         // Direction 3 keeps the default "vertical", 2 and 5 keep it too and add
         // mso-layout-flow-alt, and -1 or an unknown code writes no layout-flow.
         int direction = TextAttrUtil.getTextDirection(doorsDoc, sAttrIndex, sAttrType);
         String layoutFlow = "vertical";
         String layoutFlowAlt = null;
         switch(direction) {
         case -1:
            layoutFlow = null;
            break;
         case 0:
            layoutFlow = "horizontal";
            break;
         case 1:
            layoutFlow = "vertical-ideographic";
            break;
         case 2:
            layoutFlowAlt = "bottom-to-top";
            break;
         case 3:
            break;
         case 4:
            layoutFlow = "horizontal-ideographic";
            break;
         case 5:
            layoutFlowAlt = "top-to-bottom";
            break;
         default:
            layoutFlow = null;
         }

         DefaultIValue styleValue = new DefaultIValue();
         styleValue.setCSS(true);
         styleValue.setAddLineBreak(false);
         styleValue.setQuoteStrategy(2);
         if (layoutFlow != null) {
            styleValue.addAttribute("layout-flow", layoutFlow);
         }

         if (layoutFlowAlt != null) {
            styleValue.addAttribute("mso-layout-flow-alt", layoutFlowAlt);
         }

         if (anchor != null) {
            styleValue.addAttribute("v-text-anchor", anchor);
         }

         if (TextAttrUtil.isFitShapeToText(doorsDoc, sAttrIndex, sAttrType)) {
            styleValue.addAttribute("mso-fit-shape-to-text", "t");
         }

         // Slide modes without locked rotation take mso-rotate from the view angle: 45 to 135
         // gives 270, 135 to 225 gives 180, 225 to 315 keeps 90 and anything else gives 0; a
         // vertical flip then adds 180 mod 360, so 100 with a flip gives 90. Otherwise stored
         // codes 1, 2 and 3 give 90, 180 and 270, other positive codes 0, and 0 or below writes
         // nothing.
         int iTo = TextAttrUtil.getTextRotation(doorsDoc, sAttrIndex, sAttrType);
         int value = 90;
         if (writerMode != 1 && writerMode != 2 && !TextAttrUtil.isRotationLocked(doorsDoc, sAttrIndex, sAttrType)) {
            float viewRotateAngle = shapeObject.getViewRotateAngle();
            if (viewRotateAngle >= 45.0F && viewRotateAngle < 135.0F) {
               value = 270;
            } else if (viewRotateAngle >= 135.0F && viewRotateAngle < 225.0F) {
               value = 180;
            } else if (!(viewRotateAngle >= 225.0F) || !(viewRotateAngle < 315.0F)) {
               value = 0;
            }

            if (shapeObject.isVerticalFlip()) {
               value = (value + 180) % 360;
            }

            styleValue.addAttribute("mso-rotate", String.valueOf(value));
         } else if (iTo > 0) {
            if (iTo != 1) {
               if (iTo == 2) {
                  value = 180;
               } else if (iTo == 3) {
                  value = 270;
               } else {
                  value = 0;
               }
            }

            styleValue.addAttribute("mso-rotate", String.valueOf(value));
         }

         // Linked boxes: the id of the next box is read from the map or, when absent, built from
         // the shape's name and unit_.nextId() and stored under the next shape, then written with
         // a leading '#'.
         ShapeObject nextSolidInLinkT = shapeObject.getNextSolidInLink();
         if (nextSolidInLinkT != null && map != null) {
            String id1;
            if (map.containsKey(nextSolidInLinkT)) {
               id1 = "#" + (String)map.get(nextSolidInLinkT);
            } else {
               String shapeId = shapeObject.getName() + " " + unit_.nextId();
               map.put(nextSolidInLinkT, shapeId);
               id1 = "#" + shapeId;
            }

            styleValue.addAttribute("mso-next-textbox", id1);
         }

         if (styleValue.size() > 0) {
            textElement.add(new CompoundAttribute("style", styleValue));
         }

         // Mode 1 adds a div whose text-align is the name of the horizontal alignment ("center"
         // for non-text content) and whose padding-top is the first line's offset converted to
         // points.
         if (writerMode == 1) {
            Element divEl = textElement.addElement("div");
            DefaultIValue value2 = new DefaultIValue();
            value2.setCSS(true);
            value2.setAddLineBreak(false);
            TextObject text = null;
            String value1;
            ShapeEditor obj = shapeObject.getDataByPointer();
            if (obj instanceof TextObject) {
               text = (TextObject)obj;
               value1 = BitFlags.getName(SlideConstants.horizontalAlignNames, TextAttrUtil.getHorizontalAlign(shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib()));
            } else {
               value1 = "center";
            }

            value2.addAttribute("text-align", value1);
            if (text != null) {
               // When the alignment is not top and the text has no layout root yet, the view is
               // built before the line position is read.
               if (!"top".equals(value1) && text.getSimpleRoot() == null) {
                  text.getView();
               }

               float yPad = text.getYLineLocationInCom();
               if (yPad > 0.0F) {
                  value2.addAttribute("padding-top", String.valueOf(yPad / Units.pointScale) + "pt");
               }
            }

            if (value2.size() > 0) {
               divEl.add(new CompoundAttribute("style", value2));
            }

            shapeObject.getObjectType();
         }

         return true;
      } else {
         valueElement.remove(textElement);
         return false;
      }
   }

   /**
    * Writes v:textpath for WordArt shapes and returns false for any other shape, after which the
    * caller removes the element. The style carries font family, size, weight, style, alignment,
    * spacing and letter flags, followed by trim, fitpath and the text string.
    */
   protected static boolean writeTextPath(Element valueElement, ShapeObject shapeObject, int writerMode) {
      BaseShape shape = shapeObject.getShapeByPointer();
      if (shape instanceof WordArt) {
         WordArt wordArt = (WordArt)shape;
         String text = wordArt.getText();
         String fontName = wordArt.getTextFont().getFamily();
         if (FontUtil.isSymbolFont(fontName == null || fontName.length() == 0 ? Theme.defaultFontName : fontName)) {
            // symbol fonts map their glyphs into the private use area
            StringBuffer sb = new StringBuffer();
            int size = text.length();

            for(int i = 0; i < size; ++i) {
               char c = text.charAt(i);
               // E.g. 'A' (0x41) becomes U+F041; the space, control characters and values from 255
               // up stay as they are.
               if (c > 32 && c < 255) {
                  c = (char)(c + '\uf000');
               }

               sb.append(c);
            }

            text = sb.toString();
         }

         float fontSize = wordArt.getFontSize();
         // A 110-point watermark in mode 3 is written at size 1. A size of 36 is left out, and
         // others are rounded, so 40.6 gives "41pt".
         if (fontSize - 110.0F == 0.0F && writerMode == 3 && shapeObject.getWaterMarkStringByPointer() != null) {
            fontSize = 1.0F;
         }

         String fontSizeValue = null;
         if (fontSize != 36.0F) {
            fontSizeValue = String.valueOf(Math.round(fontSize)) + unitSuffix;
         }

         String fontIsBold = null;
         if (wordArt.getFontIsBold()) {
            fontIsBold = "bold";
         }

         String fontIsItalic = null;
         if (wordArt.getFontIsItalic()) {
            fontIsItalic = "italic";
         }

         DefaultIValue styleValue = new DefaultIValue();
         styleValue.setEscapeText(false);
         styleValue.setCSS(true);
         styleValue.setAddLineBreak(false);
         String fontFaceValue = wordArt.getTextFont().getName();
         // Names for which DefaultIValue.isOneWord is true are wrapped in double quotes before
         // being written.
         if (DefaultIValue.isOneWord(fontFaceValue)) {
            fontFaceValue = "\"" + fontFaceValue + "\"";
         }

         styleValue.addAttribute("font-family", fontFaceValue);
         if (fontSizeValue != null) {
            styleValue.addAttribute("font-size", fontSizeValue);
         }

         if (fontIsBold != null) {
            styleValue.addAttribute("font-weight", fontIsBold);
         }

         if (fontIsItalic != null) {
            styleValue.addAttribute("font-style", fontIsItalic);
         }

         // Alignment indexes 0, 2, 3, 4 and 5 are written by name; 1 and out-of-range values write
         // nothing.
         int alignType = FcShapeLayout.toAlignIndex(wordArt.getWordArtAlign());
         String alignValue = null;
         if (alignType >= 0 && alignType <= 5 && alignType != 1) {
            alignValue = SlideConstants.justifyAlignNames[alignType];
         }

         if (alignValue != null) {
            styleValue.addAttribute("v-text-align", alignValue);
         }

         // Nonzero spacing is cut to an integer and written with an f suffix, so 58982.4 gives
         // "58982f".
         float spacingType = FcShapeLayout.toSpacing(wordArt.getWordArtPitch());
         if (spacingType != 0.0F) {
            styleValue.addAttribute("v-text-spacing", Integer.toString((int)spacingType) + "f");
         }

         String erectValue = null;
         if (wordArt.getWordArtIsErect()) {
            erectValue = "t";
         }

         if (erectValue != null) {
            styleValue.addAttribute("v-rotate-letters", erectValue);
         }

         String isFKernValue = null;
         if (wordArt.getWordArtIsFKern()) {
            isFKernValue = "t";
         }

         if (isFKernValue != null) {
            styleValue.addAttribute("v-text-kern", isFKernValue);
         }

         String isEvenHighValue = null;
         if (wordArt.getWordArtIsEvenHigh()) {
            isEvenHighValue = "t";
         }

         if (isEvenHighValue != null) {
            styleValue.addAttribute("v-same-letter-heights", isEvenHighValue);
         }

         if (styleValue.size() > 0) {
            valueElement.add(new CompoundAttribute("style", styleValue));
         }

         valueElement.addAttribute("trim", "t");
         valueElement.addAttribute("fitpath", "t");
         valueElement.addAttribute("string", text, true);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Adds Word anchoring to the style and the element: z-index from the layout type and the
    * sheet's sort table, horizontal and vertical alignment and their reference, wrap distances,
    * the overlap and in-cell flags, and the wrap polygon. Inline layout (6) returns at once with
    * nothing written.
    */
   protected static void writeAnchorLayout(ShapeObject shapeObject, DefaultIValue styleValue, Element valueElement) {
      String zIndex = null;
      byte wrapInt = shapeObject.getLayoutType();
      if (wrapInt == 6) {
         return;
      }

      // Layout 5 starts at z-index 3 and layout 4 at -1; other layouts get a z-index only when the
      // shape is found in the sort table.
      if (wrapInt == 5) {
         zIndex = "3";
      } else if (wrapInt == 4) {
         zIndex = "-1";
      }

      int firstPartOfZIndex = 0;
      DoorsSheet sheet = shapeObject.getCellObjectSheet();
      if (sheet != null) {
         // Sheet entries 77 and 78 supply the table and the count of leading entries searched. A
         // shape found at index i gets count + i + 5, or i - count - 2 for layout 4; e.g. count 3
         // and i = 1 give 9, or -4 for layout 4.
         int[] sortTable = (int[])ElementUtil.getObject(sheet, 77, 1);
         Integer sortTableValue = (Integer)ElementUtil.getObject(sheet, 78, 1);
         if (sortTableValue != null) {
            firstPartOfZIndex = sortTableValue;
         }

         if (sortTable != null) {
            int columnN = shapeObject.getColumnNumber();

            for(int i = 0; i < firstPartOfZIndex; ++i) {
               if (sortTable[i] == columnN) {
                  if (wrapInt != 4) {
                     zIndex = String.valueOf(firstPartOfZIndex + i + 5);
                  } else {
                     zIndex = String.valueOf(i - firstPartOfZIndex - 2);
                  }
                  break;
               }
            }
         }
      }

      if (zIndex != null) {
         styleValue.addAttribute("z-index", zIndex);
      }

      String where = null;
      // The variable is reused for each property. Horizontal alignment -1 writes absolute, codes 0
      // to 4 map to names, and other codes write nothing.
      wrapInt = shapeObject.getHorAlignType();
      if (wrapInt != -1) {
         switch(wrapInt) {
         case 0:
            where = "left";
            break;
         case 1:
            where = "center";
            break;
         case 2:
            where = "right";
            break;
         case 3:
            where = "inside";
            break;
         case 4:
            where = "outside";
         }
      } else {
         where = "absolute";
      }

      if (where != null) {
         styleValue.addAttribute("mso-position-horizontal", where);
      }

      where = null;
      // Horizontal reference 0 is margin, 1 page and 3 char; other values write nothing.
      wrapInt = shapeObject.getHorAlignTo();
      if (wrapInt == 0) {
         where = "margin";
      } else if (wrapInt == 1) {
         where = "page";
      } else if (wrapInt == 3) {
         where = "char";
      }

      if (where != null) {
         styleValue.addAttribute("mso-position-horizontal-relative", where);
      }

      where = null;
      wrapInt = shapeObject.getVerAlignType();
      if (wrapInt != -1) {
         switch(wrapInt) {
         case 0:
            where = "top";
            break;
         case 1:
            where = "center";
            break;
         case 2:
            where = "bottom";
            break;
         case 3:
            where = "inside";
            break;
         case 4:
            where = "outside";
         }
      } else {
         where = "absolute";
      }

      if (where != null) {
         styleValue.addAttribute("mso-position-vertical", where);
      }

      where = null;
      // Vertical reference 0 is margin, 1 page and 3 line; other values write nothing.
      wrapInt = shapeObject.getVerAlignTo();
      if (wrapInt == 0) {
         where = "margin";
      } else if (wrapInt == 1) {
         where = "page";
      } else if (wrapInt == 3) {
         where = "line";
      }

      if (where != null) {
         styleValue.addAttribute("mso-position-vertical-relative", where);
      }

      // Wrap distances are converted to points; top and bottom are left out when 0, left and right
      // when exactly 9.
      float wrapDistance = shapeObject.getLevelUp(false);
      wrapDistance /= Units.pointScale;
      if (wrapDistance != 0.0F) {
         styleValue.addAttribute("mso-wrap-distance-top", wrapDistance + unitSuffix);
      }

      wrapDistance = shapeObject.getLevelLeft(false);
      wrapDistance /= Units.pointScale;
      if (wrapDistance != 9.0F) {
         styleValue.addAttribute("mso-wrap-distance-left", wrapDistance + unitSuffix);
      }

      wrapDistance = shapeObject.getLevelDown(false);
      wrapDistance /= Units.pointScale;
      if (wrapDistance != 0.0F) {
         styleValue.addAttribute("mso-wrap-distance-bottom", wrapDistance + unitSuffix);
      }

      wrapDistance = shapeObject.getLevelRight(false);
      wrapDistance /= Units.pointScale;
      if (wrapDistance != 9.0F) {
         styleValue.addAttribute("mso-wrap-distance-right", wrapDistance + unitSuffix);
      }

      // allowoverlap and allowincell are written only as "f", when the shape does not allow
      // overlap or table layout.
      boolean bHelp = shapeObject.isAllowOverlap();
      if (!bHelp) {
         QName ele = new QName("allowoverlap", officeNs);
         valueElement.addAttribute(ele, "f");
      }

      bHelp = shapeObject.isTableLayout();
      if (!bHelp) {
         QName ele = new QName("allowincell", officeNs);
         valueElement.addAttribute(ele, "f");
      }

      // Wrap coordinates: each value is multiplied by 216, cut to an integer and separated by
      // spaces, so {0.5, 100} gives "108 21600". An array with fewer than two values writes
      // nothing.
      Object objectSurround = shapeObject.getSurroundPointsXByPointer();
      if (objectSurround != null && objectSurround instanceof float[]) {
         float[] data = (float[])objectSurround;
         int dataLen = data.length - 1;
         if (dataLen > 0) {
            StringBuffer surround = new StringBuffer();

            for(int i = 0; i < dataLen; ++i) {
               surround.append((int)(data[i] * 216.0F));
               surround.append(" ");
            }

            surround.append((int)(data[dataLen] * 216.0F));
            valueElement.addAttribute("wrapcoords", surround.toString());
         }
      }

   }

   /**
    * Adds a wrap element in the given namespace for layout types 0 to 3; a side (1 left, 2 right,
    * 3 largest) is added only when the element exists. Exceptions are logged and the shape is
    * written without wrap.
    */
   protected static void writeWrap(Element valueElement, ShapeObject shapeObject, Namespace docNs) {
      try {
         byte aLayoutType = shapeObject.getLayoutType();
         String type = null;
         switch(aLayoutType) {
         case 0:
            type = "square";
            break;
         case 1:
            type = "tight";
            break;
         case 2:
            type = "through";
            break;
         case 3:
            type = "topAndBottom";
         }

         byte aWrapTextType = shapeObject.getWrapTextType();
         String side = null;
         switch(aWrapTextType) {
         case 1:
            side = "left";
            break;
         case 2:
            side = "right";
            break;
         case 3:
            side = "largest";
         }

         Element wrapElement = null;
         if (type != null) {
            wrapElement = valueElement.addElement(new QName("wrap", docNs));
            wrapElement.addAttribute("type", type);
         }

         if (side != null && wrapElement != null) {
            wrapElement.addAttribute("side", side);
         }
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }

   /**
    * Maps an arrow size code to width and length attributes with a start or end prefix. Codes 0 to
    * 2 are narrow, 6 to 8 wide and the rest have no width; the length is short for 0, 3 and 6,
    * long for 2, 5 and 8, and left out for 1, 7 and any other code, so code 4 writes nothing.
    */
   protected static void writeArrowSize(int size, Element valueElement, boolean isBegin) {
      String arrSize = null;
      String arrLength = "long";
      switch(size) {
      case 0:
         arrLength = "short";
         arrSize = "narrow";
         break;
      case 1:
         arrLength = null;
         arrSize = "narrow";
         break;
      case 2:
         arrSize = "narrow";
         break;
      case 3:
         arrLength = "short";
         break;
      case 5:
         break;
      case 6:
         arrSize = "wide";
         arrLength = "short";
         break;
      case 7:
         arrLength = null;
         arrSize = "wide";
         break;
      case 8:
         arrSize = "wide";
         break;
      default:
         arrLength = null;
      }

      if (arrSize != null) {
         valueElement.addAttribute(isBegin ? "startarrowwidth" : "endarrowwidth", arrSize);
      }

      if (arrLength != null) {
         valueElement.addAttribute(isBegin ? "startarrowlength" : "endarrowlength", arrLength);
      }

   }

   /**
    * Codes 1 to 5 map to arrowhead names; any other code, including 0, writes nothing.
    */
   protected static void writeArrowStyle(int style, boolean isBegin, Element valueElement) {
      String arrStyle = null;
      switch(style) {
      case 1:
         arrStyle = "block";
         break;
      case 2:
         arrStyle = "open";
         break;
      case 3:
         arrStyle = "classic";
         break;
      case 4:
         arrStyle = "diamond";
         break;
      case 5:
         arrStyle = "oval";
      }

      if (arrStyle != null) {
         valueElement.addAttribute(isBegin ? "startarrow" : "endarrow", arrStyle);
      }

   }

   /**
    * Codes 1 to 7 map to dash names; code 1 also writes a round end cap and otherwise gives the
    * same "1 1" as code 2.
    */
   protected static void writeDashStyle(int style, Element valueElement) {
      String dashStyle = null;
      switch(style) {
      case 1:
         dashStyle = "1 1";
         valueElement.addAttribute("endcap", "round");
         break;
      case 2:
         dashStyle = "1 1";
         break;
      case 3:
         dashStyle = "dash";
         break;
      case 4:
         dashStyle = "dashDot";
         break;
      case 5:
         dashStyle = "longDash";
         break;
      case 6:
         dashStyle = "longDashDot";
         break;
      case 7:
         dashStyle = "longDashDotDot";
      }

      if (dashStyle != null) {
         valueElement.addAttribute("dashstyle", dashStyle);
      }

   }

   /**
    * Appends a two-letter code for values 1 to 3 and nothing for any other value.
    */
   private static void appendHeadCode(StringBuffer sb, byte code) {
      String s;
      switch(code) {
      case 1:
         s = "hh";
         break;
      case 2:
         s = "hf";
         break;
      case 3:
         s = "hd";
         break;
      default:
         return;
      }

      sb.append(s);
   }

   /**
    * Scales by ScaleFactors.wordScale and cuts to an integer; zero writes nothing, so a path point
    * at x 0 and y 5 appears as ",5" after its command letter.
    */
   private static void appendCoordinate(StringBuffer strBuf, double coordValue) {
      if (coordValue != 0.0D) {
         int ts = (int)(coordValue * (double)ScaleFactors.wordScale);
         strBuf.append(ts);
      }

   }

   /**
    * Writes the low byte of value as two uppercase hex digits using shifts 4 and 0; e.g. 171 gives
    * "AB".
    */
   private void appendHexByte(StringBuffer dest, int value) {
      for(int i = 0; i < 2; ++i) {
         dest.append(this.hexDigits[value >> this.bitShifts[i + 6] & 15]);
      }

   }

   /**
    * Returns "#RRGGBB" for a color, or pczDefault when the color is null; e.g. (255, 128, 0) gives
    * "#FF8000".
    */
   private String colorToHex(Color c, String pczDefault) {
      if (c != null) {
         StringBuffer hex = new StringBuffer();
         hex.append('#');
         this.appendHexByte(hex, c.getRed());
         this.appendHexByte(hex, c.getGreen());
         this.appendHexByte(hex, c.getBlue());
         pczDefault = hex.toString();
      }

      return pczDefault;
   }

   /**
    * GZIP-compresses a metafile into a new temporary file with the given suffix and returns that
    * path. A missing source, or an Exception while copying, returns the source path unchanged; an
    * Error closes the streams and is thrown again.
    */
   private String compressMetafile(String src, String suffix) throws IOException {
      if (src != null && (new File(src)).exists()) {
         FileInputStream fileInputStream = null;
         FileOutputStream fileOutputStream = null;
         GZIPOutputStream gZIPOutputStream = null;
         String dest = BitFlags.getTempPath(suffix);

         try {
            fileInputStream = new FileInputStream(src);
            fileOutputStream = new FileOutputStream(dest);
            gZIPOutputStream = new GZIPOutputStream(fileOutputStream);
            byte[] buf = new byte[1024];
            int count;
            // For .wmz the first block is read on its own so its first bytes can be checked; the
            // loop below then copies the rest.
            if (".wmz".equals(suffix)) {
               count = fileInputStream.read(buf, 0, 1024);
               if (count > 4) {
                  // a bare WMF gets a placeable metafile header in front of it
                  if (buf[0] == 1 && buf[1] == 0 && buf[2] == 9 && buf[3] == 0) {
                     // Width and height go in little-endian order at offsets 10 and 12, and bytes
                     // 20 and 21 receive the XOR of the ten preceding little-endian 16-bit words.
                     byte[] header = new byte[22];
                     header[0] = -41;
                     header[1] = -51;
                     header[2] = -58;
                     header[3] = -102;
                     IMetedata data = PictureUtil.getPictureService().getMetedata(src);
                     header[10] = (byte)data.getWidth();
                     header[11] = (byte)(data.getWidth() >> 8);
                     header[12] = (byte)data.getHeight();
                     header[13] = (byte)(data.getHeight() >> 8);
                     header[14] = 96;
                     int key = 0;

                     for(int i = 0; i < 10; ++i) {
                        int h = i * 2;
                        key ^= ((header[h + 1] & 255) << 8) + (header[h] & 255);
                     }

                     header[20] = (byte)key;
                     header[21] = (byte)(key >> 8);
                     gZIPOutputStream.write(header);
                  }

                  // The first block follows the written header, or stands alone when the first
                  // four bytes do not match.
                  gZIPOutputStream.write(buf, 0, count);
               }
            }

            // Copies the remaining data in 1024-byte blocks until read returns 0 or -1.
            while(true) {
               count = fileInputStream.read(buf, 0, 1024);
               if (count <= 0) {
                  break;
               }

               gZIPOutputStream.write(buf, 0, count);
            }
         } catch (Exception e) {
            FcShapeLayout.logException(e);
            if (gZIPOutputStream != null) {
               gZIPOutputStream.close();
            }

            if (fileOutputStream != null) {
               fileOutputStream.close();
            }

            if (fileInputStream != null) {
               fileInputStream.close();
            }

            return src;
         } catch (Error e) {
            if (gZIPOutputStream != null) {
               gZIPOutputStream.close();
            }

            if (fileOutputStream != null) {
               fileOutputStream.close();
            }

            if (fileInputStream != null) {
               fileInputStream.close();
            }

            throw e;
         }

         gZIPOutputStream.close();
         fileOutputStream.close();
         fileInputStream.close();
         return dest;
      } else {
         return src;
      }
   }

   /**
    * Adds the VML element for the shape (line, rect, oval or shape) and picks the preset number
    * written as type="#_x0000_tN", which it also stores in shapeType. Connectors prepare their
    * export data here, WordArt maps its mode to a preset, pictures, media and OLE objects mostly
    * become 75, and slide placeholders without an image become 1.
    */
   private Element createShapeElement(Element paraElement) {
      Element valueElement;
      int type = this.shapeObject.getShapeType();
      QName childElement;
      if (type == 20) {
         childElement = new QName("line", vmlNs);
         valueElement = paraElement.addElement(childElement);
      } else if (this.isRectangleShape(this.shapeObject)) {
         childElement = new QName("rect", vmlNs);
         valueElement = paraElement.addElement(childElement);
      } else if (type != 3) {
         valueElement = paraElement.addElement(new QName("shape", vmlNs));
         if (ShapeAttributeUtils.isConnector(type, false)) {
            Connector con = (Connector)this.shapeObject.getShapeByPointer();
            // The connector prepares its export data, and its own type replaces the model shape
            // type.
            con.initWriteMSData(this.shapeObject);
            type = con.getType();
         }
      } else {
         childElement = new QName("oval", vmlNs);
         valueElement = paraElement.addElement(childElement);
      }

      int objectType = this.shapeObject.getObjectType();
      // In mode 1, an object of type 10 drawn with preset 1 is written as 202.
      if (this.writerMode == 1 && objectType == 10 && type == 1) {
         type = 202;
      } else if (objectType == 2) {
         BaseShape shapeByPointer = this.shapeObject.getShapeByPointer();
         if (shapeByPointer instanceof WordArt) {
            // WordArt modes map to presets: 39 to 154, 40 to 155, 19 to 174, 20 to 175, and any
            // other mode adds 135, so 1 becomes 136.
            type = ((WordArt)shapeByPointer).getWordArtMode();
            if (type == 39) {
               type = 154;
            } else if (type == 40) {
               type = 155;
            } else if (type == 19) {
               type = 174;
            } else if (type == 20) {
               type = 175;
            } else {
               type += 135;
            }
         }
      } else if (objectType != 13 && objectType != 16 && objectType != 11 && objectType != 8 && objectType != 9 && objectType != 24 && objectType != 14 && objectType != 31 && objectType != 32 && FcShapeLayout.getConvertType(this.shapeObject) == -1 && !this.shapeObject.isPGFreeTable()) {
         // Of the remaining plain objects, types 0, 17, 5, 6 and 12 become 75. In slide modes, a
         // placeholder of type 1 to 29 becomes 1 unless it has an editor and is media or has an
         // image path.
         if (objectType == 0 || objectType == 17 || objectType == 5 || objectType == 6 || objectType == 12) {
            if (this.writerMode == 1 || this.writerMode == 2) {
               type = 75;
            } else {
               int placeType = this.shapeObject.getPlaceHolderType();
               if (placeType <= 0 || placeType >= 30) {
                  type = 75;
               } else {
                  ShapeEditor editor = this.shapeObject.getDataByPointer();
                  if (editor != null && (objectType == 5 || ((Picture)editor).getImagePath() != null)) {
                     type = 75;
                  } else {
                     type = 1;
                  }
               }
            }
         }
      } else if (objectType != 13 && objectType != 14 && objectType != 11) {
         // Excluded or converted objects other than types 13, 14 and 11 become 75.
         type = 75;
      } else if (this.writerMode == 1 || this.writerMode == 2) {
         // Types 13, 14 and 11 become 75 in modes 1 and 2.
         type = 75;
      } else {
         // In slide modes they become 1 for a placeholder of type 1 to 29 with no data, and always
         // for type 11 placeholders; otherwise 75.
         int placeType = this.shapeObject.getPlaceHolderType();
         if (placeType <= 0 || placeType >= 30 || this.shapeObject.getDataByPointer() != null && objectType != 11) {
            type = 75;
         } else {
            type = 1;
         }
      }

      valueElement.addAttribute("type", "#_x0000_t" + type);
      this.shapeType = type;
      return valueElement;
   }

   /**
    * Builds a color value. In slide modes, a scheme index 0 to 7 replaces c with the slide's
    * scheme color and adds " [index]", e.g. "#000000 [1]". Otherwise it returns the hex of c, or
    * def when c is null; index -1 always gives the plain form.
    */
   private String colorValue(Color c, int index, String def) {
      if (this.writerMode != 1 && this.writerMode != 2 && index >= 0 && index <= 7) {
         c = FcShapeLayout.getSlideColor(this.slide, index);
      }

      String s = null;
      if (c != null) {
         s = this.colorToHex(c, "white");
      }

      if (s != null) {
         def = s;
      }

      if (this.writerMode != 1 && this.writerMode != 2 && index >= 0 && index <= 7) {
         StringBuffer sb = new StringBuffer();
         sb.append(def);
         sb.append(" [");
         sb.append(index);
         sb.append("]");
         def = sb.toString();
      }

      return def;
   }

   /**
    * ±32768 and ±65536 print as ±0.5 and ±1, zero as an empty string, and anything else as
    * Float.toString plus "f", e.g. 16384 gives "16384.0f".
    */
   private static String formatScalar(float value) {
      if (value == 32768.0F) {
         return "0.5";
      } else if (value == -32768.0F) {
         return "-0.5";
      } else if (value == 65536.0F) {
         return "1";
      } else if (value == -65536.0F) {
         return "-1";
      } else {
         return value == 0.0F ? "" : Float.toString(value) + "f";
      }
   }

   /**
    * Writes a one-pattern GIF to a temporary path and returns that path whether or not the write
    * succeeded. patternId must index GifTemplates.imageData.
    */
   private String createPatternGif(int patternId) {
      String name = BitFlags.getTempPath(".gif");

      try {
         RandomAccessStream ras = BitFlags.openStream(name, "rw", false);
         ras.write(GifTemplates.header);
         int[] palette = GifTemplates.imageData[patternId];

         // Each int of the template row is written as a single byte.
         for(int entry : palette) {
            ras.writeByte(entry);
         }

         ras.writeShort(59);
         ras.close();
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

      return name;
   }

   /**
    * Returns the text between the last File.separator and the last '.', e.g. "/tmp/pic.png" gives
    * "pic" where the separator is '/'. It returns null when there is no separator or no dot after
    * it.
    */
   protected static String getFileBaseName(String imageSrc) {
      if (imageSrc != null) {
         int j = imageSrc.lastIndexOf(46);
         int i = imageSrc.lastIndexOf(File.separator) + 1;
         if (i > 0 && i < j) {
            return imageSrc.substring(i, j);
         }
      }

      return null;
   }

   /**
    * Builds the colors list: the first color at 0, then each following color at the running sum of
    * positions, scaled by 65536 and written through formatScalar. With positions {0.5, 0.25} the
    * stops are "0.5" and 0.75 * 65536 = "49152.0f". writeFill checks that colors has one more
    * entry than positions.
    */
   private String buildColorStops(Color[] colors, float[] positions) {
      int n = colors.length;
      String value = null;
      float pos = 0.0F;

      for(int i = 0; i < n; ++i) {
         if (i == 0) {
            value = "0 " + this.colorValue(colors[i], -1, "");
         } else {
            value = value + ";" + formatScalar((positions[i - 1] + pos) * 65536.0F) + " " + this.colorValue(colors[i], -1, "");
            pos = positions[i - 1] + pos;
         }
      }

      return value;
   }

   /**
    * Shape position in points relative to the first rowCount rows and columnCount columns, using
    * sizes read with the false flag.
    */
   private float[] getLocalCoords(ShapeObject object) {
      float px = object.getX();
      float py = object.getY();

      for(int i = 0; i < this.rowCount; ++i) {
         py -= (float)this.sheet.getRowHeight(i, false);
      }

      for(int i = 0; i < this.columnCount; ++i) {
         px -= (float)this.sheet.getColumnWidth(i, false);
      }

      return new float[]{px / Units.pointScale, py / Units.pointScale};
   }

   /**
    * True for object type 1 with shape type 1, and in slide modes for object type 7 with shape
    * type 202 that is a placeholder of type 1 to 29.
    */
   private boolean isRectangleShape(ShapeObject object) {
      if (object.getObjectType() == 1 && object.getShapeType() == 1) {
         return true;
      } else if (this.writerMode != 1 && this.writerMode != 2 && object.getObjectType() == 7 && object.getShapeType() == 202) {
         int placeType = object.getPlaceHolderType();
         return placeType > 0 && placeType < 30;
      } else {
         return false;
      }
   }

   /**
    * Fills o:callout from the Callout model. Angle codes 1 to 4 map to 30, 45, 60 and 90 and
    * others to auto; a positive distance is written instead of the drop position; lengthspecified
    * is set for a positive length or automatic drop; minusx, minusy and textborder are always
    * written as t or f.
    */
   private void writeCallout(Element calloutNode) {
      Callout callout = (Callout)this.shapeObject.getShapeByPointer();
      calloutNode.addAttribute("on", "t");
      if (callout.isAccentBar()) {
         calloutNode.addAttribute("accentbar", "t");
      }

      int angleType = callout.getCalloutAngleType();
      String value;
      switch(angleType) {
      case 1:
         value = "30";
         break;
      case 2:
         value = "45";
         break;
      case 3:
         value = "60";
         break;
      case 4:
         value = "90";
         break;
      default:
         value = "auto";
      }

      calloutNode.addAttribute("angle", value);
      float distance = callout.getDistance();
      if (distance > 0.0F) {
         calloutNode.addAttribute("distance", String.valueOf(distance) + unitSuffix);
      } else {
         int dropType = callout.getDropType();
         value = null;
         switch(dropType) {
         case 0:
            value = "top";
            break;
         case 1:
            value = "center";
            break;
         case 2:
            value = "bottom";
         }

         if (value != null) {
            calloutNode.addAttribute("drop", value);
         }
      }

      if (callout.isAutoDrop()) {
         calloutNode.addAttribute("dropauto", "t");
      }

      float gap = callout.getGap();
      if (gap > 0.0F) {
         calloutNode.addAttribute("gap", String.valueOf(gap) + unitSuffix);
      }

      float pLen = callout.getLength();
      if (pLen > 0.0F) {
         calloutNode.addAttribute("length", String.valueOf(pLen) + unitSuffix);
         calloutNode.addAttribute("lengthspecified", "t");
      } else if (callout.isAutoDrop()) {
         calloutNode.addAttribute("lengthspecified", "t");
      }

      if (callout.isMinusX()) {
         calloutNode.addAttribute("minusx", "t");
      } else {
         calloutNode.addAttribute("minusx", "f");
      }

      if (callout.isMinuxY()) {
         calloutNode.addAttribute("minusy", "t");
      } else {
         calloutNode.addAttribute("minusy", "f");
      }

      if (callout.hasTextBorder()) {
         calloutNode.addAttribute("textborder", "t");
      } else {
         calloutNode.addAttribute("textborder", "f");
      }

   }

   /**
    * Registers a texture (type 1) or picture (type 3) fill image as a relationship and refers to
    * it through o:relid; it returns false when no id comes back. Texture indexes of 32 and above
    * use the stored picture file, lower ones a preset texture. writeFill calls it for object type
    * 10.
    */
   private boolean writeImageFill(Element subElement, SharedAttrLib doorsDoc, int pAttRow, int pAttLib, int type) {
      String path = null;
      if (type == 1) {
         int textureIndex = FillPaintKit.getPictureType(doorsDoc, pAttRow, pAttLib);
         ShapeImageWriter writer = new ShapeImageWriter(null);
         if (textureIndex >= 32) {
            writer.setImageSource(PictureStreamUtil.resolvePicturePath(FillPaintKit.getPictureFile(doorsDoc, pAttRow, pAttLib), 3), (byte)0, 1, false);
         } else {
            writer.setImageSource(ColorUtil.getPresetTexture(textureIndex), (byte)0, 2, false);
         }

         path = writer.getImagePath();
      } else if (type == 3) {
         path = PictureStreamUtil.resolvePicturePath(FillPaintKit.getPictureImage(doorsDoc, pAttRow, pAttLib), 3);
      }

      this.exporter.relationWriter.bindSheet(this.exporter.sheet);
      String imageId = this.exporter.relationWriter.addImageRelation(this.shapeObject, path, this.exporter.relationContext.mainRelShip);
      if (!HtmlUtils.isNotEmpty(imageId)) {
         return false;
      }

      subElement.addAttribute(new QName("relid", officeNs), imageId);
      if (type == 1) {
         subElement.addAttribute("type", "tile");
      } else if (type == 3) {
         subElement.addAttribute("type", "frame");
      }

      // Transparency t becomes the fixed-point opacity 65536 - t * 655.36, so 25 gives "49152f".
      int transparency = FillPaintKit.getTransparency(doorsDoc, pAttRow, pAttLib);
      if (transparency > 0) {
         String alt = Integer.toString((int)(65536.0D - (double)transparency * 655.36D)) + "f";
         if (HtmlUtils.isNotEmpty(alt)) {
            subElement.addAttribute("opacity", alt);
         }
      }

      if (FillPaintKit.isRotateWithShape(doorsDoc, pAttRow, pAttLib)) {
         subElement.addAttribute("rotate", "t");
      }

      return true;
   }

   /**
    * Returns start x, start y, end x and end y of the connector. Mode 2 with isLink gives values
    * scaled by wordScale and cut to integers; mode 2 without it gives points relative to the
    * shape's location point; other modes with isLink scale by slideScale; the remaining cases
    * return the model values unchanged.
    */
   protected static float[] getConnectorPoints(boolean isLink, ShapeObject shapeObject, int writerMode) {
      Connector con = (Connector)shapeObject.getShapeByPointer();
      Point2D.Float startPos = con.getMStartPoint();
      Point2D.Float endPos = con.getMEndPoint();
      float[] pos = new float[4];
      pos[0] = startPos.x;
      pos[1] = startPos.y;
      pos[2] = endPos.x;
      pos[3] = endPos.y;
      if (writerMode == 2) {
         if (isLink) {
            float scale = ScaleFactors.wordScale;
            pos[0] = (float)((int)(pos[0] * scale));
            pos[1] = (float)((int)(pos[1] * scale));
            pos[2] = (float)((int)(pos[2] * scale));
            pos[3] = (float)((int)(pos[3] * scale));
         } else {
            Point2D location = shapeObject.getLocationPoint();
            float x0 = location == null ? 0.0F : (float)location.getX();
            float y0 = location == null ? 0.0F : (float)location.getY();
            pos[0] = (startPos.x - x0) / Units.pointScale;
            pos[1] = (startPos.y - y0) / Units.pointScale;
            pos[2] = (endPos.x - x0) / Units.pointScale;
            pos[3] = (endPos.y - y0) / Units.pointScale;
         }
      } else if (writerMode != 1 && isLink) {
         pos[0] *= ScaleFactors.slideScale;
         pos[1] *= ScaleFactors.slideScale;
         pos[2] *= ScaleFactors.slideScale;
         pos[3] *= ScaleFactors.slideScale;
      }

      return pos;
   }

   /**
    * Fills o:extrusion from the 3-D attributes and returns false when 3-D is off. Viewpoint and
    * skewangle are written unless the skew angle is exactly -135; rotation angles, depth,
    * projection, material, lighting, color and light positions follow.
    */
   protected static boolean writeThreeD(Element subElement, ShapeObject shapeObject) {
      SharedAttrLib sharedAttrLib = shapeObject.getCellObjectSheet().getParent().getSharedAttrLib();
      int attrLib = shapeObject.getThreeDAttLib();
      int attrRow = shapeObject.getThreeDAttRow();
      if (!AttributeChecker.isThreeDOn(sharedAttrLib, attrRow, attrLib)) {
         return false;
      }

      subElement.addAttribute("on", "t");
      float dr = AttributeChecker.getSkewAngle(sharedAttrLib, attrRow, attrLib);
      if (dr != -135.0F) {
         StringBuffer viewpoint = new StringBuffer();
         StringBuffer viewpointorigin = new StringBuffer();
         // Skew angles -360, -90, -45, 0, 45, 90, 135 and 180 map to fixed viewpoint and origin
         // strings; other angles write only skewangle.
         int vpoint = (int)dr;
         switch(vpoint) {
         case -360:
            viewpoint.append(-1250000);
            viewpoint.append(',');
            viewpoint.append(0);
            viewpointorigin.append(-0.5D);
            viewpointorigin.append(',');
            viewpointorigin.append(0);
            break;
         case -90:
            viewpoint.append(0);
            viewpointorigin.append(0);
            break;
         case -45:
            viewpoint.append(-1250000);
            viewpointorigin.append(-0.5D);
            break;
         case 0:
            viewpoint.append(0);
            viewpoint.append(',');
            viewpoint.append(0);
            viewpointorigin.append(0);
            viewpointorigin.append(',');
            viewpointorigin.append(0);
            break;
         case 45:
            viewpoint.append(-1250000);
            viewpoint.append(',');
            viewpoint.append(1250000);
            viewpointorigin.append(-0.5D);
            viewpointorigin.append(',');
            viewpointorigin.append(0.5D);
            break;
         case 90:
            viewpoint.append(0);
            viewpoint.append(',');
            viewpoint.append(1250000);
            viewpointorigin.append(0);
            viewpointorigin.append(',');
            viewpointorigin.append(0.5D);
            break;
         case 135:
            viewpoint.append(',');
            viewpoint.append(1250000);
            viewpointorigin.append(',');
            viewpointorigin.append(0.5D);
            break;
         case 180:
            viewpoint.append(',');
            viewpoint.append(0);
            viewpointorigin.append(',');
            viewpointorigin.append(0);
            break;
         default:
            break;
         }

         if (viewpoint.length() > 0) {
            subElement.addAttribute("viewpoint", viewpoint.toString());
         }

         if (viewpointorigin.length() > 0) {
            subElement.addAttribute("viewpointorigin", viewpointorigin.toString());
         }

         subElement.addAttribute("skewangle", String.valueOf(dr));
      }

      float rotationx = AttributeChecker.getRotationX(sharedAttrLib, attrRow, attrLib);
      float rotationy = AttributeChecker.getRotationY(sharedAttrLib, attrRow, attrLib);
      // rotationx is negated, so (10, 20) writes "-10.0,20.0"; nothing is written when both are 0.
      if (rotationx != 0.0F || rotationy != 0.0F) {
         StringBuffer rotationAngle = new StringBuffer();
         rotationAngle.append(-rotationx);
         rotationAngle.append(',');
         rotationAngle.append(rotationy);
         subElement.addAttribute("rotationangle", rotationAngle.toString());
      }

      float depth = AttributeChecker.getDepth(sharedAttrLib, attrRow, attrLib);
      String extrusionDepth;
      String extrusionDepthAttr;
      // A depth of zero or more goes to backdepth and a negative one to foredepth without its
      // sign, so -36 writes foredepth "36.0pt".
      if (depth >= 0.0F) {
         extrusionDepth = depth + unitSuffix;
         extrusionDepthAttr = "backdepth";
      } else {
         extrusionDepth = -depth + unitSuffix;
         extrusionDepthAttr = "foredepth";
      }

      subElement.addAttribute(extrusionDepthAttr, extrusionDepth);
      if (AttributeChecker.isPerspective(sharedAttrLib, attrRow, attrLib)) {
         subElement.addAttribute("type", "perspective");
      }

      // Material 0 is wireFrame, 2 adds specularity, and 3 adds specularity, diffusity and metal;
      // other values write nothing.
      int renderType = AttributeChecker.getThreeDMaterial(sharedAttrLib, attrRow, attrLib);
      switch(renderType) {
      case 0:
         subElement.addAttribute("render", "wireFrame");
         break;
      case 2:
         subElement.addAttribute("specularity", "80000f");
         break;
      case 3:
         subElement.addAttribute("specularity", "80000f");
         subElement.addAttribute("diffusity", "43712f");
         subElement.addAttribute("metal", "t");
         break;
      default:
         break;
      }

      float ambient = AttributeChecker.getBrightness(sharedAttrLib, attrRow, attrLib);
      // Only brightness values of exactly 0.7 and 0.4 write lighting attributes.
      if (ambient == 0.7F) {
         subElement.addAttribute("brightness", "10000f");
         subElement.addAttribute("lightlevel", "44000f");
         subElement.addAttribute("lightlevel2", "24000f");
      } else if (ambient == 0.4F) {
         subElement.addAttribute("brightness", "4000f");
         subElement.addAttribute("lightlevel", "52000f");
         subElement.addAttribute("lightlevel2", "14000f");
      }

      Color extrusionColor = AttributeChecker.getThreeDColor(sharedAttrLib, attrRow, attrLib);
      // The color goes through CellAttrUtil.toHex when it is set, and also when it is null for any
      // object type other than 2; nothing is written when toHex returns null.
      if (extrusionColor != null || shapeObject.getObjectType() != 2) {
         String render1 = CellAttrUtil.toHex(extrusionColor);
         if (render1 != null) {
            subElement.addAttribute("color", "#" + render1);
         }
      }

      StringBuffer lightposition = new StringBuffer();
      StringBuffer lightposition2 = new StringBuffer();
      float[] value = AttributeChecker.getLightPosition(sharedAttrLib, attrRow, attrLib);
      // A first light x of 50000, a second light x of -50000 and y values of 0 are left out; e.g.
      // the first position (50000, 20000) writes ",20000".
      int x = (int)value[0];
      if (x != 50000) {
         lightposition.append(x);
      }

      int y = (int)value[1];
      if (y != 0) {
         lightposition.append(',');
         lightposition.append(y);
      }

      value = AttributeChecker.getLightPosition2(sharedAttrLib, attrRow, attrLib);
      x = (int)value[0];
      if (x != -50000) {
         lightposition2.append(x);
      }

      y = (int)value[1];
      if (y != 0) {
         lightposition2.append(',');
         lightposition2.append(y);
      }

      if (lightposition.length() > 0) {
         subElement.addAttribute("lightposition", lightposition.toString());
      }

      if (lightposition2.length() > 0) {
         subElement.addAttribute("lightposition2", lightposition2.toString());
      }

      return true;
   }

   /**
    * Writes flip "x", "y" or "x y". Connectors use their own flags, and other presets use the
    * shape's flags. Preset 75 keeps both flags only for picture, OLE or media objects that have
    * picture data, and drops both otherwise.
    */
   private void writeFlip(boolean connect, DefaultIValue styleValue, int shapeTypeId) {
      String flip = null;
      boolean x = false;
      boolean y;
      if (connect) {
         Connector con = (Connector)this.shapeObject.getShapeByPointer();
         x = con.isMXFlip();
         y = con.isMYFlip();
      } else {
         boolean horizontalFlip = this.shapeObject.isHorizontalFlip();
         y = this.shapeObject.isVerticalFlip();
         if (shapeTypeId == 75) {
            int objectType = this.shapeObject.getObjectType();
            if (objectType != 0 && objectType != 17 && objectType != 5 && objectType != 6 && objectType != 12 || PictureStreamUtil.getPictureSize(this.shapeObject.getDataByPointer(), 0) <= 0L) {
               y = false;
            } else {
               x = horizontalFlip;
            }
         } else {
            x = horizontalFlip;
         }
      }

      if (x && y) {
         flip = "x y";
      } else if (x) {
         flip = "x";
      } else if (y) {
         flip = "y";
      }

      if (flip != null) {
         styleValue.addAttribute("flip", flip);
      }

   }

   /**
    * Writes one v:h per handle, with position, xrange, yrange, polar and radiusrange taken from
    * formulas 0 to 4 when present.
    */
   private void writeHandles(BaseShape shapeObject, Element subElement) {
      ShapeFormulas[] handles = shapeObject.getHandler();
      if (handles != null) {
         Branch handlesElement = subElement.addElement(new QName("handles", vmlNs));

         for(ShapeFormulas handle : handles) {
            HandlePoint pos = handle.getFormula(0);
            Element temp = handlesElement.addElement(new QName("h", vmlNs));
            if (pos != null) {
               temp.addAttribute("position", pos.getX() + "," + pos.getY());
            }

            pos = handle.getFormula(1);
            if (pos != null) {
               temp.addAttribute("xrange", pos.getX() + "," + pos.getY());
            }

            pos = handle.getFormula(2);
            if (pos != null) {
               temp.addAttribute("yrange", pos.getX() + "," + pos.getY());
            }

            pos = handle.getFormula(3);
            if (pos != null) {
               temp.addAttribute("polar", pos.getX() + "," + pos.getY());
            }

            pos = handle.getFormula(4);
            if (pos != null) {
               temp.addAttribute("radiusrange", pos.getX() + "," + pos.getY());
            }
         }
      }

   }

   /**
    * Fills v:imagedata. It reuses imageSrc when already set for this shape, removes the element
    * when there is no picture, resolves and if needed converts the image, caches the result by
    * resolved path, and then writes grayscale, bilevel, blacklevel, gain, chromakey and crop
    * settings.
    */
   private void writeImageData(Element subElement) {
      if (this.imageSrc != null) {
         subElement.addAttribute("src", this.imageSrc);
         return;
      }

      Picture picture = (Picture)this.shapeObject.getDataByPointer();
      if (picture == null) {
         subElement.getParent().remove(subElement);
         return;
      }

      String imageSrc = PictureStreamUtil.resolvePicturePath(picture, 0);
      // No path resolved: media shapes (5, 6, 12) in modes 1 and 2, or with a file name, have
      // their view image saved as a temporary GIF and imageConverted set; in slide modes a
      // placeholder without an image loses the element.
      if (imageSrc == null) {
         int type = this.shapeObject.getObjectType();
         boolean hasImage;
         if (type != 5 && type != 12 && type != 6) {
            hasImage = true;
         } else {
            hasImage = this.writerMode == 1 || this.writerMode == 2 || ((Media)this.shapeObject.getDataByPointer()).getFileName() != null;
            if (hasImage) {
               imageSrc = BitFlags.getTempPath(".gif");
               ImageToFile.imageToFile(this.shapeObject.getViewImage(), imageSrc);
               this.imageConverted = true;
            }
         }

         if (this.writerMode != 1 && this.writerMode != 2) {
            int placeType = this.shapeObject.getPlaceHolderType();
            if (placeType > 0 && placeType < 30 && !hasImage) {
               subElement.getParent().remove(subElement);
               return;
            }
         }
      }

      if (imageSrc != null && imageSrc.length() > 0) {
         String name = getFileBaseName(imageSrc);
         if (name != null) {
            QName titleName = new QName("title", officeNs);
            subElement.addAttribute(titleName, name);
         }

         String cachedSrc;
         if (this.imageSrcCache != null) {
            cachedSrc = this.imageSrcCache.get(imageSrc);
         } else {
            cachedSrc = null;
         }

         if (cachedSrc == null) {
            String oldPCZImage;
            // EMF/EMZ and WMF/WMZ sources are first decompressed when they end in z, then
            // compressed again by compressMetafile; without skipConvert only the file name is
            // kept.
            if (!imageSrc.endsWith(".emf") && !imageSrc.endsWith(".emz")) {
               if (!imageSrc.endsWith(".wmf") && !imageSrc.endsWith(".wmz")) {
                  if (imageSrc.equals("null_text") || imageSrc.equals("nopic.txt")) {
                     BufferedImage image = picture.getSrcImage();
                     if (image == null) {
                        int width = (int)this.shapeObject.getWidth();
                        int height = (int)this.shapeObject.getHeight();
                        if (width <= 0) {
                           width = 1;
                        }

                        if (height <= 0) {
                           height = 1;
                        }

                        image = new BufferedImage(width, height, 2);
                     }

                     imageSrc = BitFlags.getTempPath(".gif");
                     if (!ImageToFile.imageToFile(image, imageSrc)) {
                        ImageToFile.imageToFile(image, imageSrc, 3);
                     }
                  }

                  IMetedata pMeta = PictureUtil.getPictureService().getMetedata(imageSrc);
                  if (pMeta != null) {
                     String[] ext = pMeta.getSuffix();
                     if (imageSrc.lastIndexOf(46) != -1 && ext != null) {
                        String imgExt = imageSrc.substring(imageSrc.lastIndexOf(46) + 1);
                        int len = ext.length;

                        for(int i = 0; i < len && !imgExt.equalsIgnoreCase(ext[i]); ++i) {
                        }
                     }
                  }
               } else {
                  if (imageSrc.endsWith(".wmz")) {
                     try {
                        oldPCZImage = PictureStreamUtil.toDataPath(imageSrc);
                        if (FileCompare.decompress(imageSrc, oldPCZImage)) {
                           imageSrc = oldPCZImage;
                        }
                     } catch (Exception e) {
                     }
                  }

                  try {
                     imageSrc = this.compressMetafile(imageSrc, ".wmz");
                     if (!this.skipConvert) {
                        imageSrc = imageSrc.substring(imageSrc.lastIndexOf(File.separator) + 1);
                     }
                  } catch (Exception e) {
                     FcShapeLayout.logException(e);
                  }
               }
            } else {
               if (imageSrc.endsWith(".emz")) {
                  try {
                     oldPCZImage = PictureStreamUtil.toDataPath(imageSrc);
                     if (FileCompare.decompress(imageSrc, oldPCZImage)) {
                        imageSrc = oldPCZImage;
                     }
                  } catch (Exception e) {
                  }
               }

               try {
                  imageSrc = this.compressMetafile(imageSrc, ".emz");
                  if (!this.skipConvert) {
                     imageSrc = imageSrc.substring(imageSrc.lastIndexOf(File.separator) + 1);
                  }
               } catch (Exception e) {
                  FcShapeLayout.logException(e);
               }
            }

            cachedSrc = imageSrc;
            if (cachedSrc != null && cachedSrc.length() > 0) {
               if (this.imageSrcCache == null) {
                  this.imageSrcCache = new HashMap<>();
               }

               // Keyed by resolved path, so a later shape with the same picture reuses the file
               // name without converting again.
               this.imageSrcCache.put(PictureStreamUtil.resolvePicturePath(picture, 0), cachedSrc.substring(cachedSrc.lastIndexOf(File.separator) + 1));
            }
         }

         this.imageSrc = cachedSrc;
         // Sources ending in .txt are never written as src: mode 2 leaves the attribute out and
         // mode 1 removes the element.
         if (this.writerMode == 2) {
            if (!cachedSrc.endsWith(".txt")) {
               subElement.addAttribute("src", cachedSrc);
            }
         } else {
            if (this.writerMode == 1 && cachedSrc.endsWith(".txt")) {
               subElement.getParent().remove(subElement);
               return;
            }

            subElement.addAttribute("src", cachedSrc);
         }
      }

      // The adjustments are written only for pictures attached to a sheet.
      if (picture.getISheet() == null) {
         return;
      }

      int mode = picture.getMode();
      if (mode == 1) {
         subElement.addAttribute("grayscale", "t");
      } else if (mode == 2) {
         subElement.addAttribute("grayscale", "t");
         subElement.addAttribute("bilevel", "t");
      }

      // Luminance and contrast of 50 are left out; other values go through FcShapeLayout and get
      // an f suffix.
      int lum = picture.getLumInt();
      if (lum != 50) {
         subElement.addAttribute("blacklevel", String.valueOf(FcShapeLayout.toBlackLevel(lum)) + "f");
      }

      int contrast = picture.getContrastInt();
      if (contrast != 50) {
         subElement.addAttribute("gain", String.valueOf(FcShapeLayout.toGain(contrast)) + "f");
      }

      Color transColor = picture.getTransparencyColor();
      if (transColor != null) {
         subElement.addAttribute("chromakey", this.colorToHex(transColor, (String)null));
      }

      // Crops are skipped for a converted GIF; each side is multiplied by 655.2636 and cut to an
      // integer, so 10 gives "6552f".
      if (!this.imageConverted) {
         double crop = picture.getCropTop();
         if (crop != 0.0D) {
            subElement.addAttribute("croptop", String.valueOf((int)(crop * 655.2636108398438D)) + "f");
         }

         crop = picture.getCropBottom();
         if (crop != 0.0D) {
            subElement.addAttribute("cropbottom", String.valueOf((int)(crop * 655.2636108398438D)) + "f");
         }

         crop = picture.getCropLeft();
         if (crop != 0.0D) {
            subElement.addAttribute("cropleft", String.valueOf((int)(crop * 655.2636108398438D)) + "f");
         }

         crop = picture.getCropRight();
         if (crop != 0.0D) {
            subElement.addAttribute("cropright", String.valueOf((int)(crop * 655.2636108398438D)) + "f");
         }
      }

   }

   /**
    * Writes from and to for v:line. ooImage uses scaled model units without a suffix, otherwise
    * points with the pt suffix; to is from plus width and height, so x 10 and width 20 give
    * "10.0pt" and "30.0pt".
    */
   private void writeLineCoords(Element subElement, boolean ooImage) {
      String from;
      String to;
      StringBuffer fromBuf;
      StringBuffer toBuf;
      if (ooImage) {
         float x = this.shapeObject.getX();
         float y = this.shapeObject.getY();
         float width = this.shapeObject.getWidth();
         float height = this.shapeObject.getHeight();
         if (this.writerMode != 1) {
            float scale = this.writerMode == 2 ? ScaleFactors.wordScale : ScaleFactors.slideScale;
            x *= scale;
            y *= scale;
            width *= scale;
            height *= scale;
         }

         float xx = width + x;
         float yy = height + y;
         fromBuf = new StringBuffer();
         fromBuf.append(x).append(",").append(y);
         from = fromBuf.toString();
         toBuf = new StringBuffer();
         toBuf.append(xx).append(",").append(yy);
         to = toBuf.toString();
      } else {
         float x;
         float y;
         if (this.writerMode == 1) {
            float[] pos = this.getLocalCoords(this.shapeObject);
            x = pos[0];
            y = pos[1];
         } else if (this.writerMode == 2) {
            x = this.shapeObject.getX(true) / Units.pointScale;
            y = this.shapeObject.getY(true) / Units.pointScale;
         } else {
            x = this.shapeObject.getX() / Units.pointScale;
            y = this.shapeObject.getY() / Units.pointScale;
         }

         float xx = this.shapeObject.getWidth() / Units.pointScale + x;
         float yy = this.shapeObject.getHeight() / Units.pointScale + y;
         fromBuf = new StringBuffer();
         fromBuf.append(x).append(unitSuffix).append(",").append(y).append(unitSuffix);
         from = fromBuf.toString();
         toBuf = new StringBuffer();
         toBuf.append(xx).append(unitSuffix).append(",").append(yy).append(unitSuffix);
         to = toBuf.toString();
      }

      subElement.addAttribute("from", from);
      subElement.addAttribute("to", to);
   }

   /**
    * Fills p:media. With a file it writes length (when above 0) and href; without one a
    * placeholder loses the element. Content type 12 writes fixed track times and cdAudio, 5 midi,
    * 6 mci, and anything else embeddedWAV; narration, loop and rewind flags follow.
    */
   private void writeMedia(Element subElement) {
      Media media = (Media)this.shapeObject.getDataByPointer();
      if (media != null) {
         String fileName = media.getFileName();
         if (fileName != null && fileName.length() > 0) {
            long length = new File(fileName).length();
            if (length > 0L) {
               subElement.addAttribute("length", String.valueOf(length));
            }

            subElement.addAttribute("href", fileName);
         } else {
            int placeType = this.shapeObject.getPlaceHolderType();
            if (placeType > 0 && placeType < 30) {
               subElement.getParent().remove(subElement);
               return;
            }
         }

         String type;
         int contentType = media.getContentType();
         if (contentType == 12) {
            subElement.addAttribute("starttrack", String.valueOf(FcShapeLayout.toTrackTime(1, 0, 0)));
            subElement.addAttribute("endtrack", String.valueOf(FcShapeLayout.toTrackTime(16, 6, 6)));
            type = "cdAudio";
         } else if (contentType == 5) {
            type = "midi";
         } else if (contentType == 6) {
            type = "mci";
         } else {
            type = "embeddedWAV";
         }

         subElement.addAttribute("type", type);
         if (media.isNarration()) {
            subElement.addAttribute("isNarration", "t");
         }

         if (media.isLoop()) {
            subElement.addAttribute("loops", "t");
         }

         if (media.isRewind()) {
            subElement.addAttribute("rewinds", "t");
         }
      } else {
         subElement.getParent().remove(subElement);
      }

   }

   private void writeOleObject(Element subElement) {
      ShapeEditor editor = this.shapeObject.getDataByPointer();
      if (editor instanceof OleObject) {
         OleObject ole = (OleObject)editor;
         String imgSrc = ole.getMetaFile();
         // An embedded .ezf metafile loses its last suffix before the ProgID is derived from its
         // name.
         if (imgSrc != null && imgSrc.endsWith(".ezf") && imgSrc.indexOf(FileConstants.embedMarker) != -1) {
            imgSrc = imgSrc.substring(0, imgSrc.lastIndexOf("."));
         }

         subElement.addAttribute("Type", "Embed");
         subElement.addAttribute("ProgID", FcShapeLayout.getProgId(imgSrc, ""));
         // The id was recorded by writeShapeAttributes under the same column number.
         String shapeIdTemp = (String)this.shapeIdMap.get(this.shapeObject.getColumnNumber());
         subElement.addAttribute("ShapeID", shapeIdTemp);
         int drawAspect = ole.getDisTpye();
         String drawString = drawAspect == 1 ? "Icon" : "Content";
         subElement.addAttribute("DrawAspect", drawString);
         String objId = null;
         if (this.writerMode == 1) {
            while(objId.length() < 8) {
               objId = "0" + objId;
            }

            objId = "MBD" + objId;
         }

         subElement.addAttribute("ObjectID", objId);
      }

   }

   private void writePlaceholder(Element placeholderElement, int palceHolderType, ShapeObject shapeObject) {
      String type;

      try {
         int slideModelType = 4;
         if (this.slide != null) {
            slideModelType = this.slide.getModelType();
         }

         // Placeholder codes are remapped by slide model type (4 when there is no slide): model 1
         // maps 10 to 16 and 3 to 15, model 0 maps 1 to 13 and 2 to 14, model 3 maps 4 to 11 and 5
         // to 14, and model 5 maps 12 to 14. An index outside placeholderTypes is logged and no
         // type is written.
         if (slideModelType == 1) {
            if (palceHolderType == 10) {
               palceHolderType = 16;
            } else if (palceHolderType == 3) {
               palceHolderType = 15;
            }
         } else if (slideModelType == 0) {
            if (palceHolderType == 1) {
               palceHolderType = 13;
            } else if (palceHolderType == 2) {
               palceHolderType = 14;
            }
         } else if (slideModelType == 3) {
            if (palceHolderType == 4) {
               palceHolderType = 11;
            } else if (palceHolderType == 5) {
               palceHolderType = 14;
            }
         } else if (slideModelType == 5 && palceHolderType == 12) {
            palceHolderType = 14;
         }

         type = SlideConstants.placeholderTypes[palceHolderType];
      } catch (Exception e) {
         FcShapeLayout.logException(e);
         type = null;
      }

      if (type != null) {
         ShapeEditor editor = shapeObject.getDataByPointer();
         // A placeholder of entry 22 whose picture already has an image path loses the element.
         if (SlideConstants.placeholderTypes[22].equals(type) && editor != null && editor instanceof Picture && ((Picture)editor).getImagePath() != null) {
            placeholderElement.getParent().remove(placeholderElement);
            return;
         }

         placeholderElement.addAttribute("type", type);
      }

      // A layout position of zero or more is written as position.
      int layoutPosition = this.shapeObject.getLayoutPosition();
      if (layoutPosition >= 0) {
         placeholderElement.addAttribute("position", String.valueOf(layoutPosition));
      }

   }

   /**
    * Writes coordsize and path for lines (object type 1, shape type 0) and arcs (shape type 19
    * with adjInfo); other shapes get nothing. Line points are taken relative to the path's origin
    * and scaled by wordScale, and an ungrouped flipped line is flipped in the model while its
    * points are read. Arcs reuse the values from writeAdjustments.
    */
   protected static void writeShapePath(Element subElement, ShapeObject shapeObject, int[] adjValue) {
      if (shapeObject.getObjectType() == 1 && shapeObject.getShapeType() == 0) {
         Line line = (Line)shapeObject.getShapeByPointer();
         if (line.getLineType() == 3) {
            return;
         }

         boolean hflip = shapeObject.isHorizontalFlip();
         boolean vflip = shapeObject.isVerticalFlip();
         boolean canAddPreChar = false;
         if (shapeObject.getParentObject() == null && (hflip || vflip)) {
            RotateOrFlipSupport.flipShape(shapeObject, hflip, vflip);
            canAddPreChar = true;
         }

         StringBuffer strBuffer = new StringBuffer();
         line.setStartAndEndPoint();
         float xPos = line.getStartX();
         float coordX = line.getEndX();
         // The x origin is the smaller of the start and end x, the y origin the start y.
         if (xPos > coordX) {
            xPos = coordX;
         }

         float yPos = line.getStartY();
         // Each index entry packs a head code in its low bits and a segment kind in its high bits:
         // kind 1 writes 'l', kind 0 writes 'c' with an extra point, and kind 2 makes the next
         // entry start a new subpath with 'm'.
         int[] indexList = line.getIndexList();
         float[] coords = line.getPointsList();
         int pLen = coords.length;
         int iLen = indexList.length;
         byte preClosePathCode = 0;
         int p = 0;
         int needM = 0;

         // indexList drives the segments, p walks through the coordinate pairs
         for(int len = 0; len < iLen; ++len) {
            byte style = (byte)ShapeHelper.extractLowBits(indexList[len]);
            byte closePathCode = (byte)ShapeHelper.extractHighBits(indexList[len]);
            if (p >= pLen) {
               break;
            }

            // The first entry opens the path with 'm' at the first point; zero coordinates print
            // as empty, so a start at 0,0 gives "m,".
            if (len == 0) {
               strBuffer.append('m');
               appendCoordinate(strBuffer, (double)(coords[p++] - xPos));
               strBuffer.append(',');
               appendCoordinate(strBuffer, (double)(coords[p++] - yPos));
               appendHeadCode(strBuffer, style);
               if (closePathCode == 1) {
                  strBuffer.append('l');
               } else if (closePathCode == 0) {
                  strBuffer.append('c');
                  appendCoordinate(strBuffer, (double)(coords[p++] - xPos));
                  strBuffer.append(',');
                  appendCoordinate(strBuffer, (double)(coords[p++] - yPos));
               }
            } else if (len + 1 == iLen) {
               // The last entry ends the path. A closed line with more than one entry and no extra
               // subpath returns to the first point and appends 'x'; then 'e' ends the path.
               if (preClosePathCode == 0 || preClosePathCode == 2) {
                  strBuffer.append(',');
                  appendCoordinate(strBuffer, (double)(coords[p++] - xPos));
                  strBuffer.append(',');
                  appendCoordinate(strBuffer, (double)(coords[p++] - yPos));
                  strBuffer.append(',');
               }

               if (p < pLen) {
                  appendCoordinate(strBuffer, (double)(coords[p++] - xPos));
                  strBuffer.append(',');
                  appendCoordinate(strBuffer, (double)(coords[p++] - yPos));
               }

               if (line.isClose() && iLen > 1 && needM == 0) {
                  if (closePathCode == 0) {
                     strBuffer.append('c');
                     appendCoordinate(strBuffer, (double)(coords[p++] - xPos));
                     strBuffer.append(',');
                     appendCoordinate(strBuffer, (double)(coords[p++] - yPos));
                     strBuffer.append(',');
                     appendCoordinate(strBuffer, (double)(coords[p++] - xPos));
                     strBuffer.append(',');
                     appendCoordinate(strBuffer, (double)(coords[p++] - yPos));
                     strBuffer.append(',');
                  } else {
                     strBuffer.append('l');
                  }

                  appendCoordinate(strBuffer, (double)(coords[0] - xPos));
                  strBuffer.append(',');
                  appendCoordinate(strBuffer, (double)(coords[1] - yPos));
                  strBuffer.append('x');
               } else {
                  appendHeadCode(strBuffer, style);
               }

               strBuffer.append('e');
            } else {
               // Middle entries: after a curve, the pending control points are written first;
               // after kind 2, a new 'm' starts and needM stops the closing step at the end.
               if (preClosePathCode == 0) {
                  strBuffer.append(',');
                  appendCoordinate(strBuffer, (double)(coords[p++] - xPos));
                  strBuffer.append(',');
                  appendCoordinate(strBuffer, (double)(coords[p++] - yPos));
                  strBuffer.append(',');
               } else if (preClosePathCode == 2) {
                  strBuffer.append('m');
                  needM = 1;
               }

               appendCoordinate(strBuffer, (double)(coords[p++] - xPos));
               strBuffer.append(',');
               appendCoordinate(strBuffer, (double)(coords[p++] - yPos));
               appendHeadCode(strBuffer, style);
               if (closePathCode == 1) {
                  strBuffer.append('l');
               } else if (closePathCode == 0) {
                  strBuffer.append('c');
                  appendCoordinate(strBuffer, (double)(coords[p++] - xPos));
                  strBuffer.append(',');
                  appendCoordinate(strBuffer, (double)(coords[p++] - yPos));
               }
            }

            preClosePathCode = closePathCode;
         }

         // coordsize is the shape size scaled by wordScale, matching the scale of the path points.
         if (strBuffer.length() > 0) {
            StringBuffer coordsize = new StringBuffer();
            float scale = ScaleFactors.wordScale;
            coordsize.append((int)(shapeObject.getWidth() * scale)).append(',').append((int)(shapeObject.getHeight() * scale));
            subElement.addAttribute("coordsize", coordsize.toString());
            subElement.addAttribute("path", strBuffer.toString());
         }

         // The second flip runs only when the first one did.
         if (canAddPreChar) {
            RotateOrFlipSupport.flipShape(shapeObject, hflip, vflip);
         }

         return;
      }

      // The arc values from adjInfo are written twice, the second time followed by a line to the
      // center in slots 16 and 17.
      if (shapeObject.getObjectType() == 1 && shapeObject.getShapeType() == 19 && adjValue != null && adjValue.length > 0) {
         StringBuffer path = new StringBuffer();
         StringBuffer coordsizeBuf = new StringBuffer();
         coordsizeBuf.append(adjValue[18]).append(',').append(adjValue[19]);
         subElement.addAttribute("coordsize", coordsizeBuf.toString());
         path.append("wr");
         path.append(adjValue[0]).append(',').append(adjValue[1]).append(',').append(adjValue[2]).append(',').append(adjValue[3]).append(',').append(adjValue[4]).append(',').append(adjValue[5]).append(',').append(adjValue[6]).append(',').append(adjValue[7]);
         path.append("nfewr");
         path.append(adjValue[0]).append(',').append(adjValue[1]).append(',').append(adjValue[2]).append(',').append(adjValue[3]).append(',').append(adjValue[4]).append(',').append(adjValue[5]).append(',').append(adjValue[6]).append(',').append(adjValue[7]).append('l');
         path.append(adjValue[16]).append(',').append(adjValue[17]);
         path.append("nsxe");
         subElement.addAttribute("path", path.toString());
      }

   }

   private void writeArrowOk(Element pathEl) {
      pathEl.addAttribute("arrowok", "t");
   }

   /**
    * Writes one shape under subElement: it clears the per-shape imageSrc, creates the element,
    * then writes attributes before children, because the children read shapeType and the id map
    * set by the earlier steps.
    */
   public void write(Element subElement, boolean ooImage) {
      this.imageSrc = null;
      Element shapeElement = this.createShapeElement(subElement);
      this.writeShapeAttributes(subElement, shapeElement, false, ooImage, this.shapeType);
      this.writeShapeChildren(subElement, shapeElement, this.shapeType, ooImage);
   }

   /**
    * Switches the mode and clears the current shape. Mode 2 sets skipConvert; mode 8 is stored as
    * 2 but keeps skipConvert false.
    */
   public void reset(int writeMode, Object exporter) {
      this.writerMode = writeMode;
      this.shapeObject = null;
      this.skipConvert = false;
      if (writeMode == 2) {
         this.skipConvert = true;
      } else if (writeMode == 8) {
         this.writerMode = 2;
      }

   }

   /**
    * Sets the targets used for image and pattern relationships, then writes the shape without
    * ooImage.
    */
   public void writeShapeTo(Element vmlShapeTypeElement, Relationships document, SheetView exporter) {
      this.exporter = exporter;
      this.document = document;
      this.write(vmlShapeTypeElement, false);
   }

   /**
    * Fills v:fill and returns false when the element should be dropped. A background fill copies
    * the slide's fill color; transparent shapes and fills that are off give false, except in mode
    * 7 for placeholders 11 and 4, which keep detectmouseclick. Then come the opacities and, by
    * fill type, -1 solid, 0 gradient, 1 texture, 2 pattern and 3 picture.
    */
   protected boolean writeFill(Element subElement, SharedAttrLib doorsDoc, int pAttRow, int pAttLib) {
      if (FillPaintKit.isBackgroundFill(doorsDoc, pAttRow, pAttLib)) {
         subElement.addAttribute("type", "solid");
         subElement.addElement(new QName("FILL", officeNs)).addAttribute("type", "background");
         // The slide's own fill record supplies the color: an automatic color gives
         // Theme.highlightText, a gradient whose color mode is not 2 gives its first color, and
         // anything else gives the fill color; color2 is always "white [0]".
         int slideFill = this.slide.getFill();
         SharedAttrLib slideLib = this.slide.getSharedAttrLib();
         String bottomColor;
         if (FillPaintKit.isFillOn(slideLib, 268435479, slideFill)) {
            Color pVal = ColorUtil.defaultColor;
            bottomColor = this.colorValue(FillPaintKit.isAutoColor(slideLib, 268435479, slideFill) ? Theme.highlightText : (FillPaintKit.getFillType(slideLib, 268435479, slideFill) == 0 && FillPaintKit.getColorMode(slideLib, 268435479, slideFill) != 2 ? FillPaintKit.getGradientFirstColor(slideLib, 268435479, slideFill) : FillPaintKit.getFillColor(slideLib, 268435479, slideFill)), FillPaintKit.getSolidSchemeIndex(slideLib, 268435479, slideFill), "white");
         } else {
            bottomColor = null;
         }

         if (bottomColor != null) {
            subElement.addAttribute("color", bottomColor);
         }

         subElement.addAttribute("color2", "white [0]");
         return true;
      }

      if (FcShapeLayout.isTransparentShape(this.shapeObject)) {
         return false;
      }

      String rotateStr = "t";
      if (!FillPaintKit.isFillOn(doorsDoc, pAttRow, pAttLib)) {
         if (this.writerMode == 7 && this.shapeObject != null) {
            int placeType = this.shapeObject.getPlaceHolderType();
            if (placeType != 11 && placeType != 4) {
               return false;
            }

            subElement.addAttribute(new QName("detectmouseclick", officeNs), "t");
            return true;
         }

         return false;
      }

      if (!FillPaintKit.isRotateWithShape(doorsDoc, pAttRow, pAttLib)) {
         rotateStr = null;
      }

      int tFillStyle = FillPaintKit.getFillType(doorsDoc, pAttRow, pAttLib);
      int iOpacity = FillPaintKit.getTransparency(doorsDoc, pAttRow, pAttLib);
      String opacity = null;
      // Opacity is 65536 - t * 655.36 in fixed point, so 50 gives "32768f". A pattern fill writes
      // the same value for opacity2.
      if (iOpacity != 0) {
         opacity = Integer.toString((int)(65536.0D - (double)iOpacity * 655.36D)) + "f";
      }

      int iOpacity2 = FillPaintKit.getGradientEndTransparency(doorsDoc, pAttRow, pAttLib);
      String opacity2 = null;
      if (iOpacity2 != 0) {
         opacity2 = Integer.toString((int)(65536.0D - (double)iOpacity2 * 655.36D)) + "f";
      }

      if (tFillStyle == 2) {
         opacity2 = opacity;
      }

      if (opacity != null) {
         subElement.addAttribute("opacity", opacity);
      }

      if (opacity2 != null) {
         subElement.addAttribute("opacity2", opacity2);
      }

      // A solid fill keeps the element only when it carries an opacity.
      if (tFillStyle == -1) {
         return opacity != null;
      }

      if (tFillStyle == 0) {
         int gradientKind = FillPaintKit.getColorMode(doorsDoc, pAttRow, pAttLib);
         String colors;
         String bottomColor;
         String topColor;
         String method;
         // Color mode 2 uses a color list that needs one more color than fractions; it writes
         // colors, the first and last colors and method none, and returns false when the list
         // cannot be built.
         if (gradientKind == 2) {
            Color[] fillColors = FillPaintKit.getGradientColors(doorsDoc, pAttRow, pAttLib);
            float[] pPositions = FillPaintKit.getGradientFractions(doorsDoc, pAttRow, pAttLib);
            colors = null;
            if (fillColors != null && pPositions != null && fillColors.length == pPositions.length + 1) {
               colors = this.buildColorStops(fillColors, pPositions);
            }

            if (colors == null || colors.length() == 0) {
               return false;
            }

            bottomColor = this.colorValue(fillColors[0], -1, (String)null);
            topColor = this.colorValue(fillColors[fillColors.length - 1], -1, (String)null);
            method = "none";
         } else {
            // Color mode 0 is a one-color gradient whose color2 lightens or darkens the fill;
            // other modes use the stored second color.
            method = gradientKind == 0 ? "linear sigma" : null;
            bottomColor = this.colorValue(FillPaintKit.getGradientFirstColor(doorsDoc, pAttRow, pAttLib), FillPaintKit.getFirstColorSchemeIndex(doorsDoc, pAttRow, pAttLib), "white");
            if (gradientKind == 0) {
               // A shade of -1 or above 510 becomes 118. Above 255 it lightens by 510 - shade, so
               // 300 gives "fill lighten(210)"; otherwise it darkens by the shade, so 100 gives
               // "fill darken(100)".
               int offset = FillPaintKit.getGradientShade(doorsDoc, pAttRow, pAttLib);
               if (offset == -1 || offset > 510) {
                  offset = 118;
               }

               StringBuilder shade = new StringBuilder();
               if (offset > 255) {
                  shade.append("fill lighten(");
                  offset = 510 - offset;
               } else {
                  shade.append("fill darken(");
               }

               topColor = shade.append(offset).append(")").toString();
            } else {
               topColor = this.colorValue(FillPaintKit.getGradientSecondColor(doorsDoc, pAttRow, pAttLib), FillPaintKit.getSecondColorSchemeIndex(doorsDoc, pAttRow, pAttLib), "black");
            }

            colors = null;
         }

         int angleIndex = FillPaintKit.getGradientStyle(doorsDoc, pAttRow, pAttLib);
         int variant = FillPaintKit.getGradientVariant(doorsDoc, pAttRow, pAttLib);
         String angle;
         String type;
         String focus;
         String focusPostion;
         // Styles 4 and 5 are written as gradientRadial; others are plain gradients with angle
         // -90, -135 or -45 for styles 1 to 3 and no angle otherwise.
         if (angleIndex != 4 && angleIndex != 5) {
            if (angleIndex == 1) {
               angle = "-90";
            } else if (angleIndex == 2) {
               angle = "-135";
            } else if (angleIndex == 3) {
               angle = "-45";
            } else {
               angle = null;
            }

            // Focus for plain gradients: variant 3 gives -50% for style 0 and 50% otherwise,
            // variant 2 the reverse, variant 1 gives 100% only for style 3, and other variants
            // give 100% except for style 3.
            if (variant == 3) {
               focus = angleIndex == 0 ? "-50%" : "50%";
            } else if (variant == 2) {
               focus = angleIndex != 0 ? "-50%" : "50%";
            } else {
               focus = (variant == 1 ? angleIndex == 3 : angleIndex != 3) ? "100%" : null;
            }

            type = "gradient";
            focusPostion = null;
         } else {
            if (angleIndex == 4) {
               Element fillElement = subElement.addElement(new QName("FILL", officeNs));
               fillElement.addAttribute(new QName("ext", vmlNs), "view");
               fillElement.addAttribute("type", "gradientCenter");
               if (variant == 1) {
                  focusPostion = "1";
               } else if (variant == 2) {
                  focusPostion = ",1";
               } else if (variant == 3) {
                  focusPostion = "1,1";
               } else {
                  focusPostion = null;
               }
            } else {
               focusPostion = ".5,.5";
            }

            type = "gradientRadial";
            // Style 4 also added an o:fill gradientCenter with a focus position by variant, and
            // style 5 is centered at .5,.5. Focus is 100% except for style 5 with variant 1.
            focus = angleIndex == 5 && variant == 1 ? null : "100%";
            angle = null;
         }

         if (bottomColor != null) {
            subElement.addAttribute("color", bottomColor);
         }

         if (topColor != null) {
            subElement.addAttribute("color2", topColor);
         }

         if (rotateStr != null) {
            subElement.addAttribute("rotate", rotateStr);
         }

         if (focusPostion != null) {
            subElement.addAttribute("focusposition", focusPostion);
         }

         if (angle != null) {
            subElement.addAttribute("angle", angle);
         }

         // Reaching here in color mode 2 without a color list returns false before method, focus
         // and type are written.
         if (colors != null) {
            subElement.addAttribute("colors", colors);
         } else if (gradientKind == 2) {
            return false;
         }

         if (method != null) {
            subElement.addAttribute("method", method);
         }

         if (focus != null) {
            subElement.addAttribute("focus", focus);
         }

         subElement.addAttribute("type", type);
         return true;
      }

      // Texture: object type 10 uses writeImageFill. Otherwise only indexes of 32 and above with a
      // resolvable source are written, as a tile, after .wmz/.emz sources are decompressed; lower
      // indexes return false.
      if (tFillStyle == 1) {
         if (this.shapeObject.getObjectType() == 10) {
            return this.writeImageFill(subElement, doorsDoc, pAttRow, pAttLib, tFillStyle);
         }

         int textureIndex = FillPaintKit.getPictureType(doorsDoc, pAttRow, pAttLib);
         String toolTip = FillPaintKit.getPictureName(doorsDoc, pAttRow, pAttLib);
         String src;
         if (textureIndex >= 32) {
            src = PictureStreamUtil.resolvePicturePath(FillPaintKit.getPictureFile(doorsDoc, pAttRow, pAttLib), 3);
            if (src == null || src.length() == 0) {
               return false;
            }

            if (src.endsWith(".wmz") || src.endsWith(".emz")) {
               try {
                  String unzipped = PictureStreamUtil.toDataPath(src);
                  if (FileCompare.decompress(src, unzipped)) {
                     src = unzipped;
                  }
               } catch (Exception e) {
               }
            }
         } else {
            src = null;
         }

         if (src != null && src.length() != 0) {
            Color pVal = ColorUtil.defaultColor;
            Color corner = FillPaintKit.isAutoColor(doorsDoc, pAttRow, pAttLib) ? Theme.highlightText : FillPaintKit.getFillColor(doorsDoc, pAttRow, pAttLib);
            int offset = FillPaintKit.getSolidSchemeIndex(doorsDoc, pAttRow, pAttLib);
            // With a scheme index outside 1 to 6 and cached fill info, the color comes from the
            // paint cache using the slide's color scheme.
            if (this.shapeObject != null && this.shapeObject.getFillInfo() != null && (offset <= 0 || offset >= 7)) {
               PaintCache item = this.shapeObject.getFillInfo();
               corner = item.getCachedFont(doorsDoc, pAttRow, pAttLib, this.slide == null ? null : this.slide.getColorScheme(), 0, 1);
            }

            subElement.addAttribute("color", this.colorValue(corner, offset, (String)null));
            subElement.addAttribute("src", src);
            QName titleName = new QName("title", officeNs);
            subElement.addAttribute(titleName, toolTip == null ? "" : toolTip);
            if (rotateStr != null) {
               subElement.addAttribute("rotate", rotateStr);
            }

            subElement.addAttribute("type", "tile");
            return true;
         }

         return false;
      }

      if (tFillStyle == 2) {
         int patternIndex = FillPaintKit.getPatternType(doorsDoc, pAttRow, pAttLib);
         String color = this.colorValue(FillPaintKit.getPatternForeColor(doorsDoc, pAttRow, pAttLib), FillPaintKit.getPatternForeSchemeIndex(doorsDoc, pAttRow, pAttLib), "black");
         String color2 = this.colorValue(FillPaintKit.getPatternBackColor(doorsDoc, pAttRow, pAttLib), FillPaintKit.getPatternBackSchemeIndex(doorsDoc, pAttRow, pAttLib), "white");
         if (color != null) {
            subElement.addAttribute("color", color);
         }

         // The pattern image is bound to document for object type 10 and to the exporter's sheet
         // otherwise, registered and then deleted; the title comes from TextureConstantsObj.key1.
         String patternFile = this.createPatternGif(patternIndex);
         if (patternFile != null && this.exporter != null) {
            if (this.shapeObject.getObjectType() == 10) {
               this.exporter.relationWriter.bindSheet(this.document);
            } else {
               this.exporter.relationWriter.bindSheet(this.exporter.sheet);
            }

            String imageId = this.exporter.relationWriter.addImageRelation(null, patternFile, this.exporter.relationContext.mainRelShip);
            new File(patternFile).delete();
            subElement.addAttribute(new QName("relid", officeNs), imageId);
         }

         String title = BitFlags.getName(TextureConstantsObj.key1, patternIndex);
         subElement.addAttribute(new QName("title", officeNs), title == null ? "" : title);
         if (color2 != null) {
            subElement.addAttribute("color2", color2);
         }

         if (rotateStr != null) {
            subElement.addAttribute("rotate", rotateStr);
         }

         subElement.addAttribute("type", "pattern");
         return true;
      }

      // Picture fill: object type 10 uses writeImageFill. Otherwise the picture path, decompressed
      // if needed, is written as a frame.
      if (tFillStyle == 3) {
         if (this.shapeObject.getObjectType() == 10) {
            return this.writeImageFill(subElement, doorsDoc, pAttRow, pAttLib, 3);
         }

         String src = PictureStreamUtil.resolvePicturePath(FillPaintKit.getPictureImage(doorsDoc, pAttRow, pAttLib), 3);
         if (src == null || src.length() == 0) {
            return false;
         }

         if (src.endsWith(".wmz") || src.endsWith(".emz")) {
            try {
               String unzipped = PictureStreamUtil.toDataPath(src);
               if (FileCompare.decompress(src, unzipped)) {
                  src = unzipped;
               }
            } catch (Exception e) {
            }
         }

         String title = getFileBaseName(src);
         String size;
         String aspect;
         String origin;
         String position;
         // Texture layout 2 adds a fixed size, aspect, origin and position; other layouts write
         // none of the four.
         if (FillPaintKit.getTextureLayout(doorsDoc, pAttRow, pAttLib) == 2) {
            size = "0, 0";
            aspect = "atLeast";
            origin = "-32767f,-32767f";
            position = "-32767f,-32767f";
         } else {
            size = null;
            aspect = null;
            origin = null;
            position = null;
         }

         Color pVal = ColorUtil.defaultColor;
         subElement.addAttribute("color", this.colorValue(FillPaintKit.isAutoColor(doorsDoc, pAttRow, pAttLib) ? Theme.highlightText : FillPaintKit.getFillColor(doorsDoc, pAttRow, pAttLib), FillPaintKit.getSolidSchemeIndex(doorsDoc, pAttRow, pAttLib), (String)null));
         subElement.addAttribute("src", src);
         subElement.addAttribute(new QName("title", officeNs), title == null ? "" : title);
         if (aspect != null) {
            subElement.addAttribute("size", size);
            subElement.addAttribute("aspect", aspect);
            subElement.addAttribute("origin", origin);
            subElement.addAttribute("position", position);
         }

         if (rotateStr != null) {
            subElement.addAttribute("rotate", rotateStr);
         }

         subElement.addAttribute("type", "frame");
         return true;
      }

      return false;
   }
}

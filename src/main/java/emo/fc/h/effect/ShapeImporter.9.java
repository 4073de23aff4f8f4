package emo.fc.h.effect;

import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.biff.FontMetricsUtil;
import emo.fc.biff.FontSizeUtils;
import emo.fc.export.ValueParser;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.Callout;
import emo.pg.model.slide.BasicSlide;
import emo.wp.model.WPDocument;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Holds the state used while importing one shape. flipH and dirty are consumed and reset by
 * applyArcShape, so they must be set again before each arc.
 */
public class ShapeImporter {
   private Vector<String> paramValues;
   private Vector<String> pendingNames;
   private boolean flag;
   private ArrayList<String> idList;
   private IntObjectMap context;
   private int baseId;
   private byte applicationType;
   private ShapeObject shape;
   private boolean flipH;
   private boolean dirty;
   private WPDocument document;
   private Color[] fillColors;
   private BasicSlide slide;
   private int depth;

   /**
    * Returns 0 when the file cannot be opened or read, and -1 when the header does not match any
    * known combination.
    */
   private int detectFileType(String filePath) {
      int version = -1;
      int[] toolbarInfo = null;
      RandomAccessFile raf = null;

      // Reads the length byte at offset 60 and the header bytes that follow it.
      try {
         // Any read failure is swallowed. If it happens after the count byte, the remaining
         // entries stay 0.
         raf = new RandomAccessFile(filePath, "r");
         raf.seek(60L);
         version = raf.readUnsignedByte();
         // Sized count + 1. Every branch below reads only indexes smaller than its own count, so
         // no lookup runs past the array.
         toolbarInfo = new int[version + 1];

         for(int i = 0; i < version; ++i) {
            toolbarInfo[i] = raf.readUnsignedByte();
         }
      } catch (Exception ignored) {
      } finally {
         if (raf != null) {
            try {
               raf.close();
            } catch (Exception ignored) {
            }
         }

      }

      if (version == -1 || toolbarInfo == null) {
         return 0;
      }

      // Only exact byte combinations are matched. Any other count or byte value leaves -1.
      int result = -1;
      if (version == 8) {
         if (toolbarInfo[0] == 68) {
            result = 0;
         } else if (toolbarInfo[0] == 132) {
            result = 41;
         }
      } else if (version == 9) {
         if (toolbarInfo[0] == 68) {
            result = 8;
         } else if (toolbarInfo[0] == 12) {
            result = 19;
         }
      } else if (version == 10) {
         if (toolbarInfo[0] == 68) {
            result = 22;
         } else if (toolbarInfo[0] == 132) {
            if (toolbarInfo[1] == 111) {
               result = 11;
            } else if (toolbarInfo[1] == 17) {
               result = 20;
            } else if (toolbarInfo[1] == 99) {
               result = 33;
            }
         }
      } else if (version == 11) {
         if (toolbarInfo[0] == 140) {
            result = 6;
         } else if (toolbarInfo[0] == 68) {
            result = 14;
         } else if (toolbarInfo[0] == 132) {
            result = 43;
         }
      } else if (version == 12) {
         if (toolbarInfo[0] == 12) {
            result = 25;
         } else if (toolbarInfo[0] == 68) {
            if (toolbarInfo[1] == 110) {
               if (toolbarInfo[2] == 120) {
                  result = 3;
               } else if (toolbarInfo[2] == 167) {
                  result = 16;
               }
            } else if (toolbarInfo[1] == 140) {
               if (toolbarInfo[5] == 204) {
                  result = 1;
               } else if (toolbarInfo[5] == 172) {
                  result = 40;
               }
            } else if (toolbarInfo[1] == 142) {
               if (toolbarInfo[2] == 102) {
                  result = 5;
               } else if (toolbarInfo[2] == 97) {
                  result = 28;
               } else if (toolbarInfo[2] == 25) {
                  result = 36;
               }
            }
         } else if (toolbarInfo[0] == 132) {
            result = 27;
         } else if (toolbarInfo[0] == 140) {
            if (toolbarInfo[1] == 143) {
               if (toolbarInfo[2] == 25) {
                  result = 4;
               } else if (toolbarInfo[2] == 137) {
                  result = 12;
               }
            } else if (toolbarInfo[1] == 97) {
               result = 10;
            }
         }
      } else if (version == 13) {
         if (toolbarInfo[0] == 4) {
            if (toolbarInfo[1] == 130) {
               result = 34;
            } else if (toolbarInfo[1] == 18) {
               result = 35;
            }
         } else if (toolbarInfo[0] == 12) {
            result = 17;
         } else if (toolbarInfo[0] == 68) {
            if (toolbarInfo[1] == 110) {
               if (toolbarInfo[2] == 23) {
                  result = 2;
               } else if (toolbarInfo[2] == 135) {
                  result = 24;
               }
            } else if (toolbarInfo[1] == 2) {
               result = 23;
            } else if (toolbarInfo[1] == 140) {
               result = 32;
            } else if (toolbarInfo[1] == 126) {
               result = 39;
            }
         } else if (toolbarInfo[0] == 132) {
            if (toolbarInfo[1] == 127) {
               if (toolbarInfo[7] == 147) {
                  result = 15;
               } else if (toolbarInfo[7] == 67) {
                  result = 29;
               }
            } else if (toolbarInfo[1] == 17) {
               result = 31;
            } else if (toolbarInfo[1] == 111) {
               result = 38;
            }
         } else if (toolbarInfo[0] == 140) {
            if (toolbarInfo[1] == 143) {
               result = 13;
            } else if (toolbarInfo[1] == 31) {
               result = 21;
            } else if (toolbarInfo[1] == 15) {
               result = 30;
            }
         }
      } else if (version == 14) {
         if (toolbarInfo[0] == 4) {
            result = 18;
         } else if (toolbarInfo[0] == 68) {
            if (toolbarInfo[1] == 110) {
               result = 37;
            } else if (toolbarInfo[1] == 126) {
               result = 42;
            }
         } else if (toolbarInfo[0] == 76) {
            result = 26;
         } else if (toolbarInfo[0] == 132) {
            if (toolbarInfo[1] == 127) {
               result = 7;
            } else if (toolbarInfo[1] == 99) {
               result = 9;
            }
         } else if (toolbarInfo[0] == 140) {
            result = 47;
         }
      } else if (version == 15) {
         if (toolbarInfo[0] == 68) {
            if (toolbarInfo[1] == 96) {
               result = 44;
            } else if (toolbarInfo[1] == 140) {
               result = 45;
            }
         } else if (toolbarInfo[0] == 12) {
            result = 46;
         }
      }

      return result;
   }

   /**
    * paramValues and pendingNames always grow together, so index i in one pairs with index i in
    * the other. Empty or null values are not recorded there.
    */
   private void addParameter(String paramName, String paramValue) {
      if ((this.baseId > 2 || this.baseId != 28) && paramValue != null && paramValue.length() > 0) {
         if (this.paramValues == null) {
            this.paramValues = new Vector<>();
            this.pendingNames = new Vector<>();
         }

         this.paramValues.add(paramValue);
         this.pendingNames.add(paramName);
      }

      // idList receives every non-null name, even when its value was skipped.
      if (this.idList == null) {
         this.idList = new ArrayList<>();
      }

      if (paramName != null) {
         this.idList.add(paramName);
      }

   }

   /**
    * A non-empty separatorId replaces idAttr. The number after the first "_s" is used, else "_m",
    * else "_i". For example "_x0000_s1026" gives 1026. Returns -1 when there is no marker or the
    * tail is not a number.
    */
   private int parseShapeId(String idAttr, String separatorId) {
      if (separatorId != null && separatorId.length() > 0) {
         idAttr = separatorId;
      }

      if (idAttr == null) {
         return -1;
      } else {
         int shapeId = idAttr.indexOf("_s");
         if (shapeId == -1) {
            shapeId = idAttr.indexOf("_m");
         }

         if (shapeId == -1) {
            shapeId = idAttr.indexOf("_i");
         }

         if (shapeId != -1) {
            shapeId += 2;
            return NumberUtil2.toInt(idAttr.substring(shapeId), -1);
         } else {
            return -1;
         }
      }
   }

   /**
    * Acts only when applicationType is 27 and both name and id are non-empty. Otherwise obj is
    * left untouched.
    */
   private void decodeName(String name, String id, ShapeObject obj) {
      if (this.applicationType == 27 && name != null && name.length() > 0 && id != null && id.length() > 0) {
         if (name.indexOf("_x0020_") != -1) {
            name = name.replaceAll("_x0020_", " ");
         }

         String remaining;
         // Names of seven characters or fewer skip prefix and underscore decoding. Only the
         // "_x0020_" to space replacement applies to them.
         if (name.length() > 7) {
            char c = name.charAt(5);
            String result;
            // A leading "_x003N_" with a hex digit N collapses to N, so "_x0031_abc" becomes
            // "1abc".
            if (name.substring(0, 5).equalsIgnoreCase("_x003") && name.substring(6, 7).equalsIgnoreCase("_") && (c >= '0' && c <= '9' || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F')) {
               result = name.substring(5, 6);
               remaining = name.substring(7);
               name = result.concat(remaining);
            } else if (name.substring(0, 7).equalsIgnoreCase("_x002e_")) {
               result = name.substring(7);
               remaining = ".";
               name = remaining.concat(result);
            }

            IntList underLinePos = new IntList();

            // Collects the positions of escaped underscores; 0 marks an escape that directly follows the previous one.
            remaining = name;
            while (true) {
               // Each earlier pass cut six characters, so adding size() * 6 maps the hit back to
               // its index in name. In "ab_x005f_c_x005f_d" the hits record 2 and then 4 + 6 = 10.
               int pos = remaining.indexOf("_x005f_") + underLinePos.size() * 6;
               if (remaining.indexOf("_x005f_") == -1) {
                  break;
               }

               // Removes only "_x005f" and keeps the trailing underscore, which is why the shift
               // per hit is six.
               remaining = remaining.replaceFirst("_x005f", "");
               if (underLinePos.size() != 0 && underLinePos.get(underLinePos.size() - 1) + 6 == pos) {
                  underLinePos.append(0);
               } else {
                  underLinePos.append(pos);
               }
            }

            int nb = 0;
            int size = underLinePos.size();

            for(int i = 0; i < size; ++i) {
               int t = underLinePos.get(i);
               if (i > 0 && t != 0) {
                  // nb * 6 moves each recorded index left by the characters already cut from name.
                  name = name.substring(0, t - nb * 6) + name.substring(t + 6 - nb * 6);
                  ++nb;
               } else if (i == 0 && t == 0) {
                  name = name.substring(6);
                  ++nb;
               }
            }
         }

         obj.setName(name);
         obj.setIsDefaultName(false);
      }

   }

   /**
    * Only direct children are scanned. ObjectType is tried with both the two-argument lookup and
    * the plain one. Always false unless applicationType is 27.
    */
   private boolean isNoteClientData(Element ele) {
      if (this.applicationType == 27) {
         List nodes = ele.content();
         if (nodes != null) {
            int size = nodes.size();

            for(int i = 0; i < size; ++i) {
               Object node = nodes.get(i);
               if (node instanceof Element) {
                  ele = (Element)node;
                  if ("ClientData".equalsIgnoreCase(ele.getName()) && ("Note".equalsIgnoreCase(ele.attributeValue("ObjectType", true)) || "Note".equalsIgnoreCase(ele.attributeValue("ObjectType")))) {
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * Accepts digits, '-' and '.'. Exponents and '+' are not number characters here.
    */
   private boolean isNumberChar(char c) {
      return c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' || c == '-' || c == '.';
   }

   /**
    * Called once per token. The token is queued in data, and a segment is emitted only once
    * dataNum values are queued. Relative commands need at least one point already in ps.
    */
   private void processPathCommand(StringBuffer path, int dataNum, String cmd, ArrayList<String> data, com.android.java.awt.geom.h gp, ArrayList<float[]> ps, boolean canClose) {
      // An empty token counts as 0, so every call adds exactly one value.
      if (path.length() == 0) {
         path.append('0');
      }

      data.add(path.toString());
      if (data.size() >= dataNum) {
         int x1;
         int y1;
         if (!"moveto".equalsIgnoreCase(cmd) && !"rmoveto".equalsIgnoreCase(cmd)) {
            if (!"lineto".equalsIgnoreCase(cmd) && !"rlineto".equalsIgnoreCase(cmd)) {
               if ("curveto".equalsIgnoreCase(cmd) || "rcurveto".equalsIgnoreCase(cmd)) {
                  int x = NumberUtil2.toInt(data.get(0), 0);
                  y1 = NumberUtil2.toInt(data.get(1), 0);
                  int x2 = NumberUtil2.toInt(data.get(2), 0);
                  int y2 = NumberUtil2.toInt(data.get(3), 0);
                  int x3 = NumberUtil2.toInt(data.get(4), 0);
                  int y3 = NumberUtil2.toInt(data.get(5), 0);
                  // Offsets are taken from the last recorded point and truncated to int. With last
                  // point (100, 50), "rlineto 10,-5" ends at (110, 45).
                  if ("rcurveto".equalsIgnoreCase(cmd)) {
                     float[] pt = ps.get(ps.size() - 1);
                     x = (int)((float)x + pt[0]);
                     y1 = (int)((float)y1 + pt[1]);
                     x2 = (int)((float)x2 + pt[0]);
                     y2 = (int)((float)y2 + pt[1]);
                     x3 = (int)((float)x3 + pt[0]);
                     y3 = (int)((float)y3 + pt[1]);
                  }

                  gp.f(x, y1, x2, y2, (float)x3, (float)y3);
                  ps.add(new float[]{(float)x3, (float)y3});
                  // A curve consumes six values and a line or move consumes two. Any surplus stays
                  // queued for the next segment.
                  this.removeThreePairs(data, 0);
               }
            } else {
               x1 = NumberUtil2.toInt(data.get(0), 0);
               y1 = NumberUtil2.toInt(data.get(1), 0);
               if ("rlineto".equalsIgnoreCase(cmd)) {
                  float[] pt = ps.get(ps.size() - 1);
                  x1 = (int)((float)x1 + pt[0]);
                  y1 = (int)((float)y1 + pt[1]);
               }

               gp.k((float)x1, (float)y1);
               ps.add(new float[]{(float)x1, (float)y1});
               this.removePointPair(data, 0);
            }
         } else {
            x1 = NumberUtil2.toInt(data.get(0), 0);
            y1 = NumberUtil2.toInt(data.get(1), 0);
            if ("rmoveto".equalsIgnoreCase(cmd)) {
               float[] pt = ps.get(ps.size() - 1);
               x1 = (int)((float)x1 + pt[0]);
               y1 = (int)((float)y1 + pt[1]);
            }

            gp.l((float)x1, (float)y1);
            ps.add(new float[]{(float)x1, (float)y1});
            this.removePointPair(data, 0);
         }
      }

      // Runs on every call with canClose, whether or not a segment was emitted.
      if (canClose) {
         gp.d();
      }

      // Cleared so the next token starts empty.
      path.setLength(0);
   }

   private Color parseColorOrDefault(String colorStr, Color defaultColor) {
      if (colorStr == null) {
         return defaultColor;
      } else {
         Color c = HtmlUtils.toColor(colorStr);
         return c != null ? c : defaultColor;
      }
   }

   /**
    * An empty or non-numeric token is stored as 0.
    */
   private void flushNumber(StringBuffer path, IntList points) {
      if (path.length() == 0) {
         path.append('0');
      }

      points.add(NumberUtil2.toInt(path.toString(), 0));
      path.setLength(0);
   }

   /**
    * Null, empty and "auto" return null. A numeric string from 0 to 62 indexes fillColors when
    * that array is set, so the array must hold at least 63 entries. Anything else goes to
    * CellAttrUtil.
    */
   private Color parseColor(String color) {
      int index;
      if (color != null && color.length() != 0 && !"auto".equalsIgnoreCase(color)) {
         if (this.fillColors != null) {
            index = NumberUtil2.toInt(color, -1);
            if (index >= 0 && index < 63) {
               return this.fillColors[index];
            }
         }

         return CellAttrUtil.parseColor(color);
      } else {
         return null;
      }
   }

   /**
    * The shape pointer must be an Arc. The path must have at least 18 values, because entries 0–7
    * and 16–17 are taken.
    */
   private void applyArcShape(Element node, String value, float[] offset) {
      Arc arc = (Arc)this.shape.getShapeByPointer();
      int[] path = null;
      if (value != null && (path = this.parsePath(value, ',', true)) != null) {
         int[] pathData = new int[]{path[0], path[1], path[2], path[3], path[4], path[5], path[6], path[7], path[16], path[17]};
         // Geometry is applied only for a two-value offset. initData still runs when it is not.
         if (offset != null && offset.length == 2) {
            FcShapeLayout.applyArcGeometry(this.shape, pathData, (int)offset[0], (int)offset[1]);
         }
      } else {
         // Without a path, the oval uses twice the width and height and is anchored at y + height.
         arc.setOvalData(this.shape.getWidth() * 2.0F, this.shape.getHeight() * 2.0F, this.shape.getX(), this.shape.getHeight() + this.shape.getY());
      }

      arc.initData(this.shape, 19);
      if (this.flipH || this.dirty) {
         arc.flip(this.flipH, this.dirty);
         if (this.flipH) {
            this.shape.setHorizontalFlip(true);
         }

         if (this.dirty) {
            this.shape.setVerticalFlip(true);
         }

         // Reset after use so the next shape does not inherit the flips.
         this.flipH = false;
         this.dirty = false;
      }

   }

   /**
    * The code is 3 × wrap + width. Wrap is narrow = 0, absent = 1, wide = 2. Width is short = 0,
    * absent = 1, long = 2. So "wide" with "long" gives 8. Unrecognized values give 0, the same as
    * narrow/short.
    */
   private int parseWidthCode(String wrap, String width) {
      int result;
      if ("narrow".equalsIgnoreCase(wrap) && "short".equalsIgnoreCase(width)) {
         result = 0;
      } else if ("narrow".equalsIgnoreCase(wrap) && width == null) {
         result = 1;
      } else if ("narrow".equalsIgnoreCase(wrap) && "long".equalsIgnoreCase(width)) {
         result = 2;
      } else if (wrap == null && "short".equalsIgnoreCase(width)) {
         result = 3;
      } else if (wrap == null && width == null) {
         result = 4;
      } else if (wrap == null && "long".equalsIgnoreCase(width)) {
         result = 5;
      } else if ("wide".equalsIgnoreCase(wrap) && "short".equalsIgnoreCase(width)) {
         result = 6;
      } else if ("wide".equalsIgnoreCase(wrap) && width == null) {
         result = 7;
      } else if ("wide".equalsIgnoreCase(wrap) && "long".equalsIgnoreCase(width)) {
         result = 8;
      } else {
         result = 0;
      }

      return result;
   }

   private DCellAttr parseFontAttr(DoorsSheet wbSheet, Node wbNode) {
      DCellAttr attr = new DCellAttr();
      // Node type 1 is an element node. Any other node yields an empty attribute set.
      if (wbNode != null && wbNode.getNodeType() == 1) {
         Element wbEle = (Element)wbNode;
         if (wbEle.attributeValue("face") != null) {
            String value = wbEle.attributeValue("face");
            // An Asian face is stored as both the Asian and the English name.
            if (FontMetricsUtil.isAsianFont(value)) {
               attr.hasAsiaName = true;
               attr.asianame = value;
            }

            attr.hasEnName = true;
            attr.enname = value;
         }

         if (wbEle.attributeValue("size") != null) {
            attr.hasSize = true;
            // The size attribute is divided by 20, so "220" gives 11. An empty value falls back to
            // 11.
            float size = ValueParser.parseFloat(wbEle.attributeValue("size") == null || wbEle.attributeValue("size").length() <= 0 ? null : Float.toString(NumberUtil2.parseNumber(wbEle.attributeValue("size")) / 20.0F), 11.0F);
            attr.size = FontSizeUtils.toFontSize(size);
         }

         if (wbEle.attributeValue("color") != null) {
            attr.hasFGround = true;
            Color clr = this.parseColor(wbEle.attributeValue("color"));
            attr.fontColor = clr;
            if (attr.hasFGround && attr.hasUType && attr.underLineType > 0) {
               attr.hasUColor = true;
               attr.underLineColor = clr;
            }
         }
      }

      return attr;
   }

   /**
    * wbVal must not be null. Unknown names give 0.
    */
   private int parseArrowType(String wbVal, boolean isStart) {
      int arrowType = 0;
      if (wbVal.equalsIgnoreCase("block")) {
         arrowType = 1;
      } else if (wbVal.equalsIgnoreCase("open")) {
         arrowType = 2;
      } else if (wbVal.equalsIgnoreCase("classic")) {
         arrowType = 3;
      } else if (wbVal.equalsIgnoreCase("diamond")) {
         arrowType = 4;
      } else if (wbVal.equalsIgnoreCase("oval")) {
         arrowType = 5;
      }

      return arrowType;
   }

   private void applyCalloutAttrs(Element wbEle) {
      // Acts only when applicationType is 28, where the shape pointer must be a Callout.
      if (this.applicationType == 28) {
         Callout shapeCallout = (Callout)this.shape.getShapeByPointer();
         // Flags are only ever set to true by "t", and textborder only to false by "f". Any other
         // value leaves the callout as it was.
         if ("t".equalsIgnoreCase(wbEle.attributeValue("accentbar", true))) {
            shapeCallout.setAccentBar(true);
         }

         String angle = wbEle.attributeValue("angle", true);
         int type = 0;
         // Only 30, 45, 60 and 90 change the angle type. Other angles leave it unchanged.
         if ("30".equalsIgnoreCase(angle)) {
            type = 1;
         } else if ("45".equalsIgnoreCase(angle)) {
            type = 2;
         } else if ("60".equalsIgnoreCase(angle)) {
            type = 3;
         } else if ("90".equalsIgnoreCase(angle)) {
            type = 4;
         }

         if (type != 0) {
            shapeCallout.setCalloutAngleType(type);
         }

         String distance = wbEle.attributeValue("distance", true);
         if (distance != null) {
            // Unparsable lengths become 0.
            float distance2 = HtmlUtils.parseLength(distance, 0.0F);
            shapeCallout.setDistance(distance2);
         }

         String drop = wbEle.attributeValue("drop", true);
         if (drop != null) {
            // Every path below overwrites this value. An unrecognized drop gives 0, the same as
            // "top".
            type = 2;
            if ("top".equalsIgnoreCase(drop)) {
               type = 0;
            } else if ("center".equalsIgnoreCase(drop)) {
               type = 1;
            } else if ("bottom".equalsIgnoreCase(drop)) {
               type = 2;
            } else {
               type = 0;
            }

            shapeCallout.setDropType(type);
         }

         if ("t".equalsIgnoreCase(wbEle.attributeValue("dropauto", true))) {
            shapeCallout.setAutoDrop(true);
         }

         String gap = wbEle.attributeValue("gap", true);
         if (gap != null) {
            float gap2 = HtmlUtils.parseLength(gap, 0.0F);
            shapeCallout.setGap(gap2);
         }

         String length = wbEle.attributeValue("length", true);
         if (length != null) {
            float lenth2 = HtmlUtils.parseLength(length, 0.0F);
            shapeCallout.setLength(lenth2);
         }

         if ("t".equalsIgnoreCase(wbEle.attributeValue("lengthspecified", true))) {
            shapeCallout.setLengthSpecified(true);
         }

         if ("t".equalsIgnoreCase(wbEle.attributeValue("minusx", true))) {
            shapeCallout.setMinusX(true);
         }

         if ("t".equalsIgnoreCase(wbEle.attributeValue("minusy", true))) {
            shapeCallout.setMinuxY(true);
         }

         if ("f".equalsIgnoreCase(wbEle.attributeValue("textborder", true))) {
            shapeCallout.setTextBorder(false);
         }
      }

   }

   /**
    * wbLineDash must not be null. Matching ignores case, and "1 1" splits on whether the join is
    * round. Unknown patterns give 0.
    */
   private int parseLineDash(String wbLineDash, String wbLineJoin) {
      int dash = 0;
      if (wbLineDash.equalsIgnoreCase("1 1")) {
         if ("round".equalsIgnoreCase(wbLineJoin)) {
            dash = 1;
         } else {
            dash = 2;
         }
      } else if (wbLineDash.equalsIgnoreCase("dash")) {
         dash = 3;
      } else if (wbLineDash.equalsIgnoreCase("dashDot")) {
         dash = 4;
      } else if (wbLineDash.equalsIgnoreCase("longDash")) {
         dash = 5;
      } else if (wbLineDash.equalsIgnoreCase("longDashDot")) {
         dash = 6;
      } else if (wbLineDash.equalsIgnoreCase("longDashDotDot")) {
         dash = 7;
      }

      return dash;
   }
}

/*
 * Static helpers for ShapeObject drawing objects: passes that prepare the objects held in fixed
 * rows of a DoorsSheet, painting a set of objects into an offscreen image, bounds and transform
 * arithmetic, grid snapping, and filters that open groups, find owners and pick out objects that
 * can take text. Sheet preparation goes through initShapes, adjustSheet (which runs adjustColumn
 * once per row) and linkNextSolids; each reads the objects of a row and changes them in place.
 * adjustColumn leaves groupIdCounter above every regroup ID it has seen. Several geometry methods
 * reuse the static scratchTransform, scratchRect, scratchBounds and zeroPoint instead of
 * allocating, so a value one of them returns can be overwritten by a later call.
 * renderObjectsToImage changes selection, node type and other flags on each object while it paints
 * and sets them back after painting that object.
 */
package emo.commonkit;

import android.view.View;
import android.view.ViewGroup;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Image;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import emo.graphics.objects.ShapeAttributeUtils;
import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;
import com.android.java.awt.image.BufferedImage;

import app.chart.ChartObject;
import app.chart.ChartView;
import app.editor.GridSettings;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.sheet.render.RangeRenderUtil;
import emo.commonobj.Picture;
import emo.dialog.texture.NormalizedGradientPaint;
import emo.doors.DoorsSheet;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.interfaces.ss.LinkRangeModel;
import emo.pg.model.Presentation;
import emo.simpletext.control.SimpleTextView;

import java.util.ArrayList;
import java.util.Vector;

public class ShapeHelper {

   /**
    * Next free regroup ID. adjustColumn only raises it: it sets the counter to one more than the
    * larger of (counter - 1) and the highest regroup ID in the row, so the value never goes down.
    */
   public static int groupIdCounter;
   public static transient boolean dirty;
   private static boolean active;
   /**
    * Global flag with no logic of its own: written by setPaintSkipped and read by isPaintSkipped.
    */
   private static boolean paintSkipped;
   public static boolean enabledFlag;
   /**
    * Created on the first splitString call with non-empty text. It is both the working list and
    * the lock for that method, and it is cleared before each call returns, so it is empty between
    * calls.
    */
   private static ArrayList splitBuffer;
   /**
    * Twenty rows of six floats each, filled in the static block below.
    */
   public static float[][] shapeParams;
   /**
    * Reused by applyTransform for shapes that are not rectangles; setToTranslation overwrites its
    * whole state on each use, so nothing carries over between calls.
    */
   public static AffineTransform scratchTransform;
   /**
    * The reference is final but the point can still be changed. computeShowBounds and
    * applyTransform set it to (0, 0) each time before using it as the default origin.
    */
   public static final Point2D zeroPoint;
   /**
    * Returned by applyTransform for rectangle input. The same instance is refilled on the next
    * such call, so a caller that needs to keep the result has to copy it.
    */
   public static Rectangle2D scratchRect;
   /**
    * Working rectangle for getObjectsBounds, refilled for each object it measures.
    */
   public static Rectangle2D.Float scratchBounds;

   public static final boolean isUnsupported() {
      return false;
   }

   public static final boolean isPaintSkipped() {
      return paintSkipped;
   }

   /**
    * Uses the same content-type test (7) that hasTextContent accepts as one of its text cases. A
    * null editor gives false.
    */
   public static boolean hasChartData(ShapeObject shapeObject) {
      ShapeEditor dataByPointer = (shapeObject).getDataByPointer();
      return dataByPointer != null && dataByPointer.getContentType() == 7;
   }

   /**
    * Same as fillTextureRectWithFlags with the flag false.
    */
   public static void fillTextureRect(Graphics g, NormalizedGradientPaint vPaint, Rectangle rect) {
      fillTextureRectWithFlags(g, vPaint, rect, false);
   }

   /**
    * A rectangle with zero or negative width or height draws nothing; this also avoids building an
    * image of that size, which BufferedImage rejects. Otherwise the gradient is painted into an
    * image of type 2 (ARGB in java.awt numbering) the size of rect, and that image is then drawn
    * at rect's position.
    */
   public static void fillTextureRectWithFlags(Graphics g, NormalizedGradientPaint vPaint, Rectangle rect, boolean noClip) {
      if (rect.width > 0 && rect.height > 0) {
         BufferedImage image = new BufferedImage(rect.width, rect.height, 2);
         Graphics2D g1 = (Graphics2D) image.getGraphics();
         // The copy keeps the cycle, gradient type, fractions and colours of vPaint, but its
         // bounds start at (0, 0) so the gradient spans the offscreen image rather than rect's
         // place on the page. noClip is passed for both of the last two arguments.
         NormalizedGradientPaint vPaint1 = new NormalizedGradientPaint(vPaint.getCycle(), vPaint.getGradientType(), new Rectangle(0, 0, rect.width, rect.height),
                 vPaint.getFractions(), vPaint.getColors(), noClip, noClip);
         g1.setPaint(vPaint1);
         g1.fillRect(0, 0, rect.width, rect.height);
         g.drawImage(image, rect.x, rect.y, rect.width, rect.height, null);
      }

   }

   /**
    * Changes bounds in place and returns it. When the view angle falls in [45, 135) or [225, 315),
    * the box is turned a quarter: width and height swap around the same centre. Example: (0, 0,
    * 100, 40) at 90 degrees has centre (50, 20) and becomes (30, -30, 40, 100). The angle is not
    * wrapped here, so a value below 0 or at 360 or above leaves the box as it is.
    */
   public static final Rectangle2D.Float rotateBoundsForView(ShapeObject shapeObject, Rectangle2D.Float bounds) {
      double angle = shapeObject.getViewRotateAngle();
      if (angle >= 45.0D && angle < 135.0D || angle >= 225.0D && angle < 315.0D) {
         double centerX = bounds.getX() + bounds.getWidth() / 2.0D;
         double centerY = bounds.getY() + bounds.getHeight() / 2.0D;
         double width = bounds.getWidth();
         double height = bounds.getHeight();
         bounds.setRect(centerX - height / 2.0D, centerY - width / 2.0D, height, width);
      }

      return bounds;
   }

   public static final void setPaintSkipped(boolean skipped) {
      paintSkipped = skipped;
   }

   /**
    * The selection as the array a state change event carries: a copy of the selected objects, so
    * later changes of the selection leave the event alone; null when nothing is selected.
    */
   public static ShapeObject[] buildSelectionArray(ShapeObject[] selected) {
      if (selected == null || selected.length == 0) {
         return null;
      }
      ShapeObject[] copy = new ShapeObject[selected.length];
      System.arraycopy(selected, 0, copy, 0, selected.length);
      return copy;
   }

   /**
    * True when the object has a neighbour on either side in its chain of linked objects; null
    * gives false.
    */
   public static boolean isLinked(ShapeObject shapeObject) {
      return shapeObject != null && (shapeObject.getPreSolidInLink() != null || shapeObject.getNextSolidInLink() != null);
   }

   /**
    * Every separator ends a part, so two separators in a row give an empty part, and a leading
    * separator gives an empty first part. A trailing separator adds no empty last part. Example
    * with ',': "a,,b," gives ["a", "", "b"], and ",a" gives ["", "a"]. Null or empty text gives an
    * empty array without touching the shared buffer.
    */
   public static String[] splitString(String text, char separator) {
      if (text == null || text.length() < 1) {
         return new String[0];
      }

      int length = text.length();
      if (splitBuffer == null) {
         splitBuffer = new ArrayList<>(4);
      }

      String[] parts;
      // the buffer is shared between calls
      synchronized (splitBuffer) {
         int index = 0;
         int start = 0;
         while (index < length) {
            if (text.charAt(index) != separator) {
               index++;
               continue;
            }

            if (index != start) {
               splitBuffer.add(text.substring(start, index));
            } else {
               splitBuffer.add("");
            }

            start = index + 1;
            // A separator in the last position ends the scan here, so nothing is added for the
            // empty text after it.
            if (start >= length) {
               start = length;
               break;
            }
            index = start;
         }

         // Text after the last separator, or the whole text when it holds no separator.
         if (start < length) {
            splitBuffer.add(text.substring(start));
         }

         parts = new String[splitBuffer.size()];
         splitBuffer.toArray(parts);
         // Emptied inside the lock so the next call starts with no leftover parts.
         splitBuffer.clear();
      }

      return parts;
   }

   /**
    * Runs adjustColumn on rows 49, 65 and 62 in that order. groupIdCounter carries over from one
    * row to the next, so afterwards it exceeds every regroup ID found in all three rows.
    */
   public static final void adjustSheet(DoorsSheet sheet) {
      adjustColumn(sheet, 49);
      adjustColumn(sheet, 65);
      adjustColumn(sheet, 62);
   }

   /**
    * The parameter named row is used as the sheet row index, and i walks that row's entries. A
    * first pass repairs each object and finds the highest regroup ID. A second pass, which runs
    * after every object in the row has been repaired, re-synchronizes the positions of objects
    * that belong to a group.
    */
   private static final void adjustColumn(DoorsSheet sheet, int row) {
      int count = sheet.getColumnCount(row);
      int maxGroupId = groupIdCounter - 1;
      int[] ids = null;

      for (int i = 0; i < count; ++i) {
         ShapeObject so = (ShapeObject) sheet.getCellObject(row, i);
         if (so != null) {
            ShapeEditor editor = so.getDataByPointer();
            if (editor != null) {
               // Points the editor back at the object that holds it.
               editor.setSolidObject(so);
               editor.getContentType();
            }

            if (so.getObjectType() == 3) {
               so.adjustChartShape(sheet);
            }

            so.adjustRelation();
            // With includeExtra true this matches shape types 32 to 40 and also 502 and 503. For
            // these shapes the start and end aims are recomputed from the shape's points, and the
            // object IDs of any aims found are stored on the shape.
            boolean chartType = isChartShapeType(so.getShapeType(), true);
            if (chartType) {
               BaseShape shape = so.getShapeByPointer();
               shape.updateAimByPoint(so);
               ShapeObject startAim = shape.getStartAim();
               if (startAim != null) {
                  shape.setStartAimID(startAim.getObjectID());
               }

               ShapeObject endAim = shape.getEndAim();
               if (endAim != null) {
                  shape.setEndAimID(endAim.getObjectID());
               }
            }

            ids = so.getRegroupIDByPointer();
            if (ids != null) {
               for (int j = ids.length - 1; j >= 0; --j) {
                  if (ids[j] > maxGroupId) {
                     maxGroupId = ids[j];
                  }
               }
            }
         }
      }

      // Example: counter 5 with regroup IDs {3, 9} gives a maximum of 9, so the counter becomes
      // 10. Counter 5 with IDs {2} keeps the starting maximum of 4, so the counter stays 5.
      groupIdCounter = maxGroupId + 1;

      for (int i = 0; i < count; ++i) {
         ShapeObject shapeObject = (ShapeObject) sheet.getCellObject(row, i);
         if (shapeObject != null && shapeObject.getGroup() != null) {
            // Open and mouse-move are raised only around synchronizePos. Both are then set to
            // false, whatever they were before.
            shapeObject.setMouseMove(true);
            shapeObject.setOpen(true);
            shapeObject.synchronizePos();
            shapeObject.setMouseMove(false);
            shapeObject.setOpen(false);
         }
      }
   }

   /**
    * Works on row 49 only. Shapes outside types 32 to 40 are rebuilt from their shape type through
    * initData. Here includeExtra is false, so types 502 and 503 are rebuilt too, unlike in
    * adjustColumn. Shapes of types 32 to 40 are only marked finished. During the work SSRC is
    * false and open is true; afterwards every object is flagged as changed, SSRC is set back to
    * true and open to false.
    */
   public static void initShapes(DoorsSheet sheet) {
      int count = sheet.getColumnCount(49);

      for (int i = 0; i < count; ++i) {
         ShapeObject shapeObject = (ShapeObject) sheet.getCellObject(49, i);
         if (shapeObject != null) {
            shapeObject.setOpen(true);
            shapeObject.setSSRC(false);
            shapeObject.synchronizePos();
            boolean isChartShape = isChartShapeType(shapeObject.getShapeType(), false);
            if (!isChartShape) {
               shapeObject.getShapeByPointer().initData(shapeObject, shapeObject.getShapeType());
            } else {
               shapeObject.getShapeByPointer().setFinish();
            }

            shapeObject.getShapeByPointer().setChanged(true);
            shapeObject.setSSRC(true);
            shapeObject.setOpen(false);
            shapeObject.setAssistChanged(true);
            shapeObject.setEmployeeChangeed(true);
         }
      }
   }

   /**
    * A null sheet, or a sheet whose type is not 1, is left unchanged. Otherwise every forward link
    * in row 49 gets its matching back link, so after this pass each next object names the object
    * before it as its previous one.
    */
   public static void linkNextSolids(DoorsSheet sheet) {
      if (sheet != null) {
         int type = sheet.getType();
         if (type != 1) {
            return;
         }

         int count = sheet.getColumnCount(49);

         for (int i = 0; i < count; ++i) {
            ShapeObject shapeObject = (ShapeObject) sheet.getCellObject(49, i);
            if (shapeObject != null) {
               ShapeObject nextSolidInLink = shapeObject.getNextSolidInLink();
               if (nextSolidInLink != null) {
                  nextSolidInLink.setPreSolidInLink(shapeObject);
               }
            }
         }
      }

   }

   /**
    * Works in place. Example: (10, 10, -4, 6) becomes (6, 10, 4, 6), the same area with a positive
    * size.
    */
   public static final void normalizeRect(Rectangle2D.Float rect) {
      float width = rect.width;
      if (width < 0.0F) {
         rect.x += width;
         rect.width = -width;
      }

      float height = rect.height;
      if (height < 0.0F) {
         rect.y += height;
         rect.height = -height;
      }

   }

   /**
    * Grows rect in place so it also covers the given box, and returns rect. Sizes are used as
    * given, without normalizing. Example: rect (0, 0, 10, 10) with x 5, y -2, width 10, height 4
    * gives left 0, right 15, top -2, bottom 10, so rect becomes (0, -2, 15, 12).
    */
   public static final Rectangle2D unionRect(double x, double y, double width, double height, Rectangle2D rect) {
      double left = x < rect.getX() ? x : rect.getX();
      double right = x + width > rect.getX() + rect.getWidth() ? x + width : rect.getX() + rect.getWidth();
      double top = y < rect.getY() ? y : rect.getY();
      double bottom = y + height > rect.getY() + rect.getHeight() ? y + height : rect.getY() + rect.getHeight();
      rect.setRect(left, top, right - left, bottom - top);
      return rect;
   }

   /**
    * Only an array of exactly one object can give a result. That object is returned if it can take
    * text. If it is a group instead, its children are checked from last to first: when exactly one
    * child is selected, that child is returned if it can take text, and null otherwise. Every
    * other case gives null.
    */
   public static final ShapeObject getSingleSelectedChild(ShapeObject[] shapeObjects) {
      if (shapeObjects != null && shapeObjects.length == 1) {
         if (isTextEditable(shapeObjects[0])) {
            return shapeObjects[0];
         }

         int count = 0;
         if (shapeObjects[0].isGroup()) {
            ShapeObject[] objects = shapeObjects[0].getObjects();
            ShapeObject selectedChild = null;

            for (int i = objects.length - 1; i >= 0; --i) {
               if (objects[i].isSelected()) {
                  ++count;
                  if (isTextEditable(objects[i])) {
                     selectedChild = objects[i];
                  }
               }
            }

            if (count == 1) {
               return selectedChild;
            }
         }
      }

      return null;
   }

   /**
    * Same as renderObjectsToImage with printable false.
    */
   public static Image renderObjects(ShapeObject[] objects, boolean oneObject) {
      return renderObjectsToImage(objects, oneObject, false);
   }

   /**
    * With oneObject false, only a single object of type 0, 2, 3 or 14, or a SolidObject with
    * hidden ISF data, is drawn; any other single object, and any array of two or more, gives null.
    * With oneObject true, every non-empty array is drawn. The image covers the union of the
    * objects' show bounds at level 4, with the union's top-left corner moved to (0, 0).
    */
   public static Image renderObjectsToImage(ShapeObject[] objects, boolean oneObject, boolean printable) {
      if (objects != null && objects.length != 0) {
         boolean drawable = oneObject;
         if (!oneObject && objects != null && objects.length == 1) {
            drawable = objects[0].getObjectType() == 0 || objects[0].getObjectType() == 3 || objects[0] instanceof SolidObject && ((SolidObject) objects[0]).isHideIsfDataObject() || objects[0].getObjectType() == 14 || objects[0].getObjectType() == 2;
         }

         if (!oneObject && !drawable) {
            return null;
         } else {
            // The show-bounds-changed flag is set before the bounds query and set again to the
            // same value after it, so the object ends with that value whatever getShowBounds does
            // to the flag. The value is true when the object has an animation path or the flag was
            // already set.
            boolean origFlag = objects[0].getAnimationPathByPointer() != null || objects[0].isShowBoundsChanged();
            objects[0].setShowBoundsChanged(origFlag);
            Rectangle2D.Float unionBounds = objects[0].getShowBounds(4);
            objects[0].setShowBoundsChanged(origFlag);

            for (int i = 1; i < objects.length; ++i) {
               // The first object's rectangle is cloned once, before the first union, so union
               // results never write into the rectangle that the first object returned.
               if (i == 1) {
                  unionBounds = (Rectangle2D.Float) unionBounds.clone();
               }

               boolean bFlag =
                       objects[i].getAnimationPathByPointer() != null || objects[i].isShowBoundsChanged();
               objects[i].setShowBoundsChanged(bFlag);
               Rectangle2D.union(unionBounds, objects[i].getShowBounds(4), unionBounds);
               objects[i].setShowBoundsChanged(bFlag);
            }

            // The +1 covers the fraction lost when casting to int. Each side is handled on its
            // own: above 3000 it falls back to 1024 for width or 768 for height, and zero or
            // negative becomes 1 so the image can be created. Example: width 3500.4 becomes 3501,
            // then 1024; height 0.2 becomes 1.
            int width = (int) unionBounds.getWidth() + 1;
            int height = (int) unionBounds.getHeight() + 1;
            if (width > 3000) {
               width = 1024;
            } else if (width <= 0) {
               width = 1;
            }

            if (height > 3000) {
               height = 768;
            } else if (height <= 0) {
               height = 1;
            }

            // Moves the union's corner to the image origin. Example: a union at (120, 80) gives
            // offset (-120, -80).
            Point2D.Double offset = new Point2D.Double(-unionBounds.getX() * 1.0D, -unionBounds.getY() * 1.0D);
            // Objects of type 1001 always get a transparent image with no white fill, and they are
            // painted with the last paint flag true.
            boolean someFlag = objects[0].getObjectType() == 1001;
            ShapeEditor data = objects[0].getDataByPointer();
            // A type 0 object whose editor is a Picture returns the picture's own image, and
            // nothing is painted. The bounds above have been computed by this point anyway.
            if (objects[0].getObjectType() == 0 && data instanceof Picture) {
               return ((Picture) data).getImage();
            } else {
               // A printable image (not of type 1001) is type 1, opaque RGB in java.awt numbering,
               // and is filled white below. Every other image is type 2, ARGB, and starts
               // transparent.
               BufferedImage image =
                       new BufferedImage(width, height, printable && !someFlag ? 1 : 2);
               Graphics2D g = (Graphics2D) image.getGraphics();
               g.setRenderingHint(RenderingHints.b, RenderingHints.c);
               g.clipRect(0, 0, width, height);
               if (printable && !someFlag) {
                  g.setColor(Color.WHITE);
                  g.fillRect(0, 0, width, height);
               }

               SimpleTextView textView = null;
               boolean oldImageMode;
               // Only the first object's editor is checked. If it is a TextObjectEditor with a
               // text view, that view's invalid flag is forced true for all the painting and set
               // back to its old value once every object has been painted.
               if (data instanceof TextObjectEditor) {
                  textView = ((TextObjectEditor) data).getEWord();
                  if (textView != null) {
                     oldImageMode = textView.getAWManager().isInvalid();
                     textView.getAWManager().setInvalid(true);
                  } else {
                     oldImageMode = false;
                  }
               } else {
                  oldImageMode = false;
               }

               for (int index = 0; index < objects.length; ++index) {
                  int chartWidth = 0;
                  int chartHeight = 0;
                  ChartView chartView = null;
                  // For a chart, a failure while getting its view skips that object entirely, so
                  // it is not painted. Otherwise the chart is marked as an image and the view's
                  // current size is recorded, so the layout can be set back after painting.
                  if (objects[index] != null && objects[index].getDataByPointer() instanceof ChartObject) {
                     ChartObject chart = (ChartObject) objects[index].getDataByPointer();
                     if (chart != null) {
                        try {
                           chartView = chart.getIVChart();
                        } catch (Exception e) {
                           continue;
                        }

                        chart.setIsImage(true);
                        chartWidth = ((View) chartView).getWidth();
                        chartHeight = ((View) chartView).getHeight();
                     }
                  }

                  // The object is painted with node type 0; any other node type is put back after
                  // paint.
                  int nodeType = objects[index].getNodeType();
                  if (nodeType != 0) {
                     objects[index].setNodeType(0);
                  }

                  // Painted as unselected; the earlier selection state is put back right after
                  // paint.
                  boolean selected = objects[index].isSelected();
                  // A camera link range gets the range listener for its own paint only; the
                  // listener is cleared at the end of each pass of the loop.
                  if (objects[index].getDataByPointer() instanceof LinkRangeModel && ((LinkRangeModel) objects[index].getDataByPointer()).isCamera()) {
                     RangeRenderUtil.setListener(objects[index]);
                  }

                  objects[index].setSelected(null, false);
                  // Scale 1 in both directions, shifted by the offset. The last flag is true for
                  // printable images and for type 1001.
                  objects[index].paint(g, 1.0D, 1.0D, offset, true, true, someFlag || printable);
                  objects[index].setSelected(null, selected);
                  if (nodeType != 0) {
                     objects[index].setNodeType(nodeType);
                  }

                  // Runs only for a chart whose recorded size is not zero. The scale is 1 unless
                  // the object's application type is 2 and its sheet's doors unit is a
                  // Presentation; then it is slide zoom / 100, so zoom 75 gives 0.75. A scale of 0
                  // leaves the view's scales as they were. The recorded width and height go back
                  // into the layout params. Any exception in this block is ignored.
                  if (chartView != null && chartWidth * chartHeight != 0) {
                     float scale = 1.0F;

                     try {
                        if (objects[index].getApplicationType() == 2 && objects[index].getCellObjectSheet() != null) {
                           Object doorsUnit = objects[index].getCellObjectSheet().getDoorsUnit(100, 0);
                           if (doorsUnit instanceof Presentation) {
                              scale = ((Presentation) doorsUnit).getSlideZoom() / 100.0F;
                           }
                        }

                        if (scale != 0.0F) {
                           chartView.setWidthScale(scale);
                           chartView.setHeightScale(scale);
                        }

                        ViewGroup.LayoutParams layoutParams = ((View) chartView).getLayoutParams();
                        layoutParams.width = chartWidth;
                        layoutParams.height = chartHeight;
                        ((View) chartView).setLayoutParams(layoutParams);
                     } catch (Exception e) {
                     }
                  }

                  RangeRenderUtil.setListener(null);
               }

               // Sets the text view back to the invalid state it had before painting.
               if (textView != null) {
                  textView.getAWManager().setInvalid(oldImageMode);
               }

               return image;
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Bits 2 and 3 as a number from 0 to 3. Example: 13 (binary 1101) masks to 1100, then shifts to
    * 3.
    */
   public static int extractHighBits(int value) {
      return (value & 12) >> 2;
   }

   /**
    * Bits 0 and 1 as a number from 0 to 3. Example: 13 gives 1.
    */
   public static int extractLowBits(int value) {
      return value & 3;
   }

   /**
    * Starts the recursive walk at scale 1, with no offset and adjusted false.
    */
   public static ArrayList<Integer> collectAbsorbPoints(ShapeObject shapeObject, ArrayList<Integer> points, boolean includeSelected) {
      return collectAbsorbPointsRecursive(shapeObject, points, includeSelected, 1.0D, 1.0D, null, false);
   }

   /**
    * Adds the object's absorb-point values to points in the order getAbsorbPointsXY returns them,
    * then does the same for each direct child of a composite. When includeSelected is false,
    * selected children and their subtrees are skipped; the starting object is never tested for
    * selection. The same list is passed along and returned. A null object or null list returns
    * points unchanged, which may be null.
    */
   public static ArrayList<Integer> collectAbsorbPointsRecursive(ShapeObject shapeObject, ArrayList<Integer> points, boolean includeSelected, double scaleX, double scaleY,
                                                                 Point2D offset, boolean adjusted) {
      if (shapeObject != null && points != null) {
         int[] pointsXY = shapeObject.getAbsorbPointsXY(includeSelected, scaleX, scaleY, offset, adjusted);
         int i;
         if (pointsXY != null) {
            for (i = 0; i < pointsXY.length; ++i) {
               points.add(pointsXY[i]);
            }
         }

         if (shapeObject.isComposite()) {
            ShapeObject[] children = shapeObject.getDirectChild();
            if (children != null) {
               for (i = 0; i < children.length; ++i) {
                  if (includeSelected || !children[i].isSelected()) {
                     points = collectAbsorbPointsRecursive(children[i], points, includeSelected, scaleX, scaleY, offset, adjusted);
                  }
               }
            }
         }
      }

      return points;
   }

   /**
    * Collects from every object, selected children included. A null array returns points
    * unchanged.
    */
   public static ArrayList<Integer> collectAbsorbPointsAll(ShapeObject[] shapeObjects, ArrayList<Integer> points) {
      if (shapeObjects != null) {
         for (int i = 0; i < shapeObjects.length; ++i) {
            points = collectAbsorbPoints(shapeObjects[i], points, true);
         }
      }

      return points;
   }

   /**
    * Snaps only when exactly one of constrain-to-grid and invert is true; otherwise the point is
    * left alone and false is returned. The origin and grid step are scaled, and the origin is
    * shifted by offset, before each coordinate is rounded to the nearest grid line, half up.
    * Example: origin 0, grid width 10, scale 2 gives a step of 20; x 29 gives floor(39 / 20) * 20
    * = 20, and x 31 gives 40.
    */
   public static final boolean snapToGrid(GridSettings grid, boolean invert, Point2D point, double scale, Point2D offset) {
      if (grid.isConstrainGrid() && !invert || !grid.isConstrainGrid() && invert) {
         Point2D origin = grid.getOrigin();
         double offsetX = offset != null ? offset.getX() : 0.0D;
         double offsetY = offset != null ? offset.getY() : 0.0D;
         origin.setLocation(origin.getX() * scale + offsetX, origin.getY() * scale + offsetY);
         double gridWidth = grid.getGridWidth() * scale;
         double gridHeight = grid.getGridHeight() * scale;
         point.setLocation(Math.floor((point.getX() - origin.getX() + gridWidth / 2.0D) / gridWidth) * gridWidth + origin.getX(),
                 Math.floor((point.getY() - origin.getY() + gridHeight / 2.0D) / gridHeight) * gridHeight + origin.getY());
         return true;
      } else {
         return false;
      }
   }

   /**
    * Union of each object's x, y, width and height box after the quarter turn for its view
    * rotation and normalizing. A null array gives null, and so does an empty one, because the loop
    * never runs.
    */
   public static final Rectangle2D getObjectsBounds(ShapeObject[] objects) {
      Rectangle2D.Float unionBounds = null;
      if (objects == null) {
         return null;
      } else {
         int length = objects.length;
         if (length >= 1) {
            float left = Float.MAX_VALUE;
            float top = Float.MAX_VALUE;
            for (int index = 0; index < length; ++index) {
               ShapeObject shapeObject = objects[index];
               Rectangle2D.Float singleBounds =
                       ShapeHelper.scratchBounds;
               singleBounds.setFrame(shapeObject.getX(), shapeObject.getY(), shapeObject.getWidth(),
                       shapeObject.getHeight());
               singleBounds = ShapeHelper.rotateBoundsForView(shapeObject, singleBounds);
               ShapeHelper.scratchBounds = singleBounds;
               if (left > singleBounds.getX()) {
                  left = (float) ShapeHelper.scratchBounds.getX();
               }
               if (top > singleBounds.getY()) {
                  top = (float) ShapeHelper.scratchBounds.getY();
               }
               ShapeHelper.normalizeRect(ShapeHelper.scratchBounds);
               if (unionBounds == null) {
                  // Cloned because scratchBounds is refilled for the next object, while the union
                  // must keep its own values.
                  unionBounds = (Rectangle2D.Float) ShapeHelper.scratchBounds.clone();
               } else {
                  ShapeHelper.unionRect(ShapeHelper.scratchBounds.getX(), ShapeHelper.scratchBounds.getY(), ShapeHelper.scratchBounds.getWidth(),
                          ShapeHelper.scratchBounds.getHeight(), unionBounds);
               }
            }

            if (unionBounds == null) {
               if (left == Float.MAX_VALUE) {
                  left = 0.0F;
               }
               if (top == Float.MAX_VALUE) {
                  top = 0.0F;
               }
               unionBounds = new Rectangle2D.Float(left, top, 1.0F, 1.0F);
            }
         }

         return unionBounds;
      }
   }

   /**
    * Null and type 20 objects give null. Otherwise the object's parents are walked up to the
    * outermost one, which is returned only if its type is 21. An object without a parent gives
    * null, even when it is itself of type 21.
    */
   public static final ShapeObject findContainingFrame(ShapeObject shapeObject) {
      if (shapeObject == null || shapeObject.getObjectType() == 20) {
         return null;
      }

      ShapeObject parent = (ShapeObject) shapeObject.getParentObject();
      if (parent != null) {
         while (parent.getParentObject() != null) {
            parent = (ShapeObject) parent.getParentObject();
         }

         if (parent.getObjectType() == 21) {
            return parent;
         }
      }
      return null;
   }

   /**
    * Moves the editor of an object being edited to the object's place in the view: its show
    * bounds at the given scales and view location, handed to the editor the way
    * GraphicsEditView.resetEditorBounds hands an edit object's bounds to its editor.
    */
   public static void relocateEditor(ShapeObject shapeObject, double scaleX, double scaleY, Point2D translate, boolean normalize) {
      ShapeEditor editor = shapeObject != null ? shapeObject.getDataByPointer() : null;
      if (editor == null) {
         return;
      }
      // Uses computeShowBounds with the 3-pixel margin kept. scaleX is also passed to the editor
      // as its last argument.
      Rectangle2D bounds = getShowBoundsScaled(shapeObject, scaleX, scaleY, translate, normalize);
      editor.resetSize((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(), (float) bounds.getHeight(), scaleX);
   }

   /**
    * Same as computeShowBounds with skipMargin false, so editable text objects and type 21 get the
    * 3-pixel margin.
    */
   public static Rectangle2D getShowBoundsScaled(ShapeObject shapeObject, double scaleX, double scaleY, Point2D translate, boolean normalize) {
      return computeShowBounds(shapeObject, scaleX, scaleY, translate, normalize, false);
   }

   /**
    * Starts from the object's rectangle bounds. Type 20 is shifted by its parent's final centre;
    * its parent is cast and used without a null check, so a type 20 object must have one. Type 26
    * is shifted by its parent's origin when it has a parent. The box is then optionally
    * normalized, scaled and translated, optionally grown by the margin, and for an object inside a
    * cell that is not being edited, re-centred.
    */
   public static Rectangle2D computeShowBounds(ShapeObject shapeObject, double scaleX, double scaleY, Point2D translate, boolean normalize,
                                             boolean skipMargin) {
      RectangularShape rectBounds = shapeObject.getRectBounds();
      double shapeX = rectBounds.getX();
      double shapeY = rectBounds.getY();
      int shapeType = shapeObject.getObjectType();
      Point2D offset;
      if (shapeType == 20) {
         offset = ((ShapeObject) shapeObject.getParentObject()).getFinalCenterPoint(1.0D, 1.0D, null);
         shapeX += offset.getX();
         shapeY += offset.getY();
      } else if (shapeType == 26) {
         ShapeObject parentChart = (ShapeObject) shapeObject.getParentObject();
         if (parentChart != null) {
            Point2D origin = parentChart.getOrigin();
            shapeX += origin.getX();
            shapeY += origin.getY();
         }
      }

      double shapeWidth = rectBounds.getWidth();
      double shapeHeight = rectBounds.getHeight();
      // Negative sizes are flipped so the box covers the same area. Example: x 50 with width -20
      // becomes x 30 with width 20.
      if (normalize) {
         if (shapeWidth < 0.0D) {
            shapeX += shapeWidth;
         }

         if (shapeHeight < 0.0D) {
            shapeY += shapeHeight;
         }

         if (shapeWidth < 0.0D) {
            shapeWidth = -shapeWidth;
         }

         if (shapeHeight < 0.0D) {
            shapeHeight = -shapeHeight;
         }
      }

      Point2D localOrigin;
      // zeroPoint is shared and can be changed, so it is set back to (0, 0) before each use as the
      // default origin.
      if (translate == null) {
         localOrigin = zeroPoint;
         localOrigin.setLocation(0.0D, 0.0D);
      } else {
         localOrigin = translate;
      }

      double x = shapeX * scaleX + localOrigin.getX();
      double y = shapeY * scaleY + localOrigin.getY();
      double width = shapeWidth * scaleX;
      double height = shapeHeight * scaleY;
      boolean inCell = isInsideCell(shapeObject);
      // grow by 3 pixels on every side
      if (!skipMargin && (isTextEditable(shapeObject) && shapeObject.getDataByPointer() != null && (!inCell ||
              shapeObject.isEditing()) || shapeType == 21)) {
         // Applied when skipMargin is false, to text-editable objects with an editor that are
         // outside a cell or being edited, and to type 21. The growth follows the sign, so a box
         // with negative size (possible when normalize is false) still grows outward. Example: x
         // 10 with width -20 becomes x 13 with width -26, covering 13 down to -13.
         x = width >= 0.0D ? x - 3.0D : x + 3.0D;
         y = height >= 0.0D ? y - 3.0D : y + 3.0D;
         width = width >= 0.0D ? width + 6.0D : width - 6.0D;
         height = height >= 0.0D ? height + 6.0D : height - 6.0D;
      }

      // Moves the box, size unchanged, so its centre falls on the object's final centre at these
      // scales. Example: a box centred at (50, 50) with a final centre of (60, 45) moves by (10,
      // -5).
      if (inCell && !shapeObject.isEditing()) {
         Point2D scaledCenter = shapeObject.getFinalCenterPoint(scaleX, scaleY, localOrigin);
         double centerX = x + width / 2.0D;
         double centerY = y + height / 2.0D;
         x += scaledCenter.getX() - centerX;
         y += scaledCenter.getY() - centerY;
      }

      return new Rectangle2D.Double(x, y, width, height);
   }

   /**
    * Not forced, so with no translation and scale 1 the same shape instance comes back.
    */
   public static Shape transformShape(Shape shape, double scaleX, double scaleY, Point2D translate) {
      return applyTransform(shape, scaleX, scaleY, translate, false);
   }

   /**
    * Unless forced, a null translation or one equal to (0, 0) together with scales of 1 returns
    * the input itself. A rectangle is mapped by hand into the shared scratchRect. If that gives a
    * negative width or height, scratchRect becomes (0, 0, 0, 0). Example: (10, 5, 4, 2) at scale 2
    * with translate (1, 1) gives (21, 11, 8, 4). Any other shape gets a new transformed shape:
    * translation first, then scale, so each point p maps to origin + scale * p, the same
    * arithmetic as for rectangles.
    */
   public static Shape applyTransform(Shape shape, double scaleX, double scaleY, Point2D translate, boolean force) {
      Point2D origin = translate;
      if (force || !((translate == null || translate.equals(zeroPoint)) && scaleX == 1.0D && scaleY == 1.0D)) {
         if (translate == null) {
            origin = zeroPoint;
            origin.setLocation(0.0D, 0.0D);
         }

         if (! (shape instanceof Rectangle2D)) {
            scratchTransform.setToTranslation(origin.getX(), origin.getY());
            scratchTransform.scale(scaleX, scaleY);
            return scratchTransform.createTransformedShape(shape);
         } else {
            RectangularShape rectShape = (Rectangle2D) shape;
            scratchRect.setRect(rectShape.getX() * scaleX + origin.getX(), rectShape.getY() * scaleY + origin.getY(), rectShape.getWidth() * scaleX, rectShape.getHeight() * scaleY);
            if (scratchRect.getWidth() >= 0.0D && scratchRect.getHeight() >= 0.0D) {
               return scratchRect;
            } else {
               scratchRect.setRect(0.0D, 0.0D, 0.0D, 0.0D);
               return scratchRect;
            }
         }
      } else {
         return shape;
      }
   }

   /**
    * Adds one turn to a negative angle, then takes the remainder by 360, and tests the same ranges
    * as rotateBoundsForView. Example: -90 becomes 270, giving true; 400 becomes 40, giving false.
    * Below -360 the angle is still negative after %, because Java keeps the sign, so the result is
    * false.
    */
   public static final boolean isDiagonalAngle(float angle) {
      if (angle < 0.0F) {
         angle += 360.0F;
      }

      angle %= 360.0F;
      return angle >= 45.0F && angle < 135.0F || angle >= 225.0F && angle < 315.0F;
   }

   /**
    * Types 32 to 40, inclusive, always match; 502 and 503 match only when includeExtra is true.
    */
   public static boolean isChartShapeType(int shapeType, boolean includeExtra) {
      if (shapeType >= 32 && shapeType <= 40) {
         return true;
      } else {
         return includeExtra && (shapeType == 502 || shapeType == 503);
      }
   }

   /** The arc (shape type 19), drawn as an open curve even when it is filled. */
   public static boolean isArcShape(int shapeType) {
      return shapeType == 19;
   }

   /** The text box (shape type 202). */
   public static boolean isTextBox(ShapeObject shapeObject) {
      return shapeObject != null && shapeObject.getShapeType() == 202;
   }

   /**
    * Only ancestors are tested, not the object itself: true as soon as a parent of type 22 is
    * found, and false when the chain ends first. Null and type 20 objects give false.
    */
   public static final boolean isInsideCell(ShapeObject shapeObject) {
      if (shapeObject == null || shapeObject.getObjectType() == 20) {
         return false;
      }

      ShapeObject parent = shapeObject;

      do {
         parent = (ShapeObject) parent.getParentObject();
         if (parent == null) {
            return false;
         }
      } while (parent.getObjectType() != 22);

      return true;
   }

   public static boolean isActive() {
      return active;
   }

   /**
    * True for object types 0 and 20 only.
    */
   public static boolean isBaseObjectType(int objectType) {
      return objectType == 0 || objectType == 20;
   }

   static {
      Color color = Color.YELLOW;
      shapeParams = new float[][]{{0.0F, 0.0F, -135.0F, 0.5F, 0.0F, 36.0F}, {0.0F, 0.0F, -45.0F, 0.5F,
              0.0F, 36.0F},
                 {0.0F, 0.0F, 45.0F, 0.5F, 0.0F, 36.0F}, {0.0F, 0.0F, -135.0F, 0.5F, 0.0F, 36.0F},
                 {-25.0F, 25.0F, 0.0F, 0.0F, 1.0F, 36.0F}, {-25.0F, -25.0F, 0.0F, 0.0F, 1.0F,
                         36.0F},
                 {0.0F, 0.0F, 90.0F, 0.5F, 1.0F, 72.0F}, {0.0F, 0.0F, 45.0F, 0.5F, 1.0F, 72.0F},
                 {25.0F, 25.0F, 0.0F, 0.0F, 1.0F, 36.0F}, {25.0F, -25.0F, 0.0F, 0.0F, 1.0F,
                         36.0F},
                 {0.0F, 0.0F, -135.0F, 0.5F, 1.0F, 72.0F}, {0.0F, 0.0F, -90.0F, 0.5F, 1.0F,
                         72.0F},
                 {-25.0F, 25.0F, 0.0F, 0.0F, 1.0F, 72.0F}, {-25.0F, -25.0F, 0.0F, 0.0F, 1.0F,
                         72.0F},
                 {0.0F, 0.0F, 90.0F, 0.5F, 1.0F, 9600.0F}, {0.0F, 0.0F, 45.0F, 0.5F, 1.0F,
                         9600.0F},
                 {25.0F, 25.0F, 0.0F, 0.0F, 1.0F, 72.0F}, {25.0F, -25.0F, 0.0F, 0.0F, 1.0F,
                         72.0F},
                 {0.0F, 0.0F, -135.0F, 0.5F, 1.0F, 9600.0F}, {0.0F, 0.0F, -90.0F, 0.5F, 1.0F,
                         9600.0F}};
      // These scratch objects are made once and shared by the static methods above.
      ShapeHelper.scratchTransform = new AffineTransform();
      zeroPoint = new Point2D.Float();
      ShapeHelper.scratchRect = new Rectangle2D.Float(0.0F, 0.0F, 0.0F, 0.0F);
      ShapeHelper.scratchBounds = new Rectangle2D.Float();
   }

   // Selections with groups opened, owners of grouped objects, text checks and geometry helpers.


    /** Sample strings of the ordinal, cardinal-text and ordinal-text numbering formats (codes 5, 6, 7). */
    public static final String LINK_NUMBERING_5 = "1st,2nd,3rd,\u2026";
    public static final String LINK_NUMBERING_6 = "One,Two,Three,\u2026";
    public static final String LINK_NUMBERING_7 = "First,Second,Third,\u2026";


    // ---------------------------------------------------------------- selections

    /**
     * Replaces every composite (group, canvas) by its leaf children. The same array instance is
     * returned when it holds no composite; null entries are dropped; null gives null.
     */
    public static ShapeObject[] expandObjects(ShapeObject[] objects) {
        // A first scan decides whether a copy is needed at all. Children come from getObjects and
        // are added without being opened again, and null children are skipped.
        if (objects == null) {
            return null;
        }
        boolean changed = false;
        for (ShapeObject object : objects) {
            if (object == null || object.isComposite()) {
                changed = true;
                break;
            }
        }
        if (!changed) {
            return objects;
        }
        ArrayList<ShapeObject> list = new ArrayList<>();
        for (ShapeObject object : objects) {
            if (object == null) {
                continue;
            }
            if (object.isComposite()) {
                ShapeObject[] children = object.getObjects();
                if (children != null) {
                    for (ShapeObject child : children) {
                        if (child != null) {
                            list.add(child);
                        }
                    }
                }
            } else {
                list.add(object);
            }
        }
        return list.toArray(new ShapeObject[0]);
    }

    /**
     * Same result as expandObjects.
     */
    public static ShapeObject[] toArray(ShapeObject[] objects) {
        return expandObjects(objects);
    }

    /**
     * Same result as expandObjects.
     */
    public static ShapeObject[] getChildObjects(ShapeObject[] objects) {
        return expandObjects(objects);
    }

    /** The leaf children of one object; an object that is not composite is its own only entry. */
    public static ShapeObject[] getChildObjects(ShapeObject object) {
        // A non-composite object comes back in the one-element array built here.
        return object == null ? null : expandObjects(new ShapeObject[]{object});
    }

    /** The direct children of a composite, null for any other object. */
    public static ShapeObject[] childrenOf(ShapeObject object) {
        return object == null || !object.isComposite() ? null : object.getDirectChild();
    }

    /** The non-null entries, or null when none is left. */
    public static ShapeObject[] filterShapes(ShapeObject[] objects) {
        if (objects == null) {
            return null;
        }
        int count = 0;
        for (ShapeObject object : objects) {
            if (object != null) {
                count++;
            }
        }
        // When no entry is null, the given array itself is returned, except that an empty array
        // gives null.
        if (count == objects.length) {
            return count == 0 ? null : objects;
        }
        if (count == 0) {
            return null;
        }
        ShapeObject[] result = new ShapeObject[count];
        int j = 0;
        for (ShapeObject object : objects) {
            if (object != null) {
                result[j++] = object;
            }
        }
        return result;
    }

    /** The selected entries, or null when none is selected. */
    public static ShapeObject[] filterSelected(ShapeObject[] objects) {
        if (objects == null) {
            return null;
        }
        ArrayList<ShapeObject> list = new ArrayList<>();
        for (ShapeObject object : objects) {
            if (object != null && object.isSelected()) {
                list.add(object);
            }
        }
        return list.isEmpty() ? null : list.toArray(new ShapeObject[0]);
    }

    /** The entries whose text can be edited, or null when there is none. */
    public static ShapeObject[] getEditableObjects(ShapeObject[] objects) {
        if (objects == null) {
            return null;
        }
        ArrayList<ShapeObject> list = new ArrayList<>();
        for (ShapeObject object : objects) {
            if (isTextEditable(object)) {
                list.add(object);
            }
        }
        return list.isEmpty() ? null : list.toArray(new ShapeObject[0]);
    }

    /** The objects with groups opened and comments (type 23) left out. */
    public static ShapeObject[] excludeComments(ShapeObject[] objects) {
        // After expandObjects no entry is null: nulls force a copy, and the copy drops them. So
        // getObjectType below is never called on null. When no comment is removed, the expanded
        // array itself is returned, which can be the caller's own array.
        ShapeObject[] all = expandObjects(objects);
        if (all == null) {
            return null;
        }
        ArrayList<ShapeObject> list = new ArrayList<>();
        for (ShapeObject object : all) {
            if (object.getObjectType() != 23) {
                list.add(object);
            }
        }
        return list.size() == all.length ? all : list.toArray(new ShapeObject[0]);
    }

    /** Each entry replaced by its top-level owner, each owner listed once. */
    public static ShapeObject[] topLevelObjects(ShapeObject[] objects) {
        // Owners keep the order in which they first appear. An object without an owner stands for
        // itself. Unlike the filters above, an array with no usable entries gives an empty array,
        // not null.
        if (objects == null) {
            return null;
        }
        ArrayList<ShapeObject> list = new ArrayList<>();
        for (ShapeObject object : objects) {
            if (object == null) {
                continue;
            }
            ShapeObject top = getTopObject(object);
            if (top == null) {
                top = object;
            }
            if (!list.contains(top)) {
                list.add(top);
            }
        }
        return list.toArray(new ShapeObject[0]);
    }

    /** A new array with the same entries, so later changes to the given array do not reach it. */
    public static ShapeObject[] resolveObjects(ShapeObject[] objects) {
        return objects == null ? null : objects.clone();
    }

    /**
     * The first non-null entry; null when there is none or the array is null.
     */
    public static ShapeObject getFirstObject(ShapeObject[] objects) {
        if (objects != null) {
            for (ShapeObject object : objects) {
                if (object != null) {
                    return object;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- owners

    /** The object that directly holds this one (its group, canvas or animated object), or null. */
    public static ShapeObject getParentObject(ShapeObject object) {
        // A parent that is not a ShapeObject, or is the object itself, counts as no owner, so the
        // walks below do not step onto the same object again.
        if (object == null) {
            return null;
        }
        Object parent = object.getParentObject();
        return parent instanceof ShapeObject && parent != object ? (ShapeObject) parent : null;
    }

    /** The outermost owner of the object, or null when it has no owner. */
    public static ShapeObject getTopObject(ShapeObject object) {
        // The walk stops after 64 steps at most, returning the owner reached by then, even if the
        // chain goes on or loops. A null object gives null.
        ShapeObject top = null;
        ShapeObject parent = getParentObject(object);
        int guard = 0;
        while (parent != null && guard++ < 64) {
            top = parent;
            parent = getParentObject(parent);
        }
        return top;
    }

    /** The comment (object type 23) that holds the object, or null. */
    public static ShapeObject getComment(ShapeObject object) {
        // Only owners are tested, not the object itself; the nearest type 23 owner wins. The walk
        // has the same 64-step cap as getTopObject.
        ShapeObject parent = getParentObject(object);
        int guard = 0;
        while (parent != null && guard++ < 64) {
            if (parent.getObjectType() == 23) {
                return parent;
            }
            parent = getParentObject(parent);
        }
        return null;
    }

    /** The comments that hold the given objects, each once, or null when there is none. */
    public static ShapeObject[] getComments(ShapeObject[] objects) {
        // A null entry just yields no comment, because getComment of null is null.
        if (objects == null) {
            return null;
        }
        ArrayList<ShapeObject> list = new ArrayList<>();
        for (ShapeObject object : objects) {
            ShapeObject comment = getComment(object);
            if (comment != null && !list.contains(comment)) {
                list.add(comment);
            }
        }
        return list.isEmpty() ? null : list.toArray(new ShapeObject[0]);
    }

    /** The object's name, shown in the address box when it is selected. */
    public static String getShapeName(ShapeObject object) {
        return object == null ? null : object.getName();
    }

    public static void activateObject(ShapeObject object) {
        if (object != null) {
            // Uses the one-argument setSelected, unlike the two-argument form that
            // renderObjectsToImage uses. A null object is ignored.
            object.setSelected(true);
        }
    }

    // ---------------------------------------------------------------- text

    /** True when the object's editor holds text. */
    public static boolean hasTextContent(ShapeObject object) {
        if (object == null) {
            return false;
        }
        ShapeEditor data = object.getDataByPointer();
        // A TextObjectEditor counts whatever its content type; any other editor counts when its
        // content type is 7.
        return data instanceof TextObjectEditor || (data != null && data.getContentType() == 7);
    }

    /**
     * True when the object can take text: it holds text already, or it is an autoshape without
     * content that is neither a line nor a connector (text is created for it on demand).
     */
    public static boolean isTextEditable(ShapeObject object) {
        if (object == null) {
            return false;
        }
        if (hasTextContent(object)) {
            return true;
        }
        // Past this point only an object of type 1 with no editor at all can qualify, and then
        // only by its shape type.
        if (object.getDataByPointer() != null || object.getObjectType() != 1) {
            return false;
        }
        int shapeType = object.getShapeType();
        return shapeType != 20 && !ShapeAttributeUtils.isConnector(shapeType);
    }

    /** True for a text shape whose size follows its text. */
    public static boolean needsResize(ShapeObject object) {
        return hasTextContent(object) && object.wantResetContentSize();
    }

    /** True for an object hit on its outline: a shape that is not a group, canvas or comment. */
    public static boolean isLineHittable(ShapeObject object) {
        if (object == null) {
            return false;
        }
        int type = object.getObjectType();
        // Every object type except 21, 22 and 23 passes; null gives false.
        return type != 21 && type != 22 && type != 23;
    }

    // ---------------------------------------------------------------- geometry

    public static AffineTransform newTransform() {
        // Each of these nine methods returns a new identity transform, so callers can change it
        // freely; none of them touches the shared scratchTransform.
        return new AffineTransform();
    }

    public static AffineTransform createTransform() {
        return new AffineTransform();
    }

    public static AffineTransform newAffineTransform() {
        return new AffineTransform();
    }

    public static AffineTransform getAffineTransform() {
        return new AffineTransform();
    }

    public static AffineTransform getTransform() {
        return new AffineTransform();
    }

    public static AffineTransform getTempTransform() {
        return new AffineTransform();
    }

    public static AffineTransform obtainTransform() {
        return new AffineTransform();
    }

    public static AffineTransform identityTransform() {
        return new AffineTransform();
    }

    public static AffineTransform getItalicTransform() {
        return new AffineTransform();
    }

    /** The shape turned by angle radians about (cx, cy); angle 0 gives the same shape. */
    public static Shape rotateShape(double cx, double cy, float angle, Shape shape) {
        // A null shape or angle 0 returns the input itself; otherwise a new shape is built. A
        // positive angle turns the x axis toward the y axis, so at pi/2 about (0, 0) the point (1,
        // 0) goes to (0, 1).
        if (shape == null || angle == 0) {
            return shape;
        }
        return AffineTransform.getRotateInstance(angle, cx, cy).createTransformedShape(shape);
    }

    /** The end points of the shape's path segments, in path order. */
    public static Vector<Point2D.Float> getEdgeList(Shape shape) {
        // Moves and lines end at coords[0] and coords[1], quads at coords[2] and coords[3], and
        // cubics at coords[4] and coords[5]. Close segments have no end point and are skipped.
        // Example: a triangle made of a move, two lines and a close gives three points. A null
        // shape gives an empty list.
        Vector<Point2D.Float> list = new Vector<>();
        if (shape == null) {
            return list;
        }
        float[] coords = new float[6];
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(coords);
            int n;
            switch (type) {
                case PathIterator.SEG_MOVETO:
                case PathIterator.SEG_LINETO:
                    n = 0;
                    break;
                case PathIterator.SEG_QUADTO:
                    n = 2;
                    break;
                case PathIterator.SEG_CUBICTO:
                    n = 4;
                    break;
                default:
                    continue;
            }
            list.add(new Point2D.Float(coords[n], coords[n + 1]));
        }
        return list;
    }

    /** True when the rectangles (x, y, width, height) overlap; empty rectangles never do. */
    public static boolean rectIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges that only touch do not count. Example: (0, 0, 10, 10) and (10, 0, 5, 5) give
        // false, because 10 < 10 fails.
        if (w1 <= 0 || h1 <= 0 || w2 <= 0 || h2 <= 0) {
            return false;
        }
        return x2 < x1 + w1 && x1 < x2 + w2 && y2 < y1 + h1 && y1 < y2 + h2;
    }
}

/*
 * Models a callout: a text box with a leader line that runs from a tip point to a drop point
 * beside the box. The leader has two points for types 1 and 2, three for type 3 and four for type
 * 4. Geometry is held as the box bounds plus the adj array, whose coordinate pairs getMorphPoint
 * turns into absolute points, mirrored under flips. Every editing path (insert, finish, point
 * drag, resize, type change) places the box relative to the drop point and then rewrites adj
 * through changeAdj. A drag, resize or move must follow startChangeMorph, which snapshots the
 * points into oldMorph and clears the offsets that later calls accumulate. getShape and
 * getArrowLine rebuild paths from the current points, and getBytes writes the settings with gap,
 * dropDistance and length divided by Units.scale.
 */
package emo.graphics.shapes;

import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.Point;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import app.editor.ShapeObject;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;

/**
 * Leader points are indexed from the tip (0) to the drop (last). Type 3 has one elbow at index 1,
 * and type 4 has elbows at 1 and 2, where elbows 1 and 2 share an x and elbow 2 shares the drop's
 * y. For types 2 to 4 the box hangs with its top edge dropDistance above the drop and a side edge
 * gap beyond it. Type 1 instead keeps its one segment axis-aligned, with the box gap off the
 * leader and the drop dropDistance inside a box end.
 */
public class Callout extends BaseShape {
   /**
    * The literal type numbers compared against calloutType throughout the class are these same
    * values. getMorphCount gives two leader points for 1 and 2, three for 3 and four for 4.
    */
   public static final int RIGHT_ANGLE = 1;
   public static final int TWO_SEGMENT = 3;
   public static final int ONE_SEGMENT = 2;
   public static final int THREE_SEGMENT = 4;
   /**
    * Only stored, copied from another callout and serialized by this class.
    */
   boolean autoDrop;
   /**
    * When set, getShape adds a vertical bar through the last leader point that spans the box
    * height, for every type except 1. setType turns it on for some type codes.
    */
   boolean accentBar;
   /**
    * Ranges over 1 to 4 and chooses the point count, the default adjustments and which insert,
    * resize and drag routine runs. adjustAfterOpen resets any value outside 1..4 to 1.
    */
   int calloutType;
   /**
    * 0 leaves the first leader segment free; 1 to 4 lock it to 30, 45, 60 or 90 degrees through
    * getAngle.
    */
   int calloutAngleType;
   /**
    * Only stored, exposed and serialized by this class.
    */
   int dropType;
   /**
    * Distance kept between the drop and the box's side edge (for type 1, between the leader and
    * the box). Multiplied by Units.scale after open and after save, and divided by it before save.
    */
   float gap;
   /**
    * How far the drop sits below the box's top edge; for type 1, how far it sits inside the box
    * end. The constructors seed it and gap from dpi.
    */
   float dropDistance;
   /**
    * Fixed reach of the last leg beyond an elbow; the drag and type-change code use it only while
    * lengthSpecified is set, and otherwise use 0 or 40.
    */
   float length;
   /**
    * When set, getShape appends the box rectangle to the outline.
    */
   boolean textBorder;
   /**
    * Switches the placement of the drop (or elbow) in the drag and type-change routines from free
    * or mirrored to exactly length away.
    */
   boolean lengthSpecified;
   /**
    * Side flag read together with horizonFlip: it records which side of the drop or leader the box
    * is on. Every placement routine uses it to choose between "drop + gap" and "drop − gap −
    * width" forms, and the resize routines use it to pick which box edge carries the drop.
    */
   boolean minusX;
   /**
    * Vertical counterpart of minusX, read with verticalFlip. setDefaultAdjust sets it for every
    * known type.
    */
   boolean minusY;
   private static final int LIMIT = 3;
   /**
    * Fraction of the tip-to-drop distance at which the first elbow sits when no angle is locked.
    * It is measured in y for type 4 and in x for type 3. setCalloutType seeds it with 0.78 or 0.5,
    * and drags recompute it.
    */
   private double morphScale;
   /**
    * Used only by type 1: true while the leader is vertical, meaning tip and drop shared an x at
    * startChangeMorph. changeMorphOne toggles it when a drag's larger offset moves to the other
    * axis.
    */
   transient boolean direction;
   /**
    * Leader polyline, plus any accent bar, rebuilt together with shape in getShape and returned by
    * getLineGeneralPath.
    */
   transient GeneralPath lineShape;
   /**
    * Snapshot of the leader points taken by startChangeMorph. Drag and resize code measures
    * against it because the live points are the ones being rewritten.
    */
   transient Point2D[] oldMorph;
   /**
    * Initial box size: dpi by dpi from the constructors. setCalloutType replaces defaultHeight
    * with two thirds of the width for types other than 1.
    */
   transient float defaultWidth;
   transient float defaultHeight;
   /**
    * Reusable path for getArrowLine; clone sets it to null so each copy builds its own.
    */
   transient GeneralPath arrowLine;
   /**
    * True between insert and insertFinish; while set, getWidth and getHeight return the fields
    * directly instead of the superclass values.
    */
   transient boolean isDragInsert;
   /**
    * Drop offset accumulated by moveByValue and the resize routines since startChangeMorph. The
    * drop is re-placed at the snapshot drop plus these totals, so they must start from zero for
    * each gesture.
    */
   transient double totalXOff;
   transient double totalYOff;

   /**
    * Worked example at 96 dpi: gap = 96 × 0.21 / 2.54 ≈ 7.94 and dropDistance = 96 × 0.32 / 2.54 ≈
    * 12.09, with the 2.54 divisor converting centimetres to inches. The default box is 96 by 96.
    * calloutType stays 0 here, so getMorphCount yields two points until a type is set.
    */
   public Callout() {
      int dpi = (int) Units.dpi;
      this.gap = (float) (dpi * 0.21 / 2.54);
      this.dropDistance = (float) (dpi * 0.32 / 2.54);
      this.textBorder = true;
      this.defaultHeight = this.defaultWidth = dpi;
      this.setBeginArrowStyle(0);
      this.setEndArrowStyle(0);
      this.stroke = 0;
   }

   /**
    * Same defaults as above, then setCalloutType. That call sizes adj and loads the default
    * adjustments only if isNew is already set; the arrow styles are reset after it.
    */
   public Callout(int calloutType) {
      int dpi = (int) Units.dpi;
      this.gap = (float) (dpi * 0.21 / 2.54);
      this.dropDistance = (float) (dpi * 0.32 / 2.54);
      this.textBorder = true;
      this.defaultHeight = this.defaultWidth = dpi;
      this.setCalloutType(calloutType);
      this.setBeginArrowStyle(0);
      this.setEndArrowStyle(0);
      this.stroke = 0;
   }

   /**
    * Stores one adjustment given in unflipped box terms. Under horizonFlip an x entry (even index)
    * is mirrored as coordWidth − value, and under verticalFlip a y entry (odd index) as
    * coordHeight − value; getMorphPoint measures those from xEnd and yEnd. For example, with
    * coordWidth 1000 and a flipped box, 300 is stored as 700. A null array or an out-of-range
    * index is ignored.
    */
   private void changeAdj(int index, int value) {
      int[] adj = this.adj;
      if (adj != null && index >= 0 && index < adj.length) {
         int coordWidth;
         if (this.horizonFlip && index % 2 == 0) {
            coordWidth = this.coordWidth;
            value = coordWidth - value;
         } else if (this.verticalFlip && index % 2 == 1) {
            coordWidth = this.coordHeight;
            value = coordWidth - value;
         }
         // Change type 2 is requested only when the stored value really differs, so rewriting an
         // unchanged point triggers no re-parse.
         if (value != adj[index]) {
            adj[index] = value;
            this.setChangeType(2);
         }
      }
   }

   /**
    * Drag handler for type 4: index 0 is the tip, 1 and 2 are the elbows and 3 is the drop. Each
    * branch re-places the box, which carries the drop, when the dragged point crosses the tip or
    * the drop. It then rewrites the entries of the points it moves, keeping elbows 1 and 2 on one
    * x and elbow 2 and the drop on one y. Everything is measured against oldMorph, so
    * startChangeMorph must have run.
    */
   private final void changeMorphFour(double newX, double newY, int index) {
      int angle = this.getAngle();
      // Tip drag: the side of the box is judged by the tip's position relative to elbow 1's x.
      // Crossing that x mirrors the drop about it and moves the box to the other side.
      if (index == 0) {
         double x = this.oldMorph[1].getX();
         boolean horizonFlip = this.horizonFlip;
         boolean flipX;
         if (!horizonFlip ? newX > x : newX < x) {
            flipX = true;
         } else {
            flipX = false;
         }
         if (flipX != this.minusX) {
            this.minusX = flipX;
            // Mirror of the current drop x about elbow 1's x. For example, an elbow at 200 and a
            // drop at 150 give 250.
            double dropX = 2.0 * x - (!horizonFlip ? this.xStart + this.adj[6] * this.width / this.coordWidth
                  : this.xEnd - this.adj[6] * this.width / this.coordWidth);
            double start;
            if (!horizonFlip) {
               float gap = this.gap;
               start = !flipX ? dropX - gap - this.width : gap + dropX;
            } else {
               float gap = this.gap;
               start = !flipX ? gap + dropX : dropX - gap - this.width;
            }
            this.xStart = (float) start;
            float xStart = this.xStart;
            float width = this.width;
            this.xEnd = xStart + width;
            // Because xStart moved, the drop and both elbow x values are re-expressed against it
            // so they keep their absolute positions.
            this.changeAdj(6, (int) ((dropX - xStart) / width * this.coordWidth));
            this.changeAdj(2, (int) ((this.oldMorph[1].getX() - this.xStart) / this.width * this.coordWidth));
            this.changeAdj(4, (int) ((this.oldMorph[2].getX() - this.xStart) / this.width * this.coordWidth));
         }
         // Elbow 1's height comes from the drop's y: either locked to the angle or at morphScale
         // of the way from the new tip to the drop.
         double y = this.oldMorph[3].getY();
         this.minusY = !this.verticalFlip ? newY > y : newY < y;
         int adjValue;
         if (angle != -1) {
            // Negating the angle makes the segment rise or fall toward the elbow according to
            // which side and height the tip is on. tan(angle in radians) times the horizontal run
            // gives the change in y.
            if (newY < y && this.minusX || newY > y && !this.minusX) {
               angle = -angle;
            }
            double angledY = newY + (x - newX) * Math.tan((this.horizonFlip ? -angle : angle) * 3.141592653589793 / 180.0);
            boolean verticalFlip = this.verticalFlip;
            // If that angled elbow y overshoots the drop line on the box's side, the box is
            // re-hung so that elbow 2 and the drop sit at the elbow's y.
            moveBox: {
               outside: {
                  if (!verticalFlip) {
                     boolean minusY = this.minusY;
                     if (minusY && angledY < y || !minusY && angledY > y) {
                        break outside;
                     }
                  }
                  if (!verticalFlip) {
                     break moveBox;
                  }
                  boolean minusY = this.minusY;
                  if ((!minusY || !(angledY > y)) && (minusY || !(angledY < y))) {
                     break moveBox;
                  }
               }
               float top = (float) (angledY - this.dropDistance);
               this.yStart = top;
               float height = this.height;
               this.yEnd = top + height;
               this.changeAdj(5, (int) ((angledY - top) / height * this.coordHeight));
               this.setAdj(7, this.adj[5]);
            }
            adjValue = (int) ((angledY - this.yStart) / this.height * this.coordHeight);
         } else {
            // Unlocked example: tip at y 100, drop at y 0 and morphScale 0.5 put elbow 1 at y 50.
            adjValue = (int) ((newY + (y - newY) * this.morphScale - this.yStart) / this.height * this.coordHeight);
         }
         this.changeAdj(3, adjValue);
      } else if (index == 1) {
         double x = this.oldMorph[0].getX();
         boolean horizonFlip = this.horizonFlip;
         boolean flipX;
         if (!horizonFlip ? x > newX : x < newX) {
            flipX = true;
         } else {
            flipX = false;
         }
         double dropX;
         int moveBox;
         findDrop: {
            if (this.lengthSpecified) {
               if (flipX != this.minusX) {
                  this.minusX = flipX;
               }
               dropX = (float) (!horizonFlip ? !this.minusX ? newX - this.length : newX + this.length
                     : !this.minusX ? newX + this.length : newX - this.length);
               moveBox = 1;
            } else if (flipX != this.minusX) {
               this.minusX = flipX;
               // Reflection of the tip across the new elbow x; for example, tip 100 and elbow 160
               // put the drop at 220.
               dropX = newX * 2.0 - x;
               moveBox = 1;
            } else {
               dropX = this.oldMorph[3].getX();
               boolean hFlip = this.horizonFlip;
               if (!hFlip) {
                  boolean minusX = this.minusX;
                  if (minusX && dropX < newX || !minusX && dropX > newX) {
                     dropX = newX;
                     moveBox = 1;
                     break findDrop;
                  }
               }
               if (hFlip) {
                  boolean minusX = this.minusX;
                  if (minusX && newX < dropX || !minusX && newX > dropX) {
                     dropX = newX;
                     moveBox = 1;
                  } else {
                     moveBox = 0;
                  }
               } else {
                  moveBox = 0;
               }
            }
         }
         if (moveBox != 0) {
            boolean hFlip = this.horizonFlip;
            // The tip's absolute x is read before xStart changes, so adj 0 can be rewritten to
            // hold the tip still while the box moves.
            double anchorX = !hFlip ? (double) (this.xStart + this.adj[0] * this.width / this.coordWidth)
                  : this.xEnd - this.adj[0] * this.width / this.coordWidth;
            float start;
            double startValue;
            if (!hFlip) {
               if (!this.minusX) {
                  start = (float) (dropX - this.gap - this.width);
               } else {
                  startValue = this.gap + dropX;
                  start = (float) startValue;
               }
            } else {
               startValue = !this.minusX ? this.gap + dropX : dropX - this.gap - this.width;
               start = (float) startValue;
            }
            this.xStart = start;
            float xStart = this.xStart;
            float width = this.width;
            this.xEnd = xStart + width;
            this.changeAdj(6, (int) ((dropX - xStart) / width * this.coordWidth));
            this.changeAdj(0, (int) ((anchorX - this.xStart) / this.width * this.coordWidth));
         }
         // Elbow 2 follows elbow 1's x.
         this.changeAdj(4, (int) ((newX - this.xStart) / this.width * this.coordWidth));
         double y = this.oldMorph[0].getY();
         boolean flipY;
         if (!this.verticalFlip ? y > newY : y < newY) {
            flipY = true;
         } else {
            flipY = false;
         }
         if (angle != -1) {
            if (y <= newY && this.minusX || y > newY && !this.minusX) {
               angle = -angle;
            }
            // With an angle lock the dragged y is replaced by the point on the angled line from
            // the tip.
            newY = (newX - x) * Math.tan((this.horizonFlip ? -angle : angle) * 3.141592653589793 / 180.0) + y;
         }
         double dropY;
         int moveBoxY;
         // Drop y is mirrored about the tip's y when the elbow moves to the other side of the tip.
         // If the old tip/elbow order disagrees with minusY it is mirrored as well. It is also
         // pulled along when the elbow passes it.
         if (flipY != this.minusY) {
            this.minusY = flipY;
            dropY = y * 2.0 - (!this.verticalFlip ? this.yStart + this.adj[7] * this.height / this.coordHeight
                  : this.yEnd - this.adj[7] * this.height / this.coordHeight);
            moveBoxY = 1;
         } else {
            boolean wasBelow;
            if (!this.verticalFlip) {
               double firstY = this.oldMorph[0].getY();
               Point2D[] oldMorph = this.oldMorph;
               wasBelow = true;
               if (!(firstY > oldMorph[1].getY())) {
                  wasBelow = false;
               }
            } else {
               wasBelow = this.oldMorph[0].getY() < this.oldMorph[1].getY();
            }
            dropY = this.oldMorph[3].getY();
            boolean minusY = this.minusY;
            if (wasBelow != minusY) {
               dropY = y * 2.0 - dropY;
               moveBoxY = 1;
            } else {
               moveBoxY = 0;
            }
            boolean verticalFlip = this.verticalFlip;
            if (!verticalFlip && (minusY && dropY > newY || !minusY && dropY < newY)
                  || verticalFlip && (minusY && dropY < newY || !minusY && dropY > newY)) {
               dropY = newY;
               moveBoxY = 1;
            }
         }
         // Records the elbow's fractional height between tip and drop for later drags and inserts.
         // For example, tip 100, drop 0 and elbow 40 give 0.6.
         this.morphScale = (newY - y) / (dropY - y);
         if (moveBoxY != 0) {
            // As with x, the tip's y is read before yStart moves so adj 1 keeps it fixed. Entries
            // 5 and 7 both take the drop's y, which keeps elbow 2 level with the drop.
            double anchorY = !this.verticalFlip ? this.yStart + this.adj[1] * this.height / this.coordHeight
                  : this.yEnd - this.adj[1] * this.height / this.coordHeight;
            float top = (float) (dropY - this.dropDistance);
            this.yStart = top;
            float height = this.height;
            this.yEnd = top + height;
            this.changeAdj(5, (int) ((dropY - top) / height * this.coordHeight));
            this.changeAdj(7, (int) ((dropY - this.yStart) / this.height * this.coordHeight));
            this.changeAdj(1, (int) ((anchorY - this.yStart) / this.height * this.coordHeight));
         }
      } else {
         int adjValue;
         int adjIndex;
         // Elbow 2 drag. The x handling matches elbow 1's, with one more test against the drop (or
         // its reflection about the tip, when the old tip/elbow order disagrees with minusX). The
         // drop moves to the elbow only when the elbow passes that limit.
         if (index == 2) {
            double x = this.oldMorph[0].getX();
            boolean horizonFlip = this.horizonFlip;
            boolean flipX;
            if (!horizonFlip ? x > newX : x < newX) {
               flipX = true;
            } else {
               flipX = false;
            }
            double dropX;
            int moveBox;
            findDrop: {
               if (this.lengthSpecified) {
                  if (flipX != this.minusX) {
                     this.minusX = flipX;
                  }
                  dropX = (float) (!horizonFlip ? !this.minusX ? newX - this.length : newX + this.length
                        : !this.minusX ? newX + this.length : newX - this.length);
                  moveBox = 1;
               } else if (flipX != this.minusX) {
                  this.minusX = flipX;
                  dropX = newX * 2.0 - x;
                  moveBox = 1;
               } else {
                  dropX = this.oldMorph[3].getX();
                  boolean hFlip = this.horizonFlip;
                  if (!hFlip) {
                     boolean minusX = this.minusX;
                     if (minusX && dropX < newX || !minusX && dropX > newX) {
                        dropX = newX;
                        moveBox = 1;
                        break findDrop;
                     }
                  }
                  if (hFlip) {
                     boolean minusX = this.minusX;
                     if (minusX && newX < dropX || !minusX && newX > dropX) {
                        dropX = newX;
                        moveBox = 1;
                        break findDrop;
                     }
                  }
                  boolean wasLeft;
                  if (!hFlip) {
                     if (!(this.oldMorph[0].getX() > this.oldMorph[2].getX())) {
                        wasLeft = false;
                     } else {
                        wasLeft = true;
                     }
                  } else if (!(this.oldMorph[0].getX() < this.oldMorph[2].getX())) {
                     wasLeft = false;
                  } else {
                     wasLeft = true;
                  }
                  boolean minusX = this.minusX;
                  double limitX;
                  if (wasLeft != minusX) {
                     limitX = x * 2.0 - dropX;
                  } else {
                     limitX = dropX;
                  }
                  boolean flip = this.horizonFlip;
                  if ((flip || (!minusX || !(newX > limitX)) && (minusX || !(newX < limitX)))
                        && (!flip || (!minusX || !(newX < limitX)) && (minusX || !(newX > limitX)))) {
                     moveBox = 0;
                  } else {
                     dropX = newX;
                     moveBox = 1;
                  }
               }
            }
            if (moveBox != 0) {
               boolean hFlip = this.horizonFlip;
               double anchorX = !hFlip ? this.xStart + this.adj[0] * this.width / this.coordWidth
                     : this.xEnd - this.adj[0] * this.width / this.coordWidth;
               this.xStart = (float) (!hFlip ? !this.minusX ? dropX - this.gap - this.width : this.gap + dropX
                     : !this.minusX ? this.gap + dropX : dropX - this.gap - this.width);
               float xStart = this.xStart;
               float width = this.width;
               this.xEnd = xStart + width;
               this.changeAdj(6, (int) ((dropX - xStart) / width * this.coordWidth));
               this.changeAdj(0, (int) ((anchorX - this.xStart) / this.width * this.coordWidth));
            }
            // Elbow 1 follows elbow 2's x.
            this.changeAdj(2, (int) ((newX - this.xStart) / this.width * this.coordWidth));
            double y = this.oldMorph[0].getY();
            boolean flipY;
            // Elbow 2 and the drop share a y, so the dragged y becomes the drop's y. Crossing the
            // tip's height replaces it with the current drop reflected about the tip.
            if (!this.verticalFlip ? newY < y : newY > y) {
               flipY = true;
            } else {
               flipY = false;
            }
            double dropY = !this.verticalFlip ? this.yStart + this.adj[7] * this.height / this.coordHeight
                  : this.yEnd - this.adj[7] * this.height / this.coordHeight;
            if (flipY != this.minusY) {
               this.minusY = flipY;
               newY = y * 2.0 - dropY;
            }
            double elbowY;
            // With an angle lock, elbow 1's y lies on the angled line from the tip to this x, and
            // elbow 2 may not pass it on the box's side. morphScale then stores elbow 1's fraction
            // of the tip-to-drop height.
            if (angle != -1) {
               this.oldMorph[1].getY();
               if (newY > y && this.minusX || newY < y && !this.minusX) {
                  angle = -angle;
               }
               elbowY = (newX - x) * Math.tan((this.horizonFlip ? -angle : angle) * 3.141592653589793 / 180.0) + y;
               boolean verticalFlip = this.verticalFlip;
               clamp: {
                  if (!verticalFlip) {
                     boolean minusY = this.minusY;
                     if (minusY && newY > elbowY || !minusY && newY < elbowY) {
                        newY = elbowY;
                        break clamp;
                     }
                  }
                  if (verticalFlip) {
                     boolean minusY = this.minusY;
                     if (minusY && newY < elbowY || !minusY && newY > elbowY) {
                        newY = elbowY;
                     }
                  }
               }
               this.morphScale = (elbowY - y) / (newY - y);
            } else {
               elbowY = y + (newY - y) * this.morphScale;
            }
            // The box is re-hung from the new drop height. adj 1 keeps the tip's y, adj 3 places
            // elbow 1 and adj 7 places the drop.
            double anchorY = !this.verticalFlip ? this.yStart + this.adj[1] * this.height / this.coordHeight
                  : this.yEnd - this.adj[1] * this.height / this.coordHeight;
            float top = (float) (newY - this.dropDistance);
            this.yStart = top;
            float height = this.height;
            this.yEnd = top + height;
            this.changeAdj(1, (int) ((anchorY - top) / height * this.coordHeight));
            this.changeAdj(3, (int) ((elbowY - this.yStart) / this.height * this.coordHeight));
            adjValue = (int) ((newY - this.yStart) / this.height * this.coordHeight);
            adjIndex = 7;
         } else {
            // Drop drag. With lengthSpecified the elbow x is length beyond the drop on the side
            // away from the box. Otherwise the elbow keeps its x unless it would come within 40
            // units of the drop or fall behind it, in which case it is pushed to 40 units away.
            double x = this.oldMorph[0].getX();
            double elbowX;
            if (this.lengthSpecified) {
               boolean horizonFlip = this.horizonFlip;
               boolean flipX;
               if (!horizonFlip ? x > newX : x < newX) {
                  flipX = true;
               } else {
                  flipX = false;
               }
               this.minusX = flipX;
               elbowX = (float) ((!horizonFlip ? !flipX : flipX) ? newX + this.length : newX - this.length);
            } else {
               double oldElbowX = this.oldMorph[1].getX();
               int tooClose = ((!this.horizonFlip ? this.minusX : !this.minusX)
                     ? newX > oldElbowX && newX - oldElbowX < 40.0 || newX < oldElbowX
                     : newX < oldElbowX && oldElbowX - newX < 40.0 || newX > oldElbowX) ? 1 : 0;
               elbowX = this.oldMorph[1].getX();
               if (tooClose != 0) {
                  if (!this.horizonFlip ? !this.minusX : this.minusX) {
                     elbowX = newX + 40.0;
                  } else {
                     elbowX = newX - 40.0;
                  }
               }
            }
            // The box goes gap beyond the drop on its own side. adj 0 keeps the tip fixed, and
            // elbow 2 copies elbow 1's x.
            this.xStart = (float) ((!this.horizonFlip ? !this.minusX : this.minusX) ? newX - this.gap - this.width
                  : newX + this.gap);
            this.xEnd = this.xStart + this.width;
            this.changeAdj(0, (int) ((this.oldMorph[0].getX() - this.xStart) / this.width * this.coordWidth));
            this.changeAdj(2, (int) ((elbowX - this.xStart) / this.width * this.coordWidth));
            this.setAdj(4, this.adj[2]);
            double y = this.oldMorph[0].getY();
            // minusY changes only when the drop actually leaves the tip's height, so a drag
            // exactly level with the tip keeps the old side.
            if (newY != y) {
               this.minusY = !this.verticalFlip ? newY < y : newY > y;
            }
            double elbowY;
            // Elbow 1's y again follows the angle over the run from the tip to the elbow x, and
            // the drop is clamped so it never passes that height.
            if (angle != -1) {
               this.oldMorph[1].getY();
               if (newY > y && this.minusX || newY < y && !this.minusX) {
                  angle = -angle;
               }
               int signedAngle = this.horizonFlip ? -angle : angle;
               elbowY = (elbowX - this.oldMorph[0].getX()) * Math.tan(signedAngle * 3.141592653589793 / 180.0) + y;
               boolean verticalFlip = this.verticalFlip;
               clamp: {
                  if (!verticalFlip) {
                     boolean minusY = this.minusY;
                     if (minusY && newY > elbowY || !minusY && newY < elbowY) {
                        newY = elbowY;
                        break clamp;
                     }
                  }
                  if (verticalFlip) {
                     boolean minusY = this.minusY;
                     if (minusY && newY < elbowY || !minusY && newY > elbowY) {
                        newY = elbowY;
                     }
                  }
               }
               this.morphScale = (elbowY - y) / (newY - y);
            } else {
               elbowY = y + (newY - y) * this.morphScale;
            }
            // Box top hangs dropDistance above the new drop. adj 5 then puts elbow 2 at the drop's
            // y.
            this.yEnd = (this.yStart = (float) (newY - this.dropDistance)) + this.height;
            this.changeAdj(1, (int) ((this.oldMorph[0].getY() - this.yStart) / this.height * this.coordHeight));
            this.changeAdj(3, (int) ((elbowY - this.yStart) / this.height * this.coordHeight));
            adjValue = (int) ((newY - this.yStart) / this.height * this.coordHeight);
            adjIndex = 5;
         }
         this.changeAdj(adjIndex, adjValue);
      }
      // Shared tail: the dragged point lands exactly at its final, possibly angle-adjusted,
      // position after the box has moved.
      int baseIndex = index * 2;
      this.changeAdj(baseIndex, (int) ((newX - this.xStart) / this.width * this.coordWidth));
      this.changeAdj(baseIndex + 1, (int) ((newY - this.yStart) / this.height * this.coordHeight));
   }

   /**
    * Drag handler for type 1, whose leader is one axis-aligned segment. Index 0 moves the tip and
    * any other index moves the drop; coordinates arrive truncated to int. The leader stays
    * vertical or horizontal according to direction, and switches when the drag's larger offset
    * from the fixed end lies on the other axis. The box is re-placed gap beside the leader with
    * the fixed end dropDistance inside one of its edges.
    */
   private final void changeMorphOne(int newX, int newY, int index) {
      boolean negative = false;
      Point2D[] oldMorph = this.oldMorph;
      // Tip drag, measured against the drop (oldMorph[1]).
      if (index == 0) {
         int anchorX = (int) oldMorph[1].getX();
         int anchorY = (int) this.oldMorph[1].getY();
         int dy = Math.abs(newY - anchorY);
         int dx = Math.abs(newX - anchorX);
         boolean direction = this.direction;
         // Vertical leader kept while the drag is more vertical than horizontal. The box shifts
         // sideways to stay gap from the tip's x, and the drop's x follows the tip.
         if (direction) {
            if (dy > dx) {
               boolean negativeX;
               // A drag exactly onto the drop's x keeps the previous side, read through the flip.
               if (newX != anchorX) {
                  this.minusX = !this.horizonFlip ? newX > anchorX : newX < anchorX;
                  if (newX <= anchorX) {
                     negativeX = false;
                  } else {
                     negativeX = true;
                  }
               } else if (!this.horizonFlip) {
                  negativeX = this.minusX;
               } else if (this.minusX) {
                  negativeX = false;
               } else {
                  negativeX = true;
               }
               float start;
               if (negativeX) {
                  start = newX - this.gap - this.width;
               } else {
                  start = newX + this.gap;
               }
               this.xStart = start;
               this.xEnd = start + this.width;
               boolean verticalFlip = this.verticalFlip;
               boolean minusY = this.minusY;
               // Local copy of the side flag adjusted for verticalFlip, so it can be compared with
               // raw screen order.
               if (verticalFlip) {
                  if (!minusY) {
                     minusY = true;
                  } else {
                     minusY = false;
                  }
               }
               // When the tip crosses the drop's height the box is re-hung with the drop
               // dropDistance inside the opposite edge. With drop 100, height 80 and dropDistance
               // 12, top becomes 32 (drop 12 above the bottom) or 88 (drop 12 below the top).
               if (newY != anchorY) {
                  this.minusY = !verticalFlip ? newY > anchorY : newY < anchorY;
                  if (newY > anchorY) {
                     negative = true;
                  }
                  if (negative != minusY) {
                     float base;
                     float offset;
                     if (!negative) {
                        base = anchorY + this.dropDistance;
                        offset = this.height;
                     } else {
                        base = anchorY;
                        offset = this.dropDistance;
                     }
                     float top = base - offset;
                     this.yStart = top;
                     float boxHeight = this.height;
                     this.yEnd = top + boxHeight;
                     this.changeAdj(3, (int) ((anchorY - top) / boxHeight * this.coordHeight));
                  }
               }
               this.changeAdj(2, (int) ((newX - this.xStart) / this.width * this.coordWidth));
            } else {
               // The drag turned mostly horizontal, so the leader turns horizontal. The drop keeps
               // its x, takes the tip's y, and the box goes gap above or below the tip according
               // to the current side flags.
               this.direction = !direction;
               boolean negativeX = !this.horizonFlip ? this.minusX : !this.minusX;
               if (!this.verticalFlip) {
                  negative = this.minusY;
               } else if (!this.minusY) {
                  negative = true;
               }
               float base;
               float offset;
               if (negativeX) {
                  base = anchorX;
                  offset = this.dropDistance;
               } else {
                  base = anchorX + this.dropDistance;
                  offset = this.width;
               }
               float start = this.xStart = base - offset;
               this.yStart = negative ? newY - this.gap - this.height : newY + this.gap;
               this.changeAdj(2, (int) ((anchorX - start) / this.width * this.coordWidth));
               this.changeAdj(3, (int) ((newY - this.yStart) / this.height * this.coordHeight));
               this.xEnd = this.xStart + this.width;
               this.yEnd = this.yStart + this.height;
            }
         } else {
            float endY;
            // Horizontal leader kept while the drag is at least as horizontal as vertical. The box
            // stays gap above or below the tip's y and the drop's y follows the tip; crossing the
            // drop's x re-hangs the box as in the vertical case.
            if (dy <= dx) {
               boolean negativeY;
               if (newY != anchorY) {
                  this.minusY = !this.verticalFlip ? newY > anchorY : newY < anchorY;
                  if (newY <= anchorY) {
                     negativeY = false;
                  } else {
                     negativeY = true;
                  }
               } else if (!this.verticalFlip) {
                  negativeY = this.minusY;
               } else if (this.minusY) {
                  negativeY = false;
               } else {
                  negativeY = true;
               }
               float top;
               if (!negativeY) {
                  top = newY + this.gap;
               } else {
                  top = newY - this.gap - this.height;
               }
               this.yStart = top;
               this.yEnd = top + this.height;
               if (newX != anchorX) {
                  boolean horizonFlip = this.horizonFlip;
                  boolean minusX = this.minusX;
                  if (horizonFlip) {
                     if (!minusX) {
                        minusX = true;
                     } else {
                        minusX = false;
                     }
                  }
                  this.minusX = !horizonFlip ? newX > anchorX : newX < anchorX;
                  if (newX > anchorX) {
                     negative = true;
                  }
                  if (negative != minusX) {
                     float base;
                     float offset;
                     if (!negative) {
                        base = anchorX + this.dropDistance;
                        offset = this.width;
                     } else {
                        base = anchorX;
                        offset = this.dropDistance;
                     }
                     float start = base - offset;
                     this.xStart = start;
                     float boxWidth = this.width;
                     this.xEnd = start + boxWidth;
                     this.changeAdj(2, (int) ((anchorX - start) / boxWidth * this.coordWidth));
                  }
               }
               endY = newY;
            } else {
               // The drag turned mostly vertical: the drop moves to the tip's x, keeps its own y,
               // and the box goes gap beside the tip.
               this.direction = !direction;
               boolean negativeX = !this.horizonFlip ? this.minusX : !this.minusX;
               if (!this.verticalFlip) {
                  negative = this.minusY;
               } else if (!this.minusY) {
                  negative = true;
               }
               float start;
               if (negativeX) {
                  start = newX - this.gap - this.width;
               } else {
                  start = newX + this.gap;
               }
               this.xStart = start;
               float base;
               float offset;
               if (negative) {
                  base = anchorY;
                  offset = this.dropDistance;
               } else {
                  base = anchorY + this.dropDistance;
                  offset = this.height;
               }
               float top = this.yStart = base - offset;
               float boxWidth = this.width;
               this.xEnd = start + boxWidth;
               this.yEnd = top + this.height;
               this.changeAdj(2, (int) ((newX - start) / boxWidth * this.coordWidth));
               endY = anchorY;
            }
            // endY is the tip's y for a kept horizontal leader and the drop's own y after a
            // switch.
            this.changeAdj(3, (int) ((endY - this.yStart) / this.height * this.coordHeight));
         }
      } else {
         // Drop drag, measured against the tip. This mirrors the tip-drag logic but keeps the tip
         // fixed and snaps newX or newY onto the tip's line so the segment stays axis-aligned.
         int anchorX = (int) oldMorph[0].getX();
         int anchorY = (int) this.oldMorph[0].getY();
         int dy = Math.abs(newY - anchorY);
         int dx = Math.abs(newX - anchorX);
         boolean direction = this.direction;
         int adjValue;
         if (direction) {
            // Vertical leader kept. If the drop moves to the other side of the tip in x, the box
            // jumps gap to that side. The box is then re-hung so the drop is dropDistance inside
            // its edge, and newX snaps to the tip's x.
            if (dy > dx) {
               boolean horizonFlip = this.horizonFlip;
               boolean minusX = this.minusX;
               if (horizonFlip) {
                  if (!minusX) {
                     minusX = true;
                  } else {
                     minusX = false;
                  }
               }
               boolean negativeX;
               if (anchorX != newX) {
                  this.minusX = !horizonFlip ? anchorX > newX : anchorX < newX;
                  if (anchorX > newX) {
                     negativeX = true;
                  } else {
                     negativeX = false;
                  }
               } else {
                  negativeX = minusX;
               }
               if (negativeX != minusX) {
                  float start;
                  if (!negativeX) {
                     start = anchorX + this.gap;
                  } else {
                     start = anchorX - this.gap - this.width;
                  }
                  this.xStart = start;
                  float boxWidth = this.width;
                  this.xEnd = start + boxWidth;
                  this.changeAdj(0, (int) ((anchorX - start) / boxWidth * this.coordWidth));
               }
               boolean verticalFlip = this.verticalFlip;
               if (newY != anchorY) {
                  this.minusY = !verticalFlip ? anchorY > newY : anchorY < newY;
                  if (anchorY > newY) {
                     negative = true;
                  }
               } else if (!verticalFlip) {
                  negative = this.minusY;
               } else if (!this.minusY) {
                  negative = true;
               }
               float base = newY;
               float offset;
               if (!negative) {
                  base += this.dropDistance;
                  offset = this.height;
               } else {
                  offset = this.dropDistance;
               }
               float top = base - offset;
               this.yStart = top;
               float boxHeight = this.height;
               this.yEnd = top + boxHeight;
               adjValue = (int) ((anchorY - top) / boxHeight * this.coordHeight);
               this.changeAdj(1, adjValue);
               newX = anchorX;
            } else {
               // Switching to horizontal: the drop keeps its x, its y snaps to the tip's y, and
               // the box goes gap above or below the tip.
               this.direction = !direction;
               boolean negativeX = !this.horizonFlip ? this.minusX : !this.minusX;
               boolean negativeY = !this.verticalFlip ? this.minusY : !this.minusY;
               float base;
               float offset;
               if (negativeX) {
                  base = newX;
                  offset = this.dropDistance;
               } else {
                  base = newX + this.dropDistance;
                  offset = this.width;
               }
               float start = this.xStart = base - offset;
               this.yStart = negativeY ? anchorY - this.gap - this.height : anchorY + this.gap;
               this.changeAdj(0, (int) ((newX - start) / this.width * this.coordWidth));
               this.changeAdj(1, (int) ((anchorY - this.yStart) / this.height * this.coordHeight));
               this.xEnd = this.xStart + this.width;
               this.yEnd = this.yStart + this.height;
               newY = anchorY;
            }
         } else if (dy > dx) {
            this.direction = !direction;
            boolean negativeX = !this.horizonFlip ? this.minusX : !this.minusX;
            boolean negativeY = !this.verticalFlip ? this.minusY : !this.minusY;
            float start;
            if (negativeX) {
               start = anchorX - this.gap - this.width;
            } else {
               start = anchorX + this.gap;
            }
            this.xStart = start;
            float base;
            float offset;
            if (negativeY) {
               base = newY;
               offset = this.dropDistance;
            } else {
               base = newY + this.dropDistance;
               offset = this.height;
            }
            float top = this.yStart = base - offset;
            float boxWidth = this.width;
            this.xEnd = start + boxWidth;
            this.yEnd = top + this.height;
            this.changeAdj(0, (int) ((anchorX - start) / boxWidth * this.coordWidth));
            adjValue = (int) ((anchorY - this.yStart) / this.height * this.coordHeight);
            this.changeAdj(1, adjValue);
            newX = anchorX;
         } else {
            // Horizontal leader kept: the box may jump gap to the other side of the tip in y, and
            // is re-placed so the drop sits dropDistance inside its end. The drop's y snaps to the
            // tip's.
            boolean verticalFlip = this.verticalFlip;
            boolean minusY = this.minusY;
            if (verticalFlip) {
               if (!minusY) {
                  minusY = true;
               } else {
                  minusY = false;
               }
            }
            boolean negativeY;
            if (anchorY != newY) {
               this.minusY = !verticalFlip ? anchorY > newY : anchorY < newY;
               if (anchorY > newY) {
                  negativeY = true;
               } else {
                  negativeY = false;
               }
            } else {
               negativeY = minusY;
            }
            if (negativeY != minusY) {
               float top;
               if (!negativeY) {
                  top = anchorY + this.gap;
               } else {
                  top = anchorY - this.gap - this.height;
               }
               this.yStart = top;
               float boxHeight = this.height;
               this.yEnd = top + boxHeight;
               this.changeAdj(1, (int) ((anchorY - top) / boxHeight * this.coordHeight));
            }
            boolean horizonFlip = this.horizonFlip;
            boolean negativeX;
            if (newX != anchorX) {
               this.minusX = !horizonFlip ? anchorX > newX : anchorX < newX;
               if (anchorX <= newX) {
                  negativeX = false;
               } else {
                  negativeX = true;
               }
            } else if (!horizonFlip) {
               negativeX = this.minusX;
            } else if (this.minusX) {
               negativeX = false;
            } else {
               negativeX = true;
            }
            float base;
            float offset;
            if (!negativeX) {
               base = newX + this.dropDistance;
               offset = this.width;
            } else {
               base = newX;
               offset = this.dropDistance;
            }
            float start = base - offset;
            this.xStart = start;
            float boxWidth = this.width;
            this.xEnd = start + boxWidth;
            this.changeAdj(0, (int) ((anchorX - start) / boxWidth * this.coordWidth));
            newY = anchorY;
         }
      }
      // Writes the moved point after the snapping above, so adj always describes an axis-aligned
      // segment.
      int baseIndex = index * 2;
      this.changeAdj(baseIndex, (int) ((newX - this.xStart) / this.width * this.coordWidth));
      this.changeAdj(baseIndex + 1, (int) ((newY - this.yStart) / this.height * this.coordHeight));
   }

   /**
    * Drag handler for types 2 (tip, drop) and 3 (tip, elbow, drop). The box is re-placed gap
    * beside the drop and hung dropDistance above it. With an angle lock the tip-side segment is
    * forced onto the locked angle. For type 3 the drop is kept at least length (or 0) beyond the
    * elbow, and the elbow's y is reset to the drop's at the end.
    */
   private final void changeMorphTwoThree(double newX, double newY, int index) {
      int angle = this.getAngle();
      double endX;
      // Tip drag: the reference is the drop. pointsRight records a tip lying right of it, which
      // puts the box on the drop's left.
      if (index == 0) {
         int anchorIndex;
         if (this.calloutType == 2) {
            anchorIndex = 1;
         } else {
            anchorIndex = 2;
         }
         double x = this.oldMorph[anchorIndex].getX();
         double y = this.oldMorph[anchorIndex].getY();
         double elbowX = this.oldMorph[1].getX();
         double elbowY = this.oldMorph[1].getY();
         int pointsRight;
         if (newX > x) {
            pointsRight = 1;
         } else {
            pointsRight = 0;
         }
         this.minusX = !this.horizonFlip ? newX > x : newX < x;
         this.minusY = !this.verticalFlip ? newY > y : newY < y;
         // Type 3 moves the elbow's x along its current height so the tip-to-elbow segment meets
         // the angle; the offset is rise / tan(angle), 100 for a rise of 100 at 45 degrees. Type 2
         // instead re-hangs the box vertically so the drop lies on the angled line from the tip.
         if (angle != -1) {
            if (newY <= elbowY && pointsRight != 0 || newY > elbowY && pointsRight == 0) {
               angle = -angle;
            }
            if (this.calloutType == 3) {
               elbowX = (elbowY - newY) / Math.tan(angle * 3.141592653589793 / 180.0) + newX;
            } else {
               double dropY = (elbowX - newX) * Math.tan(angle * 3.141592653589793 / 180.0) + newY;
               float top = (float) (dropY - this.dropDistance);
               this.yStart = top;
               float height = this.height;
               this.yEnd = top + height;
               this.changeAdj(anchorIndex * 2 + 1, (int) (this.coordHeight * ((dropY - top) / height)));
            }
         } else {
            // Unlocked: the elbow sits at morphScale of the way from the tip to the drop in x.
            elbowX = newX + (x - newX) * this.morphScale;
         }
         int calloutType = this.calloutType;
         // Keeps the drop at least minLength past the elbow, away from the tip. For example, a tip
         // left of the drop, elbow 300, length 50 and drop 320 push the drop to 350.
         if (calloutType == 3) {
            double minLength;
            if (this.lengthSpecified) {
               minLength = this.length;
            } else {
               minLength = 0.0;
            }
            if (pointsRight == 0 && elbowX > x - minLength) {
               x = elbowX + minLength;
            } else if (pointsRight != 0 && elbowX < x + minLength) {
               x = elbowX - minLength;
            }
         }
         double gap = this.gap;
         float start = (float) (pointsRight != 0 ? x - gap - this.width : gap + x);
         this.xStart = start;
         float width = this.width;
         this.xEnd = start + width;
         if (calloutType == 3) {
            this.changeAdj(2, (int) (this.coordWidth * ((elbowX - start) / width)));
         }
         this.changeAdj(anchorIndex * 2, (int) ((x - this.xStart) / this.width * this.coordWidth));
         endX = newX;
      } else if (this.calloutType != 2 && index != 2) {
         double x = this.oldMorph[0].getX();
         double y = this.oldMorph[0].getY();
         double dropX = this.oldMorph[2].getX();
         double dropY = this.oldMorph[2].getY();
         boolean pointsLeft;
         if (x > newX) {
            pointsLeft = true;
         } else {
            pointsLeft = false;
         }
         boolean horizonFlip = this.horizonFlip;
         boolean minusX = this.minusX;
         if (horizonFlip) {
            if (!minusX) {
               minusX = true;
            } else {
               minusX = false;
            }
         }
         this.minusX = !horizonFlip ? x > newX : x < newX;
         if (angle != -1) {
            // Angle lock: the elbow's x is solved from its y so the tip-to-elbow segment keeps the
            // locked angle.
            newX = x - (y - newY) / Math.tan((y <= newY && pointsLeft || y > newY && !pointsLeft ? -angle : angle)
                  * 3.141592653589793 / 180.0);
         }
         if (this.lengthSpecified) {
            double length = this.length;
            dropX = (float) (pointsLeft ? newX - length : length + newX);
         } else if (minusX == pointsLeft) {
            if (pointsLeft && newX < dropX || !pointsLeft && newX > dropX) {
               dropX = newX;
            }
         } else {
            dropX = 2.0 * x - dropX;
            this.oldMorph[2].setLocation(dropX, dropY);
         }
         double gap = this.gap;
         float start = (float) (pointsLeft ? dropX - gap - this.width : dropX + gap);
         this.xStart = start;
         float width = this.width;
         this.xEnd = start + width;
         this.changeAdj(0, (int) ((x - start) / width * this.coordWidth));
         this.changeAdj(4, (int) ((dropX - this.xStart) / this.width * this.coordWidth));
         // The elbow and drop share a y, so the box is hung from the elbow's y.
         this.minusY = !this.verticalFlip ? y > newY : y < newY;
         float top = (float) (newY - this.dropDistance);
         this.yStart = top;
         float height = this.height;
         this.yEnd = top + height;
         this.changeAdj(1, (int) ((y - top) / height * this.coordHeight));
         this.changeAdj(5, (int) ((newY - this.yStart) / this.height * this.coordHeight));
         // Records the elbow's fraction of the tip-to-drop run in x; for example, tip 0, elbow 78
         // and drop 100 give 0.78.
         this.morphScale = (newX - x) / (dropX - x);
         endX = newX;
      } else {
         // Drop drag, which is any non-tip index for type 2. With an angle lock, type 2's drop x
         // is solved from its y to keep the angle, and type 3's elbow x is solved the same way
         // while the drop follows the pointer. Unlocked, type 3 places the elbow at morphScale of
         // the new run.
         double x = this.oldMorph[0].getX();
         double y = this.oldMorph[0].getY();
         endX = this.oldMorph[1].getX();
         int pointsLeft;
         if (x > newX) {
            pointsLeft = 1;
         } else {
            pointsLeft = 0;
         }
         this.minusX = !this.horizonFlip ? x > newX : x < newX;
         this.minusY = !this.verticalFlip ? y > newY : y < newY;
         double elbowX;
         if (angle != -1) {
            if (y <= newY && pointsLeft != 0 || y > newY && pointsLeft == 0) {
               angle = -angle;
            }
            endX = x - (y - newY) / Math.tan(angle * 3.141592653589793 / 180.0);
            if (this.calloutType == 2) {
               elbowX = endX;
            } else {
               elbowX = endX;
               endX = newX;
            }
         } else {
            elbowX = endX;
            endX = newX;
         }
         int calloutType = this.calloutType;
         if (calloutType == 3) {
            if (angle == -1) {
               elbowX = (endX - x) * this.morphScale + x;
            }
            double minLength;
            if (this.lengthSpecified) {
               minLength = this.length;
            } else {
               minLength = 0.0;
            }
            if (pointsLeft == 0 && endX - minLength < elbowX) {
               endX = minLength + elbowX;
            } else if (pointsLeft != 0 && endX + minLength > elbowX) {
               endX = elbowX - minLength;
            }
         }
         float gap = this.gap;
         float start = (float) (pointsLeft != 0 ? endX - gap - this.width : gap + endX);
         this.xStart = start;
         float width = this.width;
         this.xEnd = start + width;
         if (calloutType == 3) {
            this.changeAdj(2, (int) ((elbowX - start) / width * this.coordWidth));
         }
         // Box hung from the drop's y; entries 0 and 1 keep the tip fixed against the moved box.
         this.yEnd = (this.yStart = (float) (newY - this.dropDistance)) + this.height;
         this.changeAdj(0, (int) ((x - this.xStart) / this.width * this.coordWidth));
         this.changeAdj(1, (int) ((y - this.yStart) / this.height * this.coordHeight));
      }
      // Tail writes the dragged point at endX and newY. For type 3, unless the elbow itself was
      // dragged, it then copies the drop's stored y onto the elbow.
      int baseIndex = index * 2;
      this.changeAdj(baseIndex, (int) ((endX - this.xStart) / this.width * this.coordWidth));
      this.changeAdj(baseIndex + 1, (int) ((newY - this.yStart) / this.height * this.coordHeight));
      if (this.calloutType == 3 && index != 1) {
         this.setAdj(3, this.adj[5]);
      }
   }

   /**
    * Writes adj from a tip and a drop after an insert routine or finish has placed the box. Types
    * 1 and 2 store only the drop. Type 3 puts the elbow at morphScale along the tip-to-drop x, at
    * the drop's height. Type 4 sets elbow 1's y at morphScale between tip and drop and its x just
    * beyond the larger of the two x values (3 past the drop, or 10 past the tip); elbow 2 takes
    * elbow 1's x and the drop's y.
    */
   private final void fillAdjValue(float pointX, float pointY, float dropX, float dropY, boolean scaled,
         double scale) {
      this.changeAdj(0, (int) ((pointX - this.xStart) / this.width * this.coordWidth));
      this.changeAdj(1, (int) ((pointY - this.yStart) / this.height * this.coordHeight));
      int calloutType = this.calloutType;
      int value;
      if (calloutType != 1 && calloutType != 2) {
         if (calloutType != 3) {
            if (calloutType == 4) {
               this.changeAdj(6, (int) ((dropX - this.xStart) / this.width * this.coordWidth));
               this.changeAdj(7, (int) ((dropY - this.yStart) / this.height * this.coordHeight));
               double elbowX;
               double offset;
               if (dropX >= pointX) {
                  elbowX = dropX;
                  offset = 3.0;
                  // When scaled, the fixed offsets are divided by scale, for example 1.5 and 5 at
                  // scale 2.
                  if (scaled) {
                     offset /= scale;
                  }
               } else {
                  elbowX = pointX;
                  offset = 10.0;
                  if (scaled) {
                     offset /= scale;
                  }
               }
               this.changeAdj(2, (int) ((elbowX + offset - this.xStart) / this.width * this.coordWidth));
               this.changeAdj(3, (int) ((pointY + (dropY - pointY) * this.morphScale - this.yStart) / this.height
                     * this.coordHeight));
               this.changeAdj(4, this.adj[2]);
               this.changeAdj(5, this.adj[7]);
            }
         } else {
            this.changeAdj(2, (int) ((pointX + (dropX - pointX) * this.morphScale - this.xStart) / this.width
                  * this.coordWidth));
            this.changeAdj(4, (int) ((dropX - this.xStart) / this.width * this.coordWidth));
            this.changeAdj(5, (int) ((dropY - this.yStart) / this.height * this.coordHeight));
            value = this.adj[5];
            this.changeAdj(3, value);
         }
      } else {
         this.changeAdj(2, (int) ((dropX - this.xStart) / this.width * this.coordWidth));
         value = (int) ((dropY - this.yStart) / this.height * this.coordHeight);
         this.changeAdj(3, value);
      }
      // Forces getMorphPoint to recompute the points from the new entries.
      this.isMorphChange = true;
   }

   /**
    * Converts an insert made in view coordinates into model coordinates: origin is subtracted (0,0
    * when null), each axis is divided by its scale, and adj is refilled. For example, origin (20,
    * 10) and scale 2 turn a tip at (220, 110) into (100, 50). Width and height are not divided, so
    * xEnd and yEnd come from the model-sized fields.
    */
   private final void finish(float pointX, float pointY, float dropX, float dropY, double scaleX, double scaleY,
         Point2D origin) {
      double originY = 0.0;
      double originX;
      if (origin != null) {
         originX = origin.getX();
      } else {
         originX = 0.0;
      }
      if (origin != null) {
         originY = origin.getY();
      }
      float startPointX = (float) ((pointX - originX) / scaleX);
      float startPointY = (float) ((pointY - originY) / scaleY);
      float endPointX = (float) ((dropX - originX) / scaleX);
      float endPointY = (float) ((dropY - originY) / scaleY);
      float left = this.xStart = (float) ((this.xStart - originX) / scaleX);
      float top = this.yStart = (float) ((this.yStart - originY) / scaleY);
      this.isNew = false;
      // Type 1 with minusX set and a leader that is not horizontal: the leader is moved to run gap
      // left of the box's left edge. With minusY set and a leader that is not vertical, it is
      // moved to run gap above the top edge. The flag is cleared, and the box start ends unchanged
      // because it is rebuilt as point + gap.
      if (this.calloutType == 1) {
         if (this.minusX && startPointY != endPointY) {
            float gap = this.gap;
            startPointX = left - gap;
            this.xStart = gap + startPointX;
            this.minusX = false;
            endPointX = startPointX;
         }
         if (this.minusY && startPointX != endPointX) {
            float gap = this.gap;
            startPointY = top - gap;
            this.yStart = gap + startPointY;
            this.minusY = false;
            endPointY = startPointY;
         }
      }
      this.xEnd = this.xStart + this.width;
      this.yEnd = this.yStart + this.height;
      this.fillAdjValue(startPointX, startPointY, endPointX, endPointY, true, scaleX);
   }

   /**
    * Maps calloutAngleType 1 to 4 onto 30, 45, 60 and 90 degrees. 0 and any other value return −1,
    * which callers treat as no angle lock, using morphScale instead.
    */
   private final int getAngle() {
      int calloutAngleType = this.calloutAngleType;
      if (calloutAngleType != 0) {
         if (calloutAngleType == 1) {
            return 30;
         }
         if (calloutAngleType == 2) {
            return 45;
         }
         if (calloutAngleType == 3) {
            return 60;
         }
         if (calloutAngleType == 4) {
            return 90;
         }
      }
      return -1;
   }

   /**
    * Leader point count per type: 3 for type 3, 4 for type 4 and 2 for anything else, including 1,
    * 2 and the unset 0. adj holds twice this many entries.
    */
   private int getMorphCount() {
      int calloutType = this.calloutType;
      if (calloutType == 3) {
         return 3;
      }
      if (calloutType == 4) {
         return 4;
      }
      return 2;
   }

   /**
    * Rebuilds the outline (after parseFormulas) only when shapeChanged is set or a shirr outline
    * is requested. The leader through the morph points always goes into lineShape, and also into
    * shape except when arrows are present in the non-shirr case. An accent bar and, with
    * textBorder, the box rectangle are then added. Building also sets fillShapeChanged so
    * getFillShape refreshes.
    */
   private GeneralPath getShape(boolean shirr) {
      this.parseFormulas();
      if (this.shapeChanged || shirr) {
         this.isNew = false;
         if (this.rect == null) {
            this.rect = new Rectangle2D.Float();
         }
         // rect is normalised with min and abs, so a box with xEnd < xStart still gets a
         // non-negative size.
         this.rect.setFrame(Math.min(this.xStart, this.xEnd), Math.min(this.yStart, this.yEnd),
               Math.abs(this.xEnd - this.xStart), Math.abs(this.yEnd - this.yStart));
         this.fillShapeChanged = true;
         GeneralPath shape = this.shape;
         if (shape == null) {
            this.shape = new GeneralPath();
            this.lineShape = new GeneralPath();
         } else {
            shape.reset();
            this.lineShape.reset();
         }
         // Refreshes morphPoint, which getConnectorPoints, insertFinish and changeType also read.
         int count = (this.morphPoint = this.getMorphPoint()).length;
         if (this.hasArrow() && !shirr) {
            for (int i = 0; i < count; i++) {
               GeneralPath lineShape = this.lineShape;
               Point2D[] morphPoint = this.morphPoint;
               if (i == 0) {
                  lineShape.moveTo((float) morphPoint[i].getX(), (float) this.morphPoint[i].getY());
               } else {
                  lineShape.lineTo((float) morphPoint[i].getX(), (float) this.morphPoint[i].getY());
               }
            }
         } else {
            for (int i = 0; i < count; i++) {
               GeneralPath path = this.shape;
               Point2D[] morphPoint = this.morphPoint;
               if (i == 0) {
                  path.moveTo((float) morphPoint[i].getX(), (float) this.morphPoint[i].getY());
                  this.lineShape.moveTo((float) this.morphPoint[i].getX(), (float) this.morphPoint[i].getY());
               } else {
                  path.lineTo((float) morphPoint[i].getX(), (float) this.morphPoint[i].getY());
                  this.lineShape.lineTo((float) this.morphPoint[i].getX(), (float) this.morphPoint[i].getY());
               }
            }
         }
         if (this.calloutType != 1 && this.accentBar) {
            GeneralPath path = this.shape;
            Point2D[] morphPoint = this.morphPoint;
            int lastIndex = count - 1;
            // Accent bar: a vertical line at the last leader point's x, running from the box top
            // to its bottom.
            path.moveTo((float) morphPoint[lastIndex].getX(), this.yStart);
            this.shape.lineTo((float) this.morphPoint[lastIndex].getX(), this.yEnd);
            this.lineShape.moveTo((float) this.morphPoint[lastIndex].getX(), this.yStart);
            this.lineShape.lineTo((float) this.morphPoint[lastIndex].getX(), this.yEnd);
         }
         if (this.textBorder) {
            this.shape.append(this.rect, false);
         }
         this.shapeChanged = false;
      }
      return this.shape;
   }

   /**
    * Type 4 insert. During the live preview (finished false) the box is placed in view units: gap,
    * width, height and dropDistance are multiplied by the view scale, the box sits left of the
    * drop and hangs above it, and minusY records a drop above the tip. When finished, finish
    * converts the stored positions back to model units.
    */
   private final void insertFour(float pointX, float pointY, float dropX, float dropY, boolean finished,
         double scaleX, double scaleY, Point2D origin) {
      boolean enabled = true;
      this.shapeChanged = true;
      if (finished) {
         this.finish(pointX, pointY, dropX, dropY, scaleX, scaleY, origin);
      } else {
         // Model sizes are scaled into view units here without touching the fields themselves.
         float drop = (float) (this.dropDistance * scaleY);
         float boxWidth = (float) (this.width * scaleX);
         float boxGap = (float) (this.gap * scaleX);
         float boxHeight = (float) (this.height * scaleY);
         this.minusY = !(dropY < pointY) ? false : enabled;
         float left = this.xStart = dropX - boxGap - boxWidth;
         float top = this.yStart = dropY - drop;
         this.xEnd = left + boxWidth;
         this.yEnd = top + boxHeight;
         this.fillAdjValue(pointX, pointY, dropX, dropY, false, scaleX);
      }
   }

   /**
    * Type 1 insert. The larger offset between tip and drop picks the leader's axis, and the drop's
    * other coordinate snaps onto the tip's line. The box goes gap off the leader, with the drop
    * dropDistance inside the box end on the drop's side. Example at scale 1 with gap 8,
    * dropDistance 12, width 96: tip (0, 0) and drop (200, 30) is horizontal, so the drop becomes
    * (200, 0), the box spans x 116 to 212, and its top is at y 8.
    */
   private final void insertOne(float pointX, float pointY, float dropX, float dropY, boolean finished,
         double scaleX, double scaleY, Point2D origin) {
      boolean enabled = true;
      this.shapeChanged = true;
      if (finished) {
         this.finish(pointX, pointY, dropX, dropY, scaleX, scaleY, origin);
      } else {
         int dx = (int) Math.abs(dropX - pointX);
         int dy = (int) Math.abs(dropY - pointY);
         float drop = (float) (this.dropDistance * scaleY);
         float boxWidth = (float) (this.width * scaleX);
         float boxGap = (float) (this.gap * scaleX);
         float boxHeight = (float) (this.height * scaleY);
         boolean disabled = false;
         if (dx >= dy) {
            float top;
            if (dropX > pointX) {
               this.minusY = !(dropY < pointY) ? false : enabled;
               this.xStart = dropX + (drop - boxWidth);
               if (!(dropY >= pointY)) {
                  top = pointY - boxGap - boxHeight;
               } else {
                  top = pointY + boxGap;
               }
            } else {
               this.minusX = true;
               this.minusY = !(dropY < pointY) ? false : enabled;
               this.xStart = dropX - drop;
               if (!(dropY >= pointY)) {
                  top = pointY - boxGap - boxHeight;
               } else {
                  top = pointY + boxGap;
               }
            }
            this.yStart = top;
            dropY = pointY;
         } else {
            // Vertical leader: the box first hangs from the drop; a drop below the tip puts the
            // box's bottom dropDistance past it, otherwise its top dropDistance before it.
            float bottom = this.yStart = dropY + drop;
            float left;
            if (dropY > pointY) {
               this.minusX = !(pointX > dropX) ? false : enabled;
               this.yStart = bottom - boxHeight;
               if (!(dropX >= pointX)) {
                  left = pointX - boxGap - boxWidth;
               } else {
                  left = pointX + boxGap;
               }
            } else {
               this.minusX = pointX > dropX ? true : disabled;
               this.minusY = true;
               this.yStart = dropY - drop;
               if (!(dropX >= pointX)) {
                  left = pointX - boxGap - boxWidth;
               } else {
                  left = pointX + boxGap;
               }
            }
            this.xStart = left;
            dropX = pointX;
         }
         this.xEnd = this.xStart + boxWidth;
         this.yEnd = this.yStart + boxHeight;
         this.fillAdjValue(pointX, pointY, dropX, dropY, false, scaleX);
      }
   }

   /**
    * Type 2 and 3 insert. The box goes gap right of the drop when the drop is at or right of the
    * tip, otherwise gap to its left with minusX set. It hangs scaled dropDistance above the drop,
    * and minusY records a drop above the tip.
    */
   private final void insertTwoThree(float pointX, float pointY, float dropX, float dropY, boolean finished,
         double scaleX, double scaleY, Point2D origin) {
      this.shapeChanged = true;
      if (finished) {
         this.finish(pointX, pointY, dropX, dropY, scaleX, scaleY, origin);
      } else {
         float drop = (float) (this.dropDistance * scaleY);
         float boxWidth = (float) (this.width * scaleX);
         float boxGap = (float) (this.gap * scaleX);
         float boxHeight = (float) (this.height * scaleY);
         this.minusY = dropY < pointY;
         float left;
         if (dropX >= pointX) {
            left = dropX + boxGap;
         } else {
            this.minusX = true;
            left = dropX - boxGap - boxWidth;
         }
         this.xStart = left;
         this.yStart = dropY - drop;
         this.xEnd = this.xStart + boxWidth;
         this.yEnd = this.yStart + boxHeight;
         this.fillAdjValue(pointX, pointY, dropX, dropY, false, scaleX);
      }
   }

   /**
    * Type 4 resize. The box edges move first; the drop is then re-placed through setMorphPoint so
    * the elbows follow the normal drag rules. The drop moves by the accumulated movement of the
    * edge it hangs off, on top of the startChangeMorph snapshot. Width and height are held to at
    * least 3, and a clamped edge drags the drop with it.
    */
   private final void resizeFour(float left, float top, float right, float bottom) {
      this.xStart += left;
      this.yStart += top;
      this.xEnd += right;
      this.yEnd += bottom;
      int morphCount = this.getMorphCount();
      int minusYFlag = 1;
      int last = morphCount - 1;
      double totalXOff = this.totalXOff;
      boolean minusX = this.minusX;
      // The drop follows the right edge when the box lies left of it (unflipped), otherwise the
      // left edge. For example, two 5-unit right-edge moves add 10, placing the drop 10 right of
      // its snapshot.
      this.totalXOff = totalXOff + (!minusX && !this.horizonFlip || minusX && this.horizonFlip ? (double) right : left);
      this.totalYOff += !this.verticalFlip ? (double) top : bottom;
      double dropX = this.oldMorph[last].getX() + this.totalXOff;
      double dropY = this.oldMorph[last].getY() + this.totalYOff;
      if (left != 0.0F || right != 0.0F) {
         // A left edge pushed to within 3 of the right edge is held 3 short. If the drop hangs off
         // that side, it moves to stay gap outside the clamped edge.
         if (left != 0.0F) {
            float xStart = this.xStart;
            float xEnd = this.xEnd;
            if (xStart > xEnd - 3.0F) {
               float start = this.xStart = xEnd - 3.0F;
               boolean negativeX = this.minusX;
               if (negativeX && !this.horizonFlip || !negativeX && this.horizonFlip) {
                  dropX = start - this.gap;
                  this.totalXOff = dropX - this.oldMorph[last].getX();
               }
            }
         }
         if (right != 0.0F) {
            float xEnd = this.xEnd;
            float xStart = this.xStart;
            if (xEnd < xStart + 3.0F) {
               float end = this.xEnd = xStart + 3.0F;
               boolean negativeX = this.minusX;
               if (!negativeX && !this.horizonFlip || negativeX && this.horizonFlip) {
                  dropX = end + this.gap;
                  this.totalXOff = dropX - this.oldMorph[last].getX();
               }
            }
         }
         this.width = this.xEnd - this.xStart;
      }
      if (top != 0.0F || bottom != 0.0F) {
         // minusYFlag is minusY read through verticalFlip.
         double y = this.oldMorph[0].getY();
         boolean minusY = this.minusY;
         if ((!minusY || this.verticalFlip) && (minusY || !this.verticalFlip)) {
            minusYFlag = 0;
         }
         // A drop that would pass the tip's height on the box's side is pinned to the tip's height
         // by re-hanging the box.
         if (minusYFlag == 0 && dropY < y || minusYFlag != 0 && dropY > y) {
            this.yStart = (float) (y - this.dropDistance);
            this.totalYOff = y - this.oldMorph[last].getY();
         }
         if (top != 0.0F) {
            float yStart = this.yStart;
            float yEnd = this.yEnd;
            if (yStart > yEnd - 3.0F) {
               this.yStart = yEnd - 3.0F;
            }
         }
         // The drop is re-derived from the possibly clamped top edge, so it stays dropDistance
         // below it.
         dropY = this.yStart + this.dropDistance;
         this.totalYOff = dropY - this.oldMorph[last].getY();
         if (bottom != 0.0F) {
            float yEnd = this.yEnd;
            float yStart = this.yStart;
            if (yEnd < yStart + 3.0F) {
               this.yEnd = yStart + 3.0F;
            }
         }
         this.height = this.yEnd - this.yStart;
      }
      // Routing through setMorphPoint lets changeMorphFour's drop rules reposition the box and
      // elbows.
      this.setMorphPoint(last, dropX, dropY);
   }

   /**
    * Type 1 resize. Across the leader (x for a vertical leader) the box is held to at least 3
    * units, and both points move gap outside the edge the leader faces, sharing that coordinate.
    * Along the leader the drop moves with the edge it hangs off and may not cross the tip: it
    * stops 1 unit short and the box edge follows. When the 3-unit minimum clamps, the drop moves
    * with the box. The drop is then set through setMorphPoint.
    */
   private final void resizeOne(float left, float top, float right, float bottom) {
      float start = this.xStart += left;
      this.yStart += top;
      float end = this.xEnd + right;
      this.xEnd = end;
      this.yEnd += bottom;
      if (this.direction) {
         if (left != 0.0F || right != 0.0F) {
            if (left != 0.0F && start > end - 3.0F) {
               this.xStart = end - 3.0F;
            }
            if (right != 0.0F) {
               float xStart = this.xStart;
               if (end < xStart + 3.0F) {
                  this.xEnd = xStart + 3.0F;
               }
            }
            boolean horizonFlip = this.horizonFlip;
            double pointX = !horizonFlip && !this.minusX || horizonFlip && this.minusX ? this.xStart - this.gap
                  : this.xEnd + this.gap;
            float xEnd = this.xEnd;
            float xStart = this.xStart;
            // Width is refreshed inline so the fraction uses the clamped size; tip and drop x
            // become equal.
            this.changeAdj(0, (int) ((pointX - xStart) / (this.width = xEnd - xStart) * this.coordWidth));
            this.setAdj(2, this.adj[0]);
         }
         if (top != 0.0F || bottom != 0.0F) {
            double x = this.oldMorph[1].getX();
            if (!this.verticalFlip) {
               this.totalYOff += !this.minusY ? (double) bottom : top;
            } else {
               this.totalYOff += !this.minusY ? (double) top : bottom;
            }
            double dropY = this.oldMorph[1].getY() + this.totalYOff;
            double y = this.oldMorph[0].getY();
            boolean verticalFlip = this.verticalFlip;
            boolean minusY = this.minusY;
            double edge;
            if (!verticalFlip) {
               if (!minusY && dropY < y || minusY && dropY > y) {
                  // For example, a tip at y 100 and a drop pushed to 95 while it must stay on the
                  // far side: the drop is held at 101 and the box's bottom becomes 101 +
                  // dropDistance.
                  dropY = !minusY ? y + 1.0 : y - 1.0;
                  if (!minusY) {
                     this.yEnd = (float) (this.dropDistance + dropY);
                  } else {
                     edge = dropY - this.dropDistance;
                     this.yStart = (float) edge;
                  }
               }
            } else if (!minusY && dropY > y || minusY && dropY < y) {
               dropY = !minusY ? y - 1.0 : y + 1.0;
               if (minusY) {
                  this.yEnd = (float) (this.dropDistance + dropY);
               } else {
                  edge = this.dropDistance + dropY;
                  this.yStart = (float) edge;
               }
            }
            // On the side where the drop hangs off the bottom, a bottom clamp also drags the drop;
            // otherwise a top clamp does.
            boolean negativeY = this.minusY;
            if (!negativeY && !verticalFlip || negativeY && verticalFlip) {
               if (bottom != 0.0F) {
                  float yEnd = this.yEnd;
                  float yStart = this.yStart;
                  if (yEnd < yStart + 3.0F) {
                     dropY = (this.yEnd = yStart + 3.0F) - this.dropDistance;
                  }
               }
               if (top != 0.0F) {
                  float yStart = this.yStart;
                  float yEnd = this.yEnd;
                  if (yStart > yEnd - 3.0F) {
                     this.yStart = yEnd - 3.0F;
                  }
               }
            } else {
               if (bottom != 0.0F) {
                  float yEnd = this.yEnd;
                  float yStart = this.yStart;
                  if (yEnd < yStart + 3.0F) {
                     this.yEnd = yStart + 3.0F;
                  }
               }
               if (top != 0.0F) {
                  float yStart = this.yStart;
                  float yEnd = this.yEnd;
                  if (yStart > yEnd - 3.0F) {
                     dropY = (this.yStart = yEnd - 3.0F) + this.dropDistance;
                  }
               }
            }
            // The accumulated offset is rebased on the clamped drop so further resize steps
            // continue from it.
            this.totalYOff = (float) (dropY - this.oldMorph[1].getY());
            this.height = this.yEnd - this.yStart;
            this.setMorphPoint(1, x, dropY);
         }
      } else {
         // Horizontal leader: the same rules as above with x and y exchanged, using minusX and
         // horizonFlip.
         if (left != 0.0F || right != 0.0F) {
            boolean horizonFlip = this.horizonFlip;
            this.totalXOff += (!horizonFlip ? this.minusX : !this.minusX) ? (double) left : right;
            double dropX = this.oldMorph[1].getX() + this.totalXOff;
            double y = this.oldMorph[1].getY();
            double x = this.oldMorph[0].getX();
            boolean flip = this.horizonFlip;
            boolean minusX = this.minusX;
            double edge;
            if (!flip) {
               if (!minusX && dropX < x || minusX && dropX > x) {
                  dropX = !minusX ? x + 1.0 : x - 1.0;
                  if (!minusX) {
                     this.xEnd = (float) (this.dropDistance + dropX);
                  } else {
                     edge = dropX - this.dropDistance;
                     this.xStart = (float) edge;
                  }
               }
            } else if (!minusX && dropX > x || minusX && dropX < x) {
               dropX = !minusX ? x - 1.0 : x + 1.0;
               if (minusX) {
                  this.xEnd = (float) (this.dropDistance + dropX);
               } else {
                  edge = this.dropDistance + dropX;
                  this.xStart = (float) edge;
               }
            }
            boolean negativeX = this.minusX;
            if (!negativeX && !flip || negativeX && flip) {
               if (right != 0.0F) {
                  float xEnd = this.xEnd;
                  float xStart = this.xStart;
                  if (xEnd < xStart + 3.0F) {
                     dropX = (this.xEnd = xStart + 3.0F) - this.dropDistance;
                  }
               }
               if (left != 0.0F) {
                  float xStart = this.xStart;
                  float xEnd = this.xEnd;
                  if (xStart > xEnd - 3.0F) {
                     this.xStart = xEnd - 3.0F;
                  }
               }
            } else {
               if (right != 0.0F) {
                  float xEnd = this.xEnd;
                  float xStart = this.xStart;
                  if (xEnd < xStart + 3.0F) {
                     this.xEnd = xStart + 3.0F;
                  }
               }
               if (left != 0.0F) {
                  float xStart = this.xStart;
                  float xEnd = this.xEnd;
                  if (xStart > xEnd - 3.0F) {
                     dropX = (this.xStart = xEnd - 3.0F) + this.dropDistance;
                  }
               }
            }
            this.totalXOff = dropX - this.oldMorph[1].getX();
            this.width = this.xEnd - this.xStart;
            this.setMorphPoint(1, dropX, y);
         }
         if (top != 0.0F || bottom != 0.0F) {
            if (top != 0.0F) {
               float yStart = this.yStart;
               float yEnd = this.yEnd;
               if (yStart > yEnd - 3.0F) {
                  this.yStart = yEnd - 3.0F;
               }
            }
            if (bottom != 0.0F) {
               float yEnd = this.yEnd;
               float yStart = this.yStart;
               if (yEnd < yStart + 3.0F) {
                  this.yEnd = yStart + 3.0F;
               }
            }
            boolean verticalFlip = this.verticalFlip;
            // Tip and drop move gap outside the box edge the leader faces, and adj 3 copies adj 1
            // so both points keep one y.
            double pointY = !verticalFlip && !this.minusY || verticalFlip && this.minusY ? this.yStart - this.gap
                  : this.yEnd + this.gap;
            float yEnd = this.yEnd;
            float yStart = this.yStart;
            this.changeAdj(1, (int) ((pointY - yStart) / (this.height = yEnd - yStart) * this.coordHeight));
            this.setAdj(3, this.adj[1]);
         }
      }
   }

   /**
    * Type 2 and 3 resize. The drop moves with the box edge it faces and with the top edge, and may
    * not cross the tip's x or y (it is held 1 unit short and the box follows). It also follows any
    * edge clamped by the 3-unit minimum. setMorphPoint then re-runs the drop-drag logic so the
    * elbow and tip stay consistent.
    */
   private final void resizeTwoThree(float left, float top, float right, float bottom) {
      this.xStart += left;
      this.yStart += top;
      this.xEnd += right;
      this.yEnd += bottom;
      int last = this.getMorphCount() - 1;
      double totalXOff;
      double delta;
      // The edge carrying the drop is the left one when the box lies right of the drop
      // (unflipped), mirrored under horizonFlip.
      if (!this.horizonFlip) {
         totalXOff = this.totalXOff;
         if (!this.minusX) {
            delta = left;
         } else {
            delta = right;
         }
      } else {
         totalXOff = this.totalXOff;
         if (this.minusX) {
            delta = left;
         } else {
            delta = right;
         }
      }
      this.totalXOff = totalXOff + delta;
      // The y offset always follows the top edge, since the drop hangs dropDistance below it.
      this.totalYOff += (double) top;
      double dropX = this.oldMorph[last].getX() + this.totalXOff;
      double dropY = this.oldMorph[last].getY() + this.totalYOff;
      if (left != 0.0F || right != 0.0F) {
         double x = this.oldMorph[0].getX();
         Point2D dropPoint;
         if (!this.minusX) {
            boolean horizonFlip = this.horizonFlip;
            if (!horizonFlip && dropX < x || horizonFlip && dropX > x) {
               dropX = !horizonFlip ? x + 1.0 : x - 1.0;
               double gap = this.gap;
               if (!horizonFlip) {
                  this.xStart = (float) (gap + dropX);
               } else {
                  this.xEnd = (float) (dropX - gap);
               }
            }
            if (left != 0.0F) {
               float xStart = this.xStart;
               float xEnd = this.xEnd;
               if (xStart > xEnd - 3.0F) {
                  float start = this.xStart = xEnd - 3.0F;
                  if (!horizonFlip) {
                     dropX = start - this.gap;
                  }
               }
            }
            if (right != 0.0F) {
               float xEnd = this.xEnd;
               float xStart = this.xStart;
               if (xEnd < xStart + 3.0F) {
                  float end = this.xEnd = xStart + 3.0F;
                  if (horizonFlip) {
                     dropX = end + this.gap;
                  }
               }
            }
            dropPoint = this.oldMorph[last];
         } else {
            boolean horizonFlip = this.horizonFlip;
            if (!horizonFlip && dropX > x || horizonFlip && dropX < x) {
               dropX = !horizonFlip ? x - 1.0 : x + 1.0;
               double gap = this.gap;
               if (!horizonFlip) {
                  this.xEnd = (float) (dropX - gap);
               } else {
                  this.xStart = (float) (gap + dropX);
               }
            }
            if (left != 0.0F) {
               float xStart = this.xStart;
               float xEnd = this.xEnd;
               if (xStart > xEnd - 3.0F) {
                  float start = this.xStart = xEnd - 3.0F;
                  if (horizonFlip) {
                     dropX = start - this.gap;
                  }
               }
            }
            if (right != 0.0F) {
               float xEnd = this.xEnd;
               float xStart = this.xStart;
               if (xEnd < xStart + 3.0F) {
                  float end = this.xEnd = xStart + 3.0F;
                  if (!horizonFlip) {
                     dropX = end + this.gap;
                  }
               }
            }
            dropPoint = this.oldMorph[last];
         }
         this.totalXOff = dropX - dropPoint.getX();
         this.width = this.xEnd - this.xStart;
      }
      if (top != 0.0F || bottom != 0.0F) {
         double y = this.oldMorph[0].getY();
         if (!this.minusY) {
            boolean verticalFlip = this.verticalFlip;
            if (!verticalFlip && dropY < y || verticalFlip && dropY > y) {
               dropY = !verticalFlip ? y + 1.0 : y - 1.0;
               this.yStart = (float) (dropY - this.dropDistance);
            }
         } else {
            boolean verticalFlip = this.verticalFlip;
            if (!verticalFlip && dropY > y || verticalFlip && dropY < y) {
               dropY = !verticalFlip ? y - 1.0 : y + 1.0;
               this.yStart = (float) (dropY - this.dropDistance);
            }
         }
         if (top != 0.0F) {
            float yStart = this.yStart;
            float yEnd = this.yEnd;
            if (yStart > yEnd - 3.0F) {
               dropY = (this.yStart = yEnd - 3.0F) + this.dropDistance;
            }
         }
         if (bottom != 0.0F) {
            float yEnd = this.yEnd;
            float yStart = this.yStart;
            if (yEnd < yStart + 3.0F) {
               this.yEnd = yStart + 3.0F;
            }
         }
         // The offset is rebased on the final drop so the next resize step starts from the clamped
         // position.
         this.totalYOff = (float) (dropY - this.oldMorph[last].getY());
         this.height = this.yEnd - this.yStart;
      }
      this.setMorphPoint(last, dropX, dropY);
   }

   /**
    * Loads fixed default entries for the current type. Negative entries put points before the
    * box's start when it is unflipped. Type 1's defaults give tip and drop the same x, a vertical
    * leader; type 4's give both elbows one x and give elbow 2 the drop's y. adj must already hold
    * the entries the type writes (4, 4, 6 or 8), as setCalloutType arranges. Any other type
    * returns without touching minusY.
    */
   private void setDefaultAdjust() {
      int calloutType = this.calloutType;
      if (calloutType != 1) {
         if (calloutType != 2) {
            if (calloutType != 3) {
               if (calloutType != 4) {
                  return;
               }
               int[] adj = this.adj;
               adj[0] = 23400;
               adj[1] = 24400;
               adj[2] = 25200;
               adj[3] = 21600;
               adj[4] = 25200;
               adj[5] = 4050;
               adj[6] = 23400;
               adj[7] = 4050;
            } else {
               int[] adj = this.adj;
               adj[0] = -10080;
               adj[1] = 24300;
               adj[2] = -3600;
               adj[3] = 4050;
               adj[4] = -1800;
               adj[5] = 4050;
            }
         } else {
            int[] adj = this.adj;
            adj[0] = -8280;
            adj[1] = 24300;
            adj[2] = -1800;
            adj[3] = 4050;
         }
      } else {
         int[] adj = this.adj;
         adj[0] = -1800;
         adj[1] = 24300;
         adj[2] = -1800;
         adj[3] = 4050;
      }
      this.minusY = true;
   }

   /**
    * After loading, the three lengths are multiplied by Units.scale, the inverse of
    * adjustBeforeSave. An out-of-range calloutType falls back to 1 so getMorphCount and the
    * dispatchers see a known type.
    */
   @Override
   public void adjustAfterOpen(DoorsSheet sheet, int start, int end) {
      super.adjustAfterOpen(sheet, start, end);
      float gap = this.gap;
      float scale = Units.scale;
      this.gap = gap * scale;
      this.dropDistance *= scale;
      this.length *= scale;
      int calloutType = this.calloutType;
      if (calloutType < 1 || calloutType > 4) {
         this.calloutType = 1;
      }
   }

   /**
    * Restores the working lengths after getBytes divided them for writing.
    */
   @Override
   public void adjustAfterSave(DoorsSheet sheet, int start, int end) {
      float gap = this.gap;
      float scale = Units.scale;
      this.gap = gap * scale;
      this.dropDistance *= scale;
      this.length *= scale;
   }

   /**
    * Divides the three lengths by Units.scale for writing; for example, gap 16 at scale 2 is
    * written as 8.
    */
   @Override
   public void adjustBeforeSave(DoorsSheet sheet, int start, int end) {
      float gap = this.gap;
      float scale = Units.scale;
      this.gap = gap / scale;
      this.dropDistance /= scale;
      this.length /= scale;
   }

   @Override
   public boolean canMake3D() {
      return false;
   }

   /**
    * Derives the flip flags from the signs of width and height and makes both sizes positive. When
    * width equals xEnd − xStart the two ends swap: xStart 50, xEnd 10 and width −40 become xStart
    * 10, xEnd 50, width 40, with horizonFlip set.
    */
   @Override
   public void changeFlip() {
      float width = this.width;
      this.horizonFlip = width < 0.0F;
      float height = this.height;
      this.verticalFlip = height < 0.0F;
      if (width < 0.0F) {
         float size = -width;
         this.width = size;
         this.xStart -= size;
         this.xEnd += size;
      }
      if (height < 0.0F) {
         float size = -height;
         this.height = size;
         this.yStart -= size;
         this.yEnd += size;
      }
   }

   /**
    * Rebuilds this callout's geometry from another shape, then copies the arrow styles if both
    * accept arrows. From another callout it keeps that callout's tip and drop and re-derives this
    * type's box and elbows. From any other shape it takes the bounds and normalises negative
    * sizes. It then either hangs this callout off the bounds' centre, using the source's first
    * morph point as the tip, or shifts this callout's own points so the drop lands beside the new
    * box.
    */
   @Override
   public void changeType(BaseShape shape) {
      convert: {
         if (shape instanceof Callout) {
            Callout callout = (Callout) shape;
            this.width = callout.width;
            this.height = callout.height;
            this.isNew = false;
            this.minusX = callout.minusX;
            this.minusY = callout.minusY;
            this.horizonFlip = callout.horizonFlip;
            this.verticalFlip = callout.verticalFlip;
            this.calloutAngleType = callout.calloutAngleType;
            this.dropType = callout.dropType;
            this.dropDistance = callout.dropDistance;
            this.gap = callout.gap;
            this.lengthSpecified = callout.lengthSpecified;
            this.length = callout.length;
            this.autoDrop = callout.autoDrop;
            // morphScale is a y fraction for type 4 and an x fraction for type 3, so it is copied
            // only when the types match.
            if (callout.calloutType == this.calloutType) {
               this.morphScale = callout.morphScale;
            }
            Point2D[] morphPoint = callout.getMorphPoint();
            int last = morphPoint.length - 1;
            double x = morphPoint[0].getX();
            double y = morphPoint[0].getY();
            double dropX = morphPoint[last].getX();
            double dropY = morphPoint[last].getY();
            int calloutType = this.calloutType;
            double offsetX;
            double boxWidth;
            if (calloutType != 1) {
               if (calloutType != 2) {
                  int adjValue;
                  int adjIndex;
                  if (calloutType != 3) {
                     if (calloutType != 4) {
                        break convert;
                     }
                     // Type 4. With an angle lock, elbow 1's y lies on the angled line from the
                     // tip over the tip-to-drop run, and a drop lying between the tip and that
                     // height is moved to it. The elbows sit legLength (length, or 40) beyond the
                     // drop, away from the tip. The box sits gap on the tip's side of the drop.
                     double angle = this.getAngle();
                     double elbowY;
                     if (angle != -1.0) {
                        elbowY = y + (dropX - x) * Math.tan((y < dropY && x > dropX || y > dropY && x < dropX ? -angle : angle)
                              * 3.141592653589793 / 180.0);
                        if (y > dropY && dropY > elbowY || y < dropY && dropY < elbowY) {
                           dropY = elbowY;
                        }
                     } else {
                        elbowY = y + (dropY - y) * this.morphScale;
                     }
                     double legLength;
                     if (this.lengthSpecified) {
                        legLength = this.length;
                     } else {
                        legLength = 40.0;
                     }
                     double elbowX;
                     if (x < dropX) {
                        elbowX = dropX + legLength;
                     } else {
                        elbowX = dropX - legLength;
                     }
                     float start;
                     if (x < dropX) {
                        start = (float) (dropX - this.gap - this.width);
                     } else {
                        start = (float) (dropX + this.gap);
                     }
                     this.xStart = start;
                     float top = this.yStart = (float) (dropY - this.dropDistance);
                     float width = this.width;
                     this.xEnd = start + width;
                     this.yEnd = top + this.height;
                     this.changeAdj(0, (int) ((x - start) / width * this.coordWidth));
                     double ratioY = (y - this.yStart) / this.height;
                     this.changeAdj(1, (int) (this.coordHeight * ratioY));
                     this.changeAdj(2, (int) ((elbowX - this.xStart) / this.width * this.coordWidth));
                     double elbowRatio = (elbowY - this.yStart) / this.height;
                     this.changeAdj(3, (int) (this.coordHeight * elbowRatio));
                     double dropRatio = (dropX - this.xStart) / this.width;
                     this.changeAdj(6, (int) (this.coordWidth * dropRatio));
                     this.changeAdj(7, (int) ((dropY - this.yStart) / this.height * this.coordHeight));
                     this.setAdj(4, this.adj[2]);
                     adjValue = this.adj[7];
                     adjIndex = 5;
                  } else {
                     // Type 3: the box hangs from the drop. The elbow x comes from the angle or
                     // from morphScale, the drop is pushed at least minLength past it, and the box
                     // is placed gap beyond the drop, away from the tip.
                     this.yEnd = (this.yStart = (float) (dropY - this.dropDistance)) + this.height;
                     double angle = this.getAngle();
                     int pointsLeft;
                     if (x > dropX) {
                        pointsLeft = 1;
                     } else {
                        pointsLeft = 0;
                     }
                     double elbowX;
                     if (angle != -1.0) {
                        elbowX = (dropY - y) / Math.tan((y <= dropY && pointsLeft != 0 || y > dropY && pointsLeft == 0 ? -angle : angle)
                              * 3.141592653589793 / 180.0) + x;
                     } else {
                        elbowX = x + (dropX - x) * this.morphScale;
                     }
                     double minLength;
                     if (this.lengthSpecified) {
                        minLength = this.length;
                     } else {
                        minLength = 0.0;
                     }
                     if (pointsLeft == 0 && elbowX > dropX - minLength) {
                        dropX = elbowX + minLength;
                     } else if (pointsLeft != 0 && elbowX < dropX + minLength) {
                        dropX = elbowX - minLength;
                     }
                     float start;
                     if (x <= dropX) {
                        start = (float) (dropX + this.gap);
                     } else {
                        start = (float) (dropX - this.gap - this.width);
                     }
                     this.xStart = start;
                     float width = this.width;
                     this.xEnd = start + width;
                     this.changeAdj(0, (int) ((x - start) / width * this.coordWidth));
                     double ratioY = (y - this.yStart) / this.height;
                     this.changeAdj(1, (int) (this.coordHeight * ratioY));
                     this.changeAdj(2, (int) ((elbowX - this.xStart) / this.width * this.coordWidth));
                     double dropRatio = (dropX - this.xStart) / this.width;
                     this.changeAdj(4, (int) (this.coordWidth * dropRatio));
                     this.changeAdj(5, (int) ((dropY - this.yStart) / this.height * this.coordHeight));
                     adjValue = this.adj[5];
                     adjIndex = 3;
                  }
                  // The elbow takes the drop's y.
                  this.setAdj(adjIndex, adjValue);
                  break convert;
               }
               // Type 2: the box goes gap beyond the drop, away from the tip. An angle lock moves
               // the drop's y onto the angled line from the tip.
               this.xStart = (float) (x <= dropX ? dropX + this.gap : dropX - this.gap - this.width);
               double angle = this.getAngle();
               if (angle != -1.0) {
                  int pointsLeft;
                  if (x > dropX) {
                     pointsLeft = 1;
                  } else {
                     pointsLeft = 0;
                  }
                  dropY = (dropX - x) * Math.tan((y <= dropY && pointsLeft != 0 || y > dropY && pointsLeft == 0 ? -angle : angle)
                        * 3.141592653589793 / 180.0) + y;
               }
               float top = this.yStart = (float) (dropY - this.dropDistance);
               float xStart = this.xStart;
               float width = this.width;
               this.xEnd = xStart + width;
               this.yEnd = top + this.height;
               offsetX = x - xStart;
               boxWidth = width;
            } else {
               // Type 1: the larger offset picks the leader's axis. The drop snaps onto the tip's
               // line, and the box goes gap off the leader with the drop dropDistance inside its
               // end.
               if (Math.abs(dropX - x) >= Math.abs(dropY - y)) {
                  this.yStart = (float) (y <= dropY ? this.gap + y : y - this.gap - this.height);
                  this.xStart = (float) (x <= dropX ? dropX + this.dropDistance - this.width : dropX - this.dropDistance);
                  dropY = y;
               } else {
                  // For a vertical leader the side is judged against the source callout's xStart
                  // rather than the drop.
                  this.xStart = (float) (x < callout.xStart ? this.gap + x : x - this.gap - this.width);
                  this.yStart = (float) (y < dropY ? dropY + this.dropDistance - this.height : dropY - this.dropDistance);
                  dropX = x;
               }
               float xStart = this.xStart;
               float width = this.width;
               this.xEnd = xStart + width;
               this.yEnd = this.yStart + this.height;
               offsetX = x - xStart;
               boxWidth = width;
            }
            // Shared by types 1 and 2, whose entries hold just the tip and the drop.
            this.changeAdj(0, (int) (offsetX / boxWidth * this.coordWidth));
            double ratioY = (y - this.yStart) / this.height;
            this.changeAdj(1, (int) (this.coordHeight * ratioY));
            double ratioX = (dropX - this.xStart) / this.width;
            this.changeAdj(2, (int) (this.coordWidth * ratioX));
            this.changeAdj(3, (int) ((dropY - this.yStart) / this.height * this.coordHeight));
         } else {
            // Non-callout source: the callout adopts its bounds and flips. Adding a negative width
            // to xStart and subtracting it from xEnd swaps the ends; for example, start 50 and end
            // 10 become 10 and 50.
            this.xStart = shape.getStartX();
            this.yStart = shape.getStartY();
            this.xEnd = shape.getEndX();
            float bottom = this.yEnd = shape.getEndY();
            this.width = this.xEnd - this.xStart;
            this.height = bottom - this.yStart;
            this.horizonFlip = shape.isHorizonFlip();
            this.verticalFlip = shape.isVerticalFlip();
            float width = this.width;
            if (width < 0.0F) {
               this.xStart += width;
               this.xEnd -= width;
               this.width = -width;
            }
            float height = this.height;
            if (height < 0.0F) {
               this.yStart += height;
               this.yEnd -= height;
               this.height = -height;
            }
            apply: {
               int adjValue;
               int adjIndex;
               setLast: {
                  // For these source types, the callout is rebuilt around the bounds' centre with
                  // the source's first morph point as tip. Every other source keeps this callout's
                  // own leader shape.
                  if (shape.getType() != 61 && shape.getType() != 62 && shape.getType() != 63
                        && shape.getType() != 106) {
                     int calloutType = this.calloutType;
                     double dropX;
                     double dropY;
                     int value;
                     if (calloutType != 1) {
                        if (calloutType != 2) {
                           if (calloutType != 3) {
                              if (calloutType != 4) {
                                 break apply;
                              }
                              // Type 4: all current points shift together by the drop's move, so
                              // the drop sits gap outside a side edge and dropDistance from the
                              // top while the leader's shape is kept.
                              Point2D[] points = this.morphPoint = this.getMorphPoint();
                              double newDropX = this.horizonFlip ? this.xStart - this.gap : this.xEnd + this.gap;
                              double newDropY = !this.verticalFlip ? this.yStart + this.dropDistance : this.yEnd - this.dropDistance;
                              double shiftX = newDropX - points[3].getX();
                              double shiftY = newDropY - this.morphPoint[3].getY();
                              double ratioX = (this.morphPoint[0].getX() + shiftX - this.xStart) / this.getWidth();
                              this.changeAdj(0, (int) (this.coordWidth * ratioX));
                              this.changeAdj(1,
                                    (int) ((this.morphPoint[0].getY() + shiftY - this.yStart) / this.getHeight()
                                    * this.coordHeight));
                              this.changeAdj(2,
                                    (int) ((this.morphPoint[1].getX() + shiftX - this.xStart) / this.getWidth()
                                    * this.coordWidth));
                              this.changeAdj(3,
                                    (int) ((this.morphPoint[1].getY() + shiftY - this.yStart) / this.getHeight()
                                    * this.coordHeight));
                              this.changeAdj(4,
                                    (int) ((shiftX + this.morphPoint[2].getX() - this.xStart) / this.getWidth()
                                    * this.coordWidth));
                              this.changeAdj(5,
                                    (int) ((shiftY + this.morphPoint[2].getY() - this.yStart) / this.getHeight()
                                    * this.coordHeight));
                              this.changeAdj(6, (int) ((newDropX - this.xStart) / this.getWidth() * this.coordWidth));
                              adjValue = (int) ((newDropY - this.yStart) / this.getHeight() * this.coordHeight);
                              adjIndex = 7;
                           } else {
                              // Type 3: the same shift, with the drop placed gap outside the
                              // opposite side edge from type 4 for the same flip.
                              Point2D[] points = this.morphPoint = this.getMorphPoint();
                              double newDropX = !this.horizonFlip ? this.xStart - this.gap : this.xEnd + this.gap;
                              double newDropY = !this.verticalFlip ? this.yStart + this.dropDistance : this.yEnd - this.dropDistance;
                              double shiftX = newDropX - points[2].getX();
                              double shiftY = newDropY - this.morphPoint[2].getY();
                              this.changeAdj(0,
                                    (int) ((this.morphPoint[0].getX() + shiftX - this.xStart) / this.getWidth()
                                    * this.coordWidth));
                              this.changeAdj(1,
                                    (int) ((this.morphPoint[0].getY() + shiftY - this.yStart) / this.getHeight()
                                    * this.coordHeight));
                              this.changeAdj(2,
                                    (int) ((shiftX + this.morphPoint[1].getX() - this.xStart) / this.getWidth()
                                    * this.coordWidth));
                              this.changeAdj(3,
                                    (int) ((shiftY + this.morphPoint[1].getY() - this.yStart) / this.getHeight()
                                    * this.coordHeight));
                              this.changeAdj(4, (int) ((newDropX - this.xStart) / this.getWidth() * this.coordWidth));
                              adjValue = (int) ((newDropY - this.yStart) / this.getHeight() * this.coordHeight);
                              adjIndex = 5;
                           }
                        } else {
                           // Type 2 keeps the tip's offset from the drop while the drop moves
                           // beside the box.
                           Point2D[] points = this.morphPoint = this.getMorphPoint();
                           dropX = !this.horizonFlip ? this.xStart - this.gap : this.xEnd + this.gap;
                           dropY = !this.verticalFlip ? this.yStart + this.dropDistance : this.yEnd - this.dropDistance;
                           double pointX = points[0].getX() - this.morphPoint[1].getX() + dropX;
                           double pointY = this.morphPoint[0].getY() - this.morphPoint[1].getY() + dropY;
                           this.changeAdj(0, (int) ((pointX - this.xStart) / this.getWidth() * this.coordWidth));
                           value = (int) ((pointY - this.yStart) / this.getHeight() * this.coordHeight);
                           this.changeAdj(1, value);
                           this.changeAdj(2, (int) ((dropX - this.xStart) / this.getWidth() * this.coordWidth));
                           adjValue = (int) ((dropY - this.yStart) / this.getHeight() * this.coordHeight);
                           adjIndex = 3;
                        }
                     } else {
                        // Type 1 puts tip and drop on one x, keeping only the tip's vertical
                        // offset, so the leader is vertical.
                        Point2D[] points = this.morphPoint = this.getMorphPoint();
                        dropX = !this.horizonFlip ? this.xStart - this.gap : this.xEnd + this.gap;
                        dropY = !this.verticalFlip ? this.yStart + this.dropDistance : this.yEnd - this.dropDistance;
                        double pointY = points[0].getY() - this.morphPoint[1].getY() + dropY;
                        this.changeAdj(0, (int) ((dropX - this.xStart) / this.getWidth() * this.coordWidth));
                        value = (int) ((pointY - this.yStart) / this.getHeight() * this.coordHeight);
                        this.changeAdj(1, value);
                        this.changeAdj(2, (int) ((dropX - this.xStart) / this.getWidth() * this.coordWidth));
                        adjValue = (int) ((dropY - this.yStart) / this.getHeight() * this.coordHeight);
                        adjIndex = 3;
                     }
                  } else {
                     float centerX = (this.xStart + this.xEnd) / 2.0F;
                     float centerY = (this.yStart + this.yEnd) / 2.0F;
                     Point2D point = shape.getMorphPoint()[0];
                     int calloutType = this.calloutType;
                     if (calloutType != 1) {
                        if (calloutType != 2) {
                           if (calloutType != 3) {
                              if (calloutType != 4) {
                                 break apply;
                              }
                              // Type 4 around the centre. The drop is the centre and the box ends
                              // gap left of it. Elbow 2 sits at the drop's height and elbow 1
                              // halfway in y between tip and centre. Both elbows share an x
                              // derived from the tip-to-centre direction via atan2.
                              this.minusX = false;
                              double pointY = point.getY();
                              double middleY = centerY;
                              boolean below;
                              if (pointY > middleY) {
                                 below = true;
                              } else {
                                 below = false;
                              }
                              this.minusY = below;
                              if (this.verticalFlip) {
                                 this.minusY = !below;
                              }
                              double tipX = point.getX();
                              double tipY = point.getY();
                              double halfY = (tipY + middleY) / 2.0;
                              double middleX = centerX;
                              double atan2 = Math.atan2(middleY - tipY, middleX - tipX);
                              double elbowX = tipX < middleX ? (halfY - tipY) / Math.tan(atan2 / 2.0) + tipX
                                    : (tipY - halfY) / Math.tan(atan2) + tipX;
                              float right = centerX - this.gap;
                              float boxWidth = this.width;
                              float start = right - boxWidth;
                              this.xStart = start;
                              float top = this.yStart = centerY - this.dropDistance;
                              this.xEnd = boxWidth + start;
                              this.yEnd = top + this.height;
                              this.changeAdj(0, (int) ((tipX - start) / this.getWidth() * this.coordWidth));
                              this.changeAdj(1, (int) ((tipY - this.yStart) / this.getHeight() * this.coordHeight));
                              this.changeAdj(2, (int) ((elbowX - this.xStart) / this.getWidth() * this.coordWidth));
                              double halfRatio = (halfY - this.yStart) / this.getHeight();
                              this.changeAdj(3, (int) (this.coordHeight * halfRatio));
                              this.changeAdj(4, (int) ((elbowX - this.xStart) / this.getWidth() * this.coordWidth));
                              this.changeAdj(5, (int) ((centerY - this.yStart) / this.getHeight() * this.coordHeight));
                              this.changeAdj(6, (int) ((centerX - this.xStart) / this.getWidth() * this.coordWidth));
                              adjValue = (int) ((centerY - this.yStart) / this.getHeight() * this.coordHeight);
                              adjIndex = 7;
                              break setLast;
                           }
                           // Type 3: the drop is the centre and the box sits gap beside it, away
                           // from the tip. The elbow is at the midpoint x between tip and centre,
                           // at the centre's y.
                           double pointX = point.getX();
                           double middleX = centerX;
                           boolean right;
                           if (pointX > middleX) {
                              right = true;
                           } else {
                              right = false;
                           }
                           this.minusX = right;
                           if (this.horizonFlip) {
                              this.minusX = !right;
                           }
                           boolean below;
                           if (point.getY() > centerY) {
                              below = true;
                           } else {
                              below = false;
                           }
                           this.minusY = below;
                           if (this.verticalFlip) {
                              this.minusY = !below;
                           }
                           float top = this.yStart = centerY - this.dropDistance;
                           boolean minusX = this.minusX;
                           float start;
                           if (minusX && this.horizonFlip || !minusX && !this.horizonFlip) {
                              start = this.gap + centerX;
                           } else {
                              start = centerX - this.gap - this.width;
                           }
                           this.xStart = start;
                           this.xEnd = start + this.width;
                           this.yEnd = top + this.height;
                           this.changeAdj(0, (int) ((point.getX() - this.xStart) / this.getWidth() * this.coordWidth));
                           this.changeAdj(1, (int) ((point.getY() - this.yStart) / this.getHeight() * this.coordHeight));
                           this.changeAdj(2,
                                 (int) (((middleX + point.getX()) / 2.0 - this.xStart) / this.getWidth() * this.coordWidth));
                           this.changeAdj(3, (int) ((centerY - this.yStart) / this.getHeight() * this.coordHeight));
                           this.changeAdj(4, (int) ((centerX - this.xStart) / this.getWidth() * this.coordWidth));
                           adjValue = (int) ((centerY - this.yStart) / this.getHeight() * this.coordHeight);
                           adjIndex = 5;
                           break setLast;
                        }
                        // Type 2: the box sits gap beside the centre, away from the tip, hung so
                        // the centre is dropDistance inside its top or bottom according to the
                        // tip's side.
                        boolean right;
                        if (point.getX() > centerX) {
                           right = true;
                        } else {
                           right = false;
                        }
                        this.minusX = right;
                        if (this.horizonFlip) {
                           this.minusX = !right;
                        }
                        boolean below;
                        if (point.getY() > centerY) {
                           below = true;
                        } else {
                           below = false;
                        }
                        this.minusY = below;
                        boolean verticalFlip = this.verticalFlip;
                        if (verticalFlip) {
                           this.minusY = !below;
                        }
                        boolean minusX = this.minusX;
                        float start;
                        if (minusX && this.horizonFlip || !minusX && !this.horizonFlip) {
                           start = this.gap + centerX;
                        } else {
                           start = centerX - this.width - this.gap;
                        }
                        this.xStart = start;
                        boolean minusY = this.minusY;
                        float top;
                        if (minusY && verticalFlip || !minusY && !verticalFlip) {
                           top = this.dropDistance + centerY - this.height;
                        } else {
                           top = centerY - this.dropDistance;
                        }
                        this.yStart = top;
                        this.xEnd = start + this.width;
                        this.yEnd = top + this.height;
                     } else {
                        // Type 1: the centre moves onto the tip's horizontal or vertical line,
                        // whichever offset is larger. The box goes gap off the leader with the
                        // centre dropDistance inside its end.
                        double middleX = centerX;
                        double deltaX = middleX - point.getX();
                        double middleY = centerY;
                        double deltaY = middleY - point.getY();
                        boolean right;
                        if (point.getX() > middleX) {
                           right = true;
                        } else {
                           right = false;
                        }
                        this.minusX = right;
                        if (this.horizonFlip) {
                           this.minusX = !right;
                        }
                        boolean below;
                        if (point.getY() > middleY) {
                           below = true;
                        } else {
                           below = false;
                        }
                        this.minusY = below;
                        if (this.verticalFlip) {
                           this.minusY = !below;
                        }
                        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                           centerY = (float) point.getY();
                           boolean minusY = this.minusY;
                           this.yStart = minusY && this.verticalFlip || !minusY && !this.verticalFlip ? this.gap + centerY
                                 : centerY - this.gap - this.height;
                           boolean minusX = this.minusX;
                           this.xStart = minusX && this.horizonFlip || !minusX && !this.horizonFlip
                                 ? this.dropDistance + centerX - this.width : centerX - this.dropDistance;
                        } else {
                           centerX = (float) point.getX();
                           boolean minusX = this.minusX;
                           this.xStart = minusX && this.horizonFlip || !minusX && !this.horizonFlip ? this.gap + centerX
                                 : centerX - this.gap - this.width;
                           boolean minusY = this.minusY;
                           this.yStart = minusY && this.verticalFlip || !minusY && !this.verticalFlip
                                 ? this.dropDistance + centerY - this.height : centerY - this.dropDistance;
                        }
                        this.xEnd = this.xStart + this.width;
                        this.yEnd = this.yStart + this.height;
                     }
                     // Types 1 and 2 store the tip and the (possibly snapped) centre as the drop.
                     this.changeAdj(0, (int) ((point.getX() - this.xStart) / this.getWidth() * this.coordWidth));
                     this.changeAdj(1, (int) ((point.getY() - this.yStart) / this.getHeight() * this.coordHeight));
                     this.changeAdj(2, (int) ((centerX - this.xStart) / this.getWidth() * this.coordWidth));
                     adjValue = (int) ((centerY - this.yStart) / this.getHeight() * this.coordHeight);
                     adjIndex = 3;
                  }
               }
               this.changeAdj(adjIndex, adjValue);
            }
            this.isMorphChange = true;
            this.isNew = false;
         }
      }
      // Arrow styles and sizes carry over only when both shapes accept arrows; this class always
      // does.
      if (shape.isArrowOK() && this.isArrowOK()) {
         this.setBeginArrowStyle(shape.getBeginArrowStyle());
         this.setBeginArrowSize(shape.getBeginArrowSize());
         this.setEndArrowStyle(shape.getEndArrowStyle());
         this.setEndArrowSize(shape.getEndArrowSize());
      }
   }

   /**
    * Single-click insert: loads the default adjustments and places a default-size box with its
    * top-left at the click, converted by removing origin and dividing by scale. For example, click
    * (120, 60), origin (20, 10) and scale 2 give (50, 25).
    */
   @Override
   public void clickInsert(float x, float y, double scaleX, double scaleY, Point2D origin) {
      this.setDefaultAdjust();
      double originX = origin != null ? origin.getX() : 0.0;
      double originY = origin != null ? origin.getY() : 0.0;
      float left = this.xStart = (float) ((x - originX) / scaleX);
      float top = this.yStart = (float) ((y - originY) / scaleY);
      this.xEnd = left + this.width;
      this.yEnd = top + this.height;
      this.shapeChanged = true;
      this.isMorphChange = true;
      this.isNew = false;
   }

   /**
    * Gives the copy its own lineShape and clears arrowLine so getArrowLine builds a fresh path for
    * it.
    */
   @Override
   public Object clone() {
      Callout callout = (Callout) super.clone();
      GeneralPath lineShape = this.lineShape;
      callout.lineShape = lineShape != null ? (GeneralPath) lineShape.clone() : null;
      callout.arrowLine = null;
      return callout;
   }

   /**
    * Takes over the result of a drag preview callout: bounds, side flags, flips, length and
    * morphScale are copied. The adj array is assigned by reference, so both callouts hold the same
    * array afterwards.
    */
   @Override
   public void dragFinish(BaseShape shape) {
      if (shape instanceof Callout) {
         Callout callout = (Callout) shape;
         float left = this.xStart = callout.xStart;
         float top = this.yStart = callout.yStart;
         float right = this.xEnd = callout.xEnd;
         float bottom = this.yEnd = callout.yEnd;
         this.width = right - left;
         this.height = bottom - top;
         this.isMorphChange = true;
         this.adj = callout.adj;
         this.minusX = callout.minusX;
         this.minusY = callout.minusY;
         this.length = callout.length;
         this.morphScale = callout.morphScale;
         this.horizonFlip = callout.horizonFlip;
         this.verticalFlip = callout.verticalFlip;
         this.setChangeType(2);
      }
   }

   /**
    * Polyline through the current morph points, tip first, reusing one path object between calls.
    */
   @Override
   GeneralPath getArrowLine() {
      GeneralPath arrowLine = this.arrowLine;
      if (arrowLine == null) {
         this.arrowLine = new GeneralPath();
      } else {
         arrowLine.reset();
      }
      int count = (this.morphPoint = this.getMorphPoint()).length;
      for (int i = 0; i < count; i++) {
         GeneralPath path = this.arrowLine;
         Point2D[] morphPoint = this.morphPoint;
         if (i == 0) {
            path.moveTo((float) morphPoint[i].getX(), (float) this.morphPoint[i].getY());
         } else {
            path.lineTo((float) morphPoint[i].getX(), (float) this.morphPoint[i].getY());
         }
      }
      return this.arrowLine;
   }

   /**
    * Appends this class's fields after the superclass bytes: twelve 4-byte ints in the order below
    * (flags as 0 or 1, floats as raw bits), then morphScale as 8 raw bytes, 56 bytes in all. Any
    * reader must follow the same order. The lengths are divided for writing before the superclass
    * runs and restored afterwards.
    */
   @Override
   public byte[] getBytes(DoorsSheet sheet, int mode) {
      this.adjustBeforeSave(sheet, -1, -1);
      byte[] bytes = super.getBytes(sheet, mode);
      GrowableBytes out = new GrowableBytes();
      if (bytes != null) {
         out.appendBytes(bytes);
      }
      // Each reserve grows the buffer by the slot width, and the value is written into that
      // just-reserved last slot.
      out.reserve(4);
      PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.minusX ? 1 : 0);
      out.reserve(4);
      PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.minusY ? 1 : 0);
      out.reserve(4);
      PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.calloutType);
      out.reserve(4);
      PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.calloutAngleType);
      out.reserve(4);
      PrimitiveBytes.writeInt(out.buffer, out.size - 4, Float.floatToIntBits(this.gap));
      out.reserve(4);
      PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.dropType);
      out.reserve(4);
      PrimitiveBytes.writeInt(out.buffer, out.size - 4, Float.floatToIntBits(this.dropDistance));
      out.reserve(4);
      PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.lengthSpecified ? 1 : 0);
      out.reserve(4);
      PrimitiveBytes.writeInt(out.buffer, out.size - 4, Float.floatToIntBits(this.length));
      out.reserve(4);
      PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.textBorder ? 1 : 0);
      out.reserve(4);
      PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.autoDrop ? 1 : 0);
      out.reserve(4);
      PrimitiveBytes.writeInt(out.buffer, out.size - 4, this.accentBar ? 1 : 0);
      out.reserve(8);
      PrimitiveBytes.writeLong(out.buffer, out.size - 8, Double.doubleToLongBits(this.morphScale));
      this.adjustAfterSave(sheet, -1, -1);
      return out.toByteArray();
   }

   public int getCalloutAngleType() {
      return this.calloutAngleType;
   }

   public int getCalloutType() {
      return this.calloutType;
   }

   /**
    * Returns five reused points: the midpoints of the top, left, bottom and right box edges, then
    * the tip. The same array is updated in place on each call.
    */
   @Override
   public Point2D[] getConnectorPoints() {
      if (this.connectorPoints == null) {
         this.connectorPoints = new Point2D.Double[5];
         for (int i = 0; i < 5; i++) {
            this.connectorPoints[i] = new Point2D.Double();
         }
      }
      this.connectorPoints[0].setLocation((this.xStart + this.xEnd) / 2.0F, this.yStart);
      this.connectorPoints[1].setLocation(this.xStart, (this.yStart + this.yEnd) / 2.0F);
      this.connectorPoints[2].setLocation((this.xStart + this.xEnd) / 2.0F, this.yEnd);
      this.connectorPoints[3].setLocation(this.xEnd, (this.yStart + this.yEnd) / 2.0F);
      this.connectorPoints[4].setLocation(this.getMorphPoint()[0]);
      return this.connectorPoints;
   }

   public float getDistance() {
      return this.dropDistance;
   }

   @Override
   public int getDoorsObjectType() {
      return 1843200;
   }

   public int getDropType() {
      return this.dropType;
   }

   /**
    * The fill is only the box rectangle, rebuilt when fillShapeChanged is set by getShape; the
    * leader never fills.
    */
   @Override
   public GeneralPath getFillShape() {
      if (this.fillShapeChanged) {
         GeneralPath fillshape = this.fillshape;
         if (fillshape == null) {
            this.fillshape = new GeneralPath();
         } else {
            fillshape.reset();
         }
         if (this.rect == null) {
            this.rect = new Rectangle2D.Float();
         }
         this.rect.setFrame(Math.min(this.xStart, this.xEnd), Math.min(this.yStart, this.yEnd),
               Math.abs(this.xEnd - this.xStart), Math.abs(this.yEnd - this.yStart));
         this.fillshape.append(this.rect, false);
      }
      return this.fillshape;
   }

   public float getGap() {
      return this.gap;
   }

   /**
    * During a drag insert the stored height is returned directly instead of the superclass value.
    */
   @Override
   public float getHeight() {
      if (!this.isDragInsert) {
         return super.getHeight();
      }
      return this.height;
   }

   @Override
   public int getInternalType() {
      return 1843200;
   }

   public float getLength() {
      return this.length;
   }

   @Override
   public GeneralPath getLineGeneralPath() {
      return this.lineShape;
   }

   /**
    * Lazily creates one point per adj pair and recomputes them only when isMorphChange is set. x
    * is xStart + adj × xScale, or xEnd − adj × xScale under horizonFlip, and y likewise.
    */
   @Override
   public Point2D[] getMorphPoint() {
      this.parseFormulas();
      int length = this.adj.length;
      if (this.morphPoint == null) {
         int count = length / 2;
         this.morphPoint = new Point2D.Double[count];
         for (int i = 0; i < count; i++) {
            this.morphPoint[i] = new Point2D.Double();
         }
         this.isMorphChange = true;
      }
      // A change to the entries is not reflected until isMorphChange is raised, which changeAdj's
      // callers do by hand.
      if (this.isMorphChange) {
         double xScale = this.getXScale();
         double yScale = this.getYScale();
         for (int i = 0; i < length; i += 2) {
            double x = this.horizonFlip ? this.xEnd - this.adj[i] * xScale : this.xStart + this.adj[i] * xScale;
            double y = this.verticalFlip ? this.yEnd - this.adj[i + 1] * yScale : this.yStart + this.adj[i + 1] * yScale;
            this.morphPoint[i / 2].setLocation(x, y);
         }
         this.isMorphChange = false;
      }
      return this.morphPoint;
   }

   @Override
   public GeneralPath getShape() {
      return this.getShape(false);
   }

   /**
    * Without arrows, the 3D outline is the box plus the leader path. It reuses rect, so an earlier
    * getShape, getFillShape or insertFinish must have created it.
    */
   @Override
   public GeneralPath getShapeFor3D(ShapeObject effect) {
      if (!this.hasArrow()) {
         GeneralPath area = this.area;
         if (area == null) {
            this.area = new GeneralPath();
         } else {
            area.reset();
         }
         this.rect.setFrame(Math.min(this.xStart, this.xEnd), Math.min(this.yStart, this.yEnd),
               Math.abs(this.xEnd - this.xStart), Math.abs(this.yEnd - this.yStart));
         this.area.append(this.rect, false);
         this.area.append(this.getLineGeneralPath(), false);
         return this.area;
      }
      return (GeneralPath) super.getShapeFor3D(effect);
   }

   @Override
   public GeneralPath getShirrShape() {
      return this.getShape(true);
   }

   /**
    * During a drag insert the stored width is returned directly instead of the superclass value.
    */
   @Override
   public float getWidth() {
      if (!this.isDragInsert) {
         return super.getWidth();
      }
      return this.width;
   }

   public boolean hasTextBorder() {
      return this.textBorder;
   }

   /**
    * Live insert preview: both axes use one scale with no origin, and finished is false, so
    * positions stay in view units until insertFinish.
    */
   @Override
   public void insert(float pointX, float pointY, float dropX, float dropY, double scale) {
      this.isDragInsert = true;
      int calloutType = this.calloutType;
      if (calloutType == 1) {
         this.insertOne(pointX, pointY, dropX, dropY, false, scale, scale, null);
      } else if (calloutType != 2 && calloutType != 3) {
         this.insertFour(pointX, pointY, dropX, dropY, false, scale, scale, null);
      } else {
         this.insertTwoThree(pointX, pointY, dropX, dropY, false, scale, scale, null);
      }
   }

   /**
    * Reads the tip and drop left by the preview and converts everything to model units through the
    * type's insert routine with finished set. It then sizes rect to the box and leaves drag-insert
    * mode.
    */
   @Override
   public void insertFinish(double scaleX, double scaleY, Point2D origin) {
      Point2D[] morphPoint = this.getMorphPoint();
      this.morphPoint = morphPoint;
      int last = morphPoint.length - 1;
      float pointX = (float) morphPoint[0].getX();
      float pointY = (float) this.morphPoint[0].getY();
      float dropX = (float) this.morphPoint[last].getX();
      float dropY = (float) this.morphPoint[last].getY();
      int calloutType = this.calloutType;
      if (calloutType == 1) {
         this.insertOne(pointX, pointY, dropX, dropY, true, scaleX, scaleY, origin);
      } else if (calloutType != 2 && calloutType != 3) {
         this.insertFour(pointX, pointY, dropX, dropY, true, scaleX, scaleY, origin);
      } else {
         this.insertTwoThree(pointX, pointY, dropX, dropY, true, scaleX, scaleY, origin);
      }
      if (this.rect == null) {
         this.rect = new Rectangle2D.Float();
      }
      Rectangle2D rect = this.rect;
      float xStart = this.xStart;
      float yStart = this.yStart;
      rect.setFrame(xStart, yStart, this.xEnd - xStart, this.yEnd - yStart);
      this.isDragInsert = false;
   }

   public boolean isAccentBar() {
      return this.accentBar;
   }

   @Override
   public boolean isArrowOK() {
      return true;
   }

   public boolean isAutoDrop() {
      return this.autoDrop;
   }

   public boolean isLengthSpecified() {
      return this.lengthSpecified;
   }

   public boolean isMinusX() {
      return this.minusX;
   }

   public boolean isMinuxY() {
      return this.minusY;
   }

   /**
    * Shifts each edge by its own delta and re-derives width and height. Change type 1 makes
    * parseFormulas translate the cut line and arrow shape by how far the top-left moved.
    */
   public void moveByGroup(float left, float top, float right, float bottom) {
      float newLeft = this.xStart += left;
      float newTop = this.yStart += top;
      float newRight = this.xEnd += right;
      float newBottom = this.yEnd += bottom;
      this.width = newRight - newLeft;
      this.height = newBottom - newTop;
      this.setChangeType(1);
   }

   /**
    * Modes 0 and 2 move or resize the box as a plain group. Other modes treat equal deltas on
    * opposite edges as a move of the whole callout, done by moving the drop through setMorphPoint,
    * which drags the box along. Unequal deltas resize by type. Both paths build on oldMorph, so
    * startChangeMorph must have run.
    */
   @Override
   public void moveByValue(float left, float top, float right, float bottom, int mode) {
      if (mode != 0 && mode != 2) {
         if (left == right && top == bottom) {
            int last = this.getMorphCount() - 1;
            this.totalXOff += (double) left;
            this.totalYOff += (double) top;
            // For example, two successive moves of (5, 3) leave the drop at its snapshot plus (10,
            // 6).
            this.setMorphPoint(last, this.oldMorph[last].getX() + this.totalXOff, this.oldMorph[last].getY() + this.totalYOff);
         } else {
            int calloutType = this.calloutType;
            if (calloutType == 1) {
               this.resizeOne(left, top, right, bottom);
            } else if (calloutType != 2 && calloutType != 3) {
               this.resizeFour(left, top, right, bottom);
            } else {
               this.resizeTwoThree(left, top, right, bottom);
            }
            this.setChangeType(2);
         }
      } else {
         this.moveByGroup(left, top, right, bottom);
      }
   }

   /**
    * Consumes a pending change type. Type 2 records the box's top-left (the smaller of start and
    * end) as oldX and oldY. Type 1 first translates cutLine and arrowShape by the top-left's
    * movement since the last record, unless needCut is set; for example, oldX 10 and a new left of
    * 25 shift them by 15. Any other type returns without touching state.
    */
   @Override
   protected void parseFormulas() {
      int changeType = this.changeType;
      float yStart;
      float yEnd;
      if (changeType == 2) {
         float xStart = this.xStart;
         float xEnd = this.xEnd;
         this.oldX = !(xStart < xEnd) ? xEnd : xStart;
         yStart = this.yStart;
         yEnd = this.yEnd;
         if (!(yStart < yEnd)) {
            yStart = yEnd;
         }
      } else {
         if (changeType != 1) {
            return;
         }
         if (!this.needCut) {
            float xStart = this.xStart;
            float xEnd = this.xEnd;
            float dx = (!(xStart < xEnd) ? xEnd : xStart) - this.oldX;
            float startY = this.yStart;
            float endY = this.yEnd;
            float dy = (!(startY < endY) ? endY : startY) - this.oldY;
            AffineTransform transform = ShapeHelper.getTempTransform();
            transform.setToTranslation(dx, dy);
            com.android.java.awt.Shape cutLine = this.cutLine;
            if (cutLine != null) {
               ((GeneralPath) cutLine).transform(transform);
            }
            GeneralPath arrowShape = this.arrowShape;
            if (arrowShape != null) {
               arrowShape.transform(transform);
            }
         }
         float xStart = this.xStart;
         float xEnd = this.xEnd;
         this.oldX = !(xStart < xEnd) ? xEnd : xStart;
         yStart = this.yStart;
         yEnd = this.yEnd;
         if (!(yStart < yEnd)) {
            yStart = yEnd;
         }
      }
      // Clearing changeType here keeps a repeated call from translating the cut line and arrow
      // twice.
      this.oldY = yStart;
      this.isChange = false;
      this.changeType = 0;
   }

   public void setAccentBar(boolean accentBar) {
      this.accentBar = accentBar;
   }

   public void setAutoDrop(boolean autoDrop) {
      this.autoDrop = autoDrop;
   }

   public void setCalloutAngleType(int calloutAngleType) {
      this.calloutAngleType = calloutAngleType;
   }

   /**
    * Only for a new shape: sizes adj for the type's point count and resets the box to
    * defaultWidth. Height is defaultHeight for type 1 and two thirds of the width otherwise (96 ×
    * 64 at 96 dpi). morphScale is seeded with 0.78 for type 3 or 0.5 for type 4, and the defaults
    * are loaded. The chosen height also overwrites defaultHeight, so it carries into later type
    * changes.
    */
   public void setCalloutType(int calloutType) {
      this.calloutType = calloutType;
      if (this.isNew) {
         this.adj = new int[this.getMorphCount() * 2];
         float newWidth = this.width = this.defaultWidth;
         float defaultHeight;
         if (calloutType == 1) {
            defaultHeight = this.defaultHeight;
         } else {
            defaultHeight = newWidth * 2.0F / 3.0F;
         }
         this.height = defaultHeight;
         this.defaultHeight = defaultHeight;
         double scale;
         if (calloutType == 3) {
            scale = 0.78;
            this.morphScale = scale;
         } else if (calloutType == 4) {
            scale = 0.5;
            this.morphScale = scale;
         }
         this.setDefaultAdjust();
      }
   }

   public void setDistance(float dropDistance) {
      this.dropDistance = dropDistance;
   }

   public void setDropType(int dropType) {
      this.dropType = dropType;
   }

   public void setGap(float gap) {
      this.gap = gap;
   }

   public void setLength(float length) {
      this.length = length;
   }

   public void setLengthSpecified(boolean lengthSpecified) {
      this.lengthSpecified = lengthSpecified;
   }

   public void setMinusX(boolean minusX) {
      this.minusX = minusX;
   }

   public void setMinuxY(boolean minusY) {
      this.minusY = minusY;
   }

   /**
    * Dispatches a point drag by type; type 1 coordinates are truncated to int. Afterwards the
    * bounds are flagged as changed and the points marked for recomputation.
    */
   @Override
   public void setMorphPoint(int index, double x, double y) {
      int calloutType = this.calloutType;
      if (calloutType == 1) {
         this.changeMorphOne((int) x, (int) y, index);
      } else if (calloutType != 2 && calloutType != 3) {
         this.changeMorphFour(x, y, index);
      } else {
         this.changeMorphTwoThree(x, y, index);
      }
      this.setBoundsChange(true);
      this.isMorphChange = true;
   }

   @Override
   public void setMorphPoint(Point2D point, int index) {
      this.setMorphPoint(index, point.getX(), point.getY());
   }

   public void setTextBorder(boolean textBorder) {
      this.textBorder = textBorder;
   }

   /**
    * Maps the type code onto a callout type: 178 to 181 give 1; 41, 44, 47 and 50 give 2; 42, 45,
    * 48 and 51 give 3; any other code gives 4. Then 178, 41, 42 and 43 turn textBorder off; 179,
    * 44, 45 and 46 turn it off and turn accentBar on; 181, 50, 51 and 52 turn accentBar on.
    * setType never sets these flags back.
    */
   @Override
   public void setType(int type) {
      this.type = type;
      this.setCalloutType(type >= 178 && type <= 181 ? 1
            : type != 41 && type != 44 && type != 47 && type != 50
            ? type != 42 && type != 45 && type != 48 && type != 51 ? 4 : 3 : 2);
      if (type != 178 && type != 41 && type != 42 && type != 43) {
         if (type != 179 && type != 44 && type != 45 && type != 46) {
            if (type != 181 && type != 50 && type != 51 && type != 52) {
               return;
            }
         } else {
            this.setTextBorder(false);
         }
         this.setAccentBar(true);
      } else {
         this.setTextBorder(false);
      }
   }

   /**
    * Starts a drag or resize gesture. It copies the current points into oldMorph (allocated on
    * first use, then reused) and zeroes the accumulated offsets. The drag, resize and move
    * routines all read this snapshot, so it must come first.
    */
   @Override
   public void startChangeMorph() {
      int count = (this.morphPoint = this.getMorphPoint()).length;
      Point2D[] oldMorph = this.oldMorph;
      boolean defaultDirection = false;
      if (oldMorph == null) {
         this.oldMorph = new Point2D[count];
         for (int i = 0; i < count; i++) {
            this.oldMorph[i] = new Point2D.Double();
         }
      }
      for (int i = 0; i < count; i++) {
         this.oldMorph[i].setLocation(this.morphPoint[i].getX(), this.morphPoint[i].getY());
      }
      // direction is set only when the tip and point 1 have exactly equal x, which marks a
      // vertical type 1 leader; any difference at all counts as horizontal.
      this.direction = this.oldMorph[0].getX() == this.oldMorph[1].getX() ? true : defaultDirection;
      this.totalXOff = 0.0;
      this.totalYOff = 0.0;
   }
}

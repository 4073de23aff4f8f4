/*
 * Holds one ink stroke: its points, pen size, color, flags, transform, optional StrokeData group
 * and text, plus cached bounds and a path built lazily by InkPathBuilder. The parser fills a
 * stroke through its setters and then calls updateBounds; draw and hitTest call ensurePath, which
 * builds the path only once until resetPath drops it. boundsDirty works the opposite way to its
 * name: setPenSize, setPoints and resetPath set it false, which lets the next updateBounds
 * recompute, and updateBounds sets it true once done.
 */
package emo.commonkit.isf;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.java.awt.Dimension;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.GeneralPath;

import java.util.List;

public class Stroke {
   private boolean boundsDirty = true;
   private StrokeData group = null;
   protected boolean rawData;
   private AffineTransform transform = new AffineTransform();
   private Rectangle bounds;
   private Dimension penSize;
   private List<InkPoint> points = new java.util.ArrayList<InkPoint>();
   private String text;
   private int flags;
   private int color;
   private boolean pathCreated;
   private boolean hasTimestamps;
   private IsfPath path;

   protected String getText() {
      return this.text;
   }

   protected Rectangle getBounds() {
      return this.bounds;
   }

   protected int getColor() {
      return this.color;
   }

   protected int getFlags() {
      return this.flags;
   }

   protected void setFlags(int flags) {
      this.flags = flags;
   }

   protected StrokeData getGroup() {
      return this.group;
   }

   protected void setGroup(StrokeData group) {
      this.group = group;
   }

   /**
    * A stroke that never got a pen size is given 1 by 1 on first access.
    */
   public Dimension getPenSize() {
      if (this.penSize == null) {
         this.penSize = new Dimension(1, 1);
      }

      return this.penSize;
   }

   public void setPenSize(Dimension penSize) {
      // A size with both dimensions at zero or below is changed in place to 1 by 1, so the
      // caller's Dimension object changes too; a size with only one positive dimension is kept as
      // is.
      if (penSize != null && penSize.width <= 0 && penSize.height <= 0) {
         penSize.setSize(1, 1);
      }

      this.penSize = penSize;
      this.boundsDirty = false;
   }

   public List<InkPoint> getPoints() {
      return this.points;
   }

   protected AffineTransform getTransform() {
      return this.transform;
   }

   public void setTransform(AffineTransform transform) {
      this.transform = transform;
   }

   protected boolean hasTimestamps() {
      return this.hasTimestamps;
   }

   /**
    * Needs at least two points: it inserts their midpoint at index 1 with time 1023, so (0,0) and
    * (10,4) get (5,2) placed between them.
    */
   protected void insertMidpoint() {
      InkPoint p0 = this.points.get(0);
      InkPoint p1 = this.points.get(1);
      com.android.java.awt.geom.Point2D.Float point = new com.android.java.awt.geom.Point2D.Float((p0.getX() + p1.getX()) / 2.0F,
            (p0.getY() + p1.getY()) / 2.0F);
      InkPoint inkPoint = new InkPoint(point, 1023L);
      this.points.add(1, inkPoint);
   }

   public void addPoint(InkPoint inkPoint) {
      this.points.add(inkPoint);
      if (!this.hasTimestamps && inkPoint.getTime() != 0L) {
         this.hasTimestamps = true;
      }

   }

   /**
    * The list is stored as given, not copied, and the scan stops at the first point with a nonzero
    * time.
    */
   public void setPoints(List<InkPoint> inkPoints) {
      this.points = inkPoints;
      if (!this.hasTimestamps) {
         for (int pointIndex = 0; pointIndex < inkPoints.size(); ++pointIndex) {
            InkPoint inkPoint = inkPoints.get(pointIndex);
            if (inkPoint.getTime() != 0L) {
               this.hasTimestamps = true;
               break;
            }
         }
      }

      this.boundsDirty = false;
   }

   /**
    * Replaces the points with x,y pairs from the array, each with time 0. A trailing odd value is
    * ignored, and a null array leaves no points.
    */
   public void setPointsFromFloats(float[] coordinates) {

      this.rawData = true;

      if (this.points != null) {
         this.points.clear();
      }

      int pointCount = coordinates != null ? coordinates.length / 2 : 0;

      for (int i = 0; i < pointCount; i++) {

         com.android.java.awt.geom.Point2D.Float point =
               new com.android.java.awt.geom.Point2D.Float(coordinates[i * 2], coordinates[i * 2 + 1]);

         InkPoint inkPoint = new InkPoint(point, 0L);

         this.points.add(inkPoint);

      }

      this.updateBounds();

   }

   public void assignTimes() {
      int dim = this.points.size();

      for (int i = 0; i < dim; ++i) {
         InkPoint iPtr = this.points.get(i);
         // The first point gets 0, and point i gets (1023 / n, in integer division) * i - 15 * (n
         // - i); for n = 4 the times are 0, 210, 480 and 750.
         iPtr.setTime((long) (i == 0 ? 0 : 1023 / dim * i - 15 * (dim - i)));
      }

      this.hasTimestamps = true;
   }

   protected void updateLastPoint(float x, float y) {
      if (this.points != null) {
         InkPoint inkPoint = this.points.get(this.points.size() - 1);
         inkPoint.setPosition(x, y);
      }

   }

   /**
    * The points list is emptied before its reference is dropped, so a list shared through
    * setPoints is emptied for its other holders as well.
    */
   protected void clear() {
      this.bounds = null;
      this.group = null;
      this.penSize = null;
      this.transform = null;
      this.text = null;
      if (this.points != null) {
         this.points.clear();
         this.points = null;
      }

      if (this.path != null) {
         this.path.reset();
         this.path = null;
      }

   }

   /**
    * Builds the path if needed, then tests the rectangle from (x1,y1) to (x2,y2), shifted by
    * (xl,yl), against the path's area; the result is false when there is no area.
    */
   protected boolean hitTest(float x1, float y1, float x2, float y2, float xl,
         float yl) {
      this.ensurePath();
      return this.path != null && this.path.area != null
            ? this.path.area.intersects(x1 - xl, y1 - yl, x2 - x1, y2 - y1)
            : false;
   }

   /**
    * Computes the bounds only when the flag is false and there are points. Both x and y are
    * multiplied by the transform's x scale. The box is then grown by half the pen width on each
    * side, and InkPathBuilder.clampToOrigin is applied.
    */
   public void updateBounds() {
      if (!this.boundsDirty && this.points != null) {
         int pointCount = this.points == null ? 0 : this.points.size();
         if (pointCount != 0) {
            float scaleX = 1.0f;

            if (this.transform != null) {

               scaleX = (float) this.transform.getScaleX();

            }
            GeneralPath linGenPath = null;
            GeneralPath nullPath = new GeneralPath();

            com.android.java.awt.geom.Point2D.Float point = this.points.get(0).getPoint();
            float px = point.x * scaleX;
            float py = point.y * scaleX;

            nullPath.moveTo(px, py);

            for ( int i = 1 ; i < pointCount ; i++){
               if ( linGenPath == null ){
                  linGenPath = new GeneralPath();
               }
               else {
                  linGenPath.reset();
               }

               linGenPath.moveTo(px, py);

               com.android.java.awt.geom.Point2D.Float nextPoint = this.points.get(i).getPoint();

               px = nextPoint.x * scaleX;
               py = nextPoint.y * scaleX;

               linGenPath.lineTo(px, py);
               nullPath.lineTo(px,py);

            }

            // Points spanning x 0 to 100 with pen width 4 give x = -2 and width 104 before
            // clampToOrigin runs.
            float halfPenSize = (float) this.getPenSize().width / 2.0f;

            this.bounds = nullPath.getBounds();

            this.bounds.setRect(this.bounds.getX() - (double) halfPenSize,
                  this.bounds.getY() - (double) halfPenSize,
                  this.bounds.getWidth() + (double) this.getPenSize().width,
                  this.bounds.getHeight() + (double) this.getPenSize().width);

            InkPathBuilder.clampToOrigin(this.bounds);

            this.boundsDirty = true;
         }
      }
   }

   /** Drops the built outline so that the next draw or hit test builds it from the points. */
   protected void resetPath() {
      this.pathCreated = false;
      this.path = null;
      this.boundsDirty = false;
   }

   /**
    * pathCreated stays true even when buildPath returns null, so no rebuild happens until
    * resetPath.
    */
   protected void ensurePath() {
      if (!this.pathCreated) {
         this.path = InkPathBuilder.buildPath(this);
         this.pathCreated = true;
      }

   }

   /**
    * Reads bit 2 (value 4) of flags, the bit that setFlagBit(4, …) sets.
    */
   protected boolean isStrokeFlagged() {
      return (this.flags >> 2 & 1) == 1;
   }

   public boolean isRawData() {
      return this.rawData;
   }

   /**
    * Draws nothing when the paint is null or no shape was built; a stroke color of 0xFF112233 is
    * painted as 0xFF332211.
    */
   public void draw(Canvas canvas, Paint p) {
      this.ensurePath();
      if (p != null) {
         if (this.path != null && this.path.shape != null) {

            // swap red and blue, keep alpha and green
            p.setColor((this.color & 0xff0000) >> 16
                  | (~0xffffff & this.color | (this.color & 0xff) << 16
                  | 0xff00 & this.color));

            // The stroke width is set only for flagged or raw strokes; otherwise the paint keeps
            // whatever width it already had.
            if (this.isStrokeFlagged() || this.isRawData()) {
               p.setStrokeWidth(InkPathBuilder.scaleWidth(this.getPenSize().width));
            }

            canvas.drawPath(this.path.path, p);
         }
      }
   }

   /**
    * Expects at least one point when the list is present.
    */
   public void removeFirstPoint() {
      if (this.points != null) {
         this.points.remove(0);
      }
   }

   protected void setText(String string) {
      this.text = string;
   }

   public void setColor(int color) {
      this.color = color;
   }

   /**
    * Sets or clears the given bits of flags; setFlagBit(4, true) makes isStrokeFlagged return
    * true.
    */
   public void setFlagBit(int bit, boolean enabled) {
      this.flags = enabled
            ? (this.flags |= bit)
            : (this.flags &= ~bit);
   }
}

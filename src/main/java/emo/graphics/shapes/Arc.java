/*
 * Models an elliptical arc as an oval (centerX, centerY, ovalWidth, ovalHeight) plus a start angle
 * and a sweep (extent) in degrees, and derives everything else from those fields on demand. Each
 * derived value applies the same flip mapping first: with horizonFlip the start becomes 180 −
 * start and the sweep is negated, and with verticalFlip the start becomes 360 − start and the
 * sweep is negated. The derived values are the open stroke path, the pie fill path, the two end
 * handles and the bounding box. While isNew is set, insert and setEndPoint build a quarter arc
 * from the drag points. Afterwards moveByValue rescales the oval with its box, and setMorphPoint
 * moves one end of the sweep and marks the handles and box for recomputation. getBytes divides the
 * oval fields by Units.scale before writing them and multiplies them back afterwards, and
 * adjustAfterOpen applies the same factor to loaded values.
 */
package emo.graphics.shapes;

import com.android.java.awt.Point;
import com.android.java.awt.geom.Arc2D;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;

import emo.commonkit.Units;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.graphics.objects.Group;
import emo.graphics.wordart.EllipseMath;
import app.editor.ShapeObject;

public class Arc extends BaseShape {
    /**
     * Stroke geometry reused by getShape through setArc, so each rebuild does not allocate a new
     * arc.
     */
    transient Arc2D arc;
    /**
     * Oval center and size in sheet units; these four fields are divided by Units.scale around
     * saving and multiplied by it on open, while the angles are never scaled.
     */
    float centerX;
    float centerY;
    /**
     * Sweep in degrees in stored space; a negative value runs clockwise on screen, because points
     * use cx + w/2·cos and cy − h/2·sin.
     */
    float extent;
    /**
     * Last pie arc built by getFillShape.
     */
    transient Arc2D fillArc;
    private float ovalHeight;
    private float ovalWidth;
    /**
     * Start angle in degrees, stored before the flip mapping is applied; for example, with
     * horizonFlip a stored 30 is drawn from 150.
     */
    float startAngle;
    /**
     * Starts true so the first getRectBounds on a shape that is not new derives the box from the
     * arc instead of the stored corners.
     */
    transient boolean rectChange = true;

    public Arc() {
    }

    public Arc(DoorsSheet sheet) {
        super(sheet);
    }

    /**
     * Buckets an angle into quadrants 0 to 3 with upper bounds 90, 180 and 270 inclusive, so 90 is
     * quadrant 0 and 180 is quadrant 1; anything outside 0–270, including negatives and values
     * above 360, falls into quadrant 3.
     */
    private final int getQuadrant(double angle) {
        if (angle >= 0.0 && angle <= 90.0) {
            return 0;
        }
        if (angle > 90.0 && angle <= 180.0) {
            return 1;
        }
        if (angle > 180.0 && angle <= 270.0) {
            return 2;
        }
        return 3;
    }

    /**
     * Places the two end handles on the oval at the flipped start angle and at start + sweep, and
     * clears isMorphChange so getMorphPoint can reuse them.
     */
    private void recalcMorph() {
        if (this.morphPoint == null) {
            Point[] pointArr = new Point[2];
            this.morphPoint = pointArr;
            pointArr[0] = new Point();
            this.morphPoint[1] = new Point();
        }
        // Converts the stored angles to the displayed ones; here the vertical start is not
        // wrapped, so it can exceed 360, which cos and sin accept.
        double s = (double) this.startAngle;
        double e = (double) this.extent;
        if (this.horizonFlip) {
            s = 180.0d - s;
            if (s < 0.0d) {
                s += 360.0d;
            }
            e = -e;
        }
        if (this.verticalFlip) {
            s = 360.0d - s;
            e = -e;
        }
        // For example, center (100,100), oval 40×20, start 90, sweep −90 with no flips puts the
        // first point at (100,90) and the second at (120,100).
        double rad2 = (3.141592653589793d * s) / 180.0d;
        this.morphPoint[0].setLocation((((double) this.ovalWidth) / 2.0d) * Math.cos(rad2) + ((double) this.centerX), (((double) (-this.ovalHeight)) / 2.0d) * Math.sin(rad2) + ((double) this.centerY));
        double rad3 = (3.141592653589793d * (s + e)) / 180.0d;
        this.morphPoint[1].setLocation((((double) this.ovalWidth) / 2.0d) * Math.cos(rad3) + ((double) this.centerX), (((double) (-this.ovalHeight)) / 2.0d) * Math.sin(rad3) + ((double) this.centerY));
        this.isMorphChange = false;
    }

    /**
     * Derives the arc's bounding box from the end handles, so recalcMorph must have run first; the
     * box grows to the center or to the oval's extreme points at 0, 90, 180 and 270 degrees
     * depending on the quadrants and sweep.
     */
    private void recalcRectBounds() {
        Point2D start = this.morphPoint[0];
        double x1 = start.getX();
        double y1 = start.getY();
        Point2D end = this.morphPoint[1];
        double x2 = end.getX();
        double y2 = end.getY();
        // The box starts as the span of the two end points only.
        double minx = x1 > x2 ? x2 : x1;
        double maxx = x1 > x2 ? x1 : x2;
        double miny = y1 > y2 ? y2 : y1;
        double maxy = y1 > y2 ? y1 : y2;
        double s = (double) this.startAngle;
        double e = (double) this.extent;
        if (this.horizonFlip) {
            s = 180.0d - s;
            if (s < 0.0d) {
                s += 360.0d;
            }
            e = -e;
        }
        if (this.verticalFlip) {
            s = 360.0d - s;
            e = -e;
        }
        // The end angle is wrapped into 0–360 once, which is enough for start values up to 360 and
        // sweeps up to ±360.
        double end2 = s + e;
        if (s < 0.0d) {
            s += 360.0d;
        }
        if (end2 < 0.0d) {
            end2 += 360.0d;
        } else if (end2 > 360.0d) {
            end2 -= 360.0d;
        }
        // true when the end points lie on both sides of the center (or on it)
        boolean changeX = (((int) minx) - ((int) this.centerX)) * (((int) maxx) - ((int) this.centerX)) <= 0;
        boolean changeY = (((int) miny) - ((int) this.centerY)) * (((int) maxy) - ((int) this.centerY)) <= 0;
        int qs = getQuadrant(s);
        int qe = getQuadrant(end2);
        // If the ends sit in different quadrants but on the same side of the center on both axes,
        // they are handled as one quadrant.
        if (qs != qe && !changeX && !changeY) {
            qe = qs;
        }
        // Within one quadrant, a sweep under 90 extends the box to the center on each axis, away
        // from where the end points lie. A sweep of exactly 90 keeps the end-point box, and the
        // trace with start 90 and sweep −90 stays (100,90)–(120,100). Any larger sweep takes the
        // whole oval box.
        if (qs == qe) {
            if (Math.abs(e) < 90.0d) {
                if (minx <= this.centerX - 1.0f) {
                    maxx = (double) this.centerX;
                } else {
                    minx = (double) this.centerX;
                }
                if (miny <= this.centerY - 1.0f) {
                    maxy = (double) this.centerY;
                } else {
                    miny = (double) this.centerY;
                }
            } else if (Math.abs(e) != 90.0d) {
                minx = (double) (this.centerX - (this.ovalWidth / 2.0f));
                miny = (double) (this.centerY - (this.ovalHeight / 2.0f));
                maxy = (double) (this.centerY + (this.ovalHeight / 2.0f));
                maxx = (double) (this.centerX + (this.ovalWidth / 2.0f));
            }
        } else {
            // A sweep under 180 that straddles the center on only one axis is extended to the
            // center on the other axis.
            if (Math.abs(e) < 180.0d) {
                if (changeX && !changeY) {
                    if (miny <= this.centerY - 1.0f) {
                        maxy = (double) this.centerY;
                    } else {
                        miny = (double) this.centerY;
                    }
                } else if (!changeX && changeY) {
                    if (minx <= this.centerX - 1.0f) {
                        maxx = (double) this.centerX;
                    } else {
                        minx = (double) this.centerX;
                    }
                }
            }
            // Widens the box to each oval extreme the sweep passes from the start quadrant toward
            // the end quadrant. A positive sweep goes up from quadrant 0 through 90 (top, min y),
            // then 180 (left) and 270 (bottom); a negative sweep goes the opposite way.
            switch (qs) {
                case 0:
                    if (e > 0.0d) {
                        miny = (double) (this.centerY - (this.ovalHeight / 2.0f));
                        if (qe != 1) {
                            minx = (double) (this.centerX - (this.ovalWidth / 2.0f));
                        }
                        if (qe == 3) {
                            maxy = (double) (this.centerY + (this.ovalHeight / 2.0f));
                            break;
                        }
                    } else {
                        maxx = (double) (this.centerX + (this.ovalWidth / 2.0f));
                        if (qe != 3) {
                            maxy = (double) (this.centerY + (this.ovalHeight / 2.0f));
                        }
                        if (qe <= 1) {
                            minx = (double) (this.centerX - (this.ovalWidth / 2.0f));
                            break;
                        }
                    }
                    break;
                case 1:
                    if (e > 0.0d) {
                        minx = (double) (this.centerX - (this.ovalWidth / 2.0f));
                        if (qe != 2) {
                            maxy = (double) (this.centerY + (this.ovalHeight / 2.0f));
                        }
                        if (qe == 0) {
                            maxx = (double) (this.centerX + (this.ovalWidth / 2.0f));
                            break;
                        }
                    } else {
                        miny = (double) (this.centerY - (this.ovalHeight / 2.0f));
                        if (qe != 0) {
                            maxx = (double) (this.centerX + (this.ovalWidth / 2.0f));
                        }
                        if (qe == 2) {
                            maxy = (double) (this.centerY + (this.ovalHeight / 2.0f));
                            break;
                        }
                    }
                    break;
                case 2:
                    if (e > 0.0d) {
                        maxy = (double) (this.centerY + (this.ovalHeight / 2.0f));
                        if (qe != 3) {
                            maxx = (double) (this.centerX + (this.ovalWidth / 2.0f));
                        }
                        if (qe == 1) {
                            miny = (double) (this.centerY - (this.ovalHeight / 2.0f));
                            break;
                        }
                    } else {
                        minx = (double) (this.centerX - (this.ovalWidth / 2.0f));
                        if (qe != 1) {
                            miny = (double) (this.centerY - (this.ovalHeight / 2.0f));
                        }
                        if (qe == 3) {
                            maxx = (double) (this.centerX + (this.ovalWidth / 2.0f));
                            break;
                        }
                    }
                    break;
                case 3:
                    if (e > 0.0d) {
                        maxx = (double) (this.centerX + (this.ovalWidth / 2.0f));
                        if (qe != 0) {
                            miny = (double) (this.centerY - (this.ovalHeight / 2.0f));
                        }
                        if (qe == 2) {
                            minx = (double) (this.centerX - (this.ovalWidth / 2.0f));
                            break;
                        }
                    } else {
                        maxy = (double) (this.centerY + (this.ovalHeight / 2.0f));
                        if (qe != 2) {
                            minx = (double) (this.centerX - (this.ovalWidth / 2.0f));
                        }
                        if (qe == 0) {
                            miny = (double) (this.centerY - (this.ovalHeight / 2.0f));
                            break;
                        }
                    }
                    break;
            }
        }
        // On a flipped axis the start and end coordinates are swapped, so xEnd − xStart and the
        // frame width become negative there.
        this.xStart = (float) minx;
        this.yStart = (float) miny;
        this.xEnd = (float) maxx;
        this.yEnd = (float) maxy;
        if (this.horizonFlip) {
            this.xStart = this.xEnd;
            this.xEnd = (float) minx;
        }
        if (this.verticalFlip) {
            this.yStart = this.yEnd;
            this.yEnd = (float) miny;
        }
        if (this.rectBounds == null) {
            this.rectBounds = new Rectangle2D.Float();
        }
        this.rectBounds.setFrame(this.xStart, this.yStart, this.xEnd - this.xStart, this.yEnd - this.yStart);
    }

    /**
     * Brings the loaded oval fields into sheet units after the base class has read them.
     */
    public void adjustAfterOpen(DoorsSheet sheet, int tableIdx, int id) {
        super.adjustAfterOpen(sheet, tableIdx, id);
        float f = Units.scale;
        this.centerX *= f;
        this.centerY *= f;
        this.ovalWidth *= f;
        this.ovalHeight *= f;
    }

    /**
     * Undoes adjustBeforeSave after the bytes are written, so the two calls must stay paired
     * around serialization.
     */
    public void adjustAfterSave(DoorsSheet sheet, int tableIdx, int id) {
        float f = Units.scale;
        this.centerX *= f;
        this.centerY *= f;
        this.ovalWidth *= f;
        this.ovalHeight *= f;
    }

    /**
     * Divides the oval fields into file units just before they are written; calling it twice
     * without adjustAfterSave would shrink the shape.
     */
    public void adjustBeforeSave(DoorsSheet sheet, int tableIdx, int id) {
        float f = Units.scale;
        this.centerX /= f;
        this.centerY /= f;
        this.ovalWidth /= f;
        this.ovalHeight /= f;
    }

    /**
     * Takes over another shape's corners through setStartPoint and setEndPoint, so the outcome
     * depends on isNew at entry. Arrow settings are copied only when both shapes report arrows as
     * allowed.
     */
    public void changeType(BaseShape shape) {
        setStartPoint(shape.xStart, shape.yStart);
        setEndPoint(shape.xEnd, shape.yEnd);
        this.isNew = false;
        if (shape.isArrowOK() && isArrowOK()) {
            setBeginArrowStyle(shape.getBeginArrowStyle());
            setBeginArrowSize(shape.getBeginArrowSize());
            setEndArrowStyle(shape.getEndArrowStyle());
            setEndArrowSize(shape.getEndArrowSize());
        }
    }

    /**
     * Appends six floats as their int bit patterns after the base bytes: center x, center y,
     * width, height, start angle and sweep. The oval fields are divided by Units.scale for the
     * write and multiplied back afterwards.
     */
    public byte[] getBytes(DoorsSheet sheet, int id) {
        adjustBeforeSave(sheet, -1, -1);
        byte[] bts = super.getBytes(sheet, id);
        GrowableBytes gb = new GrowableBytes();
        if (bts != null) {
            gb.appendBytes(bts);
        }
        // Each value goes into the four bytes just reserved at the end of the buffer, at offset
        // size − 4.
        gb.reserve(4);
        PrimitiveBytes.writeInt(gb.buffer, gb.size - 4, Float.floatToIntBits(this.centerX));
        gb.reserve(4);
        PrimitiveBytes.writeInt(gb.buffer, gb.size - 4, Float.floatToIntBits(this.centerY));
        gb.reserve(4);
        PrimitiveBytes.writeInt(gb.buffer, gb.size - 4, Float.floatToIntBits(this.ovalWidth));
        gb.reserve(4);
        PrimitiveBytes.writeInt(gb.buffer, gb.size - 4, Float.floatToIntBits(this.ovalHeight));
        gb.reserve(4);
        PrimitiveBytes.writeInt(gb.buffer, gb.size - 4, Float.floatToIntBits(this.startAngle));
        gb.reserve(4);
        PrimitiveBytes.writeInt(gb.buffer, gb.size - 4, Float.floatToIntBits(this.extent));
        adjustAfterSave(sheet, -1, -1);
        return gb.toByteArray();
    }

    /**
     * Returns three connection points: the two arc ends from getMorphPoint and the oval center.
     * The array and its points are reused, so callers see later updates.
     */
    public Point2D[] getConnectorPoints() {
        this.morphPoint = getMorphPoint();
        if (this.connectorPoints == null) {
            this.connectorPoints = new Point2D.Double[3];
            for (int i = 0; i < 3; i++) {
                this.connectorPoints[i] = new Point2D.Double();
            }
        }
        this.connectorPoints[0].setLocation(this.morphPoint[0].getX(), this.morphPoint[0].getY());
        this.connectorPoints[1].setLocation(this.morphPoint[1].getX(), this.morphPoint[1].getY());
        this.connectorPoints[2].setLocation((double) this.centerX, (double) this.centerY);
        return this.connectorPoints;
    }

    /**
     * Returns the same type code as getInternalType.
     */
    public int getDoorsObjectType() {
        return 1839104;
    }

    /**
     * The value is neither normalized nor flip-mapped; start 90 with sweep −90 gives 0.
     */
    public double getEndAngle() {
        return this.startAngle + this.extent;
    }

    /**
     * Rebuilds the fill path only when fillShapeChanged is set, using the same flip mapping as the
     * stroke.
     */
    public GeneralPath getFillShape() {
        double s;
        double s2;
        if (this.fillShapeChanged) {
            if (this.fillshape == null) {
                this.fillshape = new GeneralPath();
            } else {
                this.fillshape.reset();
            }
            double s3 = (double) this.startAngle;
            double e = (double) this.extent;
            if (this.horizonFlip) {
                s3 = 180.0d - s3;
                if (s3 < 0.0d) {
                    s3 += 360.0d;
                }
                e = -e;
            }
            if (this.verticalFlip) {
                s2 = 360.0d - s3;
                s = -e;
            } else {
                s2 = s3;
                s = e;
            }
            // Arc type 2 is Arc2D.PIE, so the fill closes both ends to the oval center.
            Arc2D.Double fill = new Arc2D.Double(this.centerX - this.ovalWidth / 2.0f, this.centerY - this.ovalHeight / 2.0f, this.ovalWidth, this.ovalHeight, s2, s, 2);
            this.fillArc = fill;
            this.fillshape.append(fill, false);
        }
        return this.fillshape;
    }

    public int getInternalType() {
        return 1839104;
    }

    public float getLong() {
        return this.ovalWidth;
    }

    /**
     * Recomputes the end handles lazily when none exist yet or a move or angle edit has set
     * isMorphChange.
     */
    public Point2D[] getMorphPoint() {
        if (this.morphPoint == null || this.isMorphChange) {
            recalcMorph();
        }
        return this.morphPoint;
    }

    public float getOvalCenterX() {
        return this.centerX;
    }

    public float getOvalCenterY() {
        return this.centerY;
    }

    /**
     * While the shape is new or nothing changed, the box is taken straight from the stored
     * corners. Otherwise it is rebuilt from the arc, rectChange is cleared, and setBoundsChange is
     * raised.
     */
    public Rectangle2D.Float getRectBounds() {
        if (!this.rectChange || this.isNew) {
            if (this.rectBounds == null) {
                this.rectBounds = new Rectangle2D.Float();
            }
            this.rectBounds.setFrame(this.xStart, this.yStart, this.xEnd - this.xStart, this.yEnd - this.yStart);
        } else {
            // recalcRectBounds reads the handles, so recalcMorph must run first.
            recalcMorph();
            recalcRectBounds();
            this.rectChange = false;
            setBoundsChange(true);
        }
        return this.rectBounds;
    }

    /**
     * Builds the stroke as an open arc (type 0), only when shapeChanged is set, and clears that
     * flag before rebuilding.
     */
    public GeneralPath getShape() {
        if (this.shapeChanged) {
            this.shapeChanged = false;
            if (this.shape == null) {
                this.shape = new GeneralPath();
            } else {
                this.shape.reset();
            }
            double s = (double) this.startAngle;
            double e = (double) this.extent;
            if (this.horizonFlip) {
                s = 180.0d - s;
                if (s < 0.0d) {
                    s += 360.0d;
                }
                e = -e;
            }
            if (this.verticalFlip) {
                s = 360.0d - s;
                e = -e;
            }
            if (this.arc == null) {
                this.arc = new Arc2D.Double(this.centerX - this.ovalWidth / 2.0f, this.centerY - this.ovalHeight / 2.0f, this.ovalWidth, this.ovalHeight, s, e, 0);
            } else {
                this.arc.setArc(this.centerX - this.ovalWidth / 2.0f, this.centerY - this.ovalHeight / 2.0f, this.ovalWidth, this.ovalHeight, s, e, 0);
            }
            this.shape.append(this.arc, false);
        }
        return this.shape;
    }

    public float getShort() {
        return this.ovalHeight;
    }

    public double getStartAngle() {
        return (double) this.startAngle;
    }

    /**
     * Exposes a single handle whose path is the current stroke from getShape.
     */
    public Handle[] getSubPath() {
        if (this.subpaths == null) {
            this.subpaths = new Handle[1];
            this.subpaths[0] = new Handle();
        }
        this.subpaths[0].path = getShape();
        return this.subpaths;
    }

    /**
     * Normalizes the stored corners with min and abs, so a flipped arc still yields a
     * positive-size rectangle.
     */
    public Rectangle2D.Float getTextSize() {
        return new Rectangle2D.Float(Math.min(this.xStart, this.xEnd), Math.min(this.yStart, this.yEnd), Math.abs(this.xStart - this.xEnd), Math.abs(this.yStart - this.yEnd));
    }

    /**
     * Copies position, size and flips from the ShapeObject. For an open object, it shifts the oval
     * center by however far the box origin moved.
     */
    public void initData(ShapeObject so, int flag) {
        RectangularShape oldBounds;
        super.initData(so, flag);
        if (so.isOpen()) {
            // Cloned because getRectBounds returns the shared rectBounds, which the later call
            // overwrites.
            oldBounds = (Rectangle2D.Float) getRectBounds().clone();
        } else {
            oldBounds = null;
        }
        this.isNew = true;
        this.xStart = so.getX();
        this.yStart = so.getY();
        this.width = so.getWidth();
        this.height = so.getHeight();
        this.xEnd = this.xStart + this.width;
        this.yEnd = this.yStart + this.height;
        boolean hflip = so.isHorizontalFlip();
        boolean vflip = so.isVerticalFlip();
        // Each flipped enclosing group toggles the flag, so two flipped ancestors cancel out.
        for (Group group = (Group) so.getGroup(); group != null; group = (Group) group.getGroup()) {
            if (group.isHorizontalFlip()) {
                hflip = !hflip;
            }
            if (group.isVerticalFlip()) {
                vflip = !vflip;
            }
        }
        // A flipped axis swaps start and end and stores a negative size.
        if (hflip) {
            this.xStart += this.width;
            this.xEnd -= this.width;
            this.width = -this.width;
        }
        if (vflip) {
            this.yStart += this.height;
            this.yEnd -= this.height;
            this.height = -this.height;
        }
        setHorizonFlip(hflip);
        setVerticalFlip(vflip);
        // The second getRectBounds runs with isNew set, so it reflects the new corners. For
        // example, if the box moved from x 10 to x 30, centerX gains 20.
        if (so.isOpen()) {
            RectangularShape newRect = getRectBounds();
            this.centerX = (float) (((double) this.centerX) + (newRect.getX() - oldBounds.getX()));
            this.centerY = (float) (((double) this.centerY) + (newRect.getY() - oldBounds.getY()));
        }
        this.isNew = false;
    }

    /**
     * Starts a new quarter arc whose oval center is the corner (x0, y), so the arc runs from (x0,
     * y0) down to (x, y). Each size is twice the drag distance, and a zero size becomes 5. For
     * example, (0,0) to (40,20) gives an 80×40 oval centered at (0,20) with start 90 and sweep
     * −90.
     */
    public void insert(float x0, float y0, float x, float y, double angle) {
        this.xStart = x0;
        this.yStart = y0;
        this.ovalWidth = Math.abs(x - x0) * 2.0f;
        if (this.ovalWidth == 0.0f) {
            this.ovalWidth = 5.0f;
        }
        this.ovalHeight = Math.abs(y - y0) * 2.0f;
        if (this.ovalHeight == 0.0f) {
            this.ovalHeight = 5.0f;
        }
        this.centerX = x0;
        this.centerY = y;
        this.xEnd = x;
        this.yEnd = y;
        this.shapeChanged = true;
        // Dragging left or up flips the arc so it still joins the two drag points.
        if (x0 > x) {
            this.horizonFlip = true;
        } else {
            this.horizonFlip = false;
        }
        if (y0 > y) {
            this.verticalFlip = true;
        } else {
            this.verticalFlip = false;
        }
        this.startAngle = 90.0f;
        this.extent = -90.0f;
    }

    /**
     * Does nothing while isNew is set. When the step offsets equal the totals, the shape is
     * translated. Otherwise the base class reshapes the box, and the oval keeps its center and
     * size as fixed fractions of the box.
     */
    public void moveByValue(float xOffset, float yOffset, float totalXOffset, float totalYOffset, int handle) {
        double xAly;
        double yAly;
        if (!this.isNew) {
            if (xOffset == totalXOffset && yOffset == totalYOffset) {
                this.centerX += xOffset;
                this.centerY += yOffset;
                super.moveByValue(xOffset, yOffset, totalXOffset, totalYOffset, handle);
            } else {
                // A zero box span is replaced by 5 to avoid dividing by zero.
                if (this.xEnd - this.xStart == 0.0f) {
                    xAly = 5.0d;
                } else {
                    xAly = (double) (this.xEnd - this.xStart);
                }
                if (this.yEnd - this.yStart == 0.0f) {
                    yAly = 5.0d;
                } else {
                    yAly = (double) (this.yEnd - this.yStart);
                }
                // For example, box x 0..100 with center 0 and width 200 gives ratios 0 and 2.
                // Resizing the box to 0..50 then yields center 0 and width 100.
                double xRatio = ((double) (this.centerX - this.xStart)) / xAly;
                double yRatio = ((double) (this.centerY - this.yStart)) / yAly;
                double xSizeRatio = ((double) this.ovalWidth) / xAly;
                double ySizeRatio = ((double) this.ovalHeight) / yAly;
                super.moveByValue(xOffset, yOffset, totalXOffset, totalYOffset, handle);
                double xAly2 = (double) (this.xEnd - this.xStart);
                double yAly2 = (double) (this.yEnd - this.yStart);
                double cX = ((double) this.xStart) + (xRatio * xAly2);
                double cY = ((double) this.yStart) + (yRatio * yAly2);
                double xSize2 = xSizeRatio * xAly2;
                double ySize2 = ySizeRatio * yAly2;
                // When an axis span changes sign across the resize, the flip flag is set from the
                // old sign, true if the span was positive.
                if (((double) (this.xEnd - this.xStart)) * xAly < 0.0d) {
                    if (xAly > 0.0d) {
                        this.horizonFlip = true;
                    } else {
                        this.horizonFlip = false;
                    }
                }
                if (((double) (this.yEnd - this.yStart)) * yAly < 0.0d) {
                    if (yAly > 0.0d) {
                        this.verticalFlip = true;
                    } else {
                        this.verticalFlip = false;
                    }
                }
                this.centerX = (float) cX;
                this.centerY = (float) cY;
                this.ovalWidth = (float) Math.abs(xSize2);
                this.ovalHeight = (float) Math.abs(ySize2);
            }
            // Any move invalidates the end handles, but it does not set rectChange.
            this.isMorphChange = true;
        }
    }

    /**
     * Ignores moves under half a unit on both axes. A new arc is rebuilt as in insert; an existing
     * one is resized through moveByValue with the end delta as the total offset.
     */
    public void setEndPoint(float x, float y) {
        if (Math.abs(this.xEnd - x) >= 0.5d || Math.abs(this.yEnd - y) >= 0.5d) {
            if (this.isNew) {
                this.ovalWidth = Math.abs(x - this.xStart) * 2.0f;
                if (this.ovalWidth == 0.0f) {
                    this.ovalWidth = 5.0f;
                }
                this.ovalHeight = Math.abs(y - this.yStart) * 2.0f;
                if (this.ovalHeight == 0.0f) {
                    this.ovalHeight = 5.0f;
                }
                this.centerX = this.xStart;
                this.centerY = y;
                this.xEnd = x;
                this.yEnd = y;
                this.shapeChanged = true;
                if (this.xStart > x) {
                    this.horizonFlip = true;
                } else {
                    this.horizonFlip = false;
                }
                if (this.yStart > y) {
                    this.verticalFlip = true;
                } else {
                    this.verticalFlip = false;
                }
                this.startAngle = 90.0f;
                this.extent = -90.0f;
                return;
            }
            moveByValue(0.0f, 0.0f, x - this.xEnd, y - this.yEnd, 2);
        }
    }

    public void setFinish() {
    }

    /**
     * Moves one end of the sweep to a displayed angle, with handle 0 moving the start and any
     * other value moving the end. The adjust values and isMorphChange are updated afterwards.
     */
    public void setMorphPoint(double angle, int handle) {
        float end;
        float cend;
        if (!this.isNew) {
            if (angle < 0.0d) {
                angle += 360.0d;
            }
            // For an existing arc, the current start is mapped to displayed space, and the new
            // start is mapped back to stored space for saving. The fixed end is the displayed
            // start plus displayed sweep, wrapped into 0–360.
            if (handle == 0) {
                float start = this.startAngle;
                end = (float) angle;
                float extent2 = this.extent;
                float newStart;
                if (this.horizonFlip) {
                    float start2 = 180.0f - start;
                    if (start2 < 0.0f) {
                        start = start2 + 360.0f;
                    } else {
                        start = start2;
                    }
                    newStart = 180.0f - end;
                    if (newStart < 0.0f) {
                        newStart += 360.0f;
                    }
                    extent2 = -extent2;
                } else {
                    newStart = end;
                }
                if (this.verticalFlip) {
                    start = 360.0f - start;
                    newStart = 360.0f - newStart;
                    extent2 = -extent2;
                }
                cend = start + extent2;
                if (cend < 0.0f) {
                    cend += 360.0f;
                } else if (cend > 360.0f) {
                    cend -= 360.0f;
                }
                this.startAngle = newStart;
            } else {
                // Moving the end keeps the start fixed, mapped to displayed space without wrapping
                // after the vertical step.
                cend = (float) angle;
                end = this.startAngle;
                if (this.horizonFlip) {
                    float end2 = 180.0f - end;
                    if (end2 < 0.0f) {
                        end = end2 + 360.0f;
                    } else {
                        end = end2;
                    }
                }
                if (this.verticalFlip) {
                    end = 360.0f - end;
                }
            }
            // For example, with no flips and a box growing right and down, start 90 and sweep −90:
            // dragging the end to 45 gives −45, while dragging it to 180 gives 90, which is then
            // turned into −270.
            this.extent = cend - end;
            // When the box spans grow in the same direction on both axes, the sweep is forced
            // non-positive by subtracting 360. Otherwise it is forced non-negative by adding 360.
            if ((this.xEnd > this.xStart && this.yEnd > this.yStart) || (this.xEnd < this.xStart && this.yEnd < this.yStart)) {
                if (cend > end) {
                    this.extent += -360.0f;
                }
            } else if (cend < end) {
                this.extent += 360.0f;
            }
            // Each flip negates the sweep back into stored space, so both flips together leave it
            // unchanged.
            if (this.horizonFlip) {
                this.extent = -this.extent;
            }
            if (this.verticalFlip) {
                this.extent = -this.extent;
            }
            this.rectChange = true;
        } else {
            // For a new arc, handle 0 stores the angle as is. The end handle computes the sweep
            // against the stored start and then applies the flip mapping to both angles.
            if (angle < 0.0d) {
                angle += 360.0d;
            }
            if (handle == 0) {
                this.startAngle = (float) angle;
            } else {
                if ((this.xEnd > this.xStart && this.yEnd > this.yStart) || (this.xEnd < this.xStart && this.yEnd < this.yStart)) {
                    this.extent = (float) (angle - ((double) this.startAngle));
                    if (angle > ((double) this.startAngle)) {
                        this.extent += -360.0f;
                    }
                } else {
                    this.extent = (float) (angle - ((double) this.startAngle));
                    if (angle < ((double) this.startAngle)) {
                        this.extent += 360.0f;
                    }
                }
                this.rectChange = true;
                if (this.horizonFlip) {
                    this.startAngle = 180.0f - this.startAngle;
                    if (this.startAngle < 0.0f) {
                        this.startAngle += 360.0f;
                    }
                    this.extent = -this.extent;
                }
                if (this.verticalFlip) {
                    this.startAngle = 360.0f - this.startAngle;
                    this.extent = -this.extent;
                }
            }
        }
        // The adjust values are the negated start and end angles, scaled by 65536 and truncated to
        // int; a start of 90 gives −5898240.
        setAdj(0, (int) ((-this.startAngle) * 65536.0f));
        setAdj(1, (int) (((-(this.startAngle + this.extent)) * 65536.0f)));
        this.isMorphChange = true;
    }

    /**
     * Same as the angle overload, except that the angle comes from a point. The point's direction
     * from the center is negated because screen y grows downward.
     */
    public void setMorphPoint(Point2D point, int handle) {
        float end;
        float cend;
        if (!this.isNew) {
            double phi = -Math.atan2(point.getY() - ((double) this.centerY), point.getX() - ((double) this.centerX));
            // For an existing arc, the geometric angle is passed to EllipseMath.toEllipseAngle
            // together with the oval size.
            double angle = EllipseMath.toEllipseAngle(this.ovalWidth, this.ovalHeight, phi * 180.0d / 3.141592653589793d);
            if (angle < 0.0d) {
                angle += 360.0d;
            }
            if (handle == 0) {
                float start = this.startAngle;
                end = (float) angle;
                float extent2 = this.extent;
                float newStart;
                if (this.horizonFlip) {
                    float start2 = 180.0f - start;
                    if (start2 < 0.0f) {
                        start = start2 + 360.0f;
                    } else {
                        start = start2;
                    }
                    newStart = 180.0f - end;
                    if (newStart < 0.0f) {
                        newStart += 360.0f;
                    }
                    extent2 = -extent2;
                } else {
                    newStart = end;
                }
                if (this.verticalFlip) {
                    start = 360.0f - start;
                    newStart = 360.0f - newStart;
                    extent2 = -extent2;
                }
                cend = start + extent2;
                if (cend < 0.0f) {
                    cend += 360.0f;
                } else if (cend > 360.0f) {
                    cend -= 360.0f;
                }
                this.startAngle = newStart;
            } else {
                cend = (float) angle;
                end = this.startAngle;
                if (this.horizonFlip) {
                    float end2 = 180.0f - end;
                    if (end2 < 0.0f) {
                        end = end2 + 360.0f;
                    } else {
                        end = end2;
                    }
                }
                if (this.verticalFlip) {
                    end = 360.0f - end;
                }
            }
            this.extent = cend - end;
            if ((this.xEnd > this.xStart && this.yEnd > this.yStart) || (this.xEnd < this.xStart && this.yEnd < this.yStart)) {
                if (cend > end) {
                    this.extent += -360.0f;
                }
            } else if (cend < end) {
                this.extent += 360.0f;
            }
            if (this.horizonFlip) {
                this.extent = -this.extent;
            }
            if (this.verticalFlip) {
                this.extent = -this.extent;
            }
            this.rectChange = true;
        } else {
            // For a new arc, dy is scaled by the width and dx by the height, which gives the angle
            // of the point in a frame where the oval is a circle. For example, on an 80×40 oval
            // the point (cx+40, cy−20) gives 45.
            double angle2 = (-Math.atan2((point.getY() - ((double) this.centerY)) * this.ovalWidth, (point.getX() - ((double) this.centerX)) * this.ovalHeight)) * 180.0d / 3.141592653589793d;
            if (angle2 < 0.0d) {
                angle2 += 360.0d;
            }
            if (handle == 0) {
                this.startAngle = (float) angle2;
            } else {
                if ((this.xEnd > this.xStart && this.yEnd > this.yStart) || (this.xEnd < this.xStart && this.yEnd < this.yStart)) {
                    this.extent = (float) (angle2 - ((double) this.startAngle));
                    if (angle2 > ((double) this.startAngle)) {
                        this.extent += -360.0f;
                    }
                } else {
                    this.extent = (float) (angle2 - ((double) this.startAngle));
                    if (angle2 < ((double) this.startAngle)) {
                        this.extent += 360.0f;
                    }
                }
                this.rectChange = true;
                if (this.horizonFlip) {
                    this.startAngle = 180.0f - this.startAngle;
                    if (this.startAngle < 0.0f) {
                        this.startAngle += 360.0f;
                    }
                    this.extent = -this.extent;
                }
                if (this.verticalFlip) {
                    this.startAngle = 360.0f - this.startAngle;
                    this.extent = -this.extent;
                }
            }
        }
        setAdj(0, (int) ((-this.startAngle) * 65536.0f));
        setAdj(1, (int) (((-(this.startAngle + this.extent)) * 65536.0f)));
        this.isMorphChange = true;
    }

    /**
     * Sizes are stored as absolute values; direction is kept only in the flip flags.
     */
    public void setOvalData(float w, float h, float cx, float cy) {
        this.ovalWidth = Math.abs(w);
        this.ovalHeight = Math.abs(h);
        this.centerX = cx;
        this.centerY = cy;
    }

    /**
     * The flip flags follow the signs of width and height as left by the base class.
     */
    public void setStartEnd(float x1, float y1, float x2, float y2) {
        super.setStartEnd(x1, y1, x2, y2);
        this.horizonFlip = this.width < 0.0f;
        this.verticalFlip = this.height < 0.0f;
    }

    /**
     * Stores both angles in stored space as given, without wrapping them or marking the path,
     * handles or box as changed.
     */
    public void setStartExtAngle(float start, float extent2) {
        this.startAngle = start;
        this.extent = extent2;
    }

    /**
     * Compares exactly, with no half-unit threshold. A new arc only moves its start corner; an
     * existing one is resized by the start delta through moveByValue.
     */
    public void setStartPoint(float x, float y) {
        if (this.xStart != x || this.yStart != y) {
            if (this.isNew) {
                this.xStart = x;
                this.yStart = y;
                this.shapeChanged = true;
                return;
            }
            moveByValue(x - this.xStart, y - this.yStart, 0.0f, 0.0f, 2);
        }
    }

    void setSubPath(Handle[] paths) {
    }
}

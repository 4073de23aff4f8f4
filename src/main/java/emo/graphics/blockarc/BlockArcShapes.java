package emo.graphics.blockarc;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Area;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.Shape;

import emo.graphics.shapes.BaseShape;

/**
 * Builds the block arc and donut geometry in the 21600 x 21600 coordinate space
 * of a shape and maps it onto the shape's bounds.
 */
public class BlockArcShapes {

	/**
	 * The arc's bounding square has side 2 * radius around the centre. For centre 10800 and radius
	 * 5000 it runs from 5800 to 15800 on both axes.
	 */
	private static com.android.java.awt.geom.Arc2D.Double createArc(double centerX, double centerY, double radius,
			double startPointInAngle, double extent, int type) {
		double width = 2 * radius;
		double height = 2 * radius;
		double x = centerX - radius;
		double y = centerY - radius;

		return new com.android.java.awt.geom.Arc2D.Double(x, y, width, height, startPointInAngle, extent, type);
	}

	public static GeneralPath createBlockArc(BaseShape entity) {
		// adj holds four points (x, y pairs) in the 0 to 21600 coordinate space whose
		// centre is (10800, 10800)

		int[] adj = entity.getAdj();

		Point2D.Float startPoint = new Point2D.Float(adj[0], adj[1]);
		Point2D.Float startPoint1 = new Point2D.Float(adj[2], adj[3]);
		Point2D.Float mainEndPoint = new Point2D.Float(adj[4], adj[5]);
		Point2D.Float endPoint = new Point2D.Float(adj[6], adj[7]);

		// Both radii are distances from the centre (10800, 10800). For example, (16200, 10800)
		// gives 5400.
		double outerRadius = Math.sqrt((mainEndPoint.x - 10800) * (mainEndPoint.x - 10800)
				+ (mainEndPoint.y - 10800) * (mainEndPoint.y - 10800));
		double innerRadius = Math.sqrt((endPoint.x - 10800) * (endPoint.x - 10800)
				+ (endPoint.y - 10800) * (endPoint.y - 10800));

		// This is 2 * innerRadius - outerRadius, used as the radius of the inner arc. For example,
		// outer 8000 and inner 6000 give 4000.
		double smallEdgeLength = innerRadius - (outerRadius - innerRadius);

		// Intersection of the inner circle with the line through mainEndPoint and
		// startPoint1, taken in the same quadrant as mainEndPoint
		Point2D.Float[] thirdPoints = intersectCircleLine(innerRadius, mainEndPoint, startPoint1);
		Point2D.Float thirdPoint = thirdPoints[0];
		// When the first intersection is outside mainEndPoint's quadrant, the second one is used.
		// Points exactly on 10800 count as inside either neighbouring quadrant.
		if (mainEndPoint.x >= 10800 && mainEndPoint.y <= 10800 && (thirdPoint.x < 10800 || thirdPoint.y > 10800))
			thirdPoint = thirdPoints[1];
		else if (mainEndPoint.x <= 10800 && mainEndPoint.y <= 10800 && (thirdPoint.x > 10800 || thirdPoint.y > 10800))
			thirdPoint = thirdPoints[1];
		else if (mainEndPoint.x <= 10800 && mainEndPoint.y >= 10800 && (thirdPoint.x > 10800 || thirdPoint.y < 10800))
			thirdPoint = thirdPoints[1];
		else if (mainEndPoint.x >= 10800 && mainEndPoint.y >= 10800 && (thirdPoint.x < 10800 || thirdPoint.y < 10800))
			thirdPoint = thirdPoints[1];

		// Calculate fourth edge point (startPoint1 mirrored through thirdPoint)
		Point2D.Float fourthPoint = new Point2D.Float();
		fourthPoint.x = thirdPoint.x - startPoint1.x + thirdPoint.x;
		fourthPoint.y = thirdPoint.y - startPoint1.y + thirdPoint.y;

		// Calculate inner arc end point (mainEndPoint mirrored through thirdPoint)
		Point2D.Float innerArcEndPoint = new Point2D.Float(thirdPoint.x + thirdPoint.x - mainEndPoint.x,
				thirdPoint.y + thirdPoint.y - mainEndPoint.y);

		// Main arc
		double angle1 = angleOf(startPoint);
		double angle2 = angleOf(mainEndPoint);
		double sweepAngle = angle2 - angle1;

		int angleRegion1 = quadrant(angle1);
		int angleRegion2 = quadrant(angle2);

		// If the end angle is in region 1 to 3 and the start region is not past it, 360 is
		// subtracted. For example, start 100 and end 170 give 70, which becomes -290. An end angle
		// in region 0 is never adjusted.
		if (angleRegion2 == 1 && angleRegion1 <= 1) {
			sweepAngle -= 360;
		} else if (angleRegion2 == 2 && angleRegion1 < 2) {
			sweepAngle -= 360;
		} else if (angleRegion2 == 3 && angleRegion1 < 3) {
			sweepAngle -= 360;
		}

		com.android.java.awt.geom.Arc2D.Double bigArc = createArc(10800, 10800, outerRadius, angle1, sweepAngle, 0);

		// Outline: main arc, edge points, then the inner arc
		GeneralPath block = new GeneralPath();
		block.append(bigArc, true);
		block.lineTo(fourthPoint.x, fourthPoint.y);
		block.lineTo(endPoint.x, endPoint.y);
		block.lineTo(startPoint1.x, startPoint1.y);
		block.lineTo(innerArcEndPoint.x, innerArcEndPoint.y);

		// inner arc (reverse direction)
		angle1 = angleOf(innerArcEndPoint);
		angle2 = angleOf(startPoint);
		sweepAngle = angle2 - angle1;

		angleRegion1 = quadrant(angle1);
		angleRegion2 = quadrant(angle2);

		// This mirrors the main arc's adjustment. The inner arc runs back towards startPoint, so
		// 360 is added instead.
		if (angleRegion1 == 1 && angleRegion2 <= 1) {
			sweepAngle += 360;
		} else if (angleRegion1 == 2 && angleRegion2 < 2) {
			sweepAngle += 360;
		} else if (angleRegion1 == 3 && angleRegion2 < 3) {
			sweepAngle += 360;
		}

		// The inner arc uses smallEdgeLength, not innerRadius, as its radius.
		com.android.java.awt.geom.Arc2D.Double smallArc = createArc(10800, 10800, smallEdgeLength, angle1, sweepAngle, 0);
		block.append(smallArc, true);
		block.closePath();

		return applyShapeTransform(entity, block);
	}

	/**
	 * Calculates both intersections of the circle of radius r around (10800, 10800)
	 * with the line through the two given points.
	 */
	private static Point2D.Float[] intersectCircleLine(double r, Point2D.Float GC, Point2D.Float TC) {
		// Substituting y = m x + b into the circle equation gives (m^2 + 1) x^2 + (2 m (b - yHat)
		// - 2 xHat) x + ((b - yHat)^2 + xHat^2 - r^2) = 0. b4ac is the linear coefficient and det
		// is 4AC.
		double yHat = 10800;
		double xHat = 10800;
		// If both points share an x value the slope is not finite, and so neither are the results.
		double m = (GC.y - TC.y) / (GC.x - TC.x); // Slope
		double b = TC.y - m * TC.x; // y-intercept

		double tom = b - yHat; // b-yHat
		double slopePart = m * m + 1; // m^2 + 1
		double b4ac = tom * 2 * m - 2 * xHat;
		double det = 4 * slopePart * (tom * tom + xHat * xHat - r * r);
		// If the line misses the circle the root is NaN, and so are both points.
		double dl = Math.sqrt(b4ac * b4ac - det);

		double twoA = 2 * slopePart;
		double x0 = (-b4ac + dl) / twoA;
		double x1 = (-b4ac - dl) / twoA;
		double y0 = m * x0 + b;
		double y1 = m * x1 + b;

		return new Point2D.Float[] { new Point2D.Float((float) x0, (float) y0), new Point2D.Float((float) x1, (float) y1) };
	}

	/**
	 * Angle of the point around the centre (10800, 10800), in degrees.
	 */
	private static double angleOf(Point2D.Float p2) {
		// The vector points from p2 to the centre, and the result lies in [0, 360). Because y
		// grows downwards, (16200, 10800) gives 0 and (10800, 5400) gives 90. The centre itself
		// gives 180.
		float dy = 10800f - p2.y;
		float dx = 10800f - p2.x;
		double angle_1 = Math.atan2(dy, dx);

		return (Math.PI - angle_1) / Math.PI * 180;
	}

	/**
	 * figure out the quadrant in which this angle lies.
	 * 
	 * @param angle in degrees.
	 * @return the quadrant in which this angle lies.
	 */
	private static final int quadrant(double angle) {
		// A boundary angle belongs to the lower region, so 90 is region 0 and 180 is region 1.
		if (angle >= 0 && angle <= 90)
			return 0;
		else if (angle > 90 && angle <= 180)
			return 1;
		else if (angle > 180 && angle <= 270)
			return 2;
		else
			return 3;
	}

	public static GeneralPath createDonut(BaseShape entity) {
		double width = Math.abs(entity.getWidth());
		double height = Math.abs(entity.getHeight());

		int[] adj = entity.getAdj();

		// adj[0] is the ring thickness in the 21600 space. The thickness along the longer side is
		// scaled down so the ring is even once stretched. For example, width 200, height 100 and
		// adj 5400 give xo 2700, yo 5400 and an inner rectangle of (2700, 5400, 16200, 10800).
		int xo = adj[0];
		int yo = xo;

		if (width > height)
			xo = (int) (xo * (height / width));
		else
			yo = (int) (yo * (width / height));

		Rectangle boundingRect = new Rectangle(0, 0, 21600, 21600);
		Rectangle boundedRect = new Rectangle(xo, yo, 21600 - xo - xo, 21600 - yo - yo);

		// create outer rect
		Area swappingArea = new Area(boundingRect);

		// create inner rect
		Area secondArea = new Area(boundedRect);

		swappingArea.subtract(secondArea);

		return applyShapeTransform(entity, new GeneralPath(swappingArea));
	}

	private static GeneralPath applyShapeTransform(BaseShape entity, GeneralPath shape) {

		float xStart = entity.getStartX();
		float yStart = entity.getStartY();
		double width = Math.abs(entity.getWidth());
		double height = Math.abs(entity.getHeight());

		double horzPixelPerUnit = entity.getWidth() / entity.getCoordWidth();
		double vertPixelPerUnit = entity.getHeight() / entity.getCoordHeight();

		int[] adj = entity.getAdj();
		int xo = adj[0];

		AffineTransform xfm = new AffineTransform();
		// Translating first means points are scaled and then offset by the start point. The signed
		// width and height are used, so a negative size mirrors the shape. For example, width 216
		// over coordWidth 21600 gives 0.01 per unit.
		xfm.translate(xStart, yStart);
		xfm.scale(horzPixelPerUnit, vertPixelPerUnit);
		Shape s = xfm.createTransformedShape(shape);
		return new GeneralPath(s);
	}
}

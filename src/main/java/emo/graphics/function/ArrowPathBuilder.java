/*
 * Computes where arrowheads sit on a line path and builds their outlines. recordEndpoints or
 * recordEndpointPair stores a path's first and last points in the fields, plus a direction angle
 * in degrees at each end. buildArrowPath and createArrowShape then pass those stored points and
 * angles to ArrowShapes. cutPath separately shortens a path so the stroke stops where a circle of
 * each arrow's length, centred on the subpath start and on the final point, crosses it. State
 * lives in one lazily created instance, so a record call must come before the build calls for the
 * same line, and the next record call overwrites it.
 */
package emo.graphics.function;

import com.android.java.awt.Shape;
import com.android.java.awt.geom.PathIterator;
import com.android.java.awt.geom.Point2D;
import emo.dialog.texture.ArrowShapes;
import emo.graphics.shapes.BaseShape;
import emo.graphics.wordart.EllipseMath;

import java.util.Vector;

public class ArrowPathBuilder {

	/**
	 * Both angles are in degrees, set by updateAngle, and truncated to int when handed to
	 * ArrowShapes.
	 */
	private float startAngle;

	private float endAngle;

	/**
	 * The points keep their values between calls; an empty path or one ending in a moveTo leaves
	 * the previous line's values in place.
	 */
	private float startX;

	private float startY;

	private float endX;

	private float endY;

	/**
	 * Creates the single instance on the first call; every caller then reads and overwrites the
	 * same point and angle fields.
	 */
	public static ArrowPathBuilder getInstance() {
		if (instance == null)
			instance = new ArrowPathBuilder();
		return instance;
	}

	/**
	 * Stores the direction from the reference point (lastX, lastY) to the stored start or end
	 * point, converting the radians from EllipseMath.getAngle to degrees, e.g. π/2 becomes 90. It
	 * reads the stored point, so setPoint for that end must run first.
	 */
	private void updateAngle(double lastX, double lastY, boolean isStart) {
		double x1 = lastX;
		double y1 = lastY;
		float x2 = isStart ? startX : endX;
		float y2 = isStart ? startY : endY;
		float angle = (float) (EllipseMath.getAngle(x1, y1, x2, y2) / Math.PI * 180);
		if (isStart) {
			startAngle = angle;
		} else {
			endAngle = angle;
		}
	}

	private void setPoint(float x, float y, boolean isStart) {
		if (isStart) {
			startX = x;
			startY = y;
		} else {
			endX = x;
			endY = y;
		}
	}

	/**
	 * Just record two endpoints of the path. 1. The first point 2. The last point
	 */
	public void recordEndpoints(Shape path) {
		// The start angle comes from the second segment's first coordinate pair (a curve's first
		// control point) toward the start. The end angle comes from the point before the final
		// endpoint: the previous on-path point for a line, or the last control point for a curve.
		PathIterator pi = path.getPathIterator(null);
		float[] pCoords = new float[6];
		if (!pi.isDone()) {
			// 第一个点
			int pathType = pi.currentSegment(pCoords);
			setPoint(pCoords[0], pCoords[1], true);
			pi.next();
			// curPoint trails one segment behind: after the loop it holds the endpoint of the
			// segment before the last one. For a path of a moveTo and one other segment the loop
			// never runs, so it stays at the start point.
			Point2D curPoint = new Point2D.Float(pCoords[0], pCoords[1]);
			Point2D lastPoint = new Point2D.Float(pCoords[0], pCoords[1]);
			// 移到第二个点
			if (!pi.isDone()) {
				pathType = pi.currentSegment(pCoords);
				pi.next();
			}
			// 修改开始点的角度
			updateAngle(pCoords[0], pCoords[1], true);
			while (!pi.isDone()) {
				lastPoint.setLocation(curPoint);
				// pathType still names the segment read in the previous round, so curPoint
				// advances to that segment's endpoint before pCoords is overwritten.
				switch (pathType) {
				case PathIterator.SEG_MOVETO:
					break;
				case PathIterator.SEG_LINETO:
					curPoint.setLocation(pCoords[0], pCoords[1]);
					break;
				case PathIterator.SEG_QUADTO:
					curPoint.setLocation(pCoords[2], pCoords[3]);
					break;
				case PathIterator.SEG_CUBICTO:
					curPoint.setLocation(pCoords[4], pCoords[5]);
					break;
				default:
					break;
				}
				pathType = pi.currentSegment(pCoords);
				pi.next();
			}
			// The final endpoint sits at index 0-1 for lines, 2-3 for quads and 4-5 for cubics; a
			// final moveTo or close leaves the end point and angle as they were.
			switch (pathType) {
			case PathIterator.SEG_MOVETO:
				// 最后一个点是一个move点
				break;
			case PathIterator.SEG_LINETO:
				setPoint(pCoords[0], pCoords[1], false);
				updateAngle(curPoint.getX(), curPoint.getY(), false);
				break;
			case PathIterator.SEG_QUADTO:
				setPoint(pCoords[2], pCoords[3], false);
				updateAngle(pCoords[0], pCoords[1], false);
				break;
			case PathIterator.SEG_CUBICTO:
				setPoint(pCoords[4], pCoords[5], false);
				updateAngle(pCoords[2], pCoords[3], false);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Record two endpoints of the path which could have two parts. 1. The first
	 * point 2. The last point
	 */
	public void recordEndpointPair(Shape path1, Shape path2) {
		// Without a second path this behaves exactly like recordEndpoints.
		if (path2 == null) {
			recordEndpoints(path1);
			return;
		}

		// path1 supplies both endpoints, and path2 only supplies reference points for the angles:
		// its first point for the start angle and its last point for the end angle.
		PathIterator pi = path1.getPathIterator(null);
		PathIterator pi2 = path2.getPathIterator(null);
		float[] pCoords = new float[6];
		if (!pi.isDone()) {
			// 第一个点
			int pathType = pi.currentSegment(pCoords);
			setPoint(pCoords[0], pCoords[1], true);

			// 移到最后一个点
			while (true) {
				pi.next();
				if (pi.isDone())
					break;
				pathType = pi.currentSegment(pCoords);
			}
			switch (pathType) {
			case PathIterator.SEG_MOVETO:
				// 最后一个点是一个move点
				break;
			case PathIterator.SEG_LINETO:
				setPoint(pCoords[0], pCoords[1], false);
				break;
			case PathIterator.SEG_QUADTO:
				setPoint(pCoords[2], pCoords[3], false);
				break;
			case PathIterator.SEG_CUBICTO:
				setPoint(pCoords[4], pCoords[5], false);
				break;
			default:
				break;
			}
		}
		// setPoint ran above, so the angles are measured toward path1's endpoints; if path1 was
		// empty these are still the previous call's points.
		if (!pi2.isDone()) {
			// 第二个路径的第一个点决定开始点的角度
			int pathType = pi2.currentSegment(pCoords);
			updateAngle(pCoords[0], pCoords[1], true);
			// 移到最后一个点
			while (true) {
				pi2.next();
				if (pi2.isDone())
					break;
				pathType = pi2.currentSegment(pCoords);
			}
			// A final moveTo returns without touching the end angle.
			switch (pathType) {
			case PathIterator.SEG_MOVETO:
				// 最后一个点是一个move点
				return;
			case PathIterator.SEG_LINETO:
				updateAngle(pCoords[0], pCoords[1], false);
				break;
			case PathIterator.SEG_QUADTO:
				updateAngle(pCoords[2], pCoords[3], false);
				break;
			case PathIterator.SEG_CUBICTO:
				updateAngle(pCoords[4], pCoords[5], false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Snapshot of one path segment that copies the first six values of the given array, so the
	 * caller can reuse its buffer; the array must hold at least six floats.
	 */
	static class PathSegment {
		float[] coords = new float[6];

		public PathSegment(float[] coords, int type) {
			for (int i = 0; i < this.coords.length; i++)
				this.coords[i] = coords[i];
			this.type = type;
		}

		/**
		 * The initializer value 4 is PathIterator.SEG_CLOSE, but the constructor always replaces
		 * it with its argument.
		 */
		int type = 4;

		/**
		 * Lists all six coordinates, each followed by "| ", then the segment type.
		 */
		@Override
		public String toString() {

			float[] data = coords;

			int n = data.length;

			String info = "";
			for (int i = 0; i < n; i++) {
				info += data[i] + "| ";
			}
			return info + "tpye:" + type;
		}
	}

	/**
	 * Returns cutShape trimmed at each end that has an arrow (style > 0), or null when cutShape is
	 * null. The new start is where a circle of the begin-arrow length around the subpath's moveTo
	 * point crosses the path. The new end is where a circle of the end-arrow length around the
	 * final point crosses it. A path ending in close throws.
	 */
	public Shape cutPath(BaseShape shape, float strokeWidth, com.android.java.awt.geom.GeneralPath cutShape) {
		if (cutShape == null)
			return null;
		com.android.java.awt.geom.GeneralPath targetShape = new com.android.java.awt.geom.GeneralPath();
		double beginCutArrowSize = getArrowLength(shape.getBeginArrowStyle(), shape.getBeginArrowSize(), strokeWidth);
		double endCutArrowSize = getArrowLength(shape.getEndArrowStyle(), shape.getEndArrowSize(), strokeWidth);
		// 三条线，分别为起线段，端线段，中间线段
		boolean hasFoundStartArrowPoint = shape.getBeginArrowStyle() <= 0;
		boolean hasFoundEndArrowPoint = shape.getEndArrowStyle() <= 0;
		// 属性目标线段仅当找到了相应的点才被使用
		Point2D endArrowPoint;

		PathIterator pi = cutShape.getPathIterator(null);
		float[] pCoords = new float[6];
		Vector<PathSegment> segments = new Vector<PathSegment>();
		// After this loop, buf and pCoords hold the last segment, whose endpoint becomes the
		// centre of the end cut circle.
		int buf = 0;
		while (!pi.isDone()) {
			buf = pi.currentSegment(pCoords);
			segments.add(new PathSegment(pCoords, buf));
			pi.next();
		}
		switch (buf) {
		case PathIterator.SEG_MOVETO:
		case PathIterator.SEG_LINETO:
			endArrowPoint = new Point2D.Float(pCoords[0], pCoords[1]);
			break;
		case PathIterator.SEG_QUADTO:
			endArrowPoint = new Point2D.Float(pCoords[2], pCoords[3]);
			break;
		case PathIterator.SEG_CUBICTO:
			endArrowPoint = new Point2D.Float(pCoords[4], pCoords[5]);
			break;
		case PathIterator.SEG_CLOSE:
			throw new java.lang.IllegalArgumentException("Shape is closed.Can't be cutted.");
		default:
			throw new java.lang.IllegalArgumentException("End arrow type error: " + buf);
		}
		pi = cutShape.getPathIterator(null);
		Point2D lastPoint = new Point2D.Float();
		Point2D startPoint = new Point2D.Float();
		// 复制到此序号为止，找到结束点时被缩短
		int n = segments.size();
		com.android.java.awt.geom.GeneralPath preTerm = new com.android.java.awt.geom.GeneralPath();
		com.android.java.awt.geom.GeneralPath endTerm = new com.android.java.awt.geom.GeneralPath();
		com.android.java.awt.geom.QuadCurve2D tempLine = new com.android.java.awt.geom.QuadCurve2D.Float();
		com.android.java.awt.geom.CubicCurve2D curve = new com.android.java.awt.geom.CubicCurve2D.Float();
		// end is the index of the segment holding the start crossing (-1 until found). n drops to
		// the index of the segment holding the end crossing. preTerm holds the start segment from
		// its crossing onward; endTerm holds the end segment up to its crossing.
		int end = -1;
		int pseudoEnd = -1;
		// isStart stays true until the start crossing is found. That segment is then run again
		// (i--) with isStart false, so the end crossing can be searched in the same segment.
		boolean isStart = true;
		for (int i = 0; i < n; i++) {
			// 当开始和结束都被找到时，直接退出循环
			if (hasFoundStartArrowPoint && hasFoundEndArrowPoint)
				break;
			PathSegment segment = segments.get(i);
			int segmentType = segment.type;
			float[] coords = segment.coords;

			if (hasFoundStartArrowPoint && hasFoundEndArrowPoint)
				// 当开始和结束都被找到时，直接退出循环
				break;

			switch (segmentType) {
			case PathIterator.SEG_CUBICTO:
				float x1 = coords[0];
				float y1 = coords[1];
				float x2 = coords[2];
				float y2 = coords[3];
				float x3 = coords[4];
				float y3 = coords[5];
				// 未找到起点，或结束点落在此线段上时，展开曲线查找
				boolean isOver = !hasFoundStartArrowPoint
						|| Point2D.distance(coords[4], coords[5], endArrowPoint.getX(), endArrowPoint.getY()) < endCutArrowSize
								&& Point2D.distance(lastPoint.getX(), lastPoint.getY(), endArrowPoint.getX(),
										endArrowPoint.getY()) >= endCutArrowSize;

				// The cubic is expanded only when the start crossing is still missing, or when it
				// ends inside the end circle but begins on or outside it and so contains the end
				// crossing. Otherwise only the pen position moves on.
				if (!isOver) {// 没有结束

					lastPoint.setLocation(coords[4], coords[5]);
				} else {// 已经结束（找到结束点）(现在在这之前)
					curve.setCurve(lastPoint.getX(), lastPoint.getY(), x1, y1, x2, y2, x3, y3);
					PathIterator curvePi;

					// On the re-run of the start segment (i == end, isStart false), the remainder
					// already in preTerm is flattened instead of the full curve. The 0.001
					// flatness keeps chord points close to the curve, so the circle crossing lands
					// near it.
					if (i != end || isStart)
						curvePi = curve.getPathIterator(null, 0.001f);
					else
						curvePi = preTerm.getPathIterator(null, 0.001f);
					if (!curvePi.isDone()) {
						float[] curveCoords = new float[6];

						curvePi.currentSegment(curveCoords);
						if (!isStart) {
							endTerm.reset();
							endTerm.moveTo(curveCoords[0], curveCoords[1]);
						}
						// pointBuff holds the previous chord point. The first chord whose far
						// point reaches the start circle, or falls inside the end circle, is
						// intersected with that circle to get the exact cut.
						Point2D.Float pointBuff = new Point2D.Float(curveCoords[0], curveCoords[1]);
						boolean canBreak = false;
						while (!curvePi.isDone() && !canBreak) {
							curvePi.currentSegment(curveCoords);
							double dist;
							if (isStart)
								dist = Point2D.distance(startPoint.getX(), startPoint.getY(), curveCoords[0],
										curveCoords[1]);
							else
								dist = Point2D.distance(endArrowPoint.getX(), endArrowPoint.getY(), curveCoords[0],
										curveCoords[1]);
							if (!hasFoundStartArrowPoint && dist >= beginCutArrowSize) {
								EllipseMath.LineSegment targetLine = new EllipseMath.LineSegment(pointBuff.getX(),
										pointBuff.getY(), curveCoords[0], curveCoords[1]);
								EllipseMath.CircleLineIntersector intersector = new EllipseMath.CircleLineIntersector();
								intersector.centerX = startPoint.getX();
								intersector.centerY = startPoint.getY();
								intersector.radius = beginCutArrowSize;

								double[] circleInts = intersector.getIntersections(targetLine);
								if (circleInts != null) {
									// When two intersections are returned (four values), the
									// second is used if the first lies outside the chord's
									// bounding box; otherwise the first is used.
									if (circleInts.length >= 3 && !((circleInts[1] >= Math.min(curveCoords[1], pointBuff.y))
											&& (circleInts[1] <= Math.max(curveCoords[1], pointBuff.y))
											&& (circleInts[0] >= Math.min(curveCoords[0], pointBuff.x))
											&& (circleInts[0] <= Math.max(curveCoords[0], pointBuff.x)))) {
										pointBuff.setLocation(circleInts[2], circleInts[3]);
									} else {
										pointBuff.setLocation(circleInts[0], circleInts[1]);
									}
									// preTerm starts at the crossing but keeps the whole segment's
									// original control points and endpoint.
									preTerm.moveTo(pointBuff.x, pointBuff.y);
									preTerm.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
								}
								end = i;
								hasFoundStartArrowPoint = true;
								// 以非开始状态重新处理此线段
								i--;
								canBreak = true;
							} else if (hasFoundStartArrowPoint && !hasFoundEndArrowPoint && dist <= endCutArrowSize) {
								// 找到了结束点
								EllipseMath.LineSegment targetLine = new EllipseMath.LineSegment(pointBuff.getX(),
										pointBuff.getY(), curveCoords[0], curveCoords[1]);
								EllipseMath.CircleLineIntersector intersector = new EllipseMath.CircleLineIntersector();
								intersector.centerX = endArrowPoint.getX();
								intersector.centerY = endArrowPoint.getY();
								intersector.radius = endCutArrowSize;
								double[] circleInts = intersector.getIntersections(targetLine);
								if (circleInts != null) {
									if (circleInts.length >= 3 && !((circleInts[1] >= Math.min(curveCoords[1], pointBuff.y))
											&& (circleInts[1] <= Math.max(curveCoords[1], pointBuff.y))
											&& (circleInts[0] >= Math.min(curveCoords[0], pointBuff.x))
											&& (circleInts[0] <= Math.max(curveCoords[0], pointBuff.x)))) {
										curveCoords[0] = (float) circleInts[2];
										curveCoords[1] = (float) circleInts[3];
									} else {
										curveCoords[0] = (float) circleInts[0];
										curveCoords[1] = (float) circleInts[1];
									}
									// endTerm runs from the first flattened point to the crossing,
									// keeping the first two original control points.
									endTerm.curveTo(coords[0], coords[1], coords[2], coords[3], curveCoords[0],
											curveCoords[1]);
								}
								// Setting n here stops the outer loop and marks this segment as
								// the one replaced by endTerm.
								n = i;
								canBreak = true;
								hasFoundEndArrowPoint = true;
							}
							pointBuff.setLocation(curveCoords[0], curveCoords[1]);
							curvePi.next();
						}
						// In the pass that finds the start crossing, lastPoint stays at the
						// segment start, so the re-run rebuilds the curve from the same point.
						if (!isStart || !hasFoundStartArrowPoint)
							lastPoint.setLocation(coords[4], coords[5]);
					}
				}
				break;
			case PathIterator.SEG_QUADTO:
				// 未找到起点，或结束点落在此线段上时，展开曲线查找
				boolean isQuadOver = !hasFoundStartArrowPoint || !hasFoundEndArrowPoint
						&& !(Point2D.distance(coords[2], coords[3], endArrowPoint.getX(), endArrowPoint.getY()) > endCutArrowSize)
						&& !(Point2D.distance(lastPoint.getX(), lastPoint.getY(), endArrowPoint.getX(),
								endArrowPoint.getY()) <= endCutArrowSize);

				// Since && binds tighter than ||, expansion happens when the start is missing, or
				// when the end is missing, the segment ends within the end circle and lastPoint
				// lies outside it.
				if (!isQuadOver) {// 没有结束
					lastPoint.setLocation(coords[2], coords[3]);
				} else {// 已经结束（找到结束点）(现在在这之前)
					// The quad is flattened into chords at 0.001 flatness; on the re-run of the
					// start segment, the polyline already collected in preTerm is walked instead.
					tempLine.setCurve(lastPoint.getX(), lastPoint.getY(), coords[0], coords[1], coords[2], coords[3]);
					PathIterator linePi;
					if (i != end || isStart)
						linePi = tempLine.getPathIterator(null, 0.001f);
					else
						linePi = preTerm.getPathIterator(null, 0.001f);
					if (!linePi.isDone()) {
						float[] lineCoords = new float[6];

						linePi.currentSegment(lineCoords);
						if (!isStart) {
							endTerm.reset();
							endTerm.moveTo(lineCoords[0], lineCoords[1]);
						}
						Point2D.Float pointBuff = new Point2D.Float(lineCoords[0], lineCoords[1]);
						Point2D previousPoint = new Point2D.Float(lineCoords[0], lineCoords[1]);
						Point2D olderPoint = new Point2D.Float(lineCoords[0], lineCoords[1]);
						boolean canBreak = false;
						// isInsert suppresses one lineTo. In the end pass that is the first chord
						// point, which repeats endTerm's moveTo; in the start pass it is the point
						// right after the crossing.
						boolean isInsert = false;
						while (!linePi.isDone() && !canBreak) {
							linePi.currentSegment(lineCoords);
							double dist;
							if (isStart)
								dist = Point2D.distance(startPoint.getX(), startPoint.getY(), lineCoords[0],
										lineCoords[1]);
							else
								dist = Point2D.distance(endArrowPoint.getX(), endArrowPoint.getY(), lineCoords[0],
										lineCoords[1]);
							if (!hasFoundStartArrowPoint && dist >= beginCutArrowSize) {
								// A chord point exactly on the circle needs no intersection, and
								// preTerm restarts there. Otherwise the crossing is computed on
								// the chord, and preTerm runs from it to the chord point.
								if (dist > beginCutArrowSize) {
									end = i;
									EllipseMath.LineSegment targetLine = new EllipseMath.LineSegment(pointBuff.getX(),
											pointBuff.getY(), lineCoords[0], lineCoords[1]);
									EllipseMath.CircleLineIntersector intersector = new EllipseMath.CircleLineIntersector();
									intersector.centerX = startPoint.getX();
									intersector.centerY = startPoint.getY();
									intersector.radius = beginCutArrowSize;

									double[] circleInts = intersector.getIntersections(targetLine);
									if (circleInts != null) {
										if (circleInts.length >= 3
												&& !((circleInts[1] >= Math.min(lineCoords[1], pointBuff.y))
														&& (circleInts[1] <= Math.max(lineCoords[1], pointBuff.y))
														&& (circleInts[0] >= Math.min(lineCoords[0], pointBuff.x))
														&& (circleInts[0] <= Math.max(lineCoords[0], pointBuff.x)))) {
											pointBuff.setLocation(circleInts[2], circleInts[3]);
										} else {
											pointBuff.setLocation(circleInts[0], circleInts[1]);
										}
										preTerm.moveTo(pointBuff.x, pointBuff.y);
										preTerm.lineTo(lineCoords[0], lineCoords[1]);
									}
								} else {
									end = i;
									preTerm.reset();
									preTerm.moveTo(lineCoords[0], lineCoords[1]);
								}
								// 以非开始状态重新处理此线段
								i--;
								isInsert = true;
								hasFoundStartArrowPoint = true;
							} else if (hasFoundStartArrowPoint) {
								// After the start crossing in the same pass, later chord points
								// extend preTerm, and the segment endpoint is added after the
								// loop.
								if (isStart) {
									if (isInsert) {
										isInsert = false;
									} else {
										preTerm.lineTo(lineCoords[0], lineCoords[1]);
									}
								} else if (!hasFoundEndArrowPoint) {
									// A point inside the end circle is replaced by the chord's
									// crossing with it, while a point exactly on the circle is
									// kept as is. Either one ends the search and marks this
									// segment via n = i.
									if (dist <= endCutArrowSize) {
										if (dist < endCutArrowSize) {
											EllipseMath.LineSegment targetLine = new EllipseMath.LineSegment(
													pointBuff.getX(), pointBuff.getY(), lineCoords[0], lineCoords[1]);
											EllipseMath.CircleLineIntersector intersector = new EllipseMath.CircleLineIntersector();
											intersector.centerX = endArrowPoint.getX();
											intersector.centerY = endArrowPoint.getY();
											intersector.radius = endCutArrowSize;

											double[] circleInts = intersector.getIntersections(targetLine);

											if (circleInts != null) {
												if (circleInts.length >= 3
														&& !((circleInts[1] >= Math.min(lineCoords[1], pointBuff.y))
																&& (circleInts[1] <= Math.max(lineCoords[1], pointBuff.y))
																&& (circleInts[0] >= Math.min(lineCoords[0], pointBuff.x))
																&& (circleInts[0] <= Math.max(lineCoords[0],
																		pointBuff.x)))) {
													lineCoords[0] = (float) circleInts[2];
													lineCoords[1] = (float) circleInts[3];
												} else {
													lineCoords[0] = (float) circleInts[0];
													lineCoords[1] = (float) circleInts[1];
												}
											}
										}
										canBreak = true;
										n = i;
									}
									if (isInsert)
										endTerm.lineTo(lineCoords[0], lineCoords[1]);
									else
										isInsert = true;
									if (canBreak)
										endTerm.lineTo(lineCoords[0], lineCoords[1]);
								}
							}
							olderPoint.setLocation(previousPoint);
							previousPoint.setLocation(pointBuff);
							pointBuff.setLocation(lineCoords[0], lineCoords[1]);
							linePi.next();
						}
						// After the start pass, preTerm is closed off at the segment's true
						// endpoint; in any other pass the pen just moves there.
						if (isStart && hasFoundStartArrowPoint) {
							preTerm.lineTo(coords[2], coords[3]);
						} else
							lastPoint.setLocation(coords[2], coords[3]);
					}
				}
				break;
			case PathIterator.SEG_LINETO:
				// Lines use the same selection rule as quads but skip flattening: the circle is
				// intersected directly with the segment from lastPoint to its endpoint.
				if (!hasFoundStartArrowPoint || !hasFoundEndArrowPoint
						&& !(Point2D.distance(coords[0], coords[1], endArrowPoint.getX(), endArrowPoint.getY()) > endCutArrowSize)
						&& !(Point2D.distance(lastPoint.getX(), lastPoint.getY(), endArrowPoint.getX(),
								endArrowPoint.getY()) <= endCutArrowSize)) {
					EllipseMath.CircleLineIntersector intersector;
					if (isStart) {// 第一个线段是作为头的线段
						intersector = new EllipseMath.CircleLineIntersector();
						intersector.centerX = startPoint.getX();
						intersector.centerY = startPoint.getY();
						intersector.radius = beginCutArrowSize;
					} else {
						intersector = new EllipseMath.CircleLineIntersector();
						intersector.centerX = endArrowPoint.getX();
						intersector.centerY = endArrowPoint.getY();
						intersector.radius = endCutArrowSize;
						endTerm.reset();
						endTerm.moveTo((float) lastPoint.getX(), (float) lastPoint.getY());
					}
					// Each round of the loop below takes one intersection. After the start
					// crossing, a second round tests the rest of the same line against the end
					// circle, so one line can receive both cuts.
					double[] basicInts = intersector.getIntersections(
							new EllipseMath.LineSegment(lastPoint.getX(), lastPoint.getY(), coords[0], coords[1]));

					boolean register = true;
					while (register) {
						if (basicInts != null) {
							boolean noEnd = false;

							// An intersection counts only inside the bounding box of lastPoint and
							// the segment end. The second one, when returned, is tried next; with
							// neither inside, the pen moves to the segment end.
							if (basicInts[1] >= Math.min(coords[1], lastPoint.getY())
									&& basicInts[1] <= Math.max(coords[1], lastPoint.getY())
									&& basicInts[0] >= Math.min(coords[0], lastPoint.getX())
									&& basicInts[0] <= Math.max(coords[0], lastPoint.getX())) {
								lastPoint.setLocation(basicInts[0], basicInts[1]);
								noEnd = true;
							} else if (!(basicInts.length <= 3) && basicInts[2] >= Math.min(coords[0], lastPoint.getX())
									&& basicInts[2] <= Math.max(coords[0], lastPoint.getX())
									&& basicInts[3] >= Math.min(coords[1], lastPoint.getY())
									&& basicInts[3] <= Math.max(coords[1], lastPoint.getY())) {
								lastPoint.setLocation(basicInts[2], basicInts[3]);
								noEnd = true;
							} else {
								lastPoint.setLocation(coords[0], coords[1]);
							}

							// The first crossing is the start cut: preTerm and endTerm both begin
							// there and preTerm runs to the segment end. lastPoint now sits at the
							// crossing, so the end circle is tested only on the remaining piece.
							if (noEnd && !hasFoundStartArrowPoint) {
								preTerm.moveTo((float) lastPoint.getX(), (float) lastPoint.getY());
								endTerm.moveTo((float) lastPoint.getX(), (float) lastPoint.getY());
								preTerm.lineTo(coords[0], coords[1]);
								if (!hasFoundEndArrowPoint) {
									// 在同一线段上继续查找结束点
									EllipseMath.LineSegment targetLine = new EllipseMath.LineSegment(lastPoint.getX(),
											lastPoint.getY(), coords[0], coords[1]);
									intersector = new EllipseMath.CircleLineIntersector();
									intersector.centerX = endArrowPoint.getX();
									intersector.centerY = endArrowPoint.getY();
									intersector.radius = endCutArrowSize;
									basicInts = intersector.getIntersections(targetLine);
									end = i;
									register = true;
								} else {
									end = i;
									register = false;
								}
								hasFoundStartArrowPoint = true;
							} else {
								// A crossing found once the start is known is the end cut, and
								// endTerm ends there. Example: a single line (0,0)-(10,0) with
								// both cut lengths 2 gives end = n = 1, and only endTerm
								// (2,0)-(8,0) is returned.
								if (noEnd) {
									endTerm.lineTo((float) lastPoint.getX(), (float) lastPoint.getY());
									n = i;
									break;
								}
								register = false;
							}
						} else {
							register = false;
						}
					}
					lastPoint.setLocation(coords[0], coords[1]);
				} else {
					lastPoint.setLocation(coords[0], coords[1]);
				}
				break;
			case PathIterator.SEG_MOVETO:
				// Each moveTo moves the centre of the start circle, so with several subpaths the
				// start cut is measured from the latest one.
				startPoint.setLocation(coords[0], coords[1]);
				lastPoint.setLocation(coords[0], coords[1]);
				break;
			default:
				break;
			}

			// Once the start crossing is found, later passes, including the re-run after i--, look
			// only for the end crossing.
			if (isStart && hasFoundStartArrowPoint)
				isStart = false;
		}
		targetShape.reset();
		// Both cuts fell in one segment, so endTerm already runs from the start crossing to the
		// end crossing and is the whole result.
		if (end == n) {
			targetShape.append(endTerm, true);
			return targetShape;
		}
		if (end >= 0) {
			targetShape.append(preTerm, true);
			pseudoEnd = end;
		}
		// A needed crossing was never found because the path is shorter than its arrow. The result
		// collapses to a zero-length path at the midpoint of the start and final points, e.g.
		// (0,0) and (10,4) give a moveTo and a lineTo both at (5,2).
		if ((pseudoEnd < 0 && shape.getBeginArrowStyle() > 0)
				|| (n >= segments.size() && shape.getEndArrowStyle() > 0)) {
			targetShape.reset();
			targetShape.moveTo((float) ((startPoint.getX() + endArrowPoint.getX()) / 2),
					(float) ((startPoint.getY() + endArrowPoint.getY()) / 2));
			targetShape.lineTo((float) ((startPoint.getX() + endArrowPoint.getX()) / 2),
					(float) ((startPoint.getY() + endArrowPoint.getY()) / 2));
			return targetShape;
		}
		// Segments strictly between the start segment and the end segment are copied unchanged;
		// with no start cut, copying begins at index 0 with the first moveTo.
		for (int i = pseudoEnd + 1; i < n; i++) {
			PathSegment segment = segments.get(i);
			int segmentType = segment.type;
			float[] coords = segment.coords;

			switch (segmentType) {
			case PathIterator.SEG_CUBICTO:
				targetShape.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
				break;
			case PathIterator.SEG_LINETO:
				targetShape.lineTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_MOVETO:
				targetShape.moveTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_QUADTO:
				targetShape.quadTo(coords[0], coords[1], coords[2], coords[3]);
				break;
			case PathIterator.SEG_CLOSE:
				targetShape.closePath();
				break;
			}
		}
		// n below the segment count means an end crossing was found, so the trimmed end segment is
		// joined on.
		if (n < segments.size())
			targetShape.append(endTerm, true);

		return targetShape;

	}

	/**
	 * When ArrowShapes reports zero, this falls back to half the stroke width (stroke 3 gives
	 * 1.5), or to 1 when the stroke is also 0, so a zero length never reaches cutPath as a radius.
	 */
	public double getArrowLength(int style, int size, float strokeWidth) {
		double len = ArrowShapes.getArrowLength(style, size, strokeWidth);
		if (len == 0)
			return strokeWidth == 0 ? 1 : strokeWidth / 2.0;
		else
			return len;
	}

	/**
	 * Build the arrow shapes of both line ends into one path
	 */
	public com.android.java.awt.geom.GeneralPath buildArrowPath(BaseShape drawInfo, float strokeWidth,
			com.android.java.awt.geom.GeneralPath path) {
		// Reuses the caller's path after clearing it, or allocates one when null; either way the
		// result holds only the arrows.
		if (path == null)
			path = new com.android.java.awt.geom.GeneralPath();
		else
			path.reset();

		Shape shape = null;
		// The end arrow is appended before the start arrow, and neither is connected to the other;
		// a null shape from ArrowShapes adds nothing.
		shape = createArrowShape(drawInfo.getEndArrowStyle(), drawInfo.getEndArrowSize(), strokeWidth, false);
		if (shape != null)
			path.append(shape, false);

		shape = createArrowShape(drawInfo.getBeginArrowStyle(), drawInfo.getBeginArrowSize(), strokeWidth, true);
		if (shape != null) {
			path.append(shape, false);
		}
		return path;
	}

	/**
	 * Build arrow shape.
	 * @param style See {@link ArrowShapes}
	 */
	public Shape createArrowShape(int style, int size, float strokeWidth, boolean isStart) {
		// Uses the point and angle stored by the last record call; the angle is cast to int, so
		// 45.9 degrees is passed as 45.
		return ArrowShapes.createArrow(style, size, strokeWidth, isStart ? startX : endX, isStart ? startY : endY,
				(int) (isStart ? startAngle : endAngle));
	}

	/**
	 * Set by getInstance on first use and shared by every caller afterward.
	 */
	static ArrowPathBuilder instance;
}

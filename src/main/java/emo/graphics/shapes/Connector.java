/*
 * Maintains a connector line between two points, either of which may be attached to another shape,
 * and draws it as a straight line, an axis-aligned elbow or a chain of cubic curves. Bends are
 * kept twice: as morphPoint coordinates and as adj values scaled against the start-to-end span by
 * coordWidth or coordHeight, and the methods here convert between the two forms. Setters set
 * needRecal or adjustMorph and mark the connector changed. getShape then re-routes the bends
 * around the attached shapes, realigns them and rebuilds the path, in that order. On import,
 * initData, setMorphPoint and changePoint turn the stored flips and rotation into plain endpoint
 * order. On export, initWriteMSData builds separate m-prefixed points, flips and a rotation
 * without touching the live geometry.
 */
package emo.graphics.shapes;

import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Shape;

import app.editor.ShapeObject;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.ShapeAttributeUtils;

/**
 * Endpoints, adj, coordWidth, coordHeight, type and the flip flags are inherited. Throughout, the
 * parity of direction + i decides whether bend i lies on a leg that is laid out horizontally
 * (even, so its x is free) or vertically (odd, so its y is free).
 */
public class Connector extends AbsConnector {
	/**
	 * One of STRAIGHT, ELBOW or CURVE, set by the constructor, setType and initData; it selects
	 * the path builder in makeShape and the code returned by getType.
	 */
	private transient int connectorType;
	/**
	 * 0 means the first leg leaves the start horizontally, 1 means vertically. It is the only
	 * non-transient field of this class and is appended by getBytes; autoUpdate recomputes it from
	 * rotation.
	 */
	private int direction;
	/**
	 * Export-side flip flags computed by initWriteMSData from the span signs and the start
	 * orientation.
	 */
	private transient boolean mxFlip, myFlip;
	/**
	 * Export copies of the endpoints and bends; after initWriteMSData, mstartPoint holds the
	 * smaller coordinate on each unflipped axis.
	 */
	private transient Point2D.Float mstartPoint, mendPoint, mmorphPoint[];
	/**
	 * While true, setMorphPoint undoes flips and rotation on incoming points, and changePoint
	 * performs its one-time normalisation and then clears the flag.
	 */
	private transient boolean isReadMS;
	/**
	 * Set when a single bend was placed directly; getShape then calls adjustMorphPoint before
	 * drawing so the other bends stay axis-aligned.
	 */
	private transient boolean adjustMorph;
	/**
	 * Export rotation, computed in initWriteMSData as the shape's rotate angle plus the
	 * quarter-turn start orientation.
	 */
	private transient int mRotation;
	/**
	 * Degrees. autoUpdate maps [45,135) and [225,315) to direction 1 and every other value to 0;
	 * updateStart, updateEnd and recalMorphPoint derive it from connection angles.
	 */
	private transient double rotation;
	private transient boolean noDirction = false;

	public Connector() {
		this(STRAIGHT);
	}

	/**
	 * tansType derives the type code from connectorType and the current bend count; arrows are
	 * enabled for every new connector.
	 */
	public Connector(int connectorType) {
		this.connectorType = connectorType;
		tansType(connectorType);
		setArrowOK(true);
	}

	/**
	 * Turns the position of bend n back into adj[n] along that bend's free axis, as a fraction of
	 * the span times the coord size. Example: w = 200 and the bend 50 to the right of xStart give
	 * adj = coordWidth / 4. When the span is under 0.001 the raw offset is scaled instead, so
	 * nothing is divided by zero.
	 */
	private void adjustAdj(int n) {
		float w = xEnd - xStart;
		float h = yEnd - yStart;
		int[] adj = this.adj;
		// Parity of direction + n matches the rule used by flip, moveByValue and initData when
		// they rebuild points from adj.
		if ((direction + n) % 2 == 0) {
			adj[n] = (int) (Math.abs(w) < 0.001f ? coordWidth
					* (morphPoint[n].getX() - xStart) : coordWidth
					* ((morphPoint[n].getX() - xStart) / w));
		} else {
			adj[n] = (int) (Math.abs(h) < 0.001f ? coordHeight
					* (morphPoint[n].getY() - yStart) : coordHeight
					* ((morphPoint[n].getY() - yStart) / h));
		}
	}

	/**
	 * Snaps each bend so the legs stay axis-aligned. The free coordinate is kept, and the other is
	 * set midway between the previous (already adjusted) bend, or the start, and the next bend, or
	 * the end. Example with direction 0: start (0,0), one bend (40,90) and end (100,100) move the
	 * bend to (40,50). The adj values are not touched.
	 */
	private void adjustMorphPoint() {
		int n = morphPoint == null ? 0 : morphPoint.length;
		if (n <= 0)
			return;
		int dire = direction % 2;
		double x1 = xStart;
		double y1 = yStart;
		boolean horizontal;
		double x2, y2;
		for (int i = 0; i < n; ++i) {
			// Here the flag first marks the last bend, whose next neighbour is the connector end;
			// it is then reused for the leg parity.
			horizontal = i + 1 >= n;
			x2 = horizontal ? xEnd : morphPoint[(i + 1)].getX();
			y2 = horizontal ? yEnd : morphPoint[(i + 1)].getY();
			horizontal = dire % 2 == 0;
			x2 = horizontal ? morphPoint[i].getX() : (x1 + x2) / 2;
			y2 = horizontal ? (y1 + y2) / 2 : morphPoint[i].getY();
			morphPoint[i].setLocation(x2, y2);
			dire += 1;
			x1 = morphPoint[i].getX();
			y1 = morphPoint[i].getY();
		}
	}

	/**
	 * Outline of the end aim used as the routing obstacle: rectangular bounds for a connector aim,
	 * otherwise the fill shape, passed through getFinalShape. Returns null when no end is
	 * attached.
	 */
	private Shape getEndAimBounds() {
		ShapeObject aim = getEndAim();
		if (aim == null)
			return null;
		return aim.getFinalShape(ShapeAttributeUtils.isConnector(aim.getShapeType()) ? aim
				.getRectBounds(false) : aim.getShapeByPointer().getFillShape());
	}

	/**
	 * Finds the end aim stored under endAimCol on the sheet of the given object; a negative column
	 * means the end is not attached.
	 */
	private ShapeObject getEndAimByPoint(ShapeObject thiz) {
		return endAimCol < 0 ? null : (ShapeObject) thiz.getCellObjectSheet()
				.getCellObject(49, endAimCol);
	}

	/**
	 * Same as getEndAimBounds, but for the start aim.
	 */
	private Shape getStartAimBounds() {
		ShapeObject aim = getStartAim();
		if (aim == null)
			return null;
		return aim.getFinalShape(ShapeAttributeUtils.isConnector(aim.getShapeType()) ? aim
				.getRectBounds(false) : aim.getShapeByPointer().getFillShape());
	}

	/**
	 * Same lookup as getEndAimByPoint, using startAimCol.
	 */
	private ShapeObject getStartAimByPoint(ShapeObject thiz) {
		return startAimCol < 0 ? null : (ShapeObject) thiz
				.getCellObjectSheet().getCellObject(49,
						startAimCol);
	}

	/**
	 * Returns true when the shape extends to the right of point (x,y), which means the point sits
	 * on its left side. Undecided cases also return true when the point is level with the centre,
	 * and otherwise return whether startX is left of centerX. Every caller passes the same value
	 * for startX and x.
	 */
	private boolean isLeft(float startX, float centerX, float x, float y,
			Shape aimS) {
		Rectangle2D db;
		float w = Math.abs(startX - centerX);
		boolean flag1, flag2;
		// A point within one unit of the centre column is tested with one-unit-high strips that
		// reach from the point to each bounding edge.
		if (w < 1) {
			db = aimS.getBounds2D();
			double h = x - db.getX();
			// Strip widths are clamped to at least 1, so a point on the bounds edge still gives a
			// valid probe rectangle.
			flag1 = aimS.intersects(db.getX() - 1, y, h < 1 ? 1 : h, 1);
			double rest = db.getMaxX() - x;

			flag2 = aimS.intersects(x + 1, y, rest < 1 ? 1 : rest, 1);
			// both sides or neither side touch the shape: counts as left
			flag1 = !(flag1 ^ flag2) || flag2;
		} else {
			// Away from the centre, a step of one unit left and right is first checked against the
			// bounding box only.
			boolean before = startX < centerX;
			db = aimS.getBounds2D();
			flag2 = db.contains(x - 1, y);
			flag1 = db.contains(x + 1, y);
			// Both neighbours inside the box, as for an inner point or a concave edge: the real
			// outline is probed instead, with strips starting 3 units away on either side.
			if (flag2 && flag1) {
				flag2 = aimS.intersects(db.getX() - 3, y, x
						- db.getX(), 1);
				flag1 = aimS.intersects(x + 3, y, db.getMaxX() - x, 1);
			}
			// undecided by the shape: fall back to the position of the point
			flag1 = (flag2 ^ flag1) ? flag1 : before;
		}
		return flag1;
	}

	/**
	 * The vertical counterpart of isLeft: returns true when the shape extends toward larger y from
	 * the point, which means the point sits on its top side. Ties are broken in the same way.
	 */
	private boolean isTop(float startY, float centerY, float x, float y,
			Shape aimS) {
		boolean flag1, flag2;
		Rectangle2D db;
		float h = Math.abs(startY - centerY);
		if (h < 1) {
			db = aimS.getBounds2D();
			double w = y - db.getY();
			flag1 = aimS.intersects(x, db.getY() - 1, 1,
					w < 1 ? 1 : w);
			double rest = db.getMaxY() - y;
			flag2 = aimS.intersects(x, y + 1, 1, rest < 1 ? 1 : rest);
			// both sides or neither side touch the shape: counts as top
			flag1 = !(flag1 ^ flag2) || flag2;
		} else {
			boolean before = startY < centerY;
			db = aimS.getBounds2D();
			flag2 = db.contains(x, y - 1);
			flag1 = db.contains(x, y + 1);
			if (flag2 && flag1) {
				flag2 = aimS.intersects(x, db.getY() - 3, 1, y
						- db.getY());
				flag1 = aimS.intersects(x, y + 3, 1, db.getMaxY() - y);
			}
			// undecided by the shape: fall back to the position of the point
			flag1 = (flag2 ^ flag1) ? flag1 : before;
		}
		return flag1;
	}

	/**
	 * Appends cubic segments from the start through every bend to the end, working on copies of
	 * the bends. Each segment's control points sit half the segment span along one axis, so a
	 * segment leaves along one axis and arrives along the other. Example with no bends and
	 * direction 0: start (0,0) and end (100,60) give curveTo(50,0, 100,30, 100,60), which leaves
	 * horizontally and arrives vertically.
	 */
	private void makeCurvedShape() {
		int n = morphPoint == null ? 0 : morphPoint.length;
		Point2D.Float[] points = new Point2D.Float[n];
		for (int i = 0; i < n; i++) {
			points[i] = new Point2D.Float();
			points[i].setLocation(morphPoint[i]);
		}
		float x1, y1, x2, y2, c1x, c1y, c2x, c2y;
		x1 = xStart;
		y1 = yStart;
		if (n <= 0 || points[0] == null) {
			x2 = xEnd;
			y2 = yEnd;
			c1x = (x2 - x1) / 2;
			c1y = (y2 - y1) / 2;
			if (direction % 2 == 0) {
				shape.curveTo(x1 + c1x, y1, x2, y2 - c1y, x2, y2);
			} else {
				shape.curveTo(x1, y1 + c1y, x2 - c1x, y2, x2, y2);
			}
			return;
		}
		// The first segment runs from the start to bend 0 and follows the same orientation rule as
		// the no-bend case.
		c2x = (float) points[0].getX();
		c2y = (float) points[0].getY();
		c1x = (c2x - x1) / 2;
		c1y = (c2y - y1) / 2;
		if (direction % 2 == 0) {
			shape.curveTo(x1 + c1x, y1, c2x, c2y - c1y, c2x, c2y);
		} else {
			shape.curveTo(x1, y1 + c1y, c2x - c1x, c2y, c2x, c2y);
		}
		x1 = c2x;
		y1 = c2y;
		for (int i = 0; i < n; i++) {
			if (i == n - 1) {
				x2 = xEnd;
				y2 = yEnd;
			} else {
				x2 = (float) points[(i + 1)].getX();
				y2 = (float) points[(i + 1)].getY();
			}
			c2x = (x2 - x1) / 2;
			c2y = (y2 - y1) / 2;
			// Parity of direction + i alternates, so each segment leaves along the axis the
			// previous one arrived on.
			if ((direction + i) % 2 == 0) {
				shape.curveTo(x1, y1 + c2y, x2 - c2x, y2, x2, y2);
			} else {
				shape.curveTo(x1 + c2x, y1, x2, y2 - c2y, x2, y2);
			}
			x1 = x2;
			y1 = y2;
		}
	}

	/**
	 * Appends the corners of an axis-aligned path. Without bends, the single corner is
	 * (xEnd,yStart) when direction is even and (xStart,yEnd) when it is odd. Example with
	 * direction 0, start (0,0), bend (40,50) and end (100,60): the path runs (0,0), (40,0),
	 * (40,60), (100,60), so the bend lies on the middle, vertical leg.
	 */
	private void makeElbowShape() {
		int n = morphPoint == null ? 0 : morphPoint.length;
		Point2D.Float[] points = new Point2D.Float[n];
		for (int i = 0; i < n; i++) {
			points[i] = new Point2D.Float();
			points[i].setLocation(morphPoint[i]);
		}

		float x, y;
		if (n <= 0 || points[0] == null) {
			if (direction % 2 == 0) {
				x = xEnd;
				y = yStart;
			} else {
				x = xStart;
				y = yEnd;
			}
			shape.lineTo(x, y);
		} else {
			if (direction % 2 == 0) {
				x = points[0].x;
				y = yStart;
			} else {
				x = xStart;
				y = points[0].y;
			}
			shape.lineTo(x, y);
			for (int i = 0; i < n; ++i) {
				// An even leg is vertical at the bend's x and turns at the next bend's y (or
				// yEnd); an odd leg is horizontal at the bend's y and turns at the next bend's x
				// (or xEnd).
				if ((direction + i) % 2 == 0) {
					if (i == n - 1) {
						x = points[i].x;
						y = yEnd;
					} else {
						x = points[i].x;
						y = points[(i + 1)].y;
					}
				} else {
					if (i == n - 1) {
						x = xEnd;
						y = points[i].y;
					} else {
						x = points[(i + 1)].x;
						y = points[i].y;
					}
				}
				shape.lineTo(x, y);
			}
		}
		// Closes the last leg; when the final corner already equals the end, this adds a
		// zero-length segment.
		shape.lineTo(xEnd, yEnd);
	}

	/**
	 * Clearance added beyond a shape's bounds wherever a routed leg has to pass around it.
	 */
	private final static float DIS = 25f;

	/**
	 * Chooses zero to three bends and their adj values so that an elbow route leaves and enters
	 * the attached shapes on the sides their connection points face and passes around their
	 * bounds. There are three branches: only the end attached, only the start attached, or both.
	 * Within each, startDire and endDire (0 horizontal, 1 vertical) select the case. Every case
	 * writes morphPoint and adj together, using x with coordWidth for legs with a free x and y
	 * with coordHeight otherwise.
	 */
	private void recalMorphPoint(int startDire, int endDire, float w, float h,
			Shape startShape, Shape endShape) {
		// With nothing to route around, the current bends are kept.
		if (startShape == null && endShape == null)
			return;
		Rectangle2D startBounds = null,
				endBounds = null;
		if (startShape != null) {
			startBounds = startShape.getBounds2D();
		}
		if (endShape != null) {
			endBounds = endShape.getBounds2D();
		}
		// Near-zero spans make adj store the raw offset instead of a ratio, as in adjustAdj.
		boolean isZeroW = Math.abs(w) < 0.001f;
		boolean isZeroH = Math.abs(h) < 0.001f;
		ShapeObject so1;
		ShapeObject so2;
		float startCenterX, startCenterY, endCenterX, endCenterY, minX, minY, maxX, maxY;
		boolean isLeft1, isTop1, isLeft2, isTop2;
		float x, y, x1, y1;
		int step = 0;
		so1 = getStartAim();
		so2 = getEndAim();
		// Only the end is attached: the obstacle is the end shape, and the variables named
		// startCenter hold that shape's centre.
		if (startBounds == null) {
			minX = (float) endBounds.getX();
			minY = (float) endBounds.getY();
			maxX = (float) endBounds.getMaxX();
			maxY = (float) endBounds.getMaxY();

			startCenterX = so2.getShapeByPointer().getCenterX();
			startCenterY = so2.getShapeByPointer().getCenterY();

			// Negated, so isLeft1 is true when isLeft found the end point not on the left side of
			// its shape, and isTop1 likewise for the top.
			isLeft1 = !isLeft(xEnd, startCenterX, xEnd, yEnd, endShape);
			isTop1 = !isTop(yEnd, startCenterY, xEnd, yEnd, endShape);

			// Both ends horizontal. One bend gives a Z route when the start can reach the end's
			// facing side directly; three bends wrap around the end shape when the start lies
			// behind it.
			if (startDire == 0) {
				if (endDire == 0) {
					if (isLeft1) {
						// Start behind the shape on the side the end faces: the route goes DIS
						// past the far edge, crosses midway between the start and the nearer
						// horizontal edge, and turns DIS beyond the start.
						if (w <= 0 && xStart <= maxX) {
							x = maxX + DIS;
							if (h <= 0) {
								y = (maxY + yStart) / 2;
							} else {
								y = (minY + yStart) / 2;
							}
							x1 = xStart - DIS;
							step = 3;
						} else {
							if (w >= 0 && yStart >= minY && yStart <= maxY) {
								step = 3;
							} else {
								step = 1;
							}

							if (w < 0) {
								x = (xStart + maxX) / 2;
							} else {
								x = maxX + DIS;
							}
							y = maxY + DIS;
							x1 = (xStart + minX) / 2;
						}
					} else {
						if (w >= 0 && xStart >= minX) {
							x = minX - DIS;
							if (h <= 0) {
								y = (maxY + yStart) / 2;
							} else {
								y = (minY + yStart) / 2;
							}
							x1 = xStart + DIS;
							step = 3;
						} else {
							if (w <= 0 && yStart >= minY && yStart <= maxY) {
								step = 3;
							} else {
								step = 1;
							}

							if (w > 0) {
								x = (xStart + minX) / 2;
							} else {
								x = minX - DIS;
							}
							y = minY - DIS;
							x1 = (xStart + maxX) / 2;
						}
					}
					// Example: end bounds 100..200 on both axes, end at (200,150) facing right,
					// start (300,150). Then w = -100, one bend, x = (300+200)/2 = 250, the bend is
					// (250,150), and adj[0] = (250-300)/-100 * coordWidth = coordWidth/2.
					newMorphPoints(step);
					morphPoint[0].setLocation(x, (yStart + yEnd) / 2);
					adj[0] = (int) ((isZeroW ? x - xStart : (x - xStart)
							/ w)
							* coordWidth);

					// For three bends, the single-bend placement above is overwritten: up at x1,
					// across at y, then down the end shape's side at x.
					if (step == 3) {
						morphPoint[0].setLocation(x1, (yStart + y) / 2);
						morphPoint[1].setLocation((x1 + x) / 2, y);
						morphPoint[2].setLocation(x, (yEnd + y) / 2);
						adj[0] = (int) ((isZeroW ? x1 - xStart : (x1 - xStart)
								/ w)
								* coordWidth);
						adj[1] = (int) ((isZeroH ? y - yStart : (y - yStart)
								/ h)
								* coordHeight);
						adj[2] = (int) ((isZeroW ? x - xStart : (x - xStart)
								/ w)
								* coordWidth);
					}

				} else {
					// Start horizontal, end vertical: no bend when the start is already beyond the
					// shape on the side the end point faces, otherwise two bends that detour
					// around that side.
					int refNum;
					if (isTop1) {
						refNum = yStart > maxY ? 0 : 2;
					} else {
						refNum = yStart < minY ? 0 : 2;
					}
					newMorphPoints(refNum);
					if (refNum == 2) {
						// A start that overlaps the shape horizontally detours DIS past the edge
						// opposite its side of the centre; otherwise the detour runs midway
						// between the start and the nearer edge.
						if (xStart >= minX && xStart <= maxX) {
							x = xStart >= startCenterX ? minX - DIS
									: maxX + DIS;
						} else {
							x = xStart >= startCenterX ? (maxX + xStart) / 2
									: (minX + xStart) / 2;
						}
						y = isTop1 ? maxY + DIS : minY - DIS;
						morphPoint[0].setLocation(x, (yStart + y) / 2);
						morphPoint[1].setLocation((xEnd + x) / 2, y);
						adj[0] = (int) ((isZeroW ? x - xStart : (x - xStart)
								/ w)
								* coordWidth);
						adj[1] = (int) ((isZeroH ? y - yStart : (y - yStart)
								/ h)
								* coordHeight);
					}
				}
			} else if (endDire == 0) {
				int refNum;
				if (isLeft1) {
					refNum = xStart > maxX ? 0 : 2;
				} else {
					refNum = xStart < minX ? 0 : 2;
				}
				newMorphPoints(refNum);
				if (refNum == 2) {
					if (yStart >= minY && yStart <= maxY) {
						y = yStart >= startCenterY ? minY - DIS : maxY + DIS;
					} else {
						y = yStart >= startCenterY ? (maxY + yStart) / 2
								: (minY + yStart) / 2;
					}
					x = isLeft1 ? maxX + DIS : minX - DIS;
					morphPoint[0].setLocation((xStart + x) / 2, y);
					morphPoint[1].setLocation(x, (yEnd + y) / 2);
					adj[0] = (int) ((isZeroH ? y - yStart : (y - yStart) / h)
							* coordHeight);
					adj[1] = (int) ((isZeroW ? x - xStart : (x - xStart)
							/ w)
							* coordWidth);
				}
			} else {
				// Both ends vertical: mirrors the both-horizontal case, with y taking the role of
				// x.
				if (isTop1) {
					if (h <= 0 && yStart <= maxY) {
						y = maxY + DIS;
						if (w <= 0) {
							x = (maxX + xStart) / 2;
						} else {
							x = (minX + xStart) / 2;
						}
						y1 = yStart - DIS;
						step = 3;
					} else {
						if (h >= 0 && xStart >= minX && xStart <= maxX) {
							step = 3;
						} else {
							step = 1;
						}

						if (h < 0) {
							y = (yStart + maxY) / 2;
						} else {
							y = maxY + DIS;
						}
						x = minX - DIS;
						y1 = (yStart + minY) / 2;
					}
				} else {
					if (h >= 0 && yStart >= minY) {
						y = minY - DIS;
						if (w <= 0) {
							x = (maxX + xStart) / 2;
						} else {
							x = (minX + xStart) / 2;
						}
						y1 = yStart + DIS;
						step = 3;
					} else {
						if (h <= 0 && xStart >= minX && xStart <= maxX) {
							step = 3;
						} else {
							step = 1;
						}

						if (h > 0) {
							y = (yStart + minY) / 2;
						} else {
							y = minY - DIS;
						}
						x = maxX + DIS;
						y1 = (yStart + maxY) / 2;
					}
				}
				newMorphPoints(step);
				morphPoint[0].setLocation((xStart + xEnd) / 2, y);
				adj[0] = (int) ((isZeroH ? y - yStart : (y - yStart) / h)
						* coordHeight);
				if (step == 3) {
					morphPoint[0].setLocation((xStart + x) / 2, y1);
					morphPoint[1].setLocation(x, (y1 + y) / 2);
					morphPoint[2].setLocation((xEnd + x) / 2, y);
					adj[0] = (int) ((isZeroH ? y1 - yStart : (y1 - yStart) / h)
							* coordHeight);
					adj[1] = (int) ((isZeroW ? x - xStart : (x - xStart) / w)
							* coordWidth);
					adj[2] = (int) ((isZeroH ? y - yStart : (y - yStart) / h)
							* coordHeight);
				}
			}
		} else if (endBounds == null) {
			minX = (float) startBounds.getX();
			minY = (float) startBounds.getY();
			maxX = (float) startBounds.getMaxX();
			maxY = (float) startBounds.getMaxY();
			
			endCenterX = so1.getShapeByPointer().getCenterX();
			endCenterY = so1.getShapeByPointer().getCenterY();

			isLeft1 = isLeft(xStart, endCenterX, xStart, yStart, startShape);
			isTop1 = isTop(yStart, endCenterY, xStart, yStart, startShape);

			if (startDire == 0) {
				if (endDire == 0) {
					if (isLeft1) {
						if (w <= 0 && xEnd >= minX) {
							x = minX - DIS;
							if (h >= 0) {
								y = (maxY + yEnd) / 2;
							} else {
								y = (minY + yEnd) / 2;
							}
							x1 = xEnd + DIS;
							step = 3;
						} else {
							if (w >= 0 && yEnd >= minY && yEnd <= maxY) {
								step = 3;
							} else {
								step = 1;
							}

							if (w < 0) {
								x = (xEnd + minX) / 2;
							} else {
								x = minX - DIS;
							}
							y = minY - DIS;
							x1 = (xEnd + maxX) / 2;
						}
					} else {
						if (w >= 0 && xEnd <= maxX) {
							x = maxX + DIS;
							if (h >= 0) {
								y = (maxY + yEnd) / 2;
							} else {
								y = (minY + yEnd) / 2;
							}
							x1 = xEnd - DIS;
							step = 3;
						} else {
							if (w <= 0 && yEnd >= minY && yEnd <= maxY) {
								step = 3;
							} else {
								step = 1;
							}

							if (w > 0) {
								x = (xEnd + maxX) / 2;
							} else {
								x = maxX + DIS;
							}
							y = maxY + DIS;
							x1 = (xEnd + minX) / 2;
						}
					}
					
					newMorphPoints(step);
					morphPoint[0].setLocation(x, (yStart + yEnd) / 2);
					adj[0] = (int) ((isZeroW ? x - xStart : (x - xStart)
							/ w)
							* coordWidth);

					if (step == 3) {
						morphPoint[0].setLocation(x, (yStart + y) / 2);
						morphPoint[1].setLocation((x + x1) / 2, y);
						morphPoint[2].setLocation(x1, (yEnd + y) / 2);
						adj[0] = (int) ((isZeroW ? x - xStart : (x - xStart)
								/ w)
								* coordWidth);
						adj[1] = (int) ((isZeroH ? y - yStart : (y - yStart)
								/ h)
								* coordHeight);
						adj[2] = (int) ((isZeroW ? x1 - xStart : (x1 - xStart)
								/ w)
								* coordWidth);
					}

				} else {
					// isLeft2 flips with the sign of h and, together with isLeft1 through the XOR
					// below, picks which horizontal edge the detour passes.
					isLeft2 = h >= 0 ? isLeft1 : !isLeft1;
					int refNum;
					if (isLeft1) {
						refNum = xEnd < minX ? 0 : 2;
					} else {
						refNum = xEnd > maxX ? 0 : 2;
					}
					newMorphPoints(refNum);
					if (refNum == 2) {
						// When yEnd falls within the shape's vertical extent, the detour goes DIS
						// past the top or bottom edge; otherwise it runs midway between the end
						// and the edge chosen by the XOR.
						y = yEnd >= minY && yEnd <= maxY ? (isLeft2 ^ isLeft1) ? maxY + DIS
								: minY - DIS
								: (isLeft2 ^ isLeft1) ? (minY + yEnd) / 2
										: (maxY + yEnd) / 2;
						x = isLeft1 ? minX - DIS : maxX + DIS;
						morphPoint[0].setLocation(x, (yStart + y) / 2);
						morphPoint[1].setLocation((xEnd + x) / 2, y);
						adj[0] = (int) ((isZeroW ? x - xStart : (x - xStart)
								/ w)
								* coordWidth);
						adj[1] = (int) ((isZeroH ? y - yStart : (y - yStart)
								/ h)
								* coordHeight);
					}
				}
			} else if (endDire == 0) {
				isTop2 = w >= 0 ? !isTop1 : isTop1;
				int refNum;
				if (isTop1) {
					refNum = yEnd < minY ? 0 : 2;
				} else {
					refNum = yEnd > maxY ? 0 : 2;
				}
				newMorphPoints(refNum);
				if (refNum == 2) {
					x = xEnd >= minX && xEnd <= maxX ? (isTop2 ^ isTop1) ? minX
							- DIS : maxX + DIS
							: (isTop2 ^ isTop1) ? (maxX + xEnd) / 2
									: (minX + xEnd) / 2;
					y = isTop1 ? minY - DIS : maxY + DIS;
					morphPoint[0].setLocation((xStart + x) / 2, y);
					morphPoint[1].setLocation(x, (yEnd + y) / 2);
					adj[0] = (int) ((isZeroH ? y - yStart : (y - yStart) / h)
							* coordHeight);
					adj[1] = (int) ((isZeroW ? x - xStart : (x - xStart) / w)
							* coordWidth);
				}
			} else {
				if (isTop1) {
					if (h <= 0 && yEnd >= minY) {
						y = minY - DIS;
						if (w >= 0) {
							x = (maxX + xEnd) / 2;
						} else {
							x = (minX + xEnd) / 2;
						}
						y1 = yEnd + DIS;
						step = 3;
					} else {
						if (h >= 0 && xEnd >= minX && xEnd <= maxX) {
							step = 3;
						} else {
							step = 1;
						}

						if (h < 0) {
							y = (yEnd + minY) / 2;
						} else {
							y = minY - DIS;
						}
						x = maxX + DIS;
						y1 = (yEnd + maxY) / 2;
					}
				} else {
					if (h >= 0 && yEnd <= maxY) {
						y = maxY + DIS;
						if (w >= 0) {
							x = (maxX + xEnd) / 2;
						} else {
							x = (minX + xEnd) / 2;
						}
						y1 = yEnd - DIS;
						step = 3;
					} else {
						if (h <= 0 && xEnd >= minX && xEnd <= maxX) {
							step = 3;
						} else {
							step = 1;
						}

						if (h > 0) {
							y = (yEnd + maxY) / 2;
						} else {
							y = maxY + DIS;
						}
						x = minX - DIS;
						y1 = (yEnd + minY) / 2;
					}
				}

				newMorphPoints(step);
				morphPoint[0].setLocation((xStart + xEnd) / 2, y);
				adj[0] = (int) ((isZeroH ? y - yStart : (y - yStart) / h)
						* coordHeight);
				if (step == 3) {
					morphPoint[0].setLocation((xStart + x) / 2, y);
					morphPoint[1].setLocation(x, (y + y1) / 2);
					morphPoint[2].setLocation((xEnd + x) / 2, y1);
					adj[0] = (int) ((isZeroH ? y - yStart : (y - yStart) / h)
							* coordHeight);
					adj[1] = (int) ((isZeroW ? x - xStart : (x - xStart) / w)
							* coordWidth);
					adj[2] = (int) ((isZeroH ? y1 - yStart : (y1 - yStart) / h)
							* coordHeight);
				}
			}
		} else {
			// Both ends are attached: isLeft1/isTop1 describe the start, and the negated
			// isLeft2/isTop2 describe the end, as in the single-end branches.
			startCenterX = so1.getShapeByPointer().getCenterX();
			startCenterY = so1.getShapeByPointer().getCenterY();

			isLeft1 = isLeft(xStart, startCenterX, xStart, yStart, startShape);
			isTop1 = isTop(yStart, startCenterY, xStart, yStart, startShape);

			endCenterX = so2.getShapeByPointer().getCenterX();
			endCenterY = so2.getShapeByPointer().getCenterY();

			isLeft2 = !isLeft(xEnd, endCenterX, xEnd, yEnd, endShape);
			isTop2 = !isTop(yEnd, endCenterY, xEnd, yEnd, endShape);

			// True when the two bounding boxes overlap or touch; they are then routed around as
			// one obstacle, their union.
			boolean tmpF = (endBounds.getMaxX() >= startBounds.getX()
					&& endBounds.getMaxY() >= startBounds.getY()
					&& startBounds.getMaxX() >= endBounds.getX() && startBounds
					.getMaxY() >= endBounds.getY());
			if (tmpF) {
				Rectangle2D db = startBounds.createUnion(endBounds);
				minX = (float) db.getX();
				minY = (float) db.getY();
				maxX = (float) db.getMaxX();
				maxY = (float) db.getMaxY();
				if (startDire == 0) {
					if (endDire == 0) {
						// When the start and end side tests differ, one vertical leg DIS outside
						// the union on the start's side joins them.
						if (isLeft1 ^ isLeft2) {
							if (isLeft1) {
								x = minX - DIS;
							} else {
								x = maxX + DIS;
							}
							newMorphPoints(1);
							morphPoint[0].setLocation(x,
									(yStart + yEnd) / 2);
							adj[0] = (int) ((isZeroW ? x - xStart
									: (x - xStart) / w)
									* coordWidth);
						} else {
							// True when yEnd is at or below the midpoint of the two centres,
							// counting within one unit; the wrap then passes below the union,
							// otherwise above it.
							boolean tb = (Math.abs(yEnd - (startCenterY + endCenterY) / 2) <= 1 || yEnd
									- ((startCenterY + endCenterY) / 2) >= 0);
							if (isLeft1) {
								x = minX - DIS;
							} else {
								x = maxX + DIS;
							}
							if (tb) {
								y = maxY + DIS;
							} else {
								y = minY - DIS;
							}
							if (isLeft2) {
								x1 = (float) endBounds.getMaxX() + DIS;
							} else {
								x1 = (float) endBounds.getX() - DIS;
							}

							newMorphPoints(3);
							morphPoint[0].setLocation(x,
									(yStart + y) / 2);
							morphPoint[1].setLocation((x + x1) / 2, y);
							morphPoint[2].setLocation(x1, (yEnd + y) / 2);
							adj[0] = (int) ((isZeroW ? x - xStart
									: (x - xStart) / w)
									* coordWidth);
							adj[1] = (int) ((isZeroH ? y - yStart
									: (y - yStart) / h)
									* coordHeight);
							adj[2] = (int) ((isZeroW ? x1 - xStart
									: (x1 - xStart) / w)
									* coordWidth);
						}
					} else {
						// No bend when the start leaves toward the end (sign of w against isLeft1)
						// and the end is entered from the side facing the start (sign of h against
						// isTop2); otherwise two bends go around the union's corner.
						boolean tmpF3 = (w >= 0 ^ isLeft1)
								&& (h >= 0 ^ isTop2);
						int refNum = tmpF3 ? 0 : 2;
						newMorphPoints(refNum);
						if (refNum == 2) {
							if (isLeft1) {
								x = minX - DIS;
							} else {
								x = maxX + DIS;
							}
							if (isTop2) {
								y = maxY + DIS;
							} else {
								y = minY - DIS;
							}
							morphPoint[0].setLocation(x, (yStart + y) / 2);
							morphPoint[1].setLocation((xEnd + x) / 2, y);
							adj[0] = (int) ((isZeroW ? x - xStart
									: (x - xStart) / w)
									* coordWidth);
							adj[1] = (int) ((isZeroH ? y - yStart
									: (y - yStart) / h)
									* coordHeight);
						}
					}
				} else if (endDire == 0) {
					// Start vertical, end horizontal: the same test with the axes swapped.
					boolean tmpF1 = (h >= 0 ^ isTop1)
							&& (w >= 0 ^ isLeft2);
					int refNum = tmpF1 ? 0 : 2;
					newMorphPoints(refNum);
					if (refNum == 2) {
						if (isTop1) {
							y = minY - DIS;
						} else {
							y = maxY + DIS;
						}
						if (isLeft2) {
							x = maxX + DIS;
						} else {
							x = minX - DIS;
						}
						morphPoint[0].setLocation((xStart + x) / 2, y);
						morphPoint[1].setLocation(x, (yEnd + y) / 2);
						adj[0] = (int) ((isZeroH ? y - yStart
								: (y - yStart) / h)
								* coordHeight);
						adj[1] = (int) ((isZeroW ? x - xStart
								: (x - xStart) / w)
								* coordWidth);
					}
				} else {
					// Both vertical: one horizontal leg outside the union when the top tests
					// differ; otherwise three bends, passing right of the union when xEnd is at or
					// right of the centres' midpoint.
					if (isTop1 ^ isTop2) {
						if (isTop1) {
							y = minY - DIS;
						} else {
							y = maxY + DIS;
						}
						newMorphPoints(1);
						morphPoint[0].setLocation((xStart + xEnd) / 2, y);
						adj[0] = (int) ((isZeroH ? y - yStart
								: (y - yStart) / h)
								* coordHeight);
					} else {
						boolean tmpF3 = (Math
								.abs(xEnd
										- ((startCenterX + endCenterX) / 2)) <= 1 || xEnd
								- ((startCenterX + endCenterX) / 2) >= 0);
						if (isTop1) {
							y = minY - DIS;
						} else {
							y = maxY + DIS;
						}
						if (tmpF3) {
							x = maxX + DIS;
						} else {
							x = minX - DIS;
						}
						if (isTop2) {
							y1 = (float) endBounds.getMaxY() + DIS;
						} else {
							y1 = (float) endBounds.getY() - DIS;
						}
						newMorphPoints(3);
						morphPoint[0].setLocation((xStart + x) / 2, y);
						morphPoint[1].setLocation(x, (y + y1) / 2);
						morphPoint[2].setLocation((xEnd + x) / 2, y1);
						adj[0] = (int) ((isZeroH ? y - yStart
								: (y - yStart) / h)
								* coordHeight);
						adj[1] = (int) ((isZeroW ? x - xStart
								: (x - xStart) / w)
								* coordWidth);
						adj[2] = (int) ((isZeroH ? y1 - yStart
								: (y1 - yStart) / h)
								* coordHeight);

					}
				}
			} else {
				// Separate boxes: the plain min and max values describe the start box, and the
				// values with suffix 1 describe the end box.
				minX = (float) startBounds.getX();
				minY = (float) startBounds.getY();
				maxX = (float) startBounds.getMaxX();
				maxY = (float) startBounds.getMaxY();
				float minX1 = (float) endBounds.getX();
				float minY1 = (float) endBounds.getY();
				float maxX1 = (float) endBounds.getMaxX();
				float maxY1 = (float) endBounds.getMaxY();
				if (startDire == 0) {
					if (endDire == 0) {
						if (isLeft1 ^ isLeft2) {
							boolean tmpF3;
							// Which box lies farther toward the start's facing side decides
							// whether the vertical leg runs between the boxes or beyond the end
							// box; three bends are needed only when the other end's y falls inside
							// the opposite box's vertical extent.
							if (minX1 >= minX ^ isLeft1) {
								tmpF3 = (yStart >= minY1 && yStart <= maxY1);
								x = isLeft1 ? minX + maxX1 : maxX + minX1;
								x /= 2;
								y = isLeft1 ? minY1 - DIS : maxY1 + DIS;
								x1 = isLeft1 ? minX1 - DIS : Math.max(maxX,
										maxX1) + DIS;
								newMorphPoints(tmpF3 ? 3 : 1);
								morphPoint[0].setLocation(x1,
										(yStart + yEnd) / 2);
								adj[0] = (int) ((isZeroW ? x1 - xStart
										: (x1 - xStart) / w)
										* coordWidth);
							} else {
								tmpF3 = (yEnd >= minY && yEnd <= maxY);
								x = isLeft1 ? minX - DIS : Math.max(maxX,
										maxX1) + DIS;
								y = isLeft1 ? minY - DIS : maxY + DIS;
								x1 = isLeft1 ? (minX1 + maxX) / 2
										: (maxX1 + minX) / 2;
								newMorphPoints(tmpF3 ? 3 : 1);
								morphPoint[0].setLocation(x,
										(yStart + yEnd) / 2);
								adj[0] = (int) ((isZeroW ? x - xStart
										: (x - xStart) / w)
										* coordWidth);
							}
							if (tmpF3) {
								morphPoint[0]
										.setLocation(x, (yStart + y) / 2);
								morphPoint[1].setLocation((x + x1) / 2, y);
								morphPoint[2].setLocation(x1, (yEnd + y) / 2);
								adj[0] = (int) ((isZeroW ? x - xStart
										: (x - xStart) / w)
										* coordWidth);
								adj[1] = (int) ((isZeroH ? y - yStart
										: (y - yStart) / h)
										* coordHeight);
								adj[2] = (int) ((isZeroW ? x1 - xStart
										: (x1 - xStart) / w)
										* coordWidth);
							}
						} else {
							// When the start faces the end box and they are separated horizontally
							// in that direction, one bend goes midway through the gap. Example:
							// start box x 0..100 facing right, end box x 300..400, so x = 200.
							// Otherwise three bends wrap around both boxes.
							boolean tmpF4 = (isLeft1 && maxX1 < minX)
									|| (!isLeft1 && minX1 > maxX);
							int refNum = tmpF4 ? 1 : 3;
							newMorphPoints(refNum);
							if (tmpF4) {
								x = isLeft1 ? (minX + maxX1) / 2
										: (maxX + minX1) / 2;
								morphPoint[0].setLocation(x,
										(yStart + yEnd) / 2);
								adj[0] = (int) ((isZeroW ? x - xStart
										: (x - xStart) / w)
										* coordWidth);
							} else {
								if (isLeft1) {
									x = minX - DIS;
								} else {
									x = maxX + DIS;
								}
								// With vertically overlapping boxes, the wrap passes above or
								// below both, depending on the sign of h; otherwise it crosses
								// through the vertical gap between them.
								boolean subF1 = (Math.min(maxY, maxY1)
										- Math.max(minY, minY1) > 0);
								if (subF1) {
									if (h < 0) {
										y = Math.min(minY, minY1) - DIS;
									} else {
										y = Math.max(maxY, maxY1) + DIS;
									}
								} else {
									if (h >= 0) {
										y = (minY1 + maxY) / 2;
									} else {
										y = (minY + maxY1) / 2;
									}
								}
								if (isLeft2) {
									x1 = maxX1 + DIS;
								} else {
									x1 = minX1 - DIS;
								}
								morphPoint[0].setLocation(x,
										(yStart + y) / 2);
								morphPoint[1].setLocation((x + x1) / 2, y);
								morphPoint[2].setLocation(x1, (yEnd + y) / 2);
								adj[0] = (int) ((isZeroW ? x - xStart
										: (x - xStart) / w)
										* coordWidth);
								adj[1] = (int) ((isZeroH ? y - yStart
										: (y - yStart) / h)
										* coordHeight);
								adj[2] = (int) ((isZeroW ? x1 - xStart
										: (x1 - xStart) / w)
										* coordWidth);
							}
						}
					} else {
						// No bend when the start's facing side points at xEnd and the end's facing
						// side points at yStart, so the plain corner clears both boxes.
						boolean tmpF9 = ((isLeft1 && xEnd < minX) || (!isLeft1 && xEnd > maxX))
								&& ((isTop2 && maxY1 < yStart) || (!isTop2 && minY1 > yStart));
						int refNum = tmpF9 ? 0 : 2;
						newMorphPoints(refNum);
						if (refNum == 2) {
							// Each coordinate prefers the gap midway between the boxes when they
							// are separated on that axis; otherwise it goes DIS past the start box
							// alone, or past both boxes when their extents overlap in the way
							// tested.
							if (isLeft1) {
								if (minX > maxX1) {
									x = (minX + maxX1) / 2;
								} else {
									if ((isTop2 && maxY1 < minY)
											|| (!isTop2 && minY1 > maxY)) {
										x = minX;
									} else {
										x = Math.min(minX, minX1);
									}
									x = x - DIS;
								}
							} else {
								if (minX1 > maxX) {
									x = (minX1 + maxX) / 2;
								} else {
									if ((isTop2 && maxY1 < minY)
											|| (!isTop2 && minY1 > maxY)) {
										x = maxX + DIS;
									} else {
										x = Math.max(maxX, maxX1) + DIS;
									}
								}
							}
							if (isTop2) {
								if (minY > maxY1) {
									y = (minY + maxY1) / 2;
								} else {
									y = w >= 0 ^ isLeft1 ? maxY1 + DIS
											: Math.max(maxY, maxY1) + DIS;
								}
							} else {
								if (minY1 > maxY) {
									y = (minY1 + maxY) / 2;
								} else {
									y = w >= 0 ^ isLeft1 ? minY1 - DIS
											: Math.min(minY, minY1) - DIS;
								}
							}
							morphPoint[0].setLocation(x, (yStart + y) / 2);
							morphPoint[1].setLocation((xEnd + x) / 2, y);
							adj[0] = (int) ((isZeroW ? x - xStart
									: (x - xStart) / w)
									* coordWidth);
							adj[1] = (int) ((isZeroH ? y - yStart
									: (y - yStart) / h)
									* coordHeight);
						}
					}
				} else if (endDire == 0) {
					boolean tmpF5 = ((isTop1 && yEnd < minY) || (!isTop1 && yEnd > maxY))
							&& ((isLeft2 && maxX1 < xStart) || (!isLeft2 && minX1 > xStart));
					int refNum = tmpF5 ? 0 : 2;
					newMorphPoints(refNum);
					if (refNum == 2) {
						if (isTop1) {
							if (minY > maxY1) {
								y = (minY + maxY1) / 2;
							} else {
								if ((isLeft2 && maxX1 < xStart)
										|| (!isLeft2 && minX1 > xStart)) {
									y = minY;
								} else {
									y = Math.min(minY, minY1);
								}
								y = y - DIS;
							}
						} else {
							if (minY1 > maxY) {
								y = (minY1 + maxY) / 2;
							} else {
								if ((isLeft2 && maxX1 < xStart)
										|| (!isLeft2 && minX1 > xStart)) {
									y = maxY + DIS;
								} else {
									y = Math.max(maxY, maxY1) + DIS;
								}
							}
						}
						if (isLeft2) {
							if (minX > maxX1) {
								x = (minX + maxX1) / 2;
							} else {
								x = h >= 0 ^ isTop1 ? maxX1 + DIS
										: Math.max(maxX, maxX1) + DIS;
							}
						} else {
							if (minX1 > maxX) {
								x = (minX1 + maxX) / 2;
							} else {
								x = h >= 0 ^ isTop1 ? minX1 - DIS
										: Math.min(minX, minX1) - DIS;
							}
						}
						morphPoint[0].setLocation((xStart + x) / 2, y);
						morphPoint[1].setLocation(x, (yEnd + y) / 2);
						adj[0] = (int) ((isZeroH ? y - yStart
								: (y - yStart) / h)
								* coordHeight);
						adj[1] = (int) ((isZeroW ? x - xStart
								: (x - xStart) / w)
								* coordWidth);
					}
				} else {
					boolean tb;
					if (isTop1 ^ isTop2) {
						boolean tmpF6;
						if (minY1 >= minY ^ isTop1) {
							tmpF6 = (xStart >= minX1 && xStart <= maxX1);
							y = isTop1 ? minY + maxY1 : maxY + minY1;
							y /= 2;
							x = isTop1 ? maxX1 + DIS : minX1 - DIS;
							y1 = isTop1 ? minY1 - DIS : Math.max(maxY1, maxY)
									+ DIS;
							newMorphPoints(tmpF6 ? 3 : 1);
							morphPoint[0].setLocation((xStart + xEnd) / 2, y1);
							adj[0] = (int) ((isZeroH ? y1 - yStart
									: (y1 - yStart) / h)
									* coordHeight);
						} else {
							tmpF6 = (xEnd >= minX && xEnd <= maxX);
							y = isTop1 ? minY - DIS : Math.max(maxY, maxY1)
									+ DIS;
							x = isTop1 ? maxX + DIS : minX - DIS;
							y1 = isTop1 ? (minY1 + maxY) / 2 : (maxY1 + minY)
									/ 2;
							newMorphPoints(tmpF6 ? 3 : 1);
							morphPoint[0].setLocation((xStart + xEnd) / 2, y);
							adj[0] = (int) ((isZeroH ? y - yStart
									: (y - yStart) / h)
									* coordHeight);
						}
						if (tmpF6) {
							morphPoint[0].setLocation((xStart + x) / 2, y);
							morphPoint[1].setLocation(x, (y + y1) / 2);
							morphPoint[2].setLocation((xEnd + x) / 2, y1);
							adj[0] = (int) ((isZeroH ? y - yStart
									: (y - yStart) / h)
									* coordHeight);
							adj[1] = (int) ((isZeroW ? x - xStart
									: (x - xStart) / w)
									* coordWidth);
							adj[2] = (int) ((isZeroH ? y1 - yStart
									: (y1 - yStart) / h)
									* coordHeight);
						}
					} else {
						// The boxes are separated vertically in the direction the start faces, so
						// one horizontal leg suffices.
						tb = (isTop1 && maxY1 < minY)
								|| (!isTop1 && minY1 > maxY);
						newMorphPoints(tb ? 1 : 3);
						if (tb) {
							// For a negative getDis() the leg runs midway between the boxes, and
							// its adj is computed from y plus getDis(); otherwise the leg lies
							// getDis() above yEnd.
							if (getDis() < 0) {
								y = isTop1 ? minY + maxY1 : maxY + minY1;
								y /= 2;
								morphPoint[0].setLocation((xStart + xEnd) / 2,
										y);
								adj[0] = (int) ((isZeroH ? y - yStart
										+ getDis() : (y - yStart + getDis())
										/ h)
										* coordHeight);
							} else {
								y = yEnd - getDis();
								morphPoint[0].setLocation((xStart + xEnd) / 2,
										y);
								adj[0] = (int) ((isZeroH ? y - yStart
										: (y - yStart) / h)
										* coordHeight);
							}
						} else {
							if (isTop1) {
								y = minY - DIS;
							} else {
								y = maxY + DIS;
							}
							// Horizontally overlapping boxes send the middle leg past both on the
							// side given by the sign of w; otherwise it uses the horizontal gap.
							boolean subF1 = (Math.min(maxX, maxX1)
									- Math.max(minX, minX1) > 0);
							if (subF1) {
								if (w < 0) {
									x = Math.min(minX, minX1) - DIS;
								} else {
									x = Math.max(maxX, maxX1) + DIS;
								}
							} else {
								if (w >= 0) {
									x = (minX1 + maxX) / 2;
								} else {
									x = (minX + maxX1) / 2;
								}
							}
							if (isTop2) {
								y1 = maxY1 + DIS;
							} else {
								y1 = minY1 - DIS;
							}
							morphPoint[0]
									.setLocation((xStart + x) / 2, y);
							morphPoint[1].setLocation(x, (y + y1) / 2);
							morphPoint[2].setLocation((xEnd + x) / 2, y1);
							adj[0] = (int) ((isZeroH ? y - yStart
									: (y - yStart) / h)
									* coordHeight);
							adj[1] = (int) ((isZeroW ? x - xStart
									: (x - xStart) / w)
									* coordWidth);
							adj[2] = (int) ((isZeroH ? y1 - yStart
									: (y1 - yStart) / h)
									* coordHeight);
						}
					}
				}
			}
		}
	}

	/**
	 * Splits rotation into whole quarter turns and a remainder. The remainder becomes the shape's
	 * rotate angle, and the quarter turns are applied by rotating both endpoints about their
	 * midpoint, so rotation ends as a multiple of 90. Example: rotation 100 gives remainder 10 and
	 * one quarter turn, and start (0,0), end (100,0) become (50,-50) and (50,50). Rotations under
	 * 0.001 change nothing.
	 */
	private void tansToEIOShape(ShapeObject procFile) {
		if (rotation < 0.001f)
			return;
		// A flip on exactly one axis reverses the sense of rotation, so the angle is mirrored
		// first.
		if (horizonFlip ^ verticalFlip) {
			rotation = 360 - rotation;
		}
		// The cast applies before the division, so 179.9 gives 1 quarter turn and remainder 89.
		int rotationVal = (int) rotation / 90;
		int rotateAngle = (int) rotation % 90;
		procFile.setRotateAngle(rotateAngle);
		rotation = rotationVal * 90;
		if (rotationVal != 0) {
			double radian = rotation * Math.PI / 180;
			float centerX = (xStart + xEnd) / 2;
			float centerY = (yStart + yEnd) / 2;
			double cosV = Math.cos(radian);
			double sinV = Math.sin(radian);

			double tmpA = xStart - centerX;
			double tmpB = yStart - centerY;
			xStart = (float) (tmpA * cosV - tmpB * sinV + centerX);
			yStart = (float) (tmpA * sinV + tmpB * cosV + centerY);

			tmpA = xEnd - centerX;
			tmpB = yEnd - centerY;
			xEnd = (float) (tmpA * cosV - tmpB * sinV + centerX);
			yEnd = (float) (tmpA * sinV + tmpB * cosV + centerY);
		}
	}

	/**
	 * Sets the inherited type code: 32 for straight, 33 plus the bend count for elbow, 37 plus the
	 * bend count for curve. For example, an elbow with two bends gives 35. Any other connector
	 * type leaves the code unchanged, whereas getType maps it to the curve range.
	 */
	private void tansType(int connectorType) {
		int n = morphPoint == null ? 0 : morphPoint.length;
		if (connectorType == STRAIGHT) {
			type = 32;
		} else if (connectorType == ELBOW) {
			type = 33 + n;
		} else if (connectorType == CURVE) {
			type = 37 + n;
		} else {
			return;
		}
	}

	/**
	 * Arms the next autoUpdate call. Endpoint, aim and rotation changes set it; setDirection and
	 * undoFinish clear it, so an explicit direction survives the next makeShape.
	 */
	protected transient boolean autoUpdate = true;

	/**
	 * Runs at most once per arming: it derives direction from the truncated rotation (90 gives 1,
	 * 180 gives 0) and records that direction for each attached end, or -1 for an unattached end.
	 */
	protected void autoUpdate() {
		if (!autoUpdate)
			return;
		autoUpdate = false;
		int rot = (int) rotation;
		direction = rot >= 45 && rot < 135 || rot >= 225 && rot < 315 ? 1 : 0;
		ShapeObject so1 = getStartAim();
		ShapeObject so2 = getEndAim();
		startDire = so1 == null ? -1 : direction;
		endDire = so2 == null ? -1 : direction;
	}

	/**
	 * Last directions recorded for the ends; recalMorphPoint compares fresh values against these
	 * to decide whether direction must be recomputed.
	 */
	private transient int startDire = -1;
	private transient int endDire = -1;

	/**
	 * Called when the given shape may have changed its connection points. For each end attached to
	 * it, an index past the new point array is resolved again from the current coordinates, and
	 * the end is then moved onto that point without searching again.
	 */
	public void changeAim(ShapeObject var) {
		if (getStartAim() == var && var != null) {// 开始点
			int len = var.getConnectorPoints().length;
			if (startIndex >= len) {
				startIndex = AbsConnector.findAimPointIndex(xStart, yStart,
						var.getConnectorPoints(), -1);
			}
			updateStart(false);
		}
		if (getEndAim() == var && var != null) {
			int len = var.getConnectorPoints().length;
			if (endIndex >= len) {
				endIndex = AbsConnector.findAimPointIndex(xEnd, yEnd,
						var.getConnectorPoints(), -1);
			}
			updateEnd(false);
		}
	}

	/**
	 * One-time normalisation after reading, run only while isReadMS is set. Flips become swapped
	 * endpoints, together with swapped anchor columns or rows and cell scales on var. Rotation is
	 * folded to quarter turns and direction is refreshed, if autoUpdate is armed. Only then is
	 * every adj recomputed, because the endpoints are final at that point.
	 */
	public void changePoint(ShapeObject var) {
		if (var == null || !isReadMS)
			return;
		int type;
		float scale;
		if (horizonFlip) {
			float tmp = xStart;
			xStart = xEnd;
			xEnd = tmp;
			type = var.getStartColumn();
			var.setStartColumn(var.getEndColumn());
			var.setEndColumn(type);

			scale = var.getStartCellHorScale();
			var.setStartCellHorScale(var.getEndCellHorScale());
			var.setEndCellHorScale(scale);
		}
		if (verticalFlip) {
			float tmp = yStart;
			yStart = yEnd;
			yEnd = tmp;
			type = var.getStartRow();
			var.setStartRow(var.getEndRow());
			var.setEndRow(type);

			scale = var.getStartCellVerScale();
			var.setStartCellVerScale(var.getEndCellVerScale());
			var.setEndCellVerScale(scale);
		}
		
		tansToEIOShape(var);
		this.autoUpdate();
		int length = this.morphPoint == null ? 0 : this.morphPoint.length;
		for (int i = 0; i < length; i++) {
			adjustAdj(i);
		}
		var.setShapeType(getType());
		// Pending re-routing and alignment are dropped so that getShape draws the read bends as
		// they are.
		needRecal = false;
		adjustMorph = false;
		horizonFlip = false;
		verticalFlip = false;
		// From here on the flip flags are implied by endpoint order and are no longer stored
		// separately on this connector.
		var.setHorizontalFlip(xStart > xEnd);
		var.setVerticalFlip(yStart > yEnd);
		isReadMS = false;
		var.changeParentPos();
		ShapeHandleUtil.updateCellAnchorsFromBook(var);
	}

	/**
	 * The bends are copied into new Point objects so the clone and the original never move each
	 * other's points. The export copies are cleared, and the clone is marked changed so its path
	 * is rebuilt.
	 */
	@Override
	public Object clone() {
		Connector clone = (Connector) super.clone();
		clone.connectorType = connectorType;
		clone.direction = direction;
		clone.horizonFlip = horizonFlip;
		clone.verticalFlip = verticalFlip;
		clone.rotation = rotation;
		clone.mmorphPoint = null;
		Point2D.Float[] points = null;
		if (morphPoint != null) {
			int len = morphPoint.length;
			points = new Point2D.Float[len];
			for (int i = 0; i < len; i++) {
				points[i] = new Point2D.Float((float) morphPoint[i].getX(),
						(float) morphPoint[i].getY());
			}
		}
		clone.morphPoint = points;

		clone.setChanged(true);
		return clone;
	}

	/**
	 * Swaps endpoints on the chosen axes, resizes, and rebuilds each bend's free coordinate from
	 * adj and the new span, so the bends mirror proportionally. Example: span 0..200 with adj =
	 * coordWidth/4 places x at 50; after a horizontal flip the span is 200..0 and x = 200 - 50 =
	 * 150. adjustMorphPoint then realigns the other coordinates.
	 */
	@Override
	public void flip(boolean isHorizontal, boolean isVertical) {
		if (isHorizontal) {
			float tmp = xStart;
			xStart = xEnd;
			xEnd = tmp;
		}
		if (isVertical) {
			float tmp = yStart;
			yStart = yEnd;
			yEnd = tmp;
		}
		int dire = direction;
		float w = xEnd - xStart;
		float h = yEnd - yStart;
		setSize(w, h);
		int n = morphPoint == null ? 0 : morphPoint.length;
		for (int i = 0; i < n; i++) {
			boolean flag = dire % 2 == 0;
			if (flag) {
				// With a near-zero span, adj holds a raw offset that is independent of w, so it is
				// negated for the mirror to take effect.
				if (Math.abs(w) < 0.001f && isHorizontal)
					adj[i] = -adj[i];
				morphPoint[i]
						.setLocation(
								Math.abs(w) < 0.001f ? xStart + 1f / coordWidth
										* adj[i] : xStart + w / coordWidth
										* adj[i], morphPoint[i].getY());
			} else {
				if (Math.abs(h) < 0.001f && isVertical)
					adj[i] = -adj[i];
				morphPoint[i]
						.setLocation(morphPoint[i].getX(),
								Math.abs(h) < 0.001f ? yStart + 1f / coordHeight
										* adj[i] : yStart + h / coordHeight
										* adj[i]);
			}
			dire++;
		}
		adjustMorphPoint();
	}

	/**
	 * Appends direction as a four-byte int after the superclass bytes, at size - 4, the slot that
	 * reserve(4) makes room for.
	 */
	@Override
	public byte[] getBytes(DoorsSheet bs, int depth) {
		GrowableBytes out = new GrowableBytes();
		byte[] prime = super.getBytes(bs, depth);
		if (prime != null)
			out.appendBytes(prime);
		out.reserve(4);
		PrimitiveBytes.writeInt(out.buffer, out.size - 4, direction);
		return out.toByteArray();
	}

	public int getDirection() {
		return direction;
	}

	@Override
	public int getDoorsObjectType() {
		return 1847296;
	}

	@Override
	protected float getEndAimX() {
		return xEnd;
	}

	@Override
	protected float getEndAimY() {
		return yEnd;
	}

	@Override
	public int getInternalType() {
		return 1847296;
	}

	@Override
	public int getJoinStyle() {
		return connectorType == CURVE ? 1 : 0;
	}

	public Point2D.Float getMEndPoint() {
		return mendPoint;
	}

	public Point2D.Float[] getMMorphPoint() {
		return mmorphPoint;
	}

	public int getMRotation() {
		return mRotation;
	}

	public Point2D.Float getMStartPoint() {
		return mstartPoint;
	}

	@Override
	public com.android.java.awt.geom.Point2D[] getMorphPoint() {
		return morphPoint;
	}

	/**
	 * Returns the cached path unless the connector is marked changed. Otherwise it re-routes first
	 * and aligns second, because re-routing replaces the bends that alignment would act on.
	 */
	@Override
	public GeneralPath getShape() {
		if (isChanged()) {
			if (needRecal) {
				recalMorphPoint();
				needRecal = false;
			}
			if (adjustMorph) {
				adjustMorphPoint();
				adjustMorph = false;
			}
			makeShape();
		}
		return shape;
	}

	@Override
	protected float getStartAimX() {
		return xStart;
	}

	@Override
	protected float getStartAimY() {
		return yStart;
	}

	/**
	 * Same mapping as tansType, except that any connector type other than STRAIGHT or ELBOW counts
	 * as a curve. Example: a curve with one bend returns 38.
	 */
	@Override
	public int getType() {
		int n, type;
		n = morphPoint == null ? 0 : morphPoint.length;
		if (connectorType == STRAIGHT) {
			type = 32;
		} else if (connectorType == ELBOW) {
			type = 33 + n;
		} else {
			type = 37 + n;
		}
		return type;
	}

	@Override
	public boolean hasFill() {
		return false;
	}

	/**
	 * After the superclass loads its data, stored flips become swapped endpoints. The connector
	 * type is read from the code ranges 32, 33–36 and 37–40; other codes keep the current type.
	 * Bends are rebuilt from adj, each free coordinate scaled by the span, with a near-zero span
	 * treated as 1. Example: start (0,0), end (200,100), direction 0 and one adj of coordWidth/2
	 * give the bend (100,50).
	 */
	@Override
	public void initData(ShapeObject so, int type) {
		super.initData(so, type);
		float tmp;
		if (so.isHorizontalFlip()) {
			tmp = xStart;
			xStart = xEnd;
			xEnd = tmp;
		}
		if (so.isVerticalFlip()) {
			tmp = yStart;
			yStart = yEnd;
			yEnd = tmp;
		}
		if (type == 32) {
			connectorType = STRAIGHT;
		} else if (type >= 33 && type < 37) {
			connectorType = ELBOW;
		} else if (type >= 37 && type <= 40) {
			connectorType = CURVE;
		}

		int n = adj == null ? 0 : adj.length;
		morphPoint = new Point2D.Float[n];
		int dire = direction % 2;
		boolean eioFlag;
		double x1 = xStart;
		double y1 = yStart;
		float w = xEnd - xStart;
		float h = yEnd - yStart;
		if (Math.abs(w) < 0.001f) {
			w = 1;
		}
		if (Math.abs(h) < 0.001f) {
			h = 1;
		}
		for (int i = 0; i < n; ++i) {
			eioFlag = i + 1 >= n;
			// A bend that is not the last takes its neighbour position from adj[i+1], applied to
			// both axes; the last uses the end.
			double x2 = eioFlag ? xEnd : xStart + w / coordWidth
					* adj[(i + 1)];
			double y2 = eioFlag ? yEnd : yStart + h / coordHeight
					* adj[(i + 1)];
			eioFlag = dire % 2 == 0;
			x2 = eioFlag ? (xStart + w / coordWidth * adj[i]) : (x1 + x2) / 2;
			y2 = eioFlag ? (y1 + y2) / 2 : (yStart + h / coordHeight * adj[i]);
			morphPoint[i] = new Point2D.Float();
			morphPoint[i].setLocation(x2, y2);
			dire += 1;
			x1 = morphPoint[i].getX();
			y1 = morphPoint[i].getY();
		}
		// Clears the pending flags so that the loaded bends are not immediately re-routed.
		undoFinish();
	}

	/**
	 * Computes export geometry on local copies. A straight connector gets its flip flags from
	 * negative spans, and the points are ordered so that mstartPoint takes the smaller x and y.
	 * Example: start (100,0) and end (0,50) set only mxFlip and give mstartPoint (0,0) and
	 * mendPoint (100,50).
	 */
	public void initWriteMSData(ShapeObject so) {
		if (so == null)
			return;
		int rotAg = (int) so.getRotateAngle();
		// work on copies; the connector's own points stay unchanged
		float startX = xStart, startY = yStart, endX = xEnd, endY = yEnd;
		float w = endX - startX;
		float h = endY - startY;
		float tmp;
		if (connectorType == STRAIGHT) {

			mxFlip = w < 0;
			myFlip = h < 0;

			mRotation = rotAg;
			if (!mxFlip) {
				tmp = startX;
				startX = endX;
				endX = tmp;
			}
			if (!myFlip) {
				tmp = startY;
				startY = endY;
				endY = tmp;
			}
			mstartPoint = new Point2D.Float(endX, endY);
			mendPoint = new Point2D.Float(startX, startY);
			return;
		}
		// Other types take a quarter-turn start orientation rdif, from the span signs when
		// unattached or otherwise from the start connection angle plus the aim's rotation.
		int rFrom = direction;
		ShapeObject so1 = getStartAim();
		int rdif;

		if (so1 == null) {
			if (rFrom == 0) {
				mxFlip = false;
				myFlip = h > 0 ^ w > 0;
				rdif = w >= 0 ? 0 : 180;
			} else {
				mxFlip = w > 0 ^ h < 0;
				myFlip = false;
				rdif = h < 0 ? 270 : 90;
			}
		} else {
			int saRotAng = (int) so1.getRotateAngle();
			if (saRotAng != 0) {
				// The aim's rotation is rounded to the nearest quarter turn, so for example 100
				// becomes 90.
				if (saRotAng >= 45 && saRotAng < 135) {
					saRotAng = 90;
				} else if (saRotAng >= 135 && saRotAng < 225) {
					saRotAng = 180;
				} else if (saRotAng >= 225 && saRotAng < 315) {
					saRotAng = 270;
				} else {
					saRotAng = 0;
				}
			}
			rdif = so1.getShapeByPointer().getConnectAngle(startIndex) + saRotAng;
			// Brings the sum into the 0 to 360 range before rounding; 360 itself falls through the
			// ranges below to 0.
			if (rdif > 360) {
				rdif %= 360;
			} else if (rdif < 0) {
				for (; rdif < 0; rdif += 360) {
					;
				}
			}
			// Rounds to the nearest quarter: 100 becomes 90 and 320 becomes 0.
			if (rdif != 0) {
				if (rdif >= 45 && rdif < 135) {
					rdif = 90;
				} else if (rdif >= 135 && rdif < 225) {
					rdif = 180;
				} else if (rdif >= 225 && rdif < 315) {
					rdif = 270;
				} else {
					rdif = 0;
				}
			}

			// The flip flags record whether the span runs against the start orientation on each
			// axis.
			boolean tb;
			if (rFrom == 0) {
				tb = (w < 0 && rdif == 0) || (w > 0 && rdif == 180);
				mxFlip = tb;
				tb = (h < 0 && rdif == 0) || (h > 0 && rdif == 180);
				myFlip = tb;
			} else {
				tb = (w > 0 && rdif == 90) || (w < 0 && rdif == 270);
				mxFlip = tb;
				tb = (h < 0 && rdif == 90) || (h > 0 && rdif == 270);
				myFlip = tb;
			}
		}

		// These unrotated copies are kept as they are when rdif is 0; otherwise they are replaced
		// by the rotated points below.
		int n = morphPoint == null ? 0 : morphPoint.length;
		mmorphPoint = new Point2D.Float[n];
		for (int i = 0; i < n; i++) {
			mmorphPoint[i] = new Point2D.Float((float) morphPoint[i].getX(),
					(float) morphPoint[i].getY());
		}

		mRotation = rotAg + rdif;

		if (rdif != 0) {
			boolean tmpFlip = mxFlip ^ myFlip;
			// With no net flip the geometry is rotated back by rdif (90 becomes 270); a single
			// flip reverses the rotation sense, so rdif is used directly.
			int importAngle = tmpFlip == false ? (360 - rdif) % 360 : rdif;
			double angle = importAngle * Math.PI / 180;
			float centerX = (startX + endX) / 2;
			float centerY = (startY + endY) / 2;
			float tmpA = startX - centerX;
			float tmpB = startY - centerY;
			double tmpX;
			double tmpY;
			double cosV = Math.cos(angle);
			double sinV = Math.sin(angle);

			tmpX = tmpA * cosV - tmpB * sinV + centerX;
			tmpY = tmpA * sinV + tmpB * cosV + centerY;
			startX = (float) tmpX;
			startY = (float) tmpY;

			tmpA = endX - centerX;
			tmpB = endY - centerY;
			tmpX = tmpA * cosV - tmpB * sinV + centerX;
			tmpY = tmpA * sinV + tmpB * cosV + centerY;
			endX = (float) tmpX;
			endY = (float) tmpY;

			for (int j = 0; j < n; j++) {
				tmpA = (float) morphPoint[j].getX() - centerX;
				tmpB = (float) morphPoint[j].getY() - centerY;
				tmpX = tmpA * cosV - tmpB * sinV + centerX;
				tmpY = tmpA * sinV + tmpB * cosV + centerY;
				mmorphPoint[j] = new Point2D.Float((float) tmpX, (float) tmpY);
			}
		}
		// A flipped axis mirrors the bend copies across the endpoint midpoint; an unflipped axis
		// swaps the endpoints, so that the order matches the straight case.
		if (mxFlip) {
			for (int i = 0; i < n; i++) {
				mmorphPoint[i].setLocation(endX + startX
						- mmorphPoint[i].getX(), mmorphPoint[i].getY());
			}
		} else {
			tmp = startX;
			startX = endX;
			endX = tmp;
		}
		if (myFlip) {
			for (int i = 0; i < n; i++) {
				mmorphPoint[i].setLocation(mmorphPoint[i].getX(), endY + startY
						- mmorphPoint[i].getY());
			}
		} else {
			tmp = startY;
			startY = endY;
			endY = tmp;
		}
		mstartPoint = new Point2D.Float(endX, endY);
		mendPoint = new Point2D.Float(startX, startY);
	}

	/**
	 * Only the absolute width and height are recorded; the angle is not used.
	 */
	@Override
	public void insert(float x1, float y1, float x2, float y2, double angle) {
		width = (Math.abs(x2 - x1));
		height = (Math.abs(y2 - y1));
	}

	@Override
	public void insertFinish(double scaleX, double scaleY,
			com.android.java.awt.geom.Point2D changePoint) {
	}

	public boolean isMXFlip() {
		return mxFlip;
	}

	public boolean isMYFlip() {
		return myFlip;
	}

	/**
	 * autoUpdate runs first so that the leg parity used by the builders reflects the current
	 * rotation; the existing GeneralPath is reset and reused.
	 */
	@Override
	public synchronized void makeShape() {
		autoUpdate();
		if (shape == null) {
			shape = new GeneralPath();
		} else {
			shape.reset();
		}
		shape.moveTo(xStart, yStart);

		if (connectorType == ELBOW) {
			makeElbowShape();
		} else if (connectorType == CURVE) {
			makeCurvedShape();
		} else {
			shape.lineTo(xEnd, yEnd);
		}
	}

	/**
	 * Negative move types and all-zero deltas are ignored.
	 */
	@Override
	public void moveByValue(float xx1, float yy1, float xx2, float yy2,
			int movetype) {
		if (movetype < 0) {
			return;
		}
		if (Math.abs(xx1) < 0.001f && Math.abs(yy1) < 0.001f
				&& Math.abs(xx2) < 0.001f && Math.abs(yy2) < 0.001f) {
			return;
		}
		super.moveByValue(xx1, yy1, xx2, yy2, movetype);
		setChanged(true);
		if (morphPoint == null)
			return;

		// move type 0 and an even move of type 2 shift the morph points as they are
		boolean evenMove = Math.abs(xx1 - xx2) < 0.001
				&& Math.abs(yy1 - yy2) < 0.001 && movetype == 2;
		// Otherwise each bend's free coordinate is rebuilt from adj and the new span, so bends
		// keep their relative position. Example: moving only the end 100 to the right with adj =
		// coordWidth/2 keeps the bend midway along the span.
		if (movetype != 0 && !evenMove) {
			int n = morphPoint.length;
			float xWidth = xEnd - xStart;
			float yHeight = yEnd - yStart;

			int dire = direction;
			for (int i = 0; i < n; ++i) {

				if (dire % 2 == 0) {
					morphPoint[i]
							.setLocation(
									Math.abs(xWidth) < 0.001f ? xStart + 1f
											/ coordWidth * adj[i] : xStart
											+ xWidth / coordWidth * adj[i],
									morphPoint[i].getY());
				} else {
					morphPoint[i]
							.setLocation(
									morphPoint[i].getX(),
									Math.abs(yHeight) < 0.001f ? yStart + 1f
											/ coordHeight * adj[i] : yStart
											+ yHeight / coordHeight * adj[i]);
				}
				++dire;
			}
		} else {
			int num = morphPoint.length;
			for (int i = 0; i < num; i++) {
				com.android.java.awt.geom.Point2D tmp = morphPoint[i];
				tmp.setLocation(tmp.getX() + xx1, tmp.getY());
				double tmYMpoint = tmp.getY() + yy1;
				tmp.setLocation(tmp.getX(), tmYMpoint);
			}
		}

		// Restores axis alignment of the coordinates that were not rebuilt.
		adjustMorphPoint();
	}

	/**
	 * Replaces both arrays with fresh ones of the given length, all bends at the origin and all
	 * adj at zero; 0 gives empty arrays rather than null.
	 */
	@Override
	public void newMorphPoints(int num) {
		morphPoint = new Point2D.Float[num];
		adj = new int[num];
		for (int i = 0; i < num; ++i)
			morphPoint[i] = new Point2D.Float();
	}

	/**
	 * Straight connectors get no bends. Otherwise each end's orientation comes from its attached
	 * connection angle, or from the dominant axis of the span when unattached. Then either one
	 * midpoint bend is placed (nothing attached) or the shapes are routed around.
	 */
	@Override
	public void recalMorphPoint() {
		if (connectorType == STRAIGHT) {
			newMorphPoints(0);
			return;
		}

		float w = xEnd - xStart;
		float h = yEnd - yStart;

		int startDire, endDire;
		ShapeObject so1 = getStartAim();
		ShapeObject so2 = getEndAim();
		int endAngle;
		if (so1 == null) {
			// An unattached start also resets rotation to the span's heading (0, 90, 180 or 270)
			// and re-arms autoUpdate only when that heading changes.
			if (Math.abs(w) >= Math.abs(h)) {
				startDire = 0;// 水平
				endAngle = w >= 0 ? 0 : 180;
				if (endAngle != (int) rotation) {
					rotation = endAngle;
					autoUpdate = true;
				}

			} else {
				startDire = 1;// 垂直
				endAngle = h >= 0 ? 90 : 270;
				if (endAngle != (int) rotation) {
					rotation = endAngle;
					autoUpdate = true;
				}
			}
		} else {
			// Only the total angle is reduced modulo 360 before the sum, which is then corrected
			// by one add or subtract of 360. Example: 180 + 270 gives 450, then 90, so startDire
			// is 1.
			rotation = (so1.getShapeByPointer().getConnectAngle(startIndex) + so1
					.getTotalAngle() % 360);
			if (rotation < 0) {
				rotation += 360;
			} else if (rotation >= 360) {
				rotation -= 360;
			}
			endAngle = (int) rotation;
			startDire = ((endAngle >= 45 && endAngle < 135) || (endAngle >= 225 && endAngle < 315)) ? 1
					: 0;
			if (startDire != this.startDire) {
				autoUpdate = true;
			}
		}
		if (so2 == null) {
			if (Math.abs(w) >= Math.abs(h)) {
				endDire = 0;
			} else {
				endDire = 1;
			}
		} else {
			endAngle = (int) (so2.getShapeByPointer().getConnectAngle(endIndex) + so2
					.getTotalAngle() % 360);
			if (endAngle < 0) {
				endAngle += 360;
			} else if (endAngle >= 360) {
				endAngle -= 360;
			}
			endDire = ((endAngle >= 45 && endAngle < 135) || (endAngle >= 225 && endAngle < 315)) ? 1
					: 0;
		}
		if (endDire != this.endDire) {
			autoUpdate = true;
		}

		if (so1 == null && so2 == null) {
			// The arrays are reused only when they already hold exactly one bend.
			if (morphPoint == null || morphPoint.length != 1) {
				morphPoint = new Point2D.Float[1];
				adj = new int[1];
			}
			morphPoint[0] = new Point2D.Float((xStart + xEnd) / 2, (yStart + yEnd) / 2);
			adj[0] = 10800;
		} else {
			recalMorphPoint(startDire, endDire, w, h, getStartAimBounds(),
					getEndAimBounds());
		}

		// Freshly routed bends supersede any pending single-point alignment.
		adjustMorph = false;
	}

	/**
	 * Needs both ends attached. It searches every pair of connection points for the smallest
	 * squared distance, keeping the first pair on ties, and moves the ends there without searching
	 * again. It then re-arms routing and pushes position, flips, type and path updates to so.
	 * Nothing happens if either aim has no connection points.
	 */
	public void resetConnecter(ShapeObject so) {
		ShapeObject so1 = getStartAim();
		ShapeObject so2 = getEndAim();
		if (so1 == null || so2 == null)
			return;

		com.android.java.awt.geom.Point2D[] startConns = so1.getConnectorPoints();
		com.android.java.awt.geom.Point2D[] endConns = so2.getConnectorPoints();
		int n1 = startConns == null ? 0 : startConns.length;
		int n2 = endConns == null ? 0 : endConns.length;
		double minDis = Double.MAX_VALUE;
		int minStartIndex = -1;
		int minEndIndex = -1;
		for (int i = 0; i < n1; i++) {
			for (int j = 0; j < n2; j++) {
				double tmpMinDis = endConns[j]
						.distanceSq(startConns[i]);
				if (minDis > tmpMinDis) {
					minStartIndex = i;
					minEndIndex = j;
					minDis = tmpMinDis;
				}
			}
		}
		if (minStartIndex >= 0 && minEndIndex >= 0) {
			com.android.java.awt.geom.Point2D point = startConns[minStartIndex];
			setStartPoint((float) point.getX(), (float) point.getY(), false);
			startIndex = minStartIndex;

			point = endConns[minEndIndex];
			setEndPoint((float) point.getX(), (float) point.getY(), false);
			endIndex = minEndIndex;
			setStartAndEndChanged(true);
			so.changeParentPos();
			setHorAndVer(so);
			so.setShapeType(getType());
			so.setRecalPath(true);
			ShapeHandleUtil.updateCellAnchorsFromBook(so);
		}
	}

	public void setDirection(int direction) {
		// Negative values are clamped to 0, and autoUpdate is disarmed so that makeShape keeps
		// this value instead of deriving one from rotation.
		this.direction = direction < 0 ? 0 : direction;
		autoUpdate = false;
	}

	@Override
	protected void setEndAimX(float x) {
		xEnd = x;
	}

	@Override
	protected void setEndAimY(float y) {
		yEnd = y;
	}

	@Override
	public void setEndPoint(float point_x, float point_y, boolean flag) {
		// Changes below the isZero tolerance are ignored. With flag set, updateEnd snaps the point
		// onto the aim, which calls back here with flag false. Unlike setStartPoint, this does not
		// arm autoUpdate.
		if (!isZero(xEnd - point_x) || !isZero(yEnd - point_y)) {
			xEnd = point_x;
			yEnd = point_y;
			needRecal = true;
			if (flag)
				updateEnd();
			setChanged(true);
		}
	}

	public void setIsReadMS(boolean isRead) {
		this.isReadMS = isRead;
	}

	/**
	 * A null point clears every bend, and negative or out-of-range indices are ignored. With no
	 * bends yet, no + 1 of them are created. The point is copied, its adj is recomputed, and
	 * alignment is requested for the next getShape.
	 */
	protected void setMorphPoint(Point2D.Float eioPoint, int no) {
		if (eioPoint == null) {
			newMorphPoints(0);
			return;
		}

		if (no < 0)
			return;
		if (morphPoint == null)
			newMorphPoints(no + 1);
		if (morphPoint.length <= no) {
			return;
		}
		if (morphPoint[no] == null) {
			morphPoint[no] = new Point2D.Float();
		}
		morphPoint[no].setLocation(eioPoint);
		adjustAdj(no);
		adjustMorph = true;
	}

	@Override
	public void setMorphPoint(com.android.java.awt.geom.Point2D p, int no) {
		if (p == null) {
			newMorphPoints(0);
			return;
		}
		double px = p.getX(), py = p.getY();

		// Read points are stored in the flipped and rotated frame. Each flip is undone by
		// mirroring across the span midpoint, then whole quarter turns are rotated about the
		// midpoint, with the sense reversed for a single flip. Example: rotation 270 with no flip
		// gives 3 quarter turns, which is 3π/2.
		if (isReadMS) {
			int xFlip = 0;
			int yFlip = 0;
			if (horizonFlip) {
				px = xEnd + xStart - px;
				xFlip = 1;
			}
			if (verticalFlip) {
				py = yEnd + yStart - py;
				yFlip = 1;
			}
			// 消除连接线的旋转
			int rotAng = (int) ((xFlip ^ yFlip) == 1 ? (360.0 - rotation) % 360.0
					: rotation);
			rotAng /= 90;

			if (rotAng != 0) {
				double radian = rotAng * Math.PI / 2;
				double centerX = (xStart + xEnd) / 2;
				double centerY = (yStart + yEnd) / 2;
				double tmpA = px - centerX;
				double tmpB = py - centerY;

				double cosV = Math.cos(radian);
				double sinV = Math.sin(radian);

				px = tmpA * cosV - tmpB * sinV + centerX;
				py = tmpA * sinV + tmpB * cosV + centerY;
			}
		}
		setMorphPoint(new Point2D.Float((float) px, (float) py), no);
		setChanged(true);
	}

	/**
	 * Does not arm autoUpdate, so direction changes only after something else arms it.
	 */
	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	@Override
	protected void setStartAimX(float x) {
		xStart = x;
	}

	@Override
	protected void setStartAimY(float y) {
		yStart = y;
	}

	/**
	 * Always requests re-routing; a true argument also re-derives direction on the next draw.
	 */
	public void setStartAndEndChanged(boolean has) {
		needRecal = true;
		if (has) {
			autoUpdate = true;
		}
		setChanged(true);
	}

	@Override
	public void setStartPoint(float point_x, float point_y, boolean flag) {
		// Like setEndPoint, but also arms autoUpdate, because the start orientation can change
		// with the start position.
		if (!isZero(xStart - point_x) || !isZero(yStart - point_y)) {
			xStart = point_x;
			yStart = point_y;
			needRecal = true;
			autoUpdate = true;
			if (flag)
				updateStart();
			setChanged(true);
		}
	}

	@Override
	public void setType(int type) {
		setType(type, true);
	}

	/**
	 * Acts only on a real type change. The type code is refreshed with the current bend count, and
	 * a false needRecal keeps the existing bends instead of routing new ones.
	 */
	public void setType(int type, boolean needRecal) {
		if (connectorType != type) {
			connectorType = type;
			tansType(type);
			this.needRecal = needRecal;
			setChanged(true);
		}
	}

	/**
	 * Records the current direction for each attached end and clears every pending flag, so that
	 * restored bends are drawn unchanged.
	 */
	public void undoFinish() {
		ShapeObject so1 = getStartAim();
		ShapeObject so2 = getEndAim();
		startDire = so1 == null ? -1 : direction;
		endDire = so2 == null ? -1 : direction;
		needRecal = false;
		adjustMorph = false;
		autoUpdate = false;
		clearMove();
	}

	/**
	 * Snaps each attached end to its stored connection point, skipping negative indices, and
	 * re-routes only when flag is set.
	 */
	public void ungroupFinish(boolean flag) {
		ShapeObject so1 = getStartAim();
		ShapeObject so2 = getEndAim();
		if (so1 == null && so2 == null)
			return;
		if (so1 != null && startIndex >= 0) {
			com.android.java.awt.geom.Point2D pt = so1.getConnectorPoints()[startIndex];
			xStart = (float) pt.getX();
			yStart = (float) pt.getY();
		}
		if (so2 != null && endIndex >= 0) {
			com.android.java.awt.geom.Point2D pt = so2.getConnectorPoints()[endIndex];
			xEnd = (float) pt.getX();
			yEnd = (float) pt.getY();
		}
		if (flag) {
			recalMorphPoint();
		}
		needRecal = false;
		setChanged(true);
	}

	/**
	 * Resolves the aims from the stored columns on var's sheet and replaces only those that
	 * differ.
	 */
	@Override
	public void updateAimByPoint(ShapeObject var) {
		ShapeObject tmp = getStartAimByPoint(var);
		if (tmp != getStartAim()) {
			setStartAim(var, tmp, false);
		}
		tmp = getEndAimByPoint(var);
		if (tmp != getEndAim()) {
			setEndAim(var, tmp, false);
		}
	}

	@Override
	public void updateEnd() {
		updateEnd(true);
	}

	/**
	 * With findPoint the index is searched from the current end position; otherwise the stored
	 * index is used. Rotation is derived from the end connection angle plus the aim's total angle,
	 * and it gains 90 when the angle's axis disagrees with the dominant span axis. Example: 90
	 * with span 100 by 20 becomes 180. An unattached end resets endIndex to -1.
	 */
	public void updateEnd(boolean findPoint) {
		ShapeObject so = getEndAim();
		if (so != null) {
			if (findPoint) {
				endIndex = AbsConnector.findAimPointIndex(xEnd, yEnd,
						so.getConnectorPoints(), endIndex);
			}
			if (endIndex >= 0) {
				com.android.java.awt.geom.Point2D point = so.getConnectorPoints()[endIndex];
				setEndPoint((float) point.getX(), (float) point.getY(), false);
				if (connectorType != STRAIGHT) {
					BaseShape bs = so.getShapeByPointer();
					float wE = Math.abs(xEnd - xStart);
					float hE = Math.abs(yEnd - yStart);
					rotation = bs.getConnectAngle(endIndex)
							+ so.getTotalAngle();
					rotation += ((rotation >= 45 && rotation < 135)
									|| (rotation >= 225 && rotation < 315) ? (wE >= hE ? 90
									: 0)
									: (wE >= hE ? 0 : 90));

					autoUpdate = true;
				}
			}
		} else {
			endIndex = -1;
		}
	}

	@Override
	public void updateStart() {
		updateStart(true);
	}

	/**
	 * Counterpart of updateEnd for the start, except that rotation takes the connection angle plus
	 * the aim's total angle without the quarter-turn correction.
	 */
	public void updateStart(boolean findPoint) {
		ShapeObject so = getStartAim();
		if (so != null) {
			if (findPoint) {
				startIndex = AbsConnector.findAimPointIndex(xStart, yStart,
						so.getConnectorPoints(), startIndex);
			}
			if (startIndex >= 0) {
				com.android.java.awt.geom.Point2D point = so.getConnectorPoints()[startIndex];
				setStartPoint((float) point.getX(), (float) point.getY(), false);
				if (connectorType != STRAIGHT) {
					BaseShape bs = so.getShapeByPointer();
					rotation = bs.getConnectAngle(startIndex) + so.getTotalAngle();
					autoUpdate = true;
				}
			}
		} else {
			startIndex = -1;
		}
	}

	/**
	 * Values of connectorType accepted by the constructor and setType.
	 */
	public static final int STRAIGHT = 0, ELBOW = 1, CURVE = 2;

}

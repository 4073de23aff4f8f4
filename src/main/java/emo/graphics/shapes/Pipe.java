/*
 * Draws a pipe outline from its morph points. Type 500 is one closed elbow through three points,
 * and type 501 is two open elbows that share the midpoint of points 2 and 3. adj holds each point
 * as an x,y pair in the coordWidth/coordHeight space. getMorphPoint maps those pairs to document
 * positions. setMorphPoint moves one point, recomputes the bounds in adjustPosition, and writes
 * the points back into adj in changeAdj. getShape rebuilds the path from the points whenever the
 * change flags are set. The diameter is kept multiplied by Units.scale in memory and written
 * unscaled as float bits after the base bytes.
 */
package emo.graphics.shapes;

import com.android.java.awt.Point;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Point2D;

import app.editor.ShapeObject;
import emo.commonkit.Units;
import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.graphics.function.ShapeFunctions;

/**
 * 管道形状。类型500为闭合的折角管道，类型501为由两段折角组成的开放管道。
 */
public class Pipe extends BaseShape {
	/** 定义管道直径 */
	protected float pipeDiameter = 3.0f;
	/** 曲线的形变点数 */
	private transient int morphCount;
	/**
	 * getRightPoint writes its result into this one buffer. Read each result before the next call:
	 * constructShape copies x3/y3 out before it computes x4/y4.
	 */
	private transient Point2D tempPoint = new Point2D.Float();
	/**形变点的中心x坐标*/
	protected transient double centerX;
	/**形变点的中心y坐标*/
	protected transient double centerY;

	/**
	 * 创建默认的管道
	 */
	public Pipe() {
	}

	/**
	 * 按照{@code type}构造管道。
	 * 
	 * @param type 管道类型
	 */
	public Pipe(int type) {
		// adj stores one x,y pair per morph point. For type 500 the points are (0,0), (21600,0)
		// and (21600,21600).
		this.type = type;
		if (type == 500) {
			adj = new int[6];
			adj[0] = 0;
			adj[1] = 0;
			adj[2] = 21600;
			adj[3] = 0;
			adj[4] = 21600;
			adj[5] = 21600;
			morphCount = 3;
		} else if (type == 501) {
			// For type 501 the four points are (0,21600), (21600,21600), (0,0) and (21600,0).
			adj = new int[8];
			adj[0] = 0;
			adj[1] = 21600;
			adj[2] = 21600;
			adj[3] = 21600;
			adj[4] = 0;
			adj[5] = 0;
			adj[6] = 21600;
			adj[7] = 0;
			morphCount = 4;
		}
	}

	/**
	 * 修改形变点后，调整形状的起点、尺寸等属性
	 * 
	 * @param points
	 *            形变点
	 */
	private void adjustPosition(Point2D[] points) {
		// Finds the bounding box of the first morphCount points. When width or height is negative,
		// start and end swap so the sign survives. Example: x values 10 and 50 with width -5 give
		// xStart 50, xEnd 10 and width -40.
		float startX = Float.MAX_VALUE;
		float startY = Float.MAX_VALUE;
		float endX = -Float.MAX_VALUE;
		float endY = -Float.MAX_VALUE;
		for (int i = 0; i < morphCount; i++) {
			startX = (float) Math.min(startX, points[i].getX());
			endX = (float) Math.max(endX, points[i].getX());
			startY = (float) Math.min(startY, points[i].getY());
			endY = (float) Math.max(endY, points[i].getY());
		}
		xStart = width >= 0 ? startX : endX;
		xEnd = width >= 0 ? endX : startX;
		yStart = height >= 0 ? startY : endY;
		yEnd = height >= 0 ? endY : startY;
		width = xEnd - xStart;
		height = yEnd - yStart;
	}

	/**
	 * 根据各个形变点更新{@code adj}中对应的值
	 * 
	 * @param points
	 *            各个形变点
	 */
	private void changeAdj(Point2D[] points) {
		// Even i is the x of point i/2 and odd i is its y, each scaled into coordinate space.
		// Example: a point halfway across the width, with coordWidth 21600, gives 10800.
		for (int i = 0; i < morphCount * 2; i++) {
			if (i % 2 == 0) {
				adj[i] = (int) ((points[i / 2].getX() - xStart) / width * coordWidth);
			} else {
				adj[i] = (int) ((points[i / 2].getY() - yStart) / height * coordHeight);
			}
		}
	}

	/**
	 * 构造折角{@code p1}的形状
	 * 
	 * @param p2
	 *            起点
	 * @param p1
	 *            折点
	 * @param p3
	 *            终点
	 * @param diameter
	 *            管道直径
	 */
	private void constructShape(Point2D p2, Point2D p1, Point2D p3, float diameter) {
		// angle1 and angle2 point from the bend p1 toward the ends p2 and p3. diameter here is the
		// radius, since callers pass half the pipe diameter.
		double angle1 = getAngle(p1, p2);
		double angle2 = getAngle(p1, p3);
		// Each arm's straight part is shortened by twice the radius, which leaves room at the bend
		// for the curve.
		double l1 = p1.distance(p2) - 2 * diameter;
		double l2 = p3.distance(p1) - 2 * diameter;
		// Moving p2 by ± radius at right angles to the arm gives the two edge points of the pipe's
		// end. The next lines do the same at p3.
		float x11 = (float) (p2.getX() + diameter * Math.cos(angle1 + Math.PI / 2));
		float y11 = (float) (p2.getY() + diameter * Math.sin(angle1 + Math.PI / 2));
		float x12 = (float) (p2.getX() - diameter * Math.cos(angle1 + Math.PI / 2));
		float y12 = (float) (p2.getY() - diameter * Math.sin(angle1 + Math.PI / 2));
		float x21 = (float) (p3.getX() + diameter * Math.cos(angle2 + Math.PI / 2));
		float y21 = (float) (p3.getY() + diameter * Math.sin(angle2 + Math.PI / 2));
		float x22 = (float) (p3.getX() - diameter * Math.cos(angle2 + Math.PI / 2));
		float y22 = (float) (p3.getY() - diameter * Math.sin(angle2 + Math.PI / 2));
		// Moving each end edge point back along its arm by l1 or l2 gives where the straight edge
		// stops and the curve around the bend begins.
		float x11c = (float) (x11 - l1 * Math.cos(angle1));
		float y11c = (float) (y11 - l1 * Math.sin(angle1));
		float x12c = (float) (x12 - l1 * Math.cos(angle1));
		float y12c = (float) (y12 - l1 * Math.sin(angle1));
		float x21c = (float) (x21 - l2 * Math.cos(angle2));
		float y21c = (float) (y21 - l2 * Math.sin(angle2));
		float x22c = (float) (x22 - l2 * Math.cos(angle2));
		float y22c = (float) (y22 - l2 * Math.sin(angle2));
		double tempAngle = getAngle(p2, p1);
		double tempAngle2 = getAngle(x11, y11, x22, y22);
		// The control point of each bend curve comes from getRightPoint, which uses the bend angle
		// and the line between opposite edge points.
		Point2D rightPoint = getRightPoint(getTempAngle(tempAngle, tempAngle2), getAngle(p1, p2, p3), angle2, x11, y11, x22, y22);
		float x3 = (float) rightPoint.getX();
		float y3 = (float) rightPoint.getY();
		tempAngle = getAngle(p2, p1);
		tempAngle2 = getAngle(x12, y12, x21, y21);
		rightPoint = getRightPoint(getTempAngle(tempAngle, tempAngle2), getAngle(p1, p2, p3), angle2, x12, y12, x21, y21);
		float x4 = (float) rightPoint.getX();
		float y4 = (float) rightPoint.getY();
		// Type 500 traces both edges and both end caps into a single closed outline. The other
		// type leaves the end at p2 open, because that is the point shared with the second elbow.
		if (this.type == 500) {
			shape.moveTo(x11c, y11c);
			shape.lineTo(x11, y11);
			shape.lineTo(x12, y12);
			shape.lineTo(x12c, y12c);
			// Because the first control point equals the current point, x4/y4 alone decides how
			// the curve bends.
			shape.curveTo(x12c, y12c, x4, y4, x21c, y21c);
			shape.lineTo(x21, y21);
			shape.lineTo(x22, y22);
			shape.lineTo(x22c, y22c);
			shape.curveTo(x22c, y22c, x3, y3, x11c, y11c);
			shape.closePath();
		} else {
			shape.moveTo(x12, y12);
			shape.lineTo(x12c, y12c);
			shape.curveTo(x12c, y12c, x4, y4, x21c, y21c);
			shape.lineTo(x21, y21);
			shape.lineTo(x22, y22);
			shape.lineTo(x22c, y22c);
			shape.curveTo(x22c, y22c, x3, y3, x11c, y11c);
			shape.lineTo(x11c, y11c);
			shape.lineTo(x11, y11);
		}
	}

	/**
	 * 将所有形变点绕中心点旋转
	 * 
	 * @param angleZ
	 *            旋转角度（度）
	 */
	private void rotate(float angleZ) {
		// The angle arrives in degrees and is converted to radians. centerX/centerY must be set
		// before this call; setMorphPoint does that.
		angleZ = (float) (angleZ * Math.PI / 180);
		for (int i = 0; i < morphPoint.length; i++) {
			rotatePoint(morphPoint[i], angleZ);
		}
		// After rotating, the points set the new bounds, and adj is recomputed from those bounds
		// so both stay in step.
		adjustPosition(morphPoint);
		changeAdj(morphPoint);
		setBoundsChange(true);
	}

	/**
	 * 将形变点{@code p}绕中心点旋转{@code angle}弧度
	 * 
	 * @param p
	 *            形变点
	 * @param angle
	 *            旋转角度
	 */
	private void rotatePoint(Point2D p, double angle) {
		// Converts the point to a radius and angle around the center, adds the rotation, and
		// converts back to x and y.
		float r = (float) Math.sqrt((centerX - p.getX()) * (centerX - p.getX()) + (centerY - p.getY()) * (centerY - p.getY()));
		double p1Angle = ShapeFunctions.angleBetween((float) centerX, (float) centerY, (float) p.getX(), (float) p.getY());
		double p1NewAngle = p1Angle + angle;
		p.setLocation(centerX + r * Math.cos(p1NewAngle), centerY + r * Math.sin(p1NewAngle));
	}

	@Override
	public void adjustAfterOpen(DoorsSheet model, int version, int height) {
		// On open, the diameter is converted to in-memory units. adjustBeforeSave divides by the
		// scale and adjustAfterSave multiplies it back. Example: with scale 2, memory holds 6 and
		// the file holds 3.
		pipeDiameter *= Units.scale;
	}

	@Override
	public void adjustAfterSave(DoorsSheet model, int index, int height) {
		pipeDiameter *= Units.scale;
	}

	@Override
	public void adjustBeforeSave(DoorsSheet model, int index, int height) {
		pipeDiameter /= Units.scale;
	}

	@Override
	public DoorsAttribute clone(DoorsSheet newModel, int pasteMode, DoorsSheet oldModel, int height, int flag) {
		Pipe pipe = (Pipe) super.clone(newModel, pasteMode, oldModel, height, flag);
		// Each copy gets its own result buffer, so the two shapes never overwrite each other's
		// getRightPoint result.
		pipe.tempPoint = (Point2D) tempPoint.clone();
		AbstractDoorsObject.getFlag(flag);
		return pipe;
	}

	/**
	 * 返回线段1的方向角
	 * 
	 * @param x1
	 *            端点1的x坐标
	 * @param y1
	 *            端点1的y坐标
	 * @param x2
	 *            端点2的x坐标
	 * @param y2
	 *            端点2的y坐标
	 */
	protected double getAngle(double x1, double y1, double x2, double y2) {
		// Returns the direction from point 1 to point 2 in the range (0, 2π]. A straight-up
		// segment gives π/2. Example: (0,0)→(1,-1) gives atan(-1) + 2π = 7π/4. A horizontal
		// segment to the right gives 2π, not 0. A vertical segment with dy ≤ 0 gives 3π/2, and so
		// do two equal points.
		double dx = x2 - x1;
		double dy = y2 - y1;
		double ANGLE = 0;
		if (dx != 0) {
			ANGLE = Math.atan(dy / dx);
		} else {
			ANGLE = Math.PI / 2;
		}
		if (dx == 0 & dy > 0) {
			return Math.PI / 2;
		} else if (dx == 0) {
			return 3 * Math.PI / 2;
		} else if (dx < 0) {
			ANGLE = ANGLE + Math.PI;
		} else if (dx >= 0 & dy <= 0) {
			ANGLE = ANGLE + 2 * Math.PI;
		}
		return ANGLE;
	}

	/**
	 * 返回线段1的方向角
	 * 
	 * @param p1
	 *            线段1的端点p1
	 * @param p2
	 *            线段1的端点p2
	 */
	protected double getAngle(Point2D p1, Point2D p2) {
		return getAngle(p1.getX(), p1.getY(), p2.getX(), p2.getY());
	}

	/**
	 * 返回折点{@code p2}处折角的弧度，不小于5度，不大于180度
	 * 
	 * @param p1
	 *            起点点
	 * @param p2
	 *            顶点
	 * @param p3
	 *            终点
	 */
	protected double getAngle(Point2D p2, Point2D p1, Point2D p3) {
		// Takes the difference of the two directions measured from the vertex, folded into [0, π]
		// and raised to at least π/36 (5°). Example: directions 10° and 350° differ by 340°, which
		// folds to 20°. The floor keeps sin(angle) in getRightPoint at least sin 5° for sharp
		// bends.
		double vertexAngle = getAngle(p2, p3);
		double startAngle = getAngle(p2, p1);
		double angle = Math.abs(vertexAngle - startAngle);
		if (angle > Math.PI) {
			angle = 2 * Math.PI - angle;
		}
		if (angle <= Math.PI / 36f) {
			angle = Math.PI / 36f;
		}
		return angle;
	}

	/**
	 * 额外保存了一个管道直径属性。
	 */
	@Override
	public byte[] getBytes(DoorsSheet model, int dataVersion) {
		adjustBeforeSave(model, -1, -1);
		byte[] tempBytes = super.getBytes(model, dataVersion);
		// 末尾追加管道直径
		GrowableBytes buffer = new GrowableBytes();
		if (tempBytes != null) {
			buffer.appendBytes(tempBytes);
		}
		// reserve(4) adds four bytes at the end, and the diameter's float bits are written into
		// those last four bytes.
		buffer.reserve(4);
		PrimitiveBytes.writeInt(buffer.buffer, buffer.size - 4, Float.floatToIntBits(pipeDiameter));

		adjustAfterSave(model, -1, -1);
		return buffer.toByteArray();
	}

	@Override
	public Point2D[] getConnectorPoints() {
		// Connectors attach at the same points the user drags to reshape the pipe.
		return getMorphPoint();
	}

	@Override
	public int getDoorsObjectType() {
		return 0x1C6000;
	}

	@Override
	public int getInternalType() {
		return 0x1C6000;
	}

	@Override
	public Point2D[] getMorphPoint() {
		// 类型501固定有4个形变点
		if (getType() == 501)
			morphCount = 4;
		// Points are created only once, as morphCount objects. For type 501 the count is forced to
		// 4 just above.
		if (morphPoint == null || morphPoint.length == 0) {
			morphPoint = new Point[morphCount];
			for (int i = 0; i < morphPoint.length; i++) {
				morphPoint[i] = new Point();
			}
		}
		// Positions are recomputed from adj only when flagged. Each pair is scaled by the shape's
		// x and y scale and offset by its start point.
		if (isMorphChange) {
			double scaleX = getXScale();
			double scaleY = getYScale();
			double startX = getStartX();
			double startY = getStartY();
			for (int i = 0; i < morphCount; i++) {
				morphPoint[i].setLocation(startX + adj[i * 2] * scaleX, startY + adj[i * 2 + 1] * scaleY);
			}
			isMorphChange = false;
		}
		return morphPoint;
	}

	/**
	 * @return 返回 pipeDiameter。
	 */
	public float getPipeDiameter() {
		return pipeDiameter;
	}

	/**
	 * 计算线段y1在线段x1上的延长点
	 * 
	 * @param angleBetween
	 *            x1,y1,x2,y2间的夹角
	 * @param angle
	 *            x1y1x2的夹角
	 * @param x1y1angle
	 *            起点的方向角
	 * @param x1
	 *            线段x1的端点x2的x坐标
	 * @param y1
	 *            线段x1的端点x2的y坐标
	 * @param x2
	 *            线段y1的端点y2的x坐标
	 * @param y2
	 *            线段y1的端点y2的y坐标
	 */
	protected Point2D getRightPoint(double angleBetween, double angle, double x1y1angle, float x1, float y1, float x2, float y2) {
		double l = 0;
		if (Math.sin(angle) != 0) {
			// Uses the law of sines: the length is sin(angleBetween) × the distance between the
			// two points / sin(angle). The point is then found by stepping back from (x2,y2) by
			// that length along x1y1angle.
			l = Math.sin(angleBetween) * Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) / Math.sin(angle);
		} else {
			l = x1y1angle;
		}
		double x = x2 - l * Math.cos(x1y1angle);
		double y = y2 - l * Math.sin(x1y1angle);
		tempPoint.setLocation(x, y);
		return tempPoint;
	}

	@Override
	public GeneralPath getShape() {
		// A general change also marks the morph points stale, so the rebuild below reads them
		// fresh from adj.
		if (isChange) {
			shapeChanged = true;
			isMorphChange = true;
			isChange = false;
		}
		if (shapeChanged) {
			if (shape == null) {
				shape = new GeneralPath();
			} else {
				shape.reset();
			}
			morphPoint = getMorphPoint();
			if (type == 500) {
				// The three points are end, bend, end, and half the diameter is passed as the
				// radius.
				constructShape(morphPoint[0], morphPoint[1], morphPoint[2], pipeDiameter / 2);
			} else if (type == 501) {
				// 以第3、4个形变点的中点作为两段折角的公共端点
				Point2D tempPoint0 = new Point2D.Double((morphPoint[2].getX() + morphPoint[3].getX()) / 2.0, (morphPoint[2].getY() + morphPoint[3].getY()) / 2.0);
				// Each elbow runs from the shared midpoint, bends at point 2 or point 3, and ends
				// at point 0 or point 1.
				constructShape(tempPoint0, morphPoint[2], morphPoint[0], pipeDiameter / 2);
				constructShape(tempPoint0, morphPoint[3], morphPoint[1], pipeDiameter / 2);
			}
		}
		return shape;
	}

	/**
	 * 返回角angle1的终边与角angle2的终边形成的小于Math.PI的角的角度
	 * 
	 * @param angle1
	 *            角的方向角
	 * @param angle2
	 *            角的方向角
	 */
	protected double getTempAngle(double angle1, double angle2) {
		// Gives the angle between two directions that is no more than π. Example: 350° and 10°
		// give 340°, which becomes 20°.
		double result = Math.abs(angle1 - angle2);
		return result > Math.PI ? 2 * Math.PI - result : result;
	}

	@Override
	public void initData(ShapeObject o, int i) {
		super.initData(o, i);
		if (type == 500) {
			this.morphCount = 3;
		} else if (type == 501) {
			// For type 501 getMorphPoint sets this back to 4 before it makes or maps any points.
			this.morphCount = 2;
		}
	}

	/**
	 * 设置形变点
	 * 
	 * @param p
	 *            控制点位置
	 * @param i
	 *            控制点序号
	 */
	public void setMorphPoint(Point2D p, int i, ShapeObject so) {
		setMorphPoint(p, i, so, false);
	}

	/**
	 * 设置形变点
	 * 
	 * @param p
	 *            控制点位置
	 * @param i
	 *            控制点序号
	 * @param so
	 *            所属的形状对象
	 * @param isKeepDir
	 *            为true时不旋转控制点位置{@code p}
	 */

	public void setMorphPoint(Point2D p, int i, ShapeObject so, boolean isKeepDir) {
		// 计算
		if (so != null) {
			// When the shape is rotated, the rotation is applied to the morph points themselves
			// and the shape's rotation is reset to 0. Stale points are refreshed from adj first.
			// The center is taken from the bounds. Each flip reverses the angle: 30° with only a
			// vertical flip becomes -30°, and with both flips it stays 30°.
			float ro = so.getRotateAngle();// 如果有旋转则先旋转回去
			if (ro != 0) {
				if (isMorphChange) {
					morphPoint = getMorphPoint();
					adjustPosition(morphPoint);
					changeAdj(morphPoint);
				}
				centerX = (xStart + xEnd) / 2.0f;
				centerY = (yStart + yEnd) / 2.0f;
				ro *= isVerticalFlip() ? -1 : 1;
				ro *= isHorizonFlip() ? -1 : 1;
				rotate(ro);
				so.setRotateAngle(0f);
				// The dragged position p is turned by the same angle, so it lines up with the
				// points that were just rotated, unless isKeepDir is set.
				if (!isKeepDir) {
					rotatePoint(p, (float) (ro * Math.PI / 180));
				}
			}

		}

		// 计算形变点的位置
		morphPoint = getMorphPoint();
		// The flag is raised after the points are fetched. That way the next getMorphPoint
		// rebuilds the points from the adj values written below, not from this array.
		isMorphChange = true;
		double x = p.getX();
		double y = p.getY();
		morphPoint[i].setLocation(x, y);
		// 修正形状的位置和尺寸
		adjustPosition(morphPoint);
		changeAdj(morphPoint);
		setBoundsChange(true);
	}

	public void setPipeDiameter(float diameter) {
		// No scaling is applied here, so the value is taken in in-memory units, the same units
		// getPipeDiameter returns.
		pipeDiameter = diameter;
	}
}

/*
 * Turns a drag around a shape's centre into a rotation angle and applies it to shapes as a view
 * rotation. setShapes must be called first: it stores the shapes and the origin later used to
 * transform preview outlines, and without it getRubberShapes returns null. On each drag step
 * getRubberShapes measures the angle, snaps near right angles, rotates every movable shape and
 * gathers outlines for them, their connectors and absorb points. rotationAngle and angleOffset
 * carry over between calls, so the snap correction from one step is added back on the next. rotate
 * is a simpler single-shape path without snapping or outlines.
 */
package emo.graphics.function;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.GeneralPath;
import emo.commonkit.ShapeHelper;
import emo.graphics.ObjectHitTester;
import emo.graphics.ShapeTouchHandler;
import emo.graphics.objects.Group;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.Connector;

import java.util.ArrayList;
import java.util.Enumeration;

public class ShapeRotation {

	private ShapeObject[] shapes;
	double originX;

	double originY;
	private float rotationAngle;
	/**
	 * The gap between the unsnapped and snapped total from the last step; it is added back to the
	 * next measured angle.
	 */
	private float angleOffset;

	/**
	 * Reused between calls when absorb drawing is on, and set to null when it is off.
	 */
	private ArrayList<Integer> absorbIndices;


	/**
	 * 计算以(centerX, centerY)为圆心，从startPoint转到point的角度（度）
	 */
	private float computeAngle(double centerX, double centerY, Point2D startPoint, Point2D point) {
		double startX = startPoint.getX();
		double pointX = point.getX();
		double startY = startPoint.getY();
		double pointY = point.getY();
		double startDx = startX - centerX;
		double pointDx = pointX - centerX;
		double startDy = startY - centerY;
		double pointDy = pointY - centerY;
		// The cosine comes from the dot product of the two centre-relative vectors divided by the
		// product of their lengths, and it is clamped so rounding cannot push acos out of range.
		double cos = (startDx * pointDx + startDy * pointDy)
				/ (Math.sqrt(startDx * startDx + startDy * startDy) * Math.sqrt(pointDx * pointDx + pointDy * pointDy));
		if (cos < -1.0D) {
			cos = -1.0D;
		} else if (cos > 1.0D) {
			cos = 1.0D;
		}

		float angle = (float)Math.acos(cos);
		// 终点相对于圆心与起点连线的位置，决定旋转方向
		double side = startDx * pointDy - startDy * pointDx;
		// The cross product's sign gives the direction, and the two checks together negate the
		// angle whenever side is negative, on either side of the centre. With centre (0,0) and
		// start (1,0), point (0,1) gives 90 and point (0,-1) gives -90.
		if (side < 0.0D && startX >= centerX) {
			angle *= -1.0F;
		}

		if (side < 0.0D && startX < centerX) {
			angle *= -1.0F;
		}

		return (float) (angle * 180.0F / Math.PI);
	}

	public float getRotationAngle() {
		return this.rotationAngle;
	}

	public void rotate(Point2D startPoint, Point2D point, ShapeObject shape, EditHandler handle) {
		Point2D center = shape.getFinalCenterPoint(1.0D, 1.0D, null);
		// The angle is measured from the fixed start point, so each call yields the full drag
		// angle since that point.
		this.rotationAngle = computeAngle(center.getX(), center.getY(), startPoint, point);

		float shapeAngle = shape.getViewRotateAngle();
		float totalAngle = shapeAngle + this.rotationAngle;
		float snappedAngle = 0.0F;
		if (!(Math.abs(totalAngle - 90.0F) < 3.0F) && !(Math.abs(totalAngle) < 3.0F) && !(Math.abs(totalAngle - 180.0F) < 3.0F) && !(Math.abs(totalAngle - 270.0F) < 3.0F)) {
			snappedAngle = totalAngle;
		}

		// Adds the measured angle to the shape's current view rotation.
		shape.setViewRotateAngle(this.rotationAngle + shape.getViewRotateAngle(),true);
	}

	public Shape[] getRubberShapes(Point2D rootPoint, Point2D point, ShapeObject shape,
			EditHandler handle) {
		if (shapes == null)
			return null;
		Point2D center = shape.getFinalCenterPoint(1.0D, 1.0D, null);

		// Adding the previous step's offset undoes that step's snap before the new total is
		// judged.
		this.rotationAngle = computeAngle(center.getX(), center.getY(), rootPoint, point) + angleOffset;
		ArrayList rubberList = ShapeTouchHandler.rubberList;
		float shapeAngle = shape.getViewRotateAngle();
		float totalAngle = shapeAngle + rotationAngle;
		// 接近0/90/180/270度时吸附到该角度
		float snappedAngle = 90.0F;
		// Snapping happens within 3 degrees of 0, 90, 180 or 270: a total of 88.5 snaps to 90,
		// giving angleOffset -1.5 and raising rotationAngle by 1.5.
		if (!(Math.abs(totalAngle - 90.0F) < 3.0F)) {
			if (Math.abs(totalAngle) < 3.0F)
				snappedAngle = 0.0F;
			else if (Math.abs(totalAngle - 180.0F) < 3.0F)
				snappedAngle = 180.0F;
			else if (Math.abs(totalAngle - 270.0F) < 3.0F)
				snappedAngle = 270.0F;
			else
				snappedAngle = totalAngle;
		}


		angleOffset = totalAngle - snappedAngle;
		if (angleOffset != 0.0F)
			rotationAngle += snappedAngle - totalAngle;

		int len = shapes.length;
		ArrayList<ShapeObject> connectors = null;
		for(int i = 0;i<len;i++){
			if(ShapeHandleUtil.isMovableInView(shapes[i], handle)){
				// Every movable shape gets the same increment on top of its own angle, while the
				// snap is judged against the passed shape's angle only.
				shapes[i].setViewRotateAngle(rotationAngle + shapes[i].getViewRotateAngle(),true);
				if(ShapeHelper.isChartShapeType(shapes[i].getShapeType(), true)){
					ShapeObject start = ((Connector)shapes[i].getShapeByPointer()).getStartAim();
					ShapeObject end = ((Connector)shapes[i].getShapeByPointer()).getEndAim();
					ShapeObject st = start;
					if(start != null){
						// Each connected end is traced up to its top-level group, so the outline
						// is collected when either an end or its top group is selected.
						while (st.getGroup() != null) {
							st = (Group) st.getGroup();
						}
					}
					ShapeObject ed = end;
					if(end != null){
						while (ed.getGroup() != null) {
							ed = (Group) ed.getGroup();
						}
					}
					if((start != null && (start.isSelected() || st.isSelected())) ||
							(end != null && (end.isSelected() || ed.isSelected()))){
						ObjectHitTester.collectShirrShapes(handle, rubberList, shapes[i], originX, originY, handle.getViewLocation());
					}
				}else{
					Enumeration conns = shapes[i].getConnector();
					if(conns != null && conns.hasMoreElements()){
						ShapeObject so;
						while(conns.hasMoreElements()){
							so = (ShapeObject)conns.nextElement();
							// Grouped connectors are skipped, and the rest are collected once
							// each, though their rubber point is updated once for each attached
							// shape.
							if(so.getGroup() != null)
								continue;
							if(connectors == null){
								connectors = new ArrayList<ShapeObject>();
							}
							if(!connectors.contains(so))
								connectors.add(so);
							((AbsConnector)so.getShapeByPointer()).resizeRubberPoint(shapes[i]);
						}
					}
					ObjectHitTester.collectShirrShapes(handle, rubberList, shapes[i], originX, originY, handle.getViewLocation());
				}
			}
		}
		// Connector outlines are built after all shapes have rotated, so they reflect the new
		// positions.
		if(connectors != null){
			int size = connectors.size();
			GeneralPath sh;
			for(int i = 0;i < size;i++){
				ShapeObject so = connectors.get(i);
				sh = ((Connector)so.getShapeByPointer()).getRubberShape(so);
				if(sh != null){
					rubberList.add(ShapeHelper.applyTransform(sh, originX, originY, handle.getViewLocation(), true));
				}
			}
			connectors.clear();
		}


		if (handle.isDrawAbsorb()) {
			if(absorbIndices == null)
				absorbIndices = new ArrayList<Integer>();
			else absorbIndices.clear();
			absorbIndices = ShapeHelper.collectAbsorbPointsAll(shapes, absorbIndices);
		} else {
			absorbIndices = null;
		}

		if(absorbIndices != null && absorbIndices.size() > 0){
			rubberList.add(AbsorbPointHelper.buildAbsorbPointRegionFromList(absorbIndices, 
					originX, originY, handle.getViewLocation()));
		}


		Shape[] rxb = (Shape[]) rubberList.toArray(new Shape[0]);

		// rubberList is a shared static list, so it is emptied after copying so the next call
		// starts empty.
		rubberList.clear();
		return rxb;
	}

	public void setShapes(ShapeObject[] shapes, double centerX, double centerY) {
		this.shapes = shapes;
		this.originX = centerX;
		this.originY = centerY;
	}
}

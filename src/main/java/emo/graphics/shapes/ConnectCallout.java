/*
 * A connector whose start and end are morph points that snap to connector points of the shapes it
 * is attached to. While a drag or resize is in progress, getRubberShape builds a preview by
 * applying the pending offsets (movedX/movedY and the accumulated resize offsets), rebuilding the
 * shape, and then undoing those offsets. updatePoints commits the same offsets and clears them.
 * getConnectPoint refills one reused array of handle points, which updateStart, updateEnd and
 * moveByValue read.
 */
package emo.graphics.shapes;

import com.android.java.awt.Point;

import app.editor.ShapeObject;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.ShapeHandleUtil;

public class ConnectCallout extends Connector {

	/**
	 * Set by resizeRubber and cleared only by updatePoints; while it is true, each getRubberShape
	 * call applies the resize offsets through moveByValue mode 3 and then subtracts them again.
	 */
	private transient boolean isResize;

	/**
	 * Resize deltas for the start (xs, ys) and end (xe, ye) points, summed across resizeRubber
	 * calls until updatePoints consumes them.
	 */
	private transient float
			xeOffset,
			xsOffset,
			yeOffset,
			ysOffset;

	/**
	 * Copied into movedX/movedY by getRubberShape when an attached target is selected, and zeroed
	 * at the end of each getRubberShape call.
	 */
	private transient float
			xEndOffset,
			xStartOffset,
			yEndOffset,
			yStartOffset;

	/**
	 * Pending translation of the whole connector: getRubberShape adds it and removes it again,
	 * while updatePoints adds it for good and then resets it through clearMove.
	 */
	private transient float movedX, movedY;

	/**
	 * Cached path of the open, visible subpaths; getLineGeneralPath resets and refills it on every
	 * call.
	 */
	transient com.android.java.awt.geom.GeneralPath lineShape;

	@Override
	public boolean canMake3D() {
		return false;
	}

	@Override
	public void clearMove() {
		movedX = movedY = 0;
	}

	@Override
	public Object clone() {
		ConnectCallout connectAnchor = (ConnectCallout) super.clone();
		// Nulling the path makes the clone allocate its own on its first getLineGeneralPath call,
		// instead of resetting the path object the source may still hold.
		connectAnchor.lineShape = null;
		return connectAnchor;
	}

	@Override
	public com.android.java.awt.geom.Point2D[] getConnectPoint() {
		if (handlerManager != null) {

			parseFormulas();

			Point[] handlePoints = handlerManager.computePoints(this);
			Point handlePoint;
			int handlePointsCount = handlePoints.length;
			// The array is allocated once, sized by the first handle count, and later calls
			// overwrite the same Point2D objects, so a returned array changes on the next call.
			if (connectorPoints == null) {
				connectorPoints = new com.android.java.awt.geom.Point2D.Double[handlePointsCount];
				for (int i = 0; i < handlePointsCount; i++) {
					connectorPoints[i] = new com.android.java.awt.geom.Point2D.Double();
				}
			}
			for (int i = 0; i < handlePointsCount; i++) {
				handlePoint = handlePoints[i];
				connectorPoints[i].setLocation(handlePoint);
			}

			return connectorPoints;
		}
		return null;
	}

	@Override
	public int getDoorsObjectType() {
		return 1847552;
	}

	@Override
	public int getInternalType() {
		return 1847552;
	}

	@Override
	public com.android.java.awt.geom.GeneralPath getLineGeneralPath() {
		parseFormulas();
		if (lineShape == null) {
			lineShape = new com.android.java.awt.geom.GeneralPath();
		} else {
			lineShape.reset();
		}
		if (subpaths != null) {
			int subPathCount = subpaths.length;
			for (int i = 0; i < subPathCount; i++) {
				// Closed subpaths are left out, so the result holds only the open stroke segments
				// that are visible.
				if (!subpaths[i].isClosed() && subpaths[i].isVisible()) {
					lineShape.append(subpaths[i].getPath(), false);
				}
			}
		}
		return lineShape;
	}

	@Override
	public com.android.java.awt.geom.Point2D[] getMorphPoint() {
		return null;
	}

	@Override
	public com.android.java.awt.geom.GeneralPath getRubberShape(ShapeObject obj) {
		// A preview is built only for a null or ungrouped object; for a grouped object null is
		// returned and no offsets are cleared.
		if (obj == null || obj.getGroup() == null) {
			ShapeObject startAim = getStartAim();
			ShapeObject endAim = getEndAim();
			boolean startChanged = false;
			boolean endChanged = false;

			if (startAim != null) {
				// The assignment inside the condition marks an end as changed when its target is
				// selected or, if the target is grouped, when the group returned by
				// CanvasUtil.getGroupOf is selected.
				if (!(startChanged = startAim.isSelected())) {
					ShapeObject selectedTarget = startAim;
					if (startAim.getGroup() != null) {
						selectedTarget = CanvasUtil.getGroupOf(startAim);
					}
					startChanged = selectedTarget.isSelected();
				}
				if (startChanged && obj != null && obj.isSelected()) {
					movedX = xStartOffset;
					movedY = yStartOffset;
				}
			}

			if (endAim != null) {
				if (!(endChanged = endAim.isSelected())) {
					ShapeObject selectedTarget = endAim;
					if (endAim.getGroup() != null) {
						selectedTarget = CanvasUtil.getGroupOf(endAim);
					}
					endChanged = selectedTarget.isSelected();
				}
				if (endChanged && obj != null && obj.isSelected()) {
					movedX = xEndOffset;
					movedY = yEndOffset;
				}
			}

			// getConnectPoint returns the reused connectorPoints array, which any later call,
			// including the one inside moveByValue, overwrites, so origin holds copies.
			com.android.java.awt.geom.Point2D[] origin = getConnectPoint();
			if (origin != null) {
				com.android.java.awt.geom.Point2D[] copy = new com.android.java.awt.geom.Point2D[origin.length];
				for (int i = 0; i < origin.length; i++) {
					copy[i] = new com.android.java.awt.geom.Point2D.Double(origin[i].getX(), origin[i].getY());
				}
				origin = copy;
			}

			// Temporarily apply the pending move/resize to build the rubber shape, then undo it.
			boolean changed = false;
			// The shift of the whole connector is applied only when the object is selected and no
			// resize is pending.
			if (obj != null && obj.isSelected() && !isResize) {
				setStartAimX(getStartAimX() + movedX);
				setStartAimY(getStartAimY() + movedY);
				setEndAimX(getEndAimX() + movedX);
				setEndAimY(getEndAimY() + movedY);
				setChanged(true);
				changed = true;
			}

			if (isResize) {
				moveByValue(xsOffset, ysOffset, xeOffset, yeOffset, 3);
			}

			// Each changed end snaps to the current position of its target's connector point at
			// the stored index.
			if (startChanged && startIndex >= 0)
				setMorphPoint(startAim.getConnectorPoints()[startIndex], 0);
			if (endChanged && endIndex >= 0)
				setMorphPoint(endAim.getConnectorPoints()[endIndex], 1);

			// The shape is rebuilt and the temporary changes are undone only inside this branch,
			// when at least one end's target changed.
			if (startChanged || endChanged) {
				getShape();
				if (changed) {
					setStartAimX(getStartAimX() - movedX);
					setStartAimY(getStartAimY() - movedY);
					setEndAimX(getEndAimX() - movedX);
					setEndAimY(getEndAimY() - movedY);
				}
				if (isResize) {
					moveByValue(-xsOffset, -ysOffset, -xeOffset, -yeOffset, 3);
				}
				// The morph points go back to the copies taken before any temporary change, so the
				// preview leaves the stored end points as they were.
				if (startChanged)
					setMorphPoint(origin[0], 0);
				if (endChanged)
					setMorphPoint(origin[1], 1);
			}
			// Only these four offsets are reset here; movedX/movedY and the resize offsets stay
			// pending for updatePoints.
			xStartOffset = 0;
			yStartOffset = 0;
			xEndOffset = 0;
			yEndOffset = 0;
			return shape;
		} else {
			return null;
		}
	}

	@Override
	public com.android.java.awt.geom.GeneralPath getShape() {
		parseFormulas();
		// The flag is cleared before the rebuild, so later calls return the cached path until
		// something sets it again.
		if (shapeChanged) {
			shapeChanged = false;
			if (shape == null) {
				shape = new com.android.java.awt.geom.GeneralPath();
			} else {
				shape.reset();
			}
			if (subpaths != null) {
				int subPathCount = subpaths.length;
				for (int i = 0; i < subPathCount; i++) {
					if (subpaths[i].isVisible())
						shape.append(subpaths[i].getPath(), false);
				}
			}
		}
		return shape;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void moveByValue(float dxStart, float dyStart, float dxEnd, float dyEnd,
			int mode) {
		// Modes 0 and 2 only delegate; the other modes also recompute the four adjust values from
		// the points captured before the move.
		if (mode == 0
				|| mode == 2) {
			super.moveByValue(dxStart, dyStart, dxEnd, dyEnd, mode);
		} else {
			com.android.java.awt.geom.Point2D[] origin = getConnectPoint();

			super.moveByValue(dxStart, dyStart, dxEnd, dyEnd, mode);

			// Adjust values express the old point relative to the new xStart/yStart, scaled to
			// coordWidth: with x at 150, xStart 100, width 200 and coordWidth 21600 this gives
			// (50/200)*21600 = 5400. The y values are scaled by coordWidth as well.
			setAdj(0, (int) ((origin[0].getX() - xStart) / getWidth() * coordWidth));
			setAdj(1, (int) ((origin[0].getY() - yStart) / getHeight()
					* coordWidth));

			// Adjust values 2 and 3 are written only when there are at least two connect points.
			if (origin.length > 1) {
				setAdj(2, (int) ((origin[1].getX() - xStart) / getWidth() * coordWidth));
				setAdj(3, (int) ((origin[1].getY() - yStart) / getHeight()
						* coordWidth));
			}
		}
	}

	@Override
	public void newMorphPoints(int pattern) {
	}

	public void resizeRubber(float x1Offset, float y1Offset, float x2Offset, float y2Offset) {
		// Offsets are added, so repeated calls during one drag accumulate until updatePoints
		// applies and resets them.
		xsOffset += x1Offset;
		ysOffset += y1Offset;
		xeOffset += x2Offset;
		yeOffset += y2Offset;
		isResize = true;
	}

	@Override
	public void resizeRubberPoint(ShapeObject obj) {
	}

	public void setConnectPoint(com.android.java.awt.geom.Point2D point, int mode) {
		setConnectPoint(point, mode, autoUpdate);
	}

	public void setConnectPoint(com.android.java.awt.geom.Point2D point, int mode, boolean isAttatchEnable) {
		// Morph points are stored relative to xStart/yStart; mode 0 is the start and 1 the end.
		// Other modes still move the morph point but return before setChanged.
		setMorphPoint(mode, point.getX() - xStart, point.getY() - yStart);
		switch (mode) {
		case 0:
			if (isAttatchEnable)
				updateStart();
			break;
		case 1:
			if (isAttatchEnable)
				updateEnd();
			break;
		default:
			return;
		}
		setChanged(true);
	}

	@Override
	public void setMorphPoint(com.android.java.awt.geom.Point2D point, int mode) {
		setMorphPoint(mode, point.getX() - xStart, point.getY() - yStart);
	}

	@Override
	public void update(ShapeObject obj) {
		ShapeObject startAim = getStartAim();
		ShapeObject endAim = getEndAim();

		// Both ends snap to their targets' connector points before the flip flags are derived from
		// the resulting xStart/xEnd and yStart/yEnd.
		if (startAim != null && startIndex >= 0)
			setMorphPoint(startAim.getConnectorPoints()[startIndex], 0);
		if (endAim != null && endIndex >= 0)
			setMorphPoint(endAim.getConnectorPoints()[endIndex], 1);

		obj.changeParentPos();

		if (obj.getGroup() == null) {
			// The object is flipped horizontally when the start lies right of the end and
			// vertically when it lies below; flips are set only for ungrouped objects.
			obj.setHorizontalFlip(xStart > xEnd);
			obj.setVerticalFlip(yStart > yEnd);
		}

		obj.setRecalPath(true);
		ShapeHandleUtil.updateCellAnchorsFromBook(obj);
	}

	@Override
	public void updateEnd() {
		ShapeObject endObj = getEndAim();
		if (endObj != null) {
			com.android.java.awt.geom.Point2D endPoint = getConnectPoint()[1];
			// The search receives the current endIndex; a negative result leaves the end point
			// where it is and keeps it detached.
			endIndex = AbsConnector.findAimPointIndex(endPoint.getX(), endPoint.getY(),
					endObj.getConnectorPoints(), endIndex);
			if (endIndex >= 0) {
				setMorphPoint(endObj.getConnectorPoints()[endIndex], 1);
			}
		} else {
			endIndex = -1;
		}
	}

	@Override
	public void updatePoints(ShapeObject target, ShapeObject changedShape) {
		// Grouped targets are skipped entirely, so their pending offsets stay in place.
		if (target.getGroup() != null) {
			return;
		}

		ShapeObject startAim = getStartAim();
		ShapeObject endAim = getEndAim();

		// The connector's own translation is committed only when the target is the shape that
		// changed.
		if (target == changedShape) {
			setStartAimX(getStartAimX() + movedX);
			setStartAimY(getStartAimY() + movedY);
			setEndAimX(getEndAimX() + movedX);
			setEndAimY(getEndAimY() + movedY);
			clearMove();
		}
		// Committing the resize and clearing its state stops later getRubberShape calls from
		// applying it again.
		if (isResize) {
			moveByValue(xsOffset, ysOffset, xeOffset, yeOffset, 3);
			xsOffset = 0;
			ysOffset = 0;
			xeOffset = 0;
			yeOffset = 0;
			isResize = false;
		}

		if (startAim != null && startIndex >= 0) {
			if (startAim.getGroup() != null) {
				CanvasUtil.getGroupOf(startAim);
			}
			setMorphPoint(startAim.getConnectorPoints()[startIndex], 0);
		}
		if (endAim != null && endIndex >= 0) {
			if (endAim.getGroup() != null) {
				CanvasUtil.getGroupOf(endAim);
			}
			setMorphPoint(endAim.getConnectorPoints()[endIndex], 1);
		}

		// After both ends snap, the flip flags and path recalculation follow the same steps as
		// update.
		target.changeParentPos();
		if (target.getGroup() == null) {
			target.setHorizontalFlip(xStart > xEnd);
			target.setVerticalFlip(yStart > yEnd);
		}

		target.setRecalPath(true);
		ShapeHandleUtil.updateCellAnchorsFromBook(target);
	}

	@Override
	public void updateStart() {
		ShapeObject startObj = getStartAim();
		if (startObj != null) {
			// This mirrors updateEnd for the start point: the index is searched from the current
			// connect point, and the start snaps only if a match is found.
			com.android.java.awt.geom.Point2D startPoint = getConnectPoint()[0];
			startIndex = AbsConnector.findAimPointIndex(startPoint.getX(), startPoint.getY(),
					startObj.getConnectorPoints(), startIndex);
			if (startIndex >= 0) {
				setMorphPoint(startObj.getConnectorPoints()[startIndex], 0);
			}
		} else {
			startIndex = -1;
		}
	}
}

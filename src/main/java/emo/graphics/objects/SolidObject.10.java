package emo.graphics.objects;
import android.graphics.Path;

import emo.graphics.objects.LinkData;
import app.editor.ShapeObject;
import app.render.ShapeRenderer;

import com.android.java.awt.AlphaComposite;
import com.android.java.awt.Color;
import com.android.java.awt.Composite;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.e;
import emo.commonkit.image.ImageRenderer;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.CommonConstants;
import emo.commonkit.AttributeChecker;
import emo.commonkit.ShapeHelper;
import emo.commonobj.Picture;
import emo.commonobj.chart.Chart;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.PaintCache;
import emo.commonpg.PGRenderUtils;
import emo.doors.AbstractDoorsObject;
import emo.doors.SharedAttrLib;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.graphics.function.PathUtil;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Handle;
import emo.graphics.wordart.WordArt;
import emo.system.link.pastelink.PasteLinkUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class SolidObject extends AbstractDoorsObject implements CellAttributeSet, Enumeration, ShapeObject, AttributedObject, Serializable {
	
	/* 形状类型 */
	protected int shapeType;
	
	/* 对象所在的单元格属性表 */
	protected transient DoorsSheet cellObjectSheet;
	
	protected float y;
	protected float height;
	private transient PaintCache fillInfo;
	
	protected transient int[] absorbPointsXY; // 吸收点的位置坐标
	protected transient ArrayList<Float> absorbPoints; // 吸收点
	protected transient Color tempFillColor;
	protected transient SharedAttrLib shareLib;
	protected transient boolean pointIsChanged;
	private transient boolean hasRead;
	private transient boolean isFCGetImage;
	private transient Point2D.b_2[] surPoint;

	transient Rectangle2D tempPictureRect;

	@Override
	public void fillVariegateShape(Graphics2D g, double scaleX, double scaleY, Point2D point,
			boolean showHighlight, int fillMode, boolean paintPicture, Shape outlineShape, Color fillColor) {
		if (isLinkChartType()) {
			try {
				// 链接的图表尚未就绪时不填充
				LinkData linkData = PasteLinkUtils.getLinkData(this);
				Object[] rowObject;
				boolean isChart;
				if (linkData != null && linkData.getSheet() != null && linkData.getSheet().getParent() != null
						&& (rowObject = linkData.getSheet().getRowObject(linkData.getIndex())) != null
						&& rowObject[0] instanceof Chart) {
					isChart = true;
				} else {
					isChart = false;
				}
				if (isChart && ChartAttrUtil.getAttribute(linkData.getIVChart().getISheet(),
						linkData.getIVChart().getChartIndex(), 196608, 19, -210, true) != 1) {
					return;
				}
			} catch (Exception ex) {
				return;
			}
		}
		if (!getFillInfo().hasFill(shareLib, getFillAttRow(), getPaintFillLib()) && tempFillColor == null) {
			return;
		}
		if (FillPaintKit.isFollowBackground(shareLib, getFillAttRow(), getPaintFillLib())) {
			fillVariegateShapeFollowBackground(g, scaleX, scaleY, point, showHighlight, fillMode, paintPicture,
					outlineShape, fillColor);
			return;
		}
		int fillType = FillPaintKit.getFillType(shareLib, getFillAttRow(), getPaintFillLib());
		int transparency = FillPaintKit.getTransparency(shareLib, getFillAttRow(), getPaintFillLib());
		Composite oldComposite;
		if (transparency != 0 && (fillType != 0 || fillType == 0 && fillMode == 2)) {
			float alpha = 1.0F;
			// With combineAlpha the current composite's alpha is multiplied in, so nested
			// transparency compounds: transparency 40 over an existing alpha of 0.5 gives 0.6 *
			// 0.5 = 0.3. This cast requires the current composite to be an AlphaComposite.
			if (PGRenderUtils.combineAlpha) {
				oldComposite = g.getComposite();
				alpha = ((AlphaComposite) oldComposite).getAlpha();
			} else {
				oldComposite = null;
			}
			g.setComposite(AlphaComposite.getInstance(3, (100.0F - transparency) * alpha / 100.0F));
		} else {
			oldComposite = null;
		}
		// Every translate, scale and rotate below is undone by restoring this saved transform
		// before returning.
		AffineTransform transformState = g.getTransform();
		if (point != null) {
			g.translate(point.getX(), point.getY());
		}
		g.scale(scaleX, scaleY);

		Shape renderedOutline = (outlineShape != null) ? outlineShape : getFinalShape(getRectBounds(false));
		Point2D centerPoint = getFinalCenterPoint(1.0d, 1.0d, null);

		BaseShape handle = getShapeByPointer();
		Shape fillShape = handle.getFillShape();
		if ((getDataByPointer() instanceof Picture)
				&& (!FillPaintKit.isGradientFill(shareLib, getFillAttRow(), getLineOtherLib()))) {
			Rectangle2D bounds = fillShape.getBounds2D();
			tempPictureRect = bounds;
			// Shrinks the picture fill area by one unit on each side, so bounds (0, 0, 100, 50)
			// become (1, 1, 98, 48). tempPictureRect and bounds are the same object here.
			bounds.setFrame(bounds.getX() + 1.0, tempPictureRect.getY() + 1.0,
					tempPictureRect.getWidth() - 2.0, tempPictureRect.getHeight() - 2.0);
			fillShape = tempPictureRect;
		}

		if (!isFCGetImage) {
			fillShape = (outlineShape != null) ? outlineShape : getFinalShape(fillShape);
		}

		float angle = (!isFCGetImage) ? (float) (getTotalAngle() * 3.141592653589793D / 180.0D) : 0.0F;

		Paint fillPaint = this.tempFillColor;
		boolean isConst;
		if (FillPaintKit.getFillFlag(shareLib, getFillAttRow(), getFillAttLib()) == 3) {
			isConst = handle.isSpecialGradient();
		} else {
			isConst = false;
		}

		boolean changeCenterPoint;
		boolean behindHidden;
		// For this rotation mode the outline and fill shape are turned back by -angle and the
		// graphics turned by +angle. The paint is then built on the unrotated shape and turns with
		// it.
		if (FillPaintKit.getFillRotation(shareLib, getFillAttRow(), getPaintFillLib()) == 5) {
			isConst = handle.isSpecialGradient();
			if (angle != 0.0F) {
				renderedOutline = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle,
						renderedOutline);
				fillShape = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, fillShape);
				g.rotate(angle, centerPoint.getX(), centerPoint.getY());
				changeCenterPoint = true;
			} else {
				changeCenterPoint = false;
			}
			behindHidden = false;
		} else {
			behindHidden = FillPaintKit.isFillEnabled(shareLib, getFillAttRow(), getPaintFillLib());
			// Outside that mode, the counter-rotation applies only when not editing, fillType is
			// neither 2 nor -1, and the fill is enabled.
			if (angle != 0.0F && !isEditing() && fillType != 2 && (fillType != -1 && behindHidden)) {
				renderedOutline = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle,
						renderedOutline);
				fillShape = ShapeHelper.rotateShape(centerPoint.getX(), centerPoint.getY(), -angle, fillShape);
				g.rotate(angle, centerPoint.getX(), centerPoint.getY());
				changeCenterPoint = true;
			} else {
				changeCenterPoint = false;
			}
		}

		boolean isSpecialShape;
		// A pending tempFillColor takes precedence over all fill attributes. It is cleared before
		// every return that follows, so it lasts for one call only.
		if (fillPaint == null) {
			int shapeType = this.shapeType;
			isSpecialShape = shapeType == 3 || shapeType == 96 || shapeType == 120 || shapeType == 123
					|| shapeType == 124;
			if (paintPicture) {
				if (fillColor != null) {
					fillPaint = fillColor;
				} else {
					fillPaint = FillPaintKit.createPictureFillPaint(shareLib, getFillAttRow(), getPaintFillLib(),
							isConst ? fillShape : renderedOutline, isConst,
							getParent() == null ? null : getParent().getColorScheme(), fillMode, false, 1, false,
							false, isSpecialShape, transparency);
				}
			} else if (fillColor != null) {
				fillPaint = fillColor;
			} else {
				fillPaint = getFillInfo().createFillPaint(shareLib, getFillAttRow(), getPaintFillLib(),
						isConst ? fillShape : renderedOutline, isConst,
						getParent() == null ? null : getParent().getColorScheme(), fillMode, false, 1,
						isSpecialShape);
			}
		} else {
			isSpecialShape = false;
		}

		Handle[] fillShapes;
		if (!showHighlight) {
			fillShapes = handle.getFillShapes();
		} else {
			fillShapes = handle.getHighlightShapes();
		}

		boolean paintShapeEnabled = false;

		if (showHighlight && fillShapes != null) {
			paintShapeEnabled = true;
		}

		// If highlight is requested but the shape has no highlight shapes, the normal fill shapes
		// are used with an inverted paint instead.
		if ((showHighlight) && (!(paintShapeEnabled))) {
			fillShapes = handle.getFillShapes();
			fillPaint = PGRenderUtils.invertPaint(fillPaint);
		}

		int iCount = (fillShapes != null) ? fillShapes.length : 0;
		Shape[] faceOutlines = null;
		if (iCount != 0) {
			faceOutlines = new Shape[iCount];
		}

		for (int i = 0; i < iCount; ++i) {
			faceOutlines[i] = getFinalShape(fillShapes[i].getShape());
		}

		g.setPaint(fillPaint);

		// The handle must be a WordArt for object type 2. This branch returns early without
		// reaching fillOtherFace.
		if (getObjectType() == 2) {
			Path wordPath = ((WordArt) handle).getAndroidPath();
			if (fillType == 2) {
				Point2D realCenterPoint = getFinalCenterPoint(scaleX, scaleY, point);
				Path path = ShapeRenderer.transformPath(wordPath, scaleX, scaleY, point, getTotalAngle(),
						realCenterPoint);
				// The scale is undone before the translate because they were applied in the
				// opposite order. The path is already in device coordinates from transformPath.
				g.scale(1 / scaleX, 1 / scaleY);
				if (point != null) {
					g.translate(-point.getX(), -point.getY());
				}
				ShapeRenderer.fillPathRotated(path, 0.0f, realCenterPoint, g, fillPaint);
				if (point != null) {
					g.translate(point.getX(), point.getY());
				}
				g.scale(scaleX, scaleY);
			} else {
				// fillPathRotated receives the total angle itself, so the graphics rotation is
				// removed around the call and put back afterwards.
				if (fillType != -1 && changeCenterPoint) {
					g.rotate(-angle, centerPoint.getX(), centerPoint.getY());
				}
				ShapeRenderer.fillPathRotated(wordPath, getTotalAngle(), centerPoint, g, fillPaint);
				if (fillType != -1 && changeCenterPoint) {
					g.rotate(angle, centerPoint.getX(), centerPoint.getY());
				}
			}
			tempFillColor = null;
			if (changeCenterPoint) {
				g.rotate(-angle, centerPoint.getX(), centerPoint.getY());
			}
			g.setTransform(transformState);
			if (transparency != 0 && !PGRenderUtils.combineAlpha
					&& (fillType != 0 || fillMode == 2 || fillMode == CommonConstants.OVERLAY_MODE)) {
				g.setComposite(AlphaComposite.getInstance(3));
			}
			return;
		}

		// Fills in user space unless fillType is 2, or a non-type-1 picture is painted while
		// zoomed out. Those cases fill a device-space shape with scale and translate undone.
		if (fillType != 2 && (fillType == 1 || !paintPicture || !(scaleX < 1.0) && !(scaleY < 1.0))) {
			// When zoomed out, the picture image is resized to its displayed size, truncated to
			// int. For example, 201 x 100 at scale 0.5 gives 100 x 50.
			if (fillType == 1 && paintPicture && (scaleX < 1.0 || scaleY < 1.0)) {
				// 缩小显示时按实际大小绘制图片填充
				Shape scaledShape = ShapeHelper.transformShape(fillShape, scaleX, scaleY, point);
				g.scale(1 / scaleX, 1 / scaleY);
				if (point != null) {
					g.translate(-point.getX(), -point.getY());
				}
				// Fill mode 2 keeps the paint built above rather than a rescaled texture.
				if (fillMode != 2) {
					e image = FillPaintKit.getFillImage(shareLib, getFillAttRow(), getPaintFillLib());
					if (image != null) {
						e zoomImage = ImageRenderer.getZoomImage(image, (int) (image.getWidth() * scaleX),
								(int) (image.getHeight() * scaleY));
						fillPaint = FillPaintKit.createTexturePaint(shareLib, getFillAttRow(), getPaintFillLib(),
								zoomImage, scaledShape, fillMode, transparency);
					}
				}
				fillPaint(g, fillType, fillPaint, scaledShape, paintPicture,
						paintPicture && fillType == 3
								&& FillPaintKit.getGradientType(shareLib, getFillAttRow(), getFillAttLib()) == 2,
						handle, behindHidden, isSpecialShape);
				if (point != null) {
					g.translate(point.getX(), point.getY());
				}
				g.scale(scaleX, scaleY);
			} else {
				fillPaint(g, fillType, fillPaint, fillShape, paintPicture,
						paintPicture && fillType == 3
								&& FillPaintKit.getGradientType(shareLib, getFillAttRow(), getFillAttLib()) == 2,
						handle, behindHidden, isSpecialShape);
			}
		} else {
			Shape scaledShape = ShapeHelper.transformShape(fillShape, scaleX, scaleY, point);
			g.scale(1 / scaleX, 1 / scaleY);
			if (point != null) {
				g.translate(-point.getX(), -point.getY());
			}
			fillPaint(g, fillType, fillPaint, scaledShape, paintPicture,
					paintPicture && fillType == 3
							&& FillPaintKit.getGradientType(shareLib, getFillAttRow(), getFillAttLib()) == 2,
					handle, behindHidden, isSpecialShape);
			if (point != null) {
				g.translate(point.getX(), point.getY());
			}
			g.scale(scaleX, scaleY);
		}

		if (changeCenterPoint) {
			g.rotate(-angle, centerPoint.getX(), centerPoint.getY());
		}

		// Same transparency condition as when the composite was set. Without combineAlpha the
		// composite is reset here, before the other faces are filled. With combineAlpha the saved
		// composite is restored at the end instead.
		if (transparency != 0 && (fillType != 0 || fillType == 0 && fillMode == 2) && !PGRenderUtils.combineAlpha) {
			g.setComposite(AlphaComposite.f);
		}

		fillOtherFace(g, iCount, getFillAttRow(), getFillAttLib(), fillMode, fillShapes, showHighlight,
				paintShapeEnabled, faceOutlines, paintPicture);

		tempFillColor = null;
		g.setTransform(transformState);
		if (oldComposite != null) {
			g.setComposite(oldComposite);
		}
	}
	
	@Override
	public float[] getAbsorbPoints() {
		// Returns null rather than an empty array when there are no absorb points.
		if (absorbPoints != null) {
			int size = absorbPoints.size();
			if (size != 0) {
				float[] points = new float[size];
				for (int i = 0; i < size; i++) {
					points[i] = absorbPoints.get(i);
				}
				return points;
			}
		}
		return null;
	}

	/**
	 * 获得吸收点数据[吸收点数组，从Doors中获取，但是吸收点位置没有转换]
	 */
	public int[] getAbsorbPointsFromDoors() {
		// The pointer is stored in others and resolves to an int array of x, y pairs in the
		// sheet's object table.
		int pointer = AttrUtil.getAttribute(others, 32673);
		if (AttrUtil.isValidPointer(pointer)) {
			return (int[]) cellObjectSheet.getCellObject(77, pointer);
		}
		return null;
	}

	@Override
	public int[] getAbsorbPointsXY() {
		return getAbsorbPointsXY(false, 1.0, 1.0, null, false);
	}

	@Override
	public int[] getAbsorbPointsXY(boolean calRect, double scaleX, double scaleY, Point2D point, boolean isProcessing) {
		// 首次从Doors读取吸收点后必须重新计算坐标
		boolean recalculate = true;
		// Doors data is read only once per instance, and the values are appended to absorbPoints.
		// After that, coordinates are rebuilt only when calRect is set, the cache is empty, or
		// pointIsChanged is set.
		if (!hasRead) {
			int[] absorbAreas = getAbsorbPointsFromDoors();
			if (absorbAreas != null) {
				int size = absorbAreas.length;
				if (size > 0) {
					if (absorbPoints == null) {
						absorbPoints = new ArrayList<>();
					}
					for (int i = 0; i < size; i++) {
						// Stored values are hundredths of the shape size. For example, 50 becomes
						// 0.5, which places the point at half the width or height.
						absorbPoints.add(absorbAreas[i] / 100.0F);
					}
				}
			}
			hasRead = true;
		} else {
			recalculate = calRect;
		}

		int size = absorbPoints != null ? absorbPoints.size() : 0;
		if (size != 0) {
			// The array holds x, y pairs, and the loops read i + 1, so size must be even.
			if (absorbPointsXY == null || pointIsChanged || recalculate) {
				absorbPointsXY = new int[size];

				float angle = (float) (getTotalAngle() * Math.PI / 180.0d);
				if (angle == 0) { // 没有旋转角度

					Rectangle2D rect = getRectBounds(false); // 缩略图坐标
					if (isProcessing) {
						rect = ShapeHelper.transformShape(getFinalShape(rect),
								scaleX, scaleY, point).getBounds2D();
					}
					BaseShape sh = getShapeByPointer();
					// A flip moves the origin to the far edge with a negative extent. For x = 10,
					// w = 40, the rect becomes x = 50, w = -40, so fraction 0.25 maps to 40.
					if (sh.isHorizonFlip()) {// 发生了水平翻转
						rect.setRect(rect.getMaxX(), rect.getMinY(),
								-rect.getWidth(), rect.getHeight());
					}
					if (sh.isVerticalFlip()) {// 发生了竖直翻转
						rect.setRect(rect.getMinX(), rect.getMaxY(),
								rect.getWidth(), -rect.getHeight());
					}
					for (int i = 0; i < size; i += 2) {
						// Adding 0.5 before the int cast rounds non-negative coordinates to the
						// nearest integer: 12.6 becomes 13.
						absorbPointsXY[i] = (int) (rect.getX() + rect.getWidth()
								* absorbPoints.get(i) + 0.5f);
						absorbPointsXY[i + 1] = (int) (rect.getY() + rect.getHeight()
								* absorbPoints.get(i + 1) + 0.5f);
					}
				} else { // 有旋转角度
					Shape shirrShape;
					if (isProcessing) {
						shirrShape = ShapeHelper.transformShape(getFinalShirrShape(),
								scaleX, scaleY, point);
					} else {
						shirrShape = getFinalShape(getRectBounds(false));
					}
					Rectangle2D b2 = shirrShape.getBounds2D();
					BaseShape sh = getShapeByPointer();
					Point2D shirrPoint;
					if (isProcessing) {
						shirrPoint = new Point2D.Double(b2.getCenterX(), b2.getCenterY());
					} else {
						shirrPoint = sh.getCenterPoint(); // 图形中心点缩略图坐标
					}
					// The shape is turned back by -angle to get its unrotated bounds. Points are
					// placed in those bounds and then rotated by +angle around the same center.
					b2 = ShapeHelper.rotateShape(shirrPoint.getX(), shirrPoint.getY(),
							-angle, shirrShape).getBounds2D();
					if (sh.isHorizonFlip()) {// 发生了水平翻转
						b2.setRect(b2.getMaxX(), b2.getMinY(), -b2.getWidth(),
								b2.getHeight());
					}
					if (sh.isVerticalFlip()) {// 发生了竖直翻转
						b2.setRect(b2.getMinX(), b2.getMaxY(), b2.getWidth(),
								-b2.getHeight());
					}
					Point2D getPoint = ShapeHandleUtil.getTempPoint();
					AffineTransform outTransform = ShapeHelper.obtainTransform();
					outTransform.setToRotation(angle, shirrPoint.getX(),
							shirrPoint.getY());
					for (int i = 0; i < size; i += 2) {
						getPoint.setLocation(b2.getX() + b2.getWidth()
								* absorbPoints.get(i), b2.getY()
								+ b2.getHeight() * absorbPoints.get(i + 1));
						outTransform.transform(getPoint, getPoint);
						absorbPointsXY[i] = (int) (getPoint.getX() + 0.5f);
						absorbPointsXY[i + 1] = (int) (getPoint.getY() + 0.5f);
					}
				}
			}
			// Cleared only when points exist. With no points the cache is dropped and null is
			// returned.
			pointIsChanged = false;
			return absorbPointsXY;
		}
		absorbPointsXY = null;
		return null;
	}

	@Override
	public ActionInfo getActionClickByPointer() {
		int cl = getActionClickPointer();
		return (ActionInfo) cellObjectSheet.getCellObject(29, cl);
	}

	@Override
	public int getActionClickPointer() {
		return AttrUtil.getAttribute(others, 32727);
	}

	@Override
	public ActionInfo getActionMoveByPointer() {
		int cm = getActionMovePointer();
		return (ActionInfo) cellObjectSheet.getCellObject(29, cm);
	}

	@Override
	public int getActionMovePointer() {
		return AttrUtil.getAttribute(others, 32726);
	}

	@Override
	public Point2D.b_2[] getAllPoint(boolean isOriginPoint) {
		// The cached surPoint is returned only for origin points, and only when neither the path
		// nor the points need recalculating.
		if (!getIsRecalPath() && isOriginPoint && surPoint != null) {
			if (!getRecalPoint()) {
				return surPoint; 
			}
		}
		
		// Stored surround points take precedence over anything computed from the shape.
		float[] points = (float[]) getSurroundPointsXByPointer();
		if (points != null) {
			return changePointToReal(points);
		}
		
		ArrayList<Point2D.b_2[]> containSurPointList = new ArrayList<Point2D.b_2[]>();
		boolean needCalculateOwnPoint = true;

		SharedAttrLib shareAttLib = getShareAttLib();
		int fillRow = getFillAttRow();
		int fillLib = getFillAttLib();
		int lineLib = getLineOtherLib();
		int shapeType = getObjectType();
		// Type-21 objects without gradient fills, and groups, take their outline from their
		// children. Own points are computed only if no child exists.
		if (((shapeType == 21)
				&& (!(FillPaintKit.isGradientFill(shareAttLib, fillRow, lineLib)))
				&& (!( FillPaintKit.isGradientFill(shareAttLib, fillRow, fillLib)))) || (isGroup())) {

			ShapeObject[] object = getDirectChild();
			if (object != null) {
				for (ShapeObject o : object) {
					containSurPointList.add(o.getAllPoint(false));
					needCalculateOwnPoint = false;
				}
			}
		}

		if (needCalculateOwnPoint) {
			int shadowRow = getShadowAttRow();
			int shadowLib = getShadowAttLib();
			int lineRow = getLineAttRow();
			int lineAttLib = getLineAttLib();
			float radius = BorderAttrHelper.getRadius(shareAttLib, lineRow, lineAttLib); // 获得线条宽度
			// Line width widens the outline only when isGradientFill on the line lib is true;
			// otherwise the radius is 0.
			if (!FillPaintKit.isGradientFill(shareAttLib, fillRow, lineLib)) {
				radius = 0.0F;
			}

			int offset = CharAttrHelper.getSize(shareAttLib, shadowRow, shadowLib); // 获得阴影的偏移量
			if (PathUtil.isShadowVisibleAt(this, offset)) {
				Point2D.b_2[][] shadowPoints = ShapeFunctions.getShadowPoints(
						ShapeFunctions.getSurroundPoints(getFinalShape(getShapeByPointer().getShapeFor3D(this)),
								radius, false),
						offset + 1,
						CharAttrHelper.getShadowStyle(shareAttLib, shadowRow, shadowLib),
						CharAttrHelper.getShadowScale(shareAttLib, shadowRow, shadowLib),
						getRectBounds(false));
				int count = shadowPoints == null ? 0 : shadowPoints.length;
				for (int i = 0; i < count; i++) {
					if (shadowPoints[i] != null) {
						containSurPointList.add(shadowPoints[i]);
					}
				}
			} else {

				if (AttributeChecker.isThreeD(shareAttLib, getThreeDAttRow(), getThreeDAttLib())) {
					Point2D.b_2[][] pointAndRadius = ShapeFunctions.get3DPoints(getDrawer());
					for (Point2D.b_2[] anArrPoint : pointAndRadius) {
						containSurPointList.add(anArrPoint);
					}
				} else {
					Point2D.b_2[] ownPoints;
					// A plain shape with no visible shadow and no 3D returns its own points
					// directly, skipping the merge below.
					if (isOriginPoint) {
						ownPoints = ShapeFunctions.getSurroundPoints(
								getFinalShape(getShapeByPointer().getShapeFor3D(this)), radius, true);
						changePointToStandard(ownPoints);
					} else {
						ownPoints = ShapeFunctions.getSurroundPoints(
								getFinalShape(getShapeByPointer().getShapeFor3D(this)), radius, false);
					}
					return ownPoints;
				}
			}
		}
		int size = containSurPointList.size();
		Point2D.b_2[][] pointGroups = new Point2D.b_2[size][];

		for (int i = 0; i < size; i++) {
			pointGroups[i] = containSurPointList.get(i);
		}
		Point2D.b_2[] allPoints;
		if (isOriginPoint) {
			// All collected point groups, whether from children, shadow or 3D, are merged into one
			// outline here.
			allPoints = ShapeFunctions.mergePoints(pointGroups, 10, true);
			changePointToStandard(allPoints);
		} else {
			allPoints = ShapeFunctions.mergePoints(pointGroups, 10, false);
		}

		return allPoints; 
	}
}

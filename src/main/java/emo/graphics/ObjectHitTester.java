/*
 * Hit-tests a pointer position against drawing objects and reports which object and which numbered
 * handle it lands on. It also holds helpers that re-point, detach or re-route connectors, resize a
 * set of objects, and filter object arrays. A call enters at hitTest, passes through
 * hitTestObjects and reaches hitTestRecursive. That method first asks hitTestSelection for handles
 * on the selected objects, then walks the current objects from top to bottom through
 * hitTestObject, recursing into type 21 canvas objects. Points taken from
 * ShapeHandleUtil.toLocalPoint are handed back with recyclePoint once used. The static cachedRect
 * is scratch space that hitTestRecursive rewrites in the same call that reads it.
 */
package emo.graphics;

import android.view.View;
import android.view.ViewConfiguration;

import app.solid.SolidLinkUtils;
import app.chart.ChartObject;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ObjectManager;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import app.editor2.TextObjectEditor;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;

import emo.commonkit.ClassFactory;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonpg.PGRenderUtils;
import emo.dialog.texture.ArrowShapes;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.graphics.function.AbsorbPointHelper;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.EffectTransformer;
import emo.graphics.function.LineArrowHelper;
import emo.graphics.function.PathUtil;
import emo.graphics.function.ShapeDrawer;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.function.ShapeResizer;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.line.Line;
import emo.main.OfficeBaseApplication;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;

public class ObjectHitTester {

	/**
	 * Twice the platform's scaled touch slop, read from the application's ViewConfiguration once,
	 * when the class is loaded.
	 */
	public static final int touchSlop = ViewConfiguration.get(OfficeBaseApplication.getInstance()).getScaledTouchSlop() * 2;

	public static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

	/**
	 * Scratch rectangle shared by all callers; hitTestRecursive fills it with the enlarged frame
	 * of a grouped edit object and reads it later in the same call.
	 */
	private static Rectangle cachedRect = new Rectangle();

	/**
	 * Appends view-space shapes to list. Type 27 objects are never split into children. An object
	 * with no children, or a type 21 composite marked isSingleResize, adds one shape. Otherwise
	 * its children are walked from last to first, skipping type 26 children and, while marks are
	 * hidden, ink mark lines. The last argument to applyTransform is true only when the angle is
	 * zero.
	 */
	public static final void collectShirrShapes(EditHandler info, ArrayList<Shape> list, ShapeObject obj, double zoom, double originX, Point2D scroll) {
		ShapeObject[] objs = null;
		if (obj.getObjectType() != 27) {
			objs = obj.getObjects();
		}
		boolean singleResize = false;
		if (objs == null || (obj.getObjectType() == 21 && ((CompositeObject) obj).isSingleResize())) {
			list.add(ShapeHelper.applyTransform(obj.getFinalShirrShape(), zoom, originX, scroll, obj.getViewRotateAngle() == 0));
		} else {
			for (int i = objs.length - 1; i >= 0; i--) {
				if (objs[i].getObjectType() == 26) {
					continue;
				} else if (ShapeHandleUtil.isInkMarkLine(objs[i]) && info.getMediator().isMarkHide()) {
					continue;
				}
				// A composite child is flagged setSingleShirr only while its shape is read; the
				// flag is cleared again straight afterwards.
				singleResize = objs[i].isComposite();
				if (singleResize) {
					((CompositeObject) objs[i]).setSingleShirr(true);
				}
				Shape shape = objs[i].getFinalShirrShape();
				list.add(ShapeHelper.applyTransform(shape, zoom, originX, scroll, objs[i].getTotalAngle() == 0));
				if (singleResize) {
					((CompositeObject) objs[i]).setSingleShirr(false);
				}
			}
		}
	}

	/**
	 * Moves connector ends from copied objects onto their copies, where source[i] pairs with
	 * target[i]. Null arrays or arrays of different lengths do nothing. Connectors already inside
	 * a group are left alone. Collecting the connectors in a set first means a connector tied to
	 * two source objects is handled once. Example: a connector from source[0] to source[2] becomes
	 * one from target[0] to target[2]; an end aimed at an object outside source keeps its aim.
	 */
	public static void remapConnectors(ShapeObject[] source, ShapeObject[] target) {
		if (source == null || target == null || source.length != target.length) {
			return;
		}
		HashSet<ShapeObject> set = null;
		for (int i = 0; i < source.length; i++) {
			Enumeration<ShapeObject> e = source[i].getConnector();
			if (e != null) {
				while (e.hasMoreElements()) {
					ShapeObject mConnector = e.nextElement();
					if (CanvasUtil.getGroupOf(mConnector) != null) {
						continue;
					}
					if (set == null) {
						set = new HashSet<ShapeObject>();
					}
					set.add(mConnector);
				}
			}
		}

		if (set != null) {
			for (ShapeObject mConnector : set) {
				AbsConnector connector = (AbsConnector) mConnector.getShapeByPointer();
				if (connector != null) {
					int n = indexOf(connector.getStartAim(), source);
					if (n >= 0) {
						connector.setStartAim(mConnector, target[n], false);
					}
					n = indexOf(connector.getEndAim(), source);
					if (n >= 0) {
						connector.setEndAim(mConnector, target[n], false);
					}
				}
			}
		}
	}

	/**
	 * Only objects with a 3D effect can hit here; the drawer of the SolidObject decides, using the
	 * point turned into local coordinates.
	 */
	private static boolean hitSolidObject(ShapeObject shape, Point2D point, double zoom, double originX, Point2D scroll) {
		if (!PathUtil.hasThreeDEffect(shape)) {
			return false;
		}

		Point2D pp = ShapeHandleUtil.toLocalPoint(point, zoom, originX, scroll);
		boolean flag = ((SolidObject) shape).getDrawer().isHit(pp);
		ShapeHandleUtil.recyclePoint(pp);
		return flag;
	}

	/**
	 * Two passes: the first counts the objects whose shape type passes isShapeTypeOf, the second
	 * copies them in their original order. Returns null, not an empty array, when none match; five
	 * objects with two matches give an array of two.
	 */
	public static ShapeObject[] filterConnectors(ShapeObject[] objs) {
		int count = 0;
		for (int i = 0; i < objs.length; i++) {
			if (ShapeAttributeUtils.isShapeTypeOf(objs[i].getShapeType())) {
				count++;
			}
		}
		if (count > 0) {
			ShapeObject[] temp = new ShapeObject[count];
			for (int i = 0, j = 0; i < objs.length; i++) {
				if (ShapeAttributeUtils.isShapeTypeOf(objs[i].getShapeType())) {
					temp[j++] = objs[i];
				}
			}
			objs = temp;
		} else {
			objs = null;
		}
		return objs;
	}

	/**
	 * Finds the topmost selectable current object under p; p is in view coordinates and pp is its
	 * local form. Returns null at once while any type 3 object holding a ChartObject is being
	 * edited. The result is dropped again if isConnectionValid rejects it for this connector end.
	 */
	public static final ShapeObject findObjectAt(ObjectManager objectList, EditHandler info, double zoom, double originX, Point2D scroll, Point2D p, ShapeObject conn, Connector connector, boolean b) {
		ShapeObject[] totalSelect = objectList.getCurrentObjects();
		ShapeObject retShape = null;
		if (totalSelect != null) {
			Point2D pp = ShapeHandleUtil.toLocalPoint(p, zoom, originX, scroll);
			for (int i = totalSelect.length - 1; i >= 0; i--) {
				if (totalSelect[i].getObjectType() == 3
					&& totalSelect[i].getDataByPointer() instanceof ChartObject) {
					ChartObject co = (ChartObject) totalSelect[i].getDataByPointer();
					if (co != null && co.isEditing()) {
						return null;
					}
				}
			}

			boolean selected = false;
			// Walks from the last object (drawn on top) to the first; a hit sets selected, and i =
			// -1 further down ends the walk.
			for (int i = totalSelect.length - 1; i >= 0; i--) {
				// 3D objects are tested by their drawer before the path tests below.
				if (!selected && isSelectable(totalSelect[i]) && hitSolidObject(totalSelect[i], p, zoom, originX, scroll)) {
					retShape = totalSelect[i];
					selected = true;
				}
				if (!selected) {
					if (!totalSelect[i].isComposite()) {
						if (isSelectable(totalSelect[i])) {
							BaseShape shape = totalSelect[i].getShapeByPointer();
							// The fill path with the line path appended, carried through
							// getFinalShape, so that either part can hit.
							GeneralPath path = shape.getFillShape();
							GeneralPath path2 = shape.getLineGeneralPath();
							if (path2 != null) {
								path.append(path2, false);
							}
							Shape rs = totalSelect[i].getFinalShape(path);
							Shape rsb = rs.getBounds();
							// A zero-width bounds (vertical line) cannot contain a point, so x is
							// matched by its integer part and y must lie strictly between the
							// ends. Example: bounds at x=40 from y=10 to 60; the point (40.7, 30)
							// hits because (int) 40.7 == 40.
							if (rsb.getBounds2D().getWidth() == 0.0) {
								if ((int) pp.getX() == (int) rsb.getBounds().getX() && pp.getY() < rsb.getBounds().getMaxY() && pp.getY() > rsb.getBounds().getY()) {
									retShape = totalSelect[i];
									selected = true;
								}
							} else if (rsb.getBounds2D().getHeight() == 0.0) {
								if ((int) pp.getY() == (int) rsb.getBounds().getY() && pp.getX() < rsb.getBounds().getMaxX() && pp.getX() > rsb.getBounds().getX()) {
									retShape = totalSelect[i];
									selected = true;
								}
							} else if (rs.contains(pp)) {
								retShape = totalSelect[i];
								selected = true;
							}
							if (!selected) {
								// Last try: a point near the edge counts when it lies inside the
								// outline stroked with selectStroke.
								if (ShapeHandleUtil.selectStroke.createStrokedShape(rs).contains(pp)) {
									retShape = totalSelect[i];
									selected = true;
								}
							}
						}
					} else {
						// For composites, each child is judged only by the bounds of its final
						// shape, top child first; setting j = -1 leaves the child loop.
						ShapeObject[] child = totalSelect[i].getObjects();
						if (child != null) {
							for (int j = child.length - 1; j >= 0; j--) {
								if (isSelectable(child[j])) {
									if (hitSolidObject(child[j], p, zoom, originX, scroll)) {
										retShape = child[j];
										selected = true;
										j = -1;
										continue;
									}

									RectangularShape re = child[j].getFinalShape().getBounds2D();
									if (re.getWidth() == 0) {
										if ((int) pp.getX() != (int) re.getX() || pp.getY() >= re.getMaxY() || pp.getY() <= re.getY()) {
											continue;
										}
										retShape = child[j];
									} else if (re.getHeight() == 0) {
										if ((int) pp.getY() != (int) re.getY() || pp.getX() >= re.getMaxX() || pp.getX() <= re.getX()) {
											continue;
										}
										retShape = child[j];
									} else if (!re.contains(pp)) {
										continue;
									} else {
										retShape = child[j];
									}
									selected = true;
									j = -1;
									continue;
								}
							}
						}
					}
				}
				if (selected) {
					i = -1;
				}
			}
			ShapeHandleUtil.recyclePoint(pp);
		}
		if (!isConnectionValid(info, conn, connector, retShape, b)) {
			retShape = null;
		}
		return retShape;
	}

	public static PointerTarget hitTest(EditorController info, double zoom, double originX, Point2D scroll, boolean selected, boolean selectLine, boolean selectHandle,
			PointerTarget info2, Point p) {
		ObjectManager objectList = info.getModel();
		ShapeObject[] selectedObjects = info.getSelectedObjects(0);

		return hitTestObjects(info, objectList, selectedObjects, zoom, originX, scroll, selected, selectLine, selectHandle, info2, p);
	}

	public static PointerTarget hitTestObjects(EditorController info, ObjectManager om, ShapeObject[] objects, double zoom, double originX, Point2D scroll, boolean selected, boolean selectLine, boolean selectHandle,
			PointerTarget info2, Point p) {
		return hitTestRecursive(info, om, objects, zoom, originX, scroll, selected, selectLine, selectHandle, info2, p, om.getCurrentObjects());
	}

	/**
	 * Resets info2 to p, and saves the incoming dragged flag in selectGroup so it can be restored
	 * when nothing is hit. A null p returns info2 unchanged. Handles on the selection take
	 * priority over objects. Candidates come from snap, leaving out type 1001 objects that carry
	 * data; if every one is left out, the selection result is returned as it is.
	 */
	public static PointerTarget hitTestRecursive(EditorController info, ObjectManager objectList, ShapeObject[] selection, double zoom, double originX, Point2D scroll,
			boolean selected, boolean selectLine, boolean selectHandle, PointerTarget info2, Point p, ShapeObject[] snap) {
		if (p == null) {
			return info2;
		}

		info2.reset(p);
		boolean selectGroup = info2.isDragged();
		info2.setDragged(false);

		PointerTarget info3 = hitTestSelection(info, selection, p, zoom, originX, scroll, selected, selectLine, selectHandle, info2);
		int handle = info3.getHandleIndex();
		// Any selection handle other than -1 and 50 ends the search here.
		if (handle != -1 && handle != 50 || handle == 25) {
			return info3;
		}

		int count = snap == null ? 0 : snap.length;
		ShapeObject[] total = null;
		ArrayList<ShapeObject> temp = null;
		if (count > 0) {
			for (int i = 0; i < count; i++) {

				if (snap[i].getDataByPointer() != null && snap[i].getObjectType() == 1001) {
					continue;
				}

				if (temp == null) {
					temp = new ArrayList<ShapeObject>();
				}
				temp.add(snap[i]);
			}

			if (temp == null) {
				return info3;
			}
			total = temp.toArray(new ShapeObject[temp.size()]);
		}
		if (total != null) {

			Point2D lp = ShapeHandleUtil.toLocalPoint(p, zoom, originX, scroll);

			// With LineArrowHelper enabled, the animation path arrows of visible objects are
			// tested before any object, topmost first, and the first hit arrow becomes the target.
			if (LineArrowHelper.isEnabled()) {
				for (int i = total.length - 1; i >= 0; i--) {
					if (total[i].getHide() != 0) {
						continue;
					}
					int[] indexs = total[i].getAnimationPathByPointer();
					if (indexs == null) {
						continue;
					}
					for (int j = indexs.length - 1; j >= 0; j--) {
						ShapeObject arrow = total[i].getAnimationPath(indexs[j]);
						handle = LineArrowHelper.hitTestArrow(total[i], arrow, info, p, zoom, originX, scroll, selectLine, selectHandle);
						if (handle != -1) {
							info3.setTarget(arrow, handle, p);
							ShapeHandleUtil.recyclePoint(lp);
							return info3;
						}
					}
				}
			}

			EditHandler mediator = info.getView();
			ShapeObject lastSelected = mediator.getEditObject();
			Group g = CanvasUtil.getGroupOf(lastSelected);
			boolean attachedGroup = g != null;
			// When the edit object belongs to a group, cachedRect gets the size of the edit
			// object, centered on its final center and grown by d on every side. Example: a 100x50
			// object centered at (200,100) with d = 6 gives x 144, y 69, width 112, height 62.
			if (attachedGroup) {
				cachedRect.setFrame(lastSelected.getRectBounds(false));
				Point2D center = lastSelected.getFinalCenterPoint(1.0, 1.0, null);
				double d = ShapeHandleUtil.scaleHandleSize(3) * 2 / zoom;
				cachedRect.setFrame(center.getX() - cachedRect.width / 2 - d, center.getY() - cachedRect.height / 2 - d, cachedRect.width + d * 2, cachedRect.height + d * 2);
			}
			// Tolerance in model units for the quick bounds check below, derived from the scaled
			// handle size.
			double d = ShapeHandleUtil.scaleHandleSize(3) / zoom;
			for (int i = total.length - 1; i >= 0; i--) {
				if (total[i].getHide() != 0 || total[i].getObjectType() == 10 && !total[i].isVisible()) {
					continue;
				}

				if (mediator.getAppType() != 2 && info.isMarkHide() && ShapeHandleUtil.isInkMarkLine(total[i])) {
					continue;
				}
				final Rectangle2D.Float rect = total[i].getShowBounds(1);
				// Top-level type 21 objects always go on to a full test. Others need lp inside
				// their show bounds widened by d on the left and top and by 2d on the right and
				// bottom. Example: x = 10, width = 20, d = 3 accepts 7 < x < 36.
				boolean needHit = total[i].getObjectType() == 21 && total[i].getParentObject() == null;
				if (!needHit) {
					needHit = lp.getX() > rect.x - d && lp.getX() < rect.x + rect.width + 2 * d && lp.getY() > rect.y - d && lp.getY() < rect.y + rect.height + 2 * d;
				}
				// While the edit object sits in a group, every object passes this gate; the group
				// itself is still skipped on a miss unless lp lies in cachedRect.
				if (attachedGroup || needHit) {
					// outside the enlarged bounds of the edited group
					if (attachedGroup && !needHit && g == total[i] && !cachedRect.contains(lp)) {
						continue;
					}
					boolean complexHit;
					if (!total[i].isGroup()) {
						// A canvas first searches its own objects recursively, without a
						// selection. A hit there records the canvas with setCanvasObject;
						// otherwise the canvas itself is tested.
						if (total[i].getObjectType() == 21) {
							CanvasObject subModel = (CanvasObject) total[i];
							info3 = hitTestRecursive(info, subModel, null, zoom, originX, scroll, selected, selectLine, selectHandle, info3, p, subModel.getCurrentObjects());
							if (info3.getHandleIndex() != -1) {
								info3.setCanvasObject(subModel);
								ShapeHandleUtil.recyclePoint(lp);
								return info3;
							}
							handle = hitTestObject(info, total[i], lp, p, zoom, originX, scroll, info3);
							if (handle != -1) {
								info3.setTarget(subModel, handle, p);
								ShapeHandleUtil.recyclePoint(lp);
								return info3;
							}
						} else {
							handle = hitTestObject(info, total[i], lp, p, zoom, originX, scroll, info3);
						}
						complexHit = false;
					} else {
						// Groups are marked dragged before their children are tested from top to
						// bottom. The first child hit becomes the secondary object. In format
						// painter mode on a selected group, that child becomes the target and
						// complexHit stops the group from replacing it.
						info3.setDragged(true);
						ShapeObject[] objs = total[i].getObjects();
						boolean fromDrawing = total[i].isSelected() && info.getFormatPainterMode() != 0;
						complexHit = false;
						for (int j = objs.length - 1; j >= 0; j--) {

							if (mediator.getAppType() != 2 && info.isMarkHide() && ShapeHandleUtil.isInkMarkLine(objs[j])) {
								continue;
							}

							handle = hitTestObject(info, objs[j], lp, p, zoom, originX, scroll, info3);
							if (handle != -1 && fromDrawing) {
								info3.setTarget(objs[j], handle, p);
								complexHit = true;
							}
							if (handle != -1) {
								info3.setSecondaryObject(objs[j]);
								break;
							}
						}
						// No child hit: an app type 1, layout type 6 group still reports 12 when
						// lp lies inside its show bounds.
						if (handle == -1 && total[i].getApplicationType() == 1 && total[i].getLayoutType() == 6
								&& total[i].getShowBounds().contains(lp)) {
							handle = 12;
							info3.setTarget(total[i], 12, p);
						}
					}

					// The first object hit from the top wins and ends the walk.
					if (handle != -1 && !complexHit) {
						info3.setTarget(total[i], handle, p);

						break;
					}
				}
			}

			ShapeHandleUtil.recyclePoint(lp);
		}

		// Nothing was hit, so the dragged flag the caller passed in is put back.
		if (handle == -1) {
			info3.setDragged(selectGroup);
		}
		return info3;
	}

	/**
	 * Tests a view point (x, y) against the drop shadow and the reflection of obj. Returns 18 for
	 * a shadow hit, 19 for a reflection hit, and -1 otherwise. Shadow attributes are read through
	 * CharAttrHelper from the shadow row and library; reflection attributes through
	 * ParagraphAttrHelper from the reflect row and library. When the shadow is active (variant 1)
	 * but getShadowTransform returns null, the method returns -1 without testing the reflection.
	 */
	public static int hitShadowOrReflect(ShapeObject obj, float x, float y, double zoom, double originX, Point2D scroll) {
		int epos;
		final SharedAttrLib lib = obj.getShareAttLib();
		int pos = obj.getShadowAttRow();
		epos = obj.getShadowAttLib();
		int variant = CharAttrHelper.getVariant(lib, pos, epos);
		AwtShapes: {
		}
		Shape viewShape;
		Shape shadowShape;
		EffectTransformer et = null;
		if (variant == 1) {
			final int shadowKind = CharAttrHelper.getMode(lib, pos, epos);
			final Color color = CharAttrHelper.getCharColor(lib, pos, epos);
			final int offset = CharAttrHelper.getKerning(lib, pos, epos);
			final float ratio = CharAttrHelper.getPitch(lib, pos, epos);
			final float skewX = CharAttrHelper.getTilt(lib, pos, epos);
			final float skewY = CharAttrHelper.getSkew(lib, pos, epos);
			final float rotate = CharAttrHelper.getSlant(lib, pos, epos);
			final float alpha = CharAttrHelper.getPadding(lib, pos, epos);
			float fuzz = (float) (CharAttrHelper.getMargin(lib, pos, epos) * Units.scale * zoom);
			et = new EffectTransformer();
			et.setShadow(variant, shadowKind, color, offset, ratio, skewX, skewY, rotate, 0F, alpha, fuzz);
			viewShape = ShapeHelper.transformShape(obj.getFinalShape(), zoom, originX, scroll);
			AffineTransform shadowTf = et.getShadowTransform(viewShape, true);
			if (shadowTf == null) {
				return -1;
			}
			shadowShape = shadowTf.createTransformedShape(viewShape);
			// The point must also lie outside the object itself, so a press on the shape is not
			// taken for a press on its shadow.
			if (shadowShape.contains(x, y) && !viewShape.contains(x, y)) {
				return 18;
			}
		} else {
			viewShape = null;
			shadowShape = null;
		}

		int off = obj.getReflectAttRow(), auth = obj.getReflectAttLib();
		// pos is reused here to hold the reflection kind, which setReflection receives; only kind
		// 1 is tested.
		if ((pos = ParagraphAttrHelper.getKind(lib, off, auth)) == 1) {
			int mode = ParagraphAttrHelper.getSpacingMode(lib, off, auth);
			float f = ParagraphAttrHelper.getLineSpacing(lib, off, auth);
			float sample = ParagraphAttrHelper.getScale(lib, off, auth);

			float size = (float) (sample * Units.scale * originX);

			float alpha = ParagraphAttrHelper.getOffset(lib, off, auth) * Units.scale;
			if (et == null) {
				et = new EffectTransformer();
			}

			et.setReflection(pos, mode, f, size, alpha);
			if (viewShape == null) {
				viewShape = ShapeHelper.transformShape(obj.getFinalShape(), zoom, originX, scroll);
			}
			AffineTransform reflectTf = et.getReflectionTransform(viewShape, true);
			Shape reflectShape = reflectTf.createTransformedShape(viewShape);
			// The reflection counts as hit on its own shape or on the reflected copy of the
			// shadow, when one was built above.
			if (reflectShape.contains(x, y) || shadowShape != null && reflectTf.createTransformedShape(shadowShape).contains(x, y)) {
				return 19;
			}
		}
		return -1;
	}

	/**
	 * Compares the view point against each connector handle point in turn; a point within 15 of
	 * any of them gives 24 when selected, otherwise 22, or 23 when reverse is set. The loop does
	 * not stop early, but every hit yields the same code.
	 */
	public static int hitLineHandle(EditHandler info, ShapeObject shape, double zoom, double originX, Point2D scroll, Point scrollPoint, boolean selected, boolean reverse) {
		int handle = -1;
		Point2D[] rootPoints = ShapeHandleUtil.getConnectorHandlePoints(shape, zoom, originX, scroll);
		if (rootPoints != null) {
			for (int i = 0; i < rootPoints.length; i++) {
				if (rootPoints[i].distance(scrollPoint) <= 15) {
					handle = selected ? 24 : !reverse ? 22 : 23;
				}
			}
		}
		return handle;
	}

	/**
	 * Returns a new array that leaves out objects whose data is a ChartObject or whose shape type
	 * passes isChartShapeType(..., false), in the original order. The result is an empty array,
	 * not null, when every object is left out.
	 */
	public static ShapeObject[] excludeTextObjects(ShapeObject[] objs) {
		int count = 0;
		for (int i = 0; i < objs.length; i++) {
			if (objs[i].getDataByPointer() instanceof ChartObject || ShapeHelper.isChartShapeType(objs[i].getShapeType(), false)) {
				count++;
			}
		}
		ShapeObject[] temp = new ShapeObject[objs.length - count];
		for (int i = 0, j = 0; i < objs.length; i++) {
			if (!(objs[i].getDataByPointer() instanceof ChartObject) && !ShapeHelper.isChartShapeType(objs[i].getShapeType(), false)) {
				temp[j++] = objs[i];
			}
		}
		return temp;
	}

	/**
	 * The object type comes from extraType[0]. It becomes 20 during a slide show when isAtree is
	 * set, and 8 whenever isAtree is false. Type 7 objects and connectors that have no data get a
	 * TextObjectEditor, built by ClassFactory from its class name with the object's cell sheet and
	 * the handler's component.
	 */
	public static ShapeObject createSolidObject(DoorsSheet sheet, int[] param, BaseShape shape, boolean isAtree, EditHandler info, int[] extraType) {

		int type = extraType[0];
		if (isAtree) {
			if (PGRenderUtils.isPlayingSlideShow()) {
				type = 20;
			}
		} else {
			type = 8;
		}

		ShapeObject solid = new SolidObject(sheet, type, shape, param);
		if (solid.getObjectType() == 7 || ShapeAttributeUtils.isConnector(solid.getShapeType(), true, false)) {
			if (solid.getDataByPointer() == null) {

				solid.setDataByPointer((TextObjectEditor) ClassFactory.newInstance("emo.wp.control.TextObject", solid.getCellObjectSheet(), info.getComponent()));
			}
		}
		return solid;
	}

	/**
	 * Drops chart shape types. Returns the same array when none match, and null when nothing would
	 * remain; three objects with one chart type give a new array of two.
	 */
	public static ShapeObject[] removeSpecialShapes(ShapeObject[] objs) {
		int count = 0;
		for (int i = 0; i < objs.length; i++) {
			if (ShapeHelper.isChartShapeType(objs[i].getShapeType(), false)) {
				count++;
			}
		}
		if (count > 0) {
			int remain = objs.length - count;
			if (remain <= 0) {
				return null;
			}
			ShapeObject[] temp = new ShapeObject[remain];
			for (int i = 0, j = 0; i < objs.length; i++) {
				if (!ShapeHelper.isChartShapeType(objs[i].getShapeType(), false)) {
					temp[j++] = objs[i];
				}
			}
			return temp;
		}
		return objs;

	}

	/**
	 * Returns the handle code for one object, with lp in local and p in view coordinates. The
	 * tests run in a fixed order and the first match wins: text area (15, 17 or 14), then 3D
	 * drawer (21, 13 or 12), fill (13), shadow parts (13), line path (14), outline in line edit
	 * (14 or 21), outline (14), shadow or reflection (18 or 19), arrow (14), layout 6 show bounds
	 * (12). Anything else gives -1.
	 */
	public static int hitTestObject(EditorController info, ShapeObject shape, Point2D lp, Point2D p, double zoom, double originX, Point2D scroll, PointerTarget info2) {
		ShapeEditor dl = shape.getDataByPointer();
		boolean textFrame = shape.isSlideHolder() || shape.getPlaceHolderType() == 12;

		// The text checks are skipped only when no target is passed and
		// PGRenderUtils.isNoRedrawing is true.
		if (info2 != null || !PGRenderUtils.isNoRedrawing()) {
			int curObjType = shape.getObjectType();
			if (dl != null && dl.getContentType() == 7 && curObjType != 16) {
				Shape rect2D;
				int flag;
				// An empty text frame, or a node object with no content besides enter, that is not
				// being edited is tested against its rectangle bounds. While it is being edited
				// outside app type 1, the on-screen editor view is used instead, taken from the
				// editor's parent in app type 0. Otherwise the final shape or the real text size
				// is used. flag picks between the local and the view point.
				if ((textFrame && !dl.hasContent() || shape.getNodeType() != 0 && !((TextObjectEditor) dl).hasContentExceptEnter()) && !dl.isEditing()) {
					rect2D = shape.getFinalShape(shape.getRectBounds(false));
					flag = 0;
				} else if (shape.isEditing() && shape.getApplicationType() != 1 && info.getView().getEditor() != null) {
					EditHandler view = info.getView();
					if (view.getAppType() == 0 && view.getEditor().getParent() != null) {
						View extendView = (View) view.getEditor().getParent();
						rect2D = new Rectangle(extendView.getLeft(), extendView.getTop(), extendView.getWidth(), extendView.getHeight());
					} else {
						View cellEditor = view.getEditor();
						rect2D = new Rectangle(cellEditor.getLeft(), cellEditor.getTop(), cellEditor.getWidth(), cellEditor.getHeight());
					}
					// the editor rectangle is in view coordinates
					flag = 1;
				} else {
					if (!shape.isEditing() && shape.getApplicationType() != 1 && (!dl.hasContent() || !textFrame)) {
						rect2D = shape.getFinalShape();
					} else {
						rect2D = shape.getRealTextSize();
					}
					flag = 0;
				}
				if (rect2D != null && rect2D.contains(flag == 0 ? lp : p)) {
					// 15 for unlinked objects or linked ones with content; 17 for a linked object
					// that has no content.
					if (!ShapeHelper.isLinked(shape) || SolidLinkUtils.hasContent(shape)) {
						return 15;
					} else {
						return 17;
					}
				}
				// An empty frame being edited reports 14 inside its rectangle. A grouped object
				// being edited reports 14 within a 30 band around its transformed bounds, tested
				// with the view point.
				if (textFrame && !dl.hasContent() && dl.isEditing()) {
					rect2D = shape.getFinalShape(shape.getRectBounds(false));
					if (rect2D != null && rect2D.contains(lp)) {
						return 14;
					}
				} else if (shape.getGroup() != null && dl.isEditing()) {
					Shape shadoShape = ShapeHandleUtil.getTransformedBounds(shape, zoom, originX, scroll, true);
					final int yOffset = 30;
					Shape grayArea = PathUtil.getOutlineArea(shadoShape, yOffset);
					if (grayArea.contains(p)) {
						return 14;
					}
				}
			} else if (dl != null && dl.getClickMode() == 1 && curObjType != 16) {
				Shape rect2D = shape.getFinalShape();
				if (rect2D != null && rect2D.contains(lp)) {
					if (!ShapeHelper.isLinked(shape) || SolidLinkUtils.hasContent(shape))
						return 15;
					else
						return 17;
				}
				else if (shape.getGroup() != null && dl.isEditing()) {
					Shape shadoShape = ShapeHandleUtil.getTransformedBounds(shape, zoom, originX, scroll, true);
					final int yOffset = 30;
					Shape grayArea = PathUtil.getOutlineArea(shadoShape, yOffset);
					if (grayArea.contains(p)) {
						return 14;
					}
				}
			}
		}

		// For 3D objects the result is settled here; the fill and outline tests below never run
		// for them.
		if (PathUtil.hasThreeDEffect(shape)) {

			if (((SolidObject) shape).getDrawer().isHit(lp)) {
				if (info != null && info.getView().isLineEdit() && shape.getShapeByPointer() instanceof Line && shape.isSelected()
						&& hitOutline(shape, shape.getFinalShape(), (float) p.getX(), (float) p.getY(), zoom, originX, scroll, false)) {
					return 21;
				}
				// For connectors that have data, a point inside the bounds grown by 13 on each
				// side returns 13 without marking dragged. Example: 10,10,100,50 becomes
				// -3,-3,126,76. Any other connector hit also marks the target dragged.
				if (info2 != null && ShapeAttributeUtils.isConnector(shape.getShapeType(), true, false)) {
					if (shape.getDataByPointer() != null) {
						Rectangle2D.Float rect = shape.getRectBounds(false);
						double offset = 15;
						rect.setFrame(rect.getX() - offset + 2.0, rect.getY() - offset + 2.0, rect.getWidth() + 26, rect.getHeight() + 26);
						Shape re = shape.getFinalShape(rect);
						if (re.contains(lp)) {
							return 13;
						}
					}
					info2.setDragged(true);
				}
				return 13;
			}
			else {
				if (shape.getApplicationType() == 1 && shape.getLayoutType() == 6) {
					if (shape.getShowBounds().contains(lp)) {
						return 12;
					}
				}
				return -1;
			}
		}
		// The fill-area test runs for filled objects that are not charts and for every object that
		// is not a shape (pictures, charts). An unfilled shape is hit inside only as a type 1
		// special range or a type 7 object being edited.
		boolean hPhoto = (FillPaintKit.isFillOn(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib()));
		if ((hPhoto && !ShapeHelper.isChartShapeType(shape.getShapeType(), false))
				|| (!ShapeAttributeUtils.isGroupLikeObject(shape))
				|| (!hPhoto && shape.getObjectType() == 1 && ShapeAttributeUtils.isSpecialRangeType(shape.getShapeType()))
				|| (!hPhoto && shape.getObjectType() == 7 && shape.isEditing())) {
			Shape re = shape.getFinalShape();
			if (re != null && re.contains(lp)) {
				// Connectors that pass isConnector(..., true, true) are marked dragged when their
				// fill is hit.
				if (info2 != null && ShapeAttributeUtils.isConnector(shape.getShapeType(), true, true)) {
					info2.setDragged(true);
				}
				return 13;
			}
		}

		if (!ShapeAttributeUtils.isGroupLikeObject(shape)) {
			// When CharAttrHelper.isItalic is true for the shadow attributes, each part from
			// ShapeDrawer.getShapeParts is tested against lp.
			if (CharAttrHelper.isItalic(shape.getShareAttLib(), shape.getShadowAttRow(), shape.getShadowAttLib())) {
				ShapeDrawer shapeDrawer = ShapeDrawer.getInstance();
				Shape cs[] = shapeDrawer.getShapeParts(shape, shape.getFinalShape());
				if (cs != null) {
					for (int i = 0; i < cs.length; i++) {
						if (cs[i] != null && cs[i].contains(lp)) {
							return 13;
						}
					}
				}
			}
		}

		BaseShape mShape = shape.getShapeByPointer();
		GeneralPath gen = mShape.getLineGeneralPath();
		// The line path is hit through hitShape, which widens it by the line radius with a floor
		// of 30; a hit reports 14 and marks the target dragged.
		if (gen != null) {
			Shape ln = shape.getFinalShape(mShape.getLineGeneralPath());
			float x = (float) (p.getX()), y = (float) p.getY();
			if (hitShape(shape, ln, x, y, zoom, originX, scroll)) {
				if (info2 != null) {
					info2.setDragged(true);
				}
				return 14;
			}

		}
		// In line edit mode, a selected base object hit on its bare outline reports 14 for an ink
		// mark and 21 otherwise.
		if (info != null && info.getView().isLineEdit() && ShapeHelper.isBaseObjectType(shape.getShapeType()) && shape.isSelected()
				&& hitOutline(shape, shape.getFinalShape(), (float) p.getX(), (float) p.getY(), zoom, originX, scroll, false)) {
			if (((Line) shape.getShapeByPointer()).isInkMark())
				return 14;
			return 21;
		}
		// Connectors are marked dragged here only when lp falls outside their bounds grown by 13
		// on each side.
		if (hitFinalShape(shape, (float) p.getX(), (float) p.getY(), zoom, originX, scroll)) {
			if (info2 != null && ShapeAttributeUtils.isConnector(shape.getShapeType(), true, true)) {
				Rectangle2D.Float rect = shape.getRectBounds(false);
				double offset = 15;
				rect.setFrame(rect.getX() - offset + 2.0, rect.getY() - offset + 2.0, rect.getWidth() + 26, rect.getHeight() + 26);
				if (!shape.getFinalShape(rect).contains(lp)) {
					info2.setDragged(true);
				}
			}
			return 14;
		}
		int shadowhit = hitShadowOrReflect(shape, (float) p.getX(), (float) p.getY(), zoom, originX, scroll);
		if (shadowhit != -1) {
			return shadowhit;
		}
		if (mShape.hasArrow()) {
			// The arrow shape is built on first use through getCutLine.
			if (mShape.getArrowShape() == null) {
				mShape.getCutLine(shape);
			}
			if (shape.getFinalShape(mShape.getArrowShape()).contains(lp)) {
				if (info2 != null && ShapeAttributeUtils.isConnector(shape.getShapeType(), true, true)) {
					info2.setDragged(true);
				}

				return 14;
			}
		}
		// Only top-level app type 1, layout type 6 objects fall back to their show bounds.
		if (shape.getParentObject() == null && shape.getApplicationType() == 1 && shape.getLayoutType() == 6) {
			if (shape.getShowBounds().contains(lp)) {
				return 12;
			}
		}
		return -1;
	}

	/**
	 * Returns 10 when the view point is within the scaled handle size of a rotate handle, else -1.
	 * When defined, each point from getRotatePoint is converted to screen coordinates in place
	 * with setLocation. Otherwise one position is taken from drawRotateHandle, called with null as
	 * its second argument.
	 */
	public static int hitRotateHandle(EditHandler info, ShapeObject object, Point scrollPoint, double zoom, double originX, Point2D scroll, boolean defined) {
		if (defined) {
			Point2D[] points = object.getRotatePoint();
			for (int i = 0; i < points.length; i++) {
				Point2D pgp = points[i];
				pgp.setLocation(ShapeHandleUtil.toScreenPoint(pgp, zoom, originX, scroll));
				double d = pgp.distance(scrollPoint);
				if (d <= ShapeHandleUtil.scaleHandleSize(3)) {
					return 10;
				}
			}
		} else {
			Point2D pgp = ShapeHandleUtil.drawRotateHandle(info, null, object, zoom, originX, scroll, false);
			if (pgp != null) {
				double d = pgp.distance(scrollPoint);
				if (d <= ShapeHandleUtil.scaleHandleSize(3)) {
					return 10;
				}
			}
		}
		return -1;
	}

	/**
	 * Searches depth first, descending into composites through getDirectChild even when the parent
	 * itself is not searched. An object is searched only when nuRedrawing is true, it is not being
	 * edited and it has absorb points. A point inside its absorb region sets that object as target
	 * with 26.
	 */
	private static PointerTarget hitAbsorbPoints(ShapeObject[] shapes, Point point, double zoom, double originX, Point2D scroll, PointerTarget info, boolean nuRedrawing) {
		if (shapes == null) {
			return info;
		}
		int shapCount = shapes.length;
		for (int k = 0; k < shapCount; k++) {
			boolean search = nuRedrawing && (!shapes[k].isEditing() && shapes[k].hasAbsorbPoint());
			if (search) {
				GeneralPath absorbRegion = AbsorbPointHelper.buildAbsorbPointRegion(shapes[k].getAbsorbPointsXY(), zoom, originX, scroll);
				if (absorbRegion != null && absorbRegion.contains(point)) {
					info.setTarget(shapes[k], 26, point);
					return info;
				}
			}
			if (shapes[k].isComposite()) {
				info = hitAbsorbPoints(shapes[k].getDirectChild(), point, zoom, originX, scroll, info, nuRedrawing);
			}
		}
		return info;
	}

	/**
	 * When ShapeHelper.isActive, only a single filtered selection is considered, or the filtered
	 * selection inside a single type 21 canvas. A point inside its rectangle bounds gives 25, and
	 * no other test runs. Otherwise the tests run in this order: absorb points, canvas recursion,
	 * single-object handles, then rotate, resize and outline tests per object.
	 */
	private static PointerTarget hitTestSelection(EditorController info, ShapeObject[] shapes, Point p, double zoom, double originX, Point2D scroll, boolean selected, boolean selectLine, boolean selectHandle,
			PointerTarget info2) {
		if (ShapeHelper.isActive()) {
			ShapeObject[] alphaObjs = ShapeHelper.filterSelected(shapes);
			if (alphaObjs != null && alphaObjs.length == 1) {
				if (alphaObjs[0].getObjectType() == 21) {
					ShapeObject[] opticObjs = ShapeHelper.filterSelected(((CanvasObject) alphaObjs[0]).getSelectedObjects());
					if (opticObjs != null) {
						alphaObjs = opticObjs;
					}
				}
				Shape viewShape = alphaObjs[0].getFinalShape(alphaObjs[0].getRectBounds(false));
				if (viewShape.contains(ShapeHandleUtil.toLocalPoint(p, zoom, originX, scroll))) {
					info2.setTarget(alphaObjs[0], 25, p);
				}

			}
			return info2;
		}
		if (shapes != null) {
			info2 = hitAbsorbPoints(shapes, p, zoom, originX, scroll, info2, info.getView() != null ? info.getView().isDrawAbsorb() : false);
			if (info2.getHandleIndex() == 26) {
				return info2;
			}
			SolidObject ancestor = CanvasUtil.getCanvasOf(shapes[0]);
			// A node inside an auto-layout organization canvas gets no handle at all.
			if (ancestor != null && ancestor.isOrganization() && ancestor.isAutoLayout() && shapes[0].getNodeType() != 0) return info2;
			int handle = -1;
			// A lone selected canvas has its own selected objects tested first; a hit records the
			// canvas.
			if (shapes.length == 1 && shapes[0].getObjectType() == 21) {
				info2 = hitTestSelection(info, ((CanvasObject) shapes[0]).getSelectedObjects(), p, zoom, originX, scroll, selected, selectLine, selectHandle, info2);
				if (info2.getHandleIndex() != -1) {
					info2.setCanvasObject((CanvasObject) shapes[0]);
					return info2;
				}
			}
			boolean hasTextObject = false;
			// Single-object handles are tested only for a non-composite object, and only when
			// selected is false or the object is not movable in the view.
			if (shapes.length == 1 && !shapes[0].isComposite() && (!selected || !ShapeHandleUtil.isMovableInView(shapes[0], info.getView()))) {
				if (shapes[0].getObjectType() == 3) {
					// A chart handle returns at once when the chart's selected item is not -2. An
					// edited chart containing p reports 13. Otherwise hasTextObject is set, which
					// later skips the generic resize handle test.
					handle = ShapeHandleUtil.hitTestHandles(info.getView(), shapes[0], p, zoom, originX, scroll, true);
					if (handle != -1 && shapes[0].getDataByPointer() instanceof ChartObject) {
						ChartObject chartObject = (ChartObject) shapes[0].getDataByPointer();
						if (chartObject != null && chartObject.getIVChart().getSelectItem() != -2) {
							info2.setTarget(shapes[0], handle, p);
							return info2;
						}
					}
					if (shapes[0].getDataByPointer() instanceof ChartObject) {
						ChartObject chartObject = (ChartObject) shapes[0].getDataByPointer();
						if (chartObject != null && chartObject.isEditing()
								&& ShapeHelper.transformShape(shapes[0].getShowBounds(), zoom, originX, scroll).contains(p)) {
							info2.setTarget(shapes[0], 13, p);
							return info2;
						}
					}
					hasTextObject = true;
				}
				if (info.getView().isLineEdit()) {
					handle = hitLineHandle(info.getView(), shapes[0], zoom, originX, scroll, p, selectLine, selectHandle);
					if (handle != -1) {
						info2.setTarget(shapes[0], handle, p);
						return info2;
					}
				} else {
					if (ShapeHandleUtil.isVisibleForSelection(shapes[0])) {
						Shape morphHandles[] = ShapeHandleUtil.getMorphHandlesWithSize(shapes[0], zoom, originX, scroll, ShapeHandleUtil.scaleHandleSize(3));
						if (morphHandles != null) {
							// Indexes go from high to low and a later match overwrites an earlier
							// one, so the lowest index wins where handles overlap: if handles 0
							// and 2 both contain p, the result is 100.
							for (int i = morphHandles.length - 1; i >= 0; i--) {
								if (morphHandles[i].contains(p)) {
									// adjust handles are numbered 100, 200, ...
									handle = (i + 1) * 100;
								}
							}
							if (handle != -1) {
								info2.setTarget(shapes[0], handle, p);
								return info2;
							}
						}

					}
				}
			}
			// In app type 1 with one shape, when the mouse is in the editor, the view type is
			// neither 1 nor 2 and the area index is not 5, handles are placed using the page point
			// from TextControl instead of the scroll offset.
			Point2D offset = scroll;
			if (info.getView().getAppType() == 1 && shapes.length == 1) {
				SimpleTextView word = info.getWord();
				int modelType = word.getViewType();
				if (info.isMouseInEditor() && modelType != 1 &&
						modelType != 2 && ElementFactory.getAreaIndex(SolidLinkUtils.getObjectPosition(word.getDocument(), shapes[0])) != 5) {
					Point2D scrollCopy = (Point2D) scroll.clone();
					offset = TextControl.getTextHelper().getPagePointForGraphics(word, p);
				}
			}
			RectangularShape viewRect = info.getViewPortSize();
			for (int i = 0; i < shapes.length; i++) {
				if (shapes[i].isPaintBorder()) {
					Shape shape = ShapeHelper.transformShape(shapes[i].getShowBounds(1), zoom, originX, offset);
					if (shape != null) {
						Rectangle rect = shape.getBounds();
						// Zero-size bounds are widened to 1 so that a straight line can still
						// intersect the viewport.
						if (rect.width == 0) {
							rect.width = 1;
						}
						if (rect.height == 0) {
							rect.height = 1;
						}

						// Invisible type 10 objects and objects off the viewport are skipped; a
						// null viewport lets every object through.
						if ((shapes[i].getObjectType() != 10 || shapes[i].isVisible())
								&& (viewRect == null || viewRect.intersects(rect) || viewRect.contains(rect))) {
							// In selected mode, movable objects test only their defined rotate
							// points; others use the generic handle test.
							if (selected) {
								if (ShapeHandleUtil.isMovableInView(shapes[i], info.getView())) {
									handle = hitRotateHandle(info.getView(), shapes[i], p, zoom, originX, offset, true);
								} else {
									int aHandle = ShapeHandleUtil.hitTest(info.getView(), shapes[i], p, zoom, originX, offset);
									if (aHandle != -1) {
										handle = aHandle;
									}
								}
							} else if (!info.getView().isLineEdit() || !ShapeHelper.isBaseObjectType(shapes[i].getShapeType())) {
								if (ShapeHandleUtil.isMovableInView(shapes[i], info.getView())) {
									handle = hitRotateHandle(info.getView(), shapes[i], p, zoom, originX, offset, false);
								}
								if (handle == -1 && !hasTextObject) {
									int bHandle = ShapeHandleUtil.hitTest(info.getView(), shapes[i], p, zoom, originX, offset);
									if (bHandle != -1) {
										handle = bHandle;
									}
								}
							}
							// Line-hittable objects with data, and type 27 or 21 objects, report
							// 14 inside a band as wide as their line radius around their
							// transformed bounds.
							if (handle == -1
									&& ((ShapeHelper.isLineHittable(shapes[i]) && shapes[i].getDataByPointer() != null) || shapes[i].getObjectType() == 27 || shapes[i].getObjectType() == 21)
									&& PathUtil.getOutlineArea(ShapeHandleUtil.getTransformedBounds(shapes[i], zoom, originX, offset, true),
											BorderAttrHelper.getRadius(shapes[i].getShareAttLib(), shapes[i].getLineAttRow(), shapes[i].getLineAttLib())).contains(p)) {
								handle = 14;
							}

							// Objects are tried in array order here, and the first one with a
							// handle is returned.
							if (handle != -1) {
								info2.setTarget(shapes[i], handle, p);
								return info2;
							}

						}
					}
				}
			}
		}
		return info2;
	}

	public static boolean hitFinalShape(ShapeObject obj, float x, float y, double zoom, double originX, Point2D scroll) {
		Shape finalShape = obj.getFinalShape();

		return hitShape(obj, finalShape, x, y, zoom, originX, scroll);

	}

	public static boolean hitShape(ShapeObject obj, Shape shape, float x, float y, double zoom, double originX, Point2D scroll) {
		return hitOutline(obj, shape, x, y, zoom, originX, scroll, true);
	}

	/**
	 * Converts view (x, y) to model coordinates: x uses (x - scrollX) / zoom, y uses (y - scrollY)
	 * / originX. Example: x = 250, scrollX = 50, zoom = 2 gives 100. Objects with a nonzero area
	 * are first checked against their show bounds, widened by 15/zoom on the left and top and by
	 * twice that on the right and bottom. The outline is then stroked and tested for containment.
	 */
	public static boolean hitOutline(ShapeObject obj, Shape shape, float x, float y, double zoom, double originX, Point2D scroll, boolean outsideArea) {
		if (shape == null) {
			return false;
		}

		double radius = 0;

		double scrollX = scroll != null ? scroll.getX() : 0,
		scrollY = scroll != null ? scroll.getY() : 0;
		float ax = (float) ((x - scrollX) / zoom), ay = (float) ((y - scrollY) / originX);

		Rectangle2D.Float rect = obj.getShowBounds(1);
		final int tolerance = 15;
		double offset = tolerance / zoom;
		if (rect.getWidth() * rect.getHeight() != 0) {
			if (!(ax > rect.x - offset && ax < rect.x + rect.width + 2 * offset && ay > rect.y - offset && ay < rect.y + rect.height + 2 * offset)) {
				return false;
			}
		}

		if (outsideArea) {
			// The tolerance is the line radius times 4/3 times zoom, and only when outsideArea is
			// set; otherwise it is 0.
			radius = BorderAttrHelper.getRadius(obj.getShareAttLib(), obj.getLineAttRow(), obj.getLineAttLib()) * 4.0F / 3.0F * zoom;
		}

		final int MINRANGE = 30;
		// The tolerance is at least 30 except for app type 1, layout type 6 objects, which keep
		// their own, possibly zero, radius. The stroke width is scale / zoom in model units, so
		// zoom 2 with no radius gives 15.
		double scale = (radius < MINRANGE && (obj.getApplicationType() != 1 || obj.getLayoutType() != 6)) ? MINRANGE : radius;
		final int mBg = 0;
		return ArrowShapes.createArrowShape(mBg, (float) (scale / zoom), obj.getShapeByPointer().getJoinStyle()).createStrokedShape(shape).contains(ax, ay);
	}

	/**
	 * Rejects null or hidden objects, object types 10, 20, 21, 25, 26 and 30, ink marks, and shape
	 * types passing isChartShapeType(..., true).
	 */
	private static final boolean isSelectable(ShapeObject o) {
		if (o == null || o.getHide() != 0) {
			return false;
		}
		int type = o.getObjectType();
		return type != 10 && !ShapeHelper.isChartShapeType(o.getShapeType(), true) && type != 21
			&& type != 20 && type != 25 && type != 26 && !o.isInkMark() && type != 30;
	}

	/**
	 * With no connector, only a top-level layout type 6 hit in app type 1 is rejected. With a
	 * connector, a top-level hit in app type 1 is rejected if it has layout type 6, or if its area
	 * index differs from the current aim at this end. The hit must then share a canvas with that
	 * aim, or with shape when there is no aim.
	 */
	private static final boolean isConnectionValid(EditHandler info, ShapeObject shape, Connector connector, ShapeObject objHit, boolean end) {
		if (connector == null) {
			return objHit == null || info.getAppType() != 1 || objHit.getLayoutType() != 6;
		} else {
			ShapeObject objAim = end ? connector.getEndAim() : connector.getStartAim();
			if (objHit != null && objHit.getParentObject() == null && info.getAppType() == 1) {
				Document2 doc = ((SimpleTextView) info.getComponent()).getDocument();
				if (objHit.getLayoutType() == 6) {
					return false;
				}
				if (objAim != null && ElementFactory.getAreaIndex(doc.getPosition(objHit.getPositionID())) != ElementFactory.getAreaIndex(doc.getPosition(objAim.getPositionID()))) {
					return false;
				}
			}
			if (objAim != null && objHit != null) {
				return CanvasUtil.getCanvasOf(objAim) == CanvasUtil.getCanvasOf(objHit);
			} else if (objAim == null && objHit != null && shape != null) {
				return CanvasUtil.getCanvasOf(shape) == CanvasUtil.getCanvasOf(objHit);
			} else
				return true;
		}
	}

	/**
	 * Objects that are nodes of an auto-layout canvas (checked on the first object) are left
	 * untouched. Connectors in the array have each end resolved to its group when the aim is
	 * grouped. Other objects re-route every connector attached to them, except connectors inside a
	 * cell.
	 */
	public static void updateConnectors(ShapeObject[] objects, int opType) {
		if (objects != null && objects[0].getNodeType() != 0) {
			SolidObject canvas = CanvasUtil.getCanvasOf(objects[0]);
			if (canvas != null && canvas.isAutoLayout()) {
				return;
			}
		}
		for (int i = 0; i < objects.length; i++) {
			if (ShapeAttributeUtils.isShapeTypeOf(objects[i].getShapeType())) {
				Connector connector = (Connector) objects[i].getShapeByPointer();
				ShapeObject start = connector.getStartAim();
				ShapeObject end = connector.getEndAim();
				ShapeObject oTemp;
				ShapeObject aim = null, endAim = null;
				if (start != null) {
					oTemp = CanvasUtil.getGroupOf(start);
					aim = oTemp != null ? oTemp : start;
				}
				if (end != null) {
					oTemp = CanvasUtil.getGroupOf(end);
					endAim = oTemp != null ? oTemp : end;
				}
				if (ShapeAttributeUtils.isCurveConnector(objects[i].getShapeType())) {
					if (opType == 0) {
						// aim is set whenever start is non-null, so it is read only when it has a
						// value. Curved connectors drop each end separately, and only when opType
						// is 0; other opTypes leave them as they are.
						if (start == null || (!start.isSelected() && !aim.isSelected())) {
							connector.setStartAim(objects[i], null);
						}
						if (end == null || (!end.isSelected() && !endAim.isSelected())) {
							connector.setEndAim(objects[i], null);
						}
						connector.updatePoints(objects[i], objects[i]);
					}
				} else {
					// A connector other than a curved one is detached only when neither end stays
					// attached to a selected object.
					if ((start == null || (!start.isSelected() && !aim.isSelected()))
						&& (end == null || (!end.isSelected() && !endAim.isSelected()))) {
						connector.setStartAim(objects[i], null);
						connector.setEndAim(objects[i], null);
					}
				}

			} else {
				Enumeration<ShapeObject> linkedEnum = objects[i].getConnector();
				if (linkedEnum != null) {
					while (linkedEnum.hasMoreElements()) {
						ShapeObject anim = linkedEnum.nextElement();
						AbsConnector animPolyline = (AbsConnector) anim.getShapeByPointer();
						if (ShapeHelper.isInsideCell(anim)) {
							continue;
						}
						// The center is captured before updatePoints so that
						// changeAnimationPathPos can shift the animation path by how far the
						// connector moved; a hidden connector is shown again.
						Point2D centerPoint = animPolyline.getCenterPoint();
						float fromX = (float) centerPoint.getX();
						float fromY = (float) centerPoint.getY();
						animPolyline.updatePoints(anim, objects[i]);
						anim.changeAnimationPathPos(animPolyline, fromX, fromY);
						anim.setShowBoundsChanged(true);
						if (anim.getHide() != 0) {
							anim.setHide(0);
						}

					}
				}
			}
		}
	}

	/**
	 * Compares by identity, not equals; a null s gives -1, and list must be non-null.
	 */
	public static int indexOf(ShapeObject s, ShapeObject[] list) {
		if (s == null) {
			return -1;
		}
		int count = list.length;
		for (int i = 0; i < count; i++) {
			if (s == list[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Brackets the resize with beginResize and endResize on every object, sets layout type 5, and
	 * turns on canvas scaling for composites only during the resize. Ratios are computed against
	 * the combined source bounds. A target smaller than 1 in both width and height takes the
	 * source size and resize mode 0; otherwise mode 2 is used. An empty array returns before
	 * shadow is touched.
	 */
	public static void resizeObjects(ShapeObject[] srcObjs, Rectangle2D shadow, boolean proportion) {
		int length = srcObjs.length;
		if (length == 0) {
			return;
		}

		for (int i = 0; i < length; i++) {
			srcObjs[i].beginResize();
			if (srcObjs[i].isComposite()) {
				((CompositeObject) srcObjs[i]).setScaleCanvas(true);
			}
			srcObjs[i].setLayoutType((byte) 5);
		}
		Rectangle2D srcRegion = ShapeHelper.getObjectsBounds(srcObjs);
		ShapeResizer.getInstance().computeRatios(srcRegion.getX(), srcRegion.getY(), srcRegion.getWidth(), srcRegion.getHeight(), srcObjs);

		boolean shrinkToDefSize = shadow.getWidth() < 1 && shadow.getHeight() < 1;
		if (shrinkToDefSize) {
			shadow.setFrame(shadow.getX(), shadow.getY(), srcRegion.getWidth(), srcRegion.getHeight());
			ShapeResizer.getInstance().resizeWithBounds(null, srcRegion, shadow, srcObjs, 0, !proportion);
		} else {
			// A single ratio-locked object without proportion clamps its source size away from
			// zero to at least 1 in magnitude, keeping the sign, and shrinks the target to the
			// source aspect. Example: source 200x100 gives ratio 2; a 300x100 target becomes
			// 200x100, and a 100x100 target becomes 100x50.
			if (!proportion && length == 1 && srcObjs[0].getLockRatio() == 1) {
				double srcRect = srcRegion.getWidth();
				srcRect = (srcRect > 0 ? (srcRect >= 1.0D ? srcRect : 1.0D) : (srcRect <= -1.0D ? srcRect
					: -1.0D));
				double srcHeight = srcRegion.getHeight();
				srcHeight = (srcHeight > 0 ? (srcHeight >= 1.0D ? srcHeight : 1.0D) : (srcHeight <= -1.0D ? srcHeight
					: -1.0D));
				double ratio = Math.abs(srcRect / srcHeight);
				if (Math.abs(shadow.getWidth()) > (Math.abs(shadow.getHeight()) * ratio)) {
					shadow.setRect(shadow.getX(), shadow.getY(), shadow.getHeight() * ratio, shadow
						.getHeight());
				} else {
					shadow.setRect(shadow.getX(), shadow.getY(), shadow.getWidth(), shadow.getWidth()
						/ ratio);
				}
			}
			ShapeResizer.getInstance().resizeWithBounds(null, srcRegion, shadow, srcObjs, 2, !proportion);
		}
		for (int i = 0; i < length; i++) {
			srcObjs[i].endResize(null);
			srcObjs[i].setFirstPaint(false);
			if (srcObjs[i].isComposite()) {
				((CompositeObject) srcObjs[i]).setScaleCanvas(false);
			}
		}
	}

	/** The connectors among the objects or attached to them, or null. */
	public static ShapeObject[] collectConnectors(ShapeObject[] objs) {
		// Null elements are skipped. A connector in the array is added itself, and other objects
		// contribute their attached connectors. Duplicates are removed with list.contains, so the
		// first occurrence fixes the order.
		if (objs == null) {
			return null;
		}
		java.util.ArrayList<ShapeObject> list = new java.util.ArrayList<>();
		for (ShapeObject o : objs) {
			if (o == null) {
				continue;
			}
			if (ShapeAttributeUtils.isShapeTypeOf(o.getShapeType())) {
				if (!list.contains(o)) {
					list.add(o);
				}
				continue;
			}
			java.util.Vector v = o.getConnectorsByPointer();
			if (v != null) {
				for (Object c : v) {
					if (c instanceof ShapeObject && !list.contains(c)) {
						list.add((ShapeObject) c);
					}
				}
			}
		}
		return list.isEmpty() ? null : list.toArray(new ShapeObject[0]);
	}

	/** The objects (groups opened up) together with the connectors attached to them. */
	public static ShapeObject[] expandSelection(ShapeObject[] objs) {
		// Returns the expanded array itself when there are no connectors. Otherwise the connectors
		// not already present follow the expanded objects; when expansion gives null, only the
		// connectors are returned.
		ShapeObject[] all = ShapeHelper.expandObjects(objs);
		ShapeObject[] connectors = collectConnectors(objs);
		if (connectors == null) {
			return all;
		}
		java.util.ArrayList<ShapeObject> list = new java.util.ArrayList<>();
		if (all != null) {
			java.util.Collections.addAll(list, all);
		}
		for (ShapeObject c : connectors) {
			if (!list.contains(c)) {
				list.add(c);
			}
		}
		return list.toArray(new ShapeObject[0]);
	}
}

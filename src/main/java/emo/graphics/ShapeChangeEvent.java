/*
 * Computes a repaint rectangle in model units for a set of shapes and carries it, with the view
 * and the shapes, in a reusable event object. `calculateClip` starts from each shape's shown
 * bounds plus a margin. It then adds, for selected shapes, the areas of handles, connectors,
 * connection points, the rotate handle, arrows and animation-path arrows, recursing into type-21
 * shapes. A rectangle stored by `reserveClip` is merged into the next coordinate-type-1
 * calculation and then dropped. Events come from a static pool: `getEvent` takes one out and
 * refills every field, `putEvent` returns it and drops its view and shape references, and
 * `dispose` empties both the pool and the reserved rectangle.
 */
package emo.graphics;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import app.editor.control.WordProvider;
import layout.view.LayoutView;
import app.solid.SolidLinkUtils;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;

import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.LineArrowHelper;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.line.Line;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;

/**
 * 该类为EventObject的衍生类，特点是所获得的源对象不是单一的，可能是一个数组。
 * <b>注意： </b>
 * <ul>
 * <li>getEvent()优先从缓存中取出对象。在该对象使用结束后，可调用putEvent()方法，将对象放入缓存中。
 * </ul>
 */
public class ShapeChangeEvent extends EventObject {

    /**
     * Shared by every caller; set by `reserveClip`, consumed and cleared by the next
     * `calculateClip` run with coordinate type 1, and cleared by `dispose`.
     */
    private static Rectangle baseClip = null;

    /**
     * Pool of released events; `getEvent` takes from index 0 and `putEvent` appends.
     */
    private static ArrayList arrayList = new ArrayList(10);

    public static Rectangle calculateClip(ShapeObject[] shapeObjs, double hScaleRate, double vScaleRate,
                                          Point2D viewPoint, int coodinateType, EditHandler view) {
        // Passes -1 as the event type, so the special case for event type 147 in the top-object
        // lookup never applies here.
        return calculateClip(shapeObjs, hScaleRate, vScaleRate, viewPoint, coodinateType, view, -1);
    }

    /**
     * 通过给定的对象数组、视图（EditHandler的子类）、坐标类型，计算出所有对象合并之后的外切矩形。
     */
    public static Rectangle calculateClip(ShapeObject[] shapeObjs, double hScaleRate, double vScaleRate,
                                          Point2D viewPoint, int coodinateType, EditHandler view, int eventType) {
        Rectangle compClip = null;
        // A null or empty array skips measuring and yields null, but a reserved base clip is still
        // cleared below when the coordinate type is 1.
        if (shapeObjs != null && shapeObjs.length > 0) {
            // Starts empty at the origin; the first measured shape overwrites it with `setFrame`
            // rather than `add`, so the origin is never pulled into the union.
            compClip = new Rectangle();
            // Zero scales become 1 because every margin below divides by the scale.
            if (hScaleRate == 0.0D)
                hScaleRate = 1.0D;
            if (vScaleRate == 0.0D)
                vScaleRate = 1.0D;
            Point2D screenViewLoc = viewPoint == null ? ShapeHelper.zeroPoint : viewPoint;
            Rectangle currClip = new Rectangle();
            Rectangle connectorClip = new Rectangle();
            int shapeOfCount = 0;
            int nlen = shapeObjs.length;
            ShapeObject cTargetObj = null;
            boolean textEdit = false;
            ShapeObject solid = null;
            // For a shape with application type 1 and layout type 6, the linked solid replaces
            // element 0 of the caller's array for the duration of the loop. It is forced to
            // selected so its handle areas are measured, and the view offset comes from its page
            // position times the zoom. Both the array element and the selection state are restored
            // after the loop.
            if (MainApp.getInstance().getAppType() == 1
                    && shapeObjs[0] != null && shapeObjs[0].getApplicationType() == 1
                    && shapeObjs[0].getLayoutType() == 6) {             //对Word中浮动层的特殊处理。
                SimpleTextView textView = ((WordProvider) view).getWord();
                solid = SolidLinkUtils.findSolidInEditor(textView, textView.getDocument().getPosition(shapeObjs[0].getPositionID()));
                if (solid != null) {
                    float zoom = textView.getZoom();
                    cTargetObj = shapeObjs[0];
                    shapeObjs[0] = solid;
                    textEdit = solid.isSelected();
                    solid.setSelected(view, true);
                    long pos = textView.getDocument().getPosition(solid.getPositionID());
                    LayoutView lb = TextControl.getTextHelper().getPageViewForGraphics(textView, pos, false);
                    screenViewLoc = new Point2D.Float(lb.getX() * zoom, lb.getY() * zoom);
                }
            }
            for (int index = 0; index < nlen; index++) {
                ShapeObject shapeObj;
                if (coodinateType == 1) {
                    // With coordinate type 1 the outermost object is measured instead of the shape
                    // itself. The shape is kept when there is no top object, or when the top
                    // object has type 22 and the event type is 147.
                    shapeObj = ShapeHelper.getTopObject(shapeObjs[index]);
                    if (shapeObj == null || (shapeObj.getObjectType() == 22 && eventType == 147))
                        shapeObj = shapeObjs[index];
                } else {
                    shapeObj = shapeObjs[index];
                }
                if (shapeObj != null) {
                    shapeOfCount++;
                    currClip.setFrame(shapeObj.getShowBounds(coodinateType));
                    // Five screen pixels expressed in model units: scale 2 gives 2, scale 0.5
                    // gives 10; the cast truncates, so scales above 5 give 0.
                    int off = (int) (5 / hScaleRate);
                    currClip.grow(off, off);
                    boolean group = shapeObj.getObjectType() == 21;
                    if (coodinateType != 2
                            && group) {
                        // Children are measured with coordinate type 3, so the recursion neither
                        // merges nor clears the reserved base clip.
                        Rectangle childClip = calculateClip(shapeObj.getDirectChild(), hScaleRate,
                                vScaleRate, screenViewLoc, 3, view, eventType);
                        if (childClip != null)
                            currClip.add(childClip);
                    }
                    // A zero width or height is raised to 1, so a flat shape such as a horizontal
                    // line still has an area of its own.
                    if (currClip.getWidth() * currClip.getHeight() == 0.0D) {
                        if (currClip.getWidth() == 0.0D) {
                            currClip.setRect(currClip.getX(), currClip.getY(), 1.0D, currClip.getHeight());
                        }
                        if (currClip.getHeight() == 0.0D) {
                            currClip.setRect(currClip.getX(), currClip.getY(), currClip.getWidth(), 1.0D);
                        }
                    }

                    // The first measured entry sets the union and later entries extend it.
                    if (shapeOfCount == 1) {
                        compClip.setFrame(currClip);
                    } else {
                        compClip.add(currClip);
                    }
                    if (coodinateType == 1) {
                        Enumeration connectors = shapeObj.getConnector();
                        if (connectors != null) {
                            while (connectors.hasMoreElements()) {
                                ShapeObject co = (ShapeObject) connectors.nextElement();
                                connectorClip.setFrame(co.getShowBounds(coodinateType));
                                // Each connector is padded by 2 units on every side before it
                                // joins the union.
                                connectorClip.setBounds(connectorClip.x - 2,
                                        connectorClip.y - 2, connectorClip.width + 4, connectorClip.height + 4);
                                compClip.add(connectorClip);
                            }
                        }
                    }

                    boolean editing = shapeObj.isEditing();
                    if (coodinateType != 2
                            && shapeObj.isSelected()
                            && shapeObj.getObjectType() != 26) {
                        currClip.setFrame(ShapeHelper.getShowBoundsScaled(shapeObj, 1.0D, 1.0D, null, true));
                        // The handle margin is 12 screen pixels while editing, otherwise the
                        // default handle size; either is divided by the horizontal scale, so at
                        // scale 2 while editing each side grows by 6.
                        double size = editing ? 12 / hScaleRate : ShapeHandleUtil.getDefaultHandleSize() / hScaleRate;
                        double doubleSize = 2 * size;
                        currClip.setFrame(currClip.x - size, currClip.y - size, currClip.width + doubleSize, currClip.height + doubleSize);
                        boolean morphText = ShapeHelper.hasTextContent(shapeObj);
                        // The padded box is rotated unless the shape is editing and either has no
                        // text content or already has text attributes.
                        if (!(editing && !(morphText && !TextAttrUtil.hasTextAtt(shapeObj.getShareAttLib(), shapeObj.getTextAttRow(), shapeObj.getTextAttLib())))) {
                            // Rotation is applied only to ungrouped shapes, about the shape's
                            // final center, with the total angle in degrees turned into radians;
                            // the bounds of the rotated box replace the box.
                            if ((shapeObj.getTotalAngle() != 0.0F)
                                    && shapeObj.getGroup() == null) {
                                Point2D screenPoint = shapeObj.getFinalCenterPoint(1.0D, 1.0D, null);
                                AffineTransform af = ShapeHelper.getTransform();
                                af.setToRotation(shapeObj.getTotalAngle() * 3.141592653589793D / 180.0D, screenPoint.getX(), screenPoint.getY());
                                currClip = af.createTransformedShape(currClip).getBounds();
                            }
                        }
                        compClip.add(currClip);
                        if (shapeObj.isGroup()) {
                            // For a shape that reports itself as a group, the whole union grows by
                            // the handle margin, and each selected member adds its own final
                            // bounds padded by the same margin.
                            compClip.grow((int) size, (int) size);
                            ShapeObject[] shapelist = shapeObj.getObjects();
                            if (shapelist != null) {
                                int len = shapelist.length;
                                for (int i = len - 1; i >= 0; i--) {
                                    ShapeObject shape = shapelist[i];
                                    if (shape.isSelected()) {
                                        currClip.setFrame(shape.getFinalShape(ShapeHelper.getShowBoundsScaled(shape, 1.0D, 1.0D, null, true)).getBounds());
                                        currClip.setFrame(currClip.x - size, currClip.y - size, currClip.width + doubleSize, currClip.height + doubleSize);
                                        compClip.add(currClip);
                                    }
                                }
                            }
                        }

                        // Morph handles come back in screen coordinates, so each is unscaled to
                        // model units and padded by 3.
                        com.android.java.awt.Shape[] shape = ShapeHandleUtil.getMorphHandles(shapeObj, hScaleRate, vScaleRate, screenViewLoc);
                        if (shape != null) {
                            int len = shape.length;
                            for (int i = len - 1; i >= 0; i--) {
                                currClip = ShapeHandleUtil.unscaleShape(shape[i], hScaleRate, vScaleRate, screenViewLoc).getBounds();
                                currClip.grow(3, 3);
                                compClip.add(currClip);
                            }
                        }
                        if (ShapeAttributeUtils.isCurveConnector(shapeObj.getShapeType())) {
                            Point2D[] cpts = shapeObj.getFinalConnectPoint();
                            for (int i = 0; i < cpts.length; i++) {
                                // 连接点被就地转换为屏幕坐标。
                                cpts[i] = ShapeHandleUtil.toScreenPoint(cpts[i], hScaleRate, vScaleRate, screenViewLoc);
                                double x = cpts[i].getX();
                                double y = cpts[i].getY();
                                // Each connection point gets a 12-pixel square centred on it,
                                // mapped back to model units. Example: screen x 106, view x 0,
                                // scale 2 gives left 50 and width 6.
                                currClip.setFrame((x - 6 - screenViewLoc.getX()) / hScaleRate,
                                        (y - 6 - screenViewLoc.getY()) / vScaleRate, 12 / hScaleRate, 12 / vScaleRate);
                                compClip.add(currClip);
                            }
                        }
                        if (!ShapeHelper.isUnsupported()) {
                            boolean oldTC = false;
                            // The picture-clip flag is switched off only while the rotate-handle
                            // position is computed, then put back if it was on.
                            if (view.isPictureClip()) {
                                oldTC = true;
                                view.setPictureClip(false);
                            }
                            Point2D rPoint = ShapeHandleUtil.drawRotateHandle(view, null, shapeObj, hScaleRate, vScaleRate, screenViewLoc, false);
                            if (oldTC) {
                                view.setPictureClip(oldTC);
                            }
                            if (rPoint != null) {
                                // The rotate handle's screen point is mapped back to model units,
                                // and the box spanning it and the shape center is padded by the
                                // handle margin.
                                double x = (rPoint.getX() - screenViewLoc.getX()) / hScaleRate;
                                double y = (rPoint.getY() - screenViewLoc.getY()) / vScaleRate;
                                Point2D point1 = shapeObj.getFinalCenterPoint(1.0D, 1.0D, null);
                                currClip.setFrame(Math.min(point1.getX(), x), Math.min(point1.getY(), y),
                                        Math.abs(point1.getX() - x), Math.abs(point1.getY() - y));
                                currClip.grow((int) size, (int) size);

                                compClip.add(currClip);
                            }
                        }
                        if (shapeObj.getObjectType() == 20) { //转换箭头。
                            // Arrows for a type-20 shape are built around its parent's center, so
                            // such a shape is expected to have a parent; the end arrow is added
                            // only when the line is not closed.
                            Point2D center = ((ShapeObject) shapeObj.getParentObject()).getFinalCenterPoint(1.0D, 1.0D, null);
                            Line line = (Line) shapeObj.getShapeByPointer();
                            currClip = ShapeHandleUtil.unscaleShape(LineArrowHelper.buildArrowShape(center, shapeObj,
                                    line, hScaleRate, vScaleRate,
                                    screenViewLoc, true), hScaleRate, vScaleRate, screenViewLoc).getBounds();
                            currClip.grow(off, off);
                            compClip.add(currClip);
                            if (!line.isClose()) {
                                currClip = ShapeHandleUtil.unscaleShape(LineArrowHelper.buildArrowShape(center, shapeObj,
                                        line, hScaleRate, vScaleRate,
                                        screenViewLoc, false), hScaleRate, vScaleRate, screenViewLoc).getBounds();
                                currClip.grow(off, off);
                                compClip.add(currClip);
                            }
                        }
                    }

                    // This applies to every selected shape, also when the coordinate type is 2 or
                    // the type is 26, unlike the handle block above.
                    if (shapeObj.isSelected()) {//旋转按钮。
                        currClip = ShapeHandleUtil.unscaleShape(ShapeHandleUtil.getRotateHandleShape(shapeObj, hScaleRate, vScaleRate, screenViewLoc).getBounds(),
                                hScaleRate, vScaleRate, screenViewLoc).getBounds();
                        currClip.grow(2, 2);
                        compClip.add(currClip);
                    }

                    // Animation-path arrows are read from the array element, not from the top
                    // object measured above, and only while the arrow helper is enabled; missing
                    // paths are skipped.
                    if (shapeObjs[index].isSelected() && LineArrowHelper.isEnabled()) {//动画路径上箭头
                        int[] list = shapeObjs[index].getAnimationPathByPointer();
                        if (list != null) {
                            Point2D center = shapeObjs[index].getFinalCenterPoint(1.0D, 1.0D, null);
                            for (int i = list.length - 1; i >= 0; i--) {
                                ShapeObject shape = shapeObjs[index].getAnimationPath(list[i]);
                                if (shape == null) {
                                    continue;
                                }
                                Line line = (Line) shape.getShapeByPointer();
                                currClip = ShapeHandleUtil.unscaleShape(LineArrowHelper.buildArrowShape(center, shape,
                                        line, hScaleRate, vScaleRate,
                                        screenViewLoc, true), hScaleRate, vScaleRate, screenViewLoc).getBounds();
                                currClip.grow(off, off);
                                compClip.add(currClip);
                                if (!line.isClose()) {
                                    currClip = ShapeHandleUtil.unscaleShape(LineArrowHelper.buildArrowShape(center, shape,
                                            line, hScaleRate, vScaleRate,
                                            screenViewLoc, false), hScaleRate, vScaleRate, screenViewLoc).getBounds();
                                    currClip.grow(off, off);
                                    compClip.add(currClip);
                                }
                            }
                        }
                    }

                    if (shapeObj.getObjectType() == 10) {
                        compClip.add(shapeObj.getArrowShape(hScaleRate, vScaleRate, screenViewLoc).getBounds());
                    }
                }
            }
            // Restores the caller's array element and puts back the earlier selection state on the
            // solid. The same state is applied to its group and its type-21 top object, or to its
            // top object when it has no group.
            if (solid != null) {
                shapeObjs[0] = cTargetObj;
                solid.setSelected(view, textEdit);
                ShapeObject group = CanvasUtil.getGroupOf(solid);
                if (group != null) {
                    group.setSelected(view, textEdit);
                    ShapeObject go = ShapeHelper.getTopObject(solid);
                    if (go != null && go.getObjectType() == 21) {
                        go.setSelected(view, textEdit);
                    }
                } else {
                    group = ShapeHelper.getTopObject(solid);
                    if (group != null) {
                        group.setSelected(view, textEdit);
                    }
                }
            }
            // No non-null shape was measured, so there is no rectangle to report.
            if (shapeOfCount == 0)
                compClip = null;
        }


        if (coodinateType == 1) {
            // The reserved rectangle widens this result and is then dropped, so it affects only
            // one coordinate-type-1 calculation.
            if (baseClip != null && compClip != null) {
                compClip.add(baseClip);
            }
            ShapeChangeEvent.baseClip = null;
        }

        return compClip;
    }

    public static Rectangle calculateClip(ShapeObject[] shapeObjs, EditHandler view) {
        return calculateClip(shapeObjs, view, -1);
    }

    /**
     * 计算当前源对象所包容的外切矩形。
     */
    public static Rectangle calculateClip(ShapeObject[] shapeObjs, EditHandler view, int eventType) {
        // The vertical scale is the view scale divided by the width-to-height ratio; the result is
        // measured with coordinate type 1, which takes top objects and consumes the reserved clip.
        double scaleRate = view.getViewScale();
        double vscaleRate = scaleRate / view.getWHScale();
        Point2D viewLoc = view.getViewLocation();
        return calculateClip(shapeObjs, scaleRate, vscaleRate, viewLoc, 1, view, eventType);
    }

    public static void dispose() {
        arrayList.clear();
        baseClip = null;
    }

    public static ShapeChangeEvent getEvent(EditHandler view, ShapeObject shape) {
        return getEvent(view, shape, false);
    }

    public static ShapeChangeEvent getEvent(EditHandler view, ShapeObject shape, int eventType) {
        return getEvent(view, shape, false, eventType);
    }

    public static ShapeChangeEvent getEvent(EditHandler view, ShapeObject shape, boolean revalidateView) {
        return getEvent(view, shape != null ? new ShapeObject[]{shape} : null, revalidateView, false);
    }

    public static ShapeChangeEvent getEvent(EditHandler view, ShapeObject shape, boolean revalidateView, int eventType) {
        return getEvent(view, shape != null ? new ShapeObject[]{shape} : null, revalidateView, false, eventType);
    }

    public static ShapeChangeEvent getEvent(EditHandler view, ShapeObject[] source) {
        return getEvent(view, source, false);
    }

    public static ShapeChangeEvent getEvent(EditHandler view, ShapeObject[] source, int eventType) {
        return getEvent(view, source, false, eventType);
    }

    public static ShapeChangeEvent getEvent(EditHandler view, ShapeObject[] source, boolean revalidateView) {
        return getEvent(view, source, revalidateView, false);
    }

    public static ShapeChangeEvent getEvent(EditHandler view, ShapeObject[] source, boolean revalidateView, int eventType) {
        return getEvent(view, source, revalidateView, false, eventType);
    }

    public static ShapeChangeEvent getEvent(EditHandler view, ShapeObject[] source, boolean revalidateView, boolean changeFrame) {
        ShapeChangeEvent evt = null;
        // This variant returns null for a missing view and always sets event type -1; the
        // `changeFrame` argument reaches only the constructor when the pool is empty.
        if (view == null)
            return null;
        if (arrayList.size() > 0) {
            evt = (ShapeChangeEvent) arrayList.remove(0);
            // Every field of a reused event is overwritten, and the link shapes are cleared, so
            // nothing from its earlier use leaks into the new one.
            evt.view = view;
            evt.objects = source;
            evt.clip = calculateClip(source, view, -1);
            evt.shouldRevalidView = revalidateView;
            evt.eventType = -1;
            evt.layoutObjForLink = null;
        } else {
            evt = new ShapeChangeEvent(view, source, revalidateView, changeFrame, -1);
        }
        return evt;
    }

    /**
     * 获得一个形状事件，优先从缓存中取出。
     *
     * @param view           事件视图，绘图事件视图。
     * @param objects        相关的事件源，编辑对象集合。
     * @param repaint        是否需要重新验证视图。
     * @param shapeEventType 形状事件类型。
     * @return 形状事件。
     */
    public static ShapeChangeEvent getEvent(EditHandler view, ShapeObject[] objects, boolean repaint, boolean modify, int shapeEventType) {
        ShapeChangeEvent evt = null;
        // Unlike the variant above, there is no null check on the view before the clip is computed
        // from it.
        if (arrayList.size() > 0) {
            evt = (ShapeChangeEvent) arrayList.remove(0);
            evt.view = view;
            evt.objects = objects;
            evt.clip = calculateClip(objects, view, shapeEventType);
            evt.shouldRevalidView = repaint;
            evt.eventType = shapeEventType;
            evt.layoutObjForLink = null;
        } else {
            evt = new ShapeChangeEvent(view, objects, repaint, modify, shapeEventType);
        }
        return evt;
    }

    public static void putEvent(ShapeChangeEvent event) {
        // The membership check keeps an event released twice from appearing twice in the pool,
        // which would hand the same object to two callers.
        if (!arrayList.contains(event))
            arrayList.add(event);
        // Only the view and shapes are dropped; clip, type and revalidate flag stay until
        // `getEvent` refills them.
        event.objects = null;
        event.view = null;
    }

    public static void reserveClip(Rectangle clip) {
        baseClip = clip;
    }

    public static void reserveClip(ShapeObject[] source, EditHandler view) {
        // The rectangle is computed now with coordinate type 1, which itself clears any earlier
        // reserved rectangle before this one is stored.
        baseClip = calculateClip(source, view);
    }

    /**
     * Union in model units, computed once when the event is built or taken from the pool; it is
     * not recomputed if the shapes change afterwards.
     */
    private Rectangle clip;

    private int eventType = -1;

    /**
     * Set only through its setter and reset to null whenever the event is reused from the pool.
     */
    private ShapeObject[] layoutObjForLink;

    private ShapeObject[] objects;

    private boolean shouldRevalidView;

    private EditHandler view;

    public ShapeChangeEvent(EditHandler view, ShapeObject[] objects, boolean shouldRevalidView, boolean changeFrame, int eventType) {
        // The view is also the `EventObject` source; the shapes are read through
        // `getSourceObjects`.
        super(view);
        this.view = view;
        this.objects = objects;
        this.clip = calculateClip(objects, view, eventType);
        this.shouldRevalidView = shouldRevalidView;
        this.eventType = eventType;
    }

    public Rectangle getClip() {
        return this.clip;
    }

    public int getEventType() {
        return this.eventType;
    }

    public ShapeObject[] getLayoutObjForLink() {
        return this.layoutObjForLink;
    }

    public ShapeObject[] getSourceObjects() {
        return this.objects;
    }

    /**
     * 获得绑定的视图（View）。
     */
    public EditHandler getView() {
        return this.view;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setLayoutObjForLink(ShapeObject[] shapeObjects) {
        this.layoutObjForLink = shapeObjects;
    }

    public boolean shouldRevalidate() {
        return this.shouldRevalidView;
    }
}

/*
 * Keeps drawing objects inside a canvas, moves them into or out of one, and grows the canvas
 * around them, wrapping each change in undo edits. Offset helpers clamp a proposed move against an
 * area, and expandCanvasToFit grows the canvas; addResizeEdit, expandCanvasForObjects,
 * expandCanvasForConnectors and reconnectConnector all build on it. Two static values are shared
 * across calls: offsetCount steps successive pastes until resetOffsetCount clears it, and tmpPoint
 * is returned by computeLimitedOffset and also reused as scratch by limitBounds. Lookups walk
 * parent links up to the outermost canvas or group. The resize and layer undos swap saved and
 * current state so undo and redo run the same code, while LimitPosUndo replays a stored offset
 * with its sign flipped.
 */
package emo.graphics.function;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import app.chart.ChartObject;
import app.chart.ChartView;

import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonpg.PGRenderUtils;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.line.Line;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;

import java.util.Enumeration;

/**
 * 画布操作处理类。
 *
 */
public class CanvasUtil {

	/**
	 * 连续粘贴到画布时的偏移次数。
	 */
	private static int offsetCount;

	/**
	 * 扩大画布时，X轴上的边距。
	 */
	private static final double marginX = Units.unitsPerInch * 0.635 / 2.54;

	/**
	 * 扩大画布时，Y轴上的边距。
	 */
	private static final double marginY = Units.unitsPerInch * 0.32 / 2.54;
	
	/**
	 * 连续粘贴时每次的偏移步长。
	 */
	private static final double gapUnit = Units.unitsPerInch * 0.42 / 2.54;
	/**
	 * One point shared by every caller: computeLimitedOffset and computeObjectOffset return it,
	 * and limitBounds overwrites it as scratch, so a caller must read x and y before the next call
	 * to any of them, as pasteIntoCanvas does.
	 */
	private static Point2D.Float tmpPoint = new Point2D.Float();
	
	/**
	 * 计算对象超出画布边界的偏移量。
	 * @param canvas 画布。
	 * @param obj 要操作的对象。
	 * @param bounds 存放计算得到的偏移量。
	 * @return 画布为null时返回false；否则返回对象是否超出了画布边界。
	 */
	public static final boolean limitObjectBounds(CanvasObject canvas, ShapeObject obj, Rectangle2D bounds) {
		// A null canvas returns false without writing to bounds, so the caller's rectangle keeps
		// whatever values it already held.
		if (canvas == null)
			return false;
		Rectangle2D.Float canvasBounds = canvas.getRectBounds(false);
		// On return, bounds.x and bounds.y hold the left and top corrections and bounds.width and
		// bounds.height hold the right and bottom corrections, as computed by limitBounds.
		return limitBounds(canvasBounds, obj, bounds);
	}

	/**
	 * 计算对象移动(dx, dy)后仍位于指定区域内的偏移量。
	 * @param canvas 限制的区域。
	 * @param objs 要移动的对象。
	 * @param dx 要移动的x偏移量。
	 * @param dy 要移动的y偏移量。
	 * @return 修正后的偏移量（共享的临时对象）。
	 */
	public static final Point2D.Float computeLimitedOffset(
			Rectangle2D canvas, ShapeObject[] objs, double dx, double dy) {
		// The objects are treated as one block: their union bounds is what gets clamped, so each
		// object receives the same offset.
		Rectangle2D rectBounds = ShapeHelper.getObjectsBounds(objs);
		double x = rectBounds.getX();
		double y = rectBounds.getY();
		double width = rectBounds.getWidth();
		double height = rectBounds.getHeight();
		// The union rectangle is shifted by the proposed offset only for the containment test; the
		// unshifted x, y, width and height stay in locals for the clamping below.
		rectBounds.setFrame(x + dx, y + dy, width, height);
		
		// Clamping happens only when the shifted block leaves the area; a move that stays inside
		// is returned unchanged.
		if (!containsRect(canvas, rectBounds)) {
			double cx = canvas.getX();
			double cy = canvas.getY();
			double cwidth = canvas.getWidth();
			double cheight = canvas.getHeight();

			// The right edge is clamped first. Example: area 0..100, block x=10 width 30, dx=80
			// gives 10+30+80=120>100, so dx becomes 100-40=60 and the block ends at 70..100.
			if (x + width + dx > cx + cwidth) {
				dx = cx + cwidth - (x + width);
			}
			// The left clamp runs after the right one, so when the block is wider than the area
			// its left edge wins. Example: x=10, dx=-20 gives -10<0, so dx becomes -10.
			dx = (x + dx < cx) ? cx - x : dx;
			
			// The vertical axis follows the same order: bottom first, then top, so the top edge
			// wins for a block taller than the area.
			if (y + height + dy > cy + cheight) {
				dy = cy + cheight - (y + height);
			}
			dy = (y + dy < cy) ? cy - y : dy;
		}
		
		// The result is written into the shared tmpPoint rather than a new object.
		tmpPoint.setLocation(dx, dy);
		return tmpPoint;
	}

	/**
	 * 计算对象在画布内移动的偏移量。
	 * @param canvas 对象所在的画布。
	 * @param objs 要移动的对象。
	 * @param dx 要移动的x偏移量。
	 * @param dy 要移动的y偏移量。
	 * @return 修正后的偏移量。
	 */
	public static final Point2D.Float computeObjectOffset(CanvasObject canvas, ShapeObject[] objs, double dx, double dy) {
		// Unlike limitObjectBounds there is no null check, so canvas must be non-null here.
		Rectangle2D.Float cr = canvas.getRectBounds(false);
		return computeLimitedOffset(cr, objs, dx, dy);
	}
	
	/**
	 * 将对象移动到指定区域内，对象的大小不变。
	 * @param canvasBounds 限制的区域。
	 * @param obj 要操作的对象。
	 * @return 区域为null或对象无需移动时返回null，否则返回撤消对象。
	 */
	public static UndoEdit2 keepInsideCanvas(Rectangle2D.Float canvasBounds, ShapeObject obj) {
		// A null area means there is nothing to keep the object inside, so no move is made and no
		// undo is produced.
		if (canvasBounds == null)
			return null;
		Rectangle2D.Float objRect = obj.getRectBounds(false);
		
		float sx = objRect.x;
		float sy = objRect.y;
		float swidth = objRect.width;
		float sheight = objRect.height;
		// For an angle that ShapeHelper.isDiagonalAngle accepts, the visible box is the rectangle
		// turned about its center, so width and height swap and the origin shifts by half their
		// difference. Example: x=0,y=0,w=100,h=40 becomes x=30,y=-30,w=40,h=100, keeping the
		// center at (50,20).
		if (ShapeHelper.isDiagonalAngle(obj.getViewRotateAngle())) {
			sx += swidth / 2 - sheight / 2;
			sy += sheight / 2 - swidth / 2;
			
			swidth = objRect.height;
			sheight = objRect.width;
		}
		
		// The offsets start at zero and are clamped the same way as in computeLimitedOffset, right
		// and bottom first, then left and top, which win.
		float dx = 0f;
		float dy = 0f;
		float vx = canvasBounds.x;
		float vy = canvasBounds.y;
		float vwidth = canvasBounds.width;
		float vheight = canvasBounds.height;
		
		// Only the part beyond the right edge is removed, so an object crossing by 15 units is
		// moved left by 15.
		if (sx + swidth > vx + vwidth) {
			dx = dx + vx + vwidth - (sx + swidth); 
		}
		// Example: area starting at x=0 and object at sx=-8 gives dx=8, overriding any right-edge
		// correction.
		dx = (sx + dx < vx) ? vx - sx : dx;
		
		if (sy + sheight > vy + vheight) {
			dy = dy + vy + vheight - (sy + sheight);
		}
		dy = (sy + dy < vy) ? vy - sy : dy;
		
		// Nothing is created or moved when both offsets are zero; the method then returns null.
		if (dx != 0f || dy != 0f) {
			// 创建undoedit
			LimitPosUndo undo = new LimitPosUndo(obj, dx, dy);
			// 移动对象
			obj.moveByValue(dx, dy, dx, dy, 2);
			// 更新连接线
			if (ShapeAttributeUtils.isShapeTypeOf(obj.getShapeType())) {
				// Only shapes that pass isShapeTypeOf are cast to Connector here; their start and
				// end targets are each recomputed against the moved object, and either target may
				// be null.
				AbsConnector connector = (Connector)obj.getShapeByPointer();
				
				ShapeObject start = connector.getStartAim();
				ShapeObject end = connector.getEndAim();
				if (start != null) {
					connector.updatePoints(obj, start);
				}
				if (end != null) {
					connector.updatePoints(obj, end);
				}
			}
			
			// The returned edit only replays the move by the stored offsets; the connector point
			// updates above are not recorded in it.
			return undo;
		}
		
		// The object already lies inside the area.
		return null;
	}

	/**
	 * 将对象拖放到画布中，或者从画布中拖出。
	 * @return 没有发生变化时返回null。
	 */
	public static final UndoEdit2 dropIntoCanvas(
			GraphicsMediator med, ShapeObject[] objs, int selCol) {
		// Returns null for a null array, for arrays holding an object of type 21 or 8, or for
		// objects that canMoveObjects rejects.
		if (objs == null || containsCanvasObject(objs) || !canMoveObjects(objs))
			return null;
		
		// 获取objs所在的画布
		CanvasObject canvas = getCanvasOf(objs[0]);
		
		// The objects are not in any canvas, so this branch looks for a canvas that fully contains
		// them to drop them into.
		if (canvas == null) {
			// 拖放到画布
			ShapeObject[] shapes = med.getModel().getCurrentObjects();
			
			if (shapes == null)
				return null;
			RectangularShape rect = ShapeHelper.getObjectsBounds(objs);
			EditHandler view = med.getView();
			// The list is scanned from its end, so the last containing canvas in the current
			// object list is the one chosen.
			for (int j = shapes.length - 1; j >= 0; j--) {
				// Only objects of type 21 are considered as drop targets.
				if (shapes[j].getObjectType() != 21)
					continue;
				
				CanvasObject target = (CanvasObject)shapes[j];
				float x = target.getX();
				float y = target.getY();
				float width = target.getWidth();
				float height = target.getHeight();
				// Containment is compared on truncated int coordinates, so fractional overhang can
				// pass. Example: canvas x=10.9 and block x=10.2 both truncate to 10 and count as
				// contained.
				if ((int)x <= (int)rect.getX() && (int)y <= (int)rect.getY() 
						&& (int)(x + width) >= (int)(rect.getX() + rect.getWidth())
						&& (int)(y + height) >= (int)(rect.getY() + rect.getHeight()) ) {
					// The target canvas is selected before the objects are moved into it.
					target.setSelected(view, true);
					int len = objs.length;
					ShapeObject[] newObjs = new ShapeObject[len];
					// The copied array serves as the selection state after the edit, while objs
					// serves as the state before it.
					System.arraycopy(objs, 0, newObjs, 0, len);
					ECompoundEdit ce = new ShapeUndoEditKit.StateUndoableEdit(med,
							objs, newObjs);
					
					// Removal from the top level and insertion into the canvas share one compound
					// edit, so a single undo reverses both steps.
					ce.addEdit(med.getModel().removeObjects(objs, 2));
					ce.addEdit(target.insertObjects(objs, -1, 1, true));
					ce.end();
					// The mediator's state is synchronized with the moved objects before the edit
					// is returned.
					med.synchronizeState(objs);
					return ce;
				}
			} 
			
			// No canvas in the current list fully contains the dragged block, so nothing changes.
			return null;
		}
		
		// Only the object at selCol decides whether the group has left the canvas; the other
		// objects follow it.
		ShapeObject cell = ResizeUtil.getObjectAt(objs, selCol);
		// These are the bounds the reference object is tested against below.
		Rectangle2D.Float bounds = canvas.getRectBounds(false);
		
		float x = cell.getX();
		float y = cell.getY();
		float width = cell.getWidth();
		float height = cell.getHeight();
		// Same diagonal swap as keepInsideCanvas: the box is turned about its center before
		// testing it against the canvas.
		if (ShapeHelper.isDiagonalAngle(cell.getViewRotateAngle())) {
			x = x + width / 2 - height / 2;
			y = y + height / 2 - width / 2;
			
			float acc = width;
			width = height;
			height = acc;
		}
		// 判断对象是否在画布内，转换为整数进行比较
		boolean needAdjust = false;
		// Any edge beyond the canvas, compared as truncated ints, counts as being dragged out.
		if ((int)x <  (int)bounds.x 
				|| (int)(x + width) > (int)(bounds.x + bounds.width) 
				|| (int)y < (int)bounds.y 
				|| (int)(y + height) > (int)(bounds.y + bounds.height) ) {
			needAdjust = true;
		}
		// Set when any edge of the reference object is outside the canvas.
		if (needAdjust) {
			int len = objs.length;
			ShapeObject[] newObjs = new ShapeObject[len];
			System.arraycopy(objs, 0, newObjs, 0, len);
			// The same array is recorded as both the before and after selection.
			ECompoundEdit ce = new ShapeUndoEditKit.StateUndoableEdit(med,
					newObjs, newObjs);
			// The canvas's selected children are removed in one step, then each dragged object is
			// added back at the top level through med.addObject using its column number.
			ce.addEdit(canvas.removeSelected(2));
			for (int i = 0; i < len; i++) {
				ce.addEdit(med.addObject(objs[i].getColumnNumber(), true));
			}
			// The canvas is deselected once its children have been moved out.
			canvas.setSelected(med.getView(), false);
			ce.end();
			med.synchronizeState(objs);
			return ce;
		}
		
		// The reference object is still inside the canvas, so the objects stay where they are.
		return null;
	}

	/**
	 * 将对象粘贴到当前画布中并居中显示，连续粘贴时依次偏移。
	 * 
	 * @param med 控制器及中介。
	 * @param objs 要粘贴的对象。
	 * @return 无法粘贴时返回null，否则返回撤消对象。
	 */
	public static final UndoEdit2 pasteIntoCanvas(
			GraphicsMediator med, ShapeObject[] objs) {
		// Pasting always targets the mediator's current canvas.
		CanvasObject canvas = med.getCurrentCanvas();
		if (canvas == null || objs == null) 
			return null; // 画布不存在
		// An array holding a type 21 or type 8 object is never pasted into a canvas.
		if (containsCanvasObject(objs))
			return null;

		// 获取要显示的区域
		RectangularShape dest = ShapeHelper.getObjectsBounds(objs);
		float cw = canvas.getWidth();
		float ch = canvas.getHeight();
		// Only size is checked here: a block larger than the canvas in either dimension is not
		// pasted, and nothing is changed.
		if (cw >= dest.getWidth() && ch >= dest.getHeight()) {
			// 画布能够容纳粘贴对象时才粘贴，居中显示
			ECompoundEdit ce = new ShapeUndoEditKit.StateUndoableEdit(med,
					new ShapeObject[] { canvas }, objs, true);
			// Each object is inserted into the canvas and its minimum X and Y are tracked; the
			// smallest values are the origin used for centering.
			int length = objs.length;
			float minX = Float.MAX_VALUE; 
			float minY = Float.MAX_VALUE;
			for (int i = 0; i < length; i++) {
				// After insertion the model assigns fresh IDs; organize info is cleared and the
				// layout type is set to 5 for each object.
				objs[i].resetObjectID(); // 先重置ID，然后插入到当前画布中
				objs[i].clearOrganizeInfo();
				ce.addEdit(canvas.insertObject(-1, objs[i], 0, true));
				med.getModel().setObjectID(objs[i]);
				objs[i].setLayoutType((byte) 5);
				float x = objs[i].getX();
				float y = objs[i].getY();
				if(x < minX) {
					minX = x;
				}
				if(y < minY){
					minY = y;
				}
			}
			// The compound edit is closed before the objects are moved, so the centering move
			// below is not added to it.
			ce.end();
			// Centering offset. Example: canvas x=100 width 400, block width 200, minX=20 gives dx
			// = 100 + 100 - 20 = 180, putting the block at 200..400, in the middle of 100..500.
			float dx = (float)(canvas.getX() + (cw - dest.getWidth()) / 2 - minX);
			float dy = (float)(canvas.getY() + (ch - dest.getHeight()) / 2 - minY);
			// From the second paste on, the block is shifted diagonally by gapUnit times the paste
			// count and then clamped to the canvas; the result is copied out of the shared
			// tmpPoint straight away.
			if(offsetCount != 0){
				Point2D.Float point = computeObjectOffset(canvas, objs, (float)(dx + gapUnit * offsetCount)
						, (float)(dy + gapUnit * offsetCount));
				dx = point.x;
				dy = point.y;
			}
			// Incremented after each successful paste; only resetOffsetCount sets it back to zero,
			// so the first paste after a reset lands exactly centered.
			offsetCount ++;
			int type = 0;
			ShapeResizer sizer = ShapeResizer.getInstance();
			// The same offset is used for both pairs of arguments, so every pasted object is moved
			// by (dx, dy) through ShapeResizer.
			sizer.resizeGroup(null, null, objs, dx, dy, dx, dy, type);
			return ce;
		}
		return null;
	}

	/**
	 * 添加单个对象，有画布时添加到画布中。
	 *
	 * @param controller 控制器及中介。
	 * @param shape 要插入的对象。
	 * @param canvas 当前画布。
	 * 
	 * @return undo
	 */
	public static UndoEdit2 addShapeToCanvas(EditorController controller, ShapeObject shape, CanvasObject canvas) {
		// Type 20 objects are cast to Line and handled apart from the canvas logic; this branch
		// always returns null.
		if (shape.getObjectType() == 20){
			ShapeObject[] selObjs = controller.getSelectedObjects();
			Line line = (Line)shape.getShapeByPointer();
			// The line's start point is read from position indices (0,0) and (0,1).
			float sx = line.getPosition(0, 0);
			float sy = line.getPosition(0, 1);
			// 起点不在所选图形内时，以图形中心为起点
			if (selObjs != null) {
				// The first selected object is the reference; when it is itself a type 20 object,
				// its parent is used instead.
				ShapeObject obj = (selObjs[0].getObjectType() != 20) ? selObjs[0] : (ShapeObject)selObjs[0].getParentObject();
				// A start point outside the reference shape's final outline is replaced by that
				// shape's center.
				if(!obj.getFinalShape(obj.getRectBounds(false)).contains(sx, sy)){
					Point2D point = obj.getFinalCenterPoint(1.0, 1.0, null);
					sx = (float)point.getX();
					sy = (float)point.getY();
				}
			}
			// Moving by the negated start point places the line's start at the origin before it is
			// handed to controller.call with code 13 and the selection.
			shape.moveByValue(-sx, -sy, -sx, -sy, 0);
			controller.call(13, new Object[] {selObjs, shape});
			ShapeChangeEvent changeEvent = ShapeChangeEvent.getEvent(controller.getView(), selObjs, true);
			controller.getModel().fireStateChangeEvent(changeEvent);
			return null;
		}
		// The canvas branch runs only when a canvas exists and the shape is not of type 8.
		if (canvas != null && shape.getObjectType() != 8) {
			ShapeObject[] selObjs = canvas.getSelectedObjects();
			// A canvas with no selected children is itself recorded as the selection for the undo
			// state.
			if (selObjs == null) {	// 画布被选中
				selObjs = new ShapeObject[] { canvas };
			}
			ECompoundEdit ce = new ShapeUndoEditKit.StateUndoableEdit(controller,
					selObjs,
					new ShapeObject[] { shape }, true);
			Rectangle2D.Float cbnd = canvas.getRectBounds(false);
			Rectangle2D.Float sbnd = shape.getRectBounds(false);
			// A shape of type 0 joins the canvas only when it fits completely; otherwise control
			// falls through to the top-level add at the end and ce is not used.
			if (shape.getShapeType() == 0) {
				if (containsRect(cbnd, sbnd)) {
					ce.addEdit(canvas.addObject(shape));
					ce.end();
					fireLayoutChange(controller, canvas);
					controller.getModel().setObjectID(shape);
					return ce;
				}
			} else {
				// Auto-expand types always join the canvas. When they are outside it, the canvas
				// grows to hold them unless it is an organization canvas.
				boolean expandable = ShapeAttributeUtils.isAutoExpandType(shape.getShapeType(), false, false);
				boolean inside = containsRect(cbnd, sbnd);
				if (expandable) {
					if (inside) {
						ce.addEdit(canvas.addObject(shape));
						ce.end();
						fireLayoutChange(controller, canvas);
						controller.getModel().setObjectID(shape);
					} else {
						// The shape is added first so the resize edit created next records the
						// canvas frame and children before the canvas grows.
						ce.addEdit(canvas.addObject(shape));
						// 超出画布时扩大画布
						if (!canvas.isOrganization()) {
							ce.addEdit(addResizeEdit(controller, canvas, shape));
						}
						ce.end();
						controller.getModel().setObjectID(shape);
						// The canvas changed size, so a state change event is fired for the canvas
						// directly instead of through fireLayoutChange.
						controller.getModel().fireStateChangeEvent(
								ShapeChangeEvent.getEvent(controller.getView(), new ShapeObject[] { canvas }, true));
					}
					return ce;
				}
				// Other types join the canvas if they fit, or if isShapeTypeOf holds for them,
				// which this class treats as connectors.
				if (inside || ShapeAttributeUtils.isShapeTypeOf(shape.getShapeType())) {
					if (ShapeAttributeUtils.isShapeTypeOf(shape.getShapeType())) {
						ce.addEdit(canvas.addObject(shape));
						if (!canvas.isOrganization()) {
							ce.addEdit(addResizeEdit(controller, canvas, shape));
						}
						// For these shapes a connector change edit follows the add and any canvas
						// growth.
						ce.addEdit(ShapeHandleUtil.createConnectorChangeEdit(shape));
						ce.end();
						controller.getModel().setObjectID(shape);
						fireLayoutChange(controller, canvas);
						return ce;
					}
					ce.addEdit(canvas.addObject(shape));
					controller.getModel().setObjectID(shape);
					// eu stays null on an organization canvas and also when addResizeEdit finds no
					// growth. A non-null eu means the canvas grew, so a full state event replaces
					// fireLayoutChange.
					UndoEdit2 eu = null;
					if (!canvas.isOrganization()) {
						eu = addResizeEdit(controller, canvas, shape);
						ce.addEdit(eu);
					}
					ce.end();
					if (eu != null) {
						controller.getModel().fireStateChangeEvent(
								ShapeChangeEvent.getEvent(controller.getView(), new ShapeObject[] { canvas }, true));
					} else {
						fireLayoutChange(controller, canvas);
					}
					return ce;
				}
			}
		}
		// The shape is not placed in the canvas. After removeAutoCanvas, shapes passing
		// isShapeTypeOf get a compound edit that also records the connector change.
		if (ShapeAttributeUtils.isShapeTypeOf(shape.getShapeType())) {
			ECompoundEdit ce = new ShapeUndoEditKit.StateUndoableEdit(controller,
					controller.getSelectedObjects(),
					new ShapeObject[] { shape });
			controller.removeAutoCanvas();
			ce.addEdit(controller.addObject(shape));
			ce.addEdit(ShapeHandleUtil.createConnectorChangeEdit(shape));
			ce.end();
			return ce;
		}
		// All other shapes are added at the top level, and the controller's add edit is returned
		// directly.
		controller.removeAutoCanvas();
		return controller.addObject(shape);
	}
	
	/**
	 * 将shape居中显示在画布中，必要时按比例缩小。
	 * @param med 控制器及中介。
	 * @param canvas 当前画布。
	 * @param shape 要居中显示的图形对象。
	 */
	public static final UndoEdit2 addObjectAtCenter(GraphicsMediator med, CanvasObject canvas,
			ShapeObject shape) {
		// The shape's bounds, which are scaled and then centered in the canvas.
		RectangularShape bound = shape.getRectBounds();
		float width = (float)bound.getWidth();
		float height = (float)bound.getHeight();
		// Only type 0 objects are scaled, using computeScaleFactor; other objects keep their size
		// even when larger than the canvas.
		if (shape.getObjectType() == 0) {
			// 获取按比例缩放之后的对象尺寸
			double factor = computeScaleFactor(canvas, width, height);
			width *= factor;
			height *= factor;
		}
		RectangularShape cb = canvas.getRectBounds();
		// Centered position: canvas x=0 width 400 and shape width 200 gives x=100.
		float x = (float)(cb.getX() + (cb.getWidth() - width) / 2);
		float y = (float)(cb.getY() + (cb.getHeight() - height) / 2);
		// The bounds are set before the shape is added, so addResizeEdit grows the canvas from the
		// final position.
		shape.setBounds(x, y, width, height);
		// 添加到画布中
		ECompoundEdit ce = new ShapeUndoEditKit.StateUndoableEdit(med,
				med.getSelectedObjects(),
				new ShapeObject[] { shape });
		ce.addEdit(canvas.addObject(shape));
		// The canvas grows if the centered shape still overhangs it, for example when a non-scaled
		// shape is wider than the canvas.
		ce.addEdit(addResizeEdit(med, canvas, shape));
		
		// The model assigns the ID after the shape is already a child of the canvas.
		med.getModel().setObjectID(shape);
		ce.end();
		med.select(shape, true);
		med.synchronizeState(shape);
		
		// Application type 1 also gets a state change event for the new shape.
		if (canvas.getApplicationType() == 1) {
			med.getModel().fireStateChangeEvent(
					ShapeChangeEvent.getEvent(med.getView(), shape, false));
		}
		
		return ce;
	}

	/**
	 * 调整当前画布的大小以适应其内容。
	 * @param controller 图形控制器。
	 */
	public static final void fitCanvasToContent(EditorController controller) {
		// Without a current canvas nothing happens.
		ShapeObject canvas = controller.getCurrentCanvas();
		if (canvas == null)
			return;
		// Without direct children nothing happens.
		ShapeObject[] objs = canvas.getDirectChild();
		if (objs == null)
			return;
		
		// The change event is built from the canvas before it is resized.
		ShapeChangeEvent changeEvent = ShapeChangeEvent.getEvent(controller.getView(), canvas, true);
		// The paint-skipped flag is saved and forced off while the canvas changes, then restored
		// at the end.
		boolean oldFlag = ShapeHelper.isPaintSkipped();
		ShapeHelper.setPaintSkipped(false);
		Rectangle2D.Float rect = new Rectangle2D.Float();
		int len = objs.length;
		// The target frame is the union of the show bounds of all direct children; objs[0] is read
		// directly, so this path expects at least one child.
		rect.setFrame(objs[0].getShowBounds());
		for (int i = 1; i < len; i++) {
			rect.add(objs[i].getShowBounds());
		}
		ShapeObject[] selObjs = controller.getSelectedObjects();
		// The selection is recorded unchanged as both the before and after state.
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(controller, selObjs, selObjs);
		CanvasObject ci = (CanvasObject)canvas;
		ShapeObject[] childs = ci.getCurrentObjects();
		if (childs != null) {
			// Child state is recorded with SolidObjectUndoKit mode 4 before anything moves.
			edit.addEdit(new SolidObjectUndoKit(controller, childs, 4));
		}
		// 保存画布大小
		edit.addEdit(new ResizeUndoEdit(canvas, false));
		// ResizeUndoEdit snapshots the frame when it is constructed, so the edit is completed
		// before expandByOffset changes the canvas.
		edit.end();
		// The side offsets can shrink as well as grow the canvas. Example: canvas 100..400 and
		// content 80..450 give left=-20 and right=50, while content 150..300 gives left=50 and
		// right=-100.
		ci.expandByOffset(rect.x - canvas.getX(), rect.y - canvas.getY(),
				rect.x + rect.width - (canvas.getX() + canvas.getWidth()),
				rect.y + rect.height - (canvas.getY() + canvas.getHeight()),
				2);
		canvas.setPointIsChanged(true);
		controller.resetEditorBounds();
		// The edit is registered with the controller under this label before the state event is
		// fired.
		controller.fireUndoableEditUpdate(edit, "调整画布大小以适应内容");
		controller.getModel().fireStateChangeEvent(changeEvent);
		
		ShapeHelper.setPaintSkipped(oldFlag);
	}
	
	/**
	 * 重置粘贴到画布时的偏移次数。
	 */
	public static final void resetOffsetCount() {
		// The next pasteIntoCanvas call centers the pasted block exactly, with no diagonal shift.
		offsetCount = 0;
	}

	/**
	 * 判断对象能否移入或移出画布。
	 * @param objs
	 * @return 可以移动时返回true。
	 */
	public static final boolean canMoveObjects(ShapeObject[] objs) {
		// A null array has nothing that could block the move, so it counts as movable.
		if (objs == null)
			return true;
		for (int i = objs.length -1; i >= 0; i--) {
			// Objects of type 21, 8, 20, 10 or 30, objects with a non-zero node type, and objects
			// with a valid PG placeholder type block the whole move.
			if (objs[i].getObjectType() == 21
					|| objs[i].getObjectType() == 8
					|| objs[i].getObjectType() == 20
					|| objs[i].getObjectType() == 10
					|| objs[i].getObjectType() == 30
					|| objs[i].getNodeType() != 0 || PGRenderUtils.isValidPGType(objs[i].getPlaceHolderType()))
				return false;
			// Every connector attached to each object is checked in turn.
			Enumeration<?> enumer = objs[i].getConnector();
			while (enumer.hasMoreElements()) {
				ShapeObject child = (ShapeObject)enumer.nextElement();
				// An attached connector that is neither selected nor inside a cell blocks the
				// move, because it would be left behind.
				boolean isOnCell = ShapeHelper.isInsideCell(child);
				if (!child.isSelected() && !isOnCell) {
					return false;
				} else if (child.isSelected() && !isOnCell) {
					// A selected connector outside a cell can move only if each of its end targets
					// is selected itself or sits in a selected outermost group.
					AbsConnector connector = (Connector) child.getShapeByPointer();
		
					ShapeObject start = connector.getStartAim();//找到起始点
					// A start target that is unselected and outside any selected group blocks the
					// move.
					if(start != null && !start.isSelected()) {
						Group group = getGroupOf(start);
						if(group == null || !group.isSelected()) {
							return false;
						}
					}
					ShapeObject end = connector.getEndAim();
					// Same rule for the end target; continue skips to the next connector when the
					// end's group is selected, and falling through returns false.
					if(end != null && !end.isSelected()) {
						Group group = getGroupOf(end);
						if(group != null && group.isSelected()) {
							continue;
						}
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * 判断指定的objects能否放入canvas。
	 * @param canvas
	 * @param objects
	 * @param isSyn  是否同时判断位置
	 * @return
	 */
	public static final boolean fitsInCanvas(CanvasObject canvas, ShapeObject[] objects, boolean isSyn) {
		// Returns false for a null canvas, null objects, or when the first object is already a
		// direct child of this canvas.
		if (canvas == null || objects == null || objects[0].getParentObject() == canvas)
			return false;
		RectangularShape bounds = ShapeHelper.getObjectsBounds(objects);
		int w = (int)canvas.getWidth();
		int h = (int)canvas.getHeight();
		// Without isSyn only the size is compared, on truncated ints, so position does not matter.
		if (!isSyn) {
			return (w >= (int)bounds.getWidth()) && h >= (int)bounds.getHeight();
		}
		int x = (int)canvas.getX();
		int y = (int)canvas.getY();
		// With isSyn the canvas must also contain the block's position, again on truncated int
		// coordinates.
		if (x <= (int)bounds.getX() && y <= (int)bounds.getY() 
				&& x + w >= (int)(bounds.getX() + bounds.getWidth())
				&& y + h >= (int)(bounds.getY() + bounds.getHeight()) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * 连接线连接到画布中的对象时，将连接线移入该画布。
	 * @param controller          当前应用的主控器
	 * @param obj                 连接线对象
	 * @param type                连接线操作代码
	 * @return                    撤消对象，没有变化时返回null
	 */
	public static final UndoEdit2 reconnectConnector(EditorController controller, ShapeObject obj, int type) {
		// Applies to shapes for which isChartShapeType holds with false, or with true when type is
		// 7 or more, and only while the shape is not already inside a canvas.
		if ((ShapeHelper.isChartShapeType(obj.getShapeType(), false)
				|| (ShapeHelper.isChartShapeType(obj.getShapeType(), true) && type >= 7))
				&& getCanvasOf(obj) == null) {
			AbsConnector connector = (Connector) obj.getShapeByPointer();
			// Operation types 2 and 8 follow the start target; all others follow the end target.
			ShapeObject aim = (type == 2 || type == 8) ? connector.getStartAim() : connector
					.getEndAim();
			if (aim != null) {
				// The shape moves only when its target lies inside a canvas; otherwise null is
				// returned.
				CanvasObject canvas = getCanvasOf(aim);
				if (canvas != null) {
					// The target's canvas is selected before the shape is moved into it.
					canvas.setSelected(controller.getView(), true);
					
					ECompoundEdit compd = new ECompoundEdit();
					// A plain compound edit without selection state removes the shape from the top
					// level, adds it to the canvas and grows the canvas around it.
					compd.addEdit(controller.getModel().removeObject(obj, 2));
					compd.addEdit(canvas.addObject(obj));
					compd.addEdit(addResizeEdit(controller, canvas, obj));
					compd.end();
					return compd;
				}
			}
		}
		return null;
	}

	/**
	 * 改变画布中对象的层次。
	 * 
	 * @param med 控制器及中介。
	 * @param objs 要改变层次的对象列表。
	 * @param type 层次操作类型。
	 * @param string 撤消显示的字符串。
	 * @return 对象在画布中时返回true。
	 */
	public static final boolean changeObjectLayer(
			GraphicsMediator med, ShapeObject[] objs, 
			int type, String string) {
		// The layer change is applied to the canvas of the first object.
		CompositeObject canvas = getCanvasOf(objs[0]);
		if (canvas != null) {
			UndoEdit2 ue = canvas.changeLayer(type);
			// When changeLayer returns no edit, nothing is registered, but true is still returned
			// because the objects are in a canvas.
			if (ue != null) {
				ECompoundEdit ce = new ShapeUndoEditKit.StateUndoableEdit(med, objs, objs);
				ce.addEdit(ue);
				ce.end();
				med.fireUndoableEditUpdate(ce, string);
				med.getModel().fireStateChangeEvent(
						ShapeChangeEvent.getEvent(med.getView(), objs, false));
			}
			
			// true means the objects were handled as canvas children, whether or not their order
			// changed.
			return true;
		}
		
		return false;
	}
	
	/**
	 * 判断对象本身是否为画布，或者含有画布。
	 */ 
	public static final boolean containsCanvas(ShapeObject shape) {
		// The shape's own type is checked first, then each object that getObjects returns, without
		// recursing here.
		if (shape.getObjectType() == 21) {
			return true;
		} else {
			ShapeObject objs[] = shape.getObjects();
			if (objs != null) {
				for (int i = objs.length - 1; i >= 0; i--) {
					if (objs[i].getObjectType() == 21) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 递归取消画布中子对象的选择状态，图表对象同时取消其部件的选择并退出编辑。
	 *
	 * @param view 界面
	 * @param canvas 画布
	 * @return 直接子对象中有被取消选择的对象时返回true。
	 */
	public static final boolean deselectChildren(EditHandler view, 
			ShapeObject canvas) {
		// A null or non-composite object has no children to deselect.
		if (canvas == null || !canvas.isComposite())
			return false;
		ShapeObject[] shapes = canvas.getDirectChild();
		boolean rv = false;
		if (shapes != null) {
			// Every direct child is visited; composite children are searched recursively whether
			// or not they were selected, but only direct children affect the return value.
			for (int i = shapes.length - 1; i >= 0; i--) {
				if (shapes[i].isSelected()) {
					shapes[i].setSelected(false);
					
					// 处理图表子对象
					if (shapes[i].getObjectType() == 3 && shapes[i].getDataByPointer() instanceof ChartObject) {
						ChartObject chartObj = (ChartObject)shapes[i].getDataByPointer();
						if (chartObj != null) {
							chartObj.setSelected(false);	// 解除选择状态
							// Chart editing stops only when the chart is editing, the view is
							// non-null and the view's app type is 0; the view is then cast to
							// GraphicsEditView.
							if (chartObj.isEditing() && view != null && view.getAppType() == 0) {
								chartObj.stopEdit((GraphicsEditView)view, false);
							}
							// The chart view's selected item is reset to -1 and everything in its
							// chart mediator is deselected.
							ChartView ivChart = chartObj.getIVChart();
							ivChart.setSelectedItem(-1);
							ivChart.getChartMediator().deSelectAll(false);
						}
					}
					
					rv = true;
				}
				if(shapes[i].isComposite()){
					deselectChildren(view, shapes[i]);
				}
			}
			
		}
		
		return rv;
	}

	/**
	 * 判断rect是否包含inner（按整数比较）。
	 */
	private static boolean containsRect(Rectangle2D rect, Rectangle2D inner) {
		// Each side is compared after truncation to int. Example: rect right edge 99.9 and inner
		// right edge 99.4 both become 99, so inner counts as contained.
		return (int)rect.getX() <= (int)inner.getX() && (int)rect.getY() <= (int)inner.getY()
				&& (int)(rect.getX() + rect.getWidth()) >= (int)(inner.getX() + inner.getWidth())
				&& (int)(rect.getY() + rect.getHeight()) >= (int)(inner.getY() + inner.getHeight());
	}
	
	/**
	 * 按shape扩大画布，并保存画布及其子对象的大小。
	 * @param controller 图形应用控制器。
	 * @param currentCanvas 当前画布对象。
	 * @param shape 画布中的对象。
	 * @return 画布没有改变时返回null。
	 * @see ResizeUndoEdit
	 */
	public static final UndoEdit2 addResizeEdit(EditorController controller,
			CanvasObject currentCanvas, ShapeObject shape) {
		// Both flags are true: the undo saves the canvas frame and every child's size whenever the
		// canvas grows.
		return expandCanvasToFit(controller, currentCanvas, shape, true, true);
	}

	/**
	 * 扩大画布，使其包含shape。
	 * @param needChildSav 是否同时保存画布子对象的大小。
	 * @param needResize 是否创建撤消对象。
	 */
	public static final UndoEdit2 expandCanvasToFit(EditorController controller,
			CanvasObject currentCanvas, ShapeObject shape,
			boolean needChildSav, boolean needResize) {
		// Becomes true as soon as any side needs to grow.
		boolean fireInfoChanged = false;	// 是否需要扩大画布
		UndoEdit2 ue = null;
		if (currentCanvas != null && shape != null) {
			float cx = currentCanvas.getX();
			float cy = currentCanvas.getY();
			float cwidth = currentCanvas.getWidth();
			float cheight = currentCanvas.getHeight();
			
			float left = 0f;
			float top = 0f;
			float right = 0f;
			float bottom = 0f;
			// A negative width or height is normalized so that cx..x_ and cy..y_ always run from
			// low to high.
			if (cwidth < 0) {
				cx += cwidth;
				cwidth = -cwidth;
			}
			if (cheight < 0) {
				cy += cheight;
				cheight = -cheight;
			}
	
			// 保存右下角坐标
			float x_ = cx + cwidth;
			float y_ = cy + cheight;
			
			// Shapes matching these two type checks are measured by their start and end points
			// rather than their bounding box.
			if (ShapeHelper.isChartShapeType(shape.getShapeType(), false)
					|| ShapeAttributeUtils.isGearConnector(shape.getShapeType(), true)) {
				// 按线条的始末点扩大画布
				BaseShape line = shape.getShapeByPointer();
				float sx = line.getStartX();
				float sy = line.getStartY();
				float ex = line.getEndX();
				float ey = line.getEndY();
				// For a rightward line only the start can pass the left edge and only the end can
				// pass the right edge, and the reverse for a leftward one. Example: canvas 0..100,
				// line from 120 to 30 gives right=20 and no left change.
				boolean rightward = sx < ex;
				if (rightward && sx < cx) {
					left = sx - cx;
					fireInfoChanged = true;
				} else if (!rightward && sx > x_) {
					right = sx - x_;
					fireInfoChanged = true;
				}
				if (!rightward && ex < cx) {
					left = ex - cx;
					fireInfoChanged = true;
				} else if (rightward && ex > x_) {
					right = ex - x_;
					fireInfoChanged = true;
				}
				// The same start and end rule is applied vertically using the downward direction.
				boolean downward = sy < ey;
				if (downward && sy < cy) {
					top = sy - cy;
					fireInfoChanged = true;
				} else if (!downward && sy > y_) {
					bottom = sy - y_;
					fireInfoChanged = true;
				}
				if (!downward && ey < cy) {
					top = ey - cy;
					fireInfoChanged = true;
				} else if (downward && ey > y_) {
					bottom = ey - y_;
					fireInfoChanged = true;
				}
				
			} else {
				// Other shapes use their box, swapped about the center for diagonal angles as in
				// keepInsideCanvas.
				float sx = shape.getX();
				float sy = shape.getY();
				float sWidth = shape.getWidth();
				float sHeight = shape.getHeight();
				if (ShapeHelper.isDiagonalAngle(shape.getViewRotateAngle())) {
					sx = sx + sWidth / 2 - sHeight / 2;
					sy = sy + sHeight / 2 - sWidth / 2;
					
					float acc = sHeight;
					sHeight = sWidth;
					sWidth = acc;
				}
				// Each side is tested on its own, left and top give negative offsets and right and
				// bottom positive ones. Example: canvas x 0 width 100 and shape x -10 width 130
				// give left=-10 and right=20.
				if (sx < cx) {
					left = sx - cx;
					fireInfoChanged = true;
				}
				if (sy < cy) {
					top = sy - cy;
					fireInfoChanged = true;
				}
				float ex = sx + sWidth;
				if (ex > x_) {
					right = ex - x_;
					fireInfoChanged = true;
				}
				float ey = sy + sHeight;
				if (ey > y_) {
					bottom = ey - y_;
					fireInfoChanged = true;
				}
			}
			
			if (fireInfoChanged) { // 改变画布实际大小
				UndoEdit2 resizeUE = null;
				// With needResize false the canvas still grows but no undo is returned;
				// expandCanvasForObjects relies on that after taking its own snapshots.
				if (needResize) {
					resizeUE = new ResizeUndoEdit(currentCanvas, false);
					// Child snapshots go into the compound ahead of the canvas snapshot, and all
					// of them are taken before the canvas grows.
					if (needChildSav) {
						ECompoundEdit ce = new ECompoundEdit();
						ShapeObject[] objs = currentCanvas.getCurrentObjects();
						if (objs != null) {
							int length = objs.length;
							for (int i = 0; i < length; i++) {
								ce.addEdit(new ResizeUndoEdit(objs[i]));
							}
						}
						ce.addEdit(resizeUE);
						ce.end();
						resizeUE = ce;
					}
				}
				boolean oldFlag = ShapeHelper.isPaintSkipped();
				ShapeHelper.setPaintSkipped(false);
				// The canvas grows by the four side offsets with paint skipping turned off, and
				// the previous flag is restored afterwards.
				currentCanvas.expandByOffset(left, top, right, bottom, 3);
				ShapeHelper.setPaintSkipped(oldFlag);
				
				// This stays null when needResize is false, even though the canvas did grow.
				ue = resizeUE;
			}
		}
		
		return ue;
	}
	
	/**
	 * 按shapeObjs扩大画布，并保存画布及其子对象的大小。
	 * 
	 * @param controller 控制器。
	 * @param canvas 画布对象。
	 * @param shapeObjs 画布中的对象。
	 * @return 撤消对象，画布或对象为null时返回null。
	 */
	public static final UndoEdit2 expandCanvasForObjects(EditorController controller,
			CanvasObject canvas, ShapeObject[] shapeObjs) {
		// A null canvas or a null object array returns null with no change.
		if (canvas == null || shapeObjs == null)
			return null;
		
		// The canvas frame and every child's size are recorded once, before any growth, so one
		// returned edit covers all the changes made by the loop.
		ECompoundEdit ce = new ECompoundEdit();
		ce.addEdit(new ResizeUndoEdit(canvas, false));
		ShapeObject[] objs = canvas.getCurrentObjects();
		if (objs != null) {
			int length = objs.length;
			for (int i = 0; i < length; i++) {
				ce.addEdit(new ResizeUndoEdit(objs[i]));
			}
		}
		ce.end();
		
		// Each object grows the canvas with both flags false, so no extra edits are created; ce is
		// returned even when nothing grew.
		for (int i = shapeObjs.length - 1; i >= 0; i--) {
			expandCanvasToFit(controller, canvas, shapeObjs[i], false, false);
		}
		
		return ce;
	}
	
	/**
	 * 向四周扩大当前画布，不超过允许的范围。
	 * @param controller 图形应用控制器。
	 */
	public static final void expandCanvasToPage(EditorController controller) {
		// Without a current canvas nothing happens.
		ShapeObject canvas = controller.getCurrentCanvas();
		if (canvas == null)
			return;
		
		boolean oldFlag = ShapeHelper.isPaintSkipped();
		ShapeHelper.setPaintSkipped(false);
		float x = canvas.getX();
		float y = canvas.getY();
		float width = canvas.getWidth();
		float height = canvas.getHeight();
		
		boolean modified = false;
		boolean graphicView = false;
		// The page limits apply only for application type 1 with a layout type other than 6.
		if (canvas.getApplicationType() == 1
				&& canvas.getLayoutType() != 6) {
			graphicView = true;
		}
		if (graphicView) {
			// 以对象所在页面的区域为界
			Rectangle bound = TextControl.getTextHelper().getObjectPageRectForGraphics(canvas, 
					controller.getView());
			bound.y = 0;
			bound.x = 0;
			
			// marginX is 0.635/2.54 of an inch, a quarter inch in Units. leftLess means one margin
			// fits on the left, and rightMore means one margin fits on the right.
			boolean leftLess = (x - marginX >= 0);
			boolean rightMore = (x + width + marginX <= 0 + bound.width);
			// With room on both sides the canvas grows one margin each way. With room on only one
			// side it grows two margins toward that side if they fit, and with room on neither the
			// axis stays the same.
			if (leftLess && rightMore) {
				x -= marginX;
				width += marginX * 2;
				modified = true;
			} else if (leftLess && !rightMore) {
				// 右边超出时，只向左扩大
				if ((x - marginX * 2 >= 0)) {
					x -= marginX * 2;
					width += marginX * 2;
					modified = true;
				}
			} else if (!leftLess && rightMore) {
				// 左边超出时，只向右扩大
				if ((x + width + marginX * 2 <= 0 + bound.width)) {
					width += marginX * 2;
					modified = true;
				}
			} 
			// 按照同样的逻辑判断 Y 坐标
			boolean upLess = (y - marginY >= 0);
			boolean downMore = (y + height + marginY <= 0 + bound.height);
			if (upLess && downMore) {
				y -= marginY;
				height += marginY * 2;
				modified = true;
			} else if (upLess && !downMore) {
				if ((y - marginY * 2 >= 0)) {
					y -= marginY * 2;
					height += marginY * 2;
					modified = true;
				}
			} else if (!upLess && downMore) {
				if ((y + height + marginY * 2 <= 0 + bound.height)) {
					height += marginY * 2;
					modified = true;
				}
			} 
		} else {
			// 扩大后的尺寸不超过2112
			if (width + marginX * 2 <= 2112) {
				x -= marginX;
				width += marginX * 2;
				modified = true;
			}
			if (height + marginY * 2 <= 2112) {
				y -= marginY;
				height += marginY * 2;
				modified = true;
			}
		}
		
		// Without any change no undo is created and no event is fired.
		if (modified) { // 改变画布实际大小
			ShapeObject[] selObjs = controller.getSelectedObjects();
			// The canvas frame and each child's size are recorded before expandByOffset changes
			// them.
			ECompoundEdit ce = new ShapeUndoEditKit.StateUndoableEdit(controller, selObjs, selObjs, true);
			ce.addEdit(new ResizeUndoEdit(canvas, false));
			CanvasObject ci = (CanvasObject)canvas;
			ShapeObject[] objs = ci.getCurrentObjects();
			if (objs != null) {
				int length = objs.length;
				for (int i = 0; i < length; i++) {
					ce.addEdit(new ResizeUndoEdit(objs[i]));
				}
			}
			
			ce.end();
			// The side offsets are the differences between the computed frame and the current one,
			// so both left and top are zero or negative here.
			ci.expandByOffset(x - canvas.getX(), y - canvas.getY(), 
					x + width - (canvas.getX() + canvas.getWidth()),
					y + height - (canvas.getY() + canvas.getHeight()),
					2);
			
			EditHandler view = controller.getView();
			// For view app type 0 the canvas is then kept inside the rectangle from
			// getSSRectBound; the edit keepInsideCanvas returns is not stored, so that shift is
			// not part of ce.
			if (view.getAppType() == 0) {
				keepInsideCanvas(MainApp.getInstance().getMainControl().getSsMainControl().getSSRectBound(view), canvas);
				controller.resetEditorBounds();
			}
			controller.fireUndoableEditUpdate(ce, "扩大“画布区”");
			ShapeChangeEvent changeEvent = ShapeChangeEvent.getEvent(controller.getView(), canvas, true);
			controller.getModel().fireStateChangeEvent(changeEvent);
		}
		
		// The paint flag is restored whether or not the canvas changed.
		ShapeHelper.setPaintSkipped(oldFlag);
	}

	
	/**
	 * 按shapeObjs的连接线扩大画布。
	 * 
	 * @param controller 图形应用控制器。
	 * @param canvas 画布对象。
	 * @param shapeObjs 画布中的对象。
	 * @return 撤消对象，画布没有改变时返回null。
	 */
	public static final UndoEdit2 expandCanvasForConnectors(EditorController controller,
			CanvasObject canvas, ShapeObject[] shapeObjs) {
		// Every connector of every object may grow the canvas. Child sizes are saved only until
		// the first edit is created, because ce==null is passed as needChildSav.
		UndoEdit2 ue = null;
		ECompoundEdit ce = null;
		for (int i = shapeObjs.length - 1; i >= 0; i--) {
			Enumeration<?> enumer = shapeObjs[i].getConnector();
			while (enumer.hasMoreElements()) {
				UndoEdit2 eu = expandCanvasToFit(controller, canvas, (ShapeObject)enumer.nextElement()
						, ce == null, true);
				if (eu != null) {
					if (ce == null) {
						ce = new ECompoundEdit();
					}
					ce.addEdit(eu);
				}
			}
		}
		
		// Null is returned when no connector required growth.
		if (ce != null) {
			ce.end();
			ue = ce;
		}
		
		return ue;
	}
	
	/**
	 * 在满足条件时通知界面画布已改变。
	 * 
	 * @param controller 控制器。
	 * @param canvas 画布对象。
	 */
	public static final void fireLayoutChange(
			EditorController controller, CanvasObject canvas) {
		// The event is fired only for application type 1, with fill off for both attribute
		// libraries checked and a layout type of 3 or less.
		if (canvas.getApplicationType() == 1
				&& !FillPaintKit.isFillOn(canvas.getShareAttLib(), canvas.getFillAttRow(), canvas.getLineOtherLib())
				&& !FillPaintKit.isFillOn(canvas.getShareAttLib(), canvas.getFillAttRow(), canvas.getFillAttLib())
				&& canvas.getLayoutType() <= 3) {
			ShapeChangeEvent changeEvent = ShapeChangeEvent.getEvent(controller.getView(), 
					new ShapeObject[] { canvas }, true);
			controller.getModel().fireStateChangeEvent(changeEvent);
		}
		
	}

	/**
	 * 根据给定的坐标（视图坐标）找到所在的画布，没有返回null。
	 * 
	 * @param manager 
	 * @param viewPoint 基于视图坐标的点
	 * @param zoom 缩放比例
	 * @param factor
	 * @param transform 平移量。
	 * @return 返回查找到的画布对象，没有则返回null。
	 */
	public static CanvasObject findCanvasObjectAt(ObjectManager manager, Point viewPoint,
			double zoom, double factor, Point2D transform) {
		// Without current objects there is no canvas to find, and null is returned.
		ShapeObject[] shapes = manager.getCurrentObjects();
		if (shapes != null) {
			// 转换为模型坐标
			Point2D pointAt = ShapeHandleUtil.toLocalPoint(
					viewPoint, zoom, factor, transform);
			// 查找对象
			for (int i = shapes.length - 1; i >= 0; i--) {
				// Objects are scanned from the end of the list, and the first type 21 object whose
				// bounds hold the converted point is returned.
				if (shapes[i].getObjectType() == 21) {
					Rectangle2D rect = shapes[i].getRectBounds(false);
					if (rect.contains(pointAt)) {
						// The converted point goes back to ShapeHandleUtil's pool on both the
						// found and the not-found paths.
						ShapeHandleUtil.recyclePoint(pointAt);
						return (CanvasObject)shapes[i];
					}
				}
			}
			ShapeHandleUtil.recyclePoint(pointAt);
		}
		
		return null;
	}
	
	/**
	 * 根据给定的坐标（视图坐标）找到所在的画布，没有返回null。
	 */
	public static CanvasObject findObjectAtPoint(ObjectManager manager, Point2D p, 
			double zoomFactor, double factor, Point2D m_transform) {
		// The point's coordinates are truncated to ints before the lookup.
		return findCanvasObjectAt(manager, new Point((int)p.getX(), (int)p.getY()),
				zoomFactor, factor, m_transform);
	}
	
	/**
	 * 为objs中画布的子对象创建撤消对象。
	 * 
	 * @param med 控制器及中介。
	 * @param objs 要处理的对象列表
	 * @return 没有含子对象的画布时返回null。
	 */
	public static final UndoEdit2 createSolidObjectUndo(EditorController med, ShapeObject[] objs) {
		// Created only when some type 21 object in objs has children, so null means none did.
		ECompoundEdit compd = null;
		if (objs != null) {
			int length = objs.length;
			for (int i = 0; i < length; i++) {
				if (objs[i].getObjectType() == 21) {
					CanvasObject ci = (CanvasObject)objs[i];
					ShapeObject[] childs = ci.getCurrentObjects();
					if (childs != null) {
						if (compd == null) {
							compd = new ECompoundEdit();
						}
						// Each canvas's children are recorded with SolidObjectUndoKit mode 7.
						compd.addEdit(new SolidObjectUndoKit(med, childs, 7, true));
					}
				}
			}
			
			if (compd != null)
				compd.end();
		}
		
		return compd;
	}
	
	/**
	 * 计算对象放入画布时的缩放比例。
	 * @param canvas 对象所在的画布。
	 * @param swidth 对象宽度。
	 * @param sheight 对象高度。
	 * @return 缩放的倍数。
	 */
	private static final double computeScaleFactor(CanvasObject canvas, double swidth, double sheight) {
		// A null canvas, or an object smaller than the canvas in both dimensions, gives a factor
		// of 1.
		if (canvas != null) {
			float width = canvas.getWidth();
			float height = canvas.getHeight();
			// 对象不小于画布时，缩放到画布的一半
			if (width <= swidth || height <= sheight) {
				// Try fitting half the canvas width. Example: canvas 400x300 and object 500x200
				// give atw=0.4 and a scaled height of 80 within 300, so the object becomes 200x80.
				double atw = width  / 2 / swidth;
				double ath = atw * sheight;
				if (ath <= height) {
					return atw;
				} else {
					// Fall back to half the canvas height. Example: canvas 400x300 and object
					// 100x600 give atw=2, height 1200 too tall, so 300/2/600=0.25 and the object
					// becomes 25x150.
					ath = height  / 2 / sheight;
					return ath;
				}
			}
		}
		
		return 1d;
	}
	
	/**
	 * 获取对象所在的顶层画布。
	 * @param obj 在画布中的对象。
	 * @return 返回对象所在画布对象，不在画布中时返回null。
	 */
	public static final CanvasObject getCanvasOf(ShapeObject obj) {
		// A null or type 20 object never reports a canvas.
		if (obj == null || obj.getObjectType() == 20)
			return null;
		
		// The walk goes to the outermost ancestor, and only that root counts; a canvas nested
		// below another parent is not returned, and an object with no parent gives null.
		ShapeObject root = (ShapeObject)obj.getParentObject();
		if (root != null) {
			while (root.getParentObject() != null) {
				root = (ShapeObject)root.getParentObject();
			}
			if (root.getObjectType() == 21) {
				return (CanvasObject)root;
			}
		}
		
		return null;
	}
	
	/**
	 * 获取对象所在的最外层Group。
	 * @param obj 要查找的对象。
	 * @return 返回对象所在Group，没有时返回null。
	 */
	public static final Group getGroupOf(ShapeObject obj) {
		// A null or type 20 object has no group.
		if (obj == null || obj.getObjectType() == 20)
			return null;
		
		ShapeObject root = (ShapeObject)obj.getParentObject();
		ShapeObject parent = null;
		// parent trails one step behind root, so when the top is reached it holds the ancestor
		// just below it.
		while (root != null) {
			// On reaching a parentless type 21 ancestor, the result is its direct child on this
			// path if that child is type 22. Example: shape, group A, group B, canvas gives B.
			if (root.getObjectType() == 21 
					&& (ShapeObject)root.getParentObject() == null) {
				// 到达根节点
				if (parent == null) {
					// The object sits directly in the canvas, so there is no group.
					return null;
				}
				
				if (parent.getObjectType() == 22) {
					return (Group)parent;
				} else {
					return null;
				}
			}
			parent = root;
			root = (ShapeObject)root.getParentObject();
		}
		
		// With no canvas at the top, the topmost ancestor is returned when it is type 22.
		if (parent != null && parent.getObjectType() == 22) {
            return (Group)parent;
		}
		
		return null;
	}
	
	/**
	 * 判断objs中是否含有画布对象。
	 * @param objs
	 * @return 含有类型为21或8的对象时返回true；否则返回false。
	 */
	public static final boolean containsCanvasObject(ShapeObject[] objs) {
		// Scanned from the end; the first object of type 21 or 8 returns true.
		if (objs != null) {
			int i = objs.length;
			for (i = i - 1; i >= 0; i--) {
				if (objs[i].getObjectType() == 21
					|| objs[i].getObjectType() == 8) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 检查点point扣除平移量并按(zoomFactor, factor)缩放后，是否在画布内。
	 * @return 在画布内时返回true。
	 */
	public static final boolean containsPoint(CanvasObject canvas, Point point,
			double zoomFactor, double factor, Point2D transformPoint) {
		// The translation is subtracted, then x is divided by zoomFactor and y by factor; a null
		// translation counts as zero.
		Rectangle2D rect = canvas.getRectBounds(false);
		double tx = transformPoint != null ? transformPoint.getX() : 0d;
		double ty = transformPoint != null ? transformPoint.getY() : 0d;
		return rect.contains((point.getX() - tx) / zoomFactor, 
				(point.getY() - ty) / factor);
	}
	
	
	/**
	 * 计算对象超出指定区域的偏移量，对旋转了90度倍数的对象按旋转后的方向计算。
	 * @param canvasBounds 限制的区域。
	 * @param obj 要计算的对象。
	 * @param bounds 存放左、上方向的偏移量以及右、下方向的偏移量。
	 * @return 对象超出区域时返回true。
	 */
	public static final boolean limitBounds(
			Rectangle2D.Float canvasBounds, 
			ShapeObject obj, Rectangle2D bounds) {
		// The object's unrotated box, later turned to match the view rotation.
		Rectangle2D.Float obounds = obj.getRectBounds();
		
		float ox = obounds.x;
		float oy = obounds.y;
		float ow = obounds.width;
		float oh = obounds.height;
		
		// 以对象中心旋转
		BaseShape shape = obj.getShapeByPointer();
		// Rotations are made about the shape's center point.
		Point2D point2D = shape.getCenterPoint();
		float viewRotateAngle = obj.getViewRotateAngle();
		// For 45..135 degrees the top-left corner is turned 90 degrees about the center and the
		// width becomes negative. Example: box 0,0,100,40 with center (50,20) gives corner
		// (70,-30), ow=-40, oh=100, which is x 30..70 and y -30..70.
		if (viewRotateAngle >= 45.0f && viewRotateAngle < 135.0f) {
			AffineTransform atv = ShapeHelper.getTransform();
			atv.setToRotation(Math.PI/2, point2D.getX(), point2D.getY());
			
			tmpPoint.setLocation(ox, oy);
			// tmpPoint is reused here, so any value computeLimitedOffset returned earlier is
			// overwritten.
			Point2D transPoint = atv.transform(tmpPoint, tmpPoint);
			ox = (float)transPoint.getX();
			oy = (float)transPoint.getY();

			float acc = ow;
			ow = -oh;
			oh = acc;
			
		} else if (viewRotateAngle >= 225.0f && viewRotateAngle < 315.0f) {
			AffineTransform atv = ShapeHelper.getTransform();
			atv.setToRotation((3.0 * Math.PI)/2, point2D.getX(), point2D.getY());
			
			tmpPoint.setLocation(ox, oy);
			Point2D transPoint = atv.transform(tmpPoint, tmpPoint);
			ox = (float)transPoint.getX();
			oy = (float)transPoint.getY();
			
			float acc = oh;
			oh = -ow;
			ow = acc;
			
		} else if (viewRotateAngle >= 135.0f && viewRotateAngle < 225.0f) {
			AffineTransform atv = ShapeHelper.getTransform();
			atv.setToRotation(Math.PI, point2D.getX(), point2D.getY());
			
			tmpPoint.setLocation(ox, oy);
			Point2D transPoint = atv.transform(tmpPoint, tmpPoint);
			ox = (float)transPoint.getX();
			oy = (float)transPoint.getY();

			ow = -ow;
			oh = -oh;
		}
		
		// ct records a horizontal overhang and change a vertical one.
		boolean ct = false;
		
		boolean change = false;
		float dx = 0f;
		float dy = 0f;
		float ex = 0f;
		float ey = 0f;

		// With a positive width ox is the left edge: dx is positive to push it right, and ex is
		// negative to pull the right edge back.
		if (ow > 0f) {
			// 移动左边的位置
			if (ox < canvasBounds.x) {
				dx = canvasBounds.x - ox;
				ct = true;
			} else{
				dx = 0;
			}
			// 移动右边的位置
			if (ox + ow > canvasBounds.x + canvasBounds.width) {
				ex = canvasBounds.x + canvasBounds.width - (ox + ow);
				ct = true;
			} else{
				ex = 0;
			}
		} else {
			// 移动左边的位置
			if (ox > canvasBounds.x + canvasBounds.width) {
				dx = canvasBounds.width + canvasBounds.x - ox;
				ct = true;
			} else{
				dx = 0;
			}
			// 移动右边的位置
			if (ox + ow < canvasBounds.x) {
				ex = canvasBounds.x - (ox + ow);
				ct = true;
			} else{
				ex = 0;
			}
		}
		
		// The vertical tests mirror the horizontal ones, using oh to choose which edge oy is.
		if (oh > 0f) {
			// 移动上边的位置
			if (oy < canvasBounds.y) {
				dy = canvasBounds.y - oy;
				change = true;
			} else{
				dy = 0;
			}
			// 移动下边
			if (oy + oh > canvasBounds.y + canvasBounds.height) {
				ey = canvasBounds.y + canvasBounds.height - (oy + oh);
				change = true;
			} else{
				ey = 0;
			}
		} else {
			// 移动上边的位置
			if (oy > canvasBounds.y + canvasBounds.height) {
				dy = canvasBounds.height + canvasBounds.y - oy;
				change = true;
			} else{
				dy = 0;
			}
			// 移动下边
			if (oy + oh < canvasBounds.y) {
				ey = canvasBounds.y - (oy + oh);
				change = true;
			} else{
				ey = 0;
			}
		}
		
		// When neither axis overhangs, all four offsets are zero.
		boolean changed = change || ct;
		float rx = dx;
		float ry = dy;
		float rw = ex;
		float rh = ey;
		// The offsets are mapped from view directions back to the object's unrotated axes; at 90
		// degrees the view's vertical correction becomes the object's x correction.
		if (changed) {
			// 转换回未旋转的坐标方向
			if (viewRotateAngle >= 45.0f && viewRotateAngle < 135.0f) {
				rx = dy;
				ry = -dx;
				rw = ey;
				rh = -ex;
			} else if (viewRotateAngle >= 225.0f && viewRotateAngle < 315.0f) {
				rx = -dy;
				ry = dx;
				rw = -ey;
				rh = ex;
			} else if (viewRotateAngle >= 135.0f && viewRotateAngle < 225.0f) {
				rx = -dx;
				ry = -dy;
				rw = -ex;
				rh = -ey;
			} 
		}
		
		// bounds is used as four numbers, not a real rectangle: x and y take the first pair and
		// width and height the second, and any of them may be negative.
		bounds.setFrame(rx, ry, rw, rh);
		
		return changed;
	}

	/**
	 * 撤消/重做对象在画布内的位置限制。
	 */
	static class LimitPosUndo extends EAbstractUndoableEdit {
		private static final long serialVersionUID = 1L;
		
		/**
		 * The offsets are applied as they are on redo and negated on undo.
		 */
		float xOff;
		float yOff;
		ShapeObject object;
		
		/**
		 * 初始化撤消命令
		 */
		public LimitPosUndo(ShapeObject obj, float xOff2, float yOff2) {
			object = obj;
			xOff = xOff2;
			yOff = yOff2;
		}
		
		private void undoOrRedo(boolean undo) {
			// Undo moves by the negated offsets and redo moves by them unchanged.
			float sgn = undo ? -1f : 1f;
			// 对象移动位置
			object.moveByValue(sgn * xOff, sgn * yOff, 
					sgn * xOff, sgn * yOff, 2);
		}
		
		public void clear() {
			// The reference is dropped.
			object = null;
		}

		/**
		 * The move is replayed only when the base class allows the redo.
		 */
		public boolean redo() {
			if (!super.redo())
				return false;
			undoOrRedo(false);
			return true;
		}

		/**
		 * The move is reversed only when the base class allows the undo.
		 */
		public boolean undo() {
			if (!super.undo())
				return false;
			undoOrRedo(true);
			return true;
		}
	}
	
	/**
	 * 对象大小和位置改变的撤消。
	 */
	public static class ResizeUndoEdit extends EAbstractUndoableEdit {
		private static final long serialVersionUID = 1L;
		
		/**
		 * These hold the frame to apply on the next undo or redo, and each call swaps them with
		 * the object's current frame.
		 */
		float x;
		float y;
		float width;
		float height;
		
		ShapeObject object;
		/**
		 * The mediator is taken from the active one when the edit is created and passed to
		 * setBounds.
		 */
		private EditorController mediator = MainApp.getInstance().getActiveMediator();
		boolean scale;	// 如果为true，则表示是放大缩小；否则表示改变范围。

		/**
		 * 保存object当前的位置和大小。
		 */
		public ResizeUndoEdit(ShapeObject obj) {
			// Defaults scale to true.
			this(obj, true);
		}
		
		/**
		 * @param scale 是否是放大缩小CompositeObject。
		 */
		public ResizeUndoEdit(ShapeObject obj, boolean scale) {
			object = obj;
			// The snapshot is taken at construction, so the edit must be created before the object
			// changes.
			x = obj.getX();
			y = obj.getY();
			width = obj.getWidth();
			height = obj.getHeight();
			this.scale = scale;
		}

		/**
		 * Both undo and redo call this swap. Example: saved width 100 and current width 200; undo
		 * sets 100 and keeps 200 for the next redo.
		 */
		private void undoOrRedo() {
			// 记录当前位置，供下次撤消/重做使用
			float oldx = object.getX();
			float oldy = object.getY();
			float oldwidth = object.getWidth();
			float oldheight = object.getHeight();
			
			// Composite objects get setScaleCanvas or setUndoResize around setBounds, chosen by
			// scale, and the flag is cleared afterwards.
			if (object.isComposite()) {
				CompositeObject comopsite = (CompositeObject)object;
				if (scale) {
					comopsite.setScaleCanvas(true);
				} else {
					comopsite.setUndoResize(true);
				}
			}
			// Paint skipping is off while the bounds are applied, then the previous flag returns.
			boolean oldFlag = ShapeHelper.isPaintSkipped();
			ShapeHelper.setPaintSkipped(false);
			object.setBounds(x, y, width, height, mediator);
			ShapeHelper.setPaintSkipped(oldFlag);
			if (object.isComposite()) {
				CompositeObject comopsite = (CompositeObject)object;
				if (scale) {
					comopsite.setScaleCanvas(false);
				} else {
					comopsite.setUndoResize(false);
				}
			}
			
			x = oldx;
			y = oldy;
			width = oldwidth;
			height = oldheight;
			
			// 通知Group更新包围盒
			ShapeObject rootObj = getGroupOf(object);
			if (rootObj != null) {
			    rootObj.setRecalcBounds(true);
			}
		}

		public void clear() {
			object = null;
			mediator = null;
		}

		public boolean redo() {
			if (! super.redo()) return false;
			undoOrRedo();
			return true;
		}

		public boolean undo() {
			if (! super.undo()) return false;
			undoOrRedo();
			return true;
		}
	}
	
	/**
	 * 画布中插入或移除对象的撤消。
	 */
	public static class CompositeInsertUndoEdit extends EAbstractUndoableEdit {
		private static final long serialVersionUID = 1L;
		
		CompositeObject canvas;
		ShapeObject object;
		private EditorController mediator = MainApp.getInstance().getActiveMediator();
		int layer;
		/**
		 * 0 inserts and 1 removes; undo does the opposite of that action.
		 */
		int type;	// 插入/移除(=0/1)
		boolean groupUndo;
		boolean clear;	// clear时是否需要释放对象
		int column = -1;// 对象的列号，-1表示不需要恢复

		/**
		 * @param canvas 画布
		 * @param object 插入或移除的对象
		 * @param layer 对象在画布中的层次。
		 * @param type 插入/移除(=0/1)
		 * @param groupUndo 是否为组合操作
		 * @param column 对象的列号
		 */
		public CompositeInsertUndoEdit(CompositeObject canvas, ShapeObject object, int layer, 
				int type, boolean groupUndo, int column) {
			this.canvas = canvas;
			this.object = object;

			this.layer = layer;
			this.type = type;
			// clear is true only while the object is out of the canvas because of this edit and
			// the edit is not a group one. A removal starts true, flips to false on undo and back
			// to true on redo; an insertion does the reverse.
			clear = (type == 1) && (!groupUndo);
			this.groupUndo = groupUndo;
			this.column = column;
		}
		
		/**
		 * When flagged, slot 49 of the canvas's cell sheet is emptied if it still holds this
		 * object, then the object is cleared and disposed; otherwise only the references are
		 * dropped.
		 */
		public void clear() {
			if (clear) {
				int formerIndex = object.getColumnNumber();
				if (canvas.getCellObjectSheet().getCellObject(49, formerIndex) == object)
					canvas.getCellObjectSheet().modifyCellObject(49, formerIndex, null);
				object.clear(object.getCellObjectSheet(), 49, 
						object.getCellObjectSheet().getID());
				object.dispose();
			}
			canvas = null;
			object = null;
		}

		public boolean redo() {
			if (!super.redo())
				return false;
			// stopAll runs on the mediator before the canvas is changed.
			mediator.stopAll();
			
			if (type == 0) {
				// A column of -1 leaves the object's cell slot alone; any other value writes it
				// back before reinsertion.
				if(column != -1){
					object.setColumnNumber(column);
					canvas.getCellObjectSheet().modifyCellObject(49, column, object);
				}
				canvas.insertObject(layer, object, 0, false);
			} else {
				// Group edits remove with mode 2, others with mode 0.
				canvas.removeObject(object, groupUndo ? 2 : 0, false);
			}
			clear = (type == 1) && (!groupUndo);
			return true;
		}
		
		public boolean undo() {
			if (! super.undo()) return false;
			mediator.stopAll();
			
			// Undo does the opposite of type: an insertion is removed and a removal is reinserted
			// at the saved layer.
			if (type == 0) {
				canvas.removeObject(object, groupUndo ? 2 : 0, false);
			} else {
				if(column != -1){
					object.setColumnNumber(column);
					canvas.getCellObjectSheet().modifyCellObject(49, column, object);
				}
				canvas.insertObject(layer, object, 0, false);
			}
			clear = (type == 0) && (!groupUndo);
			return true;
		}
	}
	
	/**
	 * Undo for a canvas's child order: each undo or redo swaps the saved order array with the
	 * canvas's current one and marks the canvas as changed.
	 */
	public static class CanvasChangeLayerUndo extends EAbstractUndoableEdit {
		private static final long serialVersionUID = 1L;
		
		CompositeObject canvas;
		int[] sub;

		public CanvasChangeLayerUndo(CompositeObject canvas, int[] sub) {
			this.canvas = canvas;
			this.sub = sub;
		}
		
		private void undoOrRedo() {
			int[] currentOrder = canvas.getSubByPointer(); 
			
			canvas.setSubByPointer(sub, true);
			canvas.setObjectChange();

			sub = currentOrder;
		}
		
		public void clear() {
			canvas = null;
			sub = null;
		}

		public boolean redo() {
			if (!super.redo())
				return false;
			undoOrRedo();
			return true;
		}

		public boolean undo() {
			if (!super.undo())
				return false;
			undoOrRedo();
			return true;
		}
	}

	// ---------------------------------------------------------------- canvas and group lookups
	// under the names the shape editors use

	/** The drawing canvas that holds the object, or null. */
	/**
	 * Selects the objects in place of the current selection and returns the edit that restores
	 * the selection before (undo) and this one (redo).
	 */
	public static final UndoEdit2 selectObjects(GraphicsMediator med, ShapeObject[] objs) {
		// Null or empty input returns null and leaves the selection untouched.
		if (objs == null || objs.length == 0) {
			return null;
		}
		// The current selection is captured before everything is deselected, so it becomes the
		// undo state.
		ShapeObject[] before = med.getSelectedObjects();
		med.deSelectAll(false);
		for (int i = 0; i < objs.length; i++) {
			// Each object is selected in turn with the mediator's three-flag select.
			med.select(objs[i], true, false, false);
		}
		// The edit is built after the new selection is in place and records the old and new
		// selections.
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(med, before, objs);
		edit.end();
		return edit;
	}

	/** The drawing object as a SolidObject, or null when it is none. */
	public static final SolidObject getSolidObject(ShapeObject obj) {
		// Anything that is not a SolidObject gives null rather than a cast failure.
		return obj instanceof SolidObject ? (SolidObject) obj : null;
	}

	/** Moves the object back inside the frame. */
	public static final void fitToBounds(Rectangle2D.Float bounds, ShapeObject obj) {
		// A null frame or object is ignored; otherwise BoundsLimiter.limitShape does the work.
		if (bounds != null && obj != null) {
			BoundsLimiter.limitShape(bounds, obj);
		}
	}

	/**
	 * A null object is ignored; otherwise it is selected through the given view.
	 */
	public static final void markSelected(EditHandler view, ShapeObject obj) {
		if (obj != null) {
			obj.setSelected(view, true);
		}
	}

	// ---------------------------------------------------------------- canvas undo

	/** An undo of the canvas's frame, recorded before its objects change. */
	public static final UndoEdit2 createCanvasEdit(EditorController controller, CanvasObject canvas, ShapeObject[] objs) {
		// Only the canvas frame is recorded, with scale false; controller and objs are not read.
		// It must be called before the canvas changes.
		return canvas == null ? null : new ResizeUndoEdit(canvas, false);
	}

	/** An undo of the frame of the canvas holding the objects, or null outside a canvas. */
	public static final UndoEdit2 createCanvasUndo(EditorController controller, ShapeObject[] objs) {
		if (objs == null || objs.length == 0 || objs[0] == null) {
			return null;
		}
		// A first object that is itself a canvas has its own frame recorded; otherwise its
		// containing canvas is used.
		CanvasObject canvas = objs[0] instanceof CanvasObject ? (CanvasObject) objs[0] : getCanvasOf(objs[0]);
		return createCanvasEdit(controller, canvas, objs);
	}

	/** An undo of the organization chart holding the object when one of its nodes is dragged. */
	public static final UndoEdit2 createLayoutUndo(EditorController controller, ShapeObject obj, int handle) {
		// Null is returned unless the object lies in an organization canvas, whose frame and nodes
		// are then recorded.
		CanvasObject canvas = getCanvasOf(obj);
		if (canvas == null || !canvas.isOrganization()) {
			return null;
		}
		return createOrganizationUndo(controller, new SolidObject[]{canvas});
	}

	/** Grows the canvas of moved objects to hold them and returns the undo, or null. */
	public static final UndoEdit2 createMoveFinishUndo(EditorController controller, ShapeObject[] objs, int dragType) {
		if (objs == null || objs.length == 0) {
			return null;
		}
		// The canvas of the first object is grown for all objects; outside a canvas
		// expandCanvasForObjects returns null.
		return expandCanvasForObjects(controller, getCanvasOf(objs[0]), objs);
	}

	/** An undo of the frames of the organization charts and their nodes. */
	public static final UndoEdit2 createOrganizationUndo(EditorController controller, SolidObject[] groups) {
		// A null array returns null, and null entries are skipped.
		if (groups == null) {
			return null;
		}
		ECompoundEdit edit = new ECompoundEdit();
		for (SolidObject g : groups) {
			if (g == null) {
				continue;
			}
			// Each group frame and each object from its getObjects list is recorded with scale
			// false; the compound is returned even when it records nothing.
			edit.addEdit(new ResizeUndoEdit(g, false));
			ShapeObject[] children = g.getObjects();
			if (children != null) {
				for (ShapeObject c : children) {
					edit.addEdit(new ResizeUndoEdit(c, false));
				}
			}
		}
		edit.end();
		return edit;
	}
}

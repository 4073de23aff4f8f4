/*
 * Turns touch gestures on a drawing surface into actions on shape objects: selection, move,
 * resize, rotate, reshape, pinch-zoom, and media or chart handling. Each finished drag is recorded
 * as one compound undo edit. onTouch gives every event to a GestureDetector for the tap,
 * double-tap and long-press callbacks, then routes down, move and up to onTouchDown, onTouchMove
 * and onTouchUp. A down hit-tests the point into containState and fixes currentInsertObject,
 * selectedObjects and draggedIndex; the first move reserves undo snapshots and builds rubber
 * copies, later moves update the rubbers or the objects, and the up commits through finishRotate
 * or finishResizeOrMove before clearParam resets the per-gesture flags. Several hook methods are
 * left empty so subclasses can supply app-specific behaviour.
 */
package emo.graphics;

import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ObjectManager;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor.TouchGestureListener;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Shape;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.bean.PGCommentData;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import com.syrotro.video.VideoPlayerManager;

import app.chart.view.ChartView;

import doc.model.api.UndoManager;

import emo.chart.control.VChart;
import emo.chart.control.VTitle;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ApplicationChart;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.UndoHelper;
import emo.commonkit.media.Media;
import emo.commonkit.media.PGMedia;
import emo.commonobj.Picture;
import emo.commonpg.ViewChange;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.WorkBookDocument;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.Theme;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.clipboard.ObjectClipboardMenu;
import emo.graphics.clipboard.RotateHint;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.PathUtil;
import emo.graphics.function.ResizeUtil;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.function.ShapeRotation;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.function.SolidObjectUndoKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.Pipe;
import emo.graphics.shapes.line.Line;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.main.PointerIconUtil;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.main.drag.DragHelper;
import emo.main.drag.DragParams;
import emo.main.drag.DragType;
import emo.pg.model.slide.BasicSlide;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideView;
import emo.simpletext.control.SimpleTextView;
import emo.ss.plugins.shape.SheetShapeTouchHandler;
import emo.ss.plugins.shape.SheetShapeView;
import emo.wp.control.CommentEditor;
import emo.wp.control.EWord;
import emo.wp.control.TextObject;
import emo.wp.control.WpTouchMouseManager;
import emo.wp.funcs.wpshape.WPShapeUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Serves as the GestureDetector listener, the view's touch listener and a property listener for
 * media objects; one instance works for one EditHandler, whose mediator, app type and component
 * are read once at construction.
 */
public class ShapeTouchHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener,
		PropertyChangeListener, TouchGestureListener {
	/**
	 * Static, so shared by all handler instances; holds CanvasUtil.canMoveObjects for the current
	 * selection, computed on touch down and again when first-drag rubbers are built, and decides
	 * whether a drag may move objects into, out of or between canvases.
	 */
	private static boolean canChangeCanvas;
	/**
	 * Static like canChangeCanvas; true when the selection itself contains a canvas, which stops
	 * changePositionForMoveObjects and addCanvasUndo from searching for a canvas to drop into.
	 * addCanvasUndo clears it at the end.
	 */
	private static boolean hasCanvas;

	/**
	 * Canvas under the finger that the dragged objects would be dropped into; found during the
	 * move, consumed by addCanvasUndo and reset to null there.
	 */
	public CanvasObject dragCanvas;

	/**
	 * Per-object position, size and flip snapshots, taken on the first resize step only when more
	 * than one object is selected and at least one has a locked ratio. Each later resize step
	 * restores them first, so every step starts from the original bounds instead of compounding;
	 * clearParam drops them.
	 */
	protected boolean[] objectHFlip;
	protected boolean[] objectVFlip;
	protected float[] objectX;
	protected float[] objectY;
	protected float[] objectWidth;
	protected float[] objectHeight;

	/**
	 * Scroll offset handed to resizeUtil before each resize; clearParam sets it back to null.
	 */
	protected int[] scrollDelt;

	public long endTime = 0;

	/**
	 * Set once the resize helper has been started for the current drag; cleared by clearParam.
	 */
	protected boolean beginResize;
	private ShapeObject currentHyperlinkObject;
	protected ShapeObject currentInsertObject;
	protected GestureDetector gesture;
	protected boolean isDragAnchor;
	private boolean isDraggedCopy;
	protected boolean isMove;
	protected boolean isMoveObject;
	protected boolean isPressGuidesH;
	protected boolean isPressGuidesV;
	/**
	 * Mode code passed to moveByValue, dragFinish, normalizeObjects and updateConnectors; this
	 * class sets 0 for moves and 3 for resizes.
	 */
	protected int moveType;
	protected boolean needGroup;
	private CanvasObject pressCanvas;
	/**
	 * Copies built from selectedObjects (or a filtered subset for rotation) that are drawn and
	 * changed while dragging; finishResizeOrMove copies their final state back through dragFinish.
	 */
	protected ShapeObject[] rubberObjects;
	protected ShapeObject[] selectedObjects;
	/**
	 * Sum of the rotation steps since the gesture began; a non-zero value when the last finger
	 * lifts makes onTouchUp call finishRotate, which sets it back to 0.
	 */
	protected float totalRotateAngle;
	protected ShapeObject video;
	protected Vector<ShapeObject> videos;
	protected com.android.java.awt.geom.Point2D viewLocation;
	protected Point statePoint = new Point();
	/**
	 * Rotation of the target after the last direct rotate step; NaN means no rotation in this
	 * touch, and onTouchDown resets it to NaN.
	 */
	protected float rotateAngle = Float.NaN;
	private boolean deSelect = false;
	public boolean hasPress = true;
	private ShapeObject currentInkObject = null;
	private float pointX = -1.0F;
	private float pointY = -1.0F;
	private boolean isProcessObjInText = false;

	/**
	 * Handle hit by the touch, copied from containState: -1 when nothing was hit, 0 to 9 resize
	 * handles, 10 rotation and 100 or more reshape points, as the branches in onTouchMove show.
	 */
	protected int draggedIndex = -1;
	/**
	 * Last finger position in view pixels during rotation; each step rotates from it to the new
	 * point and then moves it forward, so the angle is applied in increments.
	 */
	protected com.android.java.awt.geom.Point2D.Float pressPoint = new com.android.java.awt.geom.Point2D.Float();
	/**
	 * Finger positions at touch down: index 0 for the first pointer, index 1 for the second when
	 * two fingers come down, used to seed the pinch distance.
	 */
	protected float[] touchX = new float[2];
	protected float[] touchY = new float[2];

	private boolean isCtrPress = false;

	// 对象上次点击时的状态对象
	protected PointerTarget containState;

	/**
	 * View scales refreshed by every hit test; the height scale is the width scale divided by
	 * shapeView.getWHScale(), e.g. scale 2 with a ratio of 0.5 gives a height scale of 4.
	 */
	protected double widthViewScale = 1;
	protected double heightViewScale = 1;

	/**
	 * Maps a model shape to view coordinates with the current scales, using the stored
	 * viewLocation or, when none is set, the view's own location; clone is passed straight through
	 * to ShapeHelper.applyTransform.
	 */
	protected Shape getViewShape(Shape shape, boolean clone) {
		return ShapeHelper.applyTransform(shape, widthViewScale, heightViewScale, viewLocation == null
				? shapeView.getViewLocation() : viewLocation, clone);
	}

	/**
	 * Undo pieces captured before a drag starts by reserveResizeOrMoveUndo or reserveRotateUndo
	 * and folded into one compound edit when the drag finishes; each reserve call clears it first.
	 */
	protected ArrayList<UndoEdit2> undoList;

	/**
	 * Selection remembered on touch down in app type 2 when the down does not select immediately;
	 * reSelectedCacheObjects restores it and then drops it.
	 */
	protected ShapeObject[] cacheObjects;

	/**
	 * Rubber belonging to currentInsertObject; it is moved first in changePositionForMoveObjects
	 * and is the reference object for resize, rotation and the position hint.
	 */
	protected ShapeObject currentRubber;

	/**
	 * Lazily created WorkBookDocument supplying the sheet each rubber clone is bound to, looked up
	 * by the source object's sheet ID.
	 */
	private WorkBookDocument rubberBinder;

	/**
	 * Created on the first rotation drag and reused; its per-step angle is added to
	 * totalRotateAngle.
	 */
	private ShapeRotation rotateShape;

	protected RotateHint message = new RotateHint();
	protected int touchDownPointCount;
	private Long lastObjectPos;

	/**
	 * Distance between two fingers at the last pinch step, in pixels; 0 means there is no baseline
	 * yet, so the next step only records the distance.
	 */
	private float pointLength;

	/**
	 * Set when a move, resize, reshape or connector drag actually changed something; onTouchUp
	 * commits through finishResizeOrMove only when it is true.
	 */
	protected boolean notifyListener;

	/**
	 * True from the first move of a touch; while it is true and a handle is held, getContainState
	 * returns the existing state instead of hit-testing again, so the grabbed handle is kept as
	 * the finger slides off it.
	 */
	public boolean isDragging;

	/**
	 * Blocks the copy/paste popup on release after a long press; cleared on each down and each
	 * double tap.
	 */
	private boolean isLongPress;

	private boolean hasMoveAction;

	ShapeUndoEditKit.StateUndoableEdit originUndo;

	protected Line currentInsertLine;
	protected Line lastLine;
	UndoEdit2 lineEditUndo;
	/**
	 * Static scratch list shared by all instances; drawRubberForMoveObjects fills it with view
	 * shapes and empties it after copying to an array, so it holds nothing between calls.
	 */
	public static ArrayList<Shape> rubberList = new ArrayList<Shape>(30);

	/**
	 * True when the object under the finger was already in the selection before this down.
	 */
	protected boolean downHitSelectedObject;
	/**
	 * Whether the release should show the copy/paste menu: onTouchDown keeps it only when the
	 * selection holds the same objects in the same order as before the touch, so a first tap
	 * selects and a second tap on the same selection opens the menu.
	 */
	protected boolean shouldPopupWindow;
	protected boolean firstDrag = true;
	protected boolean isFling;

	/**
	 * View-pixel point from which the next move step is measured; set when a move starts and
	 * advanced by each applied step, so a snapped or partly applied step carries its remainder
	 * into the next one.
	 */
	protected float xStartBackup, yStartBackup;

	/**
	 * Main-looper handler used for the delayed popup; stays null when MainApp has no instance at
	 * construction, and then no popup is posted.
	 */
	private Handler mHandle;

	/**
	 * Undo snapshots taken on the first reshape step and added to the compound edit by
	 * finishResizeOrMove, which then clears them.
	 */
	private UndoEdit2 reShapeUndo, reshapeConnectorUndo;
	/**
	 * For a rotated shape of type 19, the view position of the morph point that is not being
	 * dragged, captured on the first reshape step; reshapeObjects shifts the shape back so that
	 * point stays fixed.
	 */
	private com.android.java.awt.geom.Point2D morphPoint;
	public EditHandler shapeView;
	protected GraphicsMediator shapeMediator;
	protected int appType;
	protected ViewGroup component;
	protected ResizeUtil resizeUtil;

	/**
	 * Caches the mediator, app type, component and resize helper from the handler; containState
	 * starts with no target and handle -1.
	 */
	public ShapeTouchHandler(EditHandler handler) {
		shapeView = handler;
		containState = PointerTarget.create(null, -1, null);
		undoList = new ArrayList<UndoEdit2>();
		shapeMediator = (GraphicsMediator) shapeView.getMediator();
		appType = shapeView.getAppType();
		component = shapeView.getComponent();
		resizeUtil = ResizeUtil.getInstance();
		if (MainApp.getInstance() != null) {
			mHandle = new Handler(MainApp.getInstance().getContext().getMainLooper());
		}
	}

	/**
	 * Ends an active move by clearing the move rubbers from the view and unhiding the selected
	 * objects that were hidden while their copies were dragged; does nothing unless isMove is set.
	 */
	private void cancelMove() {
		if (isMove) {
			isMove = false;
			if (selectedObjects != null) {
				shapeView.setMoveRubbers(null);
				for (int i = 0; i < selectedObjects.length; i++) {
					selectedObjects[i].setHide(0);
				}
			}
		}
	}

	/**
	 * Commits a rotation as one undo step named for rotating objects: the reserved pieces go
	 * inside a state edit over the selection, a grouped object's canvas grows to fit it, and a
	 * top-level object may be kept inside the page bounds.
	 */
	private void finishRotate() {// 旋转完成处理
		// In app type 1 the rotation was drawn on a rubber copy, so its final angle is copied onto
		// the first selected object here.
		if (currentRubber != null && shapeView.getAppType() == 1) {
			float angle = currentRubber.getRotateAngle();
			selectedObjects[0].setRotateAngle(angle);
		}
		ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(shapeMediator, selectedObjects,
				selectedObjects, true);
		// The pieces reserved by reserveRotateUndo before the drag are added in the order they
		// were captured.
		for (int i = 0, n = undoList.size(); i < n; i++) {
			edit.addEdit(undoList.get(i));
		}

		Rectangle2D.Float pageBounds = null;
		// Only app type 0 limits objects to page bounds; elsewhere pageBounds stays null and the
		// keep-inside steps are skipped.
		if (appType == 0) {
			pageBounds = SheetShapeTouchHandler.getSheetBounds(shapeView);
		}
		if (appType == 0) {
			pageBounds = SheetShapeTouchHandler.getSheetBounds(shapeView);
		}

		// Rotating an object inside a group or canvas can push it past the container's edge, so
		// the container is grown to fit and, in app type 0, kept inside the page.
		if (containState.isInGroup()) {
			edit.addEdit(CanvasUtil.expandCanvasForObjects(shapeMediator,
					containState.getCanvasObject(), selectedObjects));
			if (appType == 0) {
				edit.addEdit(CanvasUtil.keepInsideCanvas(pageBounds, containState.getCanvasObject()));
			}
		}
		// A top-level object in app type 0 is clamped to the page and its cell anchors recomputed;
		// these two changes are not added to the edit.
		if (!containState.isInGroup() && pageBounds != null) {
			CanvasUtil.keepInsideCanvas(pageBounds, currentInsertObject);
			ShapeHandleUtil.updateCellAnchorsFromBook(currentInsertObject);
		}
		edit.end();

		// Holders are refreshed before the undo is fired and listeners are told, so observers see
		// the final geometry.
		shapeMediator.updateHolder(selectedObjects, 4);

		shapeMediator.fireUndoableEditUpdate(edit, "旋转对象");
		// App type 1 also clears its rotation rubbers and, for comment documents, refreshes the
		// layout state; other app types keep currentRubber and rubberObjects.
		if (shapeView.getAppType() == 1) {
			SimpleTextView editor = (EWord) shapeView.getComponent();
			if (CommentEditor.isCommentDocument(editor.getDocument())) {
				editor.getFTState().update();
			}
			fireStateChangeEvent(selectedObjects, true);
			totalRotateAngle = 0;
			currentRubber = null;
			shapeView.setRotateShape(null);
			rubberObjects = null;
		} else {
			fireStateChangeEvent(selectedObjects, true);
			totalRotateAngle = 0;
		}
	}

	/**
	 * Reports whether the target is a chart whose main, X or Y title is in edit mode; the
	 * copy/paste popup is suppressed in that case.
	 */
	private boolean isEditChartTitle() {
		boolean editing = false;
		if (currentInsertObject != null) {
			ShapeEditor data = currentInsertObject.getDataByPointer();
			if (data instanceof ApplicationChart) {
				VChart vChart = ((ApplicationChart) data).getVChart();
				if (vChart != null) {
					VTitle title = vChart.getTitle();
					VTitle xTitle = vChart.getXTitle();
					VTitle yTitle = vChart.getYTitle();
					if (title != null && title.isEditing() || xTitle != null && xTitle.isEditing()
							|| yTitle != null && yTitle.isEditing()) {
						editing = true;
					}
				}
			}
		}
		return editing;
	}

	/**
	 * Returns true as soon as any SolidObject in the array has draggingChanged set; null or empty
	 * input gives false.
	 */
	private static boolean isObjectDraggingChanged(ShapeObject[] objects) {
		if (objects != null && objects.length > 0) {
			for (ShapeObject object : objects) {
				if (object instanceof SolidObject && ((SolidObject) object).draggingChanged) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Handles a finger going down: hit-tests the point, updates the selection (select, switch to a
	 * child, leave a canvas or clear), stops text editing when a handle is grabbed, and records
	 * whether the selection is unchanged for the popup. The result tells the caller whether an
	 * object was hit.
	 */
	private boolean onTouchDown(View view, MotionEvent event, boolean selectOnTouch) {
		// When the down does not select immediately in app type 2, the current selection is cached
		// so it can be restored later.
		if (!selectOnTouch && appType == 2) {
			cacheObjects = shapeMediator.getSelectedObjects();
		}
		isLongPress = false;
		// Ink marking and the mark eraser take every touch; processInkMark receives action 0 for
		// down, 1 for move and 3 for up.
		if (shapeView.isInkMark() || shapeView.getMediator().getMarkRubberMode()) {
			processInkMark(event, 0);
			return true;
		}
		// Outside edit view only app types 0 and 1 continue; other types consume the event without
		// selecting.
		if (!MainApp.getInstance().isEditView() && appType != 1 && appType != 0) {
			return true;
		}
		ShapeObject[] oldSelectedObjects = shapeMediator.getSelectedObjects();
		rotateAngle = Float.NaN;
		touchStart = true;
		// With two or more fingers, pointer 1 is stored and its distance to the stored pointer 0
		// becomes the pinch baseline, e.g. points (0,0) and (30,40) give 50.
		if ((touchDownPointCount = event.getPointerCount()) > 1) {
			touchX[1] = event.getPointerCount() > 1 ? event.getX(1) : event.getX(0);
			touchY[1] = event.getPointerCount() > 1 ? event.getY(1) : event.getY(0);
			double pow = Math.pow(touchX[1] - touchX[0], 2.0);
			pointLength = (int) Math.sqrt(pow + Math.pow(touchY[1] - touchY[0], 2.0));
		} else if (oldSelectedObjects != null && isFling && selectOnTouch) {
			touchX[0] = moveX;
			touchY[0] = moveY;
		} else {
			touchX[0] = event.getX(0);
			touchY[0] = event.getY(0);
		}
		ShapeObject lastObject;
		if (appType == 0) {
			lastObject = currentInsertObject;
		} else {
			lastObject = containState.getPrimaryObject();
		}
		// The hit test is repeated only when the point differs from the one containState was
		// computed for, or when the current object is no longer in the model (layer -1); otherwise
		// the cached state is reused.
		if (containState.getPoint() == null || containState.getPoint() != null
				&& (touchX[0] != containState.getPoint().getX() || touchY[0] != containState.getPoint().getY())
				|| currentInsertObject != null && shapeMediator.getModel().getLayer(currentInsertObject) == -1) {
			statePoint.setLocation(touchX[0], touchY[0]);
			containState = getContainState(statePoint);
		}
		// The primary hit object becomes the target for the whole gesture.
		currentInsertObject = containState.getPrimaryObject();
		downHitSelectedObject = false;
		if (oldSelectedObjects != null) {
			for (ShapeObject object : oldSelectedObjects) {
				if (object == currentInsertObject) {
					downHitSelectedObject = true;
					break;
				}
			}
		}
		// Objects reporting isPGFreeTable are laid out again on the initial down (action 0) before
		// anything else.
		if (currentInsertObject != null && currentInsertObject.isPGFreeTable() && event.getAction() == 0) {
			ViewChange.doLayout(currentInsertObject, null);
		}
		// The handle index drives every later branch of the gesture; in app type 1 it also sets
		// the pointer icon together with the editor's rotation.
		draggedIndex = containState.getHandleIndex();
		if (shapeView.getAppType() == 1) {
			SimpleTextView editor = (EWord) shapeView.getComponent();
			float angle = editor.getRotateAngle();
			PointerIconUtil.setMouseIconWithShapeState(editor, draggedIndex, angle);
		}
		boolean selectionChanged;
		if (currentInsertObject != null) {
			// A tap selects the hit object here only when selecting on touch, the object is not
			// yet selected, it was also the previous target, and the view is editable or, in app
			// types 0 and 1, its object type is 0.
			selectionChanged = selectOnTouch && !currentInsertObject.isSelected() && lastObject == currentInsertObject
					&& (MainApp.getInstance().isEditView()
					|| (appType == 1 || appType == 0) && currentInsertObject.getObjectType() == 0);
			if (selectionChanged) {
				selectObject(currentInsertObject, true, false);
				shapeView.setPictureClip(false);
				shouldPopupWindow = false;
			}
			// 多点触控或切换到其他未多选的对象时，检查其所在画布
			boolean checkParentCanvas = touchDownPointCount != 1;
			if (!checkParentCanvas && lastObject != currentInsertObject) {
				selectedObjects = shapeMediator.getSelectedObjects();
				checkParentCanvas = selectedObjects == null || selectedObjects.length <= 1;
			}
			// With one finger on the same object, or on another object while several are selected,
			// the canvas check is skipped and this branch handles child selection and ending text
			// edits.
			if (!checkParentCanvas) {
				selectedObjects = shapeMediator.getSelectedObjects();
				// If the secondary (inner) hit is unselected while exactly one object is selected,
				// the target's children are deselected and the inner object is selected instead.
				if (selectOnTouch && containState.getSecondaryObject() != null
						&& !containState.getSecondaryObject().isSelected()
						&& selectedObjects != null && selectedObjects.length == 1) {
					CanvasUtil.deselectChildren(shapeView, currentInsertObject);
					selectObject(containState.getSecondaryObject(), false, false);
					selectionChanged = true;
				} else if (shapeView.isEditing() && draggedIndex != 13 && draggedIndex != -1
						&& canStopEdit(currentInsertObject)) {
					// Grabbing a handle other than 13 while text is being edited ends the edit;
					// the owning EWord's mouse state is reset before stopEdit.
					if (shapeView.getAppType() == 1) {
						((EWord) shapeView.getComponent()).getMouseManager().resetMouseState();
					} else if (shapeView.getAppType() == 2
							&& currentInsertObject.getDataByPointer() instanceof TextObject) {
						((EWord) ((TextObject) currentInsertObject.getDataByPointer()).getEWord())
								.getMouseManager().resetMouseState();
					}
					shapeView.stopEdit();
					shouldPopupWindow = false;
				}
			} else {
				// When the target is the canvas holding the previous target and children were
				// deselected, editing stops and a state change of type 101 is fired.
				CanvasObject canvas = CanvasUtil.getCanvasOf(lastObject);
				if (canvas == currentInsertObject && CanvasUtil.deselectChildren(shapeView, currentInsertObject)) {
					if (shapeView.getAppType() == 1) {
						((EWord) shapeView.getComponent()).getMouseManager().resetMouseState();
					} else if (shapeView.getAppType() == 2
							&& currentInsertObject.getDataByPointer() instanceof TextObject) {
						((EWord) ((TextObject) currentInsertObject.getDataByPointer()).getEWord())
								.getMouseManager().resetMouseState();
					}
					shapeView.stopEdit();
					shapeMediator.getModel().fireStateChangeEvent(
							ShapeChangeEvent.getEvent(shapeView, currentInsertObject, false, 101));
					selectionChanged = true;
				}
			}
			// An object still in edit mode is stopped unless handle 13 was hit.
			if (draggedIndex != 13 && currentInsertObject.isEditing()) {
				shapeMediator.stopAll();
			}
		} else if (lastObject != null) {
			// Tapping empty space after an object was targeted clears the whole selection.
			shapeView.setPictureClip(false);
			shapeMediator.deSelectAll(false);
			selectionChanged = true;
		} else {
			// Empty space with no previous target: the selection is cleared and counts as changed
			// only if something was selected.
			selectionChanged = oldSelectedObjects != null;
			shapeMediator.deSelectAll(false);
		}
		// Canvas and movability flags are refreshed for the new selection; pressCanvas is the
		// container of the target only when the target is selected.
		if (currentInsertObject != null) {
			selectedObjects = shapeMediator.getSelectedObjects();
			pressCanvas = currentInsertObject.isSelected() ? CanvasUtil.getCanvasOf(currentInsertObject) : null;
			hasCanvas = CanvasUtil.containsCanvasObject(selectedObjects);
			canChangeCanvas = CanvasUtil.canMoveObjects(selectedObjects);
		} else {
			selectedObjects = null;
		}
		// A changed selection asks the mediator to refresh its panel and synchronize state with
		// the new selection.
		if (selectionChanged) {
			shapeMediator.setNeedChangePanel(true);
			shapeMediator.synchronizeState(selectedObjects);
		}
		// 选择未变化时才弹出菜单
		shouldPopupWindow = true;
		// The popup flag stays true only when old and new selections have the same length and the
		// same object at each index; e.g. [A,B] against [A,B] keeps it, while [A] against [A,B],
		// or [B,A] against [A,B], clears it.
		if (oldSelectedObjects != null && selectedObjects != null
				&& oldSelectedObjects.length == selectedObjects.length) {
			for (int i = 0, n = oldSelectedObjects.length; i < n; i++) {
				if (oldSelectedObjects[i] != selectedObjects[i]) {
					shouldPopupWindow = false;
				}
			}
		} else {
			shouldPopupWindow = false;
		}
		// Charts also get the down for title handling; the return value, whether any object is
		// under the finger, becomes the consumed flag in onTouch.
		processChartPick(event);
		return currentInsertObject != null;
	}

	/**
	 * Snapshots everything a move or resize can change before the first drag step: the canvas size
	 * and canvas membership (resize only), the layout, connector attachments, object geometry, and
	 * connector angles for resize handles.
	 */
	private void reserveResizeOrMoveUndo() {
		undoList.clear();
		if (!isMove) {
			CanvasObject canvas = CanvasUtil.getCanvasOf(selectedObjects[0]);
			if (canvas != null) {
				CanvasUtil.ResizeUndoEdit resizeEdit = new CanvasUtil.ResizeUndoEdit(canvas, false);
				undoList.add(resizeEdit);
			}
		}
		undoList.add(CanvasUtil.createLayoutUndo(shapeMediator, currentInsertObject, draggedIndex));
		ShapeUndoEditKit.ConnectorChangeUndoEdit connectorEdit = ShapeHandleUtil.createConnectorUndoForAll(selectedObjects);
		float[] connectorAngles = null;
		// Connector angles are taken only for resize handles 0 to 9, before any change, so
		// ConnectorRotateUndo can restore them.
		if (draggedIndex >= 0 && draggedIndex <= 9) {
			connectorAngles = ShapeHandleUtil.getConnectorAngles(ObjectHitTester.collectConnectors(selectedObjects));
		}
		undoList.add(connectorEdit);
		if (!isMove) {
			undoList.add(CanvasUtil.createCanvasUndo(shapeMediator, selectedObjects));
		}
		// The geometry snapshot mode is 10 when rotation must be saved and 9 otherwise, or -1
		// while a picture is being cropped.
		int undoType = ShapeHandleUtil.needsRotateUndo(selectedObjects) ? 10 : 9;
		int kitType = shapeView.isPictureClip() ? -1 : undoType;
		ShapeObject[] undoObjects;
		if (connectorEdit == null) {
			undoObjects = ShapeHelper.expandObjects(selectedObjects);
		} else {
			undoObjects = ObjectHitTester.expandSelection(selectedObjects);
		}
		// When expansion returned a new array, the targets are the selected objects followed by
		// every expanded object that belongs to a group, counted first to size the array; e.g. 2
		// selected plus 3 grouped children give 5 targets.
		if (undoObjects != null) {
			ShapeObject[] targets;
			if (undoObjects != selectedObjects) {
				int groupCount = 0;
				for (int i = undoObjects.length - 1; i >= 0; i--) {
					if (undoObjects[i].getGroup() != null) {
						groupCount++;
					}
				}
				targets = new ShapeObject[groupCount + selectedObjects.length];
				int length = selectedObjects.length;
				System.arraycopy(selectedObjects, 0, targets, 0, length);
				for (int i = undoObjects.length - 1; i >= 0; i--) {
					if (undoObjects[i].getGroup() != null) {
						targets[length] = undoObjects[i];
						length++;
					}
				}
			} else {
				targets = undoObjects;
			}
			// Picture.isCliping is raised only while the snapshot is taken during cropping and
			// lowered in finally; a snapshot that throws simply leaves that piece out of the undo.
			if (shapeView.isPictureClip()) {
				Picture.isCliping = true;
			}
			try {
				undoList.add(new SolidObjectUndoKit(shapeMediator, targets, kitType, false, false));
			} catch (Exception e) {
				// 撤销信息无法记录时忽略
			} finally {
				if (shapeView.isPictureClip()) {
					Picture.isCliping = false;
				}
			}
		}
		ShapeObject[] connectors = ObjectHitTester.collectConnectors(selectedObjects);
		if (connectorAngles != null && connectors != null) {
			undoList.add(new ShapeUndoEditKit.ConnectorRotateUndo(connectors, connectorAngles));
		}
		// In app type 1 a move also starts collecting the document's own edits of kind 2;
		// finishResizeOrMove ends that collection and adds it to the undo.
		if (isMove && appType == 1) {
			((EWord) shapeView.getComponent()).getUndoManager().startCollectEdit(2);
		}
	}

	/**
	 * Prepares undo for rotation: connector attachments if any, the container's canvas state for a
	 * grouped object or otherwise the selection's state, a geometry snapshot of the expanded
	 * selection, and a canvas resize edit only for grouped objects, which is null otherwise.
	 */
	private void reserveRotateUndo() {
		if (selectedObjects == null) {
			return;
		}
		undoList.clear();
		ShapeUndoEditKit.ConnectorChangeUndoEdit connectorEdit = ShapeHandleUtil.createConnectorUndoForAll(selectedObjects);
		if (connectorEdit != null) {
			undoList.add(connectorEdit);
		}
		UndoEdit2 stateEdit = containState.isInGroup()
				? CanvasUtil.createCanvasUndo(shapeMediator, new ShapeObject[]{containState.getCanvasObject()})
				: new SolidObjectUndoKit(shapeMediator, selectedObjects, 0, true);
		ShapeObject[] objects = ShapeHelper.expandObjects(selectedObjects);
		SolidObjectUndoKit kit = new SolidObjectUndoKit(shapeMediator, objects, 4);
		CanvasUtil.ResizeUndoEdit resizeEdit = containState.isInGroup()
				? new CanvasUtil.ResizeUndoEdit(containState.getCanvasObject(), false) : null;
		undoList.add(stateEdit);
		undoList.add(kit);
		undoList.add(resizeEdit);
	}

	/**
	 * Updates canvas membership when a drag ends and adds each change to edit. With move false,
	 * the path finishResizeOrMove uses, the point decides whether objects leave their pressed
	 * canvas, move into another, or join dragCanvas; with move true the canvas under the point is
	 * found again and objects are inserted into it or re-added to the page. The per-gesture canvas
	 * fields are cleared at the end either way.
	 */
	public void addCanvasUndo(ECompoundEdit edit, Point point,
			ShapeObject[] selectedObjects, boolean move, boolean isDraggedCopy) {
		if (!move) {
			if (pressCanvas != null) {
				if (pressCanvas.isOrganization() && pressCanvas.isAutoLayout()
						&& selectedObjects[0].getNodeType() != 0) {
					// 自动布局时除图形外对象不可直接移动
					return;
				}
				// Objects leave their canvas when canvas changes are allowed and the release point
				// is on another page or outside the canvas; they go into the canvas under the
				// point if one contains it, otherwise back onto the page.
				if (canChangeCanvas && (isInDiffrentPage(pressCanvas, point) ||
						!CanvasUtil.containsPoint(pressCanvas, point,
						widthViewScale, heightViewScale,
						viewLocation))) {
					edit.addEdit(pressCanvas.removeSelected(2));
					CanvasObject originalCanvas = pressCanvas;
					pressCanvas = CanvasUtil.findCanvasObjectAt(
							shapeMediator.getModel(), point, widthViewScale, heightViewScale,
							viewLocation);
					if (pressCanvas != null && CanvasUtil.containsPoint(pressCanvas, point,
							widthViewScale, heightViewScale, viewLocation)) {
						ShapeChangeEvent.reserveClip(new ShapeObject[] { originalCanvas, pressCanvas }, shapeView);
						edit.addEdit(pressCanvas.insertObjects(selectedObjects, -1, 1, true));
						pressCanvas.setSelected(true);
					} else {
						ShapeChangeEvent.reserveClip(new ShapeObject[] { originalCanvas }, shapeView);
						for (int i = 0, n = selectedObjects.length; i < n; i++) {
							edit.addEdit(shapeMediator.addObject(selectedObjects[i].getColumnNumber(), true));
						}
					}
					originalCanvas.setSelected(false);// 避免对象移出组合时组合中的对象被选择
				} else {// 在画布内移动，重置画布大小
					edit.addEdit(CanvasUtil.expandCanvasForConnectors(shapeMediator,
							pressCanvas, selectedObjects));
				}
			} else if (pressCanvas == null) {
				// Page objects are dropped into dragCanvas only if the point is inside it, moving
				// is allowed, and fitsInCanvas accepts them.
				if (dragCanvas != null && CanvasUtil.containsPoint(dragCanvas, point, widthViewScale, heightViewScale,
						viewLocation) && canChangeCanvas && CanvasUtil.fitsInCanvas(dragCanvas,
								selectedObjects, true)) {// 拖入
					final ObjectManager col = shapeMediator.getModel();
					for (ShapeObject shapeObject : selectedObjects) {
						edit.addEdit(col.removeObject(shapeObject, 2));
					}
					edit.addEdit(dragCanvas.insertObjects(selectedObjects, -1, 1, true));
					dragCanvas.setSelected(true);
				}
			}
		} else {
			// No canvas is searched when the selection contains a canvas or cannot change
			// canvases; a found canvas other than the pressed one is discarded if the objects do
			// not fit.
			CanvasObject canvas = hasCanvas || !canChangeCanvas ? null :
					CanvasUtil.findCanvasObjectAt(shapeMediator.getModel(),
							point, widthViewScale, heightViewScale, viewLocation);
			dragCanvas = canvas;
			if (canvas != pressCanvas && !CanvasUtil.fitsInCanvas(canvas, selectedObjects, true)) {
				dragCanvas = null;
			}
			for (int i = 0, n = selectedObjects.length; i < n; i++) {
				selectedObjects[i].clearOrganizeInfo();
			}

			// With no target canvas, objects that cannot leave their canvas go back into it, while
			// movable ones are re-added to the page and detached from their parent; outside app
			// type 0 re-inserted objects get fresh IDs from the model.
			if (dragCanvas == null) {
				if (!canChangeCanvas && pressCanvas != null) {
					edit.addEdit(pressCanvas.insertObjects(selectedObjects, -1, 0, true));
					if (shapeView.getAppType() != 0) {
						final ObjectManager col = shapeMediator.getModel();
						for (int i = 0, n = selectedObjects.length; i < n; i++) {
							selectedObjects[i].resetObjectID();
							col.setObjectID(selectedObjects[i]);
						}
					}
				} else {
					for (int i = 0, n = selectedObjects.length; i < n; i++) {
						edit.addEdit(isDraggedCopy && pressCanvas == null ? shapeMediator.addObject(
								selectedObjects[i].getColumnNumber(), true) : shapeMediator
								.addObject(selectedObjects[i].getColumnNumber()));
					}
					if (pressCanvas != null) {
						for (int i = 0, n = selectedObjects.length; i < n; i++) {
							selectedObjects[i].setParentObject(null);
						}
						pressCanvas.setSelected(false);
					}
				}
			} else {
				edit.addEdit(dragCanvas.insertObjects(selectedObjects, -1, 0, true));
				if (shapeView.getAppType() != 0) {
					final ObjectManager col = shapeMediator.getModel();
					for (int i = 0, n = selectedObjects.length; i < n; i++) {
						selectedObjects[i].resetObjectID();
						col.setObjectID(selectedObjects[i]);
					}
				}
				dragCanvas.setSelected(true);
			}
		}
		// Clearing these ends the canvas bookkeeping of the gesture.
		pressCanvas = null;
		dragCanvas = null;
		hasCanvas = false;
	}

	/**
	 * Hook that lets subclasses keep text editing alive when a handle is grabbed; here any object
	 * may stop editing.
	 */
	public boolean canStopEdit(ShapeObject shapeObject) {
		return true;
	}

	/**
	 * Moves the objects by the finger's offset from xStartBackup, converted to model units and
	 * snapped, then limited by the pressed canvas, a canvas under the finger and, in app type 0,
	 * the sheet bounds. Returns false when there is no target, the snap rejects the step, or the
	 * offset ends at zero, and then no object is changed.
	 */
	protected boolean changePositionForMoveObjects(ShapeObject[] selectedObjects, float X,
			float Y, com.android.java.awt.geom.Point2D fromPoint, com.android.java.awt.geom.Point2D toPoint) {
		if (selectedObjects != null) {
			if (currentInsertObject == null) {
				return false;
			}
			notifyListener = true;
			// The pixel offset is divided by the scale to get model units; e.g. start x 100,
			// finger at 130 and width scale 2 give an increment of 15.
			float incX = (float) ((X - xStartBackup) / widthViewScale);
			float incY = (float) ((Y - yStartBackup) / heightViewScale);
			float locationX;
			float locationY;
			Point pp = new Point();
			pp.setLocation(incX, incY);
			// snapOffset may change the offset in place; a false result rejects the whole step.
			if (ResizeUtil.snapOffset(shapeMediator.getModel(), currentInsertObject, 5, pp)) {
				locationX = (float) pp.getX();
				locationY = (float) pp.getY();
			} else {
				return false;
			}

			Point point = new Point((int) X, (int) Y);

			// Inside the pressed canvas, or when objects cannot leave it, the offset is limited by
			// the canvas; an organization canvas with auto layout refuses the step when the
			// target's node type is not 0.
			if (pressCanvas != null) {
				if (pressCanvas.isOrganization() && pressCanvas.isAutoLayout()
						&& currentInsertObject.getNodeType() != 0) {
					return false;
				} else if (CanvasUtil.containsPoint(pressCanvas, point,
						widthViewScale, heightViewScale, viewLocation)) {
					com.android.java.awt.geom.Point2D.Float newPt = CanvasUtil.computeObjectOffset(
							pressCanvas, selectedObjects, locationX, locationY);
					locationX = newPt.x;
					locationY = newPt.y;
					if (locationX == 0 && locationY == 0) {
						return false;
					}
				} else if (!canChangeCanvas) {
					com.android.java.awt.geom.Point2D.Float newPt = CanvasUtil.computeObjectOffset(
							pressCanvas, selectedObjects, locationX, locationY);
					locationX = newPt.x;
					locationY = newPt.y;
					if (locationX == 0 && locationY == 0) {
						return false;
					}
				}
			}

			// For a selection that may change canvas, dragCanvas is searched again on every step,
			// kept only if the objects fit, and its limits then apply to the offset.
			if (!hasCanvas && canChangeCanvas) {
				dragCanvas = CanvasUtil.findCanvasObjectAt(shapeMediator.getModel(),
						point, widthViewScale, heightViewScale, viewLocation);
				// 必须能在画布内移动才拖入
				if (!CanvasUtil.fitsInCanvas(dragCanvas, selectedObjects, false)) {
					dragCanvas = null;
				}
				if (dragCanvas != null) {
					com.android.java.awt.geom.Point2D.Float newPt = CanvasUtil.computeObjectOffset(
							dragCanvas, selectedObjects, locationX, locationY);
					locationX = newPt.x;
					locationY = newPt.y;
					if (locationX == 0 && locationY == 0) {
						return false;
					}
				}
			}

			// If the sheet bounds cut the offset to zero, the start point is still advanced by the
			// from/to difference, so the next step is not measured from an outdated point.
			if (appType == 0) {
				com.android.java.awt.geom.Point2D.Float newPt = CanvasUtil.computeLimitedOffset(
						SheetShapeTouchHandler.getSheetBounds(shapeView), selectedObjects, locationX, locationY);
				locationX = newPt.x;
				locationY = newPt.y;
				if (locationX == 0 && locationY == 0) {
					if (toPoint != null && fromPoint != null) {
						xStartBackup += (locationX + (toPoint.getX() - fromPoint.getX()))
								* widthViewScale;
					}
					if (toPoint != null && fromPoint != null) {
						yStartBackup += (locationY + (toPoint.getY() - fromPoint.getY()))
								* heightViewScale;
					}
					return false;
				}
			}
			// The current rubber moves first, then each other object, skipping it so it is not
			// moved twice.
			if (currentRubber != null) {
				currentRubber.moveByValue(locationX, locationY, locationX, locationY, moveType);
			}
			for (int i = 0; i < selectedObjects.length; i++) {
				if (selectedObjects[i] != currentRubber) {
					selectedObjects[i].moveByValue(locationX, locationY, locationX, locationY,
							moveType);
				}
			}
			ObjectHitTester.updateConnectors(selectedObjects, moveType);
			// The start point advances only on axes that actually moved (over 0.001 model units),
			// by the applied offset times the scale plus any from/to correction; e.g. locationX 15
			// at scale 2 adds 30 pixels.
			if (Math.abs(locationX) > 0.001) {
				xStartBackup += ((locationX + (toPoint != null && fromPoint != null ? (toPoint
						.getX() - fromPoint.getX()) : 0)) * widthViewScale);
			}
			if (Math.abs(locationY) > 0.001) {
				yStartBackup += ((locationY + (toPoint != null && fromPoint != null ? (toPoint
						.getY() - fromPoint.getY()) : 0)) * heightViewScale);
			}
			return true;
		}
		return false;
	}

	/**
	 * Resets the per-gesture flags and the ratio-lock snapshots at the end of each touch, so the
	 * next down starts with firstDrag true and nothing moving.
	 */
	public void clearParam() {
		isMove = false;
		isPressGuidesV = false;
		isPressGuidesH = false;
		firstDrag = true;
		isDraggedCopy = false;
		notifyListener = false;
		isDragging = false;
		scrollDelt = null;
		isMoveObject = false;
		shouldPopupWindow = false;
		beginResize = false;

		objectHeight = null;
		objectWidth = null;
		objectY = null;
		objectX = null;

		objectVFlip = null;
		objectHFlip = null;
		pointLength = 0;

		startZoom = false;
		isNeedRelc = false;
	}

	/**
	 * Turns a handle drag during picture cropping into crop percentages: for each side the handle
	 * touches, the uncropped extent is rebuilt from the dragged span and the current crops, and
	 * that side's crop becomes the share of it outside the new size. Does nothing when not
	 * cropping, during a move, or when the object holds no picture.
	 */
	protected void clipPicture(com.android.java.awt.geom.Point2D startPoint, com.android.java.awt.geom.Point2D endPoint,
			float width, float height) {
		if (!shapeView.isPictureClip() || isMove) {
			return;
		}

		Picture pic;
		if (currentInsertObject.getDataByPointer() == null
				|| !(currentInsertObject.getDataByPointer() instanceof Picture)) {
			return;
		}
		pic = (Picture) currentInsertObject.getDataByPointer();

		// Handles 0, 6 and 2 change the left crop. Example: crops left 10 and right 20 give scale
		// 0.7; a span of 140 gives an uncropped width of 200; with object width 140 the left crop
		// becomes (200 - 140 - 40) / 200 * 100 = 10.
		if (draggedIndex == 0 || draggedIndex == 6 || draggedIndex == 2) {
			float scale = 1 - pic.getCropLeft() / 100.0F - pic.getCropRight() / 100.0F;
			double transBoundX = endPoint.getX() - startPoint.getX();
			float preWidth = Math.abs(scale == 0 ? (float) transBoundX
					: (float) transBoundX / (1 - pic.getCropLeft() / 100.0F - pic.getCropRight() / 100.0F));
			float cutWidth = (preWidth - currentInsertObject.getWidth() - pic.getCropRight() * preWidth / 100.0F)
					/ preWidth * 100.0F;
			pic.setCropLeft(cutWidth);
		}
		// Handles 1, 7 and 3 change the right crop in the same way, with the left crop as the
		// fixed side.
		if (draggedIndex == 1 || draggedIndex == 7 || draggedIndex == 3) {
			float scale = 1 - pic.getCropRight() / 100.0F - pic.getCropLeft() / 100.0F;
			double transBoundX = endPoint.getX() - startPoint.getX();
			float preWidth = Math.abs(scale == 0 ? (float) transBoundX
					: (float) transBoundX / (1 - pic.getCropRight() / 100.0F - pic.getCropLeft() / 100.0F));
			float cutWidth = (preWidth - currentInsertObject.getWidth() - pic.getCropLeft() * preWidth / 100.0F)
					/ preWidth * 100.0F;
			pic.setCropRight(cutWidth);
		}
		// Handles 4, 2 and 3 change the top crop from the vertical span, keeping the bottom crop.
		if (draggedIndex == 4 || draggedIndex == 2 || draggedIndex == 3) {
			float scale = 1 - pic.getCropTop() / 100.0F - pic.getCropBottom() / 100.0F;
			double transBoundY = endPoint.getY() - startPoint.getY();
			float preHeight = Math.abs(scale == 0 ? (float) transBoundY
					: (float) transBoundY / (1 - pic.getCropTop() / 100.0F - pic.getCropBottom() / 100.0F));
			float cutHeight = (preHeight - currentInsertObject.getHeight() - pic.getCropBottom() * preHeight / 100.0F)
					/ preHeight * 100.0F;
			pic.setCropTop(cutHeight);
		}
		// Handles 5, 0 and 1 change the bottom crop; when the remaining scale is 0 the span itself
		// is used as the full height, which keeps the division defined.
		if (draggedIndex == 5 || draggedIndex == 0 || draggedIndex == 1) {
			float scale = 1 - pic.getCropBottom() / 100.0F - pic.getCropTop() / 100.0F;
			float transBoundY = (float) (endPoint.getY() - startPoint.getY());
			float preHeight = Math.abs(scale != 0
					? transBoundY / (1 - pic.getCropBottom() / 100.0F - pic.getCropTop() / 100.0F)
					: transBoundY);
			float cutHeight = (preHeight - currentInsertObject.getHeight() - pic.getCropTop() * preHeight / 100.0F)
					/ preHeight * 100.0F;
			pic.setCropBottom(cutHeight);
		}
	}

	/**
	 * Hook called while committing a resize so subclasses can add text-related edits to the
	 * compound edit; empty here.
	 */
	public void dealWithSingleText(ShapeObject[] selectedObjects, int draggedIndex,
			ECompoundEdit edit) {
	}

	/**
	 * Drops the references to the view, mediator and targets and closes the copy/paste dialog;
	 * most touch paths dereference shapeView, so no touches should reach the handler afterwards.
	 */
	public void dispose() {
		component = null;
		shapeView = null;
		shapeMediator = null;
		currentInsertObject = null;
		containState.setTarget(null, -1, null);
		CopyPasteDialog.closeCopyPasteInstance();
		selectedObjects = null;
		lastLine = null;
		currentInsertLine = null;
		currentInkObject = null;
	}

	/**
	 * Collects the view-space outlines of the rubbers into the static rubberList and hands them to
	 * the view as an array; with 40 or more rubbers nothing is drawn. When isCtrPress is set,
	 * connectors attached to each rubber are drawn too, once per rubber, skipping those inside
	 * table cells.
	 */
	public void drawRubberForMoveObjects(ShapeObject[] currentRubbers, boolean paint) {// 绘制拖拽中的橡皮，参数为对象的复制。
		if (currentRubbers == null) {
			return;
		}
		int temp = currentRubbers.length;
		if (temp < 40) {
			ArrayList<ShapeObject> connectedObjects = null;// 和当前拖拽的对象相连的对象
			for (int i = 0; i < temp; i++) {
				if (!currentRubbers[i].isNoRubber()) {
					ObjectHitTester.collectShirrShapes(shapeView, rubberList, currentRubbers[i], widthViewScale,
							heightViewScale,
							shapeView.getViewLocation());
					if (isCtrPress) {
						Enumeration connector = currentRubbers[i].getConnector();
						if (connector != null) {
							while (connector.hasMoreElements()) {
								ShapeObject o = (ShapeObject) connector.nextElement();
								if (connectedObjects != null && connectedObjects.contains(o) ||
										ShapeHelper.isInsideCell(o)) {
									continue;
								}
								if (connectedObjects == null) {
									connectedObjects = new ArrayList<ShapeObject>();
								}
								connectedObjects.add(o);// 避免重复绘制线
								AbsConnector res = (AbsConnector) o.getShapeByPointer();
								if (res != null) {
									GeneralPath shape = res.getRubberShape(o);
									if (shape != null)
										rubberList.add(getViewShape(shape, true));
								}
							}
						}
					}
					if (connectedObjects != null) {
						connectedObjects.clear();
					}
				}
			}

			// The list is copied and then cleared so the next call starts empty.
			Shape[] res = rubberList.toArray(new Shape[0]);
			rubberList.clear();
			shapeView.setMoveRubbersShape(res);
		}
	}

	/**
	 * Set on the first resize step: true unless the target is a picture whose object type is not
	 * 6, and also true when cropping during a resize. When true, each step restarts the resize
	 * helper and updates content live; when false, finishResizeOrMove updates content once.
	 */
	private boolean isNeedRelc = false;

	/**
	 * 调整大小/移动结束后都调用这个方法。
	 */
	public void finishResizeOrMove(float curPointX, float curPointY) {
		// Commits a move, resize, crop or reshape when the finger lifts away from where it went
		// down. It builds one compound edit from the reserved pieces, fixes canvas membership,
		// copies rubber state back, bakes flips in, records the edit and fires a state change of
		// type 104 for a resize or 103 for a move. Reshape handles take their own branch, and the
		// editor content size and caret hook run in every case.
		notifyListener = false;
		// A release at exactly the down point commits nothing.
		if (selectedObjects != null && (curPointX != touchX[0] || curPointY != touchY[0])) {
			Point point = new Point((int) curPointX, (int) curPointY);
			// Resize handles, handles 13 and 14, and handle 15 when the target is not editing take
			// the move/resize path.
			if (draggedIndex >= 0 && draggedIndex <= 9 || draggedIndex == 13 || draggedIndex == 14
					|| draggedIndex == 15 && !currentInsertObject.isEditing()) {
				String undoName;
				// The undo name is the move name, or the crop or resize name depending on whether
				// a picture is being cropped.
				if (isMove) {
					if (appType == 1) {
						EWord ds = (EWord) shapeView.getComponent();
						UndoManager undoManager = ds.getUndoManager();
						undoList.add(undoManager.endCollectEdit(2));
					}
					undoName = "移动对象";
				} else {
					undoName = shapeView.isPictureClip()
							&& currentInsertObject.getDataByPointer() != null
							&& currentInsertObject.getDataByPointer() instanceof Picture
							? "裁剪图片" : "调整对象大小";
				}
				ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(shapeMediator,
						selectedObjects, selectedObjects, true);
				for (int i = 0, n = undoList.size(); i < n; i++) {
					edit.addEdit(undoList.get(i));
				}

				if (isMove) {
					addCanvasUndo(edit, point, selectedObjects, false, true);
				} else {
					dealWithSingleText(selectedObjects, draggedIndex, edit);
				}
				if (selectedObjects != null && selectedObjects.length > 0) {
					// isDraggedCopy is set only by resize steps that worked on rubber copies,
					// whose state is copied back here.
					if (isDraggedCopy) {
						for (int i = 0; i < selectedObjects.length; i++) {
							if (!rubberObjects[i].isNoRubber()) {
								selectedObjects[i].dragFinish(rubberObjects[i], moveType);
							}
						}
					}
					shapeMediator.updateHolder(selectedObjects, 1);
				} else if (ShapeAttributeUtils.isShapeTypeOf(currentInsertObject.getShapeType())) {
					currentInsertObject.dragFinish(currentInsertObject, moveType);
					((Connector) currentInsertObject.getShapeByPointer())
							.setHorAndVer(currentInsertObject);
					shapeMediator.synchronizeState(selectedObjects);
				}
				// After resizing, objects that are not free to move have any flip baked into the
				// shape and their flip flags cleared.
				if (draggedIndex >= 0 && draggedIndex <= 9) {
					resizeUtil.normalizeObjects(selectedObjects, moveType);
					for (int i = 0; i < selectedObjects.length; i++) {
						if (!ShapeHandleUtil.isFreeToMove(selectedObjects[i], appType == 2)) {
							boolean hor = selectedObjects[i].isHorizontalFlip();
							boolean vet = selectedObjects[i].isVerticalFlip();
							if (hor || vet) {
								RotateOrFlipSupport.flipShape(selectedObjects[i], hor, vet);
								selectedObjects[i].setHorizontalFlip(false);
								selectedObjects[i].setVerticalFlip(false);
							}
						}
					}
				}
				// Content is updated here once when the resize did not update it live, and again
				// for any non-move commit.
				if (!isNeedRelc) {
					resizeUtil.updateContent(shapeMediator, selectedObjects);
				}
				if (!isMove) {
					resizeUtil.updateContent(shapeMediator, selectedObjects);
				}

				// A move copies each rubber back into its object, unhides it, remaps connectors
				// from rubbers to originals, and records the shape move together with
				// lastObjectPos.
				if (isMove) {
					shapeView.setMoveRubbers(null);
					point.setLocation(curPointX, curPointY);
					for (int i = 0; i < selectedObjects.length; i++) {
						selectedObjects[i].setHide(0);
						selectedObjects[i].dragFinish(rubberObjects[i], moveType);
						setWPPageLocation(selectedObjects[i], point);
					}
					ObjectHitTester.remapConnectors(ShapeHelper.expandObjects(rubberObjects),
							ShapeHelper.expandObjects(selectedObjects));
					edit.addEdit(shapeMediator.moveShapeLeaf(selectedObjects, 103,
							point, lastObjectPos));
					ObjectHitTester.updateConnectors(selectedObjects, moveType);
				}

				edit.end();
				// A single chart in app types 0 and 3 records its undo through the owning book
				// when the book has a selection ID; other cases fire it through the mediator.
				boolean needRedrawChart = (selectedObjects != null)
						&& (selectedObjects.length == 1)
						&& (appType == 0 || appType == 3)
						&& (selectedObjects[0].getObjectType() == 3);

				if (needRedrawChart) {
					// 图表对象且选中单元格区域时，记录单元格区域的撤销
					ApplicationChart chart = (ApplicationChart) selectedObjects[0].getDataByPointer();
					if (chart != null) {
						SpreadsheetBook ss = chart.getSheet().getParent().getBook();
						if (ss.getSelectID() != null) {
							UndoHelper.recordEdit(edit, ss, undoName);
						}
					}
				} else {
					shapeMediator.fireUndoableEditUpdate(edit, undoName);
				}
				if (shapeView.getAppType() == 1) {
					SimpleTextView editor = (EWord) shapeView.getComponent();
					if (CommentEditor.isCommentDocument(editor.getDocument())) {
						editor.getFTState().update();
					}
				}
				fireStateChangeEvent(selectedObjects, true, !isMove ? 104 : 103);
			} else if (draggedIndex >= 100) {// 变形
				// Reshape handles (100 and above) commit the morph and connector snapshots taken
				// on the first reshape step, plus a canvas resize for grouped objects, under the
				// adjust name, and then clear them.
				ECompoundEdit edits = new ShapeUndoEditKit.StateUndoableEdit(shapeMediator,
						selectedObjects, selectedObjects);
				edits.addEdit(reShapeUndo);
				edits.addEdit(reshapeConnectorUndo);
				reShapeUndo = null;
				reshapeConnectorUndo = null;
				morphPoint = null;
				if (containState.isInGroup()) {
					edits.addEdit(CanvasUtil.addResizeEdit(shapeMediator,
							containState.getCanvasObject(), currentInsertObject));
				}

				edits.end();
				shapeMediator.fireUndoableEditUpdate(edits, "调整对象");
				processAdjustLayerInTextForRelease();
			}
		}
		// When the target sits inside an editor, the editor's text object recomputes its content
		// size with the mediator that matches the app type.
		if (WPShapeUtil.isObjectInEditor(currentInsertObject)) {
			SolidObject s = (SolidObject)
					((EWord) shapeView.getComponent()).getTextObject().getSolidObject();
			if (MainApp.getInstance().getAppType() == 1) {
				s.resetContentSize(shapeMediator);
			} else if (MainApp.getInstance().getAppType() == 0 && shapeView.getComponent() != null) {
				ViewParent viewParent = shapeView.getComponent().getParent();
				if (viewParent instanceof SheetShapeView) {
					s.resetContentSize(((SheetShapeView) viewParent).getMediator());
				}
			}
		}
		// The mediator state is synchronized again when the first selected object has a non-zero
		// node type.
		if (selectedObjects != null && selectedObjects[0].getNodeType() != 0)
			shapeMediator.synchronizeState(selectedObjects);

		// Hook for subclasses to adjust the caret after a commit; empty here.
		processCaretOffset(selectedObjects);
	}

	/**
	 * These overloads wrap one object or an array in a ShapeChangeEvent from this view and fire it
	 * on the model; the array form without a type passes -1.
	 */
	public void fireStateChangeEvent(ShapeObject object, boolean change) {
		shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeView, object, change));
	}

	public void fireStateChangeEvent(ShapeObject[] objects, boolean change) {
		shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeView, objects, change, -1));
	}

	public void fireStateChangeEvent(ShapeObject[] objects, boolean change, int type) {
		shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeView, objects, change, type));
	}

	/**
	 * 点击处未选中的图表对象
	 *
	 * @return
	 */
	public ShapeObject getChartObject() {
		// Returns the hit object when it is an unselected chart (object type 3) touched with
		// handle 13, 14 or 15; otherwise null.
		int draggedIndex = getContainState().getHandleIndex();
		ShapeObject object = getContainState().getPrimaryObject();

		if (object != null && !object.isSelected() && object.getObjectType() == 3
				&& (draggedIndex == 13 || draggedIndex == 14 || draggedIndex == 15)) {
			return object;
		}
		return null;
	}

	public PointerTarget getContainState() {
		return containState;
	}

	public PointerTarget getContainState(Point p) {
		return getContainState(p, false);
	}

	/**
	 * Hit-tests a view point after refreshing the scales and view origin, so later conversions in
	 * this gesture use the same values; the current containState is passed to
	 * ObjectHitTester.hitTest.
	 */
	public PointerTarget getContainState(Point p, boolean ignoreDrag) {
		// During a drag on a handle the cached state is returned unless ignoreDrag is set, so the
		// handle stays grabbed even when the finger leaves it.
		if (isDragging && draggedIndex != -1 && !ignoreDrag) {
			return containState;
		}
		widthViewScale = shapeView.getViewScale();
		heightViewScale = widthViewScale / shapeView.getWHScale();
		processSSTableForViewScale();
		viewLocation = shapeView.getViewLocation();
		return ObjectHitTester.hitTest(
				shapeMediator,
				widthViewScale,
				heightViewScale,
				viewLocation,
				ShapeHelper.isUnsupported(),
				false,
				false,
				containState, p);
	}

	public ShapeObject getCurrentHyperlinkObject() {
		return currentHyperlinkObject;
	}

	public int getDraggedIndex() {
		return draggedIndex;
	}

	/**
	 * 为拖拽生成橡皮对象
	 *
	 * @param currentObjects
	 */
	protected ShapeObject[] getFirstDragRubberObjects(ShapeObject[] currentObjects, boolean isNewShape) {
		// Builds rubber clones of the objects for a drag and records which clone stands for
		// currentInsertObject; null or empty input returns the previous rubbers unchanged.
		if (currentObjects == null || currentObjects.length <= 0) {
			return rubberObjects;
		}

		// Cloning may advance the shared group ID counter; it is saved here and restored after the
		// loop, so rubbers do not use up real IDs.
		int oldID = ShapeHelper.groupIdCounter;
		int num = currentObjects.length;
		rubberObjects = new ShapeObject[num];
		for (int i = 0; i < num; i++) {
			DoorsSheet unit = currentObjects[i].getCellObjectSheet();
			if (rubberBinder == null) {
				rubberBinder = new WorkBookDocument();
			}
			DoorsSheet sheet = rubberBinder.getSheetByType(unit.getID());
			int scope = unit.getID();
			// Composite objects and object type 18 are cloned with flag false. Shapes for which
			// isChartShapeType is true are handled as connectors: they also get no rubber when
			// either end is attached to a selected object or to a selected outermost group. Other
			// objects are cloned with flag true.
			if (currentObjects[i].isComposite()
					|| currentObjects[i].getObjectType() == 18) {
				rubberObjects[i] = (ShapeObject) currentObjects[i].clone(unit, sheet, scope, false);
			} else if (ShapeHelper.isChartShapeType(currentObjects[i].getShapeType(), true)) {
				rubberObjects[i] = (ShapeObject) currentObjects[i].clone(unit, sheet, scope, false);
				AbsConnector r = (AbsConnector) currentObjects[i].getShapeByPointer();
				ShapeObject startAim = r.getStartAim();
				ShapeObject endAim = r.getEndAim();
				ShapeObject outerStart = startAim;
				if (startAim != null) {
					while (outerStart.getGroup() != null) {// 求最外层对象
						outerStart = (Group) outerStart.getGroup();
					}
				}
				ShapeObject outerEnd = endAim;
				if (endAim != null) {
					while (outerEnd.getGroup() != null) {
						outerEnd = (Group) outerEnd.getGroup();
					}
				}
				if ((startAim != null && (startAim.isSelected() || outerStart.isSelected()))
						|| (endAim != null && (endAim.isSelected() || outerEnd.isSelected()))) {
					rubberObjects[i].setNoRubber(true);
				}
			} else {
				rubberObjects[i] = (ShapeObject) currentObjects[i].clone(unit, sheet, scope, true);
			}
			// For resize handles the clone caches its center.
			if (draggedIndex >= 0 && draggedIndex <= 9) {
				rubberObjects[i].getShapeByPointer().setCacheCenter(true);
			}
			if (currentInsertObject == null) {
				currentInsertObject = containState.getPrimaryObject();
			}

			// The clone matching currentInsertObject becomes currentRubber; if the target is a
			// child of a selected canvas, the canvas takes over as the target.
			if (currentInsertObject == currentObjects[i]) {
				currentRubber = rubberObjects[i];
			} else if (currentRubber == null
					&& CanvasUtil.getCanvasOf(currentInsertObject) == currentObjects[i]) {
				currentInsertObject = currentObjects[i];
				currentRubber = rubberObjects[i];
			}

			// Connector clones start morphing unless containState reports a drag.
			if (ShapeAttributeUtils.isConnector(rubberObjects[i].getShapeType())
					&& !containState.isDragged()) {
				rubberObjects[i].getShapeByPointer().startChangeMorph();
			}
		}
		if (num < 40) {
			for (int i = 0; i < num; i++) {
				ShapeObject[] objects = currentObjects[i].getObjects();
				if (objects != null) {
					int len = objects.length;
				}
			}
		}
		ShapeHelper.groupIdCounter = oldID;
		// Canvas flags are recomputed for the dragged objects, as onTouchDown does for the
		// selection.
		pressCanvas = currentInsertObject.isSelected() ? CanvasUtil
				.getCanvasOf(currentInsertObject) : null;
		hasCanvas = CanvasUtil.containsCanvasObject(currentObjects);
		canChangeCanvas = CanvasUtil.canMoveObjects(currentObjects);
		// New rubbers take over the connections of the originals, so attached connectors follow
		// them.
		if (isNewShape) {
			ObjectHitTester.remapConnectors(ShapeHelper.expandObjects(currentObjects),
					ShapeHelper.expandObjects(rubberObjects));// 重新设置连接
		}
		ShapeChangeEvent.reserveClip(currentObjects, shapeView);

		return rubberObjects;
	}

	/**
	 * Returns the hit object when it is unselected, carries a hyperlink and was touched with
	 * handle 13, 14 or 15; otherwise null.
	 */
	public ShapeObject getHyperLinkObject() {
		int draggedIndex = getContainState().getHandleIndex();
		ShapeObject object = getContainState().getPrimaryObject();

		if (object != null && !object.isSelected() && object.getHyperLinkByPointer() != null
				&& (draggedIndex == 13 || draggedIndex == 14 || draggedIndex == 15)) {
			return object;
		}
		return null;
	}

	/**
	 * 获得墨迹标记的模型形状的视图形状。
	 *
	 * @param shape
	 * @param clone
	 * @return
	 */
	protected Shape getInkMarkViewShape(Shape shape, boolean clone, double widthViewScale,
			double heightViewScale, com.android.java.awt.geom.Point2D viewLocation) {
		// Like getViewShape but with explicit scales and origin, for ink mark shapes.
		return ShapeHelper.applyTransform(shape, widthViewScale, heightViewScale, viewLocation, clone);
	}

	public RotateHint getMessage() {
		return message;
	}

	/**
	 * Converts a view point back to model coordinates with the current scales and origin.
	 */
	protected com.android.java.awt.geom.Point2D getModelPoint(com.android.java.awt.geom.Point2D viewPoint) {
		return ShapeHandleUtil.toLocalPoint(viewPoint, widthViewScale, heightViewScale, viewLocation);
	}

	/**
	 * Prepares move rubbers. Outside app type 1, or inside a group, the objects themselves act as
	 * rubbers with borders hidden and null is returned. In app type 1 they are cloned, the
	 * originals hidden, the clones selected and connections remapped to them. moveType is reset to
	 * 0 only on the cloning path and for empty input.
	 */
	protected ShapeObject[] getMoveRubbers(ShapeObject[] currentObjects) {
		if (currentObjects != null && currentObjects.length > 0) {
			int num = currentObjects.length;
			if (appType != 1 || containState.isInGroup()) {
				currentRubber = this.currentInsertObject;
				rubberObjects = currentObjects;
				for (int i = 0; i < num; i++) {
					currentObjects[i].setPaintBorder(false);
					if (currentObjects[i].getShapeByPointer() != null) {
						currentObjects[i].getShapeByPointer().startChangeMorph();
					}
				}
				return null;
			}
			rubberObjects = new ShapeObject[num];
			if (currentInsertObject == null) {
				currentInsertObject = containState.getPrimaryObject();
			}

			for (int i = 0; i < num; i++) {
				DoorsSheet unit = currentObjects[i].getCellObjectSheet();
				if (rubberBinder == null) {
					rubberBinder = new WorkBookDocument();
				}

				DoorsSheet sheet = rubberBinder.getSheetByType(unit.getID());
				int scope = unit.getID();
				if (currentObjects[i].isComposite() || currentObjects[i].getObjectType() == 18) {
					rubberObjects[i] = (SolidObject) currentObjects[i].clone(unit, sheet, scope, false);
				} else if (ShapeHelper.isChartShapeType(currentObjects[i].getShapeType(), true)) {
					rubberObjects[i] = (SolidObject) currentObjects[i].clone(unit, sheet, scope, false);
					AbsConnector r = (AbsConnector) currentObjects[i].getShapeByPointer();
					ShapeObject startAim = r.getStartAim();
					ShapeObject endAim = r.getEndAim();
					ShapeObject outerStart = startAim;
					if (startAim != null) {
						while (outerStart.getGroup() != null) {// 求最外层对象
							outerStart = (Group) outerStart.getGroup();
						}
					}
					ShapeObject outerEnd = endAim;
					if (endAim != null) {
						while (outerEnd.getGroup() != null) {
							outerEnd = (Group) outerEnd.getGroup();
						}
					}
					if ((startAim != null && (startAim.isSelected() || outerStart.isSelected()))
							|| (endAim != null && (endAim.isSelected() || outerEnd.isSelected()))) {
						rubberObjects[i].setNoRubber(true);
					}
				} else {
					rubberObjects[i] = (SolidObject) currentObjects[i].clone(unit, sheet, scope, false);
				}
				if (currentInsertObject == currentObjects[i]) {
					currentRubber = rubberObjects[i];
				} else if (currentRubber == null
						&& CanvasUtil.getCanvasOf(currentInsertObject) == currentObjects[i]) {
					currentInsertObject = currentObjects[i];
					currentRubber = rubberObjects[i];
				}
				currentObjects[i].setHide(1);
				currentObjects[i].setPaintBorder(false);
				rubberObjects[i].setSelected(true);
				if (ShapeAttributeUtils.isConnector(rubberObjects[i].getShapeType())
						&& !containState.isDragged()) {
					rubberObjects[i].getShapeByPointer().startChangeMorph();
				}
			}
			ObjectHitTester.remapConnectors(ShapeHelper.expandObjects(currentObjects),
					ShapeHelper.expandObjects(rubberObjects));// 重新设置连接
		}
		moveType = 0;
		return rubberObjects;
	}

	public float getPointX() {
		return pointX;
	}

	public float getPointY() {
		return pointY;
	}

	public Vector<ShapeObject> getVideos() {
		return videos;
	}

	/**
	 * Creates an ink mark object from the drawn line unless processInkMarkLine says the line is
	 * already handled, places it at translate when given, hides it if marks are hidden, inserts
	 * it, and stamps alt text with the time and user name. The current target and selection are
	 * then cleared so the next stroke starts fresh.
	 */
	protected boolean insertInkMark(Point pPoint, Line line, com.android.java.awt.geom.Point2D translate, boolean processInkMarkLine) {
		boolean insert;

		EditorController controller = shapeView.getMediator();
		if (!processInkMarkLine) {
			DoorsSheet unit = shapeView.getMediator().getActiveCellSheet();
			int[] ids = shapeView.getMediator().getActiveMasterLibs();
			this.currentInkObject = ObjectHitTester.createSolidObject(
					unit,
					ids,
					line,
					true,
					this.shapeView,
					((GraphicsMediator) shapeView.getMediator()).getShapeType());
			if (translate != null) {
				currentInkObject.setPageX((float) translate.getX());
				currentInkObject.setPageY((float) translate.getY());
			}
			if (controller.isMarkHide()) {
				currentInkObject.setHide(1);
			}
			insert = insertObject(currentInkObject, line, pPoint, true, false,
					CanvasUtil.findObjectAtPoint(controller.getModel(),
							pressPoint, widthViewScale, heightViewScale, viewLocation));

			currentInkObject.setLineAttLib(BorderAttrHelper.setSide(currentInkObject.getShareAttLib(),
					currentInkObject.getLineAttRow(), currentInkObject.getLineAttLib(), 1));

			this.currentInkObject.setOthersIDByPointer(controller.getActiveCellSheet().getParent()
					.getDoorsUnit(600001, 1, 10), 24, 32696);
			Date date = new Date();
			String datastr = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(date);
			this.currentInkObject.setAlternativeText("时间"
					+ ":" + datastr + "\n" + "作者"
					+ ":" + SheetOptions.getUserDisplayName() + "\n");
		} else {
			insert = true;
		}

		// A state change is fired for the ink object only when insertion succeeded.
		if (insert
				&& this.currentInkObject != null) {
			this.currentInkObject.setShowBoundsChanged(true);
			controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(this.shapeView, this.currentInkObject, false));
		}
		this.currentInsertObject = null;
		this.selectedObjects = null;
		return insert;
	}

	protected boolean insertInkMark(Point pPoint, Line line, boolean processInkMarkLine) {
		return insertInkMark(pPoint, line, null, processInkMarkLine);
	}

	// 处理插入对象的状态
	public boolean insertObject(ShapeObject shapeObject, BaseShape shape,
			com.android.java.awt.geom.Point2D pPoint, boolean addUndo, boolean isEmpty, CanvasObject canvasObject) {
		// Finishes inserting a new shape: snaps the point, attaches connector ends, fixes fill and
		// line visibility, adds it to its canvas or the page with undo, selects it unless a mark
		// mode is active, applies mark pen styling and fires events. A null object counts as
		// success.
		if (shapeObject == null) {
			return true;
		}
		ResizeUtil.snapPoint(shapeMediator.getModel(), isEmpty, pPoint, 1.0);
		if (shapeObject.getObjectType() == 1
				&& ShapeAttributeUtils.isGearConnector(shapeObject.getShapeType(), false)
				&& ((Line) shapeObject.getShapeByPointer()).isClose()
				&& this.appType == 2) {
			shapeObject
					.setFillAttLib(shapeObject.getFillInfo().computeMeasure(shapeObject.getShareAttLib(),
							shapeObject.getFillAttRow(), shapeObject.getFillAttLib(), 4));
		}
		shapeObject.getShapeByPointer().insertFinish(1.0, 1.0,
				new com.android.java.awt.geom.Point2D.Float(0.0F, 0.0F));
		shapeObject.changeParentPos();
		CanvasObject pressCanvas;
		// For connector shapes both ends register the connector, and the target canvas comes from
		// canvasObject when given, otherwise from the canvas of the start or end object.
		if (ShapeAttributeUtils.isShapeTypeOf(shapeObject.getShapeType())) {
			AbsConnector r = (Connector) shape;
			if (r.getStartAim() != null) {
				r.getStartAim().addConnector(shapeObject);
				if (canvasObject == null) {
					pressCanvas = CanvasUtil.getCanvasOf(r.getStartAim());
				} else {
					pressCanvas = canvasObject;
				}
			} else {
				pressCanvas = canvasObject;
			}
			if (r.getEndAim() != null) {
				r.getEndAim().addConnector(shapeObject);
				if (pressCanvas == null) {
					pressCanvas = CanvasUtil.getCanvasOf(r.getEndAim());
				}
			}
		} else {
			pressCanvas = canvasObject;
		}
		int objectType = shapeObject.getObjectType();
		// Except for object types 8 and 17, fill and line visibility follow whether the shape has
		// fill and stroke; each is rewritten when attribute -233 is absent or the shape lacks it.
		if (objectType != 8 && objectType != 17) {
			SharedAttrLib sharedAttr = shapeObject.getShareAttLib();
			int fillAttRow = shapeObject.getFillAttRow();
			int attrId = shapeObject.getFillAttLib();
			if (!sharedAttr.hasAttr(fillAttRow, attrId, -233) || !shape.hasFill()) {
				shapeObject.setFillAttLib(shapeObject.getFillInfo().setVisible(sharedAttr,
						fillAttRow, attrId, shape.hasFill()));
			}

			int lineOtherId = shapeObject.getLineOtherLib();
			if (!sharedAttr.hasAttr(fillAttRow, lineOtherId, -233) || !shape.hasStroke()) {
				shapeObject.setLineOtherLib(shapeObject.getLineInfo().setVisible(sharedAttr,
						fillAttRow, lineOtherId, shape.hasStroke()));
			}
		}

		ECompoundEdit edit = new ECompoundEdit();
		long caretPosition;
		ViewGroup editorView;
		// The caret offset in app type 1 is captured before the object is added, so it can be
		// moved past the new object below.
		if (appType == 1 && (editorView = shapeView.getComponent()) instanceof EWord) {
			caretPosition = ((EWord) editorView).getCaret().getDotOffset();
		} else {
			caretPosition = -1;
		}

		edit.addEdit(CanvasUtil.addShapeToCanvas(shapeMediator,
				shapeObject, pressCanvas));

		if (appType == 2 && ShapeHelper.isTextEditable(shapeObject))
			shapeObject
					.setTextAttLib(TextAttrUtil.initTextAttr(
							shapeObject.getShareAttLib(), shapeObject.getTextAttRow(),
							shapeObject.getTextAttLib(), true));
		// The clip of the previous selection is taken before reselecting, so the event below also
		// repaints where that selection was.
		Rectangle clip = ShapeChangeEvent.calculateClip(shapeMediator.getSelectedObjects(),
				shapeView);
		if (shapeObject.getObjectType() != 20 && !shapeView.isInkMark()
				&& !shapeView.getMediator().getMarkRubberMode() && shapeView.getMediator().getYutongMode() <= -1) {
			shapeMediator.deSelectAll(shapeObject);
			selectObject(shapeObject, true, false);
		} else if (shapeView.isInkMark() || shapeView.getMediator().getMarkRubberMode()
				|| shapeView.getMediator().getYutongMode() > -1) {
			if (CanvasUtil.getCanvasOf(shapeObject) == null) {
				shapeMediator.deSelectAll(shapeObject);
			} else {
				selectObject(CanvasUtil.getCanvasOf(shapeObject), true, false);
			}
		}
		// In app type 1, with getYutongMode above -1 and nothing selected, the caret moves one
		// step forward when the new object sits at or before it.
		if (shapeView.getMediator().getYutongMode() > -1 && shapeView.getMediator().getSelectedObjects() == null
				&& appType == 1 && caretPosition != -1) {
			ViewGroup v = shapeView.getComponent();
			if (v instanceof EWord) {
				SimpleTextView ds = (EWord) v;
				if (ds.getDocument().getPosition(shapeObject.getPositionID()) <= caretPosition)
					ds.getCaret().moveCaret(caretPosition + 1);
			}
		}

		// The line width comes from the mediator and the mark texture picks the shadow: FALSE
		// hides the line extras, TRUE uses the theme shadow, a Color uses that color; the fill is
		// hidden.
		if (shapeView.isInkMark() || shapeView.getMediator().getMarkRubberMode()
				|| shapeView.getMediator().getYutongMode() > 0 && shapeView.getMediator().getYutongMode() != 4) {// 墨迹标记时，指定特定的线形
			SharedAttrLib sharedAttr = shapeObject.getShareAttLib();
			shapeObject.setLineAttLib(BorderAttrHelper.createBorder(sharedAttr,
					shapeObject.getLineAttRow(), shapeObject.getLineAttLib(),
					0, 0, (float) shapeMediator.getMarkLineWidth()));
			Object object = shapeMediator.getMarkTexture();
			Color shadowColor;
			if (object == Boolean.FALSE) {
				shapeObject.setLineOtherLib(shapeObject.getLineInfo().setVisible(sharedAttr,
						shapeObject.getFillAttRow(), shapeObject.getLineOtherLib(), false));

				shadowColor = null;
			} else if (object == Boolean.TRUE) {
				shadowColor = Theme.shadowColor;
				int lineOtherLib = shapeObject.getLineInfo().computeOther(sharedAttr,
						shapeObject.getFillAttRow(), shapeObject.getLineOtherLib(), true);

				shapeObject.setLineOtherLib(lineOtherLib);
			} else if (object instanceof Color) {
				shadowColor = (Color) object;
				int lineOtherLib = shapeObject.getLineInfo().getFillIndex(sharedAttr,
						shapeObject.getFillAttRow(), shapeObject.getLineOtherLib(), shadowColor);

				shapeObject.setLineOtherLib(lineOtherLib);
			} else {
				shadowColor = null;
			}
			if (shadowColor != null && shapeMediator.getMarkPenType() == 3)
				if (shadowColor.getAlpha() != 128) {
					shapeObject.setLineOtherLib(shapeObject.getLineInfo().computeChecked(sharedAttr,
							shapeObject.getFillAttRow(), shapeObject.getLineOtherLib(), 50));
				}
			shapeObject.setFillAttLib(shapeObject.getFillInfo().setVisible(sharedAttr,
					shapeObject.getFillAttRow(), shapeObject.getFillAttLib(), false));
		}
		// containState is pointed at currentInsertObject, not at the newly inserted object.
		containState.setPrimaryObject(currentInsertObject);
		if (shapeObject.getObjectType() != 20) {
			shapeMediator.synchronizeState(!shapeView.isInkMark() ? shapeObject
					: null);
		}
		// Object type 18 records no undo here; type 7 objects and connectors outside app types 2
		// and 3 also get an AddTextUndo, and an empty edit is not fired.
		if (shapeObject.getObjectType() != 18) {
			if (appType != 3 && appType != 2
					&& (shapeObject.getObjectType() == 7
					|| ShapeAttributeUtils.isConnector(shapeObject.getShapeType(), true, false)))
				edit.addEdit(new ShapeUndoEditKit.AddTextUndo(shapeObject, shapeMediator));
			edit.end();
			if (!edit.isEmpty()) {
				shapeMediator.fireUndoableEditUpdate(edit, "");
			}
		}

		ShapeChangeEvent event = ShapeChangeEvent.getEvent(shapeView, shapeObject, false, 1);
		if (clip != null)
			event.getClip().add(clip);
		if (!ShapeHandleUtil.isInkMarkLine(currentInkObject)) {
			shapeMediator.getModel().fireStateChangeEvent(event);
		}
		if (shapeView.getMediator().getYutongMode() == 2 || shapeView.getMediator().getYutongMode() == 6) {// 任意多边形或曲线时继续插入
			shapeView.getMediator().startInkMark();
		}
		return true;
	}

	/**
	 * Hook for subclasses with pages; here no point lies on another page.
	 */
	public boolean isInDiffrentPage(CanvasObject pressCanvas, Point point) {
		return false;
	}

	/**
	 * Hook reporting whether the target is inside a text block; false here, so setInDragging is
	 * not reached from this class's own logic.
	 */
	public boolean isInText() {// 是否在文字块中
		return false;
	}

	public boolean isMoveObject() {
		return isMoveObject;
	}

	public boolean isProcessObjInText() {
		return isProcessObjInText;
	}

	public void moveObjects(ShapeObject[] currentRubbers, float locationX,
			float locationY) {// 移动选中的对象
		moveObjects(currentRubbers, locationX, locationY, null, null);
	}

	/**
	 * Moves rubbers to the finger and, if the step applied, redraws the outlines and shows a
	 * position hint for a single rubber, offset by the view origin in app type 0.
	 */
	public void moveObjects(ShapeObject[] currentRubbers, float locationX,
			float locationY, com.android.java.awt.geom.Point2D polyLink, com.android.java.awt.geom.Point2D currentPoint) {
		setMoveObject(true);
		ShapeChangeEvent.reserveClip(currentRubbers, shapeView);
		if (currentRubbers != null) {
			boolean res = changePositionForMoveObjects(currentRubbers, locationX, locationY,
					polyLink, currentPoint);
			if (res) {
				ShapeHandleUtil.transformRect(
						ShapeChangeEvent.calculateClip(currentRubbers, shapeView),
						widthViewScale, heightViewScale,
						shapeView.getViewLocation());
				drawRubberForMoveObjects(currentRubbers, true);
				component.postInvalidate();
				if (currentRubbers.length == 1) {
					if (appType == 0) {
						com.android.java.awt.geom.Point2D tl = shapeView
								.getViewLocation();
						locationX = (float) (locationX + tl.getX());
						locationY = (float) (locationY + tl.getY());
					}
					message.showPositionHint(locationX, locationY, component, shapeMediator.getModel(), currentRubber);
				}
			}
		}
	}

	/**
	 * In edit view, a double tap on a target other than its rotate handle narrows a
	 * multi-selection to that object, then starts picture cropping or text editing; outside edit
	 * view the tap is consumed and ignored.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		isLongPress = false;
		if (MainApp.getInstance().isEditView()) {
			if (currentInsertObject != null && containState.getHandleIndex() != 10) {
				if (selectedObjects != null && selectedObjects.length > 1) {
					selectObject(currentInsertObject, true, false);
				}
				processDoubleTap(e, this.currentInsertObject);
				shouldPopupWindow = false;
				ObjectClipboardMenu.getInstance().dismissDialogs();
				return true;
			}
		} else {
			return true;
		}
		return super.onDoubleTap(e);
	}

	/**
	 * A long press on a selected picture that is not media starts a system drag of the image; it
	 * also blocks the popup for this touch.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		isLongPress = true;
		shouldPopupWindow = false;
		if (containState.getPrimaryObject() != null
				&& containState.getPrimaryObject().isSelected()) {
			if (containState.getPrimaryObject().getDataByPointer() instanceof Picture) {
				if (containState.getPrimaryObject().getDataByPointer() instanceof Media) {
					return;
				}
				DragHelper.startDrag(component.getContext(), e,
						new DragParams((ViewGroup) shapeView, DragType.IMAGE, (Picture) containState.getPrimaryObject().getDataByPointer()),
						containState.getPrimaryObject());
			}
		}
	}

	/**
	 * On non-phone builds in app type 2, a tap inside a cached comment rectangle of the current
	 * slide triggers an application action with that comment; the first matching rectangle wins.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (!SystemConfig.PHONE && MainApp.getInstance().getAppType() == 2) {
			int x = (int) e.getX();
			int y = (int) e.getY();
			PresentationView applicationPane = (PresentationView) MainApp.getInstance().getApplicationPane();
			if (null == applicationPane) {
				return super.onSingleTapUp(e);
			}
			BasicSlide currentSlide = applicationPane.getPresentation().getCurrentSlide();
			if (currentSlide == null) {
				return super.onSingleTapUp(e);
			}
			int id = currentSlide.getID();
			if (MainApp.getInstance().mPgCacheMap.containsKey(id)) {
				List<PGCommentData> pgCommentDataList = MainApp.getInstance().mPgCacheMap.get(id);
				if (pgCommentDataList != null) {
					for (int i = 0, len = pgCommentDataList.size(); i < len; i++) {
						PGCommentData pgCommentData = pgCommentDataList.get(i);
						if (pgCommentData.rect != null && pgCommentData.rect.contains(x, y) && !SystemConfig.PHONE) {
							YozoApplication.getInstance().performActionFromApplication(825, pgCommentData);
							break;
						}
					}
				}
			}
		}
		return super.onSingleTapUp(e);
	}

	private int moveX, moveY;

	private int lastTouchMovePointerCount = 1;// 由多点触控变为单点触控时，避免缩放过程被当作移动

	/**
	 * Entry point for every touch event; the gesture detector sees each event first.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (gesture == null) {
			gesture = new GestureDetector(this);
		}
		// If the detector consumes an event while isFling is set, nothing else runs for it.
		if (gesture.onTouchEvent(event) && isFling) {
			return true;
		}

		// On a chart sheet, events from a ChartView are left to that view.
		if (v instanceof ChartView && MainApp.getInstance().getActiveTable() != null
				&& MainApp.getInstance().getActiveTable().getActiveSheet() != null
				&& MainApp.getInstance().getActiveTable().getActiveSheet().isChartSheet()) {
			return false;
		}

		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// isFling starts true on each down, and the down position is kept in moveX/moveY
				// for the slop checks.
				isFling = true;
				moveX = (int) event.getX();
				moveY = (int) event.getY();
				return onTouchDown(v, event);
			case MotionEvent.ACTION_UP:
				lastTouchMovePointerCount = 1;
				// A release within 5 pixels of the down on both axes counts as a tap, so
				// isDragging is cleared before onTouchUp.
				if ((Math.abs(moveX - (int) event.getX()) <= 5 &&
						Math.abs(moveY - (int) event.getY()) <= 5)) {
					isDragging = false;
				}
				return onTouchUp(v, event);
			case MotionEvent.ACTION_MOVE:
				// Moves within 5 pixels of the down on both axes are swallowed so jitter does not
				// start a drag; e.g. down at (100,100) and a move to (104,97) are ignored, while
				// (106,100) is handled.
				if ((Math.abs(moveX - (int) event.getX()) <= 5 &&
						Math.abs(moveY - (int) event.getY()) <= 5)) {
					return true;
				}
				// Once two fingers move, isFling becomes false and stays false until the next
				// down.
				isFling = isFling ? !(event.getPointerCount() == 2) : isFling;
				boolean handled = onTouchMove(v, event);
				// 记录当前点数以便从多点过渡到单点时起点的计算不错乱
				lastTouchMovePointerCount = event.getPointerCount();
				return handled;
			default:
				return false;
		}
	}

	/**
	 * Only app type 1 outside edit view selects on the down itself; elsewhere selection waits for
	 * the release.
	 */
	protected boolean onTouchDown(View v, MotionEvent event) {
		if (!MainApp.getInstance().isEditView() && appType == 1) {
			return onTouchDown(v, event, true);
		}
		return onTouchDown(v, event, false);
	}

	/**
	 * Dispatches one move step by draggedIndex: rotation, reshape, resize or move for one finger,
	 * pinch zoom for two. Returns whether an object is targeted, or false before any down.
	 */
	protected boolean onTouchMove(View v, MotionEvent event) {
		if (shapeView.isInkMark() || shapeView.getMediator().getMarkRubberMode()) {
			processInkMark(event, 1);
			return true;
		}
		// Ink images and unselected targets swallow the move without effect.
		if (currentInsertObject != null) {
			if (((SolidObject) currentInsertObject).isInkImage()) {
				return true;// 墨迹图片不能移动
			}
			if (!currentInsertObject.isSelected()) {
				return true;
			}
			if (currentInsertObject.getDataByPointer() instanceof PGMedia) {
				VideoPlayerManager.instance().getCurrentVideoPlayer();
			}
		}

		if (touchStart) {
			if (ObjectClipboardMenu.getInstance().isDialogShowing()) {
				ObjectClipboardMenu.getInstance().dismissDialogs();
			}
			isDragging = true;
			if (event.getPointerCount() == 1 && currentInsertObject != null) {
				// A single finger left over from a pinch is ignored, so the end of a zoom is not
				// read as a drag.
				if (lastTouchMovePointerCount > 1) {
					return true;
				}
				// App type 1 rotates rubber copies; other types rotate the object directly, firing
				// type 145 changes and showing the angle hint on each step.
				if (draggedIndex == 10) {// 旋转
					if (shapeView.getAppType() == 1) {
						processRotateForDrag(event);
					} else {
						// On the first step the press point is recorded and, in single-handed
						// mode, the rotation undo is reserved and the object flagged as dragging.
						if (firstDrag) {
							firstDrag = false;
							pressPoint.x = event.getX();
							pressPoint.y = event.getY();
							if (SystemConfig.SINGLEHANDED) {
								reserveRotateUndo();
								((SolidObject) currentInsertObject).setDragging(true);
							}
						}
						if (rotateShape == null) {
							rotateShape = new ShapeRotation();
						}
						com.android.java.awt.geom.Point2D.Float eventPoint = new com.android.java.awt.geom.Point2D.Float(event.getX(), event.getY());
						com.android.java.awt.geom.Point2D modelPoint = getModelPoint(eventPoint);
						rotateShape.rotate(
								getModelPoint(pressPoint), modelPoint, currentInsertObject,
								shapeView);

						totalRotateAngle += rotateShape.getRotationAngle();
						rotateAngle = currentInsertObject.getRotateAngle();
						if (selectedObjects != null) {
							ObjectHitTester.updateConnectors(selectedObjects, moveType);
							shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(this.shapeView, this.selectedObjects, true, 145));
						}

						message.showRotateHint(component,
								shapeView, currentInsertObject, widthViewScale, heightViewScale,
								viewLocation);

						pressPoint.setLocation(eventPoint);
					}
				} else if (draggedIndex != -1) {
					boolean isTextChange = isInText();
					if (draggedIndex >= 100) {// 变形
						// The first reshape step starts morphing, saves the fixed morph point for
						// a rotated type 19 shape, and snapshots the shape and its connectors for
						// undo.
						if (firstDrag) {
							currentInsertObject.getShapeByPointer().startChangeMorph();
							if (currentInsertObject.getShapeType() == 19 &&
									currentInsertObject.getRotateAngle() != 0) {
								// draggedIndex / 100 - 1 is the dragged morph point and index
								// picks the other one: handle 100 drags point 0 so index is 1,
								// handle 200 drags point 1 so index is 0.
								int index = draggedIndex / 100 - 1 == 0 ? 1 : 0;
								morphPoint = PathUtil.applyViewRotation((com.android.java.awt.geom.Point2D) currentInsertObject
										.getShapeByPointer().getMorphPoint()[index].clone(), currentInsertObject, false);
							}
							reShapeUndo = new SolidObjectUndoKit(
									shapeMediator,
									new ShapeObject[]{currentInsertObject},
									6);
							if (selectedObjects != null) {
								reshapeConnectorUndo = ShapeHandleUtil.createConnectorUndoForAll(selectedObjects);
							}
							firstDrag = false;
							currentInsertObject.getShapeByPointer().setCacheCenter(true);
							((SolidObject) currentInsertObject).setDragging(true);
						}
						if (isTextChange) setInDragging(true);
						reshapeObjects(currentInsertObject, draggedIndex,
								new Point((int) event.getX(), (int) event.getY()));

					} else if (draggedIndex >= 0 && draggedIndex <= 9 && selectedObjects != null) {// 调整大小
						// First resize step: grabbing a canvas that holds the first selected
						// object switches to resizing its selected children, then undo is
						// reserved, moveType set to 3, ratio-locked multi-selections snapshotted
						// and the resize helper started.
						boolean isFirstDrag = firstDrag;
						if (isFirstDrag) {
							firstDrag = false;
							// 组合中对象整体拉伸/压缩处理
							CanvasObject canvasObject = CanvasUtil.getCanvasOf(selectedObjects[0]);
							if (canvasObject != null && currentInsertObject == canvasObject) {
								CanvasUtil.deselectChildren(shapeView, canvasObject);
								selectedObjects = shapeMediator.getSelectedObjects(0);
							}
							reserveResizeOrMoveUndo();
							moveType = 3;
							int num = selectedObjects.length;
							boolean locked = false;
							if (num > 1) {
								for (int i = 0; i < num; i++) {
									if (selectedObjects[i].getLockRatio() == 1) {
										locked = true;
									}
								}
								if (locked) {
									objectX = new float[num];
									objectY = new float[num];
									objectWidth = new float[num];
									objectHeight = new float[num];
									objectHFlip = new boolean[num];
									objectVFlip = new boolean[num];
									for (int i = 0; i < num; i++) {
										objectX[i] = selectedObjects[i].getX();
										objectY[i] = selectedObjects[i].getY();
										objectWidth[i] = selectedObjects[i].getWidth();
										objectHeight[i] = selectedObjects[i].getHeight();
										objectHFlip[i] = selectedObjects[i].isHorizontalFlip();
										objectVFlip[i] = selectedObjects[i].isVerticalFlip();
									}
								}
							}
							for (int i = 0; i < num; i++) {
								((SolidObject) selectedObjects[i]).setDragging(true);
							}

							beginResize = true;
							resizeUtil.startResize(shapeMediator.getModel(), shapeView,
									widthViewScale, heightViewScale, viewLocation, isMove);
							resizeUtil.initHandles(draggedIndex, currentInsertObject, selectedObjects);
							isNeedRelc = !(currentInsertObject.getDataByPointer() != null
									&& currentInsertObject.getDataByPointer() instanceof Picture
									&& currentInsertObject.getObjectType() != 6) || !isMove && shapeView.isPictureClip();
						}
						// Ratio-locked multi-selections are restored to their first-step bounds
						// and flips before each step, flipping back any object whose flip changed.
						int temp = selectedObjects.length;
						if (temp > 1 && objectX != null) {
							for (int i = 0; i < temp; i++) {
								// 恢复已记录的状态
								if (selectedObjects[i].isHorizontalFlip() != objectHFlip[i] ||
										selectedObjects[i].isVerticalFlip() != objectVFlip[i]) {
									RotateOrFlipSupport.flipShape(selectedObjects[i], selectedObjects[i].isHorizontalFlip() != objectHFlip[i],
											selectedObjects[i].isVerticalFlip() != objectVFlip[i]);
								}
								selectedObjects[i].setBounds(objectX[i], objectY[i],
										objectWidth[i], objectHeight[i]);
								selectedObjects[i].setHorizontalFlip(objectHFlip[i]);
								selectedObjects[i].setVerticalFlip(objectVFlip[i]);
							}
						}
						// When content updates live, the helper is restarted each step from the
						// current shapes; otherwise it is only refreshed.
						if (isNeedRelc) {
							for (int i = selectedObjects.length - 1; i >= 0; i--) {
								selectedObjects[i].getShapeByPointer().setCacheCenter(true);
								selectedObjects[i].getShapeByPointer().startChangeMorph();
							}
							beginResize = true;
							resizeUtil.startResize(shapeMediator.getModel(), shapeView,
									widthViewScale, heightViewScale, viewLocation, isMove);
							resizeUtil.initHandles(draggedIndex, currentInsertObject, selectedObjects);
						} else {
							resizeUtil.refreshResize(currentInsertObject, selectedObjects);
						}
						// Shapes for which isChartShapeType is true, unless of layout type 6, are
						// dragged by their ends through processConnectorForDrag.
						if (currentInsertObject != null && ShapeHelper.isChartShapeType(currentInsertObject.getShapeType(), false)
								&& currentInsertObject.getLayoutType() != 6) {
							processConnectorForDrag(event.getX(), event.getY());
						} else {
							if (isTextChange) setInDragging(true);
							// During cropping the bounds are read before resizing the objects
							// themselves and then turned into crop values; otherwise rubbers are
							// resized and isDraggedCopy marks them to be copied back.
							if (shapeView.isPictureClip()) {
								com.android.java.awt.geom.Point2D.Float start = null;
								com.android.java.awt.geom.Point2D.Float end = null;
								if (shapeView.isPictureClip()) {
									start = new com.android.java.awt.geom.Point2D.Float(selectedObjects[0].getX(), selectedObjects[0].getY());
									end = new com.android.java.awt.geom.Point2D.Float(selectedObjects[0].getX() + selectedObjects[0].getWidth(),
											selectedObjects[0].getY() + selectedObjects[0].getHeight());
								}
								resizeObjects(event.getX(), event.getY());
								clipPicture(start, end, currentInsertObject.getWidth(), currentInsertObject.getHeight());
							} else {
								isDraggedCopy = true;
								processResizeForDrag(event, isFirstDrag);
							}
						}
					} else if (isMove || draggedIndex == 14
							|| ((draggedIndex == 13 || draggedIndex == 15) &&
							(currentInsertObject.getDataByPointer() instanceof ApplicationChart
									|| !currentInsertObject.isEditing()))
							|| draggedIndex == 12
							|| draggedIndex == 31
							|| draggedIndex == 32) {
						// Moves run for an ongoing move, for handles 14, 12, 31 and 32, and for
						// handles 13 or 15 on a chart or a non-editing object, except for layout
						// type 6.
						if (currentInsertObject != null && currentInsertObject.getLayoutType() != 6) {
							processMoveForDrag(event);
						}
					}
				}
			} else if (event.getPointerCount() == 2) {
				// Two fingers pinch-zoom instead of dragging.
				touchMoveScale(event);
			}

			return currentInsertObject != null;
		}

		return false;
	}

	/**
	 * Handles a finger lift: selects on release, plays media, shows the popup, or commits a
	 * rotation or drag, then restores the selected objects and resets the gesture flags.
	 */
	@Override
	public boolean onTouchUp(View v, MotionEvent event) {
		// Releasing on an unselected object, not on a rotate handle and not after a pinch, selects
		// it through onTouchDown with select-on-touch and tries to play it; nothing else runs.
		if (currentInsertObject != null && containState.getHandleIndex() != 10
				&& !currentInsertObject.isSelected() && lastTouchMovePointerCount == 1) {
			if (MainApp.getInstance().isEditView() || appType != 1) {
				onTouchDown(null, event, true);
			}
			playMedia(currentInsertObject, (int) event.getX(), (int) event.getY());
			return true;
		}

		processChartPick(event);

		if (shapeView.isInkMark() || shapeView.getMediator().getMarkRubberMode()) {
			processInkMark(event, 3);
			return true;
		}

		// A plain tap on a selected, non-editing object plays it if it is media, and otherwise
		// posts the copy/paste menu 200 ms later so that a following double tap can remove it.
		if (!isDragging && shouldPopupWindow && !isLongPress && currentInsertObject != null
				&& !currentInsertObject.isEditing() && currentInsertObject.isSelected()) {
			if (!playMedia(currentInsertObject, (int) event.getX(), (int) event.getY())) {
				if (mHandle != null) {
					mHandle.postDelayed(aboutCopyPasteDialogRunnable, 200);
				}
			}
			return true;
		}

		// The count of fingers still down drops by the pointers in this event; below 1 the hints
		// are removed and a pending rotation is committed.
		touchDownPointCount -= event.getPointerCount();
		if (touchDownPointCount < 1) {
			message.removeHint(component);
			touchStart = false;
			if (totalRotateAngle != 0) {// 有旋转动作时处理
				finishRotate();
			}
		}

		if (notifyListener) {
			finishResizeOrMove(event.getX(), event.getY());
		}
		shapeView.setResizeRubbers(null);
		shapeView.setMoveRubbersShape(null);
		// With the modifier pressed, tapping a selected object toggles it: an unselected child of
		// a single selection is added, otherwise the child or the object itself is deselected.
		if (deSelect && isCtrPress) {// ctrl+选择对象
			ShapeObject deSelectObject = null;
			if (currentInsertObject != null && touchDownPointCount < 2
					&& currentInsertObject.isSelected()
					&& ((draggedIndex == 13 && currentInsertObject.getObjectType() != 21) || draggedIndex == 15 || draggedIndex == 14)) {
				ShapeObject pressedObject = currentInsertObject;
				selectedObjects = shapeMediator.getSelectedObjects();
				if (containState.getSecondaryObject() != null && selectedObjects != null && selectedObjects.length == 1) {// 父对象选中，其子对象可能未被选中
					if (!containState.getSecondaryObject().isSelected()) {
						selectObject(containState.getSecondaryObject(), false, false);
						shapeMediator.synchronizeState(this.selectedObjects);
					} else {
						deSelectObject = containState.getSecondaryObject();
					}
				} else if (selectedObjects == null || selectedObjects[0].getParentObject() != currentInsertObject) {
					deSelectObject = pressedObject;
				}
				if (deSelectObject != null && !hasMoveAction) {
					shapeMediator.deSelect(deSelectObject);
				}
			}
		}
		// Each selected object is unflagged as dragging, shown and given its border back, undoing
		// what the drag changed.
		if (selectedObjects != null) {
			for (int i = 0; i < selectedObjects.length; i++) {
				((SolidObject) selectedObjects[i]).setDragging(false);
				selectedObjects[i].setHide(0);
				selectedObjects[i].setPaintBorder(true);
			}
		}
		// A pinch ends with zoomEnd before the reset.
		if (startZoom) {
			zoomEnd();
			clearParam();
			return true;
		}
		clearParam();
		return currentInsertObject != null;
	}

	/** 标记是否进行了放大或缩小操作 */
	private boolean startZoom = false;

	/**
	 * 触摸屏幕进行放大或缩小操作。
	 *
	 * @param e
	 */
	private void touchMoveScale(MotionEvent e) {
		// Compares the finger distance with the previous step and zooms by the relative change
		// when it exceeds 3 pixels above view scale 1.5, or 5 pixels otherwise. Example: baseline
		// 100 and new distance 110 at scale 1 exceed 5, so zoom(true, 0.1). Touches on the rotate
		// handle never zoom.
		if (containState.getHandleIndex() != 10) {
			float distance;
			if (pointLength != 0) {
				distance = (float) Math.sqrt(
						Math.pow(e.getX(1) - e.getX(0), 2) + Math.pow(e.getY(1)
								- e.getY(0), 2));
				int threshold = (shapeView.getViewScale() > 1.5 ? 3 : 5);
				if ((distance - pointLength) > threshold) {
					zoom(true, (distance - pointLength) / pointLength);
					startZoom = true;
				} else if ((pointLength - distance) > threshold) {
					zoom(false, (pointLength - distance) / pointLength);
					startZoom = true;
				}
			} else {
				// Without a baseline only the distance is recorded, truncated to whole pixels.
				distance = (int) (Math.sqrt(
						Math.pow(e.getX(1) - e.getX(0), 2) + Math.pow(e.getY(1)
								- e.getY(0), 2)));
			}
			// The new distance becomes the baseline whether or not a zoom happened, so changes
			// below the threshold do not add up across steps.
			pointLength = distance;
		}
	}

	/**
	 * Shows or dismisses the copy/paste menu when the delayed tap fires: it is shown for a
	 * selected, non-editing target unless the embedded chart table is active in a matching view, a
	 * chart title is being edited, or a range selection is in progress.
	 */
	protected void aboutCopyPasteWindow() {
		if (shouldPopupWindow && currentInsertObject != null && !currentInsertObject.isEditing() && currentInsertObject.isSelected()) {
			if (!ObjectClipboardMenu.getInstance().isDialogShowing()) {
				/** 编辑嵌入图表数据或图表标题时不显示菜单 */
				if (((MainApp.getInstance().getAppType() == 2
						&& component instanceof SlideView)
						|| (MainApp.getInstance().getAppType() == 1
						&& component instanceof EWord))
						&& MainApp.getInstance().getActiveTable() != null
						&& MainApp.getInstance().getActiveTable().getId() == R.id.a0000_pg_chart_embedtable_table
						|| isEditChartTitle()) {
					ObjectClipboardMenu.getInstance().dismissDialogs();
					return;
				}
				if (!MainApp.getInstance().getMainControl().isInSelectRange()) {
					ObjectClipboardMenu.getInstance().show(component,
							shapeMediator, currentInsertObject);
				}
				return;
			}
		} else if ((MainApp.getInstance().getAppType() == 2
				|| MainApp.getInstance().getAppType() == 1)
				&& MainApp.getInstance().getActiveTable() != null
				&& MainApp.getInstance().getActiveTable().getId() == R.id.a0000_pg_chart_embedtable_table
				&& component instanceof SheetShapeView
				|| isEditChartTitle()) {
			return;
		}
		ObjectClipboardMenu.getInstance().dismissDialogs();
	}

	/**
	 * Posted by onTouchUp with a 200 ms delay and removed by processDoubleTap before editing
	 * starts.
	 */
	private final Runnable aboutCopyPasteDialogRunnable = new Runnable() {
		@Override
		public void run() {
			aboutCopyPasteWindow();
		}
	};

	public static boolean isEnteredInsertTextBox;
	public static boolean isPressingInTextArea;

	public void processCaretOffset(ShapeObject[] obj) {}

	/**
	 * Drags one end of a connector, the end with handle 1 and the start with handle 2. If an
	 * object is under the finger, that end attaches to it at the unscaled point; otherwise the
	 * point is snapped and the connector is resized freely.
	 */
	protected void processConnectorForDrag(float currentPointX, float currentPointY) {
		Connector r = (Connector) currentInsertObject.getShapeByPointer();
		ShapeObject obj = ObjectHitTester.findObjectAt(
				shapeMediator.getModel(), shapeView, widthViewScale,
				heightViewScale, viewLocation, new Point((int) currentPointX,
						(int) currentPointY), currentInsertObject, r,
				draggedIndex == 2);
		com.android.java.awt.geom.Point2D point = ShapeHandleUtil.obtainPoint();
		point.setLocation(currentPointX, currentPointY);
		com.android.java.awt.geom.Point2D viewPoint = ShapeHandleUtil.toUnscaledPoint(point, widthViewScale,
				heightViewScale, viewLocation, false);
		if (draggedIndex == 1) {
			r.setEndAim(currentInsertObject, obj);
			if (obj != null) {
				r.setEndPoint((float) viewPoint.getX(),
						(float) viewPoint.getY());
			} else {
				ResizeUtil.snapPoint(shapeMediator.getModel(), false, viewPoint, 1.0);
				resizeObjects(currentPointX, currentPointY);
			}
			currentInsertObject.changeParentPos();
			r.setHorAndVer(currentInsertObject);
		} else if (draggedIndex == 2) {
			r.setStartAim(currentInsertObject, obj);
			if (obj != null) {
				r.setStartPoint((float) viewPoint.getX(),
						(float) viewPoint.getY());
			} else {
				ResizeUtil.snapPoint(shapeMediator.getModel(), false, viewPoint, 1.0);
				resizeObjects(currentPointX, currentPointY);
			}
			currentInsertObject.changeParentPos();
			r.setHorAndVer(currentInsertObject);
		}
		ShapeHandleUtil.recyclePoint(viewPoint);
		notifyListener = true;
		shapeMediator
				.getModel()
				.fireStateChangeEvent(
						ShapeChangeEvent.getEvent(shapeView,
								selectedObjects, true, 104));
	}

	/**
	 * Double tap action: pictures enter crop mode (ink images excepted); text-capable objects, or
	 * the single selected child of a group, start text editing with handle 13 or 15, recording an
	 * add-text undo when the object had no data before, and outside app type 1 the tap is
	 * forwarded to the editor.
	 */
	protected void processDoubleTap(MotionEvent event, ShapeObject shapeObject) {
		if (shapeObject.getDataByPointer() instanceof Picture) {
			if (((SolidObject) shapeObject).isInkImage()) {
				return;// 墨迹图片不能编辑
			}
			shapeView.setPictureClip(true);
		} else {
			if (!MainApp.getInstance().isEditView()) {
				return;
			}

			ShapeObject multiShapeObject = shapeObject;
			if (shapeObject.isGroup()) {
				ShapeObject[] objects = ((Group) multiShapeObject)
						.getSelectedObjects();
				if (objects != null && objects.length == 1) {
					shapeObject = objects[0];
				}
			}

			if (!ShapeHelper.isTextEditable(shapeObject)) {
				return;
			}

			// Tapping the object already being edited with handle 13 keeps the edit; other cases
			// stop the current edit first.
			if (shapeObject == shapeView.getEditObject()) {
				if (draggedIndex == 13) {
					return;
				} else {
					shapeView.stopEdit();
				}
			} else {
				if (shapeObject != shapeView.getEditObject()) {
					shapeView.stopEdit();
				}
			}

			if (draggedIndex == 13 || draggedIndex == 15) {
				final ShapeObject[] objects = new ShapeObject[] { shapeObject };
				boolean shouldUndo = shapeObject.getDataByPointer() == null;
				if (mHandle != null) {
					mHandle.removeCallbacks(aboutCopyPasteDialogRunnable);
				}
				shapeView.beginEdit();
				if (shouldUndo && shapeObject.getDataByPointer() != null) {
					ECompoundEdit compoundEdit = new ShapeUndoEditKit.StateUndoableEdit(
							shapeMediator, objects, objects);
					compoundEdit.addEdit(new ShapeUndoEditKit.AddTextUndo(shapeObject,
							shapeMediator));
					compoundEdit.end();
					shapeMediator.fireUndoableEditUpdate(compoundEdit, "添加文本");
				}
				if (shapeView.getAppType() != 1 && shapeView.getEditor() instanceof EWord) {// 把事件转发给文本组件处理
					Rect iRect = new Rect();
					shapeView.getEditor().getLocalVisibleRect(iRect);

					// 内部坐标系转换
					float x = (float) iRect.left + (float) 0;
					float y = (float) iRect.top + (float) 0;

					shapeView.getEditor().getGlobalVisibleRect(iRect);
					// The point moves from this component's coordinates into the editor's:
					// subtract the editor's global origin, add its local visible offset, then add
					// this component's global origin.
					float eventX = event.getX() - (float) iRect.left + x;
					float eventY = event.getY() - (float) iRect.top + y;

					component.getGlobalVisibleRect(iRect);
					eventX += (float) iRect.left;
					eventY += (float) iRect.top;

					// A new MotionEvent carries the converted position, and both it and the
					// original go to the editor's mouse manager.
					MotionEvent eventNew =
							MotionEvent.obtain(
									event.getDownTime(), event.getEventTime(),
									event.getAction(), event.getPointerCount(),
									eventX, eventY, event.getPressure(),
									event.getSize(),
									event.getMetaState(),
									event.getXPrecision(),
									event.getYPrecision(),
									event.getDeviceId(),
									event.getEdgeFlags());

					WpTouchMouseManager manager = (WpTouchMouseManager) ((EWord)
							shapeView.getEditor()).getMouseManager();
					manager.dispatchTouch(shapeView.getEditor(), event, eventNew);
				}
			}
		}
	}

	public void processInkMark(MotionEvent event, int action) {
	}

	/**
	 * Runs one move step. On the first step it reserves undo, stops text editing, flags objects as
	 * dragging, builds rubbers and records the start point; each step then moves the rubbers to
	 * the finger and resets the selected item of charts.
	 */
	protected void processMoveForDrag(MotionEvent event) {
		if (selectedObjects == null) {
			selectedObjects = shapeMediator.getSelectedObjects();
		}
		if (selectedObjects == null) {
			return;
		}

		isMove = true;
		if (firstDrag) {
			reserveResizeOrMoveUndo();
			firstDrag = false;
			moveType = 0;
			shapeMediator.stopAll();// 避免在编辑文本框过程中拖动该文本框时乱码
			for (int i = 0; i < selectedObjects.length; i++) {
				((SolidObject) selectedObjects[i]).setDragging(true);
			}
			rubberObjects = getFirstDragRubberObjects(selectedObjects, true);
			reserveCurrentLocation(event);
		}
		// pointX and pointY expose the latest finger position through their getters.
		pointX = event.getX();
		pointY = event.getY();
		moveObjects(rubberObjects, event.getX(), event.getY());
		recoverChartSelectItem();
	}

	/**
	 * Resizes rubber copies; on the first step, or when none exist, they are created, bound to
	 * currentRubber, and restarted for resize with content changes off for the end-resize and on
	 * again for the new one.
	 */
	protected void processResizeForDrag(MotionEvent event, boolean isFirstMove) {
		if ((isFirstMove || rubberObjects == null)) {
			rubberObjects = getFirstDragRubberObjects(selectedObjects, true);
			for (int i = 0; i < selectedObjects.length; i++) {
				if (currentInsertObject.equals(selectedObjects[i])) {
					currentRubber = rubberObjects[i];
				}
				if (rubberObjects[i] != null) {
					rubberObjects[i].setChangeContent(false);
					rubberObjects[i].endResize(shapeMediator);
					rubberObjects[i].setChangeContent(true);
					rubberObjects[i].beginResize();
					rubberObjects[i].getShapeByPointer().setCacheCenter(true);
				}
			}
		}
		resizeObjects(rubberObjects, event.getX(), event.getY(), currentRubber);
		component.invalidate();
	}

	/**
	 * Rotates rubber copies in app type 1: the first step records the press point, clones the
	 * selected objects other than text objects and hands them to the rotation helper; each step
	 * draws rotated outlines and updates the hint.
	 */
	protected void processRotateForDrag(MotionEvent event) {
		if (firstDrag) {
			pressPoint.x = event.getX();
			pressPoint.y = event.getY();
			if (SystemConfig.SINGLEHANDED) {
				reserveRotateUndo();
				((SolidObject) currentInsertObject).setDragging(true);
			}
			ShapeObject[] rotateObjects = ObjectHitTester.excludeTextObjects(selectedObjects);
			if (shapeView.getAppType() == 2 && rotateObjects != null) {
				for (int i = 0; i < rotateObjects.length; i++) {
				}
			}

			rubberObjects = getFirstDragRubberObjects(rotateObjects, true);

			if (rotateShape == null) {
				rotateShape = new ShapeRotation();
			}
			rotateShape.setShapes(rubberObjects, widthViewScale, heightViewScale);
			firstDrag = false;
			for (int i = 0; i < rubberObjects.length; i++) {
				if (currentInsertObject.equals(rotateObjects[i])) {
					currentRubber = rubberObjects[i];
					break;
				}
			}
		}
		com.android.java.awt.geom.Point2D.Float eventPoint = new com.android.java.awt.geom.Point2D.Float(event.getX(), event.getY());
		rotateObjects(rubberObjects, eventPoint, currentRubber);
		ShapeHandleUtil.transformRect(
				ShapeChangeEvent.calculateClip(rubberObjects, shapeView),
				widthViewScale, heightViewScale, shapeView.getViewLocation());
		message.updateRotateGeometry(component,
				shapeView, currentRubber, widthViewScale, heightViewScale,
				viewLocation);
		pressPoint.setLocation(eventPoint);
	}

	public void processSSTableForViewScale() {}

	/**
	 * When a media object reports a data property change, the playing video is stopped.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("data")) {
			if (video != null) {
				stop(video);
			}
		}
	}

	protected void resizeMedia(ShapeObject shapeObject) {
	}

	/**
	 * Restores the selection cached on touch down: everything else is deselected, the cached
	 * objects reselected and a 101 change fired; the cache is then cleared, so a second call does
	 * nothing.
	 */
	public void reSelectedCacheObjects() {
		int size;
		if (cacheObjects == null) {
			size = 0;
		} else {
			size = cacheObjects.length;
		}
		if (size > 0) {
			shapeMediator.deSelectAll(false);
			for (int i = 0; i < size; i++) {
				cacheObjects[i].setSelected(true);
			}
			shapeMediator.fireChangeEvent(cacheObjects, 101);
			cacheObjects = null;
		}
	}

	/**
	 * Sets the start point that changePositionForMoveObjects measures move deltas from.
	 */
	protected void reserveCurrentLocation(MotionEvent event) {
		xStartBackup = event.getX();
		yStartBackup = event.getY();
	}

	/**
	 * Moves a morph point of the shape to the finger: the point is converted to model space and
	 * unrotated, then set on the shape, with the object passed too for types 500 and 501. Gradient
	 * fills of style 5 are invalidated, connectors repositioned, and a rotated type 19 shape is
	 * shifted so its other point stays put.
	 */
	protected void reshapeObjects(ShapeObject shapeObject, int draggedIndex,
			com.android.java.awt.geom.Point2D curPoint) {
		notifyListener = true;
		com.android.java.awt.geom.Point2D modelPoint = PathUtil.applyViewRotation(getModelPoint(curPoint), shapeObject, true);
		if (shapeObject.getShapeType() != 500 &&
				shapeObject.getShapeType() != 501) {
			shapeObject.getShapeByPointer().setMorphPoint(modelPoint, draggedIndex / 100 - 1);
		} else {
			((Pipe) shapeObject.getShapeByPointer()).setMorphPoint(modelPoint,
					draggedIndex / 100 - 1, shapeObject);
		}
		shapeObject.getShapeByPointer().setCacheCenter(false);

		SharedAttrLib sharedAttr = shapeObject.getShareAttLib();
		int fillAttRow = shapeObject.getFillAttRow();
		int i = shapeObject.getFillAttLib();
		if (FillPaintKit.isFillOn(sharedAttr, fillAttRow, i)
				&& FillPaintKit.getFillType(sharedAttr, fillAttRow, i) == 0
				&& FillPaintKit.getGradientStyle(sharedAttr, fillAttRow, i) == 5) {
			shapeObject.getFillInfo().invalidate();
		}
		int shapeType = shapeObject.getShapeType();
		int draggedIndex2 = draggedIndex / 100 - 1;
		if (shapeType != 500 && shapeType != 501
				&& ShapeAttributeUtils.isConnector(shapeType, false, false)) {
			shapeObject.changeParentPos();
		}

		if (shapeType == 19 && morphPoint != null) {// 以另一节点位置为准恢复对象位置
			shapeObject.getRectBounds();
			int index = draggedIndex2 == 0 ? 1 : 0;
			com.android.java.awt.geom.Point2D morph = PathUtil.applyViewRotation((com.android.java.awt.geom.Point2D) shapeObject
					.getShapeByPointer().getMorphPoint()[index].clone(), shapeObject, false);
			// The difference is the drift of the fixed point; e.g. a saved x of 50 and a new x of
			// 47 shift the shape by 3.
			float diffX = (float) (morphPoint.getX() - morph.getX());
			float diffY = (float) (morphPoint.getY() - morph.getY());
			shapeObject.moveByValue(diffX, diffY, diffX, diffY, 0);
		}
		shapeObject.resetContentSize(shapeMediator);
		shapeObject.setShapeChanged(1);
		ObjectHitTester.updateConnectors(selectedObjects, 2);
		shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeView,
				selectedObjects, true, 104));
		ShapeHandleUtil.recyclePoint(modelPoint);
	}

	/**
	 * Resizes the selected objects themselves to the finger, normalizes them, optionally updates
	 * content, updates connectors and repaints the clip grown by 20 pixels on each side; a single
	 * object also gets a size hint.
	 */
	protected void resizeObjects(float curPointX, float curPointY) {
		boolean isInkImg = selectedObjects != null;
		if (((SolidObject) selectedObjects[0]).isInkImage() & isInkImg) {
			return;// 墨迹图片不能调整对象大小
		}
		if (isNeedRelc) ShapeChangeEvent.reserveClip(selectedObjects, shapeView);
		boolean[] res = new boolean[1];
		resizeUtil.setScrollDelta(scrollDelt);
		resizeUtil.resizeTo(currentInsertObject, selectedObjects,
				new com.android.java.awt.geom.Point2D.Float(curPointX, curPointY),
				this, ShapeHandleUtil.isClipEditing(shapeView, currentInsertObject), res, shapeView);

		resizeUtil.normalizeObjects(selectedObjects, moveType);
		if (isNeedRelc) {
			resizeUtil.updateContent(shapeMediator, selectedObjects);
		}
		Point point = new Point((int) curPointX, (int) curPointY);
		for (int i = 0, n = selectedObjects.length; i < n; i++) {
			setWPPageLocation(selectedObjects[i], point);
		}

		ObjectHitTester.updateConnectors(selectedObjects, moveType);
		Rectangle clip = ShapeChangeEvent.calculateClip(selectedObjects, shapeView);
		ShapeHandleUtil.transformRect(clip,
				widthViewScale, heightViewScale, shapeView.getViewLocation());
		clip.grow(20, 20);
		if (component instanceof EWord) {
			((EWord) component).repaint(clip.x, clip.y, clip.width, clip.height);
		} else {
			// postInvalidate takes left, top, right and bottom, so width and height are added to
			// the origin.
			component.postInvalidate(clip.x, clip.y,
					clip.width + clip.x,
					clip.height + clip.y);
		}
		if (selectedObjects.length == 1) {
			message.showSizeHint(curPointX, curPointY, component, currentInsertObject);
		}
		notifyListener = true;
	}

	/**
	 * Rubber-copy variant: resizes through the helper with currentObject as the reference; drawing
	 * is left to the caller.
	 */
	protected void resizeObjects(ShapeObject[] currentObjects, float curPointX,
			float curPointY, ShapeObject currentObject) {
		boolean isInkImg = currentObjects != null;
		if (((SolidObject) currentObjects[0]).isInkImage() & isInkImg) {
			return;// 墨迹图片不能调整对象大小
		}
		boolean[] res = new boolean[1];
		resizeUtil.setScrollDelta(scrollDelt);
		resizeUtil.resizeTo(currentObject, currentObjects,
				new com.android.java.awt.geom.Point2D.Float(curPointX, curPointY),
				this, ShapeHandleUtil.isClipEditing(shapeView, currentInsertObject), res, shapeView);
		notifyListener = true;
	}

	/**
	 * Lets a subclass resize the playing video; the reference is dropped when the media's isClosed
	 * flag is false or when resizing throws.
	 */
	public void resizePlayMedia() {
		if (video != null) {
			try {
				resizeMedia(video);
				if (!((PGMedia) video.getDataByPointer()).isClosed) {
					video = null;
				}
			} catch (Exception e) {
				video = null;
			}
		}
	}

	/**
	 * Computes rotated rubber outlines from the press point to the current point in model space,
	 * hands them to the view, and adds the step's angle to the total.
	 */
	protected void rotateObjects(ShapeObject[] currentRubbers,
			com.android.java.awt.geom.Point2D current, ShapeObject currentObject) {
		com.android.java.awt.geom.Point2D viewStart = getModelPoint(pressPoint);
		com.android.java.awt.geom.Point2D viewEnd = getModelPoint(current);
		Shape[] rubberShapes = rotateShape.getRubberShapes(viewStart, viewEnd, currentObject, shapeView);
		shapeView.setRotateShape(rubberShapes);
		ShapeHandleUtil.recyclePoint(viewStart);
		ShapeHandleUtil.recyclePoint(viewEnd);
		totalRotateAngle += rotateShape.getRotationAngle();
	}

	/**
	 * Selects an object; when toggling, the children of its canvas are deselected first, and
	 * format painter mode makes the mediator toggle.
	 */
	protected void selectObject(ShapeObject shapeObject, boolean toggle, boolean isFirstKickOff) {
		GraphicsMediator mediator = shapeMediator;
		if (toggle) {
			CanvasObject canvas = CanvasUtil.getCanvasOf(shapeObject);
			if (canvas != null) {
				CanvasUtil.deselectChildren(shapeView, canvas);
			}
		}
		mediator.select(shapeObject, mediator.getFormatPainterMode() != 0 ? true : toggle,
				isFirstKickOff);
	}

	public void setCtrPress(boolean isCtrPress) {
		this.isCtrPress = isCtrPress;
	}

	public void setInDragging(boolean inDragging) {
	}

	public void setPointX(float pointX) {
		this.pointX = pointX;
	}

	public void setPointY(float pointY) {
		this.pointY = pointY;
	}

	public void setVideos(Vector<ShapeObject> videos) {
		this.videos = videos;
	}

	public void setViewLocation(com.android.java.awt.geom.Point2D viewLocation) {
		this.viewLocation = viewLocation;
	}

	protected void setWPPageLocation(ShapeObject shapeObject, Point dragPoint) {
	}

	/**
	 * Returns true for any handle except 15.
	 */
	public boolean shapeReset() {
		return draggedIndex != 15;
	}

	protected void stop(ShapeObject shapeObject) {
	}

	/**
	 * 停止播放影音对象
	 */
	public void stopPlayMedia() {
		// Stops the video, detaches this listener for object types 5 and 6, and drops the
		// reference under the same rule as resizePlayMedia.
		if (video != null) {
			try {
				stop(video);
				if (video.getObjectType() == 5 || video.getObjectType() == 6) {
					((PGMedia) video.getDataByPointer()).removePropertyChangeListener(this);
				}
				if (!((PGMedia) video.getDataByPointer()).isClosed) {
					video = null;
				}
			} catch (Exception ex) {
				video = null;
			}
		}
	}

	public void zoom(boolean b, double i) {
	}

	public void zoomEnd() {
	}

	public void paintInkMark(Shape shape) {
	}

	/**
	 * For object types 5 and 6 with media data, type 5 plays on any tap and type 6 only inside a
	 * centred square a quarter of the shorter side; e.g. a 200 by 100 view rectangle gives a
	 * 25-pixel square starting 12 pixels left of and above the centre. Returns true for both types
	 * even when nothing plays.
	 */
	protected boolean playMedia(ShapeObject shapeObject, int pX, int pY) {
		if (shapeObject != null && (shapeObject.getObjectType() == 6 ||
				shapeObject.getObjectType() == 5)) {
			if (shapeObject.getDataByPointer() instanceof Media) {
				Rectangle2D.Float rect = (Rectangle2D.Float) ShapeHandleUtil.transformShape(shapeObject.getShowBounds(),
						widthViewScale, heightViewScale,
						shapeView.getViewLocation());
				int width = (int) (Math.min(rect.width, rect.height) / 4.0F);
				float half = width / 2;
				int x = (int) (rect.x + rect.width / 2.0F - half);
				int y = (int) (rect.y + rect.height / 2.0F - half);
				Rect viewRect = new Rect(x, y, x + width, width + y);
				if (shapeObject.getObjectType() == 5 || viewRect.contains(pX, pY)) {
					play(shapeObject);
				}
			}
			return true;
		}
		return false;
	}

	public void play(ShapeObject audio) {
	}

	/**
	 * 重置图表的选中项
	 */
	private void recoverChartSelectItem() {
		// Resets the selected item of each selected chart to 0 after a move step.
		if (selectedObjects == null) {
			return;
		}
		for (ShapeObject shap : selectedObjects) {
			if (shap.getDataByPointer() instanceof ApplicationChart) {
				ApplicationChart chart = (ApplicationChart) shap.getDataByPointer();
				if (chart != null) {
					VChart drawer = chart.getVChart();
					if (drawer != null) {
						drawer.setSelectedItem(0);
					}
				}
			}
		}
	}

	/**
	 * True from a down until the last finger lifts; onTouchMove acts only while it is set.
	 */
	private boolean touchStart;

	/**
	 * 处理触摸图表标题处高亮显示等操作
	 */
	private void processChartPick(MotionEvent event) {
		// Forwards chart touches for title editing; skipped in read-only view, on phones, while
		// dragging, or when the target is not object type 3 or 14. Down stops a running title edit
		// and passes the event on, while up refreshes ranges and opens title editing when the
		// selected item is 7, 8 or 9.
		if (MainApp.getInstance().isReadOnlyView() || SystemConfig.PHONE) {
			return;
		}

		if (currentInsertObject == null
				|| currentInsertObject.getObjectType() != 3
				&& currentInsertObject.getObjectType() != 14) {
			return;
		}
		if (isDragging) return;

		ApplicationChart chart = (ApplicationChart) currentInsertObject.getDataByPointer();
		if (chart == null) {
			return;
		}
		VChart drawer = chart.getVChart();
		if (drawer == null) {
			return;
		}

		Rectangle2D.Float rect = ((SolidObject) chart.getSolidObject()).getRectBounds();

		Point viewOffPoint = new Point();
		ShapeHandleUtil.transformRect(rect, widthViewScale, heightViewScale,
				viewLocation);

		// The point is made relative to the chart's view rectangle; e.g. a rectangle at x 40 and a
		// finger at 100 give an offset of 60.
		viewOffPoint.setLocation(event.getX() - rect.getX(), event.getY() - rect.getY());

		Loger.d("图表标题：" + event.getAction() + ", selectItem=" + drawer.getSelectItem() + ", isTitleEdit()=" + drawer.isTitleEdit());

		if (event.getAction() == MotionEvent.ACTION_UP) {
			SeriesRangeBuilder.refreshChartRanges(drawer);
			if ((drawer.getSelectItem() == 7 || drawer.getSelectItem() == 9 || drawer.getSelectItem() == 8)
					&& !drawer.isTitleEdit()) {
				drawer.editTitle(shapeView);
			}
			AbsoluteLayout v;
			if (MainApp.getInstance().getAppType() == 2) {
				v = MainApp.getInstance().getPptSlideView();
			} else if (MainApp.getInstance().getAppType() == 1) {
				v = MainApp.getInstance().getEWord();
			} else {
				return;
			}
			v.invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (drawer.isTitleEdit()) {
				drawer.stopEdit();
			}
			drawer.processMouseEvent(event, viewOffPoint);
		}
	}

	/**
	 * Set by moveObjects on each move step; clearParam resets it.
	 */
	public void setMoveObject(boolean move) {
		this.isMoveObject = move;
	}

	/**
	 * Position passed to moveShapeLeaf when a move is committed.
	 */
	public void setLastObjectPos(Long lastObjectPos) {
		this.lastObjectPos = lastObjectPos;
	}

	public void setProcessObjInText(boolean isProcessObjInText) {
		this.isProcessObjInText = isProcessObjInText;
	}

	/**
	 * Hook run after a reshape commit; empty here.
	 */
	public void processAdjustLayerInTextForRelease() {
	}
}

/*
 * Records a snapshot of one or more shape objects so the edit can be undone and redone. The
 * constructor copies the chosen kinds of state from the first object's sheet into an auxiliary
 * workbook that DoorsRegistry pairs with that workbook. The `type` code picks which kinds are
 * kept: geometry and identity, the shape record, the content record, shared attribute entries, and
 * the "others" short array with comment visibility. `undo()` and `redo()` both call the one
 * `undoOrRedo` routine once the superclass call succeeds. That routine captures the live state
 * into the old* arrays, writes the stored state back onto the objects, then moves the old* values
 * into the stored fields, so each call reverses the previous one. `ShapeHandleUtil.inUndoRedo` is
 * true while the swap runs.
 */
package emo.graphics.function;

import com.android.java.awt.Color;
import com.android.java.awt.geom.Point2D;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.solid.SolidLinkUtils;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.Connector;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;

import java.util.Vector;

/**
 * Undoable edit whose stored fields always hold the state that is not currently live. After each
 * undo or redo they hold the state that was live just before it.
 */
public class SolidObjectUndoKit extends EAbstractUndoableEdit
{
	/**
	 * Indices into the auxiliary shared attribute library, filled by each `undoOrRedo` call with
	 * the live attribute entries. The call then copies them into `shareAttLib` and its sibling
	 * fields. They are allocated on the first call and reused after that.
	 */
	private int[] oldShareAttLib;
	private int[] oldFillAttLib;
	private int[] oldLineAttLib;
	private int[] oldLineOtherAttLib;
	private int[] oldShadowAttLib;
	private int[] oldReflectAttLib;
	private int[] oldShineAttLib;
	private int[] oldThreeDAttLib;
	private int[] oldTextAttLib;

	/**
	 * Auxiliary copies of each object's "others" array, captured at every undo or redo. An entry
	 * is null when the object had no such array.
	 */
	private short[][] oldShorts;
	/**
	 * Live identity and geometry captured during `undoOrRedo`. These fields are package-visible,
	 * unlike the other old* fields.
	 */
	int[] oldId;
	String[] oldName;
	float[] oldWidth;
	float[] oldHeight;
	float[] oldX;
	float[] oldY;
	int[] oldObjectType;
	int[] oldShapeType;
	int[] oldAppType;
	/**
	 * Auxiliary indices of the shape and content records captured during `undoOrRedo`.
	 */
	private int[] oldShapeLib;
	private int[] oldContentLib;
	private Point2D[] oldLoc;

	private EditorController mediator;
	/**
	 * Objects the edit acts on. The constructor replaces a null argument with an empty array, so
	 * this field is never null.
	 */
	private ShapeObject[] objects;

	/**
	 * Stored identity and geometry written back by `setObjectID`, `setBounds` and the related
	 * setters. `xPositions` and `yPositions` are absolute, with the parent centre already added
	 * for object type 20.
	 */
	private Point2D[] loc;
	private int[] objectType;
	private int[] shapeType;
	private int[] appType;
	private float[] width;
	private float[] height;
	private float[] xPositions;
	private float[] yPositions;
	private int[] id;
	private String[] name;
	/**
	 * Indices of the copied shape record (code 26) and content record (code 48) in the auxiliary
	 * workbook. These arrays exist only for the types that capture each record.
	 */
	private int[] shapeLib;
	private int[] contentLib;
	/**
	 * Indices of the stored attribute entries in the auxiliary shared attribute library, one entry
	 * per object for each attribute family.
	 */
	private int[] shareAttLib;
	private int[] lineLib;
	private int[] lineOtherLib;
	private int[] fillLib;
	private int[] shadowLib;
	private int[] reflectLib;
	private int[] shineLib;
	private int[] threeDLib;
	private int[] textLib;
	/**
	 * Selects what is captured and restored. Geometry: -1, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11. Shape
	 * record: -1, 1, 3, 6, 9, 10, 11. Content record: -1, 1, 3, 5, 8. Attributes: -1, 0, 3, 7, 8,
	 * 9, 10, 11. Others: -1, 2, 10.
	 */
	private int type;
	/**
	 * When true, text editors are laid out again after restoring, and `updateHolder` runs when the
	 * first object has application type 2.
	 */
	private boolean needReset;

	/**
	 * Auxiliary copies of each object's others array, plus the comment visibility value to
	 * reapply.
	 */
	private short[][] shorts;
	private int[] commentVisible;
	private int[] oldCommentVisible;
	/**
	 * When true, a `CanvasObject` is switched to canvas scaling while its bounds are reset.
	 */
	private boolean moveTogether;
	// 撤销或重做后是否发出形状改变事件
	private boolean needFireState;

	/**
	 * Source is the live sheet and library, and destination is the auxiliary one. `undoOrRedo`
	 * reloads them on every call and then swaps them for the restore pass.
	 */
	private DoorsSheet srcSheet;
	private SharedAttrLib srcLib;
	private DoorsWorkbook auxBinder;
	private DoorsSheet destSheet;
	private SharedAttrLib destLib;
	/**
	 * ID of the live sheet, also used as the sheet index inside the auxiliary workbook. It is -1
	 * when there are no objects.
	 */
	int sheetNumber;

	/**
	 * Defaults to type -1, which captures every kind of state.
	 */
	public SolidObjectUndoKit(EditorController mediator, ShapeObject[] obj)
	{
		this(mediator, obj, -1);
	}

	/**
	 * Defaults `needReset`, `moveTogether` and `needFireState` to false.
	 */
	public SolidObjectUndoKit(EditorController mediator, ShapeObject[] obj, int type)
	{
		this(mediator, obj, type, false);
	}

	public SolidObjectUndoKit(EditorController mediator, ShapeObject[] obj, int type, boolean needReset)
	{
		this(mediator, obj, type, needReset, false);
	}

	public SolidObjectUndoKit(EditorController mediator, ShapeObject[] obj, int type, boolean needReset, boolean moveTogether)
	{
		this(mediator, obj, type, needReset, moveTogether, false);
	}

	/**
	 * Full constructor. It copies the chosen state of each object into the auxiliary workbook
	 * right away, so it must run before the change it records is applied.
	 */
	public SolidObjectUndoKit(EditorController mediator, ShapeObject[] obj, int type, boolean needReset,
	                          boolean moveTogether, boolean needFireState)
	{
		this.mediator = mediator;
		this.type = type;
		// With an empty array, `undoOrRedo` returns at its length check without touching anything.
		this.objects = obj != null ? obj : new ShapeObject[0];
		this.needReset = needReset;
		this.moveTogether = moveTogether;
		this.needFireState = needFireState;

		int l = obj != null ? obj.length : 0;
		// Only the first object's sheet is read. Every object's records are copied relative to
		// that sheet and its workbook's attribute library.
		this.srcSheet = (obj != null && obj.length > 0) ? obj[0].getCellObjectSheet() : null;
		this.auxBinder = this.srcSheet != null ? DoorsRegistry.getAuxBinder(srcSheet.getParent()) : null;

		this.sheetNumber = this.srcSheet != null ? this.srcSheet.getID() : -1;
		// Auxiliary sheet used as the copy target, looked up by the live sheet's ID.
		this.destSheet = this.auxBinder != null ? this.auxBinder.obtainSheet(sheetNumber) : null;

		this.srcLib = this.srcSheet != null ? this.srcSheet.getParent().getSharedAttrLib() : null;
		this.destLib = this.auxBinder != null ? this.auxBinder.getSharedAttrLib() : null;

		// Allocates the geometry arrays for every type that records identity and bounds. Types 0
		// and 2 skip them.
		if (type == 1 || type == -1 || type == 3 || type == 7 || type == 9 || type == 8 || type == 4 || type == 6
				|| type == 5 || type == 10 || type == 11)
		{
			this.id = new int[l];
			this.name = new String[l];
			this.width = new float[l];
			this.height = new float[l];
			this.xPositions = new float[l];
			this.yPositions = new float[l];
			this.loc = new Point2D[l];
			this.objectType = new int[l];
			this.shapeType = new int[l];
			this.appType = new int[l];
			// Types 4, 5, 7 and 8 keep no shape record.
			if (!(type == 4 || type == 5 || type == 7 || type == 8))
			{
				this.shapeLib = new int[l];
			}
			// Content records are kept only for types -1, 1, 3, 5 and 8.
			if (!(type == 4 || type == 6 || type == 7 || type == 9 || type == 10 || type == 11))
			{
				this.contentLib = new int[l];
			}

		}

		// Attribute index arrays are allocated for types -1, 0, 3, 7, 8, 9, 10 and 11.
		if (type == 0 || type == -1 || type == 3 || type == 7 || type == 9 || type == 8 || type == 10 || type == 11)
		{

			this.shareAttLib = new int[l];
			this.lineLib = new int[l];
			this.lineOtherLib = new int[l];
			this.fillLib = new int[l];
			this.shadowLib = new int[l];
			this.reflectLib = new int[l];
			this.shineLib = new int[l];
			this.threeDLib = new int[l];
			this.textLib = new int[l];

		}

		// Others arrays and comment visibility are kept for types -1, 2 and 10.
		if (type == 2 || type == -1 || type == 10)
		{
			shorts = new short[l][];
			commentVisible = new int[l];
		}

		int max = obj != null ? obj.length : 0;
		boolean hasResize = false;
		for (int i = 0; i < max; i++)
		{
			// Cleared for every object, so only object-type-20 objects that are resizing shift
			// their shape record below.
			hasResize = false;
			if (type == 1 || type == -1 || type == 3 || type == 7 || type == 9 || type == 8 || type == 4
					|| type == 6 || type == 5 || type == 10 || type == 11)
			{
				this.id[i] = obj[i].getObjectID();
				this.name[i] = obj[i].getName();
				this.width[i] = obj[i].getWidth();
				this.height[i] = obj[i].getHeight();
				// Starting from zero lets the addition after this branch give an absolute position
				// whether or not a parent centre was added.
				this.xPositions[i] = 0;
				this.yPositions[i] = 0;
				// 组合中的子对象，坐标要加上组合图形的中心点
				if (obj[i].getObjectType() == 20)
				{
					// If the object is not resizing, its parent's shape centre is added to its own
					// coordinates. With a centre of (100, 50) and an x of 10, the stored x is 110.
					// If it is resizing, `hasResize` is set instead.
					if (!obj[i].isResize())
					{
						Point2D point = ((ShapeObject) obj[i].getParentObject()).getShapeByPointer()
						        .getCenterPoint();
						this.xPositions[i] = (float) point.getX();
						this.yPositions[i] = (float) point.getY();
					}
					else
					{
						hasResize = true;
					}
				}
				// Adds the object's own coordinates onto the parent centre or onto zero.
				this.xPositions[i] += obj[i].getX();
				this.yPositions[i] += obj[i].getY();
				// 宽度或高度小于0时更改左上角坐标并取正值
				if (obj[i].isResize() == true)
				{
					// Example: x = 100 and width = -30 during a resize gives a stored x of 70 and
					// a width of 30. The height follows the same rule.
					if (this.width[i] < 0)
					{
						this.xPositions[i] = this.xPositions[i] + this.width[i];
						this.width[i] = -this.width[i];
					}
					if (this.height[i] < 0)
					{
						this.yPositions[i] = this.yPositions[i] + this.height[i];
						this.height[i] = -this.height[i];
					}
				}
				// Location point saved for `setLocationPoint` on restore.
				this.loc[i] = obj[i].getLocationPointForUndo();
				this.objectType[i] = obj[i].getObjectType();
				this.shapeType[i] = obj[i].getShapeType();
				this.appType[i] = obj[i].getApplicationType();
				if (!(type == 4 || type == 5 || type == 7 || type == 8))
				{
					// 保存图形前先移到组合中心点的相对位置，保存后再移回
					if (hasResize)
					{
						// For a resizing object of type 20, the live shape is moved by minus the
						// group's final centre before it is copied. It is moved back by the same
						// amount after the copy. The stored record therefore holds coordinates
						// relative to the group centre, and the live shape ends where it started.
						ShapeObject group = (ShapeObject) obj[i].getParentObject();
						if (group != null)
						{
							Point2D groupCenter = group.getFinalCenterPoint(1, 1, null);
							obj[i].getShapeByPointer().moveByValue((float) -groupCenter.getX(),
							                                       (float) -groupCenter.getY(),
							                                       (float) -groupCenter.getX(),
							                                       (float) -groupCenter.getY(), 0);
						}
					}
					// Copies the record at the object's shape pointer into the auxiliary sheet
					// under code 26. The returned index is what `restoreFromAux` later reads.
					this.shapeLib[i] = AttrUtil.copyObject(srcSheet, 26, obj[i].getShapePointer(), auxBinder,
					                                      26, -1, sheetNumber);
					if (hasResize)
					{
						ShapeObject group = (ShapeObject) obj[i].getParentObject();
						if (group != null)
						{
							Point2D groupCenter = group.getFinalCenterPoint(1, 1, null);
							// Reverses the earlier shift using a freshly computed group centre.
							obj[i].getShapeByPointer()
							        .moveByValue((float) groupCenter.getX(), (float) groupCenter.getY(),
							                     (float) groupCenter.getX(), (float) groupCenter.getY(), 0);
						}
					}

				}
				if (!(type == 4 || type == 6 || type == 7 || type == 9 || type == 10 || type == 11))
				{
					// Copies the object's content record under code 48 the same way.
					this.contentLib[i] = AttrUtil.copyObject(srcSheet, 48, obj[i].getDataPointer(),
					                                        auxBinder, 48, -1, sheetNumber);
				}

			}

			if (type == 0 || type == -1 || type == 3 || type == 7 || type == 9 || type == 8 || type == 10
					|| type == 11)
			{
				// Each attribute entry is copied from the live library into the auxiliary library.
				// `changeRef` then adds one reference to the copy at the same row, so the edit
				// holds on to it.
				this.shareAttLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                  obj[i].getSolidAttRow(),
				                                                  obj[i].getSharedAttrIndex(), sheetNumber);
				destLib.changeRef(obj[i].getSolidAttRow(),
				                       shareAttLib[i], 1);
				this.fillLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                              obj[i].getFillAttRow(), obj[i].getFillAttLib(),
				                                              sheetNumber);
				destLib.changeRef(obj[i].getFillAttRow(),
				                       fillLib[i], 1);
				this.lineLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                              obj[i].getLineAttRow(), obj[i].getLineAttLib(),
				                                              sheetNumber);
				destLib.changeRef(obj[i].getLineAttRow(),
				                       lineLib[i], 1);
				// The line-other entry uses the fill attribute row both for the copy and for the
				// reference count. The restore pass reads it from the same row.
				this.lineOtherLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                   obj[i].getFillAttRow(), obj[i].getLineOtherLib(),
				                                                   sheetNumber);
				destLib.changeRef(obj[i].getFillAttRow(),
				                       lineOtherLib[i], 1);
				// Shadow, reflection and shine are copied first and their references are added
				// together afterwards. Each copy gets exactly one added reference, as the other
				// families do.
				this.shadowLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                obj[i].getShadowAttRow(), obj[i].getShadowAttLib(),
				                                                sheetNumber);
				this.reflectLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                 obj[i].getReflectAttRow(), obj[i].getReflectAttLib(),
				                                                 sheetNumber);
				this.shineLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                               obj[i].getShineAttRow(), obj[i].getShineAttLib(),
				                                               sheetNumber);
				destLib.changeRef(obj[i].getShadowAttRow(),
				                       shadowLib[i], 1);
				destLib.changeRef(obj[i].getReflectAttRow(),
				                       reflectLib[i], 1);
				destLib.changeRef(obj[i].getShineAttRow(),
				                       shineLib[i], 1);
				this.threeDLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                obj[i].getThreeDAttRow(), obj[i].getThreeDAttLib(),
				                                                sheetNumber);
				destLib.changeRef(obj[i].getThreeDAttRow(),
				                       threeDLib[i], 1);
				this.textLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                              obj[i].getTextAttRow(), obj[i].getTextAttLib(),
				                                              sheetNumber);
				destLib.changeRef(obj[i].getTextAttRow(),
				                       textLib[i], 1);
			}

			if (type == 2 || type == -1 || type == 10)
			{
				// A null others array is stored as null, and `restoreOthers` receives that null
				// later.
				if (((AbstractDoorsObject) obj[i]).getOthers() == null)
				{
					shorts[i] = null;
				}
				else
				{
					short[] comment = ((AbstractDoorsObject) obj[i]).getOthers();
					// The array returned by `copyOthersToAux` is cloned before it is edited, so
					// the writes below touch only this edit's copy.
					short[] tempComment = AttrUtil.copyOthersToAux(((AbstractDoorsObject) obj[i]).getOthers(),
					                                               srcSheet, auxBinder, sheetNumber);
					shorts[i] = tempComment.clone();
					// Scans the live array in steps of three. At the first entry tagged 0x400D,
					// the int held in its next two shorts is written into the copy at the same
					// offset. That entry therefore keeps the live value instead of the value
					// produced by the auxiliary copy. Later matches are ignored.
					for (int j = 0; j < comment.length; j += 3)
					{
						if (comment[j] == 0x400D)
						{
							int value = AttrUtil.toInt(comment[j + 1], comment[j + 2]);

							AttrUtil.putInt(shorts[i], j + 1, value);

							break;
						}
					}
				}
				// Comment visibility is saved alongside the others array and restored with it.
				commentVisible[i] = obj[i].getCommentVisible();
			}
		}
	}

	/**
	 * Swaps live and stored state for every object. First it captures the live state into the old*
	 * arrays. Then it writes the stored state back, re-lays out text, and updates groups, anchors
	 * and connectors. Finally it makes the captured state the stored state. Only the relevant code
	 * runs for each category selected by `type`.
	 */
	private void undoOrRedo()
	{
		// Every path out of this method clears the flag again, including the early return.
		ShapeHandleUtil.inUndoRedo = true;
		int length = objects.length;
		// With no objects, or a null first object, nothing is changed.
		if (objects.length == 0 || objects[0] == null)
		{
			ShapeHandleUtil.inUndoRedo = false;
			return;
		}

		if (type == 1 || type == -1 || type == 3 || type == 7 || type == 9 || type == 8 || type == 4 || type == 6
				|| type == 5 || type == 10 || type == 11)
		{

			// The old* arrays are allocated on the first call only and reused after that. Their
			// length matches `objects`.
			if (oldId == null)
			{
				this.oldId = new int[length];
				this.oldName = new String[length];
				this.oldWidth = new float[length];
				this.oldHeight = new float[length];
				this.oldX = new float[length];
				this.oldY = new float[length];
				this.oldLoc = new Point2D[length];
				this.oldObjectType = new int[length];
				this.oldShapeType = new int[length];
				this.oldAppType = new int[length];
				if (!(type == 4 || type == 5 || type == 7 || type == 8))
				{
					this.oldShapeLib = new int[length];
				}
				if (!(type == 4 || type == 6 || type == 7 || type == 9 || type == 10))
				{
					this.oldContentLib = new int[length];
				}
			}

		}

		if (type == 0 || type == -1 || type == 3 || type == 7 || type == 9 || type == 8 || type == 10 || type == 11)
		{

			if (oldShareAttLib == null)
			{
				this.oldShareAttLib = new int[length];
				this.oldFillAttLib = new int[length];
				this.oldLineAttLib = new int[length];
				this.oldLineOtherAttLib = new int[length];
				this.oldShadowAttLib = new int[length];
				this.oldReflectAttLib = new int[length];
				this.oldShineAttLib = new int[length];
				this.oldThreeDAttLib = new int[length];
				this.oldTextAttLib = new int[length];
			}

		}

		// oldCommentVisible is allocated with oldShorts and is filled during every capture. The
		// restore pass reapplies the value stored by the previous capture.
		if (type == 2 || type == -1 || type == 10)
		{
			if (oldShorts == null)
			{
				oldShorts = new short[length][];
				oldCommentVisible = new int[length];
			}
		}

		// The sheet and library fields are reloaded on every call, because the previous call left
		// them swapped.
		srcSheet = objects[0].getCellObjectSheet();
		destSheet = auxBinder.getSheetByIndex(sheetNumber);
		srcLib = srcSheet.getParent().getSharedAttrLib();
		destLib = auxBinder.getSharedAttrLib();

		// Capture pass. It mirrors the constructor for the same categories but writes into the
		// old* arrays, so the state that is live now can be restored by the next call.
		for (int i = 0; i < objects.length; i++)
		{
			if (type == 1 || type == -1 || type == 3 || type == 7 || type == 9 || type == 8 || type == 4
					|| type == 6 || type == 5 || type == 10 || type == 11)
			{
				this.oldId[i] = objects[i].getObjectID();
				this.oldName[i] = objects[i].getName();
				this.oldWidth[i] = objects[i].getWidth();
				this.oldHeight[i] = objects[i].getHeight();
				this.oldX[i] = 0;
				this.oldY[i] = 0;
				// As in the constructor, a non-resizing object of type 20 is stored with its
				// parent's shape centre added.
				if (objects[i].getObjectType() == 20)
				{
					if (!objects[i].isResize())
					{
						Point2D point = ((ShapeObject) objects[i].getParentObject()).getShapeByPointer()
						        .getCenterPoint();
						this.oldX[i] = (float) point.getX();
						this.oldY[i] = (float) point.getY();
					}
				}
				this.oldX[i] += objects[i].getX();
				this.oldY[i] += objects[i].getY();
				this.oldLoc[i] = objects[i].getLocationPointForUndo();
				this.oldObjectType[i] = objects[i].getObjectType();
				this.oldShapeType[i] = objects[i].getShapeType();
				this.oldAppType[i] = objects[i].getApplicationType();
				if (!(type == 4 || type == 5 || type == 7 || type == 8))
				{
					this.oldShapeLib[i] = AttrUtil.copyObject(srcSheet, 26,
					                                         objects[i].getShapePointer(), auxBinder, 26,
					                                         -1, sheetNumber);
				}
				if (!(type == 4 || type == 6 || type == 7 || type == 9 || type == 10 || type == 11))
				{
					this.oldContentLib[i] = AttrUtil.copyObject(srcSheet, 48,
					                                           objects[i].getDataPointer(), auxBinder, 48, -1,
					                                           sheetNumber);
				}
			}

			if (type == 0 || type == -1 || type == 3 || type == 7 || type == 9 || type == 8 || type == 10
					|| type == 11)
			{
				// Copies the live attribute entries into the auxiliary library. The indices go
				// into the old* arrays and replace the stored ones at the end.
				this.oldShareAttLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                     objects[i].getSolidAttRow(),
				                                                     objects[i].getSharedAttrIndex(),
				                                                     sheetNumber);
				this.oldFillAttLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                    objects[i].getFillAttRow(), objects[i].getFillAttLib(),
				                                                    sheetNumber);
				this.oldLineAttLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                    objects[i].getLineAttRow(), objects[i].getLineAttLib(),
				                                                    sheetNumber);
				this.oldLineOtherAttLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                         objects[i].getFillAttRow(), objects[i].getLineOtherLib(),
				                                                         sheetNumber);
				this.oldShadowAttLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                      objects[i].getShadowAttRow(), objects[i].getShadowAttLib(),
				                                                      sheetNumber);
				this.oldReflectAttLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                       objects[i].getReflectAttRow(), objects[i].getReflectAttLib(),
				                                                       sheetNumber);
				this.oldShineAttLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                     objects[i].getShineAttRow(), objects[i].getShineAttLib(),
				                                                     sheetNumber);
				this.oldThreeDAttLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                      objects[i].getThreeDAttRow(), objects[i].getThreeDAttLib(),
				                                                      sheetNumber);
				this.oldTextAttLib[i] = SharedAttrLib.copyAttr(srcLib, destLib,
				                                                    objects[i].getTextAttRow(), objects[i].getTextAttLib(),
				                                                    sheetNumber);
			}

			if (type == 2 || type == -1 || type == 10)
			{
				// Captures the live others array the same way as the constructor, including the
				// 0x400D entry kept at its live value.
				if (((AbstractDoorsObject) objects[i]).getOthers() == null)
				{
					oldShorts[i] = null;
				}
				else
				{
					short[] comment = ((AbstractDoorsObject) objects[i]).getOthers();
					short[] tempComment = AttrUtil.copyOthersToAux(((AbstractDoorsObject) objects[i]).getOthers(),
					                                               srcSheet,
					                                               auxBinder, sheetNumber);
					oldShorts[i] = tempComment.clone();
					for (int j = 0; j < comment.length; j += 3)
					{
						if (comment[j] == 0x400D)
						{
							int value = AttrUtil.toInt(comment[j + 1], comment[j + 2]);

							AttrUtil.putInt(oldShorts[i], j + 1, value);
							break;
						}
					}
				}
				oldCommentVisible[i] = objects[i].getCommentVisible();
			}
		}

		// 调换新旧结构
		SharedAttrLib temp;
		// After the swap, `srcLib` and `srcSheet` are the auxiliary copies holding the stored
		// state, and `destLib` and `destSheet` are the live ones. The restore calls below read
		// from src and write into dest.
		temp = srcLib;
		srcLib = destLib;
		destLib = temp;
		DoorsSheet ts;
		ts = srcSheet;
		srcSheet = destSheet;
		destSheet = ts;

		// Collects the first object of each linked text chain, with no duplicates, so each chain
		// is fully laid out only once at the end.
		Vector tableGroup = null;
		for (int i = 0; i < objects.length; i++)
		{
			// Flip flags are read before the restore so that groups can later be flipped by
			// whatever difference the restore produced.
			boolean horizontalFlip = objects[i].isHorizontalFlip();
			boolean verticalFlip = objects[i].isVerticalFlip();

			// Restores the others array from the auxiliary copy into the live sheet, reapplies
			// comment visibility and sets the shadow image flag.
			if (type == 2 || type == -1 || type == 10)
			{
				((AbstractDoorsObject) objects[i]).setOthers(
				                                                   AttrUtil.restoreOthers(shorts[i],
				                                                                          srcSheet,
				                                                                          destSheet,
				                                                                          sheetNumber,
				                                                                          sheetNumber));
				objects[i].setCommentVisible(commentVisible[i]);
				objects[i].setShadowImageFlag(true);
			}

			if (type == 0 || type == -1 || type == 3 || type == 7 || type == 9 || type == 8 || type == 10
					|| type == 11)
			{
				// For every attribute family the same rule applies. If the object's fill attribute
				// row is 201326602, the live entry at the object's current index is replaced in
				// place with the stored entry. Otherwise `restoreAttrFromAux` copies the stored
				// entry back and its result becomes the object's new index.
				objects[i].setShareAttLib(objects[i].getFillAttRow() == 201326602
				                          ? destLib.replaceAttr(201326602,
				                                                ((AbstractDoorsObject) objects[i]).getSharedAttrIndex(),
				                                                srcLib.getEntry(201326602,
				                                                               shareAttLib[i]))
				                          : SharedAttrLib.restoreAttrFromAux(srcLib, destLib,
				                                                             objects[i].getSolidAttRow(),
				                                                             shareAttLib[i], sheetNumber, sheetNumber));

				objects[i].setFillAttLib(objects[i].getFillAttRow() == 201326602
				                         ? destLib.replaceAttr(201326602,
				                                               objects[i].getFillAttLib(),
				                                               srcLib.getEntry(201326602,
				                                                              fillLib[i]))
				                         : SharedAttrLib.restoreAttrFromAux(srcLib, destLib,
				                                                            objects[i].getFillAttRow(),
				                                                            fillLib[i], sheetNumber, sheetNumber));

				// An object under text editing gets its view background reset to the fill colour
				// that was just restored.
				if (objects[i].isEditing())
				{
					Color back = ShapeHandleUtil.getFillColor(objects[i]);
					((SimpleTextView) objects[i].getDataByPointer().getEditor())
							.setViewBackground(back);
				}
				objects[i].setLineAttLib(
				                                     objects[i].getFillAttRow() == 201326602
				                                     ? destLib.replaceAttr(201326602,
				                                                           objects[i].getLineAttLib(),
				                                                           srcLib.getEntry(201326602,
				                                                                          lineLib[i]))
				                                     : SharedAttrLib.restoreAttrFromAux(srcLib,
				                                                                        destLib, objects[i].getLineAttRow(),
				                                                                        lineLib[i], sheetNumber,
				                                                                        sheetNumber));

				// Marks the shape's arrows as changed once the line attributes have been restored.
				objects[i].getShapeByPointer().setArrowChange();
				objects[i].setLineOtherLib(
				                                       objects[i].getFillAttRow() == 201326602
				                                       ? destLib.replaceAttr(201326602,
				                                                             objects[i].getLineOtherLib(),
				                                                             srcLib.getEntry(201326602,
				                                                                            lineOtherLib[i]))
				                                       : SharedAttrLib.restoreAttrFromAux(srcLib,
				                                                                          destLib, objects[i].getFillAttRow(),
				                                                                          lineOtherLib[i], sheetNumber,
				                                                                          sheetNumber));
				// Placeholder information is reset between the line-other and shadow restores.
				ShapeFunctions.resetPlaceHolderInfo(objects[i], 3);
				objects[i].setShadowAttLib(
				                                       objects[i].getFillAttRow() == 201326602
				                                       ? destLib.replaceAttr(201326602,
				                                                             objects[i].getShadowAttLib(),
				                                                             srcLib.getEntry(201326602,
				                                                                            shadowLib[i]))
				                                       : SharedAttrLib.restoreAttrFromAux(srcLib,
				                                                                          destLib, objects[i].getShadowAttRow(),
				                                                                          shadowLib[i], sheetNumber,
				                                                                          sheetNumber));

				objects[i].setReflectAttLib(
				                                        objects[i].getFillAttRow() == 201326602
				                                        ? destLib.replaceAttr(201326602,
				                                                              objects[i].getReflectAttLib(),
				                                                              srcLib.getEntry(201326602,
				                                                                             reflectLib[i]))
				                                        : SharedAttrLib.restoreAttrFromAux(srcLib,
				                                                                           destLib, objects[i].getReflectAttRow(),
				                                                                           reflectLib[i], sheetNumber,
				                                                                           sheetNumber));
				objects[i].setShineAttLib(
				                                      objects[i].getFillAttRow() == 201326602
				                                      ? destLib.replaceAttr(201326602,
				                                                            objects[i].getShineAttLib(),
				                                                            srcLib.getEntry(201326602,
				                                                                           shineLib[i]))
				                                      : SharedAttrLib.restoreAttrFromAux(srcLib,
				                                                                         destLib, objects[i].getShineAttRow(),
				                                                                         shineLib[i], sheetNumber,
				                                                                         sheetNumber));
				objects[i].setThreeDAttLib(
				                                       objects[i].getFillAttRow() == 201326602
				                                       ? destLib.replaceAttr(201326602,
				                                                             objects[i].getThreeDAttLib(),
				                                                             srcLib.getEntry(201326602,
				                                                                            threeDLib[i]))
				                                       : SharedAttrLib.restoreAttrFromAux(srcLib,
				                                                                          destLib, objects[i].getThreeDAttRow(),
				                                                                          threeDLib[i], sheetNumber,
				                                                                          sheetNumber));
				objects[i].setTextAttLib(
				                                     objects[i].getFillAttRow() == 201326602
				                                     ? destLib.replaceAttr(201326602,
				                                                           objects[i].getTextAttLib(),
				                                                           srcLib.getEntry(201326602,
				                                                                          textLib[i]))
				                                     : SharedAttrLib.restoreAttrFromAux(srcLib,
				                                                                        destLib, objects[i].getTextAttRow(),
				                                                                        textLib[i], sheetNumber,
				                                                                        sheetNumber));
				// Forces the path to be recalculated and flags the shape as changed with code 2
				// after the attributes are swapped.
				objects[i].setRecalPath(true);

				objects[i].setShapeChanged(2);

			}
			if (type == 1 || type == -1 || type == 3 || type == 7 || type == 9 || type == 8 || type == 4
					|| type == 6 || type == 5 || type == 10 || type == 11)
			{
				// Identity and location are restored before the bounds and the shape record.
				objects[i].setObjectID(id[i]);
				objects[i].setName(name[i]);
				objects[i].setLocationPoint(loc[i]);
				// Painting is allowed while the bounds are reset. The previous setting is put back
				// afterwards.
				boolean oldPaintSkipped = ShapeHelper.isPaintSkipped();
				ShapeHelper.setPaintSkipped(false);
				// While `moveTogether` is set, a canvas scales its contents with the new bounds.
				// Scaling is switched off again below.
				if (moveTogether && objects[i] instanceof CanvasObject)
				{
					((CanvasObject) objects[i]).setScaleCanvas(true);
				}
				// Stored bounds are applied directly only for types 4, 5, 7, 8, 9, 10 and 11, or
				// for composite objects or a non-zero node type. For other cases the geometry
				// comes from the shape record restored below. `setUndo(true)` brackets the call,
				// and content changes are turned off during it.
				if (type == 4 || type == 5 || type == 7 || type == 8 || type == 9 || type == 10 || type == 11
						|| objects[i].isComposite()
						|| objects[i].getNodeType() != 0)
				{
					objects[i].setChangeContent(false);
					objects[i].setUndo(true);
					objects[i].setBounds(xPositions[i], yPositions[i], width[i], height[i]);
					objects[i].setUndo(false);
				}

				// If restoring the bounds changed a group's flip state, the group is flipped on
				// that axis again. For example, a group that was flipped horizontally before the
				// restore and is not flipped after `setBounds` gets flipped horizontally.
				if (objects[i].isGroup())
				{
					RotateOrFlipSupport.flipShape(objects[i],
					                                   horizontalFlip != objects[i].isHorizontalFlip(),
					                                   verticalFlip != objects[i].isVerticalFlip());
				}
				objects[i].setChangeContent(true);
				if (moveTogether && objects[i] instanceof CanvasObject)
				{
					((CanvasObject) objects[i]).setScaleCanvas(false);
				}
				ShapeHelper.setPaintSkipped(oldPaintSkipped);
				// Coordinate state, object type, shape type and application type are written after
				// the bounds. The application type is narrowed to a byte.
				objects[i].setCoordinateState((byte) 1);
				objects[i].setObjectType(this.objectType[i]);
				objects[i].setShapeType(this.shapeType[i]);
				objects[i].setApplicationType((byte) this.appType[i]);

				if (!(type == 4 || type == 5 || type == 7 || type == 8))
				{
					// Copies the stored shape record (code 26) back into the live sheet. The
					// result becomes the object's shape pointer.
					int newShapePoiner = AttrUtil.restoreFromAux(srcSheet, 26,
					                                             shapeLib[i], destSheet, 26,
					                                             objects[i].getShapePointer(),
					                                             sheetNumber, sheetNumber);

					objects[i].setShapePointer(newShapePoiner);
					// Resets the shape-changed code and updates the parent's position after the
					// new shape record is attached.
					objects[i].setShapeChanged(0);
					objects[i].changeParentPos();
					SharedAttrLib lib = objects[i].getShareAttLib();
					int attrRow = objects[i].getFillAttRow();
					int attrIndex = objects[i].getFillAttLib();
					// 渐变填充且满足类型和角度条件时重新处理填充信息
					if (FillPaintKit.isFillOn(lib, attrRow,
					                                attrIndex))
					{
						// Only fill type 0 with gradient style 5 invalidates the cached fill
						// information. Any other fill keeps its cache.
						if (FillPaintKit.getFillType(lib, attrRow, attrIndex) == 0)
						{
							if (FillPaintKit.getGradientStyle(lib, attrRow, attrIndex) == 5)
							{
								objects[i].getFillInfo().invalidate();
							}
						}
					}
					objects[i].getShapeByPointer().setChanged(true);
				}

				if (!(type == 4 || type == 6 || type == 7 || type == 9 || type == 10 || type == 11))
				{
					// Copies the stored content record (code 48) back. The editor behind the new
					// pointer, when there is one, is pointed at this object again.
					int newContPoiner = AttrUtil.restoreFromAux(srcSheet, 48,
					                                            contentLib[i], destSheet, 48,
					                                            objects[i].getDataPointer(),
					                                            sheetNumber, sheetNumber);

					objects[i].setDataPointer(newContPoiner);
					ShapeEditor data = objects[i].getDataByPointer();
					if(data!=null)
					{
						data.setSolidObject(objects[i]);
					}
				}
			}

			// The recalc flag is set only around `resetContentSize`. The graphics font size is
			// then reset through the text helper.
			objects[i].setRecalc(true);
			objects[i].resetContentSize(mediator);
			objects[i].setRecalc(false);
			app.editor.control.WordPageHelper control = TextControl.getTextHelper();
			control.resetFontSizeForGraphics(objects[i]);

			ShapeEditor data = objects[i].getDataByPointer();
			// Re-layout happens only when `needReset` is set and the content editor is a
			// `TextObjectEditor`.
			if (needReset && data != null && (data instanceof TextObjectEditor))
			{
				// 链接的文本框先不完整布局，收集链首对象，最后统一布局
				if (objects[i].getApplicationType() == 1
						&& ShapeHelper.isLinked(objects[i]))
				{
					// Linked text boxes with application type 1 get a partial layout here. Their
					// chain head is queued in `tableGroup` for one full layout after the loop.
					if (tableGroup == null)
					{
						tableGroup = new Vector();
					}
					((TextObjectEditor) data).dolayout(false);
					ShapeObject parent = SolidLinkUtils.getFirstSolidInLink(objects[i]);
					if (!tableGroup.contains(parent))
					{
						tableGroup.add(parent);
					}
				}
				else
				{
					((TextObjectEditor) data).dolayout();
					// An unlinked text editor is fully laid out at once, and its text box is
					// recalculated with code 2.
					mediator.getView().recalcTextBox(objects[i], 2);
				}
			}
			// Absorb points are marked changed on the outermost group, or on the object itself
			// when it has no group. The absorb state is then cleared.
			ShapeObject rootGroup = CanvasUtil.getGroupOf(objects[i]);
			if (rootGroup == null)
			{
				rootGroup = objects[i];
			}
			AbsorbPointHelper.markPointChanged(rootGroup, true);
			AbsorbPointHelper.setAbsorbState(false, null, null, false);
		}

		// Gives each collected chain head a full layout, once per chain.
		if (tableGroup != null)
		{
			for (int k = 0; k < tableGroup.size(); k++)
			{
				ShapeEditor data1 = ((ShapeObject) tableGroup.get(k)).getDataByPointer();
				if (data1 instanceof TextObjectEditor)
				{
					((TextObjectEditor) data1).dolayout();
				}
			}
		}

		// Runs after every object has been restored. Each containing group recalculates its
		// bounds, and each top-level object updates its cell anchors from the workbook.
		for (int j =0; j < objects.length; j++)
		{
			if (objects[j] == null)
			{
				continue;
			}
			Group group = CanvasUtil.getGroupOf(objects[j]);
			if (group != null)
			{
				group.setRecalcBounds(true);
			}
			if (objects[j].getParentObject() == null)
			{
				ShapeHandleUtil.updateCellAnchorsFromBook(objects[j]);
			}
		}

		// Moves the captured live state into the stored fields, so the next undo or redo restores
		// what was live before this call. For example, after an undo the stored fields hold the
		// pre-undo state, which redo then puts back.
		for (int i = 0; i < this.objects.length; i++)
		{
			if (type == 0 || type == -1 || type == 3 || type == 7 || type == 9 || type == 8 || type == 10
					|| type == 11)
			{
				this.shareAttLib[i] = oldShareAttLib[i];
				fillLib[i] = oldFillAttLib[i];
				lineLib[i] = oldLineAttLib[i];
				lineOtherLib[i] = oldLineOtherAttLib[i];
				shadowLib[i] = oldShadowAttLib[i];
				reflectLib[i] = oldReflectAttLib[i];
				shineLib[i] = oldShineAttLib[i];
				threeDLib[i] = oldThreeDAttLib[i];
				textLib[i] = oldTextAttLib[i];

			}
			if (type == 2 || type == -1 || type == 10)
			{
				// Copies the outer array of captured others. The inner arrays are shared with
				// `oldShorts`, which the next capture overwrites slot by slot.
				shorts = oldShorts.clone();
				commentVisible[i] = oldCommentVisible[i];
			}
			if (type == 1 || type == -1 || type == 3 || type == 7 || type == 9 || type == 8 || type == 4
					|| type == 6 || type == 5 || type == 10 || type == 11)
			{
				this.id[i] = oldId[i];
				this.name[i] = oldName[i];
				this.width[i] = oldWidth[i];
				this.height[i] = oldHeight[i];
				this.xPositions[i] = oldX[i];
				this.yPositions[i] = oldY[i];
				loc[i] = oldLoc[i];
				objectType[i] = oldObjectType[i];
				shapeType[i] = oldShapeType[i];
				appType[i] = oldAppType[i];
				if (!(type == 4 || type == 5 || type == 7 || type == 8))
				{
					shapeLib[i] = oldShapeLib[i];
				}
				if (!(type == 4 || type == 6 || type == 7 || type == 9 || type == 10 || type == 11))
				{
					contentLib[i] = oldContentLib[i];
				}
			}

			// When `isShapeTypeOf` accepts the shape type, the shape is treated as a `Connector`,
			// and its aim is updated from the restored object.
			if (ShapeAttributeUtils.isShapeTypeOf(
			                                              objects[i].getShapeType()))
			{
				Connector shape1 = (Connector) objects[i]
				        .getShapeByPointer();
				shape1.updateAimByPoint(objects[i]);
			}
		}

		// View updates run only when there is a mediator with a view. Editor bounds and background
		// are refreshed before the optional holder update and state event.
		if (mediator != null && mediator.getView() != null)
		{
			EditHandler view = mediator.getView();
			view.resetEditorBounds();
			view.changeEditorBackground();
			if (needReset && objects[0].getApplicationType() == 2)
			{
				mediator.updateHolder(objects, 8);
			}
			if (needFireState)
			{
				// The change event covers every object in this edit and is fired only when the
				// constructor asked for it.
				mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(view, objects, false));
			}
		}
		ShapeHandleUtil.inUndoRedo = false;
	}

	/**
	 * Redoes the edit. First the super class is called for the redo; if
	 * that succeeds, the stored state is swapped back in.
	 */
	@Override
	public boolean redo()
	{
		if (!super.redo())
		{
			return false;
		}
		// Uses the same routine as `undo()`. The swap at the end of `undoOrRedo` makes it restore
		// whichever state is not live.
		undoOrRedo();
		return true;
	}

	/**
	 * Undoes the edit. First the super class is called for the undo; if
	 * that succeeds, the stored state is swapped back in.
	 */
	@Override
	public boolean undo()
	{
		if (!super.undo())
		{
			return false;
		}
		// Nothing is restored if the superclass refuses the undo.
		undoOrRedo();
		return true;
	}
}

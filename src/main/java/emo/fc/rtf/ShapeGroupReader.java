/*
 * Builds one grouped shape or drawing canvas from a parsed shape-group element. startElement,
 * applyAttribute, intAttribute and the characters/endElement pair record flags, alignment, insets,
 * bounds and nine numeric slots in fields. Nested point-list and group readers pushed on the
 * reader add their shapes to members. close then wraps members in a CanvasObject or Group, applies
 * the recorded settings and registers it in the document. It then either hands it to the reader as
 * a floating frame or adds it to outputList. dispose nulls fields that close reads, so it must
 * come after close.
 */
package emo.fc.rtf;

import text.chars.ScaleFactors;
import app.editor.ShapeObject;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.simpletext.model.ElementUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;

import java.util.ArrayList;

public class ShapeGroupReader extends BaseHandler 
{
	/**
	 * Set by key 3081578 whatever its value; chooses CanvasObject over Group in close.
	 */
	private boolean canvasMode;
	private boolean horizontalFlip;
	private boolean hasLayerTarget;
	private boolean inTextElement;
	private boolean verticalFlip;
	private boolean lockRatio;
	private boolean displayFlag;
	private boolean wrapFlag;
	private boolean shadowFlag;
	private boolean anchorLock;
	private boolean tableLayout;
	private boolean allowOverlap;
	private boolean accumulateText;
	private boolean awaitingName;
	/**
	 * When true, close adds the finished object to outputList; when false, it goes to the reader.
	 */
	private boolean topLevel;
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int boundLeft;
	private int boundTop;
	private int boundRight;
	private int boundBottom;
	private int insetLeft;
	private int insetTop;
	private int insetRight;
	private int insetBottom;
	/**
	 * Hash of the name text captured in a text element, or -1 when none is pending; endElement
	 * passes it to applyAttribute as the key.
	 */
	private int pendingHash;
	private float rotateAngle;
	private String alternativeText;
	private String pendingText;
	/**
	 * Nine slots filled by intAttribute: 0 to 3 are the box used when topLevel is false, 4 the
	 * object ID, 5 and 7 layout arguments, 6 the wrap type, and 8 the registration key.
	 */
	protected int[] numericAttrs;
	private DoorsSheet document;
	/**
	 * Shapes added by child readers; in canvas mode close replaces it with the list minus its
	 * first entry.
	 */
	private ArrayList<ShapeObject> members;
	ArrayList<ShapeObject> outputList;
	private byte horAlignTo;
	private byte verAlignTo;
	private byte horAlignType;
	private byte verAlignType;
	/**
	 * Interleaved x, y pairs; stays null unless a non-empty point list was parsed.
	 */
	float[] surroundPoints;

	public ShapeGroupReader(WordDocumentReader reader, boolean topLevel, ArrayList<ShapeObject> outputList) {
		super(reader);
		this.tableLayout = true;
		this.allowOverlap = true;
		this.rotateAngle = 0.0f;
		// Left and top insets default to 114300 and right and bottom to 0; close divides each by
		// 12700, so the default gives 9 times Units.unit.
		this.insetLeft = 114300;
		this.insetTop = 114300;
		this.numericAttrs = new int[9];
		this.horAlignTo = 2;
		this.verAlignTo = 2;
		this.horAlignType = -1;
		this.verAlignType = -1;
		this.pendingHash = -1;
		this.pendingText = "";
		this.topLevel = topLevel;
		this.outputList = outputList;
		this.members = new ArrayList<ShapeObject>();
		this.document = reader.auxSheet2;
	}

	// Attribute keys are hash codes of the attribute names
	public void applyAttribute(final int keyId, final String value) {
		// Boolean keys are true only for the exact text "1", and each numeric key passes
		// NumberUtil2.parseInt a fallback equal to the field's constructor default.
		switch (keyId) {
		case -191726872:
		case -1306825547: {
			this.horizontalFlip = "1".equals(value);
			return;
		}
		case -191726858:
		case -1306825533: {
			this.verticalFlip = "1".equals(value);
			return;
		}
		case -40300674: {
			// Fixed-point degrees, normalized to a non-negative angle
			this.rotateAngle = NumberUtil2.parseInt(value, 0) / 65536.0f;
			while (this.rotateAngle < 0.0f) {
				this.rotateAngle += 360.0f;
			}
			return;
		}
		case -2121706758: {
			this.displayFlag = "1".equals(value);
			return;
		}
		case -1857318844: {
			this.allowOverlap = "1".equals(value);
			return;
		}
		case 1895316343: {
			this.tableLayout = "1".equals(value);
			return;
		}
		case 1841663611: {
			this.shadowFlag = "1".equals(value);
			return;
		}
		case 1385154895: {
			this.wrapFlag = "1".equals(value);
			return;
		}
		case 3081578: {
			this.canvasMode = true;
			return;
		}
		case 3446932: {
			this.horAlignType = (byte)NumberUtil2.parseInt(value, -1);
			return;
		}
		case 3446946: {
			this.verAlignType = (byte)NumberUtil2.parseInt(value, -1);
			return;
		}
		case -1797592286: {
			this.lockRatio = "1".equals(value);
			return;
		}
		case 1980451819: {
			this.insetLeft = NumberUtil2.parseInt(value, 114300);
			return;
		}
		case 1270125240: {
			this.insetTop = NumberUtil2.parseInt(value, 114300);
			return;
		}
		case -1746686384: {
			this.insetRight = NumberUtil2.parseInt(value, 0);
			return;
		}
		case 1774602064: {
			this.insetBottom = NumberUtil2.parseInt(value, 0);
			return;
		}
		case -391265469: {
			this.horAlignTo = (byte)NumberUtil2.parseInt(value, 2);
			return;
		}
		case -391265455: {
			this.verAlignTo = (byte)NumberUtil2.parseInt(value, 2);
			return;
		}
		case -568618749: {
			this.boundRight = NumberUtil2.parseInt(value, 0);
			return;
		}
		case -899438556: {
			this.boundBottom = NumberUtil2.parseInt(value, 0);
			return;
		}
		case 506351190: {
			this.startY = NumberUtil2.parseInt(value, 0);
			return;
		}
		case 268067210: {
			this.endY = NumberUtil2.parseInt(value, 0);
			return;
		}
		case 1270158045: {
			this.endX = NumberUtil2.parseInt(value, 0);
			return;
		}
		case 1638785817: {
			// Each point is divided by 216 on both axes, so (432, 216) becomes (2.0, 1.0); an
			// empty list leaves surroundPoints unchanged.
			final ArrayList<float[]> list = PointListParser.parsePointList(value);
			final int pointCount = list.size();
			if (pointCount > 0) {
				this.surroundPoints = new float[pointCount * 2];
				for (int i = 0; i < pointCount; ++i) {
					final float[] point = list.get(i);
					this.surroundPoints[i * 2] = point[0] / 216.0f;
					this.surroundPoints[i * 2 + 1] = point[1] / 216.0f;
				}
			}
			return;
		}
		case -1483230426: {
			this.startX = NumberUtil2.parseInt(value, 0);
			return;
		}
		case 1089853504: {
			this.boundLeft = NumberUtil2.parseInt(value, 0);
			return;
		}
		case -934666756: {
			this.boundTop = NumberUtil2.parseInt(value, 0);
			return;
		}
		case -2043674343: {
			this.alternativeText = value;
		}
		default: {
		}
	}
}

	@Override
	public boolean intAttribute(final int keyId, final int value) {
		switch (keyId) {
		case 2067892034: {
			this.numericAttrs[0] = value;
			return true;
		}
		case -903117126: {
			this.numericAttrs[1] = value;
			return true;
		}
		case -314195391: {
			this.numericAttrs[2] = value;
			return true;
		}
		case -1602249050: {
			this.numericAttrs[3] = value;
			return true;
		}
		case -903125012: {
			this.numericAttrs[4] = value;
			return true;
		}
		case 109414614: {
			this.numericAttrs[5] = value;
			return true;
		}
		case -903114155: {
			this.numericAttrs[6] = value;
			return true;
		}
		case 745461934: {
			this.numericAttrs[7] = value;
			return true;
		}
		case 3529503: {
			// Only this slot sets hasLayerTarget, which makes close register the object under
			// numericAttrs[8] instead of adding a layer.
			this.hasLayerTarget = true;
			this.numericAttrs[8] = value;
			return true;
		}
		default: {
			return super.intAttribute(keyId, value);
		}
	}
}

	@Override
	public void characters(final String s) {
		// Inside a text element, the first chunk after element 3675 becomes pendingHash, and
		// chunks inside element 3683 are concatenated into pendingText; text outside goes to
		// BaseHandler.
		if (this.inTextElement) {
			if (this.awaitingName) {
				this.pendingHash = s.hashCode();
				this.awaitingName = false;
			}
			if (this.accumulateText) {
				this.pendingText += s;
			}
		} else {
			super.characters(s);
		}
	}

	@Override
	public void beginContent() {
		super.beginContent();
	}

	@Override
	public void close() 
	{
		try {
			// An empty group builds nothing and adds nothing to any list.
			int elementCount = this.members.size();
			if (elementCount == 0) {
				return;
			}
			CompositeObject object;
			ArrayList<ShapeObject> arrayList;
			int firstLineLib;
			int firstFillLib;
			int firstLineOtherLib;
			int firstShadowLib;
			int firstThreeDLib;
			// In canvas mode the first member is not put in the canvas. Its line, fill, shadow and
			// 3-D libs are saved and applied after the default style, and members becomes the
			// remaining entries so later loops skip it.
			if (this.canvasMode) {
				object = new CanvasObject(this.document, null);
				object.setFCReadFlag(true);
				object.setApplicationType((byte)1);
				firstLineLib = -1;
				firstFillLib = -1;
				firstLineOtherLib = -1;
				firstShadowLib = -1;
				firstThreeDLib = -1;
				arrayList = null;
				// The first member only supplies the canvas attributes
				for (int i = 0; i < elementCount; ++i) {
					final ShapeObject obj = this.members.get(i);
					if (i == 0 && obj != null) {
						firstLineLib = obj.getLineAttLib();
						firstFillLib = obj.getFillAttLib();
						firstLineOtherLib = obj.getLineOtherLib();
						firstShadowLib = obj.getShadowAttLib();
						firstThreeDLib = obj.getThreeDAttLib();
						arrayList = new ArrayList<ShapeObject>(elementCount - 1);
					}
					else if (i != 0) {
						object.addObject(obj, false);
						if (arrayList != null) {
							arrayList.add(obj);
						}
					}
				}
				// If the first member is null, the list is not replaced and elementCount keeps the
				// full count.
				if (arrayList != null) {
					this.members = arrayList;
					elementCount = this.members.size();
				}
				((CanvasObject)object).setScaleCanvas(true);
				object.setDefaultText(false);
			} else {
				object = new Group(this.document, elementCount, null);
				final int[] subByPointer = object.getSubByPointer();
				// All members get the current groupIdCounter, and subByPointer records each
				// member's column number in member order; the counter is bumped afterwards so the
				// next group gets a new id.
				int groupId = ShapeHelper.groupIdCounter;
				for (int j = 0; j < elementCount; ++j) {
					final ShapeObject shapeObject = this.members.get(j);
					ShapeUndoEditKit.regroupObject(shapeObject, groupId, false);
					subByPointer[j] = shapeObject.getColumnNumber();
				}
				ShapeHelper.groupIdCounter++;
				firstLineLib = -1;
				firstFillLib = -1;
				firstLineOtherLib = -1;
				firstShadowLib = -1;
				firstThreeDLib = -1;
				arrayList = null;
				final ShapeFactory shapeHolder = this.reader.getShapeHolder();
				final int shapes = shapeHolder.getFillAttLib();
				// The shape holder's libs are copied only when its fill lib is positive.
				if (shapes > 0) {
					object.setFillAttLib(shapes);
					object.setLineAttLib(shapeHolder.getLineAttLib());
					object.setLineOtherLib(shapeHolder.getLineOtherLib());
					object.setShadowAttLib(shapeHolder.getShadowAttLib());
					object.setThreeDAttLib(shapeHolder.getThreeDAttLib());
					object.setTextAttLib(shapeHolder.getTextAttLib());
					object.setShareAttLib(shapeHolder.getShareAttLib());
				}
			}
			FcShapeLayout.applyDefaultStyle(object);
			object.setObjectID(this.numericAttrs[4]);
			if (this.canvasMode && firstLineLib != -1) {
				object.setLineAttLib(firstLineLib);
				object.setFillAttLib(firstFillLib);
				object.setLineOtherLib(firstLineOtherLib);
				object.setShadowAttLib(firstShadowLib);
				object.setThreeDAttLib(firstThreeDLib);
			}
			if (this.horizontalFlip) {
				object.setHorizontalFlip(true);
			}
			if (this.verticalFlip) {
				object.setVerticalFlip(true);
			}
			if (this.lockRatio) {
				object.setLockRatio(1);
			}
			// Stored align types are one higher than what the object takes, so 3 becomes 2, while
			// -1 stays -1.
			object.setHorAlignType((this.horAlignType != -1) ? ((byte)(this.horAlignType - 1)) : -1);
			object.setVerAlignType((this.verAlignType != -1) ? ((byte)(this.verAlignType - 1)) : -1);
			object.setHorAlignTo(this.horAlignTo);
			object.setVerAlignTo(this.verAlignTo);
			// Only align-to values 0 and 1 leave the object unmoved by text; the default 2 marks
			// it as moved.
			if (this.verAlignTo != 0 && this.verAlignTo != 1) {
				object.setMovedByText(true);
			} else {
				object.setMovedByText(false);
			}
			if (this.alternativeText != null && this.alternativeText.length() > 0) {
				object.setAlternativeText(this.alternativeText);
			}
			object.setWrapTextType((byte)this.numericAttrs[6]);
			this.reader.setItemLayout(object, this.numericAttrs[5], this.numericAttrs[7], this.shadowFlag, this.displayFlag, this.wrapFlag);
			object.setAnchorLock(this.anchorLock);
			object.setTableLayout(this.tableLayout);
			object.setAllowOverlap(this.allowOverlap);
			// Reserves four formula slots, then writes each inset, divided by 12700 and multiplied
			// by Units.unit, under keys 16307 to 16310 before storing them back on the object.
			short[] others = FcShapeLayout.extendOthers(object, 4);
			others = FcShapeLayout.scaleFormula(others, 16309, this.insetLeft / 12700.0f * Units.unit);
			others = FcShapeLayout.scaleFormula(others, 16310, this.insetTop / 12700.0f * Units.unit);
			others = FcShapeLayout.scaleFormula(others, 16307, this.insetRight / 12700.0f * Units.unit);
			others = FcShapeLayout.scaleFormula(others, 16308, this.insetBottom / 12700.0f * Units.unit);
			FcShapeLayout.setOthers2(object, others);
			object.setCoordinateState((byte)1);
			// The object takes the next index in column 49 and keeps it as its column number; a
			// non-top-level group without a registration target also passes this index to
			// addLayer.
			final int nextId = ElementUtil.getColumnCount(this.document, 49);
			ElementUtil.setObject(this.reader.rootDocument, this.document, 49, nextId, object);
			object.setColumnNumber(nextId);
			object.setApplicationType((byte)1);
			if (this.surroundPoints != null) {
				object.setSurroundPointsXByPointer(this.surroundPoints);
				object.setRecalPath(false);
			}
			// Uses elementCount after the canvas trim, so the dropped first member gets no parent.
			for (int k = 0; k < elementCount; ++k) {
				this.members.get(k).setParentObject(object);
			}
			object.setRotateAngle(this.rotateAngle);
			float rawLeft;
			float rawTop;
			float rawRight;
			float rawBottom;
			// Top-level groups use the bound fields, nested ones use numericAttrs 0-3. Both are
			// scaled by ScaleFactors.factor (twips to points) and Units.scale (points to the model's units).
			if (this.topLevel) {
				final float finalScale = ScaleFactors.factor * Units.scale;
				rawLeft = this.boundLeft * finalScale;
				rawTop = this.boundTop * finalScale;
				rawRight = this.boundRight * finalScale;
				rawBottom = this.boundBottom * finalScale;
			}
			else {
				final float scale = ScaleFactors.factor * Units.scale;
				final float scaledLeft = this.numericAttrs[0] * scale;
				final float scaledTop = this.numericAttrs[1] * scale;
				final float scaledRight = this.numericAttrs[2] * scale;
				final float scaledBottom = this.numericAttrs[3] * scale;
				rawRight = scaledRight;
				rawTop = scaledTop;
				rawBottom = scaledBottom;
				rawLeft = scaledLeft;
			}
			final float startEndScale = ScaleFactors.factor * Units.scale;
			object.setStartEnd(this.startX * startEndScale, this.startY * startEndScale, this.endX * startEndScale, this.endY * startEndScale, true);
			float left = rawLeft;
			float top = rawTop;
			float right = rawRight;
			float bottom = rawBottom;
			// Angles nearer 90 or 270 than 0 or 180 pass the box through rotateBounds first, e.g. 90
			// does and 30 does not.
			if ((this.rotateAngle >= 45.0f && this.rotateAngle < 135.0f) || (this.rotateAngle >= 225.0f && this.rotateAngle < 315.0f)) {
				final float[] rotateQuad = FcShapeLayout.rotateBounds(new float[] { left, top, right, bottom });
				left = rotateQuad[0];
				top = rotateQuad[1];
				right = rotateQuad[2];
				bottom = rotateQuad[3];
			}
			// setBounds takes width and height, so left 10 and right 50 give a width of 40.
			object.setBounds(left, top, right - left, bottom - top);
			// Canvas scaling stays on from construction until the bounds are set and is switched
			// off only here.
			if (this.canvasMode) {
				((CanvasObject)object).setScaleCanvas(false);
				object.fcNeedBool = true;
			}
			if (this.horizontalFlip || this.verticalFlip) {
				RotateOrFlipSupport.flipShape(object, this.horizontalFlip, this.verticalFlip);
			}
			if (!this.topLevel) {
				if (this.hasLayerTarget) {
					this.reader.registerItem(this.numericAttrs[8], object);
				}
				else {
					((WPShapeMediator)this.reader.rootDocument.getHandler(2)).addLayer(nextId);
				}
				this.inTextElement = false;
				this.reader.addFloatingFrame(object);
			}
			else {
				this.outputList.add(object);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void endElement() {
		super.endElement();
		// Applies a name/value pair only when both parts were captured, then resets them so the
		// next pair starts empty.
		if (this.pendingHash != -1 && !"".equals(this.pendingText)) {
			this.applyAttribute(this.pendingHash, this.pendingText);
			this.pendingHash = -1;
			this.pendingText = "";
		}
	}

	@Override
	public void dispose() {
		// A close after this would fail on the null numericAttrs.
		super.dispose();
		this.document = null;
		this.numericAttrs = null;
		this.pendingText = null;
	}

	@Override
	public boolean startElement(final int n) {
		// Point lists and nested groups get child readers that add their shapes straight into
		// members.
		switch (n) {
		case 113851: {
			this.reader.pushListener(new PointListParser(this.reader, n, this.members));
			return true;
		}
		case -903129526: {
			// The child gets topLevel true, so its close adds its finished object to this reader's
			// members.
			this.reader.pushListener(new ShapeGroupReader(this.reader, true, this.members));
			return true;
		}
		case -1594075040: {
			this.horAlignTo = 1;
			return true;
		}
		case 1311656767: {
			this.horAlignTo = 0;
			return true;
		}
		case 1038129383: {
			this.horAlignTo = 2;
			return true;
		}
		case -2095806848: {
			this.verAlignTo = 0;
			return true;
		}
		case -1593151519: {
			this.verAlignTo = 1;
			return true;
		}
		case -1593151182: {
			this.verAlignTo = 2;
			return true;
		}
		case -1244722533: {
			this.anchorLock = true;
			return true;
		}
		// Elements 3675 and 3677 break out to clear accumulateText; only 3683 returns early with
		// it set, so value text is collected only inside that element.
		case 3675: {
			this.inTextElement = true;
			this.awaitingName = true;
			break;
		}
		case 3677: {
			this.inTextElement = true;
			this.awaitingName = false;
			break;
		}
		case 3683: {
			this.inTextElement = true;
			this.awaitingName = false;
			this.accumulateText = true;
			return true;
		}
		default: {
			return super.startElement(n);
		}
		}
		this.accumulateText = false;
		return true;
	}
}

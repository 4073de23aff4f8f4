package emo.fc.html;

import com.android.java.awt.Color;
import app.editor.EditHandler;
import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.f.writer.PartContext;
import emo.fc.PictureEffects;
import emo.fc.h.effect.PresetPatternMapper;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeBounds;
import emo.frame.shape.ShapeFactory;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.Callout;
import emo.graphics.shapes.Connector;
import emo.main.MainApp;
import emo.pg.model.slide.AnimationItem;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import orge.dom4j.Element;

/**
 * Reads drawing markup into drawing objects: picture effects, fill, line and callout
 * styling, shape properties, connector geometry and spreadsheet object anchors.
 */
public class TagRegistry {

	protected ArrayList<Element> elements;
	protected ArrayList<Boolean> flags;
	protected HashMap<String, ShapeObject> shapesById;
	protected String styleName;
	protected Hashtable<String, ShapeObject> entryTable;
	protected Hashtable<Integer, String> idNames;
	protected boolean forceVisible;
	private boolean hasAnchor;
	public byte docType;
	private ShapeObject currentShape;
	private byte fillType;
	private SharedAttrLib attLib;
	private PictureEffects cache;
	private ImportContext context2;
	private boolean inGroup;
	private WPDocument document4;
	private AnimationItem animation;
	private float scale2;
	private int lastLibIndex = -1;
	private boolean finished = false;
	private ShapeFactory shape;
	private DoorsSheet document3;

	/**
	 * Reads the effects last gathered by parsePictureEffects, so cache must be non-null.
	 * Grayscale, bi-level and recolor exclude each other in that order of priority; brightness and
	 * contrast apply on top of any of them.
	 */
	private void applyPictureEffects(Picture pict) {
		PictureEffects e = cache;
		if (e.grayscale) {
			pict.setMode(1);
		} else if (e.biLevelThreshold != -1) {
			pict.setMode(2);
			pict.setBlackWhiteRatio(e.biLevelThreshold / 100000f);
		} else if (e.recolor != null) {
			pict.setRecolorRGB(e.recolor.getRGB());
			pict.setRecolorMode(e.recolorMode);
		}
		if (e.brightness != null) {
			// Values are in 1/100000: a bright of 20000 gives lum 1.2, -100000 gives 0. Values
			// beyond 100000 either way are ignored.
			float b = NumberUtil2.parseInt(e.brightness, 0);
			b = b / 100000f;
			if (b >= -1 && b <= 1) {
				pict.setLum(1 + b);
			}
		}
		if (e.contrast != null) {
			float c = NumberUtil2.parseInt(e.contrast, 0);
			c = c / 100000f;
			// Contrast uses the same scale but is passed unshifted: 30000 gives 0.3.
			if (c >= -1 && c <= 1) {
				pict.setContrast(c);
			}
		}
	}

	/**
	 * Only style indices 1 to 3 and 1001 to 1003 are handled; a missing idx parses to 0 and
	 * returns with nothing changed.
	 */
	private void applyFillStyle(Element child, SolidObject solidobject) {
		String idxStr = child.attributeValue("idx");
		int idx = NumberUtil2.parseInt(idxStr, 0);
		if (!((idx >= 1 && idx <= 3) || (idx >= 1001 && idx <= 1003))) {
			return;
		}
		getFrame().setColorIndex(-1);
		Color phClr = parseColor(child);
		int alpha = getFrame().getAlpha();
		int gradPrecent = getFrame().getGradientPercent();
		int fillrow = solidobject.getFillAttRow();
		int filllib = solidobject.getFillAttLib();
		// idx 1 and 1001 give a solid fill, the others a gradient built from tints of the placeholder color
		switch (idx) {
			case 1:
			case 1001:
				filllib = FillPaintKit.buildSolidFill(attLib, fillrow, -1, false, gradPrecent, phClr, alpha);
				break;
			case 2: {
				Color lightClr = adjustColor(phClr, 0.5f, -1, 3);
				Color medClr = adjustColor(phClr, 0.37f, -1, 3);
				Color darkClr = adjustColor(phClr, 0.15f, -1, 3.5f);
				// The stop positions in array 99 need one entry per color: three here, two for
				// 1003.
				int[] newcolorsarray = new int[] { lightClr.getRGB(), medClr.getRGB(), darkClr.getRGB() };

				int lib = attLib.createAttr(11);
				attLib.setIntAttr(lib, -233, 1);
				attLib.setIntAttr(lib, -480, 0);
				attLib.setIntAttr(lib, -231, 0);
				attLib.setIntAttr(lib, -104, 0);
				attLib.setIntAttr(lib, -228, 2);
				attLib.setIntAttr(lib, -530, 270);
				attLib.setIntAttr(lib, -213, 1);
				attLib.setArrayAttr(lib, 173,
						new int[] { 0, 0, 0 }, 536870967);
				attLib.setArrayAttr(lib, 112,
						newcolorsarray, 536870967);
				attLib.setArrayAttr(lib, 99,
						new float[] { 0, 0.35f, 1.0f }, 536870968);
				attLib.setIntAttr(lib, -529, 0);
				// commitAttr returns the library index to use; it is stored on the object once,
				// after the switch.
				filllib = attLib.commitAttr(lib, fillrow, filllib);
				break;
			}
			case 1002: {
				Color lightClr = adjustColor(phClr, 0.4f, -1, 3.5f);
				Color medClr = adjustColor(phClr, 0.45f, 0.99f, 3.5f);
				Color darkClr = adjustColor(phClr, -1, 0.2f, 2.55f);
				int[] newcolorsarray = new int[] { lightClr.getRGB(), medClr.getRGB(), darkClr.getRGB() };
				int lib = attLib.createAttr(11);
				attLib.setIntAttr(lib, -233, 1);
				attLib.setIntAttr(lib, -480, 0);
				attLib.setIntAttr(lib, -231, 0);
				attLib.setIntAttr(lib, -104, 0);
				attLib.setIntAttr(lib, -228, 2);
				attLib.setIntAttr(lib, -531, 6);
				attLib.setIntAttr(lib, -213, 1);
				attLib.setArrayAttr(lib, 173,
						new int[] { 0, 0, 0 }, 536870967);
				attLib.setArrayAttr(lib, 112,
						newcolorsarray, 536870967);
				attLib.setArrayAttr(lib, 99,
						new float[] { 0, 0.4f, 1.0f }, 536870968);
				attLib.setIntAttr(lib, -529, 1);

				filllib = attLib.commitAttr(lib, fillrow, filllib);
				break;
			}
			case 3: {
				Color lightClr = adjustColor(phClr, -1, 0.51f, 1.3f);
				Color medClr = adjustColor(phClr, -1, 0.93f, 1.3f);
				Color darkClr = adjustColor(phClr, -1, 0.94f, 1.35f);
				int[] newcolorsarray = new int[] { lightClr.getRGB(), medClr.getRGB(), darkClr.getRGB() };

				int lib = attLib.createAttr(11);
				attLib.setIntAttr(lib, -233, 1);
				attLib.setIntAttr(lib, -480, 0);
				attLib.setIntAttr(lib, -231, 0);
				attLib.setIntAttr(lib, -104, 0);
				attLib.setIntAttr(lib, -228, 2);
				attLib.setIntAttr(lib, -530, 270);
				attLib.setIntAttr(lib, -213, 1);
				attLib.setArrayAttr(lib, 173,
						new int[] { 0, 0, 0 }, 536870967);
				attLib.setArrayAttr(lib, 112,
						newcolorsarray, 536870967);
				attLib.setArrayAttr(lib, 99,
						new float[] { 0, 0.8f, 1.0f }, 536870968);
				attLib.setIntAttr(lib, -529, 0);
				filllib = attLib.commitAttr(lib, fillrow, filllib);
				break;
			}
			case 1003: {
				Color lightClr = adjustColor(phClr, 0.8f, -1, 3);
				Color medClr = adjustColor(phClr, -1, 0.3f, 2);
				int[] newcolorsarray = new int[] { lightClr.getRGB(), medClr.getRGB() };
				int lib = attLib.createAttr(11);

				attLib.setIntAttr(lib, -233, 1);
				attLib.setIntAttr(lib, -480, 0);
				attLib.setIntAttr(lib, -231, 0);
				attLib.setIntAttr(lib, -104, 0);
				attLib.setIntAttr(lib, -228, 2);
				attLib.setIntAttr(lib, -531, 6);
				attLib.setIntAttr(lib, -213, 1);
				attLib.setArrayAttr(lib, 173,
						new int[] { 0, 0, 0 }, 536870967);
				attLib.setArrayAttr(lib, 112,
						newcolorsarray, 536870967);
				attLib.setArrayAttr(lib, 99,
						new float[] { 0, 1.0f }, 536870968);
				attLib.setIntAttr(lib, -529, 1);
				filllib = attLib.commitAttr(lib, fillrow, filllib);
				break;
			}
		}

		solidobject.setFillAttLib(filllib);

	}

	/**
	 * Adjust values are in 1/21600 of the shape size: index 1 scales the width into the gap, index
	 * 0 the height into the distance. For width 200 and an adjust of 5400 the gap is 200 * 5400 /
	 * 21600 = 50.
	 */
	private void applyCalloutAdjust(int index, SolidObject solidobject, int[] paramsArea) {
		Callout callout = (Callout) solidobject.getShapeByPointer();

		float paramsx = solidobject.getWidth();
		float paramsy = solidobject.getHeight();
		paramsx = paramsx * paramsArea[1] / 21600f;
		// The gap is kept non-negative, but the distance keeps its sign.
		paramsx = Math.abs(paramsx);
		callout.setGap(paramsx);

		callout.setCalloutAngleType(0);
		callout.setDropType(3);
		paramsy = paramsy * paramsArea[0] / 21600f;
		callout.setDistance(paramsy);
	}

	/**
	 * Only idx 1 to 3 are handled; idx 1 keeps the current radius, 2 and 3 set it to 2.0 and 3.0.
	 * Every handled idx then sets corner 1 and a solid line color from the placeholder.
	 */
	private void applyLineStyle(Element paramElement, SolidObject solidobject) {
		String idxStr = paramElement.attributeValue("idx");
		int idx = NumberUtil2.parseInt(idxStr, 0);
		if (!(idx >= 1 && idx <= 3)) {
			return;
		}

		switch (idx) {
			case 1:
				break;
			case 2: {
				solidobject.setLineAttLib(BorderAttrHelper.setRadius(attLib, solidobject.getLineAttRow(), solidobject.getLineAttLib(), 2.0F));
				break;
			}
			case 3:
				solidobject.setLineAttLib(BorderAttrHelper.setRadius(attLib, solidobject.getLineAttRow(), solidobject.getLineAttLib(), 3.0F));
				break;
			default:
				break;
		}
		solidobject.setLineAttLib(BorderAttrHelper.setCorner(attLib,
				solidobject.getLineAttRow(), solidobject.getLineAttLib(), 1));
		Color phClr = parseColor(paramElement);
		int alpha = getFrame().getAlpha();
		int patternlib = FillPaintKit.buildSolidFill(attLib, solidobject.getFillAttRow(), solidobject.getLineOtherLib(),
				false, -1, phClr, alpha);
		solidobject.setLineOtherLib(patternlib);
	}

	/**
	 * Runs only for docType 3, and currentShape must hold a callout. Flags are switched on by "t"
	 * and never off here; textborder is the reverse, only "f" turns it off.
	 */
	private void applyCalloutFormat(Element paramElement) {
		if (docType != 3) {
			return;
		}

		Callout callout = (Callout) currentShape.getShapeByPointer();
		String value = paramElement.attributeValue("accentbar", true);
		if ("t".equalsIgnoreCase(value)) {
			callout.setAccentBar(true);
		}

		// 0 leaves the angle type unchanged
		int angletype = 0;
		value = paramElement.attributeValue("angle", true);
		if ("30".equalsIgnoreCase(value)) {
			angletype = 1;
		} else if ("45".equalsIgnoreCase(value)) {
			angletype = 2;
		} else if ("60".equalsIgnoreCase(value)) {
			angletype = 3;
		} else if ("90".equalsIgnoreCase(value)) {
			angletype = 4;
		}
		if (angletype != 0) {
			callout.setCalloutAngleType(angletype);
		}

		value = paramElement.attributeValue("distance", true);
		if (value != null) {
			callout.setDistance(HtmlUtils.parseCssLengthOr(value, 0.0F));
		}

		value = paramElement.attributeValue("drop", true); //$NON-NLS-1$
		if (value != null) {

			// An unknown drop value falls back to 0, the same as top.
			int drop = 0;
			if ("top".equalsIgnoreCase(value)) {
				drop = 0;
			} else if ("center".equalsIgnoreCase(value)) {
				drop = 1;
			} else if ("bottom".equalsIgnoreCase(value)) {
				drop = 2;
			}

			callout.setDropType(drop);
		}

		value = paramElement.attributeValue("dropauto", true);
		if ("t".equalsIgnoreCase(value)) {
			callout.setAutoDrop(true);
		}

		value = paramElement.attributeValue("gap", true);
		if (value != null) {
			callout.setGap(HtmlUtils.parseCssLengthOr(value, 0.0F));
		}

		value = paramElement.attributeValue("length", true);
		if (value != null) {
			callout.setLength(HtmlUtils.parseCssLengthOr(value, 0.0F));
		}

		value = paramElement.attributeValue("lengthspecified", true);
		if ("t".equalsIgnoreCase(value)) {
			callout.setLengthSpecified(true);
		}

		value = paramElement.attributeValue("minusx", true); //$NON-NLS-1$
		if ("t".equalsIgnoreCase(value)) {
			callout.setMinusX(true);
		}

		value = paramElement.attributeValue("minusy", true); //$NON-NLS-1$
		if ("t".equalsIgnoreCase(value)) {
			callout.setMinuxY(true);
		}

		value = paramElement.attributeValue("textborder", true); //$NON-NLS-1$
		if ("f".equalsIgnoreCase(value)) {
			callout.setTextBorder(false);
		}
	}

	/**
	 * One PictureEffects instance is reused; reset clears the previous picture's values so they do
	 * not carry into the next. A later child of the same kind overwrites an earlier one.
	 */
	private void parsePictureEffects(Element extNode) {
		if (cache == null) {
			cache = new PictureEffects();
		} else {
			cache.reset();
		}

		Element child;
		List<Element> childNodes = extNode.elements();
		int count = childNodes.size();
		String value = null;
		for (int i = 0; i < count; ++i) {
			child = childNodes.get(i);
			value = child.getName();
			if ("grayscl".equals(value)) //$NON-NLS-1$
			{
				cache.grayscale = true;
			} else if ("lum".equals(value)) //$NON-NLS-1$
			{
				cache.brightness = child.attributeValue("bright"); //$NON-NLS-1$
				cache.contrast = child.attributeValue("contrast"); //$NON-NLS-1$
			} else if ("biLevel".equals(value)) //$NON-NLS-1$
			{
				// A missing thresh leaves -1, which applyPictureEffects treats as no bi-level.
				value = child.attributeValue("thresh"); //$NON-NLS-1$
				cache.biLevelThreshold = NumberUtil2.parseInt(value, -1);
			} else if ("duotone".equals(value)) //$NON-NLS-1$
			{
				// Only prstClr values black and white set a recolor mode; any other preset leaves
				// it as reset.
				if (!hasPresetColor(child)) {
					parseColors(child);
				} else {
					child = (Element) HtmlUtils.findChildNode(child, "prstClr"); //$NON-NLS-1$
					if (child != null) {
						value = child.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(value)) {
							if ("black".equals(value)) //$NON-NLS-1$
							{
								cache.recolorMode = 0;
							} else if ("white".equals(value)) //$NON-NLS-1$
							{
								cache.recolorMode = 1;
							}
						}
					}
				}
			}
		}
	}

	private void parseShapeProperties(Element rootNode, SolidObject entry, PartContext partContext) {
		if (entry == null) {
			return;
		}

		int flag = 0;
		Element child, spNode, prstNode, customNode, avLstNode;
		// Two layouts are accepted: lockedCanvas holding sp or pic, and a root holding wsp or pic.
		// flag 1 marks the picture case, where child is the pic element handed to applyBlipFill.
		spNode = rootNode.element("lockedCanvas"); //$NON-NLS-1$
		if (spNode == null) {
			child = rootNode.element("wsp"); //$NON-NLS-1$
			if (child != null) {
				spNode = child;
			} else {
				child = rootNode.element("pic"); //$NON-NLS-1$
				spNode = child;
				flag = 1;
			}
		} else {
			child = spNode.element("sp"); //$NON-NLS-1$
			if (child != null) {
				spNode = child;
			} else {
				child = spNode.element("pic"); //$NON-NLS-1$
				spNode = child;
				flag = 1;
			}
		}

		if (spNode != null) {
			spNode = spNode.element("spPr"); //$NON-NLS-1$
		}

		if (flag != 0) {
			applyBlipFill(child, partContext);
		}

		if (spNode != null) {
			Element xfrmNode = spNode.element("xfrm"); //$NON-NLS-1$
			prstNode = spNode.element("prstGeom"); //$NON-NLS-1$

			int type = 1;
			int[] adjust = null;
			boolean isCallout = false;
			boolean isConnector = false;
			if (prstNode != null) {
				int presetType = PresetPatternMapper.lookupTagId(prstNode.attributeValue("prst")); //$NON-NLS-1$
				// these presets read their adjust values without scaling to the shape extent
				boolean unscaledAdjust = false;
				// 32 to 40 mark connectors and 41 to 52 callouts; a preset id falls into at most
				// one of the three groups.
				if (presetType >= 32 && presetType <= 40) {
					isConnector = true;
				} else if ((presetType >= 61 && presetType <= 63) || presetType == 106) {
					unscaledAdjust = true;
				} else if (presetType >= 41 && presetType <= 52) {
					isCallout = true;
				}

				int type2 = FcShapeLayout.shapeCategory(presetType, 28);

				// Pictures keep their shape and object type; other entries change type only when
				// the preset is known, differs from the current type and the entry has a
				// connectable shape of that type.
				if (flag == 0) {
					if (presetType != -1 && presetType != entry.getShapeType()
							&& ShapeHandleUtil.hasConnectableShapeOfType(entry, presetType)) {
						entry.changeType(presetType);
					}
					entry.setObjectType(type2);
				}

				avLstNode = prstNode.element("avLst"); //$NON-NLS-1$
				if (avLstNode != null) {
					// Ordinary presets scale adjust values to the xfrm extent; with no ext element
					// both sizes are passed as -1.
					if (!unscaledAdjust && !isCallout) {
						Element extNode = xfrmNode.element("ext"); //$NON-NLS-1$
						if (extNode != null) {
							int extCx = NumberUtil2.parseInt(extNode.attributeValue("cx"), 0); //$NON-NLS-1$
							int extCy = NumberUtil2.parseInt(extNode.attributeValue("cy"), 0); //$NON-NLS-1$
							adjust = PresetPatternMapper.parseAdjustValues(entry, avLstNode, extCx, extCy);
						} else {
							adjust = PresetPatternMapper.parseAdjustValues(entry, avLstNode, -1, -1);
						}
					} else {
						adjust = PresetPatternMapper.readAdjustments(entry, avLstNode);
					}
				}
				type = presetType;
			}

			// custGeom is read after the preset and forces type to 0, so the arc step below never
			// runs for it; isCallout and isConnector still follow the preset.
			customNode = spNode.element("custGeom"); //$NON-NLS-1$
			if (customNode != null) {
				applyCustomGeometry(customNode, entry, null);
				type = 0;
			}

			// The start point is the position held before the transform is read, while width and
			// height are the ones after it; setStartEnd rebuilds the shape from that pair.
			float x = entry.getX();
			float y = entry.getY();

			applyTransform(xfrmNode, entry);
			float w = entry.getWidth();
			float h = entry.getHeight();

			entry.setStartEnd(x, y, x + w, y + h, true);
			// Callout and connector adjustments run only after setStartEnd, since they read the
			// final width, height and corner points.
			if (isCallout) {
				applyCalloutAdjust(type, entry, adjust);
			}

			// applyConnectorGeometry works on currentShape, not on entry.
			if (isConnector) {
				applyConnectorGeometry(false, adjust, type);
			}

			if (type == 19) {
				PresetPatternMapper.initArcData(prstNode, entry);
			}

			// The attribute library must come from the entry before styles, fill, line and effects
			// are read, because each later step writes into attLib and the factory shares it.
			attLib = entry.getShareAttLib();
			shape.setShareAttLib(attLib);

			// Style references are applied before the explicit fill, line and effects, so those
			// are written afterwards over the same entry.
			applyStyleRefs(child, entry);

			applyFillChild(spNode, entry, 0, partContext);

			Element lnNode = spNode.element("ln"); //$NON-NLS-1$
			if (lnNode != null) {
				applyLineProperties(lnNode, entry, null, -1);
			}

			Element effNode = spNode.element("effectLst"); //$NON-NLS-1$
			if (effNode != null) {
				applyEffects(effNode, entry, null, -1);
			}
		}
	}

	private void applyConnectorGeometry(boolean isWrap, int[] paramsary, int type) {

		Connector connector = (Connector) currentShape.getShapeByPointer();
		connector.setIsReadMS(true);
		boolean isHorizontal = currentShape.isHorizontalFlip();
		boolean isVertical = currentShape.isVerticalFlip();

		connector.setRotation(currentShape.getRotateAngle());
		connector.setHorizonFlip(isHorizontal);
		connector.setVerticalFlip(isVertical);

		// For docType 1 without wrap, the adjusts are stored by object ID and no points are set
		// here; a second call for the same ID replaces the earlier array.
		if (!isWrap && docType == 1) {
			// keep the adjust values until the connector can be laid out
			if (context2.shapeLayout.connectorAdjusts == null) {
				context2.shapeLayout.connectorAdjusts = new HashMap<>();
			}

			context2.shapeLayout.connectorAdjusts.put(currentShape.getObjectID(), paramsary);
		} else {

			float x1 = currentShape.getX();
			float y1 = currentShape.getY();
			float x2 = currentShape.getX2();
			float y2 = currentShape.getY2();

			// widen a zero-size connector slightly
			float tmpPt = Units.baseUnit * 0.05f;
			// Equal x or equal y gets 5% of the base unit added to the end coordinate, so the
			// extent in that direction is never zero.
			if (x1 == x2) {
				x2 += tmpPt;
			}
			if (y1 == y2) {
				y2 += tmpPt;
			}

			connector.setStartPoint(x1, y1);
			connector.setEndPoint(x2, y2);

			FcShapeLayout.applyConnectorMorph(connector, type, paramsary, x1, y1, x2,
					y2);

			connector.changePoint(currentShape);
		}
	}

	private void parseObjectAnchor(Element anchor) {
		// content() also returns non-element nodes, hence the Element check below.
		List childNodes = anchor.content();
		Element child;
		String name;
		// alignments: 0 left/top, 1 center, 2 right/bottom, 3 justify, 4 distributed
		int count, row = -1, col = -1, horAlign = 0,
				verAlign = 0, commentVisible = 0;
		int cellPosition = 0;
		boolean moveCell = false, sizeCell = false;
		if (childNodes != null) {
			count = childNodes.size();
			for (int i = 0; i < count; ++i) {
				Object cnode = childNodes.get(i);
				if (cnode instanceof Element) {
					child = (Element) cnode;
					name = child.getName();
					if ("Row".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						row = NumberUtil2.parseInt(child.getText(), -1);
					} else if ("Column".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						col = NumberUtil2.parseInt(child.getText(), -1);
					} else if ("MoveWithCells".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						moveCell = true;
					} else if ("SizeWithCells".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						sizeCell = true;
					} else if ("Visible".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						commentVisible = 1;
					} else if ("TextHAlign".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						String text = child.getText();
						if ("Left".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							horAlign = 0;
						} else if ("Center".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							horAlign = 1;
						} else if ("Right".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							horAlign = 2;
						} else if ("Justify".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							horAlign = 3;
						} else if ("Distributed".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							horAlign = 4;
						}
					} else if ("TextVAlign".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						String text = child.getText();
						if ("Top".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							verAlign = 0;
						} else if ("Center".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							verAlign = 1;
						} else if ("Bottom".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							verAlign = 2;
						} else if ("Justify".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							verAlign = 3;
						} else if ("Distributed".equalsIgnoreCase(text)) //$NON-NLS-1$
						{
							verAlign = 4;
						}
					} else if ("Anchor".equalsIgnoreCase(name)) //$NON-NLS-1$
					{
						String ss = child.getText();
						if (ss != null && ss.length() > 0) {
							// Anchor holds eight comma-separated numbers: start column, its
							// offset, start row, its offset, then the same four for the end. Any
							// other count is ignored. Indices are cast, so 2.9 becomes 2.
							float[] tmp = HtmlUtils.parseFloatListBy(ss, ',');
							if (tmp != null && tmp.length == 8) {

								// Composite shapes keep their bounds in the shared layout map
								// keyed by object ID, reusing an existing entry; other shapes take
								// the values directly.
								if (currentShape.isComposite()) {
									if (context2.shapeLayout.anchors == null) {
										context2.shapeLayout.anchors = new HashMap<>();
									}

									int id = currentShape.getObjectID();
									ShapeBounds bounds = context2.shapeLayout.anchors.get(id);
									if (bounds == null) {
										bounds = new ShapeBounds();
									}

									bounds.startColumn = (int) tmp[0];
									bounds.startCellHorScale = tmp[1];
									bounds.startRow = (int) tmp[2];
									bounds.startCellVerScale = tmp[3];
									bounds.endColumn = (int) tmp[4];
									bounds.endCellHorScale = tmp[5];
									bounds.endRow = (int) tmp[6];
									bounds.endCellVerScale = tmp[7];

									context2.shapeLayout.anchors.put(id, bounds);
								} else {
									currentShape.setStartColumn((int) tmp[0]);
									currentShape.setStartCellHorScale(tmp[1]);
									currentShape.setStartRow((int) tmp[2]);
									currentShape.setStartCellVerScale(tmp[3]);
									currentShape.setEndColumn((int) tmp[4]);
									currentShape.setEndCellHorScale(tmp[5]);
									currentShape.setEndRow((int) tmp[6]);
									currentShape.setEndCellVerScale(tmp[7]);
								}

								currentShape.setHide(3);
							}
						}
					}
				}
			}
		}
		// A type 10 object needs both Row and Column; without them it becomes type 1. With them
		// its hide state ends at 0, replacing the 3 set by an anchor.
		if (currentShape.getObjectType() == 10) {
			if (row != -1 && col != -1) {
				currentShape.setCommentColumn(col);
				currentShape.setCommentRow(row);
				// With no Visible element the comment is hidden, unless its hide state is still 0
				// (no Anchor set it to 3); then it is selected in the active table and shown.
				if (commentVisible == 0) {
					currentShape.setCommentVisible(0);
					if (currentShape.getHide() == 0) {
						EditHandler curTable1 = ((EditHandler) MainApp.getInstance().getActiveTable().getComponent(22, null));
						currentShape.setSelected(curTable1, true);
						currentShape.setCommentVisible(1);
					}
				} else {
					currentShape.setCommentVisible(1);
				}

				currentShape.setHide(0);
			} else {
				currentShape.setObjectType(1);
			}
		} else if ((currentShape.getObjectType() == 7)) {
			int tattrlib = TextAttrUtil.setHorizontalAlign(currentShape.getShareAttLib(), currentShape.getTextAttRow(),
							currentShape.getTextAttLib(), horAlign);

			tattrlib = TextAttrUtil.setVerticalAlign(currentShape.getShareAttLib(), currentShape.getTextAttRow(),
							tattrlib, verAlign);

			currentShape.setTextAttLib(tattrlib);
		}
		// cellPosition counts MoveWithCells and SizeWithCells: 0 for neither, 1 for one, 2 for
		// both, so 1 does not tell which one.
		if (moveCell) {
			cellPosition = cellPosition + 1;
		}

		if (sizeCell) {
			cellPosition = cellPosition + 1;
		}

		currentShape.setCellPosition(cellPosition);
	}
}

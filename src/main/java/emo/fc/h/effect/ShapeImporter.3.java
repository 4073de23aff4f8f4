package emo.fc.h.effect;

import com.cydetia.swing.text.AttributeSet;

import app.editor.ShapeObject;
import text.chars.ScaleFactors;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeBounds;
import emo.graphics.objects.SolidObject;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import orge.dom4j.Element;
import orge.html.css.WStyleSheet;

public class ShapeImporter{
	
	private boolean flag, hasWpLayers;
	private ShapeObject shape;
	private float scaleX, height;
	private byte applicationType, mode;
	private WStyleSheet styleSheet;
	private WPDocument document;
	protected HashMap<String, Element> elementCache;
	private boolean flipH;
	private boolean dirty;
	private float[] adjValues;
	protected int borderIndex;
	private int depth;
	private String basePath;
	private DoorsSheet docContext;
	private int lastId = -1;

	/**
	 * Applies one shape element's attributes and inline style to the current shape, or to
	 * shapeBounds for child shapes. Returns the adjustment points described above, or null.
	 */
	private int[] applyAttributes(Element element,
			boolean isChildShape, 
			ShapeBounds shapeBounds, 
			boolean isAbsolutePositioning,
			boolean ignorePosition, 
			boolean isInsideTextBox) {
		
		int[] adjustmentPoints = null;
		
		if(!isChildShape) {
			String adjValue = element.attributeValue(
					"ROUNDRECT".equalsIgnoreCase(element.getName()) ? "arcsize" : "adj", true);
			if(adjValue != null) {
				String[] splitValues = adjValue.split(",");
				adjustmentPoints = new int[splitValues.length];
				for(int i = 0; i < splitValues.length; i++) {
					String splitValue = splitValues[i];
					// Empty or unparseable entries keep 10800 and skip setAdj. Only shapes with
					// lastId 32..40 copy the value into the returned array; for other shapes the
					// array stays all zeros.
					int basePos = 10800;
					try {
						if(splitValue != null && splitValue.length() != 0) {
							if("ROUNDRECT".equalsIgnoreCase(element.getName())) {
								float adj = NumberUtil2.parseFloat(splitValue);
								// For ROUNDRECT an arcsize above 1 is read as a 16.16 fixed-point
								// fraction and anything else as a plain fraction; both are scaled
								// to 0..21600 and truncated. For example, "16384" and "0.25" both
								// give 5400.
								basePos = (int) (adj > 1f ? (adj * 21600f / 65536f) : (adj * 21600f));
							} else {
								basePos = NumberUtil2.parseInt(splitValue);
							}
							shape.getShapeByPointer().setAdj(i, basePos);
						}
					} catch(NumberFormatException ex) {
						FcShapeLayout.logException(ex);
					}
					if(this.lastId >= 32 && this.lastId <= 40) {
						adjustmentPoints[i] = basePos;
					}
				}
			} else if(this.lastId >= 32 && this.lastId <= 40) {
				// With no adj attribute, lastId 32..40 still returns three 10800 defaults; every
				// other case without adj returns null.
				adjustmentPoints = new int[]{10800, 10800, 10800};
			}
		}
		String linkValue = element.attributeValue("href", true);
		if(linkValue != null && linkValue.trim().length() > 0) {
			String linkTitle = element.attributeValue("title", true);
			HyperLink link = HtmlUtils.createHyperLink(applicationType, docContext,
					linkValue, linkTitle, basePath);
			if(link != null) {
				shape.setHyperLinkByPointer(link);
			}
		}
		
		boolean upright = false;
		if(this.elementCache != null && this.elementCache.size() > 0) {
			String diagramId = element.attributeValue("id", true);
			Element cachedElement = elementCache.get(diagramId);
			if(cachedElement != null) {
				Element styleElement = cachedElement.element("spPr");
				if(styleElement != null) {
					applyGeometry(styleElement, (SolidObject) shape, "");
				}
				Element bodyElement = cachedElement.element("bodyPr");
				if(bodyElement != null) {
					String val = bodyElement.attributeValue("upright");
					upright = (val != null && val.equalsIgnoreCase("0"));
				}
			}
		}
		// Reset on every call so a hidden state does not carry over from the previous element.
		this.mode = 0;
		String styleAttr = element.attributeValue("STYLE", true);
		if(styleAttr != null && styleAttr.length() > 0) {
			AttributeSet attrs = styleSheet.getDeclaration(styleAttr);
			// Mode 1 is set only for application type 27, a hidden shape, and object type other
			// than 10.
			if(applicationType == 27 && "hidden".equals(attrs.getAttribute("visibility"))
					&& shape.getObjectType() != 10) {
				mode = 1;
			}
			String flipFormat = (String) attrs.getAttribute("flip");
			if(flipFormat != null) {
				// x, y 是否翻转
				boolean flipX = false;
				boolean flipY = false;
				if(flipFormat.equalsIgnoreCase("x y")) {
					flipX = true;
					flipY = true;
				} else if(flipFormat.equalsIgnoreCase("x")) {
					flipX = true;
					flipY = false;
				} else if(flipFormat.equalsIgnoreCase("y")) {
					flipX = false;
					flipY = true;
				}
				
				// Child shapes keep flip in their bounds. lastId 19 stores it in flipH and dirty
				// instead of on the shape. Other shapes are only ever switched to flipped here,
				// never back.
				if(isChildShape && shapeBounds != null) {
					shapeBounds.flipX = flipX;
					shapeBounds.flipY = flipY;
				} else if(this.lastId != 19) {
					if(flipX) {
						shape.setHorizontalFlip(true);
					}
					if(flipY) {
						shape.setVerticalFlip(true);
					}
				} else {
					this.flipH = flipX;
					this.dirty = flipY;
				}
			}
			if(!ignorePosition) {
				String position = (String) attrs.getAttribute("position");
				if(position == null || "static".equalsIgnoreCase(position)) {
					shape.setLayoutType((byte) 6);
				}
				String xAttr, yAttr;
				// Absolute positioning reads left/top as plain numbers. Otherwise margin-left/top
				// are tried first, fall back to left/top, and are parsed as CSS lengths scaled by
				// Units.cssScale.
				if(isAbsolutePositioning) {
					xAttr = (String) attrs.getAttribute("left");
					yAttr = (String) attrs.getAttribute("top");
				} else {
					xAttr = (String) attrs.getAttribute("margin-left");
					yAttr = (String) attrs.getAttribute("margin-top");
					if(xAttr == null) {
						xAttr = (String) attrs.getAttribute("left");
					}
					if(yAttr == null) {
						yAttr = (String) attrs.getAttribute("top");
					}
				}
				float x = 0, y = 0;
				if(xAttr != null) {
					x = isAbsolutePositioning ? HtmlUtils.parseNumber(xAttr, 0) : 
							HtmlUtils.parseCssLengthOr(xAttr, 0) * Units.cssScale;
				}
				if(yAttr != null) {
					y = isAbsolutePositioning ? HtmlUtils.parseNumber(yAttr, 0) : 
							HtmlUtils.parseCssLengthOr(yAttr, 0) * Units.cssScale;
				}
				// Object type 8 reads no width or height, so it reuses scaleX and height left in
				// the fields by the previous call.
				if(shape.getObjectType() != 8) {
					String widthAttr = (String) attrs.getAttribute("width");
					if(widthAttr != null) {
						scaleX = isAbsolutePositioning ? HtmlUtils.parseNumber(widthAttr, 0) : 
								HtmlUtils.parseCssLengthOr(widthAttr, 0) * Units.cssScale;
					}
					String heightAttr = (String) attrs.getAttribute("height");
					if(heightAttr != null) {
						height = isAbsolutePositioning ? HtmlUtils.parseNumber(heightAttr, 0) : 
								HtmlUtils.parseCssLengthOr(heightAttr, 0) * Units.cssScale;
					}
				}
				// Width and height are clamped to at least 0.1 before the application scaling
				// below, so a scaled result can still fall under 0.1. A width of "0" becomes 0.1.
				scaleX = scaleX <= 0.1 ? 0.1F : scaleX;
				height = height <= 0.1 ? 0.1F : height;
				
				// Type 29 divides by the table scale and type 28 multiplies by the writer scale;
				// other types keep the parsed values.
				if(isAbsolutePositioning) {
					if(applicationType == 29) {
						x /= ScaleFactors.tableScale;
						y /= ScaleFactors.tableScale;
						scaleX /= ScaleFactors.tableScale;
						height /= ScaleFactors.tableScale;
					} else if(applicationType == 28) {
						x *= ScaleFactors.writerScale;
						y *= ScaleFactors.writerScale;
						scaleX *= ScaleFactors.writerScale;
						height *= ScaleFactors.writerScale;
					}
					if(!isChildShape && shape.getObjectType() != 21) {
						shape.setStartEnd(x, y, x + scaleX, y + height, true);
					}
				} else if(!isChildShape && !isAbsolutePositioning) {
					if(applicationType == 27) {
						shape.setStartRow(0);
						shape.setStartColumn(0);
						shape.setStartCellHorScale(x);
						shape.setStartCellVerScale(y);
						shape.setSize(scaleX, height);
					} else if(applicationType == 28 || applicationType == 29) {
						shape.setStartEnd(x, y, x + scaleX, y + height, true);
					}
				}
				// Child bounds hold start and end corners, so end = start + size.
				if(isChildShape && shapeBounds != null) {
					shapeBounds.startX = x;
					shapeBounds.startY = y;
					shapeBounds.endX = x + scaleX;
					shapeBounds.endY = y + height;
				}
			}
			String rotation = (String) attrs.getAttribute("rotation");
			float angle = 0;
			if(rotation != null) {
				// "f" and "fd" suffixes are in 1/65536 degree
				if(rotation.endsWith("f")) {
					angle = NumberUtil2.parseFloatOr(rotation.substring(0, rotation.length() - 1), 0);
					angle /= 65536f;
				} else if(rotation.endsWith("fd")) {
					angle = NumberUtil2.parseFloatOr(rotation.substring(0, rotation.length() - 2), 0);
					angle /= 65536f;
				} else {
					angle = NumberUtil2.parseFloatOr(rotation, 0);
				}
			}
			// Negative angles are wrapped into 0..360, so -90 becomes 270; angles of 360 or more
			// are left as they are.
			while(angle < 0) {
				angle += 360;
			}
			if(!isChildShape) {
				shape.setRotateAngle(angle);
			} else if(shapeBounds != null) {
				shapeBounds.rotation = angle;
			}

			this.depth = 0;
			if(!isAbsolutePositioning) {
				this.hasWpLayers = false;
				String zIndexValue = (String) attrs.getAttribute("z-index");
				if(zIndexValue != null) {
					// An unparseable z-index counts as 1. Only a present z-index registers the
					// shape; a missing one sets hasWpLayers instead.
					this.depth = NumberUtil2.parseIntOr(zIndexValue, 1);
					registerObject(this.depth, shape);
				} else {
					this.hasWpLayers = true;
				}
			}
			String visibility = (String) attrs.getAttribute("visibility");
			if("hidden".equals(visibility)) {
				shape.setHide(1);
			}
			if(applicationType == 28) {
				String positionHorizontal = (String) attrs.getAttribute("mso-position-horizontal");
				String horizontalRelative = (String) attrs.getAttribute("mso-position-horizontal-relative");
				String positionVertical = (String) attrs.getAttribute("mso-position-vertical");
				String verticalRelative = (String) attrs.getAttribute("mso-position-vertical-relative");
				// An absent alignment gives -1 and an absent reference gives 2. An unrecognised
				// value leaves the shape's current setting.
				if(positionHorizontal != null) {
					if(positionHorizontal.equalsIgnoreCase("left")) {
						shape.setHorAlignType((byte) 0);
					} else if(positionHorizontal.equalsIgnoreCase("center")) {
						shape.setHorAlignType((byte) 1);
					} else if(positionHorizontal.equalsIgnoreCase("right")) {
						shape.setHorAlignType((byte) 2);
					} else if(positionHorizontal.equalsIgnoreCase("inside")) {
						shape.setHorAlignType((byte) 3);
					} else if(positionHorizontal.equalsIgnoreCase("outside")) {
						shape.setHorAlignType((byte) 4);
					}
				} else {
					shape.setHorAlignType((byte) -1);
				}
				if(horizontalRelative != null) {
					if(horizontalRelative.equalsIgnoreCase("margin")) {
						shape.setHorAlignTo((byte) 0);
					} else if(horizontalRelative.equalsIgnoreCase("page")) {
						shape.setHorAlignTo((byte) 1);
					} else if(horizontalRelative.equalsIgnoreCase("char")) {
						shape.setHorAlignTo((byte) 3);
					} else if(horizontalRelative.equalsIgnoreCase("text")) {
						shape.setHorAlignTo((byte) 2);
					}
				} else {
					shape.setHorAlignTo((byte) 2);
				}
				if(positionVertical != null) {
					if(positionVertical.equalsIgnoreCase("top")) {
						shape.setVerAlignType((byte) 0);
					} else if(positionVertical.equalsIgnoreCase("center")) {
						shape.setVerAlignType((byte) 1);
					} else if(positionVertical.equalsIgnoreCase("bottom")) {
						shape.setVerAlignType((byte) 2);
					} else if(positionVertical.equalsIgnoreCase("inside")) {
						shape.setVerAlignType((byte) 3);
					} else if(positionVertical.equalsIgnoreCase("outside")) {
						shape.setVerAlignType((byte) 4);
					}
				} else {
					shape.setVerAlignType((byte) -1);
				}
				// Shapes anchored to margin or page do not move with text; those anchored to line
				// or text do.
				if(verticalRelative != null) {
					if(verticalRelative.equalsIgnoreCase("margin")) {
						shape.setVerAlignTo((byte) 0);
						shape.setMovedByText(false);
					} else if(verticalRelative.equalsIgnoreCase("page")) {
						shape.setVerAlignTo((byte) 1);
						shape.setMovedByText(false);
					} else if(verticalRelative.equalsIgnoreCase("line")) {
						shape.setVerAlignTo((byte) 3);
						shape.setMovedByText(true);
					} else if(verticalRelative.equalsIgnoreCase("text")) {
						shape.setVerAlignTo((byte) 2);
						shape.setMovedByText(true);
					}
				} else {
					shape.setVerAlignTo((byte) 2);
					shape.setMovedByText(true);
				}
				String top = (String) attrs.getAttribute("mso-wrap-distance-top");
				String left = (String) attrs.getAttribute("mso-wrap-distance-left");
				String bottom = (String) attrs.getAttribute("mso-wrap-distance-bottom");
				String right = (String) attrs.getAttribute("mso-wrap-distance-right");
				if(top != null) {
					shape.setLevelUp(HtmlUtils.parseCssLength(top) * Units.cssScale);
				}
				// Missing left and right wrap distances default to 12. Missing top and bottom
				// leave the shape unchanged.
				float lMargin = left != null ? HtmlUtils.parseCssLength(left) * Units.cssScale : 12.0F;
				shape.setLevelLeft(lMargin);
				if(bottom != null) {
					shape.setLevelDown(HtmlUtils.parseCssLength(bottom) * Units.cssScale);
				}
				float rMargin = right != null ? HtmlUtils.parseCssLength(right) * Units.cssScale : 12.0F;
				shape.setLevelRight(rMargin);
				// Layout type comes from the z-index read above: 0 (also when z-index is missing)
				// gives 6, negative gives 4, positive gives 5. This replaces the type set from
				// "position".
				if(!isAbsolutePositioning) {
					if(depth == 0) {
						shape.setLayoutType((byte) 6);
					} else if(depth < 0) {
						shape.setLayoutType((byte) 4);
					} else {
						shape.setLayoutType((byte) 5);
					}
				}
				shape.setCoordinateState((byte) 1);
			}
			int type = shape.getObjectType();
			if(!isChildShape 
					&& (type == 1 || type == 7 || type == 10)) {
				
				SharedAttrLib shareAttLib = shape.getShareAttLib();
				int row = shape.getTextAttRow();
				int textAttLib = shape.getTextAttLib();
				int docIndex = shareAttLib.createAttrs(9);
				String vAlign = (String) attrs.getAttribute("v-text-anchor");
				// Inside a text box the existing vertical alignment is the default; otherwise top.
				// Baseline variants map onto their non-baseline counterparts.
				int output = isInsideTextBox ? TextAttrUtil.getVerticalAlign(shareAttLib, row, textAttLib) : 0;
				if(vAlign != null) {
					if("top".equalsIgnoreCase(vAlign)) {
						output = 0;
					} else if("middle".equalsIgnoreCase(vAlign)) {
						output = 1;
					} else if("bottom".equalsIgnoreCase(vAlign)) {
						output = 2;
					} else if("top-center".equalsIgnoreCase(vAlign)) {
						output = 3;
					} else if("middle-center".equalsIgnoreCase(vAlign)) {
						output = 4;
					} else if("bottom-center".equalsIgnoreCase(vAlign)) {
						output = 5;
					} else if("top-baseline".equalsIgnoreCase(vAlign)) {
						output = 0;
					} else if("bottom-baseline".equalsIgnoreCase(vAlign)) {
						output = 2;
					} else if("top-center-baseline".equalsIgnoreCase(vAlign)) {
						output = 3;
					} else if("bottom-center-baseline".equalsIgnoreCase(vAlign)) {
						output = 5;
					}
				}
				shareAttLib.setIntAttr(docIndex, -423, output);
				// "none" turns wrapping off with -1. Any other value, or none at all, gives 2
				// outside a text box and keeps the current auto-wrap setting inside one.
				String wrapStyle = (String) attrs.getAttribute("mso-wrap-style");
				if(wrapStyle != null) {
					if("none".equalsIgnoreCase(wrapStyle)) {
						shareAttLib.setIntAttr(docIndex, -429, -1);
					} else if(!isInsideTextBox) {
						shareAttLib.setIntAttr(docIndex, -429, 2);
					} else {
						output = TextAttrUtil.isAutoWrap(shareAttLib, row, textAttLib) ? 2 : -1;
						shareAttLib.setIntAttr(docIndex, -429, output);
					}
				} else if(!isInsideTextBox) {
					shareAttLib.setIntAttr(docIndex, -429, 2);
				} else {
					output = TextAttrUtil.isAutoWrap(shareAttLib, row, textAttLib) ? 2 : -1;
					shareAttLib.setIntAttr(docIndex, -429, output);
				}
				// Default text insets are set only for editable shapes outside a text box.
				if(!isInsideTextBox && isEditableShape(shape)) {
					shareAttLib.setIntAttr(docIndex, -362, 0);
					shareAttLib.setFloatAttr(docIndex, -426, 3.6F);
					shareAttLib.setFloatAttr(docIndex, -425, 3.6F);
					shareAttLib.setFloatAttr(docIndex, -428, 7.2F);
					shareAttLib.setFloatAttr(docIndex, -427, 7.2F);
				}
				element.attributeValue("insetmode", true);
				// commitAttrs returns the index that must be stored back on the shape. Otherwise
				// the alignment and wrap settings above are lost.
				textAttLib = shareAttLib.commitAttrs(docIndex, row, textAttLib);
				shape.setTextAttLib(textAttLib);
			}
			// Upright is applied after the commit so it builds on the committed text attribute
			// index.
			if(upright) {
				int textAttLib = TextAttrUtil.applyUpright(shape.getShareAttLib(), shape.getTextAttRow(),
						shape.getTextAttLib(), true);
				shape.setTextAttLib(textAttLib);
			}
		}
		if(applicationType == 28) {
			String allowOverlap = element.attributeValue("allowoverlap", true);
			// Overlap and placement in table cells are allowed unless the attribute is exactly
			// "f", ignoring case.
			shape.setAllowOverlap(!"f".equalsIgnoreCase(allowOverlap));
			String allowInCell = element.attributeValue("allowincell", true);
			shape.setTableLayout(!"f".equalsIgnoreCase(allowInCell));
			String wrapCoordsValue = element.attributeValue("wrapcoords", true);
			if(wrapCoordsValue != null) {
				// wrap polygon coordinates, space separated
				StringTokenizer tokenizer = new StringTokenizer(wrapCoordsValue, " ");
				ArrayList points = new ArrayList();
				while(tokenizer.hasMoreTokens()) {
					float coord = NumberUtil2.parseFloat(tokenizer.nextToken());
					// Each wrap coordinate is divided by 216, so 21600 becomes 100.
					coord /= 216.0F;
					points.add(coord);
				}
				int count = points.size();
				if(count > 0) {
					float[] coords = new float[count];
					for(int i = 0; i < coords.length; i++) {
						coords[i] = ((Float) points.get(i)).floatValue();
					}
					shape.setSurroundPointsXByPointer(coords);
					shape.setRecalPath(false);
				}
			}
		}
		if(flag) {
			String dgmnodekind = element.attributeValue("dgmnodekind");
			if(dgmnodekind != null) {
				// Node kinds "1", "0", "2" map to node types 1, 2, 3, and layouts "2" and "3" map
				// to format types 3 and 2.
				if(dgmnodekind.equalsIgnoreCase("1")) {
					shape.setNodeType(1);
				} else if(dgmnodekind.equalsIgnoreCase("0")) {
					shape.setNodeType(2);
				} else if(dgmnodekind.equalsIgnoreCase("2")) {
					shape.setNodeType(3);
				}
			}
			String dgmlayout = element.attributeValue("dgmlayout");
			if(dgmlayout != null) {
				if(dgmlayout.equalsIgnoreCase("0")) {
					shape.setFormatType(0);
				} else if(dgmlayout.equalsIgnoreCase("1")) {
					shape.setFormatType(1);
				} else if(dgmlayout.equalsIgnoreCase("2")) {
					shape.setFormatType(3);
				} else if(dgmlayout.equalsIgnoreCase("3")) {
					shape.setFormatType(2);
				}
			}
		}
		return adjustmentPoints;
	}

}

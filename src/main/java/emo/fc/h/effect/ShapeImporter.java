package emo.fc.h.effect;

import com.android.java.awt.Color;
import text.chars.ScaleFactors;
import app.editor.ShapeObject;
import emo.commonkit.AttributeChecker;
import emo.commonkit.ShapeHelper;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.docx.DrawingContext;
import emo.fc.oox.xlsx.XLSXToSS;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeBounds;
import emo.frame.shape.ShapeFactory;
import emo.fc.table.CellParser;
import emo.fc.table.DocxImporter;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ElementUtil;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

public class ShapeImporter {
	private ShapeFactory shapeFactory;
	/**
	 * Object ids already given out, used to shift a repeated id.
	 */
	private TreeSet<Integer> usedIds = new TreeSet<Integer>();
	private Relationships relations;
	private WPDocument document;
	private boolean hasWpLayers;
	private BasicSlide slide;
	private Vector<String> paramNames;
	private Vector<String> paramValues;

	private boolean firstShapeDone;

	private float scaleX;
	private float height;

	private byte mode;
	private boolean accepted;

	private Hashtable<String, ShapeObject> linkedShapes;
	private Hashtable<String, ShapeObject> shapesById;
	private Hashtable<Integer, String> idNames;
	private DocxImporter docxImporter;
	private CellParser cellParser;
	private float[] adjValues;
	private boolean flipH;

	private Color[] fillColors;
	private Color[] changeColors;

	private boolean flag;

	private boolean dirty;

	private int baseId;

	private ImportContext borderHost;

	private DrawingContext drawingContext;
	private ArrayList<Integer> ids;

	private byte applicationType;

	private HashMap<String, Element> elementCache;
	protected HashMap<String, Object[]> objectEntries;
	private IntObjectMap depthMap;
	private ShapeReader shapeReader;
	protected HashMap<String, Element> binDataElements;
	protected int shapeIndex;
	protected boolean updated;
	private XLSXToSS xlsxToSS;
	protected HashMap<String, Element> namedElements;
	private ShapeObject shape;
	private String path;
	private Worksheet sheet;
	private DoorsSheet docContext;
	private int depth;
	private ArrayList<String> names;
	private int lastIndex = -1;
	private String defaultOn;
	private String defaultColor;
	private WStyleSheet styleSheet;
	protected boolean embedded;

	public ShapeImporter(String basePath, SharedAttrLib attrLib, ImportContext importContext, DocxImporter docxImporter) {
		borderHost = importContext;
		shapeFactory = importContext.getShapeFactory();
		defaultOn = null;
		defaultColor = null;
		styleSheet = new WStyleSheet();
		shapeFactory.setAttributeLib(attrLib);
		embedded = true;
		this.docxImporter = docxImporter;
		initialize(basePath);
	}

	public ShapeImporter(String basePath, SharedAttrLib attrLib, ImportContext importContext, CellParser cellParser) {
		borderHost = importContext;
		shapeFactory = importContext.getShapeFactory();
		defaultOn = null;
		defaultColor = null;
		styleSheet = new WStyleSheet();
		shapeFactory.setAttributeLib(attrLib);
		embedded = true;
		this.cellParser = cellParser;
		initialize(basePath);
	}

	/**
	 * Unlike the other constructors, this one leaves the factory's attribute library unchanged and
	 * does not set embedded.
	 */
	public ShapeImporter(String basePath, ImportContext importContext) {
		borderHost = importContext;
		shapeFactory = importContext.getShapeFactory();
		defaultOn = null;
		defaultColor = null;
		styleSheet = new WStyleSheet();
		initialize(basePath);
	}

	/**
	 * Reads the element's 3-D attributes into a 3-D row on the current shape, using defaults for
	 * every missing value.
	 */
	private void applyThreeDAttributes(Element element) {
		String onString = element.attributeValue("on", true);
		boolean on = "t".equalsIgnoreCase(onString);
		String skewValueStr = element.attributeValue("skewangle", true);
		float skewValue = skewValueStr != null ? HtmlUtils.parseNumber(skewValueStr, 0) : -135;
		float amount = 50;
		String skewamountStr = element.attributeValue("skewamount", true);

		if (skewamountStr != null) {
			amount = HtmlUtils.parseNumber(skewamountStr, 0);
		}

		String lightposstr = element.attributeValue("lightposition", true);
		String str1str = element.attributeValue("lightposition2", true);
		float str1z;
		float str1x = 50000;
		float str1y = 0;
		str1z = 10000;
		if (lightposstr != null) {
			String[] vect = HtmlUtils.splitChar(lightposstr, ',', 'n');
			if (vect != null) {
				if (vect.length == 3) {
					if (!"n".equalsIgnoreCase(vect[0])) {
						str1x = NumberUtil2.toFloat(vect[0], 50000);
					}
					// An "n" entry for y or z takes the already parsed x. An "n" for x keeps the
					// default of 50000.
					str1y = "n".equalsIgnoreCase(vect[1]) ? str1x : NumberUtil2.toFloat(vect[1], 0);
					str1z = "n".equalsIgnoreCase(vect[2]) ? str1x : NumberUtil2.toFloat(vect[2], 10000);


				} else if (vect.length == 2) {
					if (!"n".equalsIgnoreCase(vect[0])) {
						str1x = NumberUtil2.toFloat(vect[0], 50000);
					}
					str1y = "n".equalsIgnoreCase(vect[1]) ? str1x : NumberUtil2.toFloat(vect[1], 0);
				} else if (vect.length == 1) {
					if (!"n".equalsIgnoreCase(vect[0])) {
						str1x = NumberUtil2.toFloat(vect[0], 50000);
					}
				}
			}
		}

		float str2x = -50000;
		float str2y = 0;
		float str2z = 10000;
		if (str1str != null) {
			String[] vect = HtmlUtils.splitChar(str1str, ',', 'n');
			if (vect != null) {
				if (vect.length == 3) {
					// An "n" here also takes the first light's x, not this light's own x.
					str2x = "n".equalsIgnoreCase(vect[0]) ? str1x : NumberUtil2.toFloat(vect[0], -50000);
					str2y = "n".equalsIgnoreCase(vect[1]) ? str1x : NumberUtil2.toFloat(vect[1], 0);
					str2z = "n".equalsIgnoreCase(vect[2]) ? str1x : NumberUtil2.toFloat(vect[2], 10000);
				} else if (vect.length == 2) {
					str2x = "n".equalsIgnoreCase(vect[0]) ? str1x : NumberUtil2.toFloat(vect[0], -50000);
					str2y = "n".equalsIgnoreCase(vect[1]) ? str1x : NumberUtil2.toFloat(vect[1], 0);
				} else if (vect.length == 1) {
					str2x = "n".equalsIgnoreCase(vect[0]) ? str1x : NumberUtil2.toFloat(vect[0], -50000);
				}
			}
		}

		float angleX = 0;
		float angleY = 0;

		String rotationangleStr = element.attributeValue("rotationangle", true);
		if (rotationangleStr != null) {
			float[] a = HtmlUtils.parseFloats(rotationangleStr, ',', 0);
			if (a != null) {
				angleX = a[0];
				// The y angle is read only when exactly two values are given. The x angle always
				// comes from the first value.
				if (a.length == 2){
					angleY = a[1];
				}
			}
		}

		String backDepthStr = element.attributeValue("backdepth", true);
		float backdev = 36;
		if (backDepthStr != null) {
			backdev = HtmlUtils.parseCssLength(backDepthStr);
		}

		// A non-zero foredepth replaces backdepth with its negative value. For example, a
		// foredepth of 12 gives backdev -12.
		backDepthStr = element.attributeValue("foredepth", true);
		if (backDepthStr != null) {
			float dev = HtmlUtils.parseCssLength(backDepthStr);
			if (dev != 0) {
				backdev = -dev;
			}
		}

		String brightString = element.attributeValue("brightness", true);
		String lightlevelStr = element.attributeValue("lightlevel", true);
		String lightlevel2Str = element.attributeValue("lightlevel2", true);
		float darkLevel = 1;
		// Darker levels apply only when all three strings match one preset exactly. Any other
		// combination keeps a level of 1.
		if ("10000f".equalsIgnoreCase(brightString) && "44000f".equalsIgnoreCase(lightlevelStr) && "24000f".equalsIgnoreCase(lightlevel2Str)) {
			darkLevel = 0.7f;
		} else if ("4000f".equalsIgnoreCase(brightString) && "52000f".equalsIgnoreCase(lightlevelStr) && "14000f".equalsIgnoreCase(lightlevel2Str)) {
			darkLevel = 0.4f;
		}

		String type = element.attributeValue("type", true);
		boolean perspective = "perspective".equalsIgnoreCase(type);


		String colorStr = element.attributeValue("color", true);
		Color color = null;
		if (colorStr != null) {
			// Application type 28 parses colors with the cell parser. All other types use the HTML
			// parser.
			if (applicationType == 28)
				color = CellAttrUtil.parseColor(colorStr);
			else
				color = HtmlUtils.parseColor(colorStr);
		}
		String renderStr = element.attributeValue("render", true);
		String specularityStr = element.attributeValue("specularity", true);

		// Render mode is 0 for wireframe. Specularity "80000f" gives 3 with metal or 2 without,
		// and everything else gives 1.
		int renderMode = 1;
		if ("wireFrame".equalsIgnoreCase(renderStr)) {
			renderMode = 0;
		} else if ("80000f".equalsIgnoreCase(specularityStr)) {
			String metalStr = element.attributeValue("metal", true);
			if ("t".equalsIgnoreCase(metalStr)) {
				renderMode = 3;
			} else {
				renderMode = 2;
			}
		}

		// Adds to the current shape's existing 3-D row, so the field shape must already hold the
		// target shape.
		int id = shape.getThreeDAttRow();
		// Light one's z and the x rotation are negated. The skew amount is passed as a fraction,
		// so the default 50 becomes 0.5.
		shape.setThreeDAttLib(AttributeChecker.addThreeDAttribute(shapeFactory.getAttributeLib(), id, on, skewValue, amount / 100, new float[]{str1x, str1y, -str1z}, new float[]{str2x, str2y, str2z}, -angleX, angleY, backdev, -1, darkLevel, perspective, color, renderMode));

	}

	/**
	 * Builds one group or canvas from an element, recursing into nested groups. The result becomes
	 * the current shape.
	 */
	private CompositeObject buildShapeTree(Element element, boolean inGroup) {

		List c = element.content();
		List<ShapeObject> list = new ArrayList<ShapeObject>();


		String editas = element.attributeValue("editas", true);
		boolean isCanvas = false;
		if ("canvas".equalsIgnoreCase(editas) || "orgchart".equalsIgnoreCase(editas) || "cycle".equalsIgnoreCase(editas) || "radial".equalsIgnoreCase(editas)
				|| "stacked".equalsIgnoreCase(editas) || "venn".equalsIgnoreCase(editas) || "bullseye".equalsIgnoreCase(editas) ) {
			isCanvas = true;
			// Reset per canvas, so only the first drawing child of this canvas is treated as the
			// template.
			firstShapeDone = false;
			if ("orgchart".equals(editas)) {
				flag = true;
			}
		}

		int shapeType = 75;
		int layoutType = -1;
		int wrapType = -1;
		int hyperLinkId = -1, lineAttLibId = -1, fillAttLibId = -1, shadowAttLibId = -1, threedId = -1, lineOtherId = -1;
		boolean isLock = false;

		if (c != null) {
			int size = c.size();
			for (int i = 0; i < size; i++) {
				Node node = (Node) c.get(i);
				String nodeName = node.getName();
				if ("GROUP".equalsIgnoreCase(nodeName)) {
					// Nested groups recurse with inGroup set, which changes how slide groups are
					// registered below.
					CompositeObject object = buildShapeTree((Element) node, true);
					if (object != null) {
						list.add(object);
					}
				} else if ("binData".equalsIgnoreCase(nodeName)) {
					// binData children are kept by name for later lookup. Entries with an empty
					// name are skipped.
					if (binDataElements == null) {
						binDataElements = new HashMap<String, Element>();
					}
					Element data = (Element) node;
					String name = data.attributeValue("name");
					if (HtmlUtils.isNotEmpty(name)) {
						binDataElements.put(name, data);
					}
				} else if (isDrawingTag(node.getName(), true)) {
					ShapeObject shape = createShape((Element) node, baseId, true, isCanvas);
					// the first shape of a canvas only supplies the canvas's own type and attributes
					if (!firstShapeDone && isCanvas && shape != null) {
						// Reads the field this.shape rather than the local, so this relies on
						// createShape leaving the new shape there. That shape's layout, data and
						// shape entries are removed from the context, and it survives only as the
						// canvas's type and attribute rows.
						firstShapeDone = true;
						shapeType = this.shape.getShapeType();
						if (applicationType == 28) {
							docContext.delCellObject(47, this.shape.getLayoutPointer());
						}
						docContext.delCellObject(48, this.shape.getDataPointer());
						docContext.delCellObject(26, this.shape.getShapePointer());

						hyperLinkId = shape.getHyperLinkPointer();
						lineAttLibId = shape.getLineAttLib();
						fillAttLibId = shape.getFillAttLib();
						lineOtherId = shape.getLineOtherLib();
						shadowAttLibId = shape.getShadowAttLib();
						threedId = shape.getThreeDAttLib();
					} else {
						if (shape != null) {
							list.add(shape);
						}
					}
				}

				// Wrap and anchor-lock children are read only for application type 28. A missing
				// or unknown side gives wrap type 0.
				if (applicationType == 28) {
					if ("WRAP".equalsIgnoreCase(nodeName)) {
						Element wrapElement = (Element) node;
						String type = wrapElement.attributeValue("type", true);
						if ("square".equalsIgnoreCase(type)) {
							layoutType = 0;
						} else if ("topAndBottom".equalsIgnoreCase(type)) {
							layoutType = 3;
						} else if ("none".equalsIgnoreCase(type)) {
							layoutType = 6;
						} else if ("tight".equalsIgnoreCase(type)) {
							layoutType = 1;
						} else if ("through".equalsIgnoreCase(type)) {
							layoutType = 2;
						}
						String side = wrapElement.attributeValue("side", true);
						if ("left".equalsIgnoreCase(side)) {
							wrapType = 1;
						} else if ("right".equalsIgnoreCase(side)) {
							wrapType = 2;
						} else if ("largest".equalsIgnoreCase(side)) {
							wrapType = 3;
						} else {
							wrapType = 0;
						}
					} else if ("anchorlock".equalsIgnoreCase(nodeName)) {
						isLock = true;
					}
				}
			}
		}

		int cnt = list.size();
		CompositeObject group = null;
		if (isCanvas) {
			group = new CanvasObject(docContext, null);
			group.setFCReadFlag(true);
			if (applicationType == 27) {
				group.setApplicationType(0);
			} else if (applicationType == 28) {
				group.setApplicationType(1);
			} else if (applicationType == 29) {
				group.setApplicationType(2);
			}
			for ( int i = 0; i < cnt; i++) {
				group.addObject((ShapeObject) list.get(i), false);
			}
			group.changeType(shapeType);
			group.setScaleCanvas(true);
			group.setDefaultText(false);

			if (flag) {
				group.setIsOrganization(true);
				Node diagram = HtmlUtils.findChildNode(element, "diagram");
				if (diagram != null) {
					readRelations((Element) diagram, group);
				}
			}
		} else {
			Group shapeGroup = new Group(docContext, cnt, null);
			shapeGroup.setFCReadFlag(true);
			// Filled with the members' column numbers, in the order they were read.
			int[] ids = shapeGroup.getSubByPointer();
			// One static counter value is shared by every member of this group, and it is advanced
			// only after all members have been regrouped.
			int groupId = ShapeHelper.groupIdCounter;
			for (int i = 0; i < cnt; i++) {
				ShapeObject grouped = (ShapeObject) list.get(i);
				// 处理分组信息，并重新添加到组中
				ShapeUndoEditKit.regroupObject(grouped, groupId, false);
				ids[i] = grouped.getColumnNumber();
			}
			ShapeHelper.groupIdCounter ++;
			group = shapeGroup;
		}

		// Default style is applied before the canvas takes the first shape's line, fill, shadow
		// and 3-D rows, so those rows win over the defaults.
		applyAttributeLibs(group);
		FcShapeLayout.applyDefaultStyle(group);
		if (isCanvas) {
			group.setLineAttLib(lineAttLibId);
			group.setFillAttLib(fillAttLibId);
			group.setLineOtherLib(lineOtherId);
			group.setShadowAttLib(shadowAttLibId);
			group.setThreeDAttLib(threedId);
		}

		String vmlId = element.attributeValue("id", true);
		String spid = element.attributeValue("spid", true);

		addParameter(vmlId, spid);

		int id = parseShapeId(vmlId, spid);

		if (id != -1) {
			if (usedIds.contains(id)) {
				// A repeated id is shifted by the count of ids already used. For example, with
				// usedIds {5, 6}, a second id 5 becomes 7.
				id += usedIds.size();
			}
			group.setObjectID(id);
			usedIds.add(id);
			decodeName(vmlId, spid, group);
		}

		ShapeBounds ret = new ShapeBounds();
		String coordinate = element.attributeValue("coordorigin", true);
		if (coordinate != null) {
			float[] points = HtmlUtils.parseFloatListBy(coordinate, ',');
			// An unparsable origin falls back to (0, 0). A single value is used as x, with y set
			// to 0.
			if (points == null) {
				points = new float[]{0, 0};
			}
			if (points.length == 1) {
				float[] temp = points;
				points = new float[2];
				points[0] = temp[0];
				points[1] = 0;
			}

			// Word coordinates are multiplied by wordScale, while slide coordinates are divided by
			// slideScale.
			if (applicationType == 28) {
				points[0] *= ScaleFactors.wordScale;
				points[1] *= ScaleFactors.wordScale;
			} else if (applicationType == 29) {
				points[0] /= ScaleFactors.slideScale;
				points[1] /= ScaleFactors.slideScale;

			}
			ret.startX = points[0];
			ret.startY = points[1];

		}

		// stays true unless a full coordsize gives the end point
		boolean isOld = true;
		coordinate = element.attributeValue("coordsize", true);
		if (coordinate != null) {
			float[] points = HtmlUtils.parseFloatListBy(coordinate, ',');
			if (points.length == 1) {
				float[] temp = points;
				points = new float[2];
				points[0] = temp[0];
				points[1] = 0;
			} else {
				isOld = false;
			}

			if (applicationType == 28) {
				points[0] *= ScaleFactors.wordScale;
				points[1] *= ScaleFactors.wordScale;
			} else if (applicationType == 29) {
				points[0] /= ScaleFactors.slideScale;
				points[1] /= ScaleFactors.slideScale;
			}

			// Coordsize is a size, not an end point. For example, origin (100, 50) with size
			// (1000, 500) gives an end of (1100, 550).
			ret.endX = points[0] + ret.startX;
			ret.endY = points[1] + ret.startY;
		}

		// The field is pointed at the group before attributes are read, so the hyperlink check
		// below reads the group.
		shape = group;
		applyAttributes(element, true, ret, inGroup, false, false);

		// The first canvas shape's hyperlink is used only when the group ended up with none of its
		// own.
		if (hyperLinkId != -1 && shape.getHyperLinkByPointer() == null) {
			shape.setHyperLinkPointer(hyperLinkId);
		}

		if (ret.flipH) {
			group.setHorizontalFlip(true);
		}
		if (ret.flipV) {
			group.setVerticalFlip(true);
		}

		group.getObjectID();
		if (this.applicationType == 27) {
			((SSShapeObjectManager)this.sheet.getShapeModel()).addObjectWithEdit(group, false);
			// Records the group's column number per nesting depth. Depth 0 is not recorded, and
			// the map is created lazily.
			if (this.depth != 0) {
				if (this.depthMap == null) {
					this.depthMap = new IntObjectMap(11);
				}
				this.depthMap.put(this.depth, this.shape.getColumnNumber());
			}
		} else if (this.applicationType == 28) {
			if (layoutType != -1) {
				group.setLayoutType((byte) layoutType);
			}
			if (wrapType != -1) {
				group.setWrapTextType((byte) wrapType);
			}
			if (isLock) {
				group.setAnchorLock(true);
			}

			int i = ElementUtil.newIndex(this.docContext, 49);
			ElementUtil.putObject(document, docContext, 49, i, group);
			group.setColumnNumber(i);
			group.setApplicationType(1);
			if (this.hasWpLayers) {
				((WPShapeMediator) this.document.getHandler(2)).addLayer(i);
			}
		} else if (this.applicationType == 29) {
		    if(this.slide != null){
				// A nested slide group is stored directly in context table 49, and its object ID
				// is replaced by that index instead of the parsed id.
				if(inGroup) {
					group.setParent(slide);
					group.setApplicationType(2);
					int i =docContext.setCellObject(49, group);
					group.setColumnNumber(i);
					group.setObjectID(i);

				} else {
					slide.addObject(group);
					int t = slide.getModelType();
					// Groups on slides whose model type is 0 to 3 are marked as template objects.
					if (t == 0 || t == 3 || t == 1 || t == 2) {
                        group.setTemplateObj(true);
					}
				}
			}
		}

		// Read after the slide branch, because that branch may have changed the object ID.
		int objectID = group.getObjectID();
		this.shapeFactory.putObject(objectID, group);
		this.shapeFactory.putObjectId(objectID, id);
		// Children are parented to the group. In spreadsheets they are also dropped from the
		// sheet's index, because only the group stays listed there.
		for (int i = 0; i < cnt; i++) {
			ShapeObject object = (ShapeObject) list.get(i);
			object.setParentObject(group);
			if (this.applicationType == 27) {
				((SSShapeObjectManager) this.sheet.getShapeModel()).removeIndex(object.getColumnNumber());
			}
		}


		group.setRotateAngle(ret.rotateAngle);


		float startX = ret.startX;
		float startY = ret.startY;
		float endX = 0;
		float endY = 0;
		// Without a two-value coordsize, the end point is the start plus the bounds size. For
		// example, start (0, 0) with left 10 and right 110 gives endX 100.
		if(!isOld) {
			endX = ret.endX;
			endY = ret.endY;
		} else {
			endX = ret.right + startX - ret.left;
			endY = ret.bottom + startY - ret.top;
		}
		group.setStartEnd(startX, startY,endX, endY,true);

		float initialX, initialY, bottomRightX, bottomRightY;
		// For top-level shapes with application type 1, the bounds are not set here but kept in
		// boundsMap under the parsed id, which may be -1.
		if (!inGroup && this.applicationType == 1) {
			if (borderHost.shapeLayout.boundsMap == null) {
				borderHost.shapeLayout.boundsMap = new HashMap<Integer, ShapeBounds>();
			}
			borderHost.shapeLayout.boundsMap.put(id, ret);
		} else {
			initialX = ret.left;
			initialY = ret.top;
			bottomRightX = ret.right;
			bottomRightY = ret.bottom;
			group.setBounds(initialX, initialY, bottomRightX - initialX, bottomRightY - initialY);
		}

		// Canvas scaling stays on while members are added and bounds are set, and is switched off
		// only at the end.
		if (isCanvas) {
			((CanvasObject) group).setScaleCanvas(false);
			group.fcNeedBool = true;
		}

		// Flipping runs after the bounds are set, so the flip works on the final box.
		if (ret.flipH || ret.flipV) {
			RotateOrFlipSupport.flipShape(group, ret.flipH, ret.flipV);
		}

		return group;
	}

}

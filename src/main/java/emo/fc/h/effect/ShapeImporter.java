/*
 * Turns VML-style drawing elements from a dom4j tree into editor shape objects, then registers
 * each one with a sheet shape model, a WPDocument or a slide. The target is picked by
 * applicationType (27, 28 or 29), which createShape sets from its shapeType argument. parseObject
 * calls createShape, which maps the tag name to a type code in lastId and builds the object
 * through readShape, readPolyline, readCurve or the recursive buildShapeTree for groups.
 * applyAttributes then reads the CSS-like STYLE attribute, and applyChildren applies the fill,
 * stroke, shadow, text box, image data and wrap children. Most helpers read and write the shared
 * fields shape, lastId, baseId, applicationType, defaultOn and defaultColor rather than taking
 * arguments, so one element must be finished before the next begins. setDoorsDoc or setSheet, and
 * setSlide or setDocument where used, must supply the containers before parsing.
 */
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
import emo.frame.shape.ShapeReader;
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
import app.editor.ShapeEditor;
import emo.commonkit.ColorUtil;
import emo.commonkit.Units;
import emo.commonkit.image.ImageKit;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.file.ole.OleObject;
import emo.frame.shape.ShadowFormat;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.main.MainControl;
import com.cydetia.swing.text.AttributeSet;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.caption.HyperLink;
import java.util.StringTokenizer;
import app.convert.RandomAccessStream;
import emo.commonkit.FillPaintKit;
import emo.fc.document.CompoundDocumentReader;
import emo.commonkit.BitFlags;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.wordart.WordArt;
import emo.wp.control.TextObject;
import java.io.File;
import app.editor.ShapeEditor;
import emo.simpletext.control.ImageWriter;
import emo.fc.image.BorderTypes;
import emo.fc.ShapeModelGroup;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.commonobj.DCellAttr;
import emo.frame.shape.WordArtHelper;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.model.data.LinkRangeValue;
import emo.ss.pastelink.SSLinkObject;
import java.io.IOException;
import app.editor.EditHandler;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import text.chars.CharCodes;
import emo.fc.html.SlideConstants;
import emo.fc.biff.FontSizeUtils;
import emo.ebeans.Theme;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.fc.biff.FontMetricsUtil;
import emo.fc.export.ValueParser;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.Callout;
import java.io.RandomAccessFile;
import emo.graphics.shapes.Connector;
import android.util.Base64;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.net.URL;

public class ShapeImporter {
	private ShapeFactory shapeFactory;
	/**
	 * Object ids already handed out in this import; a repeated id is moved to one past the largest
	 * entry, so the set keeps ids unique across groups and shapes.
	 */
	private TreeSet<Integer> usedIds = new TreeSet<Integer>();
	private Relationships relations;
	private WPDocument document;
	private boolean hasWpLayers;
	private BasicSlide slide;
	private Vector<String> paramNames;
	private Vector<String> paramValues;

	/**
	 * Inside a canvas group, records whether its first drawing child has already been taken as the
	 * canvas's own type and attributes; buildShapeTree resets it at each canvas.
	 */
	private boolean firstShapeDone;

	/**
	 * Holds the width read from the STYLE attribute by applyAttributes, clamped to at least 0.1; a
	 * style without width leaves the value stored by the previous call.
	 */
	private float scaleX;
	/**
	 * Holds the height read from the STYLE attribute, clamped the same way as scaleX.
	 */
	private float height;

	/**
	 * Set to 1 by applyAttributes when a shape on target 27 is hidden by CSS visibility (and is
	 * not object type 10); createShape then skips adding it to the sheet shape model.
	 */
	private byte mode;
	/**
	 * False when createShape did not recognize the tag name, which makes readShape derive the type
	 * from the type or spt attributes through resolveTypeCode.
	 */
	private boolean accepted;

	/**
	 * Text box chains from mso-next-textbox, keyed by the name of the next box and holding the
	 * shape that points to it.
	 */
	private Hashtable<String, ShapeObject> linkedShapes;
	private Hashtable<String, ShapeObject> shapesById;
	private Hashtable<Integer, String> idNames;
	private DocxImporter docxImporter;
	private CellParser cellParser;
	/**
	 * Distances between consecutive gradient stop positions, filled by parseGradient alongside
	 * changeColors and read back by buildFill.
	 */
	private float[] adjValues;
	/**
	 * Horizontal flip of an ARC shape, held back by applyAttributes until applyArcShape can flip
	 * the arc data, then cleared.
	 */
	private boolean flipH;

	/**
	 * Optional palette; parseColor uses it when a color string is a plain integer from 0 to 62.
	 */
	private Color[] fillColors;
	private Color[] changeColors;

	/**
	 * True while an org-chart canvas is processed; it is assigned only in buildShapeTree, and
	 * applyAttributes and createShape read it to copy diagram node attributes.
	 */
	private boolean flag;

	/**
	 * Vertical flip of an ARC shape, held back together with flipH and applied and cleared in
	 * applyArcShape.
	 */
	private boolean dirty;

	/**
	 * The shapeType argument of the current createShape call; readShape and applyChildren compare
	 * it with fixed codes when choosing stroke and fill defaults.
	 */
	private int baseId;

	/**
	 * The ImportContext passed to the constructor; it supplies the shape factory, the layout used
	 * for sheet bounds, and the character border attributes used by bordertop.
	 */
	private ImportContext borderHost;

	private DrawingContext drawingContext;
	private ArrayList<Integer> ids;

	/**
	 * Target of the current element: 27 uses the Worksheet shape model, 28 the WPDocument and 29
	 * the slide. Many scale factors and attribute choices depend on it.
	 */
	private byte applicationType;

	/**
	 * Elements keyed by id whose spPr and bodyPr children applyAttributes applies to the shape
	 * with the same id; when present, it also lets applyTextBoxStyle turn on auto-fit.
	 */
	protected HashMap<String, Element> elementCache;
	protected HashMap<String, Object[]> objectEntries;
	/**
	 * Maps a group's z-index depth to its column number on target 27.
	 */
	private IntObjectMap depthMap;
	private ShapeReader shapeReader;
	/**
	 * binData elements collected from group content, keyed by name; extractBinaryResource decodes
	 * their text when an image reference carries a file extension.
	 */
	protected HashMap<String, Element> binDataElements;
	protected int shapeIndex;
	protected boolean updated;
	private XLSXToSS xlsxToSS;
	protected HashMap<String, Element> namedElements;
	private ShapeObject shape;
	private String path;
	private Worksheet sheet;
	private DoorsSheet docContext;
	/**
	 * z-index read from the style of a shape that is not inside a group; 0 when the style has
	 * none.
	 */
	private int depth;
	private ArrayList<String> names;
	private int lastIndex = -1;
	/**
	 * Fill default as "t" or "f" for shapes without an explicit on flag. It is taken from the
	 * filled attribute, from a referenced SHAPETYPE, or from rules in readShape, and it is cleared
	 * after each createShape.
	 */
	private String defaultOn;
	/**
	 * fillColor attribute of the current element; used when a FILL child or the default fill needs
	 * a color.
	 */
	private String defaultColor;
	private WStyleSheet styleSheet;
	/**
	 * When true, image references are turned into temporary files through extractBinaryResource
	 * instead of being resolved against importContext or copied from a path.
	 */
	protected boolean embedded;

	/**
	 * Used with a docx importer: images are embedded, and text box content is handed to
	 * docxImporter.parseTextBox.
	 */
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

	/**
	 * Used with a cell parser: images are embedded, picture paths come from src, and text box
	 * content goes to cellParser.addShapeObject.
	 */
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
	 * Leaves embedded false and the shape factory's attribute library untouched, so images are
	 * resolved through the relationships set by setResolver or through src paths.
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
	 * Builds the shape's 3D attribute set from an EXTRUSION element. Missing attributes fall back
	 * to a skew angle of -135, an amount of 50 (passed on as 0.5), a depth of 36 and two light
	 * positions (50000,0,10000) and (-50000,0,10000).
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
		// In lightposition, x keeps its default when the first entry is "n", while an "n" in the y
		// or z slot copies x; an entry that does not parse takes that slot's default.
		if (lightposstr != null) {
			String[] vect = HtmlUtils.splitChar(lightposstr, ',', 'n');
			if (vect != null) {
				if (vect.length == 3) {
					if (!"n".equalsIgnoreCase(vect[0])) {
						str1x = NumberUtil2.toFloat(vect[0], 50000);
					}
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
		// Same parsing for the second light, except that an "n" in any slot copies the first
		// light's x value.
		if (str1str != null) {
			String[] vect = HtmlUtils.splitChar(str1str, ',', 'n');
			if (vect != null) {
				if (vect.length == 3) {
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

		// rotationangle holds one or two comma-separated numbers; the first is negated when passed
		// on.
		String rotationangleStr = element.attributeValue("rotationangle", true);
		if (rotationangleStr != null) {
			float[] a = HtmlUtils.parseFloats(rotationangleStr, ',', 0);
			if (a != null) {
				angleX = a[0];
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

		// A non-zero foredepth replaces backdepth with its negative, so a parsed length of 18
		// gives a depth of -18.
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
		// Two exact triples of brightness and light levels map to darker levels 0.7 and 0.4; any
		// other combination keeps 1.
		if ("10000f".equalsIgnoreCase(brightString) && "44000f".equalsIgnoreCase(lightlevelStr) && "24000f".equalsIgnoreCase(lightlevel2Str)) {
			darkLevel = 0.7f;
		} else if ("4000f".equalsIgnoreCase(brightString) && "52000f".equalsIgnoreCase(lightlevelStr) && "14000f".equalsIgnoreCase(lightlevel2Str)) {
			darkLevel = 0.4f;
		}

		String type = element.attributeValue("type", true);
		boolean perspective = "perspective".equalsIgnoreCase(type);


		// Target 28 parses the extrusion color with CellAttrUtil, the other targets with
		// HtmlUtils.
		String colorStr = element.attributeValue("color", true);
		Color color = null;
		if (colorStr != null) {
			if (applicationType == 28)
				color = CellAttrUtil.parseColor(colorStr);
			else
				color = HtmlUtils.parseColor(colorStr);
		}
		String renderStr = element.attributeValue("render", true);
		String specularityStr = element.attributeValue("specularity", true);

		// Render mode 0 is wire frame; a specularity of exactly "80000f" chooses 3 when metal is
		// "t" and 2 otherwise; every other case is 1.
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

		// The first light's z value is negated when stored, while the second light's z is stored
		// as read.
		int id = shape.getThreeDAttRow();
		shape.setThreeDAttLib(AttributeChecker.createThreeDAttLib(shapeFactory.getAttributeLib(), id, on, skewValue, amount / 100, new float[]{str1x, str1y, -str1z}, new float[]{str2x, str2y, str2z}, -angleX, angleY, backdev, -1, darkLevel, perspective, color, renderMode));

	}

	/**
	 * Builds a Group or a CanvasObject from a GROUP element. Child groups are built recursively
	 * with inGroup true, and other drawing children go through createShape. The group's own
	 * coordinate space comes from coordorigin and coordsize, and its box from its STYLE. A canvas
	 * (editas such as canvas, orgchart or venn) takes its type and attribute libraries from its
	 * first drawing child instead of keeping that child.
	 */
	private CompositeObject buildShapeTree(Element element, boolean inGroup) {

		List c = element.content();
		List<ShapeObject> list = new ArrayList<ShapeObject>();


		String editas = element.attributeValue("editas", true);
		boolean isCanvas = false;
		if ("canvas".equalsIgnoreCase(editas) || "orgchart".equalsIgnoreCase(editas) || "cycle".equalsIgnoreCase(editas) || "radial".equalsIgnoreCase(editas)
				|| "stacked".equalsIgnoreCase(editas) || "venn".equalsIgnoreCase(editas) || "bullseye".equalsIgnoreCase(editas) ) {
			isCanvas = true;
			firstShapeDone = false;
			flag = "orgchart".equals(editas);
		}

		// These defaults stay in place unless a canvas's first child or a WRAP child replaces
		// them; -1 means not set.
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
					CompositeObject object = buildShapeTree((Element) node, true);
					if (object != null) {
						list.add(object);
					}
				} else if ("binData".equalsIgnoreCase(nodeName)) {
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
						firstShapeDone = true;
						shapeType = this.shape.getShapeType();
						if (applicationType == 28) {
							docContext.delCellObject(47, this.shape.getLayoutPointer());
						}
						// The first canvas child is not kept as a shape, so its data and shape
						// cell entries (and its layout entry on target 28) are removed from the
						// document.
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

				// WRAP on target 28 maps square to 0, tight to 1, through to 2, topAndBottom to 3
				// and none to 6; side maps left to 1, right to 2, largest to 3 and anything else
				// to 0.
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
		// The canvas's application type is 0, 1 or 2 for targets 27, 28 and 29.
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
			// A plain group shares one group id with all its members; the shared counter is
			// incremented afterwards, so the next group gets a new id.
			Group shapeGroup = new Group(docContext, cnt, null);
			shapeGroup.setFCReadFlag(true);
			int[] ids = shapeGroup.getSubByPointer();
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

		// Shared attribute libraries are applied first; for a canvas the indices copied from its
		// first child then replace them.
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

		// The id number comes from spid, or from id when spid is empty, such as 1026 from
		// "_x0000_s1026"; -1 means no usable number, and then no id is set.
		int id = parseShapeId(vmlId, spid);

		if (id != -1) {
			if (usedIds.contains(id)) {
				// A repeated id moves to one past the largest used id. For example, with
				// usedIds {5, 6}, a second id 5 becomes 7.
				id = usedIds.last() + 1;
			}
			group.setObjectID(id);
			usedIds.add(id);
			decodeName(vmlId, spid, group);
		}

		ShapeBounds ret = new ShapeBounds();
		// coordorigin gives the start of the group's inner coordinates; an unparseable value
		// counts as 0,0 and a single value as x,0.
		String coordinate = element.attributeValue("coordorigin", true);
		if (coordinate != null) {
			float[] points = HtmlUtils.parseFloatListBy(coordinate, ',');
			if (points == null) {
				points = new float[]{0, 0};
			}
			if (points.length == 1) {
				float[] temp = points;
				points = new float[2];
				points[0] = temp[0];
				points[1] = 0;
			}

			// Word coordinates are multiplied by growRatio (twips to points), while slide coordinates are divided by
			// slideScale.
			if (applicationType == 28) {
				points[0] *= ScaleFactors.growRatio;
				points[1] *= ScaleFactors.growRatio;
			} else if (applicationType == 29) {
				points[0] /= ScaleFactors.slideScale;
				points[1] /= ScaleFactors.slideScale;

			}
			ret.startX = points[0];
			ret.startY = points[1];

		}

		// stays true unless a full coordsize gives the end point
		boolean isOld = true;
		// coordsize gives the width and height of the inner coordinates, scaled the same way; the
		// end point is origin plus size. A single value sets height 0 and leaves isOld true.
		coordinate = element.attributeValue("coordsize", true);
		float[] points = coordinate != null ? HtmlUtils.parseFloatListBy(coordinate, ',') : null;
		if (points != null) {
			if (points.length == 1) {
				float[] temp = points;
				points = new float[2];
				points[0] = temp[0];
				points[1] = 0;
			} else {
				isOld = false;
			}

			if (applicationType == 28) {
				points[0] *= ScaleFactors.growRatio;
				points[1] *= ScaleFactors.growRatio;
			} else if (applicationType == 29) {
				points[0] /= ScaleFactors.slideScale;
				points[1] /= ScaleFactors.slideScale;
			}

			ret.endX = points[0] + ret.startX;
			ret.endY = points[1] + ret.startY;
		}

		// applyAttributes writes to this.shape, so the group becomes the current shape before its
		// STYLE is read; isChildShape is true, so position, size and rotation go into ret instead
		// of onto the group.
		shape = group;
		applyAttributes(element, true, ret, inGroup, false, false);

		// A canvas keeps its first child's hyperlink unless its own href already supplied one.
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
		// Registration depends on the target. On 27 the group joins the sheet model and its depth
		// is recorded. On 28 it becomes the next column-49 object of the document. On 29 a nested
		// group gets a cell-49 index that also becomes its object id, while a top-level group is
		// added to the slide.
		if (this.applicationType == 27) {
			((SSShapeObjectManager)this.sheet.getShapeModel()).addObjectWithEdit(group, false);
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

			int i = ElementUtil.getColumnCount(this.docContext, 49);
			ElementUtil.setObject(document, docContext, 49, i, group);
			group.setColumnNumber(i);
			group.setApplicationType(1);
			if (this.hasWpLayers) {
				((WPShapeMediator) this.document.getHandler(2)).addLayer(i);
			}
		} else if (this.applicationType == 29) {
		    if(this.slide != null){
				if(inGroup) {
					group.setParent(slide);
					group.setApplicationType(2);
					int i =docContext.setCellObject(49, group);
					group.setColumnNumber(i);
					group.setObjectID(i);

				} else {
					slide.addObject(group);
					int t = slide.getModelType();
					// Slides with model types 0 to 3 mark their groups as template objects.
					if (t == 0 || t == 3 || t == 1 || t == 2) {
                        group.setTemplateObj(true);
					}
				}
			}
		}

		// The group is registered in the factory under its final object id, which is mapped back
		// to the id parsed from the markup.
		int objectID = group.getObjectID();
		this.shapeFactory.putObject(objectID, group);
		this.shapeFactory.mapShapeId(objectID, id);
		for (int i = 0; i < cnt; i++) {
			ShapeObject object = (ShapeObject) list.get(i);
			object.setParentObject(group);
			// Members were added to the sheet model one by one when createShape built them, so on
			// target 27 they are removed from its index now that the group holds them.
			if (this.applicationType == 27) {
				((SSShapeObjectManager) this.sheet.getShapeModel()).removeIndex(object.getColumnNumber());
			}
		}


		group.setRotateAngle(ret.rotateAngle);


		float startX = ret.startX;
		float startY = ret.startY;
		float endX = 0;
		float endY = 0;
		// With a full coordsize the end point is origin plus size. Otherwise the inner space
		// equals the outer box, so with left 10, right 110 and startX 0, endX is 100.
		if(!isOld) {
			endX = ret.endX;
			endY = ret.endY;
		} else {
			endX = ret.right + startX - ret.left;
			endY = ret.bottom + startY - ret.top;
		}
		group.setStartEnd(startX, startY,endX, endY,true);

		float initialX, initialY, bottomRightX, bottomRightY;
		// A top-level group with applicationType 1 keeps its bounds in sheetBounds under the
		// parsed id for later placement; every other group gets its bounds directly from the style
		// box.
		if (!inGroup && this.applicationType == 1) {
			if (borderHost.shapeLayout.sheetBounds == null) {
				borderHost.shapeLayout.sheetBounds = new HashMap<Integer, ShapeBounds>();
			}
			borderHost.shapeLayout.sheetBounds.put(id, ret);
		} else {
			initialX = ret.left;
			initialY = ret.top;
			bottomRightX = ret.right;
			bottomRightY = ret.bottom;
			group.setBounds(initialX, initialY, bottomRightX - initialX, bottomRightY - initialY);
		}

		// Canvas scaling stays on while members are added and the bounds are set, and is turned
		// off after.
		if (isCanvas) {
			((CanvasObject) group).setScaleCanvas(false);
			group.fcNeedBool = true;
		}

		// Flips are applied to the group's geometry only after its bounds are final.
		if (ret.flipH || ret.flipV) {
			RotateOrFlipSupport.flipShape(group, ret.flipH, ret.flipV);
		}

		return group;
	}


	protected HashMap<String, Object[]> attrCache;

	private IntObjectMap context;

	private String basePath;

	private Relationships importContext;

	/**
	 * 导入的形状类型, 图片为75
	 */
	private int lastId = -1;

	/**
	 * 处理 image 节点.
	 */
	private void readPicture(Element element) {
		// Only pictures (lastId 75) and object type 17 take image data. When the shape's data is
		// not a Picture yet, the old data cell entry is deleted and a new Picture is attached.
		if (lastId != 75 && shape.getObjectType() != 17) {
			return;
		}

		ShapeEditor obj = shape.getDataByPointer();
		Picture picture;

		if (obj instanceof Picture) {
			picture = (Picture) obj;
		} else {
			picture = new Picture();

			docContext.delCellObject(48, shape.getDataPointer());
			shape.setDataByPointer(picture);
		}
		picture.setISheet(docContext);

		String chromaKey = element.attributeValue("chromakey", true);
		if (chromaKey != null) {
			picture.setTransparencyColor(HtmlUtils.parseColor(chromaKey));
		}

		// 裁切
		chromaKey = element.attributeValue("cropbottom",true);
		if(chromaKey != null) {
			float crop = HtmlUtils.parseNumber(chromaKey, 0f);
			int crop2 = (int)crop;
			// A crop value whose integer part is -1, 0 or 1 is a fraction and becomes a
			// percentage, so 0.25 gives 25 and 1.5 gives 150; larger values are divided by
			// 655.2636, so 6553 gives about 10.
			if(crop2 >= -1 && crop2 <= 1){
				crop *= 100;
			} else {
				crop /= 655.2636f;
			}
			picture.setCropBottom(crop);
		}
		chromaKey = element.attributeValue("cropleft", true);
		if(chromaKey != null) {
			float crop = HtmlUtils.parseNumber(chromaKey, 0f);
			int crop2 = (int)crop;
			if(crop2 >= -1 && crop2 <= 1){
				crop *= 100;
			} else {
				crop /= 655.2636f;
			}
			picture.setCropLeft(crop);
		}
		chromaKey = element.attributeValue("cropright", true);
		if(chromaKey != null) {
			float crop = HtmlUtils.parseNumber(chromaKey, 0f);
			int crop2 = (int)crop;
			if(crop2 >= -1 && crop2 <= 1){
				crop *= 100;
			} else {
				crop /= 655.2636f;
			}
			picture.setCropRight(crop);
		}
		chromaKey = element.attributeValue("croptop", true);
		if(chromaKey != null) {
			float crop = HtmlUtils.parseNumber(chromaKey, 0f);
			int crop2 = (int)crop;
			if(crop2 >= -1 && crop2 <= 1){
				crop *= 100;
			} else {
				crop /= 655.2636f;
			}
			picture.setCropTop(crop);
		}

		chromaKey = element.attributeValue("blacklevel", true);
		if (chromaKey != null) {
			float translation = HtmlUtils.parseNumber(chromaKey, 0f);
			int lum = (int) translation;
			// A black level between -10 and 10 is scaled by 65536 before conversion, so 0.5
			// becomes 32768; larger values are taken as they are.
			if (translation < 10f && translation > -10f) {
				lum = (int) (translation * 65536f);
			}
			picture.setLumInt(FcShapeLayout.fixedToPercentRounded(lum));
		}

		chromaKey = element.attributeValue("gain", true);
		if (chromaKey != null) {
			float translation = HtmlUtils.parseNumber(chromaKey, 65536f);
			int contrast = (int) translation;
			// A gain between 0 and 30 is scaled by 65536; an unparseable gain counts as 65536.
			if (translation < 30f && translation > 0f) {
				contrast = (int) (translation * 65536f);
			}
			picture.setContrastInt(FcShapeLayout.scaleToPercentLong(contrast));
		}

		boolean grayscale = "t".equalsIgnoreCase(element.attributeValue("grayscale", true));
		if (grayscale) {
			picture.setMode(1);
		}

		// bilevel is checked after grayscale, so a picture with both ends in mode 2.
		boolean bilevel = "t".equalsIgnoreCase(element.attributeValue("bilevel", true));
		if (bilevel) {
			picture.setMode(2);
		}

		String path = null;

		// The image source depends on the setup. When not embedded, target 28 resolves id through
		// the relationships only if that id has a target; 27 and 29 resolve relid; other targets
		// use src. When embedded, a docx import uses id and a cell parser uses src.
		if (!embedded) {
			byte type = applicationType;
			if (type == 28) {
				String id = element.attributeValue("id", true);
				if (id != null) {
					Relationships rs = importContext;
					if (rs != null && rs.getTargetById(id) != null) {
						path = PresetPatternMapper.resolveValue(borderHost, id, importContext);
					}
				}
			} else if (type == 27 || type == 29) {
				String id = element.attributeValue("relid", true);
				if (id != null && importContext != null) {
					path = PresetPatternMapper.resolveValue(borderHost, id, importContext);
				}
			} else {
				path = element.attributeValue("src", true);
			}
		} else {
			if (cellParser == null) {
				if (docxImporter != null) {
					path = element.attributeValue("id", true);
				}
			} else {
				path = element.attributeValue("src", true);
			}
		}

		// 是否有备选图片.
		String href = element.attributeValue("althref", true);
		// althref replaces the path unless it ends with .pcz.
		if (href != null && !href.endsWith(".pcz")) {
			path = href;
		}

		if (path != null) {
			path = BitFlags.normalizePath(path);

			try {
				// Embedded ids become temporary files; other paths are copied to a temporary file
				// with the same extension. An exception here is swallowed and leaves path at its
				// last value.
				if(embedded) {
					// 如果是需要内嵌的话.
					path = extractBinaryResource(path);
				}
				if (path != null && !embedded) {
					// 将图片拷贝到临时文件.
					String ext = path.substring(path.lastIndexOf('.'));
					path = HtmlUtils.copyFile(path, BitFlags.getTempPath(ext), MainControl.isWeb);
				}
				path = ImageKit.getFormatPath(path);
			} catch (Exception e) {
			}

			if (path != null) {
				// Compressed .wmz and .emz images are unpacked into temporary .wmf or .emf files,
				// and the picture points at the unpacked file.
				if (path.endsWith(".wmz") || path.endsWith(".emz")) {

					String ext = path.endsWith(".wmz") ? ".wmf" : ".emf";
					String temp = BitFlags.getTempPath(ext);
					try {
						path = gunzipFile(path, temp);
					} catch (Exception e) {
						FcShapeLayout.logException(e);
					}
				}
			}

			picture.setImagePath(path);

			// OLE objects also keep the image path as their picture file.
			if (shape.getObjectType() == 17) {
				((OleObject) picture).setPicFilePath(path, false);
			}
		}
	}

	/**
	 * 处理线的 from、to 端点.
	 * @param e
	 * @param f 为 true 时不做翻转处理, 直接设置起止点
	 */
	private void readLineEnds(Element e, boolean f) {
		// 找到线的两个顶点.
		String from = e.attributeValue("from", true);
		// Reads the endpoints of a LINE element. Both from and to must be present and contain a
		// comma, otherwise the shape keeps its current geometry. The points are scaled by
		// Units.coordScale.
		String to = e.attributeValue("to", true);

		if(from == null || to == null){
			return;
		}

		if(from.indexOf(',') == -1){
			return;
		}

		/**
		 * 起始点坐标.
		 */
		float[] v = HtmlUtils.parseFloatListAs(from,',',true);

		if(to.indexOf(',') == -1){
			return;
		}

		/**
		 * 结束点坐标.
		 */
		float[] v2 = HtmlUtils.parseFloatListAs(to,',',true);

		float a = Units.coordScale;
		v[0] *= a;
		v[1] *= a;
		v2[0] *= a;
		v2[1] *= a;
		// For a line inside a group, target 28 scales both points by ScaleFactors.ratio and keeps
		// the given order.
		if(f){
			// 按比例换算.
			if(applicationType == 28){
				float b = ScaleFactors.ratio;
				v[0] *= b;
				v[1] *= b;
				v2[0] *= b;
				v2[1] *= b;
			}
			shape.setStartEnd(v[0], v[1], v2[0], v2[1], true);
		} else {
			// 正向翻转.
			if (applicationType == 28) {
				// For a top-level line on target 28, the points are swapped so the start is the
				// top-left corner and the direction is kept as flips; from 100,50 to 20,80 becomes
				// 20,50 to 100,80 with a horizontal flip.
				if (v[0] > v2[0]) {
					shape.setHorizontalFlip(true);
					float t = v[0];
					v[0] = v2[0];
					v2[0] = t;
				}
				if (v[1] > v2[1]) {
					shape.setVerticalFlip(true);
					float t = v[1];
					v[1] = v2[1];
					v2[1] = t;
				}
			}
			shape.setStartEnd(v[0], v[1], v2[0], v2[1], true);
		}

		// When the shape's geometry is a Line, its model also gets the two points with point
		// markers at indices 0 and 2.
		BaseShape base = shape.getShapeByPointer();
		if(base instanceof Line){
			Line l = (Line)base;
			l.setISheet(docContext);

			int[] sign = {Line.setSignTogather(0, 0, 1), Line.setSignTogather(2, 0, 1)};
			// 导入数据.
			l.setPoints(new float[] {v[0], v[1], v2[0], v2[1]}, sign);
			// 默认
			l.setLineType(3);
		}
	}

	/**
	 * 处理keepaspectratio节点.
	 */
	private void readAspectRatio(Element element) {
		// Only the exact values "t" and "f" change the lock; any other value leaves the shape's
		// ratio lock as it is.
		String ratio = element.attributeValue("aspectratio", true);
		if ("t".equalsIgnoreCase(ratio)) {
			shape.setLockRatio(1);
		} else if ("f".equalsIgnoreCase(ratio)) {
			shape.setLockRatio(0);
		}
	}

	/**
	 * @param data 字符串数据.
	 * @param sep 分隔符.
	 * @param isPath true 时只收集数值; false 时按路径命令创建图形.
	 *
	 * @return isPath 为 true 且解析出 18 个数值时返回这些数值, 否则返回 null
	 */
	private int[] parsePath(final String data, char sep, boolean isPath) {
		// Works in two modes. With isPath true it collects every number and returns them only when
		// there are exactly 18, as applyArcShape needs. With isPath false it builds a free-form
		// Line shape into this.shape and returns null. A null or empty string, or a formula
		// reference '@', returns null without building anything.
		if (data == null) {
			return null;
		}

		final int len = data.length();
		if (len == 0){
			return null;
		}

		// In collect mode only buf is used; in build mode only the command state, the GeneralPath
		// and the point lists are used.
		IntList buf = isPath ? new IntList() : null;

		StringBuffer num = new StringBuffer();
		ArrayList<String> types = !isPath ? new ArrayList<String>() : null;
		com.android.java.awt.geom.GeneralPath path = !isPath ? new com.android.java.awt.geom.GeneralPath() : null;
		ArrayList<float[]> ps = !isPath ? new ArrayList<float[]>() : null;
		IntList types2 = !isPath ? new IntList() : null;

		// last is the command in progress; view is how many numbers one step of it takes: 2 for
		// move and line, 6 for curves.
		String last = "";
		int type = 0, view = 0;
		// Once an 'x' is seen, loop makes every later processPathCommand call close the path.
		boolean loop = false;
		boolean moveto = false;

		int i = 0;
		while (i < len) {
			char c = data.charAt(i++);
			// A separator ends the number in progress: collect mode stores it; build mode hands it
			// to the current command, which draws once enough numbers are buffered.
			if (c == sep) {
				if (isPath) {
					// 数据缓存.
					flushNumber(num, buf);
				} else {
					// 处理缓存中的数据
					processPathCommand(num, view, last, types, path, ps, loop);
				}
				continue;
			}
			if (c == '@') {
				return null;
			}
			if (isNumberChar(c)) {
				num.append(c);
				continue;
			}
			// 有的图形会一个元命令(如'l')后面跟了N对坐标点,
			// 这时以空格做为分隔符.
			// 当空格前后都是数字时, 认为是一个坐标.
			if (c == ' ' && sep == ',') {
				// With ',' as separator, a space between two numbers also ends a number, as in
				// "l10,10 20,20"; other spaces are ignored.
				if (i < len && i >= 2 && isNumberChar(data.charAt(i)) && isNumberChar(data.charAt(i - 2))) {
					processPathCommand(num, view, last, types, path, ps, loop);
				} else {
					continue;
				}
			}
			// 处理命令字符.
			switch (c) {
			case 'm':
				if (isPath) {
					// 移动.
					flushNumber(num, buf);
					break;
				}
				// Before the first 'm' there is nothing pending; later moves first flush the
				// number of the command before them.
				if (moveto) {
					// 非第一个元命令, 则结束之前的命令.
					processPathCommand(num, view, last, types, path, ps, loop);
				}
				last = "moveto";
				view = 2;
				moveto = true;
				break;
			// In build mode, 'l', 'c', 'r' and 'v' flush the pending number, record the current
			// sub-type in types2 and start the new command.
			case 'l':
				if (isPath) {
					flushNumber(num, buf);
					break;
				}
				processPathCommand(num, view, last, types, path, ps, loop);
				types2.add(type);
				last = "lineto";
				view = 2;
				break;
			case 'c':
				if (isPath) {
					// 数据缓存.
					flushNumber(num, buf);
					break;
				}
				processPathCommand(num, view, last, types, path, ps, loop);
				types2.add(type);
				last = "curveto";
				view = 6;
				break;
			// In collect mode these letters skip the following character, so two-letter commands
			// such as "wa" or "qb" add no number; in build mode they make the path unusable and
			// the method returns null.
			case 'n':
			case 'q':
			case 'a':
			case 'w':
				if(isPath) {
					i++;
					break;
				} else {
					// 路径中有这样的数据不能用来创建图形返回空.
					return null;
				}
			case 'r':
				if (isPath) {
					flushNumber(num, buf);
					break;
				}
				processPathCommand(num, view, last, types, path, ps, loop);
				types2.add(type);
				last = "rlineto";
				view = 2;
				break;
			case 'v':
				if (isPath) {
					// 数据缓存.
					flushNumber(num, buf);
					break;
				}
				processPathCommand(num, view, last, types, path, ps, loop);
				types2.add(type);
				last = "rcurveto";
				view = 6;
				break;
			case 't':
				if (isPath) {
					// 数据缓存.
					flushNumber(num, buf);
					break;
				}
				if (moveto) {
					// 非第一个, 则结束之前的命令.
					processPathCommand(num, view, last, types, path, ps, loop);
				}
				last = "rmoveto";
				view = 2;
				break;
			// 'e' flushes the last number only when it is the final character, which is when the
			// last segment is completed.
			case 'e':
				if (isPath) {
					// 数据缓存.
					flushNumber(num, buf);
					break;
				}
				if (i == len) {
					processPathCommand(num, view, last, types, path, ps, loop);
					types2.add(type);
				}
				break;
			case 'x':
				// 闭合路径.
				loop = true;
				break;
			// 'h' and the letter after it set the sub-type used for the following segments: a, b
			// and i give 0; g and h give 1; e and f give 2; c and d give 3; others keep the
			// previous value.
			case 'h':
				// 根据 h 后的子命令字符确定类型.
				switch (data.charAt(i)) {
				case 'a':
				case 'b':
				case 'i':
					type = 0;
					break;
				case 'e':
				case 'f':
					type = 2;
					break;
				case 'g':
				case 'h':
					type = 1;
					break;
				case 'c':
				case 'd':
					type = 3;
					break;
				case 'x':
				case 'y':
				case 'w':
				case 's':
				case 't':
				case 'u':
				default:
					break;
				}
				i++;
				continue;
			default:
				break;
			}
		}
		if (isPath) {
			// Any count other than 18 returns null, which makes applyArcShape fall back to an
			// oval.
			if (buf.size() == 18) {
				return buf.toArray();
			}
		} else {
			try {
				// "m0,0l100,0e" draws a move to 0,0 and a line to 100,0 through
				// processPathCommand. appendPathToLine then turns that into the Line model, and
				// lastId becomes 0 (free form).
				shape = new SolidObject(docContext, 1, 0, null, null);
				lastId = 0;

				Line l = (Line) shape.getShapeByPointer();
				l.setISheet(docContext);

				appendPathToLine(path, l, ps.size(), types2);
				ps.clear();
				l.setLineType(0);

			} catch (Exception e) {
				// If building the model fails, a shape of kind 1,1 stands in for the free form.
				shape = new SolidObject(docContext, 1, 1, null, null);
			}
			shape.setFCReadFlag(true);
		}
		return null;
	}


	/**
	 * 读取多边形数据.
	 *
	 * @param e 含 points 与 coordsize 属性的元素
	 * @param f 为 true 且 applicationType 为 28 时换算起点
	 */
	private void readPolyline(Element e, boolean f) {
		// Builds a free-form Line from POLYLINE points. The points are scaled by Units.coordScale
		// and stored as given. The smallest x and y become the start, and the start plus the
		// scaled coordsize becomes the end.
		shape = new SolidObject(docContext, 1, 0, null, null);
		shape.setFCReadFlag(true);

		Line l = (Line) shape.getShapeByPointer();
		l.setISheet(docContext);

		// 导入points.
		String points = e.attributeValue("points", true);

		int[] types;
		float minX = 0, minY = 0;
		if (points != null) {
			/**
			 * points数据 [x,y,x,y...]
			 */
			float[] values = HtmlUtils.parseFloatListAs(points,',',true);
			// Points come in x,y pairs; an odd trailing value is ignored.
			int pointsNum = values.length / 2;
			// 点数据
			types = new int[pointsNum];
			float unit = Units.coordScale;
			// 找到最小值.
			minX = values[0] * unit;
			minY = values[1] * unit;
			float[] pts = new float[pointsNum * 2];

			int type = 0;
			for (int i = 0; i < pointsNum; i++) {
				// 解析坐标值.
				int index = i * 2;
				float x = values[index] * unit;
				float y = values[index + 1] * unit;

				// 更新最小值.
				if (x < minX) {
					minX = x;
				}

				if (y < minY) {
					minY = y;
				}
				// 坐标点.
				types[i] = Line.setSignTogather(type, 0, 1);
				// Each point's marker records its offset into the flat coordinate array, which
				// grows by 2 per point.
				type += 2;
				// 坐标值缓存.
				pts[index] = x;
				pts[index + 1] = y;
			}
			// 更新设置坐标
			l.setModel(types, pts);
		}
		// 按比例换算.
		if(f && applicationType == 28){
			// Inside a group on target 28, the start is scaled by ScaleFactors.ratio; the point
			// values themselves stay unscaled.
			float b = ScaleFactors.ratio;
			minX *= b;
			minY *= b;
		}

		String csize = e.attributeValue("coordsize", true);
		float width = 0, height = 0;
		// The coordsize values are not multiplied by coordScale; on target 28 they are scaled by
		// ratio. With points 10,20 30,5 and coordsize 100,50 (unit 1, no ratio), start is 10,5 and
		// end is 110,55.
		if (csize != null) {
			float[] v = HtmlUtils.parseFloatListBy(csize, ',');
			width = v[0];
			if (v.length > 1) {
				height = v[1];
			}
			if (applicationType == 28) {
				float b = ScaleFactors.ratio;
				width *= b;
				height *= b;
			}

			width += minX;
			height += minY;
		}
		// Without points the start stays at 0,0, and without coordsize the end is 0,0.
		shape.setStartEnd(minX, minY, width, height, true);
	}

	/**
	 * Does nothing; readShape passes SealObj cache entries here, so such shapes get no OLE data
	 * from the cache.
	 */
	private void ignore(Object[] args) {
	}

	/**
	 * 处理 shadow 节点.
	 */
	private void readShadow(Element e, boolean f) {
		// type: "perspective" 透视阴影, "double" 双阴影, "emboss" 浮雕阴影.
		// origin 阴影原点, xy用逗号分隔.
		// offset 阴影偏移距离.
		// offset2 第二个阴影的偏移距离, 值为一个或两个数.
		// matrix 透视阴影的变换矩阵.
		int type = 0;
		// SHADOW type maps perspective to 2, double to 1 and emboss to 5; any other value or none
		// is 0.
		String t = e.attributeValue("type", true);
		if ("perspective".equalsIgnoreCase(t)) {
			type = 2;
		} else if ("double".equalsIgnoreCase(t)) {
			type = 1;
		} else if ("emboss".equalsIgnoreCase((t))) {
			type = 5;
		}

		// origin holds x and y; a single value gives y 0, and no attribute gives 0,0.
		float[] origin = new float[2];
		String originValues = e.attributeValue("origin", true);
		if (originValues != null) {
			float[] org = HtmlUtils.parseFloatListBy(originValues, ',');
			origin[0] = org[0];
			if (org.length > 1) {
				origin[1] = org[1];
			} else {
				origin[1] = 0;
			}
		}

		// offset holds the first shadow's x and y in slots 0 and 1 and offset2's values in slots 2
		// and 3, each truncated to int.
		int[] offset = new int[4];
		String offsetValues = e.attributeValue("offset", true);
		if (offsetValues != null) {
			float[] offsets = HtmlUtils.parseFloatListBy(offsetValues, ',');
			if (offsets.length == 2) {
				offset[0] = (int) offsets[0];
				offset[1] = (int) offsets[1];
			} else if (offsets.length == 1) {
				offset[0] = (int) offsets[0];
			}
		} else if (t == null) {
			// With neither offset nor type given, the shadow is offset by 2,2.
			offset[0] = 2;
			offset[1] = 2;
		}

		offsetValues = e.attributeValue("offset2", true);
		if (offsetValues != null) {
			float[] offsets = HtmlUtils.parseFloatListBy(offsetValues, ',');
			if (offsets.length == 1) {
				offset[2] = (int) offsets[0];
			} else if (offsets.length == 2) {
				offset[2] = (int) offsets[0];
				offset[3] = (int) offsets[1];
			}
		}

		// 透视阴影的 matrix 数据.
		float[] matrix = null;
		// Only perspective shadows read a matrix. The first five entries pass through
		// toFixedAngle; the sixth becomes -8 or -16 when non-zero, -8 when the fourth entry is
		// 32768 or 0.5.
		if (type == 2) {
			String matrixValues = e.attributeValue("matrix", true);
			if (matrixValues != null) {
				float[] m = HtmlUtils.parseFloatListBy(matrixValues, ',');
				matrix = new float[6];
				matrix[0] = toFixedAngle(m[0]);
				matrix[1] = toFixedAngle(m[1]);
				matrix[2] = toFixedAngle(m[2]);
				matrix[3] = toFixedAngle(m[3]);
				if (m.length == 6) {
					matrix[4] = toFixedAngle(m[4]);
					if (m[5] != 0) {
						if (m[3] == 32768 || m[3] == 0.5) {
							matrix[5] = -8;
						} else {
							matrix[5] = -16;
						}
					}
				}
			}
		}
		int[] attr_array;
		// 形状类型为 20 的透视阴影使用类型 13.
		if (shape.getShapeType() == 20 && type == 2) {
			// Shape type 20 with a perspective shadow uses the fixed parameter set 13,0,0; all
			// others come from ShadowFormat.toShadowParams with the origin in 16.16 fixed point.
			attr_array = new int[3];
			attr_array[0] = 13;
		} else {
			attr_array = ShadowFormat.toShadowParams(type, offset[0], offset[1],
					offset[2], offset[3], (int) (origin[0] * 65536f),
					(int) (origin[1] * 65536f), matrix);
		}

		// Any opacity that parses to non-zero gives the shadow alpha 128 instead of 255; a missing
		// opacity keeps 255.
		float alpha = 0f;
		String al = e.attributeValue("opacity", true);
		if (al != null) {
			alpha = NumberUtil2.parseNumber(al, 0.5f);
		}
		Color color = null;
		String colorValues = e.attributeValue("color", true);
		// An unparseable color that contains "(" is read as an expression with white as base;
		// anything else falls back to gray 128,128,128.
		color = parseColorOrDefault(colorValues, null);
		if (color == null) {
			if (colorValues != null && colorValues.indexOf("(") != -1) {
				color = FcShapeLayout.parseShadowColor(colorValues, Color.WHITE);
			} else {
				// 如果颜色为null则使用这个默认值
				color = ColorUtil.getColor(128, 128, 128);
			}
		}

		boolean visible = BitFlags.parseBoolean(e.attributeValue("on", true), false);
		boolean select = BitFlags.parseBoolean(e.attributeValue("obscured", true), false);
		// Parameter codes outside 0 to 20 leave the shadow attributes unchanged.
		if(attr_array[0] < 0 || attr_array[0] > 20){
			return;
		}

		int att = shape.getShadowAttLib();
		int row = shape.getShadowAttRow();
		SharedAttrLib lib = docContext.getParent().getSharedAttrLib();
		// Codes below 20 create a new shadow attribute row. Code 20 only updates the size, and
		// only when f is false; this method is always called with f false here.
		if(attr_array[0] < 20){
			att = CharAttrHelper.createShadowAttr(lib, row, visible, attr_array[0],
					attr_array[1], attr_array[2], -1, color, alpha == 0f ? 255 : 128);
		} else {
			if(!f){
				att = CharAttrHelper.setSize(lib, row, att, attr_array[0]);
			}
		}
		// The obscured flag is stored through setUnderline on the shadow attribute set.
		if (select) {
			att = CharAttrHelper.setUnderline(lib, row, att, select);
		}

		// Object type 2 with the exact matrix 46340, 32768 and -8 in slots 1, 3 and 5 gets a pitch
		// of 0.5.
		if (shape.getObjectType() == 2) {
			if (matrix != null && matrix.length == 6) {
				if (matrix[1] == 46340 && matrix[3] == 32768 && matrix[5] == -8) {
					att = CharAttrHelper.setPitch(lib, row, att, 0.5f);
				}
			}
		}

		// Codes 10, 11, 14, 15 and 18 keep their rise and drop; for the others they come from the
		// origin, negated for code 8.
		if(!(attr_array[0] == 10 || attr_array[0] == 11 || attr_array[0] == 14 || attr_array[0] == 15 || attr_array[0] == 18)){
			att = CharAttrHelper.setRise(lib, row, att, attr_array[0] == 8 ? origin[0] * -1 : origin[0]);
			att = CharAttrHelper.setDrop(lib, row, att, attr_array[0] == 8 ? origin[1] * - 1 : origin[1]);
		}

		shape.setShadowAttLib(att);
	}

	protected int borderIndex;

	/**
	 * Applies the STYLE attribute and related attributes to this.shape, or to shapeBounds when
	 * isChildShape is set (a group reading its own box). isAbsolutePositioning is true for members
	 * of a group, whose coordinates are plain numbers in the group's space. ignorePosition is true
	 * for polylines and curves, which set their own geometry. For connector types 32 to 40 it
	 * returns the adjustment values applyConnector needs; otherwise it returns null.
	 */
	private int[] applyAttributes(Element element,
			boolean isChildShape, 
			ShapeBounds shapeBounds, 
			boolean isAbsolutePositioning,
			boolean ignorePosition, 
			boolean isInsideTextBox) {
		
		int[] adjustmentPoints = null;
		
		// adj holds comma-separated handle values; ROUNDRECT uses arcsize instead. Empty entries
		// keep 10800, and each parsed value is also set on the geometry.
		if(!isChildShape) {
			String adjValue = element.attributeValue(
					"ROUNDRECT".equalsIgnoreCase(element.getName()) ? "arcsize" : "adj", true);
			if(adjValue != null) {
				String[] splitValues = adjValue.split(",");
				adjustmentPoints = new int[splitValues.length];
				for(int i = 0; i < splitValues.length; i++) {
					String splitValue = splitValues[i];
					int basePos = 10800;
					try {
						if(splitValue != null && splitValue.length() != 0) {
							if("ROUNDRECT".equalsIgnoreCase(element.getName())) {
								float adj = NumberUtil2.parseFloat(splitValue);
								// An arcsize up to 1 is a fraction of 21600, so 0.1667 gives 3600;
								// a larger value is 16.16 fixed point, so 10923 gives 10923 ×
								// 21600 / 65536, about 3600.
								basePos = (int) (adj > 1f ? (adj * 21600f / 65536f) : (adj * 21600f));
							} else {
								basePos = NumberUtil2.parseInt(splitValue);
							}
							shape.getShapeByPointer().setAdj(i, basePos);
						}
					} catch(NumberFormatException ex) {
						FcShapeLayout.logException(ex);
					}
					// Only connector types 32 to 40 collect the values, with 10800 for entries
					// that were empty or failed to parse.
					if(this.lastId >= 32 && this.lastId <= 40) {
						adjustmentPoints[i] = basePos;
					}
				}
			} else if(this.lastId >= 32 && this.lastId <= 40) {
				// Connectors without adj get three centered handles.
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
		// A matching element in elementCache adds preset geometry from its spPr; bodyPr with
		// upright "0" sets the text upright at the end of the style handling.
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
		// mode is reset for each element so that only this element's hidden style can keep it out
		// of the sheet model.
		this.mode = 0;
		String styleAttr = element.attributeValue("STYLE", true);
		if(styleAttr != null && styleAttr.length() > 0) {
			AttributeSet attrs = styleSheet.getDeclaration(styleAttr);
			// On target 27, a CSS-hidden shape (other than object type 10) gets mode 1, which
			// keeps it out of the sheet shape model.
			if(applicationType == 27 && "hidden".equals(attrs.getAttribute("visibility"))
					&& shape.getObjectType() != 10) {
				mode = 1;
			}
			// flip may be "x", "y" or "x y"; other values change nothing. A group stores the flags
			// in its bounds, and an ARC stores them in flipH and dirty until applyArcShape runs.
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
				
				if(isChildShape && shapeBounds != null) {
					shapeBounds.flipH = flipX;
					shapeBounds.flipV = flipY;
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
				// A missing or static position gives layout type 6.
				if(position == null || "static".equalsIgnoreCase(position)) {
					shape.setLayoutType((byte) 6);
				}
				String xAttr, yAttr;
				// Group members read left and top as bare numbers; top-level shapes prefer
				// margin-left and margin-top as CSS lengths scaled by Units.cssScale, falling back
				// to left and top.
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
				// Object type 8 keeps the width and height left from the previous element.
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
				scaleX = scaleX <= 0.1 ? 0.1F : scaleX;
				height = height <= 0.1 ? 0.1F : height;
				
				// Group member coordinates are divided by ScaleFactors.tableScale on target 29 and
				// multiplied by ScaleFactors.writerScale on target 28; object type 21 does not
				// take this box.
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
					// A top-level shape on target 27 is anchored to cell 0,0 with x and y as
					// offsets; on 28 and 29 it gets its start and end directly.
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
				// The bounds take the group's box (buildShapeTree), so right = left + width.
				if(isChildShape && shapeBounds != null) {
					shapeBounds.left = x;
					shapeBounds.top = y;
					shapeBounds.right = x + scaleX;
					shapeBounds.bottom = y + height;
				}
			}
			// rotation may carry an "f" or "fd" suffix; "5898240f" gives 90 degrees. Negative
			// angles are wrapped into 0 to 360, so -30 becomes 330.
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
			while(angle < 0) {
				angle += 360;
			}
			if(!isChildShape) {
				shape.setRotateAngle(angle);
			} else if(shapeBounds != null) {
				shapeBounds.rotateAngle = angle;
			}

			// Depth is reset for each element, so only a z-index on this element registers it
			// through registerObject. A missing z-index marks the shape for a WP layer instead.
			this.depth = 0;
			if(!isAbsolutePositioning) {
				this.hasWpLayers = false;
				String zIndexValue = (String) attrs.getAttribute("z-index");
				if(zIndexValue != null) {
					this.depth = NumberUtil2.parseInt(zIndexValue, 1);
					registerObject(this.depth, shape);
				} else {
					this.hasWpLayers = true;
				}
			}
			String visibility = (String) attrs.getAttribute("visibility");
			if("hidden".equals(visibility)) {
				shape.setHide(1);
			}
			// Target 28 maps mso-position-horizontal left, center, right, inside and outside to 0
			// to 4, and a missing value to -1; the horizontal reference maps margin to 0, page to
			// 1, text to 2 and char to 3, with text as default.
			if(applicationType == 28) {
				String positionHorizontal = (String) attrs.getAttribute("mso-position-horizontal");
				String horizontalRelative = (String) attrs.getAttribute("mso-position-horizontal-relative");
				String positionVertical = (String) attrs.getAttribute("mso-position-vertical");
				String verticalRelative = (String) attrs.getAttribute("mso-position-vertical-relative");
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
				// Vertical placement uses the same codes. A vertical reference of line or text
				// (also the default) makes the shape move with the text, while margin and page do
				// not.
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
				// Wrap distances are CSS lengths scaled by Units.cssScale; left and right default
				// to 12 when missing, while top and bottom are only set when present.
				String top = (String) attrs.getAttribute("mso-wrap-distance-top");
				String left = (String) attrs.getAttribute("mso-wrap-distance-left");
				String bottom = (String) attrs.getAttribute("mso-wrap-distance-bottom");
				String right = (String) attrs.getAttribute("mso-wrap-distance-right");
				if(top != null) {
					shape.setLevelUp(HtmlUtils.parseCssLength(top) * Units.cssScale);
				}
				float lMargin = left != null ? HtmlUtils.parseCssLength(left) * Units.cssScale : 12.0F;
				shape.setLevelLeft(lMargin);
				if(bottom != null) {
					shape.setLevelDown(HtmlUtils.parseCssLength(bottom) * Units.cssScale);
				}
				float rMargin = right != null ? HtmlUtils.parseCssLength(right) * Units.cssScale : 12.0F;
				shape.setLevelRight(rMargin);
				// A top-level shape without z-index gets layout 6, a negative z-index gives 4 and
				// a positive one gives 5, matching the codes used for WRAP type none.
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
			// Only top-level objects of types 1, 7 and 10 get text attributes here; they are
			// written into a new attribute row that commit turns into the shape's text attribute
			// index.
			int type = shape.getObjectType();
			if(!isChildShape 
					&& (type == 1 || type == 7 || type == 10)) {
				
				SharedAttrLib shareAttLib = shape.getShareAttLib();
				int row = shape.getTextAttRow();
				int textAttLib = shape.getTextAttLib();
				int docIndex = shareAttLib.createAttrs(9);
				String vAlign = (String) attrs.getAttribute("v-text-anchor");
				// Inside a text box, the current vertical alignment is the starting value; the
				// baseline variants map to the same codes as their plain forms.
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
				// mso-wrap-style none gives -1. Otherwise a shape outside a text box gets 2, and
				// one inside keeps its current auto-wrap setting (2 or -1).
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
				// Editable shapes outside a text box get flow 0 and insets 3.6 (top and bottom)
				// and 7.2 (left and right).
				if(!isInsideTextBox && isEditableShape(shape)) {
					shareAttLib.setIntAttr(docIndex, -362, 0);
					shareAttLib.setFloatAttr(docIndex, -426, 3.6F);
					shareAttLib.setFloatAttr(docIndex, -425, 3.6F);
					shareAttLib.setFloatAttr(docIndex, -428, 7.2F);
					shareAttLib.setFloatAttr(docIndex, -427, 7.2F);
				}
				element.attributeValue("insetmode", true);
				textAttLib = shareAttLib.commit(docIndex, row, textAttLib);
				shape.setTextAttLib(textAttLib);
			}
			if(upright) {
				int textAttLib = TextAttrUtil.applyUpright(shape.getShareAttLib(), shape.getTextAttRow(),
						shape.getTextAttLib(), true);
				shape.setTextAttLib(textAttLib);
			}
		}
		// On target 28, overlap and placement in table cells are allowed unless the attribute is
		// exactly "f".
		if(applicationType == 28) {
			String allowOverlap = element.attributeValue("allowoverlap", true);
			shape.setAllowOverlap(!"f".equalsIgnoreCase(allowOverlap));
			String allowInCell = element.attributeValue("allowincell", true);
			shape.setTableLayout(!"f".equalsIgnoreCase(allowInCell));
			// wrapcoords is a space-separated list; each value is divided by 216 and the list
			// becomes the wrap polygon, which then is not recomputed from the outline.
			String wrapCoordsValue = element.attributeValue("wrapcoords", true);
			if(wrapCoordsValue != null) {
				// wrap polygon coordinates, space separated
				StringTokenizer tokenizer = new StringTokenizer(wrapCoordsValue, " ");
				ArrayList points = new ArrayList();
				while(tokenizer.hasMoreTokens()) {
					float coord = NumberUtil2.parseFloat(tokenizer.nextToken());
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
		// In an org chart, dgmnodekind 1, 0 and 2 give node types 1, 2 and 3, and dgmlayout 0 to 3
		// give format types 0, 1, 3 and 2.
		if(flag) {
			String dgmnodekind = element.attributeValue("dgmnodekind");
			if(dgmnodekind != null) {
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

	private float[] adjustv;

	private Hashtable<Integer, String> objectNames;

	private Color[] clrs;

	private HashMap<String, Element> elementsById;

	// Reads one shape element: works out the shape's id and type, builds the
	// shape object, fills in its path, handles and image data, and sets its
	// line style.
	private boolean readShape(Element shapeElem, boolean isWordArt,
			boolean vmlChild) {

		// The number in spid (or id) becomes the object id and is stored with the element's id
		// text in objectNames, so createShape and applyTextBoxStyle can find the name from the
		// object id.
		String id = shapeElem.attributeValue("id", true);
		String spid = shapeElem.attributeValue("spid", true);
		int shapeId = parseShapeId(id, spid);
		if (id != null && shapeId > -1) {
			if (usedIds.contains(shapeId)) {
				shapeId = 1 + usedIds.last();
			}
			objectNames.put(shapeId, id);
		}
		addParameter(id, spid);
		// vmlChild is true for polylines and curves, whose Line shape already exists, so type
		// resolution and custom geometry are skipped for them.
		if (!vmlChild) {
			//解析<v:shape
			if (!accepted) {
				// Only elements whose tag createShape did not recognize take their type code from
				// the type or spt attributes.
				String vshapeType = shapeElem.attributeValue("type", true);
				String vspt = shapeElem.attributeValue("spt", true); //sp type
				accepted = resolveTypeCode(vshapeType, vspt);
			}
			
			//解析是否有填色数据
			String filled = shapeElem.attributeValue("filled", true);
			// On target 28, pictures and line shapes without a filled attribute default to no
			// fill.
			if (filled == null && applicationType == 28) {
				if (lastId == 75 || FcShapeLayout.isLineShapeType(lastId)) {
					defaultOn = "f";
				}
			}
			// With free-form type 0 or an unresolved type, the path attribute is drawn as a free
			// form; SHAPETYPE templates are skipped.
			if (lastId == 0 || !accepted) {
				if (!"SHAPETYPE".equalsIgnoreCase(shapeElem.getName())) {
					try {
						String path = shapeElem.attributeValue("path", true);

						parsePath(path, ',', false);
					} catch (Exception e) {
						FcShapeLayout.logException(e);
					}
				}
			} else if (lastId == 100 && shapeElem.attributeValue("type", true) == null) {
				// Type 100 without a type attribute becomes a picture when an IMAGEDATA child
				// names a src or relid.
				Element imageData = (Element) HtmlUtils
						.findChildNode(shapeElem, "IMAGEDATA");
				if (imageData != null
						&& (imageData.attributeValue("src", true) != null
								|| imageData.attributeValue("relid", true) != null)) {
					lastId = 75;
				}
			}
			// Custom geometry: type 100 whose path is not "true" gets a shape of kind 1,100 built
			// from the path, coordsize, coordorigin, adj, formulas, handles and the path child.
			if (lastId == 100 && !"true".equalsIgnoreCase(shapeElem.attributeValue("PATH", true))) {
				String path = shapeElem.attributeValue("PATH", true);
				// This one exact path string is replaced by a different path string before use.
				if ("m,l,21600r21600,l21600,xm@0@0l@0@2@1@2@1@0xe".equalsIgnoreCase(path))
					path = "m0,0l0,21600,21600,21600,21600,0xm@1@0l@1@2@0@2@0@0xe";
				shape = new SolidObject(docContext,
						1, 100,
						null, null);
				shape.setFCReadFlag(true);
				BaseShape shape1 = shape.getShapeByPointer();
				shape1.setISheet(docContext);
				shape1.setPathForFC(path);
				String coordSize = shapeElem.attributeValue("coordsize", true);
				if (coordSize != null) {
					// An empty coordsize is replaced by "1000,1000" for three specific path
					// strings only.
					if (coordSize.length() == 0
							&& ("m,l@0,0@0,1000,,1000xem,l1000,e"
									.equalsIgnoreCase(path)
									|| "m,l@0,0@0,1000,,1000nsxem,l1000,e"
											.equalsIgnoreCase(path) || "m,wa@2,0@0@1@4,0@4@1l0@1xe"
										.equalsIgnoreCase(path)))
						coordSize = "1000,1000";
					shape1.setCoordSizeForFC(coordSize);
				}

				String coordOrigin = shapeElem.attributeValue("coordorigin",
						true);
				if (coordOrigin != null)
					shape1.setCoordOriginForFC(coordOrigin);

				String adj = shapeElem.attributeValue("adj", true);
				if (adj != null)
					shape1.setAdjForFC(adj);

				Node formulas = HtmlUtils
						.findChildNode(shapeElem, "FORMULAS");
				// Formula slots follow child positions, so text nodes leave null entries in the
				// array.
				if (formulas != null && formulas.getNodeType() == Node.ELEMENT_NODE) {
					List<Node> list = ((Element) formulas).content();
					if (list != null) {
						int length = list.size();
						String formula[] = new String[length];
						for (int i = 0; i < length; i++) {
							Node item = list.get(i);
							if (item.getName() == null)
								continue;
							formula[i] = ((Element) item).attributeValue(
									"eqn", true);
						}

						shape1.setFormulaForFC(formula, true);
					}
				}

				String vid = shapeElem.attributeValue("id", true);
				String vspid = shapeElem.attributeValue("spid", true);

				// The element's id becomes the shape name only when both id and spid are present;
				// otherwise the name is "object".
				if (vid != null && vid.length() > 0 && vspid != null
						&& vspid.length() > 0) {
					shape.setName(vid);
					shape.setIsDefaultName(false);
					addParameter(vid, vspid);
				}
				else {
					shape.setName("object");
					shape.setIsDefaultName(false);
				}

				// Each handle element is rebuilt as a "<v:h .../>" string holding only its
				// position, xrange, yrange, polar and radiusrange attributes, with the names
				// written in lower case.
				Node handles = HtmlUtils.findChildNode(shapeElem, "handles");
				if (handles != null) {
					List<Node> list = ((Element) handles).content();
					if (list != null) {
						int sz = list.size();
						String hd[] = new String[sz];
						StringBuffer buf = new StringBuffer();
						for (int i = 0; i < sz; i++) {
							buf.setLength(0);
							buf.append("<v:h ");
							Node node = (Node) list.get(i);
							Element elem = (Element) node;
							String attr = elem.attributeValue("position", true);
							if (attr != null) {
								buf.append("position=\"");
								buf.append(attr);
								buf.append("\" ");
							}
							attr = elem.attributeValue("XRANGE", true);
							if (attr != null) {
								buf.append("xrange=\"");
								buf.append(attr);
								buf.append("\" ");
							}
							attr = elem.attributeValue("YRANGE", true);
							if (attr != null) {
								buf.append("yrange=\"");
								buf.append(attr);
								buf.append("\" ");
							}
							attr = elem.attributeValue("POLAR", true);
							if (attr != null) {
								buf.append("polar=\"");
								buf.append(attr);
								buf.append("\" ");
							}
							attr = elem.attributeValue("RADIUSRANGE", true);
							if (attr != null) {
								buf.append("radiusrange=\"");
								buf.append(attr);
								buf.append("\" ");
							}
							buf.append("/>");
							hd[i] = buf.toString();
						}

						shape1.setHandlerForFC(hd, true);
					}
				}

				Element node = (Element) HtmlUtils.findChildNode(shapeElem,
						"path");
				if (node != null) {
					// From the path child, connectlocs (unless "true") goes to slot 4,
					// connectangles to slot 5 and textboxrect to slot 3; any limo attribute sets
					// the limo flag.
					String attr = node.attributeValue("connectlocs", true);

					if (attr != null
							&& !"true".equalsIgnoreCase(attr))
						shape1.setPathElementForFC(4, attr);
					if (node.attributeValue("limo", true) != null)
						shape1.setLimo(true);
					attr = node.attributeValue("connectangles", true);
					if (attr != null)
						shape1.setPathElementForFC(5, attr);
					attr = node.attributeValue("textboxrect", true);
					if (attr != null)
						shape1.setPathElementForFC(3, attr);
				}

			}

			int cat = 0;
			// Target-27 notes are category 10, and type 202 in a note becomes 1; everything else
			// gets its category from FcShapeLayout.shapeCategory.
			if (isNoteClientData(shapeElem)) {
				cat = 10;
				if (lastId == 202)
					lastId = 1;
			} else {
				cat = FcShapeLayout.shapeCategory(lastId, baseId);
			}
			if (cat == 2) {
				// WordArt styles are numbered from type 135, so type 150 uses style 15; types 154,
				// 155, 174 and 175 map to 39, 40, 19 and 20.
				int index = lastId - 135;
				// 更正艺术字风格
				if (lastId == 154)
					index = 39;
				else if (lastId == 155)
					index = 40;
				else if (lastId == 174)
					index = 19;
				else if (lastId == 175)
					index = 20;
				shape = new SolidObject(docContext, cat,
						new WordArt(null, docContext, index), null, null);
				shape.setFCReadFlag(true);
			} else {
				// Shapes built earlier (free forms, polylines, curves, custom geometry) are kept;
				// only missing shapes are created below.
				if (shape == null) {
					if (cat == 7) {
						DoorsSheet docCtx = docContext;
						shape = new SolidObject(docCtx, new TextObject(docCtx,
								13), lastId, null, null);
						shape.setObjectType(cat);
						shape.setFCReadFlag(true);
					} else {
						Element imageData = (Element) HtmlUtils
								.findChildNode(shapeElem, "IMAGEDATA");
						// On target 28, an untyped element whose IMAGEDATA names neither id nor
						// src becomes a plain shape of type 1.
						if (applicationType == 28
								&& lastId == -1
								&& imageData != null
								&& imageData.attributeValue("id", true) == null
								&& imageData.attributeValue("src", true) == null) {
							lastId = 1;
							cat = 1;
						} else if (lastId == 201
								|| lastId == -1
								|| lastId == 100) {
							// Untyped elements and types 201 and 100 become pictures when they
							// have an IMAGEDATA child.
							if (HtmlUtils.findChildNode(shapeElem, "IMAGEDATA") != null) {
								lastId = 75;
								cat = 0;
							}
						}

						Object obj[] = null;
						// An entry in attrCache under the shape id makes the shape an OLE object
						// (category 17); slot 0 holds a path, slot 1 a display type, slot 2 a kind
						// such as "Embed", slot 3 a class name and slot 4 a stream name.
						if (attrCache != null) {
							obj = attrCache.get(Integer.toString(shapeId));
							if (obj != null)
								cat = 17;
						}

						// Unknown types and codes of 750 or more fall back to type 1.
						if (lastId == -1
								|| lastId >= 750) {
							lastId = 1;
						}
						shape = new SolidObject(docContext, cat, lastId, null,
								null);
						shape.setFCReadFlag(true);
						if (cat == 17) {
							if (obj.length > 4
									&& "YozoEqu".equals(obj[3])
									&& ((String) obj[4]).startsWith("_")) {
								// copy the embedded equation stream to a temporary file
								String emfPath = (String) obj[0];
								// The equation bytes are read whole from the stream and written to
								// a new temporary .bin file, and the importer gets that path; on
								// any failure the original path from the cache is used.
								try {
									CompoundDocumentReader cdr = new CompoundDocumentReader();
									try {
										cdr.load(new File(emfPath), false);
										if (cdr.directoryTree != null) {
											RandomAccessStream ras = cdr
													.getStream("equ_embed", false);
											if (ras != null) {
												int len;
												byte b[];
												try {
													len = ras.getLength();
													b = new byte[len];
													ras.readBytes(b, 0, len);
												} finally {
													ras.close();
												}
												String tmp = BitFlags.getTempPath(".bin");
												ras = BitFlags.openStream(tmp, "rw", len, false);
												try {
													ras.write(b);
												} finally {
													ras.close();
												}
												emfPath = tmp;
											}
										}
									} finally {
										cdr.close();
									}
								} catch (Exception e) {
									FcShapeLayout.logException(e);
								}
								borderHost.getShapeFactory().importEquation(shape, emfPath);
							} else if (obj.length > 4
									&& "SealObj".equals(obj[3])
									&& ((String) obj[4]).startsWith("_")) {
								ignore(obj);
							} else {
								// Other OLE objects take the cached metafile path and display
								// type; on target 28 an "Embed" entry also puts the object in
								// layout 6.
								OleObject oleObj = (OleObject) shape
										.getDataByPointer();
								oleObj.setMetaFilePath((String) obj[0]);
								oleObj.setDisType((Integer) obj[1]);
								if (applicationType == 28
										&& obj[2] != null
										&& ((String) obj[2])
												.equalsIgnoreCase("Embed")) {
									shape.setLayoutType((byte) 6);
								}
							}
						}
					}
				}
			}
		}
		if (shape != null) {
			shape.setFcNeedBool(true);
			shape.setFirstPaint(true);
		}
		// A second clash moves to one past the largest used id. With {3, 5, 9} used, 5 becomes 10.
		if (shapeId != -1) {
			// The id is set on every path through this method, whichever object was built.
			if (usedIds.contains(shapeId)) {
				shapeId = usedIds.last() + 1;
			}
			shape.setObjectID(shapeId); // 需要设置图形的id，不管是在哪一层
			usedIds.add(shapeId);
		}
		// Object type 15 keeps its own attributes and default style.
		if (shape.getObjectType() != 15) {
			applyAttributeLibs(shape);
			FcShapeLayout.applyDefaultStyle(shape);// 取默认样式
		}
		decodeName(shapeElem.attributeValue("id", true), shapeElem
				.attributeValue("spid", true), shape);

		if (baseId != 5) {
		}
		// The stroke is decided from the element's attributes before any STROKE child runs, and
		// ends up in the line-other attribute index.
		String stroked = shapeElem.attributeValue("stroked", true);
		if (shape.getObjectType() != 15) {
			SharedAttrLib attrLib = shapeFactory.getAttrLib();
			int index = shape.getFillAttRow();
			int attr = shape.getLineOtherLib();
			// Pictures have an outline only when stroked is exactly "t"; a rectangle with baseId 7
			// and placeholder type 12 and no filled attribute has none.
			if (lastId == 75) {
				if (elementsById != null) {
					String type = shapeElem.attributeValue("type", true);
					if (type != null && type.startsWith("#")) {
				
						Element elem = elementsById.get(type.substring(1));
						if (elem != null) {
							String s = elem.attributeValue(
									"stroked", true);
							if ("f".equalsIgnoreCase(s)) {
							}
						}
					}
				}
				stroked = "t".equalsIgnoreCase(stroked) ? "true"
						: "f";
			} else if (lastId == 1 && baseId == 7
					&& shapeElem.attributeValue("filled", true) == null
					&& shape.getPlaceHolderType() == 12)
				stroked = "f";
			if (!"f".equals(stroked)) {
				String color = shapeElem.attributeValue("strokecolor", true);
				// On target 28, a line with strokecolor none has its stroke turned off; otherwise
				// the stroke is turned on in the given color, black when it does not parse, with
				// strokeweight as width.
				if ("none".equals(color) && lastId == 20
						&& applicationType == 28) {
					attr = FillPaintKit.setFillOn(attrLib, index, attr, false);
				} else {
					Color c = HtmlUtils.parseColor(color);
					attr = FillPaintKit.setSolidColor(attrLib, index, attr, c == null? Color.BLACK : c);
					String width = shapeElem.attributeValue("strokeweight", true);
					if (width != null) {
						shape.setLineAttLib(BorderAttrHelper.setRadius(attrLib,
								shape.getLineAttRow(), shape.getLineAttLib(),
								HtmlUtils.parseCssLength(width)));
					}
					attr = FillPaintKit.setFillOn(attrLib, index, attr, true);
				}
			} else {
				if (applicationType == 28
						&& attrLib == null && shape != null) {
					attrLib = shape.getShareAttLib();
				}
				attr = FillPaintKit.setFillOn(attrLib, index, attr, false);
			}
			shape.setLineOtherLib(attr);
		}
		// isWordArt carries createShape's groupable flag and vmlChild the polyline flag, so they
		// become the in-group and ignore-position switches of applyAttributes.
		int[] rect = applyAttributes(shapeElem, false, null, isWordArt, vmlChild, false);
		// Arcs use their coordsize (21600,21600 when missing) and path; connectors use the handle
		// values returned above.
		if (lastId == 19) {
			float coordSize[] = HtmlUtils.parseFloatListBy(shapeElem
					.attributeValue("coordsize", true), ',');
			if (coordSize == null)
				coordSize = new float[] { 21600.0F,
						21600.0F };
			applyArcShape(shapeElem, shapeElem.attributeValue("path", true), coordSize);
		} else if (lastId >= 32 && lastId <= 40) {
			applyConnector(isWordArt, rect);
		}
		// Every path returns false, which createShape passes on to applyChildren as applyOnly.
		return false;
	}

	protected HashMap<String, Element> shapeElements;

	private ArrayList<String> idList;

	private Hashtable<String, ShapeObject> shapesByName;

	private ShapeSkipFilter skipFilter;

	private ImageWriter imageWriter;

	
	/**
	 * Reads one drawing element and returns the shape built, or null for unused SHAPETYPE
	 * templates, skipped elements and failures. shapeType 27 and 28 select those targets; any
	 * other value selects 29. groupable is true for group members, and standalone is true for
	 * members of a canvas.
	 */
	private ShapeObject createShape(Element element, int shapeType, boolean groupable, boolean standalone) {
		try{
			String t;
			// defaultOn from a previous step survives only when this element references a known
			// SHAPETYPE by "#id"; otherwise it restarts at "t".
			if(defaultOn == null || elementsById == null || (t = element.attributeValue("type", true)) == null
					|| !t.startsWith("#") || elementsById.get(t.substring(1)) == null){
				defaultOn = "t";
			}
			// A SHAPETYPE is stored as a template in elementsById; it is only read as a shape when
			// it has a PLACEHOLDER child.
			if("SHAPETYPE".equalsIgnoreCase(element.getName())){
				collectShapeInfo(element);
				List content = element.content();
				boolean hasplace = false;
				if(content != null){
					int size = content.size();
					for(int i =0; i < size; i++){
						Node node = (Node) content.get(i);
						if("PLACEHOLDER".equalsIgnoreCase(node.getName())){
							hasplace = true;
							break;
						}
					}
				}
				if(!hasplace){
					return null;
				}
			}
			String shapID;
			this.baseId = shapeType;
			this.shape = null;
			if(shapeType == 28){
				applicationType = 28;
			}else if(shapeType == 27){
				applicationType = 27;
			}else{
				applicationType = 29;
			}
			String n = element.getName();
			accepted = true;
			boolean needChild = false;
			boolean polyline = false;
			if("RECT".equalsIgnoreCase(n)){
				lastId = 1;
			}else if("ROUNDRECT".equalsIgnoreCase(n)){
				lastId = 2;
			}else if("LINE".equalsIgnoreCase(n)){
				lastId = 20;
			}else if("POLYLINE".equalsIgnoreCase(n)){
				lastId = 0;
				readPolyline(element, groupable);
				polyline = true;
			}else if("CURVE".equalsIgnoreCase(n)){
				lastId = 0;
				readCurve(element, groupable);
				polyline = true;
			}else if("OVAL".equalsIgnoreCase(n)){
				lastId = 3;
			}else if("IMAGE".equalsIgnoreCase(n)){
				lastId = 75;
			}else if("ARC".equalsIgnoreCase(n)){
				lastId = 19;
			}else if("GROUP".equalsIgnoreCase(n)){
				// A GROUP is built entirely by buildShapeTree, which leaves this.shape set to the
				// group.
				defaultOn = null;
				needChild = true;
				if(applicationType == 28){
					if(idList == null){
						idList = new ArrayList<String>();
					}
					shapID = element.attributeValue("id", true);
					if(shapID != null){
						idList.add(shapID);
					}
				}
				buildShapeTree(element, false);
			}else{
				// Form tags go to createObject and are also marked for a WP layer; any other
				// unknown tag leaves accepted false.
				if(isFormElement(n)){
					hasWpLayers = true;
					createObject(element, n);
				}else{
					accepted = false; //未识别
				}
			}
			// An explicit filled sets defaultOn, with "false" read as "f". Without it, lines
			// lacking fillColor and rectangles with baseId 7 default to no fill.
			String tmpFilled = shapID = element.attributeValue("filled", true);
			if(shapID != null){
				if(shapID.equals("false")){
					defaultOn = "f";
				}else{
					defaultOn = shapID;
				}
			}else if(((lastId == 20 && element.attributeValue("fillColor", true) == null)
					|| (lastId == 1 && baseId == 7))){
				defaultOn = "f";
			}
			defaultColor = element.attributeValue("fillColor", true);
			if("infoBackground [80]".equalsIgnoreCase(defaultColor))
				defaultColor = "#FFFFE2";
			if ("infoBackground [80]".equalsIgnoreCase(defaultColor))
				defaultColor = "#FFFFE2";
			
			// For a group, only LOCK children remain to be applied, since buildShapeTree handled
			// the rest.
			if(needChild){ // 对组合
				List children = element.content();
				if(children!=null){
					int size = children.size();
					for(int j = 0; j < size; j++){
						Node child = (Node) children.get(j);
						if("LOCK".equalsIgnoreCase(child.getName())){
							readAspectRatio((Element) child);
						}
					}
				}
			}else{
				// On target 28, ids or spids starting with "_" are recorded in idList.
				if(applicationType == 28){
					if(idList == null){
						idList = new ArrayList<String>();
					}
					shapID = element.attributeValue("id", true);
					if(shapID!= null && shapID.startsWith("_")){
						idList.add(shapID);
					}else{
						shapID = element.attributeValue("spid", true);
						if(shapID!=null && shapID.startsWith("_")){
							idList.add(shapID);
						}
					}
				}
				if(skipFilter != null && skipFilter.active){
					if(skipFilter.shouldSkip(element)){
						shape = null;
						return null;
					}
				}
				boolean inline = readShape(element, groupable, polyline);
				// objectNames was filled by readShape under the final object id, so this looks up
				// the element's id text.
				String objName = objectNames.get(shape.getObjectID());
				if(objName != null){
					shapesByName.put(objName, shape);
				}
				// OLE objects on targets 27 and 29 without a filled attribute default to no fill.
				if(tmpFilled == null && shape != null){
					if(shape.getObjectType() == 17){
						if(applicationType == 27 || applicationType == 29){
							defaultOn = "f";
							tmpFilled ="f";
						}
					}
				}
				if(lastId == 20)
				readLineEnds(element, groupable);
				// Pictures and arcs lock their aspect ratio; a referenced template with filled "f"
				// turns their default fill off.
				if(lastId == 75 || lastId == 19){
					if(elementsById!= null && tmpFilled==null){
						String type = element.attributeValue("type", true);
						if(type != null && type.startsWith("#")){
							Element e = elementsById.get(type.substring(1));
							if(e != null && "f".equalsIgnoreCase(e.attributeValue("filled", true))){
								defaultOn = "f";
							}
						}
					}
					shape.setLockRatio(1);
				}
				applyChildren(element, inline, groupable);
				if (shape != null) {
					int objType = shape.getObjectType();
					// Object types 0, 17, 5, 6 and 12 carry Picture data, which gets this document
					// if applyChildren did not already set one.
					if (objType == 0 || objType == 17
							|| objType == 5 || objType == 6
							|| objType == 12) {
						Picture pic = (Picture) shape.getDataByPointer();
						if (pic.getISheet() == null) 
							pic.setISheet(docContext);
					}
					// The first picture or rectangle of a canvas returns before registration,
					// since buildShapeTree only takes its type and attributes and deletes its cell
					// entries.
					if (!firstShapeDone && groupable && standalone
							&& (shape.getShapeType() == 75 || shape
									.getShapeType() == 1)) {
						defaultOn = null;
						return shape;
					}
					if (applicationType == 29) {
						shapeFactory.putShape(shape.getObjectID(), shape);
					}
					if (applicationType == 27) {
						// Unknown types and CSS-hidden shapes are not added to the sheet model; a
						// z-index depth records the column number in context.
						if (lastId != -1 && mode != 1){
							((SSShapeObjectManager) sheet.getShapeModel()).addObjectWithEdit(
								shape, false);
							if (depth != 0) {
								if (context == null)
									context = new IntObjectMap(11);
								context.put(depth, shape.getColumnNumber());
							}
						}
					} else if (applicationType == 29) {
						if (slide != null) {
							// A slide BACKGROUND only gives its fill to the slide, and its shape
							// cell entry is cleared; group members get a cell-49 index that also
							// serves as object id; other shapes are added to the slide.
							if ("BACKGROUND".equalsIgnoreCase(n)) {
								slide.setFill(shape.getFillAttLib());
								int ptObj = shape.getShapePointer();
								if (ptObj >= 0 && ptObj != Integer.MAX_VALUE) {
									docContext.modifyCellObject(26, ptObj, null);
								}
							} else if (groupable) {
								shape.setParent(slide);
								shape.setApplicationType(2);
								int index = docContext.setCellObject(49, shape);
								shape.setColumnNumber(index);
								shape.setObjectID(index);
							} else {
								slide.addObject(shape);
								if(shape != null){
									int type = slide.getModelType();
									if(type == 0
											|| type == 3
											|| type == 1
											|| type == 2){
										shape.setTemplateObj(true);
									}
								}
							}
						}
					} else if (applicationType == 28) {
						// A document BACKGROUND removes its shape and stores its fill index in the
						// document's attribute set under key 61.
						if ("BACKGROUND".equalsIgnoreCase(n)) {
							docContext.delCellObject(26, shape.getShapePointer());
							int attrsID = docContext.getParent().getSharedAttrLib().setInt(268435467,
									document.getAttrsID(), 61, shape.getFillAttLib());
							document.setAttrsID(attrsID);
						} else {
							shapID = element.attributeValue("id", true); // 看ID是否以WordPictureWatermark开头。
							if (shapID != null) {
								// Ids starting with WordPictureWatermark mark picture watermarks,
								// and one with luminance 85 and contrast 15 switches to picture
								// mode 3; PowerPlusWaterMarkObject ids mark WordArt watermarks.
								if (shapID.startsWith("WordPictureWatermark")) { // 是水印
									shape.setWaterMarkStringByPointer("picture");
									ShapeEditor obj = shape.getDataByPointer();
									if(obj != null && obj instanceof Picture &&
										((Picture)obj).getLumInt() == 85&&
										((Picture)obj).getContrastInt() == 15){
										((Picture)obj).setMode(3);
									}
								}else if(shapID.startsWith("PowerPlusWaterMarkObject")){
									shape.setWaterMarkStringByPointer("wordArt");
								}
							}
							if("RECT".equalsIgnoreCase(n)){
								// A RECT with hr "t" and without hrnoshade "t" has its fill turned
								// off.
								String shading = element.attributeValue("hr");
								String shadingBounds = element.attributeValue("hrnoshade");
								if ("t".equals(shading) && !"t".equals(shadingBounds)) {
									shape.setFillAttLib(FillPaintKit.setFillOn(shape.getShareAttLib(), 
											shape.getFillAttRow(), shape.getFillAttLib(), false));
								}
							}

							// The shape becomes the next column-49 object of the document; only
							// top-level shapes are added as WP layers.
							int column = ElementUtil.getColumnCount(docContext, 49);
							ElementUtil.setObject(document, docContext, 49,
									column, shape);
							shape.setColumnNumber(column);
							shape.setApplicationType(1);
							if(!groupable){
								if (hasWpLayers) {
									((WPShapeMediator) document.getHandler(2)).addLayer(column);
								}
							}
						}
					}
					// Except for backgrounds, the factory maps object id and element id to the
					// shape, and links the column number to the id parsed from the markup.
					if(!"BACKGROUND".equalsIgnoreCase(n)){
						int shapeID = shape.getObjectID();
						String id = element.attributeValue("id", true);
						shapeFactory.putShape(shapeID, shape);
						shapeFactory.registerName(id, shape);
						int shapeOleID = shape.getColumnNumber();
						String spid = element.attributeValue("spid", true);
						int begin = parseShapeId(id, spid);
						shapeFactory.linkColumn(shapeOleID, begin);
					}
				}
			}
			defaultOn = null;
			// In an org chart, the element id is recorded against the column number.
			if (flag) {
				String id = element.attributeValue("id");
				int objID = shape.getColumnNumber();
				shapeFactory.registerColumn(id, objID);
			}
			String alt = element.attributeValue("alt", true);
			if (alt != null && alt.length() > 0 && shape != null) {
				shape.setAlternativeText(alt);
			}
			return shape;
		}catch(Exception e){
			// Any exception is logged and the element yields null; defaultOn is cleared on both
			// exits.
			FcShapeLayout.logException(e);
		}
		defaultOn = null;
		return null;
	}

	
	private static final String ANNOTATION = "annotation";

	private static final String SHAPETYPE = "SHAPETYPE";

	
	private static final String FILLED = "filled";

	private static final String _100 = "100";

	/**
	 * When set, the next resolveTypeCode call ignores the markup and uses type 100, then clears
	 * the flag.
	 */
	protected boolean autoFit;

	private BaseShape shapeModel;

	private ShapeModelGroup modelGroup;

	
	/**
	 * Applies each child element of a drawing element to this.shape, then sets a default fill when
	 * no FILL child was present. applyOnly is the value readShape returned, and fromShape is
	 * createShape's groupable flag, passed to buildFill as isInline.
	 */
	private void applyChildren(Element element, boolean applyOnly, boolean fromShape) {
		List<?> childList = element.content();
		boolean fillDone = false;
		if (childList != null) {
			int childCount = childList.size();
			for (int i2 = 0; i2 < childCount; i2++) {
				Node childNode = (Node) childList.get(i2);
				String childName = childNode.getName();
				if (childName == null) {
					continue;
				}
				// Callout settings apply only on target 28 and only to type codes accepted by
				// ShapeAttributeUtils.isConnector.
				if ("CALLOUT".equalsIgnoreCase(childName)
						&& this.applicationType == 28
						&& ShapeAttributeUtils.isConnector(this.lastId, false, false)) {
					try {
						applyCalloutAttrs((Element) childNode);
					} catch (Exception ex) {
						FcShapeLayout.logException(ex);
					}
				} else if ("EXTRUSION".equalsIgnoreCase(childName)) {
					try {
						applyThreeDAttributes((Element) childNode);
					} catch (Exception ex) {
						FcShapeLayout.logException(ex);
					}
				} else if ("FILL".equalsIgnoreCase(childName)) {
					// Any FILL child marks the fill as handled, even if building it fails.
					fillDone = true;
					try {
						String filledVal;
						SharedAttrLib sharedAttrLib = this.docContext
								.getParent().getSharedAttrLib();
						int oldFill = this.shape.getFillAttLib();
						int fillFlag = this.shape.getFillAttRow();
						filledVal = ((Element) element).attributeValue(
								FILLED, true);
						// With baseId 5 or 6 and applyOnly set, only filled "t" or "f" on the
						// parent decides; otherwise the FILL child is built, with a background
						// image mode of 1 on target 28 and 2 on others for BACKGROUND elements.
						if ((this.baseId == 5 || this.baseId == 6) && applyOnly) {
							if ("t".equalsIgnoreCase(filledVal)) {
								this.shape.setFillAttLib(buildFill(oldFill,
										fillFlag, sharedAttrLib,
										(Element) childNode, this.applicationType,
										0, fromShape));
							} else {
								if ("f".equalsIgnoreCase(filledVal)) {
									this.shape.setFillAttLib(FillPaintKit
											.setFillOn(sharedAttrLib,
													fillFlag, oldFill, false));
								}
							}
						} else {
							int nested = 0;
							if ("BACKGROUND".equalsIgnoreCase(((Element) element).getName())) {
								nested = this.applicationType == 28 ? 1 : 2;
							}
							this.shape.setFillAttLib(buildFill(oldFill,
									fillFlag, sharedAttrLib,
									(Element) childNode, this.applicationType,
									nested, fromShape));
						}
					} catch (Exception ex) {
						FcShapeLayout.logException(ex);
					}
				} else if ("IMAGEDATA".equalsIgnoreCase(childName)) {
					try {
						readPicture((Element) childNode);
					} catch (Exception ex) {
						FcShapeLayout.logException(ex);
					}
				} else if ("LOCK".equalsIgnoreCase(childName)) {
					try {
						readAspectRatio((Element) childNode);
					} catch (Exception ex) {
						FcShapeLayout.logException(ex);
					}
				} else if ("INK".equalsIgnoreCase(childName)) {
					// An INK child with annotation "t" marks a free-form line as an ink mark.
					if ("t".equalsIgnoreCase(((Element) childNode).attributeValue(ANNOTATION, true)) && this.shape.getObjectType() == 1
							&& this.shape.getShapeType() == 0) {
						((Line) this.shape.getShapeByPointer()).setIsInkMark(true);
					}
				} else if ("SHADOW".equalsIgnoreCase(childName)) {
					try {
						readShadow((Element) childNode, false);
					} catch (Exception ex) {
						FcShapeLayout.logException(ex);
					}
				} else if ("STROKE".equalsIgnoreCase(childName)) {
					try {
						// The parent's stroked value is passed so that stroked "f" can suppress
						// the stroke unless the STROKE child says on "t".
						applyLineStyle((Element) childNode, element
								.attributeValue("stroked", true));
					} catch (Exception ex) {
						FcShapeLayout.logException(ex);
					}
				} else if ("TEXTBOX".equalsIgnoreCase(childName)) {
					try {
						applyTextBoxStyle((Element) childNode, applyOnly);
					} catch (Exception ex) {
						FcShapeLayout.logException(ex);
					}
				} else if ("textdata".equalsIgnoreCase(childName)) {
					
				} else if ("TEXTPATH".equalsIgnoreCase(childName)) {
					// TEXTPATH text is applied only to shapes, not to SHAPETYPE templates.
					if (!SHAPETYPE.equalsIgnoreCase(element.getName())) {
						try {
							applyWordArt((Element) childNode);
						} catch (Exception ex) {
							FcShapeLayout.logException(ex);
						}
					}
				}else if("bordertop".equalsIgnoreCase(childName)){
					// bordertop only affects inline shapes (layout 6), and only when the import
					// context has character attributes to put the border on.
					if(this.shape!=null&&this.shape.getLayoutType()==6){
						if(this.borderHost.charAttr!=null&&childNode.getNodeType()==1){
							/** 设置边框线宽 */
							float borderWidth = NumberUtil2.parseInt(((Element) childNode).attributeValue("width"),4)/8f;
							// The width attribute is in eighths, default 4, so the default border
							// width is 0.5.
							short[] settings =this.borderHost.attrManager.setBorderWidth(borderWidth,null);
							/** 设置边框类型 */
							String type = ((Element) childNode).attributeValue("type");
							// The border type is the position of the type name in
							// BorderTypes.NAMES, or 0 when it is not listed.
							int subType = 0;
							for(int j=0,size=BorderTypes.NAMES.length;j<size;j++){
								if(BorderTypes.NAMES[j].equals(type)){
									subType=j;
									break;
								}
							}
							
							settings =this.borderHost.attrManager.setBorderLineType(subType,settings);
							/** 设置边框颜色 */
							Color borderColor;
							String bodertopcolor = element.attributeValue("bordertopcolor");
							borderColor = CellAttrUtil.parseColor(bodertopcolor);
							// The color comes from the parent's bordertopcolor; an unparseable
							// color or one ending in "pure" gives black.
							if(borderColor==null||bodertopcolor.endsWith("pure")){
								borderColor = Color.BLACK;
							}
							settings =this.borderHost.attrManager.setBorderColor(borderColor,settings);
							// shadow "t" copies the current border setting, sets its shadow flag
							// and stores it back before the new top border is applied.
							if("t".equals(((Element) childNode).attributeValue("shadow"))){
								short[] temp =this.borderHost.attrManager.getBorderSetting(this.borderHost.charAttr);
								temp = (short[])(temp!=null?temp.clone():null);
								temp = this.borderHost.attrManager.setBorderHasShadow(temp,true);
								this.borderHost.attrManager.setBorderSetting(this.borderHost.charAttr,temp);
							}
							/** 应用上边框线*/
							this.borderHost.attrManager.setCharBorder(this.borderHost.charAttr,settings); 
							this.borderHost.attrManager.setCharBorderTwo(this.borderHost.charAttr,null);
						}
					}
				} else if ("recolorinfo".equalsIgnoreCase(childName)) {
					if (childNode.getNodeType() == 1) {
						Element entry = (Element) childNode; 
						// With recolorstate "t", each recolorinfoentry adds a from/to color pair;
						// entries missing either color are dropped.
						if("t".equals(entry.attributeValue("recolorstate"))) {
							// pairs of (from color, to color)
							ArrayList<Color> changeColorList = new ArrayList<Color>();
							List<?> recolorList = entry.elements(); 
							if(recolorList!=null && recolorList.size()>0){
								for(int t=0,tsize=recolorList.size(); t<tsize; t++){
									Color fColor = null,tColor = null;
									if("recolorinfoentry".equals(((Element) recolorList.get(t)).getName())){
										// The source color is fromcolor, or lbcolor when
										// recolortype is 1 and bitmaptype is 3; an unparsed
										// "rgb(0,0,0)" is taken as black.
										if(((Element) recolorList.get(t)).attributeValue("fromcolor")!=null){
											fColor = HtmlUtils.parseColor(((Element) recolorList.get(t)).attributeValue("fromcolor"));
											if(fColor==null && "rgb(0,0,0)".equals(((Element) recolorList.get(t)).attributeValue("fromcolor"))){
												fColor = Color.BLACK;
											}
										}else if("1".equals(((Element) recolorList.get(t)).attributeValue("recolortype")) && "3".equals(((Element) recolorList.get(t)).attributeValue("bitmaptype"))){
											fColor = HtmlUtils.parseColor(((Element) recolorList.get(t)).attributeValue("lbcolor"));
											if(fColor==null && "rgb(0,0,0)".equals(((Element) recolorList.get(t)).attributeValue("lbcolor"))){
												fColor = Color.BLACK;
											}
										}
										tColor = HtmlUtils.parseColor(((Element) recolorList.get(t)).attributeValue("tocolor"));
										// The target colors schemeTitle and schemeText come from
										// slide color-scheme slots 3 and 1 when a slide is set.
										if(tColor==null && "schemeTitle".equals(((Element) recolorList.get(t)).attributeValue("tocolor")) && this.slide!=null){
											tColor = this.slide.getColorScheme().getSchemeValue(3);
										}else if(tColor==null && "schemeText".equals(((Element) recolorList.get(t)).attributeValue("tocolor")) && this.slide!=null){
											tColor = this.slide.getColorScheme().getSchemeValue(1);
										}
										if(fColor!=null&&tColor!=null){
											changeColorList.add(fColor);changeColorList.add(tColor);
										}
									}
								}
							}
							// The pairs go to the picture data only when the shape's data is a
							// Picture.
							if(changeColorList.size()>0){
								ShapeEditor editor = this.shape.getDataByPointer();
								if(	editor!=null && editor instanceof Picture) {
									((Picture) editor).setChangeColor(changeColorList.toArray(new Color[changeColorList.size()]));
								}
							}
						}
					}
				}
				if (this.applicationType == 28) {
					if ("WRAP".equalsIgnoreCase(childName)) {
						Element childElement = (Element) childNode; 
						String typeValue = childElement.attributeValue("type",
								true);
						if ("square".equalsIgnoreCase(typeValue)) {
							this.shape
									.setLayoutType((byte) 0);
						} else if ("through".equalsIgnoreCase(typeValue)) {
							this.shape
									.setLayoutType((byte) 2);
						} else if ("topAndBottom".equalsIgnoreCase(typeValue)) {
							this.shape
									.setLayoutType((byte) 3);
						} else if ("none".equalsIgnoreCase(typeValue)) {
							// WRAP none gives layout 6, except that an absolutely positioned shape
							// gets 4 for a negative z-index and 5 otherwise.
							int cia = 6;
							String vmlStyle = element.attributeValue(
									"STYLE", true);
							if (vmlStyle != null && vmlStyle.length() > 0) {
								AttributeSet style = this.styleSheet
										.getDeclaration(vmlStyle);
								if ("absolute".equals((String) style
										.getAttribute("position"))) {
									String index = (String) style
											.getAttribute("z-index");
									// a negative z-index places the shape behind the text
									if (index != null && index.startsWith("-")) {
										cia = 4;
									} else {
										cia = 5;
									}
								}
							}
							this.shape.setLayoutType((byte) cia);
						} else if ("tight".equalsIgnoreCase(typeValue)) {
							this.shape.setLayoutType((byte) 1);
						}
						/* 设置环绕方式（side） */
						String sideValue = childElement.attributeValue("side",true);
						// Any side other than left, right or largest resets the wrap side to 0.
						if ("left".equalsIgnoreCase(sideValue)) {
							this.shape.setWrapTextType((byte) 1);
						} else if ("right".equalsIgnoreCase(sideValue)) {
							this.shape.setWrapTextType((byte) 2);
						} else if ("largest".equalsIgnoreCase(sideValue)) {
							this.shape.setWrapTextType((byte) 3);
						} else {
							this.shape.setWrapTextType((byte) 0);

						}
					} else if ("anchorlock".equalsIgnoreCase(childName)) {
						this.shape.setAnchorLock(true);
					}
				} else if (this.applicationType == 27) {
					// On target 27, ClientData carries anchors, comment cells, camera links and
					// alignment.
					if ("ClientData".equalsIgnoreCase(childName)) {
						readClientData((Element) childNode);
					}
				}
			}
		} 
		// Without a FILL child, the fill comes from defaultOn and defaultColor; object type 15
		// keeps its own.
		if (!fillDone && this.shape.getObjectType() != 15) {
			if (this.shape.getObjectType() == 0) {
				int idx;
				// A picture is filled only when defaultOn is "t" and a fillColor is given;
				// otherwise its fill is off.
				if ("t".equalsIgnoreCase(this.defaultOn)) {
					if (this.defaultColor == null || this.defaultColor.length() == 0) {
						idx = FillPaintKit.setFillOn(
								this.shapeFactory.getAttrLib(), this.shape
										.getFillAttRow(), this.shape
										.getFillAttLib(), false);
					} else {
						Color color = parseColorOrDefault(this.defaultColor,
								Color.WHITE);
						idx = FillPaintKit.setSolidColor(this.shapeFactory
								.getAttrLib(), this.shape.getFillAttRow(),
								this.shape.getFillAttLib(), color);
					}
				} else {
					idx = FillPaintKit.setFillOn(
							this.shapeFactory.getAttrLib(), this.shape
									.getFillAttRow(), this.shape
									.getFillAttLib(), false);
				}
				this.shape.setFillAttLib(idx);
			} else {
				int idx = 0;
				// Line objects get their fill off unless defaultOn is "t".
				if ("t".equalsIgnoreCase(this.defaultOn)
						|| !FcShapeLayout.isLineObject(this.shape)) {
					// defaultOn "t" without a color gives white (skipped when applyOnly is set);
					// with a color, and also with defaultOn "f" plus a color, a solid fill in that
					// color is built.
					if ("t".equalsIgnoreCase(this.defaultOn)
							&& this.defaultColor == null && !applyOnly) {
						idx = FillPaintKit
								.setSolidColor(
										(this.applicationType == 28 && this.shapeFactory
												.getAttrLib() == null) ? this.shape
												.getShareAttLib()
												: this.shapeFactory.getAttrLib(),
										this.shape.getFillAttRow(),
										this.shape.getFillAttLib(), Color.WHITE);
					} else if ("t".equalsIgnoreCase(this.defaultOn)
							&& this.defaultColor != null
							&& this.defaultColor.length() != 0) {
						Color color = parseColorOrDefault(this.defaultColor,
								Color.WHITE);
						idx = FillPaintKit.setSolidFill(this.shapeFactory
								.getAttrLib(), this.shape.getFillAttRow(), -1,
								false, -1, color, 0);
					} else if ("f".equalsIgnoreCase(this.defaultOn)
							&& this.defaultColor != null
							&& this.defaultColor.length() != 0) {
						Color color = parseColorOrDefault(this.defaultColor,
								Color.WHITE);
						idx = FillPaintKit.setSolidFill(this.shapeFactory
								.getAttrLib(), this.shape.getFillAttRow(), -1,
								false, -1, color, 0);
					} else if ("f".equalsIgnoreCase(this.defaultOn)) {
						// defaultOn "f" without a color turns the fill off; with no defaultOn and
						// no color the fill is left unchanged.
						idx = FillPaintKit
								.setFillOn(
										this.shapeFactory.getAttrLib(),
										this.shape.getFillAttRow(),
										this.shape.getFillAttLib(), false);
					} else
						return;
				} else {
					idx = FillPaintKit
							.setFillOn(
									this.shapeFactory.getAttrLib(),
									this.shape.getFillAttRow(),
									this.shape.getFillAttLib(), false);
				}
				this.shape.setFillAttLib(idx);
			}
			return;
		}
	}

	
	
	/**
	 * Sets lastId from an explicit spt value, or from the type attribute, and returns whether a
	 * code was found; a value that does not parse keeps the current lastId.
	 */
	private boolean resolveTypeCode(String id, String codeText) {
		int codeValue;
		if (this.autoFit) { 
			this.autoFit = false;
			codeText = _100;
		}
		if (codeText == null) {
			// A type with a 't' uses the number after the last 't', so "#_x0000_t202" gives 202;
			// codes 24 and 18 are read as 136 and 59.
			if (id != null && id.lastIndexOf('t') != -1) {
				codeValue = NumberUtil2.parseInt(id.substring(id
						.lastIndexOf('t') + 1), this.lastId);
				this.lastId = codeValue;
				// these type codes are mapped to other shape types
				if (this.lastId == 24)
					this.lastId = 136;
				else if (this.lastId == 18)
					this.lastId = 59;
				return true;
			} else if (id != null && id.startsWith("#")) {
				// A "#id" type without any 't' uses the spt attribute of the SHAPETYPE stored
				// under that id; no template, or no spt, returns false.
				if (this.elementsById == null)
					return false;
				Element key = (Element)this.elementsById
						.get(id.substring(1));
				if (key == null)
					return false;
				String sptVal = key.attributeValue("spt", true);
				if (sptVal == null)
					return false;
				codeValue = NumberUtil2.parseInt(sptVal, this.lastId);
			} else
				return false;
		} else
			codeValue = NumberUtil2.parseInt(codeText, this.lastId);
		this.lastId = codeValue;
		return true;
	}

	
	
	/**
	 * Registers a SHAPETYPE template under its id for later "#id" references, and lets its PATH
	 * fillok and its filled attribute set defaultOn, with filled applied last.
	 */
	private void collectShapeInfo(Element element) {
		List<?> children = element.content();
		if (children != null) {
			int size = children.size();
			for (int i = 0; i < size; i++) {
				Node child = (Node) children.get(i);
				String name = child.getName();
				if ("PATH".equalsIgnoreCase(name)) {
					String fillOk = ((Element) child).attributeValue("fillok", true);
					if (fillOk != null)
						this.defaultOn = fillOk;
				}
			}
		}
		String filled = element.attributeValue(FILLED, true);
		if (filled != null)
			this.defaultOn = filled;
		if (this.elementsById == null)
			this.elementsById = new HashMap<String,Element>(1);
		this.elementsById.put(element.attributeValue("id", true),  element);
	}

	
	/**
	 * Applies preset adjustments, custom geometry, arc data and line style from an spPr-like
	 * element to a shape. Types 41 to 52 read their adjustments as preset values, types 61 to 63
	 * and 106 as SmartArt, and all others are scaled with the ext size.
	 */
	private void applyGeometry(Element hint,
			SolidObject shape, String anchor) {
		int type = shape.getShapeType();
		boolean preset = false;
		boolean smartArt = false;
		shape.setIsBelongToSmartArt(true);
		Element prstGeom = (Element) HtmlUtils
				.findChildNode(hint, "prstGeom");

		if (prstGeom != null) {

			if (type >= 61 && type <= 63
					|| type == 106 ) {
				smartArt = true; 
			} else if (type >= 41 && type <= 52) {
				preset = true;
			}
			Element avLst = (Element) HtmlUtils.findChildNode(
					prstGeom, "avLst");

			if (avLst != null) {
				if (preset == false && smartArt == false) {
					Element xfrm = (Element) HtmlUtils
							.findChildNode(hint, "xfrm");
					// Without xfrm or ext, the size passed on is -1,-1; an unparseable cx or cy
					// counts as 0.
					int objWidth = -1, objHeight = -1;
					if (xfrm != null) {
						Element ext = (Element) HtmlUtils
								.findChildNode(xfrm, "ext");
						if (ext != null) {
							objWidth = NumberUtil2.parseInt(ext
									.attributeValue("cx"), 0);
							objHeight = NumberUtil2.parseInt(ext
									.attributeValue("cy"), 0);
						}
					}
					PresetPatternMapper.parseAdjustValues(shape, avLst, objWidth, objHeight);
				} else {
					PresetPatternMapper.readAdjustments(shape, avLst);
				}
			} 
		}

		Element custGeom = (Element) HtmlUtils.findChildNode(
				hint, "custGeom");
		Element xfrm = (Element) HtmlUtils.findChildNode(hint,
				"xfrm");
		// custGeom replaces this.shape with a new free-form Line built from pathLst and fitted to
		// xfrm, while the shape argument is not changed.
		if (null != custGeom) {
			this.shape = new SolidObject(this.docContext,
					1, 0, null, null);
			Line line = (Line) this.shape.getShapeByPointer();
			line.setISheet(docContext);
			line.setLineType(0);
			Element pathLst = (Element) HtmlUtils.findChildNode(custGeom, "pathLst");
			if (null != pathLst) {
				PresetPatternMapper.buildLinePath(pathLst, line);
				if (null != xfrm){
					PresetPatternMapper.setPathBounds(line, xfrm, pathLst);
				}
			} 
		} 
		// Arc data and line style are applied to the shape argument, not to a custom-geometry
		// replacement.
		if (type == 19) {
			PresetPatternMapper.initArcData(prstGeom, shape);
		}

		Element ln = (Element) HtmlUtils.findChildNode(hint, "ln");
		if (null != ln) {
			PresetPatternMapper.applyLineStyle(ln, shape, this.borderHost, null, -1);
		}
		Element effectDag = (Element) HtmlUtils.findChildNode(hint, "effectDag");
		Element extLst = (Element) HtmlUtils.findChildNode(hint, "extLst");
	}

    // the XLSXToSS converter.
    private XLSXToSS xlsxConverter;


    /**
     * Applies a STROKE element to the line attributes (dash, compound style, width, caps) and the
     * line-other attributes (visibility, color, transparency, pattern). fillAttr is the parent's
     * stroked attribute.
     */
    private void applyLineStyle(Element element, String fillAttr) {
        final SharedAttrLib attrLib = shapeFactory.getSharedAttrLib();
        int fillRow = shape.getFillAttRow(), fillIndex = shape.getLineOtherLib();
        int sourceLineRow = shape.getLineAttRow(), sourceLineIndex = shape.getLineAttLib();
        int fillType;
        //Determine if the line should be displayed.
        String lineAttr = element.attributeValue("on", true);
        // on "f" hides the stroke and skips everything else; a parent with stroked "f" also skips
        // unless the STROKE says on "t".
        if ("f".equalsIgnoreCase(lineAttr)) {
            fillIndex = FillPaintKit.setFillOn(attrLib, fillRow, fillIndex, false);
            shape.setLineOtherLib(fillIndex);
            return;
        } else if ("f".equalsIgnoreCase(fillAttr)) {
            if (!"t".equalsIgnoreCase(lineAttr)) {
                return;
            }
        }
        //Set dash style.
        String value = element.attributeValue("dashstyle", true);
        // endcap is read before the dash because dashstyle "1 1" depends on whether the cap is
        // round.
        String endCapStyle = element.attributeValue("endcap", true);
        if (null != value) {
            sourceLineIndex = BorderAttrHelper.setStyle(attrLib, sourceLineRow, sourceLineIndex, parseLineDash(value, endCapStyle));
        }
        //Set compound style.
        value = element.attributeValue("linestyle", true);
        if (null != value) {
            // linestyle maps thinThin to 1, thickThin to 2, thinThick to 3 and thickBetweenThin to
            // 4; other values give 0.
            fillType = value.equalsIgnoreCase("thinThin") ? 1 :
                    (value.equalsIgnoreCase("thinThick") ? 3 :
                            (value.equalsIgnoreCase("thickThin") ? 2 :
                                    (value.equalsIgnoreCase("thickBetweenThin") ? 4 : 0)));
            sourceLineIndex = BorderAttrHelper.setWidth(attrLib, sourceLineRow, sourceLineIndex, fillType);
        }
        //Set the line color.
        Color curColor = FillPaintKit.getFillColor(attrLib, fillRow, fillIndex);
        // The current stroke color, or black when none is set, is the fallback for an unparseable
        // color and the foreground of a pattern stroke.
        if (curColor == null) {
            curColor = Color.BLACK;
        }
        value = element.attributeValue("color", true);
        if (null != value) {
            curColor = parseColorOrDefault(value, curColor);
            fillIndex = FillPaintKit.setSolidColor(attrLib, fillRow, fillIndex, curColor);
        }
        //Set the line weight.
        value = element.attributeValue("weight", true);
        if (null != value) {
            sourceLineIndex = BorderAttrHelper.setRadius(attrLib, sourceLineRow, sourceLineIndex, HtmlUtils.parseCssLength(value));
        }
        //Set the line cap type.
        if ("square".equalsIgnoreCase(endCapStyle)) {
            sourceLineIndex = BorderAttrHelper.setCorner(attrLib, sourceLineRow, sourceLineIndex, 2);
        } else if ("round".equalsIgnoreCase(endCapStyle)) {
            sourceLineIndex = BorderAttrHelper.setCorner(attrLib, sourceLineRow, sourceLineIndex, 1);
        }
        //Store the line attributes.
        shape.setLineAttLib(sourceLineIndex);
        //An opacity of 32768f makes the line half transparent.
        value = element.attributeValue("opacity", true);
        // Only the exact value "32768f" sets 50 percent transparency; other opacity values are
        // ignored.
        if ("32768f".equalsIgnoreCase(value)) {
            fillIndex = FillPaintKit.setTransparency(attrLib, fillRow, fillIndex, 50);
        }
        //Set the arrow style and arrow size.
        BaseShape tool = shape.getShapeByPointer();
        // Arrow styles are set only when startarrow or endarrow is given, and then the size is
        // derived from the width and length attributes by parseWidthCode.
        value = element.attributeValue("startarrow", true);
        if (null != value) {
            tool.setBeginArrowStyle(parseArrowType(value, true));
            value = element.attributeValue("startarrowwidth", true);
            String value2 = element.attributeValue("startarrowlength", true);
            tool.setBeginArrowSize(parseWidthCode(value, value2));
        }
        value = element.attributeValue("endarrow", true);
        if (null != value) {
            tool.setEndArrowStyle(parseArrowType(value, false));
            value = element.attributeValue("endarrowwidth", true);
            String value2 = element.attributeValue("endarrowlength", true);
            tool.setEndArrowSize(parseWidthCode(value, value2));
        }
        //If the filltype equals pattern, need to fill bitmap onto the line.
        Color bgColor;
        String source = element.attributeValue("src", true),
                id = element.attributeValue("id", true),
                fileType = element.attributeValue("filltype", true);
        // A pattern stroke needs src or id; the image is resolved or extracted, and its detected
        // pattern index becomes a pattern fill on the stroke over a background of color2 (white by
        // default).
        if ("pattern".equalsIgnoreCase(fileType) && null != source ||
                "pattern".equalsIgnoreCase(fileType) && null != id) {
            String imageName = null;
            bgColor = HtmlUtils.parseColor(element.attributeValue("color2", true));
            bgColor = null == bgColor ? Color.WHITE : bgColor;
            int imageIndex;
            try {
                if (!embedded) {
                    if (null != source) {
                        imageName = PresetPatternMapper.resolveValue(borderHost, source, importContext);
                    } else if (null != id) {
                        imageName = PresetPatternMapper.resolveValue(borderHost, id, importContext);
                    }
                    if (null != imageName) {
                        value = HtmlUtils.resolveUrl(basePath, imageName, false).getPath();
                    } else {
                        value = "";
                    }
                } else {
                    value = extractBinaryResource(source);
                }
                // An empty or unresolved path, or any exception, gives index -1 and leaves the
                // stroke pattern unchanged.
                imageIndex = HtmlUtils.isNotEmpty(value)
                        ? detectFileType(ImageKit.getFormatPath(BitFlags.normalizePath(value))) : -1;
            } catch (Exception e) {
                FcShapeLayout.logException(e);
                imageIndex = -1;
            }
            if (imageIndex != -1) {
                fillIndex = FillPaintKit.setPatternFill(attrLib, fillRow, fillIndex, imageIndex, -1, curColor, -1, bgColor, 0);
            }
        }
        // The line attributes were saved before the transparency and pattern steps; the line-other
        // index is saved last.
        shape.setLineOtherLib(fillIndex);
    }

    /**
     * According to the runs in the list, set the specific text format and
     * add the text to the StringBuffer.
     *
     * @param list    the specified List which represents the runs.
     * @param buffer  the StringBuffer.
     * @param iFrAttr the specified DCellAttr to save the specific text format.
     * @param block   the indication if the text being processed has a type of word
     *                spacing through the mso-spacerun attribute.
     * @return the StringBuffer which is processed.
     */
    private StringBuffer appendRuns(List list, StringBuffer buffer, DCellAttr iFrAttr, boolean block) {
        // Formatting flags set by a tag stay on iFrAttr after its content ends, so they also apply
        // to later siblings of the same call.
        int i = 0, length = list.size();
        Node node;
        String name;
        Element element;
        char[] chars;
        for (; i < length; ++i) {
            node = (Node) list.get(i);
            name = node.getName();
            //If the <I> tag exists.
            if ("I".equalsIgnoreCase(name)) {
                iFrAttr.hasStyle = true;
                iFrAttr.style |= 2;
                iFrAttr.isItalic = true;
                element = (Element) node;
                if (null != element.content(false)) {
                    buffer = appendRuns(element.content(false), buffer, iFrAttr, block);
                }
            } else if ("B".equalsIgnoreCase(name)) {
                iFrAttr.isBold = true;
                iFrAttr.hasStyle = true;
                iFrAttr.style |= 1;
                element = (Element) node;
                if (null != element.content(false)) {
                    buffer = appendRuns(element.content(false), buffer, iFrAttr, block);
                }
            } else if ("U".equalsIgnoreCase(name)) {
                iFrAttr.hasUType = true;
                iFrAttr.underLineType = 2;
                // Underlined text takes the font color as underline color when a foreground color
                // is already set.
                if (iFrAttr.hasFGround) {
                    iFrAttr.hasUColor = true;
                    iFrAttr.underLineColor = iFrAttr.fontColor;
                }
                buffer = appendRuns(((Element) node).content(false), buffer, iFrAttr, block);
            } else if ("S".equalsIgnoreCase(name)) {
                iFrAttr.hasDelLine = true;
                iFrAttr.delLineType = 1;
                element = (Element) node;
                if (null != element.content(false)) {
                    buffer = appendRuns(element.content(false), buffer, iFrAttr, block);
                }
            } else if ("SUP".equalsIgnoreCase(name)) {
                iFrAttr.hasSupSub = true;
                iFrAttr.supSub = 1;
                element = (Element) node;
                if (null != element.content(false)) {
                    buffer = appendRuns(element.content(false), buffer, iFrAttr, block);
                }
            } else if ("SUB".equalsIgnoreCase(name)) {
                iFrAttr.hasSupSub = true;
                iFrAttr.supSub = 2;
                element = (Element) node;
                if (null != element.content(false)) {
                    buffer = appendRuns(element.content(false), buffer, iFrAttr, block);
                }
            } else if ("BR".equalsIgnoreCase(name)) {
                buffer.append('\n');
                // A BR with content also has that content appended after the line break, with
                // spacing handled by its own span style.
                if (node.getNodeType() == 1 && node.hasContent()) {
                    buffer = appendRuns(((Element) node).content(false), buffer, iFrAttr,
                            HtmlUtils.matchesSpanStyle(node,
                                    "mso-spacerun", "yes", styleSheet));
                }
            } else if ("SPAN".equalsIgnoreCase(name)) {
                element = (Element) node;
                if (null != element.content(false)) {
                    List list1 = element.content(false);
                    // A span styled mso-spacerun:yes makes its text keep spacing; within it,
                    // non-breaking spaces become plain spaces.
                    boolean result = HtmlUtils.matchesSpanStyle(node,
                            "mso-spacerun", "yes", styleSheet);
                    try {
                        buffer = appendRuns(list1, buffer, iFrAttr, result);
                    } finally {
                        list1 = null;
                    }
                }
            } else if (node.getNodeType() == 3) {
                String node_string = node.getText();
                if (block) {
                    chars = node_string.toCharArray();
                    int k = chars.length - 1;
                    while (k >= 0) {
                        if (chars[k] == '\u00a0') {
                            chars[k] = ' ';
                        }
                        --k;
                    }
                    node_string = new String(chars);
                }
                buffer.append(node_string);
            }
        }
        return buffer;
    }

    /**
     * Applies the style, insets, alignment and content of the shape's text area.
     *
     * @param htmlAttr the element describing the text box.
     * @param hasText  whether the current text attributes are used as defaults.
     */
    private void applyTextBoxStyle(Element htmlAttr, boolean hasText) {
        // Sets the text area of the current shape from a TEXTBOX element: style, anchoring, flow,
        // direction, insets, rotation and auto-fit, committed as a new text attribute index. Then
        // it hands the text content to the cell parser, docx importer, drawing context or
        // applyTextBody, depending on the setup.
        String objectName = objectNames.get(shape.getObjectID());
        SharedAttrLib attrLib = shape.getShareAttLib();
        int attrRow = shape.getTextAttRow(), attrIndex = shape.getTextAttLib();
        int attrCol = attrLib.getColumn(5);
        //Apply specific style to shape text area.
        String value = htmlAttr.attributeValue("STYLE", true), temp,
                temp2 = null, temp3 = null;
        if (null != value) {
            final AttributeSet attrSet = styleSheet.getDeclaration(value);
            // On target 27, the style's direction sets right-to-left text when it is RTL.
            if (applicationType == 27) {
                value = (String) attrSet.getAttribute("direction");
                attrLib.setInt(attrCol, -256, "RTL".equalsIgnoreCase(value) ? 1 : 0);
            }
            //Do something with mso-fit-shape-to-text.
            value = (String) attrSet.getAttribute("mso-fit-shape-to-text");
            //Do something with mso-layout-flow-alt.
            temp3 = (String) attrSet.getAttribute("mso-layout-flow-alt");
            //Do something with layout-flow.
            temp2 = (String) attrSet.getAttribute("layout-flow");
            //Do something with mso-next-textbox.
            temp = (String) attrSet.getAttribute("mso-next-textbox");
            // mso-next-textbox names the next box with a leading character (normally "#") that is
            // cut off; a box that names itself is not recorded.
            if (null != temp && null != objectName) {
                temp = temp.substring(1);
                if (!objectName.equalsIgnoreCase(temp)) {
                    linkedShapes.put(temp, shape);
                }
            }
            //Do something with v-text-anchor.
            int anchorType = 0;
            String anchor = (String) attrSet.getAttribute("v-text-anchor");
            if (hasText) {
                anchorType = TextAttrUtil.getVerticalAlign(attrLib, attrRow, attrIndex);
            }
            if (null != anchor) {
                if ("top".equalsIgnoreCase(anchor)) {
                    anchorType = 0;
                } else if ("middle".equalsIgnoreCase(anchor)) {
                    anchorType = 1;
                } else if ("bottom".equalsIgnoreCase(anchor)) {
                    anchorType = 2;
                } else if ("top-center".equalsIgnoreCase(anchor)) {
                    anchorType = 3;
                } else if ("middle-center".equalsIgnoreCase(anchor)) {
                    anchorType = 4;
                } else if ("bottom-center".equalsIgnoreCase(anchor)) {
                    anchorType = 5;
                } else if ("top-baseline".equalsIgnoreCase(anchor)) {
                    anchorType = 0;
                } else if ("bottom-baseline".equalsIgnoreCase(anchor)) {
                    anchorType = 2;
                } else if ("top-center-baseline".equalsIgnoreCase(anchor)) {
                    anchorType = 3;
                } else if ("bottom-center-baseline".equalsIgnoreCase(anchor)) {
                    anchorType = 5;
                }
            }
            // The anchor is written only while the current vertical alignment is still 0.
            if (TextAttrUtil.getVerticalAlign(attrLib, attrRow, attrIndex) == 0) {
                attrLib.setInt(attrCol, -423, anchorType);
            }
            //Do something with mso-rotate.
            temp = (String) attrSet.getAttribute("mso-rotate");
            // mso-rotate 0, 90, 180 and 270 map to 0 to 3; other values leave the rotation
            // unchanged.
            int degrees = -1;
            if ("90".equalsIgnoreCase(temp)) {
                degrees = 1;
            } else if ("180".equalsIgnoreCase(temp)) {
                degrees = 2;
            } else if ("270".equalsIgnoreCase(temp)) {
                degrees = 3;
            } else if ("0".equalsIgnoreCase(temp)) {
                degrees = 0;
            }
            if (degrees != -1) {
                attrLib.setInt(attrCol, -255, degrees);
            }
        }
        //Do something with mso-fit-shape-to-text.
        if ("t".equalsIgnoreCase(value)) {
            // Fit-shape-to-text also records the current width and height as the sizes before
            // fitting.
            attrLib.setInt(attrCol, -430, 1);
            shape.setWidthFit(shape.getWidth());
            shape.setHeightBeforeFit(shape.getHeight());
        } else {
            attrLib.setInt(attrCol, -430, 0);
        }
        //Do something with layout-flow.
        int flowMode = hasText ? TextAttrUtil.getTextFlow(attrLib, attrRow, attrIndex) : 0;
        // layout-flow vertical gives 5 with top-to-bottom, 2 with bottom-to-top and 3 otherwise;
        // vertical-ideographic gives 1 and horizontal-ideographic 4; without these attributes the
        // current flow (or 0) is kept.
        if (null != temp3 || null != temp2) {
            if ("vertical".equalsIgnoreCase(temp2)) {
                flowMode = "top-to-bottom".equalsIgnoreCase(temp3) ? 5 :
                        ("bottom-to-top".equalsIgnoreCase(temp3) ? 2 : 3);
            } else if ("vertical-ideographic".equalsIgnoreCase(temp2)) {
                flowMode = 1;
            } else if ("horizontal-ideographic".equalsIgnoreCase(temp2)) {
                flowMode = 4;
            }
        }
        attrLib.setInt(attrCol, -362, flowMode);
        //Do something with direction attribute.
        if (null != (value = htmlAttr.attributeValue("direction", true))) {
            // The direction attribute maps rtl to 2, context to 0, and ltr or anything else to 1.
            int type = 1;
            if (!"ltr".equalsIgnoreCase(value)) {
                if ("rtl".equalsIgnoreCase(value)) {
                    type = 2;
                } else if ("context".equalsIgnoreCase(value)) {
                    type = 0;
                }
            }
            attrLib.setInt(attrCol, -256, type);
        }
        //Do something with inset attribute.
        float top = 3.6F;
        float bottom = 3.6F;
        float left = 7.2F;
        float rigth = 7.2F;
        // inset lists left, top, right and bottom as CSS lengths; empty entries keep the defaults,
        // and lists with more than four entries are ignored.
        if (null != (value = htmlAttr.attributeValue("inset", true))) {
            final int[] length = new int[1];
            String[] data = HtmlUtils.splitChar(value, ',', ' ');
            if ((length[0] = data.length) > 0 && length[0] <= 4) {
                if (data[0].length() > 0 && !" ".equalsIgnoreCase(data[0])) {
                    left = HtmlUtils.parseCssLength(data[0]);
                }
                if (length[0] > 1 && data[1].length() > 0 && !" ".equalsIgnoreCase(data[1])) {
                    top = HtmlUtils.parseCssLength(data[1]);
                }
                if (length[0] > 2 && data[2].length() > 0 && !" ".equalsIgnoreCase(data[2])) {
                    rigth = HtmlUtils.parseCssLength(data[2]);
                }
                if (length[0] > 3 && data[3].length() > 0 && !" ".equalsIgnoreCase(data[3])) {
                    bottom = HtmlUtils.parseCssLength(data[3]);
                }
            }
        }
        if (applicationType == 27) {
            final Element parent = htmlAttr.getParent();
            // On target 27, insetmode auto zeroes all insets, while an explicit inset is written
            // with negatives raised to 0.
            if ("auto".equalsIgnoreCase(parent.attributeValue("insetmode", true))) {
                attrLib.setInt(attrCol, -426, 0);
                attrLib.setInt(attrCol, -425, 0);
                attrLib.setInt(attrCol, -428, 0);
                attrLib.setInt(attrCol, -427, 0);
            } else if (null != value) {
                top = top < 0f ? 0f : top;
                bottom = bottom < 0f ? 0f : bottom;
                left = left < 0f ? 0f : left;
                rigth = rigth < 0f ? 0f : rigth;
                attrLib.setFloat(attrCol, -426, top);
                attrLib.setFloat(attrCol, -425, bottom);
                attrLib.setFloat(attrCol, -428, left);
                attrLib.setFloat(attrCol, -427, rigth);
            }
            Node clientData = HtmlUtils.findChildNode(parent, "ClientData");
            //Do something with TextHAlign and TextVAlign attribute.
            int hAlign = 0, vAlign = 0;
            // TextHAlign and TextVAlign map Left/Top, Center, Right/Bottom, Justify and
            // Distributed to 0 to 4; unknown text keeps the previous value.
            if (clientData != null && clientData.getNodeType() == 1) {
                List list4 = ((Element) clientData).content();
                if (list4 != null) {
                    int i = 0;
                    int length = list4.size();
                    for (; i < length; ++i) {
                        if (((Node) list4.get(i)).getNodeType() == 1) {
                            Element child = (Element) list4.get(i);
                            value = child.getName();
                            if ("TextHAlign".equalsIgnoreCase(value)) {
                                value = child.getText();
                                hAlign = ("Left".equalsIgnoreCase(value)) ? 0 :
                                        ("Center".equalsIgnoreCase(value) ? 1 :
                                                ("Right".equalsIgnoreCase(value) ? 2 :
                                                        ("Justify".equalsIgnoreCase(value) ? 3 :
                                                                ("Distributed".equalsIgnoreCase(value) ? 4 : hAlign))));
                            } else if ("TextVAlign".equalsIgnoreCase(value)) {
                                value = child.getText();
                                vAlign = ("Top".equalsIgnoreCase(value)) ? 0 :
                                        ("Center".equalsIgnoreCase(value) ? 1 :
                                                ("Bottom".equalsIgnoreCase(value) ? 2 :
                                                        ("Justify".equalsIgnoreCase(value) ? 3 :
                                                                ("Distributed".equalsIgnoreCase(value) ? 4 : vAlign))));
                            }
                        }
                    }
                }
            }
            attrLib.setInt(attrCol, -259, hAlign);
            attrLib.setInt(attrCol, -258, vAlign);
            // A vertical alignment of 0 to 3 also becomes the anchor, and on target 27 non-comment
            // shapes also get flag -424 set to 1.
            if (vAlign >= 0 && vAlign <= 3) {
                attrLib.setInt(attrCol, -423, vAlign);
                if (applicationType == 27 && shape != null && shape.getObjectType() != 10) {
                    attrLib.setInt(attrCol, -424, 1);
                }
            }
        } else {
            // Other targets write all four insets, with negatives raised to 0.
            if (hasText) {
                //Values still at their defaults are taken from the current text attributes.
                if (top == 3.6F) {
                    top = TextAttrUtil.getTopInset(attrLib, attrRow, attrIndex);
                }
                if (bottom == 3.6F) {
                    bottom = TextAttrUtil.getBottomInset(attrLib, attrRow, attrIndex);
                }
                if (left == 7.2F) {
                    left = TextAttrUtil.getLeftInset(attrLib, attrRow, attrIndex);
                }
                if (rigth == 7.2F) {
                    rigth = TextAttrUtil.getRightInset(attrLib, attrRow, attrIndex);
                }
            }
            // Negative insets are raised to 0 before storing.
            top = top < 0f ? 0f : top;
            bottom = bottom < 0f ? 0f : bottom;
            left = left < 0f ? 0f : left;
            rigth = rigth < 0f ? 0f : rigth;
            attrLib.setFloat(attrCol, -426, top);
            attrLib.setFloat(attrCol, -425, bottom);
            attrLib.setFloat(attrCol, -428, left);
            attrLib.setFloat(attrCol, -427, rigth);
        }
        //Do something with mso-rotate
        value = htmlAttr.attributeValue("mso-rotate", true);
        // mso-rotate given directly on the element overrides the one from its style.
        int type = -1;
        if ("90".equalsIgnoreCase(value)) {
            type = 1;
        } else if ("180".equalsIgnoreCase(value)) {
            type = 2;
        } else if ("270".equalsIgnoreCase(value)) {
            type = 3;
        } else if ("0".equalsIgnoreCase(value)) {
            type = 0;
        }
        if (type != -1) {
            attrLib.setInt(attrCol, -255, type);
        }
        //Whether need to enable auto fitting shape to text.
        if (null != elementCache && elementCache.size() > 0) {
            // With elementCache present, an auto-fitting text area sets borderIndex to 1; the
            // field stays set for later shapes until initialize resets it.
            if (TextAttrUtil.isAutoFit(attrLib, shape.getTextAttRow(), attrIndex)) {
                borderIndex = 1;
            }
        }
        if (applicationType == 28) {
            attrLib.setInt(attrCol, -424, borderIndex);
        }
        //Save the modified attributes and store the new index.
        attrIndex = attrLib.commit(attrCol, attrRow, attrIndex);
        shape.setTextAttLib(attrIndex);
        //Get content from text area.
        if (embedded) {
            // Text content is not read for object types 0, 17, 2, 3 and 14.
            List list1 = htmlAttr.elements();
            if (null != list1) {
                int i = 0, length = list1.size();
                for (; i < length; ++i) {
                    htmlAttr = (Element) list1.get(i);
                    if (htmlAttr.getName().equalsIgnoreCase("txbxContent")) {
                        int objectType = shape.getObjectType();
                        if (objectType != 0 && objectType != 17 && objectType != 2 && objectType != 3 && objectType != 14) {
                            if (null != cellParser) {
                                cellParser.addShapeObject((SolidObject) shape, htmlAttr);
                            } else if (null != docxImporter) {
                                docxImporter.parseTextBox((SolidObject) shape, htmlAttr);
                            }
                        }
                    }
                }
            }
        } else {
            // When not embedded, target 28 passes txbxContent to the drawing context, and target
            // 27 fills the text object from each DIV.
            if (applicationType == 28) {
                List list2 = htmlAttr.content();
                if (null != list2) {
                    int i = 0, length = list2.size();
                    Node fNode = null;
                    for (; i < length; ++i) {
                        fNode = (Node) list2.get(i);
                        if ("txbxContent".equalsIgnoreCase(fNode.getName())) {
                            if (fNode.getNodeType() == 1) {
                                int objectType = shape.getObjectType();
                                if (objectType != 0 && objectType != 17 && objectType != 2 && objectType != 3 && objectType != 14) {
                                    drawingContext.parseTextBox((SolidObject) shape, (Element) fNode);
                                }
                            }
                        }
                    }
                }
            } else if (applicationType == 27) {
                List list3 = htmlAttr.content();
                if (null != list3) {
                    int i = 0;
                    int length = list3.size();
                    Node fNode2 = null;
                    for (; i < length; ++i) {
                        fNode2 = (Node) list3.get(i);
                        if ("DIV".equalsIgnoreCase(fNode2.getName())) {
                            applyTextBody((Element) fNode2, shape);
                        }
                    }
                }
            }
        }
    }

	// 解析艺术字的文字内容及样式
	private void applyWordArt(Element element) {
		// Sets the text and font style of a WordArt shape from a TEXTPATH element. A CRLF pair
		// becomes a single LF: "ab\r\ncd\r\nef" becomes "ab\ncd\nef". The scan stops at the first
		// CR that is not directly followed by LF.
		int wordArtAlign = -1;
		float letterSpace;
		boolean isBold = false, isItalic = false, autoAdjustStroke, kernLetters, isShadow;
		String wordArtCharItem = element.attributeValue("string", true);
		if (wordArtCharItem == null) {
			wordArtCharItem = "";
		}

		int index = 0, index2 = wordArtCharItem.indexOf('\r');
		int index3 = wordArtCharItem.indexOf('\n');

		String line = "";
		while (index2 >= index && index3 == index2 + 1) {
			line = line + wordArtCharItem.substring(0, index2);
			wordArtCharItem = wordArtCharItem.substring(index3);
			index2 = wordArtCharItem.indexOf('\r', 1);
			index3 = wordArtCharItem.indexOf('\n', 1);
		}

		if (line.length() != 0) { // 上面的过程应该可以通过替换实现；
			wordArtCharItem = line.concat(wordArtCharItem);
		}
		if (wordArtCharItem.length() == 0) {
			wordArtCharItem = "";
		}

		WordArt wordArt = (WordArt) shape.getShapeByPointer();
		wordArt.setText(wordArtCharItem);

		// Style settings are applied only when a style attribute is present; otherwise only the
		// text is set.
		String attName = element.attributeValue("style", true);
		if (attName != null) {
			AttributeSet set = styleSheet.getDeclaration(attName);
			if (set != null) {
				String value = (String) set.getAttribute("v-text-align");
				wordArtAlign = BitFlags.indexOf(SlideConstants.justifyAlignNames, value);

				value = (String) set.getAttribute("v-rotate-letters");
				autoAdjustStroke = BitFlags.parseBoolean(value, false);

				value = (String) set.getAttribute("v-same-letter-heights");
				kernLetters = BitFlags.parseBoolean(value, false);

				value = (String) set.getAttribute("v-text-spacing");
				// v-text-spacing up to 5 is a multiple used as it is; larger values are
				// percentages converted through WordArtHelper.
				letterSpace = NumberUtil2.parseFloat(value, 1f);
				if (letterSpace > 5) { // 大于5是百分比，否则是倍数。
					letterSpace = WordArtHelper.percentToSpacing((int) letterSpace);
				}

				value = (String) set.getAttribute("v-text-kern");
				isShadow = BitFlags.parseBoolean(value, true);

				String fontFamily = (String) set.getAttribute("font-family");
				if (fontFamily == null || fontFamily.length() == 0) {
					fontFamily = Theme.defaultFontName;
				}
				String fontSize = (String) set.getAttribute("font-size");
				// font-size defaults to 36; on target 28 a size of 1 means auto size and leaves
				// the current font size unchanged.
				int size = (int) HtmlUtils.parseCssLengthOr(fontSize, 36.0F);
				if (size == 1 && applicationType == 28) {
					wordArt.setWordArtIsAuto(true);//字号为1，自适应
					size = -1;
				}

				value = (String) set.getAttribute("font-weight");
				// Bold is "bold" or "700"; italic is "oblique" or "italic".
				isBold = "bold".equalsIgnoreCase(value) || "700".equalsIgnoreCase(value);

				value = (String) set.getAttribute("font-style");
				isItalic = "oblique".equalsIgnoreCase(value) || "italic".equalsIgnoreCase(value);

				if (size != -1) {
					wordArt.setFontSize(size);
				}
				wordArt.setFontIsBold(isBold);
				wordArt.setFontIsItalic(isItalic);
				wordArt.setAsianFontName(fontFamily);
				wordArt.setLatinFontName(fontFamily);

				wordArt.setWordArtAlign(WordArtHelper.toWordArtAlign(wordArtAlign));
				wordArt.setWordArtIsErect(autoAdjustStroke);
				wordArt.setWordArtIsEvenHigh(kernLetters);
				wordArt.setWordArtIsFKern(isShadow);
				wordArt.setWordArtPitch(letterSpace);
			}
		}
	}

	/**
	 * Reads a target-27 ClientData element into the current shape: comment cell, move and size
	 * with cells, visibility, text alignment, the eight-value cell anchor and camera links.
	 */
	private void readClientData(Element element) {
		int vAlign = 0, hAlign = 0, sizeWithCells = 0, moveWithCells = 0, commentRow = -1, commentColumn = -1, commentVisible = 0;
		List contentList = element.content();
		if (contentList != null) {
			int size = contentList.size();
			for (int i = 0; i < size; i++) {
				Object object = contentList.get(i);
				if (object instanceof Element) {
					Element ele = (Element) object;
					String name = ele.getName();
					if ("Row".equalsIgnoreCase(name)) {
						commentRow = NumberUtil2.parseInt(ele.getText(), -1);
					} else if ("Column".equalsIgnoreCase(name)) {
						commentColumn = NumberUtil2.parseInt(ele.getText(), -1);
					} else if ("MoveWithCells".equalsIgnoreCase(name)) {
						// MoveWithCells and SizeWithCells count as set whenever the element is
						// present, whatever its text; their sum (0 to 2) becomes the cell
						// position.
						moveWithCells = 1;
					} else if ("SizeWithCells".equalsIgnoreCase(name)) {
						sizeWithCells = 1;
					} else if ("Visible".equalsIgnoreCase(name)) {
						commentVisible = 1;
					} else if ("TextHAlign".equalsIgnoreCase(name)) {// HorizontalTextAlignment
						String align = ele.getText();
						if ("Left".equalsIgnoreCase(align)) {
							hAlign = 0;
						} else if ("Center".equalsIgnoreCase(align)) {
							hAlign = 1;
						} else if ("Right".equalsIgnoreCase(align)) {
							hAlign = 2;
						} else if ("Justify".equalsIgnoreCase(align)) {
							hAlign = 3;
						} else if ("Distributed".equalsIgnoreCase(align)) {
							hAlign = 4;
						}
					} else if ("TextVAlign".equalsIgnoreCase(name)) {
						String align = ele.getText();
						if ("Top".equalsIgnoreCase(align)) {
							vAlign = 0;
						} else if ("Center".equalsIgnoreCase(align)) {
							vAlign = 1;
						} else if ("Bottom".equalsIgnoreCase(align)) {
							vAlign = 2;
						} else if ("Justify".equalsIgnoreCase(align)) {
							vAlign = 3;
						} else if ("Distributed".equalsIgnoreCase(align)) {
							vAlign = 4;
						}
					} else if ("Anchor".equalsIgnoreCase(name)) {
						String anchors = ele.getText();
						if (anchors != null && anchors.length() > 0) {
							float[] anchorValues = HtmlUtils.parseFloatListBy(anchors, ',');
							// The anchor must have exactly eight numbers: start column, horizontal
							// offset, start row, vertical offset, then the same four for the end
							// cell.
							if (anchorValues != null && anchorValues.length == 8) {
								// A group's anchor is kept in sheetBounds under its object id for
								// later layout, merged into any bounds already stored there.
								if (!shape.isComposite()) {
									shape.setStartColumn((int) anchorValues[0]);
									shape.setStartCellHorScale(anchorValues[1]);
									shape.setStartRow((int) anchorValues[2]);
									shape.setStartCellVerScale(anchorValues[3]);
									shape.setEndColumn((int) anchorValues[4]);
									shape.setEndCellHorScale(anchorValues[5]);
									shape.setEndRow((int) anchorValues[6]);
									shape.setEndCellVerScale(anchorValues[7]);
								} else {
									FcShapeLayout layout = borderHost.shapeLayout;
									if (layout.sheetBounds == null) {
										layout.sheetBounds = new HashMap<Integer, ShapeBounds>();
									}
									int id = shape.getObjectID();
									ShapeBounds bounds = borderHost.shapeLayout.sheetBounds.get(id);
									if (bounds == null) {
										bounds = new ShapeBounds();
									}
									bounds.startColumn = (int) anchorValues[0];
									bounds.startCellHorScale = anchorValues[1];
									bounds.startRow = (int) anchorValues[2];
									bounds.startCellVerScale = anchorValues[3];
									bounds.endColumn = (int) anchorValues[4];
									bounds.endCellHorScale = anchorValues[5];
									bounds.endRow = (int) anchorValues[6];
									bounds.endCellVerScale = anchorValues[7];
									borderHost.shapeLayout.sheetBounds.put(id, bounds);
								}
								// Anchored shapes get hide state 3; comments reset it to 0 further
								// down.
								shape.setHide(3);
							}
						}
					} else if ("FmlaPict".equalsIgnoreCase(name)) {
						String fmlaPict = ele.getText();
						// FmlaPict turns the shape into a camera object: a live link to the
						// referenced range, with a missing end cell taken as the start cell, and a
						// sheet name looked up in the workbook.
						emo.commonobj.CellReference pictAddress = xlsxConverter.getCameraAddress(fmlaPict, sheet);
						if (pictAddress != null) {
							int row1 = pictAddress.startRow, column1 = pictAddress.startCol, row2 = pictAddress.endRow, column2 = pictAddress.endCol;
							if (row2 < 0) {
								row2 = row1;
							}
							if (column2 < 0) {
								column2 = column1;
							}
							SpreadsheetBook wb = sheet.getParent().getBook();
							int sheetindex = sheet.getID();
							String sheetName = pictAddress.sheetName;
							if (sheetName.length() > 0) {
								sheetindex = wb.getSheetID(sheetName);
							}

							// Any earlier data cell entry is deleted before the link is attached.
							int lastSlat = shape.getDataPointer();
							if (lastSlat < 0 || lastSlat == Integer.MAX_VALUE) {
								// 只有通过dataPointer才能去数据层删除之前设置的sslinkobj.
							} else {
								docContext.delCellObject(48, lastSlat);
							}
							String wbName = wb.getBookName();
							SSLinkObject sslinkObj = new SSLinkObject(wbName, sheetindex, row1, column1, row2, column2);
							sslinkObj.setLinkType(9);
							LinkRangeValue value = new LinkRangeValue(wbName, sheetindex, row1, column1, row2, column2);
							value.setSSLinkObj(sslinkObj);
							/*
							 * 添加标记， 描述这个shape或者图表是照相机对象
							 */
							value.setIsCamera(true);
							shape.setDataByPointer(value);
							shape.setObjectType(9);
						}
					}
				}
			}
		}

		// A comment without both row and column becomes an ordinary shape of type 1.
		if (shape.getObjectType() == 10) {// push data in to comment
			if (commentRow == -1 || commentColumn == -1) {
				shape.setObjectType(1);
			} else {
				shape.setCommentColumn(commentColumn);
				shape.setCommentRow(commentRow);
				// A comment without Visible whose hide state is 0 is selected through the active
				// table's edit handler, and then made visible.
				if (commentVisible == 0) {
					shape.setCommentVisible(0);
					if (shape.getHide() == 0) {
						EditHandler edit = (EditHandler) MainApp.getInstance().getActiveTable().getPivotValue(22, null);
						shape.setSelected(edit, true);
						shape.setCommentVisible(1);
					}
				} else {
					shape.setCommentVisible(1);
				}
				shape.setHide(0);
			}
		} else if (shape.getObjectType() == 7) {
			// Text shapes of type 7 take the horizontal and vertical alignment read above.
			int textAttLib = shape.getTextAttLib();
			int libIndex = TextAttrUtil.setHorizontalAlign(shape.getShareAttLib(), shape.getTextAttRow(), textAttLib, hAlign);
			libIndex = TextAttrUtil.setVerticalAlign(shape.getShareAttLib(), shape.getTextAttRow(), libIndex, vAlign);
			shape.setTextAttLib(libIndex);
		}
		shape.setCellPosition(moveWithCells + sizeWithCells);// set shape property
	}

	/**
	 * <p>
	 * 判断是否为“文本框”、“形状”等类型对象。
	 * </p>
	 *
	 * @return “文本框”、“形状”等类型对象返回true
	 */
	private boolean isEditableShape(ShapeObject object) {
		if (object == null)
			return false;

		int objectType = object.getObjectType();
		int shapeType = object.getShapeType();
		// Only object types 1, 7, 23, 10, 18 and 28 count, and never base or chart shape types,
		// groups, or shape types 500 and 501.
		return (objectType == 1 || objectType == 7 || objectType == 23
				|| objectType == 10 || objectType == 18 || objectType == 28)
				&& !ShapeHelper.isBaseObjectType(shapeType) && !ShapeHelper.isChartShapeType(shapeType, false) && !object.isGroup()
				&& shapeType != 500 && shapeType != 501;
	}

	/**
	 * <p>
	 * 解析文本框、图形的文本内容，设置到TextObject中。
	 * </p>
	 *
	 * @param object 形状。
	 */
	private void applyTextBody(Element sp, ShapeObject object) {
		// A shape without data gets a new TextObject; a shape whose data is something other than a
		// TextObject is left unchanged.
		DoorsSheet doc = docContext;

		TextObject textObject;

		ShapeEditor shapeEditor = object.getDataByPointer();
		if (shapeEditor == null) {
			textObject = new TextObject(doc, 12);
			object.setDataByPointer(textObject);
		} else if (shapeEditor instanceof TextObject) {
			textObject = (TextObject) shapeEditor;
		} else {
			textObject = null;
		}

		if (textObject != null) {
			readRichText(sp, textObject, doc);
		}
	}

	private String gunzipFile(String prefix, String basePath) throws IOException {
		// The source file is the temporary-file path for prefix; when that is null or does not
		// exist, null is returned.
		String filename = BitFlags.getTempFilePath(prefix);

		boolean bln = filename != null && new File(filename).exists();
		if (!bln) {
			return null;
		}

		java.io.FileInputStream in = null;
		java.io.OutputStream out = null;
		int j = 0;
		java.util.zip.GZIPInputStream ungzip = null;
		try {
			in = new java.io.FileInputStream(filename);
			out = new java.io.FileOutputStream(basePath);
			// The data is copied out in 512-byte chunks until the stream reports no more bytes.
			ungzip = new java.util.zip.GZIPInputStream(in);
			byte[] buffer = new byte[512];
			while (true) {
				j = ungzip.read(buffer, 0, 512);
				if (j <= 0) {
					break;
				}
				out.write(buffer, 0, j);
			}
		} catch (Exception ce) {
			// 解压失败时仍返回目标路径
		} finally {
			if (in != null)
				in.close();
			if (ungzip != null)
				ungzip.close();
			if (out != null)
				out.close();
		}
		return basePath;
	}

	// 将各个font结点解析为文本元素，组成编辑区域设置到文本对象中
	private void readRichText(Element txBody, TextObject textObject, DoorsSheet doc) {
		// Each font child becomes one text run after a single empty paragraph, and together they
		// form the text object's editing range; other children are ignored.
		List ls = txBody.content(false);// 所有 p标签
		if (ls == null) {
			return;
		}

		Document2 document = TextControl.getInstance().getTextEditor(doc, 12).getDocument();

		java.util.Vector v = new java.util.Vector();
		Element2 para = ElementFactory.createParagraph(document, null, 0L, 0L);// 默认只有一个段落
		v.addElement(para);
		StringBuffer str = new StringBuffer();
		for (int i = 0, s = ls.size(); i < s; i++) {
			Node node = (Node) ls.get(i);
			if ("font".equalsIgnoreCase(node.getName()) && node.getNodeType() == Node.ELEMENT_NODE) {
				Element font = (Element) node;
				List ss = font.content(false);
				str.setLength(0);
				Element2 run;
				if (ss != null) {
					DCellAttr attr = new DCellAttr();
					// 没有class属性时，从结点自身读取字体属性
					String classValue = font.attributeValue("class", true);
					// A font with a class attribute keeps default formatting; otherwise its face,
					// size and color are read from the element.
					if (classValue == null) {
						attr = parseFontAttr(doc, node);
					}
					appendRuns(ss, str, attr, false);
					if (str.length() == 0) {
						continue;
					}
					// 最后一段文字去掉结尾的空字符，并以回车符结束。
					if (i == s - 1) {
						// The extra end handling applies only when the font is the last child node
						// of txBody.
						if (str.charAt(str.length() - 1) == '\0') {
							str.delete(str.length() - 1, str.length());
						}
						str.append('\r');
					}
					run = ElementFactory.newText(document, createCharAttrSet(attr, document), str.toString().toCharArray());
				} else {
					// A font without content adds a run holding just a paragraph mark.
					DCellAttr attr = new DCellAttr();
					str.append('\r');
					run = ElementFactory.newText(document, createCharAttrSet(attr, document), str.toString().toCharArray());
				}

				v.addElement(run);
			}
		}

		int len = v.size();
		// The range is built only when at least one run was added after the paragraph.
		if (len < 2) {
			return;
		}
		Element2[][] eles = new Element2[1][len];
		for (int j = 0; j < len; j++) {
			eles[0][j] = (Element2) v.get(j);
		}

		textObject.setEditingRange(ElementFactory.createRange(12, document, doc, eles), null);
	}

	/**
	 * <p>
	 * 从指定索引开始，将三对结点从列表中删除。
	 * </p>
	 *
	 * @param list  结点列表。
	 * @param index 结点索引。
	 */
	private void removeThreePairs(ArrayList list, int index) {
		// Each call removes two entries at the same index, so the three calls remove six
		// consecutive entries starting there.
		removePointPair(list, index);
		removePointPair(list, index);
		removePointPair(list, index);
	}

	/**
	 * <p>
	 * 将路径中的数据设置到线条的模型中，类型数组按实际的长度截取。
	 * </p>
	 *
	 * @param path  图形路径。
	 * @param line  自选图形。
	 * @param count 类型数组的初始长度。
	 * @param types 各段的类型。
	 */
	private void appendPathToLine(com.android.java.awt.geom.GeneralPath path, Line line, int count, IntList types) {
		// Converts the path into a Line model: flat coordinates plus one marker per segment. Each
		// marker combines the segment's start offset, its sub-type and a kind: 0 for curves, 1 for
		// lines, and 2 for the end of a subpath.
		com.android.java.awt.geom.PathIterator pi = path.getPathIterator(null);
		float[] points = new float[6];
		ArrayList<Float> list = new ArrayList<Float>();
		int currentSegment, pathIndex = 0, pointIndex = 0, index = 0, size = types.size();
		boolean isClosed = false, isOpened = false;
		int[] pathTypes = new int[count];
		int pathType = 0;
		while (!pi.isDone()) {
			currentSegment = pi.currentSegment(points);
			switch (currentSegment) {
			case com.android.java.awt.geom.PathIterator.SEG_CLOSE:
				isOpened = true;
				break;
			case com.android.java.awt.geom.PathIterator.SEG_CUBICTO:
				// Sub-types are taken from types in order; once they run out, segments get 0.
				if (index < size) {
					pathType = types.get(index++);
				} else {
					pathType = 0;
				}
				pathTypes[pathIndex++] = Line.setSignTogather(pointIndex, pathType, 0);
				pointIndex += 6;

				list.add(Float.valueOf(points[0]));
				list.add(Float.valueOf(points[1]));
				list.add(Float.valueOf(points[2]));
				list.add(Float.valueOf(points[3]));
				list.add(Float.valueOf(points[4]));
				list.add(Float.valueOf(points[5]));
				break;
			case com.android.java.awt.geom.PathIterator.SEG_LINETO:
				if (index < size) {
					pathType = types.get(index++);
				} else {
					pathType = 0;
				}
				pathTypes[pathIndex++] = Line.setSignTogather(pointIndex, pathType, 1);
				pointIndex += 2;

				list.add(Float.valueOf(points[0]));
				list.add(Float.valueOf(points[1]));
				break;
			case com.android.java.awt.geom.PathIterator.SEG_MOVETO:
				// 非首个moveTo时，记录前一段的结束
				if (list.size() > 0) {
					// A moveTo after the first one ends the previous subpath and shows the path
					// has several parts.
					if (index < size) {
						pathType = types.get(index++);
					} else {
						pathType = 0;
					}
					pathTypes[pathIndex++] = Line.setSignTogather(pointIndex, pathType, 2);
					isClosed = true;
				}

				list.add(Float.valueOf(points[0]));
				list.add(Float.valueOf(points[1]));
				break;
			}
			pi.next();
		}

		// A final end marker closes the last subpath. moveTo 0,0 then lineTo 100,0 gives markers
		// for offset 0 (line) and offset 2 (end) and points 0,0,100,0.
		pathTypes[pathIndex] = Line.setSignTogather(pointIndex, 0, 2);
		int typeCount = pathIndex + 1;
		// The marker array is cut to the number used when fewer than count slots were filled.
		if (typeCount < count) {
			int[] usedTypes = new int[typeCount];
			System.arraycopy(pathTypes, 0, usedTypes, 0, typeCount);
			pathTypes = usedTypes;
		}

		float[] pathPoints = new float[list.size()];
		for (int i = 0; i < pathPoints.length; i++) {
			pathPoints[i] = (Float) list.get(i);
		}
		line.setModel(pathTypes, pathPoints);
		// A closed path is marked closed, and a closed path with several parts also locks the
		// line.
		if (isOpened) {
			if (isClosed) {
				line.lockLine(true);
			}
			line.setIsClosed(true);
		}
	}

	private void removePointPair(ArrayList list, int index) {
		list.remove(index);
		list.remove(index);
	}

	/**
	 * <p>
	 * 创建字体字符的属性集。
	 * </p>
	 *
	 * @param fa  字体。
	 * @param doc 文档对象。
	 * @return 字符的属性集。
	 */
	private AttributeSet2 createCharAttrSet(emo.commonobj.DCellAttr fa, Document2 doc) {
		// Italic, bold and strike-through are always written, as false when not set, and the font
		// color is written as null when no foreground color is set.
		ESimpleAttributeSet attrSet = new ESimpleAttributeSet(CharCodes.emptyShorts);
		if (fa == null) {
			return attrSet;
		}
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		float flo = fa.size;
		// Sizes of 0 or less leave the font size unset.
		if (flo > 0) {
			manager.setFontSize(attrSet, FontSizeUtils.toFontSize(flo));
		}
		if (fa.isItalic) {
			manager.setItalic(attrSet, true);
		} else {
			manager.setItalic(attrSet, false);
		}
		if (fa.hasDelLine && fa.delLineType == 1) {
			manager.setStrikeType(attrSet, 1);
		} else {
			manager.setStrikeType(attrSet, 0);
		}
		Color color;
		if (fa.hasFGround && fa.fontColor != null) {
			color = fa.fontColor;
		} else {
			color = null;
		}
		manager.setFontColor(attrSet, color);
		if (fa.isBold) {
			manager.setBold(attrSet, true);
		} else {
			manager.setBold(attrSet, false);
		}
		if (fa.hasSupSub) {
			manager.setScriptType(attrSet, fa.supSub);
		}
		if (fa.hasUType) {
			manager.setUnderlineType(attrSet, fa.underLineType);
			if (fa.hasUColor) {
				manager.setUnderlineColor(attrSet, fa.underLineColor);
			}
		}
		if (fa.hasAsiaName) {
			manager.setAsiaName(attrSet, fa.asianame);
		}
		if (fa.hasEnName) {
			manager.setLatinName(attrSet, fa.enname);
		}
		return attrSet;
	}

	// 常用比例转换为16.16定点数，其余直接取整
	private int toFixedAngle(float rotation) {
		// 0.75 gives 49152 (0.75 × 65536); values not listed are truncated, so 46340.7 gives
		// 46340.
		if (rotation == 0.5) {
			return 32768;
		} else if (rotation == -0.5) {
			return -32768;
		} else if (rotation == -1) {
			return -65536;
		} else if (rotation == 0.75) {
			return 49152;
		} else if (rotation == 1.25) {
			return 81920;
		} else {
			return (int) rotation;
		}
	}

   private Vector<String> pendingNames;

   /**
    * Returns -1 when the file cannot be opened or read, or when the header does not match any
    * known combination.
    */
   private int detectFileType(String filePath) {
      // Picks a pattern index for buildFill and applyLineStyle from the file's header bytes. The
      // byte at offset 60 is a count; that many bytes follow and are matched against the nested
      // table below.
      int version = -1;
      int[] toolbarInfo = null;
      RandomAccessFile raf = null;

      // Reads the length byte at offset 60 and the header bytes that follow it.
      try {
         raf = new RandomAccessFile(filePath, "r");
         raf.seek(60L);
         version = raf.readUnsignedByte();
         toolbarInfo = new int[version + 1];

         for(int i = 0; i < version; ++i) {
            toolbarInfo[i] = raf.readUnsignedByte();
         }
      } catch (Exception ignored) {
      } finally {
         if (raf != null) {
            try {
               raf.close();
            } catch (Exception ignored) {
            }
         }

      }

      // A file that cannot be opened or sought gives -1; if the later reads fail, the remaining
      // header slots stay 0.
      if (version == -1 || toolbarInfo == null) {
         return -1;
      }

      int result = -1;
      if (version == 8) {
         if (toolbarInfo[0] == 68) {
            result = 0;
         } else if (toolbarInfo[0] == 132) {
            result = 41;
         }
      } else if (version == 9) {
         if (toolbarInfo[0] == 68) {
            result = 8;
         } else if (toolbarInfo[0] == 12) {
            result = 19;
         }
      } else if (version == 10) {
         if (toolbarInfo[0] == 68) {
            result = 22;
         } else if (toolbarInfo[0] == 132) {
            if (toolbarInfo[1] == 111) {
               result = 11;
            } else if (toolbarInfo[1] == 17) {
               result = 20;
            } else if (toolbarInfo[1] == 99) {
               result = 33;
            }
         }
      } else if (version == 11) {
         if (toolbarInfo[0] == 140) {
            result = 6;
         } else if (toolbarInfo[0] == 68) {
            result = 14;
         } else if (toolbarInfo[0] == 132) {
            result = 43;
         }
      } else if (version == 12) {
         if (toolbarInfo[0] == 12) {
            result = 25;
         } else if (toolbarInfo[0] == 68) {
            if (toolbarInfo[1] == 110) {
               if (toolbarInfo[2] == 120) {
                  result = 3;
               } else if (toolbarInfo[2] == 167) {
                  result = 16;
               }
            } else if (toolbarInfo[1] == 140) {
               if (toolbarInfo[5] == 204) {
                  result = 1;
               } else if (toolbarInfo[5] == 172) {
                  result = 40;
               }
            } else if (toolbarInfo[1] == 142) {
               if (toolbarInfo[2] == 102) {
                  result = 5;
               } else if (toolbarInfo[2] == 97) {
                  result = 28;
               } else if (toolbarInfo[2] == 25) {
                  result = 36;
               }
            }
         } else if (toolbarInfo[0] == 132) {
            result = 27;
         } else if (toolbarInfo[0] == 140) {
            if (toolbarInfo[1] == 143) {
               if (toolbarInfo[2] == 25) {
                  result = 4;
               } else if (toolbarInfo[2] == 137) {
                  result = 12;
               }
            } else if (toolbarInfo[1] == 97) {
               result = 10;
            }
         }
      } else if (version == 13) {
         if (toolbarInfo[0] == 4) {
            if (toolbarInfo[1] == 130) {
               result = 34;
            } else if (toolbarInfo[1] == 18) {
               result = 35;
            }
         } else if (toolbarInfo[0] == 12) {
            result = 17;
         } else if (toolbarInfo[0] == 68) {
            if (toolbarInfo[1] == 110) {
               if (toolbarInfo[2] == 23) {
                  result = 2;
               } else if (toolbarInfo[2] == 135) {
                  result = 24;
               }
            } else if (toolbarInfo[1] == 2) {
               result = 23;
            } else if (toolbarInfo[1] == 140) {
               result = 32;
            } else if (toolbarInfo[1] == 126) {
               result = 39;
            }
         } else if (toolbarInfo[0] == 132) {
            if (toolbarInfo[1] == 127) {
               if (toolbarInfo[7] == 147) {
                  result = 15;
               } else if (toolbarInfo[7] == 67) {
                  result = 29;
               }
            } else if (toolbarInfo[1] == 17) {
               result = 31;
            } else if (toolbarInfo[1] == 111) {
               result = 38;
            }
         } else if (toolbarInfo[0] == 140) {
            if (toolbarInfo[1] == 143) {
               result = 13;
            } else if (toolbarInfo[1] == 31) {
               result = 21;
            } else if (toolbarInfo[1] == 15) {
               result = 30;
            }
         }
      } else if (version == 14) {
         if (toolbarInfo[0] == 4) {
            result = 18;
         } else if (toolbarInfo[0] == 68) {
            if (toolbarInfo[1] == 110) {
               result = 37;
            } else if (toolbarInfo[1] == 126) {
               result = 42;
            }
         } else if (toolbarInfo[0] == 76) {
            result = 26;
         } else if (toolbarInfo[0] == 132) {
            if (toolbarInfo[1] == 127) {
               result = 7;
            } else if (toolbarInfo[1] == 99) {
               result = 9;
            }
         } else if (toolbarInfo[0] == 140) {
            result = 47;
         }
      } else if (version == 15) {
         if (toolbarInfo[0] == 68) {
            if (toolbarInfo[1] == 96) {
               result = 44;
            } else if (toolbarInfo[1] == 140) {
               result = 45;
            }
         } else if (toolbarInfo[0] == 12) {
            result = 46;
         }
      }

      return result;
   }

   private void addParameter(String paramName, String paramValue) {
      // A non-empty spid is stored with its id in paramValues and pendingNames at the same index,
      // and every non-null id is appended to idList.
      if ((this.baseId > 2 || this.baseId != 28) && paramValue != null && paramValue.length() > 0) {
         if (this.paramValues == null) {
            this.paramValues = new Vector<>();
            this.pendingNames = new Vector<>();
         }

         this.paramValues.add(paramValue);
         this.pendingNames.add(paramName);
      }

      if (this.idList == null) {
         this.idList = new ArrayList<>();
      }

      if (paramName != null) {
         this.idList.add(paramName);
      }

   }

   private int parseShapeId(String idAttr, String separatorId) {
      // spid wins over id when it is non-empty. The number follows the first "_s", else "_m", else
      // "_i": "_x0000_s1026" gives 1026. Text that does not parse, or no marker, gives -1.
      if (separatorId != null && separatorId.length() > 0) {
         idAttr = separatorId;
      }

      if (idAttr == null) {
         return -1;
      } else {
         int shapeId = idAttr.indexOf("_s");
         if (shapeId == -1) {
            shapeId = idAttr.indexOf("_m");
         }

         if (shapeId == -1) {
            shapeId = idAttr.indexOf("_i");
         }

         if (shapeId != -1) {
            shapeId += 2;
            return NumberUtil2.toInt(idAttr.substring(shapeId), -1);
         } else {
            return -1;
         }
      }
   }

   private void decodeName(String name, String id, ShapeObject obj) {
      // Only target 27 decodes names, and only when both name and id are non-empty. Every
      // "_x0020_" becomes a space.
      if (this.applicationType == 27 && name != null && name.length() > 0 && id != null && id.length() > 0) {
         if (name.indexOf("_x0020_") != -1) {
            name = name.replaceAll("_x0020_", " ");
         }

         String remaining;
         if (name.length() > 7) {
            char c = name.charAt(5);
            String result;
            // Names longer than seven characters lose a leading digit escape or a leading
            // "_x002e_": "_x0031_Chart" becomes "1Chart" and "_x002e_a" becomes ".a".
            if (name.substring(0, 5).equalsIgnoreCase("_x003") && name.substring(6, 7).equalsIgnoreCase("_") && (c >= '0' && c <= '9' || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F')) {
               result = name.substring(5, 6);
               remaining = name.substring(7);
               name = result.concat(remaining);
            } else if (name.substring(0, 7).equalsIgnoreCase("_x002e_")) {
               result = name.substring(7);
               remaining = ".";
               name = remaining.concat(result);
            }

            IntList underLinePos = new IntList();

            // Collects the positions of escaped underscores; 0 marks an escape that directly follows the previous one.
            remaining = name;
            while (true) {
               // pos converts the match position in the shortened copy back to a position in the
               // full name by adding six for each escape already removed.
               int pos = remaining.indexOf("_x005f_") + underLinePos.size() * 6;
               if (remaining.indexOf("_x005f_") == -1) {
                  break;
               }

               remaining = remaining.replaceFirst("_x005f", "");
               if (underLinePos.size() != 0 && underLinePos.get(underLinePos.size() - 1) + 6 == pos) {
                  underLinePos.add(0);
               } else {
                  underLinePos.add(pos);
               }
            }

            int nb = 0;
            int size = underLinePos.size();

            int prev = 0;
            for(int i = 0; i < size; ++i) {
               int t = underLinePos.get(i);
               // A 0 after the first entry stands for the escape six characters past the previous one.
               if (i > 0 && t == 0) {
                  t = prev + 6;
               }
               // Removing the six characters of "_x005f" keeps the final underscore, so
               // "a_x005f_b" becomes "a_b"; each removal shifts later positions left by six.
               name = name.substring(0, t - nb * 6) + name.substring(t + 6 - nb * 6);
               prev = t;
               ++nb;
            }
         }

         obj.setName(name);
         obj.setIsDefaultName(false);
      }

   }

   private boolean isNoteClientData(Element ele) {
      // Only target 27 has notes; the ObjectType attribute is looked up both ways the element API
      // allows.
      if (this.applicationType == 27) {
         List nodes = ele.content();
         if (nodes != null) {
            int size = nodes.size();

            for(int i = 0; i < size; ++i) {
               Object node = nodes.get(i);
               if (node instanceof Element) {
                  ele = (Element)node;
                  if ("ClientData".equalsIgnoreCase(ele.getName()) && ("Note".equalsIgnoreCase(ele.attributeValue("ObjectType", true)) || "Note".equalsIgnoreCase(ele.attributeValue("ObjectType")))) {
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   private boolean isNumberChar(char c) {
      // Signs and decimal points count as number characters, so "-10.5" is one token; a sign
      // between digits does not split a number.
      return c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' || c == '-' || c == '.';
   }

   /**
    * Adds the buffered number to data and draws a step once dataNum values are collected. An empty
    * buffer counts as 0, so "m,l" moves to 0,0. Values are truncated to int.
    */
   private void processPathCommand(StringBuffer path, int dataNum, String cmd, ArrayList<String> data, com.android.java.awt.geom.GeneralPath gp, ArrayList<float[]> ps, boolean canClose) {
      if (path.length() == 0) {
         path.append('0');
      }

      data.add(path.toString());
      if (data.size() >= dataNum) {
         int x1;
         int y1;
         if (!"moveto".equalsIgnoreCase(cmd) && !"rmoveto".equalsIgnoreCase(cmd)) {
            if (!"lineto".equalsIgnoreCase(cmd) && !"rlineto".equalsIgnoreCase(cmd)) {
               if ("curveto".equalsIgnoreCase(cmd) || "rcurveto".equalsIgnoreCase(cmd)) {
                  int x = NumberUtil2.toInt(data.get(0), 0);
                  y1 = NumberUtil2.toInt(data.get(1), 0);
                  int x2 = NumberUtil2.toInt(data.get(2), 0);
                  int y2 = NumberUtil2.toInt(data.get(3), 0);
                  int x3 = NumberUtil2.toInt(data.get(4), 0);
                  int y3 = NumberUtil2.toInt(data.get(5), 0);
                  // Relative curves add the last recorded point to all three of their points: from
                  // 100,100, "v10,0,20,0,30,0" ends at 130,100.
                  if ("rcurveto".equalsIgnoreCase(cmd)) {
                     float[] pt = ps.get(ps.size() - 1);
                     x = (int)((float)x + pt[0]);
                     y1 = (int)((float)y1 + pt[1]);
                     x2 = (int)((float)x2 + pt[0]);
                     y2 = (int)((float)y2 + pt[1]);
                     x3 = (int)((float)x3 + pt[0]);
                     y3 = (int)((float)y3 + pt[1]);
                  }

                  gp.curveTo(x, y1, x2, y2, (float)x3, (float)y3);
                  ps.add(new float[]{(float)x3, (float)y3});
                  // The six values of a curve, or the two of a move or line, are removed so the
                  // next step starts from an empty list.
                  this.removeThreePairs(data, 0);
               }
            } else {
               x1 = NumberUtil2.toInt(data.get(0), 0);
               y1 = NumberUtil2.toInt(data.get(1), 0);
               // Relative lines and moves are offset by the last recorded point, which is also the
               // point every relative step uses.
               if ("rlineto".equalsIgnoreCase(cmd)) {
                  float[] pt = ps.get(ps.size() - 1);
                  x1 = (int)((float)x1 + pt[0]);
                  y1 = (int)((float)y1 + pt[1]);
               }

               gp.lineTo((float)x1, (float)y1);
               ps.add(new float[]{(float)x1, (float)y1});
               this.removePointPair(data, 0);
            }
         } else {
            x1 = NumberUtil2.toInt(data.get(0), 0);
            y1 = NumberUtil2.toInt(data.get(1), 0);
            if ("rmoveto".equalsIgnoreCase(cmd)) {
               float[] pt = ps.get(ps.size() - 1);
               x1 = (int)((float)x1 + pt[0]);
               y1 = (int)((float)y1 + pt[1]);
            }

            gp.moveTo((float)x1, (float)y1);
            ps.add(new float[]{(float)x1, (float)y1});
            this.removePointPair(data, 0);
         }
      }

      // After an 'x' was seen, every flushed value also closes the current subpath.
      if (canClose) {
         gp.closePath();
      }

      path.setLength(0);
   }

   private Color parseColorOrDefault(String colorStr, Color defaultColor) {
      // Falls back to defaultColor when colorStr is null or does not parse.
      if (colorStr == null) {
         return defaultColor;
      } else {
         Color c = HtmlUtils.parseColor(colorStr);
         return c != null ? c : defaultColor;
      }
   }

   private void flushNumber(StringBuffer path, IntList points) {
      // An empty buffer stores 0; a value that does not parse stores 0 as well.
      if (path.length() == 0) {
         path.append('0');
      }

      points.add(NumberUtil2.toInt(path.toString(), 0));
      path.setLength(0);
   }

   private Color parseColor(String color) {
      int index;
      // null, empty and "auto" give null. With a palette, an integer from 0 to 62 selects its
      // entry, so "10" gives fillColors[10]; other text goes to CellAttrUtil.
      if (color != null && color.length() != 0 && !"auto".equalsIgnoreCase(color)) {
         if (this.fillColors != null) {
            index = NumberUtil2.toInt(color, -1);
            if (index >= 0 && index < 63) {
               return this.fillColors[index];
            }
         }

         return CellAttrUtil.parseColor(color);
      } else {
         return null;
      }
   }

   private void applyArcShape(Element node, String value, float[] offset) {
      // An arc path with exactly 18 numbers passes its first eight and last two numbers to
      // FcShapeLayout.applyArcGeometry with the coordsize; otherwise the arc is drawn as a quarter
      // of an oval twice the shape's size, anchored at the shape's lower left.
      Arc arc = (Arc)this.shape.getShapeByPointer();
      int[] path = null;
      if (value != null && (path = this.parsePath(value, ',', true)) != null) {
         int[] pathData = new int[]{path[0], path[1], path[2], path[3], path[4], path[5], path[6], path[7], path[16], path[17]};
         // Geometry from the path is applied only when coordsize has exactly two values.
         if (offset != null && offset.length == 2) {
            FcShapeLayout.applyArcGeometry(this.shape, pathData, (int)offset[0], (int)offset[1]);
         }
      } else {
         arc.setOvalData(this.shape.getWidth() * 2.0F, this.shape.getHeight() * 2.0F, this.shape.getX(), this.shape.getHeight() + this.shape.getY());
      }

      arc.initData(this.shape, 19);
      // Flips held back by applyAttributes are applied to the arc data and the shape, then cleared
      // so the next arc starts without them.
      if (this.flipH || this.dirty) {
         arc.flip(this.flipH, this.dirty);
         if (this.flipH) {
            this.shape.setHorizontalFlip(true);
         }

         if (this.dirty) {
            this.shape.setVerticalFlip(true);
         }

         this.flipH = false;
         this.dirty = false;
      }

   }

   /**
    * The code is 3 × wrap + width. Wrap is narrow = 0, medium or absent = 1, wide = 2. Width is
    * short = 0, medium or absent = 1, long = 2. So "wide" with "long" gives 8. Unrecognized values
    * give 0, the same as narrow/short.
    */
   private int parseWidthCode(String wrap, String width) {
      int result;
      if ("medium".equalsIgnoreCase(wrap)) {
         wrap = null;
      }
      if ("medium".equalsIgnoreCase(width)) {
         width = null;
      }
      if ("narrow".equalsIgnoreCase(wrap) && "short".equalsIgnoreCase(width)) {
         result = 0;
      } else if ("narrow".equalsIgnoreCase(wrap) && width == null) {
         result = 1;
      } else if ("narrow".equalsIgnoreCase(wrap) && "long".equalsIgnoreCase(width)) {
         result = 2;
      } else if (wrap == null && "short".equalsIgnoreCase(width)) {
         result = 3;
      } else if (wrap == null && width == null) {
         result = 4;
      } else if (wrap == null && "long".equalsIgnoreCase(width)) {
         result = 5;
      } else if ("wide".equalsIgnoreCase(wrap) && "short".equalsIgnoreCase(width)) {
         result = 6;
      } else if ("wide".equalsIgnoreCase(wrap) && width == null) {
         result = 7;
      } else if ("wide".equalsIgnoreCase(wrap) && "long".equalsIgnoreCase(width)) {
         result = 8;
      } else {
         result = 0;
      }

      return result;
   }

   private DCellAttr parseFontAttr(DoorsSheet wbSheet, Node wbNode) {
      // face always sets the Latin font name and also the Asian name when FontMetricsUtil counts
      // it as an Asian font.
      DCellAttr attr = new DCellAttr();
      if (wbNode != null && wbNode.getNodeType() == 1) {
         Element wbEle = (Element)wbNode;
         if (wbEle.attributeValue("face") != null) {
            String value = wbEle.attributeValue("face");
            if (FontMetricsUtil.isAsianFont(value)) {
               attr.hasAsiaName = true;
               attr.asianame = value;
            }

            attr.hasEnName = true;
            attr.enname = value;
         }

         if (wbEle.attributeValue("size") != null) {
            attr.hasSize = true;
            // size is in twentieths: "240" gives 12 before conversion to a font size; an empty
            // size gives 11.
            float size = ValueParser.parseFloat(wbEle.attributeValue("size") == null || wbEle.attributeValue("size").length() <= 0 ? null : Float.toString(NumberUtil2.parseNumber(wbEle.attributeValue("size")) / 20.0F), 11.0F);
            attr.size = FontSizeUtils.toFontSize(size);
         }

         if (wbEle.attributeValue("color") != null) {
            attr.hasFGround = true;
            // The color goes through parseColor, so a palette index works here as well.
            Color clr = this.parseColor(wbEle.attributeValue("color"));
            attr.fontColor = clr;
            if (attr.hasFGround && attr.hasUType && attr.underLineType > 0) {
               attr.hasUColor = true;
               attr.underLineColor = clr;
            }
         }
      }

      return attr;
   }

   private int parseArrowType(String wbVal, boolean isStart) {
      // block, open, classic, diamond and oval map to 1 to 5; any other name gives 0.
      int arrowType = 0;
      if (wbVal.equalsIgnoreCase("block")) {
         arrowType = 1;
      } else if (wbVal.equalsIgnoreCase("open")) {
         arrowType = 2;
      } else if (wbVal.equalsIgnoreCase("classic")) {
         arrowType = 3;
      } else if (wbVal.equalsIgnoreCase("diamond")) {
         arrowType = 4;
      } else if (wbVal.equalsIgnoreCase("oval")) {
         arrowType = 5;
      }

      return arrowType;
   }

   private void applyCalloutAttrs(Element wbEle) {
      // Callout settings apply only on target 28 and assume the geometry is a Callout.
      if (this.applicationType == 28) {
         Callout shapeCallout = (Callout)this.shape.getShapeByPointer();
         if ("t".equalsIgnoreCase(wbEle.attributeValue("accentbar", true))) {
            shapeCallout.setAccentBar(true);
         }

         // Angles 30, 45, 60 and 90 map to types 1 to 4; other values leave the callout's angle
         // type as it is.
         String angle = wbEle.attributeValue("angle", true);
         int type = 0;
         if ("30".equalsIgnoreCase(angle)) {
            type = 1;
         } else if ("45".equalsIgnoreCase(angle)) {
            type = 2;
         } else if ("60".equalsIgnoreCase(angle)) {
            type = 3;
         } else if ("90".equalsIgnoreCase(angle)) {
            type = 4;
         }

         if (type != 0) {
            shapeCallout.setCalloutAngleType(type);
         }

         String distance = wbEle.attributeValue("distance", true);
         if (distance != null) {
            float distance2 = HtmlUtils.parseCssLengthOr(distance, 0.0F);
            shapeCallout.setDistance(distance2);
         }

         // drop center gives 1, bottom gives 2, and top or any other value gives 0.
         String drop = wbEle.attributeValue("drop", true);
         if (drop != null) {
            type = 2;
            if ("top".equalsIgnoreCase(drop)) {
               type = 0;
            } else if ("center".equalsIgnoreCase(drop)) {
               type = 1;
            } else if ("bottom".equalsIgnoreCase(drop)) {
               type = 2;
            } else {
               type = 0;
            }

            shapeCallout.setDropType(type);
         }

         if ("t".equalsIgnoreCase(wbEle.attributeValue("dropauto", true))) {
            shapeCallout.setAutoDrop(true);
         }

         String gap = wbEle.attributeValue("gap", true);
         if (gap != null) {
            float gap2 = HtmlUtils.parseCssLengthOr(gap, 0.0F);
            shapeCallout.setGap(gap2);
         }

         String length = wbEle.attributeValue("length", true);
         if (length != null) {
            float lenth2 = HtmlUtils.parseCssLengthOr(length, 0.0F);
            shapeCallout.setLength(lenth2);
         }

         if ("t".equalsIgnoreCase(wbEle.attributeValue("lengthspecified", true))) {
            shapeCallout.setLengthSpecified(true);
         }

         if ("t".equalsIgnoreCase(wbEle.attributeValue("minusx", true))) {
            shapeCallout.setMinusX(true);
         }

         if ("t".equalsIgnoreCase(wbEle.attributeValue("minusy", true))) {
            shapeCallout.setMinuxY(true);
         }

         if ("f".equalsIgnoreCase(wbEle.attributeValue("textborder", true))) {
            shapeCallout.setTextBorder(false);
         }
      }

   }

   private int parseLineDash(String wbLineDash, String wbLineJoin) {
      int dash = 0;
      // "1 1" gives dot style 1 with round end caps and 2 otherwise; dash, dashDot, longDash,
      // longDashDot and longDashDotDot give 3 to 7; others give 0.
      if (wbLineDash.equalsIgnoreCase("1 1")) {
         if ("round".equalsIgnoreCase(wbLineJoin)) {
            dash = 1;
         } else {
            dash = 2;
         }
      } else if (wbLineDash.equalsIgnoreCase("dash")) {
         dash = 3;
      } else if (wbLineDash.equalsIgnoreCase("dashDot")) {
         dash = 4;
      } else if (wbLineDash.equalsIgnoreCase("longDash")) {
         dash = 5;
      } else if (wbLineDash.equalsIgnoreCase("longDashDot")) {
         dash = 6;
      } else if (wbLineDash.equalsIgnoreCase("longDashDotDot")) {
         dash = 7;
      }

      return dash;
   }

    private Hashtable<String, ShapeObject> shapeTable;

    private void applyConnector(boolean applyEndPath, int[] pathList) {
        // Copies the shape's rotation, flips and box into the connector and lets FcShapeLayout
        // reshape it from the type code and handle values before the connector writes its points
        // back into the shape.
        Connector connector = (Connector) this.shape.getShapeByPointer();
        connector.setIsReadMS(true);
        connector.setRotation(this.shape.getRotateAngle());
        connector.setHorizonFlip(this.shape.isHorizontalFlip());
        connector.setVerticalFlip(this.shape.isVerticalFlip());

        float sx = this.shape.getX();
        float sy = this.shape.getY();
        float ex = this.shape.getX2();
        float ey = this.shape.getY2();
        float offset = Units.scale * 0.05f;

        // Keep the connector from collapsing to zero width or height.
        if (sx == ex) {
            ex += offset;
        }
        if (sy == ey) {
            ey += offset;
        }

        connector.setStartPoint(sx, sy);
        connector.setEndPoint(ex, ey);
        FcShapeLayout.applyConnectorMorph(connector, this.lastId, pathList, sx, sy, ex, ey);
        connector.changePoint(this.shape);
    }

    private void readCurve(Element node, boolean scaleByLineWidth) {
        // Builds a free-form Bezier curve from a CURVE element's from, control1, control2 and to
        // points, scaled by Units.scale. If any of the four is missing, the line has no points and
        // its box starts at 0,0.
        this.shape = new SolidObject(this.docContext, 1, 0, null, null);
        this.shape.setFCReadFlag(true);
        Line line = (Line) this.shape.getShapeByPointer();
        line.setISheet(this.docContext);

        String fromStr = node.attributeValue("from", true);
        String control1Str = node.attributeValue("control1", true);
        String control2Str = node.attributeValue("control2", true);
        String toStr = node.attributeValue("to", true);
        float shapeX = 0.0f;
        float shapeY = 0.0f;

        if (fromStr != null && toStr != null && control1Str != null && control2Str != null) {
            float[] fromPoint = HtmlUtils.parseFloatListBy(fromStr, ',');
            float unit = Units.scale;
            float fromX = fromPoint[0] * unit;
            float fromY = fromPoint[1] * unit;

            float[] control1Point = HtmlUtils.parseFloatListBy(control1Str, ',');
            float control1X = control1Point[0] * unit;
            float control1Y = control1Point[1] * unit;
            // The start is the smallest x and y over all four points: from 0,10, control1 5,0,
            // control2 15,20 and to 20,10 give a box starting at 0,0.
            shapeX = control1X < fromX ? control1X : fromX;
            shapeY = control1Y < fromY ? control1Y : fromY;

            float[] control2Point = HtmlUtils.parseFloatListBy(control2Str, ',');
            float control2X = control2Point[0] * unit;
            float control2Y = control2Point[1] * unit;
            if (control2X < shapeX) {
                shapeX = control2X;
            }
            if (control2Y < shapeY) {
                shapeY = control2Y;
            }

            float[] endPoint = HtmlUtils.parseFloatListBy(toStr, ',');
            float endX = endPoint[0] * unit;
            float endY = endPoint[1] * unit;
            if (endX < shapeX) {
                shapeX = endX;
            }
            if (endY < shapeY) {
                shapeY = endY;
            }

            // Points are stored relative to the top-left corner of the bounding box.
            float startX = fromX - shapeX;
            float startY = fromY - shapeY;
            float ctrlX1 = control1X - shapeX;
            float ctrlY1 = control1Y - shapeY;
            float ctrlX2 = control2X - shapeX;
            float ctrlY2 = control2Y - shapeY;

            float[] points = new float[]{startX, startY, ctrlX1, ctrlY1, ctrlX2, ctrlY2, endX - shapeX, endY - shapeY};
            // Both markers are curve markers, at offsets 0 and 6 of the eight coordinates.
            int[] ids = new int[]{Line.setSignTogather(0, 0, 0), Line.setSignTogather(6, 0, 0)};
            line.setPoints(points, ids);
            line.setLineType(0);
        }
        line.setLineType(0);
        // Inside a group on target 28, the box start is scaled by ScaleFactors.ratio.
        if (scaleByLineWidth && this.applicationType == 28) {
            shapeX *= ScaleFactors.ratio;
            shapeY *= ScaleFactors.ratio;
        }

        // The end is the start plus coordsize (scaled by ratio on target 28); without coordsize
        // the end is 0,0.
        String coordsizeStr = node.attributeValue("coordsize", true);
        float shapeWidth = 0.0f;
        float shapeHeight = 0.0f;
        if (coordsizeStr != null) {
            float[] size = HtmlUtils.parseFloatListBy(coordsizeStr, ',');
            shapeWidth = size[0];
            shapeHeight = size.length > 1 ? size[1] : 0.0f;
            if (this.applicationType == 28) {
                shapeWidth *= ScaleFactors.ratio;
                shapeHeight *= ScaleFactors.ratio;
            }
            shapeWidth += shapeX;
            shapeHeight += shapeY;
        }

        this.shape.setStartEnd(shapeX, shapeY, shapeWidth, shapeHeight, true);
    }

    private void applyAttributeLibs(ShapeObject shape) {
        if (shape == null) {
            return;
        }
        // The factory's prepared attribute indices replace the shape's only when its fill index is
        // positive; otherwise the shape keeps its own.
        int fillAttLib = this.shapeFactory.getFillAttLib();
        if (fillAttLib > 0) {
            shape.setFillAttLib(fillAttLib);
            shape.setLineAttLib(this.shapeFactory.getLineAttLib());
            shape.setLineOtherLib(this.shapeFactory.getLineOtherLib());
            shape.setShadowAttLib(this.shapeFactory.getShadowAttLib());
            shape.setThreeDAttLib(this.shapeFactory.getThreeDAttLib());
            shape.setTextAttLib(this.shapeFactory.getTextAttLib());
            shape.setShareAttLib(this.shapeFactory.getShareAttLib());
        }
    }

    private void readRelations(Element node, CompositeObject android_shape) {
        // Reads an org-chart diagram: autolayout is on unless it is anything other than "t". Each
        // rel entry is turned into shape indices through the factory, and the sources that share a
        // destination are grouped under it as leader.
        String attr = node.attributeValue("autolayout");
        if (attr == null || attr.equalsIgnoreCase("t")) {
            android_shape.setAutoLayout(true);
        } else {
            android_shape.setAutoLayout(false);
        }
        Element relationTable = (Element) HtmlUtils.findChildNode(node, "relationtable");
        if (relationTable == null) {
            return;
        }

        List child = relationTable.content();
        if (child == null) {
            return;
        }
        int count = child.size();
        // Each relation takes three slots: source, destination and connector.
        int[] shapeRelArray = new int[3 * count];
        // Each entry stores -1 for a missing source, destination or connector; the text after "#"
        // is looked up, and the whole value is used when there is no "#".
        int shapeRelArrayIndex = 0;
        for (int j = 0; j < count; j++) {
            Node relation = (Node) child.get(j);
            if (!"rel".equalsIgnoreCase(relation.getName())) {
                continue;
            }

            Element rel = (Element) relation;
            String idsrc = rel.attributeValue("idsrc");
            if (idsrc == null) {
                shapeRelArray[shapeRelArrayIndex++] = -1;
            } else {
                int poundIndex = idsrc.indexOf("#");
                String idString = idsrc.substring(poundIndex + 1);
                int id = this.shapeFactory.getShapeIndex(idString);
                shapeRelArray[shapeRelArrayIndex++] = id;
            }

            String iddest = rel.attributeValue("iddest");
            if (iddest == null) {
                shapeRelArray[shapeRelArrayIndex++] = -1;
            } else {
                int poundIndex = iddest.indexOf("#");
                String idString = iddest.substring(poundIndex + 1);
                int id = this.shapeFactory.getShapeIndex(idString);
                shapeRelArray[shapeRelArrayIndex++] = id;
            }

            String idcntr = rel.attributeValue("idcntr");
            if (idcntr == null) {
                shapeRelArray[shapeRelArrayIndex++] = -1;
            } else {
                int poundIndex = idcntr.indexOf("#");
                String idString = idcntr.substring(poundIndex + 1);
                int id = this.shapeFactory.getShapeIndex(idString);
                shapeRelArray[shapeRelArrayIndex++] = id;
            }

            // A relation pointing to itself marks the boss; it is taken out of the list.
            if (idsrc != null && idsrc.equalsIgnoreCase(iddest)) {
                // Entries that are not rel are skipped and leave no slots.
                shapeRelArrayIndex -= 3;
                android_shape.setBoss(shapeRelArray[shapeRelArrayIndex]);
            }
        }

        SolidObject android_object = null;
        IntList intlist1 = new IntList();
        IntList intlist2 = new IntList();
        // Each entry whose destination is still set opens a group; slots are set to -1 once used
        // so later passes skip them.
        for (int i = 0; i < shapeRelArrayIndex / 3; i++) {
            intlist1.clear();
            intlist2.clear();
            int selfSpid = shapeRelArray[i * 3 + 1];
            if (selfSpid == -1) {
                continue;
            }

            int parentSpid;
            int selfIddx = shapeRelArray[i * 3];
            shapeRelArray[i * 3 + 1] = -1;
            android_object = null;
            // A source shape with node type 2 is listed as an employee of the leader, and one with
            // node type 3 as an assistant.
            if (selfIddx != -1) {
                android_object = (SolidObject) this.docContext.getCellObjectForFC(49, selfIddx);
                shapeRelArray[i * 3] = -1;
                if (android_object != null) {
                    android_object.setLeader(selfSpid);
                    if (android_object.getNodeType() == 2) {
                        intlist1.add(Integer.valueOf(selfIddx));
                    } else if (android_object.getNodeType() == 3) {
                        intlist2.add(Integer.valueOf(selfIddx));
                    }
                }
            }

            // The connector also gets the leader, the source as employee target and the source's
            // node type.
            if (shapeRelArray[i * 3 + 2] != -1) {
                parentSpid = shapeRelArray[i * 3 + 2];
                SolidObject parentShape = (SolidObject) this.docContext.getCellObjectForFC(49, parentSpid);
                shapeRelArray[i * 3 + 2] = -1;
                if (parentShape != null) {
                    parentShape.setLeader(selfSpid);
                    parentShape.setEmployeeTarget(selfIddx);
                    if (android_object != null) {
                        parentShape.setNodeType(android_object.getNodeType());
                    }
                }
            }

            // Collect the remaining relations that share the same leader.
            for (int k = i + 1; k < shapeRelArrayIndex / 3; k++) {
                // Rel entries A to B and C to B both end in B's group: A and C get B as leader,
                // and B's employee and assistant lists are filled from their node types.
                if (shapeRelArray[k * 3 + 1] == selfSpid) {
                    shapeRelArray[k * 3 + 1] = -1;
                    selfIddx = shapeRelArray[k * 3];
                    android_object = null;
                    if (selfIddx != -1) {
                        android_object = (SolidObject) this.docContext.getCellObjectForFC(49, selfIddx);
                        shapeRelArray[k * 3] = -1;
                        if (android_object != null) {
                            android_object.setLeader(selfSpid);
                            if (android_object.getNodeType() == 2) {
                                intlist1.add(Integer.valueOf(selfIddx));
                            } else if (android_object.getNodeType() == 3) {
                                intlist2.add(Integer.valueOf(selfIddx));
                            }
                        }
                    }

                    if (shapeRelArray[k * 3 + 2] != -1) {
                        parentSpid = shapeRelArray[k * 3 + 2];
                        SolidObject parentShape = (SolidObject) this.docContext.getCellObjectForFC(49, parentSpid);
                        shapeRelArray[k * 3 + 2] = -1;
                        if (parentShape != null) {
                            parentShape.setLeader(selfSpid);
                            parentShape.setEmployeeTarget(selfIddx);
                            if (android_object != null) {
                                parentShape.setNodeType(android_object.getNodeType());
                            }
                        }
                    }
                }
            }

            // The leader receives the collected lists, which may be empty.
            SolidObject leader = (SolidObject) this.docContext.getCellObjectForFC(49, selfSpid);
            if (leader != null) {
                leader.setEmployee(intlist1.toArray());
                leader.setAssist(intlist2.toArray());
            }
        }
    }

    private ImportState context2;

    /**
     * Returns a new fill attribute index for a FILL element. on "f" (or defaultOn "f" when on is
     * missing) turns the fill off. Otherwise the type chooses gradient, pattern, tile, frame or
     * solid handling. Cases that build nothing return 0 rather than fillAttr.
     */
    protected int buildFill(int fillAttr, int shapeId, SharedAttrLib lib, Element fillElement, int drawingType, int imageWrapMode, boolean isInline) {
        String onValue = fillElement.attributeValue("on", true);
        if (onValue == null) onValue = defaultOn;
        if ("f".equalsIgnoreCase(onValue)) {
            return FillPaintKit.setFillOn(lib, shapeId, fillAttr, false);
        }
        String fillType = fillElement.attributeValue("type", true);
        String colorStr = fillElement.attributeValue("color", true);
        // Without its own color the FILL uses the element's fillColor; an unparseable color stays
        // null until a branch picks a default.
        Color fillColor = parseColorOrDefault(colorStr == null ? defaultColor : colorStr, null);
        String color2Str = fillElement.attributeValue("color2", true);
        if ("infoBackground [80]".equalsIgnoreCase(color2Str)) color2Str = "#FFFFE2";
        Color color2 = parseColorOrDefault(color2Str, null);
        String backgroundFile = BitFlags.normalizePath(fillElement.attributeValue("src", true));
        //没有src时按关系id取得背景图片
        if (backgroundFile == null) {
            // Without src, the image comes from a relationship id named id on target 28 and relid
            // on 27 and 29. When embedded, the id itself is kept for extractBinaryResource.
            String rIdName = drawingType == 28 ? "id" :
                    (drawingType == 27 || drawingType == 29) ? "relid" : null;
            String rId = null;
            if (rIdName != null) rId = fillElement.attributeValue(rIdName, true);
            if (embedded) {
                backgroundFile = rId;
            } else if (rId != null && importContext != null && borderHost != null) {
                backgroundFile = PresetPatternMapper.resolveValue(borderHost, rId, importContext);
            }
        }
        // On target 28, tile, pattern and frame fills without an image fall back to a solid fill.
        if (drawingType == 28) {
            if ("tile".equalsIgnoreCase(fillType) ||
                    "pattern".equalsIgnoreCase(fillType) ||
                    "frame".equalsIgnoreCase(fillType)) {
                if (backgroundFile == null) {
                    //没有背景图片时按单色填充
                    fillType = "solid";
                }
            }
        }
        String title = fillElement.attributeValue("title", true);
        boolean isRotate = "t".equalsIgnoreCase(fillElement.attributeValue("rotate", true));
        String opacityStr = fillElement.attributeValue("opacity", true);
        // Opacities are converted to percentages through FcShapeLayout.scaleToPercent; a missing
        // one is 0.
        int fillOpacity = opacityStr != null ? FcShapeLayout.scaleToPercent(NumberUtil2.parseFloat(opacityStr, 0.0F)) : 0;
        String opacity2Str = fillElement.attributeValue("opacity2", true);
        int fillOpacity2 = opacity2Str != null ? FcShapeLayout.scaleToPercent(NumberUtil2.parseFloat(opacity2Str, 0.0F)) : 0;
        String imagePath = "";

        /*==================渐变(gradient)===================*/
        boolean isRadial = "gradientRadial".equalsIgnoreCase(fillType);
        if ("gradient".equalsIgnoreCase(fillType) || isRadial) {
            if (fillColor == null)
                fillColor = Color.WHITE;
            String method = fillElement.attributeValue("method", true);
            String colorsStr = fillElement.attributeValue("colors", true);
            int gradientKind;
            int shadeValue = -1;
            Color[] comColors = null;
            float[] comColor_pos = null;
            // A colors list with more than two entries and one stop fewer than colors gives a
            // multi-stop gradient. Two colors with one stop give a two-color gradient for object
            // type 2 or inline shapes. Any other list gives a white solid fill.
            if (colorsStr != null && colorsStr.length() != 0) {
                parseGradient(colorsStr);
                comColors = changeColors;
                comColor_pos = adjValues;
                if (comColors != null && comColor_pos != null &&
                        (comColors.length > 2 && comColor_pos.length + 1 == comColors.length)) {
                    gradientKind = 2;
                } else if (comColors != null && comColors.length == 2 && comColor_pos != null && comColor_pos.length == 1
                        && shape != null && (shape.getObjectType() == 2 || isInline)) {
                    //只有两种颜色时用两色渐变
                    gradientKind = 1;
                } else {
                    return FillPaintKit.setSolidFill(lib, shapeId, -1, false, 4, Color.WHITE, fillOpacity);
                }
            } else {
                // Without colors or method, the gradient runs between the fill color and color2,
                // white by default.
                if (method == null) {
                    if (colorsStr != null && colorsStr.length() != 0) {
                        parseGradient(colorsStr);
                        comColors = changeColors;
                        comColor_pos = adjValues;
                        gradientKind = 2;
                    } else {
                        if (color2 == null) {
                            color2 = Color.WHITE;
                        }
                        comColors = new Color[]{fillColor, color2};
                        gradientKind = 1;
                    }
                } else {
                    // With a method, color2 is read as a shade expression, defaulting to "fill
                    // darken(118)": darken(n) gives n, lighten(n) gives 510 - n (lighten(200)
                    // gives 310), other functions give -1.
                    if (color2Str == null) color2Str = "fill darken(118)";
                    int start = color2Str.indexOf("(");
                    int end = color2Str.indexOf(")");
                    if (start != -1 && end != -1) {
                        String temp = color2Str.substring(start + 1, end);
                        if (temp != null) {
                            shadeValue = NumberUtil2.parseInt(temp, 118);
                            if (color2Str.indexOf("lighten") != -1) {
                                shadeValue = 510 - shadeValue;
                            } else if (color2Str.indexOf("darken") == -1) {
                                shadeValue = -1;
                            }
                        }
                    }
                    // A shade value or a missing color2 gives a one-color shaded gradient; an
                    // explicit color2 without a shade expression gives a two-color gradient.
                    if (shadeValue != -1 || color2 == null) {
                        gradientKind = 0;
                    } else {
                        comColors = new Color[]{fillColor, color2};
                        gradientKind = 1;
                    }
                }
            }

            String angleStr = fillElement.attributeValue("angle", true);
            int angle = 0;

            String focusStr = fillElement.attributeValue("focus", true);
            int ga_type;

            if ("gradient".equalsIgnoreCase(fillType)) {
                // Linear angles -90, -135 and -45 map to directions 1, 2 and 3; other angles start
                // at 0.
                if ("-90".equalsIgnoreCase(angleStr))
                    angle = 1;
                else if ("-135".equalsIgnoreCase(angleStr))
                    angle = 2;
                else if ("-45".equalsIgnoreCase(angleStr))
                    angle = 3;

                // Focus 50% gives variant 2 for direction 0 and 3 otherwise; -50% swaps these.
                if ("50%".equalsIgnoreCase(focusStr)) {
                    if (angle == 0)
                        ga_type = 2;
                    else
                        ga_type = 3;
                } else if ("-50%".equalsIgnoreCase(focusStr)) {
                    if (angle == 0)
                        ga_type = 3;
                    else
                        ga_type = 2;
                } else if ("100%".equalsIgnoreCase(focusStr)) {
                    // With focus 100%, direction 3 keeps variant 1. Otherwise the numeric angle
                    // picks direction and variant: 135 gives direction 3 with variant 1, 180 gives
                    // 0 with 1, and 45 gives 2 with 0.
                    if (angle == 3) {
                        ga_type = 1;
                    } else {
                        ga_type = 0;
                        float degree = NumberUtil2.parseInt(angleStr, 0);

                        if (degree > 0 && degree < 90) {
                            angle = 2;
                        } else if (degree == 90) {
                            angle = 1;
                        } else if (degree > 90 && degree < 180) {
                            angle = 3;
                            ga_type = 1;
                        } else if (degree == 180) {
                            angle = 0;
                            ga_type = 1;
                        } else if (degree > 180 && degree < 270) {
                            angle = 2;
                            ga_type = 1;
                        } else if (degree == 270) {
                            angle = 1;
                            ga_type = 1;
                        } else if (degree > 270) {
                            angle = 3;
                        }
                    }
                } else {
                    // Without a recognized focus, direction 3 uses variant 0 and the others 1.
                    if (angle == 3)
                        ga_type = 0;
                    else
                        ga_type = 1;
                }
            } else {
                Element gradientCenter = (Element) HtmlUtils.findChildNode(fillElement, "FILL");
                // A radial gradient without a nested gradientCenter FILL uses direction 5, variant
                // 0 for focus 100% and 1 otherwise. With one, it uses direction 4, and
                // focusposition "1", ",1" and "1,1" give variants 1, 2 and 3, anything else 0.
                if (gradientCenter == null || !"gradientCenter".equalsIgnoreCase(gradientCenter.attributeValue("type", true))) {
                    angle = 5;
                    if ("100%".equalsIgnoreCase(focusStr))
                        ga_type = 0;
                    else
                        ga_type = 1;
                } else {
                    angle = 4;
                    String focusPosStr = fillElement.attributeValue("focusposition", true);
                    if ("1".equalsIgnoreCase(focusPosStr))
                        ga_type = 1;
                    else if (",1".equalsIgnoreCase(focusPosStr))
                        ga_type = 2;
                    else if ("1,1".equalsIgnoreCase(focusPosStr))
                        ga_type = 3;
                    else
                        ga_type = 0;
                }
            }
            return FillPaintKit.setGradientFill(lib, shapeId, -1,
                    gradientKind, -1, fillColor, shadeValue,
                    -1, color2, 100, comColors, comColor_pos,
                    fillOpacity, fillOpacity2, angle, ga_type, isRotate);
        }

        /*====================图片背景模式===========================*/

        else if ("pattern".equalsIgnoreCase(fillType)) {
            int fillType1;
            try {
                // The pattern image is extracted or resolved to a path; the pattern index is
                // detected from that file, or from the formatted reference when the file does not
                // exist.
                if (embedded) {
                    imagePath = extractBinaryResource(backgroundFile);
                } else {
                    URL url = HtmlUtils.resolveUrl(basePath, backgroundFile, false);
                    if (url != null) {
                        imagePath = url.getPath();
                    }
                }
                String tempBackgroundFile = ImageKit.getFormatPath(backgroundFile);
                File f = new File(imagePath);
                if (!f.exists()) {
                    fillType1 = detectFileType(tempBackgroundFile);
                } else {
                    fillType1 = detectFileType(imagePath);
                }
            } catch (Exception e) {
                FcShapeLayout.logException(e);
                fillType1 = -1;
            }

            // Pattern colors default to black foreground and white background.
            if (fillColor == null) {
                fillColor = Color.BLACK;
            }
            if (color2 == null) {
                color2 = Color.WHITE;
            }
            // On targets 27 and 29, an undetected pattern is looked up by its title.
            if (fillType1 == -1 &&
                    (drawingType == 27 || drawingType == 29)) {
                fillType1 = PresetPatternMapper.indexInNameTable(title);
            }

            if (fillType1 != -1) {
                // 单色图案
                return FillPaintKit.setPatternFill(lib, shapeId, -1,
                        fillType1, -1, fillColor, -1,
                        color2, fillOpacity);
            } else if (imagePath.length() != 0) {
                // Without a pattern index, a found image is used as a picture fill, with 1 as the
                // third argument on targets other than 27 and 29 and -1 on those.
                if (drawingType != 27 && drawingType != 29) {
                    return FillPaintKit.setPictureFillRotated(lib, shapeId, 1,
                            32, title, imagePath,
                            isRotate, fillOpacity);
                } else {
                    return FillPaintKit.setPictureFillRotated(lib, shapeId, -1,
                            32, title, imagePath,
                            isRotate, fillOpacity);
                }
            }
        }

        /*====================平铺模式===============================*/
        else if ("tile".equalsIgnoreCase(fillType)) {
            if (backgroundFile != null) {
                try {
                    // Tile images on target 28 use the reference as a path; other targets resolve
                    // it against basePath. Then the image is extracted or copied to a temporary
                    // file and formatted; failures are logged.
                    imagePath = drawingType == 28 ?
                            backgroundFile :
                            HtmlUtils.resolveUrl(basePath, backgroundFile, false).getPath();
                    imagePath = embedded ?
                            extractBinaryResource(backgroundFile) :
                            HtmlUtils.copyFile(imagePath,
                                    BitFlags.getTempPath(imagePath.substring(imagePath.lastIndexOf('.'))),
                                    MainControl.isWeb);
                    imagePath = ImageKit.getFormatPath(imagePath);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }
            if (imagePath != null) {
                // 压缩的wmz、emz图片转成wmf、emf文件
                if (imagePath.endsWith(".wmz") || imagePath.endsWith(".emz")) {
                    String tempFile = BitFlags.getTempPath(imagePath.endsWith(".wmz") ? ".wmf" : ".emf");
                    try {
                        imagePath = gunzipFile(imagePath, tempFile);
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }
                // The tile becomes a picture fill, and the fill color (white by default) is stored
                // under key -229.
                return lib.setInt(shapeId, FillPaintKit.setPictureFillRotated(lib, shapeId, -1,
                        32, title, imagePath,
                        isRotate, fillOpacity), -229,
                        (fillColor == null ? Color.WHITE : fillColor).getRGB());
            }
        }

        /*===================相框模式====================================*/

        else if ("frame".equalsIgnoreCase(fillType)) {
            if (backgroundFile != null) {
                try {
                    // Frame images are extracted or copied to a temporary file; on failure the
                    // original reference is used as the image path.
                    backgroundFile = embedded ?
                            extractBinaryResource(backgroundFile) :
                            HtmlUtils.copyFile(backgroundFile, BitFlags.getTempPath(
                                    backgroundFile.substring(backgroundFile.lastIndexOf('.'))),
                                    MainControl.isWeb);
                    imagePath = ImageKit.getFormatPath(backgroundFile);
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                    imagePath = backgroundFile;
                }
            }
            if (imagePath != null) {
                // 压缩的wmz、emz图片转成wmf、emf文件
                if (imagePath.endsWith(".wmz") || imagePath.endsWith(".emz")) {
                    String tempFile = BitFlags.getTempPath(imagePath.endsWith(".wmz") ? ".wmf" : ".emf");
                    try {
                        imagePath = gunzipFile(imagePath, tempFile);
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }

                String aspectStr = fillElement.attributeValue("aspect", true);
                int fillWay;
                boolean ignoreSize = "atLeast".equalsIgnoreCase(aspectStr);
                // imageWrapMode 0 (ordinary shapes) uses way 2 for aspect atLeast and 3 otherwise;
                // mode 1 (target-28 backgrounds) uses 1; other modes use 0.
                if (imageWrapMode == 0) {
                    fillWay = ignoreSize ? 2 : 3;
                } else if (imageWrapMode == 1) {
                    fillWay = 1;
                } else {
                    fillWay = 0;
                }

                return lib.setInt(shapeId,
                        FillPaintKit.setAlphaMode(lib, shapeId,
                                FillPaintKit.setTextureFillRotated(lib, shapeId, -1, imagePath, fillWay, isRotate, fillOpacity), 1),
                        -229, (fillColor == null ? Color.WHITE : fillColor).getRGB());
            }
        } else if ("solid".equalsIgnoreCase(fillType)) {
            // A solid fill without a nested FILL uses the fill color as parsed; a nested FILL of
            // type background turns the fill off, and any other nested type returns 0.
            Element solidFill = (Element) HtmlUtils.findChildNode(fillElement, "FILL");
            if (solidFill == null) {
                return FillPaintKit.setSolidFill(lib, shapeId, -1,
                        false, -1, fillColor, fillOpacity);
            }
            String typeSolidStr = solidFill.attributeValue("type", true);
            if ("background".equalsIgnoreCase(typeSolidStr)) {
                return FillPaintKit.setFillOn(lib, shapeId, fillAttr, false);
            }
        } else {
            if ("infoBackground [80]".equalsIgnoreCase(color2Str)) {
                return FillPaintKit.setSolidColor(lib, shapeId, -1,
                        parseColorOrDefault("#FFFFE2", Color.WHITE));     //infoBk
            }
            // Unknown or missing types give a solid fill in the fill color, white by default.
            return FillPaintKit.setSolidFill(lib, shapeId, -1,
                    false, -1, fillColor == null ? Color.WHITE : fillColor, fillOpacity);
        }
        return 0;
    }

    protected ShapeObject createObject(Element shapeElement, String className) {
        // Returns null here; createShape calls it for form tags and does not use the result.
        return null;
    }

    /**
     * Records a z-index depth in context and keeps ids sorted. A depth already in use moves up to
     * the next free value, so with depths 2 and 3 taken, 2 becomes 4. An object id already stored
     * as a value moves up in the same way and is reset on the object.
     */
    protected void registerObject(int parseId, ShapeObject object) {
        if (context == null) {
            context = new IntObjectMap(11);
        }
        if (ids == null) {
            ids = new ArrayList<Integer>();
        }

        int[] keys = context.keys();
        if (keys != null && keys.length > 0) {
            while (context.containsKey(parseId)) {
                parseId++;
            }
        }

        /*
         * 对象id在查询表中应保持唯一性
         */
        Object[] objs = context.values();
        if (objs != null && objs.length > 0) {
            int objectId = object.getObjectID();
            boolean need = context.containsValue(objectId);
            if (need) {
                while (need) {
                    objectId++;
                    need = context.containsValue(objectId);
                }
                object.resetObjectID();
                object.setObjectID(objectId);
            }
        }

        context.put(parseId, object.getObjectID());
        // parseId is inserted before the first larger entry: with ids 1 and 5, depth 3 gives 1, 3,
        // 5; a value larger than all entries is appended.
        if (ids.size() != 0) {
            int size = ids.size();
            if (size > 0) {
                if (parseId < ids.get(0)) {
                    ids.add(0, parseId);
                    return;
                }
                int i = 0;
                while (i < size) {
                    if (parseId > ids.get(i)) {
                        i++;
                    } else
                        break;
                }
                if (i != size) {
                    ids.add(i, parseId);
                    return;
                }
            } else
                return;
        }

        ids.add(parseId);
    }

    /**
     * Public entry: imageGraph is passed as groupable, and standalone is false, so the canvas
     * early return in createShape never applies through this call.
     */
    public ShapeObject parseObject(Element shapeElement, int className, boolean imageGraph) {
        return createShape(shapeElement, className, imageGraph, false);
    }

    protected String extractBinaryResource(String resourceId) {
        String imgPath = null;
        if (resourceId == null)
            return null;
        String imgExt = null;
        Element relationship = null;
        int extensionStart = resourceId.lastIndexOf(".");

        // Ids with an extension are looked up whole in binDataElements. Otherwise the docx part is
        // used, with the extension taken from its name attribute and the data from its binaryData
        // child.
        if (binDataElements != null && extensionStart != -1) {
            relationship = binDataElements.get(resourceId);
            imgExt = resourceId.substring(resourceId.lastIndexOf(".") + 1, resourceId.length());
        } else if (docxImporter != null) {
            Element rel = docxImporter.findPartElement(resourceId);
            if (rel != null) {
                String descriptor = rel.attributeValue("name");
                imgExt = HtmlUtils.isNotEmpty(descriptor) ?
                        descriptor.substring(descriptor.lastIndexOf(".") + 1, descriptor.length()) :
                        descriptor;
                relationship = rel.element("binaryData");
            }
        }
        // The element's text is Base64-decoded into a temporary file named binData with the
        // recorded extension. Without an element, data or extension the result is null.
        if (relationship != null) {
            String data = relationship.getText();
            if (HtmlUtils.isNotEmpty(data) &&
                    HtmlUtils.isNotEmpty(imgExt)) {
                imgPath = BitFlags.getTempPath("binData." + imgExt);
                try {
                    byte[] imgData = Base64.decode(data, Base64.DEFAULT);
                    if (imgPath != null) {
                        BufferedOutputStream imgStream = new BufferedOutputStream(new FileOutputStream(imgPath));
                        try {
                            imgStream.write(imgData, 0, imgData.length);
                        } finally {
                            imgStream.close();
                        }
                    }
                } catch (Exception me) {
                    FcShapeLayout.logException(me);
                }
            }
        }
        return imgPath;
    }


    /**
     * Drops all references and tables, including usedIds; since initialize does not recreate
     * usedIds, the instance must not import again after this call.
     */
    public void clear() {
        shape = null;
        shapeFactory = null;
        basePath = null;
        styleSheet = null;
        sheet = null;
        docContext = null;
        defaultOn = null;
        defaultColor = null;
        slide = null;
        document = null;
        drawingContext = null;
        importContext = null;
        borderHost = null;
        fillColors = null;
        cellParser = null;
        docxImporter = null;
        xlsxConverter = null;


        if (pendingNames != null) {
            pendingNames.clear();
            pendingNames = null;
        }

        if (paramValues != null) {
            paramValues.clear();
            paramValues = null;
        }

        if (elementsById != null) {
            elementsById.clear();
            elementsById = null;
        }

        if (attrCache != null) {
            attrCache.clear();
            attrCache = null;
        }

        if (shapesByName != null) {
            shapesByName.clear();
            shapesByName = null;
        }

        if (elementCache != null) {
            elementCache.clear();
            elementCache = null;
        }

        if (linkedShapes != null) {
            linkedShapes.clear();
            linkedShapes = null;
        }

        if (objectNames != null) {
            objectNames.clear();
            objectNames = null;
        }

        if (context != null) {
            context.clear();
            context = null;
        }

        if (ids != null) {
            ids.clear();
            ids = null;
        }

        if (binDataElements != null) {
            binDataElements.clear();
            binDataElements = null;
        }

        changeColors = null;
        adjValues = null;
        usedIds.clear();
        usedIds = null;
    }

    /**
     * 初始化
     *
     * @param path
     */
    public void initialize(String path) {
        // Resets the per-document state; the name tables are created only when missing, so their
        // existing entries and usedIds are kept.
        basePath = path;
        lastId = -1;
        accepted = false;

        shape = null;
        hasWpLayers = false;
        mode = 0;
        borderIndex = 0;

        autoFit = false;

        if (shapesByName == null) {
            shapesByName = new Hashtable<String, ShapeObject>();
        }

        if (linkedShapes == null) {
            linkedShapes = new Hashtable<String, ShapeObject>();
        }

        if (objectNames == null) {
            objectNames = new Hashtable<Integer, String>();
        }
    }

    protected Hashtable<Integer, String> getIdNames() {
        return this.objectNames;
    }

    protected void setDocument(DoorsSheet doc, WPDocument wdoc) {
        this.docContext = doc;
        this.document = wdoc;
    }

    protected IntObjectMap getObjectIdTable() {
        return this.context;
    }


    /**
     * 解析颜色值
     */
    public void parseGradient(String colorString) {
        // Each ';'-separated entry is a position, a space, then a color. Positions above 1 are
        // read as 16.16 fixed point. adjValues holds the differences between consecutive
        // positions: "0 #FF0000;32768 #00FF00;65536 #0000FF" gives 0, 0.5 and 1, so adjValues is
        // 0.5 and 0.5.
        String[] temp = colorString.split(";");
        int length = temp.length;
        changeColors = new Color[length];
        adjValues = new float[length - 1];
        int splitIndex;
        float pre = 0;
        for (int i = 0; i < length; i++) {
            splitIndex = temp[i].indexOf(" ");
            float now = NumberUtil2.parseFloat(temp[i].substring(0, splitIndex), 0.0F);
            if (now > 1.0F)
                now /= 65536.0F;
            if (i != 0)
                adjValues[i - 1] = now - pre;
            // The color text keeps its leading space when passed to the parser.
            changeColors[i] = HtmlUtils.parseColor(temp[i].substring(splitIndex));
            pre = now;
        }
    }

    protected ArrayList<Integer> getSortedIds() {
        return this.ids;
    }

    protected void setWriter(DrawingContext wr) {
        this.drawingContext = wr;
    }

    protected void setContext(ImportState dc) {
        this.context2 = dc;
    }

    protected void setFillColors(Color[] value) {
        this.fillColors = value;
    }

    protected Hashtable<String, ShapeObject> getObjectCache() {
        return this.linkedShapes;
    }

    protected Hashtable<String, ShapeObject> getNamedObjects() {
        return this.shapesByName;
    }

    /**
     * 设置文档。
     *
     * @param doors
     */
    public void setDoorsDoc(DoorsSheet doors) {
        this.docContext = doors;
    }

    /**
     * 设置幻灯片。
     *
     * @param slide
     */
    public void setSlide(BasicSlide slide) {
        this.slide = slide;
    }

    /**
     * These form tags count as drawing elements only when isDrawingTag is asked to include forms.
     */
    public boolean isFormElement(String localName) {
        return "INPUT".equalsIgnoreCase(localName) ||
                "SELECT".equalsIgnoreCase(localName) ||
                "BUTTON".equalsIgnoreCase(localName) ||
                "OBJECT".equalsIgnoreCase(localName) ||
                "TEXTAREA".equalsIgnoreCase(localName);
    }

    protected void setResolver(Relationships resolver) {
        this.importContext = resolver;
    }

    /** The folder that relative image references resolve against (see initialize). */
    protected void setBasePath(String path) {
        this.basePath = path;
    }

    protected void setXlsxConverter(XLSXToSS value) {
        this.xlsxConverter = value;
    }

    /**
     * 是否是图形元素。
     *
     * @param el
     * @param formElement 为true时表单元素也算作图形元素。
     */
    public boolean isDrawingTag(String el, boolean formElement) {
        if (!"SHAPE".equalsIgnoreCase(el) &&
                !"SHAPETYPE".equalsIgnoreCase(el) &&
                !"GROUP".equalsIgnoreCase(el) &&
                !"RECT".equalsIgnoreCase(el) &&
                !"ROUNDRECT".equalsIgnoreCase(el) &&
                !"LINE".equalsIgnoreCase(el) &&
                !"POLYLINE".equalsIgnoreCase(el) &&
                !"OVAL".equalsIgnoreCase(el) &&
                !"IMAGE".equalsIgnoreCase(el) &&
                !"CURVE".equalsIgnoreCase(el) &&
                !"ARC".equalsIgnoreCase(el) &&
                !"BACKGROUND".equalsIgnoreCase(el)) {
            if (formElement) {
                return isFormElement(el);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 设置sheet。
     *
     * @param sheet
     */
    public void setSheet(Worksheet sheet) {
        // The auxiliary sheet becomes the document context only when a different sheet is set;
        // sheet must not be null.
        if (!sheet.equals(this.sheet)) {
            this.sheet = sheet;
            this.docContext = sheet.getAuxSheet();
        }
    }
}

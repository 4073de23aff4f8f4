package emo.fc.h.effect;

import com.android.java.awt.Color;

import app.editor.ShapeData;
import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.image.ImageKit;
import emo.commonkit.media.PGMedia;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.fc.format.text.BodyIndexKit;
import emo.fc.html.HtmlUtils;
import emo.fc.html.TableStyleKit;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.image.ThemeParser;
import emo.fc.h.animation.PptSlideImporter;
import emo.fc.chart.XlsxChartImporter;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.frame.shape.SlideRecordReader;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.line.Line;
import emo.graphics.wordart.WordArt;
import emo.pg.model.shape.SlideObject;
import emo.pg.model.slide.BasicSlide;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.WorkBook;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class SlideShapeParser {

	/**
	 * Style nodes by the column number of the object they belong to.
	 */
	public HashMap<Integer, Element> elementsByKey;

	/**
	 * A flag for each stored text body, keyed by column number.
	 */
	protected HashMap<Integer, Boolean> flagMap;

	private SolidObject currentObject;

	private String placeholderKey;

	private Vector<Element> fillStyles;

	private Vector<Element> bodyStyleNodes;

	private Vector<Element> bgFillStyleList;

	private Vector<Element> deferredElements;

	private boolean pendingFlag;

	/**
	 * Created by the first diagram frame and shared with SmartArtBuilder; modelId entries are
	 * added to it.
	 */
	private HashMap<String, ShapeObject> cacheByName;

	private float[] scaleFactors;

	public boolean hasSlideNumber;

	public boolean hasDate;

	public boolean hasHeader;

	public boolean hasFooter;

	private EditDispatcher cellAttrManager;

	private WorkBook workBook;

	/**
	 * Shapes by cNvPr id; connectors are resolved through this map.
	 */
	protected HashMap<Integer, SolidObject> objectsById;

	public Relationships relations;

	private BasicSlide slide;

	/**
	 * Text bodies kept for later reading, keyed by column number.
	 */
	protected HashMap<Integer, Element> elementById;

	boolean readDone = false;

	boolean readFailed = false;

	boolean readSkipped = false;

	int readDepth = 0;

	private int placeholderType = -1;

	private int pendingId = -1;

	// connector shape -> {start shape id, start site index, end shape id, end site index}
	public HashMap<SolidObject, int[]> cellRanges = new HashMap<>();

	private DoorsSheet docModel;

	private WPDocument document;

	private ImportContext context;

	private PptSlideImporter slideImporter;

	/**
	 * Shapes registered by placeholder key on model types 0 and 1.
	 */
	private HashMap<String, SolidObject> shapesByName;

	/**
	 * Layout shapes on model types 4 and 5, each mapped to the shape registered under the same
	 * placeholder key.
	 */
	public HashMap<SolidObject, SolidObject> groupParents;

	/**
	 * Reads one shape tree into the slide. Type 0 is a slide-level tree: it finds spTree, copies
	 * the theme style lists, reads the controls and walks every child at scale 1. Other types
	 * treat tree as a single element, and type 3 scales it by fields. Exceptions are logged and
	 * not rethrown. The return value is the last current object.
	 */
	public SolidObject readShapeTree(Element tree, int type, Object[] handler, float[] fields, ShapeAttrBuilder holder) {
		Element element = tree;
		try {
			Branch branch;
			float[] localFields;
			if (type == 0) {
				ThemeParser theme = context.theme;
				if (theme != null) {
					// These are shallow copies of the theme vectors: elements are shared, but
					// changing these lists leaves the theme's own lists unchanged.
					fillStyles = theme.getFillStyles() == null ? null : (Vector) context.theme.getFillStyles().clone();
					bodyStyleNodes = theme.getBodyStyles() == null ? null : (Vector) context.theme.getBodyStyles().clone();
					bgFillStyleList = theme.getBgFillStyles() == null ? null : (Vector) context.theme.getBgFillStyles().clone();
					deferredElements = theme.getDeferredStyles() == null ? null : (Vector) context.theme.getDeferredStyles().clone();
				}
				Node node = HtmlUtils.findChildNode(tree, "spTree");
				branch = node.getNodeType() == Node.ELEMENT_NODE ? (Element) node : null;

				Node controlsNode = HtmlUtils.findChildNode(tree, "controls");
				if (controlsNode != null && controlsNode.getNodeType() == Node.ELEMENT_NODE) {
					parseVmlShapes((Element) controlsNode);
				}

				localFields = new float[] { 1f, 1f, 1f, 1f };
			} else {
				localFields = fields;
				branch = tree;
			}

			if (branch != null) {
				List nodes = branch.content();
				if (nodes != null) {
					int counter = nodes.size();
					if (type != 0) {
						// A non-slide tree is one element, so the loop runs once on tree itself.
						counter = 1;
					}

					// This state persists across children until a shape consumes it; connector
					// ends in particular wait for the next connector.
					int presetId = 1;
					int rotation = 0;
					int flipH = 0;
					int flipV = 0;
					boolean isNewMark = false;
					boolean isCallOut = false;
					int startIdx = 0;
					int endIdx = 0;
					int[] adj = null;
					int startId = -1;
					int endId = -1;
					for (int i = 0; i < counter; i++) {
						// This is cleared for each child so a child that builds nothing returns
						// null instead of the previous shape.
						currentObject = null;
						readChild: {
							Node n = (Node) nodes.get(i);
							if (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
								break readChild;
							}

							if (type == 0) {
								element = (Element) nodes.get(i);
							}

							String name = element.getName();
							// If no choice shape is found, the name stays AlternateContent and
							// readChoiceShape handles it further down.
							Element alNode = "AlternateContent".equalsIgnoreCase(name)
									? findChoiceShape(element) : null;
							if (alNode != null) {
								name = alNode.getName();
								element = alNode;
							}

							if ("sp".equalsIgnoreCase(name) || "cxnSp".equalsIgnoreCase(name)) {
								boolean useBgFill = false;
								String modelId = null;
								if ("sp".equalsIgnoreCase(name)) {
									String bgStr = element.attributeValue("useBgFill");
									// useBgFill is true only for "1"; any other value, or a
									// missing attribute, leaves it false.
									if (bgStr != null && !bgStr.equalsIgnoreCase("0"))
										if (bgStr.equalsIgnoreCase("1"))
											useBgFill = true;

									modelId = element.attributeValue("modelId");
								}

								List ps = element.content();
								int index;
								if (ps != null) {
									// 0 means "no placeholder yet". A ph in nvSpPr replaces it,
									// and step 808 only runs for nonzero values.
									placeholderType = 0;
									int counter0 = ps.size();
									String lockAspectRatio = null;
									index = -1;
									float cy = 0f;
									float x = 0f;
									float y = 0f;
									String descr = null;
									String title = null;
									Node clickNode = null;
									Node hoverNode = null;
									Node txNode = null;
									Node styNode = null;
									String lockGroup = null;
									String lockRotate = null;
									String lockSelect = null;
									boolean hide = false;
									float cx = 0f;

									// The children are read in document order. nvSpPr sets the id,
									// placeholder type, locks and connector ends before spPr
									// builds the object, and txBody then works on the object that
									// spPr created. Changing this order breaks those handoffs.
									for (int j = 0; j < counter0; j++) {
										Node n0 = (Node) ps.get(j);
										if (n0 != null && n0.getNodeType() != Node.ELEMENT_NODE)
											continue;

										Element subEle = (Element) ps.get(j);
										String childName = subEle.getName();
										if (!"nvSpPr".equalsIgnoreCase(childName)
												&& !"nvCxnSpPr".equalsIgnoreCase(childName)) {
											if ("spPr".equalsIgnoreCase(childName)) {
												if (HtmlUtils.findChildNode(subEle, "xfrm") == null
														|| HtmlUtils.findChildNode(subEle, "xfrm").getNodeType() == Node.ELEMENT_NODE) {
													Element xfrm = (Element) HtmlUtils.findChildNode(subEle, "xfrm");
													int offX;
													int offY;
													int rawCy;
													int rawCx;
													if (xfrm != null) {
														if (HtmlUtils.findChildNode(xfrm, "off") != null
																&& HtmlUtils.findChildNode(xfrm, "off").getNodeType() != Node.ELEMENT_NODE)
															continue;
														Element off = (Element) HtmlUtils.findChildNode(xfrm, "off");
														if (off != null) {
															offX = NumberUtil2.parseInt(off.attributeValue("x"), 0);
															offY = NumberUtil2.parseInt(off.attributeValue("y"), 0);
															// EMU are converted to points (12700 EMU per point)
															// and then multiplied by Units.scale. For example, x
															// = 914400 EMU is 72 points before scaling.
															x = offX * Units.scale / 12700f;
															y = offY * Units.scale / 12700f;
														} else {
															offY = 0;
															offX = 0;
														}

														if (HtmlUtils.findChildNode(xfrm, "ext") != null
																&& HtmlUtils.findChildNode(xfrm, "ext").getNodeType() != Node.ELEMENT_NODE)
															continue;
														Element ext = (Element) HtmlUtils.findChildNode(xfrm, "ext");
														if (ext != null) {
															// The raw EMU extents are kept for reading adjust
															// values and for the rotated bounds. A value of -1
															// marks a missing ext, and that blocks readAdjusts
															// below.
															rawCx = (int) NumberUtil2.parseFloat(ext.attributeValue("cx"), 0.0F);
															rawCy = (int) NumberUtil2.parseFloat(ext.attributeValue("cy"), 0.0F);
															cx = NumberUtil2.parseFloat(ext.attributeValue("cx"), 0.0F) * Units.scale / 12700f;
															cy = NumberUtil2.parseFloat(ext.attributeValue("cy"), 0.0F) * Units.scale / 12700f;
														} else {
															rawCx = -1;
															rawCy = -1;
														}

														// Type 3 children are placed in group space: offsets
														// and extents are multiplied by fields 0 to 3.
														if (type == 3) {
															x *= localFields[0];
															y *= localFields[1];
															cx *= localFields[2];
															cy *= localFields[3];
														}
														if (NumberUtil2.parseInt(xfrm.attributeValue("flipH"), 0) == 1) {
															flipH = 1;
														} else {
															flipH = 0;
														}
														if (NumberUtil2.parseInt(xfrm.attributeValue("flipV"), 0) == 1) {
															flipV = 1;
														} else {
															flipV = 0;
														}

														rotation = NumberUtil2.parseInt(xfrm.attributeValue("rot"), 0);
														if ((flipH ^ flipV) != 0) {
															// Rotation is in 60000ths of a degree, and 21600000
															// is a full turn. When exactly one flip is set the
															// angle is mirrored: rot 5400000 (90 degrees) with
															// flipH becomes 16200000 (270 degrees). Two flips
															// cancel under XOR and leave the angle as it is.
															rotation = 21600000 - rotation;
														}
													} else {
														offX = 0;
														rawCy = -1;
														rawCx = -1;
														offY = 0;
													}

													if (HtmlUtils.findChildNode(subEle, "prstGeom") == null
															|| HtmlUtils.findChildNode(subEle, "prstGeom").getNodeType() == Node.ELEMENT_NODE) {
														Element prstGeom = (Element) HtmlUtils.findChildNode(subEle, "prstGeom");
														if (prstGeom != null) {
															presetId = PresetPatternMapper.getPresetId(prstGeom.attributeValue("prst"));
															int shapeType = FcShapeLayout.getObjectType(presetId, 29);
															boolean isTextBox;
															// The preset id decides the later handling. 32 to 40
															// are connectors, 61 to 63 and 106 count as text
															// boxes, and 41 to 52 count as callouts. These flags
															// only govern how adjust values are read and
															// applied.
															if ((presetId >= 32) && (presetId <= 40)) {
																isTextBox = false;
																isCallOut = false;
																isNewMark = true;
															} else {
																if (((presetId >= 61) && (presetId <= 63)) || (presetId == 106)) {
																	isTextBox = true;
																	isCallOut = false;
																} else if ((presetId >= 41) && (presetId <= 52)) {
																	isTextBox = false;
																	isCallOut = true;
																} else {
																	isTextBox = false;
																	isCallOut = false;
																}
																isNewMark = false;
															}

															// group children turned by about 90 degrees keep their bounds in the swapped frame
															if (type == 3 && ((rotation >= 2700000 && rotation < 8100000)
																	| (rotation >= 13500000 && rotation < 18900000))) {
																float[] ret = FcShapeLayout.rotateBounds(new float[] { offX, offY,
																		offX + rawCx, offY + rawCy });

																x = ret[0] * Units.scale / 12700f * localFields[0];
																y = ret[1] * Units.scale / 12700f * localFields[1];
																float width = (ret[2] - ret[0]) * Units.scale / 12700f;
																cx = localFields[2] * width;
																cy = (ret[3] - ret[1]) * Units.scale / 12700f * localFields[3];
															}

															if (shapeType == 2) {
																// The WordArt id is the preset id minus 135, apart
																// from the four ids overridden below. For example,
																// preset 140 gives id 5.
																int id = presetId - 135;
																if (presetId == 154) {
																	id = 39;
																} else if (presetId == 155) {
																	id = 40;
																} else if (presetId == 174) {
																	id = 19;
																} else if (presetId == 175) {
																	id = 20;
																}

																currentObject = new SolidObject(docModel, shapeType, new WordArt(null, docModel, id), null, null);
															} else if (shapeType == 7) {
																currentObject = new SolidObject(docModel, new TextObject(docModel, 13),
																		presetId, null, null);
																currentObject.setObjectType(shapeType);
															} else {
																// Picture placeholders (type 19) on model types 0, 1
																// and 4 get Picture data. Their holder type is 22 on
																// model type 4 and 29 otherwise, and step 810 will
																// not overwrite either value.
																if (placeholderType == 19
																		&& (slide != null && (slide.getModelType() == 0 || slide.getModelType() == 1 || slide.getModelType() == 4))) {
																	currentObject = new SolidObject(docModel, new Picture(), presetId, null, null);
																	if (slide.getModelType() == 4)
																		currentObject.setPlaceHolderType(22);
																	else
																		currentObject.setPlaceHolderType(29);
																} else {
																	currentObject = new SolidObject(docModel, shapeType, presetId, null, null);
																}
															}
															currentObject.setFCReadFlag(true);
															currentObject.setFcNeedBool(true);
															currentObject.setFirstPaint(true);

															// The id is only known here if nvSpPr came before
															// spPr, and -1 means none was read.
															if (index != -1)
																currentObject.setObjectID(index);

															if (presetId <= 200 && presetId >= 189)
																currentObject.getShapeByPointer().setAdj(0, 0);

															if (placeholderType == 1 || placeholderType == 2
																	|| placeholderType == 3 || placeholderType == 4
																	|| placeholderType == 5 || placeholderType == 10
																	|| slide.getModelType() == 3) {
																currentObject.setIsMasterHolder(true);
																currentObject.setMasterAtt(ShapeAttributeUtils.getAdjustedAttrIndexes(context.getShapeFactory().getBaseAttrLib()));
															}

															// The factory's libraries are used only when nothing
															// was inherited from a placeholder, the object is
															// not a master holder, and the factory has at least
															// one style.
															if (!inheritPlaceHolderAttr(currentObject) && !currentObject.isMasterHolder()) {
																ShapeFactory ctx = context.getShapeFactory();
																if (ctx.getStyleCount() > 0) {
																	currentObject.setFillAttLib(FillPaintKit.setFlagInt(currentObject.getShareAttLib(), currentObject.getFillAttRow(), 0, false));
																	currentObject.setLineAttLib(ctx.getLineAttLib());
																	currentObject.setLineOtherLib(FillPaintKit.setFlagInt(context.getShapeFactory().getBaseAttrLib(), currentObject.getFillAttRow(), currentObject.getLineOtherLib(), false));
																	currentObject.setShadowAttLib(ctx.getShadowAttLib());
																	currentObject.setThreeDAttLib(ctx.getThreeDAttLib());
																	currentObject.setTextAttLib(ctx.getTextAttLib());
																	currentObject.setShareAttLib(ctx.getShareAttLib());
																}
															}

															FcShapeLayout.applyDefaultStyle(currentObject);

															// Flips are cleared once applied. A later shape
															// without an xfrm would otherwise still read them.
															if (flipH != 0) {
																currentObject.setHorizontalFlip(true);
																flipH = 0;
															}

															if (flipV != 0) {
																currentObject.setVerticalFlip(true);
																flipV = 0;
															}

															// The angle is converted to degrees. For example,
															// 5400000 gives 90.
															currentObject.setRotateAngle(rotation / 60000f);

															setPlaceHolderBounds(currentObject, x, y, cx, cy);

															if (presetId == 19) {
																PresetPatternMapper.readPresetSpecifics(prstGeom, currentObject);
															}

															Element ref = (Element) HtmlUtils.findChildNode(element, "style");
															PresetPatternMapper.applyStyle(context, currentObject, ref, fillStyles, bodyStyleNodes, deferredElements);

															if (HtmlUtils.findChildNode(prstGeom, "avLst") != null
																	&& HtmlUtils.findChildNode(prstGeom, "avLst").getNodeType() != Node.ELEMENT_NODE)
																continue;
															Element avList = (Element) HtmlUtils.findChildNode(prstGeom, "avLst");
															if (avList != null) {
																if (!isTextBox && !isCallOut) {
																	// Shape adjust values need a known, nonzero extent.
																	// Callouts and text boxes are read through
																	// readCalloutAdjusts, which does not depend on the
																	// size.
																	if (rawCx != -1 && rawCy != -1 && rawCy != 0) {
																		adj = PresetPatternMapper.readAdjusts(currentObject, avList, rawCx, rawCy);
																	}
																} else {
																	adj = PresetPatternMapper.readCalloutAdjusts(currentObject, avList);
																}
															}

															if (type == 3) {
																float angle = currentObject.getRotateAngle();
																// A second swap, in degrees, runs on the object that
																// was built. For group children near 90 or 270
																// degrees, setStartEnd is given the rotated frame of
																// the current bounds.
																if (angle >= 45 && angle < 135 || angle >= 225 && angle < 315) {
																	float left = currentObject.getX();
																	float top = currentObject.getY();

																	float[] ret = FcShapeLayout.rotateBounds(new float[] { left, top,
																			currentObject.getWidth() + left, currentObject.getHeight() + top });
																	currentObject.setStartEnd(ret[0], ret[1], ret[2], ret[3], true);
																}
															}
														}

														// custGeom replaces any preset object built above
														// with a freeform Line. If the pathLst is missing or
														// empty, the object becomes null, and the
														// placeholder fallback below may create one instead.
														Node custGeom = HtmlUtils.findChildNode(subEle, "custGeom");
														if (custGeom != null) {
															currentObject = new SolidObject(docModel, 1, 0, null, null);
															Line c00 = (Line) currentObject.getShapeByPointer();
															c00.setISheet(docModel);
															Node pathLst = HtmlUtils.findChildNode(custGeom, "pathLst");
															Element pathElement;
															if (pathLst != null && (pathLst.getNodeType() == Node.ELEMENT_NODE
																	&& pathLst.hasContent())) {
																pathElement = (Element) pathLst;
																PresetPatternMapper.readPathList((Element) pathLst, c00);
															} else {
																currentObject = null;
																pathElement = null;
															}
															c00.setLineType(0);
															PresetPatternMapper.applyPathFrame(c00, xfrm, pathElement);
															if (currentObject != null) {
																FcShapeLayout.applyDefaultStyle(currentObject);

																currentObject.setFcNeedBool(true);
																currentObject.setFirstPaint(true);

																// The flips are not cleared on this path; the next
																// xfrm that is read overwrites them.
																if (flipH != 0) {
																	currentObject.setHorizontalFlip(true);
																}
																if (flipV != 0) {
																	currentObject.setVerticalFlip(true);
																}
																currentObject.setRotateAngle(rotation / 60000f);

																setPlaceHolderBounds(currentObject, x, y, cx, cy);
															}
														}

														// a placeholder without its own geometry still gets a shape
														if (currentObject == null && placeholderType != -1) {
															int pointType = getTargetShapeType();
															if (placeholderType == 19 && (slide != null && (slide.getModelType() == 0 || slide.getModelType() == 1 || slide.getModelType() == 4))) {
																currentObject = new SolidObject(docModel, new Picture(), pointType, null, null);
																if (slide != null && slide.getModelType() == 4)
																	currentObject.setPlaceHolderType(22);
																else
																	currentObject.setPlaceHolderType(29);
															} else {
																currentObject = new SolidObject(docModel, 7, pointType, null, null);
																currentObject.setPlaceHolderType(placeholderType);
															}

															// This list of placeholder types, plus holder types
															// 26 and 29 and every shape on model type 3, marks
															// the object as a master holder. Picture
															// placeholders count too when the slide is a master
															// or title master.
															if (placeholderType == 1 || placeholderType == 2
																	|| placeholderType == 3 || placeholderType == 27
																	|| placeholderType == 4 || placeholderType == 28
																	|| placeholderType == 6 || placeholderType == 7
																	|| placeholderType == 8 || placeholderType == 5
																	|| placeholderType == 10
																	|| currentObject.getPlaceHolderType() == 26
																	|| currentObject.getPlaceHolderType() == 29
																	|| slide.getModelType() == 3
																	|| (placeholderType == 19 && (slide.isTitleMaster() || slide.isMaster()))) {
																currentObject.setIsMasterHolder(true);
																currentObject.setMasterAtt(ShapeAttributeUtils.getAdjustedAttrIndexes(context.getShapeFactory().getBaseAttrLib()));
															}

															if (flipH != 0) {
																currentObject.setHorizontalFlip(true);
																flipH = 0;
															}
															if (flipV != 0) {
																currentObject.setVerticalFlip(true);
																flipV = 0;
															}

															float angle = rotation / 60000f;
															currentObject.setRotateAngle(angle);
															currentObject.setFCReadFlag(true);
															currentObject.setFcNeedBool(true);
															currentObject.setFirstPaint(true);

															if (!inheritPlaceHolderAttr(currentObject) && !currentObject.isMasterHolder()) {
																ShapeFactory ctx = context.getShapeFactory();
																if (ctx.getStyleCount() > 0) {
																	currentObject.setFillAttLib(FillPaintKit.setFlagInt(currentObject.getShareAttLib(), currentObject.getFillAttRow(), 0, false));
																	currentObject.setLineAttLib(ctx.getLineAttLib());
																	currentObject.setLineOtherLib(FillPaintKit.setFlagInt(context.getShapeFactory().getBaseAttrLib(), currentObject.getFillAttRow(), currentObject.getLineOtherLib(), false));
																	currentObject.setShadowAttLib(ctx.getShadowAttLib());
																	currentObject.setThreeDAttLib(ctx.getThreeDAttLib());
																	currentObject.setTextAttLib(ctx.getTextAttLib());
																	currentObject.setShareAttLib(ctx.getShareAttLib());
																}
															}

															FcShapeLayout.applyDefaultStyle(currentObject);

															currentObject.setRotateAngle(angle);
															setPlaceHolderBounds(currentObject, x, y, cx, cy);
														}

														if (hide) {
															currentObject.setHide(1);
														}

														Element styleElement = (Element) HtmlUtils.findChildNode(element, "style");
														if (currentObject != null && styleElement != null) {
															PresetPatternMapper.applyStyleRefs(context, currentObject, styleElement, fillStyles, bodyStyleNodes, deferredElements, bgFillStyleList);
														}

														if (HtmlUtils.findChildNode(subEle, "effectLst") == null
																|| HtmlUtils.findChildNode(subEle, "effectLst").getNodeType() == Node.ELEMENT_NODE) {
															Element lstElement = (Element) HtmlUtils.findChildNode(subEle, "effectLst");
															if (lstElement != null) {
																// The shape's own effectLst takes precedence.
																// Otherwise the group's effects in handler[1] are
																// used. handler[0] holds the group fill and
																// handler[2] goes to readShapeExtras.
																context.getFillReader().readEffects(currentObject, lstElement);
															} else if (handler != null && handler[1] != null && ((Node) handler[1]).getNodeType() == Node.ELEMENT_NODE) {
																context.getFillReader().readEffects(currentObject, (Element) handler[1]);
															}

															if (HtmlUtils.findChildNode(subEle, "ln") == null
																	|| HtmlUtils.findChildNode(subEle, "ln").getNodeType() == Node.ELEMENT_NODE) {
																Element ns1 = (Element) HtmlUtils.findChildNode(subEle, "ln");
																// An ln with no attributes and no children is
																// ignored, so the line from the style is kept.
																if (ns1 != null && (ns1.attributeCount() != 0 || ns1.hasContent())) {
																	if (currentObject != null) {
																		PresetPatternMapper.readLine(ns1, currentObject, context, null, -1);
																	}
																}

																if (currentObject != null) {
																	List fillElements = subEle.content();
																	if (fillElements != null) {
																		int counter4 = fillElements.size();
																		boolean isFill = false;
																		for (int iFill = 0; iFill < counter4; iFill++) {
																			Node fillNode = (Node) fillElements.get(iFill);
																			if (fillNode.getNodeType() == Node.ELEMENT_NODE) {
																				String fillName = fillNode.getName();
																				// Only the first child whose name ends in Fill is
																				// read. grpFill takes the group fill from
																				// handler[0]; without a handler it still counts as a
																				// fill, so useBgFill is not applied.
																				if (fillName != null && fillName.endsWith("Fill")) {
																					if ("grpFill".equalsIgnoreCase(fillName)) {
																						if (handler != null && handler[0] != null) {
																							currentObject.setFillAttLib(PresetPatternMapper.readFill(currentObject.getShareAttLib(), currentObject.getFillAttRow(), currentObject.getFillAttLib(), context, (Element) handler[0], relations, descr, null, -1));
																						}
																					} else if (!context.getFillReader().readSpecialFill((Element) fillNode, currentObject, relations, 0)) {
																						currentObject.setFillAttLib(PresetPatternMapper.readFill(currentObject.getShareAttLib(), currentObject.getFillAttRow(), currentObject.getFillAttLib(), context, (Element) fillNode, relations, descr, null, -1));
																					}
																					isFill = true;
																					break;
																				}
																			}
																		}

																		// The slide background is used only when the shape
																		// has no explicit fill of its own.
																		if (useBgFill && !isFill) {
																			currentObject.setFillAttLib(FillPaintKit.setUseBgFill(currentObject.getShareAttLib(), currentObject.getFillAttRow(), currentObject.getFillAttLib(), true));
																		}
																	}
																}

																// With a holder present, objects of type 1 with
																// shape type 0 to 2 skip readShapeExtras. Every
																// other object is read.
																if (holder == null || currentObject.getObjectType() != 1
																		|| currentObject.getShapeType() < 0 || currentObject.getShapeType() > 2) {
																	PresetPatternMapper.readShapeExtras(subEle, currentObject, context,
																			handler != null ? (Element) handler[2] : null);
																}

																if (isCallOut) {
																	applyCalloutAdjust(presetId, currentObject, adj);
																}

																if (isNewMark) {
																	applyConnectorAdjust(presetId, currentObject, adj);

																	if (currentObject != null) {
																		// The endpoints collected from cNvCxnSpPr are stored
																		// for this connector and then reset. Without the
																		// reset, the next connector in the tree would reuse
																		// these ids. The reset defaults are 0 for the site
																		// indexes and -1 for the shape ids.
																		cellRanges.put(currentObject, new int[] { startId, startIdx, endId, endIdx });
																		startIdx = 0;
																		startId = -1;
																		endId = -1;
																		endIdx = 0;
																	}
																}

																// Only "1" and "0" are acted on; any other value
																// leaves the default. A lock of 1 turns the matching
																// ability off.
																if (lockAspectRatio != null) {
																	if (lockAspectRatio.equalsIgnoreCase("1"))
																		currentObject.setLockRatio(1);
																	else if (lockAspectRatio.equalsIgnoreCase("0"))
																		currentObject.setLockRatio(0);
																}

																if (lockGroup != null) {
																	if (lockGroup.equalsIgnoreCase("1"))
																		currentObject.setCanGroup(false);
																	else if (lockGroup.equalsIgnoreCase("0"))
																		currentObject.setCanGroup(true);
																}

																if (lockRotate != null) {
																	if (lockRotate.equalsIgnoreCase("1"))
																		currentObject.setCanRotate(false);
																	else if (lockRotate.equalsIgnoreCase("0"))
																		currentObject.setCanRotate(true);
																}

																if (lockSelect != null) {
																	if (lockSelect.equalsIgnoreCase("1"))
																		currentObject.setCanSelectInProtect(false);
																	else if (lockSelect.equalsIgnoreCase("0"))
																		currentObject.setCanSelectInProtect(true);
																}

																// The per-shape geometry state is reset so the next
																// child starts from 0 and with no callout or
																// connector mark.
																rotation = 0;
																isNewMark = false;
																isCallOut = false;
															}
														}
													}
												}
											} else if ("style".equalsIgnoreCase(childName)) {
												styNode = subEle;
											} else if ("txBody".equalsIgnoreCase(childName)) {
												TextBodyReader reader = new TextBodyReader(subEle);
												SolidObject textShape = reader.createShape(docModel, currentObject);
												if (textShape != null) {
													// Flipping both ways equals a 180 degree turn, so a
													// 180 degree text angle on a doubly flipped shape is
													// cleared to 0.
													if (currentObject.isHorizontalFlip() && currentObject.isVerticalFlip()
															&& textShape.getRotateAngle() == 180.0F) {
														textShape.setRotateAngle(0.0F);
													}
													reader.applyTextProperties(textShape, context, relations);
													currentObject = textShape;
													// When the reader produced a shape, the text is
													// already applied. Nulling subEle keeps txNode
													// empty, so the text body is not stored for later
													// reading as well.
													subEle = null;
												}
												txNode = subEle;
											} else {
												"extLst".equalsIgnoreCase(childName);
											}
										} else if (HtmlUtils.findChildNode(subEle, "cNvPr") == null
												|| HtmlUtils.findChildNode(subEle, "cNvPr").getNodeType() == Node.ELEMENT_NODE) {
											Element cNvPr = (Element) HtmlUtils.findChildNode(subEle, "cNvPr");
											String idStr = cNvPr.attributeValue("id");
											if (idStr != null) {
												index = NumberUtil2.toInt(idStr);
											}
											hide = "1".equals(cNvPr.attributeValue("hidden"));
											descr = cNvPr.attributeValue("descr");
											title = cNvPr.attributeValue("title");
											clickNode = HtmlUtils.findChildNode(cNvPr, "hlinkClick");
											hoverNode = HtmlUtils.findChildNode(cNvPr, "hlinkHover");
											if (HtmlUtils.findChildNode(subEle, "nvPr") == null
													|| HtmlUtils.findChildNode(subEle, "nvPr").getNodeType() == Node.ELEMENT_NODE) {
												Element nvPr = (Element) HtmlUtils.findChildNode(subEle, "nvPr");
												if (nvPr != null) {
													if (HtmlUtils.findChildNode(nvPr, "ph") != null
															&& HtmlUtils.findChildNode(nvPr, "ph").getNodeType() != Node.ELEMENT_NODE)
														continue;
													Element ph = (Element) HtmlUtils.findChildNode(nvPr, "ph");
													if (ph != null) {
														String phType = ph.attributeValue("type");
														if (HtmlUtils.isNotEmpty(phType)) {
															// skip header/footer placeholders already taken from the master
															if (slide != null && slide.getModelType() == 5
																	&& (phType.equals("sldNum") && hasSlideNumber
																	|| phType.equals("hdr") && hasHeader
																	|| phType.equals("ftr") && hasFooter
																	|| phType.equals("dt") && hasDate)) {
																// This break leaves the child loop for the whole
																// shape, so its spPr and txBody are never read and
																// no object is made for it. On model type 5 this
																// drops a header, footer, date or slide number
																// placeholder that a model type 3 slide already
																// provided.
																break;
															}
														}
														placeholderType = parsePlaceholderType(ph);
														pendingId = 0;
														String idx = ph.attributeValue("idx");
														// A missing idx leaves the layout position at 0. An
														// idx that cannot be parsed, or one above 10,
														// becomes -1. For example, "3" stays 3 and "12"
														// becomes -1.
														if (idx != null && (pendingId = NumberUtil2.parseInt(idx, -1)) > 10) {
															pendingId = -1;
														}
													} else if (placeholderKey != null) {
														placeholderKey = null;
													}
												}
												if (HtmlUtils.findChildNode(subEle, "cNvSpPr") == null
														|| HtmlUtils.findChildNode(subEle, "cNvSpPr").getNodeType() == Node.ELEMENT_NODE) {
													Element cNvSpPr = (Element) HtmlUtils.findChildNode(subEle, "cNvSpPr");
													if (cNvSpPr != null) {
														if (HtmlUtils.findChildNode(cNvSpPr, "spLocks") != null
																&& HtmlUtils.findChildNode(cNvSpPr, "spLocks").getNodeType() != Node.ELEMENT_NODE)
															continue;
														Element spLocks = (Element) HtmlUtils.findChildNode(cNvSpPr, "spLocks");
														if (spLocks != null) {
															lockAspectRatio = spLocks.attributeValue("noChangeAspect");
															lockGroup = spLocks.attributeValue("noGrp");
															lockRotate = spLocks.attributeValue("noRot");
															lockSelect = spLocks.attributeValue("noSelect");
														}
													}
													if (HtmlUtils.findChildNode(subEle, "cNvCxnSpPr") == null
															|| HtmlUtils.findChildNode(subEle, "cNvCxnSpPr").getNodeType() == Node.ELEMENT_NODE) {
														Element cNvCxnSpPr = (Element) HtmlUtils.findChildNode(subEle, "cNvCxnSpPr");
														if (cNvCxnSpPr != null && (HtmlUtils.findChildNode(cNvCxnSpPr, "stCxn") == null
																|| HtmlUtils.findChildNode(cNvCxnSpPr, "stCxn").getNodeType() == Node.ELEMENT_NODE)) {
															Element stCxn = (Element) HtmlUtils.findChildNode(cNvCxnSpPr, "stCxn");
															if (stCxn != null) {
																// A missing id or idx attribute gives -1, which the
																// connector pass treats as "not attached".
																startId = NumberUtil2.parseInt(stCxn.attributeValue("id"), -1);
																startIdx = NumberUtil2.parseInt(stCxn.attributeValue("idx"), -1);
															}
															if (HtmlUtils.findChildNode(cNvCxnSpPr, "endCxn") == null
																	|| HtmlUtils.findChildNode(cNvCxnSpPr, "endCxn").getNodeType() == Node.ELEMENT_NODE) {
																Element endCxn = (Element) HtmlUtils.findChildNode(cNvCxnSpPr, "endCxn");
																if (endCxn != null) {
																	endId = NumberUtil2.parseInt(endCxn.attributeValue("id"), -1);
																	endIdx = NumberUtil2.parseInt(endCxn.attributeValue("idx"), -1);
																}
															}
														}
													}
												}
											}
										}
									}

									if (currentObject != null) {
										if (descr != null && descr.length() > 0) {
											currentObject.setAlternativeText(descr);
										}
										if (title != null && title.length() > 0) {
											currentObject.setAlternativeTextTitle(title);
										}
										applyActionLinks(currentObject, clickNode, hoverNode);
										// Types 3 and 4 are not added to the slide. They are
										// registered in the document model, and the returned
										// column number also serves as the object id.
										if (type != 3 && type != 4) {
											slide.addObject(currentObject);
										} else {
											currentObject.setParent(slide);
											currentObject.setApplicationType(2);
											int column = docModel.setCellObject(49, currentObject);
											currentObject.setColumnNumber(column);
											currentObject.setObjectID(column);
										}
										if (modelId != null) {
											// modelId links a shape to diagram data. The cache
											// only exists once a diagram frame has created it
											// (step 1053).
											HashMap<String, ShapeObject> cache = cacheByName;
											if (cache != null) {
												cache.put(modelId, currentObject);
											}
										}
										ShapeObject textShape;
										if (txNode != null && txNode.getNodeType() == Node.ELEMENT_NODE) {
											if (holder != null) {
												textShape = holder.createTextShape(element, docModel, context);
												if (textShape != null) {
													slide.addObject(textShape);
													((HashMap) elementById).put(textShape.getColumnNumber(), txNode);
													// The text body is stored under the text shape's
													// column number, and pendingFlag is used for that
													// entry only and then reset to false.
													flagMap.put(textShape.getColumnNumber(), pendingFlag);
													pendingFlag = false;
												}
											} else {
												((HashMap) elementById).put(currentObject.getColumnNumber(), txNode);
												flagMap.put(currentObject.getColumnNumber(), pendingFlag);
												pendingFlag = false;
												textShape = null;
											}
										} else {
											textShape = null;
										}
										if (styNode != null && styNode.getNodeType() == Node.ELEMENT_NODE) {
											// The style node goes under the same column number as
											// the text body: the holder's text shape if there is
											// one, otherwise the object itself.
											HashMap map = elementsByKey;
											if (textShape != null) {
												map.put(textShape.getColumnNumber(), styNode);
											} else {
												map.put(currentObject.getColumnNumber(), styNode);
											}
										}
									}
								} else {
									index = -1;
								}

								if (currentObject != null && placeholderType != 0) {
									int holderType = currentObject.getPlaceHolderType();
									// Picture holder types 26, 29 and 22 chosen earlier are kept;
									// other objects take the parsed placeholder type.
									if (holderType != 26 && holderType != 29 && holderType != 22) {
										currentObject.setPlaceHolderType(placeholderType);
									}
									currentObject.setLayoutPosition(pendingId);
									// Model type 3 records which header and footer placeholders it
									// holds, and step 695 then skips them on model type 5 slides.
									if (slide.getModelType() == 3) {
										if (placeholderType == 7) {
											hasSlideNumber = true;
										} else if (placeholderType == 9) {
											hasHeader = true;
										} else if (placeholderType == 8) {
											hasFooter = true;
										} else if (placeholderType == 6) {
											hasDate = true;
										}
									}
									// This maps placeholder types to object types. Type 4 and type
									// 11 become slide objects (type 11), the listed text kinds
									// become type 7, and 20, 21, 22 and 24 map to 14, 13, 0 and 6.
									int pt = placeholderType;
									if (pt != 2 && pt != 3 && pt != 6 && pt != 8 && pt != 9 && pt != 7
											&& pt != 10 && pt != 1 && pt != 5 && pt != 4) {
										if (pt == 15 || pt == 16 || pt == 13 || pt == 14 || pt == 17
												|| pt == 18 || pt == 12) {
											currentObject.setObjectType(7);
											currentObject.setPositionModify(false);
										} else if (pt != 11) {
											if (pt == 20) {
												currentObject.setObjectType(14);
											} else if (pt == 21) {
												currentObject.setObjectType(13);
											} else if (pt == 22) {
												currentObject.setObjectType(0);
											} else if (pt == 24) {
												currentObject.setObjectType(6);
												currentObject.setDataByPointer(null);
											}
										} else {
											currentObject.setPositionModify(false);
											SlideObject slideObject = new SlideObject();
											currentObject.setObjectType(11);
											slideObject.setSheet(docModel);
											currentObject.setDataByPointer(slideObject);
										}
									} else if (pt != 4) {
										currentObject.setObjectType(7);
									} else {
										SlideObject slideObject = new SlideObject();
										currentObject.setObjectType(11);
										slideObject.setSheet(docModel);
										currentObject.setDataByPointer(slideObject);
									}
									if (placeholderType == 14 || placeholderType == 16 || placeholderType == 18) {
										int bodyIndex = BodyIndexKit.getBodyIndex(currentObject, true);
										if (currentObject != null && bodyIndex == -1) {
											// Body placeholders of types 14, 16 and 18 default to
											// body index 1 when none was found.
											currentObject.setBodyIndex(1);
										}
									}
									if (placeholderKey != null) {
										int modelType = slide.getModelType();
										// Model types 0 and 1 register the shape under its key.
										// Model types 4 and 5 link to the shape registered under
										// that key, which is null when none was registered.
										if (modelType != 0 && modelType != 1) {
											if (modelType == 4 || modelType == 5) {
												groupParents.put(currentObject, shapesByName.get(placeholderKey));
											}
										} else {
											shapesByName.put(placeholderKey, currentObject);
										}
									}
								}
								if (holder != null) {
									holder.afterShapeRead(element, currentObject);
								}
								// This map is keyed by cNvPr id and is what connectors are
								// resolved against. Duplicate ids overwrite earlier entries, so
								// the last one wins. A shape without an id is stored under -1, and
								// a null object can be stored too.
								objectsById.put(index, currentObject);
							} else if ("grpSp".equalsIgnoreCase(name)) {
								readGroupShape(element, 2, null, localFields);
							} else {
								readFrame: {
									if ("graphicFrame".equalsIgnoreCase(name)) {
										if (HtmlUtils.findChildNode(element, "xfrm") == null
												|| HtmlUtils.findChildNode(element, "xfrm").getNodeType() == Node.ELEMENT_NODE) {
											Element xfrm = (Element) HtmlUtils.findChildNode(element, "xfrm");
											float x;
											float y;
											int h;
											float cx;
											float cy;
											if (xfrm != null) {
												if (HtmlUtils.findChildNode(xfrm, "off") != null
														&& HtmlUtils.findChildNode(xfrm, "off").getNodeType() != Node.ELEMENT_NODE)
													break readChild;
												Element off = (Element) HtmlUtils.findChildNode(xfrm, "off");
												if (off != null) {
													x = NumberUtil2.parseFloat(off.attributeValue("x"), 0.0F) * Units.scale / 12700f;
													y = NumberUtil2.parseFloat(off.attributeValue("y"), 0.0F) * Units.scale / 12700f;
												} else {
													y = 0.0F;
													x = 0.0F;
												}

												if (HtmlUtils.findChildNode(xfrm, "ext") != null
														&& HtmlUtils.findChildNode(xfrm, "ext").getNodeType() != Node.ELEMENT_NODE)
													break readChild;
												Element ext = (Element) HtmlUtils.findChildNode(xfrm, "ext");
												if (ext != null) {
													float rawCx = NumberUtil2.parseFloat(ext.attributeValue("cx"), 0.0F);
													cy = NumberUtil2.parseFloat(ext.attributeValue("cy"), 0.0F) * Units.scale / 12700f;
													h = NumberUtil2.parseInt(ext.attributeValue("cy"), 0);
													cx = rawCx * Units.scale / 12700f;
												} else {
													h = 0;
													cx = 0.0F;
													cy = 0.0F;
												}

												if (type == 3) {
													x *= localFields[0];
													y *= localFields[1];
													cx *= localFields[2];
													cy *= localFields[3];
												}
											} else {
												y = 0.0F;
												h = 0;
												x = 0.0F;
												cy = 0.0F;
												cx = 0.0F;
											}

											if (HtmlUtils.findChildNode(element, "graphic") == null
													|| HtmlUtils.findChildNode(element, "graphic").getNodeType() == Node.ELEMENT_NODE) {
												Element gp = (Element) HtmlUtils.findChildNode(element, "graphic");
												readGraphic: {
													SolidObject solidObj;
													if (gp != null) {
														if (HtmlUtils.findChildNode(gp, "graphicData") != null
																&& HtmlUtils.findChildNode(gp, "graphicData").getNodeType() != Node.ELEMENT_NODE)
															break readGraphic;
														Element graphic = (Element) HtmlUtils.findChildNode(gp, "graphicData");
														if (graphic != null) {
															if (HtmlUtils.findChildNode(graphic, "tbl") != null
																	&& HtmlUtils.findChildNode(graphic, "tbl").getNodeType() != Node.ELEMENT_NODE)
																break readGraphic;
															Element table = (Element) HtmlUtils.findChildNode(graphic, "tbl");
															if (table != null && table.hasContent()) {
																// Instant save is turned off while the table is
																// built and restored at the end of this block.
																boolean b = document.isInstantSave();
																document.setInstantSave(false);
																solidObj = new SolidObject(docModel,
																		new TextObject(docModel, 14), 1, null, null);
																solidObj.setFCReadFlag(true);
																solidObj.setFcNeedBool(true);
																solidObj.setFirstPaint(true);

																TableStyleKit.applyDefaults(solidObj, context.getShapeFactory());

																Element nv = (Element) HtmlUtils.findChildNode(element, "nvGraphicFramePr");
																if (nv != null) {
																	Element nvPr = (Element) HtmlUtils.findChildNode(nv, "nvPr");
																	if (nvPr != null) {
																		Element ph = (Element) HtmlUtils.findChildNode(nvPr, "ph");
																		if (ph != null) {
																			placeholderType = parsePlaceholderType(ph);
																			pendingId = 0;
																			String key = ph.attributeValue("idx");
																			if (key != null) {
																				pendingId = NumberUtil2.parseInt(key, -1);
																				// Placeholder attributes are set up only when the ph
																				// element carries an idx.
																				solidObj.setMasterAtt(ShapeAttributeUtils.getAdjustedAttrIndexes(context.getShapeFactory().getBaseAttrLib()));
																				inheritPlaceHolderAttr(solidObj);
																				solidObj.setPlaceHolderType(placeholderType);
																				solidObj.setLayoutPosition(pendingId);
																				solidObj.setObjectType(13);
																			}
																		}
																	}
																}

																FcShapeLayout.applyDefaultStyle(solidObj);

																buildTable(table, solidObj, h);

																solidObj.setStartEnd(x, y, x + cx, y + cy);

																slide.addObject(solidObj);

																// A table that did not become a holder still gets
																// holder type 21 when a placeholder type was parsed.
																if (placeholderType > 0 && !solidObj.isHolder()) {
																	solidObj.setPlaceHolderType(21);
																}

																int modelType = slide.getModelType();
																if (modelType == 0 || modelType == 3
																		|| (modelType == 1 || modelType == 2)) {
																	solidObj.setTemplateObj(true);
																}
																document.setInstantSave(b);
															} else {
																solidObj = null;
															}

															// A non-element oleObj or legacyDrawing leaves the
															// frame at once, so the id registration below is
															// skipped.
															if (HtmlUtils.findChildNode(graphic, "oleObj") != null
																	&& HtmlUtils.findChildNode(graphic, "oleObj").getNodeType() != Node.ELEMENT_NODE)
																break readFrame;
															Element oleObj = (Element) HtmlUtils.findChildNode(graphic, "oleObj");
															if (oleObj == null) {
																// An oleObj may be wrapped in
																// AlternateContent/Choice, so the Choice branch is
																// searched when no direct oleObj is found.
																Node ma = HtmlUtils.findChildNode(graphic, "AlternateContent");
																if (ma != null && ma.getNodeType() == Node.ELEMENT_NODE) {
																	Node choice = HtmlUtils.findChildNode((Element) ma, "Choice");
																	if (choice != null && choice.getNodeType() == Node.ELEMENT_NODE) {
																		Node ole = HtmlUtils.findChildNode((Element) choice, "oleObj");
																		if (ole != null && ole.getNodeType() == Node.ELEMENT_NODE) {
																			oleObj = (Element) ole;
																		}
																	}
																}
															}
															if (oleObj != null) {
																// Each kind of content found overwrites
																// currentObject, so a frame holding several kinds
																// keeps the last: OLE, then legacy drawing, then
																// chart, then diagram.
																currentObject = createOleShape(oleObj, type);
															}

															if (HtmlUtils.findChildNode(graphic, "legacyDrawing") != null
																	&& HtmlUtils.findChildNode(graphic, "legacyDrawing").getNodeType() != Node.ELEMENT_NODE)
																break readFrame;
															Element legacyDrawing = (Element) HtmlUtils.findChildNode(graphic, "legacyDrawing");
															if (legacyDrawing != null) {
																currentObject = findShapeById(legacyDrawing, type);
															}

															Node chartNode = HtmlUtils.findChildNode(graphic, "chart");
															if (chartNode != null && chartNode.getNodeType() == Node.ELEMENT_NODE) {
																String rid = ((Element) chartNode).attributeValue("id");
																if (HtmlUtils.isNotEmpty(rid)) {
																	String path = context.resolveTarget(relations, rid, null, 0);
																	if (HtmlUtils.isNotEmpty(path)) {
																		currentObject = new SolidObject(docModel, 3, 1, null, null);
																		currentObject.setFcNeedBool(true);
																		currentObject.setFirstPaint(true);
																		XlsxChartImporter imp = new XlsxChartImporter(context, null);
																		// The chart object is added to the slide only if the
																		// import succeeds, but it stays current and still
																		// gets the frame bounds.
																		if (imp.importChart(path, docModel, currentObject, cx, cy, docModel.getColumnCount(49))) {
																			slide.addObject(currentObject);
																		}
																	}
																}
															}
															if ("http://schemas.openxmlformats.org/drawingml/2006/diagram"
																	.equals(graphic.attributeValue("uri"))) {
																SmartArtBuilder sb = new SmartArtBuilder(docModel, 29);
																sb.setTextHolder(this);

																if (cacheByName == null) {
																	cacheByName = new HashMap<>();
																}
																sb.setNodeMap(cacheByName);

																// Group children use the group's scale factors;
																// other frames pass their x and y offsets.
																if (type == 3)
																	sb.setScaleFactors(scaleFactors);
																else
																	sb.setScaleFactors(new float[] { x, y });

																sb.loadDiagram(graphic, relations, context);
																SolidObject cn = sb.getCanvas();
																if (cn != null) {
																	slide.addObject(cn);
																	currentObject = cn;
																} else if (sb.isLayoutSkipped()) {
																	cn = sb.createCanvasObject(-1, null);
																	currentObject = cn;
																	if (type == 3) {
																		cn.setParent(slide);
																		currentObject.setApplicationType(2);
																		int column = docModel.setCellObject(49, currentObject);
																		currentObject.setColumnNumber(column);
																		currentObject.setObjectID(column);
																	} else {
																		slide.addObject(cn);
																	}
																	currentObject.setObjectID(currentObject.getColumnNumber());
																	currentObject.setStartEnd(x, y, x + cx, y + cy);
																	sb.fillCanvas((CanvasObject) currentObject);
																} else {
																	currentObject = null;
																}
																sb.release();
															}

															if (currentObject != null) {
																currentObject.setStartEnd(x, y, cx + x, cy + y);
															}
														} else {
															solidObj = null;
														}
													} else {
														solidObj = null;
													}

													if (HtmlUtils.findChildNode(element, "nvGraphicFramePr") == null
															|| HtmlUtils.findChildNode(element, "nvGraphicFramePr").getNodeType() == Node.ELEMENT_NODE) {
														Element nvGraphicFramePr = (Element) HtmlUtils.findChildNode(element,
																"nvGraphicFramePr");
														if (nvGraphicFramePr != null && (HtmlUtils.findChildNode(nvGraphicFramePr, "cNvPr") == null
																|| HtmlUtils.findChildNode(nvGraphicFramePr, "cNvPr").getNodeType() == Node.ELEMENT_NODE)) {
															Element cNvPr = (Element) HtmlUtils.findChildNode(nvGraphicFramePr, "cNvPr");
															if (cNvPr != null) {
																int id = NumberUtil2.parseInt(cNvPr.attributeValue("id"), -1);
																// A table takes the id. Links from hlinkClick and
																// hlinkHover are applied only to the other frame
																// kinds.
																if (solidObj != null) {
																	objectsById.put(id, solidObj);
																} else if (currentObject != null) {
																	objectsById.put(id, currentObject);

																	Node clickNode = HtmlUtils.findChildNode(cNvPr, "hlinkClick");
																	Node hoverNode = HtmlUtils.findChildNode(cNvPr, "hlinkHover");
																	applyActionLinks(currentObject, clickNode, hoverNode);
																}
															}
														}
													}
												}
											}
										}
									} else if ("pic".equalsIgnoreCase(name)) {
										Node n00 = HtmlUtils.findChildNode(element, "spPr");
										Node xfrmNode;
										float cx;
										float cy;
										float x;
										float y;
										if (n00 != null && (xfrmNode = HtmlUtils.findChildNode(n00, "xfrm")) != null) {
											if (HtmlUtils.findChildNode(xfrmNode, "off") != null
													&& HtmlUtils.findChildNode(xfrmNode, "off").getNodeType() != Node.ELEMENT_NODE)
												break readFrame;
											Element off = (Element) HtmlUtils.findChildNode(xfrmNode, "off");
											if (off != null) {
												x = NumberUtil2.parseFloat(off.attributeValue("x"), 0.0F) * Units.scale / 12700f;
												y = NumberUtil2.parseFloat(off.attributeValue("y"), 0.0F) * Units.scale / 12700f;
											} else {
												y = 0.0F;
												x = 0.0F;
											}

											if (HtmlUtils.findChildNode(xfrmNode, "ext") != null
													&& HtmlUtils.findChildNode(xfrmNode, "ext").getNodeType() != Node.ELEMENT_NODE)
												break readFrame;
											Element ext = (Element) HtmlUtils.findChildNode(xfrmNode, "ext");
											if (ext != null) {
												cx = NumberUtil2.parseFloat(ext.attributeValue("cx"), 0.0F) * Units.scale / 12700f;
												cy = NumberUtil2.parseFloat(ext.attributeValue("cy"), 0.0F) * Units.scale / 12700f;
											} else {
												cy = 0.0F;
												cx = 0.0F;
											}

											if (type == 3) {
												x *= localFields[0];
												y *= localFields[1];
												cx *= localFields[2];
												cy *= localFields[3];
											}

											if (NumberUtil2.parseInt(((Element) xfrmNode).attributeValue("flipH"), 0) == 1) {
												flipH = 1;
											} else {
												flipH = 0;
											}

											if (NumberUtil2.parseInt(((Element) xfrmNode).attributeValue("flipV"), 0) == 1) {
												flipV = 1;
											} else {
												flipV = 0;
											}

											rotation = NumberUtil2.parseInt(((Element) xfrmNode).attributeValue("rot"), 0);
											if ((flipH ^ flipV) != 0) {
												rotation = 21600000 - rotation;
											}

											// Only the picture path brings negative angles back
											// into 0..21600000. For example, -5400000 becomes
											// 16200000, which is 270 degrees.
											if (rotation < 0) {
												rotation += 21600000;
											}
										} else {
											cy = 0.0F;
											cx = 0.0F;
											x = 0.0F;
											y = 0.0F;
										}

										Node c1Node = HtmlUtils.findChildNode(element, "blipFill");
										SolidObject solidObj;
										if (c1Node != null) {
											Node blip = HtmlUtils.findChildNode(c1Node, "blip");
											Picture geo;
											if (blip != null && blip.getNodeType() == Node.ELEMENT_NODE) {
												String id = ((Element) blip).attributeValue("embed");
												String id2 = ((Element) blip).attributeValue("link");
												// embed takes precedence over link.
												if (id != null || id2 != null) {
													Relationships rels = relations;
													if (rels != null) {
														if (id == null) {
															id = id2;
														}
														String path;
														// identity check: only a linked picture reuses the link id
														if (id == id2) {
															path = ImageKit.getFormatPath(rels.getTarget(id));
															// The prefix being removed is 8 characters long.
															// Only a linked picture (id equals id2) takes this
															// branch; an embedded id is resolved through the
															// relationships instead.
															if (path.startsWith("file:\\\\\\")) {
																path = path.substring(8);
															}
														} else {
															path = PresetPatternMapper.resolveImagePath(context, id, rels);
														}
														if (path != null) {
															solidObj = new SolidObject(docModel, 0, 75, null, null);
															ShapeData data = solidObj.getDataByPointer();
															if (data instanceof Picture) {
																geo = (Picture) data;
															} else {
																geo = null;
															}
															geo.setISheet(docModel);
															geo.setImagePath(path);

															Node nvPicPr = HtmlUtils.findChildNode(element, "nvPicPr");
															if (nvPicPr != null) {
																Node nvPr = HtmlUtils.findChildNode(nvPicPr, "nvPr");
																if (nvPr != null) {
																	Node phNode = HtmlUtils.findChildNode(nvPr, "ph");
																	if (phNode != null && phNode.getNodeType() == Node.ELEMENT_NODE) {
																		// The placeholder type is read before the
																		// inheritance check below.
																		placeholderType = parsePlaceholderType((Element) phNode);
																	} else if (placeholderKey != null) {
																		placeholderKey = null;
																	}
																}
															}

															if (!inheritPlaceHolderAttr(solidObj)) {
																ShapeFactory ctx = context.getShapeFactory();
																if (ctx.getStyleCount() > 0) {
																	solidObj.setFillAttLib(FillPaintKit.setFlagInt(solidObj.getShareAttLib(), solidObj.getFillAttRow(), 0, false));
																	solidObj.setLineAttLib(ctx.getLineAttLib());
																	solidObj.setLineOtherLib(FillPaintKit.setFlagInt(context.getShapeFactory().getBaseAttrLib(), solidObj.getFillAttRow(), solidObj.getLineOtherLib(), false));
																	solidObj.setShadowAttLib(ctx.getShadowAttLib());
																	solidObj.setThreeDAttLib(ctx.getThreeDAttLib());
																	solidObj.setTextAttLib(ctx.getTextAttLib());
																	solidObj.setShareAttLib(ctx.getShareAttLib());
																}
															}

															FcShapeLayout.applyDefaultStyle(solidObj);
															solidObj.setFcNeedBool(true);
															solidObj.setFirstPaint(true);
															if (type == 3) {
																solidObj.setParent(slide);
																solidObj.setApplicationType(2);
																int column = docModel.setCellObject(49, solidObj);
																solidObj.setColumnNumber(column);
																solidObj.setObjectID(column);
															} else {
																slide.addObject(solidObj);
															}
														} else {
															geo = null;
															solidObj = null;
														}
													} else {
														geo = null;
														solidObj = null;
													}
												} else {
													geo = null;
													solidObj = null;
												}
											} else {
												geo = null;
												solidObj = null;
											}
											// The blip fill is read even when no picture object
											// was made, in which case geo is null.
											context.getFillReader().readBlipFill((Element) c1Node, relations, geo);
										} else {
											solidObj = null;
										}

										if (solidObj != null && (placeholderType == 1 || placeholderType == 2
												|| placeholderType == 3 || placeholderType == 4
												|| placeholderType == 5 || placeholderType == 10
												|| slide.getModelType() == 3)) {
											solidObj.setIsMasterHolder(true);
											solidObj.setMasterAtt(ShapeAttributeUtils.getAdjustedAttrIndexes(context.getShapeFactory().getBaseAttrLib()));
										}

										Node ns = HtmlUtils.findChildNode(element, "nvPicPr");
										if (ns != null && solidObj != null) {
											Node ns1 = HtmlUtils.findChildNode(ns, "cNvPr");
											if (ns1 != null) {
												String descr = ((Element) ns1).attributeValue("descr");
												String title = ((Element) ns1).attributeValue("title");
												if ("1".equals(((Element) ns1).attributeValue("hidden")))
													solidObj.setHide(1);
												if (descr != null && descr.length() > 0 && solidObj != null) {
													solidObj.setAlternativeText(descr);
												}
												if (title != null && title.length() > 0 && solidObj != null) {
													solidObj.setAlternativeTextTitle(title);
												}
												int id = NumberUtil2.parseInt(((Element) ns1).attributeValue("id"), -1);
												objectsById.put(id, solidObj);

												Node clickNode = HtmlUtils.findChildNode(ns1, "hlinkClick");
												Node hoverNode = HtmlUtils.findChildNode(ns1, "hlinkHover");
												if (solidObj != null) {
													applyActionLinks(solidObj, clickNode, hoverNode);
												}
											}

											Node cNvPicPr = HtmlUtils.findChildNode(ns, "cNvPicPr");
											if (cNvPicPr != null && cNvPicPr.getNodeType() == Node.ELEMENT_NODE) {
												Node picLocks = HtmlUtils.findChildNode(cNvPicPr, "picLocks");
												if (picLocks != null && picLocks.getNodeType() == Node.ELEMENT_NODE) {
													// noChangeAspect is stored as an int, and a missing
													// value gives 0.
													solidObj.setLockRatio(NumberUtil2.parseInt(((Element) picLocks).attributeValue("noChangeAspect"), 0));
												}
											}

											Node nvPr = HtmlUtils.findChildNode(ns, "nvPr");
											if (nvPr != null) {
												Node phNode = HtmlUtils.findChildNode(nvPr, "ph");
												if (phNode != null && phNode.getNodeType() == Node.ELEMENT_NODE) {
													placeholderType = parsePlaceholderType((Element) phNode);
												} else if (placeholderKey != null) {
													placeholderKey = null;
												}

												Node mediaFile = HtmlUtils.findChildNode(nvPr, "audioFile");
												Node videoFile = HtmlUtils.findChildNode(nvPr, "videoFile");
												// An audio file takes precedence over a video file.
												if (mediaFile == null) {
													mediaFile = videoFile;
												}

												if (mediaFile != null) {
													String key = ((Element) mediaFile).attributeValue("link");
													if (key != null) {
														String newPath = context.resolveTarget(relations, key, null, 0);
														// -1 means no trim was given. The start and end
														// times are only set on the media when a real value
														// was read.
														float soundb = -1.0F;
														float sounde = -1.0F;
														// Media is looked up in three steps: the
														// relationship target of the link, then the embed or
														// link of the extension's media element (which also
														// brings the trim times), then a file with the same
														// name in the document's folder.
														if (newPath == null || !context.isValidPath(newPath)) {
															// fall back to the media element of the extension list
															Node extLst = HtmlUtils.findChildNode(nvPr, "extLst");
															if (extLst != null) {
																Node ext = HtmlUtils.findChildNode(extLst, "ext");
																if (ext != null) {
																	Node media = HtmlUtils.findChildNode(ext, "media");
																	if (media != null) {
																		String embed = ((Element) media).attributeValue("embed");
																		String link = ((Element) media).attributeValue("link");
																		if (embed == null) {
																			embed = link;
																		}
																		if (embed != null) {
																			newPath = context.resolveTarget(relations, embed, null, 0);
																			key = embed;
																		}

																		Element trim = (Element) HtmlUtils.findChildNode(media, "trim");
																		if (trim != null) {
																			soundb = NumberUtil2.parseFloat(trim.attributeValue("st"), -1.0F);
																			sounde = NumberUtil2.parseFloat(trim.attributeValue("end"), -1.0F);
																		}
																	}
																}
															}
														}

														// look for the media file next to the document
														if (newPath == null || !context.isValidPath(newPath)) {
															String fileName = newPath != null
																	? newPath.substring(newPath.lastIndexOf(File.separator) + 1) : null;
															String docPath = context.filePath;
															String path1 = docPath.substring(0, docPath.lastIndexOf(File.separator) + 1) + fileName;
															if (new File(path1).exists()) {
																newPath = path1;
															}
														}

														PGMedia env;
														if (newPath != null && context.isValidPath(newPath)) {
															String mediaName = context.toMediaFileName(newPath);
															env = new PGMedia();
															env.setMediaFileName(mediaName, false);
															if (soundb != -1.0F) {
																env.setStartTime(soundb);
															}
															if (sounde != -1.0F) {
																env.setEndTime(sounde);
															}

															// The picture path of the existing Picture data is
															// carried over as the media's image before the
															// Picture data is replaced by the media.
															ShapeData data = solidObj.getDataByPointer();
															if (data != null && data instanceof Picture) {
																env.setImagePath(((Picture) data).getPicturePath());
															}
															solidObj.setDataByPointer(env);
														} else {
															// When no local file is found, an external
															// relationship target is used as the media name as
															// it is, without checking that it exists.
															String targetMode = relations.getTargetMode(key);
															String path1 = relations.getTarget(key);
															if ("External".equals(targetMode) && path1 != null) {
																if (path1.startsWith("file:///") && path1.length() > 9) {
																	path1 = path1.substring(8);
																}
																env = new PGMedia();
																env.setMediaFileName(path1, false);
																if (soundb != -1.0F) {
																	env.setStartTime(soundb);
																}
																if (sounde != -1.0F) {
																	env.setEndTime(sounde);
																}
																ShapeData data = solidObj.getDataByPointer();
																if (data != null && data instanceof Picture) {
																	env.setImagePath(((Picture) data).getPicturePath());
																}
																solidObj.setDataByPointer(env);
															}
														}
													}
												}
											}
										}

										Element styleElement = (Element) HtmlUtils.findChildNode(element, "style");
										PresetPatternMapper.applyStyle(context, solidObj, styleElement, fillStyles, bodyStyleNodes, deferredElements);

										if (n00 != null && n00.getNodeType() == Node.ELEMENT_NODE && solidObj != null) {
											Element ln = (Element) HtmlUtils.findChildNode(n00, "ln");
											if (ln != null) {
												PresetPatternMapper.readLine(ln, solidObj, context, null, -1);
											}
											List fillElements = ((Element) n00).content();
											if (fillElements != null) {
												int fillCount = fillElements.size();
												for (int iFill = 0; iFill < fillCount; iFill++) {
													Node fillNode = (Node) fillElements.get(iFill);
													if (fillNode.getNodeType() == Node.ELEMENT_NODE
															&& fillNode.getName().endsWith("Fill")) {
														solidObj.setFillAttLib(PresetPatternMapper.readFill(solidObj.getShareAttLib(),
																solidObj.getFillAttRow(), solidObj.getFillAttLib(),
																context, (Element) fillNode, relations, null, null, -1));
														break;
													}
												}
											}
											Element effectLst = (Element) HtmlUtils.findChildNode(n00, "effectLst");
											if (effectLst != null) {
												context.getFillReader().readEffects(solidObj, effectLst);
											}
										}
										HtmlUtils.findChildNode(element, "extLst");
										if (solidObj != null) {
											if (flipH != 0) {
												solidObj.setHorizontalFlip(true);
											}
											if (flipV != 0) {
												solidObj.setVerticalFlip(true);
											}
											solidObj.setRotateAngle(rotation / 60000.0F);
											if (placeholderType > 0) {
												// an empty placeholder picture on a layout takes the master's bounds
												if (x == 0.0F && y == 0.0F && cx == 0.0F && cy == 0.0F
														&& placeholderKey != null && slide.getModelType() == 4) {
													SolidObject master = shapesByName.get(placeholderKey);
													if (master != null) {
														x = master.getX();
														y = master.getY();
														cx = master.getWidth();
														cy = master.getHeight();
														if (master.getRotateAngle() != 0.0F
																&& solidObj.getRotateAngle() == 0.0F) {
															solidObj.setRotateAngle(master.getRotateAngle());
														}
													}
												}
												solidObj.setStartEnd(x, y, x + cx, y + cy, true);
											} else {
												solidObj.setStartEnd(x, y, x + cx, y + cy, true);
											}
										}
										// On slide-level trees the picture is not returned as the
										// current object.
										if (type != 0) {
											currentObject = solidObj;
										}
									} else if ("AlternateContent".equalsIgnoreCase(name)) {
										readChoiceShape(element, type, localFields, handler);
									}
								}
							}
						}

						// element is reset so the next child starts from the tree again.
						element = tree;
					}
				}
			}

			Node bgn = HtmlUtils.findChildNode(tree, "bg");
			if (bgn != null && bgn.getNodeType() == Node.ELEMENT_NODE) {
				Element bg = (Element) bgn;
				if (bg != null) {
					Node bgRefNode = HtmlUtils.findChildNode(bg, "bgRef");
					if (bgRefNode != null && bgRefNode.getNodeType() == Node.ELEMENT_NODE) {
						Element bgRef = (Element) bgRefNode;
						if (bgRef != null) {
							// theme background styles are numbered from 1001
							int index = NumberUtil2.parseInt(bgRef.attributeValue("idx"), 0) - 1001;
							context.getColorReader().parseStyleRef(bgRef, null, -1);
							Color bc = context.getColorReader().getColor();
							int alpha = context.getColorReader().getAlpha();
							Vector<Element> styles = bgFillStyleList;
							if (styles != null && index >= 0 && index < styles.size()) {
								Element curObj = bgFillStyleList.get(index);
								if (curObj != null) {
									String themePath = context.theme.getThemePath();
									Relationships relation = context.getRelations(themePath);
									slide.setFill(PresetPatternMapper.readFill(slide.getSharedAttrLib(), 268435479, -1, context,
											curObj, relation, null, bc, alpha));
								}
							}
						}
					}
					Node bgPrNode = HtmlUtils.findChildNode(bg, "bgPr");
					if (bgPrNode != null && bgPrNode.getNodeType() == Node.ELEMENT_NODE) {
						Branch bgPr = (Element) bgPrNode;
						if (bgPr != null) {
							List bgNodes = bgPr.content();
							if (bgNodes != null) {
								int counterd = bgNodes.size();
								// The first child whose name ends in Fill sets the slide fill. If
								// the last child is reached without a fill, the fill is set to -1.
								// An empty bgPr leaves the fill unchanged.
								for (int j = 0; j < counterd; j++) {
									Node nodeStr = (Node) bgNodes.get(j);
									String tag = nodeStr.getName();
									if (tag != null && tag.endsWith("Fill")) {
										slide.setFill(PresetPatternMapper.readFill(slide.getSharedAttrLib(), 268435479, -1, context,
												(Element) nodeStr, relations, null, null, -1));
										break;
									}
									if (j == counterd - 1) {
										slide.setFill(-1);
									}
								}
							}
						}
					}
				}
			}

			// attach connectors to the shapes they start and end at
			if (type == 0 && cellRanges.size() != 0) {
				// The connector pass runs only for slide-level trees (type 0), once every child
				// has been registered in objectsById. This way a connector can point at a shape
				// that appears later in the tree.
				SolidObject[] kets = cellRanges.keySet().toArray(new SolidObject[1]);
				int length = kets.length;
				for (int i = 0; i < length; i++) {
					if (kets[i] != null) {
						BaseShape shape = kets[i].getShapeByPointer();
						int shapeKind = shape.getType();
						// Only preset ids 32 to 40 are handled as connectors here. They are the
						// shapes that are cast to Connector, so no other preset may be added to
						// this range.
						if (shapeKind >= 32 && shapeKind <= 40) {
							int[] rang = cellRanges.get(kets[i]);
							SolidObject b0 = objectsById.get(new Integer(rang[0]));
							SolidObject e0 = objectsById.get(new Integer(rang[2]));
							AbsConnector just = (Connector) shape;
							if (b0 == null) {
								just.setStartAim(kets[i], null, false);
							} else {
								BaseShape start = b0.getShapeByPointer();
								int startType = b0.getShapeType();
								// The start shape is attached unless it is a Line of shape type 0
								// or 20 with too few points for the site index. For example, idx 3
								// needs at least 4 points; otherwise the start is left free.
								if ((startType != 0 && startType != 20) || !(start instanceof Line)
										|| rang[1] + 1 <= ((Line) start).getPointCount()) {
									just.setStartAim(kets[i], b0, false);
								} else {
									just.setStartAim(kets[i], null, false);
								}
							}
							just.setEndAim(kets[i], e0, false);

							// A site index of -1 means no connection site. The start is detached
							// even when a shape with that id exists; otherwise the index is stored
							// after the aim.
							if (rang[1] == -1 && b0 != null) {
								just.setStartAim(kets[i], null, false);
							} else {
								just.setStartIndex(rang[1]);
							}

							// The end follows the same rule as the start. An index of -1 drops the
							// end shape, and any other value is kept as the end site index.
							if (rang[3] == -1 && e0 != null) {
								just.setEndAim(kets[i], null, false);
							} else {
								just.setEndIndex(rang[3]);
							}
						}
					}
				}
			}

			// The placeholder key is cleared so it does not carry over to the next call.
			placeholderKey = null;
		} catch (Exception ex) {
			FcShapeLayout.logError(ex);
		}

		// This runs even after an exception was logged, so the object list is always checked.
		slide.checkObjectList4FC();

		int modelType = slide.getModelType();
		// Model types 4 and 5 keep the holder libraries they inherited.
		if (modelType != 4 && modelType != 5) {
			SlideRecordReader.setMasterHolderLibs(slide, modelType, context.getShapeFactory());
		}

		return currentObject;
	}

}

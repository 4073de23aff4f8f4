package emo.fc.h.effect;

import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.html.TagRegistry;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.animation.PptSlideImporter;
import emo.fc.h.animation.ShapeComposer;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.line.Line;
import emo.graphics.wordart.WordArt;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class SlideShapeParser {

	public HashMap<Integer, Element> elementById;

	protected HashMap<Integer, Boolean> flagMap;

	private SolidObject currentObject;

	private String placeholderKey;

	private Vector<Element> fillStyles;

	private Vector<Element> bodyStyleNodes;

	private Vector<Element> bgFillStyleList;

	private Vector<Element> deferredElements;

	private boolean pendingFlag;

	private IDoorsManager doorsItem;

	private boolean firstIndefinite;

	private String currentName;

	private IntList fillLib;

	private int placeholderIndex;

	private HashMap<String, ShapeObject> cacheByName;

	private IntList lineLib;

	private float[] scaleFactors;

	public boolean hasTitle;

	public boolean hasBody;

	public boolean autoFit;

	public boolean hasDate;

	public boolean hasSlideNumber;

	public boolean hasHeader;

	public boolean hasFooter;

	public boolean hasChart;

	private IntList rowHeightList;

	protected HashMap<Integer, Relationships> imagesById;

	private emo.ss1.EditDispatcher cellAttrManager;

	private Vector<BasicRange> ranges;

	private WorkBook workBook;

	private Sheet sheet;

	private DoorsSheet tableSheet;

	protected HashMap<Integer, SolidObject> objectsById;

	public Relationships relations;

	private BasicSlide slide;

	protected HashMap<Integer, Element> elementsByKey;

	int rotation = 0;

	boolean aborted = false;

	boolean loaded = false;

	boolean dirty = false;

	boolean isConnectorGeom = false;

	boolean isPolygonGeom = false;

	int depth = 1;

	int[] adjustValues = null;

	int rowStart = -1;

	int endConnId = -1;

	int colStart = 0;

	int colEnd = 0;

	Node clickLink = null;

	Node hlinkHoverNode = null;

	private HashMap<String, String> __attrSet = new HashMap<>();

	private int placeholderType = -1;

	private int __backGrpFill = -1;

	public HashMap<SolidObject, int[]> cellRanges = new HashMap<>();

	private DoorsSheet docModel;

	private WPDocument document;

	private ImportContext context;

	private PptSlideImporter parserRef;

	private ShapeComposer elementFactory;

	private HashMap<String, SolidObject> shapesByName;

	public HashMap<SolidObject, SolidObject> groupParents;

	public SlideShapeParser(DoorsSheet docModel, WPDocument controlData, ImportContext importcontext,

			PptSlideImporter parser, ShapeComposer elementFactory) {

		this.docModel = docModel;

		document = controlData;

		WPDocument editorDocument = (WPDocument) emo.simpletext.control.TextControl.getInstance()
				.getTextEditor(docModel, 14).getDocument();

		context = importcontext;

		parserRef = parser;

		this.elementFactory = elementFactory;

		shapesByName = new HashMap<>();

		groupParents = new HashMap<>();

	}

	private int parsePlaceholderType(Element placeholderEl) {
		String placeholderType = placeholderEl.attributeValue("type");
		// placeholderIdx holds the orient attribute and placeholderPosition holds the idx
		// attribute. Every later test on these two locals relies on that pairing.
		String placeholderIdx = placeholderEl.attributeValue("orient");
		String placeholderPosition = placeholderEl.attributeValue("idx");
		// An idx above 100 is collapsed: a title drops its idx, and every other type is keyed as
		// idx "1".
		if (emo.commonkit.number.NumberUtil2.toInt(placeholderPosition, 1) > 100) {
			if ("title".equalsIgnoreCase(placeholderType)) {
				placeholderPosition = null;
			} else {
				placeholderPosition = "1";
			}
		}

		// The key stays null for slide model types other than 0, 1 and 4.
		placeholderKey = null;

		int slideModelType = slide.getModelType();

		int mappedType = 1;

		if (slideModelType == 0 || slideModelType == 1 || slideModelType == 4) {

			StringBuffer ph = new StringBuffer();

			BasicSlide thisSlide = null;

			int typeCategory = 0;

			if (slideModelType == 0 || slideModelType == 1) {

				thisSlide = slide;

				typeCategory = thisSlide.getCol();

			} else if (slideModelType == 4) {

				// Model type 4 takes the column of the slide's master rather than its own.
				thisSlide = ((Slide) slide).getMaster();

				typeCategory = thisSlide.getCol();

			}

			if (!emo.fc.html.HtmlUtils.isNotEmpty(placeholderType)) {

				String sz = placeholderEl.attributeValue("sz");

				if ("half".equals(sz) || "quarter".equals(sz) || "full".equals(sz)) {

					placeholderType = "body";

				} else if (placeholderType == null && placeholderIdx == null) {

					placeholderType = "body";

				}

			}

			// StringBuffer appends a null as the text "null". So col 2, type "body", no orient and
			// idx "1" give the key "2bodynull1".
			ph.append(typeCategory).append(placeholderType).append(placeholderIdx).append(placeholderPosition);

			placeholderKey = ph.toString();

		}

		int resultType = 0;

		// 映射占位符类型
		if ("body".equalsIgnoreCase(placeholderType)) {

			if ("vert".equalsIgnoreCase(placeholderIdx)) {

				resultType = 18;

			} else {

				resultType = 14;

			}

		} else {

			if ("title".equalsIgnoreCase(placeholderType)) {

				if ("vert".equalsIgnoreCase(placeholderIdx)) {

					resultType = 17;

				} else {

					resultType = 13;

				}

			} else if ("clipArt".equalsIgnoreCase(placeholderType)) {

				resultType = 22;

			} else if ("ctrTitle".equalsIgnoreCase(placeholderType)) {

				resultType = 15;

			} else if ("dgm".equalsIgnoreCase(placeholderType)) {

				resultType = 2;

			} else if ("dt".equalsIgnoreCase(placeholderType)) {

				resultType = 6;

			} else if ("ftr".equalsIgnoreCase(placeholderType)) {

				resultType = 8;

			} else if ("hdr".equalsIgnoreCase(placeholderType)) {

				resultType = 9;

			} else if ("media".equalsIgnoreCase(placeholderType)) {

				resultType = 24;

			} else if ("obj".equalsIgnoreCase(placeholderType)) {

				resultType = 2;

			} else if ("pic".equalsIgnoreCase(placeholderType)) {

				resultType = 19;

			} else if ("sldImg".equalsIgnoreCase(placeholderType)) {

				resultType = 11;

			} else if ("sldNum".equalsIgnoreCase(placeholderType)) {

				resultType = 7;

			} else if ("subTitle".equalsIgnoreCase(placeholderType)) {

				resultType = 16;

			} else if ("tbl".equalsIgnoreCase(placeholderType)) {

				resultType = 21;

			} else if ("chart".equalsIgnoreCase(placeholderType)) {

				resultType = 20;

			} else if (placeholderType == null && placeholderIdx == null && placeholderPosition != null) {

				resultType = 14;

			} else {

				resultType = 2;

			}

		}

		// 按幻灯片模型类型进一步映射
		if (slideModelType == 1) {

			if (resultType == 16 || resultType == 14) {

				mappedType = 10;

			} else if (resultType == 15 || resultType == 13) {

				mappedType = 3;

			} else {

				mappedType = resultType;

			}

		}

		else if (slideModelType != 0) {

			if (slideModelType == 3) {

				if (resultType == 11) {

					mappedType = 4;

				} else if (resultType == 14) {

					mappedType = 5;

				} else {

					mappedType = resultType;

				}

			}

			else if (slideModelType == 5) {

				if (resultType == 14) {

					mappedType = 12;

				} else if (resultType != 11) {

					mappedType = 0;

				} else {

					mappedType = resultType;

				}

			} else {

				mappedType = resultType;

			}

		} else {

			if (resultType == 16) {

				mappedType = 10;

			} else if (resultType == 15) {

				mappedType = 3;

			} else if (resultType == 13) {

				mappedType = 1;

			} else if (resultType == 14) {

				mappedType = 2;

			} else if (resultType == 17) {

				mappedType = 1;

			} else if (resultType == 18) {

				mappedType = 2;

			} else {

				mappedType = resultType;

			}

		}

		return mappedType;

	}

	private void buildShape(Element shapeEl, int shapeTypeKey, float[] globalOffsetFactors, int objId,
			Node shapeNode, Object[] unused, boolean isInChartContext, String cacheKey) {

		// aborted carries the flipH flag and loaded carries flipV. Both are reset so one shape's
		// flips never reach the next.
		aborted = false;

		loaded = false;

		Node validateNode;

		// An xfrm, off, ext, prstGeom, avLst, effectLst or ln child that is not an element makes
		// the method return before anything later is built.
		if (((validateNode = (Node) emo.fc.html.HtmlUtils.findChildNode(shapeEl, "xfrm")) != null)
				&& (validateNode.getNodeType() != Node.ELEMENT_NODE)) {
			return;
		}
		Element xfrmEl = (Element) emo.fc.html.HtmlUtils.findChildNode(shapeEl, "xfrm");

		float offsetX;

		float offsetY;

		float shapeWidth;

		float shapeHeight;
		int rawCx;
		int rawCy;
		offsetX = 0.0f;
		offsetY = 0.0f;
		shapeWidth = 0.0f;
		shapeHeight = 0.0f;
		// -1 marks an absent ext. Adjust values are read only when both extents are present and cy
		// is nonzero.
		rawCy = rawCx = -1;
		if (xfrmEl != null) {
			if (((validateNode = (Node) emo.fc.html.HtmlUtils.findChildNode(xfrmEl, "off")) != null)
					&& (validateNode.getNodeType() != Node.ELEMENT_NODE)) {
				return;
			}
			Element offEl = (Element) emo.fc.html.HtmlUtils.findChildNode(xfrmEl, "off");
			if (offEl != null) {
				float f1;
				float toPt;
				f1 = emo.commonkit.number.NumberUtil2.toFloat(offEl.attributeValue("x"), 0);
				// Offsets are in EMUs, 12700 to a point, then scaled by pointScale. For example,
				// x=127000 gives 10 * pointScale.
				toPt = f1 * emo.commonkit.Units.pointScale / 12700.0f;
				offsetX = toPt;
				f1 = emo.commonkit.number.NumberUtil2.toFloat(offEl.attributeValue("y"), 0);
				toPt = f1 * emo.commonkit.Units.pointScale / 12700.0f;
				offsetY = toPt;
			}
			if (((validateNode = (Node) emo.fc.html.HtmlUtils.findChildNode(xfrmEl, "ext")) != null)
					&& (validateNode.getNodeType() != Node.ELEMENT_NODE)) {
				return;
			}
			Element extEl = (Element) emo.fc.html.HtmlUtils.findChildNode(xfrmEl, "ext");
			if (extEl != null) {
				rawCx = (int) emo.commonkit.number.NumberUtil2.toFloat(extEl.attributeValue("cx"), 0);
				rawCy = (int) emo.commonkit.number.NumberUtil2.toFloat(extEl.attributeValue("cy"), 0);
				float f2;
				float f3;
				f2 = emo.commonkit.number.NumberUtil2.toFloat(extEl.attributeValue("cx"), 0);
				f3 = f2 * emo.commonkit.Units.pointScale / 12700.0f;
				shapeWidth = f3;
				f2 = emo.commonkit.number.NumberUtil2.toFloat(extEl.attributeValue("cy"), 0);
				f3 = f2 * emo.commonkit.Units.pointScale / 12700.0f;
				shapeHeight = f3;
			}

			// For key 3, the factors are {x, y, width, height} multipliers, so the array must hold
			// four entries.
			if (shapeTypeKey == 3) {
				offsetX *= globalOffsetFactors[0];
				offsetY *= globalOffsetFactors[1];
				shapeWidth *= globalOffsetFactors[2];
				shapeHeight *= globalOffsetFactors[3];
			}

			aborted = emo.commonkit.number.NumberUtil2.toInt(xfrmEl.attributeValue("flipH"), 0) == 1;

			loaded = emo.commonkit.number.NumberUtil2.toInt(xfrmEl.attributeValue("flipV"), 0) == 1;

			int attrVal_13 = emo.commonkit.number.NumberUtil2.toInt(xfrmEl.attributeValue("rot"), 0);

			rotation = attrVal_13;

			if (aborted ^ loaded) {

				// rot is in 60000ths of a degree. When exactly one of flipH and flipV is set, the
				// angle is mirrored. For example, 5400000 (90°) with only flipH becomes 21600000 -
				// 5400000 = 16200000 (270°). When both flips are set, the angle is kept as is.
				rotation = 60000 * 360 - attrVal_13;

			}

		}

		// 处理形状几何
		if (((validateNode = emo.fc.html.HtmlUtils.findChildNode(shapeEl, "prstGeom")) != null)
				&& (validateNode.getNodeType() != Node.ELEMENT_NODE)) {
			return;
		}
		Element prstEl = (Element) emo.fc.html.HtmlUtils.findChildNode(shapeEl, "prstGeom");

		currentObject = null;

		// 如果有预设图形
		if (prstEl != null) {

			int presetType = PresetPatternMapper.getPresetType(prstEl.attributeValue("prst"));
			// depth keeps the original preset code, because presetType is shifted below for
			// WordArt.
			depth = presetType;
			int shapeLayoutType = emo.frame.shape.FcShapeLayout.shapeCategory(presetType, 26);

			dirty = false;

			isPolygonGeom = false;

			isConnectorGeom = false;

			// Presets 32-40 take the connector adjustment and record cell ranges. Presets 61-63
			// and 106 read line adjust values, as do 41-52, which also take the callout
			// adjustment.
			if (presetType >= 32 && presetType <= 40) {

				dirty = true;

			} else if ((presetType >= 61 && presetType <= 63) || presetType == 106) {

				isConnectorGeom = true;

			} else if (presetType >= 41 && presetType <= 52) {

				isPolygonGeom = true;

			}

			// 创建形状对象
			if (shapeLayoutType == 2) {
				// WordArt presets are offset by 135, so preset 140 becomes index 5. Presets 154,
				// 155, 174 and 175 bypass the offset and map to 39, 40, 19 and 20.
				presetType -= 135;
				if (depth == 154) {

					presetType = 39;

				} else if (depth == 155) {

					presetType = 40;

				} else if (depth == 174) {

					presetType = 19;

				} else if (depth == 175) {

					presetType = 20;

				}

				currentObject = new SolidObject(docModel, shapeLayoutType, new WordArt(null, docModel, presetType), null,
						null);

			} else if (shapeLayoutType == 7) {

				currentObject = new SolidObject(docModel, new TextObject(docModel, 13), depth, null, null);

				currentObject.setObjectType(shapeLayoutType);

			} else {

				currentObject = new SolidObject(docModel, shapeLayoutType, depth, null, null);

			}

			// 设置读取相关标志
			currentObject.setFCReadFlag(true);

			currentObject.setFcNeedBool(true);

			currentObject.setFirstPaint(true);

			if (objId != -1) {

				currentObject.setObjectID(objId);

			}

			// This is the int field, not the local in parsePlaceholderType. Codes 1-5 and 10, or a
			// slide of model type 3, make a master holder. A master holder skips the factory
			// attribute copy below.
			if ((placeholderType == 1) || (placeholderType == 2)
					|| (placeholderType == 3) || (placeholderType == 4)
					|| (placeholderType == 5) || (placeholderType == 10) || (slide.getModelType() == 3)) {

				currentObject.setIsMasterHolder(true);

				currentObject.setMasterAtt(
						emo.graphics.objects.ShapeAttributeUtils.getAdjustedAttrIndexes(context.getShapeFactory().getAttrLib()));

			}

			// Factory attributes are copied only when nothing was inherited, the object is not a
			// master holder, and the factory has at least one attribute.
			if (!inheritPlaceHolderAttr(currentObject) && !currentObject.isMasterHolder()) {

				ShapeFactory helper = context.getShapeFactory();

				if (helper.getAttrCount() > 0) {

					currentObject.setFillAttLib(FillPaintKit.resolveAttLib(currentObject.getShareAttLib(),
							currentObject.getFillAttRow(), 0, false));

					currentObject.setLineAttLib(helper.getLineAttLib());

					currentObject
							.setLineOtherLib(FillPaintKit.resolveAttLib(helper.getAttrLib(), currentObject.getFillAttRow(),
									currentObject.getLineOtherLib(), false));

					currentObject.setShadowAttLib(helper.getShadowAttLib());

					currentObject.setThreeDAttLib(helper.getThreeDAttLib());

					currentObject.setTextAttLib(helper.getTextAttLib());

					currentObject.setShareAttLib(helper.getShareAttLib());

				}

			}

			emo.frame.shape.FcShapeLayout.applyDefaultStyle(currentObject);

			if (aborted) {

				currentObject.setHorizontalFlip(true);

			}

			if (loaded) {

				currentObject.setVerticalFlip(true);

			}

			float rotDeg = (float) rotation;

			rotDeg /= 60000;

			currentObject.setRotateAngle(rotDeg);

			setPlaceHolderBounds(currentObject, offsetX, offsetY, shapeWidth, shapeHeight);

			if (depth == 19) {

				PresetPatternMapper.applyPresetExtras(prstEl, currentObject);

			}

			Element styleEl = (Element) emo.fc.html.HtmlUtils.findChildNode(shapeNode, "style");

			PresetPatternMapper.applyStyle(context, currentObject, styleEl, fillStyles, bodyStyleNodes, deferredElements);

			if (((validateNode = (Node) emo.fc.html.HtmlUtils.findChildNode(prstEl, "avLst")) != null)
					&& (validateNode.getNodeType() != Node.ELEMENT_NODE)) {
				return;
			}
			Element avLstEl = (Element) emo.fc.html.HtmlUtils.findChildNode(prstEl, "avLst");

			if (avLstEl != null) {

				if (isConnectorGeom || isPolygonGeom) {

					adjustValues = PresetPatternMapper.readLineAdjustValues(currentObject, avLstEl);

				} else if (rawCx != -1 && rawCy != -1 && rawCy != 0) {

					adjustValues = PresetPatternMapper.readAdjustValues(currentObject, avLstEl, rawCx, rawCy);

				}

			}

		}
		// 自由路径
		Node custNode;

		// A custGeom replaces any preset object built above. A missing or empty pathLst leaves no
		// object at all.
		if ((custNode = emo.fc.html.HtmlUtils.findChildNode(shapeEl, "custGeom")) != null) {

			currentObject = new SolidObject(docModel, 1, 0, null, null);

			Line oLine = (Line) currentObject.getShapeByPointer();

			oLine.setISheet(docModel);

			Node pathLstNode = emo.fc.html.HtmlUtils.findChildNode(custNode, "pathLst");

			if (pathLstNode != null && pathLstNode.getNodeType() == Node.ELEMENT_NODE && pathLstNode.hasContent()) {

				PresetPatternMapper.readPathList((Element) pathLstNode, oLine);

			} else {

				currentObject = null;

			}

			oLine.setLineType(0);

			if (currentObject != null) {

				TagRegistry.applyShapeDefaults(currentObject, context.getShapeFactory());

				emo.frame.shape.FcShapeLayout.applyDefaultStyle(currentObject);

				currentObject.setFcNeedBool(true);

				currentObject.setFirstPaint(true);

				if (aborted) {

					currentObject.setHorizontalFlip(true);

				}

				if (loaded) {

					currentObject.setVerticalFlip(true);

				}

				float rot2 = (float) rotation;

				rot2 /= 60000;

				currentObject.setRotateAngle(rot2);

				setPlaceHolderBounds(currentObject, offsetX, offsetY, shapeWidth, shapeHeight);

			}

		}

		// 没有几何时按占位符类型创建占位符对象
		if (currentObject == null && placeholderType != -1) {

			int placeholderSubtype = getTargetShapeType();

			currentObject = new SolidObject(docModel, 7, placeholderSubtype, null, null);

			currentObject.setPlaceHolderType(placeholderType);

			if ((placeholderType == 1
					|| placeholderType == 2
					|| placeholderType == 3
					|| placeholderType == 4
					|| placeholderType == 5
					|| placeholderType == 10
					|| slide.getModelType() == 3)) {

				currentObject.setIsMasterHolder(true);

				currentObject.setMasterAtt(
						emo.graphics.objects.ShapeAttributeUtils.getAdjustedAttrIndexes(context.getShapeFactory().getAttrLib()));

			}

			if (aborted) {

				currentObject.setHorizontalFlip(true);

			}

			if (loaded) {

				currentObject.setVerticalFlip(true);

			}

			float t1 = (float) rotation;

			t1 /= 60000;

			currentObject.setRotateAngle(t1);

			currentObject.setFCReadFlag(true);

			currentObject.setFcNeedBool(true);

			currentObject.setFirstPaint(true);

			if (!inheritPlaceHolderAttr(currentObject) && !currentObject.isMasterHolder()) {

				ShapeFactory shapeFactory3 = context.getShapeFactory();

				if (shapeFactory3.getAttrCount() > 0) {

					currentObject.setFillAttLib(FillPaintKit.resolveAttLib(currentObject.getShareAttLib(),

							currentObject.getFillAttRow(), 0, false));

					currentObject.setLineAttLib(shapeFactory3.getLineAttLib());

					currentObject
							.setLineOtherLib(FillPaintKit.resolveAttLib(shapeFactory3.getAttrLib(), currentObject.getFillAttRow(),

									currentObject.getLineOtherLib(), false));

					currentObject.setShadowAttLib(shapeFactory3.getShadowAttLib());

					currentObject.setThreeDAttLib(shapeFactory3.getThreeDAttLib());

					currentObject.setTextAttLib(shapeFactory3.getTextAttLib());

					currentObject.setShareAttLib(shapeFactory3.getShareAttLib());

				}

			}

			emo.frame.shape.FcShapeLayout.applyDefaultStyle(currentObject);

			setPlaceHolderBounds(currentObject, offsetX, offsetY, shapeWidth, shapeHeight);

		}

		// 应用形状效果（阴影、光晕等）
		if (((validateNode = (Node) emo.fc.html.HtmlUtils.findChildNode(shapeEl, "effectLst")) != null)
				&& (validateNode.getNodeType() != Node.ELEMENT_NODE)) {
			return;
		}
		Element effectLightEl = (Element) emo.fc.html.HtmlUtils.findChildNode(shapeEl, "effectLst");
		if (effectLightEl != null) {

			PresetPatternMapper.applyEffects(effectLightEl, currentObject, context, null, -1);

		} else if (unused != null && unused[1] != null) {

			Node effectLst = (Node) unused[1];

			if (effectLst.getNodeType() == Node.ELEMENT_NODE) {

				PresetPatternMapper.applyEffects((Element) unused[1],

						currentObject, context, null, -1);

			}

		}

		// 应用线条样式
		if (((validateNode = (Node) emo.fc.html.HtmlUtils.findChildNode(shapeEl, "ln")) != null)
				&& (validateNode.getNodeType() != Node.ELEMENT_NODE)) {
			return;
		}
		Element lnEl = (Element) emo.fc.html.HtmlUtils.findChildNode(shapeEl, "ln");
		if (lnEl != null) {
			// An empty ln with no attributes and no content leaves the line untouched.
			if (lnEl.attributeCount() != 0 || lnEl.hasContent()) {
				if (currentObject != null) {
					PresetPatternMapper.applyLine(lnEl, currentObject, context, null, -1);
				}
			}
		}

		// 应用填充
		if (currentObject != null) {

			List<?> fillElem = shapeEl.content();

			if (fillElem != null) {

				if (!isInChartContext) {

					int size = fillElem.size();

					for (int i7 = 0; i7 < size; i7++) {

						Node node1 = (Node) fillElem.get(i7);

						if (node1.getNodeType() == Node.ELEMENT_NODE) {

							String tagname = node1.getName();

							// Only the first child whose name ends in "Fill" is applied; the break
							// stops the scan after it.
							if (tagname == null || !tagname.endsWith("Fill")) {

								continue;

							}

							// 处理三种填充类型情形
							if ("grpFill".equalsIgnoreCase(tagname)) {

								if (unused[0] != null) {

									currentObject.setFillAttLib(PresetPatternMapper.readFill(

											currentObject.getShareAttLib(), currentObject.getFillAttRow(),

											currentObject.getFillAttLib(), context, (Element) unused[0], relations,

											cacheKey, null, -1));

								}

							} else {

								currentObject.setFillAttLib(PresetPatternMapper.readFill(

										currentObject.getShareAttLib(), currentObject.getFillAttRow(),

										currentObject.getFillAttLib(), context, (Element) node1, relations,

										cacheKey, null, -1));

							}

							break;

						}

					}

				} else {

					currentObject.setFillAttLib(FillPaintKit

							.resolveNoFillAttLib(currentObject.getShareAttLib(),

									currentObject.getFillAttRow(), currentObject.getFillAttLib(), true));

				}

			}

		}

		PresetPatternMapper.applyExtraProperties(shapeEl, currentObject, context, unused != null ? (Element) unused[2] : null);

		// 处理特定预设形状的调整值
		if (isPolygonGeom) {

			applyCalloutAdjust(depth, currentObject, adjustValues);
		}

		if (dirty) {

			applyConnectorAdjust(depth, currentObject, adjustValues);

			if (currentObject != null) {

				// Entries are stored in the order {rowStart, colStart, endConnId, colEnd}.
				cellRanges.put(currentObject, new int[] { rowStart, colStart, endConnId, colEnd });

			}

		}

		// The geometry flags are cleared so they cannot affect the next shape.
		dirty = false;

		isPolygonGeom = false;

		isConnectorGeom = false;

	}

}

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
import emo.frame.shape.ShapeReader;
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
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.fc.html.HtmlUtils;
import emo.pg.model.shape.AnimationInfo;
import java.math.BigDecimal;
import com.android.java.awt.Color;
import emo.commonkit.TextAttrUtil;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.commonkit.ColorUtil;
import emo.fc.h.animation.TableStyleParser;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.spreadsheet.Cell;
import emo.ss1.EditDispatcher;
import emo.table.model.DefaultTableAttr;
import emo.table.model.FTModel;
import app.table.model.TableAttr;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonobj.pg.ActionInfo;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.function.RotateOrFlipSupport;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.pg.model.shape.SlideObject;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.SlideMaster;
import java.util.ArrayList;
import app.editor.ShapeEditor;
import emo.commonkit.isf.IsfDataObject;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ColorResolver;
import emo.fc.f.animation.AnimationBuilder;
import emo.graphics.function.LineArrowHelper;
import emo.graphics.shapes.Callout;
import emo.graphics.shapes.Connector;
import emo.pg.model.Presentation;
import emo.commonkit.image.ImageKit;
import emo.commonobj.Picture;
import emo.fc.document.CompoundDocumentReader;
import emo.commonkit.BitFlags;
import app.convert.RandomAccessStream;
import java.io.File;
import orge.dom4j.Branch;
import emo.fc.image.Relationship;
import emo.file.ole.OleObject;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import orge.dom4j.io.ESAXReader;
import emo.commonkit.media.PGMedia;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.commonkit.media.Media;
import emo.pg.model.slide.AnimationItem;
import app.editor.ShapeEditor;
import emo.fc.image.ThemeParser;
import emo.fc.chart.XlsxChartImporter;
import emo.frame.shape.SlideRecordReader;
import emo.graphics.objects.CanvasObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;

public class SlideShapeParser {

	public HashMap<Integer, Element> elementById;

	protected HashMap<Integer, Boolean> flagMap;

	private SolidObject currentObject;

	private String placeholderKey;

	private Vector<Element> fillStyles = null;

	private Vector<Element> bodyStyleNodes = null;

	private Vector<Element> bgFillStyleList;

	private Vector<Element> deferredElements = null;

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

	/** Placeholders found on the slide scanned by scanPlaceholderFlags. */
	public boolean numberVisible;
	public boolean headerVisible;
	public boolean footerVisible;
	public boolean dateTimeVisible;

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

		masterMapProvider = parser;

		this.styleLookup = elementFactory;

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

				resultType = slideModelType == 4 ? 19 : 2;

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
				float emu;
				float toPt;
				emu = emo.commonkit.number.NumberUtil2.toFloat(offEl.attributeValue("x"), 0);
				// Offsets are in EMUs, 12700 to a point, then scaled by pointScale. For example,
				// x=127000 gives 10 * pointScale.
				toPt = emu * emo.commonkit.Units.pointScale / 12700.0f;
				offsetX = toPt;
				emu = emo.commonkit.number.NumberUtil2.toFloat(offEl.attributeValue("y"), 0);
				toPt = emu * emo.commonkit.Units.pointScale / 12700.0f;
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
				float emu;
				float points;
				emu = emo.commonkit.number.NumberUtil2.toFloat(extEl.attributeValue("cx"), 0);
				points = emu * emo.commonkit.Units.pointScale / 12700.0f;
				shapeWidth = points;
				emu = emo.commonkit.number.NumberUtil2.toFloat(extEl.attributeValue("cy"), 0);
				points = emu * emo.commonkit.Units.pointScale / 12700.0f;
				shapeHeight = points;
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

			int presetType = PresetPatternMapper.lookupTagId(prstEl.attributeValue("prst"));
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
						emo.graphics.objects.ShapeAttributeUtils.createDefaultBrushAttrs(context.getShapeFactory().getAttrLib()));

			}

			// Factory attributes are copied only when nothing was inherited, the object is not a
			// master holder, and the factory has at least one attribute.
			if (!inheritPlaceHolderAttr(currentObject) && !currentObject.isMasterHolder()) {

				ShapeFactory helper = context.getShapeFactory();

				if (helper.getStyleCount() > 0) {

					currentObject.setFillAttLib(FillPaintKit.setFillOn(currentObject.getShareAttLib(),
							currentObject.getFillAttRow(), 0, false));

					currentObject.setLineAttLib(helper.getLineAttLib());

					currentObject
							.setLineOtherLib(FillPaintKit.setFillOn(helper.getAttrLib(), currentObject.getFillAttRow(),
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

				PresetPatternMapper.initArcData(prstEl, currentObject);

			}

			Element styleEl = (Element) emo.fc.html.HtmlUtils.findChildNode(shapeNode, "style");

			PresetPatternMapper.applyStyleRefs(context, currentObject, styleEl, fillStyles, bodyStyleNodes, deferredElements);

			if (((validateNode = (Node) emo.fc.html.HtmlUtils.findChildNode(prstEl, "avLst")) != null)
					&& (validateNode.getNodeType() != Node.ELEMENT_NODE)) {
				return;
			}
			Element avLstEl = (Element) emo.fc.html.HtmlUtils.findChildNode(prstEl, "avLst");

			if (avLstEl != null) {

				if (isConnectorGeom || isPolygonGeom) {

					adjustValues = PresetPatternMapper.readAdjustments(currentObject, avLstEl);

				} else if (rawCx != -1 && rawCy != -1 && rawCy != 0) {

					adjustValues = PresetPatternMapper.parseAdjustValues(currentObject, avLstEl, rawCx, rawCy);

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

				PresetPatternMapper.buildLinePath((Element) pathLstNode, oLine);

			} else {

				currentObject = null;

			}

			oLine.setLineType(0);

			if (currentObject != null) {

				ShapeReader.applyStyleDefaults(currentObject, context.getShapeFactory());

				emo.frame.shape.FcShapeLayout.applyDefaultStyle(currentObject);

				currentObject.setFcNeedBool(true);

				currentObject.setFirstPaint(true);

				if (aborted) {

					currentObject.setHorizontalFlip(true);

				}

				if (loaded) {

					currentObject.setVerticalFlip(true);

				}

				float degrees = (float) rotation;

				degrees /= 60000;

				currentObject.setRotateAngle(degrees);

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
						emo.graphics.objects.ShapeAttributeUtils.createDefaultBrushAttrs(context.getShapeFactory().getAttrLib()));

			}

			if (aborted) {

				currentObject.setHorizontalFlip(true);

			}

			if (loaded) {

				currentObject.setVerticalFlip(true);

			}

			float degrees = (float) rotation;

			degrees /= 60000;

			currentObject.setRotateAngle(degrees);

			currentObject.setFCReadFlag(true);

			currentObject.setFcNeedBool(true);

			currentObject.setFirstPaint(true);

			if (!inheritPlaceHolderAttr(currentObject) && !currentObject.isMasterHolder()) {

				ShapeFactory shapeFactory3 = context.getShapeFactory();

				if (shapeFactory3.getStyleCount() > 0) {

					currentObject.setFillAttLib(FillPaintKit.setFillOn(currentObject.getShareAttLib(),

							currentObject.getFillAttRow(), 0, false));

					currentObject.setLineAttLib(shapeFactory3.getLineAttLib());

					currentObject
							.setLineOtherLib(FillPaintKit.setFillOn(shapeFactory3.getAttrLib(), currentObject.getFillAttRow(),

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

			PresetPatternMapper.applyEffectList(effectLightEl, currentObject, context, null, -1);

		} else if (unused != null && unused[1] != null) {

			Node effectLst = (Node) unused[1];

			if (effectLst.getNodeType() == Node.ELEMENT_NODE) {

				PresetPatternMapper.applyEffectList((Element) unused[1],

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
					PresetPatternMapper.applyLineStyle(lnEl, currentObject, context, null, -1);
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

									currentObject.setFillAttLib(PresetPatternMapper.applyDefault(

											currentObject.getShareAttLib(), currentObject.getFillAttRow(),

											currentObject.getFillAttLib(), context, (Element) unused[0], relations,

											cacheKey, null, -1));

								}

							} else {

								currentObject.setFillAttLib(PresetPatternMapper.applyDefault(

										currentObject.getShareAttLib(), currentObject.getFillAttRow(),

										currentObject.getFillAttLib(), context, (Element) node1, relations,

										cacheKey, null, -1));

							}

							break;

						}

					}

				} else {

					currentObject.setFillAttLib(FillPaintKit

							.setFillOn(currentObject.getShareAttLib(),

									currentObject.getFillAttRow(), currentObject.getFillAttLib(), true));

				}

			}

		}

		PresetPatternMapper.applyScene3d(shapeEl, currentObject, context, unused != null ? (Element) unused[2] : null);

		// 处理特定预设形状的调整值
		if (isPolygonGeom) {

			applyCalloutAdjust(depth, currentObject, adjustValues);
		}

		if (dirty) {

			applyConnectorAdjust(depth, currentObject, adjustValues);

			if (currentObject != null) {

				// Entries are stored in the order {rowStart, colStart, rowEnd, colEnd}.
				cellRanges.put(currentObject, new int[] { rowStart, colStart, rowEnd, colEnd });

			}

		}

		// The geometry flags are cleared so they cannot affect the next shape.
		dirty = false;

		isPolygonGeom = false;

		isConnectorGeom = false;

	}


    private int pendingId = -1;

    int rowEnd;

    private Vector<Element> fillEls;

    private Vector<Element> renderLater;

    private boolean imgFlag;

    private void parseShape(String shape, Element sp, int pictureType, float[] para, Object[] context, ShapeAttrBuilder deviceAttr) {
        int columnID = -1;
        boolean useBgFill = false;
        if ("sp".equalsIgnoreCase(shape)) {
            String useBgFillVal = sp.attributeValue("useBgFill");
            // True only when the attribute is "1", compared case-insensitively; absent or any
            // other value gives false. Only sp elements are checked.
            useBgFill = useBgFillVal != null && !useBgFillVal.equalsIgnoreCase("0") && useBgFillVal.equalsIgnoreCase("1");
        }

        List shapeAtrArray = sp.content();
        Node txBody = null;
        String alt = null;
        Node lineRef = null;
        String lockAspectRatio = null;
        String noGrouping = null;
        String noRotation = null;
        String noSelection = null;
        if (shapeAtrArray != null) {
            placeholderType = 0;
            int size = shapeAtrArray.size();
            for (int i = 0; i < size; i++) {
                Element shapeAtr;
                // Text, comment and other non-element children are skipped.
                if ((shapeAtrArray.get(i) == null || ((Node) shapeAtrArray.get(i)).getNodeType() == 1)) {
                    shapeAtr = (Element) shapeAtrArray.get(i);
                } else {
                    continue;
                }
                String tag = shapeAtr.getName();
                // Non-visual properties must come before spPr: the lock flags, columnID and alt
                // read in the else branch are used only when spPr is reached, so if spPr comes
                // first they are ignored for this shape.
                if (!"nvSpPr".equalsIgnoreCase(tag) && !"nvCxnSpPr".equalsIgnoreCase(tag)) {
                    if ("spPr".equalsIgnoreCase(tag)) {
                        Element showAtr = shapeAtr;
                        buildShape(showAtr, pictureType, para, columnID, sp, context, useBgFill, alt);
                        if (lockAspectRatio != null) {
                            // Only "1" and "0" are applied; any other value leaves the object's
                            // current setting.
                            if (lockAspectRatio.equalsIgnoreCase("1")) { //1 :true  0:false
                                this.currentObject.setLockRatio(1);
                            } else if (lockAspectRatio.equalsIgnoreCase("0")) {
                                this.currentObject.setLockRatio(0);
                            }
                        }

                        // The attribute is a prohibition, so "1" disables grouping.
                        if (noGrouping != null) {
                            if (noGrouping.equalsIgnoreCase("1")) {
                                this.currentObject.setCanGroup(false);
                            } else if (noGrouping.equalsIgnoreCase("0")) {
                                this.currentObject.setCanGroup(true);
                            }
                        }

                        if (noRotation != null) {
                            if (noRotation.equalsIgnoreCase("1")) {
                                this.currentObject.setCanRotate(false);
                            } else if (noRotation.equalsIgnoreCase("0")) {
                                this.currentObject.setCanRotate(true);
                            }
                        }

                        if (noSelection != null) {
                            if (noSelection.equalsIgnoreCase("1")) {
                                this.currentObject.setCanSelectInProtect(false);
                            } else if (noSelection.equalsIgnoreCase("0")) {
                                this.currentObject.setCanSelectInProtect(true);
                            }
                        }
                    } else if ("style".equalsIgnoreCase(tag)) {
                        lineRef = shapeAtr;
                    } else if ("txBody".equalsIgnoreCase(tag)) {
                        txBody = shapeAtr;
                    } else if ("extLst".equalsIgnoreCase(tag)) {
                        // extension list is ignored
                    }
                } else if (HtmlUtils.findChildNode(shapeAtr, "cNvPr") == null || HtmlUtils.findChildNode(shapeAtr, "cNvPr").getNodeType() == 1) {
                    Element tmpShapeNode = (Element) HtmlUtils.findChildNode(shapeAtr, "cNvPr");
                    String tmpId;
                    // columnID stays -1 when the id attribute is missing.
                    if ((tmpId = tmpShapeNode.attributeValue("id")) != null) {
                        columnID = NumberUtil2.parseInt(tmpId);
                    }

                    alt = tmpShapeNode.attributeValue("descr");
                    clickLink = HtmlUtils.findChildNode(tmpShapeNode, "hlinkClick");
                    hlinkHoverNode = HtmlUtils.findChildNode(tmpShapeNode, "hlinkHover");
                    // A non-element nvPr skips the rest of this element, so the lock and connector
                    // data below it are not read.
                    if (HtmlUtils.findChildNode(shapeAtr, "nvPr") != null && HtmlUtils.findChildNode(shapeAtr, "nvPr").getNodeType() != 1) {
                        continue;
                    }
                    Element nvPr = (Element) HtmlUtils.findChildNode(shapeAtr, "nvPr");
                    String tempId;

                    if (nvPr != null) {
                        if (HtmlUtils.findChildNode(nvPr, "ph") != null && HtmlUtils.findChildNode(nvPr, "ph").getNodeType() != 1) {
                            continue;
                        }

                        Element phNode = (Element) HtmlUtils.findChildNode(nvPr, "ph");
                        if (phNode != null) {
                            placeholderType = parsePlaceholderType(phNode);
                            // A ph without idx gives 0; an idx above 10 or one that cannot be
                            // parsed gives -1.
                            pendingId = 0;
                            if ((tempId = phNode.attributeValue("idx")) != null) {
                                pendingId = NumberUtil2.parseInt(tempId, -1);
                                if (pendingId > 10) {
                                    pendingId = -1;
                                }
                            }
                        } else if (this.placeholderKey != null) {
                            this.placeholderKey = null;
                        }
                    }

                    if (HtmlUtils.findChildNode(shapeAtr, "cNvSpPr") != null && HtmlUtils.findChildNode(shapeAtr, "cNvSpPr").getNodeType() != 1) {
                        continue;
                    }

                    Element cNvSpPrNode = (Element) HtmlUtils.findChildNode(shapeAtr, "cNvSpPr");
                    if (cNvSpPrNode != null) {
                        if (HtmlUtils.findChildNode(cNvSpPrNode, "spLocks") != null && HtmlUtils.findChildNode(cNvSpPrNode, "spLocks").getNodeType() != 1) {
                            continue;
                        }

                        Element spLocksNode = (Element) HtmlUtils.findChildNode(cNvSpPrNode, "spLocks");
                        if (spLocksNode != null) {
                            lockAspectRatio = spLocksNode.attributeValue("noChangeAspect");
                            noGrouping = spLocksNode.attributeValue("noGrp");
                            noRotation = spLocksNode.attributeValue("noRot");
                            noSelection = spLocksNode.attributeValue("noSelect");
                        }
                    }

                    if (HtmlUtils.findChildNode(shapeAtr, "cNvCxnSpPr") != null && HtmlUtils.findChildNode(shapeAtr, "cNvCxnSpPr").getNodeType() != 1) {
                        continue;
                    }

                    Element stCxnNode;
                    Element cNvCxnSpPrNode = (Element) HtmlUtils.findChildNode(shapeAtr, "cNvCxnSpPr");
                    // The connection id goes into rowStart and rowEnd, and the site index into
                    // colStart and colEnd. An unparseable value gives -1, and a missing stCxn or
                    // endCxn leaves the earlier values.
                    if (cNvCxnSpPrNode != null && (HtmlUtils.findChildNode(cNvCxnSpPrNode, "stCxn") == null || HtmlUtils.findChildNode(cNvCxnSpPrNode, "stCxn").getNodeType() == 1)) {
                        if ((stCxnNode = (Element) HtmlUtils.findChildNode(cNvCxnSpPrNode, "stCxn")) != null) {
                            this.rowStart = NumberUtil2.parseInt(stCxnNode.attributeValue("id"), -1);
                            this.colStart = NumberUtil2.parseInt(stCxnNode.attributeValue("idx"), -1);
                        }

                        if ((HtmlUtils.findChildNode(cNvCxnSpPrNode, "endCxn") == null || HtmlUtils.findChildNode(cNvCxnSpPrNode, "endCxn").getNodeType() == 1) && (stCxnNode = (Element) HtmlUtils.findChildNode(cNvCxnSpPrNode, "endCxn")) != null) {
                            this.rowEnd = NumberUtil2.parseInt(stCxnNode.attributeValue("id"), -1);
                            this.colEnd = NumberUtil2.parseInt(stCxnNode.attributeValue("idx"), -1);
                        }
                    }
                }
            }


            ShapeObject transShow;
            // Post-processing runs only when buildShape left an object in currentObject.
            if (this.currentObject != null) {
                if (alt != null && alt.length() > 0) {
                    SolidObject objectWrap = this.currentObject;
                    if (objectWrap != null) {
                        objectWrap.setAlternativeText(alt);
                    }
                }

                this.applyActionLinks(this.currentObject, this.clickLink, this.hlinkHoverNode);

                {
                    // Types 3 and 4 become cell objects instead of being added to the slide. The
                    // id returned by setCellObject serves as both column number and object ID, so
                    // every map key set below uses it.
                    if (pictureType == 3 || pictureType == 4) {
                        // registered as a cell object instead of being added to the slide
                        this.currentObject.setParent(this.slide);
                        this.currentObject.setApplicationType(2);
                        int type = this.docModel.setCellObject(49, this.currentObject);
                        this.currentObject.setColumnNumber(type);
                        this.currentObject.setObjectID(type);
                    } else {
                        this.slide.addObject(this.currentObject);
                    }
                }

                transShow = null;
                // The text body and the pendingFlag are keyed by the created text shape's
                // column number when deviceAttr makes one, otherwise by the object's. pendingFlag is
                // reset so it applies to one text body only.
                if (txBody != null && txBody.getNodeType() == 1) {
                    if (deviceAttr != null) {
                        transShow = deviceAttr.createShape(sp, docModel, this.context);
                        if (transShow != null) {
                            this.slide.addObject(transShow);
                            ((HashMap) this.elementsByKey).put(transShow.getColumnNumber(), txBody);
                            this.flagMap.put(transShow.getColumnNumber(), this.pendingFlag);
                            this.pendingFlag = false;
                        }
                    } else {
                        ((HashMap) this.elementsByKey).put(this.currentObject.getColumnNumber(), txBody);
                        this.flagMap.put(this.currentObject.getColumnNumber(), this.pendingFlag);
                        this.pendingFlag = false;
                    }
                }

                if (lineRef != null && lineRef.getNodeType() == 1) {
                    ((HashMap) this.elementById).put(transShow != null ? transShow.getColumnNumber() : this.currentObject.getColumnNumber(), lineRef);
                }
                // This also covers a deviceAttr whose createShape returned null, which the branch
                // above leaves unregistered. In that case the text body goes under the object's
                // own key.
                if (txBody != null && txBody.getNodeType() == 1 && transShow == null) {
                    ((HashMap) this.elementsByKey).put(this.currentObject.getColumnNumber(), txBody);
                    this.flagMap.put(this.currentObject.getColumnNumber(), this.pendingFlag);
                    this.pendingFlag = false;
                }

                // With a created text shape, the style is stored under both keys, the text shape's
                // and the object's; without one, both writes use the same key.
                if (lineRef != null && lineRef.getNodeType() == 1) {
                    ((HashMap) this.elementById).put(this.currentObject.getColumnNumber(), lineRef);
                }
            }
        }

        // The placeholder type is applied only when nvPr held a ph that yielded a non-zero type.
        if (this.currentObject != null && placeholderType != 0) {
            applyPlaceHolderType();
        }
        // The key is the cNvPr id, or -1 when it is missing; a repeated id replaces the earlier
        // entry. The stored value is null when no object was built.
        this.objectsById.put(columnID, this.currentObject);
    }



    /**
     * Reads the x and y of a scale emphasis into a direction, a preset size index and a custom
     * factor.
     */
    private void parseEmphScale(Node emphNode, AnimationInfo animation) {
        Element scale = (Element) emphNode;
        String xValue = scale.attributeValue("x");
        String yValue = scale.attributeValue("y");
        // default = 150 000, reduced to hundredths of a percent
        int scaleX = Math.round(NumberUtil2.parseInt(xValue, 150000) / 10.0F);
        int scaleY = Math.round(NumberUtil2.parseInt(yValue, 150000) / 10.0F);

        // A value of 10000 means 100%, an unchanged axis. Unchanged y gives direction 0; unchanged
        // x gives direction 1, and scaleX takes scaleY so the size lookup uses the changed axis.
        // Both changed gives 2 and uses x.
        if (scaleY == 10000) {
            animation.setEmphScaleDirect(0);
        } else if (scaleX == 10000) {
            animation.setEmphScaleDirect(1);
            scaleX = scaleY;
        } else {
            animation.setEmphScaleDirect(2);
        }

        // Only these four sizes have a preset index; any other value gets -1 and relies on the
        // custom size below.
        if (scaleX == 2500) { //25%
            animation.setEmphScaleSize(0);
        } else if (scaleX == 5000) { //50%
            animation.setEmphScaleSize(1);
        } else if (scaleX == 15000) { //150%
            animation.setEmphScaleSize(2);
        } else if (scaleX == 40000) { //400%
            animation.setEmphScaleSize(3);
        } else {
            animation.setEmphScaleSize(-1);
        }

        // Rounded to hundredths of a percent, then turned into a factor. For example, 15000
        // becomes 150.00 and then 1.5, and 3333 becomes 33.33 and then 0.3333.
        BigDecimal bd = new BigDecimal(scaleX / 100.0F);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        animation.setEmphScaleCustomSize(bd.floatValue() / 100.0F);
    }

    /**
     * Maps the cTn dur of an animation node to a speed preset or a play time, depending on effect
     * type and index.
     */
    private void parseAnimSpeed(Node node, AnimationInfo ani) {
        Node cTn = HtmlUtils.findChildNode(node, "cTn");
        if (cTn != null && cTn.getNodeType() == 1) {
            String str = ((Element) cTn).attributeValue("dur"); //Length of time of animation.
            if (HtmlUtils.isNotEmpty(str)) {
                currentName = str;
                // Only the first indefinite duration after firstIndefinite is set gets speed 5;
                // all later ones get 6.
                if ("indefinite".equalsIgnoreCase(str)) {
                    if (firstIndefinite) {
                        ani.setSpeed(5);
                        firstIndefinite = false;
                    } else {
                        ani.setSpeed(6);
                    }
                    return;
                }
                // The dur value is whole milliseconds, so "500" gives 0.5 s; an unparseable value
                // gives -1, which is -0.001 s and matches no preset. Exact float comparison works
                // because float division is correctly rounded: 2733 / 1000 yields the same float
                // as the literal 2.733f.
                float time = (float) NumberUtil2.parseInt(str, -1) / 1000;  //millisecond
                int effectType = ani.getEffectType();
                int TranIndex = ani.getEffectIndex();
                // Each branch returns, even when no preset matches. Apart from indexes 42 and the
                // effect type 1 group, an unmatched duration leaves speed and play time unchanged.
                if (effectType == 0 && TranIndex == 34)
                {
                    if (time == 0.5f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 0.3f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 0.2f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.1f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.05f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 0 && TranIndex == 35)
                {
                    if (time == 4.555f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 2.733f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.822f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.911f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.456f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 0 && TranIndex == 36)
                {
                    if (time == 1.925f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.155f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 0.77f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.385f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.193f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 0 && TranIndex == 42)
                {
                    if (time == 2.275f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.365f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 0.91f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.455f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.228f) {
                        ani.setSpeed(4);  //4 极快
                    } else {
                        ani.setSpeed(-1);
                        // Durations without a preset keep a play time scaled by 2.2 and truncated
                        // to hundredths: 3 s gives 660, which becomes 6.6.
                        ani.setPlayTime((int) (time * 220) / 100f);
                    }
                    return;
                }
                if (effectType == 0 && (TranIndex == 37 || TranIndex == 43))
                {
                    if (time == 2.5f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.5f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.0f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.5f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.25f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 1 && (TranIndex == 13 || TranIndex == 14 || TranIndex == 24 || TranIndex == 25 || TranIndex == 27))
                {
                    if (time == 2.5f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.5f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.0f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.5f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.25f) {
                        ani.setSpeed(4);  //4 极快
                    } else {
                        ani.setSpeed(-1);
                        // Durations without a preset keep a doubled play time, so 0.75 s gives
                        // 1.5.
                        ani.setPlayTime(time * 2.0f);
                    }
                    return;
                }
                if (effectType == 1 && TranIndex == 23)
                {
                    if (time == 0.5f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 0.3f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 0.2f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.1f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.05f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 1 && TranIndex == 26)
                {
                    if (time == 4.75f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 2.85f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.9f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.95f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.475f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 2 && TranIndex == 34)
                {
                    if (time == 3.0f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.8f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.2f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.6f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.3f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                // The fastest step is 0.455 s here but 0.456 s for effect type 0, so these two
                // branches cannot be merged.
                if (effectType == 2 && TranIndex == 35)
                {
                    if (time == 4.555f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 2.733f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.822f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.911f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.455f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if (effectType == 2 && TranIndex == 36)
                {
                    if (time == 1.925f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.155f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 0.77f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.385f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.193f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }
                if ((effectType == 0 || effectType == 2) && TranIndex == 38)
                {
                    if (time == 4.0f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 2.4f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.6f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.8f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.4f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }

                if (effectType == 2 && TranIndex == 43)
                {
                    if (time == 2.5f) {
                        ani.setSpeed(0);  //0 慢
                    } else if (time == 1.5f) {
                        ani.setSpeed(1);  //1 中
                    } else if (time == 1.0f) {
                        ani.setSpeed(2); //2  快
                    } else if (time == 0.5f) {
                        ani.setSpeed(3); //3 很快
                    } else if (time == 0.25f) {
                        ani.setSpeed(4);  //4 极快
                    }
                    return;
                }

                // Every effect that reaches this point keeps its duration as play time. Only 5, 3,
                // 2, 1 and 0.5 s map to speeds 0 to 4, slow to fastest.
                ani.setPlayTime(time);
                int speedId = -1;
                if (time == 5.0f) {
                    speedId = 0;
                } else if (time == 3.0f) {
                    speedId = 1;
                } else if (time == 2.0f) {
                    speedId = 2;
                } else if (time == 1.0f) {
                    speedId = 3;
                } else if (time == 0.5) {
                    speedId = 4;
                } else {                  // user defined duration
                    speedId = -1;
                }
                ani.setSpeed(speedId);
            }
        }
    }

    /**
     * Copies bodyPr anchor, text direction and margins into the cell attributes.
     */
    private void parseBodyAttrs(Element bodyPr, DCellAttr cellAttr, int row, int col) {
        String textAnchorValue = bodyPr.attributeValue("anchor");
        String horCtrStr = bodyPr.attributeValue("anchorCtr");

        if ("ctr".equalsIgnoreCase(textAnchorValue)) {
            if ("1".equalsIgnoreCase(horCtrStr)) {
                cellAttr.hasHorAlign = true;
                // Centering sets both the alignment flag and context.forceCenterAlign. Without
                // it only horAlign is set to 0 and hasHorAlign is left as it was.
                cellAttr.horAlign = 2;
                context.forceCenterAlign = true;
            } else {
                //horCtr is 0
                cellAttr.horAlign = 0;
            }
            cellAttr.hasVerAlign = true;
            cellAttr.verAlign = 1;
        } else if ("b".equalsIgnoreCase(textAnchorValue)) {
            if ("1".equalsIgnoreCase(horCtrStr)) {
                cellAttr.hasHorAlign = true;
                cellAttr.horAlign = 2;
                context.forceCenterAlign = true;
            } else {
                //horCtr is 0
                cellAttr.horAlign = 0;
            }
            cellAttr.hasVerAlign = true;
            cellAttr.verAlign = 2;
        } else {
            //text anchor is under top
            if ("1".equalsIgnoreCase(horCtrStr)) {
                cellAttr.hasHorAlign = true;
                cellAttr.horAlign = 2;
                context.forceCenterAlign = true;
            } else {
                //horCtr is 0
                cellAttr.horAlign = 0;
            }
            // A top or missing anchor leaves hasVerAlign as it was.
            cellAttr.verAlign = 0;
        }

        String valignValue = bodyPr.attributeValue("vert");
        // The direction flag is always set, so a missing or unknown vert value becomes 0.
        cellAttr.hasTextDirection = true;
        if ("eaVert".equalsIgnoreCase(valignValue)) {
            cellAttr.textDirection = 1;
        } else if ("horz".equalsIgnoreCase(valignValue)) {
            cellAttr.textDirection = 0;
        } else if ("vert".equalsIgnoreCase(valignValue)) {
            cellAttr.textDirection = 3;
        } else if ("vert270".equalsIgnoreCase(valignValue)) {
            cellAttr.textDirection = 2;
        } else if ("wordArtVertRtl".equalsIgnoreCase(valignValue) || "wordArtVert".equalsIgnoreCase(valignValue)) {
            cellAttr.textDirection = 5;
        } else {
            cellAttr.textDirection = 0;
        }
        sheet.setExtAttrIndex(row, col, 16267, 0);

        cellAttr.hasTopIndent = true;
        // Margins are in EMU, at 12700 per point, and are stored in thousandths of a point with
        // truncation. For example, 91440 EMU gives 7200. A missing attribute takes the format's
        // default: 91440 EMU left and right, 45720 EMU top and bottom.
        cellAttr.topIndent = (int) (NumberUtil2.parseInt(bodyPr.attributeValue("marT"), 45720) * 1000f / 12700f);
        cellAttr.hasLeftIndent = true;
        cellAttr.leftIndent = (int) (NumberUtil2.parseInt(bodyPr.attributeValue("marL"), 91440) * 1000f / 12700f);
        cellAttr.hasBottomIndent = true;
        cellAttr.bottomIndent = (int) (NumberUtil2.parseInt(bodyPr.attributeValue("marB"), 45720) * 1000f / 12700f);
        cellAttr.hasRightIndent = true;
        cellAttr.rightIndent = (int) (NumberUtil2.parseInt(bodyPr.attributeValue("marR"), 91440) * 1000f / 12700f);
    }

    private IntList sizedRows;

    private int totalRowHeight;

    private EditDispatcher attrManager;

    private DoorsSheet auxSheet;

    private DoorsSheet hostSheet;

    private PptSlideImporter masterMapProvider;

    private ShapeComposer styleLookup;

    /**
     * Builds the table into a new FT sheet of the host workbook. It reads tblPr for style, effects
     * and fill, tblGrid for column widths, and tr for rows. The sheet, auxSheet, ranges and row
     * lists are fields, so buildRow and applyCellBorders always work on the table of the latest
     * call.
     */
    private void buildTable(Element table, SolidObject object, int frameHeight) {
        DoorsWorkbook parent = docModel.getParent();
        if ((workBook = (WorkBook) parent.getBook()) == null) {
            parent.setDocumentInfo(workBook = new WorkBook(parent));
        }
        // Every call adds a new FT sheet, even when the workbook already existed.
        this.auxSheet = (sheet = (Sheet) workBook.addFTSheet()).getAuxSheet();
        sheet.setSaveFlag(false);
        this.auxSheet.setSaveFlag(false);
        if (attrManager == null) {
            attrManager = (EditDispatcher) workBook.getLibSet();
        }
        DCellAttr reusableAttr = new DCellAttr();
        SharedAttrLib shareAttLib = object.getShareAttLib();
        int textAttRow = object.getTextAttRow();
        // The calls nest, so the innermost runs first. Each one takes the lib index returned by
        // the one inside it: wrap on, autosize on, shrink off, then all four insets set to 1.0.
        int textAttLib = TextAttrUtil.setBottomInset(shareAttLib, textAttRow,
                TextAttrUtil.setTopInset(shareAttLib, textAttRow,
                TextAttrUtil.setRightInset(shareAttLib, textAttRow,
                TextAttrUtil.setLeftInset(shareAttLib, textAttRow,
                TextAttrUtil.setShrink(shareAttLib, textAttRow,
                TextAttrUtil.setAutoSize(shareAttLib, textAttRow,
                TextAttrUtil.setWrap(shareAttLib, textAttRow, object.getTextAttLib(), true), true), false), 1.0F), 1.0F),
                1.0F), 1.0F);
        object.setPGFreeTable(true);
        object.setTextAttLib(textAttLib);
        object.setFillAttLib(FillPaintKit.setFillOn(shareAttLib, object.getFillAttRow(), object.getFillAttLib(), false));
        object.setLineOtherLib(FillPaintKit.setFillOn(shareAttLib, object.getFillAttRow(), object.getLineOtherLib(), false));
        // Routes parsed table text into the aux sheet for this object. It stays active until it is
        // reset near the end of this method, so the two calls must stay paired.
        this.styleLookup.switchMode(true, this.auxSheet, object);
        this.ranges = new Vector<>();
        int sheetId = sheet.getID();
        FTModel model = new FTModel();
        model.setStartRow(0);
        model.setStartCol(0);
        model.setSheetID(sheetId);
        int cellObjectIndex = docModel.setCellObject(89, model);
        Vector<Element> rows = new Vector<>();
        HashMap<Integer, Integer> widthMap = new HashMap<>();
        List<Node> children = table.content();
        // styleMap stays null unless tblPr has a non-empty tableStyleId. In that case cells get no
        // style borders or style text attributes.
        TableStyleParser styleMap = null;
        if (children != null) {
            int childCount = children.size();
            for (int i = 0; i < childCount; i++) {
                Node childNode = children.get(i);
                if (childNode == null || childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) childNode;
                    String name = child.getName();
                    if ("tblPr".equalsIgnoreCase(name)) {
                        Node styleIdNode = HtmlUtils.findChildNode(child, "tableStyleId");
                        if (styleIdNode != null) {
                            String styleId = styleIdNode.getText();
                            if (HtmlUtils.isNotEmpty(styleId)) {
                                // bandRow, bandCol, lastCol, firstCol, lastRow, firstRow, rtl
                                boolean[] options = new boolean[7];
                                String bandRow = child.attributeValue("bandRow");
                                // Each option is set only for "1" or "true" in any case. A missing
                                // attribute leaves it false.
                                if ("1".equalsIgnoreCase(bandRow) || "true".equalsIgnoreCase(bandRow)) {
                                    options[0] = true;
                                }
                                String bandCol = child.attributeValue("bandCol");
                                if ("1".equalsIgnoreCase(bandCol) || "true".equalsIgnoreCase(bandCol)) {
                                    options[1] = true;
                                }
                                String lastCol = child.attributeValue("lastCol");
                                if ("1".equalsIgnoreCase(lastCol) || "true".equalsIgnoreCase(lastCol)) {
                                    options[2] = true;
                                }
                                String firstCol = child.attributeValue("firstCol");
                                if ("1".equalsIgnoreCase(firstCol) || "true".equalsIgnoreCase(firstCol)) {
                                    options[3] = true;
                                }
                                String lastRow = child.attributeValue("lastRow");
                                if ("1".equalsIgnoreCase(lastRow) || "true".equalsIgnoreCase(lastRow)) {
                                    options[4] = true;
                                }
                                String firstRow = child.attributeValue("firstRow");
                                if ("1".equalsIgnoreCase(firstRow) || "true".equalsIgnoreCase(firstRow)) {
                                    options[5] = true;
                                }
                                String rtl = child.attributeValue("rtl");
                                if ("1".equalsIgnoreCase(rtl) || "true".equalsIgnoreCase(rtl)) {
                                    options[6] = true;
                                }
                                styleMap = this.masterMapProvider.getTableStyle(styleId, options);
                            }
                        }
                        // The direct fill below is set on the object after the table style and
                        // effects, so it is the fill lib left on the object.
                        Element styleElement;
                        if (styleMap != null && (styleElement = styleMap.getBackgroundElement()) != null) {
                            PresetPatternMapper.applyStyleRefs(this.context, object, styleElement,
                                    this.fillStyles, this.bodyStyleNodes, this.deferredElements);
                        }
                        Node effectList = HtmlUtils.findChildNode(child, "effectLst");
                        if (effectList != null) {
                            this.context.getFillReader().applyEffectList((Element) effectList, object, null, -1, false);
                        }
                        List<Node> props = child.content();
                        if (props != null) {
                            int propCount = props.size();
                            for (int j = 0; j < propCount; j++) {
                                Node prop = props.get(j);
                                if (prop == null || prop.getNodeType() == Node.ELEMENT_NODE) {
                                    String propName = prop.getName();
                                    if (propName != null && propName.endsWith("Fill")) {
                                        if (!"gradFill".equalsIgnoreCase(propName) && !"blipFill".equalsIgnoreCase(propName)) {
                                            "pattFill".equalsIgnoreCase(propName);
                                        }
                                        object.setFillAttLib(PresetPatternMapper.applyDefault(object.getShareAttLib(),
                                                object.getFillAttRow(), object.getFillAttLib(), this.context,
                                                (Element) prop, this.relations, null, null, -1));
                                        // Only the first child whose name ends in Fill is used.
                                        break;
                                    }
                                }
                            }
                        }
                    } else if ("tblGrid".equalsIgnoreCase(name)) {
                        List<Node> gridCols = child.content();
                        int gridColCount = gridCols.size();
                        for (int j = 0; j < gridColCount; j++) {
                            Node gridCol = gridCols.get(j);
                            if (gridCol != null && gridCol.getNodeType() == Node.ELEMENT_NODE
                                    && "gridCol".equalsIgnoreCase(gridCol.getName())) {
                                int width = NumberUtil2.toInt(((Element) gridCol).attributeValue("w"));
                                // EMU to thousandths of a point
                                sheet.setColExtAttrIndex(j, 16263, (int) (width * 1000.0F / 12700.0F));
                                // Raw EMU widths are kept so buildRow can add up the widths of
                                // spanned columns.
                                widthMap.put(j, width);
                            }
                        }
                    } else if ("tr".equalsIgnoreCase(name)) {
                        rows.add(child);
                    }
                }
            }
        }
        // Indices 1 to 6 are the same border slots applyCellBorders uses for left, right, top,
        // bottom and the two diagonals.
        reusableAttr.setBorderLineType(1, -2);
        reusableAttr.setBorderLineType(2, -2);
        reusableAttr.setBorderLineType(3, -2);
        reusableAttr.setBorderLineType(4, -2);
        reusableAttr.setBorderLineType(5, -2);
        reusableAttr.setBorderLineType(6, -2);
        sheet.setAttrIndex(this.attrManager.getAttrIndex2(reusableAttr));
        this.auxSheet.setDoorsUnit(203, 18, 0);
        this.auxSheet.setDoorsUnit(203, 19, ColorUtil.BORDER_COLOR.getRGB());
        this.auxSheet.setDoorsUnit(203, 20, 0.5F);
        this.auxSheet.setDoorsUnit(203, 21, 0);
        this.auxSheet.setDoorsUnit(203, 22, ColorUtil.BORDER_COLOR.getRGB());
        this.auxSheet.setDoorsUnit(203, 23, 0.5F);
        int rowCount = rows.size();
        List<Node> firstRowCells;
        // the column count is taken from the cells of the first row
        int colCount = 0;
        // Only the first row sets colCount. A later row with more TC cells still writes them, but
        // they fall outside the model's column range.
        if (rowCount > 0 && (firstRowCells = rows.get(0).content()) != null) {
            int cellCount = firstRowCells.size();
            for (int i = 0; i < cellCount; i++) {
                Node cellNode = firstRowCells.get(i);
                if ((cellNode == null || cellNode.getNodeType() == Node.ELEMENT_NODE)
                        && "TC".equalsIgnoreCase(((Element) cellNode).getName())) {
                    colCount++;
                }
            }
        }
        // These fields persist between calls, so they are reset here before any row adds to them.
        totalRowHeight = 0;
        if (sizedRows == null) {
            sizedRows = new IntList();
        } else {
            sizedRows.clear();
        }
        if (rowHeightList == null) {
            rowHeightList = new IntList();
        } else {
            rowHeightList.clear();
        }
        // Rows are built in order because covered cells look up ranges recorded by earlier rows.
        for (int i = 0; i < rowCount; i++) {
            buildRow(rows.get(i), i, reusableAttr, rowCount, colCount, styleMap, widthMap);
        }
        // Both lists were filled together in buildRow, so entry i of rowHeightList is the height
        // of row sizedRows.get(i). totalRowHeight sums the raw "h" values, so frameHeight must be
        // in the same unit as those attributes. When the explicit heights reach the frame, rows
        // are only flagged and keep the heights set in buildRow; otherwise each height is written
        // again. For example, h = 370840 gives 370840 * 1000 / 12700 = 29200.
        if (totalRowHeight >= frameHeight) {
            int sizedCount = sizedRows.size();
            for (int i = 0; i < sizedCount; i++) {
                sheet.setRowExtAttrIndex(sizedRows.get(i), 16269, 1);
            }
        } else {
            int sizedCount = sizedRows.size();
            for (int i = 0; i < sizedCount; i++) {
                sheet.setRowExtAttrIndex(sizedRows.get(i), 16269, 1);
                sheet.setRowExtAttrIndex(sizedRows.get(i), 16260,
                        (int) (rowHeightList.get(i) * 1000.0F / 12700.0F));
            }
        }
        // The model's end column is colCount, one past the last TC column, so it includes the
        // trailing cell buildRow writes at the end of each row. With no rows, the end row is -1.
        sheet.setCell(rowCount, colCount + 1, null, 1024);
        model.setEndRow(rowCount - 1);
        model.setEndCol(colCount);
        this.styleLookup.setRootOtherAttr(cellObjectIndex);
        if (this.ranges.size() > 0) {
            sheet.setMergeVector(this.ranges);
        }
        TableUtils.registerTable(
                (WPDocument) TextControl.getInstance().getTextEditor(docModel, 14).getDocument(), model);
        TableAttr tableAttr = model.getTableAttr();
        if (tableAttr == null) {
            tableAttr = new DefaultTableAttr(model);
        }
        // Autofit is turned off whether the attribute was already on the model or newly created.
        tableAttr.setAutoFit(false);
        model.setTableAttr(tableAttr);
        this.styleLookup.switchMode(false, null, null);
        // These values are set again after the model is attached, so the object holds them when
        // the refresh runs.
        object.setPGFreeTable(true);
        object.setTextAttLib(textAttLib);
        TableUtils.clearRowFlags(model);
    }

    /**
     * Returns the number of TC cells written, or 1 when the row has no content list. ranges,
     * sizedRows and rowHeightList must already be set up by buildTable.
     */
    private int buildRow(Element row, int rowIndex, DCellAttr reusableAttr,
            int rowCount, int colCount, TableStyleParser styleMap,
            HashMap<Integer, Integer> widthMap) {
        String heightStr = row.attributeValue("h");
        if (heightStr != null) {
            int rowHeight = NumberUtil2.toInt(heightStr);
            // sizedRows and rowHeightList are appended together so that the same index in each
            // refers to the same row.
            sizedRows.add(rowIndex);
            totalRowHeight += rowHeight;
            rowHeightList.add(rowHeight);
            sheet.setRowExtAttrIndex(rowIndex, 16260,
                    (int) (rowHeight * 1000.0F / 12700.0F));
        }
        List<Node> cells = row.content();
        if (cells == null) {
            return 1;
        }
        // One Cell is used for every setCellForRead in this row, then written as the row's
        // trailing cell.
        Cell reusableCell = new Cell();
        int cellCount = cells.size();
        // Every TC counts as a column, covered cells included, so the n-th TC maps to grid column
        // n.
        int colIndex = 0;
        for (int i = 0; i < cellCount; i++) {
            Node cellNode = cells.get(i);
            if (cellNode != null) {
                if (cellNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
            }
            Element cell = (Element) cellNode;
            if ("TC".equalsIgnoreCase(cell.getName())) {
                int gridSpan = NumberUtil2.parseInt(cell.attributeValue("gridSpan"),
                        0);
                int rowSpan = NumberUtil2.parseInt(cell.attributeValue("rowSpan"),
                        0);
                String hMerge = cell.attributeValue("hMerge");
                String vMerge = cell.attributeValue("vMerge");
                boolean isMerged = false;
                sheet.setCellForRead(rowIndex, colIndex, reusableCell);
                int formatIndex;
                // A cell covered by a merge only takes the attribute index of the range anchor
                // when an earlier cell in this or a previous row recorded a range that contains
                // it. That is why rows must be built in document order. Only the exact value "1"
                // marks a covered cell. If no range contains it, isMerged stays false and the cell
                // gets its own attributes below.
                if ("1".equalsIgnoreCase(hMerge)
                        || "1".equalsIgnoreCase(vMerge)) {
                    int rangeCount = this.ranges.size();
                    formatIndex = -1;
                    for (int j = 0; j < rangeCount; j++) {
                        BasicRange range = this.ranges.elementAt(j);
                        if (rowIndex >= range.getStartRow()
                                && rowIndex <= range.getEndRow()
                                && colIndex >= range.getStartColumn()
                                && colIndex <= range.getEndColumn()) {
                            formatIndex = sheet.getAttrIndex(
                                    range.getStartRow(),
                                    range.getStartColumn());
                            isMerged = true;
                            break;
                        }
                    }
                    if (formatIndex != -1) {
                        sheet.setAttrIndex(rowIndex, colIndex, formatIndex,
                                1024);
                    }
                }
                if (!isMerged) {
                    // reusableAttr is shared across cells, so it is cleared and its default
                    // borders restored for each cell.
                    reusableAttr.clear();
                    reusableAttr.setBorderLineType(1, -2);
                    reusableAttr.setBorderLineType(2, -2);
                    reusableAttr.setBorderLineType(3, -2);
                    reusableAttr.setBorderLineType(4, -2);
                    reusableAttr.setBorderLineType(5, -2);
                    reusableAttr.setBorderLineType(6, -2);
                    // hMerge cells skip style borders, tcPr and text. vMerge cells still get style
                    // borders and tcPr, but their text is skipped at the vMerge check below.
                    if (!"1".equalsIgnoreCase(hMerge)) {
                        this.context.inTable = false;
                        this.context.inCellFill = false;
                        // With noInsideVBorder, the left border is kept only on the first column
                        // and the right only on the last. With noInsideHBorder, the top border is
                        // kept only on the first row, and the bottom only on the first and last
                        // rows.
                        if (styleMap != null) {
                            DCellAttr styleAttr = styleMap
                                    .getCellAttrs(rowCount, colCount, rowIndex,
                                            colIndex);
                            if (styleAttr != null) {
                                Color leftColor = styleAttr.lbColor;
                                if (leftColor != null
                                        && (!styleMap.noInsideVBorder
                                                || colIndex == 0)) {
                                    reusableAttr.hasLeftB = true;
                                    reusableAttr.lbColor = leftColor;
                                    reusableAttr.lbWidth = styleAttr.lbWidth;
                                    reusableAttr.lbType = styleAttr.lbType;
                                }
                                Color rightColor = styleAttr.rbColor;
                                if (rightColor != null
                                        && (!styleMap.noInsideVBorder
                                                || colCount == colIndex + 1)) {
                                    reusableAttr.hasRightB = true;
                                    reusableAttr.rbColor = rightColor;
                                    reusableAttr.rbWidth = styleAttr.rbWidth;
                                    reusableAttr.rbType = styleAttr.rbType;
                                }
                                Color topColor = styleAttr.tbColor;
                                if (topColor != null
                                        && (!styleMap.noInsideHBorder
                                                || rowIndex == 0)) {
                                    reusableAttr.hasTopB = true;
                                    reusableAttr.tbType = styleAttr.tbType;
                                    reusableAttr.tbWidth = styleAttr.tbWidth;
                                    reusableAttr.tbColor = topColor;
                                }
                                Color bottomColor = styleAttr.bbColor;
                                if (bottomColor != null
                                        && (!styleMap.noInsideHBorder
                                                || rowIndex == 0
                                                || rowCount == rowIndex + 1)) {
                                    reusableAttr.hasBottomB = true;
                                    reusableAttr.bbType = styleAttr.bbType;
                                    reusableAttr.bbWidth = styleAttr.bbWidth;
                                    reusableAttr.bbColor = bottomColor;
                                }
                                Color topLeftColor = styleAttr.ltbColor;
                                if (topLeftColor != null) {
                                    reusableAttr.hasLTopB = true;
                                    reusableAttr.ltbColor = topLeftColor;
                                }
                                Color topRightColor = styleAttr.rtbColor;
                                if (topRightColor != null) {
                                    reusableAttr.hasRTopB = true;
                                    reusableAttr.rtbColor = topRightColor;
                                }
                                int fillIndex = styleAttr.fillIndex;
                                if (fillIndex != 0) {
                                    reusableAttr.hasFillEffect = true;
                                    reusableAttr.fillIndex = fillIndex;
                                }
                            }
                        }
                        // Whichever branch runs, parseBodyAttrs is applied, because
                        // applyCellBorders calls it before reading border and fill children.
                        Node tcPr = HtmlUtils.findChildNode(cell, "tcPr");
                        Element tcPrElement;
                        if (tcPr == null
                                || tcPr.getNodeType() != Node.ELEMENT_NODE
                                || (tcPrElement = (Element) tcPr)
                                        .content() == null) {
                            if (tcPr != null && tcPr
                                    .getNodeType() == Node.ELEMENT_NODE) {
                                parseBodyAttrs((Element) tcPr, reusableAttr,
                                        rowIndex, colIndex);
                            }
                        } else {
                            applyCellBorders(tcPrElement, reusableAttr, rowIndex,
                                    colIndex);
                        }
                        if (!"1".equalsIgnoreCase(vMerge)) {
                            Node txBody = HtmlUtils.findChildNode(cell, "txBody");
                            if (txBody != null
                                    && txBody.getNodeType() == Node.ELEMENT_NODE) {
                                Vector<ESimpleAttributeSet> attrVector;
                                // Style text attributes are merged onto a copy of the first master
                                // text style and passed as a one-element vector. Without them, the
                                // master styles are passed as they are.
                                if (styleMap != null) {
                                    ESimpleAttributeSet cellTextAttrs = styleMap
                                            .getCellTextAttrs(rowCount, colCount,
                                                    rowIndex, colIndex);
                                    if (cellTextAttrs != null) {
                                        Vector<ESimpleAttributeSet> masterMap = this.masterMapProvider
                                                .getSlideStyles(this.slide);
                                        ESimpleAttributeSet firstSet = null;
                                        if (masterMap != null
                                                && masterMap.size() > 0) {
                                            // Cloning keeps the merge from altering the master
                                            // text style shared by other cells.
                                            firstSet = (ESimpleAttributeSet) masterMap
                                                    .get(0).clone();
                                        }
                                        if (firstSet != null) {
                                            AttributeUtil.addAttributes(firstSet,
                                                    cellTextAttrs);
                                            cellTextAttrs = firstSet;
                                        }
                                        attrVector = new Vector<>(1);
                                        attrVector.add(cellTextAttrs);
                                    } else {
                                        attrVector = this.masterMapProvider
                                                .getSlideStyles(this.slide);
                                    }
                                } else {
                                    attrVector = this.masterMapProvider
                                            .getSlideStyles(this.slide);
                                }
                                this.context.getTextReader().parseTextBody(null, (Element) txBody,
                                        this.sheet, this.relations, true,
                                        attrVector, false, -1);
                                // A column of -1 means none, and nothing is recorded then.
                                if (this.styleLookup.getColumn() != -1) {
                                    this.sheet.setExtAttrIndex(rowIndex, colIndex,
                                            32708,
                                            this.styleLookup.getColumn());
                                }
                            }
                        }
                    }
                    // A range is recorded only on the anchor cell, never on a covered one. Missing
                    // spans arrive as 0 and are raised to 1 here, so gridSpan 2 with no rowSpan
                    // gives the range (r, c) to (r, c + 1).
                    if (rowSpan > 1 || gridSpan > 1) {
                        if (!"1".equalsIgnoreCase(hMerge)
                                && !"1".equalsIgnoreCase(vMerge)) {
                            if (rowSpan == 0) {
                                rowSpan = 1;
                            }
                            if (gridSpan == 0) {
                                gridSpan = 1;
                            }
                            this.ranges.add(new BasicRange(rowIndex, colIndex,
                                    rowIndex + rowSpan - 1,
                                    colIndex + gridSpan - 1));
                            reusableAttr.setMerge = true;
                            reusableAttr.isMerge = true;
                        }
                    }
                    // A spanning cell gets the sum of the grid widths it covers, and columns past
                    // the end of the grid are skipped. For example, 1270000 + 635000 = 1905000 EMU
                    // becomes 1905000 * 1000 / 12700 = 150000.
                    if (widthMap.get(colIndex) != null) {
                        int width = widthMap.get(colIndex);
                        if (gridSpan > 1) {
                            int totalWidth = widthMap.size();
                            for (int m = 1; m <= gridSpan - 1; m++) {
                                int nextIndex = colIndex + m;
                                if (nextIndex < totalWidth) {
                                    width += widthMap.get(nextIndex);
                                }
                            }
                        }
                        TableUtils.setCellExtAttr(this.sheet, rowIndex, colIndex,
                                16265,
                                (int) (width * 1000.0F / 12700.0F));
                    }
                    // Only cells that are not covered reach here. Covered cells already received
                    // the anchor's attribute index.
                    sheet.setAttrIndex(rowIndex, colIndex,
                            this.attrManager.getAttrIndex2(reusableAttr),
                            1024);
                }
                colIndex++;
            }
        }
        // The trailing cell sits at column colIndex, one past the last TC of this row.
        sheet.setCell(rowIndex, colIndex, reusableCell, 1024);
        this.styleLookup.appendTrailingNewline();
        sheet.setExtAttrIndex(rowIndex, colIndex,
                32708, this.styleLookup.getColumn());
        this.context.inTable = false;
        return colIndex;
    }

    /**
     * Maps lnL, lnR, lnT, lnB, lnTlToBr and lnBlToTr to border indices 1 to 6, and any *Fill child
     * to a fill in the workbook's shared lib. When several fills appear, the last one wins. Body
     * attributes are parsed first, so border and fill children are applied after them.
     */
    private void applyCellBorders(Element container, DCellAttr attr,
            int rowIndex, int colIndex) {
        parseBodyAttrs(container, attr, rowIndex, colIndex);
        List<Node> children = container.content();
        if (children == null) {
            return;
        }
        int fillIndex = -1;
        int childCount = children.size();
        for (int i = 0; i < childCount; i++) {
            Node child = children.get(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) child;
                String tagName = element.getName();
                if ("lnL".equalsIgnoreCase(tagName)) {
                    applyBorder(element, 1, attr);
                } else if ("lnR".equalsIgnoreCase(tagName)) {
                    applyBorder(element, 2, attr);
                } else if ("lnT".equalsIgnoreCase(tagName)) {
                    applyBorder(element, 3, attr);
                } else if ("lnB".equalsIgnoreCase(tagName)) {
                    applyBorder(element, 4, attr);
                } else if ("lnTlToBr".equalsIgnoreCase(tagName)) {
                    applyBorder(element, 5, attr);
                } else if ("lnBlToTr".equalsIgnoreCase(tagName)) {
                    applyBorder(element, 6, attr);
                } else if (tagName != null && tagName.endsWith("Fill")
                        && !"blipFill".equalsIgnoreCase(tagName)) {
                    // inCellFill is true only while a non-picture fill is parsed. Picture fills
                    // are parsed with the relationships instead, which they need to resolve their
                    // image reference.
                    this.context.inCellFill = true;
                    fillIndex = PresetPatternMapper.applyDefault(
                            this.workBook.getSharedAttrLib(),
                            268435479, -1, this.context,
                            element, null, null, null, -1);
                    // Only an opacity of exactly 50 sets this cell flag.
                    if (FillPaintKit.getTransparency(
                            this.workBook.getSharedAttrLib(),
                            268435479, fillIndex) == 50) {
                        TableUtils.setCellExtAttr(this.sheet, rowIndex, colIndex,
                                16609, 1);
                    }
                    this.context.inCellFill = false;
                } else if (tagName != null && tagName.endsWith("Fill")
                        && "blipFill".equalsIgnoreCase(tagName)) {
                    fillIndex = PresetPatternMapper.applyDefault(
                            this.workBook.getSharedAttrLib(),
                            268435479, -1, this.context,
                            element, this.relations, null, null, -1);
                }
            }
        }
        // A fill found here replaces any fill index the table style put on attr. When none is
        // found, -1 leaves attr's fill as it was.
        if (fillIndex != -1) {
            attr.hasFillEffect = true;
            attr.fillIndex = fillIndex;
        }
    }

   private Vector<Element> savedElements;

   private Vector<Element> queuedElements;

   private Vector<Element> heldElements;

   private Vector<Element> extraElements;

   boolean parsing = false;

   boolean parsed = false;

   private CompositeObject parseGroup(Element element, int level, Object[] attrs, float[] scales) {
      ArrayList children = new ArrayList();
      List content = element.content();
      float[] scaleFactors = new float[]{1.0F, 1.0F, 1.0F, 1.0F};
      Object[] groupAttrs = new Object[3];

      float offX = 0.0F;
      float offY = 0.0F;
      float extX = 0.0F;
      float extY = 0.0F;
      float chOffX = 0.0F;
      float chOffY = 0.0F;
      float chExtX = 0.0F;
      float chExtY = 0.0F;
      int objectId = -1;
      String name = null;
      String altText = null;
      String title = null;
      boolean flipH = false;
      boolean flipV = false;
      int rotation = 0;

      if (content != null) {
         int size = content.size();

         for(int i = 0; i < size; ++i) {
            if (((Node)content.get(i)).getNodeType() == 1) {
               Element child = (Element)content.get(i);
               String nodeName = child.getName();
               if ("nvGrpSpPr".equalsIgnoreCase(nodeName)) {
                  // A missing cNvPr is allowed, but one that is present and not an element skips
                  // the id and name.
                  if (HtmlUtils.findChildNode(child, "cNvPr") == null || HtmlUtils.findChildNode(child, "cNvPr").getNodeType() == 1) {
                     Element cNvPr = (Element)HtmlUtils.findChildNode(child, "cNvPr");
                     if (cNvPr != null) {
                        objectId = NumberUtil2.parseInt(cNvPr.attributeValue("id"), -1);
                        name = cNvPr.attributeValue("name");
                        altText = cNvPr.attributeValue("descr");
                        title = cNvPr.attributeValue("title");
                     }
                  }
               } else if ("grpSpPr".equalsIgnoreCase(nodeName)) {
                  if (HtmlUtils.findChildNode(child, "xfrm") == null || HtmlUtils.findChildNode(child, "xfrm").getNodeType() == 1) {
                     Element xfrm = (Element)HtmlUtils.findChildNode(child, "xfrm");
                     if (xfrm != null) {
                        // A transform part that is not an element skips the rest of this group property node
                        if (HtmlUtils.findChildNode(xfrm, "off") != null && HtmlUtils.findChildNode(xfrm, "off").getNodeType() != 1) {
                           continue;
                        }

                        // EMU values are converted to points (12700 EMU per point) and then scaled
                        Element off = (Element)HtmlUtils.findChildNode(xfrm, "off");
                        if (off != null) {
                           int rawX = NumberUtil2.parseInt(off.attributeValue("x"), 0);
                           offX = (float)rawX / 12700.0F * Units.scale;
                           int rawY = NumberUtil2.parseInt(off.attributeValue("y"), 0);
                           offY = (float)rawY / 12700.0F * Units.scale;
                        }

                        if (HtmlUtils.findChildNode(xfrm, "ext") != null && HtmlUtils.findChildNode(xfrm, "ext").getNodeType() != 1) {
                           continue;
                        }

                        Element ext = (Element)HtmlUtils.findChildNode(xfrm, "ext");
                        if (ext != null) {
                           int rawCx = NumberUtil2.parseInt(ext.attributeValue("cx"), 0);
                           extX = (float)rawCx / 12700.0F * Units.scale;
                           int rawCy = NumberUtil2.parseInt(ext.attributeValue("cy"), 0);
                           extY = (float)rawCy / 12700.0F * Units.scale;
                        }

                        if (HtmlUtils.findChildNode(xfrm, "chOff") != null && HtmlUtils.findChildNode(xfrm, "chOff").getNodeType() != 1) {
                           continue;
                        }

                        Element chOff = (Element)HtmlUtils.findChildNode(xfrm, "chOff");
                        if (chOff != null) {
                           int rawX = NumberUtil2.parseInt(chOff.attributeValue("x"), 0);
                           chOffX = (float)rawX / 12700.0F * Units.scale;
                           int rawY = NumberUtil2.parseInt(chOff.attributeValue("y"), 0);
                           chOffY = (float)rawY / 12700.0F * Units.scale;
                        }

                        if (HtmlUtils.findChildNode(xfrm, "chExt") != null && HtmlUtils.findChildNode(xfrm, "chExt").getNodeType() != 1) {
                           continue;
                        }

                        Element chExt = (Element)HtmlUtils.findChildNode(xfrm, "chExt");
                        if (chExt != null) {
                           int rawCx = NumberUtil2.parseInt(chExt.attributeValue("cx"), 0);
                           chExtX = (float)rawCx / 12700.0F * Units.scale;
                           int rawCy = NumberUtil2.parseInt(chExt.attributeValue("cy"), 0);
                           chExtY = (float)rawCy / 12700.0F * Units.scale;
                        }

                        // Only the value 1 counts as a flip. A missing or other value clears it.
                        int flipHValue = NumberUtil2.parseInt(xfrm.attributeValue("flipH"), 0);
                        if (flipHValue == 1) {
                           flipH = true;
                        } else {
                           flipH = false;
                        }

                        int flipVValue = NumberUtil2.parseInt(xfrm.attributeValue("flipV"), 0);
                        if (flipVValue == 1) {
                           flipV = true;
                        } else {
                           flipV = false;
                        }

                        rotation = NumberUtil2.parseInt(xfrm.attributeValue("rot"), 0);
                        // A single flip mirrors the rotation direction
                        if ((flipH ? !flipV : flipV)) {
                           rotation = 21600000 - rotation;
                        }
                     }

                     // Slot 2 holds the 3D scene, and a scene inherited from the parent wins over
                     // the group's own. Slot 1 holds effects, and the group's own effectLst wins
                     // over the parent's.
                     if (attrs != null && attrs[2] != null) {
                        groupAttrs[2] = attrs[2];
                     } else if (HtmlUtils.findChildNode(child, "scene3d") != null && HtmlUtils.findChildNode(child, "scene3d").getNodeType() == 1) {
                        groupAttrs[2] = HtmlUtils.findChildNode(child, "scene3d");
                     }

                     Element effectLst = child.element("effectLst");
                     if (effectLst != null) {
                        groupAttrs[1] = effectLst;
                     } else if (attrs != null) {
                        groupAttrs[1] = attrs[1];
                     }

                     List attrsContent = child.content();
                     if (attrsContent != null) {
                        int attrsSize = attrsContent.size();

                        for(int j = 0; j < attrsSize; ++j) {
                           Node attr = (Node)attrsContent.get(j);
                           if (attr.getNodeType() == 1) {
                              String attrName = attr.getName();
                              if (attrName != null) {
                                 // Slot 0 holds the fill. grpFill takes the parent's fill, and any
                                 // other *Fill element is used as is. The last fill element in
                                 // document order wins.
                                 if ("grpFill".equalsIgnoreCase(attrName)) {
                                    if (attrs != null) {
                                       groupAttrs[0] = attrs[0];
                                    }
                                 } else if (attrName.endsWith("Fill")) {
                                    groupAttrs[0] = (Element)attr;
                                 }
                              }
                           }
                        }
                     }
                  }
               } else {
                  SolidObject child2;
                  if ("grpSp".equalsIgnoreCase(nodeName)) {
                     CompositeObject childGroup = this.parseGroup(child, 4, groupAttrs, scaleFactors);
                     child2 = childGroup;
                     if (childGroup == null || childGroup.getDirectChild() == null) {
                        continue;
                     }
                  } else if ("AlternateContent".equals(nodeName)) {
                     // AlternateContent children get the caller's scales and attributes, not this
                     // group's fill, effect and scene slots.
                     child2 = this.readChoiceShape(child, 4, scales, attrs);
                     if (child2 == null) {
                        continue;
                     }
                  } else {
                     // Records the group offset read so far for the child about to be parsed. A
                     // grpSpPr that comes after this child in the document has not been read yet,
                     // so the child then sees 0, 0.
                     this.scaleFactors = new float[]{offX, offY};
                     child2 = this.getSolidObject(child, 3, groupAttrs, scaleFactors);
                     if (child2 == null) {
                        continue;
                     }
                  }

                  children.add(child2);
               }
            }
         }
      }

      int count = children.size();
      Group group = new Group(this.docModel, count, null);
      group.setFCReadFlag(true);
      // One slot per child, filled in child order with its column number. It relies on the group
      // being built with count slots.
      int[] color = group.getSubByPointer();
      // Every direct child is regrouped under the current counter value. The counter is bumped
      // once after the loop, so the next group gets a fresh id. Nested groups were parsed earlier,
      // so they hold lower ids.
      int groupId = ShapeHelper.groupIdCounter;

      int id;
      for(id = 0; id < count; ++id) {
         SolidObject obj = (SolidObject)children.get(id);
         // Groups without a direct child skip regrouping, but their column number is still
         // recorded.
         if (obj.isGroup() && obj.getDirectChild() == null) {
            ;
         } else {
            ShapeUndoEditKit.regroupObject(obj, groupId, false);
         }

         color[id] = obj.getColumnNumber();
      }

      ++ShapeHelper.groupIdCounter;
      ShapeReader.applyStyleDefaults(group, this.context.getShapeFactory());
      FcShapeLayout.applyDefaultStyle(group);
      // An id of -1 means cNvPr was missing or its id did not parse. Then name and alt text are
      // not set and the group is not indexed.
      if (objectId != -1) {
         group.setObjectID(objectId);
         group.setName(name);
         if (altText != null && altText.length() > 0) {
            group.setAlternativeText(altText);
         }

         if (title != null && title.length() > 0) {
            group.setAlternativeTextTitle(title);
         }

         this.objectsById.put(objectId, group);
      }

      // Must be reassigned after the children are parsed, because a nested parseGroup leaves
      // currentObject pointing at the inner group.
      this.currentObject = group;
      if (flipH) {
         group.setHorizontalFlip(true);
      }

      if (flipV) {
         group.setVerticalFlip(true);
      }

      if (this.slide != null) {
         id = -1;
         if (level == 4) {
            group.setParent(this.slide);
            group.setApplicationType(2);
            id = this.docModel.setCellObject(49, group);
            group.setColumnNumber(id);
            // For nested groups the cell id replaces the file id as object ID. objectsById stays
            // keyed by the file id.
            group.setObjectID(id);
         } else {
            this.slide.addObject(group);
            int type = this.slide.getModelType();
            if (type == 0 || type == 3 || type == 1 || type == 2) {
               group.setTemplateObj(true);
            }
         }
      }

      for(id = 0; id < count; ++id) {
         ((SolidObject)children.get(id)).setParentObject(group);
      }

      this.currentObject.setRotateAngle((float)rotation / 60000.0F);
      // Child-space values use the factor array passed down to the children. The group's own
      // bounds below use the caller's scales.
      chOffX *= scaleFactors[0];
      chOffY *= scaleFactors[1];
      chExtX *= scaleFactors[2];
      chExtY *= scaleFactors[3];
      // Takes start and end corners, whereas setBounds takes origin and size. chOff 10,20 with
      // chExt 100,50 ends at 110,70.
      this.currentObject.setStartEnd(chOffX, chOffY, chOffX + chExtX, chOffY + chExtY, true);
      offX = offX * scales[0];
      offY = offY * scales[1];
      extX = extX * scales[2];
      extY = extY * scales[3];
      this.currentObject.setBounds(offX, offY, extX, extY);
      // Flip runs after the bounds are final, so the mirror uses the finished geometry.
      if (flipH || flipV) {
         RotateOrFlipSupport.flipShape(this.currentObject, flipH, flipV);
      }

      // The read flag is held for the whole build and cleared just before the group is returned.
      group.setFCReadFlag(false);
      return group;
   }

   private void applyActionLinks(SolidObject shape, Node hlinkClickNode, Node hlinkHoverNode) {
      if (hlinkClickNode != null && hlinkClickNode.getNodeType() == 1) {
         // Click actions are parsed with mode 0 and stored with true, hover actions with mode 1
         // and false. Non-element nodes and null results leave the shape unchanged.
         ActionInfo info = this.context.getTextReader().parseHyperlinkAction((Element)hlinkClickNode, 0);
         if (info != null) {
            ShapeKindCheck.setActionInfo(shape, true, info);
         }
      }

      if (hlinkHoverNode != null && hlinkHoverNode.getNodeType() == 1) {
         ActionInfo info = this.context.getTextReader().parseHyperlinkAction((Element)hlinkHoverNode, 1);
         if (info != null) {
            ShapeKindCheck.setActionInfo(shape, false, info);
         }
      }
   }

   private boolean inheritPlaceHolderAttr(SolidObject shape) {
      // Applies only to model type 4 and needs a shape stored under placeholderKey. The seven
      // library indexes are passed in this fixed order.
      if (this.slide.getModelType() == 4) {
         SolidObject holder = this.shapesByName.get(this.placeholderKey);
         if (holder != null) {
            int[] attrs = new int[]{holder.getFillAttLib(), holder.getLineAttLib(), holder.getShadowAttLib(), holder.getThreeDAttLib(), holder.getSharedAttrIndex(), holder.getTextAttLib(), holder.getLineOtherLib()};
            shape.setParentLib(attrs, null);
            // Text flags are copied only for shapes with a placeholder type above 0.
            if (shape.getPlaceHolderType() > 0) {
               if (TextAttrUtil.isInherited(holder.getShareAttLib(), holder.getTextAttRow(), holder.getTextAttLib())) {
                  int textLib = TextAttrUtil.resetTextAttr(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), true);
                  shape.setTextAttLib(textLib);
               }

               int val = TextAttrUtil.getTextAttrFlag(holder.getShareAttLib(), holder.getTextAttRow(), holder.getTextAttLib());
               if (val == 1) {
                  int textLib = TextAttrUtil.setTextAttrFlag(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), val);
                  shape.setTextAttLib(textLib);
               }
            }

            // Set, and true returned, only when a stored holder was found.
            this.pendingFlag = true;
            return true;
         }
      }

      return false;
   }

   private void setPlaceHolderBounds(SolidObject shape, float x1, float y1, float x2, float y2) {
      float startX = x1;
      float startY = y1;
      float endX = x1 + x2;
      float endY = y1 + y2;
      // Fallback bounds are looked up only when all four inputs are zero. The last two inputs are
      // width and height, not end points.
      if (x1 == 0.0F && y1 == 0.0F && x2 == 0.0F && y2 == 0.0F) {
         int type = this.slide.getModelType();
         if (this.placeholderKey != null) {
            String fallbackKey = "0bodynull1";
            if (type == 4) {
               SolidObject templateShape = null;
               templateShape = this.shapesByName.get(this.placeholderKey);
               if (templateShape == null) {
                  String prevPlaceHolderKey = this.placeholderKey;
                  String placeHolderKey = prevPlaceHolderKey;
                  // The key's first character is a prefix. Only the rest is compared when mapping
                  // unknown keys to a stored fallback name.
                  if ("nullnull1".equalsIgnoreCase(prevPlaceHolderKey.substring(1))) {
                     placeHolderKey = fallbackKey;
                  } else if ("bodyvert1".equalsIgnoreCase(this.placeholderKey.substring(1))) {
                     placeHolderKey = fallbackKey;
                  } else if ("bodynull1".equalsIgnoreCase(this.placeholderKey.substring(1))) {
                     placeHolderKey = fallbackKey;
                  }

                  if ("ctrTitlenullnull".equalsIgnoreCase(this.placeholderKey.substring(1))) {
                     placeHolderKey = "1titlenullnull";
                  }

                  if ("titlenullnull".equalsIgnoreCase(this.placeholderKey.substring(1))) {
                     placeHolderKey = "0titlenullnull";
                  }

                  templateShape = this.shapesByName.get(placeHolderKey);
                  // If no template is found even under the mapped key, types 13 and 14 take bounds
                  // from the master's placeholders of type 1 and 2, with the last match winning.
                  // The early return sets the bounds even when nothing matched, leaving them zero.
                  if (templateShape == null) {
                     HashMap<MainMaster, SlideMaster> mainMasterMap = this.masterMapProvider.getMainMasterMap();
                     if (mainMasterMap != null && mainMasterMap.size() > 0) {
                        SlideMaster master = mainMasterMap.get(this.slide.getMaster());
                        int shapeType = shape.getPlaceHolderType();
                        if (master != null && (shapeType == 13 || shapeType == 14)) {
                           ShapeObject[] objs = master.getObjects();
                           if (objs != null) {
                              int i = 0;

                              for(int length = objs.length; i < length; ++i) {
                                 ShapeObject obj = objs[i];
                                 if (obj != null && (shapeType == 13 && obj.getPlaceHolderType() == 1 || shapeType == 14 && obj.getPlaceHolderType() == 2)) {
                                    startX = obj.getX();
                                    startY = obj.getY();
                                    endX = startX + obj.getWidth();
                                    endY = startY + obj.getHeight();
                                 }
                              }
                           }
                        }
                     }

                     shape.setStartEnd(startX, startY, endX, endY, true);
                     return;
                  }
               }

               startX = templateShape.getX();
               startY = templateShape.getY();
               endX = startX + templateShape.getWidth();
               endY = startY + templateShape.getHeight();
            } else if (type == 0 || type == 1) {
               // Precondition: the key has at least two characters. If the last two parse to 10 or
               // more, they become 8 less, written in hex. For example "…11" becomes "…3".
               String sub = this.placeholderKey.substring(this.placeholderKey.length() - 2);
               String dsKey = this.placeholderKey;
               int dateId = NumberUtil2.parseInt(sub, -1);
               if (dateId >= 10) {
                  dateId -= 8;
                  dsKey = dsKey.substring(0, dsKey.length() - 2) + Integer.toHexString(dateId);
               }

               // Strips one or two leading digits, so the master column prefix below can replace
               // them.
               if (NumberUtil2.parseInt(dsKey.substring(0, 2), -1) != -1) {
                  dsKey = dsKey.substring(2);
               } else if (NumberUtil2.parseInt(dsKey.substring(0, 1), -1) != -1) {
                  dsKey = dsKey.substring(1);
               }

               int col = 0;
               HashMap<MainMaster, SlideMaster> mainMasterMap = this.masterMapProvider.getMainMasterMap();
               if (mainMasterMap != null && mainMasterMap.size() > 0) {
                  SlideMaster master = mainMasterMap.get(this.slide);
                  if (master != null) {
                     col = master.getCol();
                  }
               }

               String hex = Integer.toHexString(col);
               // The column of the slide's master, in hex, becomes the key prefix. Column 0 plus
               // "dtnull2" gives "0dtnull2".
               String keyFromMainMaster = hex + dsKey;
               SolidObject templateShape = this.shapesByName.get(keyFromMainMaster);
               if (templateShape != null) {
                  startX = templateShape.getX();
                  startY = templateShape.getY();
                  endX = startX + templateShape.getWidth();
                  endY = startY + templateShape.getHeight();
               } else {
                  // If no shape has the rebuilt key, the next name is tried. Slide number, date
                  // and footer keys get fixed suffixes 4, 2 and 3. Body keys keep "0bodynull1".
                  // Any other key gets its last digit plus one, so "0bodynull2" becomes
                  // "0bodynull3". A non-digit last character yields suffix 0.
                  String keyPrefix = keyFromMainMaster.substring(0, keyFromMainMaster.length() - 1);
                  String predefinedshapName = fallbackKey;
                  if ("0sldNumnull".equalsIgnoreCase(keyPrefix)) {
                     predefinedshapName = "0sldNumnull4";
                  } else if (!"nullnull1".equalsIgnoreCase(keyFromMainMaster.substring(1)) && !"0bodyvert1".equalsIgnoreCase(keyFromMainMaster)
                        && !"2bodynull1".equalsIgnoreCase(keyFromMainMaster)) {
                     if ("0dtnull".equalsIgnoreCase(keyPrefix)) {
                        predefinedshapName = "0dtnull2";
                     } else if ("0ftrnull".equalsIgnoreCase(keyPrefix)) {
                        predefinedshapName = "0ftrnull3";
                     } else {
                        dateId = NumberUtil2.parseInt(keyFromMainMaster.substring(keyFromMainMaster.length() - 1), -1);
                        predefinedshapName = keyPrefix + Integer.toHexString(dateId + 1);
                     }
                  }

                  SolidObject predefinedShape = this.shapesByName.get(predefinedshapName);
                  if (predefinedShape == null) {
                     if (mainMasterMap != null && mainMasterMap.size() > 0) {
                        SlideMaster master = mainMasterMap.get(this.slide);
                        int shapeType = shape.getPlaceHolderType();
                        if (master != null) {
                           ShapeObject[] objs = master.getObjects();
                           if (objs != null) {
                              int i = 0;

                              // Last matching master object wins. If nothing matches, the bounds
                              // stay at zero.
                              for(int length = objs.length; i < length; ++i) {
                                 ShapeObject obj = objs[i];
                                 if (obj != null && shapeType == obj.getPlaceHolderType()) {
                                    startX = obj.getX();
                                    startY = obj.getY();
                                    endX = startX + obj.getWidth();
                                    endY = startY + obj.getHeight();
                                 }
                              }
                           }
                        }
                     }
                  } else {
                     startX = predefinedShape.getX();
                     startY = predefinedShape.getY();
                     endX = startX + predefinedShape.getWidth();
                     endY = startY + predefinedShape.getHeight();
                  }
               }
            }
         } else if (type == 5) {
            ShapeObject templateShape = null;
            if (this.placeholderType == 12 && this.slide.getMaster() != null) {
               // The notes-page branch casts the slide to NotePage, so model type 5 must come with
               // a NotePage slide.
               templateShape = ((NotePage)this.slide).getMaster().getHolder(5);
            } else if (this.placeholderType == 11 && this.slide.getMaster() != null) {
               templateShape = ((NotePage)this.slide).getMaster().getHolder(4);
            } else if (this.placeholderType == 7 && this.slide.getMaster() != null) {
               templateShape = ((NotePage)this.slide).getMaster().getHolder(7);
            }

            if (templateShape != null) {
               startX = templateShape.getX();
               startY = templateShape.getY();
               endX = startX + templateShape.getWidth();
               endY = startY + templateShape.getHeight();
            }
         }
      }

      shape.setStartEnd(startX, startY, endX, endY, true);
   }

   private void applyPlaceHolderType() {
      this.currentObject.setPlaceHolderType(this.placeholderType);
      SlideObject slideObj;
      switch(this.placeholderType) {
      case 1:
      case 2:
      case 3:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 4:
         // Types 1 to 10 become object type 7, except type 4, which becomes 11 with a SlideObject
         // bound to the sheet.
         if (this.placeholderType == 4) {
            slideObj = new SlideObject();
            this.currentObject.setObjectType(11);
            slideObj.setSheet(this.docModel);
            this.currentObject.setDataByPointer(slideObj);
         } else {
            this.currentObject.setObjectType(7);
         }
         break;
      case 11:
         // Type 11 also carries a SlideObject, and its position is locked.
         this.currentObject.setPositionModify(false);
         slideObj = new SlideObject();
         this.currentObject.setObjectType(11);
         slideObj.setSheet(this.docModel);
         this.currentObject.setDataByPointer(slideObj);
         break;
      case 12:
         this.currentObject.setObjectType(7);
         this.currentObject.setPositionModify(false);
         break;
      case 13:
         this.currentObject.setObjectType(7);
         this.currentObject.setPositionModify(false);
         break;
      case 14:
         this.currentObject.setObjectType(7);
         this.currentObject.setPositionModify(false);
         break;
      case 15:
      case 16:
         this.currentObject.setObjectType(7);
         this.currentObject.setPositionModify(false);
         break;
      case 17:
         this.currentObject.setObjectType(7);
         this.currentObject.setPositionModify(false);
         break;
      case 18:
         this.currentObject.setObjectType(7);
         this.currentObject.setPositionModify(false);
         break;
      // Types 19, 23 and unlisted types only keep the placeholder type set above.
      case 19:
      case 23:
      default:
         break;
      case 20:
         this.currentObject.setObjectType(14);
         break;
      case 21:
         this.currentObject.setObjectType(13);
         break;
      case 22:
         this.currentObject.setObjectType(0);
         break;
      case 24:
         // Type 24 becomes object type 6 with its data cleared.
         this.currentObject.setObjectType(6);
         this.currentObject.setDataByPointer(null);
      }

      // Shapes read on model type 0 are stored under their key. A later shape with the same key
      // replaces an earlier one. These entries are what lookups for model types 4 and 5 find.
      if (this.slide.getModelType() == 0 && this.placeholderKey != null) {
         this.shapesByName.put(this.placeholderKey, this.currentObject);
      }

      if (this.slide.getModelType() == 4 || this.slide.getModelType() == 5) {
         if (this.placeholderKey != null) {
            // Maps the shape to the model-type-0 shape with the same key. The value is null if
            // none has been stored yet, so type 0 shapes must be read first.
            this.groupParents.put(this.currentObject, this.shapesByName.get(this.placeholderKey));
         }
      }

   }

    boolean processed = false;

    boolean adjusted = false;

    boolean finished = false;


    // ──────────── 递归解析动画 ────────────

    /**
     * 播放动画的各种参数，都存入AnimationInfo中。
     * @param cTn 开始时间节点
     * @param animInfo 播放动画信息
     * @return 目标id
     */
    private int parseEffectNode(Node cTn, AnimationInfo animInfo, List<String> paths) {
        // Reset per effect node so the speed checks further down start from no name for this node.
        currentName = null;

        Node cTimeNode = HtmlUtils.findChildNode(cTn, "cTn");
        if (cTimeNode==null || cTimeNode.getNodeType()!=1) return -1;

        Element cTime = (Element)cTimeNode;
        int x, i = -1, presetId = NumberUtil2.parseInt(cTime.attributeValue("presetID"), -1);
        String sv = cTime.attributeValue("presetClass");
        if ("entr".equalsIgnoreCase(sv)) //进入
            i = 1;
        else if ("exit".equalsIgnoreCase(sv)) //退出
            i = 2;
        else if ("emph".equalsIgnoreCase(sv)) //强调
            i = 3;
        else if ("path".equalsIgnoreCase(sv)) //路径
            i = 4;
        else if ("mediacall".equalsIgnoreCase(sv)) //调用
            i = 5;
        else  //其它
            i = 0;
        int type = i;

        int subType = NumberUtil2.parseInt(cTime.attributeValue("presetSubtype"), 0);

        // 开始
        String startVal = cTime.attributeValue("nodeType");
        i = "withEffect".equals(startVal) ? 1 : ("afterEffect".equals(startVal) ? 2 : 0);
        animInfo.setStartCondition(i);


        // 播放特效
        int effectId = AnimationBuilder.effectIndexOf(type, presetId);
        animInfo.setEffectInfo(AnimationBuilder.effectTypeOf(type), effectId);
        animInfo.setEffectStyle(AnimationBuilder.effectStyleOf(type, presetId, subType));
        if (type == 3 && effectId == 6) //字体样式: 加粗 1, 斜体 2, 下划线 4, as the writer puts them in the subtype
            animInfo.setEmphFontStyle(subType);

        if ("remove".equalsIgnoreCase(cTime.attributeValue("fill"))) {
            animInfo.setBackAfterPlay(true);
        }

        sv = cTime.attributeValue("grpId");
        if (sv!=null)
            animInfo.setGrpId(NumberUtil2.parseInt(sv, -1));

        sv = cTime.attributeValue("repeatCount");
        // A value that yields the fallback -2 leaves this as set: "indefinite" keeps code 7 and a
        // missing attribute keeps 0.
        int repeat = "indefinite".equalsIgnoreCase(sv) ? 7 : 0; // 重复无限次
        x = NumberUtil2.parseInt(sv, -2);
        // Counts are in thousandths, so 2000 means two plays and maps to code 1. Any other number
        // becomes the custom code -1.
        switch (x) {
            case -2: break;
            case 2000: repeat = 1; break;
            case 3000: repeat = 2; break;
            case 4000: repeat = 3; break;
            case 5000: repeat = 4; break;
            case 10000: repeat = 5; break;
            default: repeat = -1;
        }

        animInfo.setRepeat(repeat);
        if (repeat == -1) {//自定义重复值，x 为毫秒
            // Custom repeat count truncates toward zero, e.g. 3500 gives 3.
            animInfo.setRepeatNum((int)(x / 1000.0F));
        }

        sv = cTime.attributeValue("accel");
        // Only the exact value "50000" keeps the calm start. A missing attribute also clears it,
        // because null never equals the literal.
        if (!"50000".equalsIgnoreCase(sv)) { //加速
            animInfo.setCalmStart(false);
        }
        sv = cTime.attributeValue("decel");
        if (!"50000".equalsIgnoreCase(sv)) { //减速
            animInfo.setCalmEnd(false);
        }
        sv = cTime.attributeValue("autoRev"); //自动反向
        if ("1".equalsIgnoreCase(sv)) {
            animInfo.setAutoFlip(true);
        }

        // 获取endCondLst节点
        Node endCondLst = HtmlUtils.findChildNode(cTimeNode, "endCondLst");
        if (endCondLst!=null) {
            Node cond = HtmlUtils.findChildNode(endCondLst, "cond");
            if (cond != null && cond.getNodeType() == 1) {
                sv = ((Element)cond).attributeValue("evt"); //停止事件
                if ("onNext".equalsIgnoreCase(sv)) {
                    firstIndefinite = true;
                    // Indefinite repetition that stops on the next click is downgraded from code 7
                    // to 6. Any other repeat code is left as set above.
                    if (repeat == 7)
                        animInfo.setRepeat(6);
                }
            }
        }

        Node stCondLst = HtmlUtils.findChildNode(cTimeNode, "stCondLst");
        if (stCondLst!=null) {
            Node cond = HtmlUtils.findChildNode(stCondLst, "cond");
            if (cond != null && cond.getNodeType() == 1) {
                sv = ((Element)cond).attributeValue("delay"); //开始延迟时间
                if (sv!=null) {
                    // Milliseconds to seconds, e.g. 500 gives 0.5. An unparsable delay gives -1 /
                    // 1000 = -0.001.
                    animInfo.setPlayDelay(NumberUtil2.parseInt(sv, -1) / 1000.0F);
                }
            }
        }

        // 获取iterate节点
        Node iterate = HtmlUtils.findChildNode(cTimeNode, "iterate");
        if (iterate != null && iterate.getNodeType() == 1) {
            Element iterElem = (Element)iterate;
            sv = iterElem.attributeValue("type");
            if ("wd".equalsIgnoreCase(sv))
                animInfo.setTextStyle(1);
            else if ("lt".equalsIgnoreCase(sv))
                animInfo.setTextStyle(2);

            Node child = HtmlUtils.findChildNode(iterate, "tmPct");
            if (child != null && child.getNodeType() == 1) {
                // tmPct and tmAbs write the same field, so when both are present tmAbs, read
                // second, wins. A missing val falls back to 10000, i.e. 10.0.
                animInfo.setLetterDelay(NumberUtil2.parseInt(((Element)child).attributeValue("val"), 10000) / 1000.0F);
            }
            child = HtmlUtils.findChildNode(iterate, "tmAbs");
            if (child != null && child.getNodeType() == 1) {
                animInfo.setLetterDelay(NumberUtil2.parseInt(((Element)child).attributeValue("val"), 10000) / 1000.0F);
            }
        }

        // Overwritten by every child with a cBhvr, so the last such child decides the returned
        // target. Stays -1 when none is found.
        int targetId = -1;
        Node childTnLst = HtmlUtils.findChildNode(cTimeNode, "childTnLst");
        if (childTnLst!=null && childTnLst.getNodeType()==1) {
            List list = ((Element)childTnLst).content();
            if (list!=null) {
                int size = list.size();
                Node child;
                // Declared outside the loop, so a path built for one child is still passed to
                // resolveAnimationTarget for the children that follow it.
                SolidObject path = null;
                for (int j = 0; j < size; j++) {
                    child = (Node)list.get(j);
                    sv = child.getName();
                    if ("set".equalsIgnoreCase(sv) ||
                            "animMotion".equalsIgnoreCase(sv)) {
                        Element setElem = (Element)child;
                        String value = setElem.attributeValue("path");
                        // A path object is built only when the effect type stored on animInfo
                        // above is 3.
                        if (value!=null && animInfo.getEffectType()==3) {
                            //创建路径对象
                            Presentation pres = slide.getParent();
                            float w = pres.getSlideWidth() / 1000;
                            float scale = Units.scale;
                            path = (SolidObject)LineArrowHelper.createTextObject(docModel, value, (int)(w * scale),
                                    (int)(pres.getSlideHeight() / 1000 * scale), null, effectId);
                            ShapeReader.applyStyleDefaults(path, context.getShapeFactory());
                            FcShapeLayout.applyDefaultStyle(path);
                            if (path!=null) {
                                ShapeReader.applyStyleDefaults(path, context.getShapeFactory());
                                FcShapeLayout.applyDefaultStyle(path);
                            }
                        }
                        if (path!=null) {
                            //样式
                            String edit = setElem.attributeValue("pathEditMode");
                            // Only "relative" unlocks the path. Any other value, including a
                            // missing attribute, locks it.
                            if ("relative".equalsIgnoreCase(edit))
                                path.setPathLock(false);
                            else
                                path.setPathLock(true);

                            value = setElem.attributeValue("rAng"); //路径的旋转角度
                            if (value!=null) {
                                // rAng is in 60000ths of a degree, e.g. 5400000 gives 90. The
                                // line's points are turned by -angle while the object records
                                // +angle, so the two rotations cancel on the points.
                                float angle = NumberUtil2.parseInt(value, 0) / 60000.0F;
                                if (path!=null) {
                                    ((Line)path.getShapeByPointer()).rotateLine(-angle);
                                    ((Line)path.getShapeByPointer()).setStartAndEndPoint();
                                    path.setRotateAngle(angle);
                                }
                            }
                        }

                        Node behavior = HtmlUtils.findChildNode(child, "cBhvr");
                        if (behavior != null) {
                            //获取动画的第一个时间节点
                            Node subCTimeNode = HtmlUtils.findChildNode(behavior, "cTn");
                            if (subCTimeNode != null && subCTimeNode.getNodeType()==1
                                    && NumberUtil2.parseInt(((Element)subCTimeNode).attributeValue("spd"), -1) == -100000
                                    && path!=null) {//反向路径
                                path.setPathReverse(true);
                            }

                            targetId = resolveAnimationTarget(behavior, paths, animInfo, path); //目标对象的id
                            // Speed is taken only while no target name is set or the name is "1".
                            // Here this check runs after the target is resolved.
                            if (currentName==null || "1".equals(currentName))
                                parseAnimSpeed(behavior, animInfo);
                        }

                        Node to = HtmlUtils.findChildNode(child, "to");
                        if (to!=null) {
                            Node clrVal = HtmlUtils.findChildNode(to, "clrVal");
                            if (clrVal != null && clrVal.getNodeType() == 1) {
                                //填充颜色
                                Node colorNode = HtmlUtils.findChildNode(clrVal, "srgbClr");
                                Color c;
                                if (colorNode != null && colorNode.getNodeType() == 1) {
                                    c = CellAttrUtil.parseColor(((Element)colorNode).attributeValue("val"));
                                    if (c != null) {
                                        animInfo.setEmphColor(c.getRGB());
                                    }
                                }
                                // srgbClr and schemeClr are both checked, so one node can set both
                                // the RGB colour and the scheme index.
                                colorNode = HtmlUtils.findChildNode(clrVal, "schemeClr");
                                if (colorNode != null && colorNode.getNodeType() == 1) {
                                    context.getColorResolver().parse(
                                            (Element)clrVal, null, -1);
                                    // The resolver keeps the result of its last resolve call. A
                                    // scheme index of -1 means the colour was not a scheme colour.
                                    if (context.getColorResolver().getSchemeIndex() != -1) {
                                        animInfo.setEmphColorIndex(context.getColorResolver().getSchemeIndex());
                                    }
                                }
                            }

                            Node strVal = HtmlUtils.findChildNode(to, "strVal");
                            if (strVal != null && strVal.getNodeType() == 1) {
                                value = ((Element)strVal).attributeValue("val");
                                // Only values that do not start with a digit are taken as a font
                                // name.
                                if (value != null && value.length() > 0 &&
                                        !Character.isDigit(value.charAt(0)))  //换成其它字体
                                    animInfo.setEmphFont(value);
                            }
                        }
                    } else if ("animEffect".equalsIgnoreCase(sv) ||
                            "anim".equalsIgnoreCase(sv) ||
                            "animRot".equalsIgnoreCase(sv) ||
                            "cmd".equalsIgnoreCase(sv) ||
                            "animClr".equalsIgnoreCase(sv) ||
                            "animScale".equalsIgnoreCase(sv)) {

                        applyEmphasisParams(child, animInfo);

                        Node behavior = HtmlUtils.findChildNode(child, "cBhvr");
                        if (behavior!=null) {
                            // In this branch speed is parsed before the target is resolved, the
                            // reverse of the set/animMotion branch.
                            if (currentName==null || "1".equals(currentName))
                                parseAnimSpeed(behavior, animInfo);//速度等

                            targetId = resolveAnimationTarget(behavior, paths, animInfo, path); //目标对象的id
                        }

                        Node to = HtmlUtils.findChildNode(child, "to");//填充颜色
                        if (to!=null && to.getNodeType()==1) {
                            context.getColorResolver().parse(
                                    (Element)to, null, -1);
                            // A scheme index takes precedence over a direct colour.
                            if (context.getColorResolver().getSchemeIndex()!=-1) {
                                animInfo.setEmphColorIndex(context.getColorResolver().getSchemeIndex());
                            } else if (context.getColorResolver().getColor() != null) {
                                animInfo.setEmphColor(context.getColorResolver().getColor().getRGB());
                            }
                        }
                        Node by = HtmlUtils.findChildNode(child, "by");
                        if (by!=null && by.getNodeType()==1) { //大小改变
                            parseEmphScale(by, animInfo);
                        }
                    }
                }
            }
        }

        Node subTnLst = HtmlUtils.findChildNode(cTimeNode, "subTnLst");
        if (subTnLst!=null) {
            Element ele;
            Node cmd = HtmlUtils.findChildNode(subTnLst, "cmd");
            if (cmd!=null && cmd.getNodeType()==1) {
                ele = (Element)cmd;
                // The stop-audio command is recorded as sound index 1.
                if ("onstopaudio".equalsIgnoreCase(ele.attributeValue("cmd"))) {
                    animInfo.setSoundIndex(1);
                }
            }

            Node soundNode = HtmlUtils.findChildNode(subTnLst, "audio");
            if (soundNode!=null) { //播放声音
                parseSoundNode(soundNode, animInfo);
            }

            Node animClr = HtmlUtils.findChildNode(subTnLst, "animClr");
            if (animClr!=null) {
                Node to = HtmlUtils.findChildNode(animClr, "to");
                if (to!=null && to.getNodeType()==1) {
                    //填充颜色
                    ColorResolver resolver = context.getColorResolver();
                    resolver.parse((Element)to, null, -1);
                    i = resolver.getSchemeIndex();
                    Color c = resolver.getColor();
                    // After-play mode 0 uses a scheme colour index. Mode 1 uses an RGB value and
                    // clears the index to -1.
                    if (i!=-1) {
                        animInfo.setEffectAfterPlay(0);
                        animInfo.setAfterPlayColorIndex(i);
                    } else if (c!=null) {
                        animInfo.setEffectAfterPlay(1);
                        animInfo.setAfterPlayColorIndex(-1);
                        animInfo.setAfterPlayColor(c.getRGB()); //播放后变成的颜色
                    }
                }
            }

            boolean sameClick = false;
            boolean nextClick = false;
            Node set = HtmlUtils.findChildNode(subTnLst, "set");
            if (set!=null) {
                // subTnLst is reused to hold the set element's cBhvr and then its to node.
                subTnLst = HtmlUtils.findChildNode(set, "cBhvr");
                if (subTnLst!=null) {
                    Node cTimeNd = HtmlUtils.findChildNode(subTnLst, "cTn");
                    if (cTimeNd!=null && cTimeNd.getNodeType()==1) {
                        ele = (Element)cTimeNd;
                        sv = ele.attributeValue("masterRel");
                        if ("sameClick".equalsIgnoreCase(sv)) {
                            sameClick = true;
                        } else if ("nextClick".equalsIgnoreCase(sv)) {
                            nextClick = true;
                        }
                    }
                }
                subTnLst = HtmlUtils.findChildNode(set, "to");
                if (subTnLst!=null) {
                    Node strVal = HtmlUtils.findChildNode(subTnLst, "strVal");
                    if (strVal!=null && strVal.getNodeType()==1) {
                        sv = ((Element)strVal).attributeValue("val");
                        // A hidden target becomes after-play mode 3 on the same click, or 4 on the
                        // next click. Otherwise the mode is left unchanged.
                        if ("hidden".equalsIgnoreCase(sv)) {
                            if (sameClick) {
                                animInfo.setEffectAfterPlay(3);
                            } else if (nextClick) {
                                animInfo.setEffectAfterPlay(4);
                            }
                        }
                    }
                }
            }
        }
        // -1 when there is no cTn element or no child carries a behaviour.
        return targetId;
    }


    /**
     * 模型类型为4时，返回占位符键对应形状的类型；找不到时返回1。
     * @return 形状类型
     */
    private int getTargetShapeType() {
        // Only model type 4 looks up the placeholder key. Every other case, including an unknown
        // key, yields type 1.
        if (slide.getModelType()==4) {
            if (shapesByName!=null) {
                SolidObject so = shapesByName.get(placeholderKey);
                if (so!=null)
                    return so.getShapeType();
            }
        }
        return 1;
    }



    /**
     * 读取 {@code <mc:AlternateContent>}。
     * <p>Requires="p14" 且 contentPart 指向 ../ink/ 时，读取墨迹部件创建笔画对象，
     * 读取成功后再用 Fallback 中的 pic 绘制形状；
     * Requires="a14" 时，取替代节点按普通形状解析。
     * @param alternateContent {@code <mc:AlternateContent>} 节点
     * @return 最近创建的形状对象
     */
    private SolidObject readChoiceShape(Element alternateContent, int listType, float[] lineSize, Object[] result) {
        currentObject = null;
        Element choice = alternateContent.element("Choice");
        Element fallback = alternateContent.element("Fallback");
        boolean drawFallback = false;

        // Only p14 choices with a relationship target under ../ink/ produce an ink object. Other
        // p14 content creates nothing.
        if (choice!=null && "p14".equals(choice.attributeValue("Requires"))) {
            Element contentPart = choice.element("contentPart");//区域信息
            if (contentPart!=null) {
                String id = contentPart.attributeValue("id");
                if (id!=null) {
                    Relationships rs = relations;
                    if (rs!=null) {
                        String path = rs.getTargetById(id); //../ink/ink1.xml
                        if (path!=null && path.startsWith("../ink/")) {
                            String value = null;
                            Element nvContentPartPr = contentPart.element("nvContentPartPr");//非视觉属性——id、名称
                            if (nvContentPartPr!=null) {
                                Element cNvPr = nvContentPartPr.element("cNvPr");
                                if (cNvPr!=null) {
                                    NumberUtil2.parseInt(cNvPr.attributeValue("id"), -1);
                                    value = cNvPr.attributeValue("name");
                                }
                            }

                            // Turns a relationship path into a package part path, e.g.
                            // "../ink/ink1.xml" becomes "ppt/ink/ink1.xml".
                            path = "ppt" + path.substring(2); //替换
                            Element ink = this.context.readPart(path);
                            if (ink!=null) {

                                //从Ink获取笔画信息
                                drawFallback = PresetPatternMapper.applyInk(ink,
                                        currentObject = new SolidObject(docModel, 1001, 1, null, null));
                                if (value!=null) {
                                    currentObject.setIsDefaultName(false);
                                    currentObject.setName(value);
                                }

                                // Shared style libraries are copied only when no placeholder
                                // attributes were inherited and the factory has a style id above
                                // 0.
                                if (!inheritPlaceHolderAttr(currentObject)) {
                                    ShapeFactory df = context.getShapeFactory();
                                    if (df.getStyleCount()>0) {//应用共享样式
                                        currentObject.setFillAttLib(FillPaintKit.setFillOn(currentObject.getShareAttLib(),
                                                currentObject.getFillAttRow(), 0, false));
                                        currentObject.setLineAttLib(df.getLineAttLib());
                                        currentObject.setLineOtherLib(FillPaintKit.setFillOn(currentObject.getShareAttLib(),
                                                currentObject.getFillAttRow(), currentObject.getLineOtherLib(), false));
                                        currentObject.setShadowAttLib(df.getShadowAttLib());
                                        currentObject.setThreeDAttLib(df.getThreeDAttLib());
                                        currentObject.setTextAttLib(df.getTextAttLib());
                                        currentObject.setShareAttLib(df.getShareAttLib());
                                    }
                                }
                                FcShapeLayout.applyDefaultStyle(currentObject);
                                currentObject.setFcNeedBool(true);
                                currentObject.setFirstPaint(true);
                                slide.addObject(currentObject);

                                //校正大小 和 偏移量
                                float w=0, h=0, x=0, y=0;
                                Element xfrm = contentPart.element("xfrm");
                                if (xfrm!=null) {
                                    Element off = xfrm.element("off");
                                    if (off!=null) {
                                        x = NumberUtil2.parseFloat(off.attributeValue("x"), 0.0F);
                                        // EMU to points (12700 EMU per point), then scaled. E.g.
                                        // 1270000 EMU gives 100 times Units.scale.
                                        x = x * Units.scale / 12700f;
                                        y = NumberUtil2.parseFloat(off.attributeValue("y"), 0.0F);
                                        y = y * Units.scale / 12700f;
                                    }

                                    Element ext = xfrm.element("ext");
                                    if (ext!=null) {
                                        w = NumberUtil2.parseFloat(ext.attributeValue("cx"), 0.0F);
                                        w = w * Units.scale / 12700f;
                                        h = NumberUtil2.parseFloat(ext.attributeValue("cy"), 0.0F);
                                        h = h * Units.scale / 12700f;
                                    }
                                }
                                // Without xfrm, off or ext, the missing values stay 0, giving an
                                // empty box at the origin.
                                currentObject.setStartEnd(x, y, x + w, y + h, true);

                                //更新坐标
                                ShapeEditor data = currentObject.getDataByPointer();
                                // The ink points are adjusted only after setStartEnd has fixed the
                                // box, so they follow the new bounds.
                                if (data!=null && data instanceof IsfDataObject) {
                                    ((IsfDataObject)data).adjustPoints();
                                }
                            }
                        }
                    }
                }
            }
        } else if (choice!=null && fallback!=null && "a14".equals(choice.attributeValue("Requires"))) {
            //替代节点 <mc:Fallback>
            Element shape = findMathFallback(choice, fallback);
            if (shape!=null) {
                parseShape(shape.getName(), shape, listType, lineSize, result, null);
            }
        }

        // The fallback picture is drawn only after a successful ink read. A failure there is
        // printed and the ink object is still returned.
        if (drawFallback && fallback!=null) {//用Fallback绘制形状
            Element pic = fallback.element("pic");
            if (pic!=null) {
                try {
                    parsePicShape(pic, listType, lineSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the field, which is null if this call created no shape.
        return currentObject;
    }

    // assistants -------------------------------------------------------------

    /**
     * 配置重复数量并配置停留的页面。
     * @param sndAc 含 numSld 属性的节点
     * @param animInfo 当前指定的动画值，会更新与停留页面和重复数量
     * @param repeat 重复次数
     */
    private void parseRepeatAttributes(Element sndAc,
                                       AnimationInfo animInfo,
                                       String repeat) {
        String numSlide = sndAc.attributeValue("numSld");
        boolean hasNumSlide = HtmlUtils.isNotEmpty(numSlide);
        // Starts at 2, so a repeat value of "3000" keeps code 2. Unrecognised non-empty values end
        // as 0.
        int id = 2;
        if (hasNumSlide) {
            int slideCount = NumberUtil2.parseInt(numSlide, -1);
            // Only a positive numSld stops the movie after that many slides. Empty, zero or
            // unparsable values leave the stop settings untouched.
            if (slideCount>0) {
                animInfo.setMovieStop(2);
                animInfo.setMovieStopAfterSlide(slideCount);
            }
        }
        if (HtmlUtils.isNotEmpty(repeat)) {
            if ("indefinite".equalsIgnoreCase(repeat)) id = 7; //重复无限次
            else if ("2000".equalsIgnoreCase(repeat)) id = 1;
            else if (!"3000".equalsIgnoreCase(repeat)) {
                id = "4000".equalsIgnoreCase(repeat) ? 3
                        : "5000".equalsIgnoreCase(repeat) ? 4 : "10000".equalsIgnoreCase(repeat) ? 5 : 0;
            }
            // Repeat is set only for a non-empty value. Otherwise animInfo keeps its current
            // repeat.
            animInfo.setRepeat(id);
        }
    }



    /**
     * 读取动画中的嵌入音频，记录到媒体名称列表并设置动画的声音。
     * @param soundNode 音频节点
     * @param animInfo 当前正在配置的动画信息
     */
    private void parseSoundNode(Node soundNode, AnimationInfo animInfo) { // 音频文件
        Node cMediaNode = HtmlUtils.findChildNode(soundNode, "cMediaNode");
        if (cMediaNode!=null) {
            Node tgtEl = HtmlUtils.findChildNode(cMediaNode, "tgtEl");
            if (tgtEl!=null) {
                Node media = HtmlUtils.findChildNode(tgtEl, "sndTgt");
                if (media!=null && media.getNodeType()==1) {
                    String value = ((Element)media).attributeValue("embed");
                    // Needs a non-empty embed id and a current part to resolve the relationship
                    // against.
                    if (value!=null && value.length()>0 && masterMapProvider.currentPart!=null) {
                        value = context.resolveTarget(masterMapProvider.currentPart, value, null, 0);
                        if (value!=null && value.length()>0) {
                            // Separators are normalised before the lookup, so the same target
                            // always maps to one entry; the part's local file stands for it (as for
                            // a transition's sound, PptSlideImporter.getEmbedIndex).
                            value = value.replace('/', '\\');
                            if (context.resolvePath(value) != null) value = context.getAlias(value);
                            if (masterMapProvider.embeddedMediaNames==null)
                                masterMapProvider.embeddedMediaNames = new Vector<>();
                            // Each media path is stored once. The sound refers to it by list
                            // position, so existing entries must not be reordered.
                            int j = masterMapProvider.embeddedMediaNames.indexOf(value); //查找是否已经保存了
                            if (j==-1) {
                                masterMapProvider.embeddedMediaNames.add(value);
                                j = masterMapProvider.embeddedMediaNames.size() - 1;
                            }
                            animInfo.setSoundPath(j);
                            // Sound index -1 marks that the embedded path set above is used.
                            animInfo.setSoundIndex(-1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 修正标注形状。
     * @param index
     * @param object
     * @param adj 校正参数
     */
    private void applyCalloutAdjust(int index, SolidObject object, int[] adj) {
        Callout callout = (Callout)object.getShapeByPointer();
        float objWidth = object.getWidth();
        float objHeight = object.getHeight();
        // Adjust values are in 21600ths of the shape size, e.g. adj[1] = 10800 on width 200 gives
        // a gap of 100. adj needs at least two entries. The gap is made non-negative, but the
        // distance keeps its sign.
        callout.setGap(Math.abs(objWidth * adj[1] / 21600f));
        callout.setCalloutAngleType(0);
        callout.setDropType(3);
        callout.setDistance(objHeight * adj[0] / 21600f);
    }

    /**
     * 修正连接器。
     * @param index
     * @param object
     * @param adj 校正参数
     */
    private void applyConnectorAdjust(int index, SolidObject object, int[] adj) {
        Connector connector = (Connector)object.getShapeByPointer();
        // Rotation and flips are copied onto the connector before its points are set and adjusted.
        connector.setIsReadMS(true);
        connector.setRotation(object.getRotateAngle());
        connector.setHorizonFlip(object.isHorizontalFlip());
        connector.setVerticalFlip(object.isVerticalFlip());
        float x1 = object.getX();
        float y1 = object.getY();
        float x2 = object.getX2();
        float y2 = object.getY2();
        float unit = Units.scale;
        // The end points must be set from the object box before adjustConnector runs. changePoint
        // then writes the adjusted geometry back to the object.
        connector.setStartPoint(x1, y1);
        connector.setEndPoint(x2, y2);
        FcShapeLayout.adjustConnector(connector, index, adj, x1, y1, x2, y2);
        connector.changePoint(object);
    }

	private SolidObject parentExportSolidObject = null;

	private ShapeImporter importer;

	public boolean enabled;

	private DoorsSheet mainSheet;

	boolean started = false;

	int level = 1;

	int[] indices = null;

	
	/**
	 * 导入图形的时候，从choice或fallback中取得要导入的元素
	 * @param ele AlternateContent节点
	 * @return 要导入的元素，没有时返回null
	 */
	private Element findChoiceShape(Element ele) {
		Element oNode = ele.element("Choice");
		if (oNode == null) return null;
		Element tN;
		oNode = oNode.element("graphicFrame");
		if (oNode != null) {
			tN = oNode.element("graphic");
			if (tN != null) {
				tN = tN.element("graphicData");
				if (tN != null){
					if(null != tN.element("tbl"))
						return oNode;
					else if(null != tN.element("chart") && "http://schemas.microsoft.com/office/drawing/2014/chartex".equals(tN.attributeValue("uri"))) {
						tN = ele.element("Fallback");
						if(null != tN && null != tN.element("pic"))
							return tN.element("pic");
					}
					
				}
			}
		}
		oNode = ele.element("Choice");
		Element sp = oNode.element("sp");
		if (sp != null) {
			oNode = sp.element("txBody");
			if (oNode != null){
				List lis = oNode.elements();
				if (lis != null){
					for (int i = 0, size = lis.size(); i < size; i++) {
						oNode = (Element) lis.get(i);
						if (oNode != null && "p".equals(oNode.getName())) {
							List runs = oNode.elements();
							for (int j = 0, size2 = runs.size(); j < size2; j++) {
								oNode = (Element) runs.get(j);
								if (oNode != null && "m".equals(oNode.getName())) {
									//公式段落优先使用fallback中带图片填充的形状
									if(oNode.element("oMathPara") != null || oNode.element("oMath") != null) {
										tN = ele.element("Fallback");
										if(tN != null) {
											Element fallbackSp = tN.element("sp");
											if(fallbackSp != null) {
												tN = fallbackSp.element("spPr");
												if(tN != null) {
													tN = tN.element("blipFill");
													if(tN != null) {
														tN = tN.element("blip");
														if(tN != null && tN.attributeValue("embed") != null)
															return fallbackSp;
													}
												}
											}
										}
									}
									return sp;
								}
							}
						}
					}
				}
			}
		}
		Element sec = ele.element("Choice").element("contentPart");
		if(sec != null){
			if(this.relations != null){
				String secTar = this.relations.getTargetById(sec.attributeValue("id"));
				if(secTar != null && secTar.contains("/ink/")){
					oNode = ele.element("Fallback");
					if(oNode != null){
						sec = oNode.element("pic");
						if(sec != null)
							return sec;
					}
				}
			}
		}
		return null;
	}

	
	/**将vml形状的数据填充为图形
	 * @param nodes vml对象节点
	 */
	private void parseVmlShapes(Element nodes) {
		IntList result = new IntList();
		List list = nodes.content();
		
		Object tmp = null;
		int vmls_size = list == null ? 0 : list.size();
		for (int i = 0; i < vmls_size; ++i) {
			tmp = list.get(i);
			if (!"control".equalsIgnoreCase(((Node)tmp).getName())) {
				continue;
			}
			tmp = ((Element)tmp).attributeValue("spid");
			int _tmp = TagRegistry.parseIndexSuffix((String)tmp, null);
			if (_tmp == -1) {
				_tmp = NumberUtil2.parseInt((String)tmp, -1);
			}
			result.add(_tmp);
		}
		boolean isMove = false; //是否已导入vml形状
		final String DRAWING_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing";
		final String VML_TYPE = "application/vnd.openxmlformats-officedocument.presentationml.vmlDrawing+xml";
		
		String key = context.resolveTarget(this.relations, DRAWING_TYPE, VML_TYPE,1);
		Branch _sdoc = null;

		try {
			_sdoc = context.readPart(key);
			if (_sdoc == null && context.hasPart(key)) {
				context.prependToPart("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n", key);
				_sdoc = context.readPart(key);
			}

			if (_sdoc != null) {

				final List cnodes = _sdoc.content(false);

				if (cnodes == null) {
					return;
				}

				importer = new ShapeImporter(key, context);

				importer.setDoorsDoc(docModel);
				importer.setSlide(slide);
				importer.setResolver(context.getRelationships(key));
				context.shapeLayout.lockFlags = null;
				for (int i = 0, size = cnodes.size(); i < size; ++i) {
					Node node = (Node)cnodes.get(i);

					String tag = node.getName();

					boolean isshape = TagRegistry.isShapeTag(tag, true);
					if (isshape) {
						if ("SHAPETYPE".equalsIgnoreCase(tag)) {
							continue;
						}
						if (!"GROUP".equalsIgnoreCase(tag)) {
							//按spid过滤
							if (vmls_size != 0 && !result.contains(TagRegistry.parseIndexSuffix(((Element)node).attributeValue("id"), ((Element)node).attributeValue("spid")))) {
								continue;
							}
						}
						 // 处理形状数据
						ShapeObject shape = this.importer.parseObject((Element)node, 29, false);
						if (context.shapeLayout.lockFlags == null) {
							context.shapeLayout.lockFlags = new HashMap<Integer, Byte>();
						}
						context.shapeLayout.lockFlags.put(shape.getColumnNumber(), (byte) 9);
						shape.setHide(0);
						isMove = true;
					}

				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}

		if (result.size() == 0 && (_sdoc == null || !isMove) ) {
			List cells = nodes.elements();
			if (cells == null) {
				return;
			}
			int size = cells.size();

			for (int i = 0; i < size; ++i) {
				Element _tmp2 = (Element)cells.get(i);
				if (_tmp2 != null) {
					Element fallback = _tmp2.element("Fallback");
					if (fallback != null) {
						Element control = fallback.element("control");
						if (control != null) {
							Element pic = control.element("pic");
							if (pic != null) {
								float x = 0, y = 0, width = 0, height = 0;

								SolidObject so = null;
								Picture pic2 = null;
								List children = null;
								try {
									Node spPr = HtmlUtils.findChildNode(pic, "spPr");
									Node imgNode = null;
									if (spPr != null) {
										imgNode = HtmlUtils.findChildNode(spPr, "xfrm");
										if (imgNode != null) {
											if (HtmlUtils.findChildNode(imgNode, "off") != null	&& HtmlUtils.findChildNode(imgNode,"off").getNodeType() != 1) {
												continue;
											}
											Element off = (Element) HtmlUtils.findChildNode(imgNode, "off");
											if (off != null) {
												x = NumberUtil2.parseFloat(off.attributeValue("x"), 0.0f) * Units.pointScale/ 12700;
												y = NumberUtil2.parseFloat(off.attributeValue("y"), 0.0f) * Units.pointScale / 12700;
											}
											if (HtmlUtils.findChildNode(imgNode, "ext") != null	&& HtmlUtils.findChildNode(imgNode,"ext").getNodeType() != 1) {
												continue;
											}
											Element ext = (Element) HtmlUtils.findChildNode(imgNode, "ext");
											if (ext != null) {
												width = NumberUtil2.parseFloat(ext.attributeValue("cx"), 0.0f) * Units.pointScale/ 12700;
												height = NumberUtil2.parseFloat(ext.attributeValue("cy"), 0.0f) * Units.pointScale/ 12700;
											}
										}
									}
									Node blipFill = HtmlUtils.findChildNode(pic, "blipFill");
									if (blipFill != null) {
										imgNode = HtmlUtils.findChildNode(blipFill, "blip");
										if (imgNode != null && imgNode.getNodeType() == 1) {
											String embId = ((Element) imgNode).attributeValue("embed");
											String linkId = ((Element) imgNode).attributeValue("link");

											if (embId != null || linkId != null) {
												Relationships rel = this.relations;
												if (rel != null) {
													String imgpath = null;
													embId = embId != null ? embId : linkId;
													if(embId == linkId) {
														imgpath = ImageKit.getFormatPath(rel.getTargetById(embId));
														if (imgpath.startsWith("file:\\\\\\")) {
															imgpath = imgpath.substring(8);
														}
													}else
														imgpath = PresetPatternMapper.resolveValue(context, embId, rel);
													if (imgpath != null) {
														so = new SolidObject(docModel,0,
																75, null, null);
														ShapeEditor _tmp3 = so.getDataByPointer();
														if (_tmp3 instanceof Picture) {
															pic2 = (Picture)_tmp3;
														}
														pic2.setISheet(docModel);

														pic2.setImagePath(imgpath);

														if(!inheritPlaceHolderAttr(so)) {
															ShapeFactory factory = context.getShapeFactory();
															if(factory.getStyleCount() > 0) {
																so.setFillAttLib(FillPaintKit.setFillOn(so.getShareAttLib(), so.getFillAttRow(), 0, false));
																so.setLineAttLib(factory.getLineAttLib());
																so.setLineOtherLib(FillPaintKit.setFillOn(so.getShareAttLib(), so.getFillAttRow(), so.getLineOtherLib(), false));
																so.setShadowAttLib(factory.getShadowAttLib());
																so.setThreeDAttLib(factory.getThreeDAttLib());
																so.setTextAttLib(factory.getTextAttLib());
																so.setShareAttLib(factory.getShareAttLib());
															}
														}
														FcShapeLayout.applyDefaultStyle(so);
														so.setFcNeedBool(true);
														so.setFirstPaint(true);
														
														slide.addObject(so);
													}
												}
											}
										}
										context.getFillReader().readBlipFill((Element)blipFill,this.relations,pic2);
									}
									imgNode = HtmlUtils.findChildNode(pic,"nvPicPr");
									if (imgNode != null && so != null) {
										Node nvPr = HtmlUtils.findChildNode(imgNode, "cNvPr");
										if (nvPr != null) {
											String alt = ((Element) nvPr).attributeValue("descr");
											String altTitle = ((Element) nvPr).attributeValue("title");
											String hidden = ((Element) nvPr).attributeValue("hidden");
											if("1".equals(hidden)) {
												so.setHide(1);
											}
											if (alt != null && alt.length() > 0 && so != null) {

												so.setAlternativeText(alt);
											}
											if (altTitle != null && altTitle.length() > 0 && so != null) {

												so.setAlternativeTextTitle(altTitle);
											}
											int id = NumberUtil2.parseInt(((Element) nvPr).attributeValue("id"), -1);
											this.objectsById.put(id,so);
										}
										nvPr = HtmlUtils.findChildNode(imgNode, "cNvPicPr");
										if (nvPr != null && nvPr.getNodeType() == 1	) {
											nvPr = HtmlUtils.findChildNode(nvPr, "picLocks");
											if (nvPr != null	&& nvPr.getNodeType() == 1) {
												final int noChange = NumberUtil2.parseInt(((Element) nvPr).attributeValue("noChangeAspect"), 0);
												so.setLockRatio(noChange);
											}
										}
									}
									Node style = HtmlUtils.findChildNode(pic,"style");
									PresetPatternMapper.applyStyleRefs(context,so, (Element)style, fillStyles, bodyStyleNodes, deferredElements);
									if (spPr != null && spPr.getNodeType() == 1
											&& so != null) {
										Element node = (Element) HtmlUtils.findChildNode(spPr,"ln");
										if (node != null) {
											PresetPatternMapper.applyLineStyle(node, so, context, null, -1);
										}

										children = ((Element) spPr).content();
										if (children != null) {
											for (int k = 0, len3 = children.size(); k < len3; ++k) {
												Node _node = (Node) children.get(k);
												if (_node.getNodeType() == 1	&& _node.getName().endsWith("Fill")){
													//图片可以填充颜色和渐变
													so.setFillAttLib(PresetPatternMapper.applyDefault(so.getShareAttLib(), so.getFillAttRow(), so.getFillAttLib(), context,(Element) _node, this.relations,null,null,-1));
													
													break;
												}
											}
										}

										Element effectLst = (Element) HtmlUtils.findChildNode(spPr,"effectLst");
										if (effectLst != null) {
											context.getFillReader().applyEffectList(effectLst, so, null, -1, false);
										}

									}
									if (so != null) {
										so.setStartEnd(x, y, x + width, y	+ height, true);
									}
								} catch (Exception e) {}
							}

						}
					}
				}
			}
		}
	}

	
	private void applyEmphasisParams(Node ele, AnimationInfo ai) {
		if(ele == null || ele.getNodeType() != 1) {
			return;
		}
		String val = null;
		if((val = ((Element)ele).attributeValue("by")) != null && val.length() > 0) {
			if(val.startsWith("-")) {
				ai.setEmphRotoalDirect(1);
				val = val.substring(1);
			}else {
				ai.setEmphRotoalDirect(0);
			}
			int scale = NumberUtil2.parseInt(val, 21600000)/60000;
			float size = 0;
			if(scale == 90) {
				ai.setEmphScaleSize(0);
				size = 90;
			}else if(scale == 180) {
				ai.setEmphScaleSize(1);
				size = 180;
			}else if(scale == 360) {
				ai.setEmphScaleSize(2);
				size = 360;
			}else if(scale == 720) {
				ai.setEmphScaleSize(3);
				size = 720;
			}else {
				ai.setEmphScaleSize(-1);
				size = scale;
			}
			ai.setEmphScaleCustomSize(size);
		}
		
		if((val = ((Element)ele).attributeValue("prLst")) != null && val.length() > 0) {
			if(val.startsWith("opacity:")) {
				String opacity = val.substring(8).trim();
				if(opacity.length() > 0) {
					int op = (int)((1 - NumberUtil2.toFloat(opacity)) * 100f);
					if(op == 25) {
						ai.setEmphScaleSize(0);
					}else if(op == 50) {
						ai.setEmphScaleSize(1);
					}else if(op == 75) {
						ai.setEmphScaleSize(2);
					}else if(op == 100) {
						ai.setEmphScaleSize(3);
					}
				}
			}
		}
		
		String size = ((Element)ele).attributeValue("to");
		if(HtmlUtils.isNotEmpty(size)){
			int type = ai.getEffectType();
			int subType = ai.getEffectIndex();
			if(type==1&&subType==3){
				boolean equal = "0.25".equals(size);
				if(equal) {
					ai.setEmphScaleSize(0);
				}else{
					equal = "0.5".equals(size);
					if(equal) {
						ai.setEmphScaleSize(1);
					}else{
						equal = "1.5".equals(size);
						if(equal){
							ai.setEmphScaleSize(2);
						}else{
							equal = "4".equals(size);
							if(equal){
								ai.setEmphScaleSize(3);
							}
						}
					}
				}
			}
		}
	}


	private SolidObject loadOleObject(Element sp, int drawingObjectType) {
		String id = sp.attributeValue("id");
		String oleVPath = this.context.resolveTarget(this.relations, id, null,0);
		SolidObject oleTmp = null;
		if (oleVPath != null && new File(oleVPath).exists()) {
			try {
				CompoundDocumentReader cdr = new CompoundDocumentReader();				
				RandomAccessStream rs = null;
				try {
					cdr.load(new File(oleVPath),false);
					if (cdr.directoryTree != null) {
						rs = cdr.getStream("\u0001Ole10Native", false);
						if (rs != null) {
							int len = rs.getLength();
							byte[] content = new byte[len];
							rs.readBytes(content, 0, len);
							rs.close();
							rs = null;
							String path = BitFlags.getTempPath(".bin");
							rs = BitFlags.openStream(path, "rw", len, false);
							rs.write(content);
							rs.close();
							rs = null;
							oleVPath = path;
						}
					}
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (Exception ignored) {
						}
					}
					cdr.close();
				}
			} catch (Exception e) {
				FcShapeLayout.logException(e);
			}
			oleTmp = (SolidObject) FcShapeLayout.pasteClipShape(oleVPath, docModel, 14, null);
			if (oleTmp != null) {
				oleTmp.setFCReadFlag(true);
				if(drawingObjectType != 3){
					this.slide.addObject(oleTmp);
				}else{
					oleTmp.setParent(this.slide);
					oleTmp.setApplicationType(2);
					int col = docModel.setCellObject(49, oleTmp);
					oleTmp.setColumnNumber(col);
					oleTmp.setObjectID(col);
				}
				sp = sp.element("pic");
				if (sp != null) {
					sp = sp.element("spPr");
					if (sp != null) {
						sp = sp.element("xfrm");
						if (sp != null) {
							int flipH = NumberUtil2.parseInt(sp.attributeValue("flipH"), 0);
							flipH = flipH == 1 ? 1 : 0;
							int flipV = NumberUtil2.parseInt(sp.attributeValue("flipV"), 0);
							flipV = flipV == 1 ? 1 : 0;
							if (flipH != 0) {
								oleTmp.setHorizontalFlip(true);
							}
							if (flipV != 0) {
								oleTmp.setVerticalFlip(true);
							}
							int angle = NumberUtil2.parseInt(sp.attributeValue("rot"), 0);
							if ((flipH ^ flipV) != 0) {
								angle = 21600000 - angle;
							}
							float rotateAngle = ((float) angle) / 60000;
							oleTmp.setRotateAngle(rotateAngle);
							Node offNode = HtmlUtils.findChildNode(sp, "off");
							float x = 0, y = 0;
							if (offNode != null) {
								x = NumberUtil2.parseInt(((Element) offNode).attributeValue("x"), 0);
								y = NumberUtil2.parseInt(((Element) offNode).attributeValue("y"), 0);
								x = x * Units.pointScale	/ 12700;
								y = y * Units.pointScale/ 12700;
							}
							float w = 0, h = 0;
							offNode = HtmlUtils.findChildNode(sp, "ext");
							if (null != offNode) {
								w = NumberUtil2.parseFloat(((Element) offNode).attributeValue("cx"), 0f);
								h = NumberUtil2.parseFloat(((Element) offNode).attributeValue("cy"), 0f);
								w = w * Units.pointScale	/ 12700;
								h = h * Units.pointScale	/ 12700;
							}
							oleTmp.setStartEnd(x, y, x + w, y + h, true);
						}
					}
				}
			}
		}
		return oleTmp;
	}

    boolean skipped = false;

    boolean handled = false;

    private HashMap<String, String> attrOverrides = new HashMap<>();

    private ShapeImporter shapeImporter;

    /**
     * Finds the VML shape whose id matches this element's id/spid, parses it, and returns it
     * visible. It returns null if the element is null, the part has no content or nothing matches.
     * Exceptions are printed and also give null.
     */
    private SolidObject findShapeById(Element element,int mode) {
        if (element == null) {
            return null;
        }
        String spid = element.attributeValue("spid");
        int n = TagRegistry.parseIndexSuffix(element.attributeValue("id"),spid);

        String vmlPath = context.resolveTarget(relations,
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing",
                "application/vnd.openxmlformats-officedocument.presentationml.vmlDrawing+xml", 1);
        try {

            Branch rootElement = context.readPart(vmlPath);

            if (rootElement != null) {
                List list = rootElement.content(false);
                if(list == null){
                    return null;
                }

                shapeImporter = new ShapeImporter(vmlPath, context);
                shapeImporter.setDoorsDoc(docModel);
                shapeImporter.setSlide(slide);
                shapeImporter.setResolver(context.getRelationships(vmlPath));
                // The map is dropped before parsing, so after a match it holds only the entry for
                // the returned shape.
                if (context.shapeLayout.lockFlags != null) {
                    context.shapeLayout.lockFlags = null;
                }

                // SHAPETYPE entries are skipped; only concrete shapes are matched by id.
                for (int k = 0, size = list.size(); k < size; ++k) {
                    Node node = (Node) list.get(k);
                    String elementName = node.getName();
                    if (TagRegistry.isShapeTag(elementName, true)
                            && !"SHAPETYPE".equalsIgnoreCase(elementName)) {
                        if(n == TagRegistry.parseIndexSuffix(((Element)node).attributeValue("id"),((Element)node).attributeValue("spid"))){
                            boolean need = false;
                            // In mode 3, parseShape is called with its flag set to true.
                            if(mode == 3){
                                need = true;
                            }
                            ShapeObject shape = shapeImporter.parseObject((Element) node, 29, need);
                            if(context.shapeLayout.lockFlags ==null){
                                context.shapeLayout.lockFlags = new java.util.HashMap();
                            }
                            context.shapeLayout.lockFlags.put((shape.getColumnNumber()), (byte)9);
                            shape.setHide(0);
                            return (SolidObject)shape;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 设置边线
     */
    private void applyBorder(Element pElem,int place,DCellAttr dcellAttr) {
        int lineStyle = 0;
        Color color = new Color(0, 0, 0);
        // The width is converted from EMU to points. A missing w defaults to 9525, which gives
        // 0.75. It is read before pElem is reused as the loop variable below.
        float w = NumberUtil2.parseInt(pElem.attributeValue("w"), 9525) / (float) 12700;
        List lt4 = pElem.content();

        if(lt4!=null){
            for(int t = 0 ;t<lt4.size();t++){
                Node innerNode = (Node) lt4.get(t);
                if(innerNode.getNodeType() == 1){
                    pElem = (Element)innerNode;
                    String qName = pElem.getName();
                    // An unrecognised dash value keeps the earlier style, which is 0 unless an
                    // earlier prstDash child set another.
                    if("prstDash".equalsIgnoreCase(qName)){
                        String val = pElem.attributeValue("val");
                        if("solid".equalsIgnoreCase(val)){
                            lineStyle = 0;
                        }else if("sysDot".equalsIgnoreCase(val) || "dot".equalsIgnoreCase(val)){
                            lineStyle = 1;
                        }else if("sysDash".equalsIgnoreCase(val)){
                            lineStyle = 2;
                        }else if("dash".equalsIgnoreCase(val)){
                            lineStyle = 3;
                        }else if("dashDot".equalsIgnoreCase(val)
                                || "lgDashDot".equalsIgnoreCase(val)
                                || "sysDashDot".equalsIgnoreCase(val)){
                            lineStyle = 4;
                        }else if("lgDash".equalsIgnoreCase(val)
                                || "sysDashDotDot".equalsIgnoreCase(val)
                                || "lgDashDotDot".equalsIgnoreCase(val)){
                            lineStyle = 5;
                        }
                    }else if("solidFill".equalsIgnoreCase(qName)){
                        ColorResolver cs = context.getColorResolver();
                        cs.parse(pElem, null, -1);
                        color = cs.getColor();
                    }else if("noFill".equalsIgnoreCase(qName)){
                        // noFill only clears the colour. A later solidFill sibling sets it again,
                        // so the last fill child decides whether a border is written.
                        color = null;
                        continue;
                    }
                }
            }
        }

        // For places 1 to 4, a null colour marks that side with type -2. For places 5 and 6, a
        // null colour leaves the diagonal untouched. Any other place changes nothing.
        switch (place) {
            case 1 :
                if(color !=null){
                    dcellAttr.hasLeftB      = true;
                    dcellAttr.lbType        = lineStyle;
                    dcellAttr.lbWidth       = w;
                    dcellAttr.lbColor       = color;
                }else{
                    dcellAttr.lbType        = -2;
                }
                break;
            case 2 :
                if(color !=null){
                    dcellAttr.hasRightB     = true;
                    dcellAttr.rbType        = lineStyle;
                    dcellAttr.rbWidth       = w;
                    dcellAttr.rbColor       = color;
                }else{
                    dcellAttr.rbType        = -2;
                }
                break;
            case 3 :
                if(color !=null){
                    dcellAttr.hasTopB       = true;
                    dcellAttr.tbType        = lineStyle;
                    dcellAttr.tbWidth       = w;
                    dcellAttr.tbColor       = color;
                }else{
                    dcellAttr.tbType        = -2;
                }
                break;
            case 4 :
                if(color !=null){
                    dcellAttr.hasBottomB    = true;
                    dcellAttr.bbType        = lineStyle;
                    dcellAttr.bbWidth       = w;
                    dcellAttr.bbColor       = color;
                }else{
                    dcellAttr.bbType        = -2;
                }
                break;
            case 5 :
                if(color !=null){
                    dcellAttr.hasLTopB      = true;
                    dcellAttr.ltbType       = lineStyle;
                    dcellAttr.ltbWidth      = w;
                    dcellAttr.ltbColor      = color;
                }
                break;
            case 6 :
                if(color !=null){
                    dcellAttr.hasRTopB      = true;
                    dcellAttr.rtbType       = lineStyle;
                    dcellAttr.rtbWidth      = w;
                    dcellAttr.rtbColor      = color;
                }
                break;
        }
    }

    /**
     * Resolves the animation target of a timing node. It returns the target shape id, or -1 when
     * there is no spTgt element or its spid is missing or cannot be read. It also fills in the
     * text style and paragraph index on animationInfo.
     */
    private int resolveAnimationTarget(Node timingNode, List<String> diagramIds, AnimationInfo animationInfo, SolidObject object) {
        Node tgtEl = HtmlUtils.findChildNode(timingNode, "tgtEl");
        if (tgtEl == null) {
            return -1;
        }
        Node spTgt = HtmlUtils.findChildNode(tgtEl, "spTgt");
        if (spTgt == null || spTgt.getNodeType() != 1) {
            return -1;
        }
        Element spTgtElem=(Element)spTgt;
        String spid = spTgtElem.attributeValue("spid");
        int shapeId = -1;
        // spid is read only when objectsById exists. Otherwise the id stays -1, and only the
        // diagram id can be collected.
        if (spid != null && objectsById != null) {
            shapeId = NumberUtil2.parseInt(spid, -1);
        }

        Element graphicEl = spTgtElem.element("graphicEl");

        if (graphicEl != null) {
            Element dgmEl = graphicEl.element("dgm");
            if (dgmEl != null) {
                String diagramId = dgmEl.attributeValue("id");
                // Diagram ids are collected once each, even when the target shape is not found.
                if (diagramId != null && !diagramIds.contains(diagramId)) {
                    diagramIds.add(diagramId);
                }
            }
        }

        // Only when a path object is given, its column is recorded as the path, and the target
        // shape is linked to it.
        if( shapeId != -1 && objectsById!=null && objectsById.get(shapeId) != null){
            if(object != null){
                animationInfo.setShapeID(objectsById.get(shapeId).getColumnNumber());
                objectsById.get(shapeId).addAnimationPath(object);
                animationInfo.setPathID(object.getColumnNumber());
            }
        }
        Node txEl = HtmlUtils.findChildNode(spTgt, "txEl");

        ShapeEditor curObj = null;
        if(shapeId != -1 && objectsById != null && objectsById.get(shapeId) != null){
            curObj = objectsById.get(shapeId).getDataByPointer();
        }
        // A target that is missing, or is not of content type 7, gets style -1 and paragraph index
        // -1. The cast to TextObject below relies on this check.
        if (curObj == null || curObj.getContentType() != 7) {
            animationInfo.setComplexTextStyle(-1);
            animationInfo.setParagraphIndex(-1);
            return shapeId;
        }

        if (txEl != null) {
            Node pRg = HtmlUtils.findChildNode(txEl, "pRg");
            if (pRg != null && pRg.getNodeType() == 1) {
                int pStart = NumberUtil2.parseInt(((Element)pRg).attributeValue("st"), -1);
                // A paragraph range wins over a character range. When st is present, its index is
                // used as given, with no check against the shape's paragraphs.
                if (pStart != -1) {
                    animationInfo.setComplexTextStyle(2);
                    animationInfo.setParagraphIndex(pStart);
                    // Shapes with paragraph-level animation are recorded in lineLib, once per
                    // matching target.
                    lineLib.add(shapeId);
                    return shapeId;
                }
            }

            Node charRg = HtmlUtils.findChildNode(txEl, "charRg");
            if (charRg != null && charRg.getNodeType() == 1) {
                int st = NumberUtil2.parseInt(((Element)charRg).attributeValue("st"), -1);
                int end = NumberUtil2.parseInt(((Element)charRg).attributeValue("end"), -1);
                // The character range is reduced to its midpoint, for example st=10 and end=20
                // give 15. If both attributes are missing, the result is -1 and no paragraph
                // lookup happens.
                int charIndex = st + (end - st)/2;
                if (charIndex != -1) {
                    ComposeElement range = ((TextObject)curObj).getRange();
                    if (range != null) {
                        int firstPara = range.getStartParaRow(null);
                        int lastPara = range.getEndParaRow(null);
                        long rangeStart = 0;
                        // lastPara is exclusive. A character that falls in the last row's
                        // paragraph is not matched and ends up at style 0 with paragraph index -1.
                        for (int row = firstPara; row < lastPara; ++row) {
                            Object elem = range.getSheet().getElement(row, 0);
                            if (elem instanceof ParagraphElement) {
                                ParagraphElement para = (ParagraphElement)elem;
                                if (row == firstPara) {
                                    rangeStart = para.getStartOffset() & 4294967295L;
                                }
                                // These two offsets are rebased on rangeStart, which is set from
                                // the first paragraph of the range before any comparison is made.
                                long start = (para.getStartOffset() & 4294967295L) - rangeStart;
                                long end2 = (para.getEndOffset() & 4294967295L) - rangeStart;
                                if (charIndex >= start && charIndex < end2) {
                                    animationInfo.setComplexTextStyle(2);
                                    animationInfo.setParagraphIndex(row - firstPara);
                                    lineLib.add(shapeId);
                                    return shapeId;
                                }
                            }
                        }
                    }
                }
                // A character range that cannot be placed in a paragraph falls back to style 0
                // with paragraph index -1.
                animationInfo.setComplexTextStyle(0);
                animationInfo.setParagraphIndex(-1);
                return shapeId;
            }
        }
        animationInfo.setComplexTextStyle(0);
        animationInfo.setParagraphIndex(-1);
        return shapeId;
    }

    /**
     * 文本中含公式时，返回另一形状中带嵌入图片的 sp 元素
     */
    private Element findMathFallback(Element picElem, Element xmlshapes){
        // Only the first sp of picElem is searched. The result is the first sp of xmlshapes, and
        // only if its blipFill blip has an embed attribute.
        Element sp=picElem.element("sp");
        if(sp==null)
            return null;
        Element txBody=sp.element("txBody");
        if(txBody==null)
            return null;
        List paras = txBody.elements();
        if (paras == null) {
            return null;
        }
        for (int j = 0, sz = paras.size(); j < sz; ++j) {
            Element para = (Element)paras.get(j);
            if (para == null || !"p".equals(para.getName())) continue;
            List runs = para.elements();
            for (int k = 0, psz = runs.size(); k < psz; ++k) {
                Element mathElem = (Element)runs.get(k);
                if (mathElem == null || !"m".equals(mathElem.getName())) continue;
                Element omathPara = mathElem.element("oMathPara");
                if (omathPara == null) {
                    omathPara = mathElem.element("oMath");
                }
                // At the first math element found, this returns without looking at later
                // paragraphs.
                if (omathPara == null) continue;
                sp=xmlshapes.element("sp");
                if(sp==null)
                    return null;
                Element spPr=sp.element("spPr");
                if(spPr==null)
                    return null;
                Element blipFill=spPr.element("blipFill");
                if(blipFill==null)
                    return null;
                Element blip=blipFill.element("blip");
                if(blip==null)
                    return null;
                if(blip.attributeValue("embed")!=null)
                    return sp;
            }
        }
        return null;
    }

    /**
     * Builds the object for an OLE element. It either parses the matching VML shape or, on the
     * equation path, creates a picture object from the Fallback pic. It returns null if neither
     * produces a shape or an exception is thrown.
     */
    private SolidObject createOleShape(final Element element,final int mode) {
        try {
            Element oleObjElem = element;
            String vmlPath = context.resolveTarget(relations,
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing",
                    "application/vnd.openxmlformats-officedocument.presentationml.vmlDrawing+xml", 1);
            String svmlPath = null;
            // The resolved path is cached per vmlPath so that later OLE objects on the same slide
            // skip resolveVmlPath.
            if(attrOverrides.get(vmlPath)!=null)
                svmlPath=attrOverrides.get(vmlPath);
            else
                svmlPath=CellAttrUtil.resolveVmlPath(context,vmlPath);
            if(svmlPath!=null)
                attrOverrides.put(vmlPath, svmlPath);

            // The equation path is taken only when the slide has no vmlDrawing part and the
            // element is an oleObj inside a Choice that itself has a parent.
            boolean mathshape = vmlPath==null && oleObjElem != null && "oleObj".equals(oleObjElem.getName())
                    && oleObjElem.getParent()!=null
                    && "Choice".equals(oleObjElem.getParent().getName())
                    && oleObjElem.getParent().getParent()!=null;

            if(mathshape){
                Element choiceElem=element.getParent();
                // The Fallback branch of the same alternate-content group supplies the oleObj. If
                // it has none, processing returns to the VML path with the Choice element's
                // oleObj.
                oleObjElem = choiceElem.getParent().element("Fallback");
                if(oleObjElem != null && oleObjElem.element("oleObj") != null){
                    oleObjElem = oleObjElem.element("oleObj");
                }
                else
                    mathshape = false;
            }
            else
                oleObjElem = element;

            // For this progId, a direct OLE load is tried first. If it returns null, the code
            // still builds a picture-backed object from the Fallback below.
            if(mathshape && "YozoEqu".equals(oleObjElem.attributeValue("progId"))){
                SolidObject om = this.loadOleObject(oleObjElem,mode);
                if ( om != null )
                {
                    return om;
                }
            }

            if(!mathshape){
                File svml =  new File(svmlPath);

                Branch rootElement = null;
                try {
                    ESAXReader reader = new ESAXReader(false);
                    rootElement = reader.read(svml).getRootElement();
                }
                catch (Exception e) {
                    System.out.println("Error ole Vmlpath===" + vmlPath);
                }

                List list;
                if(rootElement!=null){
                    list = rootElement.content(false);
                    if(list == null){
                        return null;
                    }

                    // The importer is given the resolved path svmlPath, but its relations are
                    // still looked up by vmlPath.
                    shapeImporter = new ShapeImporter(svmlPath, context);

                    shapeImporter.setDoorsDoc(docModel);
                    shapeImporter.setSlide(slide);
                    shapeImporter.setResolver(context.getRelationships(vmlPath));
                    if (context.shapeLayout.lockFlags != null) {
                        context.shapeLayout.lockFlags = null;
                    }
                    // attrCache carries the href and icon flag of this OLE object, keyed by spid,
                    // so parseShape can pick them up for the matching VML shape.
                    if (shapeImporter.attrCache == null) {
                        shapeImporter.attrCache = new HashMap();
                    }

                    Element shapeElem=oleObjElem;
                    String spid = shapeElem.attributeValue("spid");
                    String oleId = shapeElem.attributeValue("id");
                    String file = context.resolveTarget(relations, oleId, null, 0);
                    String href = context.resolvePath(file);
                    String showIcon = oleObjElem.attributeValue("dvAspect");
                    if(showIcon==null)
                        showIcon=oleObjElem.attributeValue("DrawAspect");
                    // The object is treated as an icon when dvAspect or DrawAspect names the icon
                    // aspect, or when showAsIcon is "1".
                    boolean iconEmbed = (showIcon != null && (showIcon.equalsIgnoreCase("DVASPECT_ICON")
                            || showIcon.equalsIgnoreCase("Icon"))) || "1".equals(oleObjElem.attributeValue("showAsIcon"));
                    Object[] os = {href, (iconEmbed?1:0)};
                    if(spid!=null){
                        // spid is normalised to its numeric form so it can be compared with
                        // parseShapeId results in the loop below.
                        spid= Integer.toString(TagRegistry.parseIndexSuffix(spid,null));
                        shapeImporter.attrCache.put(spid, os);
                    }

                    for (int k = 0, size = list.size(); k < size; ++k) {
                        Node node = (Node) list.get(k);
                        String elementName = node.getName();
                        if (TagRegistry.isShapeTag(elementName, true)
                                && !"SHAPETYPE".equalsIgnoreCase(elementName)) {
                            if(spid!=null && (spid.equalsIgnoreCase(Integer.toString(TagRegistry.parseIndexSuffix(((Element)node).attributeValue("id"),((Element)node).attributeValue("spid")))))){
                                boolean need = false;
                                if(mode == 3){
                                    need = true;
                                }
                                ShapeObject shape = shapeImporter.parseObject((Element) node, 29, need);
                                if(context.shapeLayout.lockFlags ==null){
                                    context.shapeLayout.lockFlags = new java.util.HashMap();
                                }
                                context.shapeLayout.lockFlags.put((shape.getColumnNumber()), (byte)9);
                                shape.setHide(0);
                                // The cache is cleared after a match so that entries for this
                                // object do not reach a later importer run.
                                if(shapeImporter.attrCache!=null){
                                    shapeImporter.attrCache.clear();
                                    shapeImporter.attrCache = null;
                                }
                                return (SolidObject)shape;
                            }
                        }
                    }

                }
            }
            else{
                SolidObject object = new SolidObject(docModel, 17, 75, null, null);
                ((SolidObject)object).setFCReadFlag(true);
                // In mode 3, the object is not added to the slide. It gets its parent, and it
                // takes its column number and object ID from docModel.setCellObject.
                if(mode != 3){
                    slide.addObject(object);
                }else{
                    object.setParent(slide);
                    object.setApplicationType(2);
                    int columnNumer = docModel.setCellObject(49, object);
                    object.setColumnNumber(columnNumer);

                    object.setObjectID(columnNumer);
                }
                String oleId = oleObjElem.attributeValue("id");
                String file = context.resolveTarget(relations, oleId, null, 0);
                String href = file;
                ((OleObject)object.getDataByPointer()).setMetaFilePath(href);
                Element picElem = oleObjElem.element("pic");
                if(picElem!=null){
                    Node innerNode = HtmlUtils.findChildNode(picElem, "blipFill");
                    if(innerNode!=null && innerNode.getNodeType() == 1){
                        Node child = HtmlUtils.findChildNode(innerNode, "blip");
                        if(child!=null && child.getNodeType() == 1){
                            String rId = ((Element)child).attributeValue("embed", true);
                            String rfile = null;
                            Relationships r=relations;
                            if(rId != null && r != null){
                                Relationship rel = r.findById(rId);
                                if( rel != null &&  rel.getTarget() !=null ){
                                    rfile = PresetPatternMapper.resolveValue(context, rId, relations);
                                    Picture drawObject = (Picture)((SolidObject)object).getDataByPointer();
                                    drawObject.setISheet(docModel);
                                    context.getFillReader().readBlipFill((Element)innerNode, relations, drawObject);
                                    drawObject.setImagePath(rfile);
                                }
                            }
                        }
                    }

                    innerNode = HtmlUtils.findChildNode(picElem, "spPr");
                    if(innerNode!=null && innerNode.getNodeType() == 1){
                        List lt = ((Element)innerNode).content();
                        if(lt!=null){
                            for(int t = 0 ,ct = lt.size();t<ct;t++){
                                Node lc = (Node)lt.get(t);
                                if( lc.getNodeType() == 1){
                                    String ln = lc.getName();
                                    // The first child whose name ends in "Fill" sets the fill, and
                                    // the loop stops there. The fill flag is cleared only if the
                                    // last child is an element and no fill came before it.
                                    if(ln!=null&&ln.endsWith("Fill")){
                                        ((SolidObject)object).setFillAttLib(PresetPatternMapper.applyDefault(((SolidObject)object).getShareAttLib(), ((SolidObject)object).getFillAttRow()
                                                , -1, context, (Element)lc, relations, null, null, -1));
                                        break;
                                    }else if(t==ct-1){
                                        ((SolidObject)object).setFillAttLib(FillPaintKit.setFillOn(((SolidObject)object).getShareAttLib(), ((SolidObject)object).getFillAttRow(), ((SolidObject)object).getFillAttLib(),false));
                                    }
                                }
                            }
                        }

                        Node child = HtmlUtils.findChildNode(innerNode, "xfrm");
                        if(child !=null &&  child.getNodeType() == 1){
                            boolean flipH = NumberUtil2.parseInt(((Element)child).attributeValue("flipH"), 0) == 1;
                            boolean flipV = NumberUtil2.parseInt(((Element)child).attributeValue("flipV"),0) == 1;
                            if(flipH){
                                ((SolidObject)object).setHorizontalFlip(flipH);
                            }
                            if(flipV){
                                ((SolidObject)object).setVerticalFlip(flipV);
                            }
                            int rot = NumberUtil2.parseInt(((Element)child).attributeValue("rot"), 0);
                            if(flipH ^ flipV){
                                // When exactly one axis is flipped, the rotation is mirrored
                                // within a full turn of 21600000. For example, rot=5400000 (90°)
                                // with flipH only becomes 16200000 (270°). Flipping both axes
                                // leaves rot unchanged.
                                rot = 21600000 - rot;
                            }
                            ((SolidObject)object).setRotateAngle((float)rot/(float)60000);

                            float x = 0f, y = 0f;
                            Element xfrmElem = (Element)child;
                            Element xfrmPart = (Element) HtmlUtils.findChildNode(xfrmElem, "off");
                            if (xfrmPart != null) {
                                // 偏移
                                x = (float) NumberUtil2.parseInt(xfrmPart.attributeValue("x"), 0);
                                y = (float) NumberUtil2.parseInt(xfrmPart.attributeValue("y"), 0);
                                // The offset is converted from EMU to points (12700 per point) and
                                // then multiplied by Units.scale. For example, x=127000 gives 10
                                // points times the scale.
                                x = x * (float) Units.scale / (float) 12700;
                                y = y * (float) Units.scale / (float) 12700;
                            }
                            float w = 0f, h = 0f;
                            xfrmPart = (Element) HtmlUtils.findChildNode(xfrmElem, "ext");
                            if (xfrmPart != null) {
                                w = NumberUtil2.parseFloat(xfrmPart.attributeValue("cx"), 0f);
                                h = NumberUtil2.parseFloat(xfrmPart.attributeValue("cy"), 0f);
                                w = w * (float) Units.scale / (float) 12700;
                                h = h * (float) Units.scale / (float) 12700;
                            }
                            // The end point is the offset plus the extent. A missing off or ext
                            // counts as 0.
                            object.setStartEnd(x, y, x + w, y + h, true);
                        }

                        child = HtmlUtils.findChildNode(innerNode, "ln");
                        if(child!=null && child.getNodeType() == 1){
                            PresetPatternMapper.applyLineStyle((Element)child, ((SolidObject)object), context, null, -1);
                        }else{
                            ((SolidObject)object).setLineOtherLib(FillPaintKit.setFillOn(((SolidObject)object).getShareAttLib(), ((SolidObject)object).getFillAttRow(), ((SolidObject)object).getLineOtherLib(),false));
                        }

                        child = HtmlUtils.findChildNode(innerNode, "effectLst");
                        if(child!=null && child.getNodeType() == 1){
                            context.getFillReader().applyEffectList((Element)child, (SolidObject)object, null, -1, false);
                        }
                    }
                }
                return object;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public boolean hasDateTime;

    boolean horizontalFlip = false;

    boolean verticalFlip = false;

    /**
     * Builds one picture shape from a pic node. It reads the geometry from spPr/xfrm, then the
     * image and its effects from blipFill, then the metadata from nvPicPr, then the theme style,
     * line and first fill. The object is created and added to the slide only when the blip
     * resolves to an image path, so every later step checks solidObj for null. The EMU geometry is
     * converted before shapeType 3 scaling.
     */
    private void parsePicShape(Node shapeNode, int shapeType, float[] coordScale) throws Exception {
        float x = 0, y = 0, width = 0, height = 0;

        Node spPrNode = HtmlUtils.findChildNode(shapeNode, "spPr");
        if (spPrNode != null) {
            Node xfrmNode = HtmlUtils.findChildNode(spPrNode, "xfrm");
            if (xfrmNode != null) {
                // An off child that is not an element cannot be cast below, so the whole picture
                // is dropped without creating a shape.
                if (HtmlUtils.findChildNode(xfrmNode, "off") != null
                        && HtmlUtils.findChildNode(xfrmNode, "off").getNodeType() != Node.ELEMENT_NODE) {
                    return;
                }

                Element offNode = (Element) HtmlUtils.findChildNode(xfrmNode, "off");
                if (offNode != null) {
                    // Offsets are in EMU. For example, x = 914400 gives 914400 / 12700 = 72 points
                    // before Units.pointScale is applied.
                    x = NumberUtil2.parseFloat(offNode.attributeValue("x"), 0);
                    y = NumberUtil2.parseFloat(offNode.attributeValue("y"), 0);

                    // EMU to points (12700 per point), then to the display scale
                    x = x * Units.pointScale / 12700;
                    y = y * Units.pointScale / 12700;
                }

                if (HtmlUtils.findChildNode(xfrmNode, "ext") != null &&
                        HtmlUtils.findChildNode(xfrmNode, "ext").getNodeType() != Node.ELEMENT_NODE) {
                    return;
                }

                Element extNode = (Element) HtmlUtils.findChildNode(xfrmNode, "ext");
                if (extNode != null) {
                    width = NumberUtil2.parseFloat(extNode.attributeValue("cx"), 0);
                    height = NumberUtil2.parseFloat(extNode.attributeValue("cy"), 0);

                    width = width * Units.pointScale / 12700;
                    height = height * Units.pointScale / 12700;
                }

                // For shapeType 3, coordScale must hold at least four factors, applied in the
                // order x, y, width, height. They multiply values that are already converted from
                // EMU.
                if (shapeType == 3) {
                    x *= coordScale[0];
                    y *= coordScale[1];
                    width *= coordScale[2];
                    height *= coordScale[3];
                }

                Element xfrm = (Element) xfrmNode;
                String temp = xfrm.attributeValue("flipH");
                horizontalFlip = NumberUtil2.parseInt(temp, 0) == 1;
                temp = xfrm.attributeValue("flipV");
                verticalFlip = NumberUtil2.parseInt(temp, 0) == 1;
                temp = xfrm.attributeValue("rot");
                // rot is in 60000ths of a degree, so 21600000 is a full turn. A missing rot counts
                // as 0.
                rotation = NumberUtil2.parseInt(temp, 0);

                // a single flip reverses the direction of the rotation
                if (horizontalFlip ^ verticalFlip) {
                    // Example: rot 5400000 (90°) with only flipH set becomes 16200000 (270°). When
                    // both flips are set, rot stays unchanged.
                    rotation = 21600000 - rotation;
                }
            }
        }

        Picture pictureShape = null;
        SolidObject solidObj = null;
        Node blipFillNode = HtmlUtils.findChildNode(shapeNode, "blipFill");
        if (blipFillNode != null) {
            Node blipNode = HtmlUtils.findChildNode(blipFillNode, "blip");
            if (blipNode != null && blipNode.getNodeType() == Node.ELEMENT_NODE) {
                Element blip = (Element) blipNode;
                String embedAttr = blip.attributeValue("embed");
                String linkAttr = blip.attributeValue("link");
                if (embedAttr != null || linkAttr != null) {
                    if (relations != null) {
                        String imagePath = null;
                        // When a blip carries both attributes, embed is used and link is ignored.
                        String relId = embedAttr != null ? embedAttr : linkAttr;
                        if (relId == linkAttr) {
                            String target = relations.getTargetById(relId);
                            imagePath = ImageKit.getFormatPath(target);
                            // The Java literal is the eight characters file: followed by three
                            // backslashes, so substring(8) removes exactly that prefix.
                            if (imagePath.startsWith("file:\\\\\\")) {
                                imagePath = imagePath.substring(8);
                            }
                        } else {
                            imagePath = PresetPatternMapper.resolveValue(context, relId, relations);
                        }

                        if (imagePath != null) {
                            solidObj = new SolidObject(docModel, 0, 75, null, null);
                            ShapeEditor editor = solidObj.getDataByPointer();
                            if (editor instanceof Picture) {
                                pictureShape = (Picture) editor;
                            }
                            pictureShape.setISheet(docModel);
                            pictureShape.setImagePath(imagePath);
                            // Default-shape attribute libraries are copied only when no
                            // placeholder attributes were inherited and the default shape actually
                            // has attributes.
                            if (!inheritPlaceHolderAttr(solidObj)) {
                                ShapeFactory mainShape = context.getShapeFactory();
                                if (mainShape.getStyleCount() > 0) {
                                    SharedAttrLib fillAttLib = solidObj.getShareAttLib();
                                    int flag = solidObj.getFillAttRow();
                                    flag = FillPaintKit.setFillOn(fillAttLib, flag, 0, false);
                                    solidObj.setFillAttLib(flag);
                                    int mainLib = mainShape.getLineAttLib();
                                    solidObj.setLineAttLib(mainLib);
                                    mainLib = FillPaintKit.setFillOn(
                                            solidObj.getShareAttLib(), solidObj.getFillAttRow(), solidObj.getLineOtherLib(), false);
                                    solidObj.setLineOtherLib(mainLib);
                                    mainLib = mainShape.getShadowAttLib();
                                    solidObj.setShadowAttLib(mainLib);
                                    mainLib = mainShape.getThreeDAttLib();
                                    solidObj.setThreeDAttLib(mainLib);
                                    mainLib = mainShape.getTextAttLib();
                                    solidObj.setTextAttLib(mainLib);
                                    mainLib = mainShape.getShareAttLib();
                                    solidObj.setShareAttLib(mainLib);
                                }
                            }
                            FcShapeLayout.applyDefaultStyle(solidObj);

                            solidObj.setFcNeedBool(true);
                            solidObj.setFirstPaint(true);
                            // The object joins the slide before its effects, crop, links, flips
                            // and bounds are set. Every later step changes this same instance.
                            slide.addObject(solidObj);
                        }
                    }
                }

                // bright and contrast are in 1/100000 units. For example, bright = 20000 gives 0.2
                // and setLum(1.2). Values beyond ±100000 fall outside [-1, 1] and are ignored.
                Node lumNode = HtmlUtils.findChildNode(blipNode, "lum");
                if (lumNode != null && lumNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element lum = (Element) lumNode;
                    String bright = lum.attributeValue("bright", true);
                    String contrast = lum.attributeValue("contrast", true);
                    int brightVal = NumberUtil2.parseInt(bright, 0);
                    int contrastVal = NumberUtil2.parseInt(contrast, 0);
                    float brightF = brightVal / 100000.0f;
                    float contrastF = contrastVal / 100000.0f;
                    if (pictureShape != null) {
                        if (brightF >= -1 && brightF <= 1) {
                            pictureShape.setLum(brightF + 1);
                        }

                        if (contrastF >= -1 && contrastF <= 1) {
                            pictureShape.setContrast(contrastF);
                        }
                    }
                }

                // The color parser is shared state: parse() has to run before getColor() reads the
                // result. Only clrTo is turned into the transparency color.
                Node clrchangeNode = HtmlUtils.findChildNode(blipNode, "clrChange");
                if (clrchangeNode != null) {
                    Element clrchangeEl = (Element) clrchangeNode;
                    Node clrfromNode = HtmlUtils.findChildNode(clrchangeEl, "clrFrom");
                    Node clrtoNode = HtmlUtils.findChildNode(clrchangeEl, "clrTo");
                    Element clrfrom = (Element) clrfromNode;
                    Element clrto = (Element) clrtoNode;
                    Color clr = null;
                    if (clrto != null) {
                        context.getColorResolver().parse(clrto, null, -1);
                        clr = context.getColorResolver().getColor();
                    }
                    if (clr != null && pictureShape != null)
                        pictureShape.setTransparencyColor(clr);
                }

                // Grayscale sets mode 1. The biLevel check below runs afterwards, so a bi-level
                // threshold of exactly "50000" overrides it with mode 2. Any other threshold
                // leaves the earlier mode in place.
                Node grayNode = HtmlUtils.findChildNode(blipNode, "grayScl");
                if (grayNode != null && pictureShape != null) {
                    pictureShape.setMode(1);
                }

                Node biLevelNode = HtmlUtils.findChildNode(blipNode, "biLevel");
                if (biLevelNode != null && biLevelNode.getNodeType() == Node.ELEMENT_NODE && pictureShape != null) {
                    Element biLvl = (Element) biLevelNode;
                    String attr = biLvl.attributeValue("thresh");
                    if (attr != null && "50000".equals(attr)) {
                        pictureShape.setMode(2);
                    }
                }
            }

            // Crop edges are in 1/1000 of a percent. For example, l = 25000 gives 25.0%. Each
            // pair, top/bottom and left/right, is applied together or not at all. A pair is
            // applied only when each edge is under 100 and their sum is under 100, so some of the
            // image always remains visible. Negative values pass these checks.
            Node srcRect = HtmlUtils.findChildNode(blipFillNode, "srcRect");

            if (srcRect != null && srcRect.getNodeType() == Node.ELEMENT_NODE && pictureShape != null) {
                Element srcEl = (Element) srcRect;
                String sl = srcEl.attributeValue("l");
                String st = srcEl.attributeValue("t");
                String sr = srcEl.attributeValue("r");
                String sb = srcEl.attributeValue("b");

                int tempInt = NumberUtil2.parseInt(sl, 0);
                float l = tempInt / 1000.0f;
                tempInt = NumberUtil2.parseInt(st, 0);
                float t = tempInt / 1000.0f;
                tempInt = NumberUtil2.parseInt(sr, 0);
                float r = tempInt / 1000.0f;
                tempInt = NumberUtil2.parseInt(sb, 0);
                float b = tempInt / 1000.0f;

                if (t != 0 || b != 0) {
                    if (t < 100 && b < 100 && t + b < 100) {
                        pictureShape.setCropTop(t);
                        pictureShape.setCropBottom(b);
                    }
                }
                if (l != 0 || r != 0) {
                    if (l < 100 && r < 100 && l + r < 100) {
                        pictureShape.setCropLeft(l);
                        pictureShape.setCropRight(r);
                    }
                }
            }
        }

        // This reads placeholderType before the nvPicPr block below updates it. The value here
        // therefore comes from earlier state, not from this picture's ph element.
        if (solidObj != null) {
            if (placeholderType == 1 || placeholderType == 2 || placeholderType == 3
                    || placeholderType == 4 || placeholderType == 5 || placeholderType == 10
                    || slide.getModelType() == 3) {
                solidObj.setIsMasterHolder(true);

                solidObj.setMasterAtt(ShapeAttributeUtils.createDefaultBrushAttrs(context.getShapeFactory().getMasterAttLib()));
            }
        }

        Node nvPicPr = HtmlUtils.findChildNode(shapeNode, "nvPicPr");
        if (nvPicPr != null && solidObj != null) {
            Node cNvPr = HtmlUtils.findChildNode(nvPicPr, "cNvPr");
            if (cNvPr != null) {
                Element cNvPrEl = (Element) cNvPr;
                String descr = cNvPrEl.attributeValue("descr");
                if (descr != null && descr.length() > 0 && solidObj != null)
                    solidObj.setAlternativeText(descr);
                // The link nodes are stored in fields and overwritten for every picture that has a
                // cNvPr.
                clickLink = HtmlUtils.findChildNode(cNvPr, "hlinkClick");
                hlinkHoverNode = HtmlUtils.findChildNode(cNvPr, "hlinkHover");
                if (solidObj != null)
                    applyActionLinks(solidObj, clickLink, hlinkHoverNode);
                if (objectsById != null && solidObj != null) {
                    String id = cNvPrEl.attributeValue("id");
                    // A missing or unparsable id is stored under -1, so each such picture replaces
                    // the previous one in objectsById.
                    int objId = NumberUtil2.parseInt(id, -1);
                    objectsById.put(objId, solidObj);
                }
            }

            Node cNvPicPrNode = HtmlUtils.findChildNode(nvPicPr, "cNvPicPr");
            if (cNvPicPrNode != null && cNvPicPrNode.getNodeType() == Node.ELEMENT_NODE) {
                Node picLocksNode = HtmlUtils.findChildNode(cNvPicPrNode, "picLocks");
                if (picLocksNode != null && picLocksNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element picLocks = (Element) picLocksNode;
                    String ratio = picLocks.attributeValue("noChangeAspect");
                    // A missing noChangeAspect attribute gives lock ratio 0.
                    int lockRatio = NumberUtil2.parseInt(ratio, 0);
                    solidObj.setLockRatio(lockRatio);
                }
            }

            Node nvPrNode = HtmlUtils.findChildNode(nvPicPr, "nvPr");
            if (nvPrNode != null) {
                Node phNode = HtmlUtils.findChildNode(nvPrNode, "ph");
                if (phNode != null && phNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element ph = (Element) phNode;
                    // placeholderType changes only when a ph element exists. Without one,
                    // placeholderKey is cleared but the previous type is kept.
                    placeholderType = parsePlaceholderType(ph);
                } else if (placeholderKey != null) {
                    placeholderKey = null;
                }

                // videoFile is looked up only when there is no audioFile.
                Node nodeLink = HtmlUtils.findChildNode(nvPrNode, "audioFile");
                if (nodeLink == null) {
                    nodeLink = HtmlUtils.findChildNode(nvPrNode, "videoFile");
                }
                if (nodeLink != null) {
                    Element audioEl = (Element) nodeLink;
                    String linkAttr = audioEl.attributeValue("link");
                    if (linkAttr != null) {
                        String targetAttr = context.resolveTarget(relations,
                                linkAttr, null, 0);
                        if (CellAttrUtil.needsConversion(targetAttr)) {
                            targetAttr = context.convertPath(targetAttr);
                        }

                        // The resolved media replaces the picture data. The picture's image path
                        // is carried over to the PGMedia when the current data is a Picture.
                        if (targetAttr != null) {
                            PGMedia pgMedia = new PGMedia();
                            pgMedia.setMediaFileName(targetAttr, false);
                            ShapeEditor shapeEditor = solidObj.getDataByPointer();
                            if (shapeEditor != null && shapeEditor instanceof Picture) {
                                pgMedia.setImagePath(((Picture) shapeEditor).getImagePath());
                            }
                            solidObj.setDataByPointer(pgMedia);
                        } else {
                            String mTypeAttr = relations.getTypeById(linkAttr);
                            targetAttr = relations.getTargetById(linkAttr);
                            if ("External".equals(mTypeAttr) && targetAttr != null) {
                                if (targetAttr.startsWith("file:///") && targetAttr.length() > 9) {
                                    targetAttr = targetAttr.substring(8);
                                }
                                PGMedia pgMedia = new PGMedia();
                                pgMedia.setMediaFileName(targetAttr, false);
                                ShapeEditor shapeEditor = solidObj.getDataByPointer();
                                if (shapeEditor != null && shapeEditor instanceof Picture) {
                                    pgMedia.setImagePath(((Picture) shapeEditor).getImagePath());
                                }
                                solidObj.setDataByPointer(pgMedia);
                            }
                        }
                    }
                }
            }
        }

        Node styleNode = HtmlUtils.findChildNode(shapeNode, "style");

        // The theme style runs before the explicit ln and fill below, which are applied to the
        // same object afterwards.
        PresetPatternMapper.applyStyleRefs(context, solidObj, (Element) styleNode, fillStyles, bodyStyleNodes, deferredElements);

        if (spPrNode != null && spPrNode.getNodeType() == Node.ELEMENT_NODE && solidObj != null) {

            Element lnNode = (Element) HtmlUtils.findChildNode(spPrNode, "ln");
            if (lnNode != null) {
                PresetPatternMapper.applyLineStyle(lnNode, solidObj, context, null, -1);
            }

            Element elementSpPr = (Element) spPrNode;
            List<Node> fillNodes = elementSpPr.content();
            if (fillNodes != null) {
                Element fillNode;
                String name;
                Node node;
                for (int i = 0, size = fillNodes.size(); i < size; i++) {
                    node = fillNodes.get(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        name = node.getName();
                        // Only the first child whose name ends in "Fill" is parsed. The loop stops
                        // there, so any later fill elements are ignored.
                        if (name.endsWith("Fill")) {
                            fillNode = (Element) node;
                            SharedAttrLib shareAttLib = solidObj.getShareAttLib();
                            int fillAttRow = solidObj.getFillAttRow();
                            int fillAttLib = solidObj.getFillAttLib();
                            fillAttLib = PresetPatternMapper.applyDefault(
                                    shareAttLib, fillAttRow, fillAttLib, context, fillNode, relations, null,
                                    null, -1);
                            solidObj.setFillAttLib(fillAttLib);
                            break;
                        }
                    }
                }
            }
        }

        Node extLstNode = HtmlUtils.findChildNode(shapeNode, "extLst");

        if (solidObj != null) {
            if (horizontalFlip) {
                solidObj.setHorizontalFlip(true);
            }
            if (verticalFlip) {
                solidObj.setVerticalFlip(true);
            }
            // Converts to degrees. For example, 16200000 / 60000 = 270.
            solidObj.setRotateAngle(rotation / 60000f);

            if (placeholderType > 0) {
                // When a placeholder on model type 4 has no geometry, its bounds are copied from
                // the shape registered under placeholderKey. If no such shape is registered, the
                // zero bounds are kept.
                if (x == 0 && y == 0 && width == 0 && height == 0 && placeholderKey != null && slide.getModelType() == 4) {
                    ShapeObject placeholderShape = shapesByName.get(placeholderKey);
                    if (placeholderShape != null) {
                        x = placeholderShape.getX();
                        y = placeholderShape.getY();
                        width = placeholderShape.getWidth();
                        height = placeholderShape.getHeight();
                    }
                }
                // setStartEnd takes two corners, not a size. For example, x = 10 and width = 100
                // put the end at 110.
                solidObj.setStartEnd(x, y, x + width, y + height, true);
            } else {
                solidObj.setStartEnd(x, y, x + width, y + height, true);
            }
        }

        // shapeType 0 leaves currentObject as it was, even when a picture was created.
        if (shapeType != 0) {
            currentObject = solidObj;
        }
    }

    /**
     * Binds the relationships and slide for the next parse. The element, image, flag and line
     * lookups are emptied. objectsById and cellRanges are only created when null, so their
     * contents survive from slide to slide.
     */
    public void init(Relationships rels, BasicSlide model) {
        relations = rels;
        slide = model;
        if (objectsById == null) {
            objectsById = new HashMap<>();
        }
        if (elementsByKey == null) {
            elementsByKey = new HashMap<>();
        } else {
            elementsByKey.clear();
        }
        if (imagesById == null) {
            imagesById = new HashMap<>();
        } else {
            imagesById.clear();
        }
        if (elementById == null) {
            elementById = new HashMap<>();
        } else {
            elementById.clear();
        }
        if (cellRanges == null) {
            cellRanges = new HashMap<>();
        }
        pendingFlag = false;
        if (flagMap == null) {
            flagMap = new HashMap<>();
        } else {
            flagMap.clear();
        }
        firstIndefinite = false;
        if (lineLib == null) {
            lineLib = new IntList();
        } else {
            lineLib.clear();
        }
    }

    /**
     * Drops the style vectors and fillLib, and empties cellRanges. The lookup maps prepared by
     * init stay available.
     */
    public void releaseCaches() {
        if (cellRanges != null) {
            cellRanges.clear();
        }
        if (fillStyles != null) {
            fillStyles.clear();
            fillStyles = null;
        }

        if (bodyStyleNodes != null) {
            bodyStyleNodes.clear();
            bodyStyleNodes = null;
        }

        if (bgFillStyleList != null) {
            bgFillStyleList.clear();
            bgFillStyleList = null;
        }

        if (deferredElements != null) {
            deferredElements.clear();
            deferredElements = null;
        }
        if (fillLib != null) {
            fillLib.clear();
            fillLib = null;
        }
    }

    /**
     * Releases everything, including objectsById and the importer. The fields that init sets are
     * null afterwards, so init must run again before any parsing.
     */
    public void reset() {
        cellAttrManager = null;
        workBook = null;
        sheet = null;
        auxSheet = null;
        docModel = null;
        document = null;
        relations = null;
        slide = null;
        currentObject = null;
        placeholderKey = null;
        context = null;
        masterMapProvider = null;
        styleLookup = null;
        ranges = null;
        hasTitle = false;
        hasBody = false;
        autoFit = false;
        hasDate = false;
        hasSlideNumber = false;
        hasHeader = false;
        hasFooter = false;
        hasDateTime = false;
        currentName = null;

        if (objectsById != null) {
            objectsById.clear();
            objectsById = null;
        }

        if (cellRanges != null) {
            cellRanges.clear();
            cellRanges = null;
        }

        if (fillStyles != null) {
            fillStyles.clear();
            fillStyles = null;
        }
        if (bodyStyleNodes != null) {
            bodyStyleNodes.clear();
            bodyStyleNodes = null;
        }
        if (bgFillStyleList != null) {
            bgFillStyleList.clear();
            bgFillStyleList = null;
        }
        if (deferredElements != null) {
            deferredElements.clear();
            deferredElements = null;
        }
        if (elementsByKey != null) {
            elementsByKey.clear();
            elementsByKey = null;
        }
        if (elementById != null) {
            elementById.clear();
            elementById = null;
        }
        if (flagMap != null) {
            flagMap.clear();
            flagMap = null;
        }
        if (shapesByName != null) {
            shapesByName.clear();
            shapesByName = null;
        }
        if (groupParents != null) {
            groupParents.clear();
            groupParents = null;
        }
        // The importer is released before the reference is dropped.
        if (importer != null) {
            importer.clear();
            importer = null;
        }
        if (cacheByName != null) {
            cacheByName.clear();
            cacheByName = null;
        }
        if (imagesById != null) {
            imagesById.clear();
            imagesById = null;
        }
        if (lineLib != null) {
            lineLib.clear();
            lineLib = null;
        }
        if (rowHeightList != null) {
            rowHeightList.clear();
            rowHeightList = null;
        }
    }

    /**
     * Returns the live map, which is null after reset().
     */
    public HashMap<Integer, Boolean> getFlagById() {
        return flagMap;
    }

    /**
     * Returns the live map, which is null after reset().
     */
    public HashMap<Integer, Element> getElementById() {
        return elementById;
    }

    /**
     * Returns elementsByKey as a live map, which is null after reset().
     */
    public HashMap<Integer, Element> getShapeElementById() {
        return elementsByKey;
    }

    /**
     * Sets the header, footer, date-time and slide-number visible flags from the placeholder types
     * of a slide (the has-flags record what the notes master holds). It only
     * sets flags to true, so flags from earlier slides stay set until reset(). Only direct sp
     * children of spTree are examined; shapes nested in groups are not visited.
     */
    public void scanPlaceholderFlags(Element slideElement) {
        if (slideElement == null) {
            return;
        }
        Element spTree = (Element) HtmlUtils.findChildNode(slideElement, "spTree");
        if (spTree == null) {
            return;
        }
        List<Node> content = spTree.content();
        if (content == null) {
            return;
        }
        int size = content.size();
        for (int i = 0; i < size; i++) {
            Element element = null;
            if (content.get(i) instanceof Element) {
                element = (Element) content.get(i);
            }

            if (element != null) {
                String eLocal = element.getName();

                // Elements without a name are skipped.
                if (!HtmlUtils.isNotEmpty(eLocal)) {
                    continue;
                }

                if (eLocal.equals("sp")) {
                    Element nvSpPr = (Element) HtmlUtils.findChildNode(element, "nvSpPr");
                    if (nvSpPr != null) {
                        Element nvPr = (Element) HtmlUtils.findChildNode(nvSpPr, "nvPr");
                        if (nvPr != null) {
                            Element ph = (Element) HtmlUtils.findChildNode(nvPr, "ph");
                            if (ph != null) {
                                String type = ph.attributeValue("type");
                                // A placeholder without a type attribute sets none of the flags,
                                // and unrecognized types are ignored.
                                if (!HtmlUtils.isNotEmpty(type)) {
                                    continue;
                                }

                                if (type.equals("sldNum")) {
                                    numberVisible = true;
                                } else if (type.equals("hdr")) {
                                    headerVisible = true;
                                } else if (type.equals("ftr")) {
                                    footerVisible = true;
                                } else if (type.equals("dt")) {
                                    dateTimeVisible = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

	int counter = 0;

	public void parseAnimations(Element timing, int row) {
		// 动画列表
		Vector<Object> vector = new Vector<Object>();

		AnimationItem item = new AnimationItem(docModel);


		Vector<AnimationInfo> animations = new Vector<AnimationInfo>();

		HashMap<AnimationInfo,Integer> animationMapIds = new HashMap<AnimationInfo,Integer>();

		HashMap<Integer,AnimationInfo> mapIdAnimation = new HashMap<Integer,AnimationInfo>();
		timeList: {
			Node TimeNode = HtmlUtils.findChildNode(timing, "tnLst");
			if(TimeNode == null || TimeNode.getNodeType() != Node.ELEMENT_NODE)
				break timeList;
			Node par = HtmlUtils.findChildNode(TimeNode, "par");
			if(par == null || par.getNodeType() != Node.ELEMENT_NODE)
				break timeList;
			Node cTn_2 = HtmlUtils.findChildNode(par, "cTn");
			if(cTn_2 == null || cTn_2.getNodeType() != Node.ELEMENT_NODE)
				break timeList;
			Node childTnLst = HtmlUtils.findChildNode(cTn_2, "childTnLst");
			if(childTnLst == null || childTnLst.getNodeType() != Node.ELEMENT_NODE)
				break timeList;
			Element time = (Element) childTnLst;
			List etLst = time.content();
			if(etLst == null)
				break timeList;
			for(int i = 0, l = etLst.size();i < l;++i){

				Node node = (Node) etLst.get(i);
				String name = node.getName();
				if(!"seq".equalsIgnoreCase(name)){
					if("audio".equalsIgnoreCase(name) || "video".equalsIgnoreCase(name)){
						Element cMediaNode = ((Element)node).element("cMediaNode");
						if (cMediaNode != null) {
							boolean rewind = false, loop = false;
							int id = -1;
							int volume = NumberUtil2.parseInt(cMediaNode.attributeValue("vol"), 0);
							List ol = cMediaNode.elements();
							String repeatCount = null;
							for(int k = 0, size = ol.size();k < size;++k){
								Element ele = (Element) ol.get(k);
								String tagName = ele.getName();
								if("cTn".equalsIgnoreCase(tagName)){
									repeatCount = ele.attributeValue("repeatCount");
									if("indefinite".equalsIgnoreCase(repeatCount))
										loop = true;
									rewind = "remove".equalsIgnoreCase(ele.attributeValue("fill"));
								}else if("tgtEl".equalsIgnoreCase(tagName)){
									Element target = ele.element("spTgt");
									if(target != null){
										id = NumberUtil2.parseInt(target.attributeValue("spid"), -1);
										if(id != -1){
											// Repeat attributes are applied only to an animation
											// already registered for this spid, so a media node
											// only picks them up when it comes after the seq that
											// created that animation.
											if(mapIdAnimation.get(id) != null){
												parseRepeatAttributes(cMediaNode, (AnimationInfo)mapIdAnimation.get(id), repeatCount);
											}
										}

									}
								}
							}
							// id holds the spid of the last tgtEl that had one; loop and rewind
							// come from the last cTn.
							if(id != -1){
								ShapeObject solid = objectsById.get(id);

								if (solid != null)
								{
									Object shape = solid.getDataByPointer();
									if(shape instanceof Media) {
										Media media = (Media)shape;
										if(loop)
											media.setLoop(true);
										if(rewind)
											media.setRewind(true);
										// A missing or zero vol attribute leaves the media's
										// volume unchanged.
										if(volume > 0)
											media.setVolume(volume);
									}
								}
							}

						}
					}
					continue;
				}
				ArrayList<AnimationInfo> objectAnis = new ArrayList<AnimationInfo>();

				seqTimeNodes: {
					Node cTn_3 = HtmlUtils.findChildNode(node, "cTn");
					if(cTn_3 == null || cTn_3.getNodeType() != Node.ELEMENT_NODE)
						break seqTimeNodes;
					String retstart = ((Element) cTn_3).attributeValue("restart");
					// With restart="whenNotActive", every effect in this seq is kept in objectAnis
					// for the trigger shape instead of being added to the main sequence.
					boolean onnot = "whenNotActive".equalsIgnoreCase(retstart);

					Node childTnLst_2 = HtmlUtils.findChildNode(cTn_3, "childTnLst");
					if(childTnLst_2 == null || childTnLst_2.getNodeType() != Node.ELEMENT_NODE)
						break seqTimeNodes;
					List childTnLstList_2 = ((Element) childTnLst_2).content();
					for(int j = 0, size = childTnLstList_2.size();j < size;++j){
						Node node2 = (Node) childTnLstList_2.get(j);
						if(!"par".equalsIgnoreCase(node2.getName()))
							continue;

						Element cTn2 = (Element) HtmlUtils.findChildNode(node2, "cTn");
						if(cTn2 == null)
							continue;

						Element childTnLst2 = (Element) HtmlUtils.findChildNode(cTn2, "childTnLst");
						if(childTnLst2 == null)
							continue;

						List elements = childTnLst2.elements();
						for(int k = 0, l2 = elements.size();k < l2;++k){
							Node node3 = (Element) elements.get(k);
							if(!"par".equalsIgnoreCase(node3.getName()))
								continue;

							Element cTn3 = (Element) HtmlUtils.findChildNode(node3, "cTn");
							if(cTn3 == null)
								continue;

							Element childTnLst3 = (Element) HtmlUtils.findChildNode(cTn3, "childTnLst");
							if(childTnLst3 == null)
								continue;
							List parNodes = childTnLst3.elements();
							for(int m = 0, n = parNodes.size();m < n;++m){
								Node parNode = (Element) parNodes.get(m);
								if(!"par".equalsIgnoreCase(parNode.getName()))
									continue;
								AnimationInfo e = new AnimationInfo(docModel);
								List<String> effectImgName = new ArrayList<String>();
								int mapId = parseEffectNode(parNode, e, effectImgName);
								// The same AnimationInfo is added once per image name, so
								// animations may hold duplicates, and a later effect for the same
								// mapId replaces the earlier entry in mapIdAnimation.
								if(effectImgName.size() > 0){
									for(int p = 0,s = effectImgName.size();p < s;++p){
										animations.add(e);
										animationMapIds.put(e, mapId);
										mapIdAnimation.put(mapId, e);
										ShapeObject so = cacheByName.get(effectImgName.get(p));
										if(so == null)
											continue;
										int index_ = so.getColumnNumber();
										// Effects with no column number (-1) are also treated as
										// triggered, since they cannot be placed in the item.
										if(onnot || index_ == -1)
											objectAnis.add(e);
										else{
											// Passing item.getLength() as the position appends the
											// effect to the end of the sequence.
											item.addAnimation(index_, e, item.getLength(), false);
										}
									}
								}else{
									if(mapId == -1)
										continue;
									if(objectsById != null && objectsById.get(mapId) != null){

										animations.add(e);
										animationMapIds.put(e, mapId);
										mapIdAnimation.put(mapId, e);
										int index_ = objectsById.get(mapId).getColumnNumber();
										if(onnot || index_ == -1)
											objectAnis.add(e);
										else{
											item.addAnimation(index_, e, item.getLength(), false);
										}
									}
								}

							}
						}
					}
				}

				Node nextCondLst = HtmlUtils.findChildNode(node, "nextCondLst");
				Element element = null;
				if(nextCondLst != null){
					Node nCondLst_2 = HtmlUtils.findChildNode(nextCondLst, "cond");
					if(nCondLst_2 != null){
						Node tgtEl = HtmlUtils.findChildNode(nCondLst_2, "tgtEl");
						if(tgtEl != null){
							Node spTgt = HtmlUtils.findChildNode(tgtEl, "spTgt");
							if(spTgt != null && spTgt.getNodeType() == Node.ELEMENT_NODE)
								 element = (Element)spTgt;
						}
					}
				}

				// The trigger shape comes from nextCondLst/cond/tgtEl/spTgt; without a known
				// trigger shape, the effects collected in objectAnis are dropped.
				int spid = element != null ? NumberUtil2.parseInt(element.attributeValue("spid"), -1) : -1;
				if(spid == -1 || objectsById.get(spid) == null)
					continue;

				for(int s = 0, j = objectAnis.size();s < j;++s){
					AnimationInfo info = (AnimationInfo) objectAnis.get(s);
					// Every entry in objectAnis was put into animationMapIds when it was
					// collected, so this lookup finds a value.
					int id = ((Integer) animationMapIds.get(info)).intValue();
					SolidObject o;
					if(objectsById.get(id) == null)
						continue;

					o = (SolidObject) objectsById.get(id);
					int index_ = o.getColumnNumber();
					if(index_ == -1)
						continue;
					info.setSpringObject(index_);
					info.setShapeID(index_);
					// Triggered effects are registered under the trigger shape's column number,
					// not the animated shape's.
					slide.addSpringAnimation(objectsById.get(spid).getColumnNumber(), info);
				}

			}
		}
		// bldLst is read after tnLst because its settings are applied to the animations collected
		// above.
		Node buildNode = HtmlUtils.findChildNode(timing, "bldLst");
		if(buildNode != null && buildNode.getNodeType() == Node.ELEMENT_NODE) {
			Element e = ((Element)buildNode);

			String name, rev, animBg, build, bldlvl, grpId, advanceTime, pidSt;

			int id = -1;
			int intervalTime = 0;
			int smartartGroupshape = 0;
			int grpId_ = -1;
			boolean reverse = false, playShape = false, smartartReverse = false;
			int paragraphType = 0, delayTime = 0;

			List children = e.content();
			if (children != null) {
				for (int i = 0, size = children.size(); i < size; i++) {
					Node node = (Node) children.get(i);
					name = node.getName();
					if ("bldP".equalsIgnoreCase(name) && node.getNodeType() == Node.ELEMENT_NODE) {
						/**1.1、分析属性:rev*/
						e = (Element) node;
						rev = e.attributeValue("rev");
						// Only the literal "1" turns these flags on.
						reverse = rev != null && "1".equals(rev);
						/**1.2、分析属性:playShape*/
						animBg = e.attributeValue("animBg");
						playShape = animBg != null && "1".equals(animBg);
						/**1.3、分析属性:paragraphType*/
						paragraphType = 0;
						build = e.attributeValue("build");//文本对象动画的展开类型
						if (build != null && build.length() > 0) {
							if ("allAtOnce".equalsIgnoreCase(build)) {
								paragraphType = 1;
							} else if ("p".equalsIgnoreCase(build)) {
								paragraphType = 2;
								bldlvl = e.attributeValue("bldLvl");//动画对象的层次细节
								if (bldlvl != null && bldlvl.length() > 0) {
									if ("2".equalsIgnoreCase(bldlvl)) {
										paragraphType = 3;
									} else if ("3".equalsIgnoreCase(bldlvl)) {
										paragraphType = 4;
									} else if ("4".equalsIgnoreCase(bldlvl)) {
										paragraphType = 5;
									} else if ("5".equalsIgnoreCase(bldlvl)) {
										paragraphType = 6;
									}
								}
							}
						}
						/**1.4、分析属性:intervalTime*/
						intervalTime = 0;
						delayTime = 0;
						advanceTime = e.attributeValue("advAuto"); //delayTime-两次段落动画效果的间隔时间
						if (advanceTime != null && advanceTime.length() > 0) {
							intervalTime = 1;
							delayTime = NumberUtil2.parseInt(advanceTime, 0);
						}
						/**1.5、分析属性:pidSt*/
						pidSt = e.attributeValue("spid");
						// A spid that is present but cannot be parsed gives 0, not -1.
						id = (pidSt != null && pidSt.length() > 0) ? NumberUtil2.parseInt(pidSt, 0) : -1;

					} else if ("bldGraphic".equalsIgnoreCase(name) && node.getNodeType() == Node.ELEMENT_NODE) {
						/**2.1 获取bldGraphic，获取其中的id，为图形对象id*/
						e = (Element) node;
						pidSt = e.attributeValue("spid");
						id = (pidSt != null && pidSt.length() > 0) ? NumberUtil2.parseInt(pidSt, 0) : -1;

						/**2.2 获取smartArt的grpId*/
						grpId = e.attributeValue("grpId");
						grpId_ = (grpId != null) ? NumberUtil2.parseInt(grpId, -1) : -1;

						smartartGroupshape = 0;
						smartartReverse = false;
						/**2.3 获取其中的bldSub*/
						Element bldSub = e.element("bldSub");
						if(bldSub != null) {
							/*2.4 获取其中的bldDgm*/
							Element bldDgm = bldSub.element("bldDgm");
							if (bldDgm != null) {
								String bld = bldDgm.attributeValue("bld");
								// A bldDgm with no bld attribute falls back to mode 1.
								if (bld == null) {
									smartartGroupshape = 1;
								} else {
									if ("one".equals(bld)) {
										smartartGroupshape = 2;
									} else if ("lvlAtOnce".equals(bld)) {
										SolidObject so = objectsById.get(id);
										if (so != null && so.isSmartArt() && so.getSmartArt_Type() == 114) {
											smartartGroupshape = 5;
										} else {
											smartartGroupshape = 3;
										}
									} else if ("lvlOne".equals(bld)) {
										SolidObject so = objectsById.get(id);
										if (so != null && so.isSmartArt() && so.getSmartArt_Type() == 114) {
											smartartGroupshape = 6;
										} else {
											smartartGroupshape = 4;
										}
									}
								}

								rev = bldDgm.attributeValue("rev");
								smartartReverse = "1".equals(rev);

							}
						}
					} else {
						// Other nodes reset id, so the settings of a previous bldP or bldGraphic
						// are not applied again.
						id = -1;
					}
					int count = animations.size();
					// Build settings are skipped when no effects were parsed.
					if(count <= 0)
						continue;
					AnimationInfo animation;
					SolidObject so = null;
					ShapeEditor shape = null;
					if(id != -1 && objectsById != null && objectsById.get(id) != null) {
						so = objectsById.get(id);
						shape =	so.getDataByPointer();
					}
					if (shape != null && shape.getContentType() == 7) {
						for (int j = 0; j < count; j++) {
							animation = (AnimationInfo)animations.elementAt(j);
							if(animationMapIds.get(animation) == null)
								continue;

							// A bldP applies to every effect whose shape id matches, including
							// duplicates.
							if(((Integer) animationMapIds.get(animation)).intValue() == id
									&& "bldP".equalsIgnoreCase(name)){
								// An effect with no paragraph index on a master text frame gets
								// style -1, and its other bldP settings are not applied.
								if(animation.getParagraphIndex() == -1 && lineLib.contains(id))
									animation.setComplexTextStyle(-1);
								else{
									animation.setPlayShape(playShape);

									animation.setReverse(reverse);

									if(paragraphType > 0)
										animation.setComplexTextStyle(paragraphType);

									if (intervalTime != 0) {
										animation.setParagraphNeedInterval(true);
										animation.setParagraphIntervalTime((float)delayTime/1000);
									}
								}

							}else if(animationMapIds.get(animation) != null
									&& ((Integer) animationMapIds.get(animation)).intValue() == id
									&& animation.getGrpId() == grpId_&& grpId_!= -1) {
								animation.setSmartartGroupshape(smartartGroupshape);
								animation.setSmartartReverse(smartartReverse);
							}
						}
					}
				}
			}
		}

        // The row is written only when the item has at least one effect. Triggered effects alone
        // do not write the row.
        if(item.getLength() > 0){
        	vector.add(item);
        	Object[] spaData = vector.toArray();
        	docModel.setSingleRowObjectForFC(row, spaData);
        	slide.setAnimationListRow(row);
        }
	}


	public SolidObject getSolidObject(Element element, int row,
			Object[] animationData, float[] apEffect){
		return readShapeTree(element, row, animationData, apEffect, null);
	}

	boolean readDone = false;

	boolean readFailed = false;

	boolean readSkipped = false;

	int readDepth = 0;

	private PptSlideImporter slideImporter;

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
			float[] scales;
			if (type == 0) {
				ThemeParser theme = context.theme;
				if (theme != null) {
					// These are shallow copies of the theme vectors: elements are shared, but
					// changing these lists leaves the theme's own lists unchanged.
					fillStyles = theme.getFillStyles() == null ? null : (Vector) context.theme.getFillStyles().clone();
					bodyStyleNodes = theme.getLineStyles() == null ? null : (Vector) context.theme.getLineStyles().clone();
					bgFillStyleList = theme.getBgFillStyles() == null ? null : (Vector) context.theme.getBgFillStyles().clone();
					deferredElements = theme.getEffectStyles() == null ? null : (Vector) context.theme.getEffectStyles().clone();
				}
				Node node = HtmlUtils.findChildNode(tree, "spTree");
				branch = node.getNodeType() == Node.ELEMENT_NODE ? (Element) node : null;

				Node controlsNode = HtmlUtils.findChildNode(tree, "controls");
				if (controlsNode != null && controlsNode.getNodeType() == Node.ELEMENT_NODE) {
					parseVmlShapes((Element) controlsNode);
				}

				scales = new float[] { 1f, 1f, 1f, 1f };
			} else {
				scales = fields;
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
									// and the placeholder type is applied below only when nonzero.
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
															x *= scales[0];
															y *= scales[1];
															cx *= scales[2];
															cy *= scales[3];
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
															presetId = PresetPatternMapper.lookupTagId(prstGeom.attributeValue("prst"));
															adj = null;
															int shapeType = FcShapeLayout.shapeCategory(presetId, 29);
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

																x = ret[0] * Units.scale / 12700f * scales[0];
																y = ret[1] * Units.scale / 12700f * scales[1];
																float width = (ret[2] - ret[0]) * Units.scale / 12700f;
																cx = scales[2] * width;
																cy = (ret[3] - ret[1]) * Units.scale / 12700f * scales[3];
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
																// Picture placeholders (type 19 read from "pic") on model
																// types 0, 1 and 4 get Picture data. Their holder type is 22 on
																// model type 4 and 29 otherwise, and the later placeholder
																// update does not overwrite either value.
																if (placeholderType == 19
																		&& (slide != null && (slide.getModelType() == 0 || slide.getModelType() == 1 || slide.getModelType() == 4)) && placeholderKey.contains("pic")) {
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
																currentObject.setMasterAtt(ShapeAttributeUtils.createDefaultBrushAttrs(context.getShapeFactory().getMasterAttLib()));
															}

															// The factory's libraries are used only when nothing
															// was inherited from a placeholder, the object is
															// not a master holder, and the factory has at least
															// one style.
															if (!inheritPlaceHolderAttr(currentObject) && !currentObject.isMasterHolder()) {
																ShapeFactory ctx = context.getShapeFactory();
																if (ctx.getStyleCount() > 0) {
																	currentObject.setFillAttLib(FillPaintKit.setFillOn(currentObject.getShareAttLib(), currentObject.getFillAttRow(), 0, false));
																	currentObject.setLineAttLib(ctx.getLineAttLib());
																	currentObject.setLineOtherLib(FillPaintKit.setFillOn(context.getShapeFactory().getMasterAttLib(), currentObject.getFillAttRow(), currentObject.getLineOtherLib(), false));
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
																PresetPatternMapper.initArcData(prstGeom, currentObject);
															}

															Element ref = (Element) HtmlUtils.findChildNode(element, "style");
															PresetPatternMapper.applyStyleRefs(context, currentObject, ref, fillStyles, bodyStyleNodes, deferredElements);

															if (HtmlUtils.findChildNode(prstGeom, "avLst") != null
																	&& HtmlUtils.findChildNode(prstGeom, "avLst").getNodeType() != Node.ELEMENT_NODE)
																continue;
															Element avList = (Element) HtmlUtils.findChildNode(prstGeom, "avLst");
															if (avList != null) {
																if (!isTextBox && !isCallOut) {
																	// Shape adjust values need a known, nonzero extent.
																	// Callouts and text boxes are read through
																	// readAdjustments, which does not depend on the
																	// size.
																	if (rawCx != -1 && rawCy != -1 && rawCy != 0) {
																		adj = PresetPatternMapper.parseAdjustValues(currentObject, avList, rawCx, rawCy);
																	}
																} else {
																	adj = PresetPatternMapper.readAdjustments(currentObject, avList);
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
															Line line = (Line) currentObject.getShapeByPointer();
															line.setISheet(docModel);
															Node pathLst = HtmlUtils.findChildNode(custGeom, "pathLst");
															Element pathElement;
															if (pathLst != null && (pathLst.getNodeType() == Node.ELEMENT_NODE
																	&& pathLst.hasContent())) {
																pathElement = (Element) pathLst;
																PresetPatternMapper.buildLinePath((Element) pathLst, line);
															} else {
																currentObject = null;
																pathElement = null;
															}
															line.setLineType(0);
															PresetPatternMapper.setPathBounds(line, xfrm, pathElement);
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
															if (placeholderType == 19 && (slide != null && (slide.getModelType() == 0 || slide.getModelType() == 1 || slide.getModelType() == 4)) && placeholderKey.contains("pic")) {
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
																currentObject.setMasterAtt(ShapeAttributeUtils.createDefaultBrushAttrs(context.getShapeFactory().getMasterAttLib()));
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
																	currentObject.setFillAttLib(FillPaintKit.setFillOn(currentObject.getShareAttLib(), currentObject.getFillAttRow(), 0, false));
																	currentObject.setLineAttLib(ctx.getLineAttLib());
																	currentObject.setLineOtherLib(FillPaintKit.setFillOn(context.getShapeFactory().getMasterAttLib(), currentObject.getFillAttRow(), currentObject.getLineOtherLib(), false));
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
															PresetPatternMapper.applyStyleRefsExtended(context, currentObject, styleElement, fillStyles, bodyStyleNodes, deferredElements, bgFillStyleList);
														}

														if (HtmlUtils.findChildNode(subEle, "effectLst") == null
																|| HtmlUtils.findChildNode(subEle, "effectLst").getNodeType() == Node.ELEMENT_NODE) {
															Element lstElement = (Element) HtmlUtils.findChildNode(subEle, "effectLst");
															if (lstElement != null) {
																// The shape's own effectLst takes precedence.
																// Otherwise the group's effects in handler[1] are
																// used. handler[0] holds the group fill and
																// handler[2] goes to readShapeExtras.
																context.getFillReader().applyEffectList(lstElement, currentObject, null, -1, false);
															} else if (handler != null && handler[1] != null && ((Node) handler[1]).getNodeType() == Node.ELEMENT_NODE) {
																context.getFillReader().applyEffectList((Element) handler[1], currentObject, null, -1, false);
															}

															if (HtmlUtils.findChildNode(subEle, "ln") == null
																	|| HtmlUtils.findChildNode(subEle, "ln").getNodeType() == Node.ELEMENT_NODE) {
																Element lnElement = (Element) HtmlUtils.findChildNode(subEle, "ln");
																// An ln with no attributes and no children is
																// ignored, so the line from the style is kept.
																if (lnElement != null && (lnElement.attributeCount() != 0 || lnElement.hasContent())) {
																	if (currentObject != null) {
																		PresetPatternMapper.applyLineStyle(lnElement, currentObject, context, null, -1);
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
																							currentObject.setFillAttLib(PresetPatternMapper.applyDefault(currentObject.getShareAttLib(), currentObject.getFillAttRow(), currentObject.getFillAttLib(), context, (Element) handler[0], relations, descr, null, -1));
																						}
																					} else if (!context.getFillReader().applyFill((Element) fillNode, currentObject, relations, 0, null, -1, false)) {
																						currentObject.setFillAttLib(PresetPatternMapper.applyDefault(currentObject.getShareAttLib(), currentObject.getFillAttRow(), currentObject.getFillAttLib(), context, (Element) fillNode, relations, descr, null, -1));
																					}
																					isFill = true;
																					break;
																				}
																			}
																		}

																		// The slide background is used only when the shape
																		// has no explicit fill of its own.
																		if (useBgFill && !isFill) {
																			currentObject.setFillAttLib(FillPaintKit.setBackgroundFill(currentObject.getShareAttLib(), currentObject.getFillAttRow(), currentObject.getFillAttLib(), true));
																		}
																	}
																}

																// With a holder present, objects of type 1 with
																// shape type 0 to 2 skip readShapeExtras. Every
																// other object is read.
																if (holder == null || currentObject.getObjectType() != 1
																		|| currentObject.getShapeType() < 0 || currentObject.getShapeType() > 2) {
																	PresetPatternMapper.applyScene3d(subEle, currentObject, context,
																			handler != null ? (Element) handler[2] : null);
																}

																if (isCallOut && adj != null) {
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
												ImportState reader = new ImportState(subEle);
												SolidObject textShape = reader.createTextShape(docModel, currentObject);
												if (textShape != null) {
													// Flipping both ways equals a 180 degree turn, so a
													// 180 degree text angle on a doubly flipped shape is
													// cleared to 0.
													if (currentObject.isHorizontalFlip() && currentObject.isVerticalFlip()
															&& textShape.getRotateAngle() == 180.0F) {
														textShape.setRotateAngle(0.0F);
													}
													reader.applyText(textShape, context, relations);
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
											// only exists once a diagram frame has created it.
											HashMap<String, ShapeObject> cache = cacheByName;
											if (cache != null) {
												cache.put(modelId, currentObject);
											}
										}
										ShapeObject textShape;
										if (txNode != null && txNode.getNodeType() == Node.ELEMENT_NODE) {
											if (holder != null) {
												textShape = holder.createShape(element, docModel, context);
												if (textShape != null) {
													slide.addObject(textShape);
													((HashMap) elementsByKey).put(textShape.getColumnNumber(), txNode);
													// The text body is stored under the text shape's
													// column number, and pendingFlag is used for that
													// entry only and then reset to false.
													flagMap.put(textShape.getColumnNumber(), pendingFlag);
													pendingFlag = false;
												}
											} else {
												((HashMap) elementsByKey).put(currentObject.getColumnNumber(), txNode);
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
											HashMap map = elementById;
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
									// holds, and model type 5 slides then skip them when reading ph elements.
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
												|| pt == 18 || pt == 12 || pt == 19 && !(currentObject.getDataByPointer() instanceof Picture)) {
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
										int bodyIndex = ShapeKindCheck.updateBodyIndex(currentObject, true);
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
									holder.readAttr(element, currentObject);
								}
								// This map is keyed by cNvPr id and is what connectors are
								// resolved against. Duplicate ids overwrite earlier entries, so
								// the last one wins. A shape without an id is stored under -1, and
								// a null object can be stored too.
								objectsById.put(index, currentObject);
							} else if ("grpSp".equalsIgnoreCase(name)) {
								parseGroup(element, 2, null, scales);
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
													x *= scales[0];
													y *= scales[1];
													cx *= scales[2];
													cy *= scales[3];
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

																TagRegistry.applyAttLibs(solidObj, context.getShapeFactory());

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
																				solidObj.setMasterAtt(ShapeAttributeUtils.createDefaultBrushAttrs(context.getShapeFactory().getMasterAttLib()));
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
																sb.setShapeHandler(this);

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
																SolidObject cn = sb.getResult();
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
												x *= scales[0];
												y *= scales[1];
												cx *= scales[2];
												cy *= scales[3];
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
												String linkId = ((Element) blip).attributeValue("link");
												// embed takes precedence over link.
												if (id != null || linkId != null) {
													Relationships rels = relations;
													if (rels != null) {
														if (id == null) {
															id = linkId;
														}
														String path;
														// identity check: only a linked picture reuses the link id
														if (id == linkId) {
															path = ImageKit.getFormatPath(rels.getTargetById(id));
															// The prefix being removed is 8 characters long.
															// Only a linked picture (id equals linkId) takes this
															// branch; an embedded id is resolved through the
															// relationships instead.
															if (path.startsWith("file:\\\\\\")) {
																path = path.substring(8);
															}
														} else {
															path = PresetPatternMapper.resolveValue(context, id, rels);
														}
														if (path != null) {
															solidObj = new SolidObject(docModel, 0, 75, null, null);
															ShapeEditor data = solidObj.getDataByPointer();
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
																	solidObj.setFillAttLib(FillPaintKit.setFillOn(solidObj.getShareAttLib(), solidObj.getFillAttRow(), 0, false));
																	solidObj.setLineAttLib(ctx.getLineAttLib());
																	solidObj.setLineOtherLib(FillPaintKit.setFillOn(context.getShapeFactory().getMasterAttLib(), solidObj.getFillAttRow(), solidObj.getLineOtherLib(), false));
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
											solidObj.setMasterAtt(ShapeAttributeUtils.createDefaultBrushAttrs(context.getShapeFactory().getMasterAttLib()));
										}

										Node ns = HtmlUtils.findChildNode(element, "nvPicPr");
										if (ns != null && solidObj != null) {
											Node lnElement = HtmlUtils.findChildNode(ns, "cNvPr");
											if (lnElement != null) {
												String descr = ((Element) lnElement).attributeValue("descr");
												String title = ((Element) lnElement).attributeValue("title");
												if ("1".equals(((Element) lnElement).attributeValue("hidden")))
													solidObj.setHide(1);
												if (descr != null && descr.length() > 0 && solidObj != null) {
													solidObj.setAlternativeText(descr);
												}
												if (title != null && title.length() > 0 && solidObj != null) {
													solidObj.setAlternativeTextTitle(title);
												}
												int id = NumberUtil2.parseInt(((Element) lnElement).attributeValue("id"), -1);
												objectsById.put(id, solidObj);

												Node clickNode = HtmlUtils.findChildNode(lnElement, "hlinkClick");
												Node hoverNode = HtmlUtils.findChildNode(lnElement, "hlinkHover");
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
													// a filled picture placeholder: the holder type the p:sp path gives "pic"
													if (placeholderType == 19 && (slide.getModelType() == 0 || slide.getModelType() == 1 || slide.getModelType() == 4) && placeholderKey.contains("pic"))
														solidObj.setPlaceHolderType(slide.getModelType() == 4 ? 22 : 29);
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
														if (newPath == null || !context.hasPart(newPath)) {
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
														if (newPath == null || !context.hasPart(newPath)) {
															String fileName = newPath != null
																	? newPath.substring(newPath.lastIndexOf(File.separator) + 1) : null;
															String docPath = context.getPath();
															String siblingPath = docPath.substring(0, docPath.lastIndexOf(File.separator) + 1) + fileName;
															if (new File(siblingPath).exists()) {
																newPath = siblingPath;
															}
														}

														PGMedia env;
														if (newPath != null && context.hasPart(newPath)) {
															String mediaName = context.resolvePath(newPath);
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
															ShapeEditor data = solidObj.getDataByPointer();
															if (data != null && data instanceof Picture) {
																env.setImagePath(((Picture) data).getPicturePath());
															}
															solidObj.setDataByPointer(env);
														} else {
															// When no local file is found, an external
															// relationship target is used as the media name (a
															// URL form made a path), without checking that it exists.
															String targetMode = relations.getTypeById(key);
															String siblingPath = relations.getTargetById(key);
															if ("External".equals(targetMode) && siblingPath != null) {
																if (CellAttrUtil.needsConversion(siblingPath)) {
																	siblingPath = context.convertPath(siblingPath);
																}
																env = new PGMedia();
																env.setMediaFileName(siblingPath, false);
																if (soundb != -1.0F) {
																	env.setStartTime(soundb);
																}
																if (sounde != -1.0F) {
																	env.setEndTime(sounde);
																}
																ShapeEditor data = solidObj.getDataByPointer();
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
										PresetPatternMapper.applyStyleRefs(context, solidObj, styleElement, fillStyles, bodyStyleNodes, deferredElements);

										if (n00 != null && n00.getNodeType() == Node.ELEMENT_NODE && solidObj != null) {
											Element ln = (Element) HtmlUtils.findChildNode(n00, "ln");
											if (ln != null) {
												PresetPatternMapper.applyLineStyle(ln, solidObj, context, null, -1);
											}
											List fillElements = ((Element) n00).content();
											if (fillElements != null) {
												int fillCount = fillElements.size();
												for (int iFill = 0; iFill < fillCount; iFill++) {
													Node fillNode = (Node) fillElements.get(iFill);
													if (fillNode.getNodeType() == Node.ELEMENT_NODE
															&& fillNode.getName().endsWith("Fill")) {
														solidObj.setFillAttLib(PresetPatternMapper.applyDefault(solidObj.getShareAttLib(),
																solidObj.getFillAttRow(), solidObj.getFillAttLib(),
																context, (Element) fillNode, relations, null, null, -1));
														break;
													}
												}
											}
											Element effectLst = (Element) HtmlUtils.findChildNode(n00, "effectLst");
											if (effectLst != null) {
												context.getFillReader().applyEffectList(effectLst, solidObj, null, -1, false);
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
										readChoiceShape(element, type, scales, handler);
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
							context.getColorResolver().parse(bgRef, null, -1);
							Color bc = context.getColorResolver().getColor();
							int alpha = context.getColorResolver().getAlpha();
							Vector<Element> styles = bgFillStyleList;
							if (styles != null && index >= 0 && index < styles.size()) {
								Element curObj = bgFillStyleList.get(index);
								if (curObj != null) {
									String themePath = context.theme.getPartName();
									Relationships relation = context.getRelationships(themePath);
									slide.setFill(PresetPatternMapper.applyDefault(slide.getSharedAttrLib(), 268435479, -1, context,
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
										slide.setFill(PresetPatternMapper.applyDefault(slide.getSharedAttrLib(), 268435479, -1, context,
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
							SolidObject startObject = objectsById.get(new Integer(rang[0]));
							SolidObject endObject = objectsById.get(new Integer(rang[2]));
							AbsConnector just = (Connector) shape;
							if (startObject == null) {
								just.setStartAim(kets[i], null, false);
							} else {
								BaseShape start = startObject.getShapeByPointer();
								int startType = startObject.getShapeType();
								// The start shape is attached unless it is a Line of shape type 0
								// or 20 with too few points for the site index. For example, idx 3
								// needs at least 4 points; otherwise the start is left free.
								if ((startType != 0 && startType != 20) || !(start instanceof Line)
										|| rang[1] + 1 <= ((Line) start).getPointCount()) {
									just.setStartAim(kets[i], startObject, false);
								} else {
									just.setStartAim(kets[i], null, false);
								}
							}
							just.setEndAim(kets[i], endObject, false);

							// A site index of -1 means no connection site. The start is detached
							// even when a shape with that id exists; otherwise the index is stored
							// after the aim.
							if (rang[1] == -1 && startObject != null) {
								just.setStartAim(kets[i], null, false);
							} else {
								just.setStartIndex(rang[1]);
							}

							// The end follows the same rule as the start. An index of -1 drops the
							// end shape, and any other value is kept as the end site index.
							if (rang[3] == -1 && endObject != null) {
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
			FcShapeLayout.logException(ex);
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

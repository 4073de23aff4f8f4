package emo.fc.html;

import app.editor.ShapeObject;
import app.slide.strings.HyperlinkStrings;
import com.android.java.awt.Color;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.f.animation.SlideUtils;
import emo.fc.image.ColorResolver;
import emo.fc.image.Relationships;
import emo.fc.h.animation.ShapeComposer;
import emo.fc.image.EffectCache;
import emo.frame.shape.ShapeFactory;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

/**
 *读Draw形状对象
 */
public class TagRegistry { 
	private ShapeObject currentShape;

	private WStyleSheet styleSheet;

	private DoorsSheet document3;

	protected Color color;

	protected Hashtable<String, ShapeObject> entryTable;

	private Worksheet grid;

	private SlideXmlReader context;

	private SharedAttrLib attLib;

	protected ArrayList<String> pathStrings;
	protected ArrayList<Element> elements;
	protected ArrayList<ShapeObject> divShapes;
	protected ArrayList<Boolean> flags;

	protected HashMap<String, ShapeObject> shapesById; 
	
	private HashMap<Integer, Integer> bodySizeMap;
	private int lastLibIndex = -1;

	protected void clearIndexMap() {
		if (bodySizeMap != null && bodySizeMap.size() > 0) {

			bodySizeMap.clear();
		}
	}

	private String basePath;

	private DrawingTextReader pathReader;

	protected void clearNameLists() {
		if (groupIds != null && groupIds.size() > 0) {
			groupIds.clear();
			keys.clear();
		}
	}

	private boolean flagged;
	private boolean marked;
	private Vector<String> keys;
	private Vector<String> groupIds;
	protected String styleName;
	protected String label;
	private int shapeType = -1;

	private WriteContext linkFactory;

	public void setStyleOwner(WriteContext owner) {
		linkFactory = owner;
	}

	private Color[] colors;
	private String defaultOn;
	protected IntObjectMap document2;

	private BasicSlide slideRef;

	private WPDocument document;

	private WPDocument document4;

	private WPDocument backDocument;

	private String defaultColor;

	public void setSlide(BasicSlide slide) {
		this.slideRef = slide;
	}

	protected Hashtable<String, ShapeObject> altEntryTable;

	/**
	 * Returns the fields to null so the instance can be reused; each collection is cleared before
	 * it is dropped.
	 */
	public void reset() {
		currentShape = null;
		shape = null;
		basePath = null;
		styleSheet = null;
		grid = null;
		document3 = null;
		colors = null;
		defaultOn = null;
		defaultColor = null;
		slideRef = null;
		context = null;
		linkFactory = null;
		context2 = null;
		document4 = null;
		backDocument = null;
		animation = null;
		document = null;
		styleName = null;
		color = null;
		label = null;
		currentElement = null;
		flagged = false;
		if (bodySizeMap != null) {
			bodySizeMap.clear();
			bodySizeMap = null;
		}
		if (keys != null) {
			keys.clear();
			keys = null;
		}
		if (groupIds != null) {
			groupIds.clear();
			groupIds = null;
		}
		if (pathStrings != null) {
			pathStrings.clear();
			pathStrings = null;
		}
		if (elements != null) {
			elements.clear();
			elements = null;
		}
		if (divShapes != null) {
			divShapes.clear();
			divShapes = null;
		}
		if (flags != null) {
			flags.clear();
			flags = null;
		}
		if (shapesById != null) {
			shapesById.clear();
			shapesById = null;
		}
		if (entryTable != null) {
			entryTable.clear();
			entryTable = null;
		}
		if (altEntryTable != null) {
			altEntryTable.clear();
			altEntryTable = null;
		}
		if (intNameMap != null) {
			intNameMap.clear();
			intNameMap = null;
		}
		if (document2 != null) {
			document2.clear();
			document2 = null;
		}
		if (dataPointers != null) {
			dataPointers.clear();
			dataPointers = null;
		}
		if (elementsById != null) {
			elementsById.clear();
			elementsById = null;
		}
		gradientColors = null;
		gradientPositions = null;

		if (dataHandler != null) {
			dataHandler.release();
			dataHandler = null;
		}
		if (shape != null) {
			shape.dispose();
			shape = null;
		}
		attLib = null;
		if (cache != null) {
			cache.clear();
			cache = null;
		}
		if (animationBuilder != null) {
			animationBuilder.releaseAll();
			animationBuilder = null;
		}
		if (pathReader != null) {
			pathReader.reset();
			this.pathReader = null;
		}
	}

	private Element currentElement;

	protected float scale;

	private EffectCache cache;

	public void setColors(Color[] colors) {
		this.colors = colors;
	}

	private Color[] gradientColors;
	private float[] gradientPositions;
	private ColorResolver dataHandler;

	/**
	 * Reads stops written as "position color" pairs separated by ';'. Positions above 1 are 16.16
	 * fractions, so 32768 becomes round(50.0)/100 = 0.5. gradientColors gets one entry per stop
	 * and gradientPositions the n-1 gaps between neighbours, so stops at 0, 32768 and 65536 give
	 * gaps 0.5 and 0.5.
	 */
	public void parseGradientStops(String stops) {
		String[] parts = stops.split(";");
		int n = parts.length;
		gradientColors = new Color[n];
		gradientPositions = new float[n - 1];
		float last = 0;
		for (int i = 0; i < n; i++) {
			int space = parts[i].indexOf(" ");
			float pos = NumberUtil2.parseFloat(
					parts[i].substring(0, space), 0);

			// A position of exactly 1 is kept as a fraction; only larger values are rescaled, to
			// two decimals.
			if (pos > 1) {
				pos = Math.round(pos * 100 / 65536F) / 100F;
			}
			if (i != 0) {
				gradientPositions[i - 1] = pos - last;
			}
			last = pos;
			gradientColors[i] = HtmlUtils.parseColor(parts[i]
					.substring(space + 1));
		}
	}

	private byte fillType;
	protected ArrayList<Integer> dataPointers;
	private ShapeFactory shape;
	private AwManager context2;
	private AnimationItem animation;

	protected ShapeObject getCurrentEntry() {
		return currentShape;
	}

	public void setSize(int row, int column) {
		this.row = row;
		this.column = column;
	}

	protected Hashtable<Integer, String> intNameMap;
	private HashMap<String, Element> elementsById;
	private int row;
	private int column;

	protected HashMap<Integer, Integer> getIndexMap() {
		return bodySizeMap;
	}

	protected Vector<String> getKeys() {
		return keys;
	}

	protected Vector<String> getGroupIds() {
		return groupIds;
	}

	public void collectOleObjects(List list) {
		if (list != null) {
			Node node;
			String name;
			int size = list.size();
			for (int i = 0; i < size; i++) {
				node = (Node) list.get(i);
				name = node.getName();
				// Names match case-insensitively. An element named xml is a wrapper whose children
				// are searched in turn, at any depth.
				if ("OLEObject".equalsIgnoreCase(name)) {
					readOleObject((Element) node, true);
				} else if ("xml".equalsIgnoreCase(name)
						&& node.getNodeType() == Node.ELEMENT_NODE) {
					collectOleObjects(((Element) node).content());
				}
			}
		}
	}

	public void initialize(Worksheet sheet, String str) {
		basePath = str;
		grid = sheet;
		// document3 comes from the sheet's auxiliary sheet; setSheet replaces it.
		document3 = sheet.getAuxSheet();

	}

	public ColorResolver getFrame() {
		// Created on first use; reset releases and drops it, so the next call builds a new one.
		if (dataHandler == null) {
			dataHandler = new ColorResolver(-1, null);
		}
		return dataHandler;
	}

	/**
	 * Returns the number found in the text, or the end index of that number
	 * when returnEnd is set; the default value when the text holds no digits.
	 */
	public int parseLeadingNumber(String text, int defaultValue,
			boolean returnEnd, boolean allowZero) {
		if (text == null) {
			return defaultValue;
		}
		int length = text.length();
		if (length == 0) {
			return defaultValue;
		}
		int start;
		// Skips to the first digit. When allowZero is false a '0' cannot start the number, so
		// leading zeros are skipped: "a007" reads 7, and text holding only zeros gives
		// defaultValue.
		for (start = 0; start < length; start++) {
			char ch = text.charAt(start);
			if (allowZero ? ch >= '0' && ch <= '9' : ch > '0' && ch <= '9') {
				break;
			}
		}
		int end;
		for (end = start; end < length; end++) {
			char ch = text.charAt(end);
			if (ch < '0' || ch > '9') {
				break;
			}
		}
		if (end == start) {
			return defaultValue;
		}
		// A digit run that parseInt cannot take falls back to -1, not to defaultValue.
		int value = NumberUtil2.parseInt(text.substring(start, end), -1);
		if (!returnEnd) {
			return value;
		}
		// The end index is exclusive and counts from the start of text: "x12y" gives value 12 and
		// end 3.
		return end;
	}

	protected void readAnimations(Element element, WPDocument mainDocument,
			WPDocument backDocument) {
		// The documents are stored even when element has no content; findRowInRange later picks
		// between them by editor type.
		document4 = mainDocument;
		this.backDocument = backDocument;
		List list = element.content();
		if (list != null) {
			SlideXmlReader reader = this.context;
			Vector<AnimationItem> items = reader.animationItems;
			// The reader's item list is reused and emptied, so items from an earlier call do not
			// carry over.
			if (items == null) {
				reader.animationItems = new Vector<>();
			} else {
				items.clear();
			}
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Node node = (Node) list.get(i);
				if ("SEQ".equalsIgnoreCase(node.getName())) {
					readAnimationSequence((Element) node);
				}
			}
		}
	}

	/**
	 * Builds the click action of a shape from its action URL and sound settings. document3 must
	 * already be set through initialize or setSheet.
	 */
	public ActionInfo createActionInfo(Element shapeElement,
			int shapeIndex, Relationships rel) {
		ActionInfo action = new ActionInfo(document3, shapeIndex);
		final String id = shapeElement.attributeValue("id");
		String url = shapeElement.attributeValue("action",
				true);

		HashMap<String, String> actionInfo = parseActionUrl(url);
		int actionType = 2;
		int subType = 0;

		if (actionInfo != null) {
			url = actionInfo.get("type=");

			if ("hlinkshowjump".equalsIgnoreCase(url)) {

				// 根据值设置类型和子类型

				url = actionInfo.get("jump");
				if ("nextslide".equalsIgnoreCase(url)) {
					actionType = 0;
				} else if ("previousslide".equalsIgnoreCase(url)) {
					actionType = 1;
				} else if ("firstslide".equalsIgnoreCase(url)) {
					actionType = 2;
				} else if ("lastslide".equalsIgnoreCase(url)) {
					actionType = 3;
				} else if ("endshow".equalsIgnoreCase(url)) {
					actionType = 5;
				} else if ("lastslideviewed".equalsIgnoreCase(url)) {
					actionType = 4;
				} else {
					actionType = -1;
				}

				// A recognised jump needs no target, so the URL is dropped; an unknown jump sets
				// both type and subtype to -1.
				if (actionType != -1) {
					url = null;
					subType = 1;
				} else {
					subType = -1;
				}
			} else if ("customshow".equalsIgnoreCase(url)) {
				url = actionInfo.get("id");
				actionType = 6;
				subType = 1;
			} else if ("media".equalsIgnoreCase(url)) {
				url = HyperlinkStrings.objectComboTitle;
				subType = 4;
				actionType = -1;
			} else if ("noaction".equalsIgnoreCase(url)
					|| !HtmlUtils.isNotEmpty(id)
					|| rel == null || !rel.hasRelationships()) {
				// This test comes before the relationship-based cases below, so those only run
				// with a non-empty id and relationships present.
				actionType = -1;
			} else if ("hlinksldjump".equalsIgnoreCase(url)) {
				url = resolveRelativePath(rel, id);
				actionType = 7;
				subType = 1;
			} else if ("hlinkfile".equalsIgnoreCase(url)
					|| "hlinkpres".equalsIgnoreCase(url)) {
				// escaped spaces become plain spaces
				url = resolveRelativePath(rel, id)
						.replaceAll("%20", " ");
				subType = 1;
				actionType = 9;
			} else if ("program".equalsIgnoreCase(url)) {
				url = resolveRelativePath(rel, id);
				subType = 2;
				actionType = -1;
			} else {
				actionType = -1;
				subType = -1;
			}
		} else {
			// Without a type key, a shape lacking an id or relationships keeps the raw action
			// attribute as its URL with type 9; otherwise the id is resolved and type 8 is used.
			if (!HtmlUtils.isNotEmpty(id)
					|| rel == null || !rel.hasRelationships()) {
				subType = 1;
				actionType = 9;
			} else {
				url = resolveRelativePath(rel, id);
				actionType = 8;
				subType = 1;
			}
		}

		String linkId = shapeElement.attributeValue("endSnd");
		int linkType;
		// endSnd="1" gives link type 1 with linkId left as "1"; an embedded snd gives 21 with its
		// resolved id; anything else, including an snd with an empty embed, gives -1.
		if ("1".equals(linkId)) {
			linkType = 1;
		} else {
			Element element4 = shapeElement.element("snd");
			if (element4 != null) {
				final String soundId = "embed";
				linkId = element4.attributeValue(soundId);

				if (HtmlUtils.isNotEmpty(linkId)) {
					linkId = resolveRelativePath(rel, linkId);
					linkType = 21;
				} else {
					linkType = -1;
				}
			} else {
				linkType = -1;
			}
		}

		if ("1".equals(shapeElement
				.attributeValue("highlightClick"))) {
			action.setHighLight(true);
		}

		final String longDesc = shapeElement.attributeValue("tooltip");
		DoorsSheet sheet = document3.getMainSheet();
		SlideUtils.setActionLink(sheet, action, subType,
				actionType, url, linkType, linkId, longDesc);
		return action;
	}

	private ShapeComposer animationBuilder;

	public void setSheet(DoorsSheet sheet, WPDocument document) {
		this.document3 = sheet;
		this.document = document;
	}

	public int findRowInRange(TextObject object, int index) {
		if (object != null) {
			ComposeElement pEl = object.getRangeForFC();
			if (pEl != null) {
				// Editor type 10 reads offsets from the main document and rows from the main
				// sheet; other types use the back document and document3.
				boolean bl = object.getEditorType() == 10;
				long startOffset = pEl
						.getStartOffset(bl ? document4 : backDocument);
				int startRow = pEl.getStartParaRow(null);
				int endRow = pEl.getEndParaRow(null);

				long targetIndex = index;

				// endRow is exclusive; the result is the row counted from startRow, or -1 when no
				// paragraph matches.
				for (int i = startRow; i < endRow; i++) {
					DoorsSheet sheet = document3;
					if (bl) {
						sheet = sheet.getMainSheet();

					}

					ParagraphElement curp = (ParagraphElement) sheet
							.getCellObjectForFC(i, 0);

					if (curp != null) {
						long start = curp
								.getStartOffset(bl ? document4 : backDocument)
								- startOffset;
						long tart = curp
								.getStartOffset(bl ? document4 : backDocument)
								- startOffset;

						if (targetIndex >= start && targetIndex <= tart) {
							return i - startRow;
						}
					}
				}

			}

		}

		return -1;
	}

	public ShapeObject readShape(Element element, int index, boolean flag) {
		return readShapeElement(element, index, flag, false);
	}

}

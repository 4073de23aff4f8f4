package emo.fc.h.effect;

import app.editor.ShapeContent;
import app.editor.ShapeObject;
import emo.commonobj.Picture;
import emo.commonkit.FillPaintKit;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.simpletext.control.ImageWriter;
import emo.frame.shape.ShapeFactory;
import emo.frame.shape.ShapeUtil;
import emo.fc.image.ImportContext;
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
import orge.dom4j.Element;
import orge.dom4j.Node;

public class ShapeImporter{
	protected HashMap<String, Object[]> attrCache;
	private ShapeObject shape;
	private ArrayList<Integer> ids;
	/** 默认的填充标识，用t、f标识 */
	private String defaultOn;
	private String defaultColor;
	protected HashMap<String, Element> shapeElements;
	private boolean flag;
	private int lastId = -1;
	private boolean hasWpLayers;

	protected boolean embedded;
	private HashMap<String, Element> elementsById;
	private boolean dirty;
	private IntObjectMap context;
	private int baseId;
	private TreeSet<Integer> usedIds = new TreeSet<Integer>();
	private byte applicationType;
	private Worksheet sheet;
	private BasicSlide slide;
	private WPDocument document;
	private int depth;
	private ArrayList<String> idList;
	private Hashtable<String, ShapeObject> shapesByName;
	private Hashtable<Integer, String> objectNames;
	private byte mode;
	private ImportContext importContext;
	private ShapeSkipFilter skipFilter;

	private boolean accepted; //如果为true，则表示该图形被识别出，处理过，否则为识别
	private boolean firstShapeDone;
	private ShapeFactory shapeFactory;
	private DoorsSheet docContext;
	private ImageWriter imageWriter;

	
	private ShapeObject createShape(Element element, int shapeType, boolean groupable, boolean standalone) {
		try{
			String t;
			// The fill default restarts at "t" unless one is already set and the "type" attribute
			// names a known element as "#id".
			if(defaultOn == null || elementsById == null || (t = element.attributeValue("type", true)) == null
					|| !t.startsWith("#") || elementsById.get(t.substring(1)) == null){
				defaultOn = "t";
			}
			// A SHAPETYPE element yields a shape only when it has a PLACEHOLDER child. Otherwise
			// its info is only collected and null is returned.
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
			// 28 takes the document path, 27 the worksheet path and every other value the slide
			// path.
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
				// The fill default is cleared before the group's children are built.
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
				if(isFormElement(n)){
					hasWpLayers = true;
					createObject(element, n);
				}else{
					accepted = false; //未识别
				}
			}
			// tmpFilled keeps the raw "filled" value, so later defaults apply only when the
			// attribute is absent. "false" becomes "f" and any other value is kept as given.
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
				// On the document path, only ids starting with "_" are listed. "id" is tried
				// before "spid".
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
				// A skipped element returns before it is read, so nothing is added or registered
				// for it.
				if(skipFilter != null && skipFilter.active){
					if(skipFilter.shouldSkip(element)){
						shape = null;
						return null;
					}
				}
				boolean inline = readShape(element, groupable, polyline);
				String objName = objectNames.get(shape.getObjectID());
				if(objName != null){
					shapesByName.put(objName, shape);
				}
				// Object type 17 with no "filled" attribute becomes unfilled on the sheet and
				// slide paths only.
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
				// An IMAGE or ARC with no own "filled" takes "f" from the element its "#type"
				// references. Its aspect ratio is always locked.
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
					if (objType == 0 || objType == 17
							|| objType == 5 || objType == 6
							|| objType == 12) {
						// These object types carry a Picture, which gets docContext as its sheet
						// when none is set.
						Picture pic = (Picture) shape.getDataByPointer();
						if (pic.getISheet() == null) 
							pic.setISheet(docContext);
					}
					// The first standalone groupable IMAGE or RECT is returned before it is added
					// to any model or registry. defaultOn is cleared here because this return
					// skips the reset near the end.
					if (!firstShapeDone && groupable && standalone
							&& (shape.getShapeType() == 75 || shape
									.getShapeType() == 1)) {
						defaultOn = null;
						return shape;
					}
					if (applicationType == 29) {
						shapeFactory.registerShape(shape.getObjectID(), shape);
					}
					if (applicationType == 27) {
						// A worksheet shape is added only when a kind has been set and mode is not
						// 1.
						if (lastId != -1 && mode != 1){
							((SSShapeObjectManager) sheet.getShapeModel()).addObjectWithEdit(
								shape, false);
							if (depth != 0) {
								if (context == null)
									context = new IntObjectMap(11);
								// Records the column number of the shape added at the current
								// nesting depth.
								context.put(depth, shape.getColumnNumber());
							}
						}
					} else if (applicationType == 29) {
						if (slide != null) {
							if ("BACKGROUND".equalsIgnoreCase(n)) {
								slide.setFill(shape.getFillAttLib());
								int ptObj = shape.getShapePointer();
								// A negative pointer or Integer.MAX_VALUE means there is no stored
								// fill object to modify.
								if (ptObj >= 0 && ptObj != Integer.MAX_VALUE) {
									docContext.modifyCellObject(26, ptObj, null);
								}
							} else if (groupable) {
								shape.setParent(slide);
								shape.setApplicationType(2);
								// A grouped slide child uses the index returned by setCellObject
								// as both its column number and object ID.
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
						// A document background drops its own cell and moves its fill into the
						// document's attributes.
						if ("BACKGROUND".equalsIgnoreCase(n)) {
							docContext.delCellObject(26, shape.getShapePointer());
							int attrsID = docContext.getParent().getSharedAttrLib().setAttribute(268435467,
									document.getAttrsID(), 61, shape.getFillAttLib());
							document.setAttrsID(attrsID);
						} else {
							shapID = element.attributeValue("id", true); // 看ID是否以WordPictureWatermark开头。
							if (shapID != null) {
								if (shapID.startsWith("WordPictureWatermark")) { // 是水印
									shape.setWaterMarkStringByPointer("picture");
									ShapeContent obj = shape.getDataByPointer();
									// A watermark picture with luminance 85 and contrast 15 is
									// switched to mode 3.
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
								String shading = element.attributeValue("hr");
								String shadingBounds = element.attributeValue("hrnoshade");
								// Set "hr" without "hrnoshade" set clears the fill flag.
								if ("t".equals(shading) && !"t".equals(shadingBounds)) {
									shape.setFillAttLib(FillPaintKit.setFlagInt(shape.getShareAttLib(), 
											shape.getFillAttRow(), shape.getFillAttLib(), false));
								}
							}

							int obj = ElementUtil.allocateIndex(docContext, 49);
							ElementUtil.insertObject(document, docContext, 49,
									obj, shape);
							shape.setColumnNumber(obj);
							shape.setApplicationType(1);
							// Only a top-level shape gets a layer, and only after a form element
							// has been seen.
							if(!groupable){
								if (hasWpLayers) {
									((WPShapeMediator) document.getHandler(2)).addLayer(obj);
								}
							}
						}
					}
					// Backgrounds are never registered by id or column.
					if(!"BACKGROUND".equalsIgnoreCase(n)){
						int shapeID = shape.getObjectID();
						String id = element.attributeValue("id", true);
						shapeFactory.registerShape(shapeID, shape);
						shapeFactory.registerShapeById(id, shape);
						int shapeOleID = shape.getColumnNumber();
						String spid = element.attributeValue("spid", true);
						int begin = parseShapeId(id, spid);
						shapeFactory.linkColumn(shapeOleID, begin);
					}
				}
			}
			defaultOn = null;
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
			ShapeUtil.logException(e);
		}
		defaultOn = null;
		return null;
	}

}

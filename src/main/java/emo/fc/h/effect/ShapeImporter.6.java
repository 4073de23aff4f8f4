package emo.fc.h.effect;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import com.cydetia.swing.text.AttributeSet;
import emo.commonkit.FillPaintKit;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.html.HtmlUtils;
import emo.fc.image.BorderTypes;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ImportContext;
import emo.graphics.shapes.BaseShape;
import emo.fc.ShapeModelGroup;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.line.Line;
import emo.pg.model.slide.BasicSlide;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

/**
 * 系统将VML对象转换为office对象过程
 *
 */
public class ShapeImporter {
	
	private static final String ANNOTATION = "annotation";
	private static final String SHAPETYPE = "SHAPETYPE";
	
	private static final String FILLED = "filled";
	private static final String _100 = "100";
	
    protected HashMap<String, Object[]> attrCache;
	
	protected HashMap<String,Element> elementCache;
	
	/**
	 * 用户设置样式的句柄
	 */
	private WStyleSheet styleSheet;
	
	protected int borderIndex;

	private Color[] changeColors;
	
	protected HashMap<String, Element> shapeElements;
	
	/**
	 * 默认是否填充
	 */
	private String defaultOn;
	
	/**
	 * 默认填充色
	 */
	private String defaultColor;

	private boolean flag;

	protected boolean autoFit;

	private ShapeObject shape;
	
	private ImportContext borderHost;
	
	private boolean firstShapeDone;

	private DoorsSheet docContext;
	private BasicSlide slide;
	private byte applicationType;

	private ShapeFactory shapeFactory;

	private HashMap<String, Element> elementsById;
	private int baseId;

	private Hashtable<String, ShapeObject> linkedShapes;

	private Hashtable<Integer, String> objectNames; 

	private BaseShape shapeModel;
	private ShapeModelGroup modelGroup;
	
	/**
	 * Holds the most recently resolved type code. It is the fallback for unparseable codes and is
	 * used by the callout check.
	 */
	private int lastId = -1;
	
	/**
	 * Applies each recognised VML child of element to this.shape, matching names
	 * case-insensitively. Most handlers catch and log their own exceptions, so one bad child does
	 * not stop the rest. If no FILL child is seen, a default fill is derived from defaultOn and
	 * defaultColor at the end.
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
				// Callout attributes are read only for application type 28, and only when the last
				// resolved type code is a callout.
				if ("CALLOUT".equalsIgnoreCase(childName)
						&& this.applicationType == 28
						&& ShapeAttributeUtils.isCallout(this.lastId, false, false)) {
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
					fillDone = true;
					try {
						String filledVal;
						SharedAttrLib sharedAttrLib = this.docContext
								.getParent().getSharedAttrLib();
						int oldFill = this.shape.getFillAttLib();
						int fillFlag = this.shape.getFillAttRow();
						// The filled flag is read from the parent element, not from the fill
						// child.
						filledVal = ((Element) element).attributeValue(
								FILLED, true);
						// For baseId 5 or 6 in applyOnly mode, only "t" builds a fill and only "f"
						// clears the fill flag. Any other value, including a missing attribute,
						// leaves the fill unchanged.
						if ((this.baseId == 5 || this.baseId == 6) && applyOnly) {
							if ("t".equalsIgnoreCase(filledVal)) {
								this.shape.setFillAttLib(buildFill(oldFill,
										fillFlag, sharedAttrLib,
										(Element) childNode, this.applicationType,
										0, fromShape));
							} else {
								if ("f".equalsIgnoreCase(filledVal)) {
									this.shape.setFillAttLib(FillPaintKit
											.setFlagInt(sharedAttrLib,
													fillFlag, oldFill, false));
								}
							}
						} else {
							int nested = 0;
							// A BACKGROUND parent passes nested 1 for application type 28 and 2
							// otherwise. Every other parent passes 0.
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
					// A shapetype element is only a template, so its textpath is not applied as
					// word art.
					if (!SHAPETYPE.equalsIgnoreCase(element.getName())) {
						try {
							applyWordArt((Element) childNode);
						} catch (Exception ex) {
							FcShapeLayout.logException(ex);
						}
					}
				}else if("bordertop".equalsIgnoreCase(childName)){
					if(this.shape!=null&&this.shape.getLayoutType()==6){
						if(this.borderHost.charAttr!=null&&childNode.getNodeType()==1){
							/** 设置边框线宽 */
							float borderWidth = NumberUtil2.parseInt(((Element) childNode).attributeValue("width"),4)/8f;
							short[] settings =this.borderHost.attrManager.setBorderWidth(borderWidth,null);
							/** 设置边框类型 */
							String type = ((Element) childNode).attributeValue("type");
							// An unknown or missing type leaves subType at 0, the first entry of
							// BorderTypes.NAMES.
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
							// The colour comes from the parent element's bordertopcolor attribute.
							// It falls back to black when unparseable or when the value ends with
							// "pure".
							String bodertopcolor = element.attributeValue("bordertopcolor");
							borderColor = CellAttrUtil.toColor(bodertopcolor);
							if(borderColor==null||bodertopcolor.endsWith("pure")){
								borderColor = Color.BLACK;
							}
							settings =this.borderHost.attrManager.setBorderColor(borderColor,settings);
							if("t".equals(((Element) childNode).attributeValue("shadow"))){
								// The stored setting is cloned before the shadow flag is set, so
								// the array returned by getBorderSetting is not modified in place.
								short[] temp =this.borderHost.attrManager.getBorderSetting(this.borderHost.charAttr);
								temp = (short[])(temp!=null?temp.clone():null);
								temp = this.borderHost.attrManager.setBorderHasShadow(temp,true);
								this.borderHost.attrManager.setBorderSetting(this.borderHost.charAttr,temp);
							}
							/** 应用上边框线*/
							this.borderHost.attrManager.setCharBorder(this.borderHost.charAttr,settings); 
							// The second character border is cleared after the top border is set.
							this.borderHost.attrManager.setCharBorderTwo(this.borderHost.charAttr,null);
						}
					}
				} else if ("recolorinfo".equalsIgnoreCase(childName)) {
					if (childNode.getNodeType() == 1) {
						Element entry = (Element) childNode; 
						if("t".equals(entry.attributeValue("recolorstate"))) {
							// pairs of (from color, to color)
							ArrayList<Color> changeColorList = new ArrayList<Color>();
							List<?> recolorList = entry.elements(); 
							if(recolorList!=null && recolorList.size()>0){
								for(int t=0,tsize=recolorList.size(); t<tsize; t++){
									Color fColor = null,tColor = null;
									// The fromcolor attribute wins. lbcolor is used only when
									// recolortype is 1 and bitmaptype is 3.
									if("recolorinfoentry".equals(((Element) recolorList.get(t)).getName())){
										if(((Element) recolorList.get(t)).attributeValue("fromcolor")!=null){
											fColor = HtmlUtils.parseColor(((Element) recolorList.get(t)).attributeValue("fromcolor"));
											// parseColor can return null for "rgb(0,0,0)", so that
											// exact text is mapped to black by hand.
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
										// Scheme colour names resolve only when a slide is
										// present. Otherwise the entry is dropped.
										if(tColor==null && "schemeTitle".equals(((Element) recolorList.get(t)).attributeValue("tocolor")) && this.slide!=null){
											tColor = this.slide.getColorScheme().getSchemeValue(3);
										}else if(tColor==null && "schemeText".equals(((Element) recolorList.get(t)).attributeValue("tocolor")) && this.slide!=null){
											tColor = this.slide.getColorScheme().getSchemeValue(1);
										}
										// Both colours must resolve, so the list always holds
										// whole from/to pairs.
										if(fColor!=null&&tColor!=null){
											changeColorList.add(fColor);changeColorList.add(tColor);
										}
									}
								}
							}
							// An empty list, or an editor that is not a Picture, leaves the
							// picture's colours untouched.
							if(changeColorList.size()>0){
								ShapeEditor editor = this.shape.getDataByPointer();
								if(	editor!=null && editor instanceof Picture) {
									((Picture) editor).setChangeColor(changeColorList.toArray(new Color[changeColorList.size()]));
								}
							}
						}
					}
				}
				// This runs for every child, after the name checks above. Wrap and anchor lock
				// apply only to application type 28, and ClientData only to type 27.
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
							// A none wrap defaults to layout 6. An absolutely positioned style
							// changes it to 4 or 5 depending on the z-index sign.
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
					if ("ClientData".equalsIgnoreCase(childName)) {
						readClientData((Element) childNode);
					}
				}
			}
		} 
		// Object type 15 never receives a default fill.
		if (!fillDone && this.shape.getObjectType() != 15) {
			// For object type 0, only defaultOn "t" with a non-empty defaultColor sets a colour.
			// Unparseable text gives white. Every other case clears the fill flag.
			if (this.shape.getObjectType() == 0) {
				int idx;
				if ("t".equalsIgnoreCase(this.defaultOn)) {
					if (this.defaultColor == null || this.defaultColor.length() == 0) {
						idx = FillPaintKit.setFlagInt(
								this.shapeFactory.getAttrLib(), this.shape
										.getFillAttRow(), this.shape
										.getFillAttLib(), false);
					} else {
						Color color = parseColorOrDefault(this.defaultColor,
								Color.WHITE);
						idx = FillPaintKit.setFillColor(this.shapeFactory
								.getAttrLib(), this.shape.getFillAttRow(),
								this.shape.getFillAttLib(), color);
					}
				} else {
					idx = FillPaintKit.setFlagInt(
							this.shapeFactory.getAttrLib(), this.shape
									.getFillAttRow(), this.shape
									.getFillAttLib(), false);
				}
				this.shape.setFillAttLib(idx);
			} else {
				// Line objects whose defaultOn is not "t" get their fill flag cleared.
				int idx = 0;
				if ("t".equalsIgnoreCase(this.defaultOn)
						|| !FcShapeLayout.isLineObject(this.shape)) {
					// With "t" and a null colour outside applyOnly, the fill is white. The shape's
					// own attribute library stands in when type 28 has no factory library.
					if ("t".equalsIgnoreCase(this.defaultOn)
							&& this.defaultColor == null && !applyOnly) {
						idx = FillPaintKit
								.setFillColor(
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
						idx = FillPaintKit.buildSolidFill(this.shapeFactory
								.getAttrLib(), this.shape.getFillAttRow(), -1,
								false, -1, color, 0);
					} else if ("f".equalsIgnoreCase(this.defaultOn)
							&& this.defaultColor != null
							&& this.defaultColor.length() != 0) {
						Color color = parseColorOrDefault(this.defaultColor,
								Color.WHITE);
						idx = FillPaintKit.buildSolidFill(this.shapeFactory
								.getAttrLib(), this.shape.getFillAttRow(), -1,
								false, -1, color, 0);
					} else if ("f".equalsIgnoreCase(this.defaultOn)) {
						idx = FillPaintKit
								.setFlagInt(
										this.shapeFactory.getAttrLib(),
										this.shape.getFillAttRow(),
										this.shape.getFillAttLib(), false);
					} else
						return;
				} else {
					idx = FillPaintKit
							.setFlagInt(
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
	 * Resolves a shape type code into lastId and returns false when none can be found. An
	 * unparseable number keeps the previous lastId.
	 */
	private boolean resolveTypeCode(String id, String codeText) {
		int codeValue;
		// autoFit is one-shot: it forces the code "100" once and then resets itself.
		if (this.autoFit) { 
			this.autoFit = false;
			codeText = _100;
		}
		if (codeText == null) {
			// The digits after the last 't' are used, so an id ending "t202" gives 202.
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
				// A "#" reference looks up a shapetype registered by collectShapeInfo, keyed by
				// the id without the '#', and reads its spt attribute.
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
	 * Records the default fill flag and registers element by its id for later "#id" lookups. A
	 * repeated id replaces the earlier element, and a missing id is stored under the null key.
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
		// Read after the path children, so a filled attribute overrides any fillok.
		String filled = element.attributeValue(FILLED, true);
		if (filled != null)
			this.defaultOn = filled;
		if (this.elementsById == null)
			this.elementsById = new HashMap<String,Element>(1);
		this.elementsById.put(element.attributeValue("id", true),  element);
	}
	
	/**
	 * Reads DrawingML geometry, adjust values, custom paths and line properties from hint. The
	 * shape is always marked as belonging to SmartArt.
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

			// Types 61 to 63 and 106, and types 41 to 52, use the preset adjust handling. All
			// other types are scaled by the xfrm extent.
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
					// Stays -1 when xfrm or ext is absent. It becomes 0 when cx or cy cannot be
					// parsed.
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
					LineObjectUtils.applyAdjustValues(shape, avLst, objWidth, objHeight);
				} else {
					LineObjectUtils.applyPresetAdjustValues(shape, avLst);
				}
			} 
		}

		Element custGeom = (Element) HtmlUtils.findChildNode(
				hint, "custGeom");
		Element xfrm = (Element) HtmlUtils.findChildNode(hint,
				"xfrm");
		// this.shape is replaced by a new line object, but the later steps still act on the shape
		// parameter.
		if (null != custGeom) {
			this.shape = new SolidObject(this.docContext,
					1, 0, null, null);
			Line line = (Line) this.shape.getShapeByPointer();
			line.setISheet(docContext);
			line.setLineType(0);
			Element pathLst = (Element) HtmlUtils.findChildNode(custGeom, "pathLst");
			if (null != pathLst) {
				LineObjectUtils.readPathList(pathLst, line);
				if (null != xfrm){
					LineObjectUtils.applyTransform(line, xfrm, pathLst);
				}
			} 
		} 
		if (type == 19) {
			LineObjectUtils.applyPresetGeometry(prstGeom, shape);
		}

		Element ln = (Element) HtmlUtils.findChildNode(hint, "ln");
		if (null != ln) {
			LineObjectUtils.applyLineProperties(ln, shape, this.borderHost, null, -1);
		}
		Element effectDag = (Element) HtmlUtils.findChildNode(hint, "effectDag");
		Element extLst = (Element) HtmlUtils.findChildNode(hint, "extLst");
	}
	
}

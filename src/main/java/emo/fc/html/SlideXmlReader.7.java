package emo.fc.html;

import app.editor.ShapeObject;
import app.solid.ListLevel;
import com.cydetia.swing.text.AttributeSet;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.frame.shape.ExceptionLogger;
import emo.frame.shape.ShapeFactory;
import emo.commonkit.BitFlags;
import emo.graphics.objects.CompositeObject;
import emo.pg.model.Presentation;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPStyleManager;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

public class SlideXmlReader {

	private boolean inList;
	public char[] outputChars;

	private boolean flagged;

	private AttributeSet attributeSet;

	private int baseLevel;

	private WStyleSheet styleSheet;

	private HashMap<String, Integer> masterIndexByHref;
	
	private IntList cacheStore;

	private HashMap<String, IntList> cacheMap;

	private IntList currentLevel;

	private ESimpleAttributeSet paraAttrs;
	private ESimpleAttributeSet baseAttrs;
	private ESimpleAttributeSet runAttrs;
	
	private boolean hasSlideNumber;

	private ESimpleAttributeSet defaultAttrs;

	private int bulletLevel;

	private int depth;

	private WPStyleManager styleManager;
	
	private long baseStamp;

	private long timeStamp;
	
	protected Presentation presentation;
	
	private String currentClass;
	
	private TagRegistry loader;

	private StringTokenizer tokenizer;
	
	private IntList imageStore;
	
	private String lastFontName;
	
	private String baseDir;
	
	/**
	 * default paragraph style
	 */
	private ESimpleAttributeSet defaultParaStyle;

	private ESimpleAttributeSet paraAttrs2;
	
	private ESimpleAttributeSet charStyle;
	
	private ESimpleAttributeSet baseAttrs2;
	
	private ESimpleAttributeSet bulletAttrs;
	
	private ESimpleAttributeSet slideAttrs;

	public Vector<AnimationItem> animationItems2;
	
	public Vector<AnimationItem> animationItems;
	
	protected Vector<String> otherSoundPaths;
	
	protected DoorsSheet auxSheet;

	ListLevel attrSource;

	private int baseIndex2;
	
	public int currentOffset;

	private boolean hasFieldFlag;
	
	// 文档的语言
	private String documentLanguage;
	/**
	 * 当前的幻灯片
	 */
	private BasicSlide currentSlide;

	protected char[] charBuffer;

	protected AwManager context;
	
	protected WStyleSheet styleSheet2;
	
	private int currentLevel2;
	
	private int baseFontSize;
	
	private HashMap<Integer, Integer> columnMap;
	
	private void applyTransition(Node node) throws Exception {
		try {
			if(!isElementNode(node)){
				return;
			}
			Element elm = (Element) node;
			if(elm.attributeCount() > 0) {
				String str = elm.attributeValue("advancetime", true);
				if (HtmlUtils.isNotEmpty(str) && NumberUtil2.parseInt(str, (int)0)!=0 ) {
					currentSlide.setTransitionTime(NumberUtil2.parseInt(str, (int)1000));
				}
				str = elm.attributeValue("speed", true);
				if (HtmlUtils.isNotEmpty(str)) {
					currentSlide.setTransitionSpeed(NumberUtil2.parseInt(str, (int)2));
				}
				str = elm.attributeValue("effect", true);
				if (str != null && str.length() > 2) {
					applyTransitionType(str, elm.attributeValue("direction", true));
				}
			
				Element objectElm = (Element)((Element) node).node(0);
				if(objectElm!=null){
					str = objectElm.attributeValue("href", true);
					if (HtmlUtils.isNotEmpty(str)) {
						if(otherSoundPaths == null){
							otherSoundPaths =  new Vector<String>();
						}
						if(!otherSoundPaths.contains(str)){
							otherSoundPaths.add(str);
							currentSlide.setTransitionSoundEffectPPt(otherSoundPaths.size()-1);
						}else{
							currentSlide.setTransitionSoundEffectPPt(otherSoundPaths.indexOf(str));
						}
					}
				}
				currentSlide.setTransitionClick(true);
				currentSlide.setTransitionAuto(false);
				str = elm.attributeValue("flag", true);
				
				if (HtmlUtils.isNotEmpty(str)) {
					int flag = NumberUtil2.parseInt(str, (int)0);
					if (BitFlags.isSet(flag, 0)) {
						currentSlide.setTransitionClick(true);
					}else{
						currentSlide.setTransitionClick(false);
					}
					
					if (BitFlags.isSet(flag, 2)) {
						currentSlide.setHide(true);
					}
					if (BitFlags.isSet(flag, 6)) {
						currentSlide.setTransitionSoundLoop(true);
					}else{
						currentSlide.setTransitionSoundLoop(false);
					}
					if (BitFlags.isSet(flag, 8)) {
						currentSlide.setTransitionSoundEffect(1);
					}
					if (BitFlags.isSet(flag, 10)) {
						currentSlide.setTransitionAuto(true);
					}else{
						currentSlide.setTransitionAuto(false);
					}
				}
			}
		} catch (Exception e) {
			ExceptionLogger.logException(e);
		}
	}
	
	private void applyTransitionType(String effect, String direction) {
		int effectType = 0;

		if (!HtmlUtils.isNotEmpty(direction)) {
			direction = "";
		}
		if (SlideConstants.transitionNames[0].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[8].equals(direction)) {
				effectType = 1;
			} else if (dirs[9].equals(direction)) {
				effectType = 2;
			}
		} else if (SlideConstants.transitionNames[1].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[10].equals(direction)) {
				effectType = 3;
			} else if (dirs[11].equals(direction)) {
				effectType = 4;
			}
		} else if (SlideConstants.transitionNames[2].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[8].equals(direction)) {
				effectType = 5;
			} else if (dirs[9].equals(direction)) {
				effectType = 6;
			}
		} else if (SlideConstants.transitionNames[3].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[8].equals(direction)) {
				effectType = 7;
			} else if (dirs[9].equals(direction)) {
				effectType = 8;
			}
		} else if (SlideConstants.transitionNames[4].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[3].equals(direction)) {
				effectType = 9;
			} else if (dirs[0].equals(direction)) {
				effectType = 10;
			} else if (dirs[2].equals(direction)) {
				effectType = 11;
			} else if (dirs[1].equals(direction)) {
				effectType = 12;
			} else if (dirs[6].equals(direction)) {
				effectType = 13;
			} else if (dirs[4].equals(direction)) {
				effectType = 14;
			} else if (dirs[7].equals(direction)) {
				effectType = 15;
			} else if (dirs[5].equals(direction)) {
				effectType = 16;
			}
		} else if (SlideConstants.transitionNames[5].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[12].equals(direction)) {
				effectType = 18;
			} else {
				effectType = 17;
			}
		} else if (SlideConstants.transitionNames[6].equals(effect)) {
			effectType = 19;
		} else if (SlideConstants.transitionNames[7].equals(effect)) {
			effectType = 20;
		} else if (SlideConstants.transitionNames[8].equals(effect)) {
			effectType = 21;
		} else if (SlideConstants.transitionNames[9].equals(effect)) {
			effectType = 22;
		} else if (SlideConstants.transitionNames[10].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[3].equals(direction)) {
				effectType = 23;
			} else if (dirs[0].equals(direction)) {
				effectType = 24;
			} else if (dirs[1].equals(direction)) {
				effectType = 25;
			} else if (dirs[2].equals(direction)) {
				effectType = 26;
			}
		} else if (SlideConstants.transitionNames[11].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[8].equals(direction)) {
				effectType = 27;
			} else if (dirs[9].equals(direction)) {
				effectType = 28;
			}
		} else if (SlideConstants.transitionNames[12].equals(effect)) {
			effectType = 29;
		} else if (SlideConstants.transitionNames[13].equals(effect)) {
			effectType = 30;
		} else if (SlideConstants.transitionNames[14].equals(effect)) {
			effectType = 31;
		} else if (SlideConstants.transitionNames[15].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[8].equals(direction)) {
				effectType = 32;
			} else if (dirs[9].equals(direction)) {
				effectType = 34;
			}
		} else if (SlideConstants.transitionNames[16].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[8].equals(direction)) {
				effectType = 33;
			} else if (dirs[9].equals(direction)) {
				effectType = 35;
			}
		} else if (SlideConstants.transitionNames[17].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[6].equals(direction)) {
				effectType = 36;
			} else if (dirs[4].equals(direction)) {
				effectType = 37;
			}
			if (dirs[7].equals(direction)) {
				effectType = 38;
			} else if (dirs[5].equals(direction)) {
				effectType = 39;
			}
		} else if (SlideConstants.transitionNames[18].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[3].equals(direction)) {
				effectType = 40;
			} else if (dirs[0].equals(direction)) {
				effectType = 41;
			}
			if (dirs[2].equals(direction)) {
				effectType = 42;
			} else if (dirs[1].equals(direction)) {
				effectType = 43;
			}
			if (dirs[6].equals(direction)) {
				effectType = 44;
			} else if (dirs[4].equals(direction)) {
				effectType = 45;
			}
			if (dirs[7].equals(direction)) {
				effectType = 46;
			} else if (dirs[5].equals(direction)) {
				effectType = 47;
			}
		} else if (SlideConstants.transitionNames[19].equals(effect)) {
			effectType = 48;
		} else if (SlideConstants.transitionNames[20].equals(effect)) {
			int num = NumberUtil2.parseInt(direction, (int) 1);
			if (num == 1) {
				effectType = 49;
			} else if (num == 2) {
				effectType = 50;
			} else if (num == 3) {
				effectType = 51;
			} else if (num == 4) {
				effectType = 52;
			} else if (num == 8) {
				effectType = 53;
			}
		} else if (SlideConstants.transitionNames[21].equals(effect)) {
			String[] dirs = SlideConstants.transitionDirections;
			if (dirs[3].equals(direction)) {
				effectType = 54;
			} else if (dirs[0].equals(direction)) {
				effectType = 55;
			}
			if (dirs[2].equals(direction)) {
				effectType = 56;
			} else if (dirs[1].equals(direction)) {
				effectType = 57;
			}
		} else if (SlideConstants.transitionNames[22].equals(effect)) {
			effectType = 58;
		}
		
		currentSlide.setTransitionType(effectType);
	}
	
	// 在子元素中查找 shape 属性以该编号结尾的 DIV（或其首个子元素带 shape 属性的 DIV）
	private Element findShapeElement(Integer type, Element node){
		if(type == null){
			return null;
		}
		List elms = node.content();
		if(HtmlUtils.hasItems(elms)){
			String typeStr = String.valueOf(type);
			int count = elms.size();
			for(int i=0; i<count; i++){
				Object t = elms.get(i);
				if(((orge.dom4j.Node) t).getNodeType()==1){
					Element elm = (Element)t;
					if("DIV".equals(elm.getName())){
						String str = elm.attributeValue("shape", true);
						if(HtmlUtils.isNotEmpty(str)){
							if(str.endsWith(typeStr)){
								return elm;
							}else{
								Vector<String> src = loader.getShapeSources();
								if(src!=null && src.size()>0){
									Vector<String> alt = loader.getShapeAliases();
									int nc = src.size();
									for(int j=0; j<nc; j++){
										if(str.equals(alt.get(j))){
											if(((String)src.get(j)).endsWith(typeStr)){
												src.remove(j);
												alt.remove(j);
												return elm;
											}
										}
									}
								}
							}
						}else{
							Node tmpNode = (Node) ((Element)t).node(0);
							System.out.println(tmpNode);
							if(tmpNode.getNodeType() == 1){
								elm = (Element) tmpNode;
							}else{
								elm = null;
							}
							if(elm!=null){
								str = elm.attributeValue("shape", true);
								if(HtmlUtils.isNotEmpty(str)){
									if(str.endsWith(typeStr)){
										return (Element) ((Element) t);
									}else{
										Vector<String> src = loader.getShapeSources();
										if(src!=null && src.size()>0){
											Vector<String> alt = loader.getShapeAliases();
											int nc = src.size();
											for(int j=0; j<nc; j++){
												if(str.equals(alt.get(j))){
													if(((String)src.get(j)).endsWith(typeStr)){
														src.remove(j);
														alt.remove(j);
														return (Element) ((Element) t);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	private void bindSlideShapes(BasicSlide slide, int depth, Element parent) {
		if(hasFieldFlag){
			hasFieldFlag = false;
		}
		HashMap<Integer, Integer> columns = loader.getColumnMap(); 
		
		// 应用可能的标题占位样式
		ShapeFactory factory = context.getShapeFactory();
		if (depth == 0) {
			Element elm;
			ShapeObject obj = ((Slide) slide).getTitle();
			if (obj != null) {
				elm = findShapeElement(factory.getShapeId(obj.getColumnNumber()),parent);
				if(elm != null){
					fillPlaceholder(elm, obj);
					parent.remove(elm);
				} else {
					applyPlaceholder(depth, obj, columns);
				}
			}
		}
		
		for(int i=0; i<slide.getObjectCount(); i++){
			ShapeObject so = slide.getObject(i);
			if(so.isComposite()){
				ShapeObject[] shapes = ((CompositeObject) so).getObjects();
				for(int j=0; j<shapes.length; j++){
					Element elm = findShapeElement(factory.getShapeId(shapes[j].getColumnNumber()),parent);
					if(elm != null){
						fillPlaceholder(elm, shapes[j]);
						parent.remove(elm);
					} else {
						applyPlaceholder(depth, shapes[j], columns);
					}
				}
			} else {
				Element elm = findShapeElement(factory.getShapeId(so.getColumnNumber()),parent);
				if(elm != null){
					fillPlaceholder(elm, so);
					parent.remove(elm);
				} else {
					applyPlaceholder(depth, so, columns);
				}
			}
		}
	}
	
	private void initStyles() {
		attrSource = new ListLevel();
		attrSource.setBulletChars(new char[]{});
		paraAttrs2 = new ESimpleAttributeSet();
		attrSource.setAttributes(paraAttrs2.getAttributes(null));
		
		defaultParaStyle = new ESimpleAttributeSet();
		styleManager.setText_22font_flag(defaultParaStyle, 2);
		styleManager.setHideBulletNumber(defaultParaStyle,true);
		styleManager.setParaAlignType(defaultParaStyle, 0);
		styleManager.setParaLineSpaceType(defaultParaStyle, 0);
		styleManager.setParaBeforeSpaceByChar(defaultParaStyle, 0.0F);
		styleManager.setParaAfterSpaceByChar(defaultParaStyle, 0.0F);
		styleManager.setParaLeftIndent(defaultParaStyle, 0.0F);
		styleManager.setParaSpecialIndentType(defaultParaStyle, 2);
		styleManager.setParaSpecialIndentValue(defaultParaStyle, 27.0F);
		styleManager.setLatinName(defaultParaStyle, styleManager.getLatinName(defaultAttrs));
		styleManager.setAsiaName(defaultParaStyle, styleManager.getAsiaName(defaultAttrs));
		styleManager.setFontSize(defaultParaStyle, 18.0F);
		styleManager.setFontColorScheme(defaultParaStyle, 3);
		styleManager.setScriptType(defaultParaStyle, 0);
		styleManager.setControlStartEndChar(defaultParaStyle, false);
		styleManager.setAllowEnglishNewLineInWord(defaultParaStyle, false);
		styleManager.setAllowPunctuationOverflow(defaultParaStyle, false);
		
		styleManager.setHyperlinkFontColorScheme(defaultParaStyle, 6);
		styleManager.setTouchedHyperlinkFontColorScheme(defaultParaStyle, 7);

		baseAttrs2= (ESimpleAttributeSet) defaultParaStyle.clone();
		styleManager.setHideBulletNumber(baseAttrs2,true);
		styleManager.setParaAlignType(baseAttrs2, 1);
		styleManager.setParaLineSpaceType(baseAttrs2, 0);
		styleManager.setParaBeforeSpaceByChar(baseAttrs2, 0.0F);
		styleManager.setParaAfterSpaceByChar(baseAttrs2, 0.0F);
		styleManager.setParaLeftIndent(baseAttrs2, 0.0F);
		styleManager.setParaSpecialIndentType(baseAttrs2, 0);
		styleManager.setFontSize(baseAttrs2, 44.0F);
		styleManager.setFontColorScheme(baseAttrs2, 3);
		
		bulletAttrs= (ESimpleAttributeSet) defaultParaStyle.clone();
		styleManager.setParaAlignType(bulletAttrs, 0);
		styleManager.setParaLineSpaceType(bulletAttrs, 0);
		styleManager.setParaBeforeSpaceByChar(bulletAttrs, 0.2F);
		styleManager.setParaAfterSpaceByChar(bulletAttrs, 0.0F);
		styleManager.setParaLeftIndent(bulletAttrs, 0.0F);
		styleManager.setParaSpecialIndentType(bulletAttrs, 2);
		styleManager.setParaSpecialIndentValue(bulletAttrs, 27.0F);
		styleManager.setFontSize(bulletAttrs, 32.0F);
		styleManager.setFontColorScheme(bulletAttrs, 1);
		
		slideAttrs= (ESimpleAttributeSet) defaultParaStyle.clone();
		styleManager.setParaAlignType(slideAttrs, 0);
		styleManager.setParaLineSpaceType(slideAttrs, 0);
		styleManager.setParaBeforeSpaceByChar(slideAttrs, 0.3F);
		styleManager.setParaAfterSpaceByChar(slideAttrs, 0.0F);
		styleManager.setParaLeftIndent(slideAttrs, 0.0F);
		styleManager.setParaSpecialIndentType(slideAttrs, 0);
		styleManager.setFontSize(slideAttrs, 12.0F);
		styleManager.setFontColorScheme(slideAttrs, 1);
		
		imageStore=new IntList(10);
		imageStore.add(0);
		imageStore.add(27);
		imageStore.add(36);
		imageStore.add(58);
		imageStore.add(72);
		imageStore.add(90);
		imageStore.add(108);
		imageStore.add(126);
		imageStore.add(144);
		imageStore.add(162); 
	}
	
	private int parseAlign(String align) {
		if ("left".equals(align)) {
			return 0;
		} else if ("right".equals(align)) {
			return 2;
		} else if ("center".equals(align)) {
			return 1;
		} else if ("justify".equals(align)) {
			return 3;
		} else if ("distributed".equals(align)) {
			return 0x04;
		}
		return 0;
	}
	
	private void applyNamedStyle(String className) {
		attributeSet = styleSheet.getStyle(className);
		if (attributeSet != null) {
			applyParagraphStyle(paraAttrs, true);
			applyRunStyle(paraAttrs, true);
		}
	}
	
	private void parseParagraph(Element elm, boolean isList) {
		try {
			if(baseAttrs==null){
				baseAttrs = new ESimpleAttributeSet();
				styleManager.setBasedStyle(baseAttrs, baseLevel); 
			}
			if (paraAttrs == null) {
				paraAttrs = (ESimpleAttributeSet) baseAttrs.clone();
			}
			documentLanguage = elm.attributeValue("lang", true);
			String style = elm.attributeValue("STYLE", true);
			if(!HtmlUtils.isNotEmpty(style)){
				style = "";
			}
			attributeSet = styleSheet2.getDeclaration(style);
			String className = elm.attributeValue("class", true);
			if (HtmlUtils.isNotEmpty(className) && !isNonBodyCode(className)) {
				runAttrs = null;
				ListLevel level = getBulletInfo(styleManager.getBasedStyle(paraAttrs));
				if (level != null &&  level.getType()!=23 && level.getType()!=-1) {
					flagged = true;
				}
				return;
			}
			String specialFormat = (String) attributeSet.getAttribute("mso-special-format");
			String tabCount = (String) attributeSet.getAttribute("mso-tab-count");
			String display = (String) attributeSet.getAttribute("display");
			hasSlideNumber = "lastCR".equals(specialFormat);
			boolean isRun = !HtmlUtils.isNotEmpty(specialFormat) || "lastCR".equals(specialFormat);
			if(!isRun){
				if ("none".equals(display) && !specialFormat.startsWith("nobullet")) {
					return;
				}
				attributeSet = styleSheet2.getDeclaration(elm.attributeValue("STYLE", true));
				ListLevel level = getBulletInfo(styleManager.getBasedStyle(paraAttrs));
				ListLevel clonedLevel;
				if (level != null) {
					clonedLevel = (ListLevel) level.clone();
				} else {
					clonedLevel = new ListLevel();
					clonedLevel.setAttributes(new short[] {});
				}
				if(runAttrs == null){
					paraAttrs2 = new ESimpleAttributeSet(clonedLevel.getAttributes());
				} else {
					paraAttrs2 = (ESimpleAttributeSet) runAttrs.clone();
				}
				if(AttributeUtil.hasAttribute(paraAttrs2, -304)){
					paraAttrs2.removeAttribute(-304);
				}
				applyListStyle(null, paraAttrs, clonedLevel, elm.getText(), false);
				createListObject(paraAttrs, clonedLevel);
			}else{
				if(HtmlUtils.isNotEmpty(tabCount)){
					int count = NumberUtil2.parseInt(tabCount, 0);
					char[] chars = new char[count];
					for(int i=0; i<count; i++){
						chars[i] = '\t';
					}
					appendChars(chars);
				}else{
					isRun = isList;
					if(HtmlUtils.isNotEmpty(style)){
						// 创建字符属性
						runAttrs = new ESimpleAttributeSet();
						isRun = applyRunStyle(runAttrs, false) | isList;
					}
					convertNodes(elm, false, false, false, true, isRun, null);
					runAttrs=null;
				}
			}
		} catch (Exception e) {
			ExceptionLogger.logException(e);
		}
	}

	private int parseVerticalAlign(String vAlign) {
		if ("middle".equals(vAlign)) {
			return 1;
		} else if ("top".equals(vAlign)) {
			return 0;
		} else if ("bottom".equals(vAlign)) {
			return 3;
		}
		return 2;
	}

	private short[] parseTabStops(String styleText) {
		short[] tabStops = null;
		int align = (int) 0;
		tokenizer = new StringTokenizer(styleText, " ");
		int count = tokenizer.countTokens();
		float offset = -1;
		for (int i = 0; i < count; i++) {
			styleText = tokenizer.nextToken();
			if (HtmlUtils.isNotEmpty(styleText)) {
				if (styleText.endsWith("") || styleText.endsWith("")) {
					offset = HtmlUtils.parseCssLength(styleText);
					if (offset == -1) {
						continue;
					}
					tabStops = WPAttributeUtil.addTabStop(tabStops,offset, align, -1);
				} else {
					if ("left".equalsIgnoreCase(styleText)) {
						align = 0;
					} else if ("center".equalsIgnoreCase(styleText)) {
						align = 1;
					} else if ("right".equalsIgnoreCase(styleText)) {
						align = 0x02;
					} else if ("Decimal".equalsIgnoreCase(styleText)) {
						align = 0x03;
					}
				}
			}
		}
		return tabStops;
	}
	
	private void updateLevel(boolean inc){
		if(cacheMap!=null){
			currentLevel = (IntList) cacheMap.get(lastFontName);
			if(currentLevel!=null){
				baseFontSize = currentLevel.get(currentLevel2 + (inc?4:-1));
			}
		}
	}
	
	
}

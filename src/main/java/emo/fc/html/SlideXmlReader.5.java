package emo.fc.html;
import com.cydetia.swing.text.AttributeSet;
import emo.commonobj.pg.CustomShow;
import emo.commonobj.IntList;
import emo.commonkit.Units;
import emo.commonkit.number.NumberUtil2;
import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.pg.model.Presentation;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.NotePage;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphElement;
import emo.wp.control.TextObject;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.fc.f.animation.SlideUtils;
import emo.frame.shape.FcShapeLayout;
import app.editor.ShapeObject;
import app.slide.strings.PlaceholderStrings;
import app.solid.ListLevel;
import doc.model.api.Element2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

public class SlideXmlReader {
   public WPDocument document;
   private WPDocument altDoc;
   public ComposeElement currentElement;
   private BasicSlide currentSlide;
   protected ImportContext context;
   private String baseDir;
   private IntObjectMap dataSource;
   protected DoorsSheet auxSheet;
   private IntObjectMap auxSource;
   protected DoorsSheet cellStore;
   public boolean clickFlag;
   private boolean inSlideBody;
   private ESimpleAttributeSet paraAttrs, baseAttrs, runAttrs;
   private String customShowName;
   private String currentName;
   private boolean hasSlideNumber;
   private HashMap<String, ComposeElement> elementMap;
   protected WStyleSheet styleSheet2;
   private AttributeSet attributeSet;
   private TagRegistry loader;
   private IntList clock, cacheStore, bulletStore;
   private int fieldDelta;
   private TextObject textObject;
   protected Presentation presentation;
   private Node currentNode;
   private StringTokenizer tokenizer;
   protected int colorSchemeIndex;
   public int currentOffset, animRow, cellRow;
   private int sectionIndex;
   private int cellCol, cellRow2;
   private int baseIndex;
   private int baseIndex2;
   private int baseFontSize;
   private int colSpan;
   private int currentLevel2;
   private int pageCount;
   private WPStyleManager styleManager;
   private boolean reuseCells, textFlag;
   protected char[] charBuffer;
   private int baseLevel;
   private String currentClass;
   private boolean hideBullets;
   ListLevel attrSource;
   private ESimpleAttributeSet slideAttrs, paraAttrs2;
   public Vector<AnimationItem> animationItems;
   public Vector<AnimationItem> animationItems2;
   private int currentSize;
   private HashMap<Integer, Integer> columnMap;
   private long baseStamp;
   private long lastOffset;

   private void loadNote(Element element) {
      List children = element.content();
      this.currentName = element.attributeValue("", true);
      if (!HtmlUtils.isNotEmpty(this.currentName)) {
         return;
      }

      Object masterObject = this.cellStore.getCellObjectForFC(103, 0);
      if (masterObject == null) {
         return;
      }

      this.currentSlide = new NotePage();
      this.currentSlide.setParent(this.presentation);
      this.currentSlide.setSheet(this.auxSheet);
      ((NotePage)this.currentSlide).setMaster((NoteMaster)masterObject);
      this.colorSchemeIndex = ((NoteMaster)masterObject).getColorSchemeColumn();
      if (this.auxSource == null) {
         this.auxSource = new IntObjectMap(27);
      }

      this.auxSource.put(NumberUtil2.parseInt(this.currentName), this.currentSlide);
      this.loader.prepare(children);
      if (HtmlUtils.hasItems(children)) {
         int size = children.size();

         int index;
         Node child;
         for (index = 0; index < size; ++index) {
            child = (Node)children.get(index);
            if (child.getNodeType() == 1) {
               Element childElement = (Element)child;
               String name = childElement.getName();
               if (HtmlUtils.isNotEmpty(name)) {
                  if (TagRegistry.isShapeTag(name, false)) {
                     this.loader.setSlide(this.currentSlide);
                     this.loader.readShape(childElement, 7, false);
                  } else if ("COLORSCHEME".equals(name)) {
                     name = childElement.attributeValue("colors", true);
                     if (HtmlUtils.isNotEmpty(name)) {
                        this.colorSchemeIndex = this.currentSlide.setColorScheme(this.parseColorScheme(name));
                     }
                  }
               }
            }
         }
      }

      this.bindSlideShapes(this.currentSlide, 5, element);
   }

   private void applyPlaceholder(int kind, ShapeObject shape, HashMap<Integer, Integer> levelMap) {
      int type = shape.getPlaceHolderType();
      if (type == 0 && (shape.getObjectType() == 7 || ShapeAttributeUtils.isTextShape(shape.getShapeType()))) {
         this.currentLevel2 = 1;
         this.setupPlaceholderText(shape, -1);
      }

      if (kind == 0) {
         if (type != 14 && type != 19 && type != 18) {
            if (type != 16) {
               return;
            }
         } else {
            Integer level;
            if (levelMap != null && levelMap.size() > 0) {
               level = levelMap.get(this.context.getIdMapper().mapId(shape.getObjectID()));
               if (level != null) {
                  int levelValue = level;
                  this.currentLevel2 = 1;
                  if (levelValue == 0) {
                     this.updateLevel(false);
                  } else {
                     this.updateLevel(true);
                  }

                  this.setupPlaceholderText(shape, this.baseFontSize);
                  return;
               }
            }
         }
      } else {
         if (kind != 1 && kind != 2 && kind != 3 && kind != 4) {
            if (kind == 5 && type == 12) {
               this.bindTextObject(shape, 14);
               this.lastOffset = 0L;
               this.baseStamp = 0L;
               this.currentOffset = this.animRow;
               this.inSlideBody = false;
               this.textFlag = false;
               this.baseLevel = 10;
               this.paraAttrs = null;
               this.runAttrs = null;
               this.appendChars((PlaceholderStrings.notesPlaceholderText + "\r").toCharArray());
               this.currentElement = this.createElement(this.altDoc, this.auxSheet, this.currentOffset, this.animRow);
               this.textObject.setEditingRange(this.currentElement, null);
               this.textObject.setDefaultTextType((byte) -1);
               this.currentOffset = this.animRow;
               this.applySectionColor(shape);
               if (this.elementMap == null) {
                  this.elementMap = new HashMap<>();
               }

               this.elementMap.put(this.currentName, this.currentElement);
            }

            return;
         }

         if (type != 6 && type != 8 && type != 7 && type != 9 && type != 2 && type != 1 && type != 3 && type != 10 && type != 5) {
            return;
         }
      }

      this.setupPlaceholderText(shape, -1);
   }

   private void applyParagraphStyle(ESimpleAttributeSet attrs, boolean isBase) {
      if (this.hideBullets && !AttributeUtil.hasAttribute(attrs, -10, this.inSlideBody ? this.document : this.altDoc)) {
         this.styleManager.setHideBulletNumber(attrs, true);
         this.styleManager.setBNIndex(attrs, -2);
      }

      String lineSpacing = (String)this.attributeSet.getAttribute("mso-line-spacing");
      if (lineSpacing != null) {
         this.tokenizer = new StringTokenizer(lineSpacing, " ");
         if (this.tokenizer.countTokens() == 3) {
            float value = NumberUtil2.parseFloat((String)this.tokenizer.nextElement(), 100.0F);
            if (value < 0.0F) {
               value = Math.abs(value) / 8.0F;
               if (value > 383.0F) {
                  value = 383.0F;
               }

               this.styleManager.setParaLineSpaceType(attrs, 4);
               this.styleManager.setParaLineSpaceValue(attrs, value);
            } else if (value == 100.0F) {
               this.styleManager.setParaLineSpaceType(attrs, 0);
            } else if (value == 150.0F) {
               this.styleManager.setParaLineSpaceType(attrs, 1);
            } else if (value == 200.0F) {
               this.styleManager.setParaLineSpaceType(attrs, 2);
            } else {
               this.styleManager.setParaLineSpaceType(attrs, 5);
               this.styleManager.setParaLineSpaceValue(attrs, value / 100.0F);
            }

            value = NumberUtil2.parseFloat((String)this.tokenizer.nextElement(), 0.0F);
            if (value < 0.0F) {
               this.styleManager.setParaBeforeSpace(attrs, Math.abs(value) / 8.0F);
            } else {
               this.styleManager.setParaBeforeSpaceByChar(attrs, value / 100.0F);
            }

            value = NumberUtil2.parseFloat((String)this.tokenizer.nextElement(), 0.0F);
            if (value < 0.0F) {
               this.styleManager.setParaAfterSpace(attrs, Math.abs(value) / 8.0F);
            } else {
               this.styleManager.setParaAfterSpaceByChar(attrs, value / 100.0F);
            }
         }
      }

      String marginLeft = (String)this.attributeSet.getAttribute("mso-margin-left-alt");
      String textIndent = (String)this.attributeSet.getAttribute("mso-text-indent-alt");
      float leftIndent;
      float firstIndent;
      if (marginLeft != null || textIndent != null) {
         int indentType = this.styleManager.getParaSpecialIndentType(attrs);
         if (indentType == 0) {
            leftIndent = this.styleManager.getParaLeftIndent(attrs);
            firstIndent = leftIndent;
         } else if (indentType == 1) {
            leftIndent = this.styleManager.getParaLeftIndent(attrs);
            firstIndent = leftIndent + this.styleManager.getParaSpecialIndentValue(attrs);
         } else {
            firstIndent = this.styleManager.getParaLeftIndent(attrs);
            leftIndent = firstIndent + this.styleManager.getParaSpecialIndentValue(attrs);
         }

         if (marginLeft != null) {
            leftIndent = (!marginLeft.endsWith("") && !marginLeft.endsWith("") ? NumberUtil2.parseNumber(marginLeft)
                  : HtmlUtils.parseCssLength(marginLeft) * Units.factor) / 8.0F;
         }

         if (textIndent != null) {
            firstIndent = (!textIndent.endsWith("") && !textIndent.endsWith("") ? NumberUtil2.parseNumber(textIndent)
                  : HtmlUtils.parseCssLength(textIndent) * Units.factor) / 8.0F;
         }

         if (firstIndent > leftIndent) {
            this.styleManager.setParaLeftIndent(attrs, leftIndent);
            this.styleManager.setParaSpecialIndentType(attrs, 1);
            this.styleManager.setParaSpecialIndentValue(attrs, firstIndent - leftIndent);
         } else {
            this.styleManager.setParaLeftIndent(attrs, firstIndent);
            this.styleManager.setParaSpecialIndentType(attrs, 2);
            this.styleManager.setParaSpecialIndentValue(attrs, leftIndent - firstIndent);
         }
      }

      String attrValue = (String)this.attributeSet.getAttribute("text-align");
      if (attrValue != null) {
         this.styleManager.setParaAlignType(attrs, this.parseAlign(attrValue));
      }

      attrValue = (String)this.attributeSet.getAttribute("text-justify");
      if ("distribute-all-lines".equals(attrValue)) {
         this.styleManager.setParaAlignType(attrs, 4);
      }

      attrValue = (String)this.attributeSet.getAttribute("mso-char-wrap");
      if (HtmlUtils.isNotEmpty(attrValue)) {
         this.styleManager.setControlStartEndChar(attrs, "1".equals(attrValue));
      }

      attrValue = (String)this.attributeSet.getAttribute("mso-word-wrap");
      if (HtmlUtils.isNotEmpty(attrValue)) {
         this.styleManager.setAllowEnglishNewLineInWord(attrs, "0".equals(attrValue));
      }

      attrValue = (String)this.attributeSet.getAttribute("mso-kinsoku-overflow");
      if (HtmlUtils.isNotEmpty(attrValue)) {
         this.styleManager.setAllowPunctuationOverflow(attrs, "1".equals(attrValue));
      }

      attrValue = (String)this.attributeSet.getAttribute("mso-vertical-align-special");
      if (HtmlUtils.isNotEmpty(attrValue)) {
         this.styleManager.setChineseAlignType(attrs, this.parseVerticalAlign(attrValue));
      }

   }

   private void applyElementStyle(Element element, String styleName) {
      try {
         String className = element.attributeValue("class", true);
         if (HtmlUtils.isNotEmpty(className)) {
            parseLevelCode(className);
            this.baseAttrs = new ESimpleAttributeSet();
            this.styleManager.setBasedStyle(this.baseAttrs, this.baseLevel);
            String classStyle = element.attributeValue("STYLE", true);
            if (HtmlUtils.isNotEmpty(classStyle)) {
               this.attributeSet = this.styleSheet2.getDeclaration(classStyle);
               this.applyParagraphStyle(this.baseAttrs, false);
            }
         } else if (!HtmlUtils.isNotEmpty(styleName)) {
            this.baseAttrs = new ESimpleAttributeSet();
            this.styleManager.setBasedStyle(this.baseAttrs, 1);
         }

         this.paraAttrs = (ESimpleAttributeSet)this.baseAttrs.clone();
         String style = element.attributeValue("STYLE", true);
         if (HtmlUtils.isNotEmpty(style)) {
            this.attributeSet = this.styleSheet2.getDeclaration(style);
            this.applyParagraphStyle(this.paraAttrs, false);
         }

         Node firstNode = element.node(0);
         if (firstNode != null && "NOBR".equals(firstNode.getName()) && firstNode.getNodeType() == 1) {
            element = (Element)firstNode;
         }

         convertNodes(element, false, false, false, true, false, null);
         this.runAttrs = null;
         if (!this.reuseCells && this.colSpan > 1) {
            DoorsSheet sheet = this.inSlideBody ? this.cellStore : this.auxSheet;
            int rowIndex = this.inSlideBody ? this.cellRow : this.animRow;
            if ((ParagraphElement)sheet.getCellForWP(rowIndex, 0) == null) {
               this.appendChars(this.charBuffer);
            }
         }

         this.paraAttrs = null;
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }

   private void insertDateTimeField(String format, boolean isDate) {
      long offset = this.clock.get(2) + this.fieldDelta;
      WPDocument doc = this.inSlideBody ? this.document : this.altDoc;
      if (!this.inSlideBody) {
         doc.setFlag(0, true);
         offset += this.currentElement.getStartOffset(doc);
      }

      Element2 leaf = doc.getLeaf(offset);
      ESimpleAttributeSet attrs = new ESimpleAttributeSet(leaf.getAttributes(), doc);
      doc.remove(offset, 1L);
      long endOffset = ((FieldHandler)doc.getHandler(4))
            .insertField(offset, isDate ? 76 : 80, (isDate ? "DATE \\@ " : "TIME \\@ ") + format, attrs, false)
            .getEndOffset(doc);
      this.fieldDelta = (int)(this.fieldDelta + (endOffset - offset - 1L));
      if (!this.inSlideBody) {
         int endParaRow = this.currentElement.getEndParaRow(this.altDoc);
         int row = this.animRow;
         if (endParaRow > row) {
            this.animRow = row + 2;
         }

         doc.setFlag(0, false);
      }

   }

   private int mapPlaceholderType(String name) {
      if (name.length() == 0) {
         return 14;
      } else if ("centerTitle".equals(name)) {
         return 15;
      } else if ("subTitle".equals(name)) {
         return 16;
      } else if ("title".equals(name)) {
         return 13;
      } else if ("body".equals(name)) {
         return 14;
      } else if ("verticalTitle".equals(name)) {
         return 17;
      } else if ("verticalBody".equals(name)) {
         return 18;
      } else if ("table".equals(name)) {
         return 21;
      } else if ("orgchart".equals(name)) {
         return 23;
      } else if ("graph".equals(name)) {
         return 20;
      } else if ("object".equals(name)) {
         return 19;
      } else if ("clipart".equals(name)) {
         return 22;
      } else {
         return "media".equals(name) ? 24 : 14;
      }
   }

   private void createEditingElement() {
      if (this.inSlideBody) {
         if (!this.reuseCells && this.cellRow <= this.sectionIndex) {
            this.appendChars(new char[0]);
            this.appendChars(this.charBuffer);
         }
      } else if (this.animRow <= this.currentOffset) {
         this.appendChars(new char[0]);
         this.appendChars(this.charBuffer);
      }

      if (this.inSlideBody) {
         if (this.reuseCells) {
            this.currentElement = (ComposeElement)this.cellStore.getCellObjectForFC(200, this.cellRow2);
         } else {
            this.currentElement = (ComposeElement)ElementFactory.create(this.document, null, this.sectionIndex, this.cellRow);
            this.cellStore.setCellObjectForFC(200, this.cellCol++, this.currentElement);
         }
      } else {
         this.currentElement = this.createElement(this.altDoc, this.auxSheet, this.currentOffset, this.animRow);
         this.currentOffset = this.animRow;
      }

      this.textObject.setEditingRange(this.currentElement, null);
   }

   private void loadPresentation(Node nodeData) throws Exception {
      this.applySlideSetup(nodeData);
      ArrayList fonts = null;
      if (nodeData.getNodeType() == 1) {
         Element element = (Element)nodeData;
         List children = element.content();
         int count = element.nodeCount();

         Node node;
         for (int idx = 0; idx < count; ++idx) {
            node = (Node)children.get(idx);
            if ("HEADERSFOOTERS".equals(node.getName())) {
               Element headerElement = (Element)node;
               if ("".equals(headerElement.attributeValue("notes", true))) {
                  this.currentNode = node;
               } else {
                  this.readHeaderFooter(headerElement, null);
               }
            }
         }

         count = element.nodeCount();

         for (int idx = 0; idx < count; ++idx) {
            this.updateProgress(count);
            node = (Node)children.get(idx);
            String name = node.getName();
            if (HtmlUtils.isNotEmpty(name)) {
               if ("MASTER".equals(name)) {
                  this.parseMaster((Element)node);
               } else {
                  AbstractDoorsObject target;
                  if ("SLIDE".equals(name)) {
                     this.readSlide((Element)node);
                     Element tag = (Element)HtmlUtils.findChildNode(node, "TAG");
                     if (tag == null) {
                        continue;
                     }
                     target = this.currentSlide;
                     this.applyMeetingInfo(tag, target);
                  } else if ("GUIDE".equals(name)) {
                     this.readGuide(node);
                  } else if ("PRINTOPTIONS".equals(name)) {
                     this.applyPrintSettings((Element)node);
                  } else if ("VIEWSTATE".equals(name)) {
                     this.readViewSettings(node);
                  } else if ("SLIDESHOWSETTINGS".equals(name)) {
                     this.applyShowSettings(node);
                  } else if ("NAMEDSHOW".equals(name)) {
                     this.parseCustomShow(node);
                  } else if ("KINSOKU".equals(name)) {
                     this.applyCustomLevel(node);
                  } else {
                     if ("TAG".equals(name)) {
                        target = this.presentation;
                        this.applyMeetingInfo(node, target);
                     } else if ("FONT".equals(name) && this.isElementNode(node)) {
                        Element elementNode = (Element)node;
                        String fontName = elementNode.attributeValue("name");
                        if (fonts == null) {
                           fonts = new ArrayList();
                        }

                        fonts.add(fontName);
                        String attrValue = elementNode.attributeValue("charset");
                        int charset = HtmlUtils.isNotEmpty(attrValue) ? Integer.parseInt(attrValue) : 0;
                        attrValue = elementNode.attributeValue("type");
                        int type = HtmlUtils.isNotEmpty(attrValue) ? Integer.parseInt(attrValue) : 0;
                        attrValue = elementNode.attributeValue("family");
                        int family = HtmlUtils.isNotEmpty(attrValue) ? Integer.parseInt(attrValue) : 0;
                        SlideUtils.mapFontName(fontName, charset, type, family, this.cellStore);
                     }
                  }
               }
            }
         }
      }

      int idx;
      int count;
      if (this.customShowName != null) {
         count = this.auxSheet.getColumnCount(81);

         for (idx = 0; idx < count; ++idx) {
            CustomShow show = (CustomShow) this.auxSheet.getCellObjectForFC(81, idx);
            if (this.customShowName.equals(show.getName())) {
               this.presentation.setListType(2);
               this.presentation.setCustomListIndex(idx);
               break;
            }
         }
      }

      String[] fontNames = this.cellStore.getParent().getSharedAttrLib().getFontNames();
      count = fontNames.length;

      for (idx = 0; idx < count; ++idx) {
         if (HtmlUtils.isNotEmpty(fontNames[idx])) {
            if (fonts == null) {
               fonts = new ArrayList();
            }

            if (!fonts.contains(fontNames[idx])) {
               fonts.add(fontNames[idx]);
               SlideUtils.mapFontName(fontNames[idx], 0, 0, 0, this.cellStore);
            }
         }
      }

      this.remapSlideIds();
      SlideUtils.setGuideLines(this.presentation, 0, this.cacheStore, this.bulletStore);
   }

   private void setupPlaceholderText(ShapeObject shape, int fontSize) {
      int type = shape.getPlaceHolderType();
      this.bindTextObject(shape, 14);
      this.paraAttrs = null;
      if (fontSize != -1) {
         this.runAttrs = new ESimpleAttributeSet();
         if (fontSize == 0) {
            fontSize = 1;
         }

         this.styleManager.setFontSize(this.runAttrs, fontSize);
      } else {
         this.runAttrs = null;
      }

      this.currentOffset = this.animRow;
      this.inSlideBody = false;
      this.lastOffset = 0L;
      this.baseStamp = 0L;
      this.currentLevel2 = 1;
      this.textFlag = false;
      if (type == 3) {
         this.baseLevel = this.baseIndex;
      } else if (type == 1) {
         this.baseLevel = this.baseIndex + 9;
      } else if (type != 16 && type != 10) {
         if (type != 14 && type != 18 && type != 2) {
            if (type != 5 && type != 12) {
               this.baseLevel = 1;
            } else {
               this.baseLevel = 10;
            }
         } else {
            this.baseLevel = this.baseIndex + 9 + 1;
         }
      } else {
         this.baseLevel = this.baseIndex + 1;
      }

      this.appendChars(this.charBuffer);
      this.currentElement = this.createElement(this.altDoc, this.auxSheet, this.currentOffset, this.animRow);
      this.textObject.setEditingRange(this.currentElement, null);
      this.textObject.setDefaultTextType(SlideUtils.toPlaceholderKind(type));
      this.currentOffset = this.animRow;
      this.applySectionColor(shape);
   }
}

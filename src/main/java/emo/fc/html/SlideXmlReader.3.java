package emo.fc.html;
import com.cydetia.swing.text.AttributeSet;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.CustomShow;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.TitleMaster;
import emo.pg.ptext.PModelUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.control.TextObject;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.HTMLParser;
import orge.html.css.WStyleSheet;

/**
 * 幻灯片 HTML 读取器。
 */
public class SlideXmlReader {
    private int pairMasterIndex;
    private emo.doors.DoorsWorkbook book;
    private ESimpleAttributeSet textAttrs;
    private short language;
    private ESimpleAttributeSet charAttrs;
    protected short masterLanguage;
    private ESimpleAttributeSet listAttrs;
    private Vector<Long> actionOffsets;
    private ESimpleAttributeSet extraAttrs;
    private Vector<ActionInfo> actionInfos;
    private emo.wp.model.WPAttrManager attrManager;
    private Vector<Boolean> actionFlags;
    public WPDocument mainDocument;
    private WPDocument otherDocument;
    private int savedObjectRow;
    public int textRow;
    /** 每三个整数为一条域记录 */
    private emo.commonobj.IntList fieldList;
    public int baseTextRow;
    private int fieldOffset;
    private long textOffset;
    public int objectRow;
    private long totalOffset;
    private Vector<String> placeholderIds;
    private boolean useMainDocument;
    private HashMap<String, ComposeElement> placeholderElements;
    private TextObject textObject;
    private String currentId;
    private int level;
    private boolean needBulletRecalc;
    public ComposeElement currentElement;
    private int styleSheetCount;
    private HashMap<Integer, Integer> styleOffsets;
    private int styleOffset;
    private String xmlHref;
    private int lastIndex;
    core.kit.api.data.DataHandle dataHandle;
    private boolean titleGroup;
    private boolean bodyGroup;
    private boolean hasMasterFields;
    private AttributeSet declaration;
    private int nestLevel;
    private boolean textStarted;
    private long mainOffset;
    private emo.commonobj.IntList horizontalGuides;
    private long paraOffset;
    public HashMap<Integer, AnimationInfo> animationInfos;
    private emo.commonobj.IntList verticalGuides;
    public Vector<AnimationItem> animationItems;
    protected WStyleSheet styleSheet;
    private ESimpleAttributeSet defaultAttrs;
    public char[] outputChars;
    private Node primaryActionNode;
    private Node secondaryActionNode;
    private Node pendingNode;
    private Node pendingNode2;
    private boolean slidePlaceholder;
    private long actionStart;
    private long actionEnd;
    private CustomShow customShow;
    private String htmlPath;
    protected Presentation presentation;
    protected int currentLayout;
    protected emo.doors.DoorsSheet mainSheet;
    public boolean primaryActionFlag;
    protected emo.doors.DoorsSheet otherSheet;
    public boolean secondaryActionFlag;
    private int slideIndex;
    private BasicSlide currentSlide;
    private HashMap<String, Integer> masterIndexes;
    protected HtmlImportContext context;
    private String baseDir;

    /**
     * 读取形状中的文本，并按占位符类型处理制表位、动作、域和默认文本。
     */
    private void readShape(Element element, app.editor.ShapeObject shape) {
        Element shapeElement = element;
        // Without a non-empty "shape" attribute, the first child node supplies the style and text.
        if (!HtmlUtil.isNotEmpty(element.attributeValue("shape", true))) {
            shapeElement = (Element) element.node(0);
        }
        if (shape == null) {
            return;
        }
        int objectType = shape.getObjectType();
        // Object types 17 and 0 get no text reading, and their placeholder type is set to 0 at the
        // end.
        if (objectType != 17 && objectType != 0) {
            savedObjectRow = objectRow;
            currentElement = null;
            level = 1;
            textStarted = false;
            slidePlaceholder = false;
            titleGroup = false;
            useMainDocument = false;
            bodyGroup = false;
            actionOffsets = null;
            actionFlags = null;
            actionInfos = null;
            textAttrs = null;
            listAttrs = null;
            int placeHolderType = shape.getPlaceHolderType();
            // Types 13, 15 and 17 (title group) and 14, 16 and 18 (body group) write into the main
            // document with mode 10. The types returned early below get no text at all. Every
            // other type uses the other document with mode 14.
            if (placeHolderType != 13 && placeHolderType != 15 && placeHolderType != 17) {
                if (placeHolderType != 14 && placeHolderType != 16 && placeHolderType != 18) {
                    if (placeHolderType == 24 || placeHolderType == 22 || placeHolderType == 21 || placeHolderType == 20
                            || placeHolderType == 23 || placeHolderType == 4) {
                        // The per-shape state above has already been reset, and savedObjectRow is
                        // updated, before this return.
                        return;
                    }
                    if (placeHolderType == 2 || placeHolderType == 3 || placeHolderType == 1 || placeHolderType == 10
                            || placeHolderType == 5) {
                        slidePlaceholder = true;
                    }
                    initText(shape, 14);
                } else {
                    initText(shape, 10);
                    useMainDocument = true;
                    bodyGroup = true;
                }
            } else {
                initText(shape, 10);
                useMainDocument = true;
                titleGroup = true;
            }
            emo.commonobj.IntList fields = fieldList;
            if (fields != null && fields.size() > 0) {
                fieldList.clear();
            }
            // Text in the other document restarts at baseTextRow with zero offsets for each shape.
            // The main document keeps accumulating.
            if (!useMainDocument) {
                textRow = baseTextRow;
                textOffset = 0L;
                paraOffset = 0L;
            }
            String style = shapeElement.attributeValue("STYLE", true);
            // -1 means no interval. Only a positive value is applied later.
            float tabInterval = -1.0F;
            short[] tabStops;
            if (HtmlUtil.isNotEmpty(style)) {
                // The parsed declaration stays in the declaration field after this method.
                String attribute = (String) (declaration = styleSheet.getDeclaration(style)).getAttribute("tab-interval");
                if (HtmlUtil.isNotEmpty(attribute)) {
                    tabInterval = HtmlUtil.toFloat(attribute);
                }
                String stopsAttribute = (String) declaration.getAttribute("tab-stops");
                if (HtmlUtil.isNotEmpty(stopsAttribute)) {
                    tabStops = parseTabStops(stopsAttribute);
                } else {
                    tabStops = null;
                }
            } else {
                tabStops = null;
            }
            parseText(shapeElement);
            // One action range is recorded per shape, as two entries in each vector, and its flags
            // are cleared so the next shape starts fresh.
            if (primaryActionNode != null || secondaryActionNode != null) {
                if (actionOffsets == null) {
                    actionOffsets = new Vector<>();
                }
                actionOffsets.add(Long.valueOf(actionStart));
                actionOffsets.add(Long.valueOf(actionEnd));
                if (actionInfos == null) {
                    actionInfos = new Vector<>();
                }
                actionInfos.add(parseAction((Element) primaryActionNode, 0, ""));
                actionInfos.add(parseAction((Element) secondaryActionNode, 1, ""));
                if (actionFlags == null) {
                    actionFlags = new Vector<>();
                }
                actionFlags.add(Boolean.valueOf(primaryActionFlag));
                actionFlags.add(Boolean.valueOf(secondaryActionFlag));
                primaryActionFlag = false;
                secondaryActionFlag = false;
            }
            // -1 marks that no action range is open. This is cleared even when no action was
            // found.
            primaryActionNode = null;
            secondaryActionNode = null;
            pendingNode = null;
            pendingNode2 = null;
            actionStart = -1L;
            actionEnd = -1L;
            closeText();
            // If closeText leaves no element, the shape is left without a default text type,
            // actions, fields or attached text.
            if (currentElement == null) {
                return;
            }
            textObject.setDefaultTextType(emo.fc.filter.kit.FcPgUtil.getTextType(placeHolderType));
            if (actionOffsets != null) {
                Vector<ActionInfo> infos = actionInfos;
                if (infos != null) {
                    int size = infos.size();
                    int next;
                    // 动作按起止偏移成对保存
                    for (int index = 0; index < size; index = next + 1) {
                        long longValue = actionOffsets.get(index).longValue();
                        Vector<Long> offsets = actionOffsets;
                        next = index + 1;
                        applyActionRange(longValue, offsets.get(next).longValue(), actionInfos.get(index), actionInfos.get(next),
                                actionFlags.get(index).booleanValue(), actionFlags.get(next).booleanValue());
                    }
                }
            }
            emo.commonobj.IntList pendingFields = fieldList;
            if (pendingFields != null && pendingFields.size() > 0) {
                // Reset before applying, because every insertField call adds its shift to this
                // value.
                fieldOffset = 0;
                // fieldList holds triples. The count is taken before the loop, because each pass
                // consumes the first triple. Only its first two values are passed on, and all
                // three are removed.
                int count = fieldList.size() / 3;
                for (int index = 0; index < count; index++) {
                    applyField((short) fieldList.get(0), fieldList.get(1));
                    fieldList.remove(0);
                    fieldList.remove(0);
                    fieldList.remove(0);
                }
                if (useMainDocument) {
                    if (!hasMasterFields && placeHolderType != 15 && placeHolderType != 13) {
                        hasMasterFields = true;
                    }
                    // Only text in the main document keeps running offsets across shapes, so the
                    // net growth from fields is carried forward here.
                    long offset = this.mainOffset;
                    int delta = fieldOffset;
                    this.mainOffset = offset + delta;
                    totalOffset += (long) delta;
                }
            }
            boolean useMain = useMainDocument;
            emo.doors.DoorsSheet sheet;
            if (useMain) {
                sheet = this.mainSheet;
            } else {
                sheet = otherSheet;
            }
            if (tabStops != null || tabInterval > 0.0F) {
                // The end row is exclusive. One attribute set is created on the first paragraph
                // and shared by all of them.
                int startParaRow = currentElement.getStartParaRow(useMain ? mainDocument : otherDocument);
                int endParaRow = currentElement.getEndParaRow(useMainDocument ? mainDocument : otherDocument);
                ESimpleAttributeSet set = null;
                for (; startParaRow < endParaRow; startParaRow++) {
                    ParagraphElement cellForWP = (ParagraphElement) sheet.getCellForWP(startParaRow, 0);
                    if (set == null) {
                        set = new ESimpleAttributeSet();
                    }
                    if (tabInterval > 0.0F) {
                        attrManager.setDocTab(set, tabInterval);
                    }
                    if (tabStops != null) {
                        attrManager.setTabset(set, tabStops);
                    }
                    cellForWP.setAttributes(set, sheet);
                }
            }
            if (placeHolderType == 12) {
                String textString = textObject.getTextString();
                // 只有一个换行时写入默认文本
                if (textString.length() == 1 && (textString.charAt(0) == '\n' || textString.charAt(0) == '\r')) {
                    Text cellObjectForFC = (Text) otherSheet.getCellObjectForFC(textRow - 1, 1);
                    String defaultText = app.slide.strings.PlaceholderStrings.DEFAULT_TEXT;
                    cellObjectForFC.setText((defaultText + "\r").toCharArray());
                    textOffset += (long) defaultText.length();
                } else {
                    if (placeholderIds == null) {
                        placeholderIds = new Vector<>();
                    }
                    placeholderIds.add(currentId);
                }
                if (placeholderElements == null) {
                    placeholderElements = new HashMap<>();
                }
                // The element is stored whether or not default text was written. A repeated id
                // replaces the earlier element.
                placeholderElements.put(currentId, currentElement);
            }
            attachText(shape);
            level = 1;
            textStarted = false;
            slidePlaceholder = false;
            titleGroup = false;
            bodyGroup = false;
            int textAttLib = shape.getTextAttLib();
            // Insets of 3.6, 3.6, 7.2 and 7.2 are set only when the shape has no text attribute
            // library yet.
            if (textAttLib == 0) {
                emo.doors.SharedAttrLib sharedAttrLib = presentation.getSharedAttrLib();
                int textAttRow = shape.getTextAttRow();
                shape.setTextAttLib(emo.commonkit.TextAttrUtil.setIntAttr(sharedAttrLib, textAttRow,
                        emo.commonkit.TextAttrUtil.setBooleanAttr(sharedAttrLib, textAttRow,
                        emo.commonkit.TextAttrUtil.setInsets(sharedAttrLib, textAttRow, textAttLib, 3.6F, 3.6F, 7.2F, 7.2F), true), 0));
            }
            ComposeElement composeElement = currentElement;
            // The bullet sequence is recalculated over the element's range in whichever document
            // received the text.
            if (composeElement != null && needBulletRecalc) {
                WPDocument document;
                if (useMainDocument) {
                    document = mainDocument;
                } else {
                    document = otherDocument;
                }
                PListHandler.recalPGBNSequence(document, composeElement.getStartOffset(document), currentElement.getEndOffset(document));
            }
            if (needBulletRecalc) {
                needBulletRecalc = false;
            }
            if (currentElement != null) {
                currentElement = null;
            }
            useMainDocument = false;
            return;
        }
        shape.setPlaceHolderType(0);
    }

    /**
     * 读取水平或垂直参考线的位置。
     */
    private void parseGuide(Node node) {
        if (isElement(node)) {
            Element element = (Element) node;
            String type = element.attributeValue("type", true);
            String position;
            emo.commonobj.IntList guides;
            if ("horizontal".equals(type)) {
                // The list is created on the first guide of its type, even when that guide has no
                // position. Types other than horizontal and vertical are ignored.
                if (horizontalGuides == null) {
                    horizontalGuides = new emo.commonobj.IntList();
                }
                position = element.attributeValue("position", true);
                if (!HtmlUtil.isNotEmpty(position)) {
                    return;
                }
                guides = horizontalGuides;
            } else {
                if (!"vertical".equals(type)) {
                    return;
                }
                if (verticalGuides == null) {
                    verticalGuides = new emo.commonobj.IntList();
                }
                position = element.attributeValue("position", true);
                if (!HtmlUtil.isNotEmpty(position)) {
                    return;
                }
                guides = verticalGuides;
            }
            guides.add(emo.commonkit.number.NumberParser.toInt(position));
        }
    }

    /**
     * 在指定偏移处插入母版域，并累计插入带来的偏移变化。
     */
    private void insertField(long offset, int fieldType) {
        boolean useMain = useMainDocument;
        WPDocument document;
        if (useMain) {
            document = mainDocument;
        } else {
            document = otherDocument;
        }
        // fieldOffset carries the shift from fields inserted earlier, so the given offset is read
        // as if no field had been inserted yet.
        long position = offset + fieldOffset;
        if (!useMain) {
            // In the other document the offset is relative to the current element. Flag 0 is set
            // only for the length of this edit and is cleared at the end.
            position += currentElement.getStartOffset(document);
            document.setFlag(0, true);
        }
        core.graphics.impl.content.LeafElement leaf = document.getLeaf(position);
        ESimpleAttributeSet set = new ESimpleAttributeSet(leaf.getAttributes(), document);
        attrManager.setPGFieldType(set, fieldType);
        mainDocument.setLeafAttributes(position, 1L, set);
        long processFCMasterField = PModelUtil.processFCMasterField(mainDocument, currentSlide, position, fieldType);
        mainDocument.remove(processFCMasterField, 1L);
        // The field takes one character at position, and removing one character at the returned
        // position leaves a net shift. For example, position 10 and a returned 15 add 4 to
        // fieldOffset, which later insertions and mainOffset build on.
        fieldOffset = (int) (fieldOffset + (processFCMasterField - position - 1L));
        if (!useMainDocument) {
            document.setFlag(0, false);
        }
    }

    /**
     * 读取头部节点中的样式表链接、幻灯片切换和形状布局。
     */
    private void parseHead(Node node, int pass) throws Exception {
        if (isElement(node)) {
            List list = ((Element) node).content();
            for (int index = 0; index < list.size(); index++) {
                Node child = (Node) list.get(index);
                String name = child.getName();
                if ("link".equalsIgnoreCase(name)) {
                    HashMap<Integer, Integer> map;
                    // Pass 1 loads each "Stylesheet" link ending in ".css" and counts it. Pass 2
                    // only records an offset when pass 1 created the map, and uses the count it
                    // reached.
                    if (pass == 1) {
                        Element element = (Element) child;
                        if (!"Stylesheet".equals(element.attributeValue("rel", true))) {
                            continue;
                        }
                        String href = element.attributeValue("href", true);
                        if (!href.endsWith(".css")) {
                            continue;
                        }
                        // When a name position is found, href is cut from there before loading.
                        int nameIndex = HtmlUtil.indexOfName(href);
                        if (nameIndex != -1) {
                            href = href.substring(nameIndex);
                        }
                        loadStyleSheet(href);
                        styleSheetCount++;
                        if (styleOffsets == null) {
                            styleOffsets = new HashMap<>();
                        }
                        map = styleOffsets;
                    } else {
                        if (pass != 2) {
                            continue;
                        }
                        map = styleOffsets;
                        if (map == null) {
                            continue;
                        }
                    }
                    // The offset is 18 per loaded sheet. Two sheets, for example, give 36.
                    map.put(slideIndex, styleSheetCount * 18);
                    styleOffset = styleSheetCount * 18;
                } else if ("SLIDETRANSITION".equals(name)) {
                    parseTransition(child);
                } else if ("SHAPELAYOUT".equals(name)) {
                    context.getShapeLayoutReader().read(child);
                }
            }
        }
    }

    /**
     * 读取页眉页脚设置；slide 为 null 时设置到演示文稿上。
     */
    private void parseHeaderFooter(Element element, BasicSlide slide) {
        // Slides of model type 3 use masterLanguage. All other slides, and the presentation when
        // slide is null, use language.
        int headerFormat = emo.fc.filter.kit.FcPgUtil.getHeaderLanguageFormat(slide != null && slide.getModelType() == 3 ? (int) masterLanguage : (int) language);
        if (slide == null) {
            presentation.setHeaderLanuageFormat(headerFormat);
        } else {
            slide.setHeaderLanuageFormat(headerFormat);
        }
        String formatId = element.attributeValue("formatid", true);
        if (HtmlUtil.isNotEmpty(formatId)) {
            int formatIndex = emo.commonkit.number.NumberParser.toInt(formatId);
            if (slide == null) {
                presentation.setDateTimeAutoIndex(emo.fc.filter.kit.FcPgUtil.getDateTimeIndex(formatIndex, language));
            } else {
                slide.setDateTimeAutoIndex(emo.fc.filter.kit.FcPgUtil.getDateTimeIndex(formatIndex, slide.getModelType() == 3 ? masterLanguage : language));
            }
        }
        if (slide == null) {
            // An absent flag leaves date, header and footer shown, but leaves the slide number
            // off.
            presentation.setShowDateTime(!"t".equals(element.attributeValue("nodate", true)));
            presentation.setAutoUpdateDateTime("t".equals(element.attributeValue("todaydate", true))
                    || "t".equals(element.attributeValue("nouserdate", true)));
            presentation.setShowNumber("t".equals(element.attributeValue("slideNumber", true)));
            presentation.setShowHeader(!"t".equals(element.attributeValue("noheader", true)));
            presentation.setShowFooter(!"t".equals(element.attributeValue("nofooter", true)));
        } else {
            slide.setShowDateTime(!"t".equals(element.attributeValue("nodate", true)));
            slide.setAutoUpdateDateTime("t".equals(element.attributeValue("todaydate", true))
                    || "t".equals(element.attributeValue("nouserdate", true)));
            slide.setShowNumber("t".equals(element.attributeValue("slideNumber", true)));
            slide.setShowHeader(!"t".equals(element.attributeValue("noheader", true)));
            slide.setShowFooter(!"t".equals(element.attributeValue("nofooter", true)));
        }
        String dateString = element.attributeValue("userdatestr", true);
        if (HtmlUtil.isNotEmpty(dateString)) {
            if (slide == null) {
                presentation.setDateTimeString(dateString);
            } else {
                slide.setDateTimeString(dateString);
            }
        } else if (slide != null && slide.getModelType() == 4 && !slide.isAutoUpdateDateTime()) {
            slide.setDateTimeString("");
        }
        String footer = element.attributeValue("footerstr", true);
        if (HtmlUtil.isNotEmpty(footer)) {
            if (slide == null) {
                presentation.setFooterContent(footer);
            } else {
                slide.setFooterContent(footer);
            }
        } else if (slide != null && slide.getModelType() == 4 && slide.isShowFooter()) {
            slide.setFooterContent("");
        }
        String header = element.attributeValue("headerstr", true);
        if (HtmlUtil.isNotEmpty(header)) {
            if (slide == null) {
                presentation.setHeaderContent(header);
            } else {
                slide.setHeaderContent(header);
            }
        }
    }

    /**
     * 解析元素引用的 HTML 文件。
     * @return 需要中止时返回 true
     */
    private boolean loadSlide(Element element, int slideType, int index) throws Exception {
        // The layout is reset for every slide before its files are read.
        currentLayout = -1;
        xmlHref = element.attributeValue("xmlhref", true);
        String href = element.attributeValue("href", true);
        String xmlPath;
        if (HtmlUtil.isNotEmpty(xmlHref)) {
            // A type 2 slide needs a pair master. Without one, loading is aborted, and otherwise
            // the master is taken from row 101 of the main sheet.
            if (slideType == 2) {
                int masterIndex = pairMasterIndex;
                if (masterIndex == -1) {
                    return true;
                }
                ((TitleMaster) currentSlide).setPairMaster((MainMaster) mainSheet.getCellObjectForFC(101, masterIndex));
            }
            // Slide types 1 and 2 are indexed by xmlHref. A repeated xmlHref keeps the last index.
            if (slideType == 1 || slideType == 2) {
                masterIndexes.put(xmlHref, index);
                String template = element.attributeValue("template", true);
                if (HtmlUtil.isNotEmpty(template)) {
                    ((MainMaster) currentSlide).setMasterName(template);
                }
            }
            // Paths from the resolver are used as they come. Only paths built from baseDir are
            // checked against it.
            if (context.usesResolver()) {
                xmlPath = context.getResolver().resolve(xmlHref);
            } else {
                xmlPath = pathInBase(xmlHref);
                if (xmlPath == null) {
                    return true;
                }
            }
        } else {
            xmlPath = null;
        }
        if (HtmlUtil.isNotEmpty(href)) {
            htmlPath = context.usesResolver() ? context.getResolver().resolve(href) : pathInBase(href);
            if (htmlPath == null) {
                return true;
            }
            // In safe mode any parse failure is logged and turned into an abort. Otherwise there
            // is no exists-check in safe mode, and exceptions propagate to the caller.
            if (context.safeMode) {
                try {
                    Document document = new HTMLParser().parse(htmlPath, 18);
                    parseDocument(document, slideType, xmlPath);
                    document.dispose();
                } catch (Exception e) {
                    emo.frame.shape.ShapeLogger.log(e);
                    return true;
                }
            } else {
                // Outside safe mode a missing file aborts instead of reaching the parser.
                if (!new File(htmlPath).exists()) {
                    return true;
                }
                Document document = new HTMLParser().parse(htmlPath, 18);
                parseDocument(document, slideType, xmlPath);
                document.dispose();
            }
        }
        return false;
    }

    /**
     * 将相对名称接在 baseDir 之后；结果不在 baseDir 之内时返回 null。
     */
    private String pathInBase(String name) throws IOException {
        String path = baseDir + File.separator + name;
        String basePath = new File(baseDir + File.separator).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String target = new File(path).getCanonicalPath();
        // Both paths are canonical, so ".." segments and links are resolved before the check. The
        // prefix always ends with a separator, so a sibling such as "base2" does not pass as being
        // inside "base". The base directory itself is also accepted.
        if (!target.startsWith(prefix) && !target.equals(basePath)) {
            return null;
        }
        // The joined, non-canonical path is returned, not the canonical one that was checked.
        return path;
    }
}

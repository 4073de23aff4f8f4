package emo.fc.html;

import app.editor.ShapeObject;
import app.solid.ListLevel;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.CustomShow;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsStore;
import emo.fc.f.animation.SlideUtils;
import emo.frame.shape.FcShapeLayout;
import emo.pg.model.Presentation;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Slide;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.HTMLParser;
import orge.html.css.WStyleSheet;

public class SlideXmlReader {

    private HashMap<String, Integer> masterIndexByHref;
    private int bulletLevel;
    private DoorsStore doorsStore;
    private int charOffset;
    private short languageId;
    private short fontCharset;
    protected short lastShortC;
    private ESimpleAttributeSet runAttrs;
    private WPStyleManager styleManager;
    public WPDocument document;
    private WPDocument altDoc;
    public int currentOffset;
    public int animRow;
    private long loadStamp;
    public int cellRow;
    private long lastOffset;
    private boolean inSlideBody;
    private TextObject currentTextObject;
    private int colSpan;
    public ComposeElement currentElement;
    private int cellCol;
    private int currentSize;
    private int baseFontSize;
    private HashMap<Integer, Integer> columnMap;
    private String lastFontName;
    private int baseIndex;
    private boolean hideBullets;
    protected char[] charBuffer;
    private int hyperlinkCount;
    private Element currentElement2;
    public int imageCount;
    ListLevel attrSource;
    private boolean flagB0;
    private boolean flagC0;
    private int currentLevel2;
    private int baseLevel2;
    private int baseIndex2;
    private long baseStamp;
    public int animationCount;
    private long lastStamp;
    public Vector<AnimationItem> animationItems;
    protected WStyleSheet styleSheet2;
    private TagRegistry loader;
    private ESimpleAttributeSet paraAttrs2;
    private Node leftNode;
    private Node endNode;
    private ESimpleAttributeSet chars2;
    private Node clickNode;
    private IntList imageStore;
    private Node endAltNode;
    private boolean flagO0;
    public byte[] bytesB;
    private long lastPosition;
    private long elapsedTime;
    private CustomShow customShow;
    private String currentClass;
    private Vector<Integer> indexList;
    private ESimpleAttributeSet charStyle;
    protected Presentation presentation;
    protected int colorSchemeIndex;
    protected DoorsSheet cellStore;
    public boolean charFlag;
    protected DoorsSheet auxSheet;
    public boolean clickFlag;
    private int depth;
    public IntList sharedIndices;
    private int cursor;
    private BasicSlide currentSlide;
    private HashMap<String, Integer> counterMap;
    protected AwManager context;
    private String defaultPath;
    private String baseDir;

    /**
     * Reads the view element's attributes into the presentation's view, zoom, split and snap
     * settings. A non-numeric numeric attribute makes Integer.valueOf throw, and the catch below
     * then skips every attribute after it.
     */
    private void readViewSettings(Node node) {
        try {
            if (isElementNode(node)) {
                Element element = (Element) node;
                int count = element.attributeCount();
                if (count > 0) {
                    // An absent or empty type leaves the view index and outline tab index as they
                    // were.
                    String type = element.attributeValue("type", true);//页面类型
                    boolean handout = false;
                    if (HtmlUtils.isNotEmpty(type)) {
                        // Resets to view 0 and outline tab 1 before matching, so a type that
                        // matches no listed name ends in view 0. viewNames[1] is never matched.
                        presentation.setViewIndex(0);
                        presentation.setOutlineTabIndex(1);
                        String[] viewNames = SlideConstants.viewNames;
                        if (viewNames[0].equals(type)) {
                            presentation.setViewIndex(0);
                        } else if (viewNames[2].equals(type)) {
                            presentation.setViewIndex(9);
                            handout = true;
                        } else if (viewNames[3].equals(type)) {
                            presentation.setViewIndex(3);
                        } else if (viewNames[4].equals(type) || viewNames[5].equals(type)) {
                            presentation.setViewIndex(5);
                            // Only these two types pick the current main master, and only when the
                            // slide href was registered in masterIndexByHref.
                            String slidehref = element.attributeValue("slidehref", true);//幻灯片Href
                            if (HtmlUtils.isNotEmpty(slidehref)) {
                                Object master_index = this.masterIndexByHref.get(slidehref);
                                if (master_index != null) {
                                    presentation.setCurMainMasterIndex((Integer) master_index);
                                }
                            }
                        } else if (viewNames[6].equals(type)) {
                            presentation.setViewIndex(8);
                            handout = true;
                        } else if (viewNames[7].equals(type)) {
                            presentation.setViewIndex(7);
                            handout = true;
                        }
                    }
                    // The handout flag set above decides whether the scale goes to the handout
                    // zoom or the slide zoom. A missing scale turns fit on for that view instead.
                    String scale = element.attributeValue("scale", true);
                    if (HtmlUtils.isNotEmpty(scale)) {
                        int int_scale = Integer.valueOf(scale);
                        // Slide and handout zoom is clamped to 10..200; for example, 250 becomes
                        // 200.
                        if (int_scale < 10) {
                            int_scale = 10;
                        } else if (int_scale > 200) {
                            int_scale = 200;
                        }
                        if (handout) {
                            presentation.setHandoutZoom(int_scale);
                            presentation.setHandoutFit(false);
                        } else {
                            presentation.setSlideZoom(int_scale);
                            presentation.setSlideFit(false);
                        }
                    } else {
                        if (handout) {
                            presentation.setHandoutFit(true);
                        } else {
                            presentation.setSlideFit(true);
                        }
                    }
                    String outlinescale = element.attributeValue("outlinescale", true);
                    if (HtmlUtils.isNotEmpty(outlinescale)) {
                        int int_scale = Integer.valueOf(outlinescale);
                        // Outline zoom is clamped to 20..100.
                        if (int_scale < 20) {
                            int_scale = 20;
                        } else if (int_scale > 100) {
                            int_scale = 100;
                        }
                        this.presentation.setOutlineZoom(int_scale);
                    }
                    String sorterscale = element.attributeValue("sorterscale", true);
                    if (HtmlUtils.isNotEmpty(sorterscale)) {
                        int int_scale = Integer.valueOf(sorterscale);
                        // Slide sorter zoom is clamped to 30..100.
                        if (int_scale < 30) {
                            int_scale = 30;
                        } else if (int_scale > 100) {
                            int_scale = 100;
                        }
                        this.presentation.setSlideSortZoom(int_scale);
                    }
                    String notestextscale = element.attributeValue("notestextscale", true);
                    if (HtmlUtils.isNotEmpty(notestextscale)) {
                        int int_scale = Integer.valueOf(notestextscale);
                        if (int_scale < 20) {
                            int_scale = 20;
                        } else if (int_scale > 200) {
                            int_scale = 200;
                        }
                        this.presentation.setNoteZoom(int_scale);
                    } else {
                        // Without notestextscale the note zoom goes back to 100 rather than
                        // keeping its earlier value.
                        presentation.setNoteZoom(100);
                    }
                    String leftAdjust = element.attributeValue("manualadjustleft", true);
                    if (HtmlUtils.isNotEmpty(leftAdjust) && "t".equals(leftAdjust)) {
                        String restoredleft = element.attributeValue("restoredleft", true);
                        if (HtmlUtils.isNotEmpty(restoredleft)) {
                            // The restored value is in thousandths: 267 becomes a split scale of
                            // 0.267. NumberUtil2 is given 0 as its fallback.
                            int int_leftAdjusts = NumberUtil2.parseInt(restoredleft, 0);
                            this.presentation.setSortVSplitScale(((float) int_leftAdjusts) / 1000.0f);
                        }
                    }
                    String topAdjust = element.attributeValue("manualadjusttop", true);
                    if (HtmlUtils.isNotEmpty(topAdjust) && "t".equals(topAdjust)) {
                        String restoredtop = element.attributeValue("restoredtop", true);
                        if (HtmlUtils.isNotEmpty(restoredtop)) {
                            int int_leftAdjusts = NumberUtil2.parseInt(restoredtop, 0);
                            this.presentation.setSortHSplitScale(((float) int_leftAdjusts) / 1000.0f);
                        }
                    }
                    String vertBarState = element.attributeValue("vertbarstate", true);
                    if (HtmlUtils.isNotEmpty(vertBarState)) {
                        // This runs after restoredleft, so state 2 overwrites any vertical split
                        // scale read from restoredleft with 0.267.
                        int int_vertbarstate = Integer.valueOf(vertBarState);
                        if (int_vertbarstate == 0) {
                            this.presentation.setVSplitPositionForBrowse(2);
                        } else if (int_vertbarstate == 2) {
                            this.presentation.setVSplitPositionForBrowse(0);
                            this.presentation.setSortVSplitScale(0.267f);
                        }
                    }
                    String horizbarstate = element.attributeValue("horizbarstate", true);
                    if (HtmlUtils.isNotEmpty(horizbarstate)) {
                        int int_horizbarstate = Integer.valueOf(horizbarstate);
                        if (int_horizbarstate == 0) {
                            this.presentation.setSortHSplitScale(0.335f);
                        } else if (int_horizbarstate == 2) {
                            this.presentation.setSortHSplitScale(0.995f);
                        }
                    }
                    String preferviewset = element.attributeValue("preferviewset", true);
                    if (HtmlUtils.isNotEmpty(preferviewset) && "t".equals(preferviewset)) {
                        // Reads the tab index as set above; when a type was given it is 1, so the
                        // browse branch runs.
                        if (this.presentation.getOutlineTabIndex() == 0) {
                            this.presentation.setVSplitPositionForOutline(1);
                            this.presentation.setHSplitScale(0.995f);
                        } else {
                            this.presentation.setVSplitPositionForBrowse(1);
                            this.presentation.setSortHSplitScale(0.995f);
                        }
                    }
                    String nosnaptogrid = element.attributeValue("nosnaptogrid", true);
                    // Grid snapping is on unless nosnaptogrid is exactly "t". Shape snapping below
                    // is off unless snaptoshape is exactly "t".
                    if (HtmlUtils.isNotEmpty(nosnaptogrid) && "t".equals(nosnaptogrid)) {
                        this.presentation.setGridAlign(false);
                    } else {
                        this.presentation.setGridAlign(true);
                    }
                    String snaptoshape = element.attributeValue("snaptoshape", true);
                    if (HtmlUtils.isNotEmpty(snaptoshape) && "t".equals(snaptoshape)) {
                        this.presentation.setShapeAlign(true);
                    } else {
                        this.presentation.setShapeAlign(false);
                    }
                }
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * Applies a parsed linked document to currentSlide. Type 0 loads its shapes with flag 6 and
     * any other type with flag 4.
     */
    private void applyDocumentContent(Document document, int type) throws Exception {
        Element elements = document.getRootElement();
        List header = elements.content();
        if (HtmlUtils.hasItems(header)) {
            // The loader is given the whole child list before any shape in it is parsed.
            loader.prepareNodes(header);
            int shapeFlag;
            if (type == 0) {
                shapeFlag = 6;
            } else {
                shapeFlag = 4;
            }
            int size = header.size();
            String name;
            for (int i = 0; i < size; i++) {
                Node node = (Node) header.get(i);
                // Only element nodes (DOM type 1) are handled; text and comments are skipped.
                if (node.getNodeType() == 1) {
                    Element element = (Element) node;
                    name = element.getName();
                    if (HtmlUtils.isNotEmpty(name)) {
                        if ("SHAPERANGE".equals(name)) {
                            List shapeRanges = element.content();
                            if (HtmlUtils.hasItems(shapeRanges)) {
                                int shapeSize = shapeRanges.size();
                                for (int j = 0; j < shapeSize; j++) {
                                    Node shapeNode = (Node) shapeRanges.get(j);
                                    if (shapeNode.getNodeType() == 1) {
                                        Element shapeElement = (Element) shapeNode;
                                        String shapeName = shapeElement.getName();
                                        if (TagRegistry.isShapeTag(shapeName, false)) {
                                            // The slide is set again before every parse, so the
                                            // loader always writes into currentSlide.
                                            loader.setSlide(currentSlide);
                                            loader.parseShape(shapeElement, shapeFlag, false);
                                        }
                                    }
                                }
                            }
                        } else if ("COLORSCHEME".equals(name)) {
                            String colors = element.attributeValue("colors", true);
                            if (HtmlUtils.isNotEmpty(colors)) {
                                this.colorSchemeIndex = this.currentSlide.setColorScheme(parseColorScheme(colors));
                            }
                        } else if ("BACKGROUND".equals(name)) {
                            loader.setSlide(currentSlide);
                            loader.parseShape(element, shapeFlag, false);
                        } else if ("SLIDETRANSITION".equals(name)) {
                            // A transition element in the linked document is handled by
                            // loadPresentation, not parsed as a shape.
                            loadPresentation(element);
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据级别代码计算段落级别
     */
    private void parseLevelCode(String code) {
        // Examples with baseIndex 18: "O" gives baseLevel2 1, "N2" gives 12, "T" gives 27, and
        // "B2" gives 18 + 9 + 3 = 30.
        int lvl;

        // Both resets run for every code, including an unrecognised one that returns without
        // changing baseLevel2.
        if (hideBullets) {
            hideBullets = false;
        }

        if (baseFontSize != -1) {
            baseFontSize = -1;
        }

        if (code.startsWith("O")) {
            currentLevel2 = lvl = parseCodeNumber(code.substring(1));
        } else if (code.startsWith("N")) {
            currentLevel2 = lvl = parseCodeNumber(code.substring(1));
            lvl += 9;
        } else if (code.equals("CT")) {
            lvl = 0;
            currentLevel2 = lvl;
            lvl = baseIndex;
        } else if (code.startsWith("CB")) {
            currentLevel2 = lvl = parseCodeNumber(code.substring(2));
            baseLevel2 = baseIndex + lvl;
            // CB and B codes return here, so they set baseLevel2 themselves and skip the
            // assignment at the end.
            return;
        } else if (code.equals("T")) {
            lvl = 0;
            currentLevel2 = lvl;
            lvl = baseIndex;
            lvl += 9;
        } else if (code.startsWith("B")) {
            currentLevel2 = lvl = parseCodeNumber(code.substring(1));
            baseLevel2 = baseIndex + 9 + lvl;
            return;
        } else if (code.startsWith("HB")) {
            currentLevel2 = parseCodeNumber(code.substring(2));
            // HB and Tbl pass false to updateLevel and QB passes true; each then adds baseIndex +
            // 9.
            updateLevel(false);
            lvl = baseIndex + 9 + currentLevel2;
        } else if (code.startsWith("QB")) {
            currentLevel2 = parseCodeNumber(code.substring(2));
            updateLevel(true);
            lvl = baseIndex + 9 + currentLevel2;
        } else if (code.startsWith("Tbl")) {
            // Only a Tbl code leaves hideBullets set, because every call cleared it at the top.
            hideBullets = true;
            currentLevel2 = parseCodeNumber(code.substring(3));
            updateLevel(false);
            lvl = baseIndex + 9 + currentLevel2;
        } else {
            return;
        }
        baseLevel2 = lvl;
    }

    /**
     * Loads one slide. Type 0 first finds DIV/SLIDE and the master; then the linked document at
     * tagURL; then the slide's own children. Type 3 also reads its notes. Each early return skips
     * loader.finishSlide.
     */
    private void loadSlideNode(Node slideNode, int type, String tagURL) throws Exception {
        currentElement2 = (Element) HtmlUtils.findChildNode(slideNode, "PAR");
        Node divNode;
        if (type == 0) {
            divNode = HtmlUtils.findChildNode(slideNode, "DIV");
            if (divNode == null) {
                return;
            }

            slideNode = HtmlUtils.findChildNode(divNode, "SLIDE");
            if (slideNode == null) {
                return;
            }

            Element slideElement = (Element) slideNode;
            String colors = slideElement.attributeValue("colors", true);
            if (HtmlUtils.isNotEmpty(colors))
                colorSchemeIndex = currentSlide.setColorScheme(parseColorScheme(colors));
            // lastFontName holds the master href here, reduced below to the part after the last
            // backslash. For example, "a\\b\\m.htm" becomes "m.htm".
            lastFontName = slideElement.attributeValue("masterhref", true);

            if (HtmlUtils.isNotEmpty(lastFontName)) {
                int index = lastFontName.lastIndexOf("\\");
                if (index != -1)
                    lastFontName = lastFontName.substring(index + 1);

                Integer integer = counterMap.get(lastFontName);
                if (integer != null) {
                    // Column 101 holds main masters. An unknown href falls back to the master at
                    // index 0, and baseIndex is then left unchanged.
                    MainMaster mainMaster = (MainMaster) cellStore.getCellObjectForFC(101, integer);
                    ((Slide) currentSlide).setMaster(mainMaster);

                    // A colors attribute on the slide takes precedence; the master's scheme is
                    // used only when none was set.
                    if (colorSchemeIndex == -1)
                        colorSchemeIndex = mainMaster.getColorSchemeColumn();
                    if (columnMap != null && columnMap.get(integer) != null)
                        baseIndex = columnMap.get(integer);
                    else
                        baseIndex = 1;
                } else {
                    ((Slide) currentSlide).setMaster((MainMaster) cellStore.getCellObjectForFC(101, 0));
                }
            } else {
                ((Slide) currentSlide).setMaster((MainMaster) cellStore.getCellObjectForFC(101, 0));
            }
        }

        if (HtmlUtils.isNotEmpty(tagURL)) {
            Document document;
            // In this mode parse errors are logged and loading goes on. In the other branch a
            // missing file is skipped, but a parse error propagates to the caller.
            if (context.skipFileCheck) {
                document = null;
                try {
                    document = new HTMLParser().parse(tagURL, 18);
                    applyDocumentContent(document, type);
                    document.dispose();
                } catch (Exception ex) {
                    FcShapeLayout.logException(ex);
                }
            } else {
                File file = new File(tagURL);
                if (file.exists()) {
                    document = new HTMLParser().parse(tagURL, 18);
                    applyDocumentContent(document, type);
                    document.dispose();
                }
            }
        }

        // For type 0 this is the SLIDE element found above; for other types it is the node that
        // was passed in.
        Element slideElement = (Element) slideNode;
        List slideChildren = slideElement.content();
        if (!HtmlUtils.hasItems(slideChildren)) {
            return;
        }
        loader.prepareNodes(slideChildren);

        int textFlag;
        if (type == 3) {
            textFlag = 7;
        } else if (type == 0) {
            textFlag = 5;
        } else {
            textFlag = 3;
        }

        // Animation numbering restarts at 1 for types 0 and 2 only; other types continue the
        // running count.
        if (type == 0 || type == 2) {
            this.animationCount = 1;
        }

        int size = slideChildren.size();
        for (int i = 0; i < size; i++) {
            Node slideChild = (Node) slideChildren.get(i);
            if (slideChild.getNodeType() == 1) {
                Element child = (Element) slideChild;
                String tag_name = child.getName();
                if (HtmlUtils.isNotEmpty(tag_name)) {
                    if (TagRegistry.isShapeTag(tag_name, false)) {
                        loader.setSlide(currentSlide);
                        loader.parseShape(child, textFlag, false);
                    } else if ("COLORSCHEME".equals(tag_name)) {
                        String colorScheme_tag_colors = child.attributeValue("colors", true);
                        if (HtmlUtils.isNotEmpty(colorScheme_tag_colors))
                            colorSchemeIndex = currentSlide.setColorScheme(parseColorScheme(colorScheme_tag_colors));
                    }
                }
            }
        }

        // Runs after all shapes of the slide are parsed, so the binding sees the complete shape
        // set.
        bindSlideShapes(currentSlide, type, slideElement);

        if (type == 3) {
            List slideList = slideElement.content();
            size = slideList.size();
            String tag_name;
            for (int i = 0; i < size; i++) {
                slideNode = (Node) slideList.get(i);
                if (slideNode.getNodeType() == 1) {
                    Element tag_element = (Element) slideNode;
                    tag_name = tag_element.getName();
                    if (HtmlUtils.isNotEmpty(tag_name) && "NOTES".equals(tag_name)) {
                        loadNote(tag_element);
                    }
                }
            }
        }
        // Ends the slide in the loader; it runs only when the slide had element content.
        this.loader.finishSlide();
    }

    /**
     * Converts the digits after a level prefix to a 1-based level: "" gives 1, "0" gives 1 and "2"
     * gives 3. Non-digits make Integer.parseInt throw NumberFormatException.
     */
    private int parseCodeNumber(String code) {
        int level = 1;
        if (HtmlUtils.isNotEmpty(code)) {
            level = Integer.parseInt(code);
            level++;
        }
        return level;
    }

    /**
     * Stores the click action (32727) and move action (32726) as non-shared objects on auxSheet
     * and applies them to the text range from startOffset to endOffset. A missing action is
     * replaced by a default one, 0 for click and 1 for move.
     */
    private void applyHyperlinkAttrs(long startOffset, long endOffset, ActionInfo actionInfo, ActionInfo action2_info, boolean setClickAction, boolean setMoveAction) {
        int index;
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        if (actionInfo != null) {
            index = this.styleManager.setNoneSharedObject(this.auxSheet, 29, actionInfo);
            AttributeUtil.setIntAttribute(attrs, 32727, index);
            int point = actionInfo.getHyperlinkCol();
            // Integer.MAX_VALUE and negative values are treated as "no hyperlink column", so 32728
            // is left unset.
            if (point >= 0 && point != Integer.MAX_VALUE) {
                AttributeUtil.setIntAttribute(attrs, 32728, point);
            }

            if (setClickAction) {
                if (this.sharedIndices == null) {
                    this.sharedIndices = new IntList();
                }
                // The list is created on first use; it records only the indices whose flag asked
                // for it.
                this.sharedIndices.add(index);
            }
        } else {
            this.styleManager.setClickActionInfo(attrs, new ActionInfo(this.inSlideBody ? this.cellStore : this.auxSheet, 0));
        }

        if (action2_info != null) {
            index = this.styleManager.setNoneSharedObject(this.auxSheet, 29, action2_info);
            AttributeUtil.setIntAttribute(attrs, 32726, index);
            if (setMoveAction) {
                if (this.sharedIndices == null) {
                    this.sharedIndices = new IntList();
                }
                this.sharedIndices.add(index);
            }
        } else {
            this.styleManager.setMoveActionInfo(attrs, new ActionInfo(this.inSlideBody ? this.cellStore : this.auxSheet, 1));
        }

        WPDocument targetDoc = this.inSlideBody ? this.document : this.altDoc;
        targetDoc.setFlag(0, true);
        // Body offsets are absolute. Offsets in the other document are relative to currentElement,
        // so its start offset is added. The flag is raised only for the duration of this write.
        targetDoc.setLeafAttributes(this.inSlideBody ? startOffset : startOffset + this.currentElement.getStartOffset(targetDoc), endOffset - startOffset, attrs);
        targetDoc.setFlag(0, false);
    }

    /**
     * 添加字体样式
     */
    private void applyFontStyle(boolean bold, boolean italic, boolean underline) {
        if (this.runAttrs == null)
            this.runAttrs = new ESimpleAttributeSet();

        if (baseLevel2 > 0) {
        }

        if (bold) {//是否加粗？
            this.styleManager.setBold(this.runAttrs, true);
        }

        if (italic) {//是否斜体？
            this.styleManager.setItalic(this.runAttrs, true);
        }

        if (underline) {//是否下划线？
            this.styleManager.setUnderlineType(this.runAttrs, 2);
        }
    }

    /**
     * 拼接文本子节点
     */
    private String getElementText(Element element) {
        List content = element.content();
        if (!HtmlUtils.hasItems(content))
            return null;

        int size = content.size();
        String elementText = "";

        Node node;
        for (int i = 0; i < size; i++) {
            node = (Node) content.get(i);
            if (node.getNodeType() == 3) {
                String text = node.getText();
                if (text != null) {
                    elementText += text;
                }
            }
        }
        return elementText;
    }

    /**
     * 结合文本对象
     */
    private void bindTextObject(ShapeObject shape, int editorType) {
        Object dataObject = shape.getDataByPointer();
        if (dataObject != null) {
            TextObject textObject = (TextObject) dataObject;
            textObject.setEditorType(editorType);
            this.currentTextObject = textObject;
        } else {
            TextObject textObject2 = new TextObject(this.auxSheet, editorType);
            shape.setDataByPointer(textObject2);
            this.currentTextObject = textObject2;
        }
    }

    /**
     * 应用部分颜色
     */
    private void applySectionColor(ShapeObject shape) {
        int bodyIndex = (int) shape.getBodyIndex();
        if (this.colorSchemeIndex != -1 || (bodyIndex == 1 || bodyIndex == 2)) {
            // charStyle is kept across calls, so attributes set by an earlier call are applied
            // again here.
            if (this.charStyle == null) {
                this.charStyle = new ESimpleAttributeSet();
            }

            if (bodyIndex == 1 || bodyIndex == 2) {
                this.styleManager.setParaBodyIndex(this.charStyle, bodyIndex);
            }

            this.styleManager.setFontColorScheme(this.charStyle, this.colorSchemeIndex);

            WPDocument targetDoc;
            if (this.inSlideBody) {
                targetDoc = this.document;
            } else {
                targetDoc = this.altDoc;
            }

            targetDoc.setFlag(0, true);
            long elementStartOffset = this.currentElement.getStartOffset(targetDoc);
            targetDoc.setSectionAttributes(elementStartOffset, this.currentElement.getEndOffset(targetDoc) - elementStartOffset, this.charStyle);
            targetDoc.setFlag(0, false);
        }
    }

    /**
     * 重置状态
     */
    private void resetState() {
        this.baseFontSize = -1;
        this.fontCharset = 0;
        this.lastShortC = 0;
        this.colorSchemeIndex = -1;
        this.charFlag = false;
        this.clickFlag = false;
        this.languageId = 0;
        this.charOffset = 0;
        this.baseStamp = this.lastStamp = 0;
        this.charBuffer = new char[]{'\n'};
        this.bulletLevel = -1;
        this.styleSheet2 = new WStyleSheet();
        this.lastPosition = -1;

        this.elapsedTime = -1;
        this.counterMap = new HashMap<String, Integer>();
        this.masterIndexByHref = new HashMap<String, Integer>();
        // Both counters start at 251, and baseIndex starts at 18.
        this.currentOffset = 251;
        this.animRow = 251;
        this.lastOffset = 0;

        this.inSlideBody = false;
        this.colSpan = 1;
        this.cellCol = 0;
        this.currentSize = 0;

        this.baseIndex = 18;
        this.imageCount = 0;

        this.flagB0 = false;
        this.flagC0 = false;
        this.flagO0 = false;

        this.currentLevel2 = 0;
        this.baseLevel2 = 0;

        // The custom path is used only when it is enabled and not null.
        String dir = context.useCustomPath() && context.getCustomPath() != null ? context.getCustomPath() : this.defaultPath;
        this.cellStore = DoorsRegistry.createSheet(dir, context.options);
        this.auxSheet = cellStore.getAuxSheet();

        this.depth = 0;
        this.cursor = 0;
        this.loadStamp = 0;
        this.hyperlinkCount = 0;

        this.presentation = new Presentation(cellStore);

        this.presentation.setNoteZoom(100);
        this.presentation.setOutlineZoom(33);
        this.presentation.setSlideSortZoom(66);
        this.presentation.setSlideFit(true);
        this.presentation.setHandoutFit(true);

        // Derived from the presentation just created, so it must stay after the constructor call.
        this.cellRow = this.presentation.getOutlineRow() + 10;
        this.presentation.setFromPpt();
        this.cellStore.setCellObjectForFC(100, 0, this.presentation);
        this.document = new WPDocument(this.cellStore, 8);
        this.presentation.setOutlineDoc(this.document);
        this.auxSheet = this.cellStore.getAuxSheet();
        TextControl textControl = TextControl.getInstance();
        this.altDoc = (WPDocument) textControl.getTextEditor(this.auxSheet, 14).getDocument();
        this.styleManager = (WPStyleManager) this.document.getAttributeStyleManager();
        SlideUtils.setNoSpaceForShift(this.document, this.styleManager);
        // Built last because the loader receives this reader with the sheets, documents and style
        // manager already set.
        this.loader = new TagRegistry(this.baseDir + File.separator, this);
        this.context.getStyleContext().setSharedAttrLib(this.auxSheet.getParent().getSharedAttrLib());
    }

    /**
     * progress must not be zero, or the division throws ArithmeticException.
     */
    private void updateProgress(int progress) {
        this.baseIndex2++;
        int ratio = this.baseIndex2 * 90 / progress;
    }

    private boolean isElementNode(Node node) {
        return node.getNodeType() == 1;
    }

    /**
     * Returns false only for a B, HB or QB code that also ends in "B". For example, "B" and "HB"
     * give false, while "B2" and "QB1" give true.
     */
    private boolean isNonBodyCode(String code) {
        if (code.startsWith("B") || code.startsWith("HB") || code.startsWith("QB")) {
            if (code.endsWith("B"))
                return false;
        }
        return true;
    }

    /**
     * Each pair is checked only when one of its two nodes is set. A pair with neither set counts
     * as resolved.
     */
    private boolean checkNodesResolved() {
        boolean resolved = true;
        if (leftNode != null || this.clickNode != null) {
            resolved = hasSameLink(true);
        }
        boolean endResolved = true;
        if (this.endNode != null || this.endAltNode != null) {
            endResolved = hasSameLink(false);
        }
        return resolved && endResolved;
    }
}

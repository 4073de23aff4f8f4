package emo.fc.html;

import com.cydetia.swing.text.AttributeSet;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.CustomShow;
import emo.commonobj.pg.SlideLayout;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.SlideRecordReader;
import emo.pg.model.Presentation;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideMaster;
import emo.pg.model.slide.TitleMaster;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.Text;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

// Reads parsed slide HTML into presentation objects: text runs, masters, slide layouts,
// colour schemes, meeting details and custom shows.
public class SlideXmlReader {

    private int bulletLevel;

    private IntObjectMap dataSource;

    private int charOffset;

    private short languageId;

    private ESimpleAttributeSet paraAttrs;

    private ESimpleAttributeSet baseAttrs;

    private Vector<Long> bookmarkIds;

    private Vector<ActionInfo> actionInfos;

    private WPStyleManager styleManager;

    private Vector<Boolean> actionFlags;

    public WPDocument document;

    private WPDocument altDoc;

    public int currentOffset;

    private IntList offsetList;

    public int animRow;

    private long lastOffset;

    public int cellRow;

    private long extraOffset;

    private boolean inSlideBody;

    private TextObject textObject;

    private int colSpan;

    public ComposeElement currentElement;

    private int cellCol;

    private int currentSize;

    protected char[] charBuffer;

    private int cellRow2;

    private Element currentElement2;

    private Node currentNode;

    public int imageCount;

    private boolean useAltRow;

    private AttributeSet attributeSet;

    private int baseLevel;

    private int baseIndex2;

    public Vector<AnimationItem> animationItems;

    private ESimpleAttributeSet baseAttrs2;

    public Vector<AnimationItem> animationItems2;

    protected WStyleSheet styleSheet2;

    public char[] outputChars;

    private TagRegistry loader;

    private Node leftNode;

    public char[] charsC;

    private Node endNode;

    private Node clickNode;

    private Node endAltNode;

    private boolean extraFlag;

    private long lastPosition;

    private int pageCount;

    private long elapsedTime;

    private CustomShow customShow;

    private String currentClass;

    private Vector<Integer> indexList;

    protected Presentation presentation;

    protected DoorsSheet cellStore;

    public boolean clickFlag;

    protected DoorsSheet auxSheet;

    public boolean ignoreMaster;

    private int cursor;

    private BasicSlide currentSlide;

    protected AwManager context;

    private String baseDir;

    /**
     * 转换段落节点
     *
     * @param currentNode0  段落当前节点
     * @param fontFlag1     第一个字体标记
     * @param fontFlag2     第二个字体标记
     * @param fontFlag3     第三个字体标记
     * @param flag5         是否解析其他SPAN元素
     * @param newOrLastFlag 是否记录偏移并插入空字符
     * @param inputString5  DIV元素使用的样式类名
     */
    private void convertNodes(Element currentNode0, boolean fontFlag1, boolean fontFlag2, boolean fontFlag3, boolean flag5, boolean newOrLastFlag, String inputString5) {
        Node firstChild = currentNode0.node(0);
        if (firstChild != null && "NOBR".equals(firstChild.getName())
            && firstChild.getNodeType() == 1) {
            currentNode0 = (Element) firstChild;
        }
        List list = currentNode0.content();
        if (!HtmlUtils.hasItems(list)) {
            return;
        }
        int size = list.size();
        Element element = null;
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            String elName;
            short nodeType = node.getNodeType();
            if (nodeType == 1) {
                element = (Element) node;
            } else if (nodeType != 3)
                continue;
            elName = node.getName();
            if ("DIV".equals(elName)) {
                Element divElement = element;
                Node firstChild2 = element.node(0);
                if (firstChild2 != null && "DIV".equals(firstChild2.getName())) {
                    List divList = element.content();
                    if (HtmlUtils.hasItems(divList)) {
                        int divSize = divList.size();
                        for (int j = 0; j < divSize; j++) {
                            Node divNode = (Node) divList.get(j);
                            if (divNode.getNodeType() == 1) {
                                Element divElement0 = (Element) divNode;
                                if ("DIV".equals(divElement0.getName()))
                                    applyElementStyle(divElement0, inputString5);
                            }
                        }
                    }
                    continue;
                } else
                    applyElementStyle(divElement, inputString5);
                continue;
            }
            boolean spanStart = "SPAN".equals(elName);
            if (spanStart) {
                // 检查是否包含连续空格
                if (HtmlUtils.matchesSpanStyle(element, "mso-spacerun", "yes", styleSheet2)) {
                    String spacerunText = getElementText(element);
                    if (newOrLastFlag) {
                        // 记录这里参数
                        if (offsetList == null) {
                            offsetList = new IntList();
                        }
                        offsetList.add(languageId);
                        offsetList.add(charOffset);
                        // 保存开始的偏移值
                        offsetList.add((int) (inSlideBody ?  useAltRow ? extraOffset - 1 : extraOffset : lastOffset));
                        appendChars(new char[]{});
                        newOrLastFlag = false;
                    } else if (spacerunText != null) { // 非换行空格转为普通空格
                        applyFontStyle(fontFlag1, fontFlag2, fontFlag3);
                        char[] spaceRunChars = spacerunText.toCharArray();
                        for (int j = spaceRunChars.length - 1; j >= 0; j--) {
                            if (spaceRunChars[j] == '\u00A0') {
                                // 强制变为空格
                                spaceRunChars[j] = ' ';
                            }
                        }
                        appendChars(spaceRunChars);
                    }
                } else if (HtmlUtils.matchesSpanStyle(element, "mso-tab-count", null, styleSheet2)) {
                    applyFontStyle(fontFlag1, fontFlag2, fontFlag3);
                    Element spanElement = element;
                    String styleDecl = (String) styleSheet2.getDeclaration(spanElement.attributeValue("STYLE", true)).getAttribute("mso-tab-count");
                    int tabCount = Math.max(0, NumberUtil2.parseInt(styleDecl, 0));
                    char[] array5 = new char[tabCount];
                    for (int j = 0; j < tabCount; j++) {
                        array5[j] = '\t';
                    }
                    appendChars(array5);
                } else if (flag5) {
                    parseParagraph(element, newOrLastFlag);
                }
            } else {
                boolean childFlag1;
                boolean childFlag2;
                boolean childFlag3;
                if ("".equals(elName)) {
                    childFlag1 = true;
                    childFlag2 = fontFlag2;
                    childFlag3 = fontFlag3;
                } else if ("".equals(elName)) {
                    childFlag1 = fontFlag1;
                    childFlag2 = true;
                    childFlag3 = fontFlag3;
                } else if ("".equals(elName)) {
                    childFlag1 = fontFlag1;
                    childFlag2 = fontFlag2;
                    childFlag3 = true;
                } else {
                    if (node.getNodeType() == 3) {
                        String nodeText = node.getText();
                        applyFontStyle(fontFlag1, fontFlag2, fontFlag3);
                        if (newOrLastFlag) {
                            // 记录这里参数
                            if (offsetList == null) {
                                offsetList = new IntList();
                            }
                            offsetList.add(languageId);
                            offsetList.add(charOffset);
                            // 保存开始的偏移值
                            offsetList.add((int) (inSlideBody ? useAltRow ? extraOffset - 1 : extraOffset : lastOffset));
                            appendChars(new char[]{});
                            newOrLastFlag = false;
                        } else if (nodeText != null) {
                            appendChars(nodeText.toCharArray());
                        }
                    } else if ("ONMOUSECLICK".equals(elName)) {
                        clickNode = element;
                    } else if ("ONMOUSEMOVE".equals(elName)) {
                        endAltNode = element;
                    } else if ("".equals(elName)) {
                        long position = inSlideBody ? !useAltRow ? extraOffset : extraOffset - 1 : lastOffset;
                        List spanList = element.content();
                        if (HtmlUtils.hasItems(spanList)) {
                            int spanSize = spanList.size();
                            String textStr = "";
                            for (int j = 0; j < spanSize; j++) {
                                Node spanNode = (Node) spanList.get(j);
                                if (spanNode.getNodeType() == 3) {
                                    textStr += spanNode.getText();
                                } else if (HtmlUtils.matchesSpanStyle(spanNode, "mso-spacerun", "yes", styleSheet2)) {
                                    char[] spaceRunChars = getElementText((Element) spanNode).toCharArray();
                                    for (int j2 = spaceRunChars.length - 1; j2 >= 0; j2--) {
                                        if (spaceRunChars[j2] == '\u00A0') {
                                            // 强制变为空格
                                            spaceRunChars[j2] = ' ';
                                        }
                                    }
                                    textStr += new String(spaceRunChars);
                                } else if (HtmlUtils.matchesSpanStyle(spanNode, "mso-tab-count", null, styleSheet2)) {
                                    Element spanElement = (Element) spanNode;
                                    String styleDecl = (String) styleSheet2.getDeclaration(spanElement.attributeValue("STYLE", true)).getAttribute("mso-tab-count");
                                    int tabCount = Math.max(0, NumberUtil2.parseInt(styleDecl, 0));
                                    char[] array5 = new char[tabCount];
                                    for (int j2 = 0; j2 < tabCount; j2++) {
                                        array5[j2] = '\t';
                                    }
                                    textStr += new String(array5);
                                } else if ("".equals(spanNode.getName())) {
                                    textStr += (char) 0x0B;
                                }
                            }

                            applyFontStyle(fontFlag1, fontFlag2, fontFlag3);

                            if (newOrLastFlag) {
                                // 记录这里参数
                                if (offsetList == null) {
                                    offsetList = new IntList();
                                }
                                offsetList.add(languageId);
                                offsetList.add(charOffset);
                                offsetList.add((int) (inSlideBody ? useAltRow ? extraOffset - 1 : extraOffset : lastOffset));
                                appendChars(new char[]{});
                            } else if (textStr != null && textStr.length() > 0) {
                                appendChars(textStr.toCharArray());
                            }

                            long position4;
                            if (inSlideBody) {
                                position4 = useAltRow ? extraOffset - 1 : extraOffset;
                            } else {
                                position4 = lastOffset;
                            }

                            if (lastPosition == -1) {
                                lastPosition = position;
                            }
                            if (elapsedTime == -1) {
                                elapsedTime = position4;
                            }

                            if (leftNode != null || endNode != null) {
                                if (!checkNodesResolved() || elapsedTime != position) {
                                    if (bookmarkIds == null) {
                                        bookmarkIds = new Vector<Long>();
                                    }
                                    bookmarkIds.add(Long.valueOf(lastPosition));
                                    bookmarkIds.add(Long.valueOf(elapsedTime));
                                    if (actionInfos == null) {
                                        actionInfos = new Vector<ActionInfo>();
                                    }

                                    actionInfos.add(buildActionInfo((Element) leftNode, 0, ""));
                                    actionInfos.add(buildActionInfo((Element) endNode, 1, ""));

                                    if (actionFlags == null) {
                                        actionFlags = new Vector<Boolean>();
                                    }
                                    actionFlags.add(Boolean.valueOf(clickFlag));
                                    actionFlags.add(Boolean.valueOf(ignoreMaster));
                                    clickFlag = false;
                                    ignoreMaster = false;
                                } else {
                                    elapsedTime = position4;
                                    clickNode = null;
                                    endAltNode = null;
                                    continue;
                                }
                            }
                            leftNode = clickNode;
                            clickNode = null;
                            endNode = endAltNode;
                            endAltNode = null;
                            lastPosition = position;
                            elapsedTime = position4;
                        }
                    } else if ("".equals(elName)) {
                        appendChars(new char[]{});
                    }
                    continue;
                }

                // 递归转换
                convertNodes(element, childFlag1, childFlag2, childFlag3, true, newOrLastFlag, null);
            }

        }
    }

    /**
     * 解析导入文件
     *
     * @param htmlDoc    dom文档
     * @param importMode 导入类型
     * @param baseDir0   传给幻灯片解析的路径
     * @exception Exception
     */
    private void importDocument(Document htmlDoc, int importMode, String baseDir0) throws Exception {
        if (importMode == 0 || importMode == 1 || importMode == 2) {
            // 读取头部
            Element headElement = htmlDoc.getHead();
            if (headElement != null) {
                readLinks(headElement, importMode);
            }
        }
        Element bodyElement = htmlDoc.getBody();
        if (bodyElement != null) {
            // 读取幻灯片
            loadSlideNode(bodyElement, importMode, baseDir0);
        }
        context.getNotifier().notifyChange(2, context.getShapeFactory(), context.owner);
        context.refresh();
    }

    /**
     * 默认层级设置
     * 过程：获取自定义层级，设置首字符自定义及前后标点
     * @param currentNode
     */
    private void applyCustomLevel(Node currentNode) {

        try {
            // 判断是否是元素节点
            if (!isElementNode(currentNode)) {
                return;
            }

            Element currentElement = (Element) currentNode;
            // 检查是否包含属性
            if (currentElement.attributeCount() <= 0) {
                return;
            }

            String value = currentElement.attributeValue("level");
            if (!HtmlUtils.isNotEmpty(value)) {
                return;// 为空则不执行
            }

            // 自定义层级
            if ("levelCustom".equals(value)) {
                ESimpleAttributeSet s = new ESimpleAttributeSet(document.getAttributes(null));
                styleManager.setFirstCharCustom(s, true);
                String str = currentElement.attributeValue("leading");
                if (str != null) {
                    styleManager.setStartPunctuation(s, str);
                } else {
                    styleManager.setStartPunctuation(s, "");
                }
                String str2 = currentElement.attributeValue("following");
                if (str2 != null) {
                    styleManager.setEndPunctuation(s, str2);
                } else {
                    styleManager.setEndPunctuation(s, "");
                }
                document.setDocAttributes(s);
            }

        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * 设置当前页的版式类型
     *
     * @param layoutType 版式类型名
     * @param layout     以逗号分隔的占位符类型
     */
    private void applySlideLayout(String layoutType, String layout) {
        SlideLayout slideLayout;
        int type = 0, numOfHolder = 8, index = 0;
        int[] array = new int[numOfHolder];
        if (HtmlUtils.isNotEmpty(layoutType) && HtmlUtils.isNotEmpty(layout)) {

            slideLayout = new SlideLayout();

            StringTokenizer st = new StringTokenizer(layout, ",");
            while (st.hasMoreTokens()) {
                array[index++] = mapPlaceholderType(st.nextToken());
            }

            if ("title_subtitle".equalsIgnoreCase(layoutType)) {
                type = 0;
            } else if ("title_body".equalsIgnoreCase(layoutType)) {
                type = 1;
            } else if ("2_columns".equalsIgnoreCase(layoutType)) {
                type = 8;
            } else if ("v_2_rows".equalsIgnoreCase(layoutType)) {
                type = 18;
            } else if ("v_title_body".equalsIgnoreCase(layoutType)) {
                type = 17;
            } else if ("big_object".equalsIgnoreCase(layoutType)) {
                type = 15;
            } else if ("2_rows".equalsIgnoreCase(layoutType)) {
                type = 9;
            } else if ("column_2_rows".equalsIgnoreCase(layoutType)) {
                type = 10;
            } else if ("2_rows_column".equalsIgnoreCase(layoutType)) {
                type = 11;
            } else if ("2_columns_row".equalsIgnoreCase(layoutType)) {
                type = 13;
            } else if ("4_objects".equalsIgnoreCase(layoutType)) {
                type = 14;
            } else if ("title_only".equalsIgnoreCase(layoutType)) {
                type = 7;
            } else { // 其他类型
                type = 16;
            }

            slideLayout.setLayoutType(type);

        } else {// 参数为空时使用类型16
            slideLayout = new SlideLayout();
            slideLayout.setLayoutType(16);
        }

        slideLayout.setHolderType(array);
        ((Slide) currentSlide).setSlideLayout(slideLayout);
    }

    /**
     * 获取这一页文档的配色方案
     *
     * @param currentElement  当前元素
     */
    private void applyColorSchemes(Element currentElement) {

        Element schemesEl = (Element) HtmlUtils.findChildNode(currentElement, "SCHEMES");
        if (schemesEl == null) {
            currentSlide.setAllColorScheme(new ColorScheme[0]);
            return;
        }

        List list = schemesEl.content();
        if (list == null) {
            currentSlide.setAllColorScheme(new ColorScheme[0]);
            return;
        }

        int size = list.size();
        ColorScheme[] allColorScheme = new ColorScheme[size];

        // 添加 配色方案
        for (int i = 0; i < size; i++) {
            Element currentEl = (Element) list.get(i);
            String elName = currentEl.getName();
            if (!HtmlUtils.isNotEmpty(elName)) {
                continue;
            }
            if ("COLORSCHEME".equals(elName)) {
                String value = currentEl.attributeValue("colors", true);
                if (!HtmlUtils.isNotEmpty(value)) {
                    continue;
                }

                allColorScheme[i] = parseColorScheme(value);

            }
        }

        currentSlide.setAllColorScheme(allColorScheme);

    }

    /**
     * 导入母版
     *
     * @param currentNode0 母版元素
     * @return 解析结果
     */
    private boolean readMaster(Element currentNode0) throws Exception {

        String value0 = currentNode0.attributeValue("type", true);
        boolean boolean0 = HtmlUtils.isNotEmpty(value0);
        boolean loaded = false;

        // 判断是否有类型属性
        if (boolean0) {

            if ("main".equals(value0)) { // 创建母版
                this.currentSlide = new SlideMaster();
                this.currentSlide.setParent(this.presentation);
                this.currentSlide.setSheet(this.auxSheet);

                this.currentSlide.setCol(cursor);
                loaded = loadLinkedSlide(currentNode0, 1, bulletLevel = cursor);

                applyColorSchemes(currentNode0);
                ((SlideMaster) this.currentSlide).setTextStyle(this.currentSize * 18);
                cellStore.setCellObjectForFC(101, cursor, this.currentSlide);
                cursor++;

                // 设置母版是否受保护
                String type = currentNode0.attributeValue("preserved", true);
                if (HtmlUtils.isNotEmpty(type)) {
                    ((MainMaster) this.currentSlide).setProtected("".equalsIgnoreCase(type) ? true : false);
                }
                SlideRecordReader.setMasterHolderLibs(this.currentSlide, 0, context.getShapeFactory());

            } else if ("title".equals(value0)) { // 标题母版
                this.currentSlide = new TitleMaster();
                this.currentSlide.setParent(this.presentation);
                this.currentSlide.setSheet(this.auxSheet);

                this.currentSlide.setCol(cursor);
                loaded = loadLinkedSlide(currentNode0, 2, cursor);

                cellStore.setCellObjectForFC(101, cursor, this.currentSlide);
                cursor++;

                // 母版是否受保护
                String type = currentNode0.attributeValue("preserved", true);
                if (HtmlUtils.isNotEmpty(type)) {
                    ((MainMaster) this.currentSlide).setProtected(
                        "".equalsIgnoreCase(type) ? true : false);
                }
                SlideRecordReader.setMasterHolderLibs(this.currentSlide, 1, context.getShapeFactory());

            } else if ("notes".equals(value0)) { // 备注母版
                this.currentSlide = new NoteMaster();
                this.currentSlide.setParent(this.presentation);
                this.currentSlide.setSheet(this.auxSheet);

                this.currentSlide.setCol(0);
                cellStore
                    .setCellObjectForFC(103, 0, this.currentSlide);

                BasicSlide savedSlide = this.currentSlide;
                loaded = loadLinkedSlide(currentNode0, 3, -1);
                this.currentSlide = savedSlide;// 解析完要恢复当前页
                SlideRecordReader.setMasterHolderLibs(this.currentSlide, 3, context.getShapeFactory());

                if (currentNode != null) {
                    readHeaderFooter((Element) currentNode, this.currentSlide);
                }
            } else if ("handout".equals(value0)) {// 讲义母版
                this.currentSlide = new HandoutMaster();
                this.currentSlide.setParent(this.presentation);
                this.currentSlide.setSheet(this.auxSheet);

                this.currentSlide.setCol(1);
                loaded = loadLinkedSlide(currentNode0, 4, -1);

                cellStore.setCellObjectForFC(100, 1, this.currentSlide);
            } else {// 无法识别的母版类型
                loaded = false;
            }

            // 设置动画
            addAnimations(context.getShapeFactory(), this.auxSheet);

            if (currentElement2 != null) {// 脚本部分
                loader.processScript(currentElement2, document, altDoc);
                currentElement2 = null;
            }


            if (animationItems != null) {// 设置这一页的动画

                Object[] array = animationItems.toArray();
                if (array != null && array.length > 0) {
                    auxSheet.setSingleRowObjectForFC(animRow, array);
                    this.currentSlide.setAnimationListRow(animRow);
                    animRow++;
                }

                animationItems = null;
                this.currentSlide.getAnimationList().update();

            }

            // 避免没有配色方案
            if (this.currentSlide != null && this.currentSlide.getColorScheme() == null) {
                this.currentSlide.setColorScheme(ColorScheme.getDefaultScheme(0));
            }

        }

        this.currentSlide = null;

        return loaded;
    }

    /**
     * 读取会议信息
     *
     * @param currentNode0      当前节点
     * @param inputObject    Presentation或Slide对象
     */
    private void applyMeetingInfo(Node currentNode0, Object inputObject) {

        try {
            // 判断是否是元素节点
            if (!isElementNode(currentNode0)) {
                return;
            }

            Element currentEl = (Element) currentNode0;
            // 检查是否包含属性
            if (currentEl.attributeCount() <= 0) {
                return;
            }

            String elName = currentEl.attributeValue("name");
            if (!HtmlUtils.isNotEmpty(elName)) {
                return;// 为空则不执行
            }

            if (inputObject instanceof Presentation && "MINUTES".equals(elName)) { // 是会议纪要
                String value = currentEl.attributeValue("value");
                value = !HtmlUtils.isNotEmpty(value) ? "" : value;
                ((Presentation) inputObject).setMeetingDetail(value);
            } else if (inputObject instanceof Slide && "ACTIONITEMSLIDE".equals(elName)) {
                ((Slide) inputObject).setMeeting(true);
            }

        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * 读入段落，设置段落属性并转换其中的节点
     *
     * @param currentNode0     当前节点
     */
    private void convertParagraph(Element currentNode0) {

        String value = currentNode0.attributeValue("class", true);

        Node firstChild = currentNode0.node(0);
        if (firstChild != null) {
            String value0 = currentNode0.attributeValue("STYLE", true);

            if ("NOBR".equalsIgnoreCase(firstChild.getName())) {
                currentNode0 = (Element) firstChild;
            }

            List list = currentNode0.content();
            if (!HtmlUtils.hasItems(list)) {// 段落没有内容
                return;
            }

            if (HtmlUtils.isNotEmpty(value)) {
                // 设置默认段落属性
                applyNamedStyle(value);

                baseAttrs = new ESimpleAttributeSet();
                styleManager.setBasedStyle(baseAttrs, baseLevel);

                if (HtmlUtils.isNotEmpty(value0)) {
                    attributeSet = styleSheet2.getDeclaration(value0);
                    applyParagraphStyle(baseAttrs, false);
                }
            }

            if (paraAttrs == null && baseAttrs != null) {
                paraAttrs = (ESimpleAttributeSet) baseAttrs.clone(); // 设置默认属性
            }

            convertNodes(currentNode0, false, false, false, true, false, value);

            if (colSpan > 1) {
                Text cachedObject = null;

                DoorsSheet sheet = inSlideBody ? cellStore : auxSheet;
                int index = inSlideBody ? (useAltRow ? imageCount : cellRow) : animRow; // 行号
                cachedObject = (Text) sheet.getCellObjectForFC(index, colSpan - 1);
                if (cachedObject != null) {

                    char[] charArray = cachedObject.getChars();
                    if (!(charArray[charArray.length - 1] == '\r' || charArray[charArray.length - 1] == '\n')) {
                        if (paraAttrs == null && baseAttrs != null) {
                            paraAttrs = (ESimpleAttributeSet) baseAttrs.clone(); // 设置默认属性
                        }
                        appendChars(charBuffer);
                    }
                }
            }
        }
    }

    /**
     * 解析定制放映
     *
     * @exception Exception
     */
    private void parseCustomShow(Node currentNode0) throws Exception {
        try {
            // 判断是否是元素节点
            if (!isElementNode(currentNode0)) {
                return;
            }

            Element currentEl = (Element) currentNode0;
            // 检查是否包含属性
            if (currentEl.attributeCount() <= 0) {
                return;
            }

            String value = currentEl.attributeValue("Name", true);
            if (HtmlUtils.isNotEmpty(value)) {
                customShow = new CustomShow();
                customShow.setName(value);
            }

            value = currentEl.attributeValue("slides", true);
            if (HtmlUtils.isNotEmpty(value)) {

                StringTokenizer tokenizer = new StringTokenizer(value);

                if (indexList == null) {
                    indexList = new Vector<Integer>();
                } else {
                    indexList.setSize(0);
                }

                while (tokenizer.hasMoreTokens()) {
                    int indexB = NumberUtil2.toInt(tokenizer.nextToken(",")) - 255;
                    if (dataSource.get(indexB) != null) {
                        int intB = (Integer) dataSource.get(indexB);
                        indexList.addElement(intB);
                    }
                }

                customShow.setSlideID(indexList);
                auxSheet.setCellObjectForFC(81, pageCount++, customShow);
            }

        } catch (Exception ex) {
        }
    }

}

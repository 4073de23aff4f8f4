package emo.fc.export2;

import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.font.FontUtil;
import emo.commonobj.IntList;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.rtf.CharBuffer;
import emo.frame.shape.ShapeKit;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import java.util.TreeSet;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

// Turns text formatting into XML elements: fonts, colours, borders, underline, emphasis, caps,
// script position, spacing and language tags.
public abstract class AbstractCellXmlWriter {
    private boolean cachedSplitX;
    protected ESimpleAttributeSet baseAttributeSet;
    public Namespace namespace;
    protected boolean doubleLineDisabled;
    public Document document;
    /**
     * Source of generated double-line ids. It starts at 0, so the first generated id is normally
     * 1.
     */
    private int doubleLineIdCounter;
    /**
     * Double-line ids already written explicitly, which generated ids must avoid.
     */
    private IntList doubleLineIdPool;
    protected Vector<Long> longList;
    private IntList idPool;
    public Document2 context;
    private CharBuffer charBuffer;
    public STAttrStyleManager styleManager;
    protected Vector<Long> secondLongList;
    protected Vector<String> stringList;
    protected Vector<String> secondStringList;
    public Namespace textNamespace;
    private TreeSet<Long> idSet;
    private IntList secondIdPool;
    public Element rootElement;
    /**
     * With -1, none of the doc type branches for 0, 1 or 2 apply, so no colour default and no
     * double-line output are written.
     */
    public int docType = -1;
    /**
     * Bracket type of the previous double-line run. Starting at -1 makes the first double-line run
     * with any other bracket type advance the counter.
     */
    private int lastKuoHaoType = -1;

    /**
     * 处理字特性格式信息
     */
    public void writeCharAttributes(Element element, AttributeSet2 attributeSet, AttributeSet2 elementAttributeSet, boolean first) {
        // Writes one child element of element per formatting key found in attributeSet, in a fixed
        // order. elementAttributeSet is the inherited formatting, used for decoration differences,
        // the underline style fallback and the doc type 2 colour lookup. The first flag only
        // suppresses the shadow-only border.
        try {
            AttributeSet2 as = attributeSet;
            boolean attrsFlag = false;
            // All key checks below test this array, so an attribute missing here writes nothing.
            short[] as1 = as.getAttributes(context);
            //字体设置1:西文字体引用
            String fontName1, fontName2, fontName3, isWestern, fontSize, fontColor;
            if (AttributeUtil.containsKey(as1, 106)){
                fontName1 = styleManager.getLatinNameForFC(as);
                attrsFlag = true;
            }else {
                fontName1 = null;
            }
            //字体设置2:中文字体引用
            if (AttributeUtil.containsKey(as1, 107)){
                fontName2 = styleManager.getAsiaNameForFC(as);
                attrsFlag = true;
            }else {
                fontName2 = null;
            }
            //字体设置3:特殊字体引用
            if (AttributeUtil.containsKey(as1, 109)){
                fontName3 = styleManager.getReplaceFontName(as);
                // A special font that is not exportable does not by itself create the font
                // element. It is still written, though, when another font attribute does create
                // it.
                if (FontUtil.isExportableFont(fontName3)) {
                    attrsFlag = true;
                }
            }else {
                fontName3 = null;
            }
            //是否西文绘制
            if (AttributeUtil.containsKey(as1, -58)){
                // The written value is the inverse of the far-east check, so a far-east script is
                // written as false.
                isWestern = Boolean.toString(!styleManager.isFarEastScript(as));
                attrsFlag = true;
            }else {
                isWestern = null;
            }
            //字号
            if (AttributeUtil.containsKey(as1, -304)){
                fontSize = Float.toString(styleManager.getFontSize(as));
                attrsFlag = true;
            }else {
                fontSize = null;
            }

            //颜色
            if (docType == 2) {
                Color c = getUnderlineOrFontColor(as, elementAttributeSet, false);
                if (c != null) {
                    fontColor = ValueParser.colorToString(c);
                    attrsFlag = true;
                } else {
                    fontColor = null;
                }
            } else if (AttributeUtil.containsKey(as1, -303)){
                Color c = styleManager.getFontColor(as);
                fontColor = ValueParser.colorToString(c);
                attrsFlag = true;
            }else if (docType == 0 && cachedSplitX) {
                Color c = Color.BLUE;
                fontColor = ValueParser.colorToString(c);
                attrsFlag = true;
            }else {
                fontColor = null;
            }

            // The font element is created only when at least one font attribute was found, and it
            // holds only the values that are non-null.
            if (attrsFlag) {
                Element fontElem = element.addElement(new QName("字体_4128", textNamespace));
                if (fontName1 != null){
                    fontElem.addAttribute("西文字体引用_4129", getFontRef(fontName1));
                }
                if (fontName2 != null){
                    fontElem.addAttribute("中文字体引用_412A", getFontRef(fontName2));
                }
                if (fontName3 != null){
                    fontElem.addAttribute("特殊字体引用_412B", getFontRef(fontName3));
                }
                if (isWestern != null){
                    fontElem.addAttribute("是否西文绘制_412C", isWestern);
                }
                if (fontSize != null){
                    fontElem.addAttribute("字号_412D", fontSize);
                }
                if (fontColor != null){
                    fontElem.addAttribute("颜色_412F", fontColor);
                }
            }


            if (AttributeUtil.containsKey(as1, -306)){
                element.addElement(new QName("是否粗体_4130", textNamespace)).addText(Boolean.toString(styleManager.isBold(as)));
            }
            if (AttributeUtil.containsKey(as1, -305)){
                element.addElement(new QName("是否斜体_4131", textNamespace)).addText(Boolean.toString(styleManager.isItalic(as)));
            }
            if (AttributeUtil.containsKey(as1, -287)){
                element.addElement(new QName("突出显示颜色_4132", textNamespace)).
                        addText(ValueParser.colorToString(styleManager.getHighlightColor(as)));
            }

            //字边框
            if (AttributeUtil.containsKey(as1, 51) || (!first && AttributeUtil.containsKey(as1, 151))){ //边框、阴影
                // A border is written when key 51 is present. Key 151 (border shadow) triggers it
                // only for runs other than the first.
                Element borElem = element.addElement(new QName("边框线_4226", textNamespace));
                writeBorder(borElem, styleManager.getCharBorder(as), -1.0f);
                borElem.addAttribute("阴影类型_C645", styleManager.getBorderHasShadow(
                        styleManager.getBorderSetting(as)) ? "right-bottom" : "none");
            }

            //底纹
            writeShading(element, styleManager.getCharShading(as));

            //删除线
            if (AttributeUtil.containsKey(as1, -298)){
                int type = styleManager.getStrikeType(as);
                // Out-of-range strike types fall back to 0 so the table index stays within 0..2.
                if (type < 0 || type > 2) {
                    type = 0;
                }
                element.addElement(new QName("删除线_4135", textNamespace)).addText(ExportConstants.STRIKE_TYPES[type]);
            }

            Element uelem;          //下划线
            if (AttributeUtil.containsKey(as1, -301)){
                uelem = element.addElement(new QName("下划线_4136", textNamespace));
                int type = styleManager.getUnderlineType(as);       //线型
                // Underline types outside 0..17 write no line style. Type 1 additionally marks the
                // underline as per word.
                if (type >= 0 && type < 18){
                    writeBorderStyle(uelem, type);
                }
                String color;   //颜色
                // For doc type 2 with a colour key, a null combined colour leaves the underline
                // without a colour attribute.
                if (docType == 2 && (AttributeUtil.containsKey(as1, -299)
                        || AttributeUtil.containsKey(as1, -266))) {
                    Color c = getUnderlineOrFontColor(as, elementAttributeSet, true);
                    if (c != null) {
                        color = ValueParser.colorToString(c);
                        uelem.addAttribute("颜色_412F", color);
                    }
                } else if (AttributeUtil.containsKey(as1, -299)) {
                    Color c = styleManager.getUnderlineColor(as);
                    color = ValueParser.colorToString(c);
                    uelem.addAttribute("颜色_412F", color);        //属性放在<下划线>中
                }
                if (type == 1){     //是否字下划线
                    uelem.addAttribute("是否字下划线_4139", "true");
                }
            } else if ((AttributeUtil.containsKey(as1, -299) || AttributeUtil.containsKey(as1, -266))) {
                //字特性属性中没有下划线线型信息，却有下划线颜色信息
                uelem = element.addElement(new QName("下划线_4136", textNamespace));
                // The run has underline colour but no underline style, so the style is read from
                // elementAttributeSet instead.
                int type = styleManager.getUnderlineType(elementAttributeSet);       //线型
                if (type >= 0 && type < 18){
                    writeBorderStyle(uelem, type);
                }
                String color;   //颜色
                if (docType == 2) {
                    Color c = getUnderlineOrFontColor(as, elementAttributeSet, true);
                    if (c != null) {
                        color = ValueParser.colorToString(c);
                        uelem.addAttribute("颜色_412F", color);
                    }
                } else if (AttributeUtil.containsKey(as1, -299)) {
                    Color c = styleManager.getUnderlineColor(as);
                    color = ValueParser.colorToString(c);
                    uelem.addAttribute("颜色_412F", color);        //属性放在<下划线>中
                }
                if (type == 1){     //是否字下划线
                    uelem.addAttribute("是否字下划线_4139", "true");
                }
            }
            else if (docType == 0 && cachedSplitX) {
                Element uuelem = element.addElement(new QName("下划线_4136", textNamespace));
                uuelem.addAttribute("线型_4137", ExportConstants.LINE_TYPES[1]);
                uuelem.addAttribute("虚实_4138", ExportConstants.LINE_STYLES[0]);
                uuelem.addAttribute("颜色_412F", "auto");
            }

            if (AttributeUtil.containsKey(as1, -279)){   //着重号
                int index = styleManager.hasEmphasisMark(as);
                // Emphasis values other than 0 or 1 fall back to 0 before indexing the table.
                if (index < 0 || index > 1) {
                    index = 0;
                }
                Element eElem = element.addElement(new QName("着重号_413A", textNamespace));
                eElem.addAttribute("类型_413B", ExportConstants.EMPHASIS_TYPES[index]);
                eElem.addAttribute("是否字着重号_413C", "true");
            }
            if (AttributeUtil.containsKey(as1, -294)){   //隐藏
                element.addElement(new QName("是否隐藏文字_413D", textNamespace)).addText(
                        Boolean.toString(styleManager.isHidden(as)));
            }
            int index;
            if (AttributeUtil.containsKey(as1, -296)){  //装饰
                // Decoration is written as a difference against elementAttributeSet. Flags the
                // inherited decoration had but the new one lacks are written as false, and flags
                // it already had are not repeated. Example: a new type 2 over an old type 1 writes
                // hollow true and shadow false. The codes seen are 1 shadow, 2 hollow, 3 hollow
                // plus shadow, and 4 and 8 the two relief kinds.
                short[] oldAs1 = elementAttributeSet.getAttributes(context);
                index = styleManager.getDecorateType(as);
                int oldIndex;   //对当前有装饰进行分情况讨论
                if (index == 2) {           //空心，分4情况
                    if (AttributeUtil.containsKey(oldAs1, -296)) {         //前面有装饰属性
                        oldIndex = styleManager.getDecorateType(elementAttributeSet);
                        if (oldIndex == 1) {    //原字特性为阴影
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                        } else if (oldIndex == 3) { //原字形为空心阴影
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                        } else if (oldIndex == 8 || oldIndex == 4) { //原字特性为浮雕
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[2]);
                        } else {                    //原字形为无装饰
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                        }
                    } else {                          //原字特性没有装饰属性
                        element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                    }
                } else if (index == 1) { //阴影,分4情况
                    if (AttributeUtil.containsKey(oldAs1, -296)) {
                        oldIndex = styleManager.getDecorateType(elementAttributeSet);
                        if (oldIndex == 2) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                        } else if (oldIndex == 3) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                        } else if (oldIndex == 8 || oldIndex == 4) {
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[2]);
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                        } else {
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                        }
                    } else {
                        element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                    }
                } else if (index == 3) { //空心阴影，分4情况进行讨论
                    // This branch tests the inherited attribute with hasAttribute against the
                    // context instead of the key list used in the other decoration branches.
                    if (AttributeUtil.hasAttribute(elementAttributeSet, -296, context)) {
                        oldIndex = styleManager.getDecorateType(elementAttributeSet);
                        if (oldIndex == 2) {
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                        } else if (oldIndex == 1) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                        } else if (oldIndex == 8 || oldIndex == 4) { //原字特性为浮雕
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[2]);
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                        }else {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                        }
                    } else {
                        element.addElement(new QName("是否空心_413E", textNamespace)).addText("true");
                        element.addElement(new QName("是否阴影_4140", textNamespace)).addText("true");
                    }
                } else if (index == 8) {      //浮雕，分4种情况考虑
                    if (AttributeUtil.containsKey(oldAs1, -296)) {
                        oldIndex = styleManager.getDecorateType(elementAttributeSet);
                        if (oldIndex == 2) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[1]);
                        } else if (oldIndex == 1) {
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[1]);
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                        } else if (oldIndex == 3) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[1]);
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                        } else {
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[1]);
                        }
                    } else {
                        element.addElement(new QName("浮雕_413F", textNamespace)).
                                addText(ExportConstants.EMBOSS_TYPES[1]);
                    }
                } else if (index == 4) {        //阳文，分4种情形讨论
                    if (AttributeUtil.containsKey(oldAs1, -296)) {
                        oldIndex = styleManager.getDecorateType(elementAttributeSet);
                        if (oldIndex == 2) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[0]);
                        } else if (oldIndex == 1) {
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[0]);
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                        } else if (oldIndex == 3) {
                            element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[0]);
                            element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                        } else {
                            element.addElement(new QName("浮雕_413F", textNamespace)).
                                    addText(ExportConstants.EMBOSS_TYPES[0]);
                        }
                    } else {
                        element.addElement(new QName("浮雕_413F", textNamespace)).
                                addText(ExportConstants.EMBOSS_TYPES[0]);
                    }
                } else if (AttributeUtil.containsKey(oldAs1, -296)){          //无装饰，分4情况讨论
                    oldIndex = styleManager.getDecorateType(elementAttributeSet);
                    if (oldIndex == 2) {
                        element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                    } else if (oldIndex == 1) {
                        element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                    } else if (oldIndex == 3) {
                        element.addElement(new QName("是否空心_413E", textNamespace)).addText("false");
                        element.addElement(new QName("是否阴影_4140", textNamespace)).addText("false");
                    } else if (oldIndex == 8 || oldIndex == 4) {
                        element.addElement(new QName("浮雕_413F", textNamespace)).addText(ExportConstants.EMBOSS_TYPES[2]);
                    }
                }
            }
            if (AttributeUtil.containsKey(as1, -295)){  //醒目提示
                index = styleManager.getCapsType(as);
                // Caps types outside 0..2 fall back to 0.
                if (index < 0 || index > 2){
                    index = 0;
                }
                element.addElement(new QName("醒目字体类型_4141", textNamespace)).addText(
                        ExportConstants.CAPS_TYPES[index]);
            }
            //位置
            if (AttributeUtil.containsKey(as1, -292)) {
                index = styleManager.getCharPositionType(as);
                float off = styleManager.getCharPosition(as);
                // Position type 2 is written as a negative offset, so 3.0 becomes -3.0. The scale
                // is always written as 100.
                if (index == 2) off = -off;
                Branch pElem = element.addElement(new QName("位置_4142", textNamespace));
                pElem.addElement(new QName("偏移量_4126", textNamespace)).addText(
                        Float.toString(off));
                pElem.addElement(new QName("缩放量_4127", textNamespace)).addText("100");     //缩放量固定为100
            }
            //上下标
            if (AttributeUtil.containsKey(as1, -297) ){   //上下标
                index = styleManager.getScriptType(as);
                // Script types outside 0..2 fall back to 0.
                if (index < 0 || index > 2){
                    index = 0;
                }
                element.addElement(new QName("上下标类型_4143", textNamespace)).addText(
                        ExportConstants.SCRIPT_TYPES[index]);
            }
            if (AttributeUtil.containsKey(as1, -290)) {       //缩放
                // The zoom factor is written as a truncated percentage, so 1.5 becomes 150 and
                // 0.333 becomes 33.
                element.addElement(new QName("缩放_4144", textNamespace)).addText(
                        Integer.toString((int)(styleManager.getCharZoom(as) * 100f)));
            }
            if (AttributeUtil.containsKey(as1, -293)) {
                index = styleManager.getCharSpaceType(as);
                float space = styleManager.getCharSpace(as);
                // Spacing type 2 is written as negative, so 1.5 becomes -1.5.
                if (index == 2) space = -space;
                element.addElement(new QName("字符间距_4145", textNamespace)).addText(
                        Float.toString(space));
            }
            if (AttributeUtil.containsKey(as1, -288)) {
                element.addElement(new QName("调整字间距_4146", textNamespace)).addText(
                        Float.toString(styleManager.getAutoSpaceFontSize(as)));
            }
            if (AttributeUtil.containsKey(as1, -289)) {
                element.addElement(new QName("是否字符对齐网格_4147", textNamespace)).addText(
                        Boolean.toString(styleManager.isCharSnapToGrid(as)));
            }

            String zh_CN = null, other = null, ara = null;
            boolean hasln = false;      //是否标了语言
            if (AttributeUtil.containsKey(as1, -268)){
                zh_CN = styleManager.getLanguageMark(as);
                zh_CN = ValueParser.toLanguageTag(zh_CN, "zh-CN");
                hasln = true;
            }
            if (AttributeUtil.containsKey(as1, -371)){
                other = styleManager.getNoFareastLanguageMark(as);
                other = ValueParser.toLanguageTag(other, "en-US");
                hasln = true;
            }
            //阿拉伯语语种标识
            if (AttributeUtil.containsKey(as1, -507)){
                // Key -507 requires styleManager to be a WPStyleManager. Any other type throws a
                // ClassCastException, and the catch then ends the method, so no double-line output
                // is written for this run.
                ara = ((emo.wp.model.WPStyleManager)styleManager).getArabicLanguageMark(as);
                ara = ValueParser.toLanguageTag(ara, "ar-SA");
                hasln = true;
            }

            // The language element exists only if at least one of keys -268, -371 or -507 was
            // present, and it carries only the tags that were read.
            if (hasln){
                Element lidElem = element.addElement(new QName("语言标识_414C", textNamespace));
                if (zh_CN != null){
                    lidElem.addAttribute("中文语种标识_414D", zh_CN);
                }

                if (other != null){
                    lidElem.addAttribute("西文语种标识_414E", other);
                }

                if (ara != null){
                    lidElem.addAttribute("阿拉伯语语种标识_414F", ara);
                }
            }

            // When double-line output is disabled, the method returns before the id counter and
            // bracket type are touched, so numbering resumes unchanged afterwards.
            if (doubleLineDisabled) {
                return;
            }
            //双行合一
            if(docType == 1 || docType == 2 ){
                if (styleManager.getDoubleline(as) > 0){
                    Element dElem = element.addElement(new QName("双行合一_4148", textNamespace));
                    int pri = styleManager.getKuoHaoType(as);
                    //双行合一
                    if (AttributeUtil.containsKey(as1, -489)){        //有doubleline_ID属性
                        int id = styleManager.getDoublelineID(as);
                        dElem.addAttribute("标识符_4149", Integer.toString(id));
                        // Explicit ids are recorded here so that later generated ids step over
                        // them. Ids that appear only in later runs are not known at this point.
                        doubleLineIdPool.add(id);
                    }
                    else{
                        // A run with no explicit double-line id takes the counter, which advances
                        // only when the bracket type differs from the previous run's. Consecutive
                        // runs with the same bracket type therefore share one group id. Example:
                        // counter 0, runs with bracket types 0, 0, then 3 get ids 1, 1, 2.
                        if (pri != lastKuoHaoType){
                            doubleLineIdCounter++;
                            lastKuoHaoType = pri;
                        }
                        // skip ids that are already taken
                        while (doubleLineIdPool.contains(doubleLineIdCounter)) doubleLineIdCounter++;
                        dElem.addAttribute("标识符_4149", Integer.toString(doubleLineIdCounter));
                    }

                    //前后置字符
                    if (pri >=0 && pri <= 4){
                        dElem.addAttribute("前置字符_414A", ExportConstants.PREFIX_CHARS[pri]);
                        dElem.addAttribute("后置字符_414B", ExportConstants.SUFFIX_CHARS[pri]);
                    }
                }
                else {
                    // Every run without double-line in doc types 1 and 2 also advances the
                    // counter, so a later run with the same bracket type still starts a new group.
                    // Example: bracket 0 gives id 1, a plain run moves the counter to 2, and
                    // bracket 0 again gives id 2.
                    doubleLineIdCounter++;
                }
            }
        } catch (Exception e) {
            // An exception stops all remaining attribute output for this run. Elements already
            // added stay in the tree.
            ShapeKit.handleException(e);
        }
    }

}

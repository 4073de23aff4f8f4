package app.slide.animation;

import app.editor.EditDispatcher;
import text.chars.CharCodes;

import com.android.java.awt.Color;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.CustomShow;
import emo.commonobj.pg.SlideLayout;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.export2.AbstractCellStyleReader;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.resource.object.insert.FieldConstantsObj;
import emo.simpletext.model.ESimpleAttributeSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public class AnimationEffectParser extends AbstractCellStyleReader {
    protected Presentation presentation;
    private Vector<ColorScheme> colorSchemeList;
    private String[] customShowPair;
    private Element noteMasterElement;
    private HashMap<String, ColorScheme> colorSchemes;
    private HashMap<String, Integer> nameToIndex;
    private int cellIndex2;
    private HashMap<String, Element> elementIndex;
    private boolean aborted;

    /**
     * Resolves one animation element against the shape it references. It returns that shape's
     * dispatcher, or null in four cases: the reference attribute is empty, the shape is not in
     * drawingModel.shapesById, the element has no child list, or aborted is set once the children
     * are parsed. anim is changed even when null is returned.
     */
    private EditDispatcher readAnimation(Element animation, AnimationInfo anim, BasicSlide slide) throws Exception {
        String ref = animation.attributeValue("对象引用_6C28");
        EditDispatcher dis;
        String paragraphRef;
        Integer paraIndex;
        Element child;
        List<Element> elements;
        int size;
        if (!HtmlUtils.isNotEmpty(ref)) {
            return null;
        } else {
            // Parse the paragraph reference, if present.
            paragraphRef = animation.attributeValue("段落引用_6C27");
            // Every branch writes both values, so anim never keeps a paragraph from earlier use.
            // Index -1 with style 0 is the result for a missing reference, a missing
            // columnIndexMap, or an unknown key. Style 2 is set only when the reference resolves.
            if (HtmlUtils.isNotEmpty(paragraphRef)) {
                if (columnIndexMap != null) {
                    paraIndex = columnIndexMap.get(paragraphRef);
                    if (paraIndex != null) {
                        anim.setParagraphIndex(paraIndex);
                        anim.setComplexTextStyle(2);
                    } else {
                        anim.setParagraphIndex(-1);
                        anim.setComplexTextStyle(0);
                    }
                } else {
                    anim.setParagraphIndex(-1);
                    anim.setComplexTextStyle(0);
                }
            } else {
                anim.setParagraphIndex(-1);
                anim.setComplexTextStyle(0);
            }

            // Fetch the referenced drawing object by ID.
            aborted = false;
            dis = null;
            if (drawingModel.shapesById != null) {
                dis = drawingModel.shapesById.get(ref);
            }
            if (dis != null) {
                // This runs after the paragraph step, so a shape whose content type is not 7 ends
                // with style -1 even when the paragraph reference resolved to style 2.
                if (dis.getDataByPointer() != null && dis.getDataByPointer().getContentType() != 7) {
                    anim.setComplexTextStyle(-1);
                }
                anim.setShapeID(dis.getColumnNumber());
            } else {
                return null;
            }

            // Iterate over the child nodes of the animation element and parse the animation specifications.
            elements = animation.elements();
            if (elements == null) {
                return null;
            } else {
                size = elements.size();

                // Children are handled in document order, and a repeated child name is processed
                // each time it appears. Children with any other name are ignored.
                for (int i = 0; i < size; ++i) {
                    child = elements.get(i);
                    if (child != null) {
                        String name = child.getName();
                        if ("定时_6B2E".equals(name)) {
                            parseAnimationAttributes(child, anim, slide);
                        } else if ("增强_6B35".equals(name)) {
                            readAnimationEffect(child, anim);
                        } else if ("效果_6B40".equals(name)) {
                            readAnimationEffects(child, anim, dis);
                        }
                    }
                }
            }

            // aborted is reset on entry and never set in this method. If a child parser sets it,
            // the caller gets null even though anim already holds the paragraph, shape and timing
            // values written above.
            if (aborted) {
                return null;
            } else {
                return dis;
            }
        }
    }

    /**
     * 读取幻灯片母版的占位符类型
     *
     * @param root 幻灯片子节点
     * @param master 母版对象
     */
    private void readHolderTypes(Element root, SlideLayout master) {
        try {
            // 幻灯片根节点的子节点数据集
            List<Element> elements = root.elements();
            if (elements == null) {
                return;
            }

            int[] type = new int[8];

            int count = 0;
            Element child;
            String name;

            // 遍历节点列表
            int size = elements.size();
            for (int i = 0; i < size; ++i) {
                // 获取指定位置的节点数据
                child = elements.get(i);
                if (child != null) {
                    // 当前节点的名称
                    name = child.getName();
                    // 解析锚点节点
                    if ("锚点_C644".equals(name)) {
                        // 读取占位符子节点
                        Element baseChild = child.element("占位符_C626");
                        if (baseChild != null) {
                            String value = baseChild.attributeValue("类型_C627");
                            if (HtmlUtils.isNotEmpty(value)) {
                                // 解析为占位符类型数值
                                type[count++] = ValueParser.parseEnumValue(value, 4, "");
                            }
                            // type has 8 slots, so the loop stops once the eighth is filled.
                            // Without this, a ninth typed anchor would write index 8 and throw.
                            if (count >= 8) {
                                break;
                            }
                        }
                    }
                }
            }

            master.setHolderType(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取配色方案
     */
    private void readColorSchemes() {
        try {
            Element root = themeElement();
            if (root != null) {
                // 配色方案表
                colorSchemes = new HashMap();

                colorSchemeList = new Vector();

                // 节点的子节点数据集
                List<Element> elements = root.elements();
                if (elements == null) {
                    return;
                }

                // 子节点
                Element child;
                // 该子节点的名称
                String name;
                ColorScheme color;

                // 遍历节点列表
                int size = elements.size();
                for (int i = 0; i < size; ++i) {
                    // 获取指定位置的节点数据
                    child = elements.get(i);
                    if (child != null) {
                        name = child.getName();
                        if ("配色方案_6BE4".equals(name)) {
                            String id = child.attributeValue("标识符_6B0A");
                            if (HtmlUtils.isNotEmpty(id)) {
                                color = new ColorScheme();

                                // Slots 0–7 follow a fixed order: background, text and lines,
                                // shadow, title text, fill, accent, accent and hyperlink, accent
                                // and followed hyperlink.
                                Color[] colors = new Color[8];

                                // 读取颜色值
                                Element baseChild = child.element("背景色_6B02");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[0] = ValueParser.parseSchemeColor(value);
                                    }
                                }
                                // 文本和线条
                                baseChild = child.element("文本和线条_6B03");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[1] = ValueParser.parseSchemeColor(value);
                                    }
                                }
                                // 阴影
                                baseChild = child.element("阴影_6B04");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[2] = ValueParser.parseSchemeColor(value);
                                    }
                                }
                                // 标题文本
                                baseChild = child.element("标题文本_6B05");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[3] = ValueParser.parseSchemeColor(value);
                                    }
                                }
                                // 填充
                                baseChild = child.element("填充_6B06");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[4] = ValueParser.parseSchemeColor(value);
                                    }
                                }
                                // 强调
                                baseChild = child.element("强调_6B07");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[5] = ValueParser.parseSchemeColor(value);
                                    }
                                }
                                // 强调和超级链接
                                baseChild = child.element("强调和超级链接_6B08");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[6] = ValueParser.parseSchemeColor(value);
                                    }
                                }
                                // 强调和尾随超级链接
                                baseChild = child.element("强调和尾随超级链接_6B09");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[7] = ValueParser.parseSchemeColor(value);
                                    }
                                }

                                // 处理颜色为null的情况
                                for (int j = 0; j < 8; ++j) {
                                    if (colors[j] == null) {
                                        colors[j] = Color.WHITE;
                                    }
                                    color.setSchemeValue(j, colors[j]);
                                }

                                // Slots 8–11 are not read from the document. Each comes from
                                // extraColor(j) on this scheme, called only after slots 0–7 have
                                // been set.
                                for (int j = 8; j < 12; ++j) {
                                    Color extraColor = color.extraColor(j);
                                    color.setSchemeValue(j, extraColor);
                                }

                                // For a duplicate id the map keeps the last scheme, but the list
                                // keeps every one. List positions can therefore outnumber map
                                // keys.
                                colorSchemes.put(id, color);
                                colorSchemeList.add(color);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way through leaves the schemes read so far in both collections.
            FcShapeLayout.logException(e);
        }
    }

    /**
     * 读取幻灯片的放映类型
     *
     * @param root 放映类型节点
     */
    private void readShowType(Element root) {
        try {
            String value = root.getText();
            if (ExportConstants.SHOW_TYPES[1].equalsIgnoreCase(value)) {
                presentation.setShowType(1);
            } else {
                presentation.setShowType(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取占位符的日期时间和页脚数据信息
     *
     * @param root 页脚子节点
     * @param slide 幻灯片母版对象
     */
    private void readDateTimeAndFooter(Element root, BasicSlide slide) {
        if (root == null) {
            return;
        }
        try {
            // 是否显示日期和时间
            boolean showDateTime = !"false".equalsIgnoreCase(root.attributeValue("是否显示日期和时间_B647"));
            // 是否显示页脚
            boolean showFooter = !"false".equalsIgnoreCase(root.attributeValue("是否显示页脚_B648"));
            // 是否自动更新日期和时间
            boolean autoUpdateDate = "true".equalsIgnoreCase(root.attributeValue("是否自动更新日期和时间_B649"));
            // 是否显示页码
            boolean showNumber = "true".equalsIgnoreCase(root.attributeValue("是否显示幻灯片编号_B64A"));
            // 标题幻灯片中是否显示
            boolean showOnTitle = "true".equalsIgnoreCase(root.attributeValue("标题幻灯片中是否显示_B64B"));

            int dateTimeIndex = 0;
            int headerLanuage = 0;
            Element child;
            String s_dateTime = null;
            // 日期和时间
            if (showDateTime) {
                if (autoUpdateDate) {
                    child = root.element("日期和时间格式_B642");
                    if (child != null) {
                        String value = child.getText();
                        if (HtmlUtils.isNotEmpty(value)) {
                            // English formats are tried first, and a match sets language 1.
                            // Otherwise the Chinese table is searched. If nothing matches, index 0
                            // and language 0 are kept.
                            boolean findit = false;
                            // 先查找英文的
                            int length = FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT.length;
                            for (int i = 0; i < length; ++i) {
                                if (value.equalsIgnoreCase(FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT[i])) {
                                    dateTimeIndex = i;
                                    findit = true;
                                    headerLanuage = 1;
                                    break;
                                }
                            }
                            if (!findit) {
                                // 再查找中文
                                length = FieldConstantsObj.CHINESE_DATE_TIME_FORMAT.length;
                                // "星期W" is rewritten to "aaaa" before the Chinese comparison, and
                                // 3 is its length. For example, "yyyy年M月d日星期W" is compared as
                                // "yyyy年M月d日aaaa".
                                int index = value.indexOf("星期W");
                                if (index >= 0) {
                                    String str = value.substring(0, index);
                                    str += "aaaa";
                                    str += value.substring(index + 3);
                                    value = str;
                                }
                                for (int i = 0; i < length; ++i) {
                                    if (value.equalsIgnoreCase(FieldConstantsObj.CHINESE_DATE_TIME_FORMAT[i])) {
                                        dateTimeIndex = i;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    child = root.element("日期和时间字符串_B643");
                    if (child != null) {
                        String value = child.getText();
                        // The fixed string is kept as read and applied below only when non-empty.
                        s_dateTime = value;
                    }
                }
            }
            // 页脚
            String s_footer = null;
            if (showFooter) {
                child = root.element("页脚_B644");
                if (child != null) {
                    String value = child.getText();
                    s_footer = value;
                }
            }

            if (slide == null) {
                // 读取为幻灯片放映类中属性的，即为整个文档属性
                presentation.setShowDateTime(showDateTime);
                presentation.setShowFooter(showFooter);
                presentation.setAutoUpdateDateTime(autoUpdateDate);
                presentation.setShowNumber(showNumber);
                presentation.setShowOnTitleSlide(showOnTitle);
                if (showDateTime) {
                    if (autoUpdateDate) {
                        presentation.setDateTimeAutoIndex(dateTimeIndex);
                        presentation.setHeaderLanuageFormat(headerLanuage);
                    } else if (HtmlUtils.isNotEmpty(s_dateTime)) {
                        presentation.setDateTimeString(s_dateTime);
                    }
                }
                if (showFooter && HtmlUtils.isNotEmpty(s_footer)) {
                    presentation.setFooterContent(s_footer);
                }
            } else {
                // 读取为页眉页脚属性的
                slide.setShowDateTime(showDateTime);
                slide.setShowFooter(showFooter);
                slide.setAutoUpdateDateTime(autoUpdateDate);
                slide.setShowNumber(showNumber);
                if (showDateTime) {
                    if (autoUpdateDate) {
                        slide.setDateTimeAutoIndex(dateTimeIndex);
                        slide.setHeaderLanuageFormat(headerLanuage);
                    } else if (HtmlUtils.isNotEmpty(s_dateTime)) {
                        slide.setDateTimeString(s_dateTime);
                    }
                }
                if (showFooter && HtmlUtils.isNotEmpty(s_footer)) {
                    slide.setFooterContent(s_footer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取幻灯片自定义放映列表
     *
     * @param root 放映列表节点
     */
    private void readCustomShows(Element root) {
        try {
            List<Element> elements = root.elements();
            if (elements == null) {
                return;
            }

            Element child;
            String name;
            // 幻灯片序列标识符与自定义放映索引号的对应表，在读取放映顺序时使用
            HashMap<String, Integer> showScheme = new HashMap();
            // 非自定义幻灯片序列的标识符
            String rangeSequenceId = null;
            // 自定义放映索引号，与幻灯片放映列表中的索引号相对应
            int customShowIndex = 0;
            // 遍历节点列表
            int size = elements.size();
            for (int i = 0; i < size; ++i) {
                // 获取指定位置的节点数据
                child = elements.get(i);
                if (child != null) {
                    name = child.getName();
                    if ("幻灯片序列_B654".equalsIgnoreCase(name)) {
                        String id = child.attributeValue("标识符_B655");
                        if (HtmlUtils.isNotEmpty(id)) {
                            // 自定义幻灯片放映名称
                            String scheme = child.attributeValue("名称_B656");
                            // 幻灯片放映类的对象
                            CustomShow customShow = new CustomShow();
                            if (HtmlUtils.isNotEmpty(scheme)) {
                                customShow.setName(scheme);
                            }
                            String text = child.getText();
                            String[] value = ValueParser.splitValues(text);
                            // 是否自定义放映
                            scheme = child.attributeValue("是否自定义_B657");
                            if ("true".equalsIgnoreCase(scheme)) {
                                Vector<Integer> v = new Vector();
                                for (String aValue : value) {
                                    // Values that parseId rejects with -1 are dropped. If none
                                    // remain, setSlideID is not called and the show keeps its
                                    // default slide list.
                                    int index = ValueParser.parseId(aValue);
                                    if (index != -1) {
                                        v.addElement(index);
                                    }
                                }
                                if (v.size() > 0) {
                                    customShow.setSlideID(v);
                                }
                                if (HtmlUtils.isNotEmpty(id)) {
                                    showScheme.put(id, customShowIndex);
                                }
                                sheet.setCellObjectForFC(81, customShowIndex, customShow);
                                ++customShowIndex;
                            } else {
                                // A non-custom sequence is kept only when it splits into exactly
                                // two values. If several qualify, the last one overwrites
                                // customShowPair and rangeSequenceId.
                                if (value.length == 2) {
                                    customShowPair = value;
                                    rangeSequenceId = id;
                                }
                            }
                        }
                    } else if ("放映顺序_B658".equalsIgnoreCase(name)) {
                        String value = child.getText();
                        if (HtmlUtils.isNotEmpty(value)) {
                            // A match with the range sequence gives list type 1. A known custom id
                            // gives type 2 plus its index. An unknown id leaves the list type as
                            // it was.
                            if (value.equals(rangeSequenceId)) {
                                presentation.setListType(1);
                            } else {
                                Integer id = showScheme.get(value);
                                if (id != null) {
                                    presentation.setListType(2);
                                    presentation.setCustomListIndex(id);
                                }
                            }
                        }
                    } else if ("是否循环放映_B65A".equalsIgnoreCase(name)) {
                        String value = child.getText();
                        if ("true".equalsIgnoreCase(value)) {
                            presentation.setShowLoop(true);
                        } else {
                            presentation.setShowLoop(false);
                        }
                    } else if ("是否手动方式_B65C".equalsIgnoreCase(name)) {
                        String value = child.getText();
                        if ("true".equalsIgnoreCase(value)) {
                            presentation.setManualShow(true);
                        } else {
                            presentation.setManualShow(false);
                        }
                    } else if ("是否放映动画_B65E".equalsIgnoreCase(name)) {
                        String value = child.getText();
                        if ("true".equalsIgnoreCase(value)) {
                            presentation.setShowWithAnimation(true);
                        } else {
                            presentation.setShowWithAnimation(false);
                        }
                    } else if ("是否前端显示_B65F".equalsIgnoreCase(name)) {
                        String value = child.getText();
                        // Only a flag of 1 changes anything, so another value does not undo a show
                        // type of 1 set earlier by readShowType.
                        int ret = ValueParser.parseFlag(value);
                        if (ret == 1) {
                            presentation.setShowType(1);
                        }
                    } else if ("绘图笔颜色_B661".equalsIgnoreCase(name)) {
                        String value = child.getText();
                        if (HtmlUtils.isNotEmpty(value)) {
                            Color color = ValueParser.parseColor(value);
                            presentation.setPenColor(color);
                            // Index -1 marks the pen color as the explicit color just set.
                            presentation.setPenColorIndex(-1);
                        }
                    } else if ("是否使用声音旁白_B662".equalsIgnoreCase(name)) {
                        String value = child.getText();
                        if ("true".equalsIgnoreCase(value)) {
                            presentation.setShowWithNarration(true);
                        } else {
                            presentation.setShowWithNarration(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取幻灯片的显示缩放比例
     *
     * @param root 缩放比例节点
     */
    private void readSlideZoom(Element root) {
        try {
            String value = root.getText();
            int ret = NumberUtil2.parseInt(value, 0);
            if (ret >= 10 && ret <= 200) {
                presentation.setSlideFit(false);
                presentation.setSlideZoom(ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取句式样的样式集合
     *
     * @param root 句式样列表节点
     */
    private void readSentenceStyles(Element root) throws Exception {
        // 句式样列表的子节点数据集
        List<Element> elements = root.elements();
        if (elements == null) {
            return;
        }

        // 句式样节点
        Element child;
        // 该子节点的名称
        String name;

        // 遍历节点列表
        int size = elements.size();
        for (int i = 0; i < size; ++i) {
            // 获取指定位置的节点数据
            child = elements.get(i);
            if (child != null) {
                name = child.getName();
                // 解析句式样
                if ("句式样_9910".equals(name)) {
                    String value = child.attributeValue("标识符_4100");
                    if (HtmlUtils.isNotEmpty(value)) {
                        if (elementIndex == null) {
                            elementIndex = new HashMap();
                        }
                        elementIndex.put(value, child);
                        ESimpleAttributeSet cs = new ESimpleAttributeSet(CharCodes.emptyShorts);
                        // 解析字符属性
                        applyCharacterProperties(child, cs, null);
                        if (charStylesById == null) {
                            charStylesById = new HashMap();
                        }
                        // The key is the id's hashCode, not the id itself.
                        charStylesById.put(value.hashCode(), cs);
                    }
                }
            }
        }
    }

    /**
     * 解析指向本文档的超级链接对象
     *
     */
    private void resolveHyperlinks() {
        try {
            if (hyperLinks != null && linkNames2 != null && nameToIndex != null) {
                HyperLink hyperlink;
                String scheme;
                Integer index;
                Slide slide;

                int count = hyperLinks.size();
                for (int i = 0; i < count; ++i) {
                    hyperlink = (HyperLink) hyperLinks.elementAt(i);
                    if (hyperlink != null) {
                        // 通过幻灯片名查找索引号
                        scheme = (String) linkNames2.elementAt(i);
                        if (HtmlUtils.isNotEmpty(scheme)) {
                            index = nameToIndex.get(scheme);
                            if (index != null) {
                                // 给超级链接对象设置所指向幻灯片的索引号
                                hyperlink.setSlideID(index);
                                // 设置幻灯片名
                                slide = (Slide) attachCells.getCellObjectForFC(104, index);
                                hyperlink.setHyperlink(1, slide.getSlideName());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取备注母版数据
     */
    private void readNoteMaster() {
        try {
            BasicSlide master = presentation.getNoteMaster();
            if (master == null || noteMasterElement == null) {
                // 母版或配置节点为空时不处理
                return;
            }

            // 是否显示页脚
            boolean showFooter = !"false".equalsIgnoreCase(noteMasterElement.attributeValue("是否显示页脚_B648"));
            master.setShowFooter(showFooter);
            // 是否显示页眉
            boolean showHeader = !"false".equalsIgnoreCase(noteMasterElement.attributeValue("是否显示页眉_B64F"));
            master.setShowHeader(showHeader);
            // 是否显示页码
            boolean showNumber = "false".equalsIgnoreCase(noteMasterElement.attributeValue("是否显示页码_B650"));
            if (showNumber) {
                master.setShowNumber(false);
            } else {
                master.setShowNumber(true);
            }
            // 是否显示日期和时间
            boolean showDateTime = !"false".equalsIgnoreCase(noteMasterElement.attributeValue("是否显示日期和时间_B647"));
            master.setShowDateTime(showDateTime);
            // 是否自动更新日期和时间
            boolean autoUpdateDate = "true".equalsIgnoreCase(noteMasterElement.attributeValue("是否自动更新日期和时间_B649"));
            master.setAutoUpdateDateTime(autoUpdateDate);
            String value;

            Element child;
            // 页眉
            if (showHeader) {
                child = noteMasterElement.element("页眉_B64D");
                if (child != null) {
                    value = child.getText();
                    if (HtmlUtils.isNotEmpty(value)) {
                        master.setHeaderContent(value);
                    }
                }
            }

            // 页脚
            if (showFooter) {
                child = noteMasterElement.element("页脚_B644");
                if (child != null) {
                    value = child.getText();
                    if (HtmlUtils.isNotEmpty(value)) {
                        master.setFooterContent(value);
                    }
                }
            }

            // 日期和时间
            if (showDateTime) {
                if (autoUpdateDate) {
                    child = noteMasterElement.element("日期和时间格式_B642");
                    if (child != null) {
                        value = child.getText();
                        if (HtmlUtils.isNotEmpty(value)) {
                            // Here the format index and language are written only when format text
                            // exists. For a missing element the master's existing values stay as
                            // they were.
                            int dateTimeIndex = 0;
                            int headerLanuage = 0;
                            boolean findit = false;
                            // 先查找英文的
                            int length = FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT.length;
                            for (int i = 0; i < length; ++i) {
                                if (value.equalsIgnoreCase(FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT[i])) {
                                    dateTimeIndex = i;
                                    findit = true;
                                    headerLanuage = 1;
                                    break;
                                }
                            }
                            if (!findit) {
                                // 再查找中文
                                length = FieldConstantsObj.CHINESE_DATE_TIME_FORMAT.length;
                                int index = value.indexOf("星期W");
                                if (index >= 0) {
                                    String str = value.substring(0, index);
                                    str += "aaaa";
                                    str += value.substring(index + 3);
                                    value = str;
                                }
                                for (int i = 0; i < length; ++i) {
                                    if (value.equalsIgnoreCase(FieldConstantsObj.CHINESE_DATE_TIME_FORMAT[i])) {
                                        dateTimeIndex = i;
                                        break;
                                    }
                                }
                            }

                            master.setDateTimeAutoIndex(dateTimeIndex);
                            master.setHeaderLanuageFormat(headerLanuage);
                        }
                    }
                } else {
                    child = noteMasterElement.element("日期和时间字符串_B643");
                    if (child != null) {
                        value = child.getText();
                        if (HtmlUtils.isNotEmpty(value)) {
                            master.setDateTimeString(value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package app.slide.animation;

import text.chars.CharCodes;
import app.slide.animation.Editor;
import app.editor.ShapeObject;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.SlideLayout;
import emo.commonpg.PGRenderUtils;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.export2.AbstractCellStyleReader;
import emo.fc.export.shape.PlaceholderShapeReader;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Master;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.Slide;
import emo.pg.ptext.PModelUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.wp.control.TextObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/**
 * 幻灯片动画效果解析器
 */
public class AnimationEffectParser extends AbstractCellStyleReader {

    private NoteMaster noteMaster;

    private Hashtable<String, SlideLayout> slideLayouts;

    private Element noteMasterElement;

    private Hashtable<String, Element> footerElements;

    private int textStyleCount;

    private int masterIndex;

    private int currentTextStyle;

    private HashMap<String, Master> masterMap;

    private int layoutCount;

    private HashMap<String, Element> elementIndex;

    protected Presentation presentation;

    /** 声音池 **/
    private Vector<String> pendingNames;

    private String[] presetNames;

    private boolean aborted;

    private int slideIndex;

    private int noteIndex;

    private int cellColumn;

    private long textOffset;

    private boolean notesLoaded;

    private int textRow;

    private HashMap<String, Integer> layoutIndexes;

    private HashMap<String, ColorScheme> colorSchemes;

    private Vector<ColorScheme> colorSchemeList;

    private int slideNumber = 1;

    public AnimationEffectParser(String inName, String outName, int level) {
        super(inName, outName, level);
    }

    private void readSlide(Slide slide, Element slideElem, int attr) {

        try {

            String masterId = slideElem.attributeValue("\u6bcd\u7248\u5f15\u7528_6B26");
            MainMaster master = null;
            if (this.masterMap != null && HtmlUtils.isNotEmpty(masterId)) {

                master = (MainMaster) this.masterMap.get(masterId);
            }

            // When the id is empty, the map is null or the id is unknown, master 0 is used. This
            // way currentTextStyle is always taken from some master before shapes and base styles
            // are read.
            if (master != null) {

                slide.setMaster(master);
                this.currentTextStyle = master.getTextStyle();
            } else {
                master = this.presentation.getSlideMaster(0);
                slide.setMaster(master);
                this.currentTextStyle = master.getTextStyle();
            }

            masterId = slideElem.attributeValue("\u9875\u9762\u7248\u5f0f\u5f15\u7528_6B27");

            if (HtmlUtils.isNotEmpty(masterId) && this.slideLayouts != null) {

                SlideLayout layout = (SlideLayout) this.slideLayouts
                        .get(masterId);
                if (layout != null) {
                    slide.setSlideLayout(layout);
                }
            }

            masterId = slideElem.attributeValue("\u9875\u7709\u9875\u811a\u5f15\u7528_6C15");

            if (HtmlUtils.isNotEmpty(masterId)) {

                Element footerElement = (Element) this.footerElements
                        .get(masterId);

                if (footerElement != null) {
                    readDateTimeAndFooter(footerElement, slide);
                }
            }

            String visibility = slideElem.attributeValue("\u662f\u5426\u663e\u793a_6B28");

            // Only an explicit "false" hides the slide; a missing or any other value leaves it
            // shown.
            if ("false".equalsIgnoreCase(visibility)) {
                slide.setHide(true);
            }

            if ("false".equalsIgnoreCase(slideElem.attributeValue("\u662f\u5426\u663e\u793a\u80cc\u666f\u5bf9\u8c61_6B2A"))) {
                slide.setIgnore(true);
            }

            masterId = slideElem.attributeValue("\u914d\u8272\u65b9\u6848\u5f15\u7528_6C12");

            if (HtmlUtils.isNotEmpty(masterId)) {

                applyColorScheme(slide, masterId);
            }

            // Read after applyColorScheme, so the slide's own scheme reference, when present, is
            // already in effect.
            int effectiveScheme = this.getEffectiveColorScheme(slide);
            List childElems = slideElem.elements();

            if (childElems == null) {
                return;
            }

            int childCount = childElems.size();
            boolean hasTitle = false;
            boolean hasSubTitle = false;
            boolean hasContent = false;

            Element childElem;
            String placeholderType;

            String[] placeholderTypes;
            for (int i = 0; i < childCount; ++i) {

                childElem = (Element) childElems.get(i);

                if (childElem != null && "\u951a\u70b9_C644".equals(childElem.getName())) {

                    Element placeholderElem = childElem
                            .element("\u5360\u4f4d\u7b26_C626");
                    if (placeholderElem != null) {

                        placeholderType = placeholderElem
                                .attributeValue("\u7c7b\u578b_C627");
                        placeholderTypes = ExportConstants.PLACEHOLDER_TYPES;

                        // A subtitle only gets the flagged read when no title placeholder came
                        // before it in document order. Later matches fall to the plain read with
                        // false.
                        if (placeholderTypes[0].equals(placeholderType)) {

                            ((PlaceholderShapeReader) this.drawingModel)
                                    .readShape(childElem, slide, true);
                            hasTitle = true;
                        } else if (!hasTitle
                                && placeholderTypes[17].equals(placeholderType)) {
                            ((PlaceholderShapeReader) this.drawingModel)
                                    .readShape(childElem, slide, true);
                            hasSubTitle = true;
                        } else if (!hasTitle && !hasSubTitle
                                && placeholderTypes[0].equals(placeholderType)) {
                            ((PlaceholderShapeReader) this.drawingModel)
                                    .readShape(childElem, slide, true);
                            hasContent = true;
                        } else {
                            ((PlaceholderShapeReader) this.drawingModel)
                                    .readShape(childElem, slide, false);
                        }
                    } else {
                        ((PlaceholderShapeReader) this.drawingModel).readShape(
                                childElem, slide, false);
                    }
                }
            }

            // With no title, subtitle or content placeholder, an empty body paragraph is appended.
            // Its base style is currentTextStyle for layout type 0 and currentTextStyle + 9
            // otherwise, for example 18 becomes 27.
            if (!(hasTitle | hasSubTitle | hasContent)) {
                ESimpleAttributeSet bodyAttributes = new ESimpleAttributeSet(CharCodes.emptyShorts);

                styleManager.setBasedStyle(bodyAttributes, (
                        slide.getLayoutType() == 0
                                ? currentTextStyle
                                : currentTextStyle + 9
                ));
                this.appendTableRow(bodyAttributes);
            }

            // This must run after the first pass. The pending names and elements it fills are read
            // from the shape reader here and cleared afterwards, so each slide starts with empty
            // collections.
            applyPendingElements(effectiveScheme);
            // The second pass walks the same children and handles the non-anchor kinds. Later
            // children of one kind overwrite earlier ones.
            childCount = childElems.size();
            boolean hasNote = false;

            for (int i = 0; i < childCount; ++i) {

                childElem = (Element) childElems.get(i);

                if (childElem == null) {
                    continue;
                }

                placeholderType = childElem.getName();

                if ("\u52a8\u753b_6B1A".equals(placeholderType)) {

                    this.readAnimationSequence(childElem, slide);
                } else if ("\u5e7b\u706f\u7247\u5907\u6ce8_6B1D".equals(placeholderType)) {

                    this.loadNote(childElem, slide, attr);
                    hasNote = true;
                } else if ("\u80cc\u666f_6B2C".equals(placeholderType)) {

                    slide.setFill(((PlaceholderShapeReader) this.drawingModel)
                            .readFill(childElem, errorSink, 268435479, slide.getFill()));
                } else if ("\u5207\u6362_6B1F".equals(placeholderType)) {
                    this.readTransition(childElem, (BasicSlide) slide);
                }
            }

            // Only an explicit "true" calls setSlideExpand, with the slide's col and 0.
            if ("true".equalsIgnoreCase(slideElem.attributeValue("\u662f\u5426\u6298\u53e0\u663e\u793a\u5927\u7eb2_6B2B"))) {
                PModelUtil.setSlideExpand(presentation, slide.getCol(), 0);
            }

            // A slide without a note child is given the default note flag.
            if (!hasNote) {
                slide.setDefaultNote(true);
            }

        } catch (Exception exce) {
            // An exception is printed, and the slide keeps whatever was set before the failure.
            exce.printStackTrace();
        }
    }

    /**
     * 根据字符串值解析成数字
     */
    private int parseSpeed(final String aSpeed) {
        // "5.0" to "0.5" map to 0..4 and "until-next-click" maps to 5. "until-end-of-slide", null
        // and any other string give 6. The match is exact, so "1" or "1.00" also give 6.
        int result = 6;

        if ("5.0".equals(aSpeed)) {
            result = 0;
        } else if ("3.0".equals(aSpeed)) {
            result = 1;
        } else if ("2.0".equals(aSpeed)) {
            result = 2;
        } else if ("1.0".equals(aSpeed)) {
            result = 3;
        } else if ("0.5".equals(aSpeed)) {
            result = 4;
        } else if ("until-next-click".equals(aSpeed)) {
            result = 5;
        } else if ("until-end-of-slide".equals(aSpeed)) {
            // ignore
        }

        return result;
    }

    /**
     * 读取幻灯片切换信息
     */
    private void readTransition(Element transitionElem, BasicSlide slide) {
        try {
            List children = transitionElem.elements();

            if (children == null) {
                return;
            }

            int count = children.size();

            String effectType;
            Element child;
            String[] arr;

            for (int i = 0; i < count; ++i) {

                child = (Element) children.get(i);

                if (child == null) {
                    continue;
                }

                effectType = child.getName();
                if ("\u6548\u679c_6B20".equals(effectType)) {
                    effectType = child.getText();
                    arr = ExportConstants.TRANSITION_EFFECTS;
                    // The match ignores case, and an unknown name maps to 0, the same as the first
                    // entry.
                    int effect = 0;
                    for (int k = 0, len = arr.length; k < len; k++) {
                      if (arr[k].equalsIgnoreCase(effectType)) {
                        effect = k;
                        break;
                      }
                    }
                    slide.setTransitionType(effect);
                } else if ("\u901f\u5ea6_6B21".equals(effectType)) {
                    effectType = child.getText();
                    arr = ExportConstants.TRANSITION_SPEEDS;

                    // The match is exact and case-sensitive. An unmatched speed leaves the
                    // previous value unchanged.
                    for (int k = 0, len = arr.length; k < len; k++) {
                        if (arr[k].equals(effectType)) {
                            slide.setTransitionSpeed(k);
                            break;
                        }
                    }

                } else if ("\u58f0\u97f3_6B17".equals(effectType)) {
                    boolean bRepeat = ValueParser
                            .parseBoolean(child
                                    .attributeValue("\u662f\u5426\u5faa\u73af\u64ad\u653e_C633"));

                    // The predefined sound is tried first and a match skips the custom one. If
                    // neither applies, the effect is set to 0 and the loop flag is left unset.
                    boolean found = false;
                    effectType = child.attributeValue("\u9884\u5b9a\u4e49\u58f0\u97f3_C631");

                    if (HtmlUtils.isNotEmpty(effectType)) {

                        arr = ExportConstants.SOUND_NAMES;

                        for (int k = 0, len = arr.length; k < len; k++) {
                            if (arr[k].equalsIgnoreCase(effectType)) {
                                slide.setTransitionSoundEffect(k);
                                slide.setTransitionSoundLoop(bRepeat);
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            continue;
                        }
                    }

                    effectType = child.attributeValue("\u81ea\u5b9a\u4e49\u58f0\u97f3_C632");

                    if (HtmlUtils.isNotEmpty(effectType)) {
                        int index = registerSoundIndex(effectType);

                        if (index >= 0) {
                            slide.setTransitionSoundEffectPPt((int) index);
                            slide.setTransitionSoundLoop(bRepeat);
                            continue;
                        }
                    }

                    slide.setTransitionSoundEffect(0);
                } else if ("\u65b9\u5f0f_6B23".equals(effectType)) {
                    Element clickElem = child.element("\u5355\u51fb\u9f20\u6807_6B24");

                    // Only an explicit "false" turns off click advance; otherwise it is left as it
                    // was.
                    if (clickElem != null && "false".equalsIgnoreCase(clickElem
                            .getText())) {
                        slide.setTransitionClick(false);
                    }

                    Element timeElem = child.element("\u65f6\u95f4\u95f4\u9694_6B25");

                    if (timeElem != null) {
                        effectType = timeElem.getText();
                        if (HtmlUtils.isNotEmpty(effectType)) {

                            // Seconds become whole milliseconds, truncated, so "2.5" gives 2500
                            // and "0.0004" gives 0. Any non-empty interval also turns on automatic
                            // advance.
                            slide.setTransitionTime((int) (ValueParser.parseFloat(effectType) * 1000.0F));
                            slide.setTransitionAuto(true);
                        }
                    }
                }
            }
        } catch (Exception exce) {
            exce.printStackTrace();
        }
    }

    /**
     * Returns a stable index into pendingNames keyed by the resolved path. The first time a path
     * is seen it is appended and the new last index is returned; a repeat returns its existing
     * index, so transitions and animations using the same file share one index. Returns -1 when
     * the path resolves to empty. The list is created on first use.
     */
    private int registerSoundIndex(final String inFileName) {
        String filePath = this.drawingModel.resolvePath(inFileName);

        if (HtmlUtils.isNotEmpty(filePath)) {

            if (this.pendingNames == null) {
                this.pendingNames = new Vector<>();
            }

            if (!this.pendingNames.contains(filePath)) {

                this.pendingNames.add(filePath);
                return this.pendingNames.size() - 1;
            } else {
                return this.pendingNames.indexOf(filePath);
            }
        } else {
            return -1;
        }
    }

    /**
     * 读取样式集
     */
    private void readStyles() {

        // An exception is logged and stops the remaining style groups. Groups are read in document
        // order.
        try {
            Element rootElem = this.getStylesElement();

            if (rootElem != null) {

                List children = rootElem.elements();

                if (children == null) {
                    return;
                }

                int count = children.size();
                String nodeName;
                Element child;

                for (int i = 0; i < count; ++i) {

                    child = (Element) children.get(i);

                    if (child != null) {
                        nodeName = child.getName();

                        if ("\u5b57\u4f53\u96c6_990C".equals(nodeName)) {
                            this.readFonts(child);
                        } else if ("\u81ea\u52a8\u7f16\u53f7\u96c6_990E".equals(nodeName)) {
                            this.readAutoNumbers(child);
                        } else if ("\u53e5\u5f0f\u6837\u96c6_990F".equals(nodeName)) {
                            this.readSentenceStyles(child);
                        } else if ("\u6bb5\u843d\u5f0f\u6837\u96c6_9911".equals(nodeName)) {
                            this.loadParagraphStyles(child);
                        } else if ("\u6587\u672c\u5f0f\u6837\u96c6_9913".equals(nodeName)) {
                            this.readTextStyles(child);
                        }
                    }
                }
            }
        } catch (Exception exce) {
            FcShapeLayout.logException(exce);
        }
    }

    private void readTextStyles(Element textElem) throws Exception {
        Element child;
        List children = textElem.elements();

        if (children == null) {
            return;
        }

        int count = children.size();

        String id;
        for (int i = 0; i < count; ++i) {
            child = (Element) children.get(i);

            if (child != null &&
                    "\u6587\u672c\u5f0f\u6837_9914".equals(child.getName())) {

                id = child.attributeValue("\u6807\u8bc6\u7b26_9909");

                if (HtmlUtils.isNotEmpty(id)) {

                    if(elementIndex == null){
                        elementIndex = new HashMap<String, Element>();
                    }

                    // Indexing by id lets readEmphFont look this element up later. A repeated id
                    // replaces the earlier entry, and elements without an id are skipped entirely.
                    elementIndex.put(id, child);
                    this.loadParagraphStyles(child);
                }
            }
        }
    }

    private void readParagraphStyles(Element attrElem) throws Exception {
        List children = attrElem.elements();

        if (children == null) {
            return;
        }

        int count = children.size();
        String id;

        for (int i = 0; i < count; ++i) {
            Element child = (Element) children.get(i);

            if (child != null &&
                    "\u6bb5\u843d\u5f0f\u6837_9905".equals(child.getName())) {

                id = child.attributeValue("\u6807\u8bc6\u7b26_4100");

                if (HtmlUtils.isNotEmpty(id)) {

                    String name = child.attributeValue("\u540d\u79f0_4101");
                    String[] arr = ExportConstants.PARAGRAPH_STYLE_NAMES;

                    if (name.equalsIgnoreCase(arr[0]) ||
                            name.equalsIgnoreCase(arr[1]) ||
                            name.equalsIgnoreCase(arr[3])) {

                        ESimpleAttributeSet attr = new ESimpleAttributeSet(CharCodes.emptyShorts);

                        // The default paragraph style is applied only when there is no base-style
                        // reference and the name is not entry 1. Entry-1 styles always start from
                        // empty attributes.
                        if (!HtmlUtils.isNotEmpty(child.attributeValue(
                                "\u57fa\u5f0f\u6837\u5f15\u7528_4104")) &&
                                !name.equalsIgnoreCase(arr[1])) {
                            this.applyDefaultParagraphStyle(attr);
                        }

                        this.readParagraphAttributes(child, attr, true, -1, false);

                        int level = styleManager.getParaLevel(attr);

                        // Worked levels for paragraph level 2 and currentTextStyle 18: entry 0
                        // gives 29, entry 3 gives 20 based on 29, and entry 1 gives 11. Levels
                        // outside 0..8 are dropped and stored nowhere.
                        if (level >= 0 && level <= 8) {

                            if (name.equalsIgnoreCase(arr[0])) {
                                level += this.currentTextStyle + 9;
                            }else if (name.equalsIgnoreCase(arr[3])) {
                                level += this.currentTextStyle;
                                styleManager.setBasedStyle(attr,level + 9);
                            } else if (name.equalsIgnoreCase(arr[1])) {
                                level += 9;
                            }

                            // The level is recorded under the hash code of the id, and the
                            // attributes are put into sheet slot 50 at that level.
                            this.borderMap.put(id.hashCode(), level);
                            this.sheet
                                    .setCellObjectForFC(
                                            50,
                                            level,
                                            attr.getAttributes(null));
                        }
                    }
                }
            }
        }
    }

    /**
     * 折算占位符
     */
    private void applyPendingElements(int paramInt) {
        // The currentColumn is set to the scheme before any placeholder is filled. Null names are
        // skipped, but both collections are still cleared at the end.
        if ((this.drawingModel != null) && (this.drawingModel.shapes != null)) {
            Vector localVector = ((PlaceholderShapeReader) this.drawingModel).getNames();
            HashMap localHashMap = this.drawingModel.getPendingElements();

            if ((localVector != null) && (localHashMap != null)) {

                this.currentColumn = paramInt;
                int name = localVector.size();

                for (int i = 0; i < name; ++i) {

                    String str = (String) localVector.get(i);

                    if (str != null) {

                        ShapeObject shape = (ShapeObject) this.drawingModel.shapes.get(str);
                        Element e = (Element) localHashMap.get(str);
                        this.fillPlaceholder(shape, e, paramInt);
                    }
                }
                localVector.clear();
                localHashMap.clear();
            }
        }
    }

    private void readTextCell(Element element, ShapeObject placeholder,
            int textStyle, int placeholderType) {
        if (element == null) {
          return;
        }

        if (placeholder == null) {
          return;
        }

        this.initPresentationState();
        int oldRow = this.defaultRowHeight;
        long oldPos = this.position;
        this.parseBodyElements(element);

        // 只读出一行时撤销本次读取，改按文本范围处理
        if (PGRenderUtils.isEvenPlaceholderType(placeholderType) &&
          this.defaultRowHeight - oldRow == 1 && this.position - oldPos == 1L)
        {
          this.position = oldPos;
          this.defaultRowHeight = oldRow;
          this.lastPos = oldPos;
          this.attachCells.deleteSysRows(oldRow, 1);
          addTextRange(element, placeholder, textStyle, placeholderType);
        } else {
          // The fragment spans defaultHeight to defaultRowHeight. It is stored at (textRow,
          // cellColumn), with cellColumn post-incremented. defaultHeight then moves to
          // defaultRowHeight so the next fragment starts where this one ended.
          ComposeElement frag = (ComposeElement) ElementFactory.
            createElement(document2,
              null,
              this.defaultHeight,
              this.defaultRowHeight);
          this.attachCells.setCellObjectForFC(this.textRow,
                                              this.cellColumn++, frag);
          this.defaultHeight = this.defaultRowHeight;
          Editor editor = placeholder.getDataByPointer();
          // An existing TextObject editor is reused and switched to type 10 over the new fragment.
          // Any other editor, or none, is replaced by a new TextObject of type 10.
          if ((editor != null) && ((editor instanceof TextObject))) {
            ((TextObject) editor).setEditorType(10);
            ((TextObject) editor).setEditingRange(frag, null);
          } else {
            placeholder
              .setDataByPointer(new TextObject(frag, null, this.errorSink,
                                               this.sheet, 10));
          }

          applyTextStyle(textStyle, frag);
        }
    }

    /**
     * 读取动画效果
     *
     * @param afterPlayElem
     * @param info
     * @throws Exception
     */
    private void readAfterPlayEffect(final Element afterPlayElem, final AnimationInfo info)
            throws Exception {

        // Only the first recognised child decides the effect. Colour gives 1 and also stores the
        // RGB, the first flag at true gives 3, and the second flag at true gives 4. A recognised
        // child with an empty or non-true value ends the scan without setting an effect.
        // Unrecognised children are skipped.
        String value;
        List children = afterPlayElem.elements();

        if (children == null) {
            return;
        }

        int count = children.size();

        for (int i = 0; i < count; i++) {

            Element child = (Element) children.get(i);
            int effect;

            if (child != null) {

                String name = child.getName();

                if ("\u989c\u8272_6B37".equals(name)) {

                    value = child.getText();

                    if (!HtmlUtils.isNotEmpty(value)) {
                        break;
                    }

                    info.setAfterPlayColor(ValueParser.parseColor(value)
                            .getRGB());

                    effect = 1;
                } else if ("\u662f\u5426\u64ad\u653e\u540e\u9690\u85cf_6B38".equals(name)) {
                    if (!"true".equalsIgnoreCase(child.getText())) {
                        break;
                    }

                    effect = 3;
                } else {
                    if (!"\u662f\u5426\u5355\u51fb\u540e\u9690\u85cf_6B39".equals(name)) {
                        continue;
                    }

                    if (!"true".equalsIgnoreCase(child.getText())) {
                        break;
                    }

                    effect = 4;
                }

                info.setEffectAfterPlay(effect);
                break;
            }
        }
    }

    /**
     * 读取强调字体样式
     *
     * @param styleId
     * @param info
     */
    private void readEmphFont(String styleId, final AnimationInfo info) {

        if (this.elementIndex != null) {

            Element children = elementIndex.get(styleId);

            if (children != null) {

                List tempChildren = children.elements();

                if (tempChildren == null) {
                    return;
                }

                int count = tempChildren.size();
                int attr = 0;

                for (int i = 0; i < count; i++) {

                    Element child = (Element) tempChildren.get(i);

                    if (child != null) {

                        // 是否加粗
                        String nodeName = child.getName();

                        if ("\u662f\u5426\u7c97\u4f53_4130".equals(nodeName)) {

                            if (!"true".equalsIgnoreCase(child.getText())) {
                                continue;
                            }

                            attr |= 1;

                            // 是否倾斜
                        } else if ("\u662f\u5426\u659c\u4f53_4131".equals(nodeName)) {

                            if (!"true".equalsIgnoreCase(child.getText())) {
                                continue;
                            }

                            attr |= 2;

                            // 是否加下划线
                        } else if ("\u4e0b\u5212\u7ebf_4136".equals(nodeName)) {
                            // Underline is set whenever this element is present, regardless of its
                            // text. The flags combine bitwise, so bold plus underline gives 5.
                            attr |= 4;
                        }
                    }
                }

                // When the id is found the style is always set, to 0 if no flags apply. An unknown
                // id, or a null elementIndex, sets nothing.
                info.setEmphFontStyle(attr);
            }
        }
    }

    /**
     * 音效名称为自定义时，取其索引
     */
    private void readSound(Element element, AnimationInfo attr)
            throws Exception {
        // A matching predefined name sets its index and returns. An unmatched name falls through
        // to the custom sound. A registered custom sound sets its path index with sound index -1.
        // No custom sound, or a path that cannot be resolved, gives index 0.
        String soundName = element.attributeValue("\u9884\u5b9a\u4e49\u58f0\u97f3_C631");
        if (HtmlUtils.isNotEmpty(soundName)) {
            String[] soundEvents = ExportConstants.SOUND_NAMES;
            for (int i = 0; i < soundEvents.length; i++) {
                if (soundEvents[i].equalsIgnoreCase(soundName)) {
                    attr.setSoundIndex(i);
                    return;
                }
            }
        }

        soundName = element.attributeValue("\u81ea\u5b9a\u4e49\u58f0\u97f3_C632");
        if (!HtmlUtils.isNotEmpty(soundName)) {
            attr.setSoundIndex(0);
            return;
        }

        int index = registerSoundIndex(soundName);
        if (index >= 0) {
            attr.setSoundPath(index);
            attr.setSoundIndex(-1);
        } else {
            // PPT中无此声音
            attr.setSoundIndex(0);
        }

    }

    private void readAnimationEffect(Element animationElem, AnimationInfo info) {
        try {
            List children = animationElem.elements();
            if (children == null) {
                return;
            }

            String elemName;
            int count = children.size();
            Element child;

            for (int i = 0; i < count; ++i) {

                child = (Element) children.get(i);
                if (child != null) {
                    elemName = child.getName();
                    if ("\u52a8\u753b\u64ad\u653e\u540e_6B36".equals(elemName)) {
                        this.readAfterPlayEffect(child, info);
                    } else if ("\u52a8\u753b\u6587\u672c_6B3A".equals(elemName)) {
                        this.readTextAnimation(child, info);
                    } else if ("\u58f0\u97f3_6B22".equals(elemName)) {
                        this.readSound(child, info);
                    }
                }
            }

        } catch (Exception exce) {
            // An exception is printed and skips the remaining children; settings already made are
            // kept.
            exce.printStackTrace();
        }
    }

    private void readTextAnimation(Element textAnimationElem, AnimationInfo info)
            throws Exception {
        String property = null;
        property = textAnimationElem.attributeValue("\u53d1\u9001_6B3B");

        if (HtmlUtils.isNotEmpty(property)) {
            String[] arr = ExportConstants.TEXT_SEND_MODES;

            // Only the first three send modes map, to 0..2; any other value leaves the text style
            // unchanged.
            if (arr[0].equalsIgnoreCase(property)) {
                info.setTextStyle(0);
            } else if (arr[1].equalsIgnoreCase(property)) {
                info.setTextStyle(1);
            } else if (arr[2].equalsIgnoreCase(property)) {
                info.setTextStyle(2);
            }
        }

        property = textAnimationElem.attributeValue("\u95f4\u9694_6B3C");
        // Any non-empty interval turns interval playback on.
        if (HtmlUtils.isNotEmpty(property)) {
            info.setParagraphNeedInterval(true);
            info.setParagraphIntervalTime(ValueParser
                    .parseFloat(property));
        }

        // Both flags are always overwritten and are false unless the value is exactly "true" in
        // any case.
        if ("true".equalsIgnoreCase(textAnimationElem.attributeValue("\u662f\u5426\u4f7f\u7528\u52a8\u753b\u5f62\u72b6_6B3D"))) {
            info.setPlayShape(true);
        } else {
            info.setPlayShape(false);
        }

        if ("true".equalsIgnoreCase(textAnimationElem.attributeValue("\u662f\u5426\u4f7f\u7528\u76f8\u53cd\u987a\u5e8f_6B3E"))) {
            info.setReverse(true);
        } else {
            info.setReverse(false);
        }

        property = textAnimationElem.attributeValue("\u7ec4\u5408\u6587\u672c_6B3F");
        if (HtmlUtils.isNotEmpty(property)) {
            int len = ExportConstants.COMPLEX_TEXT_STYLES.length;
            // There is no break, so when several entries match, the last index wins.
            for (int i = 0; i < len; ++i) {
                if (ExportConstants.COMPLEX_TEXT_STYLES[i].equalsIgnoreCase(property)) {
                    info.setComplexTextStyle(i);
                }
            }
        }
    }
}

package app.slide.animation;

import text.chars.CharCodes;
import app.editor.ShapeEditor;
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
import doc.model.api.Element2;
import com.android.java.awt.Color;
import emo.wp.model.TextUtils2;
import java.math.BigDecimal;
import emo.commonkit.number.NumberUtil2;
import emo.frame.shape.SlideRecordReader;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.SlideMaster;
import emo.pg.model.slide.TitleMaster;
import emo.graphics.objects.ShapeAttributeUtils;
import app.slide.strings.PlaceholderStrings;
import emo.pg.model.slide.AnimationItem;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.pg.CustomShow;
import emo.resource.object.insert.FieldConstantsObj;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.fc.table.BookmarkSupport;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.WPStyleManager;

/**
 * 幻灯片动画效果解析器
 */
public class AnimationEffectParser extends AbstractCellStyleReader {

    /**
     * Set only when loadMasters meets a master of kind 3. getEffectiveColorScheme falls back to
     * its colour scheme column for notes pages (model type 5) that have none of their own, and
     * reset sets it back to null.
     */
    private NoteMaster noteMaster;

    /**
     * Layout id to SlideLayout, filled by loadSlideLayouts during loadViewSettings and looked up
     * by readSlide through the slide's layout reference. It stays null when no layout with an id
     * was found, and readSlide then leaves the slide's layout unset.
     */
    private Hashtable<String, SlideLayout> slideLayouts;

    /**
     * The one element that loadSlideElements keeps apart from the id-keyed footer elements; a
     * later element of that kind replaces an earlier one. readNoteMaster reads its header, footer,
     * number and date settings after the masters exist, and reset disposes it.
     */
    private Element noteMasterElement;

    /**
     * Footer element id to element, filled by loadSlideElements. readSlide applies the element
     * named by a slide's reference to that slide, while loadMasters applies the first one
     * referenced by any slide master to the presentation as a whole.
     */
    private Hashtable<String, Element> footerElements;

    /**
     * Counts slide masters. Each one's text style base is this count times 18, so the first master
     * gets 18 and the second 36, giving each master its own block of 18 style slots.
     */
    private int textStyleCount;

    private int masterIndex;

    /**
     * Base style slot for whatever is being read now. Slide masters set it to their own base,
     * title masters copy their paired master's, the handout master sets 0, the notes master and
     * notes pages set 9, and readSlide copies it from the slide's master. applyTextStyle,
     * readParagraphStyles and readSlide add fixed offsets to it.
     */
    private int currentTextStyle;

    /**
     * Master id to master for slide, title and notes masters; handout masters are never put here.
     * readSlide and loadNote look masters up by reference, and readSlide falls back to the first
     * slide master on a miss.
     */
    private HashMap<String, Master> masterMap;

    private int layoutCount;

    /**
     * Id to element for text styles (from readTextStyles) and sentence styles (from
     * readSentenceStyles). loadMaster finds a master's text style here, and readEmphFont reads
     * flag children from a referenced style.
     */
    private HashMap<String, Element> elementIndex;

    /**
     * Created by setPageMode from the new workbook and set to null by reset, so the read methods
     * only work while setPageMode is running.
     */
    protected Presentation presentation;

    /** 声音池 **/
    private Vector<String> pendingNames;

    private String[] presetNames;

    /**
     * Set false at the start of readAnimation and true by parseAnimationAttributes when the
     * sequence names a trigger shape that resolves. readAnimation then returns null, so the
     * sequence is not also added to the ordinary animation list after being filed as a trigger
     * animation.
     */
    private boolean aborted;

    private int slideIndex;

    private int noteIndex;

    /**
     * Next column in the outline row cellRow. readTextCell, appendTableRow and addParagraphElement
     * each store one range element there and post-increment it, so columns follow reading order.
     */
    private int cellColumn;

    private long textOffset;

    private boolean notesLoaded;

    /** Never set; the text ranges go to cellRow (the outline row, as the other range writers of this class). */
    private int textRow;

    private HashMap<String, Integer> layoutIndexes;

    /**
     * Scheme id to ColorScheme, rebuilt by readColorSchemes. applyColorScheme falls back to
     * default scheme 0 when this map is null or the id is unknown.
     */
    private HashMap<String, ColorScheme> colorSchemes;

    /**
     * The same schemes as colorSchemes but in document order; loadColorSchemes appends those that
     * differ from the 12 built-in schemes to each slide master's scheme array.
     */
    private Vector<ColorScheme> colorSchemeList;

    private int slideNumber = 1;

    /**
     * The constructor only forwards its arguments to the superclass; all reading happens later in
     * setPageMode.
     */
    public AnimationEffectParser(String inName, String outName, int level) {
        super(inName, outName, level);
    }

    /**
     * Reads one slide element into slide: resolves the master, layout, footer and colour scheme
     * references, reads placeholders and other anchors, fills their text, then reads animations,
     * notes, background and transition. attr is the slide's serial and is reused as the notes page
     * column. Any exception is printed and leaves the slide as far as it got.
     */
    private void readSlide(Slide slide, Element slideElem, int attr) {

        try {

            // When the master map is missing, the id is empty or the id is unknown, the
            // presentation's first slide master is used instead, so a slide with a bad reference
            // still gets a master and currentTextStyle still comes from a master.
            String masterId = slideElem.attributeValue("\u6bcd\u7248\u5f15\u7528_6B26");
            MainMaster master = null;
            if (this.masterMap != null && HtmlUtils.isNotEmpty(masterId)) {

                master = (MainMaster) this.masterMap.get(masterId);
            }

            if (master != null) {

                slide.setMaster(master);
                this.currentTextStyle = master.getTextStyle();
            } else {
                master = this.presentation.getSlideMaster(0);
                slide.setMaster(master);
                this.currentTextStyle = master.getTextStyle();
            }

            // The same local is reused for the layout reference; an unknown layout id leaves the
            // slide's layout untouched instead of failing.
            masterId = slideElem.attributeValue("\u9875\u9762\u7248\u5f0f\u5f15\u7528_6B27");

            if (HtmlUtils.isNotEmpty(masterId) && this.slideLayouts != null) {

                SlideLayout layout = (SlideLayout) this.slideLayouts
                        .get(masterId);
                if (layout != null) {
                    slide.setSlideLayout(layout);
                }
            }

            // Passing a non-null slide makes readDateTimeAndFooter write its flags and texts onto
            // this slide rather than onto the presentation.
            masterId = slideElem.attributeValue("\u9875\u7709\u9875\u811a\u5f15\u7528_6C15");

            if (HtmlUtils.isNotEmpty(masterId) && this.footerElements != null) {

                Element footerElement = (Element) this.footerElements
                        .get(masterId);

                if (footerElement != null) {
                    readDateTimeAndFooter(footerElement, slide);
                }
            }

            // Only an explicit "false", in any case, hides the slide; a missing attribute leaves
            // it visible.
            String visibility = slideElem.attributeValue("\u662f\u5426\u663e\u793a_6B28");

            if ("false".equalsIgnoreCase(visibility)) {
                slide.setHide(true);
            }

            // The second display flag follows the same rule: only an explicit "false" sets the
            // slide's ignore flag.
            if ("false".equalsIgnoreCase(slideElem.attributeValue("\u662f\u5426\u663e\u793a\u80cc\u666f\u5bf9\u8c61_6B2A"))) {
                slide.setIgnore(true);
            }

            // A colour scheme is applied only when one is referenced. Without it,
            // getEffectiveColorScheme below can still fall back to the master's scheme column when
            // the slide reports -1.
            masterId = slideElem.attributeValue("\u914d\u8272\u65b9\u6848\u5f15\u7528_6C12");

            if (HtmlUtils.isNotEmpty(masterId)) {

                applyColorScheme(slide, masterId);
            }

            // Taken after the slide's own scheme is set, because applyPendingElements needs this
            // column to colour the placeholder text it writes.
            int effectiveScheme = this.getEffectiveColorScheme(slide);
            List childElems = slideElem.elements();

            if (childElems == null) {
                return;
            }

            // First pass: only anchor children are read, as shapes of this slide. The third
            // readShape argument is true for every title placeholder (entry 0 of
            // PLACEHOLDER_TYPES), for entry 17 only while no title has been seen, and for entry 1
            // only while neither has been seen. Document order therefore decides: a title after a
            // subtitle still gets true, but a subtitle after a title gets false.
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
                                && placeholderTypes[1].equals(placeholderType)) {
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

            // When none of the three placeholders was found, one empty outline paragraph is still
            // written so the slide has an outline entry. Its style is the master base for layout
            // type 0, otherwise base plus 9; with the first master (base 18) that is 18 or 27. The
            // non-short-circuit | gives the same result as || here.
            if (!(hasTitle | hasSubTitle | hasContent)) {
                ESimpleAttributeSet bodyAttributes = new ESimpleAttributeSet(CharCodes.emptyShorts);

                styleManager.setBasedStyle(bodyAttributes, (
                        slide.getLayoutType() == 0
                                ? currentTextStyle
                                : currentTextStyle + 9
                ));
                this.appendTableRow(bodyAttributes);
            }

            // Placeholder text is written now, between the two passes, so that readAnimation can
            // find these shapes in drawingModel and see their text editors when it checks content
            // type.
            applyPendingElements(effectiveScheme);
            childCount = childElems.size();
            boolean hasNote = false;

            // Second pass over the same children for everything that needs the shapes to exist:
            // animation sequences, notes, background fill and transition.
            for (int i = 0; i < childCount; ++i) {

                childElem = (Element) childElems.get(i);

                if (childElem == null) {
                    continue;
                }

                placeholderType = childElem.getName();

                if ("\u52a8\u753b_6B1A".equals(placeholderType)) {

                    this.readAnimationSequence(childElem, slide);
                } else if ("\u5e7b\u706f\u7247\u5907\u6ce8_6B1D".equals(placeholderType)) {

                    // The slide serial doubles as the notes page column, so the notes page of
                    // slide n sits in row 105 at the same column as slide n in row 104.
                    this.loadNote(childElem, slide, attr);
                    hasNote = true;
                } else if ("\u80cc\u666f_6B2C".equals(placeholderType)) {

                    // The slide's current fill goes in as the starting value, so a background
                    // element that sets nothing keeps it.
                    slide.setFill(((PlaceholderShapeReader) this.drawingModel)
                            .readShapeAt(childElem, docAttrs, 268435479, slide.getFill()));
                } else if ("\u5207\u6362_6B1F".equals(placeholderType)) {
                    this.readTransition(childElem, (BasicSlide) slide);
                }
            }

            // Only an explicit "true" calls PModelUtil.setSlideExpand with this slide's column and
            // 0.
            if ("true".equalsIgnoreCase(slideElem.attributeValue("\u662f\u5426\u6298\u53e0\u663e\u793a\u5927\u7eb2_6B2B"))) {
                PModelUtil.setSlideExpand(presentation, slide.getCol(), 0);
            }

            // A slide without a notes element is marked as having the default note.
            if (!hasNote) {
                slide.setDefaultNote(true);
            }

        } catch (Exception exce) {
            exce.printStackTrace();
        }
    }

    /**
     * 根据字符串值解析成数字
     */
    private int parseSpeed(final String aSpeed) {
        // Turns a period string into an index; matching is exact and case-sensitive, so "2" does
        // not match "2.0". "until-end-of-slide", null and any unlisted text all keep the default
        // 6.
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
        // Reads the transition children into slide. Each child kind is handled on its own, so a
        // missing kind keeps the slide's existing value and a later child of the same kind
        // overwrites an earlier one.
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
                // The transition type is the index of the first case-insensitive match in
                // TRANSITION_EFFECTS; an unknown or empty name sets index 0 rather than keeping
                // the old value.
                if ("\u6548\u679c_6B20".equals(effectType)) {
                    effectType = child.getText();
                    arr = ExportConstants.TRANSITION_EFFECTS;
                    int effect = 0;
                    for (int k = 0, len = arr.length; k < len; k++) {
                      if (arr[k].equalsIgnoreCase(effectType)) {
                        effect = k;
                        break;
                      }
                    }
                    slide.setTransitionType(effect);
                } else if ("\u901f\u5ea6_6B21".equals(effectType)) {
                    // Speed matching is case-sensitive and, unlike the effect, an unknown speed
                    // leaves the slide's speed unchanged.
                    effectType = child.getText();
                    arr = ExportConstants.TRANSITION_SPEEDS;

                    for (int k = 0, len = arr.length; k < len; k++) {
                        if (arr[k].equals(effectType)) {
                            slide.setTransitionSpeed(k);
                            break;
                        }
                    }

                } else if ("\u58f0\u97f3_6B17".equals(effectType)) {
                    // Sound order: a predefined name matching SOUND_NAMES wins and skips the rest
                    // through continue; otherwise a custom file is registered in the sound pool;
                    // if neither works the sound effect is set to 0. The loop flag is written only
                    // in the two success cases.
                    boolean bRepeat = ValueParser
                            .parseBoolean(child
                                    .attributeValue("\u662f\u5426\u5faa\u73af\u64ad\u653e_C633"));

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

                    // A predefined name that matched nothing falls through to here, so the custom
                    // sound attribute is still tried.
                    effectType = child.attributeValue("\u81ea\u5b9a\u4e49\u58f0\u97f3_C632");

                    if (HtmlUtils.isNotEmpty(effectType)) {
                        int index = registerSoundIndex(effectType);

                        if (index >= 0) {
                            slide.setTransitionSoundEffectPPt((int) index);
                            slide.setTransitionSoundLoop(bRepeat);
                            continue;
                        }
                    }

                    // Reached when neither a predefined nor a custom sound was usable; readSound
                    // stores the same 0 in that case.
                    slide.setTransitionSoundEffect(0);
                } else if ("\u65b9\u5f0f_6B23".equals(effectType)) {
                    // Only an explicit "false" turns off advancing on click; any other text keeps
                    // the slide's current setting.
                    Element clickElem = child.element("\u5355\u51fb\u9f20\u6807_6B24");

                    if (clickElem != null && "false".equalsIgnoreCase(clickElem
                            .getText())) {
                        slide.setTransitionClick(false);
                    }

                    Element timeElem = child.element("\u65f6\u95f4\u95f4\u9694_6B25");

                    if (timeElem != null) {
                        effectType = timeElem.getText();
                        if (HtmlUtils.isNotEmpty(effectType)) {

                            // The interval is read as seconds and stored as whole milliseconds,
                            // truncated: "2.5" becomes 2500 and "0.0004" becomes 0. Setting a time
                            // also turns on automatic advance; an empty interval leaves both as
                            // they were.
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
     * Returns the sound pool index for a file, adding it on first use. If three calls resolve to
     * paths P, Q and P, the results are 0, 1 and 0. An empty resolved path returns -1 and adds
     * nothing. setPageMode later copies the pool into the presentation's other-sound paths in the
     * same order, so these indices point into that array.
     */
    private int registerSoundIndex(final String inFileName) {
        String filePath = this.drawingModel.resolvePath(inFileName);

        if (HtmlUtils.isNotEmpty(filePath)) {

            if (this.pendingNames == null) {
                this.pendingNames = new Vector<>();
            }

            // contains and indexOf compare with equals on the resolved path string, so two inputs
            // resolving to the same path share one slot.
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
    private void readStyleSets() {

        // Reads the style-set root from readStyles and hands each known child kind to its reader;
        // other children are skipped. This runs before the masters because loadMaster looks text
        // styles up in elementIndex. An exception is logged and stops the remaining children.
        try {
            Element rootElem = this.readStyles();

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
                            this.loadFonts(child);
                        } else if ("\u81ea\u52a8\u7f16\u53f7\u96c6_990E".equals(nodeName)) {
                            this.readAutoNumbering(child);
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

    /**
     * Registers each text style that has a non-empty id in elementIndex, so loadMaster can find it
     * later through a master's text style reference, and at once loads the paragraph styles it
     * contains through loadParagraphStyles. Children with another name or no id are skipped.
     */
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

                    // Created on first use; readSentenceStyles writes into the same map, so a
                    // sentence style and a text style with equal ids replace each other.
                    if(elementIndex == null){
                        elementIndex = new HashMap<String, Element>();
                    }

                    elementIndex.put(id, child);
                    this.loadParagraphStyles(child);
                }
            }
        }
    }

    /**
     * Loads the paragraph styles of one master's text style into the style slots of sheet row 50.
     * Only entries whose name equals entry 0, 1 or 3 of PARAGRAPH_STYLE_NAMES, in any case, are
     * used. The slots depend on currentTextStyle, so loadMasters must set that field before
     * loadMaster calls this.
     */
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

                        // Default fonts are set only for a style with no base-style reference
                        // whose name is not entry 1.
                        if (!HtmlUtils.isNotEmpty(child.attributeValue(
                                "\u57fa\u5f0f\u6837\u5f15\u7528_4104")) &&
                                !name.equalsIgnoreCase(arr[1])) {
                            this.setDefaultFonts(attr);
                        }

                        this.applyParaProperties(child, attr, true, -1, false);

                        // The level read back from the parsed attributes picks the slot; a level
                        // outside 0 to 8 means the style is not stored at all.
                        int level = styleManager.getParaLevel(attr);

                        // Slot arithmetic with currentTextStyle 18 and level 2: entry 0 gives 2 +
                        // 18 + 9 = 29; entry 3 gives 20 and is based on style 29, the entry-0 slot
                        // of the same level; entry 1 gives 11 whatever the master.
                        if (level >= 0 && level <= 8) {

                            if (name.equalsIgnoreCase(arr[0])) {
                                level += this.currentTextStyle + 9;
                            }else if (name.equalsIgnoreCase(arr[3])) {
                                level += this.currentTextStyle;
                                styleManager.setBasedStyle(attr,level + 9);
                            } else if (name.equalsIgnoreCase(arr[1])) {
                                level += 9;
                            }

                            // The slot is recorded under the hash of the style id, so later
                            // references to this id can be turned into the slot number.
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
    private void applyPendingElements(int column) {
        // Fills every placeholder named by drawingModel with its pending body element, then clears
        // both collections so the next slide or master starts empty. column is the effective
        // colour scheme column; it is stored in currentColumn and passed on for font colouring.
        // Nothing happens without shapesById or with either collection null.
        if ((this.drawingModel != null) && (this.drawingModel.shapesById != null)) {
            Vector shapeNames = ((PlaceholderShapeReader) this.drawingModel).getNames();
            HashMap pending = this.drawingModel.getPendingElements();

            if ((shapeNames != null) && (pending != null)) {

                this.currentColumn = column;
                int nameCount = shapeNames.size();

                for (int i = 0; i < nameCount; ++i) {

                    String str = (String) shapeNames.get(i);

                    if (str != null) {

                        ShapeObject shape = (ShapeObject) this.drawingModel.shapesById.get(str);
                        Element e = (Element) pending.get(str);
                        // A name with no shape gives null, which fillPlaceholder ignores; a null
                        // element makes fillPlaceholder write an empty paragraph instead of parsed
                        // text.
                        this.fillPlaceholder(shape, e, column);
                    }
                }
                // Clearing here keeps one slide's placeholders from being filled a second time
                // when the next slide or master calls this.
                shapeNames.clear();
                pending.clear();
            }
        }
    }

    /**
     * Writes the text of an outline placeholder (types 13 to 18) as rows of the outline document
     * and binds the placeholder's editor to the resulting range. A null element or placeholder
     * writes nothing.
     */
    private void readTextCell(Element element, ShapeObject placeholder,
            int textStyle, int placeholderType) {
        if (element == null) {
          return;
        }

        if (placeholder == null) {
          return;
        }

        // The counters are saved after initPresentationState so the rollback below returns to
        // exactly this starting point.
        this.initPresentationState();
        int oldRow = this.defaultRowHeight;
        long oldPos = this.position;
        this.parseBodyElements(element);

        // 只读出一行时撤销本次读取，改按文本范围处理
        if (PGRenderUtils.isEvenPlaceholderType(placeholderType) &&
          this.defaultRowHeight - oldRow == 1 && this.position - oldPos == 1L)
        {
          // Rollback: position, the outline row count and lastPos return to their saved values and
          // the single row just written is deleted, so the outline is as it was before
          // addTextRange writes the text into the sheet instead.
          this.position = oldPos;
          this.defaultRowHeight = oldRow;
          this.lastPos = oldPos;
          this.attachCells.deleteSysRows(oldRow, 1);
          addTextRange(element, placeholder, textStyle, placeholderType);
        } else {
          // The fragment spans defaultHeight to defaultRowHeight. It is stored at (cellRow,
          // cellColumn), with cellColumn post-incremented. defaultHeight then moves to
          // defaultRowHeight so the next fragment starts where this one ended.
          ComposeElement frag = (ComposeElement) ElementFactory.
            createRangeElement(document2,
              null,
              this.defaultHeight,
              this.defaultRowHeight);
          this.attachCells.setCellObjectForFC(this.cellRow,
                                              this.cellColumn++, frag);
          this.defaultHeight = this.defaultRowHeight;
          // An existing TextObject is reused and pointed at the new range with editor type 10; any
          // other editor, or none, is replaced by a new TextObject.
          ShapeEditor editor = placeholder.getDataByPointer();
          if ((editor != null) && ((editor instanceof TextObject))) {
            ((TextObject) editor).setEditorType(10);
            ((TextObject) editor).setEditingRange(frag, null);
          } else {
            placeholder
              .setDataByPointer(new TextObject(frag, null, this.docAttrs,
                                               this.sheet, 10));
          }

          // textStyle is the colour scheme column that fillPlaceholder passes down, so font
          // colours here come from that scheme.
          applyFontColorScheme(textStyle, frag);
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

        // Only the first recognised child counts: the first kind stores a parsed colour's RGB with
        // after-play effect 1, the second with text "true" gives 3, the third with text "true"
        // gives 4. Unrecognised children are skipped.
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

                    // A recognised child with empty text, or a flag child whose text is not
                    // "true", ends the loop without setting any effect.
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

                // Whichever branch got here, the loop ends, so later children are never looked at.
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

        // Builds a style mask from the element stored under styleId in elementIndex: the first
        // flag child adds 1 and the second adds 2, each only for text "true", while the third adds
        // 4 whenever present, whatever its text. The first and third together give 5. The mask is
        // stored even when 0; an unknown id leaves the info untouched.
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
                            attr |= 4;
                        }
                    }
                }

                info.setEmphFontStyle(attr);
            }
        }
    }

    /**
     * 音效名称为自定义时，取其索引
     */
    private void readSound(Element element, AnimationInfo attr)
            throws Exception {
        // Resolves an animation's sound: a predefined name found in SOUND_NAMES sets that index
        // and returns; otherwise a custom file is added to the sound pool, its pool index stored
        // as the sound path and the sound index set to -1. Without a usable custom file the index
        // becomes 0.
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

        // An unmatched predefined name falls through, so the custom sound attribute is still
        // consulted.
        soundName = element.attributeValue("\u81ea\u5b9a\u4e49\u58f0\u97f3_C632");
        if (!HtmlUtils.isNotEmpty(soundName)) {
            attr.setSoundIndex(0);
            return;
        }

        // The pool is shared with slide transitions, so a file used by both gets one index; the
        // first distinct path in the document gets 0, the next 1.
        int index = registerSoundIndex(soundName);
        if (index >= 0) {
            attr.setSoundPath(index);
            attr.setSoundIndex(-1);
        } else {
            // PPT中无此声音
            attr.setSoundIndex(0);
        }

    }

    /**
     * Hands each enhancement child to its reader by tag: after-play effects, text animation and
     * sound. An exception is printed and ends the remaining children.
     */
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
            exce.printStackTrace();
        }
    }

    /**
     * The send mode is the index 0 to 2 of the matching TEXT_SEND_MODES entry, any case; unknown
     * text leaves the previous mode.
     */
    private void readTextAnimation(Element textAnimationElem, AnimationInfo info)
            throws Exception {
        String property = null;
        property = textAnimationElem.attributeValue("\u53d1\u9001_6B3B");

        if (HtmlUtils.isNotEmpty(property)) {
            String[] arr = ExportConstants.TEXT_SEND_MODES;

            if (arr[0].equalsIgnoreCase(property)) {
                info.setTextStyle(0);
            } else if (arr[1].equalsIgnoreCase(property)) {
                info.setTextStyle(1);
            } else if (arr[2].equalsIgnoreCase(property)) {
                info.setTextStyle(2);
            }
        }

        // Any non-empty interval turns per-paragraph intervals on and stores the parsed float as
        // given.
        property = textAnimationElem.attributeValue("\u95f4\u9694_6B3C");
        if (HtmlUtils.isNotEmpty(property)) {
            info.setParagraphNeedInterval(true);
            info.setParagraphIntervalTime(ValueParser
                    .parseFloat(property));
        }

        // Both flags are written every time: anything other than "true" stores false.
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

        // The loop does not stop at a match, so if several entries match, the last wins. This
        // replaces the complex style readAnimation chose from the paragraph reference and content
        // type, because enhancement children are read after that.
        property = textAnimationElem.attributeValue("\u7ec4\u5408\u6587\u672c_6B3F");
        if (HtmlUtils.isNotEmpty(property)) {
            int len = ExportConstants.COMPLEX_TEXT_STYLES.length;
            for (int i = 0; i < len; ++i) {
                if (ExportConstants.COMPLEX_TEXT_STYLES[i].equalsIgnoreCase(property)) {
                    info.setComplexTextStyle(i);
                }
            }
        }
    }

    /**
     * Tag names of the four entrance groups, dispatched by parseEntranceEffects.
     */
    private static final String ENTRANCE_BASIC = "基本型_6B42";

    private static final String ENTRANCE_SUBTLE = "细微型_6B66";

    private static final String ENTRANCE_MODERATE = "温和型_6B6D";

    private static final String ENTRANCE_EXCITING = "华丽型_6B7C";

    /**
     * Tag names of the four emphasis groups, dispatched by parseEmphasisEffects.
     */
    private static final String EMPHASIS_BASIC = "基本型_6C19";

    private static final String EMPHASIS_SUBTLE = "细微型_6C20";

    private static final String EMPHASIS_MODERATE = "温和型_6C21";

    private static final String EMPHASIS_EXCITING = "华丽型_6C22";

    /**
     * Attribute names of the timing element, read by parseAnimationAttributes.
     */
    private static final String START_TYPE = "事件_6B2F";

    private static final String START_DELAY = "延时_6B30";

    private static final String START_ROTATE = "重复_6B32";

    private static final String START_RETURN = "是否回卷_6B33";

    private static final String START_OBJECT = "触发对象引用_6B34";

    /**
     * Speed and colour attribute names shared by most emphasis effects.
     */
    private static final String COMMON_SPEED = "速度_6B44";

    private static final String COMMON_COLOR = "颜色_6B95";

    private int currentIndex;

    /**
     * addTextRange and addParagraphElement copy position here while autoFit2 is set; when autoFit2
     * is false, initPresentationState restarts lastPos and position from this value.
     */
    private long lastId;

    /**
     * True only while loadMasters runs; addTextRange then turns on pageMarkerEnabled for
     * placeholder types 6 to 9, so only master placeholders of those types get it.
     */
    private boolean hasPendingRow;

    /**
     * The presentation's outline row, set in setPageMode; every outline range element is stored at
     * (cellRow, cellColumn).
     */
    private int cellRow;

    /**
     * Slide id to slide serial, filled by loadSlides; resolveHyperlinks uses it to point internal
     * links at slides.
     */
    private HashMap<String, Integer> nameToIndex;

    /**
     * Reads the timing element. Start condition 1 or 2 comes from entries 1 and 2 of START_EVENTS;
     * anything else, including a missing attribute, gives 0.
     */
    private void parseAnimationAttributes(Element animlist, AnimationInfo animInfo, BasicSlide slide) {
        try {
            String trigger = animlist.attributeValue(START_TYPE);
            String[] startEvents = ExportConstants.START_EVENTS;
            if (startEvents[1].equalsIgnoreCase(trigger)) {
                animInfo.setStartCondition(1);
            } else if (startEvents[2].equalsIgnoreCase(trigger)) {
                animInfo.setStartCondition(2);
            } else {
                animInfo.setStartCondition(0);
            }

            // The delay is parsed by ValueParser.parseSeconds and set only when present, so a
            // missing delay keeps the info's current value.
            String delay = animlist.attributeValue(START_DELAY);
            if (HtmlUtils.isNotEmpty(delay)) {
                animInfo.setPlayDelay(ValueParser.parseSeconds(delay));
            }

            // Repeat mode is the matching index 1 to 7 of REPEAT_MODES, any case; entry 0, unknown
            // text and a missing attribute all give 0.
            String repeat = animlist.attributeValue(START_ROTATE);
            String[] repeatModes = ExportConstants.REPEAT_MODES;
            int icon = 0;
            if (repeatModes[1].equalsIgnoreCase(repeat)) {
                icon = 1;
            } else if (repeatModes[2].equalsIgnoreCase(repeat)) {
                icon = 2;
            } else if (repeatModes[3].equalsIgnoreCase(repeat)) {
                icon = 3;
            } else if (repeatModes[4].equalsIgnoreCase(repeat)) {
                icon = 4;
            } else if (repeatModes[5].equalsIgnoreCase(repeat)) {
                icon = 5;
            } else if (repeatModes[6].equalsIgnoreCase(repeat)) {
                icon = 6;
            } else if (repeatModes[7].equalsIgnoreCase(repeat)) {
                icon = 7;
            }
            animInfo.setRepeat(icon);

            // Unlike the other flags this test is case-sensitive: "TRUE" stores false.
            String backAfterPlay = animlist.attributeValue(START_RETURN);
            if ("true".equals(backAfterPlay)) {
                animInfo.setBackAfterPlay(true);
            } else {
                animInfo.setBackAfterPlay(false);
            }

            // When the trigger shape resolves, the spring object becomes this animation's own
            // shape ID (set by readAnimation before the children are read), the info is filed
            // under the trigger shape's column, and aborted makes readAnimation return null. An
            // unresolved trigger leaves the animation in the ordinary sequence.
            String triggerObject = animlist.attributeValue(START_OBJECT);
            if (HtmlUtils.isNotEmpty(triggerObject)) {
                HashMap<String, ShapeObject> shapes = drawingModel.shapesById;
                if (shapes != null) {
                    ShapeObject shape = shapes.get(triggerObject);
                    if (shape != null) {
                        int shapeId = shape.getColumnNumber();
                        animInfo.setSpringObject(animInfo.getShapeID());
                        slide.addSpringAnimation(shapeId, animInfo);
                        aborted = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用颜色方案。
     * @param colorSchemeId
     */
    private void applyColorScheme(BasicSlide slide, String colorSchemeId) {
        // Picks the scheme for a slide or master: the referenced scheme if known, else default
        // scheme 0. loadMaster calls this even without a reference, so every master gets a scheme;
        // readSlide calls it only when a reference exists.
        ColorScheme colorScheme = null;
        if (colorSchemes != null && HtmlUtils.isNotEmpty(colorSchemeId)) {
            colorScheme = colorSchemes.get(colorSchemeId);
            if (colorScheme == null) {
                colorScheme = ColorScheme.getDefaultScheme(0);
            }
        } else {
            colorScheme = ColorScheme.getDefaultScheme(0);
        }
        slide.setColorScheme(colorScheme);
    }

    /*
     * 增加一行table
     */
    private void appendTableRow(ESimpleAttributeSet attr) {
        // Writes one empty outline paragraph. Example: with lastPos 40 and both row counters at 5,
        // the block spans 40 to 41, row 5 holds it, the range element covers rows 5 to 6 at
        // (cellRow, cellColumn), and afterwards both row counters are 6 and lastPos and position
        // are 41.
        initPresentationState();
        Object[] rowElements = new Object[2];
        // The pre-increment makes the block exactly one character long, matching the single
        // newline stored next to it.
        rowElements[0] = TextUtils2.createBlockElement(document2, attr, lastPos, ++lastPos);
        position = lastPos;
        rowElements[1] = TextUtils2.newText(document2, null, CharCodes.newlineChar);
        attachCells.setSingleRowObjectForFC(defaultRowHeight, rowElements);
        defaultRowHeight++;

        Element2 cell = ElementFactory.createRangeElement(document2, null, defaultHeight, defaultRowHeight);
        attachCells.setCellObjectForFC(cellRow, (cellColumn++), cell);
        defaultHeight = defaultRowHeight;
    }

    /**
     * Hands each emphasis group to its reader. The groups use index ranges 0 to 8, 9 to 21, 22 to
     * 25 and 26 to 30, so one index space covers all emphasis effects; with several children the
     * last one read decides.
     */
    private void parseEmphasisEffects(Element emphasisEffect, AnimationInfo animInfo) throws Exception {
        List emphasisTypes = emphasisEffect.elements();
        if (emphasisTypes == null) {
            return;
        }

        int emes = emphasisTypes.size();
        Element emphasisType;
        String name;
        for (int i = 0; i < emes; i++) {
            emphasisType = (Element) emphasisTypes.get(i);
            if(emphasisType != null){
                name = emphasisType.getName();
                if (EMPHASIS_BASIC.equals(name)) {
                    parseBasicEmphasis(emphasisType, animInfo);
                } else if (EMPHASIS_SUBTLE.equals(name)) {
                    parseSubtleEmphasis(emphasisType, animInfo);
                } else if (EMPHASIS_MODERATE.equals(name)) {
                    parseGentleEmphasis(emphasisType, animInfo);
                } else if (EMPHASIS_EXCITING.equals(name)) {
                    parseExcitingEmphasis(emphasisType, animInfo);
                }
            }
        }
    }

    /**
     * Basic emphasis effects use indices 0 to 8. Most read the shared speed first; an unknown tag
     * sets index 0 and reads nothing else.
     */
    private void parseBasicEmphasis(Element emphasisType, AnimationInfo animInfo) throws Exception {
        List effects = emphasisType.elements();
        if (effects == null) {
            return;
        }

        int effs = effects.size();
        Element effect;
        String effectName;
        for (int i = 0; i < effs; i++) {
            effect = (Element) effects.get(i);
            if(effect != null){
                effectName = effect.getName();
                if ("缩放_6B72".equals(effectName)) {
                    animInfo.setEffectIndex(0);
                    applyAnimationSpeed(effect.attributeValue(COMMON_SPEED), animInfo);
                    // horizontal, vertical or both give direction 0, 1 or 2; other text leaves the
                    // previous direction.
                    String direct = effect.attributeValue("方向_6B91");
                    if (HtmlUtils.isNotEmpty(direct)) {
                        if ("horizontal".equalsIgnoreCase(direct)) {
                            animInfo.setEmphScaleDirect(0);
                        } else if ("vertical".equalsIgnoreCase(direct)) {
                            animInfo.setEmphScaleDirect(1);
                        } else if ("both".equalsIgnoreCase(direct)) {
                            animInfo.setEmphScaleDirect(2);
                        }
                    }
                    // Predefined sizes set both a size index and a factor: entries 0 to 3 of
                    // SCALE_SIZES give 0.25, 0.5, 1.5 and 4. The custom size is read only when no
                    // predefined size is present, and then the size index becomes -1.
                    String scale = effect.attributeValue("预定义尺寸_6B92");
                    if (HtmlUtils.isNotEmpty(scale)) {
                        String[] sizes = ExportConstants.SCALE_SIZES;
                        if (sizes[0].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(0);
                            animInfo.setEmphScaleCustomSize(0.25f);
                        } else if (sizes[1].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(1);
                            animInfo.setEmphScaleCustomSize(0.5f);
                        } else if (sizes[2].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(2);
                            animInfo.setEmphScaleCustomSize(1.5f);
                        } else if (sizes[3].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(3);
                            animInfo.setEmphScaleCustomSize(4f);
                        }
                    } else if(HtmlUtils.isNotEmpty(scale = effect.attributeValue("自定义尺寸_6B93"))) {
                        // The custom size is rounded to two decimals of its percentage, with 1.5f
                        // as parseFloat's second argument. BigDecimal rounding mode 4 is half-up:
                        // "1.234567" becomes 123.4567, then 123.46, then 1.2346.
                        animInfo.setEmphScaleSize(-1);
                        float value = ValueParser.parseFloat(scale, 1.5f);
                        //按百分比保留两位小数
                        value = value * 100;
                        BigDecimal b1 = new BigDecimal(value);
                        b1 = b1.setScale(2, 4);
                        value = b1.floatValue()/100f;
                        animInfo.setEmphScaleCustomSize(value);
                    }
                } else if ("更改填充颜色_6B9F".equals(effectName)) {
                    // Effects 1, 2 and 5 share one pattern: speed, then a parsed colour stored as
                    // RGB only when parsing gives a non-null Color.
                    animInfo.setEffectIndex(1);
                    applyAnimationSpeed(effect.attributeValue(COMMON_SPEED), animInfo);
                    String color = effect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                } else if ("更改线条颜色_6B94".equals(effectName)) {
                    animInfo.setEffectIndex(2);
                    applyAnimationSpeed(effect.attributeValue(COMMON_SPEED), animInfo);
                    String color = effect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                } else if ("更改字号_6BA0".equals(effectName)) {
                    animInfo.setEffectIndex(3);
                    applyAnimationSpeed(effect.attributeValue(COMMON_SPEED), animInfo);
                    // Here the predefined sizes set only the size index, the size index is not set
                    // to -1 for a custom size, and the custom value is stored unrounded.
                    String scale = effect.attributeValue("预定义尺寸_6B92");
                    if (HtmlUtils.isNotEmpty(scale)) {
                        String[] sizes = ExportConstants.SCALE_SIZES;
                        if (sizes[0].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(0);
                        } else if (sizes[1].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(1);
                        } else if (sizes[2].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(2);
                        } else if (sizes[3].equalsIgnoreCase(scale)) {
                            animInfo.setEmphScaleSize(3);
                        }
                    } else if(HtmlUtils.isNotEmpty(scale = effect.attributeValue("自定义尺寸_6B93"))) {
                        animInfo.setEmphScaleCustomSize(ValueParser.parseFloat(scale, 1.5f));
                    }
                } else if ("更改字体_6B99".equals(effectName)) {
                    // Effect 4 reads only a font name; no speed is read.
                    animInfo.setEffectIndex(4);
                    String font = effect.attributeValue("字体_6B9A");
                    if (HtmlUtils.isNotEmpty(font)) {
                        animInfo.setEmphFont(font);
                    }
                } else if ("更改字体颜色_6BA2".equals(effectName)) {
                    animInfo.setEffectIndex(5);
                    applyAnimationSpeed(effect.attributeValue(COMMON_SPEED), animInfo);
                    String color = effect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                } else if ("更改字形_6B96".equals(effectName)) {
                    // Effect 6 reads no speed; its style reference becomes a style mask through
                    // readEmphFont, and its period goes through parseSpeed.
                    animInfo.setEffectIndex(6);
                    String trembleForm = effect.attributeValue("字形_6B97");
                    if (HtmlUtils.isNotEmpty(trembleForm)) {
                        readEmphFont(trembleForm, animInfo);
                    }
                    String period = effect.attributeValue("期间_6B98");
                    if (HtmlUtils.isNotEmpty(period)) {
                        animInfo.setPeriod(parseSpeed(period));
                    }
                } else if ("透明_6BA3".equals(effectName)) {
                    animInfo.setEffectIndex(7);
                    // Predefined values "25", "50", "75" and "100" give size indices 0 to 3; other
                    // predefined text leaves the index. A custom value is stored as parsed, with
                    // 0.5f as parseFloat's second argument.
                    String transparency = effect.attributeValue("预定义透明度_6BA4");
                    if (HtmlUtils.isNotEmpty(transparency)) {
                        if ("25".equals(transparency)) {
                            animInfo.setEmphScaleSize(0);
                        } else if ("50".equals(transparency)) {
                            animInfo.setEmphScaleSize(1);
                        } else if ("75".equals(transparency)) {
                            animInfo.setEmphScaleSize(2);
                        } else if ("100".equals(transparency)) {
                            animInfo.setEmphScaleSize(3);
                        }
                    } else if(HtmlUtils.isNotEmpty(transparency = effect.attributeValue("自定义透明度_6BA5"))) {
                        float customSize = ValueParser.parseFloat(transparency, 0.5f);
                        animInfo.setEmphScaleCustomSize(customSize);
                    }
                    String period = effect.attributeValue("期间_6BA6");
                    if (HtmlUtils.isNotEmpty(period)) {
                        animInfo.setPeriod(parseSpeed(period));
                    }
                } else if ("陀螺旋_6B9B".equals(effectName)) {
                    animInfo.setEffectIndex(8);
                    applyAnimationSpeed(effect.attributeValue(COMMON_SPEED), animInfo);
                    // The rotation direction is 1 only for an explicit "false", so a missing
                    // attribute means direction 0.
                    String direct = effect.attributeValue("是否顺时针方向_6B9C");
                    if ("false".equalsIgnoreCase(direct)) {
                        animInfo.setEmphRotoalDirect(1);
                    } else {
                        animInfo.setEmphRotoalDirect(0);
                    }
                    String angle = effect.attributeValue("预定义角度_6B9D");
                    // Angles map to size index and degrees: quarter-spin 90, half-spin 180,
                    // two-spins 720. The third test matches every other non-empty value, so
                    // full-spin and any unknown text give index 2 and 360. A custom angle keeps
                    // the size index and stores its value, with 1.5f as parseFloat's second
                    // argument.
                    if (HtmlUtils.isNotEmpty(angle)) {
                        if ("quarter-spin".equalsIgnoreCase(angle)) {
                            //1/4
                            animInfo.setEmphScaleSize(0);
                            animInfo.setEmphScaleCustomSize(90);
                        } else if ("half-spin".equalsIgnoreCase(angle)) {
                            //0.5
                            animInfo.setEmphScaleSize(1);
                            animInfo.setEmphScaleCustomSize(180);
                        } else if ("full-spin".equalsIgnoreCase(angle) || !"two-spins".equalsIgnoreCase(angle)) {
                            //1.0
                            animInfo.setEmphScaleSize(2);
                            animInfo.setEmphScaleCustomSize(360);
                        } else {
                            //2.0
                            animInfo.setEmphScaleSize(3);
                            animInfo.setEmphScaleCustomSize(720);
                        }
                    } else if(HtmlUtils.isNotEmpty(angle = effect.attributeValue("自定义角度_6B9E"))) {
                        animInfo.setEmphScaleCustomSize(ValueParser.parseFloat(angle, 1.5f));
                    }
                } else {
                    animInfo.setEffectIndex(0);
                }
            }
        }
    }

    /**
     * Exciting emphasis effects use indices 26 to 30; an unknown tag sets 26 and reads nothing
     * else. Effects 28 and 30 read a period through parseSpeed instead of a speed, and 30 also
     * takes a colour.
     */
    private void parseExcitingEmphasis(Element gentleTypes, AnimationInfo animInfo) throws Exception {
        List effects = gentleTypes.elements();
        if (effects == null) {
            return;
        }
        int gentles = effects.size();
        Element gentle;
        String effect;
        for (int i = 0; i < gentles; i++) {
            gentle = (Element) effects.get(i);
            if(gentle != null){
                effect = gentle.getName();
                if ("爆炸_6BB9".equals(effect)) {
                    animInfo.setEffectIndex(26);
                    applyAnimationSpeed(gentle.attributeValue(COMMON_SPEED), animInfo);
                    String color = gentle.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }

                } else if ("波浪形_6BBC".equals(effect)) {
                    animInfo.setEffectIndex(27);
                    applyAnimationSpeed(gentle.attributeValue(COMMON_SPEED), animInfo);
                } else if ("加粗展示_6BBA".equals(effect)) {
                    animInfo.setEffectIndex(28);
                    String bolReveal = gentle.attributeValue("期间_6B98");
                    if (HtmlUtils.isNotEmpty(bolReveal)) {
                        animInfo.setPeriod(parseSpeed(bolReveal));
                    }
                } else if ("闪烁_6BBD".equals(effect)) {
                    animInfo.setEffectIndex(29);
                    applyAnimationSpeed(gentle.attributeValue(COMMON_SPEED), animInfo);
                } else if ("样式强调_6BBB".equals(effect)) {
                    animInfo.setEffectIndex(30);
                    String trembleForm = gentle.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(trembleForm)) {
                        Color c = ValueParser.parseColor(trembleForm);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                    String period = gentle.attributeValue("期间_6B98");
                    if (HtmlUtils.isNotEmpty(period)) {
                        animInfo.setPeriod(parseSpeed(period));
                    }
                } else {
                    animInfo.setEffectIndex(26);
                }
            }
        }
    }

    /**
     * Moderate emphasis effects use indices 22 to 25. The first three also take a colour, effect
     * 25 reads only speed, and an unknown tag sets 22 and reads nothing.
     */
    private void parseGentleEmphasis(Element gentleTypes, AnimationInfo animInfo) throws Exception {
        List gentleEffects = gentleTypes.elements();
        if (gentleEffects == null) {
            return;
        }
        int gentles = gentleEffects.size();
        Element gentleEffect;
        String effect;
        for (int i = 0; i < gentles; i++) {
            gentleEffect = (Element) gentleEffects.get(i);
            if(gentleEffect != null){
                effect = gentleEffect.getName();
                if ("彩色延伸_6BB5".equals(effect)) {
                    animInfo.setEffectIndex(22);
                    applyAnimationSpeed(gentleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = gentleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                } else if ("跷跷板_6BB7".equals(effect)) {
                    animInfo.setEffectIndex(23);
                    applyAnimationSpeed(gentleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = gentleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                } else if ("闪动_6BB6".equals(effect)) {
                    animInfo.setEffectIndex(24);
                    applyAnimationSpeed(gentleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = gentleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                } else if ("闪现_6BB8".equals(effect)) {
                    animInfo.setEffectIndex(25);
                    applyAnimationSpeed(gentleEffect.attributeValue(COMMON_SPEED), animInfo);
                } else {
                    animInfo.setEffectIndex(22);
                }

            }
        }
    }

    /**
     * Subtle emphasis effects use indices 9 to 21. Effects that take a colour read speed and
     * colour themselves and continue; the plain ones fall through to the shared speed read at the
     * end of the loop body; an unknown tag sets 9 and skips it.
     */
    private void parseSubtleEmphasis(Element subtleTypes, AnimationInfo animInfo) throws Exception {
        List subtleEffects = subtleTypes.elements();
        if (subtleEffects == null) {
            return;
        }
        int subtles = subtleEffects.size();
        Element subtleEffect;
        String effect;
        for (int i = 0; i < subtles; i++) {
            subtleEffect = (Element) subtleEffects.get(i);
            if(subtleEffect != null){
                effect = subtleEffect.getName();
                if ("变淡_6BA7".equals(effect)) {
                    animInfo.setEffectIndex(9);
                } else if ("补色_6BAE".equals(effect)) {
                    animInfo.setEffectIndex(10);
                } else if ("补色2_6BA8".equals(effect)) {
                    animInfo.setEffectIndex(11);
                } else if ("不饱和_6BAF".equals(effect)) {
                    animInfo.setEffectIndex(12);
                } else if ("彩色波纹_6BA9".equals(effect)) {
                    animInfo.setEffectIndex(13);
                    applyAnimationSpeed(subtleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = subtleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                    continue;
                } else if ("垂直突出显示_6BB0".equals(effect)) {
                    animInfo.setEffectIndex(14);
                    applyAnimationSpeed(subtleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = subtleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                    continue;
                } else if ("对比色_6BAA".equals(effect)) {
                    animInfo.setEffectIndex(15);
                } else if ("忽明忽暗_6BB2".equals(effect)) {
                    animInfo.setEffectIndex(16);
                } else if ("混色_6BAB".equals(effect)) {
                    animInfo.setEffectIndex(17);
                    applyAnimationSpeed(subtleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = subtleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                    continue;
                } else if ("加粗闪烁_6BB3".equals(effect)) {
                    animInfo.setEffectIndex(18);
                } else if ("加深_6BAC".equals(effect)) {
                    animInfo.setEffectIndex(19);
                } else if ("添加下划线_6BB4".equals(effect)) {
                    animInfo.setEffectIndex(20);
                } else if ("着色_6BAD".equals(effect)) {
                    animInfo.setEffectIndex(21);
                    applyAnimationSpeed(subtleEffect.attributeValue(COMMON_SPEED), animInfo);
                    String color = subtleEffect.attributeValue(COMMON_COLOR);
                    if (HtmlUtils.isNotEmpty(color)) {
                        Color c = ValueParser.parseColor(color);
                        if (c != null) {
                            animInfo.setEmphColor(c.getRGB());
                        }
                    }
                    continue;
                } else {
                    animInfo.setEffectIndex(9);
                    continue;
                }
                // Reached only by the plain effects 9 to 12, 15, 16 and 18 to 20.
                String speed = subtleEffect.attributeValue(COMMON_SPEED);
                applyAnimationSpeed(speed, animInfo);
            }
        }
    }

    /**
     * Hands entrance groups to readers with separate index ranges: the first group to
     * parseEntranceEffects2 (0 to 18), the second to parseFadeEffects (19 to 22), the third to
     * parseExitEffects (23 to 34) and the fourth to parseEmphasisEffects2 (35 to 51).
     */
    private void parseEntranceEffects(Element entranceEffect, AnimationInfo animInfo) throws Exception {
        List types = entranceEffect.elements();
        if (types == null) {
            return;
        }

        int subs = types.size();
        Element type;
        String name;
        for (int i = 0; i < subs; i++) {
            type = (Element) types.get(i);
            if(type != null){
                name = type.getName();
                if (ENTRANCE_BASIC.equals(name)) {
                    parseEntranceEffects2(type, animInfo);
                } else if (ENTRANCE_SUBTLE.equals(name)) {
                    parseFadeEffects(type, animInfo);
                } else if (ENTRANCE_MODERATE.equals(name)) {
                    parseExitEffects(type, animInfo);
                } else if (ENTRANCE_EXCITING.equals(name)) {
                    parseEmphasisEffects2(type, animInfo);
                }
            }
        }
    }

	/**
	 * First entrance group, indices 0 to 18. Most tags read speed, then a direction mapped to an
	 * effect style; an empty or unmatched direction leaves the style as it was. An unknown tag
	 * sets 0 and reads nothing else.
	 */
	private void parseEntranceEffects2(Element parent, AnimationInfo animationInfo) throws Exception {
		List<Element> effects = parent.elements();
		if (effects == null) {
			return;
		}
		String effectName = null;
		Element subEffect = null;
		String value = null;
		int len = effects.size();
		for (int i = 0; i < len; i++) {
			subEffect = effects.get(i);
			if (subEffect != null) {

				effectName = subEffect.getName();
				if ("百叶窗_6B43".equals(effectName)) {
					animationInfo.setEffectIndex(0);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B45");
					// Here and for effect 15 a style is always written: "vertical" gives 1,
					// anything else, including a missing attribute, gives 0.
					if ("vertical".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else {
						animationInfo.setEffectStyle(0);
					}
				} else if ("擦除_6B57".equals(effectName)) {
					animationInfo.setEffectIndex(1);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B58");
					// Effects 1, 5 and 11 accept the first four DIRECTION_NAMES as styles 0 to 3;
					// effect 3 accepts all eight.
					if (HtmlUtils.isNotEmpty(value)) {
						if (ExportConstants.DIRECTION_NAMES[0].equalsIgnoreCase(value)) {
							animationInfo.setEffectStyle(0);
						} else if (ExportConstants.DIRECTION_NAMES[1].equalsIgnoreCase(value)) {
							animationInfo.setEffectStyle(1);
						} else if (ExportConstants.DIRECTION_NAMES[2].equalsIgnoreCase(value)) {
							animationInfo.setEffectStyle(2);
						} else if (ExportConstants.DIRECTION_NAMES[3].equalsIgnoreCase(value)) {
							animationInfo.setEffectStyle(3);
						}
					}
				} else if ("出现_6B46".equals(effectName)) {
					// Effects 2 and 16 read neither speed nor direction.
					animationInfo.setEffectIndex(2);
				} else if ("飞入_6B59".equals(effectName)) {
					animationInfo.setEffectIndex(3);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B5A");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if (ExportConstants.DIRECTION_NAMES[0].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if (ExportConstants.DIRECTION_NAMES[1].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if (ExportConstants.DIRECTION_NAMES[2].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if (ExportConstants.DIRECTION_NAMES[3].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					} else if (ExportConstants.DIRECTION_NAMES[4].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(4);
					} else if (ExportConstants.DIRECTION_NAMES[5].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(5);
					} else if (ExportConstants.DIRECTION_NAMES[6].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(6);
					} else if (ExportConstants.DIRECTION_NAMES[7].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(7);
					}
				} else if ("盒状_6B47".equals(effectName)) {
					animationInfo.setEffectIndex(4);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B48");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("in".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("out".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					}
				} else if ("缓慢进入_6B5B".equals(effectName)) {
					animationInfo.setEffectIndex(5);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B58");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if (ExportConstants.DIRECTION_NAMES[0].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if (ExportConstants.DIRECTION_NAMES[1].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if (ExportConstants.DIRECTION_NAMES[2].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if (ExportConstants.DIRECTION_NAMES[3].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					}

				} else if ("阶梯状_6B49".equals(effectName)) {
					animationInfo.setEffectIndex(6);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B4A");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("left-down".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("left-up".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if ("right-down".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if ("right-up".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					}
				} else if ("菱形_6B5D".equals(effectName)) {
					animationInfo.setEffectIndex(7);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B48");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("in".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("out".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					}
				} else if ("轮子_6B4B".equals(effectName)) {
					animationInfo.setEffectIndex(8);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("轮辐_6B4D");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					// Spoke counts 1, 2, 3, 4 and 8 give styles 0 to 4; any other count leaves the
					// style.
					if ("1".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("2".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if ("3".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if ("4".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					} else if ("8".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(4);
					}
				} else if ("劈裂_6B5E".equals(effectName)) {
					animationInfo.setEffectIndex(9);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B5F");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("horizontal-in".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("vertical-in".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if ("horizontal-out".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if ("vertical-out".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					}
				} else if ("棋盘_6B4E".equals(effectName)) {
					animationInfo.setEffectIndex(10);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B50");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("across".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("down".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					}
				} else if ("切入_6B60".equals(effectName)) {
					animationInfo.setEffectIndex(11);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B58");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if (ExportConstants.DIRECTION_NAMES[0].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if (ExportConstants.DIRECTION_NAMES[1].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if (ExportConstants.DIRECTION_NAMES[2].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if (ExportConstants.DIRECTION_NAMES[3].equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					}

				} else if ("闪烁一次_6B51".equals(effectName)) {
					animationInfo.setEffectIndex(12);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
				} else if ("扇形展开_6B61".equals(effectName)) {
					animationInfo.setEffectIndex(13);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
				} else if ("十字形扩展_6B53".equals(effectName)) {
					animationInfo.setEffectIndex(14);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B48");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("in".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("out".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					}
				} else if ("随机线条_6B62".equals(effectName)) {
					animationInfo.setEffectIndex(15);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B45");
					if ("vertical".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else {
						animationInfo.setEffectStyle(0);
					}
				} else if ("随机效果_6B55".equals(effectName)) {
					animationInfo.setEffectIndex(16);
				} else if ("向内溶解_6B64".equals(effectName)) {
					animationInfo.setEffectIndex(17);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
				} else if ("圆形扩展_6B56".equals(effectName)) {
					animationInfo.setEffectIndex(18);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B48");
					if (HtmlUtils.isNotEmpty(value)) {
						if ("in".equalsIgnoreCase(value)) {
							animationInfo.setEffectStyle(0);
						} else if ("out".equalsIgnoreCase(value)) {
							animationInfo.setEffectStyle(1);
						}
					}
				} else {
					animationInfo.setEffectIndex(0);
				}

			}
		}
	}

	/**
	 * Fourth entrance group, indices 35 to 51. Every known tag except 49 reads speed after the
	 * chain; 49 reads speed and a style ("vertical" gives 1, else 0) itself and continues early.
	 * An unknown tag sets 35 without reading a speed.
	 */
	private void parseEmphasisEffects2(Element parent, AnimationInfo animationInfo) throws Exception {
		List<Element> effects = parent.elements();
		if (effects == null) {
			return;
		}
		String effectName = null;
		Element subEffect = null;
		String value = null;
		int len = effects.size();
		for (int i = 0; i < len; i++) {
			subEffect = effects.get(i);
			if (subEffect != null) {

				effectName = subEffect.getName();
				if ("弹跳_6B7D".equals(effectName)) {
					animationInfo.setEffectIndex(35);
				} else if ("放大_6B89".equals(effectName)) {
					animationInfo.setEffectIndex(36);
				} else if ("飞旋_6B7E".equals(effectName)) {
					animationInfo.setEffectIndex(37);
				} else if ("浮动_6B8A".equals(effectName)) {
					animationInfo.setEffectIndex(38);
				} else if ("光速_6B7F".equals(effectName)) {
					animationInfo.setEffectIndex(39);
				} else if ("滑翔_6B8B".equals(effectName)) {
					animationInfo.setEffectIndex(40);
				} else if ("挥舞式_6B80".equals(effectName)) {
					animationInfo.setEffectIndex(41);
				} else if ("挥舞_6B8C".equals(effectName)) {
					animationInfo.setEffectIndex(42);
				} else if ("空翻_6B81".equals(effectName)) {
					animationInfo.setEffectIndex(43);
				} else if ("螺旋飞入_6B8D".equals(effectName)) {
					animationInfo.setEffectIndex(44);
				} else if ("曲线向上_6B82".equals(effectName)) {
					animationInfo.setEffectIndex(45);
				} else if ("投掷_6B8E".equals(effectName)) {
					animationInfo.setEffectIndex(46);
				} else if ("玩具风车_6B83".equals(effectName)) {
					animationInfo.setEffectIndex(47);
				} else if ("线形_6B8F".equals(effectName)) {
					animationInfo.setEffectIndex(48);
				} else if ("旋转_6B84".equals(effectName)) {
					animationInfo.setEffectIndex(49);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B45");
					if ("vertical".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else {
						animationInfo.setEffectStyle(0);
					}
					continue;
				} else if ("折叠_6B90".equals(effectName)) {
					animationInfo.setEffectIndex(50);
				} else if ("字幕式_6B87".equals(effectName)) {
					animationInfo.setEffectIndex(51);
				} else {
					// unknown effects fall back to the first index and keep the current speed
					animationInfo.setEffectIndex(35);
					continue;
				}
				applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);

			}
		}
	}

	/**
	 * Third entrance group, indices 23 to 34. Effects 27 and 29 read speed and a direction style
	 * themselves and continue; the others read only speed after the chain. An unknown tag sets 23
	 * without a speed.
	 */
	private void parseExitEffects(Element parent, AnimationInfo animationInfo) throws Exception {
		List<Element> effects = parent.elements();
		if (effects == null) {
			return;
		}
		String effectName = null;
		Element subEffect = null;
		String value = null;
		int len = effects.size();
		for (int i = 0; i < len; i++) {
			subEffect = effects.get(i);
			if (subEffect != null) {

				effectName = subEffect.getName();
				if ("翻转时由远及近_6B6E".equals(effectName)) {
					animationInfo.setEffectIndex(23);
				} else if ("回旋_6B75".equals(effectName)) {
					animationInfo.setEffectIndex(24);
				} else if ("渐入_6B6F".equals(effectName)) {
					animationInfo.setEffectIndex(25);
				} else if ("上升_6B76".equals(effectName)) {
					animationInfo.setEffectIndex(26);
				} else if ("伸展_6B70".equals(effectName)) {
					// Five directions give styles 0 to 4; an empty direction skips the rest with
					// no style change.
					animationInfo.setEffectIndex(27);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B71");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("across".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("from-bottom".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if ("from-left".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if ("from-right".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					} else if ("from-top".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(4);
					}
					continue;
				} else if ("升起_6B77".equals(effectName)) {
					animationInfo.setEffectIndex(28);
				} else if ("缩放_6B72".equals(effectName)) {
					// Six zoom directions give styles 0 to 5; other text leaves the style.
					animationInfo.setEffectIndex(29);
					applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);
					value = subEffect.attributeValue("方向_6B73");
					if (!HtmlUtils.isNotEmpty(value)) {
						continue;
					}
					if ("in".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(0);
					} else if ("in-from-screen-center".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(1);
					} else if ("in-slightly".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(2);
					} else if ("out".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(3);
					} else if ("out-from-screen-bottom".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(4);
					} else if ("out-slightly".equalsIgnoreCase(value)) {
						animationInfo.setEffectStyle(5);
					}
					continue;
				} else if ("下降_6B78".equals(effectName)) {
					animationInfo.setEffectIndex(30);
				} else if ("压缩_6B74".equals(effectName)) {
					animationInfo.setEffectIndex(31);
				} else if ("颜色打字机_6B79".equals(effectName)) {
					animationInfo.setEffectIndex(32);
				} else if ("展开_6B6B".equals(effectName)) {
					animationInfo.setEffectIndex(33);
				} else if ("中心旋转_6B7B".equals(effectName)) {
					animationInfo.setEffectIndex(34);
				} else {
					// unknown effects fall back to the first index and keep the current speed
					animationInfo.setEffectIndex(23);
					continue;
				}
				applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);

			}
		}
	}

	/**
	 * Second entrance group, indices 19 to 22, each reading only speed; an unknown tag sets 19
	 * without a speed.
	 */
	private void parseFadeEffects(Element parent, AnimationInfo animationInfo) throws Exception {
		List<Element> effects = parent.elements();
		if (effects == null) {
			return;
		}
		String effectName = null;
		Element subEffect = null;
		int len = effects.size();
		for (int i = 0; i < len; i++) {
			subEffect = effects.get(i);
			if (subEffect != null) {

				effectName = subEffect.getName();
				if ("渐变_6B67".equals(effectName)) {
					animationInfo.setEffectIndex(19);
				} else if ("渐变式回旋_6B69".equals(effectName)) {
					animationInfo.setEffectIndex(20);
				} else if ("渐变式缩放_6B6A".equals(effectName)) {
					animationInfo.setEffectIndex(21);
				} else if ("展开_6B6B".equals(effectName)) {
					animationInfo.setEffectIndex(22);
				} else {
					// unknown effects fall back to the first index and keep the current speed
					animationInfo.setEffectIndex(19);
					continue;
				}
				applyAnimationSpeed(subEffect.attributeValue("速度_6B44"), animationInfo);

			}
		}
	}

    /**
     * Next free column of master row 101. Slide and title masters each take one, so a title master
     * that directly follows its slide master sits in the next column.
     */
    private int masterCount;

	/**
	 * Reads guide and grid settings. Each of the three flags is true only for "true" in any case
	 * and false otherwise, including a missing attribute.
	 */
	private void loadGuideSettings(Element parentElement){
		try {
			String text = parentElement.attributeValue("\u662f\u5426\u663e\u793a\u53c2\u8003\u7ebf_C600");
			if("true".equalsIgnoreCase(text)){
				presentation.setShowGuide(true);
			} else {
				presentation.setShowGuide(false);
			}
			text = parentElement.attributeValue("\u5bf9\u8c61\u662f\u5426\u5bf9\u9f50\u7ed8\u56fe\u7f51\u683c_C601");
			if("true".equalsIgnoreCase(text)){
				presentation.setGridAlign(true);
			} else {
				presentation.setGridAlign(false);
			}
			text = parentElement.attributeValue("\u662f\u5426\u663e\u793a\u7ed8\u56fe\u7f51\u683c_C602");
			if("true".equalsIgnoreCase(text)){
				presentation.setShowGrid(true);
			} else {
				presentation.setShowGrid(false);
			}
			// The spacing is converted into centimetres: millimetres divided by 10, points times
			// 0.035278, inches times 2.5398128; any other lengthUnit keeps the number as read.
			// Example: 36 pt gives about 1.27.
			float gridSpace = NumberUtil2.parseFloat(parentElement.attributeValue("\u7ed8\u56fe\u7f51\u683c\u95f4\u8ddd_C603"), 0);
			if ("mm".equals(lengthUnit)) {
				gridSpace = gridSpace / 10;
			} else if ("pt".equals(lengthUnit)) {
				gridSpace *= 0.035278F;
			} else if ("inch".equals(lengthUnit)) {
				gridSpace *= 2.5398128F;
			}
			double dg = gridSpace;
			// Only spacings from 0.1 to 5.079 are stored; a value outside that range, including 0,
			// keeps the presentation's current spacing.
			if (dg >= 0.1 && dg <= 5.079) {
				presentation.setGridSpace(gridSpace);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts the children of the header/footer set: elements of the first kind with a non-empty id
	 * go into footerElements for later lookup by reference, and the element of the second kind is
	 * kept in noteMasterElement. Exceptions are printed and stop the scan.
	 */
	private void loadSlideElements(Element parentElement){
		try {
			List elementList = parentElement.elements();
			if (elementList == null) {
				return;
			}

			final int count = elementList.size();
			for (int i = 0; i < count; i++) {

				Element element = (Element) elementList.get(i);
				if (element == null) {
					continue;
				}
				String elementName = element.getName();

				if ("\u5e7b\u706f\u7247_B641".equals(elementName)) {
					String id = element.attributeValue("\u6807\u8bc6\u7b26_B646");
					if (HtmlUtils.isNotEmpty(id)) {
						if (footerElements == null) {
							footerElements = new Hashtable<>();
						}
						footerElements.put(id, element);
					}
				} else if ("\u8bb2\u4e49\u548c\u5907\u6ce8_B64C".equals(elementName)) {
					noteMasterElement = element;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads last-view settings. The view type picks view index 0, 3, 5, 7, 8 or 9, or 0 again for
	 * entry 6, and every type element also sets the outline tab index, which is 1 except after
	 * entry 6, where it is 0.
	 */
	private void loadOutlineSettings(Element parentElement){

		try {
			List elementList = parentElement.elements();
			if (elementList == null) {
				return;
			}

			final int count = elementList.size();
			int layoutIndex = 1;
			for (int i = 0; i < count; i++) {

				Element element = (Element) elementList.get(i);
				if (element == null) {
					continue;
				}
				String elementName = element.getName();

				if ("\u7c7b\u578b_B63A".equals(elementName)) {
					String text = element.getText();
					String[] viewTypes = ExportConstants.VIEW_TYPES;
					if(viewTypes[0].equalsIgnoreCase(text)){
						presentation.setViewIndex(0);
					} else if(viewTypes[1].equalsIgnoreCase(text)){
						presentation.setViewIndex(3);
					} else if(viewTypes[2].equalsIgnoreCase(text)){
						presentation.setViewIndex(5);
					} else if(viewTypes[3].equalsIgnoreCase(text)){
						presentation.setViewIndex(7);
					} else if(viewTypes[4].equalsIgnoreCase(text)){
						presentation.setViewIndex(8);
					} else if(viewTypes[5].equalsIgnoreCase(text)){
						presentation.setViewIndex(9);
					} else if(viewTypes[6].equalsIgnoreCase(text)){
						presentation.setViewIndex(0);
						layoutIndex = 0;
					}
					presentation.setOutlineTabIndex(layoutIndex);
				} else if("\u662f\u5426\u4e3a\u7f29\u7565\u56fe_B63B".equals(elementName)){
					String text = element.getText();
					if("true".equalsIgnoreCase(text)){
						presentation.setIsOutlineHide(true);
					} else {
						presentation.setIsOutlineHide(false);
					}
				} else if("\u5206\u9694\u680f\u4f4d\u7f6e_B63C".equals(elementName)){

					// Split positions are percentages: "30" becomes 0.3. After entry 6 of the view
					// type they go to the plain split setters, otherwise to the sort setters;
					// since layoutIndex only changes when the type element is met, the type must
					// come before the split element in the document to take effect.
					float vSplitScale = NumberUtil2.parseFloat(element.attributeValue("\u5782\u76f4_B63D"), 0.0f) / 100;
					if (layoutIndex == 0) {
						presentation.setVSplitScale(vSplitScale);
					} else {
						presentation.setSortVSplitScale(vSplitScale);
					}
					float hSplitScale = NumberUtil2.parseFloat(element.attributeValue("\u6c34\u5e73_B63E"), 0.0f) / 100;
					if (layoutIndex == 0) {
						presentation.setHSplitScale(hSplitScale);
					} else {
						presentation.setSortHSplitScale(hSplitScale);
					}

				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Builds one SlideLayout per layout element with a non-empty id and files it under that id;
	 * elements without an id are skipped.
	 */
	private void loadSlideLayouts(Element parentElement){
		try {
			List elementList = parentElement.elements();
			if (elementList == null) {
				return;
			}

			final int count = elementList.size();
			for (int i = 0; i < count; i++) {

				Element element = (Element) elementList.get(i);
				if (element == null) {
					continue;
				}
				String elementName = element.getName();

				if ("\u9875\u9762\u7248\u5f0f_B652".equals(elementName)) {

					SlideLayout slideLayout = new SlideLayout();

					String layoutId = element.attributeValue("\u6807\u8bc6\u7b26_6B0D");
					if (HtmlUtils.isNotEmpty(layoutId)) {

						Element subElement = element.element("\u5e03\u5c40\u7c7b\u578b_6BE2");
						String value = null;
						if(subElement != null){
							value = subElement.getText();
						}
						// A missing layout type element gives null, which mapLayoutType turns into
						// 16.
						slideLayout.setLayoutType(mapLayoutType(value));

						// The anchor child only decides whether to scan; readHolderTypes then
						// walks all children of the layout element.
						subElement = element.element("\u951a\u70b9_C644");
						if(subElement != null){
							readHolderTypes(element, slideLayout);
						}
						// The table is sized by the number of children, an upper bound on the
						// layouts it can hold.
						if (slideLayouts == null) {
							slideLayouts = new Hashtable<>(count);
						}
						slideLayouts.put(layoutId, slideLayout);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds masters from the master set in document order. Slide masters get a column in row 101,
	 * colour schemes and a text style base; a title master pairs with the unpaired slide master
	 * before it; handout and notes masters go to fixed cells. Each accepted master's content is
	 * then read by loadMaster.
	 */
	private void loadMasters(Element parentElement){
		try {
			List elementList = parentElement.elements();
			if (elementList == null) {
				return;
			}
			final int count = elementList.size();
			// Column of the latest slide master still waiting for a title master; -1 means none,
			// so a title master with no unpaired slide master before it is skipped.
			int titleMasterCol = -1;

			Master master = null;
			// Becomes true once a slide master's footer reference has been applied; footer
			// references of later slide masters are then ignored.
			boolean existComments = false;
			for (int i = 0; i < count; i++) {

				Element element = (Element) elementList.get(i);
				if (element == null) {
					continue;
				}
				String elementName = element.getName();

				if ("\u6bcd\u7248_6C0D".equals(elementName)) {

					String masterId = element.attributeValue("\u6807\u8bc6\u7b26_6BE8");
					if (HtmlUtils.isNotEmpty(masterId)) {
						String masterName = element.attributeValue("\u540d\u79f0_6BE9");
						// A null kind reads as 1, the title master case; any unmatched value gives
						// -1 and the element is skipped.
						int type = mapTextDirection(element.attributeValue("\u7c7b\u578b_6BEA"));
						if (type == -1) {
							continue;
						}
						// 0: slide master, 1: title master, 2: handout master, 3: note master
						switch (type) {
							case 0:
								SlideMaster slideMaster = new SlideMaster();
								master = slideMaster;
								master.setParent(presentation);
								master.setSheet(sheet);
								master.setCol(masterCount);
								titleMasterCol = masterCount;
								loadColorSchemes(slideMaster);
								if (HtmlUtils.isNotEmpty(masterName)) {
									slideMaster.setMasterName(masterName);
								}

								// only the first referenced header/footer element is read
								String refId = element.attributeValue("\u9875\u7709\u9875\u811a\u5f15\u7528_6C16");
								if(HtmlUtils.isNotEmpty(refId) && footerElements != null && !existComments){
									Element sub = footerElements.get(refId);
									if(sub != null){
										readDateTimeAndFooter(sub, null);
										existComments = true;
									}
								}

								// Base = ++textStyleCount * 18: the first slide master gets 18,
								// the second 36. currentTextStyle follows it so loadMaster writes
								// this master's paragraph styles into its own slots.
								slideMaster.setTextStyle((currentTextStyle = (++textStyleCount) * 18));
								attachCells.setCellObjectForFC(101, masterCount++, master);
								if (masterMap == null) {
									masterMap = new HashMap<>();
								}
								masterMap.put(masterId, master);
								break;

							case 1:
								// continue here leaves the switch and moves on to the next element
								// of the loop, so no master object is built.
								if(titleMasterCol == -1){
									continue;
								}
								TitleMaster titleMaster = new TitleMaster();
								master = titleMaster;
								master.setParent(presentation);
								master.setSheet(sheet);
								master.setCol(masterCount);
								attachCells.setCellObjectForFC(101, masterCount++, master);
								if (masterMap == null) {
									masterMap = new HashMap<>();
								}
								masterMap.put(masterId, master);
								// The paired slide master is read back from row 101. The title
								// master shares its text style base, and titleMasterCol is reset
								// so a second title master for the same slide master is skipped.
								MainMaster mainMaster = (SlideMaster) attachCells.getCellObjectForFC(101, titleMasterCol);
								titleMaster.setPairMaster(mainMaster);
								currentTextStyle = mainMaster.getTextStyle();
								titleMasterCol = -1;
								break;
							// The handout master always takes cell (100, 1) and is not put in
							// masterMap, so no reference can select it.
							case 2:

								HandoutMaster handOutMaster = new HandoutMaster();
								master = handOutMaster;
								master.setParent(presentation);
								master.setSheet(sheet);
								master.setCol(0);
								attachCells.setCellObjectForFC(100, 1, master);
								currentTextStyle = 0;
								break;
							// The notes master takes cell (103, 0), starts with every header and
							// footer item hidden, and is kept in noteMaster for colour scheme
							// fallback; readNoteMaster later sets the items from
							// noteMasterElement.
							case 3:

								NoteMaster notesMaster = new NoteMaster();
								master = notesMaster;
								master.setParent(presentation);
								master.setSheet(sheet);
								master.setCol(1);
								master.setShowDateTime(false);
								master.setShowFooter(false);
								master.setShowHeader(false);
								master.setShowNumber(false);
								attachCells.setCellObjectForFC(103, 0, master);
								noteMaster = notesMaster;
								if (masterMap == null) {
									masterMap = new HashMap<>();
								}
								masterMap.put(masterId, master);
								currentTextStyle = 9;
								break;
						}
						loadMaster(element, master);
						SlideRecordReader.setMasterHolderLibs(master, master.getModelType(), shape);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the notes page of one slide: stored at (105, slideId), read with its anchors and
	 * background, filled through applyPendingElements, and its placeholder of type 12 then
	 * supplies the slide's note range. Without that placeholder or its TextObject the slide's note
	 * is not set.
	 */
	private void loadNote(Element parentElement, BasicSlide slide, int slideId){
		try {

			// Notes text uses style base 9 for the placeholder text written below; the field keeps
			// 9 until the next slide copies its master's base.
			currentTextStyle = 9;

			NotePage notePage = new NotePage();
			notePage.setParent(presentation);
			notePage.setSheet(sheet);
			notePage.setCol(slideId);

			// An unknown or missing notes master reference leaves the page without a master;
			// getEffectiveColorScheme can still fall back to noteMaster for the colours.
			String masterId = parentElement.attributeValue("\u5907\u6ce8\u6bcd\u7248\u5f15\u7528_6B2D");
			if (masterMap != null && masterMap.get(masterId) != null) {
				notePage.setMaster((NoteMaster) masterMap.get(masterId));
			}

			attachCells.setCellObjectForFC(105, slideId, notePage);

			// Taken once, before the anchors are read, and used for all placeholder text on this
			// page.
			int effectPosition = getEffectiveColorScheme(notePage);

			List elementList = parentElement.elements();
			if (elementList == null) {
				return;
			}

			final int count = elementList.size();

			for (int i = 0; i < count; i++) {

				Element element = (Element) elementList.get(i);
				if (element == null) {
					continue;
				}
				String elementName = element.getName();
				if ("\u951a\u70b9_C644".equals(elementName)) {
					((PlaceholderShapeReader) drawingModel).readShape(element, notePage, false);
				} else if ("\u80cc\u666f_6B2C".equals(elementName)) {
					notePage.setFill(((PlaceholderShapeReader) drawingModel).readShapeAt(element, notePage.getSharedAttrLib(), 268435479, notePage.getFill()));
				}
			}

			applyPendingElements(effectPosition);

			ShapeObject shp = notePage.getHolder(12);
			if (shp == null) {
				return;
			}
			TextObject textObj = (TextObject) shp.getDataByPointer();
			if (textObj == null) {
				return;
			}
			slide.setNote(textObj.getRange());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Chooses a style slot and a flag for a placeholder without body content, then writes one
	 * empty paragraph through addParagraphElement. The flag goes in as that method's inCell
	 * argument, so types 13 and 15 get an outline row and the others a paragraph of their own.
	 * Unlisted types get no text at all.
	 */
	private void applyTextStyle(ShapeObject holder, int col, int objectCode){
		boolean bullet = false;
		// Example with currentTextStyle 18: types 2, 14 and 18 use 28; 10 and 16 use 19; 3 and 15
		// use 18; 1 and 13 use 27; 6 to 9 use 1.
		int styleCategory = 0;
		// Type 0 counts only for objects of type 7 or connectors; those share slot 1 with types 6
		// to 9.
		if ((objectCode == 0 && (holder.getObjectType() == 7 || ShapeAttributeUtils.isConnector(holder.getShapeType()))) ||
				objectCode == 6 || objectCode == 8 || objectCode == 7 || objectCode == 9) {
			styleCategory = 1;
			bullet = false;
		} else if ((objectCode == 5 || objectCode == 12) && holder.getDataByPointer() == null) {
			// Types 5 and 12 use slot 10 only when the shape has no editor yet; with an editor
			// they match no later test and return without text.
			styleCategory = 10;
			bullet = false;
		} else if (objectCode == 14 || objectCode == 2 || objectCode == 18) {
			styleCategory = 10 + currentTextStyle;
			bullet = false;
		} else if (objectCode == 16 || objectCode == 10) {
			styleCategory = 1 + currentTextStyle;
			bullet = false;
		} else if (objectCode == 15) {
			styleCategory = currentTextStyle;
			bullet = true;
		} else if (objectCode == 3) {
			styleCategory = currentTextStyle;
			bullet = false;
		} else if(objectCode == 13){
			styleCategory = currentTextStyle + 9;
			bullet = true;
		} else if(objectCode == 1){
			styleCategory = currentTextStyle + 9;
			bullet = false;
		} else {
			return;
		}
		addParagraphElement(holder, styleCategory, bullet, col, objectCode);
	}

	/**
	 * Hands the exit groups to their readers: the first to readTransitionEffects (0 to 18), the
	 * second to readEffectElements (19 to 22), the third to readStyleEffects (23 to 34) and the
	 * fourth to readEmphasisEffects (35 to 51).
	 */
	private void loadAnimation(Element parentElement, AnimationInfo aniObj) throws Exception {
		List elementList = parentElement.elements();
		if (elementList == null) {
			return;
		}
		final int count = elementList.size();

		for (int i = 0; i < count; i++) {

			Element element = (Element) elementList.get(i);
			if (element == null) {
				continue;
			}
			String elementName = element.getName();
			if ("\u57fa\u672c\u578b_6C23".equals(elementName)) {
				readTransitionEffects(element, aniObj);
			} else if ("\u7ec6\u5fae\u578b_6C24".equals(elementName)) {
				readEffectElements(element, aniObj);
			} else if ("\u6e29\u548c\u578b_6C25".equals(elementName)) {
				readStyleEffects(element, aniObj);
			} else if ("\u534e\u4e3d\u578b_6C26".equals(elementName)) {
				readEmphasisEffects(element, aniObj);
			}
		}
	}

	
	/**
	 * Tag and attribute names used by readTransitionEffects for the first exit group.
	 */
	private static final String TAG_ARRAY_BOX = "百叶窗_6B43";

	private static final String TAG_ARRAY_CHECKERBOARD = "棋盘_6B4E";

	private static final String TAG_ARRAY_WIPE = "擦除_6B57";

	private static final String TAG_ARRAY_COVER = "盒状_6B47";

	private static final String TAG_ARRAY_LEVEL_CURTAIN = "切出_6BC4";

	private static final String TAG_ARRAY_SLOWLY_MOVE = "缓慢移出_6BC1";

	private static final String TAG_ARRAY_SPLIT = "劈裂_6B5E";

	private static final String TAG_ARRAY_FADE = "飞出_6BBF";

	private static final String TAG_ARRAY_DIAMOND = "菱形_6B5D";

	private static final String TAG_ARRAY_WHEEL = "轮子_6B4B";

	private static final String TAG_ARRAY_BLINK = "扇形展开_6B61";

	private static final String TAG_ARRAY_KT_EXTEND = "十字形扩展_6B53";

	private static final String TAG_ARRAY_RANDOM_LINE = "随机线条_6B62";

	private static final String TAG_ARRAY_BLINDS = "随机效果_6B55";

	private static final String TAG_ARRAY_DISSOLVEOUT = "向外溶解_6BC5";

	private static final String TAG_ARRAY_DISAPPEAR = "消失_6BC7";

	private static final String TAG_ARRAY_YR_EXTEND = "圆形扩展_6B56";

	private static final String ATTRIBUTE_RANDOM_EFFECT_DIRECTION = "方向_6B45";

	private static final String ATTRIBUTE_TEXT_EFFECT_DIRECTION = "方向_6B48";

	private static final String ATTRIBUTE_ARRAY_BOX_DIRECTION = "方向_6BC0";

	private static final String ATTRIBUTE_TEXT_LATTICE_DIRECTION = "方向_6B4A";

	private static final String ATTRIBUTE_LATTICE_DIRECTION = "方向_6B50";

	
	private static final String ATTRIBUTE_EFFECTS_SPEED = "速度_6B44";

    
    /**
     * First exit group, indices 0 to 18. Most tags read speed and an optional direction style;
     * unmatched direction text leaves the style. Effects 15 and 17 set only the index, and an
     * unknown tag sets 0.
     */
    private void readTransitionEffects(Element element , AnimationInfo animationInfo) throws Exception {
        List<Element> list = element.elements();
        if (list == null) return;
        
        int count = list.size();
        for(int i = 0; i < count; i++){
            Element child = list.get(i);
            if(child == null) continue;
            
            String childName = child.getName();
            
            if(TAG_ARRAY_BOX.equals(childName)){
            	animationInfo.setEffectIndex(0);
            	 String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	 applyAnimationSpeed(speed, animationInfo);
                String direction = child.attributeValue(ATTRIBUTE_RANDOM_EFFECT_DIRECTION);
                // Here and for effect 14 a style is always written: "vertical" gives 1, anything
                // else 0.
                if("vertical".equalsIgnoreCase(direction)) {
                	animationInfo.setEffectStyle(1);
                } else {
                	animationInfo.setEffectStyle(0);
                }
            }else if(TAG_ARRAY_WIPE.equals(childName)){//擦除
            	animationInfo.setEffectIndex(1);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue("方向_6B58");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("from-bottom".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("from-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("from-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("from-top".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}
            	}
            }else if(TAG_ARRAY_FADE.equals(childName)){//飞出
            	// Eight outward directions give styles 0 to 7 in the order tested.
            	animationInfo.setEffectIndex(2);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_ARRAY_BOX_DIRECTION);
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("to-bottom".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("to-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("to-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("to-top".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}else if("to-bottom-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(4);
            		}else if("to-bottom-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(5);
            		}else if("to-top-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(6);
            		}else if("to-top-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(7);
            		}
            	}
            }else if(TAG_ARRAY_COVER.equals(childName)){//盒状
            	animationInfo.setEffectIndex(3);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_TEXT_EFFECT_DIRECTION);
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("in".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("out".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}
            	}
            }else if(TAG_ARRAY_SLOWLY_MOVE.equals(childName)){//缓慢移出
            	animationInfo.setEffectIndex(4);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue("方向_6BC2");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("to-bottom".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("to-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("to-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("to-top".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}
            	}
            }else if("阶梯状_6B49".equals(childName)){//阶梯状
            	animationInfo.setEffectIndex(5);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_TEXT_LATTICE_DIRECTION);
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("left-down".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("left-up".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("right-down".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("right-up".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}
            	}
            }else if(TAG_ARRAY_DIAMOND.equals(childName)){//菱形
            	animationInfo.setEffectIndex(6);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_TEXT_EFFECT_DIRECTION);
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("in".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("out".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		} 
            	}
            }else if(TAG_ARRAY_WHEEL.equals(childName)){//轮子
            	animationInfo.setEffectIndex(7);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue("轮辐_6B4D");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("1".equals(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("2".equals(direction)){
            			animationInfo.setEffectStyle(1);
            		} else if ("3".equals(direction)) {
            			animationInfo.setEffectStyle(2);
            		} else if ("4".equals(direction)) {
            			animationInfo.setEffectStyle(3);
            		} else if ("8".equals(direction)) {
            			animationInfo.setEffectStyle(4);
            		} 
            	}
            }else if(TAG_ARRAY_SPLIT.equals(childName)){//劈裂
            	animationInfo.setEffectIndex(8);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue("方向_6B5F");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("horizontal-in".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("vertical-in".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("horizontal-out".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("vertical-out".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}
            	}
            }else if(TAG_ARRAY_CHECKERBOARD.equals(childName)){//棋盘
            	animationInfo.setEffectIndex(9);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_LATTICE_DIRECTION);
            	// The two accepted directions are "across" and "up".
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("across".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("up".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}
            	}
            }else if(TAG_ARRAY_LEVEL_CURTAIN.equals(childName)){//切出
            	animationInfo.setEffectIndex(10);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue("方向_6BC2");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("to-bottom".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("to-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("to-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("to-top".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}
            	}
            }else if("闪烁一次_6B51".equals(childName)){//闪烁一次
            	animationInfo.setEffectIndex(11);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            }else if(TAG_ARRAY_BLINK.equals(childName)){//扇形展开
            	animationInfo.setEffectIndex(12);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            }else if(TAG_ARRAY_KT_EXTEND.equals(childName)){//十字形扩展
            	animationInfo.setEffectIndex(13);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_TEXT_EFFECT_DIRECTION);
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("in".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("out".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}
            	}
            }else if(TAG_ARRAY_RANDOM_LINE.equals(childName)){//随机线条
            	animationInfo.setEffectIndex(14);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_RANDOM_EFFECT_DIRECTION);
            	if("vertical".equalsIgnoreCase(direction)) {
            		animationInfo.setEffectStyle(1);
            	}else{
            		animationInfo.setEffectStyle(0);
            	}
            }else if(TAG_ARRAY_BLINDS.equals(childName)){//随机效果
            	animationInfo.setEffectIndex(15);
            }else if(TAG_ARRAY_DISSOLVEOUT.equals(childName)){//向外溶解
            	animationInfo.setEffectIndex(16);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            }else if(TAG_ARRAY_DISAPPEAR.equals(childName)){//消失
            	animationInfo.setEffectIndex(17);
            }else if(TAG_ARRAY_YR_EXTEND.equals(childName)){//圆形扩展
            	animationInfo.setEffectIndex(18);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_TEXT_EFFECT_DIRECTION);
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("in".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("out".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}
            	}
            }
            else{
				animationInfo.setEffectIndex(0);
            }
        }
    }

    
    /**
     * Fourth exit group, indices 35 to 51. Every known tag except 49 reads speed after the chain;
     * 49 reads speed and a style ("vertical" gives 1, else 0) itself. An unknown tag sets 35
     * without a speed.
     */
    private void readEmphasisEffects(Element element , AnimationInfo animationInfo) throws Exception {
        List<Element> list = element.elements();
        if (list == null) return;
        
        int count = list.size();
        for(int i = 0; i < count; i++){
            Element child = list.get(i);
            if(child == null) continue;
            
            String childName = child.getName();
            
            if("弹跳_6B7D".equals(childName)){
            	animationInfo.setEffectIndex(35);
            }else if("放大_6B89".equals(childName)){
				animationInfo.setEffectIndex(36);
			}else if("飞旋_6B7E".equals(childName)){
				animationInfo.setEffectIndex(37);
			}else if("浮动_6B8A".equals(childName)){
				animationInfo.setEffectIndex(38);
			}else if("光速_6B7F".equals(childName)){
				animationInfo.setEffectIndex(39);
			}else if("滑翔_6B8B".equals(childName)){
				animationInfo.setEffectIndex(40);
			}else if("挥鞭式_6B80".equals(childName)){
				animationInfo.setEffectIndex(41);
			} else if("挥舞_6B8C".equals(childName)){
				animationInfo.setEffectIndex(42);
			} else if("空翻_6B81".equals(childName)){
				animationInfo.setEffectIndex(43);
			} else if("螺旋飞出_6BCF".equals(childName)){
				animationInfo.setEffectIndex(44);
			} else if("投掷_6B8E".equals(childName)){
				animationInfo.setEffectIndex(45);
			} else if("玩具风车_6B83".equals(childName)){
				animationInfo.setEffectIndex(46);
			} else if("线形_6B8F".equals(childName)){
				animationInfo.setEffectIndex(47);
			} else if("向下曲线_6BD0".equals(childName)){
				animationInfo.setEffectIndex(48);
			} else if("旋转_6B84".equals(childName)){
            	animationInfo.setEffectIndex(49);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue(ATTRIBUTE_RANDOM_EFFECT_DIRECTION);
            	if("vertical".equalsIgnoreCase(direction)) {
            		animationInfo.setEffectStyle(1);
            	} else {
            		animationInfo.setEffectStyle(0);
            	} 
            	continue;
            }else if("折叠_6B90".equals(childName)){
				animationInfo.setEffectIndex(50);
			}else if("字幕式_6B87".equals(childName)){
				animationInfo.setEffectIndex(51);
			}else{
				// unknown effects fall back to the default without reading the speed
				animationInfo.setEffectIndex(35);
				continue;
			}
            String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
        	applyAnimationSpeed(speed, animationInfo);
        }
        
    }

    
    /**
     * Third exit group, indices 23 to 34. Every known tag reads speed; 29 also maps six zoom
     * directions, and 23 is reached by its own tag, which maps five directions. An unknown tag
     * sets 23 without a speed.
     */
    private void readStyleEffects(Element element , AnimationInfo animationInfo) throws Exception {
        List<Element> list = element.elements();
        if (list == null) return;
        
        int count = list.size();
        for(int i = 0; i < count; i++){
            Element child = list.get(i);
            if(child == null) continue;
            
            String childName = child.getName();
            
            if("翻转时由近及远_6BCB".equals(childName)){//翻转时由近及远
				animationInfo.setEffectIndex(24);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
			}else if("回旋_6B75".equals(childName)){
				animationInfo.setEffectIndex(25);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
			}else if("渐出_6BCC".equals(childName)){
				animationInfo.setEffectIndex(26);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
			}else if("上升_6B76".equals(childName)){
				animationInfo.setEffectIndex(27);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
			}else if("伸缩_6BCD".equals(childName)){
				animationInfo.setEffectIndex(28);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
			}else if("缩放_6B72".equals(childName)){
				animationInfo.setEffectIndex(29);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue("方向_E829");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("out".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("out-to-screen-center".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("out-slightly".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		} else if ("in".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(3);
            		} else if ("in-to-screen-bottom".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(4);
            		} else if ("in-slightly".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(5);
            		}
            	}
			}else if("下沉_6BCE".equals(childName)){
				animationInfo.setEffectIndex(30);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
			}else if("下降_6B78".equals(childName)){
				animationInfo.setEffectIndex(31);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
			}else if("颜色打字机_6B79".equals(childName)){
				animationInfo.setEffectIndex(32);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
			}else if("展开_6B6B".equals(childName)){
				animationInfo.setEffectIndex(33);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
			}else if("中心旋转_6B7B".equals(childName)){
				animationInfo.setEffectIndex(34);
				String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
			}else if("层叠_6BC9".equals(childName)){
				animationInfo.setEffectIndex(23);
            	String speed = child.attributeValue(ATTRIBUTE_EFFECTS_SPEED);
            	applyAnimationSpeed(speed, animationInfo);
            	String direction = child.attributeValue("方向_6BCA");
            	if (HtmlUtils.isNotEmpty(direction)) {
            		if("across".equalsIgnoreCase(direction)) {
            			animationInfo.setEffectStyle(0);
            		}else if("to-bottom".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(1);
            		}else if("to-left".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(2);
            		}else if("to-right".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(3);
            		}else if("to-top".equalsIgnoreCase(direction)){
            			animationInfo.setEffectStyle(4);
            		}
            	}
			}else{
				animationInfo.setEffectIndex(23);
			}
        }
        
    }

	/**
	 * Serial of the next slide: starts at 1, is set from the page number start in
	 * readPageSettings, and loadSlides uses it as slide column and nameToIndex value before
	 * incrementing it.
	 */
	private int pageSerial = 1;

	/**
	 * Added to the serials of the range's first and last slides when setPageMode sets the show
	 * start and end.
	 */
	private int defaultLevel = 1;

	/**
	 * Returns the colour scheme column for a slide, notes page or master. -1 means no own scheme:
	 * a type-4 model then takes its master's column and a type-5 model the notes master's; any
	 * other type, or type 5 without a notes master, returns -1.
	 */
	private int getEffectiveColorScheme(BasicSlide master) {
		int colorScheme = master.getColorSchemeColumn();
		if (colorScheme == -1) {
			if (master.getModelType() == 4) {
				colorScheme = ((Slide) master).getMaster().getColorSchemeColumn();
			} else if (master.getModelType() == 5 && noteMaster != null) {
				colorScheme = noteMaster.getColorSchemeColumn();
			}
		}
		return colorScheme;
	}

	/**
	 * Reads the effect element and records which group was read: entrance 0, emphasis 1, exit 2,
	 * motion path 3, or 4 when none was. With several groups, all write into the same info and the
	 * last one sets the type.
	 */
	private void readAnimationEffects(Element element, AnimationInfo animation,
			ShapeObject shape) {
		try {
			List<?> list = element.elements();
			if (list == null) {
				return;
			}
			int size = list.size();
			int type = 4;
			Element child;
			String name;

			for (int i = 0; i < size; i++) {
				child = (Element) list.get(i);
				if (child == null) {
					continue;
				}

				name = child.getName();
				if ("进入_6B41".equals(name)) {
					parseEntranceEffects(child, animation);
					type = 0;
				} else if ("强调_6B07".equals(name)) {
					parseEmphasisEffects(child, animation);
					type = 1;
				} else if ("退出_6BBE".equals(name)) {
					loadAnimation(child, animation);
					type = 2;
				} else if ("动作路径_6BD1".equals(name)) {
					readMotionPath(child, animation, shape);
					type = 3;
				}
			}
			animation.setEffectType(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes a placeholder that has body content: types 13 to 18 go to readTextCell for the
	 * outline, every other type to addTextRange.
	 */
	private void loadShapeAnimation(ShapeObject shape,
			Element element, int styleIndex, int type) {
		switch (type) {
		case 14:
		case 13:
		case 18:
		case 17:
		case 15:
		case 16:
			readTextCell(element, shape, styleIndex, type);
			break;
		default:
			addTextRange(element, shape, styleIndex, type);
		}

	}

	/**
	 * Writes one empty paragraph for a placeholder and binds the shape's editor to it; a shape
	 * whose editor is not a TextObject gets nothing. With inCell the paragraph goes into the
	 * outline as in appendTableRow with editor type 10; otherwise it becomes a one-paragraph body
	 * range in the sheet with editor type 14.
	 */
	private void addParagraphElement(ShapeObject shape, int styleIndex,
			boolean inCell, int colorType, int placeholderType) {
		ShapeEditor data = shape.getDataByPointer();
		if ((data != null) && !(data instanceof TextObject)) {
			return;
		}
		short[] styleCodes = CharCodes.emptyShorts;
		ESimpleAttributeSet dataBody = new ESimpleAttributeSet(styleCodes);
		styleManager.setBasedStyle(dataBody, styleIndex);
		if (inCell) {
			initPresentationState();
			Object[] contents = new Object[2];
			contents[0] = emo.wp.model.TextUtils2.createBlockElement(document2, dataBody, lastPos,
					1 + lastPos++);
			position = lastPos;
			contents[1] = emo.wp.model.TextUtils2.newText(document2,
					null, CharCodes.newlineChar);
			attachCells.setSingleRowObjectForFC(defaultRowHeight, contents);
			++defaultRowHeight;
			ComposeElement cell = (ComposeElement) ElementFactory.createRangeElement(
					document2, null, defaultHeight, defaultRowHeight);
			attachCells.setCellObjectForFC(cellRow, cellColumn++, cell);
			defaultHeight = defaultRowHeight;
			TextObject textData = (TextObject) data;
			if (textData == null) {
				shape.setDataByPointer(new TextObject(cell, null,
						docAttrs, sheet, 10));
			} else {
				textData.setEditorType(10);
				textData.setEditingRange(cell, null);
			}
			applyFontColorScheme(colorType, cell);
		} else {
			// Outside the outline the current position is saved into lastId first, but only while
			// autoFit2 is set.
			if (autoFit2) {
				lastId = position;
			}
			// 清除低 32 位
			flagBits &= ~0xFFFFFFFFL;
			setLevel(6);
			Object[] contents = new Object[2];
			// A type-12 placeholder on a notes page gets the add-notes prompt plus a carriage
			// return instead of a bare newline, and the slide at (104, parent ID) is marked as
			// having the default note. Block and text then cover the prompt length plus one.
			if ((placeholderType == 12)
					&& (shape.getParent().getModelType() == 5)) {
				((Slide) attachCells.getCellObjectForFC(104, shape.getParent().getID()))
				.setDefaultNote(true);
				char[] chars = (PlaceholderStrings.addNotesPrompt + "\r")
						.toCharArray();
				long length = chars.length;
				contents[0] = emo.wp.model.TextUtils2
						.createBlockElement(document2, dataBody, lastPos, lastPos + length);
				contents[1] = emo.wp.model.TextUtils2.newText(document2, null, chars);
				position = lastPos += length;
			} else {
				contents[0] = emo.wp.model.TextUtils2
						.createBlockElement(document2, dataBody, lastPos, 1
								+ lastPos++);
				contents[1] = emo.wp.model.TextUtils2.newText(document2,
										null, CharCodes.newlineChar);
				position = lastPos;
			}
			// Row cellEnd receives the paragraph and cellEnd moves on, so the body range covers
			// rows defaultWidth to cellEnd. Example: with both at 7, row 7 is written, cellEnd
			// becomes 8, the range spans 7 to 8 and defaultWidth ends at 8.
			sheet.setSingleRowObjectForFC(cellEnd, contents);

			cellEnd++;

			int attrIndex;
			// Types 1, 2, 3, 5 and 10 get a pooled attribute set with the master flag; every other
			// type uses attribute index 0.
			if ((placeholderType == 2) || (placeholderType == 3) || (placeholderType == 1)
					|| (placeholderType == 10) || (placeholderType == 5)) {
				ESimpleAttributeSet masterStyle = new ESimpleAttributeSet(styleCodes);
				styleManager.setisMaster(masterStyle, true);
				attrIndex = styleManager.addAttrToPool(masterStyle
						.getAttributes(document2), 268435468);
			} else {
				attrIndex = 0;
			}

			ComposeElement body = new ComposeElement(sheet, defaultWidth, cellEnd, attrIndex,
					(short) 350);
			sheet.setCellObject(23, body);
			TextObject textData = (TextObject) data;
			if (textData == null) {
				shape.setDataByPointer(new TextObject(body, null,
						docAttrs, sheet, 14));
			} else {
				textData.setEditorType(14);
				textData.setEditingRange(body, null);
			}
			applyFontColorScheme(colorType, body);
			defaultWidth = cellEnd;
			// 高 32 位计数加一
			flagBits += 4294967296L;
		}
	}

	/**
	 * Reads page settings: paper size, page numbering and orientation, each child on its own.
	 * Exceptions are printed and stop the remaining children.
	 */
	private void readPageSettings(Element element) {
		try {
			Element pageElement = element.element("页面设置_B638");
			if (pageElement == null) {
				return;
			}
			List<?> children = pageElement.elements();
			if (children == null) {
				return;
			}
			int size = children.size();
			for (int j = 0; j < size; j++) {
				Element child = (Element) children.get(j);
				if (child == null) {
					continue;
				}
				String name = child.getName();
				if ("纸张_6BDD".equals(name)) {
					// Lengths are multiplied by scaleFactor, kept only between 72 and 1583
					// inclusive, and stored times 1000 as int, so 540 becomes 540000. The first
					// attribute sets the slide height, the second the width.
					float dimension = (float) (ValueParser.parseFloat(child
							.attributeValue("长_C604"), 0.0F) * scaleFactor);

					if ((dimension >= 72)) {
						if((dimension <= 1583)){
							presentation.setSlideHeight((int) (dimension * 1000));
						}
					}

					dimension = (float) (ValueParser.parseFloat(child
							.attributeValue("宽_C605"), 0.0F) * scaleFactor);
					
					if ((dimension >= 72)) {
						if((dimension <= 1583)){
							presentation.setSlideWidth((int) (dimension * 1000));
						}
					}
				} else if ("页码格式_6BDF".equals(name)) {
					// The start number, with 1 as parseInt's second argument, also seeds
					// pageSerial, so slides are numbered from it; this is why view settings are
					// read before loadSlides.
					int k = ValueParser.parseInt(
							child.attributeValue("起始编号_6BE0"), 1);
					pageSerial = k;

					presentation.setNumberFrom(k);
					// A number format that parseNumberFormat turns into -1 is ignored, and an
					// exception from setPageStyle is swallowed so the other settings still apply.
					String rawText = child.getStringValue();
					if (HtmlUtils.isNotEmpty(rawText)) {
						int styleId = ValueParser.parseNumberFormat(rawText);
						if (styleId != -1) {
							try {
								presentation.setPageStyle(styleId);
							} catch (Exception ignored) {

							}
						}
					}
				} else if ("纸张方向_6BE1".equals(name)) {
					// Only "portrait", in any case, clears the transverse flag; any other text,
					// including none, sets it.
					String orientation = child.getText();
					if ("portrait".equalsIgnoreCase(orientation)) {
						presentation.setTransverse(false);
					} else {
						presentation.setTransverse(true);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 映射文字方向
	 *
	 * @param dir 方向
	 * @return 映射后的方向
	 */
	private int mapTextDirection(String dir) {
		// Maps a master kind against the four entries of textDirectionNames: a case-sensitive
		// match gives 0 to 3, null gives 1, anything else -1, which loadMasters skips.
		String[] exportDirList = ExportConstants.textDirectionNames;
		if (exportDirList[0].equals(dir)) {
			return 0;
		} else if (exportDirList[1].equals(dir)) {
			return 1;
		} else if (exportDirList[2].equals(dir)) {
			return 2;
		} else if (exportDirList[3].equals(dir)) {
			return 3;
		} else if (dir == null) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * 映射布局类型
	 *
	 * @param type 布局类型
	 * @return 映射后的布局类型
	 */
	private int mapLayoutType(String type) {
		// Maps a layout name to a layout type by its position in layoutTypeNames, any case. Empty
		// text gives 16; many names share 1 or 8; a name that matches no entry returns 1.
		if (!HtmlUtils.isNotEmpty(type)) {
			return 16;
		}
		String[] exportTypeList = ExportConstants.layoutTypeNames;
		if (exportTypeList[0].equalsIgnoreCase(type)) {
			return 0;
		} else if (exportTypeList[1].equalsIgnoreCase(type)) {
			return 7;
		} else if (exportTypeList[2].equalsIgnoreCase(type)) {
			return 1;
		} else if (exportTypeList[3].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[4].equalsIgnoreCase(type)) {
			return 1;
		} else if (exportTypeList[5].equalsIgnoreCase(type)) {
			return 17;
		} else if (exportTypeList[6].equalsIgnoreCase(type)) {
			return 16;
		} else if (exportTypeList[7].equalsIgnoreCase(type)) {
			return 1;
		} else if (exportTypeList[8].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[9].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[10].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[11].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[12].equalsIgnoreCase(type)) {
			return 1;
		} else if (exportTypeList[13].equalsIgnoreCase(type)) {
			return 1;
		} else if (exportTypeList[14].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[15].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[16].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[17].equalsIgnoreCase(type)) {
			return 8;
		} else if (exportTypeList[18].equalsIgnoreCase(type)) {
			return 18;
		}
		exportTypeList[19].equalsIgnoreCase(type);
		return 1;
	}

	private void readMotionPath(Element element, AnimationInfo animation,
			ShapeObject shape) throws Exception {
		// Reads a motion path: speed, a path shape built from the path attribute, its flags, and
		// finally a preset shape name that becomes the effect index.
		applyAnimationSpeed(element.attributeValue("速度_6B44"), animation);
		String pathAtt = element.attributeValue("路径_6BD6");
		// The new path shape gets attribute libraries and default style before its flags are set;
		// it is then attached to the animated shape and its column number stored as the
		// animation's path ID.
		ShapeObject path = emo.graphics.function.LineArrowHelper.createTextObject(sheet, pathAtt,
				1, 1, null, -1);
		applyAttLibs(path);
		FcShapeLayout.applyDefaultStyle(path);
		String pathLock = element.attributeValue("是否锁定_6BD7");
		if ("true".equalsIgnoreCase(pathLock)) {
			path.setPathLock(true);
		} else {
			path.setPathLock(false);
		}
		pathLock = element.attributeValue("是否平稳开始_6BD8");
		if ("true".equalsIgnoreCase(pathLock)) {
			animation.setCalmStart(true);
		} else {
			animation.setCalmStart(false);
		}
		pathLock = element.attributeValue("是否平稳结束_6BD9");
		if ("true".equalsIgnoreCase(pathLock)) {
			animation.setCalmEnd(true);
		} else {
			animation.setCalmEnd(false);
		}
		pathLock = element.attributeValue("是否自动翻转_6BDA");
		if ("true".equalsIgnoreCase(pathLock)) {
			animation.setAutoFlip(true);
		} else {
			animation.setAutoFlip(false);
		}
		pathLock = element.attributeValue("是否反转路径方向_6BDC");
		if ("true".equalsIgnoreCase(pathLock)) {
			path.setPathReverse(true);
		} else {
			path.setPathReverse(false);
		}
		path.setRotateAngle(0.0f);
		shape.addAnimationPath(path);

		animation.setPathID(path.getColumnNumber());

		// Without a shape element the effect index is left as it was.
		Element shapeElement = element.element("形状_6BD2");
		if (shapeElement == null) {
			return;
		}

		List<?> shapeList = shapeElement.elements();
		if (shapeList == null) {
			return;
		}
		int shapeSize = shapeList.size();
		Element shapeChild;
		String shapeName;

		for (int i = 0; i < shapeSize; i++) {
			shapeChild = (Element) shapeList.get(i);
			if (shapeChild == null) {
				continue;
			}
			shapeName = shapeChild.getName();
			// Only these three preset groups are read; with several, the last non-empty name
			// decides.
			if ("基本_6BD3".equals(shapeName) || "直线和曲线_6BD4".equals(shapeName)
					|| "特殊_6BD5".equals(shapeName)) {
				setPathShape(shapeChild.getText(), animation);
			}
		}
	}

	/**
	 * Second exit group, indices 19 to 22, each reading speed; an unknown tag sets 19 without a
	 * speed.
	 */
	private void readEffectElements(Element element, AnimationInfo animation) throws Exception {
		List<?> list = element.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		Element child;
		String name;

		for (int i = 0; i < size; i++) {
			child = (Element) list.get(i);
			if (child == null) {
				continue;
			}

			name = child.getName();
			if ("渐变_6B67".equals(name)) {
				animation.setEffectIndex(19);
			} else if ("渐变式回旋_6B69".equals(name)) {
				animation.setEffectIndex(20);
			} else if ("渐变式缩放_6B6A".equals(name)) {
				animation.setEffectIndex(21);
			} else if ("收缩_6BC8".equals(name)) {
				animation.setEffectIndex(22);
			} else {
				animation.setEffectIndex(19);
				continue;
			}

			applyAnimationSpeed(child.attributeValue("速度_6B44"), animation);
		}
	}

	/**
	 * Maps a preset path name to effect index 0 to 63 in the order tested, any case. Any other
	 * non-empty name gives 48, the same as vertical-figure-8, and empty text changes nothing.
	 */
	private void setPathShape(String shapeType, AnimationInfo animation) throws Exception {
		if (HtmlUtils.isNotEmpty(shapeType)) {
			if ("octagon".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(0);
			} else if ("8-point-star".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(1);
			} else if ("equal-triangle".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(2);
			} else if ("football".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(3);
			} else if ("teardrop".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(4);
			} else if ("diamond".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(5);
			} else if ("hexagon".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(6);
			} else if ("6-point-star".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(7);
			} else if ("parallelogram".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(8);
			} else if ("4-point-star".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(9);
			} else if ("trapezoid".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(10);
			} else if ("pentagon".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(11);
			} else if ("5-point-star".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(12);
			} else if ("heart".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(13);
			} else if ("crescent-moon".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(14);
			} else if ("circle".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(15);
			} else if ("square".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(16);
			} else if ("right-triangle".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(17);
			} else if ("s-curve-1".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(18);
			} else if ("s-curve-2".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(19);
			} else if ("wave".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(20);
			} else if ("spring".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(21);
			} else if ("diagonal-up-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(22);
			} else if ("diagonal-down-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(23);
			} else if ("funnel".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(24);
			} else if ("spiral-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(25);
			} else if ("spiral-left".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(26);
			} else if ("decaying-wave".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(27);
			} else if ("zigzag".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(28);
			} else if ("up".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(29);
			} else if ("arc-up".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(30);
			} else if ("turn-up".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(31);
			} else if ("down".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(32);
			} else if ("arc-down".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(33);
			} else if ("stairs-down".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(34);
			} else if ("turn-down".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(35);
			} else if ("right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(36);
			} else if ("bounce-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(37);
			} else if ("arc-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(38);
			} else if ("turn-up-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(39);
			} else if ("curvy-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(40);
			} else if ("turn-down-right".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(41);
			} else if ("left".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(42);
			} else if ("bounce-left".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(43);
			} else if ("arc-left".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(44);
			} else if ("curvy-left".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(45);
			} else if ("heartbeat".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(46);
			} else if ("sine-wave".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(47);
			} else if ("vertical-figure-8".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(48);
			} else if ("bean".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(49);
			} else if ("peanut".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(50);
			} else if ("pointy-star".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(51);
			} else if ("swoosh".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(52);
			} else if ("loop-de-loop".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(53);
			} else if ("inverted-triangle".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(54);
			} else if ("plus".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(55);
			} else if ("figure-8-four".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(56);
			} else if ("horizontal-figure-8".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(57);
			} else if ("curved-x".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(58);
			} else if ("curvy-star".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(59);
			} else if ("curved-square".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(60);
			} else if ("buzz-saw".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(61);
			} else if ("inverted-square".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(62);
			} else if ("neutron".equalsIgnoreCase(shapeType)) {
				animation.setEffectIndex(63);
			} else {
				animation.setEffectIndex(48);
			}
		}
	}

	/**
	 * Collects the sequence children of an animation element into one AnimationItem for a slide or
	 * master. Each is read by readAnimation; only those returning a shape are appended at position
	 * item.getLength(), so trigger animations and sequences whose shape is unknown are left out.
	 */
	private void readAnimationSequence(Element element, BasicSlide slide) {
		try {
			List<?> list = element.elements();
			if (list == null) {
				return;
			}
			Vector<Object> vector = new Vector<Object>();
			AnimationItem item = new AnimationItem(sheet);
			int size = list.size();
			Element child;
			String name;

			for (int j = 0; j < size; j++) {
				child = (Element) list.get(j);
				if (child == null) {
					continue;
				}
				name = child.getName();
				if ("序列_6B1B".equals(name)) {
					AnimationInfo info = new AnimationInfo(sheet);
					ShapeObject shape = readAnimation(child, info, slide);
					if (shape != null) {
						item.addAnimation(shape.getColumnNumber(), info, item.getLength(),
								false);
					}
				}
			}

			// A non-empty item is stored as a one-object row at cellEnd and the slide records that
			// row; cellEnd and defaultWidth then both move past it, 12 becoming 13 for example. An
			// empty item writes nothing and leaves the slide's row unset.
			if (item.getLength() > 0) {
				vector.add(item);
				Object[] objects = vector.toArray();
				sheet.setSingleRowObjectForFC(cellEnd, objects);

				slide.setAnimationListRow(cellEnd);
				defaultWidth = ++cellEnd;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * The two slide ids of the non-custom sequence that listed exactly two values; loadSlides
     * compares each slide id with them to find the range's first and last serials.
     */
    private String[] customShowPair;

    /**
     * Serial of the slide whose id equals the second entry of customShowPair; used for the show
     * end.
     */
    private int cellIndex2;

    /**
     * Reads one animation sequence into anim and returns the animated shape, or null when there is
     * no object reference, the shape is unknown, the element has no children list, or the sequence
     * became a trigger animation.
     */
    private ShapeObject readAnimation(Element animation, AnimationInfo anim, BasicSlide slide) throws Exception {
        String ref = animation.attributeValue("对象引用_6C28");
        ShapeObject dis;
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
            // A paragraph reference that resolves in columnIndexMap targets that paragraph with
            // complex style 2; every other case targets the whole shape with index -1 and style 0.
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
                // A shape whose editor exists but reports a content type other than 7 gets complex
                // style -1, replacing the value chosen above.
                if (dis.getDataByPointer() != null && dis.getDataByPointer().getContentType() != 7) {
                    anim.setComplexTextStyle(-1);
                }
                // The shape ID is set before the children are read because the timing reader
                // copies it when the sequence has a trigger.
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

                // Child order matters: a text animation child read after this point can replace
                // the complex style set above.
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
        // Records the placeholder types of a layout's anchors, in document order, into an array of
        // exactly 8; unused slots stay 0 and scanning stops after the eighth type. Anchors without
        // a placeholder or with an empty type are skipped.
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
                                type[count++] = ValueParser.parsePlaceHolderType(value, 4, "");
                            }
                            if (count >= 8) {
                                break;
                            }
                        }
                    }
                }
            }

            // The array is set even when no type was found, giving eight zeros.
            master.setHolderType(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取配色方案
     */
    private void readColorSchemes() {
        // Reads colour schemes from readTheme's root. The map and list are replaced whenever a
        // root exists, even if it yields no schemes. Each scheme with an id fills slots 0 to 7
        // from eight colour children and slots 8 to 11 from extraColor.
        try {
            Element root = readTheme();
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

                                Color[] colors = new Color[8];

                                // 读取颜色值
                                Element baseChild = child.element("背景色_6B02");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[0] = ValueParser.parseColor(value);
                                    }
                                }
                                // 文本和线条
                                baseChild = child.element("文本和线条_6B03");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[1] = ValueParser.parseColor(value);
                                    }
                                }
                                // 阴影
                                baseChild = child.element("阴影_6B04");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[2] = ValueParser.parseColor(value);
                                    }
                                }
                                // 标题文本
                                baseChild = child.element("标题文本_6B05");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[3] = ValueParser.parseColor(value);
                                    }
                                }
                                // 填充
                                baseChild = child.element("填充_6B06");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[4] = ValueParser.parseColor(value);
                                    }
                                }
                                // 强调
                                baseChild = child.element("强调_6B07");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[5] = ValueParser.parseColor(value);
                                    }
                                }
                                // 强调和超级链接
                                baseChild = child.element("强调和超级链接_6B08");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[6] = ValueParser.parseColor(value);
                                    }
                                }
                                // 强调和尾随超级链接
                                baseChild = child.element("强调和尾随超级链接_6B09");
                                if (baseChild != null) {
                                    String value = baseChild.getText();
                                    if (HtmlUtils.isNotEmpty(value)) {
                                        colors[7] = ValueParser.parseColor(value);
                                    }
                                }

                                // 处理颜色为null的情况
                                for (int j = 0; j < 8; ++j) {
                                    // A missing or empty colour becomes white, so all eight base
                                    // slots are set before slots 8 to 11 are computed.
                                    if (colors[j] == null) {
                                        colors[j] = Color.WHITE;
                                    }
                                    color.setSchemeValue(j, colors[j]);
                                }

                                for (int j = 8; j < 12; ++j) {
                                    Color extraColor = color.extraColor(j);
                                    color.setSchemeValue(j, extraColor);
                                }

                                // A repeated id replaces the map entry but adds another list
                                // entry, so loadColorSchemes can see both.
                                colorSchemes.put(id, color);
                                colorSchemeList.add(color);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * 读取幻灯片的放映类型
     *
     * @param root 放映类型节点
     */
    private void readShowType(Element root) {
        // Entry 1 of SHOW_TYPES, any case, gives show type 1; anything else, including empty text,
        // gives 0.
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
        // Reads header/footer settings. With slide null the values go to the presentation, as
        // loadMasters calls it, otherwise to that slide, as readSlide calls it; only the
        // presentation receives the show-on-title flag.
        if (root == null) {
            return;
        }
        // Defaults differ by flag: date/time and footer are shown unless the attribute is "false",
        // while auto update, slide number and show-on-title need an explicit "true".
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

            // With no matching format the index stays 0 and the language 0.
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
                                // Before the second lookup the three-character marker "星期W" is
                                // replaced by "aaaa", so "X星期WY" is compared as "XaaaaY". An
                                // English match sets language 1; a match in the second list leaves
                                // it 0.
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
        // Reads show settings. Sequence children build custom shows in sheet row 81 or remember
        // the two-slide range; the show-order child is resolved only against sequences read before
        // it, so child order matters.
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
                            // Custom sequence: values are turned into slide ids by parseSlideId,
                            // and the show takes the next index in row 81, which is mapped from
                            // the sequence id for the show-order lookup.
                            if ("true".equalsIgnoreCase(scheme)) {
                                Vector<Integer> v = new Vector();
                                for (String aValue : value) {
                                    // Values that parseSlideId rejects with -1 are dropped. If none
                                    // remain, setSlideID is not called and the show keeps its
                                    // default slide list.
                                    int index = ValueParser.parseSlideId(aValue);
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
                                // A non-custom sequence is remembered only when it has exactly two
                                // values, the range's first and last slide; a later such sequence
                                // replaces an earlier one.
                                if (value.length == 2) {
                                    customShowPair = value;
                                    rangeSequenceId = id;
                                }
                            }
                        }
                    } else if ("放映顺序_B658".equalsIgnoreCase(name)) {
                        String value = child.getText();
                        if (HtmlUtils.isNotEmpty(value)) {
                            // Matching the range id selects list type 1; matching a custom
                            // sequence selects type 2 with its index; an unknown id changes
                            // nothing.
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
                        // Only a tri-state result of 1 changes the show type; other results keep
                        // the current value.
                        int ret = ValueParser.parseTriState(value);
                        if (ret == 1) {
                            presentation.setShowType(1);
                        }
                    } else if ("绘图笔颜色_B661".equalsIgnoreCase(name)) {
                        String value = child.getText();
                        if (HtmlUtils.isNotEmpty(value)) {
                            Color color = ValueParser.parseColor(value);
                            presentation.setPenColor(color);
                            // A pen colour from the file sets the palette index to -1.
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
        // Zoom values from 10 to 200 turn off fitting and set the zoom; other values, including
        // what parseInt returns for bad text with 0 as its second argument, are ignored.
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
        // Registers each sentence style that has an id in elementIndex, where readEmphFont reads
        // its flag children, and stores its character attributes in charStylesById under the hash
        // of the id.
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
                        // loadParagraphStyles stores paragraph styles' character attributes in the
                        // same map, also keyed by id hash.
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
        // Points internal hyperlinks at slides: hyperLinks and linkNames2 are parallel by index,
        // nameToIndex turns the slide id in linkNames2 into a serial, and the slide at (104,
        // serial) supplies the name. Must run after loadSlides has filled nameToIndex.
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
        // Applies header, footer, number and date settings from noteMasterElement to the
        // presentation's notes master; does nothing unless both exist.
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

                            // Unlike readDateTimeAndFooter, index and language are written only
                            // when the format text is non-empty.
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

	/**
	 * Serial of the slide whose id equals the first entry of customShowPair; used with
	 * defaultLevel for the show start.
	 */
	private int rowCount;

	/**
	 * 加载所有幻灯片
	 *
	 * @param root 幻灯片集元素
	 */
	private void loadSlides(Element root)
	{
		// Creates a Slide for each slide child with a non-empty id, in document order: it gets
		// pageSerial as column, is stored at (104, serial), is registered in nameToIndex and read
		// by readSlide. Children without an id get no slide and use up no serial.
		List<Element> elementList = root.elements();
		if (elementList == null)
		{
			return;
		}
		for (int i = 0, count = elementList.size(); i < count; i++)
		{
			Element child = elementList.get(i);
			if (child != null && "幻灯片_6C0F".equals(child.getName()))
			{
				String slideId = child.attributeValue("标识符_6B0A");
				if (HtmlUtils.isNotEmpty(slideId))
				{
					// Records the serials of the range's first and last slides for the show start
					// and end set in setPageMode.
					if (this.customShowPair != null)
					{
						if (slideId.equals(this.customShowPair[0]))
						{
							rowCount = pageSerial;
						}
						if (slideId.equals(this.customShowPair[1]))
						{
							cellIndex2 = pageSerial;
						}
					}
					if (nameToIndex == null)
					{
						nameToIndex = new HashMap<String, Integer>();
					}
					nameToIndex.put(slideId, pageSerial);
					Slide slide = new Slide();
					slide.setParent(presentation);
					slide.setSheet(sheet);
					slide.setCol(pageSerial);
					// The slide is stored before readSlide, so the notes handling in addTextRange
					// and addParagraphElement, which look slides up in row 104, can find it while
					// the slide is being read.
					attachCells.setCellObjectForFC(104,
							pageSerial, slide); // 设置幻灯片
					readSlide(slide, child, pageSerial);
					// The serial advances only after the slide has been read.
					pageSerial++;
				}
			}
		}
	}

	/**
	 * 读取单个母版的信息
	 */
	private void loadMaster(Element element, Master master)
			throws Exception
	{
		// Reads one master: colour scheme, paragraph styles of its text style, anchors,
		// placeholder text, then background and animation, in that order.
		String schemeId = element.attributeValue("配色方案引用_6BEB");
		// Called even without a reference, so a master without one gets default scheme 0.
		applyColorScheme(master, schemeId);
		String textStyleId = element.attributeValue("文本式样引用_6BED");
		if (HtmlUtils.isNotEmpty(textStyleId) && elementIndex != null)
		{
			Element textStyle = elementIndex.get(textStyleId);
			if (textStyle != null)
			{
				readParagraphStyles(textStyle);
			}
		}
		// The effective scheme column is taken after the scheme is applied and passed to
		// applyPendingElements for text colours.
		int skipedTopCount = getEffectiveColorScheme(master);
		List<Element> elementList = element.elements();
		if (elementList == null)
		{
			return;
		}
		for (int i = 0, count = elementList.size(); i < count; i++)
		{
			Element child = (Element) elementList.get(i);
			if (child != null && "锚点_C644".equals(child.getName()))
			{
				((PlaceholderShapeReader) drawingModel).readShape(child, master, false);
			}
		}
		// Placeholder text is filled between the two passes so animation sequences can find the
		// shapes and their editors.
		applyPendingElements(skipedTopCount);
		for (int i = 0, count = elementList.size(); i < count; i++)
		{
			Element child = elementList.get(i);
			if (child != null)
			{
				String childName = child.getName();
				if ("背景_6B2C".equals(childName))
				{
					master.setFill(((PlaceholderShapeReader) drawingModel).readShapeAt(child, docAttrs, 268435479, master.getFill()));
				} else if ("动画_6B1A".equals(childName))
				{
					readAnimationSequence(child, master);
				}
			}
		}
	}

	/**
	 * 设置动画速度
	 *
	 * @param speed 速度描述
	 * @param info  动画信息
	 */
	private void applyAnimationSpeed(String speed, AnimationInfo info)
	{
		// Named speeds very-slow to very-fast give 0 to 4, any case; the two fixed durations
		// "0.08s" and "15.0s" set speed -1 with an explicit play time. Any other text, and empty
		// text, leave the info unchanged.
		if (HtmlUtils.isNotEmpty(speed))
		{
			if ("very-slow".equalsIgnoreCase(speed))
			{
				info.setSpeed(0);
			} else if ("slow".equalsIgnoreCase(speed))
			{
				info.setSpeed(1);
			} else if ("medium".equalsIgnoreCase(speed))
			{
				info.setSpeed(2);
			} else if ("fast".equalsIgnoreCase(speed))
			{
				info.setSpeed(3);
			} else if ("very-fast".equalsIgnoreCase(speed))
			{
				info.setSpeed(4);
			} else if ("0.08s".equalsIgnoreCase(speed))
			{
				info.setSpeed(-1);
				info.setPlayTime(0.08F);
			} else if ("15.0s".equalsIgnoreCase(speed))
			{
				info.setSpeed(-1);
				info.setPlayTime(15.0F);
			}
		}
	}

	/**
	 * 加载幻灯片配色方案
	 *
	 * @param master 母版
	 */
	private void loadColorSchemes(Master master)
	{
		// Gives a master the 12 built-in schemes followed by every document scheme whose first
		// eight colours differ from all built-ins. Example: three document schemes, one equal to a
		// built-in, give the master 14 schemes.
		try
		{
			final ColorScheme[] collisionPre = new ColorScheme[12];
			for (int i = 0; i < 12; i++)
			{
				collisionPre[i] = ColorScheme.getDefaultScheme(i);
			}
			if (colorSchemeList != null) // 如果存在其他配色方案
			{
				int size = colorSchemeList.size();
				Vector<ColorScheme> customColorSchemes = new Vector<ColorScheme>(
						size); // 用户自定义配色方案中除去内置配色方案外的自定义配色
				for (int j = 0; j < size; j++)
				{
					boolean flag = true;
					ColorScheme customColorScheme = colorSchemeList
							.elementAt(j);
					Color[] colors = customColorScheme
							.getAllSchemeValue();
					for (int i = 0; i < 12; i++)
					{
						Color[] innerColor = collisionPre[i]
								.getAllSchemeValue();
						if (innerColor.length != colors.length)
						{
							continue;
						}
						// Only slots 0 to 7 are compared by RGB, so a scheme that differs from a
						// built-in only in slots 8 to 11 counts as equal and is dropped.
						if (colors[0].getRGB() == innerColor[0].getRGB()
								&& colors[1].getRGB() == innerColor[1].getRGB()
								&& colors[2].getRGB() == innerColor[2].getRGB()
								&& colors[3].getRGB() == innerColor[3].getRGB()
								&& colors[4].getRGB() == innerColor[4].getRGB()
								&& colors[5].getRGB() == innerColor[5].getRGB()
								&& colors[6].getRGB() == innerColor[6].getRGB()
								&& colors[7].getRGB() == innerColor[7].getRGB())
						{
							flag = false;
							break;
						}
					}
					if (flag)
					{
						customColorSchemes.add(customColorScheme);
					}
				}
				int count = customColorSchemes.size();
				if (count > 0)
				{
					ColorScheme[] pptColorSchemes = new ColorScheme[count + 12];
					System.arraycopy(collisionPre, 0, pptColorSchemes, 0, 12);
					for (int i = 0; i < count; i++)
					{
						pptColorSchemes[i + 12] = customColorSchemes
								.elementAt(i);
					}
					// 设置配色方案
					master.setAllColorScheme(pptColorSchemes);
					return;
				}
			}
			// Reached when there is no document list or every document scheme matched a built-in.
			master.setAllColorScheme(collisionPre);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 填充占位符(处理定位符属性)
	 */
	private void fillPlaceholder(ShapeObject shape, Element element, int colorSchemeRef)
	{
		// Fills one placeholder: an element with children is read as text, otherwise an empty
		// paragraph is written. A TextObject editor then gets its default text type from the
		// placeholder type.
		if (shape == null)
		{
			return;
		}
		int placeHolderType = shape.getPlaceHolderType();
		if (element != null && element.elements().size() > 0)
		{
			loadShapeAnimation(shape, element, colorSchemeRef, placeHolderType);
		} else
		{
			applyTextStyle(shape, colorSchemeRef, placeHolderType);
		}
		ShapeEditor texFrame = shape.getDataByPointer();
		if (texFrame != null && texFrame instanceof TextObject)
		{
			TextObject textRect = (TextObject) texFrame;
			textRect.setDefaultTextType(ShapeKindCheck.toPlaceholderKind(placeHolderType));
			// When bulletNumbered is set, bullet numbering is recomputed over the range just
			// written and the flag is cleared, so the next placeholder does not repeat it.
			if (this.bulletNumbered)
			{
				ComposeElement range = textRect.getRange();
				if (range != null)
				{
					PListHandler.recalPGBNSequence(this.document2, range.getStartOffset(this.document2),
							range.getEndOffset(this.document2));
				}
				this.bulletNumbered = false;
			}
		}
	}

	/**
	 * 加载段落式样
	 */
	private void loadParagraphStyles(Element parent) throws Exception
	{
		// Loads a list of paragraph styles. Names equal to entry 1 or 2 of PARA_STYLE_NAMES are
		// outline styles stored in sheet row 50; all others are ordinary styles kept in
		// cellAttributes, with character attributes from their child in charStylesById, both keyed
		// by id hash.
		List<Element> elementList = parent.elements();
		if (elementList == null)
		{
			return;
		}
		for (int i = 0, count = elementList.size(); i < count; i++)
		{
			Element paraStyle = (Element) elementList.get(i);
			if (paraStyle != null && "段落式样_9912".equals(paraStyle.getName()))
			{ // 遍历段落式样
				String paraStyleId = paraStyle.attributeValue("标识符_4100");
				if (HtmlUtils.isNotEmpty(paraStyleId))
				{
					String styleName = paraStyle.attributeValue("名称_4101");
					ESimpleAttributeSet attrSet = new ESimpleAttributeSet(
							CharCodes.emptyShorts);
					if (styleName.equalsIgnoreCase(ExportConstants.PARA_STYLE_NAMES[2])
							|| styleName
							.equalsIgnoreCase(ExportConstants.PARA_STYLE_NAMES[1])) {
						applyParaProperties(paraStyle, attrSet, true,
								-1, false);
						int paraLevel = styleManager.getParaLevel(attrSet);
						// Outline slots: levels 1 to 8 keep their number for entry 2 and add 9 for
						// entry 1, so entry 1 level 3 goes to 12. Level 0 is stored only for entry
						// 2, in slot 9; every other level is dropped.
						if (paraLevel > 0 && paraLevel <= 8)
						{
							if (styleName.equalsIgnoreCase(ExportConstants.PARA_STYLE_NAMES[1]))
							{
								paraLevel += 9;
							}
							borderMap.put(
									paraStyleId.hashCode(), paraLevel);
							sheet.setCellObjectForFC(50,
									paraLevel, attrSet.getAttributes(null));
						} else if (paraLevel == 0
								&& styleName
								.equalsIgnoreCase(ExportConstants.PARA_STYLE_NAMES[2]))
						{
							paraLevel = 9;
							borderMap.put(
									paraStyleId.hashCode(), paraLevel);
							sheet.setCellObjectForFC(50,
									paraLevel, attrSet.getAttributes(null));
						}
						// Outline styles never reach the ordinary-style branch below.
						continue;
					}
					applyParaProperties(paraStyle, attrSet, false,
							-2, false);
					if (cellAttributes == null)
					{
						cellAttributes = new HashMap<>();
					}
					cellAttributes.put(paraStyleId.hashCode(), attrSet);
					Element childElement = paraStyle.element("句属性_4158");
					if (childElement != null)
					{
						ESimpleAttributeSet chractorSet = new ESimpleAttributeSet(
								CharCodes.emptyShorts);
						applyCharacterProperties(childElement, chractorSet,
								null);
						if (charStylesById == null)
						{
							charStylesById = new HashMap<>();
						}
						charStylesById.put(paraStyleId.hashCode(), chractorSet);
					}
				}
			}
		}
	}

	/**
	 * Reads the current properties element: users, comments, then the document settings. This runs
	 * before masters and slides because readSlide and loadMasters need the footer elements and
	 * layouts, and loadSlides needs the page number start and the custom range pair.
	 */
	private void loadViewSettings() throws Exception
	{
		if (currentPropsElement != null)
		{
			Element userSet = currentPropsElement.element("用户集_B667");
			if (userSet != null)
			{
				loadUsers(userSet);
			}
			Element commentList = currentPropsElement.element("批注集_B669");
			if (commentList != null)
			{
				loadComments(commentList);
			}
			Element documentSet = currentPropsElement.element("演示文稿_B66D");
			if (documentSet != null)
			{
				List<Element> docProperties = documentSet.elements();
				if (docProperties == null)
				{
					return;
				}
				int length = docProperties.size();
				for (int i = 0; i < length; i++) // 遍历所有文档属性
				{
					Element element = docProperties.get(i);
					if (element != null)
					{
						String elementName = element.getName();
						if ("页面设置集_B670".equals(elementName))
						{
							readPageSettings(element); // 页面设置
						} else if ("最后视图_B639".equals(elementName))
						{
							loadOutlineSettings(element);
						} else if ("绘图网格与参考线_B602".equals(elementName))
						{
							loadGuideSettings(element);
						} else if ("显示比例_B63F".equals(elementName))
						{
							readSlideZoom(element);
						} else if ("页眉页脚集_B640".equals(elementName))
						{
							loadSlideElements(element);
						} else if ("页面版式集_B651".equals(elementName))
						{
							loadSlideLayouts(element);
						}
						else if ("放映设置_B653".equals(elementName))
						{
							readCustomShows(element);
						}
						else if ("幻灯片播放类型_B663".equals(elementName))
						{
							readShowType(element);
						}
					}
				}
			}
		}
	}

	/**
	 * 首次调用时记录当前位置
	 */
	private void initPresentationState()
	{
		// The first call while autoFit2 is false switches it on, sets mode 0 and restarts lastPos
		// and position from lastId; later calls do nothing while autoFit2 stays true.
		if (!autoFit2)
		{
			mode = 0;
			autoFit2 = true;
			lastPos = position = lastId;
		}
	}

	/**
	 * 按给定模式创建工作表并读取演示文稿内容
	 *
	 * @param mode 为 1 时使用放映用的工作表
	 */
	@Override
	public void setPageMode(int mode)
	{
		// Builds the workbook and reads the whole document. Order matters: style sets fill
		// elementIndex and colour schemes fill colorSchemeList before masters use them, view
		// settings precede masters and slides, masters precede slides, and hyperlinks are resolved
		// after slides. reset runs in finally whether reading succeeded or not.
		try
		{
			if (mode == 1)
			{
				this.attachCells = DoorsRegistry.createShowSheet(docTitle);
			} else
			{
				this.attachCells = DoorsRegistry.createSheet(docTitle);
			}
			// Sheet, workbook and shared attribute library all come from the new attachCells,
			// replacing anything left from an earlier call.
			this.sheet = this.attachCells.getAuxSheet();
			this.context = this.attachCells.getParent();
			docAttrs = context.getSharedAttrLib(); // 获取共享属性库
			shape.setSharedAttrLib(docAttrs); // 重新设置共享属性库对象句柄
			presentation = ShapeKindCheck.createPresentation(this.attachCells);
			presentation.setFromUOF();
			presentation.setShowDateTime(false);
			presentation.setShowFooter(false);
			presentation.setShowHeader(false);
			presentation.setShowNumber(false);
			this.document2 = ShapeKindCheck.createOutlineDoc(this.attachCells,
					this.presentation);
			styleManager = (WPStyleManager) document2.getAttributeStyleManager();
			// The outline cursors start at the presentation's outline row and paragraph row; every
			// outline writer continues from here.
			cellRow = presentation.getOutlineRow();
			this.defaultRowHeight = this.defaultHeight = presentation
					.getOutlineParaRow();
			drawingModel = new PlaceholderShapeReader(this, this.sheet);

			loadHyperlinks();
			readStyleSets();
			readDocProperties();
			readColorSchemes();
			loadViewSettings();

			Element element = getContentPart();
			if (element != null)
			{
				Element masterSet = element.element("母版集_6C0C"); // 母版集
				if (masterSet != null)
				{
					// hasPendingRow is true only while masters are read, which is what lets
					// addTextRange turn on page markers for master placeholders.
					hasPendingRow = true;
					loadMasters(masterSet);
					hasPendingRow = false;
					// Runs after the masters exist, since it writes onto the presentation's notes
					// master.
					readNoteMaster();
				}

				Element slideSet = element.element("幻灯片集_6C0E"); // 幻灯片集
				if (slideSet != null)
				{
					loadSlides(slideSet);
				}
			}
			if (inReferenceBlock)
			{
				createComments(14);
			}
			// 设置声音组
			if (this.pendingNames != null)
			{
				// The sound pool becomes the presentation's sound path array in the same order, so
				// the indices handed out by registerSoundIndex stay valid.
				int countf = this.pendingNames.size();
				String[] names = new String[countf];
				for (int i = 0; i < countf; i++)
				{
					names[i] = this.pendingNames.get(i);
				}
				presentation.setOtherSoundPath(names);
			}
			// 域记录
			BookmarkSupport.registerFields(this.fieldRefs,
					this.document2);
			FcShapeLayout.resetReadFlags(sheet);
			// Show start and end are set only for list type 1, the range chosen in
			// readCustomShows, by adding defaultLevel to the serials loadSlides found.
			if (rowCount != -1
					&& cellIndex2 != -1
					&& presentation.getListType() == 1)
			{
				this.presentation.setShowStart(rowCount + defaultLevel);
				this.presentation.setShowEnd(cellIndex2 + defaultLevel);
			}
			// Hyperlinks need nameToIndex, so they are resolved only after all slides.
			resolveHyperlinks();
			if (drawingModel != null)
			{
				resolvePendingNames();
				drawingModel.finish();
			}
		} catch (Exception e)
		{
			FcShapeLayout.logException(e);
		} finally
		{
			reset();
		}
	}

	/**
	 * Clears the lookup tables, the presentation and the show pair after a read; noteMasterElement
	 * is disposed before being dropped.
	 */
	@Override
	public void reset()
	{
		super.reset();
		this.presentation = null;
		if (this.colorSchemes != null)
		{
			this.colorSchemes.clear();
			this.colorSchemes = null;
		}
		if (this.colorSchemeList != null)
		{
			this.colorSchemeList.clear();
			this.colorSchemeList = null;
		}
		if (this.noteMasterElement != null)
		{
			this.noteMasterElement.dispose();
			this.noteMasterElement = null;
		}
		if (footerElements != null)
		{
			this.footerElements.clear();
			this.footerElements = null;
		}
		if (slideLayouts != null)
		{
			slideLayouts.clear();
			slideLayouts = null;
		}
		if (masterMap != null)
		{
			this.masterMap.clear();
			this.masterMap = null;
		}
		if (elementIndex != null)
		{
			this.elementIndex.clear();
			this.elementIndex = null;
		}
		if (pendingNames != null)
		{
			this.pendingNames.clear();
			this.pendingNames = null;
		}
		if (nameToIndex != null)
		{
			this.nameToIndex.clear();
			this.nameToIndex = null;
		}
		customShowPair = null;
		noteMaster = null;
	}

	/**
	 * Returns the workbook context created by setPageMode.
	 */
	@Override
	public DoorsWorkbook getModel()
	{
		return context;
	}

	/**
	 * 插入文字范围
	 *
	 * @param content       文字内容
	 * @param placeholderId 占位符类型
	 */
	protected void addTextRange(Element content, ShapeObject shape,
								int colorSchemeRef, int placeholderId)
	{
		// Parses a placeholder's body elements into sheet rows from defaultWidth to cellEnd and
		// binds the shape's editor to a body range over them. Does nothing for a null element or
		// shape.
		if (content == null || shape == null)
		{
			return;
		}
		// The position is saved into lastId while autoFit2 is set, and the low 32 bits of flagBits
		// are cleared before parsing; the upper half is incremented after a range is created
		// below.
		if (autoFit2)
		{
			lastId = position;
		}
		flagBits &= ~0xffffffffL;
		setLevel(6);
		// Page markers are on only while masters are read and only for types 6 to 9, and are
		// switched off right after parsing.
		if (hasPendingRow)
		{
			if (placeholderId == 6 || placeholderId == 9
					|| placeholderId == 8 || placeholderId == 7)
			{
				pageMarkerEnabled = true;
			}
		}
		// A true result from parseBodyElements marks the shape with setPGFreeTable.
		boolean isFiled = parseBodyElements(content);
		if (isFiled)
		{
			shape.setPGFreeTable(true);
		}
		pageMarkerEnabled = false;
		int typeID = 0;
		// 备注页占位符中只有一个空段落时，写入默认的备注提示文字
		if (placeholderId == 12
				&& shape.getParent().getModelType() == 5)
		{
			// For a notes placeholder (type 12 on a notes page) the slide is fetched from (104,
			// parent ID). When parsing produced one row whose paragraph is one character long,
			// that text is replaced by the prompt plus a carriage return and the prompt length is
			// added to flagBits; otherwise the slide's default-note flag is cleared.
			Slide slide = (Slide) attachCells
					.getCellObjectForFC(104, shape.getParent()
							.getID());
			ParagraphElement para = (ParagraphElement) sheet
					.getCellObjectForFC(defaultWidth, 0);
			if (para != null
					&& cellEnd
					- defaultWidth == 1
					&& (para
					.getEndOffset() - para
					.getStartOffset() == 1))
			{
				slide.setDefaultNote(true);
				Text text = (Text) sheet
						.getCellObjectForFC(defaultWidth, 1);
				String str = PlaceholderStrings.addNotesPrompt;
				text.setText((str + "\r").toCharArray());
				flagBits += str.length();
			} else
			{
				slide.setDefaultNote(false);
			}
		}
		// A range is created only when parsing added at least one row; with no rows the shape's
		// editor is left as it was.
		if (defaultWidth < cellEnd)
		{
			// Types 1, 2, 3, 5 and 10 get a pooled attribute set with the master flag; the others
			// use index 0, the same rule as in addParagraphElement.
			if (placeholderId == 2 || placeholderId == 3
					|| placeholderId == 1 || placeholderId == 10
					|| placeholderId == 5)
			{
				ESimpleAttributeSet attrSet = new ESimpleAttributeSet(
						CharCodes.emptyShorts);
				styleManager.setisMaster(attrSet, true);
				typeID = styleManager
						.addAttrToPool(
								attrSet.getAttributes(document2),
								268435468);
			}
			ComposeElement composeElement = new ComposeElement(sheet,
					defaultWidth, cellEnd, typeID,
					(short) 350);
			sheet.setCellObject(23, composeElement);
			ShapeEditor texFrame = shape.getDataByPointer();
			if (texFrame != null && texFrame instanceof TextObject)
			{
				TextObject textRect = (TextObject) texFrame;
				textRect.setEditorType(14);
				textRect.setEditingRange(composeElement,
						null);
			} else
			{
				shape.setDataByPointer(new TextObject(composeElement, null,
						docAttrs, sheet, 14));
			}
			applyFontColorScheme(colorSchemeRef, composeElement);
			// defaultWidth moves to cellEnd so the next range starts after this one, and the upper
			// 32 bits of flagBits count one more range.
			defaultWidth = cellEnd;
			flagBits += 0x100000000L;
		}
	}
}

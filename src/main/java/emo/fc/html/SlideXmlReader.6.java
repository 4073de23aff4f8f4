package emo.fc.html;
import com.cydetia.swing.text.AttributeSet;
import app.editor.ShapeObject;
import emo.fc.html.TextElement;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.f.animation.SlideUtils;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Slide;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphElement;
import emo.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.model.DocDataHelper;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

/**
 * Reads presentation elements from a dom4j tree into the Presentation model. Slide body text goes
 * into document and cellStore; other text goes into altDoc and auxSheet. inSlideBody chooses
 * between the two.
 */
public class SlideXmlReader {
    private HashMap<String, Integer> masterIndexByHref;
    private String[] enUsFormats;
    private String[] colorNames;
    private IntObjectMap dataSource;
    private IntObjectMap auxSource;
    private ESimpleAttributeSet paraAttrs;
    private ESimpleAttributeSet runAttrs;
    private Vector<Long> bookmarkIds;
    private ESimpleAttributeSet defaultAttrs;
    private Vector<ActionInfo> actionInfos;
    private WPStyleManager styleManager;
    private Vector<Boolean> actionFlags;
    public WPDocument document;
    private String documentLanguage;
    private WPDocument altDoc;
    private int bodyEndRow;
    public int auxStartRow;
    private IntList clock;
    public int auxRow;
    /**
     * Running character offset in altDoc. It grows by each run appended while inSlideBody is
     * false.
     */
    private long lastOffset;
    private String customShowName;
    public int bodyRow;
    private boolean isReplaceFont;
    /**
     * Running character offset in document. It grows by each run appended while inSlideBody is
     * true.
     */
    private long extraOffset;
    private Vector<String> defaultNoteSlides;
    private boolean inSlideBody;
    private HashMap<String, ComposeElement> elementMap;
    private TextObject textObject;
    private String currentName;
    /**
     * Column for the next run in the current row. Column 0 holds the paragraph element, so a fresh
     * paragraph starts at 1.
     */
    private int colSpan;
    public ComposeElement currentElement;
    private IntList currentLevel;
    private int composeColumn;
    private HashMap<String, IntList> cacheMap;
    private HashMap<Integer, Integer> columnMap;
    private String lastFontName;
    private int baseIndex;
    protected char[] charBuffer;
    private String currentHref;
    private int slideComposeColumn;
    private Element currentElement2;
    private Node currentNode;
    public int currentLevel2;
    private boolean inList;
    private boolean continueParagraph;
    private boolean splitEnabled;
    private boolean hasFieldFlag;
    private int depth;
    private DocDataHelper fieldPositions;
    private AttributeSet attributeSet;
    private int baseLevel;
    private int indexCounter;
    private StringTokenizer tokenizer;
    private boolean hasSlideNumber;
    public Vector<AnimationItem> animationItems;
    private WStyleSheet styleSheet;
    /**
     * Start offset of the paragraph now being built in document. finishParagraph moves it to
     * extraOffset.
     */
    private long bodyBaseOffset;
    private IntList cacheStore;
    /**
     * Start offset of the paragraph now being built in altDoc. finishParagraph moves it to
     * lastOffset.
     */
    private long baseOffset;
    public HashMap<Integer, AnimationInfo> animationInfos;
    private IntList bulletStore;
    public Vector<AnimationItem> animationItems2;
    protected WStyleSheet styleSheet2;
    public char[] outputChars;
    private ShapeLoader loader;
    public char[] charsB;
    private Node leftNode;
    public char[] charsC;
    private Node endNode;
    public char[] charsD;
    private Node clickNode;
    private IntList imageStore;
    public byte[] bytesA;
    private Node endAltNode;
    public byte[] bytesB;
    private String currentText;
    private Vector<Integer> indexList;
    private ESimpleAttributeSet charStyle;
    protected Presentation presentation;
    protected int currentIndex;
    protected DoorsSheet cellStore;
    protected DoorsSheet auxSheet;
    private int slideColumn;
    public IntList sharedIndices;
    protected Vector<String> otherSoundPaths;
    private BasicSlide currentSlide;
    private String[] levelNames;
    private HashMap<String, Integer> counterMap;
    private String[] bulletNames;
    protected ReaderContext context;
    private String sourceName;

    /**
     * Reads slide size, first slide number, grid spacing, notes orientation and title-slide
     * display. Any exception ends the method silently, and settings already applied stay in place.
     */
    private void applySlideSetup(Node node) {
        try {
            if (!this.isElementNode(node)) {
                return;
            }
            Element element = (Element)node;
            if (!HtmlUtils.hasItems(element.content())) {
                return;
            }
            String string = element.attributeValue("sizeof", true);
            String string2 = element.attributeValue("slidesizex", true);
            int n2;
            if (HtmlUtils.isNotEmpty(string2)) {
                // A parsed width is stored times 125; for example, "576" sets 72000. n2 keeps the
                // unscaled value for the paper-size lookup.
                n2 = NumberUtil2.parseInt(string2, 576);
                this.presentation.setSlideWidth(n2 * 125);
            } else {
                // With no attribute, the width is left unchanged, and this value only feeds the
                // paper-size lookup.
                n2 = 5760;
            }
            String string3 = element.attributeValue("slidesizey", true);
            int n3;
            if (HtmlUtils.isNotEmpty(string3)) {
                n3 = NumberUtil2.parseInt(string3, 576);
                this.presentation.setSlideHeight(n3 * 125);
            } else {
                n3 = 4320;
            }
            SlideUtils.getPaperSizeCode(n2, n3, -1, string);
            String string4 = element.attributeValue("firstslidenumber", true);
            if (HtmlUtils.isNotEmpty(string4)) {
                int n4 = NumberUtil2.parseInt(string4, 1);
                // Clamped to 0..9999; "12000" becomes 9999, "-3" becomes 0.
                n4 = n4 > 9999 ? 9999 : (n4 < 0 ? 0 : n4);
                this.presentation.setNumberFrom(n4);
            }
            String string5 = element.attributeValue("gridspacingx", true);
            double d2;
            // gridspacingx takes precedence. gridspacingy is read only when x is absent or empty.
            if (HtmlUtils.isNotEmpty(string5)) {
                d2 = NumberUtil2.parseDouble(string5, 29030.0);
                // For example, 29030 gives a grid space of 0.125.
                this.presentation.setGridSpace((float)d2 / 232240.0f);
            } else if (HtmlUtils.isNotEmpty(string5 = element.attributeValue("gridspacingy", true))) {
                d2 = NumberUtil2.parseDouble(string5, 29030.0);
                this.presentation.setGridSpace((float)d2 / 232240.0f);
            }
            String string6 = element.attributeValue("notessizex", true);
            float f2 = HtmlUtils.isNotEmpty(string6) ? NumberUtil2.parseFloat(string6, 25.4f) : 25.4f;
            String string7 = element.attributeValue("notessizey", true);
            float f3 = HtmlUtils.isNotEmpty(string7) ? NumberUtil2.parseFloat(string7, 25.4f) : 25.4f;
            // notes page wider than tall means landscape
            if (f2 > f3) {
                // Equal sizes, or both missing, leave transverse as it was. This code never clears
                // it.
                this.presentation.setTransverse(true);
            }
            String string8 = element.attributeValue("omittitleplace", true);
            // This attribute can only turn title-slide display off, never on.
            if (HtmlUtils.isNotEmpty(string8) && BitFlags.parseFlag(string8, false)) {
                this.presentation.setShowOnTitleSlide(false);
            }
        }
        catch (Exception exception) {
        }
    }

    private void appendChars(char[] cArray) {
        if (this.runAttrs != null && this.isReplaceFont) {
            // move Latin-1 characters into the 0xF000 symbol font range
            int n2 = cArray.length;
            for (int i2 = 0; i2 < n2; ++i2) {
                // Control characters and characters above 0xFF are left alone, so a trailing '\r'
                // or '\n' still ends the paragraph below. The shift changes the caller's array in
                // place, charBuffer included.
                if (cArray[i2] < ' ' || cArray[i2] > '\u00ff') continue;
                int n3 = i2;
                cArray[n3] = (char)(cArray[n3] + 61440);
            }
        }
        // Once every condition holds, all later text goes to altDoc and auxSheet with offsets
        // restarted at 0. This check comes before the offset update, so the current run already
        // counts toward lastOffset.
        if (this.splitEnabled && this.hasSlideNumber && this.colSpan == 1 && this.bodyEndRow == this.bodyRow && (this.clock == null || this.clock.size() == 0)) {
            this.inSlideBody = false;
            this.auxStartRow = this.auxRow;
            this.lastOffset = 0L;
            this.baseOffset = 0L;
            this.textObject.setEditorType(14);
        }
        if (this.inSlideBody) {
            this.extraOffset += (long)cArray.length;
        } else {
            this.lastOffset += (long)cArray.length;
        }
        if (this.runAttrs == null) {
            this.runAttrs = new ESimpleAttributeSet();
        }
        TextElement textElement = ElementFactory.createLeaf(this.inSlideBody ? this.document : this.altDoc, this.runAttrs, cArray);
        if (this.inSlideBody) {
            // A continued paragraph gets its runs in its existing row, not in bodyRow.
            this.cellStore.setCellObjectForFC(this.continueParagraph ? this.currentLevel2 : this.bodyRow, this.colSpan, textElement);
        } else {
            this.auxSheet.setCellObjectForFC(this.auxRow, this.colSpan, textElement);
        }
        ++this.colSpan;
        // cArray must hold at least one char. A run ending in '\r' or '\n' closes the paragraph,
        // starting at the offset where this paragraph began.
        if (cArray[cArray.length - 1] == '\r' || cArray[cArray.length - 1] == '\n') {
            this.finishParagraph(this.inSlideBody ? this.bodyBaseOffset : this.baseOffset);
        }
    }

    /**
     * Marks the presentation as using print settings even if no other attribute is present.
     * Unknown values leave the matching setting unchanged.
     */
    private void applyPrintSettings(Element element) {
        try {
            String string;
            this.presentation.setUsePrintSetting(true);
            String string2 = element.attributeValue("printwhat");
            if (HtmlUtils.isNotEmpty(string2)) {
                if ("handouts2".equalsIgnoreCase(string2)) {
                    this.presentation.setPrintContent(1);
                } else if ("handouts3".equalsIgnoreCase(string2)) {
                    this.presentation.setPrintContent(2);
                } else if ("handouts6".equalsIgnoreCase(string2)) {
                    this.presentation.setPrintContent(3);
                } else if ("notes".equalsIgnoreCase(string2)) {
                    this.presentation.setPrintContent(4);
                } else if ("outline".equalsIgnoreCase(string2)) {
                    this.presentation.setPrintContent(5);
                }
            }
            if (HtmlUtils.isNotEmpty(string = element.attributeValue("colormode"))) {
                if ("bAndW".equalsIgnoreCase(string)) {
                    this.presentation.setPrintColorMode(1);
                } else if ("pureBAndW".equalsIgnoreCase(string)) {
                    this.presentation.setPrintColorMode(2);
                }
            }
            String string3 = element.attributeValue("printhidden");
            if (HtmlUtils.isNotEmpty(string3) && "t".equalsIgnoreCase(string3)) {
                this.presentation.setPrintHideSlide(true);
            }
            if (HtmlUtils.isNotEmpty(string3 = element.attributeValue("scaletofitpaper")) && "t".equalsIgnoreCase(string3)) {
                this.presentation.setPrintFitPapper(true);
            }
            // Any number above zero turns slide borders on.
            if (HtmlUtils.isNotEmpty(string3 = element.attributeValue("frameslides")) && NumberUtil2.parseDouble(string3, 0.0) > 0.0) {
                this.presentation.setPrintBorder(true);
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Closes the current paragraph. value is its start offset, and the running offset (extraOffset
     * or lastOffset) is its end.
     */
    private void finishParagraph(long value) {
        // A paragraph with no run yet gets charBuffer as its run first, so it never ends up
        // without a leaf.
        if (this.colSpan == 1) {
            this.appendChars(this.charBuffer);
        }
        // Paragraph attributes are created lazily, based on baseLevel, and are dropped once the
        // paragraph is closed.
        if (this.paraAttrs == null) {
            this.paraAttrs = new ESimpleAttributeSet();
            this.styleManager.setBasedStyle(this.paraAttrs, this.baseLevel);
        }
        if (this.inSlideBody && this.inList) {
            this.styleManager.setParaCollapse(this.paraAttrs, true);
        }
        // This branch reuses the paragraph already in row currentLevel2. bodyRow and colSpan stay
        // unchanged, and no new element is created.
        if (this.continueParagraph) {
            int n2;
            ParagraphElement paragraphElement = (ParagraphElement)this.cellStore.getCellObjectForFC(this.currentLevel2, 0);
            paragraphElement.setAttributes(this.paraAttrs, this.cellStore);
            paragraphElement.setEndOffs(paragraphElement.getStartOffset(this.document) + SlideUtils.getTextLength(this.currentLevel2, this.cellStore));
            int n3 = this.cellStore.getMaxRow();
            if (n3 > this.currentLevel2 + 1) {
                // shift the following paragraphs by the grown length
                long l2 = paragraphElement.getLength(this.document) - 1L;
                long l3 = 0L;
                long l4 = 0L;
                // Every later row moves by l2. For example, a continued paragraph of length 12
                // shifts each following paragraph's start and end by 11.
                int n4 = this.currentLevel2 + 1;
                while (n4 < n3) {
                    ParagraphElement paragraphElement2 = (ParagraphElement)this.cellStore.getCellForWP(n4, 0);
                    long l5 = paragraphElement2.getStartOffset(this.document);
                    long l6 = paragraphElement2.getEndOffset(this.document);
                    paragraphElement2.setOffset(l5 + l2);
                    paragraphElement2.setEndOffs(l2 + l6);
                    // l3 and l4 are read before the shift. They are the old start of the first
                    // following paragraph and the old end of the last one.
                    if (this.hasFieldFlag) {
                        if (n4 == this.currentLevel2 + 1) {
                            l3 = l5;
                        }
                        if (n4 == n3 - 1) {
                            l4 = l6;
                        }
                    }
                    ++n4;
                }
                if (this.hasFieldFlag) {
                    Field[] fieldArray = FUtilities.getAllFields(this.document, l3, l4);
                    if (fieldArray != null && (n2 = fieldArray.length) > 0) {
                        if (this.fieldPositions == null) {
                            this.fieldPositions = new DocDataHelper(this.document);
                        }
                        int n5 = 0;
                        while (n5 < n2) {
                            // Start, middle and end positions of every field in that range are
                            // recorded shifted by the same l2.
                            this.fieldPositions.setPosition(fieldArray[n5].getStartID(), fieldArray[n5].getStartOffset(this.document) + l2);
                            this.fieldPositions.setPosition(fieldArray[n5].getMiddleID(), fieldArray[n5].getMiddleOffset(this.document) + l2);
                            this.fieldPositions.setPosition(fieldArray[n5].getEndID(), fieldArray[n5].getEndOffset(this.document) + l2);
                            ++n5;
                        }
                    }
                }
            }
            --this.extraOffset;
        } else {
            // A new paragraph spans from value to the current running offset. It is stored in
            // column 0 of the current row, and the row then advances.
            TextElement textElement = ElementFactory.createParagraph(this.inSlideBody ? this.document : this.altDoc, this.paraAttrs, value, this.inSlideBody ? this.extraOffset : this.lastOffset);
            if (this.inSlideBody) {
                this.cellStore.setCellObjectForFC(this.bodyRow, 0, textElement);
            } else {
                this.auxSheet.setCellObjectForFC(this.auxRow, 0, textElement);
            }
            if (this.inSlideBody) {
                ++this.bodyRow;
            } else {
                ++this.auxRow;
            }
            this.colSpan = 1;
        }
        this.paraAttrs = null;
        // The next paragraph starts where this one ended. For example, with baseOffset 10 and runs
        // of 5 and 3 chars, the paragraph covers 10..18 and the next one starts at 18.
        if (this.inSlideBody) {
            this.bodyBaseOffset = this.extraOffset;
        } else {
            this.baseOffset = this.lastOffset;
        }
    }

    /**
     * Builds one Slide in column slideColumn of row 104. It is skipped when counterMap is empty or
     * the id attribute is missing.
     */
    private void readSlide(Element element) throws Exception {
        if (this.counterMap.size() == 0) {
            return;
        }
        String string = element.attributeValue("id", true);
        if (!HtmlUtils.isNotEmpty(string)) {
            return;
        }
        int n2 = NumberUtil2.toInt(string);
        this.currentSlide = new Slide();
        this.currentSlide.setParent(this.presentation);
        this.currentSlide.setSheet(this.auxSheet);
        this.currentSlide.setCol(this.slideColumn);
        // row 104 holds the slides, row 105 their notes
        this.cellStore.setCellObjectForFC(104, this.slideColumn, this.currentSlide);
        if (this.dataSource == null) {
            this.dataSource = new IntObjectMap(67);
        }
        // Maps the slide id to its column. The map is created on first use.
        this.dataSource.put(n2, this.slideColumn);
        if (this.auxSource != null) {
            Object notes = this.auxSource.get(n2);
            if (notes != null) {
                this.cellStore.setCellObjectForFC(105, this.slideColumn, notes);
                if (this.elementMap != null) {
                    ComposeElement noteElement = this.elementMap.get(string);
                    if (noteElement != null) {
                        ((Slide)this.currentSlide).setNote(noteElement);
                        ((Slide)this.currentSlide).setDefaultNote(true);
                    }
                }
                // This choice always replaces the default-note flag set just above.
                if (this.defaultNoteSlides != null && this.defaultNoteSlides.contains(string)) {
                    ((Slide)this.currentSlide).setDefaultNote(false);
                } else {
                    ((Slide)this.currentSlide).setDefaultNote(true);
                }
            }
        }
        // The column advances only after the slide and its notes are stored, so each slide gets
        // its own column.
        ++this.slideColumn;
        String string2 = element.attributeValue("Layout", true);
        this.applySlideLayout(string2, element.attributeValue("slots", true));
        if ("t".equals(element.attributeValue("collapseoutline", true))) {
            this.inList = true;
        }
        if ("t".equals(element.attributeValue("omitmastershapes", true))) {
            ((Slide)this.currentSlide).setIgnore(true);
        }
        Element headerFooter = (Element)HtmlUtils.findChildNode(element, "HEADERSFOOTERS");
        if (headerFooter != null) {
            this.readHeaderFooter(headerFooter, this.currentSlide);
        }
        this.buildSlide(string2, element);
        this.loader.endSlide();
        // collapseoutline applies to this one slide only.
        if (this.inList) {
            this.inList = false;
        }
    }

    /**
     * Reads pen colour, show range, playback flags and the custom show name. Exceptions end the
     * method silently.
     */
    private void applyShowSettings(Node node) {
        try {
            if (!this.isElementNode(node)) {
                return;
            }
            Element element = (Element)node;
            if (element.attributeCount() <= 0) {
                return;
            }
            String string = element.attributeValue("pencolor", true);
            if (HtmlUtils.isNotEmpty(string)) {
                // An explicit colour clears the scheme index to -1. A name with no scheme match
                // leaves the pen unchanged.
                if (string.startsWith("rgb")) {
                    this.presentation.setPenColor(HtmlUtils.parseRgbColor(string));
                    this.presentation.setPenColorIndex(-1);
                } else if (string.charAt(0) == '#') {
                    this.presentation.setPenColor(HtmlUtils.parseHexColor(string));
                    this.presentation.setPenColorIndex(-1);
                } else {
                    for (int i2 = 0; i2 < SlideConstants.schemeColorNames.length; ++i2) {
                        if (!SlideConstants.schemeColorNames[i2].equals(string)) continue;
                        this.presentation.setPenColorIndex(i2);
                        break;
                    }
                }
            }
            if (HtmlUtils.isNotEmpty(string = element.attributeValue("startslide", true))) {
                this.presentation.setListType(1);
                // Slide numbers are offset by numberFrom; for example, startslide 3 with
                // numberFrom 5 gives 7. So firstslidenumber must be applied before this.
                this.presentation.setShowStart(NumberUtil2.parseInt(string, 1) + this.presentation.getNumberFrom() - 1);
            }
            if (HtmlUtils.isNotEmpty(string = element.attributeValue("endslide", true))) {
                this.presentation.setListType(1);
                this.presentation.setShowEnd(NumberUtil2.parseInt(string, 1) + this.presentation.getNumberFrom() - 1);
            }
            if (HtmlUtils.isNotEmpty(string = element.attributeValue("skipbuilds", true)) && BitFlags.parseFlag(string, false)) {
                this.presentation.setShowWithAnimation(false);
            }
            if (HtmlUtils.isNotEmpty(string = element.attributeValue("skipnarration", true)) && BitFlags.parseFlag(string, false)) {
                this.presentation.setShowWithNarration(false);
            }
            if (HtmlUtils.isNotEmpty(string = element.attributeValue("loop", true)) && BitFlags.parseFlag(string, false)) {
                this.presentation.setShowLoop(true);
            }
            if (HtmlUtils.isNotEmpty(string = element.attributeValue("manualadvance", true)) && BitFlags.parseFlag(string, false)) {
                this.presentation.setManualShow(true);
            }
            if (HtmlUtils.isNotEmpty(string = element.attributeValue("browse", true)) && BitFlags.parseFlag(string, false)) {
                this.presentation.setShowType(0);
            }
            // If both browse and kiosk are set, kiosk wins.
            if (HtmlUtils.isNotEmpty(string = element.attributeValue("kiosk", true)) && BitFlags.parseFlag(string, false)) {
                this.presentation.setShowType(1);
            }
            if (HtmlUtils.isNotEmpty(string = element.attributeValue("namedshow", true))) {
                this.customShowName = string;
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Releases the maps, stores and buffers. document, altDoc, presentation and the sheets are
     * kept. Read methods need the nulled state set up again before use.
     */
    private void reset() {
        // This must run before styleManager is nulled below.
        this.styleManager.isFc = false;
        FcShapeLayout.resetReadFlags(this.auxSheet);
        if (this.loader != null) {
            this.loader.dispose();
            this.loader = null;
        }
        if (this.animationInfos != null) {
            this.animationInfos.clear();
            this.animationInfos = null;
        }
        if (this.animationItems2 != null) {
            this.animationItems2.clear();
            this.animationItems2 = null;
        }
        if (this.animationItems != null) {
            this.animationItems.clear();
            this.animationItems = null;
        }
        if (this.cacheStore != null) {
            this.cacheStore.clear();
            this.cacheStore = null;
        }
        if (this.bulletStore != null) {
            this.bulletStore.clear();
            this.bulletStore = null;
        }
        if (this.columnMap != null) {
            this.columnMap.clear();
            this.columnMap = null;
        }
        if (this.dataSource != null) {
            this.dataSource.clear();
            this.dataSource = null;
        }
        if (this.auxSource != null) {
            this.auxSource.clear();
            this.auxSource = null;
        }
        if (this.sharedIndices != null) {
            this.sharedIndices.clear();
            this.sharedIndices = null;
        }
        if (this.otherSoundPaths != null) {
            this.otherSoundPaths.clear();
            this.otherSoundPaths = null;
        }
        if (this.imageStore != null) {
            this.imageStore.clear();
            this.imageStore = null;
        }
        this.charStyle = null;
        this.levelNames = null;
        this.bulletNames = null;
        this.enUsFormats = null;
        this.colorNames = null;
        this.attributeSet = null;
        this.tokenizer = null;
        this.leftNode = null;
        this.endNode = null;
        this.clickNode = null;
        this.endAltNode = null;
        this.currentSlide = null;
        this.paraAttrs = null;
        this.runAttrs = null;
        this.defaultAttrs = null;
        this.styleManager = null;
        this.currentElement = null;
        this.charBuffer = null;
        this.bookmarkIds = null;
        this.actionFlags = null;
        this.actionInfos = null;
        this.documentLanguage = null;
        this.customShowName = null;
        this.lastFontName = null;
        this.currentName = null;
        this.currentHref = null;
        this.currentElement2 = null;
        this.currentNode = null;
        if (this.currentLevel != null) {
            this.currentLevel.clear();
            this.currentLevel = null;
        }
        if (this.cacheMap != null) {
            this.cacheMap.clear();
            this.cacheMap = null;
        }
        if (this.masterIndexByHref != null) {
            this.masterIndexByHref.clear();
            this.masterIndexByHref = null;
        }
        if (this.counterMap != null) {
            this.counterMap.clear();
            this.counterMap = null;
        }
        if (this.elementMap != null) {
            this.elementMap.clear();
            this.elementMap = null;
        }
        if (this.actionFlags != null) {
            this.actionFlags.clear();
            this.actionFlags = null;
        }
        if (this.defaultNoteSlides != null) {
            this.defaultNoteSlides.clear();
            this.defaultNoteSlides = null;
        }
        if (this.clock != null) {
            this.clock.clear();
            this.clock = null;
        }
        if (this.indexList != null) {
            this.indexList.clear();
            this.indexList = null;
        }
        if (this.styleSheet2 != null) {
            this.styleSheet2.dispose();
            this.styleSheet2 = null;
        }
        if (this.styleSheet != null) {
            this.styleSheet.dispose();
            this.styleSheet = null;
        }
        this.indexCounter = 0;
        this.context = null;
        this.outputChars = null;
        this.charsB = null;
        this.charsC = null;
        this.charsD = null;
        this.bytesA = null;
        this.bytesB = null;
    }

    /**
     * Builds the body of the current slide. Its first paragraph sits in row bodyRow, which is
     * remembered as currentLevel2.
     */
    private void buildSlide(String string, Element element) throws Exception {
        this.currentLevel2 = this.bodyRow;
        this.slideComposeColumn = this.composeColumn;
        this.inSlideBody = true;
        this.continueParagraph = false;
        this.splitEnabled = false;
        this.depth = 0;
        this.paraAttrs = null;
        this.runAttrs = null;
        this.colSpan = 1;
        // title_subtitle layouts use baseIndex; all others use baseIndex + 9.
        this.baseLevel = "title_subtitle".equalsIgnoreCase(string) ? this.baseIndex : this.baseIndex + 9;
        // Seeds the slide's first body paragraph with charBuffer while inSlideBody is true.
        this.appendChars(this.charBuffer);
        // The compose element covers rows currentLevel2 to currentLevel2 + 1. It is stored in row
        // 200, and composeColumn then moves on for the next slide.
        ComposeElement composeElement = (ComposeElement)ElementFactory.createCompose(this.document, null, this.currentLevel2, this.currentLevel2 + 1);
        this.cellStore.setCellObjectForFC(200, this.composeColumn++, composeElement);
        // Linked content read from here on goes to altDoc and auxSheet.
        this.inSlideBody = false;
        this.loadLinkedSlide(element, 0, -1);
        // A slide without its own master falls back to the one in cell (101, 0).
        if (((Slide)this.currentSlide).getMaster() == null) {
            ((Slide)this.currentSlide).setMaster((MainMaster)this.cellStore.getCellObjectForFC(101, 0));
        }
        ShapeObject shapeObject = SlideUtils.findBodyPlaceholder(this.currentSlide, 0);
        if (shapeObject == null || shapeObject.getDataByPointer() == null || ((TextObject)shapeObject.getDataByPointer()).getRangeForFC() == null) {
            ParagraphElement paragraphElement = (ParagraphElement)this.cellStore.getCellObjectForFC(this.currentLevel2, 0);
            this.paraAttrs = new ESimpleAttributeSet();
            // Placeholder type 15, or no placeholder at all, uses baseIndex. Any other placeholder
            // uses baseIndex + 9.
            this.styleManager.setBasedStyle(this.paraAttrs, shapeObject != null && shapeObject.getPlaceHolderType() != 15 ? this.baseIndex + 9 : this.baseIndex);
            paragraphElement.setAttributes(this.paraAttrs, this.cellStore);
            if (shapeObject != null) {
                this.bindTextObject(shapeObject, 10);
                this.textObject.setEditingRange(composeElement, null);
                this.textObject.setDefaultTextType((byte)0);
                this.currentElement = composeElement;
                // inSlideBody and currentElement are set only for the duration of
                // applySectionColor and are restored right after.
                this.inSlideBody = true;
                this.applySectionColor(shapeObject);
                this.inSlideBody = false;
                this.currentElement = null;
            }
        }
        this.addAnimations(this.context.getShapeContainer(), this.auxSheet);
        if (this.currentElement2 != null) {
            this.loader.readAnimation(this.currentElement2, this.document, this.altDoc);
            this.currentElement2 = null;
        }
        if (this.animationItems != null) {
            Object[] objectArray = this.animationItems.toArray();
            if (objectArray != null && objectArray.length > 0) {
                // An animation row is used only when there are items. auxRow advances only in that
                // case.
                this.auxSheet.setSingleRowObjectForFC(this.auxRow, objectArray);
                this.currentSlide.setAnimationListRow(this.auxRow);
                ++this.auxRow;
            }
            this.animationItems = null;
            this.currentSlide.getAnimationList().refresh();
        }
    }
}

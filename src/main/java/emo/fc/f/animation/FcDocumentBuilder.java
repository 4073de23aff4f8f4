package emo.fc.f.animation;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import app.solid.ListLevel;
import com.android.java.awt.Color;
import emo.commonkit.BitFlags;
import emo.commonobj.IntList;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.format.text.MediaInfo;
import emo.fc.format.text.PlaceholderInfo;
import emo.fc.h.animation.ShapeComposer;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.graphics.objects.SolidObject;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * The text layer of the binary presentation reader: it reads the text records of a .ppt file -
 * a text block's header (TextHeaderAtom 3999), its characters (TextCharsAtom 4000 or
 * TextBytesAtom 4008), its paragraph and character runs (StyleTextPropAtom 4001), the actions on
 * ranges of it (InteractiveInfo 4082 with TextInteractiveInfoAtom 4063) and its slide number,
 * date and header/footer fields (the *MCAtom records) - and composes them into the presentation
 * model through the engine's slide text composer (ShapeComposer, as the .pptx reader does): the
 * title and body placeholders of slides into the outline (the slide list's text, SlideListWithText,
 * read for the placeholders the shape reader queues), every other text into the aux sheet as the
 * shape's own text, table cells (relative mode) into the table's sheet.
 * <p>
 * Paragraphs are based on the master text styles PptSlideReader stores in row 50 of the aux sheet:
 * for the master whose styles apply (setBaseLevel: its first column) a title paragraph takes base
 * + 9, a body paragraph of indent level n base + 10 + n, a centred title base, a centred body
 * paragraph base + 1 + n; notes paragraphs take 10 + n and other text 1 + n (the document's
 * default styles). Half and quarter bodies take the master's font sizes for them (objectMap, by
 * the master setBulletBase names). The master styles' bullets are made lists by createBulletEntry.
 */
public class FcDocumentBuilder {

    private static final int OUTLINE_TEXT_REF = 3998;
    private static final int TEXT_HEADER = 3999;
    private static final int TEXT_CHARS = 4000;
    private static final int STYLE_TEXT_PROP = 4001;
    private static final int MASTER_TEXT_PROP = 4002;
    private static final int TEXT_RULER = 4006;
    private static final int TEXT_BYTES = 4008;
    private static final int SLIDE_PERSIST = 1011;
    private static final int STYLE_TEXT_PROP9 = 4012;
    private static final int TEXT_SPECIAL_INFO = 4010;
    private static final int TEXT_INTERACTIVE_INFO = 4063;
    private static final int INTERACTIVE_INFO = 4082;
    private static final int INTERACTIVE_INFO_ATOM = 4083;
    private static final int SLIDE_NUMBER_MC = 4056;
    private static final int DATE_TIME_MC = 4087;
    private static final int GENERIC_DATE_MC = 4088;
    private static final int HEADER_MC = 4089;
    private static final int FOOTER_MC = 4090;
    private static final int RTF_DATE_TIME_MC = 4117;

    /** The importer: its stores (fonts, sounds, hyperlinks, media), sheets and the file read. */
    public PptImporter context;
    /** The outline document (the slides' title and body text). */
    public WPDocument document;
    /** The document a table read through init/finishTable belongs to (its text is composed there). */
    public WPDocument container;
    /** The character attributes of the bullet of the master style level being read (PptSlideReader). */
    public ESimpleAttributeSet charAttrs;
    /** The slide's title and body placeholders whose text the slide list holds, in index order. */
    public Vector<ShapeState> pendingChildren;
    /** The text of the block read last. */
    public ShapeInfo textBox = new ShapeInfo();
    public char[] lineBreak;
    /** A slide's outline entry was begun (writeText at the slide's start) and no text followed yet. */
    public boolean sepPending;
    /** The text written last ended with a line break (vertical tab) inside its paragraph. */
    public boolean breakPending;
    /** The shape being read is a member of a group. */
    public boolean inGroup;
    /** A body placeholder's text was read on the page (the shape reader's flag). */
    public boolean hasBodyEditor;
    /** The action buildActionInfo made last jumps to a slide not read yet: its file id is slideIdCounter. */
    public boolean hasSlideIdTable;
    public int slideIdCounter;
    /** Action pointer (row 29 of the aux sheet) -> file id of the slide it jumps to; resolved by fixSlideIds. */
    public IntObjectMap slideIdTable;
    /** A text range's action (the very object its text keeps) -> file id of the slide not read yet it jumps to; resolved by fixSlideIds. */
    private final IdentityHashMap<ActionInfo, Integer> textSlideIds = new IdentityHashMap<>();
    /** The aux sheet row after the last shape text written. */
    public int endRow;
    /** The colour scheme column of the page being read (PptSlideReader). */
    public int fontColorIndex = -1;
    /** Master file id -> the font sizes of its half body (5 levels) and quarter body (5 levels). */
    public HashMap<Integer, IntList> objectMap;
    /** Master file id -> its colour scheme column (PptSlideReader). */
    public HashMap<Integer, Integer> indexMap;
    /** The document's default language (TextSpecialInfoDefaultAtom) and the languages of slide and notes text. */
    public short languageId;
    public short slideLanguage;
    public short notesLanguage;
    /** The placeholders the shape reader queued, by placeholder index. */
    public Vector<PlaceholderInfo> placeholderInfos;
    /** The notes text element composed last. */
    public ComposeElement note;
    public MediaInfo mediaInfo = new MediaInfo();
    public final HeaderReader headerReader = new HeaderReader();

    /** A record header buffer as ShapeKindCheck.readRecordHeader fills it: instance, type, length, end, version. */
    public static final class HeaderReader {
        public final int[] header = new int[5];
    }

    private RandomAccessStream stream;
    private final SlideShowReader showReader;
    private final HashMap<Integer, Integer> slideIndexByKey;
    private final WPStyleManager attrManager;
    private ShapeComposer composer;
    private BasicSlide slide;
    private int baseLevel;
    private IntList fontSizes;
    private boolean editMode;
    private boolean titlePending;
    /** A text is being composed (compose runs). */
    private boolean composing;
    private boolean useMasterStyle;
    private boolean inheritStyle;
    private ShapeState currentChild;
    private PlaceholderInfo placeholder;
    private ComposeElement targetElement;
    private DoorsSheet tableSheet;
    private boolean relative;
    /** Notes page persist id -> where its text lies in the notes slide list: {start, end of the list}. */
    private HashMap<Integer, int[]> notesTexts;
    /** The StyleTextProp9 entries read for the next text: {blip ref, has scheme, scheme, start}. */
    private Vector<int[]> bullets9;
    private final int[] header = new int[5];

    public FcDocumentBuilder(RandomAccessStream stream, int outlineRow, WPDocument outlineDoc, WPStyleManager attrManager,
            HashMap<Integer, Integer> slideIndexByKey, SlideShowReader showReader, PptImporter importer) {
        this.stream = stream;
        this.document = outlineDoc;
        this.attrManager = attrManager;
        this.slideIndexByKey = slideIndexByKey;
        this.showReader = showReader;
        this.context = importer;
        this.composer = new ShapeComposer(outlineDoc, importer.document, 29);
        this.composer.setRowRange(outlineRow + 10, 251);
        this.charAttrs = new ESimpleAttributeSet();
    }

    // ------------------------------------------------------------------ state set by the readers

    /** The page whose records are read (slide, master, notes or handout). */
    public void setSlide(BasicSlide slide) {
        this.slide = slide;
        if (slideLanguage == 0) {
            slideLanguage = languageId;
        }
        if (notesLanguage == 0) {
            notesLanguage = languageId;
        }
    }

    /** Hands the page to the composer; false when it can't take it (no page, or a slide whose master is unknown). */
    private boolean bindSlide() {
        if (slide == null || (slide instanceof Slide && ((Slide) slide).getMaster() == null)) {
            return false;
        }
        composer.setSlide(slide);
        return true;
    }

    /** The first style column of the master whose text styles apply (18 per master). */
    public void setBaseLevel(int base) {
        this.baseLevel = base;
    }

    /** A page (its file id) begins: the placeholders queued for an earlier page are dropped, and no body was read on it yet. */
    public void setSlideBase(int id) {
        if (placeholderInfos != null) {
            placeholderInfos.clear();
        }
        hasBodyEditor = false;
    }

    /** The master (file id) whose half and quarter body font sizes apply. */
    public void setBulletBase(int masterId) {
        this.fontSizes = objectMap != null ? objectMap.get(masterId) : null;
    }

    /** Whether the slide's outline paragraphs are collapsed (the slide's fShouldCollapse). */
    public void setCollapseFlag(boolean collapse) {
        composer.setParaCollapse(collapse);
    }

    /**
     * true: the slide list's text (the outline) is read next - the placeholders the shape reader
     * queued for the page become the pending children, in index order, and a slide without a title
     * placeholder gets an empty title entry in the outline; false: the page's drawing is read next.
     */
    public void setEditMode(boolean edit) {
        this.editMode = edit;
        if (!edit) {
            return;
        }
        boolean hasTitle = false;
        if (placeholderInfos != null && placeholderInfos.size() > 0) {
            if (pendingChildren == null) {
                pendingChildren = new Vector<ShapeState>();
            }
            for (int i = 0, n = placeholderInfos.size(); i < n; i++) {
                PlaceholderInfo info = placeholderInfos.get(i);
                TextObject text = info.getTextObject();
                if (text == null) {
                    continue;
                }
                ShapeState child = new ShapeState();
                child.setFlags(info.getTextStyle());
                child.setTextObject(text);
                child.setIndex(info.getPlaceHolderIndex());
                pendingChildren.add(child);
                hasTitle |= info.getTextStyle() == 0 || info.getTextStyle() == 6;
            }
            placeholderInfos.clear();
        }
        if (titlePending && slide instanceof Slide && bindSlide()) {
            titlePending = false;
            if (!hasTitle && ((Slide) slide).getTitle() == null) {
                composer.beginMasterField();
            }
        }
    }

    /** The slide list child whose text readContainer reads (null: none). */
    public void setCurrentChild(ShapeState child) {
        this.currentChild = child;
    }

    /** The placeholder the next readText/readMasterText reads into. */
    public void setPlaceholderInfo(PlaceholderInfo info) {
        this.placeholder = info;
    }

    /** Master placeholders (title, body, centred title, subtitle) take their master's text style. */
    public void setUseMasterStyle(boolean use) {
        this.useMasterStyle = use;
    }

    /** A slide placeholder's own text takes the outline style of its placeholder. */
    public void setInheritStyle(boolean inherit) {
        this.inheritStyle = inherit;
    }

    /** Forgets the state of the previous text: a table cell target and the composer's paragraph state. */
    public void resetState() {
        this.targetElement = null;
        composer.resetState();
    }

    public void resetCharAttrs() {
        this.charAttrs = new ESimpleAttributeSet();
    }

    /**
     * Writes characters into the text being composed; outside a text (between slides, in edit
     * mode) it begins the outline entry of a new slide.
     */
    public void writeText(char[] chars, boolean reserved, boolean checkStart) {
        if (chars == null || chars.length == 0) {
            return;
        }
        if (!composing) {
            if (editMode) {
                titlePending = true;
                sepPending = true;
            }
            return;
        }
        composer.appendChars(chars, reserved, checkStart);
        breakPending = chars[chars.length - 1] == 0x0B;
    }

    /**
     * The list of a master style level: the bullet (with charAttrs as its character attributes)
     * goes to rows 52/53 of the aux sheet and attrs refer to it. Returns its column.
     */
    public int createBulletEntry(ESimpleAttributeSet attrs, ListLevel bullet) {
        composer.createListAttrs(attrs, bullet, charAttrs != null ? charAttrs : new ESimpleAttributeSet());
        return attrManager.getBNIndex(attrs);
    }

    // ------------------------------------------------------------------ text blocks

    /**
     * Reads the slide list's text block at the stream's position (its TextHeaderAtom first) up to
     * the next block, the next slide or end, into the current child's placeholder: a title or body
     * of a slide becomes outline text.
     */
    public void readContainer(int end, boolean master) throws IOException {
        TextBlock block = readBlock(end, true);
        ShapeState child = currentChild;
        textBox.setText(block.chars != null ? new String(block.chars) : null);
        if (child == null || child.getTextObject() == null) {
            return;
        }
        ShapeObject shape = child.getTextObject().getSolidObject();
        int type = block.type >= 0 ? block.type : child.getFlags();
        compose(block, shape, type, master);
        currentChild = null;
    }

    /**
     * Reads the text records of a shape's text box from the stream's position to end (its header
     * already read by the shape reader) into the placeholder set by setPlaceholderInfo; in a
     * table's second pass (setTargetElement) the bullets read before apply to that element.
     */
    public void readText(int end, boolean master) throws IOException {
        TextBlock block = readBlock(end, false);
        textBox.setText(block.chars != null ? new String(block.chars) : null);
        if (targetElement != null) {
            applyBullets(targetElement);
            targetElement = null;
            return;
        }
        PlaceholderInfo info = placeholder;
        TextObject text = info != null ? info.getTextObject() : null;
        if (text == null) {
            return;
        }
        int type = info.getTextStyle();
        if (!inheritStyle && !useMasterStyle && type != 2 && type != 4) {
            type = 4;
        }
        if (block.chars == null && info.getPlaceHolderType() == 12 && slide != null && slide.getModelType() == 5) {
            TextBlock notes = readNotesText();
            if (notes != null) {
                block = notes;
            }
        }
        ShapeObject shape = text.getSolidObject();
        compose(block, shape, type, master);
        if (info.getPlaceHolderType() == 12 && slide != null && slide.getModelType() == 5 && shape != null
                && shape.getDataByPointer() instanceof TextObject) {
            note = ((TextObject) shape.getDataByPointer()).getRangeForFC();
            info.setDefaultNote(block.chars == null || block.chars.length == 0);
        }
    }

    /** The notes slide list's text of a notes page (persist id) lies from start up to its next page or end. */
    public void addNotesText(int persistId, int start, int end) {
        if (notesTexts == null) {
            notesTexts = new HashMap<Integer, int[]>();
        }
        notesTexts.put(persistId, new int[] {start, end});
    }

    /**
     * The notes slide list's text block of the notes page being read (PptSlideReader's persist id),
     * or null: a notes body refers to it instead of holding its text.
     */
    private TextBlock readNotesText() throws IOException {
        PptSlideReader reader = showReader != null ? showReader.helper : null;
        int[] at = notesTexts != null && reader != null ? notesTexts.get(reader.objectId) : null;
        if (at == null) {
            return null;
        }
        int mark = stream.getPosition();
        try {
            stream.seek(at[0]);
            while (stream.getPosition() + 8 <= at[1]) {
                int start = stream.getPosition();
                ShapeKindCheck.readRecordHeader(stream, header);
                if (header[1] == SLIDE_PERSIST || header[3] <= start) {
                    return null;
                }
                if (header[1] == TEXT_HEADER) {
                    stream.seek(start);
                    TextBlock block = readBlock(at[1], true);
                    return block.chars != null ? block : null;
                }
                stream.seek(header[3]);
            }
            return null;
        } finally {
            stream.seek(mark);
        }
    }

    /**
     * The text a slide placeholder's own text box holds beside its outline reference (read with the
     * master's style); once read, the placeholder no longer waits for slide list text.
     */
    public void readMasterText(int end) throws IOException {
        TextBlock block = readBlock(end, false);
        PlaceholderInfo info = placeholder;
        if (block.chars == null || info == null || info.getTextObject() == null) {
            return;
        }
        compose(block, info.getTextObject().getSolidObject(), info.getTextStyle(), true);
        if (placeholderInfos != null) {
            placeholderInfos.remove(info);
        }
    }

    /** A table cell's text: len bytes of text records at the stream's position, composed in the table's sheet. */
    public void readText(int len) throws IOException {
        int end = stream.getPosition() + len;
        TextBlock block = readBlock(end, false);
        compose(block, null, block.type >= 0 ? block.type : 4, false);
        stream.seek(end);
    }

    /** The text element composed last in the table (its column in row 23 of the table's sheet). */
    public int currentIndex() {
        return composer.getColumn();
    }

    /** The empty paragraph that ends a table row. */
    public void newParagraph() {
        composer.appendTrailingNewline();
    }

    /** Enters (true) or leaves a table's text: cell texts go to sheet, the table shape's text object holds the table. */
    public void init(boolean relative, DoorsSheet sheet, TextObject tableText) {
        this.relative = relative;
        this.tableSheet = sheet;
        this.container = document;
        bindSlide();
        composer.switchMode(relative, sheet, relative ? (SolidObject) tableText.getSolidObject() : null);
    }

    /** Leaves a text composed apart from the page (a table, a group read as one shape): pending actions are applied. */
    public void beginEditing(boolean relative, DoorsSheet sheet, SolidObject shape) {
        this.relative = relative;
        composer.switchMode(relative, sheet, shape);
    }

    /** The table's cell texts are all read: the root paragraph refers to the table (its cell object index). */
    public void finishTable(int tableIndex) {
        composer.setRootOtherAttr(tableIndex);
        composer.switchMode(false, null, null);
        this.relative = false;
        this.tableSheet = null;
    }

    /** The element the next readText applies its bullets to (a table cell's second pass). */
    public void setTargetElement(ComposeElement element) {
        this.targetElement = element;
    }

    /** The extension data (a BinaryTagDataBlob, its end in headerReader) of a table cell's text: its bullets. */
    public void readStyleRecord() throws IOException {
        readTextProp9(headerReader.header[3]);
    }

    /** The extension data of a shape (its StyleTextProp9Atom): the bullets of the shape's text read next. */
    public void readBulletList() throws IOException {
        int start = stream.getPosition();
        ShapeKindCheck.readRecordHeader(stream, header);
        if (header[1] == STYLE_TEXT_PROP9) {
            stream.seek(start);
            readTextProp9(header[3]);
        } else {
            stream.seek(start);
        }
    }

    // ------------------------------------------------------------------ actions

    /**
     * The action of an InteractiveInfoAtom at the stream's position (kind 0 click, 1 mouse over; the
     * atom ends at atomEnd, its InteractiveInfo container at end):
     * what it does - jump, hyperlink (a slide, a URL, a file), custom show, program, macro, object
     * - its sound and highlight. A jump to a slide not read yet sets hasSlideIdTable and
     * slideIdCounter (the slide's file id) until fixSlideIds.
     */
    public ActionInfo buildActionInfo(DoorsSheet sheet, int kind, int atomEnd, int end) throws IOException {
        int soundRef = stream.readInt();
        int linkRef = stream.readInt();
        int action = stream.readUByte();
        stream.readUByte();
        int jump = stream.readUByte();
        int flags = stream.readUByte();
        int linkType = stream.readUByte();
        // a program, macro or custom show names its target in the string after the atom (inside the container)
        String caption = null;
        stream.seek(atomEnd);
        if (end >= atomEnd + 8) {
            ShapeKindCheck.readRecordHeader(stream, header);
            if (header[1] == 4026 && header[3] <= end) {
                caption = stream.readString(header[2] / 2, 1);
            }
            stream.seek(atomEnd);
        }
        hasSlideIdTable = false;
        ActionInfo ai = new ActionInfo(sheet, kind);
        String target = context.slideNames != null ? context.slideNames.get(linkRef) : null;
        int type = 0;
        int index = 0;
        int targetSlide = -1;
        switch (action) {
            case 1:
                type = 3;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                if (jump >= 1 && jump <= 6) {
                    type = 1;
                    index = jump - 1;
                }
                break;
            case 4:
                type = 1;
                switch (linkType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        index = linkType;
                        break;
                    case 7:
                        index = 7;
                        targetSlide = slideOf(target);
                        break;
                    case 8:
                        index = 8;
                        break;
                    case 9:
                        index = 10;
                        break;
                    default:
                        index = 9;
                        break;
                }
                break;
            case 5:
            case 6:
                type = 4;
                break;
            case 7:
                type = 1;
                index = 6;
                break;
            default:
                break;
        }
        int soundOption = 0;
        String soundPath = null;
        if (BitFlags.isBitSet(flags, 1)) {
            soundOption = 1;
        } else if (soundRef != 0 && context.styleStore != null && context.styleStore.get(soundRef) != null) {
            soundOption = 21;
            soundPath = context.styleStore.get(soundRef).toString();
        }
        String text = type == 2 || type == 3 || (type == 1 && index == 6) ? caption
                : type == 1 && index >= 8 ? target : null;
        ShapeKindCheck.setActionLink(sheet, ai, type, index, text, soundOption, soundPath, null);
        if (BitFlags.isBitSet(flags, 0)) {
            ai.setHighLight(true);
        }
        if (targetSlide != -1) {
            Integer column = slideIndexByKey != null ? slideIndexByKey.get(targetSlide) : null;
            if (column != null) {
                setSlideTarget(ai, column);
            } else {
                hasSlideIdTable = true;
                slideIdCounter = targetSlide;
            }
        }
        return ai;
    }

    /** The file id of the slide a hyperlink location ("slide id,slide number,title") names, -1 for none. */
    private static int slideOf(String location) {
        if (location == null) {
            return -1;
        }
        int comma = location.indexOf(',');
        try {
            return Integer.parseInt((comma >= 0 ? location.substring(0, comma) : location).trim()) - 256;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void setSlideTarget(ActionInfo ai, int slideId) {
        ai.setSlideID(slideId);
        if (ai.getHyperLink() != null) {
            ai.getHyperLink().setSlideID(slideId);
        }
    }

    /** All slides are read: the actions that jump to a slide read after them get its id. */
    public void fixSlideIds() {
        textSlideIds.forEach((ai, target) -> {
            Integer column = slideIndexByKey != null ? slideIndexByKey.get(target) : null;
            if (column != null) {
                setSlideTarget(ai, column);
            }
        });
        textSlideIds.clear();
        if (slideIdTable == null || slideIndexByKey == null) {
            return;
        }
        DoorsSheet aux = context.auxSheet;
        for (int pointer : slideIdTable.keys()) {
            Object target = slideIdTable.get(pointer);
            Integer column = target instanceof Integer ? slideIndexByKey.get((Integer) target) : null;
            Object ai = aux != null ? aux.getCellObjectForFC(29, pointer) : null;
            if (column != null && ai instanceof ActionInfo) {
                setSlideTarget((ActionInfo) ai, column);
            }
        }
        slideIdTable.clear();
    }

    public void release() {
        if (composer != null) {
            composer.releaseAll();
            composer = null;
        }
        if (pendingChildren != null) {
            pendingChildren.clear();
            pendingChildren = null;
        }
        if (placeholderInfos != null) {
            placeholderInfos.clear();
            placeholderInfos = null;
        }
        if (slideIdTable != null) {
            slideIdTable.clear();
            slideIdTable = null;
        }
        bullets9 = null;
        stream = null;
        slide = null;
        currentChild = null;
        placeholder = null;
        targetElement = null;
        tableSheet = null;
        note = null;
        context = null;
        document = null;
        container = null;
    }

    // ------------------------------------------------------------------ reading

    /** What a text block holds. */
    private static final class TextBlock {
        int type = -1;
        char[] chars;
        /** Paragraph runs: character counts, indent levels and their own attributes. */
        IntList paraCounts = new IntList();
        IntList paraLevels = new IntList();
        Vector<ESimpleAttributeSet> paraAttrs = new Vector<ESimpleAttributeSet>();
        Vector<ListChange> paraBullets = new Vector<ListChange>();
        /** A master text's MasterTextPropAtom runs: character counts and indent levels. */
        IntList masterCounts = new IntList();
        IntList masterLevels = new IntList();
        /** Character runs: counts, attributes and their StyleTextProp9 index. */
        IntList runCounts = new IntList();
        IntList runPp9 = new IntList();
        Vector<ESimpleAttributeSet> runAttrs = new Vector<ESimpleAttributeSet>();
        /** Action ranges: start, end, and the click and mouse-over actions on them. */
        IntList actionRanges = new IntList();
        Vector<ActionInfo> actions = new Vector<ActionInfo>();
        /** Field positions and kinds (ShapeComposer.insertPGField: 1 footer, 2 date, 3 slide number, 4 header; -1 - n a date of format n). */
        IntList fieldPositions = new IntList();
        IntList fieldKinds = new IntList();
        int language;
        /** The TextRulerAtom's left margin and indent of indent levels 0..4 (master units, -1: not given). */
        int[] rulerMargins;
        int[] rulerIndents;
    }

    /**
     * The records of a text block from the stream's position to end. A slide list block (inList)
     * starts with its header and stops before the next header or slide.
     */
    private TextBlock readBlock(int end, boolean inList) throws IOException {
        TextBlock block = new TextBlock();
        ActionInfo pendingClick = null;
        ActionInfo pendingOver = null;
        boolean first = true;
        while (stream.getPosition() + 8 <= end) {
            int start = stream.getPosition();
            ShapeKindCheck.readRecordHeader(stream, header);
            int type = header[1];
            int recordEnd = header[3];
            if (inList && (type == SLIDE_PERSIST || (type == TEXT_HEADER && !first))) {
                stream.seek(start);
                break;
            }
            if (recordEnd < start + 8 || recordEnd > end) {
                // a damaged length: the block ends here
                stream.seek(end);
                break;
            }
            first = false;
            switch (type) {
                case TEXT_HEADER:
                    block.type = stream.readInt();
                    break;
                case OUTLINE_TEXT_REF:
                    break;
                case TEXT_CHARS:
                    block.chars = stream.readString(header[2] / 2, 1).toCharArray();
                    break;
                case TEXT_BYTES: {
                    char[] chars = new char[header[2]];
                    for (int i = 0; i < chars.length; i++) {
                        chars[i] = (char) stream.readUByte();
                    }
                    block.chars = chars;
                    break;
                }
                case STYLE_TEXT_PROP:
                    readStyleRuns(block, recordEnd);
                    break;
                case TEXT_SPECIAL_INFO:
                    readLanguage(block, recordEnd);
                    break;
                case TEXT_RULER:
                    readRuler(block, recordEnd);
                    break;
                case MASTER_TEXT_PROP:
                    while (stream.getPosition() + 6 <= recordEnd) {
                        block.masterCounts.add(stream.readInt());
                        block.masterLevels.add(stream.readShort());
                    }
                    break;
                case INTERACTIVE_INFO: {
                    int kind = header[0] == 0 ? 0 : 1;
                    int containerEnd = recordEnd;
                    while (stream.getPosition() + 8 <= containerEnd) {
                        ShapeKindCheck.readRecordHeader(stream, header);
                        int atomEnd = header[3];
                        if (atomEnd > containerEnd || header[2] < 0) {
                            break;
                        }
                        if (header[1] == INTERACTIVE_INFO_ATOM) {
                            ActionInfo ai = buildActionInfo(context.auxSheet, kind, atomEnd, containerEnd);
                            if (hasSlideIdTable) {
                                textSlideIds.put(ai, slideIdCounter);
                            }
                            if (kind == 0) {
                                pendingClick = ai;
                            } else {
                                pendingOver = ai;
                            }
                        }
                        stream.seek(atomEnd);
                    }
                    break;
                }
                case TEXT_INTERACTIVE_INFO: {
                    int from = stream.readInt();
                    int to = stream.readInt();
                    if (pendingClick != null || pendingOver != null) {
                        // a range's click and mouse-over actions come as two infos: one pair holds both
                        int pair = -1;
                        for (int k = 0, n = block.actionRanges.size(); k < n; k += 2) {
                            if (block.actionRanges.get(k) == from && block.actionRanges.get(k + 1) == to) {
                                pair = k;
                                break;
                            }
                        }
                        if (pair < 0) {
                            block.actionRanges.add(from);
                            block.actionRanges.add(to);
                            block.actions.add(pendingClick);
                            block.actions.add(pendingOver);
                        } else {
                            if (pendingClick != null) {
                                block.actions.set(pair, pendingClick);
                            }
                            if (pendingOver != null) {
                                block.actions.set(pair + 1, pendingOver);
                            }
                        }
                    }
                    pendingClick = null;
                    pendingOver = null;
                    break;
                }
                case SLIDE_NUMBER_MC:
                    addField(block, 3);
                    break;
                case DATE_TIME_MC:
                    // the position, then the format index: a date field of that format (-1 - index)
                    block.fieldPositions.add(stream.readInt());
                    block.fieldKinds.add(-1 - stream.readUByte());
                    break;
                case GENERIC_DATE_MC:
                case RTF_DATE_TIME_MC:
                    addField(block, 2);
                    break;
                case HEADER_MC:
                    addField(block, 4);
                    break;
                case FOOTER_MC:
                    addField(block, 1);
                    break;
                default:
                    break;
            }
            stream.seek(recordEnd);
        }
        if (!inList && stream.getPosition() < end) {
            stream.seek(end);
        }
        return block;
    }

    private void addField(TextBlock block, int kind) throws IOException {
        block.fieldPositions.add(stream.readInt());
        block.fieldKinds.add(kind);
    }

    /**
     * A TextRulerAtom: its masks (default tab size, level count, tab stops, then a left margin and an
     * indent flag for each of the five levels), the values in that order - level count, default tab
     * size, tab stops (count, then position and type each), and each level's left margin and indent.
     */
    private void readRuler(TextBlock block, int end) throws IOException {
        int masks = stream.readInt();
        if (BitFlags.isBitSet(masks, 1)) {
            stream.readShort();
        }
        if (BitFlags.isBitSet(masks, 0)) {
            stream.readShort();
        }
        if (BitFlags.isBitSet(masks, 2)) {
            int tabs = stream.readShort();
            stream.seekRelative(Math.max(tabs, 0) * 4);
        }
        block.rulerMargins = new int[] {-1, -1, -1, -1, -1};
        block.rulerIndents = new int[] {-1, -1, -1, -1, -1};
        for (int level = 0; level < 5 && stream.getPosition() < end; level++) {
            if (BitFlags.isBitSet(masks, 3 + level)) {
                block.rulerMargins[level] = stream.readUShort();
            }
            if (BitFlags.isBitSet(masks, 8 + level)) {
                block.rulerIndents[level] = stream.readUShort();
            }
        }
    }

    /** The ruler's margins of an indent level on a paragraph (as a TextPFException's leftMargin and indent are set). */
    private void applyRuler(TextBlock block, int level, ESimpleAttributeSet attrs) {
        if (block.rulerMargins == null || level < 0 || level > 4) {
            return;
        }
        int margin = block.rulerMargins[level];
        int indent = block.rulerIndents[level];
        if (margin < 0 || indent < 0) {
            return;
        }
        float textIndent = margin / 8.0F;
        float bulletIndent = indent / 8.0F;
        if (bulletIndent > textIndent) {
            attrManager.setParaLeftIndent(attrs, textIndent);
            attrManager.setParaSpecialIndentType(attrs, 1);
            attrManager.setParaSpecialIndentValue(attrs, bulletIndent - textIndent);
        } else {
            attrManager.setParaLeftIndent(attrs, bulletIndent);
            attrManager.setParaSpecialIndentType(attrs, 2);
            attrManager.setParaSpecialIndentValue(attrs, textIndent - bulletIndent);
        }
    }

    /** The language of the text (its first TextSIException that gives one): slide or notes text language. */
    private void readLanguage(TextBlock block, int end) throws IOException {
        if (stream.getPosition() + 8 > end) {
            return;
        }
        stream.readInt();
        int masks = stream.readInt();
        if (BitFlags.isBitSet(masks, 0)) {
            stream.readShort();
        }
        if (BitFlags.isBitSet(masks, 1) && stream.getPosition() + 2 <= end) {
            block.language = stream.readShort();
        }
    }

    /**
     * A StyleTextPropAtom: the paragraph runs (count, indent level, TextPFException) and the
     * character runs (count, TextCFException), each covering the text and its final mark.
     */
    private void readStyleRuns(TextBlock block, int end) throws IOException {
        int length = (block.chars != null ? block.chars.length : 0) + 1;
        int covered = 0;
        while (covered < length && stream.getPosition() + 6 <= end) {
            int count = stream.readInt();
            int level = stream.readShort();
            ESimpleAttributeSet attrs = new ESimpleAttributeSet();
            block.paraBullets.add(readParagraphRun(attrs));
            block.paraCounts.add(count);
            block.paraLevels.add(level);
            block.paraAttrs.add(attrs);
            covered += Math.max(count, 1);
        }
        covered = 0;
        PptSlideReader reader = showReader != null ? showReader.helper : null;
        while (reader != null && covered < length && stream.getPosition() + 8 <= end) {
            int count = stream.readInt();
            int at = stream.getPosition();
            int masks = stream.readInt();
            int pp9 = (masks & 0xFFFF) != 0 ? (stream.readShort() >> 10) & 0xF : -1;
            stream.seek(at);
            ESimpleAttributeSet attrs = new ESimpleAttributeSet();
            reader.readCharacterRun(attrs);
            block.runCounts.add(count);
            block.runPp9.add(pp9);
            block.runAttrs.add(attrs);
            covered += Math.max(count, 1);
        }
    }

    /**
     * A paragraph run's TextPFException (same layout as the master styles' levels): what it gives
     * overrides the paragraph's style - bullet on/off, bullet character, font, size and colour (a
     * list of its own), alignment, line spacing, space before and after, indents (both given),
     * tabs (skipped), font alignment, wrap flags and direction. Returns the run's bullet change, null for none.
     */
    private ListChange readParagraphRun(ESimpleAttributeSet attrs) throws IOException {
        int mask = stream.readInt();
        ListChange bullet = null;
        if ((mask & 15) != 0) {
            int bulletFlags = stream.readShort();
            if (BitFlags.isBitSet(mask, 0)) {
                attrManager.setHideBulletNumber(attrs, !BitFlags.isBitSet(bulletFlags, 0));
            }
        }
        if (BitFlags.isBitSet(mask, 7)) {
            (bullet = new ListChange()).character = (char) stream.readShort();
        }
        if (BitFlags.isBitSet(mask, 4)) {
            int fontIndex = stream.readShort();
            java.util.Vector<String> fonts = showReader != null ? showReader.strings : null;
            if (fonts != null && fontIndex >= 0 && fontIndex < fonts.size()) {
                if (bullet == null) {
                    bullet = new ListChange();
                }
                bullet.font = fonts.get(fontIndex);
            }
        }
        if (BitFlags.isBitSet(mask, 6)) {
            if (bullet == null) {
                bullet = new ListChange();
            }
            bullet.size = stream.readShort();
        }
        if (BitFlags.isBitSet(mask, 5)) {
            if (bullet == null) {
                bullet = new ListChange();
            }
            context.readBackground(stream);
            bullet.colorIndex = context.backgroundType;
            bullet.color = context.backgroundColor;
            bullet.hasColor = true;
        }
        if (BitFlags.isBitSet(mask, 11)) {
            attrManager.setParaAlignType(attrs, stream.readShort());
        }
        if (BitFlags.isBitSet(mask, 12)) {
            short lineSpace = stream.readShort();
            if (lineSpace < 0) {
                attrManager.setParaLineSpaceType(attrs, 4);
                attrManager.setParaLineSpaceValue(attrs, Math.min(Math.abs(lineSpace), 3064) / 8.0F);
            } else if (lineSpace == 100) {
                attrManager.setParaLineSpaceType(attrs, 0);
            } else if (lineSpace == 150) {
                attrManager.setParaLineSpaceType(attrs, 1);
            } else if (lineSpace == 200) {
                attrManager.setParaLineSpaceType(attrs, 2);
            } else {
                attrManager.setParaLineSpaceType(attrs, 5);
                attrManager.setParaLineSpaceValue(attrs, lineSpace / 100.0F);
            }
        }
        if (BitFlags.isBitSet(mask, 13)) {
            short before = stream.readShort();
            if (before <= 0) {
                attrManager.setParaBeforeSpace(attrs, Math.abs(before) / 8.0F);
            } else {
                attrManager.setParaBeforeSpaceByChar(attrs, before / 100.0F);
            }
        }
        if (BitFlags.isBitSet(mask, 14)) {
            short after = stream.readShort();
            if (after <= 0) {
                attrManager.setParaAfterSpace(attrs, Math.abs(after) / 8.0F);
            } else {
                attrManager.setParaAfterSpaceByChar(attrs, after / 100.0F);
            }
        }
        float textIndent = -1;
        float bulletIndent = -1;
        if (BitFlags.isBitSet(mask, 8)) {
            textIndent = stream.readUShort() / 8.0F;
        }
        if (BitFlags.isBitSet(mask, 10)) {
            bulletIndent = stream.readUShort() / 8.0F;
        }
        if (textIndent >= 0 && bulletIndent >= 0) {
            if (bulletIndent > textIndent) {
                attrManager.setParaLeftIndent(attrs, textIndent);
                attrManager.setParaSpecialIndentType(attrs, 1);
                attrManager.setParaSpecialIndentValue(attrs, bulletIndent - textIndent);
            } else {
                attrManager.setParaLeftIndent(attrs, bulletIndent);
                attrManager.setParaSpecialIndentType(attrs, 2);
                attrManager.setParaSpecialIndentValue(attrs, textIndent - bulletIndent);
            }
        }
        if (BitFlags.isBitSet(mask, 15)) {
            stream.seekRelative(2);
        }
        if (BitFlags.isBitSet(mask, 20)) {
            int tabs = stream.readShort();
            stream.seekRelative(tabs * 4);
        }
        if (BitFlags.isBitSet(mask, 16)) {
            attrManager.setChineseAlignType(attrs, ShapeKindCheck.mapSoundFlag(stream.readShort()));
        }
        if ((mask & 0xE0000) != 0) {
            short wrapFlags = stream.readShort();
            if (BitFlags.isBitSet(mask, 17)) {
                attrManager.setControlStartEndChar(attrs, BitFlags.isBitSet(wrapFlags, 0));
            }
            if (BitFlags.isBitSet(mask, 18)) {
                attrManager.setAllowEnglishNewLineInWord(attrs, !BitFlags.isBitSet(wrapFlags, 1));
            }
            if (BitFlags.isBitSet(mask, 19)) {
                attrManager.setAllowPunctuationOverflow(attrs, BitFlags.isBitSet(wrapFlags, 2));
            }
        }
        if (BitFlags.isBitSet(mask, 21)) {
            attrManager.setDirection(attrs, stream.readShort());
        }
        return bullet;
    }

    /** A paragraph run's own bullet: character, font, size (percent) and colour, each when given. */
    private static final class ListChange {
        char character;
        String font;
        int size = -1;
        boolean hasColor;
        int colorIndex;
        Color color;
    }

    /** StyleTextProp9 entries (TextPFException9, TextCFException9, TextSIException) up to end. */
    private void readTextProp9(int end) throws IOException {
        if (bullets9 == null) {
            bullets9 = new Vector<int[]>();
        } else {
            bullets9.clear();
        }
        while (stream.getPosition() + 8 <= end) {
            int start = stream.getPosition();
            ShapeKindCheck.readRecordHeader(stream, header);
            int recordEnd = Math.min(header[3], end);
            if (header[1] == STYLE_TEXT_PROP9) {
                while (stream.getPosition() + 12 <= recordEnd) {
                    int[] entry = {-1, 0, -1, 1};
                    int masks = stream.readInt();
                    if (BitFlags.isBitSet(masks, 23)) {
                        entry[0] = stream.readShort();
                    }
                    if (BitFlags.isBitSet(masks, 25)) {
                        entry[1] = stream.readShort();
                    }
                    if (BitFlags.isBitSet(masks, 24)) {
                        entry[2] = stream.readShort();
                        entry[3] = stream.readShort();
                    }
                    int cfMasks = stream.readInt();
                    if (BitFlags.isBitSet(cfMasks, 20)) {
                        stream.seekRelative(4);
                    }
                    int siMasks = stream.readInt();
                    int skip = 0;
                    if (BitFlags.isBitSet(siMasks, 0)) {
                        skip += 2;
                    }
                    if (BitFlags.isBitSet(siMasks, 1)) {
                        skip += 2;
                    }
                    if (BitFlags.isBitSet(siMasks, 2)) {
                        skip += 2;
                    }
                    if (BitFlags.isBitSet(siMasks, 6)) {
                        skip += 2;
                    }
                    if (BitFlags.isBitSet(siMasks, 5)) {
                        skip += 4;
                    }
                    stream.seekRelative(skip);
                    if (BitFlags.isBitSet(siMasks, 9)) {
                        int tags = stream.readInt();
                        stream.seekRelative(Math.max(tags, 0) * 4);
                    }
                    bullets9.add(entry);
                }
            }
            stream.seek(recordEnd > start ? recordEnd : end);
        }
        stream.seek(end);
    }

    // ------------------------------------------------------------------ composing

    /** The style column a paragraph of a text type and indent level is based on. */
    private int styleColumn(int textType, int indent) {
        int level = Math.max(indent, 0) + 1;
        switch (textType) {
            case 0:
                return baseLevel + 9;
            case 6:
                return baseLevel;
            case 1:
            case 7:
            case 8:
                return baseLevel + 9 + level;
            case 5:
                return baseLevel + level;
            case 2:
                return 9 + level;
            default:
                return level;
        }
    }

    /**
     * Composes a block into a shape's text (a table cell's when shape is null), paragraph by
     * paragraph: based on the master style of its type and level, with its runs' attributes, the
     * actions on its ranges and its fields.
     */
    private void compose(TextBlock block, ShapeObject shape, int textType, boolean master) {
        if (!bindSlide()) {
            return;
        }
        if (shape == null && !relative) {
            return;
        }
        // a notes page's body is the notes of its slide (the composer keeps them there): none without the slide
        if (shape != null && shape.getPlaceHolderType() == 12 && slide.getModelType() == 5
                && !(context.document.getCellObjectForFC(104, slide.getCol()) instanceof Slide)) {
            return;
        }
        if (!composer.prepare(shape, tableSheet, shape == null)) {
            return;
        }
        if (slide.getModelType() == 5) {
            if (block.language != 0) {
                notesLanguage = (short) block.language;
            }
        } else if (block.language != 0) {
            slideLanguage = (short) block.language;
        }
        composing = true;
        try {
            composeParagraphs(block, textType, master || block.paraCounts.size() == 0);
        } finally {
            composing = false;
        }
        composer.finishShape();
        sepPending = false;
        endRow = composer.getMaxRowCount();
        if (shape != null && fontColorIndex != -1 && slide.getModelType() != 4 && slide.getColorSchemeColumn() == -1
                && shape.getDataByPointer() instanceof TextObject) {
            applyColorScheme(((TextObject) shape.getDataByPointer()).getRangeForFC());
        }
        if (bullets9 != null) {
            bullets9.clear();
        }
    }

    /**
     * The paragraphs of a block, composed after prepare: their styles, runs and fields, then the
     * action ranges. masterLevels: the indent levels are the MasterTextPropAtom's (a master's text).
     */
    private void composeParagraphs(TextBlock block, int textType, boolean masterLevels) {
        char[] chars = block.chars != null ? block.chars : new char[0];
        int length = chars.length;
        long base = composer.getCurrentOffset();
        // where action ranges begin and end: pieces are split there and the offset written at is noted
        long[] offsets = new long[length + 2];
        java.util.Arrays.fill(offsets, -1L);
        boolean[] boundary = new boolean[length + 2];
        for (int k = 0, n = block.actionRanges.size(); k < n; k++) {
            int p = block.actionRanges.get(k);
            if (p >= 0 && p < boundary.length) {
                boundary[p] = true;
            }
        }
        int[] paraOf = runsOf(block.paraCounts, length + 1);
        int[] masterOf = masterLevels && block.masterCounts.size() > 0 ? runsOf(block.masterCounts, length + 1) : null;
        int[] runOf = runsOf(block.runCounts, length + 1);
        int pos = 0;
        int paragraph = 0;
        while (pos <= length) {
            int paraEnd = pos;
            while (paraEnd < length && chars[paraEnd] != '\r') {
                paraEnd++;
            }
            boolean last = paraEnd >= length;
            int paraRun = paraOf[pos];
            int level = masterOf != null ? block.masterLevels.get(masterOf[pos])
                    : paraRun < block.paraLevels.size() ? block.paraLevels.get(paraRun) : 0;
            ESimpleAttributeSet own = paraRun < block.paraAttrs.size() ? block.paraAttrs.get(paraRun) : null;
            composer.resetState();
            // the ruler's margins for the level, what the paragraph run gives over them
            ESimpleAttributeSet paraAttrs = new ESimpleAttributeSet();
            applyRuler(block, level, paraAttrs);
            if (own != null) {
                emo.simpletext.model.AttributeUtil.addAttributes(paraAttrs, own);
            }
            int column = styleColumn(textType, level);
            attrManager.setBasedStyle(paraAttrs, column);
            attrManager.setParaLevel(paraAttrs, textType == 0 || textType == 6 ? 0 : level + 1);
            applyListChange(paraAttrs, paraRun < block.paraBullets.size() ? block.paraBullets.get(paraRun) : null, column);
            int pp9 = runOf[pos] < block.runPp9.size() ? block.runPp9.get(runOf[pos]) : -1;
            int entry = pp9 >= 0 ? pp9 : paragraph;
            applyBullet9(paraAttrs, bullets9 != null && entry < bullets9.size() ? bullets9.get(entry) : null);
            composer.setParaAttrs(paraAttrs);
            // the paragraph's characters, in pieces of one character run each; a field takes its character's place
            int i = pos;
            while (i < paraEnd) {
                offsets[i] = composer.getCurrentOffset();
                int field = fieldAt(block, i);
                composer.setFieldAttrs(runAttributes(block, runOf[i], textType, level));
                if (field != 0) {
                    if (field < 0) {
                        composer.insertDateField(block.language, -field);
                    } else {
                        composer.insertPGField(field);
                    }
                    i++;
                    continue;
                }
                int stop = i + 1;
                while (stop < paraEnd && runOf[stop] == runOf[i] && fieldAt(block, stop) == 0 && !boundary[stop]) {
                    stop++;
                }
                char[] part = new char[stop - i];
                System.arraycopy(chars, i, part, 0, part.length);
                composer.appendChars(part, false, false);
                breakPending = part[part.length - 1] == 0x0B;
                i = stop;
            }
            offsets[paraEnd] = composer.getCurrentOffset();
            composer.setFieldAttrs(runAttributes(block, runOf[paraEnd], textType, level));
            composer.appendChars(composer.NEW_LINE, false, last);
            offsets[paraEnd + 1] = composer.getCurrentOffset();
            composer.flushParaAttrs();
            composer.finishRun();
            paragraph++;
            if (last) {
                break;
            }
            pos = paraEnd + 1;
        }
        // the action ranges, by the offsets their ends were written at
        for (int k = 0, n = block.actions.size(); k < n; k += 2) {
            if (composer.getOffsets() == null) {
                composer.initOffsets();
            }
            composer.getOffsets().add(Long.valueOf(offsetAt(offsets, base, block.actionRanges.get(k))));
            composer.getOffsets().add(Long.valueOf(offsetAt(offsets, base, block.actionRanges.get(k + 1))));
            composer.getActionInfos().add(block.actions.get(k));
            composer.getActionInfos().add(block.actions.get(k + 1));
        }
    }

    private static long offsetAt(long[] offsets, long base, int position) {
        return position >= 0 && position < offsets.length && offsets[position] >= 0 ? offsets[position] : base + position;
    }

    /** For each of length positions, the index of the run (counts in order) it falls in; past the last run, the last. */
    private static int[] runsOf(IntList counts, int length) {
        int[] of = new int[length];
        int run = 0;
        int left = counts.size() > 0 ? counts.get(0) : Integer.MAX_VALUE;
        for (int p = 0; p < length; p++) {
            while (left <= 0 && run + 1 < counts.size()) {
                run++;
                left = counts.get(run);
            }
            of[p] = run;
            left--;
        }
        return of;
    }

    /** The field starting at character i (its kind), 0 for none. */
    private static int fieldAt(TextBlock block, int i) {
        for (int k = 0, n = block.fieldPositions.size(); k < n; k++) {
            if (block.fieldPositions.get(k) == i) {
                return block.fieldKinds.get(k);
            }
        }
        return 0;
    }

    /** A character run's attributes, with the half or quarter body font size of the level unless the run sets one. */
    private ESimpleAttributeSet runAttributes(TextBlock block, int run, int textType, int level) {
        ESimpleAttributeSet own = run < block.runAttrs.size() ? block.runAttrs.get(run) : null;
        ESimpleAttributeSet attrs = own != null ? (ESimpleAttributeSet) own.clone() : new ESimpleAttributeSet();
        if ((textType == 7 || textType == 8) && fontSizes != null) {
            int index = (textType == 8 ? 5 : 0) + Math.max(level, 0);
            if (index < fontSizes.size() && (own == null || !emo.simpletext.model.AttributeUtil.hasAttribute(own, -304))) {
                attrManager.setFontSize(attrs, fontSizes.get(index));
            }
        }
        return attrs;
    }

    /** A paragraph run's own bullet: a copy of its style's list with the run's character, font, size and colour. */
    private void applyListChange(ESimpleAttributeSet paraAttrs, ListChange change, int column) {
        if (change == null) {
            return;
        }
        short[] style = context.auxSheet != null ? (short[]) context.auxSheet.getCellObjectForFC(50, column) : null;
        int list = style != null ? attrManager.getAttribute(style, -10) : -1;
        if (list >= 0 && list != Integer.MAX_VALUE) {
            attrManager.setBNIndex(paraAttrs, list);
        }
        composer.prepareListAttrs(paraAttrs);
        ListLevel level = composer.getListInfo();
        ESimpleAttributeSet listAttrs = composer.getListAttrs();
        char c = change.character;
        if (c != 0) {
            level.setNumberType((byte) 23);
            level.setNumberText(new char[] {c});
        } else {
            char[] current = level.getBulletChars();
            c = current != null && current.length > 0 ? current[0] : '\u2022';
        }
        if (change.font != null) {
            ShapeKindCheck.applyBulletFont(c, attrManager, change.font, listAttrs);
        }
        if (change.size != -1) {
            level.setSizePercent(change.size);
        }
        if (change.hasColor) {
            if (change.colorIndex >= 0 && change.colorIndex <= 7) {
                attrManager.setFontColorScheme(listAttrs, change.colorIndex);
                listAttrs.removeAttribute(-303);
            } else if (change.color != null) {
                attrManager.setFontColor(listAttrs, change.color);
                listAttrs.removeAttribute(-7);
            }
        }
        composer.createListAttrs(paraAttrs, level, listAttrs);
    }

    /** A StyleTextProp9 entry's picture bullet or automatic numbering on a paragraph. */
    private void applyBullet9(ESimpleAttributeSet paraAttrs, int[] entry) {
        if (entry == null) {
            return;
        }
        boolean picture = entry[0] >= 0 && context.shapeList != null && entry[0] < context.shapeList.size();
        boolean numbered = entry[1] != 0 && entry[2] >= 0;
        if (!picture && !numbered) {
            return;
        }
        composer.resetListInfo();
        composer.prepareListAttrs(paraAttrs);
        ListLevel level = composer.getListInfo();
        if (picture) {
            level.setNumberType((byte) 23);
            level.setPictureBullet(true);
            level.setCustomBullet(true);
            level.setPicturePath((String) context.shapeList.get(entry[0]));
        } else {
            short scheme = (short) entry[2];
            level.setNumberType(ShapeKindCheck.toNumberingType(scheme));
            level.setStartNumber(entry[3]);
            level.setFillData(context.getFillData(scheme != 12 && scheme != 10 && scheme != 8));
            level.setNumberText(context.getBulletPrefix(scheme));
            composer.getListAttrs().removeAttribute(106);
        }
        composer.createListAttrs(paraAttrs, level, composer.getListAttrs());
    }

    /** The bullets read for a table cell (second pass) on the paragraphs of its element. */
    private void applyBullets(ComposeElement element) {
        if (bullets9 == null || bullets9.size() == 0) {
            return;
        }
        DoorsSheet sheet = element.getSheet();
        int start = element.getStartParaRow(document);
        int end = element.getEndParaRow(document);
        for (int row = start, i = 0; row < end && i < bullets9.size(); row++, i++) {
            Object cell = sheet.getCellObjectForFC(row, 0);
            if (!(cell instanceof ParagraphElement)) {
                continue;
            }
            ParagraphElement para = (ParagraphElement) cell;
            ESimpleAttributeSet attrs = new ESimpleAttributeSet(para.getAttributes(document));
            int before = attrManager.getBNIndex(attrs);
            applyBullet9(attrs, bullets9.get(i));
            if (attrManager.getBNIndex(attrs) != before) {
                int id = attrManager.addAttrToPool(attrs.getAttributes(document), 268435469);
                para.setSharedAttrIndex(sheet.getParent().getSharedAttrLib(), id, sheet.getID(), sheet.getID());
            }
        }
        bullets9.clear();
    }

    /** The page's colour scheme (fontColorIndex) on a text it has none for (a notes page's). */
    private void applyColorScheme(ComposeElement range) {
        if (range == null) {
            return;
        }
        ESimpleAttributeSet scheme = new ESimpleAttributeSet();
        attrManager.setFontColorScheme(scheme, fontColorIndex);
        document.setFlag(0, true);
        long start = range.getStartOffset(document);
        long end = range.getEndOffset(document);
        document.setSectionAttributes(start, end - start, scheme);
        document.setFlag(0, false);
    }
}

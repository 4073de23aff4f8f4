package emo.fc.h.animation;

import com.android.java.awt.Color;

import app.editor.ShapeObject;
import app.solid.ListLevel;

import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.CustomShow;
import emo.commonkit.Units;
import emo.commonkit.media.sound.SoundPlayer;
import emo.doors.DoorsSheet;
import emo.fc.image.AbstractFileWriter;
import emo.fc.image.BorderTypes;
import emo.fc.image.Relationships;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.PComment;
import emo.pg.comment.CommentManager;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideMaster;
import emo.pg.model.slide.TitleMaster;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * The .pptx (PresentationML) writer: lays out ppt/presentation.xml with the slide size and the
 * slide and master lists, one slide part a slide (its shapes through SlideObjectWriter, its
 * animations through AnimationXmlWriter), one slide master a master the slides use with one
 * layout under it and one theme holding the master's colour scheme, the notes master and a notes
 * page a slide with notes, the default text style, and the presentation properties.
 * OoxmlZipExporter then adds the package's metadata, relationships and content types and zips
 * the folder. Each part is the inverse of what the pptx reader (PptSlideImporter, SlideShapeParser) reads: the model keeps the layouts of a file as masters of their own, so each
 * master a slide names is written as a master with its shapes, and its layout with its placeholders.
 */
public class PptExporter extends AbstractFileWriter {
    private static final String MAIN_NS = "http://schemas.openxmlformats.org/presentationml/2006/main";
    private static final String REL_BASE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
    private static final String TYPE_BASE = "application/vnd.openxmlformats-officedocument.presentationml.";
    private static final String THEME_TYPE = "application/vnd.openxmlformats-officedocument.theme+xml";
    /** The scheme colour names by the model's scheme index (the reader's buildColorScheme order). */
    private static final String[] SCHEME_NAMES = {"bg1", "tx1", "bg2", "tx2", "accent1", "accent2", "hlink",
            "folHlink", "accent3", "accent4", "accent5", "accent6"};
    /** The theme's colour slots and the scheme index each is taken from (bg1 = lt1, tx1 = dk1, ...). */
    private static final String[] THEME_SLOTS = {"dk1", "lt1", "dk2", "lt2", "accent1", "accent2", "accent3",
            "accent4", "accent5", "accent6", "hlink", "folHlink"};
    private static final int[] THEME_SLOT_INDEXES = {1, 0, 3, 2, 4, 5, 8, 9, 10, 11, 6, 7};
    /** a:pPr algn by the model's paragraph alignment (TextBodyParser.parseAlignType read backwards). */
    static final String[] ALIGN_NAMES = {"l", "ctr", "r", "just", "dist"};
    /**
     * p:transition's element and its attributes by the model's transition type 1..58 (PptSlideImporter.parseTransition read
     * backwards; no dir, orient or spokes is the type the reader gives the element by default).
     */
    private static final String[] TRANSITIONS = {null, "blinds", "blinds dir=vert", "zoom dir=in", "zoom", "checker",
            "checker dir=vert", "comb", "comb dir=vert", "cover dir=d", "cover", "cover dir=r", "cover dir=u", "cover dir=ld",
            "cover dir=lu", "cover dir=rd", "cover dir=ru", "cut", "cut thruBlk=1", "dissolve", "fade", "fade thruBlk=1",
            "newsflash", "push dir=d", "push", "push dir=r", "push dir=u", "randomBar", "randomBar dir=vert", "circle",
            "diamond", "plus", "split dir=in", "split", "split orient=vert dir=in", "split orient=vert", "strips dir=ld",
            "strips", "strips dir=rd", "strips dir=ru", "pull dir=d", "pull", "pull dir=r", "pull dir=u", "pull dir=ld",
            "pull dir=lu", "pull dir=rd", "pull dir=ru", "wedge", "wheel spokes=1", "wheel spokes=2", "wheel spokes=3",
            "wheel", "wheel spokes=8", "wipe dir=d", "wipe", "wipe dir=r", "wipe dir=u", "random"};
    /** Slide master ids start above this (the schema's minimum). */
    private static final long FIRST_MASTER_ID = 2147483648L;

    /** PresentationML main (p:). */
    public Namespace pptNameSpace = new Namespace("p", MAIN_NS);
    public Presentation presentation;
    public DoorsSheet mainSheet;
    public DoorsSheet auxSheet;
    /** The shape writer of the slide being written; it knows the ids it gave the shapes. */
    public SlideObjectWriter objectWriter;
    /** The writer of the sounds the animations play. */
    public SlideMediaWriter mediaWriter;

    private String pptFolder;
    /** The slide written alone, or -1 for all slides. */
    private int outputIndex = -1;
    /** The colour scheme of the part being written. */
    private ColorScheme colorScheme;
    /** The relationships of the slide being written (the sounds of its animations go there). */
    Relationships slideRelShip;
    /** The slides written, in their order (slide part N + 1 is the N-th). */
    private List<Slide> slides;
    /** The authors of the comments written, in their order (author id N + 1 is the N-th), and their initials. */
    private List<String> commentAuthors = new ArrayList<>();
    private List<String> commentInitials = new ArrayList<>();

    public PptExporter(int type, Presentation presentation, File file, String filePath) {
        super(type, file, filePath);
        this.presentation = presentation;
        this.pptFolder = folder + File.separator + "ppt";
        this.mainRelShip = new Relationships();
        // Shapes' spPr, grpSpPr and pictures sit in the PresentationML namespace in a slide.
        this.wpsNameSpace = pptNameSpace;
        this.wpgNameSpace = pptNameSpace;
        this.picNameSpace = pptNameSpace;
        if (presentation != null) {
            this.mainSheet = presentation.getMainSheet();
            this.auxSheet = presentation.getAuxSheet();
            if (mainSheet != null && mainSheet.getParent() != null) {
                this.sharedAttrLib = mainSheet.getParent().getSharedAttrLib();
            }
        }
    }

    public PptExporter(int type, Presentation presentation, File file, String filePath, int outputIndex) {
        this(type, presentation, file, filePath);
        this.outputIndex = outputIndex;
    }

    /** The folder of the presentation's parts (folder/ppt); its media go to pptFolder/media. */
    public String getPptFolder() {
        return pptFolder;
    }

    /** The colour scheme of the slide or master being written (scheme index 0..11). */
    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    /** The name of the part the slide of index is written to (slideN.xml), or null when it is not written. */
    String getSlidePartName(int index) {
        int n = index < 0 || index >= presentation.getSlideCount() ? -1 : slides.indexOf(presentation.getSlide(index));
        return n < 0 ? null : "slide" + (n + 1) + ".xml";
    }

    /** The id custShowLst gives the custom show of name (its index in the list), or -1. */
    int getCustomShowId(String name) {
        CustomShow[] shows = presentation.getCustomList().getAll();
        for (int i = 0; shows != null && i < shows.length; i++) {
            if (shows[i].getName() != null && shows[i].getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The DrawingML name of scheme colour index (bg1, tx1, ... accent6), or null. */
    public String getSchemeColorName(int index) {
        return index >= 0 && index < SCHEME_NAMES.length ? SCHEME_NAMES[index] : null;
    }

    @Override
    public boolean processMain() {
        if (presentation == null || folder == null) {
            return false;
        }
        slides = new ArrayList<>();
        int count = presentation.getSlideCount();
        for (int i = 0; i < count; i++) {
            Slide slide = presentation.getSlide(i);
            if (slide != null && (outputIndex < 0 || outputIndex == i)) {
                slides.add(slide);
            }
        }
        if (slides.isEmpty()) {
            return false;
        }
        List<MainMaster> masters = new ArrayList<>();
        List<MainMaster> slideMasters = new ArrayList<>();
        for (Slide slide : slides) {
            MainMaster master = slide.getMaster();
            if (master == null) {
                master = presentation.getMainMaster(0);
            }
            // slides without a master share one master part with no shapes
            slideMasters.add(master);
            // a title master is the title layout of its main master (its pair), as the reader takes it
            MainMaster main = master instanceof TitleMaster ? master.getPairMaster() : master;
            if (!masters.contains(main)) {
                masters.add(main);
            }
        }
        objectWriter = new SlideObjectWriter(this);
        mediaWriter = new SlideMediaWriter(this);
        AnimationXmlWriter animationWriter = new AnimationXmlWriter(this);

        Document document = DocumentHelper.createDocument();
        Element root = document.addElement(new QName("presentation", pptNameSpace));
        root.add(appNameSpace);
        root.add(relNameSpace);
        if (!presentation.isShowOnTitleSlide()) {
            root.addAttribute("showSpecialPlsOnTitleSld", "0");
        }
        if (presentation.getNumberFrom() != 1) {
            root.addAttribute("firstSlideNum", String.valueOf(presentation.getNumberFrom()));
        }
        Element masterList = root.addElement(new QName("sldMasterIdLst", pptNameSpace));
        for (int i = 0; i < masters.size(); i++) {
            String rid = mainRelShip.addRelationship(REL_BASE + "slideMaster",
                    "slideMasters/slideMaster" + (i + 1) + ".xml", null);
            Element id = masterList.addElement(new QName("sldMasterId", pptNameSpace));
            // Master and layout ids share one range; each master's layout takes the next id.
            id.addAttribute("id", String.valueOf(FIRST_MASTER_ID + 2 * i));
            id.addAttribute(new QName("id", relNameSpace), rid);
            MainMaster pair = masters.get(i) == null ? null : masters.get(i).getPairMaster();
            writeMaster(masters.get(i), i + 1, slideMasters.contains(pair) ? pair : null, masters.size() + i + 1);
        }
        // the notes master, when a slide has notes of its own (the reader loads it from notesMasterIdLst, its notes pages
        // from each slide's notesSlide relationship)
        NoteMaster noteMaster = presentation.getNoteMaster();
        boolean hasNotes = false;
        for (Slide slide : slides) {
            hasNotes |= noteMaster != null && slide.getNotePage() != null && !slide.isDefaultNote();
        }
        if (hasNotes) {
            String rid = mainRelShip.addRelationship(REL_BASE + "notesMaster", "notesMasters/notesMaster1.xml", null);
            root.addElement(new QName("notesMasterIdLst", pptNameSpace)).addElement(new QName("notesMasterId", pptNameSpace))
                    .addAttribute(new QName("id", relNameSpace), rid);
            writeNotesPart(noteMaster, "notesMaster", "notesMasters", "notesMaster1.xml", "../theme/theme1.xml", null);
        }
        Element slideList = root.addElement(new QName("sldIdLst", pptNameSpace));
        List<String> slideRids = new ArrayList<>();
        for (int i = 0; i < slides.size(); i++) {
            String partName = "slide" + (i + 1) + ".xml";
            MainMaster master = slideMasters.get(i);
            writeSlide(slides.get(i), master, master instanceof TitleMaster ? masters.size() + masters.indexOf(master.getPairMaster()) + 1
                    : masters.indexOf(master) + 1, partName, animationWriter);
            if (hasNotes && slides.get(i).getNotePage() != null && !slides.get(i).isDefaultNote()) {
                writeNotesPart(slides.get(i).getNotePage(), "notes", "notesSlides", "notesSlide" + (i + 1) + ".xml",
                        "../notesMasters/notesMaster1.xml", "../slides/" + partName);
            }
            String rid = mainRelShip.addRelationship(REL_BASE + "slide", "slides/" + partName, null);
            slideRids.add(rid);
            Element id = slideList.addElement(new QName("sldId", pptNameSpace));
            id.addAttribute("id", String.valueOf(256 + i));
            id.addAttribute(new QName("id", relNameSpace), rid);
        }
        animationWriter.release();
        // the comments' authors (the reader's loadCommentAuthors), as the .ppt writer lists them: colour index and last index
        if (!commentAuthors.isEmpty()) {
            Document authors = DocumentHelper.createDocument();
            Element authorList = newPart(authors, "cmAuthorLst");
            for (int i = 0; i < commentAuthors.size(); i++) {
                Element author = authorList.addElement(new QName("cmAuthor", pptNameSpace));
                author.addAttribute("id", String.valueOf(i + 1));
                author.addAttribute("name", commentAuthors.get(i));
                author.addAttribute("initials", commentInitials.get(i));
                author.addAttribute("lastIdx", String.valueOf(presentation.getCommentHandler(true).getAuthorIndexes().get(commentAuthors.get(i)) + 1));
                author.addAttribute("clrIdx", String.valueOf(i));
            }
            createXmlFile(pptFolder + File.separator + "commentAuthors.xml", authors);
            mainRelShip.addRelationship(REL_BASE + "commentAuthors", "commentAuthors.xml", null);
            contentType.addOverride("/ppt/commentAuthors.xml", TYPE_BASE + "commentAuthors+xml");
        }
        // sizes in EMU: the model keeps 1/1000 points, 12700 EMU a point
        Element size = root.addElement(new QName("sldSz", pptNameSpace));
        size.addAttribute("cx", String.valueOf(Math.round(presentation.getSlideWidth() * 12.7)));
        size.addAttribute("cy", String.valueOf(Math.round(presentation.getSlideHeight() * 12.7)));
        Element notes = root.addElement(new QName("notesSz", pptNameSpace));
        // notes pages wider than tall are the reader's transverse mark
        boolean transverse = presentation.isTransverse();
        notes.addAttribute("cx", transverse ? "9144000" : "6858000");
        notes.addAttribute("cy", transverse ? "6858000" : "9144000");
        // the custom shows (the reader's loadCustomShows), by their index as id: the slides each shows, by their relationship
        CustomShow[] shows = presentation.getCustomList().getAll();
        if (shows != null) {
            Element showList = root.addElement(new QName("custShowLst", pptNameSpace));
            for (int i = 0; i < shows.length; i++) {
                Element show = showList.addElement(new QName("custShow", pptNameSpace));
                show.addAttribute("name", shows[i].getName());
                show.addAttribute("id", String.valueOf(i));
                Element showSlides = show.addElement(new QName("sldLst", pptNameSpace));
                for (int j = 0; j < shows[i].getLength(); j++) {
                    int index = slides.indexOf(presentation.getSlideByID_2(shows[i].getSlideID(j)));
                    if (index >= 0) {
                        showSlides.addElement(new QName("sld", pptNameSpace)).addAttribute(new QName("id", relNameSpace), slideRids.get(index));
                    }
                }
            }
        }
        // the presentation's default text style: aux row 50 columns 1..8, where the reader's loadListStyles keeps defaultTextStyle
        if (auxSheet != null && presentation.getOutlineDoc() != null) {
            writeStyleLevels(root.addElement(new QName("defaultTextStyle", pptNameSpace)),
                    presentation.getOutlineDoc().getAttributeStyleManager(), 1, 8);
        }
        mainRelShip.addRelationship(REL_BASE + "theme", "theme/theme1.xml", null);

        Document props = DocumentHelper.createDocument();
        Element propsRoot = props.addElement(new QName("presentationPr", pptNameSpace));
        propsRoot.add(appNameSpace);
        createXmlFile(pptFolder + File.separator + "presProps.xml", props);
        mainRelShip.addRelationship(REL_BASE + "presProps", "presProps.xml", null);
        contentType.addOverride("/ppt/presProps.xml", TYPE_BASE + "presProps+xml");

        createXmlFile(pptFolder + File.separator + "presentation.xml", document);
        contentType.addOverride("/ppt/presentation.xml", TYPE_BASE + "presentation.main+xml");
        rootRelShip.addRelationship(REL_BASE + "officeDocument", "ppt/presentation.xml", null);
        writeRelsFile(pptFolder, "presentation.xml", mainRelShip);
        colorScheme = null;
        return true;
    }

    @Override
    public void dispose() {
        if (objectWriter != null) {
            objectWriter.release();
            objectWriter = null;
        }
        mediaWriter = null;
        super.dispose();
    }

    private static ColorScheme schemeOf(MainMaster master) {
        ColorScheme scheme = master == null ? null : master.getColorScheme();
        return scheme != null ? scheme : ColorScheme.getDefaultScheme(0);
    }

    /** A new part document whose root is the p: element name, with the a: and r: namespaces. */
    private Element newPart(Document document, String name) {
        Element root = document.addElement(new QName(name, pptNameSpace));
        root.add(appNameSpace);
        root.add(relNameSpace);
        return root;
    }

    // ---------------------------------------------------------------- masters, layouts, themes

    /** ppt/slideMasters/slideMasterN.xml with its shapes, its layout N (and its title master's layout titleN) and its theme N. */
    private void writeMaster(MainMaster master, int n, MainMaster title, int titleN) {
        colorScheme = schemeOf(master);
        Relationships rels = new Relationships();
        String layoutRid = rels.addRelationship(REL_BASE + "slideLayout",
                "../slideLayouts/slideLayout" + n + ".xml", null);
        rels.addRelationship(REL_BASE + "theme", "../theme/theme" + n + ".xml", null);
        String titleRid = title == null ? null : rels.addRelationship(REL_BASE + "slideLayout", "../slideLayouts/slideLayout" + titleN + ".xml", null);
        Document document = DocumentHelper.createDocument();
        Element root = newPart(document, "sldMaster");
        Element cSld = root.addElement(new QName("cSld", pptNameSpace));
        // the model keeps a layout as a master under its parent master: the master part takes the parent's background
        MainMaster parent = master instanceof SlideMaster ? ((SlideMaster) master).getParentMaster()
                : master instanceof TitleMaster ? ((TitleMaster) master).getParentMaster() : null;
        if (master != null) {
            objectWriter.writeBackground(cSld, parent != null ? parent : master, rels);
        }
        objectWriter.writeShapeTree(cSld, master == null ? null : master.getObjects(), rels);
        Element clrMap = root.addElement(new QName("clrMap", pptNameSpace));
        for (int i = 0; i < SCHEME_NAMES.length; i++) {
            String name = SCHEME_NAMES[i];
            clrMap.addAttribute(name, name.startsWith("bg") ? "lt" + name.substring(2)
                    : name.startsWith("tx") ? "dk" + name.substring(2) : name);
        }
        Element layoutId = root.addElement(new QName("sldLayoutIdLst", pptNameSpace))
                .addElement(new QName("sldLayoutId", pptNameSpace));
        layoutId.addAttribute("id", String.valueOf(FIRST_MASTER_ID + 2 * (n - 1) + 1));
        layoutId.addAttribute(new QName("id", relNameSpace), layoutRid);
        if (title != null) {
            Element titleId = layoutId.getParent().addElement(new QName("sldLayoutId", pptNameSpace));
            titleId.addAttribute("id", String.valueOf(FIRST_MASTER_ID + 2 * (titleN - 1)));
            titleId.addAttribute(new QName("id", relNameSpace), titleRid);
        }
        writeTextStyles(root, master);
        String dir = pptFolder + File.separator + "slideMasters";
        createXmlFile(dir + File.separator + "slideMaster" + n + ".xml", document);
        writeRelsFile(dir, "slideMaster" + n + ".xml", rels);
        contentType.addOverride("/ppt/slideMasters/slideMaster" + n + ".xml", TYPE_BASE + "slideMaster+xml");
        writeLayout(master, parent, n, n);
        if (title != null) {
            writeLayout(title, master, titleN, n);
        }
        writeTheme(master, n);
    }

    /** ppt/slideLayouts/slideLayoutN.xml of master (parent its parent master) under slide master masterN. */
    private void writeLayout(MainMaster master, MainMaster parent, int n, int masterN) {
        Relationships layoutRels = new Relationships();
        layoutRels.addRelationship(REL_BASE + "slideMaster", "../slideMasters/slideMaster" + masterN + ".xml", null);
        Document layout = DocumentHelper.createDocument();
        Element layoutRoot = newPart(layout, "sldLayout");
        // a title master is read from a layout of type title (PptSlideImporter.loadSlide)
        if (master instanceof TitleMaster) {
            layoutRoot.addAttribute("type", "title");
        }
        layoutRoot.addAttribute("preserve", "1");
        // the layout holds the master's placeholders (the model keeps a layout as a master of its
        // own), so a slide's placeholders find their place and text body through it
        Element layoutCSld = layoutRoot.addElement(new QName("cSld", pptNameSpace));
        // and the layout its own, where it has one other than its parent's
        if (parent != null && master.getFill() != parent.getFill()) {
            objectWriter.writeBackground(layoutCSld, master, layoutRels);
        }
        objectWriter.writeShapeTree(layoutCSld, placeholdersOf(master), layoutRels);
        layoutRoot.addElement(new QName("clrMapOvr", pptNameSpace)).addElement(new QName("masterClrMapping", appNameSpace));
        String dir = pptFolder + File.separator + "slideLayouts";
        createXmlFile(dir + File.separator + "slideLayout" + n + ".xml", layout);
        writeRelsFile(dir, "slideLayout" + n + ".xml", layoutRels);
        contentType.addOverride("/ppt/slideLayouts/slideLayout" + n + ".xml", TYPE_BASE + "slideLayout+xml");
    }

    /** The placeholders among the master's shapes, or null. */
    private static ShapeObject[] placeholdersOf(MainMaster master) {
        ShapeObject[] objects = master == null ? null : master.getObjects();
        if (objects == null) {
            return null;
        }
        List<ShapeObject> holders = new ArrayList<>();
        for (ShapeObject object : objects) {
            if (object != null && PgModelUtil.isPlaceHolder(object.getPlaceHolderType())) {
                holders.add(object);
            }
        }
        return holders.toArray(new ShapeObject[0]);
    }

    /**
     * p:txStyles of a master: its title style (one level) and body style (nine levels) from the
     * master's text-style cells (aux row 50 from getTextStyle + 9 and + 10, where the reader's
     * loadTxStyles keeps them): alignment, size, bold, italic and colour each level sets.
     */
    private void writeTextStyles(Element root, MainMaster master) {
        if (master == null || auxSheet == null || presentation.getOutlineDoc() == null) {
            return;
        }
        STAttrStyleManager sm = presentation.getOutlineDoc().getAttributeStyleManager();
        int base = master.getTextStyle();
        Element txStyles = root.addElement(new QName("txStyles", pptNameSpace));
        writeStyleLevels(txStyles.addElement(new QName("titleStyle", pptNameSpace)), sm, base + 9, 1);
        writeStyleLevels(txStyles.addElement(new QName("bodyStyle", pptNameSpace)), sm, base + 10, 9);
    }

    private void writeStyleLevels(Element style, STAttrStyleManager sm, int column, int count) {
        for (int i = 0; i < count; i++) {
            Object cell = auxSheet.getCellObjectForFC(50, column + i);
            if (!(cell instanceof short[])) {
                continue;
            }
            ESimpleAttributeSet set = new ESimpleAttributeSet((short[]) cell);
            Element level = addAElement(style, "lvl" + (i + 1) + "pPr");
            int align = sm.getParaAlignType((short[]) cell);
            if (AttributeUtil.hasAttribute(set, -329) && align >= 0 && align < ALIGN_NAMES.length) {
                level.addAttribute("algn", ALIGN_NAMES[align]);
            }
            writeIndentAndBullet(level, sm, (short[]) cell);
            Element defRPr = addAElement(level, "defRPr");
            if (AttributeUtil.hasAttribute(set, -304)) {
                defRPr.addAttribute("sz", String.valueOf(Math.round(sm.getFontSize(set) * 100)));
            }
            if (AttributeUtil.hasAttribute(set, -306)) {
                defRPr.addAttribute("b", sm.isBold(set) ? "1" : "0");
            }
            if (AttributeUtil.hasAttribute(set, -305)) {
                defRPr.addAttribute("i", sm.isItalic(set) ? "1" : "0");
            }
            if (AttributeUtil.hasAttribute(set, -303) && sm.getFontColor(set) != null) {
                addAElement(addAElement(defRPr, "solidFill"), "srgbClr").addAttribute("val", emo.fc.image.CellAttrUtil.toHex(sm.getFontColor(set)));
            }
        }
    }

    /**
     * marL and indent of a paragraph or style level that sets its indents (the inverse of
     * TextBodyParser.applyParagraphProperties: a hanging indent keeps left = marL + indent and
     * the value -indent), and its bullet: buNone when hidden, its buClr, buSzPct and buFont, then buChar for a bullet character list, buAutoNum for a numbered one
     * (the list level the reader's ShapeComposer.createListAttrs put at aux row 53, column BN index).
     * Bullet elements come after the indents' attributes and before defRPr, as the schema orders them.
     */
    void writeIndentAndBullet(Element pPr, STAttrStyleManager sm, short[] attrs) {
        if (attrs == null) {
            return;
        }
        if (AttributeUtil.hasAttr(attrs, -327) || AttributeUtil.hasAttr(attrs, -325)) {
            float left = sm.getParaLeftIndent(attrs);
            int type = sm.getParaSpecialIndentType(attrs);
            float value = type == 0 ? 0 : sm.getParaSpecialIndentValue(attrs);
            float marL = type == 2 ? left + value : left;
            float indent = type == 2 ? -value : value;
            pPr.addAttribute("marL", String.valueOf(Math.round(marL * 12700)));
            pPr.addAttribute("indent", String.valueOf(Math.round(indent * 12700)));
        }
        if (!AttributeUtil.hasAttr(attrs, -312) && !AttributeUtil.hasAttr(attrs, -10)) {
            return;
        }
        if (sm.isHideBulletNumber(attrs)) {
            addAElement(pPr, "buNone");
            return;
        }
        Object level = auxSheet == null ? null : auxSheet.getCellObjectForFC(53, sm.getBNIndex(attrs));
        if (level instanceof ListLevel) {
            // the bullet's colour (scheme -7 or font colour -303), size percent and Latin font (106), as TextBodyParser reads
            // buClr, buSzPct (thousandths of a percent) and buFont into the list level
            ESimpleAttributeSet font = new ESimpleAttributeSet(((ListLevel) level).getFontAttrs());
            String scheme = getSchemeColorName(sm.getFontColorScheme(font));
            if (AttributeUtil.hasAttribute(font, -7) && scheme != null) {
                addAElement(addAElement(pPr, "buClr"), "schemeClr").addAttribute("val", scheme);
            } else if (AttributeUtil.hasAttribute(font, -303) && sm.getFontColor(font) != null) {
                addAElement(addAElement(pPr, "buClr"), "srgbClr").addAttribute("val", emo.fc.image.CellAttrUtil.toHex(sm.getFontColor(font)));
            }
            if (((ListLevel) level).getScale() >= 0) {
                addAElement(pPr, "buSzPct").addAttribute("val", String.valueOf(((ListLevel) level).getScale() * 1000));
            }
            if (AttributeUtil.hasAttribute(font, 106)) {
                addAElement(pPr, "buFont").addAttribute("typeface", sm.getLatinName(font));
            }
        }
        if (level instanceof ListLevel && ((ListLevel) level).getNumberType() == 23) {
            char[] bullet = ((ListLevel) level).getBulletChars();
            if (bullet != null && bullet.length > 0) {
                addAElement(pPr, "buChar").addAttribute("char", String.valueOf(bullet[0]));
            }
        } else if (level instanceof ListLevel) {
            // a numbered list: the first of the reader's schemes (ShapeKindCheck.applyNumberingScheme) that gives its format
            // and text, and where it starts
            ListLevel numbered = (ListLevel) level;
            for (String scheme : BorderTypes.autoNumberSchemes) {
                ListLevel made = new ListLevel();
                ShapeKindCheck.applyNumberingScheme(made, scheme);
                if (made.getNumberType() == numbered.getNumberType() && Arrays.equals(made.getNumberText(), numbered.getNumberText())) {
                    Element number = addAElement(pPr, "buAutoNum");
                    number.addAttribute("type", scheme);
                    if (numbered.getStartNumber() > 1) {
                        number.addAttribute("startAt", String.valueOf(numbered.getStartNumber()));
                    }
                    break;
                }
            }
        }
    }

    /**
     * ppt/theme/themeN.xml: the master's colour scheme (the inverse of the reader's
     * buildColorScheme through the master's clrMap), empty font faces and the plainest format
     * scheme the schema takes (three of each style, all in the placeholder colour).
     */
    private void writeTheme(MainMaster master, int n) {
        String name = null;
        try {
            name = master == null ? null : master.getMasterName();
        } catch (RuntimeException e) {
            FcShapeLayout.logException(e);
        }
        if (name == null) {
            name = "Theme" + n;
        }
        ColorScheme defaults = ColorScheme.getDefaultScheme(0);
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement(new QName("theme", appNameSpace));
        root.addAttribute("name", name);
        Element elements = addAElement(root, "themeElements");
        Element clrScheme = addAElement(elements, "clrScheme");
        clrScheme.addAttribute("name", name);
        for (int i = 0; i < THEME_SLOTS.length; i++) {
            Color color = colorScheme.getSchemeValue(THEME_SLOT_INDEXES[i]);
            if (color == null && defaults != null) {
                color = defaults.getSchemeValue(THEME_SLOT_INDEXES[i]);
            }
            int rgb = color == null ? 0 : color.getRGB() & 0xffffff;
            addAElement(addAElement(clrScheme, THEME_SLOTS[i]), "srgbClr")
                    .addAttribute("val", String.format("%06X", rgb));
        }
        Element fontScheme = addAElement(elements, "fontScheme");
        fontScheme.addAttribute("name", name);
        for (String fonts : new String[] {"majorFont", "minorFont"}) {
            Element font = addAElement(fontScheme, fonts);
            for (String script : new String[] {"latin", "ea", "cs"}) {
                addAElement(font, script).addAttribute("typeface", "");
            }
        }
        Element fmtScheme = addAElement(elements, "fmtScheme");
        fmtScheme.addAttribute("name", name);
        Element fills = addAElement(fmtScheme, "fillStyleLst");
        Element lines = addAElement(fmtScheme, "lnStyleLst");
        Element effects = addAElement(fmtScheme, "effectStyleLst");
        Element backgrounds = addAElement(fmtScheme, "bgFillStyleLst");
        for (int i = 0; i < 3; i++) {
            addPlaceholderFill(fills);
            Element ln = addAElement(lines, "ln");
            ln.addAttribute("w", String.valueOf(9525 * (i + 1)));
            addPlaceholderFill(ln);
            addAElement(addAElement(effects, "effectStyle"), "effectLst");
            addPlaceholderFill(backgrounds);
        }
        String dir = pptFolder + File.separator + "theme";
        createXmlFile(dir + File.separator + "theme" + n + ".xml", document);
        contentType.addOverride("/ppt/theme/theme" + n + ".xml", THEME_TYPE);
    }

    private void addPlaceholderFill(Element parent) {
        addAElement(addAElement(parent, "solidFill"), "schemeClr").addAttribute("val", "phClr");
    }

    // ---------------------------------------------------------------- slides

    /**
     * A notes master (p:notesMaster, related to theme target) or a slide's notes page (p:notes, related to the notes
     * master target and its slide): its shapes (the slide image and notes placeholders) and colour mapping.
     */
    private void writeNotesPart(BasicSlide page, String name, String folderName, String partName,
            String target, String slidePart) {
        colorScheme = schemeOf(presentation.getMainMaster(0));
        Relationships rels = new Relationships();
        rels.addRelationship(REL_BASE + (slidePart == null ? "theme" : "notesMaster"), target, null);
        if (slidePart != null) {
            rels.addRelationship(REL_BASE + "slide", slidePart, null);
        }
        Document document = DocumentHelper.createDocument();
        Element root = newPart(document, name);
        objectWriter.writeShapeTree(root.addElement(new QName("cSld", pptNameSpace)), page.getObjects(), rels);
        if (slidePart == null) {
            Element clrMap = root.addElement(new QName("clrMap", pptNameSpace));
            for (String scheme : SCHEME_NAMES) {
                clrMap.addAttribute(scheme, scheme.startsWith("bg") ? "lt" + scheme.substring(2)
                        : scheme.startsWith("tx") ? "dk" + scheme.substring(2) : scheme);
            }
        } else {
            root.addElement(new QName("clrMapOvr", pptNameSpace)).addElement(new QName("masterClrMapping", appNameSpace));
        }
        String dir = pptFolder + File.separator + folderName;
        createXmlFile(dir + File.separator + partName, document);
        writeRelsFile(dir, partName, rels);
        contentType.addOverride("/ppt/" + folderName + "/" + partName,
                TYPE_BASE + (slidePart == null ? "notesMaster" : "notesSlide") + "+xml");
    }

    /** ppt/slides/slideN.xml: show flags, the shape tree and the animations; related to layout n. */
    private void writeSlide(Slide slide, MainMaster master, int n, String partName, AnimationXmlWriter animationWriter) {
        ColorScheme scheme = slide.getColorScheme();
        colorScheme = scheme != null ? scheme : schemeOf(master);
        Relationships rels = new Relationships();
        slideRelShip = rels;
        rels.addRelationship(REL_BASE + "slideLayout", "../slideLayouts/slideLayout" + n + ".xml", null);
        if (presentation.getNoteMaster() != null && slide.getNotePage() != null && !slide.isDefaultNote()) {
            rels.addRelationship(REL_BASE + "notesSlide", "../notesSlides/notesSlide" + partName.substring(5), null);
        }
        Document document = DocumentHelper.createDocument();
        Element root = newPart(document, "sld");
        if (slide.isIgnore()) {
            root.addAttribute("showMasterSp", "0");
        }
        if (slide.isHide()) {
            root.addAttribute("show", "0");
        }
        Element cSld = root.addElement(new QName("cSld", pptNameSpace));
        objectWriter.writeBackground(cSld, slide, rels);
        objectWriter.writeShapeTree(cSld, slide.getObjects(), rels);
        root.addElement(new QName("clrMapOvr", pptNameSpace)).addElement(new QName("masterClrMapping", appNameSpace));
        writeTransition(root, slide);
        if (slide.getAnimationList() != null && slide.getAnimationList().getAnimationItem() != null) {
            animationWriter.writeTiming(root, slide.getAnimationList());
        }
        slideRelShip = null;
        writeComments(slide, partName.substring(5), rels);
        String dir = pptFolder + File.separator + "slides";
        createXmlFile(dir + File.separator + partName, document);
        writeRelsFile(dir, partName, rels);
        contentType.addOverride("/ppt/slides/" + partName, TYPE_BASE + "slide+xml");
    }

    /**
     * ppt/comments/commentN.xml of a slide with comments (the reader's loadComments), related to the slide: each comment's
     * author id, date, one-based index, place (576 a inch) and text.
     */
    private void writeComments(Slide slide, String n, Relationships rels) {
        CommentManager manager = presentation.getCommentHandler(true);
        PComment[] comments = manager == null ? null : manager.getCommentsOfSlide(slide.getID());
        if (comments == null) {
            return;
        }
        Document document = DocumentHelper.createDocument();
        Element root = newPart(document, "cmLst");
        for (PComment comment : comments) {
            if (comment == null) {
                continue;
            }
            if (!commentAuthors.contains(comment.getAuthor())) {
                commentAuthors.add(comment.getAuthor());
                commentInitials.add(comment.getInitials());
            }
            Element cm = root.addElement(new QName("cm", pptNameSpace));
            cm.addAttribute("authorId", String.valueOf(commentAuthors.indexOf(comment.getAuthor()) + 1));
            cm.addAttribute("dt", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(comment.getCreateDate()));
            cm.addAttribute("idx", String.valueOf(comment.getIndex() + 1));
            Element pos = cm.addElement(new QName("pos", pptNameSpace));
            pos.addAttribute("x", String.valueOf(Math.round(comment.getX() / Units.DPI * 576)));
            pos.addAttribute("y", String.valueOf(Math.round(comment.getY() / Units.DPI * 576)));
            cm.addElement(new QName("text", pptNameSpace)).setText(comment.getNote() == null ? "" : comment.getNote());
        }
        rels.addRelationship(REL_BASE + "comments", "../comments/comment" + n, null);
        createXmlFile(pptFolder + File.separator + "comments" + File.separator + "comment" + n, document);
        contentType.addOverride("/ppt/comments/comment" + n, TYPE_BASE + "comments+xml");
    }

    /**
     * p:transition of a slide with a transition or an advance of its own (PptSlideImporter.parseTransition read backwards):
     * spd slow or med (none is fast), advClick 0 when a click does not advance, advTm the time of an automatic advance,
     * the type's element and its sound.
     */
    private void writeTransition(Element root, Slide slide) {
        int type = slide.getTransitionType();
        int sound = slide.getTransitionSoundEffect();
        if (type == 0 && sound == 0 && slide.isTransitionClick() && !slide.isTransitionAuto()) {
            return;
        }
        Element transition = root.addElement(new QName("transition", pptNameSpace));
        int speed = slide.getTransitionSpeed();
        if (speed == 0 || speed == 1) {
            transition.addAttribute("spd", speed == 0 ? "slow" : "med");
        }
        if (!slide.isTransitionClick()) {
            transition.addAttribute("advClick", "0");
        }
        if (slide.isTransitionAuto()) {
            transition.addAttribute("advTm", String.valueOf(slide.getTransitionTime()));
        }
        if (type > 0 && type < TRANSITIONS.length) {
            String[] parts = TRANSITIONS[type].split(" ");
            Element effect = transition.addElement(new QName(parts[0], pptNameSpace));
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                effect.addAttribute(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
        }
        // p:sndAc after the type's element: endSnd stops the sound before (1); a sound of the presentation's own (past the
        // built-in names) is embedded as the animations' sounds are, looping or not
        String[] sounds = presentation.getOtherSoundPath();
        int own = sound - SoundPlayer.soundNames.length;
        if (sound == 1) {
            transition.addElement(new QName("sndAc", pptNameSpace)).addElement(new QName("endSnd", pptNameSpace));
        } else if (sounds != null && own >= 0 && own < sounds.length) {
            Element sndAc = transition.addElement(new QName("sndAc", pptNameSpace));
            Element stSnd = sndAc.addElement(new QName("stSnd", pptNameSpace));
            if (slide.isTransitionSoundLoop()) {
                stSnd.addAttribute("loop", "1");
            }
            Element snd = stSnd.addElement(new QName("snd", pptNameSpace));
            if (mediaWriter.writeSoundTarget(null, snd, sound, sounds[own]) == null) {
                transition.remove(sndAc);
            } else {
                snd.addAttribute("name", new File(sounds[own]).getName());
            }
        }
    }
}

/*
 * Reads a PresentationML package into the presentation model. run drives the import in a fixed
 * order: view properties, table styles, comment authors, then the presentation part (default text
 * style, masters, notes and handout masters, slides, custom shows), then presentation properties.
 * loadSlide is the hub: it builds one slide, master, layout or notes page, gives it a theme and
 * colour map, and hands its XML to applySlideProperties. That method parses the shape tree, text
 * styles, transitions and timing, then gives every shape its text through applyShape. A layout is
 * built as an extra master only when a slide first uses it, and it inherits shapes, fill and
 * text-style slots from its parent master. Instance maps carry themes, colour maps, placeholder
 * text attributes and slide and custom-show indices between these steps, so openDocument must be
 * called before run; in lazy mode slides are built later through buildFilePart, and
 * finishHyperlinks runs after each batch.
 */
package emo.fc.h.animation;

import text.chars.CharCodes;
import app.convert.BuildPolicy;
import app.editor.ShapeObject;

import com.android.java.awt.Color;

import emo.commonkit.AttributeChecker;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.CustomShow;
import emo.commonobj.pg.SlideLayout;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.FCMethods;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.fc.f.writer.DocumentLoader;
import emo.fc.html.HtmlUtils;
import emo.fc.image.BorderTypes;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.image.ThemeParser;
import emo.fc.h.effect.PresetPatternMapper;
import emo.fc.h.effect.SlideShapeParser;
import emo.fc.h.effect.SmartArtLayout;
import emo.fc.image.post.WorkbookLinker;
import emo.fc.image.post.WorkbookFixup;
import emo.fc.image.post.WorkbookResolver;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.PComment;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.main.MainControl;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.Master;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideMaster;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.WPDocument;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Attribute;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class PptSlideImporter implements BuildPolicy {
    /**
     * When true, run builds every slide as its id is read. When false, loadSlideIds only records
     * part names in slidePartNames, and buildFilePart builds them later. This flag also decides
     * whether run disposes its state in the finally block.
     */
    private boolean eagerLoad = false;
    protected ImportContext partContext;
    public int progressCounter;
    public Relationships currentPart;
    /**
     * Set by loadSlide only while a layout part is being built as a master. isDateLayout reads it
     * and clears it when it finds a date placeholder.
     */
    private boolean inLayoutMode;
    private String filePath;
    private DoorsWorkbook document;
    private STAttrStyleManager attrStyleManager;
    private SlideShapeParser shapeParser;
    private WPDocument wpDocument;
    /**
     * Index that the next slide id gets in loadSlideIds. loadComments stamps comments with it
     * before it is incremented. After all slides are read it equals the slide count, which
     * parseShowProps passes along with sldRg ranges.
     */
    private int slideIndex;
    /**
     * Next free master id, shared by slide masters from loadSlideMasterIds and by layouts that
     * loadSlide builds on demand, so layout ids always follow all slide master ids.
     */
    private int masterCount;
    /**
     * Next free column for a custom show in aux column 81; customShowIdMap maps each show's id
     * attribute to this column.
     */
    private int customShowCount;
    private CustomShow currentCustomShow;
    protected Presentation presentation;
    protected DoorsSheet sheet;
    protected DoorsSheet auxSheet;
    public ShapeComposer slideContext;
    private Relationships masterPart;
    /**
     * Slide part paths in presentation order, filled only in lazy mode; builtCount counts how many
     * of them, from the front, have been built.
     */
    private ArrayList<String> slidePartNames;
    private int builtCount;
    /**
     * Comment authors keyed by their numeric id attribute. They are read once from
     * commentAuthors.xml before any slide, so that loadComments can copy the name and initials.
     */
    private HashMap<Integer, PComment> commentAuthors;
    /**
     * Maps a slide's r:id from sldIdLst to its index; loadCustomShows looks up show members here.
     */
    private HashMap<String, Integer> slideIdMap;
    /**
     * Maps a slide part path to its index; finishHyperlinks uses it to turn slide-jump links,
     * which are stored as paths, into indices.
     */
    private HashMap<String, Integer> slideIndexByPath;
    /**
     * Maps a layout part path to the id of the master whose sldLayoutIdLst lists it; loadSlide
     * uses it to find the parent master when a slide's layout has not been built yet.
     */
    private HashMap<String, Integer> layoutIndexMap;
    /**
     * Maps a custom show's id attribute to its column in aux column 81; parseShowProps and
     * finishHyperlinks read it.
     */
    private HashMap<String, Integer> customShowIdMap;
    private Vector<Integer> customShowSlides;
    /**
     * Distinct embedded sound file names. A transition's sound index is its position in this
     * vector, and run hands the vector to the presentation.
     */
    public Vector<String> embeddedMediaNames;
    /**
     * Slide part paths marked collapse="1" in the outline view; the paragraphs of these slides are
     * parsed with collapse on.
     */
    protected Vector<String> hiddenSlidePaths;
    /**
     * Theme of every loaded slide, master, layout and notes page, possibly null. A part with no
     * theme relationship inherits its master's entry.
     */
    private HashMap<BasicSlide, ThemeParser> slideThemes;
    /**
     * Colour map per part (clrMap attribute name to theme colour name), so that parts which do not
     * override it can reuse their master's map.
     */
    private HashMap<BasicSlide, HashMap<String, String>> slideColorMaps;
    /**
     * Parsed table styles by styleId, filled lazily by getTableStyle.
     */
    private HashMap<String, TableStyleParser> tableStyleCache;
    /**
     * Raw tblStyle elements by styleId, taken from tableStyles.xml, or from the built-in default
     * resource when that part lists no usable style.
     */
    private HashMap<String, Element> tableStyleElements;
    /**
     * Maps each layout built as a master to the slide master it was built from; getSlideStyles
     * walks this map to reach the master's otherStyle.
     */
    private HashMap<MainMaster, SlideMaster> masterByMain;
    /**
     * Master ids in display order. Title layouts are inserted right after their parent. The array
     * is handed to the presentation as its main master list.
     */
    private IntList masterList = new IntList();
    /**
     * Per-level text attributes parsed from placeholder shapes on masters, layouts and notes
     * masters, keyed by shape, so that slide placeholders can inherit them in applyShape.
     */
    private HashMap<ShapeObject, Vector<ESimpleAttributeSet>> placeholderAttrs;
    /**
     * Maps a layout part path to the master id it was built as, so each layout is built once no
     * matter how many slides use it.
     */
    private HashMap<String, Integer> layoutMasterMap;
    /**
     * Nine slots, one per list level, holding the defaultTextStyle level elements returned by
     * applyParagraphProperties; only lvl1pPr to lvl8pPr are stored, so slot 8 stays null.
     */
    private Vector<Element> levelElements;
    /**
     * Font-name attribute sets built from levelElements. They are cached per theme because the
     * theme fonts they resolve depend on it.
     */
    private HashMap<ThemeParser, Vector<ESimpleAttributeSet>> placeholderStyles;
    /**
     * otherStyle list styles, keyed by the master whose txStyles holds them.
     */
    private HashMap<BasicSlide, Vector<ESimpleAttributeSet>> slideStyles;

    /**
     * Only stores its arguments; openDocument must run before run, because it creates the sheet,
     * presentation and parsers that every other method uses.
     */
    public PptSlideImporter(ImportContext importContext, String filePath, boolean isReadData) {
        this.partContext = importContext;
        this.filePath = filePath;
        this.eagerLoad = isReadData;
    }

    /**
     * Only cViewPr children are read here. Model type 3 makes setZoomLevel store the slide sorter
     * zoom, clamped to 30..100.
     */
    private void parseSorterViewPr(Element sorterElement) {
        List currentSize = sorterElement.content();
        if (currentSize == null) {
            return;
        }
        int size = currentSize.size();
        for (int i = 0; i < size; ++i) {
            Node node = (Node) currentSize.get(i);
            if (node.getNodeType() != 1) continue;
            String nodeName = node.getName();
            Element childNode = (Element) node;
            if ("cViewPr".equalsIgnoreCase(nodeName)) {
                this.parseCViewPr(childNode, 3);
            }
        }
    }

    /**
     * Parses with milliseconds in the JVM's default time zone. Empty text or text that cannot be
     * parsed gives 0, and text without the .SSS part fails. Characters after the pattern, such as
     * a zone suffix, are ignored, because DateFormat.parse(String) need not consume the whole
     * string.
     */
    private long parseDateTime(String dateText) {
        try {
            if (!HtmlUtils.isNotEmpty(dateText)) {
                return 0L;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            return dateFormat.parse(dateText).getTime();
        }
        catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * Builds one part of the given modelType, as the callers pass them: 0 master or layout, 1
     * title layout, 2 handout master, 3 notes master, 4 slide, 5 notes page. It creates the model
     * object, links a slide to its layout master (building the layout on first use), assigns
     * text-style slots, resolves the theme, parses the XML, and finally loads a slide's notes
     * page. A null path gives null; any exception is logged, and whatever was built so far is
     * returned.
     */
    private BasicSlide loadSlide(String slidePart, int modelID, int modelType, SlideMaster parentSlideMaster) {
        BasicSlide slide = null;
        if (slidePart == null) {
            return null;
        }
        try {
            Element slideElement = this.partContext.readPart(slidePart);
            // Only layouts (those with a parent) whose parent master has no pair master yet are
            // checked. A type of "title" switches modelType to 1, which also skips the text-style
            // block set up below.
            if (parentSlideMaster != null && parentSlideMaster.getPairMaster() == null && slideElement != null) {
                Attribute typeAttribute = slideElement.attribute("type");
                String typeValue = typeAttribute != null ? typeAttribute.getValue() : null;
                if ("title".equals(typeValue)) {
                    // a title layout is placed right after its parent master
                    this.masterList.insert(modelID, this.masterList.indexOf(parentSlideMaster.getCol()) + 1);
                    modelType = 1;
                }
            }
            slide = ShapeKindCheck.createSlideForType(this.sheet, this.presentation, modelID, modelType, true, parentSlideMaster);
            Relationships relsTbl = this.partContext.getRelationships(slidePart);
            // Slides start out not ready; the callers set isReady after loadSlide returns.
            if (modelType == 4) {
                ((Slide) slide).isReady = false;
                // A last argument of 1 resolves the target by relationship type. Callers that pass
                // 0 give a relationship id instead.
                String layoutRef = this.partContext.resolveTarget(relsTbl, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout", "application/vnd.openxmlformats-officedocument.presentationml.slideLayout+xml", 1);
                MainMaster layoutMaster = null;
                if (this.layoutIndexMap != null && layoutRef != null) {
                    Integer origIdx;
                    Integer mappedIdx;
                    // A layout already built for an earlier slide is reused from layoutMasterMap.
                    if (this.layoutMasterMap != null && (mappedIdx = this.layoutMasterMap.get(layoutRef)) != null) {
                        layoutMaster = (MainMaster) this.sheet.getDoorsUnit(101, mappedIdx);
                    }
                    // Otherwise the layout is built now as a new master with id masterCount, under
                    // the master that listed it. inLayoutMode lets isDateLayout inspect the
                    // layout. useLayoutBodies lets its text use the dt, ftr and sldNum bodyPr
                    // elements collected from that master.
                    if (layoutMaster == null && (origIdx = this.layoutIndexMap.get(layoutRef)) != null) {
                        SlideMaster origMaster = (SlideMaster) this.sheet.getDoorsUnit(101, origIdx);
                        if (origMaster != null) {
                            if (this.partContext != null && this.partContext.placeholderBodies != null) {
                                this.partContext.useLayoutBodies = true;
                            }
                            this.inLayoutMode = true;
                            layoutMaster = (MainMaster) this.loadSlide(layoutRef, this.masterCount, 0, origMaster);
                            this.inLayoutMode = false;
                            // A layout with no fill of its own takes its master's fill.
                            if (!FillPaintKit.isFillOn(layoutMaster.getSharedAttrLib(), 268435479, layoutMaster.getFill())) {
                                layoutMaster.setFill(origMaster.getFill());
                            }
                            // Unless the layout hides master shapes, the master's non-placeholder
                            // shapes are cloned into it. Walking from the last shape and inserting
                            // each at index 0 keeps their original order ahead of the layout's own
                            // shapes: master shapes A and B become A, B, then the layout's shapes.
                            if (!layoutMaster.isIgnore()) {
                                int fsz = origMaster.getObjectCount();
                                for (int kz = fsz - 1; kz >= 0; --kz) {
                                    ShapeObject shape = origMaster.getObject(kz);
                                    if (shape.getPlaceHolderType() != 0) continue;
                                    layoutMaster.addObject(0, (SolidObject) ((SolidObject) shape).clone(this.auxSheet, 49, this.auxSheet, 49, -1));
                                }
                            }
                            // The collected bodies serve only this one layout build; they are
                            // cleared so that a later layout does not see a stale set.
                            this.partContext.useLayoutBodies = false;
                            if (this.partContext.placeholderBodies != null) {
                                this.partContext.placeholderBodies.clear();
                                this.partContext.placeholderBodies = null;
                            }
                            if (this.layoutMasterMap == null) {
                                this.layoutMasterMap = new HashMap();
                            }
                            // The id is recorded before masterCount is incremented, so the map
                            // holds the id that was just used.
                            this.layoutMasterMap.put(layoutRef, this.masterCount);
                            ++this.masterCount;
                        }
                    }
                }
                // A slide whose layout cannot be resolved falls back to master unit 0.
                if (layoutMaster != null) {
                    ((Slide) slide).setMaster(layoutMaster);
                } else {
                    ((Slide) slide).setMaster((SlideMaster) this.sheet.getDoorsUnit(101, 0));
                }
            } else if (modelType == 0) {
                // Each master or plain layout gets an 18-slot text-style block starting at
                // (id+1)*18: id 0 starts at 18, id 2 at 54. Slots below 18 hold presentation-wide
                // styles: the default style at 1..8, a level-1 style at 9 and the notes style at
                // 10..17.
                this.masterList.add(modelID);
                SlideMaster slideMaster = (SlideMaster) slide;
                int textStyle = (modelID + 1) * 18;
                slideMaster.setTextStyle(textStyle);
                // A layout starts with clones of its parent's 18 column-50 entries, so later
                // changes to its own styles do not change the master's.
                if (parentSlideMaster != null) {
                    for (int i = 0; i < 18; ++i) {
                        Object obj = this.auxSheet.getCellObjectForFC(50, parentSlideMaster.getTextStyle() + i);
                        if (obj == null) continue;
                        this.auxSheet.setCellObjectForFC(50, textStyle + i, ((short[]) obj).clone());
                    }
                }
            }
            // A part with its own theme relationship gets a fresh ThemeParser.
            String relsTbl2 = this.partContext.resolveTarget(relsTbl, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme", "application/vnd.openxmlformats-officedocument.theme+xml", 1);
            ThemeParser themePair = null;
            if (relsTbl2 != null) {
                themePair = new ThemeParser(this.partContext, relsTbl2);
                if (this.slideThemes == null) {
                    this.slideThemes = new HashMap();
                }
                this.slideThemes.put(slide, themePair);
            } else {
                Master slideMaster;
                // Without one, slides, notes pages and layouts inherit the theme recorded for
                // their master. A themeOverride is then layered on that theme, or used alone when
                // no theme was found. The result, even null, is recorded for this part.
                if (this.slideThemes != null && (modelType == 4 || modelType == 5 || parentSlideMaster != null)) {
                    slideMaster = parentSlideMaster != null ? parentSlideMaster : (modelType == 4 ? ((Slide) slide).getMaster() : ((NotePage) slide).getMaster());
                    themePair = this.slideThemes.get(slideMaster);
                }
                if ((relsTbl2 = this.partContext.resolveTarget(relsTbl, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/themeOverride", "application/vnd.openxmlformats-officedocument.themeOverride+xml", 1)) != null) {
                    themePair = themePair != null ? new ThemeParser(this.partContext, relsTbl2, themePair) : new ThemeParser(this.partContext, relsTbl2);
                }
                if (this.slideThemes == null) {
                    this.slideThemes = new HashMap();
                }
                this.slideThemes.put(slide, themePair);
            }
            // The context theme must be set before the XML is parsed, so that colour and font
            // references resolve against this part's theme.
            this.partContext.setTheme(themePair);
            if (slideElement != null) {
                this.applySlideProperties(slideElement, modelID, relsTbl, slidePart, themePair, parentSlideMaster, slide);
            }
            // A slide's notes page is loaded with the same id and type 5, and only after the slide
            // itself has been fully parsed.
            if (modelType == 4 && (relsTbl2 = this.partContext.resolveTarget(relsTbl, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/notesSlide", "application/vnd.openxmlformats-officedocument.presentationml.notesSlide+xml", 1)) != null) {
                ((Slide) slide).setDefaultNote(true);
                this.loadSlide(relsTbl2, modelID, 5, null);
            }
        }
        catch (Exception exc) {
            FcShapeLayout.logException(exc);
        }
        return slide;
    }

    /**
     * Applies a part's own XML in a fixed order: part flags from attributes, the colour map, child
     * elements (shape tree, text styles, transitions), text for every shape through applyShape,
     * then animations. The colour map must reach the colour resolver before any shape is read. For
     * top-level masters it then collects placeholder bodies and registers the master's layouts.
     * bufferOffset is the part's model id.
     */
    private void applySlideProperties(Element slideElement, int bufferOffset, Relationships relsTbl, String slidePart, ThemeParser themePair, SlideMaster parentSlideMaster, BasicSlide slide) {
        try {
            List slideTags;
            int k;
            SlideMaster curSlideMaster = parentSlideMaster;
            int slideType = slide.getModelType();
            // showMasterSp="0" makes the slide ignore master shapes and show="0" hides it; absent
            // attributes leave the defaults.
            if (slideType == 4) {
                slide.setFill(-1);
                SlideLayout layout = new SlideLayout();
                layout.setLayoutType(16);
                slide.setSlideLayout(layout);
                if ("0".equals(slideElement.attributeValue("showMasterSp"))) {
                    slide.setIgnore(true);
                }
                if ("0".equals(slideElement.attributeValue("show"))) {
                    slide.setHide(true);
                }
            } else if (slideType == 5) {
                slide.setFill(-1);
                if ("0".equals(slideElement.attributeValue("showMasterSp"))) {
                    slide.setIgnore(true);
                }
            } else if (slideType == 0 || slideType == 1) {
                // Masters and layouts take the theme name, and layouts are also mapped to their
                // parent master in masterByMain.
                if (themePair != null) {
                    ((MainMaster) slide).setMasterName(themePair.getThemeName());
                }
                if (curSlideMaster != null) {
                    if (this.masterByMain == null) {
                        this.masterByMain = new HashMap();
                    }
                    this.masterByMain.put((MainMaster) slide, curSlideMaster);
                }
                slide.setIgnore("0".equals(slideElement.attributeValue("showMasterSp")));
            }
            if ((slideTags = slideElement.content()) != null) {
                ColorScheme clrScheme;
                ColorScheme[] scheme;
                ColorScheme[] newScheme;
                HashMap<String, String> colorMap;
                Node childNode;
                Master styleMaster;
                // Only top-level masters define a colour map with clrMap; every other part can
                // only override it through clrMapOvr.
                if (slideType != 4 && slideType != 5 && parentSlideMaster == null) {
                    childNode = HtmlUtils.findChildNode(slideElement, "clrMap");
                    if (childNode != null && childNode.getNodeType() == 1) {
                        colorMap = this.parseColorMap((Element) childNode);
                        clrScheme = this.buildColorScheme(colorMap, themePair);
                        slide.setColorScheme(clrScheme);
                        if (this.slideColorMaps == null) {
                            this.slideColorMaps = new HashMap();
                        }
                        this.slideColorMaps.put(slide, colorMap);
                        this.partContext.getColorResolver().setColorMap(colorMap);
                    } else {
                        this.partContext.getColorResolver().setColorMap(null);
                        clrScheme = null;
                    }
                } else {
                    childNode = HtmlUtils.findChildNode(slideElement, "clrMapOvr");
                    if (childNode != null) {
                        Node overrideNode = HtmlUtils.findChildNode(childNode, "overrideClrMapping");
                        if (overrideNode != null && overrideNode.getNodeType() == 1) {
                            colorMap = this.parseColorMap((Element) overrideNode);
                            clrScheme = this.buildColorScheme(colorMap, themePair);
                            slide.setColorScheme(clrScheme);
                            // An overriding slide appends its scheme to its master's scheme list
                            // and to that master's parent, so the scheme exists there too. When
                            // the master is a title master, its pair master is used instead.
                            if (slideType == 4) {
                                MainMaster mainMaster = (MainMaster) slide.getMaster();
                                if (mainMaster.isTitleMaster()) {
                                    mainMaster = mainMaster.getPairMaster();
                                }
                                scheme = mainMaster.getAllColorScheme();
                                newScheme = new ColorScheme[scheme.length + 1];
                                System.arraycopy(scheme, 0, newScheme, 0, scheme.length);
                                newScheme[scheme.length] = clrScheme;
                                mainMaster.setAllColorScheme(newScheme);
                                BasicSlide mPair = ((SlideMaster) mainMaster).getParentMaster();
                                if (mPair != null) {
                                    scheme = mPair.getAllColorScheme();
                                    newScheme = new ColorScheme[scheme.length + 1];
                                    System.arraycopy(scheme, 0, newScheme, 0, scheme.length);
                                    newScheme[scheme.length] = clrScheme;
                                    mPair.setAllColorScheme(newScheme);
                                }
                            } else if (slideType == 1 && parentSlideMaster != null) {
                                scheme = parentSlideMaster.getAllColorScheme();
                                newScheme = new ColorScheme[scheme.length + 1];
                                System.arraycopy(scheme, 0, newScheme, 0, scheme.length);
                                newScheme[scheme.length] = clrScheme;
                                parentSlideMaster.setAllColorScheme(newScheme);
                            }
                            if (this.slideColorMaps == null) {
                                this.slideColorMaps = new HashMap();
                            }
                            this.slideColorMaps.put(slide, colorMap);
                            this.partContext.getColorResolver().setColorMap(colorMap);
                        } else {
                            // With masterClrMapping, or an override element that has no mapping,
                            // the master's colour map is reused. A new scheme is built only for
                            // layouts, or when this part's theme differs from the master's;
                            // otherwise the part keeps the master's scheme. A layout with
                            // masterClrMapping takes the master's scheme object itself.
                            if (parentSlideMaster != null) {
                                styleMaster = curSlideMaster;
                            } else {
                                styleMaster = slideType == 4 ? ((Slide) slide).getMaster() : ((NotePage) slide).getMaster();
                            }
                            if (this.slideColorMaps != null) {
                                colorMap = this.slideColorMaps.get(styleMaster);
                            } else {
                                colorMap = null;
                            }
                            clrScheme = parentSlideMaster == null && themePair == this.slideThemes.get(styleMaster) ? null : this.buildColorScheme(colorMap, themePair);
                            if (clrScheme != null) {
                                slide.setColorScheme(clrScheme);
                            }
                            this.partContext.getColorResolver().setColorMap(colorMap);
                            if (parentSlideMaster != null) {
                                if (this.slideColorMaps == null) {
                                    this.slideColorMaps = new HashMap();
                                }
                                this.slideColorMaps.put(slide, colorMap);
                                childNode = HtmlUtils.findChildNode(childNode, "masterClrMapping");
                                if (childNode != null) {
                                    slide.setColorScheme(parentSlideMaster.getColorScheme());
                                }
                            }
                        }
                    } else {
                        // A part with no clrMapOvr at all inherits in the same way as above.
                        if (parentSlideMaster != null) {
                            styleMaster = curSlideMaster;
                        } else {
                            styleMaster = slideType == 4 ? ((Slide) slide).getMaster() : ((NotePage) slide).getMaster();
                        }
                        if (this.slideColorMaps != null) {
                            colorMap = this.slideColorMaps.get(styleMaster);
                        } else {
                            colorMap = null;
                        }
                        clrScheme = parentSlideMaster == null && themePair == this.slideThemes.get(styleMaster) ? null : this.buildColorScheme(colorMap, themePair);
                        if (clrScheme != null) {
                            slide.setColorScheme(clrScheme);
                        }
                        this.partContext.getColorResolver().setColorMap(colorMap);
                    }
                }
                // A slide master's scheme list starts with only its own scheme; slides and layouts
                // append to it as they load.
                if (slideType == 0 && clrScheme != null) {
                    scheme = new ColorScheme[]{clrScheme};
                    slide.setAllColorScheme(scheme);
                }
                // Parser state is pointed at this part before its children are read: the shared
                // attribute library, the relationships for images and links, and the slide that
                // shapes are added to.
                this.partContext.getShapeFactory().setSharedAttrLib(this.auxSheet.getParent().getSharedAttrLib());
                this.currentPart = relsTbl;
                this.shapeParser.init(this.currentPart, slide);
                this.slideContext.setSlide(slide);
                this.partContext.getTextReader().setRelations(relsTbl);
                k = slideTags.size();
                for (int j = 0; j < k; ++j) {
                    Node childNode5 = (Node) slideTags.get(j);
                    if (childNode5.getNodeType() != 1) continue;
                    Element element = (Element) childNode5;
                    String slideTag = element.getName();
                    if ("cSld".equalsIgnoreCase(slideTag)) {
                        int zh = 0;
                        // The shape tree is read with zh 0, four values of 1.0 and no group
                        // parent.
                        float[] mt = new float[]{(float) zh + 1.0f, (float) zh + 1.0f, (float) zh + 1.0f, (float) zh + 1.0f};
                        this.shapeParser.readShapeTree(element, zh, null, mt, null);
                        BasicSlide pSlideMaster = (Master) slide.getMaster();
                        // On a notes page, a header, footer, number or date placeholder that is
                        // present but hidden turns that item off on the notes master. The visible
                        // flags are then reset, so the next notes page starts from false.
                        if (pSlideMaster != null && slideType == 5 && this.shapeParser != null) {
                            this.shapeParser.scanPlaceholderFlags(element);
                            if (!this.shapeParser.numberVisible && this.shapeParser.hasSlideNumber) {
                                pSlideMaster.setShowNumber(false);
                            }
                            if (!this.shapeParser.headerVisible && this.shapeParser.hasHeader) {
                                pSlideMaster.setShowHeader(false);
                            }
                            if (!this.shapeParser.footerVisible && this.shapeParser.hasFooter) {
                                pSlideMaster.setShowFooter(false);
                            }
                            if (!this.shapeParser.dateTimeVisible && this.shapeParser.hasDate) {
                                pSlideMaster.setShowDateTime(false);
                            }
                            this.shapeParser.numberVisible = false;
                            this.shapeParser.headerVisible = false;
                            this.shapeParser.footerVisible = false;
                            this.shapeParser.dateTimeVisible = false;
                        }
                        // The parser's per-tree caches are released after every cSld.
                        this.shapeParser.releaseCaches();
                        continue;
                    }
                    if ("txStyles".equalsIgnoreCase(slideTag)) {
                        this.loadTxStyles(element, bufferOffset, relsTbl, slide);
                        continue;
                    }
                    if ("notesStyle".equalsIgnoreCase(slideTag)) {
                        this.loadListStyles(element, 10, relsTbl);
                        continue;
                    }
                    if ("transition".equalsIgnoreCase(slideTag)) {
                        this.parseTransition(element, relsTbl, slide);
                        continue;
                    }
                    if ("AlternateContent".equalsIgnoreCase(slideTag)) {
                        this.parseAlternateTransition(element, relsTbl, slide);
                        continue;
                    }
                    // hf applies only to type 2 and 3 parts, the handout and notes masters as
                    // loadPresentationInfo loads them; an absent attribute counts as shown.
                    if (!"hf".equalsIgnoreCase(slideTag) || slideType != 3 && slideType != 2) continue;
                    slide.setShowNumber(!"0".equals(element.attributeValue("sldNum")));
                    slide.setShowHeader(!"0".equals(element.attributeValue("hdr")));
                    slide.setShowFooter(!"0".equals(element.attributeValue("ftr")));
                    slide.setShowDateTime(!"0".equals(element.attributeValue("dt")));
                }
            }
            ShapeObject title = null;
            // Slides collapsed in the outline view have their paragraphs parsed collapsed; the
            // flag is reset after the animations are read.
            if (this.hiddenSlidePaths != null && this.hiddenSlidePaths.contains(slidePart)) {
                this.slideContext.setParaCollapse(true);
            }
            // A slide's title shape gets its text first and is skipped in the loop below; without
            // a title, beginMasterField is called instead.
            if (slide.getModelType() == 4) {
                title = ((Slide) slide).getTitle();
                if (title != null) {
                    this.applyShape(title, null, relsTbl, parentSlideMaster, themePair, slide);
                } else {
                    this.slideContext.beginMasterField();
                }
            }
            // Decided before any text is parsed: whether the layout being built carries a date
            // placeholder.
            this.partContext.hasDateLayout = this.isDateLayout(slideElement, slideType);
            int sz = slide.getObjectCount();
            k = 0;
            while (k < sz) {
                ShapeObject pObject = slide.getObject(k);
                // The children of a group get their text, but the group itself does not. The title
                // comparison only applies to plain shapes.
                if (pObject.isComposite()) {
                    ShapeObject[] objects = ((CompositeObject) pObject).getObjects();
                    for (int f = 0; f < objects.length; ++f) {
                        this.applyShape(objects[f], null, relsTbl, parentSlideMaster, themePair, slide);
                    }
                } else if (pObject != title) {
                    this.applyShape(pObject, null, relsTbl, parentSlideMaster, themePair, slide);
                }
                // For SmartArt drawn as a canvas, member shapes of type 55 get a fixed path
                // element before the layout attributes are applied.
                if (pObject.isSmartArt()) {
                    int i;
                    if (pObject instanceof CanvasObject) {
                        ShapeObject[] employees = ((CanvasObject) pObject).getEmployeeObjects();
                        if (employees != null) {
                            for (i = 0; i < employees.length; ++i) {
                                BaseShape shape;
                                if (employees[i] == null || (shape = employees[i].getShapeByPointer()) == null || shape.getType() != 55) continue;
                                shape.setPathElement(3, "@1,0,@0,21600");
                            }
                        }
                    }
                    SmartArtLayout.applyLayoutAttributes(pObject);
                }
                ++k;
            }
            // Animations are read after every shape has its text, and they take the row count the
            // composer has reached.
            Element timing = this.getTimingElement(slideElement);
            if (timing != null) {
                this.shapeParser.parseAnimations(timing, this.slideContext.getMaxRowCount());
            }
            this.slideContext.setParaCollapse(false);
            // Only top-level masters, not layouts, scan their own spTree for dt, ftr and sldNum
            // placeholders and store each bodyPr by type for layouts built later. The layouts this
            // master lists are then mapped to its id.
            if ((slideType == 0 || slideType == 1) && parentSlideMaster == null) {
                Element layoutIds;
                if ((layoutIds = (Element) HtmlUtils.findChildNode(slideElement, "sldLayoutIdLst")) != null) {
                    slideElement = (Element) HtmlUtils.findChildNode(slideElement, "cSld");
                    if (slideElement != null) {
                        slideElement = (Element) HtmlUtils.findChildNode(slideElement, "spTree");
                        if (slideElement != null) {
                            slideTags = slideElement.elements();
                            if (slideTags != null) {
                                int size = slideTags.size();
                                for (int kj = 0; kj < size; ++kj) {
                                    Element elementk = (Element) slideTags.get(kj);
                                    if (elementk == null || !elementk.getName().equals("sp")) continue;
                                    Element nvSpPr = (Element) HtmlUtils.findChildNode(elementk, "nvSpPr");
                                    Element nvPr = null;
                                    Element ph = null;
                                    String phType = null;
                                    if (nvSpPr != null) {
                                        nvPr = (Element) HtmlUtils.findChildNode(nvSpPr, "nvPr");
                                        if (nvPr != null) {
                                            ph = (Element) HtmlUtils.findChildNode(nvPr, "ph");
                                            if (ph != null) {
                                                Attribute type = ph.attribute("type");
                                                phType = type != null ? type.getStringValue() : null;
                                            }
                                        }
                                    }
                                    // Any other placeholder type, and any shape without a bodyPr,
                                    // is skipped; a later shape of the same type replaces an
                                    // earlier one.
                                    if (!HtmlUtils.isNotEmpty(phType) || !phType.equals("dt") && !phType.equals("ftr") && !phType.equals("sldNum")) continue;
                                    Element txBody = (Element) HtmlUtils.findChildNode(elementk, "txBody");
                                    Element bodyPr = null;
                                    if (txBody != null) {
                                        bodyPr = (Element) HtmlUtils.findChildNode(txBody, "bodyPr");
                                    }
                                    if (bodyPr == null) continue;
                                    if (this.partContext.placeholderBodies == null) {
                                        this.partContext.placeholderBodies = new HashMap();
                                    }
                                    this.partContext.placeholderBodies.put(phType, bodyPr);
                                }
                            }
                        }
                    }
                    this.loadLayoutIds(layoutIds, relsTbl, bufferOffset);
                }
            }
        }
        catch (Exception exc) {
            FcShapeLayout.logException(exc);
        }
    }

    /**
     * Fills the twelve scheme slots from the colour map's theme colour names: bg1, tx1, bg2 and
     * tx2 go to 0..3, accent1 and accent2 to 4 and 5, hlink and folHlink to 6 and 7,
     * accent3..accent6 to 8..11. A name the theme cannot resolve gives black. With no theme, the
     * scheme is returned unfilled. Slots 6 and 7 are the hyperlink colours that loadListStyles
     * assigns.
     */
    private ColorScheme buildColorScheme(HashMap<String, String> map, ThemeParser themePair) {
        ColorScheme scheme = new ColorScheme();
        if (themePair != null) {
            Color color;
            String consData = map.get("bg1");
            color = themePair.getColor(consData);
            scheme.setSchemeValue(0, color == null ? Color.BLACK : color);
            consData = map.get("tx1");
            color = themePair.getColor(consData);
            scheme.setSchemeValue(1, color == null ? Color.BLACK : color);
            consData = map.get("bg2");
            color = themePair.getColor(consData);
            scheme.setSchemeValue(2, color == null ? Color.BLACK : color);
            consData = map.get("tx2");
            color = themePair.getColor(consData);
            scheme.setSchemeValue(3, color == null ? Color.BLACK : color);
            consData = map.get("accent1");
            color = themePair.getColor(consData);
            scheme.setSchemeValue(4, color == null ? Color.BLACK : color);
            consData = map.get("accent2");
            color = themePair.getColor(consData);
            scheme.setSchemeValue(5, color == null ? Color.BLACK : color);
            consData = map.get("accent3");
            color = themePair.getColor(consData);
            scheme.setSchemeValue(8, color == null ? Color.BLACK : color);
            consData = map.get("accent4");
            color = themePair.getColor(consData);
            scheme.setSchemeValue(9, color == null ? Color.BLACK : color);
            consData = map.get("accent5");
            color = themePair.getColor(consData);
            scheme.setSchemeValue(10, color == null ? Color.BLACK : color);
            consData = map.get("accent6");
            color = themePair.getColor(consData);
            scheme.setSchemeValue(11, color == null ? Color.BLACK : color);
            consData = map.get("hlink");
            color = themePair.getColor(consData);
            scheme.setSchemeValue(6, color == null ? Color.BLACK : color);
            consData = map.get("folHlink");
            color = themePair.getColor(consData);
            scheme.setSchemeValue(7, color == null ? Color.BLACK : color);
        }
        return scheme;
    }

    /**
     * Reads the comments part of one slide. Each comment gets the current slideIndex and its order
     * within the part. Only comments that are not replies are registered in map (author id, then
     * zero-based idx, then column), so a reply's parentCm finds its parent only if that parent
     * came earlier in the same part.
     */
    private void loadComments(String slidePart) {
        Relationships relsTbl = this.partContext.getRelationships(slidePart);
        String commentPart = this.partContext.resolveTarget(relsTbl, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments", "application/vnd.openxmlformats-officedocument.presentationml.comments+xml", 1);
        if (commentPart == null) {
            return;
        }
        Element commentTag = this.partContext.readPart(commentPart);
        if (commentTag == null) {
            return;
        }
        HashMap map = new HashMap();
        List<Element> listCMElement = commentTag.elements();
        Element cmElement = null;
        int listCommentSize = listCMElement.size();
        int inSlideIndex = 0;
        for (int i = 0; i < listCommentSize; ++i) {
            cmElement = listCMElement.get(i);
            if (!"cm".equalsIgnoreCase(cmElement.getName())) continue;
            int id = NumberUtil2.parseInt(cmElement.attributeValue("authorId"), 1);
            PComment authorInfo = this.commentAuthors.get(id);
            PComment comment = new PComment();
            comment.setSheet(this.sheet);
            comment.setAuthor(authorInfo.getAuthor());
            comment.setInitials(authorInfo.getInitials());
            String dateText = cmElement.attributeValue("dt");
            if (HtmlUtils.isNotEmpty(dateText)) {
                long createDate = this.parseDateTime(dateText);
                comment.setCreateDate(createDate);
            }
            String idxText = cmElement.attributeValue("idx");
            if (HtmlUtils.isNotEmpty(idxText)) {
                // idx is one-based in the file and stored zero-based, so idx 3 is stored as 2.
                int idx = NumberUtil2.parseInt(idxText, 1);
                comment.setIndex(idx - 1);
            }
            List<Element> listCindex = cmElement.elements();
            int listCindexSize = listCindex.size();
            boolean isParent = false;
            for (int j = 0; j < listCindexSize; ++j) {
                Element cmindex = listCindex.get(j);
                String tagName = cmindex.getName();
                if ("pos".equalsIgnoreCase(tagName)) {
                    int posX = NumberUtil2.parseInt(cmindex.attributeValue("x"), 0);
                    int posY = NumberUtil2.parseInt(cmindex.attributeValue("y"), 0);
                    int resolution = Units.DPI;
                    // The position is divided by 576 and scaled by Units.DPI: x = 1152 becomes 2 ×
                    // DPI.
                    comment.setLocation(posX / 576.0f * resolution, posY / 576.0f * resolution);
                    continue;
                }
                if ("text".equalsIgnoreCase(tagName)) {
                    comment.setNote(cmindex.getText());
                    continue;
                }
                if (!"extLst".equalsIgnoreCase(tagName)) continue;
                Element extTag = (Element) HtmlUtils.findChildNode(cmindex, "ext");
                if (extTag == null) continue;
                extTag = (Element) HtmlUtils.findChildNode(extTag, "threadingInfo");
                if (extTag == null) continue;
                extTag = (Element) HtmlUtils.findChildNode(extTag, "parentCm");
                if (extTag == null) continue;
                // The parent's idx is made zero-based in the same way, so it matches the keys
                // stored below.
                int prentAuthorId = NumberUtil2.parseInt(extTag.attributeValue("authorId"), 1);
                int parentIdx = NumberUtil2.parseInt(extTag.attributeValue("idx"), 0) - 1;
                if (map.get(prentAuthorId) == null || ((HashMap) map.get(prentAuthorId)).get(parentIdx) == null) continue;
                comment.setParentId((Integer) ((HashMap) map.get(prentAuthorId)).get(parentIdx));
                isParent = true;
            }
            comment.setSlideId(this.slideIndex);
            comment.setInSlideIndex(inSlideIndex++);
            comment.save();
            // Replies are not registered, so a reply can never be found as a parent.
            if (isParent) continue;
            if (map.get(id) == null) {
                map.put(id, new HashMap());
            }
            ((HashMap) map.get(id)).put(comment.getIndex(), comment.getCol());
        }
    }

    /**
     * An author without an id attribute is still built, but it is never stored, so no comment can
     * reach it. lastIdx is kept as the author's index.
     */
    private void loadCommentAuthors() {
        Element root = this.partContext.readPart("ppt/commentAuthors.xml");
        if (root == null) {
            return;
        }
        List<Element> list = root.elements();
        Element item = null;
        int listSize = list.size();
        for (int i = 0; i < listSize; ++i) {
            item = list.get(i);
            if (!"cmAuthor".equalsIgnoreCase(item.getName())) continue;
            PComment author = new PComment();
            Attribute typeAttr = item.attribute("id");
            String atrdata = typeAttr != null ? typeAttr.getValue() : null;
            if (HtmlUtils.isNotEmpty(atrdata)) {
                if (this.commentAuthors == null) {
                    this.commentAuthors = new HashMap();
                }
                this.commentAuthors.put(NumberUtil2.parseInt(atrdata, 1), author);
            }
            if (HtmlUtils.isNotEmpty((atrdata = (typeAttr = item.attribute("name")) != null ? typeAttr.getValue() : null))) {
                author.setAuthor(atrdata);
            }
            if (HtmlUtils.isNotEmpty((atrdata = (typeAttr = item.attribute("initials")) != null ? typeAttr.getValue() : null))) {
                author.setInitials(atrdata);
            }
            if (!HtmlUtils.isNotEmpty((atrdata = (typeAttr = item.attribute("lastIdx")) != null ? typeAttr.getValue() : null))) continue;
            author.setIndex(NumberUtil2.parseInt(atrdata, 0));
        }
    }

    /**
     * Stores one attribute set per list level into style slot type + index. Each level starts from
     * defPPr (or an empty set), gets hyperlink colour slots 6 and 7, 18 pt sizes and an alignment
     * default, and then its own lvlNpPr overrides them. Type 1, the presentation default style,
     * also sets the font resolver language and keeps each level element for applyFontNames.
     */
    private void loadListStyles(Element elmTextStyle, int type, Relationships relsTbl) {
        List contents = elmTextStyle.content();
        if (contents == null) {
            return;
        }
        this.partContext.getTextReader().setRelations(relsTbl);
        Node baseNode = HtmlUtils.findChildNode(elmTextStyle, "defPPr");
        ESimpleAttributeSet baseAttr = null;
        if (baseNode != null && baseNode.getNodeType() == 1) {
            Element elmDefPPr = (Element) baseNode;
            baseAttr = new ESimpleAttributeSet();
            this.partContext.getTextReader().applyParagraphProperties(elmDefPPr, baseAttr, true);
            if (type == 1 && (baseNode = HtmlUtils.findChildNode(baseNode, "defRPr")) != null && baseNode.getNodeType() == 1) {
                Attribute attr = ((Element) baseNode).attribute("lang");
                String langAttrValue = attr != null ? attr.getValue() : null;
                if (langAttrValue != null) {
                    this.partContext.getFontResolver().setLanguage(langAttrValue, null);
                }
            }
        }
        int size = contents.size();
        for (int i = 0; i < size; ++i) {
            Node child = (Node) contents.get(i);
            if (child.getNodeType() != 1) continue;
            Element childElm = (Element) child;
            String tag = childElm.getName();
            int index = -1;
            if ("lvl1pPr".equalsIgnoreCase(tag)) {
                index = 0;
            } else if ("lvl2pPr".equalsIgnoreCase(tag)) {
                index = 1;
            } else if ("lvl3pPr".equalsIgnoreCase(tag)) {
                index = 2;
            } else if ("lvl4pPr".equalsIgnoreCase(tag)) {
                index = 3;
            } else if ("lvl5pPr".equalsIgnoreCase(tag)) {
                index = 4;
            } else if ("lvl6pPr".equalsIgnoreCase(tag)) {
                index = 5;
            } else if ("lvl7pPr".equalsIgnoreCase(tag)) {
                index = 6;
            } else if ("lvl8pPr".equalsIgnoreCase(tag)) {
                index = 7;
            }
            // lvl1pPr..lvl8pPr map to indices 0..7; every other child is skipped.
            if (index == -1 || type % 18 == 0 && index > 0) continue;
            ESimpleAttributeSet paraAttr = baseAttr == null ? new ESimpleAttributeSet(CharCodes.emptyShorts) : (ESimpleAttributeSet) baseAttr.clone();
            // The paragraph level is index for types divisible by 9, and index + 1 otherwise. A
            // title style for master 0 (type 27) stores lvl1pPr at level 0; a body style (type 28)
            // stores it at level 1.
            this.attrStyleManager.setParaLevel(paraAttr, type % 9 == 0 ? index : index + 1);
            this.attrStyleManager.setHyperlinkFontColorScheme(paraAttr, 6);
            this.attrStyleManager.setTouchedHyperlinkFontColorScheme(paraAttr, 7);
            this.attrStyleManager.setFontSize(paraAttr, 18.0f);
            this.attrStyleManager.setFontSizeComplexText(paraAttr, 18.0f);
            this.attrStyleManager.setChineseAlignType(paraAttr, 4);
            Element levelElement = this.partContext.getTextReader().applyParagraphProperties(childElm, paraAttr, true);
            ShapeKindCheck.storeAttributes(this.auxSheet, type + index, paraAttr);
            // Master blocks (type above 18) also get a copy nine slots lower, based on the style
            // just stored and with bullets hidden; body type 28 level 0 is also stored at 19.
            if (type > 18) {
                ESimpleAttributeSet paraAttrL = paraAttr.copyAttributes();
                this.attrStyleManager.setBasedStyle(paraAttrL, type);
                this.attrStyleManager.setHideBulletNumber(paraAttrL, true);
                ShapeKindCheck.storeAttributes(this.auxSheet, type + index - 9, paraAttrL);
            }
            // Only the default style keeps level elements. The vector is pre-filled with nine
            // nulls, so remove followed by add at the same index replaces that slot.
            if (type != 1 || levelElement == null) continue;
            if (this.levelElements == null) {
                this.levelElements = new Vector(9);
                for (int i2 = 0; i2 <= 8; ++i2) {
                    this.levelElements.add(null);
                }
            }
            if (index >= this.levelElements.size()) continue;
            this.levelElements.remove(index);
            this.levelElements.add(index, levelElement);
        }
    }

    /**
     * Line-break punctuation rules from kinsoku go into the outline document's attributes. A
     * missing character list is written as an empty string, and when none of the three attributes
     * is present nothing changes.
     */
    private void loadKinsoku(Element kinsokuElement) {
        try {
            Attribute langAttr = kinsokuElement.attribute("lang");
            Attribute stAttr = kinsokuElement.attribute("invalStChars");
            Attribute endAttr = kinsokuElement.attribute("invalEndChars");
            String lang = langAttr != null ? langAttr.getValue() : null;
            String invalStChars = stAttr != null ? stAttr.getValue() : null;
            String invalEndChars = endAttr != null ? endAttr.getValue() : null;
            if (lang == null && invalStChars == null && invalEndChars == null) {
                return;
            }
            ESimpleAttributeSet docAttrs = new ESimpleAttributeSet(this.wpDocument.getAttributes(null));
            this.attrStyleManager.setFirstCharCustom(docAttrs, true);
            if (invalStChars != null) {
                this.attrStyleManager.setEndPunctuation(docAttrs, invalStChars);
            } else {
                this.attrStyleManager.setEndPunctuation(docAttrs, "");
            }
            if (invalEndChars != null) {
                this.attrStyleManager.setStartPunctuation(docAttrs, invalEndChars);
            } else {
                this.attrStyleManager.setStartPunctuation(docAttrs, "");
            }
            this.wpDocument.setDocAttributes(docAttrs);
        }
        catch (Exception exc) {
            FcShapeLayout.logException(exc);
        }
    }

    /**
     * Recursive walk. custShowLst and sldLst recurse, custShow starts a show, and sld adds a slide
     * index. It relies on slideIdMap, so sldIdLst must be read first; loadPresentationInfo ensures
     * this by handling custShowLst after its child loop. Each show is stored at the next column of
     * aux column 81, and its id is mapped in customShowIdMap.
     */
    private void loadCustomShows(Element elmCustomShows) {
        List listCustomShow = elmCustomShows.content();
        if (listCustomShow == null) {
            return;
        }
        Node child = null;
        int size = listCustomShow.size();
        for (int i = 0; i < size; ++i) {
            child = (Node) listCustomShow.get(i);
            if (child.getNodeType() != 1) continue;
            Element childElm = (Element) child;
            String tag = childElm.getName();
            if ("custShow".equalsIgnoreCase(tag)) {
                Attribute attr = childElm.attribute("name");
                String custShowName = attr != null ? attr.getValue() : null;
                if (!HtmlUtils.isNotEmpty(custShowName)) {
                    return;
                }
                this.currentCustomShow = new CustomShow();
                this.currentCustomShow.setName(custShowName);
                if (this.customShowSlides == null) {
                    this.customShowSlides = new Vector();
                } else {
                    this.customShowSlides.setSize(0);
                }
                this.loadCustomShows(childElm);
                this.currentCustomShow.setSlideID(this.customShowSlides);
                attr = childElm.attribute("id");
                String customShowId = attr != null ? attr.getValue() : null;
                if (HtmlUtils.isNotEmpty(customShowId)) {
                    if (this.customShowIdMap == null) {
                        this.customShowIdMap = new HashMap();
                    }
                    this.customShowIdMap.put(customShowId, this.customShowCount);
                }
                this.auxSheet.setCellObjectForFC(81, this.customShowCount++, this.currentCustomShow);
                continue;
            }
            if ("sldLst".equalsIgnoreCase(tag)) {
                this.loadCustomShows(childElm);
                continue;
            }
            if (!"sld".equalsIgnoreCase(tag)) continue;
            Attribute attr = childElm.attribute("id");
            String customShowId = attr != null ? attr.getValue() : null;
            // Slides that are missing from slideIdMap are left out of the show.
            if (this.slideIdMap.get(customShowId) == null) continue;
            this.customShowSlides.addElement(this.slideIdMap.get(customShowId));
        }
    }

    /**
     * Runs after loadPresentationInfo, so customShowIdMap and slideIndex are final when showPr is
     * read.
     */
    private void loadPresProps() {
        try {
            Element root = this.partContext.readPart("ppt/presProps.xml");
            if (root == null) {
                return;
            }
            Element prnPr = root.element("prnPr");
            if (prnPr != null) {
                Attribute attr;
                // Any prnPr turns on the saved print settings. A prnWhat value not listed below
                // keeps the default print content.
                this.presentation.setUsePrintSetting(true);
                attr = prnPr.attribute("prnWhat");
                String prnWhat = attr != null ? attr.getValue() : null;
                if (HtmlUtils.isNotEmpty(prnWhat)) {
                    if ("handouts2".equalsIgnoreCase(prnWhat)) {
                        this.presentation.setPrintContent(1);
                    } else if ("handouts3".equalsIgnoreCase(prnWhat)) {
                        this.presentation.setPrintContent(2);
                    } else if ("handouts6".equalsIgnoreCase(prnWhat)) {
                        this.presentation.setPrintContent(3);
                    } else if ("notes".equalsIgnoreCase(prnWhat)) {
                        this.presentation.setPrintContent(4);
                    } else if ("outline".equalsIgnoreCase(prnWhat)) {
                        this.presentation.setPrintContent(5);
                    }
                }
                attr = prnPr.attribute("clrMode");
                String clrMode = attr != null ? attr.getValue() : null;
                if (HtmlUtils.isNotEmpty(clrMode)) {
                    if ("gray".equalsIgnoreCase(clrMode)) {
                        this.presentation.setPrintColorMode(1);
                    } else if ("bw".equalsIgnoreCase(clrMode)) {
                        this.presentation.setPrintColorMode(2);
                    }
                }
                attr = prnPr.attribute("hiddenSlides");
                String hiddenSlides = attr != null ? attr.getValue() : null;
                if (HtmlUtils.isNotEmpty(hiddenSlides) && "1".equals(hiddenSlides)) {
                    this.presentation.setPrintHideSlide(true);
                }
                attr = prnPr.attribute("scaleToFitPaper");
                String scaleToFitPaper = attr != null ? attr.getValue() : null;
                if (HtmlUtils.isNotEmpty(scaleToFitPaper) && "1".equals(scaleToFitPaper)) {
                    this.presentation.setPrintFitPapper(true);
                }
                attr = prnPr.attribute("frameSlides");
                String frameSlides = attr != null ? attr.getValue() : null;
                if (HtmlUtils.isNotEmpty(frameSlides) && "1".equals(frameSlides)) {
                    this.presentation.setPrintBorder(true);
                }
            }
            if ((root = (Element) HtmlUtils.findChildNode(root, "showPr")) != null) {
                this.parseShowProps(root);
            }
        }
        catch (Exception exc) {
            FcShapeLayout.logException(exc);
        }
    }

    /**
     * Reads the main presentation part. The default text style comes first, then slot 9 gets a
     * level-1 18 pt style, then the slide masters, the notes master (id 0, type 3) and the handout
     * master (id 1, type 2). Slide size, slide ids, notes size and kinsoku follow. Custom shows
     * come last because they need the slide id map.
     */
    private void loadPresentationInfo() {
        Attribute xAttr;
        String xData;
        try {
            Element root = this.partContext.readPart(this.partContext.mainPartName);
            if (root == null) {
                return;
            }
            Node child = HtmlUtils.findChildNode(root, "defaultTextStyle");
            if (child != null) {
                this.loadListStyles((Element) child, 1, this.masterPart);
            }
            ESimpleAttributeSet grayAttr = new ESimpleAttributeSet(CharCodes.emptyShorts);
            this.attrStyleManager.setParaLevel(grayAttr, 1);
            this.attrStyleManager.setFontSize(grayAttr, 18.0f);
            ShapeKindCheck.storeAttributes(this.auxSheet, 9, grayAttr);
            child = HtmlUtils.findChildNode(root, "sldMasterIdLst");
            if (child != null) {
                this.loadSlideMasterIds((Element) child);
            }
            child = HtmlUtils.findChildNode(root, "notesMasterIdLst");
            if (child != null) {
                child = HtmlUtils.findChildNode(child, "notesMasterId");
                if (child != null) {
                    String notesMaster = this.getQualifiedAttribute((Element) child, "r:id");
                    String slidePart = this.partContext.resolveTarget(this.masterPart, notesMaster, "application/vnd.openxmlformats-officedocument.presentationml.notesMaster+xml", 0);
                    this.loadSlide(slidePart, 0, 3, null);
                }
            }
            child = HtmlUtils.findChildNode(root, "handoutMasterIdLst");
            if (child != null) {
                Node handoutNode = HtmlUtils.findChildNode(child, "handoutMasterId");
                if (handoutNode != null) {
                    String handoutMaster = this.getQualifiedAttribute((Element) handoutNode, "r:id");
                    String slidePart = this.partContext.resolveTarget(this.masterPart, handoutMaster, "application/vnd.openxmlformats-officedocument.presentationml.handoutMaster+xml", 0);
                    this.loadSlide(slidePart, 1, 2, null);
                }
            }
            Attribute attr = root.attribute("firstSlideNum");
            String firstSlideNum = attr != null ? attr.getValue() : null;
            if (HtmlUtils.isNotEmpty(firstSlideNum)) {
                // Clamped to 0..9999: 12000 becomes 9999 and -3 becomes 0; a value that cannot be
                // parsed gives 1.
                int number = NumberUtil2.parseInt(firstSlideNum, 1);
                if (number > 9999) {
                    number = 9999;
                } else if (number < 0) {
                    number = 0;
                }
                this.presentation.setNumberFrom(number);
            }
            attr = root.attribute("showSpecialPlsOnTitleSld");
            String showSpecialPlsOnTitleSld = attr != null ? attr.getValue() : null;
            // An absent attribute means the special placeholders are shown on title slides.
            this.presentation.setShowOnTitleSlide(!"0".equals(showSpecialPlsOnTitleSld));
            Element sldSz = root.element("sldSz");
            if (sldSz != null) {
                float cx;
                // sizes are given in EMU
                xAttr = sldSz.attribute("cx");
                xData = xAttr != null ? xAttr.getValue() : null;
                float slideWidth = NumberUtil2.parseFloat(xData, 9144000.0f);
                // EMU divided by 12700 gives points, which are stored times 1000. The default
                // 9144000 × 6858000 becomes 720000 × 540000.
                this.presentation.setSlideWidth((int) ((cx = slideWidth / 12700.0f) * 1000.0f));
                xAttr = sldSz.attribute("cy");
                xData = xAttr != null ? xAttr.getValue() : null;
                float slideHeight = NumberUtil2.parseFloat(xData, 6858000.0f);
                float cy = slideHeight / 12700.0f;
                this.presentation.setSlideHeight((int) (cy * 1000.0f));
            }
            List childs = root.content();
            if (childs != null) {
                int dataSize = childs.size();
                for (int i = 0; i < dataSize; ++i) {
                    child = (Node) childs.get(i);
                    if (child.getNodeType() != 1) continue;
                    Element childElm = (Element) child;
                    String tag = childElm.getName();
                    if ("sldIdLst".equalsIgnoreCase(tag)) {
                        this.loadSlideIds(childElm);
                        continue;
                    }
                    if ("notesSz".equalsIgnoreCase(tag)) {
                        xAttr = childElm.attribute("cx");
                        xData = xAttr != null ? xAttr.getValue() : null;
                        int cx = NumberUtil2.parseInt(xData, 6858000);
                        xAttr = childElm.attribute("cy");
                        xData = xAttr != null ? xAttr.getValue() : null;
                        int cy = NumberUtil2.parseInt(xData, 9144000);
                        // A notes page wider than it is tall sets transverse; the defaults of
                        // 6858000 × 9144000 are portrait.
                        if (cx > cy) {
                            this.presentation.setTransverse(true);
                        }
                        continue;
                    }
                    if (!"kinsoku".equalsIgnoreCase(tag)) continue;
                    this.loadKinsoku(childElm);
                }
            }
            child = HtmlUtils.findChildNode(root, "custShowLst");
            if (child != null) {
                this.loadCustomShows((Element) child);
            }
            // The pen colour defaults to red with no scheme index; loadPresProps may replace it
            // later from penClr.
            this.presentation.setPenColor(Color.red);
            this.presentation.setPenColorIndex(-1);
        }
        catch (Exception exc) {
            FcShapeLayout.logException(exc);
        }
    }

    /**
     * Only the Choice branch is read; a Fallback transition is never looked at.
     */
    private void parseAlternateTransition(Element alternateTag, Relationships relsTbl, BasicSlide slide) {
        Element choiceTag = alternateTag.element("Choice");
        if (choiceTag != null) {
            Element transitionTag = choiceTag.element("transition");
            if (transitionTag != null) {
                this.parseTransition(transitionTag, relsTbl, slide);
            }
        }
    }

    /**
     * Maps each layout path that this master lists to masterIndex, skipping ids that cannot be
     * resolved. A layout listed by two masters ends up mapped to the later one.
     */
    private void loadLayoutIds(Element layoutIdElms, Relationships relsMaster, int masterIndex) {
        List layoutIds = layoutIdElms.elements("sldLayoutId");
        int sizex = layoutIds.size();
        for (int mi = 0; mi < sizex; ++mi) {
            Element layoutIdItem = (Element) layoutIds.get(mi);
            String slideLyt = this.getQualifiedAttribute(layoutIdItem, "r:id");
            String layoutFilePath = this.partContext.resolveTarget(relsMaster, slideLyt, "application/vnd.openxmlformats-officedocument.presentationml.slideLayout+xml", 0);
            if (layoutFilePath == null) continue;
            if (this.layoutIndexMap == null) {
                this.layoutIndexMap = new HashMap();
            }
            this.layoutIndexMap.put(layoutFilePath, masterIndex);
        }
    }

    /**
     * Masters load in list order with consecutive ids from masterCount. Their layouts are only
     * registered here, not built.
     */
    private void loadSlideMasterIds(Element masterIdLstElm) {
        List masterIds = masterIdLstElm.elements("sldMasterId");
        Element masterIdItem = null;
        String relationId = null;
        int size = masterIds.size();
        for (int i = 0; i < size; ++i) {
            masterIdItem = (Element) masterIds.get(i);
            relationId = this.getQualifiedAttribute(masterIdItem, "r:id");
            String slideMasterPart = this.partContext.resolveTarget(this.masterPart, relationId, "application/vnd.openxmlformats-officedocument.presentationml.slideMaster+xml", 0);
            this.loadSlide(slideMasterPart, this.masterCount++, 0, null);
        }
    }

    /**
     * browse and kiosk set show types 0 and 1. custShow selects list type 2 with the mapped show
     * column, or column 0 for an unknown id. sldRg selects list type 1 with st and end (each
     * defaulting to 1) and the slide count. penClr sets a scheme index when one is resolved, and
     * otherwise an explicit colour.
     */
    private void parseShowProps(Element showProps) {
        Attribute loopAttr = showProps.attribute("loop");
        String loopAttrValue = loopAttr != null ? loopAttr.getValue() : null;
        if (HtmlUtils.isNotEmpty(loopAttrValue)) {
            this.presentation.setShowLoop(true);
        }
        loopAttr = showProps.attribute("showNarration");
        loopAttrValue = loopAttr != null ? loopAttr.getValue() : null;
        if (!HtmlUtils.isNotEmpty(loopAttrValue)) {
            this.presentation.setShowWithNarration(false);
        }
        loopAttr = showProps.attribute("showAnimation");
        loopAttrValue = loopAttr != null ? loopAttr.getValue() : null;
        if (HtmlUtils.isNotEmpty(loopAttrValue)) {
            this.presentation.setShowWithAnimation(false);
        }
        loopAttr = showProps.attribute("useTimings");
        loopAttrValue = loopAttr != null ? loopAttr.getValue() : null;
        if (HtmlUtils.isNotEmpty(loopAttrValue)) {
            this.presentation.setManualShow(true);
        }
        List contents = showProps.content();
        if (contents == null) {
            return;
        }
        int size = contents.size();
        for (int i = 0; i < size; ++i) {
            Node child = (Node) contents.get(i);
            if (child.getNodeType() != 1) continue;
            Element childElm = (Element) child;
            String tag = childElm.getName();
            if ("browse".equalsIgnoreCase(tag)) {
                this.presentation.setShowType(0);
                continue;
            }
            if ("kiosk".equalsIgnoreCase(tag)) {
                this.presentation.setShowType(1);
                continue;
            }
            if ("custShow".equalsIgnoreCase(tag)) {
                String id = childElm.attributeValue("id");
                if (HtmlUtils.isNotEmpty(id) && this.customShowIdMap != null) {
                    this.presentation.setListType(2);
                    Integer custShowindex = this.customShowIdMap.get(id);
                    if (custShowindex != null) {
                        this.presentation.setCustomListIndex(custShowindex);
                        continue;
                    }
                    this.presentation.setCustomListIndex(0);
                }
                continue;
            }
            if ("sldRg".equalsIgnoreCase(tag)) {
                this.presentation.setListType(1);
                int st = NumberUtil2.parseInt(childElm.attributeValue("st"), 1);
                int end = NumberUtil2.parseInt(childElm.attributeValue("end"), 1);
                ShapeKindCheck.setShowRange(this.presentation, this.slideIndex, st, end);
                continue;
            }
            if (!"penClr".equalsIgnoreCase(tag)) continue;
            this.partContext.getColorResolver().parse(childElm, null, -1);
            if (this.partContext.getColorResolver().getSchemeIndex() != -1) {
                this.presentation.setPenColorIndex(this.partContext.getColorResolver().getSchemeIndex());
                continue;
            }
            if (this.partContext.getColorResolver().getColor() == null) continue;
            this.presentation.setPenColor(this.partContext.getColorResolver().getColor());
            this.presentation.setPenColorIndex(-1);
        }
    }

    /**
     * Sets the speed, advance mode and time, then resets the type to 0 with no sound. Child
     * elements then choose the type and any sound.
     */
    private void parseTransition(Element transitionTag, Relationships relsTbl, BasicSlide slide) {
        Attribute spdAttr = transitionTag.attribute("spd");
        String speedAttrValue = spdAttr != null ? spdAttr.getValue() : null;
        // med maps to 1 and slow to 0. An absent spd gives 2, and any other value leaves the speed
        // unchanged.
        if (HtmlUtils.isNotEmpty(speedAttrValue)) {
            if ("med".equalsIgnoreCase(speedAttrValue)) {
                slide.setTransitionSpeed(1);
            } else if ("slow".equalsIgnoreCase(speedAttrValue)) {
                slide.setTransitionSpeed(0);
            }
        } else {
            slide.setTransitionSpeed(2);
        }
        Attribute advAttr = transitionTag.attribute("advClick");
        String advAttrValue = advAttr != null ? advAttr.getValue() : null;
        if (HtmlUtils.isNotEmpty(advAttrValue)) {
            slide.setTransitionClick(false);
        } else {
            slide.setTransitionClick(true);
        }
        advAttr = transitionTag.attribute("advTm");
        advAttrValue = advAttr != null ? advAttr.getValue() : null;
        // advTm turns on automatic advance. A value of 0 keeps the existing time; any other number
        // is stored as it is, so 3000 stays 3000.
        if (HtmlUtils.isNotEmpty(advAttrValue)) {
            slide.setTransitionAuto(true);
            if (NumberUtil2.parseInt(advAttrValue, 0) != 0) {
                slide.setTransitionTime(NumberUtil2.parseInt(advAttrValue, 1000));
            }
        } else {
            slide.setTransitionAuto(false);
        }
        // These resets come before the children, so a transition with no type child and no sound
        // ends up as type 0 with no sound.
        slide.setTransitionSoundEffect(0);
        slide.setTransitionType(0);
        List contents = transitionTag.content();
        if (contents == null) {
            return;
        }
        int size = contents.size();
        for (int i = 0; i < size; ++i) {
            Node child = (Node) contents.get(i);
            if (child.getNodeType() != 1) continue;
            Element childElm = (Element) child;
            String tag = childElm.getName();
            // endSnd sets effect 1 and skips stSnd. An stSnd with a snd child stores that sound's
            // index in embeddedMediaNames, and loop="1" makes the sound loop.
            if ("sndAc".equalsIgnoreCase(tag)) {
                Node endSndNode = HtmlUtils.findChildNode(childElm, "endSnd");
                if (endSndNode != null) {
                    slide.setTransitionSoundEffect(1);
                    continue;
                }
                Node stSndNode = HtmlUtils.findChildNode(childElm, "stSnd");
                if (stSndNode != null) {
                    int index = -1;
                    Node sndNode = HtmlUtils.findChildNode(stSndNode, "snd");
                    if (sndNode != null) {
                        index = this.getEmbedIndex((Element) sndNode, relsTbl);
                        if (index != -1) {
                            slide.setTransitionSoundEffectPPt(index);
                        }
                    }
                    if (stSndNode.getNodeType() == 1) {
                        Element stSndElm = (Element) stSndNode;
                        Attribute attr = stSndElm.attribute("loop");
                        String loopAttrValue = attr != null ? attr.getValue() : null;
                        if ("1".equals(loopAttrValue)) {
                            slide.setTransitionSoundLoop(true);
                        }
                    }
                }
                continue;
            }
            // Each remaining branch matches one entry of BorderTypes.transitionTags and picks a
            // type code. Where dir, orient or spokes is read, the last assignment in the branch is
            // the default for an absent or unmatched value.
            if (BorderTypes.transitionTags[0].equalsIgnoreCase(tag)) {
                String thruBlk = childElm.attributeValue("thruBlk");
                if ("1".equals(thruBlk)) {
                    slide.setTransitionType(21);
                    continue;
                }
                slide.setTransitionType(20);
                continue;
            }
            if (BorderTypes.transitionTags[1].equalsIgnoreCase(tag)) {
                String thruBlk = childElm.attributeValue("thruBlk");
                if ("1".equals(thruBlk)) {
                    slide.setTransitionType(18);
                    continue;
                }
                slide.setTransitionType(17);
                continue;
            }
            if (BorderTypes.transitionTags[2].equalsIgnoreCase(tag)) {
                slide.setTransitionType(19);
                continue;
            }
            if (BorderTypes.transitionTags[3].equalsIgnoreCase(tag)) {
                String dir = childElm.attributeValue("dir");
                String value = BorderTypes.directions[0];
                if (value.equals(dir)) {
                    slide.setTransitionType(54);
                    continue;
                }
                value = BorderTypes.directions[2];
                if (value.equals(dir)) {
                    slide.setTransitionType(56);
                    continue;
                }
                value = BorderTypes.directions[3];
                if (value.equals(dir)) {
                    slide.setTransitionType(57);
                    continue;
                }
                slide.setTransitionType(55);
                continue;
            }
            if (BorderTypes.transitionTags[4].equalsIgnoreCase(tag)) {
                slide.setTransitionType(48);
                continue;
            }
            if (BorderTypes.transitionTags[5].equalsIgnoreCase(tag)) {
                String dir = childElm.attributeValue("dir");
                String value = BorderTypes.directions[0];
                if (value.equals(dir)) {
                    slide.setTransitionType(40);
                    continue;
                }
                value = BorderTypes.directions[2];
                if (value.equals(dir)) {
                    slide.setTransitionType(42);
                    continue;
                }
                value = BorderTypes.directions[3];
                if (value.equals(dir)) {
                    slide.setTransitionType(43);
                    continue;
                }
                value = BorderTypes.directions[4];
                if (value.equals(dir)) {
                    slide.setTransitionType(44);
                    continue;
                }
                value = BorderTypes.directions[5];
                if (value.equals(dir)) {
                    slide.setTransitionType(45);
                    continue;
                }
                value = BorderTypes.directions[6];
                if (value.equals(dir)) {
                    slide.setTransitionType(46);
                    continue;
                }
                value = BorderTypes.directions[7];
                if (value.equals(dir)) {
                    slide.setTransitionType(47);
                    continue;
                }
                slide.setTransitionType(41);
                continue;
            }
            if (BorderTypes.transitionTags[6].equalsIgnoreCase(tag)) {
                String dir = childElm.attributeValue("dir");
                String value = BorderTypes.directions[8];
                if (value.equals(dir)) {
                    slide.setTransitionType(3);
                    continue;
                }
                slide.setTransitionType(4);
                continue;
            }
            if (BorderTypes.transitionTags[7].equalsIgnoreCase(tag)) {
                String dir = childElm.attributeValue("spokes");
                int spokesValue = NumberUtil2.parseInt(dir, -1);
                // spokes 1, 2, 3 and 8 map to 49, 50, 51 and 53; any other count, or none (-1),
                // gives 52.
                int type = spokesValue == 1 ? 49 : (spokesValue == 2 ? 50 : (spokesValue == 3 ? 51 : (spokesValue == 8 ? 53 : 52)));
                slide.setTransitionType(type);
                continue;
            }
            if (BorderTypes.transitionTags[8].equalsIgnoreCase(tag)) {
                String dir = childElm.attributeValue("dir");
                String orient = childElm.attributeValue("orient");
                String value = BorderTypes.directions[8];
                if (value.equalsIgnoreCase(dir)) {
                    if ("vert".equalsIgnoreCase(orient)) {
                        slide.setTransitionType(34);
                        continue;
                    }
                    slide.setTransitionType(32);
                    continue;
                }
                if ("vert".equalsIgnoreCase(orient)) {
                    slide.setTransitionType(35);
                    continue;
                }
                slide.setTransitionType(33);
                continue;
            }
            if (BorderTypes.transitionTags[9].equalsIgnoreCase(tag)) {
                String dir = childElm.attributeValue("dir");
                String value = BorderTypes.directions[4];
                if (value.equals(dir)) {
                    slide.setTransitionType(36);
                    continue;
                }
                value = BorderTypes.directions[6];
                if (value.equals(dir)) {
                    slide.setTransitionType(38);
                    continue;
                }
                value = BorderTypes.directions[7];
                if (value.equals(dir)) {
                    slide.setTransitionType(39);
                    continue;
                }
                slide.setTransitionType(37);
                continue;
            }
            if (BorderTypes.transitionTags[10].equalsIgnoreCase(tag)) {
                slide.setTransitionType(29);
                continue;
            }
            if (BorderTypes.transitionTags[11].equalsIgnoreCase(tag)) {
                slide.setTransitionType(30);
                continue;
            }
            if (BorderTypes.transitionTags[12].equalsIgnoreCase(tag)) {
                slide.setTransitionType(31);
                continue;
            }
            if (BorderTypes.transitionTags[13].equalsIgnoreCase(tag)) {
                slide.setTransitionType(22);
                continue;
            }
            if (BorderTypes.transitionTags[14].equalsIgnoreCase(tag)) {
                String dir = childElm.attributeValue("dir");
                String value = BorderTypes.directions[0];
                int type = value.equals(dir) ? 23 : ((value = BorderTypes.directions[2]).equals(dir) ? 25 : ((value = BorderTypes.directions[3]).equals(dir) ? 26 : 24));
                slide.setTransitionType(type);
                continue;
            }
            if (BorderTypes.transitionTags[15].equalsIgnoreCase(tag)) {
                String dir = childElm.attributeValue("dir");
                String value = BorderTypes.directions[0];
                if (value.equals(dir)) {
                    slide.setTransitionType(9);
                    continue;
                }
                value = BorderTypes.directions[2];
                if (value.equals(dir)) {
                    slide.setTransitionType(11);
                    continue;
                }
                value = BorderTypes.directions[3];
                if (value.equals(dir)) {
                    slide.setTransitionType(12);
                    continue;
                }
                value = BorderTypes.directions[4];
                if (value.equals(dir)) {
                    slide.setTransitionType(13);
                    continue;
                }
                value = BorderTypes.directions[5];
                if (value.equals(dir)) {
                    slide.setTransitionType(14);
                    continue;
                }
                value = BorderTypes.directions[6];
                if (value.equals(dir)) {
                    slide.setTransitionType(15);
                    continue;
                }
                value = BorderTypes.directions[7];
                if (value.equals(dir)) {
                    slide.setTransitionType(16);
                    continue;
                }
                slide.setTransitionType(10);
                continue;
            }
            if (BorderTypes.transitionTags[16].equalsIgnoreCase(tag)) {
                String dir = childElm.attributeValue("dir");
                if ("vert".equalsIgnoreCase(dir)) {
                    slide.setTransitionType(2);
                    continue;
                }
                slide.setTransitionType(1);
                continue;
            }
            if (BorderTypes.transitionTags[17].equalsIgnoreCase(tag)) {
                String dir = childElm.attributeValue("dir");
                int type = "vert".equalsIgnoreCase(dir) ? 6 : 5;
                slide.setTransitionType(type);
                continue;
            }
            if (BorderTypes.transitionTags[18].equalsIgnoreCase(tag)) {
                String dir = childElm.attributeValue("dir");
                int type = "vert".equalsIgnoreCase(dir) ? 8 : 7;
                slide.setTransitionType(type);
                continue;
            }
            if (BorderTypes.transitionTags[19].equalsIgnoreCase(tag)) {
                String dir = childElm.attributeValue("dir");
                int type = "vert".equalsIgnoreCase(dir) ? 28 : 27;
                slide.setTransitionType(type);
                continue;
            }
            if (!BorderTypes.transitionTags[20].equalsIgnoreCase(tag)) continue;
            slide.setTransitionType(58);
        }
    }

    /**
     * Walks sldIdLst in order. Each slide gets the next slideIndex, is built now or queued for
     * later, has its comments read, and is entered in slideIdMap (by r:id) and slideIndexByPath
     * (by part path).
     */
    private void loadSlideIds(Element slideIdLstElm) {
        List slideIdElms = slideIdLstElm.elements("sldId");
        String relationId = null;
        String slidePath = null;
        int size = slideIdElms.size();
        int viewIndex = this.presentation.getViewIndex();
        // When the saved view is normal with the outline tab selected, as set earlier by
        // loadViewProps, the slide count is published before any slide is built.
        if (viewIndex == 0 && this.presentation.getOutlineTabIndex() == 1) {
            this.presentation.setSlideCounts(size);
        }
        for (int i = 0; i < size; ++i) {
            Element slideIdItem = (Element) slideIdElms.get(i);
            this.updateProgress(size);
            relationId = this.getQualifiedAttribute(slideIdItem, "r:id");
            slidePath = this.partContext.resolveTarget(this.masterPart, relationId, "application/vnd.openxmlformats-officedocument.presentationml.slide+xml", 0);
            // In eager mode the slide is built immediately; in lazy mode only its path is queued,
            // so buildFilePart builds it later with the same index.
            if (this.eagerLoad) {
                ((Slide) this.loadSlide(slidePath, this.slideIndex, 4, null)).isReady = true;
            } else {
                if (this.slidePartNames == null) {
                    this.slidePartNames = new ArrayList();
                }
                this.slidePartNames.add(slidePath);
            }
            // Comments are read for every slide, even in lazy mode, using the index before it is
            // incremented.
            this.loadComments(slidePath);
            if (this.slideIdMap == null) {
                this.slideIdMap = new HashMap();
            }
            this.slideIdMap.put(relationId, this.slideIndex);
            if (this.slideIndexByPath == null) {
                this.slideIndexByPath = new HashMap();
            }
            this.slideIndexByPath.put(slidePath, this.slideIndex++);
            // While the reader task is waiting (state 0), each slide publishes the master list and
            // signals the task; view index 9 never signals.
            if (viewIndex != 9 && this.partContext.readTask != null && this.partContext.readTask.state == 0) {
                if (this.masterList.size() > 0) {
                    this.presentation.setMainMasterList(this.masterList.toArray());
                }
                this.partContext.readTask.signal();
            }
            ++FCMethods.open_status;
        }
    }

    /**
     * Collects tblStyle elements by styleId without parsing them; getTableStyle parses them on
     * demand.
     */
    private void loadTableStyles() {
        try {
            Branch tblStyleList = this.partContext.readPart("ppt/tableStyles.xml");
            if (tblStyleList == null) {
                return;
            }
            List childs = tblStyleList.content();
            Node child = null;
            if (childs != null) {
                int dataSize = childs.size();
                for (int i = 0; i < dataSize; ++i) {
                    child = (Node) childs.get(i);
                    if (child.getNodeType() != 1) continue;
                    Element childElm = (Element) child;
                    String tag = childElm.getName();
                    if (!"tblStyle".equalsIgnoreCase(tag)) continue;
                    Attribute attr = childElm.attribute("styleId");
                    String tableStyleId = attr != null ? attr.getValue() : null;
                    if (!HtmlUtils.isNotEmpty(tableStyleId)) continue;
                    if (this.tableStyleElements == null) {
                        this.tableStyleElements = new HashMap<String, Element>();
                    }
                    this.tableStyleElements.put(tableStyleId, childElm);
                }
            }
            // A tableStyles part with no usable tblStyle falls back to the built-in default
            // styles. An absent part returns earlier, with no styles at all.
            if (this.tableStyleElements == null) {
                this.tableStyleElements = new HashMap<String, Element>();
                tblStyleList = this.partContext.readResource(TableStyleParser.DEFAULT_TABLE_STYLE_XML);
                if (tblStyleList == null) {
                    return;
                }
                childs = tblStyleList.content();
                if (childs == null) {
                    return;
                }
                int dataSize = childs.size();
                for (int i = 0; i < dataSize; ++i) {
                    child = (Node) childs.get(i);
                    if (child.getNodeType() != 1) continue;
                    Element childElm = (Element) child;
                    String tag = childElm.getName();
                    if (!"tblStyle".equalsIgnoreCase(tag)) continue;
                    Attribute attr = childElm.attribute("styleId");
                    String tableStyleId = attr != null ? attr.getValue() : null;
                    if (!HtmlUtils.isNotEmpty(tableStyleId)) continue;
                    if (this.tableStyleElements == null) {
                        this.tableStyleElements = new HashMap<String, Element>();
                    }
                    this.tableStyleElements.put(tableStyleId, childElm);
                }
            }
        }
        catch (Exception exc) {
            FcShapeLayout.logException(exc);
        }
    }

    /**
     * slideIndex here is the master id. Title and body styles go into that master's block at
     * (id+1)*18 + 9 and + 10, so id 1 gives types 45 and 46. otherStyle is parsed into a vector
     * and kept per master for getSlideStyles.
     */
    private void loadTxStyles(Element txStyleElement, int slideIndex, Relationships relsTbl, BasicSlide slide) {
        List properties = txStyleElement.content();
        if (properties == null) {
            return;
        }
        int size = properties.size();
        for (int i = 0; i < size; ++i) {
            Node child = (Node) properties.get(i);
            if (child.getNodeType() != 1) continue;
            String tag = child.getName();
            if ("titleStyle".equalsIgnoreCase(tag)) {
                this.loadListStyles((Element) child, (slideIndex + 1) * 18 + 9, relsTbl);
                continue;
            }
            if ("bodyStyle".equalsIgnoreCase(tag)) {
                this.loadListStyles((Element) child, (slideIndex + 1) * 18 + 10, relsTbl);
                continue;
            }
            if (!"otherStyle".equalsIgnoreCase(tag)) continue;
            this.slideContext.setBasedStyle(9);
            Vector<ESimpleAttributeSet> styles = this.partContext.getTextReader().parseListStyles((Element) child, null);
            if (this.slideStyles == null) {
                this.slideStyles = new HashMap();
            }
            this.slideStyles.put(slide, styles);
        }
    }

    /**
     * Must run before loadPresentationInfo, because loadSlideIds reads the view index and outline
     * tab that this sets.
     */
    private void loadViewProps() {
        try {
            Element root = this.partContext.readPart("ppt/viewProps.xml");
            if (root == null) {
                return;
            }
            Attribute attr = null;
            if (!"viewPr".equalsIgnoreCase(root.getName())) {
                return;
            }
            attr = root.attribute("lastView");
            String lastView = attr != null ? attr.getValue() : null;
            // lastView names map to 3, 5, 7, 8 or 9 by their position in BorderTypes.viewNames;
            // any other value, or no attribute, gives 0.
            int viewType = 0;
            if (BorderTypes.viewNames[0].equals(lastView)) {
                viewType = 3;
            } else if (BorderTypes.viewNames[1].equals(lastView)) {
                viewType = 5;
            } else if (BorderTypes.viewNames[2].equals(lastView)) {
                viewType = 7;
            } else if (BorderTypes.viewNames[3].equals(lastView)) {
                viewType = 8;
            } else if (BorderTypes.viewNames[4].equals(lastView)) {
                viewType = 9;
            }
            this.presentation.setViewIndex(viewType);
            List childs = root.content();
            if (childs == null) {
                return;
            }
            Node child = null;
            int size = childs.size();
            for (int i = 0; i < size; ++i) {
                child = (Node) childs.get(i);
                if (child.getNodeType() != 1) continue;
                String tag = child.getName();
                Element childElm = (Element) child;
                if ("normalViewPr".equalsIgnoreCase(tag)) {
                    this.parseNormalViewPr(childElm);
                    continue;
                }
                if ("slideViewPr".equalsIgnoreCase(tag)) {
                    this.parseSlideViewPr(childElm);
                    continue;
                }
                if ("outlineViewPr".equalsIgnoreCase(tag)) {
                    this.parseOutlineViewPr(childElm, "ppt/viewProps.xml");
                    continue;
                }
                if ("notesTextViewPr".equalsIgnoreCase(tag)) {
                    this.parseNotesTextViewPr(childElm);
                    continue;
                }
                if ("sorterViewPr".equalsIgnoreCase(tag)) {
                    this.parseSorterViewPr(childElm);
                    continue;
                }
                if ("notesViewPr".equalsIgnoreCase(tag)) {
                    this.parseNotesViewPr(childElm);
                    continue;
                }
                if (!"gridSpacing".equalsIgnoreCase(tag)) continue;
                // Only one of cx and cy is used: cx when present, otherwise cy, with 73736200 for
                // a value that cannot be parsed.
                attr = childElm.attribute("cx");
                String cx = attr != null ? attr.getValue() : null;
                int segments = 0;
                if (cx != null) {
                    segments = NumberUtil2.parseInt(cx, 73736200);
                    this.presentation.setGridSpace((float) segments / 12700.0f / 29030.0f);
                    continue;
                }
                attr = childElm.attribute("cy");
                String cyValue = attr != null ? attr.getValue() : null;
                segments = NumberUtil2.parseInt(cyValue, 73736200);
                this.presentation.setGridSpace((float) segments / 12700.0f / 29030.0f);
            }
        }
        catch (Exception exc) {
            FcShapeLayout.logException(exc);
        }
    }

    /**
     * Makes a shape inherit from the layout master's placeholder holder that matches its
     * placeholder type. The shape keeps any of its own attribute groups that are switched on.
     */
    private void applyPlaceholderInheritance(ShapeObject dmgShape, int phType, SlideMaster layoutMaster) {
        int ypos = -1;
        // Types 1, 2, 5, 6, 7, 8 and 9 use the holder of the same type, 10 uses holder 2 and 3
        // uses holder 1; every other type inherits nothing.
        if (phType == 2 || phType == 6 || phType == 8 || phType == 9 || phType == 7 || phType == 1 || phType == 5) {
            ypos = phType;
        } else if (phType == 10) {
            ypos = 2;
        } else if (phType == 3) {
            ypos = 1;
        }
        if (ypos != -1) {
            ShapeObject holder = layoutMaster.getHolder(ypos);
            if (holder != null) {
                // After the full attribute copy, the shadow, fill, 3D and line groups keep the
                // shape's own library when it is on, and otherwise take the holder's; the line
                // group takes both the other-line and line libraries. Finally the shape's shared
                // attribute index is set to the holder's.
                PresetPatternMapper.copyAttributes(holder, dmgShape);
                if (!CharAttrHelper.isItalic(dmgShape.getShareAttLib(), dmgShape.getShadowAttRow(), dmgShape.getShadowAttLib())) {
                    dmgShape.setShadowAttLib(holder.getShadowAttLib());
                }
                if (!FillPaintKit.isFillOn(dmgShape.getShareAttLib(), dmgShape.getFillAttRow(), dmgShape.getFillAttLib())) {
                    dmgShape.setFillAttLib(holder.getFillAttLib());
                }
                if (!AttributeChecker.isThreeDOn(dmgShape.getShareAttLib(), dmgShape.getThreeDAttRow(), dmgShape.getThreeDAttLib())) {
                    dmgShape.setThreeDAttLib(holder.getThreeDAttLib());
                }
                if (!FillPaintKit.isFillOn(dmgShape.getShareAttLib(), dmgShape.getFillAttRow(), dmgShape.getLineOtherLib())) {
                    dmgShape.setLineOtherLib(holder.getLineOtherLib());
                    dmgShape.setLineAttLib(holder.getLineAttLib());
                }
                dmgShape.setShareAttLib(((SolidObject) holder).getSharedAttrIndex());
            }
        }
    }

    /**
     * Counts one step per call; max is the number of steps expected in total.
     */
    private void updateProgress(int max) {
        this.progressCounter++;
        int value = this.progressCounter * 90 / max;
    }

    /**
     * Clamps the zoom for the view chosen by viewType and stores it: 0 outline 20..100, 1 slide
     * 10..200, 2 notes 20..200, 3 slide sorter 30..100, 4 handout 10..200. For example, 250 in
     * view 1 is stored as 200; other view types are ignored.
     */
    private void setZoomLevel(Presentation presentation, int viewType, int zoomValue) {
        switch (viewType) {
            case 0: {
                if (zoomValue < 20) {
                    zoomValue = 20;
                } else if (zoomValue > 100) {
                    zoomValue = 100;
                }
                presentation.setOutlineZoom(zoomValue);
                break;
            }
            case 1: {
                if (zoomValue < 10) {
                    zoomValue = 10;
                } else if (zoomValue > 200) {
                    zoomValue = 200;
                }
                presentation.setSlideZoom(zoomValue);
                break;
            }
            case 2: {
                if (zoomValue < 20) {
                    zoomValue = 20;
                } else if (zoomValue > 200) {
                    zoomValue = 200;
                }
                presentation.setNoteZoom(zoomValue);
                break;
            }
            case 3: {
                if (zoomValue < 30) {
                    zoomValue = 30;
                } else if (zoomValue > 100) {
                    zoomValue = 100;
                }
                presentation.setSlideSortZoom(zoomValue);
                break;
            }
            case 4: {
                if (zoomValue < 10) {
                    zoomValue = 10;
                } else if (zoomValue > 200) {
                    zoomValue = 200;
                }
                presentation.setHandoutZoom(zoomValue);
            }
        }
    }

    /**
     * Resolves link targets once the slides and custom shows are known, after publishing the
     * master list and registering the composer's fields. Links are read from aux column 29, and
     * the sheet's read flags are reset at the end.
     */
    private void finishHyperlinks() {
        if (this.masterList.size() > 0) {
            this.presentation.setMainMasterList(this.masterList.toArray());
        }
        BookmarkSupport.registerFields(this.slideContext.getFields(), this.wpDocument);
        int hlinkCount = this.auxSheet.getColumnCount(29);
        Object hcObject = null;
        for (int i = 0; i < hlinkCount; ++i) {
            hcObject = (ActionInfo) this.auxSheet.getCellObjectForFC(29, i);
            if (hcObject == null) continue;
            // Option 6 links name a custom show by id, and the id is replaced by the show's name.
            // A link to an unknown show keeps its id.
            if (((ActionInfo) hcObject).getActionOption() == 6) {
                if (this.customShowIdMap == null) continue;
                Integer custShowCol = this.customShowIdMap.get(((ActionInfo) hcObject).getActionString());
                if (custShowCol == null) continue;
                Object obj = this.auxSheet.getCellObjectForFC(81, custShowCol);
                if (obj == null) continue;
                String linkText = ((CustomShow) obj).getName();
                ((ActionInfo) hcObject).setActionString(linkText);
                HyperLink hLink = ((ActionInfo) hcObject).getHyperLink();
                if (hLink == null) continue;
                hLink.setShowText(linkText);
                hLink.setHyperlink(1, linkText);
                continue;
            }
            // Option 7 links hold a slide part path, which is replaced by that slide's index, both
            // as a number and as text. In lazy mode the map already covers every slide, because
            // loadSlideIds fills it before any slide is built.
            if (((ActionInfo) hcObject).getActionOption() != 7) continue;
            Integer slideIndex = this.slideIndexByPath.get(((ActionInfo) hcObject).getActionString());
            if (slideIndex == null) continue;
            ((ActionInfo) hcObject).setSlideID(slideIndex);
            ((ActionInfo) hcObject).setActionString(slideIndex.toString());
            HyperLink hLink = ((ActionInfo) hcObject).getHyperLink();
            if (hLink == null) continue;
            hLink.setSlideID(slideIndex);
            hLink.setHyperlink(1, slideIndex.toString());
        }
        FcShapeLayout.resetReadFlags(this.auxSheet);
    }

    /**
     * Drops the per-import maps and parsers. Afterwards masterList and slideContext are null, so
     * loadSlide and finishHyperlinks must not run again. buildDispos also clears slidePartNames.
     */
    private void dispose() {
        // A run that never counted a step records one; otherwise the counter restarts from 0.
        if (this.progressCounter == 0) {
            this.updateProgress(1);
        } else {
            this.progressCounter = 0;
        }
        if (this.attrStyleManager != null) {
            this.attrStyleManager.isFc = false;
        }
        this.attrStyleManager = null;
        this.filePath = null;
        this.inLayoutMode = false;
        this.masterPart = null;
        if (this.tableStyleCache != null) {
            this.tableStyleCache.clear();
            this.tableStyleCache = null;
        }
        if (this.tableStyleElements != null) {
            this.tableStyleElements.clear();
            this.tableStyleElements = null;
        }
        if (this.layoutIndexMap != null) {
            this.layoutIndexMap.clear();
            this.layoutIndexMap = null;
        }
        if (this.layoutMasterMap != null) {
            this.layoutMasterMap.clear();
            this.layoutMasterMap = null;
        }
        if (this.slideIdMap != null) {
            this.slideIdMap.clear();
            this.slideIdMap = null;
        }
        if (this.slideIndexByPath != null) {
            this.slideIndexByPath.clear();
            this.slideIndexByPath = null;
        }
        this.slideContext = null;
        if (this.shapeParser != null) {
            this.shapeParser.reset();
            this.shapeParser = null;
        }
        this.currentCustomShow = null;
        if (this.customShowSlides != null) {
            this.customShowSlides.clear();
            this.customShowSlides = null;
        }
        if (this.embeddedMediaNames != null) {
            this.embeddedMediaNames.clear();
            this.embeddedMediaNames = null;
        }
        if (this.slideThemes != null) {
            this.slideThemes.clear();
            this.slideThemes = null;
        }
        if (this.slideColorMaps != null) {
            this.slideColorMaps.clear();
            this.slideColorMaps = null;
        }
        if (this.masterByMain != null) {
            this.masterByMain.clear();
            this.masterByMain = null;
        }
        if (this.placeholderAttrs != null) {
            this.placeholderAttrs.clear();
            this.placeholderAttrs = null;
        }
        if (this.hiddenSlidePaths != null) {
            this.hiddenSlidePaths.clear();
            this.hiddenSlidePaths = null;
        }
        if (this.levelElements != null) {
            this.levelElements.clear();
            this.levelElements = null;
        }
        if (this.placeholderStyles != null) {
            this.placeholderStyles.clear();
            this.placeholderStyles = null;
        }
        if (this.slideStyles != null) {
            this.slideStyles.clear();
            this.slideStyles = null;
        }
        if (this.masterList != null) {
            this.masterList.clear();
            this.masterList = null;
        }
        if (this.commentAuthors != null) {
            this.commentAuthors.clear();
            this.commentAuthors = null;
        }
    }

    /**
     * Looks for timing directly under the part first, then inside the Choice of each
     * AlternateContent child in order; returns null when none has it.
     */
    private Element getTimingElement(Element controllerEx) {
        Element content = controllerEx.element("timing");
        if (content != null) {
            return content;
        }
        List contents = controllerEx.elements("AlternateContent");
        int size = contents.size();
        for (int i = 0; i < size; ++i) {
            Element child = (Element) contents.get(i);
            if (child == null || (child = child.element("Choice")) == null || (content = child.element("timing")) == null) continue;
            return content;
        }
        return null;
    }

    /**
     * Copies every attribute of clrMap or overrideClrMapping as name to value, for example bg1 to
     * lt1; buildColorScheme then looks each value up in the theme.
     */
    private HashMap<String, String> parseColorMap(Element colorMapElm) {
        HashMap<String, String> map = new HashMap<String, String>();
        int attrCount = colorMapElm.attributeCount();
        for (int i = 0; i < attrCount; ++i) {
            map.put(colorMapElm.attribute(i).getName(), colorMapElm.attribute(i).getValue());
        }
        return map;
    }

    /**
     * Appends one attribute set per level element, nine in all, since levelElements always holds
     * nine slots; a null slot gives an empty set. A level's lang switches the font resolver's
     * language while its latin, ea, cs and sym typefaces are resolved, and the saved language is
     * restored afterwards.
     */
    private void applyFontNames(Vector<ESimpleAttributeSet> vector) {
        int size = this.levelElements.size();
        for (int i = 0; i < size; ++i) {
            Element level = this.levelElements.get(i);
            ESimpleAttributeSet attrs = new ESimpleAttributeSet();
            if (level != null) {
                List content = level.content();
                if (content != null) {
                    Attribute langAttr = level.attribute("lang");
                    String lang = langAttr != null ? langAttr.getValue() : null;
                    boolean needResetLang = false;
                    if (HtmlUtils.isNotEmpty(lang)) {
                        this.partContext.getFontResolver().saveLanguage();
                        this.partContext.getFontResolver().setLanguage(lang, level.attributeValue("altLang"));
                        needResetLang = true;
                        int languageIndex = BitFlags.getLanguageId(lang);
                        if (languageIndex > -1) {
                            this.attrStyleManager.setLanguageMark(attrs, languageIndex);
                        }
                    }
                    int count = content.size();
                    for (int j = 0; j < count; ++j) {
                        Node node = (Node) content.get(j);
                        if (node.getNodeType() != 1) continue;
                        String childName = node.getName();
                        Element elmFont = (Element) node;
                        String fontName;
                        if ("latin".equalsIgnoreCase(childName)) {
                            fontName = this.partContext.getTextReader().resolveTypeface(elmFont);
                            if (!HtmlUtils.isNotEmpty(fontName)) continue;
                            this.attrStyleManager.setLatinName(attrs, fontName);
                            continue;
                        }
                        if ("ea".equalsIgnoreCase(childName)) {
                            fontName = this.partContext.getTextReader().resolveTypeface(elmFont);
                            if (!HtmlUtils.isNotEmpty(fontName)) continue;
                            this.attrStyleManager.setAsiaName(attrs, fontName);
                            continue;
                        }
                        if ("cs".equalsIgnoreCase(childName)) {
                            fontName = this.partContext.getTextReader().resolveTypeface(elmFont);
                            if (!HtmlUtils.isNotEmpty(fontName)) continue;
                            this.attrStyleManager.setComplexTextName(attrs, fontName);
                            continue;
                        }
                        if (!"sym".equalsIgnoreCase(childName) || !HtmlUtils.isNotEmpty(fontName = this.partContext.getTextReader().resolveTypeface(elmFont))) continue;
                        this.attrStyleManager.setReplaceFontName(attrs, fontName);
                    }
                    if (needResetLang) {
                        this.partContext.getFontResolver().restoreLanguage();
                    }
                }
            }
            vector.add(attrs);
        }
    }

    /**
     * True only while a layout is being built (inLayoutMode, model type 0 or 1) and its spTree
     * holds a dt placeholder; finding one also clears inLayoutMode. Slides, notes pages and
     * top-level masters always give false.
     */
    private boolean isDateLayout(Element layoutElm, int modelType) {
        if (layoutElm == null) {
            return false;
        }
        String tag = layoutElm.getName();
        if (!HtmlUtils.isNotEmpty(tag)) {
            return false;
        }
        if (this.inLayoutMode && (modelType == 0 || modelType == 1) && tag.equals("sldLayout") && (layoutElm = (Element) HtmlUtils.findChildNode(layoutElm, "cSld")) != null && (layoutElm = (Element) HtmlUtils.findChildNode(layoutElm, "spTree")) != null) {
            List links = layoutElm.elements();
            if (links != null) {
                int listsize = links.size();
                for (int j = 0; j < listsize; ++j) {
                    Element elementj = (Element) links.get(j);
                    if (elementj == null || !elementj.getName().equals("sp")) continue;
                    Element nvSpPr = (Element) HtmlUtils.findChildNode(elementj, "nvSpPr");
                    Element nvPr = null;
                    Element ph = null;
                    String phType = null;
                    if (nvSpPr != null) {
                        nvPr = (Element) HtmlUtils.findChildNode(nvSpPr, "nvPr");
                        if (nvPr != null) {
                            ph = (Element) HtmlUtils.findChildNode(nvPr, "ph");
                            if (ph != null) {
                                Attribute type = ph.attribute("type");
                                phType = type != null ? type.getStringValue() : null;
                            }
                        }
                    }
                    if (!HtmlUtils.isNotEmpty(phType) || !phType.equals("dt")) continue;
                    this.inLayoutMode = false;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * snapToGrid is on unless it is "0", and snapToObjects is on only when it is "1". cViewPr and
     * guideLst children are handled with the same modelType.
     */
    private void parseCommonViewProps(Element commonViewPropElm, int modelType) {
        Attribute snapToGridAttr = commonViewPropElm.attribute("snapToGrid");
        String snapToGrid = snapToGridAttr != null ? snapToGridAttr.getValue() : null;
        this.presentation.setGridAlign(!"0".equals(snapToGrid));
        Attribute snapToObjectsAttr = commonViewPropElm.attribute("snapToObjects");
        String snapToObjects = snapToObjectsAttr != null ? snapToObjectsAttr.getValue() : null;
        this.presentation.setShapeAlign("1".equals(snapToObjects));
        List contents = commonViewPropElm.content();
        if (contents == null) {
            return;
        }
        int size = contents.size();
        for (int i = 0; i < size; ++i) {
            Node child = (Node) contents.get(i);
            if (child.getNodeType() != 1) continue;
            String tag = child.getName();
            Element childElm = (Element) child;
            if ("cViewPr".equalsIgnoreCase(tag)) {
                this.parseCViewPr(childElm, modelType);
                continue;
            }
            if (!"guideLst".equalsIgnoreCase(tag)) continue;
            this.parseGuideList(childElm, modelType);
        }
    }

    /**
     * varScale="1" sets fit-to-window only for the slide view (1) and the handout view (4); the
     * scale child then sets the zoom.
     */
    private void parseCViewPr(Element cViewPrElm, int modelType) {
        Attribute varScaleAttr = cViewPrElm.attribute("varScale");
        String varScale = varScaleAttr != null ? varScaleAttr.getValue() : null;
        switch (modelType) {
            case 1: {
                this.presentation.setSlideFit("1".equals(varScale));
                break;
            }
            case 4: {
                this.presentation.setHandoutFit("1".equals(varScale));
            }
        }
        List contents = cViewPrElm.content();
        if (contents == null) {
            return;
        }
        int size = contents.size();
        String tag = null;
        Node child = null;
        for (int i = 0; i < size; ++i) {
            child = (Node) contents.get(i);
            if (child.getNodeType() != 1) continue;
            tag = child.getName();
            Element childElm = (Element) child;
            if ("scale".equalsIgnoreCase(tag)) {
                this.parseScaleList(childElm, modelType);
            }
        }
    }

    /**
     * Guides with orient horz go to the horizontal list, and all others, including those with no
     * orient, to the vertical one. A missing or unparsable pos skips the guide, and a list stays
     * null when it gets no entries. Only model types 1 and 4 store the lists, as guide sets 0 and
     * 1.
     */
    private void parseGuideList(Element elmGuideLst, int modelType) {
        List contents = elmGuideLst.content();
        if (contents == null) {
            return;
        }
        int pos = -1;
        IntList HPoslst = null;
        IntList VPoslst = null;
        Node child = null;
        int size = contents.size();
        for (int i = 0; i < size; ++i) {
            child = (Node) contents.get(i);
            if (child.getNodeType() != 1) continue;
            String tag = child.getName();
            Element childElm = (Element) child;
            Attribute posAttr = null;
            if ("guide".equalsIgnoreCase(tag)) {
                posAttr = childElm.attribute("pos");
                String posStr = posAttr != null ? posAttr.getValue() : null;
                pos = NumberUtil2.parseInt(posStr, -1);
                if (pos == -1) continue;
                Attribute attr2 = childElm.attribute("orient");
                String orient = attr2 != null ? attr2.getValue() : null;
                if ("horz".equalsIgnoreCase(orient)) {
                    if (HPoslst == null) {
                        HPoslst = new IntList();
                    }
                    HPoslst.add(pos);
                    continue;
                }
                if (VPoslst == null) {
                    VPoslst = new IntList();
                }
                VPoslst.add(pos);
            }
        }
        if (modelType == 1) {
            ShapeKindCheck.setGuideLines(this.presentation, 0, HPoslst, VPoslst);
        } else if (modelType == 4) {
            ShapeKindCheck.setGuideLines(this.presentation, 1, HPoslst, VPoslst);
        }
    }

    /**
     * Selects the outline tab, then reads the restoredLeft and restoredTop sizes as fractions: sz
     * is divided by 100000, so 15000 becomes 0.15. Bar states are applied after the loop, so a
     * minimized or maximized bar overrides the restored size.
     */
    private void parseNormalViewPr(Element normalViewPrElm) {
        List contents = normalViewPrElm.content();
        Attribute attr = null;
        Node child = null;
        int size = contents == null ? 0 : contents.size();
        this.presentation.setOutlineTabIndex(1);
        for (int i = 0; i < size; ++i) {
            child = (Node) contents.get(i);
            if (child.getNodeType() != 1) continue;
            String tag = child.getName();
            Element childElm = (Element) child;
            if ("restoredLeft".equalsIgnoreCase(tag)) {
                attr = childElm.attribute("sz");
                String sz = attr != null ? attr.getValue() : null;
                if (sz == null) continue;
                this.presentation.setSortVSplitScale((float) NumberUtil2.parseInt(sz, 0) / 100000.0f);
                continue;
            }
            if (!"restoredTop".equalsIgnoreCase(tag)) continue;
            attr = childElm.attribute("sz");
            String sz = attr != null ? attr.getValue() : null;
            if (sz == null) continue;
            this.presentation.setSortHSplitScale((float) NumberUtil2.parseInt(sz, 0) / 100000.0f);
        }
        Attribute iAttr = normalViewPrElm.attribute("vertBarState");
        String state = iAttr != null ? iAttr.getValue() : null;
        if (state != null) {
            if ("minimized".equalsIgnoreCase(state)) {
                String snapValue = null;
                iAttr = normalViewPrElm.attribute("snapVertSplitter");
                if (iAttr != null) {
                    snapValue = iAttr.getValue();
                }
                if ("1".equals(snapValue)) {
                    this.presentation.setSortVSplitScale(0.0f);
                } else {
                    this.presentation.setSortVSplitScale(0.0573f);
                }
            } else if ("maximized".equalsIgnoreCase(state)) {
                this.presentation.setSortVSplitScale(0.26836f);
            }
        }
        iAttr = normalViewPrElm.attribute("horzBarState");
        state = iAttr != null ? iAttr.getValue() : null;
        if (state != null) {
            if ("minimized".equalsIgnoreCase(state)) {
                this.presentation.setSortHSplitScale(0.334459f);
            } else if ("maximized".equalsIgnoreCase(state)) {
                this.presentation.setSortHSplitScale(0.995f);
            }
        }
        Attribute prefAttr = normalViewPrElm.attribute("preferSingleView");
        String preferSingleView = prefAttr != null ? prefAttr.getValue() : null;
        if ("1".equals(preferSingleView)) {
            this.presentation.setIsOutlineHide(true);
        }
    }

    /**
     * Only cViewPr is read, with model type 2, so its scale sets the notes zoom.
     */
    private void parseNotesTextViewPr(Element notesTextViewPrElm) {
        List contents = notesTextViewPrElm.content();
        if (contents == null) {
            return;
        }
        int size = contents.size();
        for (int i = 0; i < size; ++i) {
            Node child = (Node) contents.get(i);
            if (child.getNodeType() != 1) continue;
            String tag = child.getName();
            Element childElm = (Element) child;
            if ("cViewPr".equalsIgnoreCase(tag)) {
                this.parseCViewPr(childElm, 2);
            }
        }
    }

    /**
     * cSldViewPr here is handled as model type 4, so its scale sets the handout zoom and its
     * guides go to guide set 1.
     */
    private void parseNotesViewPr(Element notesViewPrElm) {
        List contents = notesViewPrElm.content();
        if (contents == null) {
            return;
        }
        int size = contents.size();
        for (int i = 0; i < size; ++i) {
            Node child = (Node) contents.get(i);
            if (child.getNodeType() != 1) continue;
            String tag = child.getName();
            Element childElm = (Element) child;
            if ("cSldViewPr".equalsIgnoreCase(tag)) {
                this.parseCommonViewProps(childElm, 4);
            }
        }
    }

    /**
     * Reads the outline zoom from cViewPr, then records the part path of each sld marked
     * collapse="1". Its r:id is resolved through viewProps.xml's own relationships, which are read
     * once and only when first needed.
     */
    private void parseOutlineViewPr(Element outlineViewPrElm, String viewPropPart) {
        List content = outlineViewPrElm.content();
        Node child = null;
        String tag = null;
        if (content == null) {
            return;
        }
        Relationships relation = null;
        int size = content.size();
        for (int i = 0; i < size; ++i) {
            child = (Node) content.get(i);
            if (child.getNodeType() != 1) continue;
            tag = child.getName();
            Element childElm = (Element) child;
            if ("cViewPr".equalsIgnoreCase(tag)) {
                this.parseCViewPr(childElm, 0);
                continue;
            }
            if (!"sldLst".equalsIgnoreCase(tag)) continue;
            List slides = childElm.content();
            if (slides == null) {
                return;
            }
            int sz = slides.size();
            Node nodez = null;
            for (int j = 0; j < sz; ++j) {
                nodez = (Node) slides.get(j);
                if (nodez.getNodeType() != 1) continue;
                tag = nodez.getName();
                Element sldelm = (Element) nodez;
                if (!"sld".equalsIgnoreCase(tag) || !"1".equals(sldelm.attributeValue("collapse"))) continue;
                String r_id = this.getQualifiedAttribute(sldelm, "r:id");
                if (!HtmlUtils.isNotEmpty(r_id)) continue;
                if (relation == null) {
                    relation = this.partContext.getRelationships(viewPropPart);
                }
                String path = this.partContext.resolveTarget(relation, r_id, "application/vnd.openxmlformats-officedocument.presentationml.slide+xml", 0);
                if (this.hiddenSlidePaths == null) {
                    this.hiddenSlidePaths = new Vector();
                }
                this.hiddenSlidePaths.add(path);
            }
        }
    }

    /**
     * The zoom is 100 × n / d in integer arithmetic, so n 2 and d 3 give 66. A zero or missing d
     * skips the value. sx and sy both set the same zoom, so whichever comes later wins.
     */
    private void parseScaleList(Element elmScaleLst, int modelType) {
        List contnet = elmScaleLst.content();
        if (contnet == null) {
            return;
        }
        int size = contnet.size();
        Node nodeChild = null;
        String tag = null;
        int n = 0;
        int den = 0;
        for (int i = 0; i < size; ++i) {
            nodeChild = (Node) contnet.get(i);
            if (nodeChild.getNodeType() != 1) continue;
            tag = nodeChild.getName();
            Element elmscale = (Element) nodeChild;
            Attribute attr = null;
            String value = null;
            if ("sx".equalsIgnoreCase(tag)) {
                attr = elmscale.attribute("n");
                value = attr != null ? attr.getValue() : null;
                n = NumberUtil2.parseInt(value, 0);
                attr = elmscale.attribute("d");
                value = attr != null ? attr.getValue() : null;
                den = NumberUtil2.parseInt(value, 0);
                if (den == 0) continue;
                this.setZoomLevel(this.presentation, modelType, 100 * n / den);
                continue;
            }
            if (!"sy".equalsIgnoreCase(tag)) continue;
            attr = elmscale.attribute("n");
            value = attr != null ? attr.getValue() : null;
            n = NumberUtil2.parseInt(value, 0);
            attr = elmscale.attribute("d");
            value = attr != null ? attr.getValue() : null;
            den = NumberUtil2.parseInt(value, 0);
            if (den == 0) continue;
            this.setZoomLevel(this.presentation, modelType, 100 * n / den);
        }
    }

    /**
     * cSldViewPr here uses model type 1: slide view fit and zoom, and guide set 0.
     */
    private void parseSlideViewPr(Element slideViewPrElm) {
        List contents = slideViewPrElm.content();
        Node child = null;
        if (contents == null) {
            return;
        }
        int size = contents.size();
        for (int i = 0; i < size; ++i) {
            child = (Node) contents.get(i);
            if (child.getNodeType() != 1) continue;
            String tag = child.getName();
            Element childElm = (Element) child;
            if ("cSldViewPr".equalsIgnoreCase(tag)) {
                this.parseCommonViewProps(childElm, 1);
            }
        }
    }

    /**
     * Import driver. View properties come first because slide loading reads them. Table styles and
     * comment authors are read before any slide. Presentation info then loads masters and slides,
     * and presentation properties follow. The post-read steps (fix-up, link, resolve: the shape
     * layout's pending pools, as for the other OOXML readers) run in that order once all parts are
     * loaded. In lazy mode only the first slide is built here and the
     * rest come through buildFilePart, so state is disposed only in eager mode.
     */
    public void run(int mode) {
        try {
            // In mode 1, open mode 1 gives the document the context's file path, and open mode 2
            // marks it protected.
            if (mode == 1) {
                if (this.partContext.openMode == 1 && this.partContext.filePath != null) {
                    this.document.setFilePath(this.partContext.filePath);
                } else if (this.partContext.openMode == 2) {
                    this.document.setProtected(true);
                }
            }
            // Relationships of the main part, used to resolve the master, notes master, handout
            // master and slide ids.
            this.masterPart = this.partContext.getRelationships(this.partContext.mainPartName);
            this.loadViewProps();
            this.loadTableStyles();
            this.loadCommentAuthors();
            this.loadPresentationInfo();
            this.loadPresProps();
            // Called after presentation properties, once every eagerly built slide has added its
            // transition sounds to embeddedMediaNames.
            ShapeKindCheck.setOtherSoundPaths(this.presentation, this.embeddedMediaNames);
            new WorkbookFixup().apply(this.partContext, this.document);
            new WorkbookLinker().apply(this.partContext, this.document);
            new WorkbookResolver().apply(this.partContext, this.document);
            this.partContext.finishRead(this.document);
            // In lazy mode the page count comes from the queued part names, and only the first
            // slide is built here; with no slides, links are resolved directly.
            if (!this.eagerLoad) {
                int pageCount = this.getSlideCount();
                this.presentation.setPageCount(pageCount);
                if (pageCount > 0) {
                    this.buildFilePart(1);
                } else {
                    this.finishHyperlinks();
                }
            } else {
                this.finishHyperlinks();
            }
        }
        catch (Exception exc) {
            FcShapeLayout.logException(exc);
        }
        finally {
            if (this.eagerLoad) {
                this.dispose();
            }
        }
    }

    /**
     * Gives one shape its text. It first inherits layout placeholder attributes, then builds
     * per-level text attributes from fontRef, inherited placeholders and the default style's
     * fonts. parseTextBody then applies them, and master placeholders' results are kept for later
     * slides. Shapes without a recorded text element are only composed.
     */
    protected void applyShape(ShapeObject shape, DoorsSheet lookupSheet, Relationships relsTbl, SlideMaster pSlideMaster, ThemeParser themePair, BasicSlide slide) {
        int phType = shape.getPlaceHolderType();
        int slideType = slide.getModelType();
        if (pSlideMaster != null) {
            this.applyPlaceholderInheritance(shape, phType, pSlideMaster);
        }
        // Shapes whose text body was recorded by the shape parser get text; all others go to
        // composeIfNeeded.
        Element txStyle = (Element) this.shapeParser.getShapeElementById().get(shape.getColumnNumber());
        if (txStyle != null) {
            Vector<ESimpleAttributeSet> fcAttrs = null;
            Element fRef = (Element) this.shapeParser.getElementById().get(shape.getColumnNumber());
            // fontRef idx major or minor resolves the theme's complex, East Asian and Latin fonts
            // for that font group; other values add no fonts.
            if (fRef != null && (fRef = (Element) HtmlUtils.findChildNode(fRef, "fontRef")) != null) {
                ESimpleAttributeSet fcAttr = null;
                Attribute fontLatin = fRef.attribute("idx");
                String fontLatinValue = fontLatin != null ? fontLatin.getValue() : null;
                if (HtmlUtils.isNotEmpty(fontLatinValue)) {
                    String name;
                    fcAttr = new ESimpleAttributeSet();
                    if ("major".equalsIgnoreCase(fontLatinValue)) {
                        name = this.partContext.getFontResolver().resolveThemeFont("+mj-cs");
                        if (HtmlUtils.isNotEmpty(name)) {
                            this.attrStyleManager.setComplexTextName(fcAttr, name);
                        }
                        name = this.partContext.getFontResolver().resolveThemeFont("+mj-ea");
                        if (HtmlUtils.isNotEmpty(name)) {
                            this.attrStyleManager.setAsiaName(fcAttr, name);
                        }
                        name = this.partContext.getFontResolver().resolveThemeFont("+mj-lt");
                        if (HtmlUtils.isNotEmpty(name)) {
                            this.attrStyleManager.setLatinName(fcAttr, name);
                        }
                    } else if ("minor".equalsIgnoreCase(fontLatinValue)) {
                        name = this.partContext.getFontResolver().resolveThemeFont("+mn-cs");
                        if (HtmlUtils.isNotEmpty(name)) {
                            this.attrStyleManager.setComplexTextName(fcAttr, name);
                        }
                        name = this.partContext.getFontResolver().resolveThemeFont("+mn-ea");
                        if (HtmlUtils.isNotEmpty(name)) {
                            this.attrStyleManager.setAsiaName(fcAttr, name);
                        }
                        name = this.partContext.getFontResolver().resolveThemeFont("+mn-lt");
                        if (HtmlUtils.isNotEmpty(name)) {
                            this.attrStyleManager.setLatinName(fcAttr, name);
                        }
                    }
                }
                // Colour children of fontRef give either a scheme index, with the attribute keyed
                // -303 removed, or an explicit colour with scheme index -1.
                if (!fRef.elements().isEmpty()) {
                    if (fcAttr == null) {
                        fcAttr = new ESimpleAttributeSet();
                    }
                    this.partContext.getColorResolver().parse(fRef, null, -1);
                    if (this.partContext.getColorResolver().getSchemeIndex() != -1) {
                        this.attrStyleManager.setFontColorScheme(fcAttr, this.partContext.getColorResolver().getSchemeIndex());
                        fcAttr.removeAttribute(-303);
                    } else {
                        this.attrStyleManager.setFontColor(fcAttr, this.partContext.getColorResolver().getColor());
                        this.attrStyleManager.setFontColorScheme(fcAttr, -1);
                    }
                }
                // The same attribute set is used for all nine levels.
                if (fcAttr != null) {
                    fcAttrs = new Vector(9);
                    for (int i = 0; i < 9; ++i) {
                        fcAttrs.add(i, fcAttr);
                    }
                }
            }
            boolean isPpt2013 = false;
            boolean inheritCoords = false;
            if (shape != null && this.placeholderAttrs != null) {
                Vector<ESimpleAttributeSet> tagList;
                boolean bl = false;
                // Slide and notes placeholders first inherit from the placeholderAttrs entry of
                // the object that groupParents maps the shape to. Failing that, types 6 to 9
                // inherit from the master's holder of the same type, using the layout when one is
                // given.
                if ((slideType == 4 || slideType == 5) && phType > 0 && this.shapeParser.groupParents != null && (tagList = this.placeholderAttrs.get(this.shapeParser.groupParents.get(shape))) != null) {
                    fcAttrs = this.mergeAttributeSets(fcAttrs, tagList);
                    bl = true;
                }
                if (!bl && (phType == 6 || phType == 7 || phType == 8 || phType == 9)) {
                    BasicSlide s = null;
                    if (pSlideMaster != null) {
                        s = pSlideMaster;
                    } else if (slideType == 4) {
                        s = ((Slide) slide).getMaster();
                    } else if (slideType == 5) {
                        s = ((NotePage) slide).getMaster();
                    }
                    if (s != null) {
                        fcAttrs = this.mergeAttributeSets(fcAttrs, this.placeholderAttrs.get(s.getHolder(phType)));
                    }
                }
            }
            // Non-placeholders and types 6 to 9 also get the default style's font names, built
            // once per theme and merged with the font sets as the first argument to
            // mergeAttributeSets.
            if ((phType == 0 || phType == 6 || phType == 7 || phType == 8 || phType == 9) && this.levelElements != null && this.levelElements.size() > 0) {
                if (this.placeholderStyles == null) {
                    this.placeholderStyles = new HashMap();
                }
                Vector<ESimpleAttributeSet> attrs = this.placeholderStyles.get(themePair);
                if (attrs == null) {
                    attrs = new Vector<ESimpleAttributeSet>(9);
                    this.applyFontNames(attrs);
                    this.placeholderStyles.put(themePair, attrs);
                }
                fcAttrs = this.mergeAttributeSets(attrs, fcAttrs);
            }
            if (this.shapeParser.getFlagById() != null) {
                isPpt2013 = ((Boolean) this.shapeParser.getFlagById().get(shape.getColumnNumber())).booleanValue();
            }
            // parseTextBody returns per-level attributes. For placeholders on masters, layouts,
            // title layouts and notes masters (types 0, 1 and 3) these are kept so that slides
            // loaded later can inherit them.
            Vector<ESimpleAttributeSet> tagAttrs = this.partContext.getTextReader().parseTextBody(shape, txStyle, lookupSheet, relsTbl, inheritCoords, fcAttrs, isPpt2013, slideType);
            if (shape != null && tagAttrs != null && (slideType == 0 || slideType == 1 || slideType == 3) && shape.getPlaceHolderType() > 0) {
                if (this.placeholderAttrs == null) {
                    this.placeholderAttrs = new HashMap();
                }
                this.placeholderAttrs.put(shape, tagAttrs);
            }
            // Each shape's text element is consumed once, so a second call for the same shape only
            // composes it.
            this.shapeParser.getShapeElementById().remove(shape.getColumnNumber());
        } else {
            this.slideContext.composeIfNeeded(shape);
        }
    }

    /**
     * Returns the position of the embedded sound's file name in embeddedMediaNames, adding the
     * name when it is new. The first sound gives 0, the same file again gives 0, and a second file
     * gives 1. A missing embed attribute gives -1.
     */
    public int getEmbedIndex(Element sndElm, Relationships relsTbl) {
        Attribute embedAttr = sndElm.attribute("embed");
        String embed = embedAttr != null ? embedAttr.getValue() : null;
        if (HtmlUtils.isNotEmpty(embed)) {
            if (this.embeddedMediaNames == null) {
                this.embeddedMediaNames = new Vector();
            }
            String imgName = this.partContext.getTextReader().resolveRelTarget(relsTbl, embed);
            // the part's local file stands for it (a sound that no picture has extracted is extracted here)
            this.partContext.resolvePath(imgName);
            // Names are compared after alias lookup, so two parts that resolve to one file share
            // an index.
            if (this.partContext.hasAlias(imgName)) {
                imgName = this.partContext.getAlias(imgName);
            }
            int pos = this.embeddedMediaNames.indexOf(imgName);
            if (pos == -1) {
                this.embeddedMediaNames.add(imgName);
                pos = this.embeddedMediaNames.size() - 1;
            }
            return pos;
        }
        return -1;
    }

    @Override
    public void buildDispos() {
        // Releases all import state, including the queue of slides still to build; a later
        // buildFilePart then finds no list and builds nothing.
        this.dispose();
        if (this.slidePartNames != null) {
            this.slidePartNames.clear();
            this.slidePartNames = null;
        }
    }

    @Override
    public boolean buildFilePart(int fz) {
        if (fz < 1) {
            return false;
        }
        if (this.slidePartNames != null) {
            for (int i = 0; i < fz; ++i) {
                if (this.builtCount >= this.slidePartNames.size()) continue;
                Slide slide = (Slide) this.loadSlide(this.slidePartNames.get(this.builtCount), this.builtCount, 4, null);
                slide.isReady = true;
                ++this.builtCount;
            }
            this.finishHyperlinks();
        }
        return true;
    }

    @Override
    public DocumentLoader.Dos getDos() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * Always 0 in eager mode, because part names are collected only in lazy mode.
     */
    public int getSlideCount() {
        return this.slidePartNames != null ? this.slidePartNames.size() : 0;
    }

    public HashMap<MainMaster, SlideMaster> getMainMasterMap() {
        return this.masterByMain;
    }

    @Override
    public boolean isBuildAll() {
        // True in eager mode, or once every queued slide has been built.
        return this.slidePartNames == null || this.builtCount == this.slidePartNames.size();
    }

    /**
     * A slide is first replaced by its layout master, and masterByMain then gives the slide master
     * whose otherStyle applies. A top-level master is not a key in masterByMain and gets null;
     * other model types also get null.
     */
    public Vector<ESimpleAttributeSet> getSlideStyles(BasicSlide slide) {
        if (this.slideStyles == null) {
            return null;
        }
        int modelType = slide.getModelType();
        if (modelType == 4) {
            slide = ((Slide) slide).getMaster();
        } else if (modelType != 0 && modelType != 1) {
            return null;
        }
        BasicSlide master = this.masterByMain.get(slide);
        return this.slideStyles.get(master);
    }

    /**
     * Matches the attribute's qualified name including its prefix, so "r:id" is found only when
     * the part uses the prefix r; returns null when it is absent.
     */
    public String getQualifiedAttribute(Element element, String qualifiedName) {
        int atSize = element.attributeCount();
        if (atSize == 0) {
            return null;
        }
        int i = 0;
        Attribute attr = null;
        while (i < atSize) {
            attr = element.attribute(i);
            if (qualifiedName.equals(attr.getQualifiedName())) break;
            attr = null;
            ++i;
        }
        if (attr == null) {
            return null;
        }
        return attr.getValue();
    }

    /**
     * Parses a table style on its first request and caches it per id; a cached parser is
     * parsed again with the new yoke map (tblLook flags). Unknown ids give null.
     */
    public TableStyleParser getTableStyle(String tableStyleId, boolean[] attrGlobalYokeMap) {
        // A cached parser is parsed again with the new yoke map before being returned, so each
        // caller gets styles for its own tblLook flags.
        if (this.tableStyleCache != null) {
            TableStyleParser tblStyle = this.tableStyleCache.get(tableStyleId);
            if (tblStyle != null) {
                tblStyle.parseTableStyle(attrGlobalYokeMap);
                return tblStyle;
            }
        }
        if (this.tableStyleElements != null) {
            Element tblStyleElms = this.tableStyleElements.get(tableStyleId);
            if (tblStyleElms != null) {
                TableStyleParser tblStyle = new TableStyleParser(tblStyleElms, this.wpDocument, this.partContext, attrGlobalYokeMap);
                if (this.tableStyleCache == null) {
                    this.tableStyleCache = new HashMap();
                }
                this.tableStyleCache.put(tableStyleId, tblStyle);
                return tblStyle;
            }
        }
        return null;
    }

    /**
     * Both modes create the sheet the same way. It wires up everything the import uses: the sheet
     * and aux sheet, the workbook, the presentation with header, footer, number and date off, the
     * outline document and its style manager, the composer and shape parser, and default Latin,
     * Asian and complex-script languages for the font resolver. It must be called before run.
     */
    public DoorsWorkbook openDocument(int mode) {
        DoorsSheet sheetx;
        if (mode == 1) {
            sheetx = DoorsRegistry.createSheet(this.filePath);
        } else {
            sheetx = DoorsRegistry.createSheet(this.filePath);
        }
        this.sheet = sheetx;
        this.auxSheet = this.sheet.getAuxSheet();
        this.document = this.sheet.getParent();
        this.presentation = ShapeKindCheck.createPresentation(this.sheet);
        this.presentation.setShowDateTime(false);
        this.presentation.setShowFooter(false);
        this.presentation.setShowHeader(false);
        this.presentation.setShowNumber(false);
        this.wpDocument = ShapeKindCheck.createOutlineDoc(this.sheet, this.presentation);
        if (MainControl.forEIOConvert) {
            this.presentation.getPStyle();
        }
        this.attrStyleManager = this.wpDocument.getAttributeStyleManager();
        this.slideContext = new ShapeComposer(this.wpDocument, this.sheet, 29);
        this.shapeParser = new SlideShapeParser(this.auxSheet, this.wpDocument, this.partContext, this, this.slideContext);
        this.partContext.getFontResolver().setLatinLanguage("EN-US");
        this.partContext.getFontResolver().setAsianLanguage("ZH-CN");
        this.partContext.getFontResolver().setComplexLanguage("ar-SA");
        this.partContext.getTextReader().initialize(this.sheet, this.wpDocument, this.slideContext);
        return this.document;
    }

    /**
     * If either vector is null, the other is returned as it is. Otherwise each non-null entry of
     * vecInstyles is cloned, merged with the entry found in vecDefStyles at that index, and put in
     * place of that entry in a copy of vecDefStyles, which is returned; the caller's vector is not
     * changed.
     */
    public Vector<ESimpleAttributeSet> mergeAttributeSets(Vector<ESimpleAttributeSet> vecInstyles, Vector<ESimpleAttributeSet> vecDefStyles) {
        if (vecInstyles == null) {
            return vecDefStyles;
        }
        if (vecDefStyles == null) {
            return vecInstyles;
        }
        int size = vecInstyles.size();
        // Works on a copy, so entries beyond the first vector's size keep the second vector's
        // values.
        vecDefStyles = new Vector<ESimpleAttributeSet>(vecDefStyles);
        for (int i = 0; i < size; ++i) {
            ESimpleAttributeSet ai = vecInstyles.get(i);
            if (ai == null) continue;
            ESimpleAttributeSet newAttr = (ESimpleAttributeSet) ai.clone();
            ai = vecDefStyles.get(i);
            if (ai != null) {
                AttributeUtil.addAttributes(newAttr, ai);
            }
            vecDefStyles.set(i, newAttr);
        }
        return vecDefStyles;
    }
}

package emo.fc.h.docx;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.commonobj.IntList;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.html.ElementRecord;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.f.writer.LayoutLimits;
import emo.fc.ParagraphProperties;
import emo.fc.rtf.StyleState;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.effect.DrawingConverter;
import emo.fc.h.effect.SmartArtLayout;
import emo.fc.ooxml.fixup.ObjectPostProcessor;
import emo.fc.ooxml.fixup.PartPostProcessor;
import emo.fc.ooxml.fixup.PostProcessor;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.fc.LayoutEngine;
import emo.main.MainControl;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import app.convert.BuildPolicy;
import doc.model.api.Element2;
import app.editor.ShapeObject;
import text.chars.CharCodes;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;

public class FieldImporter implements BuildPolicy {

    protected DoorsSheet bodyStream;

    protected DoorsSheet cellObjectHost;

    private DoorsWorkbook attrLib;

    private PivotAxis context;

    protected WPDocument document;

    protected WPStyleManager attrBuilder;

    protected SharedAttrLib docContext;

    protected Relationships imageHandler;

    protected Relationships tableHandler;

    protected Relationships listHandler;

    protected Relationships fieldHandler;

    protected Relationships frameHandler;

    private LayoutLimits fontMap;

    protected int columnIndex;

    protected boolean inSection;

    protected CellHandler handler;

    private DrawingConverter altContentState;

    protected SheetView commentHandler;

    protected DocumentSettings helper;

    protected LayoutEngine editView;

    private int linkIndexSeed;

    private WorkBook workBook;

    private boolean backgroundBuild;

    private DocumentThread loaderThread;

    private boolean buildDone;

    public ImportContext context2;

    private String lastText;

    private boolean buildAll;

    /**
     * Imports the package into a workbook. Only i == 1 opens the main sheet, applies openMode and
     * reads the related parts. Errors are logged rather than thrown, and dispose() always runs, so
     * the returned attrLib may be partly filled.
     */
    public DoorsWorkbook openDocument(int i) {
        try {
            if (i == 1)
                this.bodyStream = DoorsRegistry.openMainSheet(this.lastText);
            else {
                this.bodyStream = DoorsRegistry.openSheet(this.lastText);
            }
            this.cellObjectHost = this.bodyStream.getAuxSheet();

            this.attrLib = this.bodyStream.getParent();
            this.bodyStream.setSaveFlag(false);
            this.cellObjectHost.setSaveFlag(false);
            if (i == 1) {
                ImportContext importContext = this.context2;
                int n = importContext.openMode;

                if ((n == 1) && (importContext.filePath != null))
                    this.attrLib.setFilePath(importContext.filePath);
                else if (n == 2) {
                    this.attrLib.setProtected(true);
                }

            }

            this.docContext = this.attrLib.getSharedAttrLib();

            this.document = ((WPDocument) TextControl.getInstance().getDocument(this.bodyStream, -1));

            TextControl.getInstance().registerdocSheetForWP(this.document, this.bodyStream);

            this.attrBuilder = ((WPStyleManager) this.document.getAttributeStyleManager());

            this.imageHandler = this.context2.getPart(this.context2.mainPartName);
            // tableHandler keeps the main part while imageHandler is later switched to comment,
            // footnote or endnote parts by setLoadPhase.
            this.tableHandler = this.imageHandler;

            initHandlers();
            String partName;
            // Without relationships on the main part, no theme, fonts, settings, numbering, styles
            // or notes are read.
            if ((this.imageHandler != null) && (this.imageHandler.hasRelationships())) {
                partName = this.context2.findPartName(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme", "application/vnd.openxmlformats-officedocument.theme+xml", "word/");

                if (partName != null)
                    this.context2.loadTheme(partName);
                partName = this.context2.findPartName(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/fontTable", "application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml", "word/");

                if (partName != null) {
                    readFontTable(partName);
                }

                partName = this.context2.findPartName(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings", "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml", "word/");

                if (partName != null) {
                    loadSettings(partName);
                }
                partName = this.context2.findPartName(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/webSettings", "application/vnd.openxmlformats-officedocument.wordprocessingml.webSettings+xml", "word/");

                if (partName != null) {
                    parseDivSection(partName);
                }

                partName = this.context2.findPartName(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/numbering", "application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml", "word/");

                if (partName != null) {
                    new AwManager(this, partName).parse();
                }

                partName = this.context2.resolvePartName(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles", "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml", "word/");

                if (partName != null) {
                    loadStyles(partName);
                }
                partName = this.context2.findPartName(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments", "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml", "word/");

                // The key given to addPart matches the setLoadPhase phase for that part: comments
                // 3, footnotes 1, endnotes 4. Each part is kept in the field that phase switches
                // to.
                if (partName != null) {
                    this.commentHandler.addPart(3, partName);
                    this.frameHandler = this.context2.getPart(partName);
                }

                partName = this.context2.findPartName(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footnotes", "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml", "word/");

                if (partName != null) {
                    this.commentHandler.addPart(1, partName);
                    this.fieldHandler = this.context2.getPart(partName);
                }

                partName = this.context2.findPartName(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/endnotes", "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml", "word/");

                if (partName != null) {
                    this.commentHandler.addPart(4, partName);
                    this.listHandler = this.context2.getPart(partName);
                }

                if (!MainControl.forEIOConvert) {
                    partName = this.context2.findTarget(this.imageHandler, "http://schemas.microsoft.com/office/2006/relationships/vbaProject", null, 1);

                    // The VBA project is read only when the target also exists as a part in the
                    // package.
                    if ((partName != null) && (this.context2.hasPart(partName))) {
                        new CompoundDocumentReader().load(this.context2.openStream(partName), partName, false);
                    }

                }

            }

            // The pooled ID is stored both in cell (1, 0) of the body sheet and on the document,
            // so both refer to one pool entry.
            int attrsID = this.attrBuilder.addAttrToPool(this.editView.getAttributes(), 268435467);

            this.bodyStream.setCellObjectForFC(1, 0, new Integer(attrsID));
            this.document.setAttrsID(attrsID);
            WPAttributeUtil.initDocument(this.document);
            // In incremental mode only the root element and a first slice are built here. Later
            // slices come through buildFilePart, which passes true.
            if (!isBuildAll()) {
                addCellObject(ElementFactory.createRootElement(this.document, this.helper.pageSettings, this.currentPos, this.defaultColor), this.sectionIndex, this.bodyStream);
                buildDocument(30, false);
            } else {
                importDocument();
                flushShapes();
                this.commentHandler.build();

                if (this.helper.embedFonts) {
                    int count = this.helper.embeddedFontNames.size();

                    if (count > 0) {
                        FontInfo[] fonts = new FontInfo[count];
                        // Hashtable.get returns null for a name missing from fontCache, so such an
                        // entry in the array is null.
                        for (int index = 0; index < count; index++) {
                            fonts[index] = this.fontCache.get(this.helper.embeddedFontNames.get(index));
                        }
                        FontUtil.registerFonts(this.attrLib, fonts);
                    }
                }

                this.context2.getBuildListener().onPartLoaded(28, this.context2.getObjectTable(), this.context2.loadOptions);

                // Object types are restored only when the object table has entries.
                if ((this.context2.getObjectTable().getEntries() != null) && (this.context2.getObjectTable().getEntries().size() > 0)) {
                    restoreObjectTypes();
                }

                mergeSolidLinks();

                // Bookmarks are gathered before cell padding and fields are applied, and are added
                // only when there is at least one.
                Vector<Bookmark> bookmarks = collectBookmarks();

                this.cellPadding.apply(this.cellObjectHost);
                BookmarkSupport.registerFields(this.fieldList, this.document);

                if ((bookmarks != null) && (bookmarks.size() > 0)) {
                    BookmarkSupport.addBookmarks(bookmarks, this.document, this.cellObjectHost);
                }

                applyRangeMarks();

                // ID 0 is always in the stored array, and at most once.
                if (!this.helper.idSet.contains(0)) {
                    this.helper.idSet.add(0);
                }
                this.cellObjectHost.setCellObjectForFC(50, 1, this.helper.idSet.toArray());

                BookmarkSupport.applySettings(this.cellObjectHost, this.document, this.helper.viewOptions, this.flags);

                this.commentHandler.finish();
                //处理smartart里面字体
                if (this.altContentState != null) {
                    List<ShapeObject> shapeObjects = this.altContentState.getChartObjects();
                    if (shapeObjects != null) {
                        int len = shapeObjects.size();
                        for (int index = 0; index < len; index++) {
                            SmartArtLayout.applyParagraphFlags(shapeObjects.get(index));
                        }
                    }
                }

            }

            // Runs in both build modes, after the build and in this fixed order of
            // post-processors.
            applyDocProtection();

            new PostProcessor().apply(this.context2, this.attrLib);

            new PartPostProcessor().apply(this.context2, this.attrLib);

            new ObjectPostProcessor().apply(this.context2, this.attrLib);

        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            dispose();
        }

        return this.attrLib;
    }

    /**
     * Selects a load phase. The phase sets columnIndex, which advance() switches on, sets
     * inParagraph, and resets fallbackOffset and bookmarkOffset to the offset last saved for that
     * phase. Pairs: 0 fieldFlags, 1 defaultBits, 2 defaultFlagsHigh, 3 and 5 defaultOffset, 4
     * flagLong5, 7 firstBodyOffset. Any other value changes nothing.
     */
    protected void setLoadPhase(int i)
    {
        Relationships part;
        switch (i)
        {
            case 0:
                this.inParagraph = true;
                this.columnIndex = i;
                this.fallbackOffset = (this.bookmarkOffset = this.fieldFlags);
                // Phase 0 restores the main part that openDocument stored in tableHandler, undoing
                // an earlier switch to a note or comment part.
                part = this.tableHandler;
                break;
            case 1:
                this.inParagraph = true;
                this.columnIndex = i;
                this.fallbackOffset = (this.bookmarkOffset = this.defaultBits);
                part = this.fieldHandler;
                // When the part is absent, the phase state above is already set and only
                // imageHandler stays unchanged.
                if (part == null) {
                    return;
                }
                break;
            case 2:
                this.inParagraph = true;
                this.columnIndex = i;
                this.fallbackOffset = (this.bookmarkOffset = this.defaultFlagsHigh);
                // Phases 2, 7 and 5 never change imageHandler.
                return;
            case 3:
                this.inParagraph = false;
                this.columnIndex = i;
                this.fallbackOffset = (this.bookmarkOffset = this.defaultOffset);
                part = this.frameHandler;
                if (part == null) {
                    return;
                }
                break;
            case 7:
                this.inParagraph = true;
                this.columnIndex = i;
                this.fallbackOffset = (this.bookmarkOffset = this.firstBodyOffset);
                return;
            case 4:
                this.inParagraph = true;
                this.columnIndex = i;
                this.fallbackOffset = (this.bookmarkOffset = this.flagLong5);
                part = this.listHandler;
                if (part == null) {
                    return;
                }
                break;
            case 5:
                this.inParagraph = false;
                this.columnIndex = i;
                this.fallbackOffset = (this.bookmarkOffset = this.defaultOffset);
                return;
            default:
                return;
        }

        this.imageHandler = part;
    }

    /**
     * Child elements are parsed between pushAttributes and popAttrs, so their attribute changes do
     * not outlast this element. A null child list pushes nothing.
     */
    protected void readElements(Element element)
    {
        List children = element.elements();

        if (children == null) {
            return;
        }
        pushAttributes();

        int i = children.size();
        for (int j = 0; j < i; j++) {
            parseElement((Element)children.get(j));
        }
        popAttrs();
    }

    /**
     * Returns 0 for an absent key, so an absent key and a stored 0 cannot be told apart.
     */
    protected int getCachedInt(int k)
    {
        Integer value = (Integer)this.rangeSet.get(k);
        return value != null ? value.intValue() : 0;
    }

    /**
     * Only the reference to the loader thread is dropped; the thread is not interrupted here.
     */
    @Override
    public void buildDispos() {
        if (this.loaderThread != null) {
            this.loaderThread = null;
        }
        dispose();
    }

    /**
     * Always reports success.
     */
    @Override
    public boolean buildFilePart(int i) {
        buildDocument(i, true);
        return true;
    }

    /**
     * Writes the paragraph held in attrHolder to the sheet and row chosen by the current phase,
     * and stores the returned offset in that phase's own field so setLoadPhase can resume the
     * chain later. A columnIndex with no matching case appends nothing, but attrHolder is still
     * reset.
     */
    protected void advance() {
        // placeholder() runs on every tenth call, after which the counter restarts from zero.
        this.blockCount += 1;
        if (this.blockCount == 10) {
            this.blockCount = 0;
            placeholder();
        }

        long offset;
        // While anchorIndex is positive, text goes to auxSheet at row defaultSize instead, and
        // inParagraph picks which offset chain continues.
        if (this.anchorIndex > 0) {
            if (this.inParagraph) {
                offset = appendText(this.auxSheet, this.defaultSize, this.fallbackOffset);
                this.fallbackOffset = offset;
            }
            else {
                offset = appendText(this.auxSheet, this.defaultSize, this.defaultOffset);
                this.defaultOffset = offset;
            }

            this.bookmarkOffset = offset;
            this.defaultSize += 1;
        }
        else
            switch (this.columnIndex) {
                case 0:
                    offset = appendText(this.bodyStream, this.defaultColor, this.fallbackOffset);
                    this.fallbackOffset = offset;
                    this.bookmarkOffset = offset;
                    this.fieldFlags = offset;
                    this.defaultColor += 1;

                    // A foreground main-body paragraph also moves the row counters of phases 2, 7,
                    // 1 and 4. Three such paragraphs take defaultColor, defaultLevel, bodyIndex,
                    // defaultLevelK and defaultLevelM from 111 to 114 each.
                    if (!this.backgroundBuild) {
                        this.defaultLevel += 1;
                        this.bodyIndex += 1;
                        this.defaultLevelK += 1;
                        this.defaultLevelM += 1;
                    }

                    break;
                case 1:
                    offset = appendText(this.bodyStream, this.defaultLevelK, this.fallbackOffset);

                    this.fallbackOffset = offset;
                    this.bookmarkOffset = offset;
                    this.defaultBits = offset;
                    this.defaultLevelK += 1;
                    this.defaultLevelM += 1;
                    break;
                case 2:
                    // Each phase moves its own counter and the counters of phases later in the
                    // order 0, 2, 7, 1, 4. Phase 4 moves only defaultLevelM.
                    offset = appendText(this.bodyStream, this.defaultLevel, this.fallbackOffset);

                    this.fallbackOffset = offset;
                    this.bookmarkOffset = offset;
                    this.defaultFlagsHigh = offset;
                    this.defaultLevel += 1;
                    this.bodyIndex += 1;
                    this.defaultLevelK += 1;
                    this.defaultLevelM += 1;
                    break;
                case 3:
                    // Runs only for the first paragraph of a comment, because inSection is cleared
                    // here. Both texts go in at index 0, so the handler text ends up first, then
                    // the char-7 mark, then the paragraph's own texts.
                    if (this.inSection) {
                        this.inSection = false;
                        String mark = Character.toString((char)7);

                        this.attrHolder.texts.insertElementAt(mark, 0);

                        this.attrHolder.textCount++;
                        short[] emptyAttrs = CharCodes.emptyShorts;
                        ESimpleAttributeSet hiddenSet = new ESimpleAttributeSet(emptyAttrs);

                        this.attrBuilder.setCommentHidden(hiddenSet, true);

                        // Every text inserted at 0 gets its attribute set inserted at 0 as well,
                        // which keeps texts and attributes index-aligned.
                        this.attrHolder.attributes.insertElementAt(hiddenSet, 0);

                        String text = this.handler.getText();

                        this.attrHolder.texts.insertElementAt(text, 0);

                        this.attrHolder.textCount++;
                        ESimpleAttributeSet styleSet = new ESimpleAttributeSet(emptyAttrs);

                        int styleIndex = this.attrBuilder.getStyleIndexByID(106);

                        // The base style is set only when style ID 106 resolves to an index;
                        // otherwise the set stays empty.
                        if (styleIndex > -1) {
                            this.attrBuilder.setBasedStyle(styleSet, styleIndex);
                        }
                        this.attrHolder.attributes.insertElementAt(styleSet, 0);
                    }
                    // falls through: comment text goes to the auxiliary sheet like case 5
                case 5:
                    // Phases 3 and 5 share defaultOffset and singleRowIndex, so their paragraphs
                    // form one chain on cellObjectHost.
                    this.bookmarkOffset = (this.defaultOffset =this.appendText(this.cellObjectHost, this.singleRowIndex, this.defaultOffset));
                    this.singleRowIndex += 1;
                    break;
                case 4:
                    offset = appendText(this.bodyStream, this.defaultLevelM, this.fallbackOffset);

                    this.fallbackOffset = offset;
                    this.bookmarkOffset = offset;
                    this.flagLong5 = offset;
                    this.defaultLevelM += 1;
                    break;
                case 7:
                    offset = appendText(this.bodyStream, this.bodyIndex, this.fallbackOffset);

                    this.fallbackOffset = offset;
                    this.bookmarkOffset = offset;
                    this.firstBodyOffset = offset;
                    this.bodyIndex += 1;
                    this.defaultLevelK += 1;
                    this.defaultLevelM += 1;
                    break;
            }
        // attrHolder is reset on every call, including calls where nothing was appended.
        this.attrHolder.reset();
    }

    /**
     * Clears the importer after a build. attrLib, workBook and loaderThread are left alone,
     * because openDocument returns attrLib after calling this. Any exception is logged, and the
     * fields after the failing step stay set.
     */
    public void dispose()
    {
        try {
            // Has to run before cellObjectHost is set to null below.
            FcShapeLayout.resetReadFlags(this.cellObjectHost);
            release();
            this.lastText = null;
            this.context2 = null;
            this.bodyStream = null;
            this.cellObjectHost = null;
            this.document = null;
            this.attrBuilder = null;
            this.docContext = null;
            this.pendingText = null;
            this.currentAttrs = null;
            this.editView = null;
            this.columnWidths = null;
            // Every container is null-checked first, so a second call only clears the fields the
            // first call left set.
            if (this.attrHolder != null) {
                this.attrHolder.dispose();
                this.attrHolder = null;
            }
            if (this.imageHandler != null) {
                this.imageHandler.clear();
                this.imageHandler = null;
            }
            if (this.attrList != null) {
                this.attrList.clear();
                this.attrList = null;
            }
            if (this.fontCache != null) {
                this.fontCache.clear();
                this.fontCache = null;
            }
            if (this.indexList != null) {
                this.indexList.clear();
                this.indexList = null;
            }
            if (this.indexMap != null) {
                this.indexMap.clear();
                this.indexMap = null;
            }
            if (this.lengths != null) {
                this.lengths.clear();
                this.lengths = null;
            }
            if (this.cellPadding != null) {
                this.cellPadding.dispose();
                this.cellPadding = null;
            }
            if (this.offsetPairs != null) {
                this.offsetPairs.clear();
                this.offsetPairs = null;
            }

            if (this.handler != null) {
                this.handler.dispose();
                this.handler = null;
            }

            this.currentField = null;
            this.currentField2 = null;
            if (this.elementList != null) {
                this.elementList.clear();
                this.elementList = null;
            }
            if (this.fieldStack != null) {
                this.fieldStack.clear();
                this.fieldStack = null;
            }
            if (this.fieldList != null) {
                this.fieldList.clear();
                this.fieldList = null;
            }
            if (this.fieldHandlers != null) {
                this.fieldHandlers.clear();
                this.fieldHandlers = null;
            }
            if (this.bookmarkIds != null) {
                this.bookmarkIds.clear();
                this.bookmarkIds = null;
            }
            if (this.bookmarkNames != null) {
                this.bookmarkNames.clear();
                this.bookmarkNames = null;
            }
            if (this.bookmarkStarts != null) {
                this.bookmarkStarts.clear();
                this.bookmarkStarts = null;
            }
            if (this.bookmarkEnds != null) {
                this.bookmarkEnds.clear();
                this.bookmarkEnds = null;
            }
            if (this.keyList != null) {
                this.keyList.clear();
                this.keyList = null;
            }
            if (this.intArrayList != null) {
                this.intArrayList.clear();
                this.intArrayList = null;
            }
            this.hyperLink = null;
            if (this.hyperLinks != null) {
                this.hyperLinks.clear();
                this.hyperLinks = null;
            }
            if (this.linkIndex != null) {
                this.linkIndex.clear();
                this.linkIndex = null;
            }
            if (this.linkNames != null) {
                this.linkNames.clear();
                this.linkNames = null;
            }
            if (this.linkCellIds != null) {
                this.linkCellIds.clear();
                this.linkCellIds = null;
            }
            if (this.linkPositions != null) {
                this.linkPositions.clear();
                this.linkPositions = null;
            }
            if (this.intMap != null) {
                this.intMap.clear();
                this.intMap = null;
            }
            if (this.linkIndexA != null) {
                this.linkIndexA.clear();
                this.linkIndexA = null;
            }
            if (this.cellBits != null) {
                this.cellBits.clear();
                this.cellBits = null;
            }
            if (this.oleLinks != null) {
                this.oleLinks.clear();
                this.oleLinks = null;
            }
            if (this.altContentState != null) {
                this.altContentState.reset();
                this.altContentState = null;
            }
            if (this.pendingNames != null) {
                this.pendingNames.clear();
                this.pendingNames = null;
            }

            this.context = null;
            this.fontMap = null;
            this.flags = null;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    @Override
    public ParagraphProperties getDos() {
        return this.fieldState;
    }

    @Override
    public int getType() {
        // The same type code is passed to onPartLoaded in openDocument.
        return 28;
    }

    @Override
    public boolean isBuildAll() {
        return this.buildAll;
    }

    /**
     * Records the given index for every link whose range lies in [start, end), and for every
     * link name whose bookmark lies in that range.
     */
    protected void markLinksInRange(int index, long start, long end) {
        try {
            int linkCount = -1;
            Vector<String> names = this.linkNames;
            if (names != null) {
                linkCount = names.size();
            }
            // Throws, and is caught below, if bookmarkNames was cleared by dispose. Nothing is
            // marked unless both links and bookmarks exist.
            int bookmarkCount = this.bookmarkNames.size();
            if (linkCount > 0 && bookmarkCount > 0) {
                for (int i = 0; i < linkCount; i++) {
                    String name = this.linkNames.elementAt(i);
                    long linkStart = this.linkCellIds.elementAt(i).longValue();
                    long linkEnd = this.linkPositions.elementAt(i).longValue();
                    // A link counts only if its range is non-empty, starts at or after start and
                    // ends before end.
                    if (linkEnd > linkStart && linkStart >= start && linkEnd < end) {
                        this.linkIndexA.set(i, index);
                    }
                    // Once a name is in intMap, later ranges never replace it, so the first
                    // matching range keeps the name.
                    if (this.intMap.get(name) == null) {
                        for (int j = 0; j < bookmarkCount; j++) {
                            // Names match case-insensitively. Only the first bookmark with that
                            // name is examined, because of the break below.
                            if (name.equalsIgnoreCase(this.bookmarkNames.elementAt(j))) {
                                String id = this.bookmarkIds.elementAt(j);
                                if (id != null) {
                                    long bookmarkStart;
                                    if (this.bookmarkStarts.get(id) != null) {
                                        bookmarkStart = this.bookmarkStarts.get(id).longValue();
                                    } else {
                                        bookmarkStart = -1L;
                                    }
                                    long bookmarkEnd;
                                    if (this.bookmarkEnds.get(id) != null) {
                                        bookmarkEnd = this.bookmarkEnds.get(id).longValue();
                                    } else {
                                        bookmarkEnd = -1L;
                                    }
                                    // A missing start or end becomes -1, so such a bookmark is
                                    // rejected.
                                    if (bookmarkEnd >= bookmarkStart && bookmarkStart > -1L && bookmarkStart >= start
                                            && bookmarkEnd < end) {
                                        this.intMap.put(name, index);
                                    }
                                }
                                break;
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
     * In a background build, elements are buffered in fieldState, which getDos() returns, instead
     * of being written under code 105.
     */
    protected void storeExtraElement(Element2 element, int index, DoorsSheet target) {
        if (this.backgroundBuild) {
            this.fieldState.addExtraElement(element, index);
        } else {
            target.setCellObjectForFC(105, index, element);
        }
    }

    /**
     * Same as storeExtraElement, but uses code 104 for the sheet write.
     */
    protected void storeElement(Element2 element, int index, DoorsSheet target) {
        if (this.backgroundBuild) {
            this.fieldState.addElement(element, index);
        } else {
            target.setCellObjectForFC(104, index, element);
        }
    }

    /**
     * All main-sheet row counters start at 111. The root element is created at currentPos.
     */
    protected int defaultColor = 111;
    protected int currentPos = 111;
    private int sectionIndex;
    protected StyleState attrHolder = new StyleState();

    private StringBuffer pendingText = new StringBuffer();
    private Vector<ESimpleAttributeSet> attrList = new Vector();

    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);

    private Hashtable<String, FontInfo> fontCache = new Hashtable();
    private IntList indexList = new IntList();
    private short[] columnWidths;
    private IntObjectMap indexMap;
    private int fontSizeDefault = 0xF;

    private IntObjectMap rangeSet = new IntObjectMap(12);

    private boolean firstRowFlag = false;
    private boolean trackingFlag = false;
    private Vector<Boolean> flagsS = new Vector();

    /**
     * defaultSize and singleRowIndex both start at 251.
     */
    private int defaultSize = 0xFB;
    private Vector<IntList> bufferStack = new Vector();
    private Vector<Boolean> boolList = new Vector();
    private IntList lengths = new IntList();

    private ArrayList<int[]> offsetPairs = new ArrayList();

    private Sheet sheet;

    private boolean applyDefaults;
    private int anchorIndex;
    private int blockCount;
    private DoorsSheet auxSheet;
    private boolean inParagraph;
    protected long fallbackOffset;
    protected long bookmarkOffset;
    /**
     * Equals 5L<<60. Shared by phases 3 and 5 and by advance() when inParagraph is false.
     */
    protected long defaultOffset = 5764607523034234880L;
    protected int singleRowIndex = 251;
    protected CellState cellPadding = new CellState();
    private Vector<ElementRecord> elementList = new Vector();

    private Field currentField2;

    private ElementRecord currentField;

    private Vector<Field> fieldStack = new Vector();
    private Vector<Field> fieldList = new Vector();
    private Hashtable<Field, ElementRecord> fieldHandlers = new Hashtable();

    private Vector<String> pendingNames = new Vector();
    private Vector<String> bookmarkIds = new Vector();
    private Vector<String> bookmarkNames = new Vector();
    private Hashtable<String, Long> bookmarkStarts = new Hashtable();
    private Hashtable<String, Long> bookmarkEnds = new Hashtable();
    private Vector<String> keyList = new Vector();
    private Vector<int[]> intArrayList = new Vector();
    private HyperLink hyperLink;
    private Vector<HyperLink> hyperLinks = new Vector();
    private IntList linkIndex = new IntList();
    private Vector<String> linkNames = new Vector();
    private Vector<Long> linkCellIds = new Vector();
    private Vector<Long> linkPositions = new Vector();
    private Hashtable<String, Integer> intMap = new Hashtable();
    private IntList linkIndexA = new IntList();
    private IntList cellBits = new IntList();
    private Vector<String> oleLinks = new Vector();
    private int currentLinkIndex;
    /**
     * Seven view flags, passed to applySettings.
     */
    private boolean[] flags = new boolean[7];

    /**
     * Starting offsets of the phases differ only in their top four bits: 0 for phase 0, 1L<<60 for
     * phase 2, 2L<<60 for phase 7, 3L<<60 for phase 1, 4L<<60 for phase 4 and 5L<<60 for phases 3
     * and 5. So each chain starts in its own range.
     */
    protected long fieldFlags = 0L;

    protected int defaultLevel = 111;

    protected long defaultFlagsHigh = 1152921504606846976L;

    protected int bodyIndex = 111;

    protected long firstBodyOffset = 2305843009213693952L;

    protected int defaultLevelK = 111;

    protected long defaultBits = 3458764513820540928L;
    protected int defaultLevelM = 111;

    protected long flagLong5 = 4611686018427387904L;

    private ParagraphProperties fieldState = new ParagraphProperties();

    /**
     * Runs the full import at priority 1, which is Thread.MIN_PRIORITY. buildDone is set before
     * setUpdating(true) is called.
     */
    private class DocumentThread extends Thread {
        DocumentThread() {
            setPriority(1);
            setName("DocumentThread");
        }

        @Override
        public void run() {
            FieldImporter.this.importDocument();
            FieldImporter.this.buildDone = true;
            FieldImporter.this.setUpdating(true);
        }
    }
}

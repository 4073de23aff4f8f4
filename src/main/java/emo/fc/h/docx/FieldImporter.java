package emo.fc.h.docx;

import com.android.java.awt.Color;

import text.chars.CharCodes;
import emo.resource.object.wpconstants.WpmodelObj;
import app.convert.BuildPolicy;
import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.commonkit.caption.HyperLink;
import app.ui.labels2.DocumentLabels;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.rtf.StyleState;
import emo.fc.f.writer.LayoutLimits;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.effect.DrawingConverter;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.fc.LayoutEngine;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.SolidObject;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.SheetContext;
import emo.spreadsheet.WorkBook;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import android.util.Log;
import emo.fc.h.effect.SmartArtLayout;
import emo.fc.rtf.StyleRecord;
import emo.fc.rtf.GridInfo;
import emo.graphics.smartart.FontFitter;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.wp.funcs.bookmark.Bookmark;
import app.editor2.TextObjectEditor;
import emo.fc.export.ValueParser;
import emo.fc.image.BorderTypes;
import emo.commonkit.BitFlags;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import java.util.Enumeration;
import orge.dom4j.Branch;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.SheetHelper;
import doc.model.api.Element2;
import app.solid.PinYinInfo;
import emo.fc.f.writer.DocumentLoader;
import emo.fc.f.writer.FieldChars;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPAttributeUtil;
import emo.fc.WriterState;
import emo.wp.control.EditorUtil;
import app.solid.ListLevel;
import emo.fc.html.SlideConstants;
import emo.table.model.FTModel;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.commonkit.ColorUtil;
import emo.spreadsheet.Cell;
import emo.doors.DoorsRegistry;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.image.post.WorkbookResolver;
import emo.fc.image.post.WorkbookLinker;
import emo.fc.image.post.WorkbookFixup;
import emo.main.MainControl;
import emo.simpletext.control.TextControl;
import emo.fc.ParagraphProperties;
import emo.wp.pastelink.PasteLinkHandler;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;
import orge.dom4j.io.ESAXReader;

public class FieldImporter implements BuildPolicy {

    /**
     * Runs importDocument at minimum priority. buildDone and setLoadFinished(true) follow even when
     * the import failed, because importDocument logs and swallows any Exception.
     */
    private class DocumentThread extends Thread {
        /**
         * 构造函数
         * 设置线程为低优先级，名称为"DocumentThread"
         */
        DocumentThread() {
            // The import runs at the lowest thread priority.
            setPriority(Thread.MIN_PRIORITY);
            setName("DocumentThread");
        }

        /**
         * 线程执行方法
         * 调用导入方法完成文档转换，并设置完成标志和更新状态
         */
        @Override
        public void run() {
            importDocument();  // 执行文档导入操作

            // buildDone is set only if importDocument returns normally; an exception leaves it
            // false and skips setUpdating.
            buildDone = true;
            setLoadFinished(true);
        }
    }

    private int anchorIndex;
    private IntObjectMap sectionStore;
    private boolean applyDefaults;
    private short[] columnWidths;
    private boolean hasPendingField;
    private int fieldDepth;
    private CellBorderSet borders;
    private HyperLink hyperLink;
    private int currentLinkIndex;
    private WorkBook workBook;
    private SheetContext sheetContext;
    private int sheetIndex;
    private Sheet sheet;
    private WordAttrMap attrMap;
    private DoorsSheet auxSheet;
    private int cellObjectCount;
    private DrawingConverter altContentState;
    private int baseStyleIndex;
    protected DoorsSheet bodyStream;
    private int cellMarker;
    protected DoorsSheet cellObjectHost;
    private DoorsWorkbook attrLib;
    private Vector<BasicRange> pendingRanges;
    protected WPDocument document;
    protected WPStyleManager attrBuilder;
    protected SharedAttrLib docContext;
    private IntList columnEnds = new IntList();
    protected Relationships imageHandler;
    private DCellAttr cellAttr;
    protected Relationships headerRelations;
    private boolean cellOpen;
    protected Relationships footerRelations;
    protected Relationships footnoteRelations;
    protected Relationships endnoteRelations;
    private LayoutLimits layoutLimits = new LayoutLimits();
    private boolean noField;
    private boolean fieldRev;
    protected long bookmarkOffset;
    private boolean hasStack;
    protected long fallbackOffset;
    protected int columnIndex;
    private boolean hasTable;
    private boolean inShape;
    protected boolean inSection;
    protected DrawingContext handler;
    private DocumentThread loaderThread;
    private int sectionIndex;
    private int fieldThreadStage;
    protected PropertyParser helper;
    private int interruptState;
    protected DrawingContext commentHandler;
    private boolean buildDone;
    private int stackDepth;
    protected LayoutEngine editView;
    private ElementRecord currentField;
    private Field activeField;
    protected int defaultColor = 111;
    protected int currentPos = 111;
    protected StyleState attrHolder = new StyleState();
    private StringBuffer pendingText = new StringBuffer();
    private Vector<ESimpleAttributeSet> attrList = new Vector<>();
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
    private Hashtable<String, FontInfo> fontCache = new Hashtable<>();
    private IntList bookmarks = new IntList();
    private int fontSizeDefault = 15;
    private IntObjectMap rangeSet = new IntObjectMap(12);
    private IntObjectMap borderList = new IntObjectMap(12);
    private Vector<CellBorderSet> paragraphs = new Vector<>();
    private boolean firstRowFlag = false;
    private Vector<Boolean> boldStates = new Vector<>();
    private boolean pendingRowFlag = false;
    private Vector<Boolean> flagsS = new Vector<>();
    private IntList colSet = new IntList();
    private IntList offsets = new IntList();
    private Vector<Sheet> sheets = new Vector<>();
    private int defaultSize = 251;
    private IntList auxBuffer = new IntList();
    private Vector<Vector<BasicRange>> rangeGroups = new Vector<>();
    private Vector<IntList> bufferStack = new Vector<>();
    private Vector<DCellAttr> cellAttrs = new Vector<>();
    private Vector<Boolean> boolList = new Vector<>();
    private IntList lengths = new IntList();
    private ArrayList<int[]> offsetPairs = new ArrayList<>();
    protected long defaultOffset = 5764607523034234880L;
    protected int colorIndex = 251;
    protected int singleRowIndex = 251;
    protected CellState cellPadding = new CellState();
    private Vector<ElementRecord> elementList = new Vector<>();
    private Vector<Field> fieldStack = new Vector<>();
    private Vector<Field> fieldList = new Vector<>();
    private Hashtable<Field, ElementRecord> fieldHandlers = new Hashtable<>();
    private Vector<String> bookmarkIds = new Vector<>();
    private Vector<String> bookmarkNames = new Vector<>();
    private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();
    private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
    private Vector<String> keyList = new Vector<>();
    private Vector<int[]> intArrayList = new Vector<>();
    private Vector<HyperLink> hyperLinks = new Vector<>();
    private IntList linkIndex = new IntList();
    private Vector<String> linkNames = new Vector<>();
    private Vector<Long> linkCellIds = new Vector<>();
    private Vector<Long> linkPositions = new Vector<>();
    private Hashtable<String, Integer> intMap = new Hashtable<>();
    private IntList linkOrder = new IntList();
    private IntList cellBits = new IntList();
    private Vector<String> oleLinks = new Vector<>();
    private boolean[] flags = new boolean[7];
    private Vector<String> pendingNames = new Vector<>();
    protected long fieldFlags = 0L;
    protected int defaultLevel = 111;
    protected long defaultFlagsHigh = 1152921504606846976L;
    protected int bodyIndex = 111;
    protected long firstBodyOffset = 2305843009213693952L;
    protected int defaultLevelK = 111;
    protected long defaultBits = 3458764513820540928L;
    protected int defaultLevelM = 111;
    protected long flagLong5 = 4611686018427387904L;
    private DocumentLoader.Dos fieldState = new DocumentLoader.Dos();
    public ImportContext context2;
    private String lastText;
    private boolean convertRevisionText;

    public FieldImporter(ImportContext context, String documentXmlPath, boolean convertRevisionText) {
        this.context2 = context;
        this.lastText = documentXmlPath;
        this.convertRevisionText = convertRevisionText;
    }

    /**
     * Merges the pending revision ranges (offsetPairs) into the revision data of set. Each pending
     * entry supplies exactly 4 ints. For example, 2 pending entries give an 8-int array. If set
     * already holds 4 revision ints, the result has 12 ints, with the existing ones first. With no
     * pending entries, set itself is returned unchanged.
     */
    private ESimpleAttributeSet applyRevisions(final ESimpleAttributeSet set) {
        final int size = this.offsetPairs.size();
        ESimpleAttributeSet copyAttributes = set;
        if (size > 0) {
            final int[] pending = new int[4 * size];
            for (int i = 0; i < size; ++i) {
                // Each offsetPairs entry must hold at least 4 ints, or arraycopy throws.
                System.arraycopy(this.offsetPairs.get(i), 0, pending, 4 * i, 4);
            }
            final int[] existing = this.attrBuilder.getRevision(set);
            int[] merged = pending;
            if (existing != null) {
                final int[] pendingCopy = pending.clone();
                merged = new int[existing.length + pendingCopy.length];
                System.arraycopy(existing, 0, merged, 0, existing.length);
                System.arraycopy(pendingCopy, 0, merged, existing.length, pendingCopy.length);
            }
            // The combined revision is written onto the set returned by copyAttributes, not onto
            // the set passed in.
            copyAttributes = set.copyAttributes();
            this.attrBuilder.setRevision(copyAttributes, merged);
        }
        return copyAttributes;
    }

    /**
     * 解析文档文件。
     * @see DocumentThread#run()
     */
    private void importDocument() {
        // propertyParser.building is cleared only when the whole sequence completes without an exception.
        try {
            this.setLoadPhase(0);
            final Node childNode = HtmlUtils.findChildNode(this.loadDocumentRoot(this.context2.mainPartName), "background");
            // 背景节点
            if (childNode != null && childNode.getNodeType() == 1) {
                final Element element = (Element) childNode;
                if (element.elements().isEmpty()) {
                    // 读取背景色设置
                    Color color = CellAttrUtil.parseColor(element.attributeValue("color"));
                    // A missing or unparseable color falls back to white.
                    if (null == color) {
                        color = Color.WHITE;
                    }
                    if (this.attrLib != null) {
                        final SharedAttrLib sharedAttrLib = this.attrLib.getSharedAttrLib();
                        this.document.setAttrsID(sharedAttrLib.setInt(268435467, this.document.getAttrsID(), 61, FillPaintKit.setSolidFill(sharedAttrLib, 268435479, -1, false, -1, color, 0)));
                    }
                } else {
                    // The drawing converter is created once and reused. Later documents only swap
                    // in the current image relations.
                    if (this.altContentState == null) {
                        this.altContentState = new DrawingConverter(this.context2.mainPartName, this.cellObjectHost, this.document, this.imageHandler, this.commentHandler, this.context2);
                    }
                    else {
                        this.altContentState.setRelations(this.imageHandler);
                    }
                    this.altContentState.convertDrawing(element);
                }
            }

            // Only runs while defaultColor still holds its initial value 111.
            if (this.defaultColor == 111) {
                this.attrHolder = this.createEmptyRun();
                this.advance();
            }

            this.flushSection();
            this.propertyParser.building = false;
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * Only widths of type "dxa" are read. side selects the target: 0 is rowSpan, 1 colSpan, 2 width
     * and 3 height; any other side writes nothing.
     */
    private void setBorderSide(final Element element, final int side, final CellAttrHolder cellAttrHolder) {
        final String type = element.attributeValue("type");
        if (HtmlUtils.isNotEmpty(type) && "dxa".equalsIgnoreCase(type)) {
            final String widthText = element.attributeValue("w");
            if (HtmlUtils.isNotEmpty(widthText)) {
                int scaled = 0;
                int width = NumberUtil2.parseInt(widthText, 0);
                // clamp to 0..31680
                if (width > 31680) {
                    width = 31680;
                }
                else if (width < 0) {
                    width = scaled;
                }
                // Scaled by 50 after clamping, so w=720 stores 36000, and w=40000 stores 31680*50
                // = 1584000, which fits in an int.
                scaled = width * 50;
                if (side == 0) {
                    cellAttrHolder.rowSpan = scaled;
                }
                else if (side == 1) {
                    cellAttrHolder.colSpan = scaled;
                }
                else if (side == 2) {
                    cellAttrHolder.width = scaled;
                }
                else if (side == 3) {
                    cellAttrHolder.height = scaled;
                }
            }
        }
    }

    /**
     * Emits the section covering currentPos..defaultColor, then moves currentPos up to
     * defaultColor. This makes a repeated call a no-op until defaultColor moves again.
     */
    private void flushSection() {
        final int currentPos = this.currentPos;
        final int defaultColor = this.defaultColor;
        if (currentPos < defaultColor) {
            this.addCellObject(ElementFactory.createRangeElement(this.document, this.propertyParser.contentElement, this.currentPos, this.defaultColor), this.sectionIndex, this.bodyStream);
            this.currentPos = this.defaultColor;
            // Pending comments are attached and content attributes reset only after the section
            // object exists.
            this.commentHandler.attachPending(this.propertyParser.pendingRange);
            this.propertyParser.contentElement.setAttributes(CharCodes.emptyShorts);
            // Header and footer are applied under the current sectionIndex, before it is
            // incremented for the next section.
            this.applyHeaderFooter(this.sectionIndex);
            this.flushShapes();
            ++this.sectionIndex;
            this.setLoadPhase(0);
        }
    }

    /**
     * begin opens a field level, separate ends the instruction part, and end closes the level.
     * Other values are ignored. Errors are logged, so one malformed field character does not stop
     * the import.
     */
    private void handleFieldChar(final Element element) {
        try {
            final String attributeValue = element.attributeValue("fldCharType");
            if ("begin".equalsIgnoreCase(attributeValue)) {
                this.pushState(true);
            } else if ("separate".equalsIgnoreCase(attributeValue)) {
                this.insertTabInstruction();
                this.finishInstruction();
            } else if ("end".equalsIgnoreCase(attributeValue)) {
                this.popState();
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * Only element children are read; names other than top, left, bottom and right are ignored.
     */
    private void readBorders(final Element element, final CellAttrHolder cellAttrHolder) {
        final List content = element.content();
        if (content != null) {
            for (int size = content.size(), i = 0; i < size; ++i) {
                final Node node = (Node)content.get(i);
                if (node.getNodeType() == 1) {
                    final String name = node.getName();
                    final Element border = (Element)node;
                    if ("top".equalsIgnoreCase(name)) {
                        this.setBorderSide(border, 0, cellAttrHolder);
                    }
                    else if ("left".equalsIgnoreCase(name)) {
                        this.setBorderSide(border, 1, cellAttrHolder);
                    }
                    else if ("bottom".equalsIgnoreCase(name)) {
                        this.setBorderSide(border, 2, cellAttrHolder);
                    }
                    else if ("right".equalsIgnoreCase(name)) {
                        this.setBorderSide(border, 3, cellAttrHolder);
                    }
                }
            }
        }
    }

    /**
     * Shapes are resolved from their ids through the converter's table and the shape registry, and
     * unresolved ids are skipped. Behind-document shapes get their layer during the scan, and all
     * others afterwards in encounter order. The lists are cleared only when idList was non-empty.
     */
    private void flushShapes() {
        if (this.altContentState != null) {
            final ArrayList<Integer> idList = this.altContentState.getIdList();
            final IntObjectMap list = this.altContentState.getTable();
            List layers = new ArrayList<>();
            final List<SolidObject> behindDocObjects = this.altContentState.getBehindDocObjects();
            if (idList != null) {
                final int n = idList.size();
                if (n > 0) {
                    for (int i = 0; i < n; ++i) {
                        final Object value = list.get(idList.get(i).intValue());
                        SolidObject shapeObject = null;
                        if (value != null) {
                            // a VML shape is registered as a shape, a DrawingML one as an object (DrawingConverter)
                            shapeObject = (SolidObject) this.context2.getShapeFactory().getShape((Integer) value);
                            if (shapeObject == null) {
                                shapeObject = (SolidObject) this.context2.getShapeFactory().findObject((Integer) value);
                            }
                        }
                        if (shapeObject != null) {
                            if (behindDocObjects.size() > 0 && behindDocObjects.contains(shapeObject)) {
                                ((WPShapeMediator) this.document.getHandler(2)).addLayer(shapeObject.getColumnNumber());
                            }
                            else {
                                layers.add(shapeObject);
                            }
                        }
                    }
                    for (final SolidObject shapeObject2 : (List<SolidObject>) layers) {
                        ((WPShapeMediator) this.document.getHandler(2)).addLayer(shapeObject2.getColumnNumber());
                    }
                    idList.clear();
                    list.clear();
                    layers.clear();
                    behindDocObjects.clear();
                }
            }
        }
    }

    /**
     * 处理公式。
     */
    private void parseEquation() {
        // Lays out an EQ-style field from currentField.text. It needs a "(" after position 0, a
        // "," after it and a closing ")" after the comma. Without a comma, only the text between
        // the first "(" and the last ")" is emitted. Any exception is logged and the field
        // produces no further output.
        try {
            final String text = this.currentField.text;
            String string = "";
            final int openIndex = text.indexOf("(");
            final int commaIndex = text.indexOf(",");
            final int lastIndex = text.lastIndexOf(")");
            ESimpleAttributeSet firstAttrs;
            String content;
            if (openIndex > 0 && commaIndex > openIndex && lastIndex > commaIndex) {
                String firstArg = text.substring(openIndex + 1, commaIndex);
                String secondArg = text.substring(commaIndex + 1, lastIndex);
                // With any comma count other than one, each comma-separated piece is styled in
                // place at its offset in text. For "X(a,b,c)", "a" is styled at 2, "b" at 4 and
                // "c" at 6.
                if (this.countChar(',', text) != 1) {
                    this.applyTextStyle(firstArg, openIndex + 1);
                    int pieceOffset = commaIndex + 1;
                    while (true) {
                        final int nextComma = secondArg.indexOf(",");
                        if (nextComma < 0) {
                            break;
                        }
                        this.applyTextStyle(secondArg.substring(0, nextComma), pieceOffset);
                        secondArg = secondArg.substring(nextComma + 1);
                        pieceOffset += nextComma + 1;
                    }
                    this.applyTextStyle(secondArg, pieceOffset);
                    return;
                }
                final int acIndex = text.indexOf("\\ac");
                int circleStyle = 1;
                float charSize = 10.5f;
                // Enclosed character (\ac or \ad). If the first argument passes isValidBookmark,
                // it is the enclosure and the second is the text; otherwise they are swapped.
                // textOffset is the offset of the text and enclosureOffset the offset of the enclosure.
                if (acIndex > 0 || text.indexOf("\\ad") > 0) {
                    int firstArgOffset = openIndex + 1;
                    int secondArgOffset = commaIndex + 1;
                    String enclosedText;
                    String enclosure;
                    int textOffset;
                    int enclosureOffset;
                    if (BookmarkSupport.isEnclosureSymbol(firstArg)) {
                        enclosedText = secondArg;
                        enclosure = firstArg;
                        textOffset = secondArgOffset;
                        enclosureOffset = firstArgOffset;
                    }
                    else {
                        enclosedText = firstArg;
                        enclosure = secondArg;
                        textOffset = firstArgOffset;
                        enclosureOffset = secondArgOffset;
                    }
                    ESimpleAttributeSet currentAttrs = this.currentAttrs;
                    final int size = this.currentField.names.size();
                    if (size > 0) {
                        int textRunStart = 0;
                        // names holds consecutive runs of the field text, with attributeSets
                        // parallel to it. A running total of lengths finds the run that contains
                        // an offset. With runs of length 3 and 4, offset 5 falls in the second run
                        // (3..6).
                        for (int j = 0; j < size; ++j) {
                            final String textRun = this.currentField.names.elementAt(j);
                            if (textOffset >= textRunStart && textOffset < textRun.length() + textRunStart) {
                                currentAttrs = this.currentField.attributeSets.elementAt(j);
                                break;
                            }
                            textRunStart += textRun.length();
                        }
                        int enclosureRunStart = 0;
                        for (int k = 0; k < size; ++k) {
                            final String enclosureRun = this.currentField.names.elementAt(k);
                            if (enclosureOffset >= enclosureRunStart && enclosureOffset < enclosureRun.length() + enclosureRunStart) {
                                final ESimpleAttributeSet set = this.currentField.attributeSets.elementAt(k);
                                circleStyle = 2;
                                // Style 2 is used only when the enclosure run has attribute -292
                                // and character position type 2; otherwise style 1 is used.
                                if (!AttributeUtil.hasAttribute(set, -292, this.document) || this.attrBuilder.getCharPositionType(set) != 2) {
                                    circleStyle = 1;
                                }
                                charSize = this.attrBuilder.getFontSize(set, this.attrHolder.baseAttributes);
                                break;
                            }
                            enclosureRunStart += enclosureRun.length();
                        }
                    }
                    // When no run matches, currentAttrs is this.currentAttrs itself, so the
                    // field's shared set is changed in place. This happens before the empty-text
                    // return below.
                    this.attrBuilder.setFarEastScript(currentAttrs, true);
                    if (enclosedText.length() <= 0) {
                        return;
                    }
                    // fontSize is read before the possible overwrite, so the ratio uses the text's
                    // own size. An enclosure of 21 over text of 10.5 gives 2.0. A zero fontSize
                    // gives an infinite float.
                    final float fontSize = this.attrBuilder.getFontSize(currentAttrs, this.attrHolder.baseAttributes);
                    if (circleStyle == 1) {
                        this.attrBuilder.setFontSize(currentAttrs, charSize);
                    }
                    this.attrBuilder.setCircledCharStyle(currentAttrs, circleStyle);
                    this.attrBuilder.setCircle(currentAttrs, enclosure);
                    this.attrBuilder.setCircleSize(currentAttrs, charSize / fontSize);
                    this.appendText(currentAttrs, enclosedText);
                    return;
                }
                else if (text.indexOf("\\up") > 0) {
                    int aboveLength = 0;
                    ESimpleAttributeSet currentAttrs2 = this.currentAttrs;
                    final int firstOpen = firstArg.indexOf(40);
                    final int firstClose = firstArg.indexOf(41);
                    final int secondOpen = secondArg.indexOf(40);
                    final int secondClose = secondArg.indexOf(41);
                    if (firstOpen > 0 && firstClose > firstOpen) {
                        final int upIndex = firstArg.indexOf("\\up");
                        if (upIndex + 3 < firstOpen) {
                            charSize = (float)NumberUtil2.parseInt(firstArg.substring(upIndex + 3, firstOpen).trim(), 10);
                        }
                        string = "" + firstArg.substring(firstOpen + 1, firstClose);
                        aboveLength = firstClose - firstOpen - 1;
                        final int size = this.currentField.names.size();
                        if (size > 0) {
                            // Offset of the first character inside the first argument's
                            // parentheses, measured from the start of the whole field text.
                            final int firstTextOffset = openIndex + 1 + (firstOpen + 1);
                            int runStart = 0;
                            for (int l = 0; l < size; ++l) {
                                final String run = this.currentField.names.elementAt(l);
                                if (firstTextOffset >= runStart && firstTextOffset < run.length() + runStart) {
                                    currentAttrs2 = this.currentField.attributeSets.elementAt(l);
                                    break;
                                }
                                runStart += run.length();
                            }
                        }
                    }
                    String charementName;
                    if (secondOpen > 0 && secondClose > secondOpen) {
                        charementName = string + secondArg.substring(secondOpen + 1, secondClose);
                    }
                    else {
                        charementName = string;
                        if (secondArg.length() > 0) {
                            charementName = string + secondArg;
                        }
                    }
                    String unitedText;
                    // When nothing was marked to go above, the whole combined string counts as the
                    // above part.
                    if (aboveLength == 0) {
                        unitedText = charementName;
                        aboveLength = charementName.length();
                    }
                    else {
                        unitedText = charementName;
                    }
                    if (currentAttrs2 != null) {
                        charSize = this.attrBuilder.getFontSize(currentAttrs2, this.attrHolder.baseAttributes);
                    }
                    else {
                        currentAttrs2 = this.currentAttrs;
                        this.attrBuilder.setFontSize(currentAttrs2, charSize);
                    }
                    if (unitedText.length() <= 0) {
                        return;
                    }
                    this.attrBuilder.setIsUnitedChar(currentAttrs2, true);
                    // An Asian font is used whenever attribute -58 is present and far-east script
                    // is set. Otherwise the first character picks between the Asian and Latin
                    // font. The chosen name is then applied to both slots.
                    final String asiaNameForFC = !AttributeUtil.hasAttribute(currentAttrs2, -58, this.document) || !this.attrBuilder.isFarEastScript(currentAttrs2) ? (FontUtil.isAsianChar(unitedText.charAt(0), false) ? this.attrBuilder.getAsiaNameForFC(currentAttrs2, this.attrHolder.baseAttributes) : this.attrBuilder.getLatinNameForFC(currentAttrs2, this.attrHolder.baseAttributes)) : this.attrBuilder.getAsiaNameForFC(currentAttrs2, this.attrHolder.baseAttributes);
                    this.attrBuilder.setUnitedAsiaFontName(currentAttrs2, asiaNameForFC);
                    this.attrBuilder.setUnitedLatinFontName(currentAttrs2, asiaNameForFC);
                    this.attrBuilder.setUnitedCharFontSize(currentAttrs2, charSize);
                    this.attrBuilder.setUnitedCharAboveLength(currentAttrs2, aboveLength);
                    this.attrBuilder.setUnitedCharZoom(currentAttrs2, this.attrBuilder.getCharZoom(currentAttrs2, this.attrHolder.baseAttributes));
                    this.appendText(currentAttrs2, unitedText);
                    return;
                }
                else {
                    firstAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
                    if (this.currentField.attributeSets.size() > 0) {
                        firstAttrs = this.currentField.attributeSets.elementAt(0);
                    }
                    // Drops a leading switch such as "\x(" from the first argument, so only its
                    // payload is joined with the second.
                    final int switchIndex = firstArg.indexOf("\\");
                    final int parenIndex = firstArg.indexOf("(");
                    if (switchIndex >= 0 && parenIndex > switchIndex) {
                        firstArg = firstArg.substring(parenIndex + 1);
                    }
                    // Nested constructs in the second argument end the field here with no output.
                    if (firstArg.endsWith(")") && secondArg.indexOf("(") >= 0 && secondArg.indexOf(")") > 0 && secondArg.indexOf("\\") >= 0) {
                        return;
                    }
                    content = firstArg + secondArg;
                }
            }
            else {
                // Without a comma, a "(" at position 0 or no ")" after it yields nothing.
                if (openIndex <= 0 || lastIndex <= openIndex) {
                    return;
                }
                content = text.substring(openIndex + 1, lastIndex);
                if (content.length() <= 0) {
                    return;
                }
                firstAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
                if (this.currentField.attributeSets.size() > 0) {
                    firstAttrs = this.currentField.attributeSets.elementAt(0);
                }
            }
            this.appendText(firstAttrs, content);
        }
        catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * 读取栅格数据。
     */
    private void readGridColumns(final Element el) {
        try {
            final List content = el.content();
            if (content != null) {
                // col counts only gridCol elements, so the column index is the gridCol's position
                // among them.
                int col = 0;
                for (int size = content.size(), i = 0; i < size; ++i) {
                    final Node node = (Node)content.get(i);
                    if (node.getNodeType() == 1) {
                        final String name = node.getName();
                        final Element element = (Element)node;
                        if ("gridCol".equalsIgnoreCase(name)) {
                            final int column = col++;
                            final String attributeValue = element.attributeValue("w");
                            if (HtmlUtils.isNotEmpty(attributeValue)) {
                                int clamped;
                                // Clamped to 0..31680 and scaled by 50, the same as border widths
                                // in setBorderSide.
                                final int width = clamped = NumberUtil2.parseInt(attributeValue, 0);
                                if (width > 31680) {
                                    clamped = 31680;
                                }
                                else if (width < 0) {
                                    clamped = 0;
                                }
                                this.sheet.setColExtAttrIndex(column, 16263, clamped * 50);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * Inside a table, the element goes to fieldState at index n; otherwise it is placed directly
     * on the given sheet.
     */
    private void addCellObject(final ComposeElement element, final int n, final DoorsSheet doorsSheet) {
        if (this.hasTable) {
            this.fieldState.addObject(element, n);
        } else {
            doorsSheet.setCellObjectForFC(101, n, element);
        }
    }

    /**
     * For every registered shape that has a clip name, the clip is pasted. If the result has
     * object type 15, its data pointer and type are copied onto the registered shape. The map is
     * cleared afterwards, so each name is handled once.
     */
    private void restoreObjectTypes() {
        final HashMap<ShapeObject, String> shapeNames = this.context2.getShapeFactory().getShapeNames();
        final int size = shapeNames.keySet().size();
        // Keys are taken as an array first, so the loop does not iterate the map directly.
        final ShapeObject[] array = new ShapeObject[size];
        shapeNames.keySet().toArray(array);
        for (int i = 0; i < size; ++i) {
            final String s = shapeNames.get(array[i]);
            if (s != null) {
                final ShapeObject pasteClipShape = FcShapeLayout.pasteClipShape(s, this.cellObjectHost, 13, this.document);
                if (pasteClipShape != null && pasteClipShape.getObjectType() == 15) {
                    array[i].setDataPointer(pasteClipShape.getDataPointer());
                    array[i].setObjectType(15);
                }
            }
        }
        shapeNames.clear();
    }

    private boolean layoutFlag;

    private HyperLink currentLink;

    private int cellCount;

    private IntList bufferList = new IntList();

    private boolean inParagraph;

    private int buildPosition;

    private boolean lastRowFlag = false;

    private Vector<IntList> listStack = new Vector<>();

    protected int extraLevel = 111;

    protected int spareLevel = 111;

    protected long spareOffset = 4611686018427387904L;

    private GridInfo gridInfo = new GridInfo();

    private TextRunAttr context;

    private boolean reloading;

    /**
     * Reads one table row. It sets the row attributes, parses each cell in document order, and
     * appends this row's cell offsets to cellPositions.
     */
    private void readRow(Element rowElement, int rowIndex, Vector<Vector<Long>> cellPositions) {
        try {
            List children = rowElement.content();
            if (children == null) {
                return;
            }
            Vector<Long> secAttrs = new Vector<>();
            this.sheet.setRowExtAttrIndex(rowIndex, 16260, 0);
            this.sheet.setRowExtAttrIndex(rowIndex, 16269, 0);
            this.sheet.setRowExtAttrIndex(rowIndex, 16261, 1);
            if (this.borders != null) {
                this.setRowFlags(this.borders.mainCell, rowIndex);
            }
            ESimpleAttributeSet rowAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            int count = children.size();
            CellAttrHolder rowHolder = null;
            DCellAttr tblPrExAttr = null;
            boolean isHeaderRow = false;
            for (int i = 0; i < count; ++i) {
                Node node = (Node)children.get(i);
                // Only element nodes (DOM type 1) are handled. Text and other node kinds are
                // skipped.
                if (node.getNodeType() != 1) continue;
                String name = node.getName();
                Element elem = (Element)node;
                if ("trPr".equalsIgnoreCase(name)) {
                    rowHolder = this.readRowProps(elem, rowIndex, rowAttrs);
                    if (rowHolder == null) continue;
                    // trPr must come before the cells, because the header flag it sets only
                    // affects cells parsed after it.
                    if (this.firstRowFlag && rowHolder.equals(this.borders.topCell) || this.lastRowFlag && rowHolder.equals(this.borders.bottomCell)) {
                        isHeaderRow = true;
                        continue;
                    }
                    isHeaderRow = false;
                    continue;
                }
                if ("TC".equalsIgnoreCase(name)) {
                    // Adds one offset per TC. With two cells and defaultOffset D, the row ends as
                    // [D, D, D, D+1] once the two closing entries are added.
                    secAttrs.addElement(this.inParagraph ? Long.valueOf(this.fallbackOffset) : Long.valueOf(this.defaultOffset));
                    this.parseTableCell(elem, rowIndex, rowHolder, isHeaderRow, tblPrExAttr);
                    continue;
                }
                if ("tblPrEx".equalsIgnoreCase(name)) {
                    Element borderElem = elem.element("tblBorders");
                    if (borderElem == null) continue;
                    // tblPrEx borders apply to every cell parsed after them in this row, not to
                    // cells before them.
                    tblPrExAttr = new DCellAttr();
                    this.parseBorders(borderElem, tblPrExAttr, true);
                    continue;
                }
                // Any other element is passed to collectCells, which may add its own cell offsets
                // to secAttrs.
                this.collectCells(elem, rowIndex, rowHolder, isHeaderRow, secAttrs, tblPrExAttr);
            }
            secAttrs.addElement(this.inParagraph ? this.fallbackOffset : this.defaultOffset);
            secAttrs.addElement(this.inParagraph ? this.fallbackOffset + 1L : this.defaultOffset + 1L);
            cellPositions.addElement(secAttrs);
            // After the cells, a new run state starts for the next row, carrying anchorIndex.
            // bookmarkOffset advances by one for the row end.
            this.attrHolder = this.createRun(rowAttrs);
            this.attrHolder.count = this.anchorIndex;
            ++this.bookmarkOffset;
            this.saveState();
            // The row-end element goes in the column just past the last cell, so columnEnds must
            // still hold this row's cells here.
            int col = this.columnEnds.size();
            int attr = this.attrBuilder.createElementAttrs(-1, 268435468);
            ComposeElement compose = new ComposeElement(this.auxSheet, this.defaultSize - 1, this.defaultSize, attr, (short)10000);
            TableUtils.setCellElement(this.sheet, rowIndex, col, compose);
            // colSet's top keeps this table's widest row. columnEnds is cleared so the next row
            // starts counting from zero.
            this.colSet.setLast(Math.max(this.colSet.peek(), this.columnEnds.size()));
            this.columnEnds.setSize(0);
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Writes the style prefixes and per-style attributes into group 50, then stores the bookmark
     * codes.
     */
    private void flushStyles() {
        int[] indices = this.propertyParser.styleRecords.keys();
        // Every style key must be below styleCount, since it indexes this array; it reaches at
        // least code 10, the last of the always present codes below.
        String[] fchRefs = new String[Math.max(this.propertyParser.styleCount, 11)];
        for (int i : indices) {
            String prefix;
            StyleRecord record = (StyleRecord)this.propertyParser.styleRecords.get(i);
            // Prefix digit: a character style that redefines itself gives 2, a character style 0,
            // a paragraph style that redefines itself 3, a paragraph style 1. For example, "H"
            // becomes "3H". The prefix is rewritten in place, so a second call would add another digit.
            if (record.character) {
                prefix = record.autoRedefine ? Integer.toString(2) + record.name : Integer.toString(0) + record.name;
            } else if (record.autoRedefine) {
                prefix = Integer.toString(3) + record.name;
            } else {
                prefix = Integer.toString(1) + record.name;
            }
            record.name = prefix;
            fchRefs[i] = record.name;
            int followId = record.nextStyle;
            Integer followRef = null;
            if (followId != -1) {
                followRef = (Integer)this.propertyParser.styleIndexMap.get(followId);
            }
            if (followRef != null && followRef >= 0 && this.propertyParser.styleRecords.containsKey(followRef)) {
                this.attrBuilder.setFollowStyle(record.attributes, followRef);
            } else {
                this.attrBuilder.setFollowStyle(record.attributes, i);
            }
            // Style attributes start at slot 2, because slot 0 holds the prefix array and slot 1
            // holds the page flags.
            this.cellObjectHost.setCellObjectForFC(50, i + 2, record.attributes.getAttributes(this.document));
        }
        // Codes 0, 1, 2, 3 and 10 are always present (below), and the writers read the name and
        // attributes of each present style: one the file does not define gets a plain
        // definition on Normal under its built-in name.
        for (int code : new int[] { 0, 1, 2, 3, 10 }) {
            if (fchRefs[code] == null) {
                ESimpleAttributeSet set = new ESimpleAttributeSet(CharCodes.emptyShorts);
                if (code != 0) {
                    this.attrBuilder.setBasedStyle(set, 0);
                }
                this.attrBuilder.setFollowStyle(set, code);
                fchRefs[code] = Integer.toString(1) + WpmodelObj.ALL_STYLES_NAMES_ENG[code];
                this.cellObjectHost.setCellObjectForFC(50, code + 2, set.getAttributes(this.document));
            }
        }
        this.cellObjectHost.setCellObjectForFC(50, 0, fchRefs);
        // Codes 0, 1, 2, 3 and 10 are always present, each once, and are added after any codes
        // already collected.
        if (!this.bookmarks.contains(0)) {
            this.bookmarks.add(0);
        }
        if (!this.bookmarks.contains(1)) {
            this.bookmarks.add(1);
        }
        if (!this.bookmarks.contains(2)) {
            this.bookmarks.add(2);
        }
        if (!this.bookmarks.contains(3)) {
            this.bookmarks.add(3);
        }
        if (!this.bookmarks.contains(10)) {
            this.bookmarks.add(10);
        }
        this.bodyStream.setCellObjectForFC(19, 4, this.bookmarks.toArray());
    }

    /**
     * Matches a field instruction's first word to a code and, when one is found, opens the current
     * field. Returns whether the field is visible, which stays as before when no code matches.
     * currentField must already be set by pushState.
     */
    private boolean applyToken(String token) {
        try {
            if (token == null || token.length() < 1) {
                return false;
            }
            // Matching is case-insensitive and uses only the text before the first space. For
            // example, " PAGE \\* X" becomes "page".
            token = token.toLowerCase().trim();
            int space = token.indexOf(" ");
            if (space > -1) {
                token = token.substring(0, space);
            }
            if (token.length() < 1) {
                return false;
            }
            int code = BookmarkSupport.getFieldType(token);
            // Code 55 is ignored when columnIndex is 3 and the low 32 bits of bookmarkOffset equal
            // the collected text length plus one.
            if (code == 55 && this.columnIndex == 3 && (this.bookmarkOffset & 0xFFFFFFFFL) == (long)(this.handler.getText().length() + 1)) {
                code = -1;
            }
            if (code != -1) {
                this.currentField.index = code;
                this.currentField.visible = true;
                this.currentField.startTime = this.bookmarkOffset;
                if (this.isWritable()) {
                    this.handleFieldBoundary(0);
                }
            }
            return this.currentField.visible;
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
            return this.currentField.visible;
        }
    }

    /**
     * Builds a CellBorderSet for one table style and stores it under styleId, even when the style
     * has no children.
     */
    private void readTableStyle(Element tableStyle, int styleId) {
        CellBorderSet borderSet = new CellBorderSet();
        List children = tableStyle.content();
        if (children != null) {
            int i;
            int count = children.size();
            for (i = 0; i < count; ++i) {
                Node node = (Node)children.get(i);
                if (node.getNodeType() != 1) continue;
                String name = node.getName();
                Element elem = (Element)node;
                if ("name".equalsIgnoreCase(name)) {
                    String val = elem.attributeValue("val");
                    if (!HtmlUtils.isNotEmpty(val)) continue;
                    // The style name is stored as a mapped index of its hash code, not as text.
                    this.rangeSet.put(styleId, this.mapCodeToIndex(val.hashCode()));
                    continue;
                }
                if ("tblPr".equalsIgnoreCase(name)) {
                    this.readTableProps(elem, borderSet);
                    continue;
                }
                if ("trPr".equalsIgnoreCase(name)) {
                    this.readRowFlags(elem, borderSet.mainCell);
                    continue;
                }
                if ("tcPr".equalsIgnoreCase(name)) {
                    this.parseCellProperties(elem, borderSet.mainCell.wrapAttr);
                    continue;
                }
                if (!"tblStylePr".equalsIgnoreCase(name)) continue;
                String type = elem.attributeValue("type");
                if (!HtmlUtils.isNotEmpty(type)) continue;
                CellAttrHolder holder = null;
                // Each conditional type gets a new holder. A repeated type replaces the earlier
                // one, and unknown types are skipped.
                if ("firstRow".equalsIgnoreCase(type)) {
                    holder = borderSet.topCell = new CellAttrHolder();
                } else if ("lastRow".equalsIgnoreCase(type)) {
                    holder = borderSet.bottomCell = new CellAttrHolder();
                } else if ("firstCol".equalsIgnoreCase(type)) {
                    holder = borderSet.leftCell = new CellAttrHolder();
                } else if ("lastCol".equalsIgnoreCase(type)) {
                    holder = borderSet.rightCell = new CellAttrHolder();
                } else if ("band1Vert".equalsIgnoreCase(type)) {
                    holder = borderSet.diagDownCell = new CellAttrHolder();
                } else if ("band2Vert".equalsIgnoreCase(type)) {
                    holder = borderSet.diagUpCell = new CellAttrHolder();
                } else if ("band1Horz".equalsIgnoreCase(type)) {
                    holder = borderSet.fillCell = new CellAttrHolder();
                } else if ("band2Horz".equalsIgnoreCase(type)) {
                    holder = borderSet.insideHCell = new CellAttrHolder();
                } else if ("neCell".equalsIgnoreCase(type)) {
                    holder = borderSet.cornerTlCell = new CellAttrHolder();
                } else if ("nwCell".equalsIgnoreCase(type)) {
                    holder = borderSet.insideVCell = new CellAttrHolder();
                } else if ("seCell".equalsIgnoreCase(type)) {
                    holder = borderSet.cornerBlCell = new CellAttrHolder();
                } else if ("swCell".equalsIgnoreCase(type)) {
                    holder = borderSet.cornerTrCell = new CellAttrHolder();
                } else continue;
                this.parseRowProperties(elem, holder);
            }
        }
        this.borderList.put(styleId, borderSet);
    }

    // Runs sharing a width group and an equal adjust width get that width multiplied by the run count.
    private void mergeWidths() {
        // Example: groups [5,5,7,0] with adjust widths 100, 100, 100. Indices 0 to 2 form one
        // stretch with two group changes of equal width, so each run gets 100*2 = 200. Repeats of
        // the same group extend the stretch without adding to the multiplier.
        if (this.attrHolder.active) {
            int runWidthCode = 0;
            int runPos = 0;
            int runLength = 0;
            int runCount = 0;
            short runWidth = 0;
            for (int i = 0; i < this.attrHolder.index; ++i) {
                int width = this.attrHolder.cache.get(i);
                if (width != 0) {
                    // Same group as the previous run: the stretch grows, but the adjust width is
                    // not compared again.
                    if (runWidthCode == width) {
                        ++runLength;
                    } else {
                        ESimpleAttributeSet run = this.attrHolder.attributeHistory.elementAt(i);
                        if (runLength == 0) {
                            runWidthCode = width;
                            runPos = i;
                            runCount = 1;
                            runWidth = this.attrBuilder.getTextAdjustWidth(run);
                            runLength = 1;
                        } else {
                            short curW = this.attrBuilder.getTextAdjustWidth(run);
                            if (runWidth == curW) {
                                ++runLength;
                                ++runCount;
                            } else {
                                if (runLength > 1 && runCount > 1) {
                                    for (int w = runPos; w < runPos + runLength; ++w) {
                                        ESimpleAttributeSet temp = this.attrHolder.attributeHistory.elementAt(w);
                                        this.attrBuilder.setTextAdjustWidth(temp, (short)(runWidth * runCount));
                                    }
                                }
                                runLength = 1;
                                runCount = 1;
                                runPos = i;
                                runWidth = curW;
                            }
                            runWidthCode = width;
                        }
                    }
                    continue;
                }
                // A zero group ends the stretch. A stretch is rewritten only if it has more than
                // one run and more than one group.
                if (runLength > 1 && runCount > 1) {
                    for (int w = runPos; w < runPos + runLength; ++w) {
                        ESimpleAttributeSet temp = this.attrHolder.attributeHistory.elementAt(w);
                        this.attrBuilder.setTextAdjustWidth(temp, (short)(runWidth * runCount));
                    }
                }
                runLength = 0;
                runCount = 0;
                runWidthCode = 0;
                runPos = 0;
                runWidth = 0;
            }
            if (runLength > 1 && runCount > 1) {
                for (int w = runPos; w < runPos + runLength; ++w) {
                    ESimpleAttributeSet temp = this.attrHolder.attributeHistory.elementAt(w);
                    this.attrBuilder.setTextAdjustWidth(temp, (short)(runWidth * runCount));
                }
            }
        }
    }

    /**
     * Pushes a new field record at level 19. elementList works as a stack whose size must equal
     * stackDepth.
     */
    private void pushState(boolean visible) {
        ++this.stackDepth;
        this.currentField = new ElementRecord(visible);
        this.currentField.level = 19;
        this.elementList.addElement(this.currentField);
    }

    /**
     * Reads table-level properties into borderSet. An exception is logged and stops reading,
     * keeping the values set so far.
     */
    private void readTableProps(Element tblPr, CellBorderSet borderSet) {
        try {
            List children = tblPr.content();
            if (children == null) {
                return;
            }
            int count = children.size();
            for (int i = 0; i < count; ++i) {
                String type;
                Node node = (Node)children.get(i);
                if (node.getNodeType() != 1) continue;
                String name = node.getName();
                Element elem = (Element)node;
                if ("jc".equalsIgnoreCase(name)) {
                    String val = elem.attributeValue("val");
                    if (!HtmlUtils.isNotEmpty(val)) continue;
                    if ("left".equalsIgnoreCase(val)) {
                        // left, center and right map to 0, 1 and 2. Any other value leaves the
                        // alignment unchanged.
                        borderSet.mainCell.row = 0;
                        continue;
                    }
                    if ("center".equalsIgnoreCase(val)) {
                        borderSet.mainCell.row = 1;
                        continue;
                    }
                    if (!"right".equalsIgnoreCase(val)) continue;
                    borderSet.mainCell.row = 2;
                    continue;
                }
                if ("tblInd".equalsIgnoreCase(name)) {
                    type = elem.attributeValue("type");
                    if (!HtmlUtils.isNotEmpty(type) || !"dxa".equalsIgnoreCase(type)) continue;
                    String width = elem.attributeValue("w");
                    if (!HtmlUtils.isNotEmpty(width)) continue;
                    // Only "dxa" indents are read. The parsed value, 0 if unparsable, is converted
                    // with scale 21600.
                    borderSet.mainCell.col = NumberUtil2.parseInt(width, 0);
                    borderSet.mainCell.col = this.propertyParser.convertUnits(borderSet.mainCell.col, 21600);
                    continue;
                }
                if ("tblBorders".equalsIgnoreCase(name)) {
                    this.parseBorders(elem, borderSet.mainCell.cellAttr, true);
                    continue;
                }
                if ("tblCellSpacing".equalsIgnoreCase(name)) {
                    type = elem.attributeValue("type");
                    if (!HtmlUtils.isNotEmpty(type) || !"dxa".equalsIgnoreCase(type)) continue;
                    String width = elem.attributeValue("w");
                    if (!HtmlUtils.isNotEmpty(width)) continue;
                    borderSet.mainCell.index = NumberUtil2.parseInt(width, 0);
                    // Spacing is capped at 31680 and not converted. Values below zero are not
                    // clamped.
                    if (borderSet.mainCell.index > 31680) {
                        borderSet.mainCell.index = 31680;
                    }
                    continue;
                }
                if ("tblCellMar".equalsIgnoreCase(name)) {
                    this.readBorders(elem, borderSet.mainCell);
                    continue;
                }
                if ("tblLayout".equalsIgnoreCase(name)) {
                    type = elem.attributeValue("type");
                    if (!HtmlUtils.isNotEmpty(type) || !"fixed".equalsIgnoreCase(type)) continue;
                    // Only "fixed" turns autofit off. Other layouts leave it as it was.
                    borderSet.mainCell.enabled = false;
                    continue;
                }
                if ("tblStyleRowBandSize".equalsIgnoreCase(name)) {
                    type = elem.attributeValue("val");
                    if (!HtmlUtils.isNotEmpty(type)) continue;
                    // Band sizes that cannot be parsed become 0.
                    borderSet.rowCount = NumberUtil2.parseInt(type, 0);
                    continue;
                }
                if (!"tblStyleColBandSize".equalsIgnoreCase(name)) continue;
                type = elem.attributeValue("val");
                if (!HtmlUtils.isNotEmpty(type)) continue;
                borderSet.colCount = NumberUtil2.parseInt(type, 0);
            }
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Runs the import on the loader thread, waits for it, then finishes sections, fonts,
     * bookmarks, flags and charts. When isBuildAll is true, only hasTable is recorded.
     */
    private void buildDocument(int pageCount, boolean trimTables) {
        this.hasTable = trimTables;
        if (this.isBuildAll()) {
            return;
        }
        this.buildPosition = pageCount;
        // The loader thread is created only once. A later call reuses it and waits on the same
        // buildDone flag.
        if (this.loaderThread == null) {
            this.loaderThread = new DocumentThread();
            Log.e("processBUild", "processBUild");
            this.loaderThread.start();
        }
        // Wait for the loader thread to finish the import.
        while (!this.buildDone && this.loaderThread.isAlive()) {
            // Polls every 100 ms. An interrupt is swallowed and the wait goes on until buildDone
            // is set or the thread dies.
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException interruptedException) {}
        }
        if (!this.reloading) {
            this.addCellObject(ElementFactory.createContent(this.document, this.propertyParser.contentElement, this.currentPos, this.defaultColor), this.sectionIndex, this.bodyStream);
            ComposeElement task = (ComposeElement)this.bodyStream.getCellObjectForFC(102, 0);
            // The default header and footer ranges are applied only when slot 0 of group 102 is
            // still empty, so ranges the import already created are not overwritten.
            if (task == null) {
                this.setLoadPhase(2);
                this.applyRange(true, 102, 0);
                this.applyRange(true, 102, 1);
                this.applyRange(true, 102, 2);
                this.setLoadPhase(7);
                this.applyRange(false, 103, 0);
                this.applyRange(false, 103, 1);
                this.applyRange(false, 103, 2);
            }
        }
        this.flushShapes();
        this.commentHandler.build();
        if (this.propertyParser.embedFonts) {
            int count = this.propertyParser.embeddedFontNames.size();
            if (count > 0) {
                FontInfo[] infos = new FontInfo[count];
                for (int i = 0; i < count; ++i) {
                    // A font name with no entry in fontCache leaves a null element in the array
                    // passed to registerFonts.
                    infos[i] = this.fontCache.get(this.propertyParser.embeddedFontNames.get(i));
                }
                FontUtil.registerFonts(this.attrLib, infos);
            }
        }
        this.context2.apply(28, this.document, this.context2.openMode);
        if (this.context2.getShapeFactory().getShapeNames() != null && this.context2.getShapeFactory().getShapeNames().size() > 0) {
            this.restoreObjectTypes();
        }
        this.mergeSolidLinks();
        Vector<Bookmark> bookmarkList = this.buildBookmarks();
        this.cellPadding.apply(this.cellObjectHost);
        BookmarkSupport.registerFields(this.fieldList, this.document);
        if (bookmarkList != null && bookmarkList.size() > 0) {
            this.addBookmarks(bookmarkList);
        }
        // Page flag 0 is always stored, with no duplicate added. The list goes into slot 1 of
        // group 50, and flushStyles uses slot 0 and slots from 2 up.
        if (!this.propertyParser.pageFlags.contains(0)) {
            this.propertyParser.pageFlags.add(0);
        }
        this.cellObjectHost.setCellObjectForFC(50, 1, this.propertyParser.pageFlags.toArray());
        // Without trimTables the flags are reset and the offset set to -1. With trimTables they
        // are reapplied while reloading. The lists are numbered below, as the build-all branch does.
        if (this.propertyParser.viewOptions != null) {
            if (!trimTables) {
                BookmarkSupport.clearDirtyFlags(this.cellObjectHost, this.document, this.propertyParser.viewOptions.length);
                BookmarkSupport.resetCaret(this.document, -1L);
            } else if (this.reloading) {
                BookmarkSupport.applyFlags(this.cellObjectHost, this.document, this.propertyParser.viewOptions);
            }
        }
        BookmarkSupport.applyDirtyFlags(this.cellObjectHost, this.document, this.propertyParser.viewOptions, this.flags);
        this.commentHandler.finish();
        // Each chart or SmartArt shape gets leader, text, paragraph and layout attributes before
        // its child fonts are fitted to them.
        if (this.altContentState != null) {
            List<ShapeObject> shapes = this.altContentState.getChartObjects();
            if (shapes != null) {
                int size = shapes.size();
                for (int i = 0; i < size; ++i) {
                    ShapeObject shape = shapes.get(i);
                    SmartArtLayout.setLeaderForChildren(shape);
                    SmartArtLayout.applyDefaultTextAttributes(shape);
                    SmartArtLayout.applyParagraphFlags(shape);
                    SmartArtLayout.applyLayoutAttributes(shape);
                    FontFitter.fitChildren(shape);
                }
            }
        }
    }

    /**
     * Closes the innermost field. popItem runs even when the stack is empty.
     */
    private void popState() {
        if (this.stackDepth > 0) {
            // Reads the top record, which is removed only at the end, so the handlers below still
            // see it as currentField.
            this.currentField = this.elementList.elementAt(--this.stackDepth);
            if (this.currentField.visible && this.isWritable()) {
                if (this.currentField.level == 19 && !BookmarkSupport.isResultlessField(this.currentField.index)) {
                    if (this.currentField.index == 132) {
                        this.applyFormField();
                    } else if (this.currentField.index == 133) {
                        this.parseDropDownField();
                    } else {
                        this.startParagraph();
                    }
                }
                this.currentField.duration = this.bookmarkOffset;
                // Nested fields of code 86 are counted, and the pending state clears only when the
                // count reaches 0 or below.
                if (this.currentField.index == 86) {
                    --this.fieldDepth;
                    if (this.fieldDepth <= 0) {
                        this.hasPendingField = false;
                    }
                } else if (this.currentField.index == 131) {
                    this.parseTextField();
                } else if (this.currentField.index == 134) {
                    this.applyFieldData();
                }
                // Boundary 2 closes the field that applyToken opened with boundary 0.
                this.handleFieldBoundary(2);
                this.popFieldStack();
            } else if (!this.hasPendingField && this.currentField.index == 66) {
                this.popLink();
            } else if (this.currentField.index == 69) {
                this.collectOleLink();
            } else if (this.currentField.index == 62) {
                this.handleFieldCode();
            } else if (this.currentField.index == 107) {
                this.parseMacroButton();
            } else if (this.isIndexField()) {
                this.writeTextRuns();
            }
            this.elementList.removeElementAt(this.stackDepth);
        }
        this.popItem();
    }

    private static final String HYPERLINK_STR = "HYPERLINK ";

    private boolean fieldPending;

    private int counter;

    private Field currentField2;

    private static void parseBorder(Element element, int position, DCellAttr attr) {
        String tag = element.attributeValue("val");
        int blockType;
        if (HtmlUtils.isNotEmpty(tag)) {
            if ("none".equalsIgnoreCase(tag) || "nil".equalsIgnoreCase(tag)) {
                blockType = -2;
            } else {
                blockType = ValueParser.indexOf(BorderTypes.borderNames, tag);
            }
        } else {
            blockType = 0;
        }
        String text = element.attributeValue("sz");
        int value;
        // A missing or unparsable sz, or one outside 1 to 48, falls back to 2, giving a width of
        // 0.25. An sz of 12 gives 1.5.
        if (!HtmlUtils.isNotEmpty(text) || (value = NumberUtil2.parseInt(text, 0)) < 1 || value > 48) {
            value = 2;
        }
        String colorText = element.attributeValue("color");
        Color color;
        if (HtmlUtils.isNotEmpty(colorText)) {
            color = CellAttrUtil.parseColor(colorText);
        } else {
            color = null;
        }
        // A type of -1 leaves attr untouched. "none" and "nil" still set the side's flag, with
        // type -2.
        if (blockType != -1) {
            // border sizes are given in eighths of a point
            if (position == 0) {
                attr.hasTopB = true;
                attr.tbType = blockType;
                attr.tbWidth = value / 8.0F;
                attr.tbColor = color;
            } else if (position == 1) {
                attr.hasLeftB = true;
                attr.lbType = blockType;
                attr.lbWidth = value / 8.0F;
                attr.lbColor = color;
            } else if (position == 2) {
                attr.hasBottomB = true;
                attr.bbType = blockType;
                attr.bbWidth = value / 8.0F;
                attr.bbColor = color;
            } else if (position == 3) {
                attr.hasRightB = true;
                attr.rbType = blockType;
                attr.rbWidth = value / 8.0F;
                attr.rbColor = color;
            } else if (position == 4 || position == 6) {
                attr.hasLTopB = true;
                attr.ltbType = blockType;
                attr.ltbWidth = value / 8.0F;
                attr.ltbColor = color;
            } else if (position == 5 || position == 7) {
                attr.hasRTopB = true;
                attr.rtbType = blockType;
                attr.rtbWidth = value / 8.0F;
                attr.rtbColor = color;
            }
        }
    }

    // Value of a decimal digit or a lowercase hex digit.
    private int hexDigit(char c) {
        // 'W' is 'a' minus 10, so 'c' gives 12 and '7' gives 7.
        return c - (c < 'a' ? '0' : 'W');
    }

    private void linkChildFields() {
        try {
            if (fieldStack.size() > 1) {
                Vector<Field> vector = fieldStack;
                Field field = vector.elementAt(vector.size() - 2);
                ElementRecord record = fieldHandlers.get(field);
                // The enclosing field, second from the top of fieldStack, takes the new field only
                // if it started earlier and its record's duration is still -1. Otherwise
                // currentField2 stays unlinked.
                if (field != null && record != null && currentField.startTime > record.startTime && record.duration == -1L) {
                    if (field.getChild(document) != null) {
                        Field child = field.getChild(document);
                        // Appends at the end of the sibling chain so nested fields keep document
                        // order.
                        while (child.getNextField(document) != null) {
                            child = child.getNextField(document);
                        }
                        child.setNextField(currentField2);
                        currentField2.setPreField(child);
                        return;
                    }
                    field.setChild(currentField2);
                    currentField2.setParent(field);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    public static void parseBorders(Element element, DCellAttr attr, boolean tableState) {
        List children = element.content();
        if (children != null) {
            int size = children.size();
            for (int i = 0; i < size; i++) {
                Node childNode = (Node) children.get(i);
                // Only element children are read; text and other nodes are skipped.
                if (childNode.getNodeType() == 1) {
                    String trim = childNode.getName();
                    Element childElement = (Element) childNode;
                    if ("top".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 0, attr);
                    } else if ("left".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 1, attr);
                    } else if ("bottom".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 2, attr);
                    } else if ("right".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 3, attr);
                    } else if (tableState && "insideH".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 4, attr);
                    } else if (tableState && "insideV".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 5, attr);
                    } else if (!tableState && "tl2br".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 6, attr);
                    } else if (!tableState && "tr2bl".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 7, attr);
                    }
                }
            }
        }
    }

    private void popFieldStack() {
        int size = fieldStack.size();
        // Popping an empty stack does nothing.
        if (size > 0) {
            fieldStack.removeElementAt(size - 1);
        }
    }

    private void finishInstruction() {
        if (stackDepth > 0) {
            ElementRecord record = elementList.elementAt(stackDepth - 1);
            currentField = record;
            int recordType = record.index;
            // Records of types 132 and 133 are not closed here.
            if (recordType != 132 && recordType != 133) {
                record.level = 20;
                record.endTime = bookmarkOffset;
                // Only a visible field in a writable document gets a boundary. A type-66 record
                // with no pending field is parsed as a hyperlink instead.
                if (record.visible && isWritable()) {
                    handleFieldBoundary(1);
                } else if (!hasPendingField && currentField.index == 66) {
                    parseHyperlink();
                }
            }
        }
    }

    void processText(String str) {
        try {
            if (HtmlUtils.isNotEmpty(str)) {
                // Level 19 collects instruction text into currentField.text; level 20 marks the
                // result part.
                if (currentField != null && currentField.enabled && currentField.level == 19) {
                    currentField.text = currentField.text.concat(str);
                    // A hidden field re-runs applyToken on the whole accumulated instruction each
                    // time a piece arrives.
                    if (!currentField.visible) {
                        applyToken(currentField.text);
                    }
                    // Until the field is visible and writable, pieces are queued in names, with
                    // their attribute set at the same index in attributeSets. They are written in
                    // order before the next piece that is written, then both lists are cleared.
                    if (!currentField.visible || !isWritable()) {
                        currentField.names.add(str);
                        currentField.attributeSets.add(currentAttrs);
                        return;
                    }
                    int previousListSize = currentField.names.size();
                    if (previousListSize > 0) {
                        for (int i = 0; i < previousListSize; i++) {
                            ESimpleAttributeSet set = currentField.attributeSets.elementAt(i);
                            markField(set, 0);
                            appendText(set, currentField.names.elementAt(i));
                        }
                        currentField.names.removeAllElements();
                        currentField.attributeSets.removeAllElements();
                    }
                    // Every piece of a type-86 instruction sets hasPendingField and adds one to
                    // fieldDepth.
                    if (currentField.index == 86) {
                        hasPendingField = true;
                        fieldDepth++;
                    }
                    markField(currentAttrs, 0);
                    appendText(currentAttrs, str);
                } else if (currentField != null && currentField.level == 20) {
                    if (currentField.visible && isWritable()) {
                        markField(currentAttrs, 1);
                        if (hasPendingField) {
                            int fieldType = currentField.index;
                            // While a field is pending, result text of types 66, 71 and 73 loses
                            // attribute -307 when its based style has ID 85.
                            if ((fieldType == 66 || fieldType == 71 || fieldType == 73) && AttributeUtil.hasAttribute(currentAttrs, -307, document)) {
                                short[] nameArray = attrBuilder.getStyle(attrBuilder.getBasedStyle(currentAttrs));
                                if (nameArray != null && attrBuilder.getStyleID(nameArray) == 85) {
                                    currentAttrs.removeAttribute(-307);
                                }
                            }
                        }
                    }
                    int targetIndex = currentField.index;
                    // Types 107, 62, 132 and 133 drop their result text.
                    if (!(targetIndex == 107 || targetIndex == 62 || targetIndex == 132 || targetIndex == 133)) {
                        appendText(currentAttrs, str);
                    }
                } else {
                    appendText(currentAttrs, str);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void popItem() {
        ElementRecord topRecord = null;
        if (stackDepth > 0) {
            topRecord = elementList.elementAt(stackDepth - 1);
        }
        // currentField becomes null when stackDepth is 0.
        currentField = topRecord;
    }

    private void parseFieldInstr(Element element) {
        try {
            String token = element.attributeValue("instr");
            if (token != null && token.length() != 0) {
                ESimpleAttributeSet previous = currentAttrs.copyAttributes();
                pushState(false);
                currentField.startTime = bookmarkOffset;
                // If the token is accepted and the document is writable, the instruction is
                // written at once and the children become the field result. Otherwise the token is
                // only kept as text.
                if (applyToken(token) && isWritable()) {
                    ESimpleAttributeSet snapshot = previous.copyAttributes();
                    currentAttrs = snapshot;
                    markField(snapshot, 0);
                    appendText(currentAttrs, token);
                    currentField.level = 20;
                    currentField.endTime = bookmarkOffset;
                    currentAttrs = previous.copyAttributes();
                    handleFieldBoundary(1);
                } else {
                    currentField.text = token;
                }
                // Children start from a copy, so their run properties do not carry past the field.
                // previous is restored before popState.
                currentAttrs = previous.copyAttributes();
                readElements(element);
                currentAttrs = previous;
                popState();
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void mergeSolidLinks() {
        if (altContentState != null) {
            Hashtable<String, ShapeObject> namedParts = altContentState.getNamedParts();
            Hashtable<String, ShapeObject> namedObjects = altContentState.getNamedObjects();
            Enumeration<String> enumeration = null;
            if (namedObjects != null) {
                enumeration = namedObjects.keys();
            }
            if (!(enumeration == null || namedParts == null)) {
                while (enumeration.hasMoreElements()) {
                    String key = enumeration.nextElement();
                    ShapeObject shapeObject = namedObjects.get(key);
                    ShapeObject shapeObject2 = namedParts.get(key);
                    // Links shapes that share a key. The entry from getNamedObjects comes before
                    // the one from getNamedParts, and only when the latter holds a
                    // TextObjectEditor.
                    if (!(shapeObject == null || shapeObject2 == null || shapeObject2.getDataByPointer() == null || !(shapeObject2.getDataByPointer() instanceof TextObjectEditor))) {
                        shapeObject.setNextSolidInLink(shapeObject2);
                        shapeObject2.setPreSolidInLink(shapeObject);
                    }
                }
                // Both tables are cleared only when both exist; idMap is cleared in any case.
                namedParts.clear();
                namedObjects.clear();
            }
            Hashtable<Integer, String> idMap = altContentState.getIdMap();
            if (idMap != null) {
                idMap.clear();
            }
        }
    }

    /**
     * A link of the text of sheet: type 1 is a link to a bookmark ("_Top" the document start; other
     * names starting with "_" are hidden bookmarks), other types an address; tip is its tip text.
     */
    public static HyperLink newHyperlink(DoorsSheet sheet, int linkType, String path, String tip) {
        HyperLink hyperLink = new HyperLink();
        hyperLink.setSheet(sheet);
        hyperLink.setWPSheetID(sheet.getID());
        // Only type 1 links are treated as bookmark targets, and the path must not be null for
        // them.
        if (linkType == 1) {
            // _Top points to the start of the document, so the displayed path is replaced by the
            // top-of-document label.
            if (path.equalsIgnoreCase("_Top")) {
                hyperLink.setWPTarget(0);
                hyperLink.setWPType(0);
                hyperLink.setWPBookmarkName(path);
                path = DocumentLabels.topDocument;
            } else if (path.startsWith("_")) {
                hyperLink.setWPTarget(1);
                hyperLink.setWPType(1);
                hyperLink.setWPBookmarkName(path);
                path = path.substring(1);
            } else {
                hyperLink.setWPTarget(2);
                hyperLink.setWPType(2);
                hyperLink.setWPBookmarkName(path);
            }
            hyperLink.setHyperlinkType(1);
        }
        hyperLink.setHyperlink(linkType, path);
        if (tip != null && tip.length() > 0) {
            hyperLink.setTipText(tip);
        }
        // Only links that are not bookmark links are marked editable.
        if (linkType != 1) {
            hyperLink.setIsEditable(true);
        }
        hyperLink.setIsTextFieldEditable(true);
        return hyperLink;
    }

    /**
     * Opens a hyperlink over the text that follows (newHyperlink). The link is stored in column 30
     * of the aux sheet and pushed on hyperLinks with its index, which popLink takes off again.
     */
    private void setHyperlink(int linkType, String path, String tip) {
        hyperLink = newHyperlink(bodyStream, linkType, path, tip);
        // The link goes into the next free column of row 30. Its index is added to linkIndex at
        // the same position as the link in hyperLinks.
        currentLinkIndex = cellObjectHost.getColumnCount(30);
        cellObjectHost.setCellObjectForFC(30, currentLinkIndex, hyperLink);
        hyperLinks.add(hyperLink);
        linkIndex.add(currentLinkIndex);
    }

    /**
     * hyperLinks and linkIndex are parallel stacks, and after a pop the previous entry becomes
     * current. When the stack empties, hyperLink is null and currentLinkIndex keeps its old value.
     */
    private void popLink() {
        hyperLink = null;
        int size = hyperLinks.size();
        if (size > 0) {
            hyperLinks.removeElementAt(size - 1);
            linkIndex.remove(size - 1);
            if (size - 1 > 0) {
                hyperLink = hyperLinks.elementAt(size - 2);
                currentLinkIndex = linkIndex.get((size - 1) - 1);
            }
        }
    }

    // Splits a HYPERLINK field instruction into its target and its screen tip.
    private void parseHyperlink() {
        try {
            String str = currentField.text.trim();
            if (str.toUpperCase().indexOf(HYPERLINK_STR) < 0) {
                return;
            }
            // 10 is the length of HYPERLINK_STR, so this drops the keyword and its space.
            String substring = str.substring(10).trim();
            int status = 0;
            String trim = "";
            if (substring.toUpperCase().endsWith("\\* MERGEFORMAT")) {
                if (substring.length() <= 16) {
                    return;
                }
                // 14 is the length of "\* MERGEFORMAT". The length check above leaves at least 3
                // characters, which the check below also requires.
                substring = substring.substring(0, substring.length() - 14).trim();
            }
            if (substring.length() < 3) {
                return;
            }
            int tipSwitch = substring.indexOf("\\o");
            // \o counts only as a separate switch, after a space. Everything after it becomes the
            // tip, and the target is only what precedes it, so \t and \s are searched in the
            // target alone.
            if (tipSwitch > 0 && substring.charAt(tipSwitch - 1) == ' ') {
                trim = substring.substring(tipSwitch + 2, substring.length()).trim();
                if (trim.length() > 0) {
                    if (trim.startsWith("\"")) {
                        trim = trim.substring(1);
                    }
                    int length = trim.length();
                    if (length >= 3) {
                        StringBuffer stringBuffer = new StringBuffer();
                        char[] charArray = trim.toCharArray();
                        int length2 = charArray.length;
                        // Drops the backslash of \", \\ and \' and any closing quote, so a \"b\"
                        // c" becomes a "b" c. The last character is added inside the loop only
                        // when it is not a quote.
                        for (int i = 0; i < length2 - 1; i++) {
                            if (charArray[i] == '\\' && (charArray[i + 1] == '\"' || charArray[i + 1] == '\\' || charArray[i + 1] == '\'')) {
                                i++;
                            }
                            stringBuffer.append(charArray[i]);
                            if (i == length2 - 2 && charArray[length2 - 1] != '\"') {
                                stringBuffer.append(charArray[length2 - 1]);
                            }
                        }
                        trim = stringBuffer.toString();
                    } else if (trim.endsWith("\"")) {
                        trim = trim.substring(0, length - 1);
                    }
                }
                substring = substring.substring(0, tipSwitch).trim();
            }
            int targetSwitch = substring.indexOf("\\t ");
            if (targetSwitch >= 0) {
                substring = substring.substring(0, targetSwitch).trim();
            }
            int screenTipSwitch = substring.indexOf("\\s");
            if (screenTipSwitch >= 0) {
                substring = substring.substring(0, screenTipSwitch).trim();
            }
            boolean isLocal = false;
            // A \l target gets status 1 and is cut at its first quote or space. OLE_LINK names are
            // also kept in oleLinks.
            if (substring.startsWith("\\l")) {
                substring = substring.substring(2).trim();
                isLocal = true;
            }
            if (substring.startsWith("\"")) {
                substring = substring.substring(1).trim();
            }
            if (substring.endsWith("\"")) {
                substring = substring.substring(0, substring.length() - 1).trim();
            }
            if (isLocal) {
                status = 1;
                int quoteIndex = substring.indexOf("\"");
                if (quoteIndex > 0) {
                    substring = substring.substring(0, quoteIndex).trim();
                }
                int spaceIndex = substring.indexOf(" ");
                if (spaceIndex > 0) {
                    substring = substring.substring(0, spaceIndex).trim();
                }
                if (substring.toUpperCase().startsWith("OLE_LINK")) {
                    oleLinks.addElement(substring);
                }
            } else if (substring.indexOf("mailto:") >= 0) {
                status = 3;
            } else {
                if (substring.endsWith("\"")) {
                    substring = substring.substring(0, substring.length() - 1).trim();
                }
                String lowerCase = substring.toLowerCase();
                // Removes the six-character file:/ or file:\ prefix.
                if (lowerCase.startsWith("file:/") || lowerCase.startsWith("file:\\")) {
                    substring = substring.substring(6);
                } else if (lowerCase.indexOf(92) >= 0 && !lowerCase.startsWith("http://")) {
                    // collapse doubled backslashes in local paths
                    StringBuffer stringBuffer2 = new StringBuffer();
                    char[] charArray2 = substring.toCharArray();
                    int length3 = charArray2.length;
                    for (int i2 = 0; i2 < length3 - 1; i2++) {
                        stringBuffer2.append(charArray2[i2]);
                        if (!(charArray2[i2] == '\\' && charArray2[i2 + 1] == '\\')) {
                            if (i2 == length3 - 2) {
                                stringBuffer2.append(charArray2[length3 - 1]);
                            }
                        } else {
                            i2++;
                        }
                    }
                    substring = stringBuffer2.toString();
                }
            }
            setHyperlink(status, substring, trim);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void insertTabInstruction() {
        String wordSeparator;
        try {
            if (stackDepth > 0) {
                currentField = elementList.elementAt(stackDepth - 1);
                int tabCount = 1;
                // A type-86 field gets \l "n" appended, where n is the type of the paragraph's
                // rightmost tab stop. With no tabset n is 1, and a type of 0 appends nothing. For
                // example, a rightmost type 2 gives \l "2", with a space in front when the text
                // does not end in one.
                if (currentField.index == 86) {
                    wordSeparator = "\\l \"";
                    short[] tabsetArray = attrBuilder.getTabset(attrHolder.baseAttributes);
                    if (tabsetArray != null) {
                        float maxX = -1.0f;
                        int avlCount = AttributeUtil.getTabCount(tabsetArray);
                        for (int i = 0; i < avlCount; i++) {
                            float posX = AttributeUtil.getTabPosition(tabsetArray, i);
                            if (posX > maxX) {
                                tabCount = AttributeUtil.getTabType(tabsetArray, i);
                                maxX = posX;
                            }
                        }
                    }
                    if (tabCount == 0) {
                        return;
                    }
                    if (!currentField.text.endsWith(" ")) {
                        wordSeparator = " " + wordSeparator;
                    }
                    markField(currentAttrs, 0);
                    appendText(currentAttrs, (wordSeparator + String.valueOf(tabCount)) + "\"");
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * s must not be empty, because charAt(0) throws on "".
     */
    private String capitalize(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private void applyFieldData() {
        try {
            FieldHandler fieldHandler = (FieldHandler) document.getHandler(4);
            // The innermost open field is read, not removed; popFieldStack removes it when the
            // field ends.
            Field popField = peekField();
            currentField2 = popField;
            Element elAt = currentField.element;
            if (elAt != null && fieldHandler != null && popField != null) {
                String text = elAt.getText();
                if (HtmlUtils.isNotEmpty(text)) {
                    // The decoded bytes are read as UTF-16LE. Clearing element stops the data from
                    // being applied twice.
                    byte[] bytes = BitFlags.decode(text);
                    if (bytes != null) {
                        fieldHandler.setAddinData(currentField2, new String(bytes, "utf-16le"));
                        currentField.element = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a type-66 field with the given instruction, whose result is read from elAt's
     * children. The order is start boundary, instruction, separator boundary, result, then
     * popState.
     */
    private void addFieldResult(String instruction, Element elAt) {
        ESimpleAttributeSet previous = currentAttrs.copyAttributes();
        pushState(false);
        currentField.startTime = bookmarkOffset;
        currentField.index = 66;
        currentField.visible = true;
        handleFieldBoundary(0);
        currentAttrs = previous.copyAttributes();
        markField(currentAttrs, 0);
        appendText(currentAttrs, instruction);
        currentField.level = 20;
        currentField.endTime = bookmarkOffset;
        currentAttrs = previous.copyAttributes();
        handleFieldBoundary(1);
        currentAttrs = previous.copyAttributes();
        readElements(elAt);
        currentAttrs = previous;
        popState();
    }

    private void applyFormField() {
        try {
            FormFieldHandler formFieldHandler = (FormFieldHandler) document.getHandler(25);
            Field popField = peekField();
            currentField2 = popField;
            Element elAt = currentField.element;
            if (elAt != null && formFieldHandler != null && popField != null) {
                Element nameElement = elAt.element("name");
                if (nameElement != null) {
                    String attributeValue = nameElement.attributeValue("val");
                    formFieldHandler.setFormBookmark(currentField2, attributeValue);
                }
                Element enabledElement = currentField.element.element("enabled");
                boolean checked = true;
                // enabled and calcOnExit default to true when absent or unparsable, because the
                // parse default is -1. Only an explicit 0 turns them off.
                formFieldHandler.setEnabled(currentField2, enabledElement == null || NumberUtil2.parseInt(enabledElement.attributeValue("val"), -1) != 0);
                Element calcOnExitElement = currentField.element.element("calcOnExit");
                formFieldHandler.setCalculateOnExit(currentField2, calcOnExitElement == null || NumberUtil2.parseInt(calcOnExitElement.attributeValue("val"), -1) != 0);
                Element statusElement = currentField.element.element("statusText");
                if (statusElement != null) {
                    formFieldHandler.setHelpText(currentField2, statusElement.attributeValue("val"));
                }
                int size = 10;
                Element checkBox = currentField.element.element("checkBox");
                boolean auto;
                if (checkBox != null) {
                    Element sizeElement = checkBox.element("size");
                    String v;
                    if (sizeElement == null || !HtmlUtils.isNotEmpty(v = sizeElement.attributeValue("val"))) {
                        auto = true;
                    } else {
                        auto = false;
                        // size is halved: 24 gives 12, and an unparsable value gives 10. With no
                        // size the box is auto with 10.
                        size = NumberUtil2.parseInt(v, 20) / 2;
                    }
                    // An explicit checked element wins. Otherwise a default element other than "0"
                    // checks the box, and no default leaves it unchecked.
                    Element checkedElement = checkBox.element("checked");
                    if (checkedElement != null) {
                        if ("0".equals(checkedElement.attributeValue("val"))) {
                            checked = false;
                        }
                    } else {
                        Element defaultElement = checkBox.element("default");
                        if (defaultElement == null) {
                            checked = false;
                        } else if ("0".equals(defaultElement.attributeValue("val"))) {
                            checked = false;
                        }
                    }
                } else {
                    auto = true;
                }
                formFieldHandler.setAuto(currentField2, auto);
                formFieldHandler.setExactlyValue(currentField2, size);
                formFieldHandler.setChecked(currentField2, checked);
                ESimpleAttributeSet previous = currentAttrs.copyAttributes();
                currentField.level = 20;
                currentField.endTime = bookmarkOffset;
                currentAttrs = previous.copyAttributes();
                // Ends the instruction and writes a single space as the result, flagged 1.
                handleFieldBoundary(1);
                ESimpleAttributeSet snapshot = previous.copyAttributes();
                markField(snapshot, 1);
                appendText(snapshot, " ");
                currentAttrs = previous.copyAttributes();
                currentField.element = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseDivSection(String partName) {
        // Only top-level divs elements of the loaded part are read.
        Branch rootElement = context2.readPart(partName);
        if (rootElement != null) {
            List children = rootElement.content();
            if (children != null) {
                int size = children.size();
                for (int i = 0; i < size; i++) {
                    Node node = (Node) children.get(i);
                    if (node.getNodeType() == 1) {
                        Element element = (Element) node;
                        if ("divs".equalsIgnoreCase(element.getName())) {
                            readDivChildren(element, null);
                        }
                    }
                }
            }
        }
    }

    private EditDispatcher attrIndexer;

    private int blockCount;

    private Vector<BasicRange> ranges;

    private IntList auxBuffer2;

    private Vector<String> stringList = new Vector<>();



    private void parseDropDownField() {
        try {
            FormFieldHandler handler = (FormFieldHandler) document.getHandler(25);    // 窗体域控制器
            // 取得Field对象
            Field field = currentField2 = peekField();
            Element element = currentField.element;
            if (element == null || handler == null || field == null) {
                return;
            }
            Element element2;
            Element bookMarkElement = element.element("name");    // 下拉列表窗体书签名
            if (bookMarkElement != null) {
                // 处理WORD中下拉列表字段窗体书签
                String bookmarkName = bookMarkElement.attributeValue("val");
                handler.setFormBookmark(currentField2, bookmarkName);
            }
            boolean enabled;
            Element enabledValElement = currentField.element.element("enabled");    // 是否启用

            if (enabledValElement != null) {
                String enabledVal = enabledValElement.attributeValue("val");
                // The default -1 means a missing or non-numeric val still counts as enabled; only
                // a value parsing to 0 disables. An absent element also means enabled.
                enabled = NumberUtil2.toInt(enabledVal, -1) != 0;
            } else {
                enabled = true;
            }
            // 下拉列表域是否启用
            handler.setEnabled(currentField2, enabled);

            boolean calcExit;
            Element calcExitElement = currentField.element.element("calcOnExit");    // 退出时是否需要计算
            if (calcExitElement != null) {
                String calcOnExit = calcExitElement.attributeValue("val");
                // Same rule as enabled: only a value parsing to 0 turns calculation off.
                calcExit = NumberUtil2.toInt(calcOnExit, -1) != 0;
            } else {
                calcExit = true;
            }
            // 下拉列表域退出时是否计算
            handler.setCalculateOnExit(currentField2, calcExit);

            Element statusElement = currentField.element.element("statusText");    // 帮助文本
            if (statusElement != null) {
                String str = statusElement.attributeValue("val");
                handler.setHelpText(currentField2, str);
            }

            int froResult = 0;
            //处理下拉列表值
            Element ddList = currentField.element.element("ddList");
            Vector<String> items = new Vector<String>();    // 下拉列表项的内容
            if (ddList != null) {

                List nodes = ddList.elements();
                if (nodes != null) {
                    // Children are read in document order. listEntry order becomes item order, and
                    // if several result elements appear the last one wins.
                    for (int i = 0, size = nodes.size(); i < size; i++) {
                        element2 = (Element) nodes.get(i);
                        if (element2 != null) {
                            String nodeName = element2.getName();
                            if ("result".equals(nodeName)) {    // 下拉列表默认选中项的索引
                                String val = element2.attributeValue("val");
                                froResult = NumberUtil2.toInt(val, 0);
                            } else if ("listEntry".equals(nodeName)) {    // 下拉列表项
                                items.addElement(element2.attributeValue("val"));
                            }
                        }
                    }
                }
            }
            int count = items.size();
            // An out-of-range selection falls back to 0; with no items at all the index is still
            // 0.
            if (froResult < 0 || froResult >= count) {
                froResult = 0;
            }
            String[] ddItems = new String[count];
            for (int i = 0; i < count; i++) {
                ddItems[i] = (String) items.elementAt(i);
            }

            // 下拉列表域的当前选中项索引
            handler.setDropDownFormFillingVal(currentField2, froResult);
            // 设置下拉列表域的下拉项内容
            handler.setDropDownItems(currentField2, ddItems);
            ESimpleAttributeSet attrs;
            ESimpleAttributeSet savedAttrs;

            // The attributes are taken as a snapshot before the boundary so they can be restored
            // afterwards.
            savedAttrs = currentAttrs.copyAttributes();
            currentField.level = 20;
            currentField.endTime = bookmarkOffset;
            currentAttrs = savedAttrs.copyAttributes();

            handleFieldBoundary(1);
            // The boundary space is written with a copy flagged with 1, so those flags never reach
            // currentAttrs.
            attrs = savedAttrs.copyAttributes();
            markField(attrs, 1); // 设置属性
            appendText(attrs, " ");

			/* Set back the previous attributes. */
            currentAttrs = savedAttrs.copyAttributes();

            // Clearing the element marks the field as handled; an early return or an exception
            // leaves it set.
            currentField.element = null; // 清空
        } catch (Exception exp) {
            // Errors are only printed, and the handler may already hold part of the settings.
            exp.printStackTrace();
        }
    }

    private void pushAttributes() {
        // keep the old ones
        attrList.addElement(currentAttrs);
        // continue with a copy
        currentAttrs = currentAttrs.copyAttributes();
    }

    private void appendDelimiter(int which) {
        // 0 gives "{", 1 gives "|", and any other value gives "}".
        String delimiter = (which == 0) ? "{" : ((which == 1) ? "|" : "}");

        // Delimiters are written with flag 0, unlike the flag 1 used for the drop-down placeholder
        // space.
        markField(currentAttrs, 0);
        appendText(currentAttrs, delimiter);
    }

    private void parseTextField() {
        try {
            FormFieldHandler handler = (FormFieldHandler) document.getHandler(25);    // 窗体域控制器
            // 取得Field对象
            Field field = currentField2 = peekField();
            Element element = currentField.element;
            if (element == null || handler == null || field == null) {
                return;
            }
            Element bookMarkElement = element.element("name");    // 文本框窗体书签名
            if (bookMarkElement != null) {
                // 处理WORD中文本框字段窗体书签
                String bookmarkName = bookMarkElement.attributeValue("val");
                handler.setFormBookmark(currentField2, bookmarkName);
            }
            boolean enabled;
            Element enabledValElement = currentField.element.element("enabled");    // 是否启用

            if (enabledValElement != null) {
                String enabledVal = enabledValElement.attributeValue("val");
                // Only a value parsing to 0 disables; missing, blank or non-numeric values leave
                // the field enabled.
                enabled = NumberUtil2.toInt(enabledVal, -1) != 0;
            } else {
                enabled = true;
            }
            // 文本框域是否启用
            handler.setEnabled(currentField2, enabled);

            boolean calcExit;
            Element calcExitElement = currentField.element.element("calcOnExit");    // 退出时是否需要计算
            if (calcExitElement != null) {
                String calcOnExit = calcExitElement.attributeValue("val");
                calcExit = NumberUtil2.toInt(calcOnExit, -1) != 0;
            } else {
                calcExit = true;
            }
            // 文本框域退出时是否计算
            handler.setCalculateOnExit(currentField2, calcExit);

            Element statusElement = currentField.element.element("statusText");    // 帮助文本
            if (statusElement != null) {
                String str = statusElement.attributeValue("val");
                handler.setHelpText(currentField2, str);
            }
            int type = 0;    // 文本框输入类型
            // Without a maxLength element the length is unlimited; an element with a non-numeric
            // val gives 0.
            int maxLength = Integer.MAX_VALUE;
            //处理文本框值
            Element textInputElement = currentField.element.element("textInput");    // 文本框

            if (textInputElement != null) {
                Element typeElement = textInputElement.element("type");    // 输入类型
                if (typeElement != null) {
                    String inputType = typeElement.attributeValue("val");
                    if ("number".equals(inputType)) {
                        // 数字类型
                        type = 1;
                    } else if ("date".equals(inputType)) {
                        // 日期类型
                        type = 2;
                    } else if ("currentDate".equals(inputType)) {
                        // 当前日期类型
                        type = 3;
                    } else if ("currentTime".equals(inputType)) {
                        // 当前时间类型
                        type = 4;
                    } else if ("calculated".equals(inputType)) {
                        // 计算类型
                        type = 5;
                    } else {
                        // Unknown type strings fall back to the plain text type 0.
                        type = 0;
                    }
                } else {
                    // 文本框通用类型
                    type = 0;
                }

                Element defaultElement = textInputElement.element("default");    // 默认值
                if (defaultElement != null) {
                    String defStr = defaultElement.attributeValue("val");    // 文本框默认值
                    handler.setDefaultText(currentField2, defStr);
                }

                Element maxLengthElement = textInputElement.element("maxLength");    // 最大长度
                if (maxLengthElement != null) {
                    String maxLenStr = maxLengthElement.attributeValue("val");    // 最大长度
                    maxLength = NumberUtil2.toInt(maxLenStr, 0);
                }

                Element formatElement = textInputElement.element("format");    // 格式

                if (formatElement != null) {
                    String formatStr = formatElement.attributeValue("val");    // 格式
                    // The type must be resolved before this call, because the format string is
                    // interpreted per input type.
                    int format = BookmarkSupport.parseTextFormFormat(type, formatStr);
                    handler.setTextFormFormat(currentField2, format);
                } else {
                    // -1 is set only when textInput exists without a format; with no textInput at
                    // all the format is never set.
                    handler.setTextFormFormat(currentField2, -1);
                }

            }

            // Type and length are set even without textInput, as 0 and Integer.MAX_VALUE.
            handler.setFormType(currentField2, type);
            handler.setMaxLen(currentField2, maxLength);

            // Clearing the element marks the field as handled; an early return or an exception
            // leaves it set.
            currentField.element = null; // 清空
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void flushBuffer() {
        // This records the current helper offset as the next entry in lengths.
        lengths.add(propertyParser.offset);
    }

    /**
     * Drops references and empties the working lists, after which methods that use them hit null.
     * fontCache, attrList, linkIndex, hyperLinks and stringList are left as they are. The null
     * checks let this run more than once.
     */
    private void release() {
        workBook = null;
        attrIndexer = null;
        cellAttr = null;
        sheet = null;
        auxSheet = null;
        if (bufferList != null) {
            bufferList.clear();
            bufferList = null;
        }
        if (auxBuffer != null) {
            auxBuffer.clear();
            auxBuffer = null;
        }
        if (sheets != null) {
            sheets.clear();
            sheets = null;
        }
        if (colSet != null) {
            colSet.clear();
            colSet = null;
        }
        if (rangeGroups != null) {
            rangeGroups.clear();
            rangeGroups = null;
        }
        if (cellAttrs != null) {
            cellAttrs.clear();
            cellAttrs = null;
        }
        if (ranges != null) {
            ranges.clear();
            ranges = null;
        }
        if (auxBuffer2 != null) {
            auxBuffer2.clear();
            auxBuffer2 = null;
        }
        if (bufferStack != null) {
            bufferStack.clear();
            bufferStack = null;
        }
        if (boolList != null) {
            boolList.clear();
            boolList = null;
        }
        if (rangeSet != null) {
            rangeSet.clear();
            rangeSet = null;
        }
        if (borderList != null) {
            borderList.clear();
            borderList = null;
        }
        if (paragraphs != null) {
            paragraphs.clear();
            paragraphs = null;
        }
        if (borders != null) {
            borders.clear();
            borders = null;
        }
        if (boldStates != null) {
            boldStates.clear();
            boldStates = null;
        }
        if (flagsS != null) {
            flagsS.clear();
            flagsS = null;
        }
    }

    /**
     * 处理字体表中的font元素，解析字体信息并放入字体缓存
     *
     * @param element font元素
     */
    /** Reads the font table part: each w:font of the fonts root goes to parseFontElement. */
    private void readFontTable(String fontPath) {
        try {
            Element fontsRoot = context2.readPart(fontPath);
            // A part whose root is not fonts is ignored. Errors are logged, and fonts read before
            // the error are kept.
            if (!"fonts".equalsIgnoreCase(fontsRoot.getName())) return;
            List<?> children = fontsRoot.content();
            if (children == null) return;
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Node child = (Node) children.get(i);
                String tag = child.getName();
                if (child.getNodeType() != Node.ELEMENT_NODE) continue;
                if (!"font".equalsIgnoreCase(tag)) continue;
                parseFontElement((Element) child);
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void parseFontElement(final Element element) {
        try {
            String tmp = element.attributeValue("name", false);
            if (!HtmlUtils.isNotEmpty(tmp)) {
                // A font without a usable name attribute is skipped entirely.
                return;
            }
            String fontName = capitalize(tmp);
            String actualName = fontName;
            byte[] panose = new byte[10];
            byte family = 0;
            byte charset = 0;
            byte[] sig = null;
            List nodes = element.content();
            if (nodes == null) {
                return;
            }
            for (int i = 0, j = nodes.size(); i < j; i++) {
                Node node = (Node) nodes.get(i);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String tagname = node.getName();
                Element element2 = (Element) node;
                if ("altName".equalsIgnoreCase(tagname)) {
                    // Alternate name.
                    tmp = element2.attributeValue("val", false);
                    if (HtmlUtils.isNotEmpty(tmp)) {
                        // A non-blank altName only changes actualName; the cache key stays the
                        // capitalized name attribute.
                        actualName = tmp;
                    }
                } else if ("panose1".equalsIgnoreCase(tagname)) {
                    tmp = element2.attributeValue("val", false);
                    if (HtmlUtils.isNotEmpty(tmp)) {
                        // Two hex digits per panose byte.
                        tmp = tmp.toLowerCase();
                        for (int k = 0; k < 10; k++) {
                            // Each panose byte comes from two hex digits, high nibble first, so
                            // the value needs at least 20 characters. For example, "1a" gives (1
                            // << 4) | 10 = 26. A shorter value throws inside charAt, the outer
                            // catch runs, and the font is not cached.
                            panose[k] = (byte) ((hexDigit(tmp.charAt(k * 2)) << 4) | hexDigit(tmp.charAt(k * 2 + 1)));
                        }
                    }
                } else if ("charset".equalsIgnoreCase(tagname)) {
                    tmp = element2.attributeValue("val", false);
                    if (HtmlUtils.isNotEmpty(tmp)) {
                        // The value is read as hex through the "0x" prefix, and the cast keeps
                        // only the low 8 bits.
                        charset = (byte) CellAttrUtil.parseNumber(("0x" + tmp), 0);    // Charset: 0x??
                    }
                } else if ("family".equalsIgnoreCase(tagname)) {
                    tmp = element2.attributeValue("val", false);
                    if (HtmlUtils.isNotEmpty(tmp)) {
                        family = getFontFamily(tmp);
                    }
                } else if ("sig".equalsIgnoreCase(tagname)) {
                    // 1. charset
                    sig = new byte[1 + 2 * 12];
                    // This takes the charset read so far, so a charset element placed after sig in
                    // the XML leaves 0 here.
                    sig[0] = charset;
                    // 2. usb0
                    tmp = element2.attributeValue("usb0", false);
                    if (HtmlUtils.isNotEmpty(tmp)) {
                        int rng = CellAttrUtil.parseNumber("0x" + tmp, 0);
                        // For example, usb0 "00000287" gives bytes 00 00 02 87 in slots 1 to 4. An
                        // absent or blank attribute leaves its four bytes at 0; the same holds for
                        // the later fields.
                        sig[1] = (byte) ((rng >> 24) & 0xff);
                        sig[2] = (byte) ((rng >> 16) & 0xff);
                        sig[3] = (byte) ((rng >> 8) & 0xff);
                        sig[4] = (byte) (rng & 0xff);

                    }
                    // 3. usb1
                    tmp = element2.attributeValue("usb1", false);
                    if (HtmlUtils.isNotEmpty(tmp)) {
                        int rng = CellAttrUtil.parseNumber("0x" + tmp, 0);
                        sig[5] = (byte) ((rng >> 24) & 0xff);
                        sig[6] = (byte) ((rng >> 16) & 0xff);
                        sig[7] = (byte) ((rng >> 8) & 0xff);
                        sig[8] = (byte) (rng & 0xff);
                    }
                    // 4. usb2
                    tmp = element2.attributeValue("usb2", false);
                    if (HtmlUtils.isNotEmpty(tmp)) {
                        int rng = CellAttrUtil.parseNumber("0x" + tmp, 0);
                        sig[9] = (byte) ((rng >> 24) & 0xff);
                        sig[10] = (byte) ((rng >> 16) & 0xff);
                        sig[11] = (byte) ((rng >> 8) & 0xff);
                        sig[12] = (byte) (rng & 0xff);
                    }
                    // 5. usb3
                    tmp = element2.attributeValue("usb3", false);
                    if (HtmlUtils.isNotEmpty(tmp)) {
                        int rng = CellAttrUtil.parseNumber("0x" + tmp, 0);
                        sig[13] = (byte) ((rng >> 24) & 0xff);
                        sig[14] = (byte) ((rng >> 16) & 0xff);
                        sig[15] = (byte) ((rng >> 8) & 0xff);
                        sig[16] = (byte) (rng & 0xff);
                    }
                    // 6. csb0
                    tmp = element2.attributeValue("csb0", false);
                    if (HtmlUtils.isNotEmpty(tmp)) {
                        int rng = CellAttrUtil.parseNumber("0x" + tmp, 0);
                        sig[17] = (byte) ((rng >> 24) & 0xff);
                        sig[18] = (byte) ((rng >> 16) & 0xff);
                        sig[19] = (byte) ((rng >> 8) & 0xff);
                        sig[20] = (byte) (rng & 0xff);
                    }
                    // 7. csb1
                    tmp = element2.attributeValue("csb1", false);
                    if (HtmlUtils.isNotEmpty(tmp)) {
                        int rng = CellAttrUtil.parseNumber("0x" + tmp, 0);
                        sig[21] = (byte) ((rng >> 24) & 0xff);
                        sig[22] = (byte) ((rng >> 16) & 0xff);
                        sig[23] = (byte) ((rng >> 8) & 0xff);
                        sig[24] = (byte) (rng & 0xff);
                    }
                }
            }
            if (sig == null) {
                // Without a sig element the signature is a single byte holding the charset.
                sig = new byte[]{charset};
            }
            // To put the font info into the list.
            if (!fontCache.containsKey(fontName)) {
                propertyParser.fontAdded = true;
                fontCache.put(fontName, new FontInfo(panose, fontName, family, actualName, sig));
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

	private SheetHelper sheetHelper;

	private int tableDepth;

	private LayoutLimits fontMap;

	protected long offset;

	private boolean choiceHandled;

	private boolean rowPending;

	protected PropertyParser propertyParser;

	private Hashtable<String, FontInfo> fontTable = new Hashtable<String, FontInfo>();

	private IntList rowEnds = new IntList();

	private IntList cellEnds = new IntList();

	private Vector<IntList> nestedLists = new Vector<IntList>();

	/**
	 * Equal to 5L << 60.
	 */
	protected long secondaryBaseOffset = 5764607523034234880L;

	private Hashtable<String, Long> namedOffsets = new Hashtable<String, Long>();

	private Hashtable<String, Integer> namedIndexes = new Hashtable<String, Integer>();

	/**
	 * Equal to 1L << 60.
	 */
	protected long primaryBaseOffset = 1152921504606846976L;

	protected int noteIndex = 111;

	private String docName;

	private boolean loadFinished;

	/**
	 * Returns 0 for null or empty text.
	 */
	private int countChar(char target, String text)
	{
		if(text == null || text.length() == 0)
			return 0;
		int len = text.length();
		int i = 0;
		int sum = 0;
		for(; i < len; ++i)
		{
			if(target == text.charAt(i))
				++sum;
		}
		return sum;
	}

	// Turns a MACROBUTTON field into a CUSTOM field whose result is the button's display text.
	private void parseMacroButton()
	{
		try
		{
			int size = this.currentField.names.size();
			if(size > 0)
			{
				String instr = "";
				for(int i = 0; i < size; i++)
				{
					instr = instr + this.currentField.names.elementAt(i);
				}
				int start = instr.toUpperCase().indexOf("MACROBUTTON");
				if(start >= 0)
				{
					// Skip the 11 characters of "MACROBUTTON". For the instruction "MACROBUTTON
					// Go Click here", start becomes 11, spaces is 2, nameStart is 13 and nameEnd
					// is 15, which is the offset just past "Go".
					start += 11;
					String rest = instr.substring(start);
					int spaces = 0;
					while(spaces < rest.length() && rest.charAt(spaces) == ' ')
					{
						spaces++;
					}
					int nameStart = start + spaces;
					String trimmed = rest.trim();
					int spaceIdx = trimmed.indexOf(" ");
					int nameEnd;
					if(spaceIdx < 0)
						nameEnd = nameStart + trimmed.length();
					else
						nameEnd = nameStart + spaceIdx;

					ESimpleAttributeSet textAttrs = null;
					StringBuffer buffer = new StringBuffer();
					int total = 0;
					boolean first = true;
					// The pieces are walked again with a running total of their lengths. The first
					// piece that crosses nameEnd gives only its part after the macro name. Every
					// later piece is appended whole.
					for(int i = 0; i < size; i++)
					{
						String piece = this.currentField.names.elementAt(i);
						total += piece.length();
						if(total > nameEnd)
						{
							if(first)
							{
								// count is at least 1 here, because total > nameEnd. In the
								// example above, a single 26-character piece gives count 11, the
								// tail " Click here" and the text "Click here".
								int count = total - nameEnd;
								String tail = piece.substring(piece.length() - count);
								int skip = 0;
								// Stops at count, so a tail made only of spaces gives an empty
								// text instead of reading past the end.
								while(tail.charAt(skip) == ' ' && ++skip < count)
								{
								}
								String text = tail.substring(skip).trim();
								if(text.toUpperCase().startsWith("\\* MERGEFORMAT"))
									text = text.substring(14).trim();
								if(text.length() > 0)
								{
									textAttrs = this.currentField.attributeSets.elementAt(i);
									buffer.append(text);
								}
								first = false;
							}
							else
							{
								if(piece.toUpperCase().startsWith("\\* MERGEFORMAT"))
									piece = piece.substring(14).trim();
								if(piece.length() > 0)
								{
									textAttrs = this.currentField.attributeSets.elementAt(i);
									buffer.append(piece);
								}
							}
						}
					}
					// textAttrs ends up as the attribute set of the last non-empty piece appended,
					// and that set formats the whole result.
					if(buffer.length() > 0 && textAttrs != null)
					{
						// Each field part gets its own copy of the saved attributes, so markField
						// does not leak field or hidden flags into text that follows. currentAttrs
						// is restored at the end.
						ESimpleAttributeSet saved = currentAttrs.copyAttributes();
						ElementRecord rec = this.currentField;
						// Field begin (19), separator (20) and end are emitted in that order. Each
						// record offset is taken before its field character is inserted.
						rec.level = 19;
						rec.startTime = bookmarkOffset;
						rec.index = 126;
						handleFieldBoundary(0);
						markField(currentAttrs = saved.copyAttributes(), 0);
						String code = "CUSTOM \"" + buffer.toString() + "\" \\* MERGEFORMAT";
						appendText(currentAttrs, code);
						rec = this.currentField;
						rec.level = 20;
						rec.endTime = bookmarkOffset;
						currentAttrs = saved.copyAttributes();
						handleFieldBoundary(1);
						markField(textAttrs, 1);
						appendText(textAttrs, buffer.toString());
						this.currentField.duration = bookmarkOffset;
						currentAttrs = saved.copyAttributes();
						handleFieldBoundary(2);
						popFieldStack();
						currentAttrs = saved;
					}
				}
			}
		}
		catch(Exception e)
		{
			FcShapeLayout.logException(e);
		}
	}

	// Appends text to the ruby hint (mode 1) or to the ruby base (mode 2).
	private void appendRubyText(ESimpleAttributeSet attrs, String text)
	{
		TextRunAttr ruby = context;
		int mode = ruby.mode;
		if(mode == 1)
		{
			String hint = ruby.hint;
			if(hint == null)
			{
				ruby.hint = text;
				ruby.attrs = attrs;
			}
			else
				ruby.hint = hint.concat(text);
		}
		else if(mode == 2)
		{
			String value = ruby.value;
			if(value == null)
			{
				ruby.value = text;
				ruby.paraAttrs = attrs;
			}
			else
				ruby.value = value.concat(text);
		}
	}

	/**
	 * Returns null when no field is open.
	 */
	private Field peekField()
	{
		int size = fieldStack.size();
		if(size > 0)
			return fieldStack.elementAt(size - 1);
		return null;
	}

	/**
	 * Matches case-insensitively. An unknown or null family gives 0.
	 */
	public static byte getFontFamily(String family)
	{
		if("roman".equalsIgnoreCase(family))
			return 1;
		if("swiss".equalsIgnoreCase(family))
			return 2;
		if("modern".equalsIgnoreCase(family))
			return 3;
		if("script".equalsIgnoreCase(family))
			return 4;
		if("decorative".equalsIgnoreCase(family))
			return 5;
		return 0;
	}

	private void parseRowProperties(Element element, CellAttrHolder row)
	{
		List list = element.content();
		if(list != null)
		{
			int size = list.size();
			for(int i = 0; i < size; i++)
			{
				Node node = (Node)list.get(i);
				// Type 1 is an element node. Text and other nodes are skipped.
				if(node.getNodeType() == 1)
				{
					String name = node.getName();
					Element child = (Element)node;
					if("trPr".equalsIgnoreCase(name))
						readRowFlags(child, row);
					else if("tcPr".equalsIgnoreCase(name))
						parseCellProperties(child, row.wrapAttr);
				}
			}
		}
	}

	/**
	 * Layout, painting, undo, events and all other interactive features are switched off, so edits
	 * made during import only change the model.
	 */
	private void createLayout()
	{
		editView = new LayoutEngine();
		editView.bindDocument(document, docContext, bodyStream.getID(), 0);
		editView.setLayoutEnabled(false);
		editView.setPaintEnabled(false);
		editView.setUndoEnabled(false);
		editView.setEventsEnabled(false);
		editView.setSpellCheckEnabled(false);
		editView.setAutoFormatEnabled(false);
		editView.setTrackChanges(false);
		editView.setNotifyEnabled(false);
		editView.setCaretEnabled(false);
		editView.setScrollEnabled(false);
		editView.setSelectionEnabled(false);
	}

	// Maps the hash code of a name to an internal token id; 4094 if the name is not known.
	public static int mapTokenCode(int stringHash)
	{
		// Only the hash is compared, so any string with the same hash maps to the same id. Names
		// that differ only in a last character that is one apart have hashes that are one apart,
		// which is why the cases run in steps of 1. Ids 92, 93 and 105 are never returned.
		switch(stringHash)
		{
			case -1955878649:
				return 0;
			case -209712749:
				return 1;
			case -209712748:
				return 2;
			case -209712747:
				return 3;
			case -209712746:
				return 4;
			case -209712745:
				return 5;
			case -209712744:
				return 6;
			case -209712743:
				return 7;
			case -209712742:
				return 8;
			case -209712741:
				return 9;
			case 1943289955:
				return 10;
			case 1943289956:
				return 11;
			case 1943289957:
				return 12;
			case 1943289958:
				return 13;
			case 1943289959:
				return 14;
			case 1943289960:
				return 15;
			case 1943289961:
				return 16;
			case 1943289962:
				return 17;
			case 1943289963:
				return 18;
			case 110531417:
				return 19;
			case 110531418:
				return 20;
			case 110531419:
				return 21;
			case 110531420:
				return 22;
			case 110531421:
				return 23;
			case 110531422:
				return 24;
			case 110531423:
				return 25;
			case 110531424:
				return 26;
			case 110531425:
				return 27;
			case 1938994693:
				return 28;
			case 89897965:
				return 29;
			case 1796730750:
				return 30;
			case -1221270899:
				return 31;
			case -1268861541:
				return 32;
			case 1476612276:
				return 33;
			case 552573414:
				return 34;
			case -970783656:
				return 35;
			case -1246070876:
				return 36;
			case 1971923840:
				return 37;
			case -699268981:
				return 38;
			case -1532207206:
				return 39;
			case 318339317:
				return 40;
			case -1235111430:
				return 41;
			case -565790152:
				return 42;
			case -692393440:
				return 43;
			case 2097346794:
				return 44;
			case 103652300:
				return 45;
			case -1124846296:
				return 46;
			case 2368702:
				return 47;
			case 651518660:
				return 48;
			case 995088651:
				return 49;
			case -2018643632:
				return 50;
			case -2018643631:
				return 51;
			case -2018643630:
				return 52;
			case -2018643629:
				return 53;
			case -955791914:
				return 54;
			case -955791913:
				return 55;
			case -955791912:
				return 56;
			case -955791911:
				return 57;
			case -1497512355:
				return 58;
			case -1497512354:
				return 59;
			case -1497512353:
				return 60;
			case -1497512352:
				return 61;
			case 80818744:
				return 62;
			case -1763773291:
				return 63;
			case -1217415016:
				return 64;
			case -1930765344:
				return 65;
			case -1097120533:
				return 66;
			case -130371167:
				return 67;
			case -178273815:
				return 68;
			case 477556667:
				return 69;
			case 477556668:
				return 70;
			case 477556669:
				return 71;
			case 477556670:
				return 72;
			case -1316668154:
				return 73;
			case -1995853768:
				return 74;
			case 762651192:
				return 75;
			case 2122702:
				return 76;
			case -415399567:
				return 77;
			case 232975683:
				return 78;
			case -1504271404:
				return 79;
			case -2065843651:
				return 80;
			case -2065843650:
				return 81;
			case -732638861:
				return 82;
			case -732638860:
				return 83;
			case -1074097888:
				return 84;
			case -1539704762:
				return 85;
			case -597939690:
				return 86;
			case -1808112969:
				return 87;
			case 1253996956:
				return 88;
			case -1310467881:
				return 89;
			case -1338885629:
				return 90;
			case 1542251511:
				return 91;
			case -1215538364:
				return 94;
			case -1653724626:
				return 95;
			case -1637944225:
				return 96;
			case 905253068:
				return 97;
			case 905258338:
				return 98;
			case 1066631432:
				return 99;
			case -1809176356:
				return 100;
			case 455768046:
				return 101;
			case -1479679009:
				return 102;
			case 1686875106:
				return 103;
			case 732465009:
				return 104;
			case 2073378107:
				return 106;
			case -1167798594:
				return 153;
		}

		return 4094;
	}

	// Marks the attributes as field text; field codes (part 0) are always hidden.
	private void markField(ESimpleAttributeSet attrs, int part)
	{
		attrBuilder.setIsField(attrs, true);
		// Field results (part 1) are hidden only when hideFieldResults() is true.
		if(part == 0 || hasPrecedingField())
			attrBuilder.setFieldHidden(attrs, true);
	}

	// Dispatches a WordprocessingML element by its local name; unhandled elements have their children read.
	private void parseElement(Element element)
	{
		try
		{
			String name = element.getName();
			int length = name.length();
			String text;
			if(length == 1)
			{
				if("p".equalsIgnoreCase(name))
				{
					readElements(element);
					// Inside a table the pending field flag is cleared before the paragraph ends.
					if(fieldPending && anchorIndex > 0)
						fieldPending = false;
					// Ends the paragraph with its mark, as a body paragraph gets it.
					writeParagraphEnd();
					return;
				}
				if("r".equalsIgnoreCase(name))
				{
					pushAttributes();
					readElements(element);
					popAttrs();
					return;
				}
				if("t".equalsIgnoreCase(name))
				{
					text = element.getText();
					processText(text);
					return;
				}
			}
			else if(length == 2)
			{
				// The ruby mode is set and the children are then read by the final readElements.
				// Text that follows goes to the hint (1) or the base (2).
				if("rt".equalsIgnoreCase(name))
				{
					context.mode = 1;
				}
				else
				{
					if("br".equalsIgnoreCase(name))
					{
						readBreak(element);
						return;
					}
					if("cr".equalsIgnoreCase(name))
					{
						// A carriage return element is imported as '\n'.
						text = String.valueOf('\n');
						processText(text);
						return;
					}
				}
			}
			else if(length == 3)
			{
				if("tbl".equalsIgnoreCase(name))
				{
					importTable(element);
					return;
				}
				if("pPr".equalsIgnoreCase(name))
				{
					StyleState state = attrHolder;
					state.paragraphStyle = propertyParser.parseParagraphProperties(element, state.baseAttributes, null, false, anchorIndex > 0);
					if(!isFieldState())
					{
						LayoutEngine layout = propertyParser.attributes;
						if(layout.find(layout, -10) != -1)
							markFieldState(true);
					}
					state = attrHolder;
					state.currentAttributes = propertyParser.paragraphData;
					// Keeps the parsed paragraph limits while a field is pending inside a table.
					if(fieldPending && anchorIndex > 0)
						fontMap = state.paragraphStyle;
					return;
				}
				if("del".equalsIgnoreCase(name))
				{
					addStyleArray(element, 2);
					// Deleted (2) and inserted (1) content is read between addStyleArray and
					// popRange, so the revision covers exactly the children.
					readElements(element);
					popRange();
					return;
				}
				if("ins".equalsIgnoreCase(name))
				{
					addStyleArray(element, 1);
					readElements(element);
					popRange();
					return;
				}
				if("rPr".equalsIgnoreCase(name))
				{
					propertyParser.parseRunProperties(element, currentAttrs, false);
					return;
				}
				if("tab".equalsIgnoreCase(name))
				{
					text = "\t";
					processText(text);
					return;
				}
				if("sym".equalsIgnoreCase(name))
				{
					importSymbol(element);
					return;
				}
			}
			else if(length == 4)
			{
				if("pict".equalsIgnoreCase(name))
				{
					if(isPrecededByField())
						return;
					importShape(element);
					return;
				}
				if("ruby".equalsIgnoreCase(name))
				{
					// context is non-null only while a ruby element is read, so rubyPr outside a
					// ruby is ignored.
					context = new TextRunAttr();
					readElements(element);
					importFieldText();
					context = null;
					return;
				}
				if("ptab".equalsIgnoreCase(name))
				{
					importTab(element);
					return;
				}
			}
			else if(length == 6)
			{
				if("object".equalsIgnoreCase(name))
				{
					importShape(element);
					return;
				}
				if("sectPr".equalsIgnoreCase(name))
				{
					readHelperElement(element);
					return;
				}
				if("rubyPr".equalsIgnoreCase(name))
				{
					if(context != null)
						readRubyProps(element);
					return;
				}
				if("ffData".equalsIgnoreCase(name))
				{
					// ffData and fldData attach to the innermost open field record and make it the
					// current field. They are ignored when no field is open.
					int depth = this.stackDepth;
					if(depth <= 0)
						return;
					ElementRecord rec = elementList.elementAt(depth - 1);
					currentField = rec;
					rec.element = element;
					return;
				}
			}
			else if(length == 7)
			{
				// There is no return here, so the children of fldChar are read afterwards by the
				// final readElements.
				if("fldChar".equalsIgnoreCase(name))
				{
					handleFieldChar(element);
				}
				else
				{
					if("drawing".equalsIgnoreCase(name))
					{
						importShape(element);
						return;
					}
					// Deleted text and deleted field code are read like ordinary text. The
					// enclosing del element marks them.
					if("delText".equalsIgnoreCase(name))
					{
						text = element.getText();
						processText(text);
						return;
					}
					if("permEnd".equalsIgnoreCase(name))
					{
						addBookmark(1, element);
						return;
					}
					if("fldData".equalsIgnoreCase(name))
					{
						int depth = this.stackDepth;
						if(depth <= 0)
							return;
						ElementRecord rec = elementList.elementAt(depth - 1);
						currentField = rec;
						rec.element = element;
						return;
					}
				}
			}
			else if(length == 8)
			{
				if("rubyBase".equalsIgnoreCase(name))
					context.mode = 2;
			}
			else if(length == 9)
			{
				if("fldSimple".equalsIgnoreCase(name))
				{
					pushAttributes();
					parseFieldInstr(element);
					popAttrs();
					return;
				}
				if("instrText".equalsIgnoreCase(name))
				{
					text = element.getText();
					processText(text);
					return;
				}
				if("hyperlink".equalsIgnoreCase(name))
				{
					// endHyperlink runs only when beginHyperlink accepted the element.
					if(importHyperlink(element))
					{
						readElements(element);
						popLink();
					}
					return;
				}
				if("permStart".equalsIgnoreCase(name))
				{
					addBookmark(0, element);
					return;
				}
			}
			else if(length == 10)
			{
				if("endnoteRef".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 41);
					return;
				}
				if("softHyphen".equalsIgnoreCase(name))
				{
					text = "\u001f";
					processText(text);
					return;
				}
			}
			else if(length == 11)
			{
				if("footnoteRef".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 11);
					return;
				}
				if("bookmarkEnd".equalsIgnoreCase(name))
				{
					registerStyle(1, element);
					return;
				}
			}
			else if(length != 5)
			{
				if("commentRangeStart".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 31);
					return;
				}
				if("commentRangeEnd".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 32);
					return;
				}
				if("commentReference".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 30);
					return;
				}
				if("footnoteReference".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 10);
					return;
				}
				if("endnoteReference".equalsIgnoreCase(name))
				{
					commentHandler.handleReference(element, 40);
					return;
				}
				if("bookmarkStart".equalsIgnoreCase(name))
				{
					registerStyle(0, element);
					return;
				}
				if("noBreakHyphen".equalsIgnoreCase(name))
				{
					text = "\u001e";
					processText(text);
					return;
				}
				if("AlternateContent".equalsIgnoreCase(name))
				{
					inShape = true;
					// Each AlternateContent starts with no choice handled. The converter's flag is
					// cleared afterwards so the next block is not affected.
					inRuby = false;
					readElements(element);
					inShape = false;
					DrawingConverter converter = this.altContentState;
					if(converter != null)
						converter.alternateHandled = false;
					return;
				}
				if("delInstrText".equalsIgnoreCase(name))
				{
					text = element.getText();
					processText(text);
					return;
				}
			}
			// Reached by every element without a handler, and by rt, rubyBase and fldChar after
			// their own step.
			readElements(element);
		}
		catch(Exception e)
		{
			// A failure is printed and swallowed. The rest of this element is skipped and the
			// caller goes on with the next sibling.
			FcShapeLayout.logException(e);
		}
	}

	private void setLoadFinished(boolean finished)
	{
		this.loadFinished = finished;
		// Keeps the field state's flag in step with this one.
		fieldState.setLoadFinished(finished);
	}

    private boolean inRuby;

    private int fieldColumn;

    private Vector<String> nameList = new Vector<>();

    private Vector<String> valueList = new Vector<>();

    private IntList linkIndexA = new IntList();

    private int secondaryIndex;

    protected long firstOffset = 0L;

    protected int firstLength = 111;

    /**
     * These are 2^60 and 2^61, the bases of the second and third areas that isSameBlock tells
     * apart.
     */
    protected long secondOffset = 1152921504606846976L;

    protected int secondLength = 111;

    protected long thirdOffset = 2305843009213693952L;

    /**
     * Returns false only when the hyperlink was turned into field instruction text. Every other
     * outcome returns true, including a swallowed exception.
     */
    private boolean importHyperlink(Element element) {
        try {
            String id = element.attributeValue("id");
            String anchor = element.attributeValue("anchor");
            String tooltip = element.attributeValue("tooltip");
            // Inside a pending field the hyperlink becomes instruction text rather than a link.
            // For example, anchor Top with tooltip Tip gives: Hyperlink \l "Top" \o "Tip".
            if (this.hasPendingField && HtmlUtils.isNotEmpty(anchor)) {
                String instruction = "Hyperlink \\l \"" + anchor + "\"";
                if (HtmlUtils.isNotEmpty(tooltip)) {
                    instruction = instruction + " \\o \"" + tooltip + "\"";
                }

                this.addFieldResult(instruction, element);
                return false;
            }

            if (HtmlUtils.isNotEmpty(id)) {
                // Without relationships the id cannot be resolved, so no link is set.
                if (this.imageHandler == null || !this.imageHandler.hasRelationships()) {
                    return true;
                }

                String target = this.imageHandler.findById(id).getTarget();
                if (HtmlUtils.isNotEmpty(target)) {
                    int type = 0;
                    // A mailto target is passed on unchanged, with no prefix stripping and no
                    // appended anchor.
                    if (target.indexOf("mailto:") >= 0) {
                        type = 3;
                    } else {
                        if (target.startsWith("file:///")) {
                            target = target.substring(8);
                        } else if (target.startsWith("file://")) {
                            target = target.substring(7);
                        } else if (target.startsWith("file:/")) {
                            target = target.substring(6);
                        }

                        // Only %20 is decoded; other percent escapes stay in the target.
                        target = target.replaceAll("%20", " ");
                        if (HtmlUtils.isNotEmpty(anchor)) {
                            target = target + "#" + anchor;
                        }
                    }

                    this.setHyperlink(type, target, tooltip);
                }
            } else if (HtmlUtils.isNotEmpty(anchor)) {
                // Anchors starting with OLE_LINK in any case are collected here as well as
                // becoming a type 1 link.
                if (anchor.toUpperCase().startsWith("OLE_LINK")) {
                    this.oleLinks.addElement(anchor);
                }

                this.setHyperlink(1, anchor, tooltip);
            }
        } catch (Exception e) {
        }

        return true;
    }

    private long appendParagraph(DoorsSheet target, int row, long start) {
        if (this.attrHolder.paragraphStyle != null) {
            // a direction or level of 0 is none in w:pPr: the paragraph keeps its style's
            if (this.attrHolder.paragraphStyle.textDirection != 0) {
                this.attrBuilder.setTextDirection(this.attrHolder.baseAttributes, this.attrHolder.paragraphStyle.textDirection);
            }
            if (this.attrHolder.paragraphStyle.paraLevel != 0) {
                this.attrBuilder.setParaLevel(this.attrHolder.baseAttributes, BookmarkSupport.getParaLevel(this.attrHolder.paragraphStyle));
            }
        }

        int column;
        // flags has seven slots, so column 7 would be out of range; it shares slot 2 instead.
        if ((column = this.columnIndex) == 7) {
            column = 2;
        }

        // Each slot is set at most once, the first time a paragraph in that column has a BN index
        // of 0 or more. Column 5 also sets slot 6.
        if (!this.flags[column] && this.attrBuilder.getBNIndex(this.attrHolder.baseAttributes) >= 0) {
            this.flags[column] = true;
            if (this.columnIndex == 5) {
                this.flags[6] = true;
            }
        }

        // Runs are merged before counting, so the text elements reflect the merged runs.
        this.mergeWidths();
        this.mergeSimilarRuns();
        // Slot 0 holds the paragraph block and slots 1..index hold the text runs, hence the one
        // extra slot.
        Element2[] elements = new Element2[this.attrHolder.index + 1];
        long end = start;

        for (int i = 0; i < this.attrHolder.index; ++i) {
            String text = this.attrHolder.names.elementAt(i);
            // Example: runs "ab" and "cde" from start 10 give end 15, which is also the return
            // value.
            end += (long) text.length();
            Element2 textElement = TextUtils2.createTextElement(this.document,
                    this.attrHolder.attributeHistory.elementAt(i), text.toCharArray());
            elements[i + 1] = textElement;
        }

        // The block element is created last because its end is known only after all runs are
        // counted.
        elements[0] = TextUtils2.createBlockElement(this.document, this.attrHolder.baseAttributes, start,
                end);
        this.insertRow(this.document,
                elements, row, target, start, end, null);
        return end;
    }

    private boolean isFieldState() {
        return this.fieldState.active;
    }

    private void importShape(Element element) {
        // Skips only when both inShape and inRuby are set.
        boolean canProcess = !this.inShape || !this.inRuby;
        if (!canProcess) {
            return;
        }

        // The shared attribute library comes from the host's parent. The converter is built once
        // and afterwards only receives the current relationships.
        context2.getShapeFactory().setSharedAttrLib(cellObjectHost.getParent().getSharedAttrLib());
        if (this.altContentState == null) {
            this.altContentState = new DrawingConverter(this.context2.mainPartName, cellObjectHost, document, imageHandler, commentHandler, context2);
        } else {
            this.altContentState.setRelations(imageHandler);
        }

        // Conversion works on currentAttrs through context2. The copy is put back afterwards, so
        // changes made during conversion do not carry into following text.
        ESimpleAttributeSet savedAttrs = this.currentAttrs.copyAttributes();
        context2.charAttr = this.currentAttrs;
        context2.attrManager = this.attrBuilder;
        SolidObject shape = this.altContentState.convertDrawing(element);

        // Only shapes without a parent object get a placeholder in the text.
        if (shape != null && shape.getParentObject() == null) {
            // The first top-level shape met while inShape sets inRuby and deactivates the
            // converter. Because of the check at the top, later calls in that state return at
            // once.
            if (this.inShape && !this.inRuby) {
                this.inRuby = true;
                this.altContentState.active = false;
            }

            int objectType = shape.getObjectType();
            // Outside the main text areas only floating shapes are kept
            if (columnIndex != 0 && columnIndex != 2 && columnIndex != 7
                    && (objectType == 1 || objectType == 7 || shape.getLayoutType() != 6)) {
                return;
            }

            int columnNumber = shape.getColumnNumber();
            if (columnNumber > -1) {
                this.attrBuilder.setAutoshape(this.currentAttrs, columnNumber);
                // Within an enabled field of level 19, the instruction is closed and the field
                // hidden before the placeholder is written with the current attributes.
                if (this.currentField != null && this.currentField.enabled && this.currentField.level == 19) {
                    this.finishInstruction();
                    this.currentField.visible = false;
                    this.currentField.index = -1;
                    this.appendText(this.currentAttrs, String.valueOf('\b'));
                } else {
                    this.processText(String.valueOf('\b'));
                }

                // The position id is taken one before bookmarkOffset, at the placeholder appended
                // above.
                int positionId = this.cellPadding.addPosition(this.bookmarkOffset - 1L, true);
                shape.setPositionID(positionId);
                if (objectType == 22 || objectType == 21) {
                    FcShapeLayout.setPositionIdRecursive(shape, positionId);
                }

                // A hyperlink pointer is set only for layout type 6 shapes while a hyperlink is
                // current.
                if (shape.getLayoutType() == 6 && this.hyperLink != null) {
                    shape.setHyperLinkPointer(this.currentLinkIndex);
                }
            }
        }

        this.currentAttrs = savedAttrs;
        context2.charAttr = null;
        context2.attrManager = null;
    }

    private void setRowFlags(CellAttrHolder rowAttr, int rowIndex) {
        // Each flag is stored as 1 or 0.
        sheet.setRowExtAttrIndex(rowIndex, 16262, rowAttr.visible ? 1 : 0);
        sheet.setRowExtAttrIndex(rowIndex, 16261, rowAttr.locked ? 1 : 0);
    }

    private void initHandlers() {
        this.propertyParser = new PropertyParser(this);
        this.helper = this.propertyParser;
        this.commentHandler = new DrawingContext(this);
        // The library is set before createLayout runs.
        this.context2.getShapeFactory().setSharedAttrLib(this.docContext);
        this.createLayout();
    }

    private void applyTextStyle(String text, int offset) {
        try {
            int index;
            if ((index = text.indexOf("(")) >= 0) {
                text = text.substring(index + 1);
                // offset moves by the characters cut off, so it still indexes the field's runs.
                // "EQ (ab)" at offset 0 becomes "ab" at offset 4.
                offset += index + 1;
            }

            if ((index = text.lastIndexOf(")")) > 0) {
                text = text.substring(0, index);
            }

            // Nothing is appended when no text is left, e.g. for "EQ (".
            if (text.length() < 1) {
                return;
            }

            ESimpleAttributeSet attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            int runStart = 0;
            // The run covering offset supplies the attributes; if no run covers it, the empty set
            // from above is used.
            int count = this.currentField.names.size();

            for (int i = 0; i < count; ++i) {
                String run = this.currentField.names.elementAt(i);
                if (offset >= runStart && offset < run.length() + runStart) {
                    attrs = this.currentField.attributeSets.elementAt(i);
                    break;
                }

                runStart += run.length();
            }

            this.appendText(attrs, text);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

    }

    private void applyCellAttrs(CellAttrHolder holder, ESimpleAttributeSet attrs) {
        this.auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(holder.row));
        this.attrBuilder.setParaAlignType(attrs, holder.row);
        // The column value is stored scaled by 50.
        this.auxSheet.setCellObjectForFC(203, 10, Integer.valueOf(holder.col * 50));
        this.cellAttr.hasTopB = holder.cellAttr.hasTopB;
        this.cellAttr.tbType = holder.cellAttr.tbType;
        this.cellAttr.tbWidth = holder.cellAttr.tbWidth;
        this.cellAttr.tbColor = holder.cellAttr.tbColor;
        this.cellAttr.hasLeftB = holder.cellAttr.hasLeftB;
        this.cellAttr.lbType = holder.cellAttr.lbType;
        this.cellAttr.lbWidth = holder.cellAttr.lbWidth;
        this.cellAttr.lbColor = holder.cellAttr.lbColor;
        this.cellAttr.hasBottomB = holder.cellAttr.hasBottomB;
        this.cellAttr.bbType = holder.cellAttr.bbType;
        this.cellAttr.bbWidth = holder.cellAttr.bbWidth;
        this.cellAttr.bbColor = holder.cellAttr.bbColor;
        this.cellAttr.hasRightB = holder.cellAttr.hasRightB;
        this.cellAttr.rbType = holder.cellAttr.rbType;
        this.cellAttr.rbWidth = holder.cellAttr.rbWidth;
        this.cellAttr.rbColor = holder.cellAttr.rbColor;
        // These border values are written only when hasLTopB or hasRTopB is set, and each colour
        // only when present.
        if (holder.cellAttr.hasLTopB) {
            this.auxSheet.setCellObjectForFC(203, 18, Integer.valueOf(holder.cellAttr.ltbType));
            this.auxSheet.setCellObjectForFC(203, 20, Float.valueOf(holder.cellAttr.ltbWidth));
            if (holder.cellAttr.ltbColor != null) {
                this.auxSheet.setCellObjectForFC(203, 19, Integer.valueOf(holder.cellAttr.ltbColor.getRGB()));
            }
        }

        if (holder.cellAttr.hasRTopB) {
            this.auxSheet.setCellObjectForFC(203, 21, Integer.valueOf(holder.cellAttr.rtbType));
            this.auxSheet.setCellObjectForFC(203, 23, Float.valueOf(holder.cellAttr.rtbWidth));
            if (holder.cellAttr.rtbColor != null) {
                this.auxSheet.setCellObjectForFC(203, 22, Integer.valueOf(holder.cellAttr.rtbColor.getRGB()));
            }
        }

        this.cellAttr.fillIndex = holder.cellAttr.fillIndex;
        this.cellAttr.hasFillEffect = holder.cellAttr.hasFillEffect;
        if (holder.index > 0) {
            // index is stored scaled by 100 and 0 is written as -1. A negative index writes
            // nothing.
            this.auxSheet.setCellObjectForFC(203, 0, Integer.valueOf(holder.index * 100));
        } else if (holder.index == 0) {
            this.auxSheet.setCellObjectForFC(203, 0, Integer.valueOf(-1));
        }

        // only the cell margins the style gives
        if (holder.rowSpan >= 0) this.auxSheet.setCellObjectForFC(203, 1, Integer.valueOf(holder.rowSpan));
        if (holder.colSpan >= 0) this.auxSheet.setCellObjectForFC(203, 3, Integer.valueOf(holder.colSpan));
        if (holder.width >= 0) this.auxSheet.setCellObjectForFC(203, 2, Integer.valueOf(holder.width));
        if (holder.height >= 0) this.auxSheet.setCellObjectForFC(203, 4, Integer.valueOf(holder.height));
        this.auxSheet.setCellObjectForFC(203, 6, Integer.valueOf(holder.enabled ? 1 : 0));
    }

    /**
     * boundary 0 opens a field, 1 marks its separator and 2 marks its end; other values do
     * nothing. Exceptions are logged, not rethrown.
     */
    private void handleFieldBoundary(int boundary) {
        try {
            if (boundary == 0) {
                this.appendDelimiter(0);
                this.currentField2 = new Field();
                this.currentField2.setLocked(false);
                this.currentField2.setShowCode(false);
                this.currentField2.setFieldID(this.currentField.index);
                this.fieldStack.add(this.currentField2);
                this.fieldHandlers.put(this.currentField2, this.currentField);
                this.currentField2.setOwnCol(this.fieldColumn);
                // fieldColumn becomes this field's own column and is then advanced, so each field
                // gets its own slot.
                this.cellObjectHost.setCellObjectForFC(64, this.fieldColumn++,
                        this.currentField2);
                this.currentField2.setStartID(this.cellPadding.addPosition(this.currentField.startTime, true));
                // After the push, a stack of size one means an outermost field, which goes to
                // fieldList. Nested fields are linked to their enclosing field instead.
                if (this.fieldStack.size() == 1) {
                    this.fieldList.addElement(this.currentField2);
                } else {
                    this.linkChildFields();
                }
            } else if (boundary == 1) {
                this.appendDelimiter(1);
                this.currentField2 = this.peekField();
                if (this.currentField2 != null) {
                    // The middle and end ids are built one past endTime and duration with false,
                    // whereas the start id uses startTime with true.
                    this.currentField2.setMiddleID(this.cellPadding.addPosition(this.currentField.endTime + 1L, false));
                }
            } else if (boundary == 2) {
                this.appendDelimiter(2);
                this.currentField2 = this.peekField();
                if (this.currentField2 != null) {
                    this.currentField2.setEndID(this.cellPadding.addPosition(this.currentField.duration + 1L, false));
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

    }

    private void importTab(Element element) {
        short[] tabset;
        // A tabset is created only if the paragraph has none; the tab character is appended either
        // way.
        if (this.attrBuilder.getTabset(this.attrHolder.baseAttributes) == null) {
            tabset = WPAttributeUtil.addTab(null, 415.3F,
                    this.propertyParser.parseAlignment(element.attributeValue("alignment")),
                    this.propertyParser.parseLeader(element.attributeValue("leader")));
            this.attrBuilder.setTabset(this.attrHolder.baseAttributes, tabset);
            // The list is created on first use.
            if (this.propertyParser.tabsets == null) {
                this.propertyParser.tabsets = new Vector<>();
            }

            this.propertyParser.tabsets.addElement(tabset);
        }

        this.processText("\t");
    }

    private void markFieldState(boolean active) {
        // The flag is only ever turned on here, never reset.
        if (!this.fieldState.active && active) {
            this.fieldState.active = true;
        }

    }

    private void insertRow(WPDocument doc, Element2[] elements, int row, DoorsSheet target, long start,
            long end, Element2 parent) {
        // There are three paths. A main sheet with a table goes through fieldState: it inserts
        // first when the area base of start is 0, and otherwise appends and flushes. A main sheet
        // without a table inserts one system row and notifies. Any other sheet only has the row
        // set, with no insertion and no notification.
        if (this.hasTable && target.getMainSheet() == target) {
            if (ElementFactory.getAreaType(start) == 0L) {
                this.fieldState.insertFirst(doc, target, parent, elements, start, end, row);
            } else {
                this.fieldState.appendRow(elements);
                this.fieldState.flush(doc, start, 1);
            }
        } else if (target.getMainSheet() == target) {
            target.insertSysRows(row, 1);
            target.setSingleRowObjectForFC(row, elements);
            DocumentLoader.notifyInsert(doc, 1, start);
        } else {
            target.setSingleRowObjectForFC(row, elements);
        }

    }

    private boolean hasPrecedingField() {
        // The topmost element is excluded, so a depth of one or less gives false.
        if (this.stackDepth > 1) {
            for (int i = 0; i < this.stackDepth - 1; ++i) {
                ElementRecord record = this.elementList.elementAt(i);
                if (record.level == 19 && (record.index == 131 || record.index == 60)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Records a link only for instructions that mention word.document in any case, carry an \a
     * switch and name an OLE_LINK bookmark. Anything else returns without change.
     */
    private void collectOleLink() {
        try {
            if (this.currentField.text.toLowerCase().indexOf("word.document") < 0) {
                return;
            }

            int index;
            if ((index = this.currentField.text.lastIndexOf("\\a")) < 0) {
                return;
            }

            String source = this.currentField.text.substring(0, index).trim();
            String switches = this.currentField.text.substring(index).trim().toLowerCase();
            int mode;
            // \r is tested first, so it wins when \t or \h is also present.
            if (switches.indexOf("\\r") >= 0) {
                mode = 1;
            } else if (switches.indexOf("\\t") >= 0 || switches.indexOf("\\h") >= 0) {
                mode = 0;
            } else {
                return;
            }

            if ((index = source.toUpperCase().lastIndexOf("OLE_LINK")) <= -1) {
                return;
            }

            // The name runs from the last OLE_LINK to the end of source. A source ending in
            // "OLE_LINK1" yields OLE_LINK1 once the trailing quote is removed.
            String linkName = source.substring(index);
            if (linkName.endsWith("\"")) {
                linkName = linkName.substring(0, linkName.length() - 1);
            }

            // These five lists are appended together and stay index-aligned; linkIndexA starts at
            // -1 for each entry.
            this.linkCellIds.add(this.currentField.startTime);
            this.linkPositions.add(this.bookmarkOffset);
            this.linkNames.add(linkName);
            this.linkIndexA.add(-1);
            this.cellBits.add(mode);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

    }

    private boolean isPrecededByField() {
        // Checks only the topmost stacked element.
        return this.stackDepth > 0 && this.elementList.elementAt(this.stackDepth - 1).level == 19;
    }

    private void importFieldText() {
        try {
            if (this.context == null || !HtmlUtils.isNotEmpty(this.context.value)
                    || !HtmlUtils.isNotEmpty(this.context.hint)) {
                return;
            }

            // type is reset before anything else, so it stays -1 even if a later step throws.
            this.context.type = -1;
            int alignment = 0;
            // Alignment stays 0 unless the name is left (1) or right (2), in any case.
            if (HtmlUtils.isNotEmpty(this.context.name)) {
                if ("left".equalsIgnoreCase(this.context.name)) {
                    alignment = 1;
                } else if ("right".equalsIgnoreCase(this.context.name)) {
                    alignment = 2;
                }
            }

            float fontSize = this.attrBuilder.getFontSize(this.context.attrs, this.attrHolder.baseAttributes);
            if (HtmlUtils.isNotEmpty(this.context.text)) {
                // The parsed number is halved, so "24" gives 12.
                fontSize = NumberUtil2.parseNumber(this.context.text) / 2.0F;
            }

            float baseFontSize = this.attrBuilder.getFontSize(this.context.paraAttrs, this.attrHolder.baseAttributes);
            if (HtmlUtils.isNotEmpty(this.context.alias)) {
                baseFontSize = NumberUtil2.parseNumber(this.context.alias) / 2.0F;
            }

            float offset = 0.0F;
            if (HtmlUtils.isNotEmpty(this.context.title)) {
                // Example: title "20" with a base size of 10.5 gives 20 / 2 + 1 - 10 = 1. The base
                // size is truncated but the title is not.
                offset = NumberUtil2.parseNumber(this.context.title) / 2.0F + 1.0F - (int) baseFontSize;
            }

            int color = this.attrBuilder.getFontColorRGB(this.context.attrs);
            if (this.attrBuilder.getFontColor(this.context.attrs) == null) {
                // Integer.MIN_VALUE is used when the attributes define no font colour.
                color = Integer.MIN_VALUE;
            }

            String fontName;
            // The East Asian font name is used only when attribute -58 is defined and the script
            // is far-east.
            if (AttributeUtil.hasAttribute(this.context.attrs, -58,
                    this.document) && this.attrBuilder.isFarEastScript(this.context.attrs)) {
                fontName = this.attrBuilder.getAsiaNameForFC(this.context.attrs);
            } else {
                fontName = this.attrBuilder.getLatinNameForFC(this.context.attrs);
            }

            char[] chars = this.context.value.toCharArray();
            int tone = 0;
            boolean hasToneDigit = false;
            int length = chars.length;
            int last;
            // value is known to be non-empty from the check above, so length - 1 is a valid index.
            // A trailing digit outside 0..4, such as '7', still counts as the tone marker but
            // gives tone 0.
            if (Character.isDigit(chars[last = length - 1])) {
                tone = chars[last] - 48;
                if (tone < 0 || tone > 4) {
                    tone = 0;
                }

                hasToneDigit = true;
            }

            if (!hasToneDigit) {
                // The break leaves only the inner loop, so when several tone marks occur the last
                // one in the value decides. Position j maps to tone j % 4 + 1, e.g. j = 5 gives
                // tone 2.
                for (int i = 0; i < length; ++i) {
                    for (int j = 0; j < FieldChars.toneMarks.length; ++j) {
                        if (chars[i] == FieldChars.toneMarks[j]) {
                            tone = j % 4 + 1;
                            break;
                        }
                    }
                }
            }

            PinYinInfo pinYin = new PinYinInfo();
            pinYin.setAlignment(alignment);
            pinYin.setOffset(offset);
            pinYin.setText(this.context.value);
            pinYin.setTone(tone);
            pinYin.init(document, fontName, fontSize, color);
            // The slot is the count before the increment, so cellObjectCount - 1 below refers to
            // this same PinYinInfo.
            cellObjectHost.setCellObjectForFC(33, cellObjectCount++, pinYin);
            AttributeUtil.setAttr(this.context.paraAttrs, 32733,
                    this.cellObjectCount - 1);
            this.appendText(this.context.paraAttrs, this.context.hint);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

    }

    // Whether both positions fall into the same 2^60-sized document area
    private boolean isSameBlock(long first, long second) {
        // Negative positions fall in no area, so they never match, and the last area has no upper
        // bound. For example, 5 and 2^60 + 5 lie in different areas and give false.
        if (first >= 0L && first < 1152921504606846976L && second >= 0L && second < 1152921504606846976L) {
            return true;
        } else if (first >= 1152921504606846976L && first < 2305843009213693952L && second >= 1152921504606846976L
                && second < 2305843009213693952L) {
            return true;
        } else if (first >= 2305843009213693952L && first < 3458764513820540928L && second >= 2305843009213693952L
                && second < 3458764513820540928L) {
            return true;
        } else if (first >= 3458764513820540928L && first < 4611686018427387904L && second >= 3458764513820540928L
                && second < 4611686018427387904L) {
            return true;
        } else if (first >= 4611686018427387904L && first < 5764607523034234880L && second >= 4611686018427387904L
                && second < 5764607523034234880L) {
            return true;
        } else {
            return first >= 5764607523034234880L && second >= 5764607523034234880L;
        }
    }

    // Maps a code to its index; unknown codes give 0
    public static int mapCodeToIndex(int code) {
        switch (code) {
            case -1880191843: return 1;
            case -1880191842: return 2;
            case -1880191841: return 3;
            case -1223407828: return 4;
            case -1174608043: return 20;
            case 1074483809: return 19;
            case 2105041273: return 32;
            case -585996644: return 21;
            case -585996643: return 22;
            case -585996642: return 23;
            case 439090857: return 24;
            case 439090858: return 25;
            case 439090859: return 26;
            case 439090860: return 27;
            case 439090861: return 28;
            case 439090862: return 29;
            case 439090863: return 30;
            case 439090864: return 31;
            case 574238209: return 12;
            case 574238210: return 13;
            case 574238211: return 14;
            case 574238212: return 15;
            case 574238213: return 16;
            case 574238214: return 17;
            case 574238215: return 18;
            case 1228721557: return 9;
            case 1228721558: return 10;
            case 1228721559: return 11;
            case 1551019537: return 5;
            case 1551019538: return 6;
            case 1551019539: return 7;
            case 1551019540: return 8;
            default: return 0;
        }
    }

	protected long defaultOffset2 = 5764607523034234880L;

	private boolean inTable;

	private WriterState writerState = new WriterState();

	/*
	 * 解析拼音指南域代码，把注音文字作为单元对象挂到基准文字上。
	 */
	private void addFieldCode() {
		try {
			String instr = this.currentField.text;

			boolean flag = false;
			float fontSize = 10;
			int direction = 1;

			String line = "";
			int index_jc = instr.indexOf("jc"); //$NON-NLS-1$
			if (index_jc > 0) {
				instr = instr.substring(index_jc + 2);
				int i = instr.indexOf(" "); //$NON-NLS-1$
				if (i > 0) {
					int horizontalAligment = NumberUtil2.toInt(instr.substring(0, i).trim());
					instr = instr.substring(i + 1);
					// Only alignment 3 or 4 keeps a direction, 1 or 2. Any other value gives 0.
					// Without "jc" the direction stays 1. A match at position 0 is ignored,
					// because every lookup here needs an index above 0.
					if (horizontalAligment == 3 || horizontalAligment == 4) {
						direction = horizontalAligment - 2;
					} else {
						direction = 0;
					}
				} else {
					i = instr.indexOf("\\"); //$NON-NLS-1$
					if (i > 0) {
						int horizontalAligment = NumberUtil2.toInt(instr.substring(0, i).trim());
						instr = instr.substring(i + 1);
						if (horizontalAligment == 3 || horizontalAligment == 4) {
							direction = horizontalAligment - 2;
						} else {
							direction = 0;
						}

					} else {
						direction = 0;
					}
				}
			}

			String fontName = "";
			int fontIndex = instr.indexOf("Font:"); //$NON-NLS-1$
			if (fontIndex > 0) {
				fontIndex += 5;
				instr = instr.substring(fontIndex);
				fontIndex = instr.indexOf("\""); //$NON-NLS-1$
				if (fontIndex > 0) {
					fontName = instr.substring(0, fontIndex);
					instr = instr.substring(fontIndex + 1);
				} else {
					fontIndex = instr.indexOf("\\"); //$NON-NLS-1$
					if (fontIndex > 0) {
						fontName = instr.substring(0, fontIndex).trim();
						instr = instr.substring(fontIndex + 1);
					}
				}
			}

			int index_hps = instr.indexOf("hps"); //$NON-NLS-1$
			if (index_hps > 0) {
				instr = instr.substring(index_hps + 3);
				int sizeEnd = instr.indexOf(" "); //$NON-NLS-1$
				if (sizeEnd > 0) {
					float hps = NumberUtil2.toFloat(instr.substring(0, sizeEnd).trim());
					// For example, hps 21 gives 10.5 pt. Without an hps value the ruby font stays
					// at 10.
					fontSize = hps / 2;    // hps 以半磅为单位
					instr = instr.substring(sizeEnd + 1);
				} else {
					sizeEnd = instr.indexOf("\\"); //$NON-NLS-1$
					if (sizeEnd > 0) {
						float hps = NumberUtil2.toFloat(instr.substring(0, sizeEnd).trim());
						fontSize = hps / 2;
						instr = instr.substring(sizeEnd + 1);
					}
				}
			}
			float baseTextOffsetFloat = 1;
			int index_up = instr.indexOf("up"); //$NON-NLS-1$
			if (index_up > 0) {
				instr = instr.substring(index_up + 2);
				index_up = instr.indexOf("("); //$NON-NLS-1$
				if (index_up > 0) {
					baseTextOffsetFloat = NumberUtil2.toFloat(instr.substring(0, index_up).trim());
				}
			}

			// Ruby text lies between the last "(" and the next ")". The base text is searched for
			// only in what follows that "(".
			int a = instr.lastIndexOf("("); //$NON-NLS-1$
			if (a > 0) {
				instr = instr.substring(a + 1);
				int closeIndex = instr.indexOf(")"); //$NON-NLS-1$
				if (closeIndex > 0) {
					line = instr.substring(0, closeIndex).trim();
				}
			}

			String displayText = "";
			int i2 = instr.indexOf(","); //$NON-NLS-1$
			if (i2 > 0) {
				// 基准文字跟在逗号或分号之后
				String baseText = instr.substring(i2 + 1);
				int closeIndex = baseText.indexOf(")"); //$NON-NLS-1$
				if (closeIndex > 0) {
					displayText = baseText.substring(0, closeIndex);
				}
			} else {
				i2 = instr.indexOf(";"); //$NON-NLS-1$
				if (i2 > 0) {
					String baseText = instr.substring(i2 + 1);
					int closeIndex = baseText.indexOf(")"); //$NON-NLS-1$
					if (closeIndex > 0) {
						displayText = baseText.substring(0, closeIndex);
					}
				}
			}

			// Without base text nothing is appended, so the field leaves no text.
			if (displayText.length() < 1) {
				return;
			}

			int numberFormat = 0;
			int lineLength = line.length();
			if (lineLength > 0) {
				// A trailing digit from 0 to 4 is used as the format directly. Any other digit
				// gives 0.
				numberFormat = line.charAt(lineLength - 1);

				if (Character.isDigit((char) numberFormat)) {
					flag = true;
					numberFormat -= '0';
					if (numberFormat < 0 || numberFormat > 4) {
						numberFormat = 0;
					}
				} else {
					numberFormat = 0;
				}

				// The last matching style char wins, and its index folds into 1..4. For example,
				// index 5 gives 2.
				if (!flag) {
					for (i2 = 0; i2 < lineLength; i2++) {
						for (int j = 0, len = FieldChars.toneMarks.length; j < len; j++) {
							if (line.charAt(i2) == FieldChars.toneMarks[j]) {
								numberFormat = j % 4 + 1;
							}
						}
					}
				}
			}

			ESimpleAttributeSet baseLineSet = this.currentAttrs;
			// The run names joined in order rebuild the field text, so summing their lengths finds
			// the run that holds the first occurrence. For example, with names "ab" and "cde",
			// offset 3 falls in the second run.
			int ind = this.currentField.text.indexOf(displayText); //$NON-NLS-1$
			if (ind > 0) {
				int size = this.currentField.names.size();
				if (size > 0) {
					int index = 0;
					for (int i4 = 0; i4 < size; i4++) {
						String tmp = this.currentField.names.elementAt(i4);
						if (ind >= index && ind < (index + tmp.length())) {
							baseLineSet = this.currentField.attributeSets.elementAt(i4);
							break;
						}
						index += tmp.length();
					}
				}
			}

			int rgb = 0;
			int indexColEnd = this.currentField.text.indexOf(line);
			if (indexColEnd > 0) {
				int size = this.currentField.names.size();
				if (size > 0) {
					int index = 0;
					for (int i4 = 0; i4 < size; i4++) {
						String tmp = this.currentField.names.elementAt(i4);
						int indexColStart = index + tmp.length();
						if (indexColEnd >= index && indexColEnd < indexColStart) {
							rgb = this.attrBuilder.getFontColorRGB(this.currentField.attributeSets.elementAt(i4));
							Color color = this.attrBuilder.getFontColor(this.currentField.attributeSets.elementAt(i4));
							// The colour stays 0 when no run holds the ruby text. It becomes
							// Integer.MIN_VALUE when that run has no font colour.
							rgb = color == null ? Integer.MIN_VALUE : rgb;
							break;
						}
						index += tmp.length();
					}
				}
			}
			// Empty ruby text keeps the base text but attaches no ruby object.
			if (line.length() < 1) {
				this.appendText(baseLineSet, displayText);
				return;
			}

			// Raise is the "up" value minus the base run's font size, plus 1. For example, up 12
			// over a 10 pt base gives 3.
			float fontSizeOffset = baseTextOffsetFloat - this.attrBuilder.getFontSize(baseLineSet, this.attrHolder.baseAttributes) + 1;
			PinYinInfo info = new PinYinInfo();
			info.setAlignment(direction);
			info.setRaise(fontSizeOffset);
			info.setText(line);
			info.setFormat(numberFormat);
			info.init(this.document, fontName, fontSize, rgb);
			// The post-increment and the count - 1 below give the same slot. This ties the ruby
			// object to the base text's attributes, and it must happen before appendStyledText.
			this.cellObjectHost.setCellObjectForFC(33, this.cellObjectCount++, info);
			AttributeUtil.setAttr(baseLineSet, 32733, this.cellObjectCount - 1);
			this.appendText(baseLineSet, displayText);
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}

	}

	private boolean isIndexField() {
		String tmp = this.currentField.text.trim().toUpperCase();
		// This is a prefix test after trimming and upper-casing, so any longer code that begins
		// with these letters matches too.
		return tmp.startsWith("PRIVATE") //$NON-NLS-1$
				|| tmp.startsWith("RD") //$NON-NLS-1$
				|| tmp.startsWith("TA") //$NON-NLS-1$
				|| tmp.startsWith("TC") //$NON-NLS-1$
				|| tmp.startsWith("XE"); //$NON-NLS-1$
	}

	/**
	 * 读取拼音设置
	 * @param elem 文档节点
	 */
	private void readRubyProps(Element elem) {
		try {
			List rprs = elem.content();
			if (rprs != null) {
				int count = rprs.size();
				for (int i = 0; i < count; i++) {
					Node node = (Node) rprs.get(i);
					if (node.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					Element temp = (Element) node;
					String key = temp.getName();
					if ("rubyAlign".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						// Only non-empty values replace the current ruby context fields. Element
						// names match without regard to case.
						if (HtmlUtils.isNotEmpty(val)) {
							this.context.name = val;
						}
					} else if ("hps".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(val)) {
							this.context.text = val;
						}
					} else if ("hpsRaise".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(val)) {
							this.context.title = val;
						}
					} else if ("hpsBaseText".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(val)) {
							this.context.alias = val;
						}
					}
				}
			}
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	private boolean isWritable() {
		int index = this.currentField.index;
		// Only 62, 69 and 107 are refused outright. 66 depends on hasPendingField.
		switch (index) {
		case 62:
			return false;
		case 66:
			return this.hasPendingField;
		case 69:
		case 107:
			return false;
		}
		return true;
	}

	private void addBookmark(int index, Element tree_node) {
		if (index == 0) { // 书签起始位置。
			String id = tree_node.attributeValue("id"); //$NON-NLS-1$
			if (HtmlUtils.isNotEmpty(id)) {
				this.bookmarkIds.add(id);
				// Start ids are queued in order, so a repeated id is queued twice, but the later
				// offset replaces the earlier one in the start map.
				this.bookmarkNames.add("\u6bcf\u4e2a\u4eba^" + EditorUtil.getStamp(-1) + ";");
				this.bookmarkStarts.put(id, Long.valueOf(this.bookmarkOffset));
				this.pendingNames.addElement(id);
			}
		} else { // 书签结束位置
			// An end is recorded even without a matching start.
			String id = tree_node.attributeValue("id"); //$NON-NLS-1$
			if (HtmlUtils.isNotEmpty(id)) {
				this.bookmarkEnds.put(id, Long.valueOf(this.bookmarkOffset));
			}
		}
	}

	private void applyAutoshape(ESimpleAttributeSet set) {
		// The link index is set only while a hyperlink is open.
		if (this.hyperLink != null) {
			int kind = this.attrBuilder.getAutoshape(set);
			if (kind == -2) {
				int specialType = attrBuilder.getParaSpecialType(set);
				if (specialType != -48) {
					AttributeUtil.setAttr(set, 32728, this.currentLinkIndex);
				}
			}
		}
	}

	private CellAttrHolder readRowProps(Element elem, int index, ESimpleAttributeSet cellSet) {
		try {
			List rprs = elem.content();
			CellAttrHolder retv = null;
			if (rprs != null) {
				int count = rprs.size();
				for (int i = 0; i < count; i++) {
					Node node = (Node) rprs.get(i);
					if (node.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					String key = node.getName();
					Element temp = (Element) node;
					if (this.borders != null && "cnfStyle".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(val)) {
							try {
								long lv = Long.parseLong(val);
								// Each match returns that border cell holder, and a later cnfStyle
								// element replaces an earlier one. A value that is not numeric is
								// skipped without notice.
								if (lv == 0x174876E800L) {
									if (this.borders.topCell != null) {
										setRowFlags(this.borders.topCell, index);
										retv = this.borders.topCell;
									}
								} else if (lv == 0x2540BE400L) {
									if (this.borders.bottomCell != null) {
										setRowFlags(this.borders.bottomCell, index);
										retv = this.borders.bottomCell;
									}
								} else if (lv == 0x186A0L) {
									if (this.borders.fillCell != null) {
										setRowFlags(this.borders.fillCell, index);
										retv = this.borders.fillCell;
									}
								} else if (lv == 0x2710L) {
									if (this.borders.insideHCell != null) {
										setRowFlags(this.borders.insideHCell, index);
										retv = this.borders.insideHCell;
									}
								}
							} catch (Exception exx1) {
							}
						}
					} else if ("trHeight".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String rule = temp.attributeValue("hRule"); //$NON-NLS-1$
						boolean atLeast = true;
						if (HtmlUtils.isNotEmpty(rule) && "exact".equalsIgnoreCase(rule)) { //$NON-NLS-1$
							atLeast = false;
						}
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(val)) {
							int row_height = NumberUtil2.parseInt(val, 0);
							// The value is clamped before the sign test. A negative height flips
							// the rule between exact and at-least and keeps only the magnitude.
							row_height = this.propertyParser.convertUnits(row_height, 31680);
							if (row_height < 0) {
								atLeast = !atLeast;
								row_height = -row_height; // 防止负数。
							}
							// This flag is written only for exact heights, never cleared.
							if (!atLeast) {
								this.sheet.setRowExtAttrIndex(index, 16269, 1);
							}
							// The row height is stored times 50. For example, 300 becomes 15000. A
							// value that is not a number gives 0.
							this.sheet.setRowExtAttrIndex(index, 16260, row_height * 50);
						}
					} else if ("tblHeader".equalsIgnoreCase(key)) { //$NON-NLS-1$
						// 表格标题跨页重复。
						this.sheet.setRowExtAttrIndex(index, 16262, 1);
					} else if ("cantSplit".equalsIgnoreCase(key)) { //$NON-NLS-1$
						this.sheet.setRowExtAttrIndex(index, 16261, 0);
					} else if ("gridBefore".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(val)) {
							int gridBefore = NumberUtil2.parseInt(val, 0);
							// Only a positive gridBefore moves the row's first cell to that grid column.
							if (gridBefore > 0) {
								columnEnds.setSize(gridBefore);
							}
						}
					} else if ("hidden".equalsIgnoreCase(key)) { //$NON-NLS-1$
						this.attrBuilder.setHidden(cellSet, true);
					} else if ("ins".equalsIgnoreCase(key)) { //$NON-NLS-1$
						this.attrBuilder.setRevision(cellSet, this.propertyParser.readRevision(temp, 1, cellSet));
					} else if ("del".equalsIgnoreCase(key)) { //$NON-NLS-1$
						this.attrBuilder.setRevision(cellSet, this.propertyParser.readRevision(temp, 2, cellSet));
					}
				}
			}
			// This is null when no cnfStyle matched, or on an exception.
			return retv;
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
			return null;
		}
	}

	private void readRowFlags(Element tree_node, CellAttrHolder cell) {
		try {
			List rprs = tree_node.content();
			if (rprs != null) {
				int count = rprs.size();
				for (int i = 0; i < count; i++) {
					Node node = (Node) rprs.get(i);
					if (node.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					String temp = node.getName();
					Element temp_node = (Element) node;
					if ("tblHeader".equalsIgnoreCase(temp)) { //$NON-NLS-1$
						// tblHeader and cantSplit are the only children read here. Others are
						// ignored.
						cell.visible = true;
					} else if ("cantSplit".equalsIgnoreCase(temp)) { //$NON-NLS-1$
						cell.locked = false;
					}
				}
			}
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	private void mergeSimilarRuns() {
		if (this.attrHolder.index > 1) {
			ESimpleAttributeSet last_attrs = this.attrHolder.attributeHistory.elementAt(0);
			boolean removed = false;
			for (int i = 1; i < this.attrHolder.index; i++) {
				ESimpleAttributeSet attrs = this.attrHolder.attributeHistory.elementAt(i);
				// Two neighbouring runs merge only when neither is a united char, circled char,
				// autoshape or note and both attribute sets match. Merged text waits in
				// pendingText until a differing run or the end of the list is reached. For
				// example, runs "a", "b" and "c" with equal attributes become "abc", and index
				// drops from 3 to 1.
				if (!this.attrBuilder.isUnitedChar(last_attrs) && this.attrBuilder.getCircledCharStyle(last_attrs) <= 0 && !this.attrBuilder.isUnitedChar(attrs) && this.attrBuilder.getCircledCharStyle(attrs) <= 0 && this.attrBuilder.getAutoshape(last_attrs) < 0 && this.attrBuilder.getAutoshape(attrs) < 0 && this.attrBuilder.getNoteType(last_attrs) == 0 && this.attrBuilder.getNoteType(attrs) == 0 && AttributeUtil.attrsMatch(last_attrs.getAttributes(this.document), attrs.getAttributes(this.document)) && AttributeUtil.attrsMatch(last_attrs.getOtherAttr(), attrs.getOtherAttr())) {
					removed = true;
					this.pendingText.append(this.attrHolder.names.remove(i));
					this.attrHolder.attributeHistory.remove(i);
					this.attrHolder.index--;
					// Step back so the run that has just shifted into slot i is compared against
					// the same last_attrs.
					i--;
				} else {
					// pendingText belongs to the run at i - 1, so it must be added to that run
					// before last_attrs moves on.
					if (removed) {
						this.attrHolder.names.setElementAt((String) this.attrHolder.names.elementAt(i - 1) + this.pendingText.toString(), i - 1);
						this.pendingText.setLength(0);
						removed = false;
					}
					last_attrs = attrs;
				}
			}
			// Text still pending after the loop belongs to the last kept run.
			if (removed) {
				this.attrHolder.names.setElementAt((String) this.attrHolder.names.elementAt(this.attrHolder.index - 1) + this.pendingText.toString(), this.attrHolder.index - 1);
				this.pendingText.setLength(0);
			}
		}
	}

	private void readHelperElement(Element tree_node) {
		this.propertyParser.readNode(tree_node);
	}

	private void readDivision(Element tree_node, ShapeKindCheck parentDiv) {
		String id = tree_node.attributeValue("id"); //$NON-NLS-1$
		ShapeKindCheck div = new ShapeKindCheck();
		// The division joins its parent before its content is read, so nested children hang below
		// it in document order.
		if (parentDiv != null) {
			parentDiv.addChild(div);
		}
		// The map is created on first use. A repeated id replaces the earlier division, though the
		// earlier one stays under its parent.
		if (this.propertyParser.divisions == null) {
			this.propertyParser.divisions = new HashMap<String, ShapeKindCheck>();
		}
		this.propertyParser.divisions.put(id, div);
		List rprs = tree_node.content();
		if (rprs == null) {
			return; // 没有内容，
		}
		for (int i = 0, count = rprs.size(); i < count; i++) {
			Node node = (Node) rprs.get(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element temp_node = (Element) node;
			String key = temp_node.getName();
			if ("divBdr".equalsIgnoreCase(key)) { //$NON-NLS-1$
				List borders = temp_node.content();
				if (borders != null) {
					// One set gathers all four sides, so the key is built only after every side is
					// read. The side indexes are 0 top, 1 left, 2 bottom and 3 right.
					LayoutEngine set = new LayoutEngine(15); 
					for (int j = 0, len = borders.size(); j < len; j++) {
						Node tmp_node = (Node) borders.get(j);
						if (tmp_node.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						String name = tmp_node.getName();
						temp_node = (Element) tmp_node;
						if ("top".equalsIgnoreCase(name)) { //$NON-NLS-1$
							div.top = this.propertyParser.readBorder(temp_node, set, 0, false);
						} else if ("left".equalsIgnoreCase(name)) { //$NON-NLS-1$
							div.left = this.propertyParser.readBorder(temp_node, set, 1, false);
						} else if ("bottom".equalsIgnoreCase(name)) { //$NON-NLS-1$
							div.bottom = this.propertyParser.readBorder(temp_node, set, 2, false);
						} else if ("right".equalsIgnoreCase(name)) { //$NON-NLS-1$
							div.right = this.propertyParser.readBorder(temp_node, set, 3, false);
						}
					}
					div.borderKey = set.getAttrs();
				}
			} else if ("divsChild".equalsIgnoreCase(key)) { //$NON-NLS-1$
				// Nested divisions recurse through readDivChildren back into readDivision.
				readDivChildren(temp_node, div);
			}
		}
	}

	/**
	 * 读取分页符及其相关属性。
	 *
	 * @param elem 指定的XML元素。
	 */
	private void readBreak(Element elem) {
		String kind = elem.attributeValue("type"); //$NON-NLS-1$
		int cc = -1;
		if ("page".equalsIgnoreCase(kind)) { //$NON-NLS-1$
			// Page and column breaks are dropped unless columnIndex is 0.
			if (columnIndex != 0) {
				return;
			}
			cc = 15;
		} else if ("column".equalsIgnoreCase(kind)) {
			if (columnIndex != 0) {
				return;
			}
			cc = 14;
		} else if ("textWrapping".equalsIgnoreCase(kind)) { //$NON-NLS-1$
			cc = 11;
			String clear = elem.attributeValue("clear"); //$NON-NLS-1$
			int lbc_op = ValueParser.findIndex(BorderTypes.CLEAR_TYPES, clear);
			// The clear operand is set on currentAttrs before the break char is appended, so that
			// char carries it.
			if (lbc_op >= 0 && lbc_op <= 3) {
				this.attrBuilder.setLBCOperand(this.currentAttrs, lbc_op);
			}

		} else {
			// Unknown break types fall back to the same char as textWrapping.
			cc = 11;
		}
		processText(String.valueOf((char) cc));
	}

	private void readDivChildren(Element tree_node, ShapeKindCheck parentDiv) {
		List rprs = tree_node.content();
		if (rprs == null) {
			return; // 没有内容，
		}
		for (int i = 0, count = rprs.size(); i < count; i++) {
			Node node = (Node) rprs.get(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element temp_node = (Element) node;
			String key = temp_node.getName();
			if ("DIV".equalsIgnoreCase(key)) { //$NON-NLS-1$
				readDivision(temp_node, parentDiv);
			}
		}
	}

	private void loadSettings(String path) {
		// Loading is tried only when reading finds nothing. Only a root named "settings" is passed
		// on.
		Element tree_node = this.context2.readPart(path);
		if (tree_node == null) {
			tree_node = this.context2.readPart(path);
		}

		if (tree_node == null) {
			return;
		}
		String name = tree_node.getName();
		if ("settings".equalsIgnoreCase(name)) {
			this.propertyParser.readSettings(tree_node, this.editView);
		}
	}

	private void popAttrs() {
		int count = attrList.size();
		// With an empty stack currentAttrs stays as it is.
		if (count > 0) {
			this.currentAttrs = attrList.remove(count - 1);
		}
	}

	/**
	 * 读取边框元素的 val、color 和 fill 属性。
	 */
	private int createBorder(Element elem) {
		int border_style = 0;
		// A missing val gives style 0, and a missing color or fill leaves that colour null.
		String val = elem.attributeValue("val");
		if (HtmlUtils.isNotEmpty(val)) {
			border_style = this.propertyParser.getBorderStyle(val); //$NON-NLS-1$

		}
		Color color = null;
		String color_val = elem.attributeValue("color"); //$NON-NLS-1$
		if (HtmlUtils.isNotEmpty(color_val)) {
			color = CellAttrUtil.parseColor(color_val);
		}

		int shading_index = -1;
		Color back_color = null;
		String shading = elem.attributeValue("fill"); //$NON-NLS-1$
		if (HtmlUtils.isNotEmpty(shading)) {
			back_color = CellAttrUtil.parseColor(shading);
		}
		if (!HtmlUtils.isNotEmpty(val) || "clear".equalsIgnoreCase(val) || "nil".equalsIgnoreCase(val)) {
			// no pattern: the fill colour alone, the solid form (fore = back, as PresetPatternMapper's solid fill)
			color = back_color;
		}

		int key = FillPaintKit.setPatternFill(this.docContext, 268435479, -1, border_style, -1, color, shading_index, back_color, 0);
		return key;
	}

	/**
	 * 把已收集的长度交给辅助器，然后清空。
	 */
	private void flushText() {
		// With nothing collected, the helper keeps its earlier lengths.
		if (lengths.size() > 0) {
			this.propertyParser.textLengths = lengths.toArray();
			this.lengths.clear();
		}
	}

	private TableHelper tableHelper;

	private boolean paragraphOpen;

	protected int storyType;

	private boolean restarted;

	private boolean useFallback;

	protected boolean trackFields;

	private DocumentThread documentThread;

	private int nestedCount;

	private boolean rangeFlag = false;

	private int auxRowIndex = 251;

	protected int secondaryRowIndex = 251;


	private Vector<Field> fields = new Vector<>();

	private boolean[] storyFlags = new boolean[7];

	private Vector<String> collectedNames = new Vector<>();

	private String sourceName;

	private boolean aborted;

	/**
	 * Applies the style whose hash sits at index in hashes, first applying any basedOn or linked
	 * style it refers to. Returns false for an index outside 0..count-1, for table and numbering
	 * styles, for a character style reached through a link, and on any exception. Returns true
	 * when the style is mapped or was already applied.
	 */
	private boolean applyStyle(int index, int count, IntList hashes, boolean isCharStyle) {
		if (index < 0 || index >= count)
			return false;

		try {
			int hash = hashes.get(index);
			// Each applied style is removed from sectionStore at the end, so a null here means it
			// was already handled by an earlier or recursive call.
			Element styleElem = (Element) this.sectionStore.get(hash);
			if (styleElem == null)
				return true;

			StyleRecord record = new StyleRecord();

			String type = styleElem.attributeValue("type");
			if (HtmlUtils.isNotEmpty(type)) {
				if ("character".equalsIgnoreCase(type)) {
					// A link may only resolve to a non-character style; the recursive call passes
					// true, so two linked character styles cannot map onto each other.
					if (isCharStyle)
						return false;
					else
						record.character = true;
				} else if ("table".equalsIgnoreCase(type)) {
					this.readTableStyle(styleElem, hash);
					return false;
				} else if ("numbering".equalsIgnoreCase(type))
					return false;
			}

			String customStyle = styleElem.attributeValue("customStyle");
			boolean isCustom = HtmlUtils.isNotEmpty(customStyle) && "1".equals(customStyle);
			String defaultAttr = styleElem.attributeValue("default");
			boolean isDefault = HtmlUtils.isNotEmpty(defaultAttr) && "1".equals(defaultAttr);

			int assignedIndex = this.fontSizeDefault;
			boolean hasName = false;
			boolean hasAliases = false;
			String aliasSuffix = null;
			short[] parsedStyleAttr = null;

			List<Node> children = styleElem.content();
			if (children != null) {
				LayoutLimits paraProps = null;
				boolean hasAttrs = false;
				if (record.character) {
					int childCount = children.size();
					for (int i = 0; i < childCount; i++) {
						Node linkNode = (Node) children.get(i);
						if (linkNode.getNodeType() == 1 && "link".equalsIgnoreCase(linkNode.getName())) {
							String linkName = ((Element) linkNode).attributeValue("val");
							if (HtmlUtils.isNotEmpty(linkName)) {
								int linkHash = linkName.hashCode();
								// A style naming itself is skipped to avoid endless recursion.
								if (linkHash != hash) {
									int linkIndex = hashes.indexOf(linkHash);
									if (linkIndex >= 0 && this.applyStyle(linkIndex, count, hashes, true)) {
										IntObjectMap charStyles = this.propertyParser.styleIndexMap;
										// The character style takes the index of its linked style
										// rather than a slot of its own.
										charStyles.put(hash, charStyles.get(linkHash));
										this.sectionStore.remove(hash);
										return true;
									}
								}
							}
							break;
						}
					}
				}

				// The base style is applied first so that this style inherits its attributes.
				int childCount = children.size();
				for (int i = 0; i < childCount; i++) {
					Node basedNode = (Node) children.get(i);
					if (basedNode.getNodeType() == 1 && "basedOn".equalsIgnoreCase(basedNode.getName())) {
						String basedName = ((Element) basedNode).attributeValue("val");
						if (HtmlUtils.isNotEmpty(basedName)) {
							int basedHash = basedName.hashCode();
							if (basedHash != hash) {
								int basedIndex = hashes.indexOf(basedHash);
								if (basedIndex >= 0) {
									this.applyStyle(basedIndex, count, hashes, false);
									// Tells the engine which style the attributes read below
									// inherit from.
									this.propertyParser.attributes.setBaseStyle((Integer) this.propertyParser.styleIndexMap.get(basedHash));
									paraProps = (LayoutLimits) this.propertyParser.paraAttrs.get(basedHash);
									if (paraProps != null) {
										// Copied so the changes this style makes do not alter the
										// attributes stored for the base style.
										paraProps = paraProps.clone();
									}
									hasAttrs = true;
								}
							}
						}
						break;
					}
				}

				// Document defaults only seed paragraph styles that have no base, so a based-on
				// style does not read them a second time.
				if (!hasAttrs && !record.character && this.hasDefaults) {
					this.propertyParser.attributes.setDefaults(this.defaultCodes);
					hasAttrs = true;
				}

				childCount = children.size();
				for (int i = 0; i < childCount; i++) {
					Node childNode = (Node) children.get(i);
					if (childNode.getNodeType() == 1) {
						String nodeName = childNode.getName();
						Element styleDef = (Element) childNode;
						if ("name".equalsIgnoreCase(nodeName)) {
							String styleName = styleDef.attributeValue("val");
							if (HtmlUtils.isNotEmpty(styleName)) {
								record.name = styleName;
								if (isCustom) {
									// Custom styles never take a built-in index; 4094 falls
									// outside the range below, so they get the next sequential
									// index.
									assignedIndex = 4094;
								} else {
									assignedIndex = this.mapTokenCode(styleName.hashCode());
								}
								if (assignedIndex >= 0 && assignedIndex < 4094) {
									this.propertyParser.attributes.setAttribute(-271, assignedIndex);
									// Index 65 is stored as 10, and 1 to 9 also set the outline
									// level. Any other value from mapTokenCode except 0 is
									// replaced by the next sequential index, which starts at 15.
									if (assignedIndex == 65) {
										assignedIndex = 10;
									} else if (assignedIndex >= 0 && assignedIndex <= 9) {
										if (assignedIndex >= 1 && assignedIndex <= 9) {
											this.propertyParser.attributes.setOutlineLevel(assignedIndex);
											// kept in the paragraph values too, which are set last (a w:outlineLvl in w:pPr wins)
											(paraProps = paraProps == null ? new LayoutLimits() : paraProps).paraLevel = assignedIndex;
										}
									} else {
										assignedIndex = this.fontSizeDefault;
										this.fontSizeDefault++;
									}

									// The first style to claim an index keeps it; a later style
									// with the same index only maps its hash to that index.
									if (this.bookmarks.contains(assignedIndex)) {
										this.propertyParser.styleIndexMap.put(hash, assignedIndex);
										this.propertyParser.attributes.reset();
										this.sectionStore.remove(hash);
										return true;
									}
									hasAttrs = true;
								} else {
									assignedIndex = this.fontSizeDefault;
									this.fontSizeDefault++;
								}
								hasName = true;
							}
						} else if ("aliases".equalsIgnoreCase(nodeName)) {
							String aliasValue = styleDef.attributeValue("val");
							if (HtmlUtils.isNotEmpty(aliasValue)) {
								hasAliases = true;
								aliasSuffix = "," + aliasValue;
							}
						} else if ("next".equalsIgnoreCase(nodeName)) {
							String nextName = styleDef.attributeValue("val");
							if (HtmlUtils.isNotEmpty(nextName)) {
								record.nextStyle = nextName.hashCode();
							}
						} else if ("autoRedefine".equalsIgnoreCase(nodeName)) {
							record.autoRedefine = true;
						} else if ("pPr".equalsIgnoreCase(nodeName)) {
							paraProps = this.propertyParser.parseParagraphProperties(styleDef, null, paraProps, true, false);
							// The field state is set once, by the first paragraph style whose
							// properties leave engine attribute -10 at a value other than -1.
							if (!this.isFieldState()) {
								LayoutEngine engine = this.propertyParser.attributes;
								if (engine.find(engine, -10) != -1) {
									this.markFieldState(true);
								}
							}
							hasAttrs = true;
						} else if ("rPr".equalsIgnoreCase(nodeName)) {
							this.propertyParser.parseRunProperties(styleDef, null, true);
							hasAttrs = true;
						}
					}
				}

				if (!hasName) {
					record.name = "Style";
					// Unnamed styles still take a sequential index so that each one keeps a
					// distinct slot.
					assignedIndex = this.fontSizeDefault++;
				}

				if (paraProps != null) {
					this.propertyParser.attributes.setParagraphAttributes(BookmarkSupport.toAttributes(paraProps));
					this.propertyParser.paraAttrs.put(hash, paraProps);
					hasAttrs = true;
				}

				if (hasAttrs) {
					// The gathered attributes are captured before reset() so that the next style
					// starts from an empty engine.
					parsedStyleAttr = this.propertyParser.attributes.getAttrs();
					record.attributes.setAttributes(parsedStyleAttr);
					this.propertyParser.attributes.reset();
					// The style at index 0 sets the document's default font size.
					if (assignedIndex == 0) {
						this.propertyParser.defaultFontSize = this.attrBuilder.getFontSize(record.attributes);
					}
				}

				if (hasAliases) {
					// Aliases are kept in the name after a comma, for example "Heading 1,H1".
					record.name = record.name + aliasSuffix;
				}
			}

			if (!record.character && isDefault) {
				// The last non-character style marked default becomes the base style.
				this.baseStyleIndex = assignedIndex;
			}

			if (parsedStyleAttr != null) {
				this.propertyParser.attributes.styleAttrs.put(assignedIndex, parsedStyleAttr);
				// Stored at assignedIndex + 2, so style 0 goes to slot 2.
				this.cellObjectHost.setCellObjectForFC(50, assignedIndex + 2, parsedStyleAttr);
			}

			this.propertyParser.styleIndexMap.put(hash, assignedIndex);

			IntObjectMap listMap = this.propertyParser.listRefs;
			if (listMap != null) {
				int[] listInfo = (int[]) listMap.get(hash);
				if (listInfo != null) {
					// A list that refers to this style records the style's final index.
					ListLevel listObj = (ListLevel) this.cellObjectHost
							.getCellObjectForFC(listInfo[1] + 53, listInfo[0]);
					listObj.setStyleIndex(assignedIndex);
				}
			}

			this.propertyParser.styleRecords.put(assignedIndex, record);
			if (!this.bookmarks.contains(assignedIndex)) {
				this.bookmarks.add(assignedIndex);
			}

			// styleCount stays one above the highest index used, so index 20 makes it at least 21.
			if (this.propertyParser.styleCount < assignedIndex + 1) {
				this.propertyParser.styleCount = assignedIndex + 1;
			}

			this.sectionStore.remove(hash);
			return true;
		} catch (Exception e) {
			FcShapeLayout.logException(e);
			return false;
		}
	}

	private void saveState() {
		// Keeps the nesting depth and the changed flag, then clears the flag so that advance()
		// starts with it unset.
		this.attrHolder.count = this.anchorIndex;
		this.attrHolder.changed = this.propertyParser.changed;
		this.propertyParser.changed = false;
		this.advance();
	}

	private void loadStyles(String path) {
		try {
			Element root = this.context2.readPart(path);
			String name = root.getName();
			if ("styles".equalsIgnoreCase(name)) {
				List<Node> children = root.content();
				if (children != null) {
					int count = children.size();
					// Every style is collected first because basedOn and link may name a style
					// defined later in the file.
					IntList styleHashes = new IntList(count);
					this.sectionStore = new IntObjectMap(count, 1.0f);
					int i;
					for (i = 0; i < count; i++) {
						Node child = (Node) children.get(i);
						if (child.getNodeType() == 1) {
							String childName = child.getName();
							Element childElem = (Element) child;
							String id;
							if ("style".equalsIgnoreCase(childName)) {
								id = childElem.attributeValue("styleId");
								if (HtmlUtils.isNotEmpty(id)) {
									int hash = id.hashCode();
									styleHashes.add(hash);
									this.sectionStore.put(hash, childElem);
								}
							} else if ("docDefaults".equalsIgnoreCase(childName)) {
								this.parseDefaults(childElem);
							}
						}
					}

					// Applying a style can recursively apply others and remove them from
					// sectionStore; those calls then return true without reading the style again.
					count = this.sectionStore.size();

					for (i = 0; i < count; ++i) {
						this.applyStyle(i, count, styleHashes, false);
					}

					this.flushStyles();
				}
			}
		} catch (Exception exception) {
			FcShapeLayout.logException(exception);
		}

	}

	private void handleFieldCode() {
		String text = this.currentField.text;
		// Trimmed and upper-cased, so " eq \* mergeformat" also goes to addFieldCode; every other
		// field text is parsed as an equation.
		if (text.trim().toUpperCase().startsWith("EQ \\*"))
			this.addFieldCode();
		else
			this.parseEquation();

	}

	private void importSymbol(Element symbolElement) {
		String charstr = symbolElement.attributeValue("char");
		if (HtmlUtils.isNotEmpty(charstr)) {
			String fontName = symbolElement.attributeValue("font");
			if (HtmlUtils.isNotEmpty(fontName)) {
				// The symbol font is set before the character is appended so the character carries
				// it.
				this.attrBuilder.setReplaceFontName(this.currentAttrs, fontName);
				if (this.propertyParser.embedFonts && !this.propertyParser.embeddedFontNames.contains(fontName))
					this.propertyParser.embeddedFontNames.addElement(fontName);
			}

			// The char attribute is hex, so "F0E0" becomes "0xF0E0"; the cast to char keeps only
			// the low 16 bits.
			charstr = "0x".concat(charstr);
			int code = CellAttrUtil.parseNumber(charstr, 32);
			this.processText(String.valueOf((char) code));
		}

	}

	// Intentionally empty.
	private void noop() {
	}

	private void registerStyle(int type, Element styleElem) {
		String name;
		// Type 0 reads a bookmark start; any other type reads an end. Both record the current
		// bookmarkOffset keyed by id, and an end is stored even if no start with that id was read.
		if (type == 0) {
			name = styleElem.attributeValue("id");
			String val = styleElem.attributeValue("name");
			if (HtmlUtils.isNotEmpty(name) && HtmlUtils.isNotEmpty(val)) {
				this.bookmarkIds.add(name);
				this.bookmarkNames.add(val);
				this.bookmarkStarts.put(name, this.bookmarkOffset);
				String colFirst = styleElem.attributeValue("colFirst");
				String colLast = styleElem.attributeValue("colLast");
				if (HtmlUtils.isNotEmpty(colFirst) && HtmlUtils.isNotEmpty(colLast)) {
					// Column bounds that do not parse become 0.
					int firstColumn = NumberUtil2.toInt(colFirst, 0);
					int lastColumn = NumberUtil2.toInt(colLast, 0);
					this.keyList.add(name);
					this.intArrayList.add(new int[] { firstColumn, lastColumn });
				}
			}
		} else {
			name = styleElem.attributeValue("id");
			if (HtmlUtils.isNotEmpty(name)) {
				this.bookmarkEnds.put(name, this.bookmarkOffset);
			}
		}

	}

	private void importTable(Element element) {
		try {
			long tableStartOffset;
			if (this.inParagraph) {
				tableStartOffset = this.fallbackOffset;
			} else {
				tableStartOffset = this.defaultOffset;
			}

			// anchorIndex is the table nesting depth; 1 means the outermost table.
			++this.anchorIndex;
			if (this.workBook == null) {
				this.workBook = (WorkBook) this.attrLib.getDocumentInfo();
				if (this.workBook == null) {
					this.workBook = new WorkBook(this.attrLib);
					this.attrLib.setDocumentInfo(this.workBook);
				}
			}

			// Save the state of the enclosing table so nested tables can be read.
			this.sheets.add(this.sheet);
			// defaultSize is the next row of the current table's aux sheet (FI.8 named it auxRowIndex)
			this.auxBuffer.add(this.defaultSize);
			this.rangeGroups.addElement(this.ranges);
			this.cellAttrs.addElement(this.cellAttr);
			this.bufferStack.addElement(this.bufferList);
			this.boolList.addElement(this.inTable);
			this.inTable = false;
			this.paragraphs.addElement(this.borders);
			this.borders = null;
			this.boldStates.addElement(this.firstRowFlag);
			this.firstRowFlag = false;
			this.flagsS.addElement(false);
			this.rangeFlag = false;
			if (this.anchorIndex == 1) {
				// Only the outermost table sets fieldPending; it is cleared when that table ends.
				this.fieldPending = true;
			}

			this.ranges = new Vector<>();
			this.bufferList = new IntList();
			this.sheet = (Sheet) this.workBook.addFTSheet();
			this.auxSheet = this.sheet.getAuxSheet();
			this.defaultSize = 251;
			this.sheet.setSaveFlag(false);
			this.auxSheet.setSaveFlag(false);
			if (this.attrIndexer == null) {
				this.attrIndexer = (EditDispatcher) this.workBook.getLibSet();
			}

			// Each table counts its rows' cells in a columnEnds of its own (the enclosing table's
			// waits on listStack) and pushes its widest row on colSet, read with peek after the rows.
			this.listStack.add(this.columnEnds);
			this.columnEnds = new IntList();
			this.colSet.add(1);
			ESimpleAttributeSet tableAttr = new ESimpleAttributeSet(CharCodes.emptyShorts);

			AttributeUtil.setAttr(tableAttr, -311, 0);
			Vector<Vector<Long>> keyCols = new Vector<>();
			this.cellAttr = new DCellAttr();
			// Every side starts with border type -2 until cell properties override it.
			this.cellAttr.hasTopB = true;
			this.cellAttr.tbType = -2;
			this.cellAttr.hasLeftB = true;
			this.cellAttr.lbType = -2;
			this.cellAttr.hasBottomB = true;
			this.cellAttr.bbType = -2;
			this.cellAttr.hasRightB = true;
			this.cellAttr.rbType = -2;
			this.auxSheet.setCellObjectForFC(203, 18, Integer.valueOf(-2));
			this.auxSheet.setCellObjectForFC(203, 21, Integer.valueOf(-2));
			List<Node> children = element.content();
			int rowCount = 0;
			FTModel tableModel = null;
			Element tblPr;
			if (children != null) {
				int count = children.size();

				for (int i = 0; i < count; ++i) {
					Node child = (Node) children.get(i);
					if (child.getNodeType() == 1) {
						String name = child.getName();
						tblPr = (Element) child;
						if ("tblPr".equalsIgnoreCase(name)) {
							tableModel = this.parseTableProps(tblPr, tableAttr);
						} else if ("tblGrid".equalsIgnoreCase(name)) {
							this.readGridColumns(tblPr);
						} else if ("tr".equalsIgnoreCase(name)) {
							this.readRow(tblPr, rowCount, keyCols);
							++rowCount;
						} else if ("sdt".equalsIgnoreCase(name)) {
							Element sdtContent = tblPr.element("sdtContent");
							if (sdtContent != null) {
								// Descend through nested content controls to the row they hold.
								Element nestedSdt = sdtContent.element("sdt");

								// Follows the first sdt in each sdtContent to the innermost one;
								// only a tr placed directly in that content is read.
								while (nestedSdt != null) {
									sdtContent = nestedSdt.element("sdtContent");
									if (sdtContent == null) {
										break;
									}

									nestedSdt = sdtContent.element("sdt");
								}

								if (sdtContent != null) {
									Element row = sdtContent.element("tr");
									if (row != null) {
										this.readRow(row, rowCount, keyCols);
										++rowCount;
									}
								}
							}
						} else {
							this.parseElement(tblPr);
						}
					}
				}
			}

			this.resolveKeyBounds(keyCols);
			int colCount = this.colSet.peek();
			this.sheet.setCell(rowCount, colCount, null, 1024);
			int sid = this.sheet.getID();
			if (tableModel == null) {
				tableModel = new FTModel();
			}

			boolean hasTableStyleAttr = this.attrBuilder.isNeedRaoPai(tableAttr);
			if (hasTableStyleAttr) {
				tableModel.setPositionID(this.cellPadding.addPosition(tableStartOffset, true));
			}

			tableModel.setStartOffset(tableStartOffset);
			tableModel.setSheetID(sid);
			tableModel.setStartRow(0);
			// A table with no rows gets end row -1 and no elements.
			tableModel.setEndRow(rowCount - 1);
			tableModel.setStartCol(0);
			tableModel.setEndCol(colCount);
			int tblObj = this.cellObjectHost.setCellObject(89, tableModel);
			Element2 tblElem = TextUtils2.newText(this.document, null, SlideConstants.newlineChars);
			short[] attrs = tblElem.getOtherAttr();
			attrs = AttributeUtil.setAttr(attrs, 16048, tblObj);

			tblElem.setOtherAttr(attrs);
			this.sheet.setMergeVector(this.ranges);
			this.ranges = this.rangeGroups.remove(this.rangeGroups.size() - 1);
			this.cellAttr = this.cellAttrs.remove(this.cellAttrs.size() - 1);
			// State is restored before fontMap is merged, so the merge applies to the outer
			// paragraph context.
			this.bufferList = this.bufferStack.remove(this.bufferStack.size() - 1);
			this.inTable = this.boolList.remove(this.boolList.size() - 1);
			this.borders = this.paragraphs.remove(this.paragraphs.size() - 1);
			this.firstRowFlag = this.boldStates.remove(this.boldStates.size() - 1);
			this.rangeFlag = this.flagsS.remove(this.flagsS.size() - 1);
			ESimpleAttributeSet tableAttr2 = new ESimpleAttributeSet(attrs);
			Element2[] tableElements = null;
			if (this.anchorIndex == 1) {
				if (!hasTableStyleAttr && this.fontMap != null) {
					AttributeUtil.mergeAttributes(tableAttr2, BookmarkSupport.toAttributes(this.fontMap), this.document);
				}

				this.fontMap = null;
				this.fieldPending = false;
			}

			// After this decrement, 0 means the outermost table has ended and a positive value
			// means a nested one.
			--this.anchorIndex;
			this.columnEnds = this.listStack.remove(this.listStack.size() - 1);

			if (!this.colSet.isEmpty()) {
				this.colSet.removeLast();
			}

			this.sheet.setSaveFlag(true);
			this.auxSheet.setSaveFlag(true);
			// Elements are built only for a table with at least one row and one column; empty
			// tables are neither stored nor attached.
			if (tableModel.getRowCount() > 0 && tableModel.getColCount() > 0) {
				tableElements = new Element2[2];
				tableElements[0] = TextUtils2.createElementWithAttrs(this.document, tableAttr, tableStartOffset,
						this.inParagraph ? this.fallbackOffset : this.defaultOffset, tableAttr2.getOtherAttr());
				tableElements[1] = tblElem;
				tableModel.setElement(tableElements[0]);
			}

			if (this.anchorIndex == 0) {
				if (tableElements != null) {
					// Store the table in the story it belongs to.
					switch (this.columnIndex) {
					// Each story advances its own counter and the counters of the stories after it
					// in the order 0, 2, 7, 1, 4; stories 3 and 5 use the single-row list instead,
					// and other types store nothing.
					case 0:
						this.insertRow(this.document, tableElements, this.defaultColor, this.bodyStream, tableStartOffset,
								this.fallbackOffset, null);
						this.fieldFlags = this.bookmarkOffset;
						++this.defaultColor;
						++this.defaultLevel;
						++this.bodyIndex;
						++this.defaultLevelK;
						++this.defaultLevelM;
						break;
					case 1:
						this.insertRow(this.document, tableElements, this.defaultLevelK, this.bodyStream, tableStartOffset,
								this.fallbackOffset, null);
						this.defaultBits = this.bookmarkOffset;
						++this.defaultLevelK;
						++this.defaultLevelM;
						break;
					case 2:
						this.insertRow(this.document, tableElements, this.defaultLevel, this.bodyStream, tableStartOffset,
								this.fallbackOffset, null);
						this.defaultFlagsHigh = this.bookmarkOffset;
						++this.defaultLevel;
						++this.bodyIndex;
						++this.defaultLevelK;
						++this.defaultLevelM;
						break;
					case 3:
						this.cellObjectHost.setSingleRowObjectForFC(this.singleRowIndex, tableElements);
						++this.singleRowIndex;
						break;
					case 4:
						this.insertRow(this.document, tableElements, this.defaultLevelM, this.bodyStream, tableStartOffset,
								this.fallbackOffset, null);
						this.flagLong5 = this.bookmarkOffset;
						++this.defaultLevelM;
						break;
					case 5:
						this.cellObjectHost.setSingleRowObjectForFC(this.singleRowIndex, tableElements);
						++this.singleRowIndex;
						break;
					case 7:
						this.insertRow(this.document, tableElements, this.bodyIndex, this.bodyStream, tableStartOffset,
								this.fallbackOffset, null);
						this.firstBodyOffset = this.bookmarkOffset;
						++this.bodyIndex;
						++this.defaultLevelK;
						++this.defaultLevelM;
						break;
					default:
						break;
					}
				}

				// With the outermost table done, the saved outer sheets are no longer needed.
				this.sheets.clear();
				this.auxBuffer.clear();
			} else if (this.anchorIndex > 0) {
				// A nested table is stored as a row object of the enclosing table's auxiliary
				// sheet, which is restored first.
				this.sheet = this.sheets.remove(this.sheets.size() - 1);
				this.auxSheet = this.sheet.getAuxSheet();
				this.defaultSize = this.auxBuffer.remove(this.auxBuffer.size() - 1);
				if (tableElements != null) {
					this.auxSheet.setSingleRowObjectForFC(this.defaultSize, tableElements);
					++this.defaultSize;
				}
			}

			if (tableModel.getRowCount() > 0 && tableModel.getColCount() > 0) {
				TableUtils.registerTable(this.document, tableModel);
			}
		} catch (Exception exception) {
			FcShapeLayout.logException(exception);
		}
	}

    {
        this.pendingNames = new Vector<>();
        this.fieldFlags = 0;
        this.defaultLevel = 111;
        this.defaultFlagsHigh = 1152921504606846976L;
        this.bodyIndex = 111;
        this.defaultBits = 3458764513820540928L;
        this.defaultLevelM = 111;
        this.flagLong5 = 4611686018427387904L;
        this.fieldState = new DocumentLoader.Dos();
    }

    /**
     * Appends the given bookmarks behind any already stored in row 63 of the cell object host, so
     * earlier entries keep their slots.
     */
    private void addBookmarks(Vector<Bookmark> vector) {
        // Once the build is done, bookmarks go to the field state and not the host.
        if (this.buildDone) {
            // the log puts them into this document when the loader applies it (Dos.apply), also
            // when no row was logged to name it
            this.fieldState.document = this.document;
            this.fieldState.collectBookmarks(vector);
            return;
        }
        int rowDataLength = this.cellObjectHost.getRowDataLength(63);
        // With no stored bookmarks yet, the support routine inserts them all at once; only the
        // append path below needs a re-sort.
        if (rowDataLength == 0) {
            BookmarkSupport.insertBookmarks(vector, this.document, this.cellObjectHost);
            return;
        }
        int i = 0;
        while (i < vector.size()) {
            // With three stored entries, the vector's elements land at indices 3, 4 and so on.
            this.cellObjectHost.setCellObjectForFC(63, i + rowDataLength, vector.elementAt(i));
            i++;
        }
        // Appending does not keep order, so the manager's list is re-sorted after every append.
        BookmarkHandler.createManager(this.document).bookmarkQuikSort();
    }

    /**
     * Reads one cell's child elements and stops at the first exception. The finally block still
     * records any merge range gathered up to that point. nextRow and nextColumn start one past the
     * cell, so a plain cell covers just row..row and column..column.
     */
    private int parseCell(Element element, int row, int column, boolean skipColumnStyles) {
        int index;
        int nextRow = row + 1;
        int nextColumn = column + 1;
        boolean newRange = false;
        BasicRange range = null;
        try {
            List content = element.content();
            if (content != null) {
                int count = content.size();
                for (int i = 0; i < count; ++i) {
                    Node node = (Node) content.get(i);
                    // Only element nodes are read; text, comments and other node types are
                    // skipped.
                    if (node.getNodeType() != 1) continue;
                    String name = node.getName();
                    Element child = (Element) node;
                    if (this.borders != null && "cnfStyle".equalsIgnoreCase(name)) {
                        // the cnfStyle digits select which conditional formats of the table style apply
                        String value = child.attributeValue("val");
                        if (!(!emo.fc.html.HtmlUtils.isNotEmpty(value))) {
                            try {
                                // parseLong drops leading zeros, so each division below tests one
                                // digit and also requires every higher digit to be zero.
                                // "1000000000" selects the first-column style and "0100000000" the
                                // last-column style. A value with a set digit above those four
                                // matches none of them.
                                long flags = Long.parseLong(value);
                                CellAttrHolder style;
                                // Only the column-based styles are suppressed by skipColumnStyles;
                                // the corner styles below still apply.
                                if (!skipColumnStyles) {
                                    style = null;
                                    if (flags / 1000000000L == 1L) {
                                        style = this.borders.leftCell;
                                        if (style != null) {
                                            this.cellAttr = CellAttrUtil.merge(this.cellAttr, style.wrapAttr);
                                        }
                                    } else if (flags / 100000000L == 1L) {
                                        style = this.borders.rightCell;
                                        if (style != null) {
                                            this.cellAttr = CellAttrUtil.merge(this.cellAttr, style.wrapAttr);
                                        }
                                    } else if (flags / 10000000L == 1L) {
                                        style = this.borders.diagDownCell;
                                        if (style != null) {
                                            this.cellAttr = CellAttrUtil.merge(this.cellAttr, style.wrapAttr);
                                        }
                                    } else if (flags / 1000000L == 1L) {
                                        style = this.borders.diagUpCell;
                                        if (style != null) {
                                            this.cellAttr = CellAttrUtil.merge(this.cellAttr, style.wrapAttr);
                                        }
                                    }
                                }
                                // Only the last four digits count here, and exactly one must be
                                // set. "0010" gives the bottom-left style, while "1100" matches no
                                // corner.
                                if ((flags %= 10000L) > 0L) {
                                    style = null;
                                    if (flags == 1000L) {
                                        style = this.borders.insideVCell;
                                        if (style == null) continue;
                                        this.cellAttr = CellAttrUtil.merge(this.cellAttr, style.wrapAttr);
                                        continue;
                                    }
                                    if (flags == 100L) {
                                        style = this.borders.cornerTlCell;
                                        if (style == null) continue;
                                        this.cellAttr = CellAttrUtil.merge(this.cellAttr, style.wrapAttr);
                                        continue;
                                    }
                                    if (flags == 10L) {
                                        style = this.borders.cornerTrCell;
                                        if (style == null) continue;
                                        this.cellAttr = CellAttrUtil.merge(this.cellAttr, style.wrapAttr);
                                        continue;
                                    }
                                    if (flags != 1L || (style = this.borders.cornerBlCell) == null) continue;
                                    this.cellAttr = CellAttrUtil.merge(this.cellAttr, style.wrapAttr);
                                    continue;
                                }
                                continue;
                            } catch (Exception exception) {
                                // A value that is not a number is ignored, and the cell's other
                                // properties are still read.
                                continue;
                            }
                        }
                        continue;
                    }
                    if ("tcW".equalsIgnoreCase(name)) {
                        String type = child.attributeValue("type");
                        if (emo.fc.html.HtmlUtils.isNotEmpty(type)) {
                            if ("dxa".equalsIgnoreCase(type)) {
                                int width;
                                String value = child.attributeValue("w");
                                if (!emo.fc.html.HtmlUtils.isNotEmpty(value)) continue;
                                // A width that cannot be parsed becomes 0.
                                width = NumberUtil2.parseInt(value, 0);
                                // Clamped to 0..31680 before scaling. For example, 1440 is stored
                                // as 72000.
                                if (width > 31680) {
                                    width = 31680;
                                } else if (width < 0) {
                                    width = 0;
                                }
                                this.sheet.setExtAttrIndex(row, column, 16265, width * 50);
                                continue;
                            }
                            if ("pct".equalsIgnoreCase(type)) {
                                int width;
                                // This marker is written only once, by the first percentage width
                                // found.
                                if (this.auxSheet.getCellObjectForFC(203, 12) == null) {
                                    this.auxSheet.setCellObjectForFC(203, 12, 1);
                                }
                                this.sheet.setExtAttrIndex(row, column, 16266, 1);
                                String value = child.attributeValue("w");
                                if (!emo.fc.html.HtmlUtils.isNotEmpty(value)) continue;
                                width = NumberUtil2.parseInt(value, 0);
                                // Clamped to 0..30000 before scaling. For example, 5000 is stored
                                // as 100000.
                                if (width > 30000) {
                                    width = 30000;
                                } else if (width < 0) {
                                    width = 0;
                                }
                                this.sheet.setExtAttrIndex(row, column, 16265, width * 20);
                                continue;
                            }
                            continue;
                        }
                        continue;
                    }
                    if ("vAlign".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (!emo.fc.html.HtmlUtils.isNotEmpty(value)) continue;
                        if ("top".equalsIgnoreCase(value)) {
                            this.cellAttr.hasVerAlign = true;
                            this.cellAttr.verAlign = 0;
                            continue;
                        }
                        if ("center".equalsIgnoreCase(value)) {
                            this.cellAttr.hasVerAlign = true;
                            this.cellAttr.verAlign = 1;
                            continue;
                        }
                        if (!"bottom".equalsIgnoreCase(value)) continue;
                        this.cellAttr.hasVerAlign = true;
                        this.cellAttr.verAlign = 2;
                        continue;
                    }
                    if ("gridSpan".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (!emo.fc.html.HtmlUtils.isNotEmpty(value)) continue;
                        // A span that cannot be parsed counts as 1 and is ignored like an explicit
                        // 1.
                        int span = NumberUtil2.parseInt(value, 1);
                        if (span <= 1) continue;
                        if (range == null) {
                            range = new BasicRange();
                            range.setStartRow(row);
                            range.setEndRow(nextRow - 1);
                        }
                        range.setStartColumn(column);
                        // Starting at column 2 with a span of 3, the cell covers columns 2..4, and
                        // the row's column ends reach 5 (one a column: their count is the next cell's column).
                        nextColumn = column + span;
                        range.setEndColumn(nextColumn - 1);
                        this.columnEnds.put(nextColumn);
                        continue;
                    }
                    if ("vMerge".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        // A restart opens a new range on this row. If a gridSpan came first, it
                        // keeps the columns that gridSpan set.
                        if (emo.fc.html.HtmlUtils.isNotEmpty(value) && "restart".equalsIgnoreCase(value)) {
                            newRange = true;
                            if (range == null) {
                                range = new BasicRange();
                                range.setStartColumn(column);
                                range.setEndColumn(nextColumn - 1);
                            }
                            range.setStartRow(row);
                            range.setEndRow(nextRow - 1);
                            continue;
                        }
                        // look for a range ending in the row above at this column to continue
                        BasicRange previous = null;
                        // The newest buffered ranges are checked first, so the most recently
                        // started range wins.
                        for (index = this.bufferList.size() - 1; index >= 0; --index) {
                            previous = this.ranges.get(this.bufferList.get(index));
                            if (previous.getEndRow() != row - 1 || column != previous.getStartColumn()) continue;
                            this.inTable = true;
                            break;
                        }
                        if (this.inTable) {
                            range = previous;
                            // The continued cell takes its column extent from the range it joins
                            // and not from its own gridSpan.
                            nextColumn = range.getEndColumn() + 1;
                            range.setEndRow(row);
                            this.columnEnds.put(nextColumn);
                            continue;
                        }
                        // With no range to continue, the cell starts a range of its own, just as a
                        // restart would.
                        newRange = true;
                        if (range == null) {
                            range = new BasicRange();
                            range.setStartColumn(column);
                            range.setEndColumn(nextColumn - 1);
                        }
                        range.setStartRow(row);
                        range.setEndRow(nextRow - 1);
                        continue;
                    }
                    if ("hMerge".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (emo.fc.html.HtmlUtils.isNotEmpty(value) && "restart".equalsIgnoreCase(value)) {
                            newRange = true;
                            if (range == null) {
                                range = new BasicRange();
                                range.setStartRow(row);
                                range.setEndRow(nextRow - 1);
                            }
                            range.setStartColumn(column);
                            range.setEndColumn(nextColumn - 1);
                            continue;
                        }
                        // look for a range ending in the column to the left in this row to extend
                        for (index = this.bufferList.size() - 1; index >= 0; --index) {
                            range = this.ranges.get(this.bufferList.get(index));
                            // A match must start on this row and end in the column just left of
                            // this cell. It is widened to this cell's last column.
                            if (range.getEndColumn() != column - 1 || row != range.getStartRow()) continue;
                            this.inTable = true;
                            range.setEndColumn(nextColumn - 1);
                            break;
                        }
                        continue;
                    }
                    if ("tcBorders".equalsIgnoreCase(name)) {
                        this.parseTableBorders(child, true);
                        continue;
                    }
                    if ("shd".equalsIgnoreCase(name)) {
                        this.cellAttr.fillIndex = this.createBorder(child);
                        // A negative index means no fill was created, so the fill flag stays
                        // unset.
                        if (this.cellAttr.fillIndex <= -1) continue;
                        this.cellAttr.hasFillEffect = true;
                        continue;
                    }
                    if ("tcMar".equalsIgnoreCase(name)) {
                        boolean margins = this.parseCellMargins(child);
                        // The result of the margin parsing is stored as 1 or 0 on this cell.
                        this.sheet.setExtAttrIndex(row, column, 16267, margins ? 1 : 0);
                        continue;
                    }
                    if ("nowrap".equalsIgnoreCase(name)) {
                        this.cellAttr.isWrap = false;
                        this.cellAttr.setWrap = false;
                        continue;
                    }
                    if ("tcFitText".equalsIgnoreCase(name)) {
                        this.cellAttr.isFit = true;
                        this.cellAttr.setFit = true;
                        continue;
                    }
                    if (!"textDirection".equalsIgnoreCase(name)) continue;
                    String value = child.attributeValue("val");
                    if (!emo.fc.html.HtmlUtils.isNotEmpty(value)) continue;
                    if ("btLr".equalsIgnoreCase(value)) {
                        this.cellAttr.hasTextDirection = true;
                        this.cellAttr.textDirection = 2;
                        continue;
                    }
                    if ("tbRlV".equalsIgnoreCase(value)) {
                        this.cellAttr.hasTextDirection = true;
                        this.cellAttr.textDirection = 1;
                        continue;
                    }
                    if ("tbRl".equalsIgnoreCase(value)) {
                        this.cellAttr.hasTextDirection = true;
                        this.cellAttr.textDirection = 3;
                        continue;
                    }
                    if (!"lrTbV".equalsIgnoreCase(value)) continue;
                    this.cellAttr.hasTextDirection = true;
                    this.cellAttr.textDirection = 4;
                }
            }
        } catch (Exception exception) {
            FcShapeLayout.logException(exception);
        } finally {
            // Every cell that took part in a merge is marked as merged. Only a range this cell
            // created is appended to ranges. Only a range opened by a restart, or by a
            // continuation with no match, is also buffered so later rows can extend it.
            if (range != null) {
                this.cellAttr.setMerge = true;
                this.cellAttr.isMerge = true;
                if (!this.inTable) {
                    if (newRange) {
                        this.bufferList.add(this.ranges.size());
                    }
                    this.ranges.add(range);
                }
            }
        }
        return column;
    }

    private boolean optionFlag;

    /**
     * Reads the children of a tblPr element into the (203, n) slots of auxSheet, the paragraph
     * attributes in attrSet and the style look array. Returns a floating-table model only when
     * tblpPr is present, otherwise null.
     */
    private FTModel parseTableProps(Element tblPr, ESimpleAttributeSet attrSet) {
        int styleId_ = -1;
        FTModel albumPageIM = null;
        boolean bOverlay = false;
        boolean firstCol = false;
        boolean lastCol = false;
        try {
            List nodes = tblPr.content();
            // Without children there is no floating model to return, but the finally block still
            // runs.
            if(nodes == null) {
                return albumPageIM;
            }
            int size = nodes.size();
            int type;
            for(int i = 0; i < size; i++) {
                Node node = (Node)nodes.get(i);
                type = node.getNodeType();
                // Node type 1 is an element; text and comment nodes between properties are
                // skipped.
                if(type!=1) {
                    continue;
                }
                String name = node.getName();
                Element curElement = (Element)node;
                if("tblStyle".equalsIgnoreCase(name)) {
                    String styleId = curElement.attributeValue("val");
                    if(!HtmlUtils.isNotEmpty(styleId)) {
                        continue;
                    }
                    // type is reused to hold the hash of the style id, which keys borderList.
                    // borders is overwritten even when no set is found, and is then null.
                    type = styleId.hashCode();
                    styleId_ = getCachedInt(type);
                    CellBorderSet bs = (CellBorderSet)borderList.get(type);
                    borders = bs;
                    if(bs != null) {
                        applyCellAttrs(bs.mainCell, attrSet);
                    }
                    continue;
                }
                if("tblLook".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("val");
                    if(!HtmlUtils.isNotEmpty(val)) {
                        continue;
                    }
                    // the look value is a hex bit mask
                    val = "0x" + val;
                    // For example, "04A0" parses to 0x4A0. That has 0x20 and 0x80 set but not 0x40
                    // or 0x100, so only first row and first column are on.
                    type = CellAttrUtil.parseNumber(val, 0);
                    firstRowFlag = (type & 0x20) != 0;
                    lastRowFlag = (type & 0x40) != 0;
                    firstCol = (type & 0x80) != 0;
                    lastCol = (type & 0x100) != 0;
                    continue;
                }
                // dxa widths are clamped to 0..31680, then scaled by 50 (9000 gives 450000). pct
                // widths are clamped to 0..30000, then scaled by 20 (5000 gives 100000). Both
                // write (203, 5). pct also sets (203, 8) to 1 even when w is missing.
                if("tblW".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("type");
                    if(HtmlUtils.isNotEmpty(val)) {
                        if("dxa".equalsIgnoreCase(val)) {
                            String val_ = curElement.attributeValue("w");
                            if(HtmlUtils.isNotEmpty(val_)) {
                                int b_ = NumberUtil2.parseInt(val_, 0);
                                int m_ = 31680;
                                if(b_<=31680) {
                                    m_ = b_<0 ? 0 : b_;
                                }
                                auxSheet.setCellObjectForFC(203, 5, Integer.valueOf(m_ * 50));
                            }
                        }
                        else if("pct".equalsIgnoreCase(val)) {
                            auxSheet.setCellObjectForFC(203, 8, Integer.valueOf(1));
                            String val_ = curElement.attributeValue("w");
                            if(HtmlUtils.isNotEmpty(val_)) {
                                int ww = NumberUtil2.parseInt(val_, 0);
                                if(ww>30000) {
                                    ww = 30000;
                                }
                                else if(ww<0) {
                                    ww = 0;
                                }
                                auxSheet.setCellObjectForFC(203, 5, Integer.valueOf(ww * 20));
                            }
                        }
                    }
                    continue;
                }
                // Only left, center and right are mapped. Each sets the table alignment (203, 9)
                // and the paragraph alignment to the same code, and any other value leaves both
                // unchanged.
                if("jc".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("val");
                    if(!HtmlUtils.isNotEmpty(val)) {
                        continue;
                    }
                    if("left".equalsIgnoreCase(val)) {
                        type = 0;
                        auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(type));
                        attrBuilder.setParaAlignType(attrSet, type);
                        continue;
                    }
                    if("center".equalsIgnoreCase(val)) {
                        type = 1;
                        auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(type));
                        attrBuilder.setParaAlignType(attrSet, type);
                        continue;
                    }
                    if("right".equalsIgnoreCase(val)) {
                        type = 2;
                        auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(type));
                        attrBuilder.setParaAlignType(attrSet, type);
                        continue;
                    }
                    continue;
                }
                if("tblInd".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("type");
                    if(HtmlUtils.isNotEmpty(val) && "dxa".equalsIgnoreCase(val)) {
                        String val_ = curElement.attributeValue("w");
                        if(HtmlUtils.isNotEmpty(val_)) {
                            int ww = NumberUtil2.parseInt(val_, 0);
                            type = propertyParser.convertUnits(ww, 21600);
                            auxSheet.setCellObjectForFC(203, 10, Integer.valueOf(type * 50));
                        }
                    }
                    continue;
                }
                if("tblBorders".equalsIgnoreCase(name)) {
                    parseTableBorders(curElement, false);
                    continue;
                }
                // A positive spacing is clamped to 31680 and scaled by 100, so 20 gives 2000. Zero
                // is stored as -1, and a negative value writes nothing.
                if("tblCellSpacing".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("type");
                    if(HtmlUtils.isNotEmpty(val) && "dxa".equalsIgnoreCase(val)) {
                        String widthValue = curElement.attributeValue("w");
                        if(HtmlUtils.isNotEmpty(widthValue)) {
                            int spacing = NumberUtil2.parseInt(widthValue, 0);
                            if(spacing>0) {
                                if(spacing > 31680) {
                                    spacing = 31680;
                                }
                                auxSheet.setCellObjectForFC(203, 0, Integer.valueOf(spacing * 100));
                            }
                            else if(spacing==0) {
                                auxSheet.setCellObjectForFC(203, 0, Integer.valueOf(-1));
                            }
                        }
                    }
                    continue;
                }
                if("tblCellMar".equalsIgnoreCase(name)) {
                    parseTableWidths(curElement);
                    continue;
                }
                // Only "fixed" writes (203, 6); any other layout leaves the earlier value in
                // place.
                if("tblLayout".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("type");
                    if(HtmlUtils.isNotEmpty(val)) {
                        if("fixed".equalsIgnoreCase(val)) {
                            auxSheet.setCellObjectForFC(203, 6, Integer.valueOf(0));
                        }
                    }
                    continue;
                }
                if("bidiVisual".equalsIgnoreCase(name)) {
                    attrBuilder.setDirection(attrSet, 1);
                    continue;
                }
                if("tblpPr".equalsIgnoreCase(name)) {
                    // floating table: positioned relative to its anchors
                    albumPageIM = new FTModel();
                    auxSheet.setCellObjectForFC(203, 11, Integer.valueOf(1));

                    attrBuilder.setNeedRaoPai(attrSet,true);
                    albumPageIM.setLayoutType((byte) 0);
                    albumPageIM.setHorAlignTo((byte) 2);
                    albumPageIM.setMovedByText(false);
                    albumPageIM.setHorAlignType((byte) 0);
                    albumPageIM.setVerAlignTo((byte) 0);
                    // Each distance from text is clamped to 0..31680 before scaling by
                    // FieldChars.twipUnit.
                    String leftFT = curElement.attributeValue("leftFromText");
                    if(HtmlUtils.isNotEmpty(leftFT)) {
                        int left = NumberUtil2.parseInt(leftFT, 0);
                        if(left > 31680) {
                            left = 31680;
                        }
                        else if(left < 0) {
                            left = 0;
                        }
                        albumPageIM.setLevelLeft(left * FieldChars.twipUnit);
                    }
                    String rightFT = curElement.attributeValue("rightFromText");
                    if(HtmlUtils.isNotEmpty(rightFT)) {
                        int right = NumberUtil2.parseInt(rightFT, 0);
                        if(right > 31680) {
                            right = 31680;
                        }
                        else if(right < 0) {
                            right = 0;
                        }
                        albumPageIM.setLevelRight(right * FieldChars.twipUnit);
                    }
                    String topFT = curElement.attributeValue("topFromText");
                    if(HtmlUtils.isNotEmpty(topFT)) {
                        int top = NumberUtil2.parseInt(topFT, 0);
                        if(top > 31680) {
                            top = 31680;
                        }
                        else if(top < 0) {
                            top = 0;
                        }
                        albumPageIM.setLevelUp(top * FieldChars.twipUnit);
                    }
                    String bottomFT = curElement.attributeValue("bottomFromText");
                    if(HtmlUtils.isNotEmpty(bottomFT)) {
                        int bottom = NumberUtil2.parseInt(bottomFT, 0);
                        if(bottom > 31680) {
                            bottom = 31680;
                        }
                        else if(bottom < 0) {
                            bottom = 0;
                        }
                        albumPageIM.setLevelDown(bottom * FieldChars.twipUnit);
                    }
                    // Values other than margin and page keep the default of 2.
                    String hAbtTo = curElement.attributeValue("horzAnchor");
                    if(HtmlUtils.isNotEmpty(hAbtTo)) {
                        if("margin".equalsIgnoreCase(hAbtTo)) {
                            albumPageIM.setHorAlignTo((byte) 0);
                        }
                        else if("page".equalsIgnoreCase(hAbtTo)) {
                            albumPageIM.setHorAlignTo((byte) 1);
                        }
                    }
                    // Same rule as tblpY: a tblpXSpec replaces the -1 align type, and the stored
                    // offset is one less than the parsed value, so 1441 gives 1440 *
                    // FieldChars.twipUnit.
                    String tblpX = curElement.attributeValue("tblpX");
                    if(HtmlUtils.isNotEmpty(tblpX)) {
                        int x = NumberUtil2.parseInt(tblpX, 0);
                        x = propertyParser.convertUnits(x, 31680);
                        albumPageIM.setX((x - 1) * FieldChars.twipUnit);
                        albumPageIM.setHorAlignType((byte) -1);
                    }
                    // left, right and center also set the table and paragraph alignment, as jc
                    // does; inside and outside change only the model.
                    String tblpXSpec = curElement.attributeValue("tblpXSpec");
                    if(HtmlUtils.isNotEmpty(tblpXSpec)) {
                        if("left".equalsIgnoreCase(tblpXSpec)) {
                            albumPageIM.setHorAlignType((byte) 0);
                            auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(0));
                            attrBuilder.setParaAlignType(attrSet, 0);
                        }
                        else if("right".equalsIgnoreCase(tblpXSpec)) {
                            albumPageIM.setHorAlignType((byte) 2);
                            auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(2));
                            attrBuilder.setParaAlignType(attrSet, 2);
                        }
                        else if("center".equalsIgnoreCase(tblpXSpec)) {
                            albumPageIM.setHorAlignType((byte) 1);
                            auxSheet.setCellObjectForFC(203, 9, Integer.valueOf(1));
                            attrBuilder.setParaAlignType(attrSet, 1);
                        }
                        else if("inside".equalsIgnoreCase(tblpXSpec)) {
                            albumPageIM.setHorAlignType((byte) 3);
                        }
                        else if("outside".equalsIgnoreCase(tblpXSpec)) {
                            albumPageIM.setHorAlignType((byte) 4);
                        }
                    }
                    // "text" also makes the table move with text; any other value keeps the
                    // default of 0.
                    String vertAbtTo = curElement.attributeValue("vertAnchor");
                    if(HtmlUtils.isNotEmpty(vertAbtTo)) {
                        if("page".equalsIgnoreCase(vertAbtTo)) {
                            albumPageIM.setVerAlignTo((byte) 1);
                        }
                        else if("text".equalsIgnoreCase(vertAbtTo)) {
                            albumPageIM.setVerAlignTo((byte) 2);
                            albumPageIM.setMovedByText(true);
                        }
                    }
                    // tblpY is read before tblpYSpec, so a named spec replaces the -1 align type
                    // set here; for example, tblpY="721" gives setY(720 * FieldChars.twipUnit), if
                    // propertyParser.clamp leaves 721 as it is.
                    String tblpY = curElement.attributeValue("tblpY");
                    if(HtmlUtils.isNotEmpty(tblpY)) {
                        int y = NumberUtil2.parseInt(tblpY, 0);
                        y = propertyParser.convertUnits(y, 31680);
                        albumPageIM.setY((y - 1) * FieldChars.twipUnit);
                        albumPageIM.setVerAlignType((byte) -1);
                    }
                    String tblpYSpec = curElement.attributeValue("tblpYSpec");
                    if(HtmlUtils.isNotEmpty(tblpYSpec)) {
                        if("top".equalsIgnoreCase(tblpYSpec)) {
                            albumPageIM.setVerAlignType((byte) 0);
                        }
                        else if("bottom".equalsIgnoreCase(tblpYSpec)) {
                            albumPageIM.setVerAlignType((byte) 2);
                        }
                        else if("center".equalsIgnoreCase(tblpYSpec)) {
                            albumPageIM.setVerAlignType((byte) 1);
                        }
                        else if("inside".equalsIgnoreCase(tblpYSpec)) {
                            albumPageIM.setVerAlignType((byte) 3);
                        }
                        else if("outside".equalsIgnoreCase(tblpYSpec)) {
                            albumPageIM.setVerAlignType((byte) 4);
                        }
                    }
                    continue;
                }
                // bOverlay true means overlap is forbidden. It is applied after the loop, so it
                // reaches the model whether tblOverlap comes before or after tblpPr.
                if("tblOverlap".equalsIgnoreCase(name)) {
                    String val = curElement.attributeValue("val");
                    if(HtmlUtils.isNotEmpty(val) && "never".equalsIgnoreCase(val)) {
                        bOverlay = true;
                    }
                    continue;
                }
            }
            if(albumPageIM!=null) {
                albumPageIM.setAllowOverlap(!bOverlay);
            }
            // Written only when the style id resolved to a non-negative value. Slots 1 to 4 are 2
            // for first row, last row, first column and last column when that tblLook bit is set,
            // and 0 otherwise.
            if(styleId_>=0) {
                int[] temp = new int[5];
                temp[0] = styleId_;
                if(firstRowFlag) {
                    temp[1] = 2;
                }
                if(lastRowFlag) {
                    temp[2] = 2;
                }
                if(firstCol) {
                    temp[3] = 2;
                }
                if(lastCol) {
                    temp[4] = 2;
                }

                auxSheet.setCellObjectForFC(203, 7, temp);
            }
            return albumPageIM;
        }
        catch (Exception e) {
            // The model may be only partly filled when an exception is logged; it is returned as
            // it is.
            FcShapeLayout.logException(e);
            return albumPageIM;
        }
        finally {
            // Runs on every exit, including the early null return and a logged exception, so the
            // sheet always takes the attribute index of cellAttr as it stands after this pass.
            int index = attrIndexer.getAttrIndex(cellAttr);
            sheet.setAttrIndex(index);
        }
    }

    /**
     * Makes a new run whose attributes are based on style 31 when flag is set, or 32 otherwise.
     * Builds a default or body element for the level span around advance() and places it at n, m
     * in bodyStream.
     */
    private void applyRange(boolean flag, int n, int m) {
        ESimpleAttributeSet sas = new ESimpleAttributeSet(CharCodes.emptyShorts);
        attrBuilder.setBasedStyle(sas, attrBuilder.getStyleIndexByID(flag ? 31 : 32));
        // attrHolder is replaced by a new run before its attributes are set, so the previous
        // holder is no longer referenced here.
        attrHolder = createEmptyRun();
        attrHolder.baseAttributes = sas;
        Element2 currentEl = null;

        // the range runs from the level before advance() to the level after it
        if(flag) {
            int i = defaultLevel;
            advance();
            currentEl = TextUtils2.newHeader(document, i, defaultLevel);
        }
        else {
            int i = bodyIndex;
            advance();
            currentEl = TextUtils2.newFooter(document, i, bodyIndex);
        }
        setCellObject(currentEl, n, m, bodyStream);
    }

    /**
     * Stores one dxa cell margin into cellAttr and returns whether all margins so far still equal
     * the table-level values. A missing or non-dxa type, or a missing w, leaves cellAttr untouched
     * and returns flag unchanged. An index outside 0..3 sets nothing.
     */
    private boolean updateCellIndent(Element element, int index, boolean flag) {
        String type = element.attributeValue("type");
        if(!HtmlUtils.isNotEmpty(type) || !"dxa".equalsIgnoreCase(type)) {
            return flag;
        }
        String w = element.attributeValue("w");
        if(HtmlUtils.isNotEmpty(w)) {
            int m = NumberUtil2.parseInt(w, 0);
            if(m > 31680) {
                m = 31680;
            }
            else if(m < 0) {
                m = 0;
            }
            // Clamped to 0..31680, then scaled by 50; for example, 108 gives 5400.
            int value = m * 50;
            // The slot compared does not follow index order: top checks (203, 1), left (203, 3),
            // bottom (203, 2) and right (203, 4). Once flag is false it stays false.
            if(index==0) {
                cellAttr.hasTopIndent = true;
                cellAttr.topIndent = value;
                if(flag) {
                    flag = ColorUtil.valueOf(value).equals(auxSheet.getCellObjectForFC(203, 1))?true:false;
                }
            }
            else if(index == 1) {
                cellAttr.hasLeftIndent = true;
                cellAttr.leftIndent = value;
                if(flag) {
                    flag = ColorUtil.valueOf(value).equals(auxSheet.getCellObjectForFC(203, 3))?true:false;
                }
            }
            else if(index == 2) {
                cellAttr.hasBottomIndent = true;
                cellAttr.bottomIndent = value;
                if(flag) {
                    flag = ColorUtil.valueOf(value).equals(auxSheet.getCellObjectForFC(203, 2))?true:false;
                }
            }
            else if(index == 3) {
                cellAttr.hasRightIndent = true;
                cellAttr.rightIndent = value;
                if(flag) {
                    flag = ColorUtil.valueOf(value).equals(auxSheet.getCellObjectForFC(203, 4))?true:false;
                }
            }
        }
        return flag;
    }

    /**
     * For each key that has both a start and an end, moves the end and then the start to positions
     * taken from the matching vectors. The index pair comes from the same position in
     * intArrayList.
     */
    private void resolveKeyBounds(Vector<Vector<Long>> bookmarkVecs) {
        try {
            int n = keyList.size();
            if(n>0) {
                for(int i=0; i<n; i++) {
                    String name = keyList.elementAt(i);
                    if(bookmarkStarts.containsKey(name) && bookmarkEnds.containsKey(name)) {
                        long start = bookmarkStarts.get(name);
                        long end = bookmarkEnds.get(name);
                        int[] arr = intArrayList.elementAt(i);

                        // the start is only moved once a matching end has been found
                        boolean endFlag = false;
                        int m = bookmarkVecs.size();
                        for(int j=0; j<m; j++) {
                            Vector<Long> v = bookmarkVecs.elementAt(j);
                            int k = v.size();
                            // A vector matches the end when it has at least three entries and its
                            // last entry equals the end. The new end is the entry after arr[1],
                            // and only the first match is used.
                            if(k>=3 && end == v.elementAt(k-1).longValue() && arr[1]+1 < k) {
                                long temp = v.elementAt(arr[1] + 1);
                                bookmarkEnds.put(name,temp);

                                endFlag = true;
                                break;
                            }
                        }
                        if(endFlag) {
                            int m_ = bookmarkVecs.size();
                            for(int i1=0; i1<m_; i1++) {
                                Vector<Long> v = bookmarkVecs.elementAt(i1);
                                int k = v.size();
                                // The start becomes entry arr[0] of the first vector with at least
                                // three entries whose first entry equals the start.
                                if(k>=3 && start == v.elementAt(0).longValue()) {

                                    if(arr[0] < k) {
                                        long temp = v.elementAt(arr[0]);
                                        bookmarkStarts.put(name,temp);

                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Pending keys are kept while anchorIndex is above 1, so later calls revisit them.
                if(anchorIndex <=1) {
                    keyList.clear();
                    intArrayList.clear();
                }
            }
        } catch (Exception e) {
            // Positions already updated before an exception stay updated.
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Returns true only if every dxa side present matches the table-level value, so an element
     * with no children, or with only non-dxa sides, returns true. Children other than top, left,
     * bottom and right are ignored.
     */
    private boolean parseCellMargins(Element element) {
        boolean flag = true;
        List nodes = element.content();
        if(nodes!=null) {
            int size = nodes.size();
            for(int i=0; i<size; i++) {
                Node node = (Node) nodes.get(i);
                int type = node.getNodeType();
                if(type!=1) {
                    continue;
                }
                String name = node.getName();
                Element curElement = (Element) node;
                if("top".equalsIgnoreCase(name)) {
                    flag = updateCellIndent(curElement, 0, flag);
                }
                else if("left".equalsIgnoreCase(name)) {
                    flag = updateCellIndent(curElement, 1, flag);
                }
                else if("bottom".equalsIgnoreCase(name)) {
                    flag = updateCellIndent(curElement, 2, flag);
                }
                else if("right".equalsIgnoreCase(name)) {
                    flag = updateCellIndent(curElement, 3, flag);
                }
            }
        }
        return flag;
    }

	private boolean hasDefaults;

	protected DocumentHandler documentHandler;

	protected ContentHandler contentHandler;

	protected LayoutEngine layoutEngine;

	private Field field;

	private int depth;

	private boolean nested;

	private int index;

	protected int primaryCode = 111;

	protected int secondaryCode = 111;

	private String currentId;

	private boolean suppressed;



	private void parseBorder(Element border, int edge, boolean defaultsOnly) {
		String val = border.attributeValue("val");

		int type;

		if(HtmlUtils.isNotEmpty(val))
		{
			if("none".equalsIgnoreCase(val))
			{
				// With defaultsOnly, "none" gives -1, which returns before any edge is written and
				// leaves an earlier default in place; otherwise it becomes -2, the same as "nil".
				if(defaultsOnly)
					type = -1;
				else
					type = -2;
			}
			else if("nil".equalsIgnoreCase(val))
			{
				type = -2;
			}
			else
				type = ValueParser.indexOf(BorderTypes.borderNames, val);
		}
		else
			type = 0;

		String szStr = border.attributeValue("sz");

		int size = 2;

		if(HtmlUtils.isNotEmpty(szStr))
		{
			int i = NumberUtil2.parseInt(szStr, 0);
			// Sizes outside 1 to 48, or ones that fail to parse, keep the default of 2. Width is
			// size / 8, e.g. sz 12 gives 1.5 and the default gives 0.25.
			if(i >= 1 && i <= 48)
				size = i;
		}

		String cs = border.attributeValue("color");

		Color color = null;

		if(HtmlUtils.isNotEmpty(cs))
			color = CellAttrUtil.parseColor(cs);

		// The early return comes after size and color are parsed, so an ignored "none" has no side
		// effect.
		if(type == -1)
			return;

		if(edge == 0){
			cellAttr.hasTopB = true;
			cellAttr.tbType = type;
			cellAttr.tbWidth = size / 8f;
			cellAttr.tbColor = color;
		}
		else if(edge == 1){
			cellAttr.hasLeftB = true;
			cellAttr.lbType = type;
			cellAttr.lbWidth = size / 8f;
			cellAttr.lbColor = color;
		}
		else if(edge == 2){
			cellAttr.hasBottomB = true;
			cellAttr.bbType = type;
			cellAttr.bbWidth = size / 8f;
			cellAttr.bbColor = color;
		}
		else if(edge == 3){
			cellAttr.hasRightB = true;
			cellAttr.rbType = type;
			cellAttr.rbWidth = size / 8f;
			cellAttr.rbColor = color;
		}
		else if(edge == 4){
			// Inside borders go to row 203 of auxSheet, not to cellAttr: insideH uses columns 18
			// to 20 and insideV uses 21 to 23.
			auxSheet.setCellObjectForFC(203, 18, Integer.valueOf(type));
			auxSheet.setCellObjectForFC(203, 20, Float.valueOf(size / 8f));

			// Without a color, the return leaves any color already stored for this border
			// unchanged.
			if(color == null)
				return;

			auxSheet.setCellObjectForFC(203, 19, Integer.valueOf(color.getRGB()));
		}
		else if(edge == 5){
			auxSheet.setCellObjectForFC(203, 21, Integer.valueOf(type));
			auxSheet.setCellObjectForFC(203, 23, Float.valueOf(size / 8f));

			if(color == null)
				return;

			auxSheet.setCellObjectForFC(203, 22, Integer.valueOf(color.getRGB()));
		}
		else if(edge == 6){
			cellAttr.hasLTopB = true;
			cellAttr.ltbType = type;
			cellAttr.ltbWidth = size / 8f;
			cellAttr.ltbColor = color;
		}
		else if(edge == 7){
			cellAttr.hasRTopB = true;
			cellAttr.rtbType = type;
			cellAttr.rtbWidth = size / 8f;
			cellAttr.rtbColor = color;
		}
	}


	private void startParagraph() {
		ElementRecord indent = currentField;
		// The field record ends at the current text offset before the boundary is handled.
		indent.endTime = bookmarkOffset;
		indent.level = 20;
		handleFieldBoundary(1);
	}

	private void parseCellProperties(Element property, DCellAttr cellAttr) {
		try {
			List<Node> nodes = property.content();

			if (nodes != null) {
				int size = nodes.size();

				for (int i = 0; i < size; i++) {
					Node node = nodes.get(i);

					if (node.getNodeType() == 1) {
						String name = node.getName();
						Element e = (Element) node;

						if ("vAlign".equalsIgnoreCase(name)) {
							String val = e.attributeValue("val");

							if (HtmlUtils.isNotEmpty(val)) {
								if ("top".equalsIgnoreCase(val)) {
									cellAttr.hasVerAlign = true;
									cellAttr.verAlign = 0;
								} else if ("center".equalsIgnoreCase(val)) {
									cellAttr.hasVerAlign = true;
									cellAttr.verAlign = 1;
								} else if ("bottom".equalsIgnoreCase(val)) {
									cellAttr.hasVerAlign = true;
									cellAttr.verAlign = 2;
								}
							}

						} else if ("tcBorders".equalsIgnoreCase(name)) {
							// Cell borders are never read in defaults-only mode, so "none" here
							// always clears the edge.
							parseBorders(e, cellAttr, false);
						} else if ("shd".equalsIgnoreCase(name)) {
							cellAttr.fillIndex = createBorder(e);
							// Fill is marked present only when createBorder returns a non-negative
							// index.
							if (cellAttr.fillIndex > -1) {
								cellAttr.hasFillEffect = true;
							}
						} else if ("tcMar".equalsIgnoreCase(name)) {
							parseCellMargins(e, cellAttr);
						} else if ("nowrap".equalsIgnoreCase(name)) {
							// nowrap has no value check; its presence alone turns wrapping off.
							cellAttr.isWrap = false;
							cellAttr.setWrap = false;
						}
					}
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}


	private void parseTableBorders(Element borders, boolean defaultsOnly) {
		List<Node> nodes = borders.content();

		if (nodes != null) {
			int size = nodes.size();

			for (int i = 0; i < size; i++) {
				Node node = nodes.get(i);

				if (node.getNodeType() == 1) {
					String name = node.getName();
					Element e = (Element) node;

					// Edge numbers passed to parseBorder: top 0, left 1, bottom 2, right 3,
					// insideH 4, insideV 5, tl2br 6, tr2bl 7.
					if ("top".equalsIgnoreCase(name)) {
						parseBorder(e, 0, defaultsOnly);
					} else if ("left".equalsIgnoreCase(name)) {
						parseBorder(e, 1, defaultsOnly);
					} else if ("bottom".equalsIgnoreCase(name)) {
						parseBorder(e, 2, defaultsOnly);
					} else if ("right".equalsIgnoreCase(name)) {
						parseBorder(e, 3, defaultsOnly);
					} else if ("insideH".equalsIgnoreCase(name)) {
						parseBorder(e, 4, defaultsOnly);
					} else if ("insideV".equalsIgnoreCase(name)) {
						parseBorder(e, 5, defaultsOnly);
					} else if ("tl2br".equalsIgnoreCase(name)) {
						parseBorder(e, 6, defaultsOnly);
					} else if ("tr2bl".equalsIgnoreCase(name)) {
						parseBorder(e, 7, defaultsOnly);
					}
				}
			}
		}
	}

	private void parseCellMargin(Element property,int type, DCellAttr cellAttr) {
		String dxa = property.attributeValue("type");

		// Only margins given in dxa are read; any other or missing type leaves the margin unset.
		if (!HtmlUtils.isNotEmpty(dxa) || !"dxa".equalsIgnoreCase(dxa)) {
			return;
		}

		String ws = property.attributeValue("w");
		if (HtmlUtils.isNotEmpty(ws)) {
			int wInt = NumberUtil2.parseInt(ws, 0);
			// w is clamped to 0 to 31680 and then multiplied by 50, e.g. 120 becomes 6000. The
			// maximum, 1,584,000, fits in an int.
			if (wInt > 31680) {
				wInt = 31680;
			} else if (wInt < 0) {
				wInt = 0;
			}

			wInt = wInt * 50;
			if (type == 0) {
				cellAttr.hasTopIndent = true;
				cellAttr.topIndent = wInt;
			} else if (type == 1) {
				cellAttr.hasLeftIndent = true;
				cellAttr.leftIndent = wInt;
			} else if (type == 2) {
				cellAttr.hasBottomIndent = true;
				cellAttr.bottomIndent = wInt;
			} else if (type == 3) {
				cellAttr.hasRightIndent = true;
				cellAttr.rightIndent = wInt;
			}
		}
	}


	// ==================== 表格单元格处理 ====================

	/**
	 * 解析表格单元格。
	 * <p>
	 * 处理单元格的边框、间距等属性，并应用到构建结果中 。
	 */
	private void parseTableCell(Element cell, int ri, CellAttrHolder rowAttr, boolean cellDefaults, DCellAttr tableCellDefaults) {
		try {
			int oldExc = defaultSize;

			// The column index is the number of column ends recorded so far in this row.
			int ci = columnEnds.size();

			if (cellAttr == null) {
				cellAttr = new DCellAttr();
			} else {
				cellAttr.clear();
			}

			cellAttr.isWrap = true;
			cellAttr.setWrap = true;

			if (tableCellDefaults != null) {
				cellAttr.hasTopB = tableCellDefaults.hasTopB;
				cellAttr.tbType = tableCellDefaults.tbType;
				cellAttr.tbWidth = tableCellDefaults.tbWidth;
				cellAttr.tbColor = tableCellDefaults.tbColor;

				cellAttr.hasLeftB = tableCellDefaults.hasLeftB;
				cellAttr.lbType = tableCellDefaults.lbType;
				cellAttr.lbWidth = tableCellDefaults.lbWidth;
				cellAttr.lbColor = tableCellDefaults.lbColor;

				cellAttr.hasBottomB = tableCellDefaults.hasBottomB;
				cellAttr.bbType = tableCellDefaults.bbType;
				cellAttr.bbWidth = tableCellDefaults.bbWidth;
				cellAttr.bbColor = tableCellDefaults.bbColor;

				cellAttr.hasRightB = tableCellDefaults.hasRightB;
				cellAttr.rbType = tableCellDefaults.rbType;
				cellAttr.rbWidth = tableCellDefaults.rbWidth;
				cellAttr.rbColor = tableCellDefaults.rbColor;
			}

			// When borders is set, cellAttr is replaced by a merged or cloned object, so the table
			// defaults copied above and the wrap flags set to true apply only when borders is
			// null.
			if (borders != null) {
				if (rowAttr != null) {
					cellAttr = CellAttrUtil.merge(borders.mainCell.wrapAttr, rowAttr.wrapAttr);
				} else {
					cellAttr = (DCellAttr) borders.mainCell.wrapAttr.clone();
				}
			}

			boolean handled = false;

			List<Node> nodes = cell.content();
			if (nodes != null) {
				int size = nodes.size();
				for (int i = 0; i < size; i++) {
					Node node = nodes.get(i);
					if (node.getNodeType() == 1) {
						String name = node.getName();
						Element e = (Element) node;

						if ("tcPr".equalsIgnoreCase(name)) {
							// Only the first tcPr in a cell adds a column end; later tcPr elements
							// are still parsed but cannot widen the cell again.
							if (!handled) {
								columnEnds.add(ci + 1);
								handled = true;
							}
							parseCell(e, ri, ci, cellDefaults);
						} else {
							parseElement(e);
						}
					}
				}

				int index = attrIndexer.getAttrIndex2(cellAttr);

				// Every column from ci up to the last recorded column end gets the same attribute
				// index, so a cell that added its column end in parseCell is written once per
				// covered column.
				for (int tempCol = ci; tempCol < columnEnds.size(); tempCol++) {
					Cell cObj = (Cell) sheet.getCell(ri, tempCol);

					if (cObj == null) {
						cObj = new Cell();
					}

					sheet.setCell(ri, tempCol, cObj.setAttrIndex(index), 1024);
				}
			}

			// A cell with no tcPr, or with no child nodes at all, never grew columnEnds, so it
			// gets exactly one cell and one column end here.
			if (ci == columnEnds.size()) {
				int index = attrIndexer.getAttrIndex2(cellAttr);
				sheet.setCell(ri, ci, new Cell().setAttrIndex(index));
				columnEnds.add(ci + 1);
			}

			// 单元格内有文本时，为该文本范围创建复合元素
			if (oldExc < defaultSize) {
				int attrIndex = attrBuilder.createElementAttrs(-1, 268435468);

				ComposeElement ce = new ComposeElement(auxSheet, oldExc, defaultSize, attrIndex, (short) 10000);

				TableUtils.setCellElement(sheet, ri, ci, ce);
			}

			// inTable is cleared after every cell, including cells that fail, because exceptions
			// below are logged and not rethrown.
			inTable = false;

		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void setCellObject(Element2 obj, int row, int col, DoorsSheet se) {
		// While hasTable is set, values go to fieldState instead of the sheet; row 102 is stored
		// as a group value.
		if (this.hasTable) {
			if (row == 102) {
				this.fieldState.putGroupValue(obj, col);
			} else {
				this.fieldState.setCellObject(row, col, obj);
			}
		} else {
			se.setCellObjectForFC(row, col, obj);
		}

	}

	private void parseCellMargins(Element property, DCellAttr cellAttr) {

		List<Node> nodes = property.content();

		if (nodes != null) {
			int size = nodes.size();

			for (int i = 0; i < size; i++) {
				Node node = nodes.get(i);

				if (node.getNodeType() == 1) {
					String name = node.getName();
					Element e = (Element) node;

					if ("top".equalsIgnoreCase(name)) {
						parseCellMargin(e, 0, cellAttr);
					} else if ("left".equalsIgnoreCase(name)) {
						parseCellMargin(e, 1, cellAttr);
					} else if ("bottom".equalsIgnoreCase(name)) {
						parseCellMargin(e, 2, cellAttr);
					} else if ("right".equalsIgnoreCase(name)) {
						parseCellMargin(e, 3, cellAttr);
					}
				}
			}
		}
	}

	private void parseCellWidth(Element property, int type) {
		String tp = property.attributeValue("type");

		if (!HtmlUtils.isNotEmpty(tp) || !"dxa".equalsIgnoreCase(tp)) {
			return;
		}

		String ws = property.attributeValue("w");
		if (HtmlUtils.isNotEmpty(ws)) {
			int wInt = NumberUtil2.parseInt(ws, 0);
			if (wInt > 31680) {
				wInt = 31680;
			} else if (wInt < 0) {
				wInt = 0;
			}

			// The same clamp and scale as parseCellMargin, e.g. 31680 stays at the 1,584,000
			// maximum.
			wInt = wInt * 50;

			// The auxSheet columns are top 1, bottom 2, left 3, right 4, which is not the order of
			// the type numbers.
			switch (type) {
				case 0: // top
					auxSheet.setCellObjectForFC(203, 1, Integer.valueOf(wInt));
					break;
				case 1: // left
					auxSheet.setCellObjectForFC(203, 3, Integer.valueOf(wInt));
					break;
				case 2: // bottom
					auxSheet.setCellObjectForFC(203, 2, Integer.valueOf(wInt));
					break;
				case 3: // right
					auxSheet.setCellObjectForFC(203, 4, Integer.valueOf(wInt));
					break;
			}
		}
	}

	private void addStyleArray(Element style, int requiredLevels) {
		int[] array = propertyParser.readStyleArray(style, requiredLevels, currentAttrs);
		// Each call appends one array in call order, so the list positions follow the order the
		// styles were read.
		offsetPairs.add(array);
	}

	private void parseDefaults(Element defaults) {
		try {
			List<Node> nodes = defaults.content();
			if (nodes != null) {
				int size = nodes.size();

				for (int i = 0; i < size; i++) {
					Node node = nodes.get(i);
					if (node.getNodeType() == 1) {
						String name = node.getName();
						Element e = (Element) node;

						if ("rPrDefault".equalsIgnoreCase(name)) {
							List<Node> properties = e.content();
							if (properties != null) {
								int cnt = properties.size();
								for (int j = 0; j < cnt; j++) {
									Node n = properties.get(j);
									if (n.getNodeType() == 1) {
										String nm = n.getName();
										Element p = (Element) n;

										if ("rPr".equalsIgnoreCase(nm)) {
											hasDefaults = true;
											propertyParser.parseRunProperties(p, null, true);
											// Only the first rPr inside rPrDefault is read; the
											// break skips any later ones.
											break;
										}
									}
								}
							}
						} else if ("pPrDefault".equalsIgnoreCase(name)) {
							List<Node> properties = e.content();
							if (properties != null) {
								int cnt = properties.size();
								for (int j = 0; j < cnt; j++) {
									Node n = properties.get(j);
									if (n.getNodeType() == 1) {
										String nm = n.getName();
										Element p = (Element) n;

										if ("pPr".equalsIgnoreCase(nm)) {
											hasDefaults = true;
											propertyParser.parseParagraphProperties(p, null, null, true, false);
											// The field state is only ever switched on here, never
											// off, and only if it was not already set.
											if (!isFieldState() && propertyParser.attributes.find(propertyParser.attributes, -10) != -1) {
												markFieldState(true);
											}
											// As with rPr, only the first pPr in pPrDefault is
											// used.
											break;
										}
									}
								}
							}
						}
					}
				}

				if (hasDefaults) {
					// The defaults are snapshotted and the shared attribute set is cleared, so
					// later paragraph and run parsing does not inherit them.
					defaultCodes = propertyParser.attributes.getAttrs();
					propertyParser.attributes.reset();
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}



	private short[] defaultCodes;

	/** 解析表格的单元格边距。 */
	private void parseTableWidths(Element e) {
		List<Node> nodes = e.content();

		if (nodes != null) {
			int si = nodes.size();

			for (int oi = 0; oi < si; oi++) {
				Node n = nodes.get(oi);

				if (n.getNodeType() == 1) {
					String ns = n.getName();
					Element se = (Element) n;

					if ("top".equalsIgnoreCase(ns)) {
						parseCellWidth(se, 0);
					} else if ("left".equalsIgnoreCase(ns)) {
						parseCellWidth(se, 1);
					} else if ("bottom".equalsIgnoreCase(ns)) {
						parseCellWidth(se, 2);
					} else if ("right".equalsIgnoreCase(ns)) {
						parseCellWidth(se, 3);
					}
				}
			}
		}
	}



	protected StyleState createEmptyRun() {
		StyleState loaderState = new StyleState();
		attrBuilder.setBasedStyle(loaderState.baseAttributes, 0);
		// The run holds exactly one newline text with one attribute set, so index (the run count) must be 1 to
		// keep texts and attrSets the same length.
		loaderState.names.add(String.valueOf('\n'));
		loaderState.attributeHistory.add(new ESimpleAttributeSet(CharCodes.emptyShorts));
		loaderState.index = 1;
		return loaderState;
	}

	protected StyleState createRun(ESimpleAttributeSet attr) {
		StyleState loaderState = new StyleState();
		attrBuilder.setBasedStyle(loaderState.baseAttributes, 0);
		loaderState.names.add(String.valueOf('\n'));
		loaderState.attributeHistory.add(attr);
		loaderState.index = 1;
		return loaderState;
	}

	protected void appendText(ESimpleAttributeSet base, String content) {
		// Text arriving while inTable is set is not added to any run.
		if (inTable) {

		} else {
			this.applyAutoshape(base);
			base = applyRevisions(base);

			TextRunAttr state = this.context;

			// A null context or one of type -1 appends directly. attrSets, texts and runIndexes
			// grow together and must stay the same length, and bookmarkOffset advances by the text
			// length.
			if (state == null || state.type == -1) {
				this.attrHolder.attributeHistory.addElement(base);
				this.attrHolder.names.addElement(content);
				this.attrHolder.index += 1;
				this.bookmarkOffset += content.length();
				this.attrHolder.cache.add(this.propertyParser.currentIndex);
			} else {
				this.appendRubyText(base, content);
			}

		}
	}

    protected Relationships tableHandler;

    protected Relationships listHandler;

    protected Relationships fieldHandler;

    protected Relationships frameHandler;

    private int linkIndexSeed;

    private boolean backgroundBuild;

    private boolean buildAll;

    /**
     * Imports the package into a workbook. Only i == 1 opens the main sheet, applies openMode and
     * reads the related parts. Errors are logged rather than thrown, and dispose() always runs, so
     * the returned attrLib may be partly filled.
     */
    public DoorsWorkbook openDocument(int i) {
        try {
            if (i == 1)
                this.bodyStream = DoorsRegistry.createSheet(this.lastText);
            else {
                this.bodyStream = DoorsRegistry.createSheet(this.lastText);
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

            this.document = ((WPDocument) TextControl.getInstance().getDocument(this.bodyStream));

            TextControl.getInstance().registerdocSheetForWP(this.document, this.bodyStream);

            this.attrBuilder = ((WPStyleManager) this.document.getAttributeStyleManager());

            this.imageHandler = this.context2.getRelationships(this.context2.mainPartName);
            // tableHandler keeps the main part while imageHandler is later switched to comment,
            // footnote or endnote parts by setLoadPhase.
            this.tableHandler = this.imageHandler;

            initHandlers();
            String partName;
            // Without relationships on the main part, no theme, fonts, settings, numbering, styles
            // or notes are read.
            if ((this.imageHandler != null) && (this.imageHandler.hasRelationships())) {
                partName = this.context2.findPartPath(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme", "application/vnd.openxmlformats-officedocument.theme+xml", "word/");

                if (partName != null)
                    this.context2.loadTheme(partName);
                partName = this.context2.findPartPath(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/fontTable", "application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml", "word/");

                if (partName != null) {
                    readFontTable(partName);
                }

                partName = this.context2.findPartPath(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings", "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml", "word/");

                if (partName != null) {
                    loadSettings(partName);
                }
                partName = this.context2.findPartPath(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/webSettings", "application/vnd.openxmlformats-officedocument.wordprocessingml.webSettings+xml", "word/");

                if (partName != null) {
                    parseDivSection(partName);
                }

                partName = this.context2.findPartPath(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/numbering", "application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml", "word/");

                if (partName != null) {
                    new AwManager(this, partName).parse();
                }

                partName = this.context2.findPartPath(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles", "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml", "word/");

                if (partName != null) {
                    loadStyles(partName);
                }
                partName = this.context2.findPartPath(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments", "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml", "word/");

                // The key given to addPart matches the setLoadPhase phase for that part: comments
                // 3, footnotes 1, endnotes 4. Each part is kept in the field that phase switches
                // to.
                if (partName != null) {
                    this.commentHandler.addPart(3, partName);
                    this.frameHandler = this.context2.getRelationships(partName);
                }

                partName = this.context2.findPartPath(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footnotes", "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml", "word/");

                if (partName != null) {
                    this.commentHandler.addPart(1, partName);
                    this.fieldHandler = this.context2.getRelationships(partName);
                }

                partName = this.context2.findPartPath(this.imageHandler, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/endnotes", "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml", "word/");

                if (partName != null) {
                    this.commentHandler.addPart(4, partName);
                    this.listHandler = this.context2.getRelationships(partName);
                }

                if (!MainControl.forEIOConvert) {
                    partName = this.context2.resolveTarget(this.imageHandler, "http://schemas.microsoft.com/office/2006/relationships/vbaProject", null, 1);

                    // The VBA project is read only when the target also exists as a part in the
                    // package.
                    if ((partName != null) && (this.context2.hasPart(partName))) {
                        new CompoundDocumentReader().load(this.context2.getInputStream(partName), partName, false);
                    }

                }

            }

            // The pooled ID is stored both in cell (1, 0) of the body sheet and on the document,
            // so both refer to one pool entry.
            int attrsID = this.attrBuilder.addAttrToPool(this.editView.getAttrs(), 268435467);

            this.bodyStream.setCellObjectForFC(1, 0, new Integer(attrsID));
            this.document.setAttrsID(attrsID);
            WPAttributeUtil.initDocument(this.document);
            // In incremental mode only the root element and a first slice are built here. Later
            // slices come through buildFilePart, which passes true.
            if (!isBuildAll()) {
                addCellObject(ElementFactory.createRangeElement(this.document, this.propertyParser.contentElement, this.currentPos, this.defaultColor), this.sectionIndex, this.bodyStream);
                buildDocument(30, false);
            } else {
                importDocument();
                flushShapes();
                this.commentHandler.build();

                if (this.propertyParser.embedFonts) {
                    int count = this.propertyParser.embeddedFontNames.size();

                    if (count > 0) {
                        FontInfo[] fonts = new FontInfo[count];
                        // Hashtable.get returns null for a name missing from fontCache, so such an
                        // entry in the array is null.
                        for (int index = 0; index < count; index++) {
                            fonts[index] = this.fontCache.get(this.propertyParser.embeddedFontNames.get(index));
                        }
                        FontUtil.registerFonts(this.attrLib, fonts);
                    }
                }

                this.context2.getShapeLayoutReader().applyConnectorRules(28, this.context2.getShapeFactory(), this.context2.shapeLayout);

                // Object types are restored only when the object table has entries.
                if ((this.context2.getShapeFactory().getShapeNames() != null) && (this.context2.getShapeFactory().getShapeNames().size() > 0)) {
                    restoreObjectTypes();
                }

                mergeSolidLinks();

                // Bookmarks are gathered before cell padding and fields are applied, and are added
                // only when there is at least one.
                Vector<Bookmark> bookmarks = buildBookmarks();

                this.cellPadding.apply(this.cellObjectHost);
                BookmarkSupport.registerFields(this.fieldList, this.document);

                if ((bookmarks != null) && (bookmarks.size() > 0)) {
                    BookmarkSupport.insertBookmarks(bookmarks, this.document, this.cellObjectHost);
                }

                applyRangeMarks();

                // ID 0 is always in the stored array, and at most once.
                if (!this.propertyParser.pageFlags.contains(0)) {
                    this.propertyParser.pageFlags.add(0);
                }
                this.cellObjectHost.setCellObjectForFC(50, 1, this.propertyParser.pageFlags.toArray());

                BookmarkSupport.applyDirtyFlags(this.cellObjectHost, this.document, this.propertyParser.viewOptions, this.flags);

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

            new WorkbookFixup().apply(this.context2, this.attrLib);

            new WorkbookLinker().apply(this.context2, this.attrLib);

            new WorkbookResolver().apply(this.context2, this.attrLib);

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
        // noop() runs on every tenth call, after which the counter restarts from zero.
        this.blockCount += 1;
        if (this.blockCount == 10) {
            this.blockCount = 0;
            noop();
        }

        long offset;
        // While anchorIndex is positive, text goes to auxSheet at row defaultSize instead, and
        // inParagraph picks which offset chain continues.
        if (this.anchorIndex > 0) {
            if (this.inParagraph) {
                offset = appendParagraph(this.auxSheet, this.defaultSize, this.fallbackOffset);
                this.fallbackOffset = offset;
            }
            else {
                offset = appendParagraph(this.auxSheet, this.defaultSize, this.defaultOffset);
                this.defaultOffset = offset;
            }

            this.bookmarkOffset = offset;
            this.defaultSize += 1;
        }
        else
            switch (this.columnIndex) {
                case 0:
                    offset = appendParagraph(this.bodyStream, this.defaultColor, this.fallbackOffset);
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
                    offset = appendParagraph(this.bodyStream, this.defaultLevelK, this.fallbackOffset);

                    this.fallbackOffset = offset;
                    this.bookmarkOffset = offset;
                    this.defaultBits = offset;
                    this.defaultLevelK += 1;
                    this.defaultLevelM += 1;
                    break;
                case 2:
                    // Each phase moves its own counter and the counters of phases later in the
                    // order 0, 2, 7, 1, 4. Phase 4 moves only defaultLevelM.
                    offset = appendParagraph(this.bodyStream, this.defaultLevel, this.fallbackOffset);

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

                        this.attrHolder.names.insertElementAt(mark, 0);

                        this.attrHolder.index++;
                        short[] emptyAttrs = CharCodes.emptyShorts;
                        ESimpleAttributeSet hiddenSet = new ESimpleAttributeSet(emptyAttrs);

                        this.attrBuilder.setCommentHidden(hiddenSet, true);

                        // Every text inserted at 0 gets its attribute set inserted at 0 as well,
                        // which keeps texts and attributes index-aligned.
                        this.attrHolder.attributeHistory.insertElementAt(hiddenSet, 0);

                        String text = this.handler.getText();

                        this.attrHolder.names.insertElementAt(text, 0);

                        this.attrHolder.index++;
                        ESimpleAttributeSet styleSet = new ESimpleAttributeSet(emptyAttrs);

                        int styleIndex = this.attrBuilder.getStyleIndexByID(106);

                        // The base style is set only when style ID 106 resolves to an index;
                        // otherwise the set stays empty.
                        if (styleIndex > -1) {
                            this.attrBuilder.setBasedStyle(styleSet, styleIndex);
                        }
                        this.attrHolder.attributeHistory.insertElementAt(styleSet, 0);
                    }
                    // falls through: comment text goes to the auxiliary sheet like case 5
                case 5:
                    // Phases 3 and 5 share defaultOffset and singleRowIndex, so their paragraphs
                    // form one chain on cellObjectHost.
                    this.bookmarkOffset = (this.defaultOffset =this.appendParagraph(this.cellObjectHost, this.singleRowIndex, this.defaultOffset));
                    this.singleRowIndex += 1;
                    break;
                case 4:
                    offset = appendParagraph(this.bodyStream, this.defaultLevelM, this.fallbackOffset);

                    this.fallbackOffset = offset;
                    this.bookmarkOffset = offset;
                    this.flagLong5 = offset;
                    this.defaultLevelM += 1;
                    break;
                case 7:
                    offset = appendParagraph(this.bodyStream, this.bodyIndex, this.fallbackOffset);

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
            this.defaultCodes = null;
            // Every container is null-checked first, so a second call only clears the fields the
            // first call left set.
            if (this.attrHolder != null) {
                this.attrHolder.release();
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
                this.cellPadding.clear();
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
    public DocumentLoader.Dos getDos() {
        return this.fieldState;
    }

    @Override
    public int getType() {
        // The same type code is passed to onPartLoaded in openDocument.
        return 28;
    }

    /** The whole part is built: the loader thread has run the import through (setLoadFinished). */
    @Override
    public boolean isBuildAll() {
        return this.loadFinished;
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

    private IntList indexList = new IntList();

    private IntObjectMap indexMap;

    private boolean trackingFlag = false;


    private int lastIndex;

    private DoorsWorkbook doorsBook;

    private Vector<Boolean> stateFlags = new Vector<Boolean>();

    private boolean enabledFlag = false;

    private ParagraphProperties paragraphProperties = new ParagraphProperties();


    /**
     * Each handler reads its element when the element closes, so body content is built in document
     * order. Any failure while opening or parsing the part returns null.
     */
    private Element loadDocumentRoot(String docPath) {
        try {
            HashMap<String, ElementHandler> handlers = new HashMap<String, ElementHandler>();

            // Paragraph
            handlers.put("/document/body/p/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                	readElements(path.getCurrent());
                    writeParagraphEnd();
                    // lastIndex counts body paragraphs. When not building everything, it goes back
                    // to 0 once it passes buildPosition.
                    lastIndex++;
                    if (!isBuildAll() && lastIndex > buildPosition) {
                        lastIndex = 0;
                    }
                    return true;
                }
            });
            // Section properties
            handlers.put("/document/body/sectPr/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readHelperElement(path.getCurrent());
                    return true;
                }
            });
            // Table
            handlers.put("/document/body/tbl/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    importTable(path.getCurrent());
                    return true;
                }
            });
            // Bookmark start
            handlers.put("/document/body/bookmarkStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    // Body bookmark start and end use kind 0 and 1 in the same call.
                    registerStyle(0, path.getCurrent());
                    return true;
                }
            });
            // Bookmark end
            handlers.put("/document/body/bookmarkEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    registerStyle(1, path.getCurrent());
                    return true;
                }
            });
            // Insertion (修订追踪)
            handlers.put("/document/body/ins/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    // Insertions use type 1 and deletions type 2. The pair pushed here has to stay
                    // on top while the children are read, then popRange removes it.
                    addStyleArray(path.getCurrent(), 1);
                    readElements(path.getCurrent());
                    popRange();
                    return true;
                }
            });
            // Deletion (修订追踪)
            handlers.put("/document/body/del/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    addStyleArray(path.getCurrent(), 2);
                    readElements(path.getCurrent());
                    popRange();
                    return true;
                }
            });
            // Comment range start
            handlers.put("/document/body/commentRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    // Comment starts use 31 and comment ends use 32, so the two marks can be
                    // paired later.
                    commentHandler.addCommentMark(path.getCurrent(), 31);
                    return true;
                }
            });
            // Comment range end
            handlers.put("/document/body/commentRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    commentHandler.addCommentMark(path.getCurrent(), 32);
                    return true;
                }
            });
            // Custom XML block
            handlers.put("/document/body/customXml/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // SDT block
            handlers.put("/document/body/sdt/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Proofing error
            handlers.put("/document/body/proofErr/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Permission start
            handlers.put("/document/body/permStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    // Permission ranges go through addBookmark, with 0 for the start and 1 for the
                    // end.
                    addBookmark(0, path.getCurrent());
                    return true;
                }
            });
            // Permission end
            handlers.put("/document/body/permEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    addBookmark(1, path.getCurrent());
                    return true;
                }
            });
            // Move from range start (修订追踪)
            handlers.put("/document/body/moveFromRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Move from range end (修订追踪)
            handlers.put("/document/body/moveFromRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Move to range start (修订追踪)
            handlers.put("/document/body/moveToRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Move to range end (修订追踪)
            handlers.put("/document/body/moveToRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml insertion range start (修订追踪)
            handlers.put("/document/body/customXmlInsRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml insertion range end (修订追踪)
            handlers.put("/document/body/customXmlInsRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml deletion range start (修订追踪)
            handlers.put("/document/body/customXmlDelRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml deletion range end (修订追踪)
            handlers.put("/document/body/customXmlDelRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml move from range start (修订追踪)
            handlers.put("/document/body/customXmlMoveFromRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml move from range end (修订追踪)
            handlers.put("/document/body/customXmlMoveFromRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml move to range start (修订追踪)
            handlers.put("/document/body/customXmlMoveToRangeStart/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // CustomXml move to range end (修订追踪)
            handlers.put("/document/body/customXmlMoveToRangeEnd/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Move from (修订追踪)
            handlers.put("/document/body/moveFrom/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // Move to (修订追踪)
            handlers.put("/document/body/moveTo/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // OMath paragraph (数学公式段落)
            handlers.put("/document/body/oMathPara/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // OMath (数学公式)
            handlers.put("/document/body/oMath/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });
            // AltChunk (内嵌其他格式)
            handlers.put("/document/body/altChunk/", new ElementHandler() {
                public boolean onStart(ElementPath path) {return false;}
                public boolean onEnd(ElementPath path) {
                    readElements(path.getCurrent());
                    return true;
                }
            });

            return new ESAXReader().read(context2.getInputStream(docPath), handlers).getRootElement();
        } catch (Exception ex) {
        	FcShapeLayout.logException(ex);
        	return null;
        }
    }

    private void collectCells(Element parent, int rowIdx, CellAttrHolder rowObj, boolean isHeader, Vector<Long> rangeEnds, DCellAttr rowAttr) {
        List<?> children = parent.content();
        if (children == null) return;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Node child = (Node) children.get(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            String tag = child.getName();
            Element cellEl = (Element) child;
            // Tags match ignoring case. Nodes that are not elements are skipped before this test.
            if ("TC".equalsIgnoreCase(tag)) {
                // One entry is added to rangeEnds before each cell is parsed, so entry n matches
                // the n-th TC found in document order.
                long rangeEnd = inParagraph ? fallbackOffset : defaultOffset;
                rangeEnds.addElement(Long.valueOf(rangeEnd));
                parseTableCell(cellEl, rowIdx, rowObj, isHeader, rowAttr);
            } else {
                collectCells(cellEl, rowIdx, rowObj, isHeader, rangeEnds, rowAttr);
            }
        }
    }

    /**
     * An empty stack is left as it is, so an extra pop does nothing.
     */
    private void popRange() {
        if (offsetPairs.size() > 0) {
            offsetPairs.remove(offsetPairs.size() - 1);
        }
    }

    private Vector<Bookmark> buildBookmarks() {
        try {
            int count = bookmarkIds.size();
            if (count > 0) {
                Vector<Bookmark> bookmarks = new Vector<Bookmark>();
                for (int i = 0; i < count; i++) {
                    String id = bookmarkIds.elementAt(i);
                    String name = (String) bookmarkNames.elementAt(i);
                    boolean skip;
                    // A bookmark named OLE_LINK is kept only while its name is still listed in
                    // oleLinks. Every equal entry is removed on a match, so a second bookmark with
                    // the same name finds no entry and is dropped.
                    if (name.startsWith("OLE_LINK")) {
                        // OLE_LINK 书签只保留仍被引用的
                        skip = true;
                        int n = 0;
                        while (n < oleLinks.size()) {
                            String link = (String) oleLinks.elementAt(n);
                            if (name.equals(link)) {
                                skip = false;
                                oleLinks.removeElementAt(n);
                            } else {
                                n++;
                            }
                        }
                        if (skip) continue;
                    } else if (name.equals("_GoBack")) {
                        if (bookmarkStarts.containsKey(id) && bookmarkEnds.containsKey(id)) {
                            document.setHasOldDocDot(true);
                            long start = ((Long) bookmarkStarts.get(id)).longValue();
                            document.setOldDocDot(start);
                            long end = ((Long) bookmarkEnds.get(id)).longValue();
                            document.setOldDocMark(end);
                            continue;
                        }
                    }
                    if (name == null || !bookmarkStarts.containsKey(id) || !bookmarkEnds.containsKey(id)) continue;
                    long start = ((Long) bookmarkStarts.get(id)).longValue();
                    long end = ((Long) bookmarkEnds.get(id)).longValue();
                    // A reversed range, or one whose ends are not in the same block, collapses to
                    // an empty range at start.
                    if (start > end) {
                        end = start;
                    } else if (!isSameBlock(start, end)) {
                        end = start;
                    }
                    Bookmark bookmark = new Bookmark();
                    bookmark.setName(name);
                    // Ids listed in pendingNames always get type 7, whatever their name says.
                    if (pendingNames.contains(id)) {
                        bookmark.setType(7);
                    } else {
                        bookmark.setType(BookmarkSupport.getBookmarkType(name));
                    }
                    bookmark.setStart(cellPadding.addPosition(start, false));
                    bookmark.setEnd(cellPadding.addPosition(end, false));
                    bookmarks.add(bookmark);
                }
                // The vector can come back empty when every entry was skipped. Null is returned
                // when no ids were collected or when any step threw.
                return bookmarks;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    private void applyHeaderFooter(int startIndex) {
        // Load flag 2 is set before headers and 7 before footers, so each group is read under its
        // own flag.
        setLoadPhase(2);
        Vector<String[]> refs = propertyParser.headerRefs;
        // Without header references, three default header ranges are added, but only when slot 0
        // is empty. This keeps any header already set.
        if (refs == null) {
            ComposeElement headerCell = (ComposeElement) bodyStream.getCellObjectForFC(102, 0);
            if (headerCell == null) {
                applyRange(true, 102, 0);
                applyRange(true, 102, 1);
                applyRange(true, 102, 2);
            }
        } else {
            applyRefs(refs, true, startIndex);
        }
        setLoadPhase(7);
        Vector<String[]> footerRefs = propertyParser.footerRefs;
        if (footerRefs == null) {
            ComposeElement footerCell = (ComposeElement) bodyStream.getCellObjectForFC(103, 0);
            if (footerCell == null) {
                applyRange(false, 103, 0);
                applyRange(false, 103, 1);
                applyRange(false, 103, 2);
            }
        } else {
            applyRefs(footerRefs, false, startIndex);
        }
    }

    private void writeTextRuns() {
        int size = currentField.names.size();
        if (size > 0) {
            // The braces use copies of the first run's attributes, so hiding them leaves that
            // run's own set unchanged. The runs themselves are hidden in place. attributes needs
            // at least as many entries as texts.
            ESimpleAttributeSet attrs = ((ESimpleAttributeSet) currentField.attributeSets.elementAt(0)).copyAttributes();
            attrBuilder.setHidden(attrs, true);
            // The field code is written as hidden text between braces, so it does not show as
            // normal content.
            appendText(attrs, "{");
            for (int i = 0; i < size; i++) {
                ESimpleAttributeSet runAttrs = (ESimpleAttributeSet) currentField.attributeSets.elementAt(i);
                attrBuilder.setHidden(runAttrs, true);
                appendText(runAttrs, (String) currentField.names.elementAt(i));
            }
            attrs = ((ESimpleAttributeSet) currentField.attributeSets.elementAt(0)).copyAttributes();
            attrBuilder.setHidden(attrs, true);
            appendText(attrs, "}");
        }
    }

    private void applyRangeMarks() {
        try {
            int size = linkNames.size();
            // linkNames, linkCellIds, linkPositions and cellBits are read by the same index. If
            // their sizes differ, no link range is added at all.
            if (size != linkCellIds.size()) return;
            if (size != linkPositions.size()) return;
            if (size != cellBits.size()) return;
            String name = null;
            PasteLinkHandler handler = (PasteLinkHandler) document.getHandler(1);
            for (int i = 0; i < size; i++) {
                String rangeName = (String) linkNames.elementAt(i);
                name = null;
                int sheetIdx = bookmarkNames.size();
                // The compare ignores case, and when several bookmarks match, the last one found
                // sets the id.
                for (int k = 0; k < sheetIdx; k++) {
                    String bName = (String) bookmarkNames.elementAt(k);
                    if (bName.equalsIgnoreCase(rangeName)) {
                        name = (String) bookmarkIds.elementAt(k);
                    }
                }
                if (name == null) continue;
                long startPos, endPos;
                if (bookmarkStarts.get(name) != null) {
                    startPos = ((Long) bookmarkStarts.get(name)).longValue();
                } else {
                    startPos = -1;
                }
                if (bookmarkEnds.get(name) != null) {
                    endPos = ((Long) bookmarkEnds.get(name)).longValue();
                } else {
                    endPos = -1;
                }
                // The bookmark needs both a start and an end, with start strictly below end. The
                // cell range must also be non-empty and must not start below zero.
                if (startPos <= -1 || startPos >= endPos) continue;
                long cellStart = linkCellIds.elementAt(i);
                long cellEnd = linkPositions.elementAt(i);
                int startCol = linkIndexA.get(i);
                int endCol = cellBits.get(i);
                if (cellStart >= cellEnd) continue;
                if (cellStart < 0) continue;
                // A range name missing from intMap is passed on with index -1.
                int linkIdx = -1;
                if (intMap != null && intMap.get(rangeName) != null) {
                    linkIdx = ((Integer) intMap.get(rangeName)).intValue();
                }
                handler.createLinkPair(linkIdx, startPos, endPos, startCol, endCol, cellStart, cellEnd);
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void applyRefs(Vector<String[]> refs, boolean isHeader, int offset) {
        // Each section takes three consecutive rows in sheet 102 or 103, so starting at section
        // offset puts rowIdx at offset * 3. For example, offset 2 starts at row 6.
        int rowIdx = offset * 3;
        int sheetId = isHeader ? 102 : 103;
        int refCount = refs.size();
        // The loop starts at offset, so rows for sections before it are not touched here.
        for (int i = offset; i < refCount; i++) {
            String[] section = (String[]) refs.get(i);
            if (section == null) {
                // A null entry for the first section gets three default ranges, but only if slot 0
                // is still empty. A null entry for a later section only skips its three rows.
                if (i == 0) {
                    ComposeElement existing = (ComposeElement) bodyStream.getCellObjectForFC(sheetId, 0);
                    if (existing == null) {
                        applyRange(isHeader, sheetId, rowIdx);
                        rowIdx++;
                        applyRange(isHeader, sheetId, rowIdx);
                        rowIdx++;
                        applyRange(isHeader, sheetId, rowIdx);
                        rowIdx++;
                    }
                } else {
                    rowIdx += 3;
                }
            } else {
                for (int j = 0; j < 3; j++) {
                    int level;
                    if (isHeader) {
                        level = defaultLevel;
                    } else {
                        level = bodyIndex;
                    }
                    String ref = section[j];
                    if (ref != null) {
                        // ref is the r:id of w:headerReference/w:footerReference: a relationship of
                        // the main part (tableHandler keeps its relationships), naming the part.
                        String part = context2.resolveTarget(tableHandler, ref, null, 0);
                        Element elem = context2.readPart(part);
                        if (elem != null) {
                            // imageHandler is replaced before reading the part, so images in the part
                            // are looked up in that part's own resources and not in the body's.
                            imageHandler = context2.getRelationships(part);
                            readElements(elem);
                        }
                    }
                    // The level is set to defaultLevel or bodyIndex just above, so this compare
                    // decides between a new header or footer cell and the default-range path.
                    // Every branch advances rowIdx by exactly one, which keeps each section at
                    // three rows.
                    if (isHeader && level < defaultLevel || !isHeader && level < bodyIndex) {
                        WPDocument doc = document;
                        Element2 newCell;
                        if (isHeader) {
                            newCell = TextUtils2.newHeader(doc, level, defaultLevel);
                        } else {
                            newCell = TextUtils2.newFooter(doc, level, bodyIndex);
                        }
                        setCellObject(newCell, sheetId, rowIdx, bodyStream);
                        rowIdx++;
                    } else if (i == 0) {
                        applyRange(isHeader, sheetId, rowIdx);
                        rowIdx++;
                    } else {
                        rowIdx++;
                    }
                }
            }
        }
    }

    private void applyDocProtection() {
        // Protection mode 4 is set only when protection is present and enforced.
        if (propertyParser.hasProtection && propertyParser.protectionEnforced) {
            ESimpleAttributeSet attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            attrBuilder.setDocProtectMode(attrs, 4);
            document.setDocAttributes(attrs);
        }
        // The docFC attribute is applied in a separate set, independent of protection.
        if (propertyParser.docFC) {
            ESimpleAttributeSet attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            attrBuilder.setDocFC(attrs, true);
            document.setDocAttributes(attrs);
        }
    }

    private void writeParagraphEnd() {
        // Inside a table no paragraph mark is written here.
        if (inTable) return;
        // The base style is set only when the paragraph does not already carry attribute -307, so
        // an explicit style is not overwritten.
        if (!AttributeUtil.hasAttribute(attrHolder.baseAttributes, -307, document)) {
            attrBuilder.setBasedStyle(attrHolder.baseAttributes, baseStyleIndex);
        }
        ESimpleAttributeSet paraAttr = attrHolder.currentAttributes;
        // 12 为分页符，10 为段落结束符
        char ch = (char) ((columnIndex == 0 && propertyParser.sectionBreakPending) ? 12 : 10);
        appendText(paraAttr, String.valueOf(ch));
        // State is saved after the paragraph mark is written and before the section flush. The
        // pending flag is cleared first, so one break flushes only once.
        saveState();
        if (propertyParser.sectionBreakPending) {
            propertyParser.sectionBreakPending = false;
            flushSection();
        }
    }
}

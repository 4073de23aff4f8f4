package emo.fc.h.docx;

import com.android.java.awt.Color;

import text.chars.CharCodes;
import app.convert.BuildPolicy;
import app.editor.ShapeObject;
import emo.fc.h.docx.DocElement;
import emo.commonkit.FillPaintKit;
import emo.commonkit.caption.HyperLink;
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
import emo.fc.ParagraphProperties;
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

public class FieldImporter implements BuildPolicy {

    /**
     * Runs importDocument at minimum priority. buildDone and setUpdating(true) follow even when
     * the import failed, because importDocument logs and swallows any Exception.
     */
    private class DocumentThread extends Thread {
        DocumentThread() {
            setPriority(Thread.MIN_PRIORITY);
            setName("DocumentThread");
        }

        @Override
        public void run() {
            FieldImporter.this.importDocument();
            FieldImporter.this.buildDone = true;
            FieldImporter.this.setUpdating(true);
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
    private IntList columnEnds;
    protected Relationships imageHandler;
    private DCellAttr cellAttr;
    protected Relationships headerRelations;
    private boolean cellOpen;
    protected Relationships footerRelations;
    protected Relationships footnoteRelations;
    protected Relationships endnoteRelations;
    private LayoutLimits layoutLimits;
    private boolean noField;
    private boolean fieldRev;
    protected long bookmarkOffset;
    private boolean hasStack;
    protected long fallbackOffset;
    protected int columnIndex;
    private boolean hasTable;
    private boolean inShape;
    protected boolean inSection;
    protected CellHandler handler;
    private DocumentThread loaderThread;
    private int sectionIndex;
    private int fieldThreadStage;
    protected CellHelper helper;
    private int interruptState;
    protected SheetView commentHandler;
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
    private ParagraphProperties fieldState = new ParagraphProperties();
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
            final int[] array = new int[4 * size];
            for (int i = 0; i < size; ++i) {
                // Each offsetPairs entry must hold at least 4 ints, or arraycopy throws.
                System.arraycopy(this.offsetPairs.get(i), 0, array, 4 * i, 4);
            }
            final int[] r = this.attrBuilder.getRevision(set);
            int[] array2 = array;
            if (r != null) {
                final int[] array3 = (int[])array.clone();
                array2 = new int[r.length + array3.length];
                System.arraycopy(r, 0, array2, 0, r.length);
                System.arraycopy(array3, 0, array2, r.length, array3.length);
            }
            // The combined revision is written onto the set returned by copyAttributes, not onto
            // the set passed in.
            copyAttributes = set.copyAttributes();
            this.attrBuilder.setRevision(copyAttributes, array2);
        }
        return copyAttributes;
    }

    /**
     * 解析文档文件。
     * @see DocumentThread#run()
     */
    private void importDocument() {
        // helper.building is cleared only when the whole sequence completes without an exception.
        try {
            this.setLoadPhase(0);
            final Node childNode = HtmlUtils.findChildNode(this.loadDocumentRoot(this.context2.documentPath), "background");
            // 背景节点
            if (childNode != null && childNode.getNodeType() == 1) {
                final Element element = (Element) childNode;
                if (element.content() == null) {
                    // 读取背景色设置
                    Color color = CellAttrUtil.parseColor(element.attributeValue("color"));
                    // A missing or unparseable color falls back to white.
                    if (null == color) {
                        color = Color.WHITE;
                    }
                    if (this.attrLib != null) {
                        final SharedAttrLib sharedAttrLib = this.attrLib.getSharedAttrLib();
                        this.document.setAttrsID(sharedAttrLib.mergeAttrs(268435467, this.document.getAttrsID(), 61, FillPaintKit.buildSolidFill(sharedAttrLib, 268435479, -1, false, -1, color, 0)));
                    }
                } else {
                    // The drawing converter is created once and reused. Later documents only swap
                    // in the current image relations.
                    if (this.altContentState == null) {
                        this.altContentState = new DrawingConverter(this.context2.documentPath, this.cellObjectHost, this.document, this.imageHandler, this.commentHandler, this.context2);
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
            this.helper.building = false;
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    /**
     * Only widths of type "dxa" are read. n selects the target: 0 is rowSpan, 1 colSpan, 2 width
     * and 3 height; any other n writes nothing.
     */
    private void setBorderSide(final Element element, final int n, final CellAttrHolder cellAttrHolder) {
        final String attributeValue = element.attributeValue("type");
        if (HtmlUtils.isNotEmpty(attributeValue) && "dxa".equalsIgnoreCase(attributeValue)) {
            final String attributeValue2 = element.attributeValue("w");
            if (HtmlUtils.isNotEmpty(attributeValue2)) {
                int n2 = 0;
                int n3 = NumberUtil2.parseIntOrDefault(attributeValue2, 0);
                // clamp to 0..31680
                if (n3 > 31680) {
                    n3 = 31680;
                }
                else if (n3 < 0) {
                    n3 = n2;
                }
                // Scaled by 50 after clamping, so w=720 stores 36000, and w=40000 stores 31680*50
                // = 1584000, which fits in an int.
                n2 = n3 * 50;
                if (n == 0) {
                    cellAttrHolder.rowSpan = n2;
                }
                else if (n == 1) {
                    cellAttrHolder.colSpan = n2;
                }
                else if (n == 2) {
                    cellAttrHolder.width = n2;
                }
                else if (n == 3) {
                    cellAttrHolder.height = n2;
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
            this.addCellObject(ElementFactory.createSection(this.document, this.helper.contentElement, this.currentPos, this.defaultColor), this.sectionIndex, this.bodyStream);
            this.currentPos = this.defaultColor;
            // Pending comments are attached and content attributes reset only after the section
            // object exists.
            this.commentHandler.attachPending(this.helper.pendingRange);
            this.helper.contentElement.setAttributes(CharCodes.emptyShorts);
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
                    final Element element2 = (Element)node;
                    if ("top".equalsIgnoreCase(name)) {
                        this.setBorderSide(element2, 0, cellAttrHolder);
                    }
                    else if ("left".equalsIgnoreCase(name)) {
                        this.setBorderSide(element2, 1, cellAttrHolder);
                    }
                    else if ("bottom".equalsIgnoreCase(name)) {
                        this.setBorderSide(element2, 2, cellAttrHolder);
                    }
                    else if ("right".equalsIgnoreCase(name)) {
                        this.setBorderSide(element2, 3, cellAttrHolder);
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
                            shapeObject = (SolidObject) this.context2.getShapeRegistry().getShape((Integer) value);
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
            final int index = text.indexOf("(");
            final int index2 = text.indexOf(",");
            final int lastIndex = text.lastIndexOf(")");
            ESimpleAttributeSet set2;
            String content;
            if (index > 0 && index2 > index && lastIndex > index2) {
                String substring = text.substring(index + 1, index2);
                String s = text.substring(index2 + 1, lastIndex);
                // With any comma count other than one, each comma-separated piece is styled in
                // place at its offset in text. For "X(a,b,c)", "a" is styled at 2, "b" at 4 and
                // "c" at 6.
                if (this.countChar(',', text) != 1) {
                    this.applyTextStyle(substring, index + 1);
                    int n = index2 + 1;
                    while (true) {
                        final int index3 = s.indexOf(",");
                        if (index3 < 0) {
                            break;
                        }
                        this.applyTextStyle(s.substring(0, index3), n);
                        s = s.substring(index3 + 1);
                        n += index3 + 1;
                    }
                    this.applyTextStyle(s, n);
                    return;
                }
                final int index4 = text.indexOf("\\ac");
                int n = 1;
                float n2 = 10.5f;
                // Enclosed character (\ac or \ad). If the first argument passes isValidBookmark,
                // it is the enclosure and the second is the text; otherwise they are swapped. n5
                // is the offset of the text and n6 the offset of the enclosure.
                if (index4 > 0 || text.indexOf("\\ad") > 0) {
                    int n3 = index + 1;
                    int n4 = index2 + 1;
                    String s2;
                    String s3;
                    int n5;
                    int n6;
                    if (BookmarkSupport.isValidBookmark(substring)) {
                        s2 = s;
                        s3 = substring;
                        n5 = n4;
                        n6 = n3;
                    }
                    else {
                        s2 = substring;
                        s3 = s;
                        n5 = n3;
                        n6 = n4;
                    }
                    ESimpleAttributeSet currentAttrs = this.currentAttrs;
                    final int size = this.currentField.names.size();
                    if (size > 0) {
                        int n7 = 0;
                        // names holds consecutive runs of the field text, with attributeSets
                        // parallel to it. A running total of lengths finds the run that contains
                        // an offset. With runs of length 3 and 4, offset 5 falls in the second run
                        // (3..6).
                        for (int j = 0; j < size; ++j) {
                            final String s4 = this.currentField.names.elementAt(j);
                            if (n5 >= n7 && n5 < s4.length() + n7) {
                                currentAttrs = this.currentField.attributeSets.elementAt(j);
                                break;
                            }
                            n7 += s4.length();
                        }
                        int n8 = 0;
                        for (int k = 0; k < size; ++k) {
                            final String s5 = this.currentField.names.elementAt(k);
                            if (n6 >= n8 && n6 < s5.length() + n8) {
                                final ESimpleAttributeSet set = this.currentField.attributeSets.elementAt(k);
                                n = 2;
                                // Style 2 is used only when the enclosure run has attribute -292
                                // and character position type 2; otherwise style 1 is used.
                                if (!AttributeUtil.hasAttribute(set, -292, this.document) || this.attrBuilder.getCharPositionType(set) != 2) {
                                    n = 1;
                                }
                                n2 = this.attrBuilder.getFontSize(set, this.attrHolder.language);
                                break;
                            }
                            n8 += s5.length();
                        }
                    }
                    // When no run matches, currentAttrs is this.currentAttrs itself, so the
                    // field's shared set is changed in place. This happens before the empty-text
                    // return below.
                    this.attrBuilder.setFarEastScript(currentAttrs, true);
                    if (s2.length() <= 0) {
                        return;
                    }
                    // fontSize is read before the possible overwrite, so the ratio uses the text's
                    // own size. An enclosure of 21 over text of 10.5 gives 2.0. A zero fontSize
                    // gives an infinite float.
                    final float fontSize = this.attrBuilder.getFontSize(currentAttrs, this.attrHolder.language);
                    if (n == 1) {
                        this.attrBuilder.setFontSize(currentAttrs, n2);
                    }
                    this.attrBuilder.setCircledCharStyle(currentAttrs, n);
                    this.attrBuilder.setCircle(currentAttrs, s3);
                    this.attrBuilder.setCircleSize(currentAttrs, n2 / fontSize);
                    this.appendText(currentAttrs, s2);
                    return;
                }
                else if (text.indexOf("\\up") > 0) {
                    int n3 = 0;
                    ESimpleAttributeSet currentAttrs2 = this.currentAttrs;
                    final int index5 = substring.indexOf(40);
                    final int index6 = substring.indexOf(41);
                    final int index7 = s.indexOf(40);
                    final int index8 = s.indexOf(41);
                    if (index5 > 0 && index6 > index5) {
                        final int index9 = substring.indexOf("\\up");
                        if (index9 + 3 < index5) {
                            n2 = (float)NumberUtil2.parseIntOrDefault(substring.substring(index9 + 3, index5).trim(), 10);
                        }
                        string = "" + substring.substring(index5 + 1, index6);
                        n3 = index6 - index5 - 1;
                        final int size = this.currentField.names.size();
                        if (size > 0) {
                            // Offset of the first character inside the first argument's
                            // parentheses, measured from the start of the whole field text.
                            final int n4 = index + 1 + (index5 + 1);
                            int n7 = 0;
                            for (int l = 0; l < size; ++l) {
                                final String s6 = this.currentField.names.elementAt(l);
                                if (n4 >= n7 && n4 < s6.length() + n7) {
                                    currentAttrs2 = this.currentField.attributeSets.elementAt(l);
                                    break;
                                }
                                n7 += s6.length();
                            }
                        }
                    }
                    String charementName;
                    if (index7 > 0 && index8 > index7) {
                        charementName = string + s.substring(index7 + 1, index8);
                    }
                    else {
                        charementName = string;
                        if (s.length() > 0) {
                            charementName = string + s;
                        }
                    }
                    String string2;
                    // When nothing was marked to go above, the whole combined string counts as the
                    // above part.
                    if (n3 == 0) {
                        string2 = charementName;
                        n3 = charementName.length();
                    }
                    else {
                        string2 = charementName;
                    }
                    if (currentAttrs2 != null) {
                        n2 = this.attrBuilder.getFontSize(currentAttrs2, this.attrHolder.language);
                    }
                    else {
                        currentAttrs2 = this.currentAttrs;
                        this.attrBuilder.setFontSize(currentAttrs2, n2);
                    }
                    if (string2.length() <= 0) {
                        return;
                    }
                    this.attrBuilder.setIsUnitedChar(currentAttrs2, true);
                    // An Asian font is used whenever attribute -58 is present and far-east script
                    // is set. Otherwise the first character picks between the Asian and Latin
                    // font. The chosen name is then applied to both slots.
                    final String asiaNameForFC = !AttributeUtil.hasAttribute(currentAttrs2, -58, this.document) || !this.attrBuilder.isFarEastScript(currentAttrs2) ? (FontUtil.isAsiaChar(string2.charAt(0), false) ? this.attrBuilder.getAsiaNameForFC(currentAttrs2, this.attrHolder.language) : this.attrBuilder.getLatinNameForFC(currentAttrs2, this.attrHolder.language)) : this.attrBuilder.getAsiaNameForFC(currentAttrs2, this.attrHolder.language);
                    this.attrBuilder.setUnitedAsiaFontName(currentAttrs2, asiaNameForFC);
                    this.attrBuilder.setUnitedLatinFontName(currentAttrs2, asiaNameForFC);
                    this.attrBuilder.setUnitedCharFontSize(currentAttrs2, n2);
                    this.attrBuilder.setUnitedCharAboveLength(currentAttrs2, n3);
                    this.attrBuilder.setUnitedCharZoom(currentAttrs2, this.attrBuilder.getCharZoom(currentAttrs2, this.attrHolder.language));
                    this.appendText(currentAttrs2, string2);
                    return;
                }
                else {
                    set2 = new ESimpleAttributeSet(CharCodes.emptyShorts);
                    if (this.currentField.attributeSets.size() > 0) {
                        set2 = this.currentField.attributeSets.elementAt(0);
                    }
                    // Drops a leading switch such as "\x(" from the first argument, so only its
                    // payload is joined with the second.
                    final int index10 = substring.indexOf("\\");
                    final int index11 = substring.indexOf("(");
                    if (index10 >= 0 && index11 > index10) {
                        substring = substring.substring(index11 + 1);
                    }
                    // Nested constructs in the second argument end the field here with no output.
                    if (substring.endsWith(")") && s.indexOf("(") >= 0 && s.indexOf(")") > 0 && s.indexOf("\\") >= 0) {
                        return;
                    }
                    content = substring + s;
                }
            }
            else {
                // Without a comma, a "(" at position 0 or no ")" after it yields nothing.
                if (index <= 0 || lastIndex <= index) {
                    return;
                }
                content = text.substring(index + 1, lastIndex);
                if (content.length() <= 0) {
                    return;
                }
                set2 = new ESimpleAttributeSet(CharCodes.emptyShorts);
                if (this.currentField.attributeSets.size() > 0) {
                    set2 = this.currentField.attributeSets.elementAt(0);
                }
            }
            this.appendText(set2, content);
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
                // i counts every child node, not only gridCol elements, so the column index is the
                // node's position in content.
                for (int size = content.size(), i = 0; i < size; ++i) {
                    final Node node = (Node)content.get(i);
                    if (node.getNodeType() == 1) {
                        final String name = node.getName();
                        final Element element = (Element)node;
                        if ("gridCol".equalsIgnoreCase(name)) {
                            final String attributeValue = element.attributeValue("w");
                            if (HtmlUtils.isNotEmpty(attributeValue)) {
                                int n2;
                                // Clamped to 0..31680 and scaled by 50, the same as border widths
                                // in setBorderSide.
                                final int n = n2 = NumberUtil2.parseIntOrDefault(attributeValue, 0);
                                if (n > 31680) {
                                    n2 = 31680;
                                }
                                else if (n < 0) {
                                    n2 = 0;
                                }
                                this.sheet.setColExtAttrIndex(i, 16263, n2 * 50);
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
    private void addCellObject(final DocElement element, final int n, final DoorsSheet doorsSheet) {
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
        final HashMap<ShapeObject, String> shapeNames = this.context2.getShapeRegistry().getShapeNames();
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
}
